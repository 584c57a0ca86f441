/*
 * Modal dialog that gathers settings for copying files whose names contain one of a list of
 * strings. It takes a source folder, the comma-separated strings with a checkbox enabling them, an
 * optional text replacement for destination folder names, and a destination folder. It only
 * collects values: the getters read the live component state for the caller after isOK returns
 * true. Values are loaded from DialogInit when the dialog is built, saved there on OK, and can be
 * written to or read from a chosen settings file. initialize clears only the OK flag, so fields
 * keep their last values between showings.
 */
package ixdefen.main;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ファイル名に文字列を含むファイルのコピー の ダイアログ
 */
class CopyFileName0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxMethodIncludeString = new JCheckBox("次の文字列(カンマ区切り)のどれかを含むファイルをコピーする");
	private final JTextField jTextFieldMethodIncludeString = new JTextField();
	private final JPanel jPanelMethodIncludeString = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxChangeFolderName = new JCheckBox("コピー先のフォルダ名の文字列を置き換える");
	private final JTextField jTextFieldChangeFolderNameSrc = new JTextField();
	private final JPanel jPanelChangeFolderNameSrc = new JPanel();
	private final JTextField jTextFieldChangeFolderNameDst = new JTextField();
	private final JPanel jPanelChangeFolderNameDst = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveAny = new JTextField();
	private final JButton jButtonSaveAny = new JButton("選択...");
	private final JPanel jPanelSaveAny = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CopyFileName0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed; settings are still loaded and the
		// dialog packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loaded after jbInit so saved values overwrite built-in defaults such as the checked
		// include box.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("CopyFileName0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(new JLabel("フォルダ "), BorderLayout.WEST);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		// Fills the source folder field through DialogOpen, with the main frame as owner.
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenAny);
		jPanelCenter.add(jPanelSection0);
		// The include-string option starts checked; a saved value read in the constructor can
		// change it.
		jCheckBoxMethodIncludeString.setSelected(true);
		jPanelMethodIncludeString.setLayout(new BorderLayout(0, 0));
		jPanelMethodIncludeString.add(new JLabel("文字列 "), BorderLayout.WEST);
		jPanelMethodIncludeString.add(jTextFieldMethodIncludeString, BorderLayout.CENTER);
		jTextFieldMethodIncludeString.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "ファイル名に含まれる文字列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the checkbox above the string field.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxMethodIncludeString);
		jPanelSection1.add(jPanelMethodIncludeString);
		jPanelCenter.add(jPanelSection1);
		jPanelChangeFolderNameSrc.setLayout(new BorderLayout(0, 0));
		jPanelChangeFolderNameSrc.add(new JLabel("置き換える文字列 "), BorderLayout.WEST);
		jPanelChangeFolderNameSrc.add(jTextFieldChangeFolderNameSrc, BorderLayout.CENTER);
		jTextFieldChangeFolderNameSrc.setText("");
		jPanelChangeFolderNameDst.setLayout(new BorderLayout(0, 0));
		jPanelChangeFolderNameDst.add(new JLabel("置き換え後の文字列 "), BorderLayout.WEST);
		jPanelChangeFolderNameDst.add(jTextFieldChangeFolderNameDst, BorderLayout.CENTER);
		jTextFieldChangeFolderNameDst.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "フォルダ名の変更", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the checkbox, the string to replace, and its replacement.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxChangeFolderName);
		jPanelSection2.add(jPanelChangeFolderNameSrc);
		jPanelSection2.add(jPanelChangeFolderNameDst);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveAny.setLayout(new BorderLayout(0, 0));
		jPanelSaveAny.add(new JLabel("フォルダ "), BorderLayout.WEST);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		// Fills the destination folder field through DialogSave, with the main frame as owner.
		jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveAny);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Reading loads the file first and then sets each component; writing copies the components
		// in first and then saves. Each component uses the same key string in both directions, and
		// a null file means the default settings for this menu name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jCheckBoxMethodIncludeString, "jCheckBoxMethodIncludeString", isRead);
		dialogInit.updateIni(jTextFieldMethodIncludeString, "jTextFieldMethodIncludeString", isRead);
		dialogInit.updateIni(jCheckBoxChangeFolderName, "jCheckBoxChangeFolderName", isRead);
		dialogInit.updateIni(jTextFieldChangeFolderNameSrc, "jTextFieldChangeFolderNameSrc", isRead);
		dialogInit.updateIni(jTextFieldChangeFolderNameDst, "jTextFieldChangeFolderNameDst", isRead);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);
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
	 * フォルダ
	 * @return String
	 */
	String getOpenAny() {
		// Returns the field text as typed; no path checking happens here.
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 次の文字列(カンマ区切り)のどれかを含むファイルをコピーする の場合true
	 * @return boolean
	 */
	boolean isMethodIncludeString() {
		return jCheckBoxMethodIncludeString.isSelected();
	}

	/**
	 * 文字列
	 * @return String[]
	 */
	String[] getMethodIncludeString() {
		// Splits the field text at commas through StringUtil each time it is called, so the result
		// follows whatever is typed at that moment.
		return StringUtil.parseCommaToString(jTextFieldMethodIncludeString.getText());
	}

	/**
	 * コピー先のフォルダ名の文字列を置き換える の場合true
	 * @return boolean
	 */
	boolean isChangeFolderName() {
		return jCheckBoxChangeFolderName.isSelected();
	}

	/**
	 * 置き換える文字列
	 * @return String
	 */
	String getChangeFolderNameSrc() {
		return jTextFieldChangeFolderNameSrc.getText();
	}

	/**
	 * 置き換え後の文字列
	 * @return String
	 */
	String getChangeFolderNameDst() {
		return jTextFieldChangeFolderNameDst.getText();
	}

	/**
	 * フォルダ
	 * @return String
	 */
	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks the source folder, the include strings and the destination folder in that order
		// through SwingUtil.checkString, and the first failure returns false at once, so later
		// fields are not checked. The two replacement fields and the checkboxes are not checked
		// here. The include strings are checked even when their checkbox is off.
		if (!SwingUtil.checkString(menuName, "フォルダ", jTextFieldOpenAny)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "文字列", jTextFieldMethodIncludeString)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "フォルダ", jTextFieldSaveAny)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers over the parent and clamps into the screen: a 500x400 dialog over a 900x700
		// parent at (0, 0) goes to (200, 150), and a dialog taller than the screen ends at y 0.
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
		// A failed check keeps the dialog open with the OK flag unset, so the user can correct the
		// input.
		if (!checkValid()) {
			return;
		}
		// Saving to the default settings before closing makes the next dialog start from these
		// values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, after which the caller reads isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel closes without saving and leaves the flag false.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file does nothing.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values replace what is shown; the dialog stays open, and nothing is saved to the
		// default settings until OK.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
