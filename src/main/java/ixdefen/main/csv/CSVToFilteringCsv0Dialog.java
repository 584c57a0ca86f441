/*
 * Modal Swing dialog that gathers the settings for thinning point files: an input and output path
 * (a single file or a folder), the input format, which columns hold X, Y and elevation, a header
 * flag, a sampling rectangle size, whether to keep the lowest or the highest Z, and an optional
 * output file suffix for folder mode. The constructor builds the widgets in jbInit, fills the
 * column combo boxes, then restores saved settings through updateIni(true, ...), which ends by
 * calling updateEnabled. The getters expose the chosen values. OK validates with checkValid, saves
 * the settings to the default INI, sets isOK and disposes the dialog. initialize resets isOK and
 * refreshes the enabled states before the dialog is shown again.
 */
package ixdefen.main.csv;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * 点群CSVフィルタリング(ファイル指定あるいはフォルダ指定)指定ダイアログ
 */
class CSVToFilteringCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Shown in the title, passed to DialogInit to key the stored settings, and passed to the
	 * SwingUtil checks for their messages.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Used for the same-path warning and to supply the land report when an explicit INI file is
	 * read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOK after validation and saving succeed; cancel and
	 * initialize set it back to false.
	 */
	private boolean isOK;
	/**
	 * Both choosers are created lazily on first use and then kept, so each one remembers its
	 * directory for the rest of the dialog's life.
	 */
	private JFileChooser jFileChooserOpenCsv;
	private JFileChooser jFileChooserSaveCsv;
	
    /** カラムインデックス */
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
    
	/** 入力点群CSV */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	/** 出力点群CSV */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	/** サンプリングの矩形サイズ(メートル) */
	private final JTextField jTextFieldSamplingSize = new JTextField();
	
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsv = new JButton();
	private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupAltitude = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelCoordXYY = new JLabel();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JLabel jLabelCoordXYZ = new JLabel();
	private final GridLayout gridLayout8 = new GridLayout();
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelFormat = new JPanel();
	private final GridLayout gridLayout4 = new GridLayout();
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JRadioButton jRadioButtonElevationMin = new JRadioButton();
	private JRadioButton jRadioButtonElevationMax = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveFileSuffix = new JPanel();
	private final JCheckBox jCheckBoxSaveFileSuffix = new JCheckBox("");
	private final JTextField jTextFieldSaveFileSuffix = new JTextField();

	/**
	 * コンストラクタ
	 */
	CSVToFilteringCsv0Dialog(String menuName, String classNameAction, File dialogIniOpenFile, AppMediator appMediator) {
		// The title combines the menu name with a note that the menu supports batch processing.
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

        // 画面コード
		try {
		  // jbInit has to wire the widgets before the combos are filled and the INI values are
		  // applied; if it throws, the trace is printed and construction still goes on.
		  jbInit();
		}
		catch (Exception e) {
		  e.printStackTrace();
		}
		
		// カラム
		initComboBox1();

		// INI読込
		updateIni(true, dialogIniOpenFile);
	}

	/**
	 * 画面コード
	 */
	private void jbInit() throws Exception {
		// The south panel receives OK, Cancel, Save settings, Open settings and, at the end of
		// jbInit, Help, in that order.
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
});
		// Because the dialog is modal, showing it blocks the caller until dispose is called by OK
		// or Cancel.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
});
		// Rows set to 0 with 4 columns lets the grid lay the four format buttons out in one row.
		jPanelFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormat.setLayout(gridLayout4);
		gridLayout4.setColumns(4);
		gridLayout4.setRows(0);
		jRadioButtonFormatSim.setText("SIMA共通フォーマット(.sim)");
		// Every format button calls updateEnabled, because choosing SIM disables the column and
		// header controls and choosing any other format enables them again.
		jRadioButtonFormatSim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
});
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
});
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
});
		jRadioButtonFormatDat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
});
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ポイントファイル(.csv .txt .dat .sim)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectOpenCsv();
            }
});
		// Eleven single-column rows, one for each panel or spacer added below: mode, input,
		// format, columns, options, spacer, sampling size, Z choice, spacer, suffix and output.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// The file/folder pair is exclusive. File is preselected, so the choosers start in
		// FILES_ONLY mode and the suffix controls start disabled.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatSim);
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		// The panel shows the buttons in the order CSV, TXT, DAT, SIM, which differs from the
		// order they were added to the button group; the group order does not affect exclusivity.
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		jPanelFormat.add(jRadioButtonFormatSim, null);
		jPanelCenter.add(jPanelFormat);
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("Y(測量座標)");
		// Six columns hold the three label/combo pairs side by side in one row.
		gridLayout3.setColumns(6);
		gridLayout3.setRows(0);
		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYX.setText("X(測量座標)");
		jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordXYMain.setLayout(gridLayout3);
		jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYZ.setText("標高値(m)　");
		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
		jPanelCoordXYMain.add(jLabelCoordXYZ, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);
		jPanelCenter.add(jPanelCoordXYMain);
		gridLayout8.setColumns(1);
		jCheckBoxHasHeader.setText("一行目はヘッダ");
		jPanelOption.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(gridLayout8);
		jPanelCenter.add(jPanelOption);
		jPanelOption.add(jCheckBoxHasHeader, null);
		// Empty labels take up whole grid rows to leave visual gaps between groups.
		jPanelCenter.add(jLabelSpace0);
		JPanel panelSamplingSize = new JPanel();
		jPanelCenter.add(panelSamplingSize);
		panelSamplingSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"サンプリングの矩形サイズ(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSamplingSize.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldSamplingSize.setHorizontalAlignment(SwingConstants.RIGHT);
		// The default size is 0.5 m. checkValid requires a positive number before OK is accepted.
		jTextFieldSamplingSize.setText("0.5");
		jTextFieldSamplingSize.setColumns(10);
		panelSamplingSize.add(jTextFieldSamplingSize);
		JPanel panelElevation = new JPanel();
		panelElevation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"残すポイントのZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panelElevation);
		GridLayout gridLayoutElevation = new GridLayout();
		gridLayoutElevation.setColumns(4);
		gridLayoutElevation.setRows(0);
		panelElevation.setLayout(gridLayoutElevation);
		// Lowest Z is the default. buttonGroupAltitude makes the two Z choices exclusive.
		jRadioButtonElevationMin.setSelected(true);
		jRadioButtonElevationMin.setText("最も低いZ値");
		panelElevation.add(jRadioButtonElevationMin);
		jRadioButtonElevationMax.setText("最も高いZ値");
		panelElevation.add(jRadioButtonElevationMax);
		buttonGroupAltitude.add(jRadioButtonElevationMin);
		buttonGroupAltitude.add(jRadioButtonElevationMax);
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectSaveCsv();
            }
});
		jPanelCenter.add(jLabelSpace1);
		
		// The checkbox sits to the west and the suffix field fills the center. The field is
		// editable only in folder mode with the box ticked.
		jPanelSaveFileSuffix.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "接尾辞、「_0.5mesh」「_0.125mesh」等", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveFileSuffix);
		jPanelSaveFileSuffix.setLayout(new BorderLayout());
		
		jCheckBoxSaveFileSuffix.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				updateEnabled();
            }
		});
		jPanelSaveFileSuffix.add(jCheckBoxSaveFileSuffix, BorderLayout.WEST);

		jTextFieldSaveFileSuffix.setText("_0.125mesh");
		jTextFieldSaveFileSuffix.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveFileSuffix.add(jTextFieldSaveFileSuffix, BorderLayout.CENTER);
		
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ポイントファイル(.csv .txt .dat .sim)出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		// The dialog class name is passed as the key for the help content.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogHelp.processHelp("CSVToFilteringCsv0Dialog");
            }
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * カラム
	 */
	private void initComboBox1() {
		// All three combos get the same 26 items. The defaults select indices 0, 1 and 2, meaning
		// columns A, B and C for X, Y and elevation.
		initComboBox2(jComboBoxCoordXYX);
		initComboBox2(jComboBoxCoordXYY);
		initComboBox2(jComboBoxCoordXYZ);
		
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
	}
	
	/**
	 * カラム
	 */
	private void initComboBox2(JComboBox jComboBox) {
		// Labels are 1-based with their spreadsheet letter, while the value used is the zero-based
		// index: " 1 A" is index 0 and "26 Z" is index 25.
		jComboBox.addItem(" 1 A");
		jComboBox.addItem(" 2 B");
		jComboBox.addItem(" 3 C");
		jComboBox.addItem(" 4 D");
		jComboBox.addItem(" 5 E");
		jComboBox.addItem(" 6 F");
		jComboBox.addItem(" 7 G");
		jComboBox.addItem(" 8 H");
		jComboBox.addItem(" 9 I");
		jComboBox.addItem("10 J");
		jComboBox.addItem("11 K");
		jComboBox.addItem("12 L");
		jComboBox.addItem("13 M");
		jComboBox.addItem("14 N");
		jComboBox.addItem("15 O");
		jComboBox.addItem("16 P");
		jComboBox.addItem("17 Q");
		jComboBox.addItem("18 R");
		jComboBox.addItem("19 S");
		jComboBox.addItem("20 T");
		jComboBox.addItem("21 U");
		jComboBox.addItem("22 V");
		jComboBox.addItem("23 W");
		jComboBox.addItem("24 X");
		jComboBox.addItem("25 Y");
		jComboBox.addItem("26 Z");
	}

	/**
	 * INIファイル一般の保存(なければ作成)・読込。
	 * @param read  読込の際にはtrue 保存の際にはfalse 
	 * @param dialogIniOpenFile INIファイルが指定された場合のファイル
	 */
	void updateIni(boolean read, File dialogIniOpenFile) {
		// A fresh DialogInit keyed by menu name and action class is built for every load or save.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// 読込のとき
		if (read) {
			// 読込ファイルが指定されていないとき
			if (dialogIniOpenFile == null) {
				// With no file given, the no-argument readFile is used. With a chosen file, its
				// absolute path and the land report are passed instead.
				dialogInit.readFile();
			// 読込ファイルが指定されたとき
			} else  {
				dialogInit.readFile(dialogIniOpenFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

        // ファイルを指定あるいはフォルダ指定
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
        // 入力点群CSV
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
        // SIMA共通フォーマット (.sim)
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", read);
        // CSVファイル (.csv)
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", read);
        // テキストファイル (.txt)
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", read);
        // テキストファイル (.dat)
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", read);

		// 座標値の列
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, read);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, read);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, read);
		// 一行目はヘッダ
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", read); 

		// サンプリングの矩形サイズ(メートル)
		dialogInit.updateIni(jTextFieldSamplingSize, "jTextFieldSamplingSize", read);
		// 最も低いZ値
		dialogInit.updateIni(jRadioButtonElevationMin, "jRadioButtonElevationMin", read);
		// 最も高いZ値
		dialogInit.updateIni(jRadioButtonElevationMax, "jRadioButtonElevationMax", read);
		
		// 接尾辞(出力ファイル)
		dialogInit.updateIni(jCheckBoxSaveFileSuffix, "jCheckBoxSaveFileSuffix", read);
		dialogInit.updateIni(jTextFieldSaveFileSuffix, "jTextFieldSaveFileSuffix", read);
		// 出力点群CSV
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		
		// 保存のとき
		if (!read) {
			// 保存ファイルが指定されていないとき
			if (dialogIniOpenFile == null) {
				// Saving runs after every widget has been copied into dialogInit, so the file gets
				// the current screen values.
				dialogInit.saveFile();
			} else {
				// 保存ファイルが指定されたとき
				dialogInit.saveFile(dialogIniOpenFile.getAbsolutePath(), appMediator.getLandReport());
			}
		// 読込のとき
		} else {
			// After a load the widget selections may have changed, so the enabled states are
			// recomputed. A save changes no widgets and skips this step.
			updateEnabled();
		}
	}

	/**
	 * 使用可能、不可能の設定
	 */
	private void updateEnabled() {
		// SIM input disables the column selectors and the header option, and each of the other
		// three formats enables them.
		if (jRadioButtonFormatSim.isSelected()) {
			// 座標値の列
			jLabelCoordXYX.setEnabled(false);
			jLabelCoordXYY.setEnabled(false);
			jLabelCoordXYZ.setEnabled(false);
			jComboBoxCoordXYX.setEnabled(false);
			jComboBoxCoordXYY.setEnabled(false);
			jComboBoxCoordXYZ.setEnabled(false);
			// 一行目はヘッダ
			jCheckBoxHasHeader.setEnabled(false);
		} else {
			// 座標値の列
			jLabelCoordXYX.setEnabled(true);
			jLabelCoordXYY.setEnabled(true);
			jLabelCoordXYZ.setEnabled(true);
			jComboBoxCoordXYX.setEnabled(true);
			jComboBoxCoordXYY.setEnabled(true);
			jComboBoxCoordXYZ.setEnabled(true);
			// 一行目はヘッダ
			jCheckBoxHasHeader.setEnabled(true);
		}
		
		// Suffix controls: file mode leaves both the box and the field disabled; folder mode with
		// the box unticked enables only the box; folder mode with the box ticked enables both.
		boolean isFolder = jRadioButtonFileOrFolderFolder.isSelected();
		jCheckBoxSaveFileSuffix.setEnabled(isFolder);
		// フォルダのとき
		if (isFolder) {
			boolean saveFileSuffixFlag = jCheckBoxSaveFileSuffix.isSelected();
			jTextFieldSaveFileSuffix.setEnabled(saveFileSuffixFlag);
		} else {
			// 「フォルダを指定」かつ接尾辞のチェックで使用可能
			jTextFieldSaveFileSuffix.setEnabled(false);
		}
	}
	
	/**
	 * 初期化(前回の結果をクリア)。
	 */
	void initialize() {
		// Clearing isOK stops a previous OK from being read as the result of the next showing.
		updateEnabled();
		isOK = false;
	}
	
	/**
	 * 入力されたか
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイルを選択するか
	 */
	boolean isFileOrFolderFile() {
		// false means folder mode, in which the input and output fields hold folder paths.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力点群CSV、フォルダ
	 * @return  入力点群CSV、フォルダ
	 */
	String getOpenCsv() {
		// Returns the raw text, which is a file or a folder path depending on isFileOrFolderFile.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 点群形式のとき(ポイントファイル(.csv .txt .dat .sim)入力)
	 * @return  点群形式のときTRUE
	 */
	boolean isFormatSim() {
        // SIMA共通フォーマット (.sim)
        return jRadioButtonFormatSim.isSelected();
	}
	
	/**
	 * 点群形式のとき(ポイントファイル(.csv .txt .dat .sim)入力)
	 * @return  点群形式のときTRUE
	 */
	boolean isFormatCsv() {
        // CSVファイル
        return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * 点群形式のとき(ポイントファイル(.csv .txt .dat .sim)入力)
	 * @return  点群形式のときTRUE
	 */
	boolean isFormatTxt() {
        // テキストファイル
        return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * テキストファイル(.dat)
	 * @return  テキストファイル(.dat)のときTRUE
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}
	
	/**
	 * カラムインデックス
	 */
	int getColumnIndexMathY() {
		// The combo labelled X (survey coordinate) feeds the mathematical Y index.
		// getColumnIndexMathX below takes the combo labelled Y, which follows the survey
		// convention of X pointing north.
		return jComboBoxCoordXYX.getSelectedIndex();
	}
	/**
	 * カラムインデックス
	 */
	int getColumnIndexMathX() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}
	/**
	 * カラムインデックス
	 */
	int getColumnIndexMathZ() {
		// Elevation maps straight to the Z index with no swap.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 一行目はヘッダ
	 * @return  一行目はヘッダ
	 */
	boolean hasHeader() {
        return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * サンプリングの矩形サイズ(メートル)

	 * @return  サンプリングの矩形サイズ(メートル)
	 */
	double getSamplingSize() {
		// Converts the field text with StringUtil. checkValid has already required a positive
		// value before OK can succeed.
		return StringUtil.parseDouble(jTextFieldSamplingSize.getText());
	}
	
	/**
	 * 最も低いZ値
	 */
	boolean isElevationMin() {
		return jRadioButtonElevationMin.isSelected();
	}
	
	/**
	 * 最も高いZ値
	 */
	boolean isElevationMax() {
		// buttonGroupAltitude keeps this and isElevationMin exclusive.
		return jRadioButtonElevationMax.isSelected();
	}
	
	/**
	 * 接尾辞(出力フォルダ内)を設定するか
	 * @return  接尾辞(出力フォルダ内)を設定するか
	 */
	boolean isSaveFileSuffix() {
		// Returning false whenever the box is disabled means a tick left over from folder mode is
		// ignored once file mode is chosen.
		if (jCheckBoxSaveFileSuffix.isEnabled()) {
			return jCheckBoxSaveFileSuffix.isSelected();
		}
		return false;
	}

	/**
	 * 接尾辞(出力フォルダ内)
	 * @return  接尾辞(出力フォルダ内)
	 */
	String getSaveFileSuffix() {
		// The text is returned only in folder mode with the box ticked, e.g. "_0.125mesh". In
		// every other case the result is the empty string, never null.
		if (jCheckBoxSaveFileSuffix.isEnabled()) {
			if (jCheckBoxSaveFileSuffix.isSelected()) {
				String text = jTextFieldSaveFileSuffix.getText();
				if (text != null) {
					return text;
				} else {
					return "";
				}
			}
		}
		return "";
	}
	
	/**
	 * 出力点群CSV、フォルダ
	 * @return  出力点群CSV、フォルダ
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 入力チェック。
	 * @return  true:正常
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so the user sees at most one
		// message at a time.
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力", jTextFieldSaveCsv)) {
			return false;
		}
		//入力と出力(同一ファイル)
		if (jTextFieldOpenCsv.getText().compareToIgnoreCase(jTextFieldSaveCsv.getText()) == 0) {
			appMediator.showWarningDialog("入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}
		// サンプリングの矩形サイズ(メートル)
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングの矩形サイズ(メートル)", jTextFieldSamplingSize)) { 
			return false;
		}
		return true;
	}

	/**
	 * ポイントファイル(.csv .txt .dat .sim) 選択
	 */
	private void selectOpenCsv() {
		// The starting directory comes from LastFolder under key 310. The output chooser uses key
		// 320, so the input and output locations are remembered separately.
		if (jFileChooserOpenCsv == null) {
			jFileChooserOpenCsv = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserOpenCsv, 310);
        }
        
        // ファイル指定の時
        if (jRadioButtonFileOrFolderFile.isSelected()) {
        	// ファイルのみ選択
        	jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
        } else {
        	// フォルダのみ選択
        	jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        // Cancelling or closing the chooser leaves the text field unchanged.
        int returnVal = jFileChooserOpenCsv.showOpenDialog(this); 
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file= jFileChooserOpenCsv.getSelectedFile();
        if (file == null) {
        	return;
        }
		// Storing the chosen location under the same key 310 makes the next new input chooser
		// start there.
		LastFolder.setFolderName(file, 310, null);
		jTextFieldOpenCsv.setText(file.getAbsolutePath());
	}
	
	/**
	 * ポイントファイル(.csv .txt .dat .sim) 選択
	 */
	private void selectSaveCsv() {
		if (jFileChooserSaveCsv == null) {
			jFileChooserSaveCsv = new JFileChooser();
			LastFolder.updateCurrentDirectory(jFileChooserSaveCsv, 320);
		}
        
        // ファイル指定の時
        if (jRadioButtonFileOrFolderFile.isSelected()) {
        	// ファイルのみ選択
        	jFileChooserSaveCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
        } else {
        	// フォルダのみ選択
        	jFileChooserSaveCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        // Same flow as selectOpenCsv, but with a save dialog and key 320.
        int returnVal = jFileChooserSaveCsv.showSaveDialog(this); 
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file= jFileChooserSaveCsv.getSelectedFile();
        if (file == null) {
        	return;
        }
		LastFolder.setFolderName(file, 320, null);
		jTextFieldSaveCsv.setText(file.getAbsolutePath());
	}

	/**
	 * 親フレームに対して中央に配置
	 * @param parentFrame  親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// Centres the dialog on the frame, e.g. frame at (100,50) sized 800x600 with a 400x300
		// dialog gives (100+200, 50+150) = (300,200).
		Dimension dlgSize = this.getSize();
		Dimension frmSize = parentFrame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point loc = parentFrame.getLocation();
        loc.translate((frmSize.width - dlgSize.width) / 2,
                      (frmSize.height - dlgSize.height) / 2); 
        // Clamps the position so the dialog stays on screen, e.g. x 1700 on a 1920-wide screen
        // with a 400-wide dialog becomes min(1700, 1520) = 1520. A negative result becomes 0.
        loc.x = Math.max(0, Math.min(loc.x, scrSize.width - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, scrSize.height - this.getSize().height));
        this.setLocation(loc.x, loc.y);
	}
    
    /**
     * OKボタン
     */
    private void processButtonOK() {
    	// 入力チェック
        if (!checkValid()) {
        	// Invalid input keeps the dialog open and leaves isOK unchanged.
        	return;
        }
		// Writes the accepted values to the default INI so the next opening of this menu restores
		// them.
		updateIni(false, null);
		isOK = true;
		// dispose closes the modal dialog and returns control to the code that showed it, which
		// can then check isOK.
		dispose();
    }
    /**
     * キャンセルボタン
     */
    private void processButtonCancel() {
    	// Cancel neither validates nor saves, so the default INI keeps its previous values.
    	isOK = false;
		dispose();
    }
    /**
     * 「設定を保存」ボタン
     */
	private void processButtonInitSave() {
		// A null file skips the save and the dialog stays open. A chosen file receives the current
		// values without closing the dialog.
		File dlgFile = DialogInit.getFileSave(menuName, this);
		if (dlgFile != null) {
			updateIni(false, dlgFile);
		}
	}
	/**
     * 「設定を開く」ボタン
     */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites the widgets and, through updateIni, refreshes the
		// enabled states.
		File dlgFile = DialogInit.getFileOpen(menuName, this);
		if (dlgFile != null) {
			updateIni(true, dlgFile);
		}
	}
}
