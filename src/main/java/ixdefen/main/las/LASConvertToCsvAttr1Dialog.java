/*
 * Builds and runs a modal Swing dialog that gathers the options for converting LAS point data into
 * CSV or TXT text. The options are an input file or folder, an optional conversion from latitude
 * and longitude to plane rectangular coordinates, the output extension, a header row, the
 * coordinate order, the decimal places for XY and for elevation, which point attributes to write,
 * and an output path. The constructor builds the widgets, fills the coordinate-system combo, and
 * then loads saved settings through DialogInit. OK checks both paths, writes the current settings
 * back, sets isOK and disposes the dialog. The package-private getters read the widgets' current
 * state directly, so a caller reads them after the dialog closes.
 */
package ixdefen.main.las;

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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * Holds no conversion logic: each result is read straight from a widget, and the only state of its
 * own is the isOK flag and the three values passed to the constructor.
 */
class LASConvertToCsvAttr1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as part of the DialogInit key, as the caption of validation
	 * messages and as the title of the settings file choosers.
	 */
	private String menuName;
	/**
	 * Passed only to the DialogInit constructor, together with menuName, to identify this dialog's
	 * stored settings.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processOk after both paths pass checkValid; processCancel and
	 * initialize reset it to false.
	 */
	private boolean isOK;
	/**
	 * Has no items until SwingUtil.initializeComboBoxCoordSystemNumber runs in the constructor;
	 * getCoordSystemNumber turns its index into a 1-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelSaveExtension = new JPanel();
	private final GridLayout gl_jPanelSaveExtension = new GridLayout();
	private final JRadioButton jRadioButtonSaveExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonSaveExtensionTxt = new JRadioButton();
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JRadioButton jRadioButtonOrderXyz = new JRadioButton("数学X(東西)、数学Y(南北)、標高");
	private final JRadioButton jRadioButtonOrderYxz = new JRadioButton("測量X(南北)、測量Y(東西)、標高");
	private final ButtonGroup buttonGroupOrder = new ButtonGroup();
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("変換する");
	private final JPanel jPanelAddHeader = new JPanel();
	private final JCheckBox jCheckBoxAddHeader = new JCheckBox("ヘッダー行を付ける");
	private final JPanel jPanelDecimalPlaceX = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceX2 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDecimalPlaceX3 = new JRadioButton("3");
	private final JPanel jPanelDecimalPlaceZ = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceZ2 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDecimalPlaceZ3 = new JRadioButton("3");
	private final ButtonGroup buttonGroupDecimalPlaceX = new ButtonGroup();
	private final ButtonGroup buttonGroupDecimalPlaceZ = new ButtonGroup();
	private final JPanel jPanelRGB = new JPanel();
	private final JPanel jPanelReturnNumber = new JPanel();
	private final JCheckBox jCheckBoxReturnNumber = new JCheckBox("Return Number と Number of Returns");
	private final JPanel jPanelIntensity = new JPanel();
	private final JCheckBox jCheckBoxIntensity = new JCheckBox("Intensity");
	private final JPanel jPanelPointSourceID = new JPanel();
	private final JCheckBox jCheckBoxPointSourceID = new JCheckBox("Point Source ID");
	private final JPanel jPanelTransformBlToXy = new JPanel();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JCheckBox jCheckBoxRGB = new JCheckBox("RGB");
	private final JPanel jPanelGPSTime = new JPanel();
	private final JCheckBox jCheckBoxGPSTime = new JCheckBox("GPS Time");
	private final JRadioButton jRadioButtonDecimalPlaceX4 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecimalPlaceX5 = new JRadioButton("5");
	private final JRadioButton jRadioButtonDecimalPlaceX6 = new JRadioButton("6");
	private final JRadioButton jRadioButtonDecimalPlaceX7 = new JRadioButton("7");
	private final JRadioButton jRadioButtonDecimalPlaceX8 = new JRadioButton("8");
	private final JRadioButton jRadioButtonDecimalPlaceX9 = new JRadioButton("9");
	private final JRadioButton jRadioButtonDecimalPlaceZ4 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecimalPlaceZ5 = new JRadioButton("5");
	private final JRadioButton jRadioButtonDecimalPlaceZ6 = new JRadioButton("6");
	private final JRadioButton jRadioButtonDecimalPlaceZ7 = new JRadioButton("7");
	private final JRadioButton jRadioButtonDecimalPlaceZ8 = new JRadioButton("8");
	private final JRadioButton jRadioButtonDecimalPlaceZ9 = new JRadioButton("9");
	/**
	 * Enabled by updateEnabled only while jCheckBoxRGB is checked.
	 */
	private final JCheckBox jCheckBoxRgbDivide256 = new JCheckBox("RGB値を256で割る");

	/**
	 * The order of steps matters: the widgets are built first, then the combo is filled, and only
	 * then are saved settings loaded, so the combo has items when its stored selection is
	 * restored.
	 */
	LASConvertToCsvAttr1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			// A failure while building the layout is only printed, and construction goes on with
			// whatever widgets were added.
			e.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// A null file loads the default settings store; a non-null file loads that path instead.
		updateIni(true, file);
	}

	/**
	 * Lays out the dialog: seventeen stacked rows in the center and the OK, Cancel, settings-save,
	 * settings-open and Help buttons along the bottom; each action listener only delegates to a
	 * process method or to updateEnabled.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal means that showing the dialog blocks its caller until processOk or
		// processCancel calls dispose, so the getters are read only after the user has finished.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The "file" radio button decides which kind of selection DialogOpen.selectOpenLas
				// makes, and the chosen path is written into jTextFieldOpenLas.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});

		// The 17 rows match the 17 components added below, in order; an 18th add would make
		// GridLayout compute (18 + 17 - 1) / 17 = 2 columns and split the form into two columns.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until saved settings override it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);

		jPanelTransformBlToXy.setBorder(new TitledBorder(null, "緯度経度から平面直角座標に変換", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelTransformBlToXy);
		jPanelTransformBlToXy.setLayout(new BorderLayout(0, 0));
		jPanelTransformBlToXy.add(jCheckBoxTransformBlToXy, BorderLayout.WEST);
		jPanelTransformBlToXy.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace1);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same file-or-folder choice is passed to each save chooser as its first
				// argument.
				boolean isStandardMode = jRadioButtonFileOrFolderFile.isSelected();
				// The extension radio buttons choose which save chooser opens; the final branch
				// covers the case where neither of them is selected.
				if (jRadioButtonSaveExtensionCsv.isSelected()) {
					DialogSave.selectSaveCsv(isStandardMode, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
				} else if (jRadioButtonSaveExtensionTxt.isSelected()) {
					DialogSave.selectSaveTxt(isStandardMode, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
				} else {
					DialogSave.selectSaveAny(isStandardMode, jTextFieldSaveCsv, appMediator.getLandFrame());
				}
			}
		});

		jPanelSaveExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するファイルの拡張子（フォルダ指定の場合）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveExtension.setLayout(gl_jPanelSaveExtension);
		// With 0 rows and 2 columns, GridLayout adds rows as needed and puts the two extension
		// options side by side.
		gl_jPanelSaveExtension.setColumns(2);
		gl_jPanelSaveExtension.setRows(0);
		// .csv is the default extension.
		jRadioButtonSaveExtensionCsv.setSelected(true);
		jRadioButtonSaveExtensionCsv.setText(".csv");
		jRadioButtonSaveExtensionCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jRadioButtonSaveExtensionTxt.setText(".txt");
		jRadioButtonSaveExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionCsv);
		buttonGroupSaveExtension.add(jRadioButtonSaveExtensionTxt);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionCsv, null);
		jPanelSaveExtension.add(jRadioButtonSaveExtensionTxt, null);
		jPanelCenter.add(jPanelSaveExtension);

		jPanelAddHeader.setBorder(new TitledBorder(null, "ヘッダー行", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelAddHeader);
		jPanelAddHeader.setLayout(new GridLayout(1, 0, 0, 0));
		// A header row is written by default.
		jCheckBoxAddHeader.setSelected(true);
		jPanelAddHeader.add(jCheckBoxAddHeader);

		JPanel jPanelOrder = new JPanel();
		jPanelCenter.add(jPanelOrder);
		jPanelOrder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標の順序", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupOrder.add(jRadioButtonOrderXyz);
		jRadioButtonOrderXyz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOrder.setLayout(new GridLayout(0, 2, 0, 0));
		// Easting, northing, elevation order is the default; isOrderXyz and isOrderYxz report the
		// two radio buttons separately.
		jRadioButtonOrderXyz.setSelected(true);
		jPanelOrder.add(jRadioButtonOrderXyz);
		buttonGroupOrder.add(jRadioButtonOrderYxz);
		jPanelOrder.add(jRadioButtonOrderYxz);
		jRadioButtonOrderYxz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelDecimalPlaceX.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XY座標の小数点以下桁数", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlaceX);
		// Eight columns keep the eight choices, 2 through 9, on a single row.
		jPanelDecimalPlaceX.setLayout(new GridLayout(0, 8, 0, 0));
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX2);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX2);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX3);
		// The default of three places matches the value getDecimalPlaceX falls back to.
		jRadioButtonDecimalPlaceX3.setSelected(true);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX3);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX4);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX4);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX5);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX5);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX6);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX6);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX7);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX7);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX8);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX8);
		buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX9);
		jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX9);

		jPanelDecimalPlaceZ.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高値の小数点以下桁数", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlaceZ);
		jPanelDecimalPlaceZ.setLayout(new GridLayout(0, 8, 0, 0));
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ2);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ2);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ3);
		// The default of three places matches the value getDecimalPlaceZ falls back to.
		jRadioButtonDecimalPlaceZ3.setSelected(true);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ3);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ4);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ4);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ5);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ5);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ6);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ6);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ7);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ7);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ8);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ8);
		buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ9);
		jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ9);

		jPanelIntensity
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Intensity", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelIntensity);
		jPanelIntensity.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelIntensity.add(jCheckBoxIntensity);

		jPanelReturnNumber.setBorder(new TitledBorder(null, "Return Number と Number of Returns", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelReturnNumber);
		jPanelReturnNumber.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelReturnNumber.add(jCheckBoxReturnNumber);

		jPanelPointSourceID
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Point Source ID", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPointSourceID);
		jPanelPointSourceID.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelPointSourceID.add(jCheckBoxPointSourceID);

		jPanelGPSTime.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "GPS Time", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGPSTime);
		jPanelGPSTime.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelGPSTime.add(jCheckBoxGPSTime);

		jPanelRGB.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "RGB", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelRGB);
		jPanelRGB.setLayout(new BorderLayout(0, 0));
		// Ticking RGB reruns updateEnabled so that the divide-by-256 option follows it.
		jCheckBoxRGB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelRGB.add(jCheckBoxRGB, BorderLayout.WEST);
		// The divide option sits beside the RGB checkbox, and updateEnabled greys it out when RGB
		// is off.
		jPanelRGB.add(jCheckBoxRgbDivide256, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace2);

		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"CSV(.csv)、テキスト(.txt)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

		jPanelCenter.add(jPanelSaveCsv);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help topic is selected by this literal class name, so it has to be changed
				// along with any rename.
				DialogHelp.processHelp("LASConvertToCsvAttr1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	//////////////////////
	// 初期設定
	//////////////////////

	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made on every call, keyed by menuName and classNameAction. When
		// isRead is true, stored values are loaded and copied into the widgets; when it is false,
		// the widgets are copied out and then saved. Both directions use the one list of calls
		// below, so a new widget has to be added there once, under a unique key, to be kept.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings store, while a chosen file is read by its
			// absolute path together with the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons of each group are stored under their own keys, so restoring a group
		// depends on the saved pair being consistent.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder",
				isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionCsv, "jRadioButtonSaveExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonSaveExtensionTxt, "jRadioButtonSaveExtensionTxt", isRead);
		dialogInit.updateIni(jCheckBoxAddHeader, "jCheckBoxAddHeader", isRead);
		dialogInit.updateIni(jRadioButtonOrderXyz, "jRadioButtonOrderXyz", isRead);
		dialogInit.updateIni(jRadioButtonOrderYxz, "jRadioButtonOrderYxz", isRead);
		// Each decimal-place radio button is stored separately; getDecimalPlaceX later picks the
		// first one that is selected.
		dialogInit.updateIni(jRadioButtonDecimalPlaceX2, "jRadioButtonDecimalPlaceX2", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX3, "jRadioButtonDecimalPlaceX3", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX4, "jRadioButtonDecimalPlaceX4", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX5, "jRadioButtonDecimalPlaceX5", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX6, "jRadioButtonDecimalPlaceX6", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX7, "jRadioButtonDecimalPlaceX7", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX8, "jRadioButtonDecimalPlaceX8", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceX9, "jRadioButtonDecimalPlaceX9", isRead);

		dialogInit.updateIni(jRadioButtonDecimalPlaceZ2, "jRadioButtonDecimalPlaceZ2", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ3, "jRadioButtonDecimalPlaceZ3", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ4, "jRadioButtonDecimalPlaceZ4", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ5, "jRadioButtonDecimalPlaceZ5", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ6, "jRadioButtonDecimalPlaceZ6", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ7, "jRadioButtonDecimalPlaceZ7", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ8, "jRadioButtonDecimalPlaceZ8", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceZ9, "jRadioButtonDecimalPlaceZ9", isRead);

		dialogInit.updateIni(jCheckBoxIntensity, "jCheckBoxIntensity", isRead);
		dialogInit.updateIni(jCheckBoxReturnNumber, "jCheckBoxReturnNumber", isRead);
		dialogInit.updateIni(jCheckBoxPointSourceID, "jCheckBoxPointSourceID", isRead);
		dialogInit.updateIni(jCheckBoxGPSTime, "jCheckBoxGPSTime", isRead);
		dialogInit.updateIni(jCheckBoxRGB, "jCheckBoxRGB", isRead);
		dialogInit.updateIni(jCheckBoxRgbDivide256, "jCheckBoxRgbDivide256", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		// Saving happens only after every widget has been copied in, so the written settings
		// reflect the whole form.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a load, the enabled states are recomputed from the restored checkbox values.
			updateEnabled();
		}
	}

	/**
	 * The only dependencies between widgets: the combo follows the conversion checkbox, and the
	 * divide-by-256 option follows RGB.
	 */
	private void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());
		jCheckBoxRgbDivide256.setEnabled(jCheckBoxRGB.isSelected());
	}

	/**
	 * Resets isOK before a reuse; without this call, a true value left from an earlier OK would
	 * still be reported.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	final boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	final int getCoordSystemNumber() {
		// The combo index is zero-based, so the first entry gives 1 and the third (index 2) gives
		// 3; with nothing selected, getSelectedIndex is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	boolean isAddHeader() {
		return jCheckBoxAddHeader.isSelected();
	}

	boolean isOrderXyz() {
		return jRadioButtonOrderXyz.isSelected();
	}

	boolean isOrderYxz() {
		return jRadioButtonOrderYxz.isSelected();
	}

	boolean isSaveExtensionCsv() {
		return jRadioButtonSaveExtensionCsv.isSelected();
	}

	boolean isSaveExtensionTxt() {
		return jRadioButtonSaveExtensionTxt.isSelected();
	}

	/**
	 * Checks the buttons from 2 up and returns the first selected one. For example, with "5"
	 * selected the checks for 2, 3 and 4 fail and 5 is returned. If none is selected, the case is
	 * logged and 3, the layout default, is returned.
	 */
	int getDecimalPlaceX() {
		if (jRadioButtonDecimalPlaceX2.isSelected()) {
			return 2;
		} else if (jRadioButtonDecimalPlaceX3.isSelected()) {
			return 3;
		} else if (jRadioButtonDecimalPlaceX4.isSelected()) {
			return 4;
		} else if (jRadioButtonDecimalPlaceX5.isSelected()) {
			return 5;
		} else if (jRadioButtonDecimalPlaceX6.isSelected()) {
			return 6;
		} else if (jRadioButtonDecimalPlaceX7.isSelected()) {
			return 7;
		} else if (jRadioButtonDecimalPlaceX8.isSelected()) {
			return 8;
		} else if (jRadioButtonDecimalPlaceX9.isSelected()) {
			return 9;
		} else {
			ErrorLog.println("LASConvertToCsvAttr1Dialog::getDecimalPlaceX unknown");
			return 3;
		}
	}

	/**
	 * Follows the same scheme as getDecimalPlaceX for elevation: the first selected button from 2
	 * to 9 wins, and the fallback is a logged 3.
	 */
	int getDecimalPlaceZ() {
		if (jRadioButtonDecimalPlaceZ2.isSelected()) {
			return 2;
		} else if (jRadioButtonDecimalPlaceZ3.isSelected()) {
			return 3;
		} else if (jRadioButtonDecimalPlaceZ4.isSelected()) {
			return 4;
		} else if (jRadioButtonDecimalPlaceZ5.isSelected()) {
			return 5;
		} else if (jRadioButtonDecimalPlaceZ6.isSelected()) {
			return 6;
		} else if (jRadioButtonDecimalPlaceZ7.isSelected()) {
			return 7;
		} else if (jRadioButtonDecimalPlaceZ8.isSelected()) {
			return 8;
		} else if (jRadioButtonDecimalPlaceZ9.isSelected()) {
			return 9;
		} else {
			ErrorLog.println("LASConvertToCsvAttr1Dialog::getDecimalPlaceZ unknown");
			return 3;
		}
	}

	boolean isReturnNumber() {
		return jCheckBoxReturnNumber.isSelected();
	}

	boolean isIntensity() {
		return jCheckBoxIntensity.isSelected();
	}

	boolean isPointSourceID() {
		return jCheckBoxPointSourceID.isSelected();
	}

	boolean isGPSTime() {
		return jCheckBoxGPSTime.isSelected();
	}

	boolean isRGB() {
		return jCheckBoxRGB.isSelected();
	}

	boolean isRgbDivide256() {
		return jCheckBoxRgbDivide256.isSelected();
	}

	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	//////////////////////
	// チェック
	//////////////////////
	private boolean checkValid() {
		// The input field is checked before the output field, and the first failure stops the
		// check, so only one message appears per OK click.
		if (!SwingUtil.checkString(menuName, "Lasの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		// Returning false here sends processOk back without closing the dialog or saving settings.
		if (!SwingUtil.checkString(menuName, "CSV,TXTの出力ファイル、出力フォルダ", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	//////////////////////
	// ダイアログ位置制御
	//////////////////////
	void setLocationToCenter(JFrame frame) {
		// Centers the dialog on the frame, then clamps it inside the screen. For example, a frame
		// at (100, 50) of size 800×600 and a dialog of 400×800 give a shift of ((800−400)/2,
		// (600−800)/2) = (200, −100), so the point is (300, −50), and the clamp lifts y to 0.
		Dimension dlgSize = getSize();
		Dimension frmSize = frame.getSize();
		Dimension size = getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		// Integer division rounds each half-difference toward zero, which at most moves the dialog
		// one pixel off center.
		loc.translate((frmSize.width - dlgSize.width) / 2,
				(frmSize.height - dlgSize.height) / 2);
		// The max with 0 is applied last, so a dialog larger than the screen is pinned at the
		// top-left corner instead of being placed at a negative position.
		loc.x = Math.max(0, Math.min(loc.x, size.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, size.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	//////////////////////
	// ボタン処理
	//////////////////////
	private void processOk() {
		// On a failed check the dialog stays open and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// The accepted settings are written to the default store before the dialog closes, so the
		// next construction with a null file restores them.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait in the caller, which can then read isOK and the getters.
		dispose();
	}

	/**
	 * Cancel closes the dialog without saving, so any edits made in this session are not kept.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		// When the chooser returns no file, nothing is written.
		File f = DialogInit.getFileSave(menuName, this);
		if (f != null) {
			// Writes the current form to the chosen file and leaves the dialog open; the default
			// store is not touched here.
			updateIni(false, f);
		}
	}

	private void processInitOpen() {
		File f = DialogInit.getFileOpen(menuName, this);
		if (f != null) {
			// Loads the chosen file into the form, and updateIni then recomputes the enabled
			// states.
			updateIni(true, f);
		}
	}

}
