/*
 * Modal dialog that collects the roller filtering settings: up to five roller diameters, rolling
 * from above as well, an optional DXF of areas per diameter, removal of DEM points above a cone
 * with its elevation angle, and the display options. The constructor builds the components and
 * then loads saved ini values over the defaults. OK validates the numbers, saves them to the
 * default ini and sets the flag that a caller reads after the modal setVisible returns; Cancel
 * only clears it. Getters read or parse the current state of the components on every call, and
 * report writes the settings for a run to a report sink.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 開いているファイルのフィルタリング(ローラー法) の ダイアログ
 */
class LaserFilterRoller1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the dialog title, as the ini section name and as the title of validation warnings.
	 */
	private String menuName;

	/**
	 * Set only by a validated OK; initialize and Cancel both clear it.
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
	private final JTextField jTextFieldDiameterSide0 = new JTextField();
	private final JPanel jPanelDiameterSide0 = new JPanel();
	private final JTextField jTextFieldDiameterSide1 = new JTextField();
	private final JPanel jPanelDiameterSide1 = new JPanel();
	private final JTextField jTextFieldDiameterSide2 = new JTextField();
	private final JPanel jPanelDiameterSide2 = new JPanel();
	private final JTextField jTextFieldDiameterSide3 = new JTextField();
	private final JPanel jPanelDiameterSide3 = new JPanel();
	private final JTextField jTextFieldDiameterSide4 = new JTextField();
	private final JPanel jPanelDiameterSide4 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxDemAndDsm = new JCheckBox("上からもローラーを転がし、両方から接した点をDEMにする");
	private final JTextField jTextFieldDxfOpen = new JTextField();
	private final JButton jButtonDxfOpen = new JButton("選択...");
	private final JPanel jPanelDxfOpen = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSharpCone = new JCheckBox("円錐より上のDEM点を除く");
	private final JTextField jTextFieldElevationAngleDegree = new JTextField();
	private final JPanel jPanelElevationAngleDegree = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxShowDem = new JCheckBox("DEM点を表示する");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("DEMのTINを表示する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LaserFilterRoller1Dialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit, because reading pushes saved values into the fields and replaces
		// the defaults that jbInit set.
		updateIni(true, null);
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
				DialogHelp.processHelp("LaserFilterRoller1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelDiameterSide0.setLayout(new BorderLayout(0, 0));
		jPanelDiameterSide0.add(new JLabel("直径1 "), BorderLayout.WEST);
		jPanelDiameterSide0.add(jTextFieldDiameterSide0, BorderLayout.CENTER);
		// The five diameter fields start at 1, 2, 4, 8 and 16; the constructor's later updateIni
		// call may replace them.
		jTextFieldDiameterSide0.setText("1");
		jPanelDiameterSide1.setLayout(new BorderLayout(0, 0));
		jPanelDiameterSide1.add(new JLabel("直径2 "), BorderLayout.WEST);
		jPanelDiameterSide1.add(jTextFieldDiameterSide1, BorderLayout.CENTER);
		jTextFieldDiameterSide1.setText("2");
		jPanelDiameterSide2.setLayout(new BorderLayout(0, 0));
		jPanelDiameterSide2.add(new JLabel("直径3 "), BorderLayout.WEST);
		jPanelDiameterSide2.add(jTextFieldDiameterSide2, BorderLayout.CENTER);
		jTextFieldDiameterSide2.setText("4");
		jPanelDiameterSide3.setLayout(new BorderLayout(0, 0));
		jPanelDiameterSide3.add(new JLabel("直径4 "), BorderLayout.WEST);
		jPanelDiameterSide3.add(jTextFieldDiameterSide3, BorderLayout.CENTER);
		jTextFieldDiameterSide3.setText("8");
		jPanelDiameterSide4.setLayout(new BorderLayout(0, 0));
		jPanelDiameterSide4.add(new JLabel("直径5 "), BorderLayout.WEST);
		jPanelDiameterSide4.add(jTextFieldDiameterSide4, BorderLayout.CENTER);
		jTextFieldDiameterSide4.setText("16");
		jPanelSection0.setBorder(new TitledBorder(null, "ローラーの直径(メートル 1,2,4,8,16,32,64 のいずれか、0は使わない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelDiameterSide0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelDiameterSide1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelDiameterSide2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelDiameterSide3, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelDiameterSide4, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelDxfOpen.setLayout(new BorderLayout(0, 0));
		jPanelDxfOpen.add(new JLabel("直径別の範囲指定のDXF (空欄は全体) "), BorderLayout.WEST);
		jPanelDxfOpen.add(jTextFieldDxfOpen, BorderLayout.CENTER);
		jPanelDxfOpen.add(jButtonDxfOpen, BorderLayout.EAST);
		// The select button passes the path field and this dialog to DialogOpen.selectOpenDxf. The
		// field's text is what getDxfOpen returns and what the ini stores.
		jButtonDxfOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldDxfOpen, 0, LaserFilterRoller1Dialog.this);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "ローラー", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxDemAndDsm, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelDxfOpen, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelElevationAngleDegree.setLayout(new BorderLayout(0, 0));
		jPanelElevationAngleDegree.add(new JLabel("円錐の仰角(度) "), BorderLayout.WEST);
		jPanelElevationAngleDegree.add(jTextFieldElevationAngleDegree, BorderLayout.CENTER);
		// Default angle; OK requires a positive number in this field.
		jTextFieldElevationAngleDegree.setText("60.0");
		jPanelSection2.setBorder(new TitledBorder(null, "とがった点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxSharpCone, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelElevationAngleDegree, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jCheckBoxShowDem.setSelected(true);
		jCheckBoxShowTin.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxShowDem, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxShowTin, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// When reading, the file is loaded before the fields are updated. When writing, the values
		// are taken from the fields before the file is saved. A null file uses the default
		// settings file.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each key repeats its field's name and serves both reading and writing; a renamed key
		// would no longer match values saved under the old name.
		dialogInit.updateIni(jTextFieldDiameterSide0, "jTextFieldDiameterSide0", isRead);
		dialogInit.updateIni(jTextFieldDiameterSide1, "jTextFieldDiameterSide1", isRead);
		dialogInit.updateIni(jTextFieldDiameterSide2, "jTextFieldDiameterSide2", isRead);
		dialogInit.updateIni(jTextFieldDiameterSide3, "jTextFieldDiameterSide3", isRead);
		dialogInit.updateIni(jTextFieldDiameterSide4, "jTextFieldDiameterSide4", isRead);
		dialogInit.updateIni(jCheckBoxDemAndDsm, "jCheckBoxDemAndDsm", isRead);
		dialogInit.updateIni(jTextFieldDxfOpen, "jTextFieldDxfOpen", isRead);
		dialogInit.updateIni(jCheckBoxSharpCone, "jCheckBoxSharpCone", isRead);
		dialogInit.updateIni(jTextFieldElevationAngleDegree, "jTextFieldElevationAngleDegree", isRead);
		dialogInit.updateIni(jCheckBoxShowDem, "jCheckBoxShowDem", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Called before each showing so that an earlier OK does not carry over to the next run.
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
	 * 上からもローラーを転がし、両方から接した点をDEMにする の場合true
	 * @return boolean
	 */
	boolean isDemAndDsm() {
		return jCheckBoxDemAndDsm.isSelected();
	}

	/**
	 * 直径別の範囲指定のDXF (空欄は全体)
	 * @return String
	 */
	String getDxfOpen() {
		// Returns the raw text, which may be empty; the field's label gives an empty value the
		// meaning of the whole area.
		return jTextFieldDxfOpen.getText();
	}

	/**
	 * 円錐より上のDEM点を除く の場合true
	 * @return boolean
	 */
	boolean isSharpCone() {
		return jCheckBoxSharpCone.isSelected();
	}

	/**
	 * 円錐の仰角(度)
	 * @return double
	 */
	double getElevationAngleDegree() {
		// Parsed again from the current text on each call; OK has already checked it as a positive
		// number.
		return StringUtil.parseDouble(jTextFieldElevationAngleDegree.getText());
	}

	/**
	 * DEM点を表示する の場合true
	 * @return boolean
	 */
	boolean isShowDem() {
		return jCheckBoxShowDem.isSelected();
	}

	/**
	 * DEMのTINを表示する の場合true
	 * @return boolean
	 */
	boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Each diameter only has to parse as a number, and the elevation angle has to be positive.
		// The first failing field shows its warning and ends the check, so each click gives at
		// most one warning.
		if (!SwingUtil.checkDouble(menuName, "直径1", jTextFieldDiameterSide0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "直径2", jTextFieldDiameterSide1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "直径3", jTextFieldDiameterSide2)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "直径4", jTextFieldDiameterSide3)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "直径5", jTextFieldDiameterSide4)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "円錐の仰角(度)", jTextFieldElevationAngleDegree)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so pack must have run first.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100,50) sized 800x600 and a dialog of 400x300 give (300,200).
		// Clamping keeps the dialog on screen; a dialog wider than the screen makes min negative,
		// and max then pins it to 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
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
		// Saves only after validation, so invalid text never reaches the default ini.
		updateIni(false, null);
		// Set before dispose so the flag is ready when the caller's modal setVisible call returns.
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
		File file = DialogInit.getFileSave(menuName, this);
		// If no file is chosen (null), nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loads the chosen file into the fields without validating the values or closing the
		// dialog.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * ローラーの直径
	 * @param index 0から4
	 * @return double (0は使わない)
	 */
	double getDiameterSide(int index) {
		// The array is rebuilt in field order on every call, so index 0 reads the first diameter
		// field and index 4 the fifth. An index outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException. With the defaults, index 2 reads the field holding "4".
		JTextField[] jTextFields = {jTextFieldDiameterSide0, jTextFieldDiameterSide1, jTextFieldDiameterSide2,
			jTextFieldDiameterSide3, jTextFieldDiameterSide4};
		return StringUtil.parseDouble(jTextFields[index].getText());
	}

	/**
	 * 設定をレポートします
	 * @param reportable 報告先
	 */
	void report(Reportable reportable) {
		// Writes all five diameters on one line in index order, then the roller, DXF and cone
		// settings; the two display checkboxes are left out.
		reportable.report(Reportable.REPORT, "ローラーの直径 = " + getDiameterSide(0) + ", " + getDiameterSide(1) + ", " + getDiameterSide(2) + ", " + getDiameterSide(3) + ", " + getDiameterSide(4));
		reportable.report(Reportable.REPORT, "上からもローラーを転がす = " + isDemAndDsm());
		reportable.report(Reportable.REPORT, "範囲指定のDXF = " + getDxfOpen());
		reportable.report(Reportable.REPORT, "円錐より上のDEM点を除く = " + isSharpCone() + " 仰角(度) = " + getElevationAngleDegree());
	}
}
