/*
 * Shows a modal dialog that collects the settings for building PNT output from per-sheet point
 * clouds: where to read, how to parse the columns, an optional DXF polygon, and where and how to
 * write. The constructor builds the controls in jbInit and then fills them through updateIni from
 * the given ini file, or from the default settings file when that argument is null. The caller
 * shows the dialog and is blocked until a button handler disposes it. OK validates the entries,
 * stores them as the default settings and sets isOK, so the caller checks isOK and then reads the
 * getters.
 */
package ixdefen.main.lod;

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
 * 図郭ごとの点群からPNT作成 の ダイアログ
 */
class LODConvertSheet2PntDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the settings identity passed to DialogInit, and as the caption of
	 * validation warnings.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only after a successful OK; Cancel and initialize reset it to false.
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
	private final JTextField jTextFieldFolderOpenSheet = new JTextField();
	private final JButton jButtonFolderOpenSheet = new JButton("選択...");
	private final JPanel jPanelFolderOpenSheet = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV(.csv)");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("テキスト(.txt)");
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton("SIMA(.sim)");
	private final JComboBox<String> jComboBoxColumnXYX = new JComboBox<String>();
	private final JPanel jPanelColumnXYX = new JPanel();
	private final JComboBox<String> jComboBoxColumnXYY = new JComboBox<String>();
	private final JPanel jPanelColumnXYY = new JPanel();
	private final JComboBox<String> jComboBoxColumnXYZ = new JComboBox<String>();
	private final JPanel jPanelColumnXYZ = new JPanel();
	private final JCheckBox jCheckBoxHeader = new JCheckBox("1行目は見出し");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderSavePnt = new JTextField();
	private final JButton jButtonFolderSavePnt = new JButton("選択...");
	private final JPanel jPanelFolderSavePnt = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LODConvertSheet2PntDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If building the layout throws, the trace is printed and construction continues into
		// updateIni and pack, so the dialog can appear with only the controls built before the
		// failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings load after jbInit so every control exists and already holds its default; loaded
		// values then replace those defaults.
		updateIni(true, file);
		// pack sizes the dialog from the loaded content; setLocationToCenter uses getSize, so it
		// must be called after construction.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing this dialog blocks the caller until dispose runs in one of the
		// handlers, which is what lets the caller read isOK immediately afterwards.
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
				DialogHelp.processHelp("LODConvertSheet2PntDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenSheet.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenSheet.add(new JLabel("図郭ごとの点群のフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenSheet.add(jTextFieldFolderOpenSheet, BorderLayout.CENTER);
		jPanelFolderOpenSheet.add(jButtonFolderOpenSheet, BorderLayout.EAST);
		jButtonFolderOpenSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenSheet, appMediator.getLandFrame());
			}
		});
		// A GridLayout with one row and zero columns makes as many columns as there are
		// components, so the label inserted at index 0 further down becomes the leftmost cell,
		// ahead of the three buttons.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		// The ButtonGroup keeps the three formats exclusive, and CSV starts selected, so exactly
		// one of isFormatCsv, isFormatTxt and isFormatSim is true.
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(new JLabel("入力ファイルの形式"), 0);
		// All three column combos hold the same ten items; the getters return the selected index,
		// so "1列目" gives 0 and "10列目" gives 9.
		jComboBoxColumnXYX.addItem("1列目");
		jComboBoxColumnXYX.addItem("2列目");
		jComboBoxColumnXYX.addItem("3列目");
		jComboBoxColumnXYX.addItem("4列目");
		jComboBoxColumnXYX.addItem("5列目");
		jComboBoxColumnXYX.addItem("6列目");
		jComboBoxColumnXYX.addItem("7列目");
		jComboBoxColumnXYX.addItem("8列目");
		jComboBoxColumnXYX.addItem("9列目");
		jComboBoxColumnXYX.addItem("10列目");
		jPanelColumnXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnXYX.add(new JLabel("X(測量座標)の列 "), BorderLayout.WEST);
		jPanelColumnXYX.add(jComboBoxColumnXYX, BorderLayout.CENTER);
		jComboBoxColumnXYY.addItem("1列目");
		jComboBoxColumnXYY.addItem("2列目");
		jComboBoxColumnXYY.addItem("3列目");
		jComboBoxColumnXYY.addItem("4列目");
		jComboBoxColumnXYY.addItem("5列目");
		jComboBoxColumnXYY.addItem("6列目");
		jComboBoxColumnXYY.addItem("7列目");
		jComboBoxColumnXYY.addItem("8列目");
		jComboBoxColumnXYY.addItem("9列目");
		jComboBoxColumnXYY.addItem("10列目");
		// Defaults: X stays at index 0 (first column), Y at index 1 (second column), and elevation
		// is set below to index 2 (third column).
		jComboBoxColumnXYY.setSelectedIndex(1);
		jPanelColumnXYY.setLayout(new BorderLayout(0, 0));
		jPanelColumnXYY.add(new JLabel("Y(測量座標)の列 "), BorderLayout.WEST);
		jPanelColumnXYY.add(jComboBoxColumnXYY, BorderLayout.CENTER);
		jComboBoxColumnXYZ.addItem("1列目");
		jComboBoxColumnXYZ.addItem("2列目");
		jComboBoxColumnXYZ.addItem("3列目");
		jComboBoxColumnXYZ.addItem("4列目");
		jComboBoxColumnXYZ.addItem("5列目");
		jComboBoxColumnXYZ.addItem("6列目");
		jComboBoxColumnXYZ.addItem("7列目");
		jComboBoxColumnXYZ.addItem("8列目");
		jComboBoxColumnXYZ.addItem("9列目");
		jComboBoxColumnXYZ.addItem("10列目");
		jComboBoxColumnXYZ.setSelectedIndex(2);
		jPanelColumnXYZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnXYZ.add(new JLabel("標高の列 "), BorderLayout.WEST);
		jPanelColumnXYZ.add(jComboBoxColumnXYZ, BorderLayout.CENTER);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("範囲のポリゴンのDXF(省略可) "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The seven rows must match the seven components added next; with an eighth, GridLayout
		// would compute (8 + 7 - 1) / 7 = 2 columns and split the section in two.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenSheet);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelColumnXYX);
		jPanelSection0.add(jPanelColumnXYY);
		jPanelSection0.add(jPanelColumnXYZ);
		jPanelSection0.add(jCheckBoxHeader);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderSavePnt.setLayout(new BorderLayout(0, 0));
		jPanelFolderSavePnt.add(new JLabel("PNTの保存フォルダ "), BorderLayout.WEST);
		jPanelFolderSavePnt.add(jTextFieldFolderSavePnt, BorderLayout.CENTER);
		jPanelFolderSavePnt.add(jButtonFolderSavePnt, BorderLayout.EAST);
		jButtonFolderSavePnt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSavePnt, appMediator.getLandFrame());
			}
		});
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("最下層のグリッドサイズ(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// The default of 1.0 already passes the positive-number check in checkValid.
		jTextFieldGridSize.setText("1.0");
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		jComboBoxMapLevel.addItem("10000");
		jComboBoxMapLevel.addItem("25000");
		jComboBoxMapLevel.addItem("50000");
		// Index 2 selects "2500" as the default; getMapLevel parses the item text, so every item
		// here must be a plain integer string.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the three output rows added below; the same count rule as the input
		// section applies.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSavePnt);
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is created on every call. The single list of controls below serves
		// both directions, and isRead decides whether each control is loaded or stored.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The file is read before the per-control calls so they receive its values; when writing,
		// the save happens only after every control has been passed in.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with its own key string, and a control added to the dialog needs
		// a line here to be both restored and saved.
		dialogInit.updateIni(jTextFieldFolderOpenSheet, "jTextFieldFolderOpenSheet", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jComboBoxColumnXYX, "jComboBoxColumnXYX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnXYY, "jComboBoxColumnXYY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnXYZ, "jComboBoxColumnXYZ", null, isRead);
		dialogInit.updateIni(jCheckBoxHeader, "jCheckBoxHeader", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldFolderSavePnt, "jTextFieldFolderSavePnt", isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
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
		// Closing the window from its frame runs neither OK nor Cancel, so the flag would keep an
		// earlier true; clearing it before showing makes such a close count as not OK.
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
	 * 図郭ごとの点群のフォルダ
	 * @return String
	 */
	String getFolderOpenSheet() {
		return jTextFieldFolderOpenSheet.getText();
	}

	/**
	 * CSV(.csv) の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * テキスト(.txt) の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * SIMA(.sim) の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jRadioButtonFormatSim.isSelected();
	}

	/**
	 * X(測量座標)の列
	 * @return int
	 */
	int getColumnIndexXYX() {
		// The index is zero-based; the default "1列目" returns 0.
		return jComboBoxColumnXYX.getSelectedIndex();
	}

	/**
	 * Y(測量座標)の列
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxColumnXYY.getSelectedIndex();
	}

	/**
	 * 標高の列
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxColumnXYZ.getSelectedIndex();
	}

	/**
	 * 1行目は見出し の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHeader.isSelected();
	}

	/**
	 * 範囲のポリゴンのDXF(省略可)
	 * @return String
	 */
	String getOpenDxf() {
		// Returned exactly as typed and possibly empty, since checkValid does not require this
		// path.
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * PNTの保存フォルダ
	 * @return String
	 */
	String getFolderSavePnt() {
		return jTextFieldFolderSavePnt.getText();
	}

	/**
	 * 最下層のグリッドサイズ(m)
	 * @return double
	 */
	double getGridSize() {
		// A positive value is guaranteed only after OK, because checkValid has accepted the field
		// by then; before that the text can be anything.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// The selected item's text is parsed, so the default "2500" yields 2500.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so at most one warning appears per
		// press; format, columns, header flag, DXF and map level are not checked.
		if (!SwingUtil.checkString(menuName, "図郭ごとの点群のフォルダ", jTextFieldFolderOpenSheet)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "PNTの保存フォルダ", jTextFieldFolderSavePnt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "最下層のグリッドサイズ(m)", jTextFieldGridSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100, 50) sized 800x600 and dialog 400x300 gives an offset of (200,
		// 150), placing the dialog at (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the right and bottom edges stay on screen; if the dialog is wider than the
		// screen the upper bound is negative and max(0, ...) pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is untouched, so the user can correct the
		// field and press OK again.
		if (!checkValid()) {
			return;
		}
		// Storing to the default settings before closing means the next dialog built with a null
		// file starts with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved here, so edits are kept only if they were written earlier with the
		// save-settings button.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Unlike OK, this writes to the chosen file without validation and leaves the dialog open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the current ones in place; nothing is validated until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
