/*
 * Builds a modal dialog that collects the settings for inspecting the FGD XML that is open or
 * stored in a folder, including which checks to run and the tolerances they use. The constructor
 * builds the components in jbInit, then restores saved settings through updateIni, then packs the
 * window. The caller shows the dialog, waits for it to close, checks isOK and then reads the
 * getters. The center area has two BoxLayout columns of titled sections. A scrolling
 * FGDInspectTypePanel on the east side holds the per-type settings. The dialog saves and loads
 * that panel's settings through the same DialogInit, and the per-type getters at the end forward
 * their calls to it. OK validates the inputs, saves the settings and closes the dialog; Cancel
 * closes it without saving.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
 * 基盤地図情報XML検査 の ダイアログ
 */
class FGDInspectDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the name given to each new DialogInit, the title of validation
	 * warnings and the name passed to the settings file choosers.
	 */
	private String menuName;
	/**
	 * Provides the land frame used as the parent of the file choosers and the land report used
	 * when reading or saving a chosen settings file.
	 */
	private AppMediator appMediator;
	/**
	 * Created together with the dialog and shown inside the east scroll pane. Its settings are
	 * read and saved in the same updateIni pass as this dialog's own components, and the per-type
	 * getters delegate to it.
	 */
	private final FGDInspectTypePanel fgdInspectTypePanel = new FGDInspectTypePanel();

	/**
	 * Set true only by processButtonOk, after checkValid passes and the settings are saved.
	 * Closing the window from its title bar runs no handler, so a reused dialog keeps its old
	 * value until initialize clears it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelCenterColumn0 = new JPanel();
	private final JPanel jPanelCenterColumn1 = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetOpened = new JRadioButton("読み込んでいる基盤地図情報XML");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ内の基盤地図情報XML");
	private final JTextField jTextFieldInputFolder = new JTextField(30);
	private final JButton jButtonInputFolder = new JButton("選択...");
	private final JPanel jPanelInputFolder = new JPanel();
	private final JCheckBox jCheckBoxTransform = new JCheckBox("フォルダのXMLを平面直角座標系に変換する");
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JTextField jTextFieldOkListCsv = new JTextField(30);
	private final JButton jButtonOkListCsv = new JButton("選択...");
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxLackAttr = new JCheckBox("必要な要素が欠けている地物");
	private final JCheckBox jCheckBoxElemValue = new JCheckBox("列挙型で定義されている値以外の属性値");
	private final JCheckBox jCheckBoxFeatureID = new JCheckBox("地物IDの重複");
	private final JCheckBox jCheckBoxSameUUID = new JCheckBox("地物のUUIDの重複");
	private final JCheckBox jCheckBoxMetaEdit = new JCheckBox("出典メタデータと編集実施フラグの組み合わせ");
	private final JCheckBox jCheckBoxAltitude3 = new JCheckBox("標高値の小数点以下桁数が3以上");
	private final JCheckBox jCheckBoxNameHasReturn = new JCheckBox("名称が改行を含む");
	private final JCheckBox jCheckBoxAdminCode5 = new JCheckBox("行政コードが5桁以外");
	private final JCheckBox jCheckBoxMatchCodes = new JCheckBox("CSVファイルとの不一致");
	private final JTextField jTextFieldMatchCodes = new JTextField(30);
	private final JButton jButtonMatchCodes = new JButton("選択...");
	private final JPanel jPanelMatchCodes = new JPanel();
	private final JCheckBox jCheckBoxDuplicateCheck = new JCheckBox("二重取得");
	private final JCheckBox jCheckBoxMultiPart = new JCheckBox("マルチパート");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSelfIntersection = new JCheckBox("自己交差");
	private final JTextField jTextFieldSelfIntersectionClearance = new JTextField(10);
	private final JPanel jPanelSelfIntersectionClearance = new JPanel();
	private final JCheckBox jCheckBoxSharp = new JCheckBox("トゲ");
	private final JTextField jTextFieldSharpAngle = new JTextField(10);
	private final JPanel jPanelSharpAngle = new JPanel();
	private final JTextField jTextFieldSharpLength = new JTextField(10);
	private final JPanel jPanelSharpLength = new JPanel();
	private final JCheckBox jCheckBoxSwitchback = new JCheckBox("スイッチバック");
	private final JTextField jTextFieldSwitchbackAngle = new JTextField(10);
	private final JPanel jPanelSwitchbackAngle = new JPanel();
	private final JCheckBox jCheckBoxShortSegment = new JCheckBox("微小線分");
	private final JTextField jTextFieldShortSegmentLength = new JTextField(10);
	private final JPanel jPanelShortSegmentLength = new JPanel();
	private final JCheckBox jCheckBoxSmallPolygon = new JCheckBox("微小ポリゴン");
	private final JTextField jTextFieldSmallPolygonArea = new JTextField(10);
	private final JPanel jPanelSmallPolygonArea = new JPanel();
	private final JCheckBox jCheckBoxPolygonInitTerm = new JCheckBox("ポリゴンの始点終点が一致しない");
	private final JCheckBox jCheckBoxPolygonVertex = new JCheckBox("ポリゴンの構成点数が3点以下");
	private final JCheckBox jCheckBoxInteriorOverlap = new JCheckBox("interiorの重なり");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxPolygonAdmArea1 = new JCheckBox("行政区画 (頂点と中点)");
	private final JCheckBox jCheckBoxPolygonAdmArea2 = new JCheckBox("行政区画 (線分)");
	private final JCheckBox jCheckBoxPolygonSBArea1 = new JCheckBox("街区域 (頂点と中点)");
	private final JCheckBox jCheckBoxPolygonSBArea2 = new JCheckBox("街区域 (線分)");
	private final JCheckBox jCheckBoxPolygonWA1 = new JCheckBox("水域 (頂点と中点)");
	private final JCheckBox jCheckBoxPolygonWA2 = new JCheckBox("水域 (線分)");
	private final JCheckBox jCheckBoxPolygonBldA1 = new JCheckBox("建築物 (頂点と中点)");
	private final JCheckBox jCheckBoxPolygonBldA2 = new JCheckBox("建築物 (線分)");
	private final JCheckBox jCheckBoxPolygonRdArea1 = new JCheckBox("道路域 (頂点と中点)");
	private final JCheckBox jCheckBoxPolygonRdArea2 = new JCheckBox("道路域 (線分)");
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxIntersectionMain = new JCheckBox("地物の交差 (種別ごとの設定)");
	private final JCheckBox jCheckBoxIntersectionBldLRdEdg = new JCheckBox("建築物の外周線と道路との交差");
	private final JCheckBox jCheckBoxIntersectionBldARdEdg = new JCheckBox("建築物と道路縁との交差");
	private final JCheckBox jCheckBoxIntersectionRdEdgRdCompt = new JCheckBox("道路縁と道路構成線の交差");
	private final JCheckBox jCheckBoxIntersectionIgnoreVisibleFlagOne = new JCheckBox("上の3つは[可視フラグ]が0の地物を除く");
	private final JCheckBox jCheckBoxMatchAdmAreaPt = new JCheckBox("行政区画・町字と代表点の一致");
	private final JCheckBox jCheckBoxMatchAdmCommBdry = new JCheckBox("行政区画界線と町字界線の一致");
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxOpenMain = new JCheckBox("端点間の隙間 (種別ごとの設定)");
	private final JCheckBox jCheckBoxShortMain = new JCheckBox("短い区間 (種別ごとの設定)");
	private final JCheckBox jCheckBoxOutMain = new JCheckBox("行政区画外の地物 (種別ごとの設定)");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDInspectDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed, and construction continues with whatever components
		// were added before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, which fills the coordinate-system combo box. Saved selections and
		// texts then replace the hard-coded defaults set there.
		updateIni(true, null);
		// Packs after loading so the window size reflects the restored values; the east scroll
		// pane keeps its fixed preferred size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes setVisible(true) block the caller until one of the button handlers calls
		// dispose.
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
				DialogHelp.processHelp("FGDInspectDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);

		// Two columns of equal width. Column 0 gets the target, logical-consistency and
		// polygon-boundary sections; column 1 gets the twist/polygon, intersection and gap
		// sections.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		jPanelCenterColumn0.setLayout(new BoxLayout(jPanelCenterColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelCenterColumn0);
		jPanelCenterColumn1.setLayout(new BoxLayout(jPanelCenterColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelCenterColumn1);
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpened);
		jPanelTarget.add(jRadioButtonTargetOpened);
		// This is only the default: updateIni may restore the folder option instead. The folder
		// field is then required by checkValid.
		jRadioButtonTargetOpened.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelTarget.add(jRadioButtonTargetFolder);
		jPanelInputFolder.setLayout(new BorderLayout(0, 0));
		jPanelInputFolder.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelInputFolder.add(jTextFieldInputFolder, BorderLayout.CENTER);
		jPanelInputFolder.add(jButtonInputFolder, BorderLayout.EAST);
		jButtonInputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldInputFolder, appMediator.getLandFrame());
			}
		});
		// On by default; the combo box below supplies the system number that getCoordNumber
		// returns for this conversion.
		jCheckBoxTransform.setSelected(true);
		// The item order set here is what getCoordNumber relies on when it adds 1 to the selected
		// index.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストのCSVファイル(省略可) "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOkListCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The five rows match the five components added below. A fixed-row GridLayout adds a
		// second column when more components than rows are added, so change this count with the
		// list.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelInputFolder);
		jPanelSection0.add(jCheckBoxTransform);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelSection0.add(jPanelOkListCsv);
		jPanelCenterColumn0.add(jPanelSection0);
		// Most logical-consistency checks start selected. The CSV-mismatch check starts
		// unselected, and its file field is required only when it is selected.
		jCheckBoxLackAttr.setSelected(true);
		jCheckBoxElemValue.setSelected(true);
		jCheckBoxFeatureID.setSelected(true);
		jCheckBoxSameUUID.setSelected(true);
		jCheckBoxMetaEdit.setSelected(true);
		jCheckBoxAltitude3.setSelected(true);
		jCheckBoxNameHasReturn.setSelected(true);
		jCheckBoxAdminCode5.setSelected(true);
		jPanelMatchCodes.setLayout(new BorderLayout(0, 0));
		jPanelMatchCodes.add(new JLabel("不一致を調べるCSVファイル "), BorderLayout.WEST);
		jPanelMatchCodes.add(jTextFieldMatchCodes, BorderLayout.CENTER);
		jPanelMatchCodes.add(jButtonMatchCodes, BorderLayout.EAST);
		jButtonMatchCodes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldMatchCodes, 0, appMediator.getLandFrame());
			}
		});
		jCheckBoxDuplicateCheck.setSelected(true);
		jCheckBoxMultiPart.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "論理一貫性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The twelve rows match the twelve components added: eleven checkboxes plus the CSV-file
		// row.
		jPanelSection1.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelSection1.add(jCheckBoxLackAttr);
		jPanelSection1.add(jCheckBoxElemValue);
		jPanelSection1.add(jCheckBoxFeatureID);
		jPanelSection1.add(jCheckBoxSameUUID);
		jPanelSection1.add(jCheckBoxMetaEdit);
		jPanelSection1.add(jCheckBoxAltitude3);
		jPanelSection1.add(jCheckBoxNameHasReturn);
		jPanelSection1.add(jCheckBoxAdminCode5);
		jPanelSection1.add(jCheckBoxMatchCodes);
		jPanelSection1.add(jPanelMatchCodes);
		jPanelSection1.add(jCheckBoxDuplicateCheck);
		jPanelSection1.add(jCheckBoxMultiPart);
		jPanelCenterColumn0.add(jPanelSection1);
		jCheckBoxSelfIntersection.setSelected(true);
		jPanelSelfIntersectionClearance.setLayout(new BorderLayout(0, 0));
		jPanelSelfIntersectionClearance.add(new JLabel("自己交差とみなす距離(m) "), BorderLayout.WEST);
		jPanelSelfIntersectionClearance.add(jTextFieldSelfIntersectionClearance, BorderLayout.CENTER);
		// Defaults for the tolerance fields follow, all in the units shown on their labels. The
		// two angles are entered in degrees and converted to radians by their getters.
		jTextFieldSelfIntersectionClearance.setText("0.0");
		jCheckBoxSharp.setSelected(true);
		jPanelSharpAngle.setLayout(new BorderLayout(0, 0));
		jPanelSharpAngle.add(new JLabel("トゲの角度がこれ以下(度) "), BorderLayout.WEST);
		jPanelSharpAngle.add(jTextFieldSharpAngle, BorderLayout.CENTER);
		jTextFieldSharpAngle.setText("5.0");
		jPanelSharpLength.setLayout(new BorderLayout(0, 0));
		jPanelSharpLength.add(new JLabel("トゲの幅(m) "), BorderLayout.WEST);
		jPanelSharpLength.add(jTextFieldSharpLength, BorderLayout.CENTER);
		jTextFieldSharpLength.setText("1.0");
		jCheckBoxSwitchback.setSelected(true);
		jPanelSwitchbackAngle.setLayout(new BorderLayout(0, 0));
		jPanelSwitchbackAngle.add(new JLabel("スイッチバックの角度がこれ以下(度) "), BorderLayout.WEST);
		jPanelSwitchbackAngle.add(jTextFieldSwitchbackAngle, BorderLayout.CENTER);
		jTextFieldSwitchbackAngle.setText("5.0");
		jCheckBoxShortSegment.setSelected(true);
		jPanelShortSegmentLength.setLayout(new BorderLayout(0, 0));
		jPanelShortSegmentLength.add(new JLabel("微小線分の長さ(m) "), BorderLayout.WEST);
		jPanelShortSegmentLength.add(jTextFieldShortSegmentLength, BorderLayout.CENTER);
		jTextFieldShortSegmentLength.setText("0.01");
		jCheckBoxSmallPolygon.setSelected(true);
		jPanelSmallPolygonArea.setLayout(new BorderLayout(0, 0));
		jPanelSmallPolygonArea.add(new JLabel("微小ポリゴンの面積がこれ未満(m2) "), BorderLayout.WEST);
		jPanelSmallPolygonArea.add(jTextFieldSmallPolygonArea, BorderLayout.CENTER);
		jTextFieldSmallPolygonArea.setText("0.1");
		jCheckBoxPolygonInitTerm.setSelected(true);
		jCheckBoxPolygonVertex.setSelected(true);
		jCheckBoxInteriorOverlap.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "線のねじれ・ポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The fourteen rows match the fourteen components added below. Adding a component without
		// raising the count would make GridLayout add columns; for example, 15 components in 14
		// rows give 2 columns.
		jPanelSection2.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSelfIntersection);
		jPanelSection2.add(jPanelSelfIntersectionClearance);
		jPanelSection2.add(jCheckBoxSharp);
		jPanelSection2.add(jPanelSharpAngle);
		jPanelSection2.add(jPanelSharpLength);
		jPanelSection2.add(jCheckBoxSwitchback);
		jPanelSection2.add(jPanelSwitchbackAngle);
		jPanelSection2.add(jCheckBoxShortSegment);
		jPanelSection2.add(jPanelShortSegmentLength);
		jPanelSection2.add(jCheckBoxSmallPolygon);
		jPanelSection2.add(jPanelSmallPolygonArea);
		jPanelSection2.add(jCheckBoxPolygonInitTerm);
		jPanelSection2.add(jCheckBoxPolygonVertex);
		jPanelSection2.add(jCheckBoxInteriorOverlap);
		jPanelCenterColumn1.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "ポリゴンと境界線の一致", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The ten checkboxes here start unselected, since no setSelected call is made for them;
		// only saved settings can turn them on.
		jPanelSection3.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection3.add(jCheckBoxPolygonAdmArea1);
		jPanelSection3.add(jCheckBoxPolygonAdmArea2);
		jPanelSection3.add(jCheckBoxPolygonSBArea1);
		jPanelSection3.add(jCheckBoxPolygonSBArea2);
		jPanelSection3.add(jCheckBoxPolygonWA1);
		jPanelSection3.add(jCheckBoxPolygonWA2);
		jPanelSection3.add(jCheckBoxPolygonBldA1);
		jPanelSection3.add(jCheckBoxPolygonBldA2);
		jPanelSection3.add(jCheckBoxPolygonRdArea1);
		jPanelSection3.add(jCheckBoxPolygonRdArea2);
		jPanelCenterColumn0.add(jPanelSection3);
		// Only the first intersection checkbox starts selected. The three specific intersection
		// checks, the visible-flag option and the two match checks start off.
		jCheckBoxIntersectionMain.setSelected(true);
		jPanelSection4.setBorder(new TitledBorder(null, "交差・一致", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The seven rows match the seven checkboxes added below.
		jPanelSection4.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection4.add(jCheckBoxIntersectionMain);
		jPanelSection4.add(jCheckBoxIntersectionBldLRdEdg);
		jPanelSection4.add(jCheckBoxIntersectionBldARdEdg);
		jPanelSection4.add(jCheckBoxIntersectionRdEdgRdCompt);
		jPanelSection4.add(jCheckBoxIntersectionIgnoreVisibleFlagOne);
		jPanelSection4.add(jCheckBoxMatchAdmAreaPt);
		jPanelSection4.add(jCheckBoxMatchAdmCommBdry);
		jPanelCenterColumn1.add(jPanelSection4);
		// The gap and short-section checks start selected; the outside-administrative-area check
		// starts off.
		jCheckBoxOpenMain.setSelected(true);
		jCheckBoxShortMain.setSelected(true);
		jPanelSection5.setBorder(new TitledBorder(null, "隙間・短い区間・行政区画外", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection5.add(jCheckBoxOpenMain);
		jPanelSection5.add(jCheckBoxShortMain);
		jPanelSection5.add(jCheckBoxOutMain);
		jPanelCenterColumn1.add(jPanelSection5);
		JScrollPane jScrollPaneType = new JScrollPane(fgdInspectTypePanel);
		jScrollPaneType.setBorder(new TitledBorder(null, "種別ごとの設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The fixed preferred size makes the per-type panel scroll inside a 560x400 area rather
		// than stretching the dialog to the panel's full size.
		jScrollPaneType.setPreferredSize(new Dimension(560, 400));
		getContentPane().add(jScrollPaneType, BorderLayout.EAST);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on each call, so reading and saving never share state
		// between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file uses the dialog's own settings storage, as the constructor and OK do; a
			// non-null file comes from the Open settings or Save settings choosers.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string key links a component to its saved entry. The keys must be unique within
		// this method and must not change, or values saved earlier will not be matched.
		dialogInit.updateIni(jRadioButtonTargetOpened, "jRadioButtonTargetOpened", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jTextFieldInputFolder, "jTextFieldInputFolder", isRead);
		dialogInit.updateIni(jCheckBoxTransform, "jCheckBoxTransform", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		dialogInit.updateIni(jCheckBoxLackAttr, "jCheckBoxLackAttr", isRead);
		dialogInit.updateIni(jCheckBoxElemValue, "jCheckBoxElemValue", isRead);
		dialogInit.updateIni(jCheckBoxFeatureID, "jCheckBoxFeatureID", isRead);
		dialogInit.updateIni(jCheckBoxSameUUID, "jCheckBoxSameUUID", isRead);
		dialogInit.updateIni(jCheckBoxMetaEdit, "jCheckBoxMetaEdit", isRead);
		dialogInit.updateIni(jCheckBoxAltitude3, "jCheckBoxAltitude3", isRead);
		dialogInit.updateIni(jCheckBoxNameHasReturn, "jCheckBoxNameHasReturn", isRead);
		dialogInit.updateIni(jCheckBoxAdminCode5, "jCheckBoxAdminCode5", isRead);
		dialogInit.updateIni(jCheckBoxMatchCodes, "jCheckBoxMatchCodes", isRead);
		dialogInit.updateIni(jTextFieldMatchCodes, "jTextFieldMatchCodes", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateCheck, "jCheckBoxDuplicateCheck", isRead);
		dialogInit.updateIni(jCheckBoxMultiPart, "jCheckBoxMultiPart", isRead);
		dialogInit.updateIni(jCheckBoxSelfIntersection, "jCheckBoxSelfIntersection", isRead);
		dialogInit.updateIni(jTextFieldSelfIntersectionClearance, "jTextFieldSelfIntersectionClearance", isRead);
		dialogInit.updateIni(jCheckBoxSharp, "jCheckBoxSharp", isRead);
		dialogInit.updateIni(jTextFieldSharpAngle, "jTextFieldSharpAngle", isRead);
		dialogInit.updateIni(jTextFieldSharpLength, "jTextFieldSharpLength", isRead);
		dialogInit.updateIni(jCheckBoxSwitchback, "jCheckBoxSwitchback", isRead);
		dialogInit.updateIni(jTextFieldSwitchbackAngle, "jTextFieldSwitchbackAngle", isRead);
		dialogInit.updateIni(jCheckBoxShortSegment, "jCheckBoxShortSegment", isRead);
		dialogInit.updateIni(jTextFieldShortSegmentLength, "jTextFieldShortSegmentLength", isRead);
		dialogInit.updateIni(jCheckBoxSmallPolygon, "jCheckBoxSmallPolygon", isRead);
		dialogInit.updateIni(jTextFieldSmallPolygonArea, "jTextFieldSmallPolygonArea", isRead);
		dialogInit.updateIni(jCheckBoxPolygonInitTerm, "jCheckBoxPolygonInitTerm", isRead);
		dialogInit.updateIni(jCheckBoxPolygonVertex, "jCheckBoxPolygonVertex", isRead);
		dialogInit.updateIni(jCheckBoxInteriorOverlap, "jCheckBoxInteriorOverlap", isRead);
		dialogInit.updateIni(jCheckBoxPolygonAdmArea1, "jCheckBoxPolygonAdmArea1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonAdmArea2, "jCheckBoxPolygonAdmArea2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonSBArea1, "jCheckBoxPolygonSBArea1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonSBArea2, "jCheckBoxPolygonSBArea2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonWA1, "jCheckBoxPolygonWA1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonWA2, "jCheckBoxPolygonWA2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonBldA1, "jCheckBoxPolygonBldA1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonBldA2, "jCheckBoxPolygonBldA2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRdArea1, "jCheckBoxPolygonRdArea1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRdArea2, "jCheckBoxPolygonRdArea2", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionMain, "jCheckBoxIntersectionMain", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionBldLRdEdg, "jCheckBoxIntersectionBldLRdEdg", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionBldARdEdg, "jCheckBoxIntersectionBldARdEdg", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionRdEdgRdCompt, "jCheckBoxIntersectionRdEdgRdCompt", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionIgnoreVisibleFlagOne, "jCheckBoxIntersectionIgnoreVisibleFlagOne", isRead);
		dialogInit.updateIni(jCheckBoxMatchAdmAreaPt, "jCheckBoxMatchAdmAreaPt", isRead);
		dialogInit.updateIni(jCheckBoxMatchAdmCommBdry, "jCheckBoxMatchAdmCommBdry", isRead);
		dialogInit.updateIni(jCheckBoxOpenMain, "jCheckBoxOpenMain", isRead);
		dialogInit.updateIni(jCheckBoxShortMain, "jCheckBoxShortMain", isRead);
		dialogInit.updateIni(jCheckBoxOutMain, "jCheckBoxOutMain", isRead);
		// The per-type panel reads or writes through the same DialogInit, and it must do so before
		// the save below so that its values are included in the file.
		fgdInspectTypePanel.updateIni(dialogInit, isRead);
		// Saving happens only after every component and the per-type panel have been passed to
		// updateIni, so one write holds the full state.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call this before showing a reused dialog, so that closing it from the title bar does not
		// report an earlier OK.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 読み込んでいる基盤地図情報XML の場合true
	 * @return boolean
	 */
	boolean isTargetOpened() {
		// When this returns false, the folder option is selected, and getInputFolderName holds a
		// path that checkValid has verified.
		return jRadioButtonTargetOpened.isSelected();
	}

	/**
	 * 入力フォルダ
	 * @return String
	 */
	String getInputFolderName() {
		return jTextFieldInputFolder.getText();
	}

	/**
	 * フォルダのXMLを平面直角座標系に変換する の場合true
	 * @return boolean
	 */
	boolean isTransform() {
		return jCheckBoxTransform.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Turns the zero-based combo index into a one-based system number: index 0 gives 1, and
		// index 8 gives 9. With no selection, getSelectedIndex returns -1, so this returns 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * OKリストのCSVファイル(省略可)
	 * @return String
	 */
	String getOkListCsv() {
		// Not checked by checkValid, so the result may be an empty string.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 必要な要素が欠けている地物 の場合true
	 * @return boolean
	 */
	boolean isLackAttr() {
		return jCheckBoxLackAttr.isSelected();
	}

	/**
	 * 列挙型で定義されている値以外の属性値 の場合true
	 * @return boolean
	 */
	boolean isElemValue() {
		return jCheckBoxElemValue.isSelected();
	}

	/**
	 * 地物IDの重複 の場合true
	 * @return boolean
	 */
	boolean isFeatureID() {
		return jCheckBoxFeatureID.isSelected();
	}

	/**
	 * 地物のUUIDの重複 の場合true
	 * @return boolean
	 */
	boolean isSameUUID() {
		return jCheckBoxSameUUID.isSelected();
	}

	/**
	 * 出典メタデータと編集実施フラグの組み合わせ の場合true
	 * @return boolean
	 */
	boolean isMetaEdit() {
		return jCheckBoxMetaEdit.isSelected();
	}

	/**
	 * 標高値の小数点以下桁数が3以上 の場合true
	 * @return boolean
	 */
	boolean isAltitude3() {
		return jCheckBoxAltitude3.isSelected();
	}

	/**
	 * 名称が改行を含む の場合true
	 * @return boolean
	 */
	boolean isNameHasReturn() {
		return jCheckBoxNameHasReturn.isSelected();
	}

	/**
	 * 行政コードが5桁以外 の場合true
	 * @return boolean
	 */
	boolean isAdminCode5() {
		return jCheckBoxAdminCode5.isSelected();
	}

	/**
	 * CSVファイルとの不一致 の場合true
	 * @return boolean
	 */
	boolean isMatchCodes() {
		return jCheckBoxMatchCodes.isSelected();
	}

	/**
	 * 不一致を調べるCSVファイル
	 * @return String
	 */
	String getMatchCodes() {
		// Checked by checkValid only while the CSV-mismatch checkbox is selected, so with the box
		// cleared this may be empty.
		return jTextFieldMatchCodes.getText();
	}

	/**
	 * 二重取得 の場合true
	 * @return boolean
	 */
	boolean isDuplicateCheck() {
		return jCheckBoxDuplicateCheck.isSelected();
	}

	/**
	 * マルチパート の場合true
	 * @return boolean
	 */
	boolean isMultiPart() {
		return jCheckBoxMultiPart.isSelected();
	}

	/**
	 * 自己交差 の場合true
	 * @return boolean
	 */
	boolean isSelfIntersection() {
		return jCheckBoxSelfIntersection.isSelected();
	}

	/**
	 * 自己交差とみなす距離(m)
	 * @return double
	 */
	double getSelfIntersectionClearance() {
		// The numeric fields are validated only when OK is pressed. Read these getters only after
		// isOK returns true.
		return StringUtil.parseDouble(jTextFieldSelfIntersectionClearance.getText());
	}

	/**
	 * トゲ の場合true
	 * @return boolean
	 */
	boolean isSharp() {
		return jCheckBoxSharp.isSelected();
	}

	/**
	 * トゲの角度(ラジアン)
	 * @return double
	 */
	double getSharpAngle() {
		// Converts the degrees typed in the field to radians: the default 5.0 degrees becomes 5 *
		// pi / 180, about 0.0873.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldSharpAngle.getText()));
	}

	/**
	 * トゲの幅(m)
	 * @return double
	 */
	double getSharpLength() {
		return StringUtil.parseDouble(jTextFieldSharpLength.getText());
	}

	/**
	 * スイッチバック の場合true
	 * @return boolean
	 */
	boolean isSwitchback() {
		return jCheckBoxSwitchback.isSelected();
	}

	/**
	 * スイッチバックの角度(ラジアン)
	 * @return double
	 */
	double getSwitchbackAngle() {
		// Returns radians, like getSharpAngle: typing 90 gives pi / 2, about 1.5708.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldSwitchbackAngle.getText()));
	}

	/**
	 * 微小線分 の場合true
	 * @return boolean
	 */
	boolean isShortSegment() {
		return jCheckBoxShortSegment.isSelected();
	}

	/**
	 * 微小線分の長さ(m)
	 * @return double
	 */
	double getShortSegmentLength() {
		return StringUtil.parseDouble(jTextFieldShortSegmentLength.getText());
	}

	/**
	 * 微小ポリゴン の場合true
	 * @return boolean
	 */
	boolean isSmallPolygon() {
		return jCheckBoxSmallPolygon.isSelected();
	}

	/**
	 * 微小ポリゴンの面積がこれ未満(m2)
	 * @return double
	 */
	double getSmallPolygonArea() {
		return StringUtil.parseDouble(jTextFieldSmallPolygonArea.getText());
	}

	/**
	 * ポリゴンの始点終点が一致しない の場合true
	 * @return boolean
	 */
	boolean isPolygonInitTerm() {
		return jCheckBoxPolygonInitTerm.isSelected();
	}

	/**
	 * ポリゴンの構成点数が3点以下 の場合true
	 * @return boolean
	 */
	boolean isPolygonVertex() {
		return jCheckBoxPolygonVertex.isSelected();
	}

	/**
	 * interiorの重なり の場合true
	 * @return boolean
	 */
	boolean isInteriorOverlap() {
		return jCheckBoxInteriorOverlap.isSelected();
	}

	/**
	 * 行政区画 (頂点と中点) の場合true
	 * @return boolean
	 */
	boolean isPolygonAdmArea1() {
		return jCheckBoxPolygonAdmArea1.isSelected();
	}

	/**
	 * 行政区画 (線分) の場合true
	 * @return boolean
	 */
	boolean isPolygonAdmArea2() {
		return jCheckBoxPolygonAdmArea2.isSelected();
	}

	/**
	 * 街区域 (頂点と中点) の場合true
	 * @return boolean
	 */
	boolean isPolygonSBArea1() {
		return jCheckBoxPolygonSBArea1.isSelected();
	}

	/**
	 * 街区域 (線分) の場合true
	 * @return boolean
	 */
	boolean isPolygonSBArea2() {
		return jCheckBoxPolygonSBArea2.isSelected();
	}

	/**
	 * 水域 (頂点と中点) の場合true
	 * @return boolean
	 */
	boolean isPolygonWA1() {
		return jCheckBoxPolygonWA1.isSelected();
	}

	/**
	 * 水域 (線分) の場合true
	 * @return boolean
	 */
	boolean isPolygonWA2() {
		return jCheckBoxPolygonWA2.isSelected();
	}

	/**
	 * 建築物 (頂点と中点) の場合true
	 * @return boolean
	 */
	boolean isPolygonBldA1() {
		return jCheckBoxPolygonBldA1.isSelected();
	}

	/**
	 * 建築物 (線分) の場合true
	 * @return boolean
	 */
	boolean isPolygonBldA2() {
		return jCheckBoxPolygonBldA2.isSelected();
	}

	/**
	 * 道路域 (頂点と中点) の場合true
	 * @return boolean
	 */
	boolean isPolygonRdArea1() {
		return jCheckBoxPolygonRdArea1.isSelected();
	}

	/**
	 * 道路域 (線分) の場合true
	 * @return boolean
	 */
	boolean isPolygonRdArea2() {
		return jCheckBoxPolygonRdArea2.isSelected();
	}

	/**
	 * 地物の交差 (種別ごとの設定) の場合true
	 * @return boolean
	 */
	boolean isIntersectionMain() {
		return jCheckBoxIntersectionMain.isSelected();
	}

	/**
	 * 建築物の外周線と道路との交差 の場合true
	 * @return boolean
	 */
	boolean isIntersectionBldLRdEdg() {
		return jCheckBoxIntersectionBldLRdEdg.isSelected();
	}

	/**
	 * 建築物と道路縁との交差 の場合true
	 * @return boolean
	 */
	boolean isIntersectionBldARdEdg() {
		return jCheckBoxIntersectionBldARdEdg.isSelected();
	}

	/**
	 * 道路縁と道路構成線の交差 の場合true
	 * @return boolean
	 */
	boolean isIntersectionRdEdgRdCompt() {
		return jCheckBoxIntersectionRdEdgRdCompt.isSelected();
	}

	/**
	 * 上の3つは[可視フラグ]が0の地物を除く の場合true
	 * @return boolean
	 */
	boolean isIntersectionIgnoreVisibleFlagOne() {
		return jCheckBoxIntersectionIgnoreVisibleFlagOne.isSelected();
	}

	/**
	 * 行政区画・町字と代表点の一致 の場合true
	 * @return boolean
	 */
	boolean isMatchAdmAreaPt() {
		return jCheckBoxMatchAdmAreaPt.isSelected();
	}

	/**
	 * 行政区画界線と町字界線の一致 の場合true
	 * @return boolean
	 */
	boolean isMatchAdmCommBdry() {
		return jCheckBoxMatchAdmCommBdry.isSelected();
	}

	/**
	 * 端点間の隙間 (種別ごとの設定) の場合true
	 * @return boolean
	 */
	boolean isOpenMain() {
		return jCheckBoxOpenMain.isSelected();
	}

	/**
	 * 短い区間 (種別ごとの設定) の場合true
	 * @return boolean
	 */
	boolean isShortMain() {
		return jCheckBoxShortMain.isSelected();
	}

	/**
	 * 行政区画外の地物 (種別ごとの設定) の場合true
	 * @return boolean
	 */
	boolean isOutMain() {
		return jCheckBoxOutMain.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and return at the first failure, so each press of OK shows at
		// most one warning. The clearance and the short-segment length go through checkDouble,
		// while the angles, the sharp-point width and the polygon area go through
		// checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "自己交差とみなす距離(m)", jTextFieldSelfIntersectionClearance)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "トゲの角度がこれ以下(度)", jTextFieldSharpAngle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "トゲの幅(m)", jTextFieldSharpLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "スイッチバックの角度がこれ以下(度)", jTextFieldSwitchbackAngle)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "微小線分の長さ(m)", jTextFieldShortSegmentLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "微小ポリゴンの面積がこれ未満(m2)", jTextFieldSmallPolygonArea)) {
			return false;
		}
		// The folder path is required only when the folder option is selected. With the open-XML
		// option selected, an empty path passes.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldInputFolder)) {
			return false;
		}
		// The CSV path is required only when its checkbox is selected. The OK-list CSV is never
		// checked here.
		if (jCheckBoxMatchCodes.isSelected() && !SwingUtil.checkString(menuName, "不一致を調べるCSVファイル", jTextFieldMatchCodes)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left corner by half the size difference between parent and
		// dialog. A parent at (0, 0) sized 1200x800 and a dialog sized 1000x700 give (100, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog does not run off the right or bottom edge. When the
		// dialog is larger than the screen, the upper bound is negative, and max pins the
		// coordinate to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns early and leaves the dialog open; nothing is saved and isOK is
		// unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted values, including the per-type panel's, so that the next
		// constructor's updateIni restores them.
		updateIni(false, null);
		// Set before dispose, so that when the blocked setVisible call returns, the caller sees
		// true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel, so this session's edits are lost the next time the dialog is
		// built.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was dismissed; in that case nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reading from a file only updates the components and the per-type panel. These values
			// reach the dialog's own settings only if OK is pressed later.
			updateIni(true, file);
		}
	}

	/**
	 * 種別の交差を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isIntersectionType(int type) {
		// Like the other per-type getters below, this forwards directly to the per-type panel and
		// reads nothing from this dialog's own components.
		return fgdInspectTypePanel.isIntersectionType(type);
	}

	/**
	 * 種別の交差とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getIntersectionType(int type) {
		return fgdInspectTypePanel.getIntersectionType(type);
	}

	/**
	 * 種別の端点間の隙間・短い区間を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isOpenType(int type) {
		return fgdInspectTypePanel.isOpenType(type);
	}

	/**
	 * 種別の端点間の隙間とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getOpenType(int type) {
		return fgdInspectTypePanel.getOpenType(type);
	}

	/**
	 * 種別の短い区間とみなす長さ(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getShortType(int type) {
		return fgdInspectTypePanel.getShortType(type);
	}

	/**
	 * 種別の行政区画外を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isOutType(int type) {
		return fgdInspectTypePanel.isOutType(type);
	}

	/**
	 * 種別の行政区画外とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getOutType(int type) {
		return fgdInspectTypePanel.getOutType(type);
	}
}
