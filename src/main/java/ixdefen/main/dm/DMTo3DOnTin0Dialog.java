/*
 * Collects input for a DM processing step in a modal dialog: the DM and TIN text input folders,
 * which element kinds to process, two options and the DM output folder. The constructor builds the
 * controls and then loads the saved settings into them; updateIni moves every control's value in
 * one direction, either read or write. OK requires all three folder fields to pass their checks,
 * saves the settings to the default file, sets isOK and disposes. The caller then reads isOK and
 * the getters, which read the controls directly each time.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DMを三次元化(TIN参照) の ダイアログ
 */
class DMTo3DOnTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Result flag for the caller; it is true only after a validated OK, and cancel and initialize
	 * reset it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JLabel jLabelOpenDm = new JLabel("DM入力フォルダ ");
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JLabel jLabelOpenTinTxt = new JLabel("TIN(.txt)入力フォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxTargetE1 = new JCheckBox("面(E1)");
	private final JCheckBox jCheckBoxTargetE2 = new JCheckBox("線(E2)");
	private final JCheckBox jCheckBoxTargetE7 = new JCheckBox("注記(E7)");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxContourElevation1000 = new JCheckBox("等高線の標高値を1000倍にする");
	/**
	 * Checkbox worded as a negative, so checked means do not insert; isProcessInsertIntersection
	 * inverts it so that callers get the positive sense.
	 */
	private final JCheckBox jCheckBoxProcessInsertIntersection = new JCheckBox("TINの辺との交点を挿入しない");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JButton jButtonSaveDm = new JButton("選択...");
	private final JPanel jPanelSaveDm = new JPanel();
	private final JLabel jLabelSaveDm = new JLabel("DM出力フォルダ ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMTo3DOnTin0Dialog(String menuName, AppMediator appMediator) {
		// The controls are built before updateIni(true, null) fills them from the saved settings,
		// and pack follows so the size fits them; an exception from jbInit is only printed.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or cancel disposes it.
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
				DialogHelp.processHelp("DMTo3DOnTin0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(jLabelOpenDm, BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected DM folder into the text field, and getOpenDm and
				// checkValid read that field, not the chooser.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(jLabelOpenTinTxt, BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDm);
		jPanelSection0.add(jPanelOpenTinTxt);
		// All three element kinds start checked; the settings read in the constructor runs after
		// this.
		jCheckBoxTargetE1.setSelected(true);
		jCheckBoxTargetE2.setSelected(true);
		jCheckBoxTargetE7.setSelected(true);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxTargetE1);
		jPanelSection1.add(jCheckBoxTargetE2);
		jPanelSection1.add(jCheckBoxTargetE7);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxContourElevation1000);
		jPanelSection2.add(jCheckBoxProcessInsertIntersection);
		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		jPanelSaveDm.add(jLabelSaveDm, BorderLayout.WEST);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		jButtonSaveDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveDm);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Heights are capped at the preferred size so BoxLayout widens the sections but does not
		// grow them vertically; the glue takes any extra height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call. Reading loads the default settings file when
		// file is null, and otherwise the chosen file, then copies each value into its control;
		// writing copies every control out and then saves to the same kind of target.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the control's field name, and the same list serves both directions, so a
		// control added to the dialog needs a line here to be saved and restored.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jCheckBoxTargetE1, "jCheckBoxTargetE1", isRead);
		dialogInit.updateIni(jCheckBoxTargetE2, "jCheckBoxTargetE2", isRead);
		dialogInit.updateIni(jCheckBoxTargetE7, "jCheckBoxTargetE7", isRead);
		dialogInit.updateIni(jCheckBoxContourElevation1000, "jCheckBoxContourElevation1000", isRead);
		dialogInit.updateIni(jCheckBoxProcessInsertIntersection, "jCheckBoxProcessInsertIntersection", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		// Only the write path saves; the read path ends once the controls are updated.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Clears the result before the dialog is shown again; the control values stay as they were
		// at the previous showing.
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DM入力フォルダ
	 * @return String
	 */
	String getOpenDm() {
		// Returns the field text as typed; only the OK path has checked it, through
		// SwingUtil.checkString.
		return jTextFieldOpenDm.getText();
	}

	/**
	 * TIN(.txt)入力フォルダ
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 面(E1) の場合true
	 * @return boolean
	 */
	boolean isTargetE1() {
		return jCheckBoxTargetE1.isSelected();
	}

	/**
	 * 線(E2) の場合true
	 * @return boolean
	 */
	boolean isTargetE2() {
		return jCheckBoxTargetE2.isSelected();
	}

	/**
	 * 注記(E7) の場合true
	 * @return boolean
	 */
	boolean isTargetE7() {
		return jCheckBoxTargetE7.isSelected();
	}

	/**
	 * 等高線の標高値を1000倍にする の場合true
	 * @return boolean
	 */
	boolean isContourElevation1000() {
		return jCheckBoxContourElevation1000.isSelected();
	}

	/**
	 * TINの辺との交点を挿入する(「TINの辺との交点を挿入しない」がオフ) の場合true
	 * @return boolean
	 */
	boolean isProcessInsertIntersection() {
		// Inverts the checkbox, so unchecked returns true and checked returns false; jbInit leaves
		// it unchecked.
		return !jCheckBoxProcessInsertIntersection.isSelected();
	}

	/**
	 * DM出力フォルダ
	 * @return String
	 */
	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first field that fails, in the order DM input, TIN input, DM
		// output; the element-kind checkboxes are not checked, so all three kinds may be off.
		if (!SwingUtil.checkString(menuName, "DM入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DM出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on parent and clamps it to the screen. Example: parent at (1500, 700)
		// sized 800x600, dialog 400x300, screen 1920x1080; the offset (200, 150) gives (1700,
		// 850), and the clamps give min(1700, 1520) = 1520 and min(850, 780) = 780. Math.max keeps
		// both values at 0 or above.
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
		// Invalid input keeps the dialog open; isOK is set and the dialog disposed only after the
		// settings are saved to the default file.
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
		// Cancel writes no settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the file chooser was dismissed, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites every control with the values stored in it.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 出力オプションの情報を取得する
	 * @return 出力オプションの情報 (既定値)
	 */
	DMWriterOption getDmWriterOption() {
		// Builds a new DMWriterOption with its default constructor on every call; none of this
		// dialog's controls affect it.
		return new DMWriterOption();
	}
}
