/*
 * Reads elevation points from every file with the chosen extension in a folder, builds a
 * rectangular grid from them, optionally smooths it, and computes how many cells drain through
 * each cell. From those counts it can save a hue image and a grey image, then builds a network of
 * flow segments whose drainage meets the minimum cell count. The network paths become polylines
 * that are split at interior low points, turned to run downhill, optionally joined and turned
 * uphill, sorted, and registered in resultInfo, with an optional DXF copy. processDialog must run
 * first, because process01 and process02 read every setting from the dialog it creates, and the
 * licence flag it sets decides how the DXF is written.
 */
package ixdefen.main.dem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DEM（グリッド）から流下方向
 */
public class DEMToFlowingDown1Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;
  // ■メニューテキスト
  private static final String MENU_NAME = "DEM(グリッド)から流下方向";
  
  /** HSVの色相 最小値 */
  private static final double HSV_HUE_MIN = 60.0;
  /** HSVの色相 最大値 */
  private static final double HSV_HUE_MAX = 360.0;
  
  /** ダイアログ  */
  private DEMToFlowingDown1Dialog dialog;
  
  /**
   * コンストラクター
   * @param hasLicense   アプリケーションがライセンス付きの時true
   * @param appMediator  アプリケーション・メディエータ
   */
  public DEMToFlowingDown1Action
    (
      boolean     hasLicense,
      AppMediator appMediator
    )
  {
    // hasLicense and appMediator are not declared in this class, so these assignments set
    // inherited fields.
    super( MENU_NAME, appMediator );    
    this.hasLicense    = hasLicense;     
    this.appMediator     = appMediator; 
  }

  
  /**
   * ダイアログを処理<br>
   * このメソッドは個別アクションクラス個別に作成して下さい
   * @return 正常終了した時true
   */
  public boolean processDialog()
  {
    // The licence is checked again only while the flag is false; once it becomes true it stays
    // true, and the warning reappears on each call while no licence is found.
    if( hasLicense == false ){
      boolean hasLicense2 = AppOpt.isLicenseOK();
      //2.ライセンスを設定
      if( hasLicense2 == true )
        hasLicense = true;
      else{
        hasLicense = false;
        appMediator.showWarningDialog( 
        MENU_NAME, 
        "ライセンスが設定されていないので一部のデータしか保存しません" );
      }
    }
    LandFrame frame = appMediator.getLandFrame();
    // The dialog is created, sized and centred only once; later calls just re-initialize the same
    // instance, so it keeps its size and position.
    if( dialog == null ){    
      dialog = new DEMToFlowingDown1Dialog( MENU_NAME, appMediator );
      dialog.initialize();
      dialog.pack();
      dialog.setLocationToCenter( frame );
    }else
      dialog.initialize();
    dialog.setVisible( true );
    if( dialog.isOK() == false )
      return false;
    else
      return true;
  }
  
  
  /**
   * 主処理
   * @param info        計算の情報
   * @param resultInfo  流下方向のポリラインの登録先
   * @param bounds0     バウンダリオブジェクト
   * @return true 正常に計測を終了
   */
  public boolean process00
    ( 
      CheckInfo info, 
      CheckInfo resultInfo,  
      Rect3d bounds0
    )
  {
    // Always returns true, even when process01 stops early after a warning, so callers cannot
    // detect a failed or cancelled run from this value.
    process01( info, resultInfo, bounds0 );  
    return true;
  }
    
  
  
  
  /**
   * 主処理
   * @param info        計算の情報
   * @param resultInfo  流下方向のポリラインの登録先
   * @param bounds0     バウンダリオブジェクト
   */
  public void process01
  ( 
    CheckInfo info, 
    CheckInfo resultInfo, 
    Rect3d     bounds0
  )
  {
    //(4)  入力フォルダ
    String srcDirPath = dialog.getFolderOpenPoint();
    // Each input check shows a warning and returns before anything is read, so resultInfo and
    // bounds0 stay untouched.
    if( srcDirPath == null || srcDirPath.length() == 0 ){
      appMediator.showWarningDialog( "入力フォルダが指定されていません" );
      return;
    }
    File srcDir = new File( srcDirPath );
    if( srcDir.exists() == false ){
      appMediator.showWarningDialog( 
      "フォルダ[" + srcDirPath + "]がありません" );
      return;
    }
    if( srcDir.isDirectory() == false ){
      appMediator.showWarningDialog( 
      "フォルダ[" + srcDirPath + "]はフォルダではありません" );
      return;
    }
    // listFiles gives null if the path cannot be listed, which this check treats the same as an
    // empty folder.
    File[] srcFiles = srcDir.listFiles();
    if( srcFiles == null || srcFiles.length == 0 ){
      appMediator.showWarningDialog( 
      "フォルダ[" + srcDirPath + "]にファイルがありません" );
      return;
    }


    //(5)  色付きの画像の保存  
    String saveJpg0Path = dialog.getSaveJpg0();
    
    //(6)  グレイの画像の保存  
    String saveJpg1Path = dialog.getSaveJpg1();
    
    //(7)  線セグメントの保存  
    String saveDxf0Path = dialog.getSaveDxf0();

    
    //(a)    色付きの画像ファイル
    File saveJpg0File = null;
    // An empty path counts as not requested; the File stays null and process02 then skips that
    // output.
    if( saveJpg0Path != null && saveJpg0Path.length() > 0 )
      saveJpg0File = new File( saveJpg0Path ); 
    
    //(b)    グレイの画像ファイル
    File saveJpg1File = null;
    if( saveJpg1Path != null && saveJpg1Path.length() > 0 )
      saveJpg1File = new File( saveJpg1Path ); 

    //(c)  線セグメントの保存
    File saveDxf0File = null;
    if( saveDxf0Path != null && saveDxf0Path.length() > 0 ){
      saveDxf0File = new File( saveDxf0Path ); 
    }


    
    //(a)    グリッドの書式
    String tenbouFileExtention = "sim";
    // The format checks run in order, so if several report true the last one wins; if none does,
    // "sim" stays in effect.
    if( dialog.isFormatSim() ==  true )
      tenbouFileExtention = "sim";
    if( dialog.isFormatCsv() ==  true )
      tenbouFileExtention = "csv";
    if( dialog.isFormatTxt() ==  true )
      tenbouFileExtention = "txt";
    if( dialog.isFormatXyz() ==  true )
      tenbouFileExtention = "xyz";
    
    
    //(a) 拡張子を対象ファイルを選択
    List<File> fileList = new ArrayList<File>( srcFiles.length );
    // Only direct entries of the folder are examined; subfolders are not searched.
    for( int ii = 0; ii < srcFiles.length; ii++ ){
      boolean sameExtention = 
        StringUtil.isSameExtension( srcFiles[ii].getName(), tenbouFileExtention );
      if( sameExtention == true )
        fileList.add( srcFiles[ii] );
    }
    if( fileList.isEmpty() == true ){
      appMediator.showWarningDialog( 
      "フォルダ[" + srcDirPath + "]には拡張子" + tenbouFileExtention + "のファイルがありません" );
      return;
    }
    
    //(b) 配列に変更
    Object[] array = fileList.toArray();
    // Copies the list into a typed File array for process02.
    File[] files = new File[array.length];
    System.arraycopy( array, 0, files, 0, array.length );
    
    //(8)  流域のグリッドの数を指定
    int gridCountMin = dialog.getGridCountMin();
    // gridCountMin is only reported here; process02 reads it from the dialog again when building
    // segments.
    landReport.report( Reportable.REPORT, "流域のグリッドの最小数 = " + gridCountMin );

    //------------------------------------------
    // 主処理
    //------------------------------------------
    process02( 
    files, saveJpg0File, saveJpg1File, saveDxf0File, info, resultInfo, bounds0 );
  }
  
  /**
   * 主処理
   * @param files 対象ファイル
   * @param saveJpg0File 色付きjpgファイル
   * @param saveJpg1File グレイjpgファイル
   * @param saveDxf0File 流下方向の線セグメントdxfファイル
   * @param info        計算の情報
   * @param resultInfo  流下方向のポリラインの登録先
   * @param bounds0              バウンダリ      
   */
  private void process02
  ( 
    File[] files, 
    File     saveJpg0File, 
    File     saveJpg1File, 
    File     saveDxf0File, 
    CheckInfo info, 
    CheckInfo resultInfo, 
    Rect3d     bounds0 
  )
  { 
    // measureString0 is an inherited progress label, updated before each long step.
    this.measureString0 = "ポイントファイルをリード";
    
    //(a) 各列のセパレータ情報をとり出す。1～
    int colIdxX   = dialog.getColumnIndexXYX();
    // The column indices are read as shown, but colIdxY is passed in the east-west slot and
    // colIdxX in the north-south slot of the reader.
    int colIdxY   = dialog.getColumnIndexXYY();
    int colIdxZ   = dialog.getColumnIndexXYZ();
    
    //(b) 格子間隔
    double gridSize = dialog.getGridSize();
    
    //2.ファイルを読み込み
    Point3s[] point3ds = 
      TXTReadPointUtil.readPointFile0( 
        files, 
        colIdxY, //コラムインデックス東西 
        colIdxX, //コラムインデックス南北
        colIdxZ, //コラムインデックス標高 
        true,    //フェンスをチェック 
        gridSize,
        dialog.getHeaderRow(),
        this,
        appMediator,
        landReport ); 
    //点キャンセルされた時、nullが返る
    if( point3ds == null )
      return;
    
    //3.バウンダリを拡大
    bounds0.expand( point3ds );
    
    Chk.wrt( 
    "DEMToFlowingDown1Action::process3 point3d.length=" + 
    point3ds.length );
    
    
    //4.グリッドを作成
    RectGridXY gridXY = 
      RectGridXY.createRectGridXY( (Point3d[])point3ds, gridSize );
    if( gridXY == null ){
      Chk.wrt( 
      "DEMToFlowingDown1Action::process3 null rectGridXY" );
      return;
    }else
      Chk.wrt( 
      "DEMToFlowingDown1Action::process3 ok " + point3ds.length );
    // The point count is saved before the array reference is dropped so the points can be
    // reclaimed by the System.gc call; pointN is later the size hint for the network.
    int pointN = point3ds.length;
    point3ds = null;
        
    
    //5.GC
    System.gc();
        
    //6.フィルタリング
    if( dialog.isFiltering3x3() == true )
      gridXY.processFiltering( 3 );
    else if( dialog.isFiltering5x5() == true )
      gridXY.processFiltering( 5 );
    else if( dialog.isFiltering7x7() == true )
      gridXY.processFiltering( 7 );
    
    //7.流下方向を計算
    this.measureString0 = "グリッドから流下方向を計算";
    // Runs before the counter is read and the segments are built, both of which depend on this
    // grid state.
    gridXY.processFlowingDown0( 
      true, 
      true,
      false, 
      0, 
      0, 
      null,
      info, 
      this );  
    
    
    //8.色付き画面出力
    int[][] flowingDownCounter = gridXY.getFlowingDownCounter();
    
    //色相マップ出力
    if( saveJpg0File != null )
      saveJpgHue( gridXY, flowingDownCounter, saveJpg0File );
    
    
    //流下方向マップ出力
    if( saveJpg1File != null )
      saveJpgBlack( gridXY, flowingDownCounter, saveJpg1File );
    
    
    //9.ネットワークを作成
    this.measureString0 = "流下方向のネットワークを作成";
    // The network is given the grid's 2D extent and the original point count.
    Rect2d bounds1 = new Rect2d();
    bounds1.expand( gridXY.getRect2d() );
    NetWork net101 = new NetWork( bounds1, pointN );
    
    //10.セグメントを作成 
    int gridCountMin = dialog.getGridCountMin();
    // A result of zero or less means no flow path reached gridCountMin cells, so a warning is
    // reported and nothing is registered or saved.
    int size = gridXY.processFlowingDownSegment( gridCountMin, net101 );
    Chk.wrt( 
    "DEMToFlowingDown1Action::process3 size=" + size ); 
    
    if( size <= 0 ){
      
      landReport.report( Reportable.WARNING, 
      "ダイアログで指定された流域のグリッドの最小数=" + gridCountMin + 
      "以上の流下はありません" );
      return;
      
    }
    
    //11.ポリライン配列を保存
    NetPath[] netPath = net101.getNetPath();
    // A null path array is logged to the error log only, with no dialog shown.
    if( netPath == null ){
      ErrorLog.println( 
      "DEMToFlowingDown1Action::process3 null netPath" );
      return;
    }
    
    Chk.wrt( 
    "DEMToFlowingDown1Action::process3 netPath.length = " + 
    netPath.length );
    landReport.report( Reportable.REPORT,
    "ダイアログで指定された流域のグリッドの最小数=" + gridCountMin + "に該当するポリライン数=" + netPath.length );
    
    // One polyline is created per network path, in path order.
    Polyline3d[] polyLine3ds = new Polyline3d[netPath.length];
    for( int ii = 0; ii < netPath.length; ii++ )
      polyLine3ds[ii] = netPath[ii].createPolyline3d();
    
    
    //ポリラインを谷で分離
    Polyline3d[] polyLine3ds2 = separateAtValley( polyLine3ds );


    //ポリラインの始点と終点を逆転、流下方向を正方向にする
    for( int ii = 0; ii < polyLine3ds2.length; ii++ ){
      // Makes every piece run downhill: a piece whose first Z is lower than its last is reversed,
      // e.g. ends at 12 and 30 become 30 then 12; equal ends are left as they are.
      if( polyLine3ds2[ii].getFirstZ() < polyLine3ds2[ii].getLastZ() )
        polyLine3ds2[ii].reverse();
    }
    
    //グリッドの流下方向を連結する
    boolean isConnect = dialog.isConnectPolyline();
    if( isConnect == true ){
      // The join relies on the downhill orientation above, because it appends a piece whose last
      // point equals another piece's first point.
      Polyline3d[] polyLine3ds3 = connectPolyline( polyLine3ds2, gridXY );
      polyLine3ds2 = polyLine3ds3;
    }
    
    //逆方向のポリラインの始点と終点を逆転、上流方向にする
    boolean isUpward = dialog.isUpwardPolyline();
    // With the upward option, any piece whose first Z is higher than its last is reversed, so all
    // pieces then run uphill; pieces with equal end heights keep their direction.
    if( isUpward == true ){
      for( int ii = 0; ii < polyLine3ds2.length; ii++ ){
        if( polyLine3ds2[ii].getFirstZ() > polyLine3ds2[ii].getLastZ() )
          polyLine3ds2[ii].reverse();
      }
    }
    
    //ポリラインをソート
    Polyline3d.setSortType( 1 );
    Arrays.sort( polyLine3ds2 );
    
    for( int ii = 0; ii < polyLine3ds2.length; ii++ ){
      
      // A clone is registered so resultInfo holds a different object from the array element later
      // written to DXF; the inherited counter consecutiveConfirm gives each entry the next
      // sequence number.
      Polyline3d polyline3d1 = (Polyline3d)polyLine3ds2[ii].clone();
      Point3d point1   = polyline3d1.getFirstPoint();
      consecutiveConfirm++;
      resultInfo.addInfo( 
        consecutiveConfirm, 
        "流下方向のポリライン 点数=" + polyline3d1.size() + " 長さ=" + Fmt.fmt( polyline3d1.getLength2D(), 1 ), 
        polyline3d1,
        point1,
        polyline3d1 );
    }
    
    
    //12.セグメントファイルを保存
    if( saveDxf0File != null )
      saveDxf( polyLine3ds2, saveDxf0File );
  }

  
  
  /**
   * グリッドを保存（JPG画像 色付き）
   * @param  gridXY    グリッド
   * @param  flowingDownCounter     流下のグリッドの数
   * @param  another3File    別の拡張子を持つファイル
   */
  private void saveJpgHue
    (
      RectGridXY gridXY,
      int[][] flowingDownCounter,
      File    another3File
    )
  {      
    // One pixel per grid cell, numX wide and numY high.
    int numX = gridXY.getNumberX();
    int numY = gridXY.getNumberY();
    
    // ＢＭＰ形式を作成
    BufferedImage bufferedImage6 = 
      new BufferedImage( 
        numX, 
        numY, 
        BufferedImage.TYPE_INT_RGB );
    
    // 画像を作成
    for( int ii = 0; ii < numX; ii++ ){
      for( int jj = 0; jj < numY; jj++ ){
        
        // Rows are flipped so the grid's highest Y index is drawn at the top: with numY = 100,
        // image row 0 reads counter column 99.
        int  count = flowingDownCounter[ii][numY - jj - 1];
        int         rgb = 0;
        
        if( count == 0 ){
          rgb = Color.white.getRGB();  //白
        }else{
          // Hue is floor(sqrt(count)) + 60, capped at 360: count 400 gives 20 + 60 = 80, and count
          // 100000 gives 316 + 60 = 376, which is capped to 360. Cells with count 0 stay white.
          double abs = (int) Math.sqrt( count ) + HSV_HUE_MIN;
          if( abs > HSV_HUE_MAX )
            abs = HSV_HUE_MAX;
          rgb = ColorUtil.hsv2rgbInt( abs, 1, 1 );
            
        }
        bufferedImage6.setRGB( ii, jj, rgb );
        
      }      
    }
    
    // JPGを保存
    ImageUtil.saveImageFile( bufferedImage6, another3File, landReport );
    // The file is reported as saved and the report view is scrolled to its last row; the result of
    // saveImageFile is not checked.
    landReport.reportSave( another3File);
    appMediator.showReportLastRow();
  }
  
  
  /**
   * グリッドを保存（JPG画像 白黒濃淡）
   * @param gridXY    グリッド
   * @param flowingDownCounter     流下のグリッドの数
   * @param another4File    別の拡張子を持つファイル
   */
  private void saveJpgBlack
    ( 
      RectGridXY gridXY, 
      int[][] flowingDownCounter,
      File another4File )
  { 
    // Same grid layout and row flip as saveJpgHue; only the colour mapping differs.
    int numX = gridXY.getNumberX();
    int numY = gridXY.getNumberY();
   
    // ＢＭＰ形式を作成
    BufferedImage bufferedImage6 = 
      new BufferedImage( 
        numX, 
        numY, 
        BufferedImage.TYPE_INT_RGB );
    
    // 画像を作成
    for( int ii = 0; ii < numX; ii++ ){
      for( int jj = 0; jj < numY; jj++ ){
        
        int  count = flowingDownCounter[ii][numY - jj - 1];
        int         rgb = 0;
        
        if( count == 0 ){
          rgb = Color.white.getRGB();  //白
        }else{
          // Grey level is 256 − floor(sqrt(count)), clamped to 0..255, so higher counts are
          // darker: count 1 gives 255, count 10000 gives 156, and counts of 65536 or more give
          // black.
          int vv = 256 - (int) Math.sqrt( count );
          if( vv < 0 )
            vv = 0;
          if( vv > 255 )
            vv = 255;
          rgb = ColorUtil.calcRGB( vv, vv, vv );
        }
        bufferedImage6.setRGB( ii, jj, rgb );        
      }      
    }
    
    //JPGを保存
    ImageUtil.saveImageFile( bufferedImage6, another4File, landReport );
    landReport.reportSave( another4File );
    appMediator.showReportLastRow();
  }
  
  
  /**
   * ネットワークを保存(Dxfファイル)
   * @param  polyLine3ds    Polyline3d配列
   * @param  another5File    別の拡張子を持つファイル
   */
  private void saveDxf
    (
      Polyline3d[] polyLine3ds,
      File          another5File
    )
  {
    //1.範囲
    Rect3d range = new Rect3d();
    range.minX = 0;
    range.maxX = 0;
    range.expand( polyLine3ds, false );
    
    //2.DXFクララスを生成
    DXFData dxf = 
      new DXFData( 
        range,
        another5File.getName(),
        another5File.getAbsolutePath() );
    
    //3.レイヤ名を収集
    String layerName = "0";
    // Layer "0" is added first, then one layer per polyline, all with colour 7; the loop below
    // puts each polyline on its own layer under the same name.
    dxf.addLayer( layerName, 7, 0 ); //色=白
    for( int ii = 0; ii < polyLine3ds.length; ii++ ){
      layerName = getLayerName( ii );
      dxf.addLayer( layerName, 7, 0 );
    }
    
    //8.エンティティを出力
    for( int ii = 0; ii < polyLine3ds.length; ii++ ){
      layerName = getLayerName( ii );
      dxf.addPolyline( polyLine3ds[ii], layerName );
    }
    
    ArrayList[][] entityLand = null;
    boolean flag0;
    
    // flag0 is true only without a licence; processDialog warns in that case that only part of the
    // data will be saved.
    if( hasLicense == true )
      flag0 = false;
    else
      flag0 = true;
    boolean isOK = 
      dxf.writeToFile( 
        dxf.getFullName(), entityLand, flag0, landReport );
    
    //エンティティを出力できた時、ファイル出力
    if( isOK == true ){
      
      // The save and the polyline count are reported only when writeToFile returns true.
      landReport.reportSave( 
        another5File, 
        "ポリライン数" + "=" + polyLine3ds.length );
      
    }  
        
  }
  
  
  /**
   * レイヤ名を作成
   * @param  index   インデックス番号
   * @return レイヤ名
   */
  private String getLayerName( int index )
  {
    // The name is built from index + 1 with width 5, so polyline 0 gets a layer built from 1.
    return Fmt.fmtZero( index + 1, 5 );
  }
  
  
  /**
   * 流下方向のポリラインを連結
   * @param polyLine3ds  Polyline3d配列
   * @param gridXY       グリッド
   * @return 連結後のポリライン配列
   */
  private Polyline3d[] connectPolyline
    (
      Polyline3d[] polyLine3ds,
      RectGridXY     gridXY
    )
  {

    // Zero or one polyline has nothing to join, so the same array is returned.
    if( polyLine3ds.length <= 1 )
      return polyLine3ds;

    //(1) 流下回数を取得
    int[][] flowingDownCounter = gridXY.getFlowingDownCounter();
      
    //(2) データセットを作成
    DataSet[] dataSets = new DataSet[polyLine3ds.length];
    for( int ii = 0; ii < polyLine3ds.length; ii++ ){
      int coordN = polyLine3ds[ii].size();
      // A single polyline with fewer than two points stops the whole join and returns the input
      // array unchanged.
      if( coordN < 2 ){
        ErrorLog.println( 
        "DEMToFlowingDown1Action::connectPolyline coordN=" + coordN );
      return polyLine3ds;
      }
      //ポリラインの2番目の座標を抽出
      double[] x0 = polyLine3ds[ii].getX();
      double[] y0 = polyLine3ds[ii].getY();
      // The drainage count is taken at the cell of the second vertex; its coordinates must fall
      // inside the grid, or the counter lookup fails.
      int i2 = gridXY.getIndexX( x0[1] );
      int j2 = gridXY.getIndexY( y0[1] );
      dataSets[ii] = 
        new DataSet( 
          (Polyline3d)polyLine3ds[ii].clone(), 
          flowingDownCounter[i2][j2] );
    }
    
    //(3) 流下回数準に降順にソート
    Arrays.sort( dataSets );
    
    for( int ii = 0; ii < dataSets.length - 1; ii++ ){
      
      // Sets already merged into another polyline are skipped.
      if( dataSets[ii].isAlive == false )
      continue;
        
        //---------------------------------
        //(1)先を検索
        //---------------------------------
        
        int coordN = dataSets[ii].polyline3d.size();
        double[] x1 = dataSets[ii].polyline3d.getX();
        double[] y1 = dataSets[ii].polyline3d.getY();
        double[] z1 = dataSets[ii].polyline3d.getZ();
        
        //始点と終端点が一致するポリラインを検索
        int jj0 = -1;
        int flowingDownCount = -1;
        // Only later, still-alive sets are searched, for one whose last point exactly equals (==)
        // this polyline's first point. Among several matches the highest count wins, and because
        // the test is strict the earliest match wins a tie.
        for( int jj = ii + 1; jj < dataSets.length; jj++ ){
          if( dataSets[jj].isAlive == false )
          continue;
          int coordN2 = dataSets[jj].polyline3d.size();
          double[] x2 = dataSets[jj].polyline3d.getX();
          double[] y2 = dataSets[jj].polyline3d.getY();
          if( x1[0] == x2[coordN2 - 1] && 
            y1[0] == y2[coordN2 - 1] ){
            if( dataSets[jj].flowingDownCount > flowingDownCount ){
              jj0 = jj;
              flowingDownCount = dataSets[jj].flowingDownCount;
            }
          }
        }
        
        //追加ポリラインが存在する時、
        if( jj0 != -1 ){
          
          // The merged polyline holds the upstream points followed by this polyline's points from
          // index 1, so the shared junction appears once: 3 and 4 points give 3 + 4 − 1 = 6.
          int coordN2 = dataSets[jj0].polyline3d.size();
          double[] x2 = dataSets[jj0].polyline3d.getX();
          double[] y2 = dataSets[jj0].polyline3d.getY();
          double[] z2 = dataSets[jj0].polyline3d.getZ();
          
          //新しいポリラインを作成
          Polyline3d polyLine3d3 = 
            new Polyline3d( coordN + coordN2 - 1 );
          
          //追加ポリラインを登録
          for( int kk = 0; kk < coordN2; kk++ )
            polyLine3d3.add( x2[kk], y2[kk], z2[kk] );
          
          //現在のポリラインを登録
          for( int kk = 1; kk < coordN; kk++ )
            polyLine3d3.add( x1[kk], y1[kk], z1[kk] );
          
          //データセットを更新
          dataSets[ii].polyline3d = polyLine3d3;
          dataSets[jj0].isAlive = false;

          // Stepping ii back makes the loop revisit the same set with its longer polyline, so the
          // chain keeps growing upstream until no further match is found.
          ii--; //再処理

        }  
        
    }
    
    //生きているポリラインの数をカウント
    int count = 0;
    // Two passes are made: the first counts surviving sets and the second fills the array, in
    // descending-count order rather than input order.
    for( int kk = 0; kk < dataSets.length; kk++ ){
      if( dataSets[kk].isAlive == false )
      continue;
      else
        count++;
    }
    
    //新しい配列を作成    
    Polyline3d[] polyLine3ds2 = new Polyline3d[count];
    
    //新しい配列を作成
    count = 0;
    for( int kk = 0; kk < dataSets.length; kk++ ){
      if( dataSets[kk].isAlive == false )
      continue;
      polyLine3ds2[count] = dataSets[kk].polyline3d;
      count++;
    }
    
    return polyLine3ds2;
  }
  
  
  /**
   * 2次元グリッドのポリライン配列を谷で分離
   * @param  polyLine3ds  Polyline3d配列
   * @return 分離後のポリライン配列
   */
  private Polyline3d[] separateAtValley( Polyline3d[] polyLine3ds )
  {
    // The grid spacing doubles as the height tolerance when comparing end heights with the lowest
    // point.
    double tolerance = dialog.getGridSize();
    
    ArrayList polyLineList = new ArrayList( polyLine3ds.length * 2 );
    
    for( int ii = 0; ii < polyLine3ds.length; ii++ ){
      
      int coordN = polyLine3ds[ii].size();
      // Polylines with fewer than five points are kept whole, as clones.
      if( coordN < 5 ){  //点数が5未満の時
        polyLineList.add( polyLine3ds[ii].clone() );
          continue;
      }
        
        
        double[] x3 = polyLine3ds[ii].getX();
        double[] y3 = polyLine3ds[ii].getY();
        double[] z3 = polyLine3ds[ii].getZ();
        
        
        //最小値の座標を取得
        int iMin = -1;
        double min = Double.POSITIVE_INFINITY;
        // The strict comparison keeps the first vertex when several share the lowest height.
        for( int jj = 0; jj < coordN; jj++ ){
          if( z3[jj] < min ){
            min = z3[jj];
            iMin = jj;
          }
        }
        
        //---------------------------------
        //(1)終端点が最小値の時
        //---------------------------------
        if( iMin == 0 || iMin == coordN - 1 ){ 
          polyLineList.add( polyLine3ds[ii].clone() );
          continue;
        }else if( iMin == 1 || iMin == coordN - 2 ){
          polyLineList.add( polyLine3ds[ii].clone() );
          continue;
        }
        
        //---------------------------------
        //(2)終端点の標高が最小値にほとんど等しい時
        //---------------------------------
        if( min + tolerance > z3[0] || 
          min + tolerance > z3[coordN - 1] ){   
          polyLineList.add( polyLine3ds[ii].clone() );
          continue;
        }
        
        Chk.wrt( 
        "DEMToFlowingDown1Action::separateAtValley ii=" + ii + " minJ=" + iMin + " coordN=" + coordN );
        
        // The two pieces share the lowest vertex: with coordN = 9 and iMin = 4, the first takes
        // vertices 0..4 and the second 4..8, five points each.
        Polyline3d polyLine3ds2 = new Polyline3d( iMin + 1 );
        Polyline3d polyLine3ds3 = new Polyline3d( coordN - iMin );
        
        for( int kk = 0; kk <= iMin; kk++ )
          polyLine3ds2.add( x3[kk], y3[kk], z3[kk] );
        
        for( int kk = iMin; kk < coordN; kk++ )
          polyLine3ds3.add( x3[kk], y3[kk], z3[kk] );
                  
        polyLineList.add( polyLine3ds2 );
        polyLineList.add( polyLine3ds3 );
        
    }
    
    // The result holds clones of kept polylines and new pieces for split ones, so its length is
    // between the input length and twice that.
    Object[] array = polyLineList.toArray();
    Polyline3d[] polyLine3ds4 = new Polyline3d[array.length];
    System.arraycopy( array, 0, polyLine3ds4, 0, array.length );
    
    return polyLine3ds4;
           
  }
  
  
  /**
   * ポリラインと流下回数の組
   */
  private class DataSet implements Comparable
  {
    /**
     * isAlive becomes false once this set's polyline has been appended into another set's
     * polyline, and the set is then dropped from the result.
     */
    Polyline3d polyline3d;
    int               flowingDownCount;
    boolean                 isAlive = true;
    
    /**
     * コンストラクタ
     *
     */
    DataSet( Polyline3d polyline3d, int flowingDownCount )
    {
      this.polyline3d = polyline3d;
      this.flowingDownCount = flowingDownCount;
    }
    
    /**
     * 要素を比較
     * @param obj  Object
     * @return int
     */
    public int compareTo( Object obj )
    {
      // Reversing the subtraction (other minus this) gives a descending sort by count.
      return ((DataSet)obj).flowingDownCount - flowingDownCount;
    }
  }
  
}
