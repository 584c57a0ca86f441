/*
 * A modal Swing dialog that collects the settings for a job comparing a past (baseline) elevation
 * TIFF with a present one and writing the embankment and deposition squares, and the polygons
 * joined from them, as shapefile, DXF and KML outputs. The constructor builds the layout, fills
 * the coordinate-system list and then loads saved settings through updateIni(true, ...), which
 * also syncs which fields are enabled. OK checks the two TIFF paths, saves the current values
 * through updateIni(false, null), sets isOK and disposes, which ends the caller's modal wait. The
 * caller then reads isOK and the package-private getters, which turn widget state into numbers,
 * paths, or null for unchecked optional outputs.
 */
package ixdefen.main.tif;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class TIFFElevToEmbankment0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used in the window title, as the DialogInit section name, in the settings-file chooser and
	 * as the heading of validation messages.
	 */
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit instance, so it is part of how saved settings are
	 * looked up and stored.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that parents every file chooser and the land report used when
	 * settings are read from or written to an explicitly chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation passes; Cancel and initialize set it
	 * false, and closing the window with the frame button disposes without changing it.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor, not in jbInit;
	 * getCoordSystemNumber reports the selected index plus one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenTifPast = new JTextField();
	private final JTextField jTextFieldOpenTifPresent = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenTifPast = new JPanel();
	private final BorderLayout bl_jPanelOpenTifPast = new BorderLayout();
	private final JButton jButtonOpenTifPast = new JButton();
	private final JButton jButtonOpenTifPresent = new JButton();
	private final BorderLayout bl_jPanelOpenTifPresent = new BorderLayout();
	private final JPanel jPanelOpenTifPresent = new JPanel();
	private final JPanel jPanelSaveShpEmbankmentSquare = new JPanel();
	private final JTextField jTextFieldSaveShpEmbankmentSquare = new JTextField();
	/**
	 * The empty labels act as blank rows in the single-column grid of jPanelCenter, separating
	 * groups of settings.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKmlEmbankmentPolygon = new JPanel();
	private final JTextField jTextFieldSaveKmlEmbankmentPolygon = new JTextField();
	private final JButton jButtonSaveKmlEmbankmentPolygon = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * The digits in these grid-size names give the spacing in millimetres: 00100 is labelled 10cm
	 * and getGridSize returns 0.1, and 02500 is labelled 2.5m and returns 2.5.
	 */
	private final JRadioButton jRadioButtonGridSize00100 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize00200 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize00500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize01000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize02000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize05000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize10000 = new JRadioButton();
	private final JPanel jPanelEmbankmentHeight = new JPanel();
	private final JTextField jTextFieldEmbankmentHeight = new JTextField();
	private final JPanel jPanelSaveShpEmbankmentPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpEmbankmentPolygon = new JTextField();
	private final JButton jButtonSaveShpEmbankmentPolygon = new JButton();
	private final JPanel jPanelSaveDxfEmbankmentSquare = new JPanel();
	private final JTextField jTextFieldSaveDxfEmbankmentSquare = new JTextField();
	private final JButton jButtonSaveDxfEmbankmentSquare = new JButton();
	private final JCheckBox jCheckBoxSaveShpEmbankmentPolygon = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveKmlEmbankmentPolygon = new JCheckBox("");
	private final JPanel jPanelRemoveAlone = new JPanel();
	private final JCheckBox jCheckBoxRemoveAlone = new JCheckBox("単独の正方形は除く");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelEmbankmentPolygonArea = new JPanel();
	private final JTextField jTextFieldEmbankmentPolygonArea = new JTextField();
	private final JCheckBox jCheckBoxEmbankmentPolygonArea = new JCheckBox("");
	private final JLabel jLabelEmbankmentPolygonArea = new JLabel("平方メートル以上を出力する");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JCheckBox jCheckBoxOpenAny = new JCheckBox("");
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton();
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlace01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonDecimalPlace02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDecimalPlace03 = new JRadioButton("3");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JRadioButton jRadioButtonDecimalPlace04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecimalPlace05 = new JRadioButton("5");
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	/**
	 * Declared last, but jbInit adds it to the panel and the group between the 2m and 5m buttons,
	 * so it appears in size order.
	 */
	private final JRadioButton jRadioButtonGridSize02500 = new JRadioButton();

	/**
	 * The order matters: widgets are laid out first, the coordinate list is filled next, and only
	 * then are saved settings applied, so the stored values land on fully built widgets and the
	 * enabled states are synced last.
	 */
	TIFFElevToEmbankment0Dialog(String menuName, String classNameAction, File ini_file, AppMediator appMediator) {

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed; the dialog is still built and may be partly
		// laid out.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);

		updateIni(true, ini_file);
	}

	/**
	 * Builds every panel, sets the defaults (file mode, 1m grid, 1 decimal place, height 1.0, lone
	 * squares removed, area 2000.0) and wires the listeners; updateIni can replace any of these
	 * defaults afterwards.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// With modal on, the caller's setVisible(true) blocks until dispose is called from OK,
		// Cancel or the close button, after which the getters can be read.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The file/folder choice is read at click time by both TIFF chooser buttons and passed as
		// the first argument to DialogOpen.selectOpenTif.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic key is a literal string, so renaming this class leaves help
				// pointing at the same topic.
				DialogHelp.processHelp("TIFFElevToEmbankment0Dialog");
			}
		});
		jTextFieldSaveKmlEmbankmentPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveKmlEmbankmentPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its selection into jTextFieldSaveKmlEmbankmentPolygon, so the
				// text field is the only record of the chosen path.
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlEmbankmentPolygon, appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlEmbankmentPolygon.setText("選択...");
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jTextFieldOpenTifPast.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTifPast.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"TIFF(標高)(.tif)ファイル（入力）　過去　基準", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTifPast.setLayout(bl_jPanelOpenTifPast);
		jButtonOpenTifPast.setText("選択...");
		jButtonOpenTifPast.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTifPast, 1, appMediator.getLandFrame());
			}
		});
		jPanelOpenTifPast.add(jTextFieldOpenTifPast, BorderLayout.CENTER);
		jPanelOpenTifPast.add(jButtonOpenTifPast, BorderLayout.EAST);
		jTextFieldOpenTifPresent.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTifPresent.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTifPresent, 1, appMediator.getLandFrame());
			}
		});
		jButtonOpenTifPresent.setText("選択...");
		jPanelOpenTifPresent.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"TIFF(標高)(.tif)ファイル（入力）　現在　参照", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTifPresent.setLayout(bl_jPanelOpenTifPresent);
		jPanelOpenTifPresent.add(jTextFieldOpenTifPresent, BorderLayout.CENTER);
		jPanelOpenTifPresent.add(jButtonOpenTifPresent, BorderLayout.EAST);
		jPanelSaveKmlEmbankmentPolygon.setLayout(new BorderLayout());
		jPanelSaveKmlEmbankmentPolygon.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"盛土・堆積の正方形を接合したポリゴンのKMLファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveKmlEmbankmentPolygon.add(jTextFieldSaveKmlEmbankmentPolygon, BorderLayout.CENTER);
		jPanelSaveKmlEmbankmentPolygon.add(jButtonSaveKmlEmbankmentPolygon, BorderLayout.EAST);
		jTextFieldSaveShpEmbankmentSquare.setHorizontalAlignment(SwingConstants.LEFT);
		// This chooser button is local rather than a field, so updateEnabled cannot reach it; the
		// square shapefile output has no checkbox and is never disabled.
		JButton jButtonSelectSaveShpApproach = new JButton();
		jButtonSelectSaveShpApproach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpEmbankmentSquare, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectSaveShpApproach.setText("選択...");
		jPanelSaveShpEmbankmentSquare.setLayout(new BorderLayout());
		jPanelSaveShpEmbankmentSquare.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"盛土・堆積の正方形のポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpEmbankmentSquare.add(jButtonSelectSaveShpApproach, BorderLayout.EAST);
		jPanelSaveShpEmbankmentSquare.add(jTextFieldSaveShpEmbankmentSquare, BorderLayout.CENTER);
		// Rows are fixed at 18 and columns at 0, and exactly 18 panels and spacer labels are added
		// below, each filling one row in order; a 19th child would make GridLayout compute two
		// columns (ceil(19/18) = 2), so the row count must change with the children.
		jPanelCenter.setLayout(new GridLayout(18, 0, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenTifPast);
		jPanelCenter.add(jPanelOpenTifPresent);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenAny.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"範囲指定のポリゴンのシェープファイル、DXF、kml・kmz（入力ファイル）", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAny);
		jPanelOpenAny.setLayout(new BorderLayout());
		// Each of the four option checkboxes calls updateEnabled, so its text field and button
		// follow the tick immediately.
		jCheckBoxOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenAny.add(jCheckBoxOpenAny, BorderLayout.WEST);
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the chooser was cancelled, and the existing path text is
				// left as it was.
				File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (file != null) {
					jTextFieldOpenAny.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelGridSize.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "出力のグリッドの間隔", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGridSize);
		// Eight columns and zero rows put the eight grid-size buttons on a single line.
		GridLayout gl_jPanelGridSize = new GridLayout();
		gl_jPanelGridSize.setColumns(8);
		gl_jPanelGridSize.setRows(0);
		jPanelGridSize.setLayout(gl_jPanelGridSize);
		buttonGroupGridSize.add(jRadioButtonGridSize00100);
		jRadioButtonGridSize00100.setText("10cm");
		jPanelGridSize.add(jRadioButtonGridSize00100);
		buttonGroupGridSize.add(jRadioButtonGridSize00200);
		jRadioButtonGridSize00200.setText("20cm");
		jPanelGridSize.add(jRadioButtonGridSize00200);
		buttonGroupGridSize.add(jRadioButtonGridSize00500);
		jRadioButtonGridSize00500.setText("50cm");
		jPanelGridSize.add(jRadioButtonGridSize00500);
		buttonGroupGridSize.add(jRadioButtonGridSize01000);
		// 1m is the default spacing, matching the 1.0 fallback in getGridSize.
		jRadioButtonGridSize01000.setSelected(true);
		jRadioButtonGridSize01000.setText("1m");
		jPanelGridSize.add(jRadioButtonGridSize01000);
		buttonGroupGridSize.add(jRadioButtonGridSize02000);
		jRadioButtonGridSize02000.setText("2m");
		jPanelGridSize.add(jRadioButtonGridSize02000);
		buttonGroupGridSize.add(jRadioButtonGridSize02500);
		jRadioButtonGridSize02500.setText("2.5m");
		jPanelGridSize.add(jRadioButtonGridSize02500);
		buttonGroupGridSize.add(jRadioButtonGridSize05000);
		jRadioButtonGridSize05000.setText("5m");
		jPanelGridSize.add(jRadioButtonGridSize05000);
		buttonGroupGridSize.add(jRadioButtonGridSize10000);
		jRadioButtonGridSize10000.setText("10m");
		jPanelGridSize.add(jRadioButtonGridSize10000);
		// Here too, 4 and 2 are TitledBorder.LEADING and TitledBorder.TOP.
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", 4, 2, null, null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelDecimalPlace.setBorder(new TitledBorder(null, "出力するシェープファイルのフィールドの小数点以下桁数", 4, 2, null, null));
		jPanelCenter.add(jPanelDecimalPlace);
		jPanelDecimalPlace.setLayout(new GridLayout(0, 7, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace01);
		jRadioButtonDecimalPlace01.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace01);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace02);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace02);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace03);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace03);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace04);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace04);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace05);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace05);
		jPanelCenter.add(jLabelSpace2);
		jPanelEmbankmentHeight.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"盛土・堆積の高さ（メートル）　指定された値以上を出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelEmbankmentHeight);
		// Five columns with one child keep the height field to a fifth of the row width.
		jPanelEmbankmentHeight.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldEmbankmentHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldEmbankmentHeight.setText("1.0");
		jTextFieldEmbankmentHeight.setColumns(10);
		jPanelEmbankmentHeight.add(jTextFieldEmbankmentHeight);
		jPanelRemoveAlone.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"単独の正方形は除く、東西南北に隣接する正方形がない場場合は除く（デフォルトはチェック有）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelRemoveAlone);
		jPanelRemoveAlone.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxRemoveAlone.setSelected(true);
		jPanelRemoveAlone.add(jCheckBoxRemoveAlone);
		jPanelCenter.add(jPanelSaveShpEmbankmentSquare);
		jPanelSaveDxfEmbankmentSquare.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"盛土・堆積の四角柱の3DFACEのDXFファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfEmbankmentSquare);
		jPanelSaveDxfEmbankmentSquare.setLayout(new BorderLayout());
		jTextFieldSaveDxfEmbankmentSquare.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfEmbankmentSquare.add(jTextFieldSaveDxfEmbankmentSquare, BorderLayout.CENTER);
		// As with the other save buttons, the selected path is written straight into the adjacent
		// text field.
		jButtonSaveDxfEmbankmentSquare.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfEmbankmentSquare, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfEmbankmentSquare.setText("選択...");
		jPanelSaveDxfEmbankmentSquare.add(jButtonSaveDxfEmbankmentSquare, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);
		jPanelEmbankmentPolygonArea.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"盛土のポリゴンの面積（ポリゴンの外周の面積）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelEmbankmentPolygonArea);
		jPanelEmbankmentPolygonArea.setLayout(new BorderLayout(0, 0));
		jCheckBoxEmbankmentPolygonArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The checkbox sits to the west of the threshold field, so updateEnabled can grey out the
		// field and its unit label together.
		jPanelEmbankmentPolygonArea.add(jCheckBoxEmbankmentPolygonArea, BorderLayout.WEST);
		jTextFieldEmbankmentPolygonArea.setText("2000.0");
		jTextFieldEmbankmentPolygonArea.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldEmbankmentPolygonArea.setColumns(10);
		jPanelEmbankmentPolygonArea.add(jTextFieldEmbankmentPolygonArea, BorderLayout.CENTER);
		jPanelEmbankmentPolygonArea.add(jLabelEmbankmentPolygonArea, BorderLayout.EAST);
		jPanelSaveShpEmbankmentPolygon.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"盛土・堆積の正方形を接合したポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpEmbankmentPolygon);
		jPanelSaveShpEmbankmentPolygon.setLayout(new BorderLayout());
		jTextFieldSaveShpEmbankmentPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpEmbankmentPolygon.add(jTextFieldSaveShpEmbankmentPolygon, BorderLayout.CENTER);
		jButtonSaveShpEmbankmentPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpEmbankmentPolygon, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpEmbankmentPolygon.setText("選択...");
		jPanelSaveShpEmbankmentPolygon.add(jButtonSaveShpEmbankmentPolygon, BorderLayout.EAST);
		jCheckBoxSaveShpEmbankmentPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveShpEmbankmentPolygon.add(jCheckBoxSaveShpEmbankmentPolygon, BorderLayout.WEST);
		jPanelCenter.add(jPanelSaveKmlEmbankmentPolygon);
		jCheckBoxSaveKmlEmbankmentPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveKmlEmbankmentPolygon.add(jCheckBoxSaveKmlEmbankmentPolygon, BorderLayout.WEST);
		// The settings buttons act on a chosen file, while OK saves to the default settings
		// through updateIni(false, null).
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Copies settings in either direction: with isUpdate true it reads the settings (from
	 * ini_file, or through DialogInit's own path when it is null) and pushes each stored value
	 * into its widget; with isUpdate false each widget's value is copied into dialogInit and then
	 * saved.
	 */
	void updateIni(boolean isUpdate, File ini_file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading happens before the per-widget calls so those calls have loaded values to apply;
		// on save the file is written only after every widget has been copied.
		if (isUpdate) {
			if (ini_file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(ini_file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string identifies a widget's value in the settings; changing one loses values
		// saved under the old key. The present-TIFF field, for example, is stored under
		// "jTextFieldOpenTif", not under its field name.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isUpdate);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isUpdate);
		dialogInit.updateIni(jTextFieldOpenTifPast, "jTextFieldOpenTifPast", isUpdate);
		dialogInit.updateIni(jTextFieldOpenTifPresent, "jTextFieldOpenTif", isUpdate);
		dialogInit.updateIni(jCheckBoxOpenAny, "jCheckBoxOpenAny", isUpdate);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isUpdate);
		// Every button of a radio group is stored separately, so the saved selection is restored
		// button by button.
		dialogInit.updateIni(jRadioButtonGridSize00100, "jRadioButtonGridSize00100", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize00200, "jRadioButtonGridSize00200", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize00500, "jRadioButtonGridSize00500", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize01000, "jRadioButtonGridSize01000", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize02000, "jRadioButtonGridSize02000", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize02500, "jRadioButtonGridSize02500", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize05000, "jRadioButtonGridSize05000", isUpdate);
		dialogInit.updateIni(jRadioButtonGridSize10000, "jRadioButtonGridSize10000", isUpdate);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isUpdate);
		dialogInit.updateIni(jTextFieldEmbankmentHeight, "jTextFieldEmbankmentHeight", isUpdate);
		dialogInit.updateIni(jRadioButtonDecimalPlace01, "jRadioButtonDecimalPlace01", isUpdate);
		dialogInit.updateIni(jRadioButtonDecimalPlace02, "jRadioButtonDecimalPlace02", isUpdate);
		dialogInit.updateIni(jRadioButtonDecimalPlace03, "jRadioButtonDecimalPlace03", isUpdate);
		dialogInit.updateIni(jRadioButtonDecimalPlace04, "jRadioButtonDecimalPlace04", isUpdate);
		dialogInit.updateIni(jRadioButtonDecimalPlace05, "jRadioButtonDecimalPlace05", isUpdate);
		dialogInit.updateIni(jCheckBoxRemoveAlone, "jCheckBoxRemoveAlone", isUpdate);
		dialogInit.updateIni(jTextFieldSaveShpEmbankmentSquare, "jTextFieldSaveShpEmbankmentSquare", isUpdate);
		dialogInit.updateIni(jTextFieldSaveDxfEmbankmentSquare, "jTextFieldSaveDxfEmbankmentSquare", isUpdate);
		dialogInit.updateIni(jCheckBoxEmbankmentPolygonArea, "jCheckBoxEmbankmentPolygonArea", isUpdate);
		dialogInit.updateIni(jTextFieldEmbankmentPolygonArea, "jTextFieldEmbankmentPolygonArea", isUpdate);
		dialogInit.updateIni(jCheckBoxSaveShpEmbankmentPolygon, "jCheckBoxSaveShpEmbankmentPolygon", isUpdate);
		dialogInit.updateIni(jTextFieldSaveShpEmbankmentPolygon, "jTextFieldSaveShpEmbankmentPolygon", isUpdate);
		dialogInit.updateIni(jCheckBoxSaveKmlEmbankmentPolygon, "jCheckBoxSaveKmlEmbankmentPolygon", isUpdate);
		dialogInit.updateIni(jTextFieldSaveKmlEmbankmentPolygon, "jTextFieldSaveKmlEmbankmentPolygon", isUpdate);

		// Only saving writes a file; after loading, updateEnabled runs so the enabled state of
		// each optional field matches the checkbox values just restored.
		if (isUpdate == false) {
			if (ini_file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(ini_file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * Pairs each optional checkbox with the controls it governs: the range-polygon input, the
	 * joined-polygon shapefile and KML outputs, and the area threshold field with its label. The
	 * TIFF inputs and the square shapefile and DXF outputs are not gated.
	 */
	private void updateEnabled() {
		boolean isEnable0 = jCheckBoxOpenAny.isSelected();
		jTextFieldOpenAny.setEnabled(isEnable0);
		jButtonOpenAny.setEnabled(isEnable0);
		boolean isEnable1 = jCheckBoxSaveShpEmbankmentPolygon.isSelected();
		jTextFieldSaveShpEmbankmentPolygon.setEnabled(isEnable1);
		jButtonSaveShpEmbankmentPolygon.setEnabled(isEnable1);
		boolean isEnable2 = jCheckBoxSaveKmlEmbankmentPolygon.isSelected();
		jTextFieldSaveKmlEmbankmentPolygon.setEnabled(isEnable2);
		jButtonSaveKmlEmbankmentPolygon.setEnabled(isEnable2);
		boolean isEnable3 = jCheckBoxEmbankmentPolygonArea.isSelected();
		jTextFieldEmbankmentPolygonArea.setEnabled(isEnable3);
		jLabelEmbankmentPolygonArea.setEnabled(isEnable3);
	}

	/**
	 * Clears the OK flag so that a reused dialog does not report the previous run's confirmation;
	 * call it before showing the dialog again.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Checks only the past and present TIFF path fields, passing each panel's border title to
	 * SwingUtil.checkString so that message names the field; it stops at the first failure, and
	 * processButtonOk then keeps the dialog open.
	 */
	private boolean processCheckValid() {
		// The cast depends on jbInit having given both panels a TitledBorder.
		TitledBorder titledBorderOpenTifPast = (TitledBorder) jPanelOpenTifPast.getBorder();
		TitledBorder titledBorderOpenTifPresent = (TitledBorder) jPanelOpenTifPresent.getBorder();

		if (SwingUtil.checkString(menuName, titledBorderOpenTifPast.getTitle(), jTextFieldOpenTifPast) == false) {
			return false;
		}
		if (SwingUtil.checkString(menuName, titledBorderOpenTifPresent.getTitle(), jTextFieldOpenTifPresent) == false) {
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * False means folder mode, in which case the TIFF fields hold the folder paths chosen in that
	 * mode.
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenTifPast() {
		return jTextFieldOpenTifPast.getText();
	}

	String getOpenTifPresent() {
		return jTextFieldOpenTifPresent.getText();
	}

	boolean isOpenAny() {
		return jCheckBoxOpenAny.isSelected();
	}

	/**
	 * Returns null when the range option is unticked, so callers can tell "no range polygon" apart
	 * from an empty path.
	 */
	String getOpenAny() {
		if (jCheckBoxOpenAny.isSelected() == false) {
			return null;
		}
		return jTextFieldOpenAny.getText();
	}

	/**
	 * Turns the selected grid-size button into metres by checking each button in turn. If no
	 * button in the group is selected, it logs and falls back to 1.0, the same value as the
	 * default 1m button.
	 */
	double getGridSize() {
		if (jRadioButtonGridSize00100.isSelected()) {
			return 0.1;
		} else if (jRadioButtonGridSize00200.isSelected()) {
			return 0.2;
		} else if (jRadioButtonGridSize00500.isSelected()) {
			return 0.5;
		} else if (jRadioButtonGridSize01000.isSelected()) {
			return 1.0;
		} else if (jRadioButtonGridSize02000.isSelected()) {
			return 2.0;
		} else if (jRadioButtonGridSize02500.isSelected()) {
			return 2.5;
		} else if (jRadioButtonGridSize05000.isSelected()) {
			return 5.0;
		} else if (jRadioButtonGridSize10000.isSelected()) {
			return 10.0;
		}

		ErrorLog.println("TIFFElevToEmbankment0Dialog::getGridSize unknown");
		return 1.0;
	}

	/**
	 * Index 0 maps to system 1, index 8 to system 9, and so on; with nothing selected,
	 * getSelectedIndex gives -1 and this returns 0.
	 */
	int getCoordSystemNumber() {
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * Returns the number on the selected button, from 1 to 5; with none selected it logs and falls
	 * back to 1, the default selection.
	 */
	int getDecimalPlace() {
		if (jRadioButtonDecimalPlace01.isSelected()) {
			return 1;
		} else if (jRadioButtonDecimalPlace02.isSelected()) {
			return 2;
		} else if (jRadioButtonDecimalPlace03.isSelected()) {
			return 3;
		} else if (jRadioButtonDecimalPlace04.isSelected()) {
			return 4;
		} else if (jRadioButtonDecimalPlace05.isSelected()) {
			return 5;
		}
		ErrorLog.println("TIFFElevToEmbankment0Dialog::getGridSize unknown");
		return 1;
	}

	boolean isRemoveAlone() {
		return jCheckBoxRemoveAlone.isSelected();
	}

	/**
	 * Empty or non-numeric text is logged and replaced by 1.0, which equals the field's initial
	 * text; for example "abc" gives 1.0 and "0.5" gives 0.5.
	 */
	double getEmbankmentHeight() {
		String string = jTextFieldEmbankmentHeight.getText();
		if (string == null || string.length() == 0) {
			ErrorLog.println("TIFFElevToEmbankment0Dialog::getEmbankmentHeight string = " + string);
			return 1.0;
		}
		if (StringUtil.isNumber(string) == false) {
			ErrorLog.println("TIFFElevToEmbankment0Dialog::getEmbankmentHeight string = " + string);
			return 1.0;
		}
		return StringUtil.parseDouble(string);
	}

	String getSaveShpEmbankmentSquare() {
		return jTextFieldSaveShpEmbankmentSquare.getText();
	}

	String getSaveDxfEmbankmentSquare() {
		return jTextFieldSaveDxfEmbankmentSquare.getText();
	}

	boolean isEmbankmentPolygonArea() {
		return jCheckBoxEmbankmentPolygonArea.isSelected();
	}

	/**
	 * Reads the threshold whether or not its checkbox is ticked, so callers must check
	 * isEmbankmentPolygonArea themselves. Empty or non-numeric text gives 1000.0 without logging,
	 * which is not the 2000.0 the field starts with.
	 */
	double getEmbankmentPolygonArea() {
		String string = this.jTextFieldEmbankmentPolygonArea.getText();
		if (string == null || string.length() == 0) {
			return 1000.0;
		}
		if (StringUtil.isNumber(string) == false) {
			return 1000.0;
		}
		return StringUtil.parseDouble(string);
	}

	/**
	 * Returns null when the output's checkbox is unticked, so a path left in the disabled field is
	 * ignored.
	 */
	String getSaveShpEmbankmentPolygon() {
		if (jCheckBoxSaveShpEmbankmentPolygon.isSelected() == false) {
			return null;
		}
		return jTextFieldSaveShpEmbankmentPolygon.getText();
	}

	/**
	 * Returns null when the KML output is unticked, the same as for the joined-polygon shapefile.
	 */
	String getSaveKmlEmbankmentPolygon() {
		if (jCheckBoxSaveKmlEmbankmentPolygon.isSelected() == false) {
			return null;
		}
		return jTextFieldSaveKmlEmbankmentPolygon.getText();
	}

	/**
	 * Uses the dialog's current size, so call it after the dialog has been sized. For example, a
	 * frame at (100,100) of size 800x600 and a dialog of 400x300 gives (300,250) before clamping.
	 */
	void setLocationToCenter(JFrame frame) {
		// 親フレームの中央に本ダイアログを配置する
		Dimension size_dialog = this.getSize();
		Dimension size_frame = frame.getSize();
		Dimension size_screen = this.getToolkit().getScreenSize();
		Point point = frame.getLocation();
		point.translate((size_frame.width - size_dialog.width) / 2, (size_frame.height - size_dialog.height) / 2);

		// 画面の外にはみ出さないように位置を補正する
		point.x = Math.max(0, Math.min(point.x, size_screen.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, size_screen.height - this.getSize().height));

		setLocation(point.x, point.y);
	}

	// --------------------------------------------------------------------------------

	private void processButtonOk() {
		// Saving happens only after validation, and before the flag is set and the dialog
		// disposed, so the next dialog starts with the values confirmed here; dispose then
		// releases the caller's modal wait.
		if (processCheckValid() == false) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Nothing is saved on cancel, so changes made in this session are not kept unless they were
	 * saved through the settings button.
	 */
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * A null file means the chooser was cancelled; otherwise the current values go to the chosen
	 * file, and the dialog stays open.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loading from a chosen file replaces the widget values and, through updateIni, refreshes the
	 * enabled states; nothing changes if the chooser is cancelled.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
