/*
 * Modal Swing dialog that collects the settings for one processing step: an input text file, an
 * output flight-path shapefile, a line length, output folders for shapefile and KML polylines, a
 * plane rectangular coordinate system number, and a camera whose f, x and y values are read back
 * as numbers. The four-argument constructor builds the controls, stores the mediator and settings
 * identity, and loads saved settings into the controls. OK validates the input path, writes the
 * current settings back, sets isOK and disposes. The caller then checks isOK() and reads the
 * getters. Settings can also be saved to or loaded from a file the user picks.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.util.StringUtil;

/**
 * Extends JDialog so it can block over the application frame; all user input lives in the Swing
 * controls below, and the few plain fields only carry identity, the mediator and the result flag.
 */
public class TXTQualityControlTable02Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to DialogInit as part of the settings identity, used in the title, handed to
	 * SwingUtil.checkString and to the settings file choosers; set only by the four-argument
	 * constructor, so it stays null after the no-argument one.
	 */
	private String menuName;

	/**
	 * Second part of the settings identity given to DialogInit together with menuName.
	 */
	private String classNameAction;

	/**
	 * Supplies the parent frame for the file choosers and the report object used when settings are
	 * read from or written to an explicit file; listeners read it when clicked, so it must be set
	 * before the dialog is shown.
	 */
	private AppMediator appMediator;

	/**
	 * Result for the caller: set true only after OK passes validation and the settings are
	 * written; Cancel and initialize set it false.
	 */
	private boolean isOK;

	/**
	 * Items come from SwingUtil.initializeComboBoxCoordSystemNumber in the constructor;
	 * getCoordSystemNumber uses the selected index, not the item value.
	 */
	private final JComboBox jComboBoxCoordSystemNumber;

	private final JTextField jTextFieldOpenTxt;

	/**
	 * デジタルカメラの機種
	 */
	private final ButtonGroup buttonGroupCamera = new ButtonGroup();

	/**
	 * Each camera row pairs a radio button with f, x and y fields; the first four rows' fields are
	 * read-only presets, while the Misc1 row is editable and enabled only while its radio button
	 * is selected.
	 */
	private final JRadioButton jRadioButtonCameraDigiCAM_50;
	private final JRadioButton jRadioButtonCameraUCOM3p;
	private final JRadioButton jRadioButtonCameraUCX;
	private final JTextField jTextFieldVectorLength;
	private final JTextField jTextFieldSaveShpPolyline;
	private final JTextField jTextFieldSaveKmlPolyline;
	private final JTextField jTextFieldCameraMisc1_f;
	private final JTextField jTextFieldCameraMisc1_x;
	private final JTextField jTextFieldCameraMisc1_y;
	private final JRadioButton jRadioButtonCameraMisc1;
	private final JTextField jTextFieldCameraDigiCAM_50_f;
	private final JTextField jTextFieldCameraUCOM3p_f;
	private final JTextField jTextFieldCameraUCX_f;
	private final JTextField jTextFieldCameraDigiCAM_50_x;
	private final JTextField jTextFieldCameraUCOM3p_x;
	private final JTextField jTextFieldCameraUCX_x;
	private final JTextField jTextFieldCameraDigiCAM_50_y;
	private final JTextField jTextFieldCameraUCOM3p_y;
	private final JTextField jTextFieldCameraUCX_y;
	private final JTextField jTextFieldSaveShpFlightPath;
	private final JTextField jTextFieldCameraUCO41_f;
	private final JTextField jTextFieldCameraUCO41_x;
	private final JTextField jTextFieldCameraUCO41_y;
	private final JRadioButton jRadioButtonCameraUCO41;

	/**
	 * 一番最初に表示される時の初期化のメソッド
	 */
	public TXTQualityControlTable02Dialog() {

		// Eight grid rows, exactly filled by the two blank spacer labels and the six option panels
		// added below, in top-to-bottom order.
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new GridLayout(8, 1, 0, 0));
		contentPanel.add(new JLabel(""));

		JPanel panelOpenTxt = new JPanel();
		panelOpenTxt.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "撮影座標と角度のファイル、*_MAT.txt（入力ファイル）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelOpenTxt);
		panelOpenTxt.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenTxt = new JTextField();
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jTextFieldOpenTxt.setColumns(10);

		JButton buttonOpenTxt = new JButton("選択");
		buttonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(true,
						jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		panelOpenTxt.add(buttonOpenTxt, BorderLayout.EAST);

		contentPanel.add(new JLabel(""));

		JPanel panelSaveShpFlightPath = new JPanel();
		panelSaveShpFlightPath.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "飛行経路のポリラインのシェープファイル（出力ファイル）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelSaveShpFlightPath);
		panelSaveShpFlightPath.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveShpFlightPath = new JTextField();
		jTextFieldSaveShpFlightPath.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveShpFlightPath.setColumns(10);
		panelSaveShpFlightPath.add(jTextFieldSaveShpFlightPath, BorderLayout.CENTER);

		JButton buttonSaveFlightPath = new JButton("選択");
		buttonSaveFlightPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path into jTextFieldSaveShpFlightPath; the caller
				// later reads that text through getSaveShpFlightPath.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpFlightPath, 0, appMediator.getLandFrame());
			}
		});
		panelSaveShpFlightPath.add(buttonSaveFlightPath, BorderLayout.EAST);

		JPanel panelVectorLength = new JPanel();
		panelVectorLength.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラの光軸を示す線の長さ（メートル）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelVectorLength);
		// With zero rows and seven columns, the single text field takes one seventh of the panel
		// width instead of stretching across it.
		panelVectorLength.setLayout(new GridLayout(0, 7, 0, 0));

		jTextFieldVectorLength = new JTextField();
		// Default used until updateIni overwrites it with a stored value.
		jTextFieldVectorLength.setText("1000.0");
		jTextFieldVectorLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldVectorLength.setColumns(10);
		panelVectorLength.add(jTextFieldVectorLength);

		JPanel panelSavePolyline = new JPanel();
		panelSavePolyline.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラの光軸のポリラインのシェープファイル（出力フォルダ） ライン別",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelSavePolyline);
		panelSavePolyline.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveShpPolyline = new JTextField();
		jTextFieldSaveShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveShpPolyline.setColumns(10);
		panelSavePolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);

		JButton buttonSavePolyline = new JButton("選択");
		buttonSavePolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false where the flight-path chooser passes true; the result still lands
				// in the given text field.
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		panelSavePolyline.add(buttonSavePolyline, BorderLayout.EAST);

		JPanel panelCoordSystemNumber = new JPanel();
		panelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panelCoordSystemNumber);
		panelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		// Empty here; the four-argument constructor fills it before settings are loaded.
		jComboBoxCoordSystemNumber = new JComboBox();
		panelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		JPanel panelSaveKmlPolyline = new JPanel();
		panelSaveKmlPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラの光軸のポリラインのKMLファイル（出力フォルダ）　ライン別",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panelSaveKmlPolyline);
		panelSaveKmlPolyline.setLayout(new BorderLayout(0, 0));

		// The button is added before its text field exists, but BorderLayout places by constraint,
		// not order, and the listener reads the field only when clicked, after the constructor has
		// assigned it.
		JButton buttonSaveKmlPolyline = new JButton("選択");
		buttonSaveKmlPolyline.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPolyline, appMediator.getLandFrame());
			}
		});
		panelSaveKmlPolyline.add(buttonSaveKmlPolyline, BorderLayout.EAST);

		jTextFieldSaveKmlPolyline = new JTextField();
		jTextFieldSaveKmlPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKmlPolyline.setColumns(10);
		panelSaveKmlPolyline.add(jTextFieldSaveKmlPolyline, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All closing logic is in processButtonOk, which may leave the dialog open if
				// validation fails.
				processButtonOk();
			}
		});
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		buttonPanel.add(cancelButton);

		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		buttonPanel.add(buttonInitSave);

		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		buttonPanel.add(buttonInitOpen);

		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic key is the class name as a literal, so renaming the class does
				// not change it.
				DialogHelp.processHelp("TXTQualityControlTable02Dialog");
			}
		});
		buttonPanel.add(buttonHelp);

		JPanel panelCamera = new JPanel();
		getContentPane().add(panelCamera, BorderLayout.NORTH);
		panelCamera.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Because rows is nonzero, GridLayout ignores the four columns and stacks the five camera
		// rows one above the other.
		panelCamera.setLayout(new GridLayout(5, 4, 0, 0));

		JPanel panel_dc_dcx10 = new JPanel();
		panelCamera.add(panel_dc_dcx10);
		// Seven columns hold exactly the radio button plus three label and field pairs.
		panel_dc_dcx10.setLayout(new GridLayout(0, 7, 0, 0));

		jRadioButtonCameraDigiCAM_50 = new JRadioButton("DigiCAM-50");
		jRadioButtonCameraDigiCAM_50.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		panel_dc_dcx10.add(jRadioButtonCameraDigiCAM_50);
		buttonGroupCamera.add(jRadioButtonCameraDigiCAM_50);

		JLabel label_dc_f = new JLabel("f=");
		label_dc_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_dc_dcx10.add(label_dc_f);

		jTextFieldCameraDigiCAM_50_f = new JTextField();
		// Preset values are read-only; the user changes camera values only through the Misc1 row.
		jTextFieldCameraDigiCAM_50_f.setEditable(false);
		jTextFieldCameraDigiCAM_50_f.setText("50.5173");
		jTextFieldCameraDigiCAM_50_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_dc_dcx10.add(jTextFieldCameraDigiCAM_50_f);
		jTextFieldCameraDigiCAM_50_f.setColumns(10);

		JLabel label_dc_x = new JLabel("x=");
		label_dc_x.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_dc_dcx10.add(label_dc_x);

		jTextFieldCameraDigiCAM_50_x = new JTextField();
		jTextFieldCameraDigiCAM_50_x.setEditable(false);
		jTextFieldCameraDigiCAM_50_x.setText("49.056");
		jTextFieldCameraDigiCAM_50_x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraDigiCAM_50_x.setColumns(10);
		panel_dc_dcx10.add(jTextFieldCameraDigiCAM_50_x);

		JLabel label_dc_y = new JLabel("y=");
		label_dc_y.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_dc_dcx10.add(label_dc_y);

		jTextFieldCameraDigiCAM_50_y = new JTextField();
		jTextFieldCameraDigiCAM_50_y.setEditable(false);
		jTextFieldCameraDigiCAM_50_y.setText("36.792");
		jTextFieldCameraDigiCAM_50_y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraDigiCAM_50_y.setColumns(10);
		panel_dc_dcx10.add(jTextFieldCameraDigiCAM_50_y);

		JPanel panel_ucam01a = new JPanel();
		panelCamera.add(panel_ucam01a);
		panel_ucam01a.setLayout(new GridLayout(0, 7, 0, 0));

		jRadioButtonCameraUCOM3p = new JRadioButton("UCO M3p");
		jRadioButtonCameraUCOM3p.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		panel_ucam01a.add(jRadioButtonCameraUCOM3p);
		buttonGroupCamera.add(jRadioButtonCameraUCOM3p);

		JLabel label_ucam01a_f = new JLabel("f=");
		label_ucam01a_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam01a.add(label_ucam01a_f);

		jTextFieldCameraUCOM3p_f = new JTextField();
		jTextFieldCameraUCOM3p_f.setEditable(false);
		jTextFieldCameraUCOM3p_f.setText("82.000");
		jTextFieldCameraUCOM3p_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam01a.add(jTextFieldCameraUCOM3p_f);
		jTextFieldCameraUCOM3p_f.setColumns(10);

		JLabel label_ucam01a_x = new JLabel("x=");
		label_ucam01a_x.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam01a.add(label_ucam01a_x);

		jTextFieldCameraUCOM3p_x = new JTextField();
		jTextFieldCameraUCOM3p_x.setEditable(false);
		jTextFieldCameraUCOM3p_x.setText("70.044");
		jTextFieldCameraUCOM3p_x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCOM3p_x.setColumns(10);
		panel_ucam01a.add(jTextFieldCameraUCOM3p_x);

		JLabel label_ucam01a_y = new JLabel("y=");
		label_ucam01a_y.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam01a.add(label_ucam01a_y);

		jTextFieldCameraUCOM3p_y = new JTextField();
		jTextFieldCameraUCOM3p_y.setEditable(false);
		jTextFieldCameraUCOM3p_y.setText("45.084");
		jTextFieldCameraUCOM3p_y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCOM3p_y.setColumns(10);
		panel_ucam01a.add(jTextFieldCameraUCOM3p_y);

		JPanel panel_ucx = new JPanel();
		panelCamera.add(panel_ucx);
		panel_ucx.setLayout(new GridLayout(0, 7, 0, 0));

		jRadioButtonCameraUCX = new JRadioButton("UCX");
		// UCX starts selected, and the getters also fall back to the UCX fields when no button is
		// selected.
		jRadioButtonCameraUCX.setSelected(true);
		jRadioButtonCameraUCX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		panel_ucx.add(jRadioButtonCameraUCX);
		buttonGroupCamera.add(jRadioButtonCameraUCX);

		JLabel label_ucx_f = new JLabel("f=");
		label_ucx_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucx.add(label_ucx_f);

		jTextFieldCameraUCX_f = new JTextField();
		jTextFieldCameraUCX_f.setEditable(false);
		jTextFieldCameraUCX_f.setText("100.500");
		jTextFieldCameraUCX_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucx.add(jTextFieldCameraUCX_f);
		jTextFieldCameraUCX_f.setColumns(10);

		JLabel label_ucx_x = new JLabel("x=");
		label_ucx_x.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucx.add(label_ucx_x);

		jTextFieldCameraUCX_x = new JTextField();
		jTextFieldCameraUCX_x.setEditable(false);
		jTextFieldCameraUCX_x.setText("103.896");
		jTextFieldCameraUCX_x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCX_x.setColumns(10);
		panel_ucx.add(jTextFieldCameraUCX_x);

		JLabel label_ucx_y = new JLabel("y=");
		label_ucx_y.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucx.add(label_ucx_y);

		jTextFieldCameraUCX_y = new JTextField();
		jTextFieldCameraUCX_y.setEditable(false);
		jTextFieldCameraUCX_y.setText("67.824");
		jTextFieldCameraUCX_y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCX_y.setColumns(10);
		panel_ucx.add(jTextFieldCameraUCX_y);

		JPanel panel_ucam41 = new JPanel();
		panelCamera.add(panel_ucam41);
		panel_ucam41.setLayout(new GridLayout(0, 7, 0, 0));

		jRadioButtonCameraUCO41 = new JRadioButton("UCO 4.1");
		jRadioButtonCameraUCO41.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCamera.add(jRadioButtonCameraUCO41);
		panel_ucam41.add(jRadioButtonCameraUCO41);

		JLabel label_ucam41_f = new JLabel("f=");
		label_ucam41_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam41.add(label_ucam41_f);

		jTextFieldCameraUCO41_f = new JTextField();
		jTextFieldCameraUCO41_f.setText("79.600");
		jTextFieldCameraUCO41_f.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCO41_f.setEditable(false);
		panel_ucam41.add(jTextFieldCameraUCO41_f);
		jTextFieldCameraUCO41_f.setColumns(10);

		JLabel label_ucam41_x = new JLabel("x=");
		label_ucam41_x.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam41.add(label_ucam41_x);

		jTextFieldCameraUCO41_x = new JTextField();
		jTextFieldCameraUCO41_x.setText("77.245");
		jTextFieldCameraUCO41_x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCO41_x.setEditable(false);
		jTextFieldCameraUCO41_x.setColumns(10);
		panel_ucam41.add(jTextFieldCameraUCO41_x);

		JLabel label_ucam41_y = new JLabel("y=");
		label_ucam41_y.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_ucam41.add(label_ucam41_y);

		jTextFieldCameraUCO41_y = new JTextField();
		jTextFieldCameraUCO41_y.setText("52.700");
		jTextFieldCameraUCO41_y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraUCO41_y.setEditable(false);
		jTextFieldCameraUCO41_y.setColumns(10);
		panel_ucam41.add(jTextFieldCameraUCO41_y);

		JPanel panel_misc1 = new JPanel();
		panelCamera.add(panel_misc1);
		panel_misc1.setLayout(new GridLayout(0, 7, 0, 0));

		jRadioButtonCameraMisc1 = new JRadioButton("指定1");
		jRadioButtonCameraMisc1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupCamera.add(jRadioButtonCameraMisc1);
		panel_misc1.add(jRadioButtonCameraMisc1);

		JLabel label_misc_f = new JLabel("f=");
		label_misc_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_misc1.add(label_misc_f);

		// Misc1 fields start with the same numbers as the UCX row and stay editable; their enabled
		// state is set later by updateEnabled.
		jTextFieldCameraMisc1_f = new JTextField();
		jTextFieldCameraMisc1_f.setText("100.500");
		jTextFieldCameraMisc1_f.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_misc1.add(jTextFieldCameraMisc1_f);
		jTextFieldCameraMisc1_f.setColumns(10);

		JLabel label_misc_x = new JLabel("x=");
		label_misc_x.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_misc1.add(label_misc_x);

		jTextFieldCameraMisc1_x = new JTextField();
		jTextFieldCameraMisc1_x.setText("103.896");
		jTextFieldCameraMisc1_x.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraMisc1_x.setColumns(10);
		panel_misc1.add(jTextFieldCameraMisc1_x);

		JLabel label_misc_y = new JLabel("y=");
		label_misc_y.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_misc1.add(label_misc_y);

		jTextFieldCameraMisc1_y = new JTextField();
		jTextFieldCameraMisc1_y.setText("67.824");
		jTextFieldCameraMisc1_y.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldCameraMisc1_y.setColumns(10);
		panel_misc1.add(jTextFieldCameraMisc1_y);
	}

	/**
	 * ＜コンストラクタ＞
	 *
	 * @param menuName
	 * @param classNameAction
	 * @param file
	 *            所与のファイル
	 * @param appMediator
	 */
	public TXTQualityControlTable02Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {

		// Builds every control first, so the combo box and fields exist before they are
		// initialised and loaded below.
		this();

		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;

		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// Combo items must exist before updateIni so a stored selection has items to apply to.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);


		// The close box disposes without touching isOK, so closing acts like Cancel only while
		// isOK is still false.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Modal, so a caller's setVisible(true) returns only after dispose, when isOK and the
		// getters hold the final values.
		setModal(true);

		// Loads saved settings into the controls; a null file means DialogInit's default location.
		updateIni(true, file);
	}

	/**
	 * 設定ファイルの読み出しと書き込み
	 *
	 * @param read
	 * @param file
	 */
	void updateIni(boolean read, File file) {

		// A fresh DialogInit per call, keyed by menuName and classNameAction; when reading, its
		// file must be loaded before the per-control calls copy values out.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same list serves both directions, with the read flag choosing whether values flow
		// into or out of each control; these strings, not the field names, are what DialogInit
		// receives, so each must stay paired with the same control.
		init.updateIni(jRadioButtonCameraDigiCAM_50, "jRadioButtonExtensionTxt", read);
		init.updateIni(jRadioButtonCameraUCOM3p, "jRadioButtonExtensionCsv", read);
		init.updateIni(jRadioButtonCameraUCX, "jRadioButtonExtensionDxf", read);
		init.updateIni(jRadioButtonCameraUCO41, "jRadioButtonCameraUCO41", read);
		init.updateIni(jRadioButtonCameraMisc1, "jRadioButtonCameraMisc", read);
		init.updateIni(jTextFieldCameraMisc1_f, "jTextFieldCameraMisc_f", read);
		init.updateIni(jTextFieldCameraMisc1_x, "jTextFieldCameraMisc_x", read);
		init.updateIni(jTextFieldCameraMisc1_y, "jTextFieldCameraMisc_y", read);
		init.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		init.updateIni(jTextFieldSaveShpFlightPath, "jTextFieldSaveShpFlightPath", read);
		init.updateIni(jTextFieldVectorLength, "jTextFieldVectorLength", read);
		init.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", read);
		// The combo box overload takes an extra argument, passed as null here.
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jTextFieldSaveKmlPolyline, "jTextFieldSaveKmlPolyline", read);

		// Writing happens only after every control has been captured above; a null file again
		// means the default location.
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Setting a radio button from code fires no action event, so the listeners never run
			// on load; this call brings the Misc1 fields' enabled state in line with the restored
			// selection.
			updateEnabled();
		}
	}

	/**
	 * 選択に応じたフィールドの使用可否
	 */
	private void updateEnabled() {

		// Only the Misc1 row is toggled; the preset rows stay enabled but read-only whatever is
		// selected.
		boolean isCameraMisc1 = jRadioButtonCameraMisc1.isSelected();
		jTextFieldCameraMisc1_f.setEnabled(isCameraMisc1);
		jTextFieldCameraMisc1_x.setEnabled(isCameraMisc1);
		jTextFieldCameraMisc1_y.setEnabled(isCameraMisc1);
	}

	/**
	 * ダイアログの初期化
	 */
	void initialize() {

		// Clears the result flag, so a dialog shown again after an earlier OK starts out not
		// accepted.
		isOK = false;
	}

	/**
	 * @return データが正しい時はtrue
	 */
	private boolean checkValid() {

		// Only the input file field is checked here; output paths, the line length and camera
		// values are accepted as typed.
		String menuNameInvalid = "(直接定位成果)*_MAT.txt";
		if (!SwingUtil.checkString(
				menuName, menuNameInvalid,
				jTextFieldOpenTxt)) {
			return false;
		}

		return true;
	}

	/**
	 * Read by the caller after the modal dialog returns.
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 焦点距離
	 *
	 * @return
	 */
	double getFocalLength() {

		// Tries the radio buttons in fixed order and parses the f field of the first selected one;
		// e.g. with UCX selected it parses "100.500" and returns 100.5.
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_f.getText());
		}
		else if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_f.getText());
		}
		else if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
		}
		else if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_f.getText());
		}
		else if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_f.getText());
		} else {
			// No button selected: logs the condition and returns the UCX focal length as a
			// default.
			ErrorLog.println("TXTQualityControlTable02Dialog::getFocalLength unknown");
			return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
		}
	}

	/**
	 * ファイル座標の幅
	 *
	 * @return
	 */
	double getFileW() {

		// Same selection order as getFocalLength, reading the x field instead; e.g. UCO 4.1
		// selected gives 77.245.
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_x.getText());
		}
		else if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_x.getText());
		}
		else if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
		}
		else if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_x.getText());
		}
		else if (jRadioButtonCameraMisc1.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraMisc1_x.getText());
		} else {
			ErrorLog.println("TXTQualityControlTable02Dialog::getFileW unknown");
			return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
		}
	}

	/**
	 * ファイル座標の高さ
	 *
	 * @return
	 */
	double getFileH() {

	// Same selection order again, reading the y field; with nothing selected it logs and returns
	// the UCX value, 67.824 unless changed.
	if (jRadioButtonCameraDigiCAM_50.isSelected()) {
				return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_y.getText());
			}
			else if (jRadioButtonCameraUCOM3p.isSelected()) {
				return StringUtil.parseDouble(jTextFieldCameraUCOM3p_y.getText());
			}
			else if (jRadioButtonCameraUCX.isSelected()) {
				return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
			}
			else if (jRadioButtonCameraUCO41.isSelected()) {
				return StringUtil.parseDouble(jTextFieldCameraUCO41_y.getText());
			}
			else if (jRadioButtonCameraMisc1.isSelected()) {
				return StringUtil.parseDouble(jTextFieldCameraMisc1_y.getText());
			}
			else {
				ErrorLog.println("TXTQualityControlTable02Dialog::getFileH unknown");
				return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
			}
	}

	/**
	 * 開く撮影座標と角度のファイル
	 *
	 * @return
	 */
	String getOpenTxt() {
		// Returns the raw field text with no trimming; checkValid is the only check on it, and
		// only on OK.
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 作成する飛行経路のポリラインのシェープファイル
	 *
	 * @return
	 */
	String getSaveShpFlightPath() {
		return jTextFieldSaveShpFlightPath.getText();
	}

	/**
	 * カメラの光軸を示す線の長さ（メートル）
	 *
	 * @return
	 */
	double getVectorLength() {
		// Parses the field on each call, so text edited after OK would change the result; the
		// default text gives 1000.0.
		return StringUtil.parseDouble(jTextFieldVectorLength.getText());
	}

	/**
	 * 作成するカメラの光軸のポリラインのシェープファイルのフォルダー
	 *
	 * @return
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * 平面直角座標系番号
	 *
	 * @return １から開始
	 */
	int getCoordSystemNumber() {

		// Converts the zero-based index to a one-based number: index 0 gives 1, index 8 gives 9;
		// with no selection the index is -1 and the result 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 作成する KMLファイル
	 *
	 * @return
	 */
	String getSaveKmlPolyline() {
		return jTextFieldSaveKmlPolyline.getText();
	}

	/**
	 * ダイアログを所与のフレームの中心に配置する
	 *
	 * @param parentFrame
	 *            所与のフレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {

		// Centres on the parent, e.g. frame at (100, 50) sized 800x600 and dialog 400x300 gives
		// (100 + 200, 50 + 150) = (300, 200); the dialog should be packed first so getSize is not
		// zero.
		Dimension dialogSize = getSize();
		Dimension frameSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point centerPoint = parentFrame.getLocation();
		centerPoint.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// Clamps so the dialog stays on screen: the right and bottom edges are pulled back to the
		// screen size, and if the dialog is larger than the screen the negative result is raised
		// to 0.
		centerPoint.x = Math.max(0, Math.min(centerPoint.x, screenSize.width - getSize().width));
		centerPoint.y = Math.max(0, Math.min(centerPoint.y, screenSize.height - getSize().height));

		setLocation(centerPoint.x, centerPoint.y);
	}

	/**
	 * 「OK」ボタンのアクション
	 */
	private void processButtonOk() {

		// On failure the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}

		// Saves the accepted values to the default settings location before reporting success, so
		// the next opening starts from them.
		updateIni(false, null);

		isOK = true;

		// Ends the modal wait; the controls still hold their values for the getters.
		dispose();
	}

	/**
	 * 「キャンセル」ボタンのアクション
	 */
	private void processButtonCancel() {

		// Nothing is saved on Cancel; edits are dropped from the default settings.
		isOK = false;

		dispose();
	}


	/**
	 * 初期設定をファイルに保存
	 */
	private void processButtonInitSave() {

		// A null result from the chooser skips the write, so no file is created or changed.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 初期設定をファイルから開く
	 */
	private void processButtonInitOpen() {

		// Loading also reruns updateEnabled through updateIni; a null result from the chooser
		// leaves the controls unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
