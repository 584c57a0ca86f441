/*
 * Builds a modal dialog that gathers the settings for making TINs from a folder of point files and
 * a rectangular range. These cover the input folder, its extension and header flag, and the X/Y/Z
 * columns. They also cover the rectangle edges and sampling pitch in mathematical coordinates, an
 * optional center-line DXF with its layer name, and three output paths. The constructor lays out
 * controls in jbInit and then restores saved values through updateIni, so saved settings replace
 * layout defaults. The getters read controls live. isOK is true only after OK passed checkValid,
 * and in that case all values were already written to the default settings file.
 */
package ixdefen.main.csv;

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
 * CSVからTIN作成(矩形範囲) の ダイアログ
 */
class CSVToTinTxt1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the settings section name for every DialogInit, and as the
	 * title of validation warnings.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the choosers and the report for reads and writes of an
	 * explicitly chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation and saving; cancel and initialize
	 * reset it to false.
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	/**
	 * Here X is the mathematical X (east-west) and Y the mathematical Y (north-south), matching
	 * the labels set in jbInit. The selected index is returned as the 0-based column number.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The four edge fields hold plain decimal text; the getters parse them on each call.
	 */
	private final JTextField jTextFieldRectangleWest = new JTextField(10);
	private final JPanel jPanelRectangleWest = new JPanel();
	private final JTextField jTextFieldRectangleSouth = new JTextField(10);
	private final JPanel jPanelRectangleSouth = new JPanel();
	private final JTextField jTextFieldRectangleEast = new JTextField(10);
	private final JPanel jPanelRectangleEast = new JPanel();
	private final JTextField jTextFieldRectangleNorth = new JTextField(10);
	private final JPanel jPanelRectangleNorth = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldDxfLayerName = new JTextField(10);
	private final JPanel jPanelDxfLayerName = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * Despite its name, this field sits under the label for the TIN of all points, and
	 * jTextFieldSaveTinWhole sits under the label for the rectangle's TIN.
	 */
	private final JTextField jTextFieldSaveTinEach = new JTextField(30);
	private final JButton jButtonSaveTinEach = new JButton("選択...");
	private final JPanel jPanelSaveTinEach = new JPanel();
	private final JTextField jTextFieldSaveTinWhole = new JTextField(30);
	private final JButton jButtonSaveTinWhole = new JButton("選択...");
	private final JPanel jPanelSaveTinWhole = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVToTinTxt1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception while building controls is only printed, and construction continues
			// with whatever controls exist.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values replace the defaults such as the 0.0/100.0 edges,
		// pitch 1.0 and layer "0". pack afterwards sizes the dialog to the restored content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks its caller until a handler calls dispose.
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
				DialogHelp.processHelp("CSVToTinTxt1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes false, unlike the file-or-folder choice in the other dialog,
				// because input here is always a folder as the label states.
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		// Defaults map X to column 2, Y to column 1 and Z to column 3. This is why the section
		// title asks for rows of at least four columns, with indices 0 to 3.
		jComboBoxCoordXYX.setSelectedIndex(2);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (数学X、東西) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (数学Y、南北) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(3);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 点のファイル (4列以上の行)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The six rows match the six components added below. Adding a seventh without raising the
		// row count makes GridLayout compute ceil(7/6) = 2 columns.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelRectangleWest.setLayout(new BorderLayout(0, 0));
		jPanelRectangleWest.add(new JLabel("西端 (数学X) "), BorderLayout.WEST);
		jPanelRectangleWest.add(jTextFieldRectangleWest, BorderLayout.CENTER);
		// Default rectangle is west 0.0, south 0.0, east 100.0, north 100.0, a 100 m square, used
		// until settings restore other values.
		jTextFieldRectangleWest.setText("0.0");
		jPanelRectangleSouth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleSouth.add(new JLabel("南端 (数学Y) "), BorderLayout.WEST);
		jPanelRectangleSouth.add(jTextFieldRectangleSouth, BorderLayout.CENTER);
		jTextFieldRectangleSouth.setText("0.0");
		jPanelRectangleEast.setLayout(new BorderLayout(0, 0));
		jPanelRectangleEast.add(new JLabel("東端 (数学X) "), BorderLayout.WEST);
		jPanelRectangleEast.add(jTextFieldRectangleEast, BorderLayout.CENTER);
		jTextFieldRectangleEast.setText("100.0");
		jPanelRectangleNorth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleNorth.add(new JLabel("北端 (数学Y) "), BorderLayout.WEST);
		jPanelRectangleNorth.add(jTextFieldRectangleNorth, BorderLayout.CENTER);
		jTextFieldRectangleNorth.setText("100.0");
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(メートル) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// Default pitch of 1.0 m; checkValid requires it to be positive before OK closes the
		// dialog.
		jTextFieldSamplingPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "矩形範囲 (数学座標、メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the four edges and the pitch; the row count must follow the number of
		// components added.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelRectangleWest);
		jPanelSection1.add(jPanelRectangleSouth);
		jPanelSection1.add(jPanelRectangleEast);
		jPanelSection1.add(jPanelRectangleNorth);
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DXF fields are not validated in checkValid, matching the section title that
				// an empty path means the center line is not used.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxfLayerName.setLayout(new BorderLayout(0, 0));
		jPanelDxfLayerName.add(new JLabel("レイヤ名 "), BorderLayout.WEST);
		jPanelDxfLayerName.add(jTextFieldDxfLayerName, BorderLayout.CENTER);
		// Layer name defaults to "0" and is returned unchanged by getDxfLayerName.
		jTextFieldDxfLayerName.setText("0");
		jPanelSection2.setBorder(new TitledBorder(null, "中心線 (空欄の場合 使わない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelOpenDxf);
		jPanelSection2.add(jPanelDxfLayerName);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveTinEach.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinEach.add(new JLabel("全部の点のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTinEach.add(jTextFieldSaveTinEach, BorderLayout.CENTER);
		jPanelSaveTinEach.add(jButtonSaveTinEach, BorderLayout.EAST);
		jButtonSaveTinEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All three output choosers pass true, so they always choose a single file; none
				// depends on an input-mode flag.
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinEach, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinWhole.add(new JLabel("矩形範囲のTIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTinWhole.add(jTextFieldSaveTinWhole, BorderLayout.CENTER);
		jPanelSaveTinWhole.add(jButtonSaveTinWhole, BorderLayout.EAST);
		jButtonSaveTinWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// No output path is validated, so any of the three may be left empty.
		jPanelSection3.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelSaveTinEach);
		jPanelSection3.add(jPanelSaveTinWhole);
		jPanelSection3.add(jPanelSaveDxf);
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
		// A fresh DialogInit is built per call. For reading, the source is loaded before controls
		// are synced. For writing, all controls are copied in before the single save at the end. A
		// null file selects the default settings file, and a given file is addressed by absolute
		// path with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key list is shared by reading and writing, so a new control needs a line here to
		// persist. Keys are field names as strings, so renaming a key strands values saved under
		// the old name.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldRectangleWest, "jTextFieldRectangleWest", isRead);
		dialogInit.updateIni(jTextFieldRectangleSouth, "jTextFieldRectangleSouth", isRead);
		dialogInit.updateIni(jTextFieldRectangleEast, "jTextFieldRectangleEast", isRead);
		dialogInit.updateIni(jTextFieldRectangleNorth, "jTextFieldRectangleNorth", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldDxfLayerName, "jTextFieldDxfLayerName", isRead);
		dialogInit.updateIni(jTextFieldSaveTinEach, "jTextFieldSaveTinEach", isRead);
		dialogInit.updateIni(jTextFieldSaveTinWhole, "jTextFieldSaveTinWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// Saving only after every control was copied keeps the file a complete snapshot of the
		// dialog.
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
		// Only the flag is reset; control values remain, so a reused dialog shows the previous
		// entries.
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
	 * 入力フォルダ
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		// Exactly one of isFormatCsv and isFormatTxt is true, since the radios share
		// buttonGroupFormat and .csv starts selected.
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * 1行目はヘッダ(見出し)行 の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * 数学X(東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// Returns -1 when the combo box has no selection, which JComboBox reports for an empty
		// choice.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * 数学Y(南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 西端 (数学X)
	 * @return double
	 */
	double getRectangleWest() {
		// After a successful OK the text has passed checkDouble, so it parses as a number, which
		// may be negative.
		return StringUtil.parseDouble(jTextFieldRectangleWest.getText());
	}

	/**
	 * 南端 (数学Y)
	 * @return double
	 */
	double getRectangleSouth() {
		return StringUtil.parseDouble(jTextFieldRectangleSouth.getText());
	}

	/**
	 * 東端 (数学X)
	 * @return double
	 */
	double getRectangleEast() {
		return StringUtil.parseDouble(jTextFieldRectangleEast.getText());
	}

	/**
	 * 北端 (数学Y)
	 * @return double
	 */
	double getRectangleNorth() {
		return StringUtil.parseDouble(jTextFieldRectangleNorth.getText());
	}

	/**
	 * サンプリングピッチ(メートル)
	 * @return double
	 */
	double getSamplingPitch() {
		// After a successful OK the text has passed checkPositiveDouble, so the pitch is greater
		// than zero.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * DXF
	 * @return String
	 */
	String getOpenDxf() {
		// May be empty, which by the section title means no center line.
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * レイヤ名
	 * @return String
	 */
	String getDxfLayerName() {
		return jTextFieldDxfLayerName.getText();
	}

	/**
	 * 全部の点のTIN(.txt)
	 * @return String
	 */
	String getSaveTinEach() {
		// Returns the path entered for the TIN of all points; see the field note on the swapped
		// names.
		return jTextFieldSaveTinEach.getText();
	}

	/**
	 * 矩形範囲のTIN(.txt)
	 * @return String
	 */
	String getSaveTinWhole() {
		// Returns the path entered for the TIN of the rectangular range.
		return jTextFieldSaveTinWhole.getText();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and return at the first failure, so only one warning appears per OK
		// press and later fields are not examined.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		// Edges use checkDouble, so zero and negative coordinates are accepted; each edge is
		// validated on its own.
		if (!SwingUtil.checkDouble(menuName, "西端 (数学X)", jTextFieldRectangleWest)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "南端 (数学Y)", jTextFieldRectangleSouth)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東端 (数学X)", jTextFieldRectangleEast)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "北端 (数学Y)", jTextFieldRectangleNorth)) {
			return false;
		}
		// Only the pitch must be strictly positive, so a value of 0.0 is rejected.
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(メートル)", jTextFieldSamplingPitch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (0, 0) sized 1000x800 and a dialog 500x600 give an offset of
		// ((1000-500)/2, (800-600)/2) = (250, 100).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1080-high screen a 600-high dialog at y 700 moves to
		// 480. A dialog larger than the screen gets a negative bound, and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns here, leaving the dialog open, nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Persists to the default settings file before closing, so the next construction starts
		// from these entries.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait so the caller can read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without saving; edits are lost for the next construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null file means nothing is read and the controls stay as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Overwrites the controls with the chosen file's values; these become the default only
			// when OK is pressed afterwards.
			updateIni(true, file);
		}
	}
}
