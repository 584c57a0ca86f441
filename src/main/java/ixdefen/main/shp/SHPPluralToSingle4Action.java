/*
 * Merges one main-river polygon shapefile and every shapefile in a branch folder into a single
 * output shapefile, keeping one record wherever polygons overlap. The dialog collects the paths
 * and a numeric comparison field. process02 checks the inputs, and process03 reads and validates
 * every file with the main file at index 0. process10 then passes each outer polygon through
 * process11 against one shared PolygonChecker, and process20 copies the surviving records into a
 * new file. When two polygons overlap, the record with the larger field value survives and the
 * other is marked deleted; the outcomes are logged into the two CheckInfo lists. The dialog must
 * have been shown and confirmed before process00 runs, because the later steps read their settings
 * from it.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PolygonChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * IxdeFen 複数のシェープファイルをひとつへ（本川と支川）動作
 */
public class SHPPluralToSingle4Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "複数のシェープファイルをひとつへ(本川と支川)";
    /**
     * Built on first use and reused after that; process02, process03, process11 and process20 read
     * paths and field names from it, so it must not be null when process00 runs.
     */
    private SHPPluralToSingle4Dialog shpPluralToSingle4Dialog;

    /**
     * IxdeFen 複数のシェープファイルをひとつへ
     */
    public SHPPluralToSingle4Action(boolean isIconSize, AppMediator appMediator) {
        super(MENU_NAME, isIconSize, appMediator);
    }

    @Override
    public boolean processDialog() {
        LandFrame landFrame = appMediator.getLandFrame();
        // This method only ever sets hasLicense to true; without a license the user must accept
        // the warning, and process20 later turns on the output caption.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true; // ライセンス
        }
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME,
                "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        // The dialog is built, packed and centred only once; later calls only re-run initialize
        // before showing it again.
        if (shpPluralToSingle4Dialog == null) {
            shpPluralToSingle4Dialog = new SHPPluralToSingle4Dialog(MENU_NAME,
                appMediator);
            shpPluralToSingle4Dialog.initialize();
            shpPluralToSingle4Dialog.pack();
            shpPluralToSingle4Dialog.setLocationToCenter(landFrame);
        } else {
            shpPluralToSingle4Dialog.initialize();
        }
        shpPluralToSingle4Dialog.setVisible(true);
        // The result tells the caller whether the user confirmed the dialog with OK.
        if (!shpPluralToSingle4Dialog.isOK()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo0,
        Rect3d rect) {
        // The rectangle is not used by this chain, and the result is always true, even when a
        // later step stops early with a warning.
        process01(checkInfo, checkInfo0, rect);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfo2,
        Rect3d rect) {
        process02(checkInfo, checkInfo2);
    }

    private void process02(CheckInfo checkInfo, CheckInfo checkInfo2) {
        // ===== 本川を読み込み
        String strOpenShpMain = shpPluralToSingle4Dialog.getOpenShpMain();
        File fileOpenShpMain = new File(strOpenShpMain);
        // A missing main file stops the run before any branch file is listed or read.
        if (!fileOpenShpMain.exists()) {
            appMediator.showWarningDialog("本川のシェープファイル[" + strOpenShpMain
                + "]がありません");
            return;
        }
        // ===== 支川ファイルを読み込み
        String strOpenShpBranch = shpPluralToSingle4Dialog.getOpenShpBranch();
        File directoryBranch = new File(strOpenShpBranch);
        // A null or empty listing of the branch folder aborts the whole run, so a main file on its
        // own is never processed.
        File[] filesOpenShpBranch = SHPUtil.listupShpFiles(directoryBranch,
            landReport);
        if (filesOpenShpBranch == null || filesOpenShpBranch.length == 0) {
            appMediator.showWarningDialog("支川のフォルダ[" + strOpenShpBranch +
                "]に.shpファイルがありません");
            return;
        }
        // ===== 出力のシェープファイル
        String strSaveShp = shpPluralToSingle4Dialog.getSaveShp();
        // For example, "out" becomes "out.shp", while "out.shp" is kept as it is.
        if (!StringUtil.isSameExtension(strSaveShp, "shp")) {
            strSaveShp += ".shp";
        }
        File fileSaveShp = new File(strSaveShp);
        // ==================================================
        process03(fileOpenShpMain, filesOpenShpBranch, fileSaveShp, checkInfo,
            checkInfo2);
    }

    private void process03(File fileOpenShpMain, File[] filesOpenShpBranch,
        File fileSaveShp, CheckInfo checkInfo, CheckInfo checkInfo2) {
        final String fieldNameOpen = shpPluralToSingle4Dialog
            .getFieldNameOpen(); // 比較するフィールド名
        // ===== 本川を先頭に、支川を続けて並べる
        File[] filesSHP = new File[1 + filesOpenShpBranch.length];
        filesSHP[0] = fileOpenShpMain;
        for (int idx = 0; idx < filesOpenShpBranch.length; idx++) {
            filesSHP[1 + idx] = filesOpenShpBranch[idx];
        }
        // ===== GUIで選択されたシェープファイルをリード
        SHPData[] shpDatas = new SHPData[filesSHP.length];
        for (int idx = 0; idx < shpDatas.length; idx++) {
            // An unreadable file, a non-polygon shape type or a missing comparison field aborts
            // the run before any record is changed or any file is written.
            shpDatas[idx] = SHPReadAction.readShpFile(filesSHP[idx],
                appMediator);
            if (shpDatas[idx] == null) {
                landReport.report(Reportable.WARNING, filesSHP[idx].getName() +
                    " リードできません");
                return;
            }
            // ===== ジオメトリー
            int shapeType = shpDatas[idx].getShapeType();
            switch (shapeType) {
                case SHPData.SHAPE_TYPE_POLYGON_0: // POLYGON
                case SHPData.SHAPE_TYPE_POLYGON_Z: // POLYGONZ
                case SHPData.SHAPE_TYPE_POLYGON_M: // POLYGONM
                    if (!shpDatas[idx].hasFieldName(fieldNameOpen)) {
                        landReport.report(Reportable.WARNING,
                            filesSHP[idx].getName() + " フィールド「" +
                                fieldNameOpen + "」がありません");
                        return;
                    }
                    break;
                default:
                    landReport.report(Reportable.WARNING, filesSHP[idx].getName() +
                        " はポリゴンのシェープファイルではありません");
                    return;
            }
        }
        // ===== 生存しているレコード数
        final boolean isMayBeBl = SHPDataUtil.mayBeBl(shpDatas);
        final int recordCountAliveArray0[] = new int[shpDatas.length];
        for (int idx = 0; idx < shpDatas.length; idx++) {
            recordCountAliveArray0[idx] = shpDatas[idx].getRecordCountAlive();
        }
        // ===== フィールド追加
        if (shpPluralToSingle4Dialog.isFieldNameAppend()) {
            String strFieldNameAppend = shpPluralToSingle4Dialog
                .getFieldNameAppend();
            if (strFieldNameAppend == null || strFieldNameAppend.length() == 0) {
                landReport.report(Reportable.WARNING, "追加するフィールド名が空白です");
                return;
            }
            // The field width is the longest file name in bytes, with a minimum of 1; for example,
            // "main.shp" (8) and "b1.shp" (6) give a width of 8. Each record receives its own file
            // name, so every output record shows which input it came from.
            int max = 1;
            for (int idx = 0; idx < filesSHP.length; idx++) {
                String fileName = filesSHP[idx].getName();
                int len = StringUtil.getByteCount(fileName);
                if (len > max) {
                    max = len;
                }
            }
            for (int idx = 0; idx < shpDatas.length; idx++) {
                shpDatas[idx].appendAttribute(strFieldNameAppend, 'C', max, 0,
                    filesSHP[idx].getName());
            }
        }
        // ===== 本川から順次処理
        PolygonChecker polygonChecker = process10(shpDatas, isMayBeBl,
            checkInfo, checkInfo2);
        //
        for (int idx = 0; idx < shpDatas.length; idx++) {
            int recordCountAlive = shpDatas[idx].getRecordCountAlive();
            // For example, "main.shp レコード数 120 -> 117" means three main records were marked
            // deleted by overlaps.
            landReport.report(Reportable.REPORT,
                shpDatas[idx].getFileName() + " レコード数 " +
                    Fmt.insertComma(recordCountAliveArray0[idx]) + " -> " +
                    Fmt.insertComma(recordCountAlive));
        }
        process20(fileOpenShpMain, shpDatas, polygonChecker);
    }

    /**
     * 全シェープファイルのポリゴンを登録し、重なるポリゴンはフィールド値で選別
     */
    private PolygonChecker process10(SHPData[] shpDatas, boolean isMayBeBl,
        CheckInfo checkInfo, CheckInfo checkInfo2) {
        if (shpDatas == null || shpDatas.length == 0) {
            ErrorLog.println("SHPPluralToSingle4Action::process10 fileOpenShp is null");
            return null;
        }
        // ===== 複数のシェープファイルの範囲
        Rect2d rect2d = new Rect2d(); // 範囲の拡張
        int recordMaxCount = 0;
        for (int idx = 0; idx < shpDatas.length; idx++) {
            rect2d.expand(shpDatas[idx].getFileRect());
            recordMaxCount += shpDatas[idx].getRecordCountAlive();
        }
        Chk.wrt("SHPDataUtil::process10 count0 = " +
            Fmt.insertComma(recordMaxCount));
        if (recordMaxCount == 0) {
            ErrorLog.println("SHPDataUtil::process10 record count is zero");
            return null;
        }
        // ===== ポリゴンの検索用
        PolygonChecker polygonChecker = new PolygonChecker(rect2d,
            recordMaxCount); // 生存しているレコード数の合計
        // ===== ポリゴンを読み込む
        int count1 = 0;
        for (int idx = 0; idx < shpDatas.length; idx++) {
            // The alive array is taken once per file, so a record deleted later in this loop as an
            // overlapped reference is still in the array but no longer survives in the output.
            SHPRecord[] recordVeraArray = shpDatas[idx].getRecordArrayAlive();
            if (recordVeraArray == null) {
                continue;
            }
            for (int idx0 = 0; idx0 < recordVeraArray.length; idx0++) {
                PolygonOutside[] polygonOutsideTar = recordVeraArray[idx0]
                    .createPolygonOutside();
                if (polygonOutsideTar == null) {
                    continue;
                }
                for (int idx1 = 0; idx1 < polygonOutsideTar.length; idx1++) {
                    boolean isOK = process11(recordVeraArray[idx0],
                        polygonOutsideTar[idx1], polygonChecker, isMayBeBl,
                        checkInfo, checkInfo2);
                    // A false result means this record was marked deleted, so its remaining outer
                    // polygons are skipped; count1 counts only the polygons that were registered.
                    if (isOK) {
                        count1++;
                    } else {
                        break;
                    }
                }
            }
        }
        Chk.wrt("SHPPluralToSingle4Action::process10 count1 = " +
            Fmt.insertComma(count1));
        if (count1 == 0) {
            ErrorLog.println("SHPPluralToSingle4Action::process10 polygon count is zero");
            return null;
        }
        return polygonChecker;
    }

    /**
     * ポリゴンの中心点で既存ポリゴンを検索し、ポリゴンを登録する
     * false: レコードを無効にした
     */
    private boolean process11(SHPRecord shpRecord,
        PolygonOutside polygonOutsideTar, PolygonChecker polygonChecker,
        boolean isMayBeBl, CheckInfo checkInfo, CheckInfo checkInfo2) {
        Rect2d rect2d = polygonOutsideTar.getBoundary();
        // The lookup point is the bounding-box centre; for a box from (0,0) to (10,4) it is (5,2).
        // It need not lie inside the target polygon itself.
        double inPointX = (rect2d.minX + rect2d.maxX) / 2.;
        double inPointY = (rect2d.minY + rect2d.maxY) / 2.;
        PolygonOutside[] polygonOutside1 = polygonChecker.getPolygonByPoint(
            inPointX, inPointY, false);
        if (polygonOutside1 == null) {
            // The record is stored on the polygon so that a later overlap can read its attributes
            // back through getTemporary.
            polygonOutsideTar.setTemporary(shpRecord); // 外殻
            polygonChecker.addPolygon(polygonOutsideTar);
            return true;
        }
        Chk.wrt("SHPPluralToSingle4Action::process11 polygonOutside1.length = " +
            polygonOutside1.length);
        // ===== 複数のポリゴンがあるので、交差面積の大きなポリゴンを採用
        double areaMax = 0.;
        int indexMax = -1;
        for (int idx = 0; idx < polygonOutside1.length; idx++) {
            Polyline3d[] polyline3dArrayIntersection = PolygonOutsideUtil
                .getIntersectionSingle0(polygonOutsideTar, polygonOutside1[idx],
                    isMayBeBl);
            if (polyline3dArrayIntersection == null ||
                polyline3dArrayIntersection.length == 0) {
                continue;
            }
            double areaTmp = Polyline3dUtil.getArea2D(
                polyline3dArrayIntersection);
            if (areaTmp > areaMax) {
                areaMax = areaTmp;
                indexMax = idx;
            }
        }
        if (indexMax < 0) {
            polygonOutsideTar.setTemporary(shpRecord); // 外殻
            polygonChecker.addPolygon(polygonOutsideTar);
            return true;
        }
        SHPRecord shpRecordRef = (SHPRecord)polygonOutside1[indexMax]
            .getTemporary();
        // ===== フィールド値
        String strFieldName = shpPluralToSingle4Dialog.getFieldNameOpen();
        // The values are compared as doubles, while their string forms are kept for the messages.
        // For example, reference 3 and target 5 make the target win, with the message "…値を 3 から 5
        // へ", because after holds the reference's text and before holds the target's.
        double fieldValueTar = shpRecord.getAttributeDouble(strFieldName);
        double fieldValueRef = shpRecordRef.getAttributeDouble(strFieldName);
        Chk.wrt("SHPPluralToSingle4Action::process11 fieldValueTar = " + fieldValueTar);
        Chk.wrt("SHPPluralToSingle4Action::process11 fieldValueRef = " + fieldValueRef);
        String before = shpRecord.getAttributeString(strFieldName);
        String after = shpRecordRef.getAttributeString(strFieldName);
        final GeoStateEdit geoStateEdit = null;
        if (fieldValueTar > fieldValueRef) {
            // ===== 比較した値が大きいので、置き換える
            polygonOutsideTar.setTemporary(shpRecord); // 外殻
            polygonChecker.addPolygon(polygonOutsideTar);
            shpRecordRef.setDeleted(geoStateEdit);
            // ===== 検出結果を登録
            Polyline3d polyline3d = polygonOutsideTar.createPolyline3d();
            Point3d point3d = polyline3d.getFirstPoint();
            // The inherited counters number the entries separately: consecutiveConfirm for
            // replacements in checkInfo2, consecutiveChecked for kept existing records in
            // checkInfo.
            consecutiveConfirm++;
            String mess = shpRecord.getFileName() + " フィールド「" +
                strFieldName + "」値を " + after + "　から " +
                before + "　へ";
            checkInfo2.addInfo(consecutiveConfirm, mess, polyline3d, point3d,
                polyline3d);
            return true;
        } else if (fieldValueTar < fieldValueRef) {
            // ===== 既存位置の番号の方が大きいので、有効を無効に
            shpRecord.setDeleted(geoStateEdit);
            // ===== 検出結果を登録
            Polyline3d polyline3d = polygonOutsideTar.createPolyline3d();
            Point3d point3d = polyline3d.getFirstPoint();
            consecutiveChecked++;
            String message = shpRecord.getFileName() + " 更新なし";
            message += " フィールド「" + strFieldName + "」 元の値=" + after +
                "　比較した値= " + before;
            checkInfo.addInfo(consecutiveChecked, message, polyline3d, point3d,
                polyline3d);
            return false;
        } else {
            Chk.wrt("SHPPluralToSingle4Action::process11 same " + fieldValueTar);
            // ===== 同じなので、有効を無効に
            shpRecord.setDeleted(geoStateEdit);
            return false;
        }
    }

    /**
     * 出力
     */
    private void process20(File fileOpenShp, SHPData[] shpDatas,
        PolygonChecker polygonChecker) {
        // The save path is read again from the dialog, and an empty path means nothing is written.
        String strSaveShp = shpPluralToSingle4Dialog.getSaveShp();
        if (strSaveShp == null || strSaveShp.length() == 0) {
            return;
        }
        if (!StringUtil.isSameExtension(strSaveShp, "shp")) {
            strSaveShp += ".shp";
        }
        File fileSaveShp = new File(strSaveShp);
        SHPData shpDataMain = shpDatas[0];
        // ===== 作成
        SHPData shpDataNew = new SHPData(shpDataMain, fileSaveShp.getName(),
            fileSaveShp.getAbsolutePath(), landReport);
        // ===== コピー
        for (int idx = 0; idx < shpDatas.length; idx++) {
            // Records from every input, the main file included, are copied into the new data set,
            // and the alive count afterwards becomes the record count shown in the caption.
            SHPDataUtil.copyShpRecord(shpDatas[idx], shpDataNew, landReport);
        }
        int recordMaxNumber = shpDataNew.getRecordCountAlive();
        //
        boolean captionEnabled = !hasLicense; // ラベルの表記
        if (SHPWriteUtil.writeShpFile(shpDataNew, fileSaveShp, landReport,
            "レコード数=" + Fmt.insertComma(recordMaxNumber),
            captionEnabled)) {

            // ===== PRJファイルをコピー
            PRJWriter.copyPrjFile(fileOpenShp, fileSaveShp, landReport);
        }
    }
}
