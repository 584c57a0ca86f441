package ixdefen.main.jpg;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.DialogUtil;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only code in the same package builds it and reads its getters after the
 * modal dialog returns.
 */
class JPGExifToJpg0Dialog extends JDialog {

	// __________________________________ クラス定数
	private static final long serialVersionUID = 1L;

	// ______________________________ クラス変数
	private AppMediator appMediator;
	/**
	 * Becomes true only in processButtonOk after validation and the settings save;
	 * processButtonCancel and initialize set it back to false.
	 */
	private boolean isOK;
	/**
	 * Shown in the title, used with classNameAction as the key for DialogInit settings, passed to
	 * the settings file choosers and to the validation message.
	 */
	private String menuName;
	/**
	 * Passed to every DialogInit created in updateIni, so saved settings are kept apart per action
	 * class as well as per menu.
	 */
	private String classNameAction;

	/**
	 * Captured on OK while the dialog is still displayed; stays null if the dialog is cancelled or
	 * closed.
	 */
	private java.awt.Image imageOfDialog = null;

  /**
   * Filled by SwingUtil in the constructor; its selected index is zero-based and
   * getCoordSystemNumber adds one.
   */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();

	/**
	 * Holds a single JPEG path or a folder path, depending on which file-or-folder radio button is
	 * selected.
	 */
	private final JTextField jTextFieldOpenJpg = new JTextField();	

	// for developing
	private final JTextField jTextFieldSaveLas = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();	
	private final JPanel jPanelCenter = new JPanel();

	private final BorderLayout borderLayout1 = new BorderLayout();	
	private final JButton jButtonOpenJpg = new JButton();

	private final JPanel jPanelOpenJpg = new JPanel();

	private final BorderLayout bl_jPanelOpenJpg = new BorderLayout();	
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JCheckBox jCheckBoxSaveLas = new JCheckBox("保存");

	private final JButton jButtonSaveLas = new JButton();

	/** どのファイル指定するか
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Grouped by buttonGroupFileOrFolder, so at most one is selected; jbInit makes the folder
	 * choice the default.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSearchDistance = new JPanel();
	private final JTextField jTextFieldSearchDistance = new JTextField();

	private final JPanel jPanelCoordSystemNumber = new JPanel();

	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();	
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("保存");
	private final JButton jButtonSaveKml = new JButton();

	private final JPanel jPanelSavePng = new JPanel();

	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton();

	/** サンプリング
	 */
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JLabel jLabelSpace4 = new JLabel("");
	/**
	 * Each button maps to a pitch in getSamplingPitch: 001 → 1, 002 → 2, 005 → 5, 010 → 10, 020 →
	 * 20, 050 → 50, 100 → 100.
	 */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling020 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling050 = new JRadioButton();
	private final JRadioButton jRadioButtonSampling100 = new JRadioButton();
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	private final JPanel jPanelSearchDistance_1 = new JPanel();
	/**
	 * Lower bound of the depression-angle range in degrees, defaulting to 38.0; the upper field
	 * defaults to 42.0.
	 */
	private final JTextField jTextFieldAngleOfDepressionMin = new JTextField();
	private final JLabel jLabelAngleOfDepression = new JLabel("～");
	private final JTextField jTextFieldAngleOfDepressionMax = new JTextField();

	// 簡易オルソ
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * getGridSize maps these to metres: 000100 → 0.1, 000200 → 0.2, 000500 → 0.5, 001000 → 1; the
	 * 000250, 002000 and 005000 buttons declared further down give 0.25, 2 and 5.
	 */
	private final JRadioButton jRadioButtonGridSize000100 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize000200 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();

	// terrain elevation
	private final JPanel jPanelTerrainElevation = new JPanel();
	/**
	 * Defaults to 0.0; getTerrainElevation also returns 0 when the text is empty or not a number.
	 */
	private final JTextField jTextFieldTerrainElevation = new JTextField();

	private final JCheckBox jCheckBoxSavePng = new JCheckBox("保存");
	/**
	 * Shares buttonGroupAngle with jRadioButtonOpenCsvAngle, so the angles come either from the
	 * min/max fields or from a CSV file, never from both.
	 */
	private final JRadioButton jRadioButtonAngleOfDepression = new JRadioButton("");
	private final JPanel jPanelOpenCsvAngle = new JPanel();
	private final JTextField jTextFieldOpenCsvAngle = new JTextField();
	private final JRadioButton jRadioButtonOpenCsvAngle = new JRadioButton("");
	private final JButton jButtonOpenCsvAngle = new JButton();
	private final ButtonGroup buttonGroupAngle = new ButtonGroup();

	private final JRadioButton jRadioButtonGridSize000250 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveKmlPoint = new JPanel();
	private final JTextField jTextFieldSaveKmlPoint = new JTextField();
	private final JCheckBox jCheckBoxSaveKmlPoint = new JCheckBox("保存");
	private final JButton jButtonSaveKmlPoint = new JButton();

	private final JPanel jPanelSaveImageExtension = new JPanel();
	/**
	 * Chooses the string returned by getSaveImageExtension; png is selected by default.
	 */
	private final JRadioButton jRadioButtonSaveImageExtensionPng = new JRadioButton();
	private final JRadioButton jRadioButtonSaveImageExtensionJpg = new JRadioButton();	
	private final JRadioButton jRadioButtonSaveImageExtensionTif = new JRadioButton();
	private final ButtonGroup buttonGroupSaveImageExtension = new ButtonGroup();
	
	// __________________________________ コンストラクタ
	JPGExifToJpg0Dialog(
			String menuName, String classNameAction,
			File file, AppMediator appMediator) {		
		// No owner window is passed, so centring on the main frame is left to setLocationToCenter.
		super();
		setTitle(
			menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout failure is only printed; construction goes on, so the dialog can still be shown
		// with whatever controls were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
			}
		// Runs before updateIni, so the combo already holds its items when saved settings are
		// applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Loads saved settings into the controls; a null file makes DialogInit read from its
		// default location.
		updateIni(true, file);
	}
	
	// __________________________________ レイアウトの初期化
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			}
		);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			}
		);
		// Closing the window disposes it without touching isOK, so a close after initialize reads
		// as a cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so the caller's setVisible(true) blocks until OK, Cancel or the window close
		// disposes the dialog.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			}
		);
		jTextFieldOpenJpg.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(		// インナークラス使用
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The file-or-folder choice is read at click time, so switching the radio
					// button changes what the chooser offers.
					DialogOpen.selectOpenJpg(
							jRadioButtonFileOrFolderFile.isSelected(),
							jTextFieldOpenJpg,
							0, appMediator.getLandFrame());
				}
			}
		);
		// Nineteen fixed rows, one for each child added to jPanelCenter in this method, spacer
		// labels included; with rows fixed, GridLayout computes columns as (children + 18) / 19,
		// so a twentieth child would give two columns.
		jPanelCenter.setLayout(new GridLayout(19, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows and two columns, so the two radio buttons share the width equally.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder is the default; updateIni may replace it with a saved choice.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jPanelOpenJpg.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "JPEGファイル（入力） 空中写真撮影、斜め写真", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenJpg);

		jPanelSamplingPitch.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力のJPGのサンプリング（デフォルトは 1/1 ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSamplingPitch);
		// Seven columns, one per sampling button, so they sit on a single line.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));
		buttonGroupSamplingPitch.add(jRadioButtonSampling001);
		// 1/1 is the default, matching the panel title.
		jRadioButtonSampling001.setSelected(true);
		jRadioButtonSampling001.setText("1/1");
		jPanelSamplingPitch.add(jRadioButtonSampling001);
		buttonGroupSamplingPitch.add(jRadioButtonSampling002);
		jRadioButtonSampling002.setText("1/2");
		jPanelSamplingPitch.add(jRadioButtonSampling002);
		buttonGroupSamplingPitch.add(jRadioButtonSampling005);
		jRadioButtonSampling005.setText("1/5");
		jPanelSamplingPitch.add(jRadioButtonSampling005);
		buttonGroupSamplingPitch.add(jRadioButtonSampling010);
		jRadioButtonSampling010.setText("1/10");
		jPanelSamplingPitch.add(jRadioButtonSampling010);
		buttonGroupSamplingPitch.add(jRadioButtonSampling020);
		jRadioButtonSampling020.setText("1/20");
		jPanelSamplingPitch.add(jRadioButtonSampling020);
		buttonGroupSamplingPitch.add(jRadioButtonSampling050);
		jRadioButtonSampling050.setText("1/50");
		jPanelSamplingPitch.add(jRadioButtonSampling050);
		buttonGroupSamplingPitch.add(jRadioButtonSampling100);
		jRadioButtonSampling100.setText("1/100");
		jPanelSamplingPitch.add(jRadioButtonSampling100);
		// Empty label used as a blank grid row to separate groups.
		jPanelCenter.add(jLabelSpace0);

		jPanelSaveKmlPoint.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "KMLファイル（出力フォルダ） 撮影位置と撮影方向", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlPoint);
		jPanelSaveKmlPoint.setLayout(new BorderLayout());
		jTextFieldSaveKmlPoint.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKmlPoint.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);
		// Toggling the checkbox enables or disables the KML point path field and its chooser
		// button.
		jCheckBoxSaveKmlPoint.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		jPanelSaveKmlPoint.add(jCheckBoxSaveKmlPoint, BorderLayout.WEST);
		jButtonSaveKmlPoint.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveKml(
								false,
								jTextFieldSaveKmlPoint,
								appMediator.getLandFrame());
					}
				}
		);
		jButtonSaveKmlPoint.setText("選択...");
		jPanelSaveKmlPoint.add(jButtonSaveKmlPoint, BorderLayout.EAST);
		
		jPanelCenter.add(jLabelSpace1);
		
		jPanelSearchDistance.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "カメラの位置から、写真に写っている地物までの水平距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSearchDistance);
		// Five columns with a single child, so the text field takes one fifth of the row.
		jPanelSearchDistance.setLayout(new GridLayout(0, 5, 0, 0));
		// Default horizontal distance of 5000.0 metres from the camera.
		jTextFieldSearchDistance.setText("5000.0");
		jTextFieldSearchDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSearchDistance.add(jTextFieldSearchDistance);
		jPanelOpenCsvAngle.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（入力ファイル）方位角と俯角を指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsvAngle);
		jPanelOpenCsvAngle.setLayout(new BorderLayout());
		jTextFieldOpenCsvAngle.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenCsvAngle.add(jTextFieldOpenCsvAngle, BorderLayout.CENTER);
		
		// Joins the same group as jRadioButtonAngleOfDepression further down; updateEnabled then
		// enables only the controls of the selected source.
		buttonGroupAngle.add(jRadioButtonOpenCsvAngle);
		jRadioButtonOpenCsvAngle.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		jPanelOpenCsvAngle.add(jRadioButtonOpenCsvAngle, BorderLayout.WEST);
		
		jButtonOpenCsvAngle.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenCsv(
								true,
								jTextFieldOpenCsvAngle,
								0,
								appMediator.getLandFrame());
					}
				}
		);
		jButtonOpenCsvAngle.setText("選択...");
		jPanelOpenCsvAngle.add(jButtonOpenCsvAngle, BorderLayout.EAST);
		// Despite the name, this panel holds the depression-angle range, not a distance.
		jPanelSearchDistance_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "俯角（度）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSearchDistance_1);
		jPanelSearchDistance_1.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupAngle.add(jRadioButtonAngleOfDepression);
		jRadioButtonAngleOfDepression.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		// The depression range is the default angle source, so the CSV path and button start
		// disabled once updateEnabled runs.
		jRadioButtonAngleOfDepression.setSelected(true);
		jPanelSearchDistance_1.add(jRadioButtonAngleOfDepression);
		jTextFieldAngleOfDepressionMin.setText("38.0");
		jTextFieldAngleOfDepressionMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSearchDistance_1.add(jTextFieldAngleOfDepressionMin);
		// The centred label sits between the min and max fields in the five-column grid.
		jLabelAngleOfDepression.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelSearchDistance_1.add(jLabelAngleOfDepression);
		jTextFieldAngleOfDepressionMax.setText("42.0");
		jTextFieldAngleOfDepressionMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSearchDistance_1.add(jTextFieldAngleOfDepressionMax);
		// terrain
		jPanelTerrainElevation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "平坦な地形の標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTerrainElevation);
		jPanelTerrainElevation.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldTerrainElevation.setText("0.0");
		jTextFieldTerrainElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTerrainElevation.add(jTextFieldTerrainElevation);

		jPanelCenter.add(jLabelSpace2);
		// Single-row panel so the combo fills the whole width.
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "KMLファイル（出力フォルダ） 範囲を示すポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jCheckBoxSaveKml.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jButtonSaveKml.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveKml(
								false,
								jTextFieldSaveKml,
								appMediator.getLandFrame());
					}
				}
		);
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);
		// OK, Cancel, settings save and settings open share the south flow panel; Help is added
		// after them.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The class name string is the help key, so renaming the class does not
						// change the help page it opens.
						DialogHelp.processHelp("JPGExifToJpg0Dialog");
					}
				}		// end of new ActionListener() {
		);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// Local panel; only its text field, checkbox and button are kept as fields.
		JPanel jPanelSaveLas = new JPanel();
		jPanelSaveLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LASファイル（出力フォルダ） 開発時のテスト用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLas);
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);

		jButtonSaveLas.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveLas(
								false,
								jTextFieldSaveLas,
								appMediator.getLandFrame());
					}
				}
		);
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		
		// Toggling enables or disables the LAS path field and chooser button.
		jCheckBoxSaveLas.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		jPanelSaveLas.add(jCheckBoxSaveLas, BorderLayout.WEST);	

		// 簡易オルソ画像作成
		jPanelCenter.add(jLabelSpace4);	// white space
		// Grid size of one pixel of the simple ortho image.
		jPanelGridSize.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "簡易オルソの1ドットの幅と高さ（デフォルトは 20cm ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGridSize);
		// Seven columns match the seven grid-size buttons so they fit on one line.
		jPanelGridSize.setLayout(new GridLayout(0, 7, 0, 0));
		buttonGroupGridSize.add(jRadioButtonGridSize000100);
		jRadioButtonGridSize000100.setText("10cm");
		jPanelGridSize.add(jRadioButtonGridSize000100);
		buttonGroupGridSize.add(jRadioButtonGridSize000200);
		// 20 cm is the default, matching the panel title and the 0.2 fallback in getGridSize.
		jRadioButtonGridSize000200.setSelected(true);
		jRadioButtonGridSize000200.setText("20cm");
		jPanelGridSize.add(jRadioButtonGridSize000200);
		buttonGroupGridSize.add(jRadioButtonGridSize000250);
		jRadioButtonGridSize000250.setText("25cm");
		jPanelGridSize.add(jRadioButtonGridSize000250);
		buttonGroupGridSize.add(jRadioButtonGridSize000500);
		jRadioButtonGridSize000500.setText("50cm");
		jPanelGridSize.add(jRadioButtonGridSize000500);
		buttonGroupGridSize.add(jRadioButtonGridSize001000);
		jRadioButtonGridSize001000.setText("1m");
		jPanelGridSize.add(jRadioButtonGridSize001000);
		buttonGroupGridSize.add(jRadioButtonGridSize002000);
		jRadioButtonGridSize002000.setText("2m");
		jPanelGridSize.add(jRadioButtonGridSize002000);
		buttonGroupGridSize.add(jRadioButtonGridSize005000);
		jRadioButtonGridSize005000.setText("5m");
		jPanelGridSize.add(jRadioButtonGridSize005000);

		// 簡易オルソの拡張子
		jPanelSaveImageExtension.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "簡易オルソの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveImageExtension);
		// Seven columns though only three buttons are added, so the buttons keep the same width as
		// those in the rows above.
		jPanelSaveImageExtension.setLayout(new GridLayout(0, 7, 0, 0));
		buttonGroupSaveImageExtension.add(jRadioButtonSaveImageExtensionPng);
		jRadioButtonSaveImageExtensionPng.setText("png");
		// png is the default, matching the fallback in getSaveImageExtension.
		jRadioButtonSaveImageExtensionPng.setSelected(true);
		jPanelSaveImageExtension.add(jRadioButtonSaveImageExtensionPng);
		buttonGroupSaveImageExtension.add(jRadioButtonSaveImageExtensionJpg);
		jRadioButtonSaveImageExtensionJpg.setText("jpg");
		jPanelSaveImageExtension.add(jRadioButtonSaveImageExtensionJpg);
		buttonGroupSaveImageExtension.add(jRadioButtonSaveImageExtensionTif);
		jRadioButtonSaveImageExtensionTif.setText("tif");
		jPanelSaveImageExtension.add(jRadioButtonSaveImageExtensionTif);

		// The title names .png, but the written extension follows the extension buttons above.
		jPanelSavePng.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "簡易オルソ画像(.png)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout());
		jTextFieldSavePng.setHorizontalAlignment(JTextField.LEFT);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);

		jButtonSavePng.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSavePng(
								false,
								jTextFieldSavePng,
								appMediator.getLandFrame());
					}
				}
		);

		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		// Toggling enables or disables the ortho image folder field and its chooser button.
		jCheckBoxSavePng.addActionListener(		// インナークラス利用
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				}
		);
		jPanelSavePng.add(jCheckBoxSavePng, BorderLayout.WEST);	
	}
	
	// __________________________________ イニシャライズ
	void updateIni(boolean doInput, File file) {

		// A new DialogInit per call, keyed by menuName and classNameAction, so each load or save
		// starts from fresh state.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// With doInput true, values are read first and then pushed into the controls; with false,
		// the controls are copied into dialogInit and written at the end.
		if (doInput) {
			// A null file means the default settings location; otherwise the chosen path is used
			// and problems go to the land report.
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Every button of each group is stored under its own key; the key strings are literals, so
		// changing one loses the value saved under the old key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", doInput);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", doInput);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", doInput);
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", doInput);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", doInput);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", doInput);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", doInput);
		dialogInit.updateIni(jRadioButtonSampling020, "jRadioButtonSampling020", doInput);
		dialogInit.updateIni(jRadioButtonSampling050, "jRadioButtonSampling050", doInput);
		dialogInit.updateIni(jRadioButtonSampling100, "jRadioButtonSampling100", doInput);
		
		dialogInit.updateIni(jCheckBoxSaveKmlPoint, "jCheckBoxSaveKmlPoint", doInput);
		dialogInit.updateIni(jTextFieldSaveKmlPoint, "jTextFieldSaveKmlPoint", doInput);
		
		dialogInit.updateIni(jTextFieldSearchDistance, "jTextFieldSearchDistance", doInput);
		dialogInit.updateIni(jRadioButtonOpenCsvAngle, "jRadioButtonOpenCsvAngle", doInput);
		dialogInit.updateIni(jTextFieldOpenCsvAngle, "jTextFieldOpenCsvAngle", doInput);
		dialogInit.updateIni(jRadioButtonAngleOfDepression, "jRadioButtonAngleOfDepression", doInput);
		dialogInit.updateIni(jTextFieldAngleOfDepressionMin, "jTextFieldAngleOfDepressionMin", doInput);
		dialogInit.updateIni(jTextFieldAngleOfDepressionMax, "jTextFieldAngleOfDepressionMax", doInput);

		// terrain elevation
		dialogInit.updateIni(jTextFieldTerrainElevation, "jTextFieldTerrainElevation", doInput);

		// The combo overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, doInput);
		dialogInit.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", doInput);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", doInput);
		dialogInit.updateIni(jCheckBoxSaveLas, "jCheckBoxSaveLas", doInput);

		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", doInput);
		dialogInit.updateIni(jRadioButtonGridSize000100, "jRadioButtonGridSize000100", doInput);
		dialogInit.updateIni(jRadioButtonGridSize000200, "jRadioButtonGridSize000200", doInput);
		dialogInit.updateIni(jRadioButtonGridSize000250, "jRadioButtonGridSize000250", doInput);
		dialogInit.updateIni(jRadioButtonGridSize000500, "jRadioButtonGridSize000500", doInput);
		dialogInit.updateIni(jRadioButtonGridSize001000, "jRadioButtonGridSize001000", doInput);
		dialogInit.updateIni(jRadioButtonGridSize002000, "jRadioButtonGridSize002000", doInput);
		dialogInit.updateIni(jRadioButtonGridSize005000, "jRadioButtonGridSize005000", doInput);

		dialogInit.updateIni(jRadioButtonSaveImageExtensionPng, "jRadioButtonSaveImageExtensionPng", doInput);
		dialogInit.updateIni(jRadioButtonSaveImageExtensionJpg, "jRadioButtonSaveImageExtensionJpg", doInput);
		dialogInit.updateIni(jRadioButtonSaveImageExtensionTif, "jRadioButtonSaveImageExtensionTif", doInput);
		dialogInit.updateIni(jCheckBoxSavePng, "jCheckBoxSavePng", doInput);	
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", doInput);
		
		// Saving comes after every control has been copied in, so the file holds a complete set of
		// values.
		if (!doInput) {
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		else updateEnabled();
	}
	
	/**
	 * Brings every optional path field and chooser button in line with its gating checkbox or
	 * radio button; the search distance, terrain and coordinate controls are always enabled.
	 */
	private void updateEnabled() {
		
		boolean enableSaveKmlPoint = jCheckBoxSaveKmlPoint.isSelected();
		jTextFieldSaveKmlPoint.setEnabled(enableSaveKmlPoint);
		jButtonSaveKmlPoint.setEnabled(enableSaveKmlPoint);

		// The two angle radio buttons are in one group, so normally exactly one of the CSV pair
		// and the min/max pair is enabled.
		boolean enableAngle = jRadioButtonOpenCsvAngle.isSelected();
		jTextFieldOpenCsvAngle.setEnabled(enableAngle);
		jButtonOpenCsvAngle.setEnabled(enableAngle);
		
		enableAngle = jRadioButtonAngleOfDepression.isSelected();
		jTextFieldAngleOfDepressionMin.setEnabled(enableAngle);
		jTextFieldAngleOfDepressionMax.setEnabled(enableAngle);
		
		boolean enable = jCheckBoxSaveLas.isSelected();
		jTextFieldSaveLas.setEnabled(enable);
		jButtonSaveLas.setEnabled(enable);

		enable = jCheckBoxSaveKml.isSelected();
		jTextFieldSaveKml.setEnabled(enable);
		jButtonSaveKml.setEnabled(enable);

		enable = jCheckBoxSavePng.isSelected();
		jTextFieldSavePng.setEnabled(enable);
		jButtonSavePng.setEnabled(enable);
	}

	// __________________________________ オブジェクトの初期化
	void initialize() {
		isOK = false;
	}
	
	// __________________________________ チェック
	private boolean checkValid() {
		// A false result stops processButtonOk, leaving the dialog open with the user's input in
		// place.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) return false;
		return true;
	}

	// __________________________________ データの取得

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() { return jRadioButtonFileOrFolderFile.isSelected();}
	String getOpenJpg() { return jTextFieldOpenJpg.getText(); }

	boolean isSaveKmlPoint() { return jCheckBoxSaveKmlPoint.isSelected(); }
	/**
	 * Returns null when the checkbox is off, so callers can treat null as "do not write KML
	 * points".
	 */
	String getSaveKmlPoint() { 
		if (jCheckBoxSaveKmlPoint.isSelected()) return jTextFieldSaveKmlPoint.getText();	
		else return null;
	}

	/**
	 * Walks the sampling buttons in order and returns the pitch of the first one selected.
	 */
	int getSamplingPitch() {
		if (jRadioButtonSampling001.isSelected()) return 1;
		if (jRadioButtonSampling002.isSelected()) return 2;
		if (jRadioButtonSampling005.isSelected()) return 5;
		if (jRadioButtonSampling010.isSelected()) return 10;
		if (jRadioButtonSampling020.isSelected()) return 20;
		if (jRadioButtonSampling050.isSelected()) return 50;
		if (jRadioButtonSampling100.isSelected()) return 100;
		// Reached only when no sampling button is selected; logs it and falls back to 100.
		ErrorLog.println("JPGExifToJpg0Dialog::getSampoingPitch unknown");
		return 100;		
	}
	
	/**
	 * No emptiness or number check here, unlike the angle and terrain getters; the result is
	 * whatever StringUtil.parseDouble gives for the text.
	 */
	double getSearchDistance() { return StringUtil.parseDouble(jTextFieldSearchDistance.getText()); }
	/**
	 * Null when the depression-range radio button is selected, telling callers to use the min/max
	 * fields instead.
	 */
	String getOpenCsvAngle() {
		if (jRadioButtonOpenCsvAngle.isSelected())
			return jTextFieldOpenCsvAngle.getText();
		else return null;
	}
	
	/**
	 * Returns -1 after a warning when the text is empty or not numeric; for example "abc" reports
	 * a warning and gives -1, while "38.0" gives 38.0.
	 */
	double getAngleOfDepressionMin(Reportable reportable) {
		String text = jTextFieldAngleOfDepressionMin.getText();
		if (text == null || text.length() == 0) {
			reportable.report(
					Reportable.WARNING,
					"俯角が入力されていません");
			return -1;
		}
		if (!StringUtil.isNumber(text)) {
			reportable.report(
					Reportable.WARNING,
					"俯角 " + text + " は数値ではありません");
			return -1;		
		}
		return StringUtil.parseDouble(text);
	}
	/**
	 * Same checks as the minimum; the two bounds are read separately.
	 */
	double getAngleOfDepressionMax(Reportable reportable) {
		String text = jTextFieldAngleOfDepressionMax.getText();
		if (text == null || text.length() == 0) {
			reportable.report(
					Reportable.WARNING,
					"俯角が入力されていません");
			return -1;
		}
		if (!StringUtil.isNumber(text)) {
			reportable.report(
					Reportable.WARNING,
					"俯角 " + text + " は数値ではありません");
			return -1;		
		}
		return StringUtil.parseDouble(text);
	}
	
	// terrain elevation
	double getTerrainElevation() {
		String text = jTextFieldTerrainElevation.getText();
		if (text == null || text.length() == 0) {
			return 0;
		}
		if (!StringUtil.isNumber(text)) {
			return 0;
		}
		return StringUtil.parseDouble(text);	
	}
	
	/**
	 * The combo lists systems from 1 upward, so index 0 gives 1 and index 8 gives 9.
	 */
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }
	boolean isSaveKmlPolygon() { return jCheckBoxSaveKml.isSelected(); }
	/**
	 * Null when the polygon checkbox is off, so callers can skip writing the polygon KML.
	 */
	String getSaveKmlPolygon() {
		if (jCheckBoxSaveKml.isSelected()) return jTextFieldSaveKml.getText();
		else return null;
	}

	boolean isSaveLas() { return jCheckBoxSaveLas.isSelected(); }
	/**
	 * Does not look at the checkbox, unlike the KML and image path getters.
	 */
	String getSaveLas() { return jTextFieldSaveLas.getText(); }

	/**
	 * Returns the pixel size in metres for the first selected grid button, so 20cm gives 0.2.
	 */
	double getGridSize() {
		if (jRadioButtonGridSize000100.isSelected()) return 0.1;
		if (jRadioButtonGridSize000200.isSelected()) return 0.2;
		if (jRadioButtonGridSize000250.isSelected()) return 0.25;
		if (jRadioButtonGridSize000500.isSelected()) return 0.5;
		if (jRadioButtonGridSize001000.isSelected()) return 1;
		if (jRadioButtonGridSize002000.isSelected()) return 2;
		if (jRadioButtonGridSize005000.isSelected()) return 5;
		// Reached only when no grid button is selected; logs and falls back to the default 0.2.
		ErrorLog.println("JPGExifToJpg0Dialog::)getGridSize unknown");
		return 0.2;		
	}

	// 簡易オルソの拡張子
	String getSaveImageExtension() {
		if (jRadioButtonSaveImageExtensionPng.isSelected()) return "png";	
		if (jRadioButtonSaveImageExtensionJpg.isSelected()) return "jpg";
		if (jRadioButtonSaveImageExtensionTif.isSelected()) return "tif";
		// Reached only when no extension button is selected; logs and falls back to png.
		ErrorLog.println("JPGExifToJpg0Dialog::)getSaveImageExtension unknown");
		return "png";	
	}

	/**
	 * Null when the checkbox is off, so callers skip writing the ortho image.
	 */
	String getSavePng() {
		if (jCheckBoxSavePng.isSelected()) return jTextFieldSavePng.getText();
		else return null;
	}
	
	/**
	 * Null until OK has been pressed with valid input.
	 */
	java.awt.Image getImageOfDialog() { return imageOfDialog; }

	// 親フレームの中央に配置（画面外にはみ出さないように調整）
	void setLocationToCenter(JFrame parentFrame) {
		Dimension size = this.getSize();
		Dimension frameSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();		
		Point point = parentFrame.getLocation();
		point.translate(
				(frameSize.width - size.width) / 2,
				(frameSize.height - size.height) / 2);
		// Clamps so the right edge stays on screen and the left edge is not negative; a dialog
		// wider than the screen ends up at x = 0.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	// __________________________________ OKボタン押し下げ

	private void processButtonOk() {
		// Invalid input keeps the dialog open and isOK unchanged.
		if (!checkValid()) return;
		// Taken before dispose, while the dialog is still displayed.
		imageOfDialog = DialogUtil.getDialogImage(this);
		Chk.wrt("JPGExifToJpg0Dialog::processButtonOk imageOfDialog = " + imageOfDialog.toString());
		// Saves every control to the default settings location so the next dialog opens with these
		// values.
		updateIni(false, null);
		// Set after the save and just before dispose, which returns control to the code blocked on
		// the modal dialog.
		isOK = true;
		this.dispose();
	}
	
	// __________________________________ キャンセルボタン押し下げ

	private void processButtonCancel() {
		// Cancel saves no settings, so any edits are lost for the next dialog.
		isOK = false;
		this.dispose();
	}

	// __________________________________ 設定を保存ボタン押し下げ

	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) updateIni(false, file);
	}
	
	// __________________________________ 設定を開くボタン押し下げ

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading replaces the current control values and then refreshes the enabled states
		// through updateIni.
		if (file != null) updateIni(true, file);
	}

}
