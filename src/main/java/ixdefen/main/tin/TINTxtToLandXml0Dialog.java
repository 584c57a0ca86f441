/*
 * Collects the settings for converting TIN text, either one file or a whole folder, into LandXML.
 * These are the input path, the schema version, the date and time strings, the surface name and
 * the output path. The constructor builds the modal form in jbInit, overlays stored values through
 * updateIni and packs. The caller then reads the package-private getters once the dialog has
 * closed and isOK is true. OK requires all five text fields to pass SwingUtil.checkString and
 * saves the settings to the default store before closing. The file-or-folder radio choice is read
 * again each time a chooser button is clicked, so it governs both the input and output pickers.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * TIN(.txt)からLandXML(TIN) のダイアログ
 */
class TINTxtToLandXml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Written only by initialize, OK and Cancel. Closing the window any other way leaves whatever
	 * value it held before.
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
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupSchemaVersion = new ButtonGroup();
	private final JPanel jPanelSchemaVersion = new JPanel();
	private final JRadioButton jRadioButtonSchemaVersion10 = new JRadioButton("1.0");
	private final JRadioButton jRadioButtonSchemaVersion11 = new JRadioButton("1.1");
	private final JRadioButton jRadioButtonSchemaVersion12 = new JRadioButton("1.2");
	private final JTextField jTextFieldStringDate = new JTextField();
	private final JPanel jPanelStringDate = new JPanel();
	private final JTextField jTextFieldStringTime = new JTextField();
	private final JPanel jPanelStringTime = new JPanel();
	private final JTextField jTextFieldSurfaceName = new JTextField();
	private final JPanel jPanelSurfaceName = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveXml = new JTextField();
	private final JButton jButtonSaveXml = new JButton("選択...");
	private final JPanel jPanelSaveXml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToLandXml0Dialog(String menuName, AppMediator appMediator) {
		// Unlike the incline dialog, the title is just the menu name, and DialogInit is built
		// without a class name.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A build failure is only printed, and the constructor still goes on to load settings
			// and pack.
			exc.printStackTrace();
		}
		// Runs after jbInit, so the date, time and surface-name defaults set there are replaced by
		// any stored values. With a null file it reads the default settings store.
		updateIni(true, null);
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
				// The help key is the class name written as a literal.
				DialogHelp.processHelp("TINTxtToLandXml0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One Date instance feeds both fields so that the date and the time describe the same
		// moment. HH formats the hour on a 24-hour clock.
		Date now = new Date();
		jTextFieldStringDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(now));
		jTextFieldStringTime.setText(new SimpleDateFormat("HH:mm:ss").format(now));
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default, so both choosers start in folder mode unless a stored
		// setting selects File.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is whether File is selected at click time. Switching the
				// radio button after a path has been picked does not change the text already in
				// the field.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the file-or-folder choice above the input path.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelSchemaVersion.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion10);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion10);
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion11);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion11);
		buttonGroupSchemaVersion.add(jRadioButtonSchemaVersion12);
		jPanelSchemaVersion.add(jRadioButtonSchemaVersion12);
		// Having 1.2 selected by default means exactly one schema button is always on, which is
		// why checkValid does not check the version.
		jRadioButtonSchemaVersion12.setSelected(true);
		// Inserting at index 0 places the label before the three version buttons in the single
		// row.
		jPanelSchemaVersion.add(new JLabel("スキーマのバージョン "), 0);
		jPanelStringDate.setLayout(new BorderLayout(0, 0));
		jPanelStringDate.add(new JLabel("日付(yyyy-MM-dd) "), BorderLayout.WEST);
		jPanelStringDate.add(jTextFieldStringDate, BorderLayout.CENTER);
		jPanelStringTime.setLayout(new BorderLayout(0, 0));
		jPanelStringTime.add(new JLabel("時刻(HH:mm:ss) "), BorderLayout.WEST);
		jPanelStringTime.add(jTextFieldStringTime, BorderLayout.CENTER);
		jPanelSurfaceName.setLayout(new BorderLayout(0, 0));
		jPanelSurfaceName.add(new JLabel("サーフェスの名前 "), BorderLayout.WEST);
		jPanelSurfaceName.add(jTextFieldSurfaceName, BorderLayout.CENTER);
		// The default surface name already passes the non-empty check in checkValid.
		jTextFieldSurfaceName.setText("TIN");
		jPanelSection1.setBorder(new TitledBorder(null, "LandXML", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSchemaVersion);
		jPanelSection1.add(jPanelStringDate);
		jPanelSection1.add(jPanelStringTime);
		jPanelSection1.add(jPanelSurfaceName);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveXml.setLayout(new BorderLayout(0, 0));
		jPanelSaveXml.add(new JLabel("LandXML(.xml) "), BorderLayout.WEST);
		jPanelSaveXml.add(jTextFieldSaveXml, BorderLayout.CENTER);
		jPanelSaveXml.add(jButtonSaveXml, BorderLayout.EAST);
		jButtonSaveXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same File flag as the input chooser, so the output is picked as a file
				// in file mode and as a folder in folder mode. The section border says the same.
				DialogSave.selectSaveXml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveXml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(フォルダを選んだ場合はフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveXml);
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
		// A new DialogInit is made on each call. Reading happens before the per-control calls and
		// saving after them.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both buttons of each radio group are stored under their own key, and each key matches
		// its field name. Renaming a key loses the value saved earlier.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion10, "jRadioButtonSchemaVersion10", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion11, "jRadioButtonSchemaVersion11", isRead);
		dialogInit.updateIni(jRadioButtonSchemaVersion12, "jRadioButtonSchemaVersion12", isRead);
		dialogInit.updateIni(jTextFieldStringDate, "jTextFieldStringDate", isRead);
		dialogInit.updateIni(jTextFieldStringTime, "jTextFieldStringTime", isRead);
		dialogInit.updateIni(jTextFieldSurfaceName, "jTextFieldSurfaceName", isRead);
		dialogInit.updateIni(jTextFieldSaveXml, "jTextFieldSaveXml", isRead);
		// Only writes reach here. A null file means the default store that the constructor reads.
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
		// Call before reuse so that an OK from an earlier showing is not reported after a close
		// without a button press.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// False means folder mode, which is the default chosen in jbInit.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)
	 * @return String
	 */
	String getOpenTxt() {
		// Holds a file path or a folder path, depending on isFileOrFolderFile.
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 1.0 の場合true
	 * @return boolean
	 */
	boolean isSchemaVersion10() {
		// Exactly one of the three version getters is true, because the buttons share a group and
		// 1.2 starts selected.
		return jRadioButtonSchemaVersion10.isSelected();
	}

	/**
	 * 1.1 の場合true
	 * @return boolean
	 */
	boolean isSchemaVersion11() {
		return jRadioButtonSchemaVersion11.isSelected();
	}

	/**
	 * 1.2 の場合true
	 * @return boolean
	 */
	boolean isSchemaVersion12() {
		return jRadioButtonSchemaVersion12.isSelected();
	}

	/**
	 * 日付(yyyy-MM-dd)
	 * @return String
	 */
	String getStringDate() {
		// Returned as typed. Only non-emptiness is checked, so text that does not follow the
		// yyyy-MM-dd shown in the label is passed through unchanged.
		return jTextFieldStringDate.getText();
	}

	/**
	 * 時刻(HH:mm:ss)
	 * @return String
	 */
	String getStringTime() {
		// Like the date, this is returned verbatim, and the HH:mm:ss pattern is not enforced.
		return jTextFieldStringTime.getText();
	}

	/**
	 * サーフェスの名前
	 * @return String
	 */
	String getSurfaceName() {
		return jTextFieldSurfaceName.getText();
	}

	/**
	 * LandXML(.xml)
	 * @return String
	 */
	String getSaveXml() {
		// A file path in file mode or a folder path in folder mode. It is required by checkValid,
		// unlike the optional outputs of the incline dialog.
		return jTextFieldSaveXml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in the order of the form. The first field that fails shows its warning
		// and the rest are skipped.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "日付(yyyy-MM-dd)", jTextFieldStringDate)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "時刻(HH:mm:ss)", jTextFieldStringTime)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "サーフェスの名前", jTextFieldSurfaceName)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LandXML(.xml)", jTextFieldSaveXml)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Expects the dialog to have been packed so that getSize gives its real size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// The Point from getLocation is a new object, so the parent does not move. A 400x300
		// dialog over an 800x600 parent at (0,0) is placed at (200,150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each coordinate into the screen, with 0 winning when the dialog is larger than
		// the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is left unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved to the default store only after validation succeeds, so a rejected
		// form never overwrites them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the next construction reloads the previous settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// No validation runs here, so settings with blank fields can be saved. A null file result
		// skips the save.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Overwrites every bound control from the chosen file, and nothing changes when the result
		// is null.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
