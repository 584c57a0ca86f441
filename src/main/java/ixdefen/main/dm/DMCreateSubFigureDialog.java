/*
 * Shows a modal dialog for choosing which class codes to extract, whether to keep those codes or
 * everything else, and the folder to save to. The class-code choice lives in a separate
 * ElemSelectDialog opened from the select button. This dialog feeds it per-code element counts and
 * reads its selection back. The constructor loads stored settings, including the selected codes.
 * initialize must be called before each showing to pass fresh counts while keeping the current
 * selection. On OK the selection must not be empty and the folder must be filled in, and all
 * values are written back to the settings file.
 */
package ixdefen.main.dm;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ＤＭ抽出 の ダイアログ
 */
class DMCreateSubFigureDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonSelectTarget = new JButton("選択...");
	/** 分類コードの選択画面 */
	private final ElemSelectDialog elemSelectDialogTarget;
	/** 分類コードの選択画面に表示する要素の数 */
	private int[] countTarget0 = new int[10000];
	/**
	 * These are the 3D counts. initialize replaces both arrays with the caller's arrays, keeping
	 * them by reference.
	 */
	private int[] countTarget1 = new int[10000];
	/** 拡張DMか */
	private boolean isExtendDm;
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetClassCode = new JRadioButton("選択した分類コードの要素");
	private final JRadioButton jRadioButtonTargetOther = new JRadioButton("選択した分類コード以外の要素");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JButton jButtonSaveDm = new JButton("選択...");
	private final JPanel jPanelSaveDm = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMCreateSubFigureDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Created before jbInit because both the select button's listener and updateIni use it.
		elemSelectDialogTarget = new ElemSelectDialog(3, menuName);
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// A null file loads the default settings file. This runs after jbInit so that stored
		// values replace the default radio choice.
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
				DialogHelp.processHelp("DMCreateSubFigureDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetClassCode);
		jPanelTarget.add(jRadioButtonTargetClassCode);
		// This is only the default; the state read in the constructor may change it. Both buttons
		// share one group, so exactly one of them is on.
		jRadioButtonTargetClassCode.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetOther);
		jPanelTarget.add(jRadioButtonTargetOther);
		jPanelTarget.add(jButtonSelectTarget);
		jButtonSelectTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection dialog is re-centred on every click. Its selection stays in that
				// dialog and is read later through getSelectedCodeTarget.
				elemSelectDialogTarget.setLocationToCenter(appMediator.getLandFrame());
				elemSelectDialogTarget.setVisible(true);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "抽出する要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		jPanelSaveDm.add(new JLabel("フォルダ "), BorderLayout.WEST);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		jButtonSaveDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "抽出したDMファイルの保存先", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveDm);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored under their own keys, so reading both back restores
		// whichever one was saved as selected.
		dialogInit.updateIni(jRadioButtonTargetClassCode, "jRadioButtonTargetClassCode", isRead);
		dialogInit.updateIni(jRadioButtonTargetOther, "jRadioButtonTargetOther", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		boolean[] selected;
		if (isRead) {
			// Reading fills a fresh array from the DMTarget entry and sets up the selection dialog
			// again with it, replacing the current choice. The counts used are the ones from the
			// last initialize, or zeros before the first one.
			selected = new boolean[10000];
			dialogInit.updateIni(selected, "DMTarget", true);
			elemSelectDialogTarget.initialize(countTarget0, countTarget1, selected, isExtendDm);
			elemSelectDialogTarget.pack();
		} else {
			selected = new boolean[10000];
			// When no code is selected, this call does not write the DMTarget entry.
			if (getSelectedCodeTarget(selected) > 0) {
				dialogInit.updateIni(selected, "DMTarget", false);
			}
		}
		// Writing happens only after every value, including the codes, has been copied into
		// dialogInit.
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
	 * @param countTarget0 分類コードごとの２次元の要素の数
	 * @param countTarget1 分類コードごとの３次元の要素の数
	 * @param isExtendDm 拡張DMか
	 */
	void initialize(int[] countTarget0, int[] countTarget1, boolean isExtendDm) {
		this.isExtendDm = isExtendDm;
		this.countTarget0 = countTarget0;
		this.countTarget1 = countTarget1;
		// The current selection is read out first and passed back in, so setting up with new
		// counts keeps the codes chosen last time. isOK is then reset for the coming showing.
		boolean[] selectedTarget = new boolean[10000];
		getSelectedCodeTarget(selectedTarget);
		elemSelectDialogTarget.initialize(countTarget0, countTarget1, selectedTarget, isExtendDm);
		elemSelectDialogTarget.pack();
		isOK = false;
	}

	/**
	 * 選択された分類コード
	 * @param selectedCodes 選択された分類コードをtrueにする (添字が分類コード)
	 * @return 選択された分類コードの数
	 */
	int getSelectedCodeTarget(boolean[] selectedCodes) {
		// The array is indexed by class code, and the return value is the number of selected
		// codes. updateIni, initialize and process00 all pass fresh 10000-entry arrays.
		return elemSelectDialogTarget.getSelectedCode(selectedCodes);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 選択した分類コードの要素 の場合true
	 * @return boolean
	 */
	boolean isTargetClassCode() {
		return jRadioButtonTargetClassCode.isSelected();
	}

	/**
	 * 選択した分類コード以外の要素 の場合true
	 * @return boolean
	 */
	boolean isTargetOther() {
		return jRadioButtonTargetOther.isSelected();
	}

	/**
	 * フォルダ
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
		// The selection is checked before the folder. Its warning is shown here directly, while
		// checkString shows the folder's message itself.
		if (elemSelectDialogTarget.getSelectedCount() <= 0) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil.checkString(menuName, "保存するフォルダ", jTextFieldSaveDm)) {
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
		// The dialog is centred on the parent and then clamped to the screen. For a parent at
		// (100, 50) sized 800×600 and a 400×300 dialog, this gives (300, 200), and a dialog larger
		// than the screen is pinned at 0.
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
		// Every value, including the selected codes, is saved to the default settings file before
		// closing, so the next showing starts from them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing. The reused dialog still holds this showing's edits in its
		// components, but the settings file is unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the options and codes from the chosen file into this dialog and the selection
		// dialog; nothing is written.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
