/*
 * A modal Swing dialog that gathers the settings for one run: a TIN text input (a single file or a
 * folder), a flag for whether the first column holds a classification code, a polygon range taken
 * from either a SHP or a DXF file, and optional inside and outside TIN text output paths. The
 * constructor builds the controls with jbInit and then fills them from stored settings with
 * updateIni(true, fileAll). That call ends with updateEnabled, so enabled states match the loaded
 * values. OK validates the input, writes all values back through updateIni(false, null), sets isOK
 * and disposes the dialog, after which the caller reads isOK and the getters. Two further buttons
 * save the settings to, or load them from, a file the user picks.
 */
package ixdefen.main.tin;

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
 * バッチ処理(複数メニュー指定)対応ダイアログクラス
 *
 */

class TINTxtInsidePolygon0Dialog extends JDialog 
{
  private static final long serialVersionUID = 1;

  private String menuName;                                     //メニュー名称
  private String classNameAction;                              //各アルゴリズムのメインクラスの名称
  private AppMediator appMediator;                       //メイン画面

  /**
   * Result flag read by the caller after the modal dialog closes. It becomes true only in
   * processOk after validation passes, and is reset to false by initialize and processCancel.
   */
  private boolean isOK;

  private final JTextField jTextFieldOpenTxt = new JTextField();
  /**
   * Inside-output path, used only while jCheckBoxSaveTxtIn is ticked.
   */
  private final JTextField jTextFieldSaveTxtIn = new JTextField();  

  private final JPanel jPanelCenter = new JPanel();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonOK = new JButton();
  private final JButton jButtonCancel = new JButton();

  private final JPanel jPanelOpenTxt = new JPanel();
  private final JButton jButtonOpenTxt = new JButton();
  private final BorderLayout borderLayout6 = new BorderLayout();
  private final BorderLayout bl_jPanelSaveTxtIn = new BorderLayout();
  private final JButton jButtonSaveTxtIn = new JButton();  
  private final JPanel jPanelSaveTxtIn = new JPanel();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JPanel jPanelFileOrFolder = new JPanel();
  private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
  /**
   * Makes the file and folder radios mutually exclusive. Both input and output choosers read the
   * File radio when clicked.
   */
  private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
  
  private final JLabel jLabelSpace1 = new JLabel("");
  
  private final JRadioButton jRadioButtonOpenShp = new JRadioButton("SHP");
  private final JPanel jPanelOpenDxf = new JPanel();
  private final JTextField jTextFieldOpenDxf = new JTextField();
  private final JButton jButtonOpenDxf = new JButton();
  private final JRadioButton jRadioButtonOpenDxf = new JRadioButton("DXF");  
  private final JButton jButtonOpenShp = new JButton();
  private final JTextField jTextFieldOpenShp = new JTextField();
  
  /**
   * Holds the SHP and DXF radios so exactly one polygon source is chosen at a time. SHP is
   * selected by default in jbInit.
   */
  private final ButtonGroup buttonGroupOpen = new ButtonGroup();
  
  private final JCheckBox jCheckBoxFirstClassCode = new JCheckBox("1列目は分類コード");  
  private final JLabel jLabelSpace2 = new JLabel("");
  
  /**
   * Gates the inside output. When it is unticked, getSaveTxtIn returns null and the field and
   * button are disabled.
   */
  private final JCheckBox jCheckBoxSaveTxtIn = new JCheckBox("");
  private final JPanel jPanelSaveTxtOut = new JPanel();
  private final JTextField jTextFieldSaveTxtOut = new JTextField();
  /**
   * Gates the outside output in the same way as jCheckBoxSaveTxtIn, through getSaveTxtOut and
   * updateEnabled.
   */
  private final JCheckBox jCheckBoxSaveTxtOut = new JCheckBox("");
  private final JButton jButtonSaveTxtOut = new JButton();

  /**
   * A null fileAll loads the default settings through di.readFile(). A non-null fileAll loads that
   * file's absolute path instead.
   */
  TINTxtInsidePolygon0Dialog(String menuName, String classNameAction, File fileAll, AppMediator appMediator)
  {
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    // A failure in jbInit is only printed. Construction still goes on to updateIni on whatever
    // controls were built.
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    // Runs after jbInit because it reads and writes the controls laid out there.
    updateIni(true, fileAll);
  }

  
  private void jbInit() throws Exception
  {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() 
                                { 
                                  public void actionPerformed(ActionEvent e) 
                                  { 
                                    processOk(); 
                                  } 
                                } );
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() 
                                    { 
                                      public void actionPerformed(ActionEvent e) 
                                      { 
                                        processCancel(); 
                                      } 
                                    } );
    // Being modal, showing the dialog blocks the caller until processOk or processCancel calls
    // dispose. The caller can then read isOK and the getters.
    setModal(true);
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() 
                                      { 
                                        public void actionPerformed(ActionEvent e) 
                                        { 
                                          processInitSave(); 
                                        } 
                                      } );
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() 
                                      { 
                                        public void actionPerformed(ActionEvent e) 
                                        { 
                                          processInitOpen(); 
                                        }
                                      } );
    
    jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
    jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255), new Color(160, 160, 160)),
                                             "TIN(.txt)ファイル入力", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
    jPanelOpenTxt.setLayout(borderLayout6);
    jButtonOpenTxt.addActionListener(new ActionListener() 
                                     { 
                                       public void actionPerformed(ActionEvent e) 
                                       { 
                                         jRadioButtonFileOrFolderFile.isSelected();
                                         // Passes the current File radio state together with the
                                         // target field, so the chooser gets the mode chosen at
                                         // click time, not the one set at construction.
                                         DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), 
                                                                  jTextFieldOpenTxt, 
                                                                  0, 
                                                                  appMediator.getLandFrame()); 
                                       } 
                                     } );
    
    // Nine rows, one per child added below in this order: file/folder choice, TIN input,
    // first-column checkbox, spacer, SHP panel, DXF panel, spacer, inside output, outside output.
    // Adding or removing a row needs this count changed.
    jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
    
    jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
    
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
    buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    // Folder mode is the default until a loaded setting overrides it.
    jRadioButtonFileOrFolderFolder.setSelected(true);
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
    
    jButtonOpenTxt.setText("選択...");
    jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
    jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenTxt);
    
    jCheckBoxFirstClassCode.addActionListener(new ActionListener() 
                                              { 
                                                public void actionPerformed(ActionEvent e) 
                                                { 
                                                  updateEnabled(); 
                                                } 
                                              } );
    jPanelCenter.add(jCheckBoxFirstClassCode);

    jPanelCenter.add(jLabelSpace1);
    
    
    JPanel panelOpenShp = new JPanel();
    jPanelCenter.add(panelOpenShp);
    panelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのシェープファイル(入力ファイル)　平面直角座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    panelOpenShp.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
    jTextFieldOpenShp.setColumns(10);
    panelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
    
    jButtonOpenShp.addActionListener(new ActionListener() 
                                     { 
                                       public void actionPerformed(ActionEvent e) 
                                       { 
                                        // Unlike the TIN input chooser, this passes a fixed true
                                        // instead of the file/folder radio.
                                        DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame()); 
                                       } 
                                     } );
    jButtonOpenShp.setText("選択...");
    panelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
    
    buttonGroupOpen.add(jRadioButtonOpenShp);
    jRadioButtonOpenShp.addActionListener(new ActionListener() 
                                          { 
                                            public void actionPerformed(ActionEvent e) 
                                            { 
                                              updateEnabled(); 
                                            } 
                                          } );
    // The default source is SHP. Since updateIni runs after jbInit, a saved selection can replace
    // it.
    jRadioButtonOpenShp.setSelected(true);
    panelOpenShp.add(jRadioButtonOpenShp, BorderLayout.WEST);


    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jTextFieldSaveTxtIn.setHorizontalAlignment(JTextField.LEFT);
    jButtonSaveTxtIn.setText("選択...");
    jButtonSaveTxtIn.addActionListener(new ActionListener()
                                    { 
                                      public void actionPerformed(ActionEvent e) 
                                      { 
                                        // Output choosers follow the same file/folder radio as the
                                        // input, so an input folder pairs with output folders.
                                        DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), 
                                                                 jTextFieldSaveTxtIn, 
                                                                 0, 
                                                                 appMediator.getLandFrame()); 
                                      } 
                                    } );
    
    jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのDXFファイル(入力ファイル)　平面直角座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelOpenDxf);
    jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
    jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
    jTextFieldOpenDxf.setColumns(10);
    jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);

    jButtonOpenDxf.addActionListener(new ActionListener() 
                                        { 
                                          public void actionPerformed(ActionEvent e) 
                                          { 
                                            DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame()); 
                                          } 
                                        } );
    jButtonOpenDxf.setText("選択...");
    jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
    
    // Joining the SHP radio's group is what turns on the DXF field while turning off the SHP field
    // in updateEnabled.
    buttonGroupOpen.add(jRadioButtonOpenDxf);
    jRadioButtonOpenDxf.addActionListener(new ActionListener() 
                                             { 
                                               public void actionPerformed(ActionEvent e) 
                                               { 
                                                 updateEnabled();
                                               } 
                                             } );
    jPanelOpenDxf.add(jRadioButtonOpenDxf, BorderLayout.WEST);    
    

    jPanelCenter.add(jLabelSpace2);
    
    jPanelSaveTxtIn.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255), new Color(160, 160, 160)),
                                                 "TIN(.txt)ファイル出力　内側", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
    
    jPanelSaveTxtIn.setLayout(bl_jPanelSaveTxtIn);
    jPanelSaveTxtIn.add(jTextFieldSaveTxtIn, BorderLayout.CENTER);
    jPanelSaveTxtIn.add(jButtonSaveTxtIn, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveTxtIn);
    jCheckBoxSaveTxtIn.addActionListener(new ActionListener() 
                                         { 
                                           public void actionPerformed(ActionEvent e) 
                                           { 
                                             updateEnabled(); 
                                           } 
                                         } );
    // The checkbox sits in WEST, to the left of the path. Its listener re-runs updateEnabled so
    // the field and button follow it.
    jPanelSaveTxtIn.add(jCheckBoxSaveTxtIn, BorderLayout.WEST);
    
    
    
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    jButtonHelp.addActionListener(new ActionListener() 
                                  {
                                    public void actionPerformed(ActionEvent e) 
                                    {
                                      // The key passed is the class's simple name as a literal, so
                                      // renaming the class does not change the help entry.
                                      DialogHelp.processHelp("TINTxtInsidePolygon0Dialog");
                                    }
                                  } );
    jPanelSouth.add(jButtonHelp);
    
    jPanelSaveTxtOut.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255), new Color(160, 160, 160)),
                                                  "TIN(.txt)ファイル出力　外側", TitledBorder.LEADING, TitledBorder.TOP, null, Color.black));
    jPanelCenter.add(jPanelSaveTxtOut);
    jPanelSaveTxtOut.setLayout(new BorderLayout());
    jTextFieldSaveTxtOut.setHorizontalAlignment(JTextField.LEFT);
    jPanelSaveTxtOut.add(jTextFieldSaveTxtOut, BorderLayout.CENTER);
    jCheckBoxSaveTxtOut.addActionListener(new ActionListener() 
                                         { 
                                           public void actionPerformed(ActionEvent e) 
                                           { 
                                             updateEnabled(); 
                                           } 
                                         } );
    jPanelSaveTxtOut.add(jCheckBoxSaveTxtOut, BorderLayout.WEST);
    jButtonSaveTxtOut.addActionListener(new ActionListener() 
                                     { 
                                       public void actionPerformed(ActionEvent e) 
                                       { 
                                         DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), 
                                                                  jTextFieldSaveTxtOut, 
                                                                  0, 
                                                                  appMediator.getLandFrame()); 
                                       } 
                                     } );
    jButtonSaveTxtOut.setText("選択...");
    jPanelSaveTxtOut.add(jButtonSaveTxtOut, BorderLayout.EAST);

  }


  /* **************************************************************************************************************************
   * Iniファイル更新（ダイアログの（すべての）値を保存／開く）
   * 
   * <p>クラスフィールドjTextFieldOpenTxt, jTextFieldSaveTxtIn値等を、設定ファイルに保存する
   * または<br/>
   * 設定ファイルをロードして各コントロールに各々の値を設定する
   * 
   * @param   load    true:設定ファイルより読み込み、falseで設定ファイルに書き込み
   * @param   file    直接指定する場合
   * 
   */
  void updateIni(boolean load, File file) 
  {
    // A fresh DialogInit is made on each call, keyed by menu name and action class name. No state
    // carries over between loads and saves.
    DialogInit di = new DialogInit(menuName, classNameAction);
    
    if(load)
    {      
      // Loading happens before the per-control calls below, so those calls copy values into the
      // controls. When saving, they copy values out before saveFile.
      if(file==null)  { di.readFile(); }
      else            { di.readFile(file.getAbsolutePath(), appMediator.getLandReport()); }
    }

    // The same list serves both directions, with load choosing the direction. Each control needs a
    // unique key here, or its value is neither saved nor restored.
    di.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
    di.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
    di.updateIni(jTextFieldOpenTxt,     "jTextFieldOpenTxt",     load);
    di.updateIni(jCheckBoxFirstClassCode,     "jCheckBoxFirstClassCode",     load);
    di.updateIni(jRadioButtonOpenShp, "jRadioButtonOpenShp",     load);
    di.updateIni(jTextFieldOpenShp,     "jTextFieldOpenShp",     load);
    di.updateIni(jRadioButtonOpenDxf, "jRadioButtonOpenDxf",     load);
    di.updateIni(jTextFieldOpenDxf,     "jTextFieldOpenDxf",     load);
    di.updateIni(jCheckBoxSaveTxtIn,     "jCheckBoxSaveTxtIn",     load);
    di.updateIni(jTextFieldSaveTxtIn,     "jTextFieldSaveTxtIn",     load);  
    di.updateIni(jCheckBoxSaveTxtOut,     "jCheckBoxSaveTxtOut",     load);  
    di.updateIni(jTextFieldSaveTxtOut,     "jTextFieldSaveTxtOut",     load);  
    
    // Only the save direction writes a file. The load direction recomputes enabled states from the
    // values just loaded.
    if(!load) 
    {
      if(file==null) { di.saveFile();                                                          }
      else           { di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());       }

    }
    else
    {      
      updateEnabled();
    }
  }

  
  /**
   * Enabled states follow the selections. Example: with DXF chosen, inside ticked and outside
   * unticked, the SHP field and button are off, the DXF ones are on, inside is on and outside is
   * off.
   */
  private void updateEnabled() 
  {
    jTextFieldOpenShp.setEnabled(jRadioButtonOpenShp.isSelected());
    jButtonOpenShp.setEnabled(jRadioButtonOpenShp.isSelected());
    
    jTextFieldOpenDxf.setEnabled(jRadioButtonOpenDxf.isSelected());
    jButtonOpenDxf.setEnabled(jRadioButtonOpenDxf.isSelected());
    
    boolean flag = jCheckBoxSaveTxtIn.isSelected();
    jTextFieldSaveTxtIn.setEnabled(flag);
    jButtonSaveTxtIn.setEnabled(flag);

    boolean flag2 = jCheckBoxSaveTxtOut.isSelected();
    jTextFieldSaveTxtOut.setEnabled(flag2);
    jButtonSaveTxtOut.setEnabled(flag2);        
  }

  
  
  
  /* **************************************************************************************************************************
   * 初期化メソッド
   * 
   */
  void initialize()
  {
    // Resets isOK so that showing the dialog again does not report an earlier OK as the result.
    updateEnabled();    
    
    isOK = false;
  }
  

  /* **************************************************************************************************************************
   * ok,キャンセルボタンを押したかを判定する。
   * @return     boolean  trueはok,falseはキャンセル
   * 
   */
  boolean isOK() 
  { 
    return isOK; 
  }

  boolean isFileOrFolderFile() 
  { 
   // True means file mode; false means folder mode, which is the default.
   return jRadioButtonFileOrFolderFile.isSelected();
  }
  
  String getOpenTxt()
  { 
    // Returned as typed. checkValid makes OK require it to pass SwingUtil.checkString.
    return jTextFieldOpenTxt.getText();     
  }
  
  boolean isFirstClassCode()
  {
    return jCheckBoxFirstClassCode.isSelected();    
  }
  
  boolean isOpenShp() 
  { 
    // Exactly one of isOpenShp and isOpenDxf is true, since the radios share buttonGroupOpen and
    // SHP starts selected.
    return jRadioButtonOpenShp.isSelected();
  }
  
  String getOpenShp()
  { 
    // Returned whether or not SHP is the active source. Callers should check isOpenShp first.
    return jTextFieldOpenShp.getText();     
  }

  boolean isOpenDxf() 
  { 
    return jRadioButtonOpenDxf.isSelected();
  }
  
  String getOpenDxf()
  { 
    // Same as getOpenShp: the text is returned even while DXF is not selected.
    return jTextFieldOpenDxf.getText();     
  }

  String getSaveTxtIn()
  {
    // Null signals that no inside output was requested. A ticked box with an empty field returns
    // an empty string instead, because checkValid does not check output fields.
    if(jCheckBoxSaveTxtIn.isSelected()) 
    { return jTextFieldSaveTxtIn.getText(); }
   else
    { return null;     }
  }

  String getSaveTxtOut()
  {
    // Null when unticked, or the field text, which may be empty because validation skips it.
    if(jCheckBoxSaveTxtOut.isSelected()) 
    { return jTextFieldSaveTxtOut.getText(); }
   else
    { return null;     }
  }

  
  /* **************************************************************************************************************************
   * 入力チェック
   * @param   なし
   * @return  boolean  trueは入力が有効
   * 
   */
  private boolean checkValid()
  {
    // The TIN input is always checked. The polygon path is checked only for the selected source,
    // and output paths are never checked. The first failing check stops the rest.
    if(!SwingUtil.checkString(menuName, "TIN(.txt)の入力ファイル、入力フォルダ", jTextFieldOpenTxt))
    { 
      return false; 
    }
       

    if(jRadioButtonOpenShp.isSelected() &&
       !SwingUtil.checkString(menuName, "範囲指定のシェープファイル", jTextFieldOpenShp)) 
    { return false; }

    if(jRadioButtonOpenDxf.isSelected() &&
       !SwingUtil.checkString(menuName, "範囲指定のDXFファイル", jTextFieldOpenDxf))
    { 
      return false; 
    }    
    
    return true;
  }

  /* **************************************************************************************************************************
   * ダイアログを画面中央に表示
   * @param   JFrame  フレーム
   * @return  なし   なし
   * 
   */
  void setLocationToCenter(JFrame frame) 
  {
    // Centers over the frame, then clamps to the screen. Example: frame at (100,50) sized 800x600
    // and dialog 400x300 gives (300,200). A dialog wider than the screen gets a negative upper
    // bound, which the max brings back to 0.
    Dimension sizeDialog = getSize();
    Dimension sizeFrame  = frame.getSize();
    Dimension sizeScreen = getToolkit().getScreenSize();
    Point frameLoc = frame.getLocation();
    frameLoc.translate((sizeFrame.width - sizeDialog.width) / 2, (sizeFrame.height - sizeDialog.height) / 2);
    frameLoc.x = Math.max(0, Math.min(frameLoc.x, sizeScreen.width  - getSize().width));
    frameLoc.y = Math.max(0, Math.min(frameLoc.y, sizeScreen.height - getSize().height));
    setLocation(frameLoc.x, frameLoc.y);
  }


  /* **************************************************************************************************************************
   * OKボタン押下時処理
   * @param   なし
   * @return  なし
   * 
   */
  private void processOk() 
  {
   // 入力チェック
    if (!checkValid()) { return; }

    // 作業条件設定の保存
    updateIni(false, null);
    // Settings are written before isOK is set. A failed checkValid returns early, leaving the
    // dialog open with nothing saved.
    isOK = true;
    dispose();
  }

  /* **************************************************************************************************************************
   * キャンセルボタン押下時処理
   * @param   なし
   * @return  なし
   * 
   */
  private void processCancel()
  {
    // Cancel closes without writing settings, so edits made in this session are not kept.
    isOK = false;
    dispose();
  }

  /* **************************************************************************************************************************
   * 「設定を保存」ボタン押下時処理
   * @param   なし
   * @return  なし
   * 
   */
  private void processInitSave()
  {
    // A null file means no file was picked, and nothing is written.
    File file = DialogInit.getFileSave(menuName, this);
    if(file != null)
    {      
      updateIni(false, file);
    }    
  }

  /* **************************************************************************************************************************
   * 「設定を開く」ボタン押下時処理
   * @param   なし
   * @return  なし
   * 
   */
  private void processInitOpen()
  {
    File file = DialogInit.getFileOpen(menuName,  this);
    if(file != null)
    {
      // Loading overwrites every listed control with the file's values and then recomputes enabled
      // states inside updateIni.
      updateIni(true, file);
     }
  }

  
}
