/*
 * Collects the settings for deriving incline information from a folder of TIN text files. These
 * are the input folder, an optional range file, the plane coordinate system, the sampling options
 * and three optional output paths. The constructor builds the modal form in jbInit, loads stored
 * values through updateIni and then packs. The caller reads the outcome through the
 * package-private getters once the dialog has closed. OK validates the two required inputs, writes
 * every control back to the default settings store, sets isOK and disposes, while Cancel only
 * clears isOK. The save and open buttons run the same updateIni against a user-chosen file, so its
 * key list is the one place that binds each control to a stored name.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
 * TIN(.txt)から傾斜情報 のダイアログ
 */
class TINTxtToInclineInfo0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to every DialogInit and SwingUtil check, so it identifies this dialog's settings and
	 * labels its warning messages.
	 */
	private String menuName;
	/**
	 * Given to the DialogInit constructor together with menuName. It is used nowhere else in this
	 * dialog.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only initialize, OK and Cancel write this flag, so any other way of closing the window
	 * leaves the previous value in place.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** 地図情報レベル (コンボボックスの順) */
	private static final int[] MAP_LEVEL = {500, 1000, 2500, 2500, 5000, 10000};
	/**
	 * Entries must stay parallel to MAP_LEVEL: index 2 and index 3 both map to 2500, and
	 * isMapLevel2500Four tells them apart by index alone, so inserting or reordering items breaks
	 * both getters.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>(new String[] {"500", "1000", "2500", "2500を4分割", "5000", "10000"});
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenTin = new JTextField();
	private final JButton jButtonOpenTin = new JButton("選択...");
	private final JPanel jPanelOpenTin = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JCheckBox jCheckBoxOffset = new JCheckBox("ピッチの半分ずらす(オフセット)");
	private final JCheckBox jCheckBoxUpDownDown = new JCheckBox("下り方向");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField();
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveCsvAzimuth = new JTextField();
	private final JButton jButtonSaveCsvAzimuth = new JButton("選択...");
	private final JPanel jPanelSaveCsvAzimuth = new JPanel();
	private final JTextField jTextFieldSaveCsvElevationAngle = new JTextField();
	private final JButton jButtonSaveCsvElevationAngle = new JButton("選択...");
	private final JPanel jPanelSaveCsvElevationAngle = new JPanel();
	private final ButtonGroup buttonGroupCsvOrder = new ButtonGroup();
	private final JPanel jPanelCsvOrder = new JPanel();
	private final JRadioButton jRadioButtonCsvOrderXy = new JRadioButton("数学X,Y");
	private final JRadioButton jRadioButtonCsvOrderYx = new JRadioButton("測量X,Y");
	private final JTextField jTextFieldStringUndefined = new JTextField();
	private final JPanel jPanelStringUndefined = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TINTxtToInclineInfo0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title appends a fixed note about multi-menu batch processing to the menu name.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// A failure while building the form is only printed, so construction goes on and may
			// show a partly built dialog.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the hard-coded defaults set there, such
		// as the pitch of 10.0 and the selected map level. A null file reads the default settings
		// store.
		updateIni(true, file);
		// Packs last so that the preferred sizes reflect the text that was just loaded.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the caller's show call blocks until OK or Cancel disposes the dialog, after
		// which the getters can be read.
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
				// The help key is the class name as a literal, so it must be updated by hand if
				// the class is renamed.
				DialogHelp.processHelp("TINTxtToInclineInfo0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		// Index 3 is the split-2500 entry, so by default getMapLevel returns 2500 and
		// isMapLevel2500Four returns true.
		jComboBoxMapLevel.setSelectedIndex(3);
		// Three equal-height rows hold the input, sampling and output sections, in the order they
		// are added below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelOpenTin.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
		jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
		jButtonOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false as the first argument, which is the value the LandXML dialog passes
				// when its folder option is chosen. This matches the folder label here.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTin, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(new JLabel("範囲指定のファイル(省略可) "), BorderLayout.WEST);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument here is true, unlike the TIN chooser, because this field
				// names a single file.
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		// The combo's items come from SwingUtil, and getCoordSystemNumber relies on their order
		// through the selected index.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTin);
		jPanelSection0.add(jPanelOpenFile);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// This default satisfies checkPositiveDouble, so an untouched form passes validation on
		// the pitch.
		jTextFieldSamplingPitch.setText("10.0");
		jCheckBoxUpDownDown.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jCheckBoxOffset);
		jPanelSection1.add(jCheckBoxUpDownDown);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.add(new JLabel("傾斜方向の矢印のシェープ "), BorderLayout.WEST);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvAzimuth.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvAzimuth.add(new JLabel("方位角のCSV "), BorderLayout.WEST);
		jPanelSaveCsvAzimuth.add(jTextFieldSaveCsvAzimuth, BorderLayout.CENTER);
		jPanelSaveCsvAzimuth.add(jButtonSaveCsvAzimuth, BorderLayout.EAST);
		jButtonSaveCsvAzimuth.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvAzimuth, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvElevationAngle.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvElevationAngle.add(new JLabel("仰角のCSV "), BorderLayout.WEST);
		jPanelSaveCsvElevationAngle.add(jTextFieldSaveCsvElevationAngle, BorderLayout.CENTER);
		jPanelSaveCsvElevationAngle.add(jButtonSaveCsvElevationAngle, BorderLayout.EAST);
		jButtonSaveCsvElevationAngle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvElevationAngle, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsvOrder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCsvOrder.add(jRadioButtonCsvOrderXy);
		jPanelCsvOrder.add(jRadioButtonCsvOrderXy);
		// Selecting one button of the group gives the CSV order a defined default before any
		// stored value is loaded.
		jRadioButtonCsvOrderXy.setSelected(true);
		buttonGroupCsvOrder.add(jRadioButtonCsvOrderYx);
		jPanelCsvOrder.add(jRadioButtonCsvOrderYx);
		// Inserting at index 0 puts the label before the two radio buttons in the single grid row,
		// which was created with zero columns so it widens to fit every component.
		jPanelCsvOrder.add(new JLabel("CSVの座標 "), 0);
		jPanelStringUndefined.setLayout(new BorderLayout(0, 0));
		jPanelStringUndefined.add(new JLabel("方位角が未定義の場合の文字列 "), BorderLayout.WEST);
		jPanelStringUndefined.add(jTextFieldStringUndefined, BorderLayout.CENTER);
		// The text written in place of an azimuth that has no value. It is returned verbatim by
		// getStringUndefined, and even an empty string is accepted.
		jTextFieldStringUndefined.setText("-");
		// As the border states, an empty output path means that output is skipped, which is why
		// checkValid does not require any of these three fields.
		jPanelSection2.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShpPolyline);
		jPanelSection2.add(jPanelSaveCsvAzimuth);
		jPanelSection2.add(jPanelSaveCsvElevationAngle);
		jPanelSection2.add(jPanelCsvOrder);
		jPanelSection2.add(jPanelStringUndefined);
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
		// A fresh DialogInit is made on each call, so nothing is carried over between a read and a
		// later write.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading the source first and saving it last bracket the per-control calls. Swapping
		// either step would have those calls work on stale or missing data.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field name. A read that has no stored entry for a key leaves the
		// control as jbInit set it, and changing a key orphans the values saved earlier.
		dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxOffset, "jCheckBoxOffset", isRead);
		dialogInit.updateIni(jCheckBoxUpDownDown, "jCheckBoxUpDownDown", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvAzimuth, "jTextFieldSaveCsvAzimuth", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvElevationAngle, "jTextFieldSaveCsvElevationAngle", isRead);
		dialogInit.updateIni(jRadioButtonCsvOrderXy, "jRadioButtonCsvOrderXy", isRead);
		dialogInit.updateIni(jRadioButtonCsvOrderYx, "jRadioButtonCsvOrderYx", isRead);
		dialogInit.updateIni(jTextFieldStringUndefined, "jTextFieldStringUndefined", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		// Only a write reaches this point, and a null file targets the same default store that the
		// constructor reads.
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
		// Must be called before the dialog is reused. Otherwise an earlier OK would still report
		// true after the user closes the window without pressing a button.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTin() {
		return jTextFieldOpenTin.getText();
	}

	/**
	 * 範囲指定のファイル(省略可)
	 * @return String
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based index into a one-based number, so the first item gives 1 and the
		// tenth gives 10. With no selection getSelectedIndex is -1, which yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングピッチ(m)
	 * @return double
	 */
	double getSamplingPitch() {
		// The text is parsed unchecked. It is only guaranteed positive when the dialog was closed
		// through OK, because checkValid runs there.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * ピッチの半分ずらす(オフセット) の場合true
	 * @return boolean
	 */
	boolean isOffset() {
		return jCheckBoxOffset.isSelected();
	}

	/**
	 * 下り方向 の場合true
	 * @return boolean
	 */
	boolean isUpDownDown() {
		return jCheckBoxUpDownDown.isSelected();
	}

	/**
	 * 傾斜方向の矢印のシェープ
	 * @return String
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * 方位角のCSV
	 * @return String
	 */
	String getSaveCsvAzimuth() {
		return jTextFieldSaveCsvAzimuth.getText();
	}

	/**
	 * 仰角のCSV
	 * @return String
	 */
	String getSaveCsvElevationAngle() {
		return jTextFieldSaveCsvElevationAngle.getText();
	}

	/**
	 * 数学X,Y の場合true
	 * @return boolean
	 */
	boolean isCsvOrderXy() {
		return jRadioButtonCsvOrderXy.isSelected();
	}

	/**
	 * 方位角が未定義の場合の文字列
	 * @return String
	 */
	String getStringUndefined() {
		return jTextFieldStringUndefined.getText();
	}

	/**
	 * 地図情報レベル (2500を4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// Looks the selected index up in MAP_LEVEL. For example, index 3 gives 2500 and index 5
		// gives 10000.
		return MAP_LEVEL[jComboBoxMapLevel.getSelectedIndex()];
	}

	/**
	 * 地図情報レベルが2500を4分割の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		// This is the only way to tell the split 2500 from the plain 2500, since both return the
		// same map level.
		return jComboBoxMapLevel.getSelectedIndex() == 3;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the TIN folder and the pitch are required. The range file and all outputs may be
		// blank, and the first check that fails shows its own warning and stops the rest.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog must already be packed, because a zero size would make this centre its
		// top-left corner instead of its middle.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// getLocation returns a new Point, so translating it leaves the parent where it is. For a
		// parent at (100,100) of size 800x600 and a dialog of 400x300, the result is (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on the screen. On a 1920-pixel-wide screen, a 400-wide dialog whose x
		// would be 1700 is pulled back to 1520, and a dialog wider than the screen gets x 0
		// because the max wins.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check returns without closing, so the user can correct the field while isOK
		// keeps its earlier value.
		if (!checkValid()) {
			return;
		}
		// The settings are saved to the default store before the dialog closes, so the next
		// construction starts from the values just accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not touch the settings store, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Saving skips checkValid, so incomplete settings can be written. A null file result means
		// nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the values of every bound control at once, and a null file result
		// leaves the form unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
