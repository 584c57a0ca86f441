/*
 * Converts digital elevation model XML files into LAS point files, writing at most one LAS per
 * parsed file into the chosen output folder. The XML files are found in an input folder tree,
 * either directly or inside zip archives. processDialog must run first, because it creates the
 * dialog from which the run reads every option. process00 then hands off to process01, which
 * checks the folders, resets the run totals and walks the tree through process02 (folders),
 * process03 (single files) and process04 (zip entries). Each parsed dataset goes to process05,
 * which filters grid points by their source class, can project longitude and latitude into plane
 * rectangular coordinates, adds its counts to the shared totals and saves.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class FGDDem2BlLasAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME = "数値標高モデルをLASへ変換";


    /**
     * Created on the first processDialog call and reused afterwards; process01 through process05
     * read the folders and coordinate options from it.
     */
    private FGDDem2BlLasDialog fgdDem2BlLasDialog;

    /**
     * Run-wide totals: process01 zeroes them before the walk and reports them after, and process05
     * adds each file's counts. The two 9999 totals are subsets of the ground and other counts:
     * points dropped because z <= -9999.
     */
    private int total地表面 = 0;
    private int total表層面 = 0;
    private int total海水面 = 0;
    private int total内水面 = 0;
    private int totalデータなし = 0;
    private int totalその他 = 0;
    private int total9999地表面 = 0;
    private int total9999その他 = 0;

    /**
     * コンストラクタ
     *
     * @param hasLicense  ライセンス保持
     * @param appMediator アプリケーションメディエータ
     */
    public FGDDem2BlLasAction(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * オプションダイアログ
     * ・ライセンスがない場合は続行するか確認します
     * ・ダイアログ位置を中心表示します
     * ・「OK」以外で閉じた場合は false を返します
     */
    public boolean processDialog( ) {
        // Resets the progress measure before any prompt is shown.
        super.measureInitialize( );

        // The license option can only switch hasLicense on. hasLicense is later passed to
        // saveLasFile, and declining the confirmation cancels the run.
        if ( AppOpt.isLicenseOK( ) ) hasLicense = true;
        if ( !hasLicense ) {
            if ( !appMediator.showConfirmDialog( MENU_NAME
                    , "ライセンスが設定されていないので、一部のデータが保存されません"
            ) ) return false;
        }

        final LandFrame landFrame = appMediator.getLandFrame( );
        // Only the first call packs and centers the dialog; later calls just reinitialize it, so
        // the dialog keeps its earlier position.
        if ( fgdDem2BlLasDialog == null ) {
            fgdDem2BlLasDialog = new FGDDem2BlLasDialog( MENU_NAME, appMediator );
            fgdDem2BlLasDialog.initialize( );
            fgdDem2BlLasDialog.pack( );
            fgdDem2BlLasDialog.setLocationToCenter( landFrame );
        } else {
            fgdDem2BlLasDialog.initialize( );
        }

        fgdDem2BlLasDialog.setVisible( true );
        // Any close other than OK cancels the run.
        if ( !fgdDem2BlLasDialog.isOK( ) ) return false;

        return true;
    }

    /* ----------------------------------------------------------------
       実行
    */
    public boolean process00( CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d rect3d ) {
         // Returns true whatever happens, including a missing folder or a failed file.
         process01( checkInfo );
         return true;
    }


    private void process01( CheckInfo checkInfo ) {

        // XML入力フォルダ
        final String openXml = fgdDem2BlLasDialog.getOpenXml( );
        final File fileOpenDir = new File( openXml );
        // These early returns come before the totals are reset, so no summary is reported.
        if ( !fileOpenDir.exists( ) ) {
            landReport.report( Reportable.WARNING, "XML入力フォルダ" + fileOpenDir.getAbsolutePath( ) + "がありません" );
            return;
        }

        // LASファイル保存フォルダ
        final String saveLas = fgdDem2BlLasDialog.getSaveLas( );
        final File fileSaveLas = new File( saveLas );
        if ( !fileSaveLas.exists( ) ) {
            landReport.report( Reportable.WARNING, "LASファイル保存フォルダ" + fileSaveLas.getAbsolutePath( ) + "がありません" );
            return;
        }

        // 座標系
        if ( fgdDem2BlLasDialog.isCoordSystemBl( ) ) {
            landReport.report( Reportable.REPORT, "緯度経度" );
        } else {
            landReport.report( Reportable.REPORT, "平面直角座標系 " + fgdDem2BlLasDialog.getCoordSystemNumber( ) );
        }


        // 集計をクリアして変換
        total地表面 = 0;
        total表層面 = 0;
        total海水面 = 0;
        total内水面 = 0;
        totalデータなし = 0;
        totalその他 = 0;
        total9999地表面 = 0;
        total9999その他 = 0;

        // Placeholder progress values; process03, process04 and process05 overwrite them for each
        // file.
        measureCountAll = 1;
        measureCountCurrent = 0;
        // The walk's result is not checked. If a file fails, the walk stops, but the totals for
        // the files already processed are still reported.
        process02( fileOpenDir, fileSaveLas );

        // 集計結果
        landReport.report( Reportable.REPORT, "地表面 = " + Fmt.insertComma( total地表面 ) );
        landReport.report( Reportable.REPORT, "表層面 = " + Fmt.insertComma( total表層面 ) );
        landReport.report( Reportable.REPORT, "海水面 = " + Fmt.insertComma( total海水面 ) );
        landReport.report( Reportable.REPORT, "内水面 = " + Fmt.insertComma( total内水面 ) );
        landReport.report( Reportable.REPORT, "データなし = " + Fmt.insertComma( totalデータなし ) );
        landReport.report( Reportable.REPORT, "その他 = " + Fmt.insertComma( totalその他 ) );
        landReport.report( Reportable.REPORT, "地表面(=9999) = " + Fmt.insertComma( total9999地表面 ) );
        landReport.report( Reportable.REPORT, "その他(=9999) = " + Fmt.insertComma( total9999その他 ) );
    }

    /* ----------------------------------------------------------------
       ２：ファイル採取
    */
    private boolean process02( File fileOpenDir, File dirLas ) {

        // listFiles returns null for a path that is not a directory or cannot be read; an empty or
        // unreadable folder counts as success.
        final File[] fileArray = fileOpenDir.listFiles( );
        if ( fileArray == null || fileArray.length == 0 ) return true;

        // Depth-first, in listing order. Any false from a file or subfolder aborts the whole walk.
        for ( int i = 0; i < fileArray.length; i++ ) {
            if ( fileArray[ i ].isFile( ) ) {
                if ( !process03( fileArray[ i ], dirLas ) ) return false;
            }
            // サブパス
            else if ( fileArray[ i ].isDirectory( ) ) {
                if ( !process02( fileArray[ i ], dirLas ) ) return false;
            }
        }
        return true;
    }

    /* ----------------------------------------------------------------
       ３：ファイルリード
    */
    private boolean process03( File fileOpen, File dirLas ) {
        final String stringExtension = StringUtil.getFileExtension( fileOpen.getName( ) );

        // Files without an extension are skipped.
        if ( stringExtension == null ) return true;

        // The extension is compared case-insensitively, so "XML" and "Zip" also match.
        if ( stringExtension.compareToIgnoreCase( "xml" ) == 0 ) {
            // isDemXml filters by file name; other XML files are skipped without a message.
            if ( FGDDem2Util.isDemXml( fileOpen.getName( ) ) ) {
                measureString0 = fileOpen.getName( );
                measureCountAll =1;
                measureCountCurrent =0;
                // Reads straight from disk, with null zip file and entry, unlike the zip branch in
                // process04.
                final JPGISData jpgisData =
                        JPGISReadAction.process4( fileOpen, null, null, false, -1
                                , new String[ ] { "標高値", "alti" }, true, false, false, appMediator );
                // A failed read stops the entire walk, not just this file.
                if ( jpgisData == null ) {
                    Chk.wrt( "FGDDem2BlLasAction::process03 null jpgisData " + fileOpen.getName( ) );
                    return false;
                }

                process05( jpgisData, dirLas );
                appMediator.showReportLastRow( );
            }
        } else if ( stringExtension.compareToIgnoreCase( "zip" ) == 0 ) {
            if ( !process04( fileOpen, dirLas ) ) return false;
        }
        return true;
    }

    /* ----------------------------------------------------------------
       ４：zipパスファイル採取
    */
    private boolean process04( File fileZip, File dirLas ) {

        // Builds a path from the zip's parent folder, the zip's body name and the entry name, e.g.
        // /data/A.zip with entry B.xml gives /data/A/B.xml. The reader gets this path together
        // with the zip file and entry; no folder is created here.
        final String folderName = StringUtil.getBodyName( fileZip.getName( ) );
        final File folderPath = new File( fileZip.getParent( ), folderName );
        // try-with-resources closes the archive on every exit, including the early return false.
        try ( final ZipFile zipFile = new ZipFile( fileZip ) ) {
            final Enumeration enume = zipFile.entries( );

            while ( enume.hasMoreElements( ) ) {
                final ZipEntry zipEntry = ( ZipEntry ) enume.nextElement( );
                final String fileZipEntryName = zipEntry.getName( );
                // Every entry not named as DEM XML, including directory entries, is logged and
                // skipped.
                if ( FGDDem2Util.isDemXml( fileZipEntryName ) ) {
                    measureString0 = fileZipEntryName;
                    measureCountAll =1;
                    measureCountCurrent =0;
                    final JPGISData jpgisData =
                            JPGISReadAction.process4( new File( folderPath, fileZipEntryName ), zipFile, zipEntry, false, -1
                                    , new String[ ] { "標高値", "alti" }, true, false, false, appMediator );
                    // A failed read stops the remaining entries and fails the walk.
                    if ( jpgisData == null ) return false;

                    process05( jpgisData, dirLas );
                    appMediator.showReportLastRow( );
                } else {
                    Chk.wrt( "FGDDem2BlLasAction::process04 fileZip " + fileZip.getAbsolutePath( ) + " unknown fileName = " + fileZipEntryName );
                }
            }
        } catch ( IOException e ) {
            ErrorLog.println( "FGDDem2BlLasAction::process04 IOException " + fileZip.getAbsolutePath( ) );
            return false;
        }
        return true;
    }

    /*
      JPGISDemのグリッドデータをLAS仕様で出力
     */
    private void process05( JPGISData jpgisData, File dirLas ) {
        // A dataset without DEM blocks writes nothing and adds no counts.
        final JPGISDem[] jpgisDemArray = jpgisData.getDemArray( );
        if ( jpgisDemArray == null ) {
            Chk.wrt( "FGDDem2BlLasAction::process05 null jpgisDem" );
            return;
        }

        boolean isBl = fgdDem2BlLasDialog.isCoordSystemBl( );
        boolean isXy = fgdDem2BlLasDialog.isCoordSystemXy( );
        int coordinateNum = fgdDem2BlLasDialog.getCoordSystemNumber( );

        // Per-file counters. They are added to the totals only after the loop, so the early return
        // on a projection failure leaves the totals unchanged.
        int count地表面 = 0;
        int count表層面 = 0;
        int count海水面 = 0;
        int count内水面 = 0;
        int countデータなし = 0;
        int countその他 = 0;
        int count9999地表面 = 0;
        int count9999その他 = 0;

        // File名
        final String bodyName = StringUtil.getBodyName( jpgisData.getFileName( ) );

        // 出力するポイント
        final ArrayList point3sArrayList = new ArrayList( 1000000 );

        measureString0 = bodyName;
        for ( int i = 0; i < jpgisDemArray.length; i++ ) {
            final Point3s[ ] sArray = jpgisDemArray[ i ].getPoint( );
            if ( sArray == null ) continue;

            // Progress is tracked per block: the total is the block's point count and the current
            // value is the index.
            measureCountAll = sArray.length;
            for ( int j = 0; j < sArray.length; j++ ) {
                measureCountCurrent = j;

                if ( sArray[ j ] == null ) continue;

                final double z = sArray[ j ].z;

                final String sources = ( String ) sArray[ j ].getSource( );

                // Points with a null source skip all filtering and are kept, even with z <= -9999.
                if ( sources != null ) {
                    // 地表面・その他は z <= -9999 を除外、海水面・内水面・データなしは出力しない
                    if ( sources.compareTo( "地表面" ) == 0 ) {
                        count地表面++;

                        if ( z <= -9999 ) {
                            count9999地表面++;
                            continue;
                        }
                    } else if ( sources.compareTo( "表層面" ) == 0 ) {
                        count表層面++;
                        // Surface points are counted and logged but kept, with no z filter.
                        Chk.wrt( "FGDDem2BlLasAction::process05 JPGISDem.TYPE_DSM" );
                    } else if ( sources.compareTo( "海水面" ) == 0 ) {
                        count海水面++;
                        continue;
                    } else if ( sources.contains( "内水面" ) ) {
                        count内水面++;
                        continue;
                    } else if ( sources.contains( "データなし" ) ) {
                        countデータなし++;
                        continue;
                    } else if ( sources.compareTo( "その他" ) == 0 ) {
                        countその他++;

                        if ( z <= -9999 ) {
                            count9999その他++;
                            continue;
                        }
                    }
                }

                // Cloned so the projection below does not change the point held in the DEM data.
                final Point3s xyz = ( Point3s ) sArray[ j ].clone( );
                // 平面直角座標系に変換
                if ( isXy ) {
                    // x and y are passed as degrees (logged as L and B). The result is read back
                    // from static BL2XY fields, so it must be copied before the next call. A
                    // failure abandons the whole file: no LAS is written and no counts are added.
                    final boolean ret = BL2XY.calcXYDegree( xyz.x, xyz.y, coordinateNum );
                    if ( !ret ) {
                        ErrorLog.println( "FGDDem2BlLasAction::process05 cannot calx xy degreeL=" + xyz.x + " degreeB=" + xyz.y );
                        return;
                    }

                    xyz.x = BL2XY.coordinateX;
                    xyz.y = BL2XY.coordinateY;
                }
                point3sArrayList.add( xyz );
            }
        }

        total地表面 += count地表面;
        total表層面 += count表層面;
        total海水面 += count海水面;
        total内水面 += count内水面;
        totalデータなし += countデータなし;
        totalその他 += countその他;
        total9999地表面 += count9999地表面;
        total9999その他 += count9999その他;

        // A file where every point was filtered out produces no LAS, only an attention report.
        if ( point3sArrayList.isEmpty( ) ) {
            Chk.wrt( "FGDDem2BlLasAction::process05 empty for bodyName = " + bodyName );
            landReport.report( Reportable.ATTENTION, bodyName + " 有効なポイント{地表面・その他）がありません" );
            return;
        }

        // Output is bodyName.las in the LAS folder, so inputs sharing a body name in different
        // folders or zips target the same path.
        LASSaveUtil.saveLasFile( Point3sUtil.systemArraycopy( point3sArrayList ), new File( dirLas, bodyName + ".las" ), hasLicense, this, landReport );
        appMediator.showReportLastRow( );
    }
}
