/*
 * Shows a modal dialog with two grouped radio buttons that choose how areas are rounded. The
 * constructor builds the components and then loads the saved selection, from the given file or
 * from the default settings file when it is null. initialize must run before each showing to clear
 * isOK. OK writes the selection to the default settings file and closes, and the caller then reads
 * isCalcAtrAreaNormal. appMediator is given at construction, so loading or saving a chosen
 * settings file works from the first showing.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * 地籍フォーマット2000のオプション設定 の ダイアログ
 */
class LF2OptionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed with menuName to DialogInit to select the settings that are read and written.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only by processButtonOk, after the settings have been saved.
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
	private final ButtonGroup buttonGroupCalcAtrArea = new ButtonGroup();
	private final JPanel jPanelCalcAtrArea = new JPanel();
	private final JRadioButton jRadioButtonCalcAtrAreaNormal = new JRadioButton("通常 (所在状態が3,5,6の筆は小数点以下2桁未満を切り捨て、その他は四捨五入)");
	private final JRadioButton jRadioButtonCalcAtrAreaTruncate = new JRadioButton("すべての筆で小数点以下2桁未満を切り捨て");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LF2OptionDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading after jbInit lets the saved selection replace the Normal default.
		updateIni(true, file);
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
				DialogHelp.processHelp("LF2OptionDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		// Zero rows with one column gives one row per radio button, however many are added.
		jPanelCalcAtrArea.setLayout(new GridLayout(0, 1, 0, 0));
		// The button group keeps exactly one button selected; Normal is selected until settings
		// are loaded.
		buttonGroupCalcAtrArea.add(jRadioButtonCalcAtrAreaNormal);
		jPanelCalcAtrArea.add(jRadioButtonCalcAtrAreaNormal);
		jRadioButtonCalcAtrAreaNormal.setSelected(true);
		buttonGroupCalcAtrArea.add(jRadioButtonCalcAtrAreaTruncate);
		jPanelCalcAtrArea.add(jRadioButtonCalcAtrAreaTruncate);
		jPanelSection0.setBorder(new TitledBorder(null, "筆属性の地積を筆・長狭物図形の面積から設定する場合", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCalcAtrArea);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both buttons are stored, so loading restores whichever one was saved as selected.
		dialogInit.updateIni(jRadioButtonCalcAtrAreaNormal, "jRadioButtonCalcAtrAreaNormal", isRead);
		dialogInit.updateIni(jRadioButtonCalcAtrAreaTruncate, "jRadioButtonCalcAtrAreaTruncate", isRead);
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
		// Only isOK is reset; the radio selection stays as it was last left, including a change
		// made before Cancel.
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
	 * 通常 (所在状態が3,5,6の筆は小数点以下2桁未満を切り捨て、その他は四捨五入) の場合true
	 * @return boolean
	 */
	boolean isCalcAtrAreaNormal() {
		return jRadioButtonCalcAtrAreaNormal.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Two grouped radio buttons always hold a valid choice, so OK always goes ahead.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog over the parent and clamps it to the screen. Example: a parent at
		// (0,0) of 1000x800 and a dialog of 600x200 give (200,300). Math.max(0, …) runs last, so
		// an oversized dialog is placed with its top-left corner at 0.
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
		if (!checkValid()) {
			return;
		}
		// The selection is written to the default settings file before isOK is set, so
		// LF2OptionAction's lazy read finds the same choice in later sessions.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, so the stored choice is unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file is returned, nothing changes; otherwise the current selection is written only
		// to the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the buttons. The default settings file changes only when OK
		// is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
