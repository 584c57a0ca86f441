/*
 * Modal dialog that gathers options for turning coloured point files into LAS files. It covers the
 * input path in file or folder mode, the folder extension (csv, txt or xyz), the header row count,
 * one of five fixed column layouts, and an output folder for the LAS files. Column positions are
 * not typed in: the chosen layout radio fixes the order of X, Y, Z, an optional brightness column
 * and RGB, along with the RGB range. The constructor builds the controls with defaults, then
 * applies stored settings from the given file or the default settings file. OK validates, saves to
 * the default settings and sets isOK before the caller reads the getters.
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
 * CSVをLASに変換(RGB) の ダイアログ
 */
class LASConvertFromCsv1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * This is given to DialogInit alongside menuName on each settings read or write, and is not
	 * used anywhere else here.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after validation and saving; it starts false.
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
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("txt");
	private final JRadioButton jRadioButtonFormatXyz = new JRadioButton("xyz");
	private final JTextField jTextFieldHeaderRow = new JTextField();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * A single group spans the radios in both jPanelRow and jPanelRowYX, so exactly one of the
	 * five layouts is selected across the two visual rows.
	 */
	private final ButtonGroup buttonGroupRow = new ButtonGroup();
	private final JPanel jPanelRow = new JPanel();
	private final JRadioButton jRadioButtonRow_XYZRGB_0 = new JRadioButton("X,Y,Z,R,G,B (RGBは0〜255)");
	/**
	 * XYZRGB_0 and XYZRGB_1 share the same column order and differ only in the RGB range stated in
	 * their labels.
	 */
	private final JRadioButton jRadioButtonRow_XYZRGB_1 = new JRadioButton("X,Y,Z,R,G,B (RGBは0〜65535)");
	private final JRadioButton jRadioButtonRow_XYZIRGB_0 = new JRadioButton("X,Y,Z,輝度,R,G,B");
	private final JPanel jPanelRowYX = new JPanel();
	private final JRadioButton jRadioButtonRow_YXZRGB_0 = new JRadioButton("Y,X,Z,R,G,B (RGBは0〜255)");
	private final JRadioButton jRadioButtonRow_YXZIRGB_0 = new JRadioButton("Y,X,Z,輝度,R,G,B");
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
	LASConvertFromCsv1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The batch-processing suffix goes on the title only. menuName stays unsuffixed for the
		// settings and validation calls.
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
		// Stored values from the given file, or from the default settings when file is null, are
		// applied after jbInit has created the controls and their defaults.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's show call returns only once the dialog has been disposed, at
		// which point isOK is final.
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
				DialogHelp.processHelp("LASConvertFromCsv1Dialog");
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
		// File mode is the starting choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Inserting at index 0 puts the caption before the radios that were added earlier.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("点ファイル(CSV等) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is read when the button is clicked, so switching modes
				// changes what the chooser asks for.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// csv is preselected so the format group always starts with one choice.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatXyz);
		jPanelFormat.add(jRadioButtonFormatXyz);
		jPanelFormat.add(new JLabel("フォルダ内の拡張子 "), 0);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("見出しの行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jTextFieldHeaderRow, BorderLayout.CENTER);
		// Zero header rows by default.
		jTextFieldHeaderRow.setText("0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenCsv, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFormat, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelHeaderRow, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelRow.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRow.add(jRadioButtonRow_XYZRGB_0);
		jPanelRow.add(jRadioButtonRow_XYZRGB_0);
		// The XYZ layout with RGB from 0 to 255 is the starting choice.
		jRadioButtonRow_XYZRGB_0.setSelected(true);
		buttonGroupRow.add(jRadioButtonRow_XYZRGB_1);
		jPanelRow.add(jRadioButtonRow_XYZRGB_1);
		buttonGroupRow.add(jRadioButtonRow_XYZIRGB_0);
		jPanelRow.add(jRadioButtonRow_XYZIRGB_0);
		jPanelRowYX.setLayout(new GridLayout(1, 0, 0, 0));
		// These two radios sit in a separate panel but join the same buttonGroupRow, so selecting
		// one here clears any choice in the row above.
		buttonGroupRow.add(jRadioButtonRow_YXZRGB_0);
		jPanelRowYX.add(jRadioButtonRow_YXZRGB_0);
		buttonGroupRow.add(jRadioButtonRow_YXZIRGB_0);
		jPanelRowYX.add(jRadioButtonRow_YXZIRGB_0);
		jPanelSection1.setBorder(new TitledBorder(null, "列の並び", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelRow, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelRowYX, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// An explanatory label takes the third row of the section, beneath both rows of radios.
		jPanelSection1.add(new JLabel("X,Y は数学座標(東方向がX)"), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LASファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This always passes false and does not read the file/folder radio, so the output
				// is chosen the same way in both input modes. That matches the label, which names
				// an output folder.
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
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
		// A new DialogInit is made per call. A read loads the file before the controls are
		// updated; a write copies the controls and then saves.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every radio is stored under its own key, and the key strings must stay fixed to keep
		// matching saved settings.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatXyz, "jRadioButtonFormatXyz", isRead);
		dialogInit.updateIni(jTextFieldHeaderRow, "jTextFieldHeaderRow", isRead);
		// All five layout radios are stored, even though only one of them can be selected at a
		// time.
		dialogInit.updateIni(jRadioButtonRow_XYZRGB_0, "jRadioButtonRow_XYZRGB_0", isRead);
		dialogInit.updateIni(jRadioButtonRow_XYZRGB_1, "jRadioButtonRow_XYZRGB_1", isRead);
		dialogInit.updateIni(jRadioButtonRow_XYZIRGB_0, "jRadioButtonRow_XYZIRGB_0", isRead);
		dialogInit.updateIni(jRadioButtonRow_YXZRGB_0, "jRadioButtonRow_YXZRGB_0", isRead);
		dialogInit.updateIni(jRadioButtonRow_YXZIRGB_0, "jRadioButtonRow_YXZIRGB_0", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		// The save happens only after all thirteen controls have been copied.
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
		// Clears just the OK flag. Controls keep their current values for the next showing.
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
		// False means folder mode, since both radios are in one group.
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
	 * xyz の場合true
	 * @return boolean
	 */
	boolean isFormatXyz() {
		return jRadioButtonFormatXyz.isSelected();
	}

	/**
	 * 見出しの行数
	 * @return int
	 */
	int getHeaderRow() {
		// Parsed on each call. Read it after OK, once checkValid has accepted the text.
		return StringUtil.parseInt(jTextFieldHeaderRow.getText());
	}

	/**
	 * X,Y,Z,R,G,B (RGBは0〜255) の場合true
	 * @return boolean
	 */
	boolean isRow_XYZRGB_0() {
		// Exactly one of the five isRow getters is true when a layout radio is selected, because
		// all five share buttonGroupRow.
		return jRadioButtonRow_XYZRGB_0.isSelected();
	}

	/**
	 * X,Y,Z,R,G,B (RGBは0〜65535) の場合true
	 * @return boolean
	 */
	boolean isRow_XYZRGB_1() {
		return jRadioButtonRow_XYZRGB_1.isSelected();
	}

	/**
	 * X,Y,Z,輝度,R,G,B の場合true
	 * @return boolean
	 */
	boolean isRow_XYZIRGB_0() {
		// This layout includes a brightness column between Z and RGB, as its label states.
		return jRadioButtonRow_XYZIRGB_0.isSelected();
	}

	/**
	 * Y,X,Z,R,G,B (RGBは0〜255) の場合true
	 * @return boolean
	 */
	boolean isRow_YXZRGB_0() {
		// Same as the XYZ layout with 0 to 255 RGB, except that the first two columns are swapped.
		return jRadioButtonRow_YXZRGB_0.isSelected();
	}

	/**
	 * Y,X,Z,輝度,R,G,B の場合true
	 * @return boolean
	 */
	boolean isRow_YXZIRGB_0() {
		return jRadioButtonRow_YXZIRGB_0.isSelected();
	}

	/**
	 * LASファイルの出力フォルダ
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
		// Stops at the first failing check, so at most one warning shows per OK press.
		if (!SwingUtil.checkString(menuName, "点ファイル(CSV等)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "見出しの行数", jTextFieldHeaderRow, true)) {
			return false;
		}
		// Only the input path, header count and output folder are validated; the format and layout
		// radios are not checked.
		if (!SwingUtil.checkString(menuName, "LASファイルの出力フォルダ", jTextFieldSaveLas)) {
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
		// Centres on the parent. Example: a parent at (200, 100) sized 900x600 with a 500x400
		// dialog moves by (200, 100) to (400, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The clamp keeps the dialog on screen. If the dialog is wider than the screen, the upper
		// bound turns negative and max pins x to 0; y is handled the same way.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails, the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Saving before setting isOK means the next dialog opens with the values just accepted.
		// Cancel skips this, so edits made before cancelling are not kept.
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
		// No file chosen means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A loaded file updates the controls in place. The dialog stays open and isOK is
		// unaffected.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
