/*
 * A modal dialog that collects what is needed to measure what a photo shows. That means the photo
 * and TIN text inputs, a viewpoint, and two reference points, each a ground coordinate plus a
 * pixel position on the photo. It also holds a processing mode with display options, and DXF and
 * LAS output folders. The constructor builds the components with defaults, restores the saved
 * settings for menuName, and packs. After the modal call returns, the caller reads isOK and the
 * getters. OK validates, writes the default settings and disposes, Cancel only disposes, and
 * settings can also be saved to or loaded from a file the user picks, with the same keys.
 */
package jp.co.welratro.application.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * 写真に写っている範囲 の ダイアログ
 */
class LineOfSight1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, the name given to DialogInit, the title for SwingUtil checks and the name
	 * for the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by an OK that passes checkValid; read by the caller after the modal call
	 * returns.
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
	/**
	 * The input paths are free text. checkValid passes them to SwingUtil.checkString, and the
	 * getters return them as typed.
	 */
	private final JTextField jTextFieldOpenJpg = new JTextField(30);
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField(30);
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldVisualPointX = new JTextField(10);
	private final JPanel jPanelVisualPointX = new JPanel();
	private final JTextField jTextFieldVisualPointY = new JTextField(10);
	private final JPanel jPanelVisualPointY = new JPanel();
	private final JTextField jTextFieldVisualPointZ = new JTextField(10);
	private final JPanel jPanelVisualPointZ = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Reference point 1 pairs a ground coordinate (X, Y, Z) with the pixel (ImageX1, ImageY1)
	 * where that point sits on the photo. The fields ending in 2 hold the second pair in the same
	 * layout.
	 */
	private final JTextField jTextFieldReadCoordX1 = new JTextField(10);
	private final JPanel jPanelReadCoordX1 = new JPanel();
	private final JTextField jTextFieldReadCoordY1 = new JTextField(10);
	private final JPanel jPanelReadCoordY1 = new JPanel();
	private final JTextField jTextFieldReadCoordZ1 = new JTextField(10);
	private final JPanel jPanelReadCoordZ1 = new JPanel();
	private final JTextField jTextFieldImageX1 = new JTextField(10);
	private final JPanel jPanelImageX1 = new JPanel();
	private final JTextField jTextFieldImageY1 = new JTextField(10);
	private final JPanel jPanelImageY1 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldReadCoordX2 = new JTextField(10);
	private final JPanel jPanelReadCoordX2 = new JPanel();
	private final JTextField jTextFieldReadCoordY2 = new JTextField(10);
	private final JPanel jPanelReadCoordY2 = new JPanel();
	private final JTextField jTextFieldReadCoordZ2 = new JTextField(10);
	private final JPanel jPanelReadCoordZ2 = new JPanel();
	private final JTextField jTextFieldImageX2 = new JTextField(10);
	private final JPanel jPanelImageX2 = new JPanel();
	private final JTextField jTextFieldImageY2 = new JTextField(10);
	private final JPanel jPanelImageY2 = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	/**
	 * Groups the two mode buttons so that one is selected at a time. Only isProcessCheck reads
	 * them, so the measure mode is read as its negation.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessCheck = new JRadioButton("視点と基準となる点の確認のみ");
	private final JRadioButton jRadioButtonProcessMeasure = new JRadioButton("写っている範囲を計測");
	/**
	 * Horizontal distance, in metres, of the lines shown for confirmation; it is the only field
	 * that must be positive.
	 */
	private final JTextField jTextFieldDistanceFromEye = new JTextField(10);
	private final JPanel jPanelDistanceFromEye = new JPanel();
	private final JCheckBox jCheckBoxConfirmVisibility = new JCheckBox("写真の縁の視線を確認用に表示する");
	private final JCheckBox jCheckBoxConfirmPixel = new JCheckBox("各ピクセルとTINの交点を確認用に表示する");
	private final JPanel jPanelSection5 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField(30);
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LineOfSight1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is printed and construction goes on, so the
		// dialog can open with only part of its layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so that saved values replace the defaults set there; pack comes last
		// to size the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("LineOfSight1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections stack top to bottom in the order they are added: input, viewpoint, point 1,
		// point 2, processing, output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(new JLabel("写真(jpg、png)のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TINのテキストファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg);
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelVisualPointX.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointX.add(new JLabel("視点 X (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelVisualPointX.add(jTextFieldVisualPointX, BorderLayout.CENTER);
		jTextFieldVisualPointX.setText("0.0");
		jPanelVisualPointY.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointY.add(new JLabel("視点 Y (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelVisualPointY.add(jTextFieldVisualPointY, BorderLayout.CENTER);
		jTextFieldVisualPointY.setText("0.0");
		jPanelVisualPointZ.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointZ.add(new JLabel("視点 Z (標高) "), BorderLayout.WEST);
		jPanelVisualPointZ.add(jTextFieldVisualPointZ, BorderLayout.CENTER);
		jTextFieldVisualPointZ.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "視点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelVisualPointX);
		jPanelSection1.add(jPanelVisualPointY);
		jPanelSection1.add(jPanelVisualPointZ);
		jPanelCenter.add(jPanelSection1);
		jPanelReadCoordX1.setLayout(new BorderLayout(0, 0));
		jPanelReadCoordX1.add(new JLabel("X (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelReadCoordX1.add(jTextFieldReadCoordX1, BorderLayout.CENTER);
		jTextFieldReadCoordX1.setText("0.0");
		jPanelReadCoordY1.setLayout(new BorderLayout(0, 0));
		jPanelReadCoordY1.add(new JLabel("Y (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelReadCoordY1.add(jTextFieldReadCoordY1, BorderLayout.CENTER);
		jTextFieldReadCoordY1.setText("0.0");
		jPanelReadCoordZ1.setLayout(new BorderLayout(0, 0));
		jPanelReadCoordZ1.add(new JLabel("Z (標高) "), BorderLayout.WEST);
		jPanelReadCoordZ1.add(jTextFieldReadCoordZ1, BorderLayout.CENTER);
		jTextFieldReadCoordZ1.setText("0.0");
		jPanelImageX1.setLayout(new BorderLayout(0, 0));
		jPanelImageX1.add(new JLabel("写真の上のX(ピクセル) "), BorderLayout.WEST);
		jPanelImageX1.add(jTextFieldImageX1, BorderLayout.CENTER);
		// The pixel fields default to the integer text 0 because their getters use parseInt,
		// unlike the 0.0 of the coordinate fields.
		jTextFieldImageX1.setText("0");
		jPanelImageY1.setLayout(new BorderLayout(0, 0));
		jPanelImageY1.add(new JLabel("写真の上のY(ピクセル) "), BorderLayout.WEST);
		jPanelImageY1.add(jTextFieldImageY1, BorderLayout.CENTER);
		jTextFieldImageY1.setText("0");
		jPanelSection2.setBorder(new TitledBorder(null, "基準となる点1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelReadCoordX1);
		jPanelSection2.add(jPanelReadCoordY1);
		jPanelSection2.add(jPanelReadCoordZ1);
		jPanelSection2.add(jPanelImageX1);
		jPanelSection2.add(jPanelImageY1);
		jPanelCenter.add(jPanelSection2);
		jPanelReadCoordX2.setLayout(new BorderLayout(0, 0));
		jPanelReadCoordX2.add(new JLabel("X (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelReadCoordX2.add(jTextFieldReadCoordX2, BorderLayout.CENTER);
		jTextFieldReadCoordX2.setText("0.0");
		jPanelReadCoordY2.setLayout(new BorderLayout(0, 0));
		jPanelReadCoordY2.add(new JLabel("Y (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelReadCoordY2.add(jTextFieldReadCoordY2, BorderLayout.CENTER);
		jTextFieldReadCoordY2.setText("0.0");
		jPanelReadCoordZ2.setLayout(new BorderLayout(0, 0));
		jPanelReadCoordZ2.add(new JLabel("Z (標高) "), BorderLayout.WEST);
		jPanelReadCoordZ2.add(jTextFieldReadCoordZ2, BorderLayout.CENTER);
		jTextFieldReadCoordZ2.setText("0.0");
		jPanelImageX2.setLayout(new BorderLayout(0, 0));
		jPanelImageX2.add(new JLabel("写真の上のX(ピクセル) "), BorderLayout.WEST);
		jPanelImageX2.add(jTextFieldImageX2, BorderLayout.CENTER);
		jTextFieldImageX2.setText("0");
		jPanelImageY2.setLayout(new BorderLayout(0, 0));
		jPanelImageY2.add(new JLabel("写真の上のY(ピクセル) "), BorderLayout.WEST);
		jPanelImageY2.add(jTextFieldImageY2, BorderLayout.CENTER);
		jTextFieldImageY2.setText("0");
		jPanelSection3.setBorder(new TitledBorder(null, "基準となる点2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection3.add(jPanelReadCoordX2);
		jPanelSection3.add(jPanelReadCoordY2);
		jPanelSection3.add(jPanelReadCoordZ2);
		jPanelSection3.add(jPanelImageX2);
		jPanelSection3.add(jPanelImageY2);
		jPanelCenter.add(jPanelSection3);
		// One row with zero columns lets GridLayout put both radio buttons side by side.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessCheck);
		jPanelProcess.add(jRadioButtonProcessCheck);
		// Check-only is the starting mode; the settings read in the constructor may select the
		// other button instead.
		jRadioButtonProcessCheck.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessMeasure);
		jPanelProcess.add(jRadioButtonProcessMeasure);
		jPanelDistanceFromEye.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromEye.add(new JLabel("確認用に表示する視線の水平距離(メートル) "), BorderLayout.WEST);
		jPanelDistanceFromEye.add(jTextFieldDistanceFromEye, BorderLayout.CENTER);
		// The only non-zero default, so a fresh dialog passes checkPositiveDouble for this field.
		jTextFieldDistanceFromEye.setText("100.0");
		jPanelSection4.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four equal-height rows: mode, distance and the two confirm checkboxes.
		jPanelSection4.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection4.add(jPanelProcess);
		jPanelSection4.add(jPanelDistanceFromEye);
		jPanelSection4.add(jCheckBoxConfirmVisibility);
		jPanelSection4.add(jCheckBoxConfirmPixel);
		jPanelCenter.add(jPanelSection4);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LASの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		// The title says an empty field means that output is not saved. checkValid requires
		// neither output path.
		jPanelSection5.setBorder(new TitledBorder(null, "出力 (空欄の場合 保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection5.add(jPanelSaveDxf);
		jPanelSection5.add(jPanelSaveLas);
		jPanelCenter.add(jPanelSection5);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit per call. On read, the file loads before the fields are updated; on
		// write, the fields are stored first and the file is saved after.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the field names, shared by read and write. A key renamed here stops matching
		// earlier saved values, and a new component needs its own entry to be kept.
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldVisualPointX, "jTextFieldVisualPointX", isRead);
		dialogInit.updateIni(jTextFieldVisualPointY, "jTextFieldVisualPointY", isRead);
		dialogInit.updateIni(jTextFieldVisualPointZ, "jTextFieldVisualPointZ", isRead);
		dialogInit.updateIni(jTextFieldReadCoordX1, "jTextFieldReadCoordX1", isRead);
		dialogInit.updateIni(jTextFieldReadCoordY1, "jTextFieldReadCoordY1", isRead);
		dialogInit.updateIni(jTextFieldReadCoordZ1, "jTextFieldReadCoordZ1", isRead);
		dialogInit.updateIni(jTextFieldImageX1, "jTextFieldImageX1", isRead);
		dialogInit.updateIni(jTextFieldImageY1, "jTextFieldImageY1", isRead);
		dialogInit.updateIni(jTextFieldReadCoordX2, "jTextFieldReadCoordX2", isRead);
		dialogInit.updateIni(jTextFieldReadCoordY2, "jTextFieldReadCoordY2", isRead);
		dialogInit.updateIni(jTextFieldReadCoordZ2, "jTextFieldReadCoordZ2", isRead);
		dialogInit.updateIni(jTextFieldImageX2, "jTextFieldImageX2", isRead);
		dialogInit.updateIni(jTextFieldImageY2, "jTextFieldImageY2", isRead);
		// Each mode button has its own key, and both are listed so the stored state covers
		// whichever mode was chosen.
		dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessMeasure, "jRadioButtonProcessMeasure", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromEye, "jTextFieldDistanceFromEye", isRead);
		dialogInit.updateIni(jCheckBoxConfirmVisibility, "jCheckBoxConfirmVisibility", isRead);
		dialogInit.updateIni(jCheckBoxConfirmPixel, "jCheckBoxConfirmPixel", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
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
		// Clears isOK so a dialog shown again does not report an earlier OK before a button is
		// pressed.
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
	 * 写真(jpg、png)のファイル(フォルダ)
	 * @return String
	 */
	String getOpenJpg() {
		// Returned as typed, even when empty; acceptance is decided in checkValid.
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * TINのテキストファイル(フォルダ)
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 視点 X (数学X、測量Y、東西)
	 * @return double
	 */
	double getVisualPointX() {
		// Parses the raw text. Only checkValid makes sure it is a number, so read the getters
		// after isOK is true.
		return StringUtil.parseDouble(jTextFieldVisualPointX.getText());
	}

	/**
	 * 視点 Y (数学Y、測量X、南北)
	 * @return double
	 */
	double getVisualPointY() {
		return StringUtil.parseDouble(jTextFieldVisualPointY.getText());
	}

	/**
	 * 視点 Z (標高)
	 * @return double
	 */
	double getVisualPointZ() {
		return StringUtil.parseDouble(jTextFieldVisualPointZ.getText());
	}

	/**
	 * X (数学X、測量Y、東西)
	 * @return double
	 */
	double getReadCoordX1() {
		// Ground coordinate of reference point 1, paired with getImageX1 and getImageY1.
		return StringUtil.parseDouble(jTextFieldReadCoordX1.getText());
	}

	/**
	 * Y (数学Y、測量X、南北)
	 * @return double
	 */
	double getReadCoordY1() {
		return StringUtil.parseDouble(jTextFieldReadCoordY1.getText());
	}

	/**
	 * Z (標高)
	 * @return double
	 */
	double getReadCoordZ1() {
		return StringUtil.parseDouble(jTextFieldReadCoordZ1.getText());
	}

	/**
	 * 写真の上のX(ピクセル)
	 * @return int
	 */
	int getImageX1() {
		// parseInt on the raw text; checkInt has checked it by the time OK succeeds.
		return StringUtil.parseInt(jTextFieldImageX1.getText());
	}

	/**
	 * 写真の上のY(ピクセル)
	 * @return int
	 */
	int getImageY1() {
		return StringUtil.parseInt(jTextFieldImageY1.getText());
	}

	/**
	 * X (数学X、測量Y、東西)
	 * @return double
	 */
	double getReadCoordX2() {
		// Ground coordinate of reference point 2, paired with getImageX2 and getImageY2.
		return StringUtil.parseDouble(jTextFieldReadCoordX2.getText());
	}

	/**
	 * Y (数学Y、測量X、南北)
	 * @return double
	 */
	double getReadCoordY2() {
		return StringUtil.parseDouble(jTextFieldReadCoordY2.getText());
	}

	/**
	 * Z (標高)
	 * @return double
	 */
	double getReadCoordZ2() {
		return StringUtil.parseDouble(jTextFieldReadCoordZ2.getText());
	}

	/**
	 * 写真の上のX(ピクセル)
	 * @return int
	 */
	int getImageX2() {
		return StringUtil.parseInt(jTextFieldImageX2.getText());
	}

	/**
	 * 写真の上のY(ピクセル)
	 * @return int
	 */
	int getImageY2() {
		return StringUtil.parseInt(jTextFieldImageY2.getText());
	}

	/**
	 * 視点と基準となる点の確認のみ の場合true
	 * @return boolean
	 */
	boolean isProcessCheck() {
		// false means the measure mode, since both buttons share buttonGroupProcess.
		return jRadioButtonProcessCheck.isSelected();
	}

	/**
	 * 確認用に表示する視線の水平距離(メートル)
	 * @return double
	 */
	double getDistanceFromEye() {
		// Positive whenever isOK is true, because checkValid uses checkPositiveDouble here.
		return StringUtil.parseDouble(jTextFieldDistanceFromEye.getText());
	}

	/**
	 * 写真の縁の視線を確認用に表示する の場合true
	 * @return boolean
	 */
	boolean isConfirmVisibility() {
		return jCheckBoxConfirmVisibility.isSelected();
	}

	/**
	 * 各ピクセルとTINの交点を確認用に表示する の場合true
	 * @return boolean
	 */
	boolean isConfirmPixel() {
		return jCheckBoxConfirmPixel.isSelected();
	}

	/**
	 * DXFの保存フォルダ
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * LASの保存フォルダ
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks follow the layout from top to bottom and return at the first failure, so each
		// press shows at most one warning.
		if (!SwingUtil.checkString(menuName, "写真(jpg、png)のファイル(フォルダ)", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TINのテキストファイル(フォルダ)", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 X (数学X、測量Y、東西)", jTextFieldVisualPointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 Y (数学Y、測量X、南北)", jTextFieldVisualPointY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 Z (標高)", jTextFieldVisualPointZ)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "X (数学X、測量Y、東西)", jTextFieldReadCoordX1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Y (数学Y、測量X、南北)", jTextFieldReadCoordY1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Z (標高)", jTextFieldReadCoordZ1)) {
			return false;
		}
		// Pixel positions are checked as integers to match the parseInt getters; the same true
		// flag goes with all four.
		if (!SwingUtil.checkInt(menuName, "写真の上のX(ピクセル)", jTextFieldImageX1, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "写真の上のY(ピクセル)", jTextFieldImageY1, true)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "X (数学X、測量Y、東西)", jTextFieldReadCoordX2)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Y (数学Y、測量X、南北)", jTextFieldReadCoordY2)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Z (標高)", jTextFieldReadCoordZ2)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "写真の上のX(ピクセル)", jTextFieldImageX2, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "写真の上のY(ピクセル)", jTextFieldImageY2, true)) {
			return false;
		}
		// Checked with checkPositiveDouble rather than checkDouble, so this field has a stricter
		// rule than the coordinates.
		if (!SwingUtil.checkPositiveDouble(menuName, "確認用に表示する視線の水平距離(メートル)", jTextFieldDistanceFromEye)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's own size, so it must be called after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// For example, a parent at (0, 0) sized 1000x700 with a 600x900 dialog gives (200, -100)
		// before clamping.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen. In the example, on a 1080-high screen, y = -100
		// becomes max(0, min(-100, 180)) = 0. A dialog larger than the screen gets 0 on that axis.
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
		// Saving follows validation, so OK never writes values that fail checkValid. isOK is set
		// before dispose so the caller sees it when the modal call returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits made before Cancel are not written to the default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the save. Values go only to the chosen file; the default settings are
		// untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the fields without validating them. The default settings are
		// only written on a later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
