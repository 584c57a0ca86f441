/*
 * Adds contour lines read from DXF files to DM map files and saves the results. The DXF input (one
 * file or every DXF file in a folder) is read into one list of polylines. A layer contributes only
 * if its name is an integer code that DMInfo.isContour accepts, and a polyline is kept only if it
 * has at least two points, one constant elevation, and that elevation is above -999. Then
 * process00 through process06 run as a chain: for the chosen DM file, or each DM file in the
 * chosen folder, the polylines are clipped to the sheet rectangle and added as new elements.
 * Optionally, breaklines with code 7521 and figure kind 1 to 8 are marked deleted. The file is
 * then saved and its sheet outline is recorded in checkInfoConsecutive. Every step reads its
 * settings from the shared dialog, so processDialog or processDialogForBatch must run before
 * process00.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DMAddContourFromDxf0Action はDMに等高線を追加するアクションクラスです。
 * DXFから等高線のポリラインを読み込みDMに追加します。
 */
public class DMAddContourFromDxf0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the action name passed to the superclass, as the dialog title and as the title of
     * the licence confirmation.
     */
    private static final String MENU_NAME = "DMにDXFからの等高線を追加";

    /**
     * Created lazily by the first call to either dialog method and then reused; the process
     * methods read every input path and option from it.
     */
    private DMAddContourFromDxf0Dialog dmAddContourFromDxf0Dialog;

    /**
     * 新しいDMAddContourFromDxf0Actionを生成します。
     *
     * @param actionEnabled
     *            有効の場合にtrue
     * @param appMediator
     *            AppMediatorオブジェクト
     */
    public DMAddContourFromDxf0Action(boolean actionEnabled, AppMediator appMediator) {
        super(MENU_NAME, actionEnabled, appMediator);
    }

    /**
     * This class only ever sets hasLicense to true, never back to false, so once the licence check
     * passes it stays passed for the life of this action object.
     */
    private void processCheckLicense() {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    @Override
    public boolean processDialog() {

        processCheckLicense();

        // Without a licence the user is asked whether to continue; declining cancels before the
        // dialog is even shown.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしません")) {
                return false;
            }
        }

        String classNameAction = Util.getClassName();
        Chk.wrt("DMAddContourFromDxf0Action::processDialog classNameAction=[" + classNameAction + "」");

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centres the dialog on the main frame; later calls only
        // re-initialize it, so it keeps any position the user gave it.
        if (dmAddContourFromDxf0Dialog == null) {
            dmAddContourFromDxf0Dialog = new DMAddContourFromDxf0Dialog(MENU_NAME, classNameAction, null, appMediator);
            dmAddContourFromDxf0Dialog.initialize();
            dmAddContourFromDxf0Dialog.pack();
            dmAddContourFromDxf0Dialog.setLocationToCenter(landFrame);
        } else {
            dmAddContourFromDxf0Dialog.initialize();
        }

        dmAddContourFromDxf0Dialog.setVisible(true);

        // The result tells the caller whether the user accepted the dialog; false means the run is
        // cancelled.
        if (!dmAddContourFromDxf0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * バッチ処理用にダイアログを処理します。
     *
     * @param fileIni
     *            iniファイル
     * @param landReport
     *            Reportableオブジェクト
     */
    public void processDialogForBatch(File fileIni, Reportable landReport) {

        // Batch mode skips the licence confirmation and never shows the dialog; the settings come
        // from the ini file instead.
        processCheckLicense();

        String classNameAction = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        if (dmAddContourFromDxf0Dialog == null) {
            dmAddContourFromDxf0Dialog = new DMAddContourFromDxf0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
            dmAddContourFromDxf0Dialog.initialize();
            dmAddContourFromDxf0Dialog.pack();
            dmAddContourFromDxf0Dialog.setLocationToCenter(landFrame);
        } else {
            // On reuse the new ini file is handed over before initialize, so initialize picks up
            // that file's settings rather than the previous ones.
            dmAddContourFromDxf0Dialog.updateIni(true, fileIni);
            dmAddContourFromDxf0Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoConsecutive, Rect3d rectReduced) {
        // Always returns true, even when a later step stops early after reporting a warning.
        process01(checkInfo, checkInfoConsecutive, rectReduced);
        return true;
    }

    /**
     * ライセンスを確認してから処理を進めます。
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfoConsecutive, Rect3d rectReduced) {

        // An unlicensed run still continues after the warning; the licence state later reaches
        // DMWriteUtil.saveDmfile through hasLicense.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        process02(checkInfo, checkInfoConsecutive, rectReduced);
    }

    /**
     * ダイアログの設定を報告します。
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfoConsecutive, Rect3d rectReduced) {

        // The settings are reported before any file is touched, so the log records them even if a
        // later step returns early.
        String getDate = dmAddContourFromDxf0Dialog.getGetDate();
        landReport.report(Reportable.REPORT, " 取得年月" + " = " + getDate);

        boolean bln = dmAddContourFromDxf0Dialog.doDeleteBreakLineWithFigureKind();
        landReport.report(Reportable.REPORT, "図形区分が1から8のブレークライン(分類コード=7521)を削除する" + " = " + bln);

        process03(checkInfo, checkInfoConsecutive, rectReduced);
    }

    /**
     * DXFファイルから等高線のポリラインを読み込みます。
     */
    public void process03(CheckInfo checkInfo, CheckInfo checkInfoConsecutive, Rect3d rectReduced) {

        // Null means there was no usable DXF input or no polyline passed the filters; in that case
        // no DM file is opened or written.
        Polyline3s[] polyline3d = processOpenDxfPolyline0(checkInfo, checkInfoConsecutive);

        if (polyline3d == null) {
            return;
        }

        Chk.wrt("DMAddContourFromDxf0Action::process03 polyline3d.length = " + Fmt.insertComma(polyline3d.length));

        landReport.report(Reportable.REPORT, "DXFファイルからのポリラインの数" + " = " + Fmt.insertComma(polyline3d.length));

        process04(polyline3d, checkInfo, checkInfoConsecutive, rectReduced);
    }

    /**
     * DMファイルまたはフォルダ内のDMファイルごとに等高線を追加します。
     */
    public void process04(Polyline3s[] polyline3d, CheckInfo checkInfo, CheckInfo checkInfoConsecutive,
            Rect3d rectReduced) {

        // A false result means folder mode. Each DM file in the input folder is written under the
        // same name into the output folder, which must already exist because it is not created
        // here.
        if (!dmAddContourFromDxf0Dialog.isFileOrFolderFileDm()) {

            String fileOpenDm = dmAddContourFromDxf0Dialog.getOpenDm();

            if (fileOpenDm == null || fileOpenDm.length() == 0) {
                landReport.report(Reportable.WARNING, "DMの入力フォルダが指定されていません");
                return;
            }

            // フォルダ
            File directoryOpenDm = new File(fileOpenDm);

            if (!directoryOpenDm.exists()) {
                landReport.report(Reportable.WARNING, fileOpenDm + " フォルダがありません");
                return;
            }

            if (!directoryOpenDm.isDirectory()) {
                landReport.report(Reportable.WARNING, fileOpenDm + " はフォルダではありません");
                return;
            }

            File[] fileArray = DMFileUtil.listupDmFiles(directoryOpenDm, landReport);

            if (fileArray == null || fileArray.length == 0) {
                landReport.report(Reportable.WARNING, fileOpenDm + " フォルダにDMファイルがありません");
                return;
            }

            String fileSaveDm = dmAddContourFromDxf0Dialog.getSaveDm();

            if (fileSaveDm == null || fileSaveDm.length() == 0) {
                landReport.report(Reportable.WARNING, "DMの出力フォルダが指定されていません");
                return;
            }

            // 保存
            File directorySaveDm = new File(fileSaveDm);

            if (!directorySaveDm.exists()) {
                landReport.report(Reportable.WARNING, fileSaveDm + " フォルダがありません");
                return;
            }

            if (!directorySaveDm.isDirectory()) {
                landReport.report(Reportable.WARNING, fileSaveDm + " はフォルダではありません");
                return;
            }

            landReport.report(Reportable.REPORT, "DMの入力フォルダ " + directoryOpenDm.getAbsolutePath());
            landReport.report(Reportable.REPORT, "DMの出力フォルダ " + directorySaveDm.getAbsolutePath());

            // Progress uses a zero-based index but a one-based label; for example, with 3 files
            // the second one gives measureCountCurrent 1 and the label "2 / 3 name".
            measureCountAll = fileArray.length;

            for (int ii = 0; ii < fileArray.length; ii++) {

                measureCountCurrent = ii;
                measureString0 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();

                // The output name is the input file's name resolved inside the output folder.
                File fileSave = new File(directorySaveDm, fileArray[ii].getName());

                process05(fileArray[ii], polyline3d, fileSave, checkInfo, checkInfoConsecutive);
            }

        } else {

            // File mode processes a single DM file and saves it to the exact output path given.
            String fileOpenDm = dmAddContourFromDxf0Dialog.getOpenDm();

            if (fileOpenDm == null || fileOpenDm.length() == 0) {
                landReport.report(Reportable.WARNING, "DMの入力フォルダが指定されていません");
                return;
            }

            // ファイル
            File fileOpen = new File(fileOpenDm);

            if (!fileOpen.exists()) {
                landReport.report(Reportable.WARNING, fileOpenDm + " ファイルがありません");
                return;
            }

            if (!fileOpen.isFile()) {
                landReport.report(Reportable.WARNING, fileOpenDm + " ファイルではありません");
                return;
            }

            String fileSaveDm = dmAddContourFromDxf0Dialog.getSaveDm();

            if (fileSaveDm == null || fileSaveDm.length() == 0) {
                landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
                return;
            }

            // 保存
            File fileSave = new File(fileSaveDm);

            // Unlike folder mode, the output path is not checked for existence before saving.
            process05(fileOpen, polyline3d, fileSave, checkInfo, checkInfoConsecutive);
        }
    }

    /**
     * DMファイルに等高線を追加して保存します。
     */
    public int process05(File fileOpenDm, Polyline3s[] polyline3d, File fileSaveDm, CheckInfo checkInfo,
            CheckInfo checkInfoConsecutive) {

        Chk.wrt("DMAddContourFromDxf0Action::process21 called fileOpenDm = " + fileOpenDm.getAbsolutePath());

        // DMファイルを開く
        DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);

        if (dmData == null) {
            return -1;
        }

        landReport.reportOpen(fileOpenDm);

        // 等高線を追加する
        int count1 = process06(dmData, polyline3d, checkInfo, checkInfoConsecutive);

        landReport.report(Reportable.REPORT, "追加した要素数 = " + Fmt.insertComma(count1));

        processDeleteBreakLineWithFigureKind(dmData);

        // 保存する
        DMWriteUtil.saveDmfile(dmData, fileSaveDm, hasLicense, landReport);

        // The sheet's bounding box gives the outline polyline and the centre point recorded for
        // this file.
        Rect3d rect3dSheet = dmData.getBoundingBox();
        Polyline3d polylineSheet = rect3dSheet.createPolyline3dBox1();
        Point3d point3dSysCenterSheet = rect3dSheet.createPoint3d();

        // The running counter is incremented before use, so each processed file gets its own
        // number in checkInfoConsecutive.
        consecutiveConfirm++;

        checkInfoConsecutive.addInfo(consecutiveConfirm, dmData.getFileName(), polylineSheet, point3dSysCenterSheet,
                polylineSheet);

        return count1;
    }

    /**
     * 図葉の範囲内にある等高線をDMに追加します。
     */
    private int process06(DMData dmData, Polyline3s[] polyline3d, CheckInfo checkInfo,
            CheckInfo checkInfoConsecutive) {

        dmData.getMapLevel();

        // Fixed attribute values written to every added element: get is 0, and kubunZ and kubunY
        // are both 9.
        int get = 0;

        int kubunZ = 9;
        int kubunY = 9;

        String getDate = dmAddContourFromDxf0Dialog.getGetDate();

        // 追加した要素数
        int countId8 = 0;

        // The same sheet rectangle is used for the quick overlap test and for clipping.
        Rect2d rect2dSheet = dmData.getSheetRect();

        for (int ii = 0; ii < polyline3d.length; ii++) {

            // A bounding-box test rejects polylines that cannot touch the sheet before the more
            // costly clipping.
            Rect2d rect2dPolyline = polyline3d[ii].createRect2d();

            if (!rect2dPolyline.isIntersect(rect2dSheet)) {

                // 重複していない
                continue;
            }

            // 図葉の矩形の内側に切り取ったポリライン
            Polyline3d[] polylineItem = PolylineClipUtil.getInsidePolyline(polyline3d[ii], rect2dSheet);

            if (polylineItem == null) {
                continue;
            }

            // ポリラインから取得する。
            int kubun2 = ((Integer) polyline3d[ii].getSource()).intValue();

            for (int jj = 0; jj < polylineItem.length; jj++) {

                // A piece whose elevation is reported undefined is added with haveElevation false.
                boolean haveElevation = (!polylineItem[jj].isUndefElevation());

                // 新しく追加した図形
                boolean deleted = false;

                // deleted is false so the new element is live; the point count and coordinate
                // arrays come straight from the clipped piece.
                dmData.addPolyline(deleted, kubun2, 0, kubunZ, kubunY, get, getDate, polylineItem[jj].size(),
                        polylineItem[jj].getX(), polylineItem[jj].getY(), polylineItem[jj].getZ(), haveElevation);

                // Each clipped piece counts once; for example, one contour split into two pieces
                // by the sheet edge adds 2.
                countId8++;
            }
        }

        return countId8;
    }

    /**
     * DXFファイルを開く。
     */
    public Polyline3s[] processOpenDxfPolyline0(CheckInfo checkInfo, CheckInfo checkInfoConsecutive) {

        // DXFファイル群から、等高線のポリラインを読み込む
        ArrayList<Polyline3s> polyline3List = new ArrayList<>(10000);

        // In folder mode the polylines from all DXF files are merged into one list, so every DM
        // sheet is tested against contours from every DXF file.
        if (!dmAddContourFromDxf0Dialog.isFileOrFolderFileDxf()) {

            String fileOpenDXF = dmAddContourFromDxf0Dialog.getOpenDxf();

            if (fileOpenDXF == null || fileOpenDXF.length() == 0) {
                landReport.report(Reportable.WARNING, "DXFファイルの入力フォルダが指定されていません");
                return null;
            }

            // フォルダ
            File directoryOpenDxf = new File(fileOpenDXF);

            if (!directoryOpenDxf.exists()) {
                landReport.report(Reportable.WARNING, fileOpenDXF + "　フォルダがありません");
                return null;
            }

            if (!directoryOpenDxf.isDirectory()) {
                landReport.report(Reportable.WARNING, fileOpenDXF + "　はフォルダではありません");
                return null;
            }

            File[] fileArray = DXFFileUtil.listupDxfFiles(directoryOpenDxf, landReport);
            if (fileArray == null || fileArray.length == 0) {
                landReport.report(Reportable.WARNING, fileOpenDXF + "　フォルダにファイルがありません");
                return null;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ " + directoryOpenDxf.getAbsolutePath());

            // A DXF file that cannot be read is skipped inside processOpenDxfPolyline1; the
            // remaining files are still read.
            for (int ii = 0; ii < fileArray.length; ii++) {

                processOpenDxfPolyline1(fileArray[ii], polyline3List);
            }
        } else {

            String fileOpenDxf = dmAddContourFromDxf0Dialog.getOpenDxf();

            if (fileOpenDxf == null || fileOpenDxf.length() == 0) {
                landReport.report(Reportable.REPORT, "DXFファイルの入力ファイルが指定されていません");
                return null;
            }

            File fileOpen = new File(fileOpenDxf);

            if (!fileOpen.exists()) {
                landReport.report(Reportable.WARNING, fileOpenDxf + " ファイルがありません");
                return null;
            }

            if (!fileOpen.isFile()) {
                landReport.report(Reportable.WARNING, fileOpenDxf + " はファイルではありません");
                return null;
            }

            // 入力
            landReport.report(Reportable.REPORT, "入力ファイル " + fileOpen.getAbsolutePath());

            processOpenDxfPolyline1(fileOpen, polyline3List);
        }

        // An empty list is turned into null so process03 stops exactly as it does for a missing
        // input.
        if (polyline3List.isEmpty()) {
            return null;
        }

        // The list is converted into the array form the later steps iterate over.
        return Polyline3sUtil.systemArraycopy(polyline3List);
    }

    /**
     * DXFファイルを読み込む。
     */
    private void processOpenDxfPolyline1(File fileOpen, ArrayList<Polyline3s> polyline3List) {

        Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 fileOpenDxf = " + fileOpen.getAbsolutePath());

        // A null result means this file could not be read; it adds nothing, and the caller moves
        // on.
        DXFData dxfData = DXFReaderUtil.readDxfFile(fileOpen, landReport);

        if (dxfData == null) {
            return;
        }

        // レイヤーの配列
        DXFLayer[] dxfLayer = dxfData.getDxfLayer();

        if (dxfLayer == null) {
            return;
        }

        Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 dxfLayer length = " + dxfLayer.length);

        int count0 = 0;

        for (int ii = 0; ii < dxfLayer.length; ii++) {

            // レイヤ名
            String layerName = dxfLayer[ii].getLayerName();

            // 数値チェックしてから使う。
            if (!StringUtil.isIntegerNumber(layerName)) {
                continue;
            }

            int classCode = StringUtil.parseInt(layerName);

            if (!DMInfo.isContour(classCode)) {
                continue;
            }

            Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 ii = " + ii + " layerName = " + layerName);

            // レイヤーが持っているポリライン
            DXFPolyline[] dxfPolyline = dxfLayer[ii].getPolylineArray();

            // A contour layer with no polyline array is skipped; other layers are still read.
            if (dxfPolyline == null) {
                continue;
            }

            Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 ii = " + ii + " dxfPolyline length = " + dxfPolyline.length);

            int count1 = 0;

            for (int jj = 0; jj < dxfPolyline.length; jj++) {

                // 座標数
                int coordN = dxfPolyline[jj].getCount();

                // A polyline needs at least two points to form a line, so single points and empty
                // entries are dropped.
                if (coordN < 2) {
                    Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 ii = " + ii + " jj = " + jj + " coordN = " + coordN);
                    continue;
                }

                // 標高がすべて同じでないときは除外する
                if (!dxfPolyline[jj].isSameZ()) {
                    Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 ii = " + ii + " jj = " + jj
                            + " not same elevation");
                    continue;
                }

                double elevationDxf = dxfPolyline[jj].getFirstZ();

                // 標高が未定義の値以下のときは除外する
                if (elevationDxf <= -999.0) {
                    Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 ii = " + ii + " jj = " + jj + " elevation = "
                            + elevationDxf);
                    continue;
                }

                double[] x = dxfPolyline[jj].getX();
                double[] y = dxfPolyline[jj].getY();
                double[] z = dxfPolyline[jj].getZ();

                // The layer's classification code travels as the polyline's source object and is
                // read back in process06.
                polyline3List.add(new Polyline3s(coordN, x, y, z, new Integer(classCode)));

                count0++;
                count1++;

            }

            Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 count1 = " + count1 + " for " + classCode);
        }

        // count0 totals the kept polylines across all contour layers of this file, while count1
        // counts only those of the current layer.
        Chk.wrt("DMAddContourFromDxf0Action::processOpenDxfPolyline1 count0 = " + count0);

        String reportlog = "等高線のポリライン数" + "=" + Fmt.insertComma(count0);

        // Each file's open report carries the number of contour polylines taken from it.
        landReport.reportOpen(fileOpen, reportlog);
    }

    /**
     * 図形区分が1から8のブレークライン(分類コード=7521)を削除します。
     */
    private void processDeleteBreakLineWithFigureKind(DMData dmData) {

        // When the option is off, the DM data is left untouched.
        if (!dmAddContourFromDxf0Dialog.doDeleteBreakLineWithFigureKind()) {
            return;
        }

        // dm要素の配列
        DMElem[] dmElemBase = dmData.getDmElemArray();

        if (dmElemBase == null) {
            return;
        }

        int countDeleted = 0;

        // Tally of deletions per record type for the debug log; only types 0 to 10 fit, and
        // elements with other types are still deleted but not tallied.
        int[] count1 = new int[11];

        for (int ii = 0; ii < dmElemBase.length; ii++) {

            // Already deleted elements are skipped so they are not counted again.
            if (dmElemBase[ii].isDeleted()) {
                continue;
            }

            if (dmElemBase[ii].getClassCode() != 7521) {
                continue;
            }

            // Cases 1 through 8 all fall through to the one deleting branch; for example, figure
            // kind 3 is deleted while 0 or 9 reach default and are kept.
            switch (dmElemBase[ii].getFigureKind()) {

            case 1:

            case 2:
            case 3:

            case 4:
            case 5:

            case 6:
            case 7:

            case 8:

                // The element is only flagged as deleted and stays in the array.
                dmElemBase[ii].setDeleted(true);

                countDeleted++;

                int recordType = dmElemBase[ii].getRecordType();

                if (recordType >= 0 && recordType < count1.length) {
                    count1[recordType]++;
                }

                break;

            default:
                break;
            }
        }

        String reportlog = "図形区分が1から8のブレークライン(分類コード=7521)を削除する" + " ：　削除した要素数 = " + countDeleted;

        // A run that deleted anything is reported at ATTENTION level, so it stands out from the
        // plain REPORT used when nothing was deleted.
        if (countDeleted == 0) {
            landReport.report(Reportable.REPORT, reportlog);
        } else {
            landReport.report(Reportable.ATTENTION, reportlog);
        }

        for (int ii = 0; ii < count1.length; ii++) {
            Chk.wrt("DMAddContourFromDxf0Action::processDeleteBreakLineWithFigureKind count1[" + ii + "] = " + count1[ii]);
        }
    }
}
