/*
 * Collects the settings for a check that compares numeric annotations with nearby points. The
 * settings are: which annotations are targets (the 8173 option or codes picked in one
 * ElemSelectDialog), which points are referenced (7311 and 7312, or codes picked in a second
 * ElemSelectDialog), a search distance, an elevation tolerance and two list-up switches. Values
 * start as the jbInit defaults and are then overwritten from the ini read in the constructor. The
 * caller runs initialize before each showing to hand in the per-code counts, shows the modal
 * dialog, then reads isOK and the getters.
 */
package ixdefen.main.dm;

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
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 注記-点チェック の ダイアログ
 */
class DMAnnotationPointDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after OK has passed checkValid and the settings were written. Both initialize and
	 * Cancel set it false, so a window closed any other way leaves it false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonSelectTarget = new JButton("選択...");
	/** 注記の分類コードの選択画面 */
	private final ElemSelectDialog elemSelectDialogTarget;
	/** 注記の分類コードの選択画面に表示する要素の数 */
	private int[] countTarget0 = new int[10000];
	/**
	 * Both count arrays hold zeros until initialize replaces them with the caller's arrays, so the
	 * read in the constructor builds the selection dialogs with all-zero counts.
	 */
	private int[] countTarget1 = new int[10000];
	private final JButton jButtonSelectRefer = new JButton("選択...");
	/** 点の分類コードの選択画面 */
	private final ElemSelectDialog elemSelectDialogRefer;
	/** 点の分類コードの選択画面に表示する要素の数 */
	private int[] countRefer0 = new int[10000];
	/**
	 * Like the target pair, these are replaced by reference in initialize and are indexed by class
	 * code.
	 */
	private int[] countRefer1 = new int[10000];
	/** 拡張DMか */
	private boolean isExtendDm;
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTarget8173 = new JRadioButton("8173");
	private final JRadioButton jRadioButtonTargetClassCode = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupRefer = new ButtonGroup();
	private final JPanel jPanelRefer = new JPanel();
	private final JRadioButton jRadioButtonRefer7311 = new JRadioButton("7311と7312");
	private final JRadioButton jRadioButtonReferClassCode = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldDistance = new JTextField();
	private final JPanel jPanelDistance = new JPanel();
	private final JTextField jTextFieldElevation = new JTextField();
	private final JPanel jPanelElevation = new JPanel();
	private final JCheckBox jCheckBoxListupSingle = new JCheckBox("近くに点がない注記をリストアップ");
	private final JCheckBox jCheckBoxListupMatch = new JCheckBox("近くの点と標高値が一致しない注記をリストアップ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMAnnotationPointDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Both selection dialogs must exist before updateIni runs, because reading the ini
		// initializes them with the stored code selections.
		elemSelectDialogTarget = new ElemSelectDialog(3, menuName);
		elemSelectDialogRefer = new ElemSelectDialog(3, menuName);
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values overwrite the defaults set there; a null file
		// means the dialog's own settings file.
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
				DialogHelp.processHelp("DMAnnotationPointDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener is attached to all four radio buttons, so any change of choice
		// re-evaluates both select buttons.
		java.awt.event.ActionListener updateEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTarget8173);
		jPanelTarget.add(jRadioButtonTarget8173);
		// 8173 is the default target choice and 7311 the default reference choice, so both select
		// buttons start disabled unless stored settings pick the class-code option.
		jRadioButtonTarget8173.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetClassCode);
		jPanelTarget.add(jRadioButtonTargetClassCode);
		jPanelTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection dialog is centered on the land frame, not on this dialog.
				elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialogTarget.setVisible(true);
			}
		});
		jRadioButtonTarget8173.addActionListener(updateEnabled);
		jRadioButtonTargetClassCode.addActionListener(updateEnabled);
		jPanelSection0.setBorder(new TitledBorder(null, "対象の注記(数値の注記)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelCenter.add(jPanelSection0);
		jPanelRefer.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRefer.add(jRadioButtonRefer7311);
		jPanelRefer.add(jRadioButtonRefer7311);
		jRadioButtonRefer7311.setSelected(true);
		buttonGroupRefer.add(jRadioButtonReferClassCode);
		jPanelRefer.add(jRadioButtonReferClassCode);
		jPanelRefer.add(jButtonSelectRefer);
		jButtonSelectRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				elemSelectDialogRefer.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialogRefer.setVisible(true);
			}
		});
		jRadioButtonRefer7311.addActionListener(updateEnabled);
		jRadioButtonReferClassCode.addActionListener(updateEnabled);
		jPanelSection1.setBorder(new TitledBorder(null, "参照する点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelRefer);
		jPanelCenter.add(jPanelSection1);
		jPanelDistance.setLayout(new BorderLayout(0, 0));
		jPanelDistance.add(new JLabel("注記と点の距離(m) "), BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		// Defaults are a 5.0 m distance, a 0.05 m tolerance and both list-up options on; any
		// stored value replaces them in the constructor.
		jTextFieldDistance.setText("5.0");
		jPanelElevation.setLayout(new BorderLayout(0, 0));
		jPanelElevation.add(new JLabel("標高値の差の許容(m) "), BorderLayout.WEST);
		jPanelElevation.add(jTextFieldElevation, BorderLayout.CENTER);
		jTextFieldElevation.setText("0.05");
		jCheckBoxListupSingle.setSelected(true);
		jCheckBoxListupMatch.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelDistance);
		jPanelSection2.add(jPanelElevation);
		jPanelSection2.add(jCheckBoxListupSingle);
		jPanelSection2.add(jCheckBoxListupMatch);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is created for each read or write. On a read it is filled from the
		// file before any component is updated from it.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons of each pair are stored under their own keys, so a read restores
		// which one of the pair is selected.
		dialogInit.updateIni(jRadioButtonTarget8173, "jRadioButtonTarget8173", isRead);
		dialogInit.updateIni(jRadioButtonTargetClassCode, "jRadioButtonTargetClassCode", isRead);
		dialogInit.updateIni(jRadioButtonRefer7311, "jRadioButtonRefer7311", isRead);
		dialogInit.updateIni(jRadioButtonReferClassCode, "jRadioButtonReferClassCode", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", isRead);
		dialogInit.updateIni(jCheckBoxListupSingle, "jCheckBoxListupSingle", isRead);
		dialogInit.updateIni(jCheckBoxListupMatch, "jCheckBoxListupMatch", isRead);
		boolean[] selected;
		// On a read, each code selection is loaded into a fresh 10000-entry array and handed to
		// its selection dialog with the counts held now. The dialog is then re-packed because its
		// contents can change size.
		if (isRead) {
			selected = new boolean[10000];
			dialogInit.updateIni(selected, "DMTarget", true);
			elemSelectDialogTarget.initialize(countTarget0, countTarget1, selected, isExtendDm);
			elemSelectDialogTarget.pack();
			selected = new boolean[10000];
			dialogInit.updateIni(selected, "DMRefer", true);
			elemSelectDialogRefer.initialize(countRefer0, countRefer1, selected, isExtendDm);
			elemSelectDialogRefer.pack();
			// Recomputed here because a load can change the radio choice without any click
			// reaching the listeners.
			updateEnabled();
		} else {
			selected = new boolean[10000];
			// A code selection is written only if at least one code is chosen; with none chosen,
			// updateIni is not called for that key at all.
			if (getSelectedCodeTarget(selected) > 0) {
				dialogInit.updateIni(selected, "DMTarget", false);
			}
			selected = new boolean[10000];
			if (getSelectedCodeRefer(selected) > 0) {
				dialogInit.updateIni(selected, "DMRefer", false);
			}
		}
		// The save comes only after every value has been copied into dialogInit; a null file
		// writes the dialog's own settings file, which is what OK uses.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param countTarget0 分類コードごとの２次元の注記の数
	 * @param countTarget1 分類コードごとの３次元の注記の数
	 * @param countRefer0 分類コードごとの２次元の点の数
	 * @param countRefer1 分類コードごとの３次元の点の数
	 * @param isExtendDm 拡張DMか
	 */
	void initialize(int[] countTarget0, int[] countTarget1, int[] countRefer0, int[] countRefer1, boolean isExtendDm) {
		this.isExtendDm = isExtendDm;
		this.countTarget0 = countTarget0;
		this.countTarget1 = countTarget1;
		// The current selections are read out of each selection dialog before it is re-initialized
		// with the new counts. This order passes the earlier choice of codes back into the new
		// session.
		boolean[] selectedTarget = new boolean[10000];
		getSelectedCodeTarget(selectedTarget);
		elemSelectDialogTarget.initialize(countTarget0, countTarget1, selectedTarget, isExtendDm);
		elemSelectDialogTarget.pack();
		this.countRefer0 = countRefer0;
		this.countRefer1 = countRefer1;
		boolean[] selectedRefer = new boolean[10000];
		getSelectedCodeRefer(selectedRefer);
		elemSelectDialogRefer.initialize(countRefer0, countRefer1, selectedRefer, isExtendDm);
		elemSelectDialogRefer.pack();
		updateEnabled();
		// Cleared last, so isOK reads true only if OK is pressed during the coming showing.
		isOK = false;
	}

	/** 分類コードの選択ボタンは「分類コードで指定」のときだけ使える */
	private void updateEnabled() {
		jButtonSelectTarget.setEnabled(jRadioButtonTargetClassCode.isSelected());
		jButtonSelectRefer.setEnabled(jRadioButtonReferClassCode.isSelected());
	}

	/**
	 * 選択された注記の分類コード
	 * @param selectedCodes 選択された分類コードをtrueにする (添字が分類コード)
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodeTarget(boolean[] selectedCodes) {
		// Fills the caller's array through the target selection dialog. Every caller in this class
		// passes a 10000-entry array, matching the count arrays.
		return elemSelectDialogTarget.getSelectedCode(selectedCodes);
	}
	/**
	 * 選択された点の分類コード
	 * @param selectedCodes 選択された分類コードをtrueにする (添字が分類コード)
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodeRefer(boolean[] selectedCodes) {
		return elemSelectDialogRefer.getSelectedCode(selectedCodes);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 8173 の場合true
	 * @return boolean
	 */
	boolean isTarget8173() {
		return jRadioButtonTarget8173.isSelected();
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isTargetClassCode() {
		return jRadioButtonTargetClassCode.isSelected();
	}

	/**
	 * 7311と7312 の場合true
	 * @return boolean
	 */
	boolean isRefer7311() {
		return jRadioButtonRefer7311.isSelected();
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isReferClassCode() {
		return jRadioButtonReferClassCode.isSelected();
	}

	/**
	 * 注記と点の距離(m)
	 * @return double
	 */
	double getDistance() {
		// Parsed from the field on every call. checkValid has accepted it as a positive number
		// before OK sets the flag, whereas the tolerance is only checked with checkDouble.
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * 標高値の差の許容(m)
	 * @return double
	 */
	double getElevation() {
		return StringUtil.parseDouble(jTextFieldElevation.getText());
	}

	/**
	 * 近くに点がない注記をリストアップ の場合true
	 * @return boolean
	 */
	boolean isListupSingle() {
		return jCheckBoxListupSingle.isSelected();
	}

	/**
	 * 近くの点と標高値が一致しない注記をリストアップ の場合true
	 * @return boolean
	 */
	boolean isListupMatch() {
		return jCheckBoxListupMatch.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// A class-code choice with no code selected is rejected. With the 8173 or 7311 option the
		// selection dialogs are not consulted here.
		if (jRadioButtonTargetClassCode.isSelected() && elemSelectDialogTarget.getSelectedCount() <= 0) {
			JOptionPane.showMessageDialog(this, "注記の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jRadioButtonReferClassCode.isSelected() && elemSelectDialogRefer.getSelectedCount() <= 0) {
			JOptionPane.showMessageDialog(this, "点の分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The first failed check ends validation and the dialog stays open.
		if (!SwingUtil.checkPositiveDouble(menuName, "注記と点の距離(m)", jTextFieldDistance)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高値の差の許容(m)", jTextFieldElevation)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800x600 and a dialog of 400x300 gives (100+200,
		// 50+150) = (300, 200). On a 1920x1080 screen x is clamped into 0..1520 and y into 0..780,
		// so the position stays. A parent at x = -100 with width 200 gives -100 + (200-400)/2 =
		// -200, which is raised to 0.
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
		// Saved to the dialog's own settings file before the flag is set, so the next construction
		// reads back the values just accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current values to a user-chosen file; the dialog stays open and isOK is
		// unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reads a user-chosen file into the components and both selection dialogs; a null chooser
		// result does nothing.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
