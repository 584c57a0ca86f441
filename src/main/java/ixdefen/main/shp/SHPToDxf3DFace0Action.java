/*
 * Converts every polygon shapefile in a chosen input folder into a DXF file of 3DFace triangles,
 * one DXF per shapefile, written to a chosen output folder. processDialog checks the license and
 * validates the folders picked in the dialog, then process00 runs process01, which lists the
 * shapefiles and passes each one to process02 while updating the progress fields. process02 reads
 * and triangulates polygon data, process03 writes each triangle as a 3DFace, and process04 can add
 * a text label per record. The dialog is shared state that later steps read again, so
 * processDialog must run first.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SHPToDxf3DFace0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "シェープからDXF(3DFace)作成";

    /**
     * Created on the first processDialog call and reused afterwards; process01 to process04 read
     * folder, field name, elevation and text height from it.
     */
    private SHPToDxf3DFace0Dialog shpToDxf3DFace0Dialog;

    /**
     * Added to the label's top Z so text sits above the surface; a record whose highest vertex is
     * 12.5 gets its text at 13.5.
     */
    private static final double TEXT_ELEVATION_PLUS = 1.0;

    public SHPToDxf3DFace0Action(boolean isAddMenu, AppMediator appMediator) {
        super(MENU_NAME, isAddMenu, appMediator);
    }

    /**
     * Only ever sets hasLicense to true and never back to false, so once the check passes the
     * action stays licensed.
     */
    private void processCheckLicense() {
        // ここにライセンスチェック
        if (AppOpt.isLicenseOK())
            hasLicense = true;
    }

    @Override
    public boolean processDialog() {

        processCheckLicense();
        // Processing still goes on without a license; the unlicensed state is passed to
        // writeToFile in process03 as a record limit.
        if (!hasLicense) {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call packs and centers the dialog; later calls just re-initialize it, so
        // its position is kept.
        if (shpToDxf3DFace0Dialog == null) {
            shpToDxf3DFace0Dialog = new SHPToDxf3DFace0Dialog(MENU_NAME, appMediator);
            shpToDxf3DFace0Dialog.initialize();
            shpToDxf3DFace0Dialog.pack();
            shpToDxf3DFace0Dialog.setLocationToCenter(landFrame);
        } else
            shpToDxf3DFace0Dialog.initialize();

        shpToDxf3DFace0Dialog.setVisible(true);

        if (!shpToDxf3DFace0Dialog.isOK())
            return false;

        String openShp = shpToDxf3DFace0Dialog.getOpenShp();
        if (openShp == null || openShp.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }
        File file = new File(openShp);
        if (!file.exists()) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
            return false;
        }
        if (!file.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
            return false;
        }
        // This only checks that the folder holds at least one file of any kind; the filtering to
        // shapefiles happens in process01.
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
            return false;
        }

        String saveDxf = shpToDxf3DFace0Dialog.getSaveDxf();
        // A null or empty output folder skips these checks and is accepted here.
        if (saveDxf != null && saveDxf.length() > 0) {
            File saveDxfDir = new File(saveDxf);
            if (!saveDxfDir.exists()) {
                appMediator.showWarningDialog("フォルダ[" + saveDxf + "]がありません");
                return false;
            }
            if (!saveDxfDir.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + saveDxf + "]はフォルダではありません");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d totalRect) {
        // Returns true whatever happens to single files; per-file problems go to the report
        // instead.
        process01(checkInfo, checkInfo2, totalRect);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d totalRect) {
        String openShp = shpToDxf3DFace0Dialog.getOpenShp();
        File file = new File(openShp);
        // Returns without a message when the folder holds no shapefiles.
        File[] files = SHPUtil.listupShpFiles(file, landReport);
        if (files == null || files.length == 0)
            return;

        String saveDxf = shpToDxf3DFace0Dialog.getSaveDxf();
        File saveDxfDir = new File(saveDxf);

        String fieldName = shpToDxf3DFace0Dialog.getFieldName();
        // An empty field name turns off labels, because process03 only calls process04 for a
        // non-empty name.
        if(fieldName == null)
            fieldName = "";
        landReport.report(Reportable.REPORT, "入力フォルダ=" + file.getAbsolutePath());
        landReport.report(Reportable.REPORT, "テキストとして出力するフィールド名=「" + fieldName + "]");
        landReport.report(Reportable.REPORT, "テキストの文字高=" + shpToDxf3DFace0Dialog.getTextHeight());
        landReport.report(Reportable.REPORT, "2次元のポリゴンの場合のZ値=" + shpToDxf3DFace0Dialog.getElevation());
        landReport.report(Reportable.REPORT, "出力フォルダ=" + saveDxfDir.getAbsolutePath());

        // Progress fields of the superclass; for the third of five files the label reads "3 / 5
        // name.shp".
        super.measureCountAll = files.length;
        for (int i = 0; i < files.length; i++) {
            super.measureCountCurrent = i;
            super.measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();

            process02(files[i], saveDxfDir, checkInfo, checkInfo2, totalRect);
            appMediator.showReportLastRow();

            // Cancel is checked only after a file is done, so the current file is always finished
            // first.
            if (super.measureCanceled)
                break;

            appMediator.showReportLastRow();
        }
    }


    private void process02(File file, File outDir, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d totalRect) {
        SHPData shpData = SHPReadAction.readShpFile(file, appMediator);
        // An unreadable file is skipped and the loop goes on to the next one.
        if(shpData == null) {
            Chk.wrt("SHPToDxf3DFace0Action::process02 null triPointTile");
            return;
        }
        int shapeType = shpData.getShapeType();
        switch (shapeType) {
        case SHPData.SHAPE_TYPE_POLYGON_0:  // ポリゴン
        case SHPData.SHAPE_TYPE_POLYGON_Z: // ポリゴンZ
        case SHPData.SHAPE_TYPE_POLYGON_M: // ポリゴンM
        case SHPData.SHAPE_TYPE_MULTI_PATCH: { // マルチパッチ
            Rect3d rect = shpData.getBoundingBox();
            // When the bounding box looks like latitude and longitude, the user is asked; saying
            // no skips only this file.
            if (DecimalLatitudeAndLongitude.mayBeBl(rect.minX, rect.minY, rect.maxX, rect.maxY)) {
                String msg = shpData.getFileName() + "の座標は緯度経度の可能性があります。"
                        + "緯度経度の場合、処理できないかもしれません。このファイルの処理を続行しますか？";

                if (!appMediator.showConfirmDialog("シェープからDXF(3DFace)作成", msg)) {
                    return;
                }
            }

            TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
            // If triangulation fails, no DXF is written and totalRect is left unchanged for this
            // file.
            if(triPointTile == null)
                return;

            // 2次元のポリゴンだけ指定のZ値にする
            switch(shapeType) {
            // Only plain 2D polygons get the dialog elevation; Z, M and multipatch data keep the Z
            // values from the triangulation.
            case SHPData.SHAPE_TYPE_POLYGON_0: {
                triPointTile.setElevation(shpToDxf3DFace0Dialog.getElevation());
                break;
            }
            default:
                break;
            }

            // totalRect gathers the bounds of every file that was triangulated.
            totalRect.expand(shpData.getBoundingBox());
            String bodyName = StringUtil.getBodyName(file.getName());
            // The DXF takes the shapefile's base name, so "area.shp" becomes "area.dxf" in the
            // output folder.
            process03(shpData,  new File(outDir, bodyName + ".dxf"), triPointTile);
            break;
        }
        case SHPData.SHAPE_TYPE_POINT_0:  // ポイント
        case SHPData.SHAPE_TYPE_POLYLINE_0:  // ポリライン
        case SHPData.SHAPE_TYPE_MULTI_POINT_0:  // マルチポイント
        case SHPData.SHAPE_TYPE_POINT_Z: // ポイントZ
        case SHPData.SHAPE_TYPE_POLYLINE_Z: // ポリラインZ
        case SHPData.SHAPE_TYPE_MULTI_POINT_Z: // マルチポイントZ
        case SHPData.SHAPE_TYPE_POLYLINE_M: // ポリラインM
        case SHPData.SHAPE_TYPE_MULTI_POINT_M:{ // マルチポイントM
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
            break;
        }
        default:
            ErrorLog.println("SHPToDxf3DFace0Action::process02 shapeType=" + shapeType);
            break;
        }
    }

    private void process03(SHPData shpData, File file, TriPointTile triPointTile) {
        Rect3d rect = triPointTile.getRect3d();
        // The DXF extents come from the triangulated tile, not from the shapefile's bounding box.
        DXFData dxfData = new DXFData(rect, file.getName(), file.getAbsolutePath());
        dxfData.addLayer("0", 7, 0);

        TriPoint[] triPointArray = triPointTile.getTriPointArray();
        for(int i = 0; i < triPointArray.length; i++) {
            Point3d a = triPointArray[i].apex0;
            Point3d b = triPointArray[i].apex1;
            Point3d c = triPointArray[i].apex2;
            // Repeating the third vertex as the fourth makes each 3DFace a triangle; color 256 is
            // DXF BYLAYER, so faces take layer 0's color 7.
            dxfData.add3DFace(
                    a.x, a.y, a.z,
                    b.x, b.y, b.z,
                    c.x, c.y, c.z,
                    c.x, c.y, c.z, // 3つ頂点を指定して4つめの頂点を省略した場合
                    "0",
                    256, null);
        }

        String fieldName = shpToDxf3DFace0Dialog.getFieldName();
        if (fieldName != null && fieldName.length() > 0) {
            process04(shpData, fieldName, dxfData);
        }

        ArrayList[][] guideLineArrayArray = null;
        // True when unlicensed, which asks writeToFile to limit the records it saves.
        boolean limitOfRedords = !hasLicense;
        // Saving is reported only when the write succeeds, with the triangle count as its size,
        // e.g. 12,345.
        if (dxfData.writeToFile(file.getAbsolutePath(), guideLineArrayArray, limitOfRedords, super.landReport)) {
            landReport.reportSave(file, "3DFaceの数=" + Fmt.insertComma(triPointArray.length));
        }
    }


    /**
     * 指定フィールドの値をテキストとして各レコードのポリラインの中心に書き込む
     */
    private void process04(SHPData shpData, String fieldName, DXFData dxfData) {
        // A missing field only gives a warning; the DXF is still written with faces and no label
        // layer.
        if (!shpData.hasFieldName(fieldName)) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「" + fieldName + "」がありません");
            return;
        }

        SHPRecord[] records = shpData.getRecordArrayAlive();
        if (records == null)
            return;

        // テキストを書き込むレイヤー
        String layerName = fieldName; // レイヤー名をフィールド名と同じにする
        // The text layer is named after the field and uses color 5.
        dxfData.addLayer(layerName, 5, 0);

        double elevation = shpToDxf3DFace0Dialog.getElevation();
        double textHeight = shpToDxf3DFace0Dialog.getTextHeight();
        for(int i = 0; i < records.length; i++) {
            // Records with no value for the field get no label.
            String fieldValue = records[i].getAttributeString(fieldName);
            if(fieldValue == null || fieldValue.length() == 0)
                continue;
            Rect3d rectText = new Rect3d();
            SHPElem[] elems = records[i].getShpElems();
            for(int j = 0; j < elems.length; j++) {
                // Only polyline elements add to the label box; other element types are ignored.
                if(!(elems[j] instanceof SHPPolyline))
                    continue;
                SHPPolyline shpPolyline = (SHPPolyline)elems[j];
                rectText.expand(shpPolyline.getPolyline3d(), true);
            }

            // For 2D data with no valid Z, the dialog elevation is used, so a label sits at
            // elevation plus 1.0.
            if(!rectText.isValidZ()) {
                rectText.minZ = elevation;
                rectText.maxZ = elevation;
            }

            // The text goes at the center of the record's XY box, so X from 100 to 200 gives 150;
            // width and height both use the text height, at angle 0, with color BYLAYER.
            dxfData.addText(
                    fieldValue,
                    "STANDARD",
                    (rectText.minX + rectText.maxX) / 2,
                    (rectText.minY + rectText.maxY) / 2,
                    rectText.maxZ + TEXT_ELEVATION_PLUS,
                    textHeight, // 文字列の幅
                    textHeight,// 高さ
                    0.0, // 角度
                    false,
                    layerName, // レイヤー名
                    256); // レイヤーの色
        }
    }
}
