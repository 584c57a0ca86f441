/*
 * A modal Swing dialog that gathers the settings for making catenary output from DXF polylines. It
 * asks for an input file or folder, an approximate sampling pitch, the coordinate order, the
 * header row count and the output extension. It also takes three output paths, and any of them may
 * be left blank. Every control is mirrored to an ini file through updateIni under a fixed key. The
 * ini is read at construction from the given file or the default settings file, and written back
 * when OK passes validation. The owning code calls initialize to clear isOK, shows the dialog, and
 * then reads isOK and the getters, which return the live control values.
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
 * DXFから懸垂曲線CSV の ダイアログ
 */
class CSVCatenaryFromDxf0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after validation. initialize and Cancel both clear
	 * it, so closing the window any other way after initialize leaves it false.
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
	private final JTextField jTextFieldOpenDxf = new JTextField(30);
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField(10);
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final ButtonGroup buttonGroupCoordinate = new ButtonGroup();
	private final JPanel jPanelCoordinate = new JPanel();
	private final JRadioButton jRadioButtonCoordinateXy = new JRadioButton("数学X、数学Y");
	private final JRadioButton jRadioButtonCoordinateYx = new JRadioButton("測量X、測量Y");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton(".txt");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsvThree = new JTextField(30);
	private final JButton jButtonSaveCsvThree = new JButton("選択...");
	private final JPanel jPanelSaveCsvThree = new JPanel();
	private final JTextField jTextFieldSaveCsvCatenary = new JTextField(30);
	private final JButton jButtonSaveCsvCatenary = new JButton("選択...");
	private final JPanel jPanelSaveCsvCatenary = new JPanel();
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
	CSVCatenaryFromDxf0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the components is only printed. The constructor still loads the
		// ini and packs, so the dialog may be partly built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the ini after jbInit overwrites the defaults set there: File mode, pitch 1.0,
		// mathematical X and Y, and .csv. Those defaults therefore apply only to keys the ini does
		// not hold.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog,
		// so isOK can be read right afterwards.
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
				DialogHelp.processHelp("CSVCatenaryFromDxf0Dialog");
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
		// Each ButtonGroup keeps its radio buttons mutually exclusive. The button selected here is
		// the default when the ini holds no value.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File or Folder choice is read when the button is clicked, so the chooser
				// asks for a file or a folder to match the current mode.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力 DXF(ポリライン)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// GridLayout gives each row the same height. The row counts here and at the other sections
		// match the number of panels added.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリング点の間隔（おおよその値）（メートル） "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelCoordinate.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordinate.add(new JLabel("XY座標の並び"));
		buttonGroupCoordinate.add(jRadioButtonCoordinateXy);
		jPanelCoordinate.add(jRadioButtonCoordinateXy);
		jRadioButtonCoordinateXy.setSelected(true);
		buttonGroupCoordinate.add(jRadioButtonCoordinateYx);
		jPanelCoordinate.add(jRadioButtonCoordinateYx);
		// The combo items come from SwingUtil. getHeaderRow returns the selected index, so the
		// position in the list is itself the row count.
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("出力CSVのヘッダの行数 (1の場合見出しを出力) "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		jPanelExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelExtension.add(new JLabel("出力ファイル(フォルダ指定時)の拡張子"));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelExtension.add(jRadioButtonExtensionTxt);
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jPanelCoordinate);
		jPanelSection1.add(jPanelHeaderRow);
		jPanelSection1.add(jPanelExtension);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsvThree.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvThree.add(new JLabel("3点のXYZのCSV "), BorderLayout.WEST);
		jPanelSaveCsvThree.add(jTextFieldSaveCsvThree, BorderLayout.CENTER);
		jPanelSaveCsvThree.add(jButtonSaveCsvThree, BorderLayout.EAST);
		jButtonSaveCsvThree.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output choosers also follow the File or Folder choice, so in folder mode
				// these text fields are expected to hold folders.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvThree, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvCatenary.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvCatenary.add(new JLabel("懸垂曲線の係数のCSV "), BorderLayout.WEST);
		jPanelSaveCsvCatenary.add(jTextFieldSaveCsvCatenary, BorderLayout.CENTER);
		jPanelSaveCsvCatenary.add(jButtonSaveCsvCatenary, BorderLayout.EAST);
		jButtonSaveCsvCatenary.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvCatenary, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("懸垂曲線のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// The section title tells the user that a blank path means no output of that kind.
		// checkValid accordingly leaves the three output fields unchecked.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsvThree);
		jPanelSection2.add(jPanelSaveCsvCatenary);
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
		// A fresh DialogInit is made on each call. When reading, the file is loaded first and then
		// pushed into the controls. When writing, the controls are copied in first and the file is
		// saved last. Reversing either order would lose the values.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings are what an ini file stores. Renaming one stops existing settings from
		// loading into that control. Both buttons of each radio pair are stored so that the
		// selection is restored exactly.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jRadioButtonCoordinateXy, "jRadioButtonCoordinateXy", isRead);
		dialogInit.updateIni(jRadioButtonCoordinateYx, "jRadioButtonCoordinateYx", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvThree, "jTextFieldSaveCsvThree", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvCatenary, "jTextFieldSaveCsvCatenary", isRead);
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
		// This clears only the OK flag. It does not re-read the ini, so the fields keep their last
		// values.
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
	 * DXFファイル(フォルダ)
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * サンプリング点の間隔（おおよその値）（メートル）
	 * @return double
	 */
	double getSamplingPitch() {
		// Only the OK path validates this text, through checkValid. A value loaded from an ini in
		// batch mode reaches this parse without that check.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 数学X、数学Y の場合true
	 * @return boolean
	 */
	boolean isCoordinateXy() {
		return jRadioButtonCoordinateXy.isSelected();
	}

	/**
	 * 測量X、測量Y の場合true
	 * @return boolean
	 */
	boolean isCoordinateYx() {
		return jRadioButtonCoordinateYx.isSelected();
	}

	/**
	 * 出力CSVのヘッダの行数 (1の場合見出しを出力)
	 * @return int
	 */
	int getHeaderRow() {
		// Index 0 means no header line. Index 1 means one header line carrying the column names.
		return jComboBoxHeaderRow.getSelectedIndex();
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
	 * 3点のXYZのCSV
	 * @return String
	 */
	String getSaveCsvThree() {
		return jTextFieldSaveCsvThree.getText();
	}

	/**
	 * 懸垂曲線の係数のCSV
	 * @return String
	 */
	String getSaveCsvCatenary() {
		return jTextFieldSaveCsvCatenary.getText();
	}

	/**
	 * 懸垂曲線のDXF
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
		// The checks run in order, and the first failure shows its warning and stops. The pitch
		// must parse as a positive number.
		if (!SwingUtil.checkString(menuName, "DXFファイル(フォルダ)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリング点の間隔（おおよその値）（メートル）", jTextFieldSamplingPitch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100,100) sized 800x600 with a 400x300 dialog gives (300,250). The
		// result is then kept on screen. Because Math.max is applied last, a dialog larger than
		// the screen is pinned to 0 so that its top-left corner stays visible.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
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
		// The settings go to the default settings file before the flag is set, so the next
		// construction without a file loads them.
		updateIni(false, null);
		isOK = true;
		// dispose hides the dialog and releases its native resources. The object itself is kept
		// and can be shown again with setVisible.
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
		// A null file means the user cancelled the file chooser, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Loads the chosen file into the controls without closing the dialog. The user can
			// still edit the values before pressing OK, which then also saves them to the default
			// settings file.
			updateIni(true, file);
		}
	}
}
