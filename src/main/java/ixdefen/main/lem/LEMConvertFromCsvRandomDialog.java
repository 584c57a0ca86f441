/*
 * Modal settings dialog for converting folders of scattered point files into LEM grids. It
 * collects the input folder, the file format, the columns for X, Y and elevation, a header flag
 * and how the sheet extent is found, plus the output folder, grid spacing, coordinate system and
 * two years. The constructor builds the widgets with defaults, then overwrites them with the last
 * saved settings through updateIni and packs. While the dialog is shown the caller is blocked. OK
 * validates the fields, stores them as the new saved settings, sets isOK and disposes, and the
 * caller then reads the getters.
 */
package ixdefen.main.lem;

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
 * CSVをLEMへ変換(ランダム) の ダイアログ
 */
class LEMConvertFromCsvRandomDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only in processButtonOk and cleared by cancel and initialize. The caller checks
	 * it after the modal dialog returns to tell a confirmed close from any other close.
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
	private final JTextField jTextFieldFolderOpenPoint = new JTextField();
	private final JButton jButtonFolderOpenPoint = new JButton("選択...");
	private final JPanel jPanelFolderOpenPoint = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV(.csv)");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("テキスト(.txt)");
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton("SIMA(.sim)");
	/**
	 * All three column selectors get the same ten entries in order, so a selected index is the
	 * zero-based column number.
	 */
	private final JComboBox<String> jComboBoxColumnXYX = new JComboBox<String>();
	private final JPanel jPanelColumnXYX = new JPanel();
	private final JComboBox<String> jComboBoxColumnXYY = new JComboBox<String>();
	private final JPanel jPanelColumnXYY = new JPanel();
	private final JComboBox<String> jComboBoxColumnXYZ = new JComboBox<String>();
	private final JPanel jPanelColumnXYZ = new JPanel();
	private final JCheckBox jCheckBoxHeader = new JCheckBox("1行目は見出し");
	private final ButtonGroup buttonGroupOpenInfo = new ButtonGroup();
	private final JPanel jPanelOpenInfo = new JPanel();
	private final JRadioButton jRadioButtonOpenInfo1 = new JRadioButton("点の範囲から図郭を求める");
	private final JRadioButton jRadioButtonOpenInfo2 = new JRadioButton("ファイル名の図郭番号");
	private final JRadioButton jRadioButtonOpenInfo3 = new JRadioButton("ファイル名の図郭番号(近傍の点)");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderSaveLem = new JTextField();
	private final JButton jButtonFolderSaveLem = new JButton("選択...");
	private final JPanel jPanelFolderSaveLem = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JTextField jTextFieldModifyDate = new JTextField();
	private final JPanel jPanelModifyDate = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LEMConvertFromCsvRandomDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// jbInit puts the defaults in place; updateIni below then overwrites them, so this
			// call must come first.
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building is only printed, and construction still goes on to load
			// settings and pack.
			exc.printStackTrace();
		}
		// Loads the default settings store into the widgets, so the dialog reopens with the values
		// that were last confirmed with OK.
		updateIni(true, null);
		// Sizes the dialog to its loaded contents; setLocationToCenter centers by this size, so it
		// must be called after construction.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until one of the buttons
		// calls dispose.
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
				DialogHelp.processHelp("LEMConvertFromCsvRandomDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenPoint.add(new JLabel("点群のフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenPoint.add(jTextFieldFolderOpenPoint, BorderLayout.CENTER);
		jPanelFolderOpenPoint.add(jButtonFolderOpenPoint, BorderLayout.EAST);
		jButtonFolderOpenPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written into the text field, which is what getFolderOpenPoint
				// and the settings store read.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenPoint, appMediator.getLandFrame());
			}
		});
		// Rows 1 and 0 give a single row with as many columns as children, so the label and the
		// three format buttons share one line.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// CSV is the default format; the ButtonGroup keeps exactly one format selected from here
		// on.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		// Index 0 inserts the label ahead of the radio buttons added above, so it shows at the
		// left of the row.
		jPanelFormat.add(new JLabel("入力ファイルの形式"), 0);
		jComboBoxColumnXYX.addItem("1列目");
		jComboBoxColumnXYX.addItem("2列目");
		jComboBoxColumnXYX.addItem("3列目");
		jComboBoxColumnXYX.addItem("4列目");
		jComboBoxColumnXYX.addItem("5列目");
		jComboBoxColumnXYX.addItem("6列目");
		jComboBoxColumnXYX.addItem("7列目");
		jComboBoxColumnXYX.addItem("8列目");
		jComboBoxColumnXYX.addItem("9列目");
		jComboBoxColumnXYX.addItem("10列目");
		jPanelColumnXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnXYX.add(new JLabel("X(測量座標)の列 "), BorderLayout.WEST);
		jPanelColumnXYX.add(jComboBoxColumnXYX, BorderLayout.CENTER);
		jComboBoxColumnXYY.addItem("1列目");
		jComboBoxColumnXYY.addItem("2列目");
		jComboBoxColumnXYY.addItem("3列目");
		jComboBoxColumnXYY.addItem("4列目");
		jComboBoxColumnXYY.addItem("5列目");
		jComboBoxColumnXYY.addItem("6列目");
		jComboBoxColumnXYY.addItem("7列目");
		jComboBoxColumnXYY.addItem("8列目");
		jComboBoxColumnXYY.addItem("9列目");
		jComboBoxColumnXYY.addItem("10列目");
		// X keeps the first item, which is selected automatically when added, while Y defaults to
		// the second column and elevation to the third, so the three defaults differ.
		jComboBoxColumnXYY.setSelectedIndex(1);
		jPanelColumnXYY.setLayout(new BorderLayout(0, 0));
		jPanelColumnXYY.add(new JLabel("Y(測量座標)の列 "), BorderLayout.WEST);
		jPanelColumnXYY.add(jComboBoxColumnXYY, BorderLayout.CENTER);
		jComboBoxColumnXYZ.addItem("1列目");
		jComboBoxColumnXYZ.addItem("2列目");
		jComboBoxColumnXYZ.addItem("3列目");
		jComboBoxColumnXYZ.addItem("4列目");
		jComboBoxColumnXYZ.addItem("5列目");
		jComboBoxColumnXYZ.addItem("6列目");
		jComboBoxColumnXYZ.addItem("7列目");
		jComboBoxColumnXYZ.addItem("8列目");
		jComboBoxColumnXYZ.addItem("9列目");
		jComboBoxColumnXYZ.addItem("10列目");
		jComboBoxColumnXYZ.setSelectedIndex(2);
		jPanelColumnXYZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnXYZ.add(new JLabel("標高の列 "), BorderLayout.WEST);
		jPanelColumnXYZ.add(jComboBoxColumnXYZ, BorderLayout.CENTER);
		jPanelOpenInfo.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupOpenInfo.add(jRadioButtonOpenInfo1);
		jPanelOpenInfo.add(jRadioButtonOpenInfo1);
		jRadioButtonOpenInfo1.setSelected(true);
		buttonGroupOpenInfo.add(jRadioButtonOpenInfo2);
		jPanelOpenInfo.add(jRadioButtonOpenInfo2);
		buttonGroupOpenInfo.add(jRadioButtonOpenInfo3);
		jPanelOpenInfo.add(jRadioButtonOpenInfo3);
		jPanelOpenInfo.add(new JLabel("図郭"), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows match the seven rows added below; if a component is added without raising
		// this count, GridLayout spreads the children over a second column.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenPoint);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelColumnXYX);
		jPanelSection0.add(jPanelColumnXYY);
		jPanelSection0.add(jPanelColumnXYZ);
		jPanelSection0.add(jCheckBoxHeader);
		jPanelSection0.add(jPanelOpenInfo);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderSaveLem.setLayout(new BorderLayout(0, 0));
		jPanelFolderSaveLem.add(new JLabel("LEMの保存フォルダ "), BorderLayout.WEST);
		jPanelFolderSaveLem.add(jTextFieldFolderSaveLem, BorderLayout.CENTER);
		jPanelFolderSaveLem.add(jButtonFolderSaveLem, BorderLayout.EAST);
		jButtonFolderSaveLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldFolderSaveLem with the chosen output folder.
				DialogSave.selectSaveLem(false, jTextFieldFolderSaveLem, 0, appMediator.getLandFrame());
			}
		});
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("LEMのグリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// The default spacing is a whole number because getGridSize parses this field as an int
		// and checkValid requires a positive int.
		jTextFieldGridSize.setText("1");
		// The entries come from SwingUtil. getCoordNumber treats entry i as system i+1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(new JLabel("測量年 "), BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jTextFieldSurveyDate.setText("2024");
		jPanelModifyDate.setLayout(new BorderLayout(0, 0));
		jPanelModifyDate.add(new JLabel("修正年 "), BorderLayout.WEST);
		jPanelModifyDate.add(jTextFieldModifyDate, BorderLayout.CENTER);
		jTextFieldModifyDate.setText("2024");
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five output rows added below.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSaveLem);
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelCoordNumber);
		jPanelSection1.add(jPanelSurveyDate);
		jPanelSection1.add(jPanelModifyDate);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on every call, so reads and writes never share state between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file selects the default settings store. Otherwise the chosen file's absolute
			// path is used, together with appMediator's land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is mirrored under a key equal to its field name. On read the stored value
		// goes into the widget; on write the widget's value goes into dialogInit. Renaming a key
		// leaves values saved under the old key unread. The file read happens before these calls
		// and the save after them.
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jComboBoxColumnXYX, "jComboBoxColumnXYX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnXYY, "jComboBoxColumnXYY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnXYZ, "jComboBoxColumnXYZ", null, isRead);
		dialogInit.updateIni(jCheckBoxHeader, "jCheckBoxHeader", isRead);
		// The three extent options are stored one by one. Since they share a ButtonGroup,
		// selecting one on read deselects the others.
		dialogInit.updateIni(jRadioButtonOpenInfo1, "jRadioButtonOpenInfo1", isRead);
		dialogInit.updateIni(jRadioButtonOpenInfo2, "jRadioButtonOpenInfo2", isRead);
		dialogInit.updateIni(jRadioButtonOpenInfo3, "jRadioButtonOpenInfo3", isRead);
		dialogInit.updateIni(jTextFieldFolderSaveLem, "jTextFieldFolderSaveLem", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", isRead);
		// Only after every widget has been copied in is the store written, either to the default
		// place or to the chosen file.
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
		// Clears the flag so that a reused dialog closed with the window's close box, which sets
		// nothing, is not taken as OK.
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
	 * 点群のフォルダ
	 * @return String
	 */
	String getFolderOpenPoint() {
		return jTextFieldFolderOpenPoint.getText();
	}

	/**
	 * CSV(.csv) の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * テキスト(.txt) の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * SIMA(.sim) の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jRadioButtonFormatSim.isSelected();
	}

	/**
	 * X(測量座標)の列
	 * @return int
	 */
	int getColumnIndexXYX() {
		// Zero-based: the first entry gives 0 and the third gives 2.
		return jComboBoxColumnXYX.getSelectedIndex();
	}

	/**
	 * Y(測量座標)の列
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxColumnXYY.getSelectedIndex();
	}

	/**
	 * 標高の列
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxColumnXYZ.getSelectedIndex();
	}

	/**
	 * 1行目は見出し の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHeader.isSelected();
	}

	/**
	 * 点の範囲から図郭を求める の場合true
	 * @return boolean
	 */
	boolean isOpenInfo1() {
		return jRadioButtonOpenInfo1.isSelected();
	}

	/**
	 * ファイル名の図郭番号 の場合true
	 * @return boolean
	 */
	boolean isOpenInfo2() {
		return jRadioButtonOpenInfo2.isSelected();
	}

	/**
	 * ファイル名の図郭番号(近傍の点) の場合true
	 * @return boolean
	 */
	boolean isOpenInfo3() {
		return jRadioButtonOpenInfo3.isSelected();
	}

	/**
	 * LEMの保存フォルダ
	 * @return String
	 */
	String getFolderSaveLem() {
		return jTextFieldFolderSaveLem.getText();
	}

	/**
	 * LEMのグリッドの間隔(m)
	 * @return int
	 */
	int getGridSize() {
		// Parsed as an int from the text field. On the OK path checkValid has already required a
		// positive integer, so "1" returns 1.
		return StringUtil.parseInt(jTextFieldGridSize.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Converts the zero-based index to a one-based system number: the first entry gives 1 and
		// the tenth gives 10.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 測量年
	 * @return String
	 */
	String getSurveyDate() {
		return jTextFieldSurveyDate.getText();
	}

	/**
	 * 修正年
	 * @return String
	 */
	String getModifyDate() {
		return jTextFieldModifyDate.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in screen order and the first failure returns at once, so each OK
		// press reports at most one problem.
		if (!SwingUtil.checkString(menuName, "点群のフォルダ", jTextFieldFolderOpenPoint)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LEMの保存フォルダ", jTextFieldFolderSaveLem)) {
			return false;
		}
		// Grid spacing must be a positive integer, matching the int parse in getGridSize.
		if (!SwingUtil.checkPositiveInt(menuName, "LEMのグリッドの間隔(m)", jTextFieldGridSize, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "測量年", jTextFieldSurveyDate)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "修正年", jTextFieldModifyDate)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so this is meaningful only after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Shifts the parent's top-left corner by half the size difference. A parent at (100,50)
		// sized 800x600 and a dialog of 400x300 give (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog stays on screen: on a 1920-wide screen an x of 1900 becomes
		// 1920-400=1520. A dialog wider than the screen makes the min negative, and max then pins
		// it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Only validated values reach the default store, and they become the defaults the next
		// time the dialog is built.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal block, so the caller resumes and reads isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the settings store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means no file was chosen, and nothing is written. The chosen file is
		// written without validation, and the default store is left unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the widgets without validation; the dialog stays open so the
		// values can be checked before pressing OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
