/*
 * Collects the settings for computing reservoir water volume from TIN text files: an input file or
 * folder, an optional dam polyline shapefile, a coordinate system, a water level range, contour
 * spacing, optional extra levels, a point inside the reservoir, display checks and optional output
 * paths. The constructor lays out the controls with defaults in jbInit, then replaces them with
 * saved values through updateIni. The modal dialog hands its results back through isOK and typed
 * getters. The numeric getters parse field text, which checkValid has accepted when OK succeeds.
 * OK validates, saves to the default settings file and sets the flag, and Cancel clears the flag
 * without saving.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から貯水量 のダイアログ
 */
class TINTxtToWaterVolume0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Read by the caller once the modal dialog closes; true only after processButtonOk has
	 * validated and saved, and reset by Cancel and initialize.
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
	 * Makes the File and Folder radios exclusive. jbInit selects Folder, and each radio is stored
	 * under its own settings key.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldWaterLevelMax = new JTextField();
	private final JPanel jPanelWaterLevelMax = new JPanel();
	private final JTextField jTextFieldWaterLevelMin = new JTextField();
	private final JPanel jPanelWaterLevelMin = new JPanel();
	private final JTextField jTextFieldContourPitcMeter = new JTextField();
	private final JPanel jPanelContourPitcMeter = new JPanel();
	private final JTextField jTextFieldWaterLevelSpecial = new JTextField();
	private final JPanel jPanelWaterLevelSpecial = new JPanel();
	private final JTextField jTextFieldInsidePointX = new JTextField();
	private final JPanel jPanelInsidePointX = new JPanel();
	private final JTextField jTextFieldInsidePointY = new JTextField();
	private final JPanel jPanelInsidePointY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * These four checks only choose optional displays; the caller reads them through getters, and
	 * checkValid does not look at them.
	 */
	private final JCheckBox jCheckBoxCheckContorBaseAll = new JCheckBox("最高水位の等高線を全て表示");
	private final JCheckBox jCheckBoxCheckContourBaseNetwork = new JCheckBox("最高水位のネットワークを表示");
	private final JCheckBox jCheckBoxCheckContourBasePolygon = new JCheckBox("最高水位のポリゴンを表示");
	private final JCheckBox jCheckBoxConfirmShowTin = new JCheckBox("各水位のTINを表示");
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton("選択...");
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton("選択...");
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Option for the shapefile output, laid out as its own row in the output section directly
	 * below the shapefile path.
	 */
	private final JCheckBox jCheckBoxShp2D = new JCheckBox("シェープは2次元");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToWaterVolume0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This constructor takes no ini file, so it always reads the default settings. It runs
		// after jbInit so that saved values replace the defaults such as 100.0 and 90.0, and pack
		// then sizes the window to the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("TINTxtToWaterVolume0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Four rows, holding the input, water level, confirmation and output sections in the order
		// they are added below.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder is the initial choice, and a saved radio state read later in updateIni replaces
		// it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes whether the File radio is selected at click time, so the first argument
				// follows the user's current file-or-folder choice; file 1's folder-only dialog
				// passes false here.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("ダムの位置を示すポリラインのシェープファイル(省略可) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dam shapefile is optional, and checkValid does not check this field.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		// getCoordSystemNumber adds one to the selected index, so the item order filled in here
		// decides the returned number.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows in the order added: the file-or-folder radios, the TIN path, the dam shapefile
		// and the coordinate system.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelWaterLevelMax.setLayout(new BorderLayout(0, 0));
		jPanelWaterLevelMax.add(new JLabel("水位の最高値(m) "), BorderLayout.WEST);
		jPanelWaterLevelMax.add(jTextFieldWaterLevelMax, BorderLayout.CENTER);
		// Defaults of 100.0 for the maximum, 90.0 for the minimum and 1.0 for the spacing satisfy
		// checkValid's min-below-max and 0.001 spacing rules, so an untouched form passes those
		// checks.
		jTextFieldWaterLevelMax.setText("100.0");
		jPanelWaterLevelMin.setLayout(new BorderLayout(0, 0));
		jPanelWaterLevelMin.add(new JLabel("水位の最低値(m) "), BorderLayout.WEST);
		jPanelWaterLevelMin.add(jTextFieldWaterLevelMin, BorderLayout.CENTER);
		jTextFieldWaterLevelMin.setText("90.0");
		jPanelContourPitcMeter.setLayout(new BorderLayout(0, 0));
		jPanelContourPitcMeter.add(new JLabel("等高線の間隔(m) "), BorderLayout.WEST);
		jPanelContourPitcMeter.add(jTextFieldContourPitcMeter, BorderLayout.CENTER);
		jTextFieldContourPitcMeter.setText("1.0");
		jPanelWaterLevelSpecial.setLayout(new BorderLayout(0, 0));
		jPanelWaterLevelSpecial.add(new JLabel("特殊な水位(m、カンマ区切り、省略可) "), BorderLayout.WEST);
		jPanelWaterLevelSpecial.add(jTextFieldWaterLevelSpecial, BorderLayout.CENTER);
		// The special levels start empty, which checkValid accepts and getWaterLevelSpecial turns
		// into null.
		jTextFieldWaterLevelSpecial.setText("");
		jPanelInsidePointX.setLayout(new BorderLayout(0, 0));
		jPanelInsidePointX.add(new JLabel("貯水池のポリゴン内のポイントX(m) "), BorderLayout.WEST);
		jPanelInsidePointX.add(jTextFieldInsidePointX, BorderLayout.CENTER);
		// Both point coordinates default to 0.0, which passes the numeric checks, so validation
		// does not force the user to enter a point.
		jTextFieldInsidePointX.setText("0.0");
		jPanelInsidePointY.setLayout(new BorderLayout(0, 0));
		jPanelInsidePointY.add(new JLabel("貯水池のポリゴン内のポイントY(m) "), BorderLayout.WEST);
		jPanelInsidePointY.add(jTextFieldInsidePointY, BorderLayout.CENTER);
		jTextFieldInsidePointY.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "水位", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, one for each panel added below; the row count must match the number of panels.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelWaterLevelMax);
		jPanelSection1.add(jPanelWaterLevelMin);
		jPanelSection1.add(jPanelContourPitcMeter);
		jPanelSection1.add(jPanelWaterLevelSpecial);
		jPanelSection1.add(jPanelInsidePointX);
		jPanelSection1.add(jPanelInsidePointY);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "確認", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one per display checkbox.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCheckContorBaseAll);
		jPanelSection2.add(jCheckBoxCheckContourBaseNetwork);
		jPanelSection2.add(jCheckBoxCheckContourBasePolygon);
		jPanelSection2.add(jCheckBoxConfirmShowTin);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveCsv0.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv0.add(new JLabel("各水位の浸水面積のCSV "), BorderLayout.WEST);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		jButtonSaveCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv1.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv1.add(new JLabel("各水位間の貯水量のCSV "), BorderLayout.WEST);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
		jButtonSaveCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("各水位のポリゴンのシェープ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("各水位のポリゴンのDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("各水位のポリゴンのKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(new JLabel("各水位のTIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		// The title tells users that blank paths produce no output. The getters return the raw
		// text, including empty strings, and checkValid does not check any of these paths.
		jPanelSection3.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows: six path panels, with the 2D shapefile checkbox as the fourth row.
		jPanelSection3.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection3.add(jPanelSaveCsv0);
		jPanelSection3.add(jPanelSaveCsv1);
		jPanelSection3.add(jPanelSaveShp);
		jPanelSection3.add(jCheckBoxShp2D);
		jPanelSection3.add(jPanelSaveDxf);
		jPanelSection3.add(jPanelSaveKml);
		jPanelSection3.add(jPanelSaveTinTxt);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Keyed by menuName only. When reading, the file is loaded before the controls are filled;
		// when writing, every control is copied into DialogInit before the file is saved. That is
		// why the two if blocks sit on either side of this list.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radios are kept under separate keys so that either state can be restored; the
		// ButtonGroup allows at most one of them to be selected.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Reads and writes share this list, so a key string changed here no longer matches values
		// saved under the old key. A new control needs one line here to be kept between sessions.
		dialogInit.updateIni(jTextFieldWaterLevelMax, "jTextFieldWaterLevelMax", isRead);
		dialogInit.updateIni(jTextFieldWaterLevelMin, "jTextFieldWaterLevelMin", isRead);
		dialogInit.updateIni(jTextFieldContourPitcMeter, "jTextFieldContourPitcMeter", isRead);
		dialogInit.updateIni(jTextFieldWaterLevelSpecial, "jTextFieldWaterLevelSpecial", isRead);
		dialogInit.updateIni(jTextFieldInsidePointX, "jTextFieldInsidePointX", isRead);
		dialogInit.updateIni(jTextFieldInsidePointY, "jTextFieldInsidePointY", isRead);
		dialogInit.updateIni(jCheckBoxCheckContorBaseAll, "jCheckBoxCheckContorBaseAll", isRead);
		dialogInit.updateIni(jCheckBoxCheckContourBaseNetwork, "jCheckBoxCheckContourBaseNetwork", isRead);
		dialogInit.updateIni(jCheckBoxCheckContourBasePolygon, "jCheckBoxCheckContourBasePolygon", isRead);
		dialogInit.updateIni(jCheckBoxConfirmShowTin, "jCheckBoxConfirmShowTin", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jCheckBoxShp2D, "jCheckBoxShp2D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * ダムの位置を示すポリラインのシェープファイル(省略可)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 水位の最高値(m)
	 * @return double
	 */
	double getWaterLevelMax() {
		// Parses the current text on every call; when isOK is true, checkValid has already
		// accepted this field as a number.
		return StringUtil.parseDouble(jTextFieldWaterLevelMax.getText());
	}

	/**
	 * 水位の最低値(m)
	 * @return double
	 */
	double getWaterLevelMin() {
		return StringUtil.parseDouble(jTextFieldWaterLevelMin.getText());
	}

	/**
	 * 等高線の間隔(m)
	 * @return double
	 */
	double getContourPitcMeter() {
		// When isOK is true, checkValid has ensured this value is at least 0.001.
		return StringUtil.parseDouble(jTextFieldContourPitcMeter.getText());
	}

	/**
	 * 貯水池のポリゴン内のポイントX(m)
	 * @return double
	 */
	double getInsidePointX() {
		return StringUtil.parseDouble(jTextFieldInsidePointX.getText());
	}

	/**
	 * 貯水池のポリゴン内のポイントY(m)
	 * @return double
	 */
	double getInsidePointY() {
		return StringUtil.parseDouble(jTextFieldInsidePointY.getText());
	}

	/**
	 * 最高水位の等高線を全て表示 の場合true
	 * @return boolean
	 */
	boolean isCheckContorBaseAll() {
		return jCheckBoxCheckContorBaseAll.isSelected();
	}

	/**
	 * 最高水位のネットワークを表示 の場合true
	 * @return boolean
	 */
	boolean isCheckContourBaseNetwork() {
		return jCheckBoxCheckContourBaseNetwork.isSelected();
	}

	/**
	 * 最高水位のポリゴンを表示 の場合true
	 * @return boolean
	 */
	boolean isCheckContourBasePolygon() {
		return jCheckBoxCheckContourBasePolygon.isSelected();
	}

	/**
	 * 各水位のTINを表示 の場合true
	 * @return boolean
	 */
	boolean isConfirmShowTin() {
		return jCheckBoxConfirmShowTin.isSelected();
	}

	/**
	 * 各水位の浸水面積のCSV
	 * @return String
	 */
	String getSaveCsv0() {
		// Empty text means the user wants no CSV of flooded areas, so the caller must test for an
		// empty string before writing.
		return jTextFieldSaveCsv0.getText();
	}

	/**
	 * 各水位間の貯水量のCSV
	 * @return String
	 */
	String getSaveCsv1() {
		return jTextFieldSaveCsv1.getText();
	}

	/**
	 * 各水位のポリゴンのシェープ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * シェープは2次元 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jCheckBoxShp2D.isSelected();
	}

	/**
	 * 各水位のポリゴンのDXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 各水位のポリゴンのKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 各水位のTIN(.txt)のフォルダ
	 * @return String
	 */
	String getSaveTinTxt() {
		// Folder path for the per-level TIN text; like the other output getters it returns the
		// text as entered, and empty means no output.
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in this order and the first failure returns. The min-max comparison
		// further down therefore only parses the level fields after checkDouble has accepted both.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "水位の最高値(m)", jTextFieldWaterLevelMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "水位の最低値(m)", jTextFieldWaterLevelMin)) {
			return false;
		}
		// The spacing must pass this positive check and also the 0.001 floor further down.
		if (!SwingUtil.checkPositiveDouble(menuName, "等高線の間隔(m)", jTextFieldContourPitcMeter)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "貯水池のポリゴン内のポイントX(m)", jTextFieldInsidePointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "貯水池のポリゴン内のポイントY(m)", jTextFieldInsidePointY)) {
			return false;
		}
		// Special levels are optional, and an empty or all-space field skips this check. Otherwise
		// each comma-separated piece must be numeric once trimmed: "95.5, 97" splits into "95.5"
		// and " 97", and both are accepted. String.split drops trailing empty pieces, so "95,97,"
		// is read as two values.
		String special = jTextFieldWaterLevelSpecial.getText().trim();
		if (special.length() > 0) {
			String[] strings = special.split(",");
			for (int i = 0; i < strings.length; i++) {
				if (!StringUtil.isNumber(strings[i].trim())) {
					// The warning quotes the untrimmed piece, spaces included.
					appMediator.showWarningDialog(menuName, "特殊な水位[" + strings[i] + "]は数値ではありません");
					return false;
				}
			}
		}
		// Equal values are also rejected: a minimum of 100.0 with a maximum of 100.0 fails, while
		// 90.0 with 100.0 passes.
		if (getWaterLevelMin() >= getWaterLevelMax()) {
			appMediator.showWarningDialog(menuName, "水位の最低値が最高値以上です");
			return false;
		}
		// A one-millimetre floor on top of the positive check: 0.0005 is above zero but fails
		// here, while 0.001 passes.
		if (getContourPitcMeter() < 0.001) {
			appMediator.showWarningDialog(menuName, "等高線の間隔は1mm以上にしてください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads the dialog's current size, so it must run after pack; before pack the zero size
		// would put the dialog's corner, not its center, over the parent.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (0, 0) sized 1000x800 with a 600x900 dialog moves to (200, -50). On
		// a 1920x1080 screen the y limit is 180, and Math.max raises -50 to 0, so a dialog taller
		// than its parent stays on screen.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check keeps the dialog open with isOK unchanged; the warning has already named
		// the field at fault.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings file before setting the flag and closing, so the next
		// dialog of this menu opens with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		// Closes without saving, so edits made in this session are not written to the settings
		// file.
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// When no file is returned, nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loads the chosen file into the controls without saving it to the default settings file;
		// only OK does that.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 特殊な水位(m)。カンマ区切りで指定する。指定がない場合null
	 * @return double[]
	 */
	double[] getWaterLevelSpecial() {
		// Returns null, not an empty array, when the trimmed field is empty, so callers must test
		// for null. Each piece is trimmed before parsing, as in checkValid: " 95, 97.5 " gives
		// {95.0, 97.5}. The values are not sorted or compared with the minimum and maximum here.
		String text = jTextFieldWaterLevelSpecial.getText().trim();
		if (text.length() == 0) {
			return null;
		}
		String[] strings = text.split(",");
		double[] levels = new double[strings.length];
		for (int i = 0; i < strings.length; i++) {
			levels[i] = StringUtil.parseDouble(strings[i].trim());
		}
		return levels;
	}
}
