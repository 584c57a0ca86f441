/*
 * Collects the options for turning elevation TIFF files in a folder into point files: the input
 * folder, plane rectangular coordinate system and sampling step; which Z values to drop, the 1/10
 * scaling and a Z offset; and the output folder, file split, map-sheet scale and output formats.
 * The constructor builds the widgets, loads the last saved settings through DialogInit, then
 * packs. The dialog is modal, so the caller shows it and, once it closes, checks isOK() and reads
 * each getter, which reads its widget directly. OK validates and writes the settings back before
 * setting the flag. Cancel only clears the flag.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)から点ファイル作成 のダイアログ
 */
class ImageGeoTiff2PointFileDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, the name DialogInit is built with for settings, and the title passed to the
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk after checkValid passes. Cancel and initialize() clear it.
	 * Closing the window any other way leaves it unchanged, so a caller reusing the dialog should
	 * call initialize() before showing it again.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	/**
	 * Filled by SwingUtil in jbInit. getCoordSystemNumber turns the selected position into a
	 * 1-based number, so the item order fixes the number returned.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JTextField jTextFieldSamplingStep = new JTextField();
	private final JPanel jPanelSamplingStep = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The three exclusion boxes start selected in jbInit unless saved settings override them.
	 */
	private final JCheckBox jCheckBoxIgnore000 = new JCheckBox("Z値 0.0 の点を除く");
	private final JCheckBox jCheckBoxIgnore001 = new JCheckBox("Z値 -1.0 の点を除く");
	private final JCheckBox jCheckBoxIgnore999 = new JCheckBox("Z値 -999.0 以下の点を除く");
	private final JCheckBox jCheckBoxElevScale = new JCheckBox("標高値を1/10にする");
	private final JCheckBox jCheckBoxRevision = new JCheckBox("標高値を補正する");
	private final JTextField jTextFieldRevisionZ = new JTextField();
	private final JPanel jPanelRevisionZ = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveEtc = new JTextField();
	private final JButton jButtonSaveEtc = new JButton("選択...");
	private final JPanel jPanelSaveEtc = new JPanel();
	/**
	 * Keeps exactly one of "per TIFF file" and "per sheet" selected, so isPartToOne() and
	 * isPartToSheet() are always opposites.
	 */
	private final ButtonGroup buttonGroupPart = new ButtonGroup();
	private final JPanel jPanelPart = new JPanel();
	private final JRadioButton jRadioButtonPartToOne = new JRadioButton("TIFFファイルごと");
	private final JRadioButton jRadioButtonPartToSheet = new JRadioButton("図郭ごと");
	/**
	 * Holds the scales as strings. getMapLevel parses the selected one back to an int.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JCheckBox jCheckBoxSaveFormatCsvXyz = new JCheckBox("CSV(X,Y,Z)");
	private final JCheckBox jCheckBoxSaveFormatShp = new JCheckBox("シェープファイル");
	/**
	 * Keeps point and grid-polygon shapes exclusive, so isSaveShapeTypePoint() being false means
	 * the polygon type.
	 */
	private final ButtonGroup buttonGroupSaveShapeType = new ButtonGroup();
	private final JPanel jPanelSaveShapeType = new JPanel();
	private final JRadioButton jRadioButtonSaveShapeTypePoint = new JRadioButton("点");
	private final JRadioButton jRadioButtonSaveShapeTypePolygon = new JRadioButton("面(格子)");
	private final JCheckBox jCheckBoxSaveFormatSim = new JCheckBox("SIMA");
	private final JCheckBox jCheckBoxSaveFormatPnt = new JCheckBox("PNT");
	private final JCheckBox jCheckBoxSaveFormatKml = new JCheckBox("KML(範囲)");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageGeoTiff2PointFileDialog(String menuName, AppMediator appMediator) {
		// The title is set before the layout is built, so it is in place even if jbInit fails
		// partway.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Exceptions from building the layout are only printed, so the dialog still appears with
		// whatever widgets were added before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit: the defaults set there, such as sampling step "1" and correction
		// "0.0", are overwritten by any saved values. pack() runs last so the size fits the loaded
		// text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel disposes the dialog.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed string, not by the menu name.
				DialogHelp.processHelp("ImageGeoTiff2PointFileDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows, one for each titled section added below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高)入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldOpenTif with the chosen input location, parented to the
				// application frame.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// The list contents come from SwingUtil. Their order must match the 1-based numbering in
		// getCoordSystemNumber.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSamplingStep.setLayout(new BorderLayout(0, 0));
		jPanelSamplingStep.add(new JLabel("サンプリング間隔(画素数) "), BorderLayout.WEST);
		jPanelSamplingStep.add(jTextFieldSamplingStep, BorderLayout.CENTER);
		// Default of one pixel. checkValid rejects anything that is not a positive integer.
		jTextFieldSamplingStep.setText("1");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelSamplingStep);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxIgnore000.setSelected(true);
		jCheckBoxIgnore001.setSelected(true);
		jCheckBoxIgnore999.setSelected(true);
		jPanelRevisionZ.setLayout(new BorderLayout(0, 0));
		jPanelRevisionZ.add(new JLabel("標高値の補正量(m) "), BorderLayout.WEST);
		jPanelRevisionZ.add(jTextFieldRevisionZ, BorderLayout.CENTER);
		jTextFieldRevisionZ.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows to match the five check boxes plus the correction-amount row added below.
		// Adding a row here means raising this count.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxIgnore000);
		jPanelSection1.add(jCheckBoxIgnore001);
		jPanelSection1.add(jCheckBoxIgnore999);
		jPanelSection1.add(jCheckBoxElevScale);
		jPanelSection1.add(jCheckBoxRevision);
		jPanelSection1.add(jPanelRevisionZ);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveEtc.setLayout(new BorderLayout(0, 0));
		jPanelSaveEtc.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveEtc.add(jTextFieldSaveEtc, BorderLayout.CENTER);
		jPanelSaveEtc.add(jButtonSaveEtc, BorderLayout.EAST);
		jButtonSaveEtc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveEtc, appMediator.getLandFrame());
			}
		});
		// One row with as many columns as components, so the label and the two radio buttons share
		// the width equally.
		jPanelPart.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPart.add(jRadioButtonPartToOne);
		jPanelPart.add(jRadioButtonPartToOne);
		jRadioButtonPartToOne.setSelected(true);
		buttonGroupPart.add(jRadioButtonPartToSheet);
		jPanelPart.add(jRadioButtonPartToSheet);
		// Inserted at index 0 after the radio buttons, so the label still shows first in the row.
		jPanelPart.add(new JLabel("ファイルの分け方 "), 0);
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		// Index 2 selects "2500", so getMapLevel returns 2500 unless saved settings pick another
		// entry.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("図郭の縮尺 "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jCheckBoxSaveFormatCsvXyz.setSelected(true);
		jPanelSaveShapeType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSaveShapeType.add(jRadioButtonSaveShapeTypePoint);
		jPanelSaveShapeType.add(jRadioButtonSaveShapeTypePoint);
		jRadioButtonSaveShapeTypePoint.setSelected(true);
		buttonGroupSaveShapeType.add(jRadioButtonSaveShapeTypePolygon);
		jPanelSaveShapeType.add(jRadioButtonSaveShapeTypePolygon);
		// Same pattern as the file-split row: the label is put in front after the buttons are
		// added.
		jPanelSaveShapeType.add(new JLabel("シェープの種類 "), 0);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows, one for each component added to the output section below.
		jPanelSection2.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection2.add(jPanelSaveEtc);
		jPanelSection2.add(jPanelPart);
		jPanelSection2.add(jPanelMapLevel);
		jPanelSection2.add(jCheckBoxSaveFormatCsvXyz);
		jPanelSection2.add(jCheckBoxSaveFormatShp);
		jPanelSection2.add(jPanelSaveShapeType);
		jPanelSection2.add(jCheckBoxSaveFormatSim);
		jPanelSection2.add(jCheckBoxSaveFormatPnt);
		jPanelSection2.add(jCheckBoxSaveFormatKml);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit for each call. When reading, the file is loaded first so the
		// per-widget calls below can copy values into the widgets. When writing, the file is saved
		// only after every widget has been copied out.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field's own name as a string. Renaming a key means an existing settings
		// file no longer restores that widget.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingStep, "jTextFieldSamplingStep", isRead);
		dialogInit.updateIni(jCheckBoxIgnore000, "jCheckBoxIgnore000", isRead);
		dialogInit.updateIni(jCheckBoxIgnore001, "jCheckBoxIgnore001", isRead);
		dialogInit.updateIni(jCheckBoxIgnore999, "jCheckBoxIgnore999", isRead);
		dialogInit.updateIni(jCheckBoxElevScale, "jCheckBoxElevScale", isRead);
		dialogInit.updateIni(jCheckBoxRevision, "jCheckBoxRevision", isRead);
		dialogInit.updateIni(jTextFieldRevisionZ, "jTextFieldRevisionZ", isRead);
		dialogInit.updateIni(jTextFieldSaveEtc, "jTextFieldSaveEtc", isRead);
		dialogInit.updateIni(jRadioButtonPartToOne, "jRadioButtonPartToOne", isRead);
		dialogInit.updateIni(jRadioButtonPartToSheet, "jRadioButtonPartToSheet", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatCsvXyz, "jCheckBoxSaveFormatCsvXyz", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatShp, "jCheckBoxSaveFormatShp", isRead);
		dialogInit.updateIni(jRadioButtonSaveShapeTypePoint, "jRadioButtonSaveShapeTypePoint", isRead);
		dialogInit.updateIni(jRadioButtonSaveShapeTypePolygon, "jRadioButtonSaveShapeTypePolygon", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatSim, "jCheckBoxSaveFormatSim", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatPnt, "jCheckBoxSaveFormatPnt", isRead);
		dialogInit.updateIni(jCheckBoxSaveFormatKml, "jCheckBoxSaveFormatKml", isRead);
		// Writing waits until all twenty widgets are stored, so a saved file is always complete.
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
		// Called by the owner before showing the dialog again, because closing the window does not
		// clear a previous OK.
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
	 * TIFF(標高)入力フォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the 0-based position to a system number: the first item gives 1, the fifth
		// gives 5.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリング間隔(画素数)
	 * @return int
	 */
	int getSamplingStep() {
		// Only meaningful after OK, because checkValid has then confirmed the text is a positive
		// integer.
		return StringUtil.parseInt(jTextFieldSamplingStep.getText());
	}

	/**
	 * Z値 0.0 の点を除く の場合true
	 * @return boolean
	 */
	boolean isIgnore000() {
		return jCheckBoxIgnore000.isSelected();
	}

	/**
	 * Z値 -1.0 の点を除く の場合true
	 * @return boolean
	 */
	boolean isIgnore001() {
		return jCheckBoxIgnore001.isSelected();
	}

	/**
	 * Z値 -999.0 以下の点を除く の場合true
	 * @return boolean
	 */
	boolean isIgnore999() {
		return jCheckBoxIgnore999.isSelected();
	}

	/**
	 * 標高値を1/10にする の場合true
	 * @return boolean
	 */
	boolean isElevScale() {
		return jCheckBoxElevScale.isSelected();
	}

	/**
	 * 標高値を補正する の場合true
	 * @return boolean
	 */
	boolean isRevision() {
		return jCheckBoxRevision.isSelected();
	}

	/**
	 * 標高値の補正量(m)
	 * @return double
	 */
	double getRevisionZ() {
		// Parses the text as entered. The caller should apply it only when isRevision() is true.
		return StringUtil.parseDouble(jTextFieldRevisionZ.getText());
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveEtc() {
		return jTextFieldSaveEtc.getText();
	}

	/**
	 * TIFFファイルごと の場合true
	 * @return boolean
	 */
	boolean isPartToOne() {
		return jRadioButtonPartToOne.isSelected();
	}

	/**
	 * 図郭ごと の場合true
	 * @return boolean
	 */
	boolean isPartToSheet() {
		return jRadioButtonPartToSheet.isSelected();
	}

	/**
	 * CSV(X,Y,Z) の場合true
	 * @return boolean
	 */
	boolean isSaveFormatCsvXyz() {
		return jCheckBoxSaveFormatCsvXyz.isSelected();
	}

	/**
	 * シェープファイル の場合true
	 * @return boolean
	 */
	boolean isSaveFormatShp() {
		return jCheckBoxSaveFormatShp.isSelected();
	}

	/**
	 * 点 の場合true
	 * @return boolean
	 */
	boolean isSaveShapeTypePoint() {
		// Returns false when the polygon (grid) type is chosen, since the two buttons are grouped.
		return jRadioButtonSaveShapeTypePoint.isSelected();
	}

	/**
	 * SIMA の場合true
	 * @return boolean
	 */
	boolean isSaveFormatSim() {
		return jCheckBoxSaveFormatSim.isSelected();
	}

	/**
	 * PNT の場合true
	 * @return boolean
	 */
	boolean isSaveFormatPnt() {
		return jCheckBoxSaveFormatPnt.isSelected();
	}

	/**
	 * KML(範囲) の場合true
	 * @return boolean
	 */
	boolean isSaveFormatKml() {
		return jCheckBoxSaveFormatKml.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failure, and the helpers show the warning for it, so the order of
		// checks sets which field the user is told about first.
		if (!SwingUtil.checkString(menuName, "TIFF(標高)入力フォルダ", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "サンプリング間隔(画素数)", jTextFieldSamplingStep, false)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高値の補正量(m)", jTextFieldRevisionZ)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveEtc)) {
			return false;
		}
		// The correction amount is checked whenever the correction box is ticked.
		if (jCheckBoxRevision.isSelected() && !SwingUtil.checkDouble(menuName, "標高値の補正量(m)", jTextFieldRevisionZ)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. Example: parent at (100,50) of size
		// 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200). On a 1024x768 screen
		// it stays there, since 300 ≤ 624 and 200 ≤ 468.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Max with 0 is applied after min, so a dialog wider than the screen is pinned to the left
		// edge instead of getting a negative x.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default store before closing, so the next construction
		// starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing happens unless a file is returned. Writing to a chosen file does not touch the
		// flag or close the dialog.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file replaces every widget's value but leaves the dialog open for
		// further edits.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 図郭の縮尺
	 * @return int
	 */
	int getMapLevel() {
		// Parses the selected string, for example "2500" gives 2500. The item list holds only
		// numeric strings, so the parse always sees one of them.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}
}
