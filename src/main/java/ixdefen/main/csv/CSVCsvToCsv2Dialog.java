/*
 * Builds a modal dialog that collects the settings for merging two folders of point files, whose
 * section title says that files with the same name are merged. It asks for the folder of original
 * points, the folder of points to add, the input extension, a comment-row flag, the X, Y and Z
 * columns, two list-up options with an elevation-difference threshold, and the output folder. The
 * constructor lays out the components with their defaults and then loads saved settings over them;
 * OK validates, saves to the default store, sets isOK and disposes the dialog. The X and Y getters
 * return math axes, so each one reads the combo for the other survey axis.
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
 * CSVとCSVをマージ の ダイアログ
 */
class CSVCsvToCsv2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is shared by the title, DialogInit and the SwingUtil checks; classNameAction is
	 * passed only to DialogInit.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true; initialize and Cancel set it false.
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
	 * Both folder fields must pass SwingUtil.checkString before OK is accepted.
	 */
	private final JTextField jTextFieldOpenCsv0 = new JTextField(30);
	private final JButton jButtonOpenCsv0 = new JButton("選択...");
	private final JPanel jPanelOpenCsv0 = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField(30);
	private final JButton jButtonOpenCsv1 = new JButton("選択...");
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton(".dat");
	private final JCheckBox jCheckBoxCommentRow = new JCheckBox("1行目はコメント行");
	/**
	 * Column for survey X (north-south); getColumnIndexY returns it as the math Y axis.
	 */
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	/**
	 * Column for survey Y (east-west); getColumnIndexX returns it as the math X axis.
	 */
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The two list-up options are independent of each other, and checkValid checks neither of
	 * them.
	 */
	private final JCheckBox jCheckBoxListupAppend = new JCheckBox("追加した点をリストアップ");
	private final JCheckBox jCheckBoxListupDiffercence = new JCheckBox("同じXYで標高差が大きい点をリストアップ");
	/**
	 * This is free text read by getElevationDiff; OK requires it to be a positive number.
	 */
	private final JTextField jTextFieldElevationDiff = new JTextField(10);
	private final JPanel jPanelElevationDiff = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVCsvToCsv2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// Errors during layout are printed and ignored, so settings still load onto whatever
			// components exist.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This must follow jbInit, so that the defaults set there are overwritten by saved values;
		// a null file reads the default store.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// The dialog is modal, so setVisible(true) returns only after the dialog is disposed or
		// closed.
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
				DialogHelp.processHelp("CSVCsvToCsv2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv0.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv0.add(new JLabel("元の点のフォルダ "), BorderLayout.WEST);
		jPanelOpenCsv0.add(jTextFieldOpenCsv0, BorderLayout.CENTER);
		jPanelOpenCsv0.add(jButtonOpenCsv0, BorderLayout.EAST);
		jButtonOpenCsv0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false where CSVCsvToCsv1Dialog passes its file-radio state, so this
				// chooser behaves like the folder mode there.
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsv1.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv1.add(new JLabel("追加する点のフォルダ "), BorderLayout.WEST);
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);
		jButtonOpenCsv1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv1, appMediator.getLandFrame());
			}
		});
		jPanelExtension.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelExtension.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setSelected(true);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jPanelExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jPanelExtension.add(jRadioButtonExtensionDat);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// Y defaults to the second entry and Z, below, to the third; the X box keeps whatever
		// initializeComboBoxForColumn selects.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 (同じ名前のファイルをマージ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven components added below.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv0);
		jPanelSection0.add(jPanelOpenCsv1);
		jPanelSection0.add(jPanelExtension);
		jPanelSection0.add(jCheckBoxCommentRow);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelElevationDiff.setLayout(new BorderLayout(0, 0));
		jPanelElevationDiff.add(new JLabel("標高差(メートル) "), BorderLayout.WEST);
		jPanelElevationDiff.add(jTextFieldElevationDiff, BorderLayout.CENTER);
		// 0.1 is a positive default, so it passes the positive-number check on OK without being
		// edited.
		jTextFieldElevationDiff.setText("0.1");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the two check boxes and the threshold field.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxListupAppend);
		jPanelSection1.add(jCheckBoxListupDiffercence);
		jPanelSection1.add(jPanelElevationDiff);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false like the input choosers, matching the output-folder label.
				DialogSave.selectSaveAny(false, jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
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
		// In read mode the store is loaded before the component calls; in write mode it is saved
		// after them, so a saved store holds every field.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenCsv0, "jTextFieldOpenCsv0", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isRead);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);
		dialogInit.updateIni(jCheckBoxCommentRow, "jCheckBoxCommentRow", isRead);
		// Each combo is keyed by its field name; renaming a key orphans the values saved earlier.
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jCheckBoxListupAppend, "jCheckBoxListupAppend", isRead);
		dialogInit.updateIni(jCheckBoxListupDiffercence, "jCheckBoxListupDiffercence", isRead);
		dialogInit.updateIni(jTextFieldElevationDiff, "jTextFieldElevationDiff", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// This is called before reuse, so closing the dialog from its title bar reports false.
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
	 * 元の点のフォルダ
	 * @return String
	 */
	String getOpenCsv0() {
		return jTextFieldOpenCsv0.getText();
	}

	/**
	 * 追加する点のフォルダ
	 * @return String
	 */
	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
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
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * 1行目はコメント行 の場合true
	 * @return boolean
	 */
	boolean hasCommentRow() {
		return jCheckBoxCommentRow.isSelected();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexX() {
		// The survey Y (east-west) combo supplies the math X column; swapping the two combos in
		// these getters would swap east and north.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexY() {
		// The survey X (north-south) combo supplies the math Y column.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexZ() {
		// All column getters return zero-based positions, or -1 when nothing is selected.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 追加した点をリストアップ の場合true
	 * @return boolean
	 */
	boolean isListupAppend() {
		return jCheckBoxListupAppend.isSelected();
	}

	/**
	 * 同じXYで標高差が大きい点をリストアップ の場合true
	 * @return boolean
	 */
	boolean isListupDiffercence() {
		return jCheckBoxListupDiffercence.isSelected();
	}

	/**
	 * 標高差(メートル)
	 * @return double
	 */
	double getElevationDiff() {
		// The value is parsed afresh on each call; it was checked as positive only if OK was
		// pressed.
		return StringUtil.parseDouble(jTextFieldElevationDiff.getText());
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The first failure ends the check, so warnings come one at a time, in the order original
		// folder, added folder, threshold, output folder.
		if (!SwingUtil.checkString(menuName, "元の点のフォルダ", jTextFieldOpenCsv0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "追加する点のフォルダ", jTextFieldOpenCsv1)) {
			return false;
		}
		// The threshold must be positive even when the difference list-up box is not ticked.
		if (!SwingUtil.checkPositiveDouble(menuName, "標高差(メートル)", jTextFieldElevationDiff)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveCsv)) {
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
		// For example, a 500x400 dialog over a 1000x800 parent at (0, 0) moves by (250, 200) to
		// (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped to the range from 0 to the screen size minus the dialog size; when the dialog is
		// bigger than the screen, max pins it to 0.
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
		// Settings are saved to the default store only once every field validates; isOK is set
		// before dispose releases the waiting caller.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means nothing happens; after saving, the dialog stays open.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Values loaded here replace the current fields and are validated only when OK is pressed.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
