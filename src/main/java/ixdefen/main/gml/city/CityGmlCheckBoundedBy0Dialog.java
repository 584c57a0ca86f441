/*
 * Modal Swing dialog that gathers the settings for one batch-capable run: an input CityGML file or
 * folder, a plane rectangular coordinate system number, XY versus decimal latitude/longitude
 * output, 2D versus 3D, and an output shapefile folder. The constructor builds the components in
 * jbInit, fills the coordinate combo box, then restores saved values through updateIni. Because
 * the dialog is modal, the caller's show call blocks until OK or Cancel disposes it. The caller
 * then checks isOK and reads the choices through the getters. The same updateIni routine both
 * reads and writes every setting, either to the default settings file or to a file the user picks.
 */
package ixdefen.main.gml.city;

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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * CityGmlCheckBoundedBy0クラス用のダイアログクラス。
 */
class CityGmlCheckBoundedBy0Dialog
  extends JDialog 
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Used for the title, as a DialogInit key together with classNameAction, and as the owner name
   * passed to the file pickers and validation.
   */
  private String menuName;  
  private String classNameAction;
  /**
   * Becomes true only in processOk after validation passes; processCancel and initialize reset it
   * to false.
   */
  private boolean isOK;
  private AppMediator appMediator;  

  /**
   * Empty here; SwingUtil.initializeComboBoxCoordSystemNumber fills it in the constructor, and
   * getCoordSystemNumber turns its zero-based index into a one-based number.
   */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  private final JTextField jTextFieldSaveShp = new JTextField();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();
  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSaveShp = new JPanel();
  private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
  private final JButton jButtonSaveShp = new JButton();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JTextField jTextFieldOpenGml = new JTextField();
  private final JPanel jPanelFileOrFolder = new JPanel();
  /**
   * Shares buttonGroupFileOrFolder with the folder button, so selecting one deselects the other;
   * file mode is selected by default in jbInit.
   */
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  private final JButton jButtonHelp = new JButton();
  private final JLabel jLabelSpace0 = new JLabel("");
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  private final JPanel jPanelXyOrBl = new JPanel();
  private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
  private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
  private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
  private final JPanel jPanelSave2DOr3D = new JPanel();
  private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
  private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
  private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
  
  /**
   * コンストラクター。
   * @param menuName メニュー名
   * @param classNameAction アクションクラス名
   * @param fileInit Iniファイル
   * @param appMediator アプリケーションメディエータ
   */  
  CityGmlCheckBoundedBy0Dialog(
    String menuName, 
    String classNameAction, 
    File fileInit,
    AppMediator appMediator) 
  {
    super();
    setTitle(menuName + 
      " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;    
    // A failure while building components is only printed, so construction continues with whatever
    // was built up to that point.
    try {
      jbInit();
      } 
    catch (Exception ex) {
      ex.printStackTrace();
      }
    
    // Runs after jbInit and before updateIni, so the combo box already has its items when the
    // saved selection is applied to it.
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    
    // A null fileInit makes updateIni read DialogInit's default file rather than a chosen one.
    updateIni(true, fileInit);
    }
   
  /**
   * コンポーネントを初期化する。
   * @throws Exception 
   */
  private void jbInit() 
    throws Exception 
  {
    this.jButtonOK.setText("OK");
    this.jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processOk();
        }
      });
    this.jButtonCancel.setText("キャンセル");
    this.jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processCancel();
        }
      });
    // Modality is what lets the caller read isOK right after the dialog is shown, since showing
    // blocks until dispose is called.
    this.setModal(true);
    this.jButtonInitSave.setText("設定を保存");
    this.jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitSave();
        }
      });
    this.jButtonInitOpen.setText("設定を開く");
    this.jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processInitOpen();
        }
      });
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    // Seven rows, one per child added below: mode, input, coordinate system, spacer label, XY or
    // latitude/longitude, 2D or 3D, output folder.
    jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));  
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jRadioButtonFileOrFolderFile.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    JPanel panel = new JPanel();
    jPanelCenter.add(panel);
    panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panel.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
    panel.add(jTextFieldOpenGml);
    JButton button = new JButton();
    button.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	  // The radio state is read at click time, so the chooser follows whichever mode, file or
    	  // folder, is selected at that moment.
    	  DialogOpen.selectOpenGml(
    	    CityGmlCheckBoundedBy0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
    	    jTextFieldOpenGml,
    	    appMediator.getLandFrame());    	  
    	}
    });
    button.setText("選択...");
    panel.add(button, BorderLayout.EAST);
    jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelCoordSystemNumber);
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
    jPanelCenter.add(jLabelSpace0);
    jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelXyOrBl);
    jPanelXyOrBl.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
    jRadioButtonSaveXyOrBl_xy.setSelected(true);
    jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
    buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
    jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
    jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSave2DOr3D);
    jPanelSave2DOr3D.setLayout(new GridLayout(0, 2, 0, 0));
    buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
    jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
    buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
    jRedioButtonSave2DOr3D_3D.setSelected(true);
    jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
    jPanelCenter.add(jPanelSaveShp);
    jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveShp.setLayout(bl_jPanelSaveShp);
    jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveShp.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	  // Puts the chosen output location into jTextFieldSaveShp, with the application's land
    	  // frame as the chooser's parent.
    	  DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
    	}
    });
    jButtonSaveShp.setText("選択...");
    jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
    jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	  DialogHelp.processHelp("CityGmlCheckBoundedBy0Dialog");
    	}
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add(jButtonHelp);
    }
  /**
   * 設定の読み込みまたは保存。
   * @param read 読み込みならtrue、保存ならfalse
   * @param fileInit Iniファイル
   */
  void updateIni(boolean read, File fileInit) {
    // One DialogInit per call, keyed by the menu name and action class name, holds the values
    // being read or written.
    DialogInit init = new DialogInit(menuName, classNameAction);    
    // On read, the file is loaded before the per-component calls copy its values into the
    // controls; on save, those calls first copy the controls into init, and only then is the file
    // written, so this order must be kept.
    if (read) {
      if (fileInit == null) {
        init.readFile();
        } else {
        init.readFile(fileInit.getAbsolutePath(), this.appMediator.getLandReport());
        }
      }
    // Each radio button of a group has its own key, so both selected states are stored and
    // restored independently.
    init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
    init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
    init.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);
    init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
    init.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", read);
    init.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", read);
    init.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", read);
    init.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", read);
    init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);
    if (! read) {
      if (fileInit == null) {
        // processOk comes here with null, so the last accepted settings land in the default file,
        // which the constructor reads whenever it is given a null fileInit.
        init.saveFile();
        } else {
        init.saveFile(fileInit.getAbsolutePath(), this.appMediator.getLandReport()); 
        }
      } else {
      // Runs only after a read, so enabled states follow the restored values.
      updateEnabled();  
      } 
    }
  /**
   * @param landReport レポート
   */
  void processReport(LandReport landReport) {
    }

  private void updateEnabled() {
    }

  /**
   * Clears the result so that a dialog shown again does not report the previous OK.
   */
  void initialize() {
    isOK = false;
    }
  /**
   * @return boolean
   */
  boolean isOK() {
    return isOK;
    }  
  /**
   * @return boolean
   */
  boolean isFileOrFolderFile() {
    return this.jRadioButtonFileOrFolderFile.isSelected();
    }
  /**
   * @return 入力GML
   */
  String getOpenGml() {
    return this.jTextFieldOpenGml.getText();
    }  
  /**
   * @return 平面直角座標系番号（コンボボックスの選択位置は0始まり、番号は1始まり）
   */
  int getCoordSystemNumber() {
    // Index 0 gives number 1 and index 8 gives 9; with no selection, getSelectedIndex returns -1,
    // so the result is 0.
    return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }
  /**
   * @return boolean
   */
  boolean isSaveXyOrBl_xy() {
    return this.jRadioButtonSaveXyOrBl_xy.isSelected();
    }  
  /**
   * @return boolean
   */
  boolean isSaveXyOrBl_bl() {
    return this.jRadioButtonSaveXyOrBl_bl.isSelected();
    }  
  /**
   * @return boolean
   */
  boolean isSave2DOr3D_2D() {
    return this.jRedioButtonSave2DOr3D_2D.isSelected();
    }  
  /**
   * @return boolean
   */
  boolean isSave2DOr3D_3D() {
    return this.jRedioButtonSave2DOr3D_3D.isSelected();
    }  

  String getSaveShp() {
    return this.jTextFieldSaveShp.getText();
    }  

  /**
   * @return boolean
   */
  private boolean checkValid() {
    // Only the input GML text field is checked here; the coordinate system and output folder are
    // accepted as they are.
    if (! SwingUtil.checkString(menuName, "入力GML",
      jTextFieldOpenGml)) {
      return false;
      }
    return true;
    }
  /**
   * @param parent 親フレーム
   */
  void setLocationToCenter(JFrame parent) {
    // Uses the dialog's current size, so the size must already be set before this is called.
    Dimension dialogSize = this.getSize();
    Dimension parentSize = parent.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    Point loc = parent.getLocation();
    // Centres on the parent; for example, a parent at (100,50) sized 800x600 with a 400x300 dialog
    // gives (100+200, 50+150) = (300,200).
    loc.translate((parentSize.width - dialogSize.width) / 2,
      (parentSize.height - dialogSize.height) / 2);
    // Clamps the position to the screen; on a 500-pixel-wide screen x becomes min(300, 500-400) =
    // 100, and max with 0 keeps it from going negative.
    loc.x = Math.max(0, Math.min(loc.x, 
      screenSize.width - this.getSize().width));
    loc.y = Math.max(0, Math.min(loc.y, 
      screenSize.height - this.getSize().height));
    this.setLocation(loc.x, loc.y);
    }

  /**
   * If validation fails, the method returns without disposing, so the dialog stays open for
   * correction and isOK keeps its value.
   */
  private void processOk() {
    if (! checkValid()) {
      return;
      }
    // Settings are written before isOK is set and the dialog is disposed, so an accepted run
    // always leaves its values in the default file.
    updateIni(false, null);  
    isOK = true;
    dispose();
    }

  /**
   * Cancelling writes no settings, so the default file keeps the last accepted values.
   */
  private void processCancel() {
    isOK = false;
    dispose();
    }

  private void processInitSave() {
    // Returns null when the user cancels the chooser, in which case nothing is written.
    File file = DialogInit.getFileSave(menuName, this);
    if (file != null) {
      updateIni(false, file);
      }    
    }

  private void processInitOpen() {
    // Loading from the chosen file overwrites every control through updateIni's read path; a
    // cancelled chooser leaves the controls unchanged.
    File file = DialogInit.getFileOpen(menuName, this);
    if (file != null) {
      updateIni(true, file);
      }        
    }
  
  }
