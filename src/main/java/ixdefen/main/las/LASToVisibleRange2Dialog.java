/*
 * Builds a modal Swing form that gathers the inputs and outputs for a LAS visibility batch: a CSV
 * of viewpoint/CCTV coordinates, a LAS file or folder, a near/far search range, a horizontal
 * division count, and paths for DXF, LAS, shapefile and PNG outputs. The constructor lays out the
 * components and then loads saved settings through DialogInit, keyed by menu and class name. OK
 * validates the two inputs, writes every component back to the default settings, sets isOK and
 * disposes. The getters read the live component state, which dispose leaves intact, so values can
 * be read after the modal call returns. Initialize before showing the dialog so a stale OK does
 * not carry over.
 */
package ixdefen.main.las;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 【バッチ】LASのポイントデータから見える範囲
 */
class LASToVisibleRange2Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the title prefix, as the DialogInit key together with classNameAction, and as the
	 * menu name passed to the validation and file-dialog helpers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * False until OK passes validation. Cancel and initialize() reset it to false; closing the
	 * window any other way leaves it unchanged.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Exactly one of these two radios is selected through buttonGroupFileOrFolder. The current
	 * choice also controls whether the LAS chooser picks a file or a folder.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLasVisibleAll = new JPanel();
	private final JTextField jTextFieldSaveLasVisbleAll = new JTextField();
	private final JButton jButtonSaveLasVisibleAll = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSavePng = new JPanel();
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton();
	private final JPanel jPanelNumberOfCircleDivisions = new JPanel();
	/**
	 * These five radios share buttonGroupNumberOfCircleDivisions. getNumberOfCircleDivisions and
	 * getNumberOfDegreeDivisions both map the selected radio to a number, so adding a choice means
	 * extending both methods and updateIni.
	 */
	private final JRadioButton jRadioButtonNumberOfCircleDivision000360 = new JRadioButton("360");
	private final JRadioButton jRadioButtonNumberOfCircleDivision000720 = new JRadioButton("720");
	private final JRadioButton jRadioButtonNumberOfCircleDivision001080 = new JRadioButton("1080");
	private final JRadioButton jRadioButtonNumberOfCircleDivision001440 = new JRadioButton("1440");
	private final JRadioButton jRadioButtonNumberOfCircleDivision001800 = new JRadioButton("1800");
	private final ButtonGroup buttonGroupNumberOfCircleDivisions = new ButtonGroup();
	private final JPanel jPanelSearchRangeFar = new JPanel();
	private final JTextField jTextFieldSearchRangeFar = new JTextField();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JTextField jTextFieldSearchRangeNear = new JTextField();
	private final JLabel jLabelSearchRange = new JLabel("～");
	private final JPanel jPanelInserHorizontalLine = new JPanel();
	private final JCheckBox jCheckBoxInserHorizontalLine = new JCheckBox("画像に水平な線を入れる");
	private final JPanel jPanelSaveShpPolygonNearlyHorizontal = new JPanel();
	private final JTextField jTextFieldSaveShpPolygonNearlyHorizontal = new JTextField();
	private final JButton jButtonSaveShpPolygonNearlyHorizontal = new JButton();
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelSaveLasVisibleHor = new JPanel();
	private final JTextField jTextFieldSaveLasVisbleHor = new JTextField();
	private final JButton jButtonSaveLasVisibleHor = new JButton();
	private final JPanel jPanelSaveShpPolygonSquare = new JPanel();
	private final JTextField jTextFieldSaveShpPolygonSquare = new JTextField();
	private final JButton jButtonSaveShpPolygonSquare = new JButton();
	/**
	 * This checkbox and the one below gate their outputs. When a box is unchecked, the matching
	 * field and button are disabled and the getter reports an empty string.
	 */
	private final JCheckBox jCheckBoxSaveLasVisbleHor = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveShpPolygonNearlyHorizontal = new JCheckBox("");
	
	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction 作成元のクラス名
	 * @param fileIni 設定ファイル、nullもあり
	 * @param appMediator
	 */
	LASToVisibleRange2Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		// The title is the menu name with a fixed suffix. menuName is stored separately because it
		// also keys the settings.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Any exception while building the layout is only printed. Construction still goes on to
		// load the settings into whatever components exist.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 設定データを反映
		updateIni(true, fileIni);
	}
	
	private void jbInit() throws Exception {
		// The row count is fixed at 17 and the column count is 0, so GridLayout derives the
		// columns as (n + 17 - 1) / 17. With the 17 components added below that gives 1 column. An
		// 18th row gives (18 + 16) / 17 = 2 columns unless 17 is raised.
		jPanelCenter.setLayout(new GridLayout(17, 0, 0, 0));
		jPanelOpenCsv.setLayout(new BorderLayout());
		jPanelOpenCsv.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"CSVファイル（入力ファイル）視点の座標、CCTVの座標",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		// Rows appear in the order panels are added to jPanelCenter, not in the order they are
		// configured. For example, jPanelSaveLasVisibleAll is added only after its contents are
		// set up.
		jPanelCenter.add(jPanelOpenCsv);
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jButtonOK.setText("OK");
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
		// Because the dialog is modal, setVisible(true) blocks its caller until processButtonOK or
		// processButtonCancel calls dispose. That is why isOK and the getters can be read right
		// after showing it.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// The south panel keeps JPanel's default flow layout, so the buttons line up in add order.
		// Help is added later and ends up last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default. A loaded setting for either radio replaces it in updateIni.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio is read at click time, so the chooser follows the current
				// choice. Switching the radio afterwards does not change a path already entered.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)入力",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASToVisibleRange2Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace1);
		// Two columns put the file and folder radios side by side in one row.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSearchRangeFar.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"検索範囲、CCTVからLASのポイントまでの距離の最小値と最大値、単位はメートル",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSearchRangeFar);
		// With five columns and only three components (near, "～", far), rows = (3 + 5 - 1) / 5 =
		// 1. The two cells on the right stay empty, which keeps each field one fifth of the width.
		jPanelSearchRangeFar.setLayout(new GridLayout(0, 5, 0, 0));
		// The defaults 1.0 and 100.0 are the same values getSearchRangeNear and getSearchRangeFar
		// fall back to for empty or non-positive input.
		jTextFieldSearchRangeNear.setText("1.0");
		jTextFieldSearchRangeNear.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldSearchRangeNear.setColumns(10);
		jPanelSearchRangeFar.add(jTextFieldSearchRangeNear);
		jLabelSearchRange.setHorizontalAlignment(JLabel.CENTER);
		jPanelSearchRangeFar.add(jLabelSearchRange);
		jTextFieldSearchRangeFar.setText("100.0");
		jTextFieldSearchRangeFar.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldSearchRangeFar.setColumns(10);
		jPanelSearchRangeFar.add(jTextFieldSearchRangeFar);
		jPanelNumberOfCircleDivisions.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"水平方向の視野角の分割数、出力画像の横のドット数",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelNumberOfCircleDivisions);
		// Five columns hold exactly the five division radios in a single row.
		jPanelNumberOfCircleDivisions.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);
		// 360 is selected at start, so the group begins with one selection. Loaded settings may
		// change it.
		jRadioButtonNumberOfCircleDivision000360.setSelected(true);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);
		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);
		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);
		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);
		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveDxf.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル（出力ファイル）CSVの確認用",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveLasVisibleAll.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)　（出力フォルダ）　CCTVから見えるポイント",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasVisibleAll.setLayout(new BorderLayout());
		jTextFieldSaveLasVisbleAll.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasVisibleAll.add(jTextFieldSaveLasVisbleAll, BorderLayout.CENTER);
		jButtonSaveLasVisibleAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLasVisbleAll, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasVisibleAll.setText("選択...");
		jPanelSaveLasVisibleAll.add(jButtonSaveLasVisibleAll, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasVisibleAll);
		jPanelSaveLasVisibleHor.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)　（出力フォルダ）　CCTVと同じ高さ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasVisibleHor);
		jPanelSaveLasVisibleHor.setLayout(new BorderLayout());
		jTextFieldSaveLasVisbleHor.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasVisibleHor.add(jTextFieldSaveLasVisbleHor, BorderLayout.CENTER);
		jButtonSaveLasVisibleHor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLasVisbleHor, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasVisibleHor.setText("選択...");
		jPanelSaveLasVisibleHor.add(jButtonSaveLasVisibleHor, BorderLayout.EAST);
		// Each click re-runs updateEnabled, so the field and button next to the checkbox follow it
		// right away.
		jCheckBoxSaveLasVisbleHor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The gating checkbox sits to the left of its path field, in the border layout's WEST
		// slot.
		jPanelSaveLasVisibleHor.add(jCheckBoxSaveLasVisbleHor, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace4);
		jPanelSaveShpPolygonNearlyHorizontal.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"シェープファイル（出力フォルダ）ポリゴン、ほぼ水平な可視範囲",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpPolygonNearlyHorizontal);
		jPanelSaveShpPolygonNearlyHorizontal.setLayout(new BorderLayout());
		jTextFieldSaveShpPolygonNearlyHorizontal.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveShpPolygonNearlyHorizontal.add(jTextFieldSaveShpPolygonNearlyHorizontal, BorderLayout.CENTER);
		jButtonSaveShpPolygonNearlyHorizontal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygonNearlyHorizontal, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolygonNearlyHorizontal.setText("選択...");
		jPanelSaveShpPolygonNearlyHorizontal.add(jButtonSaveShpPolygonNearlyHorizontal, BorderLayout.EAST);
		// Works the same way as the LAS horizontal checkbox: a click re-runs updateEnabled for the
		// nearly-horizontal shapefile row.
		jCheckBoxSaveShpPolygonNearlyHorizontal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveShpPolygonNearlyHorizontal.add(jCheckBoxSaveShpPolygonNearlyHorizontal, BorderLayout.WEST);
		// The square shapefile row has no gating checkbox, so getSaveShpPolygonSquare always
		// returns its text.
		jPanelSaveShpPolygonSquare.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"シェープファイル（出力フォルダ）ポリゴン、正方形",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpPolygonSquare);
		jPanelSaveShpPolygonSquare.setLayout(new BorderLayout());
		jTextFieldSaveShpPolygonSquare.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveShpPolygonSquare.add(jTextFieldSaveShpPolygonSquare, BorderLayout.CENTER);
		jButtonSaveShpPolygonSquare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygonSquare, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolygonSquare.setText("選択...");
		jPanelSaveShpPolygonSquare.add(jButtonSaveShpPolygonSquare, BorderLayout.EAST);
		jPanelInserHorizontalLine.setBorder(new TitledBorder(null, "画像に水平な線を入れる",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelInserHorizontalLine);
		jPanelInserHorizontalLine.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelInserHorizontalLine.add(jCheckBoxInserHorizontalLine);
		jPanelSavePng.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"PNGファイル（出力フォルダ）　CCTVから見えるポイント",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout());
		jTextFieldSavePng.setHorizontalAlignment(JTextField.LEFT);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jButtonSavePng.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		getContentPane().add(jPanelCenter,  BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 設定データを反映
	 * @param isLoad true…読込、false…保存
	 * @param fileIni 設定ファイル、nullもあり
	 */
	void updateIni(boolean isLoad, File fileIni) {
		// A new DialogInit is created on every call, so nothing is cached between a load and a
		// later save.
		DialogInit initDialog = new DialogInit(menuName, classNameAction);
		
		// 設定データを読込
		if (isLoad) {
			// A null fileIni reads the default settings. Otherwise the chosen file is read by
			// absolute path, and the land report from the mediator is passed along.
			if (fileIni == null) {
				initDialog.readFile();
			} else {
				initDialog.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// 設定データを反映
		initDialog.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isLoad);
		// Both file/folder radios and all five division radios are stored individually. The stored
		// flags therefore decide which radio in each group ends up selected.
		initDialog.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		initDialog.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
		initDialog.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isLoad);
		initDialog.updateIni(jTextFieldSearchRangeNear, "jTextFieldSearchRangeNear", isLoad);
		initDialog.updateIni(jTextFieldSearchRangeFar, "jTextFieldSearchRangeFar", isLoad);
		initDialog.updateIni(jRadioButtonNumberOfCircleDivision000360, "jRadioButtonNumberOfCircleDivision000360", isLoad);
		initDialog.updateIni(jRadioButtonNumberOfCircleDivision000720, "jRadioButtonNumberOfCircleDivision000720", isLoad);
		initDialog.updateIni(jRadioButtonNumberOfCircleDivision001080, "jRadioButtonNumberOfCircleDivision001080", isLoad);
		initDialog.updateIni(jRadioButtonNumberOfCircleDivision001440, "jRadioButtonNumberOfCircleDivision001440", isLoad);
		initDialog.updateIni(jRadioButtonNumberOfCircleDivision001800, "jRadioButtonNumberOfCircleDivision001800", isLoad);
		initDialog.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isLoad);
		initDialog.updateIni(jTextFieldSaveLasVisbleAll, "jTextFieldSaveLasVisbleAll", isLoad);
		initDialog.updateIni(jCheckBoxSaveLasVisbleHor, "jCheckBoxSaveLasVisbleHor", isLoad);
		initDialog.updateIni(jTextFieldSaveLasVisbleHor, "jTextFieldSaveLasVisbleHor", isLoad);
		initDialog.updateIni(jCheckBoxSaveShpPolygonNearlyHorizontal, "jCheckBoxSaveShpPolygonNearlyHorizontal", isLoad);
		initDialog.updateIni(jTextFieldSaveShpPolygonNearlyHorizontal, "jTextFieldSaveShpPolygonNearlyHorizontal", isLoad);
		initDialog.updateIni(jTextFieldSaveShpPolygonSquare, "jTextFieldSaveShpPolygonSquare", isLoad);
		initDialog.updateIni(jCheckBoxInserHorizontalLine, "jCheckBoxInserHorizontalLine", isLoad);
		initDialog.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isLoad);
		
		// 設定データを保存
		if (! isLoad) {
			// Saving mirrors loading: a null file writes the default settings, and a given file is
			// written to its absolute path.
			if (fileIni == null) {
				initDialog.saveFile();
			} else {
				initDialog.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// The checkbox listeners are ActionListeners, which respond to clicks rather than to
			// programmatic selection changes. Enablement is therefore refreshed here after
			// loading.
			updateEnabled();
		}
	}
	
	/**
	 * 有効状態の更新
	 */
	private void updateEnabled() {
		// Disabling here only affects the UI. The getters for these two outputs check the
		// checkboxes themselves and return "" when unchecked.
		boolean isTf1 = jCheckBoxSaveLasVisbleHor.isSelected();
		jTextFieldSaveLasVisbleHor.setEnabled(isTf1);
		jButtonSaveLasVisibleHor.setEnabled(isTf1);
		boolean isTf2 = jCheckBoxSaveShpPolygonNearlyHorizontal.isSelected();
		jTextFieldSaveShpPolygonNearlyHorizontal.setEnabled(isTf2);
		jButtonSaveShpPolygonNearlyHorizontal.setEnabled(isTf2);
		
	}
	
	/**
	 * 初期化する。
	 */
	void initialize() {
		// Clears the OK flag before the dialog is reused, so a stale true from an earlier run
		// cannot be read.
		isOK = false;
	}

	/**
	 * OKボタンを押したかどうかを返します。
	 * @return OKボタンを押したかどうか
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * 視点の座標、CCTVの座標、CSVファイル（入力ファイル）を返します。
	 * @return 視点の座標、CCTVの座標、CSVファイル（入力ファイル）
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}
	
	/**
	 * ファイルあるいはフォルダ
	 * @return true … ファイルを指定
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**
	 * LASファイル(.las)入力
	 * @return LASファイル(.las)入力
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	
	/**
	 * 検索範囲
	 * @return 検索範囲の最小値
	 */
	double getSearchRangeNear() {
		String s = jTextFieldSearchRangeNear.getText();
		// Blank input falls back to 1.0.
		if (s == null || s.length() == 0) return 1.0;
		double n = StringUtil.parseDouble(s);
		// Zero and negative values also fall back to 1.0, so "0" and "-5" both give 1.0. Near is
		// not compared with far; each getter is clamped on its own.
		if (n <= 0d) return 1.0;
		return n;
	}
	
	/**
	 * 検索範囲
	 * @return 検索範囲の最大値
	 */
	double getSearchRangeFar() {
		String s = jTextFieldSearchRangeFar.getText();
		// Same scheme as the near value, with 100.0 as the fallback for blank, zero or negative
		// text.
		if (s == null || s.length() == 0) return 100.0;
		double n = StringUtil.parseDouble(s);
		if (n <= 0d) return 100.0;
		return n;
	}
	
	/**
	 * 水平方向の視野角の分割数、出力画像の横のドット数。
	 * @return 水平方向の視野角の分割数、出力画像の横のドット数
	 */
	int getNumberOfCircleDivisions() {
		// The division count equals the radio's label, from 360 to 1800 in steps of 360.
		if (jRadioButtonNumberOfCircleDivision000360.isSelected()) return 360;
		else if (jRadioButtonNumberOfCircleDivision000720.isSelected()) return 720;
		else if (jRadioButtonNumberOfCircleDivision001080.isSelected()) return 1080;
		else if (jRadioButtonNumberOfCircleDivision001440.isSelected()) return 1440;
		else if (jRadioButtonNumberOfCircleDivision001800.isSelected()) return 1800;
		// Reached only when no radio in the group is selected, for example after loading settings
		// in which all five flags are false. The problem is logged and 360 is returned.
		ErrorLog.println("LASToVisibleRange2Dialog::getNumberOfCircleDivisions unknown");
		return 360;
	}
	
	/**
	 * 1度あたりの分割数
	 * @return 1度あたりの分割数
	 */
	int getNumberOfDegreeDivisions() {
		// Each value is the selected division count divided by 360: 720 gives 2 and 1800 gives 5.
		if (jRadioButtonNumberOfCircleDivision000360.isSelected()) return 1;
		else if (jRadioButtonNumberOfCircleDivision000720.isSelected()) return 2;
		else if (jRadioButtonNumberOfCircleDivision001080.isSelected()) return 3;
		else if (jRadioButtonNumberOfCircleDivision001440.isSelected()) return 4;
		else if (jRadioButtonNumberOfCircleDivision001800.isSelected()) return 5;
		// Reached only when no radio is selected. The problem is logged and 2 is returned.
		ErrorLog.println("LASToVisibleRange2Dialog::getNumberOfDegreeDivisions unknown");
		return 2;
	}
	
	/**
	 * DXFファイル（出力ファイル）CSVの確認用
	 * @return DXFファイル（出力ファイル）CSVの確認用
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}
	
	/**
	 * シェープファイル（出力フォルダ）ポリゴン、ほぼ水平な可視範囲
	 * @return シェープファイル（出力フォルダ）ポリゴン、ほぼ水平な可視範囲
	 */
	String getSaveShpPolygonNearlyHorizontal() {
		// An unchecked box yields "" even if the field still holds a path. The text stays in the
		// field and in the saved settings.
		if (! jCheckBoxSaveShpPolygonNearlyHorizontal.isSelected()) return "";
		return jTextFieldSaveShpPolygonNearlyHorizontal.getText();
	}
	
	/**
	 * シェープファイル（出力フォルダ）ポリゴン、正方形
	 * @return シェープファイル（出力フォルダ）ポリゴン、正方形
	 */
	String getSaveShpPolygonSquare() {
		return jTextFieldSaveShpPolygonSquare.getText();
	}
	
	/**
	 * LASポイントデータ（出力フォルダ）ポイント、CCTVから見えるポイント
	 * @return LASポイントデータ（出力フォルダ）ポイント、CCTVから見えるポイント
	 */
	String getSaveLasVisibleAll() {
		return jTextFieldSaveLasVisbleAll.getText();
	}
	
	/**
	 * LASポイントデータ（出力フォルダ）ポイント、CCTVと同じ高さ
	 * @return LASポイントデータ（出力フォルダ）ポイント、CCTVと同じ高さ
	 */
	String getSaveLasVisibleHor() {
		// Gated like the nearly-horizontal shapefile path: an unchecked box yields "" whatever the
		// field contains.
		if (! jCheckBoxSaveLasVisbleHor.isSelected()) return "";
		return jTextFieldSaveLasVisbleHor.getText();
	}
	
	/**
	 * 画像に水平な線を入れる
	 * @return 画像に水平な線を入れる
	 */
	boolean isInserHorizontalLine() {
		return jCheckBoxInserHorizontalLine.isSelected();
	}
	
	/**
	 * PNGファイル（出力フォルダ）　CCTVから見えるポイント
	 * @return PNGファイル（出力フォルダ）　CCTVから見えるポイント
	 */
	String getSavePng() {
		return jTextFieldSavePng.getText();
	}
	
	/**
	 * 設定データの妥当性を調査
	 * @return true…妥当
	 */
	private boolean checkValid() {
		// CSVの入力ファイル
		if (! SwingUtil.checkString(menuName, "CSVの入力ファイル", jTextFieldOpenCsv)) return false;
		// LASの入力ファイルまたはフォルダ
		if (! SwingUtil.checkString(menuName, "LASの入力ファイルまたはフォルダ", jTextFieldOpenLas)) return false;
		// Only the CSV and LAS inputs are required. Every output path may be empty when validation
		// passes.
		return true;
	}
	
	/**
	 * 中央に位置を設定する。
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {

		// ダイアログのサイズ
		Dimension dimDlg = this.getSize();
	    // 親ウィンドウのサイズ
		Dimension dimFrm = frame.getSize();
        // 画面のサイズ
		Dimension dimScr = this.getToolkit().getScreenSize();
		// 親ウィンドウの位置
		Point pos = frame.getLocation();
		
	    // Centres the dialog on the frame. For example, a frame at (100, 50) sized 800x600 with a
	    // 400x300 dialog moves the point by (200, 150) to (300, 200). The dialog size must already
	    // be set: at size 0 its corner lands on the frame centre.
	    pos.translate((dimFrm.width - dimDlg.width) / 2, (dimFrm.height - dimDlg.height) / 2);
		// Clamps the dialog to the screen. On a 1280-wide screen, x = 1000 with a 400-wide dialog
		// becomes min(1000, 880) = 880. The outer max keeps x at 0 or more, even when the dialog
		// is wider than the screen.
		pos.x = Math.max(0, Math.min(pos.x, dimScr.width - this.getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, dimScr.height - this.getSize().height));
		this.setLocation(pos.x, pos.y);
		
	}

	/**
	 * OKボタン
	 */
	private void processButtonOK() {

		// 設定データの妥当性を調査
		if (! checkValid()) return;

		// 設定データを反映
		updateIni(false, null);
		
		// This runs only after validation and saving, so an invalid form keeps the dialog open
		// with isOK unchanged. dispose then lets the blocked modal call return.
		isOK = true;
		this.dispose();
		
	}	

	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel() {
		// Cancel saves nothing. Any edits remain only in the components until the next load
		// replaces them.
		isOK = false;
		this.dispose();
	}
	
	/**
	 * 設定を保存
	 */
	private void processButtonInitSave() {

		// A null result means no file was chosen, and nothing is written. Otherwise the current
		// components are saved to that file rather than to the default settings.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// 設定データを反映
			updateIni(false, file);
		}

	}

	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {

		// Loading a chosen file overwrites the current field values and then refreshes the gated
		// rows through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// 設定データを反映
			updateIni(true, file);
		}

	}

}
