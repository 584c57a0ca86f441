/*
 * Compares two lists of DM files and writes, for each old/new pair with the same file name, a DM
 * file of added elements and one of removed elements into an output folder, plus a log. The run
 * button saves the settings through updateIni, and process0 checks the inputs on the event thread.
 * It then starts a thread that runs process1, which reports the settings, calls process2 to build
 * the optional code filter and pair the files, and calls process3 once per pair. A second thread
 * path (saveFileTable → saveCsv0 → saveCsv1 → saveCsv2) scans both lists and writes a CSV of used
 * classification codes, which getTargetCodeFromCsv later reads back as a filter. Both threads
 * share stepTotal, stepCount, stepMessage, isCanceled and isProcessDone with a Monitor dialog,
 * which reads them through the Measurable methods at the end of the class.
 */
package jp.co.welratro.application.tmp;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMCodeTreeDialog;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.LandSlide4Action;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.TextAreaDialog;
import ixdefen.util.BufferReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

/**
 * ２つのＤＭファイル群の差分ＤＭファイル群を作成する
 */
public class DMDifference extends JFrame implements Measurable {

  private static final long serialVersionUID = 1L;

  /**
   * リリース日：yyyymmdd 形式
   */
  private static final int RELEASE_DATE = 20051117;

  /**
   * 増加ＤＭファイル名の先頭に付ける文字列
   */
  private final String PRE_INCREMENT = "zou";

  /**
   * 減少ＤＭファイル名の先頭に付ける文字列
   */
  private final String PRE_DECREMENT = "gen";

  /**
   * ログダイアログのタイトル
   */
  private final String LOG_TITLE = "ログ";

  /**
   * 差分ＤＭファイル作成時の監視ダイアログのタイトル
   */
  private final String MONITOR_TITLE_DIFF = "差分DMファイル作成";

  /**
   * 分類コード指定ＣＳＶ作成時の監視ダイアログのタイトル
   */
  private final String MONITOR_TITLE_CSV = "分類コード指定CSV作成";

  /**
   * 大分類小分類指定画面のタイトル
   */
  private final String TITILE_CODE_TREE = "大分類小分類指定";

  /**
   * 大分類小分類選択画面
   */
  private DMCodeTreeDialog dmCodeTreeDialog;
 
  /** 監視用．処理の総数 */
  private int stepTotal;

  /** 監視用．処理済カウンタ */
  private int stepCount;

  /** 監視用．文字列の追加情報 */
  private String stepMessage;

  /** 中断要求 */
  private boolean isCanceled = false;

  /** 処理終了 */
  private boolean isProcessDone = false;

  /**
   * 旧ＤＭファイル選択
   */
  private JFileChooser fileChooserOld;

  /**
   * 新ＤＭファイル選択
   */
  private JFileChooser fileChooserNew;

  /**
   * 差分ＤＭファイル選択
   */
  private JFileChooser fileChooserDiff;

  /**
   * CSVファイル選択
   */
  private JFileChooser fileChooserTable;



  /**
   * Holds one old DM file path per line, joined with newline by selectFilesOld;
   * SwingUtil.getLineString turns it back into an array, and a null result there means no file was
   * chosen.
   */
  private JTextArea jTextAreaOld = new JTextArea();

  /**
   * New DM file paths, one per line; old and new files are paired only by identical file name, not
   * by their position in these lists.
   */
  private JTextArea jTextAreaNew = new JTextArea();

  /**
   * Output folder for the zou/gen files and for log.txt; process0 requires that it exists and is a
   * directory.
   */
  private JTextField jTextFieldDiff = new JTextField();

  /**
   * Path of the classification-code CSV; updateEnabled enables the per-code and big/small options
   * only while this text is non-empty.
   */
  private JTextField jTextFieldTable = new JTextField();

  /**
   * Chooses the written format together with whether the new file came from extended DM (see
   * nFormat in process3), and picks the code-name table used in reports and the CSV.
   */
  private JRadioButton jRadioButtonFormatNormal = new JRadioButton();

  private JRadioButton jRadioButtonFormatExtend = new JRadioButton();

  /**
   * Map level written into output data only when the new DM data carries level 0.
   */
  private JRadioButton jRadioButtonLevel500 = new JRadioButton();

  private JRadioButton jRadioButtonLevel1000 = new JRadioButton();

  private JRadioButton jRadioButtonLevel2500 = new JRadioButton();

  /**
   * "All codes" leaves the code filter null in process2; it is also the fallback when the
   * big/small option becomes disabled.
   */
  private JRadioButton jRadioButtonCodeAll = new JRadioButton();

  private JRadioButton jRadioButtonCodeBigSmall = new JRadioButton();

  private JRadioButton jRadioButtonCodeSelect = new JRadioButton();

  /**
   * Selected means bPolyline is true in process3, passed on to createDiffData for E1/E2 point
   * lists.
   */
  private JRadioButton jRadioButtonPolylineDiff = new JRadioButton();

  private JRadioButton jRadioButtonPolylineAll = new JRadioButton();

  /**
   * Passed as bFigure to both createDiffData calls in process3.
   */
  private JCheckBox jCheckBoxFigure = new JCheckBox();

  private JButton jButtonOld = new JButton();

  private JButton jButtonNew = new JButton();

  private JButton jButtonDiff = new JButton();

  private JButton jButtonDo = new JButton();

  private JButton jButtonEnd = new JButton();

  private JPanel jPanelMain = new JPanel();

  private JPanel jPanelOldMain = new JPanel();

  private TitledBorder titledBorderOld;

  private JScrollPane jScrollPaneOld = new JScrollPane();

  private JPanel jPanelCenter = new JPanel();

  private JPanel jPanelNewMain = new JPanel();

  private JScrollPane jScrollPaneNew = new JScrollPane();

  private JPanel jPanelDiffMain = new JPanel();

  private TitledBorder titledBorderNew;

  private TitledBorder titledBorderDiff;

  private JPanel jPanelSouth = new JPanel();

  private BorderLayout borderLayout1 = new BorderLayout();

  private JPanel jPanelOldNorth = new JPanel();

  private BorderLayout borderLayout2 = new BorderLayout();

  private JPanel jPanelNewNorth = new JPanel();

  private BorderLayout borderLayout3 = new BorderLayout();

  private JPanel jPanelDiffNorth = new JPanel();

  private BorderLayout borderLayout4 = new BorderLayout();

  private JPanel jPanelSetting = new JPanel();

  private TitledBorder titledBorderSetting;

  private JPanel jPanelFormat = new JPanel();

  private TitledBorder titledBorderFormat;

  private ButtonGroup buttonGroupFormat = new ButtonGroup();

  private GridLayout gridLayout1 = new GridLayout();

  private JPanel jPanelLevel = new JPanel();

  private TitledBorder titledBorderLevel;

  private ButtonGroup buttonGroupLevel = new ButtonGroup();

  private GridLayout gridLayout2 = new GridLayout();

  private JPanel jPanelCode = new JPanel();

  private TitledBorder titledBorderCode;

  private ButtonGroup buttonGroupCode = new ButtonGroup();

  private GridLayout gridLayout3 = new GridLayout();

  private JPanel jPanelPolyline = new JPanel();

  private TitledBorder titledBorderPolyline;

  private ButtonGroup buttonGroupPolyline = new ButtonGroup();

  private GridLayout gridLayout4 = new GridLayout();

  private JButton jButtonTableOpen = new JButton();

  private BorderLayout borderLayout5 = new BorderLayout();

  private JPanel jPanelTable = new JPanel();

  private JPanel jPanelDiffNorth1 = new JPanel();

  private TitledBorder titledBorderTable;

  private JButton jButtonTableSave = new JButton();

  private JButton jButtonTableBigSmall = new JButton();

  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private GridBagLayout gridBagLayout2 = new GridBagLayout();

  /**
   * Construct the frame
   */
  public DMDifference() throws HeadlessException {
    // An exception from jbInit is only printed, so the frame may come up with part of its layout
    // missing.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * メイン
   */
  public static void main(String[] args) throws HeadlessException {
    try {
      // Falls back to the default look and feel if the system one cannot be set.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Any argument equal to "-dev" routes Chk output to standard output; other arguments are
    // ignored.
    boolean bEtc = false;
    for (int j = 0; j < args.length; j++) {
      if (args[j].compareTo("-dev") == 0) {
        bEtc = true;
      }
    }

    if (bEtc) {
      Chk.setDestination(System.out);
    }

    DMDifference difference = new DMDifference();
    // Packs before loading settings, so the initial size comes from the layout and not from the
    // loaded text lengths.
    difference.pack();

    // 設定ファイル読み込み
    difference.updateIni(true);

    difference.setVisible(true);
  }

  /**
   * Component initialization
   */
  private void jbInit() throws Exception {
    // Borders start with empty titles; the Old, New, Diff and Table titles set below double as
    // keys in updateIni, so renaming them makes previously saved values for those fields
    // unreadable.
    titledBorderOld = new TitledBorder("");
    titledBorderNew = new TitledBorder("");
    titledBorderDiff = new TitledBorder("");
    titledBorderSetting = new TitledBorder("");
    titledBorderFormat = new TitledBorder("");
    titledBorderLevel = new TitledBorder("");
    titledBorderCode = new TitledBorder("");
    titledBorderPolyline = new TitledBorder("");
    titledBorderTable = new TitledBorder("");
 
    titledBorderOld.setTitle("旧DMファイル");
    titledBorderNew.setTitle("新DMファイル");
    titledBorderDiff.setTitle("差分DMファイル");

    // Text areas are read-only, so the path lists change only through the file choosers or loaded
    // settings.
    jTextAreaNew.setEditable(false);
    jTextAreaOld.setEditable(false);

    jPanelMain.setBorder(BorderFactory.createEtchedBorder());
    jPanelMain.setLayout(borderLayout1);

    jPanelOldMain.setBorder(titledBorderOld);
    jPanelOldMain.setLayout(borderLayout2);

    jButtonOld.setText("旧DMファイルまたはフォルダ選択...");
    jButtonOld.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOld_actionPerformed(e);
      }
    });

    jButtonNew.setText("新DMファイルまたはフォルダ選択...");
    jButtonNew.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonNew_actionPerformed(e);
      }
    });

    jButtonDiff.setText("旧DMファイル作成フォルダ選択...");
    jButtonDiff.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDiff_actionPerformed(e);
      }
    });

    jButtonDo.setText("実行");
    jButtonDo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDo_actionPerformed(e);
      }
    });

    // The frame title names the DialogInit settings store in updateIni and is used as the title of
    // warning dialogs.
    this.setTitle("差分DMファイル作成");

    jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
    jPanelCenter.setLayout(gridBagLayout2);

    jPanelNewMain.setLayout(borderLayout3);
    jPanelNewMain.setBorder(titledBorderNew);
    jPanelDiffMain.setLayout(borderLayout4);
    jPanelDiffMain.setBorder(titledBorderDiff);
    jButtonEnd.setText("終了");
    jButtonEnd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonEnd_actionPerformed(e);
      }
    });
    jPanelSetting.setBorder(titledBorderSetting);
    jPanelSetting.setLayout(gridBagLayout1);
    titledBorderSetting.setTitle("設定");
    jPanelFormat.setBorder(titledBorderFormat);
    jPanelFormat.setLayout(gridLayout1);
    titledBorderFormat.setTitle("差分DMファイル");
    jRadioButtonFormatNormal.setToolTipText("");
    jRadioButtonFormatNormal.setSelected(true);
    jRadioButtonFormatNormal.setText("DM");
    jRadioButtonFormatExtend.setText("拡張DM");
    gridLayout1.setColumns(1);
    gridLayout1.setRows(2);
    jPanelLevel.setBorder(titledBorderLevel);
    jPanelLevel.setLayout(gridLayout2);
    jRadioButtonLevel500.setText("500");
    jRadioButtonLevel1000.setText("1000");
    // Defaults apply only until updateIni(true) overwrites them with saved state.
    jRadioButtonLevel2500.setSelected(true);
    jRadioButtonLevel2500.setText("2500");
    gridLayout2.setColumns(1);
    gridLayout2.setRows(3);
    titledBorderLevel.setTitle("地図情報レベル");
    jPanelCode.setLayout(gridLayout3);
    jPanelCode.setBorder(titledBorderCode);
    titledBorderCode.setTitle("分類コード");
    jRadioButtonCodeAll.setSelected(true);
    jRadioButtonCodeAll.setText("すべて");

    // Starts disabled; updateEnabled enables it once a CSV path is present, and process2 and
    // process1 ignore it while it is disabled even if it is selected.
    jRadioButtonCodeSelect.setEnabled(false);
    jRadioButtonCodeSelect.setText("分類コード別に指定");

    gridLayout3.setColumns(1);
    gridLayout3.setRows(3);
    jPanelPolyline.setLayout(gridLayout4);
    jPanelPolyline.setBorder(titledBorderPolyline);
    titledBorderPolyline.setTitle("面(E1)線(E2)の点列");
    jRadioButtonPolylineDiff.setSelected(true);
    jRadioButtonPolylineDiff.setText("異なる部分のみ出力");
    jRadioButtonPolylineAll.setText("すべての点列を出力");
    gridLayout4.setColumns(1);
    gridLayout4.setRows(2);
    jCheckBoxFigure.setText("図形区分が異なる場合も対象");
    jButtonTableOpen
        .addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            jButtonTableOpen_actionPerformed(e);
          }
        });
    jButtonTableOpen.setText("分類コード指定CSV選択...");
    jPanelTable.setBorder(titledBorderTable);
    jPanelTable.setLayout(borderLayout5);
    titledBorderTable.setTitle("分類コード指定CSVファイル");
    jButtonTableSave
        .addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            jButtonTableSave_actionPerformed(e);
          }
        });
    jButtonTableSave.setText("分類コード指定CSV作成");
    jButtonTableBigSmall
        .addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            jButtonTableBigSmall_actionPerformed(e);
          }
        });
    jButtonTableBigSmall.setText("大分類小分類設定...");
    // Left enabled here, but main's updateIni(true) calls updateEnabled, which disables it because
    // no code-tree dialog exists yet.
    jRadioButtonCodeBigSmall.setText("大分類小分類で指定");

    // Each ButtonGroup keeps its options mutually exclusive, which the if/else chains in process1
    // and process3 rely on.
    buttonGroupFormat.add(jRadioButtonFormatNormal);
    buttonGroupFormat.add(jRadioButtonFormatExtend);

    buttonGroupLevel.add(jRadioButtonLevel500);
    buttonGroupLevel.add(jRadioButtonLevel1000);
    buttonGroupLevel.add(jRadioButtonLevel2500);

    buttonGroupCode.add(jRadioButtonCodeAll);
    buttonGroupCode.add(jRadioButtonCodeBigSmall);
    buttonGroupCode.add(jRadioButtonCodeSelect);

    buttonGroupPolyline.add(jRadioButtonPolylineDiff);
    buttonGroupPolyline.add(jRadioButtonPolylineAll);

    jPanelLevel.add(jRadioButtonLevel500, null);
    jPanelLevel.add(jRadioButtonLevel1000, null);
    jPanelLevel.add(jRadioButtonLevel2500, null);

    jPanelPolyline.add(jRadioButtonPolylineDiff, null);
    jPanelPolyline.add(jRadioButtonPolylineAll, null);

    jPanelCode.add(jRadioButtonCodeAll, null);
    jPanelCode.add(jRadioButtonCodeBigSmall, null);
    jPanelCode.add(jRadioButtonCodeSelect, null);

    jPanelFormat.add(jRadioButtonFormatNormal, null);
    jPanelFormat.add(jRadioButtonFormatExtend, null);

    // The checkbox spans two columns on the row below the four option panels.
    jPanelSetting.add(jCheckBoxFigure, new GridBagConstraints(0, 1, 2, 1, 0.0,
        0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
            2, 0, 70), 0, 0));
    jPanelDiffNorth1.add(jButtonTableSave, null);
    jPanelDiffNorth1.add(jButtonTableOpen, null);
    jPanelDiffNorth1.add(jButtonTableBigSmall, null);
    jPanelTable.add(jTextFieldTable, BorderLayout.CENTER);
    jPanelTable.add(jPanelDiffNorth1, BorderLayout.NORTH);
    jScrollPaneOld.getViewport().add(jTextAreaOld, null);
    jPanelOldNorth.add(jButtonOld, null);
    jPanelOldMain.add(jScrollPaneOld, BorderLayout.CENTER);
    jPanelOldMain.add(jPanelOldNorth, BorderLayout.NORTH);
    jScrollPaneNew.getViewport().add(jTextAreaNew, null);
    jPanelNewMain.add(jScrollPaneNew, BorderLayout.CENTER);
    jPanelNewMain.add(jPanelNewNorth, BorderLayout.NORTH);
    jPanelNewNorth.add(jButtonNew, null);
    jPanelDiffMain.add(jTextFieldDiff, BorderLayout.CENTER);
    jPanelDiffMain.add(jPanelDiffNorth, BorderLayout.NORTH);
    jPanelDiffNorth.add(jButtonDiff, null);
    jPanelSetting.add(jPanelPolyline, new GridBagConstraints(2, 0, 1, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 18, 0), 19, -7));
    jPanelSetting.add(jPanelLevel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2,
            0, 0), 41, -14));
    jPanelSetting.add(jPanelCode, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            0, 0), 1, -15));
    jPanelSetting.add(jPanelFormat, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            18, 3), 33, -7));
    // jPanelCenter rows are: old files 0, new files 1, output folder 2, CSV 3, settings 4.
    jPanelCenter.add(jPanelSetting, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            8, 1), 0, 0));
    jPanelCenter.add(jPanelOldMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            0, 1), 294, 55));
    jPanelCenter.add(jPanelNewMain, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            0, 1), 294, 48));
    jPanelCenter.add(jPanelDiffMain, new GridBagConstraints(0, 2, 1, 1, 1.0,
        1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
            0, 0, 0, 1), 306, -3));
    jPanelCenter.add(jPanelTable, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            0, 1), 40, -3));
    jPanelSouth.add(jButtonDo, null);
    jPanelSouth.add(jButtonEnd, null);
    jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
    jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
    getContentPane().add(jPanelMain, BorderLayout.CENTER);
  }

  /**
   * 設定ファイルを読み込み／保存する
   */
  private void updateIni(boolean bRead) {
    // Reads or writes the same component list in the same order, so a component added to one
    // direction is automatically handled in the other; on read, the file is loaded first so each
    // updateIni call can pull its value.
    DialogInit init = new DialogInit(getTitle());
    if (bRead) {
      init.readFile();
    }
    init.updateIni(jTextAreaOld, titledBorderOld.getTitle(), bRead);
    init.updateIni(jTextAreaNew, titledBorderNew.getTitle(), bRead);
    init.updateIni(jTextFieldDiff, titledBorderDiff.getTitle(), bRead);
    init.updateIni(jTextFieldTable, titledBorderTable.getTitle(),
        bRead);
    init.updateIni(jRadioButtonFormatNormal, bRead);
    init.updateIni(jRadioButtonFormatExtend, bRead);
    init.updateIni(jRadioButtonLevel500, bRead);
    init.updateIni(jRadioButtonLevel1000, bRead);
    init.updateIni(jRadioButtonLevel2500, bRead);
    init.updateIni(jRadioButtonCodeAll, bRead);
    init.updateIni(jRadioButtonCodeBigSmall, bRead);
    init.updateIni(jRadioButtonCodeSelect, bRead);
    init.updateIni(jRadioButtonPolylineDiff, bRead);
    init.updateIni(jRadioButtonPolylineAll, bRead);
    init.updateIni(jCheckBoxFigure, bRead);

    // Writing persists only when saveFile runs here; after reading, the loaded CSV path and radio
    // selection may contradict each other, so updateEnabled reconciles them.
    if (!bRead) {
      init.saveFile();
    } else {
      // 設定ファイル読み込み時に有効／無効を設定する
      updateEnabled();
    }
  }

  /**
   *  有効／無効を設定する
   */
  private void updateEnabled() {

    // 分類コードテーブルファイル名がある場合のみ有効
    String strTableFile = this.jTextFieldTable.getText();
    // Per-code selection needs only a CSV path, while big/small selection also needs a dialog
    // accepted in selectBigSmall during this session, because dmCodeTreeDialog is not restored
    // from settings.
    if (strTableFile != null && strTableFile.length() > 0) {
      this.jButtonTableBigSmall.setEnabled(true);
      this.jRadioButtonCodeSelect.setEnabled(true);
      if (dmCodeTreeDialog != null) {
      	this.jRadioButtonCodeBigSmall.setEnabled(true);
      } else {
      	this.jRadioButtonCodeBigSmall.setEnabled(false);
      }
    } else {
    	this.jButtonTableBigSmall.setEnabled(false);
      this.jRadioButtonCodeSelect.setEnabled(false);
    	this.jRadioButtonCodeBigSmall.setEnabled(false);
    }
    
    // 大分類小分類指定が無効なのに選択されている場合は「すべて」に移す
    if (!this.jRadioButtonCodeBigSmall.isEnabled()
      && this.jRadioButtonCodeBigSmall.isSelected()) {
      jRadioButtonCodeAll.setSelected(true);
      jRadioButtonCodeBigSmall.setSelected(false);
    }
  }

  /**
   * 処理開始
   */
  private void process0() {

    // 旧ＤＭファイルがあるかどうかチェック
    if (SwingUtil.getLineString(jTextAreaOld) == null) {
      // Validation runs on the event thread before any worker starts, so each failed check only
      // shows a warning and nothing is written.
      JOptionPane.showMessageDialog(DMDifference.this,
          "旧DMファイルが選択されていません", this.getTitle(),
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    // 新ＤＭファイルがあるかどうかチェック
    if (SwingUtil.getLineString(jTextAreaNew) == null) {
      JOptionPane.showMessageDialog(DMDifference.this,
          "新DMファイルが選択されていません", this.getTitle(),
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    // 差分ＤＭファイルあるフォルダかどうかチェック
    String strDiff = jTextFieldDiff.getText();
    if (strDiff == null || strDiff.length() == 0) {
      JOptionPane.showMessageDialog(DMDifference.this,
          "差分DMファイルのフォルダが選択されていません", this
                  .getTitle(),
          JOptionPane.WARNING_MESSAGE);
      return;
    }
    // A path typed or loaded from settings can name a missing folder, hence the existence check
    // before the directory check.
    File fileDiff = new File(strDiff);
    if (fileDiff == null || !fileDiff.exists()) {
      JOptionPane.showMessageDialog(DMDifference.this,
          "差分DMファイル作成用フォルダがありません", this
                  .getTitle(),
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    // 差分ＤＭファイル作成用フォルダかどうかチェック
    if (!fileDiff.isDirectory()) {
      JOptionPane.showMessageDialog(DMDifference.this,
          "差分DMファイルのパスがフォルダではありません", this
                  .getTitle(),
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    // The work runs on its own thread so the event thread stays free to repaint the Monitor dialog
    // that process2 opens.
    Runnable runnable = new Runnable() {
      public void run() {
        process1();
      }
    };

    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * 処理開始
   */
  private boolean process1() {

    // The report collects the settings, every per-pair result and any warnings; its text becomes
    // both the log dialog and log.txt.
    BufferReport report = new BufferReport();
    report.report(Reportable.REPORT, "差分DMファイル作成");

    // 設定報告
    report.report(Reportable.REPORT, "----- 設定 -----");

    // 地図情報レベル
    if (jRadioButtonLevel500.isSelected()) {
      report.report(Reportable.REPORT, titledBorderLevel
          .getTitle()
          + " : " + jRadioButtonLevel500.getText());
    } else if (jRadioButtonLevel1000.isSelected()) {
      report.report(Reportable.REPORT, titledBorderLevel
          .getTitle()
          + " : " + jRadioButtonLevel1000.getText());
    } else {
      report.report(Reportable.REPORT, titledBorderLevel
          .getTitle()
          + " : " + jRadioButtonLevel2500.getText());
    }

    // 分類コード
    //
    // 選択可能な画面を表示している場合はそちらを報告
    //
    if (this.jRadioButtonCodeBigSmall.isEnabled()
      && this.jRadioButtonCodeBigSmall.isSelected()) {
      report.report(Reportable.REPORT, titledBorderCode.getTitle() + " : "
              + jRadioButtonCodeBigSmall.getText());

    //  テーブル指定可能な画面を表示している場合はそちらを報告
    } else if (jRadioButtonCodeSelect.isEnabled() && jRadioButtonCodeSelect.isSelected()) {
      report.report(Reportable.REPORT, titledBorderCode.getTitle() + " : "
        + jRadioButtonCodeSelect.getText());

    } else {
      report.report(Reportable.REPORT, titledBorderCode.getTitle() + " : "
              + jRadioButtonCodeAll.getText());
    }

    // 面線のパターン
    if (jRadioButtonPolylineDiff.isSelected()) {
      report.report(Reportable.REPORT, titledBorderPolyline.getTitle() + " : "
              + jRadioButtonPolylineDiff.getText());
    } else {
      report.report(Reportable.REPORT, titledBorderPolyline.getTitle() + " : "
              + jRadioButtonPolylineAll.getText());
    }

    // 差分ＤＭファイル形式
    if (jRadioButtonFormatNormal.isSelected()) {
      report.report(Reportable.REPORT, titledBorderFormat.getTitle() + " : "
              + jRadioButtonFormatNormal.getText());
    } else {
      report.report(Reportable.REPORT, titledBorderFormat.getTitle() + " : "
              + jRadioButtonFormatExtend.getText());
    }

    // 図形区分が異なる場合も対象
    report.report(Reportable.REPORT, jCheckBoxFigure.getText() + " : "
            + (jCheckBoxFigure.isSelected() ? "ON" : "OFF"));

    // The result is returned unchanged; when process2 stops early the settings and its warning
    // still appear in the log.
    boolean bResult = process2(report);

    String strBuffer = report.toString();

    // ログをダイアログに表示
    TextAreaDialog dlg = new TextAreaDialog(LOG_TITLE);
    dlg.initialize(strBuffer);
    dlg.pack();
    dlg.setLocationToCenter(this);
    dlg.show();

    // ログファイルを保存
    String strLog = jTextFieldDiff.getText() + File.separator + "log.txt";
    File fileLog = new File(strLog);

    try {
      FileOutputStream out = new FileOutputStream(fileLog);
      BufferedOutputStream outb = new BufferedOutputStream(out);
      PrintStream printStream = new PrintStream(outb);

      printStream.print(strBuffer);
      printStream.close();

    } catch (FileNotFoundException e0) {
      report.report(Reportable.WARNING, fileLog.getName()
          + "保管時に何らかの問題が発生しました");

    } catch (IOException e1) {
      report.report(Reportable.WARNING, fileLog.getName()
          + "保管時に何らかの問題が発生しました");
    }

    return bResult;
  }

  /**
   * 処理開始
   * @param report レポーター
   */
  private boolean process2(BufferReport report) {

    // Null means no code filter, so createDiffData receives null and all codes are compared.
    boolean[] bArrayCode = null;

    // テーブルによる指定
    if (this.jRadioButtonCodeSelect.isEnabled() && this.jRadioButtonCodeSelect.isSelected()) {
      // getTargetCodeFromCsv marks every listed code in its first array and the codes whose first
      // column is 1 in its second, so bArrayCode ends up holding only the checked codes; both
      // arrays cover codes 0 to 9999.
      boolean[] bArrayClass = new boolean[10000];
      bArrayCode = new boolean[10000];

      // A CSV failure stops before the Monitor is created and before any file is read; the reason
      // is already in the report.
      if (!getTargetCodeFromCsv(bArrayClass, bArrayCode, report)) {
        return false;
      }

    //  大分類小分類による指定
    } else if ((jRadioButtonCodeBigSmall.isEnabled() && jRadioButtonCodeBigSmall.isSelected())) {

      if (this.dmCodeTreeDialog == null) {
        report.report(Reportable.WARNING,
          "大分類小分類のダイアログが参照できません");

        ErrorLog.println("DMDifference::process2 null dmCodeTreeDialog");
        return false;
      }

      // Filled from the tree dialog's current checks, which can differ from the CSV's first
      // column.
      bArrayCode = new boolean[10000];

      // 選択状態を取得する
      this.dmCodeTreeDialog.getSelectedCode(bArrayCode);

    }

    report.report(Reportable.REPORT, "----- 取得分類コード -----");

    if (bArrayCode != null) {
      // Code names are looked up in the table chosen by the output-format radio, not by the format
      // of each input file.
      boolean bFromExtendDm = jRadioButtonFormatExtend.isSelected();

      for (int i = 0; i < bArrayCode.length; i++) {
        if (bArrayCode[i]) {
          report.report(Reportable.REPORT, i + " "
                  + DMInfo.getCodeName(i, false, bFromExtendDm));
        }
      }
    } else {
      report.report(Reportable.REPORT, "すべて");
    }

    // ---------- ここからメインループ

    // 旧ＤＭファイル群リスト
    String[] strListOld = SwingUtil.getLineString(jTextAreaOld);

    // 新ＤＭファイル群リスト
    String[] strListNew = SwingUtil.getLineString(jTextAreaNew);

    // 差分ＤＭファイル作成用フォルダ
    String strDiff = jTextFieldDiff.getText();

 

    // 新ＤＭファイル群ファイルリスト
    File[] fileListNew = new File[strListNew.length];

    // 新ＤＭファイル群名リスト
    String[] strArrayNewName = new String[strListNew.length];

    // A missing path or a non-file in the new list leaves both its File entry and its name null,
    // so the pairing loop skips it.
    for (int i = 0; i < strListNew.length; i++) {
      fileListNew[i] = new File(strListNew[i]);

      // 新ＤＭファイル群が無いか、ファイルでない場合は対象にしない
      if (!fileListNew[i].exists() || !fileListNew[i].isFile()) {
        fileListNew[i] = null;
      } else {
        strArrayNewName[i] = fileListNew[i].getName();
      }
    }


    // process3 advances stepCount six times per pair (two reads, two detections, two writes), so
    // three old files give 6 × 3 = 18; old files without a partner never add their six steps,
    // which is why getProgress relies on isProcessDone to reach 100.
    this.stepTotal = strListOld.length * 6;
    this.stepCount = 0;
    this.stepMessage = "";
    this.isCanceled = false;
    this.isProcessDone = false;

    // 監視ダイアログを表示する
    Monitor monitor = new Monitor(this, MONITOR_TITLE_DIFF);
    // The Monitor polls this object's getProgress and getActivity and may call stopTask.
    monitor.spawn(this);

    // 処理した旧新ファイル組の数
    int nNewCount = 0;

    try {
      // 旧ＤＭファイル群分処理
      for (int nLoop = 0; nLoop < strListOld.length; nLoop++) {
        File fileOld = new File(strListOld[nLoop]);

        // 無いか、ファイルでない場合は対象にしない
        if (!fileOld.exists() || !fileOld.isFile()) {
          continue;
        }

        String strOldName = fileOld.getName();

        for (int nLoop2 = 0; nLoop2 < strArrayNewName.length; nLoop2++) {
          if (strArrayNewName[nLoop2] == null) {
            continue;
          }

          if (strOldName.compareTo(strArrayNewName[nLoop2]) != 0) {
            // Checked while scanning mismatches so a cancel ends the inner search promptly; the
            // outer check then ends the whole loop.
            if (isCanceled) {
              break;
            }
            continue;
          }

          // nNewCount numbers only the pairs that were processed, giving the "----- n -----"
          // headers in the log.
          nNewCount++;
          process3(fileOld, fileListNew[nLoop2], strDiff, bArrayCode, report,
              nNewCount);
          break;
        }

        if (isCanceled) {
          break;
        }
      }

      if (isCanceled) {
        report.report(Reportable.WARNING,
          "-----処理が途中でキャンセルされました");
      }

      // Returns true even after cancellation; the finally block flags completion so the Monitor
      // shows 100 whether the loop ends normally or by an exception.
      return true;
    } finally {
      this.isProcessDone = true;
    }
  }

  /**
   * 処理開始
   * @param fileOld		旧ＤＭファイル
   * @param fileNew		新ＤＭファイル
   * @param strDiff		差分ＤＭファイル作成用フォルダ
   * @param bArrayCode	分類コード指定情報
   * @param report		レポーター
   * @param nNewCount		処理した旧新ファイル組の通し番号
   */
  private void process3(File fileOld, File fileNew, String strDiff,
      boolean[] bArrayCode, BufferReport report, int nNewCount) {

    // Each pair first logs both absolute paths, so a failed read is attributed to the right pair.
    report.report(Reportable.REPORT, "----- " + nNewCount + " -----");
    report.report(Reportable.REPORT, "旧DMファイル : "
            + fileOld.getAbsolutePath());
    report.report(Reportable.REPORT, "新DMファイル : "
            + fileNew.getAbsolutePath());

    // 縮尺を取得
    int nLevel;
    // Converts the level radio into the number given to changeMapLevel; 2500 covers the remaining
    // case.
    if (jRadioButtonLevel500.isSelected()) {
      nLevel = 500;
    } else if (jRadioButtonLevel1000.isSelected()) {
      nLevel = 1000;
    } else {
      nLevel = 2500;
    }

    // 図形区分が異なる場合も対象
    boolean bFigure = jCheckBoxFigure.isSelected();

    // 面線のパターン
    boolean bPolyline = jRadioButtonPolylineDiff.isSelected();

    // 旧ＤＭデータと新ＤＭデータ
    DMData dmData1 = null;
    DMData dmData2 = null;

    // The related-element index arrays and bArrayUse are passed to the reader as null.
    ArrayList[][] idxRelatedPolyline = null;
    ArrayList[][] idxRelatedPoint = null;
    ArrayList[][] idxRelatedContour = null;
    boolean[] bArrayUse = null;

    try {
      // 旧ＤＭデータ読み込み
      stepCount++;
      stepMessage = fileOld.getAbsolutePath() + " リード中";
      // A null result means the read failed and stops this pair only; the reader also gets this
      // object, as it does in saveCsv2.
      dmData1 = (new DMReader()).readDmFile0(fileOld.getAbsolutePath(),
          fileOld.getName(), true,
          idxRelatedPolyline, idxRelatedPoint, idxRelatedContour, bArrayUse,
          report, false, true, this);

      if (dmData1 == null) {
        return;
      }

      // Cancellation is checked between steps only, so a read or write that has begun runs to the
      // end first.
      if (isCanceled) {
        return;
      }

      // 新ＤＭデータ読み込み
      stepCount++;
      stepMessage = fileNew.getAbsolutePath() + " リード中";
      dmData2 = (new DMReader()).readDmFile0(fileNew.getAbsolutePath(),
          fileNew.getName(), true,
          idxRelatedPolyline, idxRelatedPoint, idxRelatedContour, bArrayUse,
          report, false, true, this);

      if (dmData2 == null) {
        return;
      }

      if (isCanceled) {
        return;
      }

      // 新ＤＭデータより情報取得
      boolean bContour3 = dmData2.getContourIs3DRecord();
      boolean bPointHaveCoord = dmData2.getPointHasCoordRecord();
      boolean bPointZero = dmData2.getTypicalPointZero();
      boolean bValueSpace = dmData2.getAttributeValueSpace();

      // Mapping: new file from extended DM with DM chosen gives 3, extended chosen gives 1;
      // otherwise DM chosen gives 0, extended chosen gives 2.
      int nFormat;
      if (dmData2.isFromExtendDm()) {
        if (jRadioButtonFormatNormal.isSelected()) {
          nFormat = 3;
        } else {
          nFormat = 1;
        }
      } else {
        if (jRadioButtonFormatNormal.isSelected()) {
          nFormat = 0;
        } else {
          nFormat = 2;
        }
      }

      // 増加をチェック
      stepCount++;
      stepMessage = fileNew.getName() + " 増加分検出中";

      // The first argument true asks for elements added in the new data; a null result means
      // nothing was added, so no zou file is written.
      DMData dmData3 = LandSlide4Action.createDiffData(true, dmData1,
              dmData2, bArrayCode, true, bFigure, bPolyline, true);

      stepCount++;

      if (dmData3 != null) {

        // 新ＤＭデータに地図情報レベルが無い場合は指定レベルにする
        if (dmData2.getMapLevel() == 0) {
          // A map level of 0 in the new data is replaced by the selected level in the written copy
          // only; dmData2 itself is not changed.
          dmData3.changeMapLevel(nLevel);
        }

        // 差分ＤＭファイルに保存
        String strZou = strDiff + File.separator + PRE_INCREMENT + fileNew.getName();

        stepMessage = strZou + "作成中";

        DMWriter dmWriter = new DMWriter(dmData3, bContour3, bPointHaveCoord,
                              bPointZero, bValueSpace);
        // A failed write is logged as a REPORT line rather than a WARNING, and processing
        // continues with the decrease step.
        if (dmWriter.writeDmFile(strZou, nFormat, report, false)) {
          report.report(Reportable.REPORT, "増加分DMファイル作成 : " + strZou);
        } else {
          report.report(Reportable.REPORT, "増加分DMファイル " + strZou
                  + "が保存できませんでした");
        }

      } else {
        report.report(Reportable.REPORT, "増加した要素はありません");
      }

      if (isCanceled) {
        return;
      }

      // 減少をチェックしそのＤＭを保存する
      stepCount++;
      stepMessage = fileNew.getName() + " 減少分検出中";

      // Same call with false, so it yields elements present only in the old data.
      DMData dmData4 = LandSlide4Action.createDiffData(false, dmData1, dmData2, bArrayCode,
              true, bFigure, bPolyline, true);

      stepCount++;

      if (dmData4 != null) {
        // 新ＤＭデータに地図情報レベルが無い場合は指定レベルにする
        if (dmData2.getMapLevel() == 0) {
          dmData4.changeMapLevel(nLevel);
        }

        // 差分ＤＭファイルに保存
        String strGen = strDiff + File.separator + PRE_DECREMENT + fileNew.getName();

        stepMessage = strGen + " 作成中";

        DMWriter dmWriter = new DMWriter(dmData4, bContour3, bPointHaveCoord,
                              bPointZero, bValueSpace);

        if (dmWriter.writeDmFile(strGen, nFormat, report, false)) {
          report.report(Reportable.REPORT, "減少分DMファイル作成 : " + strGen);
        } else {
          report.report(Reportable.REPORT, "減少分DMファイル "
                  + strGen + "が保存できませんでした");
        }
      } else {
        report.report(Reportable.REPORT, "減少した要素はありません");
      }

    } catch (DMFormatException e) {
      // A format error is only printed to standard error and not added to the report, and the
      // steps after it are skipped for this pair.
      e.printStackTrace();
    }
  }

  /**
   * 旧ＤＭファイルまたはフォルダを選択する
   */
  private void selectFilesOld() {
    // The chooser is built once and kept, so later openings remember the last directory and mode;
    // only the first use asks LastFolder for a starting directory.
    if (fileChooserOld == null) {

      // 選択フォルダ記憶対応
      fileChooserOld = new JFileChooser();
      fileChooserOld.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fileChooserOld.setMultiSelectionEnabled(true);

      updateCurrentDirectory(fileChooserOld, 0);

    }

    if (fileChooserOld.showOpenDialog(DMDifference.this) != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File file = fileChooserOld.getSelectedFile();
    if (file == null) {
      return;
    }

    // 最後に選択したフォルダを保存
    LastFolder.setFolderName(file, 0, null);

    File[] files = SwingUtil.getSelectedFiles(fileChooserOld, false);

    // A null list (for instance a chosen folder with no files) keeps the previous text-area
    // content and shows a warning.
    if (files != null) {
      StringBuffer stringBuffer = new StringBuffer();
      for (int i = 0; i < files.length; i++) {
        if (i != 0) {
          // Paths are joined with newline so SwingUtil.getLineString can split them back into the
          // array used by process2.
          stringBuffer.append("\n");
        }
        stringBuffer.append(files[i].getAbsolutePath());
      }
      jTextAreaOld.setText(stringBuffer.toString());

    } else {
      JOptionPane.showMessageDialog(DMDifference.this,
          "フォルダ内にファイルがありません", getTitle(),
          JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * 新ＤＭファイルまたはフォルダを選択する
   */
  private void selectFilesNew() {
    if (fileChooserNew == null) {

      // 選択フォルダ記憶対応
      fileChooserNew = new JFileChooser();
      // Here the starting directory is set before the modes, while selectFilesOld does it after;
      // the order makes no difference to the result.
      updateCurrentDirectory(fileChooserNew, 0);
      fileChooserNew.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fileChooserNew.setMultiSelectionEnabled(true);

    }

    if (fileChooserNew.showOpenDialog(DMDifference.this) != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File file = fileChooserNew.getSelectedFile();
    if (file == null) {
      return;
    }

    // 最後に選択したフォルダを保存
    LastFolder.setFolderName(file, 0, null);

    File[] files = SwingUtil.getSelectedFiles(fileChooserNew, false);

    if (files != null) {
      StringBuffer stringBuffer = new StringBuffer();
      for (int i = 0; i < files.length; i++) {
        if (i != 0) {
          stringBuffer.append("\n");
        }
        stringBuffer.append(files[i].getAbsolutePath());
      }
      jTextAreaNew.setText(stringBuffer.toString());

    } else {
      JOptionPane.showMessageDialog(DMDifference.this,
          "フォルダ内にファイルがありません", getTitle(),
          JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * 差分ＤＭファイル作成用フォルダを選択する
   */
  private void selectFilesDiff() {
    if (fileChooserDiff == null) {

      // 選択フォルダ記憶対応
      fileChooserDiff = new JFileChooser();
      updateCurrentDirectory(fileChooserDiff, 0);
      // Only folders can be chosen, matching the isDirectory check in process0.
      fileChooserDiff.setFileSelectionMode(
        JFileChooser.DIRECTORIES_ONLY);

    }

    if (fileChooserDiff.showOpenDialog(DMDifference.this) != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File file = fileChooserDiff.getSelectedFile();
    if (file == null) {
      return;
    }

    // 最後に選択したフォルダを保存
    LastFolder.setFolderName(file, 0, null);

    jTextFieldDiff.setText(file.getAbsolutePath());
  }

  /**
   * 分類コード指定ＣＳＶファイルを選択する
   */
  private void selectFileTable() {

    // Shares fileChooserTable with saveFileTable, so opening and saving start in the same folder.
    if (fileChooserTable == null) {
      // 選択フォルダ記憶対応
      fileChooserTable = new JFileChooser();

      // フィルタを追加
      fileChooserTable.setFileFilter(new CSVFileFilter());
      updateCurrentDirectory(fileChooserTable, 0);
    }

    // ユーザの入力待ちが行われる
    if (fileChooserTable.showOpenDialog(DMDifference.this) != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File file = fileChooserTable.getSelectedFile();
    if (file == null) {
      return;
    }

    // 最後に選択したフォルダを保存
    LastFolder.setFolderName(file, 0, null);

    // テキストフィールドに設定する
    this.jTextFieldTable.setText(file.getAbsolutePath());

    // 有効／無効の切り替え
    this.updateEnabled();
  }

  /**
   * 
   * 大分類小分類選択ダイアログ
   */
  private void selectBigSmall() {

    // 選択されたファイルの分類コードを取得する
    BufferReport bufferReport = new BufferReport();
    // getTargetCodeFromCsv puts every code listed in the CSV into bArrayChecked and the codes
    // whose first column is 1 into bArrayClass; only bArrayChecked reaches the tree dialog.
    boolean[] bArrayChecked = new boolean[10000];
    boolean[] bArrayClass = new boolean[10000];

    // 分類コードを調べる
    boolean bAceess = getTargetCodeFromCsv(bArrayChecked, bArrayClass,
      bufferReport);

    // 分類コードが取得できない場合はログ表示して終了
    if (!bAceess) {
      // On failure, the log dialog shows why and any earlier tree dialog is kept.
      String strBuffer = bufferReport.toString();

      // ログをダイアログに表示
      TextAreaDialog dlg = new TextAreaDialog(LOG_TITLE);
      dlg.initialize(strBuffer);
      dlg.pack();
      dlg.setLocationToCenter(this);
      dlg.show();
      return;
    }

    // 分類コードが取得できた場合はツリーダイアログ表示
    boolean bExtend = this.jRadioButtonFormatExtend.isSelected();

    DMCodeTreeDialog dialog = new DMCodeTreeDialog(
      this.TITILE_CODE_TREE, this);

    dialog.initialize(bArrayChecked, bExtend);
    dialog.pack();
    dialog.setLocationToCenter();
    dialog.show();

    // A cancelled dialog leaves dmCodeTreeDialog as it was, so earlier selections remain in
    // effect.
    if (!dialog.isOK()) {
      return;
    }

    // Keeping the accepted dialog lets process2 read its selections later with getSelectedCode,
    // and lets updateEnabled enable the big/small option.
    this.dmCodeTreeDialog = dialog;

    //  有効／無効切り替え
    this.updateEnabled();
  }

  /**
   *
   * 分類コード指定ＣＳＶ保存
   */
  private void saveFileTable() {
    if (fileChooserTable == null) {// 選択フォルダ記憶対応
      fileChooserTable = new JFileChooser();
      // フィルタを追加
      fileChooserTable.setFileFilter(new CSVFileFilter());
      updateCurrentDirectory(fileChooserTable, 0);
    }

    // A save dialog on the shared CSV chooser; no overwrite check is made before the file is
    // replaced.
    if (fileChooserTable.showSaveDialog(DMDifference.this) != JFileChooser.APPROVE_OPTION) {
      return;
    }

    // Final so the worker Runnable can capture it.
    final File selectedFile = fileChooserTable.getSelectedFile();
    if (selectedFile == null) {
      return;
    }

    Runnable runnable = new Runnable() {
      public void run() {
        saveCsv0(selectedFile);
      }
    };

    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * 分類コード指定ＣＳＶ保存
   * @param file CSV　selectedFile
   */
  private void saveCsv0(File file) {
    // エラーレポーター
    BufferReport report = new BufferReport();

    // On failure the report is dropped and the CSV path field is left unchanged; the only notice
    // is the dialog inside saveCsv1 when no file could be read.
    if (!saveCsv1(file, report)) {
      return;
    }

    // 最後に選択したフォルダを保存
    LastFolder.setFolderName(file, 0, null);

    // テキストフィールドに設定する
    jTextFieldTable.setText(file.getAbsolutePath());

    // UI設定を変更する
    updateEnabled();

    // The log lists each scanned file and the code count, plus any write warning.
    TextAreaDialog dlg = new TextAreaDialog(LOG_TITLE);
    dlg.initialize(report.toString());
    dlg.pack();
    dlg.setLocationToCenter(this);
    dlg.setVisible(true);
  }

  /**
   * 分類コード指定ＣＳＶ保存
   * @param file CSV　selectedFile
   * @param report エラーレポーター
   */
  private boolean saveCsv1(File file, BufferReport report) {

    // 拡張ＤＭ？
    boolean bExtend = this.jRadioButtonFormatExtend.isSelected();

    // 分類コード保存用
    int[] nArrayType = new int[10000];

    // local 旧ＤＭファイル群リスト
    String[] strArrayOld = SwingUtil.getLineString(jTextAreaOld);

    // local 新ＤＭファイル群リスト
    String[] strArrayNew = SwingUtil.getLineString(jTextAreaNew);

    // 初期化（ＣＳＶ出力分として１個入れる）
    stepTotal = 1;

    if (strArrayOld != null) {
      stepTotal += strArrayOld.length;
    }

    if (strArrayNew != null) {
      stepTotal += strArrayNew.length;
    }

    stepCount = 0;
    stepMessage = "";

    isCanceled = false;
    isProcessDone = false;

    // 監視ダイアログを表示する
    Monitor monitor = new Monitor(this, MONITOR_TITLE_CSV);
    monitor.spawn(this);

    try {

      // 旧ＤＭファイルリストの分類コードをリストアップする
      int iProcess = 0;

      if (strArrayOld != null) {
        for (int i = 0; i < strArrayOld.length; i++) {

          File fileTemp = new File(strArrayOld[i]);

          // ファイルでない場合は対象外
          if (!fileTemp.exists() || !fileTemp.isFile()) {
            continue;
          }

          // 進捗を進める
          stepCount++;
          stepMessage = strArrayOld[i] + " リード中";

          // nArrayType is shared by every file and never cleared, so the output is the union of
          // codes found across both lists.
          if (saveCsv2(fileTemp, nArrayType, report)) {
            iProcess++;

            report.report(Reportable.REPORT, fileTemp
                .getAbsolutePath()
              + "について分類コードをリストアップしました");
          }
        }
      }

      // 新ＤＭファイルリストの分類コードをリストアップする
      if (strArrayNew != null) {
        for (int i = 0; i < strArrayNew.length; i++) {
          File fileTemp = new File(strArrayNew[i]);

          // ファイルでない場合は対象外
          if (!fileTemp.exists() || !fileTemp.isFile()) {
            continue;
          }

          // 進捗を進める
          stepCount++;
          stepMessage = strArrayNew[i] + " リード中";

          if (saveCsv2(fileTemp, nArrayType, report)) {
            iProcess++;

            report.report(Reportable.REPORT, fileTemp
                .getAbsolutePath()
              + "について分類コードをリストアップしました");
          }
        }
      }

      // If no file could be read, nothing is written and false is returned; the finally block
      // still marks the Monitor done.
      if (iProcess == 0) {

        JOptionPane.showMessageDialog(DMDifference.this,
          "分類コードを参照するDMファイルがありません", getTitle(),
          JOptionPane.WARNING_MESSAGE);

        return false;
      }

      // 分類コードテーブルを出力

      int iCount = 0;
      try {
        // 進捗を進める
        stepCount++;
        stepMessage = file.getAbsolutePath() + " 作成中";

        FileOutputStream out = new FileOutputStream(file);
        BufferedOutputStream outb = new BufferedOutputStream(out);
        PrintStream p = new PrintStream(outb);

        // Each used code becomes a row like 1,2101,<name>, where the leading 1 marks it checked in
        // the layout getTargetCodeFromCsv reads (column 0 flag, column 1 code).
        for (int i = 0; i < nArrayType.length; ++i) {

          if (nArrayType[i] == 0) {
            continue;
          }

          // 使用されているコードを書き出し
          p.println("1," + i + ","
            + DMInfo.getCodeName(i, false, bExtend));

          iCount++;
        }

        // A write error skips the rest, but the summary below is still reported and true is still
        // returned.
        p.close();

      } catch (FileNotFoundException e0) {
        report.report(Reportable.WARNING, file.getName()
          + "保管時に何らかの問題が発生しました");

      } catch (IOException e1) {
        report.report(Reportable.WARNING, file.getName()
          + "保管時に何らかの問題が発生しました");
      }

      report.report(Reportable.REPORT, iCount + "個の取得分類コードをリストアップしました");
      report.report(Reportable.REPORT, "取得分類コードを"
        + file.getName() + "を保存しました");

    } finally {
      this.isProcessDone = true;
    }

    return true;
  }

  /**
   *  分類コード指定ＣＳＶ保存
   * @param file CSV　selectedFile
   * @param nArrayType 分類コードの配列
   * @param report エラーレポーター
   */
  private boolean saveCsv2(File file, int[] nArrayType, BufferReport report) {

    ArrayList[][] idxRelatedPolyline = null;
    ArrayList[][] idxRelatedPoint = null;
    ArrayList[][] idxRelatedContour = null;
    boolean[] bArrayUse = null;

    try {
      // ＤＭデータクラス読み込み
      DMData data = (new DMReader()).readDmFile0(file.getAbsolutePath(),
        file.getName(), true, idxRelatedPolyline, idxRelatedPoint,
        idxRelatedContour, bArrayUse, report, false, true, this);

      // A failed read simply leaves this file's codes out and is not counted in iProcess.
      if (data == null) {
        return false;
      }

      // 分類コード種類を取得する
      data.getClassCodeCountElem(nArrayType, nArrayType);

    } catch (DMFormatException e) {
      // A format error is printed to standard error only; the reader's own messages, if any, are
      // in the report.
      e.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * 分類コードテーブルから該当（２列）を選ぶ
   * @param nArrayCode テーブルに記載された分類コード
   * @param nArrayChecked 分類コードのオン・オフ（チェック情報）
   * @param report 状態ダイアログ
   */
  private boolean getTargetCodeFromCsv(boolean[] nArrayCode,
      boolean[] nArrayChecked, BufferReport report) {

    // チェックされたテーブルを取得する
    String strTable = jTextFieldTable.getText();

    // Each failure adds a WARNING and returns false, leaving the caller's arrays partly filled or
    // untouched.
    if (strTable == null || strTable.length() == 0) {
      report.report(Reportable.WARNING,
        "分類コードCSVファイルが入力されていません");
      return false;
    }

    File file = new File(strTable);

    if (!file.exists() || !file.isFile()) {
      report.report(Reportable.WARNING, strTable
              + "がありません");
      return false;
    }

    CSVData csvData = new CSVData();

    if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), report)) {
      report.report(Reportable.WARNING, strTable
              + "の読み込みに失敗しました");
      return false;
    }

    // An empty table counts as failure, so per-code selection with an empty CSV stops process2
    // before any work.
    int iMax = csvData.getRowCount();
    if (iMax == 0) {
      report.report(Reportable.WARNING, strTable
              + "は空でした");
      return false;
    }

    for (int i = 0; i < iMax; i++) {

      // Rows with fewer than two columns carry no code and are skipped.
      if (csvData.getColumnCount(i) < 2) {
        continue;
      }

      int data = CSVData.parseInt(csvData.getString(i, 1));

      // 配列の範囲外は対象外
      if (data < 0 || data >= nArrayChecked.length) {
        continue;
      }

      nArrayCode[data] = true;

      int nChecked = CSVData.parseInt(csvData.getString(i, 0));

      // Only a first column exactly 1 checks the code: "1,2101" sets both flags, "0,2101" marks
      // 2101 as listed but unchecked; for a repeated code the last row decides the checked flag.
      if (nChecked == 1) {
        nArrayChecked[data] = true;
      } else {
        nArrayChecked[data] = false;
      }
    }

    return true;
  }

  /**
   * カレントディレクトリの変更準備
   *
   * @param fileChooser ファイルチューザ
   * @param nFileID ファイルの種類
   * @return nFileIDの拡張子
   */
  private String updateCurrentDirectory(JFileChooser fileChooser, int nFileID) {

    // Looks up the folder stored under nFileID (always 0 here); without one, the chooser starts in
    // the process working directory.
    LastFolder dirHandler = new LastFolder(
      nFileID);
    File fileDir = dirHandler.getFolderFile();

    if (fileDir != null) {
      fileChooser.setCurrentDirectory(fileDir);

    } else {
      // ユーザのワーキングディレクトリ
      File fp = new File(System.getProperty("user.dir"));
      fileChooser.setCurrentDirectory(fp);
    }

    // The returned extension is ignored by every caller in this class.
    return dirHandler.getExtension();
  }

  // 以下はインタフェースのオーバーライド

  /**
   * 処理の進捗を返す．
   *
   * @return 処理の進捗(0-100 percent)
   */
  @Override
  public int getProgress() {

    // Completion wins over the counters, because skipped files can keep stepCount below stepTotal.
    if (this.isProcessDone) {
      return 100;
    }

    // A zero total occurs before any task has set it and would otherwise divide by zero.
    if (stepTotal == 0) {
      return 0;
    }

    // Integer division truncates, so 5 of 6 steps gives 83; results at or above 100 are held at 99
    // so only isProcessDone reports completion.
    int percent = stepCount * 100 / stepTotal;
    if (percent >= 100) {
      percent = 99;
      }

    return percent;
  }

  /**
   * 処理状況の文字列表現を返す．
   *
   * @return 処理状況を示す文字列
   */
  @Override
  public String getActivity() {

    // Unlike getProgress, this ignores isProcessDone, so the text tops out at 99% after the
    // message of the last step.
    if (stepTotal == 0) {
      return "0%";
    }

    int percent = stepCount * 100 / stepTotal;
    if (percent >= 100) {
      percent = 99;
      }

    return Integer.toString(percent) + "% : " + stepMessage;
  }

  /**
   * 処理を中断する．
   */
  @Override
  public void stopTask() {
    // Only sets the flag; process2, process3 and saveCsv1 check it between steps, so the current
    // read or write finishes first.
    isCanceled = true;
  }

  /**
   * ウィンドウが閉じられたらアプリケーションを終了する
   */
  @Override
  protected void processWindowEvent(WindowEvent e) {
    // The superclass handles the event first, and the application exits once the window
    // reports it is closing.
    super.processWindowEvent(e);
    // Settings are saved only by the run button, so changes made since the last run are lost when
    // the window is closed.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }

  // 以下は部品イベントのセット

  private void jButtonOld_actionPerformed(ActionEvent e) {
    selectFilesOld();
  }

  private void jButtonNew_actionPerformed(ActionEvent e) {
    selectFilesNew();
  }

  private void jButtonDiff_actionPerformed(ActionEvent e) {
    selectFilesDiff();
  }

  private void jButtonTableOpen_actionPerformed(ActionEvent e) {
    selectFileTable();
  }

  private void jButtonTableSave_actionPerformed(ActionEvent e) {
    saveFileTable();
  }

  private void jButtonDo_actionPerformed(ActionEvent e) {
    // Settings are saved before validation, so they persist even when process0 rejects the inputs.
    updateIni(false);
    process0();
  }

  private void jButtonEnd_actionPerformed(ActionEvent e) {
    // Exits immediately without saving settings or waiting for a running worker thread.
    System.exit(0);
  }

  private void jButtonTableBigSmall_actionPerformed(ActionEvent e) {
  	selectBigSmall();
  }

}
