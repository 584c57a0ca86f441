/*
 * Modal dialog that gathers input and output shapefile paths (file or folder), the name of the
 * elevation field, a coordinate system choice from a combo box, and four optional output fields.
 * Each optional field is a checkbox paired with the name to give the new field. The constructor
 * builds three titled sections, sets default names, then loads the stored values through
 * DialogInit and packs. The caller shows the dialog, which blocks until OK or cancel disposes it,
 * then reads isOK and the getters. OK checks the input path and elevation field name and saves all
 * values as the new defaults.
 */
package ixdefen.main.shp;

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
 * シェープにフィールドを追加(傾斜度) の ダイアログ
 */
class SHPAddField04Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Result read after the modal dialog closes. Only initialize, OK and cancel change it, so a
	 * reused dialog should be reset with initialize before it is shown.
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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFieldNameElevation = new JTextField();
	private final JPanel jPanelFieldNameElevation = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber. Its zero-based selection is turned
	 * into a number by getCoordSystemNumber.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Each of the four checkbox and text field pairs decides whether to add a field and what to
	 * call it. jbInit turns every checkbox on and gives every text field a default name.
	 */
	private final JCheckBox jCheckBoxAddFieldPlaneDegree = new JCheckBox("傾斜度(度)");
	private final JTextField jTextFieldAddFieldPlaneDegree = new JTextField();
	private final JPanel jPanelAddFieldPlaneDegree = new JPanel();
	private final JCheckBox jCheckBoxAddFieldPlanePercent = new JCheckBox("傾斜度(%)");
	private final JTextField jTextFieldAddFieldPlanePercent = new JTextField();
	private final JPanel jPanelAddFieldPlanePercent = new JPanel();
	private final JCheckBox jCheckBoxAddFieldMax = new JCheckBox("最大値");
	private final JTextField jTextFieldAddFieldMax = new JTextField();
	private final JPanel jPanelAddFieldMax = new JPanel();
	private final JCheckBox jCheckBoxAddFieldDifference = new JCheckBox("差分");
	private final JTextField jTextFieldAddFieldDifference = new JTextField();
	private final JPanel jPanelAddFieldDifference = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPAddField04Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// A failure while building the layout is only printed; settings are still loaded and the
		// window packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the defaults and combo items exist before stored values are
		// applied. Runs before pack, so the size fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible blocks the caller until one of the OK or cancel handlers
		// disposes the dialog.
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
				DialogHelp.processHelp("SHPAddField04Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three stacked sections. GridLayout gives every cell the largest preferred size, which
		// here comes from the eight-row field section.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; the ButtonGroup keeps exactly one of the two buttons selected.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("入力シェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file or folder choice is read at click time, so toggling the radio buttons
				// changes the chooser kind without a rebuild.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("出力シェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力と出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelSaveShp);
		jPanelCenter.add(jPanelSection0);
		jPanelFieldNameElevation.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameElevation.add(new JLabel("標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameElevation.add(jTextFieldFieldNameElevation, BorderLayout.CENTER);
		// This default is set inside jbInit, so updateIni in the constructor applies stored values
		// after it.
		jTextFieldFieldNameElevation.setText("標高");
		// Filled during jbInit, so the list exists before updateIni restores the stored selection.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelFieldNameElevation);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		// All four optional fields start enabled, each with a default name set a few lines below.
		jCheckBoxAddFieldPlaneDegree.setSelected(true);
		jPanelAddFieldPlaneDegree.setLayout(new BorderLayout(0, 0));
		jPanelAddFieldPlaneDegree.add(new JLabel("フィールド名 "), BorderLayout.WEST);
		jPanelAddFieldPlaneDegree.add(jTextFieldAddFieldPlaneDegree, BorderLayout.CENTER);
		jTextFieldAddFieldPlaneDegree.setText("傾斜度");
		jCheckBoxAddFieldPlanePercent.setSelected(true);
		jPanelAddFieldPlanePercent.setLayout(new BorderLayout(0, 0));
		jPanelAddFieldPlanePercent.add(new JLabel("フィールド名 "), BorderLayout.WEST);
		jPanelAddFieldPlanePercent.add(jTextFieldAddFieldPlanePercent, BorderLayout.CENTER);
		jTextFieldAddFieldPlanePercent.setText("傾斜率");
		jCheckBoxAddFieldMax.setSelected(true);
		jPanelAddFieldMax.setLayout(new BorderLayout(0, 0));
		jPanelAddFieldMax.add(new JLabel("フィールド名 "), BorderLayout.WEST);
		jPanelAddFieldMax.add(jTextFieldAddFieldMax, BorderLayout.CENTER);
		jTextFieldAddFieldMax.setText("最大値");
		jCheckBoxAddFieldDifference.setSelected(true);
		jPanelAddFieldDifference.setLayout(new BorderLayout(0, 0));
		jPanelAddFieldDifference.add(new JLabel("フィールド名 "), BorderLayout.WEST);
		jPanelAddFieldDifference.add(jTextFieldAddFieldDifference, BorderLayout.CENTER);
		jTextFieldAddFieldDifference.setText("差分");
		jPanelSection2.setBorder(new TitledBorder(null, "追加するフィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows: each checkbox sits directly above the panel that holds the name for its
		// field, so adding a field means two rows here and a larger row count.
		jPanelSection2.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection2.add(jCheckBoxAddFieldPlaneDegree);
		jPanelSection2.add(jPanelAddFieldPlaneDegree);
		jPanelSection2.add(jCheckBoxAddFieldPlanePercent);
		jPanelSection2.add(jPanelAddFieldPlanePercent);
		jPanelSection2.add(jCheckBoxAddFieldMax);
		jPanelSection2.add(jPanelAddFieldMax);
		jPanelSection2.add(jCheckBoxAddFieldDifference);
		jPanelSection2.add(jPanelAddFieldDifference);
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
		// A new DialogInit is made on every call. Read mode loads the file before updating
		// components. Write mode copies the components first and saves last, so the order of the
		// three steps must stay.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each component is tied to a fixed key string used for both reading and writing. A new
		// control needs one line here, and a renamed key no longer matches values stored under the
		// old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldFieldNameElevation, "jTextFieldFieldNameElevation", isRead);
		// The combo box overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxAddFieldPlaneDegree, "jCheckBoxAddFieldPlaneDegree", isRead);
		dialogInit.updateIni(jTextFieldAddFieldPlaneDegree, "jTextFieldAddFieldPlaneDegree", isRead);
		dialogInit.updateIni(jCheckBoxAddFieldPlanePercent, "jCheckBoxAddFieldPlanePercent", isRead);
		dialogInit.updateIni(jTextFieldAddFieldPlanePercent, "jTextFieldAddFieldPlanePercent", isRead);
		dialogInit.updateIni(jCheckBoxAddFieldMax, "jCheckBoxAddFieldMax", isRead);
		dialogInit.updateIni(jTextFieldAddFieldMax, "jTextFieldAddFieldMax", isRead);
		dialogInit.updateIni(jCheckBoxAddFieldDifference, "jCheckBoxAddFieldDifference", isRead);
		dialogInit.updateIni(jTextFieldAddFieldDifference, "jTextFieldAddFieldDifference", isRead);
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力シェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 出力シェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 標高のフィールド名
	 * @return String
	 */
	String getFieldNameElevation() {
		return jTextFieldFieldNameElevation.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Maps the zero-based selection to a number starting at 1, so index 0 gives 1 and index 8
		// gives 9. With nothing selected, getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 傾斜度(度) の場合true
	 * @return boolean
	 */
	boolean isAddFieldPlaneDegree() {
		return jCheckBoxAddFieldPlaneDegree.isSelected();
	}

	/**
	 * フィールド名
	 * @return String
	 */
	String getAddFieldPlaneDegree() {
		// The name is returned whatever the checkbox state, so callers should test
		// isAddFieldPlaneDegree first. The same holds for the other three name getters.
		return jTextFieldAddFieldPlaneDegree.getText();
	}

	/**
	 * 傾斜度(%) の場合true
	 * @return boolean
	 */
	boolean isAddFieldPlanePercent() {
		return jCheckBoxAddFieldPlanePercent.isSelected();
	}

	/**
	 * フィールド名
	 * @return String
	 */
	String getAddFieldPlanePercent() {
		return jTextFieldAddFieldPlanePercent.getText();
	}

	/**
	 * 最大値 の場合true
	 * @return boolean
	 */
	boolean isAddFieldMax() {
		return jCheckBoxAddFieldMax.isSelected();
	}

	/**
	 * フィールド名
	 * @return String
	 */
	String getAddFieldMax() {
		return jTextFieldAddFieldMax.getText();
	}

	/**
	 * 差分 の場合true
	 * @return boolean
	 */
	boolean isAddFieldDifference() {
		return jCheckBoxAddFieldDifference.isSelected();
	}

	/**
	 * フィールド名
	 * @return String
	 */
	String getAddFieldDifference() {
		return jTextFieldAddFieldDifference.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The input path and the elevation field name are checked in that order, and the first
		// failure stops the check. The output path, the coordinate system and the four new field
		// names are not checked, so those getters may return empty text.
		if (!SwingUtil.checkString(menuName, "入力シェープファイル（ファイルまたはフォルダ）", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高のフィールド名", jTextFieldFieldNameElevation)) {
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
		// Centres over the parent. Example: parent at (100,50) sized 800x600 and dialog sized
		// 400x300 gives an offset of (200,150), placing the dialog at (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen. Example: a 1920-wide screen with x=1900 and a
		// 400-wide dialog gives min(1900,1520)=1520. If the dialog is wider than the screen, the
		// bound goes negative and max with 0 pins it at 0.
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
		// Stored as defaults only after validation passes, so the next dialog opens with the last
		// accepted input.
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
		// A null file means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null file leaves the components unchanged. The dialog is not packed again after
		// loading.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
