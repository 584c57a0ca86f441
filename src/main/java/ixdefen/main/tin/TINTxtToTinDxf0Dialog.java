/*
 * Builds a modal dialog that gathers settings for turning a folder of TIN text files into DXF
 * output classified by slope. The settings are one of seven slope-class schemes, whether flat 0–2
 * degree triangles are written, an optional slope-angle range and an output folder. jbInit lays
 * out the form and sets defaults; the constructor then applies stored settings through updateIni
 * and packs the window. After the dialog closes, isOK and the getters report the choices, and
 * getSlopeAngleMinMax returns null unless the range box is ticked. OK validates, saves to the
 * default store and closes; the settings buttons read or write a chosen file.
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
 * TIN(.txt)からDXF(傾斜区分) のダイアログ
 */
class TINTxtToTinDxf0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit, to the settings-file choosers and to every validation check, and used
	 * as the title prefix.
	 */
	private String menuName;
	/**
	 * Used only to identify this dialog's settings in DialogInit.
	 */
	private String classNameAction;
	/**
	 * Provides the land frame that parents the choosers, and the land report used with a chosen
	 * settings file.
	 */
	private AppMediator appMediator;

	/**
	 * True only after a validated OK; Cancel and initialize clear it.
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
	private final JTextField jTextFieldOpen0 = new JTextField();
	private final JButton jButtonOpen0 = new JButton("選択...");
	private final JPanel jPanelOpen0 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JPanel jPanelType = new JPanel();
	/**
	 * All seven scheme radios share buttonGroupType, so at most one isType getter returns true;
	 * Type1 starts selected.
	 */
	private final JRadioButton jRadioButtonType1 = new JRadioButton("0-2, 2-8, 8-30, 30-40, 40-90度");
	private final JRadioButton jRadioButtonType2 = new JRadioButton("0-10, 10-20, 20-30, 30-45, 45-90度");
	private final JRadioButton jRadioButtonType3 = new JRadioButton("0-10, 10-15, 15-20, 20-25, 25-30, 30-35, 35-90度");
	private final JRadioButton jRadioButtonType4 = new JRadioButton("0-30, 30-35, 35-40, 40-90度");
	private final JRadioButton jRadioButtonType5 = new JRadioButton("0-2, 2-10, 10-90度");
	private final JRadioButton jRadioButtonType6 = new JRadioButton("0-2, 2-15, 15-20, 20-30, 30-45, 45-90度");
	private final JRadioButton jRadioButtonType8 = new JRadioButton("区分しない(水平・傾斜・垂直)");
	private final JCheckBox jCheckBoxWrite0002 = new JCheckBox("0-2度(平坦)の三角形も出力する");
	/**
	 * This box decides two things: whether the min and max fields are validated, and whether
	 * getSlopeAngleMinMax returns an array or null.
	 */
	private final JCheckBox jCheckBoxSlopeAngle = new JCheckBox("出力する三角形の傾斜角の範囲を指定する");
	private final JTextField jTextFieldSlopeAngleMin = new JTextField();
	private final JPanel jPanelSlopeAngleMin = new JPanel();
	private final JTextField jTextFieldSlopeAngleMax = new JTextField();
	private final JPanel jPanelSlopeAngleMax = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSave0 = new JTextField();
	private final JButton jButtonSave0 = new JButton("選択...");
	private final JPanel jPanelSave0 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TINTxtToTinDxf0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout failure is printed and construction continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after the defaults from jbInit so that stored values replace them; a null file
		// means the default store.
		updateIni(true, file);
		// Sizes the window after the values are filled; setLocationToCenter uses this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("TINTxtToTinDxf0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpen0.setLayout(new BorderLayout(0, 0));
		jPanelOpen0.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpen0.add(jTextFieldOpen0, BorderLayout.CENTER);
		jPanelOpen0.add(jButtonOpen0, BorderLayout.EAST);
		jButtonOpen0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false in the chooser's mode slot, which the TIFF dialog uses for Folder
				// mode, so a folder is picked as the label says.
				DialogOpen.selectOpenTxt(false, jTextFieldOpen0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpen0);
		jPanelCenter.add(jPanelSection0);
		// Zero rows with one column lets the grid add one row per radio.
		jPanelType.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupType.add(jRadioButtonType1);
		jPanelType.add(jRadioButtonType1);
		jRadioButtonType1.setSelected(true);
		buttonGroupType.add(jRadioButtonType2);
		jPanelType.add(jRadioButtonType2);
		buttonGroupType.add(jRadioButtonType3);
		jPanelType.add(jRadioButtonType3);
		buttonGroupType.add(jRadioButtonType4);
		jPanelType.add(jRadioButtonType4);
		buttonGroupType.add(jRadioButtonType5);
		jPanelType.add(jRadioButtonType5);
		buttonGroupType.add(jRadioButtonType6);
		jPanelType.add(jRadioButtonType6);
		buttonGroupType.add(jRadioButtonType8);
		jPanelType.add(jRadioButtonType8);
		// Flat triangles are written by default.
		jCheckBoxWrite0002.setSelected(true);
		jPanelSlopeAngleMin.setLayout(new BorderLayout(0, 0));
		jPanelSlopeAngleMin.add(new JLabel("傾斜角の最小値(度) "), BorderLayout.WEST);
		jPanelSlopeAngleMin.add(jTextFieldSlopeAngleMin, BorderLayout.CENTER);
		// Defaults of 0.0 and 90.0 span every slope from flat to vertical.
		jTextFieldSlopeAngleMin.setText("0.0");
		jPanelSlopeAngleMax.setLayout(new BorderLayout(0, 0));
		jPanelSlopeAngleMax.add(new JLabel("傾斜角の最大値(度) "), BorderLayout.WEST);
		jPanelSlopeAngleMax.add(jTextFieldSlopeAngleMax, BorderLayout.CENTER);
		jTextFieldSlopeAngleMax.setText("90.0");
		jPanelSection1.setBorder(new TitledBorder(null, "傾斜の区分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: schemes, flat-triangle box, range box, minimum, maximum.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelType);
		jPanelSection1.add(jCheckBoxWrite0002);
		jPanelSection1.add(jCheckBoxSlopeAngle);
		jPanelSection1.add(jPanelSlopeAngleMin);
		jPanelSection1.add(jPanelSlopeAngleMax);
		jPanelCenter.add(jPanelSection1);
		jPanelSave0.setLayout(new BorderLayout(0, 0));
		jPanelSave0.add(new JLabel("DXFのフォルダ "), BorderLayout.WEST);
		jPanelSave0.add(jTextFieldSave0, BorderLayout.CENTER);
		jPanelSave0.add(jButtonSave0, BorderLayout.EAST);
		jButtonSave0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output is also chosen as a folder.
				DialogSave.selectSaveDxf(false, jTextFieldSave0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSave0);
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
		// A fresh DialogInit is identified by menuName and classNameAction on every call.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Loads the store before applying values to the components.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpen0, "jTextFieldOpen0", isRead);
		// All seven radios are stored, so reading reselects the saved scheme.
		dialogInit.updateIni(jRadioButtonType1, "jRadioButtonType1", isRead);
		dialogInit.updateIni(jRadioButtonType2, "jRadioButtonType2", isRead);
		dialogInit.updateIni(jRadioButtonType3, "jRadioButtonType3", isRead);
		dialogInit.updateIni(jRadioButtonType4, "jRadioButtonType4", isRead);
		dialogInit.updateIni(jRadioButtonType5, "jRadioButtonType5", isRead);
		dialogInit.updateIni(jRadioButtonType6, "jRadioButtonType6", isRead);
		dialogInit.updateIni(jRadioButtonType8, "jRadioButtonType8", isRead);
		dialogInit.updateIni(jCheckBoxWrite0002, "jCheckBoxWrite0002", isRead);
		dialogInit.updateIni(jCheckBoxSlopeAngle, "jCheckBoxSlopeAngle", isRead);
		dialogInit.updateIni(jTextFieldSlopeAngleMin, "jTextFieldSlopeAngleMin", isRead);
		dialogInit.updateIni(jTextFieldSlopeAngleMax, "jTextFieldSlopeAngleMax", isRead);
		dialogInit.updateIni(jTextFieldSave0, "jTextFieldSave0", isRead);
		// Saves only after all components have been recorded.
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
		// Lets a reused instance start with a cleared result.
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
	String getOpen0() {
		return jTextFieldOpen0.getText();
	}

	/**
	 * 0-2, 2-8, 8-30, 30-40, 40-90度 の場合true
	 * @return boolean
	 */
	boolean isType1() {
		return jRadioButtonType1.isSelected();
	}

	/**
	 * 0-10, 10-20, 20-30, 30-45, 45-90度 の場合true
	 * @return boolean
	 */
	boolean isType2() {
		return jRadioButtonType2.isSelected();
	}

	/**
	 * 0-10, 10-15, 15-20, 20-25, 25-30, 30-35, 35-90度 の場合true
	 * @return boolean
	 */
	boolean isType3() {
		return jRadioButtonType3.isSelected();
	}

	/**
	 * 0-30, 30-35, 35-40, 40-90度 の場合true
	 * @return boolean
	 */
	boolean isType4() {
		return jRadioButtonType4.isSelected();
	}

	/**
	 * 0-2, 2-10, 10-90度 の場合true
	 * @return boolean
	 */
	boolean isType5() {
		return jRadioButtonType5.isSelected();
	}

	/**
	 * 0-2, 2-15, 15-20, 20-30, 30-45, 45-90度 の場合true
	 * @return boolean
	 */
	boolean isType6() {
		return jRadioButtonType6.isSelected();
	}

	/**
	 * 区分しない(水平・傾斜・垂直) の場合true
	 * @return boolean
	 */
	boolean isType8() {
		return jRadioButtonType8.isSelected();
	}

	/**
	 * 0-2度(平坦)の三角形も出力する の場合true
	 * @return boolean
	 */
	boolean isWrite0002() {
		return jCheckBoxWrite0002.isSelected();
	}

	/**
	 * DXFのフォルダ
	 * @return String
	 */
	String getSave0() {
		return jTextFieldSave0.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both folders are required. The range fields are checked only when the range box is
		// ticked, so leftover text in them does not block OK when no range is used.
		if (!SwingUtil.checkString(menuName, "TINファイルのフォルダ", jTextFieldOpen0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFのフォルダ", jTextFieldSave0)) {
			return false;
		}
		if (jCheckBoxSlopeAngle.isSelected()) {
			// Each bound need only parse as a number. The || stops after the first failing field,
			// so at most one warning appears.
			if (!SwingUtil.checkDouble(menuName, "傾斜角の最小値(度)", jTextFieldSlopeAngleMin)
					|| !SwingUtil.checkDouble(menuName, "傾斜角の最大値(度)", jTextFieldSlopeAngleMax)) {
				return false;
			}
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
		// Example: parent at (0,0) sized 1000x800 with the dialog 500x600 gives (250,100).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog within the screen; a dialog wider than the screen gets 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and saves nothing.
		if (!checkValid()) {
			return;
		}
		// Saves to the default store so these values come back next time.
		updateIni(false, null);
		// Set before dispose so the modal caller sees it once it resumes.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Leaves the stored settings unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes only when a file is returned.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Applies a chosen file to the form only.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 出力する三角形の傾斜角の範囲(度) {最小, 最大}。指定しない場合null
	 * @return double[]
	 */
	double[] getSlopeAngleMinMax() {
		// Returns null when the box is unticked, which marks that no range was asked for; the
		// field text is then ignored.
		if (!jCheckBoxSlopeAngle.isSelected()) {
			return null;
		}
		// Parses both fields each time it is called, minimum first. With the defaults ticked the
		// result is {0.0, 90.0}.
		return new double[] {StringUtil.parseDouble(jTextFieldSlopeAngleMin.getText()),
				StringUtil.parseDouble(jTextFieldSlopeAngleMax.getText())};
	}
}
