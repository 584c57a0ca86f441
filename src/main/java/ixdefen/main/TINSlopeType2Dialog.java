/*
 * Modal dialog that lets the user pick one slope classification for colouring a TIN and returns it
 * as an integer code. The constructor builds the controls, then loads the last saved choice
 * through DialogInit so that it replaces the built-in default, and then sizes the window. OK saves
 * the current choice to the default settings store, sets the OK flag and disposes the dialog;
 * Cancel only clears the flag. The caller shows the dialog and, once the modal call returns, reads
 * isOK and getSlopeType. The save and open buttons move the same keys to and from a file the user
 * picks, without closing the dialog.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * TIN表示(傾斜で色分け) の ダイアログ
 */
class TINSlopeType2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a completed OK. Cancel and initialize clear it, so a caller should call
	 * initialize before each showing and read this flag after the modal call returns.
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
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JPanel jPanelType = new JPanel();
	/**
	 * Each classification has one button. There is no Type7 button, and the codes from
	 * getSlopeType skip 7 in the same way.
	 */
	private final JRadioButton jRadioButtonType1 = new JRadioButton("0-2, 2-8, 8-30, 30-40, 40-90度");
	private final JRadioButton jRadioButtonType2 = new JRadioButton("0-10, 10-20, 20-30, 30-45, 45-90度");
	private final JRadioButton jRadioButtonType3 = new JRadioButton("0-10, 10-15, 15-20, 20-25, 25-30, 30-35, 35-90度");
	private final JRadioButton jRadioButtonType4 = new JRadioButton("0-30, 30-35, 35-40, 40-90度");
	private final JRadioButton jRadioButtonType5 = new JRadioButton("0-2, 2-10, 10-90度");
	private final JRadioButton jRadioButtonType6 = new JRadioButton("0-2, 2-15, 15-20, 20-30, 30-45, 45-90度");
	private final JRadioButton jRadioButtonType8 = new JRadioButton("区分しない(水平・傾斜・垂直)");
	private final JRadioButton jRadioButtonType9 = new JRadioButton("0-45, 45-90度");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINSlopeType2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A layout failure is only printed; construction goes on and the dialog may lack some
			// controls.
			exc.printStackTrace();
		}
		// This runs after jbInit so that a stored selection replaces the Type1 default set there.
		// pack comes last so the window fits the finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes the window.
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
				DialogHelp.processHelp("TINSlopeType2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Zero rows means one column with as many rows as there are buttons, so adding or removing
		// an option needs no change to the layout.
		jPanelType.setLayout(new GridLayout(0, 1, 0, 0));
		// All buttons share one group, which keeps a single one selected. Type1 is the default
		// until the ini read replaces it.
		buttonGroupType.add(jRadioButtonType1);
		jPanelType.add(jRadioButtonType1);
		jRadioButtonType1.setSelected(true);
		buttonGroupType.add(jRadioButtonType2);
		jPanelType.add(jRadioButtonType2);
		buttonGroupType.add(jRadioButtonType3);
		jPanelType.add(jRadioButtonType3);
		buttonGroupType.add(jRadioButtonType4);
		jPanelType.add(jRadioButtonType4);
		buttonGroupType.add(jRadioButtonType5);
		jPanelType.add(jRadioButtonType5);
		buttonGroupType.add(jRadioButtonType6);
		jPanelType.add(jRadioButtonType6);
		buttonGroupType.add(jRadioButtonType8);
		jPanelType.add(jRadioButtonType8);
		buttonGroupType.add(jRadioButtonType9);
		jPanelType.add(jRadioButtonType9);
		jPanelSection0.setBorder(new TitledBorder(null, "傾斜の区分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelType);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// For a read, the default settings or the given file are loaded first, and then each
		// updateIni call copies stored values into the buttons. For a write, the buttons are
		// copied out first and the settings are saved only after that. The key strings are the
		// stored names, so renaming one loses the value saved under the old name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Only the file-based read and write use appMediator, which supplies the land
				// report passed to DialogInit.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonType1, "jRadioButtonType1", isRead);
		dialogInit.updateIni(jRadioButtonType2, "jRadioButtonType2", isRead);
		dialogInit.updateIni(jRadioButtonType3, "jRadioButtonType3", isRead);
		dialogInit.updateIni(jRadioButtonType4, "jRadioButtonType4", isRead);
		dialogInit.updateIni(jRadioButtonType5, "jRadioButtonType5", isRead);
		dialogInit.updateIni(jRadioButtonType6, "jRadioButtonType6", isRead);
		dialogInit.updateIni(jRadioButtonType8, "jRadioButtonType8", isRead);
		dialogInit.updateIni(jRadioButtonType9, "jRadioButtonType9", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Only the OK flag is reset; the previous slope choice is kept and shows again on the next
		// showing.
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
	 * 0-2, 2-8, 8-30, 30-40, 40-90度 の場合true
	 * @return boolean
	 */
	boolean isType1() {
		return jRadioButtonType1.isSelected();
	}

	/**
	 * 0-10, 10-20, 20-30, 30-45, 45-90度 の場合true
	 * @return boolean
	 */
	boolean isType2() {
		return jRadioButtonType2.isSelected();
	}

	/**
	 * 0-10, 10-15, 15-20, 20-25, 25-30, 30-35, 35-90度 の場合true
	 * @return boolean
	 */
	boolean isType3() {
		return jRadioButtonType3.isSelected();
	}

	/**
	 * 0-30, 30-35, 35-40, 40-90度 の場合true
	 * @return boolean
	 */
	boolean isType4() {
		return jRadioButtonType4.isSelected();
	}

	/**
	 * 0-2, 2-10, 10-90度 の場合true
	 * @return boolean
	 */
	boolean isType5() {
		return jRadioButtonType5.isSelected();
	}

	/**
	 * 0-2, 2-15, 15-20, 20-30, 30-45, 45-90度 の場合true
	 * @return boolean
	 */
	boolean isType6() {
		return jRadioButtonType6.isSelected();
	}

	/**
	 * 区分しない(水平・傾斜・垂直) の場合true
	 * @return boolean
	 */
	boolean isType8() {
		return jRadioButtonType8.isSelected();
	}

	/**
	 * 0-45, 45-90度 の場合true
	 * @return boolean
	 */
	boolean isType9() {
		return jRadioButtonType9.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Always returns true, so OK always goes on to save and close.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Offsets the parent's top-left corner by half the size difference, then clamps the result
		// to the screen. Example: a parent at (100, 50) sized 800x600 with a 400x300 dialog gives
		// (300, 200). On a 1920-wide screen, an x of 1700 for a 400-wide dialog clamps to 1520,
		// and a dialog wider than the screen clamps to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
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
		if (!checkValid()) {
			return;
		}
		// The default settings are saved only on OK, so Cancel leaves the stored choice as it was.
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
		// A null file means the chooser was dismissed, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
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
			updateIni(true, file);
		}
	}

	/**
	 * 選んだ傾斜の区分の番号 (TriPoint.TIN_SLOPE_TYPE_*)
	 * @return 区分の番号
	 */
	int getSlopeType() {
		// Checks the buttons in order and returns the first one selected. Type9 is the fallback,
		// so 9 is also returned if no earlier button is selected. Example: with "0-45, 45-90度"
		// chosen, every earlier test fails and 9 is returned. The value 7 is never returned.
		if (isType1()) {
			return 1;
		} else if (isType2()) {
			return 2;
		} else if (isType3()) {
			return 3;
		} else if (isType4()) {
			return 4;
		} else if (isType5()) {
			return 5;
		} else if (isType6()) {
			return 6;
		} else if (isType8()) {
			return 8;
		}
		return 9;
	}
}
