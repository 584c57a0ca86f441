/*
 * Collects the settings for a maximum inundation depth job in a modal dialog: a polygon shapefile
 * or folder of them, a LAS input folder, output field names with on/off flags, and the output
 * shapefile and LAS paths. Construction builds the components, then overwrites the defaults with
 * the last saved settings and packs. The components are the only storage, each linked to its
 * settings entry by a fixed key string in updateIni. OK checks the two input paths, persists the
 * settings, sets isOK and disposes. The caller reads the values through the getters after the
 * modal call returns.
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
 * 最大浸水深(XY) の ダイアログ
 */
class SHPMaxDepthOfImmersionXy0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the DialogInit section name, and the title of validation warnings.
	 */
	private String menuName;
	/**
	 * Provides the parent frame for the file choosers and the report object for reading or writing
	 * a user-chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation. Cancel and initialize reset it. Closing
	 * from the window frame runs no shown handler, so the previous value survives unless
	 * initialize is called first.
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
	/**
	 * Keeps exactly one of the file and folder buttons selected, so isFileOrFolderFile alone
	 * decides the mode.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFieldNameElevationInput = new JTextField();
	private final JPanel jPanelFieldNameElevationInput = new JPanel();
	private final JCheckBox jCheckBoxAddPointCount = new JCheckBox("点数を付加する");
	private final JTextField jTextFieldFieldNamePointCount = new JTextField();
	private final JPanel jPanelFieldNamePointCount = new JPanel();
	private final JCheckBox jCheckBoxAddElevationAverage = new JCheckBox("平均標高を付加する");
	private final JTextField jTextFieldFieldNameElevationAverage = new JTextField();
	private final JPanel jPanelFieldNameElevationAverage = new JPanel();
	private final JCheckBox jCheckBoxAddElevationLower = new JCheckBox("最低標高を付加する");
	private final JTextField jTextFieldFieldNameElevationLower = new JTextField();
	private final JPanel jPanelFieldNameElevationLower = new JPanel();
	private final JCheckBox jCheckBoxMaxDepthOfImmersion = new JCheckBox("最大浸水深を付加する");
	private final JTextField jTextFieldFieldNameMaxDepthOfImmersion = new JTextField();
	private final JPanel jPanelFieldNameMaxDepthOfImmersion = new JPanel();
	private final JCheckBox jCheckBoxAddColor = new JCheckBox("色(COLOR)を付加する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPMaxDepthOfImmersionXy0Dialog(String menuName, AppMediator appMediator) {
		// menuName must be set before updateIni, which keys DialogInit by it.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A construction error is printed and swallowed, and the dialog is still loaded and
			// packed.
			exc.printStackTrace();
		}
		// Reading after jbInit lets saved values override the defaults just set. Packing
		// afterwards sizes the window to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks in setVisible until OK or Cancel disposes the dialog.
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
				// The help topic string is the class name and must be kept in step with it.
				DialogHelp.processHelp("SHPMaxDepthOfImmersionXy0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is selected by default; a saved setting may switch it to folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 inserts the label before the radio buttons already added to the one-row grid.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("ポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser mode is taken from the radio buttons at click time, not fixed at
				// construction.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false whatever the file or folder selection, unlike the shapefile chooser
				// above.
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each row fills the section width (weightx 1.0, HORIZONTAL), and gridy sets the vertical
		// order.
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShp, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelFieldNameElevationInput.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameElevationInput.add(new JLabel("浸水位(標高)のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameElevationInput.add(jTextFieldFieldNameElevationInput, BorderLayout.CENTER);
		// These default names survive only if no saved value is loaded for the field in updateIni.
		jTextFieldFieldNameElevationInput.setText("浸水位");
		// The point count, average, lowest and depth flags default to selected; the color flag
		// defaults to unselected and has no name field.
		jCheckBoxAddPointCount.setSelected(true);
		jPanelFieldNamePointCount.setLayout(new BorderLayout(0, 0));
		jPanelFieldNamePointCount.add(new JLabel("点数のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNamePointCount.add(jTextFieldFieldNamePointCount, BorderLayout.CENTER);
		jTextFieldFieldNamePointCount.setText("点数");
		jCheckBoxAddElevationAverage.setSelected(true);
		jPanelFieldNameElevationAverage.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameElevationAverage.add(new JLabel("平均標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameElevationAverage.add(jTextFieldFieldNameElevationAverage, BorderLayout.CENTER);
		jTextFieldFieldNameElevationAverage.setText("平均標高");
		jCheckBoxAddElevationLower.setSelected(true);
		jPanelFieldNameElevationLower.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameElevationLower.add(new JLabel("最低標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameElevationLower.add(jTextFieldFieldNameElevationLower, BorderLayout.CENTER);
		jTextFieldFieldNameElevationLower.setText("最低標高");
		jCheckBoxMaxDepthOfImmersion.setSelected(true);
		jPanelFieldNameMaxDepthOfImmersion.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameMaxDepthOfImmersion.add(new JLabel("最大浸水深のフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameMaxDepthOfImmersion.add(jTextFieldFieldNameMaxDepthOfImmersion, BorderLayout.CENTER);
		jTextFieldFieldNameMaxDepthOfImmersion.setText("最大浸水深");
		jPanelSection1.setBorder(new TitledBorder(null, "フィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelFieldNameElevationInput, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxAddPointCount, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelFieldNamePointCount, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxAddElevationAverage, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelFieldNameElevationAverage, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxAddElevationLower, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelFieldNameElevationLower, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxMaxDepthOfImmersion, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelFieldNameMaxDepthOfImmersion, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxAddColor, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル(フォルダの場合は出力フォルダ) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Follows the same file or folder mode as the input, as the label says a folder is
				// expected in folder mode.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("範囲内の点のLASファイル "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The LAS output chooser always passes true and no index, unlike the other
				// choosers.
				DialogSave.selectSaveLas(true, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		// The sections fill the centre of the content pane's BorderLayout, and the buttons go at
		// the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made each call. Reading loads the file before values reach the
		// components; writing copies the components first and saves last. Swapping either order
		// would read or write stale data.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// With no file given, the default per-menu store is used, the same one read at
				// construction and written on OK.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys must match on read and write; a renamed key drops that component's saved value.
		// Both radio buttons are saved individually, and the group enforces a single selection.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldFieldNameElevationInput, "jTextFieldFieldNameElevationInput", isRead);
		dialogInit.updateIni(jCheckBoxAddPointCount, "jCheckBoxAddPointCount", isRead);
		dialogInit.updateIni(jTextFieldFieldNamePointCount, "jTextFieldFieldNamePointCount", isRead);
		dialogInit.updateIni(jCheckBoxAddElevationAverage, "jCheckBoxAddElevationAverage", isRead);
		dialogInit.updateIni(jTextFieldFieldNameElevationAverage, "jTextFieldFieldNameElevationAverage", isRead);
		dialogInit.updateIni(jCheckBoxAddElevationLower, "jCheckBoxAddElevationLower", isRead);
		dialogInit.updateIni(jTextFieldFieldNameElevationLower, "jTextFieldFieldNameElevationLower", isRead);
		dialogInit.updateIni(jCheckBoxMaxDepthOfImmersion, "jCheckBoxMaxDepthOfImmersion", isRead);
		dialogInit.updateIni(jTextFieldFieldNameMaxDepthOfImmersion, "jTextFieldFieldNameMaxDepthOfImmersion", isRead);
		dialogInit.updateIni(jCheckBoxAddColor, "jCheckBoxAddColor", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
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
		// Resets the result so a reused dialog does not keep reporting an earlier OK.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// As with every getter here, the value comes live from the component. Components keep
		// their state after dispose, so reading after the modal call returns works.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * LASファイルの入力フォルダ
	 * @return String
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 浸水位(標高)のフィールド名
	 * @return String
	 */
	String getFieldNameElevationInput() {
		return jTextFieldFieldNameElevationInput.getText();
	}

	/**
	 * 点数を付加する の場合true
	 * @return boolean
	 */
	boolean isAddPointCount() {
		return jCheckBoxAddPointCount.isSelected();
	}

	/**
	 * 点数のフィールド名
	 * @return String
	 */
	String getFieldNamePointCount() {
		return jTextFieldFieldNamePointCount.getText();
	}

	/**
	 * 平均標高を付加する の場合true
	 * @return boolean
	 */
	boolean isAddElevationAverage() {
		return jCheckBoxAddElevationAverage.isSelected();
	}

	/**
	 * 平均標高のフィールド名
	 * @return String
	 */
	String getFieldNameElevationAverage() {
		return jTextFieldFieldNameElevationAverage.getText();
	}

	/**
	 * 最低標高を付加する の場合true
	 * @return boolean
	 */
	boolean isAddElevationLower() {
		return jCheckBoxAddElevationLower.isSelected();
	}

	/**
	 * 最低標高のフィールド名
	 * @return String
	 */
	String getFieldNameElevationLower() {
		return jTextFieldFieldNameElevationLower.getText();
	}

	/**
	 * 最大浸水深を付加する の場合true
	 * @return boolean
	 */
	boolean isMaxDepthOfImmersion() {
		return jCheckBoxMaxDepthOfImmersion.isSelected();
	}

	/**
	 * 最大浸水深のフィールド名
	 * @return String
	 */
	String getFieldNameMaxDepthOfImmersion() {
		return jTextFieldFieldNameMaxDepthOfImmersion.getText();
	}

	/**
	 * 色(COLOR)を付加する の場合true
	 * @return boolean
	 */
	boolean isAddColor() {
		return jCheckBoxAddColor.isSelected();
	}

	/**
	 * シェープファイル(フォルダの場合は出力フォルダ)
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 範囲内の点のLASファイル
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two input paths must be non-empty per checkString; outputs and field names are
		// not checked. The first failure returns at once, so one warning is shown per attempt.
		if (!SwingUtil.checkString(menuName, "ポリゴンのシェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LASファイルの入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the packed size, so this must follow construction. For example, a parent at (100,
		// 50) sized 800x600 with a 400x300 dialog gives (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. On a 1920-wide screen a 400-wide dialog at x 1900 moves to
		// 1520. A dialog wider than the screen makes min negative, and max pins x at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and isOK unchanged for correction.
		if (!checkValid()) {
			return;
		}
		// Saved to the default store before disposal, so the next construction starts from these
		// values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits are dropped without saving, so the next construction shows the values last saved
		// by OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled and nothing is written. The dialog stays
		// open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the on-screen values with the chosen file's contents. They reach the default
		// store only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
