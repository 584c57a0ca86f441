/*
 * Modal Swing dialog that gathers the settings for a network check on DM terrain data: which
 * checks to run with their distance and angle limits, which processing steps to apply, which
 * classification codes to target, an OK-list CSV path and a report option. The constructor stores
 * the part counts, builds the controls in jbInit, then calls updateIni(true, file), which loads
 * saved settings, creates the code-selection dialog and sets the enabled states. Every check box
 * that other controls depend on calls updateEnabled, so dependent fields follow their parent check
 * box. OK runs checkValid, saves the settings through updateIni(false, null), sets isOK and
 * disposes; after that the getters read the chosen values straight from the controls.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 【地形データチェック】ネットワーク・データチェックパネル
 */
class DMNetworkCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;
	/** 初期化・セーブ用クラス名 */
	private String classNameAction;

	/** OKボタンが押されたときtrue、それ以外false */
	private boolean isOK = false;
	/** 部品数(2D) */
	private int[] count2D;
	/** 部品数(3D) */
	private int[] count3D;
	/** 拡張DMのときtrue */
	private boolean isExtendDm;

	/** 分類コード選択ダイアログ */
	private ElemSelectDialog elemSelectDialog;

	/** メイン画面 */
	private JFrame jFrame;

	/** メインとの連携クラス */
	private AppMediator appMediator;

	/**
	 * Number fields for branch length, gap maximum and minimum, and the two angles; the getters
	 * parse them on every call, and checkValid checks a field only while its check box is on.
	 */
	private final JTextField jTextFieldBranchLength = new JTextField();
	private final JTextField jTextFieldTermDistMax = new JTextField();
	private final JTextField jTextFieldTermDistMin = new JTextField();
	private final JTextField jTextFieldHorizontalAngle = new JTextField();
	private final JTextField jTextFieldSwitchbackAngle = new JTextField();

	/**
	 * Free-text path filled by the 指定... button through SwingUtil; getOkListCsv returns the text
	 * unchanged, and no check is applied to it.
	 */
	private final JTextField jTextFieldOkListCsv = new JTextField();

	/**
	 * Gap check box; updateEnabled ties both gap fields, their labels and the 接続する box to it.
	 */
	private final JCheckBox jCheckBoxTermDist = new JCheckBox();
	private final JCheckBox jCheckBoxConnectNear = new JCheckBox();

	/**
	 * Branch check box; the length box, its field and the two exclusion boxes are enabled only
	 * while it is selected.
	 */
	private final JCheckBox jCheckBoxBranchCheck = new JCheckBox();
	private final JCheckBox jCheckBoxBranchLength = new JCheckBox();
	private final JCheckBox jCheckBoxTermConnectMain = new JCheckBox();
	private final JCheckBox jCheckBoxDirectionEach = new JCheckBox();
	private final JCheckBox jCheckBoxDirectionAll = new JCheckBox();
	private final JCheckBox jCheckBoxHorizontalAngle = new JCheckBox();
	private final JCheckBox jCheckBoxCutAtBranch = new JCheckBox();
	private final JCheckBox jCheckBoxCutAtUpDown = new JCheckBox();
	private final JCheckBox jCheckBoxReport = new JCheckBox();
	
	/**
	 * Both radio buttons belong to buttonGroupTarget, so exactly one is selected; only the
	 * 分類コードで指定 button enables jButtonTarget.
	 */
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton();
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelContent = new JPanel();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelTernDistMax = new JPanel();
	private final JLabel jLabelTermDistMax = new JLabel();
	private final JPanel jPanelProcess = new JPanel();
	private final JPanel jPanelTarget = new JPanel();
	
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JButton jButtonTarget = new JButton();
	private final JPanel jPanelBranch = new JPanel();
	private final GridBagLayout gridBagLayout3 = new GridBagLayout();
	private final GridBagLayout gridBagLayout5 = new GridBagLayout();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelHorizontalAngle = new JPanel();
	private final JLabel jLabelHorizontalAnglePre = new JLabel();
	private final JLabel jLabelHorizontalAnglePost = new JLabel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JPanel jPanelTermDistMain = new JPanel();
	private final JCheckBox jCheckBoxSwitchback = new JCheckBox();
	private final JLabel jLabelSwitchbackAnglePre = new JLabel();
	private final JLabel jLabelSwitchbackAnglePost = new JLabel();
	private final JPanel jPanelSwitchbackAngle = new JPanel();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JLabel jLabelOkListCsv = new JLabel();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JButton jButtonOkListCsv = new JButton();
	private final JCheckBox jCheckBoxBranchSameZ = new JCheckBox();
	private final JCheckBox jCheckBoxTermConnectDir = new JCheckBox();
	private final GridBagLayout gridBagLayout4 = new GridBagLayout();
	private final JCheckBox jCheckBoxSkipVertical = new JCheckBox();
	private final GridBagLayout gridBagLayout2 = new GridBagLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelTermDistMin = new JLabel();
	private final JPanel jPanelTernDistMin = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JTextField jTextFieldShortLink = new JTextField();
	private final JCheckBox jCheckBoxShortLink = new JCheckBox();
	private final JLabel jLabelShortLinkPre = new JLabel();
	private final JLabel jLabelShortLinkPost = new JLabel();
	private final JCheckBox jCheckBoxTerminalPointProcess = new JCheckBox();
	private final JCheckBox jCheckBoxTerminalPointFigure0 = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private TitledBorder titledBorder1;
	private TitledBorder titledBorder2;
	private TitledBorder titledBorder3;
	private TitledBorder titledBorder4;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクション・コマンド・クラス名
	 * @param file 初期値ファイル
	 * @param count2D 部品数(2D)
	 * @param count3D 部品数(3D)
	 * @param isExtendDm 拡張DMのときtrue
	 * @param jFrame メイン画面
	 * @param appMediator メインとの連携クラス
	 */
	DMNetworkCheckDialog(String menuName, String classNameAction, File file, int[] count2D, int[] count3D, boolean isExtendDm,
			JFrame jFrame, AppMediator appMediator) {
		// The title is the menu name plus a fixed suffix, so the dialog shows which menu opened
		// it.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.jFrame = jFrame;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.appMediator = appMediator;

		// An exception from jbInit is only printed, and construction goes on to updateIni even if
		// part of the layout was never built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading happens after jbInit because updateIni writes into the controls built there;
		// until this call elemSelectDialog is null and getSelectedCode returns 0.
		updateIni(true, file);
	}

	/**
	 * 画面部品の初期化
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");
		titledBorder3 = new TitledBorder("");
		titledBorder4 = new TitledBorder("");
		titledBorder1.setTitle("チェック項目");
		titledBorder2.setTitle("オプション");
		titledBorder3.setTitle("処理項目");
		titledBorder4.setTitle("対象");
		// Closing the window through the title bar disposes it without changing isOK; only the OK
		// button sets it to true, and initialize sets it back to false before the dialog is
		// reused.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		// The center grid has two fixed column widths (253 and 274) and five fixed row heights;
		// the last zero-size column and row carry weight Double.MIN_VALUE, so any extra space goes
		// there and the real cells keep their sizes.
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		gridBagLayout1.columnWidths = new int[] {253, 274, 0};
		gridBagLayout1.rowHeights = new int[] {47, 84, 270, 25, 57, 0};
		gridBagLayout1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelCenter.setLayout(gridBagLayout1);
		jCheckBoxTermConnectMain.setText("同一XYZ座標の端点で接続する");
		jCheckBoxTermConnectMain.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxTermConnectMain_actionPerformed(e);
			}
		});
		jPanelProcess.setBorder(titledBorder3);
		jPanelProcess.setLayout(gridBagLayout4);
		jCheckBoxCutAtBranch.setText("分岐点で切断する");
		jCheckBoxCutAtBranch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxCutAtBranch_actionPerformed(e);
			}
		});
		jPanelTarget.setBorder(titledBorder4);
		jPanelTarget.setLayout(gridBagLayout3);
		// All is selected at start, which is why jButtonTarget is created disabled below; a later
		// updateEnabled call recomputes this from the restored selection.
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.setText("すべて");
		jRadioButtonTargetAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonTargetAll_actionPerformed(e);
			}
		});
		jRadioButtonTargetSelect.setText("分類コードで指定");
		jRadioButtonTargetSelect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonTargetSelect_actionPerformed(e);
			}
		});
		jButtonTarget.setEnabled(false);
		jButtonTarget.setText("選択...");
		jButtonTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonTarget_actionPerformed(e);
			}
		});
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		// Both radio buttons sit in cell (0,0) and are kept apart only by their insets: 18 px on
		// top pushes 分類コードで指定 down, and 21 px on the bottom pushes すべて up.
		jPanelTarget.add(jRadioButtonTargetSelect, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(18, 2, 3, 0), 0, 0));
		jPanelTarget.add(jRadioButtonTargetAll, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 21, 61), 0, 0));
		// The 17 px top inset lines the 選択... button up with the lower radio button in the next
		// column.
		jPanelTarget.add(jButtonTarget, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(17, 0, 3, 68), 0, 0));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		jPanelCenter.add(jPanelTarget, gridBagConstraints);
		jPanelContent.setBorder(titledBorder1);
		// One 245 px column with thirteen fixed rows, one row for each gridy from 0 to 12 used
		// below; adding a control to this panel means adding a row height and a row weight as
		// well.
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {245, 0};
		layout.rowHeights = new int[] {21, 21, 58, 21, 67, 21, 21, 21, 23, 21, 23, 21, 29, 0};
		layout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelContent.setLayout(layout);
		jPanelBranch.setLayout(gridBagLayout2);
		jPanelBranch.setBorder(BorderFactory.createEtchedBorder());
		// Defaults here (0.1 m, selected) only apply when the settings file has no entry;
		// updateIni(true, ...) overwrites them right after construction.
		jTextFieldBranchLength.setText("0.1");
		jTextFieldBranchLength.setHorizontalAlignment(JTextField.RIGHT);
		jCheckBoxBranchLength.setSelected(true);
		jCheckBoxBranchLength.setText("最短分岐の最大長(m)を指定");
		jCheckBoxBranchLength.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxBranchLength_actionPerformed(e);
			}
		});
		// Row 0 holds the terminal-point pair in a two-column GridLayout: the 端点 box and its
		// 図形区分は0のみ option.
		JPanel jPanelShortLink = new JPanel();
		GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
		gridBagConstraints_7.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_7.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_7.gridx = 0;
		gridBagConstraints_7.gridy = 0;
		jPanelContent.add(jPanelShortLink, gridBagConstraints_7);
		jPanelShortLink.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelShortLink.add(jCheckBoxTerminalPointProcess);
		jCheckBoxTerminalPointProcess.setText("端点");
		// Toggling 端点 calls updateEnabled directly, which enables or disables the 図形区分は0のみ option.
		jCheckBoxTerminalPointProcess.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTerminalPointFigure0.setText("図形区分は0のみ");
		jPanelShortLink.add(jCheckBoxTerminalPointFigure0);
		jCheckBoxBranchCheck.setSelected(true);
		jCheckBoxBranchCheck.setText("分岐(2D)");
		jCheckBoxBranchCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxBranchCheck_actionPerformed(e);
			}
		});
		GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_2.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_2.gridx = 0;
		gridBagConstraints_2.gridy = 1;
		jPanelContent.add(jCheckBoxBranchCheck, gridBagConstraints_2);
		jCheckBoxBranchSameZ.setText("分岐点での標高値が同じなら除外");
		jCheckBoxSkipVertical.setText("垂直な面の中なら除外");
		// Branch sub-panel: the length check box and its field share row 0, and the field's weight
		// of 1.0 lets it take the spare width; the two exclusion boxes span both columns on rows 1
		// and 2.
		jPanelBranch.add(jCheckBoxBranchLength, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, -5));
		jPanelBranch.add(jTextFieldBranchLength, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 50, -1));
		jPanelBranch.add(jCheckBoxBranchSameZ, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 25), 0, 0));
		jPanelBranch.add(jCheckBoxSkipVertical, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 25), 60, -6));
		GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
		gridBagConstraints_5.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_5.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_5.gridx = 0;
		gridBagConstraints_5.gridy = 2;
		jPanelContent.add(jPanelBranch, gridBagConstraints_5);
		jCheckBoxDirectionEach.setText("点列の方向が不一致(分類コード別)");
		jCheckBoxDirectionEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxDirectionEach_actionPerformed(e);
			}
		});
		// The gap check is on by default, together with a gap range of 0.0 to 0.1 m.
		jCheckBoxTermDist.setSelected(true);
		jCheckBoxTermDist.setText("端点間の隙間(3D)");
		jCheckBoxTermDist.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxTermDist_actionPerformed(e);
			}
		});
		GridBagConstraints gridBagConstraints_curPoint = new GridBagConstraints();
		gridBagConstraints_curPoint.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_curPoint.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_curPoint.gridx = 0;
		gridBagConstraints_curPoint.gridy = 3;
		jPanelContent.add(jCheckBoxTermDist, gridBagConstraints_curPoint);
		jPanelTernDistMax.setLayout(borderLayout2);
		jLabelTermDistMax.setText("隙間の最大値(m)");
		jTextFieldTermDistMax.setText("0.1");
		jTextFieldTermDistMax.setHorizontalAlignment(JTextField.RIGHT);
		jPanelTermDistMain.setBorder(BorderFactory.createEtchedBorder());
		jPanelTermDistMain.setLayout(gridLayout1);
		jCheckBoxConnectNear.setText("接続する");
		jLabelTermDistMin.setText("隙間の最小値(m)");
		jPanelTernDistMin.setLayout(borderLayout5);
		jTextFieldTermDistMin.setText("0.0");
		jTextFieldTermDistMin.setHorizontalAlignment(JTextField.RIGHT);
		// Three rows by one column stack the minimum field, the maximum field and the connect box.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(3);
		jPanelTernDistMax.add(jLabelTermDistMax,BorderLayout.WEST);
		jPanelTernDistMax.add(jTextFieldTermDistMax,BorderLayout.CENTER);
		jPanelTernDistMin.add(jLabelTermDistMin,BorderLayout.WEST);
		jPanelTernDistMin.add(jTextFieldTermDistMin,BorderLayout.CENTER);
		// GridLayout ignores the null constraint and fills cells in the order components are
		// added, so these three lines set the top-to-bottom order: minimum, maximum, connect.
		jPanelTermDistMain.add(jPanelTernDistMin, null);
		jPanelTermDistMain.add(jPanelTernDistMax, null);
		jPanelTermDistMain.add(jCheckBoxConnectNear, null);
		GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
		gridBagConstraints_8.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_8.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_8.gridx = 0;
		gridBagConstraints_8.gridy = 4;
		jPanelContent.add(jPanelTermDistMain, gridBagConstraints_8);
		GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
		gridBagConstraints_9.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_9.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_9.gridx = 0;
		gridBagConstraints_9.gridy = 5;
		jPanelContent.add(jCheckBoxDirectionEach, gridBagConstraints_9);
		// The whole-network direction box calls updateEnabled like the others, although no control
		// in updateEnabled depends on it.
		jCheckBoxDirectionAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxDirectionAll_actionPerformed(e);
			}
		});
		jCheckBoxDirectionAll.setText("点列の方向が不一致(全体)");
		GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
		gridBagConstraints_14.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_14.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_14.gridx = 0;
		gridBagConstraints_14.gridy = 6;
		jPanelContent.add(jCheckBoxDirectionAll, gridBagConstraints_14);
		jCheckBoxSwitchback.setText("スイッチバック");
		jCheckBoxSwitchback.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxSwitchback_actionPerformed(e);
			}
		});
		jCheckBoxHorizontalAngle.setText("水平方向の角度");
		jCheckBoxHorizontalAngle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxHorizontalAngle_actionPerformed(e);
			}
		});
		GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
		gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_6.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_6.gridx = 0;
		gridBagConstraints_6.gridy = 7;
		jPanelContent.add(jCheckBoxHorizontalAngle, gridBagConstraints_6);
		jPanelHorizontalAngle.setLayout(borderLayout3);
		jPanelHorizontalAngle.setBorder(BorderFactory.createEtchedBorder());
		jLabelHorizontalAnglePre.setText("角度");
		jTextFieldHorizontalAngle.setText("10");
		jTextFieldHorizontalAngle.setHorizontalAlignment(JTextField.RIGHT);
		jLabelHorizontalAnglePost.setText("°以下");
		jPanelHorizontalAngle.add(jLabelHorizontalAnglePre,BorderLayout.WEST);
		jPanelHorizontalAngle.add(jTextFieldHorizontalAngle,BorderLayout.CENTER);
		jPanelHorizontalAngle.add(jLabelHorizontalAnglePost,BorderLayout.EAST);
		GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_3.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_3.gridx = 0;
		gridBagConstraints_3.gridy = 8;
		jPanelContent.add(jPanelHorizontalAngle, gridBagConstraints_3);
		GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
		gridBagConstraints_4.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_4.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_4.gridx = 0;
		gridBagConstraints_4.gridy = 9;
		jPanelContent.add(jCheckBoxSwitchback, gridBagConstraints_4);
		jLabelSwitchbackAnglePre.setText("角度");
		jLabelSwitchbackAnglePost.setText("°以下");
		jPanelSwitchbackAngle.setBorder(BorderFactory.createEtchedBorder());
		jPanelSwitchbackAngle.setLayout(borderLayout4);
		jTextFieldSwitchbackAngle.setText("20");
		jTextFieldSwitchbackAngle.setHorizontalAlignment(JTextField.RIGHT);
		jPanelSwitchbackAngle.add(jLabelSwitchbackAnglePre,BorderLayout.WEST);
		jPanelSwitchbackAngle.add(jTextFieldSwitchbackAngle,BorderLayout.CENTER);
		jPanelSwitchbackAngle.add(jLabelSwitchbackAnglePost,BorderLayout.EAST);
		GridBagConstraints gridBagConstraints_5_1 = new GridBagConstraints();
		gridBagConstraints_5_1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_5_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_5_1.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_5_1.gridx = 0;
		gridBagConstraints_5_1.gridy = 10;
		jPanelContent.add(jPanelSwitchbackAngle, gridBagConstraints_5_1);
		// The short-link box controls whether its distance field and both labels are enabled.
		jCheckBoxShortLink.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxShortLink.setText("短いリンク");
		GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_1.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_1.gridx = 0;
		gridBagConstraints_1.gridy = 11;
		jPanelContent.add(jCheckBoxShortLink, gridBagConstraints_1);
		// Unnamed panel at gridy 12 holding the short-link distance, with fill BOTH so it
		// stretches across the column.
		JPanel jPanelShortLink_1 = new JPanel();
		jPanelShortLink_1.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gridBagConstraints_2_1 = new GridBagConstraints();
		gridBagConstraints_2_1.fill = GridBagConstraints.BOTH;
		gridBagConstraints_2_1.gridx = 0;
		gridBagConstraints_2_1.gridy = 12;
		jPanelContent.add(jPanelShortLink_1, gridBagConstraints_2_1);
		jPanelShortLink_1.setLayout(new BorderLayout(0, 0));
		jTextFieldShortLink.setText("1.0");
		jTextFieldShortLink.setHorizontalAlignment(JTextField.RIGHT);
		jPanelShortLink_1.add(jTextFieldShortLink, BorderLayout.CENTER);
		jLabelShortLinkPre.setText("距離");
		jPanelShortLink_1.add(jLabelShortLinkPre, BorderLayout.WEST);
		jLabelShortLinkPost.setText("m以下");
		jPanelShortLink_1.add(jLabelShortLinkPost, BorderLayout.EAST);
		// The check-item panel covers rows 1 to 4 of column 0 (gridheight 4), beside the process,
		// OK-list and option panels in column 1; the target panel sits above it at (0,0).
		GridBagConstraints gridBagConstraints_1_1 = new GridBagConstraints();
		gridBagConstraints_1_1.fill = GridBagConstraints.BOTH;
		gridBagConstraints_1_1.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints_1_1.gridheight = 4;
		gridBagConstraints_1_1.gridx = 0;
		gridBagConstraints_1_1.gridy = 1;
		jPanelCenter.add(jPanelContent, gridBagConstraints_1_1);
		jCheckBoxCutAtUpDown.setText("射影部の上端と下端の接点も含む");
		jCheckBoxTermConnectDir.setText("点列の方向が同じならば接続する");
		// The left insets of 15 and 17 px indent each dependent option under the box that enables
		// it in updateEnabled: direction under same-XYZ connect, and upper/lower contact under
		// cut-at-branch.
		jPanelProcess.add(jCheckBoxTermConnectMain, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 57), 19, -5));
		jPanelProcess.add(jCheckBoxTermConnectDir, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 45), 0, 0));
		jPanelProcess.add(jCheckBoxCutAtBranch, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 120), 26, -5));
		jPanelProcess.add(jCheckBoxCutAtUpDown, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 17, 5, 45), 0, 0));
		GridBagConstraints gridBagConstraints_1_2 = new GridBagConstraints();
		gridBagConstraints_1_2.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_1_2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_1_2.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_1_2.gridx = 1;
		gridBagConstraints_1_2.gridy = 1;
		// The process panel goes in row 1 of column 1; row 2 of that column stays empty, so the
		// OK-list panel lands at row 3.
		jPanelCenter.add(jPanelProcess, gridBagConstraints_1_2);
		jLabelOkListCsv.setText("OKリストCSV");
		jPanelOkListCsv.setLayout(borderLayout7);
		jPanelOkListCsv.setBorder(BorderFactory.createEtchedBorder());
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOkListCsv_actionPerformed(e);
			}
		});
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(JTextField.RIGHT);
		jPanelOkListCsv.add(jTextFieldOkListCsv,BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv,BorderLayout.EAST);
		jPanelOkListCsv.add(jLabelOkListCsv,BorderLayout.WEST);
		GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
		gridBagConstraints_10.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_10.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints_10.gridx = 1;
		gridBagConstraints_10.gridy = 3;
		jPanelCenter.add(jPanelOkListCsv, gridBagConstraints_10);
		// Minimum and preferred size are both 274 × 55, so the option panel keeps the width of
		// column 1.
		jPanelOption.setMinimumSize(new Dimension(274, 55));
		jPanelOption.setPreferredSize(new Dimension(274, 55));
		jPanelOption.setBorder(titledBorder2);
		jPanelOption.setLayout(gridBagLayout5);
		jCheckBoxReport.setText("レポートパネル出力");
		jPanelOption.add(jCheckBoxReport, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 1, 0, 124), 0, 0));
		GridBagConstraints gridBagConstraints_4_1 = new GridBagConstraints();
		gridBagConstraints_4_1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_4_1.gridx = 1;
		gridBagConstraints_4_1.gridy = 4;
		jPanelCenter.add(jPanelOption, gridBagConstraints_4_1);
		// South bar order: OK, キャンセル, 設定を保存, 設定を開く, and ヘルプ added last after its listener.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		/** ヘルプボタン */
		jButtonHelp.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// IDは、このダイアログ(DMNetworkCheckDialog)を識別する任意のID文字列
				DialogHelp.processHelp("DMNetworkCheckDialog");
			}}
		);
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 初期値の読み込み・保存
	 * @param read 読み込みのときtrue、保存のときfalse
	 * @param file 初期値ファイル
	 */
	void updateIni(boolean read, File file) {
		// A new DialogInit keyed by menu name and action class name is made on every call, so
		// nothing is carried over between a load and a later save.
		final DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			// A null file means the default settings location; an explicit file is read by path,
			// with the land report passed along.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of controls is used for reading and writing, so each control's value is
		// stored and restored under the same entry; when a control is added, both directions must
		// get it.
		init.updateIni(jCheckBoxTermDist, read);
		init.updateIni(jCheckBoxConnectNear, read);
		init.updateIni(jCheckBoxBranchCheck, read);
		init.updateIni(jCheckBoxBranchLength, read);
		init.updateIni(jCheckBoxBranchSameZ, read);
		init.updateIni(jCheckBoxSkipVertical, read);
		init.updateIni(jCheckBoxDirectionEach, read);
		init.updateIni(jCheckBoxDirectionAll, read);
		init.updateIni(jCheckBoxHorizontalAngle, read);
		init.updateIni(jCheckBoxSwitchback, read);
		init.updateIni(jCheckBoxTermConnectMain, read);
		init.updateIni(jCheckBoxTermConnectDir, read);
		init.updateIni(jCheckBoxCutAtBranch, read);
		init.updateIni(jCheckBoxCutAtUpDown, read);
		init.updateIni(jCheckBoxReport, read);

		init.updateIni(jRadioButtonTargetAll, read);
		init.updateIni(jRadioButtonTargetSelect, read);
		// For several fields the entry name comes from label text (for example 隙間の最大値(m)), so
		// changing that label's text changes the name passed to DialogInit, and values saved under
		// the old name are not found.
		init.updateIni(jTextFieldBranchLength, "分岐の最大値", read);
		init.updateIni(jTextFieldTermDistMax, jLabelTermDistMax.getText(), read);
		init.updateIni(jTextFieldTermDistMin, jLabelTermDistMin.getText(), read);
		init.updateIni(jTextFieldHorizontalAngle, jLabelHorizontalAnglePre.getText(), read);
		init.updateIni(jTextFieldSwitchbackAngle, "スイッチバック" + jLabelSwitchbackAnglePre.getText(), read);
		// These entry names are literal strings; the terminal-point box uses
		// "jCheckBoxTerminalPoint", not its field name, so renaming a field must not change the
		// string.
		init.updateIni(jCheckBoxShortLink, "jCheckBoxShortLink", read);
		init.updateIni(jTextFieldShortLink, "jTextFieldShortLink", read);
		init.updateIni(jCheckBoxTerminalPointProcess, "jCheckBoxTerminalPoint", read);
		init.updateIni(jCheckBoxTerminalPointFigure0, "jCheckBoxTerminalPointFigure0", read);

		init.updateIni(jTextFieldOkListCsv, jLabelOkListCsv.getText(), read);
		if (!read) {
			// 保存
			final boolean[] codes = new boolean[10000];
			if (getSelectedCode(codes) > 0) {
				init.updateIni(codes, "DM", read);
			}
			// Like reading, a null file saves to the default location; the OK button always saves
			// there, while 設定を保存 saves to a chosen file.
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 前回選択コードの反映
			final boolean[] codes = new boolean[10000];
			init.updateIni(codes, "DM", true);

			// 分類コード選択パネル
			elemSelectDialog = new ElemSelectDialog(3, menuName);
			elemSelectDialog.initialize(count2D, count3D, codes, isExtendDm);
			elemSelectDialog.pack();
			elemSelectDialog.setLocationToCenter(jFrame);
			// 活性処理
			updateEnabled();
		}
	}

	/**
	 * 有効処理
	 */
	private void updateEnabled() {
		// Each dependent control follows its parent's selection; disabling leaves its value as it
		// is, and only isBranchLength checks the parent, so getters such as isBranchSameZ,
		// isConnectNear, isTermConnectDir, isCutAtUpDown and isTerminalPointFigure0 can return
		// true while their parent is off.
		jButtonTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		jCheckBoxTerminalPointFigure0.setEnabled(jCheckBoxTerminalPointProcess.isSelected());
		jCheckBoxBranchLength.setEnabled(jCheckBoxBranchCheck.isSelected());
		jCheckBoxBranchSameZ.setEnabled(jCheckBoxBranchCheck.isSelected());
		jCheckBoxSkipVertical.setEnabled(jCheckBoxBranchCheck.isSelected());
		// The branch length field needs both boxes: for example, with 分岐 on and 最大長 off, the field
		// is disabled and checkValid skips it.
		jTextFieldBranchLength.setEnabled(jCheckBoxBranchCheck.isSelected() && jCheckBoxBranchLength.isSelected());
		jLabelTermDistMax.setEnabled(jCheckBoxTermDist.isSelected());
		jTextFieldTermDistMax.setEnabled(jCheckBoxTermDist.isSelected());
		jLabelTermDistMin.setEnabled(jCheckBoxTermDist.isSelected());
		jTextFieldTermDistMin.setEnabled(jCheckBoxTermDist.isSelected());
		jCheckBoxConnectNear.setEnabled(jCheckBoxTermDist.isSelected());
		jLabelHorizontalAnglePre.setEnabled(jCheckBoxHorizontalAngle.isSelected());
		jLabelHorizontalAnglePost.setEnabled(jCheckBoxHorizontalAngle.isSelected());
		jTextFieldHorizontalAngle.setEnabled(jCheckBoxHorizontalAngle.isSelected());
		jLabelSwitchbackAnglePre.setEnabled(jCheckBoxSwitchback.isSelected());
		jLabelSwitchbackAnglePost.setEnabled(jCheckBoxSwitchback.isSelected());
		jTextFieldSwitchbackAngle.setEnabled(jCheckBoxSwitchback.isSelected());
		jLabelShortLinkPre.setEnabled(jCheckBoxShortLink.isSelected());
		jLabelShortLinkPost.setEnabled(jCheckBoxShortLink.isSelected());
		jTextFieldShortLink.setEnabled(jCheckBoxShortLink.isSelected());
		jCheckBoxCutAtUpDown.setEnabled(jCheckBoxCutAtBranch.isSelected());
		jCheckBoxTermConnectDir.setEnabled(jCheckBoxTermConnectMain.isSelected());
	}

	/**
	 * 入力チェック
	 * @return 入力チェックの結果、入力エラーのときfalse、それ以外true
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so the user sees one message at a
		// time; choosing 分類コードで指定 with no code selected (or no dialog yet) fails with a warning.
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialog == null
				|| elemSelectDialog.getSelectedCount() == 0)) {
			JOptionPane.showMessageDialog(jFrame, "分類コードが選択されていません",
					menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The branch length is validated only when both boxes are on; the check box text is passed
		// as the field name used in the error message.
		if (jCheckBoxBranchCheck.isSelected() && jCheckBoxBranchLength.isSelected() && !SwingUtil.checkPositiveDouble(
				menuName, jCheckBoxBranchLength.getText(), jTextFieldBranchLength)) {
			return false;
		}
		// The maximum must be a positive number, but the minimum only needs to be a number, so the
		// default 0.0 passes; the two are not compared with each other.
		if (jCheckBoxTermDist.isSelected()) {
			if (!SwingUtil.checkPositiveDouble(menuName, jLabelTermDistMax.getText(), jTextFieldTermDistMax)) {
				return false;
			} else if (!SwingUtil.checkDouble(menuName, jLabelTermDistMin.getText(), jTextFieldTermDistMin)) {
				return false;
			}
		}
		// The angle and short-link checks pass literal names or the check box text as the field
		// name for the error message.
		if (jCheckBoxHorizontalAngle.isSelected() && !SwingUtil.checkPositiveDouble(
				menuName, "水平方向の角度", jTextFieldHorizontalAngle)) {
			return false;
		}
		if (jCheckBoxSwitchback.isSelected() && !SwingUtil.checkPositiveDouble(
				menuName, "スイッチバックの角度", jTextFieldSwitchbackAngle)) {
			return false;
		}
		if (jCheckBoxShortLink.isSelected() && !SwingUtil.checkPositiveDouble(
				menuName, jCheckBoxShortLink.getText(), jTextFieldShortLink)) {
			return false;
		}
		return true;
	}

	/**
	 * 初期化
	 * @param count2D 部品数(2D)
	 * @param count3D 部品数(3D)
	 * @param isExtendDm 拡張DMのときtrue
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// Resets the result flag and replaces the part counts so the dialog can be shown again;
		// the selection dialog is not rebuilt here and receives the new counts when 選択... is
		// pressed.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
	}

	// 結果参照系

	/**
	 * OKボタンが押されたかどうか
	 * @return OKボタンが押されたときtrue、それ以外false
	 */
	boolean isOK() {
		// True only after OK passed validation and the settings were saved, unless initialize has
		// since reset it.
		return isOK;
	}

	/**
	 * 「すべて」チェックあり
	 * @return 「すべて」チェックありのときtrue、それ以外false
	 */
	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 分類コードを取得
	 * @param codes 分類コード
	 * @return 選択ダイアログから返された値、選択ダイアログがないとき0
	 */
	int getSelectedCode(boolean[] codes) {
		// Fills the caller's array through the selection dialog and returns its value; before
		// updateIni(true, ...) has run it returns 0 and leaves the array untouched.
		if (elemSelectDialog != null) {
			return elemSelectDialog.getSelectedCode(codes);
		}
		return 0;
	}

	/**
	 * 端点のチェック
	 * @return 端点のチェックをするときtrue、それ以外false
	 */
	boolean isTerminalPointProcess() {
		return jCheckBoxTerminalPointProcess.isSelected();
	}

	/**
	 * 端点のチェックのとき図形区分が0のみ
	 * @return 端点のチェックのとき図形区分が0のみのときtrue、それ以外false
	 */
	boolean isTerminalPointFigure0() {
		return jCheckBoxTerminalPointFigure0.isSelected();
	}

	/**
	 * 分岐のチェック
	 * @return 分岐のチェックをするときtrue、それ以外false
	 */
	boolean isBranchCheck() {
		return jCheckBoxBranchCheck.isSelected();
	}

	/**
	 * 最短分岐の最大長を指定
	 * @return 分岐のチェックをし、最短分岐の最大長を指定するときtrue、それ以外false
	 */
	boolean isBranchLength() {
		// The only getter that also checks its parent box: with 分岐 off it returns false even if
		// 最大長 is still selected.
		if (jCheckBoxBranchCheck.isSelected()) {
			return jCheckBoxBranchLength.isSelected();
		} else {
			return false;
		}
	}

	/**
	 * 分岐点での標高値が同じなら除外
	 * @return 分岐点での標高値が同じなら除外のときtrue、それ以外false
	 */
	boolean isBranchSameZ() {
		return jCheckBoxBranchSameZ.isSelected();
	}

	/**
	 * 垂直な面の中なら除外
	 * @return 垂直な面の中なら除外のときtrue、それ以外false
	 */
	boolean isSkipVertical() {
		return jCheckBoxSkipVertical.isSelected();
	}

	/**
	 * 端点間の隙間のチェック
	 * @return 端点間の隙間のチェックをするときtrue、それ以外false
	 */
	boolean isTermDist() {
		return jCheckBoxTermDist.isSelected();
	}

	/**
	 * 最短分岐の最大長を取得
	 * @return 最短分岐の最大長
	 */
	double getBranchLength() {
		// Parsed from the current text on every call; checkValid validated the text only if its
		// check box was on when OK was pressed.
		return StringUtil.parseDouble(jTextFieldBranchLength.getText());
	}

	/**
	 * 隙間の最大値を取得
	 * @return 隙間の最大値
	 */
	double getTermDistMax() {
		// Used with getTermDistMin as the gap range; the two values are not compared here or in
		// checkValid.
		return StringUtil.parseDouble(jTextFieldTermDistMax.getText());
	}

	/**
	 * 隙間の最小値を取得
	 * @return 隙間の最小値
	 */
	double getTermDistMin() {
		return StringUtil.parseDouble(jTextFieldTermDistMin.getText());
	}

	/**
	 * 同一XYZ座標の端点で接続する
	 * @return 同一XYZ座標の端点で接続するときtrue、それ以外false
	 */
	boolean isTermConnectMain() {
		return jCheckBoxTermConnectMain.isSelected();
	}

	/**
	 * 端点で接続するとき、点列の方向が同じならば接続する
	 * @return 点列の方向が同じならば接続するときtrue、それ以外false
	 */
	boolean isTermConnectDir() {
		return jCheckBoxTermConnectDir.isSelected();
	}

	/**
	 * 接続するチェック
	 * @return 接続するチェックをするときtrue、それ以外false
	 */
	boolean isConnectNear() {
		return jCheckBoxConnectNear.isSelected();
	}

	/**
	 * 分類コード別の点列の方向のチェック
	 * @return 点列の方向のチェックをするときtrue、それ以外false
	 */
	boolean isDirectionEach() {
		return jCheckBoxDirectionEach.isSelected();
	}

	/**
	 * 全体の点列の方向のチェック
	 * @return 点列の方向のチェックをするときtrue、それ以外false
	 */
	boolean isDirectionAll() {
		return jCheckBoxDirectionAll.isSelected();
	}

	/**
	 * 水平方向の角度
	 * @return 水平方向の角度をチェックするときtrue、それ以外false
	 */
	boolean isHorizontalAngle() {
		return jCheckBoxHorizontalAngle.isSelected();
	}

	/**
	 * 水平方向の角度の参照値
	 * @return 水平方向の角度の参照値
	 */
	double getHorizontalAngle() {
		// Degrees as typed next to the °以下 label; like the other numeric getters, it is read from
		// the field on each call.
		return StringUtil.parseDouble(jTextFieldHorizontalAngle.getText());
	}

	/**
	 * スイッチバック
	 * @return スイッチバックをチェックするときtrue、それ以外false
	 */
	boolean isSwitchback() {
		return jCheckBoxSwitchback.isSelected();
	}

	/**
	 * スイッチバックの角度の参照値
	 * @return スイッチバックの角度の参照値
	 */
	double getSwitchbackAngle() {
		// Same pattern as the horizontal angle, with a default of 20 instead of 10.
		return StringUtil.parseDouble(jTextFieldSwitchbackAngle.getText());
	}

	/**
	 * 短いリンク
	 * @return 短いリンクをチェックするときtrue、それ以外false
	 */
	boolean isShortLink() {
		return jCheckBoxShortLink.isSelected();
	}

	/**
	 * 短いリンク判定の距離
	 * @return 距離
	 */
	double getShortLink() {
		// Distance in metres under which a link counts as short, default 1.0.
		return StringUtil.parseDouble(jTextFieldShortLink.getText());
	}

	/**
	 * 分岐点で切断する
	 * @return 分岐点で切断するときtrue、それ以外false
	 */
	boolean isCutAtBranch() {
		return jCheckBoxCutAtBranch.isSelected();
	}

	/**
	 * 射影部の上端と下端の接点も含む
	 * @return 射影部の上端と下端の接点も含むときtrue、それ以外false
	 */
	boolean isCutAtUpDown() {
		return jCheckBoxCutAtUpDown.isSelected();
	}

	/**
	 * レポートパネル出力
	 * @return レポートパネル出力のときtrue、それ以外false
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSVファイルを取得
	 * @return OKリストCSVファイル
	 */
	String getOkListCsv() {
		// Returned exactly as typed or as set by the file chooser; an empty string is possible,
		// because nothing requires a path.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 画面位置を設定
	 * @param jFrame 親画面
	 */
	void setLocationToCenter(JFrame jFrame) {
		// The dialog is centered on the parent and then clamped to the screen: for example, a
		// parent at (100,50) of 800×600 and a dialog of 400×300 give (300,200), and on a 1920×1080
		// screen x is capped at 1520 and y at 780.
		final Dimension dim = getSize();
		final Dimension dimParent = jFrame.getSize();
		Dimension dimScreen = this.getToolkit().getScreenSize();
		final Point loc = jFrame.getLocation();
		loc.translate((dimParent.width - dim.width) / 2, (dimParent.height - dim.height) / 2);
		// Math.min keeps the right and bottom edges on screen, and the outer Math.max makes a
		// result that would be negative (a dialog larger than the screen) become 0.
		loc.x = Math.max(0, Math.min(loc.x, dimScreen.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, dimScreen.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	// イベント処理

	/**
	 * OKボタンが押されたとき
	 * @param e イベント
	 */
	private void jButtonOK_actionPerformed(ActionEvent e) {
		// Invalid input leaves the dialog open with isOK unchanged; on success the settings are
		// saved before isOK is set and the dialog is disposed.
		if (checkValid()) {
			updateIni(false, null);
			isOK = true;
			dispose();
		}
	}

	/**
	 * キャンセルボタンが押されたとき
	 * @param e イベント
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		// Cancel does not save, so changes made in this session are lost unless 設定を保存 was used.
		isOK = false;
		dispose();
	}

	/**
	 * 端点間の隙間が押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxTermDist_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 同一XYZ座標の端点で接続するが押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxTermConnectMain_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 分類コード指定「選択」ボタンが押されたとき
	 * @param e イベント
	 */
	private void jButtonTarget_actionPerformed(ActionEvent e) {
		// The selection dialog exists only after updateIni(true, ...); without it the press is
		// logged and ignored.
		if (elemSelectDialog == null) {
			ErrorLog.println("DMNetworkCheckDialog null elemSelectDialog");
			return;
		}
		// Refreshing the counts before showing applies counts passed to initialize, while the
		// codes selected earlier stay in the selection dialog.
		elemSelectDialog.initialize(count2D, count3D, isExtendDm);
		elemSelectDialog.setVisible(true);
	}

	/**
	 * ラジオボタン「すべて」が押されたとき
	 * @param e イベント
	 */
	private void jRadioButtonTargetAll_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * ラジオボタン「分類コードで指定」が押されたとき
	 * @param e イベント
	 */
	private void jRadioButtonTargetSelect_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 分岐が押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxBranchCheck_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 最短分岐の最大長(m)を指定が押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxBranchLength_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 水平方向の角度が押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxHorizontalAngle_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 点列の方向が不一致(分類コード別)が押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxDirectionEach_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 分岐点で切断するが押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxCutAtBranch_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * スイッチバックが押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxSwitchback_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * OKリストCSV指定が押されたとき
	 * @param e イベント
	 */
	private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
		// SwingUtil runs the file choice and writes the chosen path into the text field.
		SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
	}

	/**
	 * 点列の方向が不一致(全体)が押されたとき
	 * @param e イベント
	 */
	private void jCheckBoxDirectionAll_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * 設定を保存ボタンが押されたとき
	 * @param e イベント
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// A null file means the user cancelled the chooser; otherwise all current values,
		// including the selected codes, are written to that file.
		final File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンが押されたとき
	 * @param e イベント
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		final File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a file overwrites every control, rebuilds the code-selection dialog from the
			// file's codes and recomputes the enabled states.
			updateIni(true, file);
		}
	}
}
