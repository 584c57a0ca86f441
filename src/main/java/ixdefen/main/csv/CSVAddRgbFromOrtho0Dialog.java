/*
 * Modal Swing dialog that gathers the settings for one processing step: an input point file or
 * folder, its file extension, which columns hold X, Y and elevation, how many header rows it has,
 * a folder of ortho images with their extension, and the output column order, header flag,
 * delimiter and two output paths. The constructor builds the widgets, gives the three column combo
 * boxes default picks, then restores the last saved values through DialogInit. OK validates the
 * input path, writes every widget back through the same updateIni routine, and closes with isOK
 * true. After the dialog closes, callers read the results through the package-private getters,
 * which query the widgets directly. The save-settings and open-settings buttons reuse updateIni
 * with a user-chosen file instead of the default store.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * Because jbInit makes the dialog modal, showing it blocks the caller until OK or Cancel disposes
 * it. The getters then read widget state, which dispose does not clear.
 */
class CSVAddRgbFromOrtho0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used in the window title and passed to DialogInit, to the settings-file choosers and to
	 * input validation.
	 */
	private String menuName;
	/**
	 * Passed to DialogInit together with menuName every time settings are read or saved.
	 */
	private String classNameAction; // ダイアログ動作名
	/**
	 * Supplies the parent frame for the file choosers and the report object used when settings go
	 * to or from an explicit file.
	 */
	private AppMediator appMediator;
	/**
	 * Only processButtonOK sets this true, and only after validation and saving succeed.
	 * initialize and Cancel set it false. Closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;

	// 座標列
    private final JComboBox jComboBoxCoordXYZ = new JComboBox();
    /**
     * The getters return each combo box's selected index, not its item text. initComboBox starts
     * them at 0, 1 and 2 for the X, Y and elevation columns, and saved settings may then override
     * those picks.
     */
    private final JComboBox jComboBoxCoordXYY = new JComboBox();
    private final JComboBox jComboBoxCoordXYX = new JComboBox();

    // フォルダ/ファイル指定
    private final JTextField jTextFieldOpenAny = new JTextField();

    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenAny = new JPanel();
    private final JButton jButtonOpenAny = new JButton();
    private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
    /**
     * The file-or-folder choice decides how the input chooser opens. It also sets the mode of the
     * first output chooser, so the two paths stay consistent.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JLabel jLabelCoordXYY = new JLabel();
    private final GridLayout gridLayout3 = new GridLayout();
    private final JLabel jLabelCoordXYX = new JLabel();
    private final JPanel jPanelCoordXYMain = new JPanel();

    private final JLabel jLabelCoordXYZ = new JLabel();
    private final GridLayout gl_jPanelHeaderRow = new GridLayout();

    private final JPanel jPanelHeaderRow = new JPanel();
    /**
     * Panel that holds the three input-extension radio buttons, laid out three to a row.
     */
    private final JPanel jRadioButtonFormat = new JPanel();
    private final GridLayout gl_jRadioButtonFormat = new GridLayout();
    private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
    private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
    private final ButtonGroup buttonGroupFormat = new ButtonGroup();

    private final JRadioButton jRadioButtonFormatDat = new JRadioButton();

    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveAnyOne = new JPanel();
	private final JTextField jTextFieldSaveAnyOne = new JTextField();
	private final JButton jButtonSaveAnyOne = new JButton();

	private final JPanel jPanelOpenTif = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");

	private final JPanel jPanelOrthoExtension = new JPanel();
	private final JRadioButton jRadioButtonOrthoExtensionPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonOrthoExtensionJpg = new JRadioButton("jpg");
	private final JRadioButton jRadioButtonOrthoExtensionTif = new JRadioButton("tif");
	private final ButtonGroup buttonGroupOrthoExtension = new ButtonGroup();

	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	/**
	 * Each button's label is the number getHeaderRow returns when that button is selected, from 0
	 * to 11.
	 */
	private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonHeaderRow05 = new JRadioButton("5");
	private final JRadioButton jRadioButtonHeaderRow06 = new JRadioButton("6");
	private final JRadioButton jRadioButtonHeaderRow07 = new JRadioButton("7");
	private final JRadioButton jRadioButtonHeaderRow08 = new JRadioButton("8");
	private final JRadioButton jRadioButtonHeaderRow09 = new JRadioButton("9");
	private final JRadioButton jRadioButtonHeaderRow10 = new JRadioButton("10");
	private final JRadioButton jRadioButtonHeaderRow11 = new JRadioButton("11");
	/**
	 * Empty label used as a spacer row between sections in the single-column center grid.
	 */
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelSaveColumn = new JPanel();
	private final JRadioButton jRadioButtonSaveColumn_y_x_z_r_g_b = new JRadioButton("測量X、測量Y、標高、R、G、B");
	private final JRadioButton jRadioButtonSaveColumn_x_y_z_r_g_b = new JRadioButton("数学X、数学Y、標高、R、G、B");
	private final ButtonGroup buttonGroupSaveColoun = new ButtonGroup();
	private final JPanel jPanelHeader = new JPanel();
	private final JCheckBox jCheckBoxHeader1 = new JCheckBox("有");
	private final JPanel jPanelSaveDelimiter = new JPanel();
	private final JRadioButton jRadioButtonSaveDelimiterComma = new JRadioButton("半角カンマ");
	private final JRadioButton jRadioButtonSaveDelimiterSpace = new JRadioButton("半角スペース");
	private final ButtonGroup buttonGroupDelimitoer = new ButtonGroup();
	/**
	 * Another empty spacer label; it takes one of the fifteen center grid rows, just before the
	 * all-points output panel.
	 */
	private final JLabel label = new JLabel("");

	private final JPanel jPanelSaveAnyAll = new JPanel();
	private final JTextField jTextFieldSaveAnyAll = new JTextField();
	private final JButton jButtonSaveAnyAll = new JButton();

	//======================================================
	/**
	* コンストラクタ。
	*/
	CSVAddRgbFromOrtho0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
	    this.appMediator = appMediator;

	    // A failure while building the widgets is printed and construction continues, so the combo
	    // box setup and settings restore below still run on whatever was built.
	    try {
	      jbInit();
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
	    // The combo boxes must be filled before the restore below, because restoring a saved
	    // selection needs items to select from. The defaults 0, 1 and 2 also require at least
	    // three entries, since JComboBox.setSelectedIndex rejects an index past the end.
	    initComboBox();
	    // A null file makes updateIni read DialogInit's default store; a non-null file reads that
	    // file instead. Either way, the restored values replace the defaults set by jbInit and
	    // initComboBox.
	    updateIni(true, file);
	}

	/**
	* コンポーネント初期化  イベントリスナー等のインスタンス化
	*/
	private void jbInit() throws Exception {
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
		// Modal, so setVisible(true) returns only after processButtonOK or processButtonCancel
		// calls dispose.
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

		jRadioButtonFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonFormat.setLayout(gl_jRadioButtonFormat);
		// With rows set to zero, GridLayout uses the column count, so the three extension buttons
		// sit side by side in one row.
		gl_jRadioButtonFormat.setColumns(3);
		gl_jRadioButtonFormat.setRows(0);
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
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current file-or-folder radio selection is passed to the chooser, which
				// writes the chosen path into jTextFieldOpenAny; getOpenAny returns that text
				// unchanged.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		// Fifteen rows match the fifteen components added to jPanelCenter below: eleven titled
		// panels, three spacer labels and the all-points output panel's row count included. With
		// rows fixed at 15, adding a sixteenth component would make GridLayout compute two
		// columns, ceil(16/15) = 2, and split the form.
		jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File is the starting choice; a saved setting can replace it when updateIni restores
		// values.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenAny);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jRadioButtonFormat.add(jRadioButtonFormatCsv, null);
		jRadioButtonFormat.add(jRadioButtonFormatTxt, null);
		jRadioButtonFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jRadioButtonFormat);
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("Y(測量座標)");
		// Six columns with rows set to zero give one row of three label and combo box pairs, in
		// the order X, Y, elevation.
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
		// The default GridLayout has one row, and with a nonzero row count the column setting is
		// ignored, so all twelve header-row buttons fall into a single row.
		gl_jPanelHeaderRow.setColumns(12);
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelHeaderRow.setLayout(gl_jPanelHeaderRow);
		jPanelCenter.add(jPanelHeaderRow);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		// Zero header rows is the starting choice, which also matches getHeaderRow's fallback.
		jRadioButtonHeaderRow00.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow00);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow01);
		jPanelHeaderRow.add(jRadioButtonHeaderRow01);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow02);
		jPanelHeaderRow.add(jRadioButtonHeaderRow02);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow03);
		jPanelHeaderRow.add(jRadioButtonHeaderRow03);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow04);
		jPanelHeaderRow.add(jRadioButtonHeaderRow04);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow05);
		jPanelHeaderRow.add(jRadioButtonHeaderRow05);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow06);
		jPanelHeaderRow.add(jRadioButtonHeaderRow06);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow07);
		jPanelHeaderRow.add(jRadioButtonHeaderRow07);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow08);
		jPanelHeaderRow.add(jRadioButtonHeaderRow08);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow09);
		jPanelHeaderRow.add(jRadioButtonHeaderRow09);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow10);
		jPanelHeaderRow.add(jRadioButtonHeaderRow10);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow11);
		jPanelHeaderRow.add(jRadioButtonHeaderRow11);

		jPanelCenter.add(jLabelSpace0);

		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オルソ画像のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setLayout(new BorderLayout());
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path goes into jTextFieldOpenTif, which getOpenTif later returns as
				// typed or chosen.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

		jPanelOrthoExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オルソ画像ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOrthoExtension);
		jPanelOrthoExtension.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupOrthoExtension.add(jRadioButtonOrthoExtensionTif);
		// tif is the starting choice, matching the fallback in getFileOrthoExtension.
		jRadioButtonOrthoExtensionTif.setSelected(true);
		jRadioButtonOrthoExtensionTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOrthoExtension.add(jRadioButtonOrthoExtensionTif);
		buttonGroupOrthoExtension.add(jRadioButtonOrthoExtensionJpg);
		jRadioButtonOrthoExtensionJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOrthoExtension.add(jRadioButtonOrthoExtensionJpg);
		buttonGroupOrthoExtension.add(jRadioButtonOrthoExtensionPng);
		jRadioButtonOrthoExtensionPng.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOrthoExtension.add(jRadioButtonOrthoExtensionPng);
		jPanelCenter.add(jLabelSpace1);

		jPanelSaveColumn.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力ファイルの列", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveColumn);
		jPanelSaveColumn.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSaveColoun.add(jRadioButtonSaveColumn_y_x_z_r_g_b);
		// Starts on the first output column order; isSaveColumn_y_x_z_r_g_b reports this button.
		jRadioButtonSaveColumn_y_x_z_r_g_b.setSelected(true);
		jPanelSaveColumn.add(jRadioButtonSaveColumn_y_x_z_r_g_b);
		buttonGroupSaveColoun.add(jRadioButtonSaveColumn_x_y_z_r_g_b);
		jPanelSaveColumn.add(jRadioButtonSaveColumn_x_y_z_r_g_b);

		jPanelHeader.setBorder(new TitledBorder(null, "出力ファイルのヘッダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelHeader);
		jPanelHeader.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxHeader1.setToolTipText("");
		// The output header checkbox starts checked; isHeader1 reports its state.
		jCheckBoxHeader1.setSelected(true);
		jPanelHeader.add(jCheckBoxHeader1);

		jPanelSaveDelimiter.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDelimiter);
		jPanelSaveDelimiter.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupDelimitoer.add(jRadioButtonSaveDelimiterComma);
		// Comma is the starting delimiter, matching getSaveDelimiter's fallback.
		jRadioButtonSaveDelimiterComma.setSelected(true);
		jPanelSaveDelimiter.add(jRadioButtonSaveDelimiterComma);
		buttonGroupDelimitoer.add(jRadioButtonSaveDelimiterSpace);
		jPanelSaveDelimiter.add(jRadioButtonSaveDelimiterSpace);

		jPanelSaveAnyOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveAnyOne);
		jPanelSaveAnyOne.setLayout(new BorderLayout());
		jTextFieldSaveAnyOne.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveAnyOne.add(jTextFieldSaveAnyOne, BorderLayout.CENTER);
		jButtonSaveAnyOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the input chooser, this one uses the file-or-folder radio selection, so it
				// follows whichever mode is chosen for the input.
				DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveAnyOne, appMediator.getLandFrame());
			}
		});
		jButtonSaveAnyOne.setText("選択...");
		jPanelSaveAnyOne.add(jButtonSaveAnyOne, BorderLayout.EAST);
	    jPanelSouth.add(jButtonOK, null);
	    jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.add(label);

		jPanelSaveAnyAll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル（出力ファイル）全ポイントを１ファイルに出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveAnyAll);
		jPanelSaveAnyAll.setLayout(new BorderLayout());
		jTextFieldSaveAnyAll.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveAnyAll.add(jTextFieldSaveAnyAll, BorderLayout.CENTER);
		jButtonSaveAnyAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true, so this chooser does not follow the file-or-folder radio;
				// the all-points output names one target regardless of the input mode.
				DialogSave.selectSaveAny(true, jTextFieldSaveAnyAll, appMediator.getLandFrame());
			}
		});
		jButtonSaveAnyAll.setText("選択...");
		jPanelSaveAnyAll.add(jButtonSaveAnyAll, BorderLayout.EAST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The class name string is passed as the key that DialogHelp uses for this dialog.
				DialogHelp.processHelp("CSVAddRgbFromOrtho0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Fills each column combo box through SwingUtil and then picks the first three columns in
	 * order. This is called once from the constructor, between jbInit and the settings restore.
	 */
	private void initComboBox() {
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);

		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
	}

	/**
	 * Moves settings in both directions through one list of keys. With read true, it loads a store
	 * first and then pushes each stored value into its widget. With read false, it pulls every
	 * widget value into the store and writes it afterward. Keeping one shared list means a widget
	 * added to only one direction cannot drift out of step. A null file means DialogInit's default
	 * store.
	 */
	void updateIni(boolean read, File file) {
		String sectionName = "";
		// A fresh DialogInit is made on each call, so nothing is cached between reads and saves;
		// every value comes from the store or the widgets at that moment.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				init.readFile();
			}
			else
				init.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
		}

		// フォルダ/ファイル指定
		sectionName = "jRadioButtonFileOrFolderFile";
		// Both buttons of a radio pair are stored under separate keys rather than as one choice,
		// so a restore sets each button's state on its own.
		init.updateIni(jRadioButtonFileOrFolderFile, sectionName, read);
		sectionName = "jRadioButtonFileOrFolderFolder";
		init.updateIni(jRadioButtonFileOrFolderFolder, sectionName, read);

		// フォルダ/ファイル名
		sectionName = "jTextFieldOpenAny";
		init.updateIni(jTextFieldOpenAny, sectionName, read);

		// 拡張子
		sectionName = "jRadioButtonFormatCsv";
		init.updateIni(jRadioButtonFormatCsv, sectionName, read);
		sectionName = "jRadioButtonFormatTxt";
		init.updateIni(jRadioButtonFormatTxt, sectionName, read);
		sectionName = "jRadioButtonFormatDat";
		init.updateIni(jRadioButtonFormatDat, sectionName, read);

		// 座標値の列
		sectionName = "jComboBoxCoordXYX";
		// The combo boxes use a four-argument overload with null as the third argument; each one
		// stores its selection under its own key.
		init.updateIni(jComboBoxCoordXYX, sectionName, null, read);
		sectionName = "jComboBoxCoordXYY";
		init.updateIni(jComboBoxCoordXYY, sectionName, null, read);
		sectionName = "jComboBoxCoordXYZ";
		init.updateIni(jComboBoxCoordXYZ, sectionName, null, read);

		// ヘッダの行数
		sectionName = "jRadioButtonHeaderRow00";
		init.updateIni(jRadioButtonHeaderRow00, sectionName, read);
		sectionName = "jRadioButtonHeaderRow01";
		init.updateIni(jRadioButtonHeaderRow01, sectionName, read);
		sectionName = "jRadioButtonHeaderRow02";
		init.updateIni(jRadioButtonHeaderRow02, sectionName, read);
		sectionName = "jRadioButtonHeaderRow03";
		init.updateIni(jRadioButtonHeaderRow03, sectionName, read);
		sectionName = "jRadioButtonHeaderRow04";
		init.updateIni(jRadioButtonHeaderRow04, sectionName, read);
		sectionName = "jRadioButtonHeaderRow05";
		init.updateIni(jRadioButtonHeaderRow05, sectionName, read);
		sectionName = "jRadioButtonHeaderRow06";
		init.updateIni(jRadioButtonHeaderRow06, sectionName, read);
		sectionName = "jRadioButtonHeaderRow07";
		init.updateIni(jRadioButtonHeaderRow07, sectionName, read);
		sectionName = "jRadioButtonHeaderRow08";
		init.updateIni(jRadioButtonHeaderRow08, sectionName, read);
		sectionName = "jRadioButtonHeaderRow09";
		init.updateIni(jRadioButtonHeaderRow09, sectionName, read);
		sectionName = "jRadioButtonHeaderRow10";
		init.updateIni(jRadioButtonHeaderRow10, sectionName, read);
		sectionName = "jRadioButtonHeaderRow11";
		init.updateIni(jRadioButtonHeaderRow11, sectionName, read);

		// オルソ画像のフォルダと拡張子
		sectionName = "jTextFieldOpenTif";
		init.updateIni(jTextFieldOpenTif, sectionName, read);
		// The local constant holds the same text as the other section keys and is used only for
		// the png button's key.
		final String EXT_PNG = "jRadioButtonOrthoExtensionPng";
		sectionName = "jRadioButtonOrthoExtensionTif";
		init.updateIni(jRadioButtonOrthoExtensionTif, sectionName, read);
		sectionName = "jRadioButtonOrthoExtensionJpg";
		init.updateIni(jRadioButtonOrthoExtensionJpg, sectionName, read);
		sectionName = EXT_PNG;
		init.updateIni(jRadioButtonOrthoExtensionPng, sectionName, read);

		// 出力ファイルの列
		sectionName = "jRadioButtonSaveColumn_y_x_z_r_g_b";
		init.updateIni(jRadioButtonSaveColumn_y_x_z_r_g_b, sectionName, read);
		sectionName = "jRadioButtonSaveColumn_x_y_z_r_g_b";
		init.updateIni(jRadioButtonSaveColumn_x_y_z_r_g_b , sectionName, read);

		// 出力ファイルのヘッダ
		sectionName = "jCheckBoxHeader1";
		init.updateIni(jCheckBoxHeader1, sectionName, read);

		// 区切り文字
		sectionName = "jRadioButtonSaveDelimiterComma";
		init.updateIni(jRadioButtonSaveDelimiterComma, sectionName, read);
		sectionName = "jRadioButtonSaveDelimiterSpace";
		init.updateIni(jRadioButtonSaveDelimiterSpace, sectionName, read);

		sectionName = "jTextFieldSaveAnyOne";
		init.updateIni(jTextFieldSaveAnyOne, sectionName, read);

		// 出力ファイル（全ポイントを１ファイルに出力）
		sectionName = "jTextFieldSaveAnyAll";
		init.updateIni(jTextFieldSaveAnyAll, sectionName, read);

		// Saving happens only after every widget value has been copied into init, so the written
		// store is complete. On a read, updateEnabled runs last, after all widgets have their
		// restored values.
		if (!read) {
			if (file == null) {
				init.saveFile();
			}
			else
				init.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
		}
		else {
			updateEnabled();
		}
	}

	/**
	* ラジオボタンのEnabledを動的更新する。
	*/
	private void updateEnabled() {}

	/**
	* キャンセルを押すと、isOK()はfalseになる。
	*/
	void initialize() {
		// Resets isOK so the result of an earlier showing is not mistaken for a new OK. Call it
		// before showing the dialog again.
		updateEnabled();
		isOK = false;
	}

	/**
	* キャンセルを押すと、falseを返す。
	*/
	boolean isOK() {
		// True only if the last closing went through OK with valid input.
		return isOK;
	}

	boolean isFileOrFolderFile() {
		// Callers use this to decide whether getOpenAny names a single file or a folder.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenAny() {
		// Returns the raw text field contents; checkValid runs SwingUtil.checkString on this field
		// before OK is accepted.
		return jTextFieldOpenAny.getText();
	}

	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	* X(測量座標)列（0以上）を返す。
	* @return
	*/
	int getColumnIndexMathY() {
		// Returns the zero-based index selected in jComboBoxCoordXYX, so the default pick gives 0.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	* Y(測量座標)列（0以上）を返す。
	* @return
	*/
	int getColumnIndexMathX() {
		// Returns the zero-based index selected in jComboBoxCoordXYY; it is 1 unless a saved
		// setting or the user changed it.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	* 標高値(m)列（0以上）を返す。
	* @return
	*/
	int getColumnIndexMathZ() {
		// Returns the zero-based index selected in jComboBoxCoordXYZ; it is 2 unless a saved
		// setting or the user changed it.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * ヘッダ行数を返す
	 */
	int getHeaderRow() {
		// Checks the buttons from 0 upward and returns the number of the first selected one. For
		// example, with the button labeled 3 selected, it returns 3.
		if (this.jRadioButtonHeaderRow00.isSelected())
			return 0;
		else if (this.jRadioButtonHeaderRow01.isSelected())
			return 1;
		else if (this.jRadioButtonHeaderRow02.isSelected())
			return 2;
		else if (this.jRadioButtonHeaderRow03.isSelected())
			return 3;
		else if (this.jRadioButtonHeaderRow04.isSelected())
			return 4;
		else if (this.jRadioButtonHeaderRow05.isSelected())
			return 5;
		else if (this.jRadioButtonHeaderRow06.isSelected())
			return 6;
		else if (this.jRadioButtonHeaderRow07.isSelected())
			return 7;
		else if (this.jRadioButtonHeaderRow08.isSelected())
			return 8;
		else if (this.jRadioButtonHeaderRow09.isSelected())
			return 9;
		else if (this.jRadioButtonHeaderRow10.isSelected())
			return 10;
		else if (this.jRadioButtonHeaderRow11.isSelected())
			return 11;
		else {
			// Reached only if no header-row button is selected. The problem is logged and 0 is
			// returned so the caller still gets a usable count.
			ErrorLog.println("CSVAddRgbFromOrtho0Dialog::getHeaderRow unknown");
			return 0;
		}
	}

	/**
	 * オルソ画像ファイルの拡張子を取得する。（小文字）（複数であればどれか１つのみ）
	 */
	String getFileOrthoExtension() {
    	// The checks run in the order tif, jpg, png, so the first selected button wins and the
    	// result is always lower case.
    	if (this.jRadioButtonOrthoExtensionTif.isSelected())
    		return "tif";
    	else if (this.jRadioButtonOrthoExtensionJpg.isSelected())
    		return "jpg";
    	else if (this.jRadioButtonOrthoExtensionPng.isSelected())
    		return "png";
    	else {
			// If none of the three is selected, the problem is logged and tif, the starting
			// choice, is returned.
			ErrorLog.println("CSVAddRgbFromOrtho0Dialog::getFileOrthoExtension unknown");
			return "tif";
    	}
    }

	/**
	 * The folder path exactly as it appears in the text field; it is not checked when OK is
	 * pressed.
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

    boolean isSaveColumn_y_x_z_r_g_b() {
    	// These two buttons share buttonGroupSaveColoun, so under normal use exactly one of this
    	// method and isSaveColumn_x_y_z_r_g_b is true.
    	return this.jRadioButtonSaveColumn_y_x_z_r_g_b.isSelected();
    }

    boolean isSaveColumn_x_y_z_r_g_b() {
    	return this.jRadioButtonSaveColumn_x_y_z_r_g_b.isSelected();
    }

    boolean isHeader1() {
    	return this.jCheckBoxHeader1.isSelected();
    }

    char getSaveDelimiter() {
    	// Maps the selected delimiter button to its character: comma or a single space.
    	if (this.jRadioButtonSaveDelimiterComma.isSelected())
    		return ',';
    	else if (this.jRadioButtonSaveDelimiterSpace.isSelected())
    		return ' ';
    	else {
			// If neither button is selected, the problem is logged and the comma default is
			// returned.
			ErrorLog.println("CSVAddRgbFromOrtho0Dialog::getSaveDelimiter unknown");
			return ',';
    	}
    }

	/**
	 * This path's chooser follows the file-or-folder mode, so it may name a file or a folder.
	 */
	String getSaveAnyOne() {
		return jTextFieldSaveAnyOne.getText();
	}

	/**
	 * The all-points output path; its chooser is always opened in file mode.
	 */
	String getSaveAnyAll() {
		return jTextFieldSaveAnyAll.getText();
	}

	/**
	 * Only the input path field is checked here; the ortho folder and output paths are accepted as
	 * they are. A false result keeps the dialog open.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenAny))
			return false;

		return true;
	}

	/**
	 * 親フレームのcenterに持ってくる。
	 */
	void setLocationToCenter(JFrame frame) {
		// Centers the dialog on the parent and keeps it on screen. Example: parent at (100, 50)
		// with size 800 x 600 and dialog size 400 x 300 gives offsets (200, 150), so the dialog
		// goes to (300, 200).
		Dimension rectA = getSize();
		Dimension rectP = frame.getSize();
		Dimension screen = getToolkit().getScreenSize();

		Point location = frame.getLocation();
		int locationX = (rectP.width - rectA.width) / 2;
		int locationY = (rectP.height - rectA.height) / 2;
		location.translate(locationX, locationY);

		// Clamps the position to the screen. The upper bound is the screen size minus the dialog
		// size. If the dialog is wider or taller than the screen, that bound is negative, and
		// Math.max forces the coordinate to 0.
		location.x = Math.max(0, Math.min(location.x, screen.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen.height - getSize().height));

		setLocation(location.x, location.y);
	}

	//======================================================
    private void processButtonOK() {
    	// Validation runs before saving, so invalid input is never written to the default store.
    	// isOK is set before dispose so the caller sees true when the modal call returns.
    	if (!checkValid())
    		return;

    	updateIni(false, null);
    	isOK = true;
    	dispose();
    }

    private void processButtonCancel() {
    	// Nothing is saved, so the stored settings stay as they were when the dialog opened or was
    	// last confirmed.
    	isOK = false;
    	dispose();
    }

    // 初期設定の保存=============================================================
    /**
     * 設定を保存する。（内部でupdateIni()を呼ぶ）
     */
    private void processButtonInitSave() {
    	// The chooser returns null when no file is picked, and then nothing is written.
    	File file = DialogInit.getFileSave(menuName, this);
    	if (file == null)
    		return;

    	// Writes the current widget values to the chosen file; the dialog stays open and isOK is
    	// not changed.
    	updateIni(false, file);
    }

    // 初期化状態ファイルからの読込=============
    /**
     * 設定を読み込む。（内部で最後にupdateEnabled()を呼ぶ）
     */
    private void processButtonInitOpen() {
    	// A null result from the chooser means nothing was picked, and the widgets keep their
    	// current values.
    	File file = DialogInit.getFileOpen(menuName, this);
    	if (file == null)
    		return;

    	// Loads the chosen file into the widgets, and updateEnabled runs at the end. The change is
    	// not written to the default store until OK is pressed.
    	updateIni(true, file);
    }
}
