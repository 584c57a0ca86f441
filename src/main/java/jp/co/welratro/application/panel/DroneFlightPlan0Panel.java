/*
 * Lays out a Swing form for planning drone aerial photographs and turns what the user picks into
 * numbers. The form covers the camera model or custom camera values, how the camera elevation is
 * derived, optional roll and pitch angles, a sampling count, display options and a plane
 * rectangular coordinate system number. The panel builds one DroneFlightPlan0Process and passes
 * itself to it. Its buttons forward each calculation and save action to that object, and the
 * package-private getters report the current widget state as numbers. Widget values are read and
 * written through DialogInit under this panel's tab name. initialize() must run after construction
 * so the coordinate combo box gets its items and the stored settings are applied.
 */
package jp.co.welratro.application.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ドローン空中写真の撮影計画０パネル クラス。
 */
public class DroneFlightPlan0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Single process object made in the constructor with this panel, the tab name and the
	 * mediator; every button action other than the settings and help buttons is forwarded to it.
	 */
	private final DroneFlightPlan0Process proneFlightPlan0Process;

	/**
	 * タブ名。
	 */
	private String tabName;

	/**
	 * アプリケーションメディエーター。
	 */
	private AppMediator appMediator;

	/**
	 * 平面直角座標系番号のコンボボックス。
	 */
	private JComboBox jComboBoxCoordSystemNumber;

	/**
	 * Each group makes its radio buttons mutually exclusive; with one button preselected, exactly
	 * one in each group is normally selected.
	 */
	private final ButtonGroup buttonGroupCameraElevation = new ButtonGroup();
	private final ButtonGroup buttonGroupSampling = new ButtonGroup();
	private final ButtonGroup buttonGroupCameraModel = new ButtonGroup();
	/**
	 * The custom-camera text fields (focal length, sensor x and y, pixel counts) are read only
	 * while jRadioButtonCameraMisc1 is selected, and updateEnabled disables them otherwise.
	 */
	private JTextField jTextFieldCameraMisc1_f;
	private JTextField jTextFieldCameraMisc1_x;
	private JTextField jTextFieldCameraMisc1_y;
	private JTextField jTextFieldCameraElevationOffset;
	private JTextField jTextFieldCameraElevationLevel;
	private JRadioButton jRadioButtonCameraMisc1;
	private JRadioButton jRadioButtonCameraElevationOriginal;
	private JRadioButton jRadioButtonCameraElevationOffset;
	private JRadioButton jRadioButtonCameraElevationLevel;
	/**
	 * Ten sampling buttons whose labels 1 to 10 map to the value returned by getSamplingCount.
	 */
	private JRadioButton jRadioButtonSampling0001;
	private JRadioButton jRadioButtonSampling0002;
	private JRadioButton jRadioButtonSampling0003;
	private JRadioButton jRadioButtonSampling0004;
	private JRadioButton jRadioButtonSampling0005;
	private JRadioButton jRadioButtonSampling0006;
	private JRadioButton jRadioButtonSampling0007;
	private JRadioButton jRadioButtonSampling0008;
	private JRadioButton jRadioButtonSampling0009;
	private JRadioButton jRadioButtonSampling0010;
	private JTextField jTextFieldDegreeRolling;
	private JCheckBox jCheckBoxDisplayIntersectionPolyline;
	private JTextField jTextFieldCameraMisc1_pixel_x;
	private JTextField jTextFieldCameraMisc1_pixel_y;
	private JRadioButton jRadioButtonCameraDigiCAM_50;
	private JRadioButton jRadioButtonCameraUCOM3p;
	private JRadioButton jRadioButtonCameraUCX;
	private JCheckBox jCheckBoxDisplayIntersectionPixel;
	private JButton jButtonProcess;
	private JButton jButtonSaveBoundaryKmlBl;
	private JButton jButtonSavePolylineCsvBl;
	private JCheckBox jCheckBoxDegreeRolling;
	private JTextField jTextFieldDegreePitching;
	private JCheckBox jCheckBoxDegreePitching;
	private JButton jButtonSaveBoundaryLandXmlParcel;

	/**
	 * コンストラクター。
	 */
	public DroneFlightPlan0Panel(String tabName, AppMediator appMediator) {
		this.tabName = tabName;
		this.appMediator = appMediator;

		// Created before any widget exists, so the process must not read the panel's getters
		// during its own construction.
		proneFlightPlan0Process = new DroneFlightPlan0Process(this, tabName, appMediator);

		// The whole form sits in one inner BorderLayout panel, centred by this FlowLayout.
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		{
			JPanel jPanel = new JPanel();
			add(jPanel);
			jPanel.setLayout(new BorderLayout(0, 0));

			{
				JPanel jPanelCamera = new JPanel();
				jPanelCamera.setBorder(new TitledBorder(null, "カメラの設定", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
				jPanel.add(jPanelCamera, BorderLayout.NORTH);
				jPanelCamera.setLayout(new BorderLayout(0, 0));

				{
					JPanel jPanelCameraModel = new JPanel();
					jPanelCamera.add(jPanelCameraModel, BorderLayout.NORTH);
					// One grid row per camera choice: the custom row and the three fixed models.
					jPanelCameraModel.setLayout(new GridLayout(5, 1, 0, 0));

					{
						JPanel jPanelCameraMisc1 = new JPanel();
						jPanelCameraModel.add(jPanelCameraMisc1);
						jPanelCameraMisc1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

						jRadioButtonCameraMisc1 = new JRadioButton("指定1");
						// Every camera radio calls updateEnabled so the custom fields switch
						// between enabled and disabled as soon as the choice changes.
						jRadioButtonCameraMisc1.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						// Custom camera is the initial choice; its text fields start with the same
						// values as the UCX model.
						jRadioButtonCameraMisc1.setSelected(true);
						buttonGroupCameraModel.add(jRadioButtonCameraMisc1);
						jPanelCameraMisc1.add(jRadioButtonCameraMisc1);

						{
							JLabel jLabelF = new JLabel("f=");
							jLabelF.setHorizontalAlignment(SwingConstants.RIGHT);
							jPanelCameraMisc1.add(jLabelF);
						}

						jTextFieldCameraMisc1_f = new JTextField();
						// Default focal length text; getFocalLength parses it only for the custom
						// choice.
						jTextFieldCameraMisc1_f.setText("100.500");
						jTextFieldCameraMisc1_f.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraMisc1_f.setColumns(10);
						jPanelCameraMisc1.add(jTextFieldCameraMisc1_f);

						{
							JLabel jLabelX = new JLabel("x=");
							jLabelX.setHorizontalAlignment(SwingConstants.RIGHT);
							jPanelCameraMisc1.add(jLabelX);	
						}

						jTextFieldCameraMisc1_x = new JTextField();
						jTextFieldCameraMisc1_x.setText("103.896");
						jTextFieldCameraMisc1_x.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraMisc1_x.setColumns(10);
						jPanelCameraMisc1.add(jTextFieldCameraMisc1_x);

						{
							JLabel jLabelY = new JLabel("y=");
							jLabelY.setHorizontalAlignment(SwingConstants.RIGHT);
							jPanelCameraMisc1.add(jLabelY);
						}

						jTextFieldCameraMisc1_y = new JTextField();
						jTextFieldCameraMisc1_y.setText("67.824");
						jTextFieldCameraMisc1_y.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraMisc1_y.setColumns(10);
						jPanelCameraMisc1.add(jTextFieldCameraMisc1_y);

						{
							JLabel jLabelOpen = new JLabel("(");
							jLabelOpen.setHorizontalAlignment(SwingConstants.RIGHT);
							jPanelCameraMisc1.add(jLabelOpen);
						}

						jTextFieldCameraMisc1_pixel_x = new JTextField();
						// Pixel counts are read back with StringUtil.parseInt, so these fields are
						// meant to hold whole numbers.
						jTextFieldCameraMisc1_pixel_x.setText("14430");
						jTextFieldCameraMisc1_pixel_x.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraMisc1_pixel_x.setColumns(10);
						jPanelCameraMisc1.add(jTextFieldCameraMisc1_pixel_x);

						jTextFieldCameraMisc1_pixel_y = new JTextField();
						jTextFieldCameraMisc1_pixel_y.setText("9420");
						jTextFieldCameraMisc1_pixel_y.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraMisc1_pixel_y.setColumns(10);
						jPanelCameraMisc1.add(jTextFieldCameraMisc1_pixel_y);

						{
							JLabel jLabelClose = new JLabel(")");
							jLabelClose.setHorizontalAlignment(SwingConstants.RIGHT);
							jPanelCameraMisc1.add(jLabelClose);
						}


					}

					{
						JPanel jPanelDigiCAM_50 = new JPanel();
						// A new JPanel's default layout is FlowLayout, so this cast holds and only
						// the alignment needs changing.
						FlowLayout flowLayout = (FlowLayout) jPanelDigiCAM_50.getLayout();
						flowLayout.setAlignment(FlowLayout.LEFT);
						jPanelCameraModel.add(jPanelDigiCAM_50);

						// The label text repeats the constants hard-coded in getFocalLength,
						// getFileW, getFileH, getPixelX and getPixelY; change both places
						// together.
						jRadioButtonCameraDigiCAM_50 = new JRadioButton("DigiCAM-50 f=50.5173 x=49.056 y=36.792 (8176x6132)");
						jRadioButtonCameraDigiCAM_50.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						buttonGroupCameraModel.add(jRadioButtonCameraDigiCAM_50);
						jPanelDigiCAM_50.add(jRadioButtonCameraDigiCAM_50);
					}

					{
						JPanel jPanelUCOM3p = new JPanel();
						FlowLayout flowLayout = (FlowLayout) jPanelUCOM3p.getLayout();
						flowLayout.setAlignment(FlowLayout.LEFT);
						jPanelCameraModel.add(jPanelUCOM3p);

						jRadioButtonCameraUCOM3p = new JRadioButton("UCOM3p f=82.000 x=70.044 y=45.084 (13270x8670)");
						jRadioButtonCameraUCOM3p.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						buttonGroupCameraModel.add(jRadioButtonCameraUCOM3p);
						jPanelUCOM3p.add(jRadioButtonCameraUCOM3p);
					}

					{
						JPanel jPanelUCX = new JPanel();
						FlowLayout flowLayout = (FlowLayout) jPanelUCX.getLayout();
						flowLayout.setAlignment(FlowLayout.LEFT);
						jPanelCameraModel.add(jPanelUCX);

						jRadioButtonCameraUCX = new JRadioButton("UCX f=100.500 x=103.896 y=67.824 (14430x9420)");
						jRadioButtonCameraUCX.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						buttonGroupCameraModel.add(jRadioButtonCameraUCX);
						jPanelUCX.add(jRadioButtonCameraUCX);
					}
				}
				{
					JPanel jPanelCameraElevation = new JPanel();
					jPanelCameraElevation.setBorder(new TitledBorder(null, "撮影位置の標高", TitledBorder.LEADING,
							TitledBorder.TOP, null, null));
					jPanelCamera.add(jPanelCameraElevation, BorderLayout.CENTER);
					// Three rows, one for each elevation mode; only one mode is active at a time
					// through buttonGroupCameraElevation.
					jPanelCameraElevation.setLayout(new GridLayout(3, 0, 0, 0));

					{
						JPanel jPanelCameraElevationOriginal = new JPanel();
						jPanelCameraElevation.add(jPanelCameraElevationOriginal);
						jPanelCameraElevationOriginal.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

						// Elevation mode that uses the Z values of the selected polyline as they
						// are; isCameraElevationOriginal reports it.
						jRadioButtonCameraElevationOriginal = new JRadioButton("選択されているポリラインのZ値");
						jRadioButtonCameraElevationOriginal.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						// Initial elevation mode, so both elevation text fields start disabled
						// once updateEnabled runs.
						jRadioButtonCameraElevationOriginal.setSelected(true);
						buttonGroupCameraElevation.add(jRadioButtonCameraElevationOriginal);
						jPanelCameraElevationOriginal.add(jRadioButtonCameraElevationOriginal);
					}
					{
						JPanel jPanelCameraElevationOffset = new JPanel();
						jPanelCameraElevation.add(jPanelCameraElevationOffset);
						jPanelCameraElevationOffset.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

						// Elevation mode that adds the offset field to the polyline Z values;
						// isCameraElevationOffset and getCameraElevationOffset report it.
						jRadioButtonCameraElevationOffset = new JRadioButton("選択されているポリラインのZ値＋指定値");
						jRadioButtonCameraElevationOffset.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						buttonGroupCameraElevation.add(jRadioButtonCameraElevationOffset);
						jPanelCameraElevationOffset.add(jRadioButtonCameraElevationOffset);

						// Offset value, enabled only while the offset mode is selected.
						jTextFieldCameraElevationOffset = new JTextField();
						jTextFieldCameraElevationOffset.setText("100.0");
						jTextFieldCameraElevationOffset.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraElevationOffset.setColumns(10);
						jPanelCameraElevationOffset.add(jTextFieldCameraElevationOffset);
					}
					{
						JPanel jPanelCameraElevationLevel = new JPanel();
						jPanelCameraElevation.add(jPanelCameraElevationLevel);
						jPanelCameraElevationLevel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

						// Elevation mode that applies one fixed elevation; isCameraElevationLevel
						// and getCameraElevationLevel report it.
						jRadioButtonCameraElevationLevel = new JRadioButton("標高値を指定（同一のZ値）");
						jRadioButtonCameraElevationLevel.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						buttonGroupCameraElevation.add(jRadioButtonCameraElevationLevel);
						jPanelCameraElevationLevel.add(jRadioButtonCameraElevationLevel);

						jTextFieldCameraElevationLevel = new JTextField();
						jTextFieldCameraElevationLevel.setText("500.0");
						jTextFieldCameraElevationLevel.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldCameraElevationLevel.setColumns(10);
						jPanelCameraElevationLevel.add(jTextFieldCameraElevationLevel);
					}
				}
				{
					JPanel jPanelSetting = new JPanel();
					jPanelCamera.add(jPanelSetting, BorderLayout.SOUTH);
					// Five rows in order: rolling, pitching, sampling, calculation options and the
					// process button.
					jPanelSetting.setLayout(new GridLayout(5, 0, 0, 0));

					{
						JPanel jPanelRolling = new JPanel();
						jPanelRolling.setBorder(new TitledBorder(UIManager
								.getBorder("TitledBorder.border"),
								"ローリング（横揺れ）（単位は度、デフォルトは0.0）", TitledBorder.LEADING,
								TitledBorder.TOP, null, new Color(0, 0, 0)));
						jPanelSetting.add(jPanelRolling);
						// A grid of five columns gives the checkbox and text field each a fixed
						// width, leaving the other cells empty.
						jPanelRolling.setLayout(new GridLayout(0, 5, 0, 0));

						// The checkbox gates the rolling text field: when unchecked, updateEnabled
						// disables the field and getDegreeRolling returns 0.0 whatever it holds.
						jCheckBoxDegreeRolling = new JCheckBox("ローリング");
						jCheckBoxDegreeRolling.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						jPanelRolling.add(jCheckBoxDegreeRolling);

						jTextFieldDegreeRolling = new JTextField();
						jTextFieldDegreeRolling.setText("0.0");
						jTextFieldDegreeRolling.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldDegreeRolling.setColumns(10);
						jPanelRolling.add(jTextFieldDegreeRolling);
					}

					{
						JPanel jPanelPitching = new JPanel();
						jPanelPitching.setBorder(new TitledBorder(UIManager
								.getBorder("TitledBorder.border"),
								"ピッチング（縦揺れ）（単位は度、前方が０度、直下がー９０度、後方がー１８０度）", TitledBorder.LEADING,
								TitledBorder.TOP, null, new Color(0, 0, 0)));
						jPanelSetting.add(jPanelPitching);
						jPanelPitching.setLayout(new GridLayout(0, 5, 0, 0));

						jCheckBoxDegreePitching = new JCheckBox("ピッチング");
						jCheckBoxDegreePitching.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						jPanelPitching.add(jCheckBoxDegreePitching);

						jTextFieldDegreePitching = new JTextField();
						// Default of -90.0 matches the value getDegreePitching returns when
						// pitching is off; by the border title, -90 is straight down.
						jTextFieldDegreePitching.setText("-90.0");
						jTextFieldDegreePitching.setHorizontalAlignment(SwingConstants.RIGHT);
						jTextFieldDegreePitching.setColumns(10);
						jPanelPitching.add(jTextFieldDegreePitching);
					}

					{
						JPanel jPanelSampling = new JPanel();
						jPanelSampling.setBorder(new TitledBorder(null, "サンプリング数", TitledBorder.LEADING,
								TitledBorder.TOP, null, null));
						jPanelSetting.add(jPanelSampling);
						jPanelSampling.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

						// Sampling buttons have no listener because no other widget's enabled
						// state depends on them.
						jRadioButtonSampling0001 = new JRadioButton("1");
						buttonGroupSampling.add(jRadioButtonSampling0001);
						jPanelSampling.add(jRadioButtonSampling0001);

						jRadioButtonSampling0002 = new JRadioButton("2");
						buttonGroupSampling.add(jRadioButtonSampling0002);
						jPanelSampling.add(jRadioButtonSampling0002);

						jRadioButtonSampling0003 = new JRadioButton("3");
						buttonGroupSampling.add(jRadioButtonSampling0003);
						// Three is the initial sampling count.
						jRadioButtonSampling0003.setSelected(true);
						jPanelSampling.add(jRadioButtonSampling0003);

						jRadioButtonSampling0004 = new JRadioButton("4");
						buttonGroupSampling.add(jRadioButtonSampling0004);
						jPanelSampling.add(jRadioButtonSampling0004);

						jRadioButtonSampling0005 = new JRadioButton("5");
						buttonGroupSampling.add(jRadioButtonSampling0005);
						jPanelSampling.add(jRadioButtonSampling0005);

						jRadioButtonSampling0006 = new JRadioButton("6");
						buttonGroupSampling.add(jRadioButtonSampling0006);
						jPanelSampling.add(jRadioButtonSampling0006);

						jRadioButtonSampling0007 = new JRadioButton("7");
						buttonGroupSampling.add(jRadioButtonSampling0007);
						jPanelSampling.add(jRadioButtonSampling0007);

						jRadioButtonSampling0008 = new JRadioButton("8");
						buttonGroupSampling.add(jRadioButtonSampling0008);
						jPanelSampling.add(jRadioButtonSampling0008);

						jRadioButtonSampling0009 = new JRadioButton("9");
						buttonGroupSampling.add(jRadioButtonSampling0009);
						jPanelSampling.add(jRadioButtonSampling0009);

						jRadioButtonSampling0010 = new JRadioButton("10");
						buttonGroupSampling.add(jRadioButtonSampling0010);
						jPanelSampling.add(jRadioButtonSampling0010);
					}

					{
						JPanel jPanelCalc = new JPanel();
						FlowLayout flowLayout = (FlowLayout) jPanelCalc.getLayout();
						flowLayout.setAlignment(FlowLayout.LEFT);
						jPanelCalc.setBorder(new TitledBorder(UIManager
								.getBorder("TitledBorder.border"),
								"計算・表示内容（地形のデータを参照し、時間がかかります）", TitledBorder.LEADING,
								TitledBorder.TOP, null, new Color(0, 0, 0)));
						jPanelSetting.add(jPanelCalc);
		
						// Read through isDisplayIntersectionPixel; it has no listener because it
						// enables nothing else.
						jCheckBoxDisplayIntersectionPixel = new JCheckBox("１画素の撮影範囲");
						jPanelCalc.add(jCheckBoxDisplayIntersectionPixel);
		
						// Its listener calls updateEnabled because the two boundary save buttons
						// are enabled only while this box is checked.
						jCheckBoxDisplayIntersectionPolyline = new JCheckBox("四角錐と地形の交線（TINとの交差計算結果）");
						jCheckBoxDisplayIntersectionPolyline.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								updateEnabled();
							}
						});
						jPanelCalc.add(jCheckBoxDisplayIntersectionPolyline);
					}

					{
						JPanel jPanelProcess = new JPanel();
						jPanelSetting.add(jPanelProcess);
						jPanelProcess.setBorder(new TitledBorder(null, "上記の設定で計算", TitledBorder.LEADING,
								TitledBorder.TOP, null, null));
						jButtonProcess = new JButton("計算と3D表示");
						jButtonProcess.setToolTipText("上記座標から撮影範囲を計算・表示します");
						jButtonProcess.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								// The button's current label is passed on as the action command,
								// so renaming the button changes the string the process receives.
								String actionCommand = jButtonProcess.getText();
								processDisplay0(actionCommand);
							}
						});
						jPanelProcess.setLayout(new BorderLayout(0, 0));
						jPanelProcess.add(jButtonProcess, BorderLayout.WEST);
					}
				}
			}
			{
				JPanel jPanelSave = new JPanel();
				jPanel.add(jPanelSave);
				// Four rows: coordinate system, CSV/SHP polyline save, KML polyline save and
				// boundary save; with no constraint, the BorderLayout parent places this panel in
				// CENTER.
				jPanelSave.setLayout(new GridLayout(4, 1, 0, 0));

				{
					JPanel jPanelCoordSystemNumber = new JPanel();
					jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING,
							TitledBorder.TOP, null, null));
					jPanelSave.add(jPanelCoordSystemNumber);
					jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));

					// Filled later by initialize; getCoordSystemNumber turns its selected index
					// into a 1-based system number.
					jComboBoxCoordSystemNumber = new JComboBox();
					jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
				}
				{
					JPanel jPanelSavePolylineCsvBl = new JPanel();
					jPanelSavePolylineCsvBl.setBorder(new TitledBorder(UIManager
							.getBorder("TitledBorder.border"),
							"保存　選択されているポリラインからの情報　緯度経度で出力", TitledBorder.LEADING,
							TitledBorder.TOP, null, new Color(0, 0, 0)));
					jPanelSave.add(jPanelSavePolylineCsvBl);

					{
						jButtonSavePolylineCsvBl = new JButton("保存 CSV");
						jButtonSavePolylineCsvBl.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								processSavePolylineCsvBl();
							}
						});
						// A four-column grid keeps each save button at a quarter of the row width,
						// whatever the number of buttons.
						jPanelSavePolylineCsvBl.setLayout(new GridLayout(0, 4, 0, 0));
						jButtonSavePolylineCsvBl.setToolTipText("");
						jPanelSavePolylineCsvBl.add(jButtonSavePolylineCsvBl);
					}

					{
						JButton jButtonSavePolylineShpBl = new JButton("保存 SHP");
						jButtonSavePolylineShpBl.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								processSavePolylineShpBl();
							}
						});
						jButtonSavePolylineShpBl.setToolTipText("");
						jPanelSavePolylineCsvBl.add(jButtonSavePolylineShpBl);
					}
				}
				{
					JPanel jPanelSavePolylineKmlBl = new JPanel();
					jPanelSavePolylineKmlBl.setBorder(new TitledBorder(UIManager
							.getBorder("TitledBorder.border"),
							"保存　選択されているポリラインからの情報　緯度経度で出力", TitledBorder.LEADING,
							TitledBorder.TOP, null, new Color(0, 0, 0)));
					jPanelSave.add(jPanelSavePolylineKmlBl);
					jPanelSavePolylineKmlBl.setLayout(new GridLayout(0, 4, 0, 0));

					{
						JButton jButtonSavePolylineKmlBl = new JButton("保存 KML(ポリライン)");
						jPanelSavePolylineKmlBl.add(jButtonSavePolylineKmlBl);
						jButtonSavePolylineKmlBl.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								// true asks the process for a polyline KML of the selected
								// polyline's data.
								processSavePolylineKmlBl(true);
							}
						});
						jButtonSavePolylineKmlBl.setToolTipText("");
					}

					{
						JButton jButtonSavePolygonKmlBl = new JButton("保存 KML(四角錐)");
						jPanelSavePolylineKmlBl.add(jButtonSavePolygonKmlBl);
						jButtonSavePolygonKmlBl.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent actionEvent) {
								// false asks the process for the pyramid form of the same KML
								// output.
								processSavePolylineKmlBl(false);
							}
						});
						jButtonSavePolygonKmlBl.setToolTipText("");
					}
				}
				{
					JPanel jPanelSaveBoundaryBl = new JPanel();
					jPanelSaveBoundaryBl.setBorder(new TitledBorder(UIManager
							.getBorder("TitledBorder.border"),
							"保存　撮影範囲のポリライン", TitledBorder.LEADING, TitledBorder.TOP,
							null, new Color(0, 0, 0)));
					jPanelSave.add(jPanelSaveBoundaryBl);
					jPanelSaveBoundaryBl.setLayout(new GridLayout(0, 4, 0, 0));
		
					// Kept as a field, unlike the other save buttons, so updateEnabled can tie it
					// to the intersection-polyline checkbox.
					jButtonSaveBoundaryKmlBl = new JButton("保存 KML(ポリライン)");
					jButtonSaveBoundaryKmlBl.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionEvent) {
							processSaveBoundaryKmlBl();
						}
					});
					jButtonSaveBoundaryKmlBl.setToolTipText("");
					jPanelSaveBoundaryBl.add(jButtonSaveBoundaryKmlBl);
		
					// Also a field for the same reason; it is enabled or disabled together with
					// the boundary KML button.
					jButtonSaveBoundaryLandXmlParcel = new JButton("保存 LandXML(Parcel)");
					jButtonSaveBoundaryLandXmlParcel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionEvent) {
							processSaveBoundaryLandXml();
						}
					});
					jButtonSaveBoundaryLandXmlParcel.setToolTipText("");
					jPanelSaveBoundaryBl.add(jButtonSaveBoundaryLandXmlParcel);
				}
			}
			{
				JPanel jPanelConfig = new JPanel();
				FlowLayout flowLayout = (FlowLayout) jPanelConfig.getLayout();
				flowLayout.setAlignment(FlowLayout.LEFT);
				jPanel.add(jPanelConfig, BorderLayout.SOUTH);

				{
					// Asks for a file and writes all widget values to it through processInitSave.
					JButton jButtonSave = new JButton("設定を保存");
					jButtonSave.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionEvent) {
							processInitSave();
						}
					});
					jPanelConfig.add(jButtonSave);
				}
				{
					// Asks for a file and loads widget values from it through processInitOpen.
					JButton jButtonOpen = new JButton("設定を開く");
					jButtonOpen.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent actionEvent) {
							processInitOpen();
						}
					});
					jPanelConfig.add(jButtonOpen);
				}

				JButton jButtonHelp = new JButton("ヘルプ");
				jButtonHelp.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						// The help key is a literal string, so renaming this class does not change
						// which help page opens.
						DialogHelp.processHelp("DroneFlightPlan0Panel");
					}
				});
				jPanelConfig.add(jButtonHelp);
			}
		}
	}

	/**
	 * 初期化。
	 */
	public void initialize() {
		// The combo box is filled before updateIni so it already has items when its stored
		// selection is restored.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Reads from DialogInit's default source (no file given) and applies the stored values to
		// every widget.
		updateIni(true, null);
		updateEnabled();
	}

	/**
	 * 設定情報の読み込み・保存。
	 */
	private void updateIni(boolean read, File jpsProjectFile) {
		// A fresh DialogInit per call, keyed by the tab name, so panels on different tabs keep
		// separate settings.
		DialogInit dialogInit = new DialogInit(tabName);

		// When reading, the source is loaded before the per-widget calls below, so they see the
		// stored values; a given file is read together with the mediator's land report.
		if (read) {
			if (jpsProjectFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(jpsProjectFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same calls serve both directions: with read true each widget takes its stored value,
		// with read false the widget's value is stored. The string keys match the field names, so
		// changing a key loses values saved under the old key.
		dialogInit.updateIni(jRadioButtonCameraMisc1, "jRadioButtonCameraMisc1", read);
		dialogInit.updateIni(jTextFieldCameraMisc1_f, "jTextFieldCameraMisc1_f", read);
		dialogInit.updateIni(jTextFieldCameraMisc1_x, "jTextFieldCameraMisc1_x", read);
		dialogInit.updateIni(jTextFieldCameraMisc1_y, "jTextFieldCameraMisc1_y", read);
		dialogInit.updateIni(jTextFieldCameraMisc1_pixel_x, "jTextFieldCameraMisc1_pixel_x", read);
		dialogInit.updateIni(jTextFieldCameraMisc1_pixel_y, "jTextFieldCameraMisc1_pixel_y", read);
		dialogInit.updateIni(jRadioButtonCameraDigiCAM_50, "jRadioButtonCameraDigiCAM_50", read);
		dialogInit.updateIni(jRadioButtonCameraUCOM3p, "jRadioButtonCameraUCOM3p", read);
		dialogInit.updateIni(jRadioButtonCameraUCX, "jRadioButtonCameraUCX", read);
		dialogInit.updateIni(jRadioButtonCameraElevationOriginal, "jRadioButtonCameraElevationOriginal", read);
		dialogInit.updateIni(jRadioButtonCameraElevationOffset, "jRadioButtonCameraElevationOffset", read);
		dialogInit.updateIni(jTextFieldCameraElevationOffset, "jTextFieldCameraElevationOffset", read);
		dialogInit.updateIni(jRadioButtonCameraElevationLevel, "jRadioButtonCameraElevationLevel", read);
		dialogInit.updateIni(jTextFieldCameraElevationLevel, "jTextFieldCameraElevationLevel", read);
		dialogInit.updateIni(jCheckBoxDegreePitching, "jCheckBoxDegreePitching", read);
		dialogInit.updateIni(jTextFieldDegreePitching, "jTextFieldDegreePitching", read);
		dialogInit.updateIni(jCheckBoxDegreeRolling, "jCheckBoxDegreeRolling", read);
		dialogInit.updateIni(jTextFieldDegreeRolling, "jTextFieldDegreeRolling", read);
		dialogInit.updateIni(jRadioButtonSampling0001, "jRadioButtonSampling0001", read);
		dialogInit.updateIni(jRadioButtonSampling0002, "jRadioButtonSampling0002", read);
		dialogInit.updateIni(jRadioButtonSampling0003, "jRadioButtonSampling0003", read);
		dialogInit.updateIni(jRadioButtonSampling0004, "jRadioButtonSampling0004", read);
		dialogInit.updateIni(jRadioButtonSampling0005, "jRadioButtonSampling0005", read);
		dialogInit.updateIni(jRadioButtonSampling0006, "jRadioButtonSampling0006", read);
		dialogInit.updateIni(jRadioButtonSampling0007, "jRadioButtonSampling0007", read);
		dialogInit.updateIni(jRadioButtonSampling0008, "jRadioButtonSampling0008", read);
		dialogInit.updateIni(jRadioButtonSampling0009, "jRadioButtonSampling0009", read);
		dialogInit.updateIni(jRadioButtonSampling0010, "jRadioButtonSampling0010", read);
		dialogInit.updateIni(jCheckBoxDisplayIntersectionPixel, "jCheckBoxDisplayIntersectionPixel", read);
		dialogInit.updateIni(jCheckBoxDisplayIntersectionPolyline, "jCheckBoxDisplayIntersectionPolyline", read);
		// The combo box overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);

		// When writing, the file is saved only after every widget value has been collected above;
		// a given file is saved together with the mediator's land report.
		if (!read) {
			if (jpsProjectFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(jpsProjectFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Setting selections in code does not fire ActionEvents, so the listeners that
			// normally call updateEnabled do not run and the enabled states are refreshed here.
			updateEnabled();
		}
	}

	/**
	 * 設定に従った使用フラグ更新。
	 */
	private void updateEnabled() {
		// Each text field is enabled only while the radio button or checkbox that makes it matter
		// is selected; for example, picking UCOM3p disables all five custom-camera fields.
		jTextFieldCameraMisc1_f.setEnabled(jRadioButtonCameraMisc1.isSelected());
		jTextFieldCameraMisc1_x.setEnabled(jRadioButtonCameraMisc1.isSelected());
		jTextFieldCameraMisc1_y.setEnabled(jRadioButtonCameraMisc1.isSelected());
		jTextFieldCameraMisc1_pixel_x.setEnabled(jRadioButtonCameraMisc1.isSelected());
		jTextFieldCameraMisc1_pixel_y.setEnabled(jRadioButtonCameraMisc1.isSelected());
		jTextFieldCameraElevationOffset.setEnabled(jRadioButtonCameraElevationOffset.isSelected());
		jTextFieldCameraElevationLevel.setEnabled(jRadioButtonCameraElevationLevel.isSelected());
		jTextFieldDegreeRolling.setEnabled(jCheckBoxDegreeRolling.isSelected());
		jTextFieldDegreePitching.setEnabled(jCheckBoxDegreePitching.isSelected());

		// Both boundary save buttons follow the intersection-polyline checkbox, so they are usable
		// only when that calculation is requested.
		boolean enabledSaveBoundary = jCheckBoxDisplayIntersectionPolyline.isSelected();
		jButtonSaveBoundaryKmlBl.setEnabled(enabledSaveBoundary);
		jButtonSaveBoundaryLandXmlParcel.setEnabled(enabledSaveBoundary);
	}

	/**
	 * カメラの焦点距離の取得。
	 * 
	 * @return カメラの焦点距離
	 */
	double getFocalLength() {
		// Only the custom choice parses user text; the three models return fixed constants that
		// match their radio labels.
		if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_f.getText());
		}
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return 50.5173;
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return 82.0;
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return 100.5;
		}
		// Reached only when no camera radio is selected; it logs and falls back to the UCX focal
		// length.
		ErrorLog.println("DroneFlightPlan0Panel::getFocalLength unknown");
		return 100.5;
	}

	/**
	 * カメラのフィルムサイズＷＩＤＴＨの取得。
	 * 
	 * @return カメラのフィルムサイズＷＩＤＴＨ
	 */
	double getFileW() {
		// Sensor width, same pattern as getFocalLength: custom text when custom is chosen,
		// otherwise the model constant (for example 49.056 for DigiCAM-50), falling back to the
		// UCX value.
		if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_x.getText());
		}
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return 49.056;
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return 70.044;
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return 103.896;
		}
		ErrorLog.println("DroneFlightPlan0Panel::getFileW unknown");
		return 103.896;
	}

	/**
	 * カメラのフィルムサイズＨＥＩＧＨＴの取得。
	 * 
	 * @return カメラのフィルムサイズＨＥＩＧＨＴ
	 */
	double getFileH() {
		// Sensor height, chosen the same way; for example UCOM3p gives 45.084, and the fallback is
		// the UCX value 67.824.
		if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_y.getText());
		}
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return 36.792;
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return 45.084;
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return 67.824;
		}
		ErrorLog.println("DroneFlightPlan0Panel::getFileH unknown");
		return 67.824;
	}

	/**
	 * カメラの画素数ＷＩＤＴＨの取得。
	 * 
	 * @return カメラの画素数ＷＩＤＴＨ
	 */
	int getPixelX() {
		// Horizontal pixel count from the custom field or the model constant; the fallback 14430
		// is the UCX value.
		if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseInt(jTextFieldCameraMisc1_pixel_x.getText());
		}
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return 8176;
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return 13270;
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return 14430;
		}
		ErrorLog.println("DroneFlightPlan0Panel::getPixelX unknown");
		return 14430;
	}

	/**
	 * カメラの画素数ＨＥＩＧＨＴの取得。
	 * 
	 * @return カメラの画素数ＨＥＩＧＨＴ
	 */
	int getPixelY() {
		// Vertical pixel count chosen the same way; for example DigiCAM-50 gives 6132, and the
		// fallback 9420 is the UCX value.
		if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseInt(jTextFieldCameraMisc1_pixel_y.getText());
		}
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return 6132;
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return 8670;
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return 9420;
		}
		ErrorLog.println("DroneFlightPlan0Panel::getPixelY unknown");
		return 9420;
	}

	/**
	 * True when the elevation should come straight from the selected polyline's Z values.
	 */
	boolean isCameraElevationOriginal() {
		return jRadioButtonCameraElevationOriginal.isSelected();
	}

	boolean isCameraElevationOffset() {
		return jRadioButtonCameraElevationOffset.isSelected();
	}

	/**
	 * Parses the offset field whether or not the offset mode is selected; check
	 * isCameraElevationOffset before using the result.
	 */
	double getCameraElevationOffset() {
		return StringUtil.parseDouble(jTextFieldCameraElevationOffset.getText());
	}

	boolean isCameraElevationLevel() {
		return jRadioButtonCameraElevationLevel.isSelected();
	}

	/**
	 * Parses the fixed-level field regardless of mode; check isCameraElevationLevel before using
	 * the result.
	 */
	double getCameraElevationLevel() {
		return StringUtil.parseDouble(jTextFieldCameraElevationLevel.getText());
	}

	/**
	 * ロ－リング度の取得。
	 * 
	 * @return ロ－リング度
	 */
	double getDegreeRolling() {
		// With the checkbox off, rolling is 0.0 regardless of the text field.
		if (!jCheckBoxDegreeRolling.isSelected()) {
			return 0.0;
		}
		String string = jTextFieldDegreeRolling.getText();
		// An empty field also yields 0.0, without logging.
		if (string == null || string.length() == 0) {
			return 0.0;
		}
		// Text that StringUtil.isNumber rejects is logged and treated as 0.0, so the calculation
		// proceeds without roll; for example "5.5" with the box checked returns 5.5, and "abc"
		// returns 0.0.
		if (!StringUtil.isNumber(string)) {
			ErrorLog.println("DroneFlightPlan0Panel::getDegreeRolling string=[" + string + "]");
			return 0.0;
		}
		return StringUtil.parseDouble(string);
	}

	/**
	 * ピッチング度の取得。
	 * 
	 * @return ピッチング度
	 */
	double getDegreePitching() {
		// Same three-step check as rolling, but every fallback (box off, empty or non-numeric
		// text) is -90.0; for example "-60" with the box checked returns -60.0.
		if (!jCheckBoxDegreePitching.isSelected()) {
			return -90.0;
		}
		String string = jTextFieldDegreePitching.getText();
		if (string == null || string.length() == 0) {
			return -90.0;
		}
		if (!StringUtil.isNumber(string)) {
			ErrorLog.println("DroneFlightPlan0Panel::getDegreePitching string=[" + string + "]");
			return -90.0;
		}
		return StringUtil.parseDouble(string);
	}

	/**
	 * サンプリング数の取得。
	 * 
	 * @return サンプリング数
	 */
	int getSamplingCount() {
		// Returns the label number of the selected sampling button, checked from 1 upward.
		if (jRadioButtonSampling0001.isSelected()) {
			return 1;
		}
		if (jRadioButtonSampling0002.isSelected()) {
			return 2;
		}
		if (jRadioButtonSampling0003.isSelected()) {
			return 3;
		}
		if (jRadioButtonSampling0004.isSelected()) {
			return 4;
		}
		if (jRadioButtonSampling0005.isSelected()) {
			return 5;
		}
		if (jRadioButtonSampling0006.isSelected()) {
			return 6;
		}
		if (jRadioButtonSampling0007.isSelected()) {
			return 7;
		}
		if (jRadioButtonSampling0008.isSelected()) {
			return 8;
		}
		if (jRadioButtonSampling0009.isSelected()) {
			return 9;
		}
		if (jRadioButtonSampling0010.isSelected()) {
			return 10;
		}
		// Reached only when no sampling button is selected; it logs and uses 1.
		ErrorLog.println("DroneFlightPlan0Panel::getSamplingCount unknown");
		return 1;
	}

	/**
	 * インターセクションのピクセル表示のフラグ。
	 * 
	 * @return インターセクションのピクセル表示のフラグ
	 */
	boolean isDisplayIntersectionPixel() {
		// Reports the one-pixel coverage option of the calculation checkboxes.
		return jCheckBoxDisplayIntersectionPixel.isSelected();
	}

	/**
	 * インターセクションのポリライン表示のフラグ。
	 * 
	 * @return インターセクションのポリライン表示のフラグ
	 */
	boolean isDisplayIntersectionPolyline() {
		// Reports the intersection-polyline option, the same state that enables the boundary save
		// buttons.
		return jCheckBoxDisplayIntersectionPolyline.isSelected();
	}

	/**
	 * 平面直角座標系番号の取得。
	 * 
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Converts the 0-based index to a system number, so index 0 gives 1; with no selection,
		// Swing returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ドローン空中写真の撮影計画０の処理。
	 * 
	 * @param actionCommand アクションコマンド
	 */
	private void processDisplay0(String actionCommand) {
		// The current settings are written to DialogInit's default target before calculating, so
		// the values used by a run are kept for the next session.
		updateIni(false, null);
		proneFlightPlan0Process.processDisplay0(actionCommand);
		// Runs after the process returns so enabled states match the widgets afterwards.
		updateEnabled();
	}

	/**
	 * ポリラインのCSV保存。
	 */
	private void processSavePolylineCsvBl() {
		// Pure delegation; any file choice and output handling happens in the process object.
		proneFlightPlan0Process.processSavePolylineCsvBl();
	}

	/**
	 * ポリラインのSHP保存。
	 */
	private void processSavePolylineShpBl() {
		proneFlightPlan0Process.processSavePolylineShpBl();
	}

	/**
	 * KML保存。
	 * 
	 * @param isPolyline ポリラインで保存する場合 true、四角錐で保存する場合 false
	 */
	private void processSavePolylineKmlBl(boolean isPolyline) {
		// The flag picks polyline output (true) or pyramid output (false) within the same KML
		// save.
		proneFlightPlan0Process.processSavePolylineKmlBl(isPolyline);
	}

	/**
	 * KMLポリライン保存。
	 */
	private void processSaveBoundaryKmlBl() {
		// Reached only while the boundary KML button is enabled, which requires the
		// intersection-polyline checkbox.
		proneFlightPlan0Process.processSaveBoundaryKmlBl();
	}

	/**
	 * LandXMLポリライン保存。
	 */
	private void processSaveBoundaryLandXml() {
		// Reached only while the LandXML button is enabled, under the same checkbox condition as
		// the boundary KML save.
		proneFlightPlan0Process.processSaveBoundaryLandXml();
	}

	/**
	 * 設定の保存の処理。
	 */
	private void processInitSave() {
		// A null file means the dialog was cancelled, and nothing is written.
		File iniFile = DialogInit.getFileSave(tabName, this);
		if (iniFile == null) {
			return;
		}
		updateIni(false, iniFile);
	}

	/**
	 * 設定の開くの処理。
	 */
	private void processInitOpen() {
		// A null file means the dialog was cancelled, and the widgets keep their current values.
		File iniFile = DialogInit.getFileOpen(tabName, this);
		if (iniFile == null) {
			return;
		}
		// Reading from the chosen file also refreshes enabled states through updateIni.
		updateIni(true, iniFile);
	}
}
