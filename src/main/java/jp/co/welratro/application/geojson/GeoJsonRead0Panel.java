/*
 * Builds a Swing options panel for loading geographic data: 3D display, a bounding box, listing
 * features up to a chosen count, converting latitude/longitude to a plane rectangular coordinate
 * system with a datum and system number, and building a TIN inside polygons with elevation, colour
 * and transparency. The constructor lays out the controls in jbInit, fills the two combo boxes,
 * then calls updateIni to apply stored settings, so the combo items exist before any saved
 * selection is set. updateIni runs one list of DialogInit calls for both loading and saving, and
 * the isOpen flag picks which. updateEnabled keeps dependent controls enabled or disabled to match
 * their checkboxes. The caller reads the choices through the getters.
 */
package jp.co.welratro.application.geojson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class GeoJsonRead0Panel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed with classNameAction to every new DialogInit, which ties the panel to its stored
	 * settings; title is also used for the file dialogs in processInitSave and processInitOpen.
	 */
	private String 			title;					// メニュータイトル
	/**
	 * Handed to DialogInit.updateIniForOpen on every load and save; setJFileChooser can replace it
	 * after construction.
	 */
	private JFileChooser 	jFileChooser;			// JFileChooserオブジェクト
	private String 			classNameAction;		// クラス名
	private Reportable 		reportable;				// Reportableオブジェクト
	/**
	 * Owner of the colour chooser dialog; it stays null until setJFrame is called, and
	 * JColorChooser accepts a null parent.
	 */
	private JFrame			jFrame;					// JFrameオブジェクト
	
	// 地物数のコンボボックス
	private final JComboBox jComboBoxListCount = new JComboBox();
	// 平面直角座標系のコンボボックス
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	// 地物属性をリスアップするチェックボックス
	private final JCheckBox jCheckBoxListAttribute = new JCheckBox();
	// データを囲む矩形を表示するチェックボックス
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	// データを3D表示するチェックボックス
	private final JCheckBox jCheckBoxShowData = new JCheckBox();
	// パネル
	private final JPanel jPanelMisc = new JPanel();
	/**
	 * Holds only a one-space label, so it acts as a spacer between the processing panel and the
	 * TIN panel.
	 */
	private final JPanel jPanelMemo = new JPanel();
	// メモエリアのテキストフィールド
	private final JTextField jTextFieldMemoString = new JTextField();
	// TINを作成するチェックボックス
	private final JCheckBox jCheckBoxTinCreate = new JCheckBox("ポリゴン内にTIN作成");
	// TINを表示する標高値のラベル
	private final JLabel jLabelTinElevation = new JLabel("TINを表示する標高値(メートル)");
	// TINを表示する標高値のテキストフィールド
	private final JTextField jTextFieldTinElevation = new JTextField();
	private final JPanel jPanelTinColor = new JPanel();
	// TINの色を指定するチェックボックス
	private final JCheckBox jCheckBoxTinColor = new JCheckBox("表示色指定");
	// TINの色のテキストフィールド
	private final JTextField jTextFieldTinColor = new JTextField();
	// TINの色のボタン
	private final JButton jButtonTinColor = new JButton();
	private final JPanel jPanelTinTransparency = new JPanel();
	// TINの透明度を指定するチェックボックス
	private final JCheckBox jCheckBoxTinTransparency = new JCheckBox("透明度 0.0(不透明)から1.0(透明)");
	// TINの透明度のテキストフィールド
	private final JTextField jTextFieldTinTransparency = new JTextField();
	private final JPanel jPanelNorth = new JPanel();
	// 座標が緯度経度の場合、平面直角座標系(XY座標系)に変換して表示チェックボックス
	private final JCheckBox jCheckBoxTransformToXy = new
		JCheckBox("座標が緯度経度の場合、平面直角座標系に変換して表示");
	// 世界測地系ラジオボタン
	private final JRadioButton jRadioButtonJGD20xx = new JRadioButton("世界測地系（日本測地系20xx）");
	// 旧日本測地系ラジオボタン
	private final JRadioButton jRadioButtonTokyo = new JRadioButton();
	// 世界測地系か旧日本測地系のラジオボタンのグループ
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	// 設定保存ボタン
	private final JButton jButtonInitSave = new JButton();
	// 設定開くボタン
	private final JButton jButtonInitOpen = new JButton();
	// スペースラベル
	private final JLabel jLabelSpace1 = new JLabel(" ");
	/**
	 * Titled memo panel; its text field is stored and loaded under the key jTextFieldMemoString.
	 */
	private final JPanel jPanelMemoString = new JPanel();

	/**
	 * コンストラクターにて各種オブジェクト類のメンバー変数セットと、
	 * パラメータファイルからの設定セットを行う。
	 * 
	 * @param title メニュータイトル
	 * @param classNameAction クラス名
	 * @param file ファイルオブジェクト
	 * @param jFileChooser JFileChooserオブジェクト
	 * @param reportable Reportableオブジェクト
	 */
	public GeoJsonRead0Panel(String title,
			                 String classNameAction,
			                 File file,
			                 JFileChooser jFileChooser,
			                 Reportable reportable) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.reportable = reportable;

		// An exception from jbInit is only printed, and construction goes on, so the panel may be
		// only partly built.
		try {
			// 画面初期化
			jbInit();
		} catch (Exception e) {
			//例外処理
			e.printStackTrace();
		}
		
		// 地物数コンボボックス処理
		jComboBoxListCount.addItem("地物数が１００以下の場合リストアップ");
		// The seven items are read by position in getListCount, so adding, removing or reordering
		// one here must be matched in that switch.
		jComboBoxListCount.addItem("地物数が２００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が５００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が１０００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が２０００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が５０００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が１００００以下の場合リストアップ");

		// 平面直角座標系コンボボックス各値セット
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// パラメータファイルからの設定セット
		updateIni(true, file);
	}

	/**
	 * 画面項目設定
	 * 
	 * 画面のパネルを初期化する。
	 * 
	 * @throws Exception 例外処理
	 */
	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout(new BorderLayout(0, 0));
		// Two rows, but only the memo panel is added to it.
		jPanelNorth.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelNorth.add(jPanelMemoString);
		jPanelMemoString.setBorder(new TitledBorder(null, "メモ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMemoString.add(jTextFieldMemoString);

		JPanel jPanel2 = new JPanel();
		jPanel2.setLayout(new BorderLayout(0, 0));
		// jCheckBoxListAttribute リスアップする地物数のチェックボックス
		jCheckBoxListAttribute.setText("地物を地物リストにリストアップする");
		jCheckBoxListAttribute.addActionListener(new ActionListener() {
			// リスアップするチェックボックスアクション処理
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});

		
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");
		// 3D display starts checked, the only checkbox on by default before stored settings are
		// applied.
		jCheckBoxShowData.setSelected(true);
		jCheckBoxShowData.setText("データを3D表示する");
		jCheckBoxShowData.addActionListener(new ActionListener() {
			// データを3D表示するチェックボックスアクション処理
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});

		jPanelMisc.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Receives ShowData, ShowBox, ListAttribute and ListCount here, then the coordinate
		// checkbox, both datum radio buttons and the system-number combo further down, in that
		// display order.
		jPanelMisc.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelMisc.add(jCheckBoxShowData);
		jPanelMisc.add(jCheckBoxShowBox);
		jPanelMisc.add(jCheckBoxListAttribute);
		jPanelMisc.add(jComboBoxListCount);
		jPanelMemo.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelMemo.add(jLabelSpace1);
		
		// 三次元のポリゴン内にTIN作成
		JPanel jPanel0 = new JPanel();
		// Four rows: the TIN checkbox, then the elevation, colour and transparency sub-panels, in
		// the order they are added below.
		jPanel0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "三次元のポリゴン内にTIN作成", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel0.setLayout(new GridLayout(4, 1, 0, 0));
		// jCheckBoxTinCreate TIN作成有無チェックボックス
		jCheckBoxTinCreate.addActionListener(new ActionListener() {
			// TINチェックボックスアクション処理
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanel0.add(jCheckBoxTinCreate);

		// jPanelTinElevation 標高値設定パネル
		JPanel jPanelTinElevation = new JPanel();
		jPanel0.add(jPanelTinElevation);
		jPanelTinElevation.setLayout(new BorderLayout(0, 0));
		
		// jLabelTinElevation 標高値のラベル
		jPanelTinElevation.add(jLabelTinElevation, BorderLayout.WEST);
		// jTextFieldTinElevation 標高値のフィールド
		jTextFieldTinElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default elevation shown until updateIni applies a stored value.
		jTextFieldTinElevation.setText("0.0");
		jPanelTinElevation.add(jTextFieldTinElevation, BorderLayout.CENTER);
		jTextFieldTinElevation.setColumns(10);
		
		// jPanelTinColor 表示色設定パネル
		jPanel0.add(jPanelTinColor);
		jPanelTinColor.setLayout(new BorderLayout(0, 0));
		// jCheckBoxTinColor 表示色指定のチェックボックス
		jCheckBoxTinColor.addActionListener(new ActionListener() {
			// TIN表示色キーのチェックボックスアクション処理
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanelTinColor.add(jCheckBoxTinColor, BorderLayout.WEST);
		// jTextFieldTinColor 表示色のフィールド
		jTextFieldTinColor.setHorizontalAlignment(SwingConstants.RIGHT);
		// The field is never typed into; its background colour is the setting itself, read by
		// getTinColor and stored with updateIniBackgroundColor. Cyan is the starting colour.
		jTextFieldTinColor.setEditable(false);
		jTextFieldTinColor.setBackground(Color.CYAN);
		jPanelTinColor.add(jTextFieldTinColor, BorderLayout.CENTER);
		// jButtonTinColor 表示色のボタン
		jButtonTinColor.addActionListener(new ActionListener() {
			// TIN表示色ボタン処理
			public void actionPerformed(ActionEvent actionEvent) {
				// 選択ダイアログで色表示
				Color color = jTextFieldTinColor.getBackground();
				// showDialog returns null when the user cancels, so the null check keeps the
				// previous colour.
				color = JColorChooser.showDialog(jFrame, "色", color);
				if (color != null) {
					jTextFieldTinColor.setBackground(color);
				}
			}
		});
		jButtonTinColor.setText("選択...");
		jPanelTinColor.add(jButtonTinColor, BorderLayout.EAST);
		
		// jPanelTinTransparency 透明度設定パネル
		jPanel0.add(jPanelTinTransparency);
		jPanelTinTransparency.setLayout(new BorderLayout(0, 0));
		// jCheckBoxTinTransparency 透明度指定のチェックボックス
		jCheckBoxTinTransparency.addActionListener(new ActionListener() {
			// TIN透明度キーのチェックボックスアクション処理
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanelTinTransparency.add(jCheckBoxTinTransparency, BorderLayout.WEST);
		// jTextFieldTinTransparency 透明度のフィールド
		jTextFieldTinTransparency.setText("0.5");
		jTextFieldTinTransparency.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTinTransparency.setColumns(10);
		jPanelTinTransparency.add(jTextFieldTinTransparency, BorderLayout.CENTER);
		
		// 座標を平面直角座標系（XY座標系）表示
		// jCheckBoxTransformToXy 座標を平面直角座標系に変換して表示チェックボックス
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			// 座標を平面直角座標系に変換して表示チェックボックス処理
			public void actionPerformed(ActionEvent actionEvent) {
				// enable属性を更新
				updateEnabled();
			}
		});
		jPanelMisc.add(jCheckBoxTransformToXy);
		// jRadioButtonJGD20xx 世界測地系は、座標を平面直角座標系に変換して表示
		buttonGroupTransform.add(jRadioButtonJGD20xx);
		// The ButtonGroup allows only one of the two datum buttons to be selected, and the world
		// datum starts selected.
		jRadioButtonJGD20xx.setSelected(true);
		jPanelMisc.add(jRadioButtonJGD20xx);

		// jRadioButtonTokyo 旧日本測地系は、座標を平面直角座標系に変換して表示
		buttonGroupTransform.add(jRadioButtonTokyo);
		jRadioButtonTokyo.setText("日本測地系（旧日本測地系）");
		jPanelMisc.add(jRadioButtonTokyo);
		// jComboBoxCoordSystemNumber 平面直角座標系のコンボボックス
		jPanelMisc.add(jComboBoxCoordSystemNumber);

		// jPanelInit 設定パネル
		JPanel jPanelInit = new JPanel();
		// jButtonInitSave 設定保存ボタン
		jButtonInitSave.addActionListener(new ActionListener() {
			// 設定保存ボタンアクション処理
			public void actionPerformed(ActionEvent actionEvent) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelInit.add(jButtonInitSave);
		// jButtonInitOpen 設定開くボタン
		jButtonInitOpen.addActionListener(new ActionListener() {
			// 設定開くボタンアクション処理
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelInit.add(jButtonInitOpen);
		JButton jButton0 = new JButton("ヘルプ");
		jPanelInit.add(jButton0);
		jButton0.addActionListener(new ActionListener() {
			//[ヘルプ]ボタン決定処理
			public void actionPerformed(ActionEvent e) {
				// The help key is this class's name as a literal, so renaming the class does not
				// change it.
				DialogHelp.processHelp("GeoJsonRead0Panel");
			}
		});

		jPanel2.add(jPanelMisc, BorderLayout.NORTH);
		jPanel2.add(jPanelMemo, BorderLayout.CENTER);
		jPanel2.add(jPanel0, BorderLayout.SOUTH);

		jPanel1.add(jPanelNorth, BorderLayout.NORTH);
		jPanel1.add(jPanel2, BorderLayout.CENTER);
		jPanel1.add(jPanelInit,  BorderLayout.SOUTH);
		add(jPanel1);
	}

	/**
	 * JFileChooserオブジェクトセット
	 * 
	 * JFileChooserオブジェクトセットする。
	 * 
	 * @param jFileChooser JFileChooserオブジェクト
	 */
	public void setJFileChooser(JFileChooser jFileChooser) {
		this.jFileChooser = jFileChooser;
	}

	/**
	 * JFrameオブジェクトセット
	 * 
	 * JFrameオブジェクトセットする。
	 * 
	 * @param jFrame JFrameオブジェクト
	 */
	public void setJFrame(JFrame jFrame) {
		// Only the colour chooser uses this frame.
		this.jFrame = jFrame;
	}

	/**
	 * 設定セット
	 * 
	 * 設定ファイルから設定内容セットする。
	 * 
	 * @param isOpen 開くボタンの場合true
	 * @param file ファイルオブジェクト
	 */
	public void updateIni(boolean isOpen, File file) {
		// 設定ファイル処理クラス
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// 設定ファイル読み込み処理
		if (isOpen) {
			// A null file, as when the constructor is given none, uses DialogInit's no-argument
			// readFile. A chosen file is read from its absolute path, with problems passed to
			// reportable.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), reportable);
			}
		}

		// 設定ファイルデータをフィールドにセット
		dialogInit.updateIniForOpen(jFileChooser, isOpen);
		// Each call pairs a control with a literal key that matches the field name but is not
		// derived from it. The same list serves loading and saving, so a control added to the
		// panel must be added here to be kept.
		dialogInit.updateIni(jCheckBoxListAttribute,		"jCheckBoxListAttribute",		isOpen);
		dialogInit.updateIni(jComboBoxListCount,			"jComboBoxListCount", null,		isOpen);
		dialogInit.updateIni(jCheckBoxShowBox,				"jCheckBoxShowBox",				isOpen);
		dialogInit.updateIni(jCheckBoxShowData,				"jCheckBoxShowData",			isOpen);
		dialogInit.updateIni(jCheckBoxTransformToXy,		"jCheckBoxTransformToXy",		isOpen);
		dialogInit.updateIni(jRadioButtonJGD20xx,			"jRadioButtonJGD20xx",			isOpen);
		dialogInit.updateIni(jRadioButtonTokyo,				"jRadioButtonTokyo",			isOpen);
		dialogInit.updateIni(jComboBoxCoordSystemNumber,	"jComboBoxCoordSystemNumber", null,	isOpen);
		dialogInit.updateIni(jTextFieldMemoString,			"jTextFieldMemoString",			isOpen);
		dialogInit.updateIni(jCheckBoxTinCreate,			"jCheckBoxTinCreate",			isOpen);
		dialogInit.updateIni(jTextFieldTinElevation,		"jTextFieldTinElevation",		isOpen);
		dialogInit.updateIni(jCheckBoxTinColor,				"jCheckBoxTinColor",			isOpen);
		// The TIN colour goes through the background-colour variant because the colour lives in
		// the field's background, not its text.
		dialogInit.updateIniBackgroundColor(jTextFieldTinColor,	"jTextFieldTinColor",		isOpen);
		dialogInit.updateIni(jCheckBoxTinTransparency,		"jCheckBoxTinTransparency",		isOpen);
		dialogInit.updateIni(jTextFieldTinTransparency,		"jTextFieldTinTransparency",	isOpen);

		// 設定ファイル保存処理
		if (!isOpen) {
			// On save, the file choice mirrors the read branch. On load, updateEnabled runs
			// afterwards so enabled states match the newly applied selections.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), reportable);
			}
		} else {
			// Enable属性を更新
			updateEnabled();
		}
	}
	
	/**
	 * Enable属性更新処理
	 * 
	 * 各チェックボックスの状況からEnable属性を更新
	 */
	private void updateEnabled() {
		// The count combo is usable only while feature listing is checked.
		jComboBoxListCount.setEnabled(jCheckBoxListAttribute.isSelected());
		
		// The datum buttons and the system-number combo follow the coordinate-conversion checkbox.
		boolean enable = jCheckBoxTransformToXy.isSelected();
		jRadioButtonJGD20xx.setEnabled(enable);
		jRadioButtonTokyo.setEnabled(enable);
		jComboBoxCoordSystemNumber.setEnabled(enable);

		// TIN controls are nested two deep. For example, with TIN creation on and colour off, the
		// colour checkbox is enabled but the colour field and button are not. With TIN creation
		// off, everything below it is disabled whatever the inner checkboxes say.
		if (jCheckBoxTinCreate.isSelected()) {
			// TIN作成チェックボックス状況からEnable属性を設定
			jLabelTinElevation.setEnabled(true);
			jTextFieldTinElevation.setEnabled(true);
			jCheckBoxTinColor.setEnabled(true);
			// Field and button both follow the colour checkbox, so the chooser can be opened only
			// when a colour is requested.
			jTextFieldTinColor.setEnabled(jCheckBoxTinColor.isSelected());
			jButtonTinColor.setEnabled(jCheckBoxTinColor.isSelected());
			jCheckBoxTinTransparency.setEnabled(true);
			jTextFieldTinTransparency.setEnabled(jCheckBoxTinTransparency.isSelected());
		} else {
			// TIN作成チェックボックスがオフの場合、TIN関連チェックボックスを使用不可
			jLabelTinElevation.setEnabled(false);
			// The inner checkboxes keep their selected state while disabled, so re-enabling TIN
			// restores the earlier choices.
			jTextFieldTinElevation.setEnabled(false);
			jCheckBoxTinColor.setEnabled(false);
			jTextFieldTinColor.setEnabled(false);
			jButtonTinColor.setEnabled(false);
			jCheckBoxTinTransparency.setEnabled(false);
			jTextFieldTinTransparency.setEnabled(false);
		}
	}
	
	/**
	 * 画面初期化
	 */
	public void initialize() {
		//空処理
	}

	/**
	 * 画面入力チェック
	 * 
	 * @return true/false
	 */
	public boolean checkValid() {
		//常にtrueをリターン
		return true;
	}
	
	/**
	 * リストアップ 
	 * @return true/false
	 */
	public boolean isListAttribute() {
		return jCheckBoxListAttribute.isSelected();
	}

	/**
	 * 囲む矩形を表示 
	 * @return true/false
	 */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 * データを3D表示 
	 * @return true/false
	 */
	public boolean isShowData() {
		return jCheckBoxShowData.isSelected();
	}

	/**
	 * リスアップするデータ件数を取得
	 * @return リスアップするデータ件数
	 */
	public int getListCount() {
		// Maps the combo position to the threshold in its item text; for example, index 3 returns
		// 1000. No selection (-1) or any unexpected index falls through to 10000.
		switch (jComboBoxListCount.getSelectedIndex()) {
			case 0:
				return 100;
			case 1:
				return 200;
			case 2:
				return 500;
			case 3:
				return 1000;
			case 4:
				return 2000;
			case 5:
				return 5000;
			case 6:
				return 10000;
		}
		// Fallback for indexes outside 0 to 6, equal to the largest listed threshold.
		return 10000;
	}

	/**
	 * 座標を平面直角座標系に変換して表示 
	 * @return true/false
	 */
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * 世界測地系有無
	 * @return true:世界測地系 false:旧日本測地系
	 */
	public boolean isJGD20xx() {
		// Returns false only when the old Tokyo datum button is selected, since the group keeps
		// exactly one selected.
		return jRadioButtonJGD20xx.isSelected();
	}
	
	/**
	 * 座標系番号取得
	 * @return 座標系番号
	 */
	public int getCoordSystemNumber() {
		// Items are numbered from one, so index 0 returns system 1 and index 8 returns 9. With no
		// selection, getSelectedIndex is -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/**
	 * TIN作成有無
	 * @return true/false
	 */
	public boolean isTinCreate() {
		return jCheckBoxTinCreate.isSelected();
	}

	/**
	 * 標高値
	 * @return 標高値
	 */
	public double getTinElevation() {
		// The text is parsed on every call, not when the field is edited, so it reflects the
		// current contents.
		return StringUtil.parseDouble(jTextFieldTinElevation.getText());
	}

	/**
	 * 表示色選択有無
	 * @return true/false
	 */
	public boolean isTinColor() {
		return jCheckBoxTinColor.isSelected();
	}

	/**
	 * 表示色取得
	 * @return 表示色
	 */
	public Color getTinColor() {
		// Returns the field's background, which is cyan unless a colour was chosen or loaded.
		return jTextFieldTinColor.getBackground();
	}
	
	/**
	 * 透明度選択有無
	 * @return true/false
	 */
	public boolean isTinTransparency() {
		return jCheckBoxTinTransparency.isSelected();
	}	
		
	/**
	 * 透明度
	 * @return 透明度
	 */
	public float getTinTransparency() {
		// Clamps the typed value into 0.0 to 1.0; for example "1.7" gives 1.0 and "-0.2" gives
		// 0.0. A NaN passes both comparisons unchanged because comparisons with NaN are false.
		float transparent = (float)StringUtil.parseDouble(jTextFieldTinTransparency.getText());
		if (transparent > 1.0) {
			transparent = (float)1.0;
		} else if (transparent < 0.0) {
			transparent = (float)0.0;
		}
		return transparent;
	}
	
	/**
	 * 設定保存処理
	 */
	private void processInitSave() {
		// A null file skips saving, so updateIni's no-argument saveFile branch is never reached
		// from this button.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			// 設定ファイル保存処理
			updateIni(false, file);
		}
	}

	/**
	 * 設定開く処理
	 */
	private void processInitOpen() {
		// As with saving, a null file leaves the current settings untouched. Otherwise the file's
		// values are loaded and the enabled states refreshed.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			// 設定ファイル読み込み処理
			updateIni(true, file);
		}
	}
}
