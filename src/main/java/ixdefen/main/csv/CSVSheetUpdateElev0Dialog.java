/*
 * Shows a modal dialog that gathers settings for rewriting the Z values of grid point files (csv
 * or txt) from a folder of shapefiles, then hands those settings to the caller through
 * package-private getters. The constructor builds the components in jbInit, fills them from stored
 * settings through updateIni, and packs the window. OK runs checkValid, writes the settings back
 * to the default settings file, sets isOK and disposes. The other buttons save or load the same
 * settings through a chosen file. Callers read isOK and the getters once the modal call returns.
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
 * グリッド(.txt)のZ値更新 の ダイアログ
 */
class CSVSheetUpdateElev0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation passes. Cancel and initialize set it
	 * false. Closing the window with its frame button leaves the previous value, so call
	 * initialize before showing the dialog again.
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
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	/**
	 * Holds a file path or a folder path, depending on which input radio button is selected.
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * The first item added, "csv", starts out selected because a JComboBox selects its first item;
	 * the stored settings may replace it.
	 */
	private final JComboBox<String> jComboBoxFileExtension = new JComboBox<String>();
	private final JPanel jPanelFileExtension = new JPanel();
	private final ButtonGroup buttonGroupFileFormat = new ButtonGroup();
	private final JPanel jPanelFileFormat = new JPanel();
	private final JRadioButton jRadioButtonFileFormatXyz = new JRadioButton("数学X,数学Y,Z");
	private final JRadioButton jRadioButtonFileFormatYxz = new JRadioButton("測量X,測量Y,Z");
	private final JCheckBox jCheckBoxOpenHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupReferenceMethod = new ButtonGroup();
	private final JPanel jPanelReferenceMethod = new JPanel();
	private final JRadioButton jRadioButtonReferenceMethodNear = new JRadioButton("最も近い点");
	private final JRadioButton jRadioButtonReferenceMethodHigh = new JRadioButton("最も高い点");
	/**
	 * Starts as "1.0". checkValid requires a positive double before OK is accepted.
	 */
	private final JTextField jTextFieldDistanceFromPoint = new JTextField(10);
	private final JPanel jPanelDistanceFromPoint = new JPanel();
	/**
	 * Starts as "100". checkValid requires a positive int before OK is accepted.
	 */
	private final JTextField jTextFieldConfirmCount = new JTextField(10);
	private final JPanel jPanelConfirmCount = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final ButtonGroup buttonGroupSaveColumn = new ButtonGroup();
	private final JPanel jPanelSaveColumn = new JPanel();
	private final JRadioButton jRadioButtonSaveColumn_X_Y_Z1 = new JRadioButton("X,Y,Z");
	private final JRadioButton jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff = new JRadioButton("X,Y,Z,元のZ,Z-元のZ");
	private final JCheckBox jCheckBoxSaveHasHeader = new JCheckBox("ヘッダ(見出し)行を出力");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVSheetUpdateElev0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Any exception from jbInit is only printed, and construction carries on to load settings
		// and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit because it writes into the components. Stored values replace the
		// defaults set there, such as "1.0", "100" and the preselected radio buttons. A null file
		// reads the default settings file.
		updateIni(true, file);
		// pack sets the size that setLocationToCenter later reads with getSize, so the dialog must
		// be packed before it is centered.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose runs, so
		// the caller can read isOK right after it returns.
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
				DialogHelp.processHelp("CSVSheetUpdateElev0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout with 1 row and 0 columns puts every added component in one row of equal
		// widths. Here that is the label and both radio buttons.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The ButtonGroup keeps exactly one of the two selected after this default.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("グリッドのファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is read when the button is clicked, so the chooser
				// follows the current radio selection. It writes its result into
				// jTextFieldOpenCsv.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jComboBoxFileExtension.addItem("csv");
		jComboBoxFileExtension.addItem("txt");
		jPanelFileExtension.setLayout(new BorderLayout(0, 0));
		jPanelFileExtension.add(new JLabel("フォルダ指定時の拡張子 "), BorderLayout.WEST);
		jPanelFileExtension.add(jComboBoxFileExtension, BorderLayout.CENTER);
		jPanelFileFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileFormat.add(new JLabel("列の順序"));
		buttonGroupFileFormat.add(jRadioButtonFileFormatXyz);
		jPanelFileFormat.add(jRadioButtonFileFormatXyz);
		jRadioButtonFileFormatXyz.setSelected(true);
		buttonGroupFileFormat.add(jRadioButtonFileFormatYxz);
		jPanelFileFormat.add(jRadioButtonFileFormatYxz);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("参照するシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows hold the six components added below. With rows fixed, GridLayout derives
		// columns as (n + rows - 1) / rows, so a seventh component would give (7 + 5) / 6 = 2
		// columns. Change the count along with the contents.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFileExtension);
		jPanelSection0.add(jPanelFileFormat);
		jPanelSection0.add(jCheckBoxOpenHasHeader);
		jPanelSection0.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection0);
		jPanelReferenceMethod.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelReferenceMethod.add(new JLabel("シェープファイルのZ値"));
		buttonGroupReferenceMethod.add(jRadioButtonReferenceMethodNear);
		jPanelReferenceMethod.add(jRadioButtonReferenceMethodNear);
		jRadioButtonReferenceMethodNear.setSelected(true);
		buttonGroupReferenceMethod.add(jRadioButtonReferenceMethodHigh);
		jPanelReferenceMethod.add(jRadioButtonReferenceMethodHigh);
		jPanelDistanceFromPoint.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromPoint.add(new JLabel("点からの距離(メートル) "), BorderLayout.WEST);
		jPanelDistanceFromPoint.add(jTextFieldDistanceFromPoint, BorderLayout.CENTER);
		jTextFieldDistanceFromPoint.setText("1.0");
		jPanelConfirmCount.setLayout(new BorderLayout(0, 0));
		jPanelConfirmCount.add(new JLabel("確認リストに登録する点数 (Z値の変化の大きい順) "), BorderLayout.WEST);
		jPanelConfirmCount.add(jTextFieldConfirmCount, BorderLayout.CENTER);
		jTextFieldConfirmCount.setText("100");
		jPanelSection1.setBorder(new TitledBorder(null, "Z値の参照", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the three rows added below; the same row-count rule as the input section
		// applies.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelReferenceMethod);
		jPanelSection1.add(jPanelDistanceFromPoint);
		jPanelSection1.add(jPanelConfirmCount);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The save chooser also follows the input file-or-folder radio, so a file input
				// asks for an output file and a folder input asks for an output folder.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSaveColumn.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSaveColumn.add(new JLabel("出力の列"));
		buttonGroupSaveColumn.add(jRadioButtonSaveColumn_X_Y_Z1);
		jPanelSaveColumn.add(jRadioButtonSaveColumn_X_Y_Z1);
		jRadioButtonSaveColumn_X_Y_Z1.setSelected(true);
		buttonGroupSaveColumn.add(jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff);
		jPanelSaveColumn.add(jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveColumn);
		jPanelSection2.add(jCheckBoxSaveHasHeader);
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
		// A new DialogInit is made on every call. Reading loads the store before values are pushed
		// into the components; writing pulls the components first and saves last. Each string key
		// ties a component to its stored value, so renaming a key leaves older saved values
		// unread.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons of each group are stored separately.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jComboBoxFileExtension, "jComboBoxFileExtension", null, isRead);
		dialogInit.updateIni(jRadioButtonFileFormatXyz, "jRadioButtonFileFormatXyz", isRead);
		dialogInit.updateIni(jRadioButtonFileFormatYxz, "jRadioButtonFileFormatYxz", isRead);
		dialogInit.updateIni(jCheckBoxOpenHasHeader, "jCheckBoxOpenHasHeader", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jRadioButtonReferenceMethodNear, "jRadioButtonReferenceMethodNear", isRead);
		dialogInit.updateIni(jRadioButtonReferenceMethodHigh, "jRadioButtonReferenceMethodHigh", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromPoint, "jTextFieldDistanceFromPoint", isRead);
		dialogInit.updateIni(jTextFieldConfirmCount, "jTextFieldConfirmCount", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jRadioButtonSaveColumn_X_Y_Z1, "jRadioButtonSaveColumn_X_Y_Z1", isRead);
		dialogInit.updateIni(jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff, "jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff", isRead);
		dialogInit.updateIni(jCheckBoxSaveHasHeader, "jCheckBoxSaveHasHeader", isRead);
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
		// Clears the result flag so an earlier OK is not reported again when the dialog is reused.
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
	 * グリッドのファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * フォルダ指定時の拡張子
	 * @return String
	 */
	String getFileExtension() {
		// Returns the selected item; only strings are added to this combo box.
		return (String) jComboBoxFileExtension.getSelectedItem();
	}

	/**
	 * 数学X,数学Y,Z の場合true
	 * @return boolean
	 */
	boolean isFileFormatXyz() {
		return jRadioButtonFileFormatXyz.isSelected();
	}

	/**
	 * 測量X,測量Y,Z の場合true
	 * @return boolean
	 */
	boolean isFileFormatYxz() {
		return jRadioButtonFileFormatYxz.isSelected();
	}

	/**
	 * 1行目はヘッダ(見出し)行 の場合true
	 * @return boolean
	 */
	boolean isOpenHasHeader() {
		return jCheckBoxOpenHasHeader.isSelected();
	}

	/**
	 * 参照するシェープファイルのフォルダ
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 最も近い点 の場合true
	 * @return boolean
	 */
	boolean isReferenceMethodNear() {
		// No getter exists for the highest-point choice; it is selected exactly when this returns
		// false, since the two share a ButtonGroup.
		return jRadioButtonReferenceMethodNear.isSelected();
	}

	/**
	 * 点からの距離(メートル)
	 * @return double
	 */
	double getDistanceFromPoint() {
		// Parses the current text with no check of its own. Only a dialog closed by OK has passed
		// checkValid's positive-double test.
		return StringUtil.parseDouble(jTextFieldDistanceFromPoint.getText());
	}

	/**
	 * 確認リストに登録する点数 (Z値の変化の大きい順)
	 * @return int
	 */
	int getConfirmCount() {
		// Parses the current text with no check of its own. Only a dialog closed by OK has passed
		// checkValid's positive-int test.
		return StringUtil.parseInt(jTextFieldConfirmCount.getText());
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * X,Y,Z の場合true
	 * @return boolean
	 */
	boolean isSaveColumn_X_Y_Z1() {
		return jRadioButtonSaveColumn_X_Y_Z1.isSelected();
	}

	/**
	 * X,Y,Z,元のZ,Z-元のZ の場合true
	 * @return boolean
	 */
	boolean isSaveColumn_X_Y_Z1_Z0_Zdiff() {
		return jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff.isSelected();
	}

	/**
	 * ヘッダ(見出し)行を出力 の場合true
	 * @return boolean
	 */
	boolean isSaveHasHeader() {
		return jCheckBoxSaveHasHeader.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure. Each check shows its own
		// warning, so the user sees one message at a time. Radio buttons, check boxes and the
		// extension combo always hold a value and are not checked.
		if (!SwingUtil.checkString(menuName, "グリッドのファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照するシェープファイルのフォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "点からの距離(メートル)", jTextFieldDistanceFromPoint)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "確認リストに登録する点数 (Z値の変化の大きい順)", jTextFieldConfirmCount, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog must be sized (packed) before this is called, or getSize returns zeros and
		// the centering is off.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// getLocation returns a new Point, so translating it does not move the parent. Example:
		// parent at (100, 50), size 800x600, dialog 400x300: the shift is (200, 150), giving (300,
		// 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. With a 1920-wide screen and the 400-wide dialog above, x = 2000
		// becomes min(2000, 1520) = 1520. If the dialog is wider than the screen, the bound goes
		// negative and max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings file, which the constructor reads when given a null file,
		// so the next dialog opens with these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal setVisible call in the caller.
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
		// A null result skips the save.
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
			// Loaded values replace the fields without validation; checkValid runs only when OK is
			// pressed.
			updateIni(true, file);
		}
	}
}
