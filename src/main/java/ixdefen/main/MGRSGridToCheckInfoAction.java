/*
 * Turns the first reference point into MGRS output once a dialog has confirmed the settings. It
 * writes either one MGRS point at the reference point, or an MGRS grid built over a rectangle of
 * the dialog's width and height centred on that point. processDialog must run first: every later
 * step reads the plane rectangular coordinate system number, UTM zone, elevation, text height and
 * output file names from the dialog it creates. process00 hands over to processReferencePoint,
 * which picks the branch. processPoint or processGrid then add check or confirm entries and call
 * the DXF, SHP and KML writers, each of which returns at once when its file name is empty.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.mgrs.MGRSGrid;
import ixdefen.file.mgrs.MGRSGridUtil;
import ixdefen.file.mgrs.MGRSPoint;
import ixdefen.file.mgrs.MGRSPointUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2UTMUtil;
import ixdefen.geometry.BL2XYUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * The action keeps one dialog, created on first use and reused afterwards, so each later step
 * reads the values from the most recent showing of that dialog.
 */
public class MGRSGridToCheckInfoAction extends WelraTroAction 
{
    /**
     * シリアルバージョン
     */
    private static final long serialVersionUID = 1L;

    /**
     * The same text serves as the menu label passed to the superclass, the dialog title and the
     * title of the warning dialog.
     */
    private static final String MENU_NAME = "MGRSグリッドを表示";

    /// MGRSGridToCheckInfoDialog
    private MGRSGridToCheckInfoDialog mgrsCodeToCheckInfoDialog;

    /**
     * コンストラクタ
     * @param appMediator
     */
    public MGRSGridToCheckInfoAction(AppMediator appMediator)
    {
        super(MENU_NAME, appMediator);
    }

    /**
     * ダイアログを生成
     * @return
     */
    @Override
    public boolean processDialog()
    {
        // Only reference point index 0 is used; without it there is nothing to convert, so a help
        // dialog is shown and false aborts before the dialog opens.
        if (appMediator.getReferencePoint(0) == null) {
            OkHelpDialog.showDialog(MENU_NAME, "参照点がセットされていません", "MGRSGridToCheckInfoDialog", appMediator.getLandFrame());
            return false;
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog on the land frame; later calls only
        // run initialize again, without packing or recentring.
        if (mgrsCodeToCheckInfoDialog == null) {
            mgrsCodeToCheckInfoDialog = new MGRSGridToCheckInfoDialog(MENU_NAME, appMediator);
            mgrsCodeToCheckInfoDialog.initialize();
            mgrsCodeToCheckInfoDialog.pack();
            mgrsCodeToCheckInfoDialog.setLocationToCenter(landFrame);
        } else {
            mgrsCodeToCheckInfoDialog.initialize();
        }
        mgrsCodeToCheckInfoDialog.setVisible(true);
        // Gives false unless isOK reports that the dialog was accepted.
        if (!mgrsCodeToCheckInfoDialog.isOK()) return false;
        return true;
    }

    /**
     * 変換処理
     * @param checkInfo
     * @param confirmInfo
     * @param dataRect
     * @return 変換処理が終了したら true
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d dataRect)
    {
        // 参照点用
        processReferencePoint(checkInfo, confirmInfo, dataRect);
        // Gives true in every case, even when processReferencePoint stopped with a warning or only
        // logged the unknown case.
        return true;
    }

    /**
     * 入力された参照点を処理
     * @param checkInfo
     * @param confirmInfo
     * @param dataRect
     */
    private void processReferencePoint(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d dataRect)
    {
        // 参照点を取得
        Point3d point3dRef = appMediator.getReferencePoint(0);
        // The point is read again here because it can be gone by processing time; in that case
        // only a warning is reported and nothing is written.
        if (point3dRef == null) {
            landReport.report(Reportable.WARNING, "参照点が設定されていません");
            return;
        }
        Chk.wrt("MGRSGridToCheckInfoAction::process01 point3dRef " + point3dRef.toString());

        // 平面直角座標系
        int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
        // UTM座標系の帯番号
        int zoneNumber = mgrsCodeToCheckInfoDialog.getZoneNumber();
        landReport.report(Reportable.REPORT, "UTM = " + zoneNumber);
        Chk.wrt("MGRSGridToCheckInfoAction::process01 zoneNumber " + zoneNumber);

        // 参照点1点だけを座標点とする場合
        if (mgrsCodeToCheckInfoDialog.isOutputReferPoint()) {
            // Only the plane x and y go into the conversion, together with the system number and
            // UTM zone; z is kept for the outputs but plays no part in the MGRS code.
            MGRSPoint mgrsPoint = MGRSPointUtil.createMgrsPoint(point3dRef.x, point3dRef.y, coordSystemNumber, zoneNumber);
            // A null MGRS point skips every output without a report.
            if (mgrsPoint != null) processPoint(point3dRef, mgrsPoint, checkInfo, confirmInfo);
        }
        // 1kmグリッドの場合
        else if (mgrsCodeToCheckInfoDialog.isOutputGridOneKiroMeter()){
            // 参照点を中心とし，指定された幅と高さの矩形を算出
            double sizeX = mgrsCodeToCheckInfoDialog.getSizeX();
            // sizeX and sizeY are full widths. With the reference point at x=1000, y=2000 and
            // sizes 3000 by 2000, the rectangle below spans x from -500 to 2500 and y from 1000 to
            // 3000.
            double sizeY = mgrsCodeToCheckInfoDialog.getSizeY();
            mgrsCodeToCheckInfoDialog.getElevation();
            // 参照点を中心とした平面直角座標系の矩形
            Rect2d rectXy = new Rect2d(
                    point3dRef.x-sizeX/2.0,
                    point3dRef.y-sizeY/2.0,
                    point3dRef.x+sizeX/2.0,
                    point3dRef.y+sizeY/2.0);

            // ポリライン生成（3D）
            Polyline3d polyline3d = rectXy.createPolyline3d();
            // The outline is placed at the reference point's height, not at the dialog elevation
            // that is later used for the grid.
            polyline3d.setZ(point3dRef.z);

            // 中心点
            Point3d point3d = rectXy.createPoint3d();

            // 矩形範囲を表すチェック情報を作成
            consecutiveChecked++;
            // The outline entry always goes to checkInfo, whatever destination is chosen, and
            // draws its number from the shared consecutiveChecked counter so it never collides
            // with earlier entries.
            checkInfo.addInfo(consecutiveChecked, "ダイアログで指定された矩形範囲 幅="+sizeX+" 高さ="+sizeY, polyline3d, point3d, polyline3d);

            // 矩形を緯度経度に変換
            Rect2d rect2dLL = BL2XYUtil.calcBLDegree(
                    new Rect2d(
                            point3dRef.x-sizeX/2.0,
                            point3dRef.y-sizeY/2.0,
                            point3dRef.x+sizeX/2.0,
                            point3dRef.y+sizeY/2.0),
                    coordSystemNumber);

            // 緯度経度をUTM座標系に変換
            Rect2d rect2dUtm = BL2UTMUtil.calcUtmDegree(rect2dLL, zoneNumber);

            // 矩形の中心のY値からMGRSグリッドの英字を決定
            double latitude = (rect2dLL.minY+rect2dLL.maxY)/2.0;
            // The band letter comes from the latitude midway between the converted rectangle's
            // minY and maxY, so it is the letter of the rectangle's centre.
            char chLat = MGRSGridUtil.getLongitudeBand(latitude);
            Chk.wrt("MGRSGridToCheckInfoAction::process01 longitudeBand " + chLat);

            // MGRSグリッドを生成
            MGRSGrid mgrsGrid = MGRSGridUtil.createMgrsGrid(zoneNumber, chLat, rect2dUtm);
            // A null grid ends the branch silently, so no entries and no files are produced.
            if (mgrsGrid != null) processGrid(mgrsGrid, checkInfo, confirmInfo);
        }
        else {
            // Reached when neither output option is selected; the case is only logged and nothing
            // is written.
            ErrorLog.println("MGRSGridToCheckInfoAction::process01 unknown");
        }
    }

    /**
     * MGRS点を処理
     * @param point3dRef
     * @param mgrsPoint
     * @param checkInfo
     * @param confirmInfo
     */
    private void processPoint(Point3d point3dRef, MGRSPoint mgrsPoint, CheckInfo checkInfo, CheckInfo confirmInfo)
    {
        // This label names the check and confirm entries, and the writers reuse it for the DXF
        // layer and text, the SHP ID attribute and the KML name.
        String name = mgrsPoint.getString_53S_PU_52000_99000();
        // A new Point3d gives the info entries their own object instead of the mediator's
        // reference point.
        Point3d point3d = new Point3d(point3dRef.x, point3dRef.y, point3dRef.z);
        // チェック情報作成
        if (mgrsCodeToCheckInfoDialog.isDestinationChecked()) {
            // Unlike the grid branch, a point can go to both check and confirm info when both
            // flags are set, each numbered by its own running counter.
            consecutiveChecked++;
            checkInfo.addInfo(consecutiveChecked, name, point3d, point3d);
        }
        // 確認情報作成
        if (mgrsCodeToCheckInfoDialog.isDestinationConfirm()) {
            consecutiveConfirm++;
            confirmInfo.addInfo(consecutiveConfirm, name, point3d, point3d);
        }
        // DXF作成
        processSaveDxf(point3dRef, mgrsPoint);
        // SHP作成
        processSaveShp(point3dRef, mgrsPoint);
        // KML作成
        processSaveKml(point3dRef, mgrsPoint);
    }

    /**
     * グリッドを処理
     * @param mgrsGrid
     * @param checkInfo
     * @param confirmInfo
     */
    private void processGrid(MGRSGrid mgrsGrid, CheckInfo checkInfo, CheckInfo confirmInfo)
    {
        Chk.wrt("MGRSGridToCheckInfoAction::process20 called");
        // 平面直角座標系の番号
        int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
        // MGRS点
        MGRSPoint[][] mgrsPoint = mgrsGrid.getMgrsPoint();
        // The lines come back as polylines in the plane coordinates of the selected system, so
        // they match the grid points converted below.
        Polyline2d[] lines = mgrsGrid.createPolyline2dXy(coordSystemNumber);
        // 標高
        double elevation = mgrsCodeToCheckInfoDialog.getElevation();
        // 書き込み先を選択
        CheckInfo info = null;
        // Only one destination is used: check info when that flag is set, otherwise confirm info,
        // even if its flag is cleared.
        if (mgrsCodeToCheckInfoDialog.isDestinationChecked()) {
            info = checkInfo;
        } else {
            info = confirmInfo;
        }
        // グリッド点
        int count = 0;
        // Rows are indexed by j and columns by i. Numbering starts at 1 here instead of continuing
        // consecutiveChecked or consecutiveConfirm, so grid numbers can repeat numbers already in
        // the info.
        for(int j=0; j<mgrsPoint.length; j++) {
            for(int i=0; i<mgrsPoint[j].length; i++) {
                // Each MGRS point is converted back to plane coordinates and given the dialog
                // elevation, so all grid points lie on one horizontal plane.
                Point2d point2d = mgrsPoint[j][i].createPoint2dXy(coordSystemNumber);
                Point3d point3d = new Point3d(point2d.x, point2d.y, elevation);
                count++;
                info.addInfo(count, mgrsPoint[j][i].getString_53S_PU_52_99(), point3d, point3d);
            }
        }
        // ライン
        count = 0;
        // Line numbering restarts at 1 as well, so with a 3 by 3 grid numbers 1 to 9 appear once
        // as points and numbers 1 onward once more as lines.
        for(int i=0; i<lines.length; i++) {
            Polyline3d polyline3d = lines[i].createPolyline3d(elevation);
            // The first vertex serves as the position that represents the whole line in the entry.
            Point3d point3d = polyline3d.getFirstPoint();
            count++;
            info.addInfo(count, "東西・南北の線", polyline3d, point3d, polyline3d);
        }
        // DXF作成
        processSaveDxf(mgrsPoint, lines);
        // SHP作成
        processSaveShp(mgrsPoint, lines);
        // KML作成
        processSaveKml(mgrsPoint, lines);
    }

    /**
     * DXF作成
     * @param point3dRef
     * @param mgrsPoint
     */
    private void processSaveDxf(Point3d point3dRef, MGRSPoint mgrsPoint)
    {
        String fileName = mgrsCodeToCheckInfoDialog.getSaveDxf();
        // A null or empty name means no DXF was requested, so the method returns before any work
        // is done.
        if (fileName == null || fileName.length() == 0) return;
        // A name without the dxf extension gets it appended, so map becomes map.dxf.
        if (!StringUtil.isSameExtension(fileName, "dxf")) {
            fileName += ".dxf";
        }
        File fileDxf = new File(fileName);
        Rect2d rect = new Rect2d();
        rect.expand(point3dRef); // 2D
        double size = mgrsCodeToCheckInfoDialog.getTextHeight();
        // DXF作成
        DXFData dxfData = new DXFData( fileDxf );
        // レイヤを追加
        String layerMGRS = mgrsPoint.getString_53S_PU_52000_99000();
        // Each label gets its own layer, which then holds both the marker point and its text.
        dxfData.addLayer(layerMGRS, 7, 0);
        // 点を追加
        Point3d start3d = (Point3d)point3dRef.clone();
        dxfData.addPoint(start3d.x, start3d.y, point3dRef.z, layerMGRS);
        // 文字を追加
        dxfData.addText(mgrsPoint.getString_53S_PU_52000_99000(), "STANDARD", 
                start3d.x, start3d.y, start3d.z, size, size, 0.0,
                false, layerMGRS, 0x100);
        // データ矩形を更新
        dxfData.updateDataRect();
        // ファイルに書き出す
        if ( dxfData.writeToFile( fileDxf.getAbsolutePath(), null, false, landReport) == true ) {
            // ファイルの保存が成功
            landReport.reportSave(fileDxf);
        }
    }

    /**
     * Grid variant: each grid point gets a layer named by its getString_53S_PU_52_99 label,
     * holding a point and a text at the dialog elevation, while every grid line goes onto layer 0.
     */
    private void processSaveDxf(MGRSPoint[][] mgrsPoint, Polyline2d[] lines)
    {
        String fileName = mgrsCodeToCheckInfoDialog.getSaveDxf();
        if (fileName == null || fileName.length() == 0) return;
        if (!StringUtil.isSameExtension(fileName, "dxf")) {
            fileName += ".dxf";
        }
        File fileDxf = new File(fileName);
        // 標高
        double elevation = mgrsCodeToCheckInfoDialog.getElevation();
        // 平面直角座標系の番号
        int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
        // 文字の大きさ
        double size = mgrsCodeToCheckInfoDialog.getTextHeight();
        // DXF作成
        DXFData dxfData = new DXFData( fileDxf );
        // グリッド点
        Point2d point2d = null;
        for(int j=0; j<mgrsPoint.length; j++) {
            for(int i=0; i<mgrsPoint[j].length; i++) {
                // レイヤを追加
                String layerMGRS = mgrsPoint[j][i].getString_53S_PU_52_99();
                dxfData.addLayer(layerMGRS, 7, 0);
                // 点を追加
                point2d = mgrsPoint[j][i].createPoint2dXy(coordSystemNumber);
                dxfData.addPoint(point2d.x, point2d.y, elevation, layerMGRS);
                // 文字を追加
                dxfData.addText(mgrsPoint[j][i].getString_53S_PU_52_99(), "STANDARD", 
                        point2d.x, point2d.y, elevation, size, size, 0.0,
                        false, layerMGRS, 0x100);
            }
        }
        // ライン
        for(int i=0; i<lines.length; i++) {
            // Lines are raised to the dialog elevation so they lie on the same plane as the grid
            // points above.
            dxfData.addPolyline(lines[i].createPolyline3d(elevation), "0");
        }
        // データ矩形を更新
        dxfData.updateDataRect();
        // ファイルに書き出す
        if ( dxfData.writeToFile( fileDxf.getAbsolutePath(), null, false, landReport) == true ) {
            // ファイルの保存が成功
            landReport.reportSave(fileDxf);
        }
    }

    /**
     * SHP作成
     * @param point3dRef
     * @param mgrsPoint
     */
    private void processSaveShp(Point3d point3dRef, MGRSPoint mgrsPoint)
    {
        String fileName = mgrsCodeToCheckInfoDialog.getSaveShp();
        // An empty SHP name disables this output, just as an empty name does for the DXF.
        if (fileName == null || fileName.length() == 0) return;
        if (!StringUtil.isSameExtension(fileName, "shp")) {
            fileName += ".shp";
        }
        File fileShp = new File(fileName);
        // 属性を設定
        String[] fieldNames = new String[1];
        char[] fieldTypes = new char[1];
        int[] fieldWidths = new int[1];
        int[] fieldDecimalCounts = new int[1];
        int[] roughLatDegreeI = null;
        int[] roughLonDegreeI = null;
        // The only attribute field, ID, carries the MGRS label, and each label has to fit the
        // 20-character width set below.
        fieldNames[0] = "ID";
        fieldTypes[0] = 'C';   // 文字列型を表す
        fieldWidths[0] = 20;                // 最大桁数
        fieldDecimalCounts[0] = 0;          // 文字列型の場合には0を指定
        // SHPデータを作成
        SHPData shpData = new SHPData(11, fileShp.getName(), fileShp.getAbsolutePath(),
                fieldNames, fieldTypes, fieldWidths, fieldDecimalCounts,
                roughLatDegreeI, roughLonDegreeI, appMediator.getLandReport());
        // 編集可
        shpData.setEditable();
        // ポイントレコードを追加
        String layerMGRS = mgrsPoint.getString_53S_PU_52000_99000();
        // A single record holds the point and its label for this point output.
        SHPRecord shpRecord = shpData.createNewRecord();
        shpRecord.setAttributeString(0, layerMGRS);
        // 点を追加
        SHPPoint shpPoint = new SHPPoint(point3dRef.x, point3dRef.y, point3dRef.z, true, false, shpRecord);
        shpRecord.addElement(shpPoint);
        // レコードを追加
        shpData.addRecord(shpRecord);
        // shpファイルに保存
        if ( SHPWriteUtil.writeShpFile(shpData, fileShp, landReport, "レコード数="+1, false)) {
            // 座標系を設定
            int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
            // The projection file is written only after the shapefile write reports success, and
            // it records the plane rectangular system number that the coordinates are in.
            PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
        }
    }

    /**
     * Grid variant: the shapefile gets one point record per grid point at the dialog elevation,
     * and the grid lines are not written to it.
     */
    private void processSaveShp(MGRSPoint[][] mgrsPoint, Polyline2d[] lines)
    {
        String fileName = mgrsCodeToCheckInfoDialog.getSaveShp();
        if (fileName == null || fileName.length() == 0) return;
        if (!StringUtil.isSameExtension(fileName, "shp")) {
            fileName += ".shp";
        }
        File fileShp = new File(fileName);
        // 属性を設定
        String[] fieldNames = new String[1];
        char[] fieldTypes = new char[1];
        int[] fieldWidths = new int[1];
        int[] fieldDecimalCounts = new int[1];
        int[] roughLatDegreeI = null;
        int[] roughLonDegreeI = null;
        fieldNames[0] = "ID";
        fieldTypes[0] = 'C';   // 文字列型を表す
        fieldWidths[0] = 20;                // 最大桁数
        fieldDecimalCounts[0] = 0;          // 文字列型の場合には0を指定
        // SHPデータを作成
        SHPData shpData = new SHPData(11, fileShp.getName(), fileShp.getAbsolutePath(),
                fieldNames, fieldTypes, fieldWidths, fieldDecimalCounts,
                roughLatDegreeI, roughLonDegreeI, appMediator.getLandReport());
        // 編集可
        shpData.setEditable();
        // 平面直角座標系の番号
        int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
        // 標高
        double elevation = mgrsCodeToCheckInfoDialog.getElevation();
        // グリッド点
        Point2d point2d = null;
        for(int j=0; j<mgrsPoint.length; j++) {
            for(int i=0; i<mgrsPoint[j].length; i++) {
                // Points are converted with the same system number that is later written to the
                // projection file, so the coordinates and the declared system agree.
                point2d = mgrsPoint[j][i].createPoint2dXy(coordSystemNumber);
                String layerMGRS = mgrsPoint[j][i].getString_53S_PU_52_99();
                SHPRecord shpRecord = shpData.createNewRecord();
                shpRecord.setAttributeString(0, layerMGRS);
                // 点を追加
                SHPPoint shpPoint = new SHPPoint(point2d.x, point2d.y, elevation, true, false, shpRecord);
                shpRecord.addElement(shpPoint);
                // レコードを追加
                shpData.addRecord(shpRecord);
            }
        }
        // shpファイルに保存
        if ( SHPWriteUtil.writeShpFile(shpData, fileShp, landReport, "レコード数="+1, false)) {
            // 座標系を設定
            PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
        }
    }

    /**
     * KML作成
     * @param point3dRef
     * @param mgrsPoint
     */
    private void processSaveKml(Point3d point3dRef, MGRSPoint mgrsPoint)
    {
        String fileName = mgrsCodeToCheckInfoDialog.getSaveKml();
        if (fileName == null || fileName.length() == 0) return;
        // Names ending in kml or kmz are kept as they are; any other name gets .kml appended, so
        // map becomes map.kml.
        if (!StringUtil.isSameExtension(fileName, "kml") &&
                !StringUtil.isSameExtension(fileName, "kmz")) {
            fileName += ".kml";
        }
        File fileKml = new File(fileName);
        // 平面直角座標系の番号
        int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
        // 出力
        Point3d point3d = (Point3d)point3dRef.clone();
        // The KML writer receives plane coordinates together with the system number, not latitude
        // and longitude.
        KMLSaveUtil.saveKmlFile(mgrsPoint.getString_53S_PU_52000_99000(), point3d, coordSystemNumber, fileKml, landReport);
    }

    /**
     * The names and geometry arrays run in parallel: grid points first, then lines. The lines'
     * name slots stay null because only their geometry is filled.
     */
    private void processSaveKml(MGRSPoint[][] mgrsPoint, Polyline2d[] lines)
    {
        String fileName = mgrsCodeToCheckInfoDialog.getSaveKml();
        if (fileName == null || fileName.length() == 0) return;
        if (!StringUtil.isSameExtension(fileName, "kml") &&
                !StringUtil.isSameExtension(fileName, "kmz")) {
            fileName += ".kml";
        }
        File fileKml = new File(fileName);
        // 平面直角座標系の番号
        int coordSystemNumber = mgrsCodeToCheckInfoDialog.getCoordSystemNumber();
        // グリッド点
        int count = mgrsPoint.length * mgrsPoint[0].length;
        // 名前を準備
        String[] pointNames = new String[count+lines.length];
        // ジオメトリを準備
        Object[] pointGeometry = new Object[count+lines.length];
        int index = 0;
        for(int j=0; j<mgrsPoint.length; j++) {
            for(int i=0; i<mgrsPoint[j].length; i++) {
                pointNames[index] = mgrsPoint[j][i].getString_53S_PU_52_99();
                Point2d point2d = mgrsPoint[j][i].createPoint2dXy(coordSystemNumber);
                pointGeometry[index] = point2d;
                index++;
            }
        }
        // ライン
        for(int i=0; i<lines.length; i++) {
            pointGeometry[index] = lines[i].clone();
            index++;
        }
        KMLSaveUtil.saveKmlFile(pointNames, pointGeometry, coordSystemNumber, fileKml, landReport, true);
    }

}
