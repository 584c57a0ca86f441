/*
 * Builds a modal Swing form for converting coordinate CSV input with a correction parameter (.out)
 * file. It collects the input file or folder, the folder extension filter, the comment-row flag,
 * the X and Y columns, the grid spacing, the output separator and the output path. The constructor
 * lays out the controls in jbInit, then lets stored settings replace the defaults through
 * updateIni, then packs. OK runs checkValid, writes the current values back as stored settings,
 * sets isOK and disposes. The caller then reads every choice through the package-private getters.
 * isOK is the only state the button handlers share with that caller.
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
 * CSVからCSV(PatchJGD) の ダイアログ
 */
class CSVCsvToCsvPatchJgdDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the dialog title and as the name given to DialogInit and its file pickers. It is
	 * also the title passed to every check in checkValid.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that parents the file choosers. It also supplies the land report
	 * that is passed along when settings are read from or saved to a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes. Cancel and initialize clear it;
	 * closing the window any other way leaves the previous value in place.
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
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton(".dat");
	private final JCheckBox jCheckBoxCommentRow = new JCheckBox("1行目はコメント行 (そのまま出力する)");
	/**
	 * Survey X (north-south) column box. Note that getColumnIndexY, not getColumnIndexX, reads
	 * this box.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	/**
	 * Survey Y (east-west) column box, read by getColumnIndexX.
	 */
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenOut = new JTextField(30);
	private final JButton jButtonOpenOut = new JButton("選択...");
	private final JPanel jPanelOpenOut = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupSeparator = new ButtonGroup();
	private final JPanel jPanelSeparator = new JPanel();
	private final JRadioButton jRadioButtonSeparatorCamma = new JRadioButton("カンマ");
	private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton("スペース");
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVCsvToCsvPatchJgdDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If layout throws, the stack trace is printed and construction still continues, so the
		// dialog may open with some controls missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored settings replace the defaults set there, such as grid
		// spacing 100.0 and the Y column at index 1. pack comes last, which gives
		// setLocationToCenter a real size to work with.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// The OK, Cancel and two settings buttons delegate to the private handlers below. Help
		// passes this class's simple name as its key.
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
				DialogHelp.processHelp("CSVCsvToCsvPatchJgdDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout(1, 0) makes one row with one equal column per component, so the label and
		// both radio buttons share the width evenly.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		// Putting both radios in one ButtonGroup makes them exclusive. File is selected until
		// stored settings say otherwise.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("CSVファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument follows the File radio. When File is selected the chooser
				// picks a single file; otherwise it picks a folder.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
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
		// The selected index of this box is later returned directly as the zero-based column
		// number.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Starts the Y column at index 1, the second column, unless stored settings replace it.
		// The box must hold at least two entries after initializeComboBoxForColumn.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The six grid rows match the six sub-panels added below. Adding or removing a row needs
		// this count changed as well.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jCheckBoxCommentRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenOut.setLayout(new BorderLayout(0, 0));
		jPanelOpenOut.add(new JLabel("補正パラメータ(.out) "), BorderLayout.WEST);
		jPanelOpenOut.add(jTextFieldOpenOut, BorderLayout.CENTER);
		jPanelOpenOut.add(jButtonOpenOut, BorderLayout.EAST);
		jButtonOpenOut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenOut(true, jTextFieldOpenOut, appMediator.getLandFrame());
			}
		});
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("補正の格子の間隔(メートル) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// Default spacing of 100.0 metres, which any stored value overwrites in the constructor.
		jTextFieldGridSize.setText("100.0");
		jPanelSection1.setBorder(new TitledBorder(null, "補正", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelOpenOut);
		jPanelSection1.add(jPanelGridSize);
		jPanelCenter.add(jPanelSection1);
		jPanelSeparator.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSeparator.add(new JLabel("区切り文字"));
		buttonGroupSeparator.add(jRadioButtonSeparatorCamma);
		jPanelSeparator.add(jRadioButtonSeparatorCamma);
		jRadioButtonSeparatorCamma.setSelected(true);
		buttonGroupSeparator.add(jRadioButtonSeparatorSpace);
		jPanelSeparator.add(jRadioButtonSeparatorSpace);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Also follows the input File radio. The output is chosen as a file when the input
				// is a file, and as a folder when the input is a folder.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSeparator);
		jPanelSection2.add(jPanelSaveCsv);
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
		// A fresh DialogInit is made on every call. On read, the file is loaded before the
		// controls are bound; on write, the controls are bound first and the file is saved last.
		// Swapping either order would apply or save stale values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings storage. A chosen file is read by its
			// absolute path, with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key must stay identical for reading and writing, or values saved under an old key
		// stop being restored. Both radios of each group are stored, so the selection comes back
		// whichever one was on.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jCheckBoxCommentRow, "jCheckBoxCommentRow", isRead);
		// Combo boxes take an extra argument, which is passed as null for every combo here.
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jTextFieldOpenOut, "jTextFieldOpenOut", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonSeparatorCamma, "jRadioButtonSeparatorCamma", isRead);
		dialogInit.updateIni(jRadioButtonSeparatorSpace, "jRadioButtonSeparatorSpace", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// Clears a previous OK so it does not carry over when the dialog is shown again.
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
	 * CSVファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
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
	 * 1行目はコメント行 (そのまま出力する) の場合true
	 * @return boolean
	 */
	boolean hasCommentRow() {
		return jCheckBoxCommentRow.isSelected();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexX() {
		// Survey Y (east-west) is the mathematical X axis, so this reads the survey-Y box. With
		// the constructor default and no stored value, it returns 1.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexY() {
		// Survey X (north-south) is the mathematical Y axis, so this reads the survey-X box.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * 補正パラメータ(.out)
	 * @return String
	 */
	String getOpenOut() {
		return jTextFieldOpenOut.getText();
	}

	/**
	 * 補正の格子の間隔(メートル)
	 * @return double
	 */
	double getGridSize() {
		// Parses the text on every call without rechecking it. Only checkValid, run when OK is
		// pressed, guards this value.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * カンマ の場合true
	 * @return boolean
	 */
	boolean isSeparatorCamma() {
		return jRadioButtonSeparatorCamma.isSelected();
	}

	/**
	 * CSVファイル(フォルダ)
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in form order and stop at the first failure, so at most one warning appears
		// per press. Radio, checkbox and combo choices are not checked.
		if (!SwingUtil.checkString(menuName, "CSVファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "補正パラメータ(.out)", jTextFieldOpenOut)) {
			return false;
		}
		// The grid spacing must parse as a positive number as well as be present, so "0" or "-5"
		// is rejected here.
		if (!SwingUtil.checkPositiveDouble(menuName, "補正の格子の間隔(メートル)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVファイル(フォルダ)", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Depends on the dialog already having a size, which the constructor's pack provides.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Shifts the parent's origin by half the size difference. For example, a parent at (100,
		// 50) sized 800x600 and a dialog of 400x300 give (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1920-wide screen the largest x is 1920 - 400 = 1520, so
		// a computed 1900 becomes 1520. A negative value becomes 0, and the outer max also pins a
		// dialog wider than the screen to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and the flag is untouched, so the user can
		// correct the field.
		if (!checkValid()) {
			return;
		}
		// The accepted values become the defaults the next time this dialog is constructed.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the code that showed the dialog, which then reads isOK
		// and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel; edits made in this session are dropped from storage.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means the picker was cancelled, so nothing is written.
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
			// Loading replaces the control values at once while the dialog stays open. The values
			// are only stored as defaults on a later OK.
			updateIni(true, file);
		}
	}
}
