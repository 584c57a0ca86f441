/*
 * Shows a modal dialog that collects a source folder, a destination folder, a postfix string and a
 * choice between two copy methods, then hands these values to the caller through getters. The
 * constructor builds the components in jbInit and then loads saved values with updateIni(true,
 * file). The OK button validates the folders, writes the current values back through updateIni,
 * sets isOK and disposes, so the caller reads isOK and the getters once the modal setVisible
 * returns. Before the dialog is shown again, initialize must run to clear the previous OK result.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ファイルのコピー の ダイアログ
 *
 */

class CopyFileAppendPostfix0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
    private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk, after validation succeeds; Cancel and initialize reset
	 * it to false, so a dialog closed by other means keeps whatever value initialize left.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JTextField jTextFieldSaveAny = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JButton jButtonOpenAny = new JButton();
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	private final BorderLayout bl_jPanelSaveAny = new BorderLayout();
	private final JButton jButtonSaveAny = new JButton();
	private final JPanel jPanelSaveAny = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JRadioButton jRadioButtonProcessAppendPostfix0 = new JRadioButton("接尾辞を付加する");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCommand = new JPanel();
	private final JRadioButton jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");
	private final JRadioButton jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");
	private final ButtonGroup buttonGroupCommand = new ButtonGroup();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JTextField jTextFieldStringPostfix0 = new JTextField();
	private final JPanel jPanelProcess0 = new JPanel();

    /**
     * コンストラクターです
     * @param menuName メニュー名
     * @param classNameAction actionクラス名
     * @param file iniファイル
     * @param appMediator AppMediator
     */
	CopyFileAppendPostfix0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        setTitle( menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

		// Construction continues if jbInit throws: the stack trace is printed and the settings are
		// still loaded into whichever components were set up.
		try {
			jbInit();
        }
		catch ( Exception exc ) {
			exc.printStackTrace();
		}
        // Loads saved values over the defaults set in jbInit; a null file reads the default
        // settings file and any other file reads from its absolute path.
        updateIni(true, file);
	}
	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception  {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Modal, so the caller's setVisible(true) blocks until processButtonOk or
		// processButtonCancel disposes the dialog.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		jPanelCenterCenter.add(panel, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The bordered panel is a two-row grid, and jPanelProcess0 uses a two-column grid that
		// places the method radio button beside the postfix text field.
		panel.setLayout(new GridLayout(2, 1, 0, 0));
		panel.add(jPanelProcess0);
		jPanelProcess0.setLayout(new GridLayout(0, 2, 0, 0));
		
				// This radio button is the only member of buttonGroupMethod and is preselected, so
				// it stays selected unless loaded settings change it.
				buttonGroupMethod.add(jRadioButtonProcessAppendPostfix0);
				jPanelProcess0.add(jRadioButtonProcessAppendPostfix0);
				jRadioButtonProcessAppendPostfix0.setSelected(true);
				jPanelCommand.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelCenterCenter.add(jPanelCommand, BorderLayout.SOUTH);
				jPanelCommand.setLayout(new GridLayout(2, 0, 0, 0));
				// The two command buttons share buttonGroupCommand, so exactly one copy method is
				// selected; the DOS command is the default until settings override it.
				buttonGroupCommand.add(jRadioButtonCommandDos);
				jRadioButtonCommandDos.setSelected(true);
				jPanelCommand.add(jRadioButtonCommandDos);
				buttonGroupCommand.add(jRadioButtonCommandStream);
				jPanelCommand.add(jRadioButtonCommandStream);

		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterNorth.add(jPanelOpenAny);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);

		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the source text field and the main frame to the folder chooser; the dialog
				// itself only reads the text back later in getOpenAny.
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, CopyFileAppendPostfix0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);

		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
		jTextFieldSaveAny.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveAny.setText("選択...");
		jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, CopyFileAppendPostfix0Dialog.this.appMediator.getLandFrame());
			}
		});
		jPanelProcess0.add(jTextFieldStringPostfix0);
		// Default postfix, which updateIni replaces when a stored value is loaded.
		jTextFieldStringPostfix0.setText("_1g");
		jTextFieldStringPostfix0.setColumns(10);
		// The empty label fills the first row of the two-row grid, so the destination panel sits
		// in the second row.
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelSaveAny);
		jPanelSaveAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveAny.setLayout(bl_jPanelSaveAny);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CopyFileAppendPostfix0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on every call, keyed by menuName and classNameAction, so the
		// read and write paths both address the same settings entry.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(isRead) {
			if(file == null) {
				dialogInit.readFile();
			}else {
				// An explicit file is read by absolute path, and the land report is passed so the
				// read can report its messages.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key string must match between reading and writing; renaming one stops previously
		// saved values from loading into that component.
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jRadioButtonProcessAppendPostfix0, "jRadioButtonProcessAppendPostfix0", isRead);
		dialogInit.updateIni(jTextFieldStringPostfix0, "jTextFieldStringPostfix0", isRead);
		dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isRead);
		dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isRead);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);

		// Saving happens only after every component has been copied into dialogInit; when reading,
		// updateEnabled runs instead so the component states match the loaded values.
		if(!isRead) {
			if(file == null) {
				dialogInit.saveFile();
			}else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効無効を更新する（現在は切り替える対象なし）
	 */
	private void updateEnabled() {
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		updateEnabled();
		// Clears the OK result from the previous showing, since the action reuses the same dialog
		// instance.
		isOK	= false;
	}
	/**
	 * 押したボタンがOKの場合true
	 * @return
	 */
	boolean isOK() {
		return isOK;
	}
	/**
	 * コピー元のフォルダの情報
	 * @return フォルダ名
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}
	/**
	 * 挿入する接尾辞0
	 * @return
	 */
	String getSringPostfix0() {
		String string = jTextFieldStringPostfix0.getText();
		// Returns an empty string instead of null, so callers can append the postfix without
		// checking for null.
		if(string != null) return string;
		else return "";
	}
	/**
	 * DOSのCOPYコマンドの方式の場合true
	 * @return boolean
	 */
	boolean isCommandDos() {
		return jRadioButtonCommandDos.isSelected();
	}
	/**
	 * 別ファイルにリードして保存する方式の場合true
	 * @return boolean
	 */
	boolean isCommandStream() {
		return jRadioButtonCommandStream.isSelected();
	}
	/**
	 * コピー先のフォルダの情報
	 * @return フォルダ名
	 */
	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}
	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both folder fields are checked before they are compared; a failed check returns at once,
		// so at most one warning is shown per OK press.
		if(!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny)) {
			return false;
		}
		if(!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny)) {
			return false;
		}
		// The comparison ignores case, so "C:\Data" and "c:\data" count as the same folder, but
		// the two paths are compared as plain text, so "C:\Data\" and "C:\Data" pass this check.
		if(jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText()) ==  0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}
		return true;
	}
	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog's own size is used, so pack must run first. Example: a parent at (100,100)
		// sized 800x600 and a dialog sized 400x300 give (100+200, 100+150) = (300,250), which is
		// then clamped so the dialog stays within 0 and the screen size minus the dialog size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width  - getSize().width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - getSize().height));
		setLocation(pointParent.x, pointParent.y);
	}
	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {

		if (!checkValid()) {
			return;
		}

		// Saves the accepted values to the default settings file before closing, so the next
		// construction of this dialog loads them again.
		updateIni(false, null);

		isOK	= true;
		dispose();
	}
	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK	= false;
		dispose();
	}
	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled, so nothing is written.
		if(file != null) {
			updateIni(false, file);
		}
	}
	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading replaces every stored field and then runs updateEnabled through updateIni.
		if(file != null) {
			updateIni(true, file);
    	}
	}
}
