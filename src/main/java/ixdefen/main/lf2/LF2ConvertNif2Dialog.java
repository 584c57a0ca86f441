/*
 * Modal dialog that collects the settings for converting 地籍フォーマット2000 data into NIF2 files: input
 * and output folders, map scale, code digit counts, text size and a duplicate-boundary switch. For
 * each of sixteen output items it also holds an on/off box plus a layer and a line type. The
 * constructor loads the last saved settings into the fields. OK validates them, saves them back
 * and sets isOK before disposing the dialog. A caller resets isOK with initialize, shows the
 * dialog, and if isOK is true reads the values through the getters, which parse the field text
 * each time they are called.
 */
package ixdefen.main.lf2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 地籍フォーマット2000からNIF2へ変換 の ダイアログ
 */
class LF2ConvertNif2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 出力する要素（iniのキーとゲッターの名前） */
	private static final String[] ITEM_NAME = {
			"CityBoundary", "BigBoundary", "SmallBoundary", "HouseBoundary", "BigPolygon", "SmallPolygon", "HousePolygon", "LongPolygon", "UndefPolygon", "BigCode", "BigName", "SmallCode", "SmallName", "HouseName", "BasePoint", "BaseName"};
	/** 出力する要素の表示名 */
	private static final String[] ITEM_CAPTION = {
			"市区町村界", "大字界", "小字界", "筆界", "大字ポリゴン", "小字ポリゴン", "筆ポリゴン", "長狭物ポリゴン", "筆界未定地ポリゴン", "大字コード", "大字名", "小字コード", "小字名", "地番", "図根点", "図根点名"};
	/**
	 * Position of each item in ITEM_NAME, ITEM_CAPTION and the per-item component arrays; e.g.
	 * INDEX_HOUSE_POLYGON = 6 selects "HousePolygon" and "筆ポリゴン".
	 */
	private static final int INDEX_CITY_BOUNDARY = 0;
	private static final int INDEX_BIG_BOUNDARY = 1;
	private static final int INDEX_SMALL_BOUNDARY = 2;
	private static final int INDEX_HOUSE_BOUNDARY = 3;
	private static final int INDEX_BIG_POLYGON = 4;
	private static final int INDEX_SMALL_POLYGON = 5;
	private static final int INDEX_HOUSE_POLYGON = 6;
	private static final int INDEX_LONG_POLYGON = 7;
	private static final int INDEX_UNDEF_POLYGON = 8;
	private static final int INDEX_BIG_CODE = 9;
	private static final int INDEX_BIG_NAME = 10;
	private static final int INDEX_SMALL_CODE = 11;
	private static final int INDEX_SMALL_NAME = 12;
	private static final int INDEX_HOUSE_NAME = 13;
	private static final int INDEX_BASE_POINT = 14;
	private static final int INDEX_BASE_NAME = 15;

	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk. It stays true after the dialog closes until initialize
	 * or Cancel clears it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JTextField jTextFieldFolderOpen = new JTextField();
	private final JButton jButtonFolderOpen = new JButton("選択...");
	private final JTextField jTextFieldFolderSave = new JTextField();
	private final JButton jButtonFolderSave = new JButton("選択...");
	/**
	 * These initial texts are only defaults; the constructor's updateIni(true, null) may replace
	 * them with saved values.
	 */
	private final JTextField jTextFieldMapScale = new JTextField("500");
	private final JTextField jTextFieldPlaceBig = new JTextField("3");
	private final JTextField jTextFieldPlaceSmall = new JTextField("3");
	private final JTextField jTextFieldTextWidth = new JTextField("2.0");
	private final JTextField jTextFieldTextHeight = new JTextField("2.0");
	private final JCheckBox jCheckBoxDuplicate = new JCheckBox("上位の境界線を下位の境界線にも重ねて出力する");
	/**
	 * One slot per ITEM_NAME entry; the arrays stay empty until jbInit fills them, so jbInit must
	 * run before updateIni or any item getter.
	 */
	private final JCheckBox[] jCheckBoxSave = new JCheckBox[ITEM_NAME.length];
	private final JTextField[] jTextFieldLayer = new JTextField[ITEM_NAME.length];
	private final JTextField[] jTextFieldLine = new JTextField[ITEM_NAME.length];

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LF2ConvertNif2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// If jbInit throws, the stack trace is printed and construction goes on with whatever
			// components were built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved settings are loaded after the components exist and before pack, so the dialog is
		// sized for the loaded text rather than the defaults.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) returns only when the dialog is closed,
		// and isOK then holds the outcome.
		setModal(true);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("LF2ConvertNif2Dialog"));
		jButtonFolderOpen.addActionListener(
				e -> DialogOpen.selectOpenLf2(false, jTextFieldFolderOpen, appMediator.getLandFrame()));
		jButtonFolderSave.addActionListener(
				e -> DialogSave.selectSaveNif(false, jTextFieldFolderSave, appMediator.getLandFrame()));
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));

		JPanel jPanelFolder = new JPanel(new GridLayout(2, 1, 0, 0));
		jPanelFolder.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolder.add(createRow("地籍フォーマット2000のフォルダ ", jTextFieldFolderOpen, jButtonFolderOpen));
		jPanelFolder.add(createRow("NIF2(.dat)の保存フォルダ ", jTextFieldFolderSave, jButtonFolderSave));
		jPanelCenter.add(jPanelFolder);

		// Six rows: the five labelled fields followed by the duplicate checkbox.
		JPanel jPanelOption = new JPanel(new GridLayout(6, 1, 0, 0));
		jPanelOption.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.add(createRow("地図の縮尺 1/ ", jTextFieldMapScale, null));
		jPanelOption.add(createRow("大字コードの桁数 ", jTextFieldPlaceBig, null));
		jPanelOption.add(createRow("小字コードの桁数 ", jTextFieldPlaceSmall, null));
		jPanelOption.add(createRow("文字の横サイズ(図上mm) ", jTextFieldTextWidth, null));
		jPanelOption.add(createRow("文字の縦サイズ(図上mm) ", jTextFieldTextHeight, null));
		jPanelOption.add(jCheckBoxDuplicate);
		jPanelCenter.add(jPanelOption);

		// Zero rows with three columns lets the grid grow as needed. The header row comes first,
		// then for each item its checkbox, layer field and line type field, which must be added in
		// that order to land in the right columns.
		JPanel jPanelItem = new JPanel(new GridLayout(0, 3, 4, 0));
		jPanelItem.setBorder(new TitledBorder(null, "出力する要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelItem.add(new JLabel("要素"));
		jPanelItem.add(new JLabel("レイヤ"));
		jPanelItem.add(new JLabel("ラインタイプ"));
		for (int i = 0; i < ITEM_NAME.length; i++) {
			jCheckBoxSave[i] = new JCheckBox(ITEM_CAPTION[i], true);
			jPanelItem.add(jCheckBoxSave[i]);
			// Default layer numbers follow the item order starting at 1, e.g. "CityBoundary" gets
			// 1 and "BaseName" gets 16; every line type defaults to 1.
			jTextFieldLayer[i] = new JTextField(Integer.toString(i + 1));
			jTextFieldLine[i] = new JTextField("1");
			jPanelItem.add(jTextFieldLayer[i]);
			jPanelItem.add(jTextFieldLine[i]);
		}
		jPanelCenter.add(jPanelItem);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 見出しと入力欄（と選択ボタン）の行
	 */
	private static JPanel createRow(String caption, JTextField jTextField, JButton jButton) {
		JPanel jPanel = new JPanel(new BorderLayout(0, 0));
		jPanel.add(new JLabel(caption), BorderLayout.WEST);
		jPanel.add(jTextField, BorderLayout.CENTER);
		if (jButton != null) {
			jPanel.add(jButton, BorderLayout.EAST);
		}
		return jPanel;
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// The order matters. When reading, the file is loaded before values are pushed into the
		// components. When writing, every component's value is collected first and the file is
		// saved last.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// A null file uses the settings store named after menuName; a file chosen with the
				// settings buttons is used otherwise, with the land report passed along.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderOpen, "jTextFieldFolderOpen", isRead);
		dialogInit.updateIni(jTextFieldFolderSave, "jTextFieldFolderSave", isRead);
		dialogInit.updateIni(jTextFieldMapScale, "jTextFieldMapScale", isRead);
		dialogInit.updateIni(jTextFieldPlaceBig, "jTextFieldPlaceBig", isRead);
		dialogInit.updateIni(jTextFieldPlaceSmall, "jTextFieldPlaceSmall", isRead);
		dialogInit.updateIni(jTextFieldTextWidth, "jTextFieldTextWidth", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jCheckBoxDuplicate, "jCheckBoxDuplicate", isRead);
		for (int i = 0; i < ITEM_NAME.length; i++) {
			// Per-item keys join a prefix with ITEM_NAME, e.g. "jCheckBoxSaveBigCode",
			// "jTextFieldLayerBigCode" and "jTextFieldLineBigCode" for index 9.
			dialogInit.updateIni(jCheckBoxSave[i], "jCheckBoxSave" + ITEM_NAME[i], isRead);
			dialogInit.updateIni(jTextFieldLayer[i], "jTextFieldLayer" + ITEM_NAME[i], isRead);
			dialogInit.updateIni(jTextFieldLine[i], "jTextFieldLine" + ITEM_NAME[i], isRead);
		}
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call this before showing the same instance again, since a previous OK leaves isOK true
		// and closing the window any other way does not reset it.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 地籍フォーマット2000のフォルダ
	 */
	String getFolderOpen() {
		return jTextFieldFolderOpen.getText();
	}

	/**
	 * 保存フォルダ
	 */
	String getFolderSave() {
		return jTextFieldFolderSave.getText();
	}

	/**
	 * 地図の縮尺の分母
	 */
	int getMapScale() {
		// Each number getter parses the field at call time. After OK, checkValid has accepted the
		// folder, scale, digit and text-size fields. It has checked layer and line type only for
		// selected items, so read those only where the matching isSave getter is true.
		return StringUtil.parseInt(jTextFieldMapScale.getText());
	}

	/**
	 * 大字コードの桁数（ファイル名の0詰め）
	 */
	int getPlaceBig() {
		return StringUtil.parseInt(jTextFieldPlaceBig.getText());
	}

	/**
	 * 小字コードの桁数（ファイル名の0詰め）
	 */
	int getPlaceSmall() {
		return StringUtil.parseInt(jTextFieldPlaceSmall.getText());
	}

	/**
	 * 文字の横サイズ(図上mm)
	 */
	double getTextWidth() {
		return StringUtil.parseDouble(jTextFieldTextWidth.getText());
	}

	/**
	 * 文字の縦サイズ(図上mm)
	 */
	double getTextHeight() {
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 上位の境界線を下位の境界線にも重ねて出力する場合true
	 */
	boolean isDuplicate() {
		return jCheckBoxDuplicate.isSelected();
	}

	/** 市区町村界を出力する場合true */
	boolean isSaveCityBoundary() {
		return jCheckBoxSave[INDEX_CITY_BOUNDARY].isSelected();
	}

	/** 市区町村界のレイヤ */
	int getLayerCityBoundary() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_CITY_BOUNDARY].getText());
	}

	/** 市区町村界のラインタイプ */
	int getLineCityBoundary() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_CITY_BOUNDARY].getText());
	}

	/** 大字界を出力する場合true */
	boolean isSaveBigBoundary() {
		return jCheckBoxSave[INDEX_BIG_BOUNDARY].isSelected();
	}

	/** 大字界のレイヤ */
	int getLayerBigBoundary() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_BIG_BOUNDARY].getText());
	}

	/** 大字界のラインタイプ */
	int getLineBigBoundary() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_BIG_BOUNDARY].getText());
	}

	/** 小字界を出力する場合true */
	boolean isSaveSmallBoundary() {
		return jCheckBoxSave[INDEX_SMALL_BOUNDARY].isSelected();
	}

	/** 小字界のレイヤ */
	int getLayerSmallBoundary() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_SMALL_BOUNDARY].getText());
	}

	/** 小字界のラインタイプ */
	int getLineSmallBoundary() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_SMALL_BOUNDARY].getText());
	}

	/** 筆界を出力する場合true */
	boolean isSaveHouseBoundary() {
		return jCheckBoxSave[INDEX_HOUSE_BOUNDARY].isSelected();
	}

	/** 筆界のレイヤ */
	int getLayerHouseBoundary() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_HOUSE_BOUNDARY].getText());
	}

	/** 筆界のラインタイプ */
	int getLineHouseBoundary() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_HOUSE_BOUNDARY].getText());
	}

	/** 大字ポリゴンを出力する場合true */
	boolean isSaveBigPolygon() {
		return jCheckBoxSave[INDEX_BIG_POLYGON].isSelected();
	}

	/** 大字ポリゴンのレイヤ */
	int getLayerBigPolygon() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_BIG_POLYGON].getText());
	}

	/** 大字ポリゴンのラインタイプ */
	int getLineBigPolygon() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_BIG_POLYGON].getText());
	}

	/** 小字ポリゴンを出力する場合true */
	boolean isSaveSmallPolygon() {
		return jCheckBoxSave[INDEX_SMALL_POLYGON].isSelected();
	}

	/** 小字ポリゴンのレイヤ */
	int getLayerSmallPolygon() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_SMALL_POLYGON].getText());
	}

	/** 小字ポリゴンのラインタイプ */
	int getLineSmallPolygon() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_SMALL_POLYGON].getText());
	}

	/** 筆ポリゴンを出力する場合true */
	boolean isSaveHousePolygon() {
		return jCheckBoxSave[INDEX_HOUSE_POLYGON].isSelected();
	}

	/** 筆ポリゴンのレイヤ */
	int getLayerHousePolygon() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_HOUSE_POLYGON].getText());
	}

	/** 筆ポリゴンのラインタイプ */
	int getLineHousePolygon() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_HOUSE_POLYGON].getText());
	}

	/** 長狭物ポリゴンを出力する場合true */
	boolean isSaveLongPolygon() {
		return jCheckBoxSave[INDEX_LONG_POLYGON].isSelected();
	}

	/** 長狭物ポリゴンのレイヤ */
	int getLayerLongPolygon() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_LONG_POLYGON].getText());
	}

	/** 長狭物ポリゴンのラインタイプ */
	int getLineLongPolygon() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_LONG_POLYGON].getText());
	}

	/** 筆界未定地ポリゴンを出力する場合true */
	boolean isSaveUndefPolygon() {
		return jCheckBoxSave[INDEX_UNDEF_POLYGON].isSelected();
	}

	/** 筆界未定地ポリゴンのレイヤ */
	int getLayerUndefPolygon() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_UNDEF_POLYGON].getText());
	}

	/** 筆界未定地ポリゴンのラインタイプ */
	int getLineUndefPolygon() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_UNDEF_POLYGON].getText());
	}

	/** 大字コードを出力する場合true */
	boolean isSaveBigCode() {
		return jCheckBoxSave[INDEX_BIG_CODE].isSelected();
	}

	/** 大字コードのレイヤ */
	int getLayerBigCode() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_BIG_CODE].getText());
	}

	/** 大字コードのラインタイプ */
	int getLineBigCode() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_BIG_CODE].getText());
	}

	/** 大字名を出力する場合true */
	boolean isSaveBigName() {
		return jCheckBoxSave[INDEX_BIG_NAME].isSelected();
	}

	/** 大字名のレイヤ */
	int getLayerBigName() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_BIG_NAME].getText());
	}

	/** 大字名のラインタイプ */
	int getLineBigName() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_BIG_NAME].getText());
	}

	/** 小字コードを出力する場合true */
	boolean isSaveSmallCode() {
		return jCheckBoxSave[INDEX_SMALL_CODE].isSelected();
	}

	/** 小字コードのレイヤ */
	int getLayerSmallCode() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_SMALL_CODE].getText());
	}

	/** 小字コードのラインタイプ */
	int getLineSmallCode() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_SMALL_CODE].getText());
	}

	/** 小字名を出力する場合true */
	boolean isSaveSmallName() {
		return jCheckBoxSave[INDEX_SMALL_NAME].isSelected();
	}

	/** 小字名のレイヤ */
	int getLayerSmallName() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_SMALL_NAME].getText());
	}

	/** 小字名のラインタイプ */
	int getLineSmallName() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_SMALL_NAME].getText());
	}

	/** 地番を出力する場合true */
	boolean isSaveHouseName() {
		return jCheckBoxSave[INDEX_HOUSE_NAME].isSelected();
	}

	/** 地番のレイヤ */
	int getLayerHouseName() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_HOUSE_NAME].getText());
	}

	/** 地番のラインタイプ */
	int getLineHouseName() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_HOUSE_NAME].getText());
	}

	/** 図根点を出力する場合true */
	boolean isSaveBasePoint() {
		return jCheckBoxSave[INDEX_BASE_POINT].isSelected();
	}

	/** 図根点のレイヤ */
	int getLayerBasePoint() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_BASE_POINT].getText());
	}

	/** 図根点のラインタイプ */
	int getLineBasePoint() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_BASE_POINT].getText());
	}

	/** 図根点名を出力する場合true */
	boolean isSaveBaseName() {
		return jCheckBoxSave[INDEX_BASE_NAME].isSelected();
	}

	/** 図根点名のレイヤ */
	int getLayerBaseName() {
		return StringUtil.parseInt(jTextFieldLayer[INDEX_BASE_NAME].getText());
	}

	/** 図根点名のラインタイプ */
	int getLineBaseName() {
		return StringUtil.parseInt(jTextFieldLine[INDEX_BASE_NAME].getText());
	}

	/**
	 * 設定を結果パネルに出力する
	 * @param reportable 出力先
	 */
	void reportOnOff(Reportable reportable) {
		// Reads the live field text, so calling it after OK logs the accepted settings. For
		// example, an item that is on prints "大字界=オン レイヤ=2 ラインタイプ=1", and one that is off prints
		// "大字界=オフ".
		reportable.report(Reportable.REPORT, "地籍フォーマット2000のフォルダ=" + getFolderOpen());
		reportable.report(Reportable.REPORT, "保存フォルダ=" + getFolderSave());
		reportable.report(Reportable.REPORT, "地図の縮尺=1/" + getMapScale() + " 大字コードの桁数=" + getPlaceBig()
				+ " 小字コードの桁数=" + getPlaceSmall());
		reportable.report(Reportable.REPORT, "文字の横サイズ=" + getTextWidth() + "mm 縦サイズ=" + getTextHeight() + "mm");
		reportable.report(Reportable.REPORT, "上位の境界線を下位の境界線にも重ねて出力する=" + (isDuplicate() ? "オン" : "オフ"));
		for (int i = 0; i < ITEM_NAME.length; i++) {
			reportable.report(Reportable.REPORT, ITEM_CAPTION[i] + "=" + (jCheckBoxSave[i].isSelected()
					? "オン レイヤ=" + jTextFieldLayer[i].getText() + " ラインタイプ=" + jTextFieldLine[i].getText()
					: "オフ"));
		}
	}
	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in the order the fields appear on screen and stop at the first failure; its
		// warning carries menuName and that field's caption.
		if (!SwingUtil.checkString(menuName, "地籍フォーマット2000のフォルダ", jTextFieldFolderOpen)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "NIF2(.dat)の保存フォルダ", jTextFieldFolderSave)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "地図の縮尺", jTextFieldMapScale, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "大字コードの桁数", jTextFieldPlaceBig, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "小字コードの桁数", jTextFieldPlaceSmall, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "文字の横サイズ", jTextFieldTextWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "文字の縦サイズ", jTextFieldTextHeight)) {
			return false;
		}
		for (int i = 0; i < ITEM_NAME.length; i++) {
			// Layer and line type are validated only for items that will be written, so an
			// unselected item may hold any text.
			if (!jCheckBoxSave[i].isSelected()) {
				continue;
			}
			if (!SwingUtil.checkInt(menuName, ITEM_CAPTION[i] + "のレイヤ", jTextFieldLayer[i], true)) {
				return false;
			}
			if (!SwingUtil.checkInt(menuName, ITEM_CAPTION[i] + "のラインタイプ", jTextFieldLine[i], true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Worked case: a parent at (100, 50) sized 800x600 with a 400x300 dialog is shifted by
		// (200, 150), giving (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen. If the dialog is wider than the screen, the min
		// result is negative and the max pins it to 0, so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are stored as the next defaults only after validation succeeds, so text that
		// fails checkValid is not written here.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, but the edited field text stays in this instance for its next showing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current fields to the chosen file without calling checkValid, so text that
		// would fail validation can be saved and later loaded.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loaded values replace the fields but become the stored defaults only when OK is
			// pressed later.
			updateIni(true, file);
		}
	}
}
