/*
 * Finds steep slopes in TIN triangle text files and exports them. Every .txt file in the chosen
 * folder is read, and only triangles whose slope angle reaches the dialog angle are kept. A tile
 * search structure is built over those triangles, and the rings bounding the steep area are
 * grouped into outer rings with their inner rings. Groups whose elevation range reaches the dialog
 * height difference become DataSets, and a steepest-path trace from each ring vertex is kept when
 * it climbs more than that difference. processDialog must run first, because the dialog it creates
 * holds every parameter and output path read later.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Action driven in two phases: processDialog collects the settings, then process00 runs the
 * pipeline and writes shapefile, NIF and KML outputs for whichever paths the dialog supplies.
 */
public class TINTxtToSteepSlope2Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "TIN(.txt)から急傾斜地2";
    private static final String FIELD_NAME_ID = "ID";
    private static final String FIELD_NAME_COUNT = "COUNT";
    private static final String FIELD_NAME_ANGLE = "ANGLE";
    private static final String FIELD_NAME_DIFF_Z = "DIFF_Z";
    private static final int DECIMAL_LENGTH_1 = 1;
    private static final int DECIMAL_LENGTH_3 = 3;
    private static final double NIF_SCALE_1 = 1.0;
    private static final int LAYER_CODE_0 = 0;
    private static final int LAYER_CODE_1 = 1;
    /**
     * Created on the first processDialog call and reused afterwards; every later step reads its
     * parameters and paths from it, so it is null until processDialog has run.
     */
    private TINTxtToSteepSlope2Dialog tinTxtToSteepSlope2Dialog;

    /**
     * The license flag from the caller is only a starting value, since processDialog can raise it
     * to true.
     */
    public TINTxtToSteepSlope2Action(boolean intalledLicense, AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.hasLicense = intalledLicense;
    }

    /**
     * Raises the license flag when either option check passes, warns when it is still false, then
     * shows the modal dialog and returns whether the user confirmed it.
     */
    @Override
    public boolean processDialog() {
        // OptOptは最優先。注意！
        if (OptOpt.option_tgt_co_jp_20170501())
            this.hasLicense = true;

        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
        // The flag decides later whether the shapefile writers get dummy data and what the NIF
        // writer is told.
        if (hasLicense == false) {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call packs and centers the dialog; later calls just reinitialize it.
        if (tinTxtToSteepSlope2Dialog == null) {
            tinTxtToSteepSlope2Dialog = new TINTxtToSteepSlope2Dialog(MENU_NAME, appMediator);
            tinTxtToSteepSlope2Dialog.initialize();
            tinTxtToSteepSlope2Dialog.pack();
            tinTxtToSteepSlope2Dialog.setLocationToCenter(landFrame);
        } else {
            tinTxtToSteepSlope2Dialog.initialize();
        }
        tinTxtToSteepSlope2Dialog.setVisible(true);
        if (tinTxtToSteepSlope2Dialog.isOK() == false)
            return false;

        return true;
    }

    /**
     * Returns true whether or not process01 stopped early on empty input.
     */
    @Override
    public boolean process00(CheckInfo checkInfoSteepSlope, CheckInfo checkInfoOutside, Rect3d targetRect3d) {
        process01(checkInfoSteepSlope, checkInfoOutside, targetRect3d);
        return true;
    }

    /**
     * Runs the stages in order and returns quietly at the first stage that yields nothing: files,
     * steep triangles, tile, rings, grouped polygons.
     */
    private void process01(CheckInfo checkInfoSteepSlope, CheckInfo checkInfoOutside, Rect3d targetRect3d) {
        String folderName = tinTxtToSteepSlope2Dialog.getOpenTxt();
        File[] allFiles = TXTFileUtil.listupTxtFiles(new File(folderName), landReport);
        if (allFiles == null || allFiles.length == 0) {
            return;
        }
        // Null here means no triangle in any file reached the angle.
        TriPoint[] triPoint = processOpenTinTxt(allFiles);
        if (triPoint == null) {
            return;
        }
        // Asks the JVM to collect the per-file triangle arrays dropped by processOpenTinTxt before
        // the tile is built.
        System.gc();

        Chk.wrt("TINTxtToSteepSlope2Action::process01 triPoint.length = " + Fmt.insertComma(triPoint.length));

        // Resets the inherited measure fields; the counts stay zero because this stage reports no
        // per-item progress.
        measureString0 = "TINの三角ポリゴンの検索構造作成";
        measureString1 = null;
        measureCountAll = 0;
        measureCountCurrent = 0;
        TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
        if (triPointTile == null) {
            return;
        }
        System.gc();

        Chk.wrt("TINTxtToSteepSlope2Action::process01 triPointTile.size() = " + Fmt.insertComma(triPointTile.size()));

        measureString0 = "TINの外周線...";
        // Each ring of the steep area comes back as a polyline; no rings aborts with an error log
        // entry.
        Polyline3d[] polyline3d = triPointTile.createOutline();
        if (polyline3d == null || polyline3d.length == 0) {
            ErrorLog.println("TINTxtToSteepSlope2Action::process01 null polyline3d");
            return;
        }
        landReport.report(Reportable.REPORT, "TINの外周と内周のポリゴン数 = " + Fmt.insertComma(polyline3d.length));
        appMediator.showReportLastRow();

        measureString0 = "TINの外周・内周の抱合関係...";
        // Groups the rings into outer rings holding their inner rings, so each PolygonOutside is
        // one steep region.
        PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
        if (polygonOutside == null) {
            ErrorLog.println("TINTxtToSteepSlope2Action::process01 null polygonOutside");
            return;
        }
        System.gc();
        Chk.wrt("TINTxtToSteepSlope2Action::process01 polygonOutside.length = "
                + Fmt.insertComma(polygonOutside.length));

        landReport.report(Reportable.REPORT, "TINの外周(内周を含む)のポリゴン数 = " + Fmt.insertComma(polygonOutside.length));
        appMediator.showReportLastRow();

        // 面積が大きい順にソート
        PolygonOutsideUtil.sortFromLagetArea(polygonOutside);
        // process02 keeps this area order, so the IDs and check numbers it assigns run from
        // largest area to smallest.
        process02(triPointTile, polygonOutside, checkInfoSteepSlope, checkInfoOutside);
    }

    /**
     * Filters regions by elevation range, wraps each survivor in a DataSet, records it for
     * checking, traces slope lines, then writes all outputs.
     */
    private void process02(TriPointTile triPointTile, PolygonOutside[] polygonOutside, CheckInfo checkInfoSteepSlope,
            CheckInfo checkInfoOutside) {
        double heightDiffer = tinTxtToSteepSlope2Dialog.getAltitudeDifference();
        // 標高差が heightDiffer 以上の外周を取得
        ArrayList arrayList = new ArrayList(polygonOutside.length);
        for (int ii = 0; ii < polygonOutside.length; ii++) {
            Rect3d rect3d = polygonOutside[ii].getRect3d();
            // Inclusive test: with heightDiffer 5, a region spanning Z 100 to 105 is kept.
            if (rect3d.maxZ - rect3d.minZ >= heightDiffer)
                arrayList.add(polygonOutside[ii]);
        }
        if (arrayList.isEmpty()) {
            landReport.report(Reportable.ATTENTION, "標高差=" + heightDiffer + "より高い斜面はありません");
            return;
        }
        // The filtered array preserves the area order of the input.
        PolygonOutside[] polygonOutside2 = PolygonOutsideUtil.systemArraycopy(arrayList);
        landReport.report(Reportable.REPORT, "標高差=" + heightDiffer + "より高い斜面の数=" + Fmt.insertComma(polygonOutside2.length));

        // DataSet index ii matches polygonOutside2 index ii, which the check numbering and output
        // IDs rely on.
        DataSet[] dataSet = new DataSet[polygonOutside2.length];
        for (int ii = 0; ii < dataSet.length; ii++) {
            dataSet[ii] = new DataSet(polygonOutside2[ii]);
        }
        // Outside check entries are numbered from 1 and placed at the first point of the outer
        // ring.
        for (int ii = 0; ii < polygonOutside2.length; ii++) {
            Rect3d rect3d = polygonOutside2[ii].getRect3d();
            Polyline3d outline = polygonOutside2[ii].createPolyline3d();
            Point3d leftUp = outline.getFirstPoint();
            checkInfoOutside.addInfo(ii + 1, "標高差=" + Fmt.fmt(rect3d.maxZ - rect3d.minZ, DECIMAL_LENGTH_3), outline,
                    leftUp, outline);
        }
        // Collects every accepted trace across all regions; the argument is only an initial
        // capacity.
        ArrayList slopePoint = new ArrayList(polygonOutside.length);
        process03(triPointTile, dataSet, slopePoint, checkInfoSteepSlope, checkInfoOutside);
        // 出力
        Polyline3d[] steepSlopePolyline3d = Polyline3dUtil.systemArraycopy(slopePoint);
        // Region outputs are written even when no trace was found; the line outputs are skipped
        // when the trace array is null.
        processSaveShpPolygon(dataSet);
        processSaveNif(dataSet);
        processSaveKmlPolygon(polygonOutside2);
        if (steepSlopePolyline3d != null) {
            processSaveShpPolyline(steepSlopePolyline3d);
            processSaveKmlPolyline(steepSlopePolyline3d);
        }
    }

    // TINから急傾斜の法尻、法頭を取得。
    private void process03(TriPointTile triPointTile, DataSet[] dataSet, ArrayList slopePoint,
            CheckInfo checkInfoSteepSlope, CheckInfo checkInfoOutside) {
        // Trace check numbers restart at 1 each run and continue across all regions rather than
        // per region.
        consecutiveChecked = 0;
        measureString0 = "再急傾斜のポリラインを計算";
        measureCountAll = dataSet.length;
        for (int ii = 0; ii < dataSet.length; ii++) {
            measureString1 = (ii + 1) + " / " + dataSet.length;
            measureCountCurrent = ii;
            process04(triPointTile, dataSet[ii], slopePoint, checkInfoSteepSlope, checkInfoOutside);
        }
    }

    /**
     * Starts a trace at every vertex but the last of every ring of the region, outer and inner,
     * and counts the accepted traces in the DataSet, which becomes the COUNT attribute.
     */
    private void process04(TriPointTile triPointTile, DataSet dataSet, ArrayList slopePoint, CheckInfo checkInfoSteepSlope,
            CheckInfo checkInfoOutside) {
        Polyline3d[] polyline3d = dataSet.polygonOutside.getPolyline3dAll();
        for (int ii = 0; ii < polyline3d.length; ii++) {
            int size = polyline3d[ii].size();
            double[] xx = polyline3d[ii].getX();
            double[] yy = polyline3d[ii].getY();
            double[] zz = polyline3d[ii].getZ();
            for (int jj = 0; jj < size - 1; jj++) {
                if (process05(triPointTile, xx[jj], yy[jj], zz[jj], slopePoint, dataSet, checkInfoSteepSlope,
                        checkInfoOutside) == true)
                    dataSet.incrementDiagonalLine();
            }
        }
    }

    /**
     * Walks the steepest path from one vertex. Example: heightDiffer 5 and z1 100 with steps
     * reaching 102, 104, then 105.5; since 5.5 > 5 the walk stops as beyond, and the trace is
     * trimmed and stored.
     */
    private boolean process05(TriPointTile triPointTile, double x1, double y1, double z1, ArrayList slopePoint, DataSet dataSet,
            CheckInfo checkInfoSteepSlope, CheckInfo checkInfoOutside) {
        double angle = tinTxtToSteepSlope2Dialog.getAngleOfInclination();
        double heightDiffer = tinTxtToSteepSlope2Dialog.getAltitudeDifference();
        // The start vertex is the first point, and its z is the baseline for the climb test.
        Polyline3d lineDt = new Polyline3d(10);
        lineDt.add(x1, y1, z1);
        // One set is passed to every getMostSlopeOn call of this walk and is new for each start
        // vertex, so nothing carries over between vertices.
        HashSet hashSet = new HashSet();
        // Only x and y of the start point are set; the walk moves in plan.
        Point3d stPoint3d = new Point3d();
        Point3d maxPoint3d = new Point3d();
        stPoint3d.x = x1;
        stPoint3d.y = y1;
        boolean beyond = false;
        // Caps a walk at 10000 steps.
        for (int ii = 0; ii < 10000; ii++) {
            // The walk ends when no triangle is returned or when the returned triangle is flatter
            // than the same angle used to filter triangles on reading.
            TriPoint maxtriPoint = triPointTile.getMostSlopeOn(false, stPoint3d, maxPoint3d, hashSet);
            if (maxtriPoint == null)
                break;
            // 傾斜角が指定値より小さい場合は終了
            if (maxtriPoint.getSlopeAngleDegree() < angle)
                break;
            double dx = maxPoint3d.x - stPoint3d.x;
            double dy = maxPoint3d.y - stPoint3d.y;
            double distance2D = Math.sqrt(dx * dx + dy * dy);
            // 同一点の場合は終了
            if (distance2D == 0d) {
                break;
            }
            lineDt.add(maxPoint3d.x, maxPoint3d.y, maxPoint3d.z);
            // Strict test, unlike the inclusive region filter: a climb of exactly heightDiffer
            // does not end the walk.
            if (maxPoint3d.z - z1 > heightDiffer) {
                beyond = true;
                break;
            }
            // The next step starts from the point just reached.
            stPoint3d.x = maxPoint3d.x;
            stPoint3d.y = maxPoint3d.y;
        }
        if (beyond == true) {
            // Trims the walk to the steep section; a null result discards the walk and the method
            // returns false.
            Polyline3d part = Polyline3dUtil.getPartPolylineSteepSlope(lineDt, heightDiffer);
            if (part != null) {
                Chk.wrt("TINTxtToSteepSlope2Action::process05 status=" + beyond + " " + part.size());
                // The clone goes to the check list, while the uncloned part is shared by
                // slopePoint and the DataSet.
                Polyline3d partCopy = (Polyline3d) part.clone();
                Point3d leftUp = partCopy.getFirstPoint();
                double minZ = partCopy.getMinZ();
                double maxZ = partCopy.getMaxZ();
                double distance2D = partCopy.getLength2D();
                consecutiveChecked++;
                checkInfoSteepSlope.addInfo(consecutiveChecked,
                        "ポリラインの点数=" + Fmt.insertComma(part.size()) + " " + "標高差=" + Fmt.fmt(maxZ - minZ, 3) + " "
                        + "水平距離=" + Fmt.fmt(distance2D, 3), partCopy, leftUp, partCopy);
                slopePoint.add(part);
                dataSet.addPolyline3d(part);
                return true;
            }
        }
        return false;
    }

    // 急傾斜地のTINをオープンする
    private TriPoint[] processOpenTinTxt(File[] allFiles) {
        // Reads each file, keeps triangles at or above the angle, and reports per-file and total
        // counts; returns null when none are kept.
        double angle = tinTxtToSteepSlope2Dialog.getAngleOfInclination();
        // Only an initial capacity for the kept triangles.
        ArrayList arrayList = new ArrayList(10000000);
        measureCountAll = allFiles.length;
        int sumCount = 0;
        for (int ii = 0; ii < allFiles.length; ii++) {
            measureCountCurrent = ii;
            measureString0 = "リード " + (ii + 1) + " / " + allFiles.length + " " + allFiles[ii].getAbsolutePath();
            TriPoint[] tri = TINTxtReader.createTriPointArray(allFiles[ii], landReport, false);
            // A file that yields null is skipped and adds nothing to sumCount.
            if (tri == null)
                continue;
            sumCount += tri.length;
            int count1 = 0;
            for (int jj = 0; jj < tri.length; jj++) {
                // Inclusive: a triangle whose angle equals the threshold is kept.
                if (tri[jj].getSlopeAngleDegree() < angle) {
                    continue;
                }
                arrayList.add(tri[jj]);
                count1++;
            }
            Chk.wrt("TINTxtToSteepSlope2Action::processOpenTinTxt ii=" + ii + " count1=" + Fmt.insertComma(count1));

            landReport.report(Reportable.REPORT, allFiles[ii].getAbsolutePath() + " 傾斜角 = " + angle + "以上の三角ポリゴン数 = "
                    + Fmt.insertComma(count1));
        }
        if (arrayList.isEmpty())
            return null;
        TriPoint[] triPoint = TriPointUtil.systemArraycopy(arrayList);
        // Example: 250 kept of 1000 read gives 25.0 %; sumCount is at least the kept count, so it
        // is positive whenever this line runs.
        double ratio = 100d * triPoint.length / sumCount;
        landReport.report(Reportable.REPORT, "傾斜角 = " + angle + "以上の三角ポリゴンの総数 = " + Fmt.insertComma(triPoint.length));
        landReport.report(Reportable.REPORT, "  三角ポリゴンの総数 = " + Fmt.insertComma(sumCount) + " の "
                + Fmt.fmt(ratio, DECIMAL_LENGTH_1) + " %");
        appMediator.showReportLastRow();
        return triPoint;
    }

    /**
     * Writes one PolygonZ record (shape type 15 in the shapefile format) per region, with an ID
     * and a trace count, then a .prj file when the write succeeds.
     */
    private void processSaveShpPolygon(DataSet[] dataSet) {
        String shpPolygonPath = tinTxtToSteepSlope2Dialog.getSaveShpPolygon();
        // A missing or empty path skips this output.
        if (shpPolygonPath == null || shpPolygonPath.length() == 0) {
            return;
        }
        // Appends .shp when the extension is not already shp.
        if (StringUtil.isSameExtension(shpPolygonPath, "shp") == false) {
            shpPolygonPath += ".shp";
        }
        File shpFile = new File(shpPolygonPath);
        String[] fieldName = new String[2];
        char[] fieldType = new char[2];
        int[] fieldLength = new int[2];
        int[] fieldDecimalLength = new int[2];
        int[] fieldPos = new int[2];
        int[] fieldLinkOffset = new int[2];
        int indexShp = 0;
        // 番号
        String maxIndex = Integer.toString(dataSet.length + 1);
        fieldName[indexShp] = FIELD_NAME_ID;
        fieldType[indexShp] = 'N';
        fieldLength[indexShp] = maxIndex.length();
        indexShp++;
        fieldName[indexShp] = FIELD_NAME_COUNT;
        fieldType[indexShp] = 'N';
        // COUNT is 9 wide, with no decimals because the decimal array keeps its default of 0.
        fieldLength[indexShp] = 9;
        SHPData shpData = new SHPData(15, shpFile.getName(), shpFile.getAbsolutePath(),
                fieldName, fieldType, fieldLength, fieldDecimalLength, fieldPos, fieldLinkOffset, null);
        for (int ii = 0; ii < dataSet.length; ii++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            // 番号
            shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);
            // 対角線の本数
            shpRecord.setAttributeInt(FIELD_NAME_COUNT, dataSet[ii].getDiagonalLine());
            // 外周は右回り
            Polyline3d outline = dataSet[ii].polygonOutside.createPolyline3d();
            outline.reverse();
            shpRecord.addElement(new SHPPolyline(outline, true, true, shpRecord));
            // 内周は左回り
            int insideSize = dataSet[ii].polygonOutside.getInsideSize();
            for (int jj = 0; jj < insideSize; jj++) {
                outline = dataSet[ii].polygonOutside.createInsidePolyline3d(jj);
                // Inner rings are added as they are created, without reversing.
                shpRecord.addElement(new SHPPolyline(outline, true, true, shpRecord));
            }
            shpData.addRecord(shpRecord);
            // Numbered after addRecord from the record count, so records run 1, 2, 3 in order.
            shpRecord.setRecordNumber(shpData.size());
        }
        // Without a license the writer is asked to save dummy data; the .prj uses the dialog's
        // coordinate system number.
        boolean saveDummyData = !hasLicense;
        if (SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, "レコード数=" + Fmt.insertComma(dataSet.length),
                saveDummyData)) {
            int coordSystemNumber = tinTxtToSteepSlope2Dialog.getCoordSystemNumber();
            PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
        }
    }

    /**
     * Writes one PolyLineZ record (shape type 13) per trace, with an ID, an end-to-end angle and a
     * Z difference, then a .prj file when the write succeeds.
     */
    private void processSaveShpPolyline(Polyline3d[] steepSlopePolyline3d) {
        String shpPolylinePath = tinTxtToSteepSlope2Dialog.getSaveShpPolyline();
        if (shpPolylinePath == null || shpPolylinePath.length() == 0) {
            return;
        }
        if (StringUtil.isSameExtension(shpPolylinePath, "shp") == false) {
            shpPolylinePath += ".shp";
        }
        File shpFile = new File(shpPolylinePath);
        String[] fieldName = new String[3];
        char[] fieldType = new char[3];
        int[] fieldLength = new int[3];
        int[] fieldDecimalLength = new int[3];
        int[] fieldPos = new int[3];
        int[] fieldLinkOffset = new int[3];
        int indexShp = 0;
        // 番号
        String maxIndex = Integer.toString(steepSlopePolyline3d.length + 1);
        fieldName[indexShp] = FIELD_NAME_ID;
        fieldType[indexShp] = 'N';
        fieldLength[indexShp] = maxIndex.length();
        indexShp++;
        // 角度
        fieldName[indexShp] = FIELD_NAME_ANGLE;
        fieldType[indexShp] = 'N';
        // ANGLE is 5 wide with 1 decimal; DIFF_Z below is 13 wide with 3 decimals, and both values
        // are formatted to match.
        fieldLength[indexShp] = 5;
        fieldDecimalLength[indexShp] = DECIMAL_LENGTH_1;
        indexShp++;
        // 標高差(Z)
        fieldName[indexShp] = FIELD_NAME_DIFF_Z;
        fieldType[indexShp] = 'N';
        fieldLength[indexShp] = 13;
        fieldDecimalLength[indexShp] = DECIMAL_LENGTH_3;
        SHPData shpData = new SHPData(13, shpFile.getName(), shpFile.getAbsolutePath(), fieldName,
                fieldType, fieldLength, fieldDecimalLength, fieldPos, fieldLinkOffset, null);
        for (int ii = 0; ii < steepSlopePolyline3d.length; ii++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            // 番号
            shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);
            // 角度
            Point3d firstPoint = steepSlopePolyline3d[ii].getFirstPoint();
            Point3d lastPoint = steepSlopePolyline3d[ii].getLastPoint();
            double dx = lastPoint.x - firstPoint.x;
            double dy = lastPoint.y - firstPoint.y;
            double diff_Z = lastPoint.z - firstPoint.z;
            // Angle of the chord from the first to the last point: dx 3, dy 4, dz 5 gives atan2(5,
            // 5), written as 45.0; its sign follows last minus first Z.
            double tanInvTheta = Math.atan2(diff_Z, Math.sqrt(dx * dx + dy * dy));
            shpRecord.setAttributeString(FIELD_NAME_ANGLE, Fmt.fmt(Math.toDegrees(tanInvTheta), DECIMAL_LENGTH_1));
            // 標高差(Z)
            shpRecord.setAttributeString(FIELD_NAME_DIFF_Z, Fmt.fmt(diff_Z, DECIMAL_LENGTH_3));
            Polyline3d outline = (Polyline3d) steepSlopePolyline3d[ii].clone();
            shpRecord.addElement(new SHPPolyline(outline, true, true, shpRecord));
            shpData.addRecord(shpRecord);
            shpRecord.setRecordNumber(shpData.size());
        }
        boolean saveDummyData = !hasLicense;
        if (SHPWriteUtil.writeShpFile(shpData, shpFile, landReport,
                "レコード数=" + Fmt.insertComma(steepSlopePolyline3d.length), saveDummyData)) {
            int coordSystemNumber = tinTxtToSteepSlope2Dialog.getCoordSystemNumber();
            PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
        }
    }

    /**
     * Writes regions as polygons on layer 0 and their traces as polylines on layer 1 into one NIF
     * .dat file, at scale 1 with a sheet covering every region.
     */
    private void processSaveNif(DataSet[] dataSet) {
        if (dataSet == null)
            return;
        String polygonPath = tinTxtToSteepSlope2Dialog.getSaveNif();
        if (polygonPath == null || polygonPath.length() == 0) {
            return;
        }
        if (StringUtil.isSameExtension(polygonPath, "dat") == false) {
            polygonPath += ".dat";
        }
        File nifFile = new File(polygonPath);
        // The sheet rectangle is the union of every region's 2D bounds.
        Rect2d rect2d = new Rect2d();
        if (dataSet != null) {
            for (int ii = 0; ii < dataSet.length; ii++) {
                rect2d.expand(dataSet[ii].polygonOutside.getRect2d());
            }
        }
        NIFData nifData = new NIFData(nifFile.getAbsolutePath(), nifFile.getName());
        nifData.setSheetRect(rect2d);
        nifData.setScale(NIF_SCALE_1, NIF_SCALE_1);
        int countNumNif = 0;
        if (dataSet != null) {
            for (int ii = 0; ii < dataSet.length; ii++) {
                // 外周
                Polyline3d[] outline = dataSet[ii].polygonOutside.getPolyline3dAll();
                for (int jj = 0; jj < outline.length; jj++) {
                    // Each region's rings share id ii, which starts at 0, unlike the shapefile IDs
                    // that start at 1.
                    nifData.addPolygon(LAYER_CODE_0, ii, 0, outline[jj].size(), outline[jj].getX(), outline[jj].getY(),
                            outline[jj].getZ(), true);
                    countNumNif++;
                }
                // 法尻
                Polyline3d[] hosiri = dataSet[ii].getPolyline3d();
                // Null when the region produced no trace.
                if (hosiri != null) {
                    for (int jj = 0; jj < hosiri.length; jj++) {
                        nifData.addPolyline(LAYER_CODE_1, ii, 0, hosiri[jj].size(), hosiri[jj].getX(), hosiri[jj].getY(),
                                hosiri[jj].getZ(), true);
                        countNumNif++;
                    }
                }
            }
        }
        // Nothing is written when no ring or trace was added; the license flag is passed to the
        // writer.
        if (countNumNif > 0) {
            NIFWriter nifWriter = new NIFWriter();
            boolean licensed = this.hasLicense;
            nifWriter.writeNifFile(nifFile.getAbsolutePath(), nifData, landReport, licensed);
        }
    }

    /**
     * Saves the filtered regions as KML titled by the string below, in 2D or 3D as the dialog
     * selects; a path ending in neither kml nor kmz gets .kml.
     */
    private void processSaveKmlPolygon(PolygonOutside[] polygonOutside) {
        String polygonPath = tinTxtToSteepSlope2Dialog.getSaveKmlPolygon();
        if (polygonPath == null || polygonPath.length() == 0) {
            return;
        }
        if (StringUtil.isSameExtension(polygonPath, "kml") == false && StringUtil.isSameExtension(polygonPath, "kmz") == false) {
            polygonPath += ".kml";
        }
        File polygonFile = new File(polygonPath);

        Object[] outline = tinTxtToSteepSlope2Dialog.isKml2D() ? PolygonOutsideUtil.getPolyline2dAll(polygonOutside)
                : PolygonOutsideUtil.getPolyline3dAll(polygonOutside);
        if (outline == null) {
            return;
        }
        String title = "急傾斜地";
        int coordSystemNumber = tinTxtToSteepSlope2Dialog.getCoordSystemNumber();
        KMLSaveUtil.saveKmlFile(title, outline, coordSystemNumber, polygonFile, landReport);
    }

    /**
     * Saves the traces as KML the same way; in 3D mode the traces are passed directly without
     * conversion.
     */
    private void processSaveKmlPolyline(Polyline3d[] steepSlopePolyline3d) {
        String polylinePath = tinTxtToSteepSlope2Dialog.getSaveKmlPolyline();
        if (polylinePath == null || polylinePath.length() == 0) {
            return;
        }
        if (StringUtil.isSameExtension(polylinePath, "kml") == false && StringUtil.isSameExtension(polylinePath, "kmz") == false) {
            polylinePath += ".kml";
        }
        File polylineFile = new File(polylinePath);
        Object[] outline = tinTxtToSteepSlope2Dialog.isKml2D() ? Polyline3dUtil.createPolyline2d(steepSlopePolyline3d)
                : steepSlopePolyline3d;
        if (outline == null) {
            return;
        }
        String title = "急傾斜の線";
        int coordSystemNumber = tinTxtToSteepSlope2Dialog.getCoordSystemNumber();
        KMLSaveUtil.saveKmlFile(title, outline, coordSystemNumber, polylineFile, landReport);
    }

    /**
     * Per-region state: the region, the traces started from its vertices, and how many were
     * accepted.
     */
    private class DataSet {
        final PolygonOutside polygonOutside;
        /**
         * Filled only by addPolyline3d, which process05 calls for each accepted trace.
         */
        private ArrayList arrayListPolyline3d = new ArrayList();
        private int countDiagonalLine = 0;

        DataSet(PolygonOutside polygonOutside) {
            this.polygonOutside = polygonOutside;
        }

        void addPolyline3d(Polyline3d polyline3d) {
            arrayListPolyline3d.add(polyline3d);
        }

        /**
         * Returns null rather than an empty array when there are no traces, which processSaveNif
         * checks.
         */
        Polyline3d[] getPolyline3d() {
            if (arrayListPolyline3d.isEmpty())
                return null;
            return Polyline3dUtil.systemArraycopy(arrayListPolyline3d);
        }

        void incrementDiagonalLine() {
            countDiagonalLine++;
        }

        int getDiagonalLine() {
            return countDiagonalLine;
        }
    }
}
