/*
 * Collects, checks and remembers the inputs for a grid-based elevation comparison between two LEM
 * folders: the earlier and later LEM folders, a boundary shapefile, an optional image folder, a
 * grid spacing, and three output paths (a CSV and two shapefiles). The constructor builds the
 * components with jbInit, fills the eight fields from the stored settings through updateIni, and
 * packs. The caller calls initialize before showing the modal dialog, and reads isOK and the
 * getters after it returns. OK passes every check except the optional image folder, stores the
 * values, sets isOK and disposes; Cancel only clears isOK. The settings buttons move the same
 * eight keys to or from a file the user picks.
 */
package ixdefen.main.lem;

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
import ixdefen.util.StringUtil;

/**
 * LEMとLEMの標高差2 の ダイアログ
 */
class LEMDiffFromLem2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the section name handed to DialogInit, and as the title of each
	 * validation warning.
	 */
	private String menuName;
	/**
	 * Gives the land frame that parents every file chooser, and the report used when a user-chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation; closing the window from its frame
	 * leaves it at the value initialize set.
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
	private final JTextField jTextFieldLemPrev = new JTextField();
	private final JButton jButtonLemPrev = new JButton("選択...");
	private final JPanel jPanelLemPrev = new JPanel();
	private final JTextField jTextFieldLemCurr = new JTextField();
	private final JButton jButtonLemCurr = new JButton("選択...");
	private final JPanel jPanelLemCurr = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveShpRect = new JTextField();
	private final JButton jButtonSaveShpRect = new JButton("選択...");
	private final JPanel jPanelSaveShpRect = new JPanel();
	private final JTextField jTextFieldSaveShpVert = new JTextField();
	private final JButton jButtonSaveShpVert = new JButton("選択...");
	private final JPanel jPanelSaveShpVert = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LEMDiffFromLem2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is printed and ignored, so the constructor still restores settings
		// and packs whatever components exist.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit so the restored values land in the components created there,
		// possibly replacing the default spacing; pack comes afterwards so the size reflects the
		// restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) returns to the caller only after OK or Cancel disposes the
		// dialog, and isOK can be read right away.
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
				// The help topic is this literal string, not derived from the class, so a rename
				// leaves it unchanged.
				DialogHelp.processHelp("LEMDiffFromLem2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelLemPrev.setLayout(new BorderLayout(0, 0));
		jPanelLemPrev.add(new JLabel("前のLEMのフォルダ "), BorderLayout.WEST);
		jPanelLemPrev.add(jTextFieldLemPrev, BorderLayout.CENTER);
		jPanelLemPrev.add(jButtonLemPrev, BorderLayout.EAST);
		jButtonLemPrev.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The earlier and later folders use identical chooser calls and differ only in the
				// target field; which LEM counts as earlier depends solely on the field it is
				// typed into.
				DialogOpen.selectOpenLem(false, jTextFieldLemPrev, appMediator.getLandFrame());
			}
		});
		jPanelLemCurr.setLayout(new BorderLayout(0, 0));
		jPanelLemCurr.add(new JLabel("今のLEMのフォルダ "), BorderLayout.WEST);
		jPanelLemCurr.add(jTextFieldLemCurr, BorderLayout.CENTER);
		jPanelLemCurr.add(jButtonLemCurr, BorderLayout.EAST);
		jButtonLemCurr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldLemCurr, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		// The only input that checkValid skips, so it may be left empty.
		jPanelOpenJpg.add(new JLabel("画像のフォルダ(省略可) "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("格子の間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// Default spacing; checkValid requires this text to be a positive number, and getGridSize
		// parses it.
		jTextFieldGridSize.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five panels added below; the row count must change along with the
		// number of panels, or GridLayout adds columns.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelLemPrev);
		jPanelSection0.add(jPanelLemCurr);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelOpenJpg);
		jPanelSection0.add(jPanelGridSize);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("標高差のCSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpRect.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpRect.add(new JLabel("格子のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpRect.add(jTextFieldSaveShpRect, BorderLayout.CENTER);
		jPanelSaveShpRect.add(jButtonSaveShpRect, BorderLayout.EAST);
		jButtonSaveShpRect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both output shapefile fields use the same chooser call; only the target field
				// tells the grid cells apart from the vertices.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpRect, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpVert.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpVert.add(new JLabel("頂点のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpVert.add(jTextFieldSaveShpVert, BorderLayout.CENTER);
		jPanelSaveShpVert.add(jButtonSaveShpVert, BorderLayout.EAST);
		jButtonSaveShpVert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpVert, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, matching the three output panels.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv);
		jPanelSection1.add(jPanelSaveShpRect);
		jPanelSection1.add(jPanelSaveShpVert);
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
		// A new DialogInit is built on every call and keyed by menuName, so no state is kept
		// between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// The store is read in full before the per-field calls so that each read finds its value;
		// a null file selects the default settings store instead of a chosen file.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call copies store to field when reading and field to store when writing; the key
		// strings must stay as they are, or values already saved under the old keys will not be
		// found.
		dialogInit.updateIni(jTextFieldLemPrev, "jTextFieldLemPrev", isRead);
		dialogInit.updateIni(jTextFieldLemCurr, "jTextFieldLemCurr", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShpRect, "jTextFieldSaveShpRect", isRead);
		dialogInit.updateIni(jTextFieldSaveShpVert, "jTextFieldSaveShpVert", isRead);
		// The write happens after all eight fields are copied, so a saved file always holds the
		// full set, including an empty image folder.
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
		// The same instance keeps isOK from its previous showing, so this must be called before
		// every setVisible.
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
	 * 前のLEMのフォルダ
	 * @return String
	 */
	String getLemPrev() {
		// Returns the raw text; it has been checked only when isOK is true.
		return jTextFieldLemPrev.getText();
	}

	/**
	 * 今のLEMのフォルダ
	 * @return String
	 */
	String getLemCurr() {
		return jTextFieldLemCurr.getText();
	}

	/**
	 * 範囲のシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 画像のフォルダ(省略可)
	 * @return String
	 */
	String getOpenJpg() {
		// May be empty, because checkValid does not test this field.
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * 格子の間隔(m)
	 * @return double
	 */
	double getGridSize() {
		// Parses the spacing text each time it is called; when isOK is true the text has passed
		// checkPositiveDouble in checkValid.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 標高差のCSV
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 格子のシェープファイル
	 * @return String
	 */
	String getSaveShpRect() {
		return jTextFieldSaveShpRect.getText();
	}

	/**
	 * 頂点のシェープファイル
	 * @return String
	 */
	String getSaveShpVert() {
		return jTextFieldSaveShpVert.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks follow the layout order and stop at the first failure, so only one warning
		// appears per press of OK.
		if (!SwingUtil.checkString(menuName, "前のLEMのフォルダ", jTextFieldLemPrev)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "今のLEMのフォルダ", jTextFieldLemCurr)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲のシェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		// The spacing is the only field checked as a positive number rather than as a plain
		// string.
		if (!SwingUtil.checkPositiveDouble(menuName, "格子の間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高差のCSV", jTextFieldSaveCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "格子のシェープファイル", jTextFieldSaveShpRect)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "頂点のシェープファイル", jTextFieldSaveShpVert)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the sizes current at call time, so pack must already have run for the dialog to be
		// centred correctly.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100, 100) sized 800x600 and a dialog sized 400x300 shift the point
		// by (200, 150) to (300, 250); getLocation returns a copy, so the parent does not move.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen: x 2000 with a dialog 400 wide on a screen 1920 wide
		// becomes 1520, and when the dialog is larger than the screen, max pins the position at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// When a check fails the dialog remains open with its values, and nothing is stored.
		if (!checkValid()) {
			return;
		}
		// Values are stored before isOK is set, so the next showing starts from them regardless of
		// what the caller does next.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to the store, though the typed text stays in this instance's fields.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was dismissed, so nothing is saved.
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
			// Loading replaces the field contents but leaves the dialog open and isOK unchanged.
			updateIni(true, file);
		}
	}
}
