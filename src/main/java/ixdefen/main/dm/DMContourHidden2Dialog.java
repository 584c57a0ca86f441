/*
 * Modal dialog that chooses two sets of classification codes, one for target lines and one for
 * reference lines, plus a 2D or 3D comparison mode. Each code set is held by its own
 * ElemSelectDialog, built from the per-code element counts count2D/count3D and the extendDm flag.
 * Selections pass between the selectors and the settings store as boolean arrays of 10000 entries
 * indexed by code. Construction lays out the components and then reads the default store, which
 * also creates both selector dialogs; the selection buttons rebuild a selector with the current
 * counts while keeping its checked codes. OK requires at least one code in each set, saves to the
 * default store and sets isOK, after which the caller reads isDimension3D and
 * getClassCodeTarget/getClassCodeRefer.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;

/**
 * 等高線間断区分2 の ダイアログ
 */
class DMContourHidden2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Per-code element counts, passed unchanged to ElemSelectDialog.initialize; replaced by
	 * initialize().
	 */
	private int[] count2D;
	private int[] count3D;
	private boolean extendDm;
	private JFrame jFrame;

	/**
	 * Set to true only by processButtonOk after validation and saving succeed.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象の線", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Null until the first updateIni read or the first selection click. The getters and checkValid
	 * treat null as "nothing selected".
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "参照の線", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private ElemSelectDialog elemSelectDialogRefer;
	private final JButton jButtonSelectRefer = new JButton("選択...");
	private final JPanel jPanelCodesRefer = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "比較", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The ButtonGroup makes the two radio buttons mutually exclusive; 3D is selected by default in
	 * jbInit.
	 */
	private final ButtonGroup buttonGroupDimension = new ButtonGroup();
	private final JPanel jPanelDimension0 = new JPanel();
	private final JRadioButton jRadioButtonDimension3D = new JRadioButton("3次元で比較する");
	private final JRadioButton jRadioButtonDimension2D = new JRadioButton("2次元で比較する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param extendDm 拡張DMの場合true
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMContourHidden2Dialog(String menuName, int[] count2D, int[] count3D, boolean extendDm, JFrame jFrame, AppMediator appMediator) {
		// updateIni(true, null) reads the default store, so both selector dialogs exist once the
		// constructor returns.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.extendDm = extendDm;
		this.jFrame = jFrame;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("DMContourHidden2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Zero rows with two columns lets GridLayout add rows as needed while keeping the label
		// and button side by side.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesTarget.add(new JLabel("分類コード"));
		jPanelCodesTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectTarget();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesTarget);
		jPanelCodesRefer.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCodesRefer.add(new JLabel("分類コード"));
		jPanelCodesRefer.add(jButtonSelectRefer);
		jButtonSelectRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectRefer();
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelCodesRefer);
		jPanelDimension0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDimension.add(jRadioButtonDimension3D);
		jPanelDimension0.add(jRadioButtonDimension3D);
		jRadioButtonDimension3D.setSelected(true);
		buttonGroupDimension.add(jRadioButtonDimension2D);
		jPanelDimension0.add(jRadioButtonDimension2D);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelDimension0);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored under separate keys, so the saved file holds each one's
		// selected state.
		dialogInit.updateIni(jRadioButtonDimension3D, "jRadioButtonDimension3D", isRead);
		dialogInit.updateIni(jRadioButtonDimension2D, "jRadioButtonDimension2D", isRead);
		if (isRead) {
			// Filled from key "DMTarget". Codes are used as indices, so only codes 0 to 9999 fit.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			// A fresh selector replaces any existing one, so opening a settings file discards the
			// previous checks and starts from the loaded array.
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTarget.initialize(count2D, count3D, selectedTarget, extendDm);
			elemSelectDialogTarget.pack();
			boolean[] selectedRefer = new boolean[10000];
			dialogInit.updateIni(selectedRefer, "DMRefer", true);
			elemSelectDialogRefer = new ElemSelectDialog(3, getTitle());
			elemSelectDialogRefer.initialize(count2D, count3D, selectedRefer, extendDm);
			elemSelectDialogRefer.pack();
			updateEnabled();
		} else {
			boolean[] selectedTarget = new boolean[10000];
			// The key is written only when at least one code is selected. getClassCodeTarget
			// returns 0 when no selector exists yet.
			if (getClassCodeTarget(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
			}
			boolean[] selectedRefer = new boolean[10000];
			if (getClassCodeRefer(selectedRefer) > 0) {
				dialogInit.updateIni(selectedRefer, "DMRefer", false);
			}
			// A null file saves to the default store, as OK does; a file comes from the save
			// button.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param extendDm 拡張DMの場合true
	 */
	void initialize(int[] count2D, int[] count3D, boolean extendDm) {
		// Only stores the new counts. The selectors are rebuilt with them the next time a
		// selection button is pressed, because processSelectTarget/processSelectRefer call
		// initialize again.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		this.extendDm = extendDm;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 対象の線 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getClassCodeTarget(boolean[] selected) {
		// With no selector yet, the method returns 0 and leaves the selected array untouched. The
		// result is compared with 0 by updateIni to decide whether to save.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 参照の線 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getClassCodeRefer(boolean[] selected) {
		if (elemSelectDialogRefer == null) {
			return 0;
		}
		return elemSelectDialogRefer.getSelectedCode(selected);
	}

	/**
	 * 3次元で比較する の場合true
	 * @return boolean
	 */
	boolean isDimension3D() {
		return jRadioButtonDimension3D.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The target check runs first, so only one warning is shown. For example, with 2 target
		// codes and no reference codes, only the second message appears.
		if (true && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "対象の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (true && (elemSelectDialogRefer == null || elemSelectDialogRefer.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "参照の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The existing checks are copied into selected before re-initializing, so the rebuilt list
		// keeps them under the current counts. A new selector starts from an all-false array.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogTarget.initialize(count2D, count3D, selected, extendDm);
		elemSelectDialogTarget.pack();

		// Codes are read later through getSelectedCode, not here.
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectRefer() {
		// Same rebuild-and-keep-selection steps as processSelectTarget, using the reference
		// selector.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogRefer != null) {
			elemSelectDialogRefer.getSelectedCode(selected);
		} else {
			elemSelectDialogRefer = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogRefer.initialize(count2D, count3D, selected, extendDm);
		elemSelectDialogRefer.pack();

		elemSelectDialogRefer.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogRefer.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example: dialog 500 wide, screen 1920 wide, parent at x=1700 and 800 wide. The
		// translate gives x=1850, and min(1850, 1920-500=1420) clamps it to 1420. The y axis is
		// clamped the same way, and negatives become 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If either code set is empty, checkValid has already warned and the dialog stays open
		// with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving reads both selectors, so they must exist; checkValid guarantees this before this
		// line.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Selections and radio state are not saved; they stay in the components of this instance.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading recreates both selectors and updates the radio buttons, but does not close the
		// dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
