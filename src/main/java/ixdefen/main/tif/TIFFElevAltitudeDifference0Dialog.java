/*
 * A modal Swing dialog that collects the settings for an elevation-difference run between base and
 * reference TIFF inputs. The settings cover each input as a file or a folder, an optional area
 * file, the plane coordinate system number, the output mode and map level, a world-file flag, the
 * output TIFF, CSV and polygon shapefile paths, and five shapefile field names. The constructor
 * builds the widgets, fills the combo box, then restores saved settings through updateIni, which
 * also refreshes enabled states. OK validates three paths, writes the default settings and closes
 * with isOK true. The package-level getters only read the live widgets.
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

/**
 * たくさんのTIFを一気に処理するダイアログ
 */
class TIFFElevAltitudeDifference0Dialog extends JDialog {
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;
	/** クラス名(アクションのクラス名) */
	private String classNameAction;
	/** AppMediator */
	private AppMediator appMediator;

	/** OKチェック */
	private boolean isOK;
	/** コンボボックス 平面直角座標系番号 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** [基準のTIFファイル]のフォルダ */
	private final JTextField jTextFieldOpenTifBas = new JTextField();
	/** [標高差のTIFファイル（出力）] */
	private final JTextField jTextFieldSaveTifDif = new JTextField();
	/** PanelCenter */
	private final JPanel jPanelCenter = new JPanel();
	/** PanelSouth */
	private final JPanel jPanelSouth = new JPanel();
	/** OKボタン */
	private final JButton jButtonOK = new JButton();
	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();
	/** [基準のTIFファイルのフォルダ] */
	private final JPanel jPanelOpenTifBas = new JPanel();
	/** 選択...(参照) */
	private final JButton jButtonOpenTifBas = new JButton();
	/** BorderLayout6 */
	private final BorderLayout borderLayout6 = new BorderLayout();
	/** BorderLayout7 */
	private final BorderLayout borderLayout7 = new BorderLayout();
	/** 選択...(参照) */
	private final JButton jButtonSaveTifDif = new JButton();
	/** [TIFファイル（出力）標高差画像] */
	private final JPanel jPanelSaveTifDif = new JPanel();
	/** 設定保存ボタン */
	private final JButton jButtonInitSave = new JButton();
	/** 設定読込ボタン */
	private final JButton jButtonInitOpen = new JButton();
	/** [参照のTIFファイルのフォルダ] */
	private final JTextField jTextFieldOpenTifRef = new JTextField();
	/** 参照のTIFファイルのフォルダ */
	private final JButton jButtonOpenTifRef = new JButton();
	/** BorderLayout10 */
	private final BorderLayout borderLayout10 = new BorderLayout();
	/** [参照のTIFファイル] */
	private final JPanel jPanelOpenTifRef = new JPanel();
	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** スペース */
	private final JLabel jLabelSpace1 = new JLabel("");
	/** 平面直角座標系番号 */
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** 地図情報レベル */
	private final JPanel jPanelMapLevel = new JPanel();
	/** 1000のファイル */
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	/** 2500のファイル */
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	/** 5000のファイル */
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	/** 地図情報レベルボタングループ */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	/** スペース */
	private final JLabel jLabelSpace2 = new JLabel("");
	/** ポリゴンファイルを自動で開く */
	private final JPanel jPanelOpenFile = new JPanel();
	/** 箇所指定ファイルを開く */
	private final JTextField jTextFieldOpenFile = new JTextField();
	/** 使うチェック */
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	/** 箇所指定ファイルを自動で開く [開く]ボタン */
	private final JButton jButtonOpenFile = new JButton();
	/** 地図情報レベル */
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	/** [基準のTIFファイルのフォルダ] */
	private final JPanel jPanelFileOrFolderBas = new JPanel();
	/** ファイルを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFileBas = new JRadioButton("ファイルを指定");
	/** フォルダを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFolderBas = new JRadioButton("フォルダを指定");
	/** ファイルを指定フォルダを指定ボタングループ */
	private final ButtonGroup buttonGroupFileOrFolderBas = new ButtonGroup();
	/** [参照のファイルまたはフォルダ] */
	private final JPanel jPanelFileOrFolderRef = new JPanel();
	/** ファイルを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFileRef = new JRadioButton("ファイルを指定");
	/** フォルダを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFolderRef = new JRadioButton("フォルダを指定");
	/** ファイルを指定フォルダを指定ボタングループ */
	private final ButtonGroup buttonGroupFileOrFolderRef = new ButtonGroup();
	/** スペース */
	private final JLabel jLabelSpace0 = new JLabel("");
	/** [保存のファイルまたはフォルダ] */
	private final JPanel jPanelFileOrFolderFileSave = new JPanel();
	/** ファイルを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFileSave = new JRadioButton("ファイルを指定");
	/** フォルダを指定 */
	private final JRadioButton jRadioButtonFileOrFolderFolderSave = new JRadioButton("フォルダを指定");
	/** ファイルを指定フォルダを指定ボタングループ */
	private final ButtonGroup buttonGroupFileOrFolderSave = new ButtonGroup();
	/** 2500の4分割のファイル */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	/** ワールドファイルを保存する */
	private final JPanel jPanelSaveWorldFile = new JPanel();
	/** ワールドファイル(.tfw)も保存する */
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");
	/** スペース */
	private final JLabel jLabelSpace3 = new JLabel("");
	/** 保存するCSV */
	private final JPanel jPanelSaveCsvDif = new JPanel();
	/** CSVファイル */
	private final JTextField jTextFieldSaveCsvDif = new JTextField();
	/** [保存]ボタン */
	private final JButton jButtonSaveCsvDif = new JButton();
	/** 出力ポリゴン */
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	/** 出力ポリゴンファイルパス */
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	/** 選択...(参照) */
	private final JButton jButtonSaveShpPolygon = new JButton();
	/** フィールド名 */
	private final JPanel jPanelFieldName = new JPanel();
	/** フィールド名 */
	private final JTextField jTextFieldFieldNameX0 = new JTextField();
	/** フィールド名 */
	private final JTextField jTextFieldFieldNameY0 = new JTextField();
	/** フィールド名 */
	private final JTextField jTextFieldFieldNameZ0 = new JTextField();
	/** フィールド名 */
	private final JTextField jTextFieldFieldNameZ1 = new JTextField();
	/** フィールド名 */
	private final JTextField jTextFieldFieldNameZ2 = new JTextField();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction クラス名(アクションのクラス名)
	 * @param saveFile 設定を読みこむファイル NULLのときは既定の設定
	 * @param appMediator AppMediator
	 */
	TIFFElevAltitudeDifference0Dialog(String menuName, String classNameAction, File saveFile, AppMediator appMediator) {
		// タイトル
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// These three fields must be set before the rest of the constructor runs. updateIni builds
		// its DialogInit from menuName and classNameAction, and the chooser listeners read the
		// appMediator field, not the constructor argument, to find the parent frame.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed. Construction still goes on to fill the combo
		// box and load settings into whatever widgets were built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 平面直角座標系番号コンボボックス
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// 設定
		updateIni(true, saveFile);
	}

	/**
	 * UI作成
	 */
	private void jbInit() throws Exception {
		// Each button delegates to a private method, so the same behaviour can be traced from
		// processOk, processCancel, processInitSave and processInitOpen.
		jButtonOK.setText("OK");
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
		// Because the dialog is modal, a caller's setVisible(true) blocks until processOk or
		// processCancel calls dispose. isOK is already set by then.
		setModal(true);
		jTextFieldOpenTifBas.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTifBas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基準のTIFファイル(入力）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTifBas.setLayout(borderLayout6);
		// The file/folder radio is read when the button is clicked, not when the listener is
		// built. Switching the radio before clicking changes the first argument passed to
		// selectOpenTif.
		jButtonOpenTifBas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ファイルを選択 TIFFファイルしか選択できない
				// 基準のTIFFファイル→0
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileBas.isSelected(), jTextFieldOpenTifBas, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTifBas.setText("選択...");
		jTextFieldSaveTifDif.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveTifDif.setText("選択...");
		// The output TIFF chooser reads the save group's file radio. The CSV and shapefile
		// choosers below read that same radio, so all three outputs follow one file-or-folder
		// choice.
		jButtonSaveTifDif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ファイルを選択TIFFファイルしか選択できない
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveTifDif,
						appMediator.getLandFrame());
			}
		});
		jPanelSaveTifDif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高差のTIFファイル（出力）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTifDif.setLayout(borderLayout7);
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
		jTextFieldOpenTifRef.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenTifRef.setText("選択...");
		// Same pattern as the base chooser, but it reads the reference group's radio and passes 1
		// instead of 0.
		jButtonOpenTifRef.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ファイルを選択 TIFFファイルしか選択できない
				// 参照のTIFFファイル→1
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileRef.isSelected(), jTextFieldOpenTifRef, 1,
						appMediator.getLandFrame());
			}
		});
		jPanelOpenTifRef.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のTIFファイル（入力フ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTifRef.setLayout(borderLayout10);
		jPanelSaveTifDif.add(jTextFieldSaveTifDif, BorderLayout.CENTER);
		jPanelSaveTifDif.add(jButtonSaveTifDif, BorderLayout.EAST);
		jPanelOpenTifRef.add(jTextFieldOpenTifRef, BorderLayout.CENTER);
		jPanelOpenTifRef.add(jButtonOpenTifRef, BorderLayout.EAST);
		// The 17 rows match the 17 components added to jPanelCenter, in add order: base mode, base
		// path, spacer, reference mode, reference path, spacer, area file, spacer, coordinate
		// system, save mode, map level, world file, output TIFF, spacer, field names, shapefile,
		// CSV. With a fixed row count, GridLayout ignores the column count. An 18th component
		// would therefore spread the grid into two columns unless 17 is raised.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelFileOrFolderBas
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基準のファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderBas);
		// Zero rows and two columns puts the file and folder radios side by side on one row.
		jPanelFileOrFolderBas.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFileBas);
		jPanelFileOrFolderBas.add(jRadioButtonFileOrFolderFileBas);
		buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFolderBas);
		// Folder mode is the built-in default. The settings load at the end of the constructor may
		// replace it.
		jRadioButtonFileOrFolderFolderBas.setSelected(true);
		jPanelFileOrFolderBas.add(jRadioButtonFileOrFolderFolderBas);
		jPanelOpenTifBas.add(jTextFieldOpenTifBas, BorderLayout.CENTER);
		jPanelOpenTifBas.add(jButtonOpenTifBas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTifBas);
		jPanelCenter.add(jLabelSpace0);
		jPanelFileOrFolderRef
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderRef);
		jPanelFileOrFolderRef.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderRef.add(jRadioButtonFileOrFolderFileRef);
		jPanelFileOrFolderRef.add(jRadioButtonFileOrFolderFileRef);
		buttonGroupFileOrFolderRef.add(jRadioButtonFileOrFolderFolderRef);
		// As with the base group, folder mode is preselected for the reference input until saved
		// settings say otherwise.
		jRadioButtonFileOrFolderFolderRef.setSelected(true);
		jPanelFileOrFolderRef.add(jRadioButtonFileOrFolderFolderRef);
		jPanelCenter.add(jPanelOpenTifRef);
		jPanelCenter.add(jLabelSpace1);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		// Toggling the checkbox re-runs updateEnabled, so the area file path field and its button
		// are editable only while the checkbox is ticked.
		jCheckBoxOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ファイルを選択
				File selectedFile = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (selectedFile != null) {
					// フルパスを取得してテキストボックスへ
					jTextFieldOpenFile.setText(selectedFile.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		// One row and any number of columns lets the combo box fill the whole titled panel.
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelFileOrFolderFileSave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存のファイル指定あるいはフォルダ（図郭別）指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolderFileSave);
		jPanelFileOrFolderFileSave.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFileSave);
		// ButtonGroup deselects the other radio without firing its listener. That is why both
		// save-mode radios carry their own call to updateEnabled.
		jRadioButtonFileOrFolderFileSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolderFileSave.add(jRadioButtonFileOrFolderFileSave);
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFolderSave);
		jRadioButtonFileOrFolderFolderSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Folder mode is the default for saving, which also leaves the map-level radios enabled
		// after updateEnabled runs.
		jRadioButtonFileOrFolderFolderSave.setSelected(true);
		jPanelFileOrFolderFileSave.add(jRadioButtonFileOrFolderFolderSave);
		jPanelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMapLevel);
		// Five columns holds all five map-level radios on one row, in the order they are added
		// here.
		jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setText("2500の4分割(1000mX750m)");
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the default level. It is also the value getMapLevel falls back to when nothing
		// in the group is selected.
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jPanelSaveWorldFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ワールドファイル保存（デフォルトはOFF）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveWorldFile);
		jPanelSaveWorldFile.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSaveWorldFile.add(jCheckBoxSaveWorldFile);
		jPanelCenter.add(jPanelSaveTifDif);
		// JPanel's default FlowLayout lines the buttons up in add order: OK, Cancel, save
		// settings, open settings, and then Help, which is added further down.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The key passed to processHelp is the class name as a literal string. Renaming the class
		// does not change which help entry opens.
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ヘルプを表示
				DialogHelp.processHelp("TIFFElevAltitudeDifference0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// The last spacer takes row fourteen. The field-name, shapefile and CSV panels that follow
		// fill the remaining rows.
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveCsvDif.setLayout(new BorderLayout());
		jPanelSaveCsvDif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力）　XYZ座標と標高差", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jTextFieldSaveCsvDif.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsvDif.add(jTextFieldSaveCsvDif, BorderLayout.CENTER);
		jButtonSaveCsvDif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ファイルを選択 CSVファイルしか選択できない
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveCsvDif, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvDif.setText("選択...");
		jPanelSaveCsvDif.add(jButtonSaveCsvDif, BorderLayout.EAST);
		jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"シェープファイルのフィールド名（数学X、数学Y、基準のZ、参照のZ、Zの差）半角１０文字、半角５文字まで", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldName);
		// Zero rows and five columns gives one row of five name fields, in the order X, Y, base Z,
		// reference Z, Z difference.
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		// These defaults hold only until updateIni loads saved settings at the end of the
		// constructor. A stored value under the matching key replaces them.
		jTextFieldFieldNameX0.setText("X_MATH");
		jTextFieldFieldNameX0.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldName.add(jTextFieldFieldNameX0);
		jTextFieldFieldNameY0.setText("Y_MATH");
		jTextFieldFieldNameY0.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldName.add(jTextFieldFieldNameY0);
		jTextFieldFieldNameZ0.setText("Z_BASE");
		jTextFieldFieldNameZ0.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldName.add(jTextFieldFieldNameZ0);
		jTextFieldFieldNameZ1.setText("Z_REFER");
		jTextFieldFieldNameZ1.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldName.add(jTextFieldFieldNameZ1);
		jTextFieldFieldNameZ2.setText("Z_DIFF");
		jTextFieldFieldNameZ2.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldName.add(jTextFieldFieldNameZ2);
		jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"シェープファイル（出力）　グリッドを囲む正方形のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpPolygon);
		jPanelSaveShpPolygon.setLayout(new BorderLayout());
		jTextFieldSaveShpPolygon.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		// The shapefile chooser also follows the shared save file-or-folder radio.
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ファイルを選択シェープファイルしか選択できない
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveShpPolygon, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveShpPolygon.setText("選択...");
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		// The CSV panel is set up before the shapefile panel but added after it, so it sits in the
		// bottom row.
		jPanelCenter.add(jPanelSaveCsvDif);
	}

	/**
	 * 設定ファイルを読込または保存
	 * @param load true:読込
	 * @param oneFile 設定ファイル NULLのときは既定の設定
	 */
	void updateIni(boolean load, File oneFile) {
		// A fresh DialogInit is made on every call. When loading, the file is read before the
		// widget calls; when saving, the widget calls run first and the file is written
		// afterwards. The same key list serves both directions, so a new widget needs one line
		// here to be both saved and restored.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (load) {
			// A null file selects the default settings store. The constructor uses this when it is
			// given no file, and processOk uses it when saving.
			if (oneFile == null) {
				// 既定の設定を読みこむ
				dialogInit.readFile();
			} else {
				// INIファイルから読みこみ
				dialogInit.readFile(oneFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radios of each group are passed with their own keys, so both selection states are
		// stored and restored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFileBas, "jRadioButtonFileOrFolderFileBas", load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderBas, "jRadioButtonFileOrFolderFolderBas", load);
		dialogInit.updateIni(jTextFieldOpenTifBas, "jTextFieldOpenTifBas", load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFileRef, "jRadioButtonFileOrFolderFileRef", load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderRef, "jRadioButtonFileOrFolderFolderRef", load);
		dialogInit.updateIni(jTextFieldOpenTifRef, "jTextFieldOpenTifRef", load);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", load);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", load);
		// 平面直角座標系番号
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);

		dialogInit.updateIni(jRadioButtonFileOrFolderFileSave, "jRadioButtonFileOrFolderFileSave", load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderSave, "jRadioButtonFileOrFolderFolderSave", load);
		// All five map-level radios are stored, including the 2500 four-way split, which
		// getMapLevel cannot tell apart from plain 2500.
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", load);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", load);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", load);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", load);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", load);
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", load);
		dialogInit.updateIni(jTextFieldSaveTifDif, "jTextFieldSaveTifDif", load);
		dialogInit.updateIni(jTextFieldFieldNameX0, "jTextFieldFieldNameX0", load);
		dialogInit.updateIni(jTextFieldFieldNameY0, "jTextFieldFieldNameY0", load);
		dialogInit.updateIni(jTextFieldFieldNameZ0, "jTextFieldFieldNameZ0", load);
		dialogInit.updateIni(jTextFieldFieldNameZ1, "jTextFieldFieldNameZ1", load);
		dialogInit.updateIni(jTextFieldFieldNameZ2, "jTextFieldFieldNameZ2", load);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", load);
		dialogInit.updateIni(jTextFieldSaveCsvDif, "jTextFieldSaveCsvDif", load);
		// The saving branch writes the file after every widget has been collected. The loading
		// branch instead recomputes enabled states, because the widget listeners above only react
		// to user clicks.
		if (!load) {
			if (oneFile == null) {
				// 既定の設定を書き込む
				dialogInit.saveFile();
			} else {
				// INIファイルを書き込み
				dialogInit.saveFile(oneFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 読みこんだ設定に合わせて有効無効を更新
			updateEnabled();
		}
	}

	/**
	 * 有効無効を更新
	 */
	private void updateEnabled() {
		// ファイル指定のポリゴンの有効無効
		boolean enabled = jCheckBoxOpenFile.isSelected();
		// The area file path field and its chooser button follow the checkbox together, so a path
		// cannot be edited while the option is off.
		jTextFieldOpenFile.setEnabled(enabled);
		jButtonOpenFile.setEnabled(enabled);

		// 地図情報レベル
		boolean enabledMapLevel = jRadioButtonFileOrFolderFolderSave.isSelected();
		// Map levels are enabled only in folder save mode. In file mode they are greyed out but
		// keep their selection, and getMapLevel still returns it.
		jRadioButtonMapLevel01000.setEnabled(enabledMapLevel);
		jRadioButtonMapLevel02500Four.setEnabled(enabledMapLevel);
		jRadioButtonMapLevel02500.setEnabled(enabledMapLevel);
		jRadioButtonMapLevel05000.setEnabled(enabledMapLevel);
		jRadioButtonMapLevel10000.setEnabled(enabledMapLevel);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// initialize refreshes the enabled states and clears isOK. If the same instance is shown
		// again, it reports false until OK is pressed once more.
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKボタン
	 * @return true: OKボタン
	 */
	boolean isOK() {
		// The result is true only after processOk has passed validation. Cancel, or closing the
		// window any other way, leaves the value from initialize, processCancel, or the field
		// default of false.
		return isOK;
	}

	/** [基準のTIFファイルのフォルダ]ファイルを指定 */
	boolean isFileOrFolderFileBas() {
		return jRadioButtonFileOrFolderFileBas.isSelected();
	}

	/** [基準のTIFファイルのフォルダ] フォルダを指定*/
	boolean isFileOrFolderFolderBas() {
		return jRadioButtonFileOrFolderFolderBas.isSelected();
	}

	/**
	 * [基準のTIFファイルのフォルダ] パス
	 * @return [基準のTIFファイルのフォルダ] パス
	 */
	String getOpenTifBas() {
		return jTextFieldOpenTifBas.getText();
	}

	/** [参照のファイルまたはフォルダ] ファイルを指定*/
	boolean isFileOrFolderFileRef() {
		return jRadioButtonFileOrFolderFileRef.isSelected();
	}

	/** [参照のファイルまたはフォルダ] フォルダを指定*/
	boolean isFileOrFolderFolderRef() {
		return jRadioButtonFileOrFolderFolderRef.isSelected();
	}

	/**
	 * [参照のTIFファイル] パス
	 * @return [参照のTIFファイル] パス
	 */
	String getOpenTifRef() {
		return jTextFieldOpenTifRef.getText();
	}

	/**
	 * 範囲指定
	 * @return 範囲指定
	 */
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}

	/**
	 * 範囲指定ファイル
	 * @return 範囲指定ファイル
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 平面直角座標系番号 選択位置+1を返す
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// The combo box index is zero-based, so adding one gives the system number: index 0
		// returns 1, and index 8 returns 9. With no selection, getSelectedIndex gives -1 and this
		// returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/** [保存のファイルまたはフォルダ] ファイルを指定*/
	boolean isFileOrFolderFileSave() {
		return jRadioButtonFileOrFolderFileSave.isSelected();
	}

	/** [保存のファイルまたはフォルダ] フォルダを指定*/
	boolean isFileOrFolderFolderSave() {
		return jRadioButtonFileOrFolderFolderSave.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		// The radios are checked in display order. The 2500 four-way split and plain 2500 both
		// return 2500, and isMapLevel2500Four tells them apart.
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		} else if (jRadioButtonMapLevel10000.isSelected()) {
			return 10000;
		} else {
			// This branch is reached only when no radio in the group is selected. It logs the case
			// and returns 2500, the same as the built-in default.
			ErrorLog.println("TIFFElevAltitudeDifference0Dialog::getMapLevel unknown");
			return 2500;
		}
	}

	/**
	 * 2500の4分割を返す
	 * @return 2500の4分割
	 */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * ワールドファイル保存
	 * @return ワールドファイル保存 trueのとき .tfw
	 */
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * [標高差のTIFファイル（出力）] パス
	 * @return [標高差のTIFファイル（出力）] パス
	 */
	String getSaveTifDif() {
		return jTextFieldSaveTifDif.getText();
	}

	/**
	 * フィールド名
	 * @return フィールド名
	 */
	String getFieldNameX0() {
		return jTextFieldFieldNameX0.getText();
	}

	/**
	 * フィールド名
	 * @return フィールド名
	 */
	String getFieldNameY0() {
		return jTextFieldFieldNameY0.getText();
	}

	/**
	 * フィールド名
	 * @return フィールド名
	 */
	String getFieldNameZ0() {
		return jTextFieldFieldNameZ0.getText();
	}

	/**
	 * フィールド名
	 * @return フィールド名
	 */
	String getFieldNameZ1() {
		return jTextFieldFieldNameZ1.getText();
	}

	/**
	 * フィールド名
	 * @return フィールド名
	 */
	String getFieldNameZ2() {
		return jTextFieldFieldNameZ2.getText();
	}

	/**
	 * シェープファイル グリッドを囲む正方形のポリゴン
	 * @return シェープファイル グリッドを囲む正方形のポリゴン
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * CSVファイル（出力） XYZ座標と標高差
	 * @return CSVファイル（出力） XYZ座標と標高差
	 */
	String getSaveCsvDif() {
		return jTextFieldSaveCsvDif.getText();
	}

	/**
	 * 入力チェック
	 * @return true: チェックOK
	 */
	private boolean processCheckValid() {
		// The checks run in order and stop at the first failure: base path, then reference path,
		// then output TIFF path. The area file, CSV and shapefile paths are not checked here.
		if (!SwingUtil.checkString(menuName, "基準のTIFファイルのフォルダ", jTextFieldOpenTifBas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照のTIFファイルのフォルダ", jTextFieldOpenTifRef)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高差のTIFファイル保存フォルダ", jTextFieldSaveTifDif)) {
			return false;
		}
		// OK
		return true;
	}

	/**
	 * 画面中央へ設定
	 * @param jFrame 設定の基準にするJFrame
	 */
	void setLocationToCenter(JFrame jFrame) {
		// centerize dialog
		Dimension dialogSize = getSize();
		// The dialog is placed at the frame's centre, then clamped to the screen. Example: a frame
		// at (100,50) sized 1000x800 and a dialog of 600x700 give an offset of (200,50) and a
		// position of (300,100). On a 1920x1080 screen the limits are 1320 and 380, so the
		// position stays (300,100).
		Dimension jFrameSize = jFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point parentPos = jFrame.getLocation();
		parentPos.translate((jFrameSize.width - dialogSize.width) / 2, (jFrameSize.height - dialogSize.height) / 2);
		// The inner min keeps the right and bottom edges on screen. The outer max pins the dialog
		// to 0 when it is larger than the screen, so its top-left corner stays visible.
		parentPos.x = Math.max(0, Math.min(parentPos.x, screenSize.width - getSize().width));
		parentPos.y = Math.max(0, Math.min(parentPos.y, screenSize.height - getSize().height));
		setLocation(parentPos.x, parentPos.y);
	}

	/**
	 * OKボタンが押された
	 */
	private void processOk() {
		// 入力チェック
		if (!processCheckValid()) {
			// NGのときは処理しない
			return;
		}
		// 設定を保存する
		updateIni(false, null);
		// OK
		isOK = true;
		// The settings are saved to the default store before isOK is set and the dialog closes.
		// The next dialog built with a null settings file reopens with these values.
		dispose();
	}

	/**
	 * キャンセルボタンが押された
	 */
	private void processCancel() {
		// キャンセルなので処理しない
		isOK = false;
		// Cancel skips updateIni, so edits made in this session are not written to the default
		// settings.
		dispose();
	}

	/**
	 * 設定保存ボタンが押された
	 */
	private void processInitSave() {
		// 保存ファイル
		File outFile = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, so nothing is written. A chosen file gets the
		// current widget values without closing the dialog or changing isOK.
		if (outFile != null) {
			updateIni(false, outFile);
		}
	}

	/**
	 * 設定読込ボタンが押された
	 */
	private void processInitOpen() {
		// 読込ファイル
		File iniFile = DialogInit.getFileOpen(menuName, this);
		// Loading a chosen file replaces the current widget values. Through updateIni it also
		// refreshes the enabled states, so the area file field and map levels match the loaded
		// choices.
		if (iniFile != null) {
			updateIni(true, iniFile);
		}
	}
}
