/*
 * Modal Swing dialog that gathers the settings for one batch step working on elevation TIFF data:
 * a plane coordinate system number, an input polyline shapefile with its field name and
 * point-order choice, a CSV folder and a TIFF folder, the cross-section centre mode, spacing,
 * one-sided width and relative height, and output paths for DXF, KML, SIMA and two shapefiles. The
 * constructor builds the widgets in jbInit and then loads stored values into them through
 * updateIni. OK validates the input, writes the values back and sets the result flag. Cancel only
 * closes the dialog. Because the dialog is modal, the caller shows it and, once it returns, reads
 * isOK and the package-private getters; the numeric getters fall back to fixed defaults on empty
 * or non-positive text. Two more buttons save the settings to, or load them from, a file the user
 * picks.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIFFElevToSection5Dialog
 *
 * バッチ処理(複数メニュー指定)対応
 *
 */
class TIFFElevToSection5Dialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Used as the window title prefix, as the first DialogInit identifier together with
   * classNameAction, and as the caption passed to the validity check and the settings file
   * choosers.
   */
  private String menuName;
  /**
   * Second identifier handed to DialogInit alongside menuName; this class only forwards it.
   */
  private String classNameAction;
  /**
   * Supplies the owner frame for every file chooser, and the report object passed when settings
   * are read from or written to an explicit file.
   */
  private AppMediator appMediator;
  /**
   * Result flag the caller reads after the modal dialog closes; only processButtonOK sets it true,
   * while processButtonCancel and initialize reset it to false.
   */
  private boolean isOK;

  /**
   * Its zero-based selected index is turned into the returned system number by
   * getCoordSystemNumber, so the entry order matters.
   */
  private final JComboBox
                            jComboBoxCoordSystemNumber = new JComboBox();
  private final JTextField jTextFieldOpenTif = new JTextField();
  private final JTextField jTextFieldSaveKml = new JTextField();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();

  private final JPanel jPanelOpenTif = new JPanel();
  private final JButton jButtonOpenTif = new JButton();
  private final BorderLayout borderLayout6 = new BorderLayout();
  private final BorderLayout borderLayout7 = new BorderLayout();
  private final JButton jButtonSaveKml = new JButton();
  private final JPanel jPanelSaveKml = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelOpenShp = new JPanel();
  private final JTextField jTextFieldOpenShp = new JTextField();
  private final JButton jButtonOpenShp = new JButton();
  private final JPanel jPaneSaveDxf3D = new JPanel();
  private final JTextField jTextFieldSaveDxf3D = new JTextField();
  private final JButton jButtonSaveDxf3D = new JButton();
  private final JPanel jPanelSaveSimPoint = new JPanel();
  private final JTextField jTextFieldSaveSimPoint = new JTextField();
  private final JButton jButtonSaveSim = new JButton();
  private final JPanel jPanelFieldNameOpen = new JPanel();
  private final JTextField jTextFieldFieldNameOpen = new JTextField();
  private final JPanel jPanelPolylineOrder = new JPanel();
  private final JRadioButton jRedioButtonPolylineOrderDefault = new JRadioButton("ファイルに記録されている順");
  private final JRadioButton jRedioButtonPolylineOrderUpward = new JRadioButton("低い方から高い方の順");
  private final JRadioButton jRedioButtonPolylineOrderDownward = new JRadioButton("高い方から低い方への順");
  private final ButtonGroup buttonGroupPolylineOrder = new ButtonGroup();
  private final JLabel jLabelSpace3 = new JLabel("");
  private final JPanel jPanelCrossSectionPitch = new JPanel();
  private final JTextField jTextFieldCrossSectionPitch = new JTextField();
  private final JPanel jPanelCrossSectionWidth = new JPanel();
  private final JTextField jTextFieldCrossSectionWidth = new JTextField();
  private final JPanel jPanelRelativeElevation = new JPanel();
  private final JTextField jTextFieldRelativeElevation = new JTextField();
  private final JLabel jLabelSpace4 = new JLabel("");
  private final JPanel jPanelSaveShpPolygon = new JPanel();
  private final JTextField jTextFieldSaveShpPolygon = new JTextField();
  private final JButton jButtonSaveShpPolygon = new JButton();
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelOpenCsv = new JPanel();
  private final JTextField jTextFieldOpenCsv = new JTextField();
  private final JButton jButtonOpenCsv = new JButton();
  private final JPanel jPanelSaveShpPoint = new JPanel();
  private final JTextField jTextFieldSaveShpPoint = new JTextField();
  private final JButton jButtonSaveShpPoint = new JButton();
  private final JPanel jPanelCrossSectionCenter = new JPanel();
  private final JRadioButton jRadioButtonCrossSectionCenter0 = new JRadioButton("断面取得線上");
  private final JRadioButton jRadioButtonCrossSectionCenter1 = new JRadioButton("TIFF(標高)からの最深位置");
  private final ButtonGroup buttonGroupCrossSectionCenter = new ButtonGroup();

  /**
   * Order matters here: jbInit puts in built-in defaults such as the pitch text "10.0", and only
   * afterwards does updateIni(true, ...) read stored settings, so saved values override those
   * defaults. A null fileIni makes updateIni call DialogInit's no-argument readFile instead of
   * reading an explicit path.
   */
  TIFFElevToSection5Dialog(String menuName, String classNameAction, File fileIni,
      AppMediator appMediator) {
    setTitle(
        menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    // A failure while building widgets is printed and swallowed, so the constructor still goes on
    // to load settings into whatever widgets were built.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    updateIni(true, fileIni);
  }

  /**
   * Wires the OK, Cancel, save-settings and open-settings buttons, stacks every parameter row into
   * jPanelCenter and puts the buttons in jPanelSouth. The order of the jPanelCenter.add calls is
   * the top-to-bottom order on screen.
   */
  private void jbInit() throws Exception {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        processButtonOK();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    // Modal, so setVisible blocks the caller until processButtonOK or processButtonCancel calls
    // dispose; only then are isOK and the getters read.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });

    // Exactly 21 components are added below, one per row: 16 titled panels and 5 blank spacer
    // labels. Because the row count is fixed, a 22nd component would make GridLayout compute a
    // second column, so update this number whenever a row is added or removed.
    jPanelCenter.setLayout(new GridLayout(21, 1, 0, 0));
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

    jPanelCenter.add(jPanelCoordSystemNumber, null);
    jPanelCoordSystemNumber.setBorder(BorderFactory.createTitledBorder(
        null,
        "平面直角座標系番号",
        TitledBorder.LEADING,
        TitledBorder.TOP));
    // getCoordSystemNumber returns the chosen index plus one, so the entry order filled in here
    // decides the number the caller receives.
    SwingUtil.initializeComboBoxCoordSystemNumber(
      this.jComboBoxCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, null);

    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setBorder(
      BorderFactory.createTitledBorder(
      UIManager.getBorder("TitledBorder.border"),
      "ファイル指定あるいはフォルダ指定",
      TitledBorder.LEADING,
      TitledBorder.TOP,
      null,
      new Color(0, 0, 0)));
    // Both file/folder radios share one ButtonGroup, so selecting one clears the other; File
    // starts selected until stored settings say otherwise.
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        // Toggling either radio runs updateEnabled, the same hook updateIni runs after reading
        // settings.
        updateEnabled();
      }
    });
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile, null);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder, null);
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

    jPanelCenter.add(jPanelOpenShp, null);
    jPanelOpenShp.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "断面取得線（河川）のポリライン"+ "のシェープファイル（入力ファイルまたはフォルダ）",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelOpenShp.setLayout(new BorderLayout());
    jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
    jButtonOpenShp.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
          // The first argument is the live state of the File radio at click time, so this chooser
          // follows the file-or-folder choice; the other choosers below pass a constant false.
          DialogOpen.selectOpenShp(
            jRadioButtonFileOrFolderFile.isSelected(),
            jTextFieldOpenShp,
            JFileChooser.FILES_ONLY,
            appMediator.getLandFrame());
      }
    });
    jButtonOpenShp.setText("選択...");
    jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

    jPanelFieldNameOpen.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "入力のシェープファイルのフィールド名",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldNameOpen, null);
    // A six-column grid holding a single text field makes the field one sixth of the row width;
    // the numeric rows below use the same layout.
    jPanelFieldNameOpen.setLayout(new GridLayout(0, 6, 0, 0));
    jPanelFieldNameOpen.add(jTextFieldFieldNameOpen, null);

    jPanelPolylineOrder.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "入力のシェープファイルのポリランの点列の順序、TIFF(標高)のZ値を参照",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelPolylineOrder);
    jPanelPolylineOrder.setLayout(new GridLayout(0, 3, 0, 0));
    // The three point-order radios share one group and Default starts selected; the caller asks
    // isPolylineOrderDefault, isPolylineOrderUpward and isPolylineOrderDownward to learn which one
    // holds.
    buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDefault);
    jRedioButtonPolylineOrderDefault.setSelected(true);
    jPanelPolylineOrder.add(jRedioButtonPolylineOrderDefault, null);
    buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderUpward);
    jPanelPolylineOrder.add(jRedioButtonPolylineOrderUpward, null);
    buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDownward);
    jPanelPolylineOrder.add(jRedioButtonPolylineOrderDownward, null);

    // Blank label filling one grid row as a visual gap between groups; it counts toward the 21
    // rows.
    jPanelCenter.add(this.jLabelSpace0, null);

    jPanelOpenCsv.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "最深河床のCSVファイル(入力フォルダ）",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenCsv, null);
    jPanelOpenCsv.setLayout(new BorderLayout());
    jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
    jButtonOpenCsv.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
          // The CSV and TIFF choosers both fill their text field through DialogOpen, with the
          // owner frame taken from appMediator at click time.
          DialogOpen.selectOpenCsv(
            false,
            jTextFieldOpenCsv,
            JFileChooser.FILES_ONLY,
            appMediator.getLandFrame());
      }
    });
    jButtonOpenCsv.setText("選択...");
    jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);

    jPanelCenter.add(this.jLabelSpace1, null);

    this.jTextFieldOpenTif.setHorizontalAlignment(JTextField.LEFT);
    jPanelCenter.add(jPanelOpenTif, null);
    jPanelOpenTif.setBorder(
    BorderFactory.createTitledBorder(
    UIManager.getBorder("TitledBorder.border"),
    "TIFF(標高)ファイル(入力フォルダ）",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    // borderLayout6 is used only by this panel: the text field in CENTER stretches with the
    // dialog, while the button in EAST keeps its preferred width.
    jPanelOpenTif.setLayout(borderLayout6);
    jButtonOpenTif.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
          DialogOpen.selectOpenTif(
            false,
            jTextFieldOpenTif,
            JFileChooser.FILES_ONLY,
            appMediator.getLandFrame());
      }
    });
    jButtonOpenTif.setText("選択...");
    jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
    jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

    jPanelCenter.add(this.jLabelSpace2, null);

    this.jPanelCrossSectionCenter.setBorder(
      BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
      "横断の中心位置（左右を分ける位置）",
      TitledBorder.LEADING,
      TitledBorder.TOP,
      null,
      new Color(0, 0, 0)));
    jPanelCenter.add(this.jPanelCrossSectionCenter, null);
    jPanelCrossSectionCenter.setLayout(new GridLayout(0, 2, 0, 0));
    // Centre-position radios share one group; Center0 starts selected, and the caller reads
    // isCrossSectionCenter0 or isCrossSectionCenter1.
    buttonGroupCrossSectionCenter.add(jRadioButtonCrossSectionCenter0);
    jRadioButtonCrossSectionCenter0.setSelected(true);
    jPanelCrossSectionCenter.add(jRadioButtonCrossSectionCenter0);
    buttonGroupCrossSectionCenter.add(jRadioButtonCrossSectionCenter1);
    jPanelCrossSectionCenter.add(jRadioButtonCrossSectionCenter1);

    jPanelCrossSectionPitch.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "横断面の取得間隔（メートル）",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelCrossSectionPitch, null);
    jPanelCrossSectionPitch.setLayout(new GridLayout(0, 6, 0, 0));
    jTextFieldCrossSectionPitch.setHorizontalAlignment(JTextField.RIGHT);
    // The texts "10.0", "350.0" and "5.0" set here match the fallbacks the matching getters return
    // when the field is empty or not positive, so a cleared field behaves like the initial one.
    jTextFieldCrossSectionPitch.setText("10.0");
    jTextFieldCrossSectionPitch.setColumns(10);
    jPanelCrossSectionPitch.add(jTextFieldCrossSectionPitch, null);

    jPanelCrossSectionWidth.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "横断の取得幅（片側）（メートル）",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelCrossSectionWidth, null);
    jPanelCrossSectionWidth.setLayout(new GridLayout(0, 6, 0, 0));
    jTextFieldCrossSectionWidth.setText("350.0");
    jTextFieldCrossSectionWidth.setHorizontalAlignment(JTextField.RIGHT);
    jTextFieldCrossSectionWidth.setColumns(10);
    jPanelCrossSectionWidth.add(jTextFieldCrossSectionWidth, null);

    jPanelRelativeElevation.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "比高（メートル）デフォルトは5m",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelRelativeElevation, null);
    jPanelRelativeElevation.setLayout(new GridLayout(0, 6, 0, 0));
    jTextFieldRelativeElevation.setText("5.0");
    jTextFieldRelativeElevation.setHorizontalAlignment(JTextField.RIGHT);
    jTextFieldRelativeElevation.setColumns(10);
    jPanelRelativeElevation.add(jTextFieldRelativeElevation, null);

    jPanelCenter.add(this.jLabelSpace3, null);

    jPaneSaveDxf3D.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "DXFファイル（出力フォルダ）横断線の確認用",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPaneSaveDxf3D, null);
    jPaneSaveDxf3D.setLayout(new BorderLayout());
    jTextFieldSaveDxf3D.setHorizontalAlignment(JTextField.LEFT);
    jPaneSaveDxf3D.add(jTextFieldSaveDxf3D, BorderLayout.CENTER);
    jButtonSaveDxf3D.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveDxf(
        false,
        jTextFieldSaveDxf3D,
        JFileChooser.FILES_ONLY,
        appMediator.getLandFrame());
      }
    });
    jButtonSaveDxf3D.setText("選択...");
    jPaneSaveDxf3D.add(jButtonSaveDxf3D, BorderLayout.EAST);

    jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
    jButtonSaveKml.setText("選択...");
    jButtonSaveKml.addActionListener(new ActionListener() {

      @Override
    public void actionPerformed(ActionEvent e) {
        // Unlike the DXF and shapefile choosers, selectSaveKml and selectSaveSim take no
        // file-selection mode argument.
        DialogSave.selectSaveKml(
        false,
        jTextFieldSaveKml,
        appMediator.getLandFrame());
    }
    });
    jPanelCenter.add(jPanelSaveKml, null);
    jPanelSaveKml.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "KMLファイル（出力フォルダ）横断線の確認用",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelSaveKml.setLayout(borderLayout7);
    jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
    jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

    jPanelSaveSimPoint.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "SIMA共通フォーマットファイル（出力フォルダ）座標データ",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveSimPoint, null);
    jPanelSaveSimPoint.setLayout(new BorderLayout());
    jTextFieldSaveSimPoint.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveSimPoint.add(jTextFieldSaveSimPoint, BorderLayout.CENTER);
    jButtonSaveSim.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveSim(
        false,
        jTextFieldSaveSimPoint,
        appMediator.getLandFrame());
      }
    });
    jButtonSaveSim.setText("選択...");
    jPanelSaveSimPoint.add(jButtonSaveSim, BorderLayout.EAST);

    jPanelCenter.add(this.jLabelSpace4, null);

    jPanelSaveShpPolygon.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "シェープファイル（出力フォルダ)　比高のポリゴン",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShpPolygon, null);
    jPanelSaveShpPolygon.setLayout(new BorderLayout());
    jTextFieldSaveShpPolygon.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
    jButtonSaveShpPolygon.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Both shapefile outputs use the same selectSaveShp chooser; only the target text field
        // differs.
        DialogSave.selectSaveShp(
        false,
        jTextFieldSaveShpPolygon,
        JFileChooser.FILES_ONLY,
        appMediator.getLandFrame());
      }
    });
    jButtonSaveShpPolygon.setText("選択...");
    jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);

    jPanelSaveShpPoint.setBorder(
    BorderFactory.createTitledBorder(
    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
    "シェープファイル（出力フォルダ)　比高5m地点2のポイント",
    TitledBorder.LEADING,
    TitledBorder.TOP,
    null,
    new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShpPoint, null);
    jPanelSaveShpPoint.setLayout(new BorderLayout());
    jTextFieldSaveShpPoint.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
    jButtonSaveShpPoint.addActionListener(new ActionListener() {

      @Override
	 public void actionPerformed(ActionEvent e) {
          DialogSave.selectSaveShp(
            false,
            jTextFieldSaveShpPoint,
            JFileChooser.FILES_ONLY,
            appMediator.getLandFrame());
      }
    });
    jButtonSaveShpPoint.setText("選択...");
    jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);

    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // The help topic is chosen by this literal string, so renaming the class does not change
        // which help is shown.
        DialogHelp.processHelp("TIFFElevToSection5Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp, null);
  }

  /**
   * One routine handles both directions. When read is true it first reads the settings file and
   * then pushes each stored value into its widget, finishing with updateEnabled. When read is
   * false it first passes each widget to init and then saves the file. A null fileIni selects
   * DialogInit's no-argument readFile or saveFile instead of an explicit path. Each widget uses
   * the same key string in both directions, so changing a key means values stored under the old
   * key are no longer found.
   */
  void updateIni(boolean read, File fileIni) {
    DialogInit init = new DialogInit(menuName, classNameAction);
    if (read) {
      if (fileIni == null) {
        init.readFile();
      }
      else {
        init.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // Only the combo call takes the extra null argument; every other widget uses the
    // three-argument form.
    init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
    init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
    init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
    init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
    init.updateIni(jTextFieldFieldNameOpen, "jTextFieldFieldNameOpen", read);
    init.updateIni(jRedioButtonPolylineOrderDefault, "jRedioButtonPolylineOrderDefault", read);
    init.updateIni(jRedioButtonPolylineOrderUpward, "jRedioButtonPolylineOrderUpward", read);
    init.updateIni(jRedioButtonPolylineOrderDownward, "jRedioButtonPolylineOrderDownward", read);
    init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
    init.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", read);
    init.updateIni(jRadioButtonCrossSectionCenter0, "jRadioButtonCrossSectionCenter0", read);
    init.updateIni(jRadioButtonCrossSectionCenter1, "jRadioButtonCrossSectionCenter1", read);
    init.updateIni(jTextFieldCrossSectionPitch, "jTextFieldCrossSectionPitch", read);
    init.updateIni(jTextFieldCrossSectionWidth, "jTextFieldCrossSectionWidth", read);
    init.updateIni(jTextFieldRelativeElevation, "jTextFieldRelativeElevation", read);
    init.updateIni(jTextFieldSaveDxf3D, "jTextFieldSaveDxf3D", read);
    init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);
    // The key is "jTextFieldSaveSim" although the field is jTextFieldSaveSimPoint; keep the string
    // as is so stored settings still match.
    init.updateIni(jTextFieldSaveSimPoint, "jTextFieldSaveSim", read);
    init.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", read);
    init.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", read);
    if (!read) {
      if (fileIni == null) {
        init.saveFile();
      }
      else {
        init.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    else {
      // Runs only after a read, so the widget state follows the radios just loaded.
      updateEnabled();
    }
  }

  private void updateEnabled() {
  }

  /**
   * Clears any earlier OK result, so a dialog that is shown again reports false unless OK is
   * pressed again.
   */
  void initialize() {
    this.updateEnabled();
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  /**
   * Index 0 gives system 1 and index 5 gives 6; with nothing selected getSelectedIndex is -1, so
   * this returns 0.
   */
  int getCoordSystemNumber() {
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  boolean isFileOrFolderFile() {
    return jRadioButtonFileOrFolderFile.isSelected();
  }

  String getOpenShp() {
    return jTextFieldOpenShp.getText();
  }

  String getFieldNameOpen() {
    return jTextFieldFieldNameOpen.getText();
  }

  boolean isPolylineOrderDefault() {
    return jRedioButtonPolylineOrderDefault.isSelected();
  }
  boolean isPolylineOrderUpward() {
    return jRedioButtonPolylineOrderUpward.isSelected();
  }
  boolean isPolylineOrderDownward() {
    return jRedioButtonPolylineOrderDownward.isSelected();
  }

  String getOpenCsv() {
    return jTextFieldOpenCsv.getText();
  }

  String getOpenTif() {
    return jTextFieldOpenTif.getText();
  }

  boolean isCrossSectionCenter0() {
    return jRadioButtonCrossSectionCenter0.isSelected();
  }
  boolean isCrossSectionCenter1() {
    return jRadioButtonCrossSectionCenter1.isSelected();
  }

  /**
   * Empty text, or a parsed value of zero or less, falls back to 10.0: "" gives 10.0, "0" gives
   * 10.0, "-2.5" gives 10.0, and "25" gives 25.0.
   */
  double getCrossSectionPitch() {
    String s = jTextFieldCrossSectionPitch.getText();
    if (s == null || s.length() == 0) {
      return 10.0;
    }
    double d = StringUtil.parseDouble(s);
    if (d <= 0.0) {
      return 10.0;
    }
    return d;
  }

  /**
   * Same rule with a 350.0 fallback: "0" gives 350.0 and "120.5" gives 120.5.
   */
  double getCrossSectionWidth() {
    String s = jTextFieldCrossSectionWidth.getText();
    if (s == null || s.length() == 0) {
      return 350.0;
    }
    double d = StringUtil.parseDouble(s);
    if (d <= 0.0) {
      return 350.0;
    }
    return d;
  }

  /**
   * Same rule with a 5.0 fallback: "" gives 5.0 and "2" gives 2.0.
   */
  double getRelativeElevation() {
    String s = jTextFieldRelativeElevation.getText();
    if (s == null || s.length() == 0) {
      return 5.0;
    }
    double d = StringUtil.parseDouble(s);
    if (d <= 0.0) {
      return 5.0;
    }
    return d;
  }

  String getSaveDxf3D() {
    return jTextFieldSaveDxf3D.getText();
  }

  String getSaveSimPoint() {
    return jTextFieldSaveSimPoint.getText();
  }

  String getSaveKml() {
    return jTextFieldSaveKml.getText();
  }

  /**
   * Only the TIFF folder field is checked; the other paths may be empty. When
   * SwingUtil.checkString returns false, processButtonOK returns early, so the dialog stays open
   * and nothing is saved.
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(menuName, "参照するTIFファイルのフォルダ", jTextFieldOpenTif)) {
      return false;
    }
    return true;
  }

  String getSaveShpPolygon() {
    return jTextFieldSaveShpPolygon.getText();
  }

  String getSaveShpPoint() {
    return jTextFieldSaveShpPoint.getText();
  }


  /**
   * Centres the dialog over the frame and then clamps it to the screen. It uses the dialog's
   * current size, so call it after the dialog has been sized. Example: a frame at (100, 50) sized
   * 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300, 200).
   */
  void setLocationToCenter(JFrame frame) {
    Dimension size = getSize();
    Dimension frameSize = frame.getSize();
    Dimension kScreenSize = getToolkit().getScreenSize();
    Point p = frame.getLocation();
    p.translate((frameSize.width - size.width) / 2, (frameSize.height - size.height) / 2);
    // When the dialog is wider or taller than the screen, the min term goes negative and max(0,
    // ...) pins that edge at 0, which keeps the top-left corner visible.
    p.x = Math.max(0, Math.min(p.x, kScreenSize.width - getSize().width));
    p.y = Math.max(0, Math.min(p.y, kScreenSize.height - getSize().height));
    setLocation(p.x, p.y);
  }

  /**
   * Steps run in order: validate, then store the settings through the no-argument save
   * (updateIni(false, null)), then set the flag, then dispose, which releases the caller blocked
   * in setVisible.
   */
  private void processButtonOK() {
    if (!checkValid()) {
      return;
    }
    updateIni(false, null);
    isOK = true;
    dispose();
  }

  /**
   * Stores nothing, so the edits never reach the stored settings, though they stay in this
   * instance's widgets.
   */
  private void processButtonCancel() {
    isOK = false;
    dispose();
  }

  /**
   * Writes the current widgets to a user-chosen file and keeps the dialog open; a null file leaves
   * everything unchanged.
   */
  private void processButtonInitSave() {
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  /**
   * Loads a user-chosen file into the widgets, overwriting the current entries, and then runs
   * updateEnabled through updateIni; a null file changes nothing.
   */
  private void processButtonInitOpen() {
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) {
      updateIni(true, file);
    }
  }

}
