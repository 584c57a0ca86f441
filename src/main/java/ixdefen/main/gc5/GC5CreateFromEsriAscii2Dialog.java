/*
 * Builds a modal form that collects the input folders (ESRI ASCII grids, orthophoto TIFs) and the
 * output targets (two texture folders, a GC5 file, a KML) plus a plane rectangular coordinate
 * system number. The constructor lays out the controls, restores the last stored values through
 * updateIni and packs the window. After the dialog closes, callers check isOK and then read the
 * getters. OK validates two required fields, writes the values back and disposes; the settings
 * buttons save or load the same keys in a file the user picks.
 */
package ixdefen.main.gc5;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * ESRIアスキーグリッドからGC5作成(区画ごと) の ダイアログ
 */
class GC5CreateFromEsriAscii2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK, and false by Cancel or initialize; the window's close box
	 * runs neither handler, so it keeps its prior value.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTxt0 = new JTextField();
	private final JButton jButtonSaveTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTxt1 = new JTextField();
	private final JButton jButtonSaveTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTxt1 = new JPanel();
	private final JTextField jTextFieldSaveGc5 = new JTextField();
	private final JButton jButtonSaveGc5 = new JButton("選択...");
	private final JPanel jPanelSaveGc5 = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	GC5CreateFromEsriAscii2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit runs first because it fills the combo box and picks its default, which the values
		// read next must overwrite; an exception from it is only printed, so construction carries
		// on.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// pack comes last so the size fits the restored contents; setLocationToCenter depends on
		// this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller that shows the dialog waits until a handler calls dispose and can
		// then read isOK and the getters.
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
				// The help topic is a fixed string, so renaming the class does not change it.
				DialogHelp.processHelp("GC5CreateFromEsriAscii2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The center stacks the input group above the output group; the south row holds the five
		// command buttons.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("ESRIアスキーグリッドのフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		// Each browse button passes its own text field and the main frame from appMediator to the
		// chooser helper, so it acts on the field beside it.
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAsc(false, jTextFieldOpenTxt, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像(TIF)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two input panels; with GridLayout an extra panel would add a column, so
		// raise this count when adding a row.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt0.add(new JLabel("テクスチャ画像の保存フォルダ "), BorderLayout.WEST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTxt0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt1.add(new JLabel("テクスチャ画像の入出力フォルダ(あれば使い、なければ保存) "), BorderLayout.WEST);
		jPanelSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);
		jPanelSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);
		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTxt1, appMediator.getLandFrame());
			}
		});
		jPanelSaveGc5.setLayout(new BorderLayout(0, 0));
		jPanelSaveGc5.add(new JLabel("GC5(.gc5) "), BorderLayout.WEST);
		jPanelSaveGc5.add(jTextFieldSaveGc5, BorderLayout.CENTER);
		jPanelSaveGc5.add(jButtonSaveGc5, BorderLayout.EAST);
		jButtonSaveGc5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGc5(true, jTextFieldSaveGc5, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("区画の範囲のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// The list must be filled before index 8 is selected, which getCoordSystemNumber reports
		// as 9; a value restored later by updateIni replaces this default.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系(KML) "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each output panel added below.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTxt0);
		jPanelSection1.add(jPanelSaveTxt1);
		jPanelSection1.add(jPanelSaveGc5);
		jPanelSection1.add(jPanelSaveKml);
		jPanelSection1.add(jPanelCoordSystemNumber);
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
		// A new DialogInit is built from menuName on every call, so nothing carries over between
		// reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading loads the file before the controls are updated so they take its values; a null
		// file means the default settings store.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a key equal to its field name and isRead picks the
		// direction; changing a key stops earlier saved values from matching.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt1, "jTextFieldSaveTxt1", isRead);
		dialogInit.updateIni(jTextFieldSaveGc5, "jTextFieldSaveGc5", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Writing saves only after every control has been copied in, so the stored set is
		// complete.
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
		// Clears the flag so that a showing ended by the close box, which runs neither button
		// handler, reads as not confirmed.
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
	 * ESRIアスキーグリッドのフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * オルソ画像(TIF)のフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * テクスチャ画像の保存フォルダ
	 * @return String
	 */
	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	/**
	 * テクスチャ画像の入出力フォルダ(あれば使い、なければ保存)
	 * @return String
	 */
	String getSaveTxt1() {
		return jTextFieldSaveTxt1.getText();
	}

	/**
	 * GC5(.gc5)
	 * @return String
	 */
	String getSaveGc5() {
		return jTextFieldSaveGc5.getText();
	}

	/**
	 * 区画の範囲のKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 平面直角座標系(KML)
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The index is zero-based and the number one-based: the default index 8 gives 9; with
		// nothing selected getSelectedIndex is -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the grid folder and the GC5 path are required, so the TIF, texture and KML fields
		// may be blank; checking stops at the first failure, so only one warning shows.
		if (!SwingUtil.checkString(menuName, "ESRIアスキーグリッドのフォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "GC5(.gc5)", jTextFieldSaveGc5)) {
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
		// Shifts the parent's corner by half the size difference: a parent at (100, 50) sized
		// 800x600 and a dialog of 400x300 give (300, 200); getLocation returns a copy, so the
		// parent does not move.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: on a 1920-wide screen x is at most 1520; a dialog wider than
		// the screen gives a negative bound, which max pins to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open, saves nothing and leaves isOK as it was.
		if (!checkValid()) {
			return;
		}
		// Values reach the default store only on a valid OK, so the next opening starts from them;
		// isOK is set before dispose so the caller sees it when the modal wait ends.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written, so edits made since opening are dropped and the next
		// construction restores the last stored values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current fields to a chosen file without validating or closing; a null file
		// means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads a chosen file into the fields without closing; the default store is untouched
		// until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
