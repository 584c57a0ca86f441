/*
 * Collects the settings for removing noise points from point CSV data and hands them out through
 * package-private getters. The constructor builds the Swing components, pulls saved values into
 * them through updateIni, and packs the dialog. setLocationToCenter and initialize prepare it for
 * showing. OK validates the input, writes every component value to the default settings store,
 * sets isOK and disposes the window. isOK and the getters are how the result reaches code outside
 * the dialog. The save and open buttons run the same updateIni exchange against a settings file
 * the user picks, and leave isOK untouched.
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
 * CSVのノイズを除去 の ダイアログ
 */
class CSVFilteringNoise0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the land frame that parents the file choosers, and the land report that is passed
	 * along when settings are read from or written to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, and only after checkValid passes; Cancel and initialize
	 * set it false. Closing the window from its title bar runs none of these, so the flag keeps
	 * its previous value. A reused instance must therefore be reset with initialize before it is
	 * shown again, or an earlier OK would still read as true.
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
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldRadiusSphere = new JTextField(10);
	private final JPanel jPanelRadiusSphere = new JPanel();
	private final JCheckBox jCheckBoxCheckOver = new JCheckBox("球の上方に他の点があればノイズとしない");
	private final JTextField jTextFieldRadiusCircle = new JTextField(10);
	private final JPanel jPanelRadiusCircle = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveCsvNoise = new JTextField(30);
	private final JButton jButtonSaveCsvNoise = new JButton("選択...");
	private final JPanel jPanelSaveCsvNoise = new JPanel();
	private final JTextField jTextFieldSaveCsvPostfix = new JTextField(10);
	private final JPanel jPanelSaveCsvPostfix = new JPanel();
	private final JTextField jTextFieldSaveCsvFiltering = new JTextField(30);
	private final JButton jButtonSaveCsvFiltering = new JButton("選択...");
	private final JPanel jPanelSaveCsvFiltering = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVFilteringNoise0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building components is only printed. Construction goes on, so updateIni
		// and pack still run against whatever was attached before the exception.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that every component and its default selection exist before values
		// are exchanged with the settings store. A null file selects the default store rather than
		// a user-chosen file.
		updateIni(true, file);
		// pack sizes the dialog from its final content. setLocationToCenter reads that size
		// through getSize, so centering before this point would compute with the unpacked size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the calling thread until the dialog
		// is disposed or hidden. Code after that call therefore sees isOK and the field values
		// only once the user has closed the dialog.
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
				DialogHelp.processHelp("CSVFilteringNoise0Dialog");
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
		// File mode is the default selection, and the ButtonGroup makes choosing one of these
		// radio buttons deselect the other.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("点のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder mode is read at click time, so the chooser gets the mode
				// currently on screen, not the one set at construction.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelExtension.add(new JLabel("フォルダ指定時の拡張子"));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		// .csv is the default; per its label, the extension choice applies when a folder is given
		// as input.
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
		// Y and Z start at indexes 1 and 2, while X keeps whatever selection
		// initializeComboBoxForColumn leaves. Saved settings applied later in updateIni may
		// replace all three.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The seven rows match the seven panels added below. Adding an eighth panel without
		// raising the count makes GridLayout compute two columns and rearrange the whole section.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelRadiusSphere.setLayout(new BorderLayout(0, 0));
		jPanelRadiusSphere.add(new JLabel("球の半径(メートル) (球内に他の点がない点をノイズとする) "), BorderLayout.WEST);
		jPanelRadiusSphere.add(jTextFieldRadiusSphere, BorderLayout.CENTER);
		// Both radii default to 1.0, and checkValid later rejects anything that is not a positive
		// number.
		jTextFieldRadiusSphere.setText("1.0");
		jPanelRadiusCircle.setLayout(new BorderLayout(0, 0));
		jPanelRadiusCircle.add(new JLabel("保存するDXFの円の半径(メートル) "), BorderLayout.WEST);
		jPanelRadiusCircle.add(jTextFieldRadiusCircle, BorderLayout.CENTER);
		jTextFieldRadiusCircle.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "ノイズの判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelRadiusSphere);
		jPanelSection1.add(jCheckBoxCheckOver);
		jPanelSection1.add(jPanelRadiusCircle);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("ノイズの位置のDXF(フォルダ) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the input chooser, the DXF and CSV output choosers receive the file/folder
				// mode at click time, so outputs are picked as files or folders to match the
				// input.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvNoise.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvNoise.add(new JLabel("ノイズのCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsvNoise.add(jTextFieldSaveCsvNoise, BorderLayout.CENTER);
		jPanelSaveCsvNoise.add(jButtonSaveCsvNoise, BorderLayout.EAST);
		jButtonSaveCsvNoise.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvNoise, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvPostfix.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvPostfix.add(new JLabel("ノイズのCSVのファイル名の接尾辞 (フォルダ指定時) "), BorderLayout.WEST);
		jPanelSaveCsvPostfix.add(jTextFieldSaveCsvPostfix, BorderLayout.CENTER);
		// Default suffix for noise CSV file names; per its label it matters only in folder mode.
		// checkValid does not look at it, so an empty value passes OK.
		jTextFieldSaveCsvPostfix.setText("_noise");
		jPanelSaveCsvFiltering.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvFiltering.add(new JLabel("ノイズを除いたCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsvFiltering.add(jTextFieldSaveCsvFiltering, BorderLayout.CENTER);
		jPanelSaveCsvFiltering.add(jButtonSaveCsvFiltering, BorderLayout.EAST);
		jButtonSaveCsvFiltering.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvFiltering, appMediator.getLandFrame());
			}
		});
		// As the title says, a blank output path means that output is skipped. checkValid checks
		// none of the output fields, so all of them may be left empty.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelSaveCsvNoise);
		jPanelSection2.add(jPanelSaveCsvPostfix);
		jPanelSection2.add(jPanelSaveCsvFiltering);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the source is loaded first so that the per-component calls below can pull
		// values from it. A null file means the default settings store; otherwise the chosen path
		// is read with the land report passed along.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// There is one call per stored component, and the same list serves both directions. The
		// key strings link each component to its saved entry, so renaming one means values saved
		// earlier under the old key are no longer matched. Both buttons of each radio group are
		// listed.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldRadiusSphere, "jTextFieldRadiusSphere", isRead);
		dialogInit.updateIni(jCheckBoxCheckOver, "jCheckBoxCheckOver", isRead);
		dialogInit.updateIni(jTextFieldRadiusCircle, "jTextFieldRadiusCircle", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvNoise, "jTextFieldSaveCsvNoise", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvPostfix, "jTextFieldSaveCsvPostfix", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvFiltering, "jTextFieldSaveCsvFiltering", isRead);
		// When writing, the store is saved only after every component has been pushed into it
		// above. Moving the save earlier would write a partial or stale set.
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
		// Only isOK is reset; field values stay as the user or the settings store left them.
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
	 * 点のファイル(フォルダ)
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
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is used directly as the header row count, so the combo items must be
		// ordered with position n meaning n rows. getSelectedIndex gives -1 when nothing is
		// selected.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexX() {
		// Reads the survey-Y (east-west) combo because math X is survey Y; the combos are crossed
		// here and in getColumnIndexY. For example, with the survey-Y combo at index 1, this
		// returns 1.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexY() {
		// Crossed the other way: math Y is survey X, so this reads the survey-X combo.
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
	 * 球の半径(メートル) (球内に他の点がない点をノイズとする)
	 * @return double
	 */
	double getRadiusSphere() {
		// Parses the text as it is at call time. checkValid has already required this field to be
		// a positive number before OK can set isOK.
		return StringUtil.parseDouble(jTextFieldRadiusSphere.getText());
	}

	/**
	 * 球の上方に他の点があればノイズとしない の場合true
	 * @return boolean
	 */
	boolean isCheckOver() {
		return jCheckBoxCheckOver.isSelected();
	}

	/**
	 * 保存するDXFの円の半径(メートル)
	 * @return double
	 */
	double getRadiusCircle() {
		return StringUtil.parseDouble(jTextFieldRadiusCircle.getText());
	}

	/**
	 * ノイズの位置のDXF(フォルダ)
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * ノイズのCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsvNoise() {
		return jTextFieldSaveCsvNoise.getText();
	}

	/**
	 * ノイズのCSVのファイル名の接尾辞 (フォルダ指定時)
	 * @return String
	 */
	String getSaveCsvPostfix() {
		return jTextFieldSaveCsvPostfix.getText();
	}

	/**
	 * ノイズを除いたCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsvFiltering() {
		return jTextFieldSaveCsvFiltering.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so each OK press reports at most one
		// problem: input path first, then the sphere radius, then the circle radius.
		if (!SwingUtil.checkString(menuName, "点のファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "球の半径(メートル) (球内に他の点がない点をノイズとする)", jTextFieldRadiusSphere)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "保存するDXFの円の半径(メートル)", jTextFieldRadiusCircle)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example: a parent at (100, 50) sized 800x600 and a dialog of 400x300 give an
		// offset of (200, 150) and a point of (300, 200). On a 1920x1080 screen that point is
		// within bounds and is kept.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the point into the screen. min keeps the right and bottom edges on screen, and
		// max keeps the left and top at zero or above. When the dialog is larger than the screen,
		// max wins and pins that edge to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check returns with the dialog still open and isOK unchanged, so the user can
		// correct the field and press OK again.
		if (!checkValid()) {
			return;
		}
		// Writes the confirmed values to the default settings store before closing, so the next
		// dialog built with a null file starts from them.
		updateIni(false, null);
		// isOK is set before dispose so that it is already true when a modal setVisible returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the settings store; edits stay in the components only.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result writes nothing. Otherwise every value goes to the chosen file, and isOK is
		// left as it was.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads a chosen settings file into the components. Unlike the constructor, this runs
		// after pack and does not repack, so the dialog keeps its current size.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
