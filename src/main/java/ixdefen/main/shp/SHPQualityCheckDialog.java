/*
 * Builds and runs the modal settings dialog for the shapefile logical-consistency check, then
 * exposes the chosen options to the caller through getters. The target is either the open
 * shapefiles, all or only those selected in the list, or a folder with optional subfolders. It
 * also takes quality-definition CSV files, format and topology checks with their numeric
 * thresholds, and an OK-list CSV. The constructor builds the components, loads the last saved
 * settings over the built-in defaults and packs the window. initialize fills the file list,
 * applies the check-type restrictions and clears the result flag; after the modal show returns,
 * the caller reads isOK and the getters.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * シェープ 論理一貫性検査 の ダイアログ
 */
public class SHPQualityCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the title of every warning shown by the validation helpers,
	 * and as the name handed to DialogInit, so each menu keeps its own saved settings.
	 */
	private String menuName;
	private AppMediator appMediator;
	private String[] inputName;
	/**
	 * Compared only with SHAPE_CHECK_TYPE_SPECIAL in initialize; any other value disables the
	 * quality-definition radios and the three definition-based checks.
	 */
	private int shapeCheckType;
	/**
	 * Parent window for the shapefile and CSV choosers opened from the "選択..." buttons; the
	 * settings-file choosers use this dialog as their parent instead.
	 */
	private JFrame frame;

	/**
	 * Set true only in processButtonOk, after validation has passed and the settings have been
	 * saved; cancel and initialize set it back to false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton("開いているシェープファイル");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ内のシェープファイル");
	private final ButtonGroup buttonGroupFileAll = new ButtonGroup();
	private final JPanel jPanelFileAll = new JPanel();
	private final JRadioButton jRadioButtonFileAll = new JRadioButton("すべてのファイル");
	private final JRadioButton jRadioButtonFileSelect = new JRadioButton("選択したファイル");
	/**
	 * Backing model of the file list; initialize rebuilds it from inputName every time, so earlier
	 * entries and selections do not carry over.
	 */
	private final DefaultListModel<String> listModelFileName = new DefaultListModel<String>();
	private final JList<String> jListFileName = new JList<String>(listModelFileName);
	private final JScrollPane jScrollPaneFileName = new JScrollPane(jListFileName);
	private final JTextField jTextFieldInputFolder = new JTextField();
	private final JButton jButtonInputFolder = new JButton("選択...");
	private final JPanel jPanelInputFolder = new JPanel();
	private final JCheckBox jCheckBoxChildFolder = new JCheckBox("子フォルダ、孫フォルダも処理する");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupDefFile = new ButtonGroup();
	private final JPanel jPanelDefFile = new JPanel();
	private final JRadioButton jRadioButtonDefFileDefault = new JRadioButton("標準の定義ファイル");
	private final JRadioButton jRadioButtonDefFileSelect = new JRadioButton("指定した定義ファイル");
	private final JTextField jTextFieldDefFileMain = new JTextField();
	private final JButton jButtonDefFileMain = new JButton("選択...");
	private final JPanel jPanelDefFileMain = new JPanel();
	private final JTextField jTextFieldDefFileCodeFeature = new JTextField();
	private final JButton jButtonDefFileCodeFeature = new JButton("選択...");
	private final JPanel jPanelDefFileCodeFeature = new JPanel();
	private final JTextField jTextFieldDefFileCodeGeneral = new JTextField();
	private final JButton jButtonDefFileCodeGeneral = new JButton("選択...");
	private final JPanel jPanelDefFileCodeGeneral = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxFormat = new JCheckBox("主題属性の有無、データ型、桁数、小数");
	private final JCheckBox jCheckBoxPolygonRotation = new JCheckBox("ポリゴンの回転方向と面積ゼロ");
	private final JCheckBox jCheckBoxPolygonClosed = new JCheckBox("ポリゴンの始終点不一致");
	private final JCheckBox jCheckBoxPointCount = new JCheckBox("構成点数と長さゼロ");
	private final JCheckBox jCheckBoxRectArea = new JCheckBox("領域内座標");
	private final JCheckBox jCheckBoxCodeDomain = new JCheckBox("属性の範囲");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxSelfIntersection = new JCheckBox("線のねじれ 自己交差");
	private final JTextField jTextFieldSelfIntersectionClearance = new JTextField();
	private final JPanel jPanelSelfIntersectionClearance = new JPanel();
	private final JCheckBox jCheckBoxShortSegment = new JCheckBox("線のねじれ 微小線分");
	private final JTextField jTextFieldShortSegmentLength = new JTextField();
	private final JPanel jPanelShortSegmentLength = new JPanel();
	private final JCheckBox jCheckBoxSharp = new JCheckBox("線のねじれ トゲ");
	private final JTextField jTextFieldSharpAngle = new JTextField();
	private final JPanel jPanelSharpAngle = new JPanel();
	private final JTextField jTextFieldSharpLength = new JTextField();
	private final JPanel jPanelSharpLength = new JPanel();
	private final JCheckBox jCheckBoxSwitchback = new JCheckBox("線のねじれ スイッチバック");
	private final JTextField jTextFieldSwitchbackAngle = new JTextField();
	private final JPanel jPanelSwitchbackAngle = new JPanel();
	private final JCheckBox jCheckBoxSmallPolygon = new JCheckBox("微小ポリゴン");
	private final JTextField jTextFieldSmallPolygonArea = new JTextField();
	private final JPanel jPanelSmallPolygonArea = new JPanel();
	private final JCheckBox jCheckBoxInteriorAngle = new JCheckBox("ポリゴンの内角");
	private final JTextField jTextFieldInteriorAngle = new JTextField();
	private final JPanel jPanelInteriorAngle = new JPanel();
	private final JCheckBox jCheckBoxMultiPart = new JCheckBox("マルチパート");
	private final JCheckBox jCheckBoxDuplicateCheck = new JCheckBox("二重取得");
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param inputName 開いているシェープファイル名 (無い場合 null)
	 * @param shapeCheckType 検査の種類 (SHPQualityCheckAction.SHAPE_CHECK_TYPE_BASIC / SPECIAL)
	 * @param appMediator AppMediator
	 * @param frame 親のフレーム (ファイル選択ダイアログの親)
	 */
	protected SHPQualityCheckDialog(String menuName, String[] inputName, int shapeCheckType, AppMediator appMediator, JFrame frame) {
		// Assigns the fields before jbInit, because the button listeners and the updateIni lookup
		// depend on menuName, frame and appMediator.
		setTitle(menuName);
		this.menuName = menuName;
		this.inputName = inputName;
		this.shapeCheckType = shapeCheckType;
		this.appMediator = appMediator;
		this.frame = frame;
		try {
			// A failure while building the components is only printed, and construction continues
			// with whatever parts were added.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that the values saved under menuName overwrite the defaults jbInit
		// sets, such as selected checkboxes and threshold texts. The file list stays empty and
		// enablement is not computed until initialize runs.
		updateIni(true, null);
		// Packing after the settings load sizes the window to the restored texts, and gives
		// setLocationToCenter a real size to work with.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until dispose is called from OK or
		// Cancel, so isOK and the getters can be read right after it returns.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPQualityCheckDialog");
			}
		});
		// Every radio button that decides which other controls apply shares one listener, so the
		// enabled state follows each click through updateEnabled.
		javax.swing.AbstractButton[] buttons = {jRadioButtonTargetOpened, jRadioButtonTargetFolder, jRadioButtonFileAll,
				jRadioButtonFileSelect, jRadioButtonDefFileDefault, jRadioButtonDefFileSelect};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		}
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Stacks the titled sections vertically in the order they are added: target, quality
		// definition, format, topology, OK list.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with as many columns as components, so each radio pair sits side by side at
		// equal widths.
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		jPanelTarget.add(jRadioButtonTargetOpened);
		// Initial choice only; updateIni(true, null) in the constructor may replace it with the
		// saved selection.
		jRadioButtonTargetOpened.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelTarget.add(jRadioButtonTargetFolder);
		jPanelFileAll.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileAll.add(jRadioButtonFileAll);
		jPanelFileAll.add(jRadioButtonFileAll);
		jRadioButtonFileAll.setSelected(true);
		buttonGroupFileAll.add(jRadioButtonFileSelect);
		jPanelFileAll.add(jRadioButtonFileSelect);
		// Inserted at index 0 so the label comes before the two radios, which gives this one-row
		// grid three equal columns.
		jPanelFileAll.add(new JLabel("開いているシェープファイルの "), 0);
		jScrollPaneFileName.setBorder(new TitledBorder(null, "ファイル (選択したファイルの場合)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Preferred size of the list viewport; the row holding it has weighty 1.0, so when the
		// dialog grows the extra height goes to this list.
		jScrollPaneFileName.setPreferredSize(new Dimension(360, 120));
		jPanelInputFolder.setLayout(new BorderLayout(0, 0));
		jPanelInputFolder.add(new JLabel("シェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelInputFolder.add(jTextFieldInputFolder, BorderLayout.CENTER);
		jPanelInputFolder.add(jButtonInputFolder, BorderLayout.EAST);
		// The chooser gets the folder text field and the frame; the path typed or chosen there is
		// what getInputFolderName later returns.
		jButtonInputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputFolder, 0, frame);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFileAll, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jScrollPaneFileName, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelInputFolder, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxChildFolder, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelDefFile.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDefFile.add(jRadioButtonDefFileDefault);
		jPanelDefFile.add(jRadioButtonDefFileDefault);
		jRadioButtonDefFileDefault.setSelected(true);
		buttonGroupDefFile.add(jRadioButtonDefFileSelect);
		jPanelDefFile.add(jRadioButtonDefFileSelect);
		jPanelDefFileMain.setLayout(new BorderLayout(0, 0));
		jPanelDefFileMain.add(new JLabel("品質定義部のCSVファイル "), BorderLayout.WEST);
		jPanelDefFileMain.add(jTextFieldDefFileMain, BorderLayout.CENTER);
		jPanelDefFileMain.add(jButtonDefFileMain, BorderLayout.EAST);
		jButtonDefFileMain.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldDefFileMain, 0, frame);
			}
		});
		jPanelDefFileCodeFeature.setLayout(new BorderLayout(0, 0));
		jPanelDefFileCodeFeature.add(new JLabel("コード地物別定義のCSVファイル "), BorderLayout.WEST);
		jPanelDefFileCodeFeature.add(jTextFieldDefFileCodeFeature, BorderLayout.CENTER);
		jPanelDefFileCodeFeature.add(jButtonDefFileCodeFeature, BorderLayout.EAST);
		jButtonDefFileCodeFeature.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldDefFileCodeFeature, 0, frame);
			}
		});
		jPanelDefFileCodeGeneral.setLayout(new BorderLayout(0, 0));
		jPanelDefFileCodeGeneral.add(new JLabel("コード一般のCSVファイル "), BorderLayout.WEST);
		jPanelDefFileCodeGeneral.add(jTextFieldDefFileCodeGeneral, BorderLayout.CENTER);
		jPanelDefFileCodeGeneral.add(jButtonDefFileCodeGeneral, BorderLayout.EAST);
		jButtonDefFileCodeGeneral.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldDefFileCodeGeneral, 0, frame);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "品質定義 (地物型ごとの検査)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelDefFile, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelDefFileMain, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelDefFileCodeFeature, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelDefFileCodeGeneral, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		// All six format checks start checked, but three of them count only in special mode
		// because their getters also test isEnabled.
		jCheckBoxFormat.setSelected(true);
		jCheckBoxPolygonRotation.setSelected(true);
		jCheckBoxPolygonClosed.setSelected(true);
		jCheckBoxPointCount.setSelected(true);
		jCheckBoxRectArea.setSelected(true);
		jCheckBoxCodeDomain.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "書式一貫性・定義域一貫性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxFormat, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxPolygonRotation, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxPolygonClosed, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxPointCount, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxRectArea, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxCodeDomain, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jCheckBoxSelfIntersection.setSelected(true);
		jPanelSelfIntersectionClearance.setLayout(new BorderLayout(0, 0));
		jPanelSelfIntersectionClearance.add(new JLabel("自己交差とみなす距離(メートル) "), BorderLayout.WEST);
		jPanelSelfIntersectionClearance.add(jTextFieldSelfIntersectionClearance, BorderLayout.CENTER);
		// Thresholds are stored as text and turned into numbers only by the getters, so a saved
		// setting or user edit can hold any string until checkValid rejects it on OK.
		jTextFieldSelfIntersectionClearance.setText("0.001");
		jCheckBoxShortSegment.setSelected(true);
		jPanelShortSegmentLength.setLayout(new BorderLayout(0, 0));
		jPanelShortSegmentLength.add(new JLabel("微小線分の長さ(メートル) "), BorderLayout.WEST);
		jPanelShortSegmentLength.add(jTextFieldShortSegmentLength, BorderLayout.CENTER);
		jTextFieldShortSegmentLength.setText("0.01");
		jCheckBoxSharp.setSelected(true);
		jPanelSharpAngle.setLayout(new BorderLayout(0, 0));
		jPanelSharpAngle.add(new JLabel("トゲの角度がこれ以下(度) "), BorderLayout.WEST);
		jPanelSharpAngle.add(jTextFieldSharpAngle, BorderLayout.CENTER);
		// Entered in degrees; getSharpAngle returns radians, so this default of 10.0 comes out as
		// about 0.1745.
		jTextFieldSharpAngle.setText("10.0");
		jPanelSharpLength.setLayout(new BorderLayout(0, 0));
		jPanelSharpLength.add(new JLabel("トゲの幅(メートル) "), BorderLayout.WEST);
		jPanelSharpLength.add(jTextFieldSharpLength, BorderLayout.CENTER);
		jTextFieldSharpLength.setText("0.1");
		jCheckBoxSwitchback.setSelected(true);
		jPanelSwitchbackAngle.setLayout(new BorderLayout(0, 0));
		jPanelSwitchbackAngle.add(new JLabel("スイッチバックの角度がこれ以下(度) "), BorderLayout.WEST);
		jPanelSwitchbackAngle.add(jTextFieldSwitchbackAngle, BorderLayout.CENTER);
		jTextFieldSwitchbackAngle.setText("10.0");
		jCheckBoxSmallPolygon.setSelected(true);
		jPanelSmallPolygonArea.setLayout(new BorderLayout(0, 0));
		jPanelSmallPolygonArea.add(new JLabel("微小ポリゴンの面積がこれ未満(平方メートル) "), BorderLayout.WEST);
		jPanelSmallPolygonArea.add(jTextFieldSmallPolygonArea, BorderLayout.CENTER);
		jTextFieldSmallPolygonArea.setText("1.0");
		// The interior-angle checkbox is the only topology check not preselected, while its
		// threshold still defaults to 10.0 degrees.
		jPanelInteriorAngle.setLayout(new BorderLayout(0, 0));
		jPanelInteriorAngle.add(new JLabel("内角がこれ未満(度) "), BorderLayout.WEST);
		jPanelInteriorAngle.add(jTextFieldInteriorAngle, BorderLayout.CENTER);
		jTextFieldInteriorAngle.setText("10.0");
		jCheckBoxMultiPart.setSelected(true);
		jCheckBoxDuplicateCheck.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "位相一貫性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxSelfIntersection, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSelfIntersectionClearance, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxShortSegment, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelShortSegmentLength, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxSharp, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSharpAngle, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSharpLength, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxSwitchback, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSwitchbackAngle, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxSmallPolygon, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSmallPolygonArea, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxInteriorAngle, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelInteriorAngle, new GridBagConstraints(0, 12, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxMultiPart, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxDuplicateCheck, new GridBagConstraints(0, 14, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストのCSVファイル "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOkListCsv, 0, frame);
			}
		});
		jPanelSection4.setBorder(new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jPanelOkListCsv, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		// Buttons go in the south band so they stay visible under the stacked sections.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	protected void updateIni(boolean isRead, File file) {
		// A fresh DialogInit per call, keyed by menuName; with file null it reads or writes that
		// menu's default settings, otherwise the given file, with appMediator.getLandReport()
		// passed as well.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the store must be loaded before the component loop so that loop can copy
		// the values into the controls.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both directions, so any control added here is both saved and
		// restored.
		updateIni(dialogInit, isRead);
		// When writing, the loop has already copied the component values into dialogInit, so
		// saving must come after it.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 各項目の読み書き (派生したダイアログは項目を加える)
	 * @param dialogInit DialogInit
	 * @param isRead trueの場合読み込み
	 */
	protected void updateIni(DialogInit dialogInit, boolean isRead) {
		// Each key is the field name as a string; renaming a key makes existing settings files
		// lose that value. A subclass override runs during this class's constructor, before the
		// subclass's own field initializers have run.
		dialogInit.updateIni(jRadioButtonTargetOpened, "jRadioButtonTargetOpened", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jRadioButtonFileAll, "jRadioButtonFileAll", isRead);
		dialogInit.updateIni(jRadioButtonFileSelect, "jRadioButtonFileSelect", isRead);
		dialogInit.updateIni(jTextFieldInputFolder, "jTextFieldInputFolder", isRead);
		dialogInit.updateIni(jCheckBoxChildFolder, "jCheckBoxChildFolder", isRead);
		dialogInit.updateIni(jRadioButtonDefFileDefault, "jRadioButtonDefFileDefault", isRead);
		dialogInit.updateIni(jRadioButtonDefFileSelect, "jRadioButtonDefFileSelect", isRead);
		dialogInit.updateIni(jTextFieldDefFileMain, "jTextFieldDefFileMain", isRead);
		dialogInit.updateIni(jTextFieldDefFileCodeFeature, "jTextFieldDefFileCodeFeature", isRead);
		dialogInit.updateIni(jTextFieldDefFileCodeGeneral, "jTextFieldDefFileCodeGeneral", isRead);
		dialogInit.updateIni(jCheckBoxFormat, "jCheckBoxFormat", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRotation, "jCheckBoxPolygonRotation", isRead);
		dialogInit.updateIni(jCheckBoxPolygonClosed, "jCheckBoxPolygonClosed", isRead);
		dialogInit.updateIni(jCheckBoxPointCount, "jCheckBoxPointCount", isRead);
		dialogInit.updateIni(jCheckBoxRectArea, "jCheckBoxRectArea", isRead);
		dialogInit.updateIni(jCheckBoxCodeDomain, "jCheckBoxCodeDomain", isRead);
		dialogInit.updateIni(jCheckBoxSelfIntersection, "jCheckBoxSelfIntersection", isRead);
		dialogInit.updateIni(jTextFieldSelfIntersectionClearance, "jTextFieldSelfIntersectionClearance", isRead);
		dialogInit.updateIni(jCheckBoxShortSegment, "jCheckBoxShortSegment", isRead);
		dialogInit.updateIni(jTextFieldShortSegmentLength, "jTextFieldShortSegmentLength", isRead);
		dialogInit.updateIni(jCheckBoxSharp, "jCheckBoxSharp", isRead);
		dialogInit.updateIni(jTextFieldSharpAngle, "jTextFieldSharpAngle", isRead);
		dialogInit.updateIni(jTextFieldSharpLength, "jTextFieldSharpLength", isRead);
		dialogInit.updateIni(jCheckBoxSwitchback, "jCheckBoxSwitchback", isRead);
		dialogInit.updateIni(jTextFieldSwitchbackAngle, "jTextFieldSwitchbackAngle", isRead);
		dialogInit.updateIni(jCheckBoxSmallPolygon, "jCheckBoxSmallPolygon", isRead);
		dialogInit.updateIni(jTextFieldSmallPolygonArea, "jTextFieldSmallPolygonArea", isRead);
		dialogInit.updateIni(jCheckBoxInteriorAngle, "jCheckBoxInteriorAngle", isRead);
		dialogInit.updateIni(jTextFieldInteriorAngle, "jTextFieldInteriorAngle", isRead);
		dialogInit.updateIni(jCheckBoxMultiPart, "jCheckBoxMultiPart", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateCheck, "jCheckBoxDuplicateCheck", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param inputName 開いているシェープファイル名 (無い場合 null) */
	public void initialize(String[] inputName) {
		// Can be called again on the same instance before each showing; it rebuilds the list,
		// reapplies the mode restrictions and resets the result.
		this.inputName = inputName;
		listModelFileName.clear();
		// A null array leaves the list empty; with the "open files, selected" option, OK then
		// fails because nothing can be selected.
		if (inputName != null) {
			for (int i = 0; i < inputName.length; i++) {
				listModelFileName.addElement(inputName[i]);
			}
		}
		// 品質定義を使う検査は特別な検査の場合だけ
		boolean isSpecial = shapeCheckType == SHPQualityCheckAction.SHAPE_CHECK_TYPE_SPECIAL;
		// Disabling, not just hiding, matters: isFormat, isRectArea, isCodeDomain and the
		// folder-CSV check in checkValid all test isEnabled, so in basic mode they act as off
		// whatever their saved state.
		jRadioButtonDefFileDefault.setEnabled(isSpecial);
		jRadioButtonDefFileSelect.setEnabled(isSpecial);
		jCheckBoxFormat.setEnabled(isSpecial);
		jCheckBoxRectArea.setEnabled(isSpecial);
		jCheckBoxCodeDomain.setEnabled(isSpecial);
		// Must come after the setEnabled calls above, because updateEnabled reads
		// jRadioButtonDefFileSelect.isEnabled to decide whether the definition CSV fields are
		// editable.
		updateEnabled();
		// Clears a true left from an earlier OK so a later cancel or window close is not mistaken
		// for acceptance.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	public boolean isOK() {
		// True only after OK passed checkValid; closing the window any other way leaves the value
		// that initialize or Cancel set, which is false.
		return isOK;
	}

	/**
	 * 開いているシェープファイル の場合true
	 * @return boolean
	 */
	public boolean isTargetOpened() {
		// The two target radios share a ButtonGroup, so false here means the folder target is
		// selected.
		return jRadioButtonTargetOpened.isSelected();
	}

	/**
	 * すべてのファイル の場合true
	 * @return boolean
	 */
	public boolean isFileAll() {
		// Only meaningful when the open-files target is chosen; with the folder target the radio
		// is disabled but keeps its last selection.
		return jRadioButtonFileAll.isSelected();
	}

	/**
	 * シェープファイルの入力フォルダ
	 * @return String
	 */
	public String getInputFolderName() {
		return jTextFieldInputFolder.getText();
	}

	/**
	 * 子フォルダ、孫フォルダも処理する の場合true
	 * @return boolean
	 */
	public boolean isChildFolder() {
		return jCheckBoxChildFolder.isSelected();
	}

	/**
	 * 標準の定義ファイル の場合true
	 * @return boolean
	 */
	boolean isDefFileDefault() {
		// Reads the selection alone, without isEnabled, so in basic mode it still reports whatever
		// the restored setting chose.
		return jRadioButtonDefFileDefault.isSelected();
	}

	/**
	 * 品質定義部のCSVファイル
	 * @return String
	 */
	String getDefFileMain() {
		return jTextFieldDefFileMain.getText();
	}

	/**
	 * コード地物別定義のCSVファイル
	 * @return String
	 */
	String getDefFileCodeFeature() {
		return jTextFieldDefFileCodeFeature.getText();
	}

	/**
	 * コード一般のCSVファイル
	 * @return String
	 */
	String getDefFileCodeGeneral() {
		return jTextFieldDefFileCodeGeneral.getText();
	}

	/**
	 * ポリゴンの回転方向と面積ゼロ の場合true
	 * @return boolean
	 */
	boolean isPolygonRotation() {
		// Unlike isFormat, isRectArea and isCodeDomain, the remaining format and topology getters
		// ignore the enabled state and return the checkbox selection as it is.
		return jCheckBoxPolygonRotation.isSelected();
	}

	/**
	 * ポリゴンの始終点不一致 の場合true
	 * @return boolean
	 */
	boolean isPolygonClosed() {
		return jCheckBoxPolygonClosed.isSelected();
	}

	/**
	 * 構成点数と長さゼロ の場合true
	 * @return boolean
	 */
	boolean isPointCount() {
		return jCheckBoxPointCount.isSelected();
	}

	/**
	 * 線のねじれ 自己交差 の場合true
	 * @return boolean
	 */
	boolean isSelfIntersection() {
		return jCheckBoxSelfIntersection.isSelected();
	}

	/**
	 * 自己交差とみなす距離(メートル)
	 * @return double
	 */
	double getSelfIntersectionClearance() {
		// Parsed again on every call; after a successful OK, checkValid has already run
		// checkDouble on this field.
		return StringUtil.parseDouble(jTextFieldSelfIntersectionClearance.getText());
	}

	/**
	 * 線のねじれ 微小線分 の場合true
	 * @return boolean
	 */
	boolean isShortSegment() {
		return jCheckBoxShortSegment.isSelected();
	}

	/**
	 * 微小線分の長さ(メートル)
	 * @return double
	 */
	double getShortSegmentLength() {
		return StringUtil.parseDouble(jTextFieldShortSegmentLength.getText());
	}

	/**
	 * 線のねじれ トゲ の場合true
	 * @return boolean
	 */
	boolean isSharp() {
		return jCheckBoxSharp.isSelected();
	}

	/**
	 * トゲの幅(メートル)
	 * @return double
	 */
	double getSharpLength() {
		return StringUtil.parseDouble(jTextFieldSharpLength.getText());
	}

	/**
	 * 線のねじれ スイッチバック の場合true
	 * @return boolean
	 */
	boolean isSwitchback() {
		return jCheckBoxSwitchback.isSelected();
	}

	/**
	 * 微小ポリゴン の場合true
	 * @return boolean
	 */
	boolean isSmallPolygon() {
		return jCheckBoxSmallPolygon.isSelected();
	}

	/**
	 * 微小ポリゴンの面積がこれ未満(平方メートル)
	 * @return double
	 */
	double getSmallPolygonArea() {
		return StringUtil.parseDouble(jTextFieldSmallPolygonArea.getText());
	}

	/**
	 * ポリゴンの内角 の場合true
	 * @return boolean
	 */
	boolean isInteriorAngle() {
		return jCheckBoxInteriorAngle.isSelected();
	}

	/**
	 * マルチパート の場合true
	 * @return boolean
	 */
	boolean isMultiPart() {
		return jCheckBoxMultiPart.isSelected();
	}

	/**
	 * 二重取得 の場合true
	 * @return boolean
	 */
	public boolean isDuplicateCheck() {
		return jCheckBoxDuplicateCheck.isSelected();
	}

	/**
	 * OKリストのCSVファイル
	 * @return String
	 */
	public String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Runs the checks in order and stops at the first failure, each helper having already
		// shown its own warning. Every threshold field is checked even when its checkbox is off,
		// so an invalid number blocks OK regardless.
		if (!SwingUtil.checkDouble(menuName, "自己交差とみなす距離(メートル)", jTextFieldSelfIntersectionClearance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "微小線分の長さ(メートル)", jTextFieldShortSegmentLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "トゲの角度がこれ以下(度)", jTextFieldSharpAngle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "トゲの幅(メートル)", jTextFieldSharpLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "スイッチバックの角度がこれ以下(度)", jTextFieldSwitchbackAngle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "微小ポリゴンの面積がこれ未満(平方メートル)", jTextFieldSmallPolygonArea)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "内角がこれ未満(度)", jTextFieldInteriorAngle)) {
			return false;
		}
		// A folder is required only for the folder target; the open-files target ignores the
		// folder text entirely.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "シェープファイルの入力フォルダ", jTextFieldInputFolder)) {
			return false;
		}
		// Selection is required only for open files plus "選択したファイル"; with all files, an empty
		// selection is fine.
		if (jRadioButtonTargetOpened.isSelected() && jRadioButtonFileSelect.isSelected() && jListFileName.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "ファイルが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Only the main quality-definition CSV must be filled when a user-chosen definition
		// applies; the code-feature and code-general CSV fields are never checked here.
		if (jRadioButtonDefFileSelect.isEnabled() && jRadioButtonDefFileSelect.isSelected()) {
			if (!SwingUtil.checkString(menuName, "品質定義部のCSVファイル", jTextFieldDefFileMain)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	public void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. Example: parent at (100, 50) sized
		// 800x600 and dialog 400x300 gives an offset of (200, 150), so the dialog lands at (300,
		// 200). It relies on getSize, so it should run after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped to the range 0 to screen width minus dialog width; if the dialog is wider than
		// the screen, the min goes negative and max brings it back to 0, so the left edge stays
		// visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a validation failure the dialog stays open with the user's input untouched, and
		// nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Only OK writes the default settings store, so values left by Cancel are not remembered
		// for the next opening.
		updateIni(false, null);
		isOK = true;
		// Dispose ends the modal show and returns control to the caller, which then sees isOK as
		// true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so the next constructor or settings read gets the values from the
		// last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed; the dialog stays open either way, and the
		// default store is left alone.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values overwrite the controls right away. Like the constructor load, this does
		// not call updateEnabled, so enablement reflects the radios only after the next radio
		// click or initialize.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * コンポーネントの有効・無効を更新します
	 */
	private void updateEnabled() {
		// Derives every dependent enabled state from the current radio selections; it is called
		// from the radio listeners and from initialize.
		boolean isOpened = jRadioButtonTargetOpened.isSelected();
		jRadioButtonFileAll.setEnabled(isOpened);
		jRadioButtonFileSelect.setEnabled(isOpened);
		// The list is editable only when the open-files target and the select option are both
		// chosen.
		jListFileName.setEnabled(isOpened && jRadioButtonFileSelect.isSelected());
		jTextFieldInputFolder.setEnabled(!isOpened);
		jButtonInputFolder.setEnabled(!isOpened);
		jCheckBoxChildFolder.setEnabled(!isOpened);
		// Because this tests isEnabled as well as the selection, the definition CSV fields stay
		// disabled in basic mode even if "指定した定義ファイル" is restored as selected.
		boolean isDefFile = jRadioButtonDefFileSelect.isEnabled() && jRadioButtonDefFileSelect.isSelected();
		jTextFieldDefFileMain.setEnabled(isDefFile);
		jTextFieldDefFileCodeFeature.setEnabled(isDefFile);
		jTextFieldDefFileCodeGeneral.setEnabled(isDefFile);
	}

	/**
	 * 選択された開いているシェープファイル名
	 * @return Object[]
	 */
	public Object[] getSelectedFileNames() {
		// Returns the selected entries in list order as a new array, empty when nothing is
		// selected; the elements are the Strings placed by initialize.
		return jListFileName.getSelectedValuesList().toArray();
	}

	/**
	 * 主題属性の有無、データ型、桁数、小数 を検査する場合true
	 * @return boolean
	 */
	boolean isFormat() {
		// Requiring isEnabled makes this false in basic mode even when the checkbox is checked;
		// initialize sets that enabled state.
		return jCheckBoxFormat.isEnabled() && jCheckBoxFormat.isSelected();
	}

	/**
	 * 領域内座標 を検査する場合true
	 * @return boolean
	 */
	boolean isRectArea() {
		// Same rule as isFormat: counted only in special mode, where initialize enables the
		// checkbox.
		return jCheckBoxRectArea.isEnabled() && jCheckBoxRectArea.isSelected();
	}

	/**
	 * 属性の範囲 を検査する場合true
	 * @return boolean
	 */
	boolean isCodeDomain() {
		// Same rule as isFormat: counted only in special mode.
		return jCheckBoxCodeDomain.isEnabled() && jCheckBoxCodeDomain.isSelected();
	}

	/**
	 * トゲの角度(ラジアン)
	 * @return double
	 */
	double getSharpAngle() {
		// Converts the degrees typed in the field to radians, for example 10.0 to about 0.1745;
		// the length and area getters return the text's number unchanged.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldSharpAngle.getText()));
	}

	/**
	 * スイッチバックの角度(ラジアン)
	 * @return double
	 */
	double getSwitchbackAngle() {
		// Same degree-to-radian conversion as getSharpAngle, with the default of 10.0 giving about
		// 0.1745.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldSwitchbackAngle.getText()));
	}

	/**
	 * ポリゴンの内角(ラジアン)
	 * @return double
	 */
	double getInteriorAngle() {
		// Converts the field's degrees to radians even when the interior-angle check is off;
		// checkValid requires the field to pass checkPositiveDouble on OK.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldInteriorAngle.getText()));
	}
}
