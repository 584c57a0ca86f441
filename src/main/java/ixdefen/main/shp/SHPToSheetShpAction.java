/*
 * Builds a polygon shapefile of the map sheets (図郭) that the shapefiles in a chosen folder
 * actually touch. processDialog shows the dialog and checks its input; process00 then runs the
 * chain process01 to process02, which checks the folder again, and then process03. process03 joins
 * every file's extent, asks SheetUtil for the sheets covering it, and files each sheet as a
 * DataSet in a RectChecker index. The process04 and process05 methods then mark each sheet reached
 * by a point, a vertex, an edge or a polygon interior. Only marked sheets are written, with a .prj
 * file, and they are also registered in checkInfo2.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** 図郭のシェープファイルを作成する */

public class SHPToSheetShpAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "図郭のシェープファイル作成";
    private SHPToSheetShpDialog shpToSheetShpDialog;
    /**
     * Passed to the RectChecker constructor together with the overall extent and the sheet count.
     */
    private final static int RECTANGLE_PER_TILE = 30;
    /**
     * Used both as the single attribute field name in createShpData and as the key when each
     * record's sheet name is set.
     */
    private final static String SHEET_FIELD_NAME = "図郭";

    /** コンストラクタ。

     @param isMenu  メニューのフラグ
     @param appMediator  調整役
     */
    public SHPToSheetShpAction(
        final boolean isMenu, final AppMediator appMediator) {
        super(MENU_NAME, isMenu, appMediator);
    }

    /** ダイアログを作成して、表示とイベントに対する処理を行う。
     処理継続の時 true、停止の時 false を返す。

     @return  処理継続の時 true、停止の時 false
     */
    @Override
    public boolean processDialog() {
        super.measureInitialize();
        // hasLicense is only ever set to true here; later it decides the isOutsideUp flag given to
        // the shapefile writer.
        if (AppOpt.isLicenseOK()) hasLicense = true;
        if (!hasLicense) {
            boolean isYes = appMediator.showConfirmDialog(MENU_NAME,
                "ライセンスが設定されていないので、出力の一部を改変します");
            if (!isYes) return false;
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once and then reused; initialize runs on
        // every show, so old input is reset each time.
        if (shpToSheetShpDialog == null) {
            shpToSheetShpDialog =
                new SHPToSheetShpDialog(MENU_NAME, appMediator);    // constructor 
            shpToSheetShpDialog.initialize();
            shpToSheetShpDialog.pack();
            shpToSheetShpDialog.setLocationToCenter(landFrame);
        }
        else {                              // インスタンスは既にある時 
            shpToSheetShpDialog.initialize();
        }
        shpToSheetShpDialog.setVisible(true);
        // isOK is read after setVisible returns, so a cancelled dialog ends the action before any
        // input check.
        if (!shpToSheetShpDialog.isOK()) return false;      // キャンセル

        // ＯＫの時、ダイアログの入力をエラー・チェックする 
        appMediator.popReportPanel();           // ログ・パネルの表示 
        appMediator.messageToStatusbar(null);   // 一度クリア 
        String openShp = shpToSheetShpDialog.getOpenShp();
        if ((openShp == null) || (openShp.length() == 0)) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }
        File openFolder = new File(openShp);
        if (!openFolder.exists()) {
            appMediator.showWarningDialog(
                "フォルダ[" + openShp + "]がありません");
            return false;
        }
        if (!openFolder.isDirectory()) {
            appMediator.showWarningDialog(
                "フォルダ[" + openShp + "]はフォルダではありません");
            return false;
        }
        File[] fileArray = openFolder.listFiles();
        if ((fileArray == null) || (fileArray.length == 0)) {
            appMediator.showWarningDialog(
                "フォルダ[" + openShp + "]にファイルがありません");
            return false;
        }
        // Only files accepted by SHPUtil.listupShpFiles count, so a folder holding only other
        // files stops here with no warning dialog.
        File[] shpArray = SHPUtil.listupShpFiles(openFolder, landReport);

        if ((shpArray == null) || (shpArray.length == 0)) return false;
        String saveShp = shpToSheetShpDialog.getSaveShp();
        if ((saveShp == null) || (saveShp.length() == 0)) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        // Returns true only when every check above has passed.
        return true;
    }

    /** メインの処理を行う。入力フォルダのシェープファイルから図郭のシェープファイルを作成する。
     常に true を返す。

     @param checkInfo  チェック情報
     @param checkInfo2  作成した図郭を登録するチェック情報
     @param sheetRectangle  図郭の外枠
     @return  常に true
     */
    @Override
    public boolean process00(final CheckInfo checkInfo,
            final CheckInfo checkInfo2, final Rect3d sheetRectangle) {
        // Returns true even when the later steps stop early; their problems are written only to
        // the report.
        process01(checkInfo, checkInfo2, sheetRectangle);
        return true;
    }

    private void process01(final CheckInfo checkInfo,
            final CheckInfo checkInfo2, final Rect3d sheetRectangle) {
//  フォルダ・エラーなどのチェック処理を行う 
        process02(checkInfo, checkInfo2, sheetRectangle);
    }

    /**
     * The dialog values are read again here, and each problem goes to landReport as a warning
     * instead of a dialog, then ends the run quietly.
     */
    private void process02(final CheckInfo checkInfo,
            final CheckInfo checkInfo2, final Rect3d sheetRectangle) {

// 以下は processDialog の入力チェックと重複している 
        String openShp = shpToSheetShpDialog.getOpenShp();      // 入力フォルダ 
        if ((openShp == null) || (openShp.length() == 0)) {
            landReport.report(Reportable.WARNING,
                "入力フォルダが指定されていません");
            return;
        }
        File openFolder = new File(openShp);
        if (!openFolder.exists()) {
            landReport.report(Reportable.WARNING,
                "フォルダ[" + openShp + "]がありません");
            return;
        }
        if (!openFolder.isDirectory()) {
            landReport.report(Reportable.WARNING,
                "フォルダ[" + openShp + "]はフォルダではありません");
            return;
        }
        File[] openArray = openFolder.listFiles();
        if ((openArray == null) || (openArray.length == 0)) {
            landReport.report(Reportable.WARNING,
                "フォルダ[" + openShp + "]にファイルがありません");
            return;
        }
        File[] shpArray = SHPUtil.listupShpFiles(openFolder, landReport);
        if ((shpArray == null) || (shpArray.length == 0)) return;
        process03(shpArray, checkInfo, checkInfo2);
    }

    private void process03(
            final File[] shpArray, final CheckInfo checkInfo,
            final CheckInfo checkInfo2) {
        
        LandReport landReport = appMediator.getLandReport();
        // Starts with an empty rectangle and grows it by each file's header extent; a file whose
        // extent reads as null is left out of the union.
        Rect2d shpRect2d = new Rect2d();
        for (int ii = 0; ii < shpArray.length; ii++) {
            Rect2d rect2d = SHPReader.readShpRect(shpArray[ii]);
            if (rect2d != null) shpRect2d.expand(rect2d);
        }
        landReport.report(Reportable.REPORT,
            "シェープファイル全体の範囲　東 " + shpRect2d.minX);
        landReport.report(Reportable.REPORT,
            "シェープファイル全体の範囲　西 " + shpRect2d.maxX);
        landReport.report(Reportable.REPORT,
            "シェープファイル全体の範囲　南 " + shpRect2d.minY);
        landReport.report(Reportable.REPORT,
            "シェープファイル全体の範囲　北 " + shpRect2d.maxY);
        Chk.wrt("SHPToSheetShpAction::process04 before calc sheet");
        // The coordinate number decides the sheet grid here and is written into the .prj file at
        // the end.
        int coordNumber = shpToSheetShpDialog.getCoordNumber();

        int mapLevel = shpToSheetShpDialog.getMapLevel();
        boolean isMapLevel2500Four = shpToSheetShpDialog.getMapLevel2500Four();
        boolean isMapLevel1000Four = shpToSheetShpDialog.getMapLevel1000Four();

        // Two parallel lists that calcSheetRect fills: sheet names (String) and their extents
        // (Rect2d), at matching indexes, with the count returned.
        ArrayList sheetList = new ArrayList(1000);
        ArrayList rect2dList = new ArrayList(1000);
        int sheetCount = SheetUtil.calcSheetRect(
            coordNumber, mapLevel, isMapLevel2500Four, isMapLevel1000Four, 
            shpRect2d.minX, shpRect2d.minY, shpRect2d.maxX, shpRect2d.maxY,
            sheetList, rect2dList, landReport);
        if (sheetCount <= 0) {
            landReport.report(Reportable.WARNING,
                "シェープファイルの範囲から図郭の範囲が計算できません");
            return;
        }
        Chk.wrt("SHPToSheetShpAction::process04 after calc sheet count=" + sheetCount);
        // Each DataSet pairs the name and rectangle at the same index, so dataSet0 keeps
        // calcSheetRect's order, and the output records follow that order.
        DataSet[] dataSet0 = new DataSet[sheetCount];
        for (int ii = 0; ii < sheetCount; ii++) {
            dataSet0[ii] = new DataSet((String) sheetList.get(ii),
                (Rect2d) rect2dList.get(ii));
        }

// 図郭をタイル状に登録して、位置から図郭を探せるようにする 
        RectChecker rectChecker =
            new RectChecker(shpRect2d, sheetCount, RECTANGLE_PER_TILE);
        for (int ii = 0; ii < dataSet0.length; ii++) {
            rectChecker.addRect(dataSet0[ii].rect2d.minX, dataSet0[ii].rect2d.minY,
                dataSet0[ii].rect2d.maxX, dataSet0[ii].rect2d.maxY, dataSet0[ii]);
        }
        for (int ii = 0; ii < shpArray.length; ii++) {
            // measureString0 takes the current file name, so progress shows which input file is
            // being scanned.
            measureString0 = shpArray[ii].getName();    // 地図情報のファイル名 
            process04(shpArray[ii], rectChecker, dataSet0);
            // Stops reading further files once every sheet is marked, because no more input can
            // change the result.
            if (isDoneAll(dataSet0)) break;
        }

//  図郭のシェープファイルの書き込み処理 
        SHPData writeSHPData = createShpData(dataSet0[0].name.length());
        int writeCount = 0;
        for (int ii = 0; ii < dataSet0.length; ii++) {
            // Sheets that no input feature reached are not written.
            if (!dataSet0[ii].exist) continue;
            SHPRecord writeSHPRecord = writeSHPData.createNewRecord();      // 出力 
            writeSHPRecord.setAttributeMisc(
                SHEET_FIELD_NAME, dataSet0[ii].name, landReport);
            Rect2d rect2d = dataSet0[ii].rect2d;
            // A closed ring of five points, the last one repeating the first; for minX=0, minY=0,
            // maxX=100, maxY=50 it runs (0,0), (100,0), (100,50), (0,50), (0,0).
            Polyline3d polyline3d = new Polyline3d(5);
            polyline3d.add(rect2d.minX, rect2d.minY, 0.0);
            polyline3d.add(rect2d.maxX, rect2d.minY, 0.0);
            polyline3d.add(rect2d.maxX, rect2d.maxY, 0.0);
            polyline3d.add(rect2d.minX, rect2d.maxY, 0.0);
            polyline3d.add(rect2d.minX, rect2d.minY, 0.0);
            // The ring was built counterclockwise, so reversing it makes it clockwise, the order
            // the shapefile format uses for outer polygon rings.
            polyline3d.reverse();
            writeSHPRecord.addElement(
                new SHPPolyline(polyline3d, false, false, writeSHPRecord));
            writeSHPData.addRecord(writeSHPRecord);
            ++writeCount;
            // The label point is the sheet centre; for the 100 by 50 sheet above it is (50,25).
            Point3d labelPoint3d = new Point3d((rect2d.minX + rect2d.maxX) / 2.0,
                (rect2d.minY + rect2d.maxY) / 2.0, 0.0);
            // writeCount gives each registered sheet a running number from 1, in the order the
            // sheets are written.
            checkInfo2.addInfo(
                writeCount, dataSet0[ii].name, polyline3d, labelPoint3d, polyline3d);
            }
        // When no sheet was marked, no shapefile and no .prj are written.
        if (writeSHPData.hasAliveShape()) {
            boolean isOutsideUp = !hasLicense;
            boolean isOK = SHPWriteUtil.writeShpPoly(
                writeSHPData.getFullName(), writeSHPData, 0, -1, false,
                landReport, isOutsideUp);      // ファイルを書き込む処理 
            // The .prj file is written only after the shapefile has been written successfully.
            if (isOK) PRJWriter.writePrjFile(writeSHPData.getFullName(), coordNumber, landReport);
        }
    }

    private void process04(final File shpFile, final RectChecker rectChecker, 
            final DataSet[] dataSet0) {
        Chk.wrt("SHPToSheetShpAction::process04 start " + shpFile.getName());
        SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
        if (shpData == null) return;
        // Polygons go through both the vertex and edge pass and the interior pass; points and
        // polylines only need the first kind.
        if (shpData.isPoint()) {
            process05Point(shpData, rectChecker);          // point 
        }
        else if (shpData.isPolyline()) {
            process05Poly(shpData, rectChecker, dataSet0);
        }
        else if (shpData.isPolygon()) {
            process05Poly(shpData, rectChecker, dataSet0);
            process05Polygon(shpData, rectChecker, dataSet0);
        }
        else {
            ErrorLog.println("SHPToSheetShpAction::proecss3 unknown shape type");
        }
    }

    private void process05Point(final SHPData shpData, final RectChecker rectChecker) {
        
        SHPPoint[] shpPointArray = shpData.getPointArray();
        if (shpPointArray == null) return;
        // The list is reused for every query, and only the first foundCount entries are read after
        // each call.
        ArrayList foundList = new ArrayList(10);
        for (int ii = 0; ii < shpPointArray.length; ii++) {
            int foundCount = rectChecker.getRectByPoint(
                shpPointArray[ii].getCoordX(), shpPointArray[ii].getCoordY(), foundList);
            // A point on a shared sheet border can fall in more than one sheet, and each of those
            // sheets is marked.
            for (int jj = 0; jj < foundCount; jj++) {
                DataSet dataSet = (DataSet) ((Rect2s) foundList.get(jj)).getSource();
                dataSet.exist = true;
            }
        }
    }

    private void process05Poly(final SHPData shpData,
            final RectChecker rectChecker, final DataSet[] dataSet0) {
        
        Chk.wrt("SHPToSheetShpAction::process05Poly start " + shpData.getFileName());

        LandReport landReport = appMediator.getLandReport();
        SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
        if (shpPolylineArray == null) return;
        if (shpData.isPolyline()) {
            landReport.report(Reportable.REPORT,
                shpData.getFileName() + " ポリラインの数=" + shpPolylineArray.length);
        }
        else {
            landReport.report(Reportable.REPORT,
                shpData.getFileName() + " ポリゴンの数=" + shpPolylineArray.length);
        }
// 頂点を含む図郭を調べる 
        ArrayList foundList = new ArrayList(10);
        // First pass: any sheet that holds a vertex of any polyline or polygon ring is marked.
        for (int ii = 0; ii < shpPolylineArray.length; ii++) {
            int pointCount = shpPolylineArray[ii].getCount();
            double[] xArray = shpPolylineArray[ii].getX();
            double[] yArray = shpPolylineArray[ii].getY();
            for (int jj = 0; jj < pointCount; jj++) {
                int foundCount = rectChecker.getRectByPoint(
                    xArray[jj], yArray[jj], foundList);
                if (foundCount == 0) {
                    Chk.wrt("SHPToSheetShpAction::process05Poly zero count for "
                        + shpData.getFileName());
                    continue;
                }
                // Both branches mark every sheet that was found; one hit and several hits have the
                // same effect.
                if (foundCount == 1) {
                    DataSet dataSet = (DataSet) ((Rect2s) foundList.get(0)).getSource();
                    dataSet.exist = true;
                }
                else {
                    for (int kk = 0; kk < foundCount; kk++) {
                        DataSet dataSet = (DataSet) ((Rect2s) foundList.get(kk)).getSource();
                        dataSet.exist = true;
                    }
                }
            }
        }
        // The edge pass is skipped when the vertex pass has already marked every sheet.
        if (isDoneAll(dataSet0)) return;

// 中に折れ点は無いが、線分が図郭を横切っている場合を調べる 
// 線分ごとにバウンダリ・ボックスを作成する 
        Rect2d rect2d = new Rect2d();
        // Second pass: finds sheets crossed by an edge whose two end vertices both lie outside
        // them.
        for (int ii = 0; ii < shpPolylineArray.length; ii++) {
            int pointCount = shpPolylineArray[ii].getCount();
            double[] xArray = shpPolylineArray[ii].getX();
            double[] yArray = shpPolylineArray[ii].getY();
            // jj trails kk by one, so each step tests the edge from vertex jj to vertex kk; four
            // points give the three edges 0-1, 1-2 and 2-3.
            int jj = 0;
            for (int kk = 1; kk < pointCount; kk++) {
                double xx1 = xArray[jj];                        // 添え字jj へ 
                double yy1 = yArray[jj];
                double xx2 = xArray[kk];                        // 添え字kk へ 
                double yy2 = yArray[kk];
                // The edge's bounding box narrows the candidate sheets; for (10,5) to (2,8) the
                // box is minX=2, minY=5, maxX=10, maxY=8.
                rect2d.minX = xx1 < xx2 ? xx1 : xx2;
                rect2d.minY = yy1 < yy2 ? yy1 : yy2;
                rect2d.maxX = xx1 > xx2 ? xx1 : xx2;
                rect2d.maxY = yy1 > yy2 ? yy1 : yy2;

// ボックスにかかる図郭について、線分と図郭の交差を調べる 
                int foundCount = rectChecker.getRectByRectangle(rect2d, foundList);
                for (int mm = 0; mm < foundCount; mm++) {
                    DataSet dataSet = (DataSet) ((Rect2s) foundList.get(mm)).getSource();
                    // A sheet that is already marked needs no exact intersection test.
                    if (dataSet.exist) continue;
                    if (Geom2d.isIntersectRectangle(xx1, yy1, xx2, yy2,
                        dataSet.rect2d.minX, dataSet.rect2d.minY,
                        dataSet.rect2d.maxX, dataSet.rect2d.maxY, false)) {
                        dataSet.exist = true;
                    }
                }
                ++jj;
            }
        }
    }

    /**
     * Runs after process05Poly for polygon files. A sheet still unmarked has no vertex in it and
     * no edge crossing it, so for each polygon it lies either fully inside or fully outside, and
     * testing one point, its centre, decides which.
     */
    private void process05Polygon(final SHPData shpData,
            final RectChecker rectChecker, final DataSet[] dataSet0) {
        
        Chk.wrt("SHPToSheetShpAction::process05Polygon start " + shpData.getFileName());
        Chk.wrt("SHPToSheetShpAction::process05Polygon dataSet0.length " + dataSet0.length);

        LandReport landReport = appMediator.getLandReport();
        if (isDoneAll(dataSet0)) return;

        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        landReport.report(Reportable.REPORT,
            shpData.getFileName() + " レコードの数=" + shpRecordArray.length);
        Chk.wrt("SHPToSheetShpAction::process05Polygon record count = "
            + shpRecordArray.length);

        appMediator.showReportLastRow();
        // Two ways to test the centre: the isPolygonSmall option checks the polygons directly, and
        // otherwise each polygon is first split into triangles.
        if (shpToSheetShpDialog.isPolygonSmall()) {
// 図郭より面積の大きいポリゴンに、図郭の中心が含まれるかを調べる 
            for (int ii = 0; ii < dataSet0.length; ii++) {
                double targetArea = dataSet0[ii].rect2d.getArea();
                if (dataSet0[ii].exist) continue;
                double xCenter = (dataSet0[ii].rect2d.minX + dataSet0[ii].rect2d.maxX) / 2.0;
                double yCenter = (dataSet0[ii].rect2d.minY + dataSet0[ii].rect2d.maxY) / 2.0;
                for (int jj = 0; jj < shpRecordArray.length; jj++) {
                    // A polygon whose area is no larger than the sheet's area cannot hold the
                    // whole sheet, so it is skipped before the more costly inside test.
                    if (shpRecordArray[jj].getArea2D() <= targetArea) continue;
                    if (shpRecordArray[jj].isInsideAngle(xCenter, yCenter, true)) {
                        dataSet0[ii].exist = true;
                        break;
                    }
                }
            }
            return;
        }

// ポリゴンごとに三角形タイルを作成して、レコードに一時保存する 
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            PolygonOutside[] polyOutArray = shpRecordArray[ii].createPolygonOutside();
            // Records that give no outline get no tile here and are skipped at the getTemporary
            // null check below.
            if (polyOutArray == null) {
                Chk.wrt("SHPToSheetShpAction::process05Polygon null polygonOutside for ii=" + ii);
                continue;
            }
            TriPointTile triPointTile = PolygonOutsideUtil.createTriPointTile(polyOutArray);
            shpRecordArray[ii].setTemporary(triPointTile);
        }
        
// 図郭の中心がポリゴンの三角形に含まれるかを調べる 
        for (int ii = 0; ii < dataSet0.length; ii++) {
            if (dataSet0[ii].exist) continue;
            double xCenter = (dataSet0[ii].rect2d.minX + dataSet0[ii].rect2d.maxX) / 2.0;
            double yCenter = (dataSet0[ii].rect2d.minY + dataSet0[ii].rect2d.maxY) / 2.0;
            for (int jj = 0; jj < shpRecordArray.length; jj++) {
                TriPointTile triPointTile = (TriPointTile) shpRecordArray[jj].getTemporary();
                if (triPointTile == null) continue;
                // One polygon containing the centre is enough; break moves on to the next sheet.
                if (triPointTile.isInTriangle(xCenter, yCenter)) {
                    dataSet0[ii].exist = true;
                    break;
                }
            }
        }
    }

    /**
     * Builds an empty, editable polygon shapefile with one text field, named SHEET_FIELD_NAME and
     * nameLength characters wide, at the dialog's save path with the shp extension appended.
     */
    private SHPData createShpData(final int nameLength) {

        LandReport landReport = appMediator.getLandReport();
        
        final String EXTENSION = "shp";
        String fullName = StringUtil.appendExtension(
            shpToSheetShpDialog.getSaveShp(), EXTENSION, true); 
        File file = new File(fullName);

        String[] attributeHeader = new String[1];
        char[] attributeType = new char[1];
        int[] attributeDataSize = new int[1];       // データの長さ 
        int[] attributeDecimalSize = new int[1];    // 小数点以下の桁数 
        // No file or object index arrays are passed to the SHPData constructor.
        int[] fileIdx = null;
        int[] objIdx = null;
        attributeHeader[0] = SHEET_FIELD_NAME;      // 属性ヘッダ 
        attributeType[0] = 'C';                             // 属性タイプ 
        attributeDataSize[0] = nameLength;                  // 属性データ長 
        attributeDecimalSize[0] = 0;                        // 属性の小数点長 
        SHPData shpData = new SHPData(
            SHPData.SHAPE_TYPE_POLYGON_0, file.getName(), file.getAbsolutePath(),
            attributeHeader, attributeType, attributeDataSize, attributeDecimalSize,
            fileIdx, objIdx, landReport);
        shpData.setEditable();
        return shpData;
    }

    /**
     * True only when every sheet is marked; for an empty array it returns true.
     */
    private boolean isDoneAll(final DataSet[] dataSet0) {
        for (int ii = 0; ii < dataSet0.length; ii++) {
            if (!dataSet0[ii].exist) return false;
        }
        return true;
    }

    /**
     * One candidate sheet: its name, its extent, and the exist flag, which the process05 methods
     * set once any input feature reaches the sheet and which nothing in this class clears.
     */
    private class DataSet {
        final String name;
        final Rect2d rect2d;
        boolean exist;

        DataSet(final String name, final Rect2d rect2d) {
            this.name = name;
            this.rect2d = rect2d;
            exist = false;
        }
    }
}
