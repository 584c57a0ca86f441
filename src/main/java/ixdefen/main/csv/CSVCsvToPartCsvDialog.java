/*
 * Builds the modal settings form for picking points out of every point file in a folder that fall
 * inside a rectangle given by a center and a size in meters. The constructor builds the widgets in
 * jbInit, loads the default stored settings over their built-in values through updateIni, then
 * packs. The caller shows the dialog, which blocks until OK or Cancel disposes it, then checks
 * isOK and reads the getters; the rectangle getters parse the text fields on every call.
 * initialize clears the flag before the dialog is reused, and updateIni is the one place that maps
 * widgets to settings keys.
 */
package ixdefen.main.csv;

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
 * CSVから矩形内の点を取り出す の ダイアログ
 */
class CSVCsvToPartCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the settings section given to DialogInit, and as the heading of every
	 * validation warning.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only after checkValid passes and the settings are saved in processButtonOk;
	 * Cancel and initialize clear it.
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
	private final JTextField jTextFieldFolderOpenPoint = new JTextField(30);
	private final JButton jButtonFolderOpenPoint = new JButton("選択...");
	private final JPanel jPanelFolderOpenPoint = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	/**
	 * A yes/no flag for a single header line, unlike a selectable line count.
	 */
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Named after the mathematical Y axis but labelled and read as the survey X (north-south)
	 * center; jTextFieldCenterCoordX is likewise the survey Y (east-west) center.
	 */
	private final JTextField jTextFieldCenterCoordY = new JTextField(10);
	private final JPanel jPanelCenterCoordY = new JPanel();
	private final JTextField jTextFieldCenterCoordX = new JTextField(10);
	private final JPanel jPanelCenterCoordX = new JPanel();
	private final JTextField jTextFieldRectangleWidth = new JTextField(10);
	private final JPanel jPanelRectangleWidth = new JPanel();
	private final JTextField jTextFieldRectangleHeight = new JTextField(10);
	private final JPanel jPanelRectangleHeight = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderSavePoint = new JTextField(30);
	private final JButton jButtonFolderSavePoint = new JButton("選択...");
	private final JPanel jPanelFolderSavePoint = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVCsvToPartCsvDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed; updateIni and pack still run on whatever had
		// been added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Always reads the default settings (null file), after jbInit so stored values override
		// the built-in defaults such as .csv, Y column index 1, center 0.0 and size 100.0.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel calls dispose.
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
				// The help key is a literal equal to the class name and does not follow a class
				// rename.
				DialogHelp.processHelp("CSVCsvToPartCsvDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenPoint.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelFolderOpenPoint.add(jTextFieldFolderOpenPoint, BorderLayout.CENTER);
		jPanelFolderOpenPoint.add(jButtonFolderOpenPoint, BorderLayout.EAST);
		jButtonFolderOpenPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes false, unlike the file-mode value true, because input here is
				// always a folder.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenPoint, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Y starts on index 1, the second column in the 0-based terms of getColumnIndexXYY.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each component added below, the header check box included.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenPoint);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelCenter.add(jPanelSection0);
		jPanelCenterCoordY.setLayout(new BorderLayout(0, 0));
		jPanelCenterCoordY.add(new JLabel("中心 測量X (数学Y、南北) "), BorderLayout.WEST);
		jPanelCenterCoordY.add(jTextFieldCenterCoordY, BorderLayout.CENTER);
		// Default center 0.0 on both axes and a 100.0 by 100.0 size; these stay only when no
		// stored value replaces them in updateIni.
		jTextFieldCenterCoordY.setText("0.0");
		jPanelCenterCoordX.setLayout(new BorderLayout(0, 0));
		jPanelCenterCoordX.add(new JLabel("中心 測量Y (数学X、東西) "), BorderLayout.WEST);
		jPanelCenterCoordX.add(jTextFieldCenterCoordX, BorderLayout.CENTER);
		jTextFieldCenterCoordX.setText("0.0");
		jPanelRectangleWidth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleWidth.add(new JLabel("幅 (東西) "), BorderLayout.WEST);
		jPanelRectangleWidth.add(jTextFieldRectangleWidth, BorderLayout.CENTER);
		jTextFieldRectangleWidth.setText("100.0");
		jPanelRectangleHeight.setLayout(new BorderLayout(0, 0));
		jPanelRectangleHeight.add(new JLabel("高さ (南北) "), BorderLayout.WEST);
		jPanelRectangleHeight.add(jTextFieldRectangleHeight, BorderLayout.CENTER);
		jTextFieldRectangleHeight.setText("100.0");
		jPanelSection1.setBorder(new TitledBorder(null, "矩形 (メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: survey X center, survey Y center, width, height.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelCenterCoordY);
		jPanelSection1.add(jPanelCenterCoordX);
		jPanelSection1.add(jPanelRectangleWidth);
		jPanelSection1.add(jPanelRectangleHeight);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderSavePoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderSavePoint.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelFolderSavePoint.add(jTextFieldFolderSavePoint, BorderLayout.CENTER);
		jPanelFolderSavePoint.add(jButtonFolderSavePoint, BorderLayout.EAST);
		jButtonFolderSavePoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false for folder mode, since the output is a folder and not a single
				// file.
				DialogSave.selectSaveAny(false, jTextFieldFolderSavePoint, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelFolderSavePoint);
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
		// A new DialogInit is made on every call and keyed by menuName alone.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading loads storage first and then pushes values into the widgets below; a null file
		// uses the default settings.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is a literal copy of the field name; changing a key string orphans values saved
		// under the old key.
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		// The rectangle fields are stored as raw text, so a value loaded from a settings file is
		// checked only when OK runs checkValid.
		dialogInit.updateIni(jTextFieldCenterCoordY, "jTextFieldCenterCoordY", isRead);
		dialogInit.updateIni(jTextFieldCenterCoordX, "jTextFieldCenterCoordX", isRead);
		dialogInit.updateIni(jTextFieldRectangleWidth, "jTextFieldRectangleWidth", isRead);
		dialogInit.updateIni(jTextFieldRectangleHeight, "jTextFieldRectangleHeight", isRead);
		dialogInit.updateIni(jTextFieldFolderSavePoint, "jTextFieldFolderSavePoint", isRead);
		// Writing happens only after every widget has been collected into dialogInit.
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
		// Call before showing the dialog again so a stale OK is not reused.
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
	 * 入力フォルダ
	 * @return String
	 */
	String getFolderOpenPoint() {
		return jTextFieldFolderOpenPoint.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * 1行目はヘッダ(見出し)行 の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * 測量X(南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// The index counts columns from 0; it is -1 when nothing is selected.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * 測量Y(東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 中心 測量X (数学Y、南北)
	 * @return double
	 */
	double getCenterCoordY() {
		// Parses the text on each call; checkValid guarantees a number only at the moment OK is
		// accepted, and any later edits are not rechecked.
		return StringUtil.parseDouble(jTextFieldCenterCoordY.getText());
	}

	/**
	 * 中心 測量Y (数学X、東西)
	 * @return double
	 */
	double getCenterCoordX() {
		return StringUtil.parseDouble(jTextFieldCenterCoordX.getText());
	}

	/**
	 * 幅 (東西)
	 * @return double
	 */
	double getRectangleWidth() {
		// Width runs east-west; checkValid requires it to be positive before OK is accepted.
		return StringUtil.parseDouble(jTextFieldRectangleWidth.getText());
	}

	/**
	 * 高さ (南北)
	 * @return double
	 */
	double getRectangleHeight() {
		// Height runs north-south; checkValid requires it to be positive as well.
		return StringUtil.parseDouble(jTextFieldRectangleHeight.getText());
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getFolderSavePoint() {
		return jTextFieldFolderSavePoint.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, which shows its own warning,
		// so each OK press gives at most one message.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldFolderOpenPoint)) {
			return false;
		}
		// Both centers only need to be numbers, so zero or negative coordinates pass.
		if (!SwingUtil.checkDouble(menuName, "中心 測量X (数学Y、南北)", jTextFieldCenterCoordY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "中心 測量Y (数学X、東西)", jTextFieldCenterCoordX)) {
			return false;
		}
		// Width and height must be positive numbers, so 0 or a negative value is rejected here.
		if (!SwingUtil.checkPositiveDouble(menuName, "幅 (東西)", jTextFieldRectangleWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "高さ (南北)", jTextFieldRectangleHeight)) {
			return false;
		}
		// The output folder is required, unlike the polygon dialog's output fields.
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldFolderSavePoint)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100, 50) sized 800x600 and dialog 400x300 give an offset of (200,
		// 150) and a position of (300, 200), which the clamp keeps on a 1920x1080 screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen; when the dialog is larger than the screen the upper bound
		// goes negative and Math.max sets the coordinate to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and saves nothing.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted values as the default settings, which the next constructor call
		// loads.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so stored settings keep their last OK or save values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means the chooser was cancelled, and then nothing happens.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes the current values without validation and keeps the dialog open.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the widgets without validating them or changing isOK.
			updateIni(true, file);
		}
	}
}
