/*
 * Builds a modal Swing dialog that collects the options for making KML or KMZ output from images
 * that carry a world file in plane rectangular coordinates: file or folder input, the image path,
 * the coordinate system number, the output extension, a visibility setting and the output folder.
 * updateIni moves every option between the widgets and a DialogInit settings store in both
 * directions. The constructor uses it to restore settings, OK uses it to save them, and the two
 * settings buttons use it to save or load a chosen file. Once the modal dialog has closed, the
 * caller reads isOK and the getters.
 */
package ixdefen.main.kml;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/** ワールドファイルからKMLを生成 ダイアログ */
class KMLFromWorldFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the parent frame for the file choosers and the report sink used when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation passes. Cancel and
	 * initialize reset it to false, and closing through the window frame leaves it as it was.
	 */
	private boolean isOK;

	/**
	 * menuName and classNameAction together key the DialogInit store, so two dialogs built with
	 * different names keep separate settings; menuName also titles the dialog and is passed to
	 * validation.
	 */
	private String menuName;
	private String classNameAction;

	/**
	 * SwingUtil fills this in the constructor; getCoordSystemNumber turns its zero-based index
	 * into a one-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenPng = new JTextField();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenPng = new JButton();
	private final JPanel jPanelOpenPng = new JPanel();
	private final BorderLayout bl_jPanelOpenPng = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelSaveExtension = new JPanel();
	private final JRadioButton jRadioButtonSaveExtensionKml = new JRadioButton("kml");
	private final JRadioButton jRadioButtonSaveExtensionKmz = new JRadioButton("kmz");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelVisibility = new JPanel();
	private final JRadioButton jRadioButtonVisibility1 = new JRadioButton("visibility = 1 表示");
	private final JRadioButton jRadioButtonVisibility0 = new JRadioButton("visibility = 0 非表示");
	private final ButtonGroup buttonGroupVisibility = new ButtonGroup();

	/** コンストラクタ ダイアログ構築 */
	KMLFromWorldFile0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// A failure while building the GUI is only printed, so construction continues with
			// whatever widgets were already set up.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo is filled before updateIni runs, so a stored selection is applied to a list
		// that already has its items.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// ini
		updateIni(true, iniFile);
	}

	/** GUI設定 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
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
		// The dialog is modal, so the caller's setVisible(true) returns only after OK or Cancel
		// disposes it or the window is closed.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jTextFieldOpenPng.setHorizontalAlignment(JTextField.LEFT);

		jButtonOpenPng.setText("選択...");
		jButtonOpenPng.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder radio state is read at click time, so changing it changes
				// what the next chooser call receives.
				DialogOpen.selectOpenAny(//
						jRadioButtonFileOrFolderFile.isSelected(),//
						jTextFieldOpenPng, appMediator.getLandFrame());
			}
		});

		// Seven rows, one for each component added below in this order: file-or-folder choice,
		// image path, coordinate system, an empty spacer label, extension, visibility and output
		// folder.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode, kml and visibility 1 are only the starting defaults; the constructor's
		// updateIni call can overwrite them from stored settings.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jPanelOpenPng.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "画像ファイル（入力）ワールドファイル（平面直角座標系）がある画像", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenPng.setLayout(bl_jPanelOpenPng);
		jPanelOpenPng.add(jTextFieldOpenPng, BorderLayout.CENTER);
		jPanelOpenPng.add(jButtonOpenPng, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenPng);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);

		jPanelSaveExtension.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
				0)));
		jPanelCenter.add(jPanelSaveExtension);
		jPanelSaveExtension.setLayout(new GridLayout(0, 2, 0, 0));

		// Both extension buttons share one group, so choosing one deselects the other; the same
		// holds for the file-or-folder and visibility pairs.
		buttonGroupMethod.add(jRadioButtonSaveExtensionKml);
		jRadioButtonSaveExtensionKml.setSelected(true);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionKml);

		buttonGroupMethod.add(jRadioButtonSaveExtensionKmz);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionKmz);

		jPanelVisibility.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVisibility);
		jPanelVisibility.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupVisibility.add(jRadioButtonVisibility1);
		jRadioButtonVisibility1.setSelected(true);
		jPanelVisibility.add(jRadioButtonVisibility1);

		buttonGroupVisibility.add(jRadioButtonVisibility0);
		jPanelVisibility.add(jRadioButtonVisibility0);

		JPanel jPanelSaveKml = new JPanel();
		jPanelSaveKml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "KML・KMZファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());

		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);

		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("KMLFromWorldFile0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

	}

	/** DialogInitとのI/O共通化 */
	void updateIni(boolean isInput, File iniFile) {
		// A new DialogInit is made on every call, so loads and saves share nothing except what is
		// in the settings file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// On input the settings are read before any widget is loaded. On output every widget is
		// written to the store before the save below. Moving the read or the save out of this
		// order would load stale values or save nothing new.
		if (isInput) {
			// A null iniFile uses DialogInit's no-argument read and save; a chosen file is used by
			// its absolute path, with the application report.
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key is the field's own name. Renaming a key leaves settings stored under the old
		// key unrestored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInput);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInput);
		dialogInit.updateIni(jTextFieldOpenPng, "jTextFieldOpenPng", isInput);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isInput);
		dialogInit.updateIni(jRadioButtonSaveExtensionKml, "jRadioButtonSaveExtensionKml", isInput);
		dialogInit.updateIni(jRadioButtonSaveExtensionKmz, "jRadioButtonSaveExtensionKmz", isInput);
		dialogInit.updateIni(jRadioButtonVisibility1, "jRadioButtonVisibility1", isInput);
		dialogInit.updateIni(jRadioButtonVisibility0, "jRadioButtonVisibility0", isInput);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isInput);

		if (!isInput) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {

	}

	/** 初期化 */
	void initialize() {
		isOK = false;
	}

	/** 妥当性チェック */
	private boolean checkValid() {
		// Only the image path field is validated; when checkString rejects it, false keeps the
		// dialog open.
		if (!SwingUtil.checkString(menuName, "KMZファイル入力フォルダ", jTextFieldOpenPng)) {
			return false;
		}
		return true;
	}

	/** OKか */
	boolean isOK() {
		return isOK;
	}

	// 入力ファイル指定かフォルダ指定か
	/** ファイル指定か。フォルダ指定の場合はfalseを返す */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/** 画像ファイル（入力） */
	String getOpenPng() {
		return jTextFieldOpenPng.getText();
	}

	/** 平面直角座標系番号 */
	int getCoordSystemNumber() {
		// Index 0 gives system 1 and index 8 gives 9; with no selection getSelectedIndex returns
		// -1, which yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** 保存拡張子が.kmlか。保存拡張子が.kmz の場合はfalseを返す */
	boolean isSaveExtensionKml() {
		return jRadioButtonSaveExtensionKml.isSelected();
	}

	/** 保存拡張子が.kmzか */
	boolean isSaveExtensionKmz() {
		return jRadioButtonSaveExtensionKmz.isSelected();
	}

	/** visibility = 1 表示か */
	boolean isVisibility1() {
		return jRadioButtonVisibility1.isSelected();
	}

	/** visibility = 0 非表示か */
	boolean isVisibility0() {
		return jRadioButtonVisibility0.isSelected();
	}

	/** KML・KMZファイル（出力フォルダ） */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/** ダイアログを中央に */
	void setLocationToCenter(JFrame jFrame) {
		// Centres the dialog over the frame, then clamps it onto the screen. Example: frame at
		// (100,50) sized 800x600 and dialog 400x300 gives a shift of (200,150), so the dialog
		// lands at (300,200).
		Dimension dialogSize = this.getSize();
		Dimension frameSize = jFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point location = jFrame.getLocation();
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// The clamp keeps the dialog's right and bottom edges on screen, and max(0, …) wins when
		// the dialog is larger than the screen, pinning it to the top-left corner.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		this.setLocation(location.x, location.y);
	}

	/** ボタンＯＫ押された */
	private void processButtonOk() {
		// 妥当性チェック
		if (!checkValid()) {
			return;
		}

		// The current options are saved with the no-argument save, which matches the no-argument
		// read the constructor does when iniFile is null.
		updateIni(false, null);

		// ＯＫ
		isOK = true;
		dispose();
	}

	/** ボタンキャンセル押された */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/** 設定を出力 */
	private void processButtonInitSave() {
		// A null return means no file was picked, and nothing is written.
		File iniFile = DialogInit.getFileSave(menuName, this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	/** 設定を入力 */
	private void processButtonInitOpen() {
		// A null return leaves every widget unchanged.
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if (iniFile != null) {
			updateIni(true, iniFile);
		}
	}
}
