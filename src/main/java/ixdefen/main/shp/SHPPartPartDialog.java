/*
 * A modal dialog of three options whose states are loaded from and saved to ini settings keyed by
 * the menu name. The caller calls initialize to clear the OK flag and to enable or disable ID
 * numbering, then shows the dialog, then reads isOK and the option getters. OK saves the current
 * options to the default settings before closing. Cancel closes without saving. Two more buttons
 * save or load the options to or from a file the user picks.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * １レコード１パート の ダイアログ
 */
class SHPPartPartDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the window title and as the DialogInit key, so dialogs with the same menu name
	 * share saved settings.
	 */
	private String menuName;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JCheckBox jCheckBoxListup = new JCheckBox("分割したシェープを確認リストに出す");
	private final JCheckBox jCheckBoxUndoRedo = new JCheckBox("元に戻せるようにする(アンドゥ・リドゥ)");
	private final JCheckBox jCheckBoxUpdateID = new JCheckBox("分割したレコードに属性IDの連番をつける");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SHPPartPartDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// An exception while building the components is only printed, so construction still
			// goes on to load settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved default settings overwrite the check-box states set in jbInit. pack runs
		// afterwards so the size fits the final contents.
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
				DialogHelp.processHelp("SHPPartPartDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Listup and undo/redo start selected and ID numbering starts unselected. Saved settings
		// read in the constructor can change any of these.
		jCheckBoxListup.setSelected(true);
		jCheckBoxUndoRedo.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jCheckBoxListup, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxUndoRedo, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxUpdateID, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file must be loaded before the per-box calls copy values into the
		// check boxes. When writing, the values are gathered from the boxes first and the file is
		// saved at the end.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// These key strings are used for both reading and writing. Renaming one orphans the value
		// already saved under the old key.
		dialogInit.updateIni(jCheckBoxListup, "jCheckBoxListup", isRead);
		dialogInit.updateIni(jCheckBoxUndoRedo, "jCheckBoxUndoRedo", isRead);
		dialogInit.updateIni(jCheckBoxUpdateID, "jCheckBoxUpdateID", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param isIdNumeric 属性IDが数値の場合true */
	void initialize(boolean isIdNumeric) {
		// Disabling the box is enough to turn numbering off, because isUpdateID also requires the
		// box to be enabled.
		jCheckBoxUpdateID.setEnabled(isIdNumeric);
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
	 * 分割したシェープを確認リストに出す の場合true
	 * @return boolean
	 */
	boolean isListup() {
		return jCheckBoxListup.isSelected();
	}

	/**
	 * 元に戻せるようにする(アンドゥ・リドゥ) の場合true
	 * @return boolean
	 */
	boolean isUndoRedo() {
		return jCheckBoxUndoRedo.isSelected();
	}

	/**
	 * 属性IDの連番をつける場合true (属性IDが数値でない場合は選べない)
	 * @return boolean
	 */
	boolean isUpdateID() {
		// Example: saved settings leave the box selected, but initialize(false) disables it, so
		// this returns false.
		return jCheckBoxUpdateID.isEnabled() && jCheckBoxUpdateID.isSelected();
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
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres the dialog on the parent. Example: a parent at (100, 50) of size 800x600 and a
		// dialog of 400x300 give (100 + 200, 50 + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Each coordinate is clamped so the dialog stays on screen. If the dialog is larger than
		// the screen, the max with 0 pins it to the left or top edge.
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
		// The default settings are saved only on OK, so changes made before pressing Cancel are
		// not kept for the next opening.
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
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file means no file was chosen, and the current check-box states are kept.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
