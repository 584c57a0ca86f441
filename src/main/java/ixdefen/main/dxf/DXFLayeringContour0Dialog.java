/*
 * Modal dialog that collects the settings for splitting DXF contour lines into layers: an input
 * DXF file or folder, the source layer name, and for index contours (計曲線) and intermediate
 * contours (主曲線) a destination layer name and an integer spacing in metres, plus an output DXF
 * path. jbInit builds the controls with their defaults, and updateIni then loads stored values
 * into them, either from the default settings or from the file given to the constructor. Callers
 * call initialize, show the dialog, and after it closes read isOK and the getters. OK validates
 * every field in checkValid, saves the default settings, sets isOK and disposes, while Cancel only
 * clears isOK and disposes.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
 * DXFの等高線をレイヤ分け の ダイアログ
 */
class DXFLayeringContour0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed together with menuName to every DialogInit created in updateIni.
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that owns the file choosers and the land report used when a settings
	 * file is read or saved by path.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving, and cleared by initialize and
	 * processButtonCancel. Closing the window by its frame control does not touch it, so it keeps
	 * whatever value it had before.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldLayerNameSrc = new JTextField();
	private final JPanel jPanelLayerNameSrc = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldLayerNameDst7101 = new JTextField();
	private final JPanel jPanelLayerNameDst7101 = new JPanel();
	private final JTextField jTextFieldConterSpacing7101 = new JTextField();
	private final JPanel jPanelConterSpacing7101 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldLayerNameDst7102 = new JTextField();
	private final JPanel jPanelLayerNameDst7102 = new JPanel();
	private final JTextField jTextFieldConterSpacing7102 = new JTextField();
	private final JPanel jPanelConterSpacing7102 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DXFLayeringContour0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed, and construction still goes on to
		// load settings and pack whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values land on controls that already hold their defaults. A
		// null file reads the default settings and a non-null file reads that file.
		updateIni(true, file);
		// pack sizes the dialog to its contents, which setLocationToCenter depends on because it
		// centres by getSize.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until processButtonOk or
		// processButtonCancel disposes it. The caller then reads isOK.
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
				DialogHelp.processHelp("DXFLayeringContour0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		// Both radio buttons share one ButtonGroup, so at most one is selected at a time, and File
		// starts selected until stored settings are applied.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode flag is read at click time, so the chooser follows the radio button
				// that is selected when 選択... is pressed, not the one selected at construction.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelLayerNameSrc.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameSrc.add(new JLabel("対象の等高線のレイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameSrc.add(jTextFieldLayerNameSrc, BorderLayout.CENTER);
		jTextFieldLayerNameSrc.setText("0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelLayerNameSrc);
		jPanelCenter.add(jPanelSection0);
		jPanelLayerNameDst7101.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameDst7101.add(new JLabel("レイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameDst7101.add(jTextFieldLayerNameDst7101, BorderLayout.CENTER);
		jTextFieldLayerNameDst7101.setText("7101");
		jPanelConterSpacing7101.setLayout(new BorderLayout(0, 0));
		jPanelConterSpacing7101.add(new JLabel("間隔(m) "), BorderLayout.WEST);
		jPanelConterSpacing7101.add(jTextFieldConterSpacing7101, BorderLayout.CENTER);
		jTextFieldConterSpacing7101.setText("10");
		jPanelSection1.setBorder(new TitledBorder(null, "計曲線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelLayerNameDst7101);
		jPanelSection1.add(jPanelConterSpacing7101);
		jPanelCenter.add(jPanelSection1);
		jPanelLayerNameDst7102.setLayout(new BorderLayout(0, 0));
		jPanelLayerNameDst7102.add(new JLabel("レイヤ名 "), BorderLayout.WEST);
		jPanelLayerNameDst7102.add(jTextFieldLayerNameDst7102, BorderLayout.CENTER);
		jTextFieldLayerNameDst7102.setText("7102");
		jPanelConterSpacing7102.setLayout(new BorderLayout(0, 0));
		jPanelConterSpacing7102.add(new JLabel("間隔(m) "), BorderLayout.WEST);
		jPanelConterSpacing7102.add(jTextFieldConterSpacing7102, BorderLayout.CENTER);
		jTextFieldConterSpacing7102.setText("2");
		jPanelSection2.setBorder(new TitledBorder(null, "主曲線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelLayerNameDst7102);
		jPanelSection2.add(jPanelConterSpacing7102);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the input file/folder selection, so the output chooser uses the same mode
				// as the input.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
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
		// A fresh DialogInit is made on each call. In read mode the stored values are loaded first
		// and the per-control calls below copy them into the controls; in write mode the same
		// calls copy the controls into dialogInit, which is saved afterwards. Because one set of
		// calls serves both directions, the load must stay before them and the save after them.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a fixed key string. Both radio buttons are stored, so the
		// selected mode is kept along with the text fields.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldLayerNameSrc, "jTextFieldLayerNameSrc", isRead);
		dialogInit.updateIni(jTextFieldLayerNameDst7101, "jTextFieldLayerNameDst7101", isRead);
		dialogInit.updateIni(jTextFieldConterSpacing7101, "jTextFieldConterSpacing7101", isRead);
		dialogInit.updateIni(jTextFieldLayerNameDst7102, "jTextFieldLayerNameDst7102", isRead);
		dialogInit.updateIni(jTextFieldConterSpacing7102, "jTextFieldConterSpacing7102", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
		// Call before each showing so that a window closed without OK or Cancel reads as not OK.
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 対象の等高線のレイヤ名
	 * @return String
	 */
	String getLayerNameSrc() {
		return jTextFieldLayerNameSrc.getText();
	}

	/**
	 * レイヤ名
	 * @return String
	 */
	String getLayerNameDst7101() {
		return jTextFieldLayerNameDst7101.getText();
	}

	/**
	 * 間隔(m)
	 * @return int
	 */
	int getConterSpacing7101() {
		// Parsed with StringUtil.parseInt on every call. checkValid requires a positive integer
		// only when OK is pressed, so read this value after isOK returns true.
		return StringUtil.parseInt(jTextFieldConterSpacing7101.getText());
	}

	/**
	 * レイヤ名
	 * @return String
	 */
	String getLayerNameDst7102() {
		return jTextFieldLayerNameDst7102.getText();
	}

	/**
	 * 間隔(m)
	 * @return int
	 */
	int getConterSpacing7102() {
		return StringUtil.parseInt(jTextFieldConterSpacing7102.getText());
	}

	/**
	 * DXFファイル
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
		// Checks run top to bottom and stop at the first failure, so only one warning appears and
		// it names the first bad field. Both spacing fields must be positive integers, and every
		// text field must pass checkString.
		if (!SwingUtil.checkString(menuName, "DXFファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "対象の等高線のレイヤ名", jTextFieldLayerNameSrc)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "レイヤ名", jTextFieldLayerNameDst7101)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "間隔(m)", jTextFieldConterSpacing7101, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "レイヤ名", jTextFieldLayerNameDst7102)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "間隔(m)", jTextFieldConterSpacing7102, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFファイル(出力)", jTextFieldSaveDxf)) {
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
		// Centres the dialog over the parent using integer division. For example, a parent at
		// (100,50) sized 800x600 and a dialog sized 400x300 give an offset of (200,150), so the
		// point becomes (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1920-wide screen, a parent at x=1700 would put a
		// 400-wide dialog at 1900; the clamp lowers x to 1920-400=1520. A negative result is
		// raised to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged, so the user can correct the
		// field.
		if (!checkValid()) {
			return;
		}
		// Only a confirmed OK writes the default settings, so the next opening starts from these
		// values.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose, so the caller sees it as soon as the modal show returns.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so the default settings keep their earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Saves the current controls to the chosen file without validation and without closing the
		// dialog. A null file skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the controls. A null file leaves the controls unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
