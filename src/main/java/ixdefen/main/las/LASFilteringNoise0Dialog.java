/*
 * A modal Swing dialog that collects the settings for a LAS noise-point run. The settings are the
 * input LAS file or folder, an optional latitude/longitude to plane rectangular conversion with
 * its zone, an optional area file, a sphere radius, a neighbour-count threshold, an "other point
 * above" exception, header options, and three optional outputs: non-noise LAS, noise LAS and DXF
 * circles. The constructor builds the widgets in jbInit, fills the coordinate combo, then loads
 * stored values through updateIni(true, ...), which finishes with updateEnabled so each path field
 * and button follows its checkbox. OK validates the input path, writes the settings back through
 * updateIni(false, null), sets isOK and disposes. The caller then reads the choices through the
 * getters, and the output getters return null when their checkbox is off.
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
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * LAS ノイズ除去ダイアログ
 */
class LASFilteringNoise0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * menuName becomes the title prefix and the first part of the settings key passed to
	 * DialogInit together with classNameAction. It is also passed to the settings file choosers
	 * and to the input-path validation.
	 */
	private String menuName, classNameAction;
	private AppMediator appMediator;
	/**
	 * Result flag read by the caller after the modal dialog closes. Only processButtonOk sets it
	 * to true; cancel and initialize reset it to false.
	 */
	private boolean isOK;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField(); //必須
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JTextField jTextFieldCircleRadius = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換する");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelRadiusSphere = new JPanel();
	private final JTextField jTextFieldRadiusSphere = new JTextField();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jPanelSpace0 = new JLabel("");
	private final JLabel jPanelSpace4 = new JLabel("");
	private final JLabel jPanelSpace2 = new JLabel("");
	private final JPanel jPanelSaveLasFiltered = new JPanel();
	private final JTextField jTextFieldSaveLasFiltered = new JTextField();
	private final JCheckBox jCheckBoxSaveLasFiltered = new JCheckBox("");
	private final JButton jButtonSaveLasFiltered = new JButton();
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JCheckBox jCheckBoxSaveLasOriginal = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveDxfFiltered = new JCheckBox("");
	private final JPanel jPanelPostfixFiltered = new JPanel();
	private final JTextField jTextFieldPostfixFiltered = new JTextField();
	private final JPanel jPanelCountOfOtherPoint = new JPanel();
	private final JRadioButton jRadioButtonCountOfOther000 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther001 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther002 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther003 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther004 = new JRadioButton();
	private final JRadioButton jRadioButtonCountOfOther005 = new JRadioButton();
	private final ButtonGroup buttonGroupCiountOfOther = new ButtonGroup();
	private final JPanel jPanelCheckOver = new JPanel();
	private final JCheckBox jCheckBoxCheckOver = new JCheckBox("球の上方に他の点があればノイズとしない");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JButton jButtonOpenFile = new JButton();

	LASFilteringNoise0Dialog(String menuName, String classNameAction, File fileLandProperties, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building widgets is only printed, so construction goes on with the combo
		// setup and the settings load even if part of the layout is missing.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo is filled before updateIni runs, so it already holds its items when the stored
		// selection is applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// With a null file, updateIni uses DialogInit's no-argument readFile; otherwise it reads
		// the given properties path and passes the app's report object along.
		this.updateIni(true, fileLandProperties);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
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
		// Because the dialog is modal, making it visible blocks the caller until dispose runs, so
		// isOK and the getters can be read as soon as that call returns.
		setModal(true);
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
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder radio state at click time decides whether the chooser picks a
				// single LAS file or a folder of them.
				boolean isFile = jRadioButtonFileOrFolderFile.isSelected();
				jRadioButtonFileOrFolderFile.isSelected();
				DialogOpen.selectOpenLas(isFile,  jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// The grid has exactly 20 rows for the 20 components added to jPanelCenter below. With a
		// fixed row count, GridLayout derives the columns as (n + rows - 1) / rows, so a 21st row
		// without raising this number would give (21 + 19) / 20 = 2 columns.
		jPanelCenter.setLayout(new GridLayout(20, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default, and a stored setting read later by updateIni can replace it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jCheckBoxTransformBlToXy);
		jPanelCenter.add(jPanelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		// The combo box starts disabled, and updateEnabled enables it while the transform checkbox is on.
		jComboBoxCoordSystemNumber.setEnabled(false);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace1);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the chooser was dismissed, and the text field keeps its
				// previous path.
				File file = DifferentExtensions.selectOpenFile( appMediator.getLandFrame()) ;
				if(file != null) jTextFieldOpenFile.setText(file.getAbsolutePath());
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelCenter.add(jPanelSpace2);
		jPanelRadiusSphere.setBorder(new TitledBorder(null, "球の半径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelRadiusSphere);
		// With five columns and a single field, the radius box takes one fifth of the panel width.
		// The same layout is used for the postfix and DXF circle radius rows.
		jPanelRadiusSphere.setLayout(new GridLayout(0, 5, 0, 0));
		// The sphere radius defaults to 1.0 metre. getRadiusSphere parses this text with
		// StringUtil.parseDouble, and checkValid does not check it.
		jTextFieldRadiusSphere.setText("1.0");
		jTextFieldRadiusSphere.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRadiusSphere.setColumns(10);
		jPanelRadiusSphere.add(jTextFieldRadiusSphere);
		// The circle radius field is configured here but placed into its own panel near the end of
		// jbInit, after the noise LAS output row.
		jTextFieldCircleRadius.setText("1.0");
		jTextFieldCircleRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCircleRadius.setColumns(10);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the input chooser, the save chooser switches between a file and a folder
				// target according to the File/Folder radio at the moment of the click.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCountOfOtherPoint.setBorder(new TitledBorder(null, "ノイズと判定できる近傍の他のポイント数", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCountOfOtherPoint);
		// Six columns put the 0 to 5 neighbour-count choices on one row. Count 0 is the default
		// selection.
		jPanelCountOfOtherPoint.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther000);
		// The button group keeps at most one of the six selected. getCountOfOther relies on that
		// and returns the first selected one it finds.
		jRadioButtonCountOfOther000.setSelected(true);
		jRadioButtonCountOfOther000.setText("0");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther000);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther001);
		jRadioButtonCountOfOther001.setText("1点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther001);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther002);
		jRadioButtonCountOfOther002.setText("2点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther002);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther003);
		jRadioButtonCountOfOther003.setText("3点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther003);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther004);
		jRadioButtonCountOfOther004.setText("4点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther004);
		buttonGroupCiountOfOther.add(jRadioButtonCountOfOther005);
		jRadioButtonCountOfOther005.setText("5点以下");
		jPanelCountOfOtherPoint.add(jRadioButtonCountOfOther005);
		jPanelCheckOver.setBorder(new TitledBorder(null, "特例", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCheckOver);
		jPanelCheckOver.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCheckOver.add(jCheckBoxCheckOver);
		jPanelCenter.add(jLabelSpace3);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		// The VLR copy option starts on. Generation Software starts on the string recorded in the
		// source LAS.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル（出力）ノイズ以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		jCheckBoxSaveLasOriginal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Calling setSelected in code fires no ActionListener, so the enabled state of the
		// matching path field is not refreshed here. The later updateEnabled call from updateIni
		// or initialize brings the field and button in line.
		jCheckBoxSaveLasOriginal.setSelected(true);
		jPanelSaveLas.add(jCheckBoxSaveLasOriginal, BorderLayout.WEST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASFilteringNoise0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jPanelSpace4);
		jPanelPostfixFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ノイズのファイルの接尾辞（不要な場合は空白）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPostfixFiltered);
		jPanelPostfixFiltered.setLayout(new GridLayout(0, 5, 0, 0));
		// Default suffix for noise-point output names. An empty field means no suffix, and
		// getPostfixFiltered returns it as an empty string.
		jTextFieldPostfixFiltered.setText("_ノイズ点");
		jTextFieldPostfixFiltered.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldPostfixFiltered.setColumns(10);
		jPanelPostfixFiltered.add(jTextFieldPostfixFiltered);
		jPanelSaveLasFiltered.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)（出力）ノイズ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasFiltered);
		jPanelSaveLasFiltered.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveLasFiltered.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveLasFiltered.setColumns(10);
		jPanelSaveLasFiltered.add(jTextFieldSaveLasFiltered, BorderLayout.CENTER);
		jCheckBoxSaveLasFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Unlike the other two output checkboxes, the noise LAS checkbox has no default selection,
		// so that output starts off unless stored settings turn it on.
		jPanelSaveLasFiltered.add(jCheckBoxSaveLasFiltered, BorderLayout.WEST);
		jButtonSaveLasFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasFiltered, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasFiltered.setText("選択...");
		jPanelSaveLasFiltered.add(jButtonSaveLasFiltered, BorderLayout.EAST);

		// This panel is a local variable because nothing refers to it after layout. Its only
		// content is the circle radius field created as a member above.
		JPanel jPanelSaveCircleRadius = new JPanel();
		jPanelCenter.add(jPanelSaveCircleRadius);
		jPanelSaveCircleRadius.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"保存するDXFの円の半径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCircleRadius.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelSaveCircleRadius.add(jTextFieldCircleRadius);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DXF(.dxf)（出力）ノイズを囲む水平な円", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDxf.setColumns(10);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DXF save chooser also follows the File/Folder radio, so in folder mode the
				// field holds a folder rather than a .dxf path.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);

		jPanelCenter.add(jPanelSaveDxf);
		jCheckBoxSaveDxfFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The DXF circle output starts on, while its radius comes from jTextFieldCircleRadius
		// through getRadiusCircle.
		jCheckBoxSaveDxfFiltered.setSelected(true);
		jPanelSaveDxf.add(jCheckBoxSaveDxfFiltered, BorderLayout.WEST);
	}

	/**
	 * One method handles both directions. When isRead is true, the file is read first and each
	 * widget is then loaded from it. When isRead is false, each widget's value is written into
	 * dialogInit first and the file is saved at the end. Reordering these steps would load from an
	 * unread store or save before the values are collected.
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Each string is the stored key for its widget. Renaming a key, including the differently
		// spelled key used for the DXF checkbox, stops previously saved values from being found.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);

		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);

		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);

		dialogInit.updateIni(jTextFieldRadiusSphere, "jTextFieldRadiusSphere", isRead);

		dialogInit.updateIni(jRadioButtonCountOfOther000, "jRadioButtonCountOfOther000", isRead);
		dialogInit.updateIni(jRadioButtonCountOfOther001, "jRadioButtonCountOfOther001", isRead);
		dialogInit.updateIni(jRadioButtonCountOfOther002, "jRadioButtonCountOfOther002", isRead);
		dialogInit.updateIni(jRadioButtonCountOfOther003, "jRadioButtonCountOfOther003", isRead);
		dialogInit.updateIni(jRadioButtonCountOfOther004, "jRadioButtonCountOfOther004", isRead);
		dialogInit.updateIni(jRadioButtonCountOfOther005, "jRadioButtonCountOfOther005", isRead);
		dialogInit.updateIni(jCheckBoxCheckOver, "jCheckBoxCheckOver", isRead);

		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);

		dialogInit.updateIni(jCheckBoxSaveLasOriginal, "jCheckBoxSaveLasOriginal", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		dialogInit.updateIni(jTextFieldPostfixFiltered, "jTextFieldPostfixFiltered", isRead);


		dialogInit.updateIni(jCheckBoxSaveLasFiltered, "jCheckBoxSaveLasFiltered", isRead);
		dialogInit.updateIni(jTextFieldSaveLasFiltered, "jTextFieldSaveLasFiltered", isRead);

		dialogInit.updateIni(jTextFieldCircleRadius, "jTextFieldCircleRadius", isRead);

		dialogInit.updateIni(jCheckBoxSaveDxfFiltered, "jCheckBoxSaveLDxfilterd", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);


		// Only the read path calls updateEnabled, because loaded checkbox values change which
		// fields are active. A save leaves the widgets as they are.
		if (!isRead) {
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else
			updateEnabled();
	}

	/**
	 * The coordinate combo follows the transform checkbox. Each optional path field and its select
	 * button follow their own checkbox. The Generation Software radios also call this method, but
	 * it does not read them.
	 */
	private void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());

		boolean isOpenFile = jCheckBoxOpenFile.isSelected();
		jTextFieldOpenFile.setEnabled(isOpenFile);
		jButtonOpenFile.setEnabled(isOpenFile);

		boolean isSaveLas = jCheckBoxSaveLasOriginal.isSelected();
		jTextFieldSaveLas.setEnabled(isSaveLas);
		jButtonSaveLas.setEnabled(isSaveLas);

		boolean isSaveLasFiltered = jCheckBoxSaveLasFiltered.isSelected();
		jTextFieldSaveLasFiltered.setEnabled(isSaveLasFiltered);
		jButtonSaveLasFiltered.setEnabled(isSaveLasFiltered);

		boolean isSaveDxf = jCheckBoxSaveDxfFiltered.isSelected();
		jTextFieldSaveDxf.setEnabled(isSaveDxf);
		jButtonSaveDxf.setEnabled(isSaveDxf);
	}

	/**
	 * 初期表示
	 */
	void initialize() {
		// Brings the enabled states in line with the current checkboxes and clears any earlier OK
		// result before the dialog is shown again.
		this.updateEnabled();
		isOK = false;
	}

	/**
	 * 「Ok」が押されたかどうかを示す。
	 */
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		// A true result means the path fields hold single files. A false result means they hold
		// folders.
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas() {
		return (jTextFieldOpenLas.getText());
	}


	final boolean isTransformBlToXy() {
		return (jCheckBoxTransformBlToXy.isSelected());
	}

	final int getCoordSystemNumber() {
		// Combo indices start at 0, so the first entry maps to zone number 1 and index 8 maps to
		// 9. With nothing selected, getSelectedIndex gives -1 and this returns 0.
		return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
	}

	boolean isOpenFile() {
		return (jCheckBoxOpenFile.isSelected());
	}

	String getOpenFile() {
		return (jTextFieldOpenFile.getText());
	}

	double getRadiusSphere() {
		return (StringUtil.parseDouble(jTextFieldRadiusSphere.getText()));
	}

	int getCountOfOther() {
		// The method checks the radios from 0 up and returns the first selected count. If none is
		// selected, it logs the case and falls back to 0.
		if(jRadioButtonCountOfOther000.isSelected()) return(0);
		else if(jRadioButtonCountOfOther001.isSelected()) return(1);
		else if(jRadioButtonCountOfOther002.isSelected()) return(2);
		else if(jRadioButtonCountOfOther003.isSelected()) return (3);
		else if(jRadioButtonCountOfOther004.isSelected()) return (4);
		else if(jRadioButtonCountOfOther005.isSelected()) return (5);
		else ErrorLog.println("LASFilteringNoise4Dialog::getCountOfOther unknonw");
		return(0);
	}

	boolean isCheckOver() {
		return(jCheckBoxCheckOver.isSelected());
	}

	boolean isGenerationSoftwareThis() {
		return (jRadioButtonGenerationSoftwareThis.isSelected());
	}

	boolean isGenerationSoftwareOpen() {
		return (jRadioButtonGenerationSoftwareOpen.isSelected());
	}

	boolean isVariableLengthRecords() {
		return (jCheckBoxVariableLengthRecords.isSelected());
	}

	String getSaveLas() {
		// Null signals that the non-noise LAS output is switched off. The text is returned
		// unchecked when it is on, so it may be empty.
		if (!jCheckBoxSaveLasOriginal.isSelected())
			return (null);
		return (jTextFieldSaveLas.getText());
	}

	String getPostfixFiltered() {
		String postfix = jTextFieldPostfixFiltered.getText();
		// A null text becomes an empty string, so callers always get a string they can append to a
		// file name.
		if (postfix == null)
			postfix = "";
		return (postfix);
	}

	String getSaveLasFiltered() {
		// Returns null when the noise LAS output is switched off, in the same way as getSaveLas.
		if (!jCheckBoxSaveLasFiltered.isSelected())
			return (null);
		return (jTextFieldSaveLasFiltered.getText());
	}

	double getRadiusCircle() {
		return (StringUtil.parseDouble(jTextFieldCircleRadius.getText()));
	}

	String getSaveDxf() {
		// Returns null when the DXF circle output is switched off. Otherwise it returns the raw
		// field text.
		if (!jCheckBoxSaveDxfFiltered.isSelected())
			return (null);
		return (jTextFieldSaveDxf.getText());
	}


	private boolean checkValid() {
		// Only the input LAS path is checked here. Output paths, radii and the area file are
		// passed through as entered.
		if (!SwingUtil.checkString(menuName,"LASの入力ファイル、入力フォルダ", jTextFieldOpenLas))
			return (false);
		return (true);
	}

	/**
	 * ダイアログを呼び出し元のフレームの中央位置に移動する。
	 *
	 * @param frame
	 *            呼び出し元のフレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Example: with the frame at (100, 50) and size 800x600, and the dialog at 400x300, p
		// becomes (100 + 200, 50 + 150) = (300, 200). It is then clamped so the dialog's right and
		// bottom edges stay on screen. Because Math.max is applied last, a dialog wider or taller
		// than the screen is placed at 0.
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
		setLocation(p.x, p.y);
	}

	private void processButtonOk() {
		if (!checkValid())
			return;
		// If validation fails, the method returns with the dialog still open and isOK unchanged.
		// Otherwise the settings are saved through DialogInit's no-argument saveFile before isOK
		// is set and the dialog closes.
		updateIni(false, null);
		isOK = true;
		dispose(); // 自分を閉じる
	}

	private void processButtonCancel() {
		// Cancel closes the dialog without saving settings, so edits made in this session are not
		// stored.
		isOK = false;
		dispose(); // 自分を閉じる
	}

	private void processButtonInitSave() {
		// A null file from the chooser means nothing is written. Otherwise the current widget
		// values go to the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null)
			updateIni(false, file);
	}

	private void processButtonInitOpen() {
		// Loading from a chosen file goes through updateIni(true, file), which also refreshes the
		// enabled states from the loaded checkboxes.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null)
			updateIni(true, file);
	}
}
