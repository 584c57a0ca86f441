/*
 * Builds a modal dialog that gathers options for renaming text style names in DXF input: an input
 * path given as a file or a folder, up to three rename rules that each have an enable checkbox, an
 * old name and a new name, and an optional output path. The constructor lays out the controls,
 * restores the last saved values and then packs. A caller clears the OK flag with initialize,
 * shows the dialog, and after it closes reads isOK and the getters, which return each rule's
 * checkbox and two names separately for the caller to combine. OK validates, saves the settings
 * and sets isOK; Cancel only closes.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DXFの文字スタイル名を変更 の ダイアログ
 */
class DXFFromFolderToFolder00Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Outcome for the caller: only a validated OK sets it true, and initialize and Cancel set it
	 * false.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Rule 1's enable box; jbInit turns it on, while the boxes for rules 2 and 3 start off.
	 */
	private final JCheckBox jCheckBoxChangeStyleName1 = new JCheckBox("変更する");
	private final JTextField jTextFieldStyleNameSrc1 = new JTextField();
	private final JPanel jPanelStyleNameSrc1 = new JPanel();
	private final JTextField jTextFieldStyleNameDst1 = new JTextField();
	private final JPanel jPanelStyleNameDst1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxChangeStyleName2 = new JCheckBox("変更する");
	private final JTextField jTextFieldStyleNameSrc2 = new JTextField();
	private final JPanel jPanelStyleNameSrc2 = new JPanel();
	private final JTextField jTextFieldStyleNameDst2 = new JTextField();
	private final JPanel jPanelStyleNameDst2 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxChangeStyleName3 = new JCheckBox("変更する");
	private final JTextField jTextFieldStyleNameSrc3 = new JTextField();
	private final JPanel jPanelStyleNameSrc3 = new JPanel();
	private final JTextField jTextFieldStyleNameDst3 = new JTextField();
	private final JPanel jPanelStyleNameDst3 = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFFromFolderToFolder00Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A layout failure is printed and construction continues, so the dialog can open
			// partly built.
			exc.printStackTrace();
		}
		// Runs after jbInit, so saved values can replace its defaults (file mode, rule 1 on with
		// old name "STANDARD", the other fields empty); pack follows so the window fits the
		// restored contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes it.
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
				DialogHelp.processHelp("DXFFromFolderToFolder00Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Both radio buttons share one ButtonGroup, so exactly one mode is selected, with file
		// mode as the default.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read when the button is pressed, so the picker follows the current
				// radio choice.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxChangeStyleName1.setSelected(true);
		jPanelStyleNameSrc1.setLayout(new BorderLayout(0, 0));
		jPanelStyleNameSrc1.add(new JLabel("変更前の文字スタイル名 "), BorderLayout.WEST);
		jPanelStyleNameSrc1.add(jTextFieldStyleNameSrc1, BorderLayout.CENTER);
		// Rule 1's old name starts as "STANDARD" and its new name empty; the constructor's
		// updateIni read runs afterwards and can replace both.
		jTextFieldStyleNameSrc1.setText("STANDARD");
		jPanelStyleNameDst1.setLayout(new BorderLayout(0, 0));
		jPanelStyleNameDst1.add(new JLabel("変更後の文字スタイル名 "), BorderLayout.WEST);
		jPanelStyleNameDst1.add(jTextFieldStyleNameDst1, BorderLayout.CENTER);
		jTextFieldStyleNameDst1.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "文字スタイル名の変更 1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxChangeStyleName1);
		jPanelSection1.add(jPanelStyleNameSrc1);
		jPanelSection1.add(jPanelStyleNameDst1);
		jPanelCenter.add(jPanelSection1);
		// Rules 2 and 3 repeat rule 1's three-row layout, but their checkboxes stay unchecked and
		// both names start empty.
		jPanelStyleNameSrc2.setLayout(new BorderLayout(0, 0));
		jPanelStyleNameSrc2.add(new JLabel("変更前の文字スタイル名 "), BorderLayout.WEST);
		jPanelStyleNameSrc2.add(jTextFieldStyleNameSrc2, BorderLayout.CENTER);
		jTextFieldStyleNameSrc2.setText("");
		jPanelStyleNameDst2.setLayout(new BorderLayout(0, 0));
		jPanelStyleNameDst2.add(new JLabel("変更後の文字スタイル名 "), BorderLayout.WEST);
		jPanelStyleNameDst2.add(jTextFieldStyleNameDst2, BorderLayout.CENTER);
		jTextFieldStyleNameDst2.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "文字スタイル名の変更 2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxChangeStyleName2);
		jPanelSection2.add(jPanelStyleNameSrc2);
		jPanelSection2.add(jPanelStyleNameDst2);
		jPanelCenter.add(jPanelSection2);
		jPanelStyleNameSrc3.setLayout(new BorderLayout(0, 0));
		jPanelStyleNameSrc3.add(new JLabel("変更前の文字スタイル名 "), BorderLayout.WEST);
		jPanelStyleNameSrc3.add(jTextFieldStyleNameSrc3, BorderLayout.CENTER);
		jTextFieldStyleNameSrc3.setText("");
		jPanelStyleNameDst3.setLayout(new BorderLayout(0, 0));
		jPanelStyleNameDst3.add(new JLabel("変更後の文字スタイル名 "), BorderLayout.WEST);
		jPanelStyleNameDst3.add(jTextFieldStyleNameDst3, BorderLayout.CENTER);
		jTextFieldStyleNameDst3.setText("");
		jPanelSection3.setBorder(new TitledBorder(null, "文字スタイル名の変更 3", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jCheckBoxChangeStyleName3);
		jPanelSection3.add(jPanelStyleNameSrc3);
		jPanelSection3.add(jPanelStyleNameDst3);
		jPanelCenter.add(jPanelSection3);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the input's file-or-folder mode, so the output picker is driven by the
				// same choice as the input.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// The title marks the output as optional, and checkValid accordingly never checks
		// jTextFieldSaveDxf.
		jPanelSection4.setBorder(new TitledBorder(null, "出力（空の場合は保存しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelSaveDxf);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A read loads the store and then fills every control; a write fills the store from every
		// control and then saves. A null file selects DialogInit's default store; otherwise the
		// given path is used with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, so renaming a key stops earlier saved values from being
		// restored into that control.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jCheckBoxChangeStyleName1, "jCheckBoxChangeStyleName1", isRead);
		dialogInit.updateIni(jTextFieldStyleNameSrc1, "jTextFieldStyleNameSrc1", isRead);
		dialogInit.updateIni(jTextFieldStyleNameDst1, "jTextFieldStyleNameDst1", isRead);
		dialogInit.updateIni(jCheckBoxChangeStyleName2, "jCheckBoxChangeStyleName2", isRead);
		dialogInit.updateIni(jTextFieldStyleNameSrc2, "jTextFieldStyleNameSrc2", isRead);
		dialogInit.updateIni(jTextFieldStyleNameDst2, "jTextFieldStyleNameDst2", isRead);
		dialogInit.updateIni(jCheckBoxChangeStyleName3, "jCheckBoxChangeStyleName3", isRead);
		dialogInit.updateIni(jTextFieldStyleNameSrc3, "jTextFieldStyleNameSrc3", isRead);
		dialogInit.updateIni(jTextFieldStyleNameDst3, "jTextFieldStyleNameDst3", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
		// Call this before each showing; otherwise isOK keeps the previous run's result.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 変更する の場合true
	 * @return boolean
	 */
	boolean isChangeStyleName1() {
		return jCheckBoxChangeStyleName1.isSelected();
	}

	/**
	 * 変更前の文字スタイル名
	 * @return String
	 */
	String getStyleNameSrc1() {
		// Returns the raw field text; it is passed to SwingUtil.checkString only while rule 1's
		// box is checked.
		return jTextFieldStyleNameSrc1.getText();
	}

	/**
	 * 変更後の文字スタイル名
	 * @return String
	 */
	String getStyleNameDst1() {
		// The new names are never validated, so they can come back empty even when their rule is
		// enabled.
		return jTextFieldStyleNameDst1.getText();
	}

	/**
	 * 変更する の場合true
	 * @return boolean
	 */
	boolean isChangeStyleName2() {
		return jCheckBoxChangeStyleName2.isSelected();
	}

	/**
	 * 変更前の文字スタイル名
	 * @return String
	 */
	String getStyleNameSrc2() {
		return jTextFieldStyleNameSrc2.getText();
	}

	/**
	 * 変更後の文字スタイル名
	 * @return String
	 */
	String getStyleNameDst2() {
		return jTextFieldStyleNameDst2.getText();
	}

	/**
	 * 変更する の場合true
	 * @return boolean
	 */
	boolean isChangeStyleName3() {
		return jCheckBoxChangeStyleName3.isSelected();
	}

	/**
	 * 変更前の文字スタイル名
	 * @return String
	 */
	String getStyleNameSrc3() {
		return jTextFieldStyleNameSrc3.getText();
	}

	/**
	 * 変更後の文字スタイル名
	 * @return String
	 */
	String getStyleNameDst3() {
		return jTextFieldStyleNameDst3.getText();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getSaveDxf() {
		// Not validated, so this returns an empty string when no output was given.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The input path is always checked first, then each enabled rule's old name in the order
		// 1, 2, 3, and validation stops at the first rejection, so at most one warning appears.
		if (!SwingUtil.checkString(menuName, "DXFファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		// The && short-circuits, so checkString and its warning run only for enabled rules; a
		// disabled rule passes whatever its fields hold.
		if (jCheckBoxChangeStyleName1.isSelected() && !SwingUtil.checkString(menuName, "変更前の文字スタイル名 1", jTextFieldStyleNameSrc1)) {
			return false;
		}
		if (jCheckBoxChangeStyleName2.isSelected() && !SwingUtil.checkString(menuName, "変更前の文字スタイル名 2", jTextFieldStyleNameSrc2)) {
			return false;
		}
		if (jCheckBoxChangeStyleName3.isSelected() && !SwingUtil.checkString(menuName, "変更前の文字スタイル名 3", jTextFieldStyleNameSrc3)) {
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
		// dialog of 400x300 move the dialog to (300, 200). When the dialog is larger than the
		// screen, the upper bound turns negative and the max with 0 pins it to the top-left edge.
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
		// Settings are saved only once validation passes, so a rejected OK leaves them untouched;
		// isOK is set before dispose, so the caller sees true once the modal show returns.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Skips validation and saving, so the stored settings keep their previous values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes to the chosen file and keeps the dialog open; isOK and the default store are
		// unchanged, and a null result writes nothing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into all the controls without closing the dialog; a null result
		// leaves them as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
