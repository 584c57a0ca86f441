/*
 * Collects the settings for building per-sheet images from files of coloured points (X, Y, Z, R,
 * G, B) and hands them to the caller through package-private getters. The constructor builds every
 * component with hard-coded defaults in jbInit, then overlays the values last saved in this menu's
 * settings file, so saved values win over defaults. The caller is expected to call initialize,
 * show the modal dialog, check isOK and only then read the getters. OK validates, writes the
 * current values back to the settings file and closes. Cancel closes without saving, so the
 * settings file changes only on a valid OK or an explicit settings save.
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
import ixdefen.util.StringUtil;

/**
 * CSVからオルソ画像作成(モービルマッピングシステム) の ダイアログ
 */
class CSVToImage00Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the key for the settings file and the title of validation
	 * warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving. Cancel and initialize reset
	 * it, but closing the window any other way leaves it unchanged, so it must be cleared with
	 * initialize before each showing for isOK to mean that OK was pressed.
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
	 * Each ButtonGroup makes its radio buttons mutually exclusive, and jbInit selects one button
	 * in every group as the starting default; the boolean getters rely on exactly one button being
	 * on.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final ButtonGroup buttonGroupRow = new ButtonGroup();
	private final JPanel jPanelRow = new JPanel();
	/**
	 * The two column orders differ only in which of the first two columns is X and which is Y; Z
	 * and the colour columns keep their positions.
	 */
	private final JRadioButton jRadioButtonRow_x_y_z_r_g_b = new JRadioButton("数学X,数学Y,Z,R,G,B");
	private final JRadioButton jRadioButtonRow_y_x_z_r_g_b = new JRadioButton("測量X,測量Y,Z,R,G,B");
	private final JPanel jPanelSection1 = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000");
	private final JTextField jTextFieldImageSizeX = new JTextField(10);
	private final JPanel jPanelImageSizeX = new JPanel();
	private final JTextField jTextFieldImageSizeY = new JTextField(10);
	private final JPanel jPanelImageSizeY = new JPanel();
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("低い方を採る");
	private final JRadioButton jRadioButtonHoldOver = new JRadioButton("高い方を採る");
	private final JComboBox<String> jComboBoxImageFormat = new JComboBox<String>();
	private final JPanel jPanelImageFormat = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField(30);
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVToImage00Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// If building the components throws, the stack trace is printed and construction
			// continues, so the dialog can open partly built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit because it writes into components that jbInit has created and filled,
		// such as the combo box items; a null file reads this menu's default settings file.
		updateIni(true, null);
		// Called last so the window size accounts for every added component and any text restored
		// from the settings.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until OK, Cancel or the close box ends
		// it.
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
				// The help key is the class name, so renaming the class needs the help entry
				// renamed too.
				DialogHelp.processHelp("CSVToImage00Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout with zero columns gives one row whose column count follows the number of
		// components, so the label and radio buttons share the width equally.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Defaults set here are only starting values; updateIni in the constructor replaces them
		// with any saved ones.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is read at click time, so the chooser follows whichever
				// mode is selected then; the chosen path is written into the text field.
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
		// getHeaderRow returns the selected index itself as the count, so the items filled in here
		// must run in order from zero header rows.
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		jPanelRow.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelRow.add(new JLabel("列の順序"));
		buttonGroupRow.add(jRadioButtonRow_x_y_z_r_g_b);
		jPanelRow.add(jRadioButtonRow_x_y_z_r_g_b);
		jRadioButtonRow_x_y_z_r_g_b.setSelected(true);
		buttonGroupRow.add(jRadioButtonRow_y_x_z_r_g_b);
		jPanelRow.add(jRadioButtonRow_y_x_z_r_g_b);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 色付きの点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count is fixed at five for the five sub-panels below; a sixth component would
		// make GridLayout add a second column rather than a sixth row.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelRow);
		jPanelCenter.add(jPanelSection0);
		// getCoordSystemNumber adds 1 to the selected index, so the first item filled in here
		// stands for system 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		jPanelImageSizeX.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeX.add(new JLabel("画像の大きさ 横(ピクセル) "), BorderLayout.WEST);
		jPanelImageSizeX.add(jTextFieldImageSizeX, BorderLayout.CENTER);
		// Default image size is 1000 by 750 pixels; checkValid requires both fields to be positive
		// integers before OK succeeds.
		jTextFieldImageSizeX.setText("1000");
		jPanelImageSizeY.setLayout(new BorderLayout(0, 0));
		jPanelImageSizeY.add(new JLabel("画像の大きさ 縦(ピクセル) "), BorderLayout.WEST);
		jPanelImageSizeY.add(jTextFieldImageSizeY, BorderLayout.CENTER);
		jTextFieldImageSizeY.setText("750");
		jPanelHold.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelHold.add(new JLabel("同じピクセルの点"));
		buttonGroupHold.add(jRadioButtonHoldUnder);
		jPanelHold.add(jRadioButtonHoldUnder);
		// When several points land on the same pixel, the lower one is kept by default.
		jRadioButtonHoldUnder.setSelected(true);
		buttonGroupHold.add(jRadioButtonHoldOver);
		jPanelHold.add(jRadioButtonHoldOver);
		// getImageFormat returns the item text, not its index, so these strings are what the
		// caller receives.
		jComboBoxImageFormat.addItem("jpg");
		jComboBoxImageFormat.addItem("png");
		jPanelImageFormat.setLayout(new BorderLayout(0, 0));
		jPanelImageFormat.add(new JLabel("画像の形式 "), BorderLayout.WEST);
		jPanelImageFormat.add(jComboBoxImageFormat, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "図郭別の画像", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelImageSizeX);
		jPanelSection1.add(jPanelImageSizeY);
		jPanelSection1.add(jPanelHold);
		jPanelSection1.add(jPanelImageFormat);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("画像の保存フォルダ "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("図郭のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// checkValid never checks either output field, so both may be left empty.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveJpg);
		jPanelSection2.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection2);
		// The centre stacks the three titled sections vertically through BoxLayout; the south
		// panel holds the button row.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit for this menu holds the values only for the length of this call.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read the file is loaded first so the per-component calls below can copy the loaded
		// values into the components; on write the components are copied out first and the file is
		// saved last.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the field names written as strings; changing a key stops older settings files
		// from restoring that component. Both buttons of every group are stored so a restore can
		// select either one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jRadioButtonRow_x_y_z_r_g_b, "jRadioButtonRow_x_y_z_r_g_b", isRead);
		dialogInit.updateIni(jRadioButtonRow_y_x_z_r_g_b, "jRadioButtonRow_y_x_z_r_g_b", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jTextFieldImageSizeX, "jTextFieldImageSizeX", isRead);
		dialogInit.updateIni(jTextFieldImageSizeY, "jTextFieldImageSizeY", isRead);
		dialogInit.updateIni(jRadioButtonHoldUnder, "jRadioButtonHoldUnder", isRead);
		dialogInit.updateIni(jRadioButtonHoldOver, "jRadioButtonHoldOver", isRead);
		dialogInit.updateIni(jComboBoxImageFormat, "jComboBoxImageFormat", null, isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// A null file saves to the menu's default settings file; otherwise the chosen path is
		// written, with the application's report object passed along.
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
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is the header row count, for example index 2 means two rows to skip;
		// with nothing selected it would be -1.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 数学X,数学Y,Z,R,G,B の場合true
	 * @return boolean
	 */
	boolean isRow_x_y_z_r_g_b() {
		return jRadioButtonRow_x_y_z_r_g_b.isSelected();
	}

	/**
	 * 測量X,測量Y,Z,R,G,B の場合true
	 * @return boolean
	 */
	boolean isRow_y_x_z_r_g_b() {
		return jRadioButtonRow_y_x_z_r_g_b.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based index to a system number: index 0 gives 1 and index 8 gives 9;
		// with nothing selected, -1 + 1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Tested from smallest to largest; the final return covers the 10000 button and also any
		// state where none of the first four is selected.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		return 10000;
	}

	/**
	 * 画像の大きさ 横(ピクセル)
	 * @return int
	 */
	int getImageSizeX() {
		// StringUtil.parseInt turns the text into the width, for example "1000" into 1000;
		// checkValid has already required a positive integer when OK was pressed.
		return StringUtil.parseInt(jTextFieldImageSizeX.getText());
	}

	/**
	 * 画像の大きさ 縦(ピクセル)
	 * @return int
	 */
	int getImageSizeY() {
		return StringUtil.parseInt(jTextFieldImageSizeY.getText());
	}

	/**
	 * 低い方を採る の場合true
	 * @return boolean
	 */
	boolean isHoldUnder() {
		return jRadioButtonHoldUnder.isSelected();
	}

	/**
	 * 画像の形式
	 * @return String
	 */
	String getImageFormat() {
		// The combo holds only the strings added in jbInit, so the cast returns "jpg" or "png".
		return (String) jComboBoxImageFormat.getSelectedItem();
	}

	/**
	 * 画像の保存フォルダ
	 * @return String
	 */
	String getSaveJpg() {
		// Returns the image output folder text whichever image format is chosen; it may be empty
		// because checkValid does not test it.
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 図郭のKML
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
		// Checks run in order and stop at the first failure, so the user sees one warning at a
		// time; only the input path and the two image sizes are tested.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の大きさ 横(ピクセル)", jTextFieldImageSizeX, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の大きさ 縦(ピクセル)", jTextFieldImageSizeY, false)) {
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
		// Shifts the parent's top-left corner by half the size difference: a parent at (100, 50)
		// sized 800 by 600 with a 400 by 300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each coordinate so the dialog stays on screen: on a 1920-wide screen x is capped
		// at 1520 for a 400-wide dialog, and when the dialog is wider than the screen the limit
		// turns negative and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with the typed values untouched and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saved to the default settings file before closing, so the next opening of this menu
		// starts from these values.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait, so the caller resumes and can read isOK and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the settings file keeps the values from the last valid OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result skips the save; otherwise only the chosen file is written, and the default
		// settings file stays as it was.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the components; the default settings file is not touched
		// until the next valid OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
