/*
 * Collects the settings for transforming the XYZ coordinates of point files from three pairs of
 * matching points, plus an optional KML file of those points, and hands them to a caller through
 * package-private getters once the modal dialog closes. jbInit builds the widgets with their
 * defaults; the constructor then loads the last saved values through updateIni and packs. OK runs
 * checkValid, writes every value back to the default settings, sets isOK and disposes; Cancel only
 * clears isOK. Settings can also be saved to or loaded from a chosen file through the same
 * updateIni, and the input file/folder choice also sets what the output path picker asks for.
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
 * CSVのXYZ座標を変換 の ダイアログ
 */
class CSVTransform0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title and as the argument that builds each DialogInit, and passed to every
	 * validation call so that warnings carry the menu name.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for all three path pickers and the report object passed when a
	 * chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by the OK handler after validation passes; Cancel and initialize clear it.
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
	 * Links the file and folder buttons so that selecting one deselects the other; the file button
	 * starts selected.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	/**
	 * Input path, either one file or a folder depending on the radio choice; checkValid requires
	 * it to be filled.
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * Extension used when the input is a folder; its items are the bare words csv, txt and dat,
	 * without a dot, and getExtension returns them as written.
	 */
	private final JComboBox<String> jComboBoxExtension = new JComboBox<String>();
	private final JPanel jPanelExtension = new JPanel();
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	/**
	 * Column of survey X (north–south), read by getColumnIndexMathY because survey X is the
	 * mathematical Y axis.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	/**
	 * Column of survey Y (east–west), read by getColumnIndexMathX.
	 */
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Eighteen text fields hold three before points and three after points in mathematical
	 * coordinates, X east–west and Y north–south. Field names count from 0 while labels count from
	 * 1, so From0 is shown as point 1.
	 */
	private final JTextField jTextFieldCoordFrom0x = new JTextField(10);
	private final JPanel jPanelCoordFrom0x = new JPanel();
	private final JTextField jTextFieldCoordFrom0y = new JTextField(10);
	private final JPanel jPanelCoordFrom0y = new JPanel();
	private final JTextField jTextFieldCoordFrom0z = new JTextField(10);
	private final JPanel jPanelCoordFrom0z = new JPanel();
	private final JTextField jTextFieldCoordFrom1x = new JTextField(10);
	private final JPanel jPanelCoordFrom1x = new JPanel();
	private final JTextField jTextFieldCoordFrom1y = new JTextField(10);
	private final JPanel jPanelCoordFrom1y = new JPanel();
	private final JTextField jTextFieldCoordFrom1z = new JTextField(10);
	private final JPanel jPanelCoordFrom1z = new JPanel();
	private final JTextField jTextFieldCoordFrom2x = new JTextField(10);
	private final JPanel jPanelCoordFrom2x = new JPanel();
	private final JTextField jTextFieldCoordFrom2y = new JTextField(10);
	private final JPanel jPanelCoordFrom2y = new JPanel();
	private final JTextField jTextFieldCoordFrom2z = new JTextField(10);
	private final JPanel jPanelCoordFrom2z = new JPanel();
	private final JTextField jTextFieldCoordTo0x = new JTextField(10);
	private final JPanel jPanelCoordTo0x = new JPanel();
	private final JTextField jTextFieldCoordTo0y = new JTextField(10);
	private final JPanel jPanelCoordTo0y = new JPanel();
	private final JTextField jTextFieldCoordTo0z = new JTextField(10);
	private final JPanel jPanelCoordTo0z = new JPanel();
	private final JTextField jTextFieldCoordTo1x = new JTextField(10);
	private final JPanel jPanelCoordTo1x = new JPanel();
	private final JTextField jTextFieldCoordTo1y = new JTextField(10);
	private final JPanel jPanelCoordTo1y = new JPanel();
	private final JTextField jTextFieldCoordTo1z = new JTextField(10);
	private final JPanel jPanelCoordTo1z = new JPanel();
	private final JTextField jTextFieldCoordTo2x = new JTextField(10);
	private final JPanel jPanelCoordTo2x = new JPanel();
	private final JTextField jTextFieldCoordTo2y = new JTextField(10);
	private final JPanel jPanelCoordTo2y = new JPanel();
	private final JTextField jTextFieldCoordTo2z = new JTextField(10);
	private final JPanel jPanelCoordTo2z = new JPanel();
	/**
	 * Starts ticked; isTransformXYandZ reports it so the caller knows whether Z takes part in the
	 * transform.
	 */
	private final JCheckBox jCheckBoxTransformXYandZ = new JCheckBox("Zも変換する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	/**
	 * Optional KML path; left blank it means no KML, which is why checkValid does not check it.
	 */
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	/**
	 * Plane rectangular coordinate system choice; getCoordSystemNumber turns the index into a
	 * number starting at 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVTransform0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so construction still goes on
		// to load the settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Has to run after jbInit so that the stored values replace the defaults set there rather
		// than being replaced by them.
		updateIni(true, null);
		// Sizing comes last so that the preferred size takes in the texts and selections just
		// loaded.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// A modal dialog blocks the caller that shows it until a handler disposes it, so isOK and
		// the getters can be read right after.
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
				DialogHelp.processHelp("CSVTransform0Dialog");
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
				// Passes the file/folder state at the moment of the click, so the kind of path
				// picked follows the radio button; the result goes into the input field.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		// Items are added in this order, so index 0 is csv; the combo holds only Strings, which
		// getExtension relies on when it casts.
		jComboBoxExtension.addItem("csv");
		jComboBoxExtension.addItem("txt");
		jComboBoxExtension.addItem("dat");
		jPanelExtension.setLayout(new BorderLayout(0, 0));
		jPanelExtension.add(new JLabel("フォルダ指定時の拡張子 "), BorderLayout.WEST);
		jPanelExtension.add(jComboBoxExtension, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Default columns: Y in the second column and Z in the third; X keeps whatever selection
		// initializeComboBoxForColumn leaves.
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
		// Seven rows for the seven sub-panels added below; an eighth component would make
		// GridLayout spread them over two columns.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelCoordFrom0x.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom0x.add(new JLabel("変換前の点1 X (東西) "), BorderLayout.WEST);
		jPanelCoordFrom0x.add(jTextFieldCoordFrom0x, BorderLayout.CENTER);
		// Every before and after coordinate starts at 0.0, so until real values are entered all
		// three points on each side sit at the origin.
		jTextFieldCoordFrom0x.setText("0.0");
		jPanelCoordFrom0y.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom0y.add(new JLabel("変換前の点1 Y (南北) "), BorderLayout.WEST);
		jPanelCoordFrom0y.add(jTextFieldCoordFrom0y, BorderLayout.CENTER);
		jTextFieldCoordFrom0y.setText("0.0");
		jPanelCoordFrom0z.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom0z.add(new JLabel("変換前の点1 Z "), BorderLayout.WEST);
		jPanelCoordFrom0z.add(jTextFieldCoordFrom0z, BorderLayout.CENTER);
		jTextFieldCoordFrom0z.setText("0.0");
		jPanelCoordFrom1x.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom1x.add(new JLabel("変換前の点2 X (東西) "), BorderLayout.WEST);
		jPanelCoordFrom1x.add(jTextFieldCoordFrom1x, BorderLayout.CENTER);
		jTextFieldCoordFrom1x.setText("0.0");
		jPanelCoordFrom1y.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom1y.add(new JLabel("変換前の点2 Y (南北) "), BorderLayout.WEST);
		jPanelCoordFrom1y.add(jTextFieldCoordFrom1y, BorderLayout.CENTER);
		jTextFieldCoordFrom1y.setText("0.0");
		jPanelCoordFrom1z.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom1z.add(new JLabel("変換前の点2 Z "), BorderLayout.WEST);
		jPanelCoordFrom1z.add(jTextFieldCoordFrom1z, BorderLayout.CENTER);
		jTextFieldCoordFrom1z.setText("0.0");
		jPanelCoordFrom2x.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom2x.add(new JLabel("変換前の点3 X (東西) "), BorderLayout.WEST);
		jPanelCoordFrom2x.add(jTextFieldCoordFrom2x, BorderLayout.CENTER);
		jTextFieldCoordFrom2x.setText("0.0");
		jPanelCoordFrom2y.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom2y.add(new JLabel("変換前の点3 Y (南北) "), BorderLayout.WEST);
		jPanelCoordFrom2y.add(jTextFieldCoordFrom2y, BorderLayout.CENTER);
		jTextFieldCoordFrom2y.setText("0.0");
		jPanelCoordFrom2z.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom2z.add(new JLabel("変換前の点3 Z "), BorderLayout.WEST);
		jPanelCoordFrom2z.add(jTextFieldCoordFrom2z, BorderLayout.CENTER);
		jTextFieldCoordFrom2z.setText("0.0");
		jPanelCoordTo0x.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo0x.add(new JLabel("変換後の点1 X (東西) "), BorderLayout.WEST);
		jPanelCoordTo0x.add(jTextFieldCoordTo0x, BorderLayout.CENTER);
		jTextFieldCoordTo0x.setText("0.0");
		jPanelCoordTo0y.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo0y.add(new JLabel("変換後の点1 Y (南北) "), BorderLayout.WEST);
		jPanelCoordTo0y.add(jTextFieldCoordTo0y, BorderLayout.CENTER);
		jTextFieldCoordTo0y.setText("0.0");
		jPanelCoordTo0z.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo0z.add(new JLabel("変換後の点1 Z "), BorderLayout.WEST);
		jPanelCoordTo0z.add(jTextFieldCoordTo0z, BorderLayout.CENTER);
		jTextFieldCoordTo0z.setText("0.0");
		jPanelCoordTo1x.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo1x.add(new JLabel("変換後の点2 X (東西) "), BorderLayout.WEST);
		jPanelCoordTo1x.add(jTextFieldCoordTo1x, BorderLayout.CENTER);
		jTextFieldCoordTo1x.setText("0.0");
		jPanelCoordTo1y.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo1y.add(new JLabel("変換後の点2 Y (南北) "), BorderLayout.WEST);
		jPanelCoordTo1y.add(jTextFieldCoordTo1y, BorderLayout.CENTER);
		jTextFieldCoordTo1y.setText("0.0");
		jPanelCoordTo1z.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo1z.add(new JLabel("変換後の点2 Z "), BorderLayout.WEST);
		jPanelCoordTo1z.add(jTextFieldCoordTo1z, BorderLayout.CENTER);
		jTextFieldCoordTo1z.setText("0.0");
		jPanelCoordTo2x.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo2x.add(new JLabel("変換後の点3 X (東西) "), BorderLayout.WEST);
		jPanelCoordTo2x.add(jTextFieldCoordTo2x, BorderLayout.CENTER);
		jTextFieldCoordTo2x.setText("0.0");
		jPanelCoordTo2y.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo2y.add(new JLabel("変換後の点3 Y (南北) "), BorderLayout.WEST);
		jPanelCoordTo2y.add(jTextFieldCoordTo2y, BorderLayout.CENTER);
		jTextFieldCoordTo2y.setText("0.0");
		jPanelCoordTo2z.setLayout(new BorderLayout(0, 0));
		jPanelCoordTo2z.add(new JLabel("変換後の点3 Z "), BorderLayout.WEST);
		jPanelCoordTo2z.add(jTextFieldCoordTo2z, BorderLayout.CENTER);
		jTextFieldCoordTo2z.setText("0.0");
		// Z is transformed by default; the stored setting can change this when updateIni reads it.
		jCheckBoxTransformXYandZ.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "変換 (3点の対応、数学座標)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nineteen rows: the eighteen coordinate panels followed by the checkbox, shown in the
		// order they are added.
		jPanelSection1.setLayout(new GridLayout(19, 1, 0, 0));
		jPanelSection1.add(jPanelCoordFrom0x);
		jPanelSection1.add(jPanelCoordFrom0y);
		jPanelSection1.add(jPanelCoordFrom0z);
		jPanelSection1.add(jPanelCoordFrom1x);
		jPanelSection1.add(jPanelCoordFrom1y);
		jPanelSection1.add(jPanelCoordFrom1z);
		jPanelSection1.add(jPanelCoordFrom2x);
		jPanelSection1.add(jPanelCoordFrom2y);
		jPanelSection1.add(jPanelCoordFrom2z);
		jPanelSection1.add(jPanelCoordTo0x);
		jPanelSection1.add(jPanelCoordTo0y);
		jPanelSection1.add(jPanelCoordTo0z);
		jPanelSection1.add(jPanelCoordTo1x);
		jPanelSection1.add(jPanelCoordTo1y);
		jPanelSection1.add(jPanelCoordTo1z);
		jPanelSection1.add(jPanelCoordTo2x);
		jPanelSection1.add(jPanelCoordTo2y);
		jPanelSection1.add(jPanelCoordTo2z);
		jPanelSection1.add(jCheckBoxTransformXYandZ);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the input picker, this one reads the input radio button, so output mode
				// always follows input mode.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("対応点のKML (空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes a fixed true instead of the radio state, so the KML picker does not
				// change with the input mode.
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the CSV output, the KML output and the coordinate system choice.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveKml);
		jPanelSection2.add(jPanelCoordSystemNumber);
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
		// A new DialogInit is built from menuName on every call; nothing from it is kept between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// On reading, the stored values are loaded before the per-widget calls copy them into the
		// widgets; on writing, those calls fill dialogInit first and the save comes at the end.
		if (isRead) {
			// A null file uses the no-argument readFile; a chosen file is read by its absolute
			// path with the report object passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field name, and the same key is used for reading and writing, so a
		// key changed here stops matching values written under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		// Combo boxes take an extra argument, which is null for every combo in this dialog.
		dialogInit.updateIni(jComboBoxExtension, "jComboBoxExtension", null, isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldCoordFrom0x, "jTextFieldCoordFrom0x", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom0y, "jTextFieldCoordFrom0y", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom0z, "jTextFieldCoordFrom0z", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom1x, "jTextFieldCoordFrom1x", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom1y, "jTextFieldCoordFrom1y", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom1z, "jTextFieldCoordFrom1z", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom2x, "jTextFieldCoordFrom2x", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom2y, "jTextFieldCoordFrom2y", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom2z, "jTextFieldCoordFrom2z", isRead);
		dialogInit.updateIni(jTextFieldCoordTo0x, "jTextFieldCoordTo0x", isRead);
		dialogInit.updateIni(jTextFieldCoordTo0y, "jTextFieldCoordTo0y", isRead);
		dialogInit.updateIni(jTextFieldCoordTo0z, "jTextFieldCoordTo0z", isRead);
		dialogInit.updateIni(jTextFieldCoordTo1x, "jTextFieldCoordTo1x", isRead);
		dialogInit.updateIni(jTextFieldCoordTo1y, "jTextFieldCoordTo1y", isRead);
		dialogInit.updateIni(jTextFieldCoordTo1z, "jTextFieldCoordTo1z", isRead);
		dialogInit.updateIni(jTextFieldCoordTo2x, "jTextFieldCoordTo2x", isRead);
		dialogInit.updateIni(jTextFieldCoordTo2y, "jTextFieldCoordTo2y", isRead);
		dialogInit.updateIni(jTextFieldCoordTo2z, "jTextFieldCoordTo2z", isRead);
		// The checkbox is stored too, so whether Z is transformed is kept between sessions along
		// with the points.
		dialogInit.updateIni(jCheckBoxTransformXYandZ, "jCheckBoxTransformXYandZ", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// The save runs only after every widget has been copied in, so the written settings hold
		// the full set.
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
		// Clears a previous OK so that it cannot be mistaken for the result of the next showing.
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
		// True for a single input file, false when the folder button is selected.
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
	 * フォルダ指定時の拡張子
	 * @return String
	 */
	String getExtension() {
		// Returns the item text itself, e.g. "dat", and the cast is sound because the combo holds
		// only Strings.
		return (String) jComboBoxExtension.getSelectedItem();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index itself is returned as the header row count, e.g. index 2 yields 2.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		// Mathematical X is survey Y (east–west), so this reads the Y combo; with the defaults
		// from jbInit the result is 1, the second column.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		// Mathematical Y is survey X (north–south), so this reads the X combo, crossing over just
		// like getColumnIndexMathX.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		// Z needs no crossing and reads the Z combo directly; its default is 2, the third column.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 変換前の点1 X
	 * @return double
	 */
	double getCoordFrom0x() {
		// Parses the current text on each call; when the dialog closed through OK, checkValid has
		// already checked this field with checkDouble.
		return StringUtil.parseDouble(jTextFieldCoordFrom0x.getText());
	}

	/**
	 * 変換前の点1 Y
	 * @return double
	 */
	double getCoordFrom0y() {
		return StringUtil.parseDouble(jTextFieldCoordFrom0y.getText());
	}

	/**
	 * 変換前の点1 Z
	 * @return double
	 */
	double getCoordFrom0z() {
		return StringUtil.parseDouble(jTextFieldCoordFrom0z.getText());
	}

	/**
	 * 変換前の点2 X
	 * @return double
	 */
	double getCoordFrom1x() {
		return StringUtil.parseDouble(jTextFieldCoordFrom1x.getText());
	}

	/**
	 * 変換前の点2 Y
	 * @return double
	 */
	double getCoordFrom1y() {
		return StringUtil.parseDouble(jTextFieldCoordFrom1y.getText());
	}

	/**
	 * 変換前の点2 Z
	 * @return double
	 */
	double getCoordFrom1z() {
		return StringUtil.parseDouble(jTextFieldCoordFrom1z.getText());
	}

	/**
	 * 変換前の点3 X
	 * @return double
	 */
	double getCoordFrom2x() {
		return StringUtil.parseDouble(jTextFieldCoordFrom2x.getText());
	}

	/**
	 * 変換前の点3 Y
	 * @return double
	 */
	double getCoordFrom2y() {
		return StringUtil.parseDouble(jTextFieldCoordFrom2y.getText());
	}

	/**
	 * 変換前の点3 Z
	 * @return double
	 */
	double getCoordFrom2z() {
		return StringUtil.parseDouble(jTextFieldCoordFrom2z.getText());
	}

	/**
	 * 変換後の点1 X
	 * @return double
	 */
	double getCoordTo0x() {
		// The after points pair with the before points by number: From0 matches To0, From1 matches
		// To1 and From2 matches To2.
		return StringUtil.parseDouble(jTextFieldCoordTo0x.getText());
	}

	/**
	 * 変換後の点1 Y
	 * @return double
	 */
	double getCoordTo0y() {
		return StringUtil.parseDouble(jTextFieldCoordTo0y.getText());
	}

	/**
	 * 変換後の点1 Z
	 * @return double
	 */
	double getCoordTo0z() {
		return StringUtil.parseDouble(jTextFieldCoordTo0z.getText());
	}

	/**
	 * 変換後の点2 X
	 * @return double
	 */
	double getCoordTo1x() {
		return StringUtil.parseDouble(jTextFieldCoordTo1x.getText());
	}

	/**
	 * 変換後の点2 Y
	 * @return double
	 */
	double getCoordTo1y() {
		return StringUtil.parseDouble(jTextFieldCoordTo1y.getText());
	}

	/**
	 * 変換後の点2 Z
	 * @return double
	 */
	double getCoordTo1z() {
		return StringUtil.parseDouble(jTextFieldCoordTo1z.getText());
	}

	/**
	 * 変換後の点3 X
	 * @return double
	 */
	double getCoordTo2x() {
		return StringUtil.parseDouble(jTextFieldCoordTo2x.getText());
	}

	/**
	 * 変換後の点3 Y
	 * @return double
	 */
	double getCoordTo2y() {
		return StringUtil.parseDouble(jTextFieldCoordTo2y.getText());
	}

	/**
	 * 変換後の点3 Z
	 * @return double
	 */
	double getCoordTo2z() {
		return StringUtil.parseDouble(jTextFieldCoordTo2z.getText());
	}

	/**
	 * Zも変換する の場合true
	 * @return boolean
	 */
	boolean isTransformXYandZ() {
		// Reports the checkbox as it stands when called; it is not among the fields checkValid
		// looks at.
		return jCheckBoxTransformXYandZ.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 対応点のKML (空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveKml() {
		// Returned as typed; an empty string is the blank case in which no KML is written.
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Adds one to the zero-based index, so the first entry gives system 1 and the ninth gives
		// 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so at most one warning appears
		// per press.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		// All eighteen coordinates must pass checkDouble, in the order before points 1 to 3 and
		// then after points 1 to 3, before OK can succeed.
		if (!SwingUtil.checkDouble(menuName, "変換前の点1 X", jTextFieldCoordFrom0x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点1 Y", jTextFieldCoordFrom0y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点1 Z", jTextFieldCoordFrom0z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点2 X", jTextFieldCoordFrom1x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点2 Y", jTextFieldCoordFrom1y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点2 Z", jTextFieldCoordFrom1z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点3 X", jTextFieldCoordFrom2x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点3 Y", jTextFieldCoordFrom2y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換前の点3 Z", jTextFieldCoordFrom2z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点1 X", jTextFieldCoordTo0x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点1 Y", jTextFieldCoordTo0y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点1 Z", jTextFieldCoordTo0z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点2 X", jTextFieldCoordTo1x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点2 Y", jTextFieldCoordTo1y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点2 Z", jTextFieldCoordTo1z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点3 X", jTextFieldCoordTo2x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点3 Y", jTextFieldCoordTo2y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "変換後の点3 Z", jTextFieldCoordTo2z)) {
			return false;
		}
		// The CSV output path is checked last; the KML path, the checkbox and the combos are not
		// checked here.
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
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's corner by half the size difference; a parent at (0, 0) sized 1000×800
		// with a 600×900 dialog gives (200, −50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right and bottom edges on the screen and max then lifts negatives to 0, so
		// the −50 from the example becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input saves nothing and leaves isOK unchanged; the dialog stays open so the
		// value can be corrected.
		if (!checkValid()) {
			return;
		}
		// Writes the accepted values to the default settings before closing, so the next
		// construction of this dialog loads them.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller, which can then read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing, so the default settings keep what the last OK stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means no file was chosen, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file only replaces the widget values; the default settings change only
		// when OK is pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
