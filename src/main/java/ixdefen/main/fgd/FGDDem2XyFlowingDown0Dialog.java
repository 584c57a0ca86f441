/*
 * Collects the settings for a downhill-flow run over a folder of elevation-model XML: the folder,
 * the mesh size, the plane rectangular coordinate system number, and the final point's X, Y and
 * elevation. The constructor builds the modal form, loads the last saved settings over the
 * built-in defaults, and then sizes the window. After the dialog closes, isOK tells whether the
 * values passed validation and were accepted. The save and open buttons write or read the same
 * controls against a file the user picks.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 基盤地図情報の数値標高モデルから流域 の ダイアログ
 */
class FGDDem2XyFlowingDown0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used in three places: the window title, the name given to DialogInit for the settings store,
	 * and the title argument of every validation warning.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk, after validation and the default save have succeeded.
	 * Cancel and initialize set it false.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final ButtonGroup buttonGroupMeshSize = new ButtonGroup();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JRadioButton jRadioButtonMeshSize05 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize10 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFinalCoordX = new JTextField(10);
	private final JPanel jPanelFinalCoordX = new JPanel();
	private final JTextField jTextFieldFinalCoordY = new JTextField(10);
	private final JPanel jPanelFinalCoordY = new JPanel();
	private final JTextField jTextFieldFinalCoordZ = new JTextField(10);
	private final JPanel jPanelFinalCoordZ = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyFlowingDown0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Any exception from building the form is printed and swallowed. The dialog is still
		// created, possibly with missing controls.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the coordinate-system combo box already holds its items and the
		// defaults are in place. Saved values then overwrite those defaults.
		updateIni(true, null);
		// Packing after loading lets the preferred size take the restored text into account.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or cancel calls
		// dispose.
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
				// The help key is this class's simple name written as a string.
				DialogHelp.processHelp("FGDDem2XyFlowingDown0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報の数値標高モデル(XML)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jPanelMeshSize.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshSize.add(new JLabel("入力ファイルのメッシュ"));
		buttonGroupMeshSize.add(jRadioButtonMeshSize05);
		jPanelMeshSize.add(jRadioButtonMeshSize05);
		// The default mesh is 5 m. The button group keeps only one of the two selected, so
		// isMeshSize05 returning false means 10 m.
		jRadioButtonMeshSize05.setSelected(true);
		buttonGroupMeshSize.add(jRadioButtonMeshSize10);
		jPanelMeshSize.add(jRadioButtonMeshSize10);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count matches the three panels added below. A fourth panel would make GridLayout
		// add a second column rather than a row.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelMeshSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelFinalCoordX.setLayout(new BorderLayout(0, 0));
		jPanelFinalCoordX.add(new JLabel("X(東西) "), BorderLayout.WEST);
		jPanelFinalCoordX.add(jTextFieldFinalCoordX, BorderLayout.CENTER);
		// These 0.0 defaults last only until updateIni in the constructor restores saved values.
		jTextFieldFinalCoordX.setText("0.0");
		jPanelFinalCoordY.setLayout(new BorderLayout(0, 0));
		jPanelFinalCoordY.add(new JLabel("Y(南北) "), BorderLayout.WEST);
		jPanelFinalCoordY.add(jTextFieldFinalCoordY, BorderLayout.CENTER);
		jTextFieldFinalCoordY.setText("0.0");
		jPanelFinalCoordZ.setLayout(new BorderLayout(0, 0));
		jPanelFinalCoordZ.add(new JLabel("標高 "), BorderLayout.WEST);
		jPanelFinalCoordZ.add(jTextFieldFinalCoordZ, BorderLayout.CENTER);
		jTextFieldFinalCoordZ.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "流下の最終ポイント(平面直角座標系)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelFinalCoordX);
		jPanelSection1.add(jPanelFinalCoordY);
		jPanelSection1.add(jPanelFinalCoordZ);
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
		// A fresh DialogInit is made on each call, so nothing is carried between reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the stored values are loaded first so the per-control calls below can copy them
		// into the controls. A null file means the default store named by menuName.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same control and name pairs serve both directions, so a value written under a name
		// is the one read back under it. Both mesh buttons are stored so the group's choice can be
		// restored.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize05, "jRadioButtonMeshSize05", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize10, "jRadioButtonMeshSize10", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldFinalCoordX, "jTextFieldFinalCoordX", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordY, "jTextFieldFinalCoordY", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordZ, "jTextFieldFinalCoordZ", isRead);
		// On write, saving comes last, after every control's value has been handed to dialogInit.
		// An explicit file is written with appMediator's report.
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
		// Clears the accepted flag so that an earlier OK is not taken as the result of the next
		// showing.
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
	 * 基盤地図情報の数値標高モデル(XML)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize05() {
		return jRadioButtonMeshSize05.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Combo box positions start at 0 while the returned number starts at 1: index 0 gives 1,
		// index 8 gives 9. With no selection, getSelectedIndex is -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * X(東西)
	 * @return double
	 */
	double getFinalCoordX() {
		// On an accepted OK, checkValid has already confirmed this text as a double.
		return StringUtil.parseDouble(jTextFieldFinalCoordX.getText());
	}

	/**
	 * Y(南北)
	 * @return double
	 */
	double getFinalCoordY() {
		return StringUtil.parseDouble(jTextFieldFinalCoordY.getText());
	}

	/**
	 * 標高
	 * @return double
	 */
	double getFinalCoordZ() {
		return StringUtil.parseDouble(jTextFieldFinalCoordZ.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, which has already shown its warning. The user
		// therefore sees one message per OK press, in this field order.
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "X(東西)", jTextFieldFinalCoordX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Y(南北)", jTextFieldFinalCoordY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高", jTextFieldFinalCoordZ)) {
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
		// Offsets the parent's corner by half the size difference. Example: a parent at (100, 50)
		// sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right edge on screen first, then the left. On a 1920-wide screen, a 400-wide
		// dialog at x 1700 moves to 1520, and a dialog wider than the screen is pinned at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and leaves both the saved settings and isOK
		// untouched.
		if (!checkValid()) {
			return;
		}
		// Only an accepted OK stores the values as the defaults that the next construction loads.
		// Cancel never saves.
		updateIni(false, null);
		// The flag is set before dispose so it is ready when the modal show returns control to the
		// caller.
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
		// A null result means the chooser gave no file, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites the controls. It changes neither isOK nor the default
		// settings, which are saved only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
