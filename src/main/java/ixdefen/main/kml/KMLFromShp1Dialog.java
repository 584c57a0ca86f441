/*
 * Modal dialog that collects the settings for turning polygon shapefiles into KML or KMZ. Besides
 * the input, coordinate and output choices, it holds an optional field name for splitting
 * placemarks, an optional elevation field with a multiplier, an extrude flag, line and fill
 * colours, and a transparency. The constructor builds the controls in jbInit, then updateIni(true,
 * null) applies stored settings over the defaults set there, then pack sizes the window. OK
 * validates paths and numbers, checks that transparency lies in 0 to 1, saves the settings to the
 * default store, sets isOK and disposes; the caller then reads the getters. The two colours have
 * no field of their own: each is kept as the background of its chooser button.
 */
package ixdefen.main.kml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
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
 * シェープからKML・KMZ(ポリゴン) の ダイアログ (ポリゴンのシェープファイルを色と透明度を付けてKML・KMZにする)
 */
class KMLFromShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to every DialogInit and settings file chooser,
	 * and as the title of the validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report object passed when a named
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read through isOK(). Only processButtonOk sets it to true, and only after
	 * validation passes and the settings are saved.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final ButtonGroup buttonGroupXyOrBl = new ButtonGroup();
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonXyOrBlXy = new JRadioButton("平面直角座標");
	private final JRadioButton jRadioButtonXyOrBlBl = new JRadioButton("経度緯度");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxFieldPart = new JCheckBox("フィールドの文字列ごとにプレイスマークを分ける");
	private final JTextField jTextFieldFieldPart = new JTextField();
	private final JPanel jPanelFieldPart = new JPanel();
	/**
	 * The elevation checkbox, field name and multiplier go out through their getters as three
	 * separate values; this dialog does not tie them together.
	 */
	private final JCheckBox jCheckBoxFieldElevation = new JCheckBox("フィールドの値を標高にする");
	private final JTextField jTextFieldFieldElevation = new JTextField();
	private final JPanel jPanelFieldElevation = new JPanel();
	/**
	 * Holds the multiplier as text. It is parsed only by getRatioElevation, and checkValid runs
	 * checkDouble on it before OK can succeed.
	 */
	private final JTextField jTextFieldRatioElevation = new JTextField();
	private final JPanel jPanelRatioElevation = new JPanel();
	private final JCheckBox jCheckBoxExtrude = new JCheckBox("ポリゴンと地面との間を埋める");
	private final JTextField jTextFieldTransparency = new JTextField();
	private final JPanel jPanelTransparency = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupKmlOrKmz = new ButtonGroup();
	private final JPanel jPanelKmlOrKmz = new JPanel();
	private final JRadioButton jRadioButtonKmlOrKmzKml = new JRadioButton("kml");
	private final JRadioButton jRadioButtonKmlOrKmzKmz = new JRadioButton("kmz");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	/**
	 * One-row panel that initColorButton fills with a label and a button for each colour, in the
	 * order of its calls.
	 */
	private final JPanel jPanelColor = new JPanel();
	/**
	 * This button's background colour is the chosen line colour; getColorLine reads it back and
	 * updateIniBackgroundColor stores and restores it.
	 */
	private final JButton jButtonColorLine = new JButton("選択...");
	private final JButton jButtonColorPoly = new JButton("選択...");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	KMLFromShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction still goes on to updateIni
		// and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, so that stored values, including the button colours, replace the
		// defaults set there (white line, red fill, 1.0, 0.5).
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, a setVisible(true) call blocks until dispose(), so the caller can read
		// isOK() and the getters right after showing the dialog.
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
				DialogHelp.processHelp("KMLFromShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelColor.setLayout(new GridLayout(1, 0, 0, 0));
		// Default colours are set before the settings are read, so a stored colour, where there is
		// one, replaces them.
		jButtonColorLine.setBackground(Color.WHITE);
		jButtonColorPoly.setBackground(Color.RED);
		// The line button is registered first, so its label and button sit to the left of the fill
		// colour's.
		initColorButton(jButtonColorLine, "線の色");
		initColorButton(jButtonColorPoly, "面の色");
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイル (フォルダの場合はシェープファイルのフォルダ) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is told whether a single file or a folder is wanted from the File
				// radio at click time.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelXyOrBl.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupXyOrBl.add(jRadioButtonXyOrBlXy);
		jPanelXyOrBl.add(jRadioButtonXyOrBlXy);
		jRadioButtonXyOrBlXy.setSelected(true);
		buttonGroupXyOrBl.add(jRadioButtonXyOrBlBl);
		jPanelXyOrBl.add(jRadioButtonXyOrBlBl);
		// Index 0 inserts the label before the two radio buttons already added, so it shows at the
		// left of the row.
		jPanelXyOrBl.add(new JLabel("座標 "), 0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelXyOrBl);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelFieldPart.setLayout(new BorderLayout(0, 0));
		jPanelFieldPart.add(new JLabel("プレイスマークを分けるフィールド名 "), BorderLayout.WEST);
		jPanelFieldPart.add(jTextFieldFieldPart, BorderLayout.CENTER);
		jPanelFieldElevation.setLayout(new BorderLayout(0, 0));
		jPanelFieldElevation.add(new JLabel("標高値のフィールド名 "), BorderLayout.WEST);
		jPanelFieldElevation.add(jTextFieldFieldElevation, BorderLayout.CENTER);
		jPanelRatioElevation.setLayout(new BorderLayout(0, 0));
		jPanelRatioElevation.add(new JLabel("標高値に掛ける倍率 "), BorderLayout.WEST);
		jPanelRatioElevation.add(jTextFieldRatioElevation, BorderLayout.CENTER);
		// The default multiplier of 1.0 applies until stored settings replace it.
		jTextFieldRatioElevation.setText("1.0");
		jPanelTransparency.setLayout(new BorderLayout(0, 0));
		jPanelTransparency.add(new JLabel("透明度 (0:不透明 - 1:透明) "), BorderLayout.WEST);
		jPanelTransparency.add(jTextFieldTransparency, BorderLayout.CENTER);
		// The default 0.5 lies inside the 0 to 1 range that checkValid enforces.
		jTextFieldTransparency.setText("0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "プレイスマーク", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for the eight children added below. A ninth child would make GridLayout
		// compute ceil(9 / 8) = 2 columns and split the section into two columns.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jCheckBoxFieldPart);
		jPanelSection1.add(jPanelFieldPart);
		jPanelSection1.add(jCheckBoxFieldElevation);
		jPanelSection1.add(jPanelFieldElevation);
		jPanelSection1.add(jPanelRatioElevation);
		jPanelSection1.add(jCheckBoxExtrude);
		jPanelSection1.add(jPanelColor);
		jPanelSection1.add(jPanelTransparency);
		jPanelCenter.add(jPanelSection1);
		jPanelKmlOrKmz.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupKmlOrKmz.add(jRadioButtonKmlOrKmzKml);
		jPanelKmlOrKmz.add(jRadioButtonKmlOrKmzKml);
		jRadioButtonKmlOrKmzKml.setSelected(true);
		buttonGroupKmlOrKmz.add(jRadioButtonKmlOrKmzKmz);
		jPanelKmlOrKmz.add(jRadioButtonKmlOrKmzKmz);
		jPanelKmlOrKmz.add(new JLabel("出力ファイルの拡張子 "), 0);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML・KMZファイル (フォルダの場合は保存するフォルダ) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser uses the input File/Folder radio, so a folder input leads to
				// a folder output.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelKmlOrKmz);
		jPanelSection2.add(jPanelSaveKml);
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
		// A fresh DialogInit keyed by menuName is made on each call, so nothing is carried over
		// between reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of calls serves reading and writing. Each string is the key under which
		// that control is kept, so a control added to the dialog needs its own line here to be
		// remembered.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jRadioButtonXyOrBlXy, "jRadioButtonXyOrBlXy", isRead);
		dialogInit.updateIni(jRadioButtonXyOrBlBl, "jRadioButtonXyOrBlBl", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxFieldPart, "jCheckBoxFieldPart", isRead);
		dialogInit.updateIni(jTextFieldFieldPart, "jTextFieldFieldPart", isRead);
		dialogInit.updateIni(jCheckBoxFieldElevation, "jCheckBoxFieldElevation", isRead);
		dialogInit.updateIni(jTextFieldFieldElevation, "jTextFieldFieldElevation", isRead);
		dialogInit.updateIni(jTextFieldRatioElevation, "jTextFieldRatioElevation", isRead);
		dialogInit.updateIni(jCheckBoxExtrude, "jCheckBoxExtrude", isRead);
		// The colours are kept through each button's background, as getColorLine and getColorPoly
		// read them, so a colour picked in the chooser is what gets saved.
		dialogInit.updateIniBackgroundColor(jButtonColorLine, "jButtonColorLine", isRead);
		dialogInit.updateIniBackgroundColor(jButtonColorPoly, "jButtonColorPoly", isRead);
		dialogInit.updateIni(jTextFieldTransparency, "jTextFieldTransparency", isRead);
		dialogInit.updateIni(jRadioButtonKmlOrKmzKml, "jRadioButtonKmlOrKmzKml", isRead);
		dialogInit.updateIni(jRadioButtonKmlOrKmzKmz, "jRadioButtonKmlOrKmzKmz", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Writing happens only after every control has been collected above.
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
		// Lets the caller clear a previous OK result before showing the dialog again.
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * シェープファイル (フォルダの場合はシェープファイルのフォルダ)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 平面直角座標 の場合true
	 * @return boolean
	 */
	boolean isXyOrBlXy() {
		return jRadioButtonXyOrBlXy.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based combo index into a number starting at 1: index 0 gives 1. With no
		// selection the index is -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * フィールドの文字列ごとにプレイスマークを分ける の場合true
	 * @return boolean
	 */
	boolean isFieldPart() {
		return jCheckBoxFieldPart.isSelected();
	}

	/**
	 * プレイスマークを分けるフィールド名
	 * @return String
	 */
	String getFieldPart() {
		return jTextFieldFieldPart.getText();
	}

	/**
	 * フィールドの値を標高にする の場合true
	 * @return boolean
	 */
	boolean isFieldElevation() {
		return jCheckBoxFieldElevation.isSelected();
	}

	/**
	 * 標高値のフィールド名
	 * @return String
	 */
	String getFieldElevation() {
		return jTextFieldFieldElevation.getText();
	}

	/**
	 * 標高値に掛ける倍率
	 * @return double
	 */
	double getRatioElevation() {
		// The text is parsed on every call, so the value reflects the field as it is now;
		// checkValid's checkDouble has been run on it only when OK succeeded.
		return StringUtil.parseDouble(jTextFieldRatioElevation.getText());
	}

	/**
	 * ポリゴンと地面との間を埋める の場合true
	 * @return boolean
	 */
	boolean isExtrude() {
		return jCheckBoxExtrude.isSelected();
	}

	/**
	 * kmz の場合true
	 * @return boolean
	 */
	boolean isKmlOrKmzKmz() {
		return jRadioButtonKmlOrKmzKmz.isSelected();
	}

	/**
	 * KML・KMZファイル (フォルダの場合は保存するフォルダ)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so only one problem is reported per
		// OK press.
		if (!SwingUtil.checkString(menuName, "シェープファイル (フォルダの場合はシェープファイルのフォルダ)", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高値に掛ける倍率", jTextFieldRatioElevation)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "透明度 (0:不透明 - 1:透明)", jTextFieldTransparency)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "KML・KMZファイル (フォルダの場合は保存するフォルダ)", jTextFieldSaveKml)) {
			return false;
		}
		// Runs only after checkDouble has accepted the transparency text, so the range test parses
		// text that passed that check.
		double transparency = getTransparency();
		// The bounds are inclusive: 0.0 and 1.0 pass, 1.2 or -0.1 brings up the warning and keeps
		// the dialog open.
		if (transparency < 0.0 || transparency > 1.0) {
			SwingUtil.doWarning(menuName, "透明度は0から1の値です", this);
			return false;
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
		// Centres on the parent: parent at (100, 50), 800x600, dialog 400x300 gives a position of
		// (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog stays on screen; a dialog wider than the screen makes the upper
		// bound negative, and max pins x to 0.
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
		// Reached only after every check passes, so the default store never receives values that
		// failed validation.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel never calls updateIni, so colours and text changed in this session are dropped.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was closed without choosing, and the method then does
		// nothing.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Reading a named file overwrites the controls, colour buttons included, with that file's
		// values.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 透明度 (0:不透明 - 1:透明)
	 * @return float
	 */
	float getTransparency() {
		// Narrowed from double to float on return; 0.5 comes back as 0.5f.
		return (float) StringUtil.parseDouble(jTextFieldTransparency.getText());
	}

	/**
	 * 線の色
	 * @return Color
	 */
	Color getColorLine() {
		// Returns the background of the line button, which is the colour picked through
		// initColorButton or restored by updateIni.
		return jButtonColorLine.getBackground();
	}

	/**
	 * 面の色
	 * @return Color
	 */
	Color getColorPoly() {
		return jButtonColorPoly.getBackground();
	}

	/**
	 * 色の選択ボタンを作る
	 * @param jButton ボタン
	 * @param title 色の名前
	 */
	private void initColorButton(final JButton jButton, final String title) {
		jButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens on the button's current colour. It returns null when the user
				// cancels, and the check below then leaves the colour unchanged.
				Color color = JColorChooser.showDialog(KMLFromShp1Dialog.this, title, jButton.getBackground());
				if (color != null) {
					jButton.setBackground(color);
				}
			}
		});
		// The label and button are appended, so each call adds two cells to jPanelColor's single
		// row.
		jPanelColor.add(new JLabel(title + " "));
		jPanelColor.add(jButton);
	}
}
