/*
 * Modal dialog that collects the mesh filtering settings: mesh size, the height tolerance above
 * the lowest point, whether meshes are listed, and whether the DEM points and their TIN are shown.
 * The constructor builds the components and then loads saved ini values over the built-in
 * defaults. OK validates the fields, saves them to the default ini and sets the flag that the
 * caller reads once setVisible returns; Cancel only clears that flag. The getters parse the
 * current field text on every call, so the action always reads values straight from the
 * components.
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * メッシュフィルタリング の ダイアログ
 */
class LaserFilterMeshDialog extends JDialog {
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
	private final JTextField jTextFieldMeshSize = new JTextField();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JTextField jTextFieldHeightTolerance = new JTextField();
	private final JPanel jPanelHeightTolerance = new JPanel();
	private final JCheckBox jCheckBoxListupMesh = new JCheckBox("DEM点を選んだメッシュをチェックリストに出す");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxShowDem = new JCheckBox("DEM点を表示する");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("DEMのTINを表示する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LaserFilterMeshDialog(String menuName) {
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
				DialogHelp.processHelp("LaserFilterMeshDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelMeshSize.setLayout(new BorderLayout(0, 0));
		jPanelMeshSize.add(new JLabel("メッシュの大きさ(メートル) "), BorderLayout.WEST);
		jPanelMeshSize.add(jTextFieldMeshSize, BorderLayout.CENTER);
		// Built-in default; the constructor's later updateIni call may replace it.
		jTextFieldMeshSize.setText("5.0");
		jPanelHeightTolerance.setLayout(new BorderLayout(0, 0));
		jPanelHeightTolerance.add(new JLabel("メッシュ内の最も低い点からの高さ(メートル) "), BorderLayout.WEST);
		jPanelHeightTolerance.add(jTextFieldHeightTolerance, BorderLayout.CENTER);
		jTextFieldHeightTolerance.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelMeshSize, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelHeightTolerance, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jCheckBoxListupMesh, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jCheckBoxShowDem.setSelected(true);
		jCheckBoxShowTin.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxShowDem, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxShowTin, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// When reading, the file is loaded before the fields are updated. When writing, the values
		// are taken from the fields before the file is saved. One call per key serves both
		// directions, so each key string is the same for reads and writes. A null file uses the
		// default settings file.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jTextFieldMeshSize, "jTextFieldMeshSize", isRead);
		dialogInit.updateIni(jTextFieldHeightTolerance, "jTextFieldHeightTolerance", isRead);
		dialogInit.updateIni(jCheckBoxListupMesh, "jCheckBoxListupMesh", isRead);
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
	 * メッシュの大きさ(メートル)
	 * @return double
	 */
	double getMeshSize() {
		// Parsed again from the current text on each call. OK has already checked it as a positive
		// number, which keeps the filter's divisions by mesh size away from zero.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}

	/**
	 * メッシュ内の最も低い点からの高さ(メートル)
	 * @return double
	 */
	double getHeightTolerance() {
		return StringUtil.parseDouble(jTextFieldHeightTolerance.getText());
	}

	/**
	 * DEM点を選んだメッシュをチェックリストに出す の場合true
	 * @return boolean
	 */
	boolean isListupMesh() {
		return jCheckBoxListupMesh.isSelected();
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
		// Stops at the first invalid field, so each click shows at most one warning.
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュの大きさ(メートル)", jTextFieldMeshSize)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "メッシュ内の最も低い点からの高さ(メートル)", jTextFieldHeightTolerance)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so pack must have run before this is called.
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
		if (file != null) {
			// Loads the chosen file into the fields without validating the values or closing the
			// dialog.
			updateIni(true, file);
		}
	}

	/**
	 * 設定をレポートします
	 * @param reportable 報告先
	 */
	void report(Reportable reportable) {
		// Reports only the two numeric settings; the three checkboxes are not included.
		reportable.report(Reportable.REPORT, "メッシュの大きさ(メートル) = " + getMeshSize());
		reportable.report(Reportable.REPORT, "メッシュ内の最も低い点からの高さ(メートル) = " + getHeightTolerance());
	}
}
