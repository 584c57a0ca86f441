/*
 * Modal Swing dialog that collects the settings for one conversion run. The settings are a
 * waypoint CSV input, a raster input given as a file or a folder with an extension choice, a plane
 * coordinate system number, where the take-off elevation comes from, an optional offset polyline
 * height, and three output paths. The constructor builds the components in jbInit, fills the
 * coordinate combo box, and then loads the stored settings through updateIni. Before showing the
 * dialog, the caller should call initialize(). After the dialog closes, the caller checks isOK()
 * and reads the getters. OK validates the input, writes the settings, sets the flag and disposes;
 * Cancel clears the flag and disposes.
 */
package ixdefen.main.txt;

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

class TXTEsriAsciiRasterToSection0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only for the parent frame of the file choosers and for the report passed when reading
	 * or saving a user-chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processOk after validation passes; processCancel and initialize set it
	 * back to false, so a reused dialog does not report an earlier OK.
	 */
	private boolean isOK;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox(); // コンボボックス（平面直角座標系番号）

	private final JTextField jTextFieldOpenAny = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JButton jButtonOpenAny = new JButton();
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelExtension = new JPanel();
	private final GridLayout gl_jPanelExtension = new GridLayout();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveDxfHimen = new JPanel();
	private final JTextField jTextFieldSaveDxfHimen = new JTextField();
	private final JButton jButtonSaveDxfHimen = new JButton();
	/**
	 * This and the other blank labels fill whole rows of the centre grid as visual spacers, so
	 * removing one changes the row count that the grid expects.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelTakeOffElevation = new JPanel();
	private final JTextField jTextFieldTakeOffElevation = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveSim = new JPanel();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton();
	private final JPanel jPanelSaveDxfJudan = new JPanel();
	private final JTextField jTextFieldSaveDxfJudan = new JTextField();
	private final JButton jButtonSaveDxfJudan = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JRadioButton jRadioButtonExtensionAsc = new JRadioButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JRadioButton jRadioButtonTakeOffElevationAsc = new JRadioButton("EsriAsciiラスターから取得");
	private final JRadioButton jRadioButtonTakeOffElevationDlg = new JRadioButton("ダイアログで指定");
	private final ButtonGroup buttonGroupTakeOffElevation = new ButtonGroup();
	/**
	 * An empty label that fills the second cell of the four-column take-off row, keeping the
	 * dialog radio and its text field together in the last two cells.
	 */
	private final JLabel jLabelTakeOffElevation = new JLabel("");
	private final JPanel jPanelAddParallelPolyline = new JPanel();
	private final JTextField jTextFieldAddParallelPolyline = new JTextField();
	private final JCheckBox jCheckBoxAddParallelPolyline = new JCheckBox("追加する");
	private final JLabel jLabelAddParallelPolyline = new JLabel("メートル上空");

	TXTEsriAsciiRasterToSection0Dialog(String title, AppMediator appMediator) {

		this.setTitle(title);

		this.appMediator = appMediator;

		try {
			// Builds and wires every component; any exception is printed and the constructor
			// carries on, so the combo box fill and the settings load still run.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// コンボボックスの内容を設定
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Runs after the combo box is filled, so the stored selection is applied to a populated
		// list. The read path ends in updateEnabled, so the enable states match the loaded
		// choices.
		updateIni(true, null); // 起動時の設定ファイル読み込み

	}

	// 画面部品設定
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processOk();
				}
			});

		jButtonCancel.setText("キャンセル");
		jButtonCancel
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processCancel();
				}
			});

		// Being modal makes setVisible block the caller until processOk or processCancel disposes
		// the dialog, which is what lets the caller read isOK() right afterwards.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			});

		jPanelExtension.setBorder(new TitledBorder(null, "拡張子",
			TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExtension.setLayout(gl_jPanelExtension);
		// Columns 3 with rows 0 means the grid adds rows as needed; the three extension radios
		// fill exactly one row.
		gl_jPanelExtension.setColumns(3);
		gl_jPanelExtension.setRows(0);
		jRadioButtonExtensionTxt.setText("テキストファイル(.txt)");
		jRadioButtonExtensionTxt
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jRadioButtonExtensionDat
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});

		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"Esri ASCII ラスター形式 （入力、空白可）　座標は十進緯度経度",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);

		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current file/folder radio decides whether the chooser picks a single file or
				// a folder, and the chosen path is written into the text field.
				DialogOpen.selectOpenAny(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenAny,
						appMediator.getLandFrame());
			}
		});

		// Thirteen rows in one column, one row for each component added to jPanelCenter below
		// (panels and spacers, with the SIMA panel added last). With rows fixed, a fourteenth
		// component would make GridLayout compute (14+13-1)/13 = 2 columns, so this count must
		// change with the rows.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));

		jPanelOpenCsv.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"Litch の Mission Planner で作成した Way Point のCSVファイル（入力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout());

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);

		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true,
					jTextFieldOpenCsv,
					0,
					appMediator.getLandFrame());
			}
		});

		jButtonOpenCsv.setText("選択..."); //選択...
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace0);

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		// Grouping the two radios makes them mutually exclusive; their listeners call
		// updateEnabled because the extension choice only applies in folder mode.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		// File mode is the default, so the extension radios start disabled once updateEnabled
		// runs.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenAny.setText("選択..."); //選択...
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenAny);

		jRadioButtonExtensionDat.setText("テキストファイル(.dat)");
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		buttonGroupExtension.add(jRadioButtonExtensionAsc);
		// .asc is the default extension; since the three radios share one group, exactly one stays
		// selected after any click.
		jRadioButtonExtensionAsc.setSelected(true);
		jRadioButtonExtensionAsc.setText("テキストファイル(.asc)");
		jPanelExtension.add(jRadioButtonExtensionAsc);
		jPanelExtension.add(jRadioButtonExtensionTxt, null);
		jPanelExtension.add(jRadioButtonExtensionDat, null);
		jPanelCenter.add(jPanelExtension);

		jPanelCenter.add(jLabelSpace1);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
				"平面直角座標系番号",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);

		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber); // コンボボックス（平面直角座標系番号）

		jPanelTakeOffElevation.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"離陸位置の標高値（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTakeOffElevation);
		// Four columns hold the raster radio, the filler label, the dialog radio and the elevation
		// field in a single row.
		jPanelTakeOffElevation.setLayout(new GridLayout(0, 4, 0, 0));

		buttonGroupTakeOffElevation.add(jRadioButtonTakeOffElevationAsc);
		jRadioButtonTakeOffElevationAsc
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jPanelTakeOffElevation.add(jRadioButtonTakeOffElevationAsc);

		jPanelTakeOffElevation.add(jLabelTakeOffElevation);

		buttonGroupTakeOffElevation.add(jRadioButtonTakeOffElevationDlg);
		jRadioButtonTakeOffElevationDlg
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		// Entering the elevation in the dialog is the default, which keeps the elevation field
		// enabled until the raster option is chosen.
		jRadioButtonTakeOffElevationDlg.setSelected(true);
		jPanelTakeOffElevation.add(jRadioButtonTakeOffElevationDlg);

		// Initial value shown before settings are loaded; a stored value read in updateIni
		// replaces it.
		jTextFieldTakeOffElevation.setText("125.0");
		jTextFieldTakeOffElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTakeOffElevation.add(jTextFieldTakeOffElevation);

		jPanelCenter.add(jLabelSpace2);

		jPanelAddParallelPolyline.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"地形に平行なポリラインを縦断のDXFに追加、樹木や鉄塔を想定",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAddParallelPolyline);
		// Four columns but only three components (checkbox, height field, unit label), so the last
		// cell of the row stays empty.
		jPanelAddParallelPolyline.setLayout(new GridLayout(0, 4, 0, 0));

		jCheckBoxAddParallelPolyline
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jPanelAddParallelPolyline.add(jCheckBoxAddParallelPolyline);

		// Initial offset height in metres; it is editable only while the checkbox is ticked.
		jTextFieldAddParallelPolyline.setText("20.0");
		jTextFieldAddParallelPolyline.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAddParallelPolyline.add(jTextFieldAddParallelPolyline);

		jPanelAddParallelPolyline.add(jLabelAddParallelPolyline);

		jPanelSaveDxfJudan.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"縦断のDXFファイル（出力）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfJudan);

		jPanelSaveDxfJudan.setLayout(new BorderLayout());
		jTextFieldSaveDxfJudan.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfJudan.add(jTextFieldSaveDxfJudan, BorderLayout.CENTER);

		jButtonSaveDxfJudan
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveDxf(true, //縦断
						jTextFieldSaveDxfJudan,
						0,
						appMediator.getLandFrame());
				}
			});
		jButtonSaveDxfJudan.setText("選択..."); //選択...
		jPanelSaveDxfJudan.add(jButtonSaveDxfJudan, BorderLayout.EAST);

		jPanelSaveDxfHimen.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"平面のDXFファイル（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfHimen);

		jPanelSaveDxfHimen.setLayout(new BorderLayout());

		jTextFieldSaveDxfHimen.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfHimen.add(jTextFieldSaveDxfHimen, BorderLayout.CENTER);

		jButtonSaveDxfHimen
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveDxf(true, //平面
						jTextFieldSaveDxfHimen,
						0,
						appMediator.getLandFrame());
				}
			});
		jButtonSaveDxfHimen.setText("選択..."); //選択...
		jPanelSaveDxfHimen.add(jButtonSaveDxfHimen, BorderLayout.EAST);

		jPanelSouth.add(jButtonOK, null);

		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// jPanelCenter is attached here, but the SIMA panel is still added to it further down, so
		// that panel becomes the last grid row.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelSaveSim.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"縦断のSIMA共通フォーマットファイル（出力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveSim);

		jPanelSaveSim.setLayout(new BorderLayout());

		jTextFieldSaveSim.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);

		jButtonSaveSim
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveSim(true,
						jTextFieldSaveSim,
						appMediator.getLandFrame());
				}
			});
		jButtonSaveSim.setText("選択..."); //選択...
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The help topic key is the class name passed as a literal, so renaming the
					// class does not change which help is shown.
					DialogHelp.processHelp("TXTEsriAsciiRasterToSection0Dialog");
				}
			});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

	}

	//設定ファイルの更新
	private void updateIni(boolean read, File file) { // 引数 ダイアログでの読み／書き

		// A fresh DialogInit keyed by the dialog title is made on every call, so the load or save
		// always works from what this call reads or collects.
		DialogInit init = new DialogInit(getTitle());

		// Reading happens before the per-component calls, so those calls see the freshly loaded
		// data; with no file, the default settings file is read, and otherwise the chosen path is
		// read with the report for messages.
		if (read) { // 設定ファイルからの読み込み
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}

		//ファイル指定
		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
		init.updateIni(jTextFieldTakeOffElevation, "jTextFieldTakeOffElevation", read);
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", read);
		init.updateIni(jRadioButtonExtensionAsc, "jRadioButtonExtensionAsc", read);
		init.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", read);
		init.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", read);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jRadioButtonTakeOffElevationAsc, "jRadioButtonTakeOffElevationAsc", read);
		init.updateIni(jRadioButtonTakeOffElevationDlg, "jRadioButtonTakeOffElevationDlg", read);
		init.updateIni(jTextFieldTakeOffElevation, "jTextFieldTakeOffElevation", read);
		init.updateIni(jCheckBoxAddParallelPolyline, "jCheckBoxAddParallelPolyline", read);
		init.updateIni(jTextFieldAddParallelPolyline, "jTextFieldAddParallelPolyline", read);
		init.updateIni(jTextFieldSaveDxfJudan, "jTextFieldSaveDxfJudan", read);
		init.updateIni(jTextFieldSaveDxfHimen, "jTextFieldSaveDxfHimen", read);
		init.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", read);

		// Saving happens only after every component has been visited, so the written data holds
		// the current values; a null file means the default location.
		if (read == false) { // 設定ファイルへの書き込み
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			// Loaded values can change selections without any click firing the listeners, so the
			// enable states are refreshed here after reading.
			updateEnabled();
		}
	}

	/**
	 * Derives the enable state of the dependent controls from the current selections; it changes
	 * only enablement, never values.
	 */
	private void updateEnabled() {

		// 入力の形式
		boolean bFolder = jRadioButtonFileOrFolderFolder.isSelected();
		// The extension radios are enabled only in folder mode, because a single chosen file needs
		// no extension filter.
		jRadioButtonExtensionAsc.setEnabled(bFolder);
		jRadioButtonExtensionTxt.setEnabled(bFolder);
		jRadioButtonExtensionDat.setEnabled(bFolder);

		// 離陸位置の標高値の指定方法
		jTextFieldTakeOffElevation.setEnabled(jRadioButtonTakeOffElevationDlg.isSelected());
		// 地形に平行なポリラインの追加
		jTextFieldAddParallelPolyline.setEnabled(jCheckBoxAddParallelPolyline.isSelected());

	}

	// フラグの初期化
	void initialize() {

		// Resets enablement and the OK flag each time the caller prepares to show the dialog
		// again.
		updateEnabled(); // jbInit の後でないと呼べない

		isOK = false;

	}

	// ダイアログのOKボタンでtrue
	boolean isOK() {
		return isOK;
	}

	// ************************************************************************
	//  関連：入力
	// ************************************************************************

	// 入力の csv ファイル
	String getOpenCsv() {
		// Returns the raw text. processCheckValid runs the only input check on this field, and
		// only when OK is pressed.
		return jTextFieldOpenCsv.getText();
	}

	// 入力の ファイル指定 を選択したら true 、フォルダ指定を選択したら false
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	// 入力のフォルダあるいはファイル
	String getOpenAny() {
		// May be empty, since the raster panel is labelled as allowing blank input; its meaning
		// depends on isFileOrFolderFile().
		return jTextFieldOpenAny.getText();
	}

	// 拡張子 .asc
	boolean isExtensionAsc() {
		// ファイルを指定のときは無視
		return jRadioButtonExtensionAsc.isSelected();
	}

	// 拡張子 .txt
	boolean isExtensionTxt() {
		// ファイルを指定のときは無視
		return jRadioButtonExtensionTxt.isSelected();
	}

	// 拡張子 .dat
	boolean isExtensionDat() {
		// ファイルを指定のときは無視
		return jRadioButtonExtensionDat.isSelected();
	}

	// ************************************************************************
	//  関連：平面直角座標系番号
	// ************************************************************************

	// 平面直角座標系番号の選択
	int getCoordSystemNumber() {
		// +1 は添え字を番号に変換するため
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	// ************************************************************************
	//  関連：離陸位置の標高値
	// ************************************************************************

	// EsriAsciiラスターから取得を選択したら true
	boolean isTakeOffElevationAsc() {
		// The two take-off radios share a group, so this and isTakeOffElevationDlg() are opposites
		// once one of them is selected.
		return jRadioButtonTakeOffElevationAsc.isSelected();
	}

	// ダイアログで指定を選択したら true
	boolean isTakeOffElevationDlg() {
		return jRadioButtonTakeOffElevationDlg.isSelected();
	}

	// 入力の離陸位置の標高値
	double getTakeOffElevation() {
		// Reads the field even when it is disabled, so a caller should check
		// isTakeOffElevationDlg() before using this value.
		return StringUtil.parseDouble(jTextFieldTakeOffElevation.getText());
	}

	// ************************************************************************
	//  関連：地形に平行なポリライン
	// ************************************************************************

	// 追加するなら true
	boolean isAddParallelPolyline() {
		return jCheckBoxAddParallelPolyline.isSelected();
	}

	// 入力の地形に平行なポリラインの高さ
	double getAddParallelPolyline() {
		// Like the elevation getter, this returns the parsed text whether or not the checkbox is
		// ticked; isAddParallelPolyline() says whether it applies.
		return StringUtil.parseDouble(jTextFieldAddParallelPolyline.getText());
	}

	// ************************************************************************
	//  関連：出力
	// ************************************************************************

	// 出力の平面DXFファイル
	String getSaveDxfHeimen() {
		return jTextFieldSaveDxfHimen.getText();
	}

	// 出力の縦断DXFファイル
	String getSaveDxfJudan() {
		return jTextFieldSaveDxfJudan.getText();
	}

	// 出力のSIMAファイル
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	// ダイアログを指定のフレームに相対した中心に移動
	void setLocationToCenter(JFrame frame) {

		// The dialog's own size must already be set, for example by pack, or the centring uses a
		// zero size.
		Dimension dImSize = this.getSize(); // ダイアログ
		Dimension dParentSize = frame.getSize(); // フレーム
		Dimension dParent = this.getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it below moves only this copy and not
		// the frame.
		Point pParent = frame.getLocation();

		// ずらす。中心の位置
		pParent.translate(
			(dParentSize.width - dImSize.width) / 2,
			(dParentSize.height - dImSize.height) / 2);

		// Clamps to the screen. Example: frame at (100,50) sized 800x600 and dialog 400x300 give
		// an offset of (200,150), so the point is (300,200). On a 1920x1080 screen x is kept
		// within 0..1520, and a dialog larger than the screen ends up at 0.
		pParent.x = Math.max(0, Math.min(pParent.x, dParent.width
				- this.getSize().width));
		pParent.y = Math.max(0, Math.min(pParent.y, dParent.height
				- this.getSize().height));
		this.setLocation(pParent.x, pParent.y);

	}

	// ***********************************************************************
	//  動作：入力チェック
	// ***********************************************************************

	private boolean processCheckValid() {

		// 入力
		if (SwingUtil.checkString(getTitle(), "入力", jTextFieldOpenCsv) == false) {
			// Only the waypoint CSV field is required here; all other paths and numeric fields may
			// be left as typed, including empty.
			return false;
		}

		// 問題なかったら
		return true;

	}

	// ***********************************************************************
	//  動作：OK
	// ***********************************************************************

	// OKボタン
	private void processOk() {

		// 入力チェック
		if (processCheckValid() == false) {
			// On a failed check the dialog stays open and isOK keeps its value, so the user can
			// correct the field and press OK again.
			return;
		}

		// 設定ファイルへの書き込み
		updateIni(false, null); // 引数 false ダイアログから書き込み

		// OKにする
		isOK = true;

		// The settings are written to the default file before the flag is set and the dialog
		// closed, so the next opening shows these same values.
		dispose();

	}

	// ***********************************************************************
	//  動作：キャンセル
	// ***********************************************************************

	// キャンセルボタン
	private void processCancel() {

		// OKでない
		isOK = false;

		// Nothing is written to the settings file, so the next opening reloads the last saved
		// values instead of these edits.
		dispose();

	}

	// ***********************************************************************
	//  動作：設定ファイルを保存
	// ***********************************************************************

	// 設定ファイルを保存
	private void processInitSave() {

		// A null result means the save chooser was dismissed, in which case nothing is written.
		File file = DialogInit.getFileSave(getTitle(), this);

		if (file != null) { // 選択されたら
			// Writes to the chosen file only and leaves the default settings file untouched; the
			// dialog stays open.
			updateIni(false, file); // 指定ファイルを保存
		}

	}

	// ***********************************************************************
	//  動作：設定ファイルを開く
	// ***********************************************************************

	// 設定ファイルを開く
	private void processInitOpen() {

		// The chosen file is read through the same updateIni path as at start-up, so enablement is
		// refreshed after loading.
		File file = DialogInit.getFileOpen(getTitle(), this);

		if (file != null) {
			updateIni(true, file);
		}

	}

}
