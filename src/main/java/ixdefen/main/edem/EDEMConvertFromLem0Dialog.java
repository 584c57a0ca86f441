/*
 * A modal Swing dialog that gathers the settings for converting a folder of LEM files (.lem with
 * .csv) into .edem output. It takes a LEM input folder, optional sea and inland water shapefiles
 * with default elevations, an optional LAS folder, a district code, dates, a grid pitch and an
 * output folder. The constructor builds the widgets and then loads the last saved settings (or a
 * chosen settings file) into them. After the dialog closes, the caller checks isOK and reads the
 * values through the getters. OK validates the two required folders and writes all values back to
 * the default settings store before closing. Each checkbox enables or disables its own group of
 * fields through updateEnabled.
 */
package ixdefen.main.edem;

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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * The dialog only holds user input and does no conversion itself. menuName serves as the title
 * prefix, as a DialogInit key and as the label in validation messages. The isOK field is the only
 * result beyond the widgets' contents.
 */
class EDEMConvertFromLem0Dialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /** メニュー名 */
  private String menuName;
  /** 処理名 */
  private String classNameAction;
  /** メディエーター */
  private AppMediator appMediator;
  /** OK が押されたら true */
  private boolean isOK;
  /**
   * Every widget is a final field, so jbInit only arranges them and the getters read them
   * directly. The string keys used in updateIni repeat these field names.
   */
  private final JTextField jTextFieldOpenLem = new JTextField();
  private final JTextField jTextFieldSaveEdem = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOk = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final BorderLayout borderLayout1 = new BorderLayout();
  private final JButton jButtonOpenLem = new JButton();
  private final JPanel jPanelOpenLem = new JPanel();
  private final BorderLayout borderLayout3 = new BorderLayout();
  private final JButton jButtonSaveEdem = new JButton();
  private final JPanel jPanelSaveEdem = new JPanel();
  private final BorderLayout bl_jPanelSaveEdem = new BorderLayout();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JPanel jPanelMetaDataString = new JPanel();
  private final JTextField jTextFieldMetaDataString = new JTextField();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JLabel jLabelSpace3 = new JLabel("");
  private final JPanel jPanelDateString = new JPanel();
  private final JTextField jTextFieldDateString = new JTextField();
  private final JPanel jPanelOpenShpInlandWaterSurface = new JPanel();
  private final JTextField jTextFieldOpenShpInlandWaterSurface = new JTextField();
  private final JButton jButtonOpenShpInlandWaterSurface = new JButton();
  private final JCheckBox jCheckBoxOpenShpInlandWaterSurface = new JCheckBox("");
  private final JPanel jPanelElevationInLandWaterSurface = new JPanel();
  private final JTextField jTextFieldElevationInLandWaterSurface = new JTextField();
  private final JLabel jLabelSpace4 = new JLabel("");
  private final JPanel jPanelOpenLas = new JPanel();
  private final JTextField jTextFieldOpenLas = new JTextField();
  private final JCheckBox jCheckBoxOpenLas = new JCheckBox("");
  private final JButton jButtonOpenLas = new JButton();
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelOpenShpSeaLevel = new JPanel();
  private final JCheckBox jCheckBoxOpenShpSeaLevel = new JCheckBox("");
  private final JTextField jTextFieldOpenShpSeaLevel = new JTextField();
  private final JButton jButtonOpenShpSeaLevel = new JButton();
  private final JPanel jPanelElevationInSeaLevel = new JPanel();
  private final JTextField jTextFieldElevationSeaLevel = new JTextField();
  private final JPanel jPanelDateStartAndEnd = new JPanel();
  private final JTextField jTextFieldDateStart = new JTextField();
  private final JTextField jTextFieldDateEnd = new JTextField();
  private final JCheckBox jCheckBoxDateStartAndEnd = new JCheckBox("付加する");
  private final JPanel jPanelSamplingPitch = new JPanel();
  /**
   * The two radio buttons share buttonGroupSamplingPitch, so at most one of them is selected.
   * jbInit preselects the 0.2-second one.
   */
  private final JRadioButton jRadioButtonSamplingPitch002000 = new JRadioButton("水平0.2秒間隔");
  private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("水平0.04秒間隔");
  private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

  
  /**
   * A null file loads the default settings store. A non-null file loads that settings file and
   * sends messages to the app's report.
   */
  EDEMConvertFromLem0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    // jbInit must finish before updateIni runs, because updateIni writes into the widgets built
    // here. An exception is only printed, and construction then continues.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    // ダイアログのデフォルト値を設定
    updateIni(true, file);
  }


  /**
   * Builds the layout: a 16-row single-column centre panel of titled sections and spacer labels,
   * plus a south row of OK, Cancel, save-settings, open-settings and help buttons. Each
   * file-chooser button writes its chosen path into the text field beside it.
   */
  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);

    jButtonOk.setText("OK");
    jButtonOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        processButtonOk();
      }
    });

    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        processButtonCancel();
      }
    });

    // Modal, so the caller's setVisible(true) blocks until processButtonOk or processButtonCancel
    // disposes the dialog. Closing through the window frame also disposes it and leaves isOK
    // unchanged.
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setModal(true);


    jTextFieldSaveEdem.setHorizontalAlignment(SwingConstants.LEFT);

    jButtonSaveEdem.setText("選択...");
    jButtonSaveEdem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        DialogSave.selectSaveEdem(false, jTextFieldSaveEdem, appMediator.getLandFrame());
      }
    });
    jPanelSaveEdem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5mDEM、E-DEM(.edem)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveEdem.setLayout(bl_jPanelSaveEdem);

    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        processButtonInitSave();
      }
    });

    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        processButtonInitOpen();
      }
    });

    jPanelSaveEdem.add(jTextFieldSaveEdem, BorderLayout.CENTER);
    jPanelSaveEdem.add(jButtonSaveEdem, BorderLayout.EAST);
    // Exactly 16 components are added below: eleven sections, four spacer labels and the output
    // panel. Adding a 17th without raising the count would make GridLayout compute (17+15)/16 = 2
    // columns and split the form.
    jPanelCenter.setLayout(new GridLayout(16, 1, 0, 0));
 
    jButtonOpenLem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
      }
    });

    jButtonOpenLem.setText("選択...");
    jTextFieldOpenLem.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenLem.setBorder(new TitledBorder(null, "LEMファイル(.lemと.csv)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelOpenLem.setLayout(borderLayout3);
    jPanelOpenLem.add(jTextFieldOpenLem, java.awt.BorderLayout.CENTER);
    jPanelOpenLem.add(jButtonOpenLem, java.awt.BorderLayout.EAST);
    // Rows appear in the order of these add calls, not in the order the fields are declared. Here
    // the LEM input is row 1, followed by a spacer.
    jPanelCenter.add(jPanelOpenLem);
    jPanelCenter.add(jLabelSpace0);

    jPanelOpenShpSeaLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenShpSeaLevel);
    jPanelOpenShpSeaLevel.setLayout(new BorderLayout());
    jCheckBoxOpenShpSeaLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        updateEnabled();
      }
    });
    // In each optional file section the checkbox sits at WEST, the path at CENTER and the chooser
    // button at EAST. The checkbox drives updateEnabled for that section.
    jPanelOpenShpSeaLevel.add(jCheckBoxOpenShpSeaLevel, BorderLayout.WEST);
    jTextFieldOpenShpSeaLevel.setHorizontalAlignment(jTextFieldOpenLem.LEFT);
    jPanelOpenShpSeaLevel.add(jTextFieldOpenShpSeaLevel, BorderLayout.CENTER);
    jButtonOpenShpSeaLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenShp(true, jTextFieldOpenShpSeaLevel, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenShpSeaLevel.setText("選択...");
    jPanelOpenShpSeaLevel.add(jButtonOpenShpSeaLevel, BorderLayout.EAST);

    jPanelElevationInSeaLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "海水面のデフォルトの標高値（メートル）シェープが二次元の場合", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelElevationInSeaLevel);
    // A three-column grid with one component makes the elevation field take a third of the panel
    // width instead of stretching across it. The metadata, date and date-range panels use the same
    // layout.
    jPanelElevationInSeaLevel.setLayout(new GridLayout(0, 3, 0, 0));
    jTextFieldElevationSeaLevel.setText("0.0");
    jTextFieldElevationSeaLevel.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldElevationSeaLevel.setColumns(10);
    jPanelElevationInSeaLevel.add(jTextFieldElevationSeaLevel);
    jPanelCenter.add(jLabelSpace1);

    jPanelOpenShpInlandWaterSurface.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenShpInlandWaterSurface);
    jPanelOpenShpInlandWaterSurface.setLayout(new BorderLayout());
    jTextFieldOpenShpInlandWaterSurface.setHorizontalAlignment(jTextFieldOpenLem.LEFT);
    jPanelOpenShpInlandWaterSurface.add(jTextFieldOpenShpInlandWaterSurface, BorderLayout.CENTER);
    jButtonOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenShp(true, jTextFieldOpenShpInlandWaterSurface, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenShpInlandWaterSurface.setText("選択...");
    jPanelOpenShpInlandWaterSurface.add(jButtonOpenShpInlandWaterSurface, BorderLayout.EAST);
    jCheckBoxOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        updateEnabled();
      }
    });
    jPanelOpenShpInlandWaterSurface.add(jCheckBoxOpenShpInlandWaterSurface, BorderLayout.WEST);

    jPanelElevationInLandWaterSurface.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "内水面のデフォルトの標高値（メートル）シェープが二次元の場合", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelElevationInLandWaterSurface);
    jPanelElevationInLandWaterSurface.setLayout(new GridLayout(0, 3, 0, 0));
    jTextFieldElevationInLandWaterSurface.setText("0.0");
    jTextFieldElevationInLandWaterSurface.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldElevationInLandWaterSurface.setColumns(10);
    jPanelElevationInLandWaterSurface.add(jTextFieldElevationInLandWaterSurface);
    jPanelCenter.add(jLabelSpace2);

    jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力フォルダ、三次メッシュ単位のグラウンドデータのLAS、「精度」の判定用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenLas);
    jPanelOpenLas.setLayout(new BorderLayout());
    jTextFieldOpenLas.setHorizontalAlignment(jTextFieldOpenLem.LEFT);
    jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
    jCheckBoxOpenLas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        updateEnabled();
      }
    });
    jPanelOpenLas.add(jCheckBoxOpenLas, BorderLayout.WEST);

    jButtonOpenLas.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenLas.setText("選択...");

    jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
    jPanelCenter.add(jLabelSpace3);
    jPanelMetaDataString.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地区コード（メタデータＩＤ等）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelMetaDataString);
    jPanelMetaDataString.setLayout(new GridLayout(0, 3, 0, 0));
    jTextFieldMetaDataString.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldMetaDataString.setText("123456");
    jTextFieldMetaDataString.setColumns(10);
    jPanelMetaDataString.add(jTextFieldMetaDataString);

    // The checkbox, start field and end field fill the three columns of this row. Both dates are
    // enabled only while the checkbox is selected.
    jPanelDateStartAndEnd.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "レーザ計測開始日、レーザ計測終了日　yyyymmdd方式　例「20240508」 ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelDateStartAndEnd);
    jPanelDateStartAndEnd.setLayout(new GridLayout(0, 3, 0, 0));
    jCheckBoxDateStartAndEnd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        updateEnabled();
      }
    });
    jPanelDateStartAndEnd.add(jCheckBoxDateStartAndEnd);
    jTextFieldDateStart.setText("20240508");
    jTextFieldDateStart.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldDateStart.setColumns(10);
    jPanelDateStartAndEnd.add(jTextFieldDateStart);
    jTextFieldDateEnd.setText("20240508");
    jTextFieldDateEnd.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldDateEnd.setColumns(10);
    jPanelDateStartAndEnd.add(jTextFieldDateEnd);

    jPanelDateString.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "日付、例「20220531」 .edemのファイル名にセット", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelDateString);
    jPanelDateString.setLayout(new GridLayout(0, 3, 0, 0));
    jTextFieldDateString.setText("20220531");
    jTextFieldDateString.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldDateString.setColumns(10);
    jPanelDateString.add(jTextFieldDateString);
    jPanelCenter.add(jLabelSpace4);
    jPanelSamplingPitch.setBorder(new TitledBorder(null, "グリッドの取得間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelSamplingPitch);
    jPanelSamplingPitch.setLayout(new GridLayout(0, 2, 0, 0));
    // Adding both buttons to one group makes selecting one clear the other. The report still
    // prints both flags, one true and one false.
    buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002000);
    jRadioButtonSamplingPitch002000.setSelected(true);
    jPanelSamplingPitch.add(jRadioButtonSamplingPitch002000);
    buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000400);
    jPanelSamplingPitch.add(jRadioButtonSamplingPitch000400);
    // The output folder is the 16th and last grid row.
    jPanelCenter.add(jPanelSaveEdem);
    jPanelSouth.add(jButtonOk, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);


    // The form fills the centre of the content pane, and the button row sits below it.
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    // The help key is a literal string, so renaming this class does not change which help page
    // opens.
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("EDEMConvertFromLem0Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);

  }


  /**
   * ダイアログのデフォルト値を設定
   */
  void updateIni(boolean load, File file) {
    // Shared by load and save, with the load flag choosing the direction. With load true the store
    // is read first, from the default location when file is null. With load false it is written
    // last.
    DialogInit init = new DialogInit(menuName, classNameAction);
    if (load) {
      if (file == null) {
        init.readFile();
      } else {
        init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    // The same key list is used for both directions, which keeps load and save in step. A new
    // input widget must get a line here, or its value is neither restored nor saved.
    init.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", load);
    init.updateIni(jCheckBoxOpenShpSeaLevel, "jCheckBoxOpenShpSeaLevel", load);
    init.updateIni(jTextFieldOpenShpSeaLevel, "jTextFieldOpenShpSeaLevel", load);
    init.updateIni(jTextFieldElevationSeaLevel, "jTextFieldElevationSeaLevel", load);
    init.updateIni(jCheckBoxOpenShpInlandWaterSurface, "jCheckBoxOpenShpInlandWaterSurface", load);
    init.updateIni(jTextFieldOpenShpInlandWaterSurface, "jTextFieldOpenShpInlandWaterSurface", load);
    init.updateIni(jTextFieldElevationInLandWaterSurface, "jTextFieldElevationInLandWaterSurface", load);
    init.updateIni(jCheckBoxOpenLas, "jCheckBoxOpenLas", load);
    init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
    init.updateIni(jTextFieldMetaDataString, "jTextFieldMetaDataString", load);
    init.updateIni(jCheckBoxDateStartAndEnd, "jCheckBoxDateStartAndEnd", load);
    init.updateIni(jTextFieldDateStart, "jTextFieldDateStart", load);
    init.updateIni(jTextFieldDateEnd, "jTextFieldDateEnd", load);
    init.updateIni(jTextFieldDateString, "jTextFieldDateString", load);
    init.updateIni(jRadioButtonSamplingPitch002000, "jRadioButtonSamplingPitch002000", load);
    init.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", load);
    init.updateIni(jTextFieldSaveEdem, "jTextFieldSaveEdem", load);

    // Saving also goes to the default store when file is null, which is how processButtonOk
    // remembers the last used values. A non-null file writes a settings file chosen by the user.
    if (!load) {
      if (file == null) {
        init.saveFile();
      } else {
        init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // After loading, the enabled state of each dependent field is refreshed from the checkbox
      // values just restored, because the action listeners only react to clicks.
      updateEnabled();
    }
  }
  /** ボタンの使用可不可を更新 */
  private void updateEnabled() {
    // Each checkbox enables or disables its own group of fields. Sea level controls path, chooser
    // and elevation, inland water does the same, LAS controls path and chooser, and the date
    // checkbox controls both dates. A disabled field keeps its text.
    boolean selected = jCheckBoxOpenShpSeaLevel.isSelected();
    jTextFieldOpenShpSeaLevel.setEnabled(selected);
    jButtonOpenShpSeaLevel.setEnabled(selected);
    jTextFieldElevationSeaLevel.setEnabled(selected);

    selected = jCheckBoxOpenShpInlandWaterSurface.isSelected();
    jTextFieldOpenShpInlandWaterSurface.setEnabled(selected);
    jButtonOpenShpInlandWaterSurface.setEnabled(selected);
    jTextFieldElevationInLandWaterSurface.setEnabled(selected);

    selected = jCheckBoxOpenLas.isSelected();
    jTextFieldOpenLas.setEnabled(selected);
    jButtonOpenLas.setEnabled(selected);

    selected = jCheckBoxDateStartAndEnd.isSelected();
    jTextFieldDateStart.setEnabled(selected);
    jTextFieldDateEnd.setEnabled(selected);
  }
  /**
   * 入力画面表示内容をレポート表示用に出力
   * @param reportable ［IN］出力機能を実行するレポータオブジェクト
   */
  void reportDialog(Reportable reportable) {
    // Writes the current inputs as REPORT lines. The sea and inland shapefile paths and elevations
    // appear only when their checkbox is selected.
    reportable.report(Reportable.REPORT, " LEMファイル(.lemと.csv)入力フォルダ = " + jTextFieldOpenLem.getText());
    if (jCheckBoxOpenShpSeaLevel.isSelected()) {
      reportable.report(Reportable.REPORT, " 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = " + jTextFieldOpenShpSeaLevel.getText());
      reportable.report(Reportable.REPORT, " 海水面のデフォルトの標高値（メートル）シェープが二次元の場合 = " + jTextFieldElevationSeaLevel.getText());
    }
    if (jCheckBoxOpenShpInlandWaterSurface.isSelected()) {
      reportable.report(Reportable.REPORT, " 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = " + jTextFieldOpenShpInlandWaterSurface.getText());
      reportable.report(Reportable.REPORT, " 内水面のデフォルトの標高値（メートル）シェープが二次元の場合 = " + jTextFieldElevationInLandWaterSurface.getText());
    }
    reportable.report(Reportable.REPORT, " 地区コード（メタデータＩＤ等） = " + jTextFieldMetaDataString.getText());
    reportable.report(Reportable.REPORT, " 日付 = " + jTextFieldDateString.getText());

    // The date-range flag is always reported. The two dates follow only when it is true, for
    // example "= true" then the start and end texts.
    boolean isDateStartAndEnd = jCheckBoxDateStartAndEnd.isSelected();
    reportable.report(Reportable.REPORT, " レーザ計測開始日、レーザ計測終了日　付加する = " + isDateStartAndEnd);
    if (isDateStartAndEnd) {
      reportable.report(Reportable.REPORT, " レーザ計測開始日 = " + jTextFieldDateStart.getText());
      reportable.report(Reportable.REPORT, " レーザ計測終了日 = " + jTextFieldDateEnd.getText());
    }
    // Both radio flags are printed, so exactly one line normally reads true.
    reportable.report(Reportable.REPORT, " グリッドの取得間隔 水平0.2秒間隔 = " + jRadioButtonSamplingPitch002000.isSelected());
    reportable.report(Reportable.REPORT, " グリッドの取得間隔 水平0.04秒間隔 = " + jRadioButtonSamplingPitch000400.isSelected());
    reportable.report(Reportable.REPORT, " 5mDEM、E-DEM(.edem)出力フォルダ = " + jTextFieldSaveEdem.getText());
  }
  /**
   * ダイアログを初期化
   */
  void initialize() {
    // Call this before showing the dialog again. It clears a previous OK result so a later window
    // close is not read as OK, and it resyncs the enabled fields.
    updateEnabled();
    isOK = false;
  }
  /**
   * 入力値が適正かチェック
   */
  private boolean checkValid(){
    // Only the LEM input folder and the .edem output folder are checked. The first failing check
    // returns false, and the OK handler then leaves the dialog open. Optional paths, elevations
    // and dates are not checked here.
    if (!SwingUtil.checkString(menuName, "lem入力フォルダ", jTextFieldOpenLem)) return false;
    if (!SwingUtil.checkString(menuName, "edem出力フォルダ", jTextFieldSaveEdem)) return false;
    return true;
  }
  /**
   * OK が押されたかチェック
   */
  boolean isOK() {
    // True only after OK passed validation. Cancel and initialize reset it to false.
    return isOK;
  }

  /**
   * LEM入力フォルダ
   */
  String getOpenLem() {
    return jTextFieldOpenLem.getText();
  }

  /**
   * 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープを使用するか
   */
  boolean isOpenShpSeaLevel() {
    // The getters return field contents whatever the checkboxes say. Callers should test this flag
    // before using getOpenShpSeaLevel or getElevationSeaLevel, and likewise for the inland water,
    // LAS and date-range groups.
    return jCheckBoxOpenShpSeaLevel.isSelected();
  }

  /**
   * 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ
   */
  String getOpenShpSeaLevel() {
    return jTextFieldOpenShpSeaLevel.getText();
  }

  /**
   * 海水面のデフォルトの標高値（メートル）シェープが二次元の場合
   */
  double getElevationSeaLevel() {
    // The text is converted by StringUtil.parseDouble. The field starts at "0.0" unless loaded
    // settings replace it.
    return StringUtil.parseDouble(jTextFieldElevationSeaLevel.getText());
  }

  /**
   * 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープを使用するか
   */
  boolean isOpenShpInlandWaterSurface() {
    return jCheckBoxOpenShpInlandWaterSurface.isSelected();
  }

  /**
   * 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ
   */
  String getOpenShpInlandWaterSurface() {
    return jTextFieldOpenShpInlandWaterSurface.getText();
  }

  /**
   * 内水面のデフォルトの標高値（メートル）シェープが二次元の場合
   */
  double getElevationInLandWaterSurface() {
    return StringUtil.parseDouble(jTextFieldElevationInLandWaterSurface.getText());
  }

  /**
   * LASファイル(.las)入力フォルダを使用するか
   */
  boolean isOpenLas() {
    return jCheckBoxOpenLas.isSelected();
  }

  /**
   * LASファイル(.las)入力フォルダ
   */
  String getOpenLas() {
    return jTextFieldOpenLas.getText();
  }

  /**
   * 地区コード（メタデータＩＤ等）
   */
  String getMetaDataString() {
    return jTextFieldMetaDataString.getText();
  }

  /**
   * レーザ計測開始日、レーザ計測終了日　付加するか
   */
  boolean isDateStartAndEnd() {
    return jCheckBoxDateStartAndEnd.isSelected();
  }

  /**
   * レーザ計測開始日
   */
  String getDateStart() {
    // A null text is returned as an empty string, so callers can concatenate the result without a
    // null check. getDateEnd does the same.
    String dateStart = jTextFieldDateStart.getText();
    if (dateStart == null) {
      return "";
    } else {
      return dateStart;
    }
  }

  /**
   * レーザ計測終了日
   */
  String getDateEnd() {
    String dateEnd = jTextFieldDateEnd.getText();
    if (dateEnd == null) {
      return "";
    } else {
      return dateEnd;
    }
  }

  /**
   * 日付
   */
  String getDateString() {
    return jTextFieldDateString.getText();
  }

  /**
   * 取得間隔0.2秒を選択したかどうか
   */
  boolean isSamplingPitch002000() {
    // Reads the radio button directly. Because of the button group, at most one of this and
    // isSamplingPitch000400 is true.
    return jRadioButtonSamplingPitch002000.isSelected();
  }
 
  /**
   * 取得間隔0.04秒を選択したかどうか
   */
  boolean isSamplingPitch000400() {
    return jRadioButtonSamplingPitch000400.isSelected();
  }

  /**
   * edem出力フォルダ
   */
  String getSaveEdem() {
    return jTextFieldSaveEdem.getText();
  }

  /**
   * ダイアログの開始位置を フレームの中央にする
   */
  void setLocationToCenter(JFrame frame) {
    // Centres the dialog over the frame and then keeps it on screen. It uses the current sizes, so
    // call it after the dialog has been sized.
    Dimension dialogSize = this.getSize();
    Dimension frmSize    = frame.getSize();
    Dimension screanSize = this.getToolkit().getScreenSize();
    Point loc = frame.getLocation();
    // Example: a frame at (100,50) of size 800x600 and a dialog of 400x300 give an offset of
    // (200,150), so the dialog goes to (300,200).
    loc.translate((frmSize.width - dialogSize.width) / 2, (frmSize.height - dialogSize.height) / 2);

    // The position is limited so the dialog's right and bottom edges stay within the screen, and
    // its left and top edges are never below 0. On a 1920-wide screen a 400-wide dialog gets x at
    // most 1520. A dialog wider than the screen gets x = 0.
    loc.x = Math.max(0, Math.min(loc.x, screanSize.width  - this.getSize().width));
    loc.y = Math.max(0, Math.min(loc.y, screanSize.height - this.getSize().height));

    this.setLocation(loc.x, loc.y);
  }
  


  /** OKボタン処理 */
  private void processButtonOk() {
    // Invalid input leaves the dialog open with isOK unchanged, and no settings are saved.
    if (!checkValid()) return;
    // Saving happens before dispose, so the next time this dialog is constructed with a null file
    // it starts from these values.
    updateIni(false, null);

    isOK = true;
    // dispose ends the modal wait in the caller. The widgets still hold their values, so the
    // getters work afterwards.
    this.dispose();
  }
  /** キャンセルボタン処理 */
  private void processButtonCancel() {
    // Cancel does not save settings, so edits made in this session are dropped from the default
    // store.
    isOK = false;
    this.dispose();
  }
  /** 設定を保存 */
  private void processButtonInitSave() {
    // A null file from the chooser (for example, when the user cancels) means nothing is written.
    // Otherwise the current values go to the chosen file, and the dialog stays open.
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null) updateIni(false, file);
  }
  /** 設定を開く */
  private void processButtonInitOpen() {
    // Loading a chosen file replaces the widget values and refreshes the enabled states through
    // updateIni. A null file leaves everything unchanged.
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) updateIni(true, file);
  }
}
