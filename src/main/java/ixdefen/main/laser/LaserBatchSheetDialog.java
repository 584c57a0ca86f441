/*
 * Collects the settings for a batch run over per-sheet point files: an input folder, a map
 * information level, an outward offset, a choice between filtering and taking all points as DEM
 * points, a DEM output folder, and TIN and contour output options. The constructor builds the
 * widgets and then loads the last saved settings through DialogInit under menuName, so stored
 * values replace the defaults typed in jbInit. The dialog is modal. OK validates the fields,
 * writes them back to the same settings, sets isOK and closes, and the caller then reads the typed
 * getters. The save and open buttons copy the same set of fields to or from a file the user picks.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * 図郭別DEM保存 の ダイアログ
 */
class LaserBatchSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to every DialogInit and as the title passed to
	 * the SwingUtil checks, so settings saved under one menuName are not read back under another.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the folder choosers and the report object used when a
	 * user-chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk, after validation and saving succeed; cancel and
	 * initialize clear it. The window's own close control does not touch it, so after such a close
	 * it still holds whatever initialize or the last button left.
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
	private final JTextField jTextFieldOpen = new JTextField();
	private final JButton jButtonOpen = new JButton("選択...");
	private final JPanel jPanelOpen = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JTextField jTextFieldOffset = new JTextField();
	private final JPanel jPanelOffset = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessFiltering = new JRadioButton("フィルタリングしてDEM点を選ぶ");
	private final JRadioButton jRadioButtonProcessAllDem = new JRadioButton("フィルタリングせず全点をDEM点とする");
	private final JTextField jTextFieldSaveDem = new JTextField();
	private final JButton jButtonSaveDem = new JButton("選択...");
	private final JPanel jPanelSaveDem = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSaveTin = new JCheckBox("TIN(.txt)を保存する");
	private final JTextField jTextFieldSideLength = new JTextField();
	private final JPanel jPanelSideLength = new JPanel();
	private final JTextField jTextFieldSaveTin = new JTextField();
	private final JButton jButtonSaveTin = new JButton("選択...");
	private final JPanel jPanelSaveTin = new JPanel();
	private final JCheckBox jCheckBoxSaveContour = new JCheckBox("等高線(.dxf .shp)を保存する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserBatchSheetDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building the layout is printed and swallowed, so construction still
		// finishes and the settings are still loaded.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading runs after jbInit so that saved values overwrite hard-coded defaults such as the
		// "10.0" offset and the 2500 selection. pack comes last so the window is sized to the
		// final content.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until a handler calls
		// dispose, which is why isOK and the getters can be read right after showing it.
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
				// The help key is a literal string, so it does not follow a rename of the class.
				DialogHelp.processHelp("LaserBatchSheetDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The Y_AXIS BoxLayout stacks the three titled sections from top to bottom in the order
		// they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpen.setLayout(new BorderLayout(0, 0));
		jPanelOpen.add(new JLabel("オリジナルデータ(図郭名.sim)のフォルダ "), BorderLayout.WEST);
		jPanelOpen.add(jTextFieldOpen, BorderLayout.CENTER);
		jPanelOpen.add(jButtonOpen, BorderLayout.EAST);
		jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(false, jTextFieldOpen, appMediator.getLandFrame());
			}
		});
		// GridLayout(1, 0) gives one row with as many equal-width columns as there are components,
		// so the label and the three radio buttons share the width evenly.
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the starting choice and also the value getMapLevel falls back to.
		jRadioButtonMapLevel02500.setSelected(true);
		// Index 0 places the label before the radio buttons, even though it is added after them.
		jPanelMapLevel.add(new JLabel("地図情報レベル "), 0);
		jPanelOffset.setLayout(new BorderLayout(0, 0));
		jPanelOffset.add(new JLabel("図郭から外側へ広げる距離(メートル) "), BorderLayout.WEST);
		jPanelOffset.add(jTextFieldOffset, BorderLayout.CENTER);
		jTextFieldOffset.setText("10.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each row sits in column 0 with weightx 1.0 and horizontal fill, so the rows stretch to
		// the dialog's width; the row numbers 0 to 2 fix the vertical order.
		jPanelSection0.add(jPanelOpen, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelMapLevel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOffset, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessFiltering);
		jPanelProcess.add(jRadioButtonProcessFiltering);
		jRadioButtonProcessFiltering.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessAllDem);
		jPanelProcess.add(jRadioButtonProcessAllDem);
		jPanelSaveDem.setLayout(new BorderLayout(0, 0));
		jPanelSaveDem.add(new JLabel("DEM点(.sim)の出力フォルダ "), BorderLayout.WEST);
		jPanelSaveDem.add(jTextFieldSaveDem, BorderLayout.CENTER);
		jPanelSaveDem.add(jButtonSaveDem, BorderLayout.EAST);
		jButtonSaveDem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(false, jTextFieldSaveDem, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "フィルタリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelProcess, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelSaveDem, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		// TIN saving starts checked. The side-length and TIN folder fields stay editable either
		// way, because no listener ties them to the check box.
		jCheckBoxSaveTin.setSelected(true);
		jPanelSideLength.setLayout(new BorderLayout(0, 0));
		jPanelSideLength.add(new JLabel("除く三角形の辺の長さ(メートル) "), BorderLayout.WEST);
		jPanelSideLength.add(jTextFieldSideLength, BorderLayout.CENTER);
		jTextFieldSideLength.setText("10.0");
		jPanelSaveTin.setLayout(new BorderLayout(0, 0));
		jPanelSaveTin.add(new JLabel("TIN(.txt)の出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
		jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
		jButtonSaveTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTin, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxSaveTin, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSideLength, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveTin, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxSaveContour, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit is made on every call, so nothing is carried between calls except
		// through the settings files.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the per-widget calls so they have values to push
		// into the widgets; when writing, the calls collect widget values first and the save
		// follows them.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals its field name. Renaming a key leaves previously saved values unread,
		// and a new widget is only persisted once it gets a line here. The three map-level buttons
		// are stored as separate entries, not as one level number.
		dialogInit.updateIni(jTextFieldOpen, "jTextFieldOpen", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
		dialogInit.updateIni(jRadioButtonProcessFiltering, "jRadioButtonProcessFiltering", isRead);
		dialogInit.updateIni(jRadioButtonProcessAllDem, "jRadioButtonProcessAllDem", isRead);
		dialogInit.updateIni(jTextFieldSaveDem, "jTextFieldSaveDem", isRead);
		dialogInit.updateIni(jCheckBoxSaveTin, "jCheckBoxSaveTin", isRead);
		dialogInit.updateIni(jTextFieldSideLength, "jTextFieldSideLength", isRead);
		dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", isRead);
		dialogInit.updateIni(jCheckBoxSaveContour, "jCheckBoxSaveContour", isRead);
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
		// Resets only the OK flag before a reused instance is shown again; the fields keep what
		// they last held.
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
	 * オリジナルデータ(図郭名.sim)のフォルダ
	 * @return String
	 */
	String getOpen() {
		return jTextFieldOpen.getText();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// The buttons are tested in the order 500, 1000, 2500; the ButtonGroup allows at most one
		// to be selected, so choosing "1000" returns 1000.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		// Reached only when no button in the group is selected, and it returns the same 2500 that
		// jbInit selects by default.
		return 2500;
	}

	/**
	 * 図郭から外側へ広げる距離(メートル)
	 * @return double
	 */
	double getOffset() {
		// The text is parsed when this getter is called, not when OK is pressed; once isOK is
		// true, checkValid has already accepted this field with checkDouble.
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	/**
	 * フィルタリングしてDEM点を選ぶ の場合true
	 * @return boolean
	 */
	boolean isProcessFiltering() {
		// Both process buttons share one group, so at most one of this getter and isProcessAllDem
		// returns true; jbInit selects filtering.
		return jRadioButtonProcessFiltering.isSelected();
	}

	/**
	 * フィルタリングせず全点をDEM点とする の場合true
	 * @return boolean
	 */
	boolean isProcessAllDem() {
		return jRadioButtonProcessAllDem.isSelected();
	}

	/**
	 * DEM点(.sim)の出力フォルダ
	 * @return String
	 */
	String getSaveDem() {
		return jTextFieldSaveDem.getText();
	}

	/**
	 * TIN(.txt)を保存する の場合true
	 * @return boolean
	 */
	boolean isSaveTin() {
		return jCheckBoxSaveTin.isSelected();
	}

	/**
	 * 除く三角形の辺の長さ(メートル)
	 * @return double
	 */
	double getSideLength() {
		// Accepted by checkPositiveDouble in checkValid before OK can succeed.
		return StringUtil.parseDouble(jTextFieldSideLength.getText());
	}

	/**
	 * TIN(.txt)の出力フォルダ
	 * @return String
	 */
	String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}

	/**
	 * 等高線(.dxf .shp)を保存する の場合true
	 * @return boolean
	 */
	boolean isSaveContour() {
		return jCheckBoxSaveContour.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure, so the user sees one warning at a time, in field
		// order. Only the input folder, the offset and the side length are checked here; the
		// output folders and check boxes pass through as they are.
		if (!SwingUtil.checkString(menuName, "オリジナルデータ(図郭名.sim)のフォルダ", jTextFieldOpen)) {
			return false;
		}
		// The offset goes through checkDouble, while the side length below goes through
		// checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "図郭から外側へ広げる距離(メートル)", jTextFieldOffset)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "除く三角形の辺の長さ(メートル)", jTextFieldSideLength)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so pack (run in the constructor) must come first. parent
		// must be non-null. Example: a parent at (100, 50) sized 800x600 and a 400x300 dialog give
		// (100 + 200, 50 + 150) = (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen. With a 400-wide dialog on a 1920-wide screen, x =
		// 1700 becomes min(1700, 1520) = 1520. A negative x becomes 0, and if the dialog is wider
		// than the screen, min goes negative and max lifts it to 0 so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved; the warning itself comes
		// from the SwingUtil check that failed.
		if (!checkValid()) {
			return;
		}
		// Saving comes before setting the flag and disposing, so the accepted values become the
		// starting values the next time a dialog is constructed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel. Edits remain in this instance's fields, but a newly
		// constructed dialog reloads the last accepted values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result means the user picked no file; the dialog stays open and isOK is left
		// unchanged.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values replace the current entries. They reach the default settings only if OK is
		// pressed afterwards.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
