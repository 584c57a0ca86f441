/*
 * Modal Swing dialog that gathers the settings for creating sheet polygon shapes: an input folder
 * of shapefiles, a plane rectangular coordinate system number, a map information level with two
 * subdivided variants, a polygon test option and an output shapefile. Construction builds the
 * components in jbInit, then loads the last saved values from the default settings through
 * updateIni. OK checks that both paths are filled, saves the values back, sets isOK and disposes
 * the dialog, after which the caller reads isOK() and the getters. The six level radio buttons are
 * read together by getMapLevel, getMapLevel1000Four and getMapLevel2500Four, which split one
 * choice into a base level and a subdivision flag.
 */
package ixdefen.main.shp;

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
 * 図郭のシェープ作成 の ダイアログ (データのある図郭のポリゴンを作る)
 */
class SHPToSheetShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Menu name used as the title, as the DialogInit key and for the file choosers and validation
	 * calls.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read by isOK(); only processButtonOk sets it to true, while processButtonCancel
	 * and initialize clear it.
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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit; getCoordNumber turns the
	 * selected index into the number.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * Six mutually exclusive choices in buttonGroupMapLevel; adding or removing one means updating
	 * getMapLevel, the two Four getters and the key list in updateIni together.
	 */
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel01000Four = new JRadioButton("5000を16分割");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500を4分割");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	/**
	 * Its state is stored by updateIni and returned by isPolygonSmall, without any other handling
	 * in this dialog.
	 */
	private final JCheckBox jCheckBoxPolygonSmall = new JCheckBox("図郭より大きいポリゴンは図郭の中心が含まれるかで調べる");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPToSheetShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception from jbInit is only printed, so construction still loads settings and
			// packs whatever components were built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Always loads from the default settings, since this constructor takes no ini file; it
		// runs after jbInit so stored values replace the defaults set there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller's setVisible(true) blocks until an OK or Cancel handler disposes the
		// dialog, and isOK() can be checked right after.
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
				DialogHelp.processHelp("SHPToSheetShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is fixed to false, unlike the outline dialog where it follows
				// a radio button, matching the input-folder label.
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelOpenShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000Four);
		jPanelMapLevel.add(jRadioButtonMapLevel01000Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// Default level for a fresh setup; a stored radio state loaded in the constructor replaces
		// it.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		// Inserted at index 0 after the six buttons, so the label comes first in the single
		// GridLayout row.
		jPanelMapLevel.add(new JLabel("地図情報レベル "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelCoordNumber, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMapLevel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxPolygonSmall, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("図郭のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fixed to true here, matching the label that asks for a single output shapefile
				// rather than a folder.
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit on every call, keyed by menuName alone; the dialog keeps no settings
		// object between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading and writing share this list, so each key string must stay paired with its
		// component; all six level buttons are stored so the selected one is restored.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000Four, "jRadioButtonMapLevel01000Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jCheckBoxPolygonSmall, "jCheckBoxPolygonSmall", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
	 * シェープファイルの入力フォルダ
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordNumber() {
		// Index plus one: the first item gives 1 and the fifth gives 5, so the result depends on
		// the item order set by initializeComboBoxCoordSystemNumber; with no selection
		// getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 5000を16分割 の場合true
	 * @return boolean
	 */
	boolean getMapLevel1000Four() {
		// Needed beside getMapLevel: the 5000を16分割 choice also makes getMapLevel return 1000, and
		// only this flag tells it apart from plain 1000.
		return jRadioButtonMapLevel01000Four.isSelected();
	}

	/**
	 * 2500を4分割 の場合true
	 * @return boolean
	 */
	boolean getMapLevel2500Four() {
		// The 2500を4分割 choice makes getMapLevel return 2500, so this flag is the only way to tell
		// it from plain 2500.
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * 図郭より大きいポリゴンは図郭の中心が含まれるかで調べる の場合true
	 * @return boolean
	 */
	boolean isPolygonSmall() {
		return jCheckBoxPolygonSmall.isSelected();
	}

	/**
	 * 図郭のポリゴンのシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first empty field, so at most one warning appears per OK press.
		if (!SwingUtil.checkString(menuName, "シェープファイルの入力フォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭のポリゴンのシェープファイル", jTextFieldSaveShp)) {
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
		// Centers over the parent: parent at (100, 50) sized 800x600 with a 400x300 dialog moves
		// by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: with a 1920x1080 screen a centered x of 1900 for a 400-wide dialog
		// becomes 1520, and a negative value becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is unchanged, so the user can correct the
		// field and retry.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings so the next construction starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written on cancel, so the default settings keep their previous values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser leaves the components and all settings files untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the components at once but reach the default settings only if OK
		// is pressed afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 地図情報レベル (分割の場合は元のレベル)
	 * @return int
	 */
	int getMapLevel() {
		// Checks run in order: 500 gives 500, plain 1000 and 5000を16分割 both give 1000, and 5000
		// gives 5000.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected() || jRadioButtonMapLevel01000Four.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		// Reached for 2500, for 2500を4分割, and also when no button is selected.
		return 2500;
	}
}
