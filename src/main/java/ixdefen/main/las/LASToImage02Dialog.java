/*
 * Collects, in a modal Swing dialog, the settings for turning LAS point data with intensity into
 * per-sheet images and a kml/kmz file of point extents. The settings are the input file or folder,
 * intensity range, coordinate system number, map information level, pixel size, which point's
 * colour wins a shared pixel, image extension, background colour and output paths. The constructor
 * builds the controls in jbInit, fills the coordinate combo and loads the default settings through
 * updateIni, which pairs each setting control with a key and reads or writes them all through
 * DialogInit. A caller runs initialize, shows the dialog, checks isOK once it closes, and then
 * reads the package-private getters, which turn radio selections into numbers and strings. OK
 * validates the input path, stores the settings and disposes; Cancel disposes without storing.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only classes in the same package can create the dialog or read its getters.
 */
class LASToImage02Dialog extends JDialog {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the owner frame for the file and colour choosers, and the report passed along when
	 * settings are read from or written to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * OKのときtrue
	 */
	private boolean isOK;

	/**
	 * 平面直角座標系の各座標系序
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/**
	 * 入力のLASファイル
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	/**
	 * Settings grid placed in the centre of the content pane.
	 */
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * Action buttons placed below the grid: OK, Cancel, save settings, open settings and help.
	 */
	private final JPanel jPanelSouth = new JPanel();
	/**
	 * OK and Cancel both close the dialog, but only OK sets isOK and stores the settings.
	 */
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	/**
	 * 入力のLASファイルパネル
	 */
	private final JPanel jPanelOpenLas = new JPanel();

	/**
	 * 入力のLASファイルボタン
	 */
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();

	/**
	 * ファイルそれともフォルダか
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/**
	 * Writes the current settings to a file the user picks; jButtonInitOpen reads such a file back
	 * into the controls.
	 */
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * Two-column panel for the file and folder choices; the file choice is preselected and its
	 * state is passed to the LAS chooser each time that button is clicked.
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();

	/** 入力のLASファイル */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");

	/** 入力のLASフォルダ */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Opens help under the key "LASToImage02Dialog".
	 */
	private final JButton jButtonHelp = new JButton();

	/**
	 * 保存画像ファイルパネル
	 */
	private final JPanel jPanelSaveImg = new JPanel();

	/** 保存画像ファイル */
	private final JTextField jTextFieldSaveImg = new JTextField();

	/**
	 * 保存画像ファイルボタン
	 */
	private final JButton jButtonSaveImg = new JButton();

	/**
	 * ラベル
	 */
	private final JLabel jLabelSpace2 = new JLabel("");
	/**
	 * Lets the coordinate system combo fill the panel width; getCoordSystemNumber turns the combo
	 * index into a number.
	 */
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * 保存kmlファイルパネル
	 */
	private final JPanel jPanelSaveKml = new JPanel();

	/** 保存kmlファイル */
	private final JTextField jTextFieldSaveKml = new JTextField();

	/**
	 * 保存kmlファイルボタン
	 */
	private final JButton jButtonSaveKml = new JButton();

	/**
	 * ラベル
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 * 画像サイズ
	 */
	private final JPanel jPanelImageSize = new JPanel();
	/**
	 * The eight fixed pixel sizes share buttonGroupImageSize with the three per-dot sizes, so at
	 * most one of the eleven is on; jbInit preselects none, so getImageSizeX and getImageSizeY
	 * take their logged fallback branch until loaded settings select one.
	 */
	private final JRadioButton jRadioButtonImageSize02000x01500 = new JRadioButton("2000x1500");

	/**
	 * 画像サイズ4000x3000
	 */
	private final JRadioButton jRadioButtonImageSize04000x03000 = new JRadioButton("4000x3000");

	/**
	 * 画像サイズ8000x6000
	 */
	private final JRadioButton jRadioButtonImageSize08000x06000 = new JRadioButton("8000x6000");

	/**
	 * 画像サイズ6000x4500
	 */
	private final JRadioButton jRadioButtonImageSize06000x04500 = new JRadioButton("6000x4500");

	/**
	 * 画像サイズに関連したボタングループ
	 */
	private final ButtonGroup buttonGroupImageSize = new ButtonGroup();

	/**
	 * 画像サイズ10000x7500
	 */
	private final JRadioButton jRadioButtonImageSize10000x07500 = new JRadioButton("10000x7500");

	/**
	 * 地図情報レベルパネル
	 */
	private final JPanel jPanelMapLevel = new JPanel();

	/**
	 * 地図情報レベル500(400m x 300m)
	 */
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500(400m x 300m)");

	/**
	 * 地図情報レベル1000(800m x 600m)
	 */
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800m x 600m)");

	/**
	 * 地図情報レベル2500(2000m x 1500m)
	 */
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000m x 1500m)");

	/**
	 * 地図情報レベルにかかわるボタングループ
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();

	/**
	 * 画像サイズ12000x9000
	 */
	private final JRadioButton jRadioButtonImageSize12000x09000 = new JRadioButton("12000x9000");

	/**
	 * 画像サイズ14000x10500
	 */
	private final JRadioButton jRadioButtonImageSize14000x10500 = new JRadioButton("14000x10500");

	/**
	 * 画像サイズ16000x12000
	 */
	private final JRadioButton jRadioButtonImageSize16000x12000 = new JRadioButton("16000x12000");

	/** 地図情報レベル250(200m x 150m) */
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250(200m x 150m)");

	/**
	 * 同一ピクセルでの色の採り方パネル
	 */
	private final JPanel jPanelHold = new JPanel();

	/**
	 * 同一ピクセルでの色の採り方(0)
	 */
	private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("低い方のポイントの色を採る");

	/**
	 * 同一ピクセルでの色の採り方(1)
	 */
	private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("高い方のポイントの色を採る");

	/**
	 * Groups the lower and upper point choices; lower is preselected and isHoldUnder reports it.
	 */
	private final ButtonGroup buttonGroupHold = new ButtonGroup();

	/**
	 * Holds the three extension choices in one row; png is preselected in jbInit.
	 */
	private final JPanel panel = new JPanel();

	/**
	 * 保存する画像の拡張子 tif
	 */
	private final JRadioButton jRadioButtonImageFormatTif = new JRadioButton("tif");

	/**
	 * 保存する画像の拡張子 png
	 */
	private final JRadioButton jRadioButtonImageFormatPng = new JRadioButton("png");

	/**
	 * 保存する画像の拡張子 jpg
	 */
	private final JRadioButton jRadioButtonImageFormatJpg = new JRadioButton("jpg");
	private final ButtonGroup buttonGroupImageFormat = new ButtonGroup();

	/**
	 * 地図情報レベル2500の4分割
	 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");
	/**
	 * Second size row, for per-dot resolutions; its buttons join buttonGroupImageSize rather than
	 * a group of their own, so choosing one clears any fixed pixel size in the row above.
	 */
	private final JPanel jPanelImageSize2 = new JPanel();
	/**
	 * Doubles the base sheet width and height (see getImageSizeX); 1m uses the base as it is and
	 * 25cm multiplies it by four.
	 */
	private final JRadioButton jRadioButtonImageSize00000000500 = new JRadioButton("50cm");
	private final JRadioButton jRadioButtonImageSize00000001000 = new JRadioButton("1m");
	/**
	 * Blank labels fill whole grid rows and serve only as spacers between the groups.
	 */
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JLabel jLabelSpace4 = new JLabel("");

	/**
	 * 画像サイズ25cm
	 */
	private final JRadioButton jRadioButtonImageSize00000000250 = new JRadioButton("25cm");
	/**
	 * 画像の背景色パネル
	 */
	private final JPanel jPanelColorBackground = new JPanel();
	/**
	 * 画像の背景色
	 */
	private final JTextField jTextFieldColorBackground = new JTextField();
	/**
	 * 画像の背景色ボタン
	 */
	private final JButton jButtonColorBackground = new JButton();
	/**
	 * ラベル
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * Each intensity choice sits in its own titled panel, so the three take three grid rows while
	 * still sharing buttonGroupIntensityRange.
	 */
	private final JPanel jPanelIntensityRangeDefault = new JPanel();
	private final JRadioButton jRadioButtonIntensityRange_0_65535 = new JRadioButton("0 から 65535");
	private final JPanel jPanelIntensityRangeRecord = new JPanel();
	/**
	 * Preselected in jbInit, so the min and max fields start disabled once updateEnabled runs.
	 */
	private final JRadioButton jRadioButtonIntensityRangeRecord = new JRadioButton("LASファイルに記録されている範囲");
	private final JPanel jPanelIntensityRangeSpecify = new JPanel();
	private final JRadioButton jRadioButtonIntensityRangeSpecify = new JRadioButton("指定する");
	/**
	 * Minimum for the specify choice; starts as "0" and is enabled only while that choice is
	 * selected.
	 */
	private final JTextField jTextFieldIntensityRangeMin = new JTextField();
	private final JLabel jLabelIntensityRangeSpecify = new JLabel("～");
	/**
	 * Maximum for the specify choice; starts as "5120" and is enabled and disabled together with
	 * the minimum.
	 */
	private final JTextField jTextFieldIntensityRangeMax = new JTextField();
	private final ButtonGroup buttonGroupIntensityRange = new ButtonGroup();

	/**
	 * コンストラクタ
	 * 
	 * @param title
	 *            タイトル
	 * @param appMediator
	 *            アプリメディエータ
	 */
	LASToImage02Dialog(final String title, final AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;
		// A failure while building the layout is only printed, and construction carries on with
		// whatever was built.
		try {
			this.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Filled after jbInit has placed the combo and before the load below, so the load step
		// sees the full list of entries.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads the default settings (no file argument) into the controls; the load ends by
		// running updateEnabled.
		this.updateIni(true, null);
	}

	/**
	 * コンポーネントの配置
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// 19 rows because exactly 19 components are added below (panels and blank spacer labels),
		// one per row; with a fixed row count, GridLayout would open a second column for a 20th
		// component.
		jPanelCenter.setLayout(new GridLayout(19, 1, 0, 0));
		jPanelSaveImg.setLayout(new BorderLayout());

		jButtonOK.setText("OK");
		// The button handlers only forward to the process methods, which hold the logic.
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Modal, so the caller's setVisible(true) blocks until processOk or processCancel disposes
		// the dialog; the caller then reads isOK.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		/* 保存画像ファイル */
		jTextFieldSaveImg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveImg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen output path is written into jTextFieldSaveImg, with the main frame as
				// the chooser's owner.
				DialogSave.selectSaveTif(false, jTextFieldSaveImg, appMediator.getLandFrame());

			}
		});
		jButtonSaveImg.setText("選択...");

		/* 保存kmlファイル */
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASToImage02Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");

		/* 入力のLASファイル指定あるいはフォルダ指定 */
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// updateEnabled reads only the intensity choice, so switching between file and folder does
		// not change which fields are enabled.
		jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// With file mode preselected, the LAS chooser is first opened in file mode unless loaded
		// settings choose the folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		/* 入力のLASファイルパネル */
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "Intensity情報有りのLAS(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the file-or-folder choice when clicked rather than when built, so the
				// chooser follows the current radio state; the picked path lands in
				// jTextFieldOpenLas.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");

		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace0);

		/* intensityの範囲 */
		jPanelIntensityRangeDefault.setBorder(new TitledBorder(null, "intensityの範囲", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIntensityRangeDefault);
		jPanelIntensityRangeDefault.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRange_0_65535);
		// Each intensity button runs updateEnabled again, so the min and max fields follow the
		// current choice.
		jRadioButtonIntensityRange_0_65535.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIntensityRangeDefault.add(jRadioButtonIntensityRange_0_65535);

		/* intensityの範囲 */
		jPanelIntensityRangeRecord.setBorder(new TitledBorder(null, "intensityの範囲", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIntensityRangeRecord);
		jPanelIntensityRangeRecord.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRangeRecord);
		jRadioButtonIntensityRangeRecord.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonIntensityRangeRecord.setSelected(true);
		jPanelIntensityRangeRecord.add(jRadioButtonIntensityRangeRecord);

		/* intensityの範囲 */
		jPanelIntensityRangeSpecify.setBorder(new TitledBorder(null, "intensityの範囲", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIntensityRangeSpecify);
		// Four columns give one cell each to the specify button, the min field, the range label
		// and the max field, in that order of adding.
		jPanelIntensityRangeSpecify.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRangeSpecify);
		jRadioButtonIntensityRangeSpecify.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIntensityRangeSpecify.add(jRadioButtonIntensityRangeSpecify);
		jTextFieldIntensityRangeMin.setText("0");
		jTextFieldIntensityRangeMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldIntensityRangeMin.setColumns(10);

		jPanelIntensityRangeSpecify.add(jTextFieldIntensityRangeMin);
		jLabelIntensityRangeSpecify.setHorizontalAlignment(SwingConstants.CENTER);

		jPanelIntensityRangeSpecify.add(jLabelIntensityRangeSpecify);
		jTextFieldIntensityRangeMax.setText("5120");
		jTextFieldIntensityRangeMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldIntensityRangeMax.setColumns(10);

		jPanelIntensityRangeSpecify.add(jTextFieldIntensityRangeMax);

		jPanelCenter.add(jLabelSpace1);

		/* 平面直角座標系の座標系番号 */
		jPanelCoordSystemNumber.setLayout(new BorderLayout());
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCoordSystemNumber);

		jPanelCenter.add(jLabelSpace2);

		/* 地図情報レベル */
		jPanelMapLevel.setBorder(new TitledBorder(null, "保存する画像の地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelCenter.add(jPanelMapLevel);
		// Level 250 is preselected; all five level buttons are in one group, so getMapLevel always
		// finds exactly one selected unless loaded settings clear them all.
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);

		jRadioButtonMapLevel00250.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel00250);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);

		// The four-split choice returns 2500 from getMapLevel, like plain 2500; only
		// isMapLevel2500Four tells them apart, and the size getters use it to pick a fixed base.
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);

		jPanelCenter.add(jLabelSpace3);

		/* 画像サイズ */
		jPanelImageSize.setBorder(new TitledBorder(null, "保存する画像のサイズ", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelCenter.add(jPanelImageSize);
		buttonGroupImageSize.add(jRadioButtonImageSize02000x01500);
		jPanelImageSize.add(jRadioButtonImageSize02000x01500);
		buttonGroupImageSize.add(jRadioButtonImageSize04000x03000);
		jPanelImageSize.add(jRadioButtonImageSize04000x03000);
		buttonGroupImageSize.add(jRadioButtonImageSize06000x04500);
		jPanelImageSize.add(jRadioButtonImageSize06000x04500);
		buttonGroupImageSize.add(jRadioButtonImageSize08000x06000);
		jPanelImageSize.add(jRadioButtonImageSize08000x06000);
		buttonGroupImageSize.add(jRadioButtonImageSize10000x07500);
		jPanelImageSize.add(jRadioButtonImageSize10000x07500);
		buttonGroupImageSize.add(jRadioButtonImageSize12000x09000);
		jPanelImageSize.add(jRadioButtonImageSize12000x09000);
		buttonGroupImageSize.add(jRadioButtonImageSize14000x10500);
		jPanelImageSize.add(jRadioButtonImageSize14000x10500);
		buttonGroupImageSize.add(jRadioButtonImageSize16000x12000);
		jPanelImageSize.add(jRadioButtonImageSize16000x12000);

		/* 画像サイズ２ */
		jPanelImageSize2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "保存する画像サイズ’（１ドットの幅と高さ）", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelImageSize2);
		// Eight columns for three buttons, so the per-dot choices line up under the first three
		// fixed sizes in the row above, which also has eight columns.
		jPanelImageSize2.setLayout(new GridLayout(0, 8, 0, 0));
		buttonGroupImageSize.add(jRadioButtonImageSize00000000250);
		jPanelImageSize2.add(jRadioButtonImageSize00000000250);
		buttonGroupImageSize.add(jRadioButtonImageSize00000000500);
		jPanelImageSize2.add(jRadioButtonImageSize00000000500);
		buttonGroupImageSize.add(jRadioButtonImageSize00000001000);
		jPanelImageSize2.add(jRadioButtonImageSize00000001000);

		jPanelCenter.add(jLabelSpace4);

		/* 同一ピクセルでの色の採り方 */
		jPanelHold.setBorder(new TitledBorder(null, "同一ピクセルでの色の採り方", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelCenter.add(jPanelHold);
		buttonGroupHold.add(jRadioButtonHoldUnder);
		jRadioButtonHoldUnder.setSelected(true);
		jPanelHold.add(jRadioButtonHoldUnder);
		buttonGroupHold.add(jRadioButtonHoldUpper);
		jPanelHold.add(jRadioButtonHoldUpper);

		panel.setBorder(new TitledBorder(null, "保存する画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelCenter.add(panel);

		buttonGroupImageFormat.add(jRadioButtonImageFormatPng);
		jRadioButtonImageFormatPng.setSelected(true);
		panel.add(jRadioButtonImageFormatPng);
		buttonGroupImageFormat.add(jRadioButtonImageFormatJpg);
		panel.add(jRadioButtonImageFormatJpg);
		buttonGroupImageFormat.add(jRadioButtonImageFormatTif);
		panel.add(jRadioButtonImageFormatTif);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// Layouts can be set after the children were added because GridLayout places components
		// only when the container is laid out.
		jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelImageSize.setLayout(new GridLayout(0, 8, 0, 0));
		jPanelHold.setLayout(new GridLayout(0, 2, 0, 0));
		panel.setLayout(new GridLayout(0, 3, 0, 0));

		/* 保存画像ファイル */
		jPanelSaveImg
				.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
						160, 160, 160)), "図郭別の白黒画像ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelSaveImg.add(jTextFieldSaveImg, BorderLayout.CENTER);
		jPanelSaveImg.add(jButtonSaveImg, BorderLayout.EAST);

		/* 保存kmlファイル */
		jPanelSaveKml.setLayout(new BorderLayout());
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"図郭別のポイントの範囲のkml,kmz（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		/* 画像の背景色 */
		jPanelColorBackground.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "背景色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelColorBackground);
		jPanelColorBackground.setLayout(new BorderLayout());
		jTextFieldColorBackground.setHorizontalAlignment(SwingConstants.RIGHT);
		// The colour field is read-only: its background colour is the value, starting as cyan and
		// changed only through the chooser button.
		jTextFieldColorBackground.setEditable(false);
		jTextFieldColorBackground.setBackground(Color.cyan);

		jPanelColorBackground.add(jTextFieldColorBackground, BorderLayout.CENTER);
		jButtonColorBackground.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens on the current colour; a null result, when the chooser is
				// dismissed, keeps the old colour.
				Color colorOld = jTextFieldColorBackground.getBackground();
				Color color = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorOld);
				if (color != null) {
					jTextFieldColorBackground.setBackground(color);
				}
			}
		});
		jButtonColorBackground.setText("表示色...");

		jPanelColorBackground.add(jButtonColorBackground, BorderLayout.EAST);

		// Output path panels are added last, making them the final two rows of the 19.
		jPanelCenter.add(jPanelSaveImg);
		jPanelCenter.add(jPanelSaveKml);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 情報更新
	 * 
	 * @param isLoad
	 *            読込のときtrue
	 * @param fileIni
	 *            データのファイル あるいは null
	 */
	private void updateIni(boolean isLoad, File fileIni) {
		// A new DialogInit is built on each call from the dialog title; the title also names the
		// dialog in the choosers for saving and opening settings.
		DialogInit dialogInit = new DialogInit(getTitle());

		// The file is read before the controls are visited, so the per-control calls below run
		// against the data just read.
		if (isLoad) {
			// A null file means the default settings store; otherwise the chosen file's absolute
			// path is used, with the report passed along.
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each control is passed with a key equal to its field name; renaming a key stops it
		// matching settings stored under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);

		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isLoad);
		dialogInit.updateIni(jRadioButtonIntensityRange_0_65535, "jRadioButtonIntensityRange_0_65535", isLoad);
		dialogInit.updateIni(jRadioButtonIntensityRangeRecord, "jRadioButtonIntensityRangeRecord", isLoad);
		dialogInit.updateIni(jRadioButtonIntensityRangeSpecify, "jRadioButtonIntensityRangeSpecify", isLoad);
		dialogInit.updateIni(jTextFieldIntensityRangeMin, "jTextFieldIntensityRangeMin", isLoad);
		dialogInit.updateIni(jTextFieldIntensityRangeMax, "jTextFieldIntensityRangeMax", isLoad);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);

		dialogInit.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isLoad);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isLoad);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isLoad);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isLoad);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isLoad);

		dialogInit.updateIni(jRadioButtonImageSize02000x01500, "jRadioButtonImageSize02000x01500", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize04000x03000, "jRadioButtonImageSize04000x03000", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize06000x04500, "jRadioButtonImageSize06000x04500", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize08000x06000, "jRadioButtonImageSize08000x06000", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize10000x07500, "jRadioButtonImageSize10000x07500", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize12000x09000, "jRadioButtonImageSize12000x09000", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize14000x10500, "jRadioButtonImageSize14000x10500", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize16000x12000, "jRadioButtonImageSize16000x12000", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize00000000250, "jRadioButtonImageSize00000000250", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize00000000500, "jRadioButtonImageSize00000000500", isLoad);
		dialogInit.updateIni(jRadioButtonImageSize00000001000, "jRadioButtonImageSize00000001000", isLoad);
		dialogInit.updateIni(jRadioButtonHoldUnder, "jRadioButtonHoldUnder", isLoad);
		dialogInit.updateIni(jRadioButtonHoldUpper, "jRadioButtonHoldUpper", isLoad);

		dialogInit.updateIni(jRadioButtonImageFormatTif, "jRadioButtonImageFormatTif", isLoad);
		dialogInit.updateIni(jRadioButtonImageFormatPng, "jRadioButtonImageFormatPng", isLoad);
		dialogInit.updateIni(jRadioButtonImageFormatJpg, "jRadioButtonImageFormatJpg", isLoad);

		// Background colour has its own call because the value is the field's background colour,
		// not its text.
		dialogInit.updateIniBackgroundColor(jTextFieldColorBackground, "jTextFieldColorBackground", isLoad);

		dialogInit.updateIni(jTextFieldSaveImg, "jTextFieldSaveImg", isLoad);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isLoad);

		// Saving writes only after every control has been visited; a load instead ends with
		// updateEnabled, so the min and max fields match the intensity choice just loaded.
		if (!isLoad) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * 設定で使用できないテキスト欄を使用不可とする
	 */
	private void updateEnabled() {
		// The min and max fields are usable only while the specify choice is selected.
		boolean enable = jRadioButtonIntensityRangeSpecify.isSelected();
		jTextFieldIntensityRangeMin.setEnabled(enable);
		jTextFieldIntensityRangeMax.setEnabled(enable);

	}

	/**
	 * ダイアログが開く直前に呼び出し
	 */
	void initialize() {
		// Call before each show: it syncs field enabling and resets isOK, so a dialog shown again
		// after an earlier OK reports false unless OK is pressed again.
		updateEnabled();

		this.isOK = false;

	}

	/**
	 * OKボタンが選択されたかどうかを返す
	 * 
	 * @return OKのときtrue
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * ファイル指定のときtrue
	 * 
	 * @return ファイル指定のときtrue
	 */
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力のLASファイルあるいはフォルダ
	 * 
	 * @return 入力のLASファイルあるいはフォルダ
	 */
	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}

	/**
	 * intensityの範囲が 0 から 65535 のときtrue
	 */
	boolean isIntensityRange_0_65535() {
		return this.jRadioButtonIntensityRange_0_65535.isSelected();
	}

	/**
	 * intensityの範囲が LASファイルに記録されている範囲 のときtrue
	 */
	boolean isIntensityRangeRecord() {
		return this.jRadioButtonIntensityRangeRecord.isSelected();
	}

	/**
	 * intensityの範囲を指定するときtrue
	 */
	boolean isIntensityRangeSpecify() {
		return this.jRadioButtonIntensityRangeSpecify.isSelected();
	}

	/**
	 * 指定されたintensityの最小値（未入力・不正のとき0）
	 */
	int getIntensityRangeMin() {
		String valueMin = this.jTextFieldIntensityRangeMin.getText();
		// Empty text, or text StringUtil does not accept as an integer, yields 0; text like "300"
		// gives 300.
		if (valueMin == null || valueMin.length() == 0) {
			return 0;
		} else if (!StringUtil.isIntegerNumber(valueMin)) {
			return 0;
		} else {
			return StringUtil.parseInt(valueMin);
		}
	}

	/**
	 * 指定されたintensityの最大値（未入力・不正のとき5100）
	 */
	int getIntensityRangeMax() {
		String valueMax = this.jTextFieldIntensityRangeMax.getText();
		// Empty or non-integer text yields 5100; text like "4000" gives 4000.
		if (valueMax == null || valueMax.length() == 0) {
			return 5100;
		} else if (!StringUtil.isIntegerNumber(valueMax)) {
			return 5100;
		} else {
			return StringUtil.parseInt(valueMax);
		}
	}

	/**
	 * 座標系番号
	 */
	int getCoordSystemNumber() {
		// The combo index is zero-based, so the first entry gives 1 and the tenth gives 10; with
		// no selection the index is -1 and the result is 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベル
	 */
	int getMapLevel() {
		// Checked from the smallest level up; the final branch is reached only when none of the
		// five is selected, and then logs and returns 2500.
		if (this.jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		} else if (this.jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if (this.jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (this.jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if (this.jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else {
			ErrorLog.println("LASToImage02Dialog::getMapLevel unknown");
			return 2500;
		}
	}

	/**
	 * Separates the four-split choice, which getMapLevel folds into 2500.
	 */
	boolean isMapLevel2500Four() {
		return this.jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * 画像サイズの幅
	 */
	int getImageSizeX() {
		// Base width in pixels that the 1m choice returns as it is: a fixed 1000 for the
		// four-split choice, otherwise the sheet width SheetUtil gives for the level.
		int widthCurrent;
		if (isMapLevel2500Four()) {
			widthCurrent = 1000;
		} else {
			double width = SheetUtil.getWidth(getMapLevel());
			// Adding 0.1 before truncating keeps a width like 399.9999 from becoming 399; it
			// becomes 400.
			widthCurrent = (int) (width + 0.1);
		}

		// The fixed sizes ignore the map level; only the per-dot choices use the base computed
		// above.
		if (this.jRadioButtonImageSize02000x01500.isSelected()) {
			return 2000;
		} else if (this.jRadioButtonImageSize04000x03000.isSelected()) {
			return 4000;
		} else if (this.jRadioButtonImageSize06000x04500.isSelected()) {
			return 6000;
		} else if (this.jRadioButtonImageSize08000x06000.isSelected()) {
			return 8000;
		} else if (this.jRadioButtonImageSize10000x07500.isSelected()) {
			return 10000;
		} else if (this.jRadioButtonImageSize12000x09000.isSelected()) {
			return 12000;
		} else if (this.jRadioButtonImageSize14000x10500.isSelected()) {
			return 14000;
		} else if (this.jRadioButtonImageSize16000x12000.isSelected()) {
			return 16000;
			// 画像サイズ’
		} else if (this.jRadioButtonImageSize00000000250.isSelected()) {
			// 25cm means four dots per base unit, so a four-split base of 1000 gives 4000.
			return widthCurrent * 4;
		} else if (this.jRadioButtonImageSize00000000500.isSelected()) {

			// 50cm doubles the base: 1000 gives 2000.
			return widthCurrent * 2;
		} else if (this.jRadioButtonImageSize00000001000.isSelected()) {
			return widthCurrent;
		} else {
			// Nothing selected in the size group: log and fall back to 2000, which pairs with the
			// 1500 fallback height.
			ErrorLog.println("LASToImage02Dialog::getImageSizeX unknown");
			return 2000;
		}
	}

	/**
	 * 画像サイズの高さ
	 */
	int getImageSizeY() {
		// Works like getImageSizeX with heights; the four-split base is 750, so 25cm gives 3000
		// and 50cm 1500, the same 4:3 ratio as every fixed size (2000x1500 and so on).
		int heightCurrent;
		if (isMapLevel2500Four()) {
			heightCurrent = 750;
		} else {
			double height = SheetUtil.getHeight(getMapLevel());
			// Same 0.1 margin as the width: 299.9999 becomes 300, not 299.
			heightCurrent = (int) (height + 0.1);
		}

		if (this.jRadioButtonImageSize02000x01500.isSelected()) {
			return 1500;
		} else if (this.jRadioButtonImageSize04000x03000.isSelected()) {
			return 3000;
		} else if (this.jRadioButtonImageSize06000x04500.isSelected()) {
			return 4500;
		} else if (this.jRadioButtonImageSize08000x06000.isSelected()) {
			return 6000;
		} else if (this.jRadioButtonImageSize10000x07500.isSelected()) {
			return 7500;
		} else if (this.jRadioButtonImageSize12000x09000.isSelected()) {
			return 9000;
		} else if (this.jRadioButtonImageSize14000x10500.isSelected()) {
			return 10500;
		} else if (this.jRadioButtonImageSize16000x12000.isSelected()) {
			return 12000;
			// 画像サイズ’
		} else if (this.jRadioButtonImageSize00000000250.isSelected()) {
			return heightCurrent * 4;
		} else if (this.jRadioButtonImageSize00000000500.isSelected()) {
			return heightCurrent * 2;
		} else if (this.jRadioButtonImageSize00000001000.isSelected()) {
			return heightCurrent;
		} else {
			// Fallback height 1500 matches the 2000 fallback width, so an empty selection gives a
			// 2000x1500 image.
			ErrorLog.println("LASToImage02Dialog::getImageSizeX unknown");
			return 1500;
		}
	}

	/**
	 * 同一ピクセルでの色の採り方が 低い方のポイントの色を採る のときtrue<br>
	 * 高い方のポイントの色を採る のときfalse<br>
	 * 
	 * @return 同一ピクセルでの色の採り方が 低い方のポイントの色を採る のときtrue<br>
	 *         高い方のポイントの色を採る のときfalse<br>
	 */
	boolean isHoldUnder() {
		return this.jRadioButtonHoldUnder.isSelected();
	}

	/**
	 * 画像形式の拡張子
	 * 
	 * @return 画像形式の拡張子
	 */
	String getImageFormat() {
		// The final branch, reached only when no extension is selected, logs and returns "tif";
		// jbInit preselects png.
		if (this.jRadioButtonImageFormatTif.isSelected()) {
			return "tif";
		} else if (this.jRadioButtonImageFormatPng.isSelected()) {
			return "png";
		} else if (this.jRadioButtonImageFormatJpg.isSelected()) {
			return "jpg";
		} else {
			ErrorLog.println("LASToImage02Dialog::getImageFormat unknown");
			return "tif";
		}
	}

	/**
	 * 画像の背景色
	 * 
	 * @return 画像の背景色
	 */
	Color getColorBackground() {
		// The colour is carried as the text field's background, not its text, and is returned as
		// stored.
		return this.jTextFieldColorBackground.getBackground();
	}

	/**
	 * 保存画像ファイル（出力フォルダ）
	 * 
	 * @return 保存画像ファイル（出力フォルダ）
	 */
	String getSaveImg() {
		return this.jTextFieldSaveImg.getText();
	}

	/**
	 * 保存kmlファイル
	 * 
	 * @return 保存kmlファイル
	 */
	String getSaveKml() {
		return this.jTextFieldSaveKml.getText();
	}

	/**
	 * ユーザ設定値の妥当性の検査
	 * 
	 * @return 妥当のときtrue
	 */
	private boolean checkValid() {
		// 入力のLASファイルあるいはフォルダ
		if (!SwingUtil.checkString(getTitle(), "入力", jTextFieldOpenLas)) {
			// Only the input path is checked; a false result makes processOk return early, so the
			// dialog stays open and nothing is stored.
			return false;
		}
		return true;
	}

	/**
	 * ダイアログの位置を設定する
	 * 
	 * @param frame
	 */
	void setLocationToCenter(final JFrame frame) {
		// ダイアログの寸法
		Dimension dialogDimension = this.getSize();
		// フレームの寸法
		Dimension frameDimension = frame.getSize();

		// スクリーンの寸法寸法
		Dimension screenDimension = this.getToolkit().getScreenSize();
		// フレームの位置
		Point point = frame.getLocation();
		// フレームの中心位置にする

		point.translate((frameDimension.width - dialogDimension.width) / 2, (frameDimension.height - dialogDimension.height) / 2);

		// 画面外に出るのを防止する
		point.x = Math.max(0, Math.min(point.x, screenDimension.width - this.getSize().width));
		// Same clamp as for x: min keeps the far edge on screen, then max keeps the near edge at 0
		// or more, so a dialog taller than the screen is pinned to the top. Example: a frame at
		// (100,100) sized 800x600 and a 400x300 dialog give (300,250); on a 1024-wide screen an x
		// of 900 would become 624.
		point.y = Math.max(0, Math.min(point.y, screenDimension.height - this.getSize().height));

		// Relies on getSize, so the dialog must already be sized, e.g. by pack; at size 0 its
		// corner rather than its middle would land at the frame centre.
		this.setLocation(point.x, point.y);

	}

	/**
	 * OKボタンが選択された
	 */
	private void processOk() {
		// Validation comes first, so an invalid input leaves both the stored settings and isOK
		// unchanged.
		if (!this.checkValid()) {
			return;
		}
		// Stores the current values as the default settings, so the next construction of the
		// dialog starts from them.
		this.updateIni(false, null);
		// Set before dispose, so the result is in place by the time the caller's modal show
		// returns.
		this.isOK = true;
		dispose();

	}

	/**
	 * キャンセルボタン
	 */
	private void processCancel() {
		// There is no updateIni call here, so the default settings stay as they were and changes
		// made in this session are not stored.
		this.isOK = false;
		dispose();

	}

	/**
	 * 設定を保存ボタン
	 */
	private void processInitSave() {
		// A null file means the user dismissed the chooser, and nothing is written.
		File fileIni = DialogInit.getFileSave(getTitle(), this);
		if (fileIni != null) {
			// Saving to a chosen file leaves the dialog open and does not touch isOK or the
			// default settings.
			this.updateIni(false, fileIni);
		}
	}

	/**
	 * 設定を開くのボタン
	 */
	private void processInitOpen() {
		File fileIni = DialogInit.getFileOpen(getTitle(), this);
		if (fileIni != null) {
			// Loading replaces the control values and then runs updateEnabled; the dialog stays
			// open for further edits.
			this.updateIni(true, fileIni);
		}
	}
}
