/*
 * Shows a modal dialog with one checkbox per check, laid out two to a row, so the user can pick
 * which checks to run in sequence. Callers read the outcome through isOK and isSelected after
 * setVisible returns. Checkbox states are loaded from the default settings or a given file when
 * the dialog is built, and written back to the default settings on OK. The user can also save them
 * to, or load them from, a chosen file. initialize clears only the OK flag, so the checkbox
 * choices carry over from one showing to the next.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * 一括チェック の ダイアログ
 * チェックごとのチェックボックス (チェックの名前) で、続けて行うチェックを選ぶ。
 */
class DMBatchCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title and as the title of warnings, and passed with classNameAction to
	 * every DialogInit this dialog creates.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by OK, after validation and the settings save; cleared by Cancel and
	 * initialize.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelSelect = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonSelectAll = new JButton("すべて選択");
	private final JButton jButtonClearAll = new JButton("すべて解除");
	/** チェックごとのチェックボックス */
	private final JCheckBox[] jCheckBoxCheck;
	/** チェックボックスの設定ファイルのキー */
	private final String[] keys;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param names チェックの名前
	 * @param keys チェックの設定ファイルのキー (チェックのクラス名)
	 * @param appMediator AppMediator
	 */
	DMBatchCheckDialog(String menuName, String classNameAction, File file, String[] names, String[] keys,
			AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// keys is indexed in step with names, so it must have at least as many entries as names;
		// keys[i] names the setting of checkbox i.
		this.keys = keys;
		// One checkbox per name in the same order, which is the order isSelected(index) uses.
		jCheckBoxCheck = new JCheckBox[names.length];
		for (int i = 0; i < names.length; i++) {
			jCheckBoxCheck[i] = new JCheckBox(names[i]);
		}
		try {
			// A failure while building the layout is only printed, so construction still goes on
			// to load the settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are loaded after jbInit, so the checkboxes hold their saved states before pack
		// sizes the dialog; a null file reads the default settings.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog, and
		// isOK can be read right after it returns.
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
				DialogHelp.processHelp("DMBatchCheckDialog");
			}
		});
		jButtonSelectAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectedAll(true);
			}
		});
		jButtonClearAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectedAll(false);
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// 2列に並べる
		jPanelCenter.setBorder(new TitledBorder(null, "チェック (それぞれのチェックで前回OKした設定を使う)",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Zero rows with two columns makes the grid grow by rows as needed; five checks fill three
		// rows, the last holding one box.
		jPanelCenter.setLayout(new GridLayout(0, 2, 0, 0));
		for (int i = 0; i < jCheckBoxCheck.length; i++) {
			jPanelCenter.add(jCheckBoxCheck[i]);
		}
		jPanelSelect.add(jButtonSelectAll);
		jPanelSelect.add(jButtonClearAll);
		getContentPane().add(jPanelSelect, BorderLayout.NORTH);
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
		// On reading, dialogInit is filled before the loop copies its values into the checkboxes;
		// on writing, the loop copies the checkboxes into dialogInit and the save comes after it,
		// so these three steps must keep this order.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		for (int i = 0; i < jCheckBoxCheck.length; i++) {
			// Each checkbox is stored under "jCheckBox" followed by its key; for example, key
			// DMCheckA gives jCheckBoxDMCheckA.
			dialogInit.updateIni(jCheckBoxCheck[i], "jCheckBox" + keys[i], isRead);
		}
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
		// Only the OK flag is reset, so closing the window without a button does not report a
		// stale OK from an earlier showing.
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
	 * チェックが選択されているか
	 * @param index チェックの番号
	 * @return 選択されている場合true
	 */
	boolean isSelected(int index) {
		// index follows the order of the names given to the constructor; an index outside that
		// range throws ArrayIndexOutOfBoundsException.
		return jCheckBoxCheck[index].isSelected();
	}

	/** すべてのチェックボックスを選択、あるいは解除する */
	private void setSelectedAll(boolean selected) {
		for (int i = 0; i < jCheckBoxCheck.length; i++) {
			jCheckBoxCheck[i].setSelected(selected);
		}
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Returns at the first selected box. With none selected, including an empty names array,
		// the warning is shown and OK is refused.
		for (int i = 0; i < jCheckBoxCheck.length; i++) {
			if (jCheckBoxCheck[i].isSelected()) {
				return true;
			}
		}
		JOptionPane.showMessageDialog(this, "チェックが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
		return false;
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
		// Moves the parent's top-left corner by half the size difference; a parent at (100, 50)
		// sized 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right edge on screen and x non-negative: on a 1024-wide screen a 400-wide
		// dialog gets at most x = 624, and a dialog wider than the screen is pinned to 0.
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
		// Saved to the default settings before closing, so the next dialog built for this menu and
		// action reads these choices back.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, but checkbox changes made while the dialog was open stay on this
		// instance.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything unchanged; saving here writes only the chosen file, not
		// the default settings.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading applies the file's states to the checkboxes at once and leaves the dialog open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
