/*
 * Modal dialog that collects the settings for making TIN from LEM: the input folder, the plane
 * rectangular coordinate system and the map information level. It also collects the maximum
 * triangle edge length, sheet clipping, and the output folder, format and options. The constructor
 * builds the components in jbInit and then loads the stored settings through updateIni. The caller
 * shows the dialog, checks isOK after the modal wait and reads the values through getters that
 * read the components directly. OK validates, saves and closes; Cancel only closes; the two
 * settings buttons read or write a file the user picks.
 */
package ixdefen.main.lem;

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
 * LEMからTIN作成 の ダイアログ
 */
class LEMLemToTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only in processButtonOk after validation passes. A value left from an earlier OK
	 * stays until initialize or Cancel resets it.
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
	private final JTextField jTextFieldOpenLem = new JTextField();
	private final JButton jButtonOpenLem = new JButton("選択...");
	private final JPanel jPanelOpenLem = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupEdgeMode = new ButtonGroup();
	private final JPanel jPanelEdgeMode = new JPanel();
	private final JRadioButton jRadioButtonEdgeLength0 = new JRadioButton("辺の長さは格子の対角線");
	private final JRadioButton jRadioButtonEdgeLength1 = new JRadioButton("辺の長さを指定する");
	private final JTextField jTextFieldEdgeLength = new JTextField();
	private final JPanel jPanelEdgeLength = new JPanel();
	private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();
	private final JPanel jPanelSheetClip = new JPanel();
	private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton("図郭で切る");
	private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton("図郭で切らない");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTin = new JTextField();
	private final JButton jButtonSaveTin = new JButton("選択...");
	private final JPanel jPanelSaveTin = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("テキスト(.txt)");
	private final JRadioButton jRadioButtonFormatWrl = new JRadioButton("VRML(.wrl)");
	private final JRadioButton jRadioButtonFormatDxf = new JRadioButton("DXF(.dxf)");
	private final JRadioButton jRadioButtonFormatObj = new JRadioButton("OBJ(.obj)");
	private final JCheckBox jCheckBoxTxtCounter = new JCheckBox("テキストに三角形の番号を書く");
	private final JCheckBox jCheckBoxWrlRotate = new JCheckBox("VRMLを回転する");
	private final JCheckBox jCheckBoxSection = new JCheckBox("断面線を作る");
	private final JTextField jTextFieldSection = new JTextField();
	private final JPanel jPanelSection = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LEMLemToTinDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building is only printed, so the dialog can still appear with whatever
		// components were added before it.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the stored values go into components that already exist and hold
		// their defaults; pack then sizes the dialog to its final content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until dispose, and isOK can be read right
		// after it returns.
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
				DialogHelp.processHelp("LEMLemToTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenLem.setLayout(new BorderLayout(0, 0));
		jPanelOpenLem.add(new JLabel("LEMのフォルダ "), BorderLayout.WEST);
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
		jButtonOpenLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
			}
		});
		// Items come from SwingUtil; getCoordNumber treats item index i as system i + 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		jComboBoxMapLevel.addItem("10000");
		jComboBoxMapLevel.addItem("25000");
		jComboBoxMapLevel.addItem("50000");
		// Index 2 selects "2500" as the default level.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count is fixed at 3 for the three panels below; a fourth panel would make
		// GridLayout open a second column.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenLem);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelSection0.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection0);
		jPanelEdgeMode.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupEdgeMode.add(jRadioButtonEdgeLength0);
		jPanelEdgeMode.add(jRadioButtonEdgeLength0);
		jRadioButtonEdgeLength0.setSelected(true);
		buttonGroupEdgeMode.add(jRadioButtonEdgeLength1);
		jPanelEdgeMode.add(jRadioButtonEdgeLength1);
		// Index 0 puts the caption before the radio buttons already in the row; the same pattern
		// is used for the other captioned rows.
		jPanelEdgeMode.add(new JLabel("三角形の辺の最大長"), 0);
		jPanelEdgeLength.setLayout(new BorderLayout(0, 0));
		jPanelEdgeLength.add(new JLabel("辺の最大長(m) "), BorderLayout.WEST);
		jPanelEdgeLength.add(jTextFieldEdgeLength, BorderLayout.CENTER);
		jTextFieldEdgeLength.setText("10.0");
		jPanelSheetClip.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
		jPanelSheetClip.add(jRadioButtonSheetClipTrue);
		jRadioButtonSheetClipTrue.setSelected(true);
		buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelSheetClip.add(new JLabel("図郭"), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelEdgeMode);
		jPanelSection1.add(jPanelEdgeLength);
		jPanelSection1.add(jPanelSheetClip);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTin.setLayout(new BorderLayout(0, 0));
		jPanelSaveTin.add(new JLabel("TINの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
		jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
		jButtonSaveTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTin, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		jRadioButtonFormatTxt.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatWrl);
		jPanelFormat.add(jRadioButtonFormatWrl);
		buttonGroupFormat.add(jRadioButtonFormatDxf);
		jPanelFormat.add(jRadioButtonFormatDxf);
		buttonGroupFormat.add(jRadioButtonFormatObj);
		jPanelFormat.add(jRadioButtonFormatObj);
		jPanelFormat.add(new JLabel("形式"), 0);
		jPanelSection.setLayout(new BorderLayout(0, 0));
		jPanelSection.add(new JLabel("断面線の分割数 "), BorderLayout.WEST);
		jPanelSection.add(jTextFieldSection, BorderLayout.CENTER);
		jTextFieldSection.setText("10");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six items added below.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTin);
		jPanelSection2.add(jPanelFormat);
		jPanelSection2.add(jCheckBoxTxtCounter);
		jPanelSection2.add(jCheckBoxWrlRotate);
		jPanelSection2.add(jCheckBoxSection);
		jPanelSection2.add(jPanelSection);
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
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading loads the file before the components are updated. Writing updates the DialogInit
		// first and saves afterwards, so both directions share the single key list in between.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the component's field name, and the same list serves reading and writing. A
		// new component needs a line here, and a renamed key no longer matches settings saved
		// under the old name.
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		// Both buttons of each radio group are stored, so the selection is kept whichever button
		// was chosen.
		dialogInit.updateIni(jRadioButtonEdgeLength0, "jRadioButtonEdgeLength0", isRead);
		dialogInit.updateIni(jRadioButtonEdgeLength1, "jRadioButtonEdgeLength1", isRead);
		dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipTrue, "jRadioButtonSheetClipTrue", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipFalse, "jRadioButtonSheetClipFalse", isRead);
		dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatWrl, "jRadioButtonFormatWrl", isRead);
		dialogInit.updateIni(jRadioButtonFormatDxf, "jRadioButtonFormatDxf", isRead);
		dialogInit.updateIni(jRadioButtonFormatObj, "jRadioButtonFormatObj", isRead);
		dialogInit.updateIni(jCheckBoxTxtCounter, "jCheckBoxTxtCounter", isRead);
		dialogInit.updateIni(jCheckBoxWrlRotate, "jCheckBoxWrlRotate", isRead);
		dialogInit.updateIni(jCheckBoxSection, "jCheckBoxSection", isRead);
		dialogInit.updateIni(jTextFieldSection, "jTextFieldSection", isRead);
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
		// Call before showing the dialog again so that an earlier OK is not counted.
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
	 * LEMのフォルダ
	 * @return String
	 */
	String getOpenLem() {
		return jTextFieldOpenLem.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Example: the first item, index 0, gives 1; with no selection getSelectedIndex is -1,
		// giving 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Parses the selected item text, e.g. "25000" gives 25000.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}

	/**
	 * 辺の長さは格子の対角線 の場合true
	 * @return boolean
	 */
	boolean isEdgeLength0() {
		return jRadioButtonEdgeLength0.isSelected();
	}

	/**
	 * 辺の最大長(m)
	 * @return double
	 */
	double getEdgeLength() {
		// Parsed on every call, even when isEdgeLength0 is true; checkValid requires a positive
		// number whenever OK is pressed.
		return StringUtil.parseDouble(jTextFieldEdgeLength.getText());
	}

	/**
	 * 図郭で切る の場合true
	 * @return boolean
	 */
	boolean isSheetClipTrue() {
		return jRadioButtonSheetClipTrue.isSelected();
	}

	/**
	 * TINの保存フォルダ
	 * @return String
	 */
	String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}

	/**
	 * テキスト(.txt) の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * VRML(.wrl) の場合true
	 * @return boolean
	 */
	boolean isFormatWrl() {
		return jRadioButtonFormatWrl.isSelected();
	}

	/**
	 * DXF(.dxf) の場合true
	 * @return boolean
	 */
	boolean isFormatDxf() {
		return jRadioButtonFormatDxf.isSelected();
	}

	/**
	 * OBJ(.obj) の場合true
	 * @return boolean
	 */
	boolean isFormatObj() {
		return jRadioButtonFormatObj.isSelected();
	}

	/**
	 * テキストに三角形の番号を書く の場合true
	 * @return boolean
	 */
	boolean isTxtCounter() {
		return jCheckBoxTxtCounter.isSelected();
	}

	/**
	 * VRMLを回転する の場合true
	 * @return boolean
	 */
	boolean isWrlRotate() {
		return jCheckBoxWrlRotate.isSelected();
	}

	/**
	 * 断面線を作る の場合true
	 * @return boolean
	 */
	boolean isSection() {
		return jCheckBoxSection.isSelected();
	}

	/**
	 * 断面線の分割数
	 * @return int
	 */
	int getSection() {
		// checkValid requires a positive integer here even when isSection is false.
		return StringUtil.parseInt(jTextFieldSection.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, which has already shown its warning, so the user sees
		// one message at a time. The order is input folder, edge length, save folder, section
		// count; the combo boxes are not checked.
		if (!SwingUtil.checkString(menuName, "LEMのフォルダ", jTextFieldOpenLem)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "辺の最大長(m)", jTextFieldEdgeLength)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TINの保存フォルダ", jTextFieldSaveTin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "断面線の分割数", jTextFieldSection, false)) {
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
		// Example: a parent at (100,100) sized 800x600 and a dialog of 400x300 give (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped to the screen; when the dialog is wider than the screen the outer max keeps x at
		// 0, and the same holds for y.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings before closing, so the next construction reads these
		// values back.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait; the components keep their values, so the getters still
		// work.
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
		// A null file leaves the settings and the components unchanged.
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
			// Loading replaces the current component values without validation; checkValid runs
			// only when OK is pressed.
			updateIni(true, file);
		}
	}
}
