/*
 * Builds the modal settings dialog for splitting large point files by sheet, collecting the input
 * file or folder, extension, header flag, X, Y and Z columns, coordinate system, map information
 * level, and a choice between one sheet or several for points that lie on a sheet boundary. It
 * offers five output paths: per-sheet CSV and shapefile folders, plus a sheet shapefile, a sheet
 * DXF with a text height, and a sheet KML. jbInit builds the components and sets their defaults,
 * then updateIni replaces those defaults with stored values before pack. After the modal wait the
 * caller reads isOK and then the getters. OK requires an input path and a positive text height,
 * saves the settings as the default ini, and disposes the dialog.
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
 * CSVから図郭別ファイル作成(大規模データ分割) の ダイアログ
 */
class CSVToSheetCsv1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used in the title, as the DialogInit key together with classNameAction, in validation
	 * warnings and by the settings file choosers.
	 */
	private String menuName;
	/**
	 * Only handed to DialogInit to select this dialog's stored settings.
	 */
	private String classNameAction;
	/**
	 * Gives the file choosers their parent frame and DialogInit its report for explicit ini files.
	 */
	private AppMediator appMediator;

	/**
	 * True only after a validated OK; initialize and cancel clear it, and a window close leaves it
	 * untouched.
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
	private final JCheckBox jCheckBoxSkipUndefinedElevation = new JCheckBox("Z値が-999.0以下の場合、変換しない");
	private final JPanel jPanelSection1 = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500(4分割)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	/**
	 * Chooses how a point lying on a sheet boundary is handled, assigned to one sheet or to
	 * several; the single-sheet button starts selected.
	 */
	private final ButtonGroup buttonGroupProcessOnSheetRect = new ButtonGroup();
	private final JPanel jPanelProcessOnSheetRect = new JPanel();
	private final JRadioButton jRadioButtonProcessOnSheetRectSingle = new JRadioButton("ひとつの図郭に");
	private final JRadioButton jRadioButtonProcessOnSheetRectMilti = new JRadioButton("複数の図郭に");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveShpSheet = new JTextField(30);
	private final JButton jButtonSaveShpSheet = new JButton("選択...");
	private final JPanel jPanelSaveShpSheet = new JPanel();
	private final JTextField jTextFieldSaveDxfSheet = new JTextField(30);
	private final JButton jButtonSaveDxfSheet = new JButton("選択...");
	private final JPanel jPanelSaveDxfSheet = new JPanel();
	/**
	 * Holds the DXF text height as free text; checkValid tests it on OK and getTextHeight parses
	 * it on each call.
	 */
	private final JTextField jTextFieldTextHeight = new JTextField(10);
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVToSheetCsv1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Components must exist with their defaults before updateIni restores stored values into
		// them; an exception in jbInit is printed and construction carries on.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
		// Sizing happens after the restore, so setLocationToCenter should be called only once the
		// constructor has returned.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Showing the dialog blocks until processButtonOk or processButtonCancel calls dispose.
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
				// The help topic is this fixed string, independent of the runtime class name.
				DialogHelp.processHelp("CSVToSheetCsv1Dialog");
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
				// Whether the chooser picks a file or a folder depends on the radio button
				// selected at click time.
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
		// Y defaults to column index 1 and Z to index 2; X keeps whatever
		// initializeComboBoxForColumn selected.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jCheckBoxSkipUndefinedElevation.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for the eight components below; adding a row needs this count raised, or
		// GridLayout spreads the components into extra columns.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelSection0.add(jCheckBoxSkipUndefinedElevation);
		jPanelCenter.add(jPanelSection0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jPanelProcessOnSheetRect.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelProcessOnSheetRect.add(new JLabel("図郭線上の点"));
		buttonGroupProcessOnSheetRect.add(jRadioButtonProcessOnSheetRectSingle);
		jPanelProcessOnSheetRect.add(jRadioButtonProcessOnSheetRectSingle);
		// Single-sheet handling of boundary points is the default.
		jRadioButtonProcessOnSheetRectSingle.setSelected(true);
		buttonGroupProcessOnSheetRect.add(jRadioButtonProcessOnSheetRectMilti);
		jPanelProcessOnSheetRect.add(jRadioButtonProcessOnSheetRectMilti);
		jPanelSection1.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for coordinate system, map level and boundary handling.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelProcessOnSheetRect);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("図郭別のCSVのフォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("図郭別のシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSheet.add(new JLabel("図郭のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpSheet.add(jTextFieldSaveShpSheet, BorderLayout.CENTER);
		jPanelSaveShpSheet.add(jButtonSaveShpSheet, BorderLayout.EAST);
		jButtonSaveShpSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The sheet shapefile and DXF pickers pass true as the first argument, unlike the
				// per-sheet folder pickers above, which pass false.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfSheet.add(new JLabel("図郭のDXF "), BorderLayout.WEST);
		jPanelSaveDxfSheet.add(jTextFieldSaveDxfSheet, BorderLayout.CENTER);
		jPanelSaveDxfSheet.add(jButtonSaveDxfSheet, BorderLayout.EAST);
		jButtonSaveDxfSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("DXFの図郭名の文字の高さ(メートル) "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		// The default height of 10.0 metres lasts only until a stored value replaces it in
		// updateIni, which runs after jbInit.
		jTextFieldTextHeight.setText("10.0");
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("図郭のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows match the six output panels added below, the text height panel included.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelSaveShpSheet);
		jPanelSection2.add(jPanelSaveDxfSheet);
		jPanelSection2.add(jPanelTextHeight);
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
		// Each call builds its own DialogInit, so a read and a later write share no state.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// No file means the default settings store; a chosen file is read by absolute path
			// with the report from appMediator.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings are the field names and must stay stable for stored settings to keep
		// matching; both members of every radio group are stored so a read can select either one.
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
		dialogInit.updateIni(jCheckBoxSkipUndefinedElevation, "jCheckBoxSkipUndefinedElevation", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		// The field name spelt Milti is also the stored key, so correcting the spelling would stop
		// older settings from loading into this button.
		dialogInit.updateIni(jRadioButtonProcessOnSheetRectSingle, "jRadioButtonProcessOnSheetRectSingle", isRead);
		dialogInit.updateIni(jRadioButtonProcessOnSheetRectMilti, "jRadioButtonProcessOnSheetRectMilti", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSheet, "jTextFieldSaveShpSheet", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfSheet, "jTextFieldSaveDxfSheet", isRead);
		// The text height is stored as raw text, so an invalid stored value appears in the field
		// and is caught only by checkValid on OK.
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// The write happens only after every control has passed its value in.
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
		// Clears a previous OK so a reused dialog does not report it again after a window close.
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
		// The survey Y column (east-west) serves as mathematical X, so the Y combo box's index is
		// returned; with Y on the second column this gives 1.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		// The survey X column (north-south) serves as mathematical Y.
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
	 * Z値が-999.0以下の場合、変換しない の場合true
	 * @return boolean
	 */
	boolean isSkipUndefinedElevation() {
		return jCheckBoxSkipUndefinedElevation.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to system 1, index 8 to system 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		// Same level as plain 2500; isMapLevel2500Four is the only way to tell them apart.
		if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		// Covers the 10000 button and any state where none of the buttons above is selected.
		return 10000;
	}

	/**
	 * ひとつの図郭に の場合true
	 * @return boolean
	 */
	boolean isProcessOnSheetRectSingle() {
		// The two boundary buttons share one group, so at most one of these two getters returns
		// true.
		return jRadioButtonProcessOnSheetRectSingle.isSelected();
	}

	/**
	 * 複数の図郭に の場合true
	 * @return boolean
	 */
	boolean isProcessOnSheetRectMilti() {
		return jRadioButtonProcessOnSheetRectMilti.isSelected();
	}

	/**
	 * 図郭別のCSVのフォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 図郭別のシェープファイルのフォルダ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 図郭のシェープファイル
	 * @return String
	 */
	String getSaveShpSheet() {
		return jTextFieldSaveShpSheet.getText();
	}

	/**
	 * 図郭のDXF
	 * @return String
	 */
	String getSaveDxfSheet() {
		return jTextFieldSaveDxfSheet.getText();
	}

	/**
	 * DXFの図郭名の文字の高さ(メートル)
	 * @return double
	 */
	double getTextHeight() {
		// Parsed when called, so it reflects the current text; only the OK path has checked it as
		// a positive number.
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 図郭のKML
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
		// The input path is the only required path; output fields left empty are skipped.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		// Rejects a missing, zero or negative text height before anything is saved, so a height of
		// 0 keeps the dialog open.
		if (!SwingUtil.checkPositiveDouble(menuName, "DXFの図郭名の文字の高さ(メートル)", jTextFieldTextHeight)) {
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
		// With the parent at (100, 50) sized 800x600 and the dialog 400x300, the point moves by
		// (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps within the screen; when the dialog is larger than the screen, max wins and the
		// coordinate becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// The warning has already been shown; the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Stored as the default settings so the next opening restores them; cancel does not store.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait; the getters still read the components' values after this.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		// Leaves the stored settings untouched, so the next opening shows the last saved values.
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is written when no file is returned.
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
			// Every control in updateIni's list takes its value from the chosen file, and a new
			// text height is checked only at the next OK.
			updateIni(true, file);
		}
	}
}
