/*
 * Builds and runs a modal settings dialog that gathers the inputs for comparing coordinate data in
 * a SIMA .sim file with LAS points: input paths, an intensity range, a search radius and shape,
 * and output CSV and DXF locations. The constructor lays out the widgets in jbInit, then restores
 * the previous settings through updateIni(true, file), which ends by calling updateEnabled so the
 * text fields follow their check boxes. Pressing OK validates the LAS path, writes the settings
 * back through updateIni(false, null), sets isOK and disposes the dialog. Callers then check
 * isOK() and read the getters, which query the widgets directly and parse numbers on each call.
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 座標データとLASのポイントから水平位置の較差を求めるための設定ダイアログ
 */
class LASGetHorizontalDifference0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the title, as the DialogInit key, in validation messages and for the settings file
	 * choosers.
	 */
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit created in updateIni.
	 */
	private String classNameAction;
	/**
	 * Set true only by the OK handler after validation and saving succeed; cancel and initialize
	 * reset it to false.
	 */
	private boolean isOK;
	/**
	 * Supplies the main frame as parent for the file choosers and the report passed when a named
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Held as a field but used only as the layout of jPanelOpenLas.
	 */
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both radio buttons join buttonGroupFileOrFolder in jbInit, and "file" starts selected.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenSim = new JPanel();
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelRadius = new JPanel();
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelDxfEntiry = new JPanel();
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox("円（標高調整用基準点を中心）");
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox("点（円内のLASのポイント）");
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox("テキスト(基準点名)");
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	private final JPanel jPanelSearch = new JPanel();
	private final JRadioButton jRadioButtonSearchCircle = new JRadioButton("座標データを中心とする円(2D)");
	private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton("座標データを中心とする円柱(3D)");
	private final ButtonGroup buttonGroupSearch = new ButtonGroup();
	private final JPanel jPanelCylinderHeight = new JPanel();
	private final JTextField jTextFieldCylinderHeight = new JTextField();
	private final JPanel JPanelSaveCsvHorizontal = new JPanel();
	private final JTextField jTextFieldSaveCsvHorizontal = new JTextField();
	private final JButton jButtonSaveCsvHorizontal = new JButton();
	private final JPanel jPanelOpenCsvByExcel = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したcsvをExcelで開く");
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelSaveCsvEvidence = new JPanel();
	private final JTextField jTextFieldSaveCsvEvidence = new JTextField();
	private final JButton jButtonSaveCsvEvidence = new JButton();
	private final JPanel jPanelIntensity = new JPanel();
	/**
	 * The intensity check boxes carry no text; the surrounding labels in the seven-column row give
	 * their meaning.
	 */
	private final JCheckBox jCheckBoxIntensityMin = new JCheckBox("");
	private final JTextField jTextFieldIntensityMin = new JTextField();
	private final JLabel jLabelIntensityCenter = new JLabel("反射強度");
	private final JCheckBox jCheckBoxIntensityMax = new JCheckBox("");
	private final JTextField jTextFieldIntensityMax = new JTextField();
	private final JLabel jLabelIntensityMin = new JLabel("<=");
	private final JLabel jLabelIntensityMax = new JLabel("<=");
	private final JLabel jLabelRadiusPlus = new JLabel("+");
	private final JTextField jTextFieldRadiusPlus = new JTextField();

	/**
	 * コンストラクタ
	 * 
	 * @param menuName         メニュー名
	 * @param classNameAction  クラス名
	 * @param file             初期化ファイル
	 * @param appMediator      AppMediator
	 */
	LASGetHorizontalDifference0Dialog(String menuName, String classNameAction, File file, 
			AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception in jbInit is only printed, so construction goes on and updateIni still runs
		// on whatever widgets were built.
		try {
			this.jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Must follow jbInit, because it overwrites the defaults set there and then recomputes the
		// enabled states.
		updateIni(true, file);
	}

	/**
	 * Builds the south button bar and the sixteen rows of jPanelCenter, and wires each listener
	 * either to a handler in this class or to updateEnabled.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		// Because the dialog is modal, a caller's setVisible(true) blocks until dispose, so isOK
		// and the getters can be read right after it returns.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASGetHorizontalDifference0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Exactly sixteen rows are added below, from jPanelOpenSim down to jPanelSaveDxf0. With
		// the row count fixed and columns 0, a seventeenth component would make GridLayout compute
		// ceil(17/16) = 2 columns and split the form, so change this count with the rows.
		jPanelCenter.setLayout(new GridLayout(16, 0, 0, 0));
		jPanelCenter.add(jPanelOpenSim);
		// The numbers 4 and 2 are TitledBorder.LEADING and TitledBorder.TOP, the same placement
		// jPanelFileOrFolder gets with named constants.
		jPanelOpenSim.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"座標データのSIMA共通フォーマットファイル(.sim)(入力ファイル）", 4, 2, null, new Color(0, 0, 0)));
		jPanelOpenSim.setLayout(new BorderLayout());
		jTextFieldOpenSim.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(true, jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		jButtonOpenSim.setText("選択...");
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The radio state is read when the button is clicked, so switching between file
				// and folder before pressing it changes what is passed to the chooser.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, 
						appMediator.getLandFrame());
			}
		});

		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力",
				4, 2, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelIntensity.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LASの反射強度(intensity)の範囲指定　0 ～　65536", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelIntensity);
		// Seven columns hold one row that reads "[min check] min <= label <= [max check] max"; the
		// add order below must keep that sequence.
		jPanelIntensity.setLayout(new GridLayout(0, 7, 0, 0));

		// Clicking either intensity check box refreshes the enabled state of its text field.
		jCheckBoxIntensityMin.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxIntensityMin.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelIntensity.add(jCheckBoxIntensityMin);
		// Defaults span the whole range in the panel title, 0 to 65536, so enabling a bound
		// without editing it filters nothing out.
		jTextFieldIntensityMin.setText("0");
		jTextFieldIntensityMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelIntensity.add(jTextFieldIntensityMin);
		jLabelIntensityMin.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelIntensity.add(jLabelIntensityMin);
		jLabelIntensityCenter.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelIntensity.add(jLabelIntensityCenter);
		jCheckBoxIntensityMax.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jLabelIntensityMax.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelIntensity.add(jLabelIntensityMax);
		jCheckBoxIntensityMax.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelIntensity.add(jCheckBoxIntensityMax);
		jTextFieldIntensityMax.setText("65536");
		jTextFieldIntensityMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelIntensity.add(jTextFieldIntensityMax);
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelRadius);
		jPanelRadius.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"半径(メートル)と半径を広げる距離(メートル）　対空標識より広い範囲を調べます", 4, 2, null, new Color(0, 0, 0)));
		// Four columns for three components leave an empty cell on the right, which keeps the
		// radius fields narrow.
		jPanelRadius.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldRadius01.setText("0.5");
		jTextFieldRadius01.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRadius.add(jTextFieldRadius01);
		jLabelRadiusPlus.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelRadius.add(jLabelRadiusPlus);
		jTextFieldRadiusPlus.setText("0.5");
		jTextFieldRadiusPlus.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRadius.add(jTextFieldRadiusPlus);
		jPanelCenter.add(jPanelSearch);
		jPanelSearch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標データからLASのポイントの検索範囲", 4,
				2, null, new Color(0, 0, 0)));
		jPanelSearch.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSearch.add(jRadioButtonSearchCircle);
		// A ButtonGroup fires the action only on the button that was clicked, so both search radio
		// buttons need their own listener to keep the cylinder height field in step.
		jRadioButtonSearchCircle.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSearchCircle.setSelected(true);
		jPanelSearch.add(jRadioButtonSearchCircle);
		buttonGroupSearch.add(jRadioButtonSearchCylinder);
		jRadioButtonSearchCylinder.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSearch.add(jRadioButtonSearchCylinder);
		jPanelCenter.add(jPanelCylinderHeight);
		jPanelCylinderHeight.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "円柱の高さ（メートル）",
				4, 2, null, new Color(0, 0, 0)));
		// Four columns with a single field keep the height box at a quarter of the row width.
		jPanelCylinderHeight.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldCylinderHeight.setText("1.0");
		jTextFieldCylinderHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCylinderHeight.add(jTextFieldCylinderHeight);
		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(JPanelSaveCsvHorizontal);
		JPanelSaveCsvHorizontal
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "調整点検証精度管理表（水平位置）(.csv)（出力ファイル)", 4, 2,
						null, new Color(0, 0, 0)));
		JPanelSaveCsvHorizontal.setLayout(new BorderLayout());
		jTextFieldSaveCsvHorizontal.setHorizontalAlignment(SwingConstants.LEFT);
		JPanelSaveCsvHorizontal.add(jTextFieldSaveCsvHorizontal, BorderLayout.CENTER);
		jButtonSaveCsvHorizontal.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvHorizontal, 0, 
						appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvHorizontal.setText("選択...");
		JPanelSaveCsvHorizontal.add(jButtonSaveCsvHorizontal, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsvByExcel);
		jPanelOpenCsvByExcel
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "調整点検証精度管理表（標高）(.csv)（出力ファイル)", 4, 2,
						null, new Color(0, 0, 0)));
		jPanelOpenCsvByExcel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOpenCsvByExcel.add(jCheckBoxOpenCsvByExcel);
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveCsvEvidence.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LASのポイント情報（csv）（出力フォルダ）", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvEvidence);
		jPanelSaveCsvEvidence.setLayout(new BorderLayout());
		jTextFieldSaveCsvEvidence.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvEvidence.add(jTextFieldSaveCsvEvidence, BorderLayout.CENTER);
		jButtonSaveCsvEvidence.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvEvidence, 0, 
						appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvEvidence.setText("選択...");
		jPanelSaveCsvEvidence.add(jButtonSaveCsvEvidence, BorderLayout.EAST);
		jPanelCenter.add(jPanelDxfEntiry);
		jPanelDxfEntiry.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DXFに出力するエンティティとテキストの文字高", 4, 2, null, new Color(0, 0, 0)));
		jPanelDxfEntiry.setLayout(new GridLayout(0, 4, 0, 0));
		jCheckBoxDxfEntityCircle.setSelected(true);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityCircle);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityPoint);
		// Toggling the text entity enables or disables the character height field.
		jCheckBoxDxfEntityText.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Setting the selection in code fires no action event, so the height field's initial
		// enabled state comes from the updateEnabled call at the end of updateIni(true, …).
		jCheckBoxDxfEntityText.setSelected(true);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityText);
		jTextFieldDxfTextHeight.setText("0.1");
		jTextFieldDxfTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDxfEntiry.add(jTextFieldDxfTextHeight);
		jPanelCenter.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(.dxf)(出力フォルダ)",
				4, 2, null, new Color(0, 0, 0)));
		jPanelSaveDxf0.setLayout(new BorderLayout());
		jTextFieldSaveDxf0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, 
						appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf0.setText("選択...");
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
	}

	/**
	 * 次回のデフォルトのために初期設定を更新。
	 * 
	 * @param read   true:ファイルから回復更新
	 * @param file   初期化ファイル
	 */
	void updateIni(boolean read, File file) {
		// A new DialogInit is built on each call, keyed by menuName and classNameAction, so
		// reading and saving use the same store for this dialog.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// In read mode the store is filled first: a null file selects DialogInit's default
		// location, and a chosen file is read by absolute path with the report from appMediator.
		if(read) {
			if(file == null) {
				init.readFile();
			}else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every persisted widget is listed here once, keyed by its field name, and the same
		// sequence serves both restore and save. A new setting needs a line here, and renaming a
		// key would stop an older saved value from being restored.
		init.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", read);
		// Both radio buttons of the group are stored separately, so each one's selection is kept
		// in the saved settings.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		init.updateIni(jCheckBoxIntensityMin, "jCheckBoxIntensityMin", read);
		init.updateIni(jCheckBoxIntensityMax, "jCheckBoxIntensityMax", read);
		init.updateIni(jTextFieldIntensityMin, "jTextFieldIntensityMin", read);
		init.updateIni(jTextFieldIntensityMax, "jTextFieldIntensityMax", read);
		init.updateIni(jTextFieldRadius01, "jTextFieldRadius01", read);
		init.updateIni(jTextFieldRadiusPlus, "jTextFieldRadiusPlus", read);
		init.updateIni(jRadioButtonSearchCircle, "jRadioButtonSearchCircle", read);
		init.updateIni(jRadioButtonSearchCylinder, "jRadioButtonSearchCylinder", read);
		init.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", read);
		init.updateIni(jTextFieldSaveCsvHorizontal, "jTextFieldSaveCsvHorizontal", read);
		init.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", read);
		init.updateIni(jTextFieldSaveCsvEvidence, "jTextFieldSaveCsvEvidence", read);
		init.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", read);
		init.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", read);
		init.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", read);
		init.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", read);
		init.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", read);
		
		// Saving happens only after all widgets are transferred; in read mode the restored states
		// can differ from those set in jbInit, so the enabled states are recomputed instead.
		if(!read) {
			if(file == null) {
				init.saveFile();
			}else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			updateEnabled();
		}
	}

	/**
	 * Enabled の更新
	 */
	private void updateEnabled() {
		// Each text field is enabled only while its check box or radio button is selected. The
		// getters ignore the enabled state, so callers must check isIntensityMin, isIntensityMax,
		// isSearchCylinder or isDxfEntityText before using the matching value.
		jTextFieldIntensityMin.setEnabled(jCheckBoxIntensityMin.isSelected());
		jTextFieldIntensityMax.setEnabled(jCheckBoxIntensityMax.isSelected());
		jTextFieldCylinderHeight.setEnabled(jRadioButtonSearchCylinder.isSelected());
		jTextFieldDxfTextHeight.setEnabled(jCheckBoxDxfEntityText.isSelected());
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Clears the OK flag so a reused dialog does not report an earlier OK.
		isOK = false;
	}

	/**
	 * @return OKボタンが押されたら true
	 */
	boolean isOK() {
		// True only after a successful OK press since the last initialize or cancel.
		return isOK;
	}
	
	/**
	 * @return String 座標データのSIMA共通フォーマットファイル(.sim)(入力ファイル）
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}
	/**
	 * @return boolean LAS入力はファイル指定時はtrue。フォルダ指定時はfalse。
	 */
	boolean isFileOrFolderFile() {
		// The file/folder radio buttons share a group, so this being false means folder mode is
		// selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/**
	 * @return String LASファイル(.las)入力
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	/**
	 * @return boolean LASの反射強度(intensity)の範囲指定 下限を使用する場合 true
	 */
	boolean isIntensityMin() {
		return jCheckBoxIntensityMin.isSelected();
	}
	/**
	 * @return boolean LASの反射強度(intensity)の範囲指定 上限を使用する場合 true
	 */
	boolean isIntensityMax() {
		return jCheckBoxIntensityMax.isSelected();
	}
	/**
	 * @return int LASの反射強度(intensity)の範囲指定 下限
	 */
	int getIntensityMin() {
		// Parsed from the current text on every call with StringUtil, so the result reflects any
		// edit made before OK.
		return StringUtil.parseInt(jTextFieldIntensityMin.getText());
	}
	/**
	 * @return int LASの反射強度(intensity)の範囲指定 上限
	 */
	int getIntensityMax() {
		return StringUtil.parseInt(jTextFieldIntensityMax.getText());
	}
	/**
	 * @return double 半径(メートル)
	 */
	double getRadius01() {
		// Radius and the extra distance are returned separately, and the caller combines them;
		// with the defaults both are 0.5.
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}
	/**
	 * @return double 半径を広げる距離(メートル）　対空標識より広い範囲を調べます
	 */
	double getRadiusPlus() {
		return StringUtil.parseDouble(jTextFieldRadiusPlus.getText());
	}
	/**
	 * @return boolean 座標データを中心とする円(2D)の場合true
	 */
	boolean isSearchCircle() {
		// The two search radio buttons are grouped, so at most one of isSearchCircle and
		// isSearchCylinder is true, and circle is the default.
		return jRadioButtonSearchCircle.isSelected();
	}
	/**
	 * @return boolean 座標データを中心とする円柱(3D)の場合true
	 */
	boolean isSearchCylinder() {
		return jRadioButtonSearchCylinder.isSelected();
	}
	/**
	 * @return double 円柱の高さ
	 */
	double getCylinderHeight() {
		// Meaningful only when isSearchCylinder is true; updateEnabled disables the field
		// otherwise, but this method still parses it.
		return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
	}
	/**
	 * @return String 調整点検証精度管理表（水平位置）(.csv)（出力ファイル)
	 */
	String getSaveCsvHorizontal() {
		return jTextFieldSaveCsvHorizontal.getText();
	}
	/**
	 * @return boolean trueなら保存したcsvをExcelで開く。
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}
	/**
	 * @return String LASのポイント情報（csv）（出力フォルダ）
	 */
	String getSaveCsvEvidence() {
		return jTextFieldSaveCsvEvidence.getText();
	}
	/**
	 * @return boolean エンティティ　円（標高調整用基準点を中心）の場合に true
	 */
	boolean isDxfEntityCircle() {
		return jCheckBoxDxfEntityCircle.isSelected();
	}
	/**
	 * @return boolean エンティティ　点（円内のLASのポイント）の場合に true
	 */
	boolean isDxfEntityPoint() {
		return jCheckBoxDxfEntityPoint.isSelected();
	}
	/**
	 * @return boolean エンティティ　テキスト(基準点名)の場合に true
	 */
	boolean isDxfEntityText() {
		return jCheckBoxDxfEntityText.isSelected();
	}
	/**
	 * @return double DXF テキストの文字高
	 */
	double getDxfTextHeight() {
		// Meaningful only when isDxfEntityText is true, which is also when updateEnabled leaves
		// the field enabled.
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}
	/**
	 * @return String DXFファイル(.dxf)(出力フォルダ)
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	/**
	 * ユーザー入力のチェック
	 * 
	 * @return 正しい値の場合はtrue
	 */
	private boolean checkValid() {
		// Only the LAS input field is checked; the other paths and numeric fields pass through
		// unchecked, and the numbers are parsed later by the getters.
		if(!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 * Frameの中心にダイアログを置くように設定
	 * Dimension、Point
	 * @param frame
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog on the frame, then clamps it to the screen. For a frame at (100, 50)
		// sized 800×600 and a dialog of 400×300, loc becomes (300, 200). With the frame at x =
		// 1700 on a 1920-wide screen, x becomes 1900 and is clamped to min(1900, 1920 − 400) =
		// 1520. The dialog must already have its size (for example after pack), or dlgSize is 0
		// and its corner lands at the frame centre.
		Dimension dlgSize = this.getSize();
		Dimension frmSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();// スクリーンサイズを取得
		Point loc = frame.getLocation();// Frmの位置を取得
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Frameの真正面中心位置からDlgの1/2の位置を引く
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));// スクリーンからはみ出さないときの
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));// ｘ、ｙを算出
		this.setLocation(loc.x, loc.y);// ダイアログを移動
	}

	/**
	 * Order matters: validation first, so an invalid form stays open with isOK false, then the
	 * settings are saved for next time, and the flag is set before dispose releases the modal
	 * caller.
	 */
	private void jButtonOK_actionPerformed(ActionEvent e) {
		if(!checkValid() ) {
			return;
		}
		// Saving with a null file writes to the default location that the constructor reads when
		// it receives a null file.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// A null result means the chooser was dismissed, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null) {
			// 次回のデフォルトのために初期設定を保存
			updateIni(false,file);
		}
	}

	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		// Reading a chosen file overwrites the widgets and, through updateIni, recomputes the
		// enabled states; isOK is not changed.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			// 次回のデフォルトのために初期設定を読み込み
			updateIni(true, file);
		}
	}

	/**
	 * Cancel saves nothing, so edits made in this session are lost from the stored defaults.
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		dispose();
	}

}
