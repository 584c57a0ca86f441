/*
 * Builds a modal dialog that gathers settings for turning TIN text input into elevation TIFF and
 * KML output. The settings are the input path, an optional sheet CSV, DXF and shapefile ranges,
 * the plane rectangular coordinate system, the sampling pitch and the output paths. The
 * constructor lays out the widgets in jbInit, fills them from stored settings through updateIni,
 * then packs the window. A caller can clear the result with initialize, place the dialog with
 * setLocationToCenter and, once the modal dialog closes, read isOK and the getters. OK validates
 * the form, writes it to the default settings store and closes; the two settings buttons read or
 * write a chosen file through the same updateIni.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * TIN(.txt)からTIFF(標高) のダイアログ
 */
class TINTxtToTifElev0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit, to the settings-file choosers and to every validation check, and used
	 * as the title prefix.
	 */
	private String menuName;
	/**
	 * Used only when building DialogInit, together with menuName.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that parents every file chooser, and the land report passed when
	 * reading or saving a chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, and only after validation and saving succeed; Cancel
	 * and initialize clear it. Closing by the window frame runs neither, so the flag keeps its
	 * previous value.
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
	private final JTextField jTextFieldOpenCsvSheet = new JTextField();
	private final JButton jButtonOpenCsvSheet = new JButton("選択...");
	private final JPanel jPanelOpenCsvSheet = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	/**
	 * Its zero-based selection is turned into a one-based number by getCoordSystemNumber.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JCheckBox jCheckBoxSamplingBaze0 = new JCheckBox("ピッチの倍数の位置でサンプリングする(しない場合はピッチの中心)");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSavePostfix = new JTextField();
	private final JPanel jPanelSavePostfix = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TINTxtToTifElev0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the layout is only printed; construction still goes on, so the
		// dialog opens with whatever was added before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values override the defaults set there, such as pitch
		// 1.0 and the Folder radio. A null file reads the default store.
		updateIni(true, file);
		// Sizes the window to the laid-out and already-filled components; setLocationToCenter
		// relies on this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until dispose, and isOK can be read right
		// after it returns.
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
				DialogHelp.processHelp("TINTxtToTifElev0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows, one each for the input, sampling and output sections.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		// Both radios join one ButtonGroup so File and Folder exclude each other; Folder starts
		// selected.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder choice is read when the button is clicked, so the chooser
				// matches whichever mode is current at that moment.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvSheet.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvSheet.add(new JLabel("処理する図郭を指定するCSV(フォルダの場合、省略可) "), BorderLayout.WEST);
		jPanelOpenCsvSheet.add(jTextFieldOpenCsvSheet, BorderLayout.CENTER);
		jPanelOpenCsvSheet.add(jButtonOpenCsvSheet, BorderLayout.EAST);
		jButtonOpenCsvSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes true in the slot where the TIN chooser passes the File selection, so the
				// CSV, DXF and shapefile choosers act as in File mode whatever radio is chosen.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("範囲指定のTINのDXF(省略可) "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲指定のポリゴンのシェープ(省略可) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		// SwingUtil fills the list, and its item order defines the number that
		// getCoordSystemNumber reports.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: mode, TIN, CSV, DXF, shapefile and coordinate system.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenCsvSheet);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// Default pitch and checkbox state, both overwritten when updateIni reads stored values.
		jTextFieldSamplingPitch.setText("1.0");
		jCheckBoxSamplingBaze0.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jCheckBoxSamplingBaze0);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("TIFF(標高) "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the TIN chooser, the TIFF and KML choosers follow the File/Folder mode at
				// click time.
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSavePostfix.setLayout(new BorderLayout(0, 0));
		jPanelSavePostfix.add(new JLabel("フォルダの場合のファイル名の後ろに付ける文字 "), BorderLayout.WEST);
		jPanelSavePostfix.add(jTextFieldSavePostfix, BorderLayout.CENTER);
		jTextFieldSavePostfix.setText("");
		// The border text states that a blank output field means that output is skipped, which is
		// why checkValid does not require either path.
		jPanelSection2.setBorder(new TitledBorder(null, "出力(フォルダを選んだ場合はフォルダ、空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTif);
		jPanelSection2.add(jPanelSaveKml);
		jPanelSection2.add(jPanelSavePostfix);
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
		// A new DialogInit is created on every call and identified by menuName and
		// classNameAction, so every read and write for this dialog goes to the same named
		// settings.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the store is loaded before the per-component calls so they have values to
		// apply. A chosen file is read together with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string key pairs a component with its stored value. The same list serves both
		// directions, so a key must stay identical for saved values to come back.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvSheet, "jTextFieldOpenCsvSheet", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxSamplingBaze0, "jCheckBoxSamplingBaze0", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSavePostfix, "jTextFieldSavePostfix", isRead);
		// When writing, the store is saved only after every component has been visited, so the
		// file holds the whole current form.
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
		// Clears the result flag so that a reused instance does not keep a true left by an earlier
		// OK.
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
		// The radios share a group, so false here means Folder mode.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 処理する図郭を指定するCSV(フォルダの場合、省略可)
	 * @return String
	 */
	String getOpenCsvSheet() {
		return jTextFieldOpenCsvSheet.getText();
	}

	/**
	 * 範囲指定のTINのDXF(省略可)
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 範囲指定のポリゴンのシェープ(省略可)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based index to a one-based system number: the first item gives 1 and
		// the tenth gives 10. With nothing selected the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングピッチ(m)
	 * @return double
	 */
	double getSamplingPitch() {
		// Parses the raw text each time it is called; for example "0.5" gives 0.5. The value has
		// been checked as positive only if OK was pressed.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * ピッチの倍数の位置でサンプリングする(しない場合はピッチの中心) の場合true
	 * @return boolean
	 */
	boolean isSamplingBaze0() {
		// Unchecked selects the alternative named in the label, sampling at the pitch centre.
		return jCheckBoxSamplingBaze0.isSelected();
	}

	/**
	 * TIFF(標高)
	 * @return String
	 */
	String getSaveTif() {
		// May be blank, which per the section title means no TIFF output.
		return jTextFieldSaveTif.getText();
	}

	/**
	 * KML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * フォルダの場合のファイル名の後ろに付ける文字
	 * @return String
	 */
	String getSavePostfix() {
		return jTextFieldSavePostfix.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the TIN path and the pitch are required; CSV, DXF, shapefile and both outputs may
		// stay blank. Checking stops at the first failure.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)", jTextFieldOpenTxt)) {
			return false;
		}
		// The pitch must parse as a positive number, so "0" or "-1" is rejected.
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(m)", jTextFieldSamplingPitch)) {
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
		// Centres the dialog on the parent using integer division. Example: parent at (100,50)
		// sized 800x600 with the dialog 400x300 moves by (200,150) to (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog stays on screen. Example: a dialog of 400x300 centred on a parent
		// of 300x200 at (0,0) starts at (-50,-50) and is clamped to (0,0); on a 1920-wide screen x
		// is capped at 1520.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// Writes the current values to the default store, so the next construction reads them
		// back.
		updateIni(false, null);
		// Set before dispose so the flag is ready when the blocked caller resumes.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without saving, so the default store keeps its earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes to a chosen file only; when no file comes back, nothing is written and the dialog
		// stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads a chosen file into the form without touching the default store or closing the
		// dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
