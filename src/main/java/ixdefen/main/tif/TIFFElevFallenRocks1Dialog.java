/*
 * Modal Swing dialog that gathers the settings for an elevation-TIFF analysis producing Mexican
 * hat values, tilt-angle outputs and contour images, and hands them to the caller through
 * package-private getters. The constructor builds every widget in jbInit and then loads stored
 * settings through updateIni(true, file), which fills the widgets from DialogInit and recomputes
 * which fields are enabled. initialize resets isOK and the enabled state; once the dialog closes,
 * isOK tells whether processOk accepted the input, and the getters read the widgets directly.
 * updateIni also runs in save mode, using the same key strings, so loading and saving stay
 * symmetrical.
 */
package ixdefen.main.tif;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * メキシカンハットと傾斜角の解析の設定ダイアログ。「バッチ処理(複数メニュー指定)」に対応する。
 */
class TIFFElevFallenRocks1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as one half of the DialogInit settings key, and as the context
	 * passed to validation and settings-file choosers.
	 */
	private String menuName;
	/**
	 * Used only as the second argument of the DialogInit constructor in updateIni.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that parents every file chooser, and the land report used when
	 * reading or writing an explicitly chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only when processOk passes validation. processCancel and initialize set it back
	 * to false, so a caller reading it after the modal dialog closes learns how the dialog was
	 * closed.
	 */
	private boolean isOK;
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit. getCoordSystemNumber
	 * turns the selected index into a 1-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JTextField jTextFieldSaveTifMexicanHat = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTifBas = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	/**
	 * Layout of the input TIFF panel, so the text field fills the centre and the chooser button
	 * sits on the east edge.
	 */
	private final BorderLayout borderLayout6 = new BorderLayout();
	/**
	 * Layout of the Mexican hat TIF output panel, arranged the same way as the input TIFF panel.
	 */
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveTifMexicanHat = new JButton();
	private final JPanel jPanelSaveTifMexicanHat = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * The empty jLabelSpace labels take up grid cells as visual gaps in the fixed-row GridLayouts
	 * of the centre and west columns.
	 */
	private final JLabel jLabelSpace01 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace10 = new JLabel("");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolderBas = new ButtonGroup();
	private final JLabel jLabelSpace00 = new JLabel("");
	private final JPanel jPanelSaveTifMaximumTiltAngle = new JPanel();
	private final JTextField jTextFieldSaveTifMaximumTiltAngle = new JTextField();
	private final JButton jButtonSaveTifMaximumTiltAngle = new JButton();
	private final JPanel jPanelSavePngMexicanHat = new JPanel();
	private final JTextField jTextFieldSavePngMexicanHat = new JTextField();
	private final JButton jButtonSavePngMexicanHat = new JButton();
	private final JPanel jPanelSaveCsvMexicanHat = new JPanel();
	private final JTextField jTextFieldSaveCsvMexicanHat = new JTextField();
	private final JButton jButtonSaveCsvMexicanHat = new JButton();
	private final JPanel jPanelSaveLasMexicanHat = new JPanel();
	private final JTextField jTextFieldSaveLasMexicanHat = new JTextField();
	private final JButton jButtonSaveLasMexicanHat = new JButton();
	private final JPanel jPanelPsiTints = new JPanel();
	private final JTextField jTextFieldPsiTintsMin = new JTextField();
	private final JTextField jTextFieldPsiTintsMax = new JTextField();
	private final JLabel jLabelPsiTints = new JLabel("～");
	private final JLabel jLabelSpace11 = new JLabel("");
	private final JPanel jPanelSavePngHatAngle = new JPanel();
	private final JTextField jTextFieldSavePngHatAngle = new JTextField();
	private final JButton jButtonSavePngHatAngle = new JButton();
	private final JLabel jLabelSpace03 = new JLabel("");
	private final JPanel jPanelMexicanHatExpand = new JPanel();
	private final JRadioButton jRadioButtonMexicanHatExpand_09x09 = new JRadioButton("9x9");
	private final JRadioButton jRadioButtonMexicanHatExpand_11x11 = new JRadioButton("11x11");
	private final JRadioButton jRadioButtonMexicanHatExpand_13x13 = new JRadioButton("13x13");
	private final ButtonGroup buttonGroupMexicalHatExpand = new ButtonGroup();
	private final JRadioButton jRadioButtonMexicanHatExpand_07x07 = new JRadioButton("7x7");
	private final JPanel jPanelContourStep = new JPanel();
	private final JRadioButton jRadioButtonContourStep001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonContourStep002000 = new JRadioButton("2m");
	private final JRadioButton jRadioButtonContourStep000000 = new JRadioButton("なし");
	private final JRadioButton jRadioButtonContourStep005000 = new JRadioButton("5m");
	private final JRadioButton jRadioButtonContourStep010000 = new JRadioButton("10m");
	private final ButtonGroup buttonGroupContourStep = new ButtonGroup();
	private final JPanel jPanelSavePngHatContour = new JPanel();
	private final JTextField jTextFieldSavePngHatAngleContour = new JTextField();
	private final JButton jButtonSavePngHatAngleContour = new JButton();
	private final JRadioButton jRadioButtonContourStep000500 = new JRadioButton("50cm");
	private final JLabel jLabelSpace12 = new JLabel("");
	private final JPanel jPanelTintsType = new JPanel();
	private final JRadioButton jRadioButtonTintsColorHue = new JRadioButton("HSV色空間の彩度");
	private final JRadioButton jRadioButtonTintsColorWavelet = new JRadioButton("ウェーブレット");
	private final ButtonGroup buttonGroupTintsColor = new ButtonGroup();
	private final JPanel jPanelImageFileFormat = new JPanel();
	private final JRadioButton jRadioButtonImageFileFormatPng = new JRadioButton("PNG");
	private final JRadioButton jRadioButtonImageFileFormatTIF = new JRadioButton("TIF");
	private final ButtonGroup buttonGroupImageFileFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonMexicanHatExpand_15x15 = new JRadioButton("15x15");
	private final JRadioButton jRadioButtonMexicanHatExpand_17x17 = new JRadioButton("17x17");
	private final JRadioButton jRadioButtonMexicanHatExpand_19x19 = new JRadioButton("19x19");
	private final JRadioButton jRadioButtonMexicanHatExpand_21x21 = new JRadioButton("21x21");
	private final JRadioButton jRadioButtonMexicanHatExpand_23x23 = new JRadioButton("23x23");
	private final JRadioButton jRadioButtonMexicanHatExpand_25x25 = new JRadioButton("25x25");
	private final JPanel jPanelWest = new JPanel();
	/**
	 * Holds the five map-level radio buttons in one row.
	 */
	private final JPanel panel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	/**
	 * Its label is set later in jbInit rather than in the constructor call.
	 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelSavePngMaximumTiltAngle = new JPanel();
	private final JTextField jTextFieldSavePngMaximumTiltAngle = new JTextField();
	private final JButton jButtonSavePngMaximumTiltAngle = new JButton();
	private final JLabel jLabelSpace02 = new JLabel("");
	private final JPanel jPanelScalingValue = new JPanel();
	private final JTextField jTextFieldScalingValue = new JTextField();
	private final JPanel jPanelOpenDxfContour = new JPanel();
	private final JCheckBox jCheckBoxOpenDxfContour = new JCheckBox("指定");
	private final JTextField jTextFieldOpenDxfContour = new JTextField();
	private final JButton jButtonOpenDxfContour = new JButton();
	private final JLabel jLabelSpace13 = new JLabel("");
	private final JPanel jPanelSavePngContour = new JPanel();
	private final JTextField jTextFieldSavePngContour = new JTextField();
	private final JButton jButtonSavePngContour = new JButton();

	/**
	 * コンストラクタ。
	 * 
	 * @param file
	 *            設定ファイル（nullの場合は既定の設定を読み込む）
	 */
	TIFFElevFallenRocks1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The suffix marks this dialog as one that supports batch processing with several menus.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception thrown while building the layout is only printed. Construction continues,
		// and stored settings are still loaded on the following line.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null file makes updateIni read the default store through DialogInit.readFile().
		// Otherwise the given file is read and problems are reported through the land report.
		updateIni(true, file);
	}

	/**
	 * Builds both columns and the button row. Each chooser button writes its result into its
	 * matching text field, and each checkbox or contour radio button calls updateEnabled so
	 * dependent fields follow the selection. Defaults set here (folder mode, map level 1000,
	 * 17x17, scaling 1.0, range -15 to 15, TIF format, wavelet tints, 1m contours) hold only until
	 * updateIni loads saved values.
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
		// Being modal makes setVisible(true) block the caller until processOk or processCancel
		// calls dispose, so isOK and the getters can be read right after.
		this.setModal(true);
		jTextFieldSaveTifMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTifMexicanHat.setText("選択...");
		jButtonSaveTifMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into the text field passed to it, parented
				// on the land frame.
				DialogSave.selectSaveTif(false, jTextFieldSaveTifMexicanHat, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifMexicanHat
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ウェーブレット解析のメキシカンハットの値のTIF(標高)ファイル（出力フォルダ）", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTifMexicanHat.setLayout(borderLayout7);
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
		jPanelSaveTifMexicanHat.add(jTextFieldSaveTifMexicanHat, BorderLayout.CENTER);
		jPanelSaveTifMexicanHat.add(jButtonSaveTifMexicanHat, BorderLayout.EAST);
		// Fifteen fixed rows with one column. Fourteen components are added below, so one row
		// stays empty, and a fifteenth addition would still fit in a single column.
		jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));
		jPanelCenter.add(jPanelSaveTifMexicanHat);
		jPanelSaveCsvMexicanHat
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ウェーブレット解析のメキシカンハットの値の分布CSV（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvMexicanHat);
		jPanelSaveCsvMexicanHat.setLayout(new BorderLayout());
		jTextFieldSaveCsvMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvMexicanHat.add(jTextFieldSaveCsvMexicanHat, BorderLayout.CENTER);
		jButtonSaveCsvMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the TIF and LAS choosers, this CSV chooser call takes an extra integer
				// argument, passed here as 0.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvMexicanHat, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvMexicanHat.setText("選択...");
		jPanelSaveCsvMexicanHat.add(jButtonSaveCsvMexicanHat, BorderLayout.EAST);
		jPanelSavePngMexicanHat
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ウェーブレット解析のメキシカンハットの値の分布の画像（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePngMexicanHat);
		jPanelSavePngMexicanHat.setLayout(new BorderLayout());
		jTextFieldSavePngMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngMexicanHat.add(jTextFieldSavePngMexicanHat, BorderLayout.CENTER);
		jButtonSavePngMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The image-format radio buttons are read at click time, so the same field gets a
				// PNG chooser or a TIF chooser depending on the current format choice. The final
				// branch runs only when neither format button is selected; it logs and leaves the
				// field unchanged.
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(false, jTextFieldSavePngMexicanHat, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(false, jTextFieldSavePngMexicanHat, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks1Dialog::jbInit jButtonSavePngMexicanHat");
				}
			}
		});
		jButtonSavePngMexicanHat.setText("選択...");
		jPanelSavePngMexicanHat.add(jButtonSavePngMexicanHat, BorderLayout.EAST);
		// Spacer row separating the Mexican hat outputs from the tilt-angle outputs.
		jPanelCenter.add(jLabelSpace10);
		jPanelSaveTifMaximumTiltAngle
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"傾斜角のTIF(標高)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTifMaximumTiltAngle);
		jPanelSaveTifMaximumTiltAngle.setLayout(new BorderLayout());
		jTextFieldSaveTifMaximumTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTifMaximumTiltAngle.add(jTextFieldSaveTifMaximumTiltAngle, BorderLayout.CENTER);
		jButtonSaveTifMaximumTiltAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTifMaximumTiltAngle, appMediator.getLandFrame());
			}
		});
		jButtonSaveTifMaximumTiltAngle.setText("選択...");
		jPanelSaveTifMaximumTiltAngle.add(jButtonSaveTifMaximumTiltAngle, BorderLayout.EAST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// The centre column holds the output destinations; the west column, added later, holds the
		// inputs and analysis parameters.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSavePngMaximumTiltAngle
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"傾斜量図、最大傾斜角の画像（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePngMaximumTiltAngle);
		jPanelSavePngMaximumTiltAngle.setLayout(new BorderLayout());
		jTextFieldSavePngMaximumTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngMaximumTiltAngle.add(jTextFieldSavePngMaximumTiltAngle, BorderLayout.CENTER);
		jButtonSavePngMaximumTiltAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same format-dependent chooser choice as for the Mexican hat image.
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(false, jTextFieldSavePngMaximumTiltAngle, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(false, jTextFieldSavePngMaximumTiltAngle, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks1Dialog::jbInit jButtonSavePngMaximumTiltAngle");
				}
			}
		});
		jButtonSavePngMaximumTiltAngle.setText("選択...");
		jPanelSavePngMaximumTiltAngle.add(jButtonSavePngMaximumTiltAngle, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace11);
		jPanelSavePngHatAngle.setBorder(new TitledBorder(null,
				"ウェーブレット解析のメキシカンハットの値と傾斜角の画像（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelSavePngHatAngle);
		jPanelSavePngHatAngle.setLayout(new BorderLayout());
		jTextFieldSavePngHatAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngHatAngle.add(jTextFieldSavePngHatAngle, BorderLayout.CENTER);
		jButtonSavePngHatAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same format-dependent chooser choice as for the other image outputs.
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(false, jTextFieldSavePngHatAngle, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(false, jTextFieldSavePngHatAngle, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks1Dialog::jbInit jButtonSavePngHatAngle");
				}
			}
		});
		jButtonSavePngHatAngle.setText("選択...");
		jPanelSavePngHatAngle.add(jButtonSavePngHatAngle, BorderLayout.EAST);
		jPanelSaveLasMexicanHat.setBorder(new TitledBorder(null,
				"ウェーブレット解析のメキシカンハットの値と傾斜角のLAS（出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelSaveLasMexicanHat);
		jPanelSaveLasMexicanHat.setLayout(new BorderLayout());
		jTextFieldSaveLasMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasMexicanHat.add(jTextFieldSaveLasMexicanHat, BorderLayout.CENTER);
		jButtonSaveLasMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// LAS output always uses the LAS chooser, whatever image format is selected.
				DialogSave.selectSaveLas(false, jTextFieldSaveLasMexicanHat, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasMexicanHat.setText("選択...");
		jPanelSaveLasMexicanHat.add(jButtonSaveLasMexicanHat, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace12);
		jPanelContourStep.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"等高線の主曲線の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelContourStep);
		// Zero rows and six columns place all six step choices on one line.
		jPanelContourStep.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupContourStep.add(jRadioButtonContourStep000000);
		// Every contour-step button calls updateEnabled, because choosing "none" disables the
		// combined hat, angle and contour image field.
		jRadioButtonContourStep000000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep000000);
		buttonGroupContourStep.add(jRadioButtonContourStep001000);
		// One metre is the initial step. getContourStep maps this button to 1.0.
		jRadioButtonContourStep001000.setSelected(true);
		jRadioButtonContourStep001000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupContourStep.add(jRadioButtonContourStep000500);
		jRadioButtonContourStep000500.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The 50cm button is added to the panel before the 1m button, even though it joins the
		// group after it, so the buttons appear in ascending order: none, 0.5, 1, 2, 5, 10.
		jPanelContourStep.add(jRadioButtonContourStep000500);
		jPanelContourStep.add(jRadioButtonContourStep001000);
		buttonGroupContourStep.add(jRadioButtonContourStep002000);
		jRadioButtonContourStep002000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep002000);
		buttonGroupContourStep.add(jRadioButtonContourStep005000);
		jRadioButtonContourStep005000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep005000);
		buttonGroupContourStep.add(jRadioButtonContourStep010000);
		jRadioButtonContourStep010000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep010000);
		jPanelSavePngContour.setBorder(new TitledBorder(null, "等高線の画像（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngContour);
		jPanelSavePngContour.setLayout(new BorderLayout());
		jTextFieldSavePngContour.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngContour.add(jTextFieldSavePngContour, BorderLayout.CENTER);
		jButtonSavePngContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same format-dependent chooser choice as for the other image outputs. This field
				// is not gated by updateEnabled, so it stays editable even when the contour step
				// is "none".
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(false, jTextFieldSavePngContour, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(false, jTextFieldSavePngContour, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks1Dialog::jbInit jButtonSavePngHatAngle");
				}
			}
		});
		jButtonSavePngContour.setText("選択...");
		jPanelSavePngContour.add(jButtonSavePngContour, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace13);
		jPanelSavePngHatContour.setBorder(new TitledBorder(null,
				"ウェーブレット解析のメキシカンハットの値と傾斜角と等高線の画像（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSavePngHatContour);
		jPanelSavePngHatContour.setLayout(new BorderLayout());
		jTextFieldSavePngHatAngleContour.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngHatContour.add(jTextFieldSavePngHatAngleContour, BorderLayout.CENTER);
		jButtonSavePngHatAngleContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same format-dependent chooser choice. updateEnabled disables this field and
				// button when the contour step is "none".
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(false, jTextFieldSavePngHatAngleContour, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(false, jTextFieldSavePngHatAngleContour, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks1Dialog::jbInit jButtonSavePngHatAngleContour");
				}
			}
		});
		jButtonSavePngHatAngleContour.setText("選択...");
		jPanelSavePngHatContour.add(jButtonSavePngHatAngleContour, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string argument selects which help entry DialogHelp shows.
				DialogHelp.processHelp("TIFFElevFallenRocks1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelWest, BorderLayout.WEST);
		// Fifteen rows and as many columns as needed. Exactly fifteen components are added below,
		// so the column is one wide; a sixteenth would make GridLayout compute ceil(16/15) = 2
		// columns and split the column.
		jPanelWest.setLayout(new GridLayout(15, 0, 0, 0));
		jPanelWest.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the initial choice. The input TIFF chooser below reads this radio group
		// when it is clicked.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelWest.add(jPanelOpenTifBas);
		jPanelOpenTifBas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高)ファイル(.tif)(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTifBas.setLayout(borderLayout6);
		jButtonOpenTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the current file-or-folder choice, so switching the radio button changes
				// how the next input TIFF selection is made.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jPanelOpenTifBas.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTifBas.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelWest.add(jLabelSpace00);
		jPanelWest.add(jPanelOpenFile);
		jPanelOpenFile.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		// Toggling the range-file checkbox enables or disables its text field and chooser button
		// through updateEnabled.
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result leaves the previously entered path in the field. Otherwise the
				// absolute path is stored.
				File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (file != null) {
					jTextFieldOpenFile.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelOpenDxfContour.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white,
				new Color(160, 160, 160)), "等高線のDXF（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelWest.add(jPanelOpenDxfContour);
		jPanelOpenDxfContour.setLayout(new BorderLayout());
		// Toggling the contour DXF checkbox enables or disables its text field and chooser button
		// through updateEnabled.
		jCheckBoxOpenDxfContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenDxfContour.add(jCheckBoxOpenDxfContour, BorderLayout.WEST);
		jTextFieldOpenDxfContour.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxfContour.add(jTextFieldOpenDxfContour, BorderLayout.CENTER);
		jButtonOpenDxfContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxfContour, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenDxfContour.setText("選択...");
		jPanelOpenDxfContour.add(jButtonOpenDxfContour, BorderLayout.EAST);
		jPanelWest.add(jLabelSpace01);
		jPanelWest.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"平面直角座標系番号（図郭名、TIFF(標高)にセット）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		// The combo's item order matters: getCoordSystemNumber returns the selected index plus
		// one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		panel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelWest.add(panel);
		panel.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		panel.add(jRadioButtonMapLevel00250);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		panel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		// Map level 1000 is the initial choice.
		jRadioButtonMapLevel01000.setSelected(true);
		panel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		// The "four-way split of 2500" button shares the group with plain 2500. getMapLevel
		// returns 2500 for both, and isMapLevel2500Four tells them apart.
		jRadioButtonMapLevel02500Four.setText("2500の4分割");
		panel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		panel.add(jRadioButtonMapLevel02500);
		jPanelWest.add(jLabelSpace02);
		jPanelScalingValue.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"メキシカンハットのスケール、スケーリング（デフォルトは1.0）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelWest.add(jPanelScalingValue);
		jPanelScalingValue.setLayout(new GridLayout(0, 6, 0, 0));
		// The default text 1.0 matches the value getScalingValue falls back to when the field is
		// empty or invalid.
		jTextFieldScalingValue.setText("1.0");
		jTextFieldScalingValue.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldScalingValue.setColumns(10);
		jPanelScalingValue.add(jTextFieldScalingValue);
		jPanelWest.add(jPanelMexicanHatExpand);
		jPanelMexicanHatExpand.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"メキシカンハットの計算範囲（グリッドの範囲）（デフォルトは17x17）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		// Ten columns hold the ten kernel-size buttons, from 7x7 to 25x25, in one row.
		jPanelMexicanHatExpand.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_07x07);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_07x07);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_09x09);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_09x09);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_11x11);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_11x11);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_13x13);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_13x13);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_15x15);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_15x15);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_17x17);
		// 17x17 is the initial choice, as the panel title states. getMexicanHatExpand maps it to
		// 8.
		jRadioButtonMexicanHatExpand_17x17.setSelected(true);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_17x17);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_19x19);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_19x19);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_21x21);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_21x21);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_23x23);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_23x23);
		buttonGroupMexicalHatExpand.add(jRadioButtonMexicanHatExpand_25x25);
		jPanelMexicanHatExpand.add(jRadioButtonMexicanHatExpand_25x25);
		jTextFieldPsiTintsMin.setHorizontalAlignment(SwingConstants.RIGHT);
		// The initial tint range is -15.0 to 15.0, matching the panel title. getPsiTintsMin and
		// getPsiTintsMax parse these fields without any range check.
		jTextFieldPsiTintsMin.setText("-15.0");
		jTextFieldPsiTintsMin.setColumns(10);
		jPanelWest.add(jPanelPsiTints);
		jPanelPsiTints.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"段彩するメキシカンハットの値（最低値と最高値）デフォルトは-15から15", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelPsiTints.setLayout(new GridLayout(0, 6, 0, 0));
		jPanelPsiTints.add(jTextFieldPsiTintsMin);
		jLabelPsiTints.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelPsiTints.add(jLabelPsiTints);
		jTextFieldPsiTintsMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldPsiTintsMax.setText("15.0");
		jTextFieldPsiTintsMax.setColumns(10);
		jPanelPsiTints.add(jTextFieldPsiTintsMax);
		jPanelWest.add(jLabelSpace03);
		jPanelWest.add(jPanelImageFileFormat);
		jPanelImageFileFormat.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"出力する画像のフォーマット", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelImageFileFormat.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupImageFileFormat.add(jRadioButtonImageFileFormatTIF);
		// TIF is the initial image format. It drives both the image chooser buttons and
		// getImageFileExtension.
		jRadioButtonImageFileFormatTIF.setSelected(true);
		jPanelImageFileFormat.add(jRadioButtonImageFileFormatTIF);
		buttonGroupImageFileFormat.add(jRadioButtonImageFileFormatPng);
		jPanelImageFileFormat.add(jRadioButtonImageFileFormatPng);
		jPanelWest.add(jPanelTintsType);
		jPanelTintsType.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"段彩のタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelTintsType.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTintsColor.add(jRadioButtonTintsColorWavelet);
		// Wavelet tinting is the initial choice. isTintsColorHue and isTintsColorWavelet expose
		// the two buttons separately.
		jRadioButtonTintsColorWavelet.setSelected(true);
		jPanelTintsType.add(jRadioButtonTintsColorWavelet);
		buttonGroupTintsColor.add(jRadioButtonTintsColorHue);
		jPanelTintsType.add(jRadioButtonTintsColorHue);
	}

	/**
	 * 設定ファイルを読み込む、または設定を保存する。
	 * 
	 * @param load
	 *            読み込む場合はtrue、保存する場合はfalse
	 * @param file
	 *            設定ファイル（指定がない場合はnull）
	 */
	void updateIni(boolean load, File file) {
		// Both directions use the same DialogInit object, identified by menu name and class-name
		// action. When load is true, the file is read before any widget is updated. When load is
		// false, all widgets are copied in first and the file is written last.
		DialogInit init = new DialogInit(this.menuName, this.classNameAction);
		if (load) {
			// A null file means the default store on both the load and save paths, so processOk's
			// updateIni(false, null) writes what the next constructor call with a null file reads
			// back.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call pairs a widget with a key string, in the direction set by load. The strings,
		// not the field names, identify saved values, which is why these keys end in "Bas" while
		// the fields do not; the save and load paths share these calls and therefore always agree.
		init.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFileBas", load);
		init.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolderBas", load);
		init.updateIni(this.jTextFieldOpenTif, "jTextFieldOpenTif", load);
		init.updateIni(this.jCheckBoxOpenFile, "jCheckBoxOpenFile", load);
		init.updateIni(this.jTextFieldOpenFile, "jTextFieldOpenFile", load);
		init.updateIni(this.jCheckBoxOpenDxfContour, "jCheckBoxOpenDxfContour", load);
		init.updateIni(this.jTextFieldOpenDxfContour, "jTextFieldOpenDxfContour", load);
		// Unlike the other calls, the combo box call takes an extra argument, passed here as null.
		init.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		// Each radio button in a group is stored under its own key rather than as a single group
		// value.
		init.updateIni(this.jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", load);
		init.updateIni(this.jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", load);
		init.updateIni(this.jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", load);
		init.updateIni(this.jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", load);
		init.updateIni(this.jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", load);
		init.updateIni(this.jTextFieldScalingValue, "jTextFieldScalingValue", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_07x07, "jRadioButtonMexicanHatExpand_07x07", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_09x09, "jRadioButtonMexicanHatExpand_09x09", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_11x11, "jRadioButtonMexicanHatExpand_11x11", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_13x13, "jRadioButtonMexicanHatExpand_13x13", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_15x15, "jRadioButtonMexicanHatExpand_15x15", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_17x17, "jRadioButtonMexicanHatExpand_17x17", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_19x19, "jRadioButtonMexicanHatExpand_19x19", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_21x21, "jRadioButtonMexicanHatExpand_21x21", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_23x23, "jRadioButtonMexicanHatExpand_23x23", load);
		init.updateIni(this.jRadioButtonMexicanHatExpand_25x25, "jRadioButtonMexicanHatExpand_25x25", load);
		init.updateIni(this.jRadioButtonImageFileFormatPng, "jRadioButtonImageFileFormatPng", load);
		init.updateIni(this.jRadioButtonImageFileFormatTIF, "jRadioButtonImageFileFormatTIF", load);
		init.updateIni(this.jTextFieldSaveTifMexicanHat, "jTextFieldSaveTifMexicanHat", load);
		init.updateIni(this.jTextFieldSaveCsvMexicanHat, "jTextFieldSaveCsvMexicanHat", load);
		init.updateIni(this.jTextFieldPsiTintsMin, "jTextFieldPsiTintsMin", load);
		init.updateIni(this.jTextFieldPsiTintsMax, "jTextFieldPsiTintsMax", load);
		init.updateIni(this.jRadioButtonTintsColorHue, "jRadioButtonTintsColorHue", load);
		init.updateIni(this.jRadioButtonTintsColorWavelet, "jRadioButtonTintsColorWavelet", load);
		init.updateIni(this.jTextFieldSavePngMexicanHat, "jTextFieldSavePngMexicanHat", load);
		init.updateIni(this.jTextFieldSaveTifMaximumTiltAngle, "jTextFieldSaveTifMaximumTiltAngle", load);
		init.updateIni(this.jTextFieldSavePngMaximumTiltAngle, "jTextFieldSavePngMaximumTiltAngle", load);
		init.updateIni(this.jTextFieldSavePngHatAngle, "jTextFieldSavePngHatAngle", load);
		init.updateIni(this.jTextFieldSaveLasMexicanHat, "jTextFieldSaveLasMexicanHat", load);
		init.updateIni(this.jRadioButtonContourStep000000, "jRadioButtonContourStep000000", load);
		init.updateIni(this.jRadioButtonContourStep000500, "jRadioButtonContourStep000500", load);
		init.updateIni(this.jRadioButtonContourStep001000, "jRadioButtonContourStep001000", load);
		init.updateIni(this.jRadioButtonContourStep002000, "jRadioButtonContourStep002000", load);
		init.updateIni(this.jRadioButtonContourStep005000, "jRadioButtonContourStep005000", load);
		init.updateIni(this.jRadioButtonContourStep010000, "jRadioButtonContourStep010000", load);
		init.updateIni(this.jTextFieldSavePngContour, "jTextFieldSavePngContour", load);
		init.updateIni(this.jTextFieldSavePngHatAngleContour, "jTextFieldSavePngHatAngleContour", load);
		// Save mode writes only after every widget has been copied into init. Writing to an
		// explicit file reports through the land report.
		if (!load) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, enablement is recomputed so that the text fields and buttons match
			// the loaded checkbox and contour-step states.
			updateEnabled();
		}
	}

	/**
	 * 項目の使用可否を更新する。
	 */
	private void updateEnabled() {
		// Derives every enabled flag from the current selections, so it can be called any number
		// of times in any order. Each of the two input checkboxes gates its own text field and
		// chooser button.
		boolean isOpenFile = this.jCheckBoxOpenFile.isSelected();
		this.jTextFieldOpenFile.setEnabled(isOpenFile);
		this.jButtonOpenFile.setEnabled(isOpenFile);
		boolean isOpenDxfContour = this.jCheckBoxOpenDxfContour.isSelected();
		this.jTextFieldOpenDxfContour.setEnabled(isOpenDxfContour);
		this.jButtonOpenDxfContour.setEnabled(isOpenDxfContour);
		// Only the combined hat, angle and contour image output depends on the step. For example,
		// loading the "none" step makes this false and greys out that field and its button.
		boolean isSavePngContour = !this.jRadioButtonContourStep000000.isSelected();
		this.jTextFieldSavePngHatAngleContour.setEnabled(isSavePngContour);
		this.jButtonSavePngHatAngleContour.setEnabled(isSavePngContour);
	}

	/**
	 * 表示前に項目の使用可否を更新し、OKの状態を戻す。
	 */
	void initialize() {
		// Brings enablement in line with the widgets and clears any earlier OK result before the
		// dialog is shown again.
		updateEnabled();
		this.isOK = false;
	}

	/**
	 * OKボタンを押したときにtrueとなる。
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * ファイル指定の場合にtrueとなる。
	 */
	boolean isFileOrFolderFile() {
		// Reads the radio button directly, so the answer reflects the state at call time.
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * フォルダ指定の場合にtrueとなる。
	 */
	boolean isFileOrFolderFolder() {
		return this.jRadioButtonFileOrFolderFolder.isSelected();
	}

	/**
	 * 元のTIFF(標高)ファイルディレクトリまたはファイル名を返す。
	 * 
	 * @return 元のTIFF(標高)ファイルディレクトリまたはファイル名
	 */
	String getOpenTif() {
		return this.jTextFieldOpenTif.getText();
	}

	/**
	 * 範囲指定の使用可否を返す。
	 * 
	 * @return 範囲指定の使用可否
	 */
	boolean isOpenFile() {
		return this.jCheckBoxOpenFile.isSelected();
	}

	/**
	 * 範囲指定ファイル名を返す。
	 * 
	 * @return 範囲指定ファイル名
	 */
	String getOpenFile() {
		return this.jTextFieldOpenFile.getText();
	}

	/**
	 * 等高線DXFの指定を返す。
	 * 
	 * @return 等高線DXFの指定
	 */
	boolean isOpenDxfContour() {
		return this.jCheckBoxOpenDxfContour.isSelected();
	}

	/**
	 * 等高線DXFフォルダ名を返す。
	 * 
	 * @return 等高線DXFフォルダ名
	 */
	String getOpenDxfContour() {
		return this.jTextFieldOpenDxfContour.getText();
	}

	/**
	 * 平面直角座標系番号を返す。
	 * 
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a one-based number: index 0 gives 1, and index 8
		// gives 9. With nothing selected, JComboBox returns -1, so this yields 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベルを返す。
	 * 
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		// The checks run in order and the first selected button wins. Both 2500 choices return
		// 2500, and the fallback also returns 2500 after logging.
		if (jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		} else if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else {
			ErrorLog.println("TIFFElevFallenRocks1Dialog::getMapLevel unknown");
			return 2500;
		}
	}

	/**
	 * 2500の4分割を返す。
	 * 
	 * @return 2500の4分割
	 */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * スケーリングの値を返す。
	 * 
	 * @param reportable
	 *            通知
	 * @return スケーリングの値（エラーの場合は1.0）
	 */
	double getScalingValue(Reportable reportable) {
		// Three cases each log a warning through reportable and return 1.0: empty text, text that
		// StringUtil.isNumber rejects, and a parsed value of 0.0 or below. Only a positive parsed
		// value is returned as it is; text parsed as 2.5 returns 2.5, while a parsed 0.0 is
		// replaced by 1.0.
		String value = this.jTextFieldScalingValue.getText();
		if (value == null || value.length() == 0) {
			reportable.report(Reportable.WARNING, "スケーリングが空白です");
			return 1.0;
		} else if (StringUtil.isNumber(value) == false) {
			reportable.report(Reportable.WARNING, "スケーリングの値が数値ではありません " + value);
			return 1.0;
		}
		double valueDouble = StringUtil.parseDouble(value);
		if (valueDouble > 0.0) {
			return valueDouble;
		}
		reportable.report(Reportable.WARNING, "スケーリングの値は0.0より大きな値を指定して下さい" + value);
		return 1.0;
	}

	/**
	 * メキシカンハットの計算範囲（グリッドの範囲）を返す。
	 * 
	 * @return メキシカンハットの計算範囲（グリッドの範囲）
	 */
	int getMexicanHatExpand() {
		// Returns the half-width of the chosen square grid, so that 2 * result + 1 equals the
		// label's side: 7x7 gives 3, 17x17 gives 8, 25x25 gives 12. If no button is selected, it
		// logs and returns 5, which is the 11x11 half-width rather than the 17x17 default.
		if (jRadioButtonMexicanHatExpand_07x07.isSelected()) {
			return 3;
		} else if (jRadioButtonMexicanHatExpand_09x09.isSelected()) {
			return 4;
		} else if (jRadioButtonMexicanHatExpand_11x11.isSelected()) {
			return 5;
		} else if (jRadioButtonMexicanHatExpand_13x13.isSelected()) {
			return 6;
		} else if (jRadioButtonMexicanHatExpand_15x15.isSelected()) {
			return 7;
		} else if (jRadioButtonMexicanHatExpand_17x17.isSelected()) {
			return 8;
		} else if (jRadioButtonMexicanHatExpand_19x19.isSelected()) {
			return 9;
		} else if (jRadioButtonMexicanHatExpand_21x21.isSelected()) {
			return 10;
		} else if (jRadioButtonMexicanHatExpand_23x23.isSelected()) {
			return 11;
		} else if (jRadioButtonMexicanHatExpand_25x25.isSelected()) {
			return 12;
		} else {
			ErrorLog.println("TIFFElevFallenRocks1Dialog::getMexicanHatExpand unknown");
			return 5;
		}
	}

	/**
	 * 画像ファイルの拡張子を返す。
	 * 
	 * @return 画像ファイルの拡張子
	 */
	String getImageFileExtension() {
		// Returns the extension without a dot. The fallback, which is also logged, is "png",
		// although the dialog starts with TIF selected.
		if (jRadioButtonImageFileFormatPng.isSelected()) {
			return "png";
		} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
			return "tif";
		} else {
			ErrorLog.println("TIFFElevFallenRocks1Dialog::getImageFileExtension unknown");
			return "png";
		}
	}

	/**
	 * TIF(標高)フォルダもしくは TIF(標高)ファイル名を返す。
	 * 
	 * @return TIF(標高)フォルダもしくは TIF(標高)ファイル名
	 */
	String getSaveTifMexicanHat() {
		return this.jTextFieldSaveTifMexicanHat.getText();
	}

	/**
	 * メキシカンハットの値の分布CSVファイルフォルダ名を返す。
	 * 
	 * @return メキシカンハットの値の分布CSVファイルフォルダ名
	 */
	String getSaveCsvMexicanHat() {
		return this.jTextFieldSaveCsvMexicanHat.getText();
	}

	/**
	 * 段彩する値のMinを返す。
	 * 
	 * @return 段彩する値のMin
	 */
	double getPsiTintsMin() {
		// The text is handed to StringUtil.parseDouble without checks. Empty or non-numeric text,
		// and a minimum larger than the maximum, are not caught here.
		return StringUtil.parseDouble(this.jTextFieldPsiTintsMin.getText());
	}

	/**
	 * 段彩する値のMaxを返す。
	 * 
	 * @return 段彩する値のMax
	 */
	double getPsiTintsMax() {
		// Parsed the same way as the minimum, with no comparison against it.
		return StringUtil.parseDouble(this.jTextFieldPsiTintsMax.getText());
	}

	/**
	 * 段彩の色はHSV色空間の彩度を返す。
	 * 
	 * @return 段彩の色はHSV色空間の彩度
	 */
	boolean isTintsColorHue() {
		// Reports only whether this button is selected; the wavelet choice has its own getter.
		return jRadioButtonTintsColorHue.isSelected();
	}

	/**
	 * 段彩の色はウェーブレットを返す。
	 * 
	 * @return 段彩の色はウェーブレット
	 */
	boolean isTintsColorWavelet() {
		return jRadioButtonTintsColorWavelet.isSelected();
	}

	/**
	 * 画像ファイルフォルダ名を返す。
	 * 
	 * @return 画像ファイルフォルダ名
	 */
	String getSavePngMexicanHat() {
		return this.jTextFieldSavePngMexicanHat.getText();
	}

	/**
	 * TIF(標高)フォルダもしくは TIF(標高)ファイル名を返す。（傾斜角）
	 * 
	 * @return TIF(標高)フォルダもしくは TIF(標高)ファイル名（傾斜角）
	 */
	String getSaveTifMaximumTiltAngle() {
		return this.jTextFieldSaveTifMaximumTiltAngle.getText();
	}

	/**
	 * 画像ファイルフォルダ名を返す。（傾斜角）
	 * 
	 * @return 画像ファイルフォルダ名（傾斜角）
	 */
	String getSavePngMaximumTiltAngle() {
		return this.jTextFieldSavePngMaximumTiltAngle.getText();
	}

	/**
	 * 画像ファイルフォルダ名を返す。（メキシカンハットと傾斜角）
	 * 
	 * @return 画像ファイルフォルダ名（メキシカンハットと傾斜角）
	 */
	String getSavePngHatAngle() {
		return this.jTextFieldSavePngHatAngle.getText();
	}

	/**
	 * LASファイルフォルダ名を返す。
	 * 
	 * @return LASファイルフォルダ名
	 */
	String getSaveLasMexicanHat() {
		return this.jTextFieldSaveLasMexicanHat.getText();
	}

	/**
	 * 等高線の間隔を返す。
	 * 
	 * @return 等高線の間隔
	 */
	double getContourStep() {
		// Returns the step in metres matching the button labels: 50cm gives 0.5 and 10m gives
		// 10.0. A result of 0.0 stands for the "none" choice. If no button is selected, it logs
		// and returns 2.0.
		if (jRadioButtonContourStep000000.isSelected()) {
			return 0.0;
		} else if (jRadioButtonContourStep000500.isSelected()) {
			return 0.5;
		} else if (jRadioButtonContourStep001000.isSelected()) {
			return 1.0;
		} else if (jRadioButtonContourStep002000.isSelected()) {
			return 2.0;
		} else if (jRadioButtonContourStep005000.isSelected()) {
			return 5.0;
		} else if (jRadioButtonContourStep010000.isSelected()) {
			return 10.0;
		} else {
			ErrorLog.println("TIFFElevFallenRocks1Dialog::getContourStep unknown");
			return 2.0;
		}
	}

	/**
	 * 画像ファイルフォルダ名を返す。（等高線）
	 * 
	 * @return 画像ファイルフォルダ名（等高線）
	 */
	String getSavePngContour() {
		return this.jTextFieldSavePngContour.getText();
	}

	/**
	 * 画像ファイルフォルダ名を返す。（メキシカンハットと傾斜角と等高線）
	 * 
	 * @return 画像ファイルフォルダ名（メキシカンハットと傾斜角と等高線）
	 */
	String getSavePngHatAngleContour() {
		return this.jTextFieldSavePngHatAngleContour.getText();
	}

	/**
	 * 入力値が正しいかどうかチェックする。
	 * 
	 * @return 入力値がただしい場合はtrue
	 */
	private boolean processCheckValid() {
		// Only the input TIFF field is checked, by SwingUtil.checkString with the menu name and a
		// field label. Output paths and numeric fields are not validated before the dialog closes.
		if (!SwingUtil.checkString(this.menuName, "元のTIFF(標高)ファイル", this.jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを親ウィンドウの中央に表示する。
	 * 
	 * @param frame
	 *            親ウィンドウ
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog on the frame and then clamps it onto the screen. It uses the dialog's
		// current size, so it needs to run after the dialog is sized. Example: a frame at (100,
		// 50) of 800x600 and a 400x300 dialog give (100 + 200, 50 + 150) = (300, 200).
		Dimension size = this.getSize();
		Dimension frame_size = frame.getSize();
		Dimension full_size = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();
		location.translate((frame_size.width - size.width) / 2, (frame_size.height - size.height) / 2);
		// 画面内に収める
		location.x = Math.max(0, Math.min(location.x, full_size.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, full_size.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * OKボタンを押したときの処理を行う。
	 */
	private void processOk() {
		// When validation fails, the dialog stays open, nothing is saved, and isOK keeps its
		// previous value.
		if (!processCheckValid()) {// 入力が正しくないとき
			return;
		}
		// Writes the accepted settings to the default store before closing, so the next dialog
		// built with a null file starts from these values.
		updateIni(false, null);
		this.isOK = true;
		// dispose ends the modal wait started by setVisible, returning control to the caller,
		// which can then read isOK.
		dispose();
	}

	/**
	 * キャンセルボタンを押したときの処理を行う。
	 */
	private void processCancel() {
		// Cancel writes nothing to the settings store, so the defaults saved by the last OK
		// remain.
		this.isOK = false;
		dispose();
	}

	/**
	 * 「設定を保存」ボタンを押したときの処理
	 */
	private void processInitSave() {
		// A chosen file receives the current widget values. The dialog stays open, and neither
		// isOK nor the default store is touched; a null choice does nothing.
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタンを押したときの処理
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(this.menuName, this);
		if (file != null) {
			// Reloads every widget from the chosen file and refreshes enablement through
			// updateIni's load path, without closing the dialog.
			updateIni(true, file);
		}
	}
}
