/*
 * Shows a modal dialog that collects parameters for overlap-dot estimation and returns them to the
 * caller through getters. The inputs are up to five JPEG input folders ordered from the top
 * camera, an initial vertical overlap and its search range in pixels, one comparison region in
 * percent, and a CSV output path. The constructor lays out the widgets, sets defaults, and then
 * replaces them with the values stored for this menu. The dialog blocks its caller until OK or
 * Cancel closes it. The caller then checks isOK and reads the getters. getOpenJpg drops blank
 * folder fields and keeps the rest in order, so only filled slots reach the caller.
 */
package ixdefen.main.image;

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
 * 重複ドット数推定 のダイアログ
 */
class ImageCalcOverlapDotDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the DialogInit settings key, and as the context for every
	 * validation helper.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after checkValid passes. Cancel and initialize clear it,
	 * and closing from the title bar leaves it unchanged.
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
	/**
	 * The five folder fields are indexed 0 to 4, but their labels number them 1 to 5. The order
	 * matters because getOpenJpg returns them top to bottom.
	 */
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
	/**
	 * Unlike the move-dot dialog, this one has a single region with one X span and one Y span. It
	 * is applied to the image pairs and is not split per image.
	 */
	private final JTextField jTextFieldOverlapInit = new JTextField();
	private final JPanel jPanelOverlapInit = new JPanel();
	private final JTextField jTextFieldOverlapDiff = new JTextField();
	private final JPanel jPanelOverlapDiff = new JPanel();
	private final JTextField jTextFieldRectMinX0 = new JTextField();
	private final JPanel jPanelRectMinX0 = new JPanel();
	private final JTextField jTextFieldRectMaxX0 = new JTextField();
	private final JPanel jPanelRectMaxX0 = new JPanel();
	private final JTextField jTextFieldRectMinY0 = new JTextField();
	private final JPanel jPanelRectMinY0 = new JPanel();
	private final JTextField jTextFieldRectMaxY0 = new JTextField();
	private final JPanel jPanelRectMaxY0 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageCalcOverlapDotDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed and ignored, leaving the dialog possibly half built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the defaults (100, 30, 10/90, 0/100),
		// and before pack so the layout fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible block until dispose; the caller reads the results only
		// after that point.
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
				DialogHelp.processHelp("ImageCalcOverlapDotDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows hold the folder section, the estimation section and the output section.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenJpg0.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg0.add(new JLabel("JPEGファイル入力フォルダ1 "), BorderLayout.WEST);
		jPanelOpenJpg0.add(jTextFieldOpenJpg0, BorderLayout.CENTER);
		jPanelOpenJpg0.add(jButtonOpenJpg0, BorderLayout.EAST);
		jButtonOpenJpg0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each chooser writes into its own field. All five buttons share the same
				// arguments except for the target field.
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg0, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg1.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg1.add(new JLabel("JPEGファイル入力フォルダ2 "), BorderLayout.WEST);
		jPanelOpenJpg1.add(jTextFieldOpenJpg1, BorderLayout.CENTER);
		jPanelOpenJpg1.add(jButtonOpenJpg1, BorderLayout.EAST);
		jButtonOpenJpg1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg2.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg2.add(new JLabel("JPEGファイル入力フォルダ3 "), BorderLayout.WEST);
		jPanelOpenJpg2.add(jTextFieldOpenJpg2, BorderLayout.CENTER);
		jPanelOpenJpg2.add(jButtonOpenJpg2, BorderLayout.EAST);
		jButtonOpenJpg2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg2, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg3.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg3.add(new JLabel("JPEGファイル入力フォルダ4 "), BorderLayout.WEST);
		jPanelOpenJpg3.add(jTextFieldOpenJpg3, BorderLayout.CENTER);
		jPanelOpenJpg3.add(jButtonOpenJpg3, BorderLayout.EAST);
		jButtonOpenJpg3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg3, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg4.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg4.add(new JLabel("JPEGファイル入力フォルダ5 "), BorderLayout.WEST);
		jPanelOpenJpg4.add(jTextFieldOpenJpg4, BorderLayout.CENTER);
		jPanelOpenJpg4.add(jButtonOpenJpg4, BorderLayout.EAST);
		jButtonOpenJpg4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg4, 0, appMediator.getLandFrame());
			}
		});
		// The section title fixes the meaning of the order: the first field is the top camera and
		// each following field is the next one down.
		jPanelSection0.setBorder(new TitledBorder(null, "入力(上のカメラから順に)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg0);
		jPanelSection0.add(jPanelOpenJpg1);
		jPanelSection0.add(jPanelOpenJpg2);
		jPanelSection0.add(jPanelOpenJpg3);
		jPanelSection0.add(jPanelOpenJpg4);
		jPanelCenter.add(jPanelSection0);
		jPanelOverlapInit.setLayout(new BorderLayout(0, 0));
		jPanelOverlapInit.add(new JLabel("上下の重複の初期値(ピクセル数) "), BorderLayout.WEST);
		jPanelOverlapInit.add(jTextFieldOverlapInit, BorderLayout.CENTER);
		jTextFieldOverlapInit.setText("100");
		jPanelOverlapDiff.setLayout(new BorderLayout(0, 0));
		jPanelOverlapDiff.add(new JLabel("重複の変化の範囲(ピクセル数) "), BorderLayout.WEST);
		jPanelOverlapDiff.add(jTextFieldOverlapDiff, BorderLayout.CENTER);
		jTextFieldOverlapDiff.setText("30");
		jPanelRectMinX0.setLayout(new BorderLayout(0, 0));
		jPanelRectMinX0.add(new JLabel("比較する横方向の開始(%) "), BorderLayout.WEST);
		jPanelRectMinX0.add(jTextFieldRectMinX0, BorderLayout.CENTER);
		jTextFieldRectMinX0.setText("10");
		jPanelRectMaxX0.setLayout(new BorderLayout(0, 0));
		jPanelRectMaxX0.add(new JLabel("比較する横方向の終了(%) "), BorderLayout.WEST);
		jPanelRectMaxX0.add(jTextFieldRectMaxX0, BorderLayout.CENTER);
		jTextFieldRectMaxX0.setText("90");
		jPanelRectMinY0.setLayout(new BorderLayout(0, 0));
		jPanelRectMinY0.add(new JLabel("比較する縦方向の開始(%) "), BorderLayout.WEST);
		jPanelRectMinY0.add(jTextFieldRectMinY0, BorderLayout.CENTER);
		// The default vertical span of 0 to 100 percent compares the full image height, while the
		// horizontal default trims 10 percent from each side.
		jTextFieldRectMinY0.setText("0");
		jPanelRectMaxY0.setLayout(new BorderLayout(0, 0));
		jPanelRectMaxY0.add(new JLabel("比較する縦方向の終了(%) "), BorderLayout.WEST);
		jPanelRectMaxY0.add(jTextFieldRectMaxY0, BorderLayout.CENTER);
		jTextFieldRectMaxY0.setText("100");
		jPanelSection1.setBorder(new TitledBorder(null, "推定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelOverlapInit);
		jPanelSection1.add(jPanelOverlapDiff);
		jPanelSection1.add(jPanelRectMinX0);
		jPanelSection1.add(jPanelRectMaxX0);
		jPanelSection1.add(jPanelRectMinY0);
		jPanelSection1.add(jPanelRectMaxY0);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		// The label says a file is saved per folder pair under its own name, so the path given
		// here is a base name and not the only file written.
		jPanelSaveCsv.add(new JLabel("CSVファイル出力(フォルダの組ごとに名前を付けて保存) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		// Mirrors the read/write order of the other dialog. When reading, the file loads before
		// the fields are filled; when writing, the fields are copied in before the save. A null
		// file selects the default store for this menu. A given file is used by its absolute path,
		// with the land report passed along.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The keys are the field names, including empty folder slots, so blank entries are also
		// saved and restored.
		dialogInit.updateIni(jTextFieldOpenJpg0, "jTextFieldOpenJpg0", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg1, "jTextFieldOpenJpg1", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg2, "jTextFieldOpenJpg2", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg3, "jTextFieldOpenJpg3", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg4, "jTextFieldOpenJpg4", isRead);
		dialogInit.updateIni(jTextFieldOverlapInit, "jTextFieldOverlapInit", isRead);
		dialogInit.updateIni(jTextFieldOverlapDiff, "jTextFieldOverlapDiff", isRead);
		dialogInit.updateIni(jTextFieldRectMinX0, "jTextFieldRectMinX0", isRead);
		dialogInit.updateIni(jTextFieldRectMaxX0, "jTextFieldRectMaxX0", isRead);
		dialogInit.updateIni(jTextFieldRectMinY0, "jTextFieldRectMinY0", isRead);
		dialogInit.updateIni(jTextFieldRectMaxY0, "jTextFieldRectMaxY0", isRead);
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
		// Only the flag is reset. The folder and parameter text from the last session stay in
		// place.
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
	 * 上下の重複の初期値(ピクセル数)
	 * @return int
	 */
	int getOverlapInit() {
		// Both overlap getters parse on demand. checkValid required positive integers for them,
		// but only on the OK path.
		return StringUtil.parseInt(jTextFieldOverlapInit.getText());
	}

	/**
	 * 重複の変化の範囲(ピクセル数)
	 * @return int
	 */
	int getOverlapDiff() {
		return StringUtil.parseInt(jTextFieldOverlapDiff.getText());
	}

	/**
	 * 比較する横方向の開始(%)
	 * @return double
	 */
	double getRectMinX0() {
		// The percents are returned unchanged. No ordering of start against end or limit to 0–100
		// is applied here.
		return StringUtil.parseDouble(jTextFieldRectMinX0.getText());
	}

	/**
	 * 比較する横方向の終了(%)
	 * @return double
	 */
	double getRectMaxX0() {
		return StringUtil.parseDouble(jTextFieldRectMaxX0.getText());
	}

	/**
	 * 比較する縦方向の開始(%)
	 * @return double
	 */
	double getRectMinY0() {
		return StringUtil.parseDouble(jTextFieldRectMinY0.getText());
	}

	/**
	 * 比較する縦方向の終了(%)
	 * @return double
	 */
	double getRectMaxY0() {
		return StringUtil.parseDouble(jTextFieldRectMaxY0.getText());
	}

	/**
	 * CSVファイル出力(フォルダの組ごとに名前を付けて保存)
	 * @return String
	 */
	String getSaveCsv() {
		// Returns the base path as typed. Deriving names per folder pair is left to the caller.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only folders 1 and 2 must be non-empty, so at least one pair of cameras is always given.
		// Folders 3 to 5 may be left blank. The checks stop at the first failure, in layout order.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ1", jTextFieldOpenJpg0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ2", jTextFieldOpenJpg1)) {
			return false;
		}
		// Here the initial overlap must be a positive integer, whereas the move-dot dialog uses
		// the plain checkInt for its initial value.
		if (!SwingUtil.checkPositiveInt(menuName, "上下の重複の初期値(ピクセル数)", jTextFieldOverlapInit, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "重複の変化の範囲(ピクセル数)", jTextFieldOverlapDiff, false)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "比較する横方向の開始(%)", jTextFieldRectMinX0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "比較する横方向の終了(%)", jTextFieldRectMaxX0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "比較する縦方向の開始(%)", jTextFieldRectMinY0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "比較する縦方向の終了(%)", jTextFieldRectMaxY0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVファイル出力(フォルダの組ごとに名前を付けて保存)", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Places the dialog at the parent's center and then clamps it to stay on screen. For
		// example, a parent at (0,0) sized 1000×800 and a 500×600 dialog give (250,100). If the
		// dialog is taller than the screen, max(0, …) forces y to 0. This depends on the
		// constructor having packed the dialog so that getSize is correct.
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
		// Validation failure keeps the dialog open. On success the inputs are saved to the default
		// store, the flag is set and the window closes, releasing the blocked caller.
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
		// Nothing is persisted, so a later dialog still opens with the last values saved by OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If the chooser returns null, nothing is written; otherwise all twelve fields are saved
		// to that file only.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads all fields from the chosen file, including blank folder slots. These reach the
		// default store only after a later OK.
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
		// Collects only the folder fields that are non-empty, keeping the top-to-bottom order and
		// closing any gaps. For example, if fields 0, 1 and 3 are filled and 2 and 4 are blank,
		// the result has length 3 and holds field 3's text at index 2. The array is never null,
		// and because checkValid requires the first two folders, it holds at least two entries
		// after OK.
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
}
