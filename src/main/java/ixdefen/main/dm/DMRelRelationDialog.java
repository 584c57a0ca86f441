/*
 * Collects, in one modal dialog, the check conditions for relation lines: for annotations,
 * relation polylines and related features, it records whether classification codes come from a
 * checklist, from a CSV file or (for annotations only) from all codes, plus an OK-list CSV path.
 * The constructor builds the components in jbInit and then calls updateIni(true, null). That call
 * restores the saved control states, creates the three ElemSelectDialog checklists and refreshes
 * which controls are enabled. Pressing OK runs checkValid, saves the settings to the default file
 * through updateIni(false, null), sets isOK and disposes the dialog. Because the dialog is modal,
 * callers then read isOK and the getters. The getSelectedCode* methods turn the chosen source of
 * each category into a boolean code array and a count, and validation, saving and callers all rely
 * on them.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

/**
 * 関連を示す線のチェック条件を設定するダイアログ.
 */
class DMRelRelationDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /** OKが押されたらtrue. */
  private boolean isOK = false;

  /** 注記種別ごとの2D件数. */
  private int[] countAnnotation2D;
  /** 注記種別ごとの3D件数. */
  private int[] countAnnotation3D;
  /** 折線種別ごとの2D件数. */
  private int[] countPolyline2D;
  /** 折線種別ごとの3D件数. */
  private int[] countPolyline3D;
  /** 地物種別ごとの2D件数. */
  private int[] countFeature2D;
  /** 地物種別ごとの3D件数. */
  private int[] countFeature3D;
  /** 拡張DMの場合にtrue. */
  private boolean isExtendDm;
  /** 分類コードの選択リスト（注記）. */
  private ElemSelectDialog elemSelectDialogAnnotation;
  /** 分類コードの選択リスト（折線）. */
  private ElemSelectDialog elemSelectDialogPolyline;
  /** 分類コードの選択リスト（地物）. */
  private ElemSelectDialog elemSelectDialogFeature;
  /** 親フレーム. */
  private JFrame jFrame;
  /** 出力先. */
  private Reportable reportable;

  /**
   * ファイル読込み用ダイアログ.
   */
  private JFileChooser jFileChooser;
  /**
   * メディエータ.
   */
  private AppMediator appMediator;

  /**
   * 関連を示す線ファイル.
   */
  private JTextField jTextFieldPolylineFile = new JTextField();

  /**
   * 注記ファイル.
   */
  private JTextField jTextFieldAnnotationFile = new JTextField();

  /**
   * 地物ファイル.
   */
  private JTextField jTextFieldFeatureFile = new JTextField();

  /**
   * OKリストCSV.
   */
  private JTextField jTextFieldOkListCsv = new JTextField();

  /**
   * 関連を示す線リストラジオボタン.
   */
  private JRadioButton jRadioButtonPolylineList = new JRadioButton();

  /**
   * Added to the content pane's north region in jbInit but given no children.
   */
  private JPanel jPanelNorth = new JPanel();
  /**
   * Laid out by gridBagLayout1, it stacks the annotation, polyline, feature and OK-list panels in
   * grid rows 0 to 3.
   */
  private JPanel jPanelCenter = new JPanel();
  /**
   * Holds the OK, Cancel, save-settings, open-settings and help buttons in that order, using the
   * panel's default layout.
   */
  private JPanel jPanelSouth = new JPanel();
  private JButton jButtonOK = new JButton();
  private JButton jButtonCancel = new JButton();
  /**
   * Split by gridLayout1 into two rows, the list row above and the file row below.
   */
  private JPanel jPanelPolylineMain = new JPanel();

  /**
   * 関連を示す線タイトル.
   */
  private TitledBorder titledBorderPolyline;

  /**
   * 関連を示す線.
   */
  private ButtonGroup buttonGroupPolyline = new ButtonGroup();

  /**
   * 関連を示す線選択ボタン.
   */
  private JButton jButtonPolylineList = new JButton();

  /**
   * 関連を示す線リスト.
   */
  private JPanel jPanelPolylineList = new JPanel();

  /**
   * Lays out the polyline list row, with the radio button on the west and its select button on the
   * east.
   */
  private BorderLayout borderLayout4 = new BorderLayout();

  /**
   * 関連を示す線ファイル.
   */
  private JPanel jPanelPolylineFile = new JPanel();

  /**
   * 関連を示す線ファイルラジオボタン.
   */
  private JRadioButton jRadioButtonPolylineFile = new JRadioButton();

  /**
   * 関連を示す線ファイル指定ボタン.
   */
  private JButton jButtonPolylineFile = new JButton();

  /**
   * Lays out the polyline file row, with the radio button on the west, the path field in the
   * center and the browse button on the east.
   */
  private BorderLayout borderLayout6 = new BorderLayout();

  /**
   * 関連を示す線の部分.
   */
  private GridLayout gridLayout1 = new GridLayout();

  /**
   * 注記ファイルラジオボタン.
   */
  private JRadioButton jRadioButtonAnnotationFile = new JRadioButton();

  /**
   * 注記全部.
   */
  private JPanel jPanelAnnotationAll = new JPanel();

  /**
   * 注記選択ボタン.
   */
  private JButton jButtonAnnotationList = new JButton();

  /**
   * 注記リスト.
   */
  private JPanel jPanelAnnotationList = new JPanel();

  /**
   * 注記リストラジオボタン.
   */
  private JRadioButton jRadioButtonAnnotationList = new JRadioButton();
  /**
   * borderLayout7 lays out the annotation file row, borderLayout8 the "all" row and borderLayout9
   * the list row.
   */
  private BorderLayout borderLayout7 = new BorderLayout();
  private BorderLayout borderLayout8 = new BorderLayout();
  private BorderLayout borderLayout9 = new BorderLayout();

  /**
   * 注記の部分.
   */
  private GridLayout gridLayout4 = new GridLayout();

  /**
   * 注記全部ラジオボタン.
   */
  private JRadioButton jRadioButtonAnnotationAll = new JRadioButton();

  /**
   * 注記ファイル指定ボタン.
   */
  private JButton jButtonAnnotationFile = new JButton();

  /**
   * 注記ファイル.
   */
  private JPanel jPanelAnnotationFile = new JPanel();

  /**
   * 注記のパネル.
   */
  private JPanel jPanelAnnotationMain = new JPanel();

  /**
   * 注記タイトル.
   */
  private TitledBorder titledBorderAnnotation;

  /**
   * 注記ボタングループ.
   */
  private ButtonGroup buttonGroupAnnotation = new ButtonGroup();

  /**
   * 地物ファイル.
   */
  private JPanel jPanelFeatureFile = new JPanel();

  /**
   * 地物リストラジオボタン.
   */
  private JRadioButton jRadioButtonFeatureList = new JRadioButton();

  /**
   * 地物.
   */
  private JPanel jPanelFeatureMain = new JPanel();
  /**
   * Lays out the feature file row: radio west, path field center, browse button east.
   */
  private BorderLayout borderLayout10 = new BorderLayout();

  /**
   * 地物リスト.
   */
  private JPanel jPanelFeatureList = new JPanel();

  /**
   * 地物ファイル指定.
   */
  private JButton jButtonFeatureFile = new JButton();
  /**
   * Lays out the feature list row: radio west, select button east.
   */
  private BorderLayout borderLayout12 = new BorderLayout();

  /**
   * 地物の部分.
   */
  private GridLayout gridLayout2 = new GridLayout();

  /**
   * 地物ファイルラジオボタン.
   */
  private JRadioButton jRadioButtonFeatureFile = new JRadioButton();

  /**
   * 地物選択.
   */
  private JButton jButtonFeatureList = new JButton();

  /**
   * 地物タイトル.
   */
  private TitledBorder titledBorderFeature;

  /**
   * 地物ボタングループ.
   */
  private ButtonGroup buttonGroupFeature = new ButtonGroup();

  /**
   * OKリストCSVラベル.
   */
  private JLabel jLabelOkListCsv = new JLabel();

  /**
   * Lays out the OK-list row: label west, path field center, browse button east.
   */
  private BorderLayout borderLayout11 = new BorderLayout();

  /**
   * OKリストCSV.
   */
  private JPanel jPanelOkListCsv = new JPanel();

  /**
   * OKリスト選択.
   */
  private JButton jButtonOkListCsv = new JButton();
  /**
   * Grid-bag layout for the center panel; the constraints are given per component where the four
   * category panels are added.
   */
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Its handler asks DialogInit for a target file and, if one is returned, writes the current
   * settings there.
   */
  private JButton jButtonInitSave = new JButton();
  private JButton jButtonInitOpen = new JButton();
  /**
   * Its handler opens the help page registered under the name "DMRelRelationDialog".
   */
  private final JButton jButtonHelp = new JButton("ヘルプ");

  /**
   * コンストラクタ.
   *
   * @param title
   *          タイトル
   * @param countAnnotation2D
   *          注記種別ごとの2D件数
   * @param countAnnotation3D
   *          注記種別ごとの3D件数
   * @param countPolyline2D
   *          折線種別ごとの2D件数
   * @param countPolyline3D
   *          折線種別ごとの3D件数
   * @param countFeature2D
   *          地物種別ごとの2D件数
   * @param countFeature3D
   *          地物種別ごとの3D件数
   * @param isExtendDm
   *          拡張DMの場合にtrue
   * @param jFrame
   *          親フレーム
   * @param reportable
   *          出力先
   * @param appMediator
   *          メディエータ
   */
  DMRelRelationDialog(String title, int[] countAnnotation2D, int[] countAnnotation3D, int[] countPolyline2D,
      int[] countPolyline3D, int[] countFeature2D, int[] countFeature3D, boolean isExtendDm, JFrame jFrame,
      Reportable reportable, AppMediator appMediator) {
    // The title has to be set before updateIni runs at the end of the constructor, because
    // DialogInit and every ElemSelectDialog are created from getTitle().
    setTitle(title);
    this.jFrame = jFrame;
    this.countAnnotation2D = countAnnotation2D;
    this.countAnnotation3D = countAnnotation3D;
    this.countPolyline2D = countPolyline2D;
    this.countPolyline3D = countPolyline3D;
    this.countFeature2D = countFeature2D;
    this.countFeature3D = countFeature3D;
    this.isExtendDm = isExtendDm;
    // All six count arrays and isExtendDm must be assigned before the updateIni call below, which
    // passes them to the newly built selection dialogs.
    this.reportable = reportable;
    this.appMediator = appMediator;
    // An exception from jbInit is printed to standard error and not rethrown, so the constructor
    // still goes on to load settings.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reading the default settings file here restores radio and text states, builds the three
    // selection dialogs with any codes saved earlier, and sets enablement to match.
    updateIni(true, null);
  }

  /**
   * コンポーネントの初期化.
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // Features and polylines start on the list option and annotations on "all" (set further down);
    // these defaults remain only if the saved settings do not overwrite them.
    jRadioButtonFeatureList.setSelected(true);
    jRadioButtonPolylineList.setSelected(true);
    titledBorderPolyline = new TitledBorder("");
    titledBorderAnnotation = new TitledBorder("");
    titledBorderFeature = new TitledBorder("");
    jPanelCenter.setLayout(gridBagLayout1);
    jPanelPolylineMain.setBorder(titledBorderPolyline);
    jPanelPolylineMain.setLayout(gridLayout1);
    titledBorderPolyline.setTitle("関連を示す線");
    jRadioButtonPolylineList.setText("分類コードをリストで選択");
    // Every radio listener in this method only calls updateEnabled, so choosing an option just
    // switches which companion button and field can be used.
    jRadioButtonPolylineList.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonPolylineList_actionPerformed(e);
      }
    });
    jButtonPolylineList.setText("選択...");
    jButtonPolylineList.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonPolylineList_actionPerformed(e);
      }
    });
    jTextFieldPolylineFile.setHorizontalAlignment(SwingConstants.LEFT);
    // Closing the window disposes the dialog without touching isOK, so a close behaves like Cancel
    // as long as isOK was false when the dialog was shown.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Being modal, setVisible(true) blocks the caller until dispose, so the caller can read isOK
    // and the getters right after it returns.
    setModal(true);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonOK_actionPerformed(e);
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
    jPanelPolylineList.setLayout(borderLayout4);
    jPanelPolylineFile.setLayout(borderLayout6);
    jRadioButtonPolylineFile.setText("分類コードをファイルで指定");
    jRadioButtonPolylineFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonPolylineFile_actionPerformed(e);
      }
    });
    jButtonPolylineFile.setText("指定...");
    jButtonPolylineFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonPolylineFile_actionPerformed(e);
      }
    });
    // Two rows for the polyline panel: the list choice and the file choice.
    gridLayout1.setColumns(1);
    gridLayout1.setRows(2);
    jRadioButtonAnnotationFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonAnnotationFile_actionPerformed(e);
      }
    });
    jRadioButtonAnnotationFile.setText("分類コードをファイルで指定");
    jPanelAnnotationAll.setLayout(borderLayout8);
    jTextFieldAnnotationFile.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonAnnotationList.setText("選択...");
    jButtonAnnotationList.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonAnnotationList_actionPerformed(e);
      }
    });
    jPanelAnnotationList.setLayout(borderLayout9);
    jRadioButtonAnnotationList.setText("分類コードをリストで選択");
    jRadioButtonAnnotationList.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonAnnotationList_actionPerformed(e);
      }
    });
    // Three rows for the annotation panel: all, list and file.
    gridLayout4.setColumns(1);
    gridLayout4.setRows(3);
    jRadioButtonAnnotationAll.setSelected(true);
    jRadioButtonAnnotationAll.setText("すべて");
    jRadioButtonAnnotationAll.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonAnnotationAll_actionPerformed(e);
      }
    });
    jButtonAnnotationFile.setText("指定...");
    jButtonAnnotationFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonAnnotationFile_actionPerformed(e);
      }
    });
    jPanelAnnotationFile.setLayout(borderLayout7);
    jPanelAnnotationMain.setBorder(titledBorderAnnotation);
    jPanelAnnotationMain.setLayout(gridLayout4);
    titledBorderAnnotation.setTitle("注記");
    jPanelFeatureFile.setLayout(borderLayout10);
    jRadioButtonFeatureList.setText("分類コードをリストで選択");
    jRadioButtonFeatureList.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonFeatureList_actionPerformed(e);
      }
    });
    jPanelFeatureMain.setBorder(titledBorderFeature);
    jPanelFeatureMain.setLayout(gridLayout2);
    jTextFieldFeatureFile.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelFeatureList.setLayout(borderLayout12);
    jButtonFeatureFile.setText("指定...");
    jButtonFeatureFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonFeatureFile_actionPerformed(e);
      }
    });
    // Two rows for the feature panel, matching the polyline panel.
    gridLayout2.setColumns(1);
    gridLayout2.setRows(2);
    jRadioButtonFeatureFile.setText("分類コードをファイルで指定");
    jRadioButtonFeatureFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jRadioButtonFeatureFile_actionPerformed(e);
      }
    });
    jButtonFeatureList.setText("選択...");
    jButtonFeatureList.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonFeatureList_actionPerformed(e);
      }
    });
    titledBorderFeature.setTitle("関連する地物");
    jLabelOkListCsv.setText("OKリストCSV");
    jPanelOkListCsv.setBorder(BorderFactory.createEtchedBorder());
    jPanelOkListCsv.setLayout(borderLayout11);
    // The OK-list browse button hands the text field to SwingUtil.selectCheckedListCsvOpen, which
    // fills in the path; no other handler here changes that field.
    jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonOkListCsv_actionPerformed(e);
      }
    });
    jButtonOkListCsv.setText("指定...");
    jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonInitSave_actionPerformed(e);
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jButtonInitOpen_actionPerformed(e);
      }
    });
    // ButtonGroupをここでセットします。
    buttonGroupAnnotation.add(jRadioButtonAnnotationAll);
    buttonGroupAnnotation.add(jRadioButtonAnnotationList);
    buttonGroupAnnotation.add(jRadioButtonAnnotationFile);
    // Each category has its own ButtonGroup, so selecting one source deselects the other sources
    // of the same category only.
    buttonGroupPolyline.add(jRadioButtonPolylineList);
    buttonGroupPolyline.add(jRadioButtonPolylineFile);
    buttonGroupFeature.add(jRadioButtonFeatureFile);
    buttonGroupFeature.add(jRadioButtonFeatureList);
    // 配置をここから追加します。
    jPanelAnnotationAll.add(jRadioButtonAnnotationAll, BorderLayout.WEST);
    jPanelAnnotationList.add(jRadioButtonAnnotationList, BorderLayout.WEST);
    jPanelAnnotationList.add(jButtonAnnotationList, BorderLayout.EAST);
    jPanelAnnotationFile.add(jRadioButtonAnnotationFile, BorderLayout.WEST);
    jPanelAnnotationFile.add(jTextFieldAnnotationFile, BorderLayout.CENTER);
    jPanelAnnotationFile.add(jButtonAnnotationFile, BorderLayout.EAST);
    // With a GridLayout the add order fixes the row order, so all, list and file appear top to
    // bottom as added.
    jPanelAnnotationMain.add(jPanelAnnotationAll, null);
    jPanelAnnotationMain.add(jPanelAnnotationList, null);
    jPanelAnnotationMain.add(jPanelAnnotationFile, null);
    jPanelPolylineList.add(jRadioButtonPolylineList, BorderLayout.WEST);
    jPanelPolylineList.add(jButtonPolylineList, BorderLayout.EAST);
    jPanelPolylineFile.add(jRadioButtonPolylineFile, BorderLayout.WEST);
    jPanelPolylineFile.add(jTextFieldPolylineFile, BorderLayout.CENTER);
    jPanelPolylineFile.add(jButtonPolylineFile, BorderLayout.EAST);
    jPanelPolylineMain.add(jPanelPolylineList, null);
    jPanelPolylineMain.add(jPanelPolylineFile, null);
    jPanelFeatureList.add(jRadioButtonFeatureList, BorderLayout.WEST);
    jPanelFeatureList.add(jButtonFeatureList, BorderLayout.EAST);
    jPanelFeatureFile.add(jRadioButtonFeatureFile, BorderLayout.WEST);
    jPanelFeatureFile.add(jTextFieldFeatureFile, BorderLayout.CENTER);
    jPanelFeatureFile.add(jButtonFeatureFile, BorderLayout.EAST);
    jPanelFeatureMain.add(jPanelFeatureList, null);
    jPanelFeatureMain.add(jPanelFeatureFile, null);
    jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
    jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
    jPanelOkListCsv.add(jLabelOkListCsv, BorderLayout.WEST);
    // Help is looked up by a fixed name rather than by the dialog title, so it does not change
    // when the title changes.
    jButtonHelp.addActionListener(new ActionListener() {
      /**
       * ヘルプボタンをクリックした時に対応するヘルプ画面を表示する
       * 
       * @param e
       *          アクションイベント
       */
      @Override
      public void actionPerformed(ActionEvent e) {
        String helpFileName = "DMRelRelationDialog";
        DialogHelp.processHelp(helpFileName);
      }
    });
    // Every category panel sits in column 0 with weight 1.0 in both directions and fill BOTH.
    // Internal padding of 127 pixels is added to the minimum width, and the negative ipady (-17,
    // later -8 and -5) removes height from the minimum size. The OK-list row gets 237 pixels of
    // width padding instead.
    jPanelCenter.add(jPanelAnnotationMain,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2, 3, 0, 9), 127, -17));
    jPanelCenter.add(jPanelPolylineMain, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 3, 0, 9), 127, -8));
    jPanelCenter.add(jPanelFeatureMain, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 3, 0, 9), 127, -8));
    jPanelCenter.add(jPanelOkListCsv, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 3, 9, 9), 237, -5));
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    jPanelSouth.add(jButtonHelp);
    // The north, center and south panels fill the regions of the content pane's BorderLayout.
    getContentPane().add(jPanelNorth, java.awt.BorderLayout.NORTH);
    getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
    getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
  }

  /**
   * 設定のオープンと、保存.
   *
   * @param read
   *          trueで読込み、falseで書込み
   * @param file
   *          ファイル.nullの場合はデフォルトのファイル
   */
  void updateIni(boolean read, File file) {
    // A new DialogInit keyed by the dialog title is made on every call. Reads are served only
    // after readFile fills it, and writes reach disk only through saveFile at the end of the save
    // branch.
    DialogInit dialogInit = new DialogInit(getTitle());
    /** 読込みをする場合はファイルを読み込む。 */
    if (read) {
      // A null file means the default settings file; an explicit file is opened by absolute path,
      // with the mediator's land report passed along.
      if (file == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // The three categories share the same radio labels, so each key adds a category suffix to the
    // button text. For example, the list radio gives "分類コードをリストで選択(注記)" for annotations and
    // "分類コードをリストで選択(関連)" for polylines.
    dialogInit.updateIni(jRadioButtonAnnotationAll, jRadioButtonAnnotationAll.getText() + "(注記)", read);
    dialogInit.updateIni(jRadioButtonAnnotationList, jRadioButtonAnnotationList.getText() + "(注記)", read);
    dialogInit.updateIni(jRadioButtonAnnotationFile, jRadioButtonAnnotationFile.getText() + "(注記)", read);
    dialogInit.updateIni(jTextFieldAnnotationFile, "注記ファイル名", read);
    dialogInit.updateIni(jRadioButtonPolylineList, jRadioButtonPolylineList.getText() + "(関連)", read);
    dialogInit.updateIni(jRadioButtonPolylineFile, jRadioButtonPolylineFile.getText() + "(関連)", read);
    dialogInit.updateIni(jTextFieldPolylineFile, "関連ファイル名", read);
    dialogInit.updateIni(jRadioButtonFeatureList, jRadioButtonFeatureList.getText() + "(地物)", read);
    dialogInit.updateIni(jRadioButtonFeatureFile, jRadioButtonFeatureFile.getText() + "(地物)", read);
    dialogInit.updateIni(jTextFieldFeatureFile, "地物ファイル名", read);
    // The OK-list path is keyed by the label text "OKリストCSV" and not by a fixed string.
    dialogInit.updateIni(jTextFieldOkListCsv, jLabelOkListCsv.getText(), read);
    // Save branch: the control states above were just written into dialogInit, and the three code
    // arrays are added before the file is written.
    if (!read) {
      /** Check入りの分類コード選択リスト(注記)を保存します。 */
      boolean[] booleanCodes = new boolean[10000];
      if (getSelectedCodeAnnotation(booleanCodes) > 0) {
        dialogInit.updateIni(booleanCodes, "DM-Annotation", read);
      }
      /** Check入りの分類コード選択リスト(折線)を保存します。 */
      booleanCodes = new boolean[10000];
      // The polyline codes are written only when at least one code is selected; a zero count
      // leaves the "DM-Polyline" key unwritten in this save.
      if (getSelectedCodePolyline(booleanCodes) > 0) {
        dialogInit.updateIni(booleanCodes, "DM-Polyline", read);
      }
      /** Check入りの分類コード選択リスト(地物)を保存します。 */
      booleanCodes = new boolean[10000];
      if (getSelectedCodeFeature(booleanCodes) > 0) {
        dialogInit.updateIni(booleanCodes, "DM-Feature", read);
      }
      // saveFile comes after every key is set. Without a file argument it writes to the default
      // location used by readFile(); otherwise it writes to the chosen path.
      if (file == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // Read branch: the three selection dialogs are rebuilt each time, replacing earlier
      // instances together with their current checkmarks.
      boolean[] booleanCodes;
      /** Check入りの分類コード選択リスト(注記)を読み込みます。 */
      booleanCodes = new boolean[10000];
      // The stored codes are loaded into a fresh array, and the four-argument initialize below
      // uses them as the initial checked state of the new annotation checklist.
      dialogInit.updateIni(booleanCodes, "DM-Annotation", true);
      // Each checklist is created, packed to its preferred size and then centered on the parent
      // frame, so it is sized before it is positioned.
      elemSelectDialogAnnotation = new ElemSelectDialog(3, getTitle(), true, reportable);
      elemSelectDialogAnnotation.initialize(countAnnotation2D, countAnnotation3D, booleanCodes, isExtendDm);
      elemSelectDialogAnnotation.pack();
      elemSelectDialogAnnotation.setLocationToCenter(jFrame);
      /** Check入りの分類コード選択リスト(折線)を読み込みます。 */
      booleanCodes = new boolean[10000];
      dialogInit.updateIni(booleanCodes, "DM-Polyline", true);
      elemSelectDialogPolyline = new ElemSelectDialog(3, getTitle(), true, reportable);
      elemSelectDialogPolyline.initialize(countPolyline2D, countPolyline3D, booleanCodes, isExtendDm);
      elemSelectDialogPolyline.pack();
      elemSelectDialogPolyline.setLocationToCenter(jFrame);
      /** Check入りの分類コード選択リスト(地物)を読み込みます。 */
      booleanCodes = new boolean[10000];
      dialogInit.updateIni(booleanCodes, "DM-Feature", true);
      elemSelectDialogFeature = new ElemSelectDialog(3, getTitle(), true, reportable);
      elemSelectDialogFeature.initialize(countFeature2D, countFeature3D, booleanCodes, isExtendDm);
      elemSelectDialogFeature.pack();
      elemSelectDialogFeature.setLocationToCenter(jFrame);
      // Enablement is refreshed last because the radio selections were just restored from the
      // file.
      updateEnabled();
    }
  }

  /**
   * パラメータを出力します。
   *
   * @param reportable
   *          出力先
   */
  void report(Reportable reportable) {
    // The output is a bracketed title, then for each category its border title and one " text =
    // true/false" line per radio, e.g. " すべて = true". A file path is added only when that
    // category's file radio is selected.
    reportable.report(Reportable.REPORT, "[" + getTitle() + "]");
    reportable.report(Reportable.REPORT, titledBorderAnnotation.getTitle());
    reportable
        .report(Reportable.REPORT, " " + jRadioButtonAnnotationAll.getText() + " = " + jRadioButtonAnnotationAll.isSelected());
    reportable.report(Reportable.REPORT,
        " " + jRadioButtonAnnotationList.getText() + " = " + jRadioButtonAnnotationList.isSelected());
    reportable.report(Reportable.REPORT,
        " " + jRadioButtonAnnotationFile.getText() + " = " + jRadioButtonAnnotationFile.isSelected());
    if (jRadioButtonAnnotationFile.isSelected()) {
      reportable.report(Reportable.REPORT, " " + jTextFieldAnnotationFile.getText());
    }
    reportable.report(Reportable.REPORT, titledBorderPolyline.getTitle());
    reportable
        .report(Reportable.REPORT, " " + jRadioButtonPolylineList.getText() + " = " + jRadioButtonPolylineList.isSelected());
    reportable
        .report(Reportable.REPORT, " " + jRadioButtonPolylineFile.getText() + " = " + jRadioButtonPolylineFile.isSelected());
    if (jRadioButtonPolylineFile.isSelected()) {
      reportable.report(Reportable.REPORT, " " + jTextFieldPolylineFile.getText());
    }
    reportable.report(Reportable.REPORT, titledBorderFeature.getTitle());
    reportable.report(Reportable.REPORT, " " + jRadioButtonFeatureList.getText() + " = " + jRadioButtonFeatureList.isSelected());
    reportable.report(Reportable.REPORT, " " + jRadioButtonFeatureFile.getText() + " = " + jRadioButtonFeatureFile.isSelected());
    if (jRadioButtonFeatureFile.isSelected()) {
      reportable.report(Reportable.REPORT, " " + jTextFieldFeatureFile.getText());
    }
    // The OK-list path is always reported, even when it is empty.
    reportable.report(Reportable.REPORT, " " + jLabelOkListCsv.getText() + " = " + jTextFieldOkListCsv.getText());
  }

  /**
   * コンポーネントの活性・不活性を実行させます.
   */
  private void updateEnabled() {
    // Each list button, file button and path field is enabled only while its own radio is
    // selected. The annotation "all" radio has no companion control, so selecting it disables both
    // annotation list and file controls.
    jButtonAnnotationList.setEnabled(jRadioButtonAnnotationList.isSelected());
    jButtonAnnotationFile.setEnabled(jRadioButtonAnnotationFile.isSelected());
    jTextFieldAnnotationFile.setEnabled(jRadioButtonAnnotationFile.isSelected());
    jButtonPolylineList.setEnabled(jRadioButtonPolylineList.isSelected());
    jButtonPolylineFile.setEnabled(jRadioButtonPolylineFile.isSelected());
    jTextFieldPolylineFile.setEnabled(jRadioButtonPolylineFile.isSelected());
    jButtonFeatureList.setEnabled(jRadioButtonFeatureList.isSelected());
    jButtonFeatureFile.setEnabled(jRadioButtonFeatureFile.isSelected());
    jTextFieldFeatureFile.setEnabled(jRadioButtonFeatureFile.isSelected());
  }

  /**
   * ダイアログの初期化.
   *
   * @param countAnnotation2D
   *          注記種別ごとの2D件数
   * @param countAnnotation3D
   *          注記種別ごとの3D件数
   * @param countPolyline2D
   *          折線種別ごとの2D件数
   * @param countPolyline3D
   *          折線種別ごとの3D件数
   * @param countFeature2D
   *          地物種別ごとの2D件数
   * @param countFeature3D
   *          地物種別ごとの3D件数
   * @param isExtendDm
   *          拡張DMの場合にtrue
   */
  void initialize(int[] countAnnotation2D, int[] countAnnotation3D, int[] countPolyline2D, int[] countPolyline3D,
      int[] countFeature2D, int[] countFeature3D, boolean isExtendDm) {
    // Prepares the dialog for another showing: isOK is cleared and the count arrays replaced. The
    // existing selection dialogs are not rebuilt here; they receive the new counts when a list
    // button is pressed.
    isOK = false;
    this.countAnnotation2D = countAnnotation2D;
    this.countAnnotation3D = countAnnotation3D;
    this.countPolyline2D = countPolyline2D;
    this.countPolyline3D = countPolyline3D;
    this.countFeature2D = countFeature2D;
    this.countFeature3D = countFeature3D;
    this.isExtendDm = isExtendDm;
  }

  /**
   * 妥当性のチェック.
   *
   * @return 問題なければtrue
   */
  private boolean checkValid() {
    // The categories are checked in order annotation, polyline, feature, and the first failure
    // shows one warning and returns false. In list mode the check fails when no checklist exists
    // or it has zero selected codes. The annotation "all" choice passes without any check.
    if (jRadioButtonAnnotationList.isSelected()
        && (elemSelectDialogAnnotation == null || elemSelectDialogAnnotation.getSelectedCount() == 0)) {
      // 分類コードが選択されていません。
      JOptionPane.showMessageDialog(jFrame, "注記の分類コードがリスト選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }
    // In file mode the path field is first checked by SwingUtil.checkString, and then the CSV is
    // actually read. A missing file also counts as zero codes, because getSelectedCodeAnnotation
    // returns 0 when the file does not exist.
    if (jRadioButtonAnnotationFile.isSelected()) {
      if (!SwingUtil.checkString(getTitle(), jRadioButtonAnnotationFile.getText(), jTextFieldAnnotationFile)) {
        return false;
      }
      // This array is only scratch space for counting; its contents are discarded.
      boolean[] selectedCode = new boolean[10000];
      if (getSelectedCodeAnnotation(selectedCode) == 0) {
        // ファイルで選択されている分類コードがありません。
        JOptionPane.showMessageDialog(jFrame, jTextFieldAnnotationFile.getText() + "で選択されている分類コードがありません", getTitle(),
            JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    if (jRadioButtonPolylineList.isSelected()
        && (elemSelectDialogPolyline == null || elemSelectDialogPolyline.getSelectedCount() == 0)) {
      // 分類コードが選択されていません。
      JOptionPane.showMessageDialog(jFrame, "関連を示す線の分類コードがリスト選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }
    // Same file-mode check as for annotations, applied to the polyline path field.
    if (jRadioButtonPolylineFile.isSelected()) {
      if (!SwingUtil.checkString(getTitle(), jRadioButtonPolylineFile.getText(), jTextFieldPolylineFile)) {
        return false;
      }
      boolean[] selectedCode = new boolean[10000];
      if (getSelectedCodePolyline(selectedCode) == 0) {
        // ファイルで選択されている分類コードがありません。
        JOptionPane.showMessageDialog(jFrame, jTextFieldPolylineFile.getText() + "で選択されている分類コードがありません", getTitle(),
            JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    if (jRadioButtonFeatureList.isSelected()
        && (elemSelectDialogFeature == null || elemSelectDialogFeature.getSelectedCount() == 0)) {
      // 分類コードが選択されていません。
      JOptionPane.showMessageDialog(jFrame, "地物の分類コードがリスト選択されていません", getTitle(), JOptionPane.WARNING_MESSAGE);
      return false;
    }
    // Same file-mode check again for the feature path field; reaching the return below means every
    // selected source yielded at least one code.
    if (jRadioButtonFeatureFile.isSelected()) {
      if (!SwingUtil.checkString(getTitle(), jRadioButtonFeatureFile.getText(), jTextFieldFeatureFile)) {
        return false;
      }
      boolean[] selectedCode = new boolean[10000];
      if (getSelectedCodeFeature(selectedCode) == 0) {
        // ファイルで選択されている分類コードがありません。
        JOptionPane.showMessageDialog(jFrame, jTextFieldFeatureFile.getText() + "で選択されている分類コードがありません", getTitle(),
            JOptionPane.WARNING_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /**
   * 結果のOKボタンが押された場合にtrue.
   *
   * @return 結果
   */
  boolean isOK() {
    // True only after a successful OK, meaning validation passed and the settings were saved;
    // initialize and Cancel set it back to false.
    return isOK;
  }

  /**
   * 注記種別ごとの2D件数を戻します.
   *
   * @return 注記種別ごとの2D件数
   */
  int[] getCountAnnotation2D() {
    return countAnnotation2D;
  }

  /**
   * 注記種別ごとの3D件数を戻します.
   *
   * @return 注記種別ごとの3D件数
   */
  int[] getCountAnnotation3D() {
    return countAnnotation3D;
  }

  /**
   * すべて選択の場合trueを戻します.
   *
   * @return すべて選択の場合true
   */
  boolean isAnnotationAll() {
    // When this is true, getSelectedCodeAnnotation returns 0, so callers should check it before
    // relying on the code array.
    return jRadioButtonAnnotationAll.isSelected();
  }

  /**
   * 選択された分類コードをcodesに設定します.
   *
   * @param codes
   *          結果ｺｰﾄﾞ
   * @return 個数
   */
  int getSelectedCodeAnnotation(boolean[] codes) {
    // The caller supplies the array and the active source fills it. List mode returns the
    // checklist's own count, and file mode returns what ElemSelectTable.readCsv read from the CSV.
    // The result is 0 for "all", for a missing checklist, for an empty path and for a nonexistent
    // file, so 0 does not tell these cases apart.
    if (jRadioButtonAnnotationList.isSelected()) {
      if (elemSelectDialogAnnotation != null) {
        return elemSelectDialogAnnotation.getSelectedCode(codes);
      }
    } else if (jRadioButtonAnnotationFile.isSelected()) {
      // The path comes straight from the text field, so a path typed by hand is used as well as
      // one picked with the browse button.
      String filePath = jTextFieldAnnotationFile.getText();
      if (filePath != null && filePath.length() > 0) {
        File file = new File(filePath);
        if (file.exists()) {
          return ElemSelectTable.readCsv(file, codes, reportable);
        }
      }
    }
    return 0;
  }

  /**
   * ファイル名を戻します.
   *
   * @return ファイル名
   */
  String getAnnotationFile() {
    return jTextFieldAnnotationFile.getText();
  }

  /**
   * 選択された分類コードをcodesに設定します.
   *
   * @param codes
   *          結果ｺｰﾄﾞ
   * @return 個数
   */
  int getSelectedCodePolyline(boolean[] codes) {
    // Resolves the polyline codes the same way as for annotations; there is no "all" option, so 0
    // results only from the failure cases or from neither radio being selected.
    if (jRadioButtonPolylineList.isSelected()) {
      if (elemSelectDialogPolyline != null) {
        return elemSelectDialogPolyline.getSelectedCode(codes);
      }
    } else if (jRadioButtonPolylineFile.isSelected()) {
      String filePath = jTextFieldPolylineFile.getText();
      if (filePath != null && filePath.length() > 0) {
        File file = new File(filePath);
        if (file.exists()) {
          return ElemSelectTable.readCsv(file, codes, reportable);
        }
      }
    }
    return 0;
  }

  /**
   * ファイル名を戻します.
   *
   * @return ファイル名
   */
  String getPolylineFile() {
    return jTextFieldPolylineFile.getText();
  }

  /**
   * 選択された分類コードをcodesに設定します.
   *
   * @param codes
   *          結果ｺｰﾄﾞ
   * @return 個数
   */
  int getSelectedCodeFeature(boolean[] codes) {
    // Resolves the feature codes the same way, from the feature checklist or the feature CSV path.
    if (jRadioButtonFeatureList.isSelected()) {
      if (elemSelectDialogFeature != null) {
        return elemSelectDialogFeature.getSelectedCode(codes);
      }
    } else if (jRadioButtonFeatureFile.isSelected()) {
      String filePath = jTextFieldFeatureFile.getText();
      if (filePath != null && filePath.length() > 0) {
        File file = new File(filePath);
        if (file.exists()) {
          return ElemSelectTable.readCsv(file, codes, reportable);
        }
      }
    }
    return 0;
  }

  /**
   * ファイル名を戻します.
   *
   * @return ファイル名
   */
  String getFeatureFile() {
    return jTextFieldFeatureFile.getText();
  }

  /**
   * OKリストCSV取得.
   * 
   * @return OKリストCSV
   */
  String getOkListCsv() {
    // Returns the raw field text; nothing in this dialog validates it.
    return jTextFieldOkListCsv.getText();
  }

  /**
   * ファイル選択を行なわせて、結果をテキストフィールドに設定します.
   *
   * @param index
   *          0なら注記ファイル、1なら関連を示す線ファイル、それ以外は地物ファイルフィールド
   */
  private void selectFile(int index) {
    // The chooser is created once and then reused, so later browses open where the previous one
    // left off. It starts from the folder that LastFolder holds for key 310 and shows CSV files
    // through CSVFileFilter.
    if (jFileChooser == null) {
      jFileChooser = new JFileChooser();
      jFileChooser.setFileFilter(new CSVFileFilter());
      LastFolder.updateCurrentDirectory(jFileChooser, 310);
    }
    // If the chooser is cancelled or closed, the method returns and no field changes.
    if (jFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File selectedFile = jFileChooser.getSelectedFile();
    if (selectedFile == null) {
      return;
    }
    // The chosen folder is stored under the same key 310 that seeds the chooser, so the next new
    // chooser can start there.
    LastFolder.setFolderName(selectedFile, 310, "csv");
    // Index 0 sets the annotation path and 1 the polyline path; any other value, including the 2
    // passed by the feature button, sets the feature path.
    switch (index) {
    case 0:
      jTextFieldAnnotationFile.setText(selectedFile.getAbsolutePath());
      break;
    case 1:
      jTextFieldPolylineFile.setText(selectedFile.getAbsolutePath());
      break;
    default:
      jTextFieldFeatureFile.setText(selectedFile.getAbsolutePath());
      break;
    }
  }

  /**
   * ダイアログを親フレームの中心に持ってきます.
   *
   * @param jFrame
   *          親(マップ)のフレーム
   */
  void setLocationToCenter(JFrame jFrame) {
    // Centers on the parent and keeps the result on screen. For example, a parent at (100, 50) of
    // size 800x600 and a dialog of 400x300 gives a translate of (200, 150), so the dialog goes to
    // (300, 200).
    Dimension dim = getSize();
    Dimension parentDim = jFrame.getSize();
    Dimension myToolkitDim = getToolkit().getScreenSize();

    Point parentLocation = jFrame.getLocation();

    parentLocation.translate((parentDim.width - dim.width) / 2, (parentDim.height - dim.height) / 2);
    // The position is clamped to the range 0 to screen size minus dialog size. On a 1920-wide
    // screen a 400-wide dialog gets x at most 1520; if the dialog is wider than the screen, the
    // max forces x to 0.
    parentLocation.x = Math.max(0, Math.min(parentLocation.x, myToolkitDim.width - getSize().width));
    parentLocation.y = Math.max(0, Math.min(parentLocation.y, myToolkitDim.height - getSize().height));

    setLocation(parentLocation.x, parentLocation.y);
  }

  /**
   * OKボタンが押された場合にチェックをして、結果を保存します.
   *
   * @param e
   *          イベント
   */
  private void jButtonOK_actionPerformed(ActionEvent e) {
    // The steps run in order: validate, save to the default settings file, set isOK, dispose. A
    // failed check returns early, so the dialog stays open and nothing is saved.
    if (!checkValid()) {
      return;
    }
    updateIni(false, null);
    isOK = true;
    dispose();
  }

  /**
   * キャンセルボタンが押された場合の処理です.
   *
   * @param e
   *          イベント
   */
  private void jButtonCancel_actionPerformed(ActionEvent e) {
    // Cancel closes the dialog without saving, so changes made in this session are not written to
    // the default settings file.
    isOK = false;
    dispose();
  }

  /**
   * ダイアログ設定保存ボタン.
   *
   * @param e
   *          イベント
   */
  private void jButtonInitSave_actionPerformed(ActionEvent e) {
    // Nothing is written unless DialogInit returns a file; a save to a chosen file does not change
    // isOK or close the dialog.
    File file = DialogInit.getFileSave(getTitle(), this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  /**
   * ダイアログ設定開くボタン.
   *
   * @param e
   *          イベント
   */
  private void jButtonInitOpen_actionPerformed(ActionEvent e) {
    // Opening a settings file goes through the read path, which restores the controls and rebuilds
    // all three checklists from that file.
    File file = DialogInit.getFileOpen(getTitle(), this);
    if (file != null) {
      updateIni(true, file);
    }
  }

  /**
   * 注記リスト選択ボタンの処理を行ないます.
   *
   * @param e
   *          イベント
   */
  private void jButtonAnnotationList_actionPerformed(ActionEvent e) {
    // The checklist normally exists from construction; if it is missing, the error is logged and
    // nothing is shown.
    if (elemSelectDialogAnnotation == null) {
      ErrorLog.println("DMRelRelationDialog null elemSelectDialog");
      return;
    }
    // The three-argument initialize passes the current counts, which initialize may have replaced,
    // but no code array, unlike the four-argument call in updateIni that sets the initial
    // checkmarks.
    elemSelectDialogAnnotation.initialize(countAnnotation2D, countAnnotation3D, isExtendDm);
    elemSelectDialogAnnotation.setVisible(true);
  }

  /**
   * 関連を示す線リスト選択ボタンの処理を行ないます.
   *
   * @param e
   *          イベント
   */
  private void jButtonPolylineList_actionPerformed(ActionEvent e) {
    if (elemSelectDialogPolyline == null) {
      ErrorLog.println("DMRelRelationDialog null elemSelectDialog");
      return;
    }
    // The polyline checklist is refreshed with the current polyline counts before being shown.
    elemSelectDialogPolyline.initialize(countPolyline2D, countPolyline3D, isExtendDm);
    elemSelectDialogPolyline.setVisible(true);
  }

  /**
   * 地物リスト選択ボタンの処理を行ないます.
   *
   * @param e
   *          イベント
   */
  private void jButtonFeatureList_actionPerformed(ActionEvent e) {
    if (elemSelectDialogFeature == null) {
      ErrorLog.println("DMRelRelationDialog null elemSelectDialog");
      return;
    }
    // The feature checklist is refreshed with the current feature counts before being shown.
    elemSelectDialogFeature.initialize(countFeature2D, countFeature3D, isExtendDm);
    elemSelectDialogFeature.setVisible(true);
  }

  /**
   * 注記ファイル選択ボタンの処理を行ないます.
   *
   * @param e
   *          イベント
   */
  private void jButtonAnnotationFile_actionPerformed(ActionEvent e) {
    // 0 selects the annotation path field in selectFile.
    selectFile(0);
  }

  /**
   * 関連を示す線ファイル選択ボタンの処理を行ないます.
   *
   * @param e
   *          イベント
   */
  private void jButtonPolylineFile_actionPerformed(ActionEvent e) {
    // 1 selects the polyline path field in selectFile.
    selectFile(1);
  }

  /**
   * 地物ファイル選択ボタンの処理を行ないます.
   *
   * @param e
   *          イベント
   */
  private void jButtonFeatureFile_actionPerformed(ActionEvent e) {
    // Any index other than 0 or 1 selects the feature path field; 2 is passed here.
    selectFile(2);
  }

  /**
   * PolylineListラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonPolylineList_actionPerformed(ActionEvent e) {
    // Like the other radio handlers, it only updates which controls are enabled and stores
    // nothing.
    updateEnabled();
  }

  /**
   * PolylineFileラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonPolylineFile_actionPerformed(ActionEvent e) {
    updateEnabled();
  }

  /**
   * 注記リストラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonAnnotationList_actionPerformed(ActionEvent e) {
    updateEnabled();
  }

  /**
   * 注記すべてラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonAnnotationAll_actionPerformed(ActionEvent e) {
    updateEnabled();
  }

  /**
   * 注記ファイルラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonAnnotationFile_actionPerformed(ActionEvent e) {
    updateEnabled();
  }

  /**
   * 地物リストラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonFeatureList_actionPerformed(ActionEvent e) {
    updateEnabled();
  }

  /**
   * 地物ファイルラジオボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jRadioButtonFeatureFile_actionPerformed(ActionEvent e) {
    updateEnabled();
  }

  /**
   * OkListCsv指定ボタンの処理.
   *
   * @param e
   *          イベント
   */
  private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
    // The chosen path goes only into the OK-list field, and getOkListCsv returns it as typed.
    SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
  }
}
