/*
 * Builds and runs a modal Swing dialog that collects settings for filtering point files
 * (CSV/TXT/DAT) by their elevation difference from a TIN, with an optional polygon range and up to
 * three outputs. The constructor builds the components in jbInit, then loads saved values through
 * updateIni(true, file), then packs. OK runs checkValid, writes the values back to the default
 * settings store, sets isOK and disposes. Because the dialog is modal, the caller's setVisible
 * returns only after that, and the caller then reads the getters. updateIni is the single place
 * where component state and stored keys are mapped, for both reading and writing.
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
 * CSVの点をTINとの標高差でフィルタリング の ダイアログ
 */
class CSVToFilteringCsv1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the first DialogInit key together with classNameAction, and as the
	 * heading of validation warnings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving succeed; Cancel and initialize
	 * reset it, so a stale true cannot carry over into the next showing.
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
	private final JCheckBox jCheckBoxCommentRow = new JCheckBox("1行目はコメント行");
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField(30);
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JCheckBox jCheckBoxDeleteOver = new JCheckBox("TINの上側を削除する");
	private final JTextField jTextFieldDeleteOver = new JTextField(10);
	private final JPanel jPanelDeleteOver = new JPanel();
	private final JCheckBox jCheckBoxDeleteUnder = new JCheckBox("TINの下側を削除する");
	private final JTextField jTextFieldDeleteUnder = new JTextField(10);
	private final JPanel jPanelDeleteUnder = new JPanel();
	private final JCheckBox jCheckBoxDeleteOutOfTin = new JCheckBox("TINの範囲外の点を削除する");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupRangeSpecification = new ButtonGroup();
	private final JPanel jPanelRangeSpecification = new JPanel();
	private final JRadioButton jRadioButtonRangeSpecificationNone = new JRadioButton("指定なし");
	private final JRadioButton jRadioButtonRangeSpecificationPolygon = new JRadioButton("ポリゴン表示中");
	private final JRadioButton jRadioButtonRangeSpecificationAny = new JRadioButton("ファイル(DXF、シェープファイル)");
	private final JTextField jTextFieldOpenAny = new JTextField(30);
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveCsvIn = new JTextField(30);
	private final JButton jButtonSaveCsvIn = new JButton("選択...");
	private final JPanel jPanelSaveCsvIn = new JPanel();
	private final JTextField jTextFieldSaveCsvOut = new JTextField(30);
	private final JButton jButtonSaveCsvOut = new JButton("選択...");
	private final JPanel jPanelSaveCsvOut = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField(30);
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVToFilteringCsv1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If component setup throws, the trace is printed and construction still continues, so
		// updateIni and pack run on whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit. Loaded values then overwrite the defaults set there (for example
		// the 0.5 thresholds and the combo indices); reversing the order would discard the stored
		// settings. pack follows so the window size reflects the loaded text.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal so that setVisible(true) blocks the caller until dispose is called from OK or
		// Cancel, which is what lets the caller read isOK() right afterwards.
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
				DialogHelp.processHelp("CSVToFilteringCsv1Dialog");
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
		// Each ButtonGroup makes its radio buttons mutually exclusive; one button per group is
		// preselected, so exactly one choice is always set even before settings are loaded.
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
				// The radio state is read at click time, so the chooser switches between file and
				// folder mode to match the current File/Folder choice.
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
		// The X column combo keeps whatever selection initializeComboBoxForColumn leaves, while Y
		// and Z are moved to indices 1 and 2, giving a three-column default layout.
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
		// The row count of 7 matches the seven rows added below; adding a row to this section
		// means raising the count as well.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jCheckBoxCommentRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the point input, this chooser does not follow the File/Folder radio,
				// because the TIN location is always asked for as a folder by its label.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelDeleteOver.setLayout(new BorderLayout(0, 0));
		jPanelDeleteOver.add(new JLabel("上側の標高差(メートル) "), BorderLayout.WEST);
		jPanelDeleteOver.add(jTextFieldDeleteOver, BorderLayout.CENTER);
		// Both thresholds default to 0.5 metres, and checkValid requires a positive value in each
		// field whether or not its checkbox is ticked.
		jTextFieldDeleteOver.setText("0.5");
		jPanelDeleteUnder.setLayout(new BorderLayout(0, 0));
		jPanelDeleteUnder.add(new JLabel("下側の標高差(メートル) "), BorderLayout.WEST);
		jPanelDeleteUnder.add(jTextFieldDeleteUnder, BorderLayout.CENTER);
		jTextFieldDeleteUnder.setText("0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelOpenTinTxt);
		jPanelSection1.add(jCheckBoxDeleteOver);
		jPanelSection1.add(jPanelDeleteOver);
		jPanelSection1.add(jCheckBoxDeleteUnder);
		jPanelSection1.add(jPanelDeleteUnder);
		jPanelSection1.add(jCheckBoxDeleteOutOfTin);
		jPanelCenter.add(jPanelSection1);
		jPanelRangeSpecification.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRangeSpecification.add(jRadioButtonRangeSpecificationNone);
		jPanelRangeSpecification.add(jRadioButtonRangeSpecificationNone);
		jRadioButtonRangeSpecificationNone.setSelected(true);
		buttonGroupRangeSpecification.add(jRadioButtonRangeSpecificationPolygon);
		jPanelRangeSpecification.add(jRadioButtonRangeSpecificationPolygon);
		buttonGroupRangeSpecification.add(jRadioButtonRangeSpecificationAny);
		jPanelRangeSpecification.add(jRadioButtonRangeSpecificationAny);
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(new JLabel("範囲のポリゴンのファイル "), BorderLayout.WEST);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The range polygon is always chosen as a single file, regardless of the
				// File/Folder choice for the points.
				DialogOpen.selectOpenAny(true, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "範囲指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelRangeSpecification);
		jPanelSection2.add(jPanelOpenAny);
		jPanelSection2.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveCsvIn.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvIn.add(new JLabel("残す点のCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsvIn.add(jTextFieldSaveCsvIn, BorderLayout.CENTER);
		jPanelSaveCsvIn.add(jButtonSaveCsvIn, BorderLayout.EAST);
		jButtonSaveCsvIn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output choosers follow the input's File/Folder choice, so a single input
				// file pairs with output files and a folder input pairs with output folders.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvIn, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvOut.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvOut.add(new JLabel("削除した点のCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsvOut.add(jTextFieldSaveCsvOut, BorderLayout.CENTER);
		jPanelSaveCsvOut.add(jButtonSaveCsvOut, BorderLayout.EAST);
		jButtonSaveCsvOut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvOut, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("残す点のLAS(フォルダ) "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		// Output paths are not validated, so any of them may be empty; the getters return the raw
		// text and the caller decides what an empty path means.
		jPanelSection3.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelSaveCsvIn);
		jPanelSection3.add(jPanelSaveCsvOut);
		jPanelSection3.add(jPanelSaveLas);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is created on every call, keyed by menuName and classNameAction, so
		// each menu keeps its own stored settings.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the store is loaded before the per-component calls so they can pull values
		// from it. A null file means the default settings store; otherwise the given ini path is
		// read and problems are reported through the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings match the field names. Renaming a key makes previously saved settings
		// for that control unreadable, and the same list serves both directions, so a control
		// added here is automatically read and written.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jCheckBoxCommentRow, "jCheckBoxCommentRow", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jCheckBoxDeleteOver, "jCheckBoxDeleteOver", isRead);
		dialogInit.updateIni(jTextFieldDeleteOver, "jTextFieldDeleteOver", isRead);
		dialogInit.updateIni(jCheckBoxDeleteUnder, "jCheckBoxDeleteUnder", isRead);
		dialogInit.updateIni(jTextFieldDeleteUnder, "jTextFieldDeleteUnder", isRead);
		dialogInit.updateIni(jCheckBoxDeleteOutOfTin, "jCheckBoxDeleteOutOfTin", isRead);
		dialogInit.updateIni(jRadioButtonRangeSpecificationNone, "jRadioButtonRangeSpecificationNone", isRead);
		dialogInit.updateIni(jRadioButtonRangeSpecificationPolygon, "jRadioButtonRangeSpecificationPolygon", isRead);
		dialogInit.updateIni(jRadioButtonRangeSpecificationAny, "jRadioButtonRangeSpecificationAny", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveCsvIn, "jTextFieldSaveCsvIn", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvOut, "jTextFieldSaveCsvOut", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		// When writing, the store is saved only after every component has pushed its value, so the
		// saved file is complete. A null file again means the default store.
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
		// Call this before showing a reused dialog again, so that closing it by other means than
		// the two buttons is not read as a previous OK.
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
	 * 1行目はコメント行 の場合true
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
		// Surveying axes are swapped against mathematical ones, so math X comes from the survey-Y
		// combo. For example, survey Y set to column 1 returns 1 here, and getColumnIndexY reads
		// the survey-X combo.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * TINの上側を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteOver() {
		return jCheckBoxDeleteOver.isSelected();
	}

	/**
	 * 上側の標高差(メートル)
	 * @return double
	 */
	double getDeleteOver() {
		// Parses the raw field text. checkValid guarantees a positive number only on the OK path;
		// this getter itself does no validation.
		return StringUtil.parseDouble(jTextFieldDeleteOver.getText());
	}

	/**
	 * TINの下側を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteUnder() {
		return jCheckBoxDeleteUnder.isSelected();
	}

	/**
	 * 下側の標高差(メートル) TINより下なので負の値で返す
	 * @return double
	 */
	double getDeleteUnder() {
		// The sign is flipped so both thresholds are signed offsets from the TIN: an entry of
		// "0.5" returns -0.5, while getDeleteOver returns +0.5.
		return -StringUtil.parseDouble(jTextFieldDeleteUnder.getText());
	}

	/**
	 * TINの範囲外の点を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteOutOfTin() {
		return jCheckBoxDeleteOutOfTin.isSelected();
	}

	/**
	 * 指定なし の場合true
	 * @return boolean
	 */
	boolean isRangeSpecificationNone() {
		return jRadioButtonRangeSpecificationNone.isSelected();
	}

	/**
	 * ポリゴン表示中 の場合true
	 * @return boolean
	 */
	boolean isRangeSpecificationPolygon() {
		return jRadioButtonRangeSpecificationPolygon.isSelected();
	}

	/**
	 * ファイル(DXF、シェープファイル) の場合true
	 * @return boolean
	 */
	boolean isRangeSpecificationAny() {
		return jRadioButtonRangeSpecificationAny.isSelected();
	}

	/**
	 * 範囲のポリゴンのファイル
	 * @return String
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Combo indices start at 0 but the returned system numbers start at 1, so the first entry
		// yields 1 and the tenth yields 10.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 残す点のCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsvIn() {
		return jTextFieldSaveCsvIn.getText();
	}

	/**
	 * 削除した点のCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsvOut() {
		return jTextFieldSaveCsvOut.getText();
	}

	/**
	 * 残す点のLAS(フォルダ)
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in dialog order, and the first failure shows its warning and stops. The
		// points input and the TIN folder must be non-empty, and both thresholds must be positive
		// even if their delete checkbox is off.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "上側の標高差(メートル)", jTextFieldDeleteOver)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "下側の標高差(メートル)", jTextFieldDeleteUnder)) {
			return false;
		}
		// The polygon file is required only when the file range option is chosen; the None and
		// displayed-polygon options need no path.
		if (jRadioButtonRangeSpecificationAny.isSelected() && !SwingUtil.checkString(menuName, "範囲のポリゴンのファイル", jTextFieldOpenAny)) {
			return false;
		}
		// No output path is checked, so the dialog can be confirmed with all three outputs blank.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so it is meaningful only after pack, which the constructor
		// performs.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres the dialog over the parent. For example, a parent at (100,100) sized 800x600
		// with a 400x300 dialog gives (100+200, 100+150) = (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: min keeps the right and bottom edges on screen, and the outer
		// max(0, …) wins when the dialog is larger than the screen, pinning it to the top-left
		// corner.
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
		// Values are saved to the default store only after validation passes, so the next opening
		// of this menu restores the last accepted input. The flag is set before dispose, so the
		// caller sees it as soon as the modal call returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not write settings, so any edits made in this session are not kept in the
		// default store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means the user dismissed the file chooser, and nothing is written;
		// otherwise the current values go to the chosen ini file, not the default store.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites the current component values in place; the default store is
		// updated only later, when OK succeeds.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
