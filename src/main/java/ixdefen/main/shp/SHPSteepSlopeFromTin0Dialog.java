/*
 * A modal Swing dialog that gathers the parameters for extracting steep slopes from a TIN: an
 * input shapefile or folder, a TIN text folder, upper and lower offset distances, which attribute
 * fields to add and their names, the plane rectangular coordinate system, and output shapefile and
 * KML paths. The constructor builds the controls in jbInit, fills the coordinate combo box, then
 * restores saved values with updateIni(true, null). OK runs processCheckValid, saves the settings
 * to the default file, sets isOK and disposes; Cancel clears isOK and disposes. The results are
 * then read through the package-private getters, and initialize resets isOK before the dialog is
 * reused.
 */
package ixdefen.main.shp;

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
import ixdefen.util.StringUtil;

/**
 * TINから急傾斜地を抽出するダイアログ
 *
 */
class SHPSteepSlopeFromTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// 画面内コントロール（フィールド）

	private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Holds the input path, a file or a folder depending on the radio buttons; processCheckValid
	 * requires it and compares it case-insensitively with jTextFieldSaveShp.
	 */
	private JTextField jTextFieldOpenShp = new JTextField();
	private JTextField jTextFieldOpenTxt = new JTextField();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JPanel jPanelOpenShp = new JPanel();
	private BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private JButton jButtonOpenShp = new JButton();
	private JButton jButtonOpenTxt = new JButton();
	private BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private JPanel jPanelOpenTxt = new JPanel();
	private JPanel jPanelSaveShp = new JPanel();
	private JTextField jTextFieldSaveShp = new JTextField();
	private JLabel jLabelSpace0 = new JLabel("");
	private JButton jButtonHelp = new JButton("ヘルプ");
	private JLabel jLabelSpace1 = new JLabel("");
	/**
	 * Each jTextFieldFieldName* is paired with the jCheckBoxFieldName* of the same suffix;
	 * updateEnabled enables the text field only while its checkbox is selected.
	 */
	private JTextField jTextFieldFieldNameElevMax = new JTextField();
	private JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * The selection in this pair is passed as the file-mode flag to the shapefile and KML
	 * selectors and is exposed by isFileOrFolderFile.
	 */
	private JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private JPanel jPanelFieldNameElevMax = new JPanel();
	private JPanel jPanelFieldNameElevMin = new JPanel();
	private JTextField jTextFieldFieldNameElevMin = new JTextField();
	private JCheckBox jCheckBoxFieldNameElevMin = new JCheckBox("追加する");
	private JCheckBox jCheckBoxFieldNameElevMax = new JCheckBox("追加する");
	private JPanel jPanelFieldNameElevDiff = new JPanel();
	private JCheckBox jCheckBoxFieldNameElevDiff = new JCheckBox("追加する");
	private JTextField jTextFieldFieldNameElevDiff = new JTextField();
	private JPanel jPanelFieldNameDistanceLower = new JPanel();
	private JCheckBox jCheckBoxFieldNameDistanceLower = new JCheckBox("追加する");
	private JTextField jTextFieldFieldNameDistanceLower = new JTextField();
	private JPanel jPanelFieldNameTiltAngle = new JPanel();
	private JCheckBox jCheckBoxFieldNameTiltAngle = new JCheckBox("追加する");
	private JTextField jTextFieldFieldNameTiltAngle = new JTextField();
	private JPanel jPanelOffsetDistanceUpper = new JPanel();
	/**
	 * Starts as "10.0" and is parsed only in getOffsetDistanceUpper; processCheckValid never looks
	 * at it.
	 */
	private JTextField jTextFieldOffsetDistanceUpper = new JTextField();
	private JPanel jPanelOffsetDistanceLower = new JPanel();
	private JTextField jTextFieldOffsetDistanceLower = new JTextField();
	private JPanel jPanelCoordSystemNumber = new JPanel();
	private JPanel jPanelSaveKml = new JPanel();
	private JTextField jTextFieldSaveKml = new JTextField();
	private JButton jButtonSaveKml = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelCenterNorth = new JPanel();
	/**
	 * Southern block of the centre panel, holding the coordinate system, output shapefile and
	 * output KML rows.
	 */
	private JPanel jPanelCenterSourth = new JPanel();
	private JPanel jPanelCenterCenter = new JPanel();
	
	// コンストラクタ

	/**
	 * コンストラクタ
	 * @param title タイトル
	 * @param appMediator アプリケーション
	 */
	SHPSteepSlopeFromTin0Dialog(String title, AppMediator appMediator) {
		// The title must be set before updateIni runs, because DialogInit is constructed from
		// getTitle() there.
		this.setTitle(title);
		this.appMediator = appMediator;

		try {
			// An exception from jbInit is only printed, so construction goes on and settings are
			// still loaded into whatever controls exist.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// JComboBoxを初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 初期設定ファイルから読み込み
		updateIni(true, null);
	}
	
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processOk();
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processCancel();
				}
			});
		// Closing the window this way does not call processCancel, so isOK keeps its current value
		// (false unless set otherwise).
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, showing the dialog blocks until dispose is called from processOk,
		// processCancel or the window close.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			});
		
		this.jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default, but updateIni may restore either radio button from saved
		// settings.
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed string, not by the dialog title.
				DialogHelp.processHelp("SHPSteepSlopeFromTin0Dialog");			
			}
		});
		jPanelSouth.add(jButtonHelp);
		
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The KML selector follows the file/folder radio choice, like the shapefile
				// selectors.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		// Seven components are added below; with 8 rows and 0 columns GridLayout computes (7 + 8 -
		// 1) / 8 = 1 column, so the cells stack in one column with a spare row at the bottom.
		jPanelCenterNorth.setLayout(new GridLayout(8, 0, 0, 0));
		jPanelCenterNorth.add(jPanelFileOrFolder);
		
		// Two columns put the two radio buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		
		jPanelCenterNorth.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（入力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		
		jButtonOpenShp.setText("選択...");
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		
		jPanelCenterNorth.add(jLabelSpace0);
		
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the shapefile selectors, this passes false rather than the radio button
				// state, so picking the TIN location does not follow the file/folder choice; the
				// border title calls it an input folder.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 1, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		
		jPanelCenterNorth.add(jPanelOpenTxt);
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		
		jPanelCenterNorth.add(jLabelSpace1);
		jPanelCenterNorth.add(jPanelOffsetDistanceUpper);
		jPanelOffsetDistanceUpper.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の上端から警戒区域の上端までの距離（メートル）　デフォルトは10m", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Five columns with a single text field make the field take one fifth of the row width.
		jPanelOffsetDistanceUpper.setLayout(new GridLayout(0, 5, 0, 0));
		
		// The 10.0 matches the default named in the border title; saved settings may overwrite it
		// during construction.
		jTextFieldOffsetDistanceUpper.setText("10.0");
		jTextFieldOffsetDistanceUpper.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOffsetDistanceUpper.add(jTextFieldOffsetDistanceUpper);
		
		jPanelCenterNorth.add(jPanelOffsetDistanceLower);
		jPanelOffsetDistanceLower.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の下端から警戒区域の下端までの最大距離（メートル）　デフォルトは50m", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOffsetDistanceLower.setLayout(new GridLayout(0, 5, 0, 0));
		
		jTextFieldOffsetDistanceLower.setText("50.0");
		jTextFieldOffsetDistanceLower.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOffsetDistanceLower.add(jTextFieldOffsetDistanceLower);
		
		// Three rows: coordinate system, output shapefile, output KML.
		jPanelCenterSourth.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelCenterSourth.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenterCenter.setBorder(new TitledBorder(null, "追加するフィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five field panels are added to six rows, so one row stays empty.
		jPanelCenterCenter.setLayout(new GridLayout(6, 0, 0, 0));
		jPanelCenterCenter.add(jPanelFieldNameElevMax);
		jPanelFieldNameElevMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の上端の標高値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameElevMax.setLayout(new GridLayout(0, 5, 0, 0));
		
		jCheckBoxFieldNameElevMax.setSelected(true);
		jCheckBoxFieldNameElevMax.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameElevMax.add(jCheckBoxFieldNameElevMax);
		jPanelFieldNameElevMax.add(jTextFieldFieldNameElevMax);
		
		jTextFieldFieldNameElevMax.setText("ELEV_UPPER");
		jTextFieldFieldNameElevMax.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterCenter.add(jPanelFieldNameElevMin);
		jPanelFieldNameElevMin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の下端の標高値(メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameElevMin.setLayout(new GridLayout(0, 5, 0, 0));
		
		jCheckBoxFieldNameElevMin.setSelected(true);
		jCheckBoxFieldNameElevMin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameElevMin.add(jCheckBoxFieldNameElevMin);
		
		jTextFieldFieldNameElevMin.setText("ELEV_LOWER");
		jTextFieldFieldNameElevMin.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameElevMin.add(jTextFieldFieldNameElevMin);
		
		jPanelCenterCenter.add(jPanelFieldNameElevDiff);
		jPanelFieldNameElevDiff.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の上端と下端の標高差（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameElevDiff.setLayout(new GridLayout(0, 5, 0, 0));
		// The listener is attached before setSelected, but setSelected does not fire action
		// events, so this call alone does not run updateEnabled.
		jCheckBoxFieldNameElevDiff.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		
		jCheckBoxFieldNameElevDiff.setSelected(true);
		jPanelFieldNameElevDiff.add(jCheckBoxFieldNameElevDiff);
		
		jTextFieldFieldNameElevDiff.setText("ELEV_DIFF");
		jTextFieldFieldNameElevDiff.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameElevDiff.add(jTextFieldFieldNameElevDiff);
		
		jPanelCenterCenter.add(jPanelFieldNameTiltAngle);
		jPanelFieldNameTiltAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の上端と下端の傾斜角（度）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameTiltAngle.setLayout(new GridLayout(0, 5, 0, 0));
		
		// The tilt angle checkbox starts disabled and unselected and its text field is not
		// editable with no default name; updateIni still reads and writes both, and updateEnabled
		// still ties the field's enabled state to the checkbox.
		jCheckBoxFieldNameTiltAngle.setEnabled(false);
		jCheckBoxFieldNameTiltAngle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFieldNameTiltAngle.add(jCheckBoxFieldNameTiltAngle);
		
		jTextFieldFieldNameTiltAngle.setEditable(false);
		jTextFieldFieldNameTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameTiltAngle.add(jTextFieldFieldNameTiltAngle);
		
		jPanelCenterCenter.add(jPanelFieldNameDistanceLower);
		jPanelFieldNameDistanceLower.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "急傾斜地の下端から警戒区域の下端までの距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFieldNameDistanceLower.setLayout(new GridLayout(0, 5, 0, 0));
		
		jCheckBoxFieldNameDistanceLower.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxFieldNameDistanceLower.setSelected(true);
		jPanelFieldNameDistanceLower.add(jCheckBoxFieldNameDistanceLower);
		
		jTextFieldFieldNameDistanceLower.setText("DIST_LOW");
		jTextFieldFieldNameDistanceLower.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFieldNameDistanceLower.add(jTextFieldFieldNameDistanceLower);
		
		// Unlike jButtonSaveKml, this selector button is a local, because nothing else in the
		// class refers to it.
		JButton btnSelectSaveShp = new JButton();
		btnSelectSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		
		btnSelectSaveShp.setText("選択...");
		
		jPanelSaveShp.setLayout(new BorderLayout());
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.add(btnSelectSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelCenterSourth.add(jPanelSaveShp);
		
		jPanelSaveKml.setLayout(new BorderLayout());
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMLファイル（出力ファイルまたはフォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelCenterSourth.add(jPanelSaveKml);
		
		// The centre panel combines the three blocks: the fixed-height input rows north, field
		// options in the middle, outputs south.
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelCenter.add(jPanelCenterSourth, BorderLayout.SOUTH);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}
	/**
	 * 初期設定の保存、読み込み
	 * @param read 読み込みのときtrueを指定する
	 * @param fileOfOpen 設定ファイル（nullのとき既定の設定ファイル）
	 */
	private void updateIni(boolean read, File fileOfOpen) {
		// When reading, values are loaded into dialogInit before the per-control transfers; when
		// writing, the transfers come first and saveFile last, so the order of these three phases
		// matters.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (read) {
			if (fileOfOpen == null) {
				dialogInit.readFile();
			} else {
				// A chosen file is read by absolute path, with the application's report passed
				// along; the default file uses the no-argument overload.
				dialogInit.readFile(fileOfOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every control goes through the same updateIni call and key for both directions, so when
		// a control is added, one line here covers both loading and saving.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		dialogInit.updateIni(jTextFieldOffsetDistanceUpper, "jTextFieldOffsetDistanceUpper", read);
		dialogInit.updateIni(jTextFieldOffsetDistanceLower, "jTextFieldOffsetDistanceLower", read);
		dialogInit.updateIni(jCheckBoxFieldNameElevMax, "jCheckBoxFieldNameElevMax", read);
		dialogInit.updateIni(jTextFieldFieldNameElevMax, "jTextFieldFieldNameElevMax", read);
		dialogInit.updateIni(jCheckBoxFieldNameElevMin, "jCheckBoxFieldNameElevMin", read);
		dialogInit.updateIni(jTextFieldFieldNameElevMin, "jTextFieldFieldNameElevMin", read);
		dialogInit.updateIni(jCheckBoxFieldNameElevDiff, "jCheckBoxFieldNameElevDiff", read);
		dialogInit.updateIni(jTextFieldFieldNameElevDiff, "jTextFieldFieldNameElevDiff", read);
		dialogInit.updateIni(jCheckBoxFieldNameTiltAngle, "jCheckBoxFieldNameTiltAngle", read);
		dialogInit.updateIni(jTextFieldFieldNameTiltAngle, "jTextFieldFieldNameTiltAngle", read);
		dialogInit.updateIni(jCheckBoxFieldNameDistanceLower, "jCheckBoxFieldNameDistanceLower", read);
		dialogInit.updateIni(jTextFieldFieldNameDistanceLower, "jTextFieldFieldNameDistanceLower", read);
		// The combo box uses an overload that takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);
		if (read == false) {
			if (fileOfOpen == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileOfOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Restoring checkbox states programmatically fires no action events, so the text
			// fields' enabled states are synced explicitly after a read.
			this.updateEnabled();
		}
	}

	/**
	 * Covers all five checkbox and text field pairs; it only enables or disables, and the getters
	 * still return the text of a disabled field, so check the matching isFieldName* first.
	 */
	private void updateEnabled() {
		jTextFieldFieldNameElevMax.setEnabled(jCheckBoxFieldNameElevMax.isSelected());
		jTextFieldFieldNameElevMin.setEnabled(jCheckBoxFieldNameElevMin.isSelected());
		jTextFieldFieldNameElevDiff.setEnabled(jCheckBoxFieldNameElevDiff.isSelected());
		jTextFieldFieldNameDistanceLower.setEnabled(jCheckBoxFieldNameDistanceLower.isSelected());
		jTextFieldFieldNameTiltAngle.setEnabled(jCheckBoxFieldNameTiltAngle.isSelected());
	}
	
	/** 入力域のチェックOKのときtrueを、キャンセルのときfalse */
	private boolean isOK;
	
	/** 初期化 */
	void initialize() {
		// isOK is cleared only here and in processCancel, so call this before showing the dialog
		// again.
		this.isOK = false;
	}
	
	/**
	 * 入力済みか検査
	 * @return 入力のすべてがOKのときtrueを、それ以外のときfalseを戻します。
	 */
	private boolean processCheckValid() {
		// ボーダーのタイトルを取得
		TitledBorder titledBorderOpenShp = (TitledBorder)jPanelOpenShp.getBorder();
		// These casts rely on jbInit having set a TitledBorder on each panel; a different border
		// type would throw ClassCastException here.
		TitledBorder titledBorderOpenTxt = (TitledBorder)jPanelOpenTxt.getBorder();
		TitledBorder titledBorderSaveShp = (TitledBorder)jPanelSaveShp.getBorder();
		// Only the input shapefile, TIN input and output shapefile are required; the checks stop
		// at the first failure, and the border title names the field in the message.
		if (SwingUtil.checkString(getTitle(), titledBorderOpenShp.getTitle(), jTextFieldOpenShp) == false) {
			return false;
		}
		if (SwingUtil.checkString(getTitle(), titledBorderOpenTxt.getTitle(), jTextFieldOpenTxt) == false) {
			return false;
		}
		if (SwingUtil.checkString(getTitle(), titledBorderSaveShp.getTitle(), jTextFieldSaveShp) == false) {
			return false;
		}
		// compareToIgnoreCase catches paths differing only in case, e.g. "C:\a.shp" and
		// "c:\A.SHP", but not the same location written differently, such as relative against
		// absolute.
		if (jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0) {
			appMediator.showWarningDialog(getTitle(), "入力ファイルと出力ファイルが同じです");
			return false;
		}
		return true;
	}
	/** 入力域のチェックがOKのときtrueを、キャンセルのときfalse */
	boolean isOK() {
		return isOK;
	}
	/** ファイル指定のときtrueを、フォルダ指定のときfalseを戻します。 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/** 入力ファイル（.shp）を戻します */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	/** 入力ファイル（.txt）を戻します */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}
	/** 急傾斜地の上端からオフセットさせる距離を戻します */
	double getOffsetDistanceUpper() {
		// The text is parsed only here, at read time, so unchecked input reaches
		// StringUtil.parseDouble unvalidated.
		return StringUtil.parseDouble(jTextFieldOffsetDistanceUpper.getText());
	}
	/** 急傾斜地の下端からオフセットさせる距離を戻します */
	double getOffsetDistanceLower() {
		return StringUtil.parseDouble(jTextFieldOffsetDistanceLower.getText());
	}
	/** 上端の書き込みのときtrueを戻します */
	boolean isFieldNameElevMax() {
		return jCheckBoxFieldNameElevMax.isSelected();
	}
	/** 上端のフィールド名を戻します */
	String getFieldNameElevMax() {
		return jTextFieldFieldNameElevMax.getText();
	}
	/** 下端の書き込みのときtrueを戻します */
	boolean isFieldNameElevMin() {
		return jCheckBoxFieldNameElevMin.isSelected();
	}
	/** 下端のフィールド名を戻します */
	String getFieldNameElevMin() {
		return jTextFieldFieldNameElevMin.getText();
	}
	/** 上端と下端の高さの差の書き込みのときtrueを戻します */
	boolean isFieldNameElevDiff() {
		return jCheckBoxFieldNameElevDiff.isSelected();
	}
	/** 上端と下端の高さの差のフィールド名を戻します */
	String getFieldNameElevDiff() {
		return jTextFieldFieldNameElevDiff.getText();
	}
	/** 上端と下端の傾斜角の書き込みのときtrueを戻します */
	boolean isFieldNameTiltAngle() {
		return jCheckBoxFieldNameTiltAngle.isSelected();
	}
	/** 上端と下端の傾斜角のフィールド名を戻します */
	String getFieldNameTiltAngle() {
		return jTextFieldFieldNameTiltAngle.getText();
	}
	/** 下端から警戒区域の下端までの距離の書き込みのときtrueを戻します */
	boolean isFieldNameDistanceLower() {
		return jCheckBoxFieldNameDistanceLower.isSelected();
	}
	/** 下端から警戒区域の下端までの距離のフィールド名を戻します */
	String getFieldNameDistanceLower() {
		return jTextFieldFieldNameDistanceLower.getText();
	}
	/** 座標系番号を戻します */
	int getCoordSystemNumber() {
		// Converts the 0-based selected index to a 1-based number: index 0 gives 1 and index 8
		// gives 9; with no selection getSelectedIndex is -1, which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	/** 出力ファイル（.shp）を戻します */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	/** 出力ファイル（.kml）を戻します */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}
	
	/**
	 * 親フレームの中央に配置します
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog must already have its size (for example after pack), since getSize supplies
		// both the offset and the clamp.
		Dimension dialogSize = this.getSize();
        Dimension frameSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point loc = parent.getLocation();
        // Offsets by half the size difference using integer division: a frame at (100, 50) sized
        // 800x600 with a 400x300 dialog gives (300, 200).
        loc.translate((frameSize.width - dialogSize.width)/2,(frameSize.height - dialogSize.height)/2);
        // Clamps the dialog onto the screen; if it is larger than the screen, the min goes
        // negative and the max pins it to 0.
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
        this.setLocation(loc.x,loc.y);
	}

	/**	アプリケーション */
	private AppMediator appMediator;
	
	/**
	 * On failed validation the dialog stays open with nothing saved; settings reach the default
	 * file only after every check passes.
	 */
	private void processOk() {
		if (processCheckValid() == false) {
			return;
		}
		// 初期設定ファイルへ保存
		updateIni(false, null);
		// isOK is set before dispose, so it already holds true when the blocked modal show
		// returns.
		isOK = true;
		this.dispose();
	}

	private void processCancel() {
		// Cancel saves no settings, so edits made in this session are dropped.
		isOK = false;
		this.dispose();
	}

	private void processInitSave() {
		// A null return from the file chooser means nothing is saved; the current values are
		// written unvalidated to the chosen file.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file == null) {
			return;
		}
		this.updateIni(false, file);
	}
	
	private void processInitOpen() {
		// Loading replaces every control's value and, through updateIni, refreshes the field
		// enablement; a null choice leaves the dialog unchanged.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file == null) {
			return;
		}
		this.updateIni(true, file);
	}
}
