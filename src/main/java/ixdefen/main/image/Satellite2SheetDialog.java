/*
 * Collects the settings for cutting satellite images into per-sheet files. The inputs are a folder
 * of TIFF and CSV images and a plane rectangular coordinate system number. The outputs are an
 * output folder, a sheet scale and an output image size in pixels. An optional TIN section adds an
 * elevation (MEM) folder and a margin around each sheet. jbInit builds the widgets and defaults,
 * updateIni then loads the default settings file, and pack sizes the modal dialog. OK runs
 * checkValid, saves the settings and sets isOK before disposing, and Cancel clears isOK. The
 * caller reads isOK and then the getters, two of which turn combo selections into numbers.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 * 衛星画像から図郭別ファイル作成 のダイアログ
 */
class Satellite2SheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK has passed checkValid and saved the settings; Cancel and initialize clear
	 * it.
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
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveFolder = new JTextField();
	private final JButton jButtonSaveFolder = new JButton("選択...");
	private final JPanel jPanelSaveFolder = new JPanel();
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JTextField jTextFieldImageSize = new JTextField();
	private final JPanel jPanelImageSize = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSaveTin = new JCheckBox("図郭別のTINを保存する");
	private final JTextField jTextFieldOpenMem = new JTextField();
	private final JButton jButtonOpenMem = new JButton("選択...");
	private final JPanel jPanelOpenMem = new JPanel();
	private final JTextField jTextFieldOffset = new JTextField();
	private final JPanel jPanelOffset = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	Satellite2SheetDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed, and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values are applied after the defaults set in jbInit, such as scale 2500, size
		// 1000 and margin 100, so any value the read supplies replaces them.
		updateIni(true, null);
		// Packed after loading; setLocationToCenter depends on the resulting size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
		// dialog.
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
				DialogHelp.processHelp("Satellite2SheetDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: input, output and the optional TIN section.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("衛星画像(TIFFとCSV)入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// The combo is filled by a shared helper, and getCoordNumber relies on its order, turning
		// the zero-based index into a one-based number.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveFolder.setLayout(new BorderLayout(0, 0));
		jPanelSaveFolder.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveFolder.add(jTextFieldSaveFolder, BorderLayout.CENTER);
		jPanelSaveFolder.add(jButtonSaveFolder, BorderLayout.EAST);
		jButtonSaveFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveFolder, appMediator.getLandFrame());
			}
		});
		// Scales are stored as strings, and getMapLevel parses the selected one back into an int.
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		// Index 2 makes "2500" the default scale.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("図郭の縮尺 "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jPanelImageSize.setLayout(new BorderLayout(0, 0));
		jPanelImageSize.add(new JLabel("画像の大きさ(画素数) "), BorderLayout.WEST);
		jPanelImageSize.add(jTextFieldImageSize, BorderLayout.CENTER);
		// Default output size of 1000 pixels, which checkValid requires to be a positive int.
		jTextFieldImageSize.setText("1000");
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSaveFolder);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelImageSize);
		jPanelCenter.add(jPanelSection1);
		jPanelOpenMem.setLayout(new BorderLayout(0, 0));
		jPanelOpenMem.add(new JLabel("標高(MEM)入力フォルダ "), BorderLayout.WEST);
		jPanelOpenMem.add(jTextFieldOpenMem, BorderLayout.CENTER);
		jPanelOpenMem.add(jButtonOpenMem, BorderLayout.EAST);
		jButtonOpenMem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenMem(false, jTextFieldOpenMem, appMediator.getLandFrame());
			}
		});
		jPanelOffset.setLayout(new BorderLayout(0, 0));
		jPanelOffset.add(new JLabel("図郭の周りに含める幅(m) "), BorderLayout.WEST);
		jPanelOffset.add(jTextFieldOffset, BorderLayout.CENTER);
		// Default margin of 100 m around each sheet.
		jTextFieldOffset.setText("100");
		jPanelSection2.setBorder(new TitledBorder(null, "TIN(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSaveTin);
		jPanelSection2.add(jPanelOpenMem);
		jPanelSection2.add(jPanelOffset);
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
		// One DialogInit per call, keyed by the menu name; the file is read before the per-field
		// calls and saved after them, so one sequence serves both directions.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveFolder, "jTextFieldSaveFolder", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		dialogInit.updateIni(jTextFieldImageSize, "jTextFieldImageSize", isRead);
		// The TIN checkbox is stored along with the text fields, so the optional section comes
		// back as the user last left it.
		dialogInit.updateIni(jCheckBoxSaveTin, "jCheckBoxSaveTin", isRead);
		dialogInit.updateIni(jTextFieldOpenMem, "jTextFieldOpenMem", isRead);
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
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
		// Call before showing this instance again so that an earlier OK does not carry over.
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
	 * 衛星画像(TIFFとCSV)入力フォルダ
	 * @return String
	 */
	String getFolderOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Converts the zero-based combo index to a number: index 0 gives 1, and index 8 gives 9.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getFolderSave() {
		return jTextFieldSaveFolder.getText();
	}

	/**
	 * 画像の大きさ(画素数)
	 * @return int
	 */
	int getImageSize() {
		// Parses the raw text; it is known to be a positive int only after OK has succeeded.
		return StringUtil.parseInt(jTextFieldImageSize.getText());
	}

	/**
	 * 図郭別のTINを保存する の場合true
	 * @return boolean
	 */
	boolean isSaveTin() {
		// When this is false, the MEM folder and the margin are still returned by their getters
		// but are not needed by validation.
		return jCheckBoxSaveTin.isSelected();
	}

	/**
	 * 標高(MEM)入力フォルダ
	 * @return String
	 */
	String getFolderOpenMem() {
		return jTextFieldOpenMem.getText();
	}

	/**
	 * 図郭の周りに含める幅(m)
	 * @return double
	 */
	double getOffset() {
		// Parses the raw margin text; checkValid accepts any number here, including zero or a
		// negative value.
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so at most one warning is shown per
		// click.
		if (!SwingUtil.checkString(menuName, "衛星画像(TIFFとCSV)入力フォルダ", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveFolder)) {
			return false;
		}
		// Image size must be a positive int.
		if (!SwingUtil.checkPositiveInt(menuName, "画像の大きさ(画素数)", jTextFieldImageSize, false)) {
			return false;
		}
		// Only a number is required, not a positive one, and the check runs even when TIN saving
		// is off.
		if (!SwingUtil.checkDouble(menuName, "図郭の周りに含める幅(m)", jTextFieldOffset)) {
			return false;
		}
		// The MEM folder is required only when TIN saving is on; with the box clear, any text in
		// it passes unchecked but is still saved and returned.
		if (jCheckBoxSaveTin.isSelected() && !SwingUtil.checkString(menuName, "標高(MEM)入力フォルダ", jTextFieldOpenMem)) {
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
		// Worked example: a parent at (50, 50) sized 1200x900 and a dialog of 500x500 gives the
		// point (400, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// If the dialog is larger than the screen, the upper bound turns negative and Math.max
		// pins the corner to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and writes nothing.
		if (!checkValid()) {
			return;
		}
		// Saving to the default settings file happens only on an accepted OK.
		updateIni(false, null);
		// Set before dispose so the flag is visible when the modal wait ends.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without writing settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means nothing is saved.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading changes the widget values but does not pack again.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 図郭の縮尺
	 * @return int
	 */
	int getMapLevel() {
		// Parses the selected scale string; for example, "2500" gives 2500. No validation covers
		// this value, and every entry added in jbInit is numeric.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}
}
