/*
 * Swing dialog that compares old and new DM files paired by file name and, for each pair, writes
 * one DM file of added elements and one of removed elements into a chosen folder, plus a log.txt.
 * The user picks the input lists, the output folder, a map level, an output format, a polyline
 * mode and a classification-code filter: all codes, flags from a CSV, or codes picked in a
 * DMCodeTreeDialog built from that CSV. These choices are saved and restored through DialogInit.
 * Execute validates on the caller's thread, then runs process1, process2 and process3 on a new
 * thread, while a Monitor spawned with this dialog as its Measurable reads the shared fields
 * stepTotal, stepCount, stepMessage, isCanceled and isProcessDone. A second worker path, saveCsv0,
 * saveCsv1 and saveCsv2, reads every listed DM file and writes a CSV of the codes found, in the
 * row layout getTargetCodeFromCsv reads back.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMCodeTreeDialog;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandSlide4Action;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.TextAreaDialog;
import ixdefen.util.BufferReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

/**
 * Implements Measurable so a Monitor can read progress from the step fields and cancel through
 * stopTask; the diff run and the CSV export both reset and advance the same step fields, so one
 * task at a time uses them.
 */
public class DMDifference0Dialog extends JDialog implements Measurable {

    private static final long serialVersionUID = 1L;

    /** ライセンス状態 ライセンスがある場合true */
    private boolean hasLicense;
    /** 上位フレーム */
    private AppMediator appMediator;
    /** OKされたかどうか */
    private boolean isOK = false;

    /** 差分DMファイル作成時の増加ファイル名プレフィクス */
    private final String ADDED_PREFIX = "zou";
    /** 差分DMファイル作成時の消滅ファイル名プレフィクス */
    private final String REMOVED_PREFIX = "gen";
    /** ログダイアログのタイトル */
    private final String LOG_TITLE = "ログ";

    /** 差分DMファイル作成監視タイトル */
    private final String MONITOR_TITLE_DIFF = "差分DMファイル作成";
    /** 分類コード指定CSV作成監視タイトル */
    private final String MONITOR_TITLE_CSV = "分類コード指定CSV作成";

    /** 大分類小分類ダイアログタイトル */
    private final String TITILE_CODE_TREE = "大分類小分類指定";
    /** 大分類小分類ダイアログ */
    private DMCodeTreeDialog dmCodeTreeDialog;

    /** 監視の総ステップ数 */
    private int stepTotal;
    /** 監視のステップ カウンタ */
    private int stepCount;
    /** 監視のステップ メッセージ */
    private String stepMessage;
    /** 監視をキャンセルした場合true */
    private boolean isCanceled = false;
    /** 監視終了した場合true */
    private boolean isProcessDone = false;

    /** 旧DMファイル選択ファイルチューザ */
    private JFileChooser fileChooserOld;
    /** 新DMファイル選択ファイルチューザ */
    private JFileChooser fileChooserNew;
    /** 出力差分選択ファイルチューザ */
    private JFileChooser fileChooserDiff;
    /** 分類コード指定CSVファイル選択ファイルチューザ */
    private JFileChooser fileChooserTable;

    //*************************************************************************
    // Class Swing Component Part
    //   以下、Swingコンポネントを宣言
    //*************************************************************************

    /** 旧DMファイル表示テキストエリア */
    private JTextArea jTextAreaOld = new JTextArea();
    /** 新DMファイル表示テキストエリア */
    private JTextArea jTextAreaNew = new JTextArea();
    /** 差分DMファイル表示フィールド */
    private JTextField jTextFieldDiff = new JTextField();
    /** 分類コード指定CSV表示フィールド */
    private JTextField jTextFieldTable = new JTextField();
    /** 標準DM形式ボタン */
    private JRadioButton jRadioButtonFormatNormal = new JRadioButton();
    /** 拡張DM形式ボタン */
    private JRadioButton jRadioButtonFormatExtend = new JRadioButton();
    /** 縮尺1:500ボタン */
    private JRadioButton jRadioButtonLevel500 = new JRadioButton();
    /** 縮尺1:1000ボタン */
    private JRadioButton jRadioButtonLevel1000 = new JRadioButton();
    /** 縮尺1:2500ボタン */
    private JRadioButton jRadioButtonLevel2500 = new JRadioButton();
    /** すべての分類コードを対象 ボタン */
    private JRadioButton jRadioButtonCodeAll = new JRadioButton();
    /** 大分類小分類で指定したものだけを対象とするボタン */
    private JRadioButton jRadioButtonCodeBigSmall = new JRadioButton();
    /** 分類コードCSV指定したものだけを対象とするボタン */
    private JRadioButton jRadioButtonCodeSelect = new JRadioButton();
    /** 差分のみ出力ボタン */
    private JRadioButton jRadioButtonPolylineDiff = new JRadioButton();
    /** すべての点列出力ボタン */
    private JRadioButton jRadioButtonPolylineAll = new JRadioButton();
    /** 図形区分が異なる場合もチェックボタン ボタン */
    private JCheckBox jCheckBoxFigure = new JCheckBox();

    /** 旧DMファイルファイル選択ボタン */
    private JButton jButtonOld = new JButton();
    /** 新DMファイルファイル選択ボタン */
    private JButton jButtonNew = new JButton();
    /** 差分出力ファイルファイル選択ボタン */
    private JButton jButtonDiff = new JButton();

    /** 実行ボタン */
    private JButton jButtonDo = new JButton();
    /** 終了ボタン */
    private JButton jButtonEnd = new JButton();

    /** メイン パネル */
    private JPanel jPanelMain = new JPanel();
    /**
     * Titled panel for the old-file list: the chooser button on top and a scroll pane around
     * jTextAreaOld in the center; it is row 0 of jPanelCenter.
     */
    private JPanel jPanelOldMain = new JPanel();
    private TitledBorder titledBorderOld;
    private JScrollPane jScrollPaneOld = new JScrollPane();
    /** 上半分のパネル */
    private JPanel jPanelCenter = new JPanel();
    /**
     * New-file counterpart of jPanelOldMain, placed in row 1 of jPanelCenter; jPanelDiffMain below
     * it holds the output-folder field in row 2.
     */
    private JPanel jPanelNewMain = new JPanel();
    private JScrollPane jScrollPaneNew = new JScrollPane();
    private JPanel jPanelDiffMain = new JPanel();
    private TitledBorder titledBorderNew;
    private TitledBorder titledBorderDiff;

    /** 下半分のパネル */
    private JPanel jPanelSouth = new JPanel();

    /**
     * Each of these BorderLayout, GridLayout and GridBagLayout objects is assigned to exactly one
     * panel in jbInit.
     */
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Small flow panel that holds jButtonOld above the old-file scroll pane.
     */
    private JPanel jPanelOldNorth = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel jPanelNewNorth = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JPanel jPanelDiffNorth = new JPanel();
    private BorderLayout borderLayout4 = new BorderLayout();
    /** 設定パネル */
    private JPanel jPanelSetting = new JPanel();
    private TitledBorder titledBorderSetting;
    /**
     * Two-row grid for the output-format radios; the other grid panels below hold the level, code
     * filter and polyline radios.
     */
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

    /** 分類コード指定CSVファイル選択ボタン */
    private JButton jButtonTableOpen = new JButton();
    private BorderLayout borderLayout5 = new BorderLayout();
    /**
     * Titled panel for the code CSV: the path field in the center and the three CSV buttons above
     * it; row 3 of jPanelCenter.
     */
    private JPanel jPanelTable = new JPanel();
    /**
     * Holds the CSV create, CSV select and big/small buttons.
     */
    private JPanel jPanelDiffNorth1 = new JPanel();
    private TitledBorder titledBorderTable;
    /** 分類コード指定CSV作成ボタン */
    private JButton jButtonTableSave = new JButton();
    /** 分類コード大分類設定ボタン */
    private JButton jButtonTableBigSmall = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * The settings save, settings open and help buttons are added to the footer after Execute and
     * End.
     */
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * Builds the components, then loads the last saved settings from the default ini. jbInit must
     * come first because updateIni keys DialogInit by getTitle(), which jbInit sets, and the
     * restored values must overwrite the defaults jbInit selects.
     */
    public DMDifference0Dialog(
        AppMediator appMediator
        ) throws HeadlessException {
        this.appMediator = appMediator;

        // An exception from jbInit only prints a stack trace; construction still completes and
        // settings are still loaded into whatever was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /** GUIの設定を更新 */
        updateIni(true, null);
    }

    /**
     * Creates the borders, wires each button to its handler, sets the default selections (DM
     * format, level 2500, all codes, differences only) and assembles the panel tree into the
     * content pane.
     */
    private void jbInit() throws Exception {
        // Borders start untitled; the old, new, diff and table titles set below are also the keys
        // under which updateIni stores the text components, so renaming one changes which saved
        // value is restored.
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

        // Both lists are read-only; their text comes from the file choosers or from restored
        // settings.
        jTextAreaNew.setEditable(false);
        jTextAreaOld.setEditable(false);

        jPanelMain.setBorder(BorderFactory.createEtchedBorder());
        jPanelMain.setLayout(borderLayout1);

        jPanelOldMain.setBorder(titledBorderOld);
        jPanelOldMain.setLayout(borderLayout2);

        jButtonOld.setText("旧DMファイルまたはフォルダ選択...");
        // Each anonymous listener only forwards to a handler method, so the behavior lives in the
        // named methods below.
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

        // This button chooses the output folder; selectFilesDiff restricts its chooser to
        // directories.
        jButtonDiff.setText("旧DMファイル作成フォルダ選択...");
        jButtonDiff.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonDiff_actionPerformed(e);
            }
        });

        jButtonDo.setText("実行");
        jButtonDo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processExecute();
            }
        });

        // The title doubles as the DialogInit key in updateIni and as the title of the warning
        // dialogs.
        setTitle("差分DMファイル作成");

        jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
        jPanelCenter.setLayout(gridBagLayout2);

        jPanelNewMain.setLayout(borderLayout3);
        jPanelNewMain.setBorder(titledBorderNew);
        jPanelDiffMain.setLayout(borderLayout4);
        jPanelDiffMain.setBorder(titledBorderDiff);

        jButtonEnd.setText("終了");
        jButtonEnd.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processClose();
            }
        });

        jPanelSetting.setBorder(titledBorderSetting);
        jPanelSetting.setLayout(gridBagLayout1);
        titledBorderSetting.setTitle("設定");

        jPanelFormat.setBorder(titledBorderFormat);
        jPanelFormat.setLayout(gridLayout1);
        titledBorderFormat.setTitle("差分DMファイル");
        jRadioButtonFormatNormal.setToolTipText("");
        // Default selections; settings loaded by updateIni right after jbInit can replace them.
        jRadioButtonFormatNormal.setSelected(true);
        jRadioButtonFormatNormal.setText("DM");
        jRadioButtonFormatExtend.setText("拡張DM");
        gridLayout1.setColumns(1);
        gridLayout1.setRows(2);

        jPanelLevel.setBorder(titledBorderLevel);
        jPanelLevel.setLayout(gridLayout2);
        jRadioButtonLevel500.setText("500");
        jRadioButtonLevel1000.setText("1000");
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
        // Starts disabled; updateEnabled turns it on once the CSV path field is non-empty.
        jRadioButtonCodeSelect.setEnabled(false);
        jRadioButtonCodeSelect.setText("分類コード別に指定");
        gridLayout3.setColumns(1);
        gridLayout3.setRows(3);

        jPanelPolyline.setLayout(gridLayout4);
        jPanelPolyline.setBorder(titledBorderPolyline);
        // The polyline choice reaches createDiffData as its addedDataDiffFlag argument, true when
        // only differing parts are output.
        titledBorderPolyline.setTitle("面(E1)線(E2)の点列");
        jRadioButtonPolylineDiff.setSelected(true);
        jRadioButtonPolylineDiff.setText("異なる部分のみ出力");
        jRadioButtonPolylineAll.setText("すべての点列を出力");
        gridLayout4.setColumns(1);
        gridLayout4.setRows(2);

        // When checked, process3 passes true as checkFigure to both createDiffData calls.
        jCheckBoxFigure.setText("図形区分が異なる場合も対象");
        jButtonTableOpen.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonTableOpen_actionPerformed(e);
            }
        });
        jButtonTableOpen.setText("分類コード指定CSV選択...");
        jPanelTable.setBorder(titledBorderTable);
        jPanelTable.setLayout(borderLayout5);
        titledBorderTable.setTitle("分類コード指定CSVファイル");
        jButtonTableSave.setText("分類コード指定CSV作成");
        jButtonTableSave.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processSaveFileTable();
            }
        });
        jButtonTableBigSmall.setText("大分類小分類設定...");
        jButtonTableBigSmall.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonTableBigSmall_actionPerformed(e);
            }
        });
        // Not disabled here, but the updateEnabled call that follows loading in the constructor
        // disables it while no code-tree dialog exists.
        jRadioButtonCodeBigSmall.setText("大分類小分類で指定");

        // Each ButtonGroup keeps one radio of its set selected at a time.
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

        // The checkbox sits in row 1 of the settings grid and spans two columns, under the level
        // and code panels, with a 70-pixel right inset.
        jPanelSetting.add(jCheckBoxFigure, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                                                  GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                                  new Insets(0, 2, 0, 70), 0, 0));

        jPanelDiffNorth1.add(jButtonTableSave, null);
        jPanelDiffNorth1.add(jButtonTableOpen, null);
        jPanelDiffNorth1.add(jButtonTableBigSmall, null);
        jPanelTable.add(jTextFieldTable, java.awt.BorderLayout.CENTER);
        jPanelTable.add(jPanelDiffNorth1, java.awt.BorderLayout.NORTH);
        jScrollPaneOld.setViewportView(jTextAreaOld);
        jPanelOldNorth.add(jButtonOld, null);
        jPanelOldMain.add(jScrollPaneOld, java.awt.BorderLayout.CENTER);
        jPanelOldMain.add(jPanelOldNorth, java.awt.BorderLayout.NORTH);
        jScrollPaneNew.setViewportView(jTextAreaNew);
        jPanelNewMain.add(jScrollPaneNew, java.awt.BorderLayout.CENTER);
        jPanelNewMain.add(jPanelNewNorth, java.awt.BorderLayout.NORTH);
        jPanelNewNorth.add(jButtonNew, null);
        jPanelDiffMain.add(jTextFieldDiff, java.awt.BorderLayout.CENTER);
        jPanelDiffMain.add(jPanelDiffNorth, java.awt.BorderLayout.NORTH);
        jPanelDiffNorth.add(jButtonDiff, null);
        // Row 0 of the settings grid: level in column 0, code filter in column 1, polyline mode in
        // column 2, output format in column 3.
        jPanelSetting.add(jPanelPolyline, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
                                                                 GridBagConstraints.CENTER,
                                                                 GridBagConstraints.BOTH,
                                                                 new Insets(0, 0, 18, 0), 19, -7));
        jPanelSetting.add(jPanelLevel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                              GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 41,
                                                              -14));
        jPanelSetting.add(jPanelCode, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, -15));
        jPanelSetting.add(jPanelFormat, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                               GridBagConstraints.BOTH, new Insets(0, 0, 18, 3), 33,
                                                               -7));
        // jPanelCenter stacks old list, new list, diff folder, code CSV and settings in rows 0 to
        // 4; settings are added first but still placed in row 4 by gridy.
        jPanelCenter.add(jPanelSetting, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                               GridBagConstraints.BOTH, new Insets(0, 0, 8, 1), 0, 0));
        jPanelCenter.add(jPanelOldMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                               GridBagConstraints.BOTH, new Insets(0, 0, 0, 1), 294,
                                                               55));
        jPanelCenter.add(jPanelNewMain, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                               GridBagConstraints.BOTH, new Insets(0, 0, 0, 1), 294,
                                                               48));
        jPanelCenter.add(jPanelDiffMain, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 1), 306,
                                                                -3));
        jPanelCenter.add(jPanelTable, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                             GridBagConstraints.BOTH, new Insets(0, 0, 0, 1), 40, -3));
        // Footer order: Execute, End, then the settings save, settings open and help buttons added
        // further down.
        jPanelSouth.add(jButtonDo, null);
        jPanelSouth.add(jButtonEnd, null);
        jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
        jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
        // Settings save and open ask for a file and pass it to updateIni; a cancelled chooser does
        // nothing.
        jButtonInitSave.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		processInitSave();
        	}
        });
        jButtonInitSave.setText("設定を保存");
        
        jPanelSouth.add(jButtonInitSave);
        jButtonInitOpen.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		processInitOpen();
        	}
        });
        jButtonInitOpen.setText("設定を開く");
        
        jPanelSouth.add(jButtonInitOpen);
        jButtonHelp.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// The help topic is looked up by the class name string passed here.
        		DialogHelp.processHelp("DMDifference0Dialog");
        	}
        });
        jPanelSouth.add(jButtonHelp);
        getContentPane().add(jPanelMain, BorderLayout.CENTER);
    }

    /**
     * Records the license state used later by process3 and clears isOK, so isOK afterwards
     * reflects only presses of Execute since this call.
     */
    void initialize(
        boolean hasLicense
        ) {
        this.hasLicense = hasLicense;
        isOK = false;
    }

    /**
     * True once Execute has been pressed since initialize, whether or not validation passed or any
     * file was written.
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * GUIに設定値を読み込むか書き込む 
     * @param load 読み込む場合true、書き込む場合false
     * @param file 読み込みの場合、ファイルパス読み込む。nullの場合iniファイル
     */
    private void updateIni(
        boolean load, 
        File file
        ) {
        // One DialogInit keyed by the dialog title serves both directions: on load it reads the
        // file first and then pushes stored values into each control; on save it pulls each
        // control's state and only then writes the file. A null file means the default ini;
        // otherwise the given path is used and problems are reported through appMediator's land
        // report.
        DialogInit dialogInit = new DialogInit(this.getTitle());
        if (load) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(
                        file.getAbsolutePath(), 
                        appMediator.getLandReport());
            }
        }

        // Text components are stored under their border titles; the radios and the checkbox are
        // passed without an explicit key.
        dialogInit.updateIni(this.jTextAreaOld, 
                titledBorderOld.getTitle(), 
                load);
        dialogInit.updateIni(this.jTextAreaNew, 
                titledBorderNew.getTitle(), 
                load);
        dialogInit.updateIni(this.jTextFieldDiff, 
                titledBorderDiff.getTitle(), 
                load);
        dialogInit.updateIni(this.jTextFieldTable, 
                titledBorderTable.getTitle(), 
                load);
        
        // Every radio of each group is stored on its own, so a restore brings back which member of
        // each group was chosen.
        dialogInit.updateIni(this.jRadioButtonFormatNormal, 
                load);
        dialogInit.updateIni(this.jRadioButtonFormatExtend, 
                load);
        
        dialogInit.updateIni(this.jRadioButtonLevel500, 
                load);
        dialogInit.updateIni(this.jRadioButtonLevel1000, 
                load);
        dialogInit.updateIni(this.jRadioButtonLevel2500, 
                load);

        dialogInit.updateIni(this.jRadioButtonCodeAll, 
                load);
        dialogInit.updateIni(this.jRadioButtonCodeBigSmall, 
                load);
        dialogInit.updateIni(this.jRadioButtonCodeSelect, 
                load);
        
        dialogInit.updateIni(this.jRadioButtonPolylineDiff, 
                load);
        dialogInit.updateIni(this.jRadioButtonPolylineAll, 
                load);
        
        dialogInit.updateIni(this.jCheckBoxFigure, 
                load);

        // After a load, updateEnabled re-derives the enabled states from the restored CSV path; on
        // first load no code-tree dialog exists yet, so a restored big/small selection is moved
        // back to all codes.
        if (! load) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(
                        file.getAbsolutePath(), 
                        appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /** 大分類小分類等の活性を設定 */
    private void updateEnabled() {
        // A non-empty CSV path enables the big/small button and the CSV radio; the big/small radio
        // also needs a confirmed dmCodeTreeDialog. Example: a path set but no tree confirmed yet
        // leaves the button and CSV radio on and the big/small radio off.
        String text = jTextFieldTable.getText();
        if (text != null && text.length() > 0) {
            jButtonTableBigSmall.setEnabled(true);
            jRadioButtonCodeSelect.setEnabled(true);

            if (dmCodeTreeDialog != null) {
                jRadioButtonCodeBigSmall.setEnabled(true);    
            } else {
                jRadioButtonCodeBigSmall.setEnabled(false);
            }
        } else {
            jButtonTableBigSmall.setEnabled(false);
            jRadioButtonCodeSelect.setEnabled(false);
            jRadioButtonCodeBigSmall.setEnabled(false);
        }
        // process2 ignores a disabled big/small choice and compares all codes; moving the
        // selection to all codes makes the screen show what will run.
        if (! jRadioButtonCodeBigSmall.isEnabled()
                && jRadioButtonCodeBigSmall.isSelected()) {
            jRadioButtonCodeAll.setSelected(true);
            jRadioButtonCodeBigSmall.setSelected(false);
        }
    }

    /**
     * 旧DMファイル選択ボタン動作 
     * @param e
     */
    private void jButtonOld_actionPerformed(ActionEvent e) {
        // Thin forwarders: the chooser logic is in the select and save methods further down.
        selectFilesOld();
    }

    /**
     * 新DMファイル選択ボタン動作 
     * @param e
     */
    private void jButtonNew_actionPerformed(ActionEvent e) {
        selectFilesNew();
    }

    /**
     * 差分ファイル選択ボタン動作 
     * @param e
     */
    private void jButtonDiff_actionPerformed(ActionEvent e) {
        selectFilesDiff();
    }

    /**
     * 分類コード指定CSVファイル選択ボタン動作 
     * @param e
     */
    private void jButtonTableOpen_actionPerformed(ActionEvent e) {
        selectFileTable();
    }

    /** 分類コード指定CSV作成ボタン動作 */
    private void processSaveFileTable() {
        saveFileTable();
    }

    /** 実行ボタン動作 */
    private void processExecute() {
        // Settings go to the default ini before any validation, so even a run rejected by process0
        // keeps the entered inputs for next time.
        updateIni(false, null);

        isOK = true;
        process0();
    }

    /** 終了ボタン動作 */
    private void processClose() {
        // Only disposes the dialog; the window close box instead goes through processWindowEvent,
        // which exits the program.
        dispose();
    }
    /** 設定を保存ボタン動作 */
    private void processInitSave() {
        // A null file means the chooser was cancelled and nothing is saved.
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }
    /** 設定を開くボタン動作 */
    private void processInitOpen() {
        // Loading from a chosen file also re-runs updateEnabled through updateIni.
        File file = DialogInit.getFileOpen(getTitle(), this);
        if (file != null) {
            updateIni(true, file);
        }
    }

    /**
     * 大分類小分類ボタン動作 
     * @param e
     */
    private void jButtonTableBigSmall_actionPerformed(ActionEvent e) {
        selectBigSmall();
    }

    /**
     * ダイアログをフレームの中心に配置
     * @param frame フレーム
     */
    public void setLocationToCenter(
        JFrame frame
        ) {
        // Centers on the frame, then clamps into the screen. Example: a 800x600 frame at (100,100)
        // and a 400x300 dialog give (300,250); if x had come out as 900 on a 1024-wide screen it
        // would be clamped to 1024-400=624. Call it after pack so getSize holds the real size.
        Dimension dimTemp = getSize();
        Dimension dimOwner = frame.getSize();
        Dimension dimScreen = this.getToolkit().getScreenSize();
        Point pt = frame.getLocation();
        pt.translate(
                (dimOwner.width - dimTemp.width)/2,
                (dimOwner.height - dimTemp.height)/2);
        // The inner min keeps the right and bottom edges on screen, the outer max keeps the left
        // and top at or below zero; a dialog larger than the screen ends at 0.
        pt.x = Math.max(0, Math.min(pt.x, dimScreen.width - getSize().width));
        pt.y = Math.max(0, Math.min(pt.y, dimScreen.height - getSize().height));
        setLocation(pt.x, pt.y);
    }

    /** 処理 0 */
    private void process0() {
        // 旧DMファイルを検索

        String[] files = SwingUtil.getLineString(jTextAreaOld);
        // Only the presence of lines is checked here; process2 decides per line whether it names
        // an existing file and skips the rest.
        if (files == null) {
            JOptionPane.showMessageDialog(
                this,
                "旧DMファイルが選択されていません",
                getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        // 新DMファイルを検索

        files = SwingUtil.getLineString(jTextAreaNew);
        if (files == null) {
            JOptionPane.showMessageDialog(
                this,
                "新DMファイルが選択されていません",
                getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        // 差分フォルダを検索

        String diffFolderPath = jTextFieldDiff.getText();
        // The folder is checked three ways, each with its own message: empty field, missing path,
        // then a path that is not a directory.
        if (diffFolderPath == null || diffFolderPath.length() == 0) {
            JOptionPane.showMessageDialog(
                this,
                "差分DMファイルのフォルダが選択されていません",
                getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        File diffFolderFile = new File(diffFolderPath);

        if (diffFolderFile == null || !diffFolderFile.exists()) {
            JOptionPane.showMessageDialog(
                this,
                "差分DMファイル作成用フォルダがありません",
                getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (!diffFolderFile.isDirectory()) {
            JOptionPane.showMessageDialog(
                this,
                "差分DMファイルのパスがフォルダではありません",
                getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return;
        }

        // 即リターンして、別スレッドから実行
        Runnable runnable = new Runnable() {

            public void run() {
                process1();
            }
        };

        // This method returns at once while process1 runs on a new thread; process1 reads the
        // Swing controls from that thread.
        new Thread(runnable).start();
    }

    /**
     * 処理 1
     * @return 終了状態 true:処理した false:処理されなかった 
     */
    private boolean process1() {
        // Echoes the settings into a new log, runs process2, then shows the log and saves it as
        // log.txt in the diff folder. The values echoed are read from the controls at this moment,
        // the same ones process2 and process3 then use.
        BufferReport bufferReport = new BufferReport();

        bufferReport.report(Reportable.REPORT, "差分DMファイル作成");
        bufferReport.report(Reportable.REPORT, "----- 設定 -----");
        if (jRadioButtonLevel500.isSelected()) {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderLevel.getTitle() + " : "
                    + jRadioButtonLevel500.getText());
        } else if (jRadioButtonLevel1000.isSelected()) {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderLevel.getTitle() + " : "
                    + jRadioButtonLevel1000.getText());
        } else {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderLevel.getTitle() + " : "
                    + jRadioButtonLevel2500.getText());
        }

        // The code filter is reported with the same enabled-and-selected test process2 applies, so
        // a disabled CSV or big/small choice is logged as all codes.
        if (jRadioButtonCodeBigSmall.isEnabled()
                && jRadioButtonCodeBigSmall.isSelected()) {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderCode.getTitle() + " : "
                    + jRadioButtonCodeBigSmall.getText());
        } else if (jRadioButtonCodeSelect.isEnabled()
                && jRadioButtonCodeSelect.isSelected()) {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderCode.getTitle() + " : "
                    + jRadioButtonCodeSelect.getText());
        } else {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderCode.getTitle() + " : "
                    + jRadioButtonCodeAll.getText());
        }
        
        if (jRadioButtonPolylineDiff.isSelected()) {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderPolyline.getTitle() + " : "
                    + jRadioButtonPolylineDiff.getText());
        } else {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderPolyline.getTitle() + " : "
                    + jRadioButtonPolylineAll.getText());
        }
        
        if (jRadioButtonFormatNormal.isSelected()) {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderFormat.getTitle() + " : "
                    + jRadioButtonFormatNormal.getText());
        } else {
            bufferReport.report(Reportable.REPORT, 
                    titledBorderFormat.getTitle() + " : "
                    + jRadioButtonFormatExtend.getText());
        }
        bufferReport.report(Reportable.REPORT, 
                jCheckBoxFigure.getText() + " : "
                + (jCheckBoxFigure.isSelected() ? "ON" : "OFF"));

        // The log is shown and saved whatever process2 returns, e.g. also when the code CSV could
        // not be read and nothing was compared.
        boolean result = process2(bufferReport);

        String logStr = bufferReport.toString();
        // The same captured text feeds both the dialog and log.txt.
        TextAreaDialog dialog = new TextAreaDialog(LOG_TITLE);
        dialog.initialize(logStr);
        dialog.pack();
        dialog.setLocationToCenter(appMediator.getLandFrame());
        dialog.setVisible(true);
		
        // The log goes into the output folder; FileOutputStream creates log.txt or overwrites an
        // existing one on every run.
        String logFileName = jTextFieldDiff.getText() + File.separator
            + "log.txt";
        File logFile = new File(logFileName);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(logFile);
			BufferedOutputStream bufferedOutputStream =
                new BufferedOutputStream(fileOutputStream);
			// Closing the PrintStream flushes the buffered bytes to the file.
			PrintStream printStream = new PrintStream(bufferedOutputStream);
            printStream.print(logStr);
			printStream.close();
		} catch (FileNotFoundException e1) {
            bufferReport.report(Reportable.WARNING,
                logFile.getName() + "保管時に何らかの問題が発生しました");
		} catch (IOException e) {
            bufferReport.report(Reportable.WARNING,
                logFile.getName() + "保管時に何らかの問題が発生しました");
		}

        return result;
    }

    /**
     * 処理 2
     * @param bufferReport
     * @return 終了状態 true:処理した false:処理されなかった 
     */
    private boolean process2(BufferReport bufferReport) {
        // targetCode null means every code is compared; otherwise it is a 10000-entry flag table
        // indexed by classification code, true for codes to compare.
        boolean[] targetCode = null;
        		
        // getTargetCodeFromCsv fills targetCode from the CSV; if the path is empty, not a file,
        // unreadable or has no rows, the run stops before any DM file is read and the reason is in
        // the log.
        if (jRadioButtonCodeSelect.isEnabled()
                && jRadioButtonCodeSelect.isSelected()) {
            boolean[] codeTmp = new boolean[10000];
            targetCode = new boolean[10000];
            if (! getTargetCodeFromCsv(codeTmp, targetCode, bufferReport)) {
                return false;
            }
        } else if (jRadioButtonCodeBigSmall.isEnabled()
                && jRadioButtonCodeBigSmall.isSelected()) {
            // The codes confirmed in the tree dialog become the targets; without a dialog the run
            // stops with a warning in the log and in ErrorLog.
            if (dmCodeTreeDialog != null) {
                targetCode = new boolean[10000];
                dmCodeTreeDialog.getSelectedCode(targetCode);
            } else {
                bufferReport.report(Reportable.WARNING,
                    "大分類小分類のダイアログが参照できません");
                ErrorLog.println(
                        "DMDifference0Dialog::process2" +
                        " null dmCodeTreeDialog");
                return false;
            }
        }

        // Listed codes are named by DMInfo.getCodeName using the extended naming when extended
        // output is selected.
        bufferReport.report(Reportable.REPORT, "----- 取得分類コード -----");
        if (targetCode != null) {
            boolean isExtend = jRadioButtonFormatExtend.isSelected();
            for (int i = 0; i < targetCode.length; i ++) {
                if (targetCode[i]) {
                    bufferReport.report(Reportable.REPORT, 
                            i + " " + DMInfo.getCodeName(i, false, isExtend));
                }
            }
        } else {
            bufferReport.report(Reportable.REPORT, "すべて");
        }
        

        // 旧DMファイルを検索

        String[] files = SwingUtil.getLineString(jTextAreaOld);

        // 新DMファイルを検索

        String[] filesNew = SwingUtil.getLineString(jTextAreaNew);

        // 差分フォルダを検索

        String diffFolderPath = jTextFieldDiff.getText();

        // New-side lines that are not existing regular files are nulled in both arrays so the
        // pairing loop skips them; only bare names are kept, so pairing goes by file name alone,
        // regardless of folder.
        File[] fileNew = new File[filesNew.length];
        String[] fileNewName = new String[filesNew.length];

        for (int i = 0; i < filesNew.length; i ++) {
            fileNew[i] = new File(filesNew[i]);
            if (!fileNew[i].exists() || !fileNew[i].isFile()) {
                fileNew[i] = null;
                fileNewName[i] = null;
            } else {
                fileNewName[i] = fileNew[i].getName();
            }
        }

        // Six steps per listed old line, matching the six stepCount increments in one full
        // process3 call. Example: 3 old files give stepTotal 18, and after two full pairs
        // stepCount 12 shows 66%; unmatched or skipped files never add steps, so completion is
        // shown through isProcessDone.
        stepTotal = 6 * files.length;
        stepCount = 0;
        stepMessage = "";
        isCanceled = false;
        isProcessDone = false;

        // 監視ダイアログを表示
        new Monitor(this, MONITOR_TITLE_DIFF).spawn(this);

        // Counts matched pairs from 1 and is used only as the section label in the log.
        int index = 0;
        try {
            for (int i = 0; i < files.length; i ++) {
                File fileOld = new File(files[i]);
                // Old lines that are not existing files are skipped without a message.
                if (!fileOld.exists() || !fileOld.isFile()) {
                    continue;
                }
                String fileOldName = fileOld.getName();
                for (int j = 0; j < fileNewName.length; j ++) {
                    if (fileNewName[j] == null) {
                        continue;
                    }
                    // Names match ignoring case, e.g. old A.DM pairs with new a.dm; the first
                    // match wins and the inner loop stops, so a later new file with the same name
                    // is not used.
                    if (fileOldName.compareToIgnoreCase(fileNewName[j]) == 0) {
                        index ++;
                        process3(
							fileOld,
							fileNew[j],
							diffFolderPath,
                            targetCode,
							bufferReport,
							index);
                        break;
                    } else if (isCanceled) {
                        break;
                    }
                }
                if (isCanceled) {
                    break;
                }
            }

            if (isCanceled) {
                bufferReport.report(Reportable.WARNING,
                    "-----処理が途中でキャンセルされました");
            }

            // Returns true once the loop has run, including when cancelled or when no pair
            // matched.
            return true;
        } finally {
            // 例外が発生しても完了の状態にする
            isProcessDone = true;
        }
    }

    /**
     * 処理 3 
     * @param fileOld 旧DMファイル
     * @param fileNew 新DMファイル
     * @param diffFolderPath 差分DMファイル作成フォルダのパス
     * @param targetCode 差分出力対象の分類コード trueが対象 nullの場合すべて
     * @param bufferReport ログ用のバッファ
     * @param index ユーザ向けのインデックス
     */
    private void process3(
			File fileOld,
			File fileNew,
			String diffFolderPath,
            boolean[] targetCode,
			BufferReport bufferReport,
			int index) {
        // Handles one pair: read old, read new, build and write the added file, then build and
        // write the removed file, advancing stepCount once per stage for six in all. A null read
        // or a cancel returns early without writing further; a DMFormatException ends only this
        // pair and process2 goes on with the next.
        bufferReport.report(Reportable.REPORT, 
            "----- " + index + " -----");
        bufferReport.report(Reportable.REPORT, 
            "旧DMファイル : " + fileOld.getAbsolutePath());
        bufferReport.report(Reportable.REPORT, 
            "新DMファイル : " + fileNew.getAbsolutePath());

        // The selected level is applied to the outputs only when the new file carries no level of
        // its own.
        int mapLevel;
        if (jRadioButtonLevel500.isSelected()) {
			mapLevel = 500;
        } else if (jRadioButtonLevel1000.isSelected()) {
			mapLevel = 1000;
        } else {
			mapLevel = 2500;
		}

		// Both flags are passed unchanged to the added and the removed createDiffData calls.
		boolean checkFigure = jCheckBoxFigure.isSelected();
        boolean addedDataDiffFlag = jRadioButtonPolylineDiff.isSelected();

		DMData dmDataOld = null;
		DMData dmDataNew = null;
		DMData dmDataAdded = null;
		DMData dmDataRemoved = null;

		// These lists and the code list stay null and are passed as null to every readDmFile0 call
		// in this method.
		ArrayList[][] codeAllPointListPcs = null;
		ArrayList[][] codeAllPointListPcsLevel = null;
		ArrayList[][] codeAllPointList = null;
		boolean[] classifyCodeList = null;
		
        try {
            // Each stage sets stepMessage before its slow work, so the monitor names the file
            // being handled.
            stepCount ++;
            stepMessage = 
                fileOld.getAbsolutePath() + " リード中";

            // DMファイルを読み込み
            dmDataOld = new DMReader().readDmFile0(
                    fileOld.getAbsolutePath(), 
                    fileOld.getName(), 
                    true,
                    codeAllPointListPcs, codeAllPointListPcsLevel,
                    codeAllPointList, classifyCodeList, bufferReport,
                    false, true, this);

            // A null result from the reader ends this pair with nothing written.
            if (dmDataOld == null) {
                // キャンセルされた場合nullが帰っているので処理を終了
                return;
            }
            if (isCanceled) {
                // キャンセルボタン押下かどうかで打ち切り
                return;
            }
            stepCount ++;
            stepMessage = 
                fileNew.getAbsolutePath() + " リード中";

            // DMファイルを読み込み
            dmDataNew = new DMReader().readDmFile0(
                    fileNew.getAbsolutePath(), 
                    fileNew.getName(), 
                    true,
                    codeAllPointListPcs, codeAllPointListPcsLevel,
                    codeAllPointList, classifyCodeList, bufferReport,
                    false, true, this);

            if (dmDataNew == null) {
                // キャンセルされた場合nullが帰っているので処理を終了
                return;
            }
            if (isCanceled) {
                // キャンセルボタン押下かどうかで打ち切り
                return;
            }

            // Record-layout flags are taken from the new file and used when writing both outputs,
            // so both follow the new file's layout.
            boolean contourIs3DRecord =
                dmDataNew.getContourIs3DRecord();
            boolean pointHasCoordRecord =
                dmDataNew.getPointHasCoordRecord();
            boolean typicalPointZero =
                dmDataNew.getTypicalPointZero();
            boolean attributeValueSpace =
                dmDataNew.getAttributeValueSpace();

            // versionType is chosen from two facts: new file from extended DM with standard output
            // gives 3, with extended output 1; new file from standard DM with standard output
            // gives 0, with extended output 2.
            int versionType;
            if (dmDataNew.isFromExtendDm()) {
                if (jRadioButtonFormatNormal.isSelected()) {
					versionType = 3;
				} else {
                    versionType = 1;
				}
            } else {
                if (jRadioButtonFormatNormal.isSelected()) {
					versionType = 0;
				} else {
                    versionType = 2;
				}
			}

			// reading is true exactly when there is no license and goes unchanged to both
			// writeDmFile calls.
			boolean reading = false;
			if (! hasLicense) {
				reading = true;
			}
			
            // The first createDiffData argument selects the direction: true here for elements
            // added in the new file, false below for removed ones; the remaining arguments are the
            // same in both calls.
            stepCount ++;
            stepMessage = 
                fileNew.getName() + " 増加分検出中";
            // 増加した要素を収集
            dmDataAdded =
            	LandSlide4Action.createDiffData(
                    true, 
                    dmDataOld,
                    dmDataNew,
                    targetCode,
			        true,
					checkFigure,
					addedDataDiffFlag,
                    true);

            // The step is counted whether or not anything was found, so the six-step total per
            // pair holds.
            stepCount ++;

            // A null result means no added elements; that is logged and no added file is written.
            if (dmDataAdded != null) {
                // changeMapLevel applies the dialog's level only when the new file's map level is
                // 0.
                if (dmDataNew.getMapLevel() == 0) {
                    // 新DMファイルに地図情報レベルがない場合は
                    // 指定されたレベルをセット
                    dmDataAdded.changeMapLevel(mapLevel);
                }
                // 差分を出力
                String addedFileName = 
                    diffFolderPath + File.separator
                    + ADDED_PREFIX + fileNew.getName();
				
                // ユーザ向け進捗メッセージ
                stepMessage = 
                    addedFileName + "作成中";

                // 差分DMファイルを作成
                if (new DMWriter(
                    dmDataAdded,
                    contourIs3DRecord,
					pointHasCoordRecord,
                    typicalPointZero,
                    attributeValueSpace
					).writeDmFile(
					addedFileName,
					versionType,
					bufferReport,
					reading)) {
                    // Success and failure of the write are both logged at REPORT level, so a
                    // failed write does not stop the removed-file stage.
                    bufferReport.report(Reportable.REPORT, 
                        "増加分DMファイル作成 : " + addedFileName);
                } else {
                    bufferReport.report(Reportable.REPORT, 
                        "増加分DMファイル " + addedFileName
                        + "が保存できませんでした");
                }
            } else {
                bufferReport.report(Reportable.REPORT, 
                    "増加した要素はありません");
            }
            // A cancel here leaves the added file written and skips the removed file.
            if (isCanceled) {
                // キャンセルボタン押下かどうかで打ち切り
                return;
            }

            stepCount ++;
            stepMessage = 
                fileNew.getName() + " 減少分検出中";
            // 減少した要素を収集
            dmDataRemoved = 
                LandSlide4Action.createDiffData(
                    false,
                    dmDataOld,
                    dmDataNew,
                    targetCode,
                    true,
					checkFigure,
					addedDataDiffFlag,
                    true);
            stepCount ++;
            // Same handling as the added side, with REMOVED_PREFIX and direction false.
            if (dmDataRemoved != null) {
                if (dmDataNew.getMapLevel() == 0) {
                    // 新DMファイルに地図情報レベルがない場合は
                    // 指定されたレベルをセット
                    dmDataRemoved.changeMapLevel(mapLevel);
                }
                // 差分を出力
                String removedFileName = 
                    diffFolderPath + File.separator
                    + REMOVED_PREFIX + fileNew.getName();

                // ユーザ向け進捗メッセージ
                stepMessage = 
                    removedFileName + " 作成中";

                // 差分DMファイルを作成
                if (new DMWriter(
                    dmDataRemoved,
                    contourIs3DRecord,
					pointHasCoordRecord,
                    typicalPointZero,
                    attributeValueSpace
					).writeDmFile(
					removedFileName,
					versionType,
					bufferReport,
					reading)) {
                    bufferReport.report(Reportable.REPORT, 
                        "減少分DMファイル作成 : " + removedFileName);
                } else {
                    bufferReport.report(Reportable.REPORT, 
                        "減少分DMファイル " + removedFileName
                        + "が保存できませんでした");
                }
            } else {
                bufferReport.report(Reportable.REPORT, 
                    "減少した要素はありません");
            }
        } catch (DMFormatException e) {
            // A format error in either file is printed and ends this pair without a log entry;
            // later pairs still run.
            e.printStackTrace();
        }
    }

    /**
     * ファイルを選択して旧DMテキストに表示 
     */
    private void selectFilesOld() {
        // Created once with files and folders allowed and multi-selection on; later calls reuse
        // it.
        if (fileChooserOld == null) {
            fileChooserOld = new JFileChooser();
            fileChooserOld.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooserOld.setMultiSelectionEnabled(true);

            // The first open starts in the folder recorded by LastFolder, or the working directory
            // if none.
            updateCurrentDirectory(fileChooserOld, 0);
        }

        int returnVal = fileChooserOld.showOpenDialog(this);
        // Any answer other than approve leaves the current list unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fileChooserOld.getSelectedFile();

        if (file == null) {
            return;
        }

        // Records the chosen folder so choosers created later start there.
        LastFolder.setFolderName(file, 0, null);
        // A null list shows a warning and leaves the text area as it was.
        File[] files = SwingUtil.getSelectedFiles(fileChooserOld, false);

        if (files != null) {
            // Paths are joined with newlines, no trailing one, and replace the previous list
            // rather than adding to it.
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < files.length; i ++) {
                if (i != 0) {
                    strBuf.append("\n");
                }
                strBuf.append(files[i].getAbsolutePath());
            }
            jTextAreaOld.setText(strBuf.toString());
        } else {

            JOptionPane.showMessageDialog(
                this,
                "フォルダ内にファイルがありません",
                this.getTitle(),
                JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * ファイルを選択して新DMテキストに表示 
     */
    private void selectFilesNew() {
        // Same flow as selectFilesOld with its own chooser, so each list remembers its own last
        // folder.
        if (fileChooserNew == null) {
            fileChooserNew = new JFileChooser();
            updateCurrentDirectory(fileChooserNew, 0);

            fileChooserNew.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooserNew.setMultiSelectionEnabled(true);
        }

        int returnVal = fileChooserNew.showOpenDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fileChooserNew.getSelectedFile();

        if (file == null) {
            return;
        }

        LastFolder.setFolderName(file, 0, null);
        File[] files = SwingUtil.getSelectedFiles(fileChooserNew, false);

        if (files != null) {
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < files.length; i ++) {
                if (i != 0) {
                    strBuf.append("\n");
                }
                strBuf.append(files[i].getAbsolutePath());
            }
            jTextAreaNew.setText(strBuf.toString());
        } else {

            JOptionPane.showMessageDialog(
                this,
                "フォルダ内にファイルがありません",
                this.getTitle(),
                JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * フォルダを選択して差分フィールドに表示 
     */
    private void selectFilesDiff() {
        // Directories only; the chosen path goes into the field and its existence is checked again
        // in process0.
        if (fileChooserDiff == null) {
            fileChooserDiff = new JFileChooser();
            updateCurrentDirectory(fileChooserDiff, 0);

            fileChooserDiff.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        int returnVal = fileChooserDiff.showOpenDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fileChooserDiff.getSelectedFile();

        if (file == null) {
            return;
        }

        LastFolder.setFolderName(file, 0, null);

        jTextFieldDiff.setText(file.getAbsolutePath());
    }

    /**
     * ファイルを選択して分類コード指定CSVフィールドに表示 
     */
    private void selectFileTable() {
        // Opens with the CSV filter; after a path is set, updateEnabled makes the CSV and
        // big/small options available.
        if (fileChooserTable == null) {
            fileChooserTable = new JFileChooser();
            fileChooserTable.setFileFilter(new CSVFileFilter());
            updateCurrentDirectory(fileChooserTable, 0);
        }

        int returnVal = fileChooserTable.showOpenDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = fileChooserTable.getSelectedFile();
        if (file == null) {
            return;
        }
        
        LastFolder.setFolderName(file, 0, null);
        
        jTextFieldTable.setText(file.getAbsolutePath());
        updateEnabled();
    }

    /**
     * 大分類小分類を使って対象コードを選択
     */
    private void selectBigSmall() {
        // Reads the CSV first: csvCode marks every code listed in it whatever its flag column, and
        // that is what the tree dialog is initialised with; the target flags filled alongside are
        // dropped.
        BufferReport bufferReport = new BufferReport();
        boolean[] csvCode = new boolean[10000];
        // On a CSV failure the log is shown and any earlier confirmed tree dialog stays in place.
        if (! getTargetCodeFromCsv(csvCode, new boolean[10000], bufferReport)) {
            String logStr = bufferReport.toString();
            TextAreaDialog dialog = new TextAreaDialog(LOG_TITLE);
            dialog.initialize(logStr);
            dialog.pack();
            dialog.setLocationToCenter(appMediator.getLandFrame());
            dialog.show();
            return;
        }
        // The tree dialog names codes with the extended naming when extended output is selected.
        boolean isExtend = jRadioButtonFormatExtend.isSelected();
        
        DMCodeTreeDialog dialog = 
            new DMCodeTreeDialog(
                    TITILE_CODE_TREE, 
                    appMediator.getLandFrame());
        dialog.initialize(csvCode, isExtend);
        dialog.pack();
        dialog.setLocationToCenter();
        dialog.show();
        
        // A cancel keeps the earlier confirmed dialog, if any; OK replaces it and re-runs
        // updateEnabled, which can now enable the big/small radio.
        if (! dialog.isOK()) {
            return;
        }
        dmCodeTreeDialog = dialog;
        updateEnabled();
    }

    /**
     * ファイルを選択して分類コード指定CSVファイルを保存 
     */
    private void saveFileTable() {
        // Shares fileChooserTable with selectFileTable, creating it here if the open path has not
        // run yet.
        if (fileChooserTable == null) {
            fileChooserTable = new JFileChooser();
            fileChooserTable.setFileFilter(new CSVFileFilter());

            updateCurrentDirectory(fileChooserTable, 0);
        }

        int returnVal = fileChooserTable.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // Final so the anonymous Runnable can use it; the export then runs on a new thread and
        // this method returns at once.
        final File selectedFile = fileChooserTable.getSelectedFile();
        if (selectedFile == null) {
            return;
        }

        Runnable runnable = new Runnable() {

            public void run() {
                saveCsv0(selectedFile);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * 分類コード指定CSVファイル保存処理 
     * @param selectedFile 選択された保存ファイル名
     */
    private void saveCsv0(
        File selectedFile
        ) {
        // On failure it returns without showing the log; the warning dialog from saveCsv1 is then
        // the only feedback.
        BufferReport bufferReport = new BufferReport();
        if (! saveCsv1(selectedFile, bufferReport)) {
            return;
        }
        // After a successful export the saved CSV becomes the filter file, and updateEnabled
        // enables the CSV options.
        LastFolder.setFolderName(selectedFile, 0, null);

        // 保存済みCSVファイルをテキストフィールドへ設定
        jTextFieldTable.setText(selectedFile.getAbsolutePath());
        updateEnabled();
        String logStr = bufferReport.toString();
        TextAreaDialog dialog = new TextAreaDialog(LOG_TITLE);
        dialog.initialize(logStr);
        dialog.pack();
        dialog.setLocationToCenter(appMediator.getLandFrame());
        dialog.setVisible(true);
    }

    /**
     * 分類コード指定CSVファイル保存処理 
     * @param selectedFile 選択された保存ファイル名
     * @return 終了状態
     */
    private boolean saveCsv1(
        File selectedFile,
        BufferReport bufferReport
        ) {
        // Gathers codes from every listed old and new file into one shared array and writes one
        // CSV row per code found, in the 1,code,name layout getTargetCodeFromCsv reads, so each
        // exported code starts out as a target.
        boolean isExtend = jRadioButtonFormatExtend.isSelected();
        
        // Indexed by classification code 0 to 9999; a non-zero entry marks a code seen in any file
        // read.
        int[] code = new int[10000];

        String[] files = SwingUtil.getLineString(jTextAreaOld);
        String[] files2 = SwingUtil.getLineString(jTextAreaNew);

        // One step per listed line plus one for writing. Example: 3 old and 2 new lines give
        // stepTotal 6; lines that are not files add no step, so full progress is shown through
        // isProcessDone.
        stepTotal = 1;
        if (files != null) {
            stepTotal += files.length;
        }
        if (files2 != null) {
            stepTotal += files2.length;
        }
        stepCount = 0;
        stepMessage = "";
        isCanceled = false;
        isProcessDone = false;

        // 監視ダイアログを表示
        new Monitor(this, MONITOR_TITLE_CSV).spawn(this);

        try {
            // Counts the DM files read successfully across both lists.
            int index = 0;
            if (files != null) {
                for (int i = 0; i < files.length; i ++) {
                    File file = new File(files[i]);
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    stepCount ++;
                    stepMessage = 
                        files[i] + " リード中";

                    if (saveCsv2(file, code, bufferReport)) {
                        bufferReport.report(
                            Reportable.REPORT, 
                            file.getAbsolutePath()
                            + "について分類コードをリストアップしました");
                        index ++;
                    }
                }
            }
            if (files2 != null) {
                for (int i = 0; i < files2.length; i ++) {
                    File file2 = new File(files2[i]);
                    if (!file2.exists() || !file2.isFile()) {
                        continue;
                    }

                    stepCount ++;
                    stepMessage = 
                        files2[i] + " リード中";
                    if (saveCsv2(file2, code, bufferReport)) {
                        bufferReport.report(
                            Reportable.REPORT, 
                            file2.getAbsolutePath()
                            + "について分類コードをリストアップしました");
                        index ++;
                    }
                }
            }
            // With no file read it warns and returns false without writing the CSV; the finally
            // block still marks the task done.
            if (index == 0) {
                JOptionPane.showMessageDialog(
                    this,
                    "分類コードを参照するDMファイルがありません",
                    this.getTitle(),
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
            FileOutputStream fileOutputStream;
            BufferedOutputStream bufferedOutputStream;
            PrintStream printStream;
            // The counter is reused to count written CSV rows.
            index = 0;
            try {
                stepCount ++;
                stepMessage = selectedFile.getAbsolutePath() + " 作成中";
                
                fileOutputStream = new FileOutputStream(selectedFile);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                printStream = new PrintStream(bufferedOutputStream);
                // Rows come out in ascending code order, one per non-zero entry.
                for (int i = 0; i < code.length; i ++) {
                    if (code[i] == 0) {
                        continue;
                    }
                    printStream.println(
                            "1"
                            + "," + i 
                            + "," + DMInfo.getCodeName(i, false, isExtend));
                    index ++;
                }

                // Closing flushes the buffered rows to the file.
                printStream.close();
            } catch (FileNotFoundException e) {
                bufferReport.report(Reportable.WARNING,
                    selectedFile.getName() + "保管時に何らかの問題が発生しました");
            } catch (IOException e) {
                bufferReport.report(Reportable.WARNING,
                    selectedFile.getName() + "保管時に何らかの問題が発生しました");
            }

            // The count and save messages are added even if the save above hit an exception.
            bufferReport.report(Reportable.REPORT,
                index + "個の取得分類コードをリストアップしました");
            bufferReport.report(Reportable.REPORT, 
                "取得分類コードを" + selectedFile.getName() + "を保存しました");
        } finally {
            // 保存処理で例外が発生しても完了の状態にする必須処理
            isProcessDone = true;
        }
        return true;
    }

    /**
     * 分類コード指定CSVファイル保存処理 
     * @param file DMファイル
     * @param code 分類コード配列
     * @return 処理終了状態
     */
    private boolean saveCsv2(
        File file,
        int[] code,
        BufferReport bufferReport
        ) {
        // Reads one DM file and passes the shared array to getClassCodeCountElem; saveCsv1 then
        // treats any non-zero entry as a code present. A null read or a DMFormatException returns
        // false, so the file is not counted.
        DMData dmData = null;
        ArrayList[][] codeAllPointListPcs = null;
        ArrayList[][] codeAllPointListPcsLevel = null;
        ArrayList[][] codeAllPointList = null;
        boolean[] classifyCodeList = null;
        

        try {

            // DMファイルを読み込み
            dmData = new DMReader().readDmFile0(
                    file.getAbsolutePath(), 
                    file.getName(), 
                    true,
                    codeAllPointListPcs, codeAllPointListPcsLevel,
                    codeAllPointList, classifyCodeList, bufferReport,
                    false, true, this);

            if (dmData == null) {
                // キャンセルされた場合nullが帰っているので処理を終了
                return false;
            }
        } catch (DMFormatException e) {
            e.printStackTrace();
            return false;
        }
        dmData.getClassCodeCountElem(code, code);
        return true;

    }

    /**
     * 分類コード指定CSVファイルから対象コードを取得
     * @param csvCode 分類コード指定CSVファイル分類コード配列
     * @param target 対象分類コード trueの場合対象
     * @return 実行状態 false:取得できなかった true:取得できた 
     */
    private boolean getTargetCodeFromCsv(
        boolean[] csvCode,
        boolean[] target,
        BufferReport bufferReport
        ) {
        // Each failure logs a warning and returns false, leaving the arrays as they were: empty
        // path field, path not an existing file, CSV unreadable, or CSV without rows.
        String file = jTextFieldTable.getText();
        if (file == null || file.length() == 0) {
            bufferReport.report(Reportable.WARNING,
                "分類コードCSVファイルが入力されていません");
            return false;
        }
        File fileTable = new File(file);
        if (! fileTable.exists() || ! fileTable.isFile()) {
            bufferReport.report(Reportable.WARNING,
                file + "がありません");
            return false;
        }
        
        // 対象CSVデータをすべて読みこみ
        
        CSVData csvData = new CSVData();

        if (! csvData.readCsvFile(
                fileTable.getAbsolutePath(),
                fileTable.getName(),
                bufferReport)) {
            bufferReport.report(Reportable.WARNING, file 
                    + "の読み込みに失敗しました");
            return false;
        }
        
        int targetCode = 0;
        int targetValue = 0;

        int rowMax = csvData.getRowCount();
        if (rowMax == 0) {
            bufferReport.report(Reportable.WARNING, file 
                    + "は空でした");
            return false;
        }
        // Column 1 holds the code, column 0 the flag. Example: row 1,1234 sets csvCode[1234] and
        // target[1234] true; row 0,1235 sets csvCode[1235] true and target[1235] false. Rows with
        // fewer than two columns or codes outside 0 to target.length-1 are skipped, and a later
        // row for the same code overrides an earlier flag.
        for (int i = 0; i < rowMax; i ++) {
            if (csvData.getColumnCount(i) < 2) {
                continue;
            }
            targetCode = CSVData.parseInt(
                csvData.getString(i, 1));
            if (targetCode < 0 || targetCode >= target.length) {
                continue;
            }
            csvCode[targetCode] = true;
            targetValue = CSVData.parseInt(
                csvData.getString(i, 0));
            if (targetValue == 1) {
                target[targetCode] = true;
            } else {
                target[targetCode] = false;
            }
        }
        // Returns true even if every row was skipped, leaving all targets false.
        return true;
    }

    /**
     * フォルダ属性を読みこみ、前回使用したフォルダに設定。なければ現在のフォルダ
     * @param fileChooser
     * @param inOut 読みこみor保存
     * @return ファイル拡張子
     */
    private String updateCurrentDirectory(
        JFileChooser fileChooser,
        int inOut
        ) {
        // LastFolder is looked up by inOut; every caller here passes 0.
        LastFolder lastFolder = new LastFolder(inOut);

        // 前回使用されたフォルダを取得
        File lastFolderFile = lastFolder.getFolderFile();
        // Without a recorded folder the chooser starts in the process working directory from
        // user.dir.
        if (lastFolderFile != null) {
            fileChooser.setCurrentDirectory(lastFolderFile);
        } else {
            // 現在フォルダ
            File current = new File(System.getProperty("user.dir"));
            fileChooser.setCurrentDirectory(current);
        }
        // Returns the extension held by the same LastFolder entry.
        return lastFolder.getExtension();
    }

    //*************************************************************************
    // Interface Measurable Part
    //   以下、Measurableインターフェースのメソッド定義
    //*************************************************************************

    /** 
     * 進捗ステータス（％）を返す。監視タブが使用。 
     * @return stepCount / stepTotal * 100
     */
    public int getProgress() {
        // Reports 100 only after isProcessDone; while running the ratio is capped at 99, so a full
        // step count alone never shows completion. Example: stepCount 7 of stepTotal 12 gives
        // 700/12 = 58.
        if (isProcessDone) {
            return 100;
        }

        // Guards the division before the first task sets stepTotal.
        if (stepTotal == 0) {
            return 0;
        }

        int total = stepCount * 100 / stepTotal;
        if (total >= 100) {
            total = 99;
        }

        return total;
    }

    /** 
     * ユーザ向け進捗メッセージ（xx％  yyyy）を返す。監視タブが使用。 
     * @return xx% : YYYY
     */
    public String getActivity() {
        // Same ratio and cap as getProgress but without the isProcessDone check, so after
        // finishing it can read 99% followed by the last stepMessage.
        if (stepTotal == 0) {
            return "0%";
        }

        int total = stepCount * 100 / stepTotal;
        if (total >= 100) {
            total = 99;
        }

        return total + "% : " + stepMessage;
    }

    /**
     * キャンセル時の動作。監視タブが使用。ここではキャンセルされたかどうかを
     * 処理側が判断するためにフラグを設定している。
     */
    public void stopTask() {
        // Only sets the flag; the diff run stops at the next isCanceled check in process2 or
        // process3, so a read or write already under way finishes first.
        isCanceled = true;
    }

    //*************************************************************************
    // Base Class Protected Method Part
    //   以下、基底クラスのprotectedメソッドをオーバーライド定義
    //*************************************************************************

    /**
     * ダイアログクローズ時の動作 
     * @param e
     */
    protected void processWindowEvent(WindowEvent e) {
        // Default window handling runs first; then a WINDOW_CLOSING event ends the whole JVM with
        // status 0, whereas the End button only disposes the dialog.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }
}
