/*
 * Collects, in a modal dialog, the settings for turning a file or folder of grid points into a
 * TIN: the input path, file extension, header flag, X/Y/Z column choices, grid spacing, hole
 * filling, and up to three output paths. The constructor builds the components in jbInit and then
 * loads the saved settings over the built-in defaults. OK validates the input, writes the current
 * values back to the default settings, raises the isOK flag and disposes the dialog.
 * Package-private getters then expose the choices to the caller. The settings buttons read or
 * write the same component set against a user-chosen file.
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
 * グリッドからTIN作成 の ダイアログ
 */
class CSVGridToTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a successful OK; cancel and initialize clear it, while closing the window
	 * by other means leaves whatever value it last held.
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final JCheckBox jCheckBoxFillHole = new JCheckBox("穴を埋める");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField(30);
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVGridToTinTxt0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction carries on and
		// still loads settings and packs a possibly partial layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved values overwrite the defaults set there (selected radio
		// buttons, combo indexes, grid spacing "1.0"); pack comes last so the size reflects the
		// loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until one of the buttons disposes it, and
		// isOK can be read straight afterwards.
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
				DialogHelp.processHelp("CSVGridToTinTxt0Dialog");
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
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio decides whether the chooser picks a single file or a
				// folder, and the chosen path is written into the text field.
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
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// The Y and Z combos start on indexes 1 and 2, so a fresh dialog proposes consecutive
		// columns X, Y, Z; the X combo keeps the selection left by initializeComboBoxForColumn.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("グリッドの間隔(メートル) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力 グリッドの点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count 9 matches the nine children added below; adding or removing a row here
		// means changing this count too.
		jPanelSection0.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jCheckBoxFillHole);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt)(フォルダ) "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output choosers also follow the input file/folder radio, so in folder mode
				// the output fields take folders as well.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("TINのDXF(フォルダ) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("TINのシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, one per output kind; an output whose field is left empty is not written.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTxt);
		jPanelSection1.add(jPanelSaveDxf);
		jPanelSection1.add(jPanelSaveShp);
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
		// A new DialogInit keyed by the menu name per call, so every read or write covers the
		// whole component set shown below.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the component calls so that they can pull values
		// from it; with no file, the default settings location for this menu is used.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons of each group are stored under their own keys. The key strings must
		// stay unchanged, or settings saved earlier no longer load into the matching component.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jCheckBoxFillHole, "jCheckBoxFillHole", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// When writing, the file is saved only after every component has pushed its value, so the
		// saved file always holds a full set.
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
		// Clears a true left over from an earlier OK, so a later show that ends without OK does
		// not report success.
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
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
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
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		// Axes are swapped on purpose: math X is the survey Y (east-west) column and math Y is the
		// survey X (north-south) column. For example, if the user picks survey X = column 0 and
		// survey Y = column 1, this returns 1 and getColumnIndexMathY returns 0.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * グリッドの間隔(メートル)
	 * @return double
	 */
	double getGridSize() {
		// Parsed here without checking; checkValid only guarantees a positive number on the OK
		// path, so rely on this value only after isOK is true.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 穴を埋める の場合true
	 * @return boolean
	 */
	boolean isFillHole() {
		return jCheckBoxFillHole.isSelected();
	}

	/**
	 * TIN(.txt)(フォルダ)
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * TINのDXF(フォルダ)
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * TINのシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so the user sees one warning at a
		// time: first the input path, then the grid spacing.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(メートル)", jTextFieldGridSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call after pack so that getSize returns the real dialog size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent using integer division. Parent at (100,50) sized 800x600 with a
		// 400x300 dialog gives (100+200, 50+150) = (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. On a 1024-wide screen, x may be at most 1024-400 = 624, so a
		// centred x of 1100 becomes 624. If the dialog is wider than the screen, the upper bound
		// goes negative and max(0, …) pins x at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid input keeps the dialog open with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted values to the default settings before closing, so the next dialog
		// built for this menu starts with them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not write settings, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file, such as from a cancelled chooser, skips the save; writing to a chosen file
		// leaves the dialog open and does not touch isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites every component at once; a null file leaves the
		// current values as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
