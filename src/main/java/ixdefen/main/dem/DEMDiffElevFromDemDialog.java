/*
 * Collects the settings for comparing a target DEM with a reference DEM built into a TIN: three
 * folders, a read margin and a maximum triangle side in metres, and a first-pulse flag. The
 * constructor builds the components, then loads the last saved values through updateIni, then
 * packs. The dialog is modal, so the caller blocks until OK or Cancel disposes it, and then reads
 * isOK and the getters. OK saves the current values to the default settings file only when
 * checkValid passes. The save and open buttons copy the same keys to or from a file the user
 * picks.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * DEMとDEM(TIN)の標高差 の ダイアログ
 */
class DEMDiffElevFromDemDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes; Cancel and initialize set it to
	 * false, and closing the window any other way leaves it as it was.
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
	private final JTextField jTextFieldFolderTarget = new JTextField(30);
	private final JButton jButtonFolderTarget = new JButton("選択...");
	private final JPanel jPanelFolderTarget = new JPanel();
	private final JTextField jTextFieldFolderRefer = new JTextField(30);
	private final JButton jButtonFolderRefer = new JButton("選択...");
	private final JPanel jPanelFolderRefer = new JPanel();
	private final JTextField jTextFieldFolderOutput = new JTextField(30);
	private final JButton jButtonFolderOutput = new JButton("選択...");
	private final JPanel jPanelFolderOutput = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Offset and side length hold free text; they are checked as numbers only when OK is pressed,
	 * and the getters parse the text again on every call.
	 */
	private final JTextField jTextFieldOffsetLength = new JTextField(10);
	private final JPanel jPanelOffsetLength = new JPanel();
	private final JTextField jTextFieldSideLength = new JTextField(10);
	private final JPanel jPanelSideLength = new JPanel();
	/**
	 * Stored under the key jCheckBoxOnlyFirstPluse; that key must keep its spelling or previously
	 * saved settings are no longer found.
	 */
	private final JCheckBox jCheckBoxOnlyFirstPluse = new JCheckBox("参照DEMは5列目(パルス番号)が1の点だけを使う");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMDiffElevFromDemDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must run before updateIni so that every component an ini key refers to exists; an
		// exception is printed and construction goes on with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading after jbInit lets saved values replace the built-in defaults, such as 10.0,
		// wherever the default settings file supplies them.
		updateIni(true, null);
		// pack runs last so the size covers every added component; setLocationToCenter relies on
		// this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until dispose is called.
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
				// The help key is a literal string and is not tied to the class name, so a rename
				// must update it by hand.
				DialogHelp.processHelp("DEMDiffElevFromDemDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Center stacks the two titled sections vertically, and the south panel lays the buttons
		// out left to right in the order they are added.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderTarget.setLayout(new BorderLayout(0, 0));
		jPanelFolderTarget.add(new JLabel("対象DEMのフォルダ "), BorderLayout.WEST);
		jPanelFolderTarget.add(jTextFieldFolderTarget, BorderLayout.CENTER);
		jPanelFolderTarget.add(jButtonFolderTarget, BorderLayout.EAST);
		jButtonFolderTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderTarget, appMediator.getLandFrame());
			}
		});
		jPanelFolderRefer.setLayout(new BorderLayout(0, 0));
		jPanelFolderRefer.add(new JLabel("参照DEMのフォルダ "), BorderLayout.WEST);
		jPanelFolderRefer.add(jTextFieldFolderRefer, BorderLayout.CENTER);
		jPanelFolderRefer.add(jButtonFolderRefer, BorderLayout.EAST);
		jButtonFolderRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderRefer, appMediator.getLandFrame());
			}
		});
		jPanelFolderOutput.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutput.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelFolderOutput.add(jTextFieldFolderOutput, BorderLayout.CENTER);
		jPanelFolderOutput.add(jButtonFolderOutput, BorderLayout.EAST);
		jButtonFolderOutput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output folder uses the save chooser, while the two input folders use the
				// open chooser.
				DialogSave.selectSaveAny(false, jTextFieldFolderOutput, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, one per folder panel; the row count must match the panels added below.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderTarget);
		jPanelSection0.add(jPanelFolderRefer);
		jPanelSection0.add(jPanelFolderOutput);
		jPanelCenter.add(jPanelSection0);
		jPanelOffsetLength.setLayout(new BorderLayout(0, 0));
		jPanelOffsetLength.add(new JLabel("図郭の外側に広げて読む幅(m) "), BorderLayout.WEST);
		jPanelOffsetLength.add(jTextFieldOffsetLength, BorderLayout.CENTER);
		// Default of 10.0 m, shown when no saved value replaces it.
		jTextFieldOffsetLength.setText("10.0");
		jPanelSideLength.setLayout(new BorderLayout(0, 0));
		jPanelSideLength.add(new JLabel("TINの三角形の辺の最大長(m) "), BorderLayout.WEST);
		jPanelSideLength.add(jTextFieldSideLength, BorderLayout.CENTER);
		jTextFieldSideLength.setText("10.0");
		jPanelSection1.setBorder(new TitledBorder(null, "参照DEMのTIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelOffsetLength);
		jPanelSection1.add(jPanelSideLength);
		jPanelSection1.add(jCheckBoxOnlyFirstPluse);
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
		// A new DialogInit keyed by menuName is made on every call, so nothing is cached between
		// calls. When reading, the file is loaded first and each updateIni then copies stored
		// values into the components; when writing, each call copies component values in and the
		// save comes last. A null file selects the default settings file; otherwise the chosen
		// path is used and the land report is passed along.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field name as a string; changing a key orphans any value saved under the
		// old one.
		dialogInit.updateIni(jTextFieldFolderTarget, "jTextFieldFolderTarget", isRead);
		dialogInit.updateIni(jTextFieldFolderRefer, "jTextFieldFolderRefer", isRead);
		dialogInit.updateIni(jTextFieldFolderOutput, "jTextFieldFolderOutput", isRead);
		dialogInit.updateIni(jTextFieldOffsetLength, "jTextFieldOffsetLength", isRead);
		dialogInit.updateIni(jTextFieldSideLength, "jTextFieldSideLength", isRead);
		dialogInit.updateIni(jCheckBoxOnlyFirstPluse, "jCheckBoxOnlyFirstPluse", isRead);
		// The save must follow all six updateIni calls, or the written file would lack the values
		// collected after it.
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
		// Call before each showing, because closing the window without pressing a button does not
		// change the flag.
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
	 * 対象DEMのフォルダ
	 * @return String
	 */
	String getFolderTarget() {
		return jTextFieldFolderTarget.getText();
	}

	/**
	 * 参照DEMのフォルダ
	 * @return String
	 */
	String getFolderRefer() {
		return jTextFieldFolderRefer.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getFolderOutput() {
		return jTextFieldFolderOutput.getText();
	}

	/**
	 * 図郭の外側に広げて読む幅(m)
	 * @return double
	 */
	double getOffsetLength() {
		// Read after OK: checkValid accepts any number here, including zero and negatives.
		return StringUtil.parseDouble(jTextFieldOffsetLength.getText());
	}

	/**
	 * TINの三角形の辺の最大長(m)
	 * @return double
	 */
	double getSideLength() {
		// checkValid requires a positive number, so after OK this is above zero, for example the
		// default 10.0.
		return StringUtil.parseDouble(jTextFieldSideLength.getText());
	}

	/**
	 * 参照DEMは5列目(パルス番号)が1の点だけを使う の場合true
	 * @return boolean
	 */
	boolean isOnlyFirstPluse() {
		return jCheckBoxOnlyFirstPluse.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so each OK press warns about
		// only the topmost bad field.
		if (!SwingUtil.checkString(menuName, "対象DEMのフォルダ", jTextFieldFolderTarget)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照DEMのフォルダ", jTextFieldFolderRefer)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldFolderOutput)) {
			return false;
		}
		// The margin only has to be a number; zero and negative values pass.
		if (!SwingUtil.checkDouble(menuName, "図郭の外側に広げて読む幅(m)", jTextFieldOffsetLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "TINの三角形の辺の最大長(m)", jTextFieldSideLength)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses getSize, so call it after pack. Example: a parent at (100, 50) sized 800x600 and a
		// dialog of 400x300 give an offset of (200, 150) and a position of (300, 200). On a
		// 1920x1080 screen the upper limits are 1520 and 780, so the position stays.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The right and bottom limit is applied first, then the floor of 0; when the dialog is
		// larger than the screen the 0 wins and the far edge runs off screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open, with isOK false and the settings file unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving to the default file before closing makes the next dialog built for this menu
		// start from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so the edits are not stored in the default settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the write, leaving the fields and all files untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field values at once but stores nothing until OK or the save button
		// is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
