/*
 * Gathers the input for a line-of-sight view in a modal dialog: viewpoint X/Y/Z, viewing angle,
 * one of five image magnifications, whether to show the line for checking, an optional tif folder
 * with a file name prefix, an optional KML path and a plane rectangular coordinate system. The
 * constructor builds the controls with their defaults in jbInit and then overwrites them from the
 * default settings file through updateIni, which binds every control to a key in a DialogInit. OK
 * runs checkValid, saves the values to the default settings file, sets isOK and closes. Cancel
 * only closes. The caller reads isOK and then the getters, which parse the live control text each
 * time.
 */
package jp.co.welratro.application.common;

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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * スクリーンショット(水平方向) の ダイアログ
 */
class LineOfSight2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by a successful OK and cleared by Cancel and initialize, so a dialog object
	 * that is shown again keeps the last result until one of these runs.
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
	private final JTextField jTextFieldVisualPointX = new JTextField(10);
	private final JPanel jPanelVisualPointX = new JPanel();
	private final JTextField jTextFieldVisualPointY = new JTextField(10);
	private final JPanel jPanelVisualPointY = new JPanel();
	private final JTextField jTextFieldVisualPointZ = new JTextField(10);
	private final JPanel jPanelVisualPointZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldViewingAngleDegree = new JTextField(10);
	private final JPanel jPanelViewingAngleDegree = new JPanel();
	/**
	 * The group lets at most one magnification stay selected; X1 starts selected, so exactly one
	 * is normally on.
	 */
	private final ButtonGroup buttonGroupImageSize = new ButtonGroup();
	private final JPanel jPanelImageSize = new JPanel();
	private final JRadioButton jRadioButtonImageSizeX1 = new JRadioButton("1倍");
	private final JRadioButton jRadioButtonImageSizeX2 = new JRadioButton("2倍");
	private final JRadioButton jRadioButtonImageSizeX3 = new JRadioButton("3倍");
	private final JRadioButton jRadioButtonImageSizeX4 = new JRadioButton("4倍");
	private final JRadioButton jRadioButtonImageSizeX5 = new JRadioButton("5倍");
	private final JCheckBox jCheckBoxDisplayConfirm = new JCheckBox("視線を確認用に表示する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField(30);
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldPrefix = new JTextField(10);
	private final JPanel jPanelPrefix = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber turns its
	 * zero-based index into a one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LineOfSight2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the components is only printed, so the dialog is still created,
		// possibly with missing controls.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so values from the default settings file replace the hard-coded
		// defaults such as "0.0", "45" and "view"; a key absent from the file leaves that default
		// in place.
		updateIni(true, null);
		// Sized only after the settings are loaded, so the layout fits the final contents.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, making the dialog visible blocks the caller until dispose runs in the OK or
		// Cancel handler, and only then are isOK and the getters meaningful.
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
				DialogHelp.processHelp("LineOfSight2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Stacks the three titled sections (viewpoint, shooting, output) from top to bottom; each
		// section is a one-column GridLayout whose row count matches the number of rows it adds.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelVisualPointX.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointX.add(new JLabel("視点 X (数学X、測量Y、東西) "), BorderLayout.WEST);
		jPanelVisualPointX.add(jTextFieldVisualPointX, BorderLayout.CENTER);
		jTextFieldVisualPointX.setText("0.0");
		jPanelVisualPointY.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointY.add(new JLabel("視点 Y (数学Y、測量X、南北) "), BorderLayout.WEST);
		jPanelVisualPointY.add(jTextFieldVisualPointY, BorderLayout.CENTER);
		jTextFieldVisualPointY.setText("0.0");
		jPanelVisualPointZ.setLayout(new BorderLayout(0, 0));
		jPanelVisualPointZ.add(new JLabel("視点 Z (標高) "), BorderLayout.WEST);
		jPanelVisualPointZ.add(jTextFieldVisualPointZ, BorderLayout.CENTER);
		jTextFieldVisualPointZ.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "視点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelVisualPointX);
		jPanelSection0.add(jPanelVisualPointY);
		jPanelSection0.add(jPanelVisualPointZ);
		jPanelCenter.add(jPanelSection0);
		jPanelViewingAngleDegree.setLayout(new BorderLayout(0, 0));
		jPanelViewingAngleDegree.add(new JLabel("視野角(度) "), BorderLayout.WEST);
		jPanelViewingAngleDegree.add(jTextFieldViewingAngleDegree, BorderLayout.CENTER);
		jTextFieldViewingAngleDegree.setText("45");
		jPanelImageSize.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelImageSize.add(new JLabel("画像の大きさ(表示の倍率)"));
		buttonGroupImageSize.add(jRadioButtonImageSizeX1);
		jPanelImageSize.add(jRadioButtonImageSizeX1);
		jRadioButtonImageSizeX1.setSelected(true);
		buttonGroupImageSize.add(jRadioButtonImageSizeX2);
		jPanelImageSize.add(jRadioButtonImageSizeX2);
		buttonGroupImageSize.add(jRadioButtonImageSizeX3);
		jPanelImageSize.add(jRadioButtonImageSizeX3);
		buttonGroupImageSize.add(jRadioButtonImageSizeX4);
		jPanelImageSize.add(jRadioButtonImageSizeX4);
		buttonGroupImageSize.add(jRadioButtonImageSizeX5);
		jPanelImageSize.add(jRadioButtonImageSizeX5);
		jCheckBoxDisplayConfirm.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "撮影", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelViewingAngleDegree);
		jPanelSection1.add(jPanelImageSize);
		jPanelSection1.add(jCheckBoxDisplayConfirm);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("画像(tif)の保存フォルダ (空欄の場合 保存しない) "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen folder is written straight into the text field, so typing a path by
				// hand has the same effect as using the chooser.
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelPrefix.setLayout(new BorderLayout(0, 0));
		jPanelPrefix.add(new JLabel("画像のファイル名の接頭辞 "), BorderLayout.WEST);
		jPanelPrefix.add(jTextFieldPrefix, BorderLayout.CENTER);
		jTextFieldPrefix.setText("view");
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("視線のKML (空欄の場合 保存しない) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTif);
		jPanelSection2.add(jPanelPrefix);
		jPanelSection2.add(jPanelSaveKml);
		jPanelSection2.add(jPanelCoordSystemNumber);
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
		// A new DialogInit is built on every call, keyed by the menu name, so this dialog's
		// settings are kept apart from those of other menus.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read the file is loaded before the controls are updated from it. On write the
		// controls are copied in first and the file is saved after them. Swapping either order
		// would push stale or empty values.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the name under which the value is stored, so renaming a key stops
		// older settings files from restoring that control.
		dialogInit.updateIni(jTextFieldVisualPointX, "jTextFieldVisualPointX", isRead);
		dialogInit.updateIni(jTextFieldVisualPointY, "jTextFieldVisualPointY", isRead);
		dialogInit.updateIni(jTextFieldVisualPointZ, "jTextFieldVisualPointZ", isRead);
		dialogInit.updateIni(jTextFieldViewingAngleDegree, "jTextFieldViewingAngleDegree", isRead);
		// Every radio button is stored under its own key rather than as one selected index, so all
		// five states are written and read back.
		dialogInit.updateIni(jRadioButtonImageSizeX1, "jRadioButtonImageSizeX1", isRead);
		dialogInit.updateIni(jRadioButtonImageSizeX2, "jRadioButtonImageSizeX2", isRead);
		dialogInit.updateIni(jRadioButtonImageSizeX3, "jRadioButtonImageSizeX3", isRead);
		dialogInit.updateIni(jRadioButtonImageSizeX4, "jRadioButtonImageSizeX4", isRead);
		dialogInit.updateIni(jRadioButtonImageSizeX5, "jRadioButtonImageSizeX5", isRead);
		dialogInit.updateIni(jCheckBoxDisplayConfirm, "jCheckBoxDisplayConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldPrefix, "jTextFieldPrefix", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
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
		// Clears only the OK flag; the field values are kept.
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
	 * 視点 X (数学X、測量Y、東西)
	 * @return double
	 */
	double getVisualPointX() {
		// Parses the current text on every call; checkValid has already accepted it as a double
		// when OK closed the dialog.
		return StringUtil.parseDouble(jTextFieldVisualPointX.getText());
	}

	/**
	 * 視点 Y (数学Y、測量X、南北)
	 * @return double
	 */
	double getVisualPointY() {
		return StringUtil.parseDouble(jTextFieldVisualPointY.getText());
	}

	/**
	 * 視点 Z (標高)
	 * @return double
	 */
	double getVisualPointZ() {
		return StringUtil.parseDouble(jTextFieldVisualPointZ.getText());
	}

	/**
	 * 視野角(度)
	 * @return int
	 */
	int getViewingAngleDegree() {
		// The viewing angle is read as a whole number of degrees, matching the positive-int check
		// in checkValid.
		return StringUtil.parseInt(jTextFieldViewingAngleDegree.getText());
	}

	/**
	 * 1倍 の場合true
	 * @return boolean
	 */
	boolean isImageSizeX1() {
		return jRadioButtonImageSizeX1.isSelected();
	}

	/**
	 * 2倍 の場合true
	 * @return boolean
	 */
	boolean isImageSizeX2() {
		return jRadioButtonImageSizeX2.isSelected();
	}

	/**
	 * 3倍 の場合true
	 * @return boolean
	 */
	boolean isImageSizeX3() {
		return jRadioButtonImageSizeX3.isSelected();
	}

	/**
	 * 4倍 の場合true
	 * @return boolean
	 */
	boolean isImageSizeX4() {
		return jRadioButtonImageSizeX4.isSelected();
	}

	/**
	 * 5倍 の場合true
	 * @return boolean
	 */
	boolean isImageSizeX5() {
		return jRadioButtonImageSizeX5.isSelected();
	}

	/**
	 * 視線を確認用に表示する の場合true
	 * @return boolean
	 */
	boolean isDisplayConfirm() {
		return jCheckBoxDisplayConfirm.isSelected();
	}

	/**
	 * 画像(tif)の保存フォルダ (空欄の場合 保存しない)
	 * @return String
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 画像のファイル名の接頭辞
	 * @return String
	 */
	String getPrefix() {
		return jTextFieldPrefix.getText();
	}

	/**
	 * 視線のKML (空欄の場合 保存しない)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Example: the first entry (index 0) gives system 1. With no selection, JComboBox reports
		// -1, so the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first field that fails, so only one warning is shown per OK press, in
		// the order the fields appear on screen.
		if (!SwingUtil.checkDouble(menuName, "視点 X (数学X、測量Y、東西)", jTextFieldVisualPointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 Y (数学Y、測量X、南北)", jTextFieldVisualPointY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "視点 Z (標高)", jTextFieldVisualPointZ)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "視野角(度)", jTextFieldViewingAngleDegree, false)) {
			return false;
		}
		// A prefix is required only when a tif folder is given. With the folder left empty no
		// images are saved, so an empty prefix is accepted.
		if (jTextFieldSaveTif.getText().length() > 0 && !SwingUtil.checkString(menuName, "画像のファイル名の接頭辞", jTextFieldPrefix)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog over the parent and then clamps it to the screen. Example: a parent
		// at (100,100) of 800x600 and a dialog of 400x300 give (100+200, 100+150) = (300,250). A
		// dialog larger than the parent gets a negative offset, which the clamp raises to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The upper bound keeps the right and bottom edges on screen, and Math.max(0, …) wins when
		// the dialog is bigger than the screen, pinning it at the left and top.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so invalid text is never saved to the default settings file and
		// the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}
		// Saving here makes the next construction of this dialog start from the values just
		// confirmed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing, so the default settings file keeps the last confirmed values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned, nothing is read or written.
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
			updateIni(true, file);
		}
	}
}
