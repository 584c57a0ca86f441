/*
 * A modal Swing dialog that gathers the inputs for a visible-range run. The inputs are a CSV of
 * viewpoint and CCTV coordinates, an LAS file or folder, a near/far search distance in metres, a
 * horizontal division count, output paths for DXF, LAS, shapefile polygons and PNG, and a
 * horizontal-line flag. The constructor builds the widgets in jbInit and then fills them from
 * stored settings through updateIni(true, file). updateIni pairs every widget with a string key on
 * a DialogInit, reading stored values in or collecting and saving them out. OK validates the two
 * input paths, saves the settings, sets isOK and disposes; package getters then expose the values,
 * with the numeric fields parsed and defaulted.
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
 * LASとCCTVの座標から可視範囲を出力するダイアログ
 */
class LASToVisibleRange1Dialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Used as the window title prefix, as a DialogInit key, as the context for validation checks and
   * for the settings file choosers.
   */
  private String menuName;
  /**
   * Passed along with menuName to every DialogInit this dialog creates.
   */
  private String classNameAction;
  /**
   * Becomes true only when OK passes checkValid; Cancel and initialize set it back to false.
   */
  private boolean isOK;
  //共有データ
  private AppMediator appMediator;
  /**
   * Holds either a single LAS file or a folder path, depending on which file/folder radio button
   * is selected.
   */
  private final JTextField jTextFieldOpenLas = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JButton jButtonOpenLas = new JButton();
  private final JPanel jPanelOpenLas = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  /**
   * Kept as a field only so the LAS input panel can place the chooser button EAST and the path
   * field CENTER.
   */
  private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
  private final JPanel jPanelFileOrFolder = new JPanel();
  /**
   * The two file/folder radio buttons share buttonGroupFileOrFolder, so exactly one of them is on
   * once a selection is made; Folder is the default.
   */
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JButton jButtonHelp = new JButton();
  private final JPanel jPanelOpenCsv = new JPanel();
  private final JTextField jTextFieldOpenCsv = new JTextField();
  private final JButton jButtonOpenCsv = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSaveLas = new JPanel();
  private final JTextField jTextFieldSaveLas = new JTextField();
  private final JButton jButtonSaveLas = new JButton();
  /**
   * Blank labels fill rows of the 14-row grid to separate groups of panels.
   */
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelSavePng = new JPanel();
  private final JTextField jTextFieldSavePng = new JTextField();
  private final JButton jButtonSavePng = new JButton();
  private final JPanel jPanelNumberOfCircleDivisions = new JPanel();
  /**
   * Each of the five count buttons maps to a return value in getNumberOfCircleDivisions and a
   * matching per-degree value in getNumberOfDegreeDivisions; adding a button means extending both
   * methods and updateIni.
   */
  private final JRadioButton jRadioButtonNumberOfCircleDivision000360 = new JRadioButton("360");
  private final JRadioButton jRadioButtonNumberOfCircleDivision000720 = new JRadioButton("720");
  private final JRadioButton jRadioButtonNumberOfCircleDivision001080 = new JRadioButton("1080");
  private final JRadioButton jRadioButtonNumberOfCircleDivision001440 = new JRadioButton("1440");
  private final JRadioButton jRadioButtonNumberOfCircleDivision001800 = new JRadioButton("1800");
  private final ButtonGroup buttonGroupNumberOfCircleDivisions = new ButtonGroup();
  private final JPanel jPanelSearchRangeFar = new JPanel();
  private final JTextField jTextFieldSearchRangeFar = new JTextField();
  private final JPanel jPanelSaveDxf = new JPanel();
  private final JTextField jTextFieldSaveDxf = new JTextField();
  private final JButton jButtonSaveDxf = new JButton();
  private final JLabel jLabelSpace3 = new JLabel("");
  private final JTextField jTextFieldSearchRangeNear = new JTextField();
  private final JLabel jLabelSearchRange = new JLabel("～");
  //画像に水平な線を入れるフラグ
  private final JPanel jPanelInserHorizontalLine = new JPanel();
  /**
   * Read back through isInserHorizontalLine and stored under the key
   * "jCheckBoxInserHorizontalLine".
   */
  private final JCheckBox jCheckBoxInserHorizontalLine = new JCheckBox("画像に水平な線を入れる");
  private final JPanel jPanelSaveShpPolygon = new JPanel();
  private final JTextField jTextFieldSaveShpPolygon = new JTextField();
  private final JButton jButtonSaveShpPolygon = new JButton();

  /**
   * constructor
   * @param menuName String
   * @param classNameAction String
   * @param file File
   * @param appMediator AppMediator
   */
  LASToVisibleRange1Dialog(String menuName, String classNameAction, File file,
                           AppMediator appMediator) {
    super();
    //タイトルの設定
    this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    //データの登録
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    // If jbInit throws, the stack trace is printed and construction continues, so updateIni still
    // runs against whatever widgets were set up.
    try {
      this.jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    //データの更新
    this.updateIni(true, file);
  }

  /**
   * 初期化
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Rows are fixed at 14 and columns are derived, and exactly 14 components are added below in
    // add order. A 15th add would make GridLayout use two columns, because columns = ceil(15 / 14)
    // = 2.
    jPanelCenter.setLayout(new GridLayout(14, 0, 0, 0));

    jPanelOpenCsv.setLayout(new BorderLayout());
    jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"), "CSVファイル（入力ファイル）視点の座標、CCTVの座標", TitledBorder.
                                             LEADING, TitledBorder.TOP, null,
                                             new Color(0, 0, 0)));

    jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
    jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
    // Row 1 of the grid; the row order of the whole dialog is the order of the jPanelCenter.add
    // calls, not the order the panels are configured.
    jPanelCenter.add(jPanelOpenCsv);

    jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);

    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonOK();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    // With modality on, showing the dialog blocks the caller until dispose, so isOK can be read
    // right after it returns.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    jButtonOpenCsv.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser helper receives the text field itself, so a selected path is written back
        // into it through that reference.
        DialogOpen.selectOpenCsv(true,
                                 jTextFieldOpenCsv, 0,
                                 appMediator.getLandFrame());
      }
    });
    jButtonOpenCsv.setText("選択...");
    jPanelCenter.add(jLabelSpace0);
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setBorder(new TitledBorder(null,
        "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
        TitledBorder.TOP, null, null));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile, null);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    // Folder mode is the initial state; stored settings loaded afterwards may switch it.
    jRadioButtonFileOrFolderFolder.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder, null);

    jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonOpenLas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The current radio state is passed on each click, so the chooser follows whichever mode
        // is selected at that moment rather than at construction.
        DialogOpen.selectOpenLas(
          jRadioButtonFileOrFolderFile.isSelected(),
          jTextFieldOpenLas, 0,
          appMediator.getLandFrame());
      }
    });
    jButtonOpenLas.setText("選択...");
    this.jPanelCenter.add(jPanelOpenLas);
    jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING,
                                             TitledBorder.TOP, null,
                                             new Color(0, 0, 0)));
    jPanelOpenLas.setLayout(bl_jPanelOpenLas);
    jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
    jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("LASToVisibleRange1Dialog");
      }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp, null);
    this.jPanelCenter.add(jLabelSpace1);
    // Two columns, one per radio button.
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    jPanelSearchRangeFar.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "検索範囲、CCTVからLASのポイントまでの距離の最小値と最大値、単位はメートル",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    this.jPanelCenter.add(jPanelSearchRangeFar);
    // Five columns for three components (near field, "～" label, far field) gives one row with two
    // empty cells on the right, which keeps the text fields narrow.
    jPanelSearchRangeFar.setLayout(new GridLayout(0, 5, 0, 0));
    // Initial text only. If the field is later emptied or holds a value of zero or less,
    // getSearchRangeNear returns 1.0, not 3.0.
    jTextFieldSearchRangeNear.setText("3.0");
    jTextFieldSearchRangeNear.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldSearchRangeNear.setColumns(10);
    jPanelSearchRangeFar.add(jTextFieldSearchRangeNear);
    jLabelSearchRange.setHorizontalAlignment(SwingConstants.CENTER);

    jPanelSearchRangeFar.add(jLabelSearchRange);
    // Likewise, getSearchRangeFar falls back to 100.0, not 300.0, when the text is empty or not
    // positive.
    jTextFieldSearchRangeFar.setText("300.0");
    jTextFieldSearchRangeFar.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldSearchRangeFar.setColumns(10);
    jPanelSearchRangeFar.add(jTextFieldSearchRangeFar);
    jPanelNumberOfCircleDivisions.setBorder(new TitledBorder(UIManager.
        getBorder("TitledBorder.border"), "水平方向の視野角の分割数、出力画像の横のドット数", TitledBorder.LEADING,
                                TitledBorder.TOP, null, new Color(0, 0, 0)));
    this.jPanelCenter.add(jPanelNumberOfCircleDivisions);
    // All five division choices sit in one row of five cells.
    jPanelNumberOfCircleDivisions.setLayout(new GridLayout(0, 5, 0, 0));
    buttonGroupNumberOfCircleDivisions.add(
      jRadioButtonNumberOfCircleDivision000360);
    // 360 is selected by default, which gives 1 division per degree.
    jRadioButtonNumberOfCircleDivision000360.setSelected(true);
    jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);
    buttonGroupNumberOfCircleDivisions.add(
      jRadioButtonNumberOfCircleDivision000720);
    jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);
    buttonGroupNumberOfCircleDivisions.add(
      jRadioButtonNumberOfCircleDivision001080);
    jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);
    buttonGroupNumberOfCircleDivisions.add(
      jRadioButtonNumberOfCircleDivision001440);
    jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);
    buttonGroupNumberOfCircleDivisions.add(
      jRadioButtonNumberOfCircleDivision001800);
    jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);
    this.jPanelCenter.add(jLabelSpace2);
    jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"), "DXFファイル（出力ファイル）CSVの確認用", TitledBorder.LEADING,
                                             TitledBorder.TOP, null,
                                             new Color(0, 0, 0)));
    this.jPanelCenter.add(jPanelSaveDxf);
    jPanelSaveDxf.setLayout(new BorderLayout());
    jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
    jButtonSaveDxf.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0,
                                 appMediator.getLandFrame());
      }
    });
    jButtonSaveDxf.setText("選択...");
    jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
    this.jPanelCenter.add(jLabelSpace3);
    // Configured here but only added to the grid later, after the shapefile panel, so it appears
    // below that panel.
    jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　（出力フォルダ）　CCTVから見えるポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveLas.setLayout(new BorderLayout());
    jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
    jButtonSaveLas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveLas(false, jTextFieldSaveLas,
                                 appMediator.getLandFrame());
      }
    });
    jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）ポリゴン、ほぼ水平な可視範囲", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShpPolygon);
    jPanelSaveShpPolygon.setLayout(new BorderLayout());
    jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
    jButtonSaveShpPolygon.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, 0,
                                 appMediator.getLandFrame());
      }
    });
    jButtonSaveShpPolygon.setText("選択...");
    jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
    jButtonSaveLas.setText("選択...");
    jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
    // Row 12: the LAS output panel goes in after the shapefile polygon panel (row 11).
    jPanelCenter.add(jPanelSaveLas);
    jPanelInserHorizontalLine.setBorder(new TitledBorder(null, "画像に水平な線を入れる", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    // Row 13; the check box is followed by the PNG panel in the last row.
    jPanelCenter.add(jPanelInserHorizontalLine);
    jPanelInserHorizontalLine.setLayout(new GridLayout(0, 1, 0, 0));
    jPanelInserHorizontalLine.add(jCheckBoxInserHorizontalLine);
    jPanelSavePng.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "PNGファイル（出力フォルダ）　CCTVから見えるポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSavePng);
    jPanelSavePng.setLayout(new BorderLayout());
    jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
    jButtonSavePng.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSavePng(false, jTextFieldSavePng,
                                 appMediator.getLandFrame());
      }
    });
    jButtonSavePng.setText("選択...");
    jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
    // The centre grid and the south button row are the only two regions of the content pane that
    // are used.
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
  }

  /**
   * データの更新
   * @param read boolean
   * @param file File
   */
  void updateIni(boolean read, File file) {
    // A new DialogInit is created on every call, keyed by menuName and classNameAction, so nothing
    // is cached between reads and saves.
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);
    // On read, values are loaded before the per-field calls so those calls can push them into the
    // widgets; on write, the file is saved only after every field has been collected.
    if (read) {
      if (file == null) {
        dialogInit.readFile();
      }
      else {
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    //各フィールドの更新
    dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
    // Both radio buttons of a group are stored separately rather than as one chosen value, and the
    // same applies to the five division buttons below.
    dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
    dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
    dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
    dialogInit.updateIni(jTextFieldSearchRangeNear, "jTextFieldSearchRangeNear", read);
    dialogInit.updateIni(jTextFieldSearchRangeFar, "jTextFieldSearchRangeFar", read);

    dialogInit.updateIni(jRadioButtonNumberOfCircleDivision000360,
                         "jRadioButtonNumberOfCircleDivision000360",
                         read);
    dialogInit.updateIni(jRadioButtonNumberOfCircleDivision000720,
                         "jRadioButtonNumberOfCircleDivision000720",
                         read);
    dialogInit.updateIni(jRadioButtonNumberOfCircleDivision001080,
                         "jRadioButtonNumberOfCircleDivision001080",
                         read);
    dialogInit.updateIni(jRadioButtonNumberOfCircleDivision001440,
                         "jRadioButtonNumberOfCircleDivision001440",
                         read);
    dialogInit.updateIni(jRadioButtonNumberOfCircleDivision001800,
                         "jRadioButtonNumberOfCircleDivision001800",
                         read);

    dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", read);
    dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", read);
    dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", read);
    dialogInit.updateIni(jCheckBoxInserHorizontalLine, "jCheckBoxInserHorizontalLine", read);
    dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", read);
    // Saving comes last so the file reflects every widget collected above; a null file uses
    // DialogInit's no-argument saveFile.
    if (!read) {
      if (file == null) {
        dialogInit.saveFile();
      }
      else {
        dialogInit.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
      }
    }
    else {
      // After a read, the enabled/visible state is refreshed from the newly loaded values; after a
      // save nothing on screen changes.
      this.updateEnabled();
    }
  }

  /**
   * 表示状態の更新（現在は更新する項目なし）
   */
  private void updateEnabled() {
  }

  /**
   * データの初期化
   */
  void initialize() {
    // Clears the OK flag so a dialog instance can be shown again without a stale result from the
    // previous showing.
    isOK = false;
  }

  /**
   * OKボタンが押されたか
   * @return boolean
   */
  boolean isOK() {
    return this.isOK;
  }

  /**
   * 入力CSVファイル
   * @return String
   */
  String getOpenCsv() {
    return jTextFieldOpenCsv.getText();
  }

  /**
   * ファイルを単体で指定する指定方法かどうか
   * @return boolean trueの時はファイルを単体で指定する指定方法
   * falseの時はフォルダを単体で指定する指定方法
   */
  boolean isFileOrFolderFile() {
    return jRadioButtonFileOrFolderFile.isSelected();
  }

  /**
   * 入力LASファイルあるいはフォルダ
   * @return String
   */
  String getOpenLas() {
    return jTextFieldOpenLas.getText();
  }

  /**
   * 検索範囲の最小値
   * @return double
   */
  double getSearchRangeNear() {
    // Worked cases: "3.0" gives 3.0; an empty field, "0" or "-2" gives 1.0. Any other parse result
    // is returned as StringUtil.parseDouble produced it.
    String str = jTextFieldSearchRangeNear.getText();
    if (str == null || str.length() == 0) {
      return 1.0;
    }
    // Only a positive parsed value is accepted; anything at or below zero falls through to the 1.0
    // default.
    final double VALUE = StringUtil.parseDouble(str);
    if (VALUE <= 0.0) {
      return 1.0;
    }
    return VALUE;
  }

  /**
   * 検索範囲の最大値
   * @return double
   */
  double getSearchRangeFar() {
    // Same rules as the near value with a default of 100.0: for example "300.0" gives 300.0, while
    // "" or "0" gives 100.0.
    String str = jTextFieldSearchRangeFar.getText();
    if (str == null || str.length() == 0) {
      return 100.0;
    }
    final double VALUE = StringUtil.parseDouble(str);
    if (VALUE <= 0.0) {
      return 100.0;
    }
    return VALUE;
  }

  /**
   * 水平方向の視野角の分割数、出力画像の横の幅のドットの数
   * @return int
   */
  int getNumberOfCircleDivisions() {
    // The buttons are tested in ascending order and the first selected one wins; the returned
    // value is both the number of horizontal sectors over 360 degrees and the PNG width in dots.
    if (jRadioButtonNumberOfCircleDivision000360.isSelected()) {
      return 360;
    }
    if (jRadioButtonNumberOfCircleDivision000720.isSelected()) {
      return 720;
    }
    if (jRadioButtonNumberOfCircleDivision001080.isSelected()) {
      return 1080;
    }
    if (jRadioButtonNumberOfCircleDivision001440.isSelected()) {
      return 1440;
    }
    if (jRadioButtonNumberOfCircleDivision001800.isSelected()) {
      return 1800;
    }
    // Reached only if no division button is selected; the problem is logged and 360 is returned so
    // processing can continue.
    ErrorLog.println(
        "LASToVisibleRange1Dialog::getNumberOfCircleDivisions unknown");
    return 360;
  }

  /**
   * 1度あたりの分割数
   * @return int
   */
  int getNumberOfDegreeDivisions() {
    // Gives the division count divided by 360, for example 720 → 2 and 1800 → 5, using the same
    // ascending order of tests as getNumberOfCircleDivisions.
    if (jRadioButtonNumberOfCircleDivision000360.isSelected()) {
      return 1;
    }
    if (jRadioButtonNumberOfCircleDivision000720.isSelected()) {
      return 2;
    }
    if (jRadioButtonNumberOfCircleDivision001080.isSelected()) {
      return 3;
    }
    if (jRadioButtonNumberOfCircleDivision001440.isSelected()) {
      return 4;
    }
    if (jRadioButtonNumberOfCircleDivision001800.isSelected()) {
      return 5;
    }
    // Reached only if no division button is selected; the problem is logged and 2 is returned.
    ErrorLog.println(
        "LASToVisibleRange1Dialog::getNumberOfDegreeDivisions unknown");
    return 2;
  }

  /**
   * 出力DXFファイル
   * @return String
   */
  String getSaveDxf() {
    return jTextFieldSaveDxf.getText();
  }

  /**
   * 出力ポリゴン（シェープファイル）
   * @return String
   */
  String getSaveShpPolygon() {
    return jTextFieldSaveShpPolygon.getText();
  }

  /**
   * 出力LASフォルダ
   * @return String
   */
  String getSaveLas() {
    return jTextFieldSaveLas.getText();
  }

  /**
   * 画像に水平な線を入れるかどうか
   * @return boolean trueの時は入れる falseの時は入れない
   */
  boolean isInserHorizontalLine() {
    return this.jCheckBoxInserHorizontalLine.isSelected();
  }

  /**
   * 出力画像ファイル
   * @return String
   */
  String getSavePng() {
    return jTextFieldSavePng.getText();
  }

  /**
   * データの確認
   * @return boolean
   */
  private boolean checkValid() {
    // Only the CSV input and the LAS input are checked; the output fields may be left empty. The
    // checks stop at the first field that fails SwingUtil.checkString.
    if (!SwingUtil.checkString(menuName, "CSVの入力ファイル", jTextFieldOpenCsv)) {
      return false;
    }
    if (!SwingUtil.checkString(menuName, "LASの入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
      return false;
    }
    return true;
  }

  /**
   * 位置の移動
   * @param frame JFrame
   */
  void setLocationToCenter(JFrame frame) {
    // Uses getSize, so it must be called after the dialog has been sized; otherwise a zero size
    // would centre the dialog's top-left corner instead of the dialog.
    Dimension d = this.getSize();
    Dimension dAppFrame = frame.getSize();
    Dimension dScr = this.getToolkit().getScreenSize();
    Point p = frame.getLocation();
    // Example: a frame at (100, 50) of size 800x600 with a 400x700 dialog gives (100 + 200, 50 -
    // 50) = (300, 0).
    p.translate( (dAppFrame.width - d.width) / 2,
                (dAppFrame.height - d.height) / 2);
    // Clamps so the dialog stays on screen. With a 1920-wide screen and a 400-wide dialog, x is
    // limited to 0..1520, and a negative offset such as -50 becomes 0.
    p.x = Math.max(0, Math.min(p.x, dScr.width - this.getSize().width));
    p.y = Math.max(0, Math.min(p.y, dScr.height - this.getSize().height));
    this.setLocation(p.x, p.y);
  }

  /**
   * OKボタンが押された時のイベント
   */
  private void processButtonOK() {
    // A failed check returns early, so the dialog stays open with isOK unchanged.
    if (!this.checkValid()) {
      return;
    }
    // Settings are saved to the default location (null file) before isOK is set and the dialog is
    // disposed, so the next opening starts from these values.
    this.updateIni(false, null);
    isOK = true;
    this.dispose();
  }

  /**
   * キャンセルボタンが押された時のイベント
   */
  private void processButtonCancel() {
    // Cancel does not save anything, so edits made in this session are dropped from the stored
    // settings.
    isOK = false;
    this.dispose();
  }

  /**
   * 設定を保存ボタンが押された時のイベント
   */
  private void processButtonInitSave() {
    // A null result, such as a cancelled chooser, skips saving entirely; otherwise the current
    // widget values are written to the chosen file.
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null) {
      this.updateIni(false, file);
    }
  }

  /**
   * 設定を開くボタンが押された時のイベント
   */
  private void processButtonInitOpen() {
    // Loading replaces the widget values from the chosen file and then runs updateEnabled through
    // updateIni; a null file leaves the dialog unchanged.
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) {
      this.updateIni(true, file);
    }
  }
}
