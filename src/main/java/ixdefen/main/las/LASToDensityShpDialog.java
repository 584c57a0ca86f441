/*
 * A modal Swing dialog that collects the settings for turning LAS point data into density outputs.
 * It takes an input file or folder, an optional latitude/longitude to plane-rectangular conversion
 * with a zone number, and one sampling pitch. It also takes paths for square-polygon shapefiles, a
 * cube KML, and outline shapefile and KML outputs. The constructor builds the layout in jbInit,
 * fills the zone combo, then applies stored values through updateIni(true, file), which ends by
 * syncing enabled states. OK validates with checkValid, writes the default INI, sets isOK and
 * disposes; the getters then expose the chosen values. The settings save and open buttons
 * round-trip the same fields through a user-chosen INI file.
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
import ixdefen.util.ErrorLog;

/**
 * LAS→密度分布図作成ダイアログ。
 */
class LASToDensityShpDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** メニュー名称。 */
	private String menuName;
	
	/** アクション名称。 */
	private String classNameAction;

	/** --- 戻り値 --- **/

	/** OKを押したらtrueセットする。 */
	private boolean isOK;

	/** --- コンポーネント --- **/

	/** 親フレーム。 */
	private AppMediator appMediator;

	/** 平面直角座標系番号選択。 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/**
	 * Holds either a LAS file path or a folder path, depending on the file/folder radio;
	 * getOpenLas returns it as typed and checkValid rejects it through SwingUtil.checkString.
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JButton jButtonOpenLas = new JButton();

	/**
	 * Row panel holding the LAS input text field in CENTER and its chooser button in EAST.
	 */
	private final JPanel jPanelOpenXml = new JPanel();

	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelSaveShpRectangleAll = new JPanel();

	private final JTextField jTextFieldSaveShpRectangleAll = new JTextField();

	private final BorderLayout bl_jPanelSaveShpRectangleAll = new BorderLayout();

	private final JButton jButtonSaveShpRectangleAll = new JButton();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Its listener calls updateEnabled, and its state is read directly by isTransformBlToXy.
	 */
	private final JCheckBox jCheckBoxTransformBlToXy =
			new JCheckBox("緯度経度から平面直角座標に変換する");

	private final JPanel jPanelFileOrFolder = new JPanel();

	private final JRadioButton jRadioButtonFileOrFolderFile =
			new JRadioButton("ファイルを指定");

	private final JRadioButton jRadioButtonFileOrFolderFolder =
			new JRadioButton("フォルダを指定");

	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelSamplingPitch = new JPanel();

	/**
	 * The ten pitch radios share buttonGroupSamplingPitch, so at most one is selected;
	 * getSamplingPitch maps each one to metres.
	 */
	private final JRadioButton jRadioBottonSamplingPitch00100 =
			new JRadioButton("1m");

	private final JRadioButton jRadioBottonSamplingPitch00200 =
			new JRadioButton("2m");

	private final JRadioButton jRadioBottonSamplingPitch00500 =
			new JRadioButton("5m");

	private final JRadioButton jRadioBottonSamplingPitch01000 =
			new JRadioButton("10m");

	/**
	 * Keeps the file and folder radios exclusive; the file radio's state is what
	 * isFileOrFolderFile reports and what the LAS and cube KML choosers receive.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	private final JPanel jPanelSaveShpOutlineAll = new JPanel();

	private final JTextField jTextFieldSaveShpOutlineAll = new JTextField();

	private final JButton jButtonSaveShpOutlineAll = new JButton();

	private final JPanel jPanelSaveKmlOutline = new JPanel();

	private final JTextField jTextFieldSaveKmlOutline = new JTextField();

	private final JButton jButtonSaveKmlOutline = new JButton();

	private final JRadioButton jRadioBottonSamplingPitch02000 =
			new JRadioButton("20m");

	private final JRadioButton jRadioBottonSamplingPitch05000 =
			new JRadioButton("50m");

	private final JPanel jPanelSaveShpRectangleOne = new JPanel();

	private final JTextField jTextFieldSaveShpRectangleOne = new JTextField();

	private final JButton jButtonSaveShpRectangleOne = new JButton();

	private final JPanel jPanelSaveShpOutlineOne = new JPanel();

	private final JTextField jTextFieldSaveShpOutlineOne = new JTextField();

	private final JButton jButtonSaveShpOutlineOne = new JButton();

	private final JPanel jPanelTransformBlToXy = new JPanel();

	private final JPanel jPanelCoordSystemNumber = new JPanel();

	private final JRadioButton jRadioBottonSamplingPitch10000 =
			new JRadioButton("100m");

	private final JPanel jPanelSaveKmlCube = new JPanel();

	private final JTextField jTextFieldSaveKmlCube = new JTextField();

	private final JButton jButtonSaveKmlCube = new JButton();

	private final JRadioButton jRadioBottonSamplingPitch00050 =
			new JRadioButton("50cm");

	/**
	 * Gates the per-file outline shapefile output: it enables its text field and button through
	 * updateEnabled and is required by isSaveShpOutlineOne.
	 */
	private final JCheckBox jCheckBoxSaveShpOutlineOne = new JCheckBox("");

	/**
	 * Gates the combined outline shapefile output, in the same way as the per-file checkbox.
	 */
	private final JCheckBox jCheckBoxSaveShpOutlineAll = new JCheckBox("");

	/**
	 * Gates the outline KML/KMZ output; the field name is used as-is, including as its INI key.
	 */
	private final JCheckBox jCjeclBpxSaveKmlOutline = new JCheckBox("");

	/**
	 * The three empty labels only take up rows in the 14-row center grid to space the groups
	 * apart.
	 */
	private final JLabel jLabeSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JRadioButton jRadioBottonSamplingPitch00010 =
			new JRadioButton("10cm");

	private final JRadioButton jRadioBottonSamplingPitch00025 =
			new JRadioButton("25cm");

	/**
	 * コンストラクタ。
	 * 
	 * @param menuName						メニュー名称。
	 * @param classNameAction				アクション名称。
	 * @param file							Iniファイル。
	 * @param appMediator					親フレーム。
	 */
	LASToDensityShpDialog(
			String menuName,
			String classNameAction,
			File file,
			AppMediator appMediator) {
		// The title suffix marks this dialog as usable from the multi-menu batch processing.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		// Layout failures are only printed, so the dialog is still constructed and returned even
		// if jbInit threw partway.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The combo is filled after the layout exists and before updateIni applies stored values
		// to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		// Reading with a null file uses the default INI; otherwise the given path is read, and
		// updateIni finishes by recomputing enabled states.
		this.updateIni(true, file);
	}

	/**
	 * 初期化。
	 * 
	 * @exception Exception		例外。
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LASToDensityShpDialog.this.processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LASToDensityShpDialog.this.processCancel();
			}
		});
		// A modal dialog blocks the caller's setVisible until dispose, so isOK and the getters can
		// be read right after the dialog is shown.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LASToDensityShpDialog.this.processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LASToDensityShpDialog.this.processInitOpen();
			}
		});
		// The grid has exactly 14 rows, matching the 14 components added below. GridLayout derives
		// the column count from the number of components, so a 15th component would give
		// (15+13)/14 = 2 columns and break the single-column layout; raise the row count when
		// adding a row.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The vertical order is the order of jPanelCenter.add calls, not the order in which the
		// panels are configured; for example, the rectangle file row is added after the rectangle
		// folder row.
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows and two columns put the two radios side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until an INI value overrides it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The file/folder radio state is read at click time, so the chooser follows the
				// current mode; the chosen path goes into jTextFieldOpenLas.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelOpenXml.setBorder(
				new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"LASファイル(.las)入力",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelOpenXml.setLayout(borderLayout1);
		jPanelOpenXml.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenXml.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelCenter.add(jPanelOpenXml);
		jPanelCenter.add(jLabeSpace0);
		jPanelTransformBlToXy.setBorder(new TitledBorder(null, "座標変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTransformBlToXy);
		jPanelTransformBlToXy.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelTransformBlToXy.add(jCheckBoxTransformBlToXy);
		jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveShpRectangleAll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル出力ファイル（正方形のポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpRectangleAll.setLayout(bl_jPanelSaveShpRectangleAll);
		jTextFieldSaveShpRectangleAll.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShpRectangleAll.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The first argument is true for the "All" rows, whose panels are titled as output
				// files, and false for the "One" rows, titled as output folders.
				DialogSave.selectSaveShp(
						true,
						jTextFieldSaveShpRectangleAll,
						0,
						appMediator.getLandFrame());
			}
		});
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリングピッチ（保存する正方形ポリゴンの辺長）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		// Zero rows and ten columns lay the ten pitch radios out in a single row.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00010);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00010);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00025);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00025);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00050);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00050);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00100);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00100);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00200);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00200);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00500);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00500);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch01000);
		// 10m is preselected, matching the fallback value that getSamplingPitch returns.
		jRadioBottonSamplingPitch01000.setSelected(true);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch01000);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch02000);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch02000);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch05000);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch05000);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch10000);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch10000);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveShpRectangleOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル出力フォルダ（正方形のポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpRectangleOne);
		jPanelSaveShpRectangleOne.setLayout(new BorderLayout());
		jTextFieldSaveShpRectangleOne.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpRectangleOne.add(jTextFieldSaveShpRectangleOne, BorderLayout.CENTER);
		jButtonSaveShpRectangleOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
						false,
						jTextFieldSaveShpRectangleOne,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShpRectangleOne.setText("選択...");
		jPanelSaveShpRectangleOne.add(jButtonSaveShpRectangleOne, BorderLayout.EAST);
		jButtonSaveShpRectangleAll.setText("選択...");
		jPanelSaveShpRectangleAll.add(jButtonSaveShpRectangleAll, BorderLayout.EAST);
		jPanelSaveShpRectangleAll.add(jTextFieldSaveShpRectangleAll, BorderLayout.CENTER);
		jPanelCenter.add(jPanelSaveShpRectangleAll);
		// Passing null as the constraint appends each button to the FlowLayout of the south panel.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveKmlCube.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML出力ファイル（長方体の線）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlCube);
		jPanelSaveKmlCube.setLayout(new BorderLayout());
		jTextFieldSaveKmlCube.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKmlCube.add(jTextFieldSaveKmlCube, BorderLayout.CENTER);
		jButtonSaveKmlCube.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the outline KML chooser, which always passes true, the cube KML chooser
				// follows the current file/folder mode.
				DialogSave.selectSaveKml(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveKmlCube,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlCube.setText("選択...");
		jPanelSaveKmlCube.add(jButtonSaveKmlCube, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveShpOutlineOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル出力フォルダ（正方形全体の外周線ポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpOutlineOne);
		jPanelSaveShpOutlineOne.setLayout(new BorderLayout());
		jTextFieldSaveShpOutlineOne.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpOutlineOne.add(jTextFieldSaveShpOutlineOne, BorderLayout.CENTER);
		jButtonSaveShpOutlineOne.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
						false,
						jTextFieldSaveShpOutlineOne,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShpOutlineOne.setText("選択...");
		jPanelSaveShpOutlineOne.add(jButtonSaveShpOutlineOne, BorderLayout.EAST);
		jCheckBoxSaveShpOutlineOne.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The outline checkboxes start ticked, but enabled states are only synced later by
		// updateIni, after INI values are applied.
		jCheckBoxSaveShpOutlineOne.setSelected(true);
		jPanelSaveShpOutlineOne.add(jCheckBoxSaveShpOutlineOne, BorderLayout.WEST);
		jPanelSaveShpOutlineAll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル出力ファイル（正方形全体の外周線ポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpOutlineAll);
		jPanelSaveShpOutlineAll.setLayout(new BorderLayout());
		jTextFieldSaveShpOutlineAll.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpOutlineAll.add(jTextFieldSaveShpOutlineAll, BorderLayout.CENTER);
		jButtonSaveShpOutlineAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
						true,
						jTextFieldSaveShpOutlineAll,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShpOutlineAll.setText("選択...");
		jPanelSaveShpOutlineAll.add(jButtonSaveShpOutlineAll, BorderLayout.EAST);
		jCheckBoxSaveShpOutlineAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveShpOutlineAll.setSelected(true);
		jPanelSaveShpOutlineAll.add(jCheckBoxSaveShpOutlineAll, BorderLayout.WEST);
		jPanelSaveKmlOutline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML、KMZ出力ファイル（正方形全体の外周線ポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlOutline);
		jPanelSaveKmlOutline.setLayout(new BorderLayout());
		jTextFieldSaveKmlOutline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKmlOutline.add(jTextFieldSaveKmlOutline, BorderLayout.CENTER);
		jButtonSaveKmlOutline.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(
						true,
						jTextFieldSaveKmlOutline,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlOutline.setText("選択...");
		jPanelSaveKmlOutline.add(jButtonSaveKmlOutline, BorderLayout.EAST);
		jCjeclBpxSaveKmlOutline.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCjeclBpxSaveKmlOutline.setSelected(true);
		jPanelSaveKmlOutline.add(jCjeclBpxSaveKmlOutline, BorderLayout.WEST);
		// The south button row is added after the center grid is complete; BorderLayout places it
		// by constraint, not by order.
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed string, so it must stay in step with
				// the help content key.
				DialogHelp.processHelp("LASToDensityShpDialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * INIファイル値で更新。
	 * 
	 * @param read				trueなら読み込み、falseなら書き込み。
	 * @param file				読み込み、書き込みINIファイル。
	 */
	void updateIni(boolean read, File file) {
		/** INIファイル操作。 */
		DialogInit dialogIni = new DialogInit(menuName, classNameAction);
		
		/** 読み込みの場合はファイルから読み込む。 */
		if (read) {
			// A null file means the default INI for this menu and action; processOk relies on
			// this.
			if (file == null) {
				dialogIni.readFile();
			} else {
				// An explicit file is read by absolute path, with messages sent to the app's
				// report.
				dialogIni.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		/** 画面値更新。 */
		dialogIni.updateIni(
				jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile",
				read);
		// Every update call uses the field name as its INI key, so renaming a key stops older INI
		// files from restoring that control. Both radios of each group are stored separately.
		dialogIni.updateIni(
				jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder",
				read);
		dialogIni.updateIni(
				jTextFieldOpenLas,
				"jTextFieldOpenLas",
				read);
		dialogIni.updateIni(
				jCheckBoxTransformBlToXy,
				"jCheckBoxTransformBlToXy",
				read);
		// The combo overload takes an extra argument, passed as null here.
		dialogIni.updateIni(
				jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber",
				null,
				read);
		// Each pitch radio is stored under its own key, in the same ascending order as
		// getSamplingPitch.
		dialogIni.updateIni(
				jRadioBottonSamplingPitch00010,
				"jRadioBottonSamplingPitch00010",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch00025,
				"jRadioBottonSamplingPitch00025",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch00050,
				"jRadioBottonSamplingPitch00050",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch00100,
				"jRadioBottonSamplingPitch00100",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch00200,
				"jRadioBottonSamplingPitch00200",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch00500,
				"jRadioBottonSamplingPitch00500",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch01000,
				"jRadioBottonSamplingPitch01000",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch02000,
				"jRadioBottonSamplingPitch02000",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch05000,
				"jRadioBottonSamplingPitch05000",
				read);
		dialogIni.updateIni(
				jRadioBottonSamplingPitch10000,
				"jRadioBottonSamplingPitch10000",
				read);
		dialogIni.updateIni(
				jTextFieldSaveShpRectangleOne,
				"jTextFieldSaveShpRectangleOne",
				read);
		dialogIni.updateIni(
				jTextFieldSaveShpRectangleAll,
				"jTextFieldSaveShpRectangleAll",
				read);
		dialogIni.updateIni(
				jTextFieldSaveKmlCube,
				"jTextFieldSaveKmlCube",
				read);
		dialogIni.updateIni(
				jCheckBoxSaveShpOutlineOne,
				"jCheckBoxSaveShpOutlineOne",
				read);
		dialogIni.updateIni(
				jTextFieldSaveShpOutlineOne,
				"jTextFieldSaveShpOutlineOne",
				read);
		dialogIni.updateIni(
				jCheckBoxSaveShpOutlineAll,
				"jCheckBoxSaveShpOutlineAll",
				read);
		dialogIni.updateIni(
				jTextFieldSaveShpOutlineAll,
				"jTextFieldSaveShpOutlineAll",
				read);
		dialogIni.updateIni(
				jCjeclBpxSaveKmlOutline,
				"jCjeclBpxSaveKmlOutline",
				read);
		dialogIni.updateIni(
				jTextFieldSaveKmlOutline,
				"jTextFieldSaveKmlOutline",
				read);

		/** 書き込みの場合はファイルに書き込む。 */
		if (read == false) {
			/** ファイル指定がない場合は既定のINIに書き込む。 */
			if (file == null) {
				// The OK path arrives here with a null file, so confirmed settings are written to
				// the default INI and read back the next time the dialog is constructed with a
				// null file.
				dialogIni.saveFile();
			}
			/** 指定されたINIファイルに書き込む。 */
			else {
				// Saving to a user-chosen file leaves the default INI untouched.
				dialogIni.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Values applied from the INI do not come from user clicks, so the checkbox listeners
			// may not have run; enabled states are recomputed here.
			updateEnabled();
		}
}

	/**
	 * チェックボックスにより使用不可能となるコンポーネントを使用不可。
	 */
	private void updateEnabled() {
		{
			// Each block ties one checkbox to its text field and chooser button. Only the three
			// outline outputs are gated; the other output rows stay enabled.
			boolean isSelected = jCheckBoxSaveShpOutlineOne.isSelected();
			jTextFieldSaveShpOutlineOne.setEnabled(isSelected);
			jButtonSaveShpOutlineOne.setEnabled(isSelected);
		}
		{
			boolean isSelected = jCheckBoxSaveShpOutlineAll.isSelected();
			jTextFieldSaveShpOutlineAll.setEnabled(isSelected);
			jButtonSaveShpOutlineAll.setEnabled(isSelected);
		}
		{
			boolean isSelected = jCjeclBpxSaveKmlOutline.isSelected();
			jTextFieldSaveKmlOutline.setEnabled(isSelected);
			jButtonSaveKmlOutline.setEnabled(isSelected);
		}
	}

	/**
	 * 初期化。
	 */
	void initialize() {
		// Resets the result so that a reused dialog reports false unless OK succeeds again.
		this.isOK = false;
	}

	/**
	 * OKを押したらTrueがセットされる。
	 * 
	 * @return				OKを押したらTrue。
	 */
	boolean isOK() {
		// True only after processOk passed validation; Cancel, closing the window, or initialize
		// leave it false.
		return isOK;
	}

	/**
	 * ファイル指定か否か。
	 * 
	 * @return				ファイル指定ならtrue、フォルダ指定ならfalse。
	 */
	boolean isFileOrFolderFile() {
		// Reading the file radio is enough, because the button group keeps the two choices
		// exclusive.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル名。
	 * 
	 * @return				LASファイル名。
	 */
	String getOpenLas() {
		// Returned untrimmed; whether it names a file or a folder depends on isFileOrFolderFile.
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 緯度経度から平面直角座標に変換するか否か。
	 * 
	 * @return			緯度経度から平面直角座標に変換するか否か。
	 */
	final boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * 平面直角座標系番号。
	 * 
	 * @return			平面直角座標系番号。1から始まる。
	 */
	final int getCoordSystemNumber() {
		// Converts the zero-based combo index to a one-based zone number: index 0 gives 1 and
		// index 8 gives 9. With no selection, getSelectedIndex returns -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングピッチ取得。
	 * 
	 * @return				サンプリングピッチ取得。m。
	 */
	double getSamplingPitch() {
		// Because the button group allows at most one selected radio, the order of these checks
		// does not change the result; for example, the 25cm radio yields 0.25.
		if (jRadioBottonSamplingPitch00010.isSelected()) {
			return 0.10;
		} else if (jRadioBottonSamplingPitch00025.isSelected()) {
			return 0.25;
		} else if (jRadioBottonSamplingPitch00050.isSelected()) {
			return 0.50;
		} else if (jRadioBottonSamplingPitch00100.isSelected()) {
			return 1.00;
		} else if (jRadioBottonSamplingPitch00200.isSelected()) {
			return 2.00;
		} else if (jRadioBottonSamplingPitch00500.isSelected()) {
			return 5.00;
		} else if (jRadioBottonSamplingPitch01000.isSelected()) {
			return 10.00;
		} else if (jRadioBottonSamplingPitch02000.isSelected()) {
			return 20.00;
		} else if (jRadioBottonSamplingPitch05000.isSelected()) {
			return 50.00;
		} else if (jRadioBottonSamplingPitch10000.isSelected()) {
			return 100.00;
		} else {
			// Reached only when no pitch radio is selected; the case is logged and the 10m default
			// is used.
			ErrorLog.println("LASToDensityShpDialog::getSamplingPitch unknown");
			return 10.00;
		}
	}

	/**
	 * シェープファイル(正方形)出力フォルダ取得。
	 * 
	 * @return				シェープファイル(正方形)出力フォルダ。
	 */
	String getSaveShpRectangleOne() {
		// Folder path, returned as typed and possibly empty; checkValid compares it with the
		// per-file outline folder.
		return jTextFieldSaveShpRectangleOne.getText();
	}

	/**
	 * シェープファイル(正方形)出力ファイル取得。
	 * 
	 * @return				シェープファイル(正方形)出力ファイル。
	 */
	String getSaveShpRectangleAll() {
		// File path, returned as typed and possibly empty.
		return jTextFieldSaveShpRectangleAll.getText();
	}

	/**
	 * KML(直方体)出力ファイル取得。
	 * 
	 * @return				KML(直方体)出力ファイル。
	 */
	String getSaveKmlCube() {
		// Returned as typed; it is a file or folder path depending on the mode that was active
		// when it was chosen.
		return jTextFieldSaveKmlCube.getText();
	}

	/**
	 * 個別ごとにシェープファイルを出力するか否か。
	 * 
	 * @return				個別ごとにシェープファイルを出力するはtrue、否はfalse。
	 */
	boolean isSaveShpOutlineOne() {
		// True only when the box is ticked and the path is non-empty; a ticked box with a blank
		// field yields false. Whitespace counts as non-empty.
		if (jCheckBoxSaveShpOutlineOne.isSelected()) {
			String s = jTextFieldSaveShpOutlineOne.getText();
			if (s != null && s.length() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * シェープファイル(外周線)出力フォルダ取得。
	 * 
	 * @return				シェープファイル(外周線)出力フォルダ。
	 */
	String getSaveShpOutlineOne() {
		// Returns the text even when the checkbox is unticked, so callers should check
		// isSaveShpOutlineOne first.
		return jTextFieldSaveShpOutlineOne.getText();
	}

	/**
	 * まとめてシェープファイルを出力するか否か。
	 * 
	 * @return				まとめてシェープファイルを出力するはtrue、否はfalse。
	 */
	boolean isSaveShpOutlineAll() {
		// Same rule as isSaveShpOutlineOne, applied to the combined outline file.
		if (jCheckBoxSaveShpOutlineAll.isSelected()) {
			String s = jTextFieldSaveShpOutlineAll.getText();
			if (s != null && s.length() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * シェープファイル(外周線)出力ファイル取得。
	 * 
	 * @return				シェープファイル(外周線)出力ファイル。
	 */
	String getSaveShpOutlineAll() {
		// Returned regardless of the checkbox; pair it with isSaveShpOutlineAll.
		return jTextFieldSaveShpOutlineAll.getText();
	}

	/**
	 * KML、KMZファイルを出力するか否か。
	 * 
	 * @return				KML、KMZファイルを出力するはtrue、否はfalse。
	 */
	boolean isSaveKmlOutline() {
		// Same rule, applied to the outline KML/KMZ path.
		if (jCjeclBpxSaveKmlOutline.isSelected()) {
			String s = jTextFieldSaveKmlOutline.getText();
			if (s != null && s.length() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * KML出力ファイル取得。
	 * 
	 * @return				KML出力ファイル。
	 */
	String getSaveKmlOutline() {
		// Returned regardless of the checkbox; pair it with isSaveKmlOutline.
		return jTextFieldSaveKmlOutline.getText();
	}

	/**
	 * チェックを行う。
	 * 
	 * @return				正しい場合は、trueセット。
	 */
	private boolean checkValid() {
		/** 入力ファイルまたはフォルダ。 */
		if (!SwingUtil.checkString(
				menuName,
				"入力ファイルまたはフォルダ",
				jTextFieldOpenLas)) {
			// An invalid input path stops validation before the folder comparison is made.
			return false;
		}

		/** シェープファイル出力フォルダ（正方形のポリゴン）と (正方形全体の外周線ポリゴン)が同じフォルダであった場合。 */
		{
			// Only the rectangle folder and the per-file outline folder are compared, and only
			// when both are non-empty. The outline folder is compared even if its checkbox is
			// unticked.
			String s1 = jTextFieldSaveShpRectangleOne.getText();
			String s2 = jTextFieldSaveShpOutlineOne.getText();
			if (s1 != null && s1.length() > 0 && s2 != null && s2.length() > 0) {
				// The comparison ignores case but does no trimming or path normalisation, so
				// "D:\Out" and "d:\out" match, while "D:\Out\" does not match "D:\Out".
				if (s1.compareToIgnoreCase(s2) == 0) {
				appMediator.showWarningDialog(
						menuName,
						"シェープファイルの出力フォルダが同じです、同じファイル名で保存するのでフォルダを分けてください");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 親フレームの真ん中にダイアログを表示するためのロケーション設定。
	 * 
	 * @param parent			親
	 */
	void setLocationToCenter(JFrame parent) {
		/** ダイアログサイズ。 */
		Dimension dialogSize = getSize();
		/** 親フレームサイズ。 */
		Dimension frameSize = parent.getSize();
		/** ディスプレイサイズ。 */
		Dimension defaultToolkitSize = this.getToolkit().getScreenSize();

		/** ダイアログを親の中央部に持ってくる。 */
		{
			// Uses the current dialog size, so call this after the dialog has been sized; at size
			// 0 the dialog's top-left corner lands on the parent's center.
			Point location = parent.getLocation();
			// Example: with the parent at (100,50) and size 800x600, and the dialog at 400x300,
			// the location becomes (100+200, 50+150) = (300,200).
			location.translate(
					(frameSize.width - dialogSize.width) / 2,
					(frameSize.height - dialogSize.height ) / 2);
			/** ウィンドウが画面からはみ出る事を防ぐ。 */
			location.x = Math.max(0, Math.min(location.x, defaultToolkitSize.width - this.getSize().width )); 
			// Clamping keeps the dialog on screen: on a 1920x1080 screen, a 400x300 dialog has x
			// limited to 0..1520 and y to 0..780. A dialog larger than the screen gets 0.
			location.y = Math.max(0, Math.min(location.y, defaultToolkitSize.height - this.getSize().height )); 
			this.setLocation(location.x, location.y);
		}
	}

	/**
	 * OKボタンが押された場合の処理。
	 */
	private void processOk() {
		/** 入力チェック。 */
		if (checkValid() == false) {
			// On failure the dialog stays open and isOK is unchanged, so the user can correct the
			// input.
			return;
		}

		// Settings are persisted before isOK is set, so a confirmed run always leaves its values
		// in the default INI.
		this.updateIni(false, null);

		this.isOK = true;
		// Disposing ends the modal wait in the caller.
		this.dispose();
	}

	/**
	 * キャンセルボタンが押された場合の処理。
	 */
	private void processCancel() {
		// Nothing is written, so the next dialog built with a null file reloads the last confirmed
		// or saved values.
		this.isOK = false;
		this.dispose();
	}

	/**
	 * 初期化保存 が押された場合の処理。
	 */
	private void processInitSave() {
		// A null result skips the write; the dialog stays open and isOK is unchanged.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			// This writes only to the chosen file, not to the default INI.
			this.updateIni(false, fileSave);
		}
	}

	/**
	 * 初期化読み込み が押された場合の処理。
	 */
	private void processInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null) {
			// Loads the chosen file into the controls and re-syncs enabled states through
			// updateIni, without closing the dialog.
			this.updateIni(true, fileOpen);
		}
	}

}
