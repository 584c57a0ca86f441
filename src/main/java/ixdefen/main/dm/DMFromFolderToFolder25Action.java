/*
 * A menu action that sorts the elements of each DM file in a folder into inside, on-boundary and
 * outside groups against the polygons of a shapefile. Each group is written under the source file
 * name into its own output folder. processDialog checks the license and shows a settings dialog
 * that is reused between runs. process00 then runs process01 to process05 in order: read and check
 * the shapefile, validate the folders, loop over the DM files, classify the elements of each file,
 * and save each group. An output folder left blank skips that group, and without a license
 * hasLicense is passed negated as the writer's last flag.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInsideOnOutside;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * DM → DM
 */
public class DMFromFolderToFolder25Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "DMの要素をポリゴン内外に分割";

    /**
     * Created on first use and kept afterwards, so its fields keep the previous run's values.
     * process01 and process02 read its getters after processDialog has returned true.
     */
    private DMFromFolderToFolder25Dialog dmFromFolderToFolder25Dialog;

    public DMFromFolderToFolder25Action(boolean hasLicense, AppMediator argAppMediator) {
        super(MENU_NAME, hasLicense, argAppMediator);
    }

    /**
     * Returns true only when the user confirmed the dialog. AppOpt can grant the license here;
     * without one the user must accept the warning, and declining stops before any dialog appears.
     */
    @Override
    public boolean processDialog() {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません")) {
                return false;
            }
        }

        final LandFrame landFrame = appMediator.getLandFrame();
        // Only the first run packs and centres the dialog; later runs just reset isOK, so the
        // dialog keeps its last position and size.
        if (dmFromFolderToFolder25Dialog == null) {
            dmFromFolderToFolder25Dialog = new DMFromFolderToFolder25Dialog(MENU_NAME, appMediator);
            dmFromFolderToFolder25Dialog.initialize();

            dmFromFolderToFolder25Dialog.pack();
            dmFromFolderToFolder25Dialog.setLocationToCenter(landFrame);
        } else {
            dmFromFolderToFolder25Dialog.initialize();
        }
        dmFromFolderToFolder25Dialog.setVisible(true);
        // The result is read once setVisible returns, and isOK false means the run is abandoned.
        if (!dmFromFolderToFolder25Dialog.isOK()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
        process01(checkInfo, checkInfo2);
        return true;
    }

    /**
     * ポリゴンSHPファイルオープン
     *
     * @param argCheckInfo
     * @param argCheckInfo2
     */
    public void process01(CheckInfo argCheckInfo, CheckInfo argCheckInfo2) {
        // 多角形(ポリゴン)　シェープファイル入力
        final String openShp = dmFromFolderToFolder25Dialog.getOpenShp();
        // A blank shapefile path stops the run before any DM folder is checked.
        if (openShp == null || openShp.length() == 0) {
            landReport.report(Reportable.WARNING, "シェープファイルが指定されていません");
            return;
        }

        File file;
        file = new File(openShp);

        if (!file.exists()) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " がありません");
            return;
        }

        // SHPファイル読込
        final SHPData shpData = SHPReadUtil.readShapeFile(file, landReport, appMediator.getLandFrame());
        // A read failure, or a shapefile that is not of polygon type, ends the run with a warning.
        if (shpData == null) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " リードできません");
            return;
        }
        if (shpData.isPolygon() == false) { // ポリゴン（Polygon）
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
            return;
        }
        final Polyline3d[] polyline3ds = shpData.createPolyline3dAlive();

        // 自己交差
        final ArrayList intersectList = new ArrayList();
        // Numbers each recorded intersection point consecutively across all polygons, so
        // argCheckInfo receives entries 1..n and the warning reports n. Self-intersections only
        // produce warnings; processing continues.
        int intersectTotal = 0;
        for (int i = 0; i < polyline3ds.length; i++) {
            if (polyline3ds[i].hasSelfIntersectionPolygon(intersectList)) {
                // 自己交差あった
                final int intersectListSize = intersectList.size();
                for (int j = 0; j < intersectListSize; j++) {
                    final Point3d pointIntersect = (Point3d) intersectList.get(j);
                    intersectTotal++;
                    argCheckInfo.addInfo(intersectTotal, "シェープのポリゴンの自己交差", pointIntersect, pointIntersect);
                }
            }
        }
        if (intersectTotal > 0) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " シェープのポリゴンに自己交差が" + intersectTotal + "箇所あります");
        }

        SHPDataUtil.createPolygonChecker(shpData, 0.0);  // ポリゴン１つ１つに（SHPポリゴン）
        // createPolygonChecker runs on shpData before the outside polygons are built here and
        // passed down the chain.
        final PolygonOutside[] polygonOutsideAry = SHPDataUtil.createPolygonOutside(shpData);
        appMediator.showReportLastRow();

        process02(polygonOutsideAry, argCheckInfo, argCheckInfo2);
    }

    /**
     * The input folder is required. Each output folder is optional: blank leaves its File null so
     * process05 skips that group, while a non-blank folder that does not exist stops the run.
     * Every folder is checked before any file is processed, so a bad path produces no partial
     * output.
     */
    private void process02(PolygonOutside[] argPolygonOutsideAry, CheckInfo argCheckInfo, CheckInfo argCheckInfo2) {

        // DMファイル入力フォルダ
        final String openDm = dmFromFolderToFolder25Dialog.getOpenDm();
        if (openDm == null || openDm.length() == 0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        }

        File fileDirDmIn = new File(openDm);
        if (fileDirDmIn.exists() == false) {
            landReport.report(Reportable.WARNING, openDm + " フォルダがありません");
            return;
        }

        landReport.report(Reportable.REPORT, "入力フォルダ " + fileDirDmIn.getAbsolutePath());

        File fileDirDmSaveInside = null;
        final String saveDmInside = dmFromFolderToFolder25Dialog.getSaveDmInside();
        if (saveDmInside != null && saveDmInside.length() > 0) {
            fileDirDmSaveInside = new File(saveDmInside);
            if (fileDirDmSaveInside.exists() == false) {
                landReport.report(Reportable.WARNING, fileDirDmSaveInside + " フォルダがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "出力フォルダ 内側 " + fileDirDmSaveInside.getAbsolutePath());
        }

        File fileDirDmSaveOn = null;
        final String saveDmOn = dmFromFolderToFolder25Dialog.getSaveDmOn();
        if (saveDmOn != null && saveDmOn.length() > 0) {
            fileDirDmSaveOn = new File(saveDmOn);
            if (fileDirDmSaveOn.exists() == false) {
                landReport.report(Reportable.WARNING, fileDirDmSaveOn + " フォルダがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "出力フォルダ 線上 " + fileDirDmSaveOn.getAbsolutePath());
        }

        File fileDirDmSaveOutside = null;
        final String saveDmOutside = dmFromFolderToFolder25Dialog.getSaveDmOutside();
        if (saveDmOutside != null && saveDmOutside.length() > 0) {
            fileDirDmSaveOutside = new File(saveDmOutside);
            if (fileDirDmSaveOutside.exists() == false) {
                landReport.report(Reportable.WARNING, fileDirDmSaveOutside + " フォルダがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "出力フォルダ 外側 " + fileDirDmSaveOutside.getAbsolutePath());
        }

        process03(fileDirDmIn, argPolygonOutsideAry, fileDirDmSaveInside, fileDirDmSaveOn, fileDirDmSaveOutside, argCheckInfo, argCheckInfo2);
    }

    /**
     * DM・直下にある対象ファイル
     *
     * @param argPolygonOutsideAry
     * @param argCheckInfo
     * @param argCheckInfo2
     */
    private void process03(File argFileDirDmIn, PolygonOutside[] argPolygonOutsideAry, File argFileDirDmSaveInside, File argFileDirDmSaveOn, File argFileDirDmSaveOutside, CheckInfo argCheckInfo, CheckInfo argCheckInfo2) {
        final File[] files = DMFileUtil.listupDmFiles(argFileDirDmIn, landReport);
        // A null list ends the run with a warning; an empty array just makes the loop do nothing.
        if (files == null) {
            landReport.report(Reportable.WARNING, argFileDirDmIn.getAbsolutePath() + " に.dmあるいは.kihがありません");
            return;
        }
        // Progress fields: the count is 0-based but the label is 1-based, so the third of 10 files
        // gives measureCountCurrent 2 and "3 / 10  name".
        measureCountAll = files.length;
        for (int i = 0; i < files.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + files.length + "  " + files[i].getName();
            landReport.report(Reportable.SEPARATOR, null);

            process04(files[i], argPolygonOutsideAry, argFileDirDmSaveInside, argFileDirDmSaveOn, argFileDirDmSaveOutside, argCheckInfo);
            appMediator.showReportLastRow();

            // Cancellation is checked only after a file has been fully processed, so the current
            // file always finishes.
            if (measureCanceled) {
                break;
            }
        }
    }

    /**
     *
     * @param argFileDm            DM ファイル
     * @param argPolygonOutsideAry 対象のポリゴン
     * @param argCheckInfo         チェック結果
     */
    private void process04(File argFileDm, PolygonOutside[] argPolygonOutsideAry, File argFileDirDmSaveInside, File argFileDirDmSaveOn, File argFileDirDmSaveOutside, CheckInfo argCheckInfo) {

        final DMData dmData = DMReadAction.createDmData(argFileDm, appMediator);
        // An unreadable DM file is skipped here and the loop moves on to the next file.
        if (dmData == null) {
            return;
        }
        final int elemCnt = dmData.getElementCount();
        landReport.reportOpen(argFileDm, "要素数=" + Fmt.insertComma(elemCnt));

        // Each list is sized to the element count, so none needs to grow even if every element
        // lands in that group.
        final ArrayList elemsInside = new ArrayList(elemCnt);
        final ArrayList elemsOn = new ArrayList(elemCnt);
        final ArrayList elemsOutside = new ArrayList(elemCnt);

        // Fills the three lists and records findings in argCheckInfo; each list is then saved to
        // its own folder, or skipped.
        DMInsideOnOutside.processDmData(dmData, argPolygonOutsideAry, elemsInside, elemsOn, elemsOutside, argCheckInfo);

        process05(argFileDm, dmData, elemsInside, argFileDirDmSaveInside);
        process05(argFileDm, dmData, elemsOn, argFileDirDmSaveOn);
        process05(argFileDm, dmData, elemsOutside, argFileDirDmSaveOutside);
    }

    /**
     *
     * @param argFileDm
     * @param dmData
     * @param elems 保存する要素
     * @param argFileDirDmSave
     */
    private void process05(File argFileDm, DMData dmData, ArrayList elems, File argFileDirDmSave) {
        // Skipping both cases means no output file is created for an empty group or an unset
        // folder.
        if (elems.isEmpty() || argFileDirDmSave == null) {
            // 対象の要素がない、または出力フォルダが指定されていない
            return;
        }

        // The clone carries over the source flags read below (3D contours, coordinate records,
        // zero typical points, attribute spaces), so the output keeps the source file's form.
        // setDeleted(true) is applied before this group's elements are added.
        DMData dataForSave = (DMData) dmData.clone();
        dataForSave.setDeleted(true);
        final DMElem[] elemsData = DMElemUtil.systemArraycopy(elems);
        // 閉じていないポリゴンは線として保存
        for (int i = 0; i < elemsData.length; i++) {
            if (elemsData[i] instanceof DMPolyline) {
                final DMPolyline dmPolyLine = ((DMPolyline) elemsData[i]);
                // Only record type 1 is converted, and only when the element is not closed.
                if (dmPolyLine.getRecordType() == 1 && dmPolyLine.isClosed() == false) {
                    dmPolyLine.setRecordType(2);
                }
            }
        }
        for (int i = 0; i < elemsData.length; i++) {
            final String dateGet = elemsData[i].getDateGet();
            final int preciseKindLength = elemsData[i].getPreciseKind0();
            // Each element keeps its own acquisition date and precision kind in the output.
            dataForSave.addElement(elemsData[i], dateGet, preciseKindLength);
        }

        // The output file takes the source file name inside the group's folder, so the three
        // groups of one source share a name in different folders.
        File saveDm = new File(argFileDirDmSave, argFileDm.getName());
        // DM保存
        boolean has3Z = dataForSave.getContourIs3DRecord();
        boolean hasCoord = dataForSave.getPointHasCoordRecord();
        boolean addZ0 = dataForSave.getTypicalPointZero();
        boolean addSp = dataForSave.getAttributeValueSpace();
        DMWriter writer = new DMWriter(dataForSave, has3Z, hasCoord, addZ0, addSp);
        writer.setUp();
        try {
            boolean isKih = dataForSave.isFromExtendDm();
            boolean suppressOver2500 = !hasLicense;
            // The format code is 1 for data from extended DM and 0 otherwise. When the write fails
            // the method returns without a save report.
            if (!writer.writeDmFile(saveDm.getAbsolutePath(), isKih ? 1 : 0, landReport, suppressOver2500)) {
                return;
            }
            int elemCnt = dataForSave.getElementCount();
            landReport.reportSave(saveDm, "要素数=" + Fmt.insertComma(elemCnt));
        } catch (IncorrectFormatException e) {
            e.printStackTrace();
        } catch (ParsingErrorException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) { // メモリ不足
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
    }

}
