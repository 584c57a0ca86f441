/*
 * Builds a modal settings dialog that gathers the inputs for tracing a flow-down polyline over a
 * DEM grid made from point files, and hands them to the caller through package-private getters.
 * The constructor lays out the controls, then restores the last saved settings, so stored values
 * replace the hard-coded defaults. OK validates the fields, saves them as the new default
 * settings, sets the OK flag and disposes the dialog. Because the dialog is modal, the caller
 * resumes only after OK or Cancel and then reads the getters. The settings buttons read or write
 * the same control set to a file the user picks, without closing the dialog.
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
import org.jogamp.vecmath.Point2d;

/**
 * DEM(グリッド)から流下ポリライン の ダイアログ
 */
class DEMToFlowingDownPolyline0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the settings section passed to DialogInit, and as the caption
	 * passed to the validation helpers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by the OK and Cancel handlers and by initialize(); closing the window from its
	 * title bar changes neither, so the flag keeps its previous value.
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
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton("SIM");
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatXyz = new JRadioButton("XYZ");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYX = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYX = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYY = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYY = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYZ = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYZ = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupFiltering = new ButtonGroup();
	private final JPanel jPanelFiltering = new JPanel();
	private final JRadioButton jRadioButtonFilteringNone = new JRadioButton("なし");
	private final JRadioButton jRadioButtonFiltering3x3 = new JRadioButton("3×3");
	private final JRadioButton jRadioButtonFiltering5x5 = new JRadioButton("5×5");
	private final JRadioButton jRadioButtonFiltering7x7 = new JRadioButton("7×7");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldStartingPointSurveyX = new JTextField(10);
	private final JPanel jPanelStartingPointSurveyX = new JPanel();
	private final JTextField jTextFieldStartingPointSurveyY = new JTextField(10);
	private final JPanel jPanelStartingPointSurveyY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxApproximatePolyline = new JCheckBox("ポリラインを近似する");
	private final JTextField jTextFieldApproximateDistance = new JTextField(10);
	private final JPanel jPanelApproximateDistance = new JPanel();
	private final JCheckBox jCheckBoxUpwardPolyline = new JCheckBox("ポリラインを上流方向にする");
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMToFlowingDownPolyline0Dialog(String menuName, AppMediator appMediator) {
		// jbInit() must run before updateIni(true, null): jbInit writes defaults such as "1.0" and
		// "0.1", and loading afterwards lets saved values override them rather than be overwritten
		// by them.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed; construction continues with whatever controls were
		// already laid out, and settings are still loaded.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing after the settings load sizes the dialog to the restored field contents.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the dialog blocks the caller of setVisible until processButtonOk or
		// processButtonCancel disposes it, which is what lets the caller read isOK() straight
		// afterwards.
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
				// The help key is a fixed string rather than menuName, so it does not follow a
				// change of menu title.
				DialogHelp.processHelp("DEMToFlowingDownPolyline0Dialog");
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
				// The chooser writes the picked folder into the text field; the field, not a
				// stored File, is the only record of the choice.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenPoint, appMediator.getLandFrame());
			}
		});
		// GridLayout(1, 0) means one row with as many columns as components, so the label and the
		// four format buttons sit side by side in equal cells.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("点ファイルの形式"));
		// Each radio button is added to the ButtonGroup as well as the panel; the group is what
		// keeps exactly one format selected, and SIM starts as that one.
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		jRadioButtonFormatSim.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatXyz);
		jPanelFormat.add(jRadioButtonFormatXyz);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 (SIM以外) "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYX);
		jPanelColumnIndexXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelColumnIndexXYX.add(jComboBoxColumnIndexXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYY);
		// Y and Z start at list positions 1 and 2; X keeps the position set by the helper. These
		// are defaults only, and saved settings loaded later replace them.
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
		jPanelFiltering.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFiltering.add(new JLabel("平滑化フィルタ"));
		buttonGroupFiltering.add(jRadioButtonFilteringNone);
		jPanelFiltering.add(jRadioButtonFilteringNone);
		jRadioButtonFilteringNone.setSelected(true);
		buttonGroupFiltering.add(jRadioButtonFiltering3x3);
		jPanelFiltering.add(jRadioButtonFiltering3x3);
		buttonGroupFiltering.add(jRadioButtonFiltering5x5);
		jPanelFiltering.add(jRadioButtonFiltering5x5);
		buttonGroupFiltering.add(jRadioButtonFiltering7x7);
		jPanelFiltering.add(jRadioButtonFiltering7x7);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// With a nonzero row count GridLayout derives the columns from the component count, so the
		// eight panels below fill one column; adding a ninth without raising the 8 would give (9 +
		// 8 - 1) / 8 = 2 columns.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenPoint);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelColumnIndexXYX);
		jPanelSection0.add(jPanelColumnIndexXYY);
		jPanelSection0.add(jPanelColumnIndexXYZ);
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jPanelFiltering);
		jPanelCenter.add(jPanelSection0);
		jPanelStartingPointSurveyX.setLayout(new BorderLayout(0, 0));
		jPanelStartingPointSurveyX.add(new JLabel("測量X(南北) "), BorderLayout.WEST);
		jPanelStartingPointSurveyX.add(jTextFieldStartingPointSurveyX, BorderLayout.CENTER);
		jTextFieldStartingPointSurveyX.setText("0.0");
		jPanelStartingPointSurveyY.setLayout(new BorderLayout(0, 0));
		jPanelStartingPointSurveyY.add(new JLabel("測量Y(東西) "), BorderLayout.WEST);
		jPanelStartingPointSurveyY.add(jTextFieldStartingPointSurveyY, BorderLayout.CENTER);
		jTextFieldStartingPointSurveyY.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "流下の開始点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelStartingPointSurveyX);
		jPanelSection1.add(jPanelStartingPointSurveyY);
		jPanelCenter.add(jPanelSection1);
		jPanelApproximateDistance.setLayout(new BorderLayout(0, 0));
		jPanelApproximateDistance.add(new JLabel("近似の許容距離(m) "), BorderLayout.WEST);
		jPanelApproximateDistance.add(jTextFieldApproximateDistance, BorderLayout.CENTER);
		// The tolerance keeps its text even while the approximation box is unchecked; checkValid
		// tests it only when the box is checked.
		jTextFieldApproximateDistance.setText("0.1");
		jPanelSection2.setBorder(new TitledBorder(null, "ポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxApproximatePolyline);
		jPanelSection2.add(jPanelApproximateDistance);
		jPanelSection2.add(jCheckBoxUpwardPolyline);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		// An empty DXF or KML path is how the user opts out of that output; checkValid never
		// requires either one.
		jPanelSection3.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelSaveDxf);
		jPanelSection3.add(jPanelSaveKml);
		jPanelSection3.add(jPanelCoordSystemNumber);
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
		// A fresh DialogInit is made on every call, so loaded and saved values exist only inside
		// this call and the controls themselves are the lasting state.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read the file is loaded before the per-control updates so they can copy values into
		// the controls; on write the per-control updates gather values first and the save comes
		// last. Swapping either order would apply stale or empty data.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A null file means the default settings store keyed by menuName; a given file is
				// read from its absolute path, with appMediator.getLandReport() passed along.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string equals its field name, so renaming a key stops earlier saved settings
		// from loading into that control.
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		// All four format buttons are stored separately; on read the ButtonGroup leaves only one
		// selected whichever of them the file marks.
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatXyz, "jRadioButtonFormatXyz", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYX, "jComboBoxColumnIndexXYX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYY, "jComboBoxColumnIndexXYY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYZ, "jComboBoxColumnIndexXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonFilteringNone, "jRadioButtonFilteringNone", isRead);
		dialogInit.updateIni(jRadioButtonFiltering3x3, "jRadioButtonFiltering3x3", isRead);
		dialogInit.updateIni(jRadioButtonFiltering5x5, "jRadioButtonFiltering5x5", isRead);
		dialogInit.updateIni(jRadioButtonFiltering7x7, "jRadioButtonFiltering7x7", isRead);
		dialogInit.updateIni(jTextFieldStartingPointSurveyX, "jTextFieldStartingPointSurveyX", isRead);
		dialogInit.updateIni(jTextFieldStartingPointSurveyY, "jTextFieldStartingPointSurveyY", isRead);
		dialogInit.updateIni(jCheckBoxApproximatePolyline, "jCheckBoxApproximatePolyline", isRead);
		dialogInit.updateIni(jTextFieldApproximateDistance, "jTextFieldApproximateDistance", isRead);
		dialogInit.updateIni(jCheckBoxUpwardPolyline, "jCheckBoxUpwardPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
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
		// Resets the flag so that a dialog closed from its title bar reads as not OK instead of
		// keeping the result of an earlier showing.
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
	 * 点ファイルのフォルダ
	 * @return String
	 */
	String getFolderOpenPoint() {
		return jTextFieldFolderOpenPoint.getText();
	}

	/**
	 * SIM の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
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
	 * ヘッダ(見出し)の行数 (SIM以外)
	 * @return int
	 */
	int getHeaderRow() {
		// Returns the list position, not the item text, so the value depends on the order in which
		// SwingUtil.initializeComboBoxForHeader filled the list.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * X列 (測量X、南北)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// The column getters likewise return list positions from the order set by
		// SwingUtil.initializeComboBoxForColumn.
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
		// The text is parsed on every call, so an edit made after validation would be seen;
		// checkValid checks this field only when OK is pressed.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 3×3 の場合true
	 * @return boolean
	 */
	boolean isFiltering3x3() {
		return jRadioButtonFiltering3x3.isSelected();
	}

	/**
	 * 5×5 の場合true
	 * @return boolean
	 */
	boolean isFiltering5x5() {
		return jRadioButtonFiltering5x5.isSelected();
	}

	/**
	 * 7×7 の場合true
	 * @return boolean
	 */
	boolean isFiltering7x7() {
		return jRadioButtonFiltering7x7.isSelected();
	}

	/**
	 * ポリラインを近似する の場合true
	 * @return boolean
	 */
	boolean isApproximatePolyline() {
		return jCheckBoxApproximatePolyline.isSelected();
	}

	/**
	 * 近似の許容距離(m)
	 * @return double
	 */
	double getApproximateDistance() {
		return StringUtil.parseDouble(jTextFieldApproximateDistance.getText());
	}

	/**
	 * ポリラインを上流方向にする の場合true
	 * @return boolean
	 */
	boolean isUpwardPolyline() {
		return jCheckBoxUpwardPolyline.isSelected();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * KML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// List positions start at 0 and system numbers at 1, so selecting the ninth entry (index
		// 8) returns 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 流下の開始点 (数学座標 x:測量Y、y:測量X)
	 * @return Point2d
	 */
	Point2d getStartingPoint() {
		// The fields are swapped into mathematical axes: survey X 100 (north-south) and survey Y
		// 200 (east-west) give Point2d(200, 100).
		return new Point2d(StringUtil.parseDouble(jTextFieldStartingPointSurveyY.getText()),
				StringUtil.parseDouble(jTextFieldStartingPointSurveyX.getText()));
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so only one problem is reported per
		// OK press; format, header and column choices are never checked.
		if (!SwingUtil.checkString(menuName, "点ファイルのフォルダ", jTextFieldFolderOpenPoint)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "測量X(南北)", jTextFieldStartingPointSurveyX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "測量Y(東西)", jTextFieldStartingPointSurveyY)) {
			return false;
		}
		// The tolerance is checked only when approximation is on, so invalid tolerance text passes
		// while the box is unchecked.
		if (jCheckBoxApproximatePolyline.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "近似の許容距離(m)", jTextFieldApproximateDistance)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call after pack(); before that getSize() may not reflect the laid-out dialog and the
		// centring would be off.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Offsets the parent's corner by half the size difference: parent at (100, 50) sized
		// 800x600 and dialog 400x300 move by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The min keeps the right edge on screen and the max keeps the left edge at 0 or more: x
		// 700 with width 400 on a 1024-wide screen becomes 624. A dialog wider than the screen
		// gets a negative bound from the min, which the max turns into 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first so that invalid input is neither saved as the default settings
		// nor reported to the caller as OK.
		if (!checkValid()) {
			return;
		}
		// Saving to the default store here is what makes these values appear the next time the
		// dialog is constructed.
		updateIni(false, null);
		// The flag is set before dispose() because dispose releases the modal wait and the caller
		// reads isOK() right afterwards.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel skips updateIni, so the edits are not saved as defaults, though they stay in the
		// controls and can still be read through the getters.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null from the chooser returns without writing anything.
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
			// Loading replaces the current control values but leaves the dialog open; nothing is
			// validated until OK is pressed.
			updateIni(true, file);
		}
	}
}
