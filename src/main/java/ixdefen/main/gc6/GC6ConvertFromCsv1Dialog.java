/*
 * Modal dialog that gathers the settings for building TIN from CSV point clouds. Inputs are the
 * source file or folder, extension, header rows, column indices for X, Y and elevation, ortho TIF,
 * and which Z to keep at duplicate XY. Conditions and outputs are the maximum horizontal edge
 * length, plane rectangular coordinate system, and four output folders. The constructor builds the
 * components, restores the last values from the settings file and packs. The caller calls
 * initialize, shows the dialog, then checks isOK and reads values through the getters. updateIni
 * uses one key list for both reading and writing.
 */
package ixdefen.main.gc6;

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
import ixdefen.util.StringUtil;

/**
 * CSVからTIN作成(GC6) の ダイアログ
 */
class GC6ConvertFromCsv1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only when OK passes validation. Cancel and initialize set it back to false.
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
	 * Each button group makes its radio buttons mutually exclusive. The dialog saves every button
	 * of a group, so the choice can be restored.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton("dat");
	private final JTextField jTextFieldHeaderRow = new JTextField();
	private final JPanel jPanelHeaderRow = new JPanel();
	/**
	 * X, Y and elevation column indices start at 0, and the defaults below put X in column 1 and Y
	 * in column 0.
	 */
	private final JTextField jTextFieldColumnIndexMathX = new JTextField();
	private final JPanel jPanelColumnIndexMathX = new JPanel();
	private final JTextField jTextFieldColumnIndexMathY = new JTextField();
	private final JPanel jPanelColumnIndexMathY = new JPanel();
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField();
	private final JPanel jPanelColumnIndexMathZ = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldLower = new JRadioButton("低い方");
	private final JRadioButton jRadioButtonHoldHigher = new JRadioButton("高い方");
	private final JTextField jTextFieldMaxEdigeLength = new JTextField();
	private final JPanel jPanelMaxEdigeLength = new JPanel();
	/**
	 * Filled by SwingUtil. The selected index plus one is reported as the coordinate system
	 * number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTinTxt0 = new JTextField();
	private final JButton jButtonSaveTinTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTinTxt1 = new JTextField();
	private final JButton jButtonSaveTinTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt1 = new JPanel();
	private final JTextField jTextFieldSaveGc6 = new JTextField();
	private final JButton jButtonSaveGc6 = new JButton("選択...");
	private final JPanel jPanelSaveGc6 = new JPanel();
	private final JTextField jTextFieldSaveKmz = new JTextField();
	private final JButton jButtonSaveKmz = new JButton("選択...");
	private final JPanel jPanelSaveKmz = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	GC6ConvertFromCsv1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Component errors are only printed, so the dialog is still created, restored and packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading has to follow jbInit, which sets the defaults. Otherwise those defaults, such as
		// 0 header rows, would overwrite the restored values.
		updateIni(true, null);
		// pack runs after restoring so the size fits the loaded texts.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it.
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
				DialogHelp.processHelp("GC6ConvertFromCsv1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 places the caption before the radio buttons in the one-row grid.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("点群(CSV)のファイルまたはフォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser reads the file-or-folder radio at click time, so switching the radio
				// changes what can be picked.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(new JLabel("拡張子(フォルダの場合) "), 0);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("見出しの行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		jTextFieldHeaderRow.setText("0");
		jPanelColumnIndexMathX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathX.add(new JLabel("数学座標Xの列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathX.add(jTextFieldColumnIndexMathX, BorderLayout.CENTER);
		// With the defaults X = column 1, Y = column 0 and Z = column 2, a row "10.0,20.0,5.0"
		// gives X 20.0, Y 10.0 and elevation 5.0.
		jTextFieldColumnIndexMathX.setText("1");
		jPanelColumnIndexMathY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathY.add(new JLabel("数学座標Yの列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathY.add(jTextFieldColumnIndexMathY, BorderLayout.CENTER);
		jTextFieldColumnIndexMathY.setText("0");
		jPanelColumnIndexMathZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathZ.add(new JLabel("標高の列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathZ.add(jTextFieldColumnIndexMathZ, BorderLayout.CENTER);
		jTextFieldColumnIndexMathZ.setText("2");
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像(TIF) "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(true, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows, one for each panel added below, in display order.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelColumnIndexMathX);
		jPanelSection0.add(jPanelColumnIndexMathY);
		jPanelSection0.add(jPanelColumnIndexMathZ);
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelHold.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupHold.add(jRadioButtonHoldLower);
		jPanelHold.add(jRadioButtonHoldLower);
		// By default the lower Z is kept when points share the same XY.
		jRadioButtonHoldLower.setSelected(true);
		buttonGroupHold.add(jRadioButtonHoldHigher);
		jPanelHold.add(jRadioButtonHoldHigher);
		jPanelHold.add(new JLabel("同一XY座標のZ値 "), 0);
		jPanelMaxEdigeLength.setLayout(new BorderLayout(0, 0));
		jPanelMaxEdigeLength.add(new JLabel("三角ポリゴンの辺の最大長(水平)(m) "), BorderLayout.WEST);
		jPanelMaxEdigeLength.add(jTextFieldMaxEdigeLength, BorderLayout.CENTER);
		jTextFieldMaxEdigeLength.setText("1.0");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Index 8 is reported by getCoordSystemNumber as system 9.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: Z choice, edge length and coordinate system.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelHold);
		jPanelSection1.add(jPanelMaxEdigeLength);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTinTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt0.add(new JLabel("中間データ(図郭ごとのTIN)の保存フォルダ "), BorderLayout.WEST);
		jPanelSaveTinTxt0.add(jTextFieldSaveTinTxt0, BorderLayout.CENTER);
		jPanelSaveTinTxt0.add(jButtonSaveTinTxt0, BorderLayout.EAST);
		jButtonSaveTinTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt1.add(new JLabel("TIN(.txt)の保存フォルダ "), BorderLayout.WEST);
		jPanelSaveTinTxt1.add(jTextFieldSaveTinTxt1, BorderLayout.CENTER);
		jPanelSaveTinTxt1.add(jButtonSaveTinTxt1, BorderLayout.EAST);
		jButtonSaveTinTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveGc6.setLayout(new BorderLayout(0, 0));
		jPanelSaveGc6.add(new JLabel("GC6の保存フォルダ "), BorderLayout.WEST);
		jPanelSaveGc6.add(jTextFieldSaveGc6, BorderLayout.CENTER);
		jPanelSaveGc6.add(jButtonSaveGc6, BorderLayout.EAST);
		jButtonSaveGc6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGc6(false, jTextFieldSaveGc6, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmz.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmz.add(new JLabel("KMZの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveKmz.add(jTextFieldSaveKmz, BorderLayout.CENTER);
		jPanelSaveKmz.add(jButtonSaveKmz, BorderLayout.EAST);
		jButtonSaveKmz.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmz, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one per output folder.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTinTxt0);
		jPanelSection2.add(jPanelSaveTinTxt1);
		jPanelSection2.add(jPanelSaveGc6);
		jPanelSection2.add(jPanelSaveKmz);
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
		// The file is read before the components are updated and written after them. Reading
		// therefore fills the fields, and writing saves their current state. A null file uses the
		// settings file named by menuName.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are literal strings that match the field names. Changing a key loses any value
		// saved under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jTextFieldHeaderRow, "jTextFieldHeaderRow", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jRadioButtonHoldLower, "jRadioButtonHoldLower", isRead);
		dialogInit.updateIni(jRadioButtonHoldHigher, "jRadioButtonHoldHigher", isRead);
		dialogInit.updateIni(jTextFieldMaxEdigeLength, "jTextFieldMaxEdigeLength", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt0, "jTextFieldSaveTinTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt1, "jTextFieldSaveTinTxt1", isRead);
		dialogInit.updateIni(jTextFieldSaveGc6, "jTextFieldSaveGc6", isRead);
		dialogInit.updateIni(jTextFieldSaveKmz, "jTextFieldSaveKmz", isRead);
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
		// Must be called before each showing, so that an OK from an earlier use is not reported
		// again.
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
	 * 点群(CSV)のファイルまたはフォルダ
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * 見出しの行数
	 * @return int
	 */
	int getHeaderRow() {
		// Parses the field text as it stands. It is meaningful only after checkValid has accepted
		// it.
		return StringUtil.parseInt(jTextFieldHeaderRow.getText());
	}

	/**
	 * 数学座標Xの列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathX.getText());
	}

	/**
	 * 数学座標Yの列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathY.getText());
	}

	/**
	 * 標高の列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathZ.getText());
	}

	/**
	 * オルソ画像(TIF)
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 低い方 の場合true
	 * @return boolean
	 */
	boolean isHoldLower() {
		return jRadioButtonHoldLower.isSelected();
	}

	/**
	 * 三角ポリゴンの辺の最大長(水平)(m)
	 * @return double
	 */
	double getMaxEdigeLength() {
		return StringUtil.parseDouble(jTextFieldMaxEdigeLength.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to system 1, so the combo order must follow the system numbers.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 中間データ(図郭ごとのTIN)の保存フォルダ
	 * @return String
	 */
	String getSaveTinTxt0() {
		return jTextFieldSaveTinTxt0.getText();
	}

	/**
	 * TIN(.txt)の保存フォルダ
	 * @return String
	 */
	String getSaveTinTxt1() {
		return jTextFieldSaveTinTxt1.getText();
	}

	/**
	 * GC6の保存フォルダ
	 * @return String
	 */
	String getSaveGc6() {
		return jTextFieldSaveGc6.getText();
	}

	/**
	 * KMZの保存フォルダ
	 * @return String
	 */
	String getSaveKmz() {
		return jTextFieldSaveKmz.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so only one warning appears. The TIF
		// path and the output folders are not checked.
		if (!SwingUtil.checkString(menuName, "点群(CSV)のファイルまたはフォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "見出しの行数", jTextFieldHeaderRow, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "数学座標Xの列番号(0から)", jTextFieldColumnIndexMathX, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "数学座標Yの列番号(0から)", jTextFieldColumnIndexMathY, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "標高の列番号(0から)", jTextFieldColumnIndexMathZ, true)) {
			return false;
		}
		// The edge length must parse as a positive double; 0 or text is rejected.
		if (!SwingUtil.checkPositiveDouble(menuName, "三角ポリゴンの辺の最大長(水平)(m)", jTextFieldMaxEdigeLength)) {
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
		// Centres the dialog on the parent. For example, a parent at (100, 100) sized 800x600 with
		// a 400x300 dialog gives (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position so the dialog stays inside the screen. If the dialog is larger than
		// the screen, min gives a negative value and max pulls it back to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and isOK is left unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved only after validation, so only accepted values are remembered for the
		// next opening.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		// Cancel saves nothing; the next opening restores the values from the last OK.
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is written when no file is returned.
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
			// Loading replaces the field values in the dialog. They reach the default settings
			// file only if OK is pressed later.
			updateIni(true, file);
		}
	}
}
