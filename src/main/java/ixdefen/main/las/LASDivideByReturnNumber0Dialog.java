/*
 * Modal Swing dialog that gathers the settings for splitting LAS point data by return number: an
 * input file or folder, a memory/time trade-off, where the Generation Software string comes from,
 * whether to copy VLRs, and up to five output paths (first, last, other, zero, unknown), each
 * gated by its own checkbox. The constructor builds the components in jbInit and then loads stored
 * values through updateIni(true, ...), which ends in updateEnabled so each output field and button
 * follows its checkbox. OK validates the input field, writes the current values back through
 * DialogInit, sets isOK and disposes the dialog. The caller then reads isOK and the getters, where
 * an unchecked output comes back as null.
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * LAS分割（リターン番号別）ダイアログ
 */
class LASDivideByReturnNumber0Dialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**	メニュー画面名 */
	private String menuName;
	/**	アクションクラス名 */
	private String classNameAction;
	/**	調整 ixdefenFrame を含む*/
	private AppMediator appMediator;
	/**	入力ファイル、入力フォルダ	コンポーネント */
	private JTextField jTextFieldOpenLas = new JTextField();
	/**	LAS(xxx.las)ファイル出力 first　コンポーネント */
	private JTextField jTextFieldSaveLasFirst = new JTextField();
	/**	中央パネル */
	private JPanel jPanelCenter = new JPanel();
	/**	南パネル */
	private JPanel jPanelSouth = new JPanel();
	/**	[OK] ボタン　コンポーネント */
	private JButton jButtonOK = new JButton();
	/**	[キャンセル] ボタン　コンポーネント */
	private JButton jButtonCancel = new JButton();
	/**	入力ファイル、入力フォルダ 指定 parnel　コンポーネント */
	private JPanel jPanelOpenLas = new JPanel();
	/**	LAS(xxx.las) 指定 ボタン　コンポーネント */
	private JButton jButtonOpenLas = new JButton();
	/**	LAS(xxx.las) 指定 parnel レイアウト */
	private BorderLayout borderLayout6 = new BorderLayout();
	/**	LAS(xxx.las)ファイル出力 first parnel レイアウト */
	private BorderLayout bl_jPanelSaveLasFirst = new BorderLayout();
	/**	LAS(xxx.las)ファイル出力 first ボタン　コンポーネント */
	private JButton jButtonSaveLasFirst = new JButton();
	/**	LAS(xxx.las)ファイル出力 first parnel　コンポーネント */
	private JPanel jPanelSaveLasFirst = new JPanel();
	/**	[設定を保存] ボタン　コンポーネント */
	private JButton jButtonInitSave = new JButton();
	/**	[設定を開く] ボタン　コンポーネント */
	private JButton jButtonInitOpen = new JButton();
	/**	Generation Software 設定 parnel　コンポーネント */
	private JPanel jPanelGenerationSoftware = new JPanel();
	/**	Generation Software 設定 parnel レイアウト */
	private GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	/**	Generation Software 設定 ラジオボタン（このアプリケーション）　コンポーネント */
	private JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	/**	Generation Software 設定 ラジオボタン（元のLASに記録されている文字列）　コンポーネント */
	private JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	/**	Generation Software 設定 ラジオボタングループ */
	private ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();

	/**	[ヘルプ ]ボタン　コンポーネント */
	private JButton jButtonHelp = new JButton("ヘルプ");
	/**	「ファイル」か「フォルダ」か 指定　Panel　コンポーネント */
	private JPanel jPanelFileOrFolder = new JPanel();
	/**	「ファイル」指定 ラジオボタン　コンポーネント */
	private JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/**	「フォルダ」指定 ラジオボタン　コンポーネント */
	private JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

	/**	「ファイル」指定・「フォルダ指定」ラジオボタングループ */
	private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	/**	スペースラベル　コンポーネント */
	private JLabel jLabelSpace0 = new JLabel("");
	/**	スペースラベル　コンポーネント */
	private JLabel jLabelSpace1 = new JLabel("");
	/**	メモリ使用量の選択 パネル　コンポーネント */
	private JPanel jPanelMemory = new JPanel();

	/**	メモリ使用量 少ない ラジオボタン　コンポーネント */
	private JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
	/**	メモリ使用量 多い ラジオボタン　コンポーネント */
	private JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
	/** メモリ使用量　ラジオボタングループ */
	private ButtonGroup buttonGroupMemory = new ButtonGroup();
	/**	VLR パネル　コンポーネント	 */
	private JPanel jPanelVariableLengthRecords = new JPanel();
	/**	VLR コピーチェックボックス　コンポーネント	 */
	private JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	/**	アザーパルス LAS出力 パネル　コンポーネント	 */
	private JPanel jPanelSaveLasOther = new JPanel();
	/**	ラストパルス LAS出力 パネル　コンポーネント	 */
	private JPanel jPanelSaveLasLast = new JPanel();
	/**	アザーパルス LAS出力 テキストフィールド　コンポーネント	 */
	private JTextField jTextFieldSaveLasOther = new JTextField();
	/**	ラストパルス LAS出力 テキストフィールド　コンポーネント	 */
	private JTextField jTextFieldSaveLasLast = new JTextField();
	/**	アザーパルス LAS出力 ファイル選択ボタン　コンポーネント	 */
	private JButton jButtonSaveLasOther = new JButton();
	/**	ラストパルス LAS出力 ファイル選択ボタン　コンポーネント	 */
	private JButton jButtonSaveLasLast = new JButton();
	/**	ファーストパルス LAS出力 選択チェックボックス　コンポーネント	 */
	private JCheckBox jCheckBoxSaveLasFirst = new JCheckBox("");
	/**	アザーパルス LAS出力 選択チェックボックス　コンポーネント	 */
	private JCheckBox jCheckBoxSaveLasOther = new JCheckBox("");
	/**	ラストパルス LAS出力 選択チェックボックス　コンポーネント	 */
	private JCheckBox jCheckBoxSaveLasLast = new JCheckBox("");
	/** スペースラベル　コンポーネント */
	private JLabel jLabelSpace2 = new JLabel("");
	/** その他のLAS出力 */
	private JPanel jPanelSaveLasUnknown = new JPanel();
	/** その他のLAS出力 の入力欄 */
	private JTextField jTextFieldSaveLasUnknown = new JTextField();
	/** その他のLAS出力 の 選択チェックボックス */
	private JCheckBox jCheckBoxSaveLasUnknown = new JCheckBox("");
	/** その他のLAS出力 の ファイル選択ボタン　コンポーネント */
	private JButton jButtonSaveLasUnknown = new JButton();
	/** 記録なしLAS出力 */
	private JPanel jPanelSaveLasZero = new JPanel();
	/** 記録なしLAS出力 の入力欄 */
	private JTextField jTextFieldSaveLasZero = new JTextField();
	/** 記録なしLAS出力 の 選択チェックボックス */
	private JCheckBox jCheckBoxSaveLasZero = new JCheckBox("");
	/** 記録なしLAS出力 の ファイル選択ボタン　コンポーネント */
	private JButton jButtonSaveLasZero = new JButton();
	/**	OK */
	private boolean isOK;

	/**	コンストラクタ */
	LASDivideByReturnNumber0Dialog(String	menuName,
								String		classNameAction,
								File		file,
								AppMediator	appMediator) {
		// The dialog has no owner frame, so setLocationToCenter is what places it over the
		// application frame.
		super();
		//	タイトルの設定
		setTitle(menuName +" --- " + "「バッチ処理(複数メニュー指定)」対応");

		// These fields must be set before updateIni runs below: DialogInit is built from menuName
		// and classNameAction, and reading from a chosen file passes appMediator.getLandReport().
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed. Construction still goes on to updateIni with
		// whatever components were already set up.
		try {
			jbInit();
		}
		catch(Exception e) { e.printStackTrace(); }
		// A null file makes updateIni read the default settings store; a non-null file loads that
		// file instead.
		updateIni(true /* read */, file);
	}

	/** イニシャライズ */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		// Each button listener only forwards to a process method, so the button logic stays in the
		// methods at the end of the class.
		jButtonOK.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Because the dialog is modal, setVisible(true) blocks the caller until dispose() runs in
		// OK or Cancel. Only after that should the caller read isOK and the getters.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		//	南パネル要素の追加
		jPanelSouth.add(jButtonOK, null);
		// The buttons appear in the order they are added: OK, Cancel, save settings, open
		// settings. Help is added last, at the end of jbInit.
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		//	LAS(xxx.las) 指定 parnel "入力LASファイル" の設定
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		// The file/folder radio state is read when the button is clicked, so the chooser follows
		// the mode selected at that moment. The result is written into jTextFieldOpenLas.
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				DialogOpen.selectOpenLas(
					jRadioButtonFileOrFolderFile.isSelected(), 	/* isChecked 	*/
					jTextFieldOpenLas,
					0,							/* opt		*/
					appMediator.getLandFrame());	/* ixdefenFrame 	*/
			}
		});

		// Thirteen rows matches the thirteen components added to jPanelCenter below, and each row
		// gets equal height. With a fixed row count GridLayout derives the columns, so a 14th
		// component would give (14 + 12) / 13 = 2 columns. Change this number whenever a row is
		// added or removed.
		jPanelCenter.setLayout(new GridLayout(
				 13	/* rows */
				,1		/* cols */
				,0		/* horizontal Gap */
				,0));		/* vertical Gap */

		//	0,0)     「ファイル」か「フォルダ」か
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);

		// A row count of 0 lets GridLayout add rows as needed for two columns, so the two radio
		// buttons sit side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0 /* rows */,2 /* cols*/, 0 /* horizontal Gap */, 0 /* vertical Gap */));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// "File" is the default mode. The ButtonGroup keeps the two choices exclusive, and
		// updateIni may override the default when stored values are read.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenLas.setText("選択...");

		//	1,0) "入力LASファイル" ボタン
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		//	2,0) スペースラベル
		jPanelCenter.add(jLabelSpace0);
		// The default content pane of a JDialog uses BorderLayout, so CENTER and, later, SOUTH
		// place the options and the button row.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLasFirst.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveLasFirst.setText("選択...");
		// Each output selector passes the file/folder mode read at click time and writes the
		// chosen path into its own text field.
		jButtonSaveLasFirst.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(), 	/* isChecked	*/
					jTextFieldSaveLasFirst,
					appMediator.getLandFrame());
			}
		});


		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		//	Generation Software 設定 parnel
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Setting rows to 0 after the columns lets the column count of 2 decide the layout, which
		// puts the two Generation Software choices on one line.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		// The listener calls updateEnabled, which recomputes the enabled state of the five output
		// rows from their checkboxes.
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});

		jPanelMemory.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		//	3,0) 	メモリ使用量 パネル
		jPanelCenter.add(jPanelMemory);
		jPanelMemory.setLayout(new GridLayout(0 /* rows */, 2 /* cols */ ,0 /* horizontal Gap */, 0 /* vertical Gap */));
		//	0,0) メモリ量多い
		buttonGroupMemory.add(jRadioButtonMemoryLot);
		// "More memory, shorter time" is selected by default, and it is added first so it appears
		// in the left column.
		jRadioButtonMemoryLot.setSelected(true);
		jPanelMemory.add(jRadioButtonMemoryLot);
		//	0,1) メモリ量少ない
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);

		//	4,0) スペースラベル　---------------------------------------------------------------------
		jPanelCenter.add(jLabelSpace1);

		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The string stored in the original LAS is the default source. It is added to the panel
		// before "this application", so it is shown on the left.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen,	null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis,	null);


		//	5,0)  Generation Software 設定 parnel
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		//	6,0)  VariableLengthRecords 設定 parnel
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		// Copying VLRs is on by default. The caller reads it through isVariableLengthRecords.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		//	7,0) スペースラベル　---------------------------------------------------------------------
		jPanelCenter.add(jLabelSpace2);
		//	8,0) ファーストパルス LAS出力 parnel
		jPanelSaveLasFirst.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　ファーストパルス", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasFirst.setLayout(bl_jPanelSaveLasFirst);
		jPanelSaveLasFirst.add(jTextFieldSaveLasFirst, BorderLayout.CENTER);
		jPanelSaveLasFirst.add(jButtonSaveLasFirst, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasFirst);
		// First-return output starts checked. The last and other outputs below do the same, while
		// the zero and unknown outputs have no setSelected call and start unchecked.
		jCheckBoxSaveLasFirst.setSelected(true);
		// Each output checkbox calls updateEnabled when toggled, so its text field and selector
		// button are enabled or disabled together.
		jCheckBoxSaveLasFirst.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		jPanelSaveLasFirst.add(jCheckBoxSaveLasFirst, BorderLayout.WEST);

		jPanelSaveLasLast.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　ラストパルス", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasLast);
		jPanelSaveLasLast.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveLasLast.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasLast.add(jTextFieldSaveLasLast, BorderLayout.CENTER);

		jButtonSaveLasLast.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(), 	/* isChecked	*/
					jTextFieldSaveLasLast,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveLasLast.setText("選択...");
		jPanelSaveLasLast.add(jButtonSaveLasLast, BorderLayout.EAST);

		// Default for last-return output: checked.
		jCheckBoxSaveLasLast.setSelected(true);
		jCheckBoxSaveLasLast.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		jPanelSaveLasLast.add(jCheckBoxSaveLasLast, BorderLayout.WEST);

		jPanelSaveLasOther.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　アザーパルス", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasOther);
		jPanelSaveLasOther.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveLasOther.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasOther.add(jTextFieldSaveLasOther, BorderLayout.CENTER);

		jButtonSaveLasOther.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(), 	/* isChecked	*/
					jTextFieldSaveLasOther,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveLasOther.setText("選択...");
		jPanelSaveLasOther.add(jButtonSaveLasOther, BorderLayout.EAST);

		// Default for other-return output: checked.
		jCheckBoxSaveLasOther.setSelected(true);
		jCheckBoxSaveLasOther.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		jPanelSaveLasOther.add(jCheckBoxSaveLasOther, BorderLayout.WEST);

		jPanelSaveLasZero.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　記録なし （ return number = 0 , number of return = 0 ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasZero);
		jPanelSaveLasZero.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveLasZero.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasZero.add(jTextFieldSaveLasZero, BorderLayout.CENTER);

		// This checkbox starts unchecked, yet its field and button stay enabled until
		// updateEnabled runs. That happens at the end of updateIni(true, ...) in the constructor
		// and again in initialize.
		jCheckBoxSaveLasZero.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		jPanelSaveLasZero.add(jCheckBoxSaveLasZero, BorderLayout.WEST);

		// The selector for the zero output works like the others: the current file/folder mode is
		// passed and the path is written into jTextFieldSaveLasZero.
		jButtonSaveLasZero.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(), 	/* isChecked	*/
					jTextFieldSaveLasZero,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveLasZero.setText("選択...");
		jPanelSaveLasZero.add(jButtonSaveLasZero, BorderLayout.EAST);

		jPanelSaveLasUnknown.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　その他", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasUnknown);
		jPanelSaveLasUnknown.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveLasUnknown.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasUnknown.add(jTextFieldSaveLasUnknown, BorderLayout.CENTER);

		// Unchecked by default, like the zero output. Toggling it refreshes the enabled state.
		jCheckBoxSaveLasUnknown.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { updateEnabled(); }
		});
		jPanelSaveLasUnknown.add(jCheckBoxSaveLasUnknown, BorderLayout.WEST);

		jButtonSaveLasUnknown.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
					jRadioButtonFileOrFolderFile.isSelected(), 	/* isChecked	*/
					jTextFieldSaveLasUnknown,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveLasUnknown.setText("選択...");
		jPanelSaveLasUnknown.add(jButtonSaveLasUnknown, BorderLayout.EAST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// The help key is a literal string, so renaming the class does not change which help entry
		// is opened.
		jButtonHelp.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp(
				  "LASDivideByReturnNumber0Dialog");	/* classNameDialog */
			}
		});
		jPanelSouth.add(jButtonHelp);
	} //jbInit() end

	/**
	 * ダイアログの設定の読込・保存
	 * @param read	処理の種類	設定読込処理	true
	 * 							設定保存処理	false	*/
	void updateIni(boolean read, File file) {
		// A fresh DialogInit is made on every call. When reading, the file is loaded before the
		// per-component calls so they can copy values into the components. When saving, the
		// per-component calls run first and the file is written afterwards, so one list of calls
		// serves both directions.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			// A null file means the default store, as used at construction and on OK. A non-null
			// file comes from the settings open/save buttons.
			if (file == null)	dialogInit.readFile();
			else				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}

		// Both buttons of each radio group are recorded, so either stored selection can be
		// restored. Each component has its own key string, and the same key is used for reading
		// and for saving.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, 	"jRadioButtonFileOrFolderFile", 	read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, 	"jRadioButtonFileOrFolderFolder", 	read);
		dialogInit.updateIni(jTextFieldOpenLas, 			"jTextFieldOpenLas", 	read);

		dialogInit.updateIni(jRadioButtonMemoryLot, 	"jRadioButtonMemoryLot", 	read);
		dialogInit.updateIni(jRadioButtonMemoryFew, 	"jRadioButtonMemoryFew", 	read);

		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis",  read);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen",  read);

		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords",  read);
		// Checkbox states and output paths are stored separately. A path typed into an unchecked
		// output is still saved and restored even though its getter returns null.
		dialogInit.updateIni(jCheckBoxSaveLasFirst, "jCheckBoxSaveLasFirst",  read);
		dialogInit.updateIni(jCheckBoxSaveLasLast, 	"jCheckBoxSaveLasLast",  read);
		dialogInit.updateIni(jCheckBoxSaveLasOther, "jCheckBoxSaveLasOther",  read);
		dialogInit.updateIni(jCheckBoxSaveLasZero, 	"jCheckBoxSaveLasZero",  read);
		dialogInit.updateIni(jCheckBoxSaveLasUnknown, 	"jCheckBoxSaveLasUnknown",  read);

		dialogInit.updateIni(jTextFieldSaveLasFirst, 	"jTextFieldSaveLasFirst",  read);
		dialogInit.updateIni(jTextFieldSaveLasLast, 	"jTextFieldSaveLasLast",  read);
		dialogInit.updateIni(jTextFieldSaveLasOther, 	"jTextFieldSaveLasOther",  read);
		dialogInit.updateIni(jTextFieldSaveLasZero, 	"jTextFieldSaveLasZero",  read);
		dialogInit.updateIni(jTextFieldSaveLasUnknown, 	"jTextFieldSaveLasUnknown",  read);

		// Saving happens only after every component has been passed to dialogInit, so the written
		// file holds the complete current state.
		if (!read) {
			if (file == null) 	dialogInit.saveFile();
			else				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		else {
			// Stored checkbox values may differ from the current enabled state of the fields, so
			// after a read the output rows are brought back in line with their checkboxes.
			updateEnabled();
		}
	}

	/**	チェックボックスに応じて出力欄の有効・無効を切り替え */
	private void updateEnabled() {
		//	ファーストパルス
		boolean isCheckedSaveLasFirst = jCheckBoxSaveLasFirst.isSelected();
		// The text field and its selector button always share the checkbox state. Disabling keeps
		// the typed text; it only blocks editing.
		jTextFieldSaveLasFirst.setEnabled(isCheckedSaveLasFirst);
		jButtonSaveLasFirst.setEnabled(isCheckedSaveLasFirst);
		//	ラストパルス
		boolean isCheckedSaveLasLast = jCheckBoxSaveLasLast.isSelected();
		jTextFieldSaveLasLast.setEnabled(isCheckedSaveLasLast);
		jButtonSaveLasLast.setEnabled(isCheckedSaveLasLast);
		//	アザーパルス
		boolean isCheckedSaveLasOther = jCheckBoxSaveLasOther.isSelected();
		jTextFieldSaveLasOther.setEnabled(isCheckedSaveLasOther);
		jButtonSaveLasOther.setEnabled(isCheckedSaveLasOther);
		//	記録なし
		boolean isCheckedSaveLasZero = jCheckBoxSaveLasZero.isSelected();
		jTextFieldSaveLasZero.setEnabled(isCheckedSaveLasZero);
		jButtonSaveLasZero.setEnabled(isCheckedSaveLasZero);
		//	その他
		boolean isCheckedSaveLasUnknown = jCheckBoxSaveLasUnknown.isSelected();
		jTextFieldSaveLasUnknown.setEnabled(isCheckedSaveLasUnknown);
		jButtonSaveLasUnknown.setEnabled(isCheckedSaveLasUnknown);
	}

	/**	ダイアログ初期化 */
	void initialize() {
		// Resets isOK, so a true left from an earlier OK is not read again if the dialog is shown
		// once more. It also syncs the enabled state before display.
		updateEnabled();
		isOK = false;
	}

	/**
	 * OK
	 * @return boolean	OK true */
	boolean isOK() { return isOK; }
	/** boolean	ファイルを指定 true */
	boolean isFileOrFolderFile() { return jRadioButtonFileOrFolderFile.isSelected(); }
	/** String LAS入力ファイル */
	String getOpenLas() { return jTextFieldOpenLas.getText(); }
	/** boolean	メモリ使用量 多い true */
	boolean isMemoryLot() { return jRadioButtonMemoryLot.isSelected(); }
	/** boolean	メモリ使用量 少ない true */
	boolean isMemoryFew() { return jRadioButtonMemoryFew.isSelected(); }
	/**
	 * Generation Software
	 * @return boolean	Generation Software(このアプリケーション) true	 */
	boolean  isGenerationSoftwareThis() { return jRadioButtonGenerationSoftwareThis.isSelected(); }
	/**
	 * Generation Software
	 * @return boolean	Generation Software(元のLASに記録されている文字列) true	 */
	boolean  isGenerationSoftwareOpen() { return jRadioButtonGenerationSoftwareOpen.isSelected(); }
	/**
	 * Variable Length Records(VLRs)をコピーする ?
	 * @return boolean	Variable Length Records(VLRs)をコピーする	 */
	boolean  isVariableLengthRecords() { return jCheckBoxVariableLengthRecords.isSelected(); }

	/** String LAS出力ファイル first */
	String getSaveLasFirst() {
		// Returns null when the output is unchecked, and the raw text, which may be empty, when it
		// is checked. checkValid does not check output paths, so the caller must handle an empty
		// string.
		if (jCheckBoxSaveLasFirst.isSelected())
		     return jTextFieldSaveLasFirst.getText();
		else return null;
	}
	/** String LAS出力ファイル last */
	String getSaveLasLast() {
		// Same rule as getSaveLasFirst: null when unchecked, the field text otherwise.
		if (jCheckBoxSaveLasLast.isSelected())
		     return jTextFieldSaveLasLast.getText();
		else return null;
	}
	/** String LAS出力ファイル other */
	String getSaveLasOther() {
		// Same null-or-text rule for the other-return output.
		if (jCheckBoxSaveLasOther.isSelected())
		     return jTextFieldSaveLasOther.getText();
		else return null;
	}
	/** String LAS出力ファイル zero */
	String getSaveLasZero() {
		// Same null-or-text rule for the zero output; unchecked by default, so null unless the
		// user or stored settings tick it.
		if (jCheckBoxSaveLasZero.isSelected())
		     return jTextFieldSaveLasZero.getText();
		else return null;
	}
	/** String LAS出力ファイル Unknown */
	String getSaveLasUnknown() {
		// Same null-or-text rule for the unknown output; unchecked by default.
		if (jCheckBoxSaveLasUnknown.isSelected())
		     return jTextFieldSaveLasUnknown.getText();
		else return null;
	}

	/** ----- データセットの有効性チェック ----- */
	private boolean checkValid() {

		// Only the input file or folder field is checked. When SwingUtil.checkString rejects it,
		// false goes back to processButtonOk, which leaves the dialog open.
		if (!SwingUtil.checkString(menuName,
			"LASの入力ファイル、入力フォルダ", 
			jTextFieldOpenLas))
			return false;

		return true;
	}

	/** ダイアログの位置を中央に設定 */
	void setLocationToCenter(JFrame frame) {
		JDialog dialog = this;

		// The dialog's current size is used, so it should already be laid out (for example by
		// pack) before this is called.
		Dimension dialogSize = dialog.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = dialog.getToolkit().getScreenSize();
		Point p = frame.getLocation();

		// Centers the dialog on the frame. For example, a frame at (100,100) sized 800x600 and a
		// dialog sized 400x300 give an offset of (200,150), so p becomes (300,250).
		p.translate(
		  (frameSize.width - dialogSize.width) / 2,
		  (frameSize.height - dialogSize.height) / 2);

		// The position is clamped to the screen. With a screen 1024 wide, a 400-wide dialog and
		// p.x = 900, min gives 624. If the dialog is wider than the screen, the limit goes
		// negative and max puts it at 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));

		dialog.setLocation(p.x, p.y);
	}
	/** ダイアログ ok */
	private void processButtonOk() {
		// An invalid input leaves the dialog open and isOK unchanged. A valid input first writes
		// the settings to the default store, so the next opening starts from these values.
		if (!checkValid()) return;
		updateIni(false /* read  */, null);

		isOK = true;
		dispose();
	}
	/** ダイアログ キャンセル */
	private void processButtonCancel() {
		// Cancel closes the dialog without writing any settings.
		isOK = false;
		dispose();
	}
	/** 設定を保存 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, so nothing is saved and the dialog stays as it is.
		File file = DialogInit.getFileSave(menuName, this);
		if (file == null) return;
		updateIni(false /* read  */, file);
	}
	/** 設定を開く */
	private void processButtonInitOpen() {
		// Loading from a chosen file replaces the component values and, through updateIni,
		// refreshes the enabled state. Nothing is written to the default store until OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null) return;
		updateIni(true /* read  */, file);
	}
}
