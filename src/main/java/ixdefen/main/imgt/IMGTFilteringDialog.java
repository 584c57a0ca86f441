/*
 * Modal dialog that collects an input image folder, a pair of input levels for level correction
 * and an output folder, and remembers them between sessions through DialogInit. The constructor
 * builds the widgets, reads saved values over the defaults, then packs. A caller calls initialize,
 * shows the dialog, checks isOK and then reads the getters. OK closes the dialog only after
 * validation passes and the settings are written to the default file, while Cancel closes it with
 * isOK false.
 */
package ixdefen.main.imgt;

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
import ixdefen.util.StringUtil;

/**
 * 画像調整 のダイアログ
 */
class IMGTFilteringDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog closes; only processButtonOk sets it
	 * true, and initialize and Cancel clear it.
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
	private final JTextField jTextFieldOpenBmp0 = new JTextField();
	private final JButton jButtonOpenBmp0 = new JButton("選択...");
	private final JPanel jPanelOpenBmp0 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldLevelMin = new JTextField();
	private final JPanel jPanelLevelMin = new JPanel();
	private final JTextField jTextFieldLevelMax = new JTextField();
	private final JPanel jPanelLevelMax = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveBmp0 = new JTextField();
	private final JButton jButtonSaveBmp0 = new JButton("選択...");
	private final JPanel jPanelSaveBmp0 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	IMGTFilteringDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception while building the widgets is only printed; construction then goes on
			// to loading settings and packing.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading saved settings after jbInit lets them overwrite the defaults of 0 and 255 set
		// there; pack comes last so the dialog is sized to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the dialog blocks the caller's setVisible(true) until OK or Cancel disposes
		// it, which is why isOK can be read right after showing.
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
				DialogHelp.processHelp("IMGTFilteringDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows, one per titled section: input folder, level correction, output folder.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenBmp0.setLayout(new BorderLayout(0, 0));
		jPanelOpenBmp0.add(new JLabel("画像ファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenBmp0.add(jTextFieldOpenBmp0, BorderLayout.CENTER);
		jPanelOpenBmp0.add(jButtonOpenBmp0, BorderLayout.EAST);
		jButtonOpenBmp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenBmp(false, jTextFieldOpenBmp0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenBmp0);
		jPanelCenter.add(jPanelSection0);
		jPanelLevelMin.setLayout(new BorderLayout(0, 0));
		jPanelLevelMin.add(new JLabel("入力レベルの下限(0～255) "), BorderLayout.WEST);
		jPanelLevelMin.add(jTextFieldLevelMin, BorderLayout.CENTER);
		jTextFieldLevelMin.setText("0");
		jPanelLevelMax.setLayout(new BorderLayout(0, 0));
		jPanelLevelMax.add(new JLabel("入力レベルの上限(0～255) "), BorderLayout.WEST);
		jPanelLevelMax.add(jTextFieldLevelMax, BorderLayout.CENTER);
		jTextFieldLevelMax.setText("255");
		jPanelSection1.setBorder(new TitledBorder(null, "レベル補正", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelLevelMin);
		jPanelSection1.add(jPanelLevelMax);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveBmp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveBmp0.add(new JLabel("画像ファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveBmp0.add(jTextFieldSaveBmp0, BorderLayout.CENTER);
		jPanelSaveBmp0.add(jButtonSaveBmp0, BorderLayout.EAST);
		jButtonSaveBmp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveBmp(false, jTextFieldSaveBmp0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveBmp0);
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
		// A new DialogInit is built from the menu name on every call.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading must come before the per-field updateIni calls so that they copy the loaded
		// values into the widgets; when writing, the same calls copy the widget values in first
		// and the file is saved only afterwards.
		if (isRead) {
			// A null file means the default settings file; a chosen file is read by its absolute
			// path, with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// These string keys must match the ones used when the settings were saved, or the saved
		// value is not found on reading.
		dialogInit.updateIni(jTextFieldOpenBmp0, "jTextFieldOpenBmp0", isRead);
		dialogInit.updateIni(jTextFieldLevelMin, "jTextFieldLevelMin", isRead);
		dialogInit.updateIni(jTextFieldLevelMax, "jTextFieldLevelMax", isRead);
		dialogInit.updateIni(jTextFieldSaveBmp0, "jTextFieldSaveBmp0", isRead);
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
		// Call before each showing, since otherwise isOK would keep the result of the previous run
		// if the same instance is shown again.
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
	 * 画像ファイル入力フォルダ
	 * @return String
	 */
	String getFolderOpen0() {
		return jTextFieldOpenBmp0.getText();
	}

	/**
	 * 入力レベルの下限(0～255)
	 * @return int
	 */
	int getLevelMin() {
		// Parses the raw text; the value is range-checked only by checkValid when OK is pressed.
		return StringUtil.parseInt(jTextFieldLevelMin.getText());
	}

	/**
	 * 入力レベルの上限(0～255)
	 * @return int
	 */
	int getLevelMax() {
		return StringUtil.parseInt(jTextFieldLevelMax.getText());
	}

	/**
	 * 画像ファイル出力フォルダ
	 * @return String
	 */
	String getFolderSave0() {
		return jTextFieldSaveBmp0.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first failure, so the user sees one warning at
		// a time.
		if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", jTextFieldOpenBmp0)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "入力レベルの下限(0～255)", jTextFieldLevelMin, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "入力レベルの上限(0～255)", jTextFieldLevelMax, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", jTextFieldSaveBmp0)) {
			return false;
		}
		// Both fields have passed the integer checks above, so these parses read numbers that
		// checkInt and checkPositiveInt accepted.
		int min = StringUtil.parseInt(jTextFieldLevelMin.getText());
		int max = StringUtil.parseInt(jTextFieldLevelMax.getText());
		// Enforces max ≤ 255 and min < max; for example min 10 with max 10 is rejected, while min
		// 0 with max 255 passes.
		if (max > 255 || min >= max) {
			appMediator.showWarningDialog(menuName, "入力レベルは 0 ≦ 下限 ＜ 上限 ≦ 255 で指定してください");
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
		// Centres the dialog on the parent, then clamps it to the screen. Example: a parent at
		// (100, 50) sized 800×600 and a dialog of 400×300 give a shift of (200, 150), so the
		// dialog goes to (300, 200). If the dialog is larger than the screen, the upper limit goes
		// negative and Math.max pins that coordinate at 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings go to the default file before closing, so the next construction reloads what
		// was accepted here.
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
		// Nothing is written when no file comes back from the chooser.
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
			// Loading replaces the current field values; they are checked again only when OK is
			// pressed.
			updateIni(true, file);
		}
	}
}
