/*
 * Builds and runs a modal settings dialog for one batch-processing menu that splits LAS point data
 * into separate outputs by return number. The constructor lays out the widgets through jbInit and
 * then loads saved values through updateIni, which either copies stored values into the widgets or
 * writes the widget values out through a DialogInit keyed by menu name and action class. Each
 * output path has a checkbox, and updateEnabled keeps its text field and select button enabled
 * only while that box is ticked. The OK button validates the input path, saves to the default
 * settings file, sets isOK and disposes. Callers then read isOK and the getters.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 「バッチ処理(複数メニュー指定)」対応の個別設定用ダイアログ
 */

class LASDivideByReturnNumber1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as the key for DialogInit and the settings file choosers, and as
	 * the caption passed to SwingUtil.checkString when validation fails.
	 */
	private String menuName;
	/**
	 * Only passed to DialogInit together with menuName, so the pair selects which stored settings
	 * this dialog reads and writes.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving succeed; processButtonCancel
	 * and initialize reset it to false. Closing the window any other way leaves the last value in
	 * place.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLasSingle = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLasSingle = new BorderLayout();
	private final JButton jButtonSaveLasSingle = new JButton();
	private final JPanel jPanelSaveLasSingle = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();

	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelMemory = new JPanel();
	private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
	private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
	private final ButtonGroup buttonGroupMemory = new ButtonGroup();

	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");

	private final JPanel jPanelSaveLasOther = new JPanel();
	private final JPanel jPanelSaveLasLast = new JPanel();
	private final JTextField jTextFieldSaveLasOther = new JTextField();
	private final JTextField jTextFieldSaveLasLast = new JTextField();
	private final JButton jButtonSaveLasOther = new JButton();
	private final JButton jButtonSaveLasLast = new JButton();
	private final JCheckBox jCheckBoxSaveLasSingle = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveLasOther = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveLasLast = new JCheckBox("");

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelSaveLasUnknown = new JPanel();
	private final JTextField jTextFieldSaveLasUnknown = new JTextField();
	private final JCheckBox jCheckBoxSaveLasUnknown = new JCheckBox("");
	private final JButton jButtonSaveLasUnknown = new JButton();

	private final JPanel jPanelSaveLasZero = new JPanel();
	private final JTextField jTextFieldSaveLasZero = new JTextField();
	private final JCheckBox jCheckBoxSaveLasZero = new JCheckBox("");
	private final JButton jButtonSaveLasZero = new JButton();
	private final JPanel jPanelSaveLasSingleFirst = new JPanel();
	private final JTextField jTextFieldSaveLasFirst = new JTextField();
	private final JCheckBox jCheckBoxSaveLasFirst = new JCheckBox("");
	private final JButton jButtonSaveLasFirst = new JButton();


	/*
	 *  コンストラクタ
	 *  @param menuName メニュー名
	 *  @param classNameAction メニューに対応したクラス名。
	 *  @param file 設定値を読み込むファイル。null なら初期値設定ファイル
	 *  @param appMediator アプリケーションの仲介オブジェクト
	 */

	LASDivideByReturnNumber1Dialog(
			final String menuName,
			final String classNameAction,
			final File file,
			final AppMediator appMediator) {

		// The title combines the menu name with a fixed suffix, so dialogs opened from different
		// menus can be told apart.
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout failure is only printed, so construction continues and updateIni still runs
		// against whatever widgets were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after jbInit so that stored values replace the defaults jbInit sets on radio
		// buttons and checkboxes; a null file reads the default settings file.
		updateIni(true, file);
	}

	/*
	 *  初期化
	 */

	private void jbInit() throws Exception {
		// OKボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Validation, saving and closing all happen in processButtonOk; a failed check
				// leaves the dialog open.
				processButtonOk();
			}
		});
		// キャンセル
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so the caller's setVisible(true) blocks until dispose, and isOK and the getters
		// are read only after the user has closed the dialog.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// JPanel's default FlowLayout places these buttons left to right in the order added, so
		// the help button added at the end of jbInit comes last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// ＬＡＳファイル入力
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		// 選択
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The file-or-folder radio choice is passed on, so the chooser picks either a
				// single file or a folder, and the chosen path is written into jTextFieldOpenLas.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas,
						0,
						appMediator.getLandFrame());
			}
		});

		// Fourteen rows, one for each component added to jPanelCenter below, three of them blank
		// spacer labels. The rows follow the order of the add calls, not the order in which the
		// panels are configured.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));

		// ファイル指定あるいはフォルダ指定
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows with two columns lets the grid grow downward while keeping the two radio
		// buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until stored settings are read.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		// The input row is the second row of the center grid, below the file-or-folder choice.
		jPanelCenter.add(jPanelOpenLas);

		jPanelCenter.add(jLabelSpace0);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);



		// LASファイル(.las)出力　1/1
		jTextFieldSaveLasSingle.setHorizontalAlignment(JTextField.LEFT);
		// 選択
		jButtonSaveLasSingle.setText("選択...");
		jButtonSaveLasSingle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The same file-or-folder flag chosen for the input also decides whether an output
				// chooser picks a file or a folder.
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasSingle,
						appMediator.getLandFrame());
			}
		});
		// Generation Software
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// The column count is set before rows are set to zero, because GridLayout throws
		// IllegalArgumentException when rows and columns are both zero, and the default GridLayout
		// has zero columns.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Neither generation-software radio button affects any enabled state that
				// updateEnabled changes; the call only refreshes the output rows.
				updateEnabled();
			}
		});
		jPanelMemory.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Added before the generation software panel, so the memory choice appears above it even
		// though the generation software buttons are configured earlier in this method.
		jPanelCenter.add(jPanelMemory);
		jPanelMemory.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupMemory.add(jRadioButtonMemoryLot);
		// The faster, memory-heavy option is the default.
		jRadioButtonMemoryLot.setSelected(true);
		jPanelMemory.add(jRadioButtonMemoryLot);
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);

		jPanelCenter.add(jLabelSpace1);

		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// Keeping the generation software string from the source LAS is the default.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		// Copying VLRs is on by default.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);

		jPanelCenter.add(jLabelSpace2);

		jPanelSaveLasSingle.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"LAS(.las)ファイル出力　１／１　（return number = 1　、　number of return = 1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasSingle.setLayout(bl_jPanelSaveLasSingle);
		jPanelSaveLasSingle.add(jTextFieldSaveLasSingle, BorderLayout.CENTER);
		jPanelSaveLasSingle.add(jButtonSaveLasSingle, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasSingle);
		// チェックボックス
		jCheckBoxSaveLasSingle.setSelected(true);
		jCheckBoxSaveLasSingle.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		// In each output row the checkbox sits on the west side, the path field in the center and
		// the select button on the east.
		jPanelSaveLasSingle.add(jCheckBoxSaveLasSingle, BorderLayout.WEST);

		// LASファイル(.las)出力　ファーストパルス
		jPanelSaveLasSingleFirst.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"LAS(.las)ファイル出力　ファーストパルス　１／１以外　1/2,1/3,1/4,...", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasSingleFirst);
		jPanelSaveLasSingleFirst.setLayout(new BorderLayout());
		jTextFieldSaveLasFirst.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasSingleFirst.add(jTextFieldSaveLasFirst, BorderLayout.CENTER);
		// Every output checkbox calls updateEnabled, so its row's field and button are enabled or
		// disabled as soon as the user clicks.
		jCheckBoxSaveLasFirst.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxSaveLasFirst.setSelected(true);
		jPanelSaveLasSingleFirst.add(jCheckBoxSaveLasFirst, BorderLayout.WEST);

		jButtonSaveLasFirst.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasFirst,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveLasFirst.setText("選択...");
		jPanelSaveLasSingleFirst.add(jButtonSaveLasFirst, BorderLayout.EAST);

		// LASファイル(.las)出力　ラストパルス
		jPanelSaveLasLast.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"LAS(.las)ファイル出力　ラストパルス　１／１以外　2/2,3/3,4/4,...", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasLast);
		jPanelSaveLasLast.setLayout(new BorderLayout());
		jTextFieldSaveLasLast.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasLast.add(jTextFieldSaveLasLast, BorderLayout.CENTER);

		jButtonSaveLasLast.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasLast,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveLasLast.setText("選択...");
		jPanelSaveLasLast.add(jButtonSaveLasLast, BorderLayout.EAST);
		// チェックボックス
		jCheckBoxSaveLasLast.setSelected(true);
		jCheckBoxSaveLasLast.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLasLast.add(jCheckBoxSaveLasLast, BorderLayout.WEST);

		// LASファイル(.las)出力　アザーパルス
		jPanelSaveLasOther.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"LAS(.las)ファイル出力　アザーパルス　2/3,2/4,3/4,...", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasOther);
		jPanelSaveLasOther.setLayout(new BorderLayout());
		jTextFieldSaveLasOther.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasOther.add(jTextFieldSaveLasOther, BorderLayout.CENTER);

		jButtonSaveLasOther.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasOther,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveLasOther.setText("選択...");
		jPanelSaveLasOther.add(jButtonSaveLasOther, BorderLayout.EAST);
		// チェックボックス
		jCheckBoxSaveLasOther.setSelected(true);
		jCheckBoxSaveLasOther.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLasOther.add(jCheckBoxSaveLasOther, BorderLayout.WEST);

		// LASファイル(.las)出力　記録なし　return number = 0 , number of return = 0
		jPanelSaveLasZero.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　記録なし （ return number = 0 , number of return = 0 ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Unlike the earlier output rows, this checkbox is not preselected, so by default return
		// number 0 records get no output path.
		jPanelCenter.add(jPanelSaveLasZero);

		jPanelSaveLasZero.setLayout(new BorderLayout());
		jTextFieldSaveLasZero.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasZero.add(jTextFieldSaveLasZero, BorderLayout.CENTER);
		// Only a user click fires this action listener; ticks set in code do not, which is why
		// updateIni calls updateEnabled itself after reading.
		jCheckBoxSaveLasZero.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLasZero.add(jCheckBoxSaveLasZero, BorderLayout.WEST);

		jButtonSaveLasZero.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasZero,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveLasZero.setText("選択...");
		jPanelSaveLasZero.add(jButtonSaveLasZero, BorderLayout.EAST);

		// LASファイル(.las)出力　その他
		jPanelSaveLasUnknown.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　その他", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasUnknown);
		jPanelSaveLasUnknown.setLayout(new BorderLayout());
		jTextFieldSaveLasUnknown.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasUnknown.add(jTextFieldSaveLasUnknown, BorderLayout.CENTER);
		// チェックボックス
		jCheckBoxSaveLasUnknown.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});

		// Not preselected, matching the zero row, so by default there is no output for records in
		// no other category.
		jPanelSaveLasUnknown.add(jCheckBoxSaveLasUnknown, BorderLayout.WEST);

		jButtonSaveLasUnknown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasUnknown,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveLasUnknown.setText("選択...");
		jPanelSaveLasUnknown.add(jButtonSaveLasUnknown, BorderLayout.EAST);

		// The button bar goes to the content pane's south edge, and the fourteen-row grid fills
		// the center.
		getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The help topic is looked up by this fixed string, not by menuName, so every menu
				// using this dialog shares one help entry.
				DialogHelp.processHelp("LASDivideByReturnNumber1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/*
	 * 個別設定値　初期値設定ファイルへの書き込み、読み込み
	 * @param isRead true：初期値設定ファイルからの読み込み。
	 *               false：初期値設定ファイルへの書き込み
	 * @param file コマンドの各種設定値を格納したファイルを設定する。
	 *             null：初期値設定ファイル
	 *             null以外：ユーザーが保存したファイルを指定可能
	 */

	void updateIni(final boolean isRead, final File file) {
		// A new DialogInit is built for every call, and only the shown calls read or save its
		// values, so nothing is kept between calls through this object.
		final DialogInit init = new DialogInit(menuName, classNameAction);

		// When reading, the file is loaded before the per-widget calls so they see the stored
		// values. An explicit file is read by absolute path, with reports going to the
		// application's report output.
		if (isRead) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each widget is paired with its own field name as the storage key; renaming a key string
		// breaks loading of previously saved settings. Both buttons of each radio group are
		// stored.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		init.updateIni(jRadioButtonMemoryLot, "jRadioButtonMemoryLot", isRead);
		init.updateIni(jRadioButtonMemoryFew, "jRadioButtonMemoryFew", isRead);
		init.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		init.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		init.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
		init.updateIni(jCheckBoxSaveLasSingle, "jCheckBoxSaveLasSingle", isRead);
		init.updateIni(jCheckBoxSaveLasFirst, "jCheckBoxSaveLasFirst", isRead);
		init.updateIni(jCheckBoxSaveLasLast, "jCheckBoxSaveLasLast", isRead);
		init.updateIni(jCheckBoxSaveLasOther, "jCheckBoxSaveLasOther", isRead);
		init.updateIni(jCheckBoxSaveLasZero, "jCheckBoxSaveLasZero", isRead);
		init.updateIni(jCheckBoxSaveLasUnknown, "jCheckBoxSaveLasUnknown", isRead);
		init.updateIni(jTextFieldSaveLasSingle, "jTextFieldSaveLasSingle", isRead);
		init.updateIni(jTextFieldSaveLasFirst, "jTextFieldSaveLasFirst", isRead);
		init.updateIni(jTextFieldSaveLasLast, "jTextFieldSaveLasLast", isRead);
		init.updateIni(jTextFieldSaveLasOther, "jTextFieldSaveLasOther", isRead);
		init.updateIni(jTextFieldSaveLasZero, "jTextFieldSaveLasZero", isRead);
		init.updateIni(jTextFieldSaveLasUnknown, "jTextFieldSaveLasUnknown", isRead);

		// When writing, the file is saved only after every widget has been copied in. Reading ends
		// with updateEnabled because setting checkboxes in code fires no action listener.
		if (!isRead) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/*
	 * 個別設定のイネーブル処理
	 */

	private void updateEnabled() {
		//1/1
		boolean enabled;
		// For example, after the user unticks the 1/1 box, enabled is false and both
		// jTextFieldSaveLasSingle and jButtonSaveLasSingle are greyed out; the text is kept and
		// comes back when the box is ticked again.
		enabled = jCheckBoxSaveLasSingle.isSelected();
		jTextFieldSaveLasSingle.setEnabled(enabled);
		jButtonSaveLasSingle.setEnabled(enabled);
		//ファーストパルス
		enabled = jCheckBoxSaveLasFirst.isSelected();
		jTextFieldSaveLasFirst.setEnabled(enabled);
		jButtonSaveLasFirst.setEnabled(enabled);
		//ラストパルス
		enabled = jCheckBoxSaveLasLast.isSelected();
		jTextFieldSaveLasLast.setEnabled(enabled);
		jButtonSaveLasLast.setEnabled(enabled);
		//アザーパルス
		enabled = jCheckBoxSaveLasOther.isSelected();
		jTextFieldSaveLasOther.setEnabled(enabled);
		jButtonSaveLasOther.setEnabled(enabled);
		//記録なし
		enabled = jCheckBoxSaveLasZero.isSelected();
		jTextFieldSaveLasZero.setEnabled(enabled);
		jButtonSaveLasZero.setEnabled(enabled);
		//その他
		enabled = jCheckBoxSaveLasUnknown.isSelected();
		jTextFieldSaveLasUnknown.setEnabled(enabled);
		jButtonSaveLasUnknown.setEnabled(enabled);
	}

	/*
	 * 初期化
	 */

	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/*
	 * @return isOK  OKボタン、キャンセルのどちらかが押された場合に利用可能。
	                 true：OKボタンがおされたことを示す。
	                 false：キャンセルボタンがおされたことを示す。
	 */

	boolean isOK() {
		return isOK;
	}

	/*
	 * @return 「ファイルを指定」を選択すれば true、「フォルダを指定」を選択すれば false。
	 **/

	boolean isFileOrFolderFile() {
		// The same flag drives the input and output choosers, so every path the getters return is
		// either a file or a folder, as chosen here.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/*
	 * @return LASの入力ファイル、入力フォルダ
	 */

	String getOpenLas() {
		// Returned exactly as typed or chosen; this path is the only one that checkValid checks.
		return jTextFieldOpenLas.getText();
	}

	/*
	 * @return true：多い、短い
	 */

	boolean isMemoryLot() {
		// Mirrors isMemoryFew within one ButtonGroup, so at most one of the two returns true.
		return jRadioButtonMemoryLot.isSelected();
	}

	/*
	 * @return true：少ない、長い
	 */

	boolean isMemoryFew() {
		return jRadioButtonMemoryFew.isSelected();
	}

	/*
	 * @return true：このアプリケーション
	 */

	boolean isGenerationSoftwareThis() {
		// Mirrors isGenerationSoftwareOpen within one ButtonGroup.
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	/*
	 * @return true：元のLASに記録されている文字列
	 */

	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/*
	 * @return true：Variable Length Records (VLRs) をコピーする
	 */

	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	/*
	 * @return LASの出力ファイル、出力フォルダ「１／１」
	 *                                   「ファーストパルス」
	 *                                   「ラストパルス」
	 *                                   「アザーパルス」
	 *                                   「記録なし」
	 *                                   「その他」
	 *         チェックされていなければ null
	 */

	String getSaveLasSingle() {
		// An unticked box yields null even when its field holds text, so callers can test for null
		// to skip that output. A ticked box with an empty field returns the empty string.
		if (jCheckBoxSaveLasSingle.isSelected()) {
			return jTextFieldSaveLasSingle.getText();
		} else {
			return null;
		}
	}
	/**
	 * Same rule as getSaveLasSingle, for first pulses other than 1/1.
	 */
	String getSaveLasFirst() {
		if (jCheckBoxSaveLasFirst.isSelected()) {
			return jTextFieldSaveLasFirst.getText();
		} else {
			return null;
		}
	}

	/**
	 * Same rule, for last pulses other than 1/1.
	 */
	String getSaveLasLast() {
		if (jCheckBoxSaveLasLast.isSelected()) {
			return jTextFieldSaveLasLast.getText();
		} else {
			return null;
		}
	}

	/**
	 * Same rule, for the other pulses between first and last.
	 */
	String getSaveLasOther() {
		if (jCheckBoxSaveLasOther.isSelected()) {
			return jTextFieldSaveLasOther.getText();
		} else {
			return null;
		}
	}

	/**
	 * Same rule, for records whose return number and number of returns are both zero.
	 */
	String getSaveLasZero() {
		if (jCheckBoxSaveLasZero.isSelected()) {
			return jTextFieldSaveLasZero.getText();
		} else {
			return null;
		}
	}

	/**
	 * Same rule, for records that fall into none of the categories above.
	 */
	String getSaveLasUnknown() {
		if (jCheckBoxSaveLasUnknown.isSelected()) {
			return jTextFieldSaveLasUnknown.getText();
		} else {
			return null;
		}
	}

	/*
	 * 入力値が正常であるかどうかを検査する。
	 * @return 正常なら true、異常なら false
	 */

	private boolean checkValid() {

		// Only the input path goes to SwingUtil.checkString, with menuName and a field label for
		// its message; output paths are returned as entered.
		if (!SwingUtil.checkString(menuName,
				"LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {

			return false;
		}

		return true;
	}

	/*
	 * このダイアログサイズを、親フレームサイズに合わせて中央に配置する
	 */

    void setLocationToCenter(final JFrame jFrame) {
        final Dimension dialogDimension = this.getSize(); // ダイアログサイズ
        final Dimension ownerDimension = jFrame.getSize(); // 親フレームサイズ
        final Dimension screenDimension = this.getToolkit().getScreenSize(); // 画面サイズ
        final Point p = jFrame.getLocation(); // 親フレーム位置

        // Offsets the owner's top-left corner by half the size difference. For example, an owner
        // at (100, 50) sized 800x600 with a 400x300 dialog gives (300, 200).
        p.translate((ownerDimension.width - dialogDimension.width) / 2, (ownerDimension.height - dialogDimension.height) / 2);

        //ダイアログが画面外にでないようにする
        p.x = Math.max(0, Math.min(p.x, screenDimension.width - this.getSize().width));
        p.y = Math.max(0, Math.min(p.y, screenDimension.height - this.getSize().height));
        this.setLocation(p.x, p.y);
    }

	/*
	 * OKボタン処理
	 */

	private void processButtonOk() {

		// 入力値正常チェック

		if (!checkValid()) {
			// A failed check leaves the dialog open with isOK unchanged, so the user can correct
			// the input.
			return;
		}

		// 設定値を保存する

		updateIni(false, null);

		// ダイアログを閉じる

		isOK = true;
		// isOK is set before dispose, so the blocked caller sees true once control returns.
		dispose();
	}

	/*
	 * キャンセルボタン処理
	 */

	private void processButtonCancel() {
		// ダイアログを閉じる

		isOK = false;
		dispose();
	}

	/*
	 * 設定を保存ボタン処理
	 */

    private void processButtonInitSave() {
        // A null result means no file was chosen, and nothing is written.
        final File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

	/*
	 * 設定を開くボタン処理
	 */

    private void processButtonInitOpen() {
        final File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            // Reading from the chosen file replaces the current widget values and re-runs
            // updateEnabled through updateIni.
            updateIni(true, file);
        }
    }
}
