/*
 * Opens one or more STL files as TIN surfaces in the 3D view. processDialog, or
 * processDialogForBatch, must run first, because createFileChooser builds the reusable file
 * chooser and its options panel. process00 then passes the chosen files one by one to process03.
 * There STLReader receives this object as a TriPointProcessable and pushes each triangle into
 * arrayListTriPoint through addTriPoint. The triangles are tiled, shown as a TINScene, and
 * registered as a TINMediator and an operation-tree node.
 */
package ixdefen.main.stl;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.stl.STLFileFilter;
import ixdefen.file.stl.STLReader;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.vecmath.Vector3d;

/**
 * Implementing TriPointProcessable lets process03 pass this object to STLReader, which delivers
 * triangles through addTriPoint.
 */
public class STLReadAsTinTxt0Action extends WelraTroAction 
                                    implements TriPointProcessable
{
  private static final long serialVersionUID = 1L ;


  //メニュー名
  public static final String MENU_NAME_0 = "開く TIN(.stl)";
  public static final String MENU_NAME_1 = "開く TIN(.stl) 1";
  public static final String MENU_NAME_2 = "開く TIN(.stl) 2";
  public static final String MENU_NAME_3 = "開く TIN(.stl) 3";

  /**
   * This source ID is passed to every TINMediator this action creates.
   */
  private static final int TIN_SOURCE_ID = 20 ;

  private JFileChooser jFileChooser ;

  /**
   * This list is non-null only inside the loop in processSelectedFiles, so addTriPoint works only
   * while a file is being read.
   */
  private ArrayList arrayListTriPoint ;

  private STLReadAsTinTxt0Panel stlReadAsTinTxt0Panel ;


  public STLReadAsTinTxt0Action( String menuName , AppMediator appMediator )
  {
    super( menuName , appMediator );
  }

  private void processCheckLicense()
  {
  }

  //ダイアログ表示
  public boolean processDialog()
  {
    return processDialog( null );
  }

  //ダイアログ表示
  public boolean processDialog( DragAndDropInfo dragAndDropInfo )
  {
    //ライセンスチェック
    processCheckLicense();

    //計測開始
    super.measureInitialize();

    //ファイル選択ダイアログ作成　または再利用
    createFileChooser( null );

    // createFileChooser has run just before this line, so the panel exists here.
    stlReadAsTinTxt0Panel.updateEnabled(); //利用可能初期化


    // Dropped files are preselected, and the chooser opens in the parent folder of the first one.
    if( dragAndDropInfo != null )
    {
      File[] selectedFile = dragAndDropInfo.getSelectedFile();
      if( selectedFile != null && selectedFile.length > 0 )
      {
        jFileChooser.setCurrentDirectory( selectedFile[ 0 ].getParentFile() );
        jFileChooser.setSelectedFiles( selectedFile );
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();

    // Any result other than approve, such as cancel or an error, ends the dialog with false, and
    // nothing is saved or remembered.
    if( jFileChooser.showOpenDialog( landFrame ) != JFileChooser.APPROVE_OPTION )
    { return false; }

    File selectedFile = jFileChooser.getSelectedFile();
    if( selectedFile == null ) return false ;

    // The panel's options are checked only after a file is chosen. If they fail, the whole action
    // returns false.
    if( ! stlReadAsTinTxt0Panel.checkValid( menuName , appMediator ) )
    { return false; }

    //画面退避
    stlReadAsTinTxt0Panel.updateIni(
        false , null ); //画面退避

    // The selected file's folder is remembered under this menu's folder ID, so each of the four
    // menus reopens its own last folder.
    LastFolder.setFolderName( selectedFile , getLastFolderID() , "stl" );

    return true ;
  }


  /**
   * Batch mode shows no dialog. It only makes sure the chooser and panel exist and resets the
   * panel's enabled state.
   */
  public void processDialogForBatch( File file , Reportable landReport )
  {
    //ライセンスチェック
    processCheckLicense();

    //ファイル選択ダイアログ作成
    createFileChooser( file );

    stlReadAsTinTxt0Panel.updateEnabled(); //利用可能初期化
  }

  //ファイル選択ダイアログ作成　または再利用
  private void createFileChooser( File file )
  {
    // The chooser and panel are created once. Later calls reuse them, so the file argument matters
    // only on the first call.
    if( jFileChooser == null )
    {
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle( menuName + " --- " + "「開く バッチ処理(複数メニュー指定)」対応" );

      jFileChooser.setAccessory( stlReadAsTinTxt0Panel );

      STLFileFilter stlFileFilter = new STLFileFilter() ;
      jFileChooser.setFileFilter( stlFileFilter ); // ファイルフィルタ設定追加
      jFileChooser.setMultiSelectionEnabled( true ); //複数選択可とする

      int lastFolderID = getLastFolderID();

      LastFolder.updateCurrentDirectory( jFileChooser , lastFolderID ); //カレントディレクトリ設定

      String className = Util.getClassName();

      // STLReadAsTinTxt0 ファイル選択パネルを利用
      stlReadAsTinTxt0Panel = new STLReadAsTinTxt0Panel(
          menuName , className , file , jFileChooser , appMediator );

      // On a tablet, the panel is wrapped in an AccessoryPanelForTablet before it becomes the
      // chooser's accessory. Otherwise the panel is used directly.
      if( RunEnvironment.isTablet() ) // ファイルチューザ利用時 タブレットの場合
      {
        // アクセサリ パネル初期化
        jFileChooser.setAccessory(
            new AccessoryPanelForTablet( jFileChooser , stlReadAsTinTxt0Panel) );
      }
      else
      {
        jFileChooser.setAccessory( stlReadAsTinTxt0Panel );
      }

      stlReadAsTinTxt0Panel.initialize(); //画面初期化
    }
  }

  // フォルダID 最終フォルダの保存に利用
  private int getLastFolderID()
  {
    // Each menu name maps to its own folder ID; for example, MENU_NAME_2 gives 962. An unknown
    // name is logged and falls back to 960.
    if( menuName.compareTo( MENU_NAME_0 ) == 0 )
    {
      return 960 ;
    }
    else
    if( menuName.compareTo( MENU_NAME_1 ) == 0 )
    {
      return 961 ;
    }
    if( menuName.compareTo( MENU_NAME_2 ) == 0 )
    {
      return 962 ;
    }

    if( menuName.compareTo( MENU_NAME_3 ) == 0 )
    {
      return 963 ;
    }
    else
    {
      ErrorLog.println( "STLReadAsTinTxt0Action::getLastFolderID unknown" );
    }

    return 960 ;
  }

  //処理本体
  public boolean process00( CheckInfo dxfInfo,
                            CheckInfo offsetInfo  , Rect3d clipBoundingBox )
  {
    //TINファイルを開く
    processFiles( dxfInfo , offsetInfo , clipBoundingBox );

    // This always returns true. Files with no triangles are reported as warnings, not as failure.
    return true ;
  }

  private void processFiles( CheckInfo dxfInfo ,
                 CheckInfo offsetInfo , Rect3d clipBoundingBox )
  {
    //選択されたファイルを処理
    processSelectedFiles( clipBoundingBox );

  }

  //選択されたファイルを処理
  private void processSelectedFiles( Rect3d clipBoundingBox )
  {
    File[] selectedFiles = jFileChooser.getSelectedFiles();
    if( selectedFiles == null ) return ;

    // A new list for each file keeps triangles from different files apart. Setting it to null
    // afterwards frees the data before the next file is read.
    for( int ii = 0 ; ii < selectedFiles.length ; ii ++ )
    {
      //リストを準備
      arrayListTriPoint = new ArrayList( 1_000_000 );

      //ファイル処理　メイン
      process03( selectedFiles[ ii ]  , clipBoundingBox );

      //リスト削除
      arrayListTriPoint = null ;
    }
  }


  //ファイル処理　メイン
  public void process03( File selectedFile  , Rect3d clipBoundingBox )
  {
    // The coordinate type from the options panel tells STLReader how to interpret the file's
    // coordinates.
    int coordType = stlReadAsTinTxt0Panel.getCoordType();

    STLReader stlReader = new STLReader( );

    //STLファイル読み込み、三角ポリゴン格納
    stlReader.readStlFile(
        selectedFile , coordType , this , landReport , appMediator.getLandFrame() );
    // An empty list means the reader delivered no triangles. The file is skipped with a warning,
    // and the remaining files still run.
    if( arrayListTriPoint.isEmpty() )
    {
      String msg = selectedFile.getAbsolutePath() + "から三角ポリゴンが取得できませんでした" ;
      landReport.report( Reportable.WARNING , msg );
      return ;
    }

    //listを配列化
    Object[] objects = arrayListTriPoint.toArray();
    // toArray on the raw list returns Object[], so the elements are copied into a TriPoint[] for
    // createTriPointTile.
    TriPoint[] triPoint = new TriPoint[ objects.length ];
    System.arraycopy( objects , 0 , triPoint , 0 , objects.length );

    Chk.wrt( "STLReadAsTinTxt0Action::process02 triPoint.length = "
        + Fmt.insertComma( triPoint.length ) );

    //ＴＩＮ画面イメージコンポーネント生成
    TriPointTile triPointTile = TriPointTileUtil.createTriPointTile( triPoint );
    addTinScene( selectedFile , triPointTile );
  }

  //ＴＩＮ画面イメージコンポーネント生成
  private void addTinScene( File selectedFile , TriPointTile triPointTile )
  {
    //シーングループ
    TrunkScene trunkScene = appMediator.getTrunkScene();
    // Without a trunk scene, nothing is shown or registered, and this file's triangles are
    // dropped.
    if( trunkScene == null ) return ; //未実行

    //三角メッシュマップの領域（矩形）を追加
    trunkScene.addMapRectangle( (Rect3d)triPointTile.getRect3d().clone() , false );

    //原点取得
    Vector3d offsetVector = appMediator.getOffsetVector();

    //TIN描画　3次元オブジェクト
    TINScene tinScene = new TINScene();

    // The tile is read as 36 triangle lists, indexes 0 to 35. Null or empty lists are skipped, and
    // each index is passed on to addTriPoint.
    for( int ii = 0 ; ii < 36 ; ii ++ )
    {
      ArrayList triPointList = triPointTile.getTriPointList( ii );
      if( triPointList == null || triPointList.size() == 0 ) continue ; //空なら処理なし

      //三角ポリゴンを追加
      tinScene.addTriPoint( triPointList , ii , 0 , offsetVector ) ;
    }

    //マップイメージを「表示」を指定
      tinScene.setVisible( true );

    //マップイメージを「選択可否」を指定
    tinScene.setPickable( true );

    //三角ポリゴン　標高オフセット
    tinScene.setElevOffset( stlReadAsTinTxt0Panel.getOffsetMeter() );

    //3次元ＴＩＮモデルのコンパイル
    tinScene.getSceneGroup().compile();

    //3次元TINモデルを追加
    trunkScene.addTinGroup( tinScene.getSceneGroup() );

    //交差判定指定　設定
    int offsetCode = TINMediator.getOffsetCode( tinScene.getElevOffset() );

    //TINMediator生成
    TINMediator tinMediator = new TINMediator(
        triPointTile , tinScene , TIN_SOURCE_ID , selectedFile.getName() , selectedFile , appMediator );
    // The mediator is registered at index 0, the same index later used for its operation-tree
    // node.
    appMediator.addTinMediator( 0 , tinMediator );

    //DataManagerへTinNodeを追加
    DataManager dataManager = appMediator.getDataManager();
    dataManager.addTinNode( //操作ツリー生成
        0 , tinMediator.createOperatoinTree( 0 , dataManager.getDefaultTreeModel() , offsetCode , false )
        );
  }

  //三角ポリゴン受け取り コールバックメソッド
  public void addTriPoint( TriPoint triPoint )
  {
    // Triangles are appended in the order the reader delivers them. This depends on
    // processSelectedFiles having created the list.
    arrayListTriPoint.add( triPoint );
  }

}
