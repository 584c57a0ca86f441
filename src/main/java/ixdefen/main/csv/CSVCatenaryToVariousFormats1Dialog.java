/*
 * Builds a modal Swing dialog that collects settings for the action that turns three-point XYZ CSV
 * input into a catenary check drawing: an input file or folder, the folder-mode extension, the
 * header row count, one sampling pitch and one DXF output path. The constructor builds the widgets
 * in jbInit, then copies stored values into them through updateIni, then packs. OK validates the
 * fields, saves them to the default settings and disposes the dialog, after which the caller
 * checks isOK and reads the getters. The save and open buttons run the same updateIni against a
 * user-chosen file.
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
 * CSV(3点のXYZ)から懸垂曲線(確認) の ダイアログ
 */
class CSVCatenaryToVariousFormats1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the window title, for DialogInit, for the settings-file choosers and as the first
	 * argument of every validation call.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Used only inside button listeners and for explicit settings files, where it supplies the
	 * parent frame and the land report.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only after validation and saving in processButtonOk. A frame close leaves it as it
	 * was, so initialize clears it before reuse.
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
	private final JTextField jTextFieldOpenAny = new JTextField(30);
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton(".txt");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVCatenaryToVariousFormats1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure in jbInit is printed and construction continues with the partly built layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values are loaded only after jbInit has created the widgets and set their
		// defaults. pack then sizes the finished layout.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) returns only after OK or
		// Cancel disposes it.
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
				DialogHelp.processHelp("CSVCatenaryToVariousFormats1Dialog");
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
		// File mode starts selected, and the ButtonGroup keeps at most one of the pair selected.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(new JLabel("CSVファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder flag is read at click time, so the radio button state at that
				// moment goes to the chooser.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelExtension.add(new JLabel("フォルダ指定時の拡張子"));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelExtension.add(jRadioButtonExtensionTxt);
		// getHeaderRow returns the selected position, so the item order set by SwingUtil decides
		// the count each choice means.
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 3点のXYZのCSV", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four panels below. Adding a fifth would make GridLayout compute two
		// columns.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenAny);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリング点の間隔（おおよその値）（メートル） "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// This default holds only until updateIni loads a stored value.
		jTextFieldSamplingPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("懸垂曲線のDXFファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Receives the input file/folder flag at click time, so the DXF target follows the
				// input mode.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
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
		// A fresh DialogInit on each call. A read loads the store before the key list copies
		// values into the widgets. A write copies the widgets out before the save at the end.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Literal keys equal to the field names. Changing a key means values saved under the old
		// key are no longer matched.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// The save stays below the key list so every widget value is included.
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
	 * CSVファイル(フォルダ)
	 * @return String
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// Returns -1 when nothing is selected, as JComboBox does.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * サンプリング点の間隔（おおよその値）（メートル）
	 * @return double
	 */
	double getSamplingPitch() {
		// Parsed from the current text on each call. After OK it has passed checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 懸垂曲線のDXFファイル(フォルダ)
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
		// Stops at the first failing check, so one warning at most per OK press.
		if (!SwingUtil.checkString(menuName, "CSVファイル(フォルダ)", jTextFieldOpenAny)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリング点の間隔（おおよその値）（メートル）", jTextFieldSamplingPitch)) {
			return false;
		}
		// Unlike the input settings, the DXF path must also be non-empty here, since it is this
		// dialog's only output.
		if (!SwingUtil.checkString(menuName, "懸垂曲線のDXFファイル(フォルダ)", jTextFieldSaveDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (0, 0) sized 1000x800 and dialog 500x400 gives (250, 200). The clamp
		// then keeps x within 0 and screen width - 500.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Min is applied before max, so a dialog larger than the screen is placed at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns before anything is saved, leaving the dialog open.
		if (!checkValid()) {
			return;
		}
		// A null file saves to the default store, so the next dialog built with a null file starts
		// from these values.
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
		// A cancelled chooser returns null and nothing is saved. No validation is run before
		// writing the file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites the widget values but leaves isOK and the default store untouched
		// until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
