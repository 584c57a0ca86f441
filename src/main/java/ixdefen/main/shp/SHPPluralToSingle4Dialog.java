/*
 * Collects the inputs for the operation its labels describe as merging a main-river (本川) shapefile
 * with a folder of tributary (支川) shapefiles into one shapefile. It gathers the two inputs, the
 * field whose larger value wins where shapes overlap, an optional field holding the source file
 * name, and the output path. The constructor builds the controls in jbInit and then loads the
 * stored settings into them through updateIni. A caller calls initialize to clear the OK flag,
 * shows the modal dialog, and after it closes checks isOK before reading the getters. The OK
 * button validates the entries, writes the default settings, sets the flag and disposes the
 * dialog; the save and open buttons move settings to or from a file the user picks.
 */
package ixdefen.main.shp;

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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 複数のシェープファイルをひとつへ(本川と支川) の ダイアログ
 */
class SHPPluralToSingle4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only after OK has passed checkValid and the settings were saved. Cancel and
	 * initialize set it back to false, so the caller reads it after the modal dialog closes to
	 * decide whether the getters hold accepted input.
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
	private final JTextField jTextFieldOpenShpMain = new JTextField();
	private final JButton jButtonOpenShpMain = new JButton("選択...");
	private final JPanel jPanelOpenShpMain = new JPanel();
	private final JTextField jTextFieldOpenShpBranch = new JTextField();
	private final JButton jButtonOpenShpBranch = new JButton("選択...");
	private final JPanel jPanelOpenShpBranch = new JPanel();
	private final JTextField jTextFieldFieldNameOpen = new JTextField();
	private final JPanel jPanelFieldNameOpen = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxFieldNameAppend = new JCheckBox("元のファイル名のフィールドを追加する");
	private final JTextField jTextFieldFieldNameAppend = new JTextField();
	private final JPanel jPanelFieldNameAppend = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPPluralToSingle4Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction still goes on to load
		// settings and pack whatever controls were built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// jbInit must run first so the controls exist, holding their defaults (an empty priority
		// field and FILE for the appended field name), when the stored settings are applied. pack
		// comes last so the window is sized to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until it is closed, for example by
		// dispose in the OK or cancel handler.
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
				// The help key is a literal equal to the class name; it is not derived from the
				// class, so renaming the class leaves the key unchanged.
				DialogHelp.processHelp("SHPPluralToSingle4Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// BoxLayout stacks the three titled sections (input, field addition, output) top to
		// bottom, in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShpMain.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpMain.add(new JLabel("本川のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpMain.add(jTextFieldOpenShpMain, BorderLayout.CENTER);
		jPanelOpenShpMain.add(jButtonOpenShpMain, BorderLayout.EAST);
		jButtonOpenShpMain.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpMain, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpBranch.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpBranch.add(new JLabel("支川のシェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenShpBranch.add(jTextFieldOpenShpBranch, BorderLayout.CENTER);
		jPanelOpenShpBranch.add(jButtonOpenShpBranch, BorderLayout.EAST);
		jButtonOpenShpBranch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This is the same chooser call as for the main field, but the first argument is
				// false; the label here asks for a folder rather than a file.
				DialogOpen.selectOpenShp(false, jTextFieldOpenShpBranch, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldNameOpen.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameOpen.add(new JLabel("重なりの優先を決めるフィールド名(値の大きい方を残す) "), BorderLayout.WEST);
		jPanelFieldNameOpen.add(jTextFieldFieldNameOpen, BorderLayout.CENTER);
		jTextFieldFieldNameOpen.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each row uses weightx 1.0 with HORIZONTAL fill, so the text fields stretch with the
		// dialog width. gridy sets the row order 0, 1, 2.
		jPanelSection0.add(jPanelOpenShpMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpBranch, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFieldNameOpen, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelFieldNameAppend.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameAppend.add(new JLabel("追加するフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameAppend.add(jTextFieldFieldNameAppend, BorderLayout.CENTER);
		// This is only the default; stored settings that the constructor applies afterwards can
		// replace it.
		jTextFieldFieldNameAppend.setText("FILE");
		jPanelSection1.setBorder(new TitledBorder(null, "フィールド追加", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxFieldNameAppend, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelFieldNameAppend, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// The read happens before the per-control updateIni calls so they work on the loaded data,
		// and the write happens after them so it stores what they copied out. A null file uses the
		// default store for menuName; otherwise the chosen absolute path is used, together with
		// appMediator.getLandReport().
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string links a control to its stored entry. The keys match the field names, and
		// changing one means values saved under the old key are no longer matched.
		dialogInit.updateIni(jTextFieldOpenShpMain, "jTextFieldOpenShpMain", isRead);
		dialogInit.updateIni(jTextFieldOpenShpBranch, "jTextFieldOpenShpBranch", isRead);
		dialogInit.updateIni(jTextFieldFieldNameOpen, "jTextFieldFieldNameOpen", isRead);
		dialogInit.updateIni(jCheckBoxFieldNameAppend, "jCheckBoxFieldNameAppend", isRead);
		dialogInit.updateIni(jTextFieldFieldNameAppend, "jTextFieldFieldNameAppend", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
		// This only clears the flag. The field contents are kept from the last use, so earlier
		// entries reappear when the dialog is shown again.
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
	 * 本川のシェープファイル
	 * @return String
	 */
	String getOpenShpMain() {
		// The getters read the controls directly and return whatever they hold when called. The
		// values have passed checkValid only if isOK is true.
		return jTextFieldOpenShpMain.getText();
	}

	/**
	 * 支川のシェープファイルの入力フォルダ
	 * @return String
	 */
	String getOpenShpBranch() {
		return jTextFieldOpenShpBranch.getText();
	}

	/**
	 * 重なりの優先を決めるフィールド名(値の大きい方を残す)
	 * @return String
	 */
	String getFieldNameOpen() {
		return jTextFieldFieldNameOpen.getText();
	}

	/**
	 * 元のファイル名のフィールドを追加する の場合true
	 * @return boolean
	 */
	boolean isFieldNameAppend() {
		return jCheckBoxFieldNameAppend.isSelected();
	}

	/**
	 * 追加するフィールド名
	 * @return String
	 */
	String getFieldNameAppend() {
		return jTextFieldFieldNameAppend.getText();
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in screen order, and the first failing check ends validation, so only
		// the first problem is reported. The appended field name and its check box are not
		// checked.
		if (!SwingUtil.checkString(menuName, "本川のシェープファイル", jTextFieldOpenShpMain)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "支川のシェープファイルの入力フォルダ", jTextFieldOpenShpBranch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "重なりの優先を決めるフィールド名(値の大きい方を残す)", jTextFieldFieldNameOpen)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent and then clamps it to the screen; pack must already
		// have run so that getSize is the real size. Example: a parent at (100, 50) sized 800x600
		// with a 400x300 dialog gives (100 + 200, 50 + 150) = (300, 200), which fits on a
		// 1920x1080 screen and is kept.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.min keeps the right edge on screen and Math.max keeps the left edge on screen. For
		// a dialog 2000 wide on a 1920 screen, the min gives -80 and the max raises it to 0, so
		// the left edge wins.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so an invalid entry leaves the dialog open with isOK unchanged
		// and nothing saved. The settings go to the default store before the flag is set and the
		// dialog is disposed.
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
		// Cancel leaves the fields as typed; it only clears the flag and closes, and the default
		// store keeps its last saved values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current fields to the chosen file without validating them. A null from
		// getFileSave leaves everything untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the field contents with those from the chosen file. The default store is
		// rewritten only when OK is later pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
