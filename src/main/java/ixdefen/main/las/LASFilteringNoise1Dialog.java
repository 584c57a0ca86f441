/*
 * A modal Swing dialog that collects the settings for filtering needle-shaped noise out of LAS
 * point clouds. It gathers the input file or folder, the lat/long-to-plane conversion, point
 * spacing, which Z to keep, an optional clip polygon, direction, slope angle, the judgement rule,
 * a repeat count, and three output paths. The constructor builds the widgets in jbInit, fills the
 * coordinate-system combo, then loads stored settings through updateIni(true, dirBase). OK
 * validates, writes the settings back through updateIni(false, null), sets isOK and disposes;
 * Cancel only clears isOK and disposes. After the modal dialog closes, the caller reads isOK and
 * the package-private getters.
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LASの針（ノイズ）をフィルタリングする対話ボックス
 */
class LASFilteringNoise1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Shown in the title, used with classNameAction as the DialogInit settings key, and passed to
	 * the settings-file choosers and to checkString in checkValid.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Starts false; only processOk sets it true, after validation and saving. processCancel and
	 * initialize reset it to false.
	 */
	private boolean isOK ;

	/**
	 * Filled by SwingUtil in the constructor after jbInit. Its zero-based index is turned into a
	 * system number by getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();		// 平面直角座標系

	private final JTextField jTextFieldOpenLas = new JTextField();	// LASファイル入力(.las)
	private final JTextField jTextFieldSaveLasNormal = new JTextField();// LASファイル(.las)で出力
	/**
	 * A 21-row, one-column grid. Exactly 21 components are added to it: 16 section panels, 4
	 * spacer labels and the option row. Their add order sets the top-to-bottom order, so adding a
	 * section means raising the row count too.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLasNormal = new BorderLayout();
	private final JButton jButtonSaveLasNormal = new JButton();
	private final JPanel jPanelSaveLasNormal = new JPanel();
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
	private final JPanel jPanelSaveShpPyramid = new JPanel();
	private final JTextField jTextFieldSaveShpPyramid = new JTextField();
	private final JButton jButtonSaveShpPyramid = new JButton();
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("変換する");// BLをXYに変換する
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelAngleDegre = new JPanel();
	private final JTextField jTextFieldAngelDegree = new JTextField();
	private final JPanel jPanelJudge = new JPanel();
	private final JRadioButton jRadioButtonJudgeAll = new JRadioButton();
	private final JRadioButton jRadioButtonJudgeMinusOne = new JRadioButton();
	private final ButtonGroup buttonGroupJudge = new ButtonGroup();
	private final JRadioButton jRadioButtonJudgeMinusTwo = new JRadioButton();
	
	private final JPanel jPanelSaveLasNeedle = new JPanel();
	private final JTextField jTextFieldSaveLasNeedle = new JTextField();
	private final JButton jButtonSaveLasNeedle = new JButton();
	
	private final JPanel jPanelCoordSystemNumber = new JPanel();	// 平面直角座標系
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxOptionShowConfirm = new JCheckBox("確認リストへ針の多角錐を表示");
	
	private final JPanel jPanelPointInterval = new JPanel();
	private final JRadioButton jRadioButtoPointInterval00010 = new JRadioButton("1cm前後（地上レーザスキャナ、MMS）");
	private final JRadioButton jRadioButtoPointInterval00100 = new JRadioButton("10cm前後（ドローンの画像）");
	private final JRadioButton jRadioButtoPointInterval01000 = new JRadioButton("1m前後か、それ以上");
	
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldLower = new JRadioButton("低い方");
	private final JRadioButton jRadioButtonHoldHigher = new JRadioButton("高い方");
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
	
	private final JPanel jPanelUpwardDownward = new JPanel();
	private final JRadioButton jRadioButtonUpwardDownwardUpward = new JRadioButton("上向き");
	private final JRadioButton jRadioButtonUpwardDownwardDownward = new JRadioButton("下向き");
	private final ButtonGroup buttonGroupUpwardDownword = new ButtonGroup();
	
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelOpenFile = new JPanel();
	/**
	 * Path of the clip polygon file. updateEnabled enables it only while jCheckBoxOpenFile is
	 * ticked.
	 */
	private final JTextField jTextFieldOpenFile = new JTextField();	// 範囲指定
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");	// 範囲指定
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelInsideOutside = new JPanel();
	private final JRadioButton jRadioButtonPolygonInside = new JRadioButton();
	private final JRadioButton jRadioButtonPolygonOutside = new JRadioButton();
	private final ButtonGroup buttonGroupPolygon = new ButtonGroup();
	/**
	 * Holds only the lat/long-to-plane checkbox.
	 */
	private final JPanel panel = new JPanel();
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelRepeat = new JPanel();
	private final JRadioButton jRadioButtonRepeat001 = new JRadioButton("1");
	private final JRadioButton jRadioButtonRepeat002 = new JRadioButton("2");
	private final JRadioButton jRadioButtonRepeat003 = new JRadioButton("3");
	private final JRadioButton jRadioButtonRepeatAny = new JRadioButton("指定");
	/**
	 * Free repeat count, default "5". It is read only when jRadioButtonRepeatAny is selected and
	 * enabled only then.
	 */
	private final JTextField jTextFieldRepeatAny = new JTextField();
	private final ButtonGroup buttonGroupRepeat = new ButtonGroup();
	
	//---------------------------------------------------------------------------------------------------------
	/** 対話ボックス */
	LASFilteringNoise1Dialog(String menuName, String classNameAction, File dirBase, AppMediator appMediator) {
		super();
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the widgets is only printed. Construction then goes on with
		// whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit has created the combo and before updateIni, which writes the
		// stored selection into this combo.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// dirBase goes straight to updateIni as the settings file. Null makes DialogInit read its
		// default store; otherwise that exact path is read.
		updateIni(true, dirBase);
	}
	//---------------------------------------------------------------------------------------------------------
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				processCancel();
			}
		});
		// Modal, so a setVisible(true) call on this dialog blocks until dispose is called by OK or
		// Cancel.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}});
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		{
			TitledBorder tb = new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP,null,new Color(0, 0, 0));
			jPanelOpenLas.setBorder(tb);
		}
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The file-or-folder radio is passed on, so the chooser picks a single LAS file or
				// a folder to match the chosen mode.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}});
		// 21 rows, one for each component added below in order.
		jPanelCenter.setLayout(new GridLayout(21, 1, 0, 0));
		{
			TitledBorder tb = new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			jPanelFileOrFolder.setBorder(tb);
		}
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default, which is also the mode in which checkValid compares the two
		// LAS output paths.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		{
			TitledBorder tb = new TitledBorder(null, "LASのXY座標を、緯度経度から平面直角座標に変換する", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			panel.setBorder(tb);
		}
		jPanelCenter.add(panel);
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		panel.add(jCheckBoxTransformBlToXy);
		jCheckBoxTransformBlToXy.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
			}});
		{
			TitledBorder tb = new TitledBorder(null, "ポイントのおおよその間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			jPanelPointInterval.setBorder(tb);
		}
		jPanelCenter.add(jPanelPointInterval);
		jPanelPointInterval.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupPointInterval.add(jRadioButtoPointInterval00010);
		jPanelPointInterval.add(jRadioButtoPointInterval00010);
		buttonGroupPointInterval.add(jRadioButtoPointInterval00100);
		jPanelPointInterval.add(jRadioButtoPointInterval00100);
		buttonGroupPointInterval.add(jRadioButtoPointInterval01000);
		// The coarsest spacing (about 1 m or more) is preselected.
		jRadioButtoPointInterval01000.setSelected(true);
		jPanelPointInterval.add(jRadioButtoPointInterval01000);
		{
			TitledBorder tb = new TitledBorder(null, "同一XY座標でのZ値の採り方", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			jPanelHold.setBorder(tb);
		}
		jPanelCenter.add(jPanelHold);
		jPanelHold.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupHold.add(jRadioButtonHoldLower);
		// Keeping the lower Z at a shared XY is the default.
		jRadioButtonHoldLower.setSelected(true);
		jPanelHold.add(jRadioButtonHoldLower);
		buttonGroupHold.add(jRadioButtonHoldHigher);
		jPanelHold.add(jRadioButtonHoldHigher);
		jPanelCenter.add(jLabelSpace1);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		//------------------------------------------------------------------
		{
			TitledBorder tb = new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"範囲指定DXF、シェープファイル、kml・kmz", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelOpenFile.setBorder(tb);
		}
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		// Ticking or clearing the clip checkbox enables or disables the path field, its button and
		// the inside/outside radios through updateEnabled.
		jCheckBoxOpenFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Only a non-null choice overwrites the text field, so cancelling the chooser
				// keeps the previous path.
				File fileOpen = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (fileOpen != null) {
					jTextFieldOpenFile.setText(fileOpen.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		//------------------------------------------------------------------
		{
			TitledBorder tb = new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"フィルタリング処理の対象", TitledBorder.LEADING, TitledBorder.TOP,null,new Color(0, 0, 0));
			jPanelInsideOutside.setBorder(tb);
		}
		jPanelCenter.add(jPanelInsideOutside);
		// Zero rows with three columns lets the grid add rows as needed while laying the two
		// radios out side by side.
		GridLayout glInsideOutSize = new GridLayout();	// 水平に並べる
		glInsideOutSize.setColumns(3);
		glInsideOutSize.setRows(0);
		jPanelInsideOutside.setLayout(glInsideOutSize);
		buttonGroupPolygon.add(jRadioButtonPolygonInside);
		jRadioButtonPolygonInside.setText("ポリゴンの内側");
		jRadioButtonPolygonInside.setSelected(true);
		jPanelInsideOutside.add(jRadioButtonPolygonInside);
		buttonGroupPolygon.add(jRadioButtonPolygonOutside);
		jRadioButtonPolygonOutside.setText("ポリゴンの外側");
		jPanelInsideOutside.add(jRadioButtonPolygonOutside);
		
		jPanelCenter.add(jLabelSpace2);
		{
			TitledBorder tb = new TitledBorder(null, "上向き・下向き", TitledBorder.LEADING, TitledBorder.TOP, null, null);
			jPanelUpwardDownward.setBorder(tb);
		}
		jPanelCenter.add(jPanelUpwardDownward);
		jPanelUpwardDownward.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupUpwardDownword.add(jRadioButtonUpwardDownwardUpward);
		jRadioButtonUpwardDownwardUpward.setSelected(true);
		jPanelUpwardDownward.add(jRadioButtonUpwardDownwardUpward);
		buttonGroupUpwardDownword.add(jRadioButtonUpwardDownwardDownward);
		jPanelUpwardDownward.add(jRadioButtonUpwardDownwardDownward);
		//---------------------------------------------------------------------
		{
			TitledBorder tb =new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"傾斜角（度）90度未満、60度以上", TitledBorder.LEADING, TitledBorder.TOP,null,new Color(0, 0, 0));
			jPanelAngleDegre.setBorder(tb);
		}
		jPanelCenter.add(jPanelAngleDegre);
		jPanelAngleDegre.setLayout(new GridLayout(0, 5, 0, 0));
		// Default slope angle. getAngleDegree parses this text on demand, so the value is not
		// checked here.
		jTextFieldAngelDegree.setText("80.0");
		jTextFieldAngelDegree.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldAngelDegree.setColumns(10);
		jPanelAngleDegre.add(jTextFieldAngelDegree);
		//---------------------------------------------------------------------
		{
			TitledBorder tb =new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"針の判定（周りのポイントについて、急角度で下側にあるポイント数）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelJudge.setBorder(tb);
		}
		jPanelCenter.add(jPanelJudge);
		GridLayout glJudge = new GridLayout();
		glJudge.setColumns(3);
		glJudge.setRows(0);
		jPanelJudge.setLayout(glJudge);
		buttonGroupJudge.add(jRadioButtonJudgeAll);
		jRadioButtonJudgeAll.setText("全点");
		// Preselected rule: every surrounding point must satisfy the condition.
		jRadioButtonJudgeAll.setSelected(true);
		jPanelJudge.add(jRadioButtonJudgeAll);
		buttonGroupJudge.add(jRadioButtonJudgeMinusOne);
		jRadioButtonJudgeMinusOne.setText("全点-1以上かつ過半数以上");
		jPanelJudge.add(jRadioButtonJudgeMinusOne);
		buttonGroupJudge.add(jRadioButtonJudgeMinusTwo);
		jRadioButtonJudgeMinusTwo.setText("全点-2以上かつ過半数以上");
		jPanelJudge.add(jRadioButtonJudgeMinusTwo);
		//---------------------------------------------------------------------
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLasNormal.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLasNormal.setText("選択...");
		jButtonSaveLasNormal.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Output choosers get the same file-or-folder flag as the input, so each output
				// path is a file when a file is input and a folder when a folder is input.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasNormal, appMediator.getLandFrame());
			}});
		{
			TitledBorder tb =new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelGenerationSoftware.setBorder(tb);
		}
		// The layout reads rows and columns when it lays out, so setting them after setLayout
		// still gives three columns.
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(3);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		
		jPanelCenter.add(jLabelSpace3);
		{
			TitledBorder tb =new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"繰り返しの回数（デフォルトは１）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelRepeat.setBorder(tb);
		}
		jPanelCenter.add(jPanelRepeat);
		// Six columns hold the four repeat radios and the free-count field on one row.
		jPanelRepeat.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupRepeat.add(jRadioButtonRepeat001);
		// Each repeat radio refreshes enabling, so the free-count field is editable only while
		// "指定" is chosen.
		jRadioButtonRepeat001.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		jRadioButtonRepeat001.setSelected(true);
		jPanelRepeat.add(jRadioButtonRepeat001);
		buttonGroupRepeat.add(jRadioButtonRepeat002);
		jRadioButtonRepeat002.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		jPanelRepeat.add(jRadioButtonRepeat002);
		buttonGroupRepeat.add(jRadioButtonRepeat003);
		jRadioButtonRepeat003.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		jPanelRepeat.add(jRadioButtonRepeat003);
		buttonGroupRepeat.add(jRadioButtonRepeatAny);
		jRadioButtonRepeatAny.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {updateEnabled();
		}});
		jPanelRepeat.add(jRadioButtonRepeatAny);
		jTextFieldRepeatAny.setText("5");
		jTextFieldRepeatAny.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRepeatAny.setColumns(10);
		jPanelRepeat.add(jTextFieldRepeatAny);
		jPanelCenter.add(jLabelSpace4);
		
		// This panel is added after jLabelSpace4, so it sits below the repeat row and just above
		// the output paths.
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		{
			TitledBorder tb = new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"LAS(.las)ファイル出力（フィルタリング済）", TitledBorder.LEADING,
					TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelSaveLasNormal.setBorder(tb);
		}
		jPanelSaveLasNormal.setLayout(bl_jPanelSaveLasNormal);
		jPanelSaveLasNormal.add(jTextFieldSaveLasNormal, BorderLayout.CENTER);
		jPanelSaveLasNormal.add(jButtonSaveLasNormal, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasNormal);
		{
			TitledBorder tb = new TitledBorder(UIManager.getBorder("TitledBorder.border"),
					"LAS(.las)ファイル出力（針）", TitledBorder.LEADING,
					TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelSaveLasNeedle.setBorder(tb);
		}
		jPanelCenter.add(jPanelSaveLasNeedle);
		jPanelSaveLasNeedle.setLayout(new BorderLayout());
		jTextFieldSaveLasNeedle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasNeedle.add(jTextFieldSaveLasNeedle, BorderLayout.CENTER);
		jButtonSaveLasNeedle.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Same chooser as the filtered output, but it writes into the needle output field.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLasNeedle, appMediator.getLandFrame());
			}});
		jButtonSaveLasNeedle.setText("選択...");
		jPanelSaveLasNeedle.add(jButtonSaveLasNeedle, BorderLayout.EAST);
		
		{
			TitledBorder tb = new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"針のポリラインのシェープファイル（出力）確認用",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
			jPanelSaveShpPyramid.setBorder(tb);
		}
		jPanelCenter.add(jPanelSaveShpPyramid);
		jPanelSaveShpPyramid.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveShpPyramid.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveShpPyramid.setColumns(10);
		jPanelSaveShpPyramid.add(jTextFieldSaveShpPyramid, BorderLayout.CENTER);
		jButtonSaveShpPyramid.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The shapefile chooser also follows the file-or-folder mode.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPyramid, 0, appMediator.getLandFrame());
			}});
		jButtonSaveShpPyramid.setText("選択...");
		jPanelSaveShpPyramid.add(jButtonSaveShpPyramid, BorderLayout.EAST);
		
		jPanelCenter.add(jPanelOption);
		jPanelOption.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOption.add(jCheckBoxOptionShowConfirm);
		
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by the fixed string "LASFilteringNoise1Dialog", not
				// by menuName.
				DialogHelp.processHelp("LASFilteringNoise1Dialog");
		}});
		jPanelSouth.add(jButtonHelp);
	}
	//---------------------------------------------------------------------------------------------------------
	void updateIni(boolean isOpen, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isOpen) {
			if (fileIni == null) dialogInit.readFile();
			else dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
		}
		// Each key is the field name as a string. Every radio button is stored on its own, so a
		// renamed key makes the old stored value unreachable.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isOpen);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isOpen);// BLをXYに変換する
		dialogInit.updateIni(jRadioButtoPointInterval00010, "jRadioButtoPointInterval00010", isOpen);
		dialogInit.updateIni(jRadioButtoPointInterval00100, "jRadioButtoPointInterval00100", isOpen);
		dialogInit.updateIni(jRadioButtoPointInterval01000, "jRadioButtoPointInterval01000", isOpen);
		dialogInit.updateIni(jRadioButtonHoldLower, "jRadioButtonHoldLower", isOpen);
		dialogInit.updateIni(jRadioButtonHoldHigher, "jRadioButtonHoldHigher", isOpen);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isOpen);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isOpen);
		dialogInit.updateIni(jRadioButtonPolygonInside, "jRadioButtonPolygonInside", isOpen);
		dialogInit.updateIni(jRadioButtonPolygonOutside, "jRadioButtonPolygonOutside", isOpen);
		dialogInit.updateIni(jRadioButtonUpwardDownwardUpward, "jRadioButtonUpwardDownwardUpward", isOpen);
		dialogInit.updateIni(jRadioButtonUpwardDownwardDownward, "jRadioButtonUpwardDownwardDownward", isOpen);
		dialogInit.updateIni(jTextFieldAngelDegree, "jTextFieldAngelDegree", isOpen);
		dialogInit.updateIni(jRadioButtonJudgeAll, "jRadioButtonJudgeAll", isOpen);
		dialogInit.updateIni(jRadioButtonJudgeMinusOne, "jRadioButtonJudgeMinusOne", isOpen);
		dialogInit.updateIni(jRadioButtonJudgeMinusTwo, "jRadioButtonJudgeMinusTwo", isOpen);
		dialogInit.updateIni(jRadioButtonRepeat001, "jRadioButtonRepeat001", isOpen);
		dialogInit.updateIni(jRadioButtonRepeat002, "jRadioButtonRepeat002", isOpen);
		dialogInit.updateIni(jRadioButtonRepeat003, "jRadioButtonRepeat003", isOpen);
		dialogInit.updateIni(jRadioButtonRepeatAny, "jRadioButtonRepeatAny", isOpen);
		dialogInit.updateIni(jTextFieldRepeatAny, "jTextFieldRepeatAny", isOpen);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isOpen);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isOpen);
		dialogInit.updateIni(jTextFieldSaveLasNormal, "jTextFieldSaveLasNormal", isOpen);// LASファイル(.las)で出力
		dialogInit.updateIni(jTextFieldSaveLasNeedle, "jTextFieldSaveLasNeedle", isOpen);// LASファイル(.las)で出力
		dialogInit.updateIni(jTextFieldSaveShpPyramid, "jTextFieldSaveShpPyramid", isOpen);// 針のポリライン(.shp)で出力
		dialogInit.updateIni(jCheckBoxOptionShowConfirm, "jCheckBoxOptionShowConfirm", isOpen);// 確認リストへ針の多角錐を表示
		// Saving happens only after every widget has been copied into dialogInit. Moving the save
		// above the updateIni calls would write stale values.
		if (!isOpen) {// 保存
			if (fileIni == null) dialogInit.saveFile();
			else dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// Setting widget state in code does not fire their ActionListeners, so enabling must
			// be refreshed by hand after a load.
			updateEnabled();
		}
	}
	//---------------------------------------------------------------------------------------------------------
	private void updateEnabled() {
		boolean isOpen = jCheckBoxOpenFile.isSelected();
		jTextFieldOpenFile.setEnabled(isOpen);
		jButtonOpenFile.setEnabled(isOpen);
		jRadioButtonPolygonInside.setEnabled(isOpen);
		jRadioButtonPolygonOutside.setEnabled(isOpen);
		jTextFieldRepeatAny.setEnabled(jRadioButtonRepeatAny.isSelected());
	}
	//---------------------------------------------------------------------------------------------------------
	void initialize() {
		updateEnabled();
		isOK = false;
	}
	//---------------------------------------------------------------------------------------------------------
	boolean isOK() {return isOK;}
	//---------------------------------------------------------------------------------------------------------
	boolean isFileOrFolderFile() {return jRadioButtonFileOrFolderFile.isSelected();}
	String getOpenLas() {return jTextFieldOpenLas.getText();} // LAS入力
	final boolean isTransformBlToXy() {return jCheckBoxTransformBlToXy.isSelected();} // LASを変換(XY)
	/**
	 * The combo is zero-based while system numbers start at 1. For example, index 0 gives 1 and
	 * index 8 gives 9; with no selection, index -1 gives 0.
	 */
	final int getCoordSystemNumber() {return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;}// 平面直角座標系、0 から 1 へ
	boolean isPointInterval00010() {return jRadioButtoPointInterval00010.isSelected();}
	boolean isPointInterval00100() {return jRadioButtoPointInterval00100.isSelected();}
	boolean isPointInterval01000() {return jRadioButtoPointInterval01000.isSelected();}
	boolean isHoldLower() {return jRadioButtonHoldLower.isSelected();}
	
	boolean isOpenFile() {return jCheckBoxOpenFile.isSelected();}
	String getOpenFile() {return jTextFieldOpenFile.getText();} // 範囲指定入力DXFなど
	boolean isPolygonInside() {return jRadioButtonPolygonInside.isSelected();}
	boolean isPolygonOutside() {return jRadioButtonPolygonOutside.isSelected();}
	boolean isUpwardDownwardUpward() {return jRadioButtonUpwardDownwardUpward.isSelected();}
	boolean isUpwardDownwardDownward() {return jRadioButtonUpwardDownwardDownward.isSelected();}
	
	/**
	 * Parses the current text on each call through StringUtil.parseDouble, so edits count even
	 * after OK.
	 */
	double getAngleDegree() {return StringUtil.parseDouble(jTextFieldAngelDegree.getText());}// 傾斜角（度）
	boolean isJudgeAll() {return jRadioButtonJudgeAll.isSelected();}
	boolean isJudgeMinusOne() {return jRadioButtonJudgeMinusOne.isSelected();}
	boolean isJudgeMinusTwo() {return jRadioButtonJudgeMinusTwo.isSelected();}
	
	/**
	 * Maps the chosen repeat radio to a count. The fixed radios give 1, 2 or 3. With "指定", the
	 * text is checked step by step, and each failure reports a WARNING and falls back to 1. For
	 * example, "" gives a blank warning and 1, "abc" gives a not-numeric warning and 1, "0" gives
	 * a must-be-at-least-1 warning and 1, and "7" gives 7.
	 */
	int getRepeatNumber(LandReport landReport) {
		if (jRadioButtonRepeat001.isSelected()) {
			return 1;
		} else if (jRadioButtonRepeat002.isSelected()) {
			return 2;
		} else if (jRadioButtonRepeat003.isSelected()) {
			return 3;
		} else if (jRadioButtonRepeatAny.isSelected()) {
			String text = jTextFieldRepeatAny.getText();
			if (text == null || text.length() == 0) {
				landReport.report(Reportable.WARNING, "繰り返しの回数が空白です");
				return 1;
			} else if (StringUtil.isIntegerNumber(text) == false) {
				landReport.report(Reportable.WARNING, "繰り返しの回数が数値ではありません " + text);
				return 1;
			} else {
				int repeatNumber = StringUtil.parseInt(text);
				if (repeatNumber < 1) {
					landReport.report(Reportable.WARNING, "繰り返しの回数は1以上にしてください");
					return 1;
				} else return repeatNumber;
			}
		} else {
			ErrorLog.println("LASFilteringNoise1Dialog::getRepeatNumber unknown");
			return 1;
		}
	}
	boolean isGenerationSoftwareThis() {return jRadioButtonGenerationSoftwareThis.isSelected();}
	boolean isGenerationSoftwareOpen() {return jRadioButtonGenerationSoftwareOpen.isSelected();}
	String getSaveLasNormal() {return jTextFieldSaveLasNormal.getText();} // LAS出力（フィルタリング済）
	String getSaveLasNeedle() {return jTextFieldSaveLasNeedle.getText();} // LAS出力（針）
	String getSaveShpPyramid() {return jTextFieldSaveShpPyramid.getText();} // 針のシェープファイル出力
	boolean isOptionShowConfirm() {return jCheckBoxOptionShowConfirm.isSelected();} // 確認リストへ針の多角錐を表示
	
	/** NULL やテキストが入力されていなければエラーダイヤログ */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (jRadioButtonFileOrFolderFolder.isSelected()) {// フォルダ指定なら出力先の重複を確認
			String text1 = jTextFieldSaveLasNormal.getText();
			String text2 = jTextFieldSaveLasNeedle.getText();
			if (text1 != null && text1.length() > 0 && text2 != null && text2.length() > 0) {
				// compareTo does an exact string match. For example, "D:\out" against "D:\out" is
				// rejected, but "D:\out" against "D:\out\" or "d:\out" passes. The shapefile path
				// is not compared, and file mode skips this check.
				if (text1.compareTo(text2) == 0) {
					appMediator.showWarningDialog("LASの出力フォルダが同じです");
					return false;// 同じならエラー
				}
			}
		}
		return true;
	}
	//---------------------------------------------------------------------------------------------------------
	void setLocationToCenter(JFrame frame) {
		Dimension windowSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();// 画面の全体サイズ
		Point location = frame.getLocation();
		location.translate((frameSize.width - windowSize.width) / 2, (frameSize.height - windowSize.height) / 2);
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));// 画面内に制限
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));// 画面内に制限
		this.setLocation(location.x, location.y);
	}
	//---------------------------------------------------------------------------------------------------------
	private void processOk() {
		if (!checkValid()) return;
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	//---------------------------------------------------------------------------------------------------------
	private void processCancel() {
		isOK = false;
		dispose();
	}
	//---------------------------------------------------------------------------------------------------------
	private void processInitSave() {
		File fileInit = DialogInit.getFileSave(menuName, this);
		if (fileInit != null) updateIni(false, fileInit);
	}
	//---------------------------------------------------------------------------------------------------------
	private void processInitOpen() {
		File fileInit = DialogInit.getFileOpen(menuName, this);
		if (fileInit != null) updateIni(true, fileInit);
	}
//---------------------------------------------------------------------------------------------------------
}
