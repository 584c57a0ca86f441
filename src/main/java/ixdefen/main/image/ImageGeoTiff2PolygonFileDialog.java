/*
 * Collects the options for turning elevation TIFF files in a folder into polygon shapefiles: the
 * input folder, which Z values to drop, the output folder, Polygon or PolygonZ, the elevation
 * field name and the number of decimal places. The constructor builds the widgets, loads the last
 * saved settings through DialogInit, then packs. The dialog is modal, so the caller shows it and
 * afterwards checks isOK() and reads the getters, which read the widgets directly. OK validates
 * the three text fields, writes the settings back, sets the flag and disposes. Cancel only clears
 * the flag.
 */
package ixdefen.main.image;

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

/**
 * TIFF(標高)から面ファイル作成 のダイアログ
 */
class ImageGeoTiff2PolygonFileDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, the name DialogInit is built with, and the title for validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only after a validated OK. Cancel and initialize() clear it. Closing the window
	 * without the buttons leaves it unchanged, so call initialize() before reuse.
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
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JCheckBox jCheckBoxIgnore000 = new JCheckBox("Z値 0.0 の点を除く");
	private final JCheckBox jCheckBoxIgnore001 = new JCheckBox("Z値 -1.0 の点を除く");
	private final JCheckBox jCheckBoxIgnore999 = new JCheckBox("Z値 -999.0 以下の点を除く");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Grouping makes Polygon and PolygonZ exclusive, so isSaveShapeTypePolygon0() false means
	 * PolygonZ.
	 */
	private final ButtonGroup buttonGroupSaveShapeType = new ButtonGroup();
	private final JPanel jPanelSaveShapeType = new JPanel();
	private final JRadioButton jRadioButtonSaveShapeTypePolygon0 = new JRadioButton("Polygon");
	private final JRadioButton jRadioButtonSaveShapeTypePolygon1 = new JRadioButton("PolygonZ");
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JPanel jPanelFieldName = new JPanel();
	/**
	 * Its selected position, not its text, is what getDecimalPlace returns.
	 */
	private final JComboBox<String> jComboBoxDecimalPlace = new JComboBox<String>();
	private final JPanel jPanelDecimalPlace = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageGeoTiff2PolygonFileDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout exceptions are only printed, so construction continues and the dialog may lack
		// the widgets added after the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values replace the defaults set there, such as "ELEV" and
		// decimal index 1. pack() comes last to size the loaded content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
		// dialog.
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
				DialogHelp.processHelp("ImageGeoTiff2PolygonFileDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two equal-height rows: the input section and the output section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高)入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldOpenTif with the chosen input location, parented to the
				// application frame.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jCheckBoxIgnore000.setSelected(true);
		jCheckBoxIgnore001.setSelected(true);
		jCheckBoxIgnore999.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: the folder row plus the three exclusion boxes, which are in the input section
		// here.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jCheckBoxIgnore000);
		jPanelSection0.add(jCheckBoxIgnore001);
		jPanelSection0.add(jCheckBoxIgnore999);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldSaveShp from the shapefile save chooser.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		// One row split evenly. The label is inserted at index 0 after the buttons so it shows
		// first.
		jPanelSaveShapeType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSaveShapeType.add(jRadioButtonSaveShapeTypePolygon0);
		jPanelSaveShapeType.add(jRadioButtonSaveShapeTypePolygon0);
		// Polygon is the default, so isSaveShapeTypePolygon0() is true until the user or saved
		// settings choose PolygonZ.
		jRadioButtonSaveShapeTypePolygon0.setSelected(true);
		buttonGroupSaveShapeType.add(jRadioButtonSaveShapeTypePolygon1);
		jPanelSaveShapeType.add(jRadioButtonSaveShapeTypePolygon1);
		jPanelSaveShapeType.add(new JLabel("シェープの種類 "), 0);
		jPanelFieldName.setLayout(new BorderLayout(0, 0));
		jPanelFieldName.add(new JLabel("標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName.add(jTextFieldFieldName, BorderLayout.CENTER);
		// Default field name. checkValid only requires that it is not left empty.
		jTextFieldFieldName.setText("ELEV");
		SwingUtil.initializeComboBoxForDecimalPlace(jComboBoxDecimalPlace);
		// The list is filled by SwingUtil first. Index 1 is then selected, so getDecimalPlace
		// returns 1 unless saved settings change it.
		jComboBoxDecimalPlace.setSelectedIndex(1);
		jPanelDecimalPlace.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlace.add(new JLabel("小数点以下桁数 "), BorderLayout.WEST);
		jPanelDecimalPlace.add(jComboBoxDecimalPlace, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, matching the four output components added below.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp);
		jPanelSection1.add(jPanelSaveShapeType);
		jPanelSection1.add(jPanelFieldName);
		jPanelSection1.add(jPanelDecimalPlace);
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
		// When reading, the file is loaded before copying into the widgets. When writing, every
		// widget is copied before the save. The keys are the field names, so renaming one loses
		// its saved value.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jCheckBoxIgnore000, "jCheckBoxIgnore000", isRead);
		dialogInit.updateIni(jCheckBoxIgnore001, "jCheckBoxIgnore001", isRead);
		dialogInit.updateIni(jCheckBoxIgnore999, "jCheckBoxIgnore999", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jRadioButtonSaveShapeTypePolygon0, "jRadioButtonSaveShapeTypePolygon0", isRead);
		dialogInit.updateIni(jRadioButtonSaveShapeTypePolygon1, "jRadioButtonSaveShapeTypePolygon1", isRead);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isRead);
		dialogInit.updateIni(jComboBoxDecimalPlace, "jComboBoxDecimalPlace", null, isRead);
		// The save happens only after all nine widgets have been stored.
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
		// Resets the result before the dialog is shown again.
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
	 * TIFF(標高)入力フォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * Z値 0.0 の点を除く の場合true
	 * @return boolean
	 */
	boolean isIgnore000() {
		return jCheckBoxIgnore000.isSelected();
	}

	/**
	 * Z値 -1.0 の点を除く の場合true
	 * @return boolean
	 */
	boolean isIgnore001() {
		return jCheckBoxIgnore001.isSelected();
	}

	/**
	 * Z値 -999.0 以下の点を除く の場合true
	 * @return boolean
	 */
	boolean isIgnore999() {
		return jCheckBoxIgnore999.isSelected();
	}

	/**
	 * シェープファイル出力フォルダ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * Polygon の場合true
	 * @return boolean
	 */
	boolean isSaveShapeTypePolygon0() {
		return jRadioButtonSaveShapeTypePolygon0.isSelected();
	}

	/**
	 * 標高のフィールド名
	 * @return String
	 */
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}

	/**
	 * 小数点以下桁数
	 * @return int
	 */
	int getDecimalPlace() {
		// Returns the selected position itself, so the caller gets 1 for the default selection set
		// in jbInit.
		return jComboBoxDecimalPlace.getSelectedIndex();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only non-empty text is required for these three fields. Each helper shows its own
		// warning, and checking stops at the first failure.
		if (!SwingUtil.checkString(menuName, "TIFF(標高)入力フォルダ", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル出力フォルダ", jTextFieldSaveShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高のフィールド名", jTextFieldFieldName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Same centering as the point dialog: parent origin plus half the size difference, then
		// clamped so the dialog stays inside the screen. The left and top edges are preferred when
		// it does not fit.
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
		// Invalid input keeps the dialog open without touching isOK.
		if (!checkValid()) {
			return;
		}
		// Writes the settings to the default store before closing, so the next construction
		// restores them.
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
		// Only acts when a file is returned, and it neither closes the dialog nor changes isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites every widget, while the dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
