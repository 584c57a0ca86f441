/*
 * Collects the inputs for building shapefile output from mesh-code files: the input file or
 * folder, its extension, the number of header rows, the plane coordinate system, and up to five
 * replacements for column titles longer than 10 bytes. It also takes one output path. jbInit
 * builds the three sections and wires the buttons. updateIni copies every field to and from a
 * DialogInit store keyed by menuName: the store is loaded at construction and saved on a
 * successful OK, or moved to and from a settings file the user picks. The modal dialog reports
 * through isOK(). The caller is expected to call initialize() before showing it and to read the
 * getters only when isOK() is true.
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
 * メッシュコードのCSVからシェープ作成 の ダイアログ
 */
class CSVMeshCodeToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk has validated and saved; Cancel and initialize() reset it,
	 * so a stale OK from an earlier showing is cleared before reuse.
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
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldTitleName0 = new JTextField(10);
	private final JPanel jPanelTitleName0 = new JPanel();
	private final JTextField jTextFieldFieldName0 = new JTextField(10);
	private final JPanel jPanelFieldName0 = new JPanel();
	private final JTextField jTextFieldTitleName1 = new JTextField(10);
	private final JPanel jPanelTitleName1 = new JPanel();
	private final JTextField jTextFieldFieldName1 = new JTextField(10);
	private final JPanel jPanelFieldName1 = new JPanel();
	private final JTextField jTextFieldTitleName2 = new JTextField(10);
	private final JPanel jPanelTitleName2 = new JPanel();
	private final JTextField jTextFieldFieldName2 = new JTextField(10);
	private final JPanel jPanelFieldName2 = new JPanel();
	private final JTextField jTextFieldTitleName3 = new JTextField(10);
	private final JPanel jPanelTitleName3 = new JPanel();
	private final JTextField jTextFieldFieldName3 = new JTextField(10);
	private final JPanel jPanelFieldName3 = new JPanel();
	private final JTextField jTextFieldTitleName4 = new JTextField(10);
	private final JPanel jPanelTitleName4 = new JPanel();
	private final JTextField jTextFieldFieldName4 = new JTextField(10);
	private final JPanel jPanelFieldName4 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVMeshCodeToShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Components must exist before updateIni(true, null) fills them. A failure in jbInit is
		// only printed, and construction goes on with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The saved values override the defaults that jbInit set, such as the ".csv" and "file"
		// preselections and the empty title fields; pack() then sizes the dialog to the loaded
		// content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal means setVisible(true) blocks the caller until the OK or Cancel handler
		// disposes the dialog, after which isOK() and the getters can be read.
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
				DialogHelp.processHelp("CSVMeshCodeToShp0Dialog");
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
				// The browse reads the file-or-folder radio button at click time and writes the
				// chosen path into the text field; unlike the point dialog, it uses a selector
				// with no extension argument.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		// The three extension buttons share one ButtonGroup with ".csv" preselected, so at most
		// one of isFormatCsv, isFormatTxt and isFormatDat is true; callers should still handle all
		// three being false, because each button's state is restored separately from the store.
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		// The header-row choices come from SwingUtil, and getHeaderRow returns the raw index
		// without an offset, unlike the coordinate-system combo box.
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダの行数 (1以上の場合 1行目をフィールド名にする) "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 メッシュコードのファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five grid rows match the five panels added below: mode, path, extension, header rows and
		// coordinate system.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelTitleName0.setLayout(new BorderLayout(0, 0));
		jPanelTitleName0.add(new JLabel("見出し1 "), BorderLayout.WEST);
		jPanelTitleName0.add(jTextFieldTitleName0, BorderLayout.CENTER);
		// The title and field-name boxes start empty in code, and whatever updateIni loads
		// replaces this. An empty pair is still passed on by getTitleName and getFieldName.
		jTextFieldTitleName0.setText("");
		jPanelFieldName0.setLayout(new BorderLayout(0, 0));
		jPanelFieldName0.add(new JLabel("フィールド名1 "), BorderLayout.WEST);
		jPanelFieldName0.add(jTextFieldFieldName0, BorderLayout.CENTER);
		jTextFieldFieldName0.setText("");
		jPanelTitleName1.setLayout(new BorderLayout(0, 0));
		jPanelTitleName1.add(new JLabel("見出し2 "), BorderLayout.WEST);
		jPanelTitleName1.add(jTextFieldTitleName1, BorderLayout.CENTER);
		jTextFieldTitleName1.setText("");
		jPanelFieldName1.setLayout(new BorderLayout(0, 0));
		jPanelFieldName1.add(new JLabel("フィールド名2 "), BorderLayout.WEST);
		jPanelFieldName1.add(jTextFieldFieldName1, BorderLayout.CENTER);
		jTextFieldFieldName1.setText("");
		jPanelTitleName2.setLayout(new BorderLayout(0, 0));
		jPanelTitleName2.add(new JLabel("見出し3 "), BorderLayout.WEST);
		jPanelTitleName2.add(jTextFieldTitleName2, BorderLayout.CENTER);
		jTextFieldTitleName2.setText("");
		jPanelFieldName2.setLayout(new BorderLayout(0, 0));
		jPanelFieldName2.add(new JLabel("フィールド名3 "), BorderLayout.WEST);
		jPanelFieldName2.add(jTextFieldFieldName2, BorderLayout.CENTER);
		jTextFieldFieldName2.setText("");
		jPanelTitleName3.setLayout(new BorderLayout(0, 0));
		jPanelTitleName3.add(new JLabel("見出し4 "), BorderLayout.WEST);
		jPanelTitleName3.add(jTextFieldTitleName3, BorderLayout.CENTER);
		jTextFieldTitleName3.setText("");
		jPanelFieldName3.setLayout(new BorderLayout(0, 0));
		jPanelFieldName3.add(new JLabel("フィールド名4 "), BorderLayout.WEST);
		jPanelFieldName3.add(jTextFieldFieldName3, BorderLayout.CENTER);
		jTextFieldFieldName3.setText("");
		jPanelTitleName4.setLayout(new BorderLayout(0, 0));
		jPanelTitleName4.add(new JLabel("見出し5 "), BorderLayout.WEST);
		jPanelTitleName4.add(jTextFieldTitleName4, BorderLayout.CENTER);
		jTextFieldTitleName4.setText("");
		jPanelFieldName4.setLayout(new BorderLayout(0, 0));
		jPanelFieldName4.add(new JLabel("フィールド名5 "), BorderLayout.WEST);
		jPanelFieldName4.add(jTextFieldFieldName4, BorderLayout.CENTER);
		jTextFieldFieldName4.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "フィールド名の置換 (10バイトを超える見出しの先頭が一致する場合)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The ten rows hold five title/field-name pairs, each title directly above its
		// replacement; adding a pair means adding two rows here, two fields to updateIni and one
		// entry to each getter array.
		jPanelSection1.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection1.add(jPanelTitleName0);
		jPanelSection1.add(jPanelFieldName0);
		jPanelSection1.add(jPanelTitleName1);
		jPanelSection1.add(jPanelFieldName1);
		jPanelSection1.add(jPanelTitleName2);
		jPanelSection1.add(jPanelFieldName2);
		jPanelSection1.add(jPanelTitleName3);
		jPanelSection1.add(jPanelFieldName3);
		jPanelSection1.add(jPanelTitleName4);
		jPanelSection1.add(jPanelFieldName4);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output browse follows the same file-or-folder choice as the input, so one
				// radio button controls both sides.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp);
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
		// A new DialogInit is made on each call, keyed by menuName, so the dialog itself keeps no
		// settings state between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// The store must be fully read before the per-component calls, because in read mode those
		// calls copy stored values into the components.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys identify the stored entries, so renaming one orphans previously saved
		// values; every button in both groups is stored, so the selection is restored on load.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldTitleName0, "jTextFieldTitleName0", isRead);
		dialogInit.updateIni(jTextFieldFieldName0, "jTextFieldFieldName0", isRead);
		dialogInit.updateIni(jTextFieldTitleName1, "jTextFieldTitleName1", isRead);
		dialogInit.updateIni(jTextFieldFieldName1, "jTextFieldFieldName1", isRead);
		dialogInit.updateIni(jTextFieldTitleName2, "jTextFieldTitleName2", isRead);
		dialogInit.updateIni(jTextFieldFieldName2, "jTextFieldFieldName2", isRead);
		dialogInit.updateIni(jTextFieldTitleName3, "jTextFieldTitleName3", isRead);
		dialogInit.updateIni(jTextFieldFieldName3, "jTextFieldFieldName3", isRead);
		dialogInit.updateIni(jTextFieldTitleName4, "jTextFieldTitleName4", isRead);
		dialogInit.updateIni(jTextFieldFieldName4, "jTextFieldFieldName4", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// In write mode the calls above have already copied the component values into the store,
		// so saving has to come last: to the default location when file is null, otherwise to the
		// chosen file.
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
		// Only the OK flag is reset; the field contents are kept for the next showing.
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
	 * ヘッダの行数 (1以上の場合 1行目をフィールド名にする)
	 * @return int
	 */
	int getHeaderRow() {
		// Returns the selected index as it is, so index 0 gives 0; if nothing is selected, the
		// result is -1.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Indices start at 0 and system numbers at 1: index 0 gives 1 and index 11 gives 12, while
		// no selection (index -1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * シェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 置換する見出し
	 * @return String[]
	 */
	String[] getTitleName() {
		// Always five entries in fixed order 0 to 4, with empty strings kept. Element i here pairs
		// with element i of getFieldName(), so callers can walk both arrays with the same index.
		return new String[] {jTextFieldTitleName0.getText(), jTextFieldTitleName1.getText(), jTextFieldTitleName2.getText(), jTextFieldTitleName3.getText(), jTextFieldTitleName4.getText()};
	}

	/**
	 * 置換後のフィールド名 (getTitleName()と同じ順)
	 * @return String[]
	 */
	String[] getFieldName() {
		// Same length and order as getTitleName(). For example, if title box 2 holds a long column
		// heading and field box 2 holds its short name, both appear at index 1.
		return new String[] {jTextFieldFieldName0.getText(), jTextFieldFieldName1.getText(), jTextFieldFieldName2.getText(), jTextFieldFieldName3.getText(), jTextFieldFieldName4.getText()};
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both the input path and the shapefile path are required here. checkValid stops at the
		// first empty one, so SwingUtil.checkString shows at most one warning per press.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル(フォルダ)", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the packed size of the dialog; before pack() it would be 0 by 0 and the dialog
		// would land off-center.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centers on the parent by shifting its corner by half the size difference. For example, a
		// parent at (0, 0) of size 1000×800 and a dialog of 500×700 give (250, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps each axis to [0, screen − dialog]. On a 1080-high screen, a 700-high dialog keeps
		// y ≤ 380; if the dialog is taller than the screen, the upper bound goes negative and y
		// becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Failed validation leaves the dialog open with isOK unchanged, so the user can fix the
		// field and retry.
		if (!checkValid()) {
			return;
		}
		// Saving comes before setting isOK and disposing, so the next dialog built for this menu
		// name starts with the values just confirmed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits made before Cancel are lost when the dialog is next
		// constructed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled and nothing is written; otherwise all the
		// fields are written to the chosen file, and the default store is left as it is.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file replaces every field right away. The default store changes
		// only if OK is pressed afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
