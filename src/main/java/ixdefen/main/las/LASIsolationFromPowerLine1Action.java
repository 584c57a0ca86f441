/*
 * Extracts the points of LAS files that lie between an upper and a lower TIN surface and saves
 * them as new LAS files. processDialog collects the settings, and process00 then runs process01,
 * which loads the two TINs, and process02, which resolves a single file or every LAS file in a
 * folder. For each input, process03 reads the file, passing this action as the container. Each
 * point arrives through processLasPoint, which filters it against the TINs and collects it. The
 * kept points are then written with the source header. The TIN fields and the point list are
 * shared between these steps and are cleared in finally blocks.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * LASからTIN間の点を取り出し、取り出した点群データをLASとして保存する。<br>
 */
public class LASIsolationFromPowerLine1Action extends WelraTroAction
    implements LASContainer {

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "LASからTIN間の点を取り出す";
    /**
     * Null when no upper TIN file is given; processLasPoint then skips the upper test entirely.
     */
    private TriPointTile triPointTileUpper = null;//上側のTINの3角ポリゴン。利用後nullにする。
    private TriPointTile triPointTileLower = null;//下側のTINの3角ポリゴン。利用後nullにする。
    /**
     * Raw list of LASPoint objects filled by processLasPoint while one file is read; it exists
     * only inside process03 and is null otherwise.
     */
    private ArrayList arrayListLasPoint;
    /**
     * Set by process02 before any file is read, so every point of a run uses the same conversion
     * choice.
     */
    private boolean isTransformBlToXy = false;//平面直角座標系に変換するか
    private int coordSystemNumber = 0;//座標系番号
    /**
     * Reused for every point: only x and y are overwritten before each TIN lookup, and z is read
     * back afterwards.
     */
    private Point3d point3dUpper = new Point3d();
    private Point3d point3dLower = new Point3d();
    private LASIsolationFromPowerLine1Dialog lasIsolationFromPowerLine1Dialog;

    /**
     * @param isBackgroundThread
     * @param appMediator
     */
    public LASIsolationFromPowerLine1Action(boolean isBackgroundThread, AppMediator appMediator) {
        super(MENU_NAME, isBackgroundThread, appMediator);
    }

    @Override
    public boolean processDialog() {
        // Any one of these three checks is enough to set hasLicense, which is later passed to the
        // writer.
        if (OptOpt.option_freescale_biz_20200623()) {
            hasLicense = true;//ライセンスなしでも保存される
        }
        if (OptOpt.optionAerotech()) {
            hasLicense = true;//ライセンスなしでも保存される
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        if (!hasLicense) {
            // Declining the confirmation cancels the whole action before the dialog is shown.
            if (!appMediator.showConfirmDialog(
                MENU_NAME,
                "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, sized and centred only once; later runs just re-initialize the same
        // instance.
        if (lasIsolationFromPowerLine1Dialog == null) {
            lasIsolationFromPowerLine1Dialog =
                new LASIsolationFromPowerLine1Dialog(MENU_NAME, appMediator);
            lasIsolationFromPowerLine1Dialog.initialize();
            lasIsolationFromPowerLine1Dialog.pack();
            lasIsolationFromPowerLine1Dialog.setLocationToCenter(landFrame);
        } else {
            lasIsolationFromPowerLine1Dialog.initialize();
        }
        lasIsolationFromPowerLine1Dialog.setVisible(true);
        if (lasIsolationFromPowerLine1Dialog.isOK() == false) {
            return false;//キャンセルなら抜ける
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo00, CheckInfo compareTarget, Rect3d specifiedRect) {
        // The result is always true, whatever process01 finds or reports.
        process01(checkInfo00, compareTarget, specifiedRect);
        return true;
    }

    public void process01(CheckInfo checkInfo00, CheckInfo compareTarget, Rect3d specifiedRect) {
        try {
            //上側のTINを読み込む
            {
                // Reset first so a TIN from an earlier run is never reused when the path is now
                // empty or the read returns null.
                triPointTileUpper = null;
                String openTinTxt = lasIsolationFromPowerLine1Dialog.getOpenTinTxtUpper();
                if ((openTinTxt != null) && (openTinTxt.length() > 0)) {
                    File file = new File(openTinTxt);
                    triPointTileUpper = TriPointTileUtil.readTinTxt(file, this, landReport);
                    if (triPointTileUpper != null) {
                        landReport.report(Reportable.REPORT, "上側のTINの三角ポリゴン数 = "
                            + triPointTileUpper.size());
                    }
                }
            }
            //下側のTINを読み込む
            {
                triPointTileLower = null;
                String openTinTxt = lasIsolationFromPowerLine1Dialog.getOpenTinTxtLower();
                if ((openTinTxt != null) && (openTinTxt.length() > 0)) {
                    File file = new File(openTinTxt);
                    triPointTileLower = TriPointTileUtil.readTinTxt(file, this, landReport);
                    if (triPointTileLower != null) {
                        landReport.report(Reportable.REPORT, "下側のTINの三角ポリゴン数 = "
                            + triPointTileLower.size());
                    }
                }
            }
            appMediator.showReportLastRow();
            // Runs even when both TINs are null; in that case processLasPoint rejects every point,
            // and each file reports that no points are in range.
            process02(checkInfo00, compareTarget, specifiedRect);
        } finally {
            // Dropping the TINs and the point list here releases them even if reading or writing
            // throws.
            triPointTileUpper = null;
            triPointTileLower = null;
            arrayListLasPoint = null;
        }
    }

    public void process02(CheckInfo checkInfo00, CheckInfo compareTarget, Rect3d specifiedRect) {
        //平面直角座標系に変換するか
        isTransformBlToXy = lasIsolationFromPowerLine1Dialog.isTransformBlToXy();
        // With conversion off, the system number is forced to 0 and the reports show conversion
        // OFF.
        if (isTransformBlToXy) {
            coordSystemNumber =
                lasIsolationFromPowerLine1Dialog.getCoordSystemNumber();
        } else {
            coordSystemNumber = 0;
        }
        if (isTransformBlToXy) {
            landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
            landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
        } else {
            landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
        }
        //ファイル処理かフォルダ処理か
        if (lasIsolationFromPowerLine1Dialog.isFileOrFolderFile() == false) {
            String openLas = lasIsolationFromPowerLine1Dialog.getOpenLas();
            if ((openLas == null) || (openLas.length() == 0)) {
                // Only this first check shows a dialog; every later problem is just reported to
                // the log and ends processing.
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }
            File openLasFolder = new File(openLas);
            if (!openLasFolder.exists()) {
                landReport.report(Reportable.WARNING, "フォルダ[" + openLasFolder + "]がありません");
                return;
            }
            if (openLasFolder.isDirectory() == false) {
                landReport.report(Reportable.WARNING, "フォルダ[" + openLasFolder
                    + "]はフォルダではありません");
                return;
            }
            File[] lasFiles = LASFileUtil.listupLasFiles(openLasFolder, landReport);
            if ((lasFiles == null) || (lasFiles.length == 0)) {
                landReport.report(Reportable.WARNING, "フォルダ[" + openLasFolder
                    + "]に.lasファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + openLasFolder.getAbsolutePath());
            String saveLas = lasIsolationFromPowerLine1Dialog.getSaveLas();
            if ((saveLas == null) || (saveLas.length() == 0)) {
                landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
                return;
            }

            File saveLasFolder = new File(saveLas);
            if (!saveLasFolder.exists()) {
                landReport.report(Reportable.WARNING, "フォルダ[" + saveLas
                    + "]がありません");
                return;
            }
            if (saveLasFolder.isDirectory() == false) {
                landReport.report(Reportable.WARNING, "フォルダ[" + saveLas
                    + "]はフォルダではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "出力フォルダ "
                + saveLasFolder.getAbsolutePath());
            for (int ii = 0; ii < lasFiles.length; ii++) {
                File sourceLasFile = lasFiles[ii];
                // Each output keeps the input's file name inside the output folder. For example,
                // a.las in the input folder is written as a.las in the output folder.
                File saveFile = new File(saveLasFolder, sourceLasFile.getName());
                // Files are handled one after another, and each call allocates and releases its
                // own point list.
                process03(sourceLasFile, saveFile, checkInfo00);
            }
        } else {//ファイル処理
            String openLas = lasIsolationFromPowerLine1Dialog.getOpenLas();
            if ((openLas == null) || (openLas.length() == 0)) {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File sourceLasFile = new File(openLas);
            if (sourceLasFile.exists() == false) {
                landReport.report(Reportable.WARNING,
                    sourceLasFile.getAbsolutePath() + "がありません");
                return;
            }
            String saveLas = lasIsolationFromPowerLine1Dialog.getSaveLas();
            if ((saveLas == null) || (saveLas.length() == 0)) {
                landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
                return;
            }
            File saveFile = new File(saveLas);
            process03(sourceLasFile, saveFile, checkInfo00);
        }
    }

    private void process03(File sourceLasFile, File saveFile,
        CheckInfo checkInfo00) {
        // Fresh list per file, so points from earlier files never leak into this output; it is
        // pre-sized for ten million entries.
        arrayListLasPoint = new ArrayList(10000000);
        try {
            //ソースとなるLAS読み込み
            this.measureString0 = "リード " + sourceLasFile.getAbsolutePath();
            LASReader lasReader = new LASReader();
            LandFrame landFrame = this.appMediator.getLandFrame();
            // The reader receives this action as the container, which is how processLasPoint is
            // fed while the file is read.
            lasReader.readLasFile(sourceLasFile, this, landReport, false,
                landFrame);
            // Empty means no point passed the TIN filter, so nothing is written for this file.
            if (arrayListLasPoint.isEmpty()) {
                landReport.report(Reportable.WARNING, sourceLasFile.getAbsolutePath()
                    + " 指定された範囲内にポイントがありません");
                return;
            }
            // Converts the raw list to a typed LASPoint array for the writer.
            Object[] lasPointObject = arrayListLasPoint.toArray();
            LASPoint[] lasPoints = new LASPoint[lasPointObject.length];
            System.arraycopy(lasPointObject, 0, lasPoints, 0,
                lasPointObject.length);
            landReport.report(Reportable.REPORT, "指定された範囲内にポイント数 = "
                + Fmt.insertComma(lasPoints.length));

            appMediator.showReportLastRow();
            //lasファイルの保存
            LASHeader oldLasHeader = lasReader.getLasHeader();
            byte[] generationSoftware = null;
            // The generation-software field of the source header is carried over only when this
            // dialog option is set; otherwise null is passed.
            if (lasIsolationFromPowerLine1Dialog.isGenerationSoftwareOpen()) {
                generationSoftware = oldLasHeader.getGenerationSoftware0();
            }
            long fileSourceID = 0;
            Object globalEncoding = null;
            // The record count, record bytes and point format are all taken from the source
            // header, so the output keeps the input's layout.
            long numVLR = oldLasHeader.getNumberOfVariableLengthRecords();
            byte[] systemIdentifier = oldLasHeader.getValiableLengthRecord();
            int pointDataFormatID = oldLasHeader.getPointDataFormatID1();
            this.measureString0 = "保存 " + saveFile.getAbsolutePath();
            LASWriter lasWriter = new LASWriter();
            int saveCount = lasWriter
                .saveLasFile1(oldLasHeader, lasPoints,
                    generationSoftware,
                    numVLR,
                    pointDataFormatID,
                    systemIdentifier,
                    saveFile,
                    hasLicense,
                    this);
            // A save is reported only when the writer returns a positive count.
            if (saveCount > 0) {
                this.landReport.reportSave(saveFile, "点数="
                    + Fmt.insertComma(saveCount));
            }
            appMediator.showReportLastRow();
        } finally {
            arrayListLasPoint = null;
        }
    }

    @Override
    public void processLasPoint(
        LASHeader lasHeader,
        double xx,
        double yy,
        double zz,
        int intensity,
        byte returnNumber,
        byte numberOfReturns,
        byte classification,
        byte scanDirectionFlag,
        byte edgeOfFlightLine,
        short pointSourceId,
        int scanAngleRank,
        double gpsTime,
        int red,
        int green,
        int blue,
        int infrared,
        byte[] extraBytes
    ) {
        //平面直角に変換か
        if (isTransformBlToXy) {
            //入力引数は測地系の度の測定値で、結果はBL2XYに保存
            if (!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {
                ErrorLog
                    .println("LASIsolationFromPowerLine1Action::processLasPoint fail coordSystemNumber="
                        + coordSystemNumber + " xx=" + xx + " yy=" + yy);
                return;
            }
            xx = BL2XY.coordinateX;
            yy = BL2XY.coordinateY;
        }
        //TIN間の点だけ取り出す
        boolean containsUpper = false;
        if (triPointTileUpper != null) {
            point3dUpper.x = xx;
            point3dUpper.y = yy;
            // The boolean tells whether x,y falls on the TIN. The code then reads point3dUpper.z,
            // relying on the call to store the surface elevation there.
            containsUpper = triPointTileUpper.getElevationOnTin(point3dUpper);
        }
        boolean containsLower = false;
        if (triPointTileLower != null) {
            point3dLower.x = xx;
            point3dLower.y = yy;
            containsLower = triPointTileLower.getElevationOnTin(point3dLower);
        }
        // A point outside both footprints is rejected even when only one TIN was loaded.
        if ((containsUpper == false) && (containsLower == false)) {
            return;//いずれのTINにも含まれないなら対象外
        }
        // When a point is inside only one footprint, only that bound applies. For example, inside
        // the upper TIN alone at elevation 30, z=5 is still kept.
        if (containsUpper) {
            // The comparison is strict, so a point exactly on the upper surface is kept; the lower
            // test below is likewise strict.
            if (zz > point3dUpper.z) {
                return;//上側のTINの範囲にあって、測定値が上なら対象外
            }
        }
        if (containsLower) {
            if (zz < point3dLower.z) {
                return;//下側のTINの範囲にあって、測定値が下なら対象外
            }
        }
        // The stored coordinates are the converted x,y when conversion is on, while z and all
        // other attributes are copied unchanged.
        LASPoint lasPoint =
            new LASPoint(
                lasHeader,
                xx,
                yy,
                zz,
                intensity,
                returnNumber,
                numberOfReturns,
                classification,
                scanDirectionFlag,
                edgeOfFlightLine,
                pointSourceId,
                scanAngleRank,
                gpsTime,
                red,
                green,
                blue,
                infrared,
                extraBytes
            );
        arrayListLasPoint.add(lasPoint);
    }

}
