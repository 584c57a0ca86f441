/*
 * A modal Swing dialog that collects the inputs for computing rockfall ranges from a TIN: a
 * coordinate CSV file or folder of loose rocks, a TIN text folder, numeric parameters, optional
 * output field names and output paths. The constructor builds the components in jbInit, fills the
 * coordinate-system combo box, then loads the saved settings through updateIni(true, null), which
 * ends by syncing enabled states in updateEnabled. A caller is expected to call initialize, show
 * the dialog (which blocks while modal), then check isOK and read the getters. OK validates the
 * two input paths, writes the default settings file and disposes; the settings buttons read or
 * write a user-chosen file through DialogInit.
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only code in ixdefen.main.shp creates and reads it; the getters return the
 * current control contents at the time they are called, not copies taken when OK was pressed.
 */
class SHPFallenRocksFromTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1;

	// モデルとの連携
	private AppMediator appMediator;

	// 結果
	private boolean isOK;

	// コンポーネント
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Holds either a file path or a folder path; which one depends on the file/folder radio
	 * buttons, whose state is also handed to the chooser.
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	/**
	 * TIN input path; its chooser is always called with false, unlike the CSV chooser, which
	 * follows the radio button.
	 */
	private final JTextField jTextFieldOpenTxtTin = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	private final JButton jButtonOpenCsv = new JButton();
	private final JButton jButtonOpenTxtTin = new JButton();
	private final BorderLayout bl_jPanelOpenTxtTin = new BorderLayout();
	private final JPanel jPanelOpenTxtTin = new JPanel();
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	/**
	 * Output path for the polyline shapefile; its chooser button is a local variable in jbInit
	 * rather than a field.
	 */
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * Field name for the upper elevation; it is editable only while jCheckBoxFieldNameElevMax is
	 * selected (see updateEnabled).
	 */
	private final JTextField jTextFieldFieldNameElevMax = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Groups the two radio buttons so exactly one is selected; the file option starts selected and
	 * the ini may override it.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFieldNameElevMax = new JPanel();
	private final JPanel jPanelFieldNameElevMin = new JPanel();
	private final JTextField jTextFieldFieldNameElevMin = new JTextField();
	private final JCheckBox jCheckBoxFieldNameElevMin = new JCheckBox("追加する");
	private final JCheckBox jCheckBoxFieldNameElevMax = new JCheckBox("追加する");
	private final JPanel jPanelFieldNameElevDiff = new JPanel();
	private final JCheckBox jCheckBoxFieldNameElevDiff = new JCheckBox("追加する");
	private final JTextField jTextFieldFieldNameElevDiff = new JTextField();
	private final JPanel jPanelFieldNameDistance2D = new JPanel();
	private final JCheckBox jCheckBoxFieldNameDistance2D = new JCheckBox("追加する");
	private final JTextField jTextFieldFieldNameDistance2D = new JTextField();
	private final JPanel jPanelFieldNameTiltAngle = new JPanel();
	private final JCheckBox jCheckBoxFieldNameTiltAngle = new JCheckBox("追加する");
	private final JTextField jTextFieldFieldNameTiltAngle = new JTextField();
	private final JPanel jPanelContourLineSpacing = new JPanel();
	/**
	 * Contour spacing in metres, default "1.0", parsed only when getContourLineSpacing is called.
	 */
	private final JTextField jTextFieldContourLineSpacing = new JTextField();
	private final JPanel jPanelDispersionAngle = new JPanel();
	/**
	 * Dispersion angle in degrees, default "45.0" as the panel caption states.
	 */
	private final JTextField jTextFieldDispersionAngle = new JTextField();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKmlPolyline = new JPanel();
	private final JTextField jTextFieldSaveKmlPolyline = new JTextField();
	/**
	 * The chooser button for the KML path.
	 */
	private final JButton jButtonSaveKmlPolyline = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterNorth = new JPanel();
	/**
	 * Holds the four output and coordinate rows: DXF polyline, coordinate system, shapefile and
	 * KML, in that order of adding.
	 */
	private final JPanel jPanelCenterSourth = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelSaveDxfContour = new JPanel();
	private final JTextField jTextFieldSaveDxfContour = new JTextField();
	private final JButton jButtonSaveDxfContour = new JButton();
	private final JPanel jPanelSaveDxfPolyline = new JPanel();
	private final JTextField jTextFieldSaveDxfPolyline = new JTextField();
	private final JButton jButtonSaveDxfPolyline = new JButton();
	private final JPanel jPanelExitConditions = new JPanel();
	/**
	 * Slope threshold of the exit condition in degrees, default "5.0"; it is read together with
	 * jTextFieldExitConditionLength.
	 */
	private final JTextField jTextFieldExitConditionDegree = new JTextField();
	/**
	 * Horizontal length of the exit condition in metres, default "10.0": with the defaults,
	 * tracing stops once slopes under 5 degrees last for 10 m horizontally.
	 */
	private final JTextField jTextFieldExitConditionLength = new JTextField();
	private final JLabel jLabelExitCondition0 = new JLabel("度未満の傾斜が");
	private final JLabel jLabelExitCondition2 = new JLabel("メートル以上続けば終了する");
	private final JLabel jLabelExitCondition1 = new JLabel("水平に");
	private final JPanel jPanelExpandLengthForTin = new JPanel();
	private final JTextField jTextFieldExpandLengthForTin = new JTextField();
	/**
	 * When selected, only TIN near each rock, within the distance in jTextFieldExpandLengthForTin,
	 * is referred to; the text field is enabled only while this is selected.
	 */
	private final JCheckBox jCheckBoxExpandLengthForTin = new JCheckBox("限定する");

	/**
	 * The order matters: components must exist before the combo box is filled, and the combo box
	 * must be filled before updateIni so a saved selection can be applied to a populated list. An
	 * exception in jbInit is only printed and construction continues with a partly built layout.
	 */
	SHPFallenRocksFromTin0Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// コンボボックス
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// iniの値
		updateIni(true, null);
	}

	/**
	 * Builds the whole layout: buttons in the south, and in the centre a north grid of inputs and
	 * parameters, a middle grid of optional field names and a south grid of outputs.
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
		// Closing through the window frame only disposes and does not go through processCancel, so
		// isOK keeps whatever it held before; initialize resets it to false ahead of each showing.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal makes setVisible(true) block the caller until processOk or processCancel
		// disposes the dialog.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});


		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
		TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; updateIni(true, null) in the constructor may switch it to
		// folder mode from saved settings.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The help topic is looked up by the class name passed as a plain string, so
				// renaming the class does not change this key.
				DialogHelp.processHelp("SHPFallenRocksFromTin0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jTextFieldSaveShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKmlPolyline.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveKmlPolyline.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPolyline, appMediator.getLandFrame());
			}});
		jButtonSaveKmlPolyline.setText("選択...");
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		// With zero columns GridLayout puts everything in one column of 11 equal rows; ten
		// children are added (two of them spacer labels), so each panel gets one eleventh of the
		// north height.
		jPanelCenterNorth.setLayout(new GridLayout(11, 0, 0, 0));
		jPanelCenterNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterNorth.add(jPanelOpenCsv);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "浮石・転石の座標ファイル（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		jButtonOpenCsv.setText("選択...");
		jButtonOpenCsv.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				// The file/folder radio state is read at click time, so switching the radio button
				// before pressing the chooser changes what kind of path it selects.
				DialogOpen.selectOpenCsv(
					jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}});
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace0);
		jTextFieldOpenTxtTin.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTxtTin.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				DialogOpen.selectOpenTxt(
					false, jTextFieldOpenTxtTin, 1,appMediator.getLandFrame());
			}});
		jButtonOpenTxtTin.setText("選択...");
		jPanelCenterNorth.add(jPanelOpenTxtTin);
		jPanelOpenTxtTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxtTin.setLayout(bl_jPanelOpenTxtTin);
		jPanelOpenTxtTin.add(jTextFieldOpenTxtTin, BorderLayout.CENTER);
		jPanelOpenTxtTin.add(jButtonOpenTxtTin, BorderLayout.EAST);

		jPanelExpandLengthForTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "浮石・転石の近くのTINのみの参照、浮石・転石からの距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelExpandLengthForTin);
		// Five equal columns keep the checkbox and text field in the first two cells, so they stay
		// one fifth of the width each; the same grid is used for every numeric and field-name row.
		jPanelExpandLengthForTin.setLayout(new GridLayout(0, 5, 0, 0));
		// Toggling the checkbox immediately enables or disables the distance field; the same
		// listener pattern is used on the five field-name checkboxes.
		jCheckBoxExpandLengthForTin.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}});
		jPanelExpandLengthForTin.add(jCheckBoxExpandLengthForTin);
		jTextFieldExpandLengthForTin.setText("100.0");
		jTextFieldExpandLengthForTin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelExpandLengthForTin.add(jTextFieldExpandLengthForTin);
		jPanelCenterNorth.add(jPanelContourLineSpacing);
		jPanelContourLineSpacing.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINから作成する等高線の間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelContourLineSpacing.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldContourLineSpacing.setText("1.0");
		jTextFieldContourLineSpacing.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelContourLineSpacing.add(jTextFieldContourLineSpacing);
		jPanelSaveDxfContour.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "等高線のDXFファイル（出力ファイル）TINから作成した等高線の確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelSaveDxfContour);
		jPanelSaveDxfContour.setLayout(new BorderLayout());
		jTextFieldSaveDxfContour.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfContour.add(jTextFieldSaveDxfContour, BorderLayout.CENTER);
		jButtonSaveDxfContour.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				// The contour DXF chooser passes true and 1, while the polyline DXF chooser passes
				// false and 0; the captions name the first an output file and the second an output
				// folder.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfContour,1,appMediator.getLandFrame());
			}});
		jButtonSaveDxfContour.setText("選択...");
		jPanelSaveDxfContour.add(jButtonSaveDxfContour, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace1);
		jPanelCenterNorth.add(jPanelDispersionAngle);
		jPanelDispersionAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "分散角（単位は度）落石が拡がる角度、デフォルトは45度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelDispersionAngle.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldDispersionAngle.setText("45.0");
		jTextFieldDispersionAngle.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDispersionAngle.add(jTextFieldDispersionAngle);
		// Four rows match the four panels added to this panel below.
		jPanelCenterSourth.setLayout(new GridLayout(4, 0, 0, 0));

		jPanelSaveDxfPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "落石の範囲のポリラインのDXF（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterSourth.add(jPanelSaveDxfPolyline);
		jPanelSaveDxfPolyline.setLayout(new BorderLayout());
		jTextFieldSaveDxfPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfPolyline.add(jTextFieldSaveDxfPolyline, BorderLayout.CENTER);
		jButtonSaveDxfPolyline.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfPolyline,0,appMediator.getLandFrame());
			}});
		jButtonSaveDxfPolyline.setText("選択...");
		jPanelSaveDxfPolyline.add(jButtonSaveDxfPolyline, BorderLayout.EAST);

		jPanelCenterSourth.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenterCenter.setBorder(new TitledBorder(null, "追加するフィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the five field-name panels added below, so each row is one sixth of the
		// middle height and one row stays blank.
		jPanelCenterCenter.setLayout(new GridLayout(6, 0, 0, 0));
		jPanelCenterCenter.add(jPanelFieldNameElevMax);
		jPanelFieldNameElevMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "落石経路の上端の標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameElevMax.setLayout(new GridLayout(0, 5, 0, 0));
		// All five field-name checkboxes start selected, so by default every optional field is
		// added unless the ini says otherwise.
		jCheckBoxFieldNameElevMax.setSelected(true);
		jCheckBoxFieldNameElevMax.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}});
		jPanelFieldNameElevMax.add(jCheckBoxFieldNameElevMax);
		jPanelFieldNameElevMax.add(jTextFieldFieldNameElevMax);
		jTextFieldFieldNameElevMax.setText("ELEV_UPPER");
		jTextFieldFieldNameElevMax.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterCenter.add(jPanelFieldNameElevMin);
		jPanelFieldNameElevMin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "落石経路の下端の標高値(メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameElevMin.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameElevMin.setSelected(true);
		jCheckBoxFieldNameElevMin.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}});
		jPanelFieldNameElevMin.add(jCheckBoxFieldNameElevMin);
		jTextFieldFieldNameElevMin.setText("ELEV_LOWER");
		jTextFieldFieldNameElevMin.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameElevMin.add(jTextFieldFieldNameElevMin);
		jPanelCenterCenter.add(jPanelFieldNameElevDiff);
		jPanelFieldNameElevDiff.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "落石経路の上端と下端の標高差（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameElevDiff.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameElevDiff.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}});
		jCheckBoxFieldNameElevDiff.setSelected(true);
		jPanelFieldNameElevDiff.add(jCheckBoxFieldNameElevDiff);
		jTextFieldFieldNameElevDiff.setText("ELEV_DIFF");
		jTextFieldFieldNameElevDiff.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameElevDiff.add(jTextFieldFieldNameElevDiff);
		jPanelCenterCenter.add(jPanelFieldNameDistance2D);
		jPanelFieldNameDistance2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "落石経路の長さ（２D）（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameDistance2D.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameDistance2D.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}});
		jCheckBoxFieldNameDistance2D.setSelected(true);
		jPanelFieldNameDistance2D.add(jCheckBoxFieldNameDistance2D);
		jTextFieldFieldNameDistance2D.setText("DISTANCE");
		jTextFieldFieldNameDistance2D.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameDistance2D.add(jTextFieldFieldNameDistance2D);
		jPanelCenterCenter.add(jPanelFieldNameTiltAngle);
		jPanelFieldNameTiltAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "落石経路の傾斜角（度）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameTiltAngle.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFieldNameTiltAngle.setSelected(true);
		jCheckBoxFieldNameTiltAngle.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}});
		jPanelFieldNameTiltAngle.add(jCheckBoxFieldNameTiltAngle);
		jTextFieldFieldNameTiltAngle.setText("TILT_ANGLE");
		jTextFieldFieldNameTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameTiltAngle.add(jTextFieldFieldNameTiltAngle);

		// A local variable: after jbInit it is reachable only through its panel, and its listener
		// writes into jTextFieldSaveShpPolyline.
		JButton jButtonSaveShpPolyline = new JButton();
		jButtonSaveShpPolyline.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveShp(false,jTextFieldSaveShpPolyline,0,appMediator.getLandFrame());
			}});
		jButtonSaveShpPolyline.setText("選択...");
		jPanelSaveShpPolyline.setLayout(new BorderLayout());
		jPanelSaveShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelCenterSourth.add(jPanelSaveShpPolyline);

		jPanelSaveKmlPolyline.setLayout(new BorderLayout());
		jPanelSaveKmlPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMLファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveKmlPolyline.add(jTextFieldSaveKmlPolyline, BorderLayout.CENTER);
		jPanelSaveKmlPolyline.add(jButtonSaveKmlPolyline, BorderLayout.EAST);
		jPanelCenterSourth.add(jPanelSaveKmlPolyline);
		// The middle grid goes in CENTER, so it takes the height left over after the north inputs
		// and south outputs.
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);

		jPanelExitConditions.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "終了条件", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		// Added after the dispersion angle, so the exit conditions take the last occupied row of
		// the north grid even though this code follows the south panels.
		jPanelCenterNorth.add(jPanelExitConditions);
		jPanelExitConditions.setLayout(new GridLayout(0, 5, 0, 0));
		// The five cells read left to right as one sentence: degree value, "slope under ...
		// degrees", "horizontally", length value, "metres or more continues, then stop".
		jTextFieldExitConditionDegree.setText("5.0");
		jTextFieldExitConditionDegree.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelExitConditions.add(jTextFieldExitConditionDegree);
		jPanelExitConditions.add(jLabelExitCondition0);
		jLabelExitCondition1.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelExitConditions.add(jLabelExitCondition1);
		jTextFieldExitConditionLength.setText("10.0");
		jTextFieldExitConditionLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelExitConditions.add(jTextFieldExitConditionLength);
		jPanelExitConditions.add(jLabelExitCondition2);
		jPanelCenter.add(jPanelCenterSourth, BorderLayout.SOUTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	// iniの値を読み込む、または保存する
	private void updateIni(boolean read, File file) {
		// Settings are keyed by the dialog title, so the title given to the constructor decides
		// which saved set is read and written.
		DialogInit init = new DialogInit(getTitle());
		if (read) {
			// With no file the default settings location is used; with a file its absolute path is
			// used and problems go to the land report.
			if (file == null) { init.readFile(); }
			else { init.readFile(file.getAbsolutePath(),appMediator.getLandReport()); }
		}
		// Each control is bound to a key equal to its field name; the same call runs for both
		// reading and writing, so renaming a key string loses the previously saved value for that
		// control.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
		init.updateIni(jTextFieldOpenTxtTin, "jTextFieldOpenTxtTin", read);
		init.updateIni(jCheckBoxExpandLengthForTin, "jCheckBoxExpandLengthForTin", read);
		init.updateIni(jTextFieldExpandLengthForTin, "jTextFieldExpandLengthForTin", read);
		init.updateIni(jTextFieldContourLineSpacing, "jTextFieldContourLineSpacing", read);
		init.updateIni(jTextFieldSaveDxfContour, "jTextFieldSaveDxfContour", read);
		init.updateIni(jTextFieldDispersionAngle, "jTextFieldDispersionAngle", read);
		init.updateIni(jTextFieldExitConditionDegree, "jTextFieldExitConditionDegree", read);
		init.updateIni(jTextFieldExitConditionLength, "jTextFieldExitConditionLength", read);
		init.updateIni(jCheckBoxFieldNameElevMax, "jCheckBoxFieldNameElevMax", read);
		init.updateIni(jTextFieldFieldNameElevMax, "jTextFieldFieldNameElevMax", read);
		init.updateIni(jCheckBoxFieldNameElevMin, "jCheckBoxFieldNameElevMin", read);
		init.updateIni(jTextFieldFieldNameElevMin, "jTextFieldFieldNameElevMin", read);
		init.updateIni(jCheckBoxFieldNameElevDiff, "jCheckBoxFieldNameElevDiff", read);
		init.updateIni(jTextFieldFieldNameElevDiff, "jTextFieldFieldNameElevDiff", read);
		init.updateIni(jCheckBoxFieldNameDistance2D, "jCheckBoxFieldNameDistance2D", read);
		init.updateIni(jTextFieldFieldNameDistance2D, "jTextFieldFieldNameDistance2D", read);
		init.updateIni(jCheckBoxFieldNameTiltAngle, "jCheckBoxFieldNameTiltAngle", read);
		init.updateIni(jTextFieldFieldNameTiltAngle, "jTextFieldFieldNameTiltAngle", read);
		init.updateIni(jTextFieldSaveDxfPolyline, "jTextFieldSaveDxfPolyline", read);
		// The combo box overload takes an extra argument, here null, unlike the other controls.
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", read);
		init.updateIni(jTextFieldSaveKmlPolyline, "jTextFieldSaveKmlPolyline", read);
		// When writing, all values are collected first and only then saved; when reading, enabled
		// states are refreshed because checkboxes changed in code raise no action events to
		// trigger updateEnabled.
		if (!read) {
			if (file == null) { init.saveFile(); }
			else { init.saveFile(file.getAbsolutePath(), appMediator.getLandReport()); }
		}
		else {
			updateEnabled();
		}
	}

	/**
	 * Each text field mirrors its checkbox; a disabled field keeps its text and its getter still
	 * returns it, so callers check the matching is* method first.
	 */
	private void updateEnabled() {
		jTextFieldExpandLengthForTin.setEnabled(jCheckBoxExpandLengthForTin.isSelected());
		jTextFieldFieldNameElevMax.setEnabled(jCheckBoxFieldNameElevMax.isSelected());
		jTextFieldFieldNameElevMin.setEnabled(jCheckBoxFieldNameElevMin.isSelected());
		jTextFieldFieldNameElevDiff.setEnabled(jCheckBoxFieldNameElevDiff.isSelected());
		jTextFieldFieldNameDistance2D.setEnabled(jCheckBoxFieldNameDistance2D.isSelected());
		jTextFieldFieldNameTiltAngle.setEnabled(jCheckBoxFieldNameTiltAngle.isSelected());
	}

	// 結果を初期化する
	void initialize() {
		// Must be called before each showing, because closing via the window frame leaves isOK as
		// it was.
		isOK = false;
	}

	// 入力のチェックを行う
	private boolean processCheckValid() {
		// The casts rely on jbInit having set TitledBorders on these panels; the border captions
		// are passed to SwingUtil.checkString together with the dialog title.
		TitledBorder borderOpenCsv = (TitledBorder)jPanelOpenCsv.getBorder();
		TitledBorder borderOpenTxtTin = (TitledBorder)jPanelOpenTxtTin.getBorder();
		TitledBorder borderSaveShp = (TitledBorder)jPanelSaveShpPolyline.getBorder();
		// Checks stop at the first failure and return false; only the CSV and TIN paths are
		// checked, while numeric fields and output paths reach the caller unchecked.
		if (!SwingUtil.checkString(
			getTitle(), borderOpenCsv.getTitle(), jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(
			getTitle(), borderOpenTxtTin.getTitle(), jTextFieldOpenTxtTin)) {
			return false;
		}
		return true;
	}

	// OKボタンで閉じられた場合にtrue
	boolean isOK() { return isOK; }

	boolean isFileOrFolderFile() { return jRadioButtonFileOrFolderFile.isSelected(); }

	String getOpenCsv() { return jTextFieldOpenCsv.getText(); }

	String getOpenTxtTin() { return jTextFieldOpenTxtTin.getText(); }

	boolean isExpandLengthForTin() { return jCheckBoxExpandLengthForTin.isSelected(); }

	double getExpandLengthForTin() {
		// The text is parsed at call time through StringUtil.parseDouble, so edits made after OK
		// would also be seen; the other numeric getters work the same way.
		return StringUtil.parseDouble(jTextFieldExpandLengthForTin.getText());
	}

	double getContourLineSpacing() {
		return StringUtil.parseDouble(jTextFieldContourLineSpacing.getText());
	}

	String getSaveDxfContour() { return jTextFieldSaveDxfContour.getText(); }

	double getDispersionAngle() {
		return StringUtil.parseDouble(jTextFieldDispersionAngle.getText());
	}

	double getExitConditionDegree() {
		return StringUtil.parseDouble(jTextFieldExitConditionDegree.getText());
	}

	double getExitConditionLength() {
		return StringUtil.parseDouble(jTextFieldExitConditionLength.getText());
	}

	boolean isFieldNameElevMax() { return jCheckBoxFieldNameElevMax.isSelected(); }

	String getFieldNameElevMax() { return jTextFieldFieldNameElevMax.getText(); }

	boolean isFieldNameElevMin() { return jCheckBoxFieldNameElevMin.isSelected(); }

	String getFieldNameElevMin() { return jTextFieldFieldNameElevMin.getText(); }

	boolean isFieldNameElevDiff() { return jCheckBoxFieldNameElevDiff.isSelected(); }

	String getFieldNameElevDiff() { return jTextFieldFieldNameElevDiff.getText(); }

	boolean isFieldNameDistance2D() { return jCheckBoxFieldNameDistance2D.isSelected(); }

	String getFieldNameDistance2D() { return jTextFieldFieldNameDistance2D.getText(); }

	boolean isFieldNameTiltAngle() { return jCheckBoxFieldNameTiltAngle.isSelected(); }

	String getFieldNameTiltAngle() { return jTextFieldFieldNameTiltAngle.getText(); }

	String getSaveDxfPolyline() { return jTextFieldSaveDxfPolyline.getText(); }

	/**
	 * Maps the zero-based combo index to a system number: the first entry gives 1, the ninth gives
	 * 9; with no selection getSelectedIndex returns -1, giving 0.
	 */
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }

	String getSaveShpPolyline() { return jTextFieldSaveShpPolyline.getText(); }

	String getSaveKmlPolyline() { return jTextFieldSaveKmlPolyline.getText(); }

	// フレームのセンターに移動する
	void setLocationToCenter(JFrame frame) {
		// Uses the current size of this dialog, so it must be called after the dialog has been
		// packed or sized.
		Dimension size = getSize();
		Dimension pSize = frame.getSize();
		Dimension tSize = this.getToolkit().getScreenSize();
		Point pt = frame.getLocation();
		// Centres over the frame: a frame at (100,50) sized 800x600 and a dialog sized 400x300
		// give (100+200, 50+150) = (300,200).
		pt.translate((pSize.width - size.width) / 2,
			(pSize.height - size.height) / 2);
		// Clamps the dialog to stay on screen: on a 1920-wide screen a 400-wide dialog at x=1700
		// moves to 1520, and a negative x becomes 0; y is clamped the same way.
		pt.x = Math.max(0, Math.min(pt.x, tSize.width - this.getSize().width));
		pt.y = Math.max(0, Math.min(pt.y, tSize.height - this.getSize().height));
		this.setLocation(pt.x, pt.y);
	}

	private void processOk() {
		// On a failed check the dialog stays open, nothing is saved and isOK is unchanged.
		if (!processCheckValid()) { return; }
		// Saving to the default settings file before closing makes the next construction of this
		// dialog reload these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		// Cancel does not save, so edits made in this session are dropped from the default
		// settings.
		isOK = false;
		dispose();
	}

	// 初期値ファイルを保存する
	private void processInitSave() {
		// A null file means the chooser was cancelled, so nothing is written.
		File file =  DialogInit.getFileSave(getTitle(),this);
		if (file != null) { updateIni(false,file); }
	}

	private void processInitOpen() {
		File file =  DialogInit.getFileOpen(getTitle(),this);
		// Loading from a chosen file overwrites the controls and, through updateIni, refreshes
		// enabled states; the default settings file is only rewritten when OK is pressed.
		if (file != null) { updateIni(true,file); }
	}

}
