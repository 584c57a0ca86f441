/*
 * Builds and runs a modal Swing dialog that collects the settings for making a DM grid from an
 * elevation TIFF: the input file or folder, the plane rectangular coordinate system, the map sheet
 * level, the TIN method, the offset and lengths, and the output destinations. The constructor lays
 * out the widgets in jbInit, loads saved settings into them through updateIni(true, file), and
 * then packs. After the dialog closes, the caller checks isOK and reads the package-private
 * getters, which read the live widget state. OK validates, writes the settings to the default
 * store, sets the flag and disposes. The settings buttons copy every widget to or from a file the
 * user picks.
 */
package ixdefen.main.tif;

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
 * TIFF(標高)からDM(グリッド)作成 の ダイアログ
 */
class TIFFElevToDmGrid0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation and saving. Cancel and
	 * initialize() clear it.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割(1000mX750m)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessTinGrid = new JRadioButton("グリッド");
	private final JRadioButton jRadioButtonProcessTinRandom = new JRadioButton("ランダム");
	private final JTextField jTextFieldOffsetDistance = new JTextField();
	private final JPanel jPanelOffsetDistance = new JPanel();
	private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("三角ポリゴンの最大辺長を指定する");
	private final JTextField jTextFieldMaxSideLength = new JTextField();
	private final JPanel jPanelMaxSideLength = new JPanel();
	private final JTextField jTextFieldGridSizeDouble = new JTextField();
	private final JPanel jPanelGridSizeDouble = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDm = new JTextField();
	private final JButton jButtonSaveDm = new JButton("選択...");
	private final JPanel jPanelSaveDm = new JPanel();
	private final JTextField jTextFieldSaveShpSheet = new JTextField();
	private final JButton jButtonSaveShpSheet = new JButton("選択...");
	private final JPanel jPanelSaveShpSheet = new JPanel();
	private final JTextField jTextFieldSaveDxfSheet = new JTextField();
	private final JButton jButtonSaveDxfSheet = new JButton("選択...");
	private final JPanel jPanelSaveDxfSheet = new JPanel();
	private final JTextField jTextFieldSaveKmlSheet = new JTextField();
	private final JButton jButtonSaveKmlSheet = new JButton("選択...");
	private final JPanel jPanelSaveKmlSheet = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param appMediator AppMediator
	 */
	TIFFElevToDmGrid0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction goes on, so the dialog can
		// end up with only part of its layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This must run after jbInit, because it reads into the widgets that jbInit creates.
		// Values read here land on top of the defaults that jbInit set.
		updateIni(true, file);
		// Packing after the settings load lets the preferred sizes account for the loaded text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose() runs, so
		// isOK and the getters are read only after the user closes the dialog.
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
				DialogHelp.processHelp("TIFFElevToDmGrid0Dialog");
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
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Inserting the label at index 0 puts it before the two radio buttons in the single
		// GridLayout row.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高) "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder choice is read when the button is clicked, so the chooser gets
				// the mode that is currently selected.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// getCoordSystemNumber adds 1 to the index, so this default of index 8 is reported as
		// system number 9.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		// Zero rows and three columns lets the rows grow as needed. With the label inserted at
		// index 0 below, the six cells form two rows of three.
		jPanelMapLevel.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		// The label goes first, which pushes the five radio buttons into cells 1 to 5.
		jPanelMapLevel.add(new JLabel("図郭 "), 0);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessTinGrid);
		jPanelProcess.add(jRadioButtonProcessTinGrid);
		jRadioButtonProcessTinGrid.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessTinRandom);
		jPanelProcess.add(jRadioButtonProcessTinRandom);
		jPanelProcess.add(new JLabel("TINの作成方法 "), 0);
		jPanelOffsetDistance.setLayout(new BorderLayout(0, 0));
		jPanelOffsetDistance.add(new JLabel("図郭線からのオフセット(m) "), BorderLayout.WEST);
		jPanelOffsetDistance.add(jTextFieldOffsetDistance, BorderLayout.CENTER);
		// The three text defaults (offset 10.0, max side 10.0, grid 5.0) apply only until
		// updateIni reads saved values over them.
		jTextFieldOffsetDistance.setText("10.0");
		jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
		jPanelMaxSideLength.add(new JLabel("最大辺長(m) "), BorderLayout.WEST);
		jPanelMaxSideLength.add(jTextFieldMaxSideLength, BorderLayout.CENTER);
		jTextFieldMaxSideLength.setText("10.0");
		jPanelGridSizeDouble.setLayout(new BorderLayout(0, 0));
		jPanelGridSizeDouble.add(new JLabel("DMのグリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSizeDouble.add(jTextFieldGridSizeDouble, BorderLayout.CENTER);
		jTextFieldGridSizeDouble.setText("5.0");
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The six rows match the six components added below. Adding a row here means changing this
		// count too.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jPanelProcess);
		jPanelSection1.add(jPanelOffsetDistance);
		// The checkbox only records a choice and does not enable or disable the field below it.
		jPanelSection1.add(jCheckBoxMaxSideLength);
		jPanelSection1.add(jPanelMaxSideLength);
		jPanelSection1.add(jPanelGridSizeDouble);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDm.setLayout(new BorderLayout(0, 0));
		jPanelSaveDm.add(new JLabel("DMの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveDm.add(jTextFieldSaveDm, BorderLayout.CENTER);
		jPanelSaveDm.add(jButtonSaveDm, BorderLayout.EAST);
		jButtonSaveDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldSaveDm, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSheet.add(new JLabel("図郭のシェープ "), BorderLayout.WEST);
		jPanelSaveShpSheet.add(jTextFieldSaveShpSheet, BorderLayout.CENTER);
		jPanelSaveShpSheet.add(jButtonSaveShpSheet, BorderLayout.EAST);
		jButtonSaveShpSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfSheet.add(new JLabel("図郭のDXF "), BorderLayout.WEST);
		jPanelSaveDxfSheet.add(jTextFieldSaveDxfSheet, BorderLayout.CENTER);
		jPanelSaveDxfSheet.add(jButtonSaveDxfSheet, BorderLayout.EAST);
		jButtonSaveDxfSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlSheet.add(new JLabel("図郭のKML "), BorderLayout.WEST);
		jPanelSaveKmlSheet.add(jTextFieldSaveKmlSheet, BorderLayout.CENTER);
		jPanelSaveKmlSheet.add(jButtonSaveKmlSheet, BorderLayout.EAST);
		jButtonSaveKmlSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlSheet, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The four rows match the four output panels added below.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDm);
		jPanelSection2.add(jPanelSaveShpSheet);
		jPanelSection2.add(jPanelSaveDxfSheet);
		jPanelSection2.add(jPanelSaveKmlSheet);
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
		// A fresh DialogInit is built from the menu name and action class name on every call, for
		// both reading and writing.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file reads the default settings. Otherwise the chosen file's absolute path is
			// read, and the land report is passed along with it.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call list serves both directions, with isRead choosing the direction. Each
		// string is the key for its widget, so it must stay identical between saving and loading.
		// Both buttons of each radio group are stored separately.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jRadioButtonProcessTinGrid, "jRadioButtonProcessTinGrid", isRead);
		dialogInit.updateIni(jRadioButtonProcessTinRandom, "jRadioButtonProcessTinRandom", isRead);
		dialogInit.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", isRead);
		dialogInit.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength", isRead);
		dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", isRead);
		dialogInit.updateIni(jTextFieldGridSizeDouble, "jTextFieldGridSizeDouble", isRead);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSheet, "jTextFieldSaveShpSheet", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfSheet, "jTextFieldSaveDxfSheet", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlSheet, "jTextFieldSaveKmlSheet", isRead);
		// Saving comes after all the updateIni calls, so the file gets the values they just
		// collected from the widgets.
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
		// Clearing the flag lets the caller reuse the dialog without a stale OK from a previous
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIFF(標高)
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the 0-based combo index into a 1-based system number. For example, index 0
		// gives 1 and index 8 gives 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 2500の4分割(1000mX750m) の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		// This is needed because getMapLevel returns 2500 both for plain 2500 and for the four-way
		// split.
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * グリッド の場合true
	 * @return boolean
	 */
	boolean isProcessTinGrid() {
		return jRadioButtonProcessTinGrid.isSelected();
	}

	/**
	 * 図郭線からのオフセット(m)
	 * @return double
	 */
	double getOffsetDistance() {
		// StringUtil converts the raw text. checkValid confirms that the text is a number only
		// when OK is pressed.
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
	}

	/**
	 * 三角ポリゴンの最大辺長を指定する の場合true
	 * @return boolean
	 */
	boolean isMaxSideLength() {
		return jCheckBoxMaxSideLength.isSelected();
	}

	/**
	 * 最大辺長(m)
	 * @return double
	 */
	double getMaxSideLength() {
		return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
	}

	/**
	 * DMのグリッドの間隔(m)
	 * @return double
	 */
	double getGridSizeDouble() {
		return StringUtil.parseDouble(jTextFieldGridSizeDouble.getText());
	}

	/**
	 * DMの保存フォルダ
	 * @return String
	 */
	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/**
	 * 図郭のシェープ
	 * @return String
	 */
	String getSaveShpSheet() {
		return jTextFieldSaveShpSheet.getText();
	}

	/**
	 * 図郭のDXF
	 * @return String
	 */
	String getSaveDxfSheet() {
		return jTextFieldSaveDxfSheet.getText();
	}

	/**
	 * 図郭のKML
	 * @return String
	 */
	String getSaveKmlSheet() {
		return jTextFieldSaveKmlSheet.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order, and the first failure shows a warning and stops, so only one
		// problem is reported at a time. The shape, DXF and KML destinations are never checked and
		// may be empty.
		if (!SwingUtil.checkString(menuName, "TIFF(標高)", jTextFieldOpenTif)) {
			return false;
		}
		// The offset only has to pass checkDouble, while the max side length and grid spacing
		// below must pass checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "図郭線からのオフセット(m)", jTextFieldOffsetDistance)) {
			return false;
		}
		// The max side length is checked whether or not its checkbox is ticked, so a bad value
		// blocks OK even when it is unused.
		if (!SwingUtil.checkPositiveDouble(menuName, "最大辺長(m)", jTextFieldMaxSideLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DMのグリッドの間隔(m)", jTextFieldGridSizeDouble)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DMの保存フォルダ", jTextFieldSaveDm)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// This centers the dialog on the parent and then keeps it on screen. For example, with the
		// parent at (100,50) sized 800x600 and the dialog 400x300, translating by (200,150) gives
		// (300,200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// Component.getLocation returns a new Point, so translating it does not move the parent.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails, the dialog stays open and isOK is left unchanged.
		if (!checkValid()) {
			return;
		}
		// The settings are written to the default store before closing, so the next time this
		// dialog opens it shows these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel closes without saving, so edits made in this session are not kept in the default
		// store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing happens when the file dialog returns no file. Saving to a file does not change
		// isOK or close the dialog.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites the current widget values but leaves the default store alone
		// until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 地図情報レベル (2500の4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// Each button is checked in turn, and anything unmatched falls through to 2500. That
		// covers both the plain 2500 button and the four-way split, so callers use
		// isMapLevel2500Four to tell them apart.
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		} else if (jRadioButtonMapLevel10000.isSelected()) {
			return 10000;
		}
		return 2500;
	}
}
