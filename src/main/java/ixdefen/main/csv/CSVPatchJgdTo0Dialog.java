/*
 * Gathers, in a modal dialog, a point file or folder with its header count, X/Y/Z columns and
 * plane rectangular coordinate system, plus two targets for PatchJGD input (.txt) files: one
 * written per input file and one holding all points. DialogInit stores the choices between runs
 * under the menu name. The constructor builds the components, loads stored settings over the
 * defaults and packs. A caller is expected to call initialize, center the dialog and show it. The
 * modal show returns once OK or Cancel disposes the dialog, after which isOK and the getters
 * report the choices.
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

/**
 * CSVからPatchJGDの入力ファイル作成 の ダイアログ
 */
class CSVPatchJgdTo0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Besides giving the title, it keys the DialogInit settings and heads every validation
	 * message, and it is never suffixed.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after checkValid passes and the settings are saved.
	 * Cancel and initialize reset it. Closing through the window frame does not touch it, since a
	 * JDialog hides by default.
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
	private final JTextField jTextFieldOpenAny = new JTextField(30);
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton(".dat");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	/**
	 * The coordinate system combo. getCoordSystemNumber turns its 0-based position into a number
	 * starting at 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The per-file target. It is required in file mode only, so in folder mode checkValid accepts
	 * it blank.
	 */
	private final JTextField jTextFieldSaveTxt0 = new JTextField(30);
	private final JButton jButtonSaveTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTxt0 = new JPanel();
	/**
	 * The all-points target. It is never validated, so it may always be left blank.
	 */
	private final JTextField jTextFieldSaveTxt1 = new JTextField(30);
	private final JButton jButtonSaveTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTxt1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVPatchJgdTo0Dialog(String menuName, AppMediator appMediator) {
		// The fields are assigned before jbInit, whose listeners and updateIni use menuName and
		// appMediator.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A building failure is printed and otherwise ignored. Loading and packing still run,
			// so the constructor always completes.
			exc.printStackTrace();
		}
		// Must follow jbInit: the defaults set there (file mode, .csv, columns 0/1/2) are
		// overwritten here by any stored values. A null file uses DialogInit's no-argument
		// readFile.
		updateIni(true, null);
		// Sized last so that setLocationToCenter sees the real dialog size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the code that shows the dialog waits until a handler calls dispose or the
		// window is closed.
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
				// The help key is a fixed string; renaming the class leaves it unchanged.
				DialogHelp.processHelp("CSVPatchJgdTo0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the file/folder radio when clicked, so the chooser matches the mode
				// currently selected.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelExtension.add(new JLabel("フォルダ指定時の拡張子"));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jPanelExtension.add(jRadioButtonExtensionDat);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Assumes SwingUtil filled at least three items; JComboBox throws IllegalArgumentException
		// for indexes 1 and 2 otherwise. The default columns are X 0, Y 1, Z 2.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows match the eight panels added below. An extra panel without a larger count
		// makes GridLayout add a column.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenAny);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt0.add(new JLabel("ファイルごと(フォルダ指定時は空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Follows the input's file/folder choice, since in folder mode one output is
				// written for each input file.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt1.add(new JLabel("全部の点を1つのファイルに (空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);
		jPanelSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);
		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true: this target is a single file whatever the input mode.
				DialogSave.selectSaveTxt(true, jTextFieldSaveTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力 PatchJGDの入力ファイル(.txt)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two target panels.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTxt0);
		jPanelSection1.add(jPanelSaveTxt1);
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
		// A fresh DialogInit is used on each call. Reading fills it before the components are
		// updated, and writing fills it from the components before saving; the opposite order
		// would apply or store outdated values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicit file is read by its absolute path, passing the land report from
				// appMediator.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field name written out as a literal, so renaming a key orphans its
		// stored value. Both radio buttons of every group are stored under separate keys.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		// Stored like the column combos. A component without its line here is neither restored nor
		// saved.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt1, "jTextFieldSaveTxt1", isRead);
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
		// Needed before each showing. Otherwise an earlier OK leaves true behind, and a window
		// close would look like OK.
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
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The combo position itself is the result, so the order of items in the combo fixes the
		// count; position 3 returns 3.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexX() {
		// Crosses over: the mathematical X is the survey Y, so the Y combo is read. With the
		// defaults this returns 1, and getColumnIndexY returns 0.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexY() {
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Adds 1 to the 0-based position: the first item gives 1 and the ninth gives 9. With
		// nothing selected, getSelectedIndex is −1, giving 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ファイルごと(フォルダ指定時は空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	/**
	 * 全部の点を1つのファイルに (空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveTxt1() {
		return jTextFieldSaveTxt1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The input path is always required. The per-file target is required only in file mode,
		// because && skips checkString in folder mode. The all-points target is never checked. The
		// first failure returns at once, so only one message shows.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenAny)) {
			return false;
		}
		if (jRadioButtonFileOrFolderFile.isSelected() && !SwingUtil.checkString(menuName, "出力ファイル", jTextFieldSaveTxt0)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads getSize, so it must run after pack, which the constructor already does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's corner by half the size difference. A parent at (0, 0) sized 1000x800
		// and a 500x400 dialog give (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1080-high screen with a 400-high dialog, y = 900
		// becomes 680. If the dialog is wider than the screen, the min is negative and max yields
		// 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Returns with the dialog still open, before saving, so invalid input never overwrites the
		// stored settings.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		// Assigned before dispose so that the caller, resuming after the modal dialog closes, sees
		// true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cleared before dispose so that the waiting caller reads false.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file does nothing. A chosen file is written without validation, and the dialog
		// stays open with isOK unchanged.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Applies all values from the chosen file at once, leaving the dialog open and isOK as it
		// was.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
