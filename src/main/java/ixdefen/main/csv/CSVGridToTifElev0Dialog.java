/*
 * Modal Swing dialog that gathers the options for turning grid elevation text files (.csv, .txt,
 * .dat) into elevation TIFF output, with an optional world file and a KML file for checking the
 * range. The constructor builds and lays out the widgets in jbInit, fills the column and
 * coordinate-system combo boxes, and then loads the last stored settings through updateIni(true,
 * ...). The caller shows the dialog, which blocks because it is modal, and afterwards reads isOK()
 * and the getters. OK validates the input path, writes every widget back to the default settings
 * file, and disposes the dialog. The settings save and open buttons use the same updateIni path,
 * but with a file the user picks.
 */
package ixdefen.main.csv;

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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * The package-private constructor and accessors mean only classes in the same package can create
 * this dialog and query it.
 */
class CSVGridToTifElev0Dialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * This field passes through to DialogInit as part of the settings identity, and it is the title
   * prefix used in validation messages.
   */
  private String menuName;
  private String classNameAction;
  private AppMediator appMediator;
  /**
   * This is true only after OK passed checkValid and the settings were written; Cancel and
   * initialize() reset it to false.
   */
  private boolean isOK;

  /**
   * The three column combo boxes hold zero-based column indexes that the getters return unchanged.
   */
  private final JComboBox jComboBoxCoordXYZ = new JComboBox();
  private final JComboBox jComboBoxCoordXYY = new JComboBox();
  private final JComboBox jComboBoxCoordXYX = new JComboBox();
  /**
   * The combo index is zero-based, and getCoordSystemNumber turns it into a one-based system
   * number.
   */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  private final JTextField jTextFieldOpenCsv = new JTextField();
  private final JTextField jTextFieldSaveKml = new JTextField();

  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelOpenCsv = new JPanel();
  private final JButton jButtonOpenCsv = new JButton();
  private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
  private final BorderLayout bl_jPanelSaveKml = new BorderLayout();
  private final JButton jButtonSaveKml = new JButton();
  private final JPanel jPanelSaveKml = new JPanel();
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JLabel jLabelCoordXYY = new JLabel();
  private final GridLayout gridLayout3 = new GridLayout();
  private final JLabel jLabelCoordXYX = new JLabel();
  private final JPanel jPanelCoordXYMain = new JPanel();
  private final JLabel jLabelCoordXYZ = new JLabel();
  private final GridLayout gridLayout8 = new GridLayout();
  private final JCheckBox jCheckBoxHasHeader = new JCheckBox();
  private final JPanel jPanelOption = new JPanel();
  private final JPanel jPanelFormat = new JPanel();
  private final GridLayout gridLayout4 = new GridLayout();
  private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
  private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
  private final ButtonGroup buttonGroupFormat = new ButtonGroup();
  private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final JButton jButtonHelp = new JButton();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelGridSize = new JPanel();
  private final JRadioButton jRadioButtonGridSize00100 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize00200 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize00500 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize01000 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize02000 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize05000 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize10000 = new JRadioButton();
  private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
  private final JPanel jPanelSaveTif = new JPanel();
  private final JTextField jTextFieldSaveTif = new JTextField();
  private final JButton jButtonSaveTif = new JButton();
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  private final JPanel jPanelSaveWorldFile = new JPanel();
  private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");
  private final JRadioButton jRadioButtonGridSize00250 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize00020 = new JRadioButton();
  private final JRadioButton jRadioButtonGridSize00050 = new JRadioButton();

  /**
   * Constructor
   * @param aMenuName メニュー名
   * @param appMediator メディエータ
   */
  CSVGridToTifElev0Dialog(String aMenuName , String aClassNameAction , File iniFile , AppMediator appMediator) {
    // Order matters in the constructor: widgets must exist and the combo boxes must hold their
    // items before updateIni reads stored values into them. Otherwise a stored selection would
    // have nothing to select.
    super();
    setTitle(aMenuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
    menuName = aMenuName;
    classNameAction = aClassNameAction;
    this.appMediator = appMediator;
    try {
      // A failure while building the layout is only printed, so construction continues with a
      // partly built dialog.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    initComboBox();
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    // Passing true reads settings. A null iniFile reads the default settings for this menu, and a
    // non-null one reads that file, with problems sent to the land report.
    updateIni(true , iniFile);
  }

  /**
   * Builds every widget, wires its listener, and places it. Components are added to jPanelCenter
   * in a fixed order, which sets their top-to-bottom position in the 11-row grid.
   */
  private void jbInit() throws Exception {

    jButtonOK.setText("OK"); // OK
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonOK();
      }
    });

    jButtonCancel.setText("キャンセル"); // Cancel
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });

    // Because the dialog is modal, setVisible(true) blocks the caller until dispose() runs in
    // processButtonOK or processButtonCancel, and then isOK() can be read.
    setModal(true);
    jButtonInitSave.setText("設定を保存"); // Save settings
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く"); // Open settings
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });


    jPanelFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP));
    jPanelFormat.setLayout(gridLayout4);
    gridLayout4.setColumns(3);
    // With rows set to 0, GridLayout uses only the column count, so the three format buttons sit
    // in one row.
    gridLayout4.setRows(0);
    // CSV is the default format until updateIni(true, ...) replaces it with the stored choice.
    jRadioButtonFormatCsv.setSelected(true);
    jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
    jRadioButtonFormatCsv.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
    jRadioButtonFormatTxt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jRadioButtonFormatDat.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
    jButtonOpenCsv.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The file-or-folder radio state is passed so the chooser knows whether a single file or a
        // folder is expected for the input path.
        DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected() , jTextFieldOpenCsv , appMediator.getLandFrame()); // CSV File Open
      }
    });
    // There are exactly 11 rows, one for each component added below: the file/folder choice, input
    // path, format, columns, option, grid size, spacer, coordinate system, world file, TIFF output
    // and KML output. Adding a row means raising this count.
    jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
    jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    // File mode is the default, and a stored radio state may override it.
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jButtonOpenCsv.setText("選択..."); // Select...
    jPanelOpenCsv.add(jTextFieldOpenCsv,BorderLayout.CENTER);
    jPanelOpenCsv.add(jButtonOpenCsv,BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenCsv, null);
    jRadioButtonFormatDat.setText("テキストファイル(.dat)");
    buttonGroupFormat.add(jRadioButtonFormatCsv);
    buttonGroupFormat.add(jRadioButtonFormatTxt);
    buttonGroupFormat.add(jRadioButtonFormatDat);
    jPanelFormat.add(jRadioButtonFormatCsv, null);
    jPanelFormat.add(jRadioButtonFormatTxt, null);
    jPanelFormat.add(jRadioButtonFormatDat, null);
    jPanelCenter.add(jPanelFormat, null);

    jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelCoordXYY.setText("Y(測量座標)");
    // Six columns hold the three label and combo pairs (X, Y, elevation) on a single row.
    gridLayout3.setColumns(6);
    gridLayout3.setRows(0);
    jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelCoordXYX.setText("X(測量座標)");
    jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP));
    jPanelCoordXYMain.setLayout(gridLayout3);
    jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelCoordXYZ.setText("標高値(m)　");
    // X (survey) comes before Y, and the X combo is the one read by getColumnIndexMathY.
    jPanelCoordXYMain.add(jLabelCoordXYX, null);
    jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
    jPanelCoordXYMain.add(jLabelCoordXYY, null);
    jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
    jPanelCoordXYMain.add(jLabelCoordXYZ, null);
    jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);
    jPanelCenter.add(jPanelCoordXYMain, null);
    gridLayout8.setColumns(1);
    jCheckBoxHasHeader.setText("一行目はヘッダ"); // hasHeader
    jPanelOption.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP));
    jPanelOption.setLayout(gridLayout8);
    jPanelCenter.add(jPanelOption, null);
    jPanelOption.add(jCheckBoxHasHeader, null);

    jPanelGridSize.setBorder(new TitledBorder(null, "入力ファイルのグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP));
    jPanelCenter.add(jPanelGridSize, null);
    GridLayout layout = new GridLayout();
    // Ten columns match the ten grid-spacing buttons, so they all stay on one row.
    layout.setColumns(10);
    layout.setRows(0);
    jPanelGridSize.setLayout(layout);
    buttonGroupGridSize.add(jRadioButtonGridSize00020);
    jRadioButtonGridSize00020.setText("2cm");
    jPanelGridSize.add(jRadioButtonGridSize00020, null);
    buttonGroupGridSize.add(jRadioButtonGridSize00050);
    jRadioButtonGridSize00050.setText("5cm");
    jPanelGridSize.add(jRadioButtonGridSize00050, null);
    buttonGroupGridSize.add(jRadioButtonGridSize00100);
    jRadioButtonGridSize00100.setText("10cm");
    jPanelGridSize.add(jRadioButtonGridSize00100, null);
    buttonGroupGridSize.add(jRadioButtonGridSize00200);
    jRadioButtonGridSize00200.setText("20cm");
    jPanelGridSize.add(jRadioButtonGridSize00200, null);
    buttonGroupGridSize.add(jRadioButtonGridSize00250);
    jRadioButtonGridSize00250.setText("25cm");
    jPanelGridSize.add(jRadioButtonGridSize00250, null);
    buttonGroupGridSize.add(jRadioButtonGridSize00500);
    jRadioButtonGridSize00500.setText("50cm");
    jPanelGridSize.add(jRadioButtonGridSize00500, null);
    buttonGroupGridSize.add(jRadioButtonGridSize01000);
    jRadioButtonGridSize01000.setText("1m");
    // The 1 m spacing is selected by default, and it is also the value getGridSize falls back to.
    jRadioButtonGridSize01000.setSelected(true);
    jPanelGridSize.add(jRadioButtonGridSize01000, null);
    buttonGroupGridSize.add(jRadioButtonGridSize02000);
    jRadioButtonGridSize02000.setText("2m");
    jPanelGridSize.add(jRadioButtonGridSize02000, null);
    buttonGroupGridSize.add(jRadioButtonGridSize05000);
    jRadioButtonGridSize05000.setText("5m");
    jPanelGridSize.add(jRadioButtonGridSize05000, null);
    buttonGroupGridSize.add(jRadioButtonGridSize10000);
    jRadioButtonGridSize10000.setText("10m");
    jPanelGridSize.add(jRadioButtonGridSize10000, null);
    // An empty label fills one grid row as a visual gap.
    jPanelCenter.add(jLabelSpace0, null);

    jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP));
    jPanelCenter.add(jPanelCoordSystemNumber,  null);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

    jPanelSaveWorldFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ワールドファイル保存（デフォルトはOFF）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveWorldFile);
    jPanelSaveWorldFile.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelSaveWorldFile.add(jCheckBoxSaveWorldFile);

    jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル（出力ファイル、フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveTif);
    jPanelSaveTif.setLayout(new BorderLayout());
    jTextFieldSaveTif.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
    jButtonSaveTif.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Like the input chooser, the TIFF save chooser gets the file-or-folder mode, so the
        // output path follows the same single-file or folder choice.
        DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected() , jTextFieldSaveTif , appMediator.getLandFrame()); // Select Save Tif
      }
    });
    jButtonSaveTif.setText("選択..."); // Select...
    jPanelSaveTif.add(jButtonSaveTif,BorderLayout.EAST);

    jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
    jButtonSaveKml.setText("選択..."); // Select...
    jButtonSaveKml.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected() , jTextFieldSaveKml , appMediator.getLandFrame()); // Select Save Kml
      }
    });
    jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲確認用のkmlファイル（出力ファイル、フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveKml.setLayout(bl_jPanelSaveKml);
    jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
    jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveKml);

    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help lookup uses the class name as a literal string, so renaming the class does not
        // change which help page opens.
        DialogHelp.processHelp("CSVGridToTifElev0Dialog"); // ヘルプ
      }
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);
  }



  /**
   * 座標値の列のJComboBoxの初期化。
   */
  private void initComboBox() {
    // The three column combos share one initializer, so they offer the same list of column
    // positions.
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
    SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
    // The defaults are columns 0, 1 and 2 for X, Y and elevation, in the usual X,Y,Z order. Stored
    // settings replace them afterwards.
    jComboBoxCoordXYX.setSelectedIndex(0);
    jComboBoxCoordXYY.setSelectedIndex(1);
    jComboBoxCoordXYZ.setSelectedIndex(2);
  }

  /**
   *
   * @param isRead 初期化ファイルを読み込むか、または、保存するか
   * @param iniFile 読み込む、または保存するファイル
   */
  void updateIni(boolean isRead , File iniFile) {
    // Reads widget values from a settings store or writes them to it, keyed by menuName and
    // classNameAction. When reading, the file is loaded before any widget is updated. When saving,
    // every widget is copied into the store before it is written.
    DialogInit ini = new DialogInit(menuName , classNameAction);
    if (isRead) {
      if (iniFile == null) {
        // A null file means the default location for this menu, used at construction and by OK.
        ini.readFile();
      }
      else {
        ini.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // Each key is the field name as a literal string. Renaming a key breaks the match with
    // settings saved earlier, so that value falls back to whatever the widget held before.
    ini.updateIni(jRadioButtonFileOrFolderFile , "jRadioButtonFileOrFolderFile" , isRead);
    ini.updateIni(jRadioButtonFileOrFolderFolder , "jRadioButtonFileOrFolderFolder" , isRead);
    ini.updateIni(jTextFieldOpenCsv , "jTextFieldOpenCsv" , isRead);
    ini.updateIni(jRadioButtonFormatCsv , "jRadioButtonFormatCsv" , isRead);
    ini.updateIni(jRadioButtonFormatTxt , "jRadioButtonFormatTxt" , isRead);
    ini.updateIni(jRadioButtonFormatDat , "jRadioButtonFormatDat" , isRead);
    ini.updateIni(jComboBoxCoordXYX , "jComboBoxCoordXYX" , null , isRead);
    ini.updateIni(jComboBoxCoordXYY , "jComboBoxCoordXYY" , null , isRead);
    ini.updateIni(jComboBoxCoordXYZ , "jComboBoxCoordXYZ" , null , isRead);
    ini.updateIni(jCheckBoxHasHeader , "jCheckBoxHasHeader" , isRead);
    // All ten grid-size buttons are stored one by one, so a read can restore whichever one was
    // selected.
    ini.updateIni(jRadioButtonGridSize00020 , "jRadioButtonGridSize00020" , isRead);
    ini.updateIni(jRadioButtonGridSize00050 , "jRadioButtonGridSize00050" , isRead);
    ini.updateIni(jRadioButtonGridSize00100 , "jRadioButtonGridSize00100" , isRead);
    ini.updateIni(jRadioButtonGridSize00200 , "jRadioButtonGridSize00200" , isRead);
    ini.updateIni(jRadioButtonGridSize00250 , "jRadioButtonGridSize00250" , isRead);
    ini.updateIni(jRadioButtonGridSize00500 , "jRadioButtonGridSize00500" , isRead);
    ini.updateIni(jRadioButtonGridSize01000 , "jRadioButtonGridSize01000" , isRead);
    ini.updateIni(jRadioButtonGridSize02000 , "jRadioButtonGridSize02000" , isRead);
    ini.updateIni(jRadioButtonGridSize05000 , "jRadioButtonGridSize05000" , isRead);
    ini.updateIni(jRadioButtonGridSize10000 , "jRadioButtonGridSize10000" , isRead);
    ini.updateIni(jCheckBoxSaveWorldFile , "jCheckBoxSaveWorldFile" , isRead);
    ini.updateIni(jComboBoxCoordSystemNumber , "jComboBoxCoordSystemNumber" , null , isRead);
    ini.updateIni(jTextFieldSaveTif , "jTextFieldSaveTif" , isRead);
    ini.updateIni(jTextFieldSaveKml , "jTextFieldSaveKml" , isRead);
    // Writing happens only after all the updateIni calls above, so the saved file reflects the
    // current widget state.
    if (!isRead) {
      if (iniFile == null) {
        ini.saveFile();
      }
      else {
        ini.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    else {
      // After a read, enabled states are refreshed to match the restored radio buttons.
      updateEnabled();
    }
  }

  private void updateEnabled() {
  }




  /**
   * 各変数を初期化して、表示する。
   *
   */
  void initialize() {
    updateEnabled();
    isOK = false;
  }

  /**
   * OKボタンをクリックしたか
   * @return
   */
  boolean isOK() {
    return isOK;
  }
  /**
   * ファイル指定か、フォルダ指定
   * @return ファイルがtrue、フォルダがfalse。
   */
  boolean isFileOrFolderFile() {
    // Input and output paths are both read as files when this is true, and as folders when it is
    // false.
    return jRadioButtonFileOrFolderFile.isSelected();
  }
  /**
   * 入力前csvファイルまたは、入力前csvファイルたちが
   * あるフォルダのパス。
   * @return
   */
  String getOpenCsv() {
    // The text is returned exactly as typed or chosen. Only OK checks it, through checkValid.
    return jTextFieldOpenCsv.getText();
  }
  /**
   * 入力ファイルのフォーマットがcsvか?
   * @return
   */
  boolean isFormatCsv() {
    return jRadioButtonFormatCsv.isSelected();
  }
  /**
   * 入力ファイルのフォーマットがtxtか?
   * @return
   */
  boolean isFormatTxt() {
    return jRadioButtonFormatTxt.isSelected();
  }
  /**
   * 入力ファイルのフォーマットがdatか?
   * @return
   */
  boolean isFormatDat() {
    return jRadioButtonFormatDat.isSelected();
  }

  /**
   * 設定された列のインデックス
   * @return
   */
  int getColumnIndexMathY() {
    // This returns the index from the combo labelled X (survey) as the math Y column. With the
    // defaults, column 0 holds survey X, so this returns 0.
    return jComboBoxCoordXYX.getSelectedIndex();
  }
  /**
   * This returns the index from the combo labelled Y (survey) as the math X column. By default
   * that is 1.
   */
  int getColumnIndexMathX() {
    return jComboBoxCoordXYY.getSelectedIndex();
  }
  /**
   * This is the elevation column in metres. By default it is 2.
   */
  int getColumnIndexMathZ() {
    return jComboBoxCoordXYZ.getSelectedIndex();
  }

  /**
   * 一行目がヘッダならtrue
   * @return
   */
  boolean hasHeader() {
    // When this is true, the first input line is treated as a header.
    return jCheckBoxHasHeader.isSelected();
  }
  /**
   * 入力ファイルのグリッドの間隔(単位m)
   * @return
   */
  double getGridSize() {
    // The ten buttons are checked in order of increasing spacing, and the spacing is returned in
    // metres. For example, the 25cm button gives 0.25 and the 10m button gives 10.
    if (jRadioButtonGridSize00020.isSelected()) {
      return 0.02;
    }
    else if (jRadioButtonGridSize00050.isSelected()) {
      return 0.05;
    }
    else if (jRadioButtonGridSize00100.isSelected()) {
      return 0.1;
    }
    else if (jRadioButtonGridSize00200.isSelected()) {
      return 0.2;
    }
    else if (jRadioButtonGridSize00250.isSelected()) {
      return 0.25;
    }
    else if (jRadioButtonGridSize00500.isSelected()) {
      return 0.5;
    }
    else if (jRadioButtonGridSize01000.isSelected()) {
      return 1;
    }
    else if (jRadioButtonGridSize02000.isSelected()) {
      return 2;
    }
    else if (jRadioButtonGridSize05000.isSelected()) {
      return 5;
    }
    else if (jRadioButtonGridSize10000.isSelected()) {
      return 10;
    }
    else {
      // If no button is selected, the method logs the case and falls back to 1 m, the same as the
      // initial selection.
      ErrorLog.println("CSVGridToTifElev0Dialog::getGridSize unknown");
      return 1;
    }
  }
  /**
   *
   * @return ワールドファイル(.tfw)も保存したらtrue。
   */
  boolean isSaveWorldFile() {
    return jCheckBoxSaveWorldFile.isSelected();
  }
  /**
   * 平面直角座標系の番号
   * @return
   */
  int getCoordSystemNumber() {
    // The combo index is zero-based, so the first entry (index 0) gives system number 1, and index
    // 8 gives 9.
    return jComboBoxCoordSystemNumber.getSelectedIndex() +1;
  }

  /**
   * 保存先のTifファイルまたは、保存先のTifファイルたちが
   * あるフォルダのパス。
   * @return
   */
  String getSaveTif() {
    // This is a file or folder path depending on isFileOrFolderFile(). It is not checked by
    // checkValid.
    return jTextFieldSaveTif.getText();
  }

  /**
   * 保存先のKmlファイルまたは、保存先のKmlファイルたちが
   * あるフォルダのパス。
   * @return
   */
  String getSaveKml() {
    // This is also a file or folder path depending on isFileOrFolderFile(). It is not checked by
    // checkValid.
    return jTextFieldSaveKml.getText();
  }
  /**
   * 正しい入力か
   * @return
   */
  private boolean checkValid() {
    // Only the input path field is checked here. A false result keeps the dialog open, and OK then
    // neither saves settings nor sets isOK.
    if (!SwingUtil.checkString(menuName , "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)" , jTextFieldOpenCsv)) {return false;}
    return true;
  }

  /**
   * ダイアログを中心フレームの位置に移動する
   * @param centerFrame 中心フレーム
   */
  void setLocationToCenter(JFrame centerFrame) {
    // The dialog's current size is used, so it should already be packed or sized before this call.
    // With a zero size, the top-left corner would be placed at the frame's centre.
    Dimension dialogSize = getSize();
    Dimension frameSize = centerFrame.getSize();
    // ディスプレイのサイズ
    Dimension screenSize = getToolkit().getScreenSize();
    // フレームの位置
    Point point = centerFrame.getLocation();
    // フレームの中心線に移動させる
    point.translate((frameSize.width - dialogSize.width) / 2 , (frameSize.height - dialogSize.height) / 2);
    // 片方がはみ出す場合は、位置を修正
    if(point.x > screenSize.width - getSize().width) {
      // This clamps the right edge to the screen. On a 1920-wide screen, a 400-wide dialog at x =
      // 1700 moves to x = 1520.
      point.x = screenSize.width - getSize().width;
    }
    if(point.y > screenSize.height - getSize().height) {
      point.y = screenSize.height - getSize().height;
    }
    // The left and top checks run last, so on a screen smaller than the dialog the top-left corner
    // stays visible, at 0.
    if(point.x < 0) {
      point.x = 0;
    }
    if(point.y < 0) {
      point.y = 0;
    }
    setLocation(point.x, point.y);
  }

  private void processButtonOK() {
    // Validation happens first. If the input path fails, nothing is saved and the dialog stays
    // open.
    if (!checkValid()) {return;}
    // The current values are saved to the default settings file before closing, so the next dialog
    // for this menu starts with them.
    updateIni(false , null);
    isOK = true;
    // dispose() ends the modal wait, and the caller then sees isOK() return true.
    dispose();
  }
  private void processButtonCancel() {
    // Cancel writes no settings, so any edits made in this session are lost.
    isOK = false;
    dispose();
  }

  private void processButtonInitSave() {
    // The settings are saved to a user-chosen file only when the chooser returns one. A null
    // result leaves everything unchanged.
    File iniFile = DialogInit.getFileSave(menuName , this);
    if (iniFile != null) {updateIni(false , iniFile);}
  }

  private void processButtonInitOpen() {
    // The chosen file is read into the widgets, replacing the current values. Nothing happens if
    // no file is returned.
    File iniFile = DialogInit.getFileOpen(menuName , this);
    if (iniFile != null) {updateIni(true , iniFile);}
  }
}
