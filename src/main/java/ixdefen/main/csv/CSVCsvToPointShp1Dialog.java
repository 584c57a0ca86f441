/*
 * Modal dialog that collects the settings for converting a latitude/longitude point file, or every
 * file in a folder, into up to three outputs: a point shapefile, a shapefile of rectangle polygons
 * and a KML, each skipped when its path is left blank. It also asks for the extension, the header
 * row count, the latitude and longitude columns, whether points lie on a regular
 * east-west/north-south grid, and the rectangle width and height in seconds. The constructor
 * builds the components in jbInit and then replaces their defaults with the last saved values
 * through updateIni. OK runs checkValid, saves the values to the default settings file, sets isOK
 * and disposes; Cancel only clears isOK. Afterwards the caller reads isOK and the getters;
 * initialize must reset the flag before a reused instance is shown again.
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
 * CSVをポイントのシェープに変換(BL) の ダイアログ
 */
class CSVCsvToPointShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the settings key for DialogInit, an argument to the validation
	 * checks and an argument to the settings file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report passed when a chosen settings
	 * file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the dialog closes. Only processButtonOk sets it true,
	 * and closing the window from its frame leaves it unchanged.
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
	 * Makes the file and folder buttons exclusive; isFileOrFolderFile reports the mode.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * At most one extension can be selected, and jbInit selects .csv by default.
	 */
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	/**
	 * The selected index is itself the header row count returned by getHeaderRow.
	 */
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordBLB = new JComboBox<String>();
	private final JPanel jPanelCoordBLB = new JPanel();
	private final JComboBox<String> jComboBoxCoordBLL = new JComboBox<String>();
	private final JPanel jPanelCoordBLL = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Only stored and returned by isPointsArrangementRegular. The width and height below are
	 * validated whether it is ticked or not.
	 */
	private final JCheckBox jCheckBoxPointsArrangementRegular = new JCheckBox("ポイントは東西・南北に等間隔に並んでいる（隣接した長方形を構成する）");
	/**
	 * Text is parsed only in getRectangleWidth and getRectangleHeight; checkValid requires a
	 * positive number before OK can succeed.
	 */
	private final JTextField jTextFieldRectangleWidth = new JTextField(10);
	private final JPanel jPanelRectangleWidth = new JPanel();
	private final JTextField jTextFieldRectangleHeight = new JTextField(10);
	private final JPanel jPanelRectangleHeight = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField(30);
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField(30);
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVCsvToPointShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed. Settings still load and the window is still
		// packed, so a partly built dialog can appear.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so the stored values replace the defaults set there: File mode, .csv,
		// longitude index 1 and rectangle sides of 1.0.
		updateIni(true, null);
		// Sizes the window once every component is added and filled; setLocationToCenter depends
		// on this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed or hidden.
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
				// The help topic key is a literal equal to the class name.
				DialogHelp.processHelp("CSVCsvToPointShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder button is read at click time, so the chooser opens in the
				// current mode and writes its choice into jTextFieldOpenCsv.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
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
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダの行数 (1以上の場合 見出しをフィールド名にする) "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordBLB);
		jPanelCoordBLB.setLayout(new BorderLayout(0, 0));
		jPanelCoordBLB.add(new JLabel("緯度(B)の列 "), BorderLayout.WEST);
		jPanelCoordBLB.add(jComboBoxCoordBLB, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordBLL);
		// Longitude defaults to index 1; latitude keeps the selection left by
		// initializeComboBoxForColumn.
		jComboBoxCoordBLL.setSelectedIndex(1);
		jPanelCoordBLL.setLayout(new BorderLayout(0, 0));
		jPanelCoordBLL.add(new JLabel("経度(L)の列 "), BorderLayout.WEST);
		jPanelCoordBLL.add(jComboBoxCoordBLL, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 緯度経度(度)の点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six sub-panels added below. A seventh component would make GridLayout
		// open a second column.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordBLB);
		jPanelSection0.add(jPanelCoordBLL);
		jPanelCenter.add(jPanelSection0);
		jPanelRectangleWidth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleWidth.add(new JLabel("長方形の幅 東西(秒) "), BorderLayout.WEST);
		jPanelRectangleWidth.add(jTextFieldRectangleWidth, BorderLayout.CENTER);
		// Default of 1.0 second per side, replaced by any stored value when updateIni runs in the
		// constructor.
		jTextFieldRectangleWidth.setText("1.0");
		jPanelRectangleHeight.setLayout(new BorderLayout(0, 0));
		jPanelRectangleHeight.add(new JLabel("長方形の高さ 南北(秒) "), BorderLayout.WEST);
		jPanelRectangleHeight.add(jTextFieldRectangleHeight, BorderLayout.CENTER);
		jTextFieldRectangleHeight.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "長方形ポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the checkbox, then width, then height.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxPointsArrangementRegular);
		jPanelSection1.add(jPanelRectangleWidth);
		jPanelSection1.add(jPanelRectangleHeight);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("ポイントのシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the other output choosers, this one follows the input file/folder button,
				// so folder input pairs with folder output.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("長方形ポリゴンのシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML(フォルダ) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The KML chooser takes no extra numeric argument, unlike the shapefile choosers.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// The title tells the user that blank outputs are skipped. checkValid never checks the
		// three output fields, so all of them may be empty.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShpPoint);
		jPanelSection2.add(jPanelSaveShpPolygon);
		jPanelSection2.add(jPanelSaveKml);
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
		// A fresh DialogInit keyed by menuName is made on every call; it holds the values only for
		// this call.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading comes before the per-component calls so that they copy loaded values into the
		// components; when writing, they copy component values in before the save below.
		if (isRead) {
			// A null file means the default settings file; otherwise it is the path picked in
			// processButtonInitOpen.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names and must stay unchanged for earlier saved settings to load.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordBLB, "jComboBoxCoordBLB", null, isRead);
		dialogInit.updateIni(jComboBoxCoordBLL, "jComboBoxCoordBLL", null, isRead);
		// The checkbox and both rectangle fields are stored too, so the grid settings survive
		// between sessions.
		dialogInit.updateIni(jCheckBoxPointsArrangementRegular, "jCheckBoxPointsArrangementRegular", isRead);
		dialogInit.updateIni(jTextFieldRectangleWidth, "jTextFieldRectangleWidth", isRead);
		dialogInit.updateIni(jTextFieldRectangleHeight, "jTextFieldRectangleHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Saving comes last so it writes the values just gathered. A null file targets the default
		// settings file the constructor reads.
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
		// Clears a true left by an earlier OK, since nothing else resets it before reuse.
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
	 * ファイル(フォルダ)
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
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * ヘッダの行数 (1以上の場合 見出しをフィールド名にする)
	 * @return int
	 */
	int getHeaderRow() {
		// Returns the index as is: index 0 means no header row and index 1 means one. JComboBox
		// gives -1 when nothing is selected.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 緯度(B)の列
	 * @return int
	 */
	int getCoordBLB() {
		// The raw selected index is passed on unchanged, as in getCoordBLL.
		return jComboBoxCoordBLB.getSelectedIndex();
	}

	/**
	 * 経度(L)の列
	 * @return int
	 */
	int getCoordBLL() {
		return jComboBoxCoordBLL.getSelectedIndex();
	}

	/**
	 * ポイントは東西・南北に等間隔に並んでいる（隣接した長方形を構成する） の場合true
	 * @return boolean
	 */
	boolean isPointsArrangementRegular() {
		return jCheckBoxPointsArrangementRegular.isSelected();
	}

	/**
	 * 長方形の幅 東西(秒)
	 * @return double
	 */
	double getRectangleWidth() {
		// Parsed on each call, not cached. After a successful OK, checkValid has already accepted
		// the text as a positive number, for example "1.0" gives 1.0.
		return StringUtil.parseDouble(jTextFieldRectangleWidth.getText());
	}

	/**
	 * 長方形の高さ 南北(秒)
	 * @return double
	 */
	double getRectangleHeight() {
		return StringUtil.parseDouble(jTextFieldRectangleHeight.getText());
	}

	/**
	 * ポイントのシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpPoint() {
		// May be empty. The border title says a blank entry means this output is skipped, and the
		// same holds for the polygon and KML getters.
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * 長方形ポリゴンのシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * KML(フォルダ)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so at most one warning appears. The order is input
		// path, then width, then height.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		// Rejects text that checkPositiveDouble does not accept, so a later getRectangleWidth on
		// the same text gets a positive value.
		if (!SwingUtil.checkPositiveDouble(menuName, "長方形の幅 東西(秒)", jTextFieldRectangleWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "長方形の高さ 南北(秒)", jTextFieldRectangleHeight)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so call this after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
		Point pointParent = parent.getLocation();
		// Example: a parent at (0, 0) sized 1000×800 and a dialog of 600×500 give (200, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right and bottom edges on screen and max keeps the position at 0 or more,
		// so a dialog larger than the screen sits at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Writes to the default settings file so the next dialog for this menu starts from these
		// values.
		updateIni(false, null);
		// Set before dispose so the flag is ready when the modal setVisible returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved; the default settings file keeps the values from the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result (chooser cancelled) writes nothing. Saving here leaves the default
		// settings file as it was.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values only fill the components and reach the default settings file only on a
		// later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
