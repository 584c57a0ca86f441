/*
 * Shows a modal Swing form that gathers the settings for extracting power line points. It asks for
 * an input point file or folder with its extension, a header flag, the X, Y and Z column choices,
 * and a range CSV. It also holds three processing flags and optional CSV and DXF outputs with
 * their layouts. The constructor builds the widgets and then loads stored values through
 * DialogInit, so saved settings replace the built-in defaults. The caller shows the dialog, which
 * blocks while it is modal, then checks isOK and reads the package-private getters. OK validates
 * the fields, writes the values back to the default settings file and closes; Cancel closes
 * without writing.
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

/**
 * 送電線データ取り出し の ダイアログ
 */
class CSVToPowerLineCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used in the window title, as a DialogInit key together with classNameAction, and as the
	 * first argument to every validation check and settings file chooser.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk after checkValid passes; Cancel and initialize set it back
	 * to false, so a caller reusing one instance should call initialize before showing it again.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv0 = new JTextField(30);
	private final JButton jButtonOpenCsv0 = new JButton("選択...");
	private final JPanel jPanelOpenCsv0 = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton(".sim");
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox("1行目はヘッダ(見出し)行");
	/**
	 * The three column pickers give zero-based column indexes; the getters cross them over so that
	 * survey X becomes math Y and survey Y becomes math X.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField(30);
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxAddInitTerm = new JCheckBox("始点と終点を追加する");
	private final JCheckBox jCheckBoxApartIsZero = new JCheckBox("離れを0にする");
	private final JCheckBox jCheckBoxConfirmPoint = new JCheckBox("確認リストへ点を表示");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final ButtonGroup buttonGroupCsvFormat = new ButtonGroup();
	private final JPanel jPanelCsvFormat = new JPanel();
	private final JRadioButton jRadioButtonCsvFormat1 = new JRadioButton("距離,離れ,Z");
	private final JRadioButton jRadioButtonCsvFormat2 = new JRadioButton("測量X,測量Y,Z");
	private final JRadioButton jRadioButtonCsvFormat3 = new JRadioButton("距離,離れ,Z,測量X,測量Y,Z");
	private final JCheckBox jCheckBoxCsvHederRow = new JCheckBox("CSVにヘッダ(見出し)行を出力");
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final ButtonGroup buttonGroupDxfFormat = new ButtonGroup();
	private final JPanel jPanelDxfFormat = new JPanel();
	private final JRadioButton jRadioButtonDxfFormat1 = new JRadioButton("絶対座標");
	private final JRadioButton jRadioButtonDxfFormat2 = new JRadioButton("始点からの距離と離れ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVToPowerLineCsv0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title suffix marks this menu as usable from batch processing that names several
		// menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the layout is printed and not rethrown, so the constructor
		// still goes on to load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read only after jbInit has set every default selection, so stored values
		// overwrite those defaults; a null file reads the default settings file.
		updateIni(true, file);
		// Packing comes last so the window size fits the final content; setLocationToCenter relies
		// on this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until the dialog closes, after which isOK
		// and the getters are read.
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
				// The help topic is a fixed string, so renaming the class does not change which
				// help page opens.
				DialogHelp.processHelp("CSVToPowerLineCsv0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row and zero columns lets GridLayout put the label and the two radio buttons side by
		// side in equal cells.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; this choice also decides which kind of chooser the browse
		// button opens.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv0.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv0.add(new JLabel("点のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv0.add(jTextFieldOpenCsv0, BorderLayout.CENTER);
		jPanelOpenCsv0.add(jButtonOpenCsv0, BorderLayout.EAST);
		jButtonOpenCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is read when the button is clicked, so switching the
				// radio button before browsing changes the chooser mode.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv0, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		// Each column combo is filled by the shared helper; Y and Z then preselect the second and
		// third entries, so the three combos start on different columns.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelOpenCsv1.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv1.add(new JLabel("電線抽出範囲指定CSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		jButtonOpenCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The range CSV chooser always gets true where the point chooser gets the
				// file-or-folder choice, so this input is always picked in file mode.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows, one for each component added below; if a row is added without raising this
		// count, GridLayout adds a column instead.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv0);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHasHeader);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelSection0.add(jPanelOpenCsv1);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxAddInitTerm);
		jPanelSection1.add(jCheckBoxApartIsZero);
		jPanelSection1.add(jCheckBoxConfirmPoint);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCsvFormat.add(new JLabel("CSVの列"));
		buttonGroupCsvFormat.add(jRadioButtonCsvFormat1);
		jPanelCsvFormat.add(jRadioButtonCsvFormat1);
		jRadioButtonCsvFormat1.setSelected(true);
		buttonGroupCsvFormat.add(jRadioButtonCsvFormat2);
		jPanelCsvFormat.add(jRadioButtonCsvFormat2);
		buttonGroupCsvFormat.add(jRadioButtonCsvFormat3);
		jPanelCsvFormat.add(jRadioButtonCsvFormat3);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxfFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelDxfFormat.add(new JLabel("DXFの座標"));
		buttonGroupDxfFormat.add(jRadioButtonDxfFormat1);
		jPanelDxfFormat.add(jRadioButtonDxfFormat1);
		jRadioButtonDxfFormat1.setSelected(true);
		buttonGroupDxfFormat.add(jRadioButtonDxfFormat2);
		jPanelDxfFormat.add(jRadioButtonDxfFormat2);
		// The section title says an empty output path skips that output, which matches checkValid
		// not requiring either output field.
		jPanelSection2.setBorder(new TitledBorder(null, "出力フォルダ (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelCsvFormat);
		jPanelSection2.add(jCheckBoxCsvHederRow);
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelDxfFormat);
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
		// A new DialogInit is built on every call, keyed by the menu name and the action class
		// name, so each read or write starts from a fresh instance.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading loads the store before the fields are visited, while writing visits the fields
		// first and saves afterwards; the same per-field calls serve both directions.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string must be the same for reading and writing, and changing one leaves values
		// saved under the old key unread. Both buttons of each radio group are stored so that
		// either one can restore the selection.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv0, "jTextFieldOpenCsv0", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jCheckBoxAddInitTerm, "jCheckBoxAddInitTerm", isRead);
		dialogInit.updateIni(jCheckBoxApartIsZero, "jCheckBoxApartIsZero", isRead);
		dialogInit.updateIni(jCheckBoxConfirmPoint, "jCheckBoxConfirmPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jRadioButtonCsvFormat1, "jRadioButtonCsvFormat1", isRead);
		dialogInit.updateIni(jRadioButtonCsvFormat2, "jRadioButtonCsvFormat2", isRead);
		dialogInit.updateIni(jRadioButtonCsvFormat3, "jRadioButtonCsvFormat3", isRead);
		dialogInit.updateIni(jCheckBoxCsvHederRow, "jCheckBoxCsvHederRow", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jRadioButtonDxfFormat1, "jRadioButtonDxfFormat1", isRead);
		dialogInit.updateIni(jRadioButtonDxfFormat2, "jRadioButtonDxfFormat2", isRead);
		// Only a write ends with a save. A null file writes the default settings file that the
		// next constructor reads. A chosen file is written at its absolute path, with the land
		// report passed along.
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
		// Only the OK flag is reset; field values stay as they are, so a reused dialog reopens
		// showing its last entries.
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
	 * 点のファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv0() {
		return jTextFieldOpenCsv0.getText();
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
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * .sim の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jRadioButtonFormatSim.isSelected();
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
		// Math X is the survey Y (east-west) column, so this reads the Y combo; with the built-in
		// default this is index 1, the second column.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		// Math Y is the survey X (north-south) column, so this reads the X combo, not the Y combo.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		// Z needs no swap; with the built-in default this is index 2, the third column.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 電線抽出範囲指定CSVファイル
	 * @return String
	 */
	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	/**
	 * 始点と終点を追加する の場合true
	 * @return boolean
	 */
	boolean isAddInitTerm() {
		return jCheckBoxAddInitTerm.isSelected();
	}

	/**
	 * 離れを0にする の場合true
	 * @return boolean
	 */
	boolean isApartIsZero() {
		return jCheckBoxApartIsZero.isSelected();
	}

	/**
	 * 確認リストへ点を表示 の場合true
	 * @return boolean
	 */
	boolean isConfirmPoint() {
		return jCheckBoxConfirmPoint.isSelected();
	}

	/**
	 * CSV
	 * @return String
	 */
	String getSaveCsv() {
		// Returned as typed, and empty when the user leaves it blank, which checkValid allows.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 距離,離れ,Z の場合true
	 * @return boolean
	 */
	boolean isCsvFormat1() {
		// The three layout buttons share one group, so the third layout (distance, offset, Z,
		// survey X, survey Y, Z) is the case where neither this nor isCsvFormat2 is selected.
		return jRadioButtonCsvFormat1.isSelected();
	}

	/**
	 * 測量X,測量Y,Z の場合true
	 * @return boolean
	 */
	boolean isCsvFormat2() {
		return jRadioButtonCsvFormat2.isSelected();
	}

	/**
	 * CSVにヘッダ(見出し)行を出力 の場合true
	 * @return boolean
	 */
	boolean isCsvHederRow() {
		return jCheckBoxCsvHederRow.isSelected();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 絶対座標 の場合true
	 * @return boolean
	 */
	boolean isDxfFormat1() {
		// The two DXF coordinate modes share one group, and absolute coordinates are selected by
		// default.
		return jRadioButtonDxfFormat1.isSelected();
	}

	/**
	 * 始点からの距離と離れ の場合true
	 * @return boolean
	 */
	boolean isDxfFormat2() {
		return jRadioButtonDxfFormat2.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two input paths are checked, and the output fields may stay empty. Checking
		// stops at the first failure, so the user sees one warning at a time.
		if (!SwingUtil.checkString(menuName, "点のファイル(フォルダ)", jTextFieldOpenCsv0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "電線抽出範囲指定CSVファイル", jTextFieldOpenCsv1)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize gives the packed size here only because the constructor packs before the dialog
		// is shown.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centers over the parent: a parent at (100, 50) sized 800x600 with a 400x300 dialog gives
		// (100 + 200, 50 + 150) = (300, 200); a dialog larger than its parent gets a negative
		// offset.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: on a 1920-wide screen, a 400-wide dialog at x 1700 moves to 1520
		// and one at x -30 moves to 0; a dialog wider than the screen makes the upper bound
		// negative, and max then pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK is left as it is, so the user can
		// correct the field.
		if (!checkValid()) {
			return;
		}
		// Saving happens before dispose, so the next dialog built for this menu reads these values
		// as its defaults; Cancel skips this and keeps the previously stored values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser skips the write; saving to a chosen file leaves the
		// default settings file untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites the current field values in place; the default settings file
		// is written only later, on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
