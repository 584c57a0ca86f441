/*
 * Builds and runs a modal Swing dialog that collects the settings for one menu action. These are
 * an elevation TIFF input chosen as a file or a folder, an optional range file, a Mexican-hat grid
 * size, a coordinate system number, a tint range and type, a contour step, an image format and
 * several output paths. The constructor lays out the widgets in jbInit and then loads stored
 * values through updateIni; the same key list writes them back on OK or through the settings-save
 * button. The caller shows the dialog, checks isOK after it closes, and reads each choice through
 * package-private getters that turn radio selections into numbers or extensions. updateEnabled
 * enables the range-file widgets and the contour image output only when their checkbox or contour
 * step calls for them.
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Package-private, like every member the caller uses, so only code in ixdefen.main.tif can create
 * and read it. No result object is built: each getter reads its widget when it is called.
 */
class TIFFElevFallenRocks0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * menuName is used in four places: as the title prefix, as half of the DialogInit key together
	 * with classNameAction, as the name passed to validation, and as the name passed to the
	 * settings file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for every file chooser, and the report object passed when settings
	 * are read from or saved to a chosen file.
	 */
	private AppMediator appMediator;
	/**
	 * Read by the caller after the modal dialog closes. Only processOk sets it true, after
	 * validation passes and settings are saved. initialize and processCancel set it false.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber near the end of jbInit.
	 * getCoordSystemNumber turns its zero-based selected index into a one-based number.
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
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveTifMexicanHat = new JButton();
	private final JPanel jPanelSaveTifMexicanHat = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Empty labels like this one are added to jPanelCenter as blank rows between groups of fields
	 * in the single-column grid.
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Each ButtonGroup makes its radio buttons mutually exclusive. jbInit selects one default in
	 * each of the five groups, so the getters' fallback branches are reached only if a group ends
	 * up with nothing selected.
	 */
	private final ButtonGroup buttonGroupFileOrFolderBas = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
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
	/**
	 * Placed between the minimum and maximum fields in the tint-range row.
	 */
	private final JLabel jLabelPsiTints = new JLabel("\uff5e");
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelSavePngHatAngle = new JPanel();
	private final JTextField jTextFieldSavePngHatAngle = new JTextField();
	private final JButton jButtonSavePngHatAngle = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelMexicanHatExpand = new JPanel();
	/**
	 * The declaration order here differs from the panel order. jbInit adds the size buttons from
	 * 7x7 up to 25x25, and getMexicanHatExpand maps each one to half its side length.
	 */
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
	/**
	 * Declared after the other contour buttons, but jbInit places it second in the panel, between
	 * the no-contour button and 1m.
	 */
	private final JRadioButton jRadioButtonContourStep000500 = new JRadioButton("50cm");
	private final JLabel jLabelSpace5 = new JLabel("");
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

	//Construct the dialog
	TIFFElevFallenRocks0Dialog(
		String menuName,
		String classNameAction,
		File currentDirectory,
		AppMediator appMediator) {
		setTitle(
			menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		// These three fields are kept for later calls: updateIni, validation and the settings
		// choosers all use menuName, and the choosers and file pickers use appMediator.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// The minimum tint field gets its alignment and default text here, while the maximum field
		// gets them in jbInit. The stored values that updateIni loads next may overwrite both.
		jTextFieldPsiTintsMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldPsiTintsMin.setText("-15.0");
		jTextFieldPsiTintsMin.setColumns(10);
		// A failure while building the layout is only printed, so construction still continues to
		// updateIni.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading runs after jbInit, so every widget exists and holds its default selection before
		// stored values are applied. A null directory selects the readFile overload that takes no
		// path.
		updateIni(true, currentDirectory);
	}

	/**
	 * Builds the layout: a single-column grid of titled panels in the center, with the OK, cancel,
	 * settings and help buttons in the south. It also wires each button to its handler. The output
	 * pickers read the image-format choice at click time, not when the listener is built.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processCancel();
			}
		});
		// Modal, so setVisible(true) blocks the caller until the dialog is closed, for example by
		// dispose in processOk or processCancel. After that the caller reads isOK and the getters.
		this.setModal(true);
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTifBas.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高)ファイル(.tif)(入力)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenTifBas.setLayout(borderLayout6);
		jButtonOpenTif.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The file-or-folder choice is read at click time and passed along with the field
				// that getOpenTif later reads. No listener on those radio buttons changes the
				// field.
				DialogOpen.selectOpenTif(
					jRadioButtonFileOrFolderFile.isSelected(),
					jTextFieldOpenTif,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jTextFieldSaveTifMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTifMexicanHat.setText("選択...");
		jButtonSaveTifMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The field passed here is the one getSaveTifMexicanHat returns, so the two stay
				// tied to the same output.
				DialogSave.selectSaveTif(true, jTextFieldSaveTifMexicanHat, appMediator.getLandFrame());
			}
		});
		jPanelSaveTifMexicanHat.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ウェーブレット解析のメキシカンハットの値のTIF(標高)ファイル（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTifMexicanHat.setLayout(borderLayout7);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processInitOpen();
			}
		});
		jPanelSaveTifMexicanHat.add(jTextFieldSaveTifMexicanHat, BorderLayout.CENTER);
		jPanelSaveTifMexicanHat.add(jButtonSaveTifMexicanHat, BorderLayout.EAST);
		// Twenty-two components are added to this grid below (titled panels plus spacer labels),
		// one per row, in display order. With 23 rows and one column, each row gets an equal share
		// of the height and the last cell stays empty.
		jPanelCenter.setLayout(new GridLayout(23, 1, 0, 0));

		jPanelFileOrFolder.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(
			new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFolder);
		// Folder is the default, so a fresh dialog passes false as the first argument to
		// DialogOpen.selectOpenTif.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTifBas.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTifBas.add(jButtonOpenTif, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTifBas);
		jPanelCenter.add(jLabelSpace0);

		jPanelOpenFile.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"範囲指定DXF、シェープファイル、kml・kmz",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		// Toggling the checkbox enables or disables the range-file text field and its picker
		// button through updateEnabled.
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// A null return leaves the existing text as it is; any other result replaces it
				// with the file's absolute path.
				File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (file != null) {
					jTextFieldOpenFile.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);

		jPanelMexicanHatExpand.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"メキシカンハットの計算範囲（グリッドの範囲）（デフォルトは17x17）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMexicanHatExpand);
		// Ten columns fit all ten size buttons in one row.
		jPanelMexicanHatExpand.setLayout(
			new GridLayout(0, 10, 0, 0));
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
		// 17x17 is the default selection, which getMexicanHatExpand reports as 8.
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
		jPanelCenter.add(jLabelSpace2);

		jPanelCoordSystemNumber.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"平面直角座標系番号（TIFF(標高)にセット）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelImageFileFormat.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"出力する画像のフォーマット",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelImageFileFormat);
		jPanelImageFileFormat.setLayout(
			new GridLayout(0, 2, 0, 0));
		buttonGroupImageFileFormat.add(jRadioButtonImageFileFormatPng);
		jPanelImageFileFormat.add(jRadioButtonImageFileFormatPng);
		buttonGroupImageFileFormat.add(jRadioButtonImageFileFormatTIF);
		// TIF is the default format. It decides which picker the three image-output buttons open
		// and what getImageFileExtension returns.
		jRadioButtonImageFileFormatTIF.setSelected(true);
		jPanelImageFileFormat.add(jRadioButtonImageFileFormatTIF);
		jPanelCenter.add(jPanelSaveTifMexicanHat);

		jPanelSaveCsvMexicanHat.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ウェーブレット解析のメキシカンハットの値の分布CSV（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvMexicanHat);
		jPanelSaveCsvMexicanHat.setLayout(new BorderLayout());
		jTextFieldSaveCsvMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvMexicanHat.add(jTextFieldSaveCsvMexicanHat, BorderLayout.CENTER);
		jButtonSaveCsvMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvMexicanHat, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvMexicanHat.setText("選択...");
		jPanelSaveCsvMexicanHat.add(jButtonSaveCsvMexicanHat, BorderLayout.EAST);

		jPanelPsiTints.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"段彩するメキシカンハットの値（最低値と最高値）デフォルトは-15から15",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPsiTints);
		// Six columns with only three components put the minimum field, the separator label and
		// the maximum field in the left half of the row.
		jPanelPsiTints.setLayout(new GridLayout(0, 6, 0, 0));
		jPanelPsiTints.add(jTextFieldPsiTintsMin);
		jLabelPsiTints.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelPsiTints.add(jLabelPsiTints);
		jTextFieldPsiTintsMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldPsiTintsMax.setText("15.0");
		jTextFieldPsiTintsMax.setColumns(10);
		jPanelPsiTints.add(jTextFieldPsiTintsMax);

		jPanelTintsType.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"段彩のタイプ",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTintsType);
		jPanelTintsType.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupTintsColor.add(jRadioButtonTintsColorHue);
		jPanelTintsType.add(jRadioButtonTintsColorHue);
		buttonGroupTintsColor.add(jRadioButtonTintsColorWavelet);
		// Wavelet is the default tint type. isTintsColorHue and isTintsColorWavelet each report
		// one button of this pair.
		jRadioButtonTintsColorWavelet.setSelected(true);
		jPanelTintsType.add(jRadioButtonTintsColorWavelet);

		jPanelSavePngMexicanHat.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ウェーブレット解析のメキシカンハットの値の分布の画像（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePngMexicanHat);
		jPanelSavePngMexicanHat.setLayout(new BorderLayout());
		jTextFieldSavePngMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngMexicanHat.add(jTextFieldSavePngMexicanHat, BorderLayout.CENTER);
		jButtonSavePngMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The format selected at click time decides the picker. The else branch runs only
				// when neither format button is selected, and it only logs, leaving the field
				// unchanged.
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(true, jTextFieldSavePngMexicanHat, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(true, jTextFieldSavePngMexicanHat, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks0Dialog::jbInit jButtonSavePngMexicanHat");
				}
			}
		});
		jButtonSavePngMexicanHat.setText("選択...");
		jPanelSavePngMexicanHat.add(jButtonSavePngMexicanHat, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);

		jPanelSaveTifMaximumTiltAngle.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"傾斜角のTIF(標高)ファイル（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTifMaximumTiltAngle);
		jPanelSaveTifMaximumTiltAngle.setLayout(new BorderLayout());
		jTextFieldSaveTifMaximumTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTifMaximumTiltAngle.add(jTextFieldSaveTifMaximumTiltAngle, BorderLayout.CENTER);
		jButtonSaveTifMaximumTiltAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveTif(true, jTextFieldSaveTifMaximumTiltAngle, appMediator.getLandFrame());
			}
		});
		jButtonSaveTifMaximumTiltAngle.setText("選択...");
		jPanelSaveTifMaximumTiltAngle.add(jButtonSaveTifMaximumTiltAngle, BorderLayout.EAST);
		// Runs after every panel is built; the combo box items come from SwingUtil.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// The south row holds OK, cancel, settings-save and settings-open in that order; help is
		// appended last at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// The center panel is attached here, and the rows added to it afterwards still appear,
		// because the layout is computed when the dialog is sized and shown.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.add(jLabelSpace4);

		jPanelSavePngHatAngle.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ウェーブレット解析のメキシカンハットの値と傾斜角の画像（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePngHatAngle);
		jPanelSavePngHatAngle.setLayout(new BorderLayout());
		jTextFieldSavePngHatAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngHatAngle.add(jTextFieldSavePngHatAngle, BorderLayout.CENTER);
		jButtonSavePngHatAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Same format rule as the first image picker: the choice at click time selects the
				// picker, and the fallback only logs.
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(true, jTextFieldSavePngHatAngle, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(true, jTextFieldSavePngHatAngle, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks0Dialog::jbInit jButtonSavePngHatAngle");
				}
			}
		});
		jButtonSavePngHatAngle.setText("選択...");
		jPanelSavePngHatAngle.add(jButtonSavePngHatAngle, BorderLayout.EAST);

		jPanelSaveLasMexicanHat.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ウェーブレット解析のメキシカンハットの値と傾斜角のLAS（出力ファイル",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasMexicanHat);
		jPanelSaveLasMexicanHat.setLayout(new BorderLayout());
		jTextFieldSaveLasMexicanHat.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasMexicanHat.add(jTextFieldSaveLasMexicanHat, BorderLayout.CENTER);
		jButtonSaveLasMexicanHat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveLas(true, jTextFieldSaveLasMexicanHat, appMediator.getLandFrame());
			}
		});
		jButtonSaveLasMexicanHat.setText("選択...");
		jPanelSaveLasMexicanHat.add(jButtonSaveLasMexicanHat, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace5);

		jPanelContourStep.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"等高線の主曲線の間隔",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelContourStep);
		// Six columns give each of the six contour buttons one cell in a single row.
		jPanelContourStep.setLayout(
			new GridLayout(0, 6, 0, 0));

		buttonGroupContourStep.add(jRadioButtonContourStep000000);
		// Each contour button has its own listener because an action event fires only on the
		// clicked button, not on the one the group deselects. Each calls updateEnabled so the
		// contour image output matches the new choice.
		jRadioButtonContourStep000000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		// No contour is the default, so the contour image field and button start disabled once
		// updateEnabled runs.
		jRadioButtonContourStep000000.setSelected(true);
		jPanelContourStep.add(jRadioButtonContourStep000000);
		buttonGroupContourStep.add(jRadioButtonContourStep001000);
		jRadioButtonContourStep001000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		buttonGroupContourStep.add(jRadioButtonContourStep000500);
		jRadioButtonContourStep000500.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep000500);
		jPanelContourStep.add(jRadioButtonContourStep001000);
		buttonGroupContourStep.add(jRadioButtonContourStep002000);
		jRadioButtonContourStep002000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep002000);
		buttonGroupContourStep.add(jRadioButtonContourStep005000);
		jRadioButtonContourStep005000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep005000);
		buttonGroupContourStep.add(jRadioButtonContourStep010000);
		jRadioButtonContourStep010000.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		jPanelContourStep.add(jRadioButtonContourStep010000);

		jPanelSavePngHatContour.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ウェーブレット解析のメキシカンハットの値と傾斜角と等高線の画像（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePngHatContour);
		jPanelSavePngHatContour.setLayout(new BorderLayout());
		jTextFieldSavePngHatAngleContour.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePngHatContour.add(jTextFieldSavePngHatAngleContour, BorderLayout.CENTER);
		jButtonSavePngHatAngleContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Same format rule as the other image pickers, here for the contour image output.
				if (jRadioButtonImageFileFormatPng.isSelected()) {
					DialogSave.selectSavePng(true, jTextFieldSavePngHatAngleContour, appMediator.getLandFrame());
				} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
					DialogSave.selectSaveTif(true, jTextFieldSavePngHatAngleContour, appMediator.getLandFrame());
				} else {
					ErrorLog.println("TIFFElevFallenRocks0Dialog::jbInit jButtonSavePngHatAngleContour");
				}
			}
		});
		jButtonSavePngHatAngleContour.setText("選択...");
		jPanelSavePngHatContour.add(jButtonSavePngHatAngleContour, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The help key is a fixed string, not derived from the class, so renaming the
				// class does not change which help is opened.
				DialogHelp.processHelp("TIFFElevFallenRocks0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定の読み書き
	 * true：設定ファイルを読み込んで画面に反映、false：画面の設定を設定ファイルに保存
	 */
	void updateIni(boolean isUpdate, File currentDirectory) {
		// A new DialogInit keyed by menuName and classNameAction is created on every call. Nothing
		// passes between a load and a later save except what readFile and saveFile persist.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Only loading reads first, so that dialogInit holds the stored values before the
		// per-widget calls below copy them into the widgets. When saving, those same calls copy
		// the widget values into dialogInit, and the save runs at the end.
		if (isUpdate) {
			if (currentDirectory == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(currentDirectory.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is paired with stored data only by its fixed key string, and the same key is
		// used for reading and writing. Renaming a key therefore stops it from matching values
		// written under the old key. The two file-or-folder keys end in Bas, unlike their field
		// names.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFileBas", isUpdate);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolderBas", isUpdate);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isUpdate);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isUpdate);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_07x07, "jRadioButtonMexicanHatExpand_07x07", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_09x09, "jRadioButtonMexicanHatExpand_09x09", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_11x11, "jRadioButtonMexicanHatExpand_11x11", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_13x13, "jRadioButtonMexicanHatExpand_13x13", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_15x15, "jRadioButtonMexicanHatExpand_15x15", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_17x17, "jRadioButtonMexicanHatExpand_17x17", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_19x19, "jRadioButtonMexicanHatExpand_19x19", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_21x21, "jRadioButtonMexicanHatExpand_21x21", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_23x23, "jRadioButtonMexicanHatExpand_23x23", isUpdate);
		dialogInit.updateIni(jRadioButtonMexicanHatExpand_25x25, "jRadioButtonMexicanHatExpand_25x25", isUpdate);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isUpdate);
		dialogInit.updateIni(jRadioButtonImageFileFormatPng, "jRadioButtonImageFileFormatPng", isUpdate);
		dialogInit.updateIni(jRadioButtonImageFileFormatTIF, "jRadioButtonImageFileFormatTIF", isUpdate);
		dialogInit.updateIni(jTextFieldSaveTifMexicanHat, "jTextFieldSaveTifMexicanHat", isUpdate);
		dialogInit.updateIni(jTextFieldSaveCsvMexicanHat, "jTextFieldSaveCsvMexicanHat", isUpdate);
		dialogInit.updateIni(jTextFieldPsiTintsMin, "jTextFieldPsiTintsMin", isUpdate);
		dialogInit.updateIni(jTextFieldPsiTintsMax, "jTextFieldPsiTintsMax", isUpdate);
		dialogInit.updateIni(jRadioButtonTintsColorHue, "jRadioButtonTintsColorHue", isUpdate);
		dialogInit.updateIni(jRadioButtonTintsColorWavelet, "jRadioButtonTintsColorWavelet", isUpdate);
		dialogInit.updateIni(jTextFieldSavePngMexicanHat, "jTextFieldSavePngMexicanHat", isUpdate);
		dialogInit.updateIni(
			jTextFieldSaveTifMaximumTiltAngle,
			"jTextFieldSaveTifMaximumTiltAngle",
			isUpdate);
		dialogInit.updateIni(jTextFieldSavePngHatAngle, "jTextFieldSavePngHatAngle", isUpdate);
		dialogInit.updateIni(jTextFieldSaveLasMexicanHat, "jTextFieldSaveLasMexicanHat", isUpdate);
		dialogInit.updateIni(jRadioButtonContourStep000000, "jRadioButtonContourStep000000", isUpdate);
		dialogInit.updateIni(jRadioButtonContourStep000500, "jRadioButtonContourStep000500", isUpdate);
		dialogInit.updateIni(jRadioButtonContourStep001000, "jRadioButtonContourStep001000", isUpdate);
		dialogInit.updateIni(jRadioButtonContourStep002000, "jRadioButtonContourStep002000", isUpdate);
		dialogInit.updateIni(jRadioButtonContourStep005000, "jRadioButtonContourStep005000", isUpdate);
		dialogInit.updateIni(jRadioButtonContourStep010000, "jRadioButtonContourStep010000", isUpdate);
		dialogInit.updateIni(
			jTextFieldSavePngHatAngleContour,
			"jTextFieldSavePngHatAngleContour",
			isUpdate);
		// After loading, updateEnabled matches the enabled state of the range-file and
		// contour-output widgets to the loaded checkbox and contour choice. The method then
		// returns without saving.
		if (isUpdate) {
			updateEnabled();
			return;
		}
		//Save
		if (currentDirectory == null) {
			dialogInit.saveFile();
		} else {
			dialogInit.saveFile(currentDirectory.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	/**
	 * Applies two independent rules. The range-file field and button follow the checkbox, and the
	 * contour image field and button are disabled exactly when the no-contour button is selected.
	 * Only the enabled state changes, never the text, so a disabled field keeps its value and its
	 * getter still returns it.
	 */
	private void updateEnabled() {
		boolean enabled = jCheckBoxOpenFile.isSelected();
		jTextFieldOpenFile.setEnabled(enabled);
		jButtonOpenFile.setEnabled(enabled);
		enabled = !(jRadioButtonContourStep000000.isSelected());
		jTextFieldSavePngHatAngleContour.setEnabled(enabled);
		jButtonSavePngHatAngleContour.setEnabled(enabled);
	}

	/**
	 * Clears isOK and refreshes the enabled states, so a dialog shown again starts without an
	 * earlier OK result.
	 */
	void initialize() {
		this.updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * The getters read their widgets at call time, so they return the state the dialog had when it
	 * closed.
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	boolean isFileOrFolderFolder() {
		return jRadioButtonFileOrFolderFolder.isSelected();
	}
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}
	/**
	 * Returns half the side length of the selected grid, where side = 2n + 1. For example, 7x7
	 * gives 3, 17x17 gives (17 - 1) / 2 = 8, and 25x25 gives 12. If no size button is selected it
	 * logs and returns 5, the 11x11 value.
	 */
	int getMexicanHatExpand() {
		if (jRadioButtonMexicanHatExpand_07x07.isSelected()) {
			return 3;
		}
		if (jRadioButtonMexicanHatExpand_09x09.isSelected()) {
			return 4;
		}
		if (jRadioButtonMexicanHatExpand_11x11.isSelected()) {
			return 5;
		}
		if (jRadioButtonMexicanHatExpand_13x13.isSelected()) {
			return 6;
		}
		if (jRadioButtonMexicanHatExpand_15x15.isSelected()) {
			return 7;
		}
		if (jRadioButtonMexicanHatExpand_17x17.isSelected()) {
			return 8;
		}
		if (jRadioButtonMexicanHatExpand_19x19.isSelected()) {
			return 9;
		}
		if (jRadioButtonMexicanHatExpand_21x21.isSelected()) {
			return 10;
		}
		if (jRadioButtonMexicanHatExpand_23x23.isSelected()) {
			return 11;
		}
		if (jRadioButtonMexicanHatExpand_25x25.isSelected()) {
			return 12;
		}
		ErrorLog.println("TIFFElevFallenRocks0Dialog::getMexicanHatExpand unknown");
		return 5;
	}
	/**
	 * Adds one to the zero-based index, so the first item gives 1. With no selection,
	 * getSelectedIndex returns -1 and the result is 0.
	 */
	int getCoordSystemNumber() {
		return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
	}
	/**
	 * Returns the extension without a dot. If neither format button is selected it logs and falls
	 * back to png.
	 */
	String getImageFileExtension() {
		if (jRadioButtonImageFileFormatPng.isSelected()) {
			return "png";
		}
		if (jRadioButtonImageFileFormatTIF.isSelected()) {
			return "tif";
		}
		ErrorLog.println("TIFFElevFallenRocks0Dialog::getImageFileExtension unknown");
		return "png";
	}
	String getSaveTifMexicanHat() {
		return jTextFieldSaveTifMexicanHat.getText();
	}
	String getSaveCsvMexicanHat() {
		return jTextFieldSaveCsvMexicanHat.getText();
	}
	/**
	 * The raw text goes unchanged to StringUtil.parseDouble, and each of the two bounds is parsed
	 * on its own.
	 */
	double getPsiTintsMin() {
		return StringUtil.parseDouble(jTextFieldPsiTintsMin.getText());
	}
	double getPsiTintsMax() {
		return StringUtil.parseDouble(jTextFieldPsiTintsMax.getText());
	}
	boolean isTintsColorHue() {
		return jRadioButtonTintsColorHue.isSelected();
	}
	boolean isTintsColorWavelet() {
		return jRadioButtonTintsColorWavelet.isSelected();
	}
	String getSavePngMexicanHat() { 
		return jTextFieldSavePngMexicanHat.getText();
	}
	String getSaveTifMaximumTiltAngle() {
		return jTextFieldSaveTifMaximumTiltAngle.getText();
	}
	String getSavePngHatAngle() {
		return jTextFieldSavePngHatAngle.getText();
	}
	String getSaveLasMexicanHat() {
		return jTextFieldSaveLasMexicanHat.getText();
	}
	/**
	 * Returns the interval in meters, following the button labels: no contour gives 0, 50cm gives
	 * 0.5, 1m gives 1, and so on up to 10m giving 10. If nothing is selected it logs and returns
	 * 2.
	 */
	double getContourStep() {
		if (jRadioButtonContourStep000000.isSelected()) {
			return 0;
		}
		if (jRadioButtonContourStep000500.isSelected()) {
			return 0.5;
		}
		if (jRadioButtonContourStep001000.isSelected()) {
			return 1;
		}
		if (jRadioButtonContourStep002000.isSelected()) {
			return 2;
		}
		if (jRadioButtonContourStep005000.isSelected()) {
			return 5;
		}
		if (jRadioButtonContourStep010000.isSelected()) {
			return 10;
		}
		ErrorLog.println("TIFFElevFallenRocks0Dialog::getContourStep unknown");
		return 2;
	}
	String getSavePngHatAngleContour() {
		return jTextFieldSavePngHatAngleContour.getText();
	}
	/**
	 * Only the input TIFF field is checked, through SwingUtil.checkString with menuName and a
	 * field label. A false result makes processOk return, so the dialog stays open.
	 */
	private boolean processCheckValid() {
		if (!SwingUtil.checkString(
			menuName,
			"元のTIFF(標高)ファイル",
			jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}

	/**
	 * Needs the dialog's size to be set already; with a 0x0 size, the dialog's top-left corner
	 * lands at the frame's center.
	 */
	void setLocationToCenter(JFrame parentFrame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point parentLocation = parentFrame.getLocation();
		// Example: a frame at (100, 50) sized 800x600 and a dialog sized 400x300 shift by (200,
		// 150), which puts the dialog at (300, 200), centered on the frame.
		parentLocation.translate(
			(frameSize.width - dialogSize.width) / 2,
			(frameSize.height - dialogSize.height) / 2);
		// Clamping keeps the dialog on screen: x ends between 0 and the screen width minus the
		// dialog width. If the dialog is wider than the screen, that upper bound is negative and x
		// becomes 0; y follows the same rule.
		parentLocation.x =
			Math.max(0, Math.min(parentLocation.x, screenSize.width - this.getSize().width));
		parentLocation.y =
			Math.max(0, Math.min(parentLocation.y, screenSize.height - this.getSize().height));
		this.setLocation(parentLocation.x, parentLocation.y);
	}

	/**
	 * Validation runs first, so invalid input leaves the dialog open with nothing saved. Next,
	 * settings are saved through the no-path saveFile; only then is isOK set and the dialog
	 * disposed, which ends the modal wait.
	 */
	private void processOk() {
		if (!processCheckValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}
	/**
	 * Leaves the stored settings untouched and only clears isOK before closing.
	 */
	private void processCancel() {
		isOK = false;
		this.dispose();
	}
	/**
	 * Saves to a file picked through DialogInit.getFileSave, and a null result skips saving. The
	 * chosen file arrives in updateIni's currentDirectory parameter, and its absolute path goes to
	 * saveFile.
	 */
	private void processInitSave() {
		File initFile = DialogInit.getFileSave(menuName, this);
		if (initFile != null) {
			updateIni(false, initFile);
		}
	}
	/**
	 * Loads from a file picked through DialogInit.getFileOpen and, through updateIni, runs
	 * updateEnabled again. A null choice keeps the current widget values.
	 */
	private void processInitOpen() {
		File initFile = DialogInit.getFileOpen(menuName, this);
		if (initFile != null) {
			updateIni(true, initFile);
		}
	}

}
