/*
 * Builds a modal Swing dialog that collects one STL input path, in file or folder mode, and three
 * output paths: a TIN text file, a 3DFACE DXF file and a 3D polygon shapefile. The constructor
 * builds the components with jbInit and then loads the last saved values through updateIni.
 * updateIni runs one list of component/key pairs in both directions, reading a settings file into
 * the fields or writing the fields out to it. OK checks the STL path, saves the settings
 * automatically, sets isOK and disposes the dialog. Because the dialog is modal, the caller reads
 * isOK and the path getters after it closes, and calls initialize before each reuse so that isOK
 * starts false.
 */
package ixdefen.main.stl;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * The dialog title set in the constructor is the key for its stored settings, its help entry and
 * its validation messages.
 */
class STLConvertToTinTxt0Dialog extends JDialog
{
  private static final long serialVersionUID = 1L ;

  //親クラス
  private AppMediator appMediator ;                         // 動作環境

  //フラグ
  private boolean isOK ;                                 // OKボタンで閉じた

  //ダイアログコンポーネント　
  private JTextField jTextFieldOpenStl = new JTextField(); // 入力（原データ）STL 
  /**
   * Every text field holds a path exactly as typed or chosen, and the getters return it without
   * trimming.
   */
  private JTextField jTextFieldSaveDxf = new JTextField(); // 出力のDXF 3DFACE 

  private JPanel jPanelCenter = new JPanel();
  private JPanel jPanelSouth = new JPanel();
  private JButton jButtonOK = new JButton();
  private JButton jButtonCancel = new JButton();

  private JPanel jPanelOpenStl = new JPanel(); 
  private JButton jButtonOpenStl = new JButton();
  private BorderLayout bl_jPanelOpenStl = new BorderLayout();
  private BorderLayout bl_jPanelSaveDxf = new BorderLayout();
  private JButton jButtonSaveDxf = new JButton();


  private JPanel jPanelSaveDxf = new JPanel();


  // ファイル指定／フォルダ指定
  private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

  // 設定の保存／読込
  private JButton jButtonInitSave = new JButton();
  private JButton jButtonInitOpen = new JButton();

  private ButtonGroup buttonGroupFormat = new ButtonGroup();
  private final JPanel jPanelFileOrFolder = new JPanel();
  /**
   * These two radio buttons share buttonGroupFileOrFolder, so only one is selected. isSelected()
   * on the file button is the flag passed to every selection helper and returned by
   * isFileOrFolderFile.
   */
  private final JRadioButton jRadioButtonFileOrFolderFile =  new JRadioButton("ファイルを指定");
  private final JRadioButton jRadioButtonFileOrFolderFolder =  new JRadioButton("フォルダを指定");

  private final JButton jButtonHelp = new JButton();
  private final JPanel jPanelSaveShp = new JPanel();
  private final JTextField jTextFieldSaveShp = new JTextField();
  private final JButton jButtonSaveContour = new JButton();
  private final JLabel lblNewLabel = new JLabel("");
  private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
  private final JPanel jPanelSaveTxt = new JPanel();
  private final JTextField jTextFieldSaveTxt = new JTextField();
  private final JButton jButtonSaveTxt = new JButton();


  //コンストラクタ
  STLConvertToTinTxt0Dialog( String virtualActionName , AppMediator appMediator )
  {
    // The title must be set before updateIni runs, because DialogInit is created from getTitle()
    // and a different title would read a different settings store.
    setTitle( virtualActionName );
    this.appMediator = appMediator ;
    try
    {
      // If jbInit fails, the stack trace is printed and construction continues with whatever
      // components were built.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    initComboBox1();

    // This reads the default settings file, since file is null, so the fields reopen with the
    // values saved at the last OK or settings save.
    updateIni( true , null );
  }


  //初期化
  private void jbInit() throws Exception
  {
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e){ jButtonOK_actionPerformed(e); } });

    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e){ jButtonCancel_actionPerformed(e); } });



    // Because the dialog is modal, setVisible(true) blocks the caller until dispose() runs in the
    // OK or Cancel handler.
    setModal( true );
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e){ jButtonInitSave_actionPerformed(e); } });

    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e){ jButtonInitOpen_actionPerformed(e); } });

    jTextFieldOpenStl.setHorizontalAlignment(SwingConstants.LEFT);

    jPanelOpenStl.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "STL(.stl)(入力ファイル、フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelOpenStl.setLayout(bl_jPanelOpenStl);

    jButtonOpenStl.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      {
        // The helper gets the file/folder flag, the target text field and the main frame as its
        // parent, so its behaviour follows the current radio choice.
        DialogOpen.selectOpenStl( jRadioButtonFileOrFolderFile.isSelected() ,
                            jTextFieldOpenStl , appMediator.getLandFrame() ); }
    });

    // The six rows are filled in this order: the file/folder choice, the STL input, an empty
    // spacer label, the TXT output, the DXF output and the SHP output.
    jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

    jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelFileOrFolder);
    jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

//-----------------------------------------------------------
    buttonGroupFileOrFolder.add( jRadioButtonFileOrFolderFile );
    jRadioButtonFileOrFolderFile.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
        {updateEnabled();} });

    // File mode is the default, but updateIni in the constructor can switch it to folder mode from
    // saved settings.
    jRadioButtonFileOrFolderFile.setSelected( true );
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);


//-----------------------------------------------------------
    buttonGroupFileOrFolder.add( jRadioButtonFileOrFolderFolder );
    jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
        {updateEnabled();} });
    jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);


//-----------------------------------------------------------
    jButtonOpenStl.setText("選択...");
    jPanelOpenStl.add(jTextFieldOpenStl, BorderLayout.CENTER);
    jPanelOpenStl.add(jButtonOpenStl, BorderLayout.EAST);
    jPanelCenter.add(jPanelOpenStl);

    // An empty label fills the third grid row, separating the input section from the outputs.
    jPanelCenter.add(lblNewLabel);

    jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINのテキストファイル（出力ファイル、フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveTxt);
    jPanelSaveTxt.setLayout(new BorderLayout(0, 0));

    jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
    jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
    jButtonSaveTxt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected() , jTextFieldSaveTxt ,  0 , appMediator.getLandFrame() ); 
      }
    });
    jButtonSaveTxt.setText("選択...");
    jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);

//-----------------------------------------------------------

    jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);

    jButtonSaveDxf.setText("選択...");
    jButtonSaveDxf.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      {
        DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected() ,
                                 jTextFieldSaveDxf ,  0 , appMediator.getLandFrame() ); } });

    jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3DFACEのDXFファイル（出力ファイル、フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
    jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
    jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
    jPanelCenter.add(jPanelSaveDxf);

//-----------------------------------------------------------

    jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3次元のポリゴンのシェープファイル（出力ファイル、フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
    jPanelCenter.add(jPanelSaveShp);
    jPanelSaveShp.setLayout(new BorderLayout(0, 0));

//-----------------------------------------------------------
    jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
  
    jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
    // Despite its name, this button chooses the shapefile output and fills jTextFieldSaveShp.
    jButtonSaveContour.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {   
        DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected() , jTextFieldSaveShp , 0 , appMediator.getLandFrame() );
      }
    });
    jButtonSaveContour.setText("選択...");
    jPanelSaveShp.add(jButtonSaveContour, BorderLayout.EAST);

//-----------------------------------------------------------

    jPanelSouth.add( jButtonOK , null);
    jPanelSouth.add( jButtonCancel , null);
    jPanelSouth.add( jButtonInitSave , null);
    jPanelSouth.add( jButtonInitOpen , null);

    // The center panel stretches with the dialog, while the south row keeps the OK, Cancel,
    // settings and help buttons at their preferred size.
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    jButtonHelp.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { DialogHelp.processHelp("STLConvertToTinTxt0Dialog" );}
    });
    jButtonHelp.setText("ヘルプ");
    jPanelSouth.add( jButtonHelp );

  }


  // コンボボックス初期化
  private void initComboBox1()
  {
    //追加なし
  }

  //コンボボックス初期化 個別
  private void initComboBox2( JComboBox jComboBox )
  {
    //追加なし
  }


  //初期ファイル 読込または保存
  private void updateIni( boolean isOpen , File file )
  {
    // Because the settings store is keyed by the title, each dialog title keeps its own saved
    // values.
    DialogInit init = new DialogInit( this.getTitle() );
    if( isOpen ) // 設定ファイルを開く
    {
      // A null file means the default settings location. An explicit file is read by its absolute
      // path, and problems are reported through the land report.
      if( file == null )
      { init.readFile(); }
      else
      { init.readFile( file.getAbsolutePath() , appMediator.getLandReport() ); }
    }

    // The same updateIni calls serve both directions: with isOpen true the component is set from
    // the stored key, and with false the key is set from the component.
    init.updateIni(jRadioButtonFileOrFolderFile , "jRadioButtonFileOrFolderFile" , isOpen );
    init.updateIni(jRadioButtonFileOrFolderFolder , "jRadioButtonFileOrFolderFolder" , isOpen );

    //入出力ファイル名
    init.updateIni( jTextFieldOpenStl , "jTextFieldOpenStl" , isOpen) ; 
    init.updateIni( jTextFieldSaveTxt , "jTextFieldSaveTxt" , isOpen) ; 
  
    init.updateIni( jTextFieldSaveDxf , "jTextFieldSaveDxf" , isOpen) ; 
    // The stored key differs from the field name. Renaming it would stop existing settings files
    // from filling this field.
    init.updateIni( jTextFieldSaveShp , "jTextFieldSaveShpContour" , isOpen) ; 

    // Saving happens only after all the updateIni calls above have copied the current values into
    // init. Otherwise the file would hold stale values.
    if( ! isOpen )  // 設定ファイルを保存する
    {
      if( file == null )
      { init.saveFile(); }
      else
      { init.saveFile( file.getAbsolutePath() , appMediator.getLandReport() ); }
    }
    else
    {
      // コンポーネントの利用可能設定
      updateEnabled();
    }

  }

  //コンポーネントの利用可能設定
  private void updateEnabled()
  {

//利用可能設定なし

  }

  //フォーム初期化
  void initialize()
  {
    // initialize sets isOK back to false, so a reused dialog closed by the window button does not
    // report the previous OK.
    updateEnabled();
    isOK = false ;
    return ;
  }

  //OK状態　復帰
  boolean isOK(){    return isOK ;  }

  //ファイルあるいはフォルダ指定? 復帰
  boolean isFileOrFolderFile()
  {   return jRadioButtonFileOrFolderFile.isSelected();  }

  //Original STLファイル　ファイル名 復帰
  String getOpenStl(){    return jTextFieldOpenStl.getText();  }

  /**
   * This can return an empty string, because checkValid only checks the STL input field.
   */
  String getSaveTxt(){ return jTextFieldSaveTxt.getText() ;  }

  String getSaveDxf(){    return jTextFieldSaveDxf.getText();  }

  String getSaveShp(){ return jTextFieldSaveShp.getText();  }



  //入力チェック
  private boolean checkValid()
  {

    // Only the STL input field is checked here. The output fields may be left empty, and the
    // dialog still closes with OK.
    if( ! SwingUtil.checkString( this.getTitle() ,
        "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)" , jTextFieldOpenStl ) )
    { return false; }

    return true;
  }

  //ロケーション中央　設定
  void setLocationToCenter( JFrame jFrame )
  {
    // This centers the dialog on the parent. For example, a parent at (100,50) sized 800x600 and a
    // dialog sized 400x300 give 100+(800-400)/2=300 and 50+(600-300)/2=200.
    Dimension dimThis   = this.getSize();   //ダイアログ寸法
    Dimension dimParent = jFrame.getSize(); //親の寸法
    Dimension dimScreen = this.getToolkit().getScreenSize();//画面寸法

    Point  locCenter = jFrame.getLocation();  //親の左上コーナ
    locCenter.translate( (dimParent.width-dimThis.width)/2 ,
                       (dimParent.height-dimThis.height)/2 ); //ダイアログ左上コーナ

    // The position is clamped so the dialog stays on screen. If the dialog is larger than the
    // screen, the min gives a negative value and the max pins it to 0.
    locCenter.x = Math.max( 0 , Math.min( locCenter.x ,
                    dimScreen.width -this.getSize().width ) );//画面内設定
    locCenter.y = Math.max( 0 , Math.min( locCenter.y ,
                    dimScreen.height-this.getSize().height) );//画面内設定

    this.setLocation( locCenter.x , locCenter.y );            //ロケーション中央　設定
  }


// ボタン押下

  //OK button         チェックOKのときだけ閉じる
  private void jButtonOK_actionPerformed(ActionEvent e)
  {
    //入力チェック
    if( ! checkValid() ) return ;

    // 設定を自動保存
    updateIni( false , null );

    // isOK is set before dispose, so the caller blocked in setVisible sees true once the dialog
    // closes.
    isOK = true ;
    dispose(); //ダイアログを閉じる
  }
  //キャンセルボタン
  private void jButtonCancel_actionPerformed(ActionEvent e)
  {
    // Cancel leaves the saved settings untouched, because only OK and the explicit save button
    // call updateIni with false.
    isOK = false ;
    dispose(); //ダイアログを閉じる
  }


  //設定を保存
  private void jButtonInitSave_actionPerformed(ActionEvent e)
  {
    // ファイル選択
    File file = DialogInit.getFileSave( getTitle() , this );
    // A null file means the user cancelled the file choice, so nothing is written.
    if( file == null ) return ;

    // 保存
    updateIni( false , file );

  }

  //設定を開く
  private void jButtonInitOpen_actionPerformed(ActionEvent e)
  {
    // ファイル選択
    File file = DialogInit.getFileOpen( getTitle() , this );
    // As with saving, cancelling the choice leaves the fields unchanged. Otherwise the chosen file
    // is read and updateEnabled runs.
    if( file == null ) return ;

    // 設定反映
    updateIni( true , file );
  }


}
