/*
 * A modal settings dialog for the 3D check of DM data. It lets the user choose which elements to
 * check (all, all but road bridges, or chosen class codes), which point and segment checks to run,
 * whether to write a report, and the two elevation tolerances. The class code choice lives in an
 * ElemSelectDialog. That dialog is rebuilt whenever settings are read or initialize is called, so
 * it always reflects the current per-code element counts. Settings are loaded from the default
 * file when the dialog is built and saved when OK is pressed. The caller then reads them through
 * getOptions, getSelectedCode and the flag getters.
 */
package ixdefen.check;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DM の3Dチェック(VertChecker)の設定ダイアログ
 */
public class VertCheckDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * The size of every class code flag array, so code values index directly into it.
	 */
	private static final int CLASS_CODE_COUNT = 10000;

	private String menuName;
	private JFrame frame;
	private Reportable reportable;
	private boolean isOK;
	/**
	 * The element count per class code, passed to ElemSelectDialog each time it is rebuilt.
	 */
	private int[] classCodeCount;
	private boolean isExtendDm;
	/**
	 * Holds the class code selection. The constructor creates it through updateIni, and updateIni
	 * and initialize replace it.
	 */
	private ElemSelectDialog elemSelectDialog;

	private final JRadioButton jRadioButtonObjectAll = new JRadioButton("すべての３次元要素");
	private final JRadioButton jRadioButtonObjectBridge = new JRadioButton("道路橋(2203)以外の３次元要素");
	private final JRadioButton jRadioButtonObjectSelect = new JRadioButton("分類コードで指定");
	private final ButtonGroup buttonGroupObject = new ButtonGroup();
	private final JButton jButtonSelectCode = new JButton("分類コードの選択...");
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox("等高線の陰線(間断区分=1)は対象外");
	private final JCheckBox jCheckBoxPointPoint = new JCheckBox("点要素(E5)と点要素(E5)");
	private final JCheckBox jCheckBoxTermTerm = new JCheckBox("線要素(E2)の端点と端点");
	private final JCheckBox jCheckBoxPointSegment = new JCheckBox("点要素(E5)と面・線要素");
	private final JCheckBox jCheckBoxSegmentSegment = new JCheckBox("面・線要素の線分と線分");
	private final JCheckBox jCheckBoxHasNode = new JCheckBox("交差部にノードがある所だけ");
	private final JCheckBox jCheckBoxVertical = new JCheckBox("垂直な面がある");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	private final JLabel jLabelTolerancePoint = new JLabel("標高差の許容値 点と点・線分(m)");
	private final JTextField jTextFieldTolerancePoint = new JTextField("0.0");
	private final JLabel jLabelToleranceSegment = new JLabel("標高差の許容値 線分と線分(m)");
	private final JTextField jTextFieldToleranceSegment = new JTextField("0.0");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param menuName メニュー名(タイトルと設定のキー)
	 * @param classCodeCount 分類コード毎の３次元要素数
	 * @param isExtendDm 拡張DMか
	 * @param frame 親のフレーム
	 * @param reportable 設定ファイルの読み書きの報告先
	 */
	public VertCheckDialog(String menuName, int[] classCodeCount, boolean isExtendDm, JFrame frame, Reportable reportable) {
		// Modal, owned by the given frame, with the menu name as its title.
		super(frame, menuName, true);
		this.menuName = menuName;
		this.classCodeCount = classCodeCount;
		this.isExtendDm = isExtendDm;
		this.frame = frame;
		this.reportable = reportable;
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Must run after jbInit, because reading also builds elemSelectDialog and updates which
		// controls are enabled.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelObject = new JPanel(new GridLayout(0, 1));
		jPanelObject.setBorder(new TitledBorder(null, "要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupObject.add(jRadioButtonObjectAll);
		buttonGroupObject.add(jRadioButtonObjectBridge);
		buttonGroupObject.add(jRadioButtonObjectSelect);
		// All is the starting choice. Saved settings read in the constructor can replace it.
		jRadioButtonObjectAll.setSelected(true);
		jPanelObject.add(jRadioButtonObjectAll);
		jPanelObject.add(jRadioButtonObjectBridge);
		JPanel jPanelSelect = new JPanel(new GridLayout(0, 2));
		jPanelSelect.add(jRadioButtonObjectSelect);
		jPanelSelect.add(jButtonSelectCode);
		jPanelObject.add(jPanelSelect);
		jPanelObject.add(jCheckBoxIgnoreHiddenContour);
		// Any change of element choice updates whether the code selection button is enabled.
		jRadioButtonObjectAll.addActionListener(e -> updateEnabled());
		jRadioButtonObjectBridge.addActionListener(e -> updateEnabled());
		jRadioButtonObjectSelect.addActionListener(e -> updateEnabled());
		jButtonSelectCode.addActionListener(e -> processButtonSelectCode());

		JPanel jPanelCheck = new JPanel(new GridLayout(0, 1));
		jPanelCheck.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCheck.add(jCheckBoxPointPoint);
		jPanelCheck.add(jCheckBoxTermTerm);
		jPanelCheck.add(jCheckBoxPointSegment);
		jPanelCheck.add(jCheckBoxSegmentSegment);
		jPanelCheck.add(jCheckBoxHasNode);
		jPanelCheck.add(jCheckBoxVertical);
		jPanelCheck.add(jCheckBoxReport);
		// The node-only option applies only to the segment-to-segment check, so it follows that
		// check box.
		jCheckBoxSegmentSegment.addActionListener(e -> updateEnabled());

		JPanel jPanelTolerance = new JPanel(new GridLayout(0, 2));
		jPanelTolerance.setBorder(new TitledBorder(null, "許容値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTolerance.add(jLabelTolerancePoint);
		jPanelTolerance.add(jTextFieldTolerancePoint);
		jPanelTolerance.add(jLabelToleranceSegment);
		jPanelTolerance.add(jTextFieldToleranceSegment);

		JPanel jPanelCenter = new JPanel(new BorderLayout());
		jPanelCenter.add(jPanelObject, BorderLayout.NORTH);
		jPanelCenter.add(jPanelCheck, BorderLayout.CENTER);
		jPanelCenter.add(jPanelTolerance, BorderLayout.SOUTH);

		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("VertCheckDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, "VertCheckDialog");
		if (isRead) {
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), reportable);
		}
		dialogInit.updateIni(jRadioButtonObjectAll, "jRadioButtonObjectAll", isRead);
		dialogInit.updateIni(jRadioButtonObjectBridge, "jRadioButtonObjectBridge", isRead);
		dialogInit.updateIni(jRadioButtonObjectSelect, "jRadioButtonObjectSelect", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour, "jCheckBoxIgnoreHiddenContour", isRead);
		dialogInit.updateIni(jCheckBoxPointPoint, "jCheckBoxPointPoint", isRead);
		dialogInit.updateIni(jCheckBoxTermTerm, "jCheckBoxTermTerm", isRead);
		dialogInit.updateIni(jCheckBoxPointSegment, "jCheckBoxPointSegment", isRead);
		dialogInit.updateIni(jCheckBoxSegmentSegment, "jCheckBoxSegmentSegment", isRead);
		dialogInit.updateIni(jCheckBoxHasNode, "jCheckBoxHasNode", isRead);
		dialogInit.updateIni(jCheckBoxVertical, "jCheckBoxVertical", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldTolerancePoint, "jTextFieldTolerancePoint", isRead);
		dialogInit.updateIni(jTextFieldToleranceSegment, "jTextFieldToleranceSegment", isRead);
		// Starts with no codes chosen. On write it is filled from the current selection. On read
		// it receives the saved codes.
		boolean[] isCheckCode = new boolean[CLASS_CODE_COUNT];
		if (!isRead) {
			// The code list is written only when at least one code is chosen.
			if (getSelectedCode(isCheckCode) > 0) dialogInit.updateIni(isCheckCode, "DM", false);
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), reportable);
		} else {
			// Reading the codes also rebuilds elemSelectDialog from them and refreshes which
			// controls are enabled. Without this, the radio state and the selection would drift
			// apart.
			dialogInit.updateIni(isCheckCode, "DM", true);
			createElemSelectDialog(isCheckCode);
			updateEnabled();
		}
	}

	/**
	 * 分類コードの選択ダイアログを今の要素数と拡張DMの指定で作り直す
	 */
	private void createElemSelectDialog(boolean[] isCheckCode) {
		// Each call makes a new dialog, so any selection not passed in through isCheckCode is
		// lost.
		elemSelectDialog = new ElemSelectDialog(2, getTitle());
		elemSelectDialog.initialize(null, classCodeCount, isCheckCode, isExtendDm);
		elemSelectDialog.pack();
	}

	private void updateEnabled() {
		// The code button works only while the class code choice is selected.
		jButtonSelectCode.setEnabled(jRadioButtonObjectSelect.isSelected());
		jCheckBoxHasNode.setEnabled(jCheckBoxSegmentSegment.isSelected());
	}

	/**
	 * 初期化
	 * @param isDoro3DImported 道路橋(2203)の３次元要素があるか
	 */
	public void initialize(boolean isDoro3DImported, int[] classCodeCount, boolean isExtendDm) {
		// Reset before each showing so that an earlier OK is not read as a new one.
		isOK = false;
		this.classCodeCount = classCodeCount;
		this.isExtendDm = isExtendDm;
		boolean[] isCheckCode = new boolean[CLASS_CODE_COUNT];
		// The current selection is read before rebuilding, so the user's codes survive the new
		// counts and extended DM flag.
		getSelectedCode(isCheckCode);
		createElemSelectDialog(isCheckCode);
		// When no road bridge elements are present, the bridge choice is turned off. If it was
		// selected, the choice falls back to All.
		if (!isDoro3DImported && jRadioButtonObjectBridge.isSelected()) {
			jRadioButtonObjectAll.setSelected(true);
		}
		jRadioButtonObjectBridge.setEnabled(isDoro3DImported);
		updateEnabled();
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * チェックの指定と許容値
	 */
	public void getOptions(VertCheckInfo info) {
		info.setOption(VertCheckInfo.CHECK_POINT_POINT, jCheckBoxPointPoint.isSelected());
		info.setOption(VertCheckInfo.CHECK_TERM_TERM, jCheckBoxTermTerm.isSelected());
		info.setOption(VertCheckInfo.CHECK_POINT_SEGMENT, jCheckBoxPointSegment.isSelected());
		info.setOption(VertCheckInfo.CHECK_SEGMENT_SEGMENT, jCheckBoxSegmentSegment.isSelected());
		// When the node-only box is disabled because segment-to-segment is off, it is passed as
		// false even if it is still ticked.
		info.setOption(VertCheckInfo.CHECK_HAS_NODE, jCheckBoxHasNode.isEnabled() && jCheckBoxHasNode.isSelected());
		info.setOption(VertCheckInfo.CHECK_POSSIBLE_VERTICAL, jCheckBoxVertical.isSelected());
		info.setOption(VertCheckInfo.OUTPUT_REPORT, jCheckBoxReport.isSelected());
		info.setOption(VertCheckInfo.OBJECT_ALL, jRadioButtonObjectAll.isSelected());
		info.setOption(VertCheckInfo.OBJECT_BRIDGE, jRadioButtonObjectBridge.isSelected());
		info.setOption(VertCheckInfo.OBJECT_SELECT, jRadioButtonObjectSelect.isSelected());
		// The tolerances are parsed from the text. checkValid has already checked them as numbers
		// when OK was pressed.
		info.setTorelancePoint(StringUtil.parseDouble(jTextFieldTolerancePoint.getText()));
		info.setTorelanceSegment(StringUtil.parseDouble(jTextFieldToleranceSegment.getText()));
	}

	/**
	 * 分類コードで指定した要素
	 * @return 選んだ分類コードの数
	 */
	public int getSelectedCode(boolean[] isCheckCode) {
		// Returns 0 while no selection dialog exists. Otherwise the count comes from the selection
		// dialog.
		return (elemSelectDialog == null) ? 0 : elemSelectDialog.getSelectedCode(isCheckCode);
	}

	public boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	public boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		point.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - dimMy.width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - dimMy.height));
		setLocation(point.x, point.y);
	}

	private void processButtonSelectCode() {
		// Centred on the parent frame, not on this dialog.
		elemSelectDialog.setLocationToCenter(frame);
		elemSelectDialog.setVisible(true);
	}

	private boolean checkValid() {
		// Choosing by class code with no codes selected is refused with a warning, and the dialog
		// stays open.
		if (jRadioButtonObjectSelect.isSelected() && elemSelectDialog.getSelectedCount() == 0) {
			JOptionPane.showMessageDialog(this, "要素の分類コードが選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Both tolerance fields must parse as numbers. A failure stops OK before anything is
		// saved.
		return SwingUtil.checkDouble(menuName, jLabelTolerancePoint.getText(), jTextFieldTolerancePoint)
			&& SwingUtil.checkDouble(menuName, jLabelToleranceSegment.getText(), jTextFieldToleranceSegment);
	}

	private void processButtonOk() {
		if (!checkValid()) return;
		// Only a valid OK writes the default settings file and sets isOK.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the file chooser was cancelled, and nothing is written.
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) updateIni(true, file);
	}
}
