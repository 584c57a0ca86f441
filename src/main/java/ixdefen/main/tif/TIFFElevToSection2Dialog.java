/*
 * A modal settings dialog gathers the inputs for one job: a plane rectangular coordinate system
 * number, a polyline shapefile (as a file or a folder) with its field name and point order, a TIFF
 * elevation input folder, and output folders for CSV, 2D and 3D DXF, SIMA and KML. The constructor
 * builds the widgets in jbInit and then fills them from stored settings through updateIni(true,
 * ...). updateIni is also the single place that writes widget values back, so the same list of
 * keys is used for loading, for OK and for the save/open settings buttons. After the modal dialog
 * closes, the caller reads isOK and the package-private getters.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

/**
 * The class is package-private, so only code in this package can build and show it.
 */
class TIFFElevToSection2Dialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * menuName is used in the title, in the validation message and in the settings-file choosers;
   * with classNameAction it also forms the DialogInit that reads and writes the stored settings.
   */
  private String menuName;
  private String classNameAction;
  private AppMediator appMediator;

  /**
   * This is set true only in processButtonOK, after validation passes; Cancel and initialize set
   * it false, and it starts as false.
   */
  private boolean isOK;
  /**
   * SwingUtil fills the items in jbInit; getCoordSystemNumber turns the selected index into a
   * system number as index + 1.
   */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();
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
  private final JButton jButtonHelp=new JButton("ヘルプ");
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  /**
   * The group lets only one of the file and folder buttons be selected; jbInit selects file by
   * default.
   */
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelOpenShp = new JPanel();
  private final JTextField jTextFieldOpenShp = new JTextField();
  private final JButton jButtonOpenShp = new JButton();
  private final JPanel jPaneSaveDxf3D = new JPanel();
  private final JTextField jTextFieldSaveDxf3D = new JTextField();
  private final JButton jButtonSaveDxf3D = new JButton();
  private final JPanel jPaneSaveDxf2D = new JPanel();
  private final JTextField jTextFieldSaveDxf2D = new JTextField();
  private final JButton jButtonSaveDxf2D = new JButton();
  private final JPanel jPanelSaveSim = new JPanel();
  private final JTextField jTextFieldSaveSim = new JTextField();
  private final JButton jButtonSaveSim = new JButton();
  private final JPanel jPanelSaveCsv = new JPanel();
  private final JTextField jTextFieldSaveCsv = new JTextField();
  private final JButton jButtonSaveCsv = new JButton();
  private final JPanel jPanelFieldNameOpen = new JPanel();
  private final JTextField jTextFieldFieldNameOpen = new JTextField();
  private final JPanel jPanelPolylineOrder = new JPanel();
  private final JRadioButton jRedioButtonPolylineOrderDefault = new JRadioButton("ファイルに記録されている順");
  private final JRadioButton jRedioButtonPolylineOrderUpward = new JRadioButton("低い方から高い方の順");
  private final JRadioButton jRedioButtonPolylineOrderDownward = new JRadioButton("高い方から低い方への順");
  /**
   * The three point-order buttons share this group, so exactly one is selected; jbInit selects
   * Default first.
   */
  private final ButtonGroup buttonGroupPolylineOrder = new ButtonGroup();

  /**
   * jbInit must run before updateIni. Widgets get their defaults there (file mode, "id", Default
   * order), and values read from stored settings then overwrite them. An exception from jbInit is
   * only printed, so the dialog is still built and loaded.
   */
  TIFFElevToSection2Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
    this.setTitle(menuName+" --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName=menuName;
    this.classNameAction=classNameAction;
    this.appMediator=appMediator;
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    updateIni(true, initFile);
  }

  private void jbInit() throws Exception {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonOK();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    // Being modal, setVisible blocks the caller until processButtonOK or processButtonCancel
    // disposes the dialog, so isOK and the getters are read only after the user has finished.
    this.setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    // There are exactly 13 rows, one for each component added below: coordinate system,
    // file/folder, shapefile, field name, point order, spacer, TIFF, spacer, CSV, DXF 2D, DXF 3D,
    // SIMA, KML. Because GridLayout with a nonzero row count works out the columns from the
    // component count, a 14th component would produce two columns unless this number is raised.
    jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    // ------------------------------------------------------------------------
    jPanelCenter.add(jPanelCoordSystemNumber);
    jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING,
        TitledBorder.TOP, null, null));
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
    // ------------------------------------------------------------------------
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    // Both radio buttons call updateEnabled, so widget states are refreshed whenever the
    // file/folder mode changes.
    jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    // The layout is set after the buttons are added, which is fine for GridLayout. With 3 columns
    // the two buttons take the first two cells, so each is one-third of the width.
    jPanelFileOrFolder.setLayout(new GridLayout(0, 3, 0, 0));
    // ------------------------------------------------------------------------
    jPanelCenter.add(jPanelOpenShp);
    jPanelOpenShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
        new Color(160, 160, 160)), "断面取得線（河川）のポリラインのシェープファイル（入力ファイルまたはフォルダ）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenShp.setLayout(new BorderLayout());
    jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
    jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	// isSelected is read when the button is clicked, so the chooser always gets the
      	// file/folder mode that is current at that moment.
      	DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(),
      		jTextFieldOpenShp, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenShp.setText("選択...");
    jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    jPanelFieldNameOpen.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
        new Color(160, 160, 160)), "入力のシェープファイルのフィールド名", TitledBorder.LEADING, TitledBorder.TOP,
        null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldNameOpen);
    // With six columns, the single field-name box takes one sixth of the row width.
    jPanelFieldNameOpen.setLayout(new GridLayout(0, 6, 0, 0));

    // "id" is only the starting value; a stored jTextFieldFieldNameOpen value read by updateIni
    // replaces it.
    jTextFieldFieldNameOpen.setText("id");
    jTextFieldFieldNameOpen.setColumns(10);
    jPanelFieldNameOpen.add(jTextFieldFieldNameOpen);
    // ------------------------------------------------------------------------
    jPanelPolylineOrder.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
        new Color(255, 255, 255), new Color(160, 160, 160)), "入力のシェープファイルのポリランの点列の順序、TIFF(標高)のZ値を参照", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelPolylineOrder);
    jPanelPolylineOrder.setLayout(new GridLayout(0, 3, 0, 0));
    buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDefault);
    jRedioButtonPolylineOrderDefault.setSelected(true);
    jPanelPolylineOrder.add(jRedioButtonPolylineOrderDefault);
    buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderUpward);
    jPanelPolylineOrder.add(jRedioButtonPolylineOrderUpward);
    buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDownward);
    jPanelPolylineOrder.add(jRedioButtonPolylineOrderDownward);
    // ------------------------------------------------------------------------
    jPanelCenter.add(jLabelSpace0, null);
    // ------------------------------------------------------------------------
    jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelCenter.add(jPanelOpenTif);
    jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル(入力フォルダ）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenTif.setLayout(borderLayout6);
    jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	// Unlike the shapefile chooser, this one always gets false, so the TIFF selection does not
      	// follow the file/folder radio buttons.
      	DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
      }
    });
    jButtonOpenTif.setText("選択...");
    jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
    jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    jPanelCenter.add(jLabelSpace1, null);
    // ------------------------------------------------------------------------
    jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力フォルダ)",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveCsv);
    jPanelSaveCsv.setLayout(new BorderLayout());
    jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
    jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	// Every output chooser here is given a fixed false, whatever the file/folder mode, and
      	// writes into its own text field.
      	DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveCsv.setText("選択...");
    jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    jPaneSaveDxf2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル（出力フォルダ）2D",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPaneSaveDxf2D);
    jPaneSaveDxf2D.setLayout(new BorderLayout());
    jTextFieldSaveDxf2D.setHorizontalAlignment(SwingConstants.LEFT);
    jPaneSaveDxf2D.add(jTextFieldSaveDxf2D, BorderLayout.CENTER);
    jButtonSaveDxf2D.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	DialogSave.selectSaveDxf(false, jTextFieldSaveDxf2D, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveDxf2D.setText("選択...");
    jPaneSaveDxf2D.add(jButtonSaveDxf2D, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    jPaneSaveDxf3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル（出力フォルダ）3D",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPaneSaveDxf3D);
    jPaneSaveDxf3D.setLayout(new BorderLayout());
    jTextFieldSaveDxf3D.setHorizontalAlignment(SwingConstants.LEFT);
    jPaneSaveDxf3D.add(jTextFieldSaveDxf3D, BorderLayout.CENTER);
    jButtonSaveDxf3D.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	// The 3D row calls the same selectSaveDxf as the 2D row; only the text field that receives
      	// the path is different.
      	DialogSave.selectSaveDxf(false, jTextFieldSaveDxf3D, 0, appMediator.getLandFrame());
      }
    });
    jButtonSaveDxf3D.setText("選択...");
    jPaneSaveDxf3D.add(jButtonSaveDxf3D, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    jPanelSaveSim.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
        "SIMA共通フォーマットファイル（出力フォルダ）縦断成果",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveSim);
    jPanelSaveSim.setLayout(new BorderLayout());
    jTextFieldSaveSim.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
    jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	// selectSaveSim and selectSaveKml take no int argument, unlike the CSV and DXF choosers.
      	DialogSave.selectSaveSim(false, jTextFieldSaveSim, appMediator.getLandFrame());
      }
    });
    jButtonSaveSim.setText("選択...");
    jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveKml.setText("選択...");
    jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
      	DialogSave.selectSaveKml(false, jTextFieldSaveKml, appMediator.getLandFrame());
      }
    });
    jPanelCenter.add(jPanelSaveKml);
    jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KMLファイル（出力フォルダ）",
        TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveKml.setLayout(borderLayout7);
    jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
    jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
    // ------------------------------------------------------------------------
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    //ヘルプボタン追加
    jButtonHelp.addActionListener(new ActionListener(){
    		@Override
    		public void actionPerformed(ActionEvent e){
    			// The help key is the class name as a literal, so renaming the class does not
    			// change which help page opens.
    			DialogHelp.processHelp("TIFFElevToSection2Dialog");
    		}
    });
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * When ifRead is true, settings are first read from initFile, or from the default store if
   * initFile is null, and each updateIni call then copies stored values into a widget. When ifRead
   * is false, the same calls gather widget values and the save step writes them out. The key
   * strings match the field names exactly, including the "Redio" spelling, and settings saved
   * earlier are found by these strings, so changing one breaks that round trip.
   */
  void updateIni(boolean ifRead, File initFile) {
    DialogInit dialogInit=new DialogInit(menuName,classNameAction);
    if (ifRead) {
      if(initFile!=null){
        // For a user-chosen file, the absolute path is passed along with the land report obtained
        // from appMediator.
        dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
      }else{
        dialogInit.readFile();
      }
    }
    dialogInit.updateIni(jRadioButtonFileOrFolderFile,"jRadioButtonFileOrFolderFile", ifRead);
    dialogInit.updateIni(jRadioButtonFileOrFolderFolder,"jRadioButtonFileOrFolderFolder", ifRead);
    dialogInit.updateIni(jTextFieldOpenShp,"jTextFieldOpenShp", ifRead);
    dialogInit.updateIni(jTextFieldFieldNameOpen,"jTextFieldFieldNameOpen", ifRead);
    dialogInit.updateIni(jRedioButtonPolylineOrderDefault,"jRedioButtonPolylineOrderDefault", ifRead);
    dialogInit.updateIni(jRedioButtonPolylineOrderUpward,"jRedioButtonPolylineOrderUpward", ifRead);
    dialogInit.updateIni(jRedioButtonPolylineOrderDownward,"jRedioButtonPolylineOrderDownward", ifRead);
    dialogInit.updateIni(jTextFieldOpenTif,"jTextFieldOpenTif", ifRead);
    dialogInit.updateIni(jTextFieldSaveCsv,"jTextFieldSaveCsv", ifRead);
    dialogInit.updateIni(jTextFieldSaveDxf2D,"jTextFieldSaveDxf2D", ifRead);
    dialogInit.updateIni(jTextFieldSaveDxf3D,"jTextFieldSaveDxf3D", ifRead);
    dialogInit.updateIni(jTextFieldSaveSim,"jTextFieldSaveSim", ifRead);
    // The combo box overload takes an extra argument, which is null here.
    dialogInit.updateIni(jComboBoxCoordSystemNumber,"jComboBoxCoordSystemNumber",null, ifRead);
    dialogInit.updateIni(jTextFieldSaveKml,"jTextFieldSaveKml", ifRead);
    // Saving happens only after every widget has been passed through updateIni, so the saved file
    // holds the full current state.
    if (!ifRead) {
      if(initFile!=null){
        dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
      }else{
        dialogInit.saveFile();
      }
    }else{
      // After a read, the widget states are refreshed for the file/folder mode just loaded.
      updateEnabled();
    }
  }

  private void updateEnabled() {
  }

  /**
   * Resetting isOK means that reusing the same dialog does not report an earlier OK if it is
   * closed by other means than the buttons.
   */
  void initialize() {
    updateEnabled();
    isOK = false;
  }

  boolean isOK() {
    return isOK;
  }

  boolean isFileOrFolderFile() {
	  return jRadioButtonFileOrFolderFile.isSelected();
  }

  String getOpenShp() {
    // The getters return the raw text field contents without trimming, so a blank field gives an
    // empty string.
    return jTextFieldOpenShp.getText();
  }

  String getFieldNameOpen() {
    return jTextFieldFieldNameOpen.getText();
  }

  boolean isPolylineOrderDefault() {
    // Because the three buttons share one group, exactly one of these three checks returns true.
    return jRedioButtonPolylineOrderDefault.isSelected();
  }

  boolean isPolylineOrderUpward() {
    return jRedioButtonPolylineOrderUpward.isSelected();
  }

  boolean isPolylineOrderDownward() {
    return jRedioButtonPolylineOrderDownward.isSelected();
  }

  String getOpenTif() {
    return jTextFieldOpenTif.getText();
  }

  String getSaveCsv() {
    return jTextFieldSaveCsv.getText();
  }

  String getSaveDxf2D() {
    return jTextFieldSaveDxf2D.getText();
  }

  String getSaveDxf3D() {
    return jTextFieldSaveDxf3D.getText();
  }

  String getSaveSim() {
    return jTextFieldSaveSim.getText();
  }

  /**
   * Index 0 gives system 1 and index 18 gives system 19; with no selection, getSelectedIndex
   * returns -1 and the result is 0.
   */
  int getCoordSystemNumber() {
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  String getSaveKml() {
    return jTextFieldSaveKml.getText();
  }

  /**
   * Only the TIFF folder field is checked here; the shapefile, field name and output fields pass
   * through as they are.
   */
  private boolean checkValid() {
    if (!SwingUtil.checkString(this.menuName,"参照するTIFファイルのフォルダ", jTextFieldOpenTif)) return false;
    return true;
  }

  /**
   * The dialog is centred on the parent and then clamped to the screen. Example: a parent at (100,
   * 50) sized 800x600 and a dialog sized 400x300 gives (100+200, 50+150) = (300, 200). On a
   * 1920-wide screen, an x of 1700 would be cut to 1920-400 = 1520, and a negative x becomes 0.
   */
  void setLocationToCenter(JFrame parent){
    Dimension dlgSize = this.getSize();
    Dimension frmSize = parent.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    Point loc = parent.getLocation();
    loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
    loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
    this.setLocation(loc.x, loc.y);
  }

  /**
   * If validation fails, the dialog stays open and isOK keeps its value. On success, the values
   * are written to the default store (null file), so a later constructor call with a null initFile
   * reads them back. Only then are isOK set and the dialog closed.
   */
  private void processButtonOK() {
    if (!checkValid()) return;
    updateIni(false, null);
    isOK = true;
    this.dispose();
  }

  /**
   * No settings are written, so edits made in this session are lost unless they were saved with
   * the settings button.
   */
  private void processButtonCancel() {
    isOK = false;
    this.dispose();
  }

  /**
   * getFileSave returns null when the user cancels, and then nothing is written. The dialog stays
   * open either way, and isOK is not changed.
   */
  private void processButtonInitSave() {
    File saveFile = DialogInit.getFileSave(menuName,this);
    if (saveFile != null) {
      updateIni(false, saveFile);
    }
  }

  /**
   * A chosen file overwrites every widget listed in updateIni and then refreshes their states; a
   * null result from the chooser leaves the widgets unchanged.
   */
  private void processButtonInitOpen() {
    File openFile = DialogInit.getFileOpen(menuName,this);
    if (openFile != null) {
      updateIni(true, openFile);
    }
  }
}
