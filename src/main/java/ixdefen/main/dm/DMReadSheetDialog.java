/*
 * Modal Swing dialog that collects the parameters for reading DM data: a reference point as three
 * coordinates, the side length in metres of a square centred on it, a folder of DM files, and a
 * map-information level picked from a five-button radio group. The constructor builds the widgets
 * in jbInit and then loads stored values into them through updateIni(true, ini). OK validates the
 * folder and size, writes the current values back through updateIni(false, null), sets the OK flag
 * and disposes the dialog. Callers reset the flag with initialize, show the dialog, then read isOK
 * and the package-level getters. Separate buttons save the settings to a user-chosen file or load
 * them from one, and another copies the reference point from the application mediator.
 */
package ixdefen.main.dm;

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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DMReadSheetDialog extends JDialog {
  private static final long serialVersionUID = 1L;
	private String menuName;
  private String classNameAction;
  private int lastFolderID;
	/**
	 * Set true only by the OK handler after checkValid passes; cleared by initialize and by
	 * Cancel. Closing with the window frame disposes without touching it, so it keeps its previous
	 * value, and callers reset it with initialize before showing the dialog.
	 */
	private boolean isOK;
  private AppMediator appMediator;
  /**
   * Created on the first folder selection and then reused, so later selections open in the
   * directory last browsed.
   */
  private JFileChooser jFileChooser;
  private final JTextField jTextFieldOpenDm = new JTextField();
  private final JTextField jTextFieldSize = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOk = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final BorderLayout borderLayout1 = new BorderLayout();
  private final JPanel jPanelOpenDm = new JPanel();
  private final JButton jButtonSelectOpenDm = new JButton();
  private final BorderLayout bl_jPanelOpenDm = new BorderLayout();
  private final JPanel jPanelMapLevel = new JPanel();
  private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
  private final GridLayout gl_jPanelMapLevel = new GridLayout();
  private final ButtonGroup buttonGroupScale = new ButtonGroup();
  private final JPanel jPanelSize = new JPanel();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
  private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelReferencePoint = new JPanel();
  private final JTextField jTextFiledReferencePointY = new JTextField();
  private final JTextField jTextFiledReferencePointX = new JTextField();
  private final JTextField jTextFiledReferencePointZ = new JTextField();
  private final JButton jButtonReferencePoint = new JButton();



  /**
   * When ini is null, stored values come from DialogInit's no-argument readFile; otherwise they
   * come from that file's absolute path. Any exception from jbInit is only printed, so
   * construction continues with whatever widgets were already set up.
   */
  public DMReadSheetDialog(
     String menuName,
     String classNameAction,
     File ini,
     int lastFolderID,
     AppMediator appMediator) {
    super();
    setTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.lastFolderID = lastFolderID;
    this.appMediator = appMediator;

    try  {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }

    // Must follow jbInit, because updateIni copies stored values into the widgets that jbInit
    // configures and lays out.
    updateIni(true, ini);
  } 


  /**
   * The centre is a 4-row grid holding, from top to bottom, the reference point, the square size,
   * the DM folder and the map level. The south bar holds OK, Cancel, save settings, open settings
   * and help.
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(borderLayout1);

    this.jButtonOk.setText("OK");
    this.jButtonOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        jButtonOk_actionPerformed(event);
      }
    });

    this.jButtonCancel.setText("キャンセル");
    this.jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        jButtonCancel_actionPerformed(event);
      }
    });
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Being modal, setVisible(true) blocks the caller until dispose, so the caller can read isOK
    // and the getters immediately afterwards.
    setModal(true);
    this.jPanelSouth.setBorder( BorderFactory.createEtchedBorder() );
    this.jPanelCenter.setLayout( new java.awt.GridLayout(4, 1, 0, 0) );
    this.jButtonSelectOpenDm.setText("選択...");
    this.jButtonSelectOpenDm.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        processSelectFolder();
      }
    });
    this.jPanelReferencePoint.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照点の座標（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)) );
    this.jPanelCenter.add(this.jPanelReferencePoint);
    this.jPanelReferencePoint.setLayout( new java.awt.GridLayout(0, 4, 0, 0) );
    // The fields are added in the order Y, X, Z, so the first box on screen is the one
    // getReferencePoint reads as y.
    this.jTextFiledReferencePointY.setText("0.0");
    this.jTextFiledReferencePointY.setHorizontalAlignment(JTextField.RIGHT);
    this.jPanelReferencePoint.add(this.jTextFiledReferencePointY);
    this.jTextFiledReferencePointX.setText("0.0");
    this.jTextFiledReferencePointX.setHorizontalAlignment(JTextField.RIGHT);
    this.jPanelReferencePoint.add(this.jTextFiledReferencePointX);
    this.jTextFiledReferencePointZ.setText("0.0");
    this.jTextFiledReferencePointZ.setHorizontalAlignment(JTextField.RIGHT);
    this.jPanelReferencePoint.add(this.jTextFiledReferencePointZ);
    this.jButtonReferencePoint.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        processReferencePoint();
      }
    });
    this.jButtonReferencePoint.setText("参照点から取得");
    this.jPanelReferencePoint.add(this.jButtonReferencePoint);
    this.jPanelSize.setBorder( new TitledBorder(null, "参照点を中心とする正方形の幅と高さ(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null) );
    this.jTextFieldSize.setText("1000.0");
    this.jTextFieldSize.setHorizontalAlignment(JTextField.RIGHT);
    this.jPanelCenter.add(this.jPanelSize);
    // A 5-column grid that holds one field, so the size field takes one fifth of the panel width.
    this.jPanelSize.setLayout( new java.awt.GridLayout(0, 5, 0, 0) );
    this.jPanelSize.add(this.jTextFieldSize);
    this.jPanelOpenDm.setBorder( new TitledBorder(null, "DMデータファイルのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null) );
    this.jPanelOpenDm.setLayout(this.bl_jPanelOpenDm);
    this.jTextFieldOpenDm.setHorizontalAlignment(JTextField.LEFT);
    this.jPanelOpenDm.add(this.jTextFieldOpenDm, java.awt.BorderLayout.CENTER);
    this.jPanelOpenDm.add(this.jButtonSelectOpenDm, java.awt.BorderLayout.EAST);
    this.jPanelCenter.add(this.jPanelOpenDm);
    this.jPanelMapLevel.setBorder( new TitledBorder(null, "DMデータファイルの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null) );
    this.jPanelMapLevel.setLayout(this.gl_jPanelMapLevel);
    this.buttonGroupScale.add(this.jRadioButtonMapLevel00500);
    this.jRadioButtonMapLevel00500.setText("500");
    this.buttonGroupScale.add(this.jRadioButtonMapLevel01000);
    this.jRadioButtonMapLevel01000.setText("1000");
    this.buttonGroupScale.add(this.jRadioButtonMapLevel02500);
    // 2500 is the default level; values loaded later through updateIni can change it.
    this.jRadioButtonMapLevel02500.setSelected(true);
    this.jRadioButtonMapLevel02500.setText("2500");
    gl_jPanelMapLevel.setColumns(5);
    gl_jPanelMapLevel.setRows(0);
    // On screen the five buttons form a single row in the order 500, 1000, 2500を4分割, 2500, 5000,
    // because the layout has 0 rows and 5 columns and the four-way split button is added before
    // plain 2500.
    this.jPanelMapLevel.add(this.jRadioButtonMapLevel00500, null);
    this.jPanelMapLevel.add(this.jRadioButtonMapLevel01000, null);
    this.buttonGroupScale.add(this.jRadioButtonMapLevel02500Four);
    this.jRadioButtonMapLevel02500Four.setText("2500を4分割");
    this.jPanelMapLevel.add(this.jRadioButtonMapLevel02500Four);
    this.jPanelMapLevel.add(this.jRadioButtonMapLevel02500, null);
    this.jPanelCenter.add(this.jPanelMapLevel);
    this.buttonGroupScale.add(this.jRadioButtonMapLevel05000);
    this.jRadioButtonMapLevel05000.setText("5000");
    this.jPanelMapLevel.add(this.jRadioButtonMapLevel05000);
    this.jPanelSouth.add(this.jButtonOk, null);
    this.jPanelSouth.add(this.jButtonCancel, null);
    getContentPane().add(this.jPanelSouth, java.awt.BorderLayout.SOUTH);
    this.jButtonHelp.addActionListener(new java.awt.event.ActionListener() { 
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // The help topic is looked up by the fixed key "DMReadSheetDialog".
        DialogHelp.processHelp("DMReadSheetDialog");
      }
    });
    jButtonInitSave.addActionListener(new java.awt.event.ActionListener() { 
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jButtonInitSave_actionPerformed(e);
      }
    });
    this.jButtonInitSave.setText("設定を保存");
    this.jPanelSouth.add(this.jButtonInitSave);
    jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() { 
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jButtonInitOpen_actionPerformed(e);
      }
    });
    this.jButtonInitOpen.setText("設定を開く");
    this.jPanelSouth.add(this.jButtonInitOpen);
    this.jPanelSouth.add(this.jButtonHelp);
    getContentPane().add(this.jPanelCenter, java.awt.BorderLayout.CENTER);
  }


  /**
   * With fromIni true, values are read from ini, or from the default store when ini is null, then
   * copied into the widgets, and updateEnabled runs. With fromIni false, widget values are copied
   * into dialogInit and saved to the same choice of target. Each widget is paired with a string
   * key, spelled exactly as the field name including "Filed". Saving and loading must use
   * identical keys, so renaming a key stops previously saved values from loading.
   */
  @SuppressWarnings("boxing")
  public void updateIni(boolean fromIni, File ini) {
    DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);
    if(fromIni) {
      if(ini == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(ini.getAbsolutePath(), this.appMediator.getLandReport());
      }
    }

    dialogInit.updateIni(this.jTextFiledReferencePointX, "jTextFiledReferencePointX", fromIni);
    dialogInit.updateIni(this.jTextFiledReferencePointY, "jTextFiledReferencePointY", fromIni);
    dialogInit.updateIni(this.jTextFiledReferencePointZ, "jTextFiledReferencePointZ", fromIni);
    dialogInit.updateIni(this.jTextFieldSize, "jTextFieldSize", fromIni);
    dialogInit.updateIni(this.jTextFieldOpenDm, "jTextFieldOpenDm", fromIni);

    dialogInit.updateIni(this.jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", fromIni);
    dialogInit.updateIni(this.jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", fromIni);
    dialogInit.updateIni(this.jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", fromIni);
    dialogInit.updateIni(this.jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", fromIni);
    dialogInit.updateIni(this.jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", fromIni);

    // Saving happens only in the widget-to-store direction, after every widget has been copied.
    if(!fromIni) {
      if(ini == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(ini.getAbsolutePath(), this.appMediator.getLandReport());
      }
    } else {
      updateEnabled();
    }
  }


  private void updateEnabled() {
  }


  /**
   * Resets only the OK flag; text fields and the radio selection keep their values from the last
   * use.
   */
  public void initialize() {
    this.isOK = false;
  }


  /**
   * Stops at the first failing check: the folder text must pass checkString and the size must pass
   * checkPositiveDouble. The reference-point fields are not checked here.
   */
  private boolean checkValid() {
    if(!SwingUtil.checkString(this.menuName, "DMデータファイルのフォルダ", this.jTextFieldOpenDm)) {
      return false;
    }
    if(!SwingUtil.checkPositiveDouble(this.menuName, "参照点を中心とする正方形の幅と高さ", this.jTextFieldSize)) {
      return false;
    }
    return true;
  }


  public boolean isOK() {
    return this.isOK;
  }


  /**
   * Each field is parsed with StringUtil.parseDouble and the results are placed into the Point3d
   * in x, y, z order, whatever their order on screen.
   */
  Point3d getReferencePoint() {
    String x = this.jTextFiledReferencePointX.getText();
    String y = this.jTextFiledReferencePointY.getText();
    String z = this.jTextFiledReferencePointZ.getText();
    double dx = StringUtil.parseDouble(x);
    double dy = StringUtil.parseDouble(y);
    double dz = StringUtil.parseDouble(z);
    return new Point3d(dx, dy, dz);
  }


  /**
   * After a successful OK, checkValid has already accepted this text as a positive double.
   */
  double getRectSize() {
    String size = this.jTextFieldSize.getText();
    return StringUtil.parseDouble(size);
  }


  String getOpenDm() {
    return this.jTextFieldOpenDm.getText();
  }


  /**
   * Both 2500 buttons return 2500, so callers use isMapLevel2500Four to tell the split case apart.
   * If no button is selected, for example after loaded settings clear all five, the error is
   * logged and 2500 is returned.
   */
  int getMapLevel() {
    if(this.jRadioButtonMapLevel00500.isSelected()) {
      return 500;
    }
    if(this.jRadioButtonMapLevel01000.isSelected()) {
      return 1000;
    }
    if(this.jRadioButtonMapLevel02500Four.isSelected()) {
      return 2500;
    }
    if(this.jRadioButtonMapLevel02500.isSelected()) {
      return 2500;
    }
    if(this.jRadioButtonMapLevel05000.isSelected()) {
      return 5000;
    }
    ErrorLog.println("DMReadSheetDialog::getMapLevel unknown");
    return 2500;
  }


  boolean isMapLevel2500Four() {
    return this.jRadioButtonMapLevel02500Four.isSelected();
  }


  /**
   * Asks the mediator for reference point 0. A null result leaves the three fields unchanged.
   * Otherwise each coordinate is formatted with Fmt.fmt using 3 and written to the field of the
   * same axis.
   */
  private void processReferencePoint() {
    Point3d p3d = this.appMediator.getReferencePoint(0);
    if(p3d == null) {
      return;
    }
    String x = Fmt.fmt(p3d.x, 3);
    String y = Fmt.fmt(p3d.y, 3);
    String z = Fmt.fmt(p3d.z, 3);
    this.jTextFiledReferencePointX.setText(x);
    this.jTextFiledReferencePointY.setText(y);
    this.jTextFiledReferencePointZ.setText(z);
  }


  /**
   * The chooser accepts directories only, and its start folder is taken from LastFolder once, when
   * it is created. Cancelling, or getting a null selection, leaves the folder text unchanged. An
   * accepted folder is recorded in LastFolder under lastFolderID and shown as an absolute path.
   */
  private void processSelectFolder() {
    if(this.jFileChooser == null) {
      this.jFileChooser = new JFileChooser();
      this.jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      LastFolder.updateCurrentDirectory(this.jFileChooser, this.lastFolderID);
    }
    int ret = this.jFileChooser.showOpenDialog(this);
    if(ret != JFileChooser.APPROVE_OPTION) {
      return;
    }

    File dir = this.jFileChooser.getSelectedFile();
    if(dir == null) {
      return;
    }
    LastFolder.setFolderName(dir, this.lastFolderID, null);
    this.jTextFieldOpenDm.setText(dir.getAbsolutePath());
  }


  /**
   * Centres the dialog over the caller, then clamps it so it stays on screen. Example: caller at
   * (100,100), 800x600, dialog 400x300: translating by (200,150) gives (300,250). On a 1920x1080
   * screen the upper limits are (1520,780), so the point is unchanged. The dialog size must
   * already be set, for example by pack, or the offsets are computed from a zero size.
   */
  public void setLocationToCenter(JFrame caller) {
    Dimension dialogSize = this.getSize();
    Dimension callerSize = caller.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    Point location = caller.getLocation();
    location.translate((callerSize.width - dialogSize.width)/2, (callerSize.height - dialogSize.height)/2);
    location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
    location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
    this.setLocation(location.x, location.y);
  }


  /**
   * If validation fails, the dialog stays open with the flag unchanged. Otherwise the values are
   * saved to the default store before the dialog closes.
   */
  private void jButtonOk_actionPerformed(ActionEvent e) {
    if(!checkValid()) {
      return;
    }
    updateIni(false, null);
    this.isOK = true;
    this.dispose();
  }


  private void jButtonCancel_actionPerformed(ActionEvent e) {
    this.isOK = false;
    this.dispose();
  }


  /**
   * Writes the current values to a chosen file without validating and without closing; a cancelled
   * file choice (null) does nothing.
   */
  private void jButtonInitSave_actionPerformed(ActionEvent e) {
    File ini = DialogInit.getFileSave(this.menuName, this);
    if(ini != null) {
      updateIni(false, ini);
    }
  }


  /**
   * Loads a chosen file's values into the widgets while the dialog stays open; a null choice
   * leaves every widget as it was.
   */
  private void jButtonInitOpen_actionPerformed(ActionEvent e) {
    File ini = DialogInit.getFileOpen(this.menuName, this);
    if(ini != null) {
      updateIni(true, ini);
    }
  }
}
