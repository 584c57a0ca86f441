/*
 * Collects the settings for turning a folder of grid text files into SIMA and PNT point files: the
 * input folder, which columns hold the coordinates, an optional elevation offset, the output
 * folder, the plane rectangular coordinate system, the map information level and the output
 * formats. The constructor builds the widgets in jbInit and then overwrites their defaults with
 * values read through DialogInit under menuName. The dialog is modal. OK validates the fields,
 * writes the settings back to the default store, sets isOK and disposes the window. Cancel only
 * clears isOK, and the caller then reads the choices through the package-private getters.
 */
package ixdefen.main.lod;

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
 * グリッドからSIM作成 の ダイアログ
 */
class LODConvertGrid2SimDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit for both reading and writing, and
	 * as the title passed to the validation checks.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report object handed to DialogInit
	 * when a user-chosen ini file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag that the caller reads after the modal dialog closes; only processButtonOk sets
	 * it to true, and only after validation passes and the settings are saved.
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
	private final JTextField jTextFieldFolderOpenGrid = new JTextField();
	private final JButton jButtonFolderOpenGrid = new JButton("選択...");
	private final JPanel jPanelFolderOpenGrid = new JPanel();
	private final ButtonGroup buttonGroupTxtType = new ButtonGroup();
	private final JPanel jPanelTxtType = new JPanel();
	/**
	 * The four coordinate-column buttons share buttonGroupTxtType, so selecting one clears the
	 * others; jbInit selects the first as the default.
	 */
	private final JRadioButton jRadioButtonTxtType123Camma = new JRadioButton("1,2,3列目(カンマ区切り)");
	private final JRadioButton jRadioButtonTxtType234Camma = new JRadioButton("2,3,4列目(カンマ区切り)");
	private final JRadioButton jRadioButtonTxtType345Camma = new JRadioButton("3,4,5列目(カンマ区切り)");
	private final JRadioButton jRadioButtonTxtType123Space = new JRadioButton("1,2,3列目(空白区切り)");
	private final JCheckBox jCheckBoxRevision = new JCheckBox("標高を補正する");
	private final JTextField jTextFieldRevisionZ = new JTextField();
	private final JPanel jPanelRevisionZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderSaveSim = new JTextField();
	private final JButton jButtonFolderSaveSim = new JButton("選択...");
	private final JPanel jPanelFolderSaveSim = new JPanel();
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JCheckBox jCheckBoxFormatSim = new JCheckBox("SIMA(.sim)を出力する");
	private final JCheckBox jCheckBoxFormatPnt = new JCheckBox("PNT(.pnt)を出力する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODConvertGrid2SimDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// An exception while building the layout is only printed, so construction goes on and
			// the dialog may appear partly built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit so that stored values replace the defaults set there, such as the
		// 0.0 offset or the 2500 map level; pack comes last so the window size fits the final
		// contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until dispose is called from
		// OK or Cancel, after which isOK and the getters can be read.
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
				DialogHelp.processHelp("LODConvertGrid2SimDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenGrid.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenGrid.add(new JLabel("グリッドのフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenGrid.add(jTextFieldFolderOpenGrid, BorderLayout.CENTER);
		jPanelFolderOpenGrid.add(jButtonFolderOpenGrid, BorderLayout.EAST);
		jButtonFolderOpenGrid.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenGrid, appMediator.getLandFrame());
			}
		});
		// One row with as many columns as there are components; the label is inserted at index 0
		// after the buttons so that it sits to their left.
		jPanelTxtType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTxtType.add(jRadioButtonTxtType123Camma);
		jPanelTxtType.add(jRadioButtonTxtType123Camma);
		jRadioButtonTxtType123Camma.setSelected(true);
		buttonGroupTxtType.add(jRadioButtonTxtType234Camma);
		jPanelTxtType.add(jRadioButtonTxtType234Camma);
		buttonGroupTxtType.add(jRadioButtonTxtType345Camma);
		jPanelTxtType.add(jRadioButtonTxtType345Camma);
		buttonGroupTxtType.add(jRadioButtonTxtType123Space);
		jPanelTxtType.add(jRadioButtonTxtType123Space);
		jPanelTxtType.add(new JLabel("座標の列"), 0);
		jPanelRevisionZ.setLayout(new BorderLayout(0, 0));
		jPanelRevisionZ.add(new JLabel("標高に加える値(m) "), BorderLayout.WEST);
		jPanelRevisionZ.add(jTextFieldRevisionZ, BorderLayout.CENTER);
		jTextFieldRevisionZ.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four components added below; a fifth component would make GridLayout
		// spread the cells over two columns, so the count must follow the rows.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenGrid);
		jPanelSection0.add(jPanelTxtType);
		jPanelSection0.add(jCheckBoxRevision);
		jPanelSection0.add(jPanelRevisionZ);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelFolderSaveSim.add(new JLabel("保存フォルダ "), BorderLayout.WEST);
		jPanelFolderSaveSim.add(jTextFieldFolderSaveSim, BorderLayout.CENTER);
		jPanelFolderSaveSim.add(jButtonFolderSaveSim, BorderLayout.EAST);
		jButtonFolderSaveSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(false, jTextFieldFolderSaveSim, appMediator.getLandFrame());
			}
		});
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
		// Index 2 makes 2500 the default level; getMapLevel parses the selected text back into an
		// int.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jCheckBoxFormatSim.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, matching the five components added to this section below.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSaveSim);
		jPanelSection1.add(jPanelCoordNumber);
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jCheckBoxFormatSim);
		jPanelSection1.add(jCheckBoxFormatPnt);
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
		// A new DialogInit keyed by menuName is built on each call; the widget-by-key exchange
		// below serves both directions, so reading has to happen before it and saving after it.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings store; a file picked with the Open button is
			// read with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderOpenGrid, "jTextFieldFolderOpenGrid", isRead);
		// Each radio button is stored under its own key rather than the group being stored as a
		// single value.
		dialogInit.updateIni(jRadioButtonTxtType123Camma, "jRadioButtonTxtType123Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType234Camma, "jRadioButtonTxtType234Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType345Camma, "jRadioButtonTxtType345Camma", isRead);
		dialogInit.updateIni(jRadioButtonTxtType123Space, "jRadioButtonTxtType123Space", isRead);
		dialogInit.updateIni(jCheckBoxRevision, "jCheckBoxRevision", isRead);
		dialogInit.updateIni(jTextFieldRevisionZ, "jTextFieldRevisionZ", isRead);
		dialogInit.updateIni(jTextFieldFolderSaveSim, "jTextFieldFolderSaveSim", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		dialogInit.updateIni(jCheckBoxFormatSim, "jCheckBoxFormatSim", isRead);
		dialogInit.updateIni(jCheckBoxFormatPnt, "jCheckBoxFormatPnt", isRead);
		// Writing happens only after every widget has been passed to DialogInit, so the saved file
		// holds the full set of values.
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
		// Clears the result of an earlier showing; a JDialog closed by its window button is only
		// hidden by default, so without this a reused dialog would still report the last OK.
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
	 * グリッドのフォルダ
	 * @return String
	 */
	String getFolderOpenGrid() {
		return jTextFieldFolderOpenGrid.getText();
	}

	/**
	 * 1,2,3列目(カンマ区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType123Camma() {
		return jRadioButtonTxtType123Camma.isSelected();
	}

	/**
	 * 2,3,4列目(カンマ区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType234Camma() {
		return jRadioButtonTxtType234Camma.isSelected();
	}

	/**
	 * 3,4,5列目(カンマ区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType345Camma() {
		return jRadioButtonTxtType345Camma.isSelected();
	}

	/**
	 * 1,2,3列目(空白区切り) の場合true
	 * @return boolean
	 */
	boolean isTxtType123Space() {
		return jRadioButtonTxtType123Space.isSelected();
	}

	/**
	 * 標高を補正する の場合true
	 * @return boolean
	 */
	boolean isRevision() {
		return jCheckBoxRevision.isSelected();
	}

	/**
	 * 標高に加える値(m)
	 * @return double
	 */
	double getRevisionZ() {
		// The text is turned into a number with StringUtil.parseDouble after checkValid has run
		// checkDouble on it at OK. The value is returned whether or not the correction box is
		// ticked, so callers must test isRevision themselves.
		return StringUtil.parseDouble(jTextFieldRevisionZ.getText());
	}

	/**
	 * 保存フォルダ
	 * @return String
	 */
	String getFolderSaveSim() {
		return jTextFieldFolderSaveSim.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Combo indexes start at 0 while the returned number starts at 1: the first entry gives 1
		// and the third gives 3.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Every item is a digit string added in jbInit; the default selection "2500", for example,
		// yields 2500.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}

	/**
	 * SIMA(.sim)を出力する の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jCheckBoxFormatSim.isSelected();
	}

	/**
	 * PNT(.pnt)を出力する の場合true
	 * @return boolean
	 */
	boolean isFormatPnt() {
		return jCheckBoxFormatPnt.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and return at the first failure, which has already shown its
		// warning, so one OK press produces at most one message.
		if (!SwingUtil.checkString(menuName, "グリッドのフォルダ", jTextFieldFolderOpenGrid)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高に加える値(m)", jTextFieldRevisionZ)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "保存フォルダ", jTextFieldFolderSaveSim)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a 400x300 dialog over an 800x600 parent at (100,50) is moved by (200,150) to
		// (300,200); on a 1024x768 screen the limits are 624 and 468, so the point stays at
		// (300,200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Each coordinate is first capped so the dialog's far edge stays on screen, then floored
		// at 0; a dialog wider than the screen makes the cap negative and is pinned to x = 0.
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
		// The settings go to the default store only after the input is valid, so an invalid form
		// never overwrites the stored values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Leaves the stored settings untouched, because no updateIni call is made on this path.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the current widget values but does not validate them or close
		// the dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
