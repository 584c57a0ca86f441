/*
 * Shows a modal dialog that collects one input folder of TIN text files and up to three output
 * paths (TIN text, DXF, OBJ), and keeps those paths in settings between runs. The constructor
 * builds the components in jbInit, loads the default settings through updateIni, then packs the
 * window. The caller shows the dialog and, once it returns, reads isOK and the getters. OK
 * validates the input, saves the default settings and sets the flag, while Cancel only clears the
 * flag. The settings buttons write or read the same fields against a file the user picks.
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
 * マグマ溜り のダイアログ
 */
class TINTxtToMagmaChamberDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes. Only initialize, the OK path and
	 * the Cancel path assign it, so closing through the window frame leaves whatever value it held
	 * before.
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
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinDxf = new JTextField();
	private final JButton jButtonSaveTinDxf = new JButton("選択...");
	private final JPanel jPanelSaveTinDxf = new JPanel();
	private final JTextField jTextFieldSaveTinObj = new JTextField();
	private final JButton jButtonSaveTinObj = new JButton("選択...");
	private final JPanel jPanelSaveTinObj = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToMagmaChamberDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must run before updateIni, because reading settings fills components that jbInit
		// creates and lays out. A failure inside jbInit is only printed, and construction goes on
		// with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// pack runs after the settings load so the window size reflects the loaded paths, since a
		// JTextField with no column count sizes itself from its text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until one of the button handlers calls
		// dispose, which is what lets the caller read isOK right after showing the dialog.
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
				DialogHelp.processHelp("TINTxtToMagmaChamberDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal rows, so the one-line input section gets the same height as the three-line
		// output section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is false on this row, which is labelled as a folder, and true
				// on the output rows below, which are labelled as files; the chosen path lands in
				// the text field passed alongside.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(new JLabel("TIN(.txt)ファイル "), BorderLayout.WEST);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveTinDxf.add(jTextFieldSaveTinDxf, BorderLayout.CENTER);
		jPanelSaveTinDxf.add(jButtonSaveTinDxf, BorderLayout.EAST);
		jButtonSaveTinDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveTinDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinObj.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinObj.add(new JLabel("OBJファイル "), BorderLayout.WEST);
		jPanelSaveTinObj.add(jTextFieldSaveTinObj, BorderLayout.CENTER);
		jPanelSaveTinObj.add(jButtonSaveTinObj, BorderLayout.EAST);
		jButtonSaveTinObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveObj(true, jTextFieldSaveTinObj, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTinTxt);
		jPanelSection1.add(jPanelSaveTinDxf);
		jPanelSection1.add(jPanelSaveTinObj);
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
		// A fresh DialogInit is made on every call. Reading happens first, from the default
		// settings when file is null and otherwise from the chosen file; each component is then
		// synced in the direction isRead gives; saving comes last, so it writes the values just
		// gathered.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings are what the values are stored under: renaming a field leaves them
		// alone, but editing a key orphans previously saved values. One list serves both reading
		// and writing, so a new component needs only one line here to be kept both ways.
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveTinDxf, "jTextFieldSaveTinDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveTinObj, "jTextFieldSaveTinObj", isRead);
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
		// Call before each display so that a true left over from an earlier OK is not read back
		// after the window was closed some other way.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * TIN(.txt)ファイル
	 * @return String
	 */
	String getSaveTinTxt() {
		// The output getters return the raw text, which may be empty; the section title states
		// that a blank field means that output is not written.
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getSaveTinDxf() {
		return jTextFieldSaveTinDxf.getText();
	}

	/**
	 * OBJファイル
	 * @return String
	 */
	String getSaveTinObj() {
		return jTextFieldSaveTinObj.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input folder is checked, so every output field may be left blank.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps the position to the screen. With the parent at (100,
		// 50) and sized 800x600, this dialog at 400x300 and a 1920x1080 screen, the point moves by
		// (200, 150) to (300, 200), which already lies within 0..1520 and 0..780. If the dialog is
		// larger than the screen, the upper bound goes negative and Math.max pins the position to
		// 0. getSize is only meaningful after pack.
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
		// Validation comes first, so invalid input leaves the dialog open with nothing saved. The
		// default settings are written before the flag is set and the window disposed, so the next
		// construction starts from the accepted values.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The settings are not touched, so edits made since the last save are not kept for the
		// next construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result skips the write. The fields are stored to the chosen file without going
		// through checkValid.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the field contents at once but does not copy them into
		// the default settings; that only happens on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
