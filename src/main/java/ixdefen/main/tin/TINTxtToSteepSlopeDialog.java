/*
 * Collects, in a modal dialog, the settings for extracting steep triangles from a folder of TIN
 * text files named after map sheets: the folder, the map information level that decodes those
 * sheet names, a margin in metres read from outside each sheet, and two optional output
 * shapefiles. The constructor builds the layout in jbInit and then loads stored settings through
 * updateIni, which also serves OK and the save and open buttons. After the modal dialog closes,
 * the caller reads isOK and the getters. The map level comes from a fixed table indexed by the
 * combo box position.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から急傾斜地 のダイアログ
 */
class TINTxtToSteepSlopeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title and as the name under which DialogInit reads and writes this
	 * dialog's settings.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the file choosers and the report object used with user-chosen
	 * settings files.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passed validation and saved; cleared by Cancel and initialize, but not by
	 * closing from the title bar.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** 地図情報レベル (コンボボックスの順) */
	private static final int[] MAP_LEVEL = {500, 1000, 2500, 2500, 5000, 10000};
	/**
	 * Adding an item here without a matching entry in MAP_LEVEL makes getMapLevel throw an
	 * ArrayIndexOutOfBoundsException when that item is chosen.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>(new String[] {"500", "1000", "2500", "2500を4分割", "5000", "10000"});
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldExpandLength = new JTextField();
	private final JPanel jPanelExpandLength = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveShp1 = new JTextField();
	private final JButton jButtonSaveShp1 = new JButton("選択...");
	private final JPanel jPanelSaveShp1 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToSteepSlopeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout error is only printed; the constructor still loads the settings and packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Follows jbInit because it writes into the components created there; a stored value can
		// replace the default margin of 50.0 and the default level.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("TINTxtToSteepSlopeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("ファイル名の地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		// Index 1 makes 1000 the default level unless updateIni restores another selection.
		jComboBoxMapLevel.setSelectedIndex(1);
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ(ファイル名は図郭名) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelExpandLength.setLayout(new BorderLayout(0, 0));
		jPanelExpandLength.add(new JLabel("図郭の外側を読み込む離隔距離(m) "), BorderLayout.WEST);
		jPanelExpandLength.add(jTextFieldExpandLength, BorderLayout.CENTER);
		jTextFieldExpandLength.setText("50.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, matching the three panels added below; GridLayout spills into a second
		// column if more components are added than rows.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelMapLevel);
		jPanelSection0.add(jPanelExpandLength);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("急傾斜の三角ポリゴンのシェープ "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp1.add(new JLabel("高さ5mを超える急傾斜の三角ポリゴンのシェープ "), BorderLayout.WEST);
		jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
		jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
		jButtonSaveShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp0);
		jPanelSection1.add(jPanelSaveShp1);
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
		// A fresh DialogInit per call: when reading, the store is loaded before the components are
		// updated; when writing, the single save follows all the updates.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key ties one component to its stored value; renaming a key loses the value saved
		// under the old name.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldExpandLength, "jTextFieldExpandLength", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
		// The combo box is stored by key like the text fields, so its restored selection replaces
		// the default index of 1.
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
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
		// Resets a result that may remain from an earlier showing closed through the title bar.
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
	 * TIN(.txt)のフォルダ(ファイル名は図郭名)
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 図郭の外側を読み込む離隔距離(m)
	 * @return double
	 */
	double getExpandLength() {
		// Validated with checkDouble rather than the checkPositiveDouble that the other dialogs in
		// this package use for their numbers.
		return StringUtil.parseDouble(jTextFieldExpandLength.getText());
	}

	/**
	 * 急傾斜の三角ポリゴンのシェープ
	 * @return String
	 */
	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * 高さ5mを超える急傾斜の三角ポリゴンのシェープ
	 * @return String
	 */
	String getSaveShp1() {
		// Output paths are not validated, so this and getSaveShp0 can return an empty string,
		// meaning that output is skipped.
		return jTextFieldSaveShp1.getText();
	}

	/**
	 * 地図情報レベル (2500を4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// Maps the selected position through MAP_LEVEL: index 1 gives 1000, and index 3 gives
		// 2500.
		return MAP_LEVEL[jComboBoxMapLevel.getSelectedIndex()];
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing check; the map level and the output paths are not checked.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "図郭の外側を読み込む離隔距離(m)", jTextFieldExpandLength)) {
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
		// Offsets the parent's corner by half the size difference. With the parent at (50, 50) and
		// 900x700, and the dialog 500x300, the corner becomes (250, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the dialog onto the screen; because max comes last, a dialog larger than the
		// screen is placed at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open without saving or setting isOK.
		if (!checkValid()) {
			return;
		}
		// Saves only accepted settings to the default store, before dispose ends the modal wait.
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
		// Nothing is written when no file is returned.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the components without closing the dialog or changing isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
