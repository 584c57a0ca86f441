/*
 * Builds a modal dialog that collects the settings for merging point data from two input folders:
 * the original points, optionally limited to a polygon range, and the update points, whose polygon
 * range marks where they replace the originals. The constructor builds the widgets in jbInit and
 * then restores their values through updateIni, so saved settings override the defaults set in the
 * layout code. The caller reads the package-private getters after the modal dialog closes, and
 * should trust them only when isOK() is true. Pressing OK validates the fields and saves them to
 * the default settings file before closing.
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

/**
 * CSVとCSVをマージ(範囲指定) の ダイアログ
 */
class CSVCsvToCsv3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes, and to false by Cancel and
	 * initialize, so a dialog closed any other way keeps its previous value.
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
	private final JTextField jTextFieldOpenCsvOrg = new JTextField(30);
	private final JButton jButtonOpenCsvOrg = new JButton("選択...");
	private final JPanel jPanelOpenCsvOrg = new JPanel();
	private final JComboBox<String> jComboBoxExtensionOrg = new JComboBox<String>();
	private final JPanel jPanelExtensionOrg = new JPanel();
	private final JComboBox<String> jComboBoxHeaderRowOrg = new JComboBox<String>();
	private final JPanel jPanelHeaderRowOrg = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYXOrg = new JComboBox<String>();
	private final JPanel jPanelCoordXYXOrg = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYYOrg = new JComboBox<String>();
	private final JPanel jPanelCoordXYYOrg = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZOrg = new JComboBox<String>();
	private final JPanel jPanelCoordXYZOrg = new JPanel();
	private final JTextField jTextFieldOpenShpOrg = new JTextField(30);
	private final JButton jButtonOpenShpOrg = new JButton("選択...");
	private final JPanel jPanelOpenShpOrg = new JPanel();
	private final JTextField jTextFieldOpenDxfOrg = new JTextField(30);
	private final JButton jButtonOpenDxfOrg = new JButton("選択...");
	private final JPanel jPanelOpenDxfOrg = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenCsvUpdate = new JTextField(30);
	private final JButton jButtonOpenCsvUpdate = new JButton("選択...");
	private final JPanel jPanelOpenCsvUpdate = new JPanel();
	private final JComboBox<String> jComboBoxExtensionUpdate = new JComboBox<String>();
	private final JPanel jPanelExtensionUpdate = new JPanel();
	private final JComboBox<String> jComboBoxHeaderRowUpdate = new JComboBox<String>();
	private final JPanel jPanelHeaderRowUpdate = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYXUpdate = new JComboBox<String>();
	private final JPanel jPanelCoordXYXUpdate = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYYUpdate = new JComboBox<String>();
	private final JPanel jPanelCoordXYYUpdate = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZUpdate = new JComboBox<String>();
	private final JPanel jPanelCoordXYZUpdate = new JPanel();
	private final JTextField jTextFieldOpenShpReplace = new JTextField(30);
	private final JButton jButtonOpenShpReplace = new JButton("選択...");
	private final JPanel jPanelOpenShpReplace = new JPanel();
	private final JTextField jTextFieldOpenDxfReplace = new JTextField(30);
	private final JButton jButtonOpenDxfReplace = new JButton("選択...");
	private final JPanel jPanelOpenDxfReplace = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final ButtonGroup buttonGroupSaveColumn = new ButtonGroup();
	private final JPanel jPanelSaveColumn = new JPanel();
	private final JRadioButton jRadioButtonSaveColumn_XYZ = new JRadioButton("数学X,数学Y,標高");
	private final JRadioButton jRadioButtonSaveColumn_YXZ = new JRadioButton("測量X,測量Y,標高");
	private final JCheckBox jCheckBoxAddHederRow = new JCheckBox("ヘッダ(見出し)行を出力");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVCsvToCsv3Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title and the stored menu name are both used later, the name as the settings section
		// and in warning and file-chooser messages.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the widgets is only printed, and construction goes on to
		// restore settings and size the dialog.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit so the combo boxes already hold their items when saved selections
		// are applied; a null file reads the default settings file.
		updateIni(true, file);
		// Packing last sizes the dialog to the fully built and restored contents, which
		// setLocationToCenter relies on through getSize.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel calls dispose, after which isOK and the getters can be read.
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
				// The help topic key is the class's simple name as a fixed string, so it must be
				// changed by hand if the class is renamed.
				DialogHelp.processHelp("CSVCsvToCsv3Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three titled sections are stacked top to bottom in the order they are added:
		// original, update, output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsvOrg.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvOrg.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelOpenCsvOrg.add(jTextFieldOpenCsvOrg, BorderLayout.CENTER);
		jPanelOpenCsvOrg.add(jButtonOpenCsvOrg, BorderLayout.EAST);
		jButtonOpenCsvOrg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsvOrg, appMediator.getLandFrame());
			}
		});
		// The extension list order is also the order saved and restored by updateIni, and
		// getExtensionOrg returns the chosen item text, for example "txt".
		jComboBoxExtensionOrg.addItem("csv");
		jComboBoxExtensionOrg.addItem("txt");
		jComboBoxExtensionOrg.addItem("dat");
		jPanelExtensionOrg.setLayout(new BorderLayout(0, 0));
		jPanelExtensionOrg.add(new JLabel("拡張子 "), BorderLayout.WEST);
		jPanelExtensionOrg.add(jComboBoxExtensionOrg, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRowOrg);
		jPanelHeaderRowOrg.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRowOrg.add(new JLabel("ヘッダの行数 "), BorderLayout.WEST);
		jPanelHeaderRowOrg.add(jComboBoxHeaderRowOrg, BorderLayout.CENTER);
		// The X combo keeps whatever selection initializeComboBoxForColumn leaves, while Y and Z
		// are moved to positions 1 and 2 so the three columns start out different.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYXOrg);
		jPanelCoordXYXOrg.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYXOrg.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYXOrg.add(jComboBoxCoordXYXOrg, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYYOrg);
		// With the defaults, Y is the second column (index 1) and Z the third (index 2); restored
		// settings can override both.
		jComboBoxCoordXYYOrg.setSelectedIndex(1);
		jPanelCoordXYYOrg.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYYOrg.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYYOrg.add(jComboBoxCoordXYYOrg, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZOrg);
		jComboBoxCoordXYZOrg.setSelectedIndex(2);
		jPanelCoordXYZOrg.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZOrg.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZOrg.add(jComboBoxCoordXYZOrg, BorderLayout.CENTER);
		jPanelOpenShpOrg.setLayout(new BorderLayout(0, 0));
		// Left empty, this range means the whole original data set, which is why checkValid does
		// not require it.
		jPanelOpenShpOrg.add(new JLabel("範囲のポリゴンのシェープファイル (空欄の場合全体) "), BorderLayout.WEST);
		jPanelOpenShpOrg.add(jTextFieldOpenShpOrg, BorderLayout.CENTER);
		jPanelOpenShpOrg.add(jButtonOpenShpOrg, BorderLayout.EAST);
		jButtonOpenShpOrg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpOrg, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfOrg.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfOrg.add(new JLabel("範囲のポリゴンのDXF (空欄の場合全体) "), BorderLayout.WEST);
		jPanelOpenDxfOrg.add(jTextFieldOpenDxfOrg, BorderLayout.CENTER);
		jPanelOpenDxfOrg.add(jButtonOpenDxfOrg, BorderLayout.EAST);
		jButtonOpenDxfOrg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfOrg, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "元のポイントデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows match the eight row panels added below; adding a row without raising the
		// count would make GridLayout add a column instead.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsvOrg);
		jPanelSection0.add(jPanelExtensionOrg);
		jPanelSection0.add(jPanelHeaderRowOrg);
		jPanelSection0.add(jPanelCoordXYXOrg);
		jPanelSection0.add(jPanelCoordXYYOrg);
		jPanelSection0.add(jPanelCoordXYZOrg);
		jPanelSection0.add(jPanelOpenShpOrg);
		jPanelSection0.add(jPanelOpenDxfOrg);
		jPanelCenter.add(jPanelSection0);
		// The update section repeats the original section's layout and defaults so the two data
		// sets are configured the same way.
		jPanelOpenCsvUpdate.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvUpdate.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelOpenCsvUpdate.add(jTextFieldOpenCsvUpdate, BorderLayout.CENTER);
		jPanelOpenCsvUpdate.add(jButtonOpenCsvUpdate, BorderLayout.EAST);
		jButtonOpenCsvUpdate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsvUpdate, appMediator.getLandFrame());
			}
		});
		jComboBoxExtensionUpdate.addItem("csv");
		jComboBoxExtensionUpdate.addItem("txt");
		jComboBoxExtensionUpdate.addItem("dat");
		jPanelExtensionUpdate.setLayout(new BorderLayout(0, 0));
		jPanelExtensionUpdate.add(new JLabel("拡張子 "), BorderLayout.WEST);
		jPanelExtensionUpdate.add(jComboBoxExtensionUpdate, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRowUpdate);
		jPanelHeaderRowUpdate.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRowUpdate.add(new JLabel("ヘッダの行数 "), BorderLayout.WEST);
		jPanelHeaderRowUpdate.add(jComboBoxHeaderRowUpdate, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYXUpdate);
		jPanelCoordXYXUpdate.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYXUpdate.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYXUpdate.add(jComboBoxCoordXYXUpdate, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYYUpdate);
		jComboBoxCoordXYYUpdate.setSelectedIndex(1);
		jPanelCoordXYYUpdate.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYYUpdate.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYYUpdate.add(jComboBoxCoordXYYUpdate, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZUpdate);
		jComboBoxCoordXYZUpdate.setSelectedIndex(2);
		jPanelCoordXYZUpdate.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZUpdate.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZUpdate.add(jComboBoxCoordXYZUpdate, BorderLayout.CENTER);
		jPanelOpenShpReplace.setLayout(new BorderLayout(0, 0));
		// Unlike the original range, at least one of this shapefile and the DXF below must be
		// filled in, as checkValid enforces.
		jPanelOpenShpReplace.add(new JLabel("入替範囲のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpReplace.add(jTextFieldOpenShpReplace, BorderLayout.CENTER);
		jPanelOpenShpReplace.add(jButtonOpenShpReplace, BorderLayout.EAST);
		jButtonOpenShpReplace.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpReplace, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfReplace.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfReplace.add(new JLabel("入替範囲のポリゴンのDXF "), BorderLayout.WEST);
		jPanelOpenDxfReplace.add(jTextFieldOpenDxfReplace, BorderLayout.CENTER);
		jPanelOpenDxfReplace.add(jButtonOpenDxfReplace, BorderLayout.EAST);
		jButtonOpenDxfReplace.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfReplace, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "更新用のポイントデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelOpenCsvUpdate);
		jPanelSection1.add(jPanelExtensionUpdate);
		jPanelSection1.add(jPanelHeaderRowUpdate);
		jPanelSection1.add(jPanelCoordXYXUpdate);
		jPanelSection1.add(jPanelCoordXYYUpdate);
		jPanelSection1.add(jPanelCoordXYZUpdate);
		jPanelSection1.add(jPanelOpenShpReplace);
		jPanelSection1.add(jPanelOpenDxfReplace);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		// One row with any number of columns, so the label and both radio buttons sit side by
		// side.
		jPanelSaveColumn.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSaveColumn.add(new JLabel("列の順序"));
		// Putting both radio buttons in one ButtonGroup keeps exactly one selected, so
		// isSaveColumn_XYZ returning false means the survey-order output was chosen.
		buttonGroupSaveColumn.add(jRadioButtonSaveColumn_XYZ);
		jPanelSaveColumn.add(jRadioButtonSaveColumn_XYZ);
		// The math-order output is the default until restored settings say otherwise.
		jRadioButtonSaveColumn_XYZ.setSelected(true);
		buttonGroupSaveColumn.add(jRadioButtonSaveColumn_YXZ);
		jPanelSaveColumn.add(jRadioButtonSaveColumn_YXZ);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the save path, the column order and the header check box.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveColumn);
		jPanelSection2.add(jCheckBoxAddHederRow);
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
		// A fresh DialogInit is made for each call, keyed by the menu name and action class name,
		// so reading and saving always address the same settings section.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// On read the file is loaded before any widget is bound, so the updateIni calls below can
		// copy the loaded values into the widgets.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is bound under a key equal to its field name; renaming a key stops older
		// settings from being restored into that widget.
		dialogInit.updateIni(jTextFieldOpenCsvOrg, "jTextFieldOpenCsvOrg", isRead);
		dialogInit.updateIni(jComboBoxExtensionOrg, "jComboBoxExtensionOrg", null, isRead);
		dialogInit.updateIni(jComboBoxHeaderRowOrg, "jComboBoxHeaderRowOrg", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYXOrg, "jComboBoxCoordXYXOrg", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYYOrg, "jComboBoxCoordXYYOrg", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZOrg, "jComboBoxCoordXYZOrg", null, isRead);
		dialogInit.updateIni(jTextFieldOpenShpOrg, "jTextFieldOpenShpOrg", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfOrg, "jTextFieldOpenDxfOrg", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvUpdate, "jTextFieldOpenCsvUpdate", isRead);
		dialogInit.updateIni(jComboBoxExtensionUpdate, "jComboBoxExtensionUpdate", null, isRead);
		dialogInit.updateIni(jComboBoxHeaderRowUpdate, "jComboBoxHeaderRowUpdate", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYXUpdate, "jComboBoxCoordXYXUpdate", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYYUpdate, "jComboBoxCoordXYYUpdate", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZUpdate, "jComboBoxCoordXYZUpdate", null, isRead);
		dialogInit.updateIni(jTextFieldOpenShpReplace, "jTextFieldOpenShpReplace", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfReplace, "jTextFieldOpenDxfReplace", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		// Both radio buttons are stored separately, and restoring them in this order lets the
		// group settle on whichever one was saved as selected.
		dialogInit.updateIni(jRadioButtonSaveColumn_XYZ, "jRadioButtonSaveColumn_XYZ", isRead);
		dialogInit.updateIni(jRadioButtonSaveColumn_YXZ, "jRadioButtonSaveColumn_YXZ", isRead);
		dialogInit.updateIni(jCheckBoxAddHederRow, "jCheckBoxAddHederRow", isRead);
		// On save the file is written only after every widget has copied its current value into
		// dialogInit, so the file holds the values as they are now.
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
		// Callers reuse the dialog by calling this before showing it again, so a stale true from
		// an earlier OK is not read as a new confirmation.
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
	String getOpenCsvOrg() {
		// Returns the raw field text, which checkValid has only confirmed through
		// SwingUtil.checkString when OK was pressed.
		return jTextFieldOpenCsvOrg.getText();
	}

	/**
	 * 拡張子
	 * @return String
	 */
	String getExtensionOrg() {
		return (String) jComboBoxExtensionOrg.getSelectedItem();
	}

	/**
	 * ヘッダの行数
	 * @return int
	 */
	int getHeaderRowOrg() {
		// Returns the selected position, not the item text, so the count of header rows follows
		// the item order set up by initializeComboBoxForHeader.
		return jComboBoxHeaderRowOrg.getSelectedIndex();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexOrgX() {
		// Math X is the survey Y (east-west) axis, so this reads the Y combo; with the defaults it
		// returns 1 while getColumnIndexOrgY returns the X combo's index.
		return jComboBoxCoordXYYOrg.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexOrgY() {
		// Math Y is the survey X (north-south) axis, so this reads the X combo, the swapped
		// counterpart of getColumnIndexOrgX.
		return jComboBoxCoordXYXOrg.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexOrgZ() {
		// The elevation column is not swapped; with the defaults it returns 2.
		return jComboBoxCoordXYZOrg.getSelectedIndex();
	}

	/**
	 * 範囲のポリゴンのシェープファイル (空欄の場合全体)
	 * @return String
	 */
	String getOpenShpOrg() {
		// An empty string is returned when no range polygon was chosen, meaning the whole original
		// data set.
		return jTextFieldOpenShpOrg.getText();
	}

	/**
	 * 範囲のポリゴンのDXF (空欄の場合全体)
	 * @return String
	 */
	String getOpenDxfOrg() {
		return jTextFieldOpenDxfOrg.getText();
	}

	/**
	 * 入力フォルダ
	 * @return String
	 */
	String getOpenCsvUpdate() {
		// Returns the raw text of the update input folder field.
		return jTextFieldOpenCsvUpdate.getText();
	}

	/**
	 * 拡張子
	 * @return String
	 */
	String getExtensionUpdate() {
		// Returns the chosen item text of the update extension combo.
		return (String) jComboBoxExtensionUpdate.getSelectedItem();
	}

	/**
	 * ヘッダの行数
	 * @return int
	 */
	int getHeaderRowUpdate() {
		// Like getHeaderRowOrg, this returns the position of the selection rather than its text.
		return jComboBoxHeaderRowUpdate.getSelectedIndex();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexUpdateX() {
		// Reads the update Y combo, since math X is the survey east-west axis, the same swap as
		// getColumnIndexOrgX.
		return jComboBoxCoordXYYUpdate.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexUpdateY() {
		// Reads the update X combo, since math Y is the survey north-south axis.
		return jComboBoxCoordXYXUpdate.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexUpdateZ() {
		return jComboBoxCoordXYZUpdate.getSelectedIndex();
	}

	/**
	 * 入替範囲のポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShpReplace() {
		// After a successful OK, at least one of this value and getOpenDxfReplace is non-empty.
		return jTextFieldOpenShpReplace.getText();
	}

	/**
	 * 入替範囲のポリゴンのDXF
	 * @return String
	 */
	String getOpenDxfReplace() {
		return jTextFieldOpenDxfReplace.getText();
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		// The output CSV path chosen through DialogSave; non-empty whenever OK succeeded.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 数学X,数学Y,標高 の場合true
	 * @return boolean
	 */
	boolean isSaveColumn_XYZ() {
		// True means columns are written as math X, math Y, elevation; false means the
		// survey-order button was selected.
		return jRadioButtonSaveColumn_XYZ.isSelected();
	}

	/**
	 * ヘッダ(見出し)行を出力 の場合true
	 * @return boolean
	 */
	boolean isAddHederRow() {
		// Reflects the header check box directly.
		return jCheckBoxAddHederRow.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in this order and stop at the first failure, so only one warning is shown per
		// OK press.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsvOrg)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsvUpdate)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVファイル", jTextFieldSaveCsv)) {
			return false;
		}
		// The replacement range needs at least one polygon source; the shapefile and DXF are not
		// checked against each other, so both may be given.
		if (jTextFieldOpenShpReplace.getText().length() == 0 && jTextFieldOpenDxfReplace.getText().length() == 0) {
			appMediator.showWarningDialog("入替範囲のポリゴンが指定されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so this gives a useful result only after pack in the
		// constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left corner by half the size difference; a parent at (100,100)
		// sized 800x600 and a 400x300 dialog give (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: with a 1920-wide screen and a 400-wide dialog, an x of 1900
		// becomes 1520, and a negative x, or a dialog wider than the screen, yields 0 so the left
		// edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a validation failure the dialog stays open with isOK unchanged and nothing saved, so
		// the user can correct the fields.
		if (!checkValid()) {
			return;
		}
		// Saving happens only on a successful OK, so the default settings file records the last
		// confirmed run, not abandoned edits.
		updateIni(false, null);
		isOK = true;
		// Setting the flag before dispose ensures the caller, released from the modal setVisible,
		// sees true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the default settings file untouched.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites the current widget values with those from the chosen file; a
		// cancelled chooser returns null and leaves them as they were.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
