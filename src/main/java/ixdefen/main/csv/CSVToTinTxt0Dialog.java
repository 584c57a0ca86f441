/*
 * Builds a modal dialog that gathers the settings for making a TIN from point files. These are the
 * input file or folder, its extension, a header flag and the X/Y/Z columns, then the triangulation
 * mode with an optional maximum side length, and two output paths. The constructor lays out the
 * controls in jbInit and then restores saved values through updateIni, so saved settings replace
 * the layout defaults. The getters read the controls live. isOK reports whether OK passed
 * checkValid, and in that case every control has already been written back to the default settings
 * file.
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
 * CSVからTIN作成 の ダイアログ
 */
class CSVToTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves three roles: the dialog title, the settings section name handed to every DialogInit,
	 * and the title of validation warnings. Changing it separates this dialog from its previously
	 * saved settings.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report used when settings go to or
	 * come from an explicitly chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk after validation and saving succeed; cancel and initialize
	 * clear it, so a caller reading it after the dialog closes sees false unless OK completed.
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
	 * Makes the file and folder radios mutually exclusive; updateIni still stores each button
	 * under its own key, and restoring both keeps the group consistent.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	/**
	 * The selected index of each column combo box is returned as the 0-based column number;
	 * JComboBox reports -1 when nothing is selected.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessNormal = new JRadioButton("凸包の内側全部");
	private final JRadioButton jRadioButtonProcessOutline = new JRadioButton("外周の長い辺を除く");
	private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("三角ポリゴンの最大辺長を指定する");
	private final JTextField jTextFieldMaxSideLength = new JTextField(10);
	private final JPanel jPanelMaxSideLength = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTinEach = new JTextField(30);
	private final JButton jButtonSaveTinEach = new JButton("選択...");
	private final JPanel jPanelSaveTinEach = new JPanel();
	private final JTextField jTextFieldSaveTinWhole = new JTextField(30);
	private final JButton jButtonSaveTinWhole = new JButton("選択...");
	private final JPanel jPanelSaveTinWhole = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVToTinTxt0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed, and construction continues with
		// whatever was added before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must come after jbInit: values read from the default settings file overwrite the
		// defaults jbInit set, such as "50.0" and the preselected radios. pack then sizes the
		// dialog to the restored content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until one of the button handlers calls
		// dispose.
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
				DialogHelp.processHelp("CSVToTinTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout(1, 0) means one row with as many equal columns as components, so the label
		// and both radios share the width evenly.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the state of the ファイル radio at click time, so the chooser switches with
				// the current input mode rather than the mode at construction.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		// X keeps whatever index this call leaves selected, while Y and Z are set to 1 and 2
		// below, so the three columns start out distinct.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The seven rows must match the seven components added below. With rows fixed, GridLayout
		// derives the column count, so an eighth component would give ceil(8/7) = 2 columns
		// instead of a new row.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessNormal);
		jPanelProcess.add(jRadioButtonProcessNormal);
		jRadioButtonProcessNormal.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessOutline);
		jPanelProcess.add(jRadioButtonProcessOutline);
		jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
		jPanelMaxSideLength.add(new JLabel("最大辺長(メートル) "), BorderLayout.WEST);
		jPanelMaxSideLength.add(jTextFieldMaxSideLength, BorderLayout.CENTER);
		// Default used only until updateIni restores a saved value, and also the value a fresh
		// settings file starts from.
		jTextFieldMaxSideLength.setText("50.0");
		jPanelSection1.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelProcess);
		jPanelSection1.add(jCheckBoxMaxSideLength);
		jPanelSection1.add(jPanelMaxSideLength);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTinEach.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinEach.add(new JLabel("ファイルごとのTIN(.txt)(フォルダ) "), BorderLayout.WEST);
		jPanelSaveTinEach.add(jTextFieldSaveTinEach, BorderLayout.CENTER);
		jPanelSaveTinEach.add(jButtonSaveTinEach, BorderLayout.EAST);
		jButtonSaveTinEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same ファイル radio flag as the input chooser, so the per-file output
				// chooser changes mode together with the input. The whole-output chooser below
				// always passes true.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTinEach, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinWhole.add(new JLabel("全部の点のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTinWhole.add(jTextFieldSaveTinWhole, BorderLayout.CENTER);
		jPanelSaveTinWhole.add(jButtonSaveTinWhole, BorderLayout.EAST);
		jButtonSaveTinWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinWhole, 0, appMediator.getLandFrame());
			}
		});
		// Neither output field is checked in checkValid, so either or both may be left empty.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTinEach);
		jPanelSection2.add(jPanelSaveTinWhole);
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
		// A fresh DialogInit is built per call. When reading, the whole source is loaded before
		// any control is synced. When writing, every control is copied in first and the file is
		// saved only at the end. A null file selects the default settings file, and a given file
		// is addressed by absolute path with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One key list serves both directions, so a new control needs a line here or it is neither
		// saved nor restored. Keys are the field names as strings, so renaming a key leaves
		// earlier saved values unread.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jRadioButtonProcessNormal, "jRadioButtonProcessNormal", isRead);
		dialogInit.updateIni(jRadioButtonProcessOutline, "jRadioButtonProcessOutline", isRead);
		dialogInit.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength", isRead);
		dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", isRead);
		dialogInit.updateIni(jTextFieldSaveTinEach, "jTextFieldSaveTinEach", isRead);
		dialogInit.updateIni(jTextFieldSaveTinWhole, "jTextFieldSaveTinWhole", isRead);
		// Saving happens after all controls were copied, so the file always holds a complete
		// snapshot of the dialog.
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
		// Only the flag is cleared; the controls keep their values, so a reused dialog shows the
		// last entries.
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
		// Because the two radios share a group, false here means the folder radio is selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		// Exactly one of isFormatCsv and isFormatTxt is true, since both radios belong to
		// buttonGroupFormat and .csv starts selected.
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
		// Returns -1 when the combo box has no selection.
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
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 凸包の内側全部 の場合true
	 * @return boolean
	 */
	boolean isProcessNormal() {
		return jRadioButtonProcessNormal.isSelected();
	}

	/**
	 * 外周の長い辺を除く の場合true
	 * @return boolean
	 */
	boolean isProcessOutline() {
		return jRadioButtonProcessOutline.isSelected();
	}

	/**
	 * 三角ポリゴンの最大辺長を指定する の場合true
	 * @return boolean
	 */
	boolean isMaxSideLength() {
		return jCheckBoxMaxSideLength.isSelected();
	}

	/**
	 * 最大辺長(メートル)
	 * @return double
	 */
	double getMaxSideLength() {
		// Parses the text on every call. When isOK is true the text has passed
		// checkPositiveDouble, so the value is greater than zero.
		return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
	}

	/**
	 * ファイルごとのTIN(.txt)(フォルダ)
	 * @return String
	 */
	String getSaveTinEach() {
		return jTextFieldSaveTinEach.getText();
	}

	/**
	 * 全部の点のTIN(.txt)
	 * @return String
	 */
	String getSaveTinWhole() {
		return jTextFieldSaveTinWhole.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so the user sees one warning at a
		// time.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		// The maximum side length is validated even when its checkbox is unchecked, so a
		// non-positive value blocks OK in either mode.
		if (!SwingUtil.checkPositiveDouble(menuName, "最大辺長(メートル)", jTextFieldMaxSideLength)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: with the parent at (100, 50) sized 800x600 and the dialog 400x300, the offset
		// is ((800-400)/2, (600-300)/2) = (200, 150), giving (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog stays on screen. On a 1920-wide screen a 400-wide
		// dialog at x 1700 moves to 1520. A dialog wider than the screen makes the upper bound
		// negative, and max then pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing saved, and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Writes to the default settings file before closing, so the next construction restores
		// these entries.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait of the caller, which can then read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without saving, so edits made in the dialog are not persisted to the default
		// settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves both the settings and the controls untouched.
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
			// Reading replaces the controls' values with those in the chosen file; nothing is
			// saved until OK or the save button is used.
			updateIni(true, file);
		}
	}
}
