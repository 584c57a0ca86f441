/*
 * A modal options dialog for two commands on auxiliary lines, told apart by doMove: one that moves
 * lines into groups and one that only lists them. The caller builds it with a fixed message and
 * the file names, calls initialize with whether slope files exist, shows it and, after the modal
 * wait, reads isOK and the getters. Targets are either the slope files or a list chosen in a
 * separate ListSelectionDialog, which updateIni rebuilds on every read of stored settings. OK
 * checks the file choice, saves settings and closes; the save and open buttons work against a
 * user-chosen file.
 */
package ixdefen.main.common;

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
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ListSelectionDialog;
import ixdefen.util.SimpleReport;

/**
 * 下端線ポリゴンで補助線をグループ化・下端線ポリゴン外の補助線リストアップ の ダイアログ
 */
class CommonGroupHachuresDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;

	private boolean isOK;
	private JFrame jFrame;
	/**
	 * Names offered in the list dialog; replaced by initialize and passed again whenever the list
	 * dialog is opened, read or saved.
	 */
	private String[] fileNamesTarget;
	/** 対象ファイル指定用ダイアログ */
	private ListSelectionDialog listSelectionDialogTarget;
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("法面(ファイル名に「法面」を含む)");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("ファイルで指定");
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxMatchBy11 = new JCheckBox("上端線(CD_HOJYO=11)のポリゴンでもグループ化する");
	private final JCheckBox jCheckBoxSameClass = new JCheckBox("補助線のCD_KUBUNを下端線上端線と同じにする");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxListup = new JCheckBox("リストアップする");
	private final JCheckBox jCheckBoxUndoRedo = new JCheckBox("元に戻せるようにする(メモリを使う)");
	private final JLabel jLabelMessage = new JLabel();
	/** グループ化する(false:リストアップのみ) */
	private boolean doMove;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param doMove doMove
	 * @param labelMessage labelMessage
	 * @param fileNamesTarget 対象のファイル名
	 * @param jFrame 親のフレーム
	 */
	CommonGroupHachuresDialog(String menuName, boolean doMove, String labelMessage, String[] fileNamesTarget, JFrame jFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.doMove = doMove;
		// The content message is set once here and not changed by initialize.
		jLabelMessage.setText(labelMessage);
		this.fileNamesTarget = fileNamesTarget;
		this.jFrame = jFrame;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading needs fileNamesTarget and jFrame assigned above because it builds the list
		// dialog from them, and needs the controls jbInit created.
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
				DialogHelp.processHelp("CommonGroupHachuresDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setBorder(new TitledBorder(null, "対象のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTarget.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetAll);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		jRadioButtonTargetAll.setSelected(true);
		// These fire only on user clicks, so code that selects a radio directly must set the
		// button state itself, as updateIni and initialize do.
		jRadioButtonTargetAll.addActionListener(e -> updateEnabledTarget());
		jRadioButtonTargetSelect.addActionListener(e -> updateEnabledTarget());
		jButtonSelectTarget.addActionListener(e -> processButtonSelectTarget());
		jPanelTarget.add(jRadioButtonTargetAll);
		// The empty label fills the second cell of the first row, so in the two-column grid the
		// select button sits beside the second radio.
		jPanelTarget.add(new JLabel(""));
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jButtonSelectTarget);
		jPanelCenter.add(jPanelTarget);
		jPanelSection0.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jLabelMessage);
		jPanelCenter.add(jPanelSection0);
		// The CD_HOJYO=11 option starts ticked and the CD_KUBUN option unticked, until stored
		// values are read.
		jCheckBoxMatchBy11.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxMatchBy11);
		jPanelSection1.add(jCheckBoxSameClass);
		jPanelCenter.add(jPanelSection1);
		// Both result options start ticked before stored values are read.
		jCheckBoxListup.setSelected(true);
		jCheckBoxUndoRedo.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "結果", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxListup);
		jPanelSection2.add(jCheckBoxUndoRedo);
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
		// A new DialogInit for menuName is made on every call; each key string is the only link
		// between a saved value and its control, so the read and save calls must use the same
		// strings.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Reading or saving a chosen file reports through a new SimpleReport each time.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jCheckBoxMatchBy11, "jCheckBoxMatchBy11", isRead);
		dialogInit.updateIni(jCheckBoxSameClass, "jCheckBoxSameClass", isRead);
		dialogInit.updateIni(jCheckBoxListup, "jCheckBoxListup", isRead);
		dialogInit.updateIni(jCheckBoxUndoRedo, "jCheckBoxUndoRedo", isRead);
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		if (isRead) {
			// 読み込むたびに選択ダイアログを作り直し、記録された地物型の選択を戻す
			listSelectionDialogTarget = new ListSelectionDialog(menuName, false);
			// The list dialog is then packed and, when a parent frame was given, centred on it, so
			// processButtonSelectTarget can show it without further setup.
			CommonUtil.updateIniListSelectionDialog(dialogInit, true, listSelectionDialogTarget, fileNamesTarget, "CODE");
			listSelectionDialogTarget.pack();
			if (jFrame != null) {
				listSelectionDialogTarget.setLocationToCenter(jFrame);
			}
			// Brings the select button in line with the radio state just read, since setSelected
			// fires no ActionEvent.
			updateEnabledTarget();
		} else {
			// Saving writes the selection held by the list dialog from the last read, under the
			// same key reading uses.
			CommonUtil.updateIniListSelectionDialog(dialogInit, false, listSelectionDialogTarget, fileNamesTarget, "CODE");
		}
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize(boolean canSlope, String[] fileNamesTarget) {
		this.fileNamesTarget = fileNamesTarget;
		// 法面のファイルがない場合はファイルで指定する
		jRadioButtonTargetAll.setEnabled(canSlope);
		// Example: with canSlope false the slope radio is disabled and choosing by file is forced,
		// so the select button ends enabled. With canSlope true the radio is enabled again, but
		// whichever target was last selected stays selected.
		if (!canSlope) {
			jRadioButtonTargetSelect.setSelected(true);
		}
		// Set directly because the setSelected call above sends no ActionEvent to
		// updateEnabledTarget.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
		// リストアップのみの場合は移動の指定を使わない
		jCheckBoxSameClass.setEnabled(doMove);
		// With doMove false these two checkboxes are greyed out but keep their values, so
		// isSameClass and isUndoRedo still return what was stored or last set.
		jCheckBoxUndoRedo.setEnabled(doMove);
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
	 * 上端線(CD_HOJYO=11)のポリゴンでもグループ化する の場合true
	 * @return boolean
	 */
	boolean isMatchBy11() {
		// This getter and the ones below read the controls live; they hold the user's choices once
		// the modal wait ends with isOK true.
		return jCheckBoxMatchBy11.isSelected();
	}

	/**
	 * 補助線のCD_KUBUNを下端線上端線と同じにする の場合true
	 * @return boolean
	 */
	boolean isSameClass() {
		return jCheckBoxSameClass.isSelected();
	}

	/**
	 * リストアップする の場合true
	 * @return boolean
	 */
	boolean isListup() {
		return jCheckBoxListup.isSelected();
	}

	/**
	 * 元に戻せるようにする(メモリを使う) の場合true
	 * @return boolean
	 */
	boolean isUndoRedo() {
		return jCheckBoxUndoRedo.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only choosing by file is checked: at least one entry must be selected in the list
		// dialog, and a missing list dialog counts as zero; choosing the slope files always
		// passes.
		if (jRadioButtonTargetSelect.isSelected()
				&& (listSelectionDialogTarget == null || listSelectionDialogTarget.getSelectedCount() == 0)) {
			JOptionPane.showMessageDialog(this, "対象のファイルが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (0, 0) sized 1200x900 with a 500x400 dialog gives (350, 250); on a
		// 1280x720 screen y is limited to 320, so 250 stands, while a parent at y 500 would give
		// 750, clamped to 320.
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
		// Saving comes before isOK and dispose, so the default store already holds the accepted
		// settings when the caller resumes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved; controls and the list selection keep their values for a later showing
		// of this instance.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means none was chosen, and nothing is written.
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
		// Reading a file rebuilds the list dialog and replaces any selection made since the last
		// read.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 法面(ファイル名に「法面」を含む) が対象の場合true
	 * @return boolean
	 */
	boolean isTargetSlope() {
		// The first target radio stands for the slope files; when false,
		// getSelectedFileNamesPolygon supplies the targets.
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 選択されたファイル名 (選択ダイアログがない場合null)
	 * @return Object[]
	 */
	Object[] getSelectedFileNamesPolygon() {
		// After a completed construction a list dialog always exists, so null appears only if that
		// build failed; entries need a cast.
		return (listSelectionDialogTarget == null) ? null : listSelectionDialogTarget.getSelectedValues();
	}

	/** 選択ボタンの有効無効 */
	private void updateEnabledTarget() {
		// Shared by both radio listeners and by updateIni after a read.
		jButtonSelectTarget.setEnabled(jRadioButtonTargetSelect.isSelected());
	}

	/** 対象ファイル選択ダイアログを表示 */
	private void processButtonSelectTarget() {
		if (listSelectionDialogTarget == null) {
			return;
		}
		// The current names are handed over at every opening, so names passed to initialize are
		// the ones shown.
		listSelectionDialogTarget.initialize(fileNamesTarget, true);
		listSelectionDialogTarget.setVisible(true);
	}
}
