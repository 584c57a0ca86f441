/*
 * Shows a modal dialog that collects one of four processing modes and a minimum area in square
 * metres, and reports whether the user confirmed them. The four modes are radio buttons in one
 * group, so exactly one starts selected and choosing another deselects it. The constructor lays
 * out the components with defaults, then loads stored settings over them. After disposal the
 * caller reads isOK, the mode getters and getArea. Settings pass through DialogInit under the menu
 * name, to its default store or to a file the user picks.
 */
package ixdefen.main.common;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 法面の下端線間の空白 の ダイアログ
 */
class CommonSlopeHoleDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the DialogInit settings key and the menu name given to the area
	 * check.
	 */
	private String menuName;

	/**
	 * Becomes true only after the area passes its check and the defaults are saved. Closing
	 * through the window frame leaves it as it was.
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
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessSpaceCheck = new JRadioButton("法面の下端線ポリゴンに囲まれた空白をリストアップ");
	private final JRadioButton jRadioButtonProcessSpaceAppend = new JRadioButton("法面の下端線ポリゴンに囲まれた空白に植生と場地を追加");
	private final JRadioButton jRadioButtonProcessMatchCheck = new JRadioButton("植生と場地がない法面の下端線ポリゴンをリストアップ");
	private final JRadioButton jRadioButtonProcessMatchAppend = new JRadioButton("植生と場地がない法面の下端線ポリゴンに植生と場地を追加");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldArea = new JTextField();
	private final JPanel jPanelArea = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	CommonSlopeHoleDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// A layout failure is only printed, so the dialog is still built and the stored settings
		// are still read.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the default mode and the 1.0 area are in place before stored
		// values are applied.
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
				DialogHelp.processHelp("CommonSlopeHoleDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// A single column with zero rows, so the panel grows one row per radio button added below.
		jPanelProcess.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessSpaceCheck);
		jPanelProcess.add(jRadioButtonProcessSpaceCheck);
		// Makes the first mode the default. Any later mode selected from settings deselects it
		// through buttonGroupProcess.
		jRadioButtonProcessSpaceCheck.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessSpaceAppend);
		jPanelProcess.add(jRadioButtonProcessSpaceAppend);
		buttonGroupProcess.add(jRadioButtonProcessMatchCheck);
		jPanelProcess.add(jRadioButtonProcessMatchCheck);
		buttonGroupProcess.add(jRadioButtonProcessMatchAppend);
		jPanelProcess.add(jRadioButtonProcessMatchAppend);
		jPanelSection0.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelProcess);
		jPanelCenter.add(jPanelSection0);
		jPanelArea.setLayout(new BorderLayout(0, 0));
		// The label marks the value as a lower bound. The value reaches the caller unchanged
		// through getArea.
		jPanelArea.add(new JLabel("面積(平方メートル)以上 "), BorderLayout.WEST);
		jPanelArea.add(jTextFieldArea, BorderLayout.CENTER);
		jTextFieldArea.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelArea);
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
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the components are bound and saved after, so the same updateIni
		// calls fill the components on a read and collect them for a write.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// All four mode buttons are stored under their own keys. Because they share one group, at
		// most one stays selected after restoring.
		dialogInit.updateIni(jRadioButtonProcessSpaceCheck, "jRadioButtonProcessSpaceCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessSpaceAppend, "jRadioButtonProcessSpaceAppend", isRead);
		dialogInit.updateIni(jRadioButtonProcessMatchCheck, "jRadioButtonProcessMatchCheck", isRead);
		dialogInit.updateIni(jRadioButtonProcessMatchAppend, "jRadioButtonProcessMatchAppend", isRead);
		dialogInit.updateIni(jTextFieldArea, "jTextFieldArea", isRead);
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
		// Clears a true left from an earlier OK, which closing through the window frame does not
		// reset.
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
	 * 法面の下端線ポリゴンに囲まれた空白をリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessSpaceCheck() {
		// Each getter reports one button. At most one of them is true at a time, because the
		// buttons share buttonGroupProcess.
		return jRadioButtonProcessSpaceCheck.isSelected();
	}

	/**
	 * 法面の下端線ポリゴンに囲まれた空白に植生と場地を追加 の場合true
	 * @return boolean
	 */
	boolean isProcessSpaceAppend() {
		return jRadioButtonProcessSpaceAppend.isSelected();
	}

	/**
	 * 植生と場地がない法面の下端線ポリゴンをリストアップ の場合true
	 * @return boolean
	 */
	boolean isProcessMatchCheck() {
		return jRadioButtonProcessMatchCheck.isSelected();
	}

	/**
	 * 面積(平方メートル)以上
	 * @return double
	 */
	double getArea() {
		// The text is validated only on OK, so this value has been checked only after isOK
		// returned true.
		return StringUtil.parseDouble(jTextFieldArea.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The only check is the area field. The mode needs none, because the group always holds a
		// selection once the default is set.
		if (!SwingUtil.checkDouble(menuName, "面積(平方メートル)以上", jTextFieldArea)) {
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
		// Example: a parent at (100, 100) sized 600x400 and a 500x250 dialog give (150, 175). Each
		// coordinate is then kept between 0 and screen size minus dialog size.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed area check keeps the dialog open, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Only OK writes the default store. Cancel leaves it untouched.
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
		// Saves to the chosen file without closing the dialog or changing isOK. A null from the
		// chooser does nothing.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Replaces the mode and area from the chosen file. The area is not checked until OK.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
