/*
 * Builds a modal settings dialog that collects an input text file or folder, the coordinate
 * columns and optional conversion, range-limiting SHP or DXF inputs, a sampling pitch, and output
 * paths for missing-range and observed-range results in SHP, DXF, CSV and KML form, then hands
 * these to its caller through package-private getters. The constructor lays out every component in
 * jbInit, fills the combo boxes, and then loads stored settings through updateIni. updateIni walks
 * one fixed list of components, and its load flag decides whether that list is read from or
 * written to a settings file. OK runs checkValid, saves the settings, sets isOK and disposes the
 * dialog, while Cancel only clears isOK and disposes. Because the dialog is modal, the caller's
 * setVisible(true) returns after either button, and only then are isOK and the getters meaningful.
 */
package ixdefen.main.txt;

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

/**
 * テキストファイルから欠測範囲・観測範囲を出力する設定ダイアログ
 */
class TXTToMissingData0Dialog extends JDialog {

  private static final long serialVersionUID = 1L;
  
  /**
   * メニュー名など
   */
  private String menuName;

  /**
   * Handed together with menuName to the DialogInit that updateIni creates on each call.
   */
  private String classNameAction;

  /**
   * キャンセルボタンの押下により、ダイアログが表示されてからOKボタンが押されたか
   * ダイアログが表示される前にtrue or false
   */
  private boolean isOK;

  /**
   * Supplies the parent frame for every file chooser, the report object used when settings are
   * read from or written to a chosen file, and the warning dialog shown by checkValid.
   */
  private AppMediator appMediator;

  /**
   * 平面直角座標系番号のコンボボックス
   */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  
  /**
   * 直角座標Xの列のコンボボックス
   */
  private final JComboBox jComboBoxCoordXYX = new JComboBox();
  
  /**
   * 直角座標Yの列のコンボボックス
   */
  private final JComboBox jComboBoxCoordXYY = new JComboBox();
  
  /**
   * 直角座標Zの列のコンボボックス
   */
  private final JComboBox jComboBoxCoordXYZ = new JComboBox();
  
  /**
   * 入力テキストファイルを指定するテキストフィールド
   */
  private final JTextField jTextFieldOpenTxt = new JTextField();

  /**
   * OK キャンセル ボタン、初期設定保存ボタンを配置するパネル
   */
  private final JPanel jPanelSouth = new JPanel();

  /**
   * OKボタン
   */
  private final JButton jButtonOK = new JButton();

  /**
   * キャンセルボタン
   */
  private final JButton jButtonCancel = new JButton();

  /**
   * 選択ボタン
   */
  private final JButton jButtonOpenTxt = new JButton();

  /**
   * 入力テキストファイルとテキストフィールドを収めるパネル
   */
  private final JPanel jPanelOpenTxt = new JPanel();

  /**
   * Left column of the centre area, a 14-row grid that holds the input-side settings: file or
   * folder mode, input text, coordinate conversion, columns, range inputs and sampling pitch.
   */
  private final JPanel jPanelCenterWest = new JPanel();

  /**
   * 欠測範囲のシェープファイル（出力ファイル）を収めるパネル
   */
  private final JPanel jPanelSaveShpMissingAll = new JPanel();

  /**
   * 欠測範囲のシェープファイル（出力ファイル）を指定するテキストフィールド
   */
  private final JTextField jTextFieldSaveShpMissingAll = new JTextField();

  /**
   * Layout of the whole-LAS missing-range SHP panel, with the text field in the centre and its
   * chooser button on the east.
   */
  private final BorderLayout bl_jPanelSaveShpMissingAll = new BorderLayout();

  /**
   * Opens a save chooser in file mode for the whole-LAS missing-range shapefile.
   */
  private final JButton jButtonSaveShpMissingAll = new JButton();

  /**
   * Writes the current settings to a settings file that the user chooses.
   */
  private final JButton jButtonInitSave = new JButton();

  /**
   * Loads settings from a settings file that the user chooses and applies them to the components.
   */
  private final JButton jButtonInitOpen = new JButton();

  /**
   * Layout of the input text panel, with the field in the centre and the chooser button on the
   * east.
   */
  private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();

  /**
   * Its state is read through isTransformBlToXy, and toggling it calls updateEnabled.
   */
  private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox(
      "緯度経度から平面直角座標に変換する");

  /**
   * Holds the two radio buttons that decide whether the input text chooser picks a single file or
   * a folder.
   */
  private final JPanel jPanelFileOrFolder = new JPanel();

  /**
   * ファイルを指定
   */
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
      "ファイルを指定");
  
  /**
   * フォルダを指定
   */
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
      "フォルダを指定");

  /**
   * Opens the help entry keyed by this dialog's class name.
   */
  private final JButton jButtonHelp = new JButton();

  /**
   * サンプリングピッチの選択パネル
   */
  private final JPanel jPanelSamplingPitch = new JPanel();

  /**
   * サンプリングピッチ１ｍ
   */
  private final JRadioButton jRadioBottonSamplingPitch00100 = new JRadioButton("1m");

  /**
   * サンプリングピッチ２ｍ
   */
  private final JRadioButton jRadioBottonSamplingPitch00200 = new JRadioButton("2m");

  /**
   * サンプリングピッチ５ｍ
   */
  private final JRadioButton jRadioBottonSamplingPitch00500 = new JRadioButton("5m");

  /**
   * サンプリングピッチ１０ｃｍ
   */
  private final JRadioButton jRadioBottonSamplingPitch00010 = new JRadioButton("10cm");

  /**
   * Makes file mode and folder mode mutually exclusive, so isFileOrFolderFile alone tells which
   * mode is active.
   */
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  
  /**
   * Groups the six pitch buttons so that at most one is selected, which is the case
   * getSamplingPitch tests in order.
   */
  private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();


  /**
   * 観測範囲のシェープファイル（出力ファイル）を収めるパネル
   */
  private final JPanel jPanelSaveShpOutlineAll = new JPanel();

  /**
   * 観測範囲のシェープファイル（出力ファイル）を指定するテキストフィールド
   */
  private final JTextField jTextFieldSaveShpOutlineAll = new JTextField();

  /**
   * Opens a save chooser in file mode for the whole-LAS observed-range shapefile.
   */
  private final JButton jButtonSaveShpOutlineAll = new JButton();

  /**
   * Panel for the observed-range KML or KMZ output path.
   */
  private final JPanel jPanelSaveKmlOutline = new JPanel();

  /**
   * Holds the observed-range KML or KMZ output path returned by getSaveKmlOutline.
   */
  private final JTextField jTextFieldSaveKmlOutline = new JTextField();

  /**
   * Opens a KML save chooser that fills jTextFieldSaveKmlOutline.
   */
  private final JButton jButtonSaveKmlOutline = new JButton();
  
  /**
   * サンプリングピッチ５０ｃｍ
   */
  private final JRadioButton jRadioBottonSamplingPitch00050 = new JRadioButton("50cm");

  /**
   * サンプリングピッチ２０cm
   */
  private final JRadioButton jRadioBottonSamplingPitch00020 = new JRadioButton("20cm");

  /**
   * Panel for the per-LAS-file missing-range shapefile output folder.
   */
  private final JPanel jPanelSaveShpMissingOne = new JPanel();
  
  /**
   * Holds the per-file missing-range output folder, which checkValid compares against the per-file
   * observed-range folder.
   */
  private final JTextField jTextFieldSaveShpMissingOne = new JTextField();

  /**
   * Opens a save chooser in folder mode, because false is passed, for the per-file missing-range
   * shapefiles.
   */
  private final JButton jButtonSaveShpMissingOne = new JButton();

  /**
   * Panel for the per-LAS-file observed-range shapefile output folder.
   */
  private final JPanel jPanelSaveShpOutlineOne = new JPanel();

  /**
   * Holds the per-file observed-range output folder that checkValid compares with
   * jTextFieldSaveShpMissingOne.
   */
  private final JTextField jTextFieldSaveShpOutlineOne = new JTextField();

  /**
   * Opens a save chooser in folder mode for the per-file observed-range shapefiles.
   */
  private final JButton jButtonSaveShpOutlineOne = new JButton();

  /**
   * Titled panel that holds the latitude-longitude to plane-rectangular conversion checkbox.
   */
  private final JPanel jPanelTransformBlToXy = new JPanel();

  /**
   * Titled panel that holds the plane rectangular coordinate system number combo.
   */
  private final JPanel jPanelCoordSystemNumber = new JPanel();

  /**
   * Panel for the range-limiting DXF input file.
   */
  private final JPanel jPanelOpenDxf = new JPanel();

  /**
   * Holds the DXF input path returned by getOpenDxf.
   */
  private final JTextField jTextFieldOpenDxf = new JTextField();

  /**
   * Opens a file chooser for the DXF input.
   */
  private final JButton jButtonOpenDxf = new JButton();

  /**
   * Empty label that fills one grid row of the left column as a visual gap before the range input
   * panels.
   */
  private final JLabel jLabelSpace2 = new JLabel("");
  
  /**
   * Empty label that fills one grid row of the left column as a gap before the sampling pitch
   * panel.
   */
  private final JLabel jLabelSpace3 = new JLabel("");

  /**
   * コンストラクター
   * @param menuName メニュー名など
   */
  TXTToMissingData0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
    // The title marks the dialog as usable from multi-menu batch processing, and the menu name is
    // also reused as the title of warnings and choosers.
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    try {
      // Builds and wires all components; the fields it uses are declared in several places in the
      // class, but Java runs every field initializer before the constructor body, so all of them
      // already exist here.
      jbInit();
      
    } catch (Exception e) {
      // A layout failure is only printed, and construction continues with whatever components were
      // already added.
      e.printStackTrace();
    }
    // The combo boxes must be filled before updateIni loads stored selections, because a stored
    // index can only be selected once matching items exist.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    initComboBox();
    // A null file makes updateIni read the default settings file, while a non-null file reads that
    // specific file instead.
    updateIni(true, file);
  }

  // コンポーネントの初期化
  private void jbInit() throws Exception {

    jButtonOK.setText("OK");
    // Each button forwards to a private process method, so the button behaviour lives in
    // processOk, processCancel, processInitSave and processInitOpen.
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processOk();
      }
    });

    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processCancel();
      }
    });

    // Modal, so setVisible(true) blocks the caller until processOk or processCancel disposes the
    // dialog.
    setModal(true);

    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
      }
    });

    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
      }
    });

    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);

    jButtonHelp.addActionListener(new ActionListener() {
      
      public void actionPerformed(ActionEvent evt) {
        // The help topic is looked up by this string, so it has to stay in step with the help
        // content's key.
        DialogHelp.processHelp("TXTToMissingData0Dialog");
      }
    });
    
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);

    // The centre area is a BorderLayout whose WEST slot holds the input column and whose CENTER
    // slot holds the output column.
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.setLayout(new BorderLayout(0, 0));
    
    jPanelCenter.add(jPanelCenterWest,BorderLayout. WEST);
    // Fourteen fixed rows with one column. Twelve components are added here, so the last two rows
    // stay empty, while the right column fills all 14 of its rows, which keeps both columns' rows
    // at the same height.
    jPanelCenterWest.setLayout(new GridLayout(14, 1, 0, 0));

    jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenterWest.add(jPanelFileOrFolder);
    // Zero rows with two columns places the file and folder buttons side by side on a single row.
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    // File mode is the default until updateIni loads a stored choice.
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    
    // テキストフィールド
    jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);

    // テキストフィールドのボタン押下
    jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The radio state is read at click time, so switching to folder mode before pressing the
        // button makes the chooser select a folder into the same text field.
        DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTxt.setText("選択...");

    jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(
        EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
        "テキストファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null,
        new Color(0, 0, 0)));

    jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
    jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
    jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);

    jPanelCenterWest.add(jPanelOpenTxt);
    
    // Spacer row between the input file panel and the coordinate conversion panel.
    jPanelCenterWest.add(jLabelSpace0);

    jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {
      
      public void actionPerformed(ActionEvent evt) {
        // Conversion-dependent enabling is routed through updateEnabled, which is also called
        // after settings are loaded.
        updateEnabled();
      }
    });
  
    jPanelCenterWest.add(jPanelTransformBlToXy);
    
    TitledBorder titlebTransformBl = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "座標変換", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
    jPanelTransformBlToXy.setBorder(titlebTransformBl);
    // One row with any number of columns, so the single checkbox fills the panel.
    jPanelTransformBlToXy.setLayout(new GridLayout(1, 0, 0, 0));
    
    jPanelTransformBlToXy.add(jCheckBoxTransformBlToXy);
    
    // Uses the look-and-feel's default titled-border frame rather than an explicit etched border.
    TitledBorder titlebCoordSystemNumber = new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
    jPanelCoordSystemNumber.setBorder(titlebCoordSystemNumber);
    jPanelCenterWest.add(jPanelCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
    
    // Spacer row before the coordinate column selectors.
    jPanelCenterWest.add(jLabelSpace1);
    
    jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING,
        TitledBorder.TOP, null, null));
    jPanelCenterWest.add(jPanelCoordXYMain);
    // Zero rows and six columns lay out the three label and combo pairs, X, Y and elevation, on
    // one row.
    GridLayout gridLayout = new GridLayout();
    gridLayout.setColumns(6);
    gridLayout.setRows(0);
    jPanelCoordXYMain.setLayout(gridLayout);

    jLabelCoordXYX.setText("X(測量座標)");
    jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelCoordXYMain.add(jLabelCoordXYX);

    jPanelCoordXYMain.add(jComboBoxCoordXYX);

    jLabelCoordXYY.setText("Y(測量座標)");
    jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelCoordXYMain.add(jLabelCoordXYY);

    jPanelCoordXYMain.add(jComboBoxCoordXYY);

    // The elevation combo's selected index is returned by getColumnIndexMathZ.
    jLabelCoordXYZ.setText("標高値(m)　");
    jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelCoordXYMain.add(jLabelCoordXYZ);

    jPanelCoordXYMain.add(jComboBoxCoordXYZ);

    // Spacer row before the range-limiting inputs.
    jPanelCenterWest.add(jLabelSpace2);
    
    jPaneOpenShp.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"),
        "範囲指定シェープファイル（入力ファイル）", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenterWest.add(jPaneOpenShp);
    jPaneOpenShp.setLayout(new BorderLayout(0, 0));
    
    // テキストフィールド
    jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
    jPaneOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);

    jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // true asks DialogOpen for a single file; the chosen path lands in jTextFieldOpenShp.
        DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenShp.setText("選択...");
    jPaneOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

    jPanelOpenDxf.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"),
        "範囲指定DXFファイル（入力ファイル）", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenterWest.add(jPanelOpenDxf);
    jPanelOpenDxf.setLayout(new BorderLayout(0, 0));

    // テキストフィールド
    jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
    // With no constraint given, BorderLayout places the field in the CENTER slot, the same slot
    // the other panels name explicitly.
    jPanelOpenDxf.add(jTextFieldOpenDxf);
    
    jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same pattern as the shapefile input, but for a DXF range file.
        DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenDxf.setText("選択...");
    jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
    
    jPanelCenterWest.add(jLabelSpace3);

    // サンプリングピッチ
    jPanelSamplingPitch.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "サンプリングピッチ",
        TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenterWest.add(jPanelSamplingPitch);
    // Zero rows and six columns put all six pitch buttons on one row, ordered from 10cm up to 5m.
    jPanelSamplingPitch.setLayout(new GridLayout(0, 6, 0, 0));
    
    buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00010);
    jPanelSamplingPitch.add(jRadioBottonSamplingPitch00010);
    buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00020);
    jPanelSamplingPitch.add(jRadioBottonSamplingPitch00020);
    buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00050);
    // 50cm is the default pitch until stored settings are loaded.
    jRadioBottonSamplingPitch00050.setSelected(true);
    jPanelSamplingPitch.add(jRadioBottonSamplingPitch00050);
    buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00100);
    jPanelSamplingPitch.add(jRadioBottonSamplingPitch00100);
    buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00200);
    jPanelSamplingPitch.add(jRadioBottonSamplingPitch00200);
    buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00500);
    jPanelSamplingPitch.add(jRadioBottonSamplingPitch00500);

    // 右
    jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
    // Zero columns with 14 rows; exactly 14 components are added below (twelve output panels and
    // three spacer labels, minus one), so the output column fills its grid completely.
    jPanelCenterCenter.setLayout(new GridLayout(14, 0, 0, 0));

    // Output column order is SHP per-file missing, SHP whole missing, SHP per-file observed, SHP
    // whole observed, spacer, four DXF panels in the same order, spacer, CSV, spacer, and two KML
    // panels.
    jPanelCenterCenter.add(jPanelSaveShpMissingOne);
    
    TitledBorder titledSaveShpMissingOne = new TitledBorder(UIManager.getBorder("TitledBorder.border"), "欠測範囲のシェープファイル（出力フォルダ）LASファイル別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
    jPanelSaveShpMissingOne.setBorder(titledSaveShpMissingOne);
    jPanelSaveShpMissingOne.setLayout(new BorderLayout());

    // テキストフィールド
    jTextFieldSaveShpMissingOne.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShpMissingOne.add(jTextFieldSaveShpMissingOne, BorderLayout.CENTER);

    // テキストフィールドのボタン押下
    jButtonSaveShpMissingOne.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // false is passed for the per-LAS-file outputs, whose titles ask for a folder, while the
        // whole-LAS outputs pass true and ask for a file.
        DialogSave.selectSaveShp(false, jTextFieldSaveShpMissingOne, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveShpMissingOne.setText("選択...");
    jPanelSaveShpMissingOne.add(jButtonSaveShpMissingOne, BorderLayout.EAST);


    jPanelCenterCenter.add(jPanelSaveShpMissingAll);

    TitledBorder titledSaveShpMissingAll = new TitledBorder(UIManager.getBorder("TitledBorder.border"), "欠測範囲のシェープファイル（出力ファイル）LASファイル全体", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
    jPanelSaveShpMissingAll.setBorder(titledSaveShpMissingAll);
    jPanelSaveShpMissingAll.setLayout(bl_jPanelSaveShpMissingAll);

    // テキストフィールド
    jTextFieldSaveShpMissingAll.setHorizontalAlignment(SwingConstants.LEFT);

    // テキストフィールドのボタン押下
    jButtonSaveShpMissingAll.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(true, jTextFieldSaveShpMissingAll, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveShpMissingAll.setText("選択...");
    jPanelSaveShpMissingAll.add(jButtonSaveShpMissingAll, BorderLayout.EAST);


    // The text field is added after its button here, which does not matter because BorderLayout
    // places components by constraint and not by insertion order.
    jPanelSaveShpMissingAll.add(jTextFieldSaveShpMissingAll, BorderLayout.CENTER);

    jPanelCenterCenter.add(jPanelSaveShpOutlineOne);
    
    TitledBorder titledSaveShpOutlineOne = new TitledBorder(UIManager.getBorder("TitledBorder.border"), "観測範囲シェープファイル（出力フォルダ）LASファイル別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
    jPanelSaveShpOutlineOne.setBorder(titledSaveShpOutlineOne);
    jPanelSaveShpOutlineOne.setLayout(new BorderLayout());

    // テキストフィールド
    jTextFieldSaveShpOutlineOne.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShpOutlineOne.add(jTextFieldSaveShpOutlineOne, BorderLayout.CENTER);

    // テキストフィールドのボタン押下
    jButtonSaveShpOutlineOne.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(false, jTextFieldSaveShpOutlineOne, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveShpOutlineOne.setText("選択...");
    jPanelSaveShpOutlineOne.add(jButtonSaveShpOutlineOne, BorderLayout.EAST);

    jPanelCenterCenter.add(jPanelSaveShpOutlineAll);

    TitledBorder titledSaveShpOutlineAll = new TitledBorder(UIManager.getBorder("TitledBorder.border"), "観測範囲のシェープファイル（出力ファイル）LASファイル全体", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0));
    jPanelSaveShpOutlineAll.setBorder(titledSaveShpOutlineAll);
    jPanelSaveShpOutlineAll.setLayout(new BorderLayout());

    // テキストフィールド
    jTextFieldSaveShpOutlineAll.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShpOutlineAll.add(jTextFieldSaveShpOutlineAll, BorderLayout.CENTER);

    // テキストフィールドのボタン押下
    jButtonSaveShpOutlineAll.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(true, jTextFieldSaveShpOutlineAll, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveShpOutlineAll.setText("選択...");
    jPanelSaveShpOutlineAll.add(jButtonSaveShpOutlineAll, BorderLayout.EAST);

    // Spacer row that separates the shapefile outputs from the DXF outputs.
    jPanelCenterCenter.add(label_1);
    
    jPanelSaveDxfMissingOne.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"),
        "欠測範囲のDXFファイル（出力フォルダ）LASファイル別", TitledBorder.LEADING, TitledBorder.TOP,
        null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveDxfMissingOne);
    
    jPanelSaveDxfMissingOne.setLayout(new BorderLayout());
    
    // テキストフィールド
    jTextFieldSaveDxfMissingOne.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveDxfMissingOne.add(jTextFieldSaveDxfMissingOne, BorderLayout.CENTER);
   
    // テキストフィールドのボタン押下
    jButtonSaveDxfMissingOne.addActionListener(new java.awt.event.ActionListener() {
    
      public void actionPerformed(ActionEvent e) {
        // Per-file DXF output with false, matching the folder title, the same convention used for
        // the shapefiles.
        DialogSave.selectSaveDxf(false, jTextFieldSaveDxfMissingOne, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveDxfMissingOne.setText("選択...");
    jPanelSaveDxfMissingOne.add(jButtonSaveDxfMissingOne, BorderLayout.EAST);

    jPanelSaveDxfMissingAll.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"),
        "欠測範囲のDXFファイル（出力ファイル）LASファイル全体", TitledBorder.LEADING, TitledBorder.TOP,
        null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveDxfMissingAll);
    jPanelSaveDxfMissingAll.setLayout(new BorderLayout());
    
    // テキストフィールド
    jTextFieldSaveDxfMissingAll.setHorizontalAlignment(SwingConstants.LEFT);
  
    jPanelSaveDxfMissingAll.add(jTextFieldSaveDxfMissingAll, BorderLayout.CENTER);
    
    // テキストフィールドのボタン押下
    jButtonSaveDxfMissingAll.addActionListener(new java.awt.event.ActionListener() {
    
      public void actionPerformed(ActionEvent e) {
       // Whole-LAS DXF output with true, a single file.
       DialogSave.selectSaveDxf(true, jTextFieldSaveDxfMissingAll, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveDxfMissingAll.setText("選択...");
    jPanelSaveDxfMissingAll.add(jButtonSaveDxfMissingAll, BorderLayout.EAST);

    jPanelSaveDxfOutlineOne.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"),
        "観測範囲DXFファイル（出力フォルダ）LASファイル別", TitledBorder.LEADING, TitledBorder.TOP,
        null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveDxfOutlineOne);
    jPanelSaveDxfOutlineOne.setLayout(new BorderLayout());
    
    // テキストフィールド
    jTextFieldSaveDxfOutlineOne.setHorizontalAlignment(SwingConstants.LEFT);

    
    jPanelSaveDxfOutlineOne.add(jTextFieldSaveDxfOutlineOne, BorderLayout.CENTER);

    // テキストフィールドのボタン押下
    jButtonSaveDxfOutlineOne.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
       DialogSave.selectSaveDxf(false, jTextFieldSaveDxfOutlineOne, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveDxfOutlineOne.setText("選択...");
    jPanelSaveDxfOutlineOne.add(jButtonSaveDxfOutlineOne, BorderLayout.EAST);

    jPanelSaveDxfOutlineAll.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"),
        "観測範囲のDXFファイル（出力ファイル）LASファイル全体", TitledBorder.LEADING, TitledBorder.TOP,
        null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveDxfOutlineAll);
    jPanelSaveDxfOutlineAll.setLayout(new BorderLayout());
    
    // テキストフィールド
    jTextFieldSaveDxfOutlineAll.setHorizontalAlignment(SwingConstants.LEFT);

  
    jPanelSaveDxfOutlineAll.add(jTextFieldSaveDxfOutlineAll, BorderLayout.CENTER);

    // テキストフィールドのボタン押下
    jButtonSaveDxfOutlineAll.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveDxf(true, jTextFieldSaveDxfOutlineAll, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveDxfOutlineAll.setText("選択...");
    jPanelSaveDxfOutlineAll.add(jButtonSaveDxfOutlineAll, BorderLayout.EAST);
  

    // Spacer row before the CSV result output.
    jPanelCenterCenter.add(label_2);
    
    jPanelSaveCsv.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "処理結果CSV（出力ファイル）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveCsv);
    jPanelSaveCsv.setLayout(new BorderLayout());
    
    jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
  
    // テキストフィールドのボタン押下
    jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
  
      public void actionPerformed(ActionEvent e) {
        // Picks the single CSV file that receives the processing result.
        DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveCsv.setText("選択...");
    jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
    
    // Spacer row before the two KML or KMZ outputs.
    jPanelCenterCenter.add(label_3);
    
    jPanelSaveKmlMissing.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "欠測範囲のKML、KMZ（出力ファイル）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveKmlMissing);
    jPanelSaveKmlMissing.setLayout(new BorderLayout());
    
    jTextFieldSaveKmlMissing.setHorizontalAlignment(SwingConstants.LEFT);

    jPanelSaveKmlMissing.add(jTextFieldSaveKmlMissing, BorderLayout.CENTER);
  
    // テキストフィールドのボタン押下
    jButtonSaveKmlMissing.addActionListener(new java.awt.event.ActionListener() {
  
      public void actionPerformed(ActionEvent e) {
        // The KML chooser takes no index argument, unlike the SHP, DXF and CSV choosers.
        DialogSave.selectSaveKml(true, jTextFieldSaveKmlMissing, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveKmlMissing.setText("選択...");
    jPanelSaveKmlMissing.add(jButtonSaveKmlMissing, BorderLayout.EAST);
    
    jPanelSaveKmlOutline.setBorder(new TitledBorder(UIManager
        .getBorder("TitledBorder.border"), "観測範囲のKML、KMZ（出力ファイル）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenterCenter.add(jPanelSaveKmlOutline);
    jPanelSaveKmlOutline.setLayout(new BorderLayout());
    
    jTextFieldSaveKmlOutline.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveKmlOutline.add(jTextFieldSaveKmlOutline, BorderLayout.CENTER);
  
    // テキストフィールドのボタン押下
    jButtonSaveKmlOutline.addActionListener(new java.awt.event.ActionListener() {
  
      public void actionPerformed(ActionEvent e) {
        // The observed-range KML chooser also passes true, since both KML outputs are single
        // files.
        DialogSave.selectSaveKml(true, jTextFieldSaveKmlOutline, appMediator
            .getLandFrame());
      }
    });
    jButtonSaveKmlOutline.setText("選択...");
    jPanelSaveKmlOutline.add(jButtonSaveKmlOutline, BorderLayout.EAST);
  }

  /**
   * Fills the three column combos with column entries and preselects columns 0, 1 and 2 for X, Y
   * and elevation.
   */
  private void initComboBox() {
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
    // These defaults are applied before updateIni runs in the constructor, so any selection it
    // loads is applied after them.
    jComboBoxCoordXYX.setSelectedIndex(0);
    jComboBoxCoordXYY.setSelectedIndex(1);
    jComboBoxCoordXYZ.setSelectedIndex(2);
  }

  /**
   * 初期設定ファイルを読み込み画面を設定、または、初期設定ファイルへ書き込む
   * @param load trueの時、初期設定ファイルを読み込み画面を設定する
   * @param file 初期設定ファイル
   */
  void updateIni(boolean load, File file) {
    // A new DialogInit is built on every call from menuName and classNameAction, so no settings
    // state is kept between calls.
    DialogInit init = new DialogInit(menuName, classNameAction);
    // In load mode the file is read before any component is updated; a null file reads the default
    // settings, otherwise the chosen path is read with appMediator's report.
    if (load) {
      if (file == null) {
        init.readFile();
      } else {
        init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // Each call pairs a component with its key in the settings file and either sets the component
    // from the stored value or records the component's current value, depending on load.
    init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
    init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
    init.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", load);
    init.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", load);
    // The combo boxes take an extra argument, passed as null for all four combos here.
    init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
    init.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, load);
    init.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, load);
    init.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, load);
    init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", load);
    init.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", load);
    // Changing any key string here stops previously saved settings from being found for that
    // component.
    init.updateIni(jRadioBottonSamplingPitch00100, "jRadioBottonSamplingPitch00100", load);
    init.updateIni(jRadioBottonSamplingPitch00200, "jRadioBottonSamplingPitch00200", load);
    init.updateIni(jRadioBottonSamplingPitch00500, "jRadioBottonSamplingPitch00500", load);
    init.updateIni(jRadioBottonSamplingPitch00010, "jRadioBottonSamplingPitch01000", load);
    init.updateIni(jRadioBottonSamplingPitch00050, "jRadioBottonSamplingPitch02000", load);
    init.updateIni(jRadioBottonSamplingPitch00020, "jRadioBottonSamplingPitch05000", load);
    // The four shapefile output paths are stored and restored in the same way as the input paths.
    init.updateIni(jTextFieldSaveShpMissingOne, "jTextFieldSaveShpMissingOne", load);
    init.updateIni(jTextFieldSaveShpMissingAll, "jTextFieldSaveShpMissingAll", load);
    init.updateIni(jTextFieldSaveShpOutlineOne, "jTextFieldSaveShpOutlineOne", load);
    init.updateIni(jTextFieldSaveShpOutlineAll, "jTextFieldSaveShpOutlineAll", load);

    init.updateIni(jTextFieldSaveDxfMissingOne, "jTextFieldSaveDxfMissingOne", load);
    init.updateIni(jTextFieldSaveDxfMissingAll, "jTextFieldSaveDxfMissingAll", load);
    init.updateIni(jTextFieldSaveDxfOutlineOne, "jTextFieldSaveDxfOutlineOne", load);
    init.updateIni(jTextFieldSaveDxfOutlineAll, "jTextFieldSaveDxfOutlineAll", load);
    
    // The CSV result path is stored alongside the other outputs so a batch run can reuse it.
    init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);
    
    init.updateIni(jTextFieldSaveKmlMissing, "jTextFieldSaveKmlMissing", load);
    init.updateIni(jTextFieldSaveKmlOutline, "jTextFieldSaveKmlOutline", load);
    
    // In save mode the file is written only after every component has recorded its value, to the
    // default place when file is null or to the chosen path otherwise.
    if (!load) {
      if (file == null) {
        init.saveFile();
      } else {
        init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // After loading, enabling is refreshed so the components reflect the loaded checkbox state.
      updateEnabled();
    }
  }

  /**
   * コンポーネントの有効・無効を更新する（現在は何もしない）
   */
  private void updateEnabled() {

  }

  /**
   * 初期化
   */
  void initialize() {
    // Resets the result flag so a later isOK reflects only the next time the dialog is shown.
    isOK = false;
  }

  /**
   * キャンセルボタンの押下により、ダイアログが表示されてからOKボタンが押されたか
   * ダイアログが表示される前にtrue or false
   * @return キャンセルボタンの押下により、ダイアログが表示されてからOKボタンが押されたらtrue、
   * ダイアログが表示される前にtrue or false
   */
  boolean isOK() {
    return isOK;
  }

  /**
   * true means the input text field names one file; false means it names a folder.
   */
  boolean isFileOrFolderFile() {
    return jRadioButtonFileOrFolderFile.isSelected();
  }
  
  /**
   * 入力テキストファイルを指定するテキストフィールドの文字列を返す
   * @return 入力テキストファイルを指定するテキストフィールドの文字列
   */
  String getOpenTxt() {
    // Returns the raw field text, which may be an empty string; checkValid runs
    // SwingUtil.checkString on this field before OK succeeds.
    return jTextFieldOpenTxt.getText();
  }

  /**
   * 地理座標系から平面直角座標に変換するか
   * @return trueの時、地理座標系から平面直角座標に変換する
   */
  final boolean isTransformBlToXy() {
    return jCheckBoxTransformBlToXy.isSelected();
  }

  /**
   * 平面直角座標系番号を返す
   * @return 平面直角座標系番号(1から)
   */
  final int getCoordSystemNumber() {
    // The combo is zero-based and system numbers start at 1, so index 0 gives system 1 and index
    // 18 gives system 19; with no selection, getSelectedIndex returns -1 and this returns 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /**
   * 直角座標X（測量座標）の列の列番号（０から）を返す
   * @return 直角座標X（測量座標）の列の列番号（０から）
   */
  int getColumnIndexMathY() {
    // Returns the index chosen in the survey X combo under the name MathY, so the survey X column
    // reaches callers as the math Y column.
    return jComboBoxCoordXYX.getSelectedIndex();
  }

  /**
   * 直角座標Y（測量座標）の列の列番号（０から）を返す
   * @return 直角座標Y（測量座標）の列の列番号（０から）
   */
  int getColumnIndexMathX() {
    // Returns the index chosen in the survey Y combo under the name MathX, mirroring
    // getColumnIndexMathY.
    return jComboBoxCoordXYY.getSelectedIndex();
  }

  /**
   * 直角座標Z（測量座標）の列の列番号（０から）を返す
   * @return 直角座標Z（測量座標）の列の列番号（０から）
   */
  int getColumnIndexMathZ() {
    // Zero-based index of the elevation column, or -1 if nothing is selected.
    return jComboBoxCoordXYZ.getSelectedIndex();
  }

  /**
   * シェープファイルを指定するテキストフィールドの文字列を返す
   * @return シェープファイルを指定するテキストフィールドの文字列
   */
  String getOpenShp() {
    // Returns the range-limiting shapefile path, which may be empty, since checkValid does not
    // test it.
    return jTextFieldOpenShp.getText();
  }
  
  /**
   * Returns the range-limiting DXF path as typed or chosen, possibly empty.
   */
  String getOpenDxf() {
    return jTextFieldOpenDxf.getText();
  }

  /**
   * サンプリングピッチを返す
   * @return サンプリングピッチ
   */
  double getSamplingPitch() {
    // The buttons are tested from the smallest pitch upward and the first selected one wins; for
    // example, with 20cm selected the first test fails and the second returns 0.2 metres.
    if (jRadioBottonSamplingPitch00010.isSelected()) {
      return 0.1;
    } else if (jRadioBottonSamplingPitch00020.isSelected()) {
      return 0.2;
    } else if (jRadioBottonSamplingPitch00050.isSelected()) {
      return 0.5;
    } else if (jRadioBottonSamplingPitch00100.isSelected()) {
      return 1.0;
    } else if (jRadioBottonSamplingPitch00200.isSelected()) {
      return 2.0;
    } else if (jRadioBottonSamplingPitch00500.isSelected()) {
      return 5.0;
    } else {
      // Reached only when none of the six buttons is selected; the case is logged and a 10 metre
      // pitch is returned.
      ErrorLog.println("TXTToMissingData0Dialog::getSamplingPitch unknown");
      return 10.0;
    }
  }
  
  /**
   * Per-LAS-file missing-range shapefile output folder.
   */
  String getSaveShpMissingOne() {
    return jTextFieldSaveShpMissingOne.getText();
  }

  /**
   * Whole-LAS missing-range shapefile output file.
   */
  String getSaveShpMissingAll() {
    return jTextFieldSaveShpMissingAll.getText();
  }

  /**
   * Per-LAS-file observed-range shapefile output folder.
   */
  String getSaveShpOutlineOne() {
    return jTextFieldSaveShpOutlineOne.getText();
  }

  /**
   * Whole-LAS observed-range shapefile output file.
   */
  String getSaveShpOutlineAll() {
    return jTextFieldSaveShpOutlineAll.getText();
  }

  /**
   * Per-LAS-file missing-range DXF output folder.
   */
  String getSaveDxfMissingOne() {
    return jTextFieldSaveDxfMissingOne.getText();
  }

  /**
   * Whole-LAS missing-range DXF output file.
   */
  String getSaveDxfMissingAll() {
    return jTextFieldSaveDxfMissingAll.getText();
  }
  
  /**
   * Per-LAS-file observed-range DXF output folder.
   */
  String getSaveDxfOutlineOne() {
    return jTextFieldSaveDxfOutlineOne.getText();
  }

  /**
   * Whole-LAS observed-range DXF output file.
   */
  String getSaveDxfOutlineAll() {
    return jTextFieldSaveDxfOutlineAll.getText();
  }
  
  /**
   * Path of the CSV file that receives the processing result.
   */
  String getSaveCsv() {
    return jTextFieldSaveCsv.getText();
  }
  
  /**
   * Missing-range KML or KMZ output path.
   */
  String getSaveKmlMissing() {
    return jTextFieldSaveKmlMissing.getText();
  }
  
  /**
   * Observed-range KML or KMZ output path.
   */
  String getSaveKmlOutline() {
    return jTextFieldSaveKmlOutline.getText();
  }
  
  /**
   * 入力ファイルと、シェープファイルの出力フォルダ（LASファイル別）をチェックする
   * @return 問題ないときにtrue
   */
  private boolean checkValid() {
    // The input field is checked first, and on failure the method returns at once without
    // examining the output folders.
    if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenTxt)) {
      return false;
    }
 
    final String strSaveShpMissingOne = jTextFieldSaveShpMissingOne.getText();
    final String strSaveShpOutlineOne = jTextFieldSaveShpOutlineOne.getText();
    // The per-file missing and observed shapefile folders are rejected only when both are
    // non-empty and equal ignoring case, so "D:\out" and "d:\OUT" are refused, while one empty
    // field or two different folders pass.
    if (strSaveShpMissingOne != null && strSaveShpMissingOne.length() > 0
        && strSaveShpOutlineOne != null && strSaveShpOutlineOne.length() > 0
        && strSaveShpMissingOne.compareToIgnoreCase(strSaveShpOutlineOne) == 0) {
      
      // The warning explains that both outputs would be written under the same file names, so the
      // folders need to differ; the dialog stays open.
      appMediator.showWarningDialog(menuName,
          "シェープファイルの出力フォルダが同じです、同じファイル名で保存するのでフォルダを分けてください");
      return false;
    }
    return true;
  }

  /**
   * このコンポーネントを、親コンポーネントの中央に配置します。
   * @param frame 親コンポーネント
   */
  void setLocationToCenter(JFrame frame) {

    // The dialog size must already be set, for example by pack, before this is called, or the
    // centring uses a zero size.
    Dimension dialog = getSize();
    Dimension owner = frame.getSize();
    Dimension screen = getToolkit().getScreenSize();

    Point xy = frame.getLocation();
    // Shifts the owner's top-left corner by half the size difference; for example, a frame at
    // (100,100) sized 800x600 with a 400x300 dialog gives (300,250).
    xy.translate((owner.width - dialog.width) / 2,
      (owner.height - dialog.height) / 2);

    // Clamps to the screen: with a 1024-pixel-wide screen and a 400-pixel dialog, an x of 700
    // becomes 624, and a negative x becomes 0.
    xy.x = Math.max(0, Math.min(xy.x, screen.width - getSize().width));
    xy.y = Math.max(0, Math.min(xy.y, screen.height - getSize().height));

    setLocation(xy.x, xy.y);
  }

  /**
   * OKボタンを押したときの処理、入力をチェックし、設定を保存して閉じる
   */
  private void processOk() {
    // Invalid input leaves the dialog open with isOK unchanged, so the user can correct the
    // fields.
    if (!checkValid()) {
      return;
    }
    // Saves to the default settings file, so the next dialog for the same menu reopens with these
    // values.
    updateIni(false, null);
    // isOK is set before dispose so that, once the modal setVisible returns, the caller already
    // sees true.
    isOK = true;
    dispose();
  }

  /**
   * キャンセルボタンを押したときの処理
   */
  private void processCancel() {
    // Cancel does not save settings, so edits made since the last save or OK are lost.
    isOK = false;
    dispose();
  }

  /**
   * 「設定を保存」ボタンを押したときの処理
   */
  private void processInitSave() {
    // A null return means the user cancelled the chooser, and nothing is written.
    File file = DialogInit.getFileSave(menuName, this);
    if(file != null) updateIni(false, file);
  }

  /**
   * 「設定を開く」ボタンを押したときの処理
   */
  private void processInitOpen() {
    // A null file leaves every component as it is; otherwise the chosen file replaces the current
    // values.
    File file = DialogInit.getFileOpen(menuName, this);
    if(file != null) updateIni(true, file);
 }

  /**
   * These components are declared after the methods but are still created before the constructor
   * body runs, so jbInit can use them.
   */
  private final JTextField jTextFieldOpenShp = new JTextField();

  private final JButton jButtonOpenShp = new JButton();

  private final JPanel jPaneOpenShp = new JPanel();

  /**
   * Panel holding the X, Y and elevation labels and column combos in one six-column row.
   */
  private final JPanel jPanelCoordXYMain = new JPanel();

  private final JLabel jLabelCoordXYX = new JLabel();

  private final JLabel jLabelCoordXYY = new JLabel();

  private final JLabel jLabelCoordXYZ = new JLabel();
  
  private final JLabel jLabelSpace0 = new JLabel("");
  
  private final JLabel jLabelSpace1 = new JLabel("");


  /**
   * Root centre panel whose WEST and CENTER slots hold the input and output columns.
   */
  private final JPanel jPanelCenter = new JPanel();

  /**
   * Right-hand column holding all output path panels in a 14-row grid.
   */
  private final JPanel jPanelCenterCenter = new JPanel();

  /**
   * Spacer row in the output column between the shapefile and DXF groups.
   */
  private final JLabel label_1 = new JLabel("");

  private final JLabel label_2 = new JLabel("");

  /**
   * Panel for the missing-range KML or KMZ output path.
   */
  private final JPanel jPanelSaveKmlMissing = new JPanel();

  private final JTextField jTextFieldSaveKmlMissing = new JTextField();

  private final JButton jButtonSaveKmlMissing = new JButton();

  private final JPanel jPanelSaveDxfMissingOne = new JPanel();

  private final JPanel jPanelSaveDxfMissingAll = new JPanel();

  private final JPanel jPanelSaveDxfOutlineOne = new JPanel();

  private final JPanel jPanelSaveDxfOutlineAll = new JPanel();

  private final JTextField jTextFieldSaveDxfMissingOne = new JTextField();

  private final JTextField jTextFieldSaveDxfMissingAll = new JTextField();

  private final JTextField jTextFieldSaveDxfOutlineOne = new JTextField();

  private final JTextField jTextFieldSaveDxfOutlineAll = new JTextField();

  private final JButton jButtonSaveDxfMissingOne = new JButton();

  private final JButton jButtonSaveDxfMissingAll = new JButton();

  private final JButton jButtonSaveDxfOutlineOne = new JButton();

  private final JButton jButtonSaveDxfOutlineAll = new JButton();

  /**
   * Panel for the CSV result output path.
   */
  private final JPanel jPanelSaveCsv = new JPanel();

  private final JTextField jTextFieldSaveCsv = new JTextField();

  private final JButton jButtonSaveCsv = new JButton();

  /**
   * Spacer row in the output column between the CSV panel and the KML panels.
   */
  private final JLabel label_3 = new JLabel("");

}
