/*
 * Modal settings dialog for copying sheet-named files that overlap a range: source folder, X/Y
 * bounds, map information level, copy method and destination folder. updateIni reads and writes
 * every control's value in an ini store, keyed by the control's field name; the constructor loads
 * either the default settings or a given file. OK validates with checkValid, saves to the default
 * store and sets the flag the action reads through isOK once the modal setVisible returns. The
 * getters give the action the current field values.
 */
package ixdefen.main;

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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ファイルをコピー(範囲と重なる図郭) の ダイアログ
 */
class CopyFileSheet0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix and warning caption and, together with classNameAction, to identify
	 * the stored settings in DialogInit.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by a validated OK and cleared by initialize and Cancel, so a dialog closed
	 * any other way reports false.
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
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldMinX = new JTextField();
	private final JPanel jPanelMinX = new JPanel();
	private final JTextField jTextFieldMaxX = new JTextField();
	private final JPanel jPanelMaxX = new JPanel();
	private final JTextField jTextFieldMinY = new JTextField();
	private final JPanel jPanelMinY = new JPanel();
	private final JTextField jTextFieldMaxY = new JTextField();
	private final JPanel jPanelMaxY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Each ButtonGroup keeps its two radio buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevelNormal = new JRadioButton("250, 500, 1000, 2500, 5000");
	private final JRadioButton jRadioButtonMapLevel002500Four = new JRadioButton("2500の4分割");
	private final JPanel jPanelSection3 = new JPanel();
	private final ButtonGroup buttonGroupCommand = new ButtonGroup();
	private final JPanel jPanelCommand = new JPanel();
	private final JRadioButton jRadioButtonCommandDos = new JRadioButton("DOSのCOPYコマンド");
	private final JRadioButton jRadioButtonCommandStream = new JRadioButton("ファイルをリードし、保存する");
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldSaveAny = new JTextField();
	private final JButton jButtonSaveAny = new JButton("選択...");
	private final JPanel jPanelSaveAny = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CopyFileSheet0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Failures in jbInit are only printed, so the dialog is still built and its settings
		// loaded even if layout setup threw.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after the controls exist, so values from the ini replace the defaults
		// set in jbInit.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes setVisible(true) block the caller until dispose, which lets the action
		// read isOK right after showing the dialog.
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
				DialogHelp.processHelp("CopyFileSheet0Dialog");
			}
		});
		// The buttons go in the south panel; the sections are stacked vertically in the center
		// panel in the order source, range, level, method, destination.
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
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "コピー元のフォルダ (ファイル名が図郭名になっているファイルが対象)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenAny);
		jPanelCenter.add(jPanelSection0);
		jPanelMinX.setLayout(new BorderLayout(0, 0));
		jPanelMinX.add(new JLabel("東西(X)の最小 "), BorderLayout.WEST);
		jPanelMinX.add(jTextFieldMinX, BorderLayout.CENTER);
		// All four bounds default to 0.0 until the user or the ini supplies real values; 0.0 to
		// 0.0 still passes checkValid because equal bounds are allowed.
		jTextFieldMinX.setText("0.0");
		jPanelMaxX.setLayout(new BorderLayout(0, 0));
		jPanelMaxX.add(new JLabel("東西(X)の最大 "), BorderLayout.WEST);
		jPanelMaxX.add(jTextFieldMaxX, BorderLayout.CENTER);
		jTextFieldMaxX.setText("0.0");
		jPanelMinY.setLayout(new BorderLayout(0, 0));
		jPanelMinY.add(new JLabel("南北(Y)の最小 "), BorderLayout.WEST);
		jPanelMinY.add(jTextFieldMinY, BorderLayout.CENTER);
		jTextFieldMinY.setText("0.0");
		jPanelMaxY.setLayout(new BorderLayout(0, 0));
		jPanelMaxY.add(new JLabel("南北(Y)の最大 "), BorderLayout.WEST);
		jPanelMaxY.add(jTextFieldMaxY, BorderLayout.CENTER);
		jTextFieldMaxY.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "範囲と重なる図郭をコピー", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelMinX);
		jPanelSection1.add(jPanelMaxX);
		jPanelSection1.add(jPanelMinY);
		jPanelSection1.add(jPanelMaxY);
		jPanelCenter.add(jPanelSection1);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevelNormal);
		jPanelMapLevel.add(jRadioButtonMapLevelNormal);
		// Normal map levels and the DOS copy command are selected when no stored setting overrides
		// them.
		jRadioButtonMapLevelNormal.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel002500Four);
		jPanelSection2.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection2);
		jPanelCommand.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCommand.add(jRadioButtonCommandDos);
		jPanelCommand.add(jRadioButtonCommandDos);
		jRadioButtonCommandDos.setSelected(true);
		buttonGroupCommand.add(jRadioButtonCommandStream);
		jPanelCommand.add(jRadioButtonCommandStream);
		jPanelSection3.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelCommand);
		jPanelCenter.add(jPanelSection3);
		jPanelSaveAny.setLayout(new BorderLayout(0, 0));
		jPanelSaveAny.add(new JLabel("フォルダ "), BorderLayout.WEST);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});
		jPanelSection4.setBorder(new TitledBorder(null, "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelSaveAny);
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
		// A new DialogInit is made on each call. When reading, the file is loaded before the
		// controls are updated; when writing, the controls are collected first and saved
		// afterwards.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings file for this menu and action; a chosen file
			// is read with its messages sent to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys must stay equal to the stored names; renaming one means older settings
		// files no longer restore that control.
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jTextFieldMinX, "jTextFieldMinX", isRead);
		dialogInit.updateIni(jTextFieldMaxX, "jTextFieldMaxX", isRead);
		dialogInit.updateIni(jTextFieldMinY, "jTextFieldMinY", isRead);
		dialogInit.updateIni(jTextFieldMaxY, "jTextFieldMaxY", isRead);
		dialogInit.updateIni(jRadioButtonMapLevelNormal, "jRadioButtonMapLevelNormal", isRead);
		// Both radio buttons of each group are stored, so reading restores whichever one was
		// selected.
		dialogInit.updateIni(jRadioButtonMapLevel002500Four, "jRadioButtonMapLevel002500Four", isRead);
		dialogInit.updateIni(jRadioButtonCommandDos, "jRadioButtonCommandDos", isRead);
		dialogInit.updateIni(jRadioButtonCommandStream, "jRadioButtonCommandStream", isRead);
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
		// Only the OK flag is reset; the field values are kept from the previous run or ini.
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
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 東西(X)の最小
	 * @return double
	 */
	double getMinX() {
		// Each getter parses the current text on every call; checkValid guarantees parsable
		// numbers only on the OK path.
		return StringUtil.parseDouble(jTextFieldMinX.getText());
	}

	/**
	 * 東西(X)の最大
	 * @return double
	 */
	double getMaxX() {
		return StringUtil.parseDouble(jTextFieldMaxX.getText());
	}

	/**
	 * 南北(Y)の最小
	 * @return double
	 */
	double getMinY() {
		return StringUtil.parseDouble(jTextFieldMinY.getText());
	}

	/**
	 * 南北(Y)の最大
	 * @return double
	 */
	double getMaxY() {
		return StringUtil.parseDouble(jTextFieldMaxY.getText());
	}

	/**
	 * 250, 500, 1000, 2500, 5000 の場合true
	 * @return boolean
	 */
	boolean isMapLevelNormal() {
		return jRadioButtonMapLevelNormal.isSelected();
	}

	/**
	 * 2500の4分割 の場合true
	 * @return boolean
	 */
	boolean isMapLevel002500Four() {
		return jRadioButtonMapLevel002500Four.isSelected();
	}

	/**
	 * DOSのCOPYコマンド の場合true
	 * @return boolean
	 */
	boolean isCommandDos() {
		return jRadioButtonCommandDos.isSelected();
	}

	/**
	 * ファイルをリードし、保存する の場合true
	 * @return boolean
	 */
	boolean isCommandStream() {
		return jRadioButtonCommandStream.isSelected();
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
		// Checks run in dialog order and stop at the first failure, so each OK press shows at most
		// one warning.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenAny)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東西(X)の最小", jTextFieldMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東西(X)の最大", jTextFieldMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "南北(Y)の最小", jTextFieldMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "南北(Y)の最大", jTextFieldMaxY)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveAny)) {
			return false;
		}
		// Equal min and max pass; a range is rejected only when min is greater than max on either
		// axis.
		if (StringUtil.parseDouble(jTextFieldMinX.getText()) > StringUtil.parseDouble(jTextFieldMaxX.getText())
				|| StringUtil.parseDouble(jTextFieldMinY.getText()) > StringUtil.parseDouble(jTextFieldMaxY.getText())) {
			appMediator.showWarningDialog(menuName, "範囲の最小が最大より大きくなっています");
			return false;
		}
		// Compares the two paths as entered text, ignoring case; for example, D:\in and d:\IN are
		// treated as the same folder and rejected.
		if (jTextFieldOpenAny.getText().compareToIgnoreCase(jTextFieldSaveAny.getText()) == 0) {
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
		// Worked example: a parent at (100, 100) sized 800×600 and a dialog sized 400×300 give
		// (100+200, 100+150) = (300, 250). The result is then clamped on each axis to between 0
		// and the screen size minus the dialog size, so the dialog stays on screen.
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
		// Settings are saved to the default store before closing, so the next opening restores
		// what was just confirmed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the fields as they are but does not save them; only isOK is cleared.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result is treated as no selection, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current field values with those from the chosen file, without
		// closing the dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
