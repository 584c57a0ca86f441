/*
 * Builds a modal dialog that gathers the settings for deriving slope points from a shapefile, a
 * TIN text folder or TIFF elevation folder, and a polyline route. Users pick an input shapefile
 * (file or folder), choose one elevation source with a radio pair, enter sampling pitch, upstream
 * distance and a slope range, toggle optional attribute fields, pick a coordinate system and name
 * point, polyline and KML outputs. The constructor builds the controls and restores saved
 * settings; processOk validates, saves and closes. The caller calls initialize, shows the dialog,
 * checks isOK and then reads the getters, which read the controls live.
 */
package ixdefen.main.shp;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private modal dialog; its state lives in the Swing controls, and every getter reads them
 * directly rather than caching values.
 */
class SHPSlopePointFromTin2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Result flag set only by processOk and cleared by processCancel and initialize; closing with
	 * the window button leaves it at its previous value.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers and the report used when reading or writing
	 * a chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor;
	 * getCoordSystemNumber turns its zero-based index into a one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final JButton jButtonOpenShp = new JButton();
	private final JButton jButtonOpenTxt = new JButton();
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSaveShpPoint = new JPanel();

	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JTextField jTextFieldFieldNameSlopeAngle = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Makes the file and folder radios mutually exclusive; the chooser buttons and
	 * isFileOrFolderFile read that choice when they run.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFieldNameSlopeAngle = new JPanel();
	private final JPanel jPanelFieldNameLength2D = new JPanel();
	private final JTextField jTextFieldFieldNameLength2D = new JTextField();
	private final JCheckBox jCheckBoxFieldNameLength2D = new JCheckBox("追加する");
	private final JCheckBox jCheckBoxFieldNameSlopeAngle = new JCheckBox("追加する");
	private final JPanel jPanelFieldNameRecordNumber = new JPanel();
	private final JCheckBox jCheckBoxFieldNameRecordNumber = new JCheckBox("追加する");
	private final JTextField jTextFieldFieldNameRecordNumber = new JTextField();
	private final JPanel jPanelFieldNameSamplingNumber = new JPanel();
	private final JCheckBox jCheckBoxFieldNameSamplingNumber = new JCheckBox("追加する");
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
	private final JCheckBox jCheckBoxFieldNameDifferenceInElevation = new JCheckBox("追加する");
	private final JTextField jTextFieldFieldNameDifferenceInElevation = new JTextField();
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JButton jButtonSaveShpPolyline = new JButton();
	private final JRadioButton jRadioButtonOpenTxt = new JRadioButton("");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JRadioButton jRadioButtonOpenTif = new JRadioButton("");
	private final JButton jButtonOpenTif = new JButton();
	/**
	 * Groups the TIN text and TIFF radios so exactly one elevation source is selected;
	 * updateEnabled greys out the other source's path and button.
	 */
	private final ButtonGroup buttonGroupOpen = new ButtonGroup();

	/** 
	 * Construct the dialog
	 */
	SHPSlopePointFromTin2Dialog(String title, AppMediator app) {
		// The title also serves as the settings key for DialogInit, the display name in validation
		// messages, and the chooser title, so changing it changes which saved settings load.
		setTitle(title);
		appMediator = app;

		// An exception from layout setup is only printed, so construction continues with a
		// possibly incomplete dialog.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The combo is filled before updateIni reads stored settings, so the saved selection is
		// applied to a populated list.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, null);
	}

	/**
	 * Builds the whole layout: a south button row, a north grid of inputs and numeric parameters,
	 * a centre grid of optional field names and a south grid for coordinate system and outputs.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Disposing rather than hiding on close lets a modal setVisible(true) return to the caller
		// once the window closes.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelFileOrFolder.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		// The file radio is selected by default so choosers start in single-file mode until saved
		// settings override it.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help button passes the class name as a key, so renaming the class would need the
		// help lookup key changed to match.
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPSlopePointFromTin2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		// The file-or-folder choice is read at click time, so switching modes afterwards does not
		// change a path already entered.
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveKml,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		// Nine components go into a ten-row grid, so one row stays empty; GridLayout gives each
		// row the same height.
		jPanelCenterNorth.setLayout(new GridLayout(10, 0, 0, 0));
		jPanelCenterNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterNorth.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"シェープファイル（入力ファイルまたはフォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		jButtonOpenShp.setText("選択...");
		// Passes 0 as the third argument where the TIN chooser passes 1; the meaning of that value
		// belongs to DialogOpen.
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenShp,
					0,
					appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace0);
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		// The TIN chooser always passes false, so it selects a folder regardless of the
		// file-or-folder radio.
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(
					false, // isFileOrFolderFile 必ずフォルダ
					jTextFieldOpenTxt,
					1,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelCenterNorth.add(jPanelOpenTxt);
		jPanelOpenTxt.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"TIN(.txt)ファイル（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		// Each elevation radio triggers updateEnabled so the unselected source's text field and
		// button become disabled at once.
		buttonGroupOpen.add(jRadioButtonOpenTxt);
		jRadioButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// TIN is the default source; the disabled state of the TIFF controls is applied only when
		// updateEnabled runs from updateIni in the constructor.
		jRadioButtonOpenTxt.setSelected(true);
		jPanelOpenTxt.add(jRadioButtonOpenTxt, BorderLayout.WEST);
		// This border wraps an EtchedBorder inside a TitledBorder, so the cast to TitledBorder in
		// processCheckValid still succeeds.
		jPanelOpenTif.setBorder(
			new TitledBorder(
				new EtchedBorder(
					EtchedBorder.LOWERED,
					new Color(255, 255, 255),
					new Color(160, 160, 160)), "TIFF(標高)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout());
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		buttonGroupOpen.add(jRadioButtonOpenTif);
		jRadioButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenTif.add(jRadioButtonOpenTif, BorderLayout.WEST);
		// Like the TIN chooser, the TIFF chooser always requests a folder.
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(
					false, // isFileOrFolderFile 必ずフォルダ
					jTextFieldOpenTif,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace1);
		jPanelCenterNorth.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ポリラインに沿ってのサンプリングピッチ（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		// Five equal columns make a lone text field one fifth of the row width; the slope panel
		// uses three of the five for min, separator and max.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldSamplingPitch.setText("10.0");
		jTextFieldSamplingPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch);
		jPanelDistanceFromSamplingPoint.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"サンプリング点から上流への距離（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelDistanceFromSamplingPoint);
		jPanelDistanceFromSamplingPoint.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldDistanceFromSaplingPoint.setText("200.0");
		jTextFieldDistanceFromSaplingPoint.setHorizontalAlignment(
			SwingConstants.RIGHT);
		jPanelDistanceFromSamplingPoint.add(jTextFieldDistanceFromSaplingPoint);
		jPanelCenterNorth.add(jPanelSlopeAngle);
		jPanelSlopeAngle.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"勾配の範囲（最低の角度と最高の角度）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSlopeAngle.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldSlopeAngleMin.setText("1.0");
		jTextFieldSlopeAngleMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSlopeAngle.add(jTextFieldSlopeAngleMin);
		jLabelSlopeAngle.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSlopeAngle.add(jLabelSlopeAngle);
		jTextFieldSlopeAngleMax.setText("2.0");
		jTextFieldSlopeAngleMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSlopeAngle.add(jTextFieldSlopeAngleMax);
		// Four rows hold the coordinate system, point output, polyline output and KML output
		// panels in that order.
		jPanelCenterSourth.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelCenterSourth.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(
			new TitledBorder(
				null,
				"平面直角座標系",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenterCenter.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"追加するフィールド（半角10文字、全角5文字まで）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		// Six rows hold five field panels, leaving one row empty at the bottom.
		jPanelCenterCenter.setLayout(new GridLayout(6, 0, 0, 0));
		jPanelCenterCenter.add(jPanelFieldNameRecordNumber);
		jPanelFieldNameRecordNumber.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイルのレコード番号",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		// Checkbox and name field take two of five columns; each checkbox listener calls
		// updateEnabled so the name field is editable only while the field is to be added.
		jPanelFieldNameRecordNumber.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameRecordNumber.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameRecordNumber.add(jCheckBoxFieldNameRecordNumber);
		jTextFieldFieldNameRecordNumber.setText("ID");
		jTextFieldFieldNameRecordNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameRecordNumber.add(jTextFieldFieldNameRecordNumber);
		jPanelCenterCenter.add(jPanelFieldNameSamplingNumber);
		jPanelFieldNameSamplingNumber.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"サンプリング番号",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelFieldNameSamplingNumber.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameSamplingNumber.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Record number starts unchecked while sampling number, slope, length and elevation
		// difference start checked, unless saved settings say otherwise.
		jCheckBoxFieldNameSamplingNumber.setSelected(true); // デフォルトでは追加する
		jPanelFieldNameSamplingNumber.add(jCheckBoxFieldNameSamplingNumber);
		jTextFieldFieldNameSamplingNumber.setText("SMPL_NO");
		jTextFieldFieldNameSamplingNumber.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameSamplingNumber.add(jTextFieldFieldNameSamplingNumber);
		jPanelCenterCenter.add(jPanelFieldNameSlopeAngle);
		jPanelFieldNameSlopeAngle.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"傾斜角（度）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelFieldNameSlopeAngle.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameSlopeAngle.setSelected(true);
		jCheckBoxFieldNameSlopeAngle.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameSlopeAngle.add(jCheckBoxFieldNameSlopeAngle);
		jPanelFieldNameSlopeAngle.add(jTextFieldFieldNameSlopeAngle);
		jTextFieldFieldNameSlopeAngle.setText("SLOPE_DEG");
		jTextFieldFieldNameSlopeAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterCenter.add(jPanelFieldNameLength2D);
		jPanelFieldNameLength2D.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"距離（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelFieldNameLength2D.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameLength2D.setSelected(true);
		jCheckBoxFieldNameLength2D.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameLength2D.add(jCheckBoxFieldNameLength2D);
		jTextFieldFieldNameLength2D.setText("LENGTH_2D");
		jTextFieldFieldNameLength2D.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameLength2D.add(jTextFieldFieldNameLength2D);
		// This button is a local variable because nothing else needs it after its listener is
		// attached.
		JButton jButtonSaveShpPoint = new JButton();
		jButtonSaveShpPoint.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveShpPoint,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPoint.setText("選択...");
		jPanelSaveShpPoint.setLayout(new BorderLayout());
		jPanelSaveShpPoint.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ポイントのシェープファイル（出力ファイルまたはフォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelCenterSourth.add(jPanelSaveShpPoint);
		jPanelSaveShpPolyline.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイル（出力ファイルまたはフォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterSourth.add(jPanelSaveShpPolyline);
		jPanelSaveShpPolyline.setLayout(new BorderLayout());
		jTextFieldSaveShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jButtonSaveShpPolyline.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldSaveShpPolyline,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolyline.setText("選択...");
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jPanelSaveKml.setLayout(new BorderLayout());
		jPanelSaveKml.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"KMLファイル（出力ファイルまたはフォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelCenterSourth.add(jPanelSaveKml);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelFieldNameDifferenceInElevation.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"標高差（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelFieldNameDifferenceInElevation);
		jPanelFieldNameDifferenceInElevation.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameDifferenceInElevation.setSelected(true);
		jCheckBoxFieldNameDifferenceInElevation.addActionListener(
			new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameDifferenceInElevation.add(
			jCheckBoxFieldNameDifferenceInElevation);
		jTextFieldFieldNameDifferenceInElevation.setText("DIFF_ELEV");
		jTextFieldFieldNameDifferenceInElevation.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameDifferenceInElevation.add(
			jTextFieldFieldNameDifferenceInElevation);
		// North and south panels keep their preferred heights and the field-name grid takes the
		// remaining centre space.
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenter.add(jPanelCenterSourth, BorderLayout.SOUTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	/**
	 * Moves every control's value between the dialog and a DialogInit store keyed by the title:
	 * with isIniRead true it loads from a file into the controls, otherwise it copies controls
	 * into the store and writes it. A null file selects the default settings location, a non-null
	 * one a chosen path.
	 */
	private void updateIni(boolean isIniRead, File file) {
		DialogInit init = new DialogInit(getTitle());
		if (isIniRead) {
			// Reading happens before the per-control transfers so each updateIni call below finds
			// the loaded values.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with the string key passed beside it, and that key, not the field
		// name, ties it to stored values; both radios of each group are stored.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isIniRead);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isIniRead);
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isIniRead);
		init.updateIni(jRadioButtonOpenTxt, "jRadioButtonOpenTxt", isIniRead);
		init.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isIniRead);
		init.updateIni(jRadioButtonOpenTif, "jRadioButtonOpenTif", isIniRead);
		init.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isIniRead);
		init.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isIniRead);
		init.updateIni(jTextFieldDistanceFromSaplingPoint, "jTextFieldDistanceFromSaplingPoint", isIniRead);
		init.updateIni(jTextFieldSlopeAngleMin, "jTextFieldSlopeAngleMin", isIniRead);
		init.updateIni(jTextFieldSlopeAngleMax, "jTextFieldSlopeAngleMax", isIniRead);
		// The record-number checkbox and text are stored under keys whose text differs from their
		// field names; renaming these keys would leave previously saved record-number settings
		// unread.
		init.updateIni(jCheckBoxFieldNameRecordNumber, "jCheckBoxFieldNameElevDiff", isIniRead);
		init.updateIni(jTextFieldFieldNameRecordNumber, "jTextFieldFieldNameElevDiff", isIniRead);
		init.updateIni(jCheckBoxFieldNameSamplingNumber, "jCheckBoxFieldNameSamplingNumber", isIniRead);
		init.updateIni(jTextFieldFieldNameSamplingNumber, "jTextFieldFieldNameSamplingNumber", isIniRead);
		init.updateIni(jCheckBoxFieldNameSlopeAngle, "jCheckBoxFieldNameSlopeAngle", isIniRead);
		init.updateIni(jTextFieldFieldNameSlopeAngle, "jTextFieldFieldNameSlopeAngle", isIniRead);
		init.updateIni(jCheckBoxFieldNameLength2D, "jCheckBoxFieldNameLength2D", isIniRead);
		init.updateIni(jTextFieldFieldNameLength2D, "jTextFieldFieldNameLength2D", isIniRead);
		init.updateIni(jCheckBoxFieldNameDifferenceInElevation, "jCheckBoxFieldNameDifferenceInElevation", isIniRead);
		init.updateIni(jTextFieldFieldNameDifferenceInElevation, "jTextFieldFieldNameDifferenceInElevation", isIniRead);
		// The combo overload takes an extra argument, passed as null here.
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isIniRead);
		init.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isIniRead);
		init.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isIniRead);
		init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isIniRead);
		// Writing happens only after every control has been copied into the store; after a read,
		// enabled states are refreshed to match the restored radios and checkboxes.
		if (!isIniRead) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * Derives each control's enabled state from the current radios and checkboxes; it changes no
	 * values, so disabled fields keep their text and it is still saved and returned by the
	 * getters.
	 */
	private void updateEnabled() {
		// The two elevation radios share a button group, so one is selected and the other's
		// controls are disabled.
		boolean isText = jRadioButtonOpenTxt.isSelected();
		jTextFieldOpenTxt.setEnabled(isText);
		jButtonOpenTxt.setEnabled(isText);
		boolean isTif = jRadioButtonOpenTif.isSelected();
		jTextFieldOpenTif.setEnabled(isTif);
		jButtonOpenTif.setEnabled(isTif);
		// Each field-name text is enabled exactly when its add checkbox is ticked.
		jTextFieldFieldNameRecordNumber.setEnabled(jCheckBoxFieldNameRecordNumber.isSelected());
		jTextFieldFieldNameSamplingNumber.setEnabled(jCheckBoxFieldNameSamplingNumber.isSelected());
		jTextFieldFieldNameSlopeAngle.setEnabled(jCheckBoxFieldNameSlopeAngle.isSelected());
		jTextFieldFieldNameLength2D.setEnabled(jCheckBoxFieldNameLength2D.isSelected());
		jTextFieldFieldNameDifferenceInElevation.setEnabled(jCheckBoxFieldNameDifferenceInElevation.isSelected());
	}

	/**
	 * Call before each showing so a reused dialog reports false unless OK is pressed again.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Returns false at the first failed check: the input shapefile path, then the path of
	 * whichever elevation source is selected; output paths and numeric fields are not checked
	 * here.
	 */
	private boolean processCheckValid() {
		// Each panel's border title is reused as the item name passed to SwingUtil.checkString for
		// its message.
		TitledBorder bdrShpOpen = (TitledBorder) jPanelOpenShp.getBorder();
		TitledBorder bdrTxtOpen = (TitledBorder) jPanelOpenTxt.getBorder();
		TitledBorder bdrTifOpen = (TitledBorder) jPanelOpenTif.getBorder();
		TitledBorder bdrShpPointSave = (TitledBorder) jPanelSaveShpPoint.getBorder();
		String dispName = getTitle();
		// The shapefile input is required whether file or folder mode is selected.
		if (!SwingUtil.checkString(dispName, bdrShpOpen.getTitle(), jTextFieldOpenShp)) {
			return false;
		}
		// The unselected source is skipped, so an empty TIFF path passes while TIN is selected,
		// and the reverse.
		if (jRadioButtonOpenTxt.isSelected()
			&& !SwingUtil.checkString(dispName, bdrTxtOpen.getTitle(), jTextFieldOpenTxt)) {
			return false;
		}
		if (jRadioButtonOpenTif.isSelected()
			&& !SwingUtil.checkString(dispName, bdrTifOpen.getTitle(), jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}

	/**
	 * Meaningful only after the modal dialog has closed.
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * True for single-file mode, false for folder mode; it applies to the shapefile input and to
	 * all three outputs.
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	boolean isOpenTxt() {
		return jRadioButtonOpenTxt.isSelected();
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	boolean isOpenTif() {
		return jRadioButtonOpenTif.isSelected();
	}

	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * Parses the text through StringUtil.parseDouble on every call; the field defaults to 10.0.
	 */
	double getSamplingPitch() { 
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}
	
	/**
	 * Defaults to 200.0, the distance entered for measuring upstream from each sampling point.
	 */
	double getDistanceFromSaplingPoint() {
		return StringUtil.parseDouble(jTextFieldDistanceFromSaplingPoint.getText());
	}

	/**
	 * Minimum and maximum are read separately; nothing in this class checks that min is at most
	 * max (defaults 1.0 and 2.0).
	 */
	double getSlopeAngleMin() {
		return StringUtil.parseDouble(jTextFieldSlopeAngleMin.getText());
	}
	
	double getSlopeAngleMax() {
		return StringUtil.parseDouble(jTextFieldSlopeAngleMax.getText());
	}

	/**
	 * The add flag and the name are independent; a caller should read the name only when the flag
	 * is true, since disabled fields still hold text.
	 */
	boolean isFieldNameRecordNumber() {
		return jCheckBoxFieldNameRecordNumber.isSelected();
	}
	
	String getFieldNameRecordNumber() {
		return jTextFieldFieldNameRecordNumber.getText();
	}
	
	boolean isFieldNameSamplingNumber() {
		return jCheckBoxFieldNameSamplingNumber.isSelected();
	}
	
	String getFieldNameSamplingNumber() {
		return jTextFieldFieldNameSamplingNumber.getText();
	}

	boolean isFieldNameSlopeAngle() {
		return jCheckBoxFieldNameSlopeAngle.isSelected();
	}

	String getFieldNameSlopeAngle() {
		return jTextFieldFieldNameSlopeAngle.getText();
	}

	boolean isFieldNameLength2D() {
		return jCheckBoxFieldNameLength2D.isSelected();
	}

	String getFieldNameLength2D() {
		return jTextFieldFieldNameLength2D.getText();
	}
	
	boolean isFieldNameDifferenceInElevation() {
		return jCheckBoxFieldNameDifferenceInElevation.isSelected();
	}
	
	String getFieldNameDifferenceInElevation() {
		return jTextFieldFieldNameDifferenceInElevation.getText();
	}
	
	/**
	 * Adds one to the zero-based index, so the first entry gives 1; with no selection,
	 * getSelectedIndex returns -1 and this returns 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}	

	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}	

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}
	
	/**
	 * Centres the dialog over the parent frame and then clamps it to the screen so its top-left
	 * corner is never off-screen.
	 */
	void setLocationToCenter(JFrame parentFrame) {
		Dimension dlgSize = getSize();
		Dimension scrSize = parentFrame.getSize();
		Dimension maxSize = getToolkit().getScreenSize();
		Point loc = parentFrame.getLocation();
		// Example: parent at (100, 50) sized 800x600 with a 400x300 dialog gives (100 + 200, 50 +
		// 150) = (300, 200).
		loc.translate((scrSize.width - dlgSize.width) / 2, (scrSize.height - dlgSize.height) / 2);
		// On a 1920x1080 screen x stays min(300, 1520) = 300; if the dialog is wider than the
		// screen the inner value goes negative and max pins x to 0.
		loc.x = Math.max(0, Math.min(loc.x, maxSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, maxSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	/**
	 * Validation runs first, so invalid input keeps the dialog open with nothing saved; on success
	 * settings go to the default file, the flag is set and dispose ends the modal wait.
	 */
	private void processOk() {
		if (!processCheckValid()) {
			return;
		}
		// Saving before dispose captures the values the user confirmed, so the next dialog opens
		// with them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Cancel saves nothing, so edits made in this session are lost.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * Writes the current controls to a user-chosen file without closing the dialog; a null file
	 * from the chooser means no file was chosen and nothing is written.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loads settings from a user-chosen file into the controls and refreshes enabled states; a
	 * null file leaves the dialog unchanged.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
