/*
 * Converts TIN text files into shapefiles, using folders chosen in a dialog, and does the work on
 * a background thread. actionPerformed validates the folders and calls spawn. The new thread runs
 * process0, which handles the cursor, status messages and errors, and process0 runs process1 to
 * walk the input folder. For each TIN file, process2 reads it once into a TriPointTile and passes
 * it to up to three writers: one polygon per triangle, one small slope-direction arrow polygon per
 * triangle, and a polyline layer of deduplicated triangle edges. The two polygon writers add a
 * DataSet per saved file to separate lists, which printReport turns into folder, file and count
 * tables at the end.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * TIN->シェープファイル変換アクション
 *
 *
 */
public class TINTxt2Shp0Action extends MeasurableAction
{
  /** メニュー名 */
  private static final String MENU_NAME = "TIN" +
        "\u304b\u3089\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u306b\u5909\u63db";

  /** タイルあたりの線分数 */
  private static final int SEGMENT_PER_TILE = 30;

  /** フィールド FID 名 */
  private static final String FIELD_NAME_FID = "FID";

  /** フィールド Shape 名 */
  private static final String FIELD_NAME_SHAPE = "Shape";

  /** フィールド ファイル名 名 */
  private static final String FIELD_NAME_FILE_NAME = "FileName";

  /** フィールド 角度 名 */
  private static final String FIELD_NAME_ANGLE = "Angle";

  /** フィールド 角度タイプ 名 */
  private static final String FIELD_NAME_ANGLE_TYPE = "AngleType";

  /** フィールド 標高 名 */
  private static final String FIELD_NAME_ELEV = "Elev";

  /** フィールド ID 名 */
  private static final String FIELD_NAME_ID = "ID";

  /** フィールドファイル名の長さ */
  private static final int FIELD_LENGTH_FILE_NAME = 20;

  /** フィールド処理の小数点以下桁数 */
  private static final int DECIMAL_POINT = 2;

  /** 三角形の微小サイズ(単位=m)。勾配方向ポリゴンを作るときに用いる */
  private static final double TRIANGLE_HEIGHT = 1.0;

  /**
   * IDフィールドを追加するか否か true=追加する
   */
  private static final boolean APPEND_ID = false;

  /** Dialog */
  private TINTxt2Shp0Dialog tinTxt2Shp0Dialog;

  /** このインスタンスをコントロールするMediator */
  private AppMediator appMediator;

  /**
   * コンストラクタ
   * @param appMediator_ AppMediator
   */
  public TINTxt2Shp0Action(AppMediator appMediator_)
  {
    // The "..." is added only to the menu label, so MENU_NAME stays bare for the dialog title,
    // status messages and report lines.
    super( MENU_NAME + "..." );
    appMediator = appMediator_;
  }

  /**
   * アクション処理
   *
   * @param e ActionEvent
   */
  public void actionPerformed( ActionEvent e )
  {
    // Resets the inherited progress and cancel state before a new run; process0 and process1 set
    // these fields again as the run proceeds.
    super.measureInitialize();

    LandFrame landFrame = appMediator.getLandFrame();

    // ダイアログの初期化
    if( tinTxt2Shp0Dialog == null )
    {
      // The dialog is built, packed and centred only on first use; later runs reuse the same
      // instance and only call initialize, so its size and position are not recomputed.
      tinTxt2Shp0Dialog =
          new TINTxt2Shp0Dialog( MENU_NAME, appMediator );
      tinTxt2Shp0Dialog.initialize();
      tinTxt2Shp0Dialog.pack();
      tinTxt2Shp0Dialog.setLocationToCenter( landFrame );
    }
    else
    {
      tinTxt2Shp0Dialog.initialize();
    }

    // ダイアログ表示
    tinTxt2Shp0Dialog.show();

    // 入力チェック
    if( !tinTxt2Shp0Dialog.isOK() )
    {
      // isOK is read as soon as show returns; a dialog that is not confirmed ends the action
      // before any thread is started.
      return;
    }

    // 入力ファイル取得
    String openTxt = tinTxt2Shp0Dialog.getOpenTxt();
    // The input must be a non-empty path that names an existing directory with at least one entry;
    // each failed check shows its own warning and returns before any work starts.
    if( openTxt == null || openTxt.length() == 0 )
    {
      appMediator.showWarningDialog(
          "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093" );
      return;
    }
    File inputFolder = new File( openTxt );
    if( !inputFolder.exists() )
    {
      appMediator.showWarningDialog(
          "\u30d5\u30a9\u30eb\u30c0[" + openTxt +
          "]\u304c\u3042\u308a\u307e\u305b\u3093" );
      return;
    }
    if( !inputFolder.isDirectory() )
    {
      appMediator.showWarningDialog(
          "\u30d5\u30a9\u30eb\u30c0[" + openTxt +
          "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093" );
      return;
    }

    // サブフォルダのチェック
    File[] fileArray = inputFolder.listFiles();
    // listFiles returns null when the path cannot be listed, so null and an empty array are
    // treated the same way.
    if( fileArray == null || fileArray.length == 0 )
    {
      appMediator.showWarningDialog(
          "\u30d5\u30a9\u30eb\u30c0[" + openTxt +
          "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093" );
      return;
    }

    // ポリゴン作成 判断
    String polygon0 = tinTxt2Shp0Dialog.getSaveShpPolygon0();
    // Each output folder is optional: a null or empty path turns that output off, but a given path
    // must already exist and be a directory. The same two checks repeat below for polygon1 and
    // polyline.
    if( polygon0 != null && polygon0.length() > 0 )
    {
      File folder = new File( polygon0 );
      if( !folder.exists() )
      {
        appMediator.showWarningDialog(
            "\u30d5\u30a9\u30eb\u30c0[" + polygon0 +
            "]\u304c\u3042\u308a\u307e\u305b\u3093" );
        return;
      }
      if( !folder.isDirectory() )
      {
        appMediator.showWarningDialog(
            "\u30d5\u30a9\u30eb\u30c0[" + polygon0 +
            "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093" );
        return;
      }
    }
    String polygon1 = tinTxt2Shp0Dialog.getSaveShpPolygon1();
    if( polygon1 != null && polygon1.length() > 0 )
    {
      File folder = new File( polygon1 );
      if( !folder.exists() )
      {
        appMediator.showWarningDialog(
            "\u30d5\u30a9\u30eb\u30c0[" + polygon1 +
            "]\u304c\u3042\u308a\u307e\u305b\u3093" );
        return;
      }
      if( !folder.isDirectory() )
      {
        appMediator.showWarningDialog(
            "\u30d5\u30a9\u30eb\u30c0[" + polygon1 +
            "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093" );
        return;
      }
    }

    // ポリライン 作成 判断
    String polyline = tinTxt2Shp0Dialog.getSaveShpPolyline();
    if( polyline != null && polyline.length() > 0 )
    {
      File folder = new File( polyline );
      if( !folder.exists() )
      {
        appMediator.showWarningDialog(
            "\u30d5\u30a9\u30eb\u30c0[" + polyline +
            "]\u304c\u3042\u308a\u307e\u305b\u3093" );
        return;
      }
      if( !folder.isDirectory() )
      {
        appMediator.showWarningDialog(
            "\u30d5\u30a9\u30eb\u30c0[" + polyline +
            "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093" );
        return;
      }
    }

    // ここまできたら 必要な引数は揃っているはず

    // 位置情報パネル 表示
    appMediator.popReportPanel();

    // スレッド生成
    spawn();
  }

  /**
   * 別スレッドを生成
   */
  private void spawn()
  {
    // The conversion runs on a new plain Thread, so the calling thread returns at once; process1
    // reads the same dialog values again from that thread.
    Runnable r = new Runnable()
    {
      public void run()
      {
        process0();
      }
    };

    // スレッド生成
    new Thread( r ).start();
  }

  /**
   * 実際の処理を開始(別スレッドから実行)
   */
  private void process0()
  {
    // 計測開始
    Performance p = new Performance();

    // 位置情報パネルに出力
    LandReport report = appMediator.getLandReport();
    // Logs a separator with the starting memory figures; the matching end figures are written in
    // finally with getMemoryInformation(true).
    report.report( Reportable.SEPARATOR,
        p.getMemoryInformation( false ) );

    LandStatusBar sb = appMediator.getLandStatusBar();
    sb.message( MENU_NAME +
        "\u958b\u59cb..." );

    // 実処理
    LandFrame landFrame = appMediator.getLandFrame();
    // The wait cursor is set from the worker thread and restored in finally, so it comes back even
    // after an error.
    Cursor originalCursor = landFrame.getCursor();
    landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    try
    {
      // 監視スレッドの生成
      MonitorMulti needMonitorThread =
          new MonitorMulti( this, MENU_NAME );
      // The monitor receives this action and is started before process1, so it runs alongside the
      // conversion.
      needMonitorThread.spawn( appMediator.getLandFrame() );

      process1( needMonitorThread );
    }
    catch( OutOfMemoryError e )
    {
      // Memory exhaustion is handled separately: a gc request, a report warning and a dialog. The
      // return here, and the one in the Exception branch, does not skip finally, so the cursor,
      // timing report, end messages and done flag are handled on every path.
      System.gc();
      String s1 = "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f";
      report.report( Reportable.WARNING, s1 );
      report.report( Reportable.SEPARATOR, null );
      appMediator.showWarningDialog( s1 );
      return;
    }
    catch( Exception e )
    {
      // Other exceptions only print a stack trace; the report and status bar still show the normal
      // end lines from finally.
      e.printStackTrace();
      return;
    }
    finally
    {
      landFrame.setCursor( originalCursor );

      // 計測
      p.report( report );

      // 位置情報パネルに出力
      report.report( Reportable.REPORT,
          MENU_NAME +
          "\u7d42\u4e86" );
      report.report( Reportable.SEPARATOR,
          p.getMemoryInformation( true ) );

      // The status message and the report's last row are shown before measureProcessDone is set
      // below, which marks the inherited run state as finished.
      sb.message( MENU_NAME +
          "\u7d42\u4e86" );

      // ユーザに見せる
      appMediator.showReportLastRow();

      // 実行の終了を通知
      measureProcessDone = true;
    }
  }

  /**
   * 実際の処理を開始(別スレッドから実行)
   * @param needMonitorThread MonitorMulti
   */
  private void process1( MonitorMulti needMonitorThread )
  {
    // 計測開始
    Performance p = new Performance();

    // 位置情報パネル
    LandReport report = appMediator.getLandReport();

    // 形状チェック関連
    CheckInfo checkInfoChecked = new CheckInfo( 1000 );
    CheckInfo checkInfoConfirm = new CheckInfo( 1000 );

    // 入力ファイル取得
    String openTxt = tinTxt2Shp0Dialog.getOpenTxt();
    // The folder is listed again on this thread rather than reusing the array from
    // actionPerformed, so entries added or removed in the meantime are seen here.
    File inputFolder = new File( openTxt );
    File[] fileArray = inputFolder.listFiles();

    // ポリゴン作成フォルダ
    String polygon0 = tinTxt2Shp0Dialog.getSaveShpPolygon0();
    // A null output folder here switches that kind of output off all the way down through
    // process2.
    File polygonFolder0 = null;
    if( polygon0 != null && polygon0.length() > 0 )
    {
      polygonFolder0 = new File( polygon0 );
    }
    String polygon1 = tinTxt2Shp0Dialog.getSaveShpPolygon1();
    File polygonFolder1 = null;
    if( polygon1 != null && polygon1.length() > 0 )
    {
      polygonFolder1 = new File( polygon1 );
    }

    // ポリライン作成フォルダ
    String polyline = tinTxt2Shp0Dialog.getSaveShpPolyline();
    File polylineFolder = null;
    if( polyline != null && polyline.length() > 0 )
    {
      polylineFolder = new File( polyline );
    }

    // データリスト
    ArrayList list0 = new ArrayList( 10000 );
    // list0 collects DataSets for triangle polygons and list1 for slope-direction polygons. Both
    // fill across every file so that printReport can tabulate the whole run; 10000 is only the
    // starting capacity.
    ArrayList list1 = new ArrayList( 10000 );

    // 処理開始
    measureCountAll = fileArray.length;
    // Progress counts top-level entries, not files, so a subfolder holding many TIN files advances
    // measureCountCurrent, a zero-based index, by only one.
    for( int i = 0; i < fileArray.length; i++ )
    {
      measureCountCurrent = i;

      // ステータスバーに出力
      measureString0 = fileArray[ i ].getName();

      // Only one level of subfolders is searched: inside a subfolder only plain files are
      // processed, and deeper folders are ignored.
      if( fileArray[ i ].isDirectory() )
      {
        // サブフォルダのチェック
        File[] fileArray2 = fileArray[ i ].listFiles();
        if( fileArray2 == null || fileArray2.length == 0 )
        {
          continue;
        }

        // フォルダ取得
        String folderName = fileArray[ i ].getName();
        // Each subfolder is mirrored by a folder of the same name under every enabled output
        // folder, created if missing. For example, files in input subfolder A with polygon output
        // folder out are written into out/A.
        File polygonFolder0_ = null;
        if( polygonFolder0 != null )
        {
          polygonFolder0_ = new File( polygonFolder0, folderName );
        }
        File polygonFolder1_ = null;
        if( polygonFolder1 != null )
        {
          polygonFolder1_ = new File( polygonFolder1, folderName );
        }
        File polylineFolder_ = null;
        if( polylineFolder != null )
        {
          polylineFolder_ = new File( polylineFolder, folderName );
        }
        if( polygonFolder0_ != null && !polygonFolder0_.exists() )
        {
          polygonFolder0_.mkdir();
        }
        if( polygonFolder1_ != null && !polygonFolder1_.exists() )
        {
          polygonFolder1_.mkdir();
        }
        if( polylineFolder_ != null && !polylineFolder_.exists() )
        {
          polylineFolder_.mkdir();
        }

        // 処理開始
        for( int j = 0; j < fileArray2.length; j++ )
        {
          // ファイルのチェック
          if( fileArray2[ j ].isFile() &&
              ( StringUtil.isSameExtension( fileArray2[ j ].getName(), "txt" ) ||
               StringUtil.isSameExtension( fileArray2[ j ].getName(), "tin" ) ) )
          {
            // TINファイル
            String txt1 = "\u66f4\u65b0\u5c65\u6b74.txt";
            // A TIN file is a plain file ending in txt or tin. These three fixed names are
            // compared exactly and case-sensitively with compareTo, and matching files are
            // reported and skipped instead of parsed.
            String txt2 = "list.txt";
            String txt3 = "tin-list.txt";

            // TINファイルのフィルタリング
            if( fileArray2[ j ].getName().compareTo( txt1 ) == 0 ||
                fileArray2[ j ].getName().compareTo( txt2 ) == 0 ||
                fileArray2[ j ].getName().compareTo( txt3 ) == 0 )
            {
              report.report( Reportable.REPORT,
                  fileArray2[ j ].getAbsolutePath() + " " +
                  "\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3059" );
              continue;
            }

            // 一連の処理を行なう
            process2(
                fileArray2[ j ], polygonFolder0_,
                polygonFolder1_, polylineFolder_,
                list0, list1 );

            // 位置情報パネル
            appMediator.showReportLastRow();
          }
        }
      }
      else if( fileArray[ i ].isFile() &&
              ( StringUtil.isSameExtension( fileArray[ i ].getName(), "txt" ) ||
               StringUtil.isSameExtension( fileArray[ i ].getName(), "tin" ) ) )
      {
        // TINファイル
        process2(
            fileArray[ i ], polygonFolder0,
            polygonFolder1, polylineFolder,
            list0, list1 );
      }

      // キャンセルのチェック
      if( measureCanceled )
      {
        // Cancellation is checked only after each top-level entry, so a subfolder already under
        // way is finished before the loop stops; the reports below still run with whatever was
        // collected.
        break;
      }
    }

    // レポート出力
    printReport( list0, true );
    // true prints the triangle-polygon table and false prints the slope-direction table; an empty
    // list prints nothing.
    printReport( list1, false );

    // キャンセル時の処理
    if( measureCanceled )
    {
      String s1 = "\u51e6\u7406\u304c\u9014\u4e2d\u3067\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f";
      report.report( Reportable.REPORT, s1 );
    }

    // レポート出力
    appMediator.setCheckInfoChecked( checkInfoChecked, MENU_NAME );
    appMediator.setCheckInfoConfirm( checkInfoConfirm );

    // The checked-coordinate panel pops up only when checkInfoChecked holds entries.
    if( checkInfoChecked.size() > 0 )
    {
      appMediator.popCoordListPanelChecked();
    }

    // 計測終了
    p.report( report );
  }

  /**
   * 実際の処理を開始
   * @param file_ File
   * @param polygonFolder0_ File
   * @param polygonFolder1_ File
   * @param polylineFolder_ File
   * @param list0 ArrayList
   * @param list1 ArrayList
   */
  private void process2(
      File file_,
      File polygonFolder0_, File polygonFolder1_,
      File polylineFolder_, ArrayList list0, ArrayList list1 )
  {
    // ファイル読み取り
    TriPointTile triPointTile = readTinTxt( file_ );
    // An unreadable or empty file is skipped with only a Chk trace, so one bad file does not stop
    // the batch. The size check guards a tile that is built but holds no triangles.
    if( triPointTile == null )
    {
      Chk.wrt( "TINTxt2Shp0Action::process2 null triPointTile" );
      return;
    }
    if( triPointTile.size() == 0 )
    {
      Chk.wrt( "TINTxt2Shp0Action::process2 zero triPointTile.size()" );
      return;
    }

    // ポリゴン作成
    if( polygonFolder0_ != null )
    {
      // The tile is read once and shared by every enabled output: true writes triangle polygons
      // that feed list0, and false writes slope arrows that feed list1.
      process3Polygon0(
          true, triPointTile, file_,
          polygonFolder0_, list0 );
    }
    if( polygonFolder1_ != null )
    {
      process3Polygon0(
          false, triPointTile, file_,
          polygonFolder1_, list1 );
    }

    // ポリライン作成
    if( polylineFolder_ != null )
    {
      process3Polyline0(
          triPointTile, file_,
          polylineFolder_ );
    }
  }

  /**
   * ポリライン作成
   * @param triPointTile TriPointTile
   * @param file_ File
   * @param polylineFolder_ File
   */
  private void process3Polyline0(
      TriPointTile triPointTile, File file_,
      File polylineFolder_ )
  {
    TriPoint[] triPointArray =
        triPointTile.getTriPointArray();
    if( triPointArray == null || triPointArray.length == 0 )
    {
      return;
    }

    // 形状タイルの作成
    Rect3d boundBase = triPointTile.getRect3d();
    // The segment index spans the tile's XY bounds only; z is dropped for lookup, but each stored
    // segment keeps both end heights.
    Rect2d bound = new Rect2d(
        boundBase.minX, boundBase.minY,
        boundBase.maxX, boundBase.maxY );
    // Passes three halves of the triangle count, so 1000 triangles give 1500, which matches three
    // edges per triangle when each shared edge is counted once. SEGMENT_PER_TILE is 30.
    CheckSegmentTile checkSegmentTile =
        new CheckSegmentTile(
            bound,
            triPointArray.length * 3 / 2,
            SEGMENT_PER_TILE );

    // 線分リスト作成
    for( int i = 0; i < triPointArray.length; i++ )
    {
      // Each triangle supplies edges a0-a1, a1-a2 and a2-a0. An edge is added only when the index
      // has no matching XY segment yet, so an edge shared by two neighbouring triangles is stored
      // once.
      Point3d a0 = triPointArray[ i ].apex0;
      Point3d a1 = triPointArray[ i ].apex1;
      Point3d a2 = triPointArray[ i ].apex2;

      Object userData = null;

      // 共通線分チェック
      if( !checkSegmentTile.hasSameSegment(
          a0.x, a0.y, a1.x, a1.y, false ) )
      {
        checkSegmentTile.addSegment(
            a0.x, a0.y, a0.z, a1.x, a1.y, a1.z, userData );
      }
      if( !checkSegmentTile.hasSameSegment(
          a1.x, a1.y, a2.x, a2.y, false ) )
      {
        checkSegmentTile.addSegment(
            a1.x, a1.y, a1.z, a2.x, a2.y, a2.z, userData );
      }
      if( !checkSegmentTile.hasSameSegment(
          a2.x, a2.y, a0.x, a0.y, false ) )
      {
        checkSegmentTile.addSegment(
            a2.x, a2.y, a2.z, a0.x, a0.y, a0.z, userData );
      }
    }
    Segment3p[] segment3pArray =
        checkSegmentTile.referAllSegment3p();
    // An empty result is logged through ErrorLog and no polyline file is written.
    if( segment3pArray == null || segment3pArray.length == 0 )
    {
      ErrorLog.println( "TINTxt2Shp0Action::process3Polyline0 null segment3p" );
      return;
    }

    // ポリライン作成
    File polylineFile = new File( polylineFolder_,
        StringUtil.getBodyName( file_.getName() ) + ".shp" );
    // The output takes the input file's body name with a .shp extension, placed in the polyline
    // folder passed in, which may be a mirrored subfolder.
    process3Polyline1(
        segment3pArray, polylineFile );
  }

  /**
   * ポリライン作成
   * @param segment3pArray Segment3p[]
   * @param polylineFile File
   */
  private void process3Polyline1(
      Segment3p[] segment3pArray, File polylineFile )
  {
    // 位置情報パネル
    LandReport report = appMediator.getLandReport();

    // フィールド作成
    String[] fieldNameArray = new String[ 1 ];
    char[] fieldTypeArray = new char[ 1 ];
    int[] fieldLengthArray = new int[ 1 ];
    int[] fieldDecimalArray = new int[ 1 ];
    // The layer has a single numeric Elev attribute, 10 wide with DECIMAL_POINT (2) decimals,
    // which records address by index 0.
    int elevIndex = 0;
    fieldNameArray[ 0 ] = FIELD_NAME_ELEV;
    fieldTypeArray[ 0 ] = 'N';
    fieldLengthArray[ 0 ] = 10;
    fieldDecimalArray[ 0 ] = DECIMAL_POINT;

    // SHPData作成
    SHPData shpData = new SHPData(
        3,
        polylineFile.getName(),
        polylineFile.getAbsolutePath(),
        fieldNameArray,
        fieldTypeArray,
        fieldLengthArray,
        fieldDecimalArray,
        null,
        null,
        report );
    // Shape type 3 is the shapefile PolyLine code.
    shpData.setEditable();

    // ポリライン作成
    for( int i = 0; i < segment3pArray.length; i++ )
    {
      Point3d p0 = segment3pArray[ i ].getInit();
      Point3d p1 = segment3pArray[ i ].getTerm();

      // Elev is the mean of the two endpoint heights; for example, z values 10.0 and 11.5 give
      // 10.75.
      String elevText = Fmt.fmt( ( p0.z + p1.z ) / 2.0, DECIMAL_POINT );

      SHPRecord record = shpData.createNewRecord();

      record.setAttributeString( elevIndex, elevText );

      // Each segment becomes its own record holding a two-point 3D polyline, so the record count
      // equals the segment count.
      Polyline3d polyline = new Polyline3d( 2 );
      polyline.add( p0.x, p0.y, p0.z );
      polyline.add( p1.x, p1.y, p1.z );

      SHPPolyline polylineSHP = new SHPPolyline(
          polyline, true, false, record );
      record.addElement( polylineSHP );

      shpData.addRecord( record );
    }

    // 保存
    SHPWriteUtil.writeShpPoly(
        shpData.getFullName(), shpData,
        0, -1, false, report, false );

    // Unlike the polygon writer, the file is saved without a further check, because segment3pArray
    // was already known to be non-empty.
    String info = "\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f " +
        "\u30ec\u30b3\u30fc\u30c9\u6570=";
    report.report( Reportable.REPORT,
        shpData.getFullName() + info + shpData.getRecordSize() );
  }

  /**
   * ポリゴン　作成
   * @param mode_ boolean 三角ポリゴン=true 勾配方向=false
   * @param triPointTile TriPointTile
   * @param file_ File
   * @param polygonFolder_ File
   * @param list ArrayList
   */
  private void process3Polygon0(
      boolean mode_, TriPointTile triPointTile, File file_,
      File polygonFolder_, ArrayList list )
  {
    // 位置情報パネル
    LandReport report = appMediator.getLandReport();

    // TriPointArray取得
    TriPoint[] triPointArray =
        triPointTile.getTriPointArray();
    if( triPointArray == null || triPointArray.length == 0 )
    {
      return;
    }

    // 保存ファイル作成
    String polygonFileBody =
        StringUtil.getBodyName( file_.getName() );
    // The output name is the input's body name plus .shp; the same body name is also stored as
    // FileName on every record, in a field declared 20 characters wide.
    File polygonFile = new File( polygonFolder_,
        polygonFileBody + ".shp" );

    // フィールド作成
    String[] fieldNameArray = new String[ 6 ];
    char[] fieldTypeArray = new char[ 6 ];
    int[] fieldLengthArray = new int[ 6 ];
    int[] fieldDecimalArray = new int[ 6 ];
    int index = 0;
    // Six attributes are declared in the order FID, Shape, FileName, Angle, AngleType, Elev;
    // process3Polygon1 sets them by name.
    fieldNameArray[ index ] = FIELD_NAME_FID;
    fieldTypeArray[ index ] = 'N';
    fieldLengthArray[ index ] = 7;
    fieldDecimalArray[ index ] = 0;
    index++;
    fieldNameArray[ index ] = FIELD_NAME_SHAPE;
    fieldTypeArray[ index ] = 'C';
    fieldLengthArray[ index ] = 7;
    fieldDecimalArray[ index ] = 0;
    index++;
    fieldNameArray[ index ] = FIELD_NAME_FILE_NAME;
    fieldTypeArray[ index ] = 'C';
    fieldLengthArray[ index ] = FIELD_LENGTH_FILE_NAME;
    fieldDecimalArray[ index ] = 0;
    index++;
    fieldNameArray[ index ] = FIELD_NAME_ANGLE;
    fieldTypeArray[ index ] = 'N';
    fieldLengthArray[ index ] = 4;
    fieldDecimalArray[ index ] = 0;
    index++;
    fieldNameArray[ index ] = FIELD_NAME_ANGLE_TYPE;
    fieldTypeArray[ index ] = 'N';
    fieldLengthArray[ index ] = 2;
    fieldDecimalArray[ index ] = 0;
    index++;
    fieldNameArray[ index ] = FIELD_NAME_ELEV;
    fieldTypeArray[ index ] = 'N';
    fieldLengthArray[ index ] = 10;
    fieldDecimalArray[ index ] = DECIMAL_POINT;

    // SHPData作成
    SHPData shpData = new SHPData(
        5,
        polygonFile.getName(),
        polygonFile.getAbsolutePath(),
        fieldNameArray,
        fieldTypeArray,
        fieldLengthArray,
        fieldDecimalArray,
        null,
        null,
        report );
    // Shape type 5 is the shapefile Polygon code.
    shpData.setEditable();

    // TriPoint 変換
    for( int i = 0; i < triPointArray.length; i++ )
    {
      // FID is the triangle's 1-based position in the tile and is assigned before process3Polygon1
      // decides whether to skip it. Skipped triangles therefore leave gaps: if triangle 2 has zero
      // area, the records are numbered 1, 3, 4.
      process3Polygon1(
          mode_, i + 1, polygonFileBody,
          triPointArray[ i ],
          shpData );
    }

    // 保存
    if( shpData.hasAliveShape() )
    {
      // A file is written and a DataSet is recorded only when at least one record was added; a
      // tile whose triangles were all skipped produces neither.
      SHPWriteUtil.writeShpPoly(
          shpData.getFullName(), shpData,
          0, -1, false, report, false );

      String info = "\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f " +
          "\u30ec\u30b3\u30fc\u30c9\u6570=";
      report.report( Reportable.REPORT,
          shpData.getFullName() + info + shpData.getRecordSize() );

      // データリストに登録
      String folderName = polygonFolder_.getName();
      // The folder column holds the output folder's own name: the mirrored subfolder name for
      // nested files, or the chosen output folder's name for top-level files. count is the number
      // of live records.
      String fileName_ = shpData.getFileName();
      int count = shpData.getRecordCountAlive();
      DataSet dataSet = new DataSet(
          folderName, fileName_, count );
      list.add( dataSet );
    }
  }

  /**
   * ポリゴン　作成
   * @param mode_ boolean 三角ポリゴン=true 勾配方向=false
   * @param fid int FID
   * @param fileName String ファイル名
   * @param triPoint TriPoint
   * @param shpData SHPData
   */
  private void process3Polygon1(
      boolean mode_, int fid, String fileName,
      TriPoint triPoint,
      SHPData shpData )
  {
    // 位置情報パネル
    LandReport report = appMediator.getLandReport();

    // ポリゴン作成
    Polyline3d polyline3d = null;
    // In triangle mode the ring repeats a0 at the end so that it is closed, giving four points for
    // three corners.
    if( mode_ )
    {
      // 三角ポリゴン
      Point3d a0 = triPoint.apex0;
      Point3d a1 = triPoint.apex1;
      Point3d a2 = triPoint.apex2;
      polyline3d = new Polyline3d( 4 );
      polyline3d.add( a0.x, a0.y, a0.z );
      polyline3d.add( a1.x, a1.y, a1.z );
      polyline3d.add( a2.x, a2.y, a2.z );
      polyline3d.add( a0.x, a0.y, a0.z ); // last 閉じる必要
    }
    else
    {
      // 勾配方向
      polyline3d = process3Polygon2( triPoint );
      // In slope mode the ring comes from process3Polygon2; a triangle whose slope vector cannot
      // be obtained gets no record.
      if( polyline3d == null )
      {
        return;
      }
    }

    // 面(ポリゴン)形状チェック
    double area2D = polyline3d.getArea2D();
    // The sign of getArea2D gives the winding. A negative ring is kept as clockwise and a positive
    // one is reversed, so every written ring is clockwise. A ring with zero area, such as a
    // triangle that collapses to a line in plan view, is dropped with no record.
    if( area2D < 0 )
    {
      // 時計回りなのでそのまま
    }
    else if( area2D == 0 )
    {
      // 面積0は無視
      return;
    }
    else
    {
      // 反時計回りなので反転
      polyline3d.reverse();
    }

    // 角度
    double slopeAngle0 = triPoint.getSlopeAngle();
    // getSlopeAngle is converted to degrees, and Angle is stored as text with one decimal through
    // Fmt.
    double angleDeg = Math.toDegrees( slopeAngle0 );

    // 角度タイプ
    int angleType = 1;
    // The classes use upper bounds of 1, 2, 3, 5, 10, 15, 20, 30 and 45 degrees, and each bound is
    // exclusive. For example, 4.2 gives class 4, exactly 5.0 gives class 5, and 45 or steeper
    // gives class 10.
    if( angleDeg < 1.0 )
    {
      angleType = 1;
    }
    else if( angleDeg < 2.0 )
    {
      angleType = 2;
    }
    else if( angleDeg < 3.0 )
    {
      angleType = 3;
    }
    else if( angleDeg < 5.0 )
    {
      angleType = 4;
    }
    else if( angleDeg < 10.0 )
    {
      angleType = 5;
    }
    else if( angleDeg < 15.0 )
    {
      angleType = 6;
    }
    else if( angleDeg < 20.0 )
    {
      angleType = 7;
    }
    else if( angleDeg < 30.0 )
    {
      angleType = 8;
    }
    else if( angleDeg < 45.0 )
    {
      angleType = 9;
    }
    else
    {
      angleType = 10;
    }

    // 標高
    Point3d centerPoint3d = new Point3d();
    // Elev is the z of the point returned by getCenter, not of any vertex; process3Polygon2 also
    // places the slope arrow at this point.
    triPoint.getCenter( centerPoint3d );
    double elevation = centerPoint3d.z;

    // レコード作成
    SHPRecord record = shpData.createNewRecord();

    // フィールド情報設定
    record.setAttributeInt( FIELD_NAME_FID, fid );
    record.setAttributeString( FIELD_NAME_SHAPE, "Polygon" );
    record.setAttributeString( FIELD_NAME_FILE_NAME, fileName );
    record.setAttributeString( FIELD_NAME_ANGLE, Fmt.fmt( angleDeg, 1 ) );
    record.setAttributeInt( FIELD_NAME_ANGLE_TYPE, angleType );
    record.setAttributeString( FIELD_NAME_ELEV, Fmt.fmt( elevation, DECIMAL_POINT ) );

    // 形状情報設定
    SHPPolyline polyline2d_ = new SHPPolyline(
        polyline3d, true, false, record );
    record.addElement( polyline2d_ );

    // レコード登録
    shpData.addRecord( record );
  }

  /**
   * 勾配方向の三角を作る
   * @param triPoint TriPoint
   * @return Polyline3d
   */
  private Polyline3d process3Polygon2( TriPoint triPoint )
  {
    // 法線ベクトル取得
    Vector3d mostSlopePlane3d = new Vector3d();
    // getMostSlopePlane fills a vector whose XY direction sets the arrow's heading; a false result
    // makes process3Polygon1 skip the triangle.
    boolean result = triPoint.getMostSlopePlane(
        true, mostSlopePlane3d );
    if( !result )
    {
      return null;
    }

    // 座標変換行列 作成
    double[][] matrix = Geom2d.getMatrixRotate(
        0.0, 0.0,
        Geom2d.getAngle( mostSlopePlane3d.x, mostSlopePlane3d.y ) );

    // 変換前データ
    Point3d centerPoint3d = new Point3d();
    // The rotation is about the origin by the XY angle of that vector, so each local point is
    // rotated first and then shifted by the center.
    triPoint.getCenter( centerPoint3d );

    // 座標変換
    Polyline3d polyline3d = new Polyline3d( 4 );
    double[] point = new double[ 2 ];
    // In local coordinates the tip is at (TRIANGLE_HEIGHT, 0) and the base ends are at
    // (-TRIANGLE_HEIGHT, ±TRIANGLE_HEIGHT/4). With 1 m this gives an arrow 2 m long and 0.5 m
    // wide, turned by the vector's XY angle, with every point at the center's height.
    Geom2d.transform( matrix, TRIANGLE_HEIGHT, 0.0, point );
    polyline3d.add(
        point[ 0 ] + centerPoint3d.x,
        point[ 1 ] + centerPoint3d.y,
        centerPoint3d.z );
    Geom2d.transform( matrix, -TRIANGLE_HEIGHT, TRIANGLE_HEIGHT / 4.0, point );
    polyline3d.add(
        point[ 0 ] + centerPoint3d.x,
        point[ 1 ] + centerPoint3d.y,
        centerPoint3d.z );
    Geom2d.transform( matrix, -TRIANGLE_HEIGHT, -TRIANGLE_HEIGHT / 4.0, point );
    polyline3d.add(
        point[ 0 ] + centerPoint3d.x,
        point[ 1 ] + centerPoint3d.y,
        centerPoint3d.z );
    // The closing point repeats the first, giving a four-point ring like triangle mode;
    // process3Polygon1 fixes the winding afterwards.
    polyline3d.add( polyline3d.getFirstPoint() ); // last 閉じる必要

    return polyline3d;
  }

  /**
   * TINファイル読み取り
   * @param file_ File
   * @return TriPointTile
   */
  private TriPointTile readTinTxt( File file_ )
  {
    // 位置情報パネル
    LandReport report = appMediator.getLandReport();

    // ファイル読み取り
    TINTxtReader reader = new TINTxtReader();
    // A read failure and a zero count both return null, which process2 treats as a skip; a tile is
    // built only after a successful read with a positive count.
    if( !reader.readTxtFile(
        file_.getAbsolutePath(),
        true,
        report ) )
    {
      Chk.wrt( "TINTxt2Shp0Action::readTinTxt fail " + file_.getAbsolutePath() );
      return null;
    }
    if( reader.getCount() <= 0 )
    {
      Chk.wrt( "TINTxt2Shp0Action::readTinTxt empty " + file_.getAbsolutePath() );
      return null;
    }

    return reader.createTriPointTile();
  }

  /**
   * フォルダ毎のレポートを出力
   * @param list ArrayList
   * @param mode_ boolean
   */
  private void printReport( ArrayList list, boolean mode_ )
  {
    // ヘッダ部
    LandReport report = appMediator.getLandReport();
    // An empty list prints nothing, not even headings. Otherwise a "mark" line, a heading for the
    // polygon kind and a column header come before the rows, all at GOODNEWS level.
    if( list == null || list.isEmpty() )
    {
      return;
    }
    report.report( Reportable.GOODNEWS, "mark" );

    // 三角ポリゴン or 勾配方向
    String msg = null;
    if( mode_ )
    {
      msg = "\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3";
    }
    else
    {
      msg = "\u50be\u659c\u65b9\u5411";
    }
    report.report( Reportable.GOODNEWS, msg );

    // 項目
    String head = "\u30d5\u30a9\u30eb\u30c0" + ",";
    String head2 = "\u30d5\u30a1\u30a4\u30eb\u540d" + ",";
    String head3 = "\u30dd\u30ea\u30b4\u30f3\u6570";
    report.report( Reportable.GOODNEWS,
        head + head2 + head3 );

    // データ作成
    String folderName = null;
    // Rows are comma separated, and the folder name appears only on the first of consecutive
    // entries from the same folder. For example, A/f1, A/f2, B/f3 print "A,f1,n", ",f2,n",
    // "B,f3,n". An entry with an empty folder name prints a blank folder column and resets the
    // run, and a folder that appears again later prints its name again.
    Object[] dataSetArray = list.toArray();
    String folderNameList = null;
    String outputText = null;
    for( int i = 0; i < dataSetArray.length; i++ )
    {
      DataSet dataSet = (DataSet)dataSetArray[ i ];
      folderName = dataSet.folderName;
      if( folderName == null || folderName.length() <= 0 )
      {
        outputText =
            "" + ","
            + dataSet.fileName + ","
            + dataSet.count;
        report.report( Reportable.GOODNEWS, outputText );

        // フォルダ名リスト
        folderNameList = null;
      }
      else
      {
        if( folderNameList != null &&
            folderName.compareTo( folderNameList ) == 0 )
        {
          outputText =
              "" + ","
              + dataSet.fileName + ","
              + dataSet.count;
          report.report( Reportable.GOODNEWS, outputText );
        }
        else
        {
          outputText =
              dataSet.folderName + ","
              + dataSet.fileName + ","
              + dataSet.count;
          report.report( Reportable.GOODNEWS, outputText );

          // フォルダ名リスト
          folderNameList = dataSet.folderName;
        }
      }
    }
  }

  /**
   * フォルダ毎のレポート用データ
   */
  private class DataSet
  {
    /** フォルダ名 */
    String folderName;

    /** ファイル名 */
    String fileName;

    /** 出力件数 */
    int count;

    /**
     * コンストラクタ
     * @param folderName_ String
     * @param fileName_ String
     * @param count_ int
     */
    DataSet(
        String folderName_, String fileName_, int count_ )
    {
      // Holds one row of the per-folder table: the folder and file names as written, plus the live
      // record count.
      folderName = folderName_;
      fileName = fileName_;
      count = count_;
    }
  }
}
