/*
 * Collects the options for checking DM points against annotations. The options are: the target
 * point classification codes (7311, 7312 or a set picked in an ElemSelectDialog), the annotation
 * codes referred to (8173 or a picked set), one of three list-up modes, a search distance and an
 * elevation tolerance. The caller passes per-code counts of points and annotations, which fill the
 * two code pickers. Picked codes travel as boolean arrays indexed by classification code and are
 * stored under DMTarget and DMRefer with the component values. Construction builds the layout,
 * then loads from the given file or the default store. OK validates, saves to the default store
 * and disposes, after which the caller reads isOK() and the getters.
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 点-注記チェック の ダイアログ
 */
class DMPointAnnotationCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * This array is indexed by classification code and is handed to the target picker each time
	 * that picker is built; countAnnotation plays the same role for the annotation picker.
	 */
	private int[] countPoint;
	private int[] countAnnotation;
	private boolean isExtendDm;
	private JFrame jFrame;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象の点", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * This picker stays null until updateIni reads settings or the select button is first pressed;
	 * getTargetCode and checkValid both allow for null.
	 */
	private ElemSelectDialog elemSelectDialogTarget;
	private final JButton jButtonSelectTarget = new JButton("選択...");
	private final JPanel jPanelCodesTarget = new JPanel();
	private final ButtonGroup buttonGroupCodesTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTarget7311 = new JRadioButton("7311");
	private final JRadioButton jRadioButtonTarget7312 = new JRadioButton("7312");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "対象の注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private ElemSelectDialog elemSelectDialogRefer;
	private final JButton jButtonSelectRefer = new JButton("選択...");
	private final JPanel jPanelCodesRefer = new JPanel();
	private final ButtonGroup buttonGroupCodesRefer = new ButtonGroup();
	private final JRadioButton jRadioButtonRefer8173 = new JRadioButton("8173");
	private final JRadioButton jRadioButtonReferSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess0 = new JPanel();
	private final JRadioButton jRadioButtonProcessLisupSingle = new JRadioButton("近くに注記がない点をリストアップ");
	private final JRadioButton jRadioButtonProcessLisupMatch = new JRadioButton("近くの注記と標高値が一致する点をリストアップ");
	private final JRadioButton jRadioButtonProcessListupInside = new JRadioButton("注記の矩形の中にある点をリストアップ");
	private final JTextField jTextFieldDistance = new JTextField();
	private final JPanel jPanelDistance = new JPanel();
	private final JLabel jLabelDistance = new JLabel("検索する距離 ");
	private final JTextField jTextFieldElevation = new JTextField();
	private final JPanel jPanelElevation = new JPanel();
	private final JLabel jLabelElevation = new JLabel("標高値の許容差 ");

	/**
	 * コンストラクターです
	 * @param countPoint 分類コードごとの点の数
	 * @param countAnnotation 分類コードごとの注記の数
	 * @param isExtendDm 拡張DMの場合true
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMPointAnnotationCheckDialog(int[] countPoint, int[] countAnnotation, boolean isExtendDm, File file, JFrame jFrame, String menuName, AppMediator appMediator) {
		// The file argument is passed on to updateIni, so a caller can start the dialog from a
		// chosen settings file; null loads the default store.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.countPoint = countPoint;
		this.countAnnotation = countAnnotation;
		this.isExtendDm = isExtendDm;
		this.jFrame = jFrame;
		try {
			// jbInit must finish before updateIni, which reads and writes these components; a
			// failure is only printed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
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
				DialogHelp.processHelp("DMPointAnnotationCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A single listener is shared by all the radios, so any selection change re-evaluates
		// which 選択... buttons are enabled.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTarget7311.addActionListener(listenerEnabled);
		jRadioButtonTarget7312.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect.addActionListener(listenerEnabled);
		jRadioButtonRefer8173.addActionListener(listenerEnabled);
		jRadioButtonReferSelect.addActionListener(listenerEnabled);
		jRadioButtonProcessLisupSingle.addActionListener(listenerEnabled);
		jRadioButtonProcessLisupMatch.addActionListener(listenerEnabled);
		jRadioButtonProcessListupInside.addActionListener(listenerEnabled);
		// In the two-column grid, each row holds a radio on the left and either a blank panel or
		// the 選択... button on the right.
		jPanelCodesTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesTarget.add(jRadioButtonTarget7311);
		jRadioButtonTarget7311.setSelected(true);
		buttonGroupCodesTarget.add(jRadioButtonTarget7312);
		buttonGroupCodesTarget.add(jRadioButtonTargetSelect);
		jPanelCodesTarget.add(jRadioButtonTarget7311);
		// The blank panels fill the right-hand cell, so each fixed code sits on its own row and
		// the 選択... button lines up beside 分類コードで指定.
		jPanelCodesTarget.add(new JPanel());
		jPanelCodesTarget.add(jRadioButtonTarget7312);
		jPanelCodesTarget.add(new JPanel());
		jPanelCodesTarget.add(jRadioButtonTargetSelect);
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
		buttonGroupCodesRefer.add(jRadioButtonRefer8173);
		jRadioButtonRefer8173.setSelected(true);
		buttonGroupCodesRefer.add(jRadioButtonReferSelect);
		jPanelCodesRefer.add(jRadioButtonRefer8173);
		jPanelCodesRefer.add(new JPanel());
		jPanelCodesRefer.add(jRadioButtonReferSelect);
		jPanelCodesRefer.add(jButtonSelectRefer);
		jButtonSelectRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectRefer();
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelCodesRefer);
		jPanelProcess0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessLisupSingle);
		jPanelProcess0.add(jRadioButtonProcessLisupSingle);
		jRadioButtonProcessLisupSingle.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessLisupMatch);
		jPanelProcess0.add(jRadioButtonProcessLisupMatch);
		buttonGroupProcess.add(jRadioButtonProcessListupInside);
		jPanelProcess0.add(jRadioButtonProcessListupInside);
		jPanelDistance.setLayout(new BorderLayout(0, 0));
		jPanelDistance.add(jLabelDistance, BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		jPanelDistance.add(new JLabel(" m"), BorderLayout.EAST);
		// The default search distance must stay positive, because checkValid rejects zero or
		// negative values.
		jTextFieldDistance.setText("5.0");
		jTextFieldDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelElevation.setLayout(new BorderLayout(0, 0));
		jPanelElevation.add(jLabelElevation, BorderLayout.WEST);
		jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
		jPanelElevation.add(new JLabel(" m"), BorderLayout.EAST);
		// The tolerance is checked with checkDouble, not checkPositiveDouble, so it is not held to
		// positive values the way the distance is.
		jTextFieldElevation.setText("0.05");
		jTextFieldElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelProcess0);
		jPanelSection2.add(jPanelDistance);
		jPanelSection2.add(jPanelElevation);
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
		dialogInit.updateIni(jRadioButtonTarget7311, "jRadioButtonTarget7311", isRead);
		dialogInit.updateIni(jRadioButtonTarget7312, "jRadioButtonTarget7312", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jRadioButtonRefer8173, "jRadioButtonRefer8173", isRead);
		dialogInit.updateIni(jRadioButtonReferSelect, "jRadioButtonReferSelect", isRead);
		dialogInit.updateIni(jRadioButtonProcessLisupSingle, "jRadioButtonProcessLisupSingle", isRead);
		dialogInit.updateIni(jRadioButtonProcessLisupMatch, "jRadioButtonProcessLisupMatch", isRead);
		dialogInit.updateIni(jRadioButtonProcessListupInside, "jRadioButtonProcessListupInside", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", isRead);
		if (isRead) {
			// The array has 10000 entries indexed by classification code, so codes 0 to 9999 fit.
			// Both pickers are rebuilt on every read, so opening a settings file replaces any
			// codes picked earlier with the stored ones.
			boolean[] selectedTarget = new boolean[10000];
			dialogInit.updateIni(selectedTarget, "DMTarget", true);
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
			elemSelectDialogTarget.initialize(countPoint, null, selectedTarget, isExtendDm);
			elemSelectDialogTarget.pack();
			boolean[] selectedRefer = new boolean[10000];
			dialogInit.updateIni(selectedRefer, "DMRefer", true);
			elemSelectDialogRefer = new ElemSelectDialog(0, getTitle());
			elemSelectDialogRefer.initialize(countAnnotation, null, selectedRefer, isExtendDm);
			elemSelectDialogRefer.pack();
			// Enabled state is refreshed after loading, because the loaded radio values may differ
			// from the defaults.
			updateEnabled();
		} else {
			boolean[] selectedTarget = new boolean[10000];
			// The picks are written only when the count is above zero; with nothing picked, or no
			// picker built yet, this save does not write DMTarget.
			if (getTargetCode(selectedTarget) > 0) {
				dialogInit.updateIni(selectedTarget, "DMTarget", false);
			}
			boolean[] selectedRefer = new boolean[10000];
			if (getReferCode(selectedRefer) > 0) {
				dialogInit.updateIni(selectedRefer, "DMRefer", false);
			}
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
		// A 選択... button is usable only while its 分類コードで指定 radio is on; picks already made remain
		// in the picker while it is disabled.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		jButtonSelectRefer.setEnabled(jRadioButtonReferSelect.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param countPoint 分類コードごとの点の数
	 * @param countAnnotation 分類コードごとの注記の数
	 * @param isExtendDm 拡張DMの場合true
	 */
	void initialize(int[] countPoint, int[] countAnnotation, boolean isExtendDm) {
		// The new counts are stored but the pickers are not rebuilt here; they take effect the
		// next time a 選択... button rebuilds its picker.
		isOK = false;
		this.countPoint = countPoint;
		this.countAnnotation = countAnnotation;
		this.isExtendDm = isExtendDm;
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
	 * 7311 の場合true
	 * @return boolean
	 */
	boolean isTarget7311() {
		return jRadioButtonTarget7311.isSelected();
	}

	/**
	 * 7312 の場合true
	 * @return boolean
	 */
	boolean isTarget7312() {
		return jRadioButtonTarget7312.isSelected();
	}

	/**
	 * 対象の点 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getTargetCode(boolean[] selected) {
		// If no picker exists yet, this returns 0 and leaves the array untouched; otherwise the
		// picker marks the picked codes in the array and its result is returned.
		if (elemSelectDialogTarget == null) {
			return 0;
		}
		return elemSelectDialogTarget.getSelectedCode(selected);
	}

	/**
	 * 8173 の場合true
	 * @return boolean
	 */
	boolean isRefer8173() {
		return jRadioButtonRefer8173.isSelected();
	}

	/**
	 * 対象の注記 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getReferCode(boolean[] selected) {
		if (elemSelectDialogRefer == null) {
			return 0;
		}
		return elemSelectDialogRefer.getSelectedCode(selected);
	}

	/**
	 * 近くに注記がない点をリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessLisupSingle() {
		return jRadioButtonProcessLisupSingle.isSelected();
	}

	/**
	 * 近くの注記と標高値が一致する点をリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessLisupMatch() {
		return jRadioButtonProcessLisupMatch.isSelected();
	}

	/**
	 * 注記の矩形の中にある点をリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessListupInside() {
		return jRadioButtonProcessListupInside.isSelected();
	}

	/**
	 * 検索する距離
	 * @return double
	 */
	double getDistance() {
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * 標高値の許容差
	 * @return double
	 */
	double getElevation() {
		return StringUtil.parseDouble(jTextFieldElevation.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Choosing 分類コードで指定 needs at least one picked code; a picker that was never created counts
		// as none picked.
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialogTarget == null || elemSelectDialogTarget.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "対象点の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonReferSelect.isSelected() && (elemSelectDialogRefer == null || elemSelectDialogRefer.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "対象注記の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The remaining checks run in order and stop at the first failure, which shows its own
		// warning.
		if (!SwingUtil.checkPositiveDouble(menuName, "検索する距離", jTextFieldDistance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高値の許容差", jTextFieldElevation)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectTarget() {
		// The current picks are copied out first, so they carry over when the picker is rebuilt
		// with the current countPoint; on first use the array stays all false.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogTarget != null) {
			elemSelectDialogTarget.getSelectedCode(selected);
		} else {
			elemSelectDialogTarget = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogTarget.initialize(countPoint, null, selected, isExtendDm);
		elemSelectDialogTarget.pack();

		// The picker is centred on the application's land frame rather than on this dialog.
		elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogTarget.setVisible(true);
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectRefer() {
		// This mirrors processSelectTarget, using the annotation counts and the Refer picker.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogRefer != null) {
			elemSelectDialogRefer.getSelectedCode(selected);
		} else {
			elemSelectDialogRefer = new ElemSelectDialog(0, getTitle());
		}
		elemSelectDialogRefer.initialize(countAnnotation, null, selected, isExtendDm);
		elemSelectDialogRefer.pack();

		elemSelectDialogRefer.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogRefer.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// For example, a 1000x700 parent at (0,0) and a 500x400 dialog give (250,150); any part
		// that would run off the screen is clamped back, with a floor of 0.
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
		if (!checkValid()) {
			return;
		}
		// The OK save also stores the picked codes through the isRead == false branch of
		// updateIni.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing and leaves any picker selections in memory for the next time the
		// dialog is shown.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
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
			// Loading a settings file rebuilds both pickers from the stored DMTarget and DMRefer
			// arrays.
			updateIni(true, file);
		}
	}
}
