/*
 * A modal options dialog for the file merge command. The caller builds it once, calls initialize
 * with the message to show and makes it visible. Once the modal wait ends, it reads isOK and the
 * ID and result getters. The constructor reads stored settings into the controls through
 * updateIni, and OK writes them back before closing. The save and open buttons run the same
 * updateIni against a file the user picks. isOK is the only state passed from the button handlers
 * to the caller.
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * ファイル合併(同一地物) の ダイアログ
 */
class CommonFileMergeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;

	/**
	 * Set true only by processButtonOk after settings are saved; cleared by initialize and by
	 * Cancel, so closing the window by its frame leaves the value initialize set.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupID = new ButtonGroup();
	private final JPanel jPanelID = new JPanel();
	private final JRadioButton jRadioButtonIDSequence = new JRadioButton("最大値の次からの連番");
	private final JRadioButton jRadioButtonIDOffset = new JRadioButton("元のIDに最大値を加える");
	private final JRadioButton jRadioButtonIDKeep = new JRadioButton("そのまま");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxListup = new JCheckBox("コピーしたレコードをリストアップする");
	private final JCheckBox jCheckBoxUndoRedo = new JCheckBox("元に戻せるようにする(メモリを使う)");
	private final JLabel jLabelMessage = new JLabel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	CommonFileMergeDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// jbInit must run first because updateIni writes stored values into these controls;
			// the defaults set in jbInit are the starting state that the read then applies over.
			jbInit();
		}
		catch (Exception exc) {
			// A layout failure is only printed; construction continues with whatever jbInit
			// managed to build.
			exc.printStackTrace();
		}
		updateIni(true, null);
		// pack runs after the stored values are applied, so the window is sized for the controls
		// as they will first appear.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until a handler below calls dispose; the
		// caller then reads isOK and the getters.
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
				// The help key is a literal string, so renaming the class does not change which
				// help entry is requested.
				DialogHelp.processHelp("CommonFileMergeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jLabelMessage);
		jPanelCenter.add(jPanelSection0);
		jPanelID.setLayout(new GridLayout(1, 0, 0, 0));
		// All three ID radios share buttonGroupID, so selecting one clears the others; the
		// sequence option is the default until stored settings are read.
		buttonGroupID.add(jRadioButtonIDSequence);
		jPanelID.add(jRadioButtonIDSequence);
		jRadioButtonIDSequence.setSelected(true);
		buttonGroupID.add(jRadioButtonIDOffset);
		jPanelID.add(jRadioButtonIDOffset);
		buttonGroupID.add(jRadioButtonIDKeep);
		jPanelID.add(jRadioButtonIDKeep);
		jPanelSection1.setBorder(new TitledBorder(null, "ID(属性IDがある場合)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelID);
		jPanelCenter.add(jPanelSection1);
		// Both result options start ticked; the constructor's updateIni call may change them right
		// after.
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
		// A new DialogInit scoped by menuName is made on every call; each updateIni below moves
		// one control's value in the direction isRead gives, and the key string is the only link
		// between a saved value and its control, so renaming a key leaves earlier saved values
		// unread.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading loads the store before the per-control calls, while writing fills the store from
		// the controls first and saves afterwards, so the read and the save sit on opposite sides
		// of those calls.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A user-chosen file is read with a new SimpleReport for its messages; with a null
				// file the no-argument variant is used.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jRadioButtonIDSequence, "jRadioButtonIDSequence", isRead);
		dialogInit.updateIni(jRadioButtonIDOffset, "jRadioButtonIDOffset", isRead);
		dialogInit.updateIni(jRadioButtonIDKeep, "jRadioButtonIDKeep", isRead);
		dialogInit.updateIni(jCheckBoxListup, "jCheckBoxListup", isRead);
		dialogInit.updateIni(jCheckBoxUndoRedo, "jCheckBoxUndoRedo", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize(String message) {
		// Call before each showing: it sets the content label and clears isOK so that a result
		// from an earlier showing is not reported again.
		jLabelMessage.setText(message);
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
	 * 最大値の次からの連番 の場合true
	 * @return boolean
	 */
	boolean isIDSequence() {
		// This getter and the ones below read the controls live; the controls keep their state
		// after dispose, so the values are valid once the modal wait has ended.
		return jRadioButtonIDSequence.isSelected();
	}

	/**
	 * 元のIDに最大値を加える の場合true
	 * @return boolean
	 */
	boolean isIDOffset() {
		return jRadioButtonIDOffset.isSelected();
	}

	/**
	 * コピーしたレコードをリストアップする の場合true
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
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps into the screen; call after pack, since getSize is
		// only meaningful once the window has a size. Example: parent at (100, 50) sized 800x600
		// and a 400x300 dialog give an offset of (200, 150) and a position of (300, 200). On a
		// 1920x1080 screen the limits are 1520 and 780, so (300, 200) stands.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// When the dialog is wider than the screen the upper limit is negative and Math.max pins x
		// to 0, keeping the left edge visible; a parent at x 1700 in the example above gives 1900,
		// clamped to 1520.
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
		// Settings go to the default store before isOK is set and the window disposed, so only an
		// accepted dialog writes its choices there.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved; the controls keep their edited values if this instance is shown again,
		// while the store keeps the last saved state.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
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
			// Reading a file overwrites the controls but does not reach the default store until OK
			// is pressed.
			updateIni(true, file);
		}
	}
}
