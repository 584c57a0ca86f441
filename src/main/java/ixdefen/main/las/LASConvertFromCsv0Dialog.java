/*
 * Modal dialog that gathers every option for turning point files (CSV and similar) into LAS. It
 * covers the input path and whether that path names a file or a folder, the extension to look for
 * in a folder, the header row count, zero-based column positions for X, Y and elevation, an
 * elevation offset, a point-colouring mode with its tint range, an ortho-image folder and
 * extension, and the LAS output path. The constructor places default texts in jbInit, then applies
 * stored settings from the file it was given, or from the default settings file when that is null.
 * OK runs checkValid, saves to the default settings and sets isOK. The caller then reads typed
 * values through getters that parse the field text on each call.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * CSVをLASに変換 の ダイアログ
 */
class LASConvertFromCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * This is given to DialogInit together with menuName on every settings read or write, and is
	 * used nowhere else in this class.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Starts false. It becomes true only in processButtonOk, after validation and saving succeed.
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
	 * Makes the file and folder radios mutually exclusive. The selected one also sets the mode of
	 * both the CSV input chooser and the LAS output chooser.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * Holds the four extension radios so that exactly one of csv, txt, dat or ply is chosen when
	 * the user clicks.
	 */
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton("dat");
	private final JRadioButton jRadioButtonFormatPly = new JRadioButton("ply");
	private final JTextField jTextFieldHeaderRow = new JTextField();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JTextField jTextFieldColumnIndexMathX = new JTextField();
	private final JPanel jPanelColumnIndexMathX = new JPanel();
	private final JTextField jTextFieldColumnIndexMathY = new JTextField();
	private final JPanel jPanelColumnIndexMathY = new JPanel();
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField();
	private final JPanel jPanelColumnIndexMathZ = new JPanel();
	private final JTextField jTextFieldElevationShift = new JTextField();
	private final JPanel jPanelElevationShift = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Groups the three colouring radios. No getter exists for the None radio, so a caller treats
	 * both isPointColorHue1 and isPointColorSpecial_0_1_9999 being false as None.
	 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JPanel jPanelPointColor = new JPanel();
	private final JRadioButton jRadioButtonPointColorNone = new JRadioButton("色なし(オルソ画像の指定があれば画像の色)");
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("標高で段彩");
	private final JRadioButton jRadioButtonPointColorSpecial_0_1_9999 = new JRadioButton("5列目の値(0, 1, -9999)で色分け");
	private final JTextField jTextFieldHueMinZ = new JTextField();
	private final JPanel jPanelHueMinZ = new JPanel();
	private final JTextField jTextFieldHueMaxZ = new JTextField();
	private final JPanel jPanelHueMaxZ = new JPanel();
	private final JTextField jTextFieldNnumberOfAltitudeTints = new JTextField();
	private final JPanel jPanelNnumberOfAltitudeTints = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JTextField jTextFieldFileOrthoExtension = new JTextField();
	private final JPanel jPanelFileOrthoExtension = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LASConvertFromCsv0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title gets a fixed suffix marking the menu as usable in batch processing. menuName
		// itself is stored without the suffix and is what the settings and validation calls
		// receive.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// file comes straight from the caller. Null reads the default settings, while a File reads
		// that file instead. Either way, the values are applied over the defaults that jbInit put
		// into the fields, which is why jbInit must run first.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's show call blocks until OK or Cancel disposes the dialog, and isOK
		// can be checked immediately afterwards.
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
				DialogHelp.processHelp("LASConvertFromCsv0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// A GridLayout with one row and zero columns places however many radios there are side by
		// side in equal-width cells.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the starting choice until stored settings are applied.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 inserts the caption ahead of the radios even though it is added after them. The
		// format row below uses the same trick.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("点ファイル(CSV等) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio is read at click time, so the chooser follows the mode
				// selected now, not the one at construction.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// csv is preselected so the group never starts empty.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		buttonGroupFormat.add(jRadioButtonFormatPly);
		jPanelFormat.add(jRadioButtonFormatPly);
		jPanelFormat.add(new JLabel("フォルダ内の拡張子 "), 0);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("見出しの行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		// Default of 0 header rows, meaning data starts on the first line unless the user changes
		// it.
		jTextFieldHeaderRow.setText("0");
		jPanelColumnIndexMathX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathX.add(new JLabel("数学座標Xの列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathX.add(jTextFieldColumnIndexMathX, BorderLayout.CENTER);
		// By default X comes from column 1, Y from column 0 and elevation from column 2. A row
		// "a,b,c" therefore gives X=b, Y=a and elevation=c.
		jTextFieldColumnIndexMathX.setText("1");
		jPanelColumnIndexMathY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathY.add(new JLabel("数学座標Yの列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathY.add(jTextFieldColumnIndexMathY, BorderLayout.CENTER);
		jTextFieldColumnIndexMathY.setText("0");
		jPanelColumnIndexMathZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathZ.add(new JLabel("標高の列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathZ.add(jTextFieldColumnIndexMathZ, BorderLayout.CENTER);
		jTextFieldColumnIndexMathZ.setText("2");
		jPanelElevationShift.setLayout(new BorderLayout(0, 0));
		jPanelElevationShift.add(new JLabel("標高に加える値(メートル) "), BorderLayout.WEST);
		jPanelElevationShift.add(jTextFieldElevationShift, BorderLayout.CENTER);
		// The offset defaults to 0.0, which leaves elevations unchanged.
		jTextFieldElevationShift.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each section stacks one panel per row in column 0. weightx 1.0 with HORIZONTAL fill
		// stretches every row to the section width, and WEST keeps it left-aligned. Each panel
		// needs its own gridy, or rows would overlap in the same cell.
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenCsv, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFormat, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelHeaderRow, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumnIndexMathX, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumnIndexMathY, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelColumnIndexMathZ, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelElevationShift, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelPointColor.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPointColor.add(jRadioButtonPointColorNone);
		jPanelPointColor.add(jRadioButtonPointColorNone);
		// No colouring is the starting mode.
		jRadioButtonPointColorNone.setSelected(true);
		buttonGroupPointColor.add(jRadioButtonPointColorHue1);
		jPanelPointColor.add(jRadioButtonPointColorHue1);
		buttonGroupPointColor.add(jRadioButtonPointColorSpecial_0_1_9999);
		jPanelPointColor.add(jRadioButtonPointColorSpecial_0_1_9999);
		jPanelHueMinZ.setLayout(new BorderLayout(0, 0));
		jPanelHueMinZ.add(new JLabel("段彩の最低標高 "), BorderLayout.WEST);
		jPanelHueMinZ.add(jTextFieldHueMinZ, BorderLayout.CENTER);
		// Tinting defaults to the range 0.0 to 100.0 with 10 colours. These fields stay editable
		// whatever colour mode is chosen, and checkValid tests them even when tinting is off.
		jTextFieldHueMinZ.setText("0.0");
		jPanelHueMaxZ.setLayout(new BorderLayout(0, 0));
		jPanelHueMaxZ.add(new JLabel("段彩の最高標高 "), BorderLayout.WEST);
		jPanelHueMaxZ.add(jTextFieldHueMaxZ, BorderLayout.CENTER);
		jTextFieldHueMaxZ.setText("100.0");
		jPanelNnumberOfAltitudeTints.setLayout(new BorderLayout(0, 0));
		jPanelNnumberOfAltitudeTints.add(new JLabel("段彩の色数 "), BorderLayout.WEST);
		jPanelNnumberOfAltitudeTints.add(jTextFieldNnumberOfAltitudeTints, BorderLayout.CENTER);
		jTextFieldNnumberOfAltitudeTints.setText("10");
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像のフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelFileOrthoExtension.setLayout(new BorderLayout(0, 0));
		jPanelFileOrthoExtension.add(new JLabel("オルソ画像の拡張子(空欄はオルソ画像を使わない) "), BorderLayout.WEST);
		jPanelFileOrthoExtension.add(jTextFieldFileOrthoExtension, BorderLayout.CENTER);
		// Empty by default. The label states that a blank extension turns the ortho image off, and
		// checkValid requires neither this field nor the ortho folder.
		jTextFieldFileOrthoExtension.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "点の色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelPointColor, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelHueMinZ, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelHueMaxZ, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelNnumberOfAltitudeTints, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenTif, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelFileOrthoExtension, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the same file/folder radio as the input chooser, read at click time, so
				// the LAS target is chosen in the same mode as the input.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveLas, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// Built from menuName and classNameAction on every call. A read loads first and then
		// updates each control; a write copies each control first and then saves.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio in a group is stored under its own key, along with every text field. These
		// key strings must not change, because a renamed key no longer finds what was saved
		// before.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jRadioButtonFormatPly, "jRadioButtonFormatPly", isRead);
		dialogInit.updateIni(jTextFieldHeaderRow, "jTextFieldHeaderRow", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldElevationShift, "jTextFieldElevationShift", isRead);
		dialogInit.updateIni(jRadioButtonPointColorNone, "jRadioButtonPointColorNone", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isRead);
		dialogInit.updateIni(jRadioButtonPointColorSpecial_0_1_9999, "jRadioButtonPointColorSpecial_0_1_9999", isRead);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isRead);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isRead);
		dialogInit.updateIni(jTextFieldNnumberOfAltitudeTints, "jTextFieldNnumberOfAltitudeTints", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldFileOrthoExtension, "jTextFieldFileOrthoExtension", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		// Saving happens only after all twenty-one controls have been copied, so a written file
		// always holds a full set of values.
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
		// Clears only the OK flag. Field texts and radio choices keep their current values.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// False means folder mode, because the two radios share a single group.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 点ファイル(CSV等)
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
	 * ply の場合true
	 * @return boolean
	 */
	boolean isFormatPly() {
		return jRadioButtonFormatPly.isSelected();
	}

	/**
	 * 見出しの行数
	 * @return int
	 */
	int getHeaderRow() {
		// The field is parsed on every call. Read the numeric getters only after OK, once
		// checkValid has accepted the text.
		return StringUtil.parseInt(jTextFieldHeaderRow.getText());
	}

	/**
	 * 数学座標Xの列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		// Returns the zero-based index exactly as typed; with the defaults this is 1.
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
	 * 標高に加える値(メートル)
	 * @return double
	 */
	double getElevationShift() {
		return StringUtil.parseDouble(jTextFieldElevationShift.getText());
	}

	/**
	 * 標高で段彩 の場合true
	 * @return boolean
	 */
	boolean isPointColorHue1() {
		// Tinting uses the values from getHueMinZ, getHueMaxZ and getNnumberOfAltitudeTints, which
		// always return whatever is in their fields.
		return jRadioButtonPointColorHue1.isSelected();
	}

	/**
	 * 5列目の値(0, 1, -9999)で色分け の場合true
	 * @return boolean
	 */
	boolean isPointColorSpecial_0_1_9999() {
		// If both this and isPointColorHue1 are false, the None radio is the one selected.
		return jRadioButtonPointColorSpecial_0_1_9999.isSelected();
	}

	/**
	 * 段彩の最低標高
	 * @return double
	 */
	double getHueMinZ() {
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	/**
	 * 段彩の最高標高
	 * @return double
	 */
	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	/**
	 * 段彩の色数
	 * @return int
	 */
	int getNnumberOfAltitudeTints() {
		return StringUtil.parseInt(jTextFieldNnumberOfAltitudeTints.getText());
	}

	/**
	 * オルソ画像のフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * オルソ画像の拡張子(空欄はオルソ画像を使わない)
	 * @return String
	 */
	String getFileOrthoExtension() {
		// Returns the raw text. An empty string is the documented way to skip the ortho image.
		return jTextFieldFileOrthoExtension.getText();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in on-screen order and stop at the first failure, so one warning at most is
		// shown per OK press and later fields are not examined.
		if (!SwingUtil.checkString(menuName, "点ファイル(CSV等)", jTextFieldOpenCsv)) {
			return false;
		}
		// The header count and the three column indexes all use checkInt with the same true flag.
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
		// The elevation offset and both tint bounds must parse as doubles. Nothing here compares
		// the minimum with the maximum.
		if (!SwingUtil.checkDouble(menuName, "標高に加える値(メートル)", jTextFieldElevationShift)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "段彩の最低標高", jTextFieldHueMinZ)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "段彩の最高標高", jTextFieldHueMaxZ)) {
			return false;
		}
		// The tint count goes through checkPositiveInt, unlike the other integer fields.
		if (!SwingUtil.checkPositiveInt(menuName, "段彩の色数", jTextFieldNnumberOfAltitudeTints, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldSaveLas)) {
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
		// Centres the dialog on the parent frame. Example: a parent at (0, 0) sized 1000x700 with
		// a 600x500 dialog gives an offset of (200, 100). A dialog larger than its parent gets a
		// negative offset and sits up and left of the parent's corner.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. x is limited to screen width minus dialog width, then raised
		// to at least 0, so a dialog wider than the screen is placed at x = 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Accepted values are written to the default settings before the flag is set, so the next
		// dialog opens with them. Cancel writes nothing.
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
		// With no file chosen, nothing is written and the fields stay as they are.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A loaded file replaces the control values in place. The dialog stays open and isOK does
		// not change.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
