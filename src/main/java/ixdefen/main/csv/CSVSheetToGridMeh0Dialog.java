/*
 * Gathers, in a modal dialog, the settings for building meshes from per-sheet grid CSVs. These are
 * ground and tree inputs (file or folder), an optional CSV naming the sheets, the map level,
 * optional DXF or shapefile polygons limiting the area, mesh size, sampling mode, two elevation
 * corrections and an error-check height. It also gathers mesh and CSV outputs, optional shapefile
 * outputs and optional logs. DialogInit stores every field between runs under the menu name. The
 * constructor builds the components, loads stored settings and packs. OK validates, saves and sets
 * isOK before disposing, after which the getters report the choices, parsing numbers on each call.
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
 * グリッド(.csv)からメッシュ(.meh) の ダイアログ
 */
class CSVSheetToGridMeh0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays plain even without a licence, because it keys the DialogInit settings and heads
	 * validation messages; only the window title gets the notice.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk has validated and saved. Cancel and initialize set it false.
	 * Closing through the frame does not change it, since a JDialog only hides by default.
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
	 * Keeps at most one of file or folder selected. Most browse buttons and isFileOrFolderFile
	 * read it, but the sheet CSV, polygon and whole-log choosers ignore it.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv0 = new JTextField(30);
	private final JButton jButtonOpenCsv0 = new JButton("選択...");
	private final JPanel jPanelOpenCsv0 = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField(30);
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	/**
	 * Optional and never validated. Its browse button always asks for a single file, whatever the
	 * input mode.
	 */
	private final JTextField jTextFieldOpenCsvSheet = new JTextField(30);
	private final JButton jButtonOpenCsvSheet = new JButton("選択...");
	private final JPanel jPanelOpenCsvSheet = new JPanel();
	/**
	 * Keeps at most one map level selected. jbInit selects 2500, and getMapLevel turns the
	 * selection into its number.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Both polygon inputs are optional: checkValid does not look at them.
	 */
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Numeric settings are held as text. Their getters parse the text on every call, and
	 * checkValid tests it only when OK is pressed.
	 */
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * Selects between the Baze0 and center sampling buttons. jbInit selects Baze0, and
	 * isSamplingBaze0 reports it.
	 */
	private final ButtonGroup buttonGroupSampling = new ButtonGroup();
	private final JPanel jPanelSampling = new JPanel();
	private final JRadioButton jRadioButtonSamplingBaze0 = new JRadioButton("図郭の端から (格子点)");
	private final JRadioButton jRadioButtonSamplingCenter = new JRadioButton("メッシュの中心");
	private final JTextField jTextFieldElevationCorrection0 = new JTextField(10);
	private final JPanel jPanelElevationCorrection0 = new JPanel();
	private final JTextField jTextFieldElevationCorrection1 = new JTextField(10);
	private final JPanel jPanelElevationCorrection1 = new JPanel();
	private final JTextField jTextFieldMaxDifference = new JTextField(10);
	private final JPanel jPanelMaxDifference = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveMeh = new JTextField(30);
	private final JButton jButtonSaveMeh = new JButton("選択...");
	private final JPanel jPanelSaveMeh = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JCheckBox jCheckBoxAddHeaderRow = new JCheckBox("CSVにヘッダ(見出し)行を出力");
	/**
	 * The prefix and postfix start empty and are never validated, so an empty string is a normal
	 * value.
	 */
	private final JTextField jTextFieldSavePrefix = new JTextField(10);
	private final JPanel jPanelSavePrefix = new JPanel();
	private final JTextField jTextFieldSavePostfix = new JTextField(10);
	private final JPanel jPanelSavePostfix = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField(30);
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField(30);
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	/**
	 * All four log fields may stay blank; checkValid ignores them.
	 */
	private final JTextField jTextFieldSaveLogWhole = new JTextField(30);
	private final JButton jButtonSaveLogWhole = new JButton("選択...");
	private final JPanel jPanelSaveLogWhole = new JPanel();
	private final JTextField jTextFieldSaveLogSheet = new JTextField(30);
	private final JButton jButtonSaveLogSheet = new JButton("選択...");
	private final JPanel jPanelSaveLogSheet = new JPanel();
	private final JTextField jTextFieldLogPrefix = new JTextField(10);
	private final JPanel jPanelLogPrefix = new JPanel();
	private final JTextField jTextFieldLogPostfix = new JTextField(10);
	private final JPanel jPanelLogPostfix = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param hasLicense ライセンスがない場合false (題名に一部のデータのみ保存と表示)
	 * @param appMediator AppMediator
	 */
	CSVSheetToGridMeh0Dialog(String menuName, boolean hasLicense, AppMediator appMediator) {
		// Set first from the plain name and replaced below when there is no licence, so the notice
		// appears only in the title.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		if (!hasLicense) {
			// Appends the notice to the plain name rather than to the current title, so it is
			// never doubled.
			setTitle(menuName + " (ライセンスなし 一部のデータのみ保存)");
		}
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building is printed only. The constructor still loads settings and
			// packs, so an object is always returned.
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace its defaults: file mode, level 2500,
		// mesh 0.5, corrections 0.0, error height 50.0 and log postfix _log. A null file selects
		// DialogInit's no-argument readFile.
		updateIni(true, null);
		// Packed after loading, so getSize is valid when setLocationToCenter runs.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the caller's setVisible(true) returns only once a handler disposes the dialog or
		// the window is closed.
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
				// The help key is a literal, so renaming the class does not change which help is
				// shown.
				DialogHelp.processHelp("CSVSheetToGridMeh0Dialog");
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
		// The file button starts selected so the mode is defined before any settings load.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv0.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv0.add(new JLabel("地盤のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv0.add(jTextFieldOpenCsv0, BorderLayout.CENTER);
		jPanelOpenCsv0.add(jButtonOpenCsv0, BorderLayout.EAST);
		jButtonOpenCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The ground and tree inputs both read the file/folder choice at click time, so
				// their choosers follow the current mode.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv1.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv1.add(new JLabel("樹木のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		jButtonOpenCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvSheet.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvSheet.add(new JLabel("処理する図郭を指定するCSV (フォルダ指定時、空欄の場合 全部) "), BorderLayout.WEST);
		jPanelOpenCsvSheet.add(jTextFieldOpenCsvSheet, BorderLayout.CENTER);
		jPanelOpenCsvSheet.add(jButtonOpenCsvSheet, BorderLayout.EAST);
		jButtonOpenCsvSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true: the sheet list is a single CSV even when the inputs are
				// folders.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the initial level. Stored settings may replace it in the constructor.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 図郭別のグリッド(数学X,数学Y,Z)のCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six components added below, one of them the header checkbox placed
		// directly. An extra component without raising this count adds a column.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv0);
		jPanelSection0.add(jPanelOpenCsv1);
		jPanelSection0.add(jCheckBoxOpenCsvHasHeader);
		jPanelSection0.add(jPanelOpenCsvSheet);
		jPanelSection0.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("ポリゴンのDXF "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes true for both polygon choosers, so each is picked as a single file in any
				// mode.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("ポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "範囲指定 (空欄の場合 指定なし)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, one for each polygon input.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelOpenDxf);
		jPanelSection1.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection1);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("メッシュの大きさ(メートル) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// This and the other defaults set in jbInit act only when no stored value overrides them
		// in the constructor.
		jTextFieldGridSize.setText("0.5");
		jPanelSampling.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSampling.add(new JLabel("サンプリング"));
		buttonGroupSampling.add(jRadioButtonSamplingBaze0);
		jPanelSampling.add(jRadioButtonSamplingBaze0);
		// Baze0 starts selected, so isSamplingBaze0 is true until the center button or stored
		// settings change it.
		jRadioButtonSamplingBaze0.setSelected(true);
		buttonGroupSampling.add(jRadioButtonSamplingCenter);
		jPanelSampling.add(jRadioButtonSamplingCenter);
		jPanelElevationCorrection0.setLayout(new BorderLayout(0, 0));
		jPanelElevationCorrection0.add(new JLabel("地盤の標高値の微調整値(メートル) "), BorderLayout.WEST);
		jPanelElevationCorrection0.add(jTextFieldElevationCorrection0, BorderLayout.CENTER);
		jTextFieldElevationCorrection0.setText("0.0");
		jPanelElevationCorrection1.setLayout(new BorderLayout(0, 0));
		jPanelElevationCorrection1.add(new JLabel("樹木の標高値の微調整値(メートル) "), BorderLayout.WEST);
		jPanelElevationCorrection1.add(jTextFieldElevationCorrection1, BorderLayout.CENTER);
		jTextFieldElevationCorrection1.setText("0.0");
		jPanelMaxDifference.setLayout(new BorderLayout(0, 0));
		jPanelMaxDifference.add(new JLabel("エラー検査の樹高(メートル) "), BorderLayout.WEST);
		jPanelMaxDifference.add(jTextFieldMaxDifference, BorderLayout.CENTER);
		// The error-check height defaults to 50.0. checkValid requires it to pass
		// checkPositiveDouble.
		jTextFieldMaxDifference.setText("50.0");
		jPanelSection2.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five mesh panels below.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelGridSize);
		jPanelSection2.add(jPanelSampling);
		jPanelSection2.add(jPanelElevationCorrection0);
		jPanelSection2.add(jPanelElevationCorrection1);
		jPanelSection2.add(jPanelMaxDifference);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveMeh.setLayout(new BorderLayout(0, 0));
		jPanelSaveMeh.add(new JLabel("メッシュ(.meh)のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveMeh.add(jTextFieldSaveMeh, BorderLayout.CENTER);
		jPanelSaveMeh.add(jButtonSaveMeh, BorderLayout.EAST);
		jButtonSaveMeh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mesh output follows the input's file/folder mode, as do the CSV and both
				// shapefile outputs below.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveMeh, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVのファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSavePrefix.setLayout(new BorderLayout(0, 0));
		jPanelSavePrefix.add(new JLabel("ファイル名の接頭辞 (フォルダ指定時) "), BorderLayout.WEST);
		jPanelSavePrefix.add(jTextFieldSavePrefix, BorderLayout.CENTER);
		jTextFieldSavePrefix.setText("");
		jPanelSavePostfix.setLayout(new BorderLayout(0, 0));
		jPanelSavePostfix.add(new JLabel("ファイル名の接尾辞 (フォルダ指定時) "), BorderLayout.WEST);
		jPanelSavePostfix.add(jTextFieldSavePostfix, BorderLayout.CENTER);
		jTextFieldSavePostfix.setText("");
		jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.add(new JLabel("ポリラインのシェープファイル(フォルダ) (空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("ポイントのシェープファイル(フォルダ) (空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows: the two required outputs, the header checkbox, the prefix and postfix, and
		// the two optional shapefile outputs.
		jPanelSection3.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection3.add(jPanelSaveMeh);
		jPanelSection3.add(jPanelSaveCsv);
		jPanelSection3.add(jCheckBoxAddHeaderRow);
		jPanelSection3.add(jPanelSavePrefix);
		jPanelSection3.add(jPanelSavePostfix);
		jPanelSection3.add(jPanelSaveShpPolyline);
		jPanelSection3.add(jPanelSaveShpPoint);
		jPanelCenter.add(jPanelSection3);
		jPanelSaveLogWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveLogWhole.add(new JLabel("全体のログのCSV "), BorderLayout.WEST);
		jPanelSaveLogWhole.add(jTextFieldSaveLogWhole, BorderLayout.CENTER);
		jPanelSaveLogWhole.add(jButtonSaveLogWhole, BorderLayout.EAST);
		jButtonSaveLogWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The whole-run log is always chosen as a single CSV file.
				DialogSave.selectSaveCsv(true, jTextFieldSaveLogWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLogSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveLogSheet.add(new JLabel("図郭別のログのフォルダ "), BorderLayout.WEST);
		jPanelSaveLogSheet.add(jTextFieldSaveLogSheet, BorderLayout.CENTER);
		jPanelSaveLogSheet.add(jButtonSaveLogSheet, BorderLayout.EAST);
		jButtonSaveLogSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false so the per-sheet log is always chosen as a folder, independent of
				// the input mode.
				DialogSave.selectSaveCsv(false, jTextFieldSaveLogSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelLogPrefix.setLayout(new BorderLayout(0, 0));
		jPanelLogPrefix.add(new JLabel("図郭別のログのファイル名の接頭辞 "), BorderLayout.WEST);
		jPanelLogPrefix.add(jTextFieldLogPrefix, BorderLayout.CENTER);
		jTextFieldLogPrefix.setText("");
		jPanelLogPostfix.setLayout(new BorderLayout(0, 0));
		jPanelLogPostfix.add(new JLabel("図郭別のログのファイル名の接尾辞 "), BorderLayout.WEST);
		jPanelLogPostfix.add(jTextFieldLogPostfix, BorderLayout.CENTER);
		// The per-sheet log postfix defaults to _log, while the output prefix and postfix default
		// to empty.
		jTextFieldLogPostfix.setText("_log");
		jPanelSection4.setBorder(new TitledBorder(null, "ログ (空欄の場合 出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four log panels.
		jPanelSection4.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection4.add(jPanelSaveLogWhole);
		jPanelSection4.add(jPanelSaveLogSheet);
		jPanelSection4.add(jPanelLogPrefix);
		jPanelSection4.add(jPanelLogPostfix);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made for each call. On read it is filled before the components are
		// set; on write the components are copied in before saving. Swapping either order would
		// apply or save stale values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A chosen file is read by absolute path, with the land report from appMediator.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every key is the field name as a literal, so renaming a key orphans its stored value.
		// Each radio button of the three groups has its own key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv0, "jTextFieldOpenCsv0", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvHasHeader, "jCheckBoxOpenCsvHasHeader", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvSheet, "jTextFieldOpenCsvSheet", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		// Numeric fields are stored as raw text. The settings-save button writes them without
		// validation, so a loaded value can still fail checkValid on OK.
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonSamplingBaze0, "jRadioButtonSamplingBaze0", isRead);
		dialogInit.updateIni(jRadioButtonSamplingCenter, "jRadioButtonSamplingCenter", isRead);
		dialogInit.updateIni(jTextFieldElevationCorrection0, "jTextFieldElevationCorrection0", isRead);
		dialogInit.updateIni(jTextFieldElevationCorrection1, "jTextFieldElevationCorrection1", isRead);
		dialogInit.updateIni(jTextFieldMaxDifference, "jTextFieldMaxDifference", isRead);
		dialogInit.updateIni(jTextFieldSaveMeh, "jTextFieldSaveMeh", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jCheckBoxAddHeaderRow, "jCheckBoxAddHeaderRow", isRead);
		dialogInit.updateIni(jTextFieldSavePrefix, "jTextFieldSavePrefix", isRead);
		dialogInit.updateIni(jTextFieldSavePostfix, "jTextFieldSavePostfix", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveLogWhole, "jTextFieldSaveLogWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveLogSheet, "jTextFieldSaveLogSheet", isRead);
		dialogInit.updateIni(jTextFieldLogPrefix, "jTextFieldLogPrefix", isRead);
		dialogInit.updateIni(jTextFieldLogPostfix, "jTextFieldLogPostfix", isRead);
		// The write goes out only after all thirty components are copied in, so the stored file
		// always holds one complete set.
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
		// Call before each showing. Otherwise a true from an earlier OK remains, and a window
		// close would read as OK.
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
	 * 地盤のファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv0() {
		return jTextFieldOpenCsv0.getText();
	}

	/**
	 * 樹木のファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	/**
	 * 1行目はヘッダ(見出し)行 の場合true
	 * @return boolean
	 */
	boolean isOpenCsvHasHeader() {
		return jCheckBoxOpenCsvHasHeader.isSelected();
	}

	/**
	 * 処理する図郭を指定するCSV (フォルダ指定時、空欄の場合 全部)
	 * @return String
	 */
	String getOpenCsvSheet() {
		return jTextFieldOpenCsvSheet.getText();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Tests the levels from smallest up. Selecting 5000 fails the first three tests and
		// returns 5000. Any state in which none of the first four is selected returns 10000,
		// including one with no button selected.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		return 10000;
	}

	/**
	 * ポリゴンのDXF
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * ポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * メッシュの大きさ(メートル)
	 * @return double
	 */
	double getGridSize() {
		// Parses the current text with StringUtil.parseDouble and does no check of its own. After
		// an accepted OK the text has passed checkPositiveDouble, and the default "0.5" gives 0.5.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 図郭の端から (格子点) の場合true
	 * @return boolean
	 */
	boolean isSamplingBaze0() {
		// False means the center button is selected, given that the group keeps one of the two
		// selected.
		return jRadioButtonSamplingBaze0.isSelected();
	}

	/**
	 * 地盤の標高値の微調整値(メートル)
	 * @return double
	 */
	double getElevationCorrection0() {
		// Unlike the mesh size and error height, both corrections are validated with checkDouble
		// rather than checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldElevationCorrection0.getText());
	}

	/**
	 * 樹木の標高値の微調整値(メートル)
	 * @return double
	 */
	double getElevationCorrection1() {
		return StringUtil.parseDouble(jTextFieldElevationCorrection1.getText());
	}

	/**
	 * エラー検査の樹高(メートル)
	 * @return double
	 */
	double getMaxDifference() {
		// Parsed on each call like the other numbers. With the default text it returns 50.0.
		return StringUtil.parseDouble(jTextFieldMaxDifference.getText());
	}

	/**
	 * メッシュ(.meh)のファイル(フォルダ)
	 * @return String
	 */
	String getSaveMeh() {
		return jTextFieldSaveMeh.getText();
	}

	/**
	 * CSVのファイル(フォルダ)
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * CSVにヘッダ(見出し)行を出力 の場合true
	 * @return boolean
	 */
	boolean isAddHeaderRow() {
		return jCheckBoxAddHeaderRow.isSelected();
	}

	/**
	 * ファイル名の接頭辞 (フォルダ指定時)
	 * @return String
	 */
	String getSavePrefix() {
		// Returned exactly as typed, empty by default.
		return jTextFieldSavePrefix.getText();
	}

	/**
	 * ファイル名の接尾辞 (フォルダ指定時)
	 * @return String
	 */
	String getSavePostfix() {
		return jTextFieldSavePostfix.getText();
	}

	/**
	 * ポリラインのシェープファイル(フォルダ) (空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * ポイントのシェープファイル(フォルダ) (空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * 全体のログのCSV
	 * @return String
	 */
	String getSaveLogWhole() {
		// May be empty, since checkValid never requires a log.
		return jTextFieldSaveLogWhole.getText();
	}

	/**
	 * 図郭別のログのフォルダ
	 * @return String
	 */
	String getSaveLogSheet() {
		return jTextFieldSaveLogSheet.getText();
	}

	/**
	 * 図郭別のログのファイル名の接頭辞
	 * @return String
	 */
	String getLogPrefix() {
		return jTextFieldLogPrefix.getText();
	}

	/**
	 * 図郭別のログのファイル名の接尾辞
	 * @return String
	 */
	String getLogPostfix() {
		// Returned as typed. Clearing the field gives an empty postfix rather than the _log
		// default.
		return jTextFieldLogPostfix.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Runs in screen order and returns at the first failure, so only one message appears. The
		// required fields are both inputs, the mesh size, both corrections, the error height, and
		// the mesh and CSV outputs. The sheet CSV, polygons, shapefiles, prefixes, postfixes and
		// logs may be blank.
		if (!SwingUtil.checkString(menuName, "地盤のファイル(フォルダ)", jTextFieldOpenCsv0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "樹木のファイル(フォルダ)", jTextFieldOpenCsv1)) {
			return false;
		}
		// The mesh size and error height go through checkPositiveDouble, and the two corrections
		// below through checkDouble.
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュの大きさ(メートル)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "地盤の標高値の微調整値(メートル)", jTextFieldElevationCorrection0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "樹木の標高値の微調整値(メートル)", jTextFieldElevationCorrection1)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "エラー検査の樹高(メートル)", jTextFieldMaxDifference)) {
			return false;
		}
		// The mesh and CSV outputs are the only outputs that must be filled in. The shapefile
		// outputs are not checked.
		if (!SwingUtil.checkString(menuName, "メッシュ(.meh)のファイル(フォルダ)", jTextFieldSaveMeh)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVのファイル(フォルダ)", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads getSize, so the dialog must be packed first, as the constructor does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's corner by half the size difference. A parent at (100, 50) sized
		// 800x600 with a 600x700 dialog gives (200, 0), because the height difference −100 halves
		// to −50.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on a 1920x1080 screen. x = 1500 with width 600 becomes 1320. A dialog
		// wider than the screen makes min negative, and max gives 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Returns with the dialog open and nothing saved, so rejected input never replaces stored
		// settings.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		// Set before dispose so that the caller, resuming when the modal dialog closes, reads
		// true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cleared before dispose so the resuming caller reads false even after an earlier OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file does nothing. Otherwise the settings are written without validation, and the
		// dialog stays open with isOK unchanged.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Replaces every component's value from the chosen file. Nothing is validated until OK.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
