/*
 * Collects the settings for turning a folder of NIF2 (.dat) data into shape files: a source
 * folder, an optional CSV of extra information, a destination folder and a file-name prefix. The
 * constructor builds the layout in jbInit, fills the fields from stored settings through
 * updateIni, and only then packs the window. Because the dialog is modal, showing it blocks the
 * caller until OK or Cancel disposes it. The caller then checks isOK and reads the getters, which
 * return the live text of the fields. OK validates the fields, writes the current values back as
 * the next defaults, and only then sets the flag.
 */
package ixdefen.main.nif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * NIF2(.dat)をシェープに変換 の ダイアログ
 */
class NIFToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument of every DialogInit this dialog creates, and as
	 * the caption passed to each validation check.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after validation passes and the settings are
	 * written. Cancel and initialize set it to false, and closing through the window frame leaves
	 * it unchanged.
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
	private final JTextField jTextFieldOpenNif = new JTextField();
	private final JButton jButtonOpenNif = new JButton("選択...");
	private final JPanel jPanelOpenNif = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldPrefix = new JTextField();
	private final JPanel jPanelPrefix = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NIFToShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so the constructor still loads
		// the settings and packs whatever layout was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so stored values overwrite the defaults set there, such as the empty
		// prefix. With a null file the no-argument readFile is used.
		updateIni(true, null);
		// Packing last makes the window size follow the components as they were filled from the
		// settings.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after the dialog is disposed, when
		// isOK and the getters can be read.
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
				DialogHelp.processHelp("NIFToShp0Dialog");
			}
		});
		// The order of these adds is the left-to-right order of the buttons along the bottom edge.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenNif.setLayout(new BorderLayout(0, 0));
		jPanelOpenNif.add(new JLabel("NIF2(.dat)のフォルダ "), BorderLayout.WEST);
		jPanelOpenNif.add(jTextFieldOpenNif, BorderLayout.CENTER);
		jPanelOpenNif.add(jButtonOpenNif, BorderLayout.EAST);
		// The chooser writes the chosen path straight into the text field and is parented to the
		// application frame from appMediator, not to this dialog.
		jButtonOpenNif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenNif(false, jTextFieldOpenNif, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("追加情報の設定CSV(空欄なら使わない) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two equal-height grid rows; the row count matches the two panels added next.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenNif);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("シェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelPrefix.setLayout(new BorderLayout(0, 0));
		jPanelPrefix.add(new JLabel("ファイル名の接頭辞 "), BorderLayout.WEST);
		jPanelPrefix.add(jTextFieldPrefix, BorderLayout.CENTER);
		// The prefix starts empty before stored settings load, and checkValid accepts an empty
		// prefix.
		jTextFieldPrefix.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp0);
		jPanelSection1.add(jPanelPrefix);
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
		// A new DialogInit is made on every call. When reading, the file is loaded before the
		// fields are filled. When writing, the fields are copied in first and the file is saved
		// last, so these three stages must keep their order.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key string serves both directions, so a field's read and its write stay paired
		// only while its key is unchanged.
		dialogInit.updateIni(jTextFieldOpenNif, "jTextFieldOpenNif", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldPrefix, "jTextFieldPrefix", isRead);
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
		// Resets the flag before a reused dialog is shown again, because closing through the
		// window frame never touches it.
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
	 * NIF2(.dat)のフォルダ
	 * @return String
	 */
	String getOpenNif() {
		return jTextFieldOpenNif.getText();
	}

	/**
	 * 追加情報の設定CSV(空欄なら使わない)
	 * @return String
	 */
	String getOpenCsv() {
		// May be empty, because the field is optional and checkValid never examines it.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * シェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * ファイル名の接頭辞
	 * @return String
	 */
	String getPrefix() {
		return jTextFieldPrefix.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two folders are required, and they are checked in display order. The method
		// returns at the first failing check, so at most one field is reported per OK press.
		if (!SwingUtil.checkString(menuName, "NIF2(.dat)のフォルダ", jTextFieldOpenNif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイルの保存フォルダ", jTextFieldSaveShp0)) {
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
		// Moves the parent's top-left corner by half the size difference. getLocation returns a
		// new Point, so the parent itself does not move. Example: a parent at (100, 50) sized
		// 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position onto the screen. On a 1920x1080 screen, a raw x of 1700 for a
		// 400-wide dialog becomes 1520. A dialog wider than the screen makes the upper bound
		// negative, so max pins it at 0.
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
		// Settings are written before the flag is set and the window disposed. When validation
		// fails, the method has already returned and nothing is saved.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made during this showing are not stored as defaults.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null from getFileSave skips writing. Passing null on would instead save to the default
		// settings through the no-argument saveFile.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values replace the field contents at once. A null file is skipped, so the default
		// settings are not reloaded in its place.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
