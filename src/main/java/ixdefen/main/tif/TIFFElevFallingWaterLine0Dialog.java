/*
 * A modal Swing dialog that collects the settings for a job run on a polyline shapefile and an
 * elevation TIFF. The settings are the input paths, the sampling pitch, the distance upstream from
 * each sample, the slope-angle range, which attribute fields to add and their names, the plane
 * rectangular coordinate system, and the output point shapefile, polyline shapefile and KML paths.
 * The constructor builds the layout, fills the coordinate-system combo and then loads the saved
 * defaults. OK validates the two input paths, writes every value back to the default settings
 * file, sets isOK and disposes the dialog. Callers then read the values through the
 * package-private getters, which query the Swing components directly.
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Holds no copies of the values: each getter reads its component at call time, so results reflect
 * whatever the components show when the getter is called, including after dispose.
 */
class TIFFElevFallingWaterLine0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the parent frame for the file choosers and the report object handed to DialogInit
	 * when a named settings file is read or written.
	 */
	private AppMediator appMediator;

	TIFFElevFallingWaterLine0Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, and construction goes on with the combo fill
		// and the settings load.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Filled before the settings load below, because that load sets the combo's selection from
		// the stored value.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Reads the default settings file into the components, and through the load branch of
		// updateIni also runs updateEnabled.
		updateIni(true, null);
	}

	/**
	 * Set true only by processButtonOk after validation and the settings save succeed. Cancel sets
	 * it false. Closing the window disposes it without touching this flag, so the previous value
	 * survives until initialize resets it.
	 */
	private boolean isOK;
	/**
	 * Entries are position-based: getCoordSystemNumber turns index 0 into system number 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<String>(); // 平面直角座標系
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final JButton jButtonOpenShp = new JButton();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	/**
	 * Empty label used as a blank row in the nine-row north grid, separating the shapefile input
	 * from the TIFF input.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JTextField jTextFieldFieldNameSlopeAngle = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFieldNameSlopeAngle = new JPanel();
	private final JPanel jPanelFieldNameLength2D = new JPanel();
	private final JTextField jTextFieldFieldNameLength2D = new JTextField();
	private final JCheckBox jCheckBoxFieldNameLength2D = new JCheckBox(
			"追加する");
	private final JCheckBox jCheckBoxFieldNameSlopeAngle = new JCheckBox(
			"追加する");
	private final JPanel jPanelFieldNameRecordNumber = new JPanel();
	private final JCheckBox jCheckBoxFieldNameRecordNumber = new JCheckBox(
			"追加する");
	private final JTextField jTextFieldFieldNameRecordNumber = new JTextField();
	private final JPanel jPanelFieldNameSamplingNumber = new JPanel();
	private final JCheckBox jCheckBoxFieldNameSamplingNumber = new JCheckBox(
			"追加する");
	private final JTextField jTextFieldFieldNameSamplingNumber = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSlopeAngle = new JPanel();
	private final JTextField jTextFieldSlopeAngleMin = new JTextField();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSourth = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JTextField jTextFieldSlopeAngleMax = new JTextField();
	private final JLabel jLabelSlopeAngle = new JLabel("～");
	private final JPanel jPanelDistanceFromSamplingPoint = new JPanel();
	private final JTextField jTextFieldDistanceFromSaplingPoint = new JTextField();
	private final JPanel jPanelFieldNameDifferenceInElevation = new JPanel();
	private final JCheckBox jCheckBoxFieldNameDifferenceInElevation = new JCheckBox(
			"追加する");
	private final JTextField jTextFieldFieldNameDifferenceInElevation = new JTextField();
	private final JPanel jPanelSaveShpPolylineShort = new JPanel();
	private final JTextField jTextFieldSaveShpPolylineShort = new JTextField();
	private final JButton jButtonSaveShpPolylineShort = new JButton();
	private final JPanel jPanelFieldNameColor = new JPanel();
	private final JCheckBox jCheckBoxFieldNameColor = new JCheckBox("追加する");
	/**
	 * Always shows COLOR and stays disabled and read-only. Its checkbox has no listener, and
	 * updateEnabled leaves this field alone, so ticking or unticking the box never changes it.
	 */
	private final JTextField jTextFieldFieldNameColor = new JTextField();

	/**
	 * Builds the whole layout. The south strip holds OK, cancel, save settings, open settings and
	 * help. The centre panel has three parts: a north grid of inputs and numeric parameters, a
	 * middle grid of optional attribute fields, and a south grid of the coordinate system and
	 * output paths. Panels with GridLayout(0, 5) hold one to three components, so each of them
	 * gets one fifth of the width instead of stretching across the panel.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing the window disposes it. Because the dialog is modal, setVisible(true) blocks the
		// caller until OK, cancel or close disposes it.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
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
		// The file-or-folder choice is read when a chooser button is clicked. It is passed to the
		// shapefile and KML choosers, and reported to callers through isFileOrFolderFile.
		this.jPanelFileOrFolder
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"),
						"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		this.jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		this.buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		this.jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		this.jPanelSouth.add(jButtonOk, null);
		this.jPanelSouth.add(jButtonCancel, null);
		this.jPanelSouth.add(jButtonInitSave, null);
		this.jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TIFFElevFallingWaterLine0Dialog");
			}

		});
		jPanelSouth.add(jButtonHelp);

		this.jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
		this.jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		this.jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the file-or-folder mode selected at the moment of the click, so changing
				// the radio button later does not alter a path already chosen.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveKml, appMediator
						.getLandFrame());
			}
		});
		this.jButtonSaveKml.setText("選択...");
		this.jPanelCenter.setLayout(new BorderLayout(0, 0));
		// Nine rows, one column. Eight components are added below, in order: mode, shapefile,
		// spacer, TIFF, spacer, pitch, distance, slope range. The ninth row stays empty.
		this.jPanelCenterNorth.setLayout(new GridLayout(9, 0, 0, 0));
		this.jPanelCenterNorth.add(jPanelFileOrFolder);
		this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		this.jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		this.jPanelCenterNorth.add(jPanelOpenShp);
		this.jPanelOpenShp.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"シェープファイル（入力ファイルまたはフォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		this.jButtonOpenShp.setText("選択...");
		this.jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen
						.selectOpenShp(jRadioButtonFileOrFolderFile
								.isSelected(), jTextFieldOpenShp, 0,
								appMediator.getLandFrame());
			}
		});
		this.jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		this.jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

		this.jPanelCenterNorth.add(jLabelSpace0);
		this.jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		this.jButtonOpenTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the shapefile and KML choosers, this one always passes false and ignores
				// the file-or-folder radio buttons.
				DialogOpen.selectOpenTif(false
						, jTextFieldOpenTif, 1, appMediator.getLandFrame());
			}
		});
		this.jButtonOpenTif.setText("選択...");
		jPanelCenterNorth.add(jPanelOpenTif);
		this.jPanelOpenTif.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "TIFF(標高)(.tif)ファイル（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		this.jPanelOpenTif.setLayout(bl_jPanelOpenTif);
		this.jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		this.jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

		this.jPanelCenterNorth.add(jLabelSpace1);

		this.jPanelCenterNorth.add(jPanelSamplingPitch);
		this.jPanelSamplingPitch.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"ポリラインに沿ってのサンプリングピッチ（メートル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		this.jPanelSamplingPitch.setLayout(new GridLayout(0, 5, 0, 0));
		// Defaults here, and for the distance and the slope bounds below, hold only until the
		// settings load in the constructor puts stored values into these fields.
		this.jTextFieldSamplingPitch.setText("20.0");
		this.jTextFieldSamplingPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jPanelSamplingPitch.add(jTextFieldSamplingPitch);
		jPanelDistanceFromSamplingPoint.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"サンプリング点から上流への距離（メートル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		this.jPanelCenterNorth.add(jPanelDistanceFromSamplingPoint);
		jPanelDistanceFromSamplingPoint.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldDistanceFromSaplingPoint.setText("200.0");
		this.jTextFieldDistanceFromSaplingPoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDistanceFromSamplingPoint.add(jTextFieldDistanceFromSaplingPoint);
		this.jPanelCenterNorth.add(jPanelSlopeAngle);

		this.jPanelSlopeAngle
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"),
						"勾配の範囲（最低の角度と最高の角度）出力の範囲",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		// The minimum field, the tilde label and the maximum field take three of the five grid
		// cells.
		this.jPanelSlopeAngle.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldSlopeAngleMin.setText("0.0");
		this.jTextFieldSlopeAngleMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSlopeAngle.add(jTextFieldSlopeAngleMin);
		this.jLabelSlopeAngle.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSlopeAngle.add(jLabelSlopeAngle);
		jTextFieldSlopeAngleMax.setText("90.0");
		this.jTextFieldSlopeAngleMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSlopeAngle.add(jTextFieldSlopeAngleMax);
		// Four rows, filled below by the coordinate system, point output, polyline output and KML
		// output, in that order.
		jPanelCenterSourth.setLayout(new GridLayout(4, 0, 0, 0));

		this.jPanelCenterSourth.add(jPanelCoordSystemNumber);
		this.jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
				"平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		this.jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		this.jPanelCenterCenter
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"),
						"追加するフィールド（半角10文字、全角5文字まで）", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Seven rows, but six field panels are added: record number, sampling number, slope angle,
		// 2D length, elevation difference and colour. The last row stays empty.
		this.jPanelCenterCenter.setLayout(new GridLayout(7, 0, 0, 0));
		this.jPanelCenterCenter.add(jPanelFieldNameRecordNumber);
		this.jPanelFieldNameRecordNumber
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"ポリラインのシェープファイルのレコード番号",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelFieldNameRecordNumber.setLayout(new GridLayout(0, 5, 0, 0));
		// Each optional-field checkbox re-runs updateEnabled on click, so a field name can be
		// edited only while its field is to be added.
		jCheckBoxFieldNameRecordNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameRecordNumber.add(jCheckBoxFieldNameRecordNumber);
		this.jTextFieldFieldNameRecordNumber.setText("ID");
		this.jTextFieldFieldNameRecordNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameRecordNumber.add(jTextFieldFieldNameRecordNumber);
		this.jPanelCenterCenter.add(jPanelFieldNameSamplingNumber);
		this.jPanelFieldNameSamplingNumber.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "サンプリング番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		jPanelFieldNameSamplingNumber.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameSamplingNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The sampling number is added by default while the record number is not. The record
		// number's text field therefore starts disabled once updateEnabled runs during the load.
		jCheckBoxFieldNameSamplingNumber.setSelected(true);
		jPanelFieldNameSamplingNumber.add(jCheckBoxFieldNameSamplingNumber);
		this.jTextFieldFieldNameSamplingNumber.setText("SMPL_NO");
		this.jTextFieldFieldNameSamplingNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameSamplingNumber.add(jTextFieldFieldNameSamplingNumber);
		this.jPanelCenterCenter.add(jPanelFieldNameSlopeAngle);
		this.jPanelFieldNameSlopeAngle.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "傾斜角（度）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		this.jPanelFieldNameSlopeAngle.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameSlopeAngle.setSelected(true);
		jCheckBoxFieldNameSlopeAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameSlopeAngle.add(jCheckBoxFieldNameSlopeAngle);
		jPanelFieldNameSlopeAngle.add(jTextFieldFieldNameSlopeAngle);
		this.jTextFieldFieldNameSlopeAngle.setText("SLOPE_DEG");
		this.jTextFieldFieldNameSlopeAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterCenter.add(jPanelFieldNameLength2D);
		this.jPanelFieldNameLength2D.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "距離（メートル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		jPanelFieldNameLength2D.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameLength2D.setSelected(true);
		jCheckBoxFieldNameLength2D.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		this.jPanelFieldNameLength2D.add(jCheckBoxFieldNameLength2D);
		this.jTextFieldFieldNameLength2D.setText("LENGTH_2D");
		this.jTextFieldFieldNameLength2D.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameLength2D.add(jTextFieldFieldNameLength2D);
		// A local variable, not a field: only its own listener refers to it, and its path lives in
		// jTextFieldSaveShpPoint.
		JButton jButtonSaveShpPoint = new JButton();
		jButtonSaveShpPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveShpPoint, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPoint.setText("選択...");
		this.jPanelSaveShpPoint.setLayout(new BorderLayout());
		this.jPanelSaveShpPoint
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"),
						"ポイントのシェープファイル（出力ファイルまたはフォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		this.jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		this.jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		this.jPanelCenterSourth.add(jPanelSaveShpPoint);
		jPanelSaveShpPolylineShort.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイル（出力ファイルまたはフォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0,
						0, 0)));
		this.jPanelCenterSourth.add(jPanelSaveShpPolylineShort);
		this.jPanelSaveShpPolylineShort.setLayout(new BorderLayout());
		this.jTextFieldSaveShpPolylineShort.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpPolylineShort.add(jTextFieldSaveShpPolylineShort,
				BorderLayout.CENTER);
		this.jButtonSaveShpPolylineShort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same chooser call and arguments as the point output, differing only in the text
				// field that receives the path.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveShpPolylineShort, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolylineShort.setText("選択...");
		jPanelSaveShpPolylineShort.add(jButtonSaveShpPolylineShort,
				BorderLayout.EAST);
		this.jPanelSaveKml.setLayout(new BorderLayout());
		this.jPanelSaveKml.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"KMLファイル（出力ファイルまたはフォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		this.jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		this.jPanelCenterSourth.add(jPanelSaveKml);

		// The middle grid is attached to jPanelCenter before its last two rows are filled. Swing
		// lays out children when the dialog is shown, so the order of adding does not matter here.
		this.jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		this.jPanelFieldNameDifferenceInElevation
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"), "標高差（メートル）",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelFieldNameDifferenceInElevation);
		jPanelFieldNameDifferenceInElevation
				.setLayout(new GridLayout(0, 5, 0, 0));
		this.jCheckBoxFieldNameDifferenceInElevation.setSelected(true);
		jPanelFieldNameDifferenceInElevation
				.add(jCheckBoxFieldNameDifferenceInElevation);
		this.jTextFieldFieldNameDifferenceInElevation.setText("DIFF_ELEV");
		this.jTextFieldFieldNameDifferenceInElevation.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameDifferenceInElevation
				.add(jTextFieldFieldNameDifferenceInElevation);
		jPanelFieldNameColor.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"傾斜角別の色名（フィールド名はCOLORに固定）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelFieldNameColor);
		jPanelFieldNameColor.setLayout(new GridLayout(0, 5, 0, 0));
		this.jCheckBoxFieldNameColor.setSelected(true);
		jPanelFieldNameColor.add(jCheckBoxFieldNameColor);
		this.jTextFieldFieldNameColor.setEnabled(false);
		this.jTextFieldFieldNameColor.setEditable(false);
		this.jTextFieldFieldNameColor.setText("COLOR");
		this.jTextFieldFieldNameColor.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameColor.add(jTextFieldFieldNameColor);

		this.jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);

		this.jPanelCenter.add(jPanelCenterSourth, BorderLayout.SOUTH);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * 初期値のファイル処理を行う。
	 * 
	 * @param load
	 *            true→読み込み処理。false→書き込み処理。
	 * @param file
	 *            読み込み処理では読み込むファイル。書き込み処理では保存ファイル。
	 *            nullのときはデフォルトのファイル
	 */
	private void updateIni(boolean load, File file) {
		// A new DialogInit is made on each call and keyed by the dialog title. Stored settings
		// therefore belong to this title, and changing the title would change which settings are
		// found.
		DialogInit dialog = new DialogInit(this.getTitle());
		if (load) {
			if (file == null) {
				// A null file means the default settings file. A chosen file is read through its
				// absolute path, with the land report passed along.
				dialog.readFile();
			} else {
				dialog.readFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}

		// Every pair of component and key below serves both directions. When loading, the stored
		// value goes into the component. When saving, the component's value goes into the dialog
		// before the file is written at the end. A new persisted control needs one line here.
		dialog.updateIni(this.jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", load);
		dialog.updateIni(this.jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", load);

		dialog.updateIni(this.jTextFieldOpenShp, "jTextFieldOpenShp", load);
		dialog.updateIni(this.jTextFieldOpenTif, "jTextFieldOpenTif", load);
		dialog.updateIni(this.jTextFieldSamplingPitch, "jTextFieldSamplingPitch", load);
		dialog.updateIni(this.jTextFieldDistanceFromSaplingPoint, "jTextFieldDistanceFromSaplingPoint", load);
		dialog.updateIni(this.jTextFieldSlopeAngleMin, "jTextFieldSlopeAngleMin", load);
		dialog.updateIni(this.jTextFieldSlopeAngleMax, "jTextFieldSlopeAngleMax", load);

		// The record-number controls are stored under ElevDiff keys. Settings saved earlier can
		// only be found again if these key strings stay exactly as written.
		dialog.updateIni(this.jCheckBoxFieldNameRecordNumber, "jCheckBoxFieldNameElevDiff", load);
		dialog.updateIni(this.jTextFieldFieldNameRecordNumber, "jTextFieldFieldNameElevDiff", load);
		dialog.updateIni(this.jCheckBoxFieldNameSamplingNumber, "jCheckBoxFieldNameSamplingNumber", load);
		dialog.updateIni(this.jTextFieldFieldNameSamplingNumber, "jTextFieldFieldNameSamplingNumber", load);
		dialog.updateIni(this.jCheckBoxFieldNameSlopeAngle, "jCheckBoxFieldNameSlopeAngle", load);
		dialog.updateIni(this.jTextFieldFieldNameSlopeAngle, "jTextFieldFieldNameSlopeAngle", load);
		dialog.updateIni(this.jCheckBoxFieldNameLength2D, "jCheckBoxFieldNameLength2D", load);
		dialog.updateIni(this.jTextFieldFieldNameLength2D, "jTextFieldFieldNameLength2D", load);
		dialog.updateIni(this.jCheckBoxFieldNameDifferenceInElevation, "jCheckBoxFieldNameDifferenceInElevation", load);
		dialog.updateIni(this.jTextFieldFieldNameDifferenceInElevation, "jTextFieldFieldNameDifferenceInElevation", load);
		
		dialog.updateIni(this.jCheckBoxFieldNameColor, "jCheckBoxFieldNameColor", load);
		dialog.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);

		dialog.updateIni(this.jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", load);
		dialog.updateIni(this.jTextFieldSaveShpPolylineShort, "jTextFieldSaveShpPolylineShort", load);

		dialog.updateIni(this.jTextFieldSaveKml, "jTextFieldSaveKml", load);

		// Saving happens only after every component has been copied into the dialog. A null file
		// writes the default file, and a chosen file is written through its absolute path.
		if (!load) {
			if (file == null) {
				dialog.saveFile();
			} else {
				dialog.saveFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			// 読み込んだ後の処理
			updateEnabled();
		}
	}

	/**
	 * チェックボックスのenableの更新
	 */
	private void updateEnabled() {
		// Each field-name text field follows its own checkbox. The colour field is excluded and
		// stays disabled.
		this.jTextFieldFieldNameRecordNumber.setEnabled(jCheckBoxFieldNameRecordNumber.isSelected());
		this.jTextFieldFieldNameSamplingNumber.setEnabled(jCheckBoxFieldNameSamplingNumber.isSelected());
		this.jTextFieldFieldNameSlopeAngle.setEnabled(jCheckBoxFieldNameSlopeAngle.isSelected());
		this.jTextFieldFieldNameLength2D.setEnabled(jCheckBoxFieldNameLength2D.isSelected());
		this.jTextFieldFieldNameDifferenceInElevation.setEnabled(jCheckBoxFieldNameDifferenceInElevation.isSelected());
	}

	/**
	 * Clears the result flag so that a later isOK reads true only if OK completes on the next
	 * showing.
	 */
	void initialize() {
		this.isOK = false;
	}

	/**
	 * Checks only the input shapefile and input TIFF text fields, stopping at the first failure.
	 * The casts hold because jbInit gives these panels TitledBorders, whose titles are passed to
	 * SwingUtil.checkString together with the dialog title. The numeric fields and output paths
	 * are not checked here.
	 */
	private boolean processCheckValid() {
		TitledBorder borderOpenShp = (TitledBorder) this.jPanelOpenShp
				.getBorder();
		TitledBorder borderOpenTif = (TitledBorder) this.jPanelOpenTif
				.getBorder();
		TitledBorder borderSaveShpPoint = (TitledBorder) this.jPanelSaveShpPoint
				.getBorder();
		if (!SwingUtil.checkString(this.getTitle(), borderOpenShp.getTitle(),
				jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), borderOpenTif.getTitle(),
				jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}

	boolean isOK() {
		return this.isOK;
	}

	/**
	 * @return ファイル指定ではtrue　フォルダ指定ではfalse
	 */
	boolean isFileOrFolderFile() {
		// The two radio buttons share one ButtonGroup, so false here means the folder button is
		// the one selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenShp() {
		return this.jTextFieldOpenShp.getText();
	}

	String getOpenTif() {
		return this.jTextFieldOpenTif.getText();
	}

	double getSamplingPitch() {
		// Reads the text at call time, so edits made before OK are reflected. The same holds for
		// the other numeric getters below.
		return StringUtil.parseDouble(this.jTextFieldSamplingPitch.getText());
	}

	double getDistanceFromSaplingPoint() {
		return StringUtil.parseDouble(this.jTextFieldDistanceFromSaplingPoint.getText());
	}

	double getSlopeAngleMin() {
		return StringUtil.parseDouble(this.jTextFieldSlopeAngleMin.getText());
	}

	double getSlopeAngleMax() {
		return StringUtil.parseDouble(this.jTextFieldSlopeAngleMax.getText());
	}

	boolean isFieldNameRecordNumber() {
		return jCheckBoxFieldNameRecordNumber.isSelected();
	}

	String getFieldNameRecordNumber() {
		return this.jTextFieldFieldNameRecordNumber.getText();
	}

	boolean isFieldNameSamplingNumber() {
		return jCheckBoxFieldNameSamplingNumber.isSelected();
	}

	String getFieldNameSamplingNumber() {
		return this.jTextFieldFieldNameSamplingNumber.getText();
	}

	boolean isFieldNameSlopeAngle() {
		return jCheckBoxFieldNameSlopeAngle.isSelected();
	}

	String getFieldNameSlopeAngle() {
		return this.jTextFieldFieldNameSlopeAngle.getText();
	}

	boolean isFieldNameLength2D() {
		return jCheckBoxFieldNameLength2D.isSelected();
	}

	String getFieldNameLength2D() {
		return this.jTextFieldFieldNameLength2D.getText();
	}

	boolean isFieldNameDifferenceInElevation() {
		return jCheckBoxFieldNameDifferenceInElevation.isSelected();
	}
	
	String getFieldNameDifferenceInElevation() {
		return this.jTextFieldFieldNameDifferenceInElevation.getText();
	}

	boolean isFieldNameColor() {
		return jCheckBoxFieldNameColor.isSelected();
	}
	
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a one-based system number. The first entry gives
		// 1, and with no selection the index is -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	String getSaveShpPoint() {
		return this.jTextFieldSaveShpPoint.getText();
	}

	String getSaveShpPolylineShort() {
		return this.jTextFieldSaveShpPolylineShort.getText();
	}

	String getSaveKml() {
		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * Centres the dialog over the frame, then clamps it to the screen. Call it after the dialog
	 * has its size, because with a 0×0 size its corner lands at the frame's centre.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		// 表示画面のサイズ
		Dimension scrrensize = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();
		// Example: a frame at (100, 50) of 800×600 with a 400×300 dialog moves the point by (200,
		// 150), giving (300, 200).
		location
				.translate((frameSize.width - dialogSize.width) / 2,
						(frameSize.height - dialogSize.height) / 2);
		// On a 1920-wide screen, x becomes max(0, min(300, 1920 − 400)) = 300. A dialog wider than
		// the screen makes the min negative, and max then pins x to 0. The same clamping applies
		// to y.
		location.x = Math
				.max(0, Math.min(location.x, scrrensize.width
						- this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, scrrensize.height
				- this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * Invalid input returns early and leaves the dialog open with nothing saved. On success the
	 * default settings file is written before isOK is set and the window is disposed, so the next
	 * opening restores exactly what was accepted.
	 */
	private void processButtonOk() {
		if (!processCheckValid()) {
			return;
		}
		this.updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	/**
	 * Writes no settings, so edits made before cancelling are lost and the next opening shows the
	 * last saved values.
	 */
	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}

	/**
	 * A null file skips saving. Otherwise the current component values are written to the chosen
	 * file without closing the dialog.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * Loading from the chosen file replaces the current component values and then refreshes the
	 * enabled states through updateEnabled. A null file leaves everything as it was.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}
}
