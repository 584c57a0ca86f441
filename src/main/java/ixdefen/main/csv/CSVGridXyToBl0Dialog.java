/*
 * Collects, in a modal Swing dialog, the settings for turning XY grid point files into a
 * latitude-longitude grid. These cover the input folder and its extension, the header flag, the X,
 * Y and Z column choices, the grid spacing, the plane coordinate system, the target range and
 * spacing, and the CSV and shapefile outputs. The constructor builds the widgets in jbInit and
 * then loads the last stored values through updateIni, so they replace the built-in defaults. OK
 * runs checkValid, writes the settings back, sets the flag and disposes. The caller then reads
 * isOK and the getters, which parse the field text on every call.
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

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * グリッド(XY)からグリッド(BL) の ダイアログ
 */
class CSVGridXyToBl0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to DialogInit for the stored settings, and as
	 * the first argument of every validation check.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers, the report object used when a settings file
	 * is chosen explicitly, and the warning dialog for a bad range.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by a valid OK and set to false by Cancel or initialize. Closing the window
	 * any other way leaves it at its previous value.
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
	/**
	 * Makes the two extension buttons mutually exclusive, so at most one of isFormatCsv and
	 * isFormatTxt is true.
	 */
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldRectangleSouth = new JTextField(10);
	private final JPanel jPanelRectangleSouth = new JPanel();
	private final JTextField jTextFieldRectangleWest = new JTextField(10);
	private final JPanel jPanelRectangleWest = new JPanel();
	private final JTextField jTextFieldRectangleNorth = new JTextField(10);
	private final JPanel jPanelRectangleNorth = new JPanel();
	private final JTextField jTextFieldRectangleEast = new JTextField(10);
	private final JPanel jPanelRectangleEast = new JPanel();
	private final JTextField jTextFieldTileSizeEW = new JTextField(10);
	private final JPanel jPanelTileSizeEW = new JPanel();
	private final JTextField jTextFieldTileSizeSN = new JTextField(10);
	private final JPanel jPanelTileSizeSN = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JCheckBox jCheckBoxShp2D = new JCheckBox("シェープファイルを2次元で保存");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVGridXyToBl0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit only builds widgets. If it throws, the exception is printed and construction
		// still continues with whatever layout was already built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values overwrite the defaults set there, such as 1.0 for the
		// grid spacing. In the reverse order the defaults would win.
		updateIni(true, null);
		// Gives the dialog its preferred size. setLocationToCenter reads getSize, so it only gives
		// a useful position after this call.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel calls dispose. The
		// widgets keep their text afterwards, so the getters can still be read.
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
				// The help key is a fixed string, so it does not follow the class if the class is
				// renamed.
				DialogHelp.processHelp("CSVGridXyToBl0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Stacks the three titled sections top to bottom in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		// One row with zero columns makes GridLayout give the label and both radio buttons equal
		// widths in a single row.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		// Both buttons join the group before .csv is selected as the default, so choosing .txt
		// later clears .csv.
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Y and Z start at positions 1 and 2, while X keeps whatever selection the helper leaves.
		// JComboBox throws IllegalArgumentException if the helper added fewer than three items.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("グリッドの間隔(メートル) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		jTextFieldGridSize.setText("1.0");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 グリッド(XY)の点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The eight rows match the eight components added next. A ninth component would make
		// GridLayout work out ceil(9 / 8) = 2 columns and split the section.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelRectangleSouth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleSouth.add(new JLabel("南端の緯度 "), BorderLayout.WEST);
		jPanelRectangleSouth.add(jTextFieldRectangleSouth, BorderLayout.CENTER);
		jTextFieldRectangleSouth.setText("35.0");
		jPanelRectangleWest.setLayout(new BorderLayout(0, 0));
		jPanelRectangleWest.add(new JLabel("西端の経度 "), BorderLayout.WEST);
		jPanelRectangleWest.add(jTextFieldRectangleWest, BorderLayout.CENTER);
		jTextFieldRectangleWest.setText("139.0");
		jPanelRectangleNorth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleNorth.add(new JLabel("北端の緯度 "), BorderLayout.WEST);
		jPanelRectangleNorth.add(jTextFieldRectangleNorth, BorderLayout.CENTER);
		jTextFieldRectangleNorth.setText("35.1");
		jPanelRectangleEast.setLayout(new BorderLayout(0, 0));
		jPanelRectangleEast.add(new JLabel("東端の経度 "), BorderLayout.WEST);
		jPanelRectangleEast.add(jTextFieldRectangleEast, BorderLayout.CENTER);
		jTextFieldRectangleEast.setText("139.1");
		jPanelTileSizeEW.setLayout(new BorderLayout(0, 0));
		jPanelTileSizeEW.add(new JLabel("間隔 東西(秒) "), BorderLayout.WEST);
		jPanelTileSizeEW.add(jTextFieldTileSizeEW, BorderLayout.CENTER);
		jTextFieldTileSizeEW.setText("1.0");
		jPanelTileSizeSN.setLayout(new BorderLayout(0, 0));
		jPanelTileSizeSN.add(new JLabel("間隔 南北(秒) "), BorderLayout.WEST);
		jPanelTileSizeSN.add(jTextFieldTileSizeSN, BorderLayout.CENTER);
		jTextFieldTileSizeSN.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "グリッド(BL)の範囲(度)と間隔(秒)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The six rows match the four range edges plus the two spacings. Keep this count in step
		// when adding a row.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelRectangleSouth);
		jPanelSection1.add(jPanelRectangleWest);
		jPanelSection1.add(jPanelRectangleNorth);
		jPanelSection1.add(jPanelRectangleEast);
		jPanelSection1.add(jPanelTileSizeEW);
		jPanelSection1.add(jPanelTileSizeSN);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("グリッド(BL)のCSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("グリッド(BL)のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The three rows hold the two output paths and the 2D flag.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jCheckBoxShp2D);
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
		// A fresh DialogInit named by menuName is built on each call, so no settings state is kept
		// between reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		// On a read, the file must be loaded before the per-field calls so they have values to
		// copy into the widgets. A null file selects the default settings location, and an
		// explicit file also receives the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field's own name. Changing a key orphans any value stored under the old
		// one, and a widget left out of this list is neither restored nor saved.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldRectangleSouth, "jTextFieldRectangleSouth", isRead);
		dialogInit.updateIni(jTextFieldRectangleWest, "jTextFieldRectangleWest", isRead);
		dialogInit.updateIni(jTextFieldRectangleNorth, "jTextFieldRectangleNorth", isRead);
		dialogInit.updateIni(jTextFieldRectangleEast, "jTextFieldRectangleEast", isRead);
		dialogInit.updateIni(jTextFieldTileSizeEW, "jTextFieldTileSizeEW", isRead);
		dialogInit.updateIni(jTextFieldTileSizeSN, "jTextFieldTileSizeSN", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jCheckBoxShp2D, "jCheckBoxShp2D", isRead);
		// On a write, the file is saved only after every widget has been copied out, so the saved
		// set is complete.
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
		// Needed before showing the same instance again. Otherwise a true left over from an
		// earlier OK would survive a close through the window frame.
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
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		// Reads the Y-column box on purpose, because survey Y runs east-west and that is the
		// mathematical X axis. The selected position is used directly as a zero-based column, so
		// position 1 means the second column.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		// Reads the X-column box, because survey X runs north-south and that is the mathematical Y
		// axis. With the defaults it is whatever position the helper selected.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		// Z is not swapped. The default position 2 means the third column.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * グリッドの間隔(メートル)
	 * @return double
	 */
	double getGridSize() {
		// Parses the text again on every call. checkValid runs checkPositiveDouble on this field
		// before an OK can succeed.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based list position into a system number starting at 1: position 0
		// gives 1 and position 8 gives 9. With nothing selected getSelectedIndex is -1, so this
		// returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * グリッド(BL)のCSV
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * グリッド(BL)のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * シェープファイルを2次元で保存 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jCheckBoxShp2D.isSelected();
	}

	/**
	 * グリッド(BL)の範囲 (X:経度、Y:緯度、度)
	 * @return Rect2d
	 */
	Rect2d getRecangleBlDegree() {
		// Arguments are passed as west, south, east, north, so the defaults give (139.0, 35.0,
		// 139.1, 35.1). After a valid OK, west < east and south < north hold.
		return new Rect2d(StringUtil.parseDouble(jTextFieldRectangleWest.getText()), StringUtil.parseDouble(jTextFieldRectangleSouth.getText()),
				StringUtil.parseDouble(jTextFieldRectangleEast.getText()), StringUtil.parseDouble(jTextFieldRectangleNorth.getText()));
	}

	/**
	 * 東西の間隔(秒)
	 * @return double
	 */
	double getTileSizeEWSecond() {
		return StringUtil.parseDouble(jTextFieldTileSizeEW.getText());
	}

	/**
	 * 南北の間隔(秒)
	 * @return double
	 */
	double getTileSizeSNSecond() {
		return StringUtil.parseDouble(jTextFieldTileSizeSN.getText());
	}

	/**
	 * 東西の間隔(度)
	 * @return double
	 */
	double getTileSizeEWDegree() {
		// There are 3600 seconds in a degree, so the default 1.0 gives about 0.000278 degrees and
		// 0.5 gives about 0.000139.
		return getTileSizeEWSecond() / 3600.0;
	}

	/**
	 * 南北の間隔(度)
	 * @return double
	 */
	double getTileSizeSNDegree() {
		// Same conversion for the north-south spacing: 2.0 seconds gives about 0.000556 degrees.
		return getTileSizeSNSecond() / 3600.0;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, so each OK press shows at most
		// one warning.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(メートル)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "南端の緯度", jTextFieldRectangleSouth)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "西端の経度", jTextFieldRectangleWest)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "北端の緯度", jTextFieldRectangleNorth)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東端の経度", jTextFieldRectangleEast)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "間隔 東西(秒)", jTextFieldTileSizeEW)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "間隔 南北(秒)", jTextFieldTileSizeSN)) {
			return false;
		}
		// Runs after the four checkDouble calls, so the text parsed here has already passed them.
		// Equal edges are rejected too: south 35.0 with north 35.0 gives an empty range.
		if (StringUtil.parseDouble(jTextFieldRectangleSouth.getText()) >= StringUtil.parseDouble(jTextFieldRectangleNorth.getText())
				|| StringUtil.parseDouble(jTextFieldRectangleWest.getText()) >= StringUtil.parseDouble(jTextFieldRectangleEast.getText())) {
			appMediator.showWarningDialog("グリッド(BL)の範囲が正しくありません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Shifts the parent's corner by half the size difference. A parent at (100, 50) sized
		// 800x600 with a 400x300 dialog gives a shift of (200, 150) and a position of (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position onto the screen. On a screen 1920 wide, x may be at most 1920 - 400
		// = 1520. If the dialog is wider than the screen, the upper bound is negative and Math.max
		// pins x to 0, which keeps the left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// Same clamp vertically: a 300-high dialog on a 1080 screen may start at y 780 at most.
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default location only after validation succeeds, so a failed
		// check leaves the stored values as they were.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, and the caller then sees isOK as true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The stored settings are not updated here. A new instance therefore starts from the
		// values saved by the last valid OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file changes nothing. Otherwise the current widgets are written to the chosen
		// file, and the default location is left untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites the current widget values with those from the chosen file. Keys
		// missing from that file depend on DialogInit.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
