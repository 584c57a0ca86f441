/*
 * Converts the tsunami result-position files (.pnt) in a chosen folder into CSV files, writing one
 * CSV for each header block ("part") of each file. actionPerformed shows the parameter dialog,
 * checks the target and output folders, and starts a worker thread that runs runProcess, which
 * wraps processAll with cursor, report and error handling. processTargetFolder picks the .pnt
 * files. processPntFile parses each one with readPntFile, loads grid origins from the matching
 * .dep file, and calls processBlock once per part to write a CSV. The dialog field is shared by
 * every step, and the worker thread reads folders and transform options from it after the dialog
 * has closed.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose dialog is created on first use and then kept, so later invocations only call
 * initialize on it.
 */
public class DEMTsunamiPnt2CsvAction extends MeasurableAction {

    private static final String MENU_NAME = "津波水位・流速の計算結果出力位置(.pnt)をCSVに変換";

    /**
     * Created lazily in actionPerformed; processTargetFolder and processBlock read the folders and
     * transform options from it on the worker thread, so it must be set before spawn runs.
     */
    private DEMTsunamiPnt2CsvDialog demTsunamiPnt2CsvDialog;

    /**
     * Supplies the frame, report, status bar, scene and warning dialogs used by every step.
     */
    private AppMediator m_appMediator;


    /** コンストラクタ */
    public DEMTsunamiPnt2CsvAction( AppMediator appMediator ) {
        super( MENU_NAME + "..." );

        m_appMediator = appMediator;

    }

    /** アクション処理. */
    @Override
    public void actionPerformed( ActionEvent e ) {

        super.measureInitialize();

        //======================
        // パラメータ入力ダイアログ表示
        //======================
        LandFrame landFrame = m_appMediator.getLandFrame();

        // Only the first use packs the dialog and centers it on the frame; later uses keep the
        // dialog's existing size and position.
        if ( demTsunamiPnt2CsvDialog == null ) {
            demTsunamiPnt2CsvDialog = new DEMTsunamiPnt2CsvDialog( MENU_NAME, m_appMediator );
            demTsunamiPnt2CsvDialog.initialize();
            demTsunamiPnt2CsvDialog.pack();
            demTsunamiPnt2CsvDialog.setLocationToCenter( landFrame );
        } else {
            demTsunamiPnt2CsvDialog.initialize();
        }
        demTsunamiPnt2CsvDialog.show();
        // Cancelling leaves before the report panel is shown or any thread is started.
        if ( ! demTsunamiPnt2CsvDialog.isOK() ) {
            return;
        }
        //======================
        // ダイアログの入力パラメータを取得
        //======================
        String folderPathTarget = demTsunamiPnt2CsvDialog.getFolderTarget();
        // Each failed check shows a warning and returns before any thread starts, so work begins
        // only with a target directory that has at least one entry and an existing output
        // directory.
        if ( folderPathTarget == null || folderPathTarget.length() == 0 ) {
            m_appMediator.showWarningDialog( "対象フォルダが指定されていません" );
            return;
        }
        File fileTarget = new File( folderPathTarget );
        if ( ! fileTarget.exists() ) {
            m_appMediator.showWarningDialog( "対象フォルダ[" + folderPathTarget + "]がありません" );
            return;
        }
        if ( ! fileTarget.isDirectory() ) {
            m_appMediator.showWarningDialog( "対象フォルダ[" + folderPathTarget + "]はフォルダではありません" );
            return;
        }
        File[] fileArray = fileTarget.listFiles();
        // listFiles returns null on an I/O error; a folder holding only subfolders still passes
        // here and later yields no output.
        if ( fileArray == null || fileArray.length == 0 ) {
            m_appMediator.showWarningDialog( "対象フォルダ[" + folderPathTarget + "]にファイルがありません" );
            return;
        }

        String folderPathOutput = demTsunamiPnt2CsvDialog.getFolderOutput();
        if ( folderPathOutput == null || folderPathOutput.length() == 0 ) {
            m_appMediator.showWarningDialog( "出力フォルダが指定されていません" );
            return;
        }

        File fileOutput = new File( folderPathOutput );
        if ( ! fileOutput.exists() ) {
            m_appMediator.showWarningDialog( "出力フォルダ[" + folderPathOutput + "]がありません" );
            return;
        }

        if ( ! fileOutput.isDirectory() ) {
            m_appMediator.showWarningDialog( "出力フォルダ[" + folderPathOutput + "]はフォルダではありません" );
            return;
        }


        //======================
        // 報告とステータス表示のパネルを表示
        //======================
        m_appMediator.popReportPanel();
        //======================
        // メイン処理のスレッド起動
        //======================
        spawn();

    }
    /** 起動. */
    private void spawn() {

        Runnable processRunnable = new Runnable() {
            @Override
            public void run() {
                runProcess();
            }
        };
        Thread processThread = new Thread( processRunnable );
        processThread.start();

    }
    /** 実行. */
    private void runProcess() {

        Performance performance = new Performance();

        LandReport landReport = m_appMediator.getLandReport();

        landReport.report( Reportable.SEPARATOR, performance.getMemoryInformation( false ) );
        landReport.report( Reportable.REPORT, MENU_NAME + "開始…" );

        LandStatusBar landStatusBar = m_appMediator.getLandStatusBar();
        landStatusBar.message( MENU_NAME + "開始..." );

        //======================
        // カーソル変更
        //======================
        LandFrame landFrame = m_appMediator.getLandFrame();
        // The previous cursor is saved so the finally block can restore it on success, on an
        // exception and on memory failure.
        Cursor beforeCursor = landFrame.getCursor();
        landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

        try {
            MonitorMulti monitor = new MonitorMulti( this, MENU_NAME );
            monitor.spawn( m_appMediator.getLandFrame() );
            //======================
            // メイン処理
            //======================
            processAll( monitor );

        } catch ( OutOfMemoryError e ) {
            // Garbage collection is requested before the warning is reported and shown.
            System.gc();
            landReport.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
            landReport.report( Reportable.SEPARATOR, null );

            m_appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );

            return;
        } catch ( Exception e ) {
            e.printStackTrace();
            landReport.report( Reportable.WARNING, "エラーが発生したため処理を中断しました" );

            m_appMediator.showWarningDialog( "エラーが発生したため処理を中断しました" );

            return;
        } finally {
            //======================
            // カーソル戻し
            //======================
            landFrame.setCursor( beforeCursor );

            performance.report( landReport );
            landReport.report( Reportable.REPORT, MENU_NAME + "終了" );
            landReport.report( Reportable.SEPARATOR, performance.getMemoryInformation( true ) );

            landStatusBar.message( MENU_NAME + "終了" );
            //======================
            // 報告パネルを最後の行に表示する
            //======================
            m_appMediator.showReportLastRow();

            measureProcessDone = true;
        }
    }
    /** 全データ起動. */
    private void processAll( MonitorMulti monitor ) {

        LandReport landReport = m_appMediator.getLandReport();

        //======================
        // チェック座標リスト・要確認座標リストの生成
        //======================
        int NUMBER_OF_CACHE_DEFAULT = 1000;
        // Both lists get a cache count of 1000; they are passed down for every pnt file and
        // installed into the application only when the run is not cancelled.
        CheckInfo checkInfoChecked = new CheckInfo( NUMBER_OF_CACHE_DEFAULT );
        CheckInfo checkInfoConfirm = new CheckInfo( NUMBER_OF_CACHE_DEFAULT );
        //======================
        // すべてのデータの座標範囲
        //======================
        Rect3d totalDataBox = new Rect3d();
        // The box used for the map rectangle has its Z bounds fixed at -999.0.
        totalDataBox.minZ = -999.0;
        totalDataBox.maxZ = -999.0;
        //======================
        // フォルダ内のpntファイル処理
        //======================
        processTargetFolder( checkInfoChecked, checkInfoConfirm, totalDataBox );
        // On cancel only a message is reported; the check lists are not installed, but the scene
        // centering below still runs.
        if ( measureCanceled ) {
            landReport.report( Reportable.REPORT, "処理が途中でキャンセルされました" );
        } else {
            //======================
            // 地図データがない場合、すべてのデータを地図表示または完全視認する
            //======================
            if ( m_appMediator.getTotalDataBox() == null ) {
                TrunkScene trunkScene = m_appMediator.getTrunkScene();
                if ( trunkScene != null ) {
                    trunkScene.addMapRectangle( totalDataBox, false );
                    Point3d center = trunkScene.getCenter();
                    if ( center != null ) {
                        m_appMediator.updateRefCoord( center, 0, 0 );
                    }
                }
            }
            //======================
            // チェック座標リスト・要確認座標リストをシーンに設定
            //======================
            m_appMediator.setCheckInfoChecked( checkInfoChecked, MENU_NAME );

            m_appMediator.setCheckInfoConfirm( checkInfoConfirm );
            //======================
            // 完了時の報告
            //======================
            if ( checkInfoChecked.size() > 0 ) {
                m_appMediator.popCoordListPanelChecked();
            } else if ( checkInfoConfirm.size() > 0 ) {
                m_appMediator.popCoordListPanelConfirm();
            }
        }
        //======================
        // 地図表示または完全視認
        //======================
        TrunkScene trunkScene = m_appMediator.getTrunkScene();
        // Runs for both cancelled and finished runs. If the scene still has no center, the
        // application's total data box is added to create one; updateRefCoord always receives zero
        // offsets here.
        if ( trunkScene != null ) {
            Point3d center = trunkScene.getCenter();
            if ( center == null ) {
                Rect3d totalDataBox2 = m_appMediator.getTotalDataBox();
                if ( totalDataBox2 != null ) {
                    trunkScene.addMapRectangle( totalDataBox2, false );
                    center = trunkScene.getCenter();
                }
            }
            if ( center != null ) {
                m_appMediator.updateRefCoord( center, 0, 0 );
            }
        }

    }
    /** 対象フォルダ内処理. */
    private void processTargetFolder( CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d totalDataBox ) {

        m_appMediator.getLandReport();
        //======================
        // 対象フォルダのファイル
        //======================
        String fileTarget = demTsunamiPnt2CsvDialog.getFolderTarget();
        // The folder is listed again from the dialog's path; a null or empty result here is only
        // logged through ErrorLog, with no report line.
        File[] fileArray = new File( fileTarget ).listFiles();
        if ( fileArray == null || fileArray.length == 0 ) {
            ErrorLog.println( "DEMTsunamiPnt2CsvAction::process2 null fileTarget" );
            return;
        }
        //======================
        // メイン処理
        //======================
        String folderPathOutput = demTsunamiPnt2CsvDialog.getFolderOutput();
        File fileOutput = new File( folderPathOutput );
        // Cancellation is checked between files only, so a file already being converted runs to
        // the end.
        for ( int ii = 0; ii < fileArray.length && ! measureCanceled; ++ii ) {
            if ( ! fileArray[ ii ].isFile() ) {
                continue;
            }
            //======================
            // ファイルの拡張子
            //======================
            String fileExtension = StringUtil.getFileExtension( fileArray[ ii ].getName() );
            // Files are selected by isSameExtension against "pnt". fileExtension keeps the
            // extension exactly as it appears in the name, for use in output file names.
            if ( ! StringUtil.isSameExtension( fileArray[ ii ].getName(), "pnt" ) ) {
                continue;
            }
            Chk.wrt( "DEMTsunamiPnt2CsvAction::process2 match file [" + fileArray[ ii ].getName() + "]" );

            processPntFile( fileArray[ ii ], fileExtension, fileOutput, checkInfoChecked, checkInfoConfirm );
        }
    }
    /** pntファイル処理. */
    private void processPntFile( File filePnt, String fileExtension, File fileOutput,
                                 CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm ) {

        LandReport landReport = m_appMediator.getLandReport();
        //======================
        // 位置ファイル読み込み
        //======================
        measureString0 = "リード " + filePnt.getName();
        landReport.report( Reportable.REPORT, filePnt.getAbsolutePath() + " リード … " );
        // A null result (empty file, I/O error or no rows) skips this file; I/O errors have
        // already been reported inside readPntFile.
        CSVData csvDataPoint = readPntFile( filePnt );
        if ( csvDataPoint == null ) {
            return;
        }

        // The depth file is the same path with the extension changed, e.g. /data/a.pnt pairs with
        // /data/a.dep; without it the pnt file is skipped with a warning.
        String fileNameDep = StringUtil.getChangedExtension( filePnt.getAbsolutePath(), "dep" );
        File fileDep = new File( fileNameDep );
        if ( ! fileDep.exists() ) {
            landReport.report( Reportable.WARNING,
                               filePnt.getName() + "に対応する" + fileDep.getName() + "がありません" );
            return;
        }
        //======================
        // 深さファイル読み込み
        //======================
        ArrayList arrayListInfo = new ArrayList( 100 );  // DEMTsunamiDep2CsvInfo

        landReport.report( Reportable.REPORT, fileDep.getAbsolutePath() + " リード … " );
        // readDepFile fills arrayListInfo with DEMTsunamiDep2CsvInfo entries; both a null return
        // and an empty list skip the file.
        if ( DEMTsunamiDep2CsvAction.readDepFile( fileDep, arrayListInfo, m_appMediator ) == null ) {
            landReport.report( Reportable.WARNING,
                               filePnt.getName() + "に対応する" + fileDep.getName() + "のリードで問題が発生しました" );
            return;
        }

        if ( arrayListInfo.isEmpty() ) {
            landReport.report( Reportable.WARNING,
                               filePnt.getName() + "に対応する" + fileDep.getName() + "から範囲情報が取得できませんでした" );
            return;
        }
        Chk.wrt( "DEMTsunamiPnt2CsvAction::process3 arrayListInfo.size=" + arrayListInfo.size() );

        // Copied into a typed array so processBlock can read sizes, pitch and base coordinates
        // without casts.
        Object[] oo         = arrayListInfo.toArray();
        DEMTsunamiDep2CsvInfo[] statDepth = new DEMTsunamiDep2CsvInfo[ oo.length ];
        System.arraycopy( oo, 0, statDepth, 0, oo.length );

        //======================
        // パートごとの出力
        //======================
        int rowCount = csvDataPoint.getRowCount();
        Chk.wrt( "DEMTsunamiPnt2CsvAction::process3 rowCount=" + rowCount + " " + filePnt.getAbsolutePath() );

        // rowInit always points at the header row of the next part. Example: a header at row 0
        // with count 5 has data rows 1 to 5, processBlock returns 6, and the next header is read
        // at row 6.
        int rowInit = 0;

        int MAX_PART = 100;
        // The loop ends when processBlock returns -1, when rowInit reaches the row count, or after
        // 100 parts.
        for ( int ii = 0; ii < MAX_PART; ++ii ) {
            // For area.pnt, part 1 is named area_pnt_ followed by Fmt.fmtZero(1, 2) and .csv,
            // inside the output folder; an existing file of that name is overwritten.
            String fileNamePoint = StringUtil.getBodyName( filePnt.getName() ) + "_" + fileExtension +
                                   "_" + Fmt.fmtZero( ii + 1, 2 ) + ".csv";
            File file = new File( fileOutput, fileNamePoint );

            measureString0 = "保存 " + file.getAbsolutePath();

            int rowCurr = processBlock( csvDataPoint, ( ii + 1 ), rowInit, statDepth,
                                        file, checkInfoChecked, checkInfoConfirm );
            // A failed part (no matching depth range or a write error) stops the remaining parts
            // of this file.
            if ( rowCurr <= 0 ) {
                break;
            }
            rowInit += rowCurr;

            if ( rowInit >= rowCount ) {
                break;
            }
        }
    }
    /** ブロック処理. */
    private int processBlock( CSVData csvDataPoint, int id, int rowInit, DEMTsunamiDep2CsvInfo[] statDepth,
                              File fileOutput, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm ) {

        LandReport landReport = m_appMediator.getLandReport();

        Chk.wrt( "DEMTsunamiPnt2CsvAction::process4 rowInit=" + rowInit );

        // The "none" option is tested before the BL option; when neither is set, points go through
        // the XY path. number is the plane coordinate system number passed to BL2XY.
        boolean isNone = demTsunamiPnt2CsvDialog.isTransformNone();
        boolean isBl   = demTsunamiPnt2CsvDialog.isTransformBl();
        demTsunamiPnt2CsvDialog.isTransformXy();
        int     number = demTsunamiPnt2CsvDialog.getCoordNumber();

        String strPrefix = "パート" + ( id );
        //======================
        // ヘッダー情報抽出
        //======================
        String strPointsCount = csvDataPoint.getString( rowInit,  0 );
        String strPointsX     = csvDataPoint.getString( rowInit,  1 );
        String strPointsY     = csvDataPoint.getString( rowInit,  2 );
        String strInterval    = csvDataPoint.getString( rowInit,  3 );

        int    pointsCount = StringUtil.parseInt( strPointsCount );
        int    sizeX       = StringUtil.parseInt( strPointsX );
        int    sizeY       = StringUtil.parseInt( strPointsY );
        double pitch       = StringUtil.parseDouble( strInterval );

        Chk.wrt( "DEMTsunamiPnt2CsvAction::process4 sizeX=" + sizeX + " sizeY=" + sizeY );

        landReport.report( Reportable.REPORT, strPrefix + " データ数=" + pointsCount );
        landReport.report( Reportable.REPORT, strPrefix + " 東西方向の点数=" + sizeX + " 南北方向の点数=" + sizeY );
        landReport.report( Reportable.REPORT, strPrefix + " 点の間隔=" + pitch );

        //======================
        // 基準の座標
        //======================
        double baseX = Double.NEGATIVE_INFINITY;
        double baseY = Double.NEGATIVE_INFINITY;
        for ( int ii = 0; ii < statDepth.length; ++ii ) {
            if ( statDepth[ ii ].getSizeX() == sizeX &&
                 statDepth[ ii ].getSizeY() == sizeY &&
                 Geom2d.isSame( statDepth[ ii ].getPitch(), pitch ) ) {

                baseX = statDepth[ ii ].getBaseX();
                baseY = statDepth[ ii ].getBaseY();
                break;
            }
        }
        if ( baseX == Double.NEGATIVE_INFINITY ) {
            landReport.report( Reportable.WARNING, "東西方法の点数とデータ間隔から、データの座標が特定できません" );
            return -1;
        }
        landReport.report( Reportable.REPORT, strPrefix + " 基準の座標 x=" + baseX + " Y=" + baseY );

        //======================
        // ファイル保存
        //======================
        try {
            // FileOutputStream creates or truncates the file. PrintStream.println does not throw
            // IOException, so the catch below only covers opening the stream.
            FileOutputStream fos         = new FileOutputStream( fileOutput );
            PrintStream      printStream = new PrintStream( fos );

            for ( int ii = 0; ii < pointsCount; ++ii ) {

                // Data rows follow their header directly, at rowInit+1 through
                // rowInit+pointsCount.
                int     rowCurr = rowInit + 1 + ii;

                String strX     = csvDataPoint.getString( rowCurr, 0 );
                String strY     = csvDataPoint.getString( rowCurr, 1 );
                // Column 3 is the surface value from the data line; column 2, the depth, is not
                // written.
                String strZ     = csvDataPoint.getString( rowCurr, 3 );

                int    xx       = StringUtil.parseInt( strX );
                int    yy       = StringUtil.parseInt( strY );

                Chk.wrt( "DEMTsunamiPnt2CsvAction::process4 ii=" + ii + " rowCurr=" + rowCurr + " xx=" + xx + " yy=" + yy );

                // Grid indices become coordinates. Example: with pitch 50, xx 3, yy 2, baseX
                // -10000 and baseY 3900000, east = -10000+150+500000 = 490150 and north =
                // 3900000+100+50 = 3900150, since north gets one extra pitch.
                double diffX   = pitch * xx;
                double diffY   = pitch * yy;
                double east    = baseX + diffX + 500000;         // 東西座標
                double north   = baseY + diffY + pitch;          // 南北座標
                // Without a transform, each line is north then east, unconverted, followed by the
                // Z text as read.
                if ( isNone ) {
                    printStream.println( north + "," + east + "," + strZ );
                    continue;
                }

                //======================
                // 世界測地系
                //======================
                if ( ! BL2UTMTokyoDatum.utm2BlRadian( east, north, 53 ) ) {  // UTM 53帯
                    Chk.wrt( "DEMTsunamiPnt2CsvAction process4 fail BL2UTMTokyoDatum.utm2BlRadian" );
                    continue;
                }
                double radianB  = BL2UTMTokyoDatum.radianB;
                double radianL  = BL2UTMTokyoDatum.radianL;
                double tokyoB = Math.toDegrees( radianB );
                double tokyoL = Math.toDegrees( radianL );

                PointBLH pointTokyo = new PointBLH();
                // Converts the Tokyo-datum latitude/longitude in degrees; the converted point is
                // returned in pointTokyo.
                if ( ! TKY2JGD.Tokyo97toITRF94( tokyoB, tokyoL, pointTokyo ) ) {
                    Chk.wrt( "DEMTsunamiPnt2CsvAction process4 fail Tokyo97toITRF94 BL" );
                    continue;
                }
                double latitude  = pointTokyo.getDegreeB();
                double longitude = pointTokyo.getDegreeL();
                if ( isBl ) {
                    // BL mode writes latitude before longitude, each to 9 decimals.
                    printStream.println( Fmt.fmt( latitude, 9 ) + "," + Fmt.fmt( longitude, 9 ) + "," + strZ );
                    continue;
                }

                //======================
                // XY座標
                //======================
                if ( ! BL2XY.calcXYDegree( longitude, latitude, number ) ) {
                    Chk.wrt( "DEMTsunamiPnt2CsvAction process4 fail BL2XY.calcXYDegree BL" );
                    continue;
                }
                double coordX = BL2XY.coordinateX;
                double coordY = BL2XY.coordinateY;

                String str1 = Fmt.fmt( coordX, 3 );
                String str2 = Fmt.fmt( coordY, 3 );
                printStream.println( str2 + "," + str1 + "," + strZ );
            }
            // Closing flushes the lines. The report below states the header's point count, not the
            // number of lines written.
            printStream.close();

            landReport.report( Reportable.REPORT, strPrefix + " 保存 " +
                               fileOutput.getAbsolutePath() + " 点数=" + pointsCount );
            landReport.report( Reportable.SEPARATOR, "" );

            //======================
            // 報告パネルを最後の行に表示する
            //======================
            m_appMediator.showReportLastRow();

        } catch ( IOException e ) {
            landReport.report( Reportable.WARNING, "ファイル[" + fileOutput.getAbsolutePath() + "]の保存でエラーが発生しました" );
            return -1;
        }

        // Returns the header row plus its data rows, e.g. 6 for 5 points; a count of 0 returns 1,
        // so the caller still moves on to the next row.
        return pointsCount + 1;
    }
    /** pntファイル リード. */
    public CSVData readPntFile( File file ) {

        LandReport landReport = m_appMediator.getLandReport();

        //======================
        // rowList
        //======================
        ArrayList rowList = new ArrayList( 100000 );
        try {
            // The whole file is read into memory first, so data lines can be reached by index from
            // their header.
            ArrayList lineList = new ArrayList( 100000 );
            FileReader      fr = new FileReader( file );
            BufferedReader br = new BufferedReader( fr );
            while ( true ) {
                String line = br.readLine();
                if ( line == null ) {
                    break;
                }
                lineList.add( line );
            }
            br.close();

            // An empty file returns null without any warning.
            if ( lineList.isEmpty() ) {
                return null;
            }

            //======================
            // 行ごと
            //======================
            int pointsCount = 0;
            Object[] lineArray = lineList.toArray();
            for ( int aa = 0; aa < lineArray.length; ++aa ) {

                //======================
                // ヘッダー情報
                //======================
                String strLine      = ( String ) lineArray[ aa ];

                // Headers are four fixed-width 10-character fields. A line shorter than 40
                // characters throws StringIndexOutOfBoundsException, which is not caught here.
                String strCount     = strLine.substring( 0, 10 );    // 取得点数
                String strPointsX   = strLine.substring( 10, 20 );   // 東西方向の点数
                String strPointsY   = strLine.substring( 20, 30 );   // 南北方向の点数
                String strInterval  = strLine.substring( 30, 40 );   // 点の間隔

                strCount            = StringUtil.removeFirstSpace( strCount );
                strPointsX          = StringUtil.removeFirstSpace( strPointsX );
                strPointsY          = StringUtil.removeFirstSpace( strPointsY );
                strInterval         = StringUtil.removeFirstSpace( strInterval );

                // 配列への値設定
                final int COLUMNS_COUNT = 4;
                String[] row        = new String[ COLUMNS_COUNT ];

                row[ 0 ]            = strCount;
                row[ 1 ]            = strPointsX;
                row[ 2 ]            = strPointsY;
                row[ 3 ]            = strInterval;

                rowList.add( row );

                pointsCount         = StringUtil.parseInt( strCount );

                //======================
                // データ
                //======================
                for ( int bb = 0; bb < pointsCount; ++bb ) {

                    // If a header's count exceeds the remaining lines, indexing past lineArray
                    // throws ArrayIndexOutOfBoundsException.
                    String dataLine = ( String ) lineArray[ aa + 1 + bb ];

                    // Data fields sit in fixed columns: x in 0–3, y in 4–8, depth in 9–13, and the
                    // surface from 14 to the end of the line; columns 3, 8 and 13 are skipped.
                    String strPointX   = dataLine.substring( 0, 3 );    // 東西方向
                    String strPointY   = dataLine.substring( 4, 8 );    // 南北方向

                    String strDepth    = dataLine.substring( 9, 13 );
                    String strSurface  = dataLine.substring( 14, dataLine.length() );

                    strPointX          = StringUtil.removeFirstSpace( strPointX );
                    strPointY          = StringUtil.removeFirstSpace( strPointY );
                    strDepth           = StringUtil.removeFirstSpace( strDepth );
                    strSurface         = StringUtil.removeFirstSpace( strSurface );
                    strSurface         = StringUtil.removeLastSpace( strSurface );     // 末尾の空白削除

                    // 配列への値設定
                    String[] row2      = new String[ COLUMNS_COUNT ];

                    row2[ 0 ]          = strPointX;
                    row2[ 1 ]          = strPointY;
                    row2[ 2 ]          = strDepth;
                    row2[ 3 ]          = strSurface;

                    rowList.add( row2 );
                }
                // Skips the data lines just read, and the loop's ++aa then lands on the next
                // header. Example: a header at 0 with count 5 makes aa 5, then 6.
                aa += pointsCount;
            }
        } catch ( FileNotFoundException e ) {
            landReport.report( Reportable.WARNING, "ファイル[" + file.getAbsolutePath() + "]が見つかりません" );
            return null;
        } catch ( IOException e ) {
            landReport.report( Reportable.WARNING, "ファイル[" + file.getAbsolutePath() + "]のリードでエラーが発生しました" );
            return null;
        }
        //======================
        // CSVデータの生成
        //======================
        if ( rowList.isEmpty() ) {
            return null;
        }
        CSVData csvData = new CSVData( file, rowList );

        return csvData;
    }
}
