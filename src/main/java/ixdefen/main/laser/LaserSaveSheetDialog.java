/*
 * Collects, in a modal dialog, the settings for writing the original point data into one file per
 * map sheet. These cover the input folder and its column layout, and a plane rectangular
 * coordinate system number for latitude/longitude rows. They also cover the map information level
 * with an option to add attribute names to file names, an optional Z correction, removal of points
 * above TIN0 as clouds, and the output folder. The constructor builds the components, restores the
 * menu's saved values over the defaults, and packs. initialize(hasMapTin) decides whether the
 * cloud option can be used and clears isOK. OK validates the text fields, saves the settings, sets
 * isOK and disposes, after which the getters parse the fields.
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
 * オリジナルデータから図郭別ファイル作成 の ダイアログ
 */
class LaserSaveSheetDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the key handed to DialogInit, and as the caption of every
	 * validation warning.
	 */
	private String menuName;
	/**
	 * Supplies the land frame for the folder choosers, and the land report used when a chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read through isOK(). Only processButtonOk sets it, after validation passes;
	 * Cancel and initialize clear it.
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
	private final JTextField jTextFieldFolderOpen = new JTextField();
	private final JButton jButtonFolderOpen = new JButton("選択...");
	private final JPanel jPanelFolderOpen = new JPanel();
	/**
	 * Holds five column layouts, including latitude, longitude, height and point name. Selecting
	 * one deselects the rest, and comma-separated X,Y,Z is the default.
	 */
	private final ButtonGroup buttonGroupTxtType = new ButtonGroup();
	private final JPanel jPanelTxtType = new JPanel();
	private final JRadioButton jRadioButtonTxtType123Camma = new JRadioButton("X,Y,Z (カンマ区切り)");
	private final JRadioButton jRadioButtonTxtType123Space = new JRadioButton("X Y Z (空白区切り)");
	private final JRadioButton jRadioButtonTxtType234Camma = new JRadioButton("点名,X,Y,Z");
	private final JRadioButton jRadioButtonTxtType345Camma = new JRadioButton("点名,コード,X,Y,Z");
	private final JRadioButton jRadioButtonTxtTypeBLZP = new JRadioButton("緯度,経度,標高,点名");
	/**
	 * Kept as text until getCoordNumber parses it. checkValid requires a positive integer here.
	 */
	private final JTextField jTextFieldCoordNumber = new JTextField();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Holds the three map information levels as one choice. 1/2500 is selected by default in
	 * jbInit.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel0500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonMapLevel1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonMapLevel2500 = new JRadioButton("1/2500");
	private final JCheckBox jCheckBoxAttributeName = new JCheckBox("ファイル名に属性名を付ける");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxRevision = new JCheckBox("Z値を補正する");
	private final JTextField jTextFieldRevisionZ = new JTextField();
	private final JPanel jPanelRevisionZ = new JPanel();
	/**
	 * initialize enables or disables this box according to whether TIN0 exists, and unticks it
	 * when there is none.
	 */
	private final JCheckBox jCheckBoxCloud = new JCheckBox("TIN0より上の点を雲とみなして除く");
	/**
	 * Gives the height above TIN0 used together with jCheckBoxCloud. It must be a positive number
	 * to pass checkValid.
	 */
	private final JTextField jTextFieldDifference = new JTextField();
	private final JPanel jPanelDifference = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldFolderSave = new JTextField();
	private final JButton jButtonFolderSave = new JButton("選択...");
	private final JPanel jPanelFolderSave = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserSaveSheetDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is only printed, and construction still goes on to restore settings and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved values replace the defaults set there: coordinate number
		// 9, Z correction 0.0, height 10.0, comma X,Y,Z and 1/2500. pack then sizes the window to
		// the filled-in components.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, a caller's setVisible(true) blocks until OK or Cancel
		// disposes it.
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
				DialogHelp.processHelp("LaserSaveSheetDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpen.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpen.add(new JLabel("オリジナルデータのフォルダ "), BorderLayout.WEST);
		jPanelFolderOpen.add(jTextFieldFolderOpen, BorderLayout.CENTER);
		jPanelFolderOpen.add(jButtonFolderOpen, BorderLayout.EAST);
		jButtonFolderOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills the input folder field from a chooser owned by the land frame.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpen, appMediator.getLandFrame());
			}
		});
		// Uses one row of equal cells. The caption is inserted at index 0 further down, so it ends
		// up in front of the five buttons.
		jPanelTxtType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTxtType.add(jRadioButtonTxtType123Camma);
		jPanelTxtType.add(jRadioButtonTxtType123Camma);
		jRadioButtonTxtType123Camma.setSelected(true);
		buttonGroupTxtType.add(jRadioButtonTxtType123Space);
		jPanelTxtType.add(jRadioButtonTxtType123Space);
		buttonGroupTxtType.add(jRadioButtonTxtType234Camma);
		jPanelTxtType.add(jRadioButtonTxtType234Camma);
		buttonGroupTxtType.add(jRadioButtonTxtType345Camma);
		jPanelTxtType.add(jRadioButtonTxtType345Camma);
		buttonGroupTxtType.add(jRadioButtonTxtTypeBLZP);
		jPanelTxtType.add(jRadioButtonTxtTypeBLZP);
		jPanelTxtType.add(new JLabel("テキストの列 "), 0);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号(緯度経度の場合) "), BorderLayout.WEST);
		jPanelCoordNumber.add(jTextFieldCoordNumber, BorderLayout.CENTER);
		// Sets the default coordinate system number. checkValid requires a positive integer even
		// when the rows are X,Y,Z, so clearing this field blocks OK.
		jTextFieldCoordNumber.setText("9");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFolderOpen, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelTxtType, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordNumber, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// Lays the three levels out as equal cells in one row. The caption is inserted at index 0
		// once the buttons have been added.
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel0500);
		jPanelMapLevel.add(jRadioButtonMapLevel0500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel1000);
		jPanelMapLevel.add(jRadioButtonMapLevel1000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500);
		jPanelMapLevel.add(jRadioButtonMapLevel2500);
		jRadioButtonMapLevel2500.setSelected(true);
		jPanelMapLevel.add(new JLabel("地図情報レベル "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelMapLevel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Sits on its own row below the map level row, in the same section.
		jPanelSection1.add(jCheckBoxAttributeName, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelRevisionZ.setLayout(new BorderLayout(0, 0));
		jPanelRevisionZ.add(new JLabel("Z値の補正量(メートル) "), BorderLayout.WEST);
		jPanelRevisionZ.add(jTextFieldRevisionZ, BorderLayout.CENTER);
		// Sets the default correction of 0.0. checkValid requires this text to parse whether or
		// not jCheckBoxRevision is ticked.
		jTextFieldRevisionZ.setText("0.0");
		jPanelDifference.setLayout(new BorderLayout(0, 0));
		jPanelDifference.add(new JLabel("TINからの高さ(メートル) "), BorderLayout.WEST);
		jPanelDifference.add(jTextFieldDifference, BorderLayout.CENTER);
		// Sets the default height of 10.0 metres. It must pass the positive-number check even
		// while the cloud box is disabled.
		jTextFieldDifference.setText("10.0");
		jPanelSection2.setBorder(new TitledBorder(null, "補正", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		// Stacks the rows in the order check box, amount, check box, height, so each amount sits
		// under the box it belongs to.
		jPanelSection2.add(jCheckBoxRevision, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelRevisionZ, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxCloud, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelDifference, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelFolderSave.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave.add(new JLabel("図郭別ファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelFolderSave.add(jTextFieldFolderSave, BorderLayout.CENTER);
		jPanelFolderSave.add(jButtonFolderSave, BorderLayout.EAST);
		jButtonFolderSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills the output folder field from a save chooser owned by the land frame.
				DialogSave.selectSaveSim(false, jTextFieldFolderSave, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelFolderSave, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit is created on every call and keyed by menuName, so reading and
		// writing address the same entries.
		DialogInit dialogInit = new DialogInit(menuName);
		// Loading comes before the component calls so those calls can copy the loaded values into
		// the components. A null file means the menu's default settings.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button is stored under its own key, and each choice is restored button by
		// button. The key list is shared by reading and writing, so renaming a key loses values
		// saved under the old name.
		dialogInit.updateIni(jTextFieldFolderOpen, "jTextFieldFolderOpen", isRead);
		dialogInit.updateIni(jRadioButtonTxtType123Camma, "jRadioButtonTxtType123Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType123Space, "jRadioButtonTxtType123Space", isRead);
		dialogInit.updateIni(jRadioButtonTxtType234Camma, "jRadioButtonTxtType234Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType345Camma, "jRadioButtonTxtType345Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtTypeBLZP, "jRadioButtonTxtTypeBLZP", isRead);
		dialogInit.updateIni(jTextFieldCoordNumber, "jTextFieldCoordNumber", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel0500, "jRadioButtonMapLevel0500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel1000, "jRadioButtonMapLevel1000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel2500, "jRadioButtonMapLevel2500", isRead);
		dialogInit.updateIni(jCheckBoxAttributeName, "jCheckBoxAttributeName", isRead);
		dialogInit.updateIni(jCheckBoxRevision, "jCheckBoxRevision", isRead);
		dialogInit.updateIni(jTextFieldRevisionZ, "jTextFieldRevisionZ", isRead);
		dialogInit.updateIni(jCheckBoxCloud, "jCheckBoxCloud", isRead);
		dialogInit.updateIni(jTextFieldDifference, "jTextFieldDifference", isRead);
		dialogInit.updateIni(jTextFieldFolderSave, "jTextFieldFolderSave", isRead);
		// Writing comes after every component has been handed over. A null file writes the default
		// settings; otherwise the chosen file is written with the land report.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param hasMapTin TIN0があるか */
	void initialize(boolean hasMapTin) {
		// Without TIN0, the box is unticked before being disabled, so isCloud() returns false even
		// if the settings had restored it as ticked. With TIN0, the box is enabled and keeps
		// whatever state the settings restored.
		if (!hasMapTin) {
			jCheckBoxCloud.setSelected(false);
		}
		jCheckBoxCloud.setEnabled(hasMapTin);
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
	 * オリジナルデータのフォルダ
	 * @return String
	 */
	String getFolderOpen() {
		return jTextFieldFolderOpen.getText();
	}

	/**
	 * X,Y,Z (カンマ区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType123Camma() {
		return jRadioButtonTxtType123Camma.isSelected();
	}

	/**
	 * X Y Z (空白区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType123Space() {
		return jRadioButtonTxtType123Space.isSelected();
	}

	/**
	 * 点名,X,Y,Z の場合true
	 * @return boolean
	 */
	boolean isTxtType234Camma() {
		return jRadioButtonTxtType234Camma.isSelected();
	}

	/**
	 * 点名,コード,X,Y,Z の場合true
	 * @return boolean
	 */
	boolean isTxtType345Camma() {
		return jRadioButtonTxtType345Camma.isSelected();
	}

	/**
	 * 緯度,経度,標高,点名 の場合true
	 * @return boolean
	 */
	boolean isTxtTypeBLZP() {
		return jRadioButtonTxtTypeBLZP.isSelected();
	}

	/**
	 * 平面直角座標系番号(緯度経度の場合)
	 * @return int
	 */
	int getCoordNumber() {
		// Parses the field text at call time. checkValid has required a positive integer before OK
		// sets isOK.
		return StringUtil.parseInt(jTextFieldCoordNumber.getText());
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isMapLevel0500() {
		return jRadioButtonMapLevel0500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isMapLevel1000() {
		return jRadioButtonMapLevel1000.isSelected();
	}

	/**
	 * 1/2500 の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500() {
		return jRadioButtonMapLevel2500.isSelected();
	}

	/**
	 * ファイル名に属性名を付ける の場合true
	 * @return boolean
	 */
	boolean isAttributeName() {
		return jCheckBoxAttributeName.isSelected();
	}

	/**
	 * Z値を補正する の場合true
	 * @return boolean
	 */
	boolean isRevision() {
		return jCheckBoxRevision.isSelected();
	}

	/**
	 * Z値の補正量(メートル)
	 * @return double
	 */
	double getRevisionZ() {
		// Parses the correction text at call time. checkValid has required it to parse as a number
		// before OK.
		return StringUtil.parseDouble(jTextFieldRevisionZ.getText());
	}

	/**
	 * TIN0より上の点を雲とみなして除く の場合true
	 * @return boolean
	 */
	boolean isCloud() {
		return jCheckBoxCloud.isSelected();
	}

	/**
	 * TINからの高さ(メートル)
	 * @return double
	 */
	double getDifference() {
		// Parses the height text at call time. checkValid has required a positive number before
		// OK.
		return StringUtil.parseDouble(jTextFieldDifference.getText());
	}

	/**
	 * 図郭別ファイルの出力フォルダ
	 * @return String
	 */
	String getFolderSave() {
		return jTextFieldFolderSave.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in display order and stop at the first failure, so one warning shows per OK
		// press. The coordinate number, correction and height are checked regardless of the radio
		// and check boxes; the groups and check boxes themselves are not checked.
		if (!SwingUtil.checkString(menuName, "オリジナルデータのフォルダ", jTextFieldFolderOpen)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "平面直角座標系番号(緯度経度の場合)", jTextFieldCoordNumber, false)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Z値の補正量(メートル)", jTextFieldRevisionZ)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "TINからの高さ(メートル)", jTextFieldDifference)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭別ファイルの出力フォルダ", jTextFieldFolderSave)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent and clamps it to the screen. Example: a parent at (0,
		// 0) sized 300x200 and a dialog of 500x400 give offsets (300-500)/2 = -100 and (200-400)/2
		// = -100, so the point is (-100, -100). max(0, …) then moves it to (0, 0).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right and bottom edges on screen, and max runs last. A dialog larger than
		// the screen therefore stays pinned at 0 with its far edge cut off.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open, with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted values to the default settings before dispose, so the next
		// construction restores them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Settings are not written, so edits made before Cancel are not carried into a new
		// construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything untouched. Otherwise the current values are written
		// without running checkValid, so invalid text can be saved to a file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields in place, including the cloud box, even while it is
		// disabled. The default settings change only on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
