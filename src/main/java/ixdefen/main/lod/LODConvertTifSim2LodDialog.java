/*
 * Shows a modal dialog that collects the settings for building a LOD file from a SIMA folder and a
 * TIFF folder. The settings cover each source's map level, the bottom grid size, whether the
 * points are a grid or random, the maximum TIN edge length for random points, the texture size,
 * the output path and optional extra outputs. The constructor builds the controls and then always
 * restores them from the default settings file. OK validates the entries, stores them back to that
 * file and sets isOK before disposing, so the caller checks isOK and then reads the getters.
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
 * TIFFとSIMからLOD作成 の ダイアログ
 */
class LODConvertTifSim2LodDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the only identity given to DialogInit, and as the caption of
	 * validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only after a successful OK; Cancel and initialize reset it to false.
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
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	private final JComboBox<String> jComboBoxMapLevelSim = new JComboBox<String>();
	private final JPanel jPanelMapLevelSim = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JComboBox<String> jComboBoxMapLevelTif = new JComboBox<String>();
	private final JPanel jPanelMapLevelTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupGrid = new ButtonGroup();
	private final JPanel jPanelGrid = new JPanel();
	private final JRadioButton jRadioButtonGridTrue = new JRadioButton("点群は格子状");
	private final JRadioButton jRadioButtonGridFalse = new JRadioButton("点群はランダム");
	private final JTextField jTextFieldOffset = new JTextField();
	private final JPanel jPanelOffset = new JPanel();
	private final JComboBox<String> jComboBoxTextureSize = new JComboBox<String>();
	private final JPanel jPanelTextureSize = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveLod = new JTextField();
	private final JButton jButtonSaveLod = new JButton("選択...");
	private final JPanel jPanelSaveLod = new JPanel();
	private final JCheckBox jCheckBoxOptionSaveTif = new JCheckBox("TIFFも保存する");
	private final JCheckBox jCheckBoxOptionSaveTfw = new JCheckBox("TFWも保存する");
	private final JCheckBox jCheckBoxOptionSaveJgw = new JCheckBox("JGWも保存する");
	private final JCheckBox jCheckBoxOptionSaveSim = new JCheckBox("SIMAも保存する");
	private final JCheckBox jCheckBoxOptionSaveTinTxt = new JCheckBox("TIN(.txt)も保存する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODConvertTifSim2LodDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If building the layout throws, the trace is printed and construction still loads
		// settings and packs, so the dialog may show only the controls built before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Always restores from the default settings file, after jbInit, so stored values replace
		// the built-in defaults.
		updateIni(true, null);
		// pack sizes the dialog from its content, and setLocationToCenter relies on that size, so
		// it must be called after construction.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: showing the dialog blocks the caller until a handler calls dispose, so isOK can
		// be read as soon as it returns.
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
				DialogHelp.processHelp("LODConvertTifSim2LodDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jPanelOpenSim.add(new JLabel("SIMAのフォルダ "), BorderLayout.WEST);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(false, jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		// The SIMA and TIFF map level combos list the same seven values and each default to index
		// 2, that is "2500"; their getters parse the item text, so the items must stay integer
		// strings.
		jComboBoxMapLevelSim.addItem("500");
		jComboBoxMapLevelSim.addItem("1000");
		jComboBoxMapLevelSim.addItem("2500");
		jComboBoxMapLevelSim.addItem("5000");
		jComboBoxMapLevelSim.addItem("10000");
		jComboBoxMapLevelSim.addItem("25000");
		jComboBoxMapLevelSim.addItem("50000");
		jComboBoxMapLevelSim.setSelectedIndex(2);
		jPanelMapLevelSim.setLayout(new BorderLayout(0, 0));
		jPanelMapLevelSim.add(new JLabel("SIMAの地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevelSim.add(jComboBoxMapLevelSim, BorderLayout.CENTER);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFFのフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jComboBoxMapLevelTif.addItem("500");
		jComboBoxMapLevelTif.addItem("1000");
		jComboBoxMapLevelTif.addItem("2500");
		jComboBoxMapLevelTif.addItem("5000");
		jComboBoxMapLevelTif.addItem("10000");
		jComboBoxMapLevelTif.addItem("25000");
		jComboBoxMapLevelTif.addItem("50000");
		jComboBoxMapLevelTif.setSelectedIndex(2);
		jPanelMapLevelTif.setLayout(new BorderLayout(0, 0));
		jPanelMapLevelTif.add(new JLabel("TIFFの地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevelTif.add(jComboBoxMapLevelTif, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four input rows added below; with one column requested, a fifth
		// component would make GridLayout compute (5 + 4 - 1) / 4 = 2 columns.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenSim);
		jPanelSection0.add(jPanelMapLevelSim);
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelMapLevelTif);
		jPanelCenter.add(jPanelSection0);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("最下層のグリッドサイズ(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// The default of 1.0 already satisfies the positive-number check in checkValid.
		jTextFieldGridSize.setText("1.0");
		// One row with zero columns gives one cell per component, so the "点群" label inserted at
		// index 0 ends up left of the two radio buttons.
		jPanelGrid.setLayout(new GridLayout(1, 0, 0, 0));
		// Grouping makes the two choices exclusive, and the grid choice starts selected, so
		// isGridTrue is false only when the random option is picked.
		buttonGroupGrid.add(jRadioButtonGridTrue);
		jPanelGrid.add(jRadioButtonGridTrue);
		jRadioButtonGridTrue.setSelected(true);
		buttonGroupGrid.add(jRadioButtonGridFalse);
		jPanelGrid.add(jRadioButtonGridFalse);
		jPanelGrid.add(new JLabel("点群"), 0);
		jPanelOffset.setLayout(new BorderLayout(0, 0));
		jPanelOffset.add(new JLabel("ランダムのときのTINの辺の最大長(m) "), BorderLayout.WEST);
		jPanelOffset.add(jTextFieldOffset, BorderLayout.CENTER);
		// The default of 10.0 passes checkValid, and that check runs even when the grid option is
		// chosen.
		jTextFieldOffset.setText("10.0");
		// No index is set, so the first item added, "256", is the default; getTextureSize parses
		// the item text.
		jComboBoxTextureSize.addItem("256");
		jComboBoxTextureSize.addItem("512");
		jComboBoxTextureSize.addItem("1024");
		jPanelTextureSize.setLayout(new BorderLayout(0, 0));
		jPanelTextureSize.add(new JLabel("テクスチャの大きさ(画素) "), BorderLayout.WEST);
		jPanelTextureSize.add(jComboBoxTextureSize, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "LOD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelGrid);
		jPanelSection1.add(jPanelOffset);
		jPanelSection1.add(jPanelTextureSize);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLod.setLayout(new BorderLayout(0, 0));
		jPanelSaveLod.add(new JLabel("LOD(.lod) "), BorderLayout.WEST);
		jPanelSaveLod.add(jTextFieldSaveLod, BorderLayout.CENTER);
		jPanelSaveLod.add(jButtonSaveLod, BorderLayout.EAST);
		jButtonSaveLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveLod, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the LOD path and five checkboxes; the row count must change whenever a row
		// is added or removed here.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelSaveLod);
		jPanelSection2.add(jCheckBoxOptionSaveTif);
		jPanelSection2.add(jCheckBoxOptionSaveTfw);
		jPanelSection2.add(jCheckBoxOptionSaveJgw);
		jPanelSection2.add(jCheckBoxOptionSaveSim);
		jPanelSection2.add(jCheckBoxOptionSaveTinTxt);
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
		// A fresh DialogInit keyed only by menuName is created on every call. The single list of
		// controls serves both directions, and isRead decides whether each one is loaded or
		// stored.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading happens before the per-control calls so they receive the loaded values; when
		// writing, the file is saved only after every control has been passed in.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		dialogInit.updateIni(jComboBoxMapLevelSim, "jComboBoxMapLevelSim", null, isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jComboBoxMapLevelTif, "jComboBoxMapLevelTif", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		// Both radio buttons of the pair are stored under separate keys, so restoring sets each
		// selection state on its own.
		dialogInit.updateIni(jRadioButtonGridTrue, "jRadioButtonGridTrue", isRead);
		dialogInit.updateIni(jRadioButtonGridFalse, "jRadioButtonGridFalse", isRead);
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
		dialogInit.updateIni(jComboBoxTextureSize, "jComboBoxTextureSize", null, isRead);
		dialogInit.updateIni(jTextFieldSaveLod, "jTextFieldSaveLod", isRead);
		dialogInit.updateIni(jCheckBoxOptionSaveTif, "jCheckBoxOptionSaveTif", isRead);
		dialogInit.updateIni(jCheckBoxOptionSaveTfw, "jCheckBoxOptionSaveTfw", isRead);
		dialogInit.updateIni(jCheckBoxOptionSaveJgw, "jCheckBoxOptionSaveJgw", isRead);
		dialogInit.updateIni(jCheckBoxOptionSaveSim, "jCheckBoxOptionSaveSim", isRead);
		dialogInit.updateIni(jCheckBoxOptionSaveTinTxt, "jCheckBoxOptionSaveTinTxt", isRead);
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
		// Closing the window from its frame runs neither button handler, so the flag would keep an
		// earlier true; clearing it before showing makes that count as not OK.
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
	 * SIMAのフォルダ
	 * @return String
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/**
	 * SIMAの地図情報レベル
	 * @return int
	 */
	int getMapLevelSim() {
		// The selected item's text is parsed, so the default "2500" returns 2500.
		return StringUtil.parseInt((String) jComboBoxMapLevelSim.getSelectedItem());
	}

	/**
	 * TIFFのフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * TIFFの地図情報レベル
	 * @return int
	 */
	int getMapLevelTif() {
		return StringUtil.parseInt((String) jComboBoxMapLevelTif.getSelectedItem());
	}

	/**
	 * 最下層のグリッドサイズ(m)
	 * @return double
	 */
	double getGridSize() {
		// A positive value is guaranteed only after OK, since checkValid accepted the field by
		// then.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 点群は格子状 の場合true
	 * @return boolean
	 */
	boolean isGridTrue() {
		return jRadioButtonGridTrue.isSelected();
	}

	/**
	 * ランダムのときのTINの辺の最大長(m)
	 * @return double
	 */
	double getOffset() {
		// Reads the field labelled as the maximum TIN edge length for random points; checkValid
		// requires it to be positive even when the grid option is selected.
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	/**
	 * テクスチャの大きさ(画素)
	 * @return int
	 */
	int getTextureSize() {
		// One of 256, 512 or 1024, parsed from the selected item.
		return StringUtil.parseInt((String) jComboBoxTextureSize.getSelectedItem());
	}

	/**
	 * LOD(.lod)
	 * @return String
	 */
	String getSaveLod() {
		// Non-empty after OK, because checkValid requires it; the text is returned unchanged.
		return jTextFieldSaveLod.getText();
	}

	/**
	 * TIFFも保存する の場合true
	 * @return boolean
	 */
	boolean isOptionSaveTif() {
		return jCheckBoxOptionSaveTif.isSelected();
	}

	/**
	 * TFWも保存する の場合true
	 * @return boolean
	 */
	boolean isOptionSaveTfw() {
		return jCheckBoxOptionSaveTfw.isSelected();
	}

	/**
	 * JGWも保存する の場合true
	 * @return boolean
	 */
	boolean isOptionSaveJgw() {
		return jCheckBoxOptionSaveJgw.isSelected();
	}

	/**
	 * SIMAも保存する の場合true
	 * @return boolean
	 */
	boolean isOptionSaveSim() {
		return jCheckBoxOptionSaveSim.isSelected();
	}

	/**
	 * TIN(.txt)も保存する の場合true
	 * @return boolean
	 */
	boolean isOptionSaveTinTxt() {
		return jCheckBoxOptionSaveTinTxt.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so at most one warning appears per
		// press; map levels, texture size and the checkboxes are not checked, since their controls
		// always hold a valid choice.
		if (!SwingUtil.checkString(menuName, "SIMAのフォルダ", jTextFieldOpenSim)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIFFのフォルダ", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "最下層のグリッドサイズ(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ランダムのときのTINの辺の最大長(m)", jTextFieldOffset)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LOD(.lod)", jTextFieldSaveLod)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (0, 0) sized 1000x800 and dialog 600x700 gives an offset of (200,
		// 50), placing it at (200, 50), which already fits a 1920x1080 screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog's right and bottom edges stay on screen; if the dialog is larger
		// than the screen the bound goes negative and max(0, ...) pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK is unchanged, so the user can fix the field
		// and retry.
		if (!checkValid()) {
			return;
		}
		// Stored to the default settings that the constructor reads, so the next opening starts
		// with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is stored, so edits since opening are lost unless written earlier with the
		// save-settings button.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Unlike OK, this writes to the chosen file without validation and keeps the dialog open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the controls in place; the default settings file is not touched
		// until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
