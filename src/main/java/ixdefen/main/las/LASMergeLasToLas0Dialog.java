/*
 * Modal Swing dialog that gathers the options for a LAS run over two input folders into an output
 * folder. It also collects an optional range file, a coordinate system choice, a map information
 * level, an outward margin in metres, a listing flag and the Generation Software choice. The
 * constructor builds the controls in jbInit and then loads stored values through updateIni. The
 * caller is expected to center it, call initialize, show it, and read the getters only when isOK
 * is true. OK validates, saves to the default settings file and closes. The settings buttons read
 * or write a user-chosen file instead.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import ixdefen.util.StringUtil;

/**
 * LASとLASをマージ の ダイアログ
 */
class LASMergeLasToLas0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk passes validation. Cancel and initialize set it back to
	 * false, and closing the window any other way leaves its earlier value.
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
	private final JTextField jTextFieldOpenLas0 = new JTextField();
	private final JButton jButtonOpenLas0 = new JButton("選択...");
	private final JPanel jPanelOpenLas0 = new JPanel();
	private final JTextField jTextFieldOpenLas1 = new JTextField();
	private final JButton jButtonOpenLas1 = new JButton("選択...");
	private final JPanel jPanelOpenLas1 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Only reported through isOpenFile. Nothing here enables or disables the range file field when
	 * this box changes.
	 */
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("範囲を指定するファイルを使う");
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit. getCoordSystemNumber
	 * turns its zero-based index into a one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JTextField jTextFieldDistance01 = new JTextField();
	private final JPanel jPanelDistance01 = new JPanel();
	private final JCheckBox jCheckBoxLisutupAppend = new JCheckBox("選んだ点をリストアップする");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LASMergeLasToLas0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A setup failure is printed and construction continues with whatever controls were added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so that stored values override the defaults set there (map level
		// 2500, margin "0.0", the source LAS string choice). A null file reads the default
		// settings file.
		updateIni(true, file);
		// Packed after loading so that restored field text affects the preferred size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a setVisible(true) call from the caller returns only after OK or Cancel has
		// disposed the dialog.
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
				DialogHelp.processHelp("LASMergeLasToLas0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenLas0.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas0.add(new JLabel("LASファイルの入力フォルダ 1 "), BorderLayout.WEST);
		jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
		jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
		jButtonOpenLas0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false makes the chooser target a folder, matching the folder labels. The second
				// input below does the same.
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas0, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenLas1.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas1.add(new JLabel("LASファイルの入力フォルダ 2 "), BorderLayout.WEST);
		jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
		jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);
		jButtonOpenLas1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelOpenLas0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(new JLabel("範囲を指定するファイル(.shp .dxf .txt) "), BorderLayout.WEST);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// selectOpenAny is used because the range file may be .shp, .dxf or .txt,
				// according to the label.
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the default level and also the fallback value in getMapLevel.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		// Index 0 places the caption before the four level buttons in the single GridLayout row.
		jPanelMapLevel.add(new JLabel("地図情報レベル "), 0);
		jPanelDistance01.setLayout(new BorderLayout(0, 0));
		jPanelDistance01.add(new JLabel("図郭から外側へ広げる距離(メートル) "), BorderLayout.WEST);
		jPanelDistance01.add(jTextFieldDistance01, BorderLayout.CENTER);
		// The default margin is zero. checkValid requires the text to pass SwingUtil.checkDouble.
		jTextFieldDistance01.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		// Six rows from gridy 0 to 5, each stretched horizontally by weightx 1.0 and HORIZONTAL
		// fill, stacked in the order shown.
		jPanelSection1.add(jCheckBoxOpenFile, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenFile, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMapLevel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelDistance01, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxLisutupAppend, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelGenerationSoftware.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// Copying the string recorded in the source LAS is the default choice.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// Inserted at index 0 so the caption sits left of both radio buttons.
		jPanelGenerationSoftware.add(new JLabel("Generation Software "), 0);
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LASファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false requests a folder, consistent with both inputs being folders.
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelGenerationSoftware, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit is made on each call. On a read the whole file is loaded before the
		// controls are filled. On a write the controls are copied in first and saved at the end.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", isRead);
		dialogInit.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", isRead);
		// Each key string is used for both reading and writing. Renaming a key loses the value
		// stored under the old one.
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Every map-level button is stored separately. After loading, the ButtonGroup allows at
		// most one selected, and getMapLevel returns 2500 if none is.
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jTextFieldDistance01, "jTextFieldDistance01", isRead);
		dialogInit.updateIni(jCheckBoxLisutupAppend, "jCheckBoxLisutupAppend", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		// Saving happens only after all fourteen controls have been copied in.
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
		// Callers reset the flag before each showing, because it otherwise keeps the outcome of
		// the previous use of this instance.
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
	 * LASファイルの入力フォルダ 1
	 * @return String
	 */
	String getOpenLas0() {
		return jTextFieldOpenLas0.getText();
	}

	/**
	 * LASファイルの入力フォルダ 2
	 * @return String
	 */
	String getOpenLas1() {
		return jTextFieldOpenLas1.getText();
	}

	/**
	 * 範囲を指定するファイルを使う の場合true
	 * @return boolean
	 */
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}

	/**
	 * 範囲を指定するファイル(.shp .dxf .txt)
	 * @return String
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Maps the zero-based index to a one-based number: the first entry gives 1 and the tenth
		// gives 10. With no selection, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Buttons are tested from 500 up to 5000 and the first selected one wins. 2500 is returned
		// when none is selected, the same as the default picked in jbInit.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		return 2500;
	}

	/**
	 * 図郭から外側へ広げる距離(メートル)
	 * @return double
	 */
	double getDistance01() {
		// Parsed with StringUtil.parseDouble. On the OK path the text has already passed
		// SwingUtil.checkDouble in checkValid.
		return StringUtil.parseDouble(jTextFieldDistance01.getText());
	}

	/**
	 * 選んだ点をリストアップする の場合true
	 * @return boolean
	 */
	boolean isLisutupAppend() {
		return jCheckBoxLisutupAppend.isSelected();
	}

	/**
	 * 元のLASに記録されている文字列 の場合true
	 * @return boolean
	 */
	boolean isGenerationSoftwareOpen() {
		// There is no getter for the other button. Callers treat false here as the other choice.
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * LASファイルの出力フォルダ
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing check, so only one warning appears. Both input folders, the
		// margin and the output folder must pass. The range file path and the checkboxes are not
		// checked.
		if (!SwingUtil.checkString(menuName, "LASファイルの入力フォルダ 1", jTextFieldOpenLas0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LASファイルの入力フォルダ 2", jTextFieldOpenLas1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "図郭から外側へ広げる距離(メートル)", jTextFieldDistance01)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LASファイルの出力フォルダ", jTextFieldSaveLas)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (900, 400) sized 800x600, a dialog of 400x300 and a 1366x768 screen
		// give (1100, 550) after centering. x is clamped to min(1100, 966) = 966 and y to min(550,
		// 468) = 468. A dialog larger than the screen gets a negative bound, and max pins it to 0.
		// Call after pack.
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
		// A failed check leaves the dialog open and writes no settings.
		if (!checkValid()) {
			return;
		}
		// The values are stored in the default settings file before closing, so the next
		// construction with a null file restores them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel skips both validation and saving, so the default settings file keeps its earlier
		// values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result writes nothing. Otherwise all controls are stored into the chosen file,
		// and the default settings file is not touched.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null result changes nothing. Otherwise the controls take the values from the chosen
		// file, and the dialog keeps its current size.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
