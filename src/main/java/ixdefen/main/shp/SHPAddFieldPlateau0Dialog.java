/*
 * A modal Swing dialog that collects the settings for a run that adds fields to a building-polygon
 * shapefile. Those settings are an input shapefile, DEM and DSM TIFF input folders, a city code, a
 * plane rectangular coordinate system number, six output field names and an output shapefile. The
 * constructor builds the widgets in jbInit and then fills them from a settings file through
 * updateIni. The OK, cancel and settings buttons route to the process methods, which set isOK and
 * dispose the dialog. The caller then reads the package-private getters. updateIni is the single
 * place that maps each widget to its stored key, in both directions.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class SHPAddFieldPlateau0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
  /**
   * Serves as the dialog title prefix, is passed with classNameAction to each DialogInit, and is
   * used as the caption of validation warnings.
   */
  private String            menuName;
  private String            classNameAction;
  private AppMediator       appMediator;
  /**
   * Stays false unless processOk passed validation; the caller reads it through isOK() after the
   * modal dialog closes.
   */
  private boolean           isOK;
  private final JTextField     jTextFieldOpenShp = new JTextField();
  private final JTextField     jTextFieldOpenTifDem       = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOk = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final BorderLayout borderLayout1 = new BorderLayout();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelOpenShp       = new JPanel();
  private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
  private final JButton jButtonOpenShp      = new JButton();
  private final JButton jButtonOpenTifDem = new JButton();
  private final BorderLayout bl_jPanelOpenTifDem = new BorderLayout();
  private final JPanel jPanelOpenTifDem = new JPanel();
  private final JPanel jPanelSaveShp = new JPanel();
  private final JTextField     jTextFieldSaveShp     = new JTextField();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JLabel jLabelSpace1 = new JLabel("");
  private final JPanel jPanelOpenTifDsm = new JPanel();
  private final JTextField jTextFieldOpenTifDsm = new JTextField();
  /**
   * Opens the DSM folder chooser; jbInit places it in the DSM panel.
   */
  private final JButton button = new JButton();
  private final JPanel jPanelCoordSytemNumber = new JPanel();
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  private final JPanel jPanelCityCode = new JPanel();
  private final JTextField jTextFieldCityCode = new JTextField();
  private final JLabel jLabelSpace2 = new JLabel("");
  private final JPanel jPanelFieldName_bldg_id = new JPanel();
  private final JTextField jTextFieldFieldName_bldg_id = new JTextField();
  private final JPanel jPanelFieldName_branch_id = new JPanel();
  private final JTextField jTextFieldFieldName_branch_id = new JTextField();
  private final JPanel jPanelFieldName_gl = new JPanel();
  private final JTextField jTextFieldFieldName_gl = new JTextField();
  private final JPanel jPanelFieldName_dsm = new JPanel();
  private final JTextField jTextFieldFieldName_dsm = new JTextField();
  private final JPanel jPanelFieldName_height = new JPanel();
  private final JTextField jTextFieldFieldName_height = new JTextField();
  private final JPanel jPanelFieldName_meshcode = new JPanel();
  private final JTextField jTextFieldFieldName_meshcode = new JTextField();

  /**
   * The city-code default is set before jbInit, so a value loaded from the settings file later in
   * this constructor can replace it.
   */
  SHPAddFieldPlateau0Dialog(String menuName, String classNameAction, File selectedInitFile, AppMediator appMediator) {
    jTextFieldCityCode.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldCityCode.setText("12345");
    jTextFieldCityCode.setColumns(10);
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName        = menuName;
    this.classNameAction = classNameAction;
    this.appMediator     = appMediator;
    try {
      // An exception while building the layout is only printed, so construction still finishes and
      // a partly built dialog may be shown.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The combo box is filled before updateIni loads settings, so any stored selection is applied
    // to a list whose items already exist.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    // With a null file this reads the default settings location; with a file it reads that file
    // and reports through the application's report object.
    updateIni(true, selectedInitFile);
  }

  /**
   * Builds every widget and wires each button to its handler; none of these components are created
   * anywhere else.
   */
  private void jbInit() throws Exception {
    getContentPane().setLayout(borderLayout1);
    jButtonOk.setText("OK");
    jButtonOk.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processOk();
          }
        }
    );
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processCancel();
          }
        }
    );
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // Modal, so the caller's setVisible(true) blocks until processOk or processCancel disposes the
    // dialog; only then is isOK meaningful.
    setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processInitSave();
          }
        }
    );
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processInitOpen();
          }
        }
    );
    jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenShp.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"),
            "建物のポリゴンのシェープファイル（入力ファイル）",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            new Color(0, 0, 0)
        )
    );
    jPanelOpenShp.setLayout(bl_jPanelOpenShp);
    jButtonOpenShp.setText("選択...");
    jButtonOpenShp.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The chosen path is written straight into jTextFieldOpenShp; the flag and index
            // arguments differ from the TIFF choosers and are passed as they stand.
            DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
          }
        }
    );
    // Exactly 15 components are added to this panel below, one per row, in the order of the add
    // calls. Adding another row needs this count raised, and the add order decides the on-screen
    // order.
    jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));
    jPanelCenter.add(jPanelOpenShp);
    jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
    jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
    jPanelSouth.add(jButtonOk, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help topic is looked up by this literal class name, so renaming the class needs this
        // string changed to match.
        DialogHelp.processHelp("SHPAddFieldPlateau0Dialog");
      }
    });
    jPanelSouth.add(jButtonHelp);
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.add(jLabelSpace0);
    jTextFieldOpenTifDem.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonOpenTifDem.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		DialogOpen.selectOpenTif(false, jTextFieldOpenTifDem, 1, appMediator.getLandFrame());
    	}
    });
    // jPanelCityCode is added before the DEM panel, so it appears directly under the first spacer
    // row even though its field was configured in the constructor.
    jPanelCityCode.setBorder(new TitledBorder(null, "\u5E02\u533A\u753A\u6751\u30B3\u30FC\u30C9", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelCityCode);
    // With five columns and one component, the text field fills only the first fifth of the row
    // width; the field-name panels below use the same layout.
    jPanelCityCode.setLayout(new GridLayout(0, 5, 0, 0));
    jPanelCityCode.add(jTextFieldCityCode);
    jButtonOpenTifDem.setText("選択...");
    jPanelOpenTifDem.setBorder(
    		new TitledBorder(
    				UIManager.getBorder("TitledBorder.border"),
    				"TIFF（標高） （入力フォルダ） DEM",
    				TitledBorder.LEADING,
    				TitledBorder.TOP,
    				null,
    				new Color(0, 0, 0)
    				)
    		);
    jPanelOpenTifDem.setLayout(bl_jPanelOpenTifDem);
    jPanelOpenTifDem.add(jTextFieldOpenTifDem, BorderLayout.CENTER);
    jPanelOpenTifDem.add(jButtonOpenTifDem, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenTifDem);
    jPanelOpenTifDsm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF（標高） （入力フォルダ） DSM", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenTifDsm);
    jPanelOpenTifDsm.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenTifDsm.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelOpenTifDsm.add(jTextFieldOpenTifDsm, BorderLayout.CENTER);
    button.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		DialogOpen.selectOpenTif(false, jTextFieldOpenTifDsm, 1, appMediator.getLandFrame());
    	}
    });
    button.setHorizontalAlignment(SwingConstants.RIGHT);
    button.setText("選択...");
    jPanelOpenTifDsm.add(button, BorderLayout.EAST);
    jPanelCoordSytemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u5E73\u9762\u76F4\u89D2\u5EA7\u6A19\u7CFB\u756A\u53F7", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelCoordSytemNumber);
    jPanelCoordSytemNumber.setLayout(new BorderLayout(0, 0));
    jPanelCoordSytemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
    jPanelCenter.add(jLabelSpace1);
    jPanelFieldName_bldg_id.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u540D\u3000bldg_id", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName_bldg_id);
    jPanelFieldName_bldg_id.setLayout(new GridLayout(0, 5, 0, 0));
    // Defaults like this are shown only until updateIni loads stored values, which run after
    // jbInit.
    jTextFieldFieldName_bldg_id.setText("bldg_id");
    jTextFieldFieldName_bldg_id.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName_bldg_id.setColumns(10);
    jPanelFieldName_bldg_id.add(jTextFieldFieldName_bldg_id);
    jPanelFieldName_branch_id.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u540D\u3000branch_id", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName_branch_id);
    jPanelFieldName_branch_id.setLayout(new GridLayout(0, 5, 0, 0));
    jTextFieldFieldName_branch_id.setText("branch_id");
    jTextFieldFieldName_branch_id.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName_branch_id.setColumns(10);
    jPanelFieldName_branch_id.add(jTextFieldFieldName_branch_id);
    jPanelFieldName_gl.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u540D\u3000gl", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName_gl);
    jPanelFieldName_gl.setLayout(new GridLayout(0, 5, 0, 0));
    jTextFieldFieldName_gl.setText("gl");
    jTextFieldFieldName_gl.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName_gl.setColumns(10);
    jPanelFieldName_gl.add(jTextFieldFieldName_gl);
    jPanelFieldName_dsm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u540D\u3000dsm", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName_dsm);
    jPanelFieldName_dsm.setLayout(new GridLayout(0, 5, 0, 0));
    jTextFieldFieldName_dsm.setText("dsm");
    jTextFieldFieldName_dsm.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName_dsm.setColumns(10);
    jPanelFieldName_dsm.add(jTextFieldFieldName_dsm);
    jPanelFieldName_height.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u540D\u3000height", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName_height);
    jPanelFieldName_height.setLayout(new GridLayout(0, 5, 0, 0));
    jTextFieldFieldName_height.setText("height");
    jTextFieldFieldName_height.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName_height.setColumns(10);
    jPanelFieldName_height.add(jTextFieldFieldName_height);
    jPanelFieldName_meshcode.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D5\u30A3\u30FC\u30EB\u30C9\u540D\u3000meshcode", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFieldName_meshcode);
    jPanelFieldName_meshcode.setLayout(new GridLayout(0, 5, 0, 0));
    jTextFieldFieldName_meshcode.setText("meshcode");
    jTextFieldFieldName_meshcode.setHorizontalAlignment(SwingConstants.LEFT);
    jTextFieldFieldName_meshcode.setColumns(10);
    jPanelFieldName_meshcode.add(jTextFieldFieldName_meshcode);
    jPanelCenter.add(jLabelSpace2);
    jPanelSaveShp.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"),
            "建物のポリゴンのシェープファイル（出力ファイル）",
            TitledBorder.LEADING,
            TitledBorder.TOP,
            null,
            new Color(0, 0, 0)
        )
    );
    jPanelCenter.add(jPanelSaveShp);
    jPanelSaveShp.setLayout(new BorderLayout());
    jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
    {
      JButton jButtonSaveShp = new JButton();
      jButtonSaveShp.addActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
        }
      }
      );
      jButtonSaveShp.setText("選択...");
      jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
    }
  }

  /**
   * Moves values between the widgets and a settings file. When isLoad is true the file is read
   * first and each widget is filled from it; when false each widget's value is gathered and the
   * file is written afterwards. A null file means the default location, so processOk saves there
   * on every successful OK.
   */
  void updateIni(boolean isLoad, File selectedInitFile) {
    DialogInit dialogInit = new DialogInit(menuName,classNameAction);
    if(isLoad) {
      if(selectedInitFile == null) {
        dialogInit.readFile();
      }
      else {
        dialogInit.readFile(selectedInitFile.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // Each key string equals the field name, and existing settings files are matched by these
    // strings, so renaming a key stops older files from restoring that widget.
    dialogInit.updateIni(jTextFieldOpenShp,               "jTextFieldOpenShp",               isLoad);
    dialogInit.updateIni(jTextFieldCityCode,              "jTextFieldCityCode",              isLoad);
    dialogInit.updateIni(jTextFieldOpenTifDem,            "jTextFieldOpenTifDem",            isLoad);
    dialogInit.updateIni(jTextFieldOpenTifDsm,            "jTextFieldOpenTifDsm",            isLoad);
    // The combo box uses a separate overload with an extra argument, passed here as null.
    dialogInit.updateIni(jComboBoxCoordSystemNumber,      "jComboBoxCoordSystemNumber", null,          isLoad);
    dialogInit.updateIni(jTextFieldFieldName_bldg_id,     "jTextFieldFieldName_bldg_id",     isLoad);
    dialogInit.updateIni(jTextFieldFieldName_branch_id,   "jTextFieldFieldName_branch_id",  isLoad);
    dialogInit.updateIni(jTextFieldFieldName_gl,          "jTextFieldFieldName_gl",     isLoad);
    dialogInit.updateIni(jTextFieldFieldName_dsm,         "jTextFieldFieldName_dsm",     isLoad);
    dialogInit.updateIni(jTextFieldFieldName_height,      "jTextFieldFieldName_height",     isLoad);
    dialogInit.updateIni(jTextFieldFieldName_meshcode,    "jTextFieldFieldName_meshcode",     isLoad);
    dialogInit.updateIni(jTextFieldSaveShp,               "jTextFieldSaveShp",               isLoad);
    if(! isLoad) {
      if(selectedInitFile == null) {
        dialogInit.saveFile();
      }
      else {
        dialogInit.saveFile(selectedInitFile.getAbsolutePath(),appMediator.getLandReport());
      }
    }
    else {
      updateEnabled();
    }
  }


  private void updateEnabled() {
  }

  /**
   * Resets the result flag, so a dialog that is shown again does not report an earlier OK.
   */
  void initialize() {
    isOK = false;
  }

  /**
   * Only the input and output shapefile paths are checked here; the TIFF folders, city code,
   * coordinate system and field names are accepted as typed. Each check uses its panel's border
   * title as the label in any message.
   */
  private boolean checkValid() {
    TitledBorder  titledBorderOpenShp       = (TitledBorder)jPanelOpenShp.getBorder();
    TitledBorder  titledBorderOpenTifDem       = (TitledBorder)jPanelOpenTifDem.getBorder();
    TitledBorder  titledBorderSaveShp     = (TitledBorder)jPanelSaveShp.getBorder();
    if(! SwingUtil.checkString(menuName, titledBorderOpenShp.getTitle(),        jTextFieldOpenShp)) return false;
    if(! SwingUtil.checkString(menuName, titledBorderSaveShp.getTitle(),      jTextFieldSaveShp)) return false;
    // The comparison is on the text and ignores case, so "C:\a.shp" and "c:\A.SHP" are rejected as
    // the same file. Two different spellings of one path, such as relative and absolute, are not
    // caught.
    if( (jTextFieldOpenShp.getText()).compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0 ) {
		appMediator.showWarningDialog(menuName, "入力ファイルと出力ファイルが同じです");
		return false;
    }
    return true;
  }

  boolean isOK() {
    return isOK;
  }
  String getOpenShp() {
    return jTextFieldOpenShp.getText();
  }
  String getCityCode() {
	// A null from the text field becomes the empty string, so callers never receive null for the
	// city code.
	String str = jTextFieldCityCode.getText();
	if(str != null) {
		return str;
	}
	return "";
  }
  String getOpenTifDem() {
  	return jTextFieldOpenTifDem.getText();
  }
  String getOpenTifDsm() {
	  	return jTextFieldOpenTifDsm.getText();
	  }
  // combo box index 0 corresponds to coordinate system number 1
  final int getCoordSystemNumber() {
	    // When nothing is selected getSelectedIndex returns -1, so this yields 0.
	    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }
  String getFieldName_bldg_id() {
	    return jTextFieldFieldName_bldg_id.getText();
  }
  String getFieldName_branch_id() {
	    return jTextFieldFieldName_branch_id.getText();
  }
  String getFieldName_gl() {
	    return jTextFieldFieldName_gl.getText();
  }
  String getFieldName_dsm() {
	    return jTextFieldFieldName_dsm.getText();
  }
  String getFieldName_height() {
	    return jTextFieldFieldName_height.getText();
  }
  String getFieldName_meshcode() {
	    return jTextFieldFieldName_meshcode.getText();
  }
  String getSaveShp() {
    return jTextFieldSaveShp.getText();
  }



  /**
   * Centres the dialog over parentFrame, then clamps it onto the screen. For example, a parent at
   * x=100 and 800 wide with a 400-wide dialog gives x = 100 + (800 - 400) / 2 = 300. A parent at
   * x=1800 on a 1920-wide screen gives 2000, which is clamped to 1920 - 400 = 1520. The dialog's
   * size must already be set (for example by pack) or the offsets are computed for a zero-sized
   * window.
   */
  void setLocationToCenter(JFrame parentFrame) {
    Dimension  dlgSize       = this.getSize();
    Dimension  frmSize       = parentFrame.getSize();
    Dimension  screenSize    = this.getToolkit().getScreenSize();
    Point loc = parentFrame.getLocation();
    loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
    // The outer Math.max keeps the corner on screen when the dialog is larger than the screen,
    // where the inner bound would be negative.
    loc.x = Math.max(0, Math.min(loc.x, screenSize.width  - this.getSize().width ));
    loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
    setLocation(loc.x, loc.y);
  }

  /**
   * Settings are saved to the default location only after validation passes. isOK is set before
   * dispose because dispose releases the caller blocked in setVisible, which then reads the flag.
   */
  private void processOk() {
	if(! checkValid()) return;
    updateIni(false, null);
    isOK = true;
    dispose();
  }
  /**
   * Cancelling writes no settings, so field edits made in this session are dropped.
   */
  private void processCancel() {
    isOK = false;
    dispose();
  }
  /**
   * A null file from the chooser leaves everything unchanged; otherwise the current widget values
   * are written to the chosen file without closing the dialog.
   */
  private void processInitSave() {
    File selectedFile = DialogInit.getFileSave(menuName, this);
    if(selectedFile != null) {
      updateIni(false, selectedFile);
    }
  }
  /**
   * Loads the chosen file into the widgets, replacing what was typed; as with saving, a null file
   * does nothing.
   */
  private void processInitOpen() {
    File selectedFile = DialogInit.getFileOpen(menuName, this);
    if(selectedFile != null) {
      updateIni(true, selectedFile);
    }
  }

}
