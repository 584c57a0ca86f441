/*
 * A modal dialog that collects four text inputs: a reference polygon shapefile, comma-separated
 * field names, a source folder and a destination folder. The constructor builds the components in
 * jbInit and then loads stored values with updateIni(true, null) before pack, so the sizes fit the
 * restored text. Because the dialog is modal, once showing returns, isOK and the getters give the
 * final input. OK runs checkValid, saves the settings to the default store and disposes. Cancel
 * only disposes. The settings buttons read or write the same four keys through a user-chosen file.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * シェープファイルをコピー(フォルダ分け) の ダイアログ
 */
class SHPCopyFileByPolygon0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the title of validation warnings, and with classNameAction to
	 * build each DialogInit.
	 */
	private String menuName;
	/**
	 * Always null in this class; it is passed to DialogInit unchanged.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving, and set false by Cancel or
	 * initialize. Closing the window any other way leaves the value as it was, so callers clear it
	 * with initialize before each showing.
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
	private final JTextField jTextFieldOpenShpRefer = new JTextField();
	private final JButton jButtonOpenShpRefer = new JButton("選択...");
	private final JPanel jPanelOpenShpRefer = new JPanel();
	private final JTextField jTextFieldFieldNameRefer = new JTextField();
	private final JPanel jPanelFieldNameRefer = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenShpTarget = new JTextField();
	private final JButton jButtonOpenShpTarget = new JButton("選択...");
	private final JPanel jPanelOpenShpTarget = new JPanel();
	private final JTextField jTextFieldSaveShpTarget = new JTextField();
	private final JButton jButtonSaveShpTarget = new JButton("選択...");
	private final JPanel jPanelSaveShpTarget = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCopyFileByPolygon0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and construction still goes on to load
		// settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values are loaded before pack so the preferred sizes include the restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so making the dialog visible blocks the caller until dispose runs.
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
				DialogHelp.processHelp("SHPCopyFileByPolygon0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows: the reference polygon section and the target section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenShpRefer.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpRefer.add(new JLabel("参照のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpRefer.add(jTextFieldOpenShpRefer, BorderLayout.CENTER);
		jPanelOpenShpRefer.add(jButtonOpenShpRefer, BorderLayout.EAST);
		jButtonOpenShpRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written into the text field passed in. The first argument
				// here is true, while the two target pickers pass false.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpRefer, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldNameRefer.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameRefer.add(new JLabel("フォルダ名にするフィールド名（カンマ区切り） "), BorderLayout.WEST);
		jPanelFieldNameRefer.add(jTextFieldFieldNameRefer, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "参照のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShpRefer);
		jPanelSection0.add(jPanelFieldNameRefer);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenShpTarget.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpTarget.add(new JLabel("コピーするシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenShpTarget.add(jTextFieldOpenShpTarget, BorderLayout.CENTER);
		jPanelOpenShpTarget.add(jButtonOpenShpTarget, BorderLayout.EAST);
		jButtonOpenShpTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShpTarget, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpTarget.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpTarget.add(new JLabel("コピー先のフォルダ "), BorderLayout.WEST);
		jPanelSaveShpTarget.add(jTextFieldSaveShpTarget, BorderLayout.CENTER);
		jPanelSaveShpTarget.add(jButtonSaveShpTarget, BorderLayout.EAST);
		jButtonSaveShpTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpTarget, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelOpenShpTarget);
		jPanelSection1.add(jPanelSaveShpTarget);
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
		// A new DialogInit is made on each call. When reading, the stored data is loaded first so
		// the four updateIni calls copy stored values into the fields. When writing, the fields
		// are copied in first and then saved. Changing this order would copy stale or empty data.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings tie stored settings to each field, so renaming one means previously
		// saved values no longer load.
		dialogInit.updateIni(jTextFieldOpenShpRefer, "jTextFieldOpenShpRefer", isRead);
		dialogInit.updateIni(jTextFieldFieldNameRefer, "jTextFieldFieldNameRefer", isRead);
		dialogInit.updateIni(jTextFieldOpenShpTarget, "jTextFieldOpenShpTarget", isRead);
		dialogInit.updateIni(jTextFieldSaveShpTarget, "jTextFieldSaveShpTarget", isRead);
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
	 * 参照のポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShpRefer() {
		return jTextFieldOpenShpRefer.getText();
	}

	/**
	 * フォルダ名にするフィールド名の配列 (空白の場合null)
	 * @return String[]
	 */
	String[] getFieldNameRefer() {
		// Empty text returns null without parsing. Otherwise trailing space is removed before the
		// comma split, and null is returned again if the parse gives null or nothing, so callers
		// must handle null rather than an empty array.
		String string = jTextFieldFieldNameRefer.getText();
		if (string == null || string.length() == 0) {
			return null;
		}
		String[] names = StringUtil.parseCommaToString(StringUtil.removeLastSpace(string));
		if (names == null || names.length == 0) {
			return null;
		}
		return names;
	}

	/**
	 * コピーするシェープファイルのフォルダ
	 * @return String
	 */
	String getOpenShpTarget() {
		return jTextFieldOpenShpTarget.getText();
	}

	/**
	 * コピー先のフォルダ
	 * @return String
	 */
	String getSaveShpTarget() {
		return jTextFieldSaveShpTarget.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in the order the fields appear and stop at the first failure, so the user
		// sees at most one warning per click.
		if (!SwingUtil.checkString(menuName, "参照のポリゴンのシェープファイル", jTextFieldOpenShpRefer)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "フォルダ名にするフィールド名（カンマ区切り）", jTextFieldFieldNameRefer)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "コピーするシェープファイルのフォルダ", jTextFieldOpenShpTarget)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "コピー先のフォルダ", jTextFieldSaveShpTarget)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog is centred on the parent, then clamped to the screen. For example, a parent
		// at (100,50) sized 800x600 with a 400x300 dialog is offset by (200,150) to (300,200). If
		// the dialog is larger than the screen, min gives a negative value and max pins it to 0.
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
		// Invalid input keeps the dialog open, and nothing is saved until validation passes.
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
		// Cancel neither validates nor saves, so edits are lost from the default store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves all settings untouched. Saving to a file does not close the dialog or
		// change isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a file overwrites the current contents of all four fields.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
