/*
 * Collects the settings for building TIN boundary lines from OBJ data: an OBJ file or folder as
 * input and two optional shapefile outputs. The constructor builds the controls and loads the
 * default ini. appMediator is assigned only in initialize, and the file selection buttons read it,
 * so initialize must run before the dialog is shown. After the modal dialog closes, the caller
 * reads isOK and the getters. Only the OBJ field is validated, and empty output fields are
 * allowed.
 */
package ixdefen.main.obj;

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
import ixdefen.util.SimpleReport;

/**
 * OBJからTINの境界線作成 の ダイアログ
 */
class OBJObjToBoundaryDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * This stays null until initialize assigns it. The three file selection buttons dereference
	 * it, while updateIni does not.
	 */
	private AppMediator appMediator;

	/**
	 * Only a validated OK sets this true. initialize and cancel clear it.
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
	private final JTextField jTextFieldOpenObj = new JTextField();
	private final JButton jButtonOpenObj = new JButton("選択...");
	private final JPanel jPanelOpenObj = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShpEach = new JTextField();
	private final JButton jButtonSaveShpEach = new JButton("選択...");
	private final JPanel jPanelSaveShpEach = new JPanel();
	private final JTextField jTextFieldSaveShpWhole = new JTextField();
	private final JButton jButtonSaveShpWhole = new JButton("選択...");
	private final JPanel jPanelSaveShpWhole = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	OBJObjToBoundaryDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// updateIni uses its own SimpleReport rather than appMediator, so it can load the default
		// ini here before initialize has supplied appMediator.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or cancel disposes
		// it.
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
				DialogHelp.processHelp("OBJObjToBoundaryDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenObj.setLayout(new BorderLayout(0, 0));
		jPanelOpenObj.add(new JLabel("OBJファイル・フォルダ "), BorderLayout.WEST);
		jPanelOpenObj.add(jTextFieldOpenObj, BorderLayout.CENTER);
		jPanelOpenObj.add(jButtonOpenObj, BorderLayout.EAST);
		jButtonOpenObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenObj(false, jTextFieldOpenObj, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A one-by-one grid that holds just the OBJ row.
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenObj);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShpEach.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpEach.add(new JLabel("ファイル毎のシェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShpEach.add(jTextFieldSaveShpEach, BorderLayout.CENTER);
		jPanelSaveShpEach.add(jButtonSaveShpEach, BorderLayout.EAST);
		jButtonSaveShpEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpEach, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpWhole.add(new JLabel("1つにまとめたシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpWhole.add(jTextFieldSaveShpWhole, BorderLayout.CENTER);
		jPanelSaveShpWhole.add(jButtonSaveShpWhole, BorderLayout.EAST);
		jButtonSaveShpWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpWhole, 0, appMediator.getLandFrame());
			}
		});
		// The title states that a blank field means no output of that kind. checkValid does not
		// test either field, so both may be left empty.
		jPanelSection1.setBorder(new TitledBorder(null, "出力(空欄なら保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShpEach);
		jPanelSection1.add(jPanelSaveShpWhole);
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
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A fresh SimpleReport is passed instead of the application's land report, so
				// messages from these reads and writes do not go through appMediator.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// These key strings are the names stored in ini files. Renaming one makes existing files
		// lose that setting.
		dialogInit.updateIni(jTextFieldOpenObj, "jTextFieldOpenObj", isRead);
		dialogInit.updateIni(jTextFieldSaveShpEach, "jTextFieldSaveShpEach", isRead);
		dialogInit.updateIni(jTextFieldSaveShpWhole, "jTextFieldSaveShpWhole", isRead);
		// Saving happens only after all three fields have been copied into dialogInit.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	void initialize(String menuName, AppMediator appMediator) {
		// This can replace the menuName given to the constructor. The new value then keys later
		// ini reads and writes and titles validation messages, but setTitle is not called again.
		this.menuName = menuName;
		this.appMediator = appMediator;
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
	 * OBJファイル・フォルダ
	 * @return String
	 */
	String getOpenObj() {
		return jTextFieldOpenObj.getText();
	}

	/**
	 * ファイル毎のシェープファイルの保存フォルダ
	 * @return String
	 */
	String getSaveShpEach() {
		// The text may be empty, meaning this output is not wanted.
		return jTextFieldSaveShpEach.getText();
	}

	/**
	 * 1つにまとめたシェープファイル
	 * @return String
	 */
	String getSaveShpWhole() {
		return jTextFieldSaveShpWhole.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the OBJ input must pass SwingUtil.checkString. The output fields are optional.
		if (!SwingUtil.checkString(menuName, "OBJファイル・フォルダ", jTextFieldOpenObj)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// This centres the dialog on the parent and clamps it to the screen. For example, a parent
		// at (200, 100) sized 600x400 with a 300x200 dialog gives (350, 200). A negative result
		// becomes 0.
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
		// A failed check keeps the dialog open without saving or setting isOK.
		if (!checkValid()) {
			return;
		}
		// The default ini is written only on a valid OK.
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
		// When a file is chosen, its values replace the controls. They reach the default ini only
		// if OK is pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
