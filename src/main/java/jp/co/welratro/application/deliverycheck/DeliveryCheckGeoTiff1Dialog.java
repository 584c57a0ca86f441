/*
 * Collects a folder of TIF files, six tag conditions and a result CSV for the check of content
 * embedded in the images. Only the folder is validated; per the labels, a condition left empty is
 * not checked and an empty result CSV is not saved. The subject and comment conditions are
 * returned as raw text, while the four candidate-list conditions go through splitCandidates, which
 * turns comma-separated text into a trimmed array or null. The constructor builds the layout,
 * loads saved values with updateIni and packs; OK validates, saves and sets isOK before the modal
 * dialog closes.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIF画像への埋め込み内容 の ダイアログ
 */
class DeliveryCheckGeoTiff1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private DeliveryCheckFrame deliveryCheckFrame;

	/**
	 * Read by the caller after the modal dialog returns; only processButtonOk sets it true.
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
	private final JTextField jTextFieldOpenTif = new JTextField(30);
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Check01 and Check06 hold single values; Check02 to Check05 hold comma-separated candidates
	 * read back through splitCandidates.
	 */
	private final JTextField jTextFieldCheck01 = new JTextField(10);
	private final JPanel jPanelCheck01 = new JPanel();
	private final JTextField jTextFieldCheck02 = new JTextField(10);
	private final JPanel jPanelCheck02 = new JPanel();
	private final JTextField jTextFieldCheck03 = new JTextField(10);
	private final JPanel jPanelCheck03 = new JPanel();
	private final JTextField jTextFieldCheck04 = new JTextField(10);
	private final JPanel jPanelCheck04 = new JPanel();
	private final JTextField jTextFieldCheck05 = new JTextField(10);
	private final JPanel jPanelCheck05 = new JPanel();
	private final JTextField jTextFieldCheck06 = new JTextField(10);
	private final JPanel jPanelCheck06 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param deliveryCheckFrame フレーム
	 */
	DeliveryCheckGeoTiff1Dialog(String menuName, DeliveryCheckFrame deliveryCheckFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.deliveryCheckFrame = deliveryCheckFrame;
		// Exceptions from jbInit are only printed, and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after the setText("") calls in jbInit, so saved values can replace those blanks.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
		// dialog.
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
				DialogHelp.processHelp("DeliveryCheckGeoTiff1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written into jTextFieldOpenTif, which the label describes as
				// a folder.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, deliveryCheckFrame);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelCheck01.setLayout(new BorderLayout(0, 0));
		jPanelCheck01.add(new JLabel("件名 (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelCheck01.add(jTextFieldCheck01, BorderLayout.CENTER);
		// This blank is the starting value that the constructor's later updateIni may overwrite.
		jTextFieldCheck01.setText("");
		jPanelCheck02.setLayout(new BorderLayout(0, 0));
		jPanelCheck02.add(new JLabel("作成者 一致してよい値 (カンマ区切り、空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelCheck02.add(jTextFieldCheck02, BorderLayout.CENTER);
		jTextFieldCheck02.setText("");
		jPanelCheck03.setLayout(new BorderLayout(0, 0));
		jPanelCheck03.add(new JLabel("撮影日時 (部分一致) 一致してよい値 (カンマ区切り、空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelCheck03.add(jTextFieldCheck03, BorderLayout.CENTER);
		jTextFieldCheck03.setText("");
		jPanelCheck04.setLayout(new BorderLayout(0, 0));
		jPanelCheck04.add(new JLabel("カメラのモデル 一致してよい値 (カンマ区切り、空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelCheck04.add(jTextFieldCheck04, BorderLayout.CENTER);
		jTextFieldCheck04.setText("");
		jPanelCheck05.setLayout(new BorderLayout(0, 0));
		jPanelCheck05.add(new JLabel("タグ 一致してよい値 (カンマ区切り、空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelCheck05.add(jTextFieldCheck05, BorderLayout.CENTER);
		jTextFieldCheck05.setText("");
		jPanelCheck06.setLayout(new BorderLayout(0, 0));
		jPanelCheck06.add(new JLabel("コメント (空欄の場合 検査しない) "), BorderLayout.WEST);
		jPanelCheck06.add(jTextFieldCheck06, BorderLayout.CENTER);
		jTextFieldCheck06.setText("");
		// Per the title, the image title is matched against the file name, so it has no field of
		// its own here.
		jPanelSection1.setBorder(new TitledBorder(null, "タグの内容 (タイトルはファイル名と照合)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six condition panels; a seventh panel would make GridLayout(6, 1)
		// compute (7 + 6 - 1) / 6 = 2 columns.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelCheck01);
		jPanelSection1.add(jPanelCheck02);
		jPanelSection1.add(jPanelCheck03);
		jPanelSection1.add(jPanelCheck04);
		jPanelSection1.add(jPanelCheck05);
		jPanelSection1.add(jPanelCheck06);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("結果のCSVファイル (空欄の場合 保存しない) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, deliveryCheckFrame);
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
		// A fresh DialogInit is made per call: loaded before the bindings on a read, and saved
		// after them on a write.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
		// All eight fields are bound with fixed keys used in both directions; a field missing from
		// this list is neither restored nor saved.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldCheck01, "jTextFieldCheck01", isRead);
		dialogInit.updateIni(jTextFieldCheck02, "jTextFieldCheck02", isRead);
		dialogInit.updateIni(jTextFieldCheck03, "jTextFieldCheck03", isRead);
		dialogInit.updateIni(jTextFieldCheck04, "jTextFieldCheck04", isRead);
		dialogInit.updateIni(jTextFieldCheck05, "jTextFieldCheck05", isRead);
		dialogInit.updateIni(jTextFieldCheck06, "jTextFieldCheck06", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Clears the result so that reusing the dialog does not carry over an earlier OK.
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
	 * TIFファイルのフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 件名 (空欄の場合 検査しない)
	 * @return String
	 */
	String getCheck01() {
		// Returned as typed, not split on commas, unlike Check02 to Check05.
		return jTextFieldCheck01.getText();
	}

	/**
	 * コメント (空欄の場合 検査しない)
	 * @return String
	 */
	String getCheck06() {
		// Raw text, like getCheck01; commas are kept as part of the value.
		return jTextFieldCheck06.getText();
	}

	/**
	 * 結果のCSVファイル (空欄の場合 保存しない)
	 * @return String
	 */
	String getSaveCsv() {
		// Not validated; per the label, empty text means no result is saved.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the folder is required; every condition and the result CSV may be empty.
		if (!SwingUtil.checkString(menuName, "TIFファイルのフォルダ", jTextFieldOpenTif)) {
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
		// Example: with the parent at (0, 0) and sized 800x600, and the dialog sized 1000x300, the
		// offset is (-100, 150); max then lifts x to 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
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
		// Saves before dispose, so the next instance's constructor reads these values back.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Also cleared here, so a Cancel after an earlier OK on the same instance reports false.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file skips the write, and the dialog stays open.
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
			// Replaces all eight fields with values from the chosen file; the dialog stays open
			// and isOK is unchanged.
			updateIni(true, file);
		}
	}

	/**
	 * 作成者の照合候補
	 * @return 候補の配列、無い場合null
	 */
	String[] getCheck02() {
		// Returns null rather than an empty array when nothing usable is typed, so callers must
		// test for null before iterating.
		return splitCandidates(jTextFieldCheck02.getText());
	}

	/**
	 * 撮影日時の照合候補 (部分一致)
	 * @return 候補の配列、無い場合null
	 */
	String[] getCheck03() {
		return splitCandidates(jTextFieldCheck03.getText());
	}

	/**
	 * カメラのモデルの照合候補
	 * @return 候補の配列、無い場合null
	 */
	String[] getCheck04() {
		return splitCandidates(jTextFieldCheck04.getText());
	}

	/**
	 * タグの照合候補
	 * @return 候補の配列、無い場合null
	 */
	String[] getCheck05() {
		return splitCandidates(jTextFieldCheck05.getText());
	}

	/**
	 * カンマで区切られた照合候補を配列にする (前後の空白は除く)
	 * @param text 入力文字列
	 * @return 候補の配列、無い場合null
	 */
	private static String[] splitCandidates(String text) {
		// Example: "a, ,b," splits into "a", " ", "b" because String.split drops the trailing
		// empty string; trimming leaves "a", "" and "b", and the empty one is skipped, giving
		// {"a", "b"}.
		ArrayList<String> list = new ArrayList<String>();
		for (String candidate : text.split(",")) {
			candidate = candidate.trim();
			// Skipping blanks means input such as ",," or only spaces yields no candidates at all.
			if (candidate.length() > 0) {
				list.add(candidate);
			}
		}
		// Empty text also ends here as null: "".split(",") gives a single empty string, which is
		// skipped, so the list stays empty.
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}
}
