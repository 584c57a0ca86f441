/*
 * Collects the inputs for building boundary polygons from DEM grid point files in a modal Swing
 * dialog. The inputs are the point-file folder, its format and column mapping, the grid spacing
 * and the plane rectangular coordinate system. There are also two groups of output targets and an
 * elevation offset for KML. The constructor builds the layout in jbInit, restores the last saved
 * values with updateIni and packs. The caller clears isOK with initialize, shows the dialog and,
 * once it closes, reads isOK and the getters. OK validates the folder and two numbers, saves all
 * fields to the menu's settings store and disposes; the settings buttons read or write a chosen
 * file.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
 * DEM(グリッド)から境界ポリゴンファイル作成 の ダイアログ
 */
class DEMToBoundaryPolygonDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings-store name given to DialogInit, and as the first
	 * argument to every SwingUtil check and DialogInit chooser.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that parents the file choosers and the land report used when
	 * settings go to or come from a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only after OK passes validation; closing the window by other means leaves it
	 * unchanged, so callers reset it with initialize.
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
	private final JTextField jTextFieldFolderOpenPoint = new JTextField(30);
	private final JButton jButtonFolderOpenPoint = new JButton("選択...");
	private final JPanel jPanelFolderOpenPoint = new JPanel();
	/**
	 * Keeps the four format buttons mutually exclusive, so at most one isFormat getter returns
	 * true.
	 */
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton("SIM");
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatXyz = new JRadioButton("XYZ");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目は見出し (SIM以外)");
	/**
	 * The getters return each combo's selected index, so the entry order set by
	 * initializeComboBoxForColumn defines the column numbering.
	 */
	private final JComboBox<String> jComboBoxColumnIndexXYX = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYX = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYY = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYY = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYZ = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYZ = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField(30);
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField(30);
	private final JButton jButtonSaveDxf0 = new JButton("選択...");
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveKml0 = new JTextField(30);
	private final JButton jButtonSaveKml0 = new JButton("選択...");
	private final JPanel jPanelSaveKml0 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp1 = new JTextField(30);
	private final JButton jButtonSaveShp1 = new JButton("選択...");
	private final JPanel jPanelSaveShp1 = new JPanel();
	private final JTextField jTextFieldSaveDxf1 = new JTextField(30);
	private final JButton jButtonSaveDxf1 = new JButton("選択...");
	private final JPanel jPanelSaveDxf1 = new JPanel();
	private final JTextField jTextFieldSaveKml1 = new JTextField(30);
	private final JButton jButtonSaveKml1 = new JButton("選択...");
	private final JPanel jPanelSaveKml1 = new JPanel();
	private final JTextField jTextFieldElevationOffset = new JTextField(10);
	private final JPanel jPanelElevationOffset = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMToBoundaryPolygonDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building is only printed; construction continues and the dialog may
		// show with parts missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so saved values overwrite the built-in defaults such as SIM, 1.0 and
		// 0.0 rather than being overwritten by them.
		updateIni(true, null);
		// Packing last sizes the window for the restored text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
		// dialog.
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
				// The help key is a fixed string, independent of menuName.
				DialogHelp.processHelp("DEMToBoundaryPolygonDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenPoint.add(new JLabel("点ファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenPoint.add(jTextFieldFolderOpenPoint, BorderLayout.CENTER);
		jPanelFolderOpenPoint.add(jButtonFolderOpenPoint, BorderLayout.EAST);
		jButtonFolderOpenPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is given the folder text field to fill and the land frame as parent.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenPoint, appMediator.getLandFrame());
			}
		});
		// One row with as many columns as components: the label and the four radio buttons.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("点ファイルの形式"));
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		// SIM is the default; restored settings that select another button make the group deselect
		// SIM.
		jRadioButtonFormatSim.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatXyz);
		jPanelFormat.add(jRadioButtonFormatXyz);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYX);
		jPanelColumnIndexXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelColumnIndexXYX.add(jComboBoxColumnIndexXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYY);
		// Y and Z default to the second and third entries; X keeps whatever
		// initializeComboBoxForColumn leaves selected.
		jComboBoxColumnIndexXYY.setSelectedIndex(1);
		jPanelColumnIndexXYY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelColumnIndexXYY.add(jComboBoxColumnIndexXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYZ);
		jComboBoxColumnIndexXYZ.setSelectedIndex(2);
		jPanelColumnIndexXYZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelColumnIndexXYZ.add(jComboBoxColumnIndexXYZ, BorderLayout.CENTER);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("グリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows match the eight components added below; with a fixed row count a ninth
		// component would make GridLayout open a second column rather than a new row.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenPoint);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelColumnIndexXYX);
		jPanelSection0.add(jPanelColumnIndexXYY);
		jPanelSection0.add(jPanelColumnIndexXYZ);
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The per-file rows pass false as the first argument and the overall rows further
				// down pass true; the Shp and Dxf selectors both also take 0.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf0.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf0.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml0.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml0.add(new JLabel("KML "), BorderLayout.WEST);
		jPanelSaveKml0.add(jTextFieldSaveKml0, BorderLayout.CENTER);
		jPanelSaveKml0.add(jButtonSaveKml0, BorderLayout.EAST);
		jButtonSaveKml0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The KML selector takes no numeric argument, unlike the Shp and Dxf selectors.
				DialogSave.selectSaveKml(false, jTextFieldSaveKml0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "ファイルごとの出力フォルダ (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp0);
		jPanelSection1.add(jPanelSaveDxf0);
		jPanelSection1.add(jPanelSaveKml0);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp1.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
		jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
		jButtonSaveShp1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same call as the per-file shapefile row except that the first argument is true.
				DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf1.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf1.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf1.add(jTextFieldSaveDxf1, BorderLayout.CENTER);
		jPanelSaveDxf1.add(jButtonSaveDxf1, BorderLayout.EAST);
		jButtonSaveDxf1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml1.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml1.add(new JLabel("KML "), BorderLayout.WEST);
		jPanelSaveKml1.add(jTextFieldSaveKml1, BorderLayout.CENTER);
		jPanelSaveKml1.add(jButtonSaveKml1, BorderLayout.EAST);
		jButtonSaveKml1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml1, appMediator.getLandFrame());
			}
		});
		jPanelElevationOffset.setLayout(new BorderLayout(0, 0));
		jPanelElevationOffset.add(new JLabel("KMLの標高に加える値(m) "), BorderLayout.WEST);
		jPanelElevationOffset.add(jTextFieldElevationOffset, BorderLayout.CENTER);
		// Default offset of zero; checkValid requires only a number here, so negative values are
		// accepted.
		jTextFieldElevationOffset.setText("0.0");
		jPanelSection2.setBorder(new TitledBorder(null, "全体の出力ファイル (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the three overall outputs and the offset field.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp1);
		jPanelSection2.add(jPanelSaveDxf1);
		jPanelSection2.add(jPanelSaveKml1);
		jPanelSection2.add(jPanelElevationOffset);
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
		// A new DialogInit per call. Reading loads the file before copying values into the
		// components; writing copies them out before saving. With file null the menu's default
		// store is used, otherwise the chosen path with the land report. A field missing from the
		// key list below is neither restored nor saved.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		// The four radio buttons are stored under separate keys rather than as one format value.
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatXyz, "jRadioButtonFormatXyz", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		// Keys equal the field names; renaming one orphans values saved earlier under the old key.
		dialogInit.updateIni(jComboBoxColumnIndexXYX, "jComboBoxColumnIndexXYX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYY, "jComboBoxColumnIndexXYY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYZ, "jComboBoxColumnIndexXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRead);
		dialogInit.updateIni(jTextFieldSaveKml0, "jTextFieldSaveKml0", isRead);
		dialogInit.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf1, "jTextFieldSaveDxf1", isRead);
		dialogInit.updateIni(jTextFieldSaveKml1, "jTextFieldSaveKml1", isRead);
		dialogInit.updateIni(jTextFieldElevationOffset, "jTextFieldElevationOffset", isRead);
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
		// Clears a true left from a previous OK before the same dialog is shown again.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		// Meaningful only after the modal dialog has closed.
		return isOK;
	}

	/**
	 * 点ファイルのフォルダ
	 * @return String
	 */
	String getFolderOpenPoint() {
		// Returned as typed; on OK it must pass SwingUtil.checkString.
		return jTextFieldFolderOpenPoint.getText();
	}

	/**
	 * SIM の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		// Reads the button state directly; the shared group keeps two formats from being true
		// together.
		return jRadioButtonFormatSim.isSelected();
	}

	/**
	 * CSV の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * TXT の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * XYZ の場合true
	 * @return boolean
	 */
	boolean isFormatXyz() {
		return jRadioButtonFormatXyz.isSelected();
	}

	/**
	 * 1行目は見出し (SIM以外) の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		// Returns the box state whatever format is chosen; it is not cleared when SIM is selected.
		return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * X列 (測量X、南北)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// Returns the zero-based combo position, for example 1 when the second entry is selected,
		// as set for Y by default, or -1 when nothing is selected.
		return jComboBoxColumnIndexXYX.getSelectedIndex();
	}

	/**
	 * Y列 (測量Y、東西)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxColumnIndexXYY.getSelectedIndex();
	}

	/**
	 * Z列 (標高)
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxColumnIndexXYZ.getSelectedIndex();
	}

	/**
	 * グリッドの間隔(m)
	 * @return double
	 */
	double getGridSize() {
		// Parsed from the text; OK accepts only a positive number here.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a one-based system number: the first entry gives
		// 1 and the ninth gives 9, while no selection (-1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp0() {
		// Returned unchanged, possibly empty; checkValid does not examine any output path.
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	/**
	 * KML
	 * @return String
	 */
	String getSaveKml0() {
		return jTextFieldSaveKml0.getText();
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp1() {
		return jTextFieldSaveShp1.getText();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf1() {
		return jTextFieldSaveDxf1.getText();
	}

	/**
	 * KML
	 * @return String
	 */
	String getSaveKml1() {
		// Like the other output getters, this passes the raw text on without checking it.
		return jTextFieldSaveKml1.getText();
	}

	/**
	 * KMLの標高に加える値(m)
	 * @return double
	 */
	double getElevationOffset() {
		// Parsed from the text; OK accepts any number here, including zero and negative values.
		return StringUtil.parseDouble(jTextFieldElevationOffset.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so the user sees one warning at a
		// time; the format, columns, coordinate system and output paths are not checked.
		if (!SwingUtil.checkString(menuName, "点ファイルのフォルダ", jTextFieldFolderOpenPoint)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "KMLの標高に加える値(m)", jTextFieldElevationOffset)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent, then clamps inside the screen. Example: a parent at (1500, 800)
		// sized 800x600 and a 500x700 dialog give (1650, 750); on a 1920x1080 screen the limits
		// are 1420 and 380, so the dialog lands at (1420, 380). If the dialog exceeds the screen,
		// Math.max pins it at 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open, nothing is saved and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Saves only validated values to the default store, so the next construction restores
		// them.
		updateIni(false, null);
		// Set before dispose so the caller, released when the modal dialog closes, reads true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Clears the flag explicitly so a Cancel after an earlier OK is not mistaken for
		// acceptance.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the save chooser was cancelled, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Values loaded from the chosen file replace the fields in place, without validation or
		// repacking.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
