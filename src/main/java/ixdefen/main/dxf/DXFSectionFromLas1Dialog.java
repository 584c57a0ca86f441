/*
 * Builds a modal Swing dialog that gathers the parameters for cutting sections out of two LAS
 * point-cloud inputs along acquisition lines: the two LAS file or folder paths, the line source
 * and its path, a coordinate system, optional shortening distances, a sampling radius, a
 * last-pulse flag, a file-name prefix, two point colors and several output folders. The
 * constructor lays the widgets out in jbInit, fills the coordinate combo box and then loads stored
 * settings through updateIni, which also writes the same widgets back out on OK or "save
 * settings". processOk validates, saves to the default settings file, sets isOK and disposes, so
 * the caller, blocked while the modal dialog shows, checks isOK() and then reads the getters,
 * which query the live widgets. updateEnabled keeps the line-file button and the distance fields
 * enabled in step with the radio buttons and checkboxes.
 */
package ixdefen.main.dxf;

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
import javax.swing.JColorChooser;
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
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

/**
 * Package-private dialog: it is created and read only by code in the same package, which shows it,
 * waits for it to close and then pulls every value through the accessor methods below.
 */
class DXFSectionFromLas1Dialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * Menu name, used as the window title prefix, as the title of warning dialogs and, together with
   * classNameAction, to pick the DialogInit settings section.
   */
  private String menuName;
  private String classNameAction;
  /**
   * Set to true only by processOk after validation passes; cancel sets it false, and closing the
   * window leaves it unchanged, so callers reuse the dialog through initialize().
   */
  private boolean isOK;
  private AppMediator appMediator;

  /**
   * A null defaultIniFile makes updateIni fall back to DialogInit's no-argument readFile, so the
   * dialog starts from whatever settings that default source holds.
   */
  DXFSectionFromLas1Dialog(String menuName
                                , String classNameAction
                                , File defaultIniFile
                                , AppMediator appMediator) {
    super();
    this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;
    // A failure while building the layout is only printed; construction continues and the dialog
    // may come up partly built.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // The combo box is filled before updateIni runs so that a stored coordinate-system selection
    // is applied to a populated list rather than an empty one.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    this.updateIni(true, defaultIniFile);
  }
  /**
   * Although these fields are declared after the constructor, Java runs field initializers before
   * the constructor body, so every widget exists by the time jbInit runs.
   */
  private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  private JTextField jTextFieldSaveDxfJudan = new JTextField();
  private JPanel jPanelSouth = new JPanel();
  private JButton jButtonOk = new JButton();
  private JButton jButtonCancel = new JButton();
  private JPanel jPanelCenter = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private BorderLayout bl_jPanelSaveDxfJudan = new BorderLayout();
  private JPanel jPanelSaveDxfJudan = new JPanel();
  private JButton jButtonSelectSaveDxfJudan = new JButton();
  private JButton jButtonInitSave = new JButton();
  private JButton jButtonInitOpen = new JButton();
  private JTextField jTextFieldFileNamePrefix = new JTextField();
  private JPanel jPanelFileNamePrefix = new JPanel();
  private JTextField jTextFieldOpenDxf = new JTextField();
  private JTextField jTextFieldOpenLas0 = new JTextField();
  private JPanel jPanelFileOrFolder0 = new JPanel();
  /**
   * The two radio buttons ending in 0 pick file or folder mode for the first LAS input; the ones
   * ending in 1 do the same for the second input.
   */
  private JRadioButton jRadioButtonFileOrFolderFile0 = new JRadioButton("ファイルを指定");
  private JRadioButton jRadioButtonFileOrFolderFolder0 = new JRadioButton("フォルダを指定");
  private ButtonGroup buttonGroupFileOrFolder0 = new ButtonGroup();
  private JButton jButtonHelp = new JButton();
  private JButton jButtonOpenLas0 = new JButton();
  private JPanel jPanelOpenLas0 = new JPanel();
  private JTextField jTextFieldDistanceInit = new JTextField();
  private JPanel jPanelDistance = new JPanel();
  private JTextField jTextFieldDistanceTerm = new JTextField();
  private JCheckBox jCheckBoxDistanceInit = new JCheckBox("最初の側点");
  private JCheckBox jCheckBoxDistanceTerm = new JCheckBox("最後の側点");
  private JPanel jPanelAcquisitionLine = new JPanel();
  /**
   * The four acquisition-line radio buttons share buttonGroupAcquisitionLine, so exactly one line
   * source is chosen at a time, with DXF selected by default.
   */
  private JRadioButton jRadioButtonAcquisitionLineDxf = new JRadioButton("DXFファイル");
  private JRadioButton jRadioButtonAcquisitionLineKml = new JRadioButton("KML・KMZファイル");
  private JRadioButton jRadioButtonAcquisitionLineTmp = new JRadioButton("選択されている線");
  private ButtonGroup buttonGroupAcquisitionLine = new ButtonGroup();
  private JButton jButtonOpenDxf = new JButton();
  private JPanel jPanelOpenDxf = new JPanel();
  private JPanel jPanelSamplingRadius = new JPanel();
  private JTextField jTextFieldSamplingRadius = new JTextField();
  private JLabel jLabelSpace0 = new JLabel("");
  private JLabel jLabelSpace1 = new JLabel("");
  private JLabel jLabelSpace2 = new JLabel("");
  private JPanel jPanelFileOrFolder1 = new JPanel();
  private JRadioButton jRadioButtonFileOrFolderFile1 = new JRadioButton("ファイルを指定");
  private JRadioButton jRadioButtonFileOrFolderFolder1 = new JRadioButton("フォルダを指定");
  private ButtonGroup buttonGroupFileOrFolder1 = new ButtonGroup();
  private JPanel jPanelOpenLas1 = new JPanel();
  private JTextField jTextFieldOpenLas1 = new JTextField();
  private JButton jButtonOpenLas1 = new JButton();
  /**
   * Empty label used as a blank spacer row in the center grid, like jLabelSpace0 to jLabelSpace2.
   */
  private JLabel label = new JLabel("");
  private JPanel jPanelSaveDxfHeimen = new JPanel();
  private JTextField jTextFieldSaveDxfHeimen = new JTextField();
  private JButton jButtonSaveDxfHeimen = new JButton();
  private JPanel jPanelSaveShpHeimen = new JPanel();
  private JTextField jTextFieldSaveShpHeimen = new JTextField();
  private JButton jButtonSaveShpHeimen = new JButton();
  private JPanel jPanelDxfColor = new JPanel();
  private JButton jButtonColor0 = new JButton();
  private JButton jButtonColor1 = new JButton();
  /**
   * These non-editable text fields serve as color swatches: their background color is the value
   * that getColor0 and getColor1 return and that updateIniBackgroundColor stores.
   */
  private JTextField jTextFieldColor0 = new JTextField();
  private JTextField jTextFieldColor1 = new JTextField();
  private JPanel jPanelLastPalse = new JPanel();
  private JCheckBox jCheckBoxOnlyLastPalse = new JCheckBox("ラストパルスのみ");
  private JRadioButton jRadioButtonAcquisitionLineFolderDxf = new JRadioButton("DXFフォルダ");
  private JPanel jPanelSaveCsvHeimen = new JPanel();
  private JTextField jTextFieldSaveCsvHeimen = new JTextField();
  private JButton jButtonSaveCsvHeimen = new JButton();
  private JPanel jPanelSaveSimJudan = new JPanel();
  private JTextField jTextFieldSaveSimJudan = new JTextField();
  private JButton jButtonSaveSimJudan = new JButton();
  /**
   * Builds the whole layout: OK, cancel, save-settings and open-settings buttons go in a flow
   * panel at the bottom, and the remaining option panels are stacked in a single-column grid at
   * the center, one per row, in the order they are added.
   */
  private void jbInit() throws Exception {
    this.getContentPane().setLayout( borderLayout1);
    jButtonOk.setText("OK");
    jButtonOk.addActionListener(new java.awt.event.ActionListener() {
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
    // The dialog is modal, so the caller's setVisible(true) blocks until dispose() is called by
    // OK, cancel or the window's close box.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processInitSave();
        }
      });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          processInitOpen();
        }
      });
    // Exactly 21 components are added to this panel, matching the row count: 5 LAS rows, 3 spacer
    // labels, the line-source, coordinate, line-path, distance, radius, last-pulse, prefix and
    // color rows, and 5 output-folder rows.
    jPanelCenter.setLayout(new GridLayout(21, 1, 0, 0));
    // In these TitledBorder calls the literals 4 and 2 are the LEADING justification and TOP
    // position constants, matching the named form used for the coordinate panel.
    jPanelFileOrFolder0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "LAS(.las)のファイル指定あるいはフォルダ指定　オリジナルデータ", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolder0);
    jPanelFileOrFolder0.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolderFile0);
    jRadioButtonFileOrFolderFile0.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });

    jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFile0);
    buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolderFolder0);
    // Folder mode is the default, and ButtonGroup membership keeps the file and folder choices
    // mutually exclusive.
    jRadioButtonFileOrFolderFolder0.setSelected(true);
    jRadioButtonFileOrFolderFolder0.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });

    jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFolder0);
    jPanelOpenLas0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "LAS(.las)ファイル入力(ファイルまたはフォルダ)　オリジナルデータ", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenLas0);
    jPanelOpenLas0.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenLas0.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
    jButtonOpenLas0.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Passes the current file-or-folder choice so the chooser selects a single .las file or a
        // folder, and writes the pick into the text field.
        DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile0.isSelected()
                           , jTextFieldOpenLas0
                           , 0
                           , appMediator.getLandFrame());
      }
    });
    jButtonOpenLas0.setText("選択...");
    jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
    jPanelCenter.add(jLabelSpace0);
    jPanelFileOrFolder1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "LAS(.las)のファイル指定あるいはフォルダ指定　点検測量成果", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolder1);
    jPanelFileOrFolder1.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
    jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
    buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
    jRadioButtonFileOrFolderFolder1.setSelected(true);
    jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
    jPanelOpenLas1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "LAS(.las)ファイル入力(ファイルまたはフォルダ)　点検測量成果", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenLas1);
    jPanelOpenLas1.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenLas1.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
    jButtonOpenLas1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile1.isSelected()
                           , jTextFieldOpenLas1
                           , 0
                           , appMediator.getLandFrame());
      }
    });
    jButtonOpenLas1.setText("選択...");
    jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);
    jPanelCenter.add(jLabelSpace1);
    jPanelAcquisitionLine.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "断面取得線", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelAcquisitionLine);
    jPanelAcquisitionLine.setLayout(new GridLayout(0, 4, 0, 0));
    buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineDxf);
    jRadioButtonAcquisitionLineDxf.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });

    // The DXF-folder option is added to the group and the panel first, so it takes the leftmost of
    // the four grid cells even though plain DXF is the default selection.
    buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineFolderDxf);
    jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineFolderDxf);

    jRadioButtonAcquisitionLineDxf.setSelected(true);
    jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineDxf);
    buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineKml);
    jRadioButtonAcquisitionLineKml.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineKml);
    buttonGroupAcquisitionLine.add(jRadioButtonAcquisitionLineTmp);
    jRadioButtonAcquisitionLineTmp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelAcquisitionLine.add(jRadioButtonAcquisitionLineTmp);
    JPanel jPanelCoord = new JPanel();
    jPanelCoord.setBorder(new TitledBorder(
    UIManager.getBorder("TitledBorder.border"),
    "平面直角座標系（kml・kmzを緯度経度から変換）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelCoord);
    // A one-row grid with any number of columns, so the combo box stretches across the full panel
    // width.
    jPanelCoord.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoord.add(jComboBoxCoordSystemNumber);
    jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "取得線のDXFファイル、KML・KMZ、あるいは文字列(入力)", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenDxf);
    jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
    jButtonOpenDxf.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          selectOpenDxf();
      }
    });
    jButtonOpenDxf.setText("選択...");
    jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
    jPanelDistance.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "断面取得線を短くする距離（メートル）", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelDistance);
    // A four-column grid pairs each checkbox with its distance field; the fields start at "0.0"
    // and are enabled only while their checkbox is ticked, as updateEnabled sets.
    jPanelDistance.setLayout(new GridLayout(0, 4, 0, 0));
    jCheckBoxDistanceInit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelDistance.add(jCheckBoxDistanceInit);
    jPanelDistance.add(jTextFieldDistanceInit);
    jTextFieldDistanceInit.setText("0.0");
    jTextFieldDistanceInit.setHorizontalAlignment(SwingConstants.RIGHT);
    jCheckBoxDistanceTerm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelDistance.add(jCheckBoxDistanceTerm);
    jTextFieldDistanceTerm.setText("0.0");
    jTextFieldDistanceTerm.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelDistance.add(jTextFieldDistanceTerm);
    // This panel is configured here but added to the center grid later, so it appears below the
    // color row rather than in this position.
    jPanelSaveDxfJudan.setBorder(new TitledBorder( UIManager.getBorder("TitledBorder.border")
                                        , "断面のDXFファイル(出力フォルダ)", 4, 2, null, new Color(0, 0, 0)));
    jPanelSaveDxfJudan.setLayout(bl_jPanelSaveDxfJudan);
    jButtonSelectSaveDxfJudan.setText("選択...");
    jButtonSelectSaveDxfJudan.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveDxf(false, jTextFieldSaveDxfJudan, 0, appMediator.getLandFrame());
      }
    });
    jPanelCenter.add(label);
    jPanelSamplingRadius.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border")
                                                , "断面取得線からLASのポイントまでの距離（メートル）", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSamplingRadius);
    // Five columns holding a single field give it one fifth of the row width; the prefix row below
    // uses four columns in the same way.
    jPanelSamplingRadius.setLayout(new GridLayout(0, 5, 0, 0));
    jTextFieldSamplingRadius.setText("0.1");
    jTextFieldSamplingRadius.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelSamplingRadius.add(jTextFieldSamplingRadius);

    jPanelLastPalse.setBorder(new TitledBorder(null, "ラストパルス", TitledBorder.LEADING, TitledBorder.TOP, null, null));

    jPanelCenter.add(jPanelLastPalse);
    jPanelLastPalse.setLayout(new GridLayout(1, 0, 0, 0));

    jPanelLastPalse.add(jCheckBoxOnlyLastPalse);

    jPanelCenter.add(jLabelSpace2);
    jTextFieldFileNamePrefix.setText("〇〇〇");
    jTextFieldFileNamePrefix.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelFileNamePrefix.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "保存するファイルの接頭辞", 4, 2, null, new Color(0, 0, 0)));
    jPanelFileNamePrefix.setLayout(new GridLayout(0, 4, 0, 0));
    jPanelFileNamePrefix.add(jTextFieldFileNamePrefix);
    jPanelCenter.add(jPanelFileNamePrefix);
    jPanelDxfColor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border")
                         , "オリジナルデータと点検測量成果の点の色", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelDxfColor);
    jPanelDxfColor.setLayout(new GridLayout(0, 4, 0, 0));
    // JColorChooser.showDialog returns null when the user cancels, so the swatch keeps its
    // previous color in that case.
    jButtonColor0.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        Color oldColor = jTextFieldColor0.getBackground();
        Color newColor = JColorChooser.showDialog(appMediator.getLandFrame(), "色", oldColor);
        if (newColor != null)
          jTextFieldColor0.setBackground(newColor);
      }
    });
    jPanelDxfColor.add(jTextFieldColor0);
    jButtonColor0.setText("選択...");
    jPanelDxfColor.add(jButtonColor0);
    // Default point colors are blue for the second input and orange for the first (set further
    // down); a loaded settings file can replace both.
    jTextFieldColor1.setBackground(Color.BLUE);
    jTextFieldColor1.setEditable(false);
    jTextFieldColor1.setColumns(10);
    jPanelDxfColor.add(jTextFieldColor1);
    jButtonColor1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        Color oldColor = jTextFieldColor1.getBackground();
        Color newColor = JColorChooser.showDialog(appMediator.getLandFrame(), "色", oldColor);
        if (newColor != null)
          jTextFieldColor1.setBackground(newColor);
      }
    });
    jButtonColor1.setText("選択...");
    jPanelDxfColor.add(jButtonColor1);
    jTextFieldSaveDxfJudan.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveDxfJudan.add(jTextFieldSaveDxfJudan, BorderLayout.CENTER);
    jPanelSaveDxfJudan.add(jButtonSelectSaveDxfJudan, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveDxfJudan);
    jPanelSouth.add(jButtonOk);
    jPanelSouth.add(jButtonCancel);
    jPanelSouth.add(jButtonInitSave);
    jPanelSouth.add(jButtonInitOpen);
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    // Opens the help entry keyed by the class name string, which must match the key DialogHelp
    // expects.
    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          DialogHelp.processHelp("DXFSectionFromLas1Dialog");
        }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSaveSimJudan.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border")
                         , "断面のSIMA共通フォーマットファイル(出力フォルダ)", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveSimJudan);
    jPanelSaveSimJudan.setLayout(new BorderLayout());
    jTextFieldSaveSimJudan.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveSimJudan.add(jTextFieldSaveSimJudan, BorderLayout.CENTER);
    jButtonSaveSimJudan.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveSim(false, jTextFieldSaveSimJudan, appMediator.getLandFrame());
      }
    });
    jButtonSaveSimJudan.setText("選択...");
    jPanelSaveSimJudan.add(jButtonSaveSimJudan, BorderLayout.EAST);
    jPanelSaveDxfHeimen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border")
                                                , "平面のDXFファイル(出力フォルダ)", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveDxfHeimen);
    jPanelSaveDxfHeimen.setLayout(new BorderLayout());
    jTextFieldSaveDxfHeimen.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveDxfHeimen.add(jTextFieldSaveDxfHeimen, BorderLayout.CENTER);
    jButtonSaveDxfHeimen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveDxf(false, jTextFieldSaveDxfHeimen, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveDxfHeimen.setText("選択...");
    jPanelSaveDxfHeimen.add(jButtonSaveDxfHeimen, BorderLayout.EAST);
    jPanelSaveShpHeimen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border")
                                                , "平面のシェープファイル(出力フォルダ)", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShpHeimen);
    jPanelSaveShpHeimen.setLayout(new BorderLayout());
    jTextFieldSaveShpHeimen.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShpHeimen.add(jTextFieldSaveShpHeimen, BorderLayout.CENTER);
    jButtonSaveShpHeimen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveShp(false, jTextFieldSaveShpHeimen, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveShpHeimen.setText("選択...");
    jPanelSaveShpHeimen.add(jButtonSaveShpHeimen, BorderLayout.EAST);
    jTextFieldColor0.setBackground(Color.ORANGE);
    jTextFieldColor0.setEditable(false);
    jTextFieldColor0.setColumns(10);
    // The CSV output row is the last one added, so it is the bottom row of the center grid.
    jPanelSaveCsvHeimen.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XYZのCSVファイル(出力フォルダ)", 4, 2, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveCsvHeimen);
    jPanelSaveCsvHeimen.setLayout(new BorderLayout());
    jTextFieldSaveCsvHeimen.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveCsvHeimen.add(jTextFieldSaveCsvHeimen, BorderLayout.CENTER);
    jButtonSaveCsvHeimen.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveCsv(false, jTextFieldSaveCsvHeimen, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveCsvHeimen.setText("選択...");
    jPanelSaveCsvHeimen.add(jButtonSaveCsvHeimen, BorderLayout.EAST);
    // The help button is added last, placing it to the right of the open-settings button in the
    // south panel.
    jPanelSouth.add(jButtonHelp);
    this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
  }
  /**
   * Loads or saves every persisted widget under a key equal to its field name. With read true, the
   * settings are read first and then pushed into the widgets; with read false, widget values are
   * collected first and then written. Both directions use this one key list, so adding or renaming
   * a widget here keeps load and save consistent. A null file uses DialogInit's default location.
   */
  void updateIni(boolean read, File defaultIniFile) {
    DialogInit dialog = new DialogInit(menuName, classNameAction);
    if (read) {
      if (defaultIniFile == null)
        dialog.readFile();
      else
        dialog.readFile(defaultIniFile.getAbsolutePath(), appMediator.getLandReport());
    }
    // Both radio buttons of each group are stored, so the loaded pair restores which one is
    // selected.
    dialog.updateIni(jRadioButtonFileOrFolderFile0, "jRadioButtonFileOrFolderFile0", read);
    dialog.updateIni(jRadioButtonFileOrFolderFolder0, "jRadioButtonFileOrFolderFolder0", read);
    dialog.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", read);
    dialog.updateIni(jRadioButtonFileOrFolderFile1, "jRadioButtonFileOrFolderFile1", read);
    dialog.updateIni(jRadioButtonFileOrFolderFolder1, "jRadioButtonFileOrFolderFolder1", read);
    dialog.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", read);
    dialog.updateIni(jRadioButtonAcquisitionLineFolderDxf, "jRadioButtonAcquisitionLineFolderDxf", read);
    dialog.updateIni(jRadioButtonAcquisitionLineDxf, "jRadioButtonAcquisitionLineDxf", read);
    dialog.updateIni(jRadioButtonAcquisitionLineKml, "jRadioButtonAcquisitionLineKml", read);
    dialog.updateIni(jRadioButtonAcquisitionLineTmp, "jRadioButtonAcquisitionLineTmp", read);

    // The combo box overload takes an extra argument, passed as null here.
    dialog.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
    dialog.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", read);
    dialog.updateIni(jCheckBoxDistanceInit, "jCheckBoxDistanceInit", read);
    dialog.updateIni(jCheckBoxDistanceTerm, "jCheckBoxDistanceTerm", read);
    dialog.updateIni(jTextFieldDistanceInit, "jTextFieldDistanceInit", read);
    dialog.updateIni(jTextFieldDistanceTerm, "jTextFieldDistanceTerm", read);
    dialog.updateIni(jTextFieldSamplingRadius, "jTextFieldSamplingRadius", read);
    dialog.updateIni(jCheckBoxOnlyLastPalse, "jCheckBoxOnlyLastPalse", read);
    dialog.updateIni(jTextFieldFileNamePrefix, "jTextFieldFileNamePrefix", read);
    // Colors are persisted through the swatch background rather than any text value.
    dialog.updateIniBackgroundColor(jTextFieldColor0, "jTextFieldColor0", read);
    dialog.updateIniBackgroundColor(jTextFieldColor1, "jTextFieldColor1", read);
    dialog.updateIni(jTextFieldSaveDxfJudan, "jTextFieldSaveDxfJudan", read);
    dialog.updateIni(jTextFieldSaveSimJudan, "jTextFieldSaveSimJudan", read);
    dialog.updateIni(jTextFieldSaveDxfHeimen, "jTextFieldSaveDxfHeimen", read);
    dialog.updateIni(jTextFieldSaveShpHeimen, "jTextFieldSaveShpHeimen", read);
    dialog.updateIni(jTextFieldSaveCsvHeimen, "jTextFieldSaveCsvHeimen", read);
    if (!read) {
      if (defaultIniFile == null)
        dialog.saveFile();
      else
        dialog.saveFile(defaultIniFile.getAbsolutePath(), appMediator.getLandReport());
    }
    else {
      // Selecting buttons from code does not fire their ActionListeners, so the enabled state is
      // recomputed explicitly after loading; otherwise a loaded checkbox state would leave its
      // distance field in the wrong enabled state.
      updateEnabled();
    }
  }
  /**
   * Recomputes enabled state from current selections: the line-file button is enabled only for the
   * DXF-file and KML options, and each distance field follows its checkbox.
   */
  private void updateEnabled() {
    if (jRadioButtonAcquisitionLineDxf.isSelected() || jRadioButtonAcquisitionLineKml.isSelected()) {
      jButtonOpenDxf.setEnabled(true);
    }
    else {
      jButtonOpenDxf.setEnabled(false);
    }
    jTextFieldDistanceInit.setEnabled(jCheckBoxDistanceInit.isSelected());
    jTextFieldDistanceTerm.setEnabled(jCheckBoxDistanceTerm.isSelected());
  }
  /**
   * Resets the result flag before the dialog is shown again, since closing through the window's
   * close box does not touch isOK.
   */
  void initialize() {
    this.isOK = false;
  }
  /**
   * Returns false after a warning when a check fails, which leaves the dialog open. The line-path
   * field is checked first, then the first LAS path, then the pair-wise name comparison.
   */
  private boolean checkValid() {

    if (!SwingUtil.checkString(menuName, "線形のDXFファイル、KML・KMZ、あるいは文字列(入力)", jTextFieldOpenDxf)) {
      return false;
    }
    // the LAS input is only checked when a file or folder mode is selected
    if (jRadioButtonFileOrFolderFile0.isSelected() || jRadioButtonFileOrFolderFolder0.isSelected()) {
      if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル", jTextFieldOpenLas0)) {
        return false;
      }
    }

  	{
  		// Compares each non-empty entry with every later non-empty entry; with two entries that is
  		// just ss[0] against ss[1]. For example "out" and "out" triggers the warning, while "" and
  		// "out" is skipped.
  		String[] ss = new String[2];
  		ss[0] = jTextFieldSaveDxfJudan.getText();
  		ss[1] = jTextFieldFileNamePrefix.getText();
  		for (int i = 0; i < ss.length - 1; i++) {
  			if (ss[i] == null || ss[i].length() == 0) {
  				continue;
  			}
  			for (int j = i + 1; j < ss.length; j++) {
  				if (ss[j] == null || ss[j].length() == 0) {
  					continue;
  				}
  				if (ss[i].compareTo(ss[j]) == 0) {
  					appMediator.showWarningDialog(this.menuName, "同じDXFファイル名[" + ss[i] + "]が入力されています");
  					return false;
  				}
  			}
  		}
  	}
    return true;
  }
  boolean isOK() {
    return isOK;
  }
  /**
   * Converts the zero-based combo index to a one-based number: index 0 gives 1 and index 8 gives
   * 9; with no selection getSelectedIndex returns -1, giving 0.
   */
  int getCoordSystemNumber() {
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }
  boolean isAcquisitionLineFolderDxf() {
    return jRadioButtonAcquisitionLineFolderDxf.isSelected();
  }
  boolean isAcquisitionLineDxf() {
    return jRadioButtonAcquisitionLineDxf.isSelected();
  }
  boolean isAcquisitionLineKml() {
    return jRadioButtonAcquisitionLineKml.isSelected();
  }
  boolean isAcquisitionLineTmp() {
    return jRadioButtonAcquisitionLineTmp.isSelected();
  }
  String getOpenDxf() {
    return jTextFieldOpenDxf.getText();
  }
  boolean isFileOrFolderFile0() {
    return jRadioButtonFileOrFolderFile0.isSelected();
  }
  boolean isFileOrFolderFolder0() {
    return jRadioButtonFileOrFolderFolder0.isSelected();
  }
  String getOpenLas0() {
    return jTextFieldOpenLas0.getText();
  }
  boolean isFileOrFolderFile1() {
    return jRadioButtonFileOrFolderFile1.isSelected();
  }
  boolean isFileOrFolderFolder1() {
    return jRadioButtonFileOrFolderFolder1.isSelected();
  }
  String getOpenLas1() {
    return jTextFieldOpenLas1.getText();
  }
  /**
   * Parses the text directly, without the empty or numeric checks used by the distance getters, so
   * its result on such input depends on StringUtil.parseDouble.
   */
  double getSamplingRadius() {
    return StringUtil.parseDouble(jTextFieldSamplingRadius.getText());
  }
  /**
   * Falls back to 0.0, meaning no shortening, when the checkbox is off, the field is empty or the
   * text is not a number; for example "1.5" with the box ticked gives 1.5, while "abc" gives 0.0.
   */
  double getDistanceInit() {
    if (!jCheckBoxDistanceInit.isSelected()) {
      return 0.0;
    }
    String s = jTextFieldDistanceInit.getText();
    if (s == null || s.length() == 0) {
      return 0.0;
    }
    if (!StringUtil.isNumber(s)) {
      return 0.0;
    }
    return StringUtil.parseDouble(s);
  }
  /**
   * Same fallback rules as getDistanceInit, applied to the last-point checkbox and field.
   */
  double getDistanceTerm() {
    if (!jCheckBoxDistanceTerm.isSelected()) {
      return 0.0;
    }
    String s = jTextFieldDistanceTerm.getText();
    if (s == null || s.length() == 0) {
      return 0.0;
    }
    if (!StringUtil.isNumber(s)) {
      return 0.0;
    }
    return StringUtil.parseDouble(s);
  }
  boolean isOnlyLastPalse() {
    return jCheckBoxOnlyLastPalse.isSelected();
  }
  /**
   * Never returns null, so callers can concatenate the prefix into file names without checking.
   */
  String getFileNamePrefix() {
    String s = jTextFieldFileNamePrefix.getText();
    if (s == null) {
      return "";
    }
    else {
      return s;
    }
  }
  /**
   * The color values are the swatch backgrounds, so they reflect the latest chooser pick or the
   * loaded setting.
   */
  Color getColor0() {
    return jTextFieldColor0.getBackground();
  }
  Color getColor1() {
    return jTextFieldColor1.getBackground();
  }
  String getSaveDxfJudan() {
    return jTextFieldSaveDxfJudan.getText();
  }
  String getSaveSimJudan() {
    return jTextFieldSaveSimJudan.getText();
  }
  String getSaveDxfHeimen() {
    return jTextFieldSaveDxfHeimen.getText();
  }
  String getSaveShpHeimen() {
    return jTextFieldSaveShpHeimen.getText();
  }
  String getSaveCsvHeimen() {
    return jTextFieldSaveCsvHeimen.getText();
  }
  /**
   * Opens the chooser that matches the selected line source; the first argument follows the same
   * file-versus-folder position that selectOpenLas gets from its file radio button, false for the
   * DXF folder and true for a single DXF file. The selected path replaces the text in
   * jTextFieldOpenDxf.
   */
  private void selectOpenDxf() {
    if (jRadioButtonAcquisitionLineFolderDxf.isSelected()) {
      DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
    }
    else if (jRadioButtonAcquisitionLineDxf.isSelected()) {
      DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
    }
    else if (jRadioButtonAcquisitionLineKml.isSelected()) {
      DialogOpen.selectOpenKml(true, jTextFieldOpenDxf, appMediator.getLandFrame());
    }
    else {
      Chk.wrt("DXFSectionFromLas1Dialog::selectOpenDxf not support");
    }
  }
  /**
   * Centers the dialog over the frame and then clamps it to the screen. For example, a frame at
   * (100, 50) sized 1000x800 with a 600x900 dialog gives (300, 0); on a 768-pixel-high screen y is
   * clamped to min(0, -132) = -132, then max(0, -132) = 0.
   */
  void setLocationToCenter(JFrame frame) {
    Dimension d = this.getSize();
    Dimension frameD = frame.getSize();
    Dimension screenD = this.getToolkit().getScreenSize();
    Point locate = frame.getLocation();

    // center over the frame, kept inside the screen
    locate.translate((frameD.width - d.width)/2, (frameD.height - d.height)/2);
    // The inner min keeps the right or bottom edge on screen, and the outer max wins when the
    // dialog is larger than the screen, so the top-left corner stays visible.
    locate.x = Math.max(0, Math.min(locate.x, screenD.width - this.getSize().width));
    locate.y = Math.max(0, Math.min(locate.y, screenD.height - this.getSize().height));
    this.setLocation(locate.x, locate.y);
  }
  /**
   * Settings are saved to the default source only after validation passes, so invalid input is
   * never persisted by OK.
   */
  private void processOk() {
    if (!checkValid()) {
      return;
    }
    this.updateIni(false, null);
    this.isOK = true;
    // dispose() releases the blocked caller; the widgets keep their values, so the getters still
    // work afterwards.
    this.dispose();
  }
  private void processCancel() {
    this.isOK = false;
    this.dispose();
  }
  /**
   * A null file means the user cancelled the chooser, and nothing is saved.
   */
  private void processInitSave() {
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null)
      this.updateIni(false, file);
  }
  /**
   * Loading through updateIni(true, ...) also refreshes the enabled state of the dependent
   * controls.
   */
  private void processInitOpen() {
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null)
      this.updateIni(true, file);
  }
}
