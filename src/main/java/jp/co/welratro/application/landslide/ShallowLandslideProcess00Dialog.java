/*
 * Shows a modal dialog that collects the inputs for step 1 of shallow landslide prediction from a
 * TIN text file (input file or folder, plane rectangular coordinate system, map level, grid pitch,
 * four convexity thresholds KY01 to KY04, and five output paths), and exposes them to the caller
 * through getters. The constructor builds the widgets in jbInit, then overwrites the hard-coded
 * defaults with the values from the default settings file. OK runs checkValid, writes the current
 * values back to the default settings file, sets isOK and disposes. Because the dialog is modal,
 * the caller's call that shows it returns only after OK or Cancel, and the caller then reads
 * isOK() and the getters.
 */
package jp.co.welratro.application.landslide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * TIN(.txt)から表層崩壊予測(ステップ1) の ダイアログ
 */
class ShallowLandslideProcess00Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the section name handed to every DialogInit, and as the title
	 * argument of the validation checks and the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Read by the caller after the modal dialog closes. Only processButtonOk sets it to true, and
	 * only after checkValid passes; initialize and Cancel reset it.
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
	 * The group keeps the File and Folder radios mutually exclusive, so isFileOrFolderFile
	 * returning false means Folder is chosen.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenTxt = new JTextField(30);
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	private final JTextField jTextFieldGridPitch = new JTextField(10);
	private final JPanel jPanelGridPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * The four KY fields are parsed by getParameterKY01 to getParameterKY04, and checkValid
	 * accepts them only in strictly descending order.
	 */
	private final JTextField jTextFieldParameterKY01 = new JTextField(10);
	private final JPanel jPanelParameterKY01 = new JPanel();
	private final JTextField jTextFieldParameterKY02 = new JTextField(10);
	private final JPanel jPanelParameterKY02 = new JPanel();
	private final JTextField jTextFieldParameterKY03 = new JTextField(10);
	private final JPanel jPanelParameterKY03 = new JPanel();
	private final JTextField jTextFieldParameterKY04 = new JTextField(10);
	private final JPanel jPanelParameterKY04 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField(30);
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField(30);
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField(30);
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveKmzPoint = new JTextField(30);
	private final JButton jButtonSaveKmzPoint = new JButton("選択...");
	private final JPanel jPanelSaveKmzPoint = new JPanel();
	/**
	 * Unlike the other output rows, the tile KML chooser is opened with true as its first argument
	 * rather than false.
	 */
	private final JTextField jTextFieldSaveKmlTile = new JTextField(30);
	private final JButton jButtonSaveKmlTile = new JButton("選択...");
	private final JPanel jPanelSaveKmlTile = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ShallowLandslideProcess00Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction still goes on to load settings
		// and pack, so the dialog may show with missing widgets.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that values stored in the default settings file replace the
		// defaults jbInit typed in, such as grid pitch 1.0 and KY01 0.2.
		updateIni(true, null);
		// pack comes last so the size fits every section, including the text loaded from settings.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal is what lets the caller read isOK right after showing the dialog; without it
		// the show call would return at once with isOK still false.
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
				// The key string selects which help entry DialogHelp shows for this dialog.
				DialogHelp.processHelp("ShallowLandslideProcess00Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The vertical BoxLayout stacks the four titled sections (input, grid, thresholds, output)
		// from top to bottom in the order they are added.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with zero columns lets GridLayout give the label and every radio button an equal
		// share of a single row.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File is the initial choice, and the settings file may later replace it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder choice is read when the button is clicked, not when the dialog
				// was built, so switching the radio before clicking changes what the chooser is
				// asked for.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		// getCoordSystemNumber adds 1 to the selected index, so the order in which the items are
		// filled here decides which number each item yields.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 TIN(.txt)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count 3 matches the three child panels added below; adding a row to this section
		// also needs this count raised.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the initial map level, and getMapLevel returns 2500 for it.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jPanelGridPitch.setLayout(new BorderLayout(0, 0));
		jPanelGridPitch.add(new JLabel("格子の間隔(メートル) "), BorderLayout.WEST);
		jPanelGridPitch.add(jTextFieldGridPitch, BorderLayout.CENTER);
		// The default pitch of 1.0 passes the positive-number check in checkValid.
		jTextFieldGridPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "格子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelGridPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelParameterKY01.setLayout(new BorderLayout(0, 0));
		jPanelParameterKY01.add(new JLabel("尾根と不明瞭尾根の境界 KY01 "), BorderLayout.WEST);
		jPanelParameterKY01.add(jTextFieldParameterKY01, BorderLayout.CENTER);
		// The defaults 0.2, 0.05, -0.05 and -0.2 already satisfy the KY01 > KY02 > KY03 > KY04
		// order that checkValid enforces.
		jTextFieldParameterKY01.setText("0.2");
		jPanelParameterKY02.setLayout(new BorderLayout(0, 0));
		jPanelParameterKY02.add(new JLabel("平面と不明瞭尾根の境界 KY02 "), BorderLayout.WEST);
		jPanelParameterKY02.add(jTextFieldParameterKY02, BorderLayout.CENTER);
		jTextFieldParameterKY02.setText("0.05");
		jPanelParameterKY03.setLayout(new BorderLayout(0, 0));
		jPanelParameterKY03.add(new JLabel("不明瞭谷と平面との境界 KY03 "), BorderLayout.WEST);
		jPanelParameterKY03.add(jTextFieldParameterKY03, BorderLayout.CENTER);
		jTextFieldParameterKY03.setText("-0.05");
		jPanelParameterKY04.setLayout(new BorderLayout(0, 0));
		jPanelParameterKY04.add(new JLabel("谷と不明瞭谷の境界 KY04 "), BorderLayout.WEST);
		jPanelParameterKY04.add(jTextFieldParameterKY04, BorderLayout.CENTER);
		jTextFieldParameterKY04.setText("-0.2");
		jPanelSection2.setBorder(new TitledBorder(null, "凸凹の区分の境界(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one for each KY panel added below.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelParameterKY01);
		jPanelSection2.add(jPanelParameterKY02);
		jPanelSection2.add(jPanelParameterKY03);
		jPanelSection2.add(jPanelParameterKY04);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("ポイントのシェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The point, polyline and polygon shapefile choosers all pass false and 0,
				// differing only in the field that receives the chosen path.
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.add(new JLabel("ポリラインのシェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("ポリゴンのシェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmzPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmzPoint.add(new JLabel("ポイントのKMZの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveKmzPoint.add(jTextFieldSaveKmzPoint, BorderLayout.CENTER);
		jPanelSaveKmzPoint.add(jButtonSaveKmzPoint, BorderLayout.EAST);
		jButtonSaveKmzPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The point KMZ chooser passes false, while the tile KML chooser below passes
				// true.
				DialogSave.selectSaveKml(false, jTextFieldSaveKmzPoint, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlTile.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlTile.add(new JLabel("図郭のKML "), BorderLayout.WEST);
		jPanelSaveKmlTile.add(jTextFieldSaveKmlTile, BorderLayout.CENTER);
		jPanelSaveKmlTile.add(jButtonSaveKmlTile, BorderLayout.EAST);
		jButtonSaveKmlTile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlTile, appMediator.getLandFrame());
			}
		});
		// checkValid does not check any output field, so a blank path here is allowed through OK.
		jPanelSection3.setBorder(new TitledBorder(null, "出力 (空欄の場合 保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection3.add(jPanelSaveShpPoint);
		jPanelSection3.add(jPanelSaveShpPolyline);
		jPanelSection3.add(jPanelSaveShpPolygon);
		jPanelSection3.add(jPanelSaveKmzPoint);
		jPanelSection3.add(jPanelSaveKmlTile);
		jPanelCenter.add(jPanelSection3);
		// The sections go in CENTER and the button row in SOUTH, so the buttons stay at the bottom
		// edge after pack.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call, keyed by menuName, so this dialog's settings are
		// kept apart from those of other menus.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before any widget is updated; when writing, every
		// widget is pushed first and the file is saved at the end. This order keeps a single
		// updateIni list usable in both directions.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is paired with a fixed key string. Changing a key changes which stored entry
		// that widget reads and writes.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// The combo box overload takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jTextFieldGridPitch, "jTextFieldGridPitch", isRead);
		dialogInit.updateIni(jTextFieldParameterKY01, "jTextFieldParameterKY01", isRead);
		dialogInit.updateIni(jTextFieldParameterKY02, "jTextFieldParameterKY02", isRead);
		dialogInit.updateIni(jTextFieldParameterKY03, "jTextFieldParameterKY03", isRead);
		dialogInit.updateIni(jTextFieldParameterKY04, "jTextFieldParameterKY04", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveKmzPoint, "jTextFieldSaveKmzPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlTile, "jTextFieldSaveKmlTile", isRead);
		// Saving happens only after all nineteen widgets have been handed to dialogInit, so the
		// file gets a full snapshot of the dialog.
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
		// The caller should call this before showing the dialog again. Closing it through the
		// window frame skips both button handlers, so an earlier true would otherwise remain.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// True means the path in getOpenTxt names one file; false means it names a folder whose
		// files are all read.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Example: with the first item selected the index is 0 and the result is 1. With no
		// selection Swing returns -1, and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// The radios are tested from the smallest level to the largest, and the first selected one
		// decides the value.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		// Reached when 10000 is selected, and also whenever none of the other four is selected.
		return 10000;
	}

	/**
	 * 格子の間隔(メートル)
	 * @return double
	 */
	double getGridPitch() {
		// Values are meant to be read after OK. At that point checkValid has already accepted this
		// text as a positive number.
		return StringUtil.parseDouble(jTextFieldGridPitch.getText());
	}

	/**
	 * 尾根と不明瞭尾根の境界 KY01
	 * @return double
	 */
	double getParameterKY01() {
		return StringUtil.parseDouble(jTextFieldParameterKY01.getText());
	}

	/**
	 * 平面と不明瞭尾根の境界 KY02
	 * @return double
	 */
	double getParameterKY02() {
		return StringUtil.parseDouble(jTextFieldParameterKY02.getText());
	}

	/**
	 * 不明瞭谷と平面との境界 KY03
	 * @return double
	 */
	double getParameterKY03() {
		return StringUtil.parseDouble(jTextFieldParameterKY03.getText());
	}

	/**
	 * 谷と不明瞭谷の境界 KY04
	 * @return double
	 */
	double getParameterKY04() {
		return StringUtil.parseDouble(jTextFieldParameterKY04.getText());
	}

	/**
	 * ポイントのシェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * ポリラインのシェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * ポリゴンのシェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * ポイントのKMZの保存フォルダ
	 * @return String
	 */
	String getSaveKmzPoint() {
		return jTextFieldSaveKmzPoint.getText();
	}

	/**
	 * 図郭のKML
	 * @return String
	 */
	String getSaveKmlTile() {
		return jTextFieldSaveKmlTile.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in a fixed order and stop at the first failure, so the user sees one
		// warning at a time: input path, then grid pitch, then each KY value, then the KY order.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "格子の間隔(メートル)", jTextFieldGridPitch)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "尾根と不明瞭尾根の境界 KY01", jTextFieldParameterKY01)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "平面と不明瞭尾根の境界 KY02", jTextFieldParameterKY02)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "不明瞭谷と平面との境界 KY03", jTextFieldParameterKY03)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "谷と不明瞭谷の境界 KY04", jTextFieldParameterKY04)) {
			return false;
		}
		// The order is checked only after all four fields have passed the numeric check, so the
		// getters here parse numeric text. Equal neighbours fail because every comparison is
		// strict; for example, KY02 = KY03 = 0.0 is rejected.
		if (!(getParameterKY01() > getParameterKY02() && getParameterKY02() > getParameterKY03() && getParameterKY03() > getParameterKY04())) {
			appMediator.showWarningDialog("KY01 > KY02 > KY03 > KY04 となるように指定してください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: with the parent at (100, 50) and size 800x600, and the dialog at 400x300,
		// translate moves the point to (300, 200). On a 1920x1080 screen the clamping leaves it
		// there.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right edge on screen and max keeps the left edge at 0 or more. When the
		// dialog is wider than the screen, max wins, so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails the dialog stays open, isOK is unchanged, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The accepted inputs become the new defaults that the next constructor call loads.
		updateIni(false, null);
		// isOK is set before dispose so that it already holds true when the caller's show call
		// returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, in which case nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites the widgets straight away but does not touch the
		// default settings file until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
