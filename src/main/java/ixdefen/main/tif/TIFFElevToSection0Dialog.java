/*
 * Builds a modal dialog that collects the settings for taking cross-sections from elevation TIFFs
 * along DXF section lines. The inputs are a DXF file or folder, a TIFF folder and a plane
 * rectangular coordinate system number, and the optional outputs are CSV, 2D DXF, 3D DXF, SIMA and
 * KML paths. The constructor lays out the controls in jbInit, loads the default settings through
 * updateIni and then packs. The File/Folder radio choice is passed to the DXF input selector and
 * to every output selector, so it changes how those paths are picked. OK validates only the two
 * inputs, saves the form to the default settings, sets isOK and disposes. The caller checks isOK
 * and then reads the getters.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

/**
 * TIFF(標高)から断面(DXFの断面線) の ダイアログ
 */
class TIFFElevToSection0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the warning title in checkValid, as the key of the DialogInit that stores this
	 * dialog's settings, and by the settings-file pickers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after checkValid passes. Cancel and
	 * initialize set it to false. Call initialize before showing the same instance again, so an
	 * earlier OK does not carry over.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveDxf2D = new JTextField();
	private final JButton jButtonSaveDxf2D = new JButton("選択...");
	private final JPanel jPanelSaveDxf2D = new JPanel();
	private final JTextField jTextFieldSaveDxf3D = new JTextField();
	private final JButton jButtonSaveDxf3D = new JButton("選択...");
	private final JPanel jPanelSaveDxf3D = new JPanel();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton("選択...");
	private final JPanel jPanelSaveSim = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TIFFElevToSection0Dialog(String menuName, AppMediator appMediator) {
		// Unlike the batch variants, this constructor takes no settings file, so it always starts
		// from the default settings.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A failure while building the components is only printed. Construction goes on, so
			// settings are still loaded and the dialog is still packed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit, so the defaults set there (File selected, combo index 8) are
		// replaced by any saved values. Packing comes after it, so preferred sizes reflect the
		// loaded paths.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// closed, after which isOK can be read.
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
				DialogHelp.processHelp("TIFFElevToSection0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Rows 1 and 0 columns give a single row that adds a column for each component added.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		// Putting both radio buttons in one ButtonGroup keeps exactly one of them selected. File
		// is the starting choice.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Adding at index 0 places the label before the two radio buttons, even though it is added
		// last.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("断面線(DXF)のファイルまたはフォルダ "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder choice is read when the button is pressed, not when the listener
				// is registered, so changing the radio button later still takes effect.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is fixed at false here, so the File/Folder choice does not
				// affect how the TIFF input is picked.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// This must come after the combo is filled. Because getCoordSystemNumber adds 1 to the
		// index, this default yields system number 9.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the File/Folder choice, the DXF input, the TIFF folder and the coordinate
		// system.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("断面のCSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the other output selectors, this one receives the current File/Folder
				// choice, so output paths are picked in the same mode as the DXF input.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf2D.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf2D.add(new JLabel("断面図(2次元DXF) "), BorderLayout.WEST);
		jPanelSaveDxf2D.add(jTextFieldSaveDxf2D, BorderLayout.CENTER);
		jPanelSaveDxf2D.add(jButtonSaveDxf2D, BorderLayout.EAST);
		jButtonSaveDxf2D.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The 2D and 3D DXF outputs both use selectSaveDxf and differ only in the text
				// field they receive.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf2D, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf3D.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf3D.add(new JLabel("断面線(3次元DXF) "), BorderLayout.WEST);
		jPanelSaveDxf3D.add(jTextFieldSaveDxf3D, BorderLayout.CENTER);
		jPanelSaveDxf3D.add(jButtonSaveDxf3D, BorderLayout.EAST);
		jButtonSaveDxf3D.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf3D, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelSaveSim.add(new JLabel("断面(SIMA) "), BorderLayout.WEST);
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
		jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveSim, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("断面線(KML) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// None of the five output fields is validated, so any of them may be left blank, as this
		// section title allows.
		jPanelSection1.setBorder(new TitledBorder(null, "出力(空白は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one for each output: CSV, 2D DXF, 3D DXF, SIMA, KML.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv);
		jPanelSection1.add(jPanelSaveDxf2D);
		jPanelSection1.add(jPanelSaveDxf3D);
		jPanelSection1.add(jPanelSaveSim);
		jPanelSection1.add(jPanelSaveKml);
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
		// A new DialogInit is built on every call from menuName alone, so nothing is kept between
		// one read or write and the next.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings. Otherwise the file is read by its absolute
			// path, and the land report from appMediator is passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored under their own keys. The ButtonGroup keeps only one of
		// them selected after a read.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		// Each control is keyed by its field name, and one call serves both read and write. If a
		// key is renamed, values saved under the old key are no longer restored. The combo
		// overload takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf2D, "jTextFieldSaveDxf2D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf3D, "jTextFieldSaveDxf3D", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Saving comes after every control has been copied, so the written settings cover the
		// whole form.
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
		// This follows the File radio button alone. Because the two buttons share a group, false
		// means Folder is selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 断面線(DXF)のファイルまたはフォルダ
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * TIFF(標高)のフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to 1, so the result is a 1-based system number. With the default index 8 it
		// returns 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 断面のCSV
	 * @return String
	 */
	String getSaveCsv() {
		// Returns the text as typed, which may be empty, since checkValid does not check outputs.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 断面図(2次元DXF)
	 * @return String
	 */
	String getSaveDxf2D() {
		return jTextFieldSaveDxf2D.getText();
	}

	/**
	 * 断面線(3次元DXF)
	 * @return String
	 */
	String getSaveDxf3D() {
		return jTextFieldSaveDxf3D.getText();
	}

	/**
	 * 断面(SIMA)
	 * @return String
	 */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/**
	 * 断面線(KML)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure, so at most one warning appears. The TIFF folder is
		// checked only once the DXF input passes.
		if (!SwingUtil.checkString(menuName, "断面線(DXF)のファイルまたはフォルダ", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIFF(標高)のフォルダ", jTextFieldOpenTif)) {
			return false;
		}
		// Reaching here means both inputs passed. The coordinate system and the outputs need no
		// check.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call this after pack, so that getSize returns the laid-out size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100,50) sized 800x600 and a dialog sized 400x300 move the point by
		// (200,150), to (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// This clamps the dialog onto the screen. On a 1920-wide screen a 400-wide dialog gets at
		// most x=1520. If the dialog is larger than the screen, the negative min is raised to 0,
		// which keeps the top-left corner visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// The form is saved to the default settings before closing, so the next time the dialog is
		// opened it shows these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The values typed so far are not saved when the dialog is cancelled.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If getFileSave returns null, nothing is written.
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
			// Loading replaces every listed control, including the File/Folder choice. The dialog
			// is not re-packed afterwards.
			updateIni(true, file);
		}
	}
}
