/*
 * Modal Swing dialog that collects the settings for a parallel-line check: which elements are
 * targets and references, the largest and smallest allowed gap, the side, direction and duplicate
 * options, sorting, report output and an OK-list CSV path. The constructor sets the title first
 * because it is the INI key, builds the components in jbInit, then loads saved values through
 * updateIni(true, ...). That load also creates the two ElemSelectDialog instances that hold the
 * target and reference code selections. Radio button and checkbox listeners call updateEnabled so
 * dependent controls stay consistent. OK runs checkValid, saves to the default INI, sets isOK and
 * disposes, and the caller then reads the values through the getters.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * <P>
 * タイトル:DMParallelDialog
 * </p>
 * <p>
 * 説明:平行線ダイアログ
 * </p>
 */
class DMParallelDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * True only after OK passes checkValid; Cancel and initialize set it back to false, so a
	 * reused dialog does not report an earlier OK.
	 */
	private boolean isOK;
	/**
	 * Count arrays kept here and handed to each ElemSelectDialog, both when it is created in
	 * updateIni and every time a select button opens it.
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean isExtendDm;
	/**
	 * Created only in the read branch of updateIni; while it is null, getTargetCode returns 0 and
	 * checkValid treats the target selection as empty.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private ElemSelectDialog elemSelectDialogRefer;
	/**
	 * Parent frame used to centre the dialogs and as the owner of warning messages;
	 * setLocationToCenter replaces it.
	 */
	private JFrame jFrame;
	private AppMediator appMediator;
	/**
	 * Starts at "0.05" from jbInit, but updateIni(true, ...) in the constructor can overwrite it
	 * with a stored value.
	 */
	private final JTextField jTextFieldSpaceMax = new JTextField();
	private final JTextField jTextFieldSpaceMin = new JTextField();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton();
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton();
	private final JCheckBox jCheckBoxHiddenTarget = new JCheckBox();
	private final JCheckBox jCheckBoxHiddenRefer = new JCheckBox();
	private final JCheckBox jCheckBoxReport = new JCheckBox();
	private final JCheckBox jCheckBox99Target = new JCheckBox();
	private final JCheckBox jCheckBox99Refer = new JCheckBox();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonSelectTarget = new JButton();
	private final JPanel jPanelSpaceMax = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelTarget = new JPanel();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelRefer = new JPanel();
	private final JRadioButton jRadioButtonReferSelect = new JRadioButton();
	private final JButton jButtonSelectRefer = new JButton();
	private final JRadioButton jRadioButtonReferAll = new JRadioButton();
	private final ButtonGroup buttonGroupRefer = new ButtonGroup();
	private final JLabel jLabelSpacePreMax = new JLabel();
	private final JLabel jLabelSpacePostMax = new JLabel();
	private final JCheckBox jCheckBoxSkipSame = new JCheckBox();
	private final JPanel jPanelLimitMin = new JPanel();
	private final JCheckBox jCheckBoxOverMin = new JCheckBox();
	private final JPanel jPanelSpaceMin = new JPanel();
	private final JLabel jLabelSpacePreMin = new JLabel();
	private final JLabel jLabelSpacePostMin = new JLabel();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JCheckBox jCheckBoxSort = new JCheckBox();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JPanel jPanelOkListCsv = new JPanel();
	private final JButton jButtonOkListCsv = new JButton();
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JLabel jLabelTarget0 = new JLabel("");
	private final JLabel jLabelTarget1 = new JLabel("");
	private final JLabel jLabelTarget2 = new JLabel("");
	private final JLabel jLabelRefer0 = new JLabel("");
	private final JLabel jLabelRefer1 = new JLabel("");
	private final JLabel jLabelRefer2 = new JLabel("");
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterCenterNorth = new JPanel();
	private final JPanel jPanelCenterCenterSouth = new JPanel();
	/**
	 * Its label says nearly opposite segments are excluded; isOppositDirectionOk returns this
	 * checkbox's state unchanged.
	 */
	private final JCheckBox jCheckBoxOppositDirectionOk =
		new JCheckBox("線分の方向が、ほぼ逆向きの場合は対象外");
	private final JPanel jPanelOverMin = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSide = new JPanel();
	private final JRadioButton jRadioButtonSideBoth = new JRadioButton("対象の両側");
	private final JRadioButton jRadioButtonSideLeft = new JRadioButton("対象の左側のみ");
	private final JRadioButton jRadioButtonSideRight = new JRadioButton("対象の右側のみ");
	/**
	 * Both-sides starts selected, so exactly one side option is on until the INI load changes it.
	 */
	private final ButtonGroup buttonGroupSide = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param title String
	 * @param count2D int[]
	 * @param count3D int[]
	 * @param isExtendDm boolean
	 * @param file File
	 * @param jFrame JFrame
	 * @param appMediator AppMediator
	 */
	DMParallelDialog(
		String title,
		int[] count2D,
		int[] count3D,
		boolean isExtendDm,
		File file,
		JFrame jFrame,
		AppMediator appMediator) {
		super();
		this.setTitle(title); //このタイトルがinitのキーになるので先にセットしておく
		this.jFrame = jFrame;
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction continues and
		// updateIni still runs on whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//ダイアログを開いたときにINIファイルを読み込む
		this.updateIni(true, file);
	}
	/**
	 * コンポーネントの初期化
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// Layout: buttons in the south, and a centre panel holding the target/reference panels
		// (north), the settings panel (centre) and the OK-list CSV panel (south).
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		// Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel
		// disposes it; closing the window also disposes it but leaves isOK unchanged.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogHelp.processHelp("DMParallelDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
		// Disabled at first because "all" is the default; updateEnabled sets it again after the
		// INI load, since loaded values may select "by code".
		jButtonSelectTarget.setEnabled(false);
		jButtonSelectTarget.setText("選択...");
		jButtonSelectTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSelectTarget_actionPerformed(e);
			}
		});
		jPanelCenterNorth.add(jPanelTarget);
		jPanelTarget.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"対象", TitledBorder.LEADING,
				TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jRadioButtonTargetAll.setSelected(true);
		jRadioButtonTargetAll.setText("すべて");
		jRadioButtonTargetAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonTargetAll_actionPerformed(e);
			}
		});
		jRadioButtonTargetSelect.setText("分類コードで指定");
		jRadioButtonTargetSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonTargetSelect_actionPerformed(e);
			}
		});
		jCheckBoxHiddenTarget.setText("陰線(間断する)は対象外");
		jCheckBox99Target.setSelected(true);
		jCheckBox99Target.setText("表現補助データは対象外");
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		// Two columns: the empty labels fill the right-hand cells so that each option sits in the
		// left column and the select button sits beside its radio button.
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(jLabelTarget0);
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonSelectTarget);
		jPanelTarget.add(jCheckBoxHiddenTarget);
		jPanelTarget.add(jLabelTarget1);
		jPanelTarget.add(jCheckBox99Target);
		jPanelTarget.add(jLabelTarget2);
		jPanelCenterNorth.add(jPanelRefer);
		jPanelRefer.setBorder(new TitledBorder(null, "参照", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonReferSelect.setText("分類コードで指定");
		jRadioButtonReferSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonReferSelect_actionPerformed(e);
			}
		});
		jButtonSelectRefer.setEnabled(false);
		jButtonSelectRefer.setText("選択...");
		jButtonSelectRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonSelectRefer_actionPerformed(e);
			}
		});
		jRadioButtonReferAll.setSelected(true);
		jRadioButtonReferAll.setText("すべて");
		jRadioButtonReferAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonReferAll_actionPerformed(e);
			}
		});
		jCheckBoxHiddenRefer.setText("陰線(間断する)は対象外");
		jCheckBox99Refer.setSelected(true);
		jCheckBox99Refer.setText("表現補助データは対象外");
		buttonGroupRefer.add(jRadioButtonReferAll);
		buttonGroupRefer.add(jRadioButtonReferSelect);
		jPanelRefer.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelRefer.add(jRadioButtonReferAll);
		jPanelRefer.add(jLabelRefer0);
		jPanelRefer.add(jRadioButtonReferSelect);
		jPanelRefer.add(jButtonSelectRefer);
		jPanelRefer.add(jCheckBoxHiddenRefer);
		jPanelRefer.add(jLabelRefer1);
		jPanelRefer.add(jCheckBox99Refer);
		jPanelRefer.add(jLabelRefer2);
		jPanelCenterCenter.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenterCenter.add(jPanelCenterCenterNorth, BorderLayout.NORTH);
		// Four rows: maximum gap, side choice, direction option and duplicate option.
		jPanelCenterCenterNorth.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelCenterCenterNorth.add(jPanelSpaceMax);
		jLabelSpacePreMax.setText("線分と線分の隙間");
		jTextFieldSpaceMax.setText("0.05");
		jTextFieldSpaceMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelSpacePostMax.setText("ｍ以下");
		// Five columns with three components gives one row, which keeps the text field at one
		// fifth of the panel's width.
		jPanelSpaceMax.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelSpaceMax.add(jLabelSpacePreMax);
		jPanelSpaceMax.add(jTextFieldSpaceMax);
		jPanelSpaceMax.add(jLabelSpacePostMax);
		jPanelCenterCenterNorth.add(jPanelSide);
		jPanelSide.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupSide.add(jRadioButtonSideBoth);
		jRadioButtonSideBoth.setSelected(true);
		jPanelSide.add(jRadioButtonSideBoth);
		buttonGroupSide.add(jRadioButtonSideLeft);
		jPanelSide.add(jRadioButtonSideLeft);
		buttonGroupSide.add(jRadioButtonSideRight);
		jPanelSide.add(jRadioButtonSideRight);
		jPanelCenterCenterNorth.add(jCheckBoxOppositDirectionOk);
		jPanelCenterCenterNorth.add(jCheckBoxSkipSame);
		jCheckBoxSkipSame.setSelected(true);
		jCheckBoxSkipSame.setText("重複する線分は対象外");
		jPanelCenterCenter.add(jPanelLimitMin, BorderLayout.CENTER);
		jPanelLimitMin.setBorder(BorderFactory.createEtchedBorder());
		jPanelLimitMin.setLayout(gridLayout1);
		jTextFieldSpaceMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSpaceMin.setText("0.01");
		jLabelSpacePreMin.setText("線分と線分の隙間");
		jLabelSpacePostMin.setText("ｍ以上");
		// Rows and columns are set after the layout is assigned; this works because GridLayout
		// reads them only when it lays out the panel, giving two rows in one column.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(2);
		jPanelSpaceMin.setLayout(new GridLayout(0, 5, 0, 0));
		// The two blank labels shift the minimum-gap row two cells to the right so that it sits
		// under the checkbox, which is itself indented by jLabelSpace0.
		jPanelSpaceMin.add(jLabelSpace1);
		jPanelSpaceMin.add(jLabelSpace2);
		jPanelSpaceMin.add(jLabelSpacePreMin);
		jPanelSpaceMin.add(jTextFieldSpaceMin);
		jPanelSpaceMin.add(jLabelSpacePostMin);
		jPanelLimitMin.add(jPanelOverMin);
		jPanelOverMin.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelOverMin.add(jLabelSpace0);
		jPanelOverMin.add(jCheckBoxOverMin);
		jCheckBoxOverMin.setText("隙間の最小値を指定する");
		jCheckBoxOverMin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxOverMin_actionPerformed(e);
			}
		});
		jPanelLimitMin.add(jPanelSpaceMin, null);
		jPanelCenterCenter.add(jPanelCenterCenterSouth, BorderLayout.SOUTH);
		jPanelCenterCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelCenterCenterSouth.add(jCheckBoxSort);
		jCheckBoxSort.setSelected(true);
		jCheckBoxSort.setText("隙間が大きい順からリストアップする");
		jPanelCenterCenterSouth.add(jCheckBoxReport);
		jCheckBoxReport.setText("レポートパネル出力");
		jPanelCenter.add(jPanelOkListCsv, BorderLayout.SOUTH);
		jPanelOkListCsv.setLayout(borderLayout7);
		jPanelOkListCsv.setBorder(
			new javax.swing.border.TitledBorder(
				null,
				"OKリストCSV",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				null));
		jButtonOkListCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOkListCsv_actionPerformed(e);
			}
		});
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		// Registered at the end of jbInit; listener order relative to adding the component does
		// not matter, and toggling runs updateEnabled.
		jCheckBoxSkipSame.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxSkipSame_actionPerformed(e);
			}
		});
	}
	/**
	 * INIファイルの読み込み・保存
	 * @param read boolean
	 * @param file File 参照ファイル、nullなら自身
	 */
	void updateIni(boolean read, File file) {
		// Settings are keyed by the dialog title, which is why the constructor sets the title
		// before calling this method.
		DialogInit init = new DialogInit(this.getTitle());
		if (read) {
			// A null file means the default INI for this title; otherwise the chosen path is read,
			// with the land report from appMediator passed along.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Target and reference controls share the same label text, so the "対象"/"参照" prefix keeps
		// their keys from colliding.
		init.updateIni(jRadioButtonTargetAll, "対象" + jRadioButtonTargetAll.getText(), read);
		init.updateIni(jRadioButtonTargetSelect, "対象" + jRadioButtonTargetSelect.getText(), read);
		init.updateIni(jRadioButtonReferAll, "参照" + jRadioButtonReferAll.getText(), read);
		init.updateIni(jRadioButtonReferSelect, "参照" + jRadioButtonReferSelect.getText(), read);
		init.updateIni(jCheckBoxHiddenTarget, "対象" + jCheckBoxHiddenTarget.getText(), read);
		init.updateIni(jCheckBoxHiddenRefer, "参照" + jCheckBoxHiddenRefer.getText(), read);
		init.updateIni(jCheckBox99Target, "対象" + jCheckBox99Target.getText(), read);
		init.updateIni(jCheckBox99Refer, "参照" + jCheckBox99Refer.getText(), read);
		// Both gap labels read the same text, so the "(MAX)"/"(MIN)" suffix keeps the two values
		// under separate keys.
		init.updateIni(jTextFieldSpaceMax, jLabelSpacePreMax.getText() + "(MAX)", read);
		init.updateIni(jTextFieldSpaceMin, jLabelSpacePreMin.getText() + "(MIN)", read);

		init.updateIni(jRadioButtonSideBoth, "jRadioButtonSideBoth", read);
		init.updateIni(jRadioButtonSideLeft, "jRadioButtonSideLeft", read);
		init.updateIni(jRadioButtonSideRight, "jRadioButtonSideRight", read);

		init.updateIni(jCheckBoxOppositDirectionOk, "jCheckBoxOppositDirectionOk", read);
		// These calls use the overload with no explicit key, unlike the fixed field-name keys used
		// just above.
		init.updateIni(jCheckBoxSkipSame, read);
		init.updateIni(jCheckBoxOverMin, read);
		init.updateIni(jCheckBoxSort, read);
		init.updateIni(jCheckBoxReport, read);
		init.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", read);

		//コード
		if (!read) {
			// On save, a fresh array is filled by the selection dialog, and the codes are written
			// only when the returned value is greater than zero; with nothing picked, no "Target"
			// entry is written in this pass.
			boolean[] codes = new boolean[10000];
			if (getTargetCode(codes) > 0) {
				init.updateIni(codes, "Target", read);
			}
			// A new array is needed so that target flags do not carry over into the reference
			// entry.
			codes = new boolean[10000];
			if (getReferCode(codes) > 0) {
				init.updateIni(codes, "Refer", read);
			}
			// Saving comes last so that every value registered above, including the code arrays,
			// is written.
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// On read, the stored flags are loaded into a fresh array and a new selection dialog
			// is built from them, so loading replaces any selection made earlier in this dialog.
			boolean[] codes = new boolean[10000];
			init.updateIni(codes, "Target", true);
			elemSelectDialogTarget = new ElemSelectDialog(3, this.getTitle());
			elemSelectDialogTarget.initialize(
				count2D,
				count3D,
				codes,
				isExtendDm);
			elemSelectDialogTarget.pack();
			elemSelectDialogTarget.setLocationToCenter(jFrame);
			//初期化
			codes = new boolean[10000];
			init.updateIni(codes, "Refer", true);
			elemSelectDialogRefer = new ElemSelectDialog(3, this.getTitle());
			elemSelectDialogRefer.initialize(
				count2D,
				count3D,
				codes,
				isExtendDm);
			elemSelectDialogRefer.pack();
			elemSelectDialogRefer.setLocationToCenter(jFrame);
			// Values restored by the INI load do not fire action listeners, so the enabled states
			// must be recomputed here.
			this.updateEnabled();
		}
	}
	/**
	 * コンポーネントの使用可不可を設定する
	 */
	private void updateEnabled() {
		// Rules: each select button follows its "by code" radio button; the minimum-gap checkbox
		// is usable only while skip-duplicates is on; the minimum field and its labels are usable
		// only when both are on. For example, with skip-duplicates off, the minimum checkbox is
		// disabled even if it is ticked, and checkValid then skips the minimum check because it
		// tests isEnabled.
		this.jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		this.jButtonSelectRefer.setEnabled(jRadioButtonReferSelect.isSelected());
		if (jCheckBoxSkipSame.isSelected()) {
			this.jCheckBoxOverMin.setEnabled(true);
			if (jCheckBoxOverMin.isSelected()) {
				this.jLabelSpacePreMin.setEnabled(true);
				this.jTextFieldSpaceMin.setEnabled(true);
				this.jLabelSpacePostMin.setEnabled(true);
			} else {
				this.jLabelSpacePreMin.setEnabled(false);
				this.jTextFieldSpaceMin.setEnabled(false);
				this.jLabelSpacePostMin.setEnabled(false);
			}
		} else {
			this.jCheckBoxOverMin.setEnabled(false);
			this.jLabelSpacePreMin.setEnabled(false);
			this.jTextFieldSpaceMin.setEnabled(false);
			this.jLabelSpacePostMin.setEnabled(false);
		}

	}
	/**
	 * 初期化
	 * @param count2D int[]
	 * @param count3D int[]
	 * @param isExtendDm boolean
	 */
	void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
		// Replaces the counts used the next time a select button opens a selection dialog, and
		// clears isOK so that showing the dialog again starts from not-OK.
		this.count2D = count2D;
		this.count3D = count3D;
		this.isExtendDm = isExtendDm;
		this.isOK = false;
	}
	/**
	 * OK状態か
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}
	/**
	 * 対象はすべてか
	 * @return boolean
	 */
	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}
	/**
	 * 参照はすべてか
	 * @return boolean
	 */
	boolean isReferAll() {
		return jRadioButtonReferAll.isSelected();
	}
	/**
	 * 対象の分類コード配列を取得する
	 * @param shapeCode boolean[] shapeCode=true :選択している
	 * @return int
	 */
	int getTargetCode(boolean[] shapeCode) {
		// Returns 0 before updateIni has created the dialog; otherwise it delegates, which marks
		// the selected codes true in shapeCode.
		if (elemSelectDialogTarget != null) {
			return elemSelectDialogTarget.getSelectedCode(shapeCode);
		} else {
			return 0;
		}
	}
	/**
	 * 参照の分類コード配列を取得する
	 * @param shapeCode boolean[] shapeCode=true :選択している
	 * @return int
	 */
	int getReferCode(boolean[] shapeCode) {
		if (elemSelectDialogRefer != null) {
			return elemSelectDialogRefer.getSelectedCode(shapeCode);
		} else {
			return 0;
		}
	}
	/**
	 * 陰線(間断する)を対象外にするか
	 * @return boolean
	 */
	boolean isHiddenTarget() {
		return jCheckBoxHiddenTarget.isSelected();
	}
	/**
	 * 陰線(間断する)を参照対象外にするか
	 * @return boolean
	 */
	boolean isHiddenRefer() {
		return jCheckBoxHiddenRefer.isSelected();
	}
	/**
	 * 表現補助データを対象外にするか
	 * @return boolean
	 */
	boolean is99Target() {
		return jCheckBox99Target.isSelected();
	}
	/**
	 * 表現補助データを参照対象外にするか
	 * @return boolean
	 */
	boolean is99Refer() {
		return jCheckBox99Refer.isSelected();
	}
	/**
	 * 線分と線分の隙間
	 * @return double
	 */
	double getSpaceMax() {
		// After OK, this field has passed checkPositiveDouble in checkValid.
		return StringUtil.parseDouble(jTextFieldSpaceMax.getText());
	}
	/**
	 * 線分と線分の隙間
	 * @return double
	 */
	double getSpaceMin() {
		// Parses the field whatever the enabled state is; checkValid validated it only when the
		// minimum checkbox was enabled and selected.
		return StringUtil.parseDouble(jTextFieldSpaceMin.getText());
	}
	/**
	 * 線分の重複は対象外にするか
	 * @return boolean
	 */
	boolean isSkipSame() {
		return jCheckBoxSkipSame.isSelected();
	}
	/**
	 * 対象の両側か
	 * @return boolean
	 */
	boolean isSideBoth() {
		return jRadioButtonSideBoth.isSelected();
	}
	/**
	 * 対象の左側のみか
	 * @return boolean
	 */
	boolean isSideLeft() {
		return jRadioButtonSideLeft.isSelected();
	}
	/**
	 * 対象の右側のみか
	 * @return boolean
	 */
	boolean isSideRight() {
		return jRadioButtonSideRight.isSelected();
	}
	/**
	 * 線分の方向が、ほぼ逆向きの場合は対象外とするか
	 * @return boolean
	 */
	boolean isOppositDirectionOk() {
		return this.jCheckBoxOppositDirectionOk.isSelected();
	}
	/**
	 * 隙間の最小値を指定するか
	 * @return boolean
	 */
	boolean isOverMin() {
		// Returns the selection alone, even while the checkbox is disabled because skip-duplicates
		// is off.
		return jCheckBoxOverMin.isSelected();
	}
	/**
	 * 隙間が大きい順にソートするか
	 * @return boolean
	 */
	boolean isSort() {
		return jCheckBoxSort.isSelected();
	}
	/**
	 * レポートを出力するか
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}
	/**
	 * OKリストCSVファイル名を取得する
	 * @return String
	 */
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}
	/**
	 * 入力チェックを行う
	 * @return boolean
	 */
	private boolean checkValid() {
		// Checks run in order: target codes, reference codes, maximum gap, then the optional
		// minimum. The first failure shows a warning and returns false, and the dialog stays open.
		if (jRadioButtonTargetSelect.isSelected()) {
			if (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() == 0) {
				JOptionPane.showMessageDialog(
					jFrame,
					"対象要素の分類コードが選択されていません",
					this.getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if (jRadioButtonReferSelect.isSelected()) {
			if (elemSelectDialogRefer == null || elemSelectDialogRefer.getSelectedCount() == 0) {
				JOptionPane.showMessageDialog(
					jFrame,
					"参照要素の分類コードが選択されていません",
					this.getTitle(),
					JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		// The maximum gap is always required to be a positive number.
		if (!SwingUtil.checkPositiveDouble(getTitle(), jLabelSpacePreMax.getText(), jTextFieldSpaceMax)) {
			return false;
		}
		// The minimum is validated only when skip-duplicates and the minimum checkbox are both on,
		// which is exactly when this checkbox is enabled and selected.
		if (jCheckBoxOverMin.isEnabled() && jCheckBoxOverMin.isSelected()) {
			if (!SwingUtil.checkPositiveDouble(getTitle(), jLabelSpacePreMin.getText(), jTextFieldSpaceMin)) {
				return false;
			}
		}

		return true;
	}
	/**
	 * ダイアログを親画面の中心に表示する
	 * @param jFrame JFrame
	 */
	void setLocationToCenter(JFrame jFrame) {
		// Centres the dialog on the frame, then clamps it to the screen. Example: a frame at
		// (100,50) sized 800x600 and a 400x300 dialog give (300,200); on a 1024-wide screen x is
		// capped at 624, and negative positions become 0.
		this.jFrame = jFrame;
		Dimension dialogSize = getSize();
		Dimension frameSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point pos = jFrame.getLocation();
		pos.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		pos.x = Math.max(0, Math.min(pos.x, screenSize.width - getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, screenSize.height - getSize().height));
		this.setLocation(pos.x, pos.y);
	}
	/**
	 * Okボタンを押すことによって発生
	 * @param e ActionEvent
	 */
	private void jButtonOk_actionPerformed(ActionEvent e) {
		// Validation comes first, so only accepted settings are saved to the default INI and
		// reported as OK.
		if (!checkValid()) return;
		this.updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	/**
	 * Cancelボタンを押すことによって発生
	 * @param e ActionEvent
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		// Cancel saves nothing, so the next open reloads the last saved settings.
		isOK = false;
		this.dispose();
	}
	/**
	 * 選択ボタンを押すことによって発生
	 * @param e ActionEvent
	 */
	private void jButtonSelectTarget_actionPerformed(ActionEvent e) {
		// The dialog exists only after a read in updateIni; without it, this logs and does
		// nothing.
		if (elemSelectDialogTarget == null) {
			ErrorLog.println("DMParallelDialog null elemSelectDialogTarget");
			return;
		}
		// Pushes the current counts and extend flag into the selection dialog before showing it,
		// since initialize may have replaced them.
		elemSelectDialogTarget.initialize(
			count2D,
			count3D,
			isExtendDm);
		elemSelectDialogTarget.show();
	}
	/**
	 * 選択ボタンを押すことによって発生
	 * @param e ActionEvent
	 */
	private void jButtonSelectRefer_actionPerformed(ActionEvent e) {
		if (elemSelectDialogRefer == null) {
			ErrorLog.println("DMParallelDialog null elemSelectDialogRefer");
			return;
		}
		elemSelectDialogRefer.initialize(
			count2D,
			count3D,
			isExtendDm);
		elemSelectDialogRefer.show();
	}
	/**
	 * ボタングループの選択が変化した場合発生
	 * @param e ActionEvent
	 */
	private void jRadioButtonTargetAll_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
	/**
	 * ボタングループの選択が変化した場合発生
	 * @param e ActionEvent
	 */
	private void jRadioButtonTargetSelect_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
	/**
	 * ボタングループの選択が変化した場合発生
	 * @param e ActionEvent
	 */
	private void jRadioButtonReferAll_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
	/**
	 * ボタングループの選択が変化した場合発生
	 * @param e ActionEvent
	 */
	private void jRadioButtonReferSelect_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
	/**
	 * チェックボックスの値が変化した場合発生
	 * @param e ActionEvent
	 */
	private void jCheckBoxSkipSame_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
	/**
	 * チェックボックスの値が変化した場合発生
	 * @param e ActionEvent
	 */
	private void jCheckBoxOverMin_actionPerformed(ActionEvent e) {
		this.updateEnabled();
	}
	/**
	 * 設定を保存ボタン押下で発生
	 * @param e ActionEvent
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// A null file means the chooser was cancelled; otherwise all current values and selected
		// codes are written to that file.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}
	/**
	 * 設定を開くボタン押下で発生
	 * @param e ActionEvent
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		// Loading replaces every control value, rebuilds both selection dialogs and re-syncs the
		// enabled states.
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}

	/**
	 * OKリストCSV指定ボタン押下で発生
	 * @param e ActionEvent
	 */
	private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
		//リストCSV指定ファイルを選択
		SwingUtil.selectCheckedListCsvOpen(this.jTextFieldOkListCsv);
	}

}
