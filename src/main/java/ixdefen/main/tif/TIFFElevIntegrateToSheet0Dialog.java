/*
 * Collects the settings for an elevation TIFF merge as a modal dialog: fifteen input rows, the
 * output plane rectangular coordinate system number, the map information level, the grid spacing,
 * the output folder and a log CSV path. The constructor builds and wires the controls in jbInit,
 * then loads stored settings through updateIni, which passes every control and its key to
 * DialogInit in one direction or the other. OK validates, saves the settings and disposes the
 * dialog, so the caller's blocking show returns and it can read isOK and the getters. Each input
 * row's checkbox switches that row's text field and browse button on or off through updateEnabled.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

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
import javax.swing.border.EtchedBorder;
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
 * TIFF(標高)の統合を指定するダイアログです。
 */
class TIFFElevIntegrateToSheet0Dialog
    extends JDialog {

  /**
   * 直列化ID
   */
  private static final long serialVersionUID = 1L;

  /** メニュー文字列 */
  private String menuName;

  /** アクションクラス名 */
  private String classNameAction;

  /** アプリ全体を制御するオブジェクトです。 */
  private AppMediator appMediator;

  /** OKの場合、true */
  private boolean isOK;

  /**
   * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit; getCoordSystemNumber turns
   * its zero-based selected index into the one-based number the caller gets.
   */
  final private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  /**
   * Input rows 00 to 14 each use a text field, a checkbox and a browse button with the same
   * two-digit suffix, and every per-row method handles the fifteen suffixes in the same order.
   */
  final private JTextField jTextFieldOpenTif00 = new JTextField();
  final private JTextField jTextFieldSaveTif = new JTextField();
  final private JPanel jPanelSouth = new JPanel();
  final private JButton jButtonOK = new JButton();
  final private JButton jButtonCancel = new JButton();
  final private JPanel jPanelOpenTif00 = new JPanel();
  final private JButton jButtonOpenTif00 = new JButton();
  final private BorderLayout bl_jPanelOpenTif00 = new BorderLayout();
  final private BorderLayout borderLayoutSaveTif = new BorderLayout();
  final private JButton jButtonSaveTif = new JButton();
  final private JPanel jPanelSaveTif = new JPanel();
  final private JButton jButtonInitSave = new JButton();
  final private JButton jButtonInitOpen = new JButton();
  final private JButton jButtonHelp = new JButton("ヘルプ");
  /**
   * First row of the center grid; it tells the user that rows lower in the list have higher
   * priority, which is also the order getOpenTif returns paths in.
   */
  final private JLabel jLabelSpace0 = new JLabel("TIFF(標高)の指定が上から下へ、優先順位は低い方から高い方になります");
  final private JPanel jPanelCoordSystemNumber = new JPanel();
  final private JPanel jPanelCenter = new JPanel();
  final private JPanel jPanelOpenTif01 = new JPanel();
  final private JPanel jPanelOpenTif02 = new JPanel();
  final private JPanel jPanelOpenTif03 = new JPanel();
  final private JTextField jTextFieldOpenTif01 = new JTextField();
  final private JTextField jTextFieldOpenTif02 = new JTextField();
  final private JTextField jTextFieldOpenTif03 = new JTextField();
  final private JButton jButtonOpenTif01 = new JButton();
  final private JButton jButtonOpenTif02 = new JButton();
  final private JButton jButtonOpenTif03 = new JButton();
  /**
   * Row checkboxes carry no text, so the row's titled border is the only label; each one triggers
   * updateEnabled and also decides whether getOpenTif includes that row.
   */
  final private JCheckBox jCheckBoxOpenTif00 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif01 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif02 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif03 = new JCheckBox("");
  final private JPanel jPanelMapLevel = new JPanel();
  /**
   * The five map level buttons share buttonGroupMapLevel, so selecting one clears the rest;
   * getMapLevel reads them in declaration order.
   */
  final private JRadioButton jRadioButtonMapLevel00250 = new JRadioButton(
      "250");
  final private JRadioButton jRadioButtonMapLevel00500 = new JRadioButton(
      "500");
  final private JRadioButton jRadioButtonMapLevel01000 = new JRadioButton(
      "1000");
  /**
   * Its label is set later in jbInit, and it starts selected, which makes it the default map level
   * until stored settings say otherwise.
   */
  final private JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
  final private JRadioButton jRadioButtonMapLevel02500 = new JRadioButton(
      "2500");
  /**
   * Puts the five map level buttons in one exclusive group; without it several could be selected
   * at once and getMapLevel would report the first one it checks.
   */
  final private ButtonGroup buttonGroupMapLevel = new ButtonGroup();
  final private JLabel jLabelSpace1 = new JLabel("");
  final private JPanel jPanelGridSize = new JPanel();
  /**
   * The seven grid spacing buttons get their labels in jbInit; getGridSize maps each to metres,
   * e.g. the 10cm button gives 0.1.
   */
  final private JRadioButton jRadioButtonGridSize00100 = new JRadioButton();
  final private JRadioButton jRadioButtonGridSize00200 = new JRadioButton();
  final private JRadioButton jRadioButtonGridSize00500 = new JRadioButton();
  final private JRadioButton jRadioButtonGridSize01000 = new JRadioButton();
  final private JRadioButton jRadioButtonGridSize02000 = new JRadioButton();
  final private JRadioButton jRadioButtonGridSize05000 = new JRadioButton();
  final private JRadioButton jRadioButtonGridSize10000 = new JRadioButton();
  /**
   * Keeps the grid spacing buttons mutually exclusive, so getGridSize sees one selected button
   * among the seven.
   */
  final private ButtonGroup buttonGroupGridSize = new ButtonGroup();
  final private JPanel jPanelSaveCsv = new JPanel();
  /**
   * Holds the log CSV path that getSaveCsv returns as typed; its browse button fills it through
   * DialogSave.selectSaveCsv.
   */
  final private JTextField jTextFieldSaveCsv = new JTextField();
  final private JButton jButtonSaveCsv = new JButton();
  /**
   * Row 04 parts are declared on their own between the output fields and rows 05 to 14, but they
   * are laid out and stored like every other row.
   */
  final private JPanel jPanelOpenTif04 = new JPanel();
  final private JButton jButtonOpenTif04 = new JButton();
  final private JTextField jTextFieldOpenTif04 = new JTextField();
  final private JCheckBox jCheckBoxOpenTif04 = new JCheckBox("");
  final private JPanel jPanelOpenTif05 = new JPanel();
  final private JPanel jPanelOpenTif06 = new JPanel();
  final private JPanel jPanelOpenTif07 = new JPanel();
  final private JPanel jPanelOpenTif08 = new JPanel();
  final private JPanel jPanelOpenTif09 = new JPanel();
  final private JPanel jPanelOpenTif10 = new JPanel();
  final private JPanel jPanelOpenTif11 = new JPanel();
  final private JPanel jPanelOpenTif12 = new JPanel();
  final private JPanel jPanelOpenTif13 = new JPanel();
  final private JPanel jPanelOpenTif14 = new JPanel();
  final private JTextField jTextFieldOpenTif05 = new JTextField();
  final private JTextField jTextFieldOpenTif06 = new JTextField();
  final private JTextField jTextFieldOpenTif07 = new JTextField();
  final private JTextField jTextFieldOpenTif08 = new JTextField();
  final private JTextField jTextFieldOpenTif09 = new JTextField();
  final private JTextField jTextFieldOpenTif10 = new JTextField();
  final private JTextField jTextFieldOpenTif11 = new JTextField();
  final private JTextField jTextFieldOpenTif12 = new JTextField();
  final private JTextField jTextFieldOpenTif13 = new JTextField();
  final private JTextField jTextFieldOpenTif14 = new JTextField();
  final private JCheckBox jCheckBoxOpenTif05 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif06 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif07 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif08 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif09 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif10 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif11 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif12 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif13 = new JCheckBox("");
  final private JCheckBox jCheckBoxOpenTif14 = new JCheckBox("");
  final private JButton jButtonOpenTif05 = new JButton();
  final private JButton jButtonOpenTif06 = new JButton();
  final private JButton jButtonOpenTif07 = new JButton();
  final private JButton jButtonOpenTif08 = new JButton();
  final private JButton jButtonOpenTif09 = new JButton();
  final private JButton jButtonOpenTif10 = new JButton();
  final private JButton jButtonOpenTif11 = new JButton();
  final private JButton jButtonOpenTif12 = new JButton();
  final private JButton jButtonOpenTif13 = new JButton();
  final private JButton jButtonOpenTif14 = new JButton();

  /**
   * コンストラクタ
   */
  TIFFElevIntegrateToSheet0Dialog(String menuName,
      String classNameAction, File file,
      AppMediator aAppMediator) {

    // The title is also passed to SwingUtil.checkString in checkValid, so it appears in the
    // validation messages as well as on the window.
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    // menuName and classNameAction build every DialogInit in updateIni, and menuName is also
    // passed to the settings file choosers, so both must be set before updateIni runs.
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = aAppMediator;

    // Any exception from building the controls is only printed; construction carries on and still
    // loads the settings into whatever was built.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Runs after jbInit so that every control and listener exists when stored values are applied;
    // a null file loads the default settings, and because read is true the call ends by refreshing
    // which rows are enabled.
    updateIni(true, file);
  }

  /**
   * jBInit() メソッドです。
   */
  private void jbInit() throws Exception {

    // OK and Cancel only call processButtonOK and processButtonCancel, so all result handling
    // stays in those two methods.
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
    // Being modal, the dialog's setVisible(true) blocks the caller until dispose runs in OK or
    // Cancel; the caller reads isOK and the getters after that.
    this.setModal(true);
    jTextFieldOpenTif00.setHorizontalAlignment(SwingConstants.LEFT);
    // Every input row uses the same titled border, so the rows differ only in their vertical
    // position, which sets their priority.
    jPanelOpenTif00.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenTif00.setLayout(bl_jPanelOpenTif00);
    // The browse button hands this row's text field and appMediator.getLandFrame() to
    // DialogOpen.selectOpenTif; each of the other fourteen rows does the same with its own text
    // field.
    jButtonOpenTif00.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif00, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif00.setText("選択...");
    // Save and Open settings let the user write the current values to a chosen file or load them
    // back, separately from the default file used at startup and on OK.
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
    // Each row panel uses BorderLayout: path field in the center so it takes the spare width,
    // browse button east, checkbox west.
    jPanelOpenTif00.add(jTextFieldOpenTif00, BorderLayout.CENTER);
    jPanelOpenTif00.add(jButtonOpenTif00, BorderLayout.EAST);
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help key is the class name as a literal string, so renaming the class does not
        // change which help entry opens.
        DialogHelp.processHelp("TIFFElevIntegrateToSheet0Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);

    // Twenty-two rows: the priority label, fifteen input rows, the spacer label, then coordinate
    // system, map level, grid spacing, output folder and log CSV, i.e. 1 + 15 + 1 + 5 = 22. Adding
    // a panel to jPanelCenter without raising this count makes GridLayout add a column.
    jPanelCenter.setLayout(new GridLayout(22, 0, 0, 0));
    jPanelCenter.add(jLabelSpace0);
    jPanelCenter.add(jPanelOpenTif00);
    // Runs updateEnabled on every click, which sets all fifteen rows again, not only this one.
    jCheckBoxOpenTif00.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif00.add(jCheckBoxOpenTif00, BorderLayout.WEST);

    // Rows 01 to 14 repeat row 00's setup, but each builds its own BorderLayout in place of a
    // field like bl_jPanelOpenTif00.
    jPanelOpenTif01.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif01);
    jPanelOpenTif01.setLayout(new BorderLayout());
    jTextFieldOpenTif01.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif01.add(jTextFieldOpenTif01, java.awt.BorderLayout.CENTER);
    jButtonOpenTif01.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif01, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif01.setText("選択...");
    jPanelOpenTif01.add(jButtonOpenTif01, java.awt.BorderLayout.EAST);
    jCheckBoxOpenTif01.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif01.add(jCheckBoxOpenTif01, java.awt.BorderLayout.WEST);

    jPanelOpenTif02.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif02);
    jPanelOpenTif02.setLayout(new BorderLayout());
    jTextFieldOpenTif02.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif02.add(jTextFieldOpenTif02, java.awt.BorderLayout.CENTER);
    jButtonOpenTif02.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif02, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif02.setText("選択...");
    jPanelOpenTif02.add(jButtonOpenTif02, java.awt.BorderLayout.EAST);
    jCheckBoxOpenTif02.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif02.add(jCheckBoxOpenTif02, java.awt.BorderLayout.WEST);

    jPanelOpenTif03.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif03);
    jPanelOpenTif03.setLayout(new BorderLayout());
    jTextFieldOpenTif03.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif03.add(jTextFieldOpenTif03, java.awt.BorderLayout.CENTER);
    jButtonOpenTif03.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif03, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif03.setText("選択...");
    jPanelOpenTif03.add(jButtonOpenTif03, java.awt.BorderLayout.EAST);
    jCheckBoxOpenTif03.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif03.add(jCheckBoxOpenTif03, java.awt.BorderLayout.WEST);

    jPanelOpenTif04.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif04);
    jPanelOpenTif04.setLayout(new BorderLayout());
    jTextFieldOpenTif04.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif04.add(jTextFieldOpenTif04, BorderLayout.CENTER);
    jButtonOpenTif04.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif04, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif04.setText("選択...");
    jPanelOpenTif04.add(jButtonOpenTif04, java.awt.BorderLayout.EAST);
    jCheckBoxOpenTif04.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif04.add(jCheckBoxOpenTif04, java.awt.BorderLayout.WEST);

    // From row 05 on, the checkbox is added before the browse button; with BorderLayout each part
    // goes to a fixed region, so the order of adds does not change the layout.
    jPanelOpenTif05.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif05);
    jPanelOpenTif05.setLayout(new BorderLayout());
    jTextFieldOpenTif05.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif05.add(jTextFieldOpenTif05, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif05.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif05.add(jCheckBoxOpenTif05, java.awt.BorderLayout.WEST);
    jButtonOpenTif05.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif05, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif05.setText("選択...");
    jPanelOpenTif05.add(jButtonOpenTif05, java.awt.BorderLayout.EAST);

    jPanelOpenTif06.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif06);
    jPanelOpenTif06.setLayout(new BorderLayout());
    jTextFieldOpenTif06.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif06.add(jTextFieldOpenTif06, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif06.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif06.add(jCheckBoxOpenTif06, BorderLayout.WEST);
    jButtonOpenTif06.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif06, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif06.setText("選択...");
    jPanelOpenTif06.add(jButtonOpenTif06, java.awt.BorderLayout.EAST);

    jPanelOpenTif07.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif07);
    jPanelOpenTif07.setLayout(new BorderLayout());
    jTextFieldOpenTif07.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif07.add(jTextFieldOpenTif07, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif07.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif07.add(jCheckBoxOpenTif07, BorderLayout.WEST);
    jButtonOpenTif07.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif07, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif07.setText("選択...");
    jPanelOpenTif07.add(jButtonOpenTif07, java.awt.BorderLayout.EAST);

    jPanelOpenTif08.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif08);
    jPanelOpenTif08.setLayout(new BorderLayout());
    jTextFieldOpenTif08.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif08.add(jTextFieldOpenTif08, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif08.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif08.add(jCheckBoxOpenTif08, BorderLayout.WEST);
    jButtonOpenTif08.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif08, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif08.setText("選択...");
    jPanelOpenTif08.add(jButtonOpenTif08, java.awt.BorderLayout.EAST);

    jPanelOpenTif09.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif09);
    jPanelOpenTif09.setLayout(new BorderLayout());
    jTextFieldOpenTif09.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif09.add(jTextFieldOpenTif09, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif09.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif09.add(jCheckBoxOpenTif09, BorderLayout.WEST);
    jButtonOpenTif09.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif09, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif09.setText("選択...");
    jPanelOpenTif09.add(jButtonOpenTif09, java.awt.BorderLayout.EAST);

    jPanelOpenTif10.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif10);
    jPanelOpenTif10.setLayout(new BorderLayout());
    jTextFieldOpenTif10.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif10.add(jTextFieldOpenTif10, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif10.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif10.add(jCheckBoxOpenTif10, java.awt.BorderLayout.WEST);
    jButtonOpenTif10.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif10, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif10.setText("選択...");
    jPanelOpenTif10.add(jButtonOpenTif10, java.awt.BorderLayout.EAST);

    jPanelOpenTif11.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif11);
    jPanelOpenTif11.setLayout(new BorderLayout());
    jTextFieldOpenTif11.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif11.add(jTextFieldOpenTif11, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif11.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif11.add(jCheckBoxOpenTif11, BorderLayout.WEST);
    jButtonOpenTif11.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif11, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif11.setText("選択...");
    jPanelOpenTif11.add(jButtonOpenTif11, java.awt.BorderLayout.EAST);

    jPanelOpenTif12.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif12);
    jPanelOpenTif12.setLayout(new BorderLayout());
    jTextFieldOpenTif12.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif12.add(jTextFieldOpenTif12, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif12.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif12.add(jCheckBoxOpenTif12, BorderLayout.WEST);
    jButtonOpenTif12.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif12, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif12.setText("選択...");
    jPanelOpenTif12.add(jButtonOpenTif12, java.awt.BorderLayout.EAST);

    jPanelOpenTif13.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif13);
    jPanelOpenTif13.setLayout(new BorderLayout());
    jTextFieldOpenTif13.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif13.add(jTextFieldOpenTif13, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif13.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif13.add(jCheckBoxOpenTif13, BorderLayout.WEST);
    jButtonOpenTif13.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif13, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif13.setText("選択...");
    jPanelOpenTif13.add(jButtonOpenTif13, java.awt.BorderLayout.EAST);

    jPanelOpenTif14.setBorder(new TitledBorder(UIManager.getBorder(
        "TitledBorder.border"),
        "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTif14);
    jPanelOpenTif14.setLayout(new BorderLayout());
    jTextFieldOpenTif14.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTif14.add(jTextFieldOpenTif14, java.awt.BorderLayout.CENTER);
    jCheckBoxOpenTif14.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelOpenTif14.add(jCheckBoxOpenTif14, BorderLayout.WEST);
    jButtonOpenTif14.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenTif(
            false, jTextFieldOpenTif14, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif14.setText("選択...");
    jPanelOpenTif14.add(jButtonOpenTif14, java.awt.BorderLayout.EAST);

    // This empty label sits in its own grid row and only adds space between the last input row and
    // the output settings.
    jLabelSpace1.setVerticalAlignment(SwingConstants.TOP);
    jPanelCenter.add(jLabelSpace1);

    jPanelCoordSystemNumber.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
            160, 160, 160)), "出力の平面直角座標系番号",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(
            0, 0, 0)));
    // The combo box items come from SwingUtil, and getCoordSystemNumber assumes the first item
    // stands for system number 1.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
    jPanelCenter.add(jPanelCoordSystemNumber);

    jPanelMapLevel.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED, new Color(255, 255, 255),
        new Color(160, 160, 160)), "出力の地図情報レベル",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
            0)));
    jPanelCenter.add(jPanelMapLevel);
    // Zero rows and five columns put the five map level buttons on one line; a sixth button would
    // wrap to a new row.
    jPanelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));
    buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
    jPanelMapLevel.add(jRadioButtonMapLevel00250);
    buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
    jPanelMapLevel.add(jRadioButtonMapLevel00500);
    buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
    jPanelMapLevel.add(jRadioButtonMapLevel01000);
    buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
    // The default selection is made after the button joins the group; a stored selection loaded
    // later in the constructor replaces it.
    jRadioButtonMapLevel02500Four.setSelected(true);
    jRadioButtonMapLevel02500Four.setText("2500の4分割");
    jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
    buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
    jPanelMapLevel.add(jRadioButtonMapLevel02500);

    jPanelGridSize.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED, new Color(255, 255, 255),
        new Color(160, 160, 160)), "出力のグリッドの間隔",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(
            0, 0, 0)));
    jPanelCenter.add(jPanelGridSize);
    GridLayout gridLayout1 = new GridLayout();
    gridLayout1.setColumns(7);
    gridLayout1.setRows(0);
    // Seven columns hold the seven spacing buttons on one line.
    jPanelGridSize.setLayout(new GridLayout(0, 7, 0, 0));
    buttonGroupGridSize.add(jRadioButtonGridSize00100);
    jRadioButtonGridSize00100.setText("10cm");
    jPanelGridSize.add(jRadioButtonGridSize00100);
    buttonGroupGridSize.add(jRadioButtonGridSize00200);
    jRadioButtonGridSize00200.setText("20cm");
    jPanelGridSize.add(jRadioButtonGridSize00200);
    buttonGroupGridSize.add(jRadioButtonGridSize00500);
    jRadioButtonGridSize00500.setText("50cm");
    jPanelGridSize.add(jRadioButtonGridSize00500);
    buttonGroupGridSize.add(jRadioButtonGridSize01000);
    jRadioButtonGridSize01000.setText("1m");
    // 1m is the default spacing; getGridSize also returns 1 when no button is selected, so the two
    // cases give the same result.
    jRadioButtonGridSize01000.setSelected(true);
    jPanelGridSize.add(jRadioButtonGridSize01000);
    buttonGroupGridSize.add(jRadioButtonGridSize02000);
    jRadioButtonGridSize02000.setText("2m");
    jPanelGridSize.add(jRadioButtonGridSize02000);
    buttonGroupGridSize.add(jRadioButtonGridSize05000);
    jRadioButtonGridSize05000.setText("5m");
    jPanelGridSize.add(jRadioButtonGridSize05000);
    buttonGroupGridSize.add(jRadioButtonGridSize10000);
    jRadioButtonGridSize10000.setText("10m");
    jPanelGridSize.add(jRadioButtonGridSize10000);

    // The center panel goes into the content pane here, but the output folder and CSV rows are
    // added to it afterwards; they still show because jPanelCenter lays out its children when the
    // dialog is displayed.
    this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
    jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveTif.setText("選択...");
    jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hands the output folder field and the main frame from appMediator to
        // DialogSave.selectSaveTif.
        DialogSave.selectSaveTif(
            false, jTextFieldSaveTif, appMediator.getLandFrame());
      }
    });

    // Output folder and log CSV are the last two of the twenty-two grid rows, below the grid
    // spacing panel.
    jPanelCenter.add(jPanelSaveTif);
    jPanelSaveTif.setBorder(new TitledBorder(new EtchedBorder(
        javax.swing.border.EtchedBorder.LOWERED, new Color(255, 255, 255),
        new Color(160, 160, 160)),
        "TIFF(標高）ファイル（出力フォルダ）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(
            0, 0, 0)));

    jPanelSaveTif.setLayout(borderLayoutSaveTif);
    jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
    jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);

    jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED, new Color(255, 255, 255),
        new Color(160, 160, 160)), "確認のログのCSV（出力ファイル）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(
            0, 0, 0)));
    jPanelCenter.add(jPanelSaveCsv);
    jPanelSaveCsv.setLayout(new BorderLayout());
    jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveCsv.add(jTextFieldSaveCsv, java.awt.BorderLayout.CENTER);
    jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveCsv(
            true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveCsv.setText("選択...");
    jPanelSaveCsv.add(jButtonSaveCsv, java.awt.BorderLayout.EAST);

  }

  /**
   * 設定を更新します
   */
  void updateIni(boolean read, File file) {

    // A fresh DialogInit is built on each call from menuName and classNameAction, so read and
    // write both go through the same key pair, whether the file is the default one or one the user
    // chose.
    DialogInit dialogInit = new DialogInit(menuName, classNameAction);

    // When reading, the file is loaded before the per-control calls; when writing, it is saved
    // after them. The per-control calls sit between the two so that both directions use the same
    // list of controls and keys.
    if (read) {

      // A null file uses DialogInit's default location; a given file is read from its absolute
      // path, and appMediator.getLandReport() is passed along with it.
      if (file == null) {
        dialogInit.readFile();
      }
      else {
        dialogInit.readFile(file
            .getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // Each key is the field name as a string literal; a control that is left out of this list is
    // neither restored nor saved, and changing a key string makes this call use a different key
    // from earlier runs.
    dialogInit.updateIni(jCheckBoxOpenTif00, "jCheckBoxOpenTif00", read);
    dialogInit.updateIni(jCheckBoxOpenTif01, "jCheckBoxOpenTif01", read);
    dialogInit.updateIni(jCheckBoxOpenTif02, "jCheckBoxOpenTif02", read);
    dialogInit.updateIni(jCheckBoxOpenTif03, "jCheckBoxOpenTif03", read);
    dialogInit.updateIni(jCheckBoxOpenTif04, "jCheckBoxOpenTif04", read);
    dialogInit.updateIni(jCheckBoxOpenTif05, "jCheckBoxOpenTif05", read);
    dialogInit.updateIni(jCheckBoxOpenTif06, "jCheckBoxOpenTif06", read);
    dialogInit.updateIni(jCheckBoxOpenTif07, "jCheckBoxOpenTif07", read);
    dialogInit.updateIni(jCheckBoxOpenTif08, "jCheckBoxOpenTif08", read);
    dialogInit.updateIni(jCheckBoxOpenTif09, "jCheckBoxOpenTif09", read);
    dialogInit.updateIni(jCheckBoxOpenTif10, "jCheckBoxOpenTif10", read);
    dialogInit.updateIni(jCheckBoxOpenTif11, "jCheckBoxOpenTif11", read);
    dialogInit.updateIni(jCheckBoxOpenTif12, "jCheckBoxOpenTif12", read);
    dialogInit.updateIni(jCheckBoxOpenTif13, "jCheckBoxOpenTif13", read);
    dialogInit.updateIni(jCheckBoxOpenTif14, "jCheckBoxOpenTif14", read);
    dialogInit.updateIni(jTextFieldOpenTif00, "jTextFieldOpenTif00", read);
    dialogInit.updateIni(jTextFieldOpenTif01, "jTextFieldOpenTif01", read);
    dialogInit.updateIni(jTextFieldOpenTif02, "jTextFieldOpenTif02", read);
    dialogInit.updateIni(jTextFieldOpenTif03, "jTextFieldOpenTif03", read);
    dialogInit.updateIni(jTextFieldOpenTif04, "jTextFieldOpenTif04", read);
    dialogInit.updateIni(jTextFieldOpenTif05, "jTextFieldOpenTif05", read);
    dialogInit.updateIni(jTextFieldOpenTif06, "jTextFieldOpenTif06", read);
    dialogInit.updateIni(jTextFieldOpenTif07, "jTextFieldOpenTif07", read);
    dialogInit.updateIni(jTextFieldOpenTif08, "jTextFieldOpenTif08", read);
    dialogInit.updateIni(jTextFieldOpenTif09, "jTextFieldOpenTif09", read);
    dialogInit.updateIni(jTextFieldOpenTif10, "jTextFieldOpenTif10", read);
    dialogInit.updateIni(jTextFieldOpenTif11, "jTextFieldOpenTif11", read);
    dialogInit.updateIni(jTextFieldOpenTif12, "jTextFieldOpenTif12", read);
    dialogInit.updateIni(jTextFieldOpenTif13, "jTextFieldOpenTif13", read);
    dialogInit.updateIni(jTextFieldOpenTif14, "jTextFieldOpenTif14", read);
    // The combo box call takes one more argument, null, than the calls for the other kinds of
    // control.
    dialogInit.updateIni(jComboBoxCoordSystemNumber,
        "jComboBoxCoordSystemNumber", null, read);
    // All five map level buttons are stored one by one, so loading sets each button's selected
    // state separately and the ButtonGroup settles which one stays selected.
    dialogInit.updateIni(
        jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", read);
    dialogInit.updateIni(
        jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", read);
    dialogInit.updateIni(
        jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", read);
    dialogInit.updateIni(jRadioButtonMapLevel02500Four,
        "jRadioButtonMapLevel02500Four", read);
    dialogInit.updateIni(
        jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", read);
    dialogInit.updateIni(
        jRadioButtonGridSize00100, "jRadioButtonGridSize00100", read);
    dialogInit.updateIni(
        jRadioButtonGridSize00200, "jRadioButtonGridSize00200", read);
    dialogInit.updateIni(
        jRadioButtonGridSize00500, "jRadioButtonGridSize00500", read);
    dialogInit.updateIni(
        jRadioButtonGridSize01000, "jRadioButtonGridSize01000", read);
    dialogInit.updateIni(
        jRadioButtonGridSize02000, "jRadioButtonGridSize02000", read);
    dialogInit.updateIni(
        jRadioButtonGridSize05000, "jRadioButtonGridSize05000", read);
    dialogInit.updateIni(
        jRadioButtonGridSize10000, "jRadioButtonGridSize10000", read);
    // The output folder and CSV paths are stored like the input paths, as the raw text of their
    // fields.
    dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", read);
    dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);

    // Only a write ends with a save; a read ends instead by calling updateEnabled so the row
    // fields and buttons match the checkbox states just loaded.
    if (!read) {

      if (file == null) {
        dialogInit.saveFile();
      }
      else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator
            .getLandReport());
      }
    }
    else {

      // Needed because setting a checkbox's state in code does not fire its ActionListener, so
      // rows would otherwise keep their old enabled state after loading.
      updateEnabled();
    }
  }

  /**
   * チェックボックスに合わせて入力欄の有効/無効を更新します
   */
  private void updateEnabled() {

    // Only each row's text field and browse button follow the checkbox; the checkbox itself stays
    // enabled so the user can turn the row back on. For example, with box 03 cleared, field 03 and
    // button 03 are disabled and everything else in that row is unchanged.
    boolean enabled;

    enabled = jCheckBoxOpenTif00.isSelected();
    jTextFieldOpenTif00.setEnabled(enabled);
    jButtonOpenTif00.setEnabled(enabled);

    enabled = jCheckBoxOpenTif01.isSelected();
    jTextFieldOpenTif01.setEnabled(enabled);
    jButtonOpenTif01.setEnabled(enabled);

    enabled = jCheckBoxOpenTif02.isSelected();
    jTextFieldOpenTif02.setEnabled(enabled);
    jButtonOpenTif02.setEnabled(enabled);

    enabled = jCheckBoxOpenTif03.isSelected();
    jTextFieldOpenTif03.setEnabled(enabled);
    jButtonOpenTif03.setEnabled(enabled);

    enabled = jCheckBoxOpenTif04.isSelected();
    jTextFieldOpenTif04.setEnabled(enabled);
    jButtonOpenTif04.setEnabled(enabled);

    enabled = jCheckBoxOpenTif05.isSelected();
    jTextFieldOpenTif05.setEnabled(enabled);
    jButtonOpenTif05.setEnabled(enabled);

    enabled = jCheckBoxOpenTif06.isSelected();
    jTextFieldOpenTif06.setEnabled(enabled);
    jButtonOpenTif06.setEnabled(enabled);

    enabled = jCheckBoxOpenTif07.isSelected();
    jTextFieldOpenTif07.setEnabled(enabled);
    jButtonOpenTif07.setEnabled(enabled);

    enabled = jCheckBoxOpenTif08.isSelected();
    jTextFieldOpenTif08.setEnabled(enabled);
    jButtonOpenTif08.setEnabled(enabled);

    enabled = jCheckBoxOpenTif09.isSelected();
    jTextFieldOpenTif09.setEnabled(enabled);
    jButtonOpenTif09.setEnabled(enabled);

    enabled = jCheckBoxOpenTif10.isSelected();
    jTextFieldOpenTif10.setEnabled(enabled);
    jButtonOpenTif10.setEnabled(enabled);

    enabled = jCheckBoxOpenTif11.isSelected();
    jTextFieldOpenTif11.setEnabled(enabled);
    jButtonOpenTif11.setEnabled(enabled);

    enabled = jCheckBoxOpenTif12.isSelected();
    jTextFieldOpenTif12.setEnabled(enabled);
    jButtonOpenTif12.setEnabled(enabled);

    enabled = jCheckBoxOpenTif13.isSelected();
    jTextFieldOpenTif13.setEnabled(enabled);
    jButtonOpenTif13.setEnabled(enabled);

    enabled = jCheckBoxOpenTif14.isSelected();
    jTextFieldOpenTif14.setEnabled(enabled);
    jButtonOpenTif14.setEnabled(enabled);
  }

  /**
   * 初期化するメソッドです。
   */
  void initialize() {

    // Syncs the rows with their checkboxes and clears isOK, so after the dialog is shown again
    // isOK is true only if OK was pressed in that showing.
    updateEnabled();
    isOK = false;
  }

  /**
   * OKボタンの場合にtrueになるメソッドです。
   * @return boolean OKボタンの場合にtrueになる
   */
  boolean isOK() {

    // The value is set only by processButtonOK, processButtonCancel and initialize; closing the
    // window any other way leaves whatever value was there before.
    return isOK;
  }

  /**
   * 参照するTIFFファイルのファイルの配列です。
   */
  String[] getOpenTif() {

    // Walks rows 00 to 14 in order and keeps a path only if its checkbox is selected and its text
    // is not empty. For example, row 00 checked with "a", row 01 unchecked with "b" and row 02
    // checked but blank give a one-element array holding "a". The order matches the on-screen
    // note, lowest priority first.
    ArrayList list = new ArrayList();
    String name;
    if (jCheckBoxOpenTif00.isSelected()) {

      name = jTextFieldOpenTif00.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif01.isSelected()) {

      name = jTextFieldOpenTif01.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif02.isSelected()) {

      name = jTextFieldOpenTif02.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif03.isSelected()) {

      name = jTextFieldOpenTif03.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif04.isSelected()) {

      name = jTextFieldOpenTif04.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif05.isSelected()) {

      name = jTextFieldOpenTif05.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif06.isSelected()) {

      name = jTextFieldOpenTif06.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif07.isSelected()) {

      name = jTextFieldOpenTif07.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif08.isSelected()) {

      name = jTextFieldOpenTif08.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif09.isSelected()) {

      name = jTextFieldOpenTif09.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif10.isSelected()) {

      name = jTextFieldOpenTif10.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif11.isSelected()) {

      name = jTextFieldOpenTif11.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif12.isSelected()) {

      name = jTextFieldOpenTif12.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif13.isSelected()) {

      name = jTextFieldOpenTif13.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    if (jCheckBoxOpenTif14.isSelected()) {

      name = jTextFieldOpenTif14.getText();
      if (name != null && name.length() > 0) list.add(name);
    }
    // The raw ArrayList of collected paths is turned into the String array by
    // StringUtil.systemArraycopy; if no row qualifies, the list passed to it is empty.
    return StringUtil.systemArraycopy(list);
  }

  /**
   * 平面直角座標系番号を求めるメソッドです。
   */
  int getCoordSystemNumber() {

    // Converts the zero-based combo index to a one-based number, so the first item gives 1. With
    // no selection, getSelectedIndex returns -1 and this returns 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * 地図情報レベルを求めるメソッドです。
   */
  int getMapLevel() {

    // Both 2500 buttons return 2500, so the caller needs isMapLevel2500Four to tell the split
    // option from the plain one.
    if (jRadioButtonMapLevel00250.isSelected()) return 250;
    if (jRadioButtonMapLevel00500.isSelected()) return 500;
    if (jRadioButtonMapLevel01000.isSelected()) return 1000;
    if (jRadioButtonMapLevel02500Four.isSelected()) return 2500;
    if (jRadioButtonMapLevel02500.isSelected()) return 2500;

    // Reached only if no button in the group is selected; the call is logged and 2500 is returned
    // so the caller still gets a level.
    ErrorLog.println("TIFFElevIntegrateToSheet0Dialog::getMapLevel unknown");
    return 2500;
  }

  /**
   * 地図情報レベルが2500の4分割かを求めるメソッドです。
   */
  boolean isMapLevel2500Four() {

    // Reads the button directly, so it is true exactly when getMapLevel returned 2500 because of
    // the split option.
    return jRadioButtonMapLevel02500Four.isSelected();
  }

  /**
   * グリッドの間隔を求めるメソッドです。
   */
  double getGridSize() {

    // Returns the spacing in metres, matching the button labels: 10cm is 0.1, 20cm is 0.2, 50cm is
    // 0.5 and 10m is 10.
    if (jRadioButtonGridSize00100.isSelected()) return 0.1;
    if (jRadioButtonGridSize00200.isSelected()) return 0.2;
    if (jRadioButtonGridSize00500.isSelected()) return 0.5;
    if (jRadioButtonGridSize01000.isSelected()) return 1;
    if (jRadioButtonGridSize02000.isSelected()) return 2;
    if (jRadioButtonGridSize05000.isSelected()) return 5;
    if (jRadioButtonGridSize10000.isSelected()) return 10;

    // With no spacing button selected the call is logged and 1 metre is returned, the same as the
    // default button.
    ErrorLog.println("TIFFElevIntegrateToSheet0Dialog::getGridSize unknown");
    return 1;
  }

  /**
   * 出力フォルダを求めるメソッドです。
   */
  String getSaveTif() {

    // Returns the field text unchanged; checkValid does not examine this field.
    return jTextFieldSaveTif.getText();
  }

  /**
   * 出力するCSVファイルを求めるメソッドです。
   */
  String getSaveCsv() {

    // Returns the typed path unchanged; an empty field gives an empty string.
    return jTextFieldSaveCsv.getText();
  }

  /**
   * フォルダがValidか調べるメソッドです。
   */
  private boolean checkValid() {

    // 参照するTIF
    if (jCheckBoxOpenTif00.isSelected()
        && !SwingUtil.checkString(getTitle(), "参照するTIFファイルのフォルダ",
        jTextFieldOpenTif00))
      return false;

    // The check covers input row 00 and only when its checkbox is selected, passing the dialog
    // title, a field label and the text field to SwingUtil.checkString; a false result makes
    // processButtonOK return and keeps the dialog open.
    return true;
  }

  /**
   * ダイアログを中心へもっていきます。
   */
  void setLocationToCenter(JFrame frame) {

    // The dialog must already have its size, usually from pack, before this is called; a zero size
    // would place its corner at the parent's center.
    final Dimension dialogSize = this.getSize();
    final Dimension parentSize = frame.getSize();
    final Dimension screenSize = this.getToolkit().getScreenSize();

    final Point parentPoint = frame.getLocation();
    // Moves the parent's top-left corner by half the size difference. Example: parent at (100, 50)
    // sized 800x600 with a 400x300 dialog moves by (200, 150) to (300, 200).
    parentPoint.translate((parentSize.width - dialogSize.width) / 2,
        (parentSize.height - dialogSize.height) / 2);

    // Clamps so the dialog stays on screen: on a 1920-wide screen a 400-wide dialog can start at x
    // 1520 at most, so a computed x of 1900 becomes 1520 and a negative x becomes 0. Zero wins
    // when the dialog is wider than the screen.
    parentPoint.x = Math.max(0, Math.min(parentPoint.x, screenSize.width
        - this.getSize().width));
    parentPoint.y = Math.max(0, Math.min(parentPoint.y, screenSize.height
        - this.getSize().height));
    this.setLocation(parentPoint.x, parentPoint.y);
  }

  /**
   * OKボタンです。
   */
  private void processButtonOK() {

    // Invalid input returns early and the dialog stays open without saving, so isOK is left
    // unchanged.
    if (!checkValid()) return;

    // Writes the current values to the default settings file before closing, so the next time this
    // dialog is built it starts from these choices.
    updateIni(false, null);
    isOK = true;
    // dispose ends the modal wait, so isOK is set true first; the caller reads it once its show
    // call returns.
    this.dispose();
  }

  /**
   * キャンセルボタンです。
   */
  private void processButtonCancel() {

    // Cancel does not save settings, so edits made in this showing are dropped from the default
    // file, though the controls still hold them until they are reloaded.
    isOK = false;
    this.dispose();
  }

  /**
   * 設定をファイルへ保存するボタンです。
   */
  private void processButtonInitSave() {

    // A null file, as when the user cancels the chooser, does nothing; otherwise the current
    // values are written to that file and the default file is left alone.
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null) updateIni(false, file);
  }

  /**
   * 設定をファイルから開くボタンです。
   */
  private void processButtonInitOpen() {

    // Loading from a chosen file uses the read path of updateIni, which also refreshes the rows'
    // enabled state; a null result leaves every control as it was.
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) updateIni(true, file);
  }
}
