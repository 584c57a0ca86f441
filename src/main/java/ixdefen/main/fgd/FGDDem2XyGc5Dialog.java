/*
 * Builds a modal dialog that collects the settings for making a GC5 file from an elevation-model
 * XML folder: the XML folder, a plane rectangular coordinate system, an optional ortho-image
 * folder with its image format, a texture-priority option and the output GC5 path. The constructor
 * lays out the widgets in jbInit and then fills them from stored settings through updateIni, which
 * the save-settings and open-settings buttons also call with a chosen file. OK checks the two
 * required paths, writes the current values back to the default settings, sets isOK and disposes.
 * Cancel only clears isOK. Once the modal show returns, a caller reads isOK and the getters, which
 * read the widgets directly.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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

/**
 * 基盤地図情報の数値標高モデルからGC5作成 の ダイアログ
 */
class FGDDem2XyGc5Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the key for DialogInit and the settings file choosers, and as
	 * the heading of the validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report object passed when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation has passed and the settings are saved.
	 * Cancel and initialize clear it.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField(30);
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JComboBox<String> jComboBoxImageFormat = new JComboBox<String>();
	private final JPanel jPanelImageFormat = new JPanel();
	private final JCheckBox jCheckBoxTexturePriority = new JCheckBox("画像の解像度を優先する(グリッドを細かくする)");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveGc5 = new JTextField(30);
	private final JButton jButtonSaveGc5 = new JButton("選択...");
	private final JPanel jPanelSaveGc5 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyGc5Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must run before updateIni, so that the coordinate-system combo box already holds
		// its items when saved values are applied. pack comes last, so the size is computed from
		// the finished layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A failure in jbInit is only printed. Construction goes on with whatever components
			// were set up before the exception.
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until a button handler
		// disposes the dialog.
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
				DialogHelp.processHelp("FGDDem2XyGc5Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The vertical box stacks the input section above the output section.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報の数値標高モデル(XML)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		// getCoordSystemNumber turns the selected index into a number by adding one, so the item
		// order filled in here defines the numbering.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像のフォルダ(省略可) "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// The first item added to an empty combo box becomes the selection, so tif is chosen until
		// stored settings replace it.
		jComboBoxImageFormat.addItem("tif");
		jComboBoxImageFormat.addItem("jpg");
		jComboBoxImageFormat.addItem("png");
		jPanelImageFormat.setLayout(new BorderLayout(0, 0));
		jPanelImageFormat.add(new JLabel("画像の形式 "), BorderLayout.WEST);
		jPanelImageFormat.add(jComboBoxImageFormat, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each input control added below.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelImageFormat);
		jPanelSection0.add(jCheckBoxTexturePriority);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveGc5.setLayout(new BorderLayout(0, 0));
		jPanelSaveGc5.add(new JLabel("GC5ファイル "), BorderLayout.WEST);
		jPanelSaveGc5.add(jTextFieldSaveGc5, BorderLayout.CENTER);
		jPanelSaveGc5.add(jButtonSaveGc5, BorderLayout.EAST);
		jButtonSaveGc5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGc5(true, jTextFieldSaveGc5, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveGc5);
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
		// A new DialogInit keyed by menuName is built on each call. When reading, the file is
		// loaded before the per-widget calls, so they copy values into the widgets. When writing,
		// the per-widget calls gather values first and the save runs after them.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// With no file the default settings location is used. With a chosen file, its absolute
			// path and the land report are passed.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field name. Renaming a key loses access to values that were saved under
		// the old one.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jComboBoxImageFormat, "jComboBoxImageFormat", null, isRead);
		dialogInit.updateIni(jCheckBoxTexturePriority, "jCheckBoxTexturePriority", isRead);
		dialogInit.updateIni(jTextFieldSaveGc5, "jTextFieldSaveGc5", isRead);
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
		// Clears a result left from an earlier OK, so a reused instance does not report it again.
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
	 * 基盤地図情報の数値標高モデル(XML)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based index into a one-based number, so the first item gives 1. With no
		// selection, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * オルソ画像のフォルダ(省略可)
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 画像の形式
	 * @return String
	 */
	String getImageFormat() {
		// jbInit adds only String items, so the cast matches them. The result is null if nothing
		// is selected.
		return (String) jComboBoxImageFormat.getSelectedItem();
	}

	/**
	 * 画像の解像度を優先する(グリッドを細かくする) の場合true
	 * @return boolean
	 */
	boolean isTexturePriority() {
		return jCheckBoxTexturePriority.isSelected();
	}

	/**
	 * GC5ファイル
	 * @return String
	 */
	String getSaveGc5() {
		return jTextFieldSaveGc5.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the XML folder and the GC5 path are checked; the ortho-image folder is optional.
		// Checking stops at the first failure.
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "GC5ファイル", jTextFieldSaveGc5)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, which the constructor's pack has already set.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres the dialog on the parent. Example: a parent at (100, 50) sized 800x600 and a
		// dialog of 400x300 give an offset of (200, 150), so the dialog starts at (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. With a screen 1920 wide and a dialog 400 wide, the limit is
		// 1520, so an x of 1900 becomes 1520. If the dialog is wider than the screen, the limit is
		// negative and max gives 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation runs first, so invalid input leaves the dialog open and saves nothing.
		if (!checkValid()) {
			return;
		}
		// The values are stored as the default settings, which the next construction reads back,
		// before isOK is set and the window is disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file is returned, nothing is written. Saving leaves the dialog open and isOK
		// unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading replaces the widget values with those from the file and does not close the
			// dialog.
			updateIni(true, file);
		}
	}
}
