/*
 * Shows a modal form for saving elevation data sheet by sheet. The sheets come either from DM data
 * or from a CSV file of names and corner coordinates. The form also gathers the X and Y spacing,
 * an output folder, switches for writing DEM and DXF files and for the X(north), Y column order,
 * the elevation text height, layer, colour number and offsets, and whether every point goes to the
 * checked list. The constructor builds two columns of controls and loads the stored settings. The
 * caller clears the flag with initialize, shows the dialog, and then reads isOK and the getters.
 */
package ixdefen.main;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 図郭毎のDEMファイル保存 の ダイアログ
 */
class DEMMake3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the name given to DialogInit, and as the caption of
	 * validation warnings.
	 */
	private String menuName;
	/**
	 * Provides the frame for the CSV and folder choosers, and the report for reading and writing
	 * user-chosen settings files.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes and the settings are stored. It
	 * is cleared by Cancel and by initialize, and it persists after dispose.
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
	 * Holds the two sheet-source radio buttons, so selecting one deselects the other.
	 */
	private final ButtonGroup buttonGroupSheet = new ButtonGroup();
	private final JPanel jPanelSheet = new JPanel();
	private final JRadioButton jRadioButtonSheetDm = new JRadioButton("DMデータの図郭");
	private final JRadioButton jRadioButtonSheetCsv = new JRadioButton("CSVファイルで指定(名前,左下X,左下Y,右上X,右上Y)");
	private final JTextField jTextFieldFileCsv = new JTextField();
	private final JButton jButtonFileCsv = new JButton("選択...");
	private final JPanel jPanelFileCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSurveyPitchX = new JTextField();
	private final JPanel jPanelSurveyPitchX = new JPanel();
	private final JTextField jTextFieldSurveyPitchY = new JTextField();
	private final JPanel jPanelSurveyPitchY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderDem = new JTextField();
	private final JButton jButtonFolderDem = new JButton("選択...");
	private final JPanel jPanelFolderDem = new JPanel();
	private final JCheckBox jCheckBoxFileDem = new JCheckBox("DEMファイルを保存する");
	private final JCheckBox jCheckBoxDemSurvey = new JCheckBox("X(北), Y の順で書く");
	private final JCheckBox jCheckBoxFileDxf = new JCheckBox("DXFファイルを保存する");
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldTextLayer = new JTextField();
	private final JPanel jPanelTextLayer = new JPanel();
	private final JTextField jTextFieldTextColor = new JTextField();
	private final JPanel jPanelTextColor = new JPanel();
	private final JTextField jTextFieldTextShiftX = new JTextField();
	private final JPanel jPanelTextShiftX = new JPanel();
	private final JTextField jTextFieldTextShiftY = new JTextField();
	private final JPanel jPanelTextShiftY = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxCheckList = new JCheckBox("全点をチェック済みリストに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMMake3Dialog(String menuName, AppMediator appMediator) {
		// jbInit must come first so that the stored values loaded by updateIni replace its
		// defaults, such as the layer TEXT and colour 7. An exception in jbInit is only printed.
		// pack runs last so the layout fits the loaded text.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only once a handler calls dispose or the
		// window is closed.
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
				DialogHelp.processHelp("DEMMake3Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal-width columns: the sheet source and spacing go on the left, and the output
		// options and check box go on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		// Zero rows with one column lets this panel grow one row per radio button.
		jPanelSheet.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupSheet.add(jRadioButtonSheetDm);
		jPanelSheet.add(jRadioButtonSheetDm);
		// DM sheets are the default source until a stored setting says otherwise.
		jRadioButtonSheetDm.setSelected(true);
		buttonGroupSheet.add(jRadioButtonSheetCsv);
		jPanelSheet.add(jRadioButtonSheetCsv);
		jPanelFileCsv.setLayout(new BorderLayout(0, 0));
		jPanelFileCsv.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelFileCsv.add(jTextFieldFileCsv, BorderLayout.CENTER);
		jPanelFileCsv.add(jButtonFileCsv, BorderLayout.EAST);
		jButtonFileCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFileCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelSheet);
		jPanelSection0.add(jPanelFileCsv);
		jPanelColumn0.add(jPanelSection0);
		jPanelSurveyPitchX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyPitchX.add(new JLabel("X 方向の間隔(m) "), BorderLayout.WEST);
		jPanelSurveyPitchX.add(jTextFieldSurveyPitchX, BorderLayout.CENTER);
		jTextFieldSurveyPitchX.setText("10.0");
		jPanelSurveyPitchY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyPitchY.add(new JLabel("Y 方向の間隔(m) "), BorderLayout.WEST);
		jPanelSurveyPitchY.add(jTextFieldSurveyPitchY, BorderLayout.CENTER);
		jTextFieldSurveyPitchY.setText("10.0");
		jPanelSection1.setBorder(new TitledBorder(null, "間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSurveyPitchX);
		jPanelSection1.add(jPanelSurveyPitchY);
		jPanelColumn0.add(jPanelSection1);
		jPanelFolderDem.setLayout(new BorderLayout(0, 0));
		jPanelFolderDem.add(new JLabel("保存先のフォルダ "), BorderLayout.WEST);
		jPanelFolderDem.add(jTextFieldFolderDem, BorderLayout.CENTER);
		jPanelFolderDem.add(jButtonFolderDem, BorderLayout.EAST);
		jButtonFolderDem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderDem, appMediator.getLandFrame());
			}
		});
		// Writing DEM files and the X(north), Y order start switched on, while the DXF box starts
		// off.
		jCheckBoxFileDem.setSelected(true);
		jCheckBoxDemSurvey.setSelected(true);
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("標高文字の高さ(0 で書かない) "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		// Per the label, 0 means no elevation text is written; checkValid accepts any number here,
		// including 0.
		jTextFieldTextHeight.setText("1.0");
		jPanelTextLayer.setLayout(new BorderLayout(0, 0));
		jPanelTextLayer.add(new JLabel("標高文字のレイヤ "), BorderLayout.WEST);
		jPanelTextLayer.add(jTextFieldTextLayer, BorderLayout.CENTER);
		jTextFieldTextLayer.setText("TEXT");
		jPanelTextColor.setLayout(new BorderLayout(0, 0));
		jPanelTextColor.add(new JLabel("標高文字の色番号 "), BorderLayout.WEST);
		jPanelTextColor.add(jTextFieldTextColor, BorderLayout.CENTER);
		jTextFieldTextColor.setText("7");
		jPanelTextShiftX.setLayout(new BorderLayout(0, 0));
		jPanelTextShiftX.add(new JLabel("標高文字のずれ(東) "), BorderLayout.WEST);
		jPanelTextShiftX.add(jTextFieldTextShiftX, BorderLayout.CENTER);
		jTextFieldTextShiftX.setText("0.5");
		jPanelTextShiftY.setLayout(new BorderLayout(0, 0));
		jPanelTextShiftY.add(new JLabel("標高文字のずれ(北) "), BorderLayout.WEST);
		jPanelTextShiftY.add(jTextFieldTextShiftY, BorderLayout.CENTER);
		jTextFieldTextShiftY.setText("0.5");
		jPanelSection2.setBorder(new TitledBorder(null, "保存", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows for the nine components added below. Because the row count is nonzero, a tenth
		// component would make GridLayout add a second column, so this count must change along
		// with the list.
		jPanelSection2.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection2.add(jPanelFolderDem);
		jPanelSection2.add(jCheckBoxFileDem);
		jPanelSection2.add(jCheckBoxDemSurvey);
		jPanelSection2.add(jCheckBoxFileDxf);
		jPanelSection2.add(jPanelTextHeight);
		jPanelSection2.add(jPanelTextLayer);
		jPanelSection2.add(jPanelTextColor);
		jPanelSection2.add(jPanelTextShiftX);
		jPanelSection2.add(jPanelTextShiftY);
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxCheckList);
		jPanelColumn1.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made per call. Reading loads the store before the controls are
		// filled, and writing copies the controls before saving; the three blocks must keep this
		// order. A null file uses the default store, and a chosen file is passed by absolute path
		// with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored under their own keys, and they are restored in this order.
		dialogInit.updateIni(jRadioButtonSheetDm, "jRadioButtonSheetDm", isRead);
		dialogInit.updateIni(jRadioButtonSheetCsv, "jRadioButtonSheetCsv", isRead);
		dialogInit.updateIni(jTextFieldFileCsv, "jTextFieldFileCsv", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchX, "jTextFieldSurveyPitchX", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchY, "jTextFieldSurveyPitchY", isRead);
		dialogInit.updateIni(jTextFieldFolderDem, "jTextFieldFolderDem", isRead);
		dialogInit.updateIni(jCheckBoxFileDem, "jCheckBoxFileDem", isRead);
		dialogInit.updateIni(jCheckBoxDemSurvey, "jCheckBoxDemSurvey", isRead);
		dialogInit.updateIni(jCheckBoxFileDxf, "jCheckBoxFileDxf", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldTextLayer, "jTextFieldTextLayer", isRead);
		dialogInit.updateIni(jTextFieldTextColor, "jTextFieldTextColor", isRead);
		dialogInit.updateIni(jTextFieldTextShiftX, "jTextFieldTextShiftX", isRead);
		dialogInit.updateIni(jTextFieldTextShiftY, "jTextFieldTextShiftY", isRead);
		// Keys must not be renamed, or values stored under the old names are no longer read.
		dialogInit.updateIni(jCheckBoxCheckList, "jCheckBoxCheckList", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Must be called before each showing, so that closing the window without a button leaves
		// isOK false.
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
	 * DMデータの図郭 の場合true
	 * @return boolean
	 */
	boolean isSheetDm() {
		// While the group holds a selection, exactly one of isSheetDm and isSheetCsv is true.
		return jRadioButtonSheetDm.isSelected();
	}

	/**
	 * CSVファイルで指定(名前,左下X,左下Y,右上X,右上Y) の場合true
	 * @return boolean
	 */
	boolean isSheetCsv() {
		return jRadioButtonSheetCsv.isSelected();
	}

	/**
	 * CSVファイル
	 * @return String
	 */
	String getFileCsv() {
		// Raw text that may be empty when the DM source is chosen, because checkValid checks this
		// field only for the CSV source.
		return jTextFieldFileCsv.getText();
	}

	/**
	 * X 方向の間隔(m)
	 * @return double
	 */
	double getSurveyPitchX() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchX.getText());
	}

	/**
	 * Y 方向の間隔(m)
	 * @return double
	 */
	double getSurveyPitchY() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchY.getText());
	}

	/**
	 * 保存先のフォルダ
	 * @return String
	 */
	String getFolderDem() {
		return jTextFieldFolderDem.getText();
	}

	/**
	 * DEMファイルを保存する の場合true
	 * @return boolean
	 */
	boolean isFileDem() {
		return jCheckBoxFileDem.isSelected();
	}

	/**
	 * X(北), Y の順で書く の場合true
	 * @return boolean
	 */
	boolean isDemSurvey() {
		return jCheckBoxDemSurvey.isSelected();
	}

	/**
	 * DXFファイルを保存する の場合true
	 * @return boolean
	 */
	boolean isFileDxf() {
		return jCheckBoxFileDxf.isSelected();
	}

	/**
	 * 標高文字の高さ(0 で書かない)
	 * @return double
	 */
	double getTextHeight() {
		// Parsed at call time; a value of 0 stands for no text, as the label says.
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 標高文字のレイヤ
	 * @return String
	 */
	String getTextLayer() {
		return jTextFieldTextLayer.getText();
	}

	/**
	 * 標高文字の色番号
	 * @return int
	 */
	int getTextColor() {
		// Parsed as an integer; only after OK has checkInt accepted the text.
		return StringUtil.parseInt(jTextFieldTextColor.getText());
	}

	/**
	 * 標高文字のずれ(東)
	 * @return double
	 */
	double getTextShiftX() {
		return StringUtil.parseDouble(jTextFieldTextShiftX.getText());
	}

	/**
	 * 標高文字のずれ(北)
	 * @return double
	 */
	double getTextShiftY() {
		return StringUtil.parseDouble(jTextFieldTextShiftY.getText());
	}

	/**
	 * 全点をチェック済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isCheckList() {
		return jCheckBoxCheckList.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so the user fixes one field at a time. The spacings
		// must be positive, the folder must pass checkString, the colour must pass checkInt, and
		// the text values must be numbers.
		if (!SwingUtil.checkPositiveDouble(menuName, "X 方向の間隔(m)", jTextFieldSurveyPitchX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "Y 方向の間隔(m)", jTextFieldSurveyPitchY)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "保存先のフォルダ", jTextFieldFolderDem)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高文字の高さ(0 で書かない)", jTextFieldTextHeight)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "標高文字の色番号", jTextFieldTextColor, true)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高文字のずれ(東)", jTextFieldTextShiftX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高文字のずれ(北)", jTextFieldTextShiftY)) {
			return false;
		}
		// Short-circuit evaluation skips the CSV path check whenever the DM source is selected.
		if (jRadioButtonSheetCsv.isSelected() && !SwingUtil.checkString(menuName, "CSVファイル", jTextFieldFileCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads the dialog's own size, so it must be called after pack. Example: a parent at
		// (1500, 900) sized 800x600 with a dialog of 600x400 gives (1600, 1000). On a 1920x1080
		// screen that point is limited to (1320, 680), which keeps the whole dialog visible.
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
		// A failed check leaves the dialog open. The default store is written only with validated
		// values, and isOK is set before dispose so the blocked caller sees it.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without storing anything, so the next construction or file load does not see
		// these edits.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current controls to a chosen file and leaves the dialog open. A null file
		// means the chooser was left without a choice.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the control values with those from a chosen file. The default store is updated
		// only at the next OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
