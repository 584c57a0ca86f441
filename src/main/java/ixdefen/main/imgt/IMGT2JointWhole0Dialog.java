/*
 * Modal settings dialog for the whole-image join. It takes up to five camera input folders in
 * top-to-bottom order, four overlap values in pixels for adjacent pairs, and one output folder.
 * Fields are loaded from and written to stored settings through DialogInit, with one fixed key
 * each. OK validates, saves and sets the flag; the caller then takes the non-blank folders from
 * getOpenJpg and each pair's overlap from getOverlap. Validation requires at least two folders,
 * filled from the top with no gaps, so that folder positions and overlap indexes stay aligned.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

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
import ixdefen.util.StringUtil;

/**
 * 全体画像作成 のダイアログ
 */
class IMGT2JointWhole0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after checkValid passes. initialize and Cancel clear it,
	 * and closing the window leaves it false after initialize.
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
	private final JTextField jTextFieldOpenJpg0 = new JTextField();
	private final JButton jButtonOpenJpg0 = new JButton("選択...");
	private final JPanel jPanelOpenJpg0 = new JPanel();
	private final JTextField jTextFieldOpenJpg1 = new JTextField();
	private final JButton jButtonOpenJpg1 = new JButton("選択...");
	private final JPanel jPanelOpenJpg1 = new JPanel();
	private final JTextField jTextFieldOpenJpg2 = new JTextField();
	private final JButton jButtonOpenJpg2 = new JButton("選択...");
	private final JPanel jPanelOpenJpg2 = new JPanel();
	private final JTextField jTextFieldOpenJpg3 = new JTextField();
	private final JButton jButtonOpenJpg3 = new JButton("選択...");
	private final JPanel jPanelOpenJpg3 = new JPanel();
	private final JTextField jTextFieldOpenJpg4 = new JTextField();
	private final JButton jButtonOpenJpg4 = new JButton("選択...");
	private final JPanel jPanelOpenJpg4 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOverlap0 = new JTextField();
	private final JPanel jPanelOverlap0 = new JPanel();
	private final JTextField jTextFieldOverlap1 = new JTextField();
	private final JPanel jPanelOverlap1 = new JPanel();
	private final JTextField jTextFieldOverlap2 = new JTextField();
	private final JPanel jPanelOverlap2 = new JPanel();
	private final JTextField jTextFieldOverlap3 = new JTextField();
	private final JPanel jPanelOverlap3 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	IMGT2JointWhole0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed; the settings are still read and the
		// dialog is still packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so stored values replace the "0" overlap defaults set there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the action's setVisible(true) blocks until OK or Cancel
		// disposes it.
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
				DialogHelp.processHelp("IMGT2JointWhole0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// GridLayout gives all three sections the height of the five-row input section, so the
		// one-row output section is stretched to match.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenJpg0.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg0.add(new JLabel("カメラ1 のJPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg0.add(jTextFieldOpenJpg0, BorderLayout.CENTER);
		jPanelOpenJpg0.add(jButtonOpenJpg0, BorderLayout.EAST);
		jButtonOpenJpg0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg0, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg1.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg1.add(new JLabel("カメラ2 のJPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg1.add(jTextFieldOpenJpg1, BorderLayout.CENTER);
		jPanelOpenJpg1.add(jButtonOpenJpg1, BorderLayout.EAST);
		jButtonOpenJpg1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg2.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg2.add(new JLabel("カメラ3 のJPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg2.add(jTextFieldOpenJpg2, BorderLayout.CENTER);
		jPanelOpenJpg2.add(jButtonOpenJpg2, BorderLayout.EAST);
		jButtonOpenJpg2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg2, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg3.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg3.add(new JLabel("カメラ4 のJPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg3.add(jTextFieldOpenJpg3, BorderLayout.CENTER);
		jPanelOpenJpg3.add(jButtonOpenJpg3, BorderLayout.EAST);
		jButtonOpenJpg3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg3, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg4.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg4.add(new JLabel("カメラ5 のJPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg4.add(jTextFieldOpenJpg4, BorderLayout.CENTER);
		jPanelOpenJpg4.add(jButtonOpenJpg4, BorderLayout.EAST);
		jButtonOpenJpg4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg4, 0, appMediator.getLandFrame());
			}
		});
		// Row order here is camera order, and getOpenJpg and the gap check walk the fields in the
		// same order.
		jPanelSection0.setBorder(new TitledBorder(null, "入力(上のカメラから順に)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg0);
		jPanelSection0.add(jPanelOpenJpg1);
		jPanelSection0.add(jPanelOpenJpg2);
		jPanelSection0.add(jPanelOpenJpg3);
		jPanelSection0.add(jPanelOpenJpg4);
		jPanelCenter.add(jPanelSection0);
		jPanelOverlap0.setLayout(new BorderLayout(0, 0));
		jPanelOverlap0.add(new JLabel("カメラ1 とカメラ2 の上下の重複(ピクセル数) "), BorderLayout.WEST);
		jPanelOverlap0.add(jTextFieldOverlap0, BorderLayout.CENTER);
		// An overlap of 0 means no shared rows, so images are stacked end to end until a stored
		// value or an edit changes it.
		jTextFieldOverlap0.setText("0");
		jPanelOverlap1.setLayout(new BorderLayout(0, 0));
		jPanelOverlap1.add(new JLabel("カメラ2 とカメラ3 の上下の重複(ピクセル数) "), BorderLayout.WEST);
		jPanelOverlap1.add(jTextFieldOverlap1, BorderLayout.CENTER);
		jTextFieldOverlap1.setText("0");
		jPanelOverlap2.setLayout(new BorderLayout(0, 0));
		jPanelOverlap2.add(new JLabel("カメラ3 とカメラ4 の上下の重複(ピクセル数) "), BorderLayout.WEST);
		jPanelOverlap2.add(jTextFieldOverlap2, BorderLayout.CENTER);
		jTextFieldOverlap2.setText("0");
		jPanelOverlap3.setLayout(new BorderLayout(0, 0));
		jPanelOverlap3.add(new JLabel("カメラ4 とカメラ5 の上下の重複(ピクセル数) "), BorderLayout.WEST);
		jPanelOverlap3.add(jTextFieldOverlap3, BorderLayout.CENTER);
		jTextFieldOverlap3.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "重複(「重複ドット数推定」の値)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelOverlap0);
		jPanelSection1.add(jPanelOverlap1);
		jPanelSection1.add(jPanelOverlap2);
		jPanelSection1.add(jPanelOverlap3);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("JPEGファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveJpg);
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
		// A new DialogInit is made on every call. On read it is filled from the no-argument
		// readFile or from the given path before any field is touched.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same ten field/key pairs serve both reading and writing, so fields keep the same
		// keys in both directions.
		dialogInit.updateIni(jTextFieldOpenJpg0, "jTextFieldOpenJpg0", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg1, "jTextFieldOpenJpg1", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg2, "jTextFieldOpenJpg2", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg3, "jTextFieldOpenJpg3", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg4, "jTextFieldOpenJpg4", isRead);
		dialogInit.updateIni(jTextFieldOverlap0, "jTextFieldOverlap0", isRead);
		dialogInit.updateIni(jTextFieldOverlap1, "jTextFieldOverlap1", isRead);
		dialogInit.updateIni(jTextFieldOverlap2, "jTextFieldOverlap2", isRead);
		dialogInit.updateIni(jTextFieldOverlap3, "jTextFieldOverlap3", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		// Writing happens only after all ten fields have been passed in, so one save covers them
		// all.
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
		// Only the flag is reset; the field texts keep their last values when the action reuses
		// this dialog.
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
	 * JPEGファイル出力フォルダ
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only cameras 1 and 2 and the output folder must be filled in; folders 3 to 5 may stay
		// blank.
		if (!SwingUtil.checkString(menuName, "カメラ1 のJPEGファイル入力フォルダ", jTextFieldOpenJpg0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "カメラ2 のJPEGファイル入力フォルダ", jTextFieldOpenJpg1)) {
			return false;
		}
		// All four overlaps are checked even when their cameras are unused. Their size relative to
		// the image height is checked later, per frame, in joinVertical.
		if (!SwingUtil.checkInt(menuName, "カメラ1 とカメラ2 の上下の重複(ピクセル数)", jTextFieldOverlap0, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "カメラ2 とカメラ3 の上下の重複(ピクセル数)", jTextFieldOverlap1, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "カメラ3 とカメラ4 の上下の重複(ピクセル数)", jTextFieldOverlap2, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "カメラ4 とカメラ5 の上下の重複(ピクセル数)", jTextFieldOverlap3, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "JPEGファイル出力フォルダ", jTextFieldSaveJpg)) {
			return false;
		}
		// Rejects a filled field below a blank one. With cameras 1, 2 and 4 filled and 3 blank, i
		// = 3 finds field 3 filled and field 2 empty and warns. Without this check, getOpenJpg
		// would close the gap and camera 4 would be joined under camera 2 using the overlap
		// entered for cameras 2 and 3.
		JTextField[] fields = {jTextFieldOpenJpg0, jTextFieldOpenJpg1, jTextFieldOpenJpg2, jTextFieldOpenJpg3, jTextFieldOpenJpg4};
		for (int i = 1; i < fields.length; i++) {
			if (fields[i].getText().length() > 0 && fields[i - 1].getText().length() == 0) {
				appMediator.showWarningDialog(menuName, "入力フォルダは上から順に指定してください");
				return false;
			}
		}
		// This counts the non-blank fields exactly as the action will receive them.
		if (getOpenJpg().length < 2) {
			appMediator.showWarningDialog(menuName, "入力フォルダを2つ以上指定してください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is taken from the dialog itself, so the dialog must be packed before this is
		// called, as the action does.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100, 100) sized 1000x800 and a dialog of 400x300 give a position
		// of (400, 350).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The clamp keeps the dialog on screen; a dialog larger than the screen is pinned to 0.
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
		// On this path only validated values are saved. The save-settings button writes the fields
		// without checking them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, but the edits stay in the fields for the next time the dialog is
		// shown.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result skips writing altogether.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the fields without validation; OK checks them again before the action
		// uses them.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 入力フォルダ（指定された欄のみ、上から順に）
	 * @return String[]
	 */
	String[] getOpenJpg() {
		// Blank fields are dropped rather than kept as empty entries, so the length equals the
		// number of cameras in use and the order follows the fields.
		JTextField[] fields = {jTextFieldOpenJpg0, jTextFieldOpenJpg1, jTextFieldOpenJpg2, jTextFieldOpenJpg3, jTextFieldOpenJpg4};
		ArrayList<String> list = new ArrayList<String>(fields.length);
		for (int i = 0; i < fields.length; i++) {
			String text = fields[i].getText();
			if (text != null && text.length() > 0) {
				list.add(text);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 隣り合うカメラの上下の重複(ピクセル数)
	 * @param index 上のカメラの番号（0から）
	 * @return int
	 */
	int getOverlap(int index) {
		// index must be 0 to 3, since anything else throws ArrayIndexOutOfBoundsException. The
		// action passes only i below folders.length - 1, which is at most 3.
		JTextField[] fields = {jTextFieldOverlap0, jTextFieldOverlap1, jTextFieldOverlap2, jTextFieldOverlap3};
		return StringUtil.parseInt(fields[index].getText());
	}
}
