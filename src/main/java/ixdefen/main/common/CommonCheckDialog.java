/*
 * Builds a modal settings dialog for the logical consistency inspection. Check boxes switch each
 * check on or off, text fields hold distance and angle thresholds, and a radio pair picks either
 * all files or a subset chosen through a separate list selection dialog. The constructor lays out
 * the components and then loads the last saved settings over the built-in defaults. Pressing OK
 * validates the inputs, writes the settings back, sets the OK flag and closes; the caller then
 * reads the choices through the package-private getters, which read the live component state.
 * Settings can also be saved to or loaded from a user-chosen file while the dialog is open.
 */
package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 論理一貫性検査 の ダイアログ
 */
class CommonCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument to DialogInit and the list selection dialog, and
	 * as the title of every warning message and settings file dialog.
	 */
	private String menuName;
	/**
	 * Consulted only when settings are read from or written to a user-chosen file, where its
	 * getLandReport() result is passed to DialogInit.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving succeed; cancel and initialize
	 * clear it, so callers should check it after the modal setVisible call returns.
	 */
	private boolean isOK;
	/**
	 * Parent frame, possibly null, in which case the selection dialog is simply not centered; it
	 * is also passed to the output folder chooser.
	 */
	private JFrame jFrame;
	/**
	 * File names offered by the target selection dialog; the same array is passed each time that
	 * dialog is rebuilt or shown.
	 */
	private String[] fileNamesTarget;
	/** 対象ファイル指定用ダイアログ */
	private ListSelectionDialog listSelectionDialogTarget;
	/**
	 * Keeps exactly one of the two target radios selected; all files is the default until saved
	 * settings say otherwise.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべてのファイル");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("ファイルで指定");
	/**
	 * Enabled only while the select-by-file radio is chosen, as kept by updateEnabledTarget.
	 */
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelTarget = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JCheckBox jCheckBoxFormat = new JCheckBox("主題属性(属性の有無、データ型、桁数、小数)");
	private final JCheckBox jCheckBoxPolygonRotation = new JCheckBox("ポリゴンの回転方向と面積ゼロ");
	private final JCheckBox jCheckBoxPolygonClosed = new JCheckBox("ポリゴンの始終点不一致");
	private final JCheckBox jCheckBoxPointCount = new JCheckBox("構成点数と長さゼロ");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxRectArea = new JCheckBox("領域内座標");
	private final JCheckBox jCheckBoxCodeDomain = new JCheckBox("属性の範囲");
	private final JCheckBox jCheckBoxCompareCoord = new JCheckBox("座標の比較");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSelfIntersection = new JCheckBox("自己交差");
	/**
	 * Threshold fields keep raw text; the getters parse it on each call, and checkValid examines
	 * it only when OK is pressed.
	 */
	private final JTextField jTextFieldSelfIntersectionClearance = new JTextField();
	private final JPanel jPanelSelfIntersectionClearance = new JPanel();
	private final JCheckBox jCheckBoxSelfIntersectionIgnore99 = new JCheckBox("自己交差 陰線(IFLAG=1)とCD_HOJYO=99を除く");
	private final JCheckBox jCheckBoxShortSegment = new JCheckBox("微小線分");
	private final JTextField jTextFieldShortSegmentLength = new JTextField();
	private final JPanel jPanelShortSegmentLength = new JPanel();
	private final JCheckBox jCheckBoxShortSegmentIgnore99 = new JCheckBox("微小線分 CD_HOJYO=99を除く");
	private final JCheckBox jCheckBoxSharp = new JCheckBox("トゲ");
	private final JTextField jTextFieldSharpAngle = new JTextField();
	private final JPanel jPanelSharpAngle = new JPanel();
	private final JTextField jTextFieldSharpLength = new JTextField();
	private final JPanel jPanelSharpLength = new JPanel();
	private final JCheckBox jCheckBoxSharpIgnore99 = new JCheckBox("トゲ CD_HOJYO=99を除く");
	private final JCheckBox jCheckBoxSwitchback = new JCheckBox("スイッチバック");
	private final JTextField jTextFieldSwitchbackAngle = new JTextField();
	private final JPanel jPanelSwitchbackAngle = new JPanel();
	private final JCheckBox jCheckBoxSwitchbackIgnore99 = new JCheckBox("スイッチバック CD_HOJYO=99を除く");
	private final JCheckBox jCheckBoxKeyBend = new JCheckBox("鍵曲がり(道路縁)");
	private final JTextField jTextFieldKeyBendAngle = new JTextField();
	private final JPanel jPanelKeyBendAngle = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxAreaOverlap = new JCheckBox("エリアの重なり");
	private final JTextField jTextFieldAreaOverlapClearance = new JTextField();
	private final JPanel jPanelAreaOverlapClearance = new JPanel();
	private final JCheckBox jCheckBoxAreaOverlapIgnoreHidden = new JCheckBox("エリアの重なり 陰線(IFLAG=1)を除く");
	private final JCheckBox jCheckBoxSegmentIntersection = new JCheckBox("線交差");
	private final JTextField jTextFieldSegmentIntersectionClearance = new JTextField();
	private final JPanel jPanelSegmentIntersectionClearance = new JPanel();
	private final JCheckBox jCheckBoxSegmentIntersectionIgnoreHidden = new JCheckBox("線交差 陰線(IFLAG=1)を除く");
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxDuplicateCheck = new JCheckBox("二重取得");
	private final JCheckBox jCheckBoxDuplicateIgnoreHidden = new JCheckBox("陰線(IFLAG=1)を除く");
	private final JCheckBox jCheckBoxDuplicateIgnore99 = new JCheckBox("CD_HOJYO=99を除く");
	private final JCheckBox jCheckBoxDuplicateIgnore1112 = new JCheckBox("CD_HOJYO=11と12の組を除く");
	private final JCheckBox jCheckBoxDuplicateIgnoreDiff = new JCheckBox("属性(先頭の属性を除く)が異なる組を除く");
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxOutputFile = new JCheckBox("検査結果をフォルダに保存する");
	private final JTextField jTextFieldOutputFolder = new JTextField();
	private final JButton jButtonOutputFolder = new JButton("選択...");
	private final JPanel jPanelOutputFolder = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param fileNamesTarget 対象のファイル名
	 * @param appMediator AppMediator
	 * @param jFrame 親のフレーム
	 */
	CommonCheckDialog(String menuName, String[] fileNamesTarget, AppMediator appMediator, JFrame jFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.fileNamesTarget = fileNamesTarget;
		this.appMediator = appMediator;
		this.jFrame = jFrame;
		// A layout failure is only printed, so construction continues and the settings read below
		// still runs against whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading saved settings after jbInit lets them override the hard-coded defaults set
		// there; this read also creates listSelectionDialogTarget, which the select button,
		// checkValid and getSelectedFileNames rely on.
		updateIni(true, null);
		// Packing after the read sizes the window with the restored values already in the fields.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or cancel calls dispose, which is
		// when isOK and the getters give the final choices.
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
				DialogHelp.processHelp("CommonCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two columns with rows added as needed: the seven panels added below fill four rows left
		// to right, leaving the last cell empty.
		jPanelCenter.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelTarget.setBorder(new TitledBorder(null, "対象のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.addActionListener(e -> updateEnabledTarget());
		jRadioButtonTargetSelect.addActionListener(e -> updateEnabledTarget());
		jButtonSelectTarget.addActionListener(e -> processButtonSelectTarget());
		jPanelTarget.add(jRadioButtonTargetAll);
		// The empty label fills the cell beside the all-files radio so the select radio and its
		// button share the second row.
		jPanelTarget.add(new JLabel(""));
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonSelectTarget);
		jPanelCenter.add(jPanelTarget);
		// These defaults, like the setText values below, stand only when no saved value replaces
		// them in updateIni.
		jCheckBoxFormat.setSelected(true);
		jCheckBoxPolygonRotation.setSelected(true);
		jCheckBoxPolygonClosed.setSelected(true);
		jCheckBoxPointCount.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "フォーマット一貫性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must match the components added; a GridLayout with fixed rows adds columns
		// for extras, so a fifth check box here would give 4 rows by 2 columns.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jCheckBoxFormat);
		jPanelSection0.add(jCheckBoxPolygonRotation);
		jPanelSection0.add(jCheckBoxPolygonClosed);
		jPanelSection0.add(jCheckBoxPointCount);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxRectArea.setSelected(true);
		jCheckBoxCodeDomain.setSelected(true);
		jCheckBoxCompareCoord.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "定義域一貫性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxRectArea);
		jPanelSection1.add(jCheckBoxCodeDomain);
		jPanelSection1.add(jCheckBoxCompareCoord);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxSelfIntersection.setSelected(true);
		jPanelSelfIntersectionClearance.setLayout(new BorderLayout(0, 0));
		jPanelSelfIntersectionClearance.add(new JLabel("自己交差 端点からの除外距離(m) "), BorderLayout.WEST);
		jPanelSelfIntersectionClearance.add(jTextFieldSelfIntersectionClearance, BorderLayout.CENTER);
		// Clearances and lengths are typed in metres and passed on unconverted by their getters.
		jTextFieldSelfIntersectionClearance.setText("0.01");
		jCheckBoxSelfIntersectionIgnore99.setSelected(true);
		jCheckBoxShortSegment.setSelected(true);
		jPanelShortSegmentLength.setLayout(new BorderLayout(0, 0));
		jPanelShortSegmentLength.add(new JLabel("微小線分 長さ(m)以下 "), BorderLayout.WEST);
		jPanelShortSegmentLength.add(jTextFieldShortSegmentLength, BorderLayout.CENTER);
		jTextFieldShortSegmentLength.setText("0.01");
		jCheckBoxShortSegmentIgnore99.setSelected(true);
		jCheckBoxSharp.setSelected(true);
		jPanelSharpAngle.setLayout(new BorderLayout(0, 0));
		jPanelSharpAngle.add(new JLabel("トゲ 角度(度)以下 "), BorderLayout.WEST);
		jPanelSharpAngle.add(jTextFieldSharpAngle, BorderLayout.CENTER);
		// Angles are typed in degrees; getSharpAngle converts them, so this default of 10.0
		// becomes about 0.1745 radians.
		jTextFieldSharpAngle.setText("10.0");
		jPanelSharpLength.setLayout(new BorderLayout(0, 0));
		jPanelSharpLength.add(new JLabel("トゲ 幅(m)以下 "), BorderLayout.WEST);
		jPanelSharpLength.add(jTextFieldSharpLength, BorderLayout.CENTER);
		jTextFieldSharpLength.setText("0.1");
		jCheckBoxSharpIgnore99.setSelected(true);
		jCheckBoxSwitchback.setSelected(true);
		jPanelSwitchbackAngle.setLayout(new BorderLayout(0, 0));
		jPanelSwitchbackAngle.add(new JLabel("スイッチバック 角度(度)以下 "), BorderLayout.WEST);
		jPanelSwitchbackAngle.add(jTextFieldSwitchbackAngle, BorderLayout.CENTER);
		jTextFieldSwitchbackAngle.setText("10.0");
		jCheckBoxSwitchbackIgnore99.setSelected(true);
		jCheckBoxKeyBend.setSelected(true);
		jPanelKeyBendAngle.setLayout(new BorderLayout(0, 0));
		jPanelKeyBendAngle.add(new JLabel("鍵曲がり 角度(度)以下 "), BorderLayout.WEST);
		jPanelKeyBendAngle.add(jTextFieldKeyBendAngle, BorderLayout.CENTER);
		jTextFieldKeyBendAngle.setText("100.0");
		jPanelSection2.setBorder(new TitledBorder(null, "位相一貫性(線のねじれ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Fifteen rows for the fifteen components added below: self intersection, short segment
		// and switchback each take three, sharp takes four with its angle and width, and key bend
		// two, having no ignore option.
		jPanelSection2.setLayout(new GridLayout(15, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSelfIntersection);
		jPanelSection2.add(jPanelSelfIntersectionClearance);
		jPanelSection2.add(jCheckBoxSelfIntersectionIgnore99);
		jPanelSection2.add(jCheckBoxShortSegment);
		jPanelSection2.add(jPanelShortSegmentLength);
		jPanelSection2.add(jCheckBoxShortSegmentIgnore99);
		jPanelSection2.add(jCheckBoxSharp);
		jPanelSection2.add(jPanelSharpAngle);
		jPanelSection2.add(jPanelSharpLength);
		jPanelSection2.add(jCheckBoxSharpIgnore99);
		jPanelSection2.add(jCheckBoxSwitchback);
		jPanelSection2.add(jPanelSwitchbackAngle);
		jPanelSection2.add(jCheckBoxSwitchbackIgnore99);
		jPanelSection2.add(jCheckBoxKeyBend);
		jPanelSection2.add(jPanelKeyBendAngle);
		jPanelCenter.add(jPanelSection2);
		jCheckBoxAreaOverlap.setSelected(true);
		jPanelAreaOverlapClearance.setLayout(new BorderLayout(0, 0));
		jPanelAreaOverlapClearance.add(new JLabel("エリアの重なり 許容幅(m) "), BorderLayout.WEST);
		jPanelAreaOverlapClearance.add(jTextFieldAreaOverlapClearance, BorderLayout.CENTER);
		jTextFieldAreaOverlapClearance.setText("0.01");
		jCheckBoxAreaOverlapIgnoreHidden.setSelected(true);
		jCheckBoxSegmentIntersection.setSelected(true);
		jPanelSegmentIntersectionClearance.setLayout(new BorderLayout(0, 0));
		jPanelSegmentIntersectionClearance.add(new JLabel("線交差 端点からの除外距離(m) "), BorderLayout.WEST);
		jPanelSegmentIntersectionClearance.add(jTextFieldSegmentIntersectionClearance, BorderLayout.CENTER);
		jTextFieldSegmentIntersectionClearance.setText("0.01");
		jCheckBoxSegmentIntersectionIgnoreHidden.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "位相一貫性(重なり・交差)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: two checks, each with a clearance row and an ignore-hidden option.
		jPanelSection3.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection3.add(jCheckBoxAreaOverlap);
		jPanelSection3.add(jPanelAreaOverlapClearance);
		jPanelSection3.add(jCheckBoxAreaOverlapIgnoreHidden);
		jPanelSection3.add(jCheckBoxSegmentIntersection);
		jPanelSection3.add(jPanelSegmentIntersectionClearance);
		jPanelSection3.add(jCheckBoxSegmentIntersectionIgnoreHidden);
		jPanelCenter.add(jPanelSection3);
		jCheckBoxDuplicateCheck.setSelected(true);
		jCheckBoxDuplicateIgnoreHidden.setSelected(true);
		jCheckBoxDuplicateIgnore99.setSelected(true);
		// The fifth option, ignoring pairs whose attributes differ, is left unchecked by default
		// unlike the rest of this section.
		jCheckBoxDuplicateIgnore1112.setSelected(true);
		jPanelSection4.setBorder(new TitledBorder(null, "二重取得", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the duplicate check and its four exclusion options.
		jPanelSection4.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection4.add(jCheckBoxDuplicateCheck);
		jPanelSection4.add(jCheckBoxDuplicateIgnoreHidden);
		jPanelSection4.add(jCheckBoxDuplicateIgnore99);
		jPanelSection4.add(jCheckBoxDuplicateIgnore1112);
		jPanelSection4.add(jCheckBoxDuplicateIgnoreDiff);
		jPanelCenter.add(jPanelSection4);
		jPanelOutputFolder.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolder.add(new JLabel("保存フォルダ "), BorderLayout.WEST);
		jPanelOutputFolder.add(jTextFieldOutputFolder, BorderLayout.CENTER);
		jPanelOutputFolder.add(jButtonOutputFolder, BorderLayout.EAST);
		jButtonOutputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path straight into jTextFieldOutputFolder, so
				// getOutputFolder sees it without further wiring.
				DialogSave.selectSaveAny(false, jTextFieldOutputFolder, jFrame);
			}
		});
		jPanelSection5.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection5.add(jCheckBoxOutputFile);
		jPanelSection5.add(jPanelOutputFolder);
		jPanelCenter.add(jPanelSection5);
		// Settings fill the centre and the button row sits at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each call builds its own DialogInit; in read mode the whole source is loaded before any
		// control is touched, and in write mode every control is recorded first and the file is
		// written only at the end.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings store, used by the constructor and by OK; a
			// file comes from the open or save buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties a control to its stored entry, so changing a key breaks the link to
		// values saved under the old one.
		dialogInit.updateIni(jCheckBoxFormat, "jCheckBoxFormat", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRotation, "jCheckBoxPolygonRotation", isRead);
		dialogInit.updateIni(jCheckBoxPolygonClosed, "jCheckBoxPolygonClosed", isRead);
		dialogInit.updateIni(jCheckBoxPointCount, "jCheckBoxPointCount", isRead);
		dialogInit.updateIni(jCheckBoxRectArea, "jCheckBoxRectArea", isRead);
		dialogInit.updateIni(jCheckBoxCodeDomain, "jCheckBoxCodeDomain", isRead);
		dialogInit.updateIni(jCheckBoxCompareCoord, "jCheckBoxCompareCoord", isRead);
		dialogInit.updateIni(jCheckBoxSelfIntersection, "jCheckBoxSelfIntersection", isRead);
		dialogInit.updateIni(jTextFieldSelfIntersectionClearance, "jTextFieldSelfIntersectionClearance", isRead);
		dialogInit.updateIni(jCheckBoxSelfIntersectionIgnore99, "jCheckBoxSelfIntersectionIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxShortSegment, "jCheckBoxShortSegment", isRead);
		dialogInit.updateIni(jTextFieldShortSegmentLength, "jTextFieldShortSegmentLength", isRead);
		dialogInit.updateIni(jCheckBoxShortSegmentIgnore99, "jCheckBoxShortSegmentIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxSharp, "jCheckBoxSharp", isRead);
		dialogInit.updateIni(jTextFieldSharpAngle, "jTextFieldSharpAngle", isRead);
		dialogInit.updateIni(jTextFieldSharpLength, "jTextFieldSharpLength", isRead);
		dialogInit.updateIni(jCheckBoxSharpIgnore99, "jCheckBoxSharpIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxSwitchback, "jCheckBoxSwitchback", isRead);
		dialogInit.updateIni(jTextFieldSwitchbackAngle, "jTextFieldSwitchbackAngle", isRead);
		dialogInit.updateIni(jCheckBoxSwitchbackIgnore99, "jCheckBoxSwitchbackIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxKeyBend, "jCheckBoxKeyBend", isRead);
		dialogInit.updateIni(jTextFieldKeyBendAngle, "jTextFieldKeyBendAngle", isRead);
		dialogInit.updateIni(jCheckBoxAreaOverlap, "jCheckBoxAreaOverlap", isRead);
		dialogInit.updateIni(jTextFieldAreaOverlapClearance, "jTextFieldAreaOverlapClearance", isRead);
		dialogInit.updateIni(jCheckBoxAreaOverlapIgnoreHidden, "jCheckBoxAreaOverlapIgnoreHidden", isRead);
		dialogInit.updateIni(jCheckBoxSegmentIntersection, "jCheckBoxSegmentIntersection", isRead);
		dialogInit.updateIni(jTextFieldSegmentIntersectionClearance, "jTextFieldSegmentIntersectionClearance", isRead);
		dialogInit.updateIni(jCheckBoxSegmentIntersectionIgnoreHidden, "jCheckBoxSegmentIntersectionIgnoreHidden", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateCheck, "jCheckBoxDuplicateCheck", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateIgnoreHidden, "jCheckBoxDuplicateIgnoreHidden", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateIgnore99, "jCheckBoxDuplicateIgnore99", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateIgnore1112, "jCheckBoxDuplicateIgnore1112", isRead);
		dialogInit.updateIni(jCheckBoxDuplicateIgnoreDiff, "jCheckBoxDuplicateIgnoreDiff", isRead);
		dialogInit.updateIni(jCheckBoxOutputFile, "jCheckBoxOutputFile", isRead);
		dialogInit.updateIni(jTextFieldOutputFolder, "jTextFieldOutputFolder", isRead);
		// The radios come last among the controls; updateEnabledTarget in the read branch then
		// relies on their restored state.
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		if (isRead) {
			// 読み込むたびに選択ダイアログを作り直し、記録された地物型の選択を戻す
			listSelectionDialogTarget = new ListSelectionDialog(menuName, false);
			// The boolean mirrors isRead here and in the write branch, and both branches pass the
			// same file names and CODE key so reads and writes stay paired.
			CommonUtil.updateIniListSelectionDialog(dialogInit, true, listSelectionDialogTarget, fileNamesTarget, "CODE");
			// pack comes before centering because setLocationToCenter uses the packed size.
			listSelectionDialogTarget.pack();
			if (jFrame != null) {
				listSelectionDialogTarget.setLocationToCenter(jFrame);
			}
			// Called explicitly so the select button matches the radios just restored, whatever
			// way their selection was set.
			updateEnabledTarget();
		} else {
			// Write mode reuses the selection dialog made by the constructor's read and records
			// its current selection.
			CommonUtil.updateIniListSelectionDialog(dialogInit, false, listSelectionDialogTarget, fileNamesTarget, "CODE");
		}
		// Saving after all controls and the selection have been recorded makes the file hold the
		// full current state.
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

		// Call before showing the dialog again so an earlier OK does not carry over; control
		// values are kept as they are.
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
	 * 主題属性(属性の有無、データ型、桁数、小数) の場合true
	 * @return boolean
	 */
	boolean isFormat() {
		// Reads the check box live, as do the other boolean getters; after OK they report the
		// state that was just saved.
		return jCheckBoxFormat.isSelected();
	}

	/**
	 * ポリゴンの回転方向と面積ゼロ の場合true
	 * @return boolean
	 */
	boolean isPolygonRotation() {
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
	 * 領域内座標 の場合true
	 * @return boolean
	 */
	boolean isRectArea() {
		return jCheckBoxRectArea.isSelected();
	}

	/**
	 * 属性の範囲 の場合true
	 * @return boolean
	 */
	boolean isCodeDomain() {
		return jCheckBoxCodeDomain.isSelected();
	}

	/**
	 * 座標の比較 の場合true
	 * @return boolean
	 */
	boolean isCompareCoord() {
		return jCheckBoxCompareCoord.isSelected();
	}

	/**
	 * 自己交差 の場合true
	 * @return boolean
	 */
	boolean isSelfIntersection() {
		return jCheckBoxSelfIntersection.isSelected();
	}

	/**
	 * 自己交差 端点からの除外距離(m)
	 * @return double
	 */
	double getSelfIntersectionClearance() {
		// Parses the current text on each call; if the dialog closed through OK, checkValid
		// accepted this value.
		return StringUtil.parseDouble(jTextFieldSelfIntersectionClearance.getText());
	}

	/**
	 * 自己交差 陰線(IFLAG=1)とCD_HOJYO=99を除く の場合true
	 * @return boolean
	 */
	boolean isSelfIntersectionIgnore99() {
		return jCheckBoxSelfIntersectionIgnore99.isSelected();
	}

	/**
	 * 微小線分 の場合true
	 * @return boolean
	 */
	boolean isShortSegment() {
		return jCheckBoxShortSegment.isSelected();
	}

	/**
	 * 微小線分 長さ(m)以下
	 * @return double
	 */
	double getShortSegmentLength() {
		// Parsed in metres on each call, with no unit conversion.
		return StringUtil.parseDouble(jTextFieldShortSegmentLength.getText());
	}

	/**
	 * 微小線分 CD_HOJYO=99を除く の場合true
	 * @return boolean
	 */
	boolean isShortSegmentIgnore99() {
		return jCheckBoxShortSegmentIgnore99.isSelected();
	}

	/**
	 * トゲ の場合true
	 * @return boolean
	 */
	boolean isSharp() {
		return jCheckBoxSharp.isSelected();
	}

	/**
	 * トゲ 幅(m)以下
	 * @return double
	 */
	double getSharpLength() {
		// The width stays in metres; only the three angle getters convert units.
		return StringUtil.parseDouble(jTextFieldSharpLength.getText());
	}

	/**
	 * トゲ CD_HOJYO=99を除く の場合true
	 * @return boolean
	 */
	boolean isSharpIgnore99() {
		return jCheckBoxSharpIgnore99.isSelected();
	}

	/**
	 * スイッチバック の場合true
	 * @return boolean
	 */
	boolean isSwitchback() {
		return jCheckBoxSwitchback.isSelected();
	}

	/**
	 * スイッチバック CD_HOJYO=99を除く の場合true
	 * @return boolean
	 */
	boolean isSwitchbackIgnore99() {
		return jCheckBoxSwitchbackIgnore99.isSelected();
	}

	/**
	 * 鍵曲がり(道路縁) の場合true
	 * @return boolean
	 */
	boolean isKeyBend() {
		return jCheckBoxKeyBend.isSelected();
	}

	/**
	 * エリアの重なり の場合true
	 * @return boolean
	 */
	boolean isAreaOverlap() {
		return jCheckBoxAreaOverlap.isSelected();
	}

	/**
	 * エリアの重なり 許容幅(m)
	 * @return double
	 */
	double getAreaOverlapClearance() {
		// Parsed on each call, like the other clearance getters; checkValid applied checkDouble to
		// it rather than the positive check.
		return StringUtil.parseDouble(jTextFieldAreaOverlapClearance.getText());
	}

	/**
	 * エリアの重なり 陰線(IFLAG=1)を除く の場合true
	 * @return boolean
	 */
	boolean isAreaOverlapIgnoreHidden() {
		return jCheckBoxAreaOverlapIgnoreHidden.isSelected();
	}

	/**
	 * 線交差 の場合true
	 * @return boolean
	 */
	boolean isSegmentIntersection() {
		return jCheckBoxSegmentIntersection.isSelected();
	}

	/**
	 * 線交差 端点からの除外距離(m)
	 * @return double
	 */
	double getSegmentIntersectionClearance() {
		return StringUtil.parseDouble(jTextFieldSegmentIntersectionClearance.getText());
	}

	/**
	 * 線交差 陰線(IFLAG=1)を除く の場合true
	 * @return boolean
	 */
	boolean isSegmentIntersectionIgnoreHidden() {
		return jCheckBoxSegmentIntersectionIgnoreHidden.isSelected();
	}

	/**
	 * 二重取得 の場合true
	 * @return boolean
	 */
	boolean isDuplicateCheck() {
		return jCheckBoxDuplicateCheck.isSelected();
	}

	/**
	 * 陰線(IFLAG=1)を除く の場合true
	 * @return boolean
	 */
	boolean isDuplicateIgnoreHidden() {
		return jCheckBoxDuplicateIgnoreHidden.isSelected();
	}

	/**
	 * CD_HOJYO=99を除く の場合true
	 * @return boolean
	 */
	boolean isDuplicateIgnore99() {
		return jCheckBoxDuplicateIgnore99.isSelected();
	}

	/**
	 * CD_HOJYO=11と12の組を除く の場合true
	 * @return boolean
	 */
	boolean isDuplicateIgnore1112() {
		return jCheckBoxDuplicateIgnore1112.isSelected();
	}

	/**
	 * 属性(先頭の属性を除く)が異なる組を除く の場合true
	 * @return boolean
	 */
	boolean isDuplicateIgnoreDiff() {
		return jCheckBoxDuplicateIgnoreDiff.isSelected();
	}

	/**
	 * 検査結果をフォルダに保存する の場合true
	 * @return boolean
	 */
	boolean isOutputFile() {
		return jCheckBoxOutputFile.isSelected();
	}

	/**
	 * 保存フォルダ
	 * @return String
	 */
	String getOutputFolder() {
		// Returned as typed; checkValid requires it only when the output box is ticked.
		return jTextFieldOutputFolder.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Select-by-file needs at least one chosen file, and a missing selection dialog counts as
		// none selected.
		if (jRadioButtonTargetSelect.isSelected()
				&& (listSelectionDialogTarget == null || listSelectionDialogTarget.getSelectedCount() == 0)) {
			// The dialog stays open after this warning because false is returned.
			JOptionPane.showMessageDialog(this, "対象のファイルが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Checks run top to bottom and return at the first rejected field, so one problem is
		// reported per OK press.
		if (!SwingUtil.checkDouble(menuName, "自己交差 端点からの除外距離(m)", jTextFieldSelfIntersectionClearance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "微小線分 長さ(m)以下", jTextFieldShortSegmentLength)) {
			return false;
		}
		// Angles and the sharp width go through checkPositiveDouble, while clearances and the
		// short segment length go through checkDouble.
		if (!SwingUtil.checkPositiveDouble(menuName, "トゲ 角度(度)以下", jTextFieldSharpAngle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "トゲ 幅(m)以下", jTextFieldSharpLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "スイッチバック 角度(度)以下", jTextFieldSwitchbackAngle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "鍵曲がり 角度(度)以下", jTextFieldKeyBendAngle)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "エリアの重なり 許容幅(m)", jTextFieldAreaOverlapClearance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "線交差 端点からの除外距離(m)", jTextFieldSegmentIntersectionClearance)) {
			return false;
		}
		// The folder is checked only when output is enabled, so an empty folder is accepted
		// otherwise.
		if (jCheckBoxOutputFile.isSelected() && !SwingUtil.checkString(menuName, "保存フォルダ", jTextFieldOutputFolder)) {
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
		// parent must be non-null, since its size and location are read directly.
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsets by half the size difference: a parent at (1500, 900) sized 800x600 with a
		// 400x300 dialog gives (1700, 1050).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: on 1920x1080 the example becomes x = min(1700, 1520) = 1520, and
		// below y = min(1050, 780) = 780; the max with 0 keeps the top-left corner visible even
		// when the dialog exceeds the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// On this path only validated values reach the default settings store; the save-settings
		// button, by contrast, writes without validating.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, returning control to the code that showed the dialog.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing, so the stored settings keep their earlier values even though the
		// controls still show the edits.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is written when no file is returned.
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
			// Loading from a file rebuilds the selection dialog and resyncs the select button,
			// just as the constructor's read does.
			updateIni(true, file);
		}
	}

	/**
	 * トゲの角度(ラジアン)
	 * @return double
	 */
	double getSharpAngle() {
		// Converts degrees to radians on each call; the default 10.0 gives about 0.1745.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldSharpAngle.getText()));
	}

	/**
	 * スイッチバックの角度(ラジアン)
	 * @return double
	 */
	double getSwitchbackAngle() {
		// Same conversion as the sharp angle; the default 10.0 gives about 0.1745 radians.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldSwitchbackAngle.getText()));
	}

	/**
	 * 鍵曲がりの角度(ラジアン)
	 * @return double
	 */
	double getKeyBendAngle() {
		// The default 100.0 degrees gives about 1.745 radians.
		return Math.toRadians(StringUtil.parseDouble(jTextFieldKeyBendAngle.getText()));
	}

	/**
	 * すべてのファイルが対象の場合true
	 * @return boolean
	 */
	boolean isFileAll() {
		// When false, the subset comes from getSelectedFileNames.
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 選択されたファイル名 (選択ダイアログがない場合null)
	 * @return Object[]
	 */
	Object[] getSelectedFileNames() {
		// Null only when no selection dialog exists; after the constructor's read one normally
		// does.
		return (listSelectionDialogTarget == null) ? null : listSelectionDialogTarget.getSelectedValues();
	}

	/** 選択ボタンの有効無効 */
	private void updateEnabledTarget() {
		// Ties the select button to the select-by-file radio; called from both radio listeners and
		// after each settings read.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
	}

	/** 対象ファイル選択ダイアログを表示 */
	private void processButtonSelectTarget() {
		// Does nothing when no selection dialog was created.
		if (listSelectionDialogTarget == null) {
			return;
		}
		// Reinitialised with the same file name list before each showing.
		listSelectionDialogTarget.initialize(fileNamesTarget, true);
		// The selection dialog is shown from here and keeps its selection for checkValid and
		// getSelectedFileNames.
		listSelectionDialogTarget.setVisible(true);
	}
}
