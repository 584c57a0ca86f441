/*
 * Builds the modal settings form for picking points out of delimited point files by a polygon
 * region, and hands the chosen values to the caller through getters that read the widgets
 * directly. The constructor lays out the widgets in jbInit, then overwrites their built-in
 * defaults from stored settings through updateIni, then packs the window. The caller shows the
 * dialog, which blocks until OK or Cancel disposes it, then reads isOK and the getters; initialize
 * clears the flag before the dialog is shown again. updateIni is the single place that pairs each
 * widget with its settings key, and startup loading, OK and both settings buttons all go through
 * it.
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
 * CSVからポリゴン内の点を取り出す の ダイアログ
 */
class CSVCsvToPartCsv2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the settings section passed to DialogInit, and as the heading of
	 * validation warnings.
	 */
	private String menuName;
	/**
	 * Only passed on to DialogInit together with menuName; nothing else in this class reads it.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation and the settings save succeed; Cancel
	 * and initialize set it false, and closing the window from its title bar leaves the value
	 * unchanged.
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
	 * Keeps exactly one of the shapefile and DXF buttons selected, so isOpenShp and isOpenDxf
	 * never both return true.
	 */
	private final ButtonGroup buttonGroupOpen = new ButtonGroup();
	private final JPanel jPanelOpen = new JPanel();
	private final JRadioButton jRadioButtonOpenShp = new JRadioButton("シェープファイル");
	private final JRadioButton jRadioButtonOpenDxf = new JRadioButton("DXF");
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Its selection also decides how both path choosers (input and per-file output) are opened.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldFolderOpenPoint = new JTextField(30);
	private final JButton jButtonFolderOpenPoint = new JButton("選択...");
	private final JPanel jPanelFolderOpenPoint = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JRadioButton jRadioButtonFormatRnd = new JRadioButton(".rnd");
	/**
	 * The selected index is returned as the header line count by getHeaderRow, so the item order
	 * set by SwingUtil matters.
	 */
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessLeaveInside = new JRadioButton("ポリゴンの内側を取り出す");
	private final JRadioButton jRadioButtonProcessLeaveOutside = new JRadioButton("ポリゴンの外側を取り出す");
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldFolderSavePoint = new JTextField(30);
	private final JButton jButtonFolderSavePoint = new JButton("選択...");
	private final JPanel jPanelFolderSavePoint = new JPanel();
	private final JTextField jTextFieldSaveWhole = new JTextField(30);
	private final JButton jButtonSaveWhole = new JButton("選択...");
	private final JPanel jPanelSaveWhole = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVCsvToPartCsv2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed; construction goes on, so updateIni and pack
		// still run on whatever widgets had been added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit so stored values replace the hard-coded defaults (shapefile, file
		// mode, .csv, inside, Y column index 1); a null file reads the default settings, otherwise
		// the given ini file.
		updateIni(true, file);
		// Called last so the window is sized once every component exists.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until dispose runs in the OK or Cancel
		// handler.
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
				// The help key is a string literal equal to the class name; renaming the class
				// does not change it.
				DialogHelp.processHelp("CSVCsvToPartCsv2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpen.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOpen.add(new JLabel("範囲指定のポリゴン"));
		buttonGroupOpen.add(jRadioButtonOpenShp);
		jPanelOpen.add(jRadioButtonOpenShp);
		jRadioButtonOpenShp.setSelected(true);
		buttonGroupOpen.add(jRadioButtonOpenDxf);
		jPanelOpen.add(jRadioButtonOpenDxf);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("ポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path straight into the text field; the dialog
				// keeps no separate copy.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("ポリゴンのDXF "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "範囲指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, one for each panel added below.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpen);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFolderOpenPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenPoint.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelFolderOpenPoint.add(jTextFieldFolderOpenPoint, BorderLayout.CENTER);
		jPanelFolderOpenPoint.add(jButtonFolderOpenPoint, BorderLayout.EAST);
		jButtonFolderOpenPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-mode flag is read at the moment of the click, so the mode should be set
				// before browsing; a path chosen earlier is not rechecked when the mode changes
				// later.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldFolderOpenPoint, appMediator.getLandFrame());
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
		buttonGroupFormat.add(jRadioButtonFormatRnd);
		jPanelFormat.add(jRadioButtonFormatRnd);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Y starts on index 1, the second column in the 0-based terms of getColumnIndexXYY, while
		// X keeps whatever initializeComboBoxForColumn selects.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "入力 点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, matching the six panels added below.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelFileOrFolder);
		jPanelSection1.add(jPanelFolderOpenPoint);
		jPanelSection1.add(jPanelFormat);
		jPanelSection1.add(jPanelHeaderRow);
		jPanelSection1.add(jPanelCoordXYX);
		jPanelSection1.add(jPanelCoordXYY);
		jPanelCenter.add(jPanelSection1);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessLeaveInside);
		jPanelProcess.add(jRadioButtonProcessLeaveInside);
		jRadioButtonProcessLeaveInside.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessLeaveOutside);
		jPanelProcess.add(jRadioButtonProcessLeaveOutside);
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelProcess);
		jPanelCenter.add(jPanelSection2);
		jPanelFolderSavePoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderSavePoint.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelFolderSavePoint.add(jTextFieldFolderSavePoint, BorderLayout.CENTER);
		jPanelFolderSavePoint.add(jButtonFolderSavePoint, BorderLayout.EAST);
		jButtonFolderSavePoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The per-file output chooser follows the input file/folder radio, so the output
				// kind mirrors the input kind.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldFolderSavePoint, appMediator.getLandFrame());
			}
		});
		jPanelSaveWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveWhole.add(new JLabel("全部の点を1つのファイルに "), BorderLayout.WEST);
		jPanelSaveWhole.add(jTextFieldSaveWhole, BorderLayout.CENTER);
		jPanelSaveWhole.add(jButtonSaveWhole, BorderLayout.EAST);
		jButtonSaveWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true, the same value the input chooser gets in file mode, because
				// all points go into one file here.
				DialogSave.selectSaveAny(true, jTextFieldSaveWhole, appMediator.getLandFrame());
			}
		});
		// Neither output field is checked in checkValid; an empty field means that output is not
		// written, as the border title states.
		jPanelSection3.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelFolderSavePoint);
		jPanelSection3.add(jPanelSaveWhole);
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
		// A fresh DialogInit is made on every call, so nothing carries over between calls except
		// what was read from or written to storage.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the stored values are loaded first and then pushed into the widgets by the
		// updateIni calls below.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is a literal copy of the field name; renaming a field is harmless, but changing
		// a key string orphans values saved under the old key. Both buttons of every radio group
		// are stored separately.
		dialogInit.updateIni(jRadioButtonOpenShp, "jRadioButtonOpenShp", isRead);
		dialogInit.updateIni(jRadioButtonOpenDxf, "jRadioButtonOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jRadioButtonFormatRnd, "jRadioButtonFormatRnd", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jRadioButtonProcessLeaveInside, "jRadioButtonProcessLeaveInside", isRead);
		dialogInit.updateIni(jRadioButtonProcessLeaveOutside, "jRadioButtonProcessLeaveOutside", isRead);
		dialogInit.updateIni(jTextFieldFolderSavePoint, "jTextFieldFolderSavePoint", isRead);
		dialogInit.updateIni(jTextFieldSaveWhole, "jTextFieldSaveWhole", isRead);
		// When writing, the save happens only after every widget above has been collected; a null
		// file writes the default settings, otherwise the chosen ini file.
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
		// Call before showing the dialog again so an earlier OK is not taken as the current
		// answer.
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
	 * シェープファイル の場合true
	 * @return boolean
	 */
	boolean isOpenShp() {
		return jRadioButtonOpenShp.isSelected();
	}

	/**
	 * DXF の場合true
	 * @return boolean
	 */
	boolean isOpenDxf() {
		return jRadioButtonOpenDxf.isSelected();
	}

	/**
	 * ポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * ポリゴンのDXF
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getFolderOpenPoint() {
		return jTextFieldFolderOpenPoint.getText();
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
	 * .rnd の場合true
	 * @return boolean
	 */
	boolean isFormatRnd() {
		return jRadioButtonFormatRnd.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// Returns the raw index, or -1 when nothing is selected.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 測量X(南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// The index counts columns from 0, so the first column is 0.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * 測量Y(東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * ポリゴンの内側を取り出す の場合true
	 * @return boolean
	 */
	boolean isProcessLeaveInside() {
		return jRadioButtonProcessLeaveInside.isSelected();
	}

	/**
	 * ポリゴンの外側を取り出す の場合true
	 * @return boolean
	 */
	boolean isProcessLeaveOutside() {
		return jRadioButtonProcessLeaveOutside.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getFolderSavePoint() {
		return jTextFieldFolderSavePoint.getText();
	}

	/**
	 * 全部の点を1つのファイルに
	 * @return String
	 */
	String getSaveWhole() {
		return jTextFieldSaveWhole.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The input path is checked first, then only the polygon field that matches the selected
		// source; the first failure shows its warning and returns false, so each OK press gives at
		// most one message.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldFolderOpenPoint)) {
			return false;
		}
		// The polygon field for the unselected source may stay empty without error.
		if (jRadioButtonOpenShp.isSelected() && !SwingUtil.checkString(menuName, "ポリゴンのシェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		if (jRadioButtonOpenDxf.isSelected() && !SwingUtil.checkString(menuName, "ポリゴンのDXF", jTextFieldOpenDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100, 50) sized 800x600, dialog 400x300 gives an offset of (200, 150)
		// and a position of (300, 200); on a 1920x1080 screen the clamp keeps (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog stays on screen; if the dialog is wider than the
		// screen the upper bound turns negative and Math.max pins x to 0 (the same holds for y
		// below).
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open, nothing is saved and isOK is unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings before closing, so the next dialog built with a null file
		// starts from these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, after which the caller reads isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so stored settings keep their last OK or save values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means the chooser was cancelled, and then nothing happens.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes the current widget values to the chosen file without validation and without
			// closing the dialog.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Replaces the widget values from the chosen file; it neither validates them nor
			// changes isOK.
			updateIni(true, file);
		}
	}
}
