/*
 * Splits drainage polylines read from Shapefiles into short pieces wherever the terrain slope,
 * sampled from elevation TIFFs, falls inside a user-chosen angle range. processDialog must run
 * first because it creates the dialog that every later step reads its settings from. process00
 * then hands off to reportSettings, which logs the settings and calls processFiles. processFiles
 * loads all TIFFs in a folder into one elevation grid and feeds one or many Shapefiles through
 * processShpFile, processRecord and processPolyline. Each accepted sample is stored as a DataSet
 * list on its SHPRecord's temporary slot, and the point Shapefile, short-polyline Shapefile and
 * KML writers later read that list back.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)の勾配で落水線を分割
 */
public class TIFFElevFallingWaterLine0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Used both as the menu entry text passed to the superclass and as the dialog title.
     */
    private static final String MENU_NAME = "TIFF(標高)の勾配で落水線を分割";

    /**
     * Created lazily in processDialog and then read by every processing method, so processing
     * before the dialog has been shown would hit a null field.
     */
    private TIFFElevFallingWaterLine0Dialog tiffElevFallingWaterLine0Dialog;

    /**
     * Width and decimal places used together for the slope, 2D length and elevation-difference
     * numeric attribute fields.
     */
    private static final int FIELD_LENGTH_8 = 8;

    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * The colour attribute name is fixed, unlike the other added fields whose names come from the
     * dialog.
     */
    private static final String FIELD_NAME_COLOR = "COLOR";

    public TIFFElevFallingWaterLine0Action(final boolean accelerator, final AppMediator appMediator) {
        super(MENU_NAME, accelerator, appMediator);
    }

    /** (ライセンスチェック処理) */
    private void processCheckLicense() {

        // Either this option flag or AppOpt's license check sets hasLicense, and neither one ever
        // clears it, so once it is true it stays true.
        if (OptOpt.option_toa_ct_co_jp_20220215()) {
            hasLicense = true;

        }

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /** (ダイアログ処理) */
    @Override
    public boolean processDialog() {

        // (ライセンスチェック処理)
        processCheckLicense();

        // (ライセンスがなければ警告を出す)
        if (!hasLicense) {
            // Processing still continues without a license, and hasLicense is later passed to the
            // Shapefile writer as its stop flag.
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centres the dialog. Later calls only re-initialize the
        // same instance, so it keeps its size and position.
        if (tiffElevFallingWaterLine0Dialog == null) {
            tiffElevFallingWaterLine0Dialog = new TIFFElevFallingWaterLine0Dialog(MENU_NAME, appMediator);
            tiffElevFallingWaterLine0Dialog.initialize();
            tiffElevFallingWaterLine0Dialog.pack();
            tiffElevFallingWaterLine0Dialog.setLocationToCenter(landFrame);

        } else {
            tiffElevFallingWaterLine0Dialog.initialize();

        }

        tiffElevFallingWaterLine0Dialog.setVisible(true);
        // A cancelled dialog returns false here, which is the only way this method reports
        // failure.
        if (!tiffElevFallingWaterLine0Dialog.isOK()) {
            return false;

        }

        return true;
    }

    /** (処理 00) */
    @Override
    public boolean process00(final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d measureRect3d) {

        // (計測処理)
        processMeasure(checkedInfo, confirmInfo, measureRect3d);

        // Always returns true, even when processing stopped early on a missing file or folder.
        // Those cases are reported only through warnings in landReport.
        return true;
    }

    /** (計測処理) */
    private void processMeasure(final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d measureRect3d) {

        // (設定を報告)
        reportSettings(checkedInfo, confirmInfo, measureRect3d);
    }

    /** (設定を報告) */
    private void reportSettings(final CheckInfo checkedInfo, final CheckInfo confirmInfo,
            final Rect3d measureRect3d) {

        // Settings are read again from the dialog here and later in processPolyline. The two reads
        // agree because the dialog is not changed while processing runs.
        double samplingPitchMeters = tiffElevFallingWaterLine0Dialog.getSamplingPitch();
        double distanceFromSaplingPoint = tiffElevFallingWaterLine0Dialog.getDistanceFromSaplingPoint();
        double slopeAngleMin = tiffElevFallingWaterLine0Dialog.getSlopeAngleMin();
        double slopeAngleMax = tiffElevFallingWaterLine0Dialog.getSlopeAngleMax();

        landReport.report(Reportable.REPORT,
                "サンプリングピッチメートル）" + " = " + samplingPitchMeters);

        landReport.report(Reportable.REPORT,
                "サンプリング点から上流への距離（メートル） = " + distanceFromSaplingPoint);

        landReport.report(Reportable.REPORT,
                "勾配の範囲（最低の角度） = " + slopeAngleMin);

        landReport.report(Reportable.REPORT,
                "勾配の範囲（最高の角度） = " + slopeAngleMax);


        // (標高差を計算する)
        double slopeAngleMinRadian = Math.toRadians(slopeAngleMin);
        double slopeAngleMaxRadian = Math.toRadians(slopeAngleMax);

        // The elevation difference expected over the upstream distance at each limit angle is
        // distance times tan(angle). For example, 100 m at 5° gives 100 × 0.0875 ≈ 8.7 m. It is
        // reported only, and the actual test in processPolyline compares angles, not differences.
        double elevationDiffMin = distanceFromSaplingPoint * Math.tan(slopeAngleMinRadian);
        double elevationDiffMax = distanceFromSaplingPoint * Math.tan(slopeAngleMaxRadian);

        landReport.report(Reportable.REPORT,
                " 距離" + distanceFromSaplingPoint + "mでの最低標高差" + " = " + Fmt.fmt(elevationDiffMin, 1));

        landReport.report(Reportable.REPORT,
                " 距離" + distanceFromSaplingPoint + "mでの最高標高差" + " = " + Fmt.fmt(elevationDiffMax, 1));

        // Each optional attribute field is reported only when its checkbox is on. The COLOR field
        // below is reported under its fixed name.
        if (tiffElevFallingWaterLine0Dialog.isFieldNameRecordNumber()) {
            String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameRecordNumber();
            landReport.report(Reportable.REPORT,
                    "追加のフィールド名" + " = " + "「" + fieldName + "」");

        }

        if (tiffElevFallingWaterLine0Dialog.isFieldNameSamplingNumber()) {
            String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameSamplingNumber();
            landReport.report(Reportable.REPORT,
                    "追加のフィールド名" + " = " + "「" + fieldName + "」");

        }

        if (tiffElevFallingWaterLine0Dialog.isFieldNameSlopeAngle()) {
            String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameSlopeAngle();
            landReport.report(Reportable.REPORT,
                    "追加のフィールド名" + " = " + "「" + fieldName + "」");

        }

        if (tiffElevFallingWaterLine0Dialog.isFieldNameLength2D()) {
            String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameLength2D();
            landReport.report(Reportable.REPORT,
                    "追加のフィールド名" + " = " + "「" + fieldName + "」");

        }

        if (tiffElevFallingWaterLine0Dialog.isFieldNameDifferenceInElevation()) {
            String fieldName = tiffElevFallingWaterLine0Dialog.getFieldNameDifferenceInElevation();
            landReport.report(Reportable.REPORT,
                    "追加のフィールド名" + " = " + "「" + fieldName + "」");

        }

        // After these reports this method continues straight into processFiles, so reporting and
        // processing always run together.
        if (tiffElevFallingWaterLine0Dialog.isFieldNameColor()) {
            landReport.report(Reportable.REPORT,
                    "追加のフィールド名" + " = " + "「" + FIELD_NAME_COLOR + "」");

        }

        // (最終のログを出力する)
        appMediator.showReportLastRow();

        // (ファイル処理)
        processFiles(checkedInfo, confirmInfo, measureRect3d);
    }

    /** (ファイル処理) */
    private void processFiles(final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d measureRect3d) {

        // The TIFF setting is a folder, and every .tif listed from it is merged into one elevation
        // grid that all polylines are sampled against.
        String openFolderTif = tiffElevFallingWaterLine0Dialog.getOpenTif();
        File tifFolderFile = new File(openFolderTif);
        if (!tifFolderFile.exists()) {
            landReport.report(Reportable.WARNING,
                    tifFolderFile.getAbsolutePath() + "TIFF(標高)ファイルのフォルダがありません");
            return;

        }

        // (フォルダから.tifファイルを列挙する)
        File[] tifFiles = TIFFileUtil.listupTifFiles(tifFolderFile, landReport);
        // An empty or missing TIFF list ends processing silently, apart from whatever
        // listupTifFiles itself reports.
        if (tifFiles == null || tifFiles.length == 0) {
            return;
        }

        landReport.report(Reportable.REPORT,
                tifFolderFile.getAbsolutePath() + " .tifファイル数=" + Fmt.insertComma(tifFiles.length));

        // (TIFF(標高)を格子網に読み込む)
        RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(tifFiles, checkedInfo, landReport, false);

        // (最終のログを出力する)
        appMediator.showReportLastRow();

        // (メモリー状態を表示する)
        appMediator.updateMemoryStatus();

        // (ファイルまたはフォルダかに分ける)
        if (!tiffElevFallingWaterLine0Dialog.isFileOrFolderFile()) {

            // (*.shpファイルのフォルダ)
            String shpFolder = tiffElevFallingWaterLine0Dialog.getOpenShp();
            // In folder mode the Shapefile setting names a folder, and each listed .shp file is
            // processed in turn against the same grid.
            File shpFolderFile = new File(shpFolder);
            if (!shpFolderFile.exists()) {
                landReport.report(Reportable.WARNING, shpFolder + " フォルダがありません");
                return;

            }

            // (ShapeファイルのフォルダからShapeファイルを列挙する)
            File[] shpFiles = SHPUtil.listupShpFiles(shpFolderFile, landReport);
            // Only null stops here. An empty array simply runs the loop below zero times.
            if (shpFiles == null) {
                return;
            }

            // A blank output setting leaves the output disabled without a warning. A setting that
            // names a folder which does not exist gives a warning and also disables that output,
            // and the other outputs still run.
            File savePointShpFolderFile = null;

            // (Shapeのフォルダ(ポイント用))
            String savePointShpFolder = tiffElevFallingWaterLine0Dialog.getSaveShpPoint();
            if (savePointShpFolder != null && savePointShpFolder.length() > 0) {
                savePointShpFolderFile = new File(savePointShpFolder);
                if (!savePointShpFolderFile.exists()) {
                    landReport.report(Reportable.WARNING,
                            savePointShpFolderFile.getAbsolutePath() + " 保存するシェープファイルのフォルダがありません");
                    savePointShpFolderFile = null;
                }
            }

            // This holds the output folder for the short-polyline Shapefiles.
            File saveShpPointShortFolderFile = null;

            // (Shapeのフォルダ(ポリライン用))
            String saveShpPolylineShortFolder = tiffElevFallingWaterLine0Dialog.getSaveShpPolylineShort();
            if (saveShpPolylineShortFolder != null && saveShpPolylineShortFolder.length() > 0) {
                saveShpPointShortFolderFile = new File(saveShpPolylineShortFolder);
                if (!saveShpPointShortFolderFile.exists()) {
                    landReport.report(Reportable.WARNING,
                            saveShpPointShortFolderFile.getAbsolutePath() + " 保存するシェープファイルのフォルダがありません");
                    saveShpPointShortFolderFile = null;
                }
            }

            // (kml・kmzのフォルダ)
            File saveKmlFolderFile = null;

            String saveKmlFolder = tiffElevFallingWaterLine0Dialog.getSaveKml();
            if (saveKmlFolder != null && saveKmlFolder.length() > 0) {
                saveKmlFolderFile = new File(saveKmlFolder);
                if (!saveKmlFolderFile.exists()) {
                    landReport.report(Reportable.WARNING,
                            saveKmlFolderFile.getAbsolutePath() + " 保存するkml・kmzのフォルダがありません");
                    saveKmlFolderFile = null;
                }
            }

            // (ファイルをチェックする)
            for (int i = 0; i < shpFiles.length; ++i) {

                // (出力ファイルに入力ファイルと同じ本体名を付ける)
                String bodyName = StringUtil.getBodyName(shpFiles[i].getName());

                // Each output file reuses the input file's base name. For example, river.shp is
                // written as river.shp in the point folder and the polyline folder, and as
                // river.kml in the KML folder.
                File savePointShpFile = null;
                if (savePointShpFolderFile != null) {
                    savePointShpFile = new File(savePointShpFolderFile, bodyName + ".shp");
                }

                File saveShpPointShortFile = null;
                if (saveShpPointShortFolderFile != null) {
                    saveShpPointShortFile = new File(saveShpPointShortFolderFile, bodyName + ".shp");
                }

                File saveKmlFile = null;
                if (saveKmlFolderFile != null) {
                    saveKmlFile = new File(saveKmlFolderFile, bodyName + ".kml");
                }

                // The check and confirm counters number the entries added to checkedInfo and
                // confirmInfo, and they restart at zero for each input file.
                consecutiveChecked = 0;
                consecutiveConfirm = 0;

                // Null output files make processShpFile skip that output for this input.
                processShpFile(shpFiles[i], rectGridXY, savePointShpFile, saveShpPointShortFile, saveKmlFile,
                        checkedInfo, confirmInfo, measureRect3d);

                // A cancel, seen only after a whole file has finished, stops the remaining files
                // in the folder.
                if (measureCanceled) {
                    return;
                }
            }
            // Returning here keeps folder mode from falling into the single-file branch below.
            return;

        }

        // -- 単一のファイルを処理する --

        // (*.shpファイル)
        String shpFile = tiffElevFallingWaterLine0Dialog.getOpenShp();
        // In single-file mode the same dialog settings are read as file paths rather than folder
        // paths.
        File shpFile0 = new File(shpFile);
        if (!shpFile0.exists()) {
            landReport.report(Reportable.WARNING, shpFile + " ファイルがありません");
            return;

        }

        File saveShpPointFile0 = null;

        String saveShpPointFile = tiffElevFallingWaterLine0Dialog.getSaveShpPoint();
        if (saveShpPointFile != null && saveShpPointFile.length() > 0) {
            // A missing .shp extension is appended, so "out" becomes "out.shp". A path that
            // already ends in .shp is kept as it is.
            if (!StringUtil.isSameExtension(saveShpPointFile, "shp")) {
                saveShpPointFile += ".shp";

            }

            saveShpPointFile0 = new File(saveShpPointFile);
        }

        File saveShpPolylineShortFile0 = null;

        String saveShpPolylineShortFile = tiffElevFallingWaterLine0Dialog.getSaveShpPolylineShort();
        if (saveShpPolylineShortFile != null && saveShpPolylineShortFile.length() > 0) {
            if (!StringUtil.isSameExtension(saveShpPolylineShortFile, "shp")) {
                saveShpPolylineShortFile += ".shp";

            }

            saveShpPolylineShortFile0 = new File(saveShpPolylineShortFile);
        }

        File saveKmlFile0 = null;

        String saveKmlFile = tiffElevFallingWaterLine0Dialog.getSaveKml();
        if (saveKmlFile != null && saveKmlFile.length() > 0) {
            // Either .kml or .kmz is accepted as given, and any other name gets .kml appended.
            if (!StringUtil.isSameExtension(saveKmlFile, "kml")
                    && !StringUtil.isSameExtension(saveKmlFile, "kmz")) {
                saveKmlFile += ".kml";

            }

            saveKmlFile0 = new File(saveKmlFile);
        }

        // The counters are reset here as well so that single-file runs also start numbering at 1.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        processShpFile(shpFile0, rectGridXY, saveShpPointFile0, saveShpPolylineShortFile0, saveKmlFile0,
                checkedInfo, confirmInfo, measureRect3d);

    }

    /** (*.shpファイルを処理する) */
    private void processShpFile(final File shpFile, final RectGridXY rectGridXY, final File saveShpPointFile,
            final File saveShpPolylineShortFile, final File saveKmlFile0,
            final CheckInfo checkedInfo, final CheckInfo confirmInfo, final Rect3d measureRect3d) {

        // The file name is shown as progress text until the per-record loop replaces it with an "n
        // / total" counter.
        measureString0 = shpFile.getName();

        // (ShapeファイルからSHPデータを生成する)
        SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
        // A null result means the file could not be read, and the reader reports that itself.
        if (shpData == null) {
            return;

        }

        // (ポリラインのシェープファイルか)
        if (!shpData.isPolyline()) {
            landReport.report(Reportable.WARNING,
                    shpFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
            return;

        }

        // (レコード配列)
        SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
        // Only records returned by getRecordArrayAlive are processed, and their 1-based index in
        // this array is what is later written as the record number.
        if (shpRecords == null) {
            return;
        }

        // (レコード数)
        landReport.report(Reportable.REPORT,
                shpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecords.length));

        // (最終のログを出力する)
        appMediator.showReportLastRow();

        // (メモリー状態を表示する)
        appMediator.updateMemoryStatus();

        // measureCountAll and measureCountCurrent drive the progress display, with the current
        // value kept 0-based.
        measureCountAll = shpRecords.length;

        // (レコードを処理する)
        for (int i = 0; i < shpRecords.length; ++i) {
            measureCountCurrent = i;
            measureString0 = "処理" + " " + (i + 1) + " / " + shpRecords.length;

            // processRecord attaches any accepted samples to the record's temporary slot, and the
            // writers below rely on that slot.
            processRecord(shpFile, i + 1, shpRecords[i], rectGridXY, checkedInfo, confirmInfo);
        }

        // (メモリー状態を表示する)
        appMediator.updateMemoryStatus();

        // (分割データを持つレコードがあるか)
        boolean exists = false;

        // The scan stops at the first record whose temporary slot is set. If none is set, no
        // output file of any kind is written for this input.
        for (int i = 0; i < shpRecords.length; ++i) {

            Object temporary = shpRecords[i].getTemporary();
            if (temporary != null) {
                exists = true;
                break;
            }
        }

        // (分割データがない)
        if (!exists) {
            // Returning here also means no .prj or KML is produced for an input that had no
            // slope-matched samples.
            return;

        }

        // (Shapeファイルを保存する、ポイント用)
        if (saveShpPointFile != null) {
            // true selects point output, where each sample becomes its sampling point.
            processSaveShp(shpData, shpRecords, true, saveShpPointFile);

        }

        // (Shapeファイルを保存する、ポリライン用)
        if (saveShpPolylineShortFile != null) {
            // false selects polyline output, where each sample becomes its short cut-out segment.
            processSaveShp(shpData, shpRecords, false, saveShpPolylineShortFile);
        }

        // (kml・kmzのファイルを出力する)
        if (saveKmlFile0 != null) {
            // The KML output holds only the sampling points, labelled by record and sample.
            processSaveKml(shpData, shpRecords, saveKmlFile0);

        }
    }

    /** (レコードを処理する) */
    private void processRecord(final File shpFile, final int recordNumber1, final SHPRecord shpRecord,
            final RectGridXY rectGridXY, final CheckInfo checkedInfo, final CheckInfo confirmInfo) {

        // (ポリラインを処理する)
        SHPPolyline[] shpPolylines = shpRecord.getShpPolylineAlive();
        // A record with no alive polyline part is warned about and contributes nothing.
        if (shpPolylines == null || shpPolylines.length == 0) {
            landReport.report(Reportable.WARNING,
                    shpFile.getName() + " レコード番号=" + recordNumber1 + " ポリラインがありません");
            return;

        }

        // Every part appends to the same DataSet list on the record, so a multi-part record's
        // samples from all parts end up together in one list, in part order.
        for (int i = 0; i < shpPolylines.length; ++i) {

            // (ポリラインを処理する)
            processPolyline(shpFile, recordNumber1, shpRecord, shpPolylines[i],
                    rectGridXY, checkedInfo, confirmInfo);
        }
    }

    /** (ポリラインを処理する) */
    private void processPolyline(final File shpFile, final int recordNumber1,
            final SHPRecord shpRecord, final SHPPolyline shpPolyline,
            final RectGridXY rectGridXY, final CheckInfo checkedInfo, final CheckInfo confirmInfo) {

        // (Shapeポリラインから3次元ポリラインを生成する)
        Polyline3d polyline3d = shpPolyline.createPolyline3d();

        // (TIFファイル格子網からポリラインに沿って標高を割り当てた新たなポリラインを作る)
        Polyline3d assignPolyline3d = RectGridXYProfile.getProfile0(rectGridXY, polyline3d.createPolyline2d());
        // A profile with fewer than two points cannot be measured along, so the part is skipped
        // with a warning.
        if (assignPolyline3d == null || assignPolyline3d.size() < 2) {
            landReport.report(Reportable.WARNING,
                    shpFile.getName() + " レコード番号=" + recordNumber1 + " のポリラインが三次元化できません");
            return;

        }

        // Only used to add a note to the log text below.
        boolean isOrderReverse = false;

        // (起点の標高と終点の標高を比較し、起点が低くなるように反転する)
        if (assignPolyline3d.getFirstZ() > assignPolyline3d.getLastZ()) {
            // Both polylines are reversed together so that distance 0 is at the lower end and
            // increasing distance moves uphill. For example, a profile running from 120 m down to
            // 80 m is flipped to run from 80 m to 120 m.
            polyline3d.reverse();
            assignPolyline3d.reverse();

            isOrderReverse = true;
        }

        // The 2D length is taken from the Shapefile geometry, and reversing it does not change its
        // length.
        double length2D = polyline3d.getLength2D();

        // The checked entry gets its own copy of the profile, so it is not affected by later reads
        // of assignPolyline3d.
        Polyline3d measuredPolyline3d = (Polyline3d) assignPolyline3d.clone();

        // (log)
        String string01 = "レコード番号=" + recordNumber1;
        String string02 = string01 + " " + "長さ" + "(" + "2D" + ")" + "=" + Fmt.fmt(length2D, 3);

        if (isOrderReverse) {
            String string03 = string02 + " " + "点列の順序を反転";
            string02 = string03;

        }

        Point3d centerFirstPoint = measuredPolyline3d.getFirstPoint();

        // The check counter rises once per polyline part, while the confirm counter rises once per
        // accepted sample.
        consecutiveChecked++;

        // Every polyline that reaches this point is registered as checked, whether or not any of
        // its samples pass the slope test.
        checkedInfo.addInfo(consecutiveChecked, string02, measuredPolyline3d, centerFirstPoint, measuredPolyline3d);

        final double samplingPitchMeters = tiffElevFallingWaterLine0Dialog.getSamplingPitch();
        final double slopeAngleMin = tiffElevFallingWaterLine0Dialog.getSlopeAngleMin();
        final double slopeAngleMax = tiffElevFallingWaterLine0Dialog.getSlopeAngleMax();
        final double distanceFromSaplingPoint = tiffElevFallingWaterLine0Dialog.getDistanceFromSaplingPoint();

        // Caps the number of samples per part at one million. With a 1 m pitch that covers parts
        // up to 1,000 km, and longer parts are sampled only up to that point.
        final int sampliingCountMax = 1000 * 1000;

        // Samples are taken at distances 0, pitch, 2×pitch and so on along the part. For example,
        // with length 25 and pitch 10 the samples are at 0, 10 and 20, and 30 ends the loop.
        for (int i = 0; i < sampliingCountMax; ++i) {

            double distance = samplingPitchMeters * i;
            if (distance >= length2D) {
                break;
            }

            // (サンプリング点)
            Point3d point3d0 = assignPolyline3d.getPointDistance2D(distance);
            // A null point ends sampling for this part only. Samples already stored are kept.
            if (point3d0 == null) {
                break;
            }

            // Only writes a diagnostic line when the sampling point lies within one unit of this
            // fixed coordinate, and it has no effect on the results.
            if (Math.abs(point3d0.x - (-32816.645)) < 1 && Math.abs(point3d0.y - (60497.355)) < 1) {
                Chk.wrt("TIFFElevFallingWaterLine0Action::process06 debug point");
            }

            DataSet dataSet = null;

            // With length 25, pitch 10 and an upstream distance of 10, the samples at 0 and 10
            // reach 10 and 20, which are both inside the line and take this branch. The sample at
            // 20 would reach 30 and uses the end-point branch below.
            double requirePolyLineLength = distance + distanceFromSaplingPoint;

            // (サンプリング点から上流の位置がポリラインの範囲内か)
            if (requirePolyLineLength < length2D) {

                // (サンプリング点からdistanceFromSaplingPoint上流の位置の点)
                Point3d point3dPlus = assignPolyline3d.getPointDistance2D(requirePolyLineLength);
                // This returns rather than breaks, so it also ends sampling for the whole part.
                if (point3dPlus == null) {
                    return;
                }

                // (標高差)
                // 絶対値
                double elevationDiff = Math.abs(point3dPlus.z - point3d0.z);

                // (角度)
                double degreeD = Math.toDegrees(Math.atan2(elevationDiff, distanceFromSaplingPoint));
                // The slope is atan2(elevation difference, horizontal distance) in degrees, and
                // both limits are inclusive. For example, a 5 m rise over 100 m gives about 2.86°.
                if (slopeAngleMin <= degreeD && degreeD <= slopeAngleMax) {

                    // (分割したポリラインを生成する)
                    Polyline3d latterPartPolyline3d;
                    // At distance 0 the remainder of the line is the whole profile, so a copy is
                    // taken instead of cutting.
                    if (i == 0) {
                        latterPartPolyline3d = (Polyline3d) assignPolyline3d.clone();

                    } else {

                        // (分割したポリラインを生成する)
                        latterPartPolyline3d = Polyline3dUtil.getPartPolylineLatter(assignPolyline3d, distance);

                    }

                    // (先頭からサンプリングピッチの長さで分割したポリラインを生成する)
                    Polyline3d partPolyline3d = Polyline3dUtil.getPartPolylineFirst(latterPartPolyline3d, samplingPitchMeters);

                    // The stored piece is the first pitch-length stretch starting at the sampling
                    // point, not the whole upstream window that was measured.
                    dataSet = new DataSet(partPolyline3d, elevationDiff);
                    dataSet.point3dInit = (Point3d) point3d0.clone();
                    dataSet.samplingID = i;
                    // In this branch the stored horizontal length is always the full upstream
                    // distance.
                    dataSet.length2D = distanceFromSaplingPoint;
                    dataSet.slopeDegree = degreeD;

                    // (log)
                    Point3d buffPoint3d = (Point3d) point3d0.clone();
                    String string2 = "レコード番号=" + recordNumber1;
                    String string3 = string2 + " " + "サンプリング番号=" + (i + 1);
                    String string4 = string3 + " " + "勾配=" + Fmt.fmt(degreeD, 3);

                    // The confirm entry marks the sampling point, and its copy keeps it
                    // independent of the DataSet's own point.
                    consecutiveConfirm++;

                    confirmInfo.addInfo(consecutiveConfirm, string4, buffPoint3d, buffPoint3d);

                } else {
                    // A sample outside the angle range is only logged as a diagnostic and produces
                    // no DataSet.
                    Chk.wrt("TIFFElevFallingWaterLine0Action;;process06 middle out degree = " + degreeD);

                }

                // -- サンプリング点から上流の位置が終点を越える --
            } else {

                // (終点の位置)
                Point3d point3dLast = assignPolyline3d.getLastPoint();

                // (終点までの差)
                double difference = length2D - distance;
                // The loop's own break means difference should be positive here. Either guard
                // returns, ending sampling for this part and keeping earlier samples.
                if (difference <= 0) {
                    ErrorLog.println("TIFFElevFallingWaterLine0Action::process06 length02 = " + difference);
                    return;
                }

                // The end-point branch is only entered when distance plus the upstream distance
                // reaches the length, so this guard expects difference to be no more than that
                // distance.
                if (difference > distanceFromSaplingPoint) {
                    ErrorLog.println("TIFFElevFallingWaterLine0Action::process06 length02 = " + difference);
                    return;
                }

                // (標高差)
                // 絶対値
                double elevationDiff = Math.abs(point3dLast.z - point3d0.z);

                // (角度)
                double degreeD = Math.toDegrees(Math.atan2(elevationDiff, difference));
                // Near the end the slope is measured from the sampling point to the last point
                // over the shorter remaining distance. For example, a 2 m rise over the last 5 m
                // gives about 21.8°.
                if (slopeAngleMin <= degreeD && degreeD <= slopeAngleMax) {

                    // (分割したポリラインを生成する)
                    Polyline3d latterPartPolyline3d;
                    if (i == 0) {
                        latterPartPolyline3d = (Polyline3d) assignPolyline3d.clone();

                    } else {

                        // (分割したポリラインを生成する)
                        latterPartPolyline3d = Polyline3dUtil.getPartPolylineLatter(assignPolyline3d, distance);

                    }

                    Polyline3d partPolyline3d;
                    // If less than one pitch is left, the whole remainder becomes the piece
                    // instead of being cut.
                    if (latterPartPolyline3d.getLength2D() > samplingPitchMeters) {

                        // (先頭からサンプリングピッチの長さで分割したポリラインを生成する)
                        partPolyline3d = Polyline3dUtil.getPartPolylineFirst(latterPartPolyline3d, samplingPitchMeters);
                    } else {
                        partPolyline3d = latterPartPolyline3d;
                    }


                    dataSet = new DataSet(partPolyline3d, elevationDiff);
                    dataSet.point3dInit = (Point3d) point3d0.clone();
                    dataSet.samplingID = i;
                    // Unlike the middle branch, the stored horizontal length here is the shortened
                    // distance to the end point.
                    dataSet.length2D = difference;
                    dataSet.slopeDegree = degreeD;

                    // (log)
                    Point3d buffPoint3d = (Point3d) point3d0.clone();
                    String string2 = "レコード番号=" + recordNumber1;
                    String string3 = string2 + " " + "サンプリング番号=" + (i + 1);
                    String string4 = string3 + " " + "勾配=" + Fmt.fmt(degreeD, 3);
                    String string5 = string4 + " " + "距離=" + Fmt.fmt(difference);

                    consecutiveConfirm++;

                    confirmInfo.addInfo(consecutiveConfirm, string5, buffPoint3d, buffPoint3d);

                } else {
                    Chk.wrt("TIFFElevFallingWaterLine0Action;;process06 last out degree = " + degreeD);

                }

            }

            // Accepted samples are appended in sampling order to a list kept in the record's
            // temporary slot, which is created on first use.
            if (dataSet != null) {

                // (分割データを設定する)
                @SuppressWarnings("unchecked")
                ArrayList<DataSet> dataSetList = (ArrayList<DataSet>) shpRecord.getTemporary();
                // The slot is assumed to hold either null or the ArrayList<DataSet> created here,
                // because the unchecked cast above depends on that.
                if (dataSetList == null) {
                    dataSetList = new ArrayList<>();
                    shpRecord.setTemporary(dataSetList);
                }

                // This list is what the existence check in processShpFile and both writers read
                // back later.
                dataSetList.add(dataSet);
            }
        }
    }

    /** (Shapeファイルを保存する) */
    private void processSaveShp(final SHPData shpDataSrc, final SHPRecord[] shpRecords,
            final boolean isPoint, final File saveShapeFile) {

        // (生成される記録の属性については、元の記録と同じ値を保持するものとする)

        // -- SHPデータを生成する --
        SHPData shpData = SHPDataUtil.createShpData(shpDataSrc, saveShapeFile, landReport);

        // (種別を設定する)
        // ポイント
        if (isPoint) {
            // Shape type 11 is PointZ in the Shapefile specification, and each output record holds
            // one sampling point with its elevation.
            shpData.setShapeType(11);
            // ポリライン
        } else {
            // Shape type 13 is PolyLineZ, and each output record holds one short 3D piece of the
            // line.
            shpData.setShapeType(13);
        }

        // Each name stays null unless its field is both enabled and non-empty. The loop below
        // writes only the fields whose name is non-null.
        String fieldNameRecordNumber = null;
        String fieldNameSamplingNumber = null;
        String fieldNameGradient2D = null;
        String fieldNameLength2D = null;
        String field40 = null;

        // The enabled flag is read once here so that adding the field and filling it use the same
        // value.
        boolean isFieldNameColor = tiffElevFallingWaterLine0Dialog.isFieldNameColor();

        // (追加のフィールド)
        if (tiffElevFallingWaterLine0Dialog.isFieldNameRecordNumber()) {
            fieldNameRecordNumber = tiffElevFallingWaterLine0Dialog.getFieldNameRecordNumber();
            // An enabled field with a blank name is quietly dropped instead of being added with an
            // empty name.
            if (fieldNameRecordNumber != null && fieldNameRecordNumber.length() > 0) {

                // The record and sampling numbers are whole-number fields, given width 9 with no
                // decimals.
                shpData.appendAttribute(fieldNameRecordNumber,
                        'N', 9, 0, null);
            } else {
                fieldNameRecordNumber = null;
            }
        }

        // (追加のフィールド)
        if (tiffElevFallingWaterLine0Dialog.isFieldNameSamplingNumber()) {
            fieldNameSamplingNumber = tiffElevFallingWaterLine0Dialog.getFieldNameSamplingNumber();
            if (fieldNameSamplingNumber != null && fieldNameSamplingNumber.length() > 0) {

                shpData.appendAttribute(fieldNameSamplingNumber,
                        'N', 9, 0, null);
            } else {
                fieldNameSamplingNumber = null;
            }
        }

        // (追加のフィールド)
        if (tiffElevFallingWaterLine0Dialog.isFieldNameSlopeAngle()) {
            fieldNameGradient2D = tiffElevFallingWaterLine0Dialog.getFieldNameSlopeAngle();
            if (fieldNameGradient2D != null && fieldNameGradient2D.length() > 0) {

                shpData.appendAttribute(fieldNameGradient2D,
                        'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
            } else {
                fieldNameGradient2D = null;
            }
        }

        // (追加のフィールド)
        if (tiffElevFallingWaterLine0Dialog.isFieldNameLength2D()) {
            fieldNameLength2D = tiffElevFallingWaterLine0Dialog.getFieldNameLength2D();
            if (fieldNameLength2D != null && fieldNameLength2D.length() > 0) {

                shpData.appendAttribute(fieldNameLength2D,
                        'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
            } else {
                fieldNameLength2D = null;
            }
        }

        // (追加のフィールド)
        if (tiffElevFallingWaterLine0Dialog.isFieldNameDifferenceInElevation()) {
            field40 = tiffElevFallingWaterLine0Dialog.getFieldNameDifferenceInElevation();
            if (field40 != null && field40.length() > 0) {

                shpData.appendAttribute(field40,
                        'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
            } else {
                field40 = null;
            }
        }

        // COLOR is a 10-wide character field whose value is a colour word chosen from the slope.
        if (isFieldNameColor) {
            shpData.appendAttribute(FIELD_NAME_COLOR,
                    'C', 10, 0, null);
        }

        // Counts output records for the writer's report text.
        int count = 0;

        // (レコード数ループ)
        for (int i = 0; i < shpRecords.length; ++i) {

            @SuppressWarnings("unchecked")
            ArrayList<DataSet> dataSetList = (ArrayList<DataSet>) shpRecords[i].getTemporary();

            // Records with no accepted samples produce no output records at all.
            if (dataSetList == null) {
                continue;
            }

            // (配列)
            Object[] objs = dataSetList.toArray();
            DataSet dataSets[] = new DataSet[objs.length];
            // Copies the list into a typed array so each DataSet can be indexed directly.
            System.arraycopy(objs, 0, dataSets, 0, objs.length);

            for (int j = 0; j < dataSets.length; ++j) {

                // (新記録を生成する)
                SHPRecord newShpRecord = shpData.createNewRecord();

                // (属性をコピーする)
                SHPRecordUtil.copyAttribute(shpRecords[i], newShpRecord);

                // (属性の値を更新する)
                if (fieldNameRecordNumber != null) {
                    // The record number is the 1-based position in the alive-record array. Several
                    // output records share it when one input record had several samples.
                    int sno = i + 1;
                    newShpRecord.setAttributeInt(fieldNameRecordNumber, sno);
                }

                if (fieldNameSamplingNumber != null) {
                    // This writes samplingID + 1, so the sample at distance 0 is numbered 1.
                    int samplingNumber = dataSets[j].getSamplingNumber();
                    newShpRecord.setAttributeInt(fieldNameSamplingNumber, samplingNumber);

                }

                if (fieldNameGradient2D != null) {
                    newShpRecord.setAttributeDouble(fieldNameGradient2D, dataSets[j].slopeDegree);
                }

                if (fieldNameLength2D != null) {
                    newShpRecord.setAttributeDouble(fieldNameLength2D, dataSets[j].length2D);
                }

                if (field40 != null) {
                    newShpRecord.setAttributeDouble(field40, dataSets[j].getDifferenceOfElevation());
                }

                if (isFieldNameColor) {
                    double degreeD = dataSets[j].slopeDegree;
                    // Slope bands are BLUE below 2°, LIME from 2° to below 8°, ORANGE from 8° to
                    // below 15°, and RED from 15° up. For example, 10° gives ORANGE.
                    if (degreeD < 2.0) {
                        newShpRecord.setAttributeString(FIELD_NAME_COLOR, "BLUE");

                    } else if (degreeD < 8.0) {
                        newShpRecord.setAttributeString(FIELD_NAME_COLOR, "LIME");

                    } else if (degreeD < 15.0) {
                        newShpRecord.setAttributeString(FIELD_NAME_COLOR, "ORANGE");

                    } else {
                        newShpRecord.setAttributeString(FIELD_NAME_COLOR, "RED");

                    }
                }

                // ポイント
                if (isPoint) {
                    // Every output record gets one copied attribute set, and for point output the
                    // sampling point becomes its geometry.
                    SHPRecordUtil.addPoint3d(newShpRecord, dataSets[j].point3dInit);
                    // ポリライン
                } else {
                    SHPRecordUtil.addPolyline3d(newShpRecord, dataSets[j].polyline3dPart);

                }

                // -- レコードを追加する --
                shpData.addRecord(newShpRecord);

                // Only records added here are counted, so the count matches the number of DataSets
                // written.
                count++;
            }
        }

        // (ライセンスがない場合は改変したデータを出力する)
        boolean isStop = !hasLicense;

        // (.shpファイルを書き込む)
        boolean isFileWritten = SHPWriteUtil.writeShpFile(shpData, saveShapeFile, landReport,
                "レコード数=" + Fmt.insertComma(count), isStop);

        // The .prj file is written next to the output, using the dialog's coordinate system, only
        // when the .shp write reports success.
        if (isFileWritten) {

            // (座標系を取得する)
            int coordinateSystem = tiffElevFallingWaterLine0Dialog.getCoordSystemNumber();
            // (.prjファイルを書き込む)
            PRJWriter.writePrjFile(shpData.getFullName(), coordinateSystem, landReport);

        }

    }

    /** (kml・kmzのファイルを出力する) */
    private void processSaveKml(final SHPData shpDataSrc, final SHPRecord[] shpRecords, final File saveKmlFile) {

        // The two lists are kept in step: entry k of placemarkText labels entry k of point2dList.
        ArrayList<String> placemarkText = new ArrayList<>();
        ArrayList<Point2d> point2dList = new ArrayList<>();

        // (レコード数ループ)
        for (int i = 0; i < shpRecords.length; ++i) {

            @SuppressWarnings("unchecked")
            ArrayList<DataSet> dataSetList = (ArrayList<DataSet>) shpRecords[i].getTemporary();
            // Records without samples are skipped, just as in processSaveShp.
            if (dataSetList == null) {
                continue;
            }

            // (配列)
            Object[] objs1 = dataSetList.toArray();
            DataSet dataSets[] = new DataSet[objs1.length];
            System.arraycopy(objs1, 0, dataSets, 0, objs1.length);

            for (int j = 0; j < dataSets.length; ++j) {

                Point3d point3d = dataSets[j].point3dInit;
                // Only x and y are kept for the placemark, so the sample's elevation is dropped.
                Point2d point2d = new Point2d(point3d.x, point3d.y);

                // The label is "record-sample", both 1-based within this output. For example,
                // "3-2" is the second accepted sample of the third alive record.
                String strPlacemarkText = (i + 1) + "-" + (j + 1);

                placemarkText.add(strPlacemarkText);
                point2dList.add(point2d);
            }
        }

        // With no points, no KML file is written.
        if (point2dList.isEmpty()) {
            return;

        }

        // The lists are turned into arrays and written with the dialog's coordinate system, which
        // saveKmlFile receives along with the points.
        KMLSaveUtil.saveKmlFile(StringUtil.systemArraycopy(placemarkText), Point2dUtil.systemArraycopy(point2dList),
                tiffElevFallingWaterLine0Dialog.getCoordSystemNumber(), saveKmlFile, landReport);
    }

    /**
     * 分割データ(Shapeの記録を分割)
     */
    private class DataSet {

        /** (サンプリングのポイント) */
        Point3d point3dInit;

        /** (サンプリングピッチで分割したポリライン) */
        final Polyline3d polyline3dPart;

        /** (サンプリング番号) */
        int samplingID;

        /** (勾配) */
        double slopeDegree;

        /** (距離長さ(2D)) */
        double length2D;

        /** (標高差) */
        final double differenceOfElevation;

        /**
         * Holds one accepted sample: the piece of line, the sampling point, its index and slope,
         * the horizontal length measured and the elevation difference. Only the piece and the
         * elevation difference are set here, and the rest is assigned by processPolyline right
         * after construction.
         */
        DataSet(final Polyline3d polyline3dPart, final double differenceOfElevation) {
            this.polyline3dPart = polyline3dPart;
            this.differenceOfElevation = differenceOfElevation;

            if (polyline3dPart == null) {
                ErrorLog.println("TIFFElevFallingWaterLine0Action::DataSet::DataSet polyline3dPart is null");
            }

            // Pieces whose 2D length is over 1.1 only trigger a diagnostic line and are kept
            // unchanged.
            double length2D = polyline3dPart.getLength2D();
            if (length2D > 1.1) {
                Chk.wrt("TIFFElevFallingWaterLine0Action::DataSet::DataSet length2D = " + length2D);
            }
        }

        /** (サンプリング番号 +1 を取得) */
        int getSamplingNumber() {
            // Converts the 0-based loop index into the 1-based number written to the Shapefile.
            return samplingID + 1;
        }

        /** (標高差) */
        double getDifferenceOfElevation() {
            return differenceOfElevation;
        }
    }
}
