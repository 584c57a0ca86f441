/*
 * A modal Swing dialog that gathers settings for a LAS point deletion run. The settings are a
 * target LAS file or folder, a reference text file with its extension, X/Y/Z column and header-row
 * choices, one of two deletion modes (same XYZ, or inside a sphere of a given radius), a
 * generation-software choice and two output folders. The constructor builds the widgets in jbInit,
 * seeds the column combos with 0, 1 and 2, then loads stored values through updateIni(true, file).
 * OK validates the two input paths, writes the settings back through updateIni(false, null), sets
 * isOK and disposes. Callers then read the choices through the package-private getters.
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
import ixdefen.util.StringUtil;

/**
 * The class runs no point processing itself; it only builds the form, persists it through
 * DialogInit and exposes the current widget values.
 */
class LASDeleteSameXyz1Dialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * Used in the window title, as the DialogInit key together with classNameAction, and as the
   * title passed to the validation and settings-file helpers.
   */
  private String menuName;
  private String classNameAction;
  /**
   * Supplies the land frame that owns the file choosers and the land report passed when a settings
   * file is read or saved.
   */
  private AppMediator appMediator;

  /**
   * True only after processOk has passed checkValid and saved the settings; processCancel and
   * initialize set it back to false.
   */
  private boolean isOK;


  /**
   * The getters report the selected index of these combos as the column index, not the item text.
   */
  private final JComboBox jComboBoxCoordXYX = new JComboBox();
  private final JComboBox jComboBoxCoordXYY = new JComboBox();
  private final JComboBox jComboBoxCoordXYZ = new JComboBox();
  private final JTextField jTextFieldOpenLasTarget = new JTextField();
  private final JTextField jTextFieldSaveLas0 = new JTextField();

  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelOpenLasTarget = new JPanel();
  private final JButton jButtonOpenLasTarget = new JButton();
  private final BorderLayout bl_jPanelOpenLasTarget = new BorderLayout();
  private final BorderLayout bl_jPanelSaveLas0 = new BorderLayout();
  private final JButton jButtonSaveLas0 = new JButton();
  private final JPanel jPanelSaveLas0 = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelGenerationSoftware = new JPanel();
  private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
  private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
  private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
  private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();

  private final JButton jButtonHelp = new JButton("ヘルプ");

  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace2 = new JLabel("");

  private final JPanel jPanelOpenCsvRefer = new JPanel();
  private final JTextField jTextFieldOpenCsvRefer = new JTextField();
  private final JButton jButtonOpenCsvRefer = new JButton();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JPanel jPanelProcessDeleteSame = new JPanel();
  private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを削除");
  private final JPanel jPanelProcessDeleteSphere = new JPanel();
  private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを削除");
  private final JTextField jTextFieldSphereRadius = new JTextField();
  private final JPanel jPanelSaveLas1 = new JPanel();
  private final JTextField jTextFieldSaveLas1 = new JTextField();
  private final JButton jButtonSaveLas1 = new JButton();
  private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
  private final JLabel label = new JLabel("");
  private final JPanel jPanelFormat = new JPanel();
  private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
  private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
  private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
  private final ButtonGroup buttonGroupFormat = new ButtonGroup();

  private final JPanel jPanelCoordXYMain = new JPanel();
  private final JLabel jLabelCoordXYX = new JLabel();
  private final JLabel jLabelSpaceXY = new JLabel("");
  private final JLabel jLabelCoordXYY = new JLabel();
  private final JLabel jLabelSpaceYZ = new JLabel("");
  private final JLabel jLabelCoordXYZ = new JLabel();
  private final JPanel jPanelHeaderRow = new JPanel();
  private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
  private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
  private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
  private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
  private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
  private final JRadioButton jRadioButtonHeaderRow05 = new JRadioButton("5");

  private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();

  /**
   * When file is null the settings come from the default store; otherwise they come from that
   * file. Either way, stored values replace the defaults set here, because updateIni runs last.
   */
  LASDeleteSameXyz1Dialog(String menuName, String classNameAction,
	  File file, AppMediator appMediator) {
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    // A failure while building the layout is only printed; construction continues and the dialog
    // may be partly built.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The combos must be filled before the selected indexes are set, because
    // JComboBox.setSelectedIndex throws IllegalArgumentException for an index beyond its item
    // count.
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
    jComboBoxCoordXYX.setSelectedIndex(0);
    jComboBoxCoordXYY.setSelectedIndex(1);
    jComboBoxCoordXYZ.setSelectedIndex(2);

    // Running this after the defaults lets stored values override them; the read path also calls
    // updateEnabled, so the radius field matches the loaded mode.
    this.updateIni(true, file);
  }

  /**
   * jPanelCenter is a 14-row single-column grid, so the order of its add calls fixes the
   * top-to-bottom order. Exactly 14 components are added, including the blank labels used as
   * spacers. Adding or removing a row means changing the row count too.
   */
  private void jbInit() throws Exception {
    // ボタンイベント
    // OK
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	processOk();
      }
    });

    // キャンセル
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	processCancel();
      }
    });

    // A modal dialog blocks the caller's setVisible(true) until dispose, so the caller can read
    // isOK and the getters afterwards.
    setModal(true) ;

    // 設定を保存
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	processInitSave();
      }
    });

    // 設定を開く
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	processInitOpen();
      }
    });

    // 対象のLASファイル
    jTextFieldOpenLasTarget.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenLasTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のLASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenLasTarget.setLayout(bl_jPanelOpenLasTarget);

    // The file-or-folder radio is read at click time, so changing it affects only later clicks of
    // this button.
    jButtonOpenLasTarget.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	DialogOpen.selectOpenLas(
	  (jRadioButtonFileOrFolderFile.isSelected()),
	  jTextFieldOpenLasTarget, 0,
	  appMediator.getLandFrame());
      }
    });

    // This grid has 14 rows, and the number of jPanelCenter.add calls below is also 14.
    jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));

    jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolder);
    // Zero rows means the grid adds rows as needed; with two columns, the two radio buttons share
    // one row.
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jButtonOpenLasTarget.setText("選択...");
    jPanelOpenLasTarget.add(jTextFieldOpenLasTarget, BorderLayout.CENTER);
    jPanelOpenLasTarget.add(jButtonOpenLasTarget, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenLasTarget);
    // The blank label takes one grid row as vertical spacing.
    jPanelCenter.add(label);

    jPanelOpenCsvRefer.setBorder(new TitledBorder(UIManager
	    .getBorder("TitledBorder.border"), "参照のテキストファイル入力",
	    TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenCsvRefer);
    jPanelOpenCsvRefer.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenCsvRefer.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenCsvRefer.add(jTextFieldOpenCsvRefer, BorderLayout.CENTER);

    // The reference chooser follows the same file-or-folder choice as the target chooser.
    jButtonOpenCsvRefer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	DialogOpen.selectOpenAny(
	  (jRadioButtonFileOrFolderFile.isSelected()),
	  jTextFieldOpenCsvRefer, appMediator.getLandFrame());
      }
    });
    jButtonOpenCsvRefer.setText("選択...");
    jPanelOpenCsvRefer.add(jButtonOpenCsvRefer, BorderLayout.EAST);

    jPanelFormat.setBorder(new TitledBorder(null, "入力ファイルの拡張子",
	    TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelFormat);
    // Four columns with three buttons leaves one empty cell, so each button gets a quarter of the
    // width.
    GridLayout gl_jPanelFormat = new GridLayout();
    gl_jPanelFormat.setColumns(4);
    gl_jPanelFormat.setRows(0);
    jPanelFormat.setLayout(gl_jPanelFormat);
    // One button group keeps a single extension selected; CSV is the default until stored settings
    // say otherwise.
    buttonGroupFormat.add(jRadioButtonFormatCsv);
    jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
    jRadioButtonFormatCsv.setSelected(true);
    jPanelFormat.add(jRadioButtonFormatCsv);
    buttonGroupFormat.add(jRadioButtonFormatTxt);
    jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
    jPanelFormat.add(jRadioButtonFormatTxt);
    buttonGroupFormat.add(jRadioButtonFormatDat);
    jRadioButtonFormatDat.setText("テキストファイル(.dat)");
    jPanelFormat.add(jRadioButtonFormatDat);
    jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列",
	    TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelCoordXYMain);
    GridLayout gl_jPanelCoordXYMain = new GridLayout();
    // The eight columns exactly fit label, combo, spacer, label, combo, spacer, label, combo in
    // one row.
    gl_jPanelCoordXYMain.setColumns(8);
    gl_jPanelCoordXYMain.setRows(0);
    jPanelCoordXYMain.setLayout(gl_jPanelCoordXYMain);
    jLabelCoordXYX.setText("X(測量座標)");
    jPanelCoordXYMain.add(jLabelCoordXYX);
    jPanelCoordXYMain.add(jComboBoxCoordXYX);
    jPanelCoordXYMain.add(jLabelSpaceXY);
    jLabelCoordXYY.setText("Y(測量座標)");
    jPanelCoordXYMain.add(jLabelCoordXYY);
    jPanelCoordXYMain.add(jComboBoxCoordXYY);
    jPanelCoordXYMain.add(jLabelSpaceYZ);
    jLabelCoordXYZ.setText("Z(標高)");
    jPanelCoordXYMain.add(jLabelCoordXYZ);
    jPanelCoordXYMain.add(jComboBoxCoordXYZ);

    jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelHeaderRow);
    GridLayout gl_jPanelHeaderRow = new GridLayout();
    // Eight columns with six buttons leaves two empty cells at the end of the row.
    gl_jPanelHeaderRow.setColumns(8);
    gl_jPanelHeaderRow.setRows(0);
    jPanelHeaderRow.setLayout(gl_jPanelHeaderRow);

    // All six buttons share one group, so normally exactly one is selected; getHeaderRow maps the
    // selected button to 0 through 5.
    buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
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
    jPanelCenter.add(jLabelSpace0);

    jPanelProcessDeleteSame.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
              "処理１", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelProcessDeleteSame);
    jPanelProcessDeleteSame.setLayout(new GridLayout(1, 0, 0, 0));
    // Both deletion modes share buttonGroupProcessDelete even though they sit in separate panels,
    // so selecting one clears the other. Same-XYZ is the default.
    buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
    jRadioButtonProcessDeleteSame.setSelected(true);
    jPanelProcessDeleteSame.add(jRadioButtonProcessDeleteSame);

    jPanelProcessDeleteSphere.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
	  "処理２（半径をメートルで指定）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelProcessDeleteSphere);
    buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
    // Clicking the sphere mode refreshes the radius field's enabled state; updateEnabled also runs
    // after settings are read and from initialize.
    jRadioButtonProcessDeleteSphere.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	updateEnabled();
      }
    });
    // Four columns hold only the radio button and the radius field, so each takes a quarter of the
    // row.
    jPanelProcessDeleteSphere.setLayout(new GridLayout(0, 4, 0, 0));
    jPanelProcessDeleteSphere.add(jRadioButtonProcessDeleteSphere);

    // The default radius is 1.0 metre until stored settings replace it.
    jTextFieldSphereRadius.setText("1.0");
    jTextFieldSphereRadius.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelProcessDeleteSphere.add(jTextFieldSphereRadius);

    // JPanel's default FlowLayout puts these buttons side by side; the help button is appended
    // last, at the end of jbInit.
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);

    getContentPane().add(jPanelCenter, BorderLayout.CENTER);


    // 出力LASファイル
    jTextFieldSaveLas0.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveLas0.setText("選択...");
    jButtonSaveLas0.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	DialogSave.selectSaveLas(false, jTextFieldSaveLas0, appMediator.getLandFrame());
      }
    });

    // Generation Software
    jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager
	    .getBorder("TitledBorder.border"), "Generation Software",
	    TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
    gl_jPanelGenerationSoftware.setColumns(2);
    gl_jPanelGenerationSoftware.setRows(0);
    jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
    jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	updateEnabled();
      }
    });
    jPanelCenter.add(jLabelSpace2);
    buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
    // The open-LAS string option is selected by default and is added to the panel first, so it
    // appears on the left.
    jRadioButtonGenerationSoftwareOpen.setSelected(true);
    jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
    jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	updateEnabled();
      }
    });
    buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
    jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
    jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
    jPanelCenter.add(jPanelGenerationSoftware);
    jPanelSaveLas0.setBorder(new TitledBorder(UIManager
	    .getBorder("TitledBorder.border"),
	    "重複を除いた対象のLASファイル（出力フォルダ）",
	    TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveLas0.setLayout(bl_jPanelSaveLas0);
    jPanelSaveLas0.add(jTextFieldSaveLas0, BorderLayout.CENTER);
    jPanelSaveLas0.add(jButtonSaveLas0, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveLas0);

    jPanelSaveLas1.setBorder(new TitledBorder(UIManager
	    .getBorder("TitledBorder.border"),
	    "除外された対象のLASファイル（出力フォルダ）",
	    TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveLas1);
    jPanelSaveLas1.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveLas1.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveLas1.add(jTextFieldSaveLas1, BorderLayout.CENTER);
    jButtonSaveLas1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	DialogSave.selectSaveLas(false, jTextFieldSaveLas1, appMediator.getLandFrame());
      }
    });
    jButtonSaveLas1.setText("選択...");
    jPanelSaveLas1.add(jButtonSaveLas1, BorderLayout.EAST);

    // The south button bar goes to the bottom of the content pane, below the center grid.
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    // ヘルプボタン
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	DialogHelp.processHelp("LASDeleteSameXyz1Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * One method serves both directions, chosen by isFirstDialog. When true, settings are read first
   * (from the default store if file is null, otherwise from the file with the land report), then
   * passed to each widget. When false, nothing is read, the widgets are passed in, and the result
   * is written afterwards. Each key string ties a widget to its stored entry, so renaming a key
   * loses the previously saved value for that widget.
   */
  void updateIni(boolean isFirstDialog, File file) {

    DialogInit init = new DialogInit(menuName, classNameAction);

    // The read must happen before the per-widget calls so they have stored values to apply.
    if (isFirstDialog) {
      if (file == null) {
	init.readFile();
      } else {
	init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // Both radio buttons of each group are passed, so each group's stored state is restored as a
    // whole.
    init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isFirstDialog);
    init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isFirstDialog);

    init.updateIni(jTextFieldOpenLasTarget, "jTextFieldOpenLasTarget", isFirstDialog);
    init.updateIni(jTextFieldOpenCsvRefer, "jTextFieldOpenCsvRefer", isFirstDialog);

    init.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isFirstDialog);
    init.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isFirstDialog);
    init.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isFirstDialog);

    // The combos are restored after the constructor has filled and defaulted them.
    init.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isFirstDialog);
    init.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isFirstDialog);
    init.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isFirstDialog);

    init.updateIni(jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isFirstDialog);
    init.updateIni(jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isFirstDialog);
    init.updateIni(jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isFirstDialog);
    init.updateIni(jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isFirstDialog);
    init.updateIni(jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isFirstDialog);
    init.updateIni(jRadioButtonHeaderRow05, "jRadioButtonHeaderRow05", isFirstDialog);

    init.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", isFirstDialog);
    init.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", isFirstDialog);

    init.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isFirstDialog);

    init.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isFirstDialog);
    init.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isFirstDialog);

    init.updateIni(jTextFieldSaveLas0, "jTextFieldSaveLas0", isFirstDialog);
    init.updateIni(jTextFieldSaveLas1, "jTextFieldSaveLas1", isFirstDialog);

    // The write comes after every widget has been passed to init, so the file holds the current
    // form. On the read path, updateEnabled runs instead so the radius field follows the loaded
    // mode.
    if (!isFirstDialog) {
      if (file == null) {
	init.saveFile();
      } else {
	init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      updateEnabled();
    }
  }

  /**
   * The radius field is editable only while the sphere mode is selected.
   */
  private void updateEnabled() {
    jTextFieldSphereRadius.setEnabled(jRadioButtonProcessDeleteSphere.isSelected());
  }

  /**
   * Resets the result, so a reused dialog reports false until OK succeeds again, and re-syncs the
   * radius field.
   */
  void initialize() {
    updateEnabled();
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  /**
   * True means the input paths name files; false means they name folders.
   */
  boolean isFileOrFolderFile() {
    return jRadioButtonFileOrFolderFile.isSelected();
  }
  String getOpenLasTarget() {
    return jTextFieldOpenLasTarget.getText();
  }
  String getOpenCsvRefer() {
    return jTextFieldOpenCsvRefer.getText();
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
   * These return the combo's 0-based selected index, or -1 if nothing is selected (JComboBox
   * behaviour).
   */
  int getColumnIndexXYX() {
    return jComboBoxCoordXYX.getSelectedIndex();
  }
  int getColumnIndexXYY() {
    return jComboBoxCoordXYY.getSelectedIndex();
  }
  int getColumnIndexXYZ() {
    return jComboBoxCoordXYZ.getSelectedIndex();
  }

  /**
   * Checks the buttons in order and returns the first selected one's count. If none is selected,
   * for example after loaded settings clear them all, it logs the case and falls back to 0.
   */
  int getHeaderRow() {
    if (jRadioButtonHeaderRow00.isSelected()) {
      return 0;
    } else if (jRadioButtonHeaderRow01.isSelected()) {
      return 1;
    } else if (jRadioButtonHeaderRow02.isSelected()) {
      return 2;
    } else if (jRadioButtonHeaderRow03.isSelected()) {
      return 3;
    } else if (jRadioButtonHeaderRow04.isSelected()) {
      return 4;
    } else if (jRadioButtonHeaderRow05.isSelected()) {
      return 5;
    } else { // ERROR
      ErrorLog.println("LASDeleteSameXyz1Dialog::getHeaderRow unknown");
      return 0;
    }
  }

  boolean isProcessDeleteSame() {
    return jRadioButtonProcessDeleteSame.isSelected();
  }
  boolean isProcessDeleteSphere() {
    return jRadioButtonProcessDeleteSphere.isSelected();
  }

  /**
   * checkValid does not inspect this field, so the result is whatever StringUtil.parseDouble
   * returns for the raw text.
   */
  double getSphereRadius() {
    return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
  }

  /**
   * The two generation-software buttons share one group, so normally exactly one of these two
   * getters returns true.
   */
  boolean isGenerationSoftwareThis() {
    return jRadioButtonGenerationSoftwareThis.isSelected();
  }
  boolean isGenerationSoftwareOpen() {
    return jRadioButtonGenerationSoftwareOpen.isSelected();
  }

  /**
   * Output folder for the points that are kept; getSaveLas1 gives the folder for the points that
   * are removed.
   */
  String getSaveLas0() {
    return jTextFieldSaveLas0.getText();
  }
  String getSaveLas1() {
    return jTextFieldSaveLas1.getText();
  }

  /**
   * 入力データ検証
   * @return true:正常、false:エラー
   */
  private boolean checkValid() {

    // 対象のLASの入力ファイル
    if (!SwingUtil.checkString(menuName, "対象のLASの入力ファイル、入力フォルダ",
	jTextFieldOpenLasTarget)) {
      return false;
    }

    // 参照のLASの入力ファイル
    if (!SwingUtil.checkString(menuName, "参照のLASの入力ファイル、入力フォルダ",
      jTextFieldOpenCsvRefer)) {
      return false;
    }

    // Reaching this point means both input path fields passed SwingUtil.checkString; the output
    // folders, columns and radius are not examined here.
    return true;
  }

  /**
   * 各々の画面の位置を中央にする
   * @param frame 基準となるパネル
   */
  void setLocationToCenter(JFrame frame) {
    // The dialog needs a real size before this is called, for example after pack; with a zero
    // size, its top-left corner would land at the frame's center instead.
    Dimension dialogSize = this.getSize();
    Dimension frameSize = frame.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();

    Point p = frame.getLocation();

    // Example: a frame at (100,50) sized 800x600 and a dialog of 400x300 give p = (100+200,
    // 50+150) = (300,200). A dialog larger than the frame gives a negative offset.
    p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

    // Clamping keeps the dialog on screen. For example, a frame at (0,0) sized 300x200 with a
    // 400x300 dialog gives p = (-50,-50), which becomes (0,0). On a 1920-wide screen, x is capped
    // at 1920 minus the dialog width.
    p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
    p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
    this.setLocation(p.x, p.y);
  }

  //------------------------
  // 各種処理
  //------------------------

  // OK
  private void processOk() {

    // Invalid input leaves the dialog open with isOK unchanged, so the user can correct it.
    if (!checkValid()) {
      return;
    }

    // Uses the no-argument save, the counterpart of the no-argument read used when the constructor
    // gets a null file, before isOK is set.
    updateIni(false, null);

    isOK = true;
    // Disposing releases the caller blocked in the modal setVisible call.
    this.dispose();
  }
  // キャンセル
  private void processCancel() {
    // Nothing is saved on cancel, so the stored settings keep their previous values.
    isOK = false;
    this.dispose();
  }

  // 設定を保存
  private void processInitSave() {
    // Writes the current form to the chosen file only; if no file comes back, nothing is written
    // and the default store is untouched.
    File saveFile = DialogInit.getFileSave(menuName, this);
    if (saveFile != null) {
      updateIni(false, saveFile);
    }
  }

  // 設定を開く
  private void processInitOpen() {
    // Reloads every widget from the chosen file through the read path, which also refreshes the
    // radius field's enabled state.
    File openFile = DialogInit.getFileOpen(menuName, this);
    if (openFile != null) {
      updateIni(true, openFile);
    }
  }
}
