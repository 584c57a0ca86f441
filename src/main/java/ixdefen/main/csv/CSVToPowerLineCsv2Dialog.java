/*
 * Collects the settings for a batch step that reads a point file and a CSV giving the power-line
 * extraction range, then writes extracted points, error CSVs and a polyline DXF into chosen
 * folders. The constructor builds the widgets and fills the three column combo boxes with
 * defaults. It then loads saved values through DialogInit, so stored settings replace those
 * defaults. The dialog is modal: the caller shows it, and once it closes reads isOK and the
 * package-level getters, which read straight from the widgets. OK checks the three required paths,
 * writes every setting back through the same key list used for reading, and closes; Cancel closes
 * without writing.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

class CSVToPowerLineCsv2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	//処理一覧文字列
	private String menuName;
	//ClassName文字列
	private String classNameAction;
	//メイン クラス
	private AppMediator appMediator;
	//OK？
	private boolean isOK;

	/**
	 * The selected index of each of these three combo boxes is handed out unchanged by the column
	 * getters below, so the item order that SwingUtil sets up defines what each index means.
	 */
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox(); // Y(測量座標)
	private final JComboBox jComboBoxCoordXYX = new JComboBox(); // X(測量座標)

	/**
	 * These text fields are the only store for the paths: the browse buttons write into them, and
	 * the getters and checkValid read them back.
	 */
	private final JTextField jTextFieldOpenCsv2 = new JTextField();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JTextField jTextFieldOpenCsv1 = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();;
	private final JButton jButtonCancel = new JButton();;
	private final JPanel jPanelOpenCsv2 = new JPanel();;
	private final JButton jButtonOpenCsv2 = new JButton();;
	private final BorderLayout bl_jPanelOpenCsv2 = new BorderLayout();;
	private final BorderLayout bl_jPanelSaveCsv0 = new BorderLayout();;
	private final JButton jButtonSaveCsv0 = new JButton();;
	private final JPanel jPanelSaveCsv0 = new JPanel();;
	private final ButtonGroup buttonGroupFileOrFolder2 = new ButtonGroup();;
	private final JButton jButtonInitSave = new JButton();;
	private final JButton jButtonInitOpen = new JButton();;
	private final JLabel jLabelCoordXYY = new JLabel(); // Y(測量座標)
	private final GridLayout gridLayout3 = new GridLayout(); // 座標値の列
	private final JLabel jLabelCoordXYX = new JLabel(); // X(測量座標)
	private final JPanel jPanelCoordXYMain = new JPanel(); // 座標値の列
	private final JLabel jLabelCoordXYZ = new JLabel(); // 標高値(m)
	private final GridLayout gridLayout8 = new GridLayout(); // その他（オプション）
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox(); // その他（オプション）
	private final JPanel jPanelOption = new JPanel(); // その他（オプション）
	private final JPanel jPanelFormat = new JPanel(); // 拡張子
	private final GridLayout gridLayout4 = new GridLayout(); // 拡張子
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(); // 拡張子
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(); // 拡張子
	private final ButtonGroup buttonGroupFormat = new ButtonGroup(); // 拡張子
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(); // 拡張子
	private final JPanel jPanelFileOrFolder2 = new JPanel(); // ポイントファイルのファイル/フォルダ指定
	private final JRadioButton jRadioButtonFileOrFolderFile2 = new JRadioButton("ファイルを指定"); // ポイントファイルのファイル/フォルダ指定
	private final JRadioButton jRadioButtonFileOrFolderFolder2 = new JRadioButton("フォルダを指定"); // ポイントファイルのファイル/フォルダ指定
	private final JButton jButtonOpenCsv1 = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final ButtonGroup buttonGroupCsvFormat = new ButtonGroup();
	private final ButtonGroup buttonGroupDxfFormat = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel(""); // スペーサ ラベル
	private final JLabel jLabelSpace1 = new JLabel(""); // スペーサ ラベル
	private final JLabel jLabelSpace2 = new JLabel(""); // スペーサ ラベル
	private final JPanel jPanelFileOrFolder1 = new JPanel(); // 電線抽出範囲指定CSVファイルのファイル/フォルダ指定
	private final JRadioButton jRadioButtonFileOrFolderFile1 = new JRadioButton("ファイルを指定"); // 電線抽出範囲指定CSVファイルのファイル/フォルダ指定
	private final JRadioButton jRadioButtonFileOrFolderFolder1 = new JRadioButton("フォルダを指定"); // 電線抽出範囲指定CSVファイルのファイル/フォルダ指定
	private final ButtonGroup buttonGroupFileOrFolder1 = new ButtonGroup();
	private final JPanel jPanelSaveDxfSetting = new JPanel();
	private final JLabel jLabelLayerName = new JLabel("レイヤ名 = ");
	private final JTextField jTextFieldSaveDxfLayerName = new JTextField();
	private final JLabel jLabelSaveDxfColorNumber = new JLabel("色番号 = ");
	private final JTextField jTextFieldSaveDxfColorNumber = new JTextField();
	private final JPanel jPanelSaveCsv1 = new JPanel(); // CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（ｴﾗｰ）
	private final JTextField jTextFieldSaveCsv1 = new JTextField(); // CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（ｴﾗｰ）
	private final JButton jButtonSaveCsv1 = new JButton(); // CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（ｴﾗｰ）

	/**
	 * コンストラクタ
	 * @param menuName
	 * @param classNameAction
	 * @param file
	 * @param appMediator
	 */
	CSVToPowerLineCsv2Dialog(
				String menuName
			, 	String classNameAction
			,	File file
			,	AppMediator appMediator
	) {
		this.setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// jbInit must run before initComboBox and the settings read, because both act on
			// components that jbInit creates and places. If it throws, the stack trace is printed
			// and construction goes on with whatever was built.
			jbInit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//コンボボックスの初期化
		initComboBox();
		//初期ファイル読み込み
		this.updateIni(true, file);
	}
	
	// Component initialization
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		// Every button and radio listener in this method only forwards to a method of this dialog
		// or to a helper, so the behaviour lives in the process and updateEnabled methods.
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible(true) blocks the caller until processButtonOK or
		// processButtonCancel calls dispose, which is what lets the caller check isOK right after
		// showing the dialog.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelFormat.setBorder(
				new TitledBorder(
					null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormat.setLayout(gridLayout4);
		// With rows set to 0 the column count governs, so the three extension radio buttons sit on
		// one row of three.
		gridLayout4.setColumns(3);
		gridLayout4.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		// The .dat button gets its label later, beside the button-group setup; like the other two,
		// its listener only calls updateEnabled.
		jRadioButtonFormatDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		jTextFieldOpenCsv2.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv2.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル(.csv .txt .dat .sim)入力", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelOpenCsv2.setLayout(bl_jPanelOpenCsv2);
		jButtonOpenCsv2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The file-or-folder choice for the point file is read when the button is clicked
				// and passed in, together with the text field the chooser fills and the land frame
				// as parent.
				DialogOpen.selectOpenAny(
						jRadioButtonFileOrFolderFile2.isSelected()
						, jTextFieldOpenCsv2
						, appMediator.getLandFrame()
				);
			}
		});
		// Fourteen rows match the fourteen children added below, in this order: range choice,
		// range file, spacer, point choice, point file, extension, columns, options, spacer,
		// extract folder, error folder, spacer, DXF settings, DXF folder. A GridLayout with a
		// fixed row count adds columns when more components arrive, so a fifteenth child would
		// split the dialog into two columns unless this count is raised.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelFileOrFolder1.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "電線抽出範囲指定CSVファイルについて、ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelFileOrFolder1);
		jPanelFileOrFolder1.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
		jRadioButtonFileOrFolderFile1.setSelected(true);
		jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
		jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "電線抽出範囲指定CSVファイル", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenCsv1.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenCsv1.setColumns(10);
		panel.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jButtonOpenCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Unlike the point-file chooser, this uses the CSV open helper with 0 as its third
				// argument, and takes its file-or-folder flag from the range-file radio buttons
				// rather than the point-file ones.
				DialogOpen.selectOpenCsv(
						jRadioButtonFileOrFolderFile1.isSelected()
						,	jTextFieldOpenCsv1
						, 0
						, appMediator.getLandFrame()
				);
			}
		});
		jButtonOpenCsv1.setText("選択...");
		panel.add(jButtonOpenCsv1, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelFileOrFolder2.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイルについて、ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelFileOrFolder2);
		jPanelFileOrFolder2.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder2.add(jRadioButtonFileOrFolderFile2);
		// Only the point-file radio buttons and the extension buttons are wired to updateEnabled;
		// the range-file pair has no listener.
		jRadioButtonFileOrFolderFile2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile2.setSelected(true);
		jPanelFileOrFolder2.add(jRadioButtonFileOrFolderFile2);
		buttonGroupFileOrFolder2.add(jRadioButtonFileOrFolderFolder2);
		jRadioButtonFileOrFolderFolder2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder2.add(jRadioButtonFileOrFolderFolder2);
		jButtonOpenCsv2.setText("選択...");
		jPanelOpenCsv2.add(jTextFieldOpenCsv2, BorderLayout.CENTER);
		jPanelOpenCsv2.add(jButtonOpenCsv2, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv2);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jPanelFormat);
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("Y(測量座標)");
		// Six columns fit the three label and combo pairs on a single row, in X, Y, elevation
		// order.
		gridLayout3.setColumns(6);
		gridLayout3.setRows(0);
		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYX.setText("X(測量座標)");
		jPanelCoordXYMain.setBorder(
				new TitledBorder(
					null
					, "座標値の列"
					, TitledBorder.LEADING
					, TitledBorder.TOP
					, null
					, null
					)
				);
		jPanelCoordXYMain.setLayout(gridLayout3);
		jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYZ.setText("標高値(m)　");
		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null); // Y(測量座標)
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null); // Y(測量座標)
		jPanelCoordXYMain.add(jLabelCoordXYZ, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);
		jPanelCenter.add(jPanelCoordXYMain);
		gridLayout8.setColumns(1);
		jCheckBoxHasHeader.setText("一行目はヘッダ");
		jPanelOption.setBorder(
				new TitledBorder(
					null
					, "その他"
					, TitledBorder.LEADING
					, TitledBorder.TOP
					, null
					, null
					)
				);
		jPanelOption.setLayout(gridLayout8);
		jPanelCenter.add(jPanelOption);
		jPanelOption.add(jCheckBoxHasHeader, null);
		// The south panel holds OK, Cancel, save settings and open settings, with Help added at
		// the end of jbInit.
		jPanelSouth.add(jButtonOK,null);
		jPanelSouth.add(jButtonCancel,null);
		jPanelSouth.add(jButtonInitSave,null);
		jPanelSouth.add(jButtonInitOpen,null);
		this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace1);
		jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv0.setText("選択...");
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The save choosers pass false as the first flag where the open choosers pass the
				// file-or-folder radio state, and they write the chosen path into their own text
				// field.
				DialogSave.selectSaveCsv(
							false
						, 	jTextFieldSaveCsv0
						,	0
						,	appMediator.getLandFrame()
				);
			}
		});
		jPanelSaveCsv0.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル出力フォルダ（抽出）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelSaveCsv0.setLayout(bl_jPanelSaveCsv0);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelSaveCsv1.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル出力フォルダ（エラー）", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		// ＣＳＶ出力用ﾌｫﾙﾀﾞ（ｴﾗｰ）
		jPanelCenter.add(jPanelSaveCsv1);
		jPanelSaveCsv1.setLayout(new BorderLayout());
		jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		// The error-folder chooser uses the same CSV save helper and arguments as the
		// extraction-folder chooser; only the target field differs.
		jButtonSaveCsv1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DialogSave.selectSaveCsv(
							false
						, 	jTextFieldSaveCsv1
						,	0
						,	appMediator.getLandFrame()
				);
			}
		});
		jButtonSaveCsv1.setText("選択...");
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveDxfSetting.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力DXFの内容、色番号は１から２５５まで", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelSaveDxfSetting);
		// Six columns with four children gives one row whose last two cells stay empty, keeping
		// each label and field pair to a third of the width.
		jPanelSaveDxfSetting.setLayout(new GridLayout(0, 6, 0, 0));
		jLabelLayerName.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSaveDxfSetting.add(jLabelLayerName);
		// "電力線" and "4" are only starting values; the read of saved settings in the constructor
		// may replace them.
		jTextFieldSaveDxfLayerName.setText("電力線");
		jTextFieldSaveDxfLayerName.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfSetting.add(jTextFieldSaveDxfLayerName);
		jLabelSaveDxfColorNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSaveDxfSetting.add(jLabelSaveDxfColorNumber);
		jTextFieldSaveDxfColorNumber.setText("4");
		jTextFieldSaveDxfColorNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfSetting.add(jTextFieldSaveDxfColorNumber);
		jPanelSaveDxf.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのDXFファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DialogSave.selectSaveDxf(
							false
						, 	jTextFieldSaveDxf
						,	0
						,	appMediator.getLandFrame()
				);
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		// ヘルプボタン
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this literal string, not by the class object, so
				// renaming the class leaves the lookup unchanged.
				DialogHelp.processHelp("CSVToPowerLineCsv2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	// コンボボックスの初期化
	private void initComboBox() {
		// The shared helper fills each combo, then X, Y and elevation default to the first, second
		// and third entries. setSelectedIndex throws IllegalArgumentException for an index out of
		// range, so the helper must leave at least three items. This runs before the constructor's
		// settings read so that saved selections override these defaults.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
	}

	// initファイル読み書き（読み込み：true、書き出し：false）
	void updateIni(
				boolean isRead
			,	File file
	) {
		// A fresh DialogInit is made on each call, keyed by menu name and action class name.
		// Reading loads the file before the per-widget calls copy values into the widgets. Writing
		// runs those same calls first to collect widget values, and saves only afterwards. The
		// read block must therefore stay above the calls and the save block below them.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		//読み込み
		if (isRead) {
			// A null file uses the no-argument read, as the constructor does when it gets no file.
			// A chosen file is read by its absolute path, with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(
					file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		//電線抽出範囲指定
		dialogInit.updateIni(
				this.jRadioButtonFileOrFolderFile1
			,	"jRadioButtonFileOrFolderFile1"
			,	isRead
		);
		// Each key string equals the field name, and reading and writing share these calls. A
		// renamed key stops matching values saved earlier under the old name. Both radio buttons
		// of a group are stored under separate keys.
		dialogInit.updateIni(
				this.jRadioButtonFileOrFolderFolder1
			,	"jRadioButtonFileOrFolderFolder1"
			,	isRead
		);
		dialogInit.updateIni(
				this.jTextFieldOpenCsv1
			,	"jTextFieldOpenCsv1"
			,	isRead
		);
		//入力ポイントファイル
		dialogInit.updateIni(
				this.jRadioButtonFileOrFolderFile2
			,	"jRadioButtonFileOrFolderFile2"
			,	isRead
		);
		dialogInit.updateIni(
				this.jRadioButtonFileOrFolderFolder2
			,	"jRadioButtonFileOrFolderFolder2"
			,	isRead
		);
		dialogInit.updateIni(
				this.jTextFieldOpenCsv2
			,	"jTextFieldOpenCsv2"
			,	isRead
		);
		//入力ポイントファイル形式
		dialogInit.updateIni(
				this.jRadioButtonFormatCsv
			,	"jRadioButtonFormatCsv"
			,	isRead
		);
		dialogInit.updateIni(
				this.jRadioButtonFormatTxt
			,	"jRadioButtonFormatTxt"
			,	isRead
		);
		dialogInit.updateIni(
				this.jRadioButtonFormatDat
			,	"jRadioButtonFormatDat"
			,	isRead
		);
		//数値列番号
		dialogInit.updateIni(
				this.jComboBoxCoordXYX
			,	"jComboBoxCoordXYX"
			,	null
			,	isRead
		);
		// Combo boxes go through a four-argument overload, and all three pass null as its third
		// argument.
		dialogInit.updateIni(
				this.jComboBoxCoordXYY
			,	"jComboBoxCoordXYY"
			,	null
			,	isRead
		);
		dialogInit.updateIni(
				this.jComboBoxCoordXYZ
			,	"jComboBoxCoordXYZ"
			,	null
			,	isRead
		);
		//一行目はヘッダ
		dialogInit.updateIni(
				this.jCheckBoxHasHeader
			,	"jCheckBoxHasHeader"
			,	isRead
		);
		//CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（抽出）
		dialogInit.updateIni(
				this.jTextFieldSaveCsv0
			,	"jTextFieldSaveCsv0"
			,	isRead
		);
		//CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（エラー）
		dialogInit.updateIni(
				this.jTextFieldSaveCsv1
			,	"jTextFieldSaveCsv1"
			,	isRead
		);
		//出力DXFのレイヤ名
		dialogInit.updateIni(
				this.jTextFieldSaveDxfLayerName
			,	"jTextFieldSaveDxfLayerName"
			,	isRead
		);
		//出力DXFの色番号
		dialogInit.updateIni(
				this.jTextFieldSaveDxfColorNumber
			,	"jTextFieldSaveDxfColorNumber"
			,	isRead
		);
		//ポリラインDXFファイル出力フォルダ
		dialogInit.updateIni(
				this.jTextFieldSaveDxf
			,	"jTextFieldSaveDxf"
			,	isRead
		);
		// 書き出し
		if (!isRead) {
			// With a null file, as from processButtonOK, the no-argument saveFile is used;
			// processButtonInitSave passes the file the user picked.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(
					file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a read, the enabled states are refreshed to follow the loaded radio buttons; a
			// write leaves the widgets untouched.
			this.updateEnabled();
		}
	}

	// enabled設定（現在は何もしない）
	private void updateEnabled() {
	}

	// 初期化
	void initialize() {
		//有効無効
		this.updateEnabled();
		//isOK
		this.isOK = false;
	}
	
	// OK/Cancel
	boolean isOK() {
		// False from construction, or after initialize, until OK passes validation; Cancel sets it
		// back to false.
		return this.isOK;
	}

//電線抽出範囲指定CSVファイルがファイル指定？
	boolean isFileOrFolderFile1(
	) {
		// Like every getter below, this reads the live widget, so after dispose it still returns
		// the state the user left.
		return this.jRadioButtonFileOrFolderFile1.isSelected();
	}

//電線抽出範囲指定CSVファイル
	String getOpenCsv1(
	) {
		 return this.jTextFieldOpenCsv1.getText();
	}

//入力ポイントファイルがファイル指定？
	boolean isFileOrFolderFile2(
	) {
		return this.jRadioButtonFileOrFolderFile2.isSelected();
	}

//入力ポイントファイル
	String getOpenCsv2(
	) {
		return this.jTextFieldOpenCsv2.getText();
	}

//拡張子
	boolean isFormatCsv(
	) {
		return this.jRadioButtonFormatCsv.isSelected();
	}
	boolean isFormatTxt(
	) {
		return this.jRadioButtonFormatTxt.isSelected();
	}
	boolean isFormatDat(
	) {
		return this.jRadioButtonFormatDat.isSelected();
	}


//ｺﾝﾎﾞﾎﾞｯｸｽの列選択
	//Y(数学座標) = X(測量座標)の列
	int getColumnIndexMathY(
	) {
		// The survey X combo is returned as the mathematical Y column, and getColumnIndexMathX
		// returns the survey Y combo. Swapping these two bodies would transpose every point's
		// coordinates.
		return this.jComboBoxCoordXYX.getSelectedIndex();
	}
	//X(数学座標) = Y(測量座標)の列
	int getColumnIndexMathX(
	) {
		return this.jComboBoxCoordXYY.getSelectedIndex();
	}
	//Z(標高値)
	int getColumnIndexMathZ(
	) {
		// Elevation needs no axis swap, so the elevation combo maps straight to Z.
		return this.jComboBoxCoordXYZ.getSelectedIndex();
	}

//一行目はヘッダ？
	boolean hasHeader(
	) {
		return this.jCheckBoxHasHeader.isSelected();
	}

//CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（抽出）
	String getSaveCsv0(
	) {
		return this.jTextFieldSaveCsv0.getText();
	}

//CSVﾌｧｲﾙ出力ﾌｫﾙﾀﾞ（エラー）
	String getSaveCsv1(
	) {
		return this.jTextFieldSaveCsv1.getText();
	}

//出力DXFのレイヤ名
	String getSaveDxfLayerName(
	) {
		return this.jTextFieldSaveDxfLayerName.getText();
	}

//出力DXFの色番号（不正な場合は7）
	int getSaveDxfColorNumber(
			final
				Reportable reportable
	) {
		// Every invalid case falls back to 7 with a warning, checked in turn: null text, empty
		// text, non-integer text, then an integer outside 1 to 255. For example, "300" passes the
		// integer check, parses to 300, fails the range test and yields 7, while "12" returns 12.
		// A caller can tell a typed 7 from a fallback only through the reported warning.
		String saveDxfColorNumber = this.jTextFieldSaveDxfColorNumber.getText();
		if (saveDxfColorNumber == null) {
			reportable.report(
					Reportable.WARNING,
					"ダイアログでDXFの色番号が空白です"
			);
			return 7;
		}
		if (saveDxfColorNumber.length() == 0) {
			reportable.report(
					Reportable.WARNING,
					"ダイアログでDXFの色番号が空白です"
			);
			return 7;
		}
		if (!StringUtil.isIntegerNumber(saveDxfColorNumber)) {
			reportable.report(
					Reportable.WARNING,
					"ダイアログでDXFの色番号が整数値ではありません "
							+ saveDxfColorNumber
			);
			return 7;
		}
		
		int colorNumber = StringUtil.parseInt(saveDxfColorNumber);
		// Both bounds are inclusive: 1 and 255 are accepted, 0 and 256 are not.
		if ( colorNumber < 1 || 255 < colorNumber ) {
			reportable.report(
					Reportable.WARNING,
					"ダイアログでDXFの色番号が1から255の範囲ではありません "
							+ saveDxfColorNumber
			);
			return 7;
		}
		return colorNumber;
	}
	
//ポリラインのDXFファイル出力フォルダ
	String getSaveDxf(
	) {
		return this.jTextFieldSaveDxf.getText();
	}

	//入力チェック
	private boolean checkValid(
	) {
		//必須入力
		if (!SwingUtil.checkString(
				this.menuName, "入力ポイントファイル"
			, this.jTextFieldOpenCsv2
		)) {
			// The checks run in order (point file, range file, extraction output folder) and stop
			// at the first failure, so only one problem is flagged per click. The error CSV
			// folder, DXF folder, layer name and color number are not required here.
			return false;
		}
		//必須入力
		if (!SwingUtil.checkString(
				this.menuName, "電線抽出範囲指定入力ファイル"
			, this.jTextFieldOpenCsv1
		)) {
			return false;
		}
		//必須入力
		if (!SwingUtil.checkString(
				this.menuName, "抽出した点のCSVファイル出力フォルダ"
			, this.jTextFieldSaveCsv0
		)) {
			return false;
		}
		return true;
	}
	
	// 中央に表示
	void setLocationToCenter(JFrame jFrameMain){
		//画面サイズの取得
		Dimension rs = this.getSize();
		// Centers the dialog on the main frame, then clamps it to the screen. For a 400x300 dialog
		// over an 800x600 frame at (100, 50), the offset is (200, 150), giving (300, 200). On a
		// 1920x1080 screen, min(300, 1520) leaves x at 300. A dialog larger than its frame gets a
		// negative offset, and the max with 0 keeps its top-left corner on screen. Call it after
		// the size is set, since it uses the current size.
		Dimension rpf = jFrameMain.getSize();
		Dimension rsc = this.getToolkit().getScreenSize();
		Point lp =jFrameMain.getLocation();
		//中央に配置するように移動
		lp.translate(
			(rpf.width - rs.width)/2,(rpf.height - rs.height)/2);
		//画面からはみ出さないようにする
		lp.x = Math.max(0, Math.min(lp.x, rsc.width - this.getSize().width));
		lp.y = Math.max(0, Math.min(lp.y, rsc.height - this.getSize().height));
		//移動
		this.setLocation(lp.x,lp.y);
	}

	// OKボタン
	private void processButtonOK() {
		//入力値チェック
		if (!this.checkValid()) {
			// Invalid input leaves the dialog open with isOK unchanged and nothing saved.
			// Otherwise the settings are written before isOK is set and the dialog disposed.
			return;
		}
		//書き出し
		this.updateIni(false, null);
		//isOK
		this.isOK = true;
		//終了
		this.dispose();
	}

	// キャンセルボタン
	private void processButtonCancel() {
		//isOK
		this.isOK = false;
		//終了
		this.dispose();
	}

	// 設定を保存
	private void processButtonInitSave() {
		// A null result means no file was picked, and nothing is written.
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file != null) {
			//書き出し
			this.updateIni(false, file);
		}
	}

	// 設定を開く
	private void processButtonInitOpen() {
		// Opening runs the same read path as the constructor, including the enabled-state refresh,
		// so widget values change only when a file was picked.
		File file = DialogInit.getFileOpen(this.menuName, this);
		if (file != null) {
			//読み込み
			this.updateIni(true, file);
		}
	}

}
