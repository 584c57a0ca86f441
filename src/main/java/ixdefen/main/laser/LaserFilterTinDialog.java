/*
 * Collects the settings for adding DEM points from a TIN: a height tolerance, a repeat count and a
 * flag for showing the TIN, all in a modal dialog. The constructor builds the controls in jbInit
 * and then restores the last-used values through updateIni before pack sizes the window. Callers
 * call initialize, position the dialog with setLocationToCenter and show it, then read isOK and
 * the getters after it is disposed. OK runs checkValid, writes the current values to the default
 * settings and sets isOK. The two settings buttons read or write a file the user picks, through
 * the same updateIni mapping.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * TINによるDEM点追加 の ダイアログ
 */
class LaserFilterTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the key passed to every DialogInit, and the title of the warning
	 * messages raised during validation.
	 */
	private String menuName;

	/**
	 * Becomes true only when OK passes validation. Cancel and initialize clear it. Closing the
	 * window by its frame does not touch it, so a dialog reused after an earlier OK would still
	 * report true unless initialize runs before it is shown.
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
	private final JTextField jTextFieldDistFromTin = new JTextField();
	private final JPanel jPanelDistFromTin = new JPanel();
	private final JTextField jTextFieldLoopCount = new JTextField();
	private final JPanel jPanelLoopCount = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("DEMのTINを表示する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LaserFilterTinDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// A failure while building the controls is only printed, and construction carries on with
		// whatever parts were built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the restored values land on top of the hard-coded defaults ("0.3",
		// "5", box checked). Pack runs last so the window size fits the final content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel calls dispose.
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
				DialogHelp.processHelp("LaserFilterTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelDistFromTin.setLayout(new BorderLayout(0, 0));
		jPanelDistFromTin.add(new JLabel("DEMのTINからの高さの許容差(メートル) "), BorderLayout.WEST);
		jPanelDistFromTin.add(jTextFieldDistFromTin, BorderLayout.CENTER);
		jTextFieldDistFromTin.setText("0.3");
		jPanelLoopCount.setLayout(new BorderLayout(0, 0));
		jPanelLoopCount.add(new JLabel("繰り返しの回数(2以上) "), BorderLayout.WEST);
		jPanelLoopCount.add(jTextFieldLoopCount, BorderLayout.CENTER);
		jTextFieldLoopCount.setText("5");
		jPanelSection0.setBorder(new TitledBorder(null, "DEM点の追加", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelDistFromTin, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelLoopCount, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jCheckBoxShowTin.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxShowTin, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit is built on every call, so no settings state is carried between one
		// read or write and the next.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the source is loaded first and only then copied into the components. When
		// writing, the components are copied first and only then saved. Reversing either order
		// would move stale values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Messages about a user-chosen file go to a new SimpleReport rather than to any
				// shared report.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The same key string is used for both directions, so each control's saved entry pairs
		// with the control it came from.
		dialogInit.updateIni(jTextFieldDistFromTin, "jTextFieldDistFromTin", isRead);
		dialogInit.updateIni(jTextFieldLoopCount, "jTextFieldLoopCount", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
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
	 * DEMのTINからの高さの許容差(メートル)
	 * @return double
	 */
	double getDistFromTin() {
		// The value is parsed from the text on every call. checkValid has vetted it only if the
		// dialog was closed through OK.
		return StringUtil.parseDouble(jTextFieldDistFromTin.getText());
	}

	/**
	 * 繰り返しの回数(2以上)
	 * @return int
	 */
	int getLoopCount() {
		return StringUtil.parseInt(jTextFieldLoopCount.getText());
	}

	/**
	 * DEMのTINを表示する の場合true
	 * @return boolean
	 */
	boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks return at the first failure, so at most one warning appears for each press of
		// OK.
		if (!SwingUtil.checkPositiveDouble(menuName, "DEMのTINからの高さの許容差(メートル)", jTextFieldDistFromTin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "繰り返しの回数(2以上)", jTextFieldLoopCount, false)) {
			return false;
		}
		// The positive-integer check alone would accept 1, so this extra test is needed. For
		// example, "1" passes the check above but is rejected here, while "2" passes both.
		if (getLoopCount() < 2) {
			JOptionPane.showMessageDialog(this, "繰り返しの回数は2以上にしてください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is meaningful only after pack, which the constructor has already done.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Shifts the parent's corner by half the size difference. A parent at (100, 50) sized
		// 800x600, with a 400x300 dialog, gives (100+200, 50+150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position onto the screen. On a 1920-wide screen, a 400-wide dialog gets at
		// most x = 1520. Math.min runs before Math.max, so a dialog wider than the screen ends at
		// x = 0.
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
		// The values are written to the default settings only after validation succeeds, and isOK
		// is set before dispose returns control to the caller.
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
		// checkValid is not run here, so whatever the fields hold is written to the chosen file. A
		// null result from the chooser skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reloads every mapped control from the chosen file. isOK and the visibility of the dialog
		// stay as they were.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 設定をレポートします
	 * @param reportable 報告先
	 */
	void report(Reportable reportable) {
		// Only the tolerance and the repeat count are reported; the TIN display flag is left out.
		// Both values are parsed from the fields at the time of the call.
		reportable.report(Reportable.REPORT, "DEMのTINからの高さの許容差(メートル) = " + getDistFromTin());
		reportable.report(Reportable.REPORT, "繰り返しの回数 = " + getLoopCount());
	}
}
