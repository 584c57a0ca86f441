/*
 * Runs a modal dialog that gathers the inputs for a point-density grid check: a LAS file or
 * folder, an area file, a plane coordinate system, a cell size, a pass threshold, and optional
 * output shapefiles and CSV. The caller builds it, calls initialize, shows it, and once it closes
 * checks isOK before reading the getters. OK validates the inputs, stores them in the default
 * settings through DialogInit, sets the flag and disposes; Cancel only clears the flag. Save and
 * open settings move every widget to or from a user-chosen file, using the field names as keys.
 * setLocationToCenter places the dialog over the parent frame while keeping it on screen.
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
 * 様式11 点密度検証精度管理表 の ダイアログ
 */
class LASToDensityShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title prefix, as the DialogInit key and as the title of validation
	 * warnings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation passes; initialize, Cancel and
	 * construction leave it false.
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
	/**
	 * Decides whether the LAS path names one file or a folder, and the same choice drives the LAS
	 * chooser mode.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Holds the grid cell size in metres, despite the sampling name.
	 */
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * Cells whose point count is at or above this value pass.
	 */
	private final JTextField jTextFieldThresholdCount = new JTextField();
	private final JPanel jPanelThresholdCount = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * The three shapefile outputs are all cells, passing cells and failing cells; an empty path
	 * means that output is not saved.
	 */
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveShp1 = new JTextField();
	private final JButton jButtonSaveShp1 = new JButton("選択...");
	private final JPanel jPanelSaveShp1 = new JPanel();
	private final JTextField jTextFieldSaveShp2 = new JTextField();
	private final JButton jButtonSaveShp2 = new JButton("選択...");
	private final JPanel jPanelSaveShp2 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したCSVをExcelで開く");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LASToDensityShp1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The fixed suffix marks this dialog as usable in multi-menu batch processing.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// Errors while building the layout are printed, not thrown, so the dialog still
			// appears.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are loaded before pack, so the packed size reflects the loaded text.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so making the dialog visible blocks the caller until dispose runs in
		// processButtonOk or processButtonCancel.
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
				DialogHelp.processHelp("LASToDensityShp1Dialog");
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
		// File mode is the default until a stored setting replaces it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Inserted at index 0 so that the label comes before the two radio buttons in the one-row
		// grid.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser mode follows the file-or-folder choice made when the button is
				// pressed, and the result is written straight into the text field.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(new JLabel("範囲を指定するファイル(.shp .dxf .txt) "), BorderLayout.WEST);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		// Filled here, before updateIni reads the stored selection into it, because the stored
		// value refers to a list position.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenFile, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("格子の大きさ(メートル) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// Defaults of 1.0 m and 1 point; values read from settings replace them.
		jTextFieldSamplingPitch.setText("1.0");
		jPanelThresholdCount.setLayout(new BorderLayout(0, 0));
		jPanelThresholdCount.add(new JLabel("合格とする点数(この値以上) "), BorderLayout.WEST);
		jPanelThresholdCount.add(jTextFieldThresholdCount, BorderLayout.CENTER);
		jTextFieldThresholdCount.setText("1");
		jPanelSection1.setBorder(new TitledBorder(null, "点密度", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelSamplingPitch, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelThresholdCount, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("格子のシェープファイル(すべて) "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The three shapefile buttons differ only in which text field receives the chosen
				// path.
				DialogSave.selectSaveShp(true, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp1.add(new JLabel("格子のシェープファイル(合格) "), BorderLayout.WEST);
		jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
		jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
		jButtonSaveShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp2.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp2.add(new JLabel("格子のシェープファイル(不合格) "), BorderLayout.WEST);
		jPanelSaveShp2.add(jTextFieldSaveShp2, BorderLayout.CENTER);
		jPanelSaveShp2.add(jButtonSaveShp2, BorderLayout.EAST);
		jButtonSaveShp2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp2, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(new JLabel("点密度検証精度管理表のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		// The title states that empty means no output; checkValid accordingly never requires these
		// paths.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShp0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveShp1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveShp2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveCsv0, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxOpenCsvByExcel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit keyed by menuName and classNameAction is built on each call; a null
		// file means the default settings location, and otherwise the absolute path is used along
		// with the mediator's land report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored, so a loaded pair restores the file-or-folder choice.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldThresholdCount, "jTextFieldThresholdCount", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
		dialogInit.updateIni(jTextFieldSaveShp2, "jTextFieldSaveShp2", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isRead);
		// Writing collects every widget first and stores only after all keys are gathered.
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
		// Must be called before each showing, so a reused dialog closed without OK does not report
		// a previous OK.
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
	 * LASファイル(.las)
	 * @return String
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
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
		// Returns the selected position plus one, so the first list item maps to 1.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 格子の大きさ(メートル)
	 * @return double
	 */
	double getSamplingPitch() {
		// Parsed without checks; the value is guaranteed positive only after a successful OK.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 合格とする点数(この値以上)
	 * @return int
	 */
	int getThresholdCount() {
		// Like getSamplingPitch, this is validated only by checkValid on OK.
		return StringUtil.parseInt(jTextFieldThresholdCount.getText());
	}

	/**
	 * 格子のシェープファイル(すべて)
	 * @return String
	 */
	String getSaveShp0() {
		// May be empty, which per the section title means this output is skipped.
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * 格子のシェープファイル(合格)
	 * @return String
	 */
	String getSaveShp1() {
		return jTextFieldSaveShp1.getText();
	}

	/**
	 * 格子のシェープファイル(不合格)
	 * @return String
	 */
	String getSaveShp2() {
		return jTextFieldSaveShp2.getText();
	}

	/**
	 * 点密度検証精度管理表のCSVファイル
	 * @return String
	 */
	String getSaveCsv0() {
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 保存したCSVをExcelで開く の場合true
	 * @return boolean
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in display order and stop at the first failure, which has already warned
		// under menuName; the output paths and Excel option are not checked.
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "範囲を指定するファイル(.shp .dxf .txt)", jTextFieldOpenFile)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "格子の大きさ(メートル)", jTextFieldSamplingPitch)) {
			return false;
		}
		// The count must be a positive integer; the final argument passes an option through to
		// SwingUtil.
		if (!SwingUtil.checkPositiveInt(menuName, "合格とする点数(この値以上)", jTextFieldThresholdCount, false)) {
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
		// Shifts the parent's corner by half the size difference; e.g. a parent at (100,50) of
		// 800x600 with a 400x300 dialog gives (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: with a 1920-wide screen the x of 300 is kept, x can be at most
		// 1520, and a dialog wider than the screen is pinned at 0.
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
		// Valid input is written to the default settings before closing, so the next dialog built
		// with a null file starts from these values.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait, and the caller then sees isOK true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are dropped from the default
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the save chooser, such as on cancel, skips writing.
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
			// Loads the chosen file into every widget; the default settings stay untouched until
			// OK.
			updateIni(true, file);
		}
	}
}
