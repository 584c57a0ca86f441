/*
 * Builds a Swing options panel for reading shapefile data. The options cover which attribute holds
 * elevation, an optional rectangle that limits what is read, report and listing switches,
 * coordinate transformation, label display and TIN creation inside polygons. The constructor lays
 * out every control in jbInit, fills the coordinate system combo box and loads saved settings
 * through updateIni, and only then removes the sub-panels that the chosen layout type does not
 * use. Checkbox listeners call updateEnabled so that dependent fields follow their switches, and
 * every settings load ends with the same call. The save and open buttons pass all controls through
 * DialogInit, keyed by the title and the action class name, while callers run checkValid before
 * reading values through the getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPReader;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Every control is a final field created at construction, so getters keep working for controls
 * whose sub-panel the layout type removed, and those controls keep the values loaded from the
 * settings file.
 */
public class SHPReadPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	//上部パネルのレイアウトタイプ
	public static final int TYPE_NORMAL   = 0; //矩形設定部なし
	/**
	 * Keeps every sub-panel; the constructor's switch has nothing to remove for this type.
	 */
	public static final int TYPE_RECT_2D  = 1;
	public static final int TYPE_RECT_3D  = 2; //処理部のShow3D無し
	public static final int TYPE_TIN      = 3; //属性設定なし、処理部の属性リスト、Show3D無し
	/**
	 * Drops the attribute and rectangle sections, the bounding box and 3D display rows, and the
	 * billboard option from the label settings.
	 */
	public static final int TYPE_2D       = 4;
	/**
	 * Drops only the rectangle section and the 3D display row.
	 */
	public static final int TYPE_3D       = 5;

	/**
	 * Passed to DialogInit as the settings name, used as the title of warning messages and of the
	 * field name dialog, and passed to every SwingUtil check in checkValid.
	 */
	private String title;
	/**
	 * Its selected file is the shapefile whose field names selectFieldName offers, and updateIni
	 * passes it through DialogInit along with the controls. When it is null, field selection only
	 * logs an error.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Second key, together with title, under which DialogInit keeps these settings.
	 */
	private String classNameAction;
	/**
	 * Handed to DialogInit only when settings are read from or saved to an explicit file.
	 */
	private Reportable reportable;
	/**
	 * Created on the first field name selection and reused afterwards, so its packing and
	 * centering happen only once.
	 */
	private ListSelectionDialog listSelectionDialog;  //フィールド名選択用
	/**
	 * Parent for the color chooser and for centering the field name dialog; it stays null until
	 * setJFrame is called.
	 */
	private JFrame jFrame;

	/**
	 * Item order must match the position-to-count table in getListCount.
	 */
	private final JComboBox jComboBoxListCount = new JComboBox<>();  //リスト件数
	/**
	 * The selected position plus one is the coordinate system number that getCoordSystemNumber
	 * returns.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>(); //座標系番号
	private final JTextField jTextFieldElevationName = new JTextField();
	private final JTextField jTextFieldRectSize = new JTextField();
	private final JCheckBox jCheckBoxHasElevation = new JCheckBox();
	private final JCheckBox jCheckBoxInsideRect = new JCheckBox();
	private final JCheckBox jCheckBoxReportDetail = new JCheckBox();
	private final JCheckBox jCheckBoxListAttribute = new JCheckBox();
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	private final JCheckBox jCheckBoxShowData = new JCheckBox();

	private final JPanel jPanelAttribute = new JPanel();
	private final JPanel jPanelRectArea = new JPanel();
	private final JPanel jPanelMisc = new JPanel();

	private final JPanel jPanelLabel = new JPanel();
	private final JCheckBox jCheckBoxDispLabel = new JCheckBox();
	private final JTextField jTextFieldLabelFieldName = new JTextField();
	private final JButton jButtonSelectFieldName = new JButton();
	private final JRadioButton jRadioButtonPolygonPosInside = new JRadioButton();
	private final JRadioButton jRadioButtonPolygonPosCenter = new JRadioButton();
	private final JPanel jPanelPolygonPos = new JPanel();
	/**
	 * Set to two columns in jbInit so the two label position buttons sit side by side.
	 */
	private final GridLayout gridLayout4 = new GridLayout();
	private final ButtonGroup buttonGroupPolygonPos = new ButtonGroup();
	private final JCheckBox jCheckBoxBillboard = new JCheckBox();
	private final JLabel jLabelTextSize = new JLabel();
	private final JTextField jTextFieldTextSize = new JTextField();
	private final JPanel jPanelTextSize = new JPanel();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JCheckBox jCheckBoxListup = new JCheckBox();
	private final JPanel jPanelLabelSouth = new JPanel();
	private final JPanel jPanelFieldName = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();

	private final JCheckBox jCheckBoxTinCreate = new JCheckBox("ポリゴン内にTIN作成");
	private final JLabel jLabelTinElevation = new JLabel("TINを表示する標高値(メートル)");
	private final JTextField jTextFieldTinElevation = new JTextField();

	private final JPanel jPanelTinColor = new JPanel();
	private final JCheckBox jCheckBoxTinColor = new JCheckBox("表示色指定");
	/**
	 * Not editable; its background color is the chosen TIN color, which getTinColor returns and
	 * updateIni stores.
	 */
	private final JTextField jTextFieldTinColor = new JTextField();
	private final JButton jButtonTinColor = new JButton();
	private final JPanel jPanelTinTransparency = new JPanel();
	private final JCheckBox jCheckBoxTinTransparency = new JCheckBox("透明度 0.0(不透明)から1.0(透明)");
	private final JTextField jTextFieldTinTransparency = new JTextField();
	private final JPanel jPanelNorth = new JPanel();
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("座標が緯度経度の場合、平面直角座標系に変換して表示");
	private final JRadioButton jRadioButtonJGD20xx = new JRadioButton("世界測地系（日本測地系20xx）");
	private final JRadioButton jRadioButtonTokyo = new JRadioButton();
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JCheckBox jCheckBoxListupAcuteAngle2D = new JCheckBox();
	private final JCheckBox jCheckBoxLupPointOfProximity2D = new JCheckBox();

	private final JPanel jPanelShowData = new JPanel();
	private final JPanel jPanelShowBox = new JPanel();
	private final JPanel jPanelReportDetail = new JPanel();
	private final JPanel jPanelListAttribute = new JPanel();
	private final JPanel jPanelTransformToXy = new JPanel();
	private final JPanel jPanelTransformFrom = new JPanel();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelListupAcuteAngle2D = new JPanel();
	private final JPanel jPanelLupPointOfProximity2D = new JPanel();
	/**
	 * Blank filler that takes one of the ten grid rows of the processing section.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 * Call order matters. Controls must exist before the combo box is filled, the combo box is
	 * filled before saved settings are applied to it, and panels are removed last so that removed
	 * controls still receive their saved values. A null file makes updateIni use DialogInit's
	 * no-argument readFile.
	 */
	public SHPReadPanel(String title, int type, String classNameAction, File file, JFileChooser jFileChooser, Reportable reportable) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.reportable = reportable;
		try {
			jbInit();
		}
		catch(Exception exception) {
			// A failure while building controls is only printed, and construction continues with
			// whatever was built.
			exception.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, file);

		// Removal only detaches sub-panels from their parents; the controls inside keep their
		// state and the getters still read them. For example, TYPE_TIN removes the attribute
		// section, yet hasElevationAttribute still reports the checkbox value loaded from
		// settings.
		switch(type) {
		case TYPE_NORMAL:
			//矩形設定部なし
			jPanelNorth.remove(jPanelRectArea);
			break;
		case TYPE_RECT_2D:
			break;
		case TYPE_RECT_3D:  //処理部のShow3D無し
			jPanelMisc.remove(jPanelShowData);
			break;
		case TYPE_TIN: //属性設定なし、処理部の属性リスト、Show3D無し
			jPanelNorth.remove(jPanelAttribute);
			jPanelMisc.remove(jPanelListAttribute);
			jPanelMisc.remove(jPanelShowData);
			break;
		case TYPE_2D:
			jPanelNorth.remove(jPanelAttribute);
			jPanelNorth.remove(jPanelRectArea);
			jPanelMisc.remove(jPanelShowBox);
			jPanelMisc.remove(jPanelShowData);
			jPanelLabelSouth.remove(jCheckBoxBillboard);
			break;
		case TYPE_3D:
			jPanelNorth.remove(jPanelRectArea);
			jPanelMisc.remove(jPanelShowData);
			break;
		default:
			// Unknown types are logged and leave every sub-panel in place, the same result as
			// TYPE_RECT_2D.
			ErrorLog.println("SHPReadPanel::SHPReadPanel type=" + type);
			break;
		}
	}
	/**
	 * Nests the layout in one BorderLayout panel: its north holds the attribute and rectangle
	 * sections, its center holds processing, label and TIN settings, and its south holds the save,
	 * open and help buttons. Values set here are defaults that updateIni may overwrite right
	 * afterwards.
	 */
	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		// On by default, with the comma-separated candidate attribute names set just below.
		jCheckBoxHasElevation.setSelected(true);
		jCheckBoxHasElevation.setText("属性に標高値(メートル)がある　標高値の属性名");
		jCheckBoxHasElevation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jTextFieldElevationName.setText("ELE,ELEV,ALTI");
		jTextFieldElevationName.setHorizontalAlignment(SwingConstants.LEFT);

		JPanel jPanelNEW = new JPanel();
		add(jPanelNEW);
		jPanelNEW.setLayout(new BorderLayout(0, 0));
		jPanelAttribute.setBorder(new TitledBorder(null, "属性情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelAttribute.setLayout(new BorderLayout(0, 0));
		jPanelAttribute.add(jCheckBoxHasElevation, BorderLayout.WEST);
		jPanelAttribute.add(jTextFieldElevationName, BorderLayout.CENTER);
		// Two rows, one per section; the constructor may remove either section.
		jPanelNorth.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelNorth.add(jPanelAttribute);
		jPanelNEW.add(jPanelNorth, BorderLayout.NORTH);
		jCheckBoxInsideRect.setText("矩形と重なる図形をリードする　矩形の幅と高さ");
		jCheckBoxInsideRect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelNorth.add(jPanelRectArea);
		jPanelRectArea.setBorder(new TitledBorder(null, "矩形範囲指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRectArea.setLayout(new BorderLayout(0, 0));
		jPanelRectArea.add(jCheckBoxInsideRect, BorderLayout.WEST);
		jPanelRectArea.add(jTextFieldRectSize, BorderLayout.CENTER);
		jTextFieldRectSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRectSize.setText("400.0");

		JPanel jPanelCenter = new JPanel();
		jPanelNEW.add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelMisc, BorderLayout.NORTH);
		jPanelMisc.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Ten rows match the ten children added below: 3D display, spacer, bounding box, report,
		// attribute list, transform switch, datum buttons, coordinate system, acute angles and
		// close vertices.
		jPanelMisc.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelMisc.add(jPanelShowData);
		jPanelShowData.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxShowData.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
		jPanelShowData.add(jCheckBoxShowData);
		jCheckBoxShowData.setSelected(true);
		jCheckBoxShowData.setText("データを3D表示する");
		jCheckBoxShowData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelMisc.add(jLabelSpace0);
		jPanelMisc.add(jPanelShowBox);
		jPanelShowBox.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShowBox.add(jCheckBoxShowBox);
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");
		jPanelMisc.add(jPanelReportDetail);
		jPanelReportDetail.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelReportDetail.add(jCheckBoxReportDetail);
		jCheckBoxReportDetail.setText("属性情報などレポートする");
		jPanelMisc.add(jPanelListAttribute);
		jPanelListAttribute.setLayout(new BorderLayout(0, 0));
		jPanelListAttribute.add(jCheckBoxListAttribute, BorderLayout.WEST);
		jCheckBoxListAttribute.setText("地物を[地物リスト]にリストアップする");
		jCheckBoxListAttribute.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jPanelLabel, BorderLayout.CENTER);
		jPanelLabel.setBorder(new TitledBorder(null, "ラベル表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelLabel.setLayout(new BorderLayout(0, 0));
		jPanelLabelSouth.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelLabel.add(jPanelLabelSouth, BorderLayout.SOUTH);
		// Three stacked rows in one column hold, by gridy, the billboard switch, the checklist
		// switch and the text size field.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{242, 0};
		gridBagLayout.rowHeights = new int[]{17, 17, 28, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelLabelSouth.setLayout(gridBagLayout);
		jCheckBoxBillboard.setText("３D表示はビルボード");
		GridBagConstraints gbc_jCheckBoxBillboard = new GridBagConstraints();
		gbc_jCheckBoxBillboard.fill = GridBagConstraints.BOTH;
		gbc_jCheckBoxBillboard.insets = new Insets(0, 0, 5, 0);
		gbc_jCheckBoxBillboard.gridx = 0;
		gbc_jCheckBoxBillboard.gridy = 0;
		jPanelLabelSouth.add(jCheckBoxBillboard, gbc_jCheckBoxBillboard);
		jCheckBoxListup.setText("チェックリストにリストアップする");
		GridBagConstraints gbc_jCheckBoxListup = new GridBagConstraints();
		gbc_jCheckBoxListup.fill = GridBagConstraints.BOTH;
		gbc_jCheckBoxListup.insets = new Insets(0, 0, 5, 0);
		gbc_jCheckBoxListup.gridx = 0;
		gbc_jCheckBoxListup.gridy = 1;
		jPanelLabelSouth.add(jCheckBoxListup, gbc_jCheckBoxListup);
		jLabelTextSize.setText("３D表示での文字サイズ(m)");
		jTextFieldTextSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTextSize.setText("1.0");
		jPanelTextSize.setLayout(borderLayout4);
		jPanelTextSize.add(jLabelTextSize, BorderLayout.WEST);
		jPanelTextSize.add(jTextFieldTextSize, BorderLayout.CENTER);
		GridBagConstraints gbc_jPanelTextSize = new GridBagConstraints();
		gbc_jPanelTextSize.fill = GridBagConstraints.BOTH;
		gbc_jPanelTextSize.gridx = 0;
		gbc_jPanelTextSize.gridy = 2;
		jPanelLabelSouth.add(jPanelTextSize, gbc_jPanelTextSize);

		JPanel jPanelLabelNorth = new JPanel();
		jPanelLabel.add(jPanelLabelNorth, BorderLayout.NORTH);
		jPanelLabelNorth.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelLabelNorth.add(jCheckBoxDispLabel);
		jCheckBoxDispLabel.setText("ラベル表示");
		jButtonSelectFieldName.setText("選択");
		jButtonSelectFieldName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFieldName();
			}
		});
		jPanelLabelNorth.add(jPanelFieldName);
		jPanelFieldName.setBorder(new TitledBorder(null, "フィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFieldName.setLayout(borderLayout3);
		jPanelFieldName.add(jButtonSelectFieldName, BorderLayout.EAST);
		jPanelFieldName.add(jTextFieldLabelFieldName, BorderLayout.CENTER);
		jRadioButtonPolygonPosInside.setText("ポリゴンの内側(高速)");
		jRadioButtonPolygonPosCenter.setSelected(true);
		jRadioButtonPolygonPosCenter.setText("ポリゴンの中央(低速)");
		jPanelLabelNorth.add(jPanelPolygonPos);
		jPanelPolygonPos.setBorder(new TitledBorder(null, "ポリゴンのラベル位置決め", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPolygonPos.setLayout(gridLayout4);
		gridLayout4.setColumns(2);
		gridLayout4.setRows(0);
		jPanelPolygonPos.add(jRadioButtonPolygonPosCenter, null);
		jPanelPolygonPos.add(jRadioButtonPolygonPosInside, null);
		// Grouping makes the two position choices exclusive, with center selected by default.
		buttonGroupPolygonPos.add(jRadioButtonPolygonPosCenter);
		buttonGroupPolygonPos.add(jRadioButtonPolygonPosInside);

		JPanel jPanelLabelCenter = new JPanel();
		jPanelCenter.add(jPanelLabelCenter, BorderLayout.SOUTH);
		jPanelLabelCenter.setBorder(new TitledBorder(null, "ポリゴン内にTIN作成", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelLabelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jCheckBoxTinCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelLabelCenter.add(jCheckBoxTinCreate);

		JPanel jPanelTin1 = new JPanel();
		jPanelLabelCenter.add(jPanelTin1);
		jPanelTin1.setLayout(new BorderLayout(0, 0));
		JLabel jLabelTinElevation = new JLabel("TINを表示する標高値(メートル)");
		jPanelTin1.add(jLabelTinElevation, BorderLayout.WEST);
		jTextFieldTinElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTinElevation.setText("0.0");
		jPanelTin1.add(jTextFieldTinElevation, BorderLayout.CENTER);
		jTextFieldTinElevation.setColumns(10);
		jPanelLabelCenter.add(jPanelTinColor);
		jPanelTinColor.setLayout(new BorderLayout(0, 0));
		jCheckBoxTinColor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelTinColor.add(jCheckBoxTinColor, BorderLayout.WEST);
		jTextFieldTinColor.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTinColor.setEditable(false);
		// Cyan is the default TIN color until the user picks another or settings overwrite it.
		jTextFieldTinColor.setBackground(Color.CYAN);
		jPanelTinColor.add(jTextFieldTinColor, BorderLayout.CENTER);

		jButtonTinColor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) { //色の選択
				//色選択デイアログを表示する。
				//現在設定されているテキストフィールドの色と初期色にして
				//選択されたらテキストフィールドに設定する。
				Color defaultColor = jTextFieldTinColor.getBackground();
				// Opens with the current color preselected; showDialog returns null on cancel,
				// which leaves the color as it was.
				Color color = JColorChooser.showDialog(jFrame, "色", defaultColor);
				if (color != null) {
					jTextFieldTinColor.setBackground(color);
				}
			}
		});
		jButtonTinColor.setText("選択...");
		jPanelTinColor.add(jButtonTinColor, BorderLayout.EAST);
		jPanelLabelCenter.add(jPanelTinTransparency);
		jPanelTinTransparency.setLayout(new BorderLayout(0, 0));
		jCheckBoxTinTransparency.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelTinTransparency.add(jCheckBoxTinTransparency, BorderLayout.WEST);
		jTextFieldTinTransparency.setText("0.5");
		jTextFieldTinTransparency.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTinTransparency.setColumns(10);
		jPanelTinTransparency.add(jTextFieldTinTransparency, BorderLayout.CENTER);
		jPanelMisc.add(jPanelTransformToXy);
		jPanelTransformToXy.setLayout(new BorderLayout(0, 0));
		jPanelTransformToXy.add(jCheckBoxTransformToXy, BorderLayout.WEST);
		jCheckBoxTransformToXy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelMisc.add(jPanelTransformFrom);
		jPanelTransformFrom.setLayout(new BorderLayout(0, 0));
		// Grouping makes the two datum choices exclusive, with the world geodetic system selected
		// by default.
		buttonGroupTransform.add(jRadioButtonTokyo);
		jPanelTransformFrom.add(jRadioButtonTokyo, BorderLayout.CENTER);
		jRadioButtonTokyo.setText("日本測地系（旧日本測地系）");
		buttonGroupTransform.add(jRadioButtonJGD20xx);
		jPanelTransformFrom.add(jRadioButtonJGD20xx, BorderLayout.WEST);
		jRadioButtonJGD20xx.setSelected(true);
		jPanelMisc.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		JPanel jPanelSouth = new JPanel();
		jPanelNEW.add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);

		JButton jButtonHelp = new JButton("ヘルプ");
		jPanelSouth.add(jButtonHelp);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the help entry for this panel's name.
				DialogHelp.processHelp("SHPReadPanel");
			}
		});
		jCheckBoxDispLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Seven thresholds from 100 to 10000; getListCount maps each position back to its number.
		jPanelListAttribute.add(jComboBoxListCount, BorderLayout.CENTER);
		jComboBoxListCount.addItem("地物数が１００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が２００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が５００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が１０００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が２０００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が５０００以下の場合リストアップ");
		jComboBoxListCount.addItem("地物数が１００００以下の場合リストアップ");

		jPanelMisc.add(jPanelListupAcuteAngle2D);
		jPanelListupAcuteAngle2D.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelListupAcuteAngle2D.add(jCheckBoxListupAcuteAngle2D);
		jCheckBoxListupAcuteAngle2D.setText("ポリライン・ポリゴンの点列で、急な角度の頂点をリストアップ");

		jPanelMisc.add(jPanelLupPointOfProximity2D);
		jPanelLupPointOfProximity2D.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelLupPointOfProximity2D.add(jCheckBoxLupPointOfProximity2D);
		jCheckBoxLupPointOfProximity2D.setText("ポリライン・ポリゴンの点列で、近接した頂点をリストアップ");
	}

	/**
	 * Replaces the chooser given to the constructor; later field name selections read this
	 * chooser's selected file.
	 */
	public void setJFileChooser(JFileChooser jFileChooser) {
		this.jFileChooser = jFileChooser;
	}
	/**
	 * Call this before the color or field name dialogs are used so that they get a parent window.
	 */
	public void setJFrame(JFrame jFrame) {
		this.jFrame = jFrame;
	}

	//ini設定,初期化,更新
	public void updateIni(boolean read, File file) {
		// One method handles both directions, so loading and saving cover the same controls with
		// the same keys. With read true the file is loaded first and values flow into the
		// controls; with read false values flow out of the controls and the file is written last.
		// A null file selects DialogInit's no-argument readFile and saveFile, without the
		// reporter.
		DialogInit dialogIni = new DialogInit(title, classNameAction);
		if (read) {
			if (file == null) dialogIni.readFile();
			else              dialogIni.readFile(file.getAbsolutePath(), reportable);
		}

		// The file chooser goes through the same read or write pass as the controls.
		dialogIni.updateIniForOpen(jFileChooser, read);
		dialogIni.updateIni(jCheckBoxHasElevation, read);
		dialogIni.updateIni(jTextFieldElevationName, "jTextFieldElevationName", read);
		dialogIni.updateIni(jCheckBoxInsideRect, read);
		dialogIni.updateIni(jTextFieldRectSize, "jTextFieldRectSize", read);
		dialogIni.updateIni(jCheckBoxReportDetail, read);
		dialogIni.updateIni(jCheckBoxListAttribute, read);
		dialogIni.updateIni(jComboBoxListCount, "リスト数", null, read);
		dialogIni.updateIni(jCheckBoxShowBox, read);
		dialogIni.updateIni(jCheckBoxShowData, read);
		dialogIni.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", read);
		dialogIni.updateIni(jRadioButtonJGD20xx, "jRadioButtonJGD20xx", read);
		dialogIni.updateIni(jRadioButtonTokyo, "jRadioButtonTokyo", read);
		dialogIni.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogIni.updateIni(jCheckBoxListupAcuteAngle2D, "jCheckBoxListupAcuteAngle2D", read);
		dialogIni.updateIni(jCheckBoxLupPointOfProximity2D, "jCheckBoxLupPointOfProximity2D", read);

		dialogIni.updateIni(jCheckBoxDispLabel, "jCheckBoxDispLabel", read);
		dialogIni.updateIni(jTextFieldLabelFieldName, "jTextFieldLabelFieldName", read);
		dialogIni.updateIni(jRadioButtonPolygonPosCenter, "jRadioButtonPolygonPosCenter", read);
		dialogIni.updateIni(jRadioButtonPolygonPosInside, "jRadioButtonPolygonPosInside", read);
		dialogIni.updateIni(jCheckBoxBillboard, "jCheckBoxBillboard", read);
		dialogIni.updateIni(jCheckBoxListup, "jCheckBoxListup", read);
		dialogIni.updateIni(jTextFieldTextSize, "jTextFieldTextSize", read);
		dialogIni.updateIni(jCheckBoxTinCreate, "jCheckBoxTinCreate", read);
		dialogIni.updateIni(jTextFieldTinElevation, "jTextFieldTinElevation", read);
		dialogIni.updateIni(jCheckBoxTinColor, "jCheckBoxTinColor", read);
		dialogIni.updateIniBackgroundColor(jTextFieldTinColor, "jTextFieldTinColor", read);
		dialogIni.updateIni(jCheckBoxTinTransparency, "jCheckBoxTinTransparency", read);
		dialogIni.updateIni(jTextFieldTinTransparency, "jTextFieldTinTransparency", read);

		// Enabled states are refreshed only after loading, because saving changes no control.
		if (!read) {
			if (file == null) dialogIni.saveFile();
			else              dialogIni.saveFile(file.getAbsolutePath(), reportable);
		}
		else {
			//iniから読み込んだ場合のみ設定するもの
			updateEnabled();
		}
	}
	/**
	 * Copies each switch onto its dependent controls. The TIN color and transparency fields depend
	 * on two conditions. With TIN creation on and color off, the color checkbox is enabled but its
	 * field and button are disabled. With TIN creation off, everything in that section is disabled
	 * whatever the inner checkboxes say. jbInit does not call this, so the first consistent state
	 * comes from updateIni in the constructor.
	 */
	private void updateEnabled() {
		//ActionlistenerがあるもののEnabledの設定
		if (jCheckBoxHasElevation.isSelected()) {
			jTextFieldElevationName.setEnabled(true);
		}
		else {
			jTextFieldElevationName.setEnabled(false);
		}
		if (jCheckBoxInsideRect.isSelected()) {
			jTextFieldRectSize.setEnabled(true);
		}
		else {
			jTextFieldRectSize.setEnabled(false);
		}
		// The count limit is editable only while listing is on.
		jComboBoxListCount.setEnabled(jCheckBoxListAttribute.isSelected());
		// The datum buttons and coordinate system choice are editable only while transformation is
		// on.
		boolean isTransform = jCheckBoxTransformToXy.isSelected();
		jRadioButtonJGD20xx.setEnabled(isTransform);
		jRadioButtonTokyo.setEnabled(isTransform);
		jComboBoxCoordSystemNumber.setEnabled(isTransform);

		// Every label option, including the field name button, follows the label display switch.
		jTextFieldLabelFieldName.setEnabled(jCheckBoxDispLabel.isSelected());
		jButtonSelectFieldName.setEnabled(jCheckBoxDispLabel.isSelected());
		jRadioButtonPolygonPosCenter.setEnabled(jCheckBoxDispLabel.isSelected());
		jRadioButtonPolygonPosInside.setEnabled(jCheckBoxDispLabel.isSelected());
		jCheckBoxBillboard.setEnabled(jCheckBoxDispLabel.isSelected());
		jCheckBoxListup.setEnabled(jCheckBoxDispLabel.isSelected());
		jTextFieldTextSize.setEnabled(jCheckBoxDispLabel.isSelected());

		if (jCheckBoxTinCreate.isSelected()) {
			jLabelTinElevation.setEnabled(true);
			jTextFieldTinElevation.setEnabled(true);
			jCheckBoxTinColor.setEnabled(true);
			jTextFieldTinColor.setEnabled(jCheckBoxTinColor.isSelected());
			jButtonTinColor.setEnabled(jCheckBoxTinColor.isSelected());
			jCheckBoxTinTransparency.setEnabled(true);
			jTextFieldTinTransparency.setEnabled(jCheckBoxTinTransparency.isSelected());
		}
		else {
			jLabelTinElevation.setEnabled(false);
			jTextFieldTinElevation.setEnabled(false);
			jCheckBoxTinColor.setEnabled(false);
			jTextFieldTinColor.setEnabled(false);
			jButtonTinColor.setEnabled(false);
			jCheckBoxTinTransparency.setEnabled(false);
			jTextFieldTinTransparency.setEnabled(false);
		}

	}
	//initialize
	public void initialize() {
		final int keyType = AppOpt.getOptKeyType();
		switch(keyType) {
		default:
			return;
		}
	}
	//設定値をチェックする。
	public boolean checkValid() {
		// Checks only fields whose switch is on, in panel order, and returns false at the first
		// failure, so one call reports at most one problem. Each check receives the panel title
		// and a readable name for the field.
		if (jCheckBoxHasElevation.isSelected()) {
			if (!SwingUtil.checkString(title, "標高値の属性名", jTextFieldElevationName)) return false;
		}
		if (jCheckBoxInsideRect.isSelected()) {
			if (!SwingUtil.checkPositiveDouble(title, "矩形の幅と高さ", jTextFieldRectSize)) return false;
		}
		if (jCheckBoxDispLabel.isSelected()) {
			// Field names are built from the control texts; the text size check, for example, is
			// described as the label checkbox text joined to the text size label.
			if (!SwingUtil.checkString(title, jCheckBoxDispLabel.getText() + "のフィールド名", jTextFieldLabelFieldName)) return false;
			if (!SwingUtil.checkPositiveDouble(title, jCheckBoxDispLabel.getText() + "の" + jLabelTextSize.getText(), jTextFieldTextSize)) return false;
		}
		return true;

	}
	//ラベルのフィールド名選択
	private void selectFieldName() {
		// Needs a chooser with a shapefile selected. Each early return leaves the field name text
		// unchanged: a missing chooser logs an error, while a missing file or an empty field list
		// shows a warning dialog.
		if (jFileChooser == null) {
			ErrorLog.println("SHPReadRanel::selectFieldName null jFileChooser");
			return;
		}
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			JOptionPane.showMessageDialog(this, "シェープファイルが選択されていません", title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		String[] names = SHPReader.readFieldName(file.getAbsolutePath());
		if (names == null || names.length == 0) {
			JOptionPane.showMessageDialog(this, file.getAbsolutePath() + "からフィールド名が取得できません", title, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The dialog is built, packed and centered once, and later calls only load the current
		// file's names.
		if (listSelectionDialog == null) {
			listSelectionDialog = new ListSelectionDialog(title, false);
			listSelectionDialog.initialize(names, true);
			listSelectionDialog.pack();
			listSelectionDialog.setLocationToCenter(jFrame);
		}
		else {
			listSelectionDialog.initialize(names, true);
		}
		listSelectionDialog.show();
		// isOK is read right after show returns; cancel keeps the current text.
		if (!listSelectionDialog.isOK()) return; //キャンセル

		Object[] selects = listSelectionDialog.getSelectedValues();
		if (selects == null || selects.length < 1) return;
		// Joins every selected name with commas, so NAME and CODE become NAME,CODE, the same comma
		// form as the elevation attribute list.
		String str = (String)selects[0];
		for (int i = 1; i < selects.length; i++) {
			str = str + "," + (String)selects[i];
		}
		jTextFieldLabelFieldName.setText(str);
	}
	//属性に標高値(メートル)がある
	public boolean hasElevationAttribute() {
		return jCheckBoxHasElevation.isSelected();
	}
	//標高値の属性名
	public String getElevationName() {
		return jTextFieldElevationName.getText();
	}
	//リードデータ制限
	//矩形と重なる図形をリードする
	public boolean isInsideRect() {
		return jCheckBoxInsideRect.isSelected();
	}
	//矩形の幅と高さ
	public double getRectSize() {
		// Parses the raw text; checkValid confirms it is a positive number only while the
		// rectangle switch is on.
		return StringUtil.parseDouble(jTextFieldRectSize.getText());
	}
	//属性情報などレポートする
	public boolean isReportDetail() {
		return jCheckBoxReportDetail.isSelected();
	}
	//地物数が○以下の場合リストアップ
	public boolean isListAttribute() {
		return jCheckBoxListAttribute.isSelected();
	}
	//処理
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}
	public boolean isShowData() {
		return jCheckBoxShowData.isSelected();
	}
	//リスト数の取得
	public int getListCount() {
		// Maps the combo box position to a feature count; position 3, for example, gives 1000. No
		// selection (index -1) or any other position falls to the default of 10000, the largest
		// threshold.
		int num = 0;
		switch (jComboBoxListCount.getSelectedIndex()) {
		case 0:
			num = 100;
			break;
		case 1:
			num = 200;
			break;
		case 2:
			num = 500;
			break;
		case 3:
			num = 1000;
			break;
		case 4:
			num = 2000;
			break;
		case 5:
			num = 5000;
			break;
		case 6:
			num = 10000;
			break;
		default:
			num = 10000;
			break;
		}
		return num;
	}
	//座標が緯度経度の場合 平面直角座標系に変換して表示
	public boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected() ;
	}
	//世界測地系を使用する(日本測地系20xx)
	public boolean isJGD20xx() {
		return jRadioButtonJGD20xx.isSelected();
	}
	//座標系番号の取得
	public int getCoordSystemNumber() {
		// Position 0 gives system number 1; with no selection, index -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	/**
	 * Package-private, unlike the other getters.
	 */
	boolean isListupAcuteAngle2D() {
		return jCheckBoxListupAcuteAngle2D.isSelected();
	}
	boolean isLupPointOfProximity2D() {
		return jCheckBoxLupPointOfProximity2D.isSelected();
	}
	//ラベル表示
	public boolean isDispLabel() {
		return jCheckBoxDispLabel.isSelected();
	}
	//ラベルのフィールド名
	public String getLabelFieldName() {
		return jTextFieldLabelFieldName.getText();
	}
	//ポリゴンのラベル位置決め
	//点をポリゴン中央、ポリゴン内部
	public boolean isPolygonPosCenter() {
		// The two buttons are grouped, so this and isPolygonPosInside are never both true.
		return jRadioButtonPolygonPosCenter.isSelected();
	}
	public boolean isPolygonPosInside() {
		return jRadioButtonPolygonPosInside.isSelected();
	}
	//ラベルのオプション
	//ラベルをビルボードに
	public boolean isBillboard() {
		return jCheckBoxBillboard.isSelected();
	}
	//ラベルをリストアップ
	public boolean isListup() {
		return jCheckBoxListup.isSelected();
	}
	//ラベルの文字サイズ
	public double getTextSize() {
		// Parses the raw text; checkValid confirms it is a positive number only while label
		// display is on.
		return StringUtil.parseDouble(jTextFieldTextSize.getText());
	}
	//ポリゴン内にTIN作成
	public boolean isTinCreate() {
		return jCheckBoxTinCreate.isSelected();
	}
	//TINを表示する標高値(メートル)
	public double getTinElevation() {
		return StringUtil.parseDouble(jTextFieldTinElevation.getText());
	}
	//TINの表示色指定
	public boolean isTinColor() {
		return jCheckBoxTinColor.isSelected();
	}
	public Color getTinColor() {
		// The color is held as the text field's background, not as text.
		return jTextFieldTinColor.getBackground();
	}
	public boolean isTinTransparency() {
		return jCheckBoxTinTransparency.isSelected();
	}
	public float getTinTransparency() {
		// Parsed as a double, narrowed to float and clamped to the range 0 to 1: 1.5 becomes 1.0,
		// -0.2 becomes 0.0, and 0.5 stays 0.5.
		double value = StringUtil.parseDouble(jTextFieldTinTransparency.getText());
		float fvalue = (float)value;
		if (fvalue > 1.0f) fvalue = 1.0f;
		else if (fvalue < 0.0f) fvalue = 0.0f;
		return fvalue;
	}

	//設定を保存
	private void processInitSave() {
		// When the save dialog returns no file, nothing is written.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) updateIni(false, file);
	}
	//設定を開く
	private void processInitOpen() {
		// Loading from a chosen file also refreshes enabled states, because updateIni ends with
		// updateEnabled when reading.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) updateIni(true, file);
	}
}
