/*
 * Modal Swing dialog that collects the options for turning DM data into extended DM: rotating
 * direction (E6) elements, changing the figure class, recoding contour and other annotations,
 * recording elevations on annotations, and converting annotations (E7) to points (E5) through a
 * CSV table. The caller passes per-code count arrays, and the constructor builds the controls and
 * then reads the default settings through updateIni, which also creates the four ElemSelectDialog
 * instances that the code-selection buttons open. OK runs checkContent, writes the settings back
 * to the default file and sets isOK before disposing. The caller then reads the choices through
 * the is/get accessors. initialize lets the same instance be shown again with new counts.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * 拡張DM作成条件ダイアログ
 *
 */
class DMToExtendDmDialog extends JDialog
{
    ///////////////////////////////////////////////////////////////////////////
    // フィールド
    ///////////////////////////////////////////////////////////////////////////
    private static final long serialVersionUID = 1L;


    /**
     * 設定キー：等高線注記の分類コード
     */
    private static final String STRING_FOR_DIALOG_CSV_ContourAnnotation = "ContourAnnotation";

    /**
     * 設定キー：注記の分類コード(8173等)
     */
    private static final String STRING_FOR_DIALOG_CSV_AnnotationTo73xx = "AnnotationTo73xx";

    /**
     * ダイアログで「OKボタン」が押されたことを表すフラグ
     * */
    private boolean isOK;

    /** 2次元ポリライン集計結果（ポリライン） */
    private int[] countPolyline2D;

    /** 3次元ポリライン集計結果（ポリライン） */
    private int[] countPolyline3D;

    /** 2次元ポリライン集計結果（方向） */
    private int[] countDirection2D;

    /** 3次元ポリライン集計結果（方向） */
    private int[] countDirection3D;

    /** 2次元ポリライン集計結果（注記） */
    private int[] countAnnotation2D;

    /** 3次元ポリライン集計結果（注記） */
    private int[] countAnnotation3D;

    /** 2次元ポリライン集計結果（ポリライン＋注記） */
    private int[] countAll2D;

    /** 3次元ポリライン集計結果（ポリライン＋注記） */
    private int[] countAll3D;

    /** 拡張DM認識のフラグ */
    private boolean isExtendDm;

    /** jFrame */
    private JFrame jFrame;

    /** 方向(E6)回転の対象要素選択ダイアログ */
    private ElemSelectDialog elemSelectDialogRotateDirection;

    /** 図形区分を変更する対象要素選択ダイアログ */
    private ElemSelectDialog elemSelectDialogChangeFigure;

    /** 等高線注記の対象要素選択ダイアログ */
    private ElemSelectDialog elemSelectDialogContourAnnotation;

    /** 注記の分類コード(8173等)の対象要素選択ダイアログ */
    private ElemSelectDialog elemSelectDialogAnnotationTo73xx;

    /** アプリケーション中継 */
    private AppMediator appMediator;

    /** <code>JFileChooser</code>*/
    private JFileChooser jFileChooserInputCsv;

    // 定型のコンポーネント //////////////////////////////////////////////////////////////////////
    private final JRadioButton jRadioButtonRotateDirectionLeft = new JRadioButton();
    /**
     * Shares buttonGroupRotateDirection with the left button, so selecting one clears the other;
     * the left one is selected in jbInit, so isRotateDirectionLeft and isRotateDirectionRight
     * start out as opposites.
     */
    private final JRadioButton jRadioButtonRotateDirectionRight = new JRadioButton();

    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final ButtonGroup buttonGroupRotateDirection = new ButtonGroup();
    private final JButton jButtonRotateDirection = new JButton();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JPanel jPanelFigureKind1 = new JPanel();
    private final JLabel jLabelFigureKind0 = new JLabel();
    /**
     * Source figure class, default 99 from jbInit; getFigureKind0 parses it only after
     * checkContent has validated it when the option is on.
     */
    private final JTextField jTextFieldFigureKind0 = new JTextField();

    //////////////////////////////////////////////////////////////////////////////////////////////

    private final JCheckBox jCheckBoxRotateDirection = new JCheckBox();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JCheckBox jCheckBoxChangeFigure = new JCheckBox();
    private final JButton jButtonChangeFigure = new JButton();
    private final JLabel jLabelFigureKind1 = new JLabel();
    private final JTextField jTextFieldFigureKind1 = new JTextField();
    private final JCheckBox jCheckBoxContourAnnotation = new JCheckBox();
    private final JButton jButtonContourAnnotation = new JButton();
    private final JCheckBox jCheckBoxAnnotationAlti = new JCheckBox();
    private final JCheckBox jCheckBoxAnnotation2Point = new JCheckBox();
    private final JPanel jPanelInputCsvFile = new JPanel();
    private final BorderLayout bl_jPanelInputCsvFile = new BorderLayout();
    /**
     * Holds the table path, typed in or filled with the absolute path from selectInputCsv;
     * checkContent only checks that it is non-empty when the annotation-to-point option is on, and
     * getInputCsvFile returns the raw text.
     */
    private final JTextField jTextFieldInputCsvFile = new JTextField();
    private final JButton jButtonInputCsvFile = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    private final JPanel jPanelCenter = new JPanel();
    /**
     * The five blank labels fill rows of the one-column center grid to space the option groups
     * apart; each one counts toward the 21 grid rows.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JLabel jLabelSpace4 = new JLabel("");

    private final JCheckBox jCheckBoxAnnotationTo73xx = new JCheckBox();
    private final JButton jButtonAnnotationTo73xx = new JButton();
    private final JPanel jPanelDistanceAnnotationTo73xx = new JPanel();
    /**
     * Starts as 30.0 from jbInit unless loaded settings replace it; read through
     * getDistanceAnnotationTo73xx, which falls back to 1.0 on bad input.
     */
    private final JTextField jTextFieldDistanceAnnotationTo73xx = new JTextField();

    private final JPanel jPanelFigureKind0 = new JPanel();

    ///////////////////////////////////////////////////////////////////////////
    // コンストラクタ
    ///////////////////////////////////////////////////////////////////////////

    /**
     * コンストラクタ
     * @param title          ダイアログに表示するタイトル
     * @param isExtendDm     拡張DM認識のフラグ
     * @param jFrame         <code>JFrame</code>
     */
    DMToExtendDmDialog(String title, int[] countPolyline2D, int[] countPolyline3D,
                       int[] countDirection2D, int[] countDirection3D,
                       int[] countAnnotation2D, int[] countAnnotation3D,
                       int[] countAll2D, int[] countAll3D, boolean isExtendDm,
                       JFrame jFrame, AppMediator appMediator)
    {
      // The title is set before updateIni runs, because DialogInit and the four selection dialogs
      // are created from getTitle() there.
      setTitle(title);

      // The count arrays are stored as given; the selection dialogs receive them when built in
      // updateIni and again each time a selection button is clicked.
      this.countPolyline2D = countPolyline2D;
      this.countPolyline3D = countPolyline3D;
      this.countDirection2D = countDirection2D;
      this.countDirection3D = countDirection3D;
      this.countAnnotation2D = countAnnotation2D;
      this.countAnnotation3D = countAnnotation3D;
      this.countAll2D = countAll2D;
      this.countAll3D = countAll3D;
      this.isExtendDm = isExtendDm;
      this.jFrame = jFrame;
      this.appMediator = appMediator;

      // A failure in jbInit is only printed; construction continues, and updateIni still runs on
      // whatever controls were set up.
      try{
        // コンポーネントの初期化処理
        jbInit();
      }catch(Exception e){
        e.printStackTrace();
      }

      // iniファイルから初期化
      updateIni(true, null);
    }

    /**
     * コンポーネント初期化。
     */
    private void jbInit() throws Exception
    {
      getContentPane().setLayout(borderLayout1);
        jTextFieldDistanceAnnotationTo73xx.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default horizontal distance; note that getDistanceAnnotationTo73xx uses a different
        // fallback of 1.0 for empty or non-numeric text.
        jTextFieldDistanceAnnotationTo73xx.setText("30.0");
        jTextFieldDistanceAnnotationTo73xx.setColumns(10);
        jButtonOk.setText("OK");
        // Each listener only forwards to a named handler method further down, so all behaviour
        // lives in the event section.
        jButtonOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                jButtonOk_actionPerformed(e);
            }
        });
      jButtonCancel.setText("キャンセル");
      jButtonCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
      // Left rotation is the starting choice, so one radio button is selected even before any
      // settings are loaded.
      jRadioButtonRotateDirectionLeft.setSelected(true);
      jRadioButtonRotateDirectionLeft.setText("左回り90度");
      jRadioButtonRotateDirectionRight.setText("右回り90度");
      // The fixed 67x25 sizes feed pack(); GridLayout still stretches every component to fill its
      // cell.
      jButtonRotateDirection.setMinimumSize(new Dimension(67, 25));
      jButtonRotateDirection.setPreferredSize(new Dimension(67, 25));
        jButtonRotateDirection.setText("分類コード選択...");
      jButtonRotateDirection.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonRotateDirection_actionPerformed(e);
            }
        });
      // Closing from the window frame disposes without touching isOK, so it keeps its current
      // value, false after construction or initialize, and the caller sees no OK.
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // Being modal, setVisible(true) from the caller blocks until the OK or cancel handler
      // disposes the dialog, after which isOK and the accessors can be read.
      this.setModal(true);

      jPanelFigureKind1.setBorder(BorderFactory.createEtchedBorder());
      jLabelFigureKind0.setText("図形区分(変換元)");
      // Defaults are source 99 and target 0; checkContent requires both to lie in 0..99 and to
      // differ.
      jTextFieldFigureKind0.setText("99");
      jTextFieldFigureKind0.setHorizontalAlignment(SwingConstants.RIGHT);

      jCheckBoxRotateDirection.setText("方向(E6)の方向を回転する");
        jCheckBoxRotateDirection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxRotateDirection_actionPerformed(e);
            }
        });
      jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitSave_actionPerformed(e);
            }
        });
      jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitOpen_actionPerformed(e);
            }
        });
      jCheckBoxChangeFigure.setText("図形区分を変更する");
        jCheckBoxChangeFigure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxChangeFigure_actionPerformed(e);
            }
        });
        jButtonChangeFigure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonChangeFigure_actionPerformed(e);
            }
        });
      jButtonChangeFigure.setText("分類コード選択...");
      jButtonChangeFigure.setPreferredSize(new Dimension(67, 25));
      jButtonChangeFigure.setMinimumSize(new Dimension(67, 25));
      jLabelFigureKind1.setText("図形区分(変換先)");
      jTextFieldFigureKind1.setText("0");
      jTextFieldFigureKind1.setHorizontalAlignment(SwingConstants.RIGHT);

      jCheckBoxContourAnnotation.setText("等高線注記の分類コードを71##にする");
        jCheckBoxContourAnnotation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxContourAnnotation_actionPerformed(e);
            }
        });

      jButtonContourAnnotation.setMinimumSize(new Dimension(67, 25));
      jButtonContourAnnotation.setPreferredSize(new Dimension(67, 25));
        jButtonContourAnnotation.setText("分類コード選択...");
      jButtonContourAnnotation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonContourAnnotation_actionPerformed(e);
            }
        });

      jCheckBoxAnnotationAlti.setText("注記(等高線数値と基準点等)の属性数値に標高値を記録する");
      jCheckBoxAnnotation2Point.setText("注記(E7)を点(E5)に変更する");
        jCheckBoxAnnotation2Point.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxAnnotation2Point_actionPerformed(e);
            }
        });
        // The titled border names the expected table file, and the panel holds the path field in
        // the center with the chooser button to the east.
        jPanelInputCsvFile.setBorder(new TitledBorder(null, "注記を点への変換対応表.csv", TitledBorder.LEADING, TitledBorder.TOP, null, null));
      jPanelInputCsvFile.setLayout(bl_jPanelInputCsvFile);
      jTextFieldInputCsvFile.setHorizontalAlignment(SwingConstants.LEFT);
      jButtonInputCsvFile.setText("選択...");
        jButtonInputCsvFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInputCsvFile_actionPerformed(e);
            }
        });
        // Grouping the two radio buttons makes left and right mutually exclusive.
        buttonGroupRotateDirection.add(jRadioButtonRotateDirectionLeft);
        buttonGroupRotateDirection.add(jRadioButtonRotateDirectionRight);

        jPanelFigureKind0.add(jLabelFigureKind0, null);
        jPanelFigureKind0.add(jTextFieldFigureKind0, null);
        jPanelFigureKind1.add(jLabelFigureKind1, null);
        jPanelFigureKind1.add(jTextFieldFigureKind1, null);

        jPanelInputCsvFile.add(jButtonInputCsvFile, BorderLayout.EAST);
        jPanelInputCsvFile.add(jTextFieldInputCsvFile, BorderLayout.CENTER);
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        // Help is looked up under the fixed name of this class, not under the title.
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("DMToExtendDmDialog");
            }
        });
        jPanelSouth.add(jButtonHelp, null);

        // 21 rows with 0 columns matches the 21 components added below, so they stack in a single
        // column; adding a 22nd component without raising the row count makes GridLayout open a
        // second column.
        jPanelCenter.setLayout(new GridLayout(21,0));
        // Five columns keep the label and the text field in the first two fifths of the row rather
        // than stretched across it.
        jPanelFigureKind0.setLayout(new GridLayout(0,5));

        // Unlike the other checkboxes this one calls updateEnabled directly, with no named
        // handler; the effect is the same.
        jCheckBoxAnnotationTo73xx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
      jCheckBoxAnnotationTo73xx.setText("注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更する");
        jButtonAnnotationTo73xx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The dialog is created only in the read branch of updateIni, so this guard covers
              // the case where that never completed; the count fields are read at click time, so
              // arrays replaced by initialize are the ones shown.
              if (elemSelectDialogAnnotationTo73xx == null)
                {
                    ErrorLog.println("DMToExtendDmDialog null elemSelectDialogAnnotationTo73xx");
                    return;
                }
                elemSelectDialogAnnotationTo73xx.initialize(countAnnotation2D, countAnnotation3D,
                                                            isExtendDm);
                elemSelectDialogAnnotationTo73xx.setVisible(true);
            }
        });
        jButtonAnnotationTo73xx.setText("分類コード選択...");
        jButtonAnnotationTo73xx.setPreferredSize(new Dimension(67, 25));
        jButtonAnnotationTo73xx.setMinimumSize(new Dimension(67, 25));
        jPanelDistanceAnnotationTo73xx.setBorder(new TitledBorder(null, "注記(E7)を囲む矩形の頂点と点(E5)との水平距離（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // Same five-column grid as the figure-class panels, so the distance field stays narrow.
        jPanelDistanceAnnotationTo73xx.setLayout(new GridLayout(0,5));
        jPanelDistanceAnnotationTo73xx.add(jTextFieldDistanceAnnotationTo73xx, null);

        jPanelCenter.add(jCheckBoxRotateDirection, null);

        jPanelCenter.add(jButtonRotateDirection, null);
        jPanelCenter.add(jRadioButtonRotateDirectionLeft, null);

        jPanelCenter.add(jRadioButtonRotateDirectionRight, null);
        jPanelCenter.add(jLabelSpace0, null);
        jPanelCenter.add(jCheckBoxChangeFigure, null);
        jPanelCenter.add(jButtonChangeFigure, null);
        jPanelCenter.add(jPanelFigureKind0, null);
        jPanelCenter.add(jPanelFigureKind1, null);
        // The layout is set after the label and field were added; GridLayout places children in
        // insertion order, so the result matches jPanelFigureKind0.
        jPanelFigureKind1.setLayout(new GridLayout(0,5));

        jPanelCenter.add(jLabelSpace1, null);
        jPanelCenter.add(jCheckBoxContourAnnotation, null);
        jPanelCenter.add(jButtonContourAnnotation, null);
        jPanelCenter.add(jLabelSpace2, null);
        jPanelCenter.add(jCheckBoxAnnotationTo73xx, null);
        jPanelCenter.add(jButtonAnnotationTo73xx, null);
        jPanelCenter.add(jPanelDistanceAnnotationTo73xx, null);
        jPanelCenter.add(jLabelSpace3, null);
        jPanelCenter.add(jCheckBoxAnnotationAlti, null);
        jPanelCenter.add(jLabelSpace4, null);
        jPanelCenter.add(jCheckBoxAnnotation2Point, null);
        jPanelCenter.add(jPanelInputCsvFile, null);

        // Options fill the center and the OK, Cancel, Save, Open and Help buttons sit in a row at
        // the bottom.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    }// jbInit()

    ////////////////////////////////////////////////////////////////////////////
    // ロジック部
    ////////////////////////////////////////////////////////////////////////////

   /**
    * ダイアログ上のデータを設定ファイルとの間で入出力する。
    * 入力時は各要素選択ダイアログを生成、初期化する。
    * @param isRead 入力はtrue/出力はfalse
    * @param iniFile 設定ファイル（nullの場合は既定の設定ファイル）
    */
    private void updateIni(boolean isRead, File iniFile)
    {
       // A fresh DialogInit is built from the title on every call; when reading it is filled from
       // the default file or the chosen file, and when writing it is filled below and then saved.
       DialogInit dialogInit = new DialogInit(getTitle());

       if (isRead) {
         if (iniFile == null) {
           dialogInit.readFile();
         }else {
           // A chosen file is read by absolute path, together with the mediator's land report,
           // whereas the default file is read with no arguments.
           dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
         }
       }

       // The same list of calls serves both directions, with isRead choosing whether each control
       // is loaded or stored, so a control added to the dialog must be added here once to be both
       // saved and restored.
       dialogInit.updateIni(jCheckBoxRotateDirection, isRead);
       dialogInit.updateIni(jRadioButtonRotateDirectionLeft, isRead);
       dialogInit.updateIni(jRadioButtonRotateDirectionRight, isRead);
       dialogInit.updateIni(jCheckBoxChangeFigure, isRead);
       // The label's text is passed as the name argument, so changing the label wording also
       // changes that argument for the figure-class fields.
       dialogInit.updateIni(jTextFieldFigureKind0, jLabelFigureKind0.getText(), isRead);
       dialogInit.updateIni(jTextFieldFigureKind1, jLabelFigureKind1.getText(), isRead);
       dialogInit.updateIni(jCheckBoxContourAnnotation, isRead);
       // These controls pass explicit fixed names instead of label text.
       dialogInit.updateIni(jCheckBoxAnnotationTo73xx, "jCheckBoxAnnotationTo73xx", isRead);
       dialogInit.updateIni(jTextFieldDistanceAnnotationTo73xx, "jTextFieldDistanceAnnotationTo73xx", isRead);
       dialogInit.updateIni(jCheckBoxAnnotationAlti, isRead);
       dialogInit.updateIni(jCheckBoxAnnotation2Point, isRead);
       dialogInit.updateIni(jTextFieldInputCsvFile, "jTextFieldInputCsvFile", isRead);

      // Writing: after the controls, the code selections of the four selection dialogs are
      // appended before the file is saved.
      if (!isRead) {
         // 方向の回転の分類コード
          boolean saveDirection[] = new boolean[10000];
          if (getRotateDirection(saveDirection) > 0) {
            dialogInit.updateIni(saveDirection, "RotateDirection", isRead);
          }
         // 図形区分を変更する分類コード
        boolean saveFigureKind[] = new boolean[10000];
        if (getChangeFigure(saveFigureKind) > 0) {
          dialogInit.updateIni(saveFigureKind, "ChangeFigure", isRead);
        }
         // 等高線注記の分類コード
          boolean saveContour[] = new boolean[10000];
          if (getContourAnnotation(saveContour) > 0) {
              dialogInit.updateIni(saveContour, STRING_FOR_DIALOG_CSV_ContourAnnotation, isRead);
          }
         // 注記の分類コード(8173等)
        boolean saveAnnotationTo73xx[] = new boolean[10000];
        if (getAnnotationTo73xx(saveAnnotationTo73xx) > 0) {
          dialogInit.updateIni(saveAnnotationTo73xx, STRING_FOR_DIALOG_CSV_AnnotationTo73xx, isRead);
        }
        // A null file means the default settings file, which the constructor reads back next time;
        // the OK button saves this way.
        if (iniFile == null) {
          dialogInit.saveFile();
        }else{
          dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
        }
      }else{
        // 各ダイアログの生成、初期化。
        // 方向の回転条件要素選択ダイアログ
        boolean initFlagsRotateDirection[] = new boolean[10000];
        dialogInit.updateIni(initFlagsRotateDirection, "RotateDirection", isRead);
       elemSelectDialogRotateDirection = new ElemSelectDialog(3,
                                                              getTitle());
        elemSelectDialogRotateDirection.initialize(countDirection2D, countDirection3D,
                                                   initFlagsRotateDirection,
                                                   isExtendDm);
        elemSelectDialogRotateDirection.pack();
        elemSelectDialogRotateDirection.setLocationToCenter(jFrame);
        // 図形区分を変更する分類コード選択ダイアログ
      boolean initFlagsChangeFigure[] = new boolean[10000];
      dialogInit.updateIni(initFlagsChangeFigure, "ChangeFigure", isRead);
      elemSelectDialogChangeFigure = new ElemSelectDialog(3,
                                                          getTitle());
        elemSelectDialogChangeFigure.initialize(countAll2D, countAll3D, initFlagsChangeFigure,
                                                isExtendDm);
        elemSelectDialogChangeFigure.pack();
        elemSelectDialogChangeFigure.setLocationToCenter(jFrame);
       // 等高線注記の分類コード
        boolean initFlagsContourAnnotation[] = new boolean[10000];
        dialogInit.updateIni(initFlagsContourAnnotation, STRING_FOR_DIALOG_CSV_ContourAnnotation, isRead);
       elemSelectDialogContourAnnotation = new ElemSelectDialog(3,
                                                                getTitle());
        elemSelectDialogContourAnnotation.initialize(countAnnotation2D, countAnnotation3D,
                                                     initFlagsContourAnnotation, isExtendDm);
        elemSelectDialogContourAnnotation.pack();
        elemSelectDialogContourAnnotation.setLocationToCenter(jFrame);
        // 注記の分類コード(8173等)
        boolean initAnnotationTo73xx[] = new boolean[10000];
        dialogInit.updateIni(initAnnotationTo73xx, STRING_FOR_DIALOG_CSV_AnnotationTo73xx, isRead);
       elemSelectDialogAnnotationTo73xx = new ElemSelectDialog(3,
                                                               getTitle());
        elemSelectDialogAnnotationTo73xx.initialize(countAnnotation2D, countAnnotation3D,
                                                     initAnnotationTo73xx, isExtendDm);
        elemSelectDialogAnnotationTo73xx.pack();
        elemSelectDialogAnnotationTo73xx.setLocationToCenter(jFrame);
        // 有効／無効の設定
        updateEnabled();
      }
    }

    /**
     * チェックがあるコンポーネントの入力制御を行う。
     */
    private void updateEnabled()
    {
        // Each option's dependent controls follow its checkbox; this runs after every checkbox
        // click, after settings are loaded and from initialize, so restored check states also
        // restore which controls are enabled.
        jButtonRotateDirection.setEnabled(jCheckBoxRotateDirection.isSelected());
        jRadioButtonRotateDirectionLeft.setEnabled(jCheckBoxRotateDirection.isSelected());
        jRadioButtonRotateDirectionRight.setEnabled(jCheckBoxRotateDirection.isSelected());

        jButtonChangeFigure.setEnabled(jCheckBoxChangeFigure.isSelected());
        jLabelFigureKind0.setEnabled(jCheckBoxChangeFigure.isSelected());
        jLabelFigureKind1.setEnabled(jCheckBoxChangeFigure.isSelected());
        jTextFieldFigureKind0.setEnabled(jCheckBoxChangeFigure.isSelected());
        jTextFieldFigureKind1.setEnabled(jCheckBoxChangeFigure.isSelected());
        jButtonContourAnnotation.setEnabled(jCheckBoxContourAnnotation.isSelected());

       // The flag is read once and applied to both the code button and the distance field of the
       // 8173-style option.
       boolean flag = jCheckBoxAnnotationTo73xx.isSelected();
        jButtonAnnotationTo73xx.setEnabled(flag);
        jTextFieldDistanceAnnotationTo73xx.setEnabled(flag);

        // The CSV path field and its chooser button are usable only while annotation-to-point
        // conversion is on.
        jTextFieldInputCsvFile.setEnabled(jCheckBoxAnnotation2Point.isSelected());
        jButtonInputCsvFile.setEnabled(jCheckBoxAnnotation2Point.isSelected());
    }

    ///////////////////////////////////////////////////////////////////////////
    // インターフェース
    ///////////////////////////////////////////////////////////////////////////
    /**
     *  ダイアログをリセットする。
     *
     *  @param countPolyline2D         2次元ポリライン集計結果（ポリライン）
     *  @param countPolyline3D         3次元ポリライン集計結果（ポリライン）
     *  @param countDirection2D        2次元ポリライン集計結果（方向）
     *  @param countDirection3D        3次元ポリライン集計結果（方向）
     *  @param countAnnotation2D       2次元ポリライン集計結果（注記）
     *  @param countAnnotation3D       3次元ポリライン集計結果（注記）
     *  @param countAll2D              2次元ポリライン集計結果（ポリライン＋注記）
     *  @param countAll3D              3次元ポリライン集計結果（ポリライン＋注記）
     *  @param isExtendDm              拡張DM認識のフラグ
     */
    void initialize(int[] countPolyline2D, int[] countPolyline3D,
                    int[] countDirection2D, int[] countDirection3D,
                    int[] countAnnotation2D, int[] countAnnotation3D,
                    int[] countAll2D, int[] countAll3D, boolean isExtendDm)
    {
        // Resets isOK so a reused dialog reports no OK unless OK is pressed again; the selection
        // dialogs are not rebuilt here and take the new counts when their buttons call initialize
        // on them.
        this.isOK = false;

        this.countPolyline2D = countPolyline2D;
        this.countPolyline3D = countPolyline3D;
        this.countDirection2D = countDirection2D;
        this.countDirection3D = countDirection3D;
        this.countAnnotation2D = countAnnotation2D;
        this.countAnnotation3D = countAnnotation3D;
        this.countAll2D = countAll2D;
        this.countAll3D = countAll3D;
        this.isExtendDm = isExtendDm;
      // Refreshing the enable state keeps the controls matched to the checkboxes, which keep their
      // previous values.
      updateEnabled();
    }

   /**
    * 入力チェック
     */
    private boolean checkContent()
    {
      // 方向の回転は対象が選ばれているか
      if (jCheckBoxRotateDirection.isSelected()) {
        // getSelectedCount is called without a null check, so this relies on the constructor's
        // updateIni having created the selection dialogs; checks run in screen order and stop at
        // the first failure, so one OK press shows at most one warning.
        if (elemSelectDialogRotateDirection.getSelectedCount() <= 0) {
            JOptionPane.showMessageDialog(jFrame,
                               "方向(E6)回転の分類コードが選択されていません",
                               getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
      }
      // 図形区分を変更するが選ばれているか
      if (jCheckBoxChangeFigure.isSelected()) {
        if (elemSelectDialogChangeFigure.getSelectedCount() <= 0) {
          JOptionPane.showMessageDialog(jFrame,
                             "図形区分変更の分類コードが選択されていません",
                             getTitle(), JOptionPane.WARNING_MESSAGE);
          return false;
        }
        // SwingUtil validates the text first, so getFigureKind0 and getFigureKind1 below parse
        // only text that passed this check.
        if(!SwingUtil.checkPositiveInt(getTitle(), jLabelFigureKind0, jTextFieldFigureKind0, true)) {
          return false;
        }
        if(!SwingUtil.checkPositiveInt(getTitle(), jLabelFigureKind1, jTextFieldFigureKind1, true)) {
          return false;
        }
        int fig0 = getFigureKind0();
        int fig1 = getFigureKind1();
        // Range check on the parsed values: for example 99 to 0 passes, while 100 or -1 in either
        // field shows the 0-to-99 warning.
        if (fig0 < 0 || 99 < fig0 || fig1 < 0 || 99 < fig1) {
            JOptionPane.showMessageDialog(jFrame,
                               "図形区分は0から99の間を入力してください",
                               getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Equal source and target, for example 99 and 99, are refused with their own message.
        if (fig0 == fig1) {
            JOptionPane.showMessageDialog(jFrame,
                               "変換元と変換先の図形区分が同じです",
                               getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
       }
      }
       // 等高線注記の分類コード
      if (jCheckBoxContourAnnotation.isSelected()) {
         if (elemSelectDialogContourAnnotation.getSelectedCount() <= 0) {
          JOptionPane.showMessageDialog(jFrame,
                             "等高線注記の分類コードが選択されていません",
                             getTitle(), JOptionPane.WARNING_MESSAGE);
           return false;
        }
      }
        // 注記の分類コード(8173等)
      if (jCheckBoxAnnotationTo73xx.isSelected()) {
         if (elemSelectDialogAnnotationTo73xx.getSelectedCount() <= 0) {
          JOptionPane.showMessageDialog(jFrame,
                             "注記の分類コード(8173等)が選択されていません",
                             getTitle(), JOptionPane.WARNING_MESSAGE);
           return false;
        }
      }
       // 注記(E7)を点(E5)に変更する
      if (jCheckBoxAnnotation2Point.isSelected()) {
           String fileName = jTextFieldInputCsvFile.getText();
           // Only emptiness is checked here; the path is not tested for existence or format.
           if(fileName == null || fileName.length() == 0){
             JOptionPane.showMessageDialog(jFrame,
                               "注記を点への変換対応表.csvが入力されていません",
                               getTitle(), JOptionPane.WARNING_MESSAGE);
              return false;
            }
      }
     // Reaching here means every enabled option has what it needs, and jButtonOk_actionPerformed
     // goes on to save and close.
     return true;
    }

    /**
     * ダイアログ実行の結果が「OKボタン」だった場合にtrue。
     * @return boolean
     */
    boolean isOK()
    {
        return this.isOK;
    }

    /**
     * 方向の回転が入力されているか調べる。
     */
    boolean isRotateDirection() { return jCheckBoxRotateDirection.isSelected(); }

    /**
     * 方向の回転：左回りが入力されているか調べる。
     * false：右回り
     */
    boolean isRotateDirectionLeft() { return jRadioButtonRotateDirectionLeft.isSelected(); }

    /**
     * 方向の回転：右回りが入力されているか調べる。
     * false：左回り
     */
    boolean isRotateDirectionRight() { return jRadioButtonRotateDirectionRight.isSelected(); }

    /**
     * 方向の回転の分類コードを取得する
     */
    int getRotateDirection(boolean saveFlags[])
    {
      // Lets the selection dialog fill saveFlags and passes on its result, which updateIni tests
      // for a value above zero; returns 0 when the dialog has not been created yet.
      if (elemSelectDialogRotateDirection != null)
          return elemSelectDialogRotateDirection.getSelectedCode(saveFlags);
      return 0;
    }

    /**
     * 図形区分を変更するが入力されているか調べる。
     */
    boolean isChangeFigure() { return jCheckBoxChangeFigure.isSelected(); }

    /**
     * 図形区分(0-99)(変換元)を取得する
     */
    int getFigureKind0() { return StringUtil.parseInt(jTextFieldFigureKind0.getText()); }

    /**
     * 図形区分(0-99)(変換先)を取得する
     */
    int getFigureKind1() { return StringUtil.parseInt(jTextFieldFigureKind1.getText()); }

    /**
     * 図形区分を変更する分類コードを取得する
     */
    int getChangeFigure(boolean saveFlags[])
    {
      // Same pattern as getRotateDirection, backed by the figure-class selection dialog.
      if (elemSelectDialogChangeFigure != null)
          return elemSelectDialogChangeFigure.getSelectedCode(saveFlags);
      return 0;
    }

    /**
     * 等高線注記の分類コードが入力されているか調べる。
     */
    boolean isContourAnnotation() { return jCheckBoxContourAnnotation.isSelected(); }

    /**
     * 等高線注記の分類コードを取得する
     */
    int getContourAnnotation(boolean saveFlags[])
    {
      // Same pattern, backed by the contour annotation selection dialog.
      if (elemSelectDialogContourAnnotation != null)
          return elemSelectDialogContourAnnotation.getSelectedCode(saveFlags);
      return 0;
    }

    /**
     * 注記の分類コード(8173等)が入力されているか調べる。
     */
    boolean isAnnotationTo73xx() { return jCheckBoxAnnotationTo73xx.isSelected(); }

    /**
     * 注記の分類コード(8173等)を取得する
     */
    int getAnnotationTo73xx(boolean saveFlags[])
    {
      // Same pattern, backed by the 8173-style annotation selection dialog.
      if (elemSelectDialogAnnotationTo73xx != null)
          return elemSelectDialogAnnotationTo73xx.getSelectedCode(saveFlags);
      return 0;
    }

    /**
     * 注記(E7)を囲む矩形の頂点と点(E5)との水平距離（メートル）を返す。
     * 未入力または数値でない場合は1.0
     */
    double getDistanceAnnotationTo73xx()
    {
       // Empty or non-numeric text yields 1.0, not the 30.0 default shown at startup; for example
       // "abc" gives 1.0 and "12.5" gives 12.5.
       String inputText = jTextFieldDistanceAnnotationTo73xx.getText();
        if (inputText == null || inputText.length() == 0)
          return 1.0;
        else if (!StringUtil.isNumber(inputText)) {
            return 1.0;
        }
        // Reached only after StringUtil.isNumber accepted the text.
        return StringUtil.parseDouble(inputText);
    }

    /**
     * 注記(等高線数値と基準点等)の属性数値に標高値を記録するが入力されているか調べる。
     */
    boolean isAnnotationAlti() { return jCheckBoxAnnotationAlti.isSelected(); }

    /**
     * 注記(E7)を点(E5)に変更するが入力されているか調べる。
     */
    boolean isAnnotation2Point() { return jCheckBoxAnnotation2Point.isSelected(); }

    /**
     * 注記を点への変換対応表.csvファイル名
     */
    String getInputCsvFile() { return jTextFieldInputCsvFile.getText(); }

   /**
    * 引数のフレームの中央にダイアログの位置をセットする。
    */
    void setLocationToCenter(JFrame parent)
    {
        // Centers on the parent and then clamps to the screen: a parent at (100,50) sized 800x600
        // with a 400x300 dialog gives (300,200), which stays as is on a 1920x1080 screen.
        Dimension myDim     = getSize();
        Dimension parentDim = parent.getSize();
        Dimension screenDim = getToolkit().getScreenSize();

        Point p = parent.getLocation();
        // If the dialog is larger than the parent the offset is negative, and the clamp below
        // stops it at 0.
        p.translate((parentDim.width - myDim.width)/2, (parentDim.height - myDim.height)/2);

        // Each coordinate is limited to 0..screen size minus dialog size, so the dialog's top-left
        // corner stays on screen.
        p.x = Math.max(0, Math.min(p.x, screenDim.width  - getSize().width ));
        p.y = Math.max(0, Math.min(p.y, screenDim.height - getSize().height));
        setLocation(p.x, p.y);
    }

    /**
    * 入力CSVファイル選択ダイアログで入力ファイルを選択する。
    */
   private void selectInputCsv()
   {
       // The chooser is created on first use and kept, so later openings reuse the same instance
       // and its CSV filter.
       if (jFileChooserInputCsv == null) {
           jFileChooserInputCsv = new JFileChooser();
           jFileChooserInputCsv.setFileFilter(new CSVFileFilter());
           // The same number 310 is used here and in setFolderName below, so the starting folder
           // and the remembered folder go through the same LastFolder entry.
           LastFolder.updateCurrentDirectory(jFileChooserInputCsv, 310);
      }
        // Cancelling the chooser leaves the path field unchanged.
        if (jFileChooserInputCsv.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
          return;

        File f = jFileChooserInputCsv.getSelectedFile();
        if(f == null) return;

        // The chosen file's folder is remembered before the path is shown, so the next chooser
        // opens there.
        LastFolder.setFolderName(f, 310, "csv");

        // The absolute path is stored, so the value does not depend on the working directory.
        jTextFieldInputCsvFile.setText(f.getAbsolutePath());
   }

    ///////////////////////////////////////////////////////////////////////////
    // イベント
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 方向の回転の分類コードボタンを押した時の反応です。
     * @param e イベント
     */
   private void jButtonRotateDirection_actionPerformed(ActionEvent e)
    {
       // Guards against the dialog not having been created by updateIni; the error is only logged
       // and nothing is shown.
       if (elemSelectDialogRotateDirection == null) {
            ErrorLog.println("DMToExtendDmDialog null elemSelectDialogRotateDirection");
           return;
       }
       // Re-initializes with the current direction counts before showing, so counts passed to
       // initialize are used.
       elemSelectDialogRotateDirection.initialize(countDirection2D, countDirection3D, isExtendDm);
       elemSelectDialogRotateDirection.show();
    }

    /**
     * 方向の回転のチェックボックスを押した時の反応です。
     * @param e イベント
     */
    private void jCheckBoxRotateDirection_actionPerformed(ActionEvent e)
    {
      updateEnabled();
    }

    /**
     * 図形区分の分類コードボタンを押した時の反応です。
     * @param e イベント
     */
   private void jButtonChangeFigure_actionPerformed(ActionEvent e)
    {
       if (elemSelectDialogChangeFigure == null) {
            ErrorLog.println("DMToExtendDmDialog null elemSelectDialogChangeFigure");
           return;
       }
       // Uses the combined counts, matching how the dialog was built in updateIni.
       elemSelectDialogChangeFigure.initialize(countAll2D, countAll3D, isExtendDm);
       elemSelectDialogChangeFigure.show();
    }

    /**
     * 図形区分の変更ボックスを押した時の反応です。
     * @param e イベント
     */
    private void jCheckBoxChangeFigure_actionPerformed(ActionEvent e)
    {
      updateEnabled();
    }

    /**
     * 等高線注記の分類コードボタンを押した時の反応です。
     * @param e イベント
     */
   private void jButtonContourAnnotation_actionPerformed(ActionEvent e)
    {
       if (elemSelectDialogContourAnnotation == null) {
            ErrorLog.println("DMToExtendDmDialog null elemSelectDialogContourAnnotation");
           return;
       }
       // Uses the annotation counts, matching how the dialog was built in updateIni.
       elemSelectDialogContourAnnotation.initialize(countAnnotation2D, countAnnotation3D,
                                                   isExtendDm);
       elemSelectDialogContourAnnotation.setVisible(true);
    }

    /**
     * 等高線注記の分類コードのチェックボックスを押した時の反応です。
     * @param e イベント
     */
    private void jCheckBoxContourAnnotation_actionPerformed(ActionEvent e)
    {
        updateEnabled();
    }

    /**
     * 注記(E7)を点(E5)に変更するのチェックボックスを押した時の反応です。
     * @param e イベント
     */
    private void jCheckBoxAnnotation2Point_actionPerformed(ActionEvent e)
    {
      updateEnabled();
    }

    /**
     * 注記を点への変換対応表.csvファイルの「選択」ボタンを押した時の反応です。
     * @param e イベント
     */
    private void jButtonInputCsvFile_actionPerformed(ActionEvent e)
    {
       selectInputCsv();
    }

    /**
     * OKボタンを押した時の反応です。
     * @param e イベント
     */
    private void jButtonOk_actionPerformed(ActionEvent e)
    {
        // On a failed check the dialog stays open and isOK is not changed, so the user can correct
        // the input.
        if (!checkContent())
          return;

      // データの保存。
      updateIni(false, null);
      // isOK is set only after the settings are saved to the default file.
      this.isOK = true;
      // Disposing ends the modal wait in the caller, which can then read isOK and the accessors.
      this.dispose();
    }

    /**
     * キャンセルボタンを押した時の反応です。
     * @param e イベント
     */
    private void jButtonCancel_actionPerformed(ActionEvent e)
    {
        // Nothing is saved, so changes made in this session are not written to the default file.
        this.isOK = false;
        this.dispose();
    }

    /**
     * 設定の保存ボタンを押した時の反応です。
     * @param e イベント
     */
    private void jButtonInitSave_actionPerformed(ActionEvent e)
    {
      // Saves to a user-chosen file without running checkContent and without closing the dialog or
      // changing isOK; a null file means the chooser was cancelled.
      File iniFile = DialogInit.getFileSave(getTitle(), this);
      if (iniFile != null)
        updateIni(false, iniFile);
    }

    /**
     * 設定を開くボタンを押した時の反応です。
     * @param e イベント
     */
    private void jButtonInitOpen_actionPerformed(ActionEvent e)
    {
      // Loading a chosen file reloads the controls and rebuilds all four selection dialogs from
      // it; a null file means the chooser was cancelled and nothing changes.
      File iniFile = DialogInit.getFileOpen(getTitle(), this);
      if (iniFile != null)
        updateIni(true,iniFile);
    }
}
