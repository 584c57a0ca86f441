/*
 * Shows a modal dialog that gathers the parameters for a move-dot estimation and hands them back
 * to its caller through getters. The inputs are a JPEG input folder, an initial shift and a search
 * range in pixels, and percent bounds for two comparison regions. The regions share one horizontal
 * span and each image has its own vertical span. The constructor builds the widgets, sets
 * hard-coded defaults, and then overlays the last values stored for this menu. The caller shows
 * the dialog, which blocks until it closes, then checks isOK and reads the getters. OK validates
 * the fields, persists them, sets the flag and closes. The settings buttons copy every field to or
 * from a file the user picks.
 */
package ixdefen.main.image;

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
 * 移動ドット数推定 のダイアログ
 */
class ImageCalcMoveDotDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves three roles: the window title, the key that DialogInit uses to find this dialog's
	 * settings, and the context passed to every validation helper.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation passes. Closing the window
	 * from its title bar does not touch it, so a caller that reuses the dialog should call
	 * initialize before showing it again.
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
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JTextField jTextFieldInitValue = new JTextField();
	private final JPanel jPanelInitValue = new JPanel();
	private final JTextField jTextFieldDiffValue = new JTextField();
	private final JPanel jPanelDiffValue = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The X fields hold the horizontal span shared by both images. The Y0 fields below hold the
	 * first image's vertical span and the Y1 fields hold the second image's.
	 */
	private final JTextField jTextFieldRectMinX0 = new JTextField();
	private final JPanel jPanelRectMinX0 = new JPanel();
	private final JTextField jTextFieldRectMaxX0 = new JTextField();
	private final JPanel jPanelRectMaxX0 = new JPanel();
	private final JTextField jTextFieldRectMinY0 = new JTextField();
	private final JPanel jPanelRectMinY0 = new JPanel();
	private final JTextField jTextFieldRectMaxY0 = new JTextField();
	private final JPanel jPanelRectMaxY0 = new JPanel();
	private final JTextField jTextFieldRectMinY1 = new JTextField();
	private final JPanel jPanelRectMinY1 = new JPanel();
	private final JTextField jTextFieldRectMaxY1 = new JTextField();
	private final JPanel jPanelRectMaxY1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageCalcMoveDotDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction continues, so the dialog
		// can end up only partly laid out instead of failing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit, so stored values overwrite the setText defaults such as 40 and
		// 20. It runs before pack, so the window is sized to fit the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose runs. At
		// that point isOK and the getters reflect the button the user pressed.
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
				DialogHelp.processHelp("ImageCalcMoveDotDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three grid rows are the input, region and output sections, added in that order
		// below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(new JLabel("JPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the text field and the main frame to the chooser helper. The field's text
				// is what getOpenJpg later returns.
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelInitValue.setLayout(new BorderLayout(0, 0));
		jPanelInitValue.add(new JLabel("移動量の初期値(ピクセル数) "), BorderLayout.WEST);
		jPanelInitValue.add(jTextFieldInitValue, BorderLayout.CENTER);
		// These defaults apply only the first time; any stored values replace them in the
		// constructor.
		jTextFieldInitValue.setText("40");
		jPanelDiffValue.setLayout(new BorderLayout(0, 0));
		jPanelDiffValue.add(new JLabel("移動量の変化の範囲(ピクセル数) "), BorderLayout.WEST);
		jPanelDiffValue.add(jTextFieldDiffValue, BorderLayout.CENTER);
		jTextFieldDiffValue.setText("20");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg);
		jPanelSection0.add(jPanelInitValue);
		jPanelSection0.add(jPanelDiffValue);
		jPanelCenter.add(jPanelSection0);
		jPanelRectMinX0.setLayout(new BorderLayout(0, 0));
		jPanelRectMinX0.add(new JLabel("横方向の開始(%) "), BorderLayout.WEST);
		jPanelRectMinX0.add(jTextFieldRectMinX0, BorderLayout.CENTER);
		// With these defaults, both regions span 10 to 90 percent horizontally. Vertically, the
		// first image's region covers 10 to 40 percent and the second image's covers 60 to 90
		// percent.
		jTextFieldRectMinX0.setText("10");
		jPanelRectMaxX0.setLayout(new BorderLayout(0, 0));
		jPanelRectMaxX0.add(new JLabel("横方向の終了(%) "), BorderLayout.WEST);
		jPanelRectMaxX0.add(jTextFieldRectMaxX0, BorderLayout.CENTER);
		jTextFieldRectMaxX0.setText("90");
		jPanelRectMinY0.setLayout(new BorderLayout(0, 0));
		jPanelRectMinY0.add(new JLabel("1枚目の縦方向の開始(%) "), BorderLayout.WEST);
		jPanelRectMinY0.add(jTextFieldRectMinY0, BorderLayout.CENTER);
		jTextFieldRectMinY0.setText("10");
		jPanelRectMaxY0.setLayout(new BorderLayout(0, 0));
		jPanelRectMaxY0.add(new JLabel("1枚目の縦方向の終了(%) "), BorderLayout.WEST);
		jPanelRectMaxY0.add(jTextFieldRectMaxY0, BorderLayout.CENTER);
		jTextFieldRectMaxY0.setText("40");
		jPanelRectMinY1.setLayout(new BorderLayout(0, 0));
		jPanelRectMinY1.add(new JLabel("2枚目の縦方向の開始(%) "), BorderLayout.WEST);
		jPanelRectMinY1.add(jTextFieldRectMinY1, BorderLayout.CENTER);
		jTextFieldRectMinY1.setText("60");
		jPanelRectMaxY1.setLayout(new BorderLayout(0, 0));
		jPanelRectMaxY1.add(new JLabel("2枚目の縦方向の終了(%) "), BorderLayout.WEST);
		jPanelRectMaxY1.add(jTextFieldRectMaxY1, BorderLayout.CENTER);
		jTextFieldRectMaxY1.setText("90");
		jPanelSection1.setBorder(new TitledBorder(null, "比較する範囲(画像の大きさに対する%)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelRectMinX0);
		jPanelSection1.add(jPanelRectMaxX0);
		jPanelSection1.add(jPanelRectMinY0);
		jPanelSection1.add(jPanelRectMaxY0);
		jPanelSection1.add(jPanelRectMinY1);
		jPanelSection1.add(jPanelRectMaxY1);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル出力 "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the save-side chooser, unlike the open-side chooser used for the input
				// folder.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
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
		// Copies settings in both directions. On a read, the file is loaded first and then each
		// field is filled from it. On a write, each field is copied into dialogInit first and only
		// then saved. Reversing either order would read stale values or save an empty store. A
		// null file means the default store for this menu; otherwise the file's absolute path is
		// used together with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the field's own name. Renaming a key would orphan values that were
		// already saved under the old name.
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldInitValue, "jTextFieldInitValue", isRead);
		dialogInit.updateIni(jTextFieldDiffValue, "jTextFieldDiffValue", isRead);
		dialogInit.updateIni(jTextFieldRectMinX0, "jTextFieldRectMinX0", isRead);
		dialogInit.updateIni(jTextFieldRectMaxX0, "jTextFieldRectMaxX0", isRead);
		dialogInit.updateIni(jTextFieldRectMinY0, "jTextFieldRectMinY0", isRead);
		dialogInit.updateIni(jTextFieldRectMaxY0, "jTextFieldRectMaxY0", isRead);
		dialogInit.updateIni(jTextFieldRectMinY1, "jTextFieldRectMinY1", isRead);
		dialogInit.updateIni(jTextFieldRectMaxY1, "jTextFieldRectMaxY1", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// Resets only the OK flag. The field contents are kept, so a reopened dialog shows the
		// previous inputs.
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
	 * JPEGファイル入力フォルダ
	 * @return String
	 */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * 移動量の初期値(ピクセル数)
	 * @return int
	 */
	int getInitValue() {
		// The getters parse the field text every time they are called. They are meaningful only
		// after OK has passed checkValid, which checks these same fields.
		return StringUtil.parseInt(jTextFieldInitValue.getText());
	}

	/**
	 * 移動量の変化の範囲(ピクセル数)
	 * @return int
	 */
	int getDiffValue() {
		return StringUtil.parseInt(jTextFieldDiffValue.getText());
	}

	/**
	 * 横方向の開始(%)
	 * @return double
	 */
	double getRectMinX0() {
		// The percent values are returned exactly as typed. Nothing here orders min against max or
		// clamps them to 0–100.
		return StringUtil.parseDouble(jTextFieldRectMinX0.getText());
	}

	/**
	 * 横方向の終了(%)
	 * @return double
	 */
	double getRectMaxX0() {
		return StringUtil.parseDouble(jTextFieldRectMaxX0.getText());
	}

	/**
	 * 1枚目の縦方向の開始(%)
	 * @return double
	 */
	double getRectMinY0() {
		return StringUtil.parseDouble(jTextFieldRectMinY0.getText());
	}

	/**
	 * 1枚目の縦方向の終了(%)
	 * @return double
	 */
	double getRectMaxY0() {
		return StringUtil.parseDouble(jTextFieldRectMaxY0.getText());
	}

	/**
	 * 2枚目の縦方向の開始(%)
	 * @return double
	 */
	double getRectMinY1() {
		return StringUtil.parseDouble(jTextFieldRectMinY1.getText());
	}

	/**
	 * 2枚目の縦方向の終了(%)
	 * @return double
	 */
	double getRectMaxY1() {
		return StringUtil.parseDouble(jTextFieldRectMaxY1.getText());
	}

	/**
	 * CSVファイル出力
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run top to bottom in layout order and stop at the first field that fails, so
		// the user sees one problem at a time. The initial shift uses checkInt, while the range
		// uses checkPositiveInt.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "移動量の初期値(ピクセル数)", jTextFieldInitValue, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "移動量の変化の範囲(ピクセル数)", jTextFieldDiffValue, false)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "横方向の開始(%)", jTextFieldRectMinX0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "横方向の終了(%)", jTextFieldRectMaxX0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "1枚目の縦方向の開始(%)", jTextFieldRectMinY0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "1枚目の縦方向の終了(%)", jTextFieldRectMaxY0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2枚目の縦方向の開始(%)", jTextFieldRectMinY1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "2枚目の縦方向の終了(%)", jTextFieldRectMaxY1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVファイル出力", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog over the parent and then clamps it to the screen. For example, a
		// parent at (100,50) sized 800×600 and a 400×300 dialog give an offset of (200,150), so
		// the dialog lands at (300,200). On a 1920×1080 screen, min(300,1520) keeps x at 300. If
		// the dialog is wider than the screen, the upper bound turns negative and max(0, …) pins
		// it to 0. The method relies on the pack done in the constructor for a real getSize.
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
		// A failed check returns without closing, so the user can correct the field. On success
		// the values are saved to the default store before closing, so the next dialog opens with
		// them.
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
		// Cancel saves nothing; any edits made in this session are lost from the default store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser skips the write entirely. This saves only to the chosen
		// file, not to the default store.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Overwrites every field from the chosen file. The loaded values reach the default store
		// only if the user later presses OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
