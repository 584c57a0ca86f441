/*
 * Measures valley widths at regular stations along valley axis polylines, using cross-sections cut
 * from an LOD terrain file. The axes come either from a DXF file or from a polyline shapefile with
 * an ID field. processDialog shows a reused dialog, and process00 then runs the chain process01 →
 * process02 → process03 → process04 → process05, each step reading its settings back from that
 * dialog. process02 validates inputs and loads the LOD, process03 opens an optional CSV per axis,
 * and process04 builds an optional shapefile per axis. process05 walks the stations, finds the
 * section's lowest point and where a horizontal line heightFromBottom above it meets both banks,
 * then hands each row to one of the process06 overloads, which share the countComment field.
 */
package ixdefen.main.lod;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LODから深さと幅 処理 ＜0＞
 */
public class LODToValley0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    /**
     * Used as the menu label, the dialog title and the title of the LOD read-failure warning
     * dialog.
     */
    private static final String MENU_NAME = "LOD\u304b\u3089\u6df1\u3055\u3068\u5e45";

    // シェープのフィールド名(ID)
    private static final String SHP_FIELD_NAME_ID = "ID";

    // 保存ファイル名の接頭辞
    private static final String SAVE_DXF_SHP_PRE = "\u6a2a\u65ad\u3067\u306e\u5e45";  // 横断での幅

    // 有効小数点位置
    private static final int DECIMAL_PLACE = 3;

    // CSVやSHPの列名
    private static final String FIELD_NAME_STATION = "\u6e2c\u70b9";  // 測点
    /**
     * These field names are also the attribute keys passed to setAttributeString in process05, so
     * they must stay identical to the names declared in createShpData.
     */
    private static final String FIELD_NAME_WIDTH = "\u5e45";  // 幅
    private static final String FIELD_NAME_RATIO = "\u5e45\uff0f\u9ad8\u3055";  // 幅／高さ

    // 出力済みコメント数
    private int countComment;

    // DXF⇒LOD⇒深さと幅ダイアログ
    private LODToValley0Dialog lodToValley0Dialog;

    /**
     * コンストラクタ
     * 画面のメニュー名を設定する。
     */
    public LODToValley0Action(AppMediator appMediator0) {
        super(MENU_NAME, appMediator0);
    }

    // ダイアログ表示
    // ダイアログで処理キャンセルの時は戻り値 false に基づいてキャンセル処理をする。
    @Override
    public boolean processDialog() {
        // process04 derives saveTestMode from this flag, so once this dialog has run, shapefiles
        // are written with saveTestMode false.
        hasLicense = true; // ライセンス有

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is constructed, packed and centred only on the first call; later calls reuse
        // the same instance and only call initialize again before showing it.
        if (lodToValley0Dialog == null) {
        // 初めての起動
            lodToValley0Dialog = new LODToValley0Dialog(MENU_NAME, appMediator);
            lodToValley0Dialog.initialize();
            lodToValley0Dialog.pack();
            lodToValley0Dialog.setLocationToCenter(landFrame);
        } else {
            lodToValley0Dialog.initialize();
        }
        lodToValley0Dialog.setVisible(true);
        if (lodToValley0Dialog.isOK() == false) {
        // 「キャンセル」ボタン
            return false;
        }

        return true;
    }

    // メイン処理
    @Override
    public boolean process00(CheckInfo check1, CheckInfo check2, Rect3d drawRect) {
        // Always reports success. Every failure inside process01/process02 is reported through
        // landReport or a warning dialog and ends with an early return, not through this boolean.
        process01(check1, check2, drawRect);
        return true;
    }

    // メイン処理
    private void process01(CheckInfo check1, CheckInfo check2, Rect3d drawRect) {

        // These values are only logged here; process05 reads them from the dialog again and halves
        // searchWidth there.
        double stationPitch = lodToValley0Dialog.getStationPitch(); // 測点の間隔(メートル)
        double heightFromBottom = lodToValley0Dialog.getHeightFromBottom(); // 谷底からの高さ(メートル)
        double searchWidth = lodToValley0Dialog.getSearchWidth(); // 横断方向に地形を参照する幅(メートル)
        landReport.report(Reportable.REPORT, "\u6e2c\u70b9\u306e\u9593\u9694(\u30e1\u30fc\u30c8\u30eb) = " + stationPitch);
        landReport.report(Reportable.REPORT, "\u8c37\u5e95\u304b\u3089\u306e\u9ad8\u3055(\u30e1\u30fc\u30c8\u30eb) = " + heightFromBottom);
        landReport.report(Reportable.REPORT, "\u6a2a\u65ad\u65b9\u5411\u306b\u5730\u5f62\u3092\u53c2\u7167\u3059\u308b\u5e45(\u30e1\u30fc\u30c8\u30eb) = " + searchWidth);

        // メイン処理
        process02(check1, check2, drawRect);
    }

    // メイン処理
    private void process02(CheckInfo check1, CheckInfo check2, Rect3d drawRect) {

        // 保存用 CSVフォルダ
        File topDir1 = null;
        // A null or empty path means no CSV output: topDir1 stays null and process03 then calls
        // process04 without a PrintStream.
        String saveCsv = lodToValley0Dialog.getSaveCsv();

        if (saveCsv != null && saveCsv.length() > 0) {
            // 指定有り 存在チェック
            topDir1 = new File(saveCsv);
            // A named but missing folder aborts the whole run instead of silently dropping that
            // output.
            if (topDir1.exists() == false) {
                // フォルダーが無い？
                landReport.report(Reportable.WARNING, "\u5e45\u306eCSV\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u30d5\u30a9\u30eb\u30c0\u300c" + saveCsv + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
        }

        // 確認用シェープファイル
        File topDir2 = null;
        // Same rule as the CSV folder; a null topDir2 makes process04 skip creating the
        // confirmation shapefile.
        String saveShp = lodToValley0Dialog.getSaveShp();

        if (saveShp != null && saveShp.length() > 0) {
            // 指定有り 存在チェック
            topDir2 = new File(saveShp);
            if (topDir2.exists() == false) {
                // フォルダーが無い？
                landReport.report(Reportable.WARNING, "\u78ba\u8a8d\u7528\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u30d5\u30a9\u30eb\u30c0\u300c" + saveShp + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
        }

        // DXF 谷
        DXFData dxfData = null;
        String openDxf = lodToValley0Dialog.getOpenDxf();

        if (openDxf != null && openDxf.length() > 0) {
            // 指定有り 存在チェック
            File dxfFile = new File(openDxf);
            if (dxfFile.exists() == false) {
                landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
            // A null result ends the run with no further warning from this method.
            dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
            if (dxfData == null) {
                return;
            }
        }

        // SHP 線
        SHPData shpData = null;
        String openShp = lodToValley0Dialog.getOpenShp();

        if (openShp != null && openShp.length() > 0) {
            // 指定有り 存在チェック
            File shpFile = new File(openShp);
            if (shpFile.exists() == false) {
                landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }

            shpData = SHPReadAction.readShpFile(shpFile, appMediator);
            if (shpData == null) {
                return;
            }

            // The ID field is required because each axis's ID names its output files, labels its
            // check items and heads its CSV comments.
            if (shpData.isPolyline() == false) {
                landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "\u306f\u30dd\u30ea\u30e9\u30a4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                return;
            }
            if (shpData.hasFieldName(SHP_FIELD_NAME_ID) == false) {
                landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "\u306b\u306f\u30d5\u30a3\u30fc\u30eb\u30c9\u300c" + SHP_FIELD_NAME_ID + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
                return;
            }
        }

        // At least one axis source is needed. If both are given, only the DXF is processed,
        // because its branch below returns before the shapefile branch.
        if (dxfData == null && shpData == null) {
            landReport.report(Reportable.WARNING, "\u8c37\u3092\u6307\u5b9a\u3059\u308bDXF\u3082SHP\u3082\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return;
        }

        // LOD 断面 調査
        String openLod = lodToValley0Dialog.getOpenLod();

        // Unlike the other inputs, a missing LOD path ends the run without any warning.
        if (openLod == null || openLod.length() == 0) {
            return;
        }
        // 指定有り
        File lodFile = new File(openLod);
        if (lodFile.exists() == false) {
            // 存在しない
            landReport.report(Reportable.WARNING, lodFile.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        // A directory path passes the exists check, so it is rejected separately here.
        if (lodFile.isFile() == false) {
            landReport.report(Reportable.WARNING, lodFile.getAbsolutePath() + "\u306f\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }

        // LOD 読み込み
        LODDataNode lodDataNode = (new LODReadLodAction("\u958b\u304f LOD(.lod)", appMediator)).process2(lodFile, false);
        // A LODReadLodAction instance is created only to call its process2 reader on the file.
        if (lodDataNode == null) {
            // 読み込み失敗
            appMediator.showWarningDialog(MENU_NAME, lodFile + "\u306e\u30ea\u30fc\u30c9\u3067\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
            return;
        }
        // One LODDataNodeSection wraps the loaded LOD and is reused for every axis and every
        // station.
        LODDataNodeSection section0 = new LODDataNodeSection(lodDataNode);

        if (dxfData != null) {
            DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
            // measureCountAll, measureCountCurrent and measureString0 are inherited fields,
            // updated once per layer here and once per shapefile record below.
            measureCountAll = dxfLayerArray.length;
            for (int ii = 0; ii < dxfLayerArray.length; ii++) {
                measureCountCurrent = ii;
                measureString0 = "\u30ec\u30a4\u30e4 " + dxfLayerArray[ii].getLayerName();
                DXFPolyline dxfPolyline[] = dxfLayerArray[ii].getPolylineArray();
                if (dxfPolyline == null) {
                    continue;
                }
                // Only a layer holding exactly one polyline is treated as a valley axis. A layer
                // with zero or several polylines is skipped without a warning; for example, a
                // layer with 3 polylines produces no CSV or shapefile.
                if (dxfPolyline.length == 1) {
                    // 1個しかない 谷
                    process03(dxfPolyline[0], null, section0, topDir1, topDir2, check1, check2, drawRect);
                }
            }
            // This return keeps the shapefile branch from running when a DXF was also given.
            return;
        }

        // SHAPE
        if (shpData != null) {
            // ポリラインの Shp シェープファイル
            SHPPolyline shpPolyline[] = shpData.getPolylineArray();
            if (shpPolyline == null) {
                return;
            }
            measureCountAll = shpPolyline.length;
            for (int ii = 0; ii < shpPolyline.length; ii++) {
                measureCountCurrent = ii;
                // Attribute ID(谷ID)
                String id = shpPolyline[ii].getAttributeString(SHP_FIELD_NAME_ID);
                // Records without an ID are skipped, since the ID is needed to build the output
                // file names.
                if (id == null || id.length() <= 0) {
                    continue;
                }
                measureString0 = "ID " + id;

                process03(null, shpPolyline[ii], section0, topDir1, topDir2, check1, check2, drawRect);
            }
        }
    }

    // 測線ごとの処理
    private void process03(DXFPolyline dxfPolyline, SHPPolyline shpPolyline, LODDataNodeSection section0, File topDir1, File topDir2, CheckInfo check1, CheckInfo check2, Rect3d drawRect) {

        if (topDir1 != null) {
            // 保存用CSV指定あり
            // CSVを新規作成する
            DXFLayer dxfLayer = null;
            if (dxfPolyline != null) {
                dxfLayer = dxfPolyline.getDxfLayer();
            }
            String csvName = null;
            // The name joins the prefix, the body name of the source file and the layer name or ID
            // with underscores. FileOutputStream replaces an existing file, so two layers or
            // records sharing a name and ID overwrite each other's CSV.
            if (dxfPolyline != null) {
                csvName = SAVE_DXF_SHP_PRE // 横断での幅
                        + "_" + StringUtil.getBodyName(dxfPolyline.getDxfLayer().
                        getDxfData().getFileName())
                        + "_" + dxfLayer.getLayerName() + ".csv";
            } else {
                csvName = SAVE_DXF_SHP_PRE // 横断での幅
                        + "_" + StringUtil.getBodyName(shpPolyline.getFileName())
                        + "_" + shpPolyline.getAttributeString(SHP_FIELD_NAME_ID) + ".csv";
            }

            File csvFile = new File(topDir1, csvName);
            try {
                FileOutputStream fileOut = new FileOutputStream(csvFile);
                BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);
                PrintStream pri = new PrintStream(bufOut);
                // Five parameter lines. process06 appends one of them to each of the first five
                // data rows, so the CSV records the settings it was made with.
                String[] comments = new String[5];
                if (dxfLayer != null) {
                    comments[0] = "\u30d5\u30a1\u30a4\u30eb\u540d=" + dxfLayer.getDxfData().getFileName();
                    comments[1] = "\u30ec\u30a4\u30e4\u540d=" + dxfLayer.getLayerName();
                } else {
                    comments[0] = "\u30d5\u30a1\u30a4\u30eb\u540d=" + shpPolyline.getFileName();
                    comments[1] = "ID=" + shpPolyline.getAttributeString(SHP_FIELD_NAME_ID);
                }
                comments[2] = "\u6e2c\u70b9\u306e\u9593\u9694 = " + lodToValley0Dialog.getStationPitch();
                comments[3] = "\u8c37\u5e95\u304b\u3089\u306e\u9ad8\u3055=" + lodToValley0Dialog.getHeightFromBottom();
                comments[4] = "\u6a2a\u65ad\u65b9\u5411\u306b\u5730\u5f62\u3092\u53c2\u7167\u3059\u308b\u5e45=" + lodToValley0Dialog.getSearchWidth();
                // The header has eight columns; the last one receives the comment strings from
                // process06.
                pri.println("\u6e2c\u70b9,\u6570\u5b66X,\u6570\u5b66Y,\u8c37\u5e95\u306e\u6a19\u9ad8,\u8c37\u5168\u4f53\u306e\u5e45,\u5e45(m),\u5e45/\u9ad8\u3055,\u305d\u306e\u4ed6");

                process04(dxfPolyline, shpPolyline, section0, pri, comments, topDir2, check1, check2, drawRect);

                // Closing the PrintStream flushes the BufferedOutputStream; without it, buffered
                // rows could stay unwritten.
                pri.close();

                // 保存ファイルを報告
                landReport.reportSave(csvFile);

            } catch (IOException e) {
                // Only opening the FileOutputStream can throw IOException here, because
                // PrintStream does not throw it on writes.
                landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "\u306e\u4fdd\u5b58\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
                e.printStackTrace();
            }
        } else {
            // 保存用CSV無し
            process04(dxfPolyline, shpPolyline, section0, null, null, topDir2, check1, check2, drawRect);
        }
    }

    // 測線ごとの処理
    private void process04(DXFPolyline dxfPolyline, SHPPolyline shpPolyline, LODDataNodeSection section0, PrintStream pri, String[] comments, File topDir2, CheckInfo check1, CheckInfo check2, Rect3d drawRect) {

        SHPData shpData = null;
        if (topDir2 != null) {
            // 保存用SHP指定あり
            // 保存用 シェープファイルを新規作成する
            String shpName = null;
            // The shapefile name follows the same pattern as the CSV name, with a .shp extension,
            // and lives in topDir2.
            if (dxfPolyline != null) {
                shpName = SAVE_DXF_SHP_PRE // 横断での幅
                        + "_" + StringUtil.getBodyName(dxfPolyline.getDxfLayer().
                        getDxfData().getFileName())
                        + "_" + dxfPolyline.getDxfLayer().getLayerName() + ".shp";
            } else {
                shpName = SAVE_DXF_SHP_PRE // 横断での幅
                        + "_" + StringUtil.getBodyName(shpPolyline.getFileName())
                        + "_" + shpPolyline.getAttributeString(SHP_FIELD_NAME_ID) + ".shp";
            }
            File shpFile = new File(topDir2, shpName);
            shpData = createShpData(shpFile);
        }

        // process05 adds one record to shpData for each station that completes all steps, so
        // writing has to wait until it returns.
        process05(dxfPolyline, shpPolyline, section0, pri, comments, shpData, check1, check2, drawRect);

        // Written only when hasAliveShape reports true, so an axis with no completed station
        // leaves no shapefile.
        if (shpData != null && shpData != null && shpData.hasAliveShape()) {
            boolean saveTestMode = hasLicense == false;
            // The target path is the absolute path that createShpData stored in shpData.
            SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData,
                    3, -1,
                    false, appMediator.getLandReport(), saveTestMode);
        }
    }

    // 測線ごとの処理
    private void process05(DXFPolyline dxfPolyline, SHPPolyline shpPolyline, LODDataNodeSection section0, PrintStream pri, String[] comments, SHPData shpData, CheckInfo check1, CheckInfo check2, Rect3d drawRect) {

        double stationPitch = lodToValley0Dialog.getStationPitch(); // 測点の間隔(メートル)
        double heightFromBottom
                = lodToValley0Dialog.getHeightFromBottom(); // 谷底からの高さ(メートル)
        // The dialog gives the total cross width; halving it gives the reach on each side of the
        // axis. For example, 100 m searches 50 m to the left and 50 m to the right.
        double searchWidth = lodToValley0Dialog.getSearchWidth() / 2.0; // 横断方向に地形を参照する幅の半分(メートル)

        String idString = null;
        Polyline3d targetPolyline = null; // 谷 軸線

        // idString labels every check item of this axis: the layer name for a DXF axis, the ID for
        // a shapefile axis.
        if (dxfPolyline != null) {
            idString = dxfPolyline.getLayerName();
            targetPolyline = dxfPolyline.createPolyline3d();
        } else {
            idString = shpPolyline.getAttributeString(SHP_FIELD_NAME_ID);
            targetPolyline = shpPolyline.createPolyline3d();
        }

        LODDataNode lodDataNode = section0.getLodDataNode();

        // 低い側が始点になるよう反転
        Point3d firstPoint = targetPolyline.getFirstPoint();
        Point3d lastPoint = targetPolyline.getLastPoint();
        // The ends are compared only when getAltitude succeeds for both. Station No.0 then lies at
        // the lower end; for example, ends at 120 m and 80 m are swapped. If either end falls
        // outside the LOD, the drawn direction is kept.
        if (lodDataNode.getAltitude(firstPoint, false)
                && lodDataNode.getAltitude(lastPoint, false)
                && firstPoint.z > lastPoint.z) {
            targetPolyline.reverse();
        }

        // 2d幾何処理の前に事前処理
        int size0 = targetPolyline.size();
        // The coordinate arrays are taken after the possible reverse, so the perpendicular search
        // below measures distance from the same end as getPointDistance2D.
        double[] x0 = targetPolyline.getX();
        double[] y0 = targetPolyline.getY();
        targetPolyline.getZ();
        // Widens the caller's drawRect so it covers this axis.
        drawRect.expand(targetPolyline, false);

        new ArrayList<>(1000);
        // 残りコメント用カウンタ
        countComment = 0;

        // メイン処理：測点ごとに軸線の垂線方向の断面を作る
        for (int ii = 0; ii < 1000000; ii++) {
            // Station ii lies ii × stationPitch metres along the axis in plan, e.g. a 20 m pitch
            // gives 0, 20, 40 m. The loop ends at the first distance for which getPointDistance2D
            // returns null. With a pitch of 0, every station sits at distance 0, so only the
            // 1000000 cap stops it. countComment was just reset, so each axis's CSV starts its
            // comments again.
            double sinter = ii * stationPitch;
            // 測点 ii
            Point3d pointOnAxis = targetPolyline.getPointDistance2D(sinter);
            if (pointOnAxis == null) {
                break; // 終了
            }
            // 左端を求める
            boolean positiveSide = true; // 垂線 左方向
            // A station without a left end writes nothing at all, not even its number, unlike the
            // later failures.
            if (Geom2d.getPerpendicularPoint(size0, x0, y0, sinter, positiveSide, searchWidth) == false) {
                // 左端なし 何も記録しない
                continue;
            }
            // getPerpendicularPoint returns its point through the static Geom2d.intersectionX/Y,
            // so they must be copied before the right-side call overwrites them.
            double pX0 = Geom2d.intersectionX;
            double pY0 = Geom2d.intersectionY;
            // 右端を求める
            positiveSide = false; // 垂線 右方向
            // A missing right end still writes a row holding only the station number and its axis
            // X and Y.
            if (Geom2d.getPerpendicularPoint(size0, x0, y0, sinter, positiveSide, searchWidth) == false) {
                // 垂線と交差していない
                process06(ii, pointOnAxis.x, pointOnAxis.y, pri, comments);
                continue;
            }
            // 左端、右端が揃った 左端から右端に行く
            double pX1 = Geom2d.intersectionX;
            double pY1 = Geom2d.intersectionY;

            // 断面を作る
            Polyline3d[] polyline3dSec0 = section0.getSection(pX0, pY0, pX1, pY1);
            if (polyline3dSec0 == null) {
                // 抽出されなかった
                // 測点の数字のみ記録
                process06(ii, pointOnAxis.x, pointOnAxis.y, pri, comments);
                continue;
            }
            // Only the first section polyline is used below; any extra ones are just logged
            // through Chk.wrt.
            if (polyline3dSec0.length != 1) {
                Chk.wrt("LODToValley0Action::process05 ii=" + ii + " polyline3dSec0.length=" + polyline3dSec0.length);
            }
            // 確認用1 断面線
            if (check1 != null) {
                // consecutiveChecked is an inherited counter, raised once per station so every
                // check1 item of that station shares one number. The section is cloned before
                // being handed to check1.
                consecutiveChecked++;
                for (int jj = 0; jj < polyline3dSec0.length; jj++) {
                    Polyline3d pl = (Polyline3d) polyline3dSec0[jj].clone();
                    Point3d locationPoint = pl.getMiddlePoint2D();
                    check1.addInfo(
                            consecutiveChecked,
                            idString + " \u65ad\u9762 No." + ii,
                            pl,
                            locationPoint,
                            pl);
                }
            }

            // 断面線から最低高さの位置を求める
            int sectionLowestIndex = Polyline3dUtil.searchLowestIndex0(
                    polyline3dSec0[0],
                    pointOnAxis.x,
                    pointOnAxis.y);

            // A negative index means no lowest point was found; the row then carries only the
            // station number and the axis X and Y.
            if (sectionLowestIndex < 0) {
                // 測点の数字のみ記録
                process06(ii, pointOnAxis.x, pointOnAxis.y, pri, comments);
                continue;
            }

            // 確認用1 最低点
            if (sectionLowestIndex >= 0 && check1 != null) {
                Point3d lowestPoint = polyline3dSec0[0].getMiddlePoint(sectionLowestIndex);
                check1.addInfo(consecutiveChecked,
                        idString + " \u6700\u3082\u4f4e\u3044\u70b9 No." + ii,
                        lowestPoint,
                        lowestPoint);
            }

            // 左右両岸の最高点を求める
            // 最低点で横断線を左右に分ける
            Polyline3d left = null, right = null;
            // Both halves include the lowest point, so each starts at the valley bottom. left runs
            // from it back to index 0, and right runs from it to the last point. For example, with
            // 7 points and lowest index 2, left holds 2,1,0 and right holds 2..6.
            int indexMax = polyline3dSec0[0].size();
            left = new Polyline3d(sectionLowestIndex + 1);
            for (int jj = sectionLowestIndex; jj >= 0; jj--) {
                left.add(polyline3dSec0[0].getMiddlePoint(jj));
            }
            right = new Polyline3d(indexMax - sectionLowestIndex + 1);
            for (int jj = sectionLowestIndex; jj < indexMax; jj++) {
                right.add(polyline3dSec0[0].getMiddlePoint(jj));
            }

            // 左側の最高点を見つける
            double leftMaxX = left.getX(0);
            double leftMaxY = left.getY(0);
            double leftMaxZ = left.getZ(0);
            int leftSize = left.size();
            // Because of >=, ties go to the point farther from the bottom. The search starts at
            // the bottom itself, so a bank that never rises leaves its crest at the bottom point.
            for (int jj = 1; jj < leftSize; jj++) {
                if (left.getZ(jj) >= leftMaxZ) {
                    leftMaxX = left.getX(jj);
                    leftMaxY = left.getY(jj);
                    leftMaxZ = left.getZ(jj);
                }
            }
            // 右側の最高点を見つける
            double rightMaxX = right.getX(0);
            double rightMaxY = right.getY(0);
            double rightMaxZ = right.getZ(0);
            int rightSize = right.size();
            for (int jj = 1; jj < rightSize; jj++) {
                if (right.getZ(jj) >= rightMaxZ) {
                    rightMaxX = right.getX(jj);
                    rightMaxY = right.getY(jj);
                    rightMaxZ = right.getZ(jj);
                }
            }
            // Plan distance between the two crests, ignoring height. For example, crests at (0,0)
            // and (30,40) give 50.
            double leftRightSectionWidth = Math.sqrt((rightMaxX - leftMaxX) * (rightMaxX - leftMaxX) + (rightMaxY - leftMaxY) * (rightMaxY - leftMaxY)); // 右岸 ⇔ 左岸の設計幅

            // The horizontal measuring level, e.g. a bottom at 85 m with heightFromBottom 5 gives
            // 90 m.
            double sekkeiPlaneZ = polyline3dSec0[0].getZ(sectionLowestIndex)
                    + heightFromBottom; // 設計水平面で2等分する
            // 確認用1 縦線
            if (check1 != null) {
                Point3d sekkeiPoint = polyline3dSec0[0].getMiddlePoint(sectionLowestIndex);
                Polyline3d b = new Polyline3d(2);
                b.add(sekkeiPoint.x, sekkeiPoint.y, polyline3dSec0[0].getZ(sectionLowestIndex));
                b.add(sekkeiPoint.x, sekkeiPoint.y, sekkeiPlaneZ);
                check1.addInfo(consecutiveChecked,
                        idString + " \u7e26\u7dda No." + ii + " \u6a19\u9ad8\u5dee=" + heightFromBottom,
                        b,
                        sekkeiPoint,
                        b);
            }

            double earthWidth = 0.0;
            double ratio_H = 0.0;
            // Intersects the left bank, walked from the bottom outward, with the horizontal plane
            // at sekkeiPlaneZ. The result comes back through the static Geom3d.intersectionX/Y/Z,
            // which are copied right after.
            boolean tf = Geom3d.getPolylinePlaneIntersection(
                    left.size(),
                    left.getX(),
                    left.getY(),
                    left.getZ(),
                    // 水平面
                    0.0, 0.0, 1.0, sekkeiPlaneZ);
            // If a bank never reaches that level, earthWidth and ratio_H are still 0. The full
            // process06 prints only positive values, so those cells stay empty.
            if (tf == false) {
                // 左岸交点なし
                process06(ii,
                        polyline3dSec0[0].getX(sectionLowestIndex),
                        polyline3dSec0[0].getY(sectionLowestIndex),
                        polyline3dSec0[0].getZ(sectionLowestIndex),
                        leftRightSectionWidth,
                        earthWidth,
                        ratio_H,
                        pri, comments);
                continue;
            }
            Point3d leftPoint = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);

            tf = Geom3d.getPolylinePlaneIntersection(
                    right.size(),
                    right.getX(),
                    right.getY(),
                    right.getZ(),
                    // 水平面
                    0.0, 0.0, 1.0, sekkeiPlaneZ);
            if (tf == false) {
                // 右岸交点なし
                process06(ii,
                        polyline3dSec0[0].getX(sectionLowestIndex),
                        polyline3dSec0[0].getY(sectionLowestIndex),
                        polyline3dSec0[0].getZ(sectionLowestIndex),
                        leftRightSectionWidth,
                        earthWidth,
                        ratio_H,
                        pri, comments);
                continue;
            }
            // Copied at once, because the static Geom3d fields are overwritten on the next
            // intersection call.
            Point3d rightPoint = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
            // 確認用2 設計横線
            if (check2 != null) {
                // The label location is a clone, so check2 does not share leftPoint with the
                // line's points.
                Point3d l = (Point3d) leftPoint.clone();
                Polyline3d b = new Polyline3d(2);
                b.add(leftPoint.x, leftPoint.y, leftPoint.z);
                b.add(rightPoint.x, rightPoint.y, rightPoint.z);
                consecutiveConfirm++;
                check2.addInfo(consecutiveConfirm,
                        idString + " \u6a2a\u7dda No." + ii + " \u6a19\u9ad8=" + sekkeiPlaneZ,
                        b,
                        l,
                        b);
            }

            // 地形との水平交線の幅
            double dx2 = leftPoint.x - rightPoint.x;
            double dy2 = leftPoint.y - rightPoint.y;
            // Plan width of the horizontal line between the two bank crossings. For example,
            // crossings 12 m apart at a height of 5 give ratio_H 2.4. With heightFromBottom 0,
            // ratio_H becomes Infinity, or NaN when the width is 0 too.
            earthWidth = Math.sqrt(dx2 * dx2 + dy2 * dy2); // 地形の幅
            ratio_H = earthWidth / heightFromBottom; // 地形の幅／高さ

            // 結果 その他
            process06(ii,
                    polyline3dSec0[0].getX(sectionLowestIndex),
                    polyline3dSec0[0].getY(sectionLowestIndex),
                    polyline3dSec0[0].getZ(sectionLowestIndex),
                    leftRightSectionWidth,
                    earthWidth,
                    ratio_H,
                    pri, comments);

            // 保存用SHP 測点と幅、幅／高さ、縦線・横線・断面線の出力
            if (shpData != null) {
                // One record per completed station holds three polylines: the vertical line from
                // the bottom up to the measuring level, the bank-to-bank horizontal line and a
                // clone of the section. Its attributes are the station label plus width and ratio
                // formatted to DECIMAL_PLACE digits.
                SHPRecord shpRecord = shpData.createNewRecord();
                shpRecord.setAttributeString(FIELD_NAME_STATION, "No." + ii);
                shpRecord.setAttributeString(FIELD_NAME_WIDTH, Fmt.fmt(earthWidth, DECIMAL_PLACE));
                shpRecord.setAttributeString(FIELD_NAME_RATIO, Fmt.fmt(ratio_H, DECIMAL_PLACE));

                // 縦線 Polyline
                Point3d sectionLowestPoint = polyline3dSec0[0].getMiddlePoint(sectionLowestIndex);
                Polyline3d tateLine = new Polyline3d(2);
                tateLine.add(sectionLowestPoint.x, sectionLowestPoint.y, polyline3dSec0[0].getZ(sectionLowestIndex));
                tateLine.add(sectionLowestPoint.x, sectionLowestPoint.y, sekkeiPlaneZ);

                SHPPolyline polyLine = new SHPPolyline(
                        tateLine, true, false, shpRecord);
                shpRecord.addElement(polyLine);

                // 横線 Polyline
                Polyline3d yokoLine = new Polyline3d(2);
                yokoLine.add(leftPoint.x, leftPoint.y, leftPoint.z);
                yokoLine.add(rightPoint.x, rightPoint.y, rightPoint.z);

                polyLine = new SHPPolyline(
                        yokoLine, true, false, shpRecord);
                shpRecord.addElement(polyLine);

                Polyline3d srcLine = (Polyline3d) polyline3dSec0[0].clone();

                polyLine = new SHPPolyline(
                        srcLine, true, false, shpRecord);
                shpRecord.addElement(polyLine);
                shpData.addRecord(shpRecord);
            }
        }
     }
    // 測点 測点の数字のみ
    private void process06(int ii, double x, double y, PrintStream pri, String[] comments) {
        // Without a CSV nothing is written. After station, X and Y come five separators, so a
        // remaining comment lands in the eighth column, as in the other overload, e.g.
        // "No.4,12.345,67.890,,,,,text"; rows without a comment stay three columns wide.
        if (pri == null) {
            return;
        }

        pri.print("No." + ii);
        pri.print(",");
        pri.print(Fmt.fmt(x, DECIMAL_PLACE));
        pri.print(",");
        pri.print(Fmt.fmt(y, DECIMAL_PLACE));
        if (comments != null && countComment < comments.length) {
            pri.print(",");
            pri.print(",");
            pri.print(",");
            pri.print(",");
            pri.print(",");
            pri.print(comments[countComment]);
            countComment++;
        }
        pri.println();
    }

    // 結果 その他
    private void process06(int ii, double x, double y, double z, double leftRightSectionWidth, double earthWidth, double ratio_H, PrintStream pri, String[] comments) {
        if (pri == null) {
            return;
        }

        pri.print("No." + ii);
        pri.print(",");
        pri.print(Fmt.fmt(x, DECIMAL_PLACE));
        pri.print(",");
        pri.print(Fmt.fmt(y, DECIMAL_PLACE));
        pri.print(",");
        // Each value is printed only when it is above 0, so a bottom at or below elevation 0, and
        // the 0 placeholders from a failed bank intersection, leave empty cells.
        if (z > 0.0) {
            pri.print(Fmt.fmt(z, DECIMAL_PLACE));
        }
        pri.print(",");
        if (leftRightSectionWidth > 0.0) {
            pri.print(Fmt.fmt(leftRightSectionWidth, DECIMAL_PLACE));
        }
        pri.print(",");
        if (earthWidth > 0.0) {
            pri.print(Fmt.fmt(earthWidth, DECIMAL_PLACE));
        }

        pri.print(",");
        if (ratio_H > 0.0) {
            pri.print(Fmt.fmt(ratio_H, DECIMAL_PLACE));
        }

        // countComment is shared by both overloads, so the five comments go on the first five rows
        // whatever their kind. An axis with fewer rows never writes the rest.
        if (comments != null && countComment < comments.length) {
            // 継続コメント
            pri.print(",");
            pri.print(comments[countComment]);
            countComment++;
        }
        pri.println();
    }

    // 保存用SHP シェープファイル編集開始
    // Shpファイルを新規作成する
    private SHPData createShpData(File shpFile) {

        // Three attribute fields, in the same order as the setAttributeString calls in process05:
        // the station as a 10-byte character field, then width and ratio as 10-byte numeric fields
        // with DECIMAL_PLACE decimals.
        int fieldLength0 = 3;

        // 測点、幅、幅／高さ
        String[] fieldName = new String[fieldLength0];
        char[] fieldType = new char[fieldLength0];
        int[] byteSize = new int[fieldLength0];
        int[] decimalPlaces = new int[fieldLength0];
        int[] lowerBound = null;
        int[] upperBound = null;

        int ii = 0;
        fieldName[ii] = FIELD_NAME_STATION; // 測点
        fieldType[ii] = 'C';
        byteSize[ii] = 10;
        decimalPlaces[ii] = 0;

        ii++;
        fieldName[ii] = FIELD_NAME_WIDTH; // 幅
        fieldType[ii] = 'N';
        byteSize[ii] = 10;
        decimalPlaces[ii] = DECIMAL_PLACE;

        ii++;
        fieldName[ii] = FIELD_NAME_RATIO; // 幅／高さ
        fieldType[ii] = 'N';
        byteSize[ii] = 10;
        decimalPlaces[ii] = DECIMAL_PLACE;

        // The SHPData keeps both the file's short name and its absolute path; process04 later
        // writes to the path returned by getFullName.
        SHPData shpData = new SHPData(
                13,
                shpFile.getName(),
                shpFile.getAbsolutePath(),
                fieldName,
                fieldType,
                byteSize,
                decimalPlaces,
                lowerBound,
                upperBound,
                this.landReport);
        // Made editable before it is returned, ahead of the records that process05 creates and
        // adds.
        shpData.setEditable();

        return shpData;
    }

}
