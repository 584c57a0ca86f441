/*
 * Modal dialog that collects two input TIN text paths, a target and a reference, and two output
 * paths for the added and the removed triangle polygons, keeping them as settings under the menu
 * name. The constructor lays out the controls and listeners in jbInit, loads the last saved values
 * through updateIni, and then packs. OK checks all four paths, writes them back as the default
 * settings, sets isOK and disposes; Cancel only clears isOK and disposes. The two settings buttons
 * read a chosen file into these same four fields or write them out to one. Callers read the
 * results through the getters once the dialog has closed.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIN(.txt)とTIN(.txt)の追加・削除 のダイアログ
 */
class TINTxtToDiffTxt2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag for callers to read after the dialog closes; only processButtonOk sets it true,
	 * and only after every check passes.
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
	private final JTextField jTextFieldOpenTxt0 = new JTextField();
	private final JButton jButtonOpenTxt0 = new JButton("選択...");
	private final JPanel jPanelOpenTxt0 = new JPanel();
	private final JTextField jTextFieldOpenTxt1 = new JTextField();
	private final JButton jButtonOpenTxt1 = new JButton("選択...");
	private final JPanel jPanelOpenTxt1 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTxt0 = new JTextField();
	private final JButton jButtonSaveTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTxt1 = new JTextField();
	private final JButton jButtonSaveTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTxt1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToDiffTxt2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception from jbInit is only printed, so construction still goes on to load
			// settings and pack.
			exc.printStackTrace();
		}
		// Must run after jbInit, because the read copies stored values into the text fields that
		// jbInit lays out; pack comes last so the window is sized to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until a button handler disposes the dialog.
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
				DialogHelp.processHelp("TINTxtToDiffTxt2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows: the input section on top and the output section below it.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTxt0.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt0.add(new JLabel("対象のTIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt0.add(jTextFieldOpenTxt0, BorderLayout.CENTER);
		jPanelOpenTxt0.add(jButtonOpenTxt0, BorderLayout.EAST);
		jButtonOpenTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTxt1.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt1.add(new JLabel("参照のTIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt1.add(jTextFieldOpenTxt1, BorderLayout.CENTER);
		jPanelOpenTxt1.add(jButtonOpenTxt1, BorderLayout.EAST);
		jButtonOpenTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt0);
		jPanelSection0.add(jPanelOpenTxt1);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt0.add(new JLabel("追加された三角ポリゴンのTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt1.add(new JLabel("削除された三角ポリゴンのTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);
		jPanelSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);
		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTxt0);
		jPanelSection1.add(jPanelSaveTxt1);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built from the menu name on every call; nothing is kept between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, loading must come before the field updates below, so that they copy loaded
		// values into the controls. A null file uses the settings file; otherwise the chosen
		// file's absolute path is used, together with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call serves both directions, and each string is the key for that field's value,
		// so read and write must use identical keys or a saved value is not found again.
		dialogInit.updateIni(jTextFieldOpenTxt0, "jTextFieldOpenTxt0", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt1, "jTextFieldOpenTxt1", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt1, "jTextFieldSaveTxt1", isRead);
		// On write, saving comes after the field updates so the file gets the current text.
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
		// Clears a previous OK so that a reused dialog does not report an old result.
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
	 * 対象のTIN(.txt)
	 * @return String
	 */
	String getOpenTxt0() {
		return jTextFieldOpenTxt0.getText();
	}

	/**
	 * 参照のTIN(.txt)
	 * @return String
	 */
	String getOpenTxt1() {
		return jTextFieldOpenTxt1.getText();
	}

	/**
	 * 追加された三角ポリゴンのTIN(.txt)
	 * @return String
	 */
	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	/**
	 * 削除された三角ポリゴンのTIN(.txt)
	 * @return String
	 */
	String getSaveTxt1() {
		return jTextFieldSaveTxt1.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in order and the first failure stops the rest; per the method comment
		// the warning is shown inside SwingUtil, so this method only returns false.
		if (!SwingUtil.checkString(menuName, "対象のTIN(.txt)", jTextFieldOpenTxt0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照のTIN(.txt)", jTextFieldOpenTxt1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "追加のTIN(.txt)", jTextFieldSaveTxt0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "削除のTIN(.txt)", jTextFieldSaveTxt1)) {
			return false;
		}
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
		// Centres on the parent: with the parent at (100, 50) and 800x600 and the dialog 400x300,
		// the point moves by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: on a 1920-wide screen with a 400-wide dialog, x=1800 becomes 1520.
		// If the dialog is wider than the screen, the min is negative and the max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input, return without disposing so the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before isOK is set and dispose runs, so the next construction of this
		// dialog reads these values.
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
		// With a null result nothing is written and the fields are left as they are.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading replaces the four fields with the file's values; isOK is not changed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
