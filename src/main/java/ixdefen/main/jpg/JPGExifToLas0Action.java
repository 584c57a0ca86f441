/*
 * Turns oblique aerial JPEG photos into coloured 3D points by casting a ray through each sampled
 * pixel onto a TIN surface, then writing the points as LAS files, raster images and KML outlines.
 * processDialog or processDialogForBatch must run first, because they create the dialog that every
 * later step reads its settings from. process00 then runs process01 to process03, which validate
 * the parameters and folders and then walk the JPEGs in a folder or a single file. For each JPEG,
 * process04 reads the EXIF camera position and direction and loads nearby TIN triangles. It then
 * loops over depression angles and calls process05 once per ray; process05 finds the ground hit
 * and appends a coloured point to a caller-supplied list. Progress text, the cancel flag and
 * hasLicense are inherited fields shared with WelraTroAction.
 */
package ixdefen.main.jpg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.exif.ExifAngleFile;
import ixdefen.file.exif.ExifAngleRow;
import ixdefen.file.exif.ExifAngleUtil;
import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointReadUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

public class JPGExifToLas0Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME_0 = "JPEGのEXIF情報からLAS(航空機からの斜め写真)";

    public static final String MENU_NAME_1 = "疑似オルソ作成(DEMあり)";

    /**
     * Created on the first processDialog or processDialogForBatch call and reused after that;
     * every process step dereferences it, so process00 assumes one of those calls has already run.
     */
    private JPGExifToLas0Dialog jpgExifToLas0Dialog;

    /**
     * Digits after the decimal point used when the depression angle is shown in the per-row
     * progress text.
     */
    private static final int DECIMAL_PLACE_1 = 1;

    // TINを読み込む円の半径に加える距離(m)
    private static final double EXPAND_RADIUS_100 = 100.0;

    private static final int SAMPLIN_PITCH_10 = 10;

    final boolean IS_DEM_TIFF_GRID = false;

    final boolean IS_DEVELOP = false;

    /**
     * Hands the menu label, enabled flag and mediator to WelraTroAction unchanged.
     */
    public JPGExifToLas0Action(String menuName, boolean isEnabled, AppMediator mediator)
    {
        super(menuName, isEnabled, mediator);
    }

    /**
     * This method only sets hasLicense to true and never clears it, so a failed check leaves
     * whatever value the flag already had.
     */
    private void processCheckLicense()
    {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * Interactive entry point: it returns false when the user declines the unlicensed warning or
     * cancels the dialog, and true only after the dialog reports OK.
     */
    @Override
    public boolean processDialog()
    {
        processCheckLicense();

        // Unlicensed users must accept that part of the output will be altered; declining aborts
        // before the dialog is even built.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータを改変します")) {
                return false; // キャンセル
            }
        }

        String classname = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds the dialog with no NPP settings file and centres it on the main
        // frame; later calls only re-initialize it, so the window keeps its last position.
        if (jpgExifToLas0Dialog == null) {
            jpgExifToLas0Dialog = new JPGExifToLas0Dialog(
                    menuName,
                    classname,
                    null,
                    appMediator);
            jpgExifToLas0Dialog.initialize();
            jpgExifToLas0Dialog.pack();
            jpgExifToLas0Dialog.setLocationToCenter(landFrame);
        }
        else {
            jpgExifToLas0Dialog.initialize();
        }
        // isOK is read right after the dialog is shown, so a false result here is treated as a
        // cancel.
        jpgExifToLas0Dialog.setVisible(true);

        if (!jpgExifToLas0Dialog.isOK()) {
            return false; // キャンセル
        }

        // The dialog's snapshot image is passed to the superclass only when the dialog supplies
        // one; otherwise the superclass keeps its previous image.
        Image imageOfDialog = jpgExifToLas0Dialog.getImageOfDialog();

        if (imageOfDialog != null) {
            super.setImageOfDialog(imageOfDialog);
        }

        return true;// OK
    }

    /**
     * Batch setup: it prepares the dialog from fileNPP but never shows it and never asks about the
     * license, so an unlicensed batch run goes ahead with only the warning written in process01.
     */
    public void processDialogForBatch(File fileNPP, Reportable landBatch)
    {
        processCheckLicense();

        String classname = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        if (jpgExifToLas0Dialog == null) {
            jpgExifToLas0Dialog = new JPGExifToLas0Dialog(
                    menuName,
                    classname,
                    fileNPP,
                    appMediator);
            jpgExifToLas0Dialog.initialize();
            jpgExifToLas0Dialog.pack();
            jpgExifToLas0Dialog.setLocationToCenter(landFrame);
        }
        else {
            // A reused dialog was built from an earlier settings file or none, so updateIni must
            // reload fileNPP before initialize refreshes the controls from it.
            jpgExifToLas0Dialog.updateIni(true, fileNPP);
            jpgExifToLas0Dialog.initialize();
        }
    }

    /**
     * Always returns true, even when a later check stops the run; failures show up only as report
     * lines.
     */
    @Override
    public boolean process00(CheckInfo tinCheckInfo, CheckInfo demCheckInfo, Rect3d rect3dInput)
    {
        process01(tinCheckInfo, demCheckInfo, rect3dInput);

        return true;
    }

    /**
     * A missing license only adds a warning; processing continues, and hasLicense is later passed
     * to the LAS and image writers.
     */
    private void process01(
            CheckInfo tinCheckInfo,
            CheckInfo demCheckInfo,
            Rect3d rect3dInput)
    {
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        process02(tinCheckInfo, demCheckInfo, rect3dInput);
    }

    /**
     * Reports every parameter and then validates the depression angle range before any file work
     * starts.
     */
    private void process02(
            CheckInfo tinCheckInfo,
            CheckInfo demCheckInfo,
            Rect3d rect3dInput)
    {
        double searchDistance = jpgExifToLas0Dialog.getSearchDistance();
        landReport.report(Reportable.REPORT, "カメラの位置から地物までの水平距離（メートル） = " + searchDistance);

        int coordSystemNumber = jpgExifToLas0Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);

        int samplingPitch = jpgExifToLas0Dialog.getSamplingPitch();
        landReport.report(Reportable.REPORT, "サンプリング = " + samplingPitch);

        double angleMin = jpgExifToLas0Dialog.getAngleOfDepressionMin(landReport);
        double angleMax = jpgExifToLas0Dialog.getAngleOfDepressionMax(landReport);
        landReport.report(Reportable.REPORT, "俯角（小） = " + angleMin);
        landReport.report(Reportable.REPORT, "俯角（大） = " + angleMax);

        // A negative angle from either getter stops the run without a further message here; the
        // getters are given landReport for their own reporting.
        if (angleMin < 0) {
            return;
        }
        if (angleMax < 0) {
            return;
        }
        // The range must be ascending: min 30 and max 45 later gives sixteen passes (30 to 45),
        // while min 50 and max 40 is rejected at this point.
        if (angleMin > angleMax) {
            landReport.report(Reportable.WARNING, "俯角は小さい方から大きい方を入力して下さい");
            return;
        }

        double imageSize = jpgExifToLas0Dialog.getImageSize();
        landReport.report(Reportable.REPORT, "保存する画像の１ドットの幅と高さ = " + imageSize);

        // This choice is applied later in processSaveImg as a sort order, which decides the colour
        // when several points fall in one output pixel.
        if (jpgExifToLas0Dialog.isHoldUnder()) {
            landReport.report(Reportable.REPORT, "同一ピクセルでの色の採り方 = 低い方のポイントの色を採る");
        }
        else {
            landReport.report(Reportable.REPORT, "同一ピクセルでの色の採り方 = 高い方のポイントの色を採る");
        }

        String imageFormat = jpgExifToLas0Dialog.getImageFormat();
        landReport.report(Reportable.REPORT, "保存する画像の拡張子 = " + imageFormat);

        appMediator.showReportLastRow(); // レポートの最終行を表示

        process03(tinCheckInfo, demCheckInfo, rect3dInput);
    }

    /**
     * Checks that each input and enabled output folder exists, then sends each JPEG to process04;
     * a File left null tells process04 to skip that output.
     */
    private void process03(
            CheckInfo tinCheckInfo,
            CheckInfo demCheckInfo,
            Rect3d rect3dInput)
    {
        // TINファイル(入力フォルダ)
        String tinFolder = jpgExifToLas0Dialog.getOpenTinTxt();

        // The then-branch is empty on purpose: a non-empty path falls through to the existence
        // check, while a null or empty path aborts the whole run.
        if (tinFolder != null && tinFolder.length() != 0) {
        }
        else {
            landReport.report(Reportable.WARNING, "TIN(.txt)ファイル(入力フォルダ)が指定されていません");
            return;
        }
        File tinFolderFile = new File(tinFolder);
        if (!tinFolderFile.exists()) {
            landReport.report(Reportable.WARNING, tinFolder + " TIN(.txt)ファイル(入力フォルダ)がありません");
            return;
        }
        landReport.report(Reportable.REPORT, "TIN(.txt)ファイル(入力フォルダ) " + tinFolderFile.getAbsolutePath());

        // Stays null unless the camera-position KML output is switched on; any enabled output with
        // a bad folder aborts the entire run, not just that output.
        File kmlPointFolderFile = null;// 画像ファイルの撮影位置と撮影方向ファイル(出力フォルダ)
        if (jpgExifToLas0Dialog.isSaveKmlPoint()) {
            String kmlPointFolder = jpgExifToLas0Dialog.getSaveKmlPoint();
            if (kmlPointFolder != null && kmlPointFolder.length() != 0) {
            }
            else {
                landReport.report(Reportable.WARNING, "KML出力ファイルが指定されていません");
                return;
            }
            kmlPointFolderFile = new File(kmlPointFolder);
            if (!kmlPointFolderFile.exists()) {
                landReport.report(Reportable.WARNING, kmlPointFolder + " KML出力フォルダがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "KML出力フォルダ 撮影位置と撮影方向 " + kmlPointFolderFile.getAbsolutePath());
        }

        // Optional CSV of per-image azimuth and depression angle; when present it also chooses
        // which images are processed.
        ExifAngleFile exifAngleFile = null;// 方位角と俯角のファイル
        String fileCSV = jpgExifToLas0Dialog.getOpenCsvAngle();// 方位角と俯角のファイル(入力)
        // A path that is given but does not exist aborts the run; an empty path just leaves
        // exifAngleFile null and uses EXIF values only.
        if (fileCSV != null && fileCSV.length() > 0) {
            File fileCSVFile = new File(fileCSV);
            if (!fileCSVFile.exists()) {
                landReport.report(Reportable.WARNING, fileCSV + " TIN(.txt)ファイル(入力フォルダ)がありません");
                return;
            }
            exifAngleFile = ExifAngleUtil.readCsvFile(fileCSVFile, landReport);

        }

        // LAS出力フォルダ
        File lasPointFolderFile = null;
        // LAS output is optional; lasPointFolderFile stays null when it is off, and process04 then
        // skips writing LAS.
        if (jpgExifToLas0Dialog.isSaveLas()) {
            String lasFolder = jpgExifToLas0Dialog.getSaveLas();
            if (lasFolder != null && lasFolder.length() != 0) {
            }
            else {
                landReport.report(Reportable.WARNING, "LAS出力フォルダが指定されていません");
                return;
            }
            lasPointFolderFile = new File(lasFolder);
            if (!lasPointFolderFile.exists()) {
                landReport.report(Reportable.WARNING, lasFolder + " LAS出力フォルダがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "LAS出力フォルダ " + lasPointFolderFile.getAbsolutePath());
        }

        // The footprint-polygon KML output follows the same pattern: null when off, and a missing
        // folder aborts.
        File kmlPolygonFolderFile = null;// KMLファイル(出力フォルダ)
        if (jpgExifToLas0Dialog.isSaveKmlPolygon()) {
            String kmlPolygonFolder = jpgExifToLas0Dialog.getSaveKmlPolygon();
            if (kmlPolygonFolder != null && kmlPolygonFolder.length() != 0) {
            }
            else {
                landReport.report(Reportable.WARNING, "KML出力ファイルが指定されていません");
                return;
            }
            kmlPolygonFolderFile = new File(kmlPolygonFolder);
            if (!kmlPolygonFolderFile.exists()) {
                landReport.report(Reportable.WARNING, kmlPolygonFolder + " KML出力フォルダがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "KML出力フォルダ " + kmlPolygonFolderFile.getAbsolutePath());
        }

        // Raster image output; when both this and LAS are off, process04 skips the per-pixel pass
        // entirely.
        File imgFolderFile = null;// 画像ファイル(出力フォルダ)
        if (jpgExifToLas0Dialog.isSaveImg()) {
            String imgFolder = jpgExifToLas0Dialog.getSaveImg();
            if (imgFolder != null && imgFolder.length() != 0) {
            }
            else {
                landReport.report(Reportable.WARNING, "LAS出力フォルダが指定されていません");
                return;
            }
            imgFolderFile = new File(imgFolder);
            if (!imgFolderFile.exists()) {
                landReport.report(Reportable.WARNING, imgFolder + " LAS出力フォルダがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "LAS出力フォルダ " + imgFolderFile.getAbsolutePath());
        }

        // JPGのEXIF
        ArrayList<ExifReadInfo> exifReadInfoList = new ArrayList<ExifReadInfo>();

        // False means folder mode: every JPEG listed in the folder is processed in turn.
        if (!jpgExifToLas0Dialog.isFileOrFolderFile()) {
            String jpgFolderStr = jpgExifToLas0Dialog.getOpenJpg();

            if (jpgFolderStr != null && jpgFolderStr.length() != 0) {
            }
            else {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File jpgFolder = new File(jpgFolderStr);
            if (!jpgFolder.exists()) {
                landReport.report(Reportable.WARNING, jpgFolderStr + " フォルダがありません");
                return;
            }
            if (!jpgFolder.isDirectory()) {
                landReport.report(Reportable.WARNING, jpgFolderStr + " フォルダではありません");
                return;
            }
            // A null array is treated as no JPEGs in the folder.
            File[] jpgFileArray = JPGFileUtil.listupJpgFiles(jpgFolder, landReport);
            if (jpgFileArray == null) {
                landReport.report(Reportable.WARNING, jpgFolderStr + " フォルダにJPGファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "JPG入力フォルダ " + jpgFolder.getAbsolutePath());
            for (int jj = 0; jj < jpgFileArray.length; jj++) {
                // Progress label such as "3 / 12 photo.jpg", counting from 1.
                measureString0 = (jj + 1) + " / " + jpgFileArray.length + " " + jpgFileArray[jj].getName();
                ExifAngleRow exifAngleRow = null;
                if (exifAngleFile != null) {
                    // In folder mode, images the CSV does not mark for execution are skipped
                    // silently; single-file mode warns and stops instead.
                    if (!exifAngleFile.isExecute(jpgFileArray[jj].getName())) {
                        continue;
                    }
                    exifAngleRow = exifAngleFile.getExifAngleRow(jpgFileArray[jj].getName());
                }
                // EXIF is read here and passed down, so process04 gets its camera data from this
                // object rather than reading the file again for EXIF.
                ExifReadInfo exifReadInfo0 = ExifReadInfoUtil.readJpgFile0(jpgFileArray[jj], landReport);
                exifReadInfoList.add(exifReadInfo0);
                process04(
                        jpgFileArray[jj],
                        exifReadInfo0,
                        exifAngleRow,
                        tinFolderFile,
                        kmlPointFolderFile,
                        lasPointFolderFile,
                        kmlPolygonFolderFile,
                        imgFolderFile,
                        tinCheckInfo,
                        demCheckInfo);
                // Cancel is checked after each image, so the current image finishes its loop
                // before the remaining images are skipped.
                if (measureCanceled) {
                    return;
                }
            }

        }
        else {
            // Single-file mode uses the same dialog field as the folder path, but here it must
            // name an existing regular file.
            String fileJpg = jpgExifToLas0Dialog.getOpenJpg();
            if (fileJpg == null || fileJpg.length() == 0) {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File jpgFile = new File(fileJpg);
            if (!jpgFile.exists()) {
                landReport.report(Reportable.WARNING, fileJpg + " ファイルがありません");
                return;
            }
            if (!jpgFile.isFile()) {
                landReport.report(Reportable.WARNING, fileJpg + " ファイルではありません");
                return;
            }

            ExifAngleRow exifAngleRow = null;
            if (exifAngleFile != null) {
                if (!exifAngleFile.isExecute(jpgFile.getName())) {
                    landReport.report(Reportable.WARNING, fileJpg + " 方位角と俯角のファイルに変換が指定されていません");
                    return;
                }
                exifAngleRow = exifAngleFile.getExifAngleRow(jpgFile.getName());
            }

            // Fixed progress label because only one image is processed.
            measureString0 = "1 / 1 " + jpgFile.getName();
            ExifReadInfo exifReadInfo0 = ExifReadInfoUtil.readJpgFile0(jpgFile, landReport);
            exifReadInfoList.add(exifReadInfo0);
            process04(
                    jpgFile,
                    exifReadInfo0,
                    exifAngleRow,
                    tinFolderFile,
                    kmlPointFolderFile,
                    lasPointFolderFile,
                    kmlPolygonFolderFile,
                    imgFolderFile,
                    tinCheckInfo,
                    demCheckInfo);
        }

    }

    /**
     * Does all the work for one image: it checks EXIF, converts the GPS position to plane
     * coordinates, loads TIN triangles near the view, then, for each depression angle, casts pixel
     * rays and writes the outputs; any failed check returns and process03 moves on to the next
     * image.
     */
    private void process04(
            File jpgFile,
            ExifReadInfo exifReadInfo0,
            ExifAngleRow exifAngleRow,
            File tinFolderFile,
            File kmlPointFolderFile,
            File lasPointFolderFile,
            File kmlPolygonFolderFile,
            File imgFolderFile,
            CheckInfo tinCheckInfo,
            CheckInfo demCheckInfo)
    {
        // Parameters are read from the dialog again for each image instead of being passed in from
        // process02.
        double searchDistance = jpgExifToLas0Dialog.getSearchDistance();
        int coordSystemNumber = jpgExifToLas0Dialog.getCoordSystemNumber();
        int samplingPitch = jpgExifToLas0Dialog.getSamplingPitch();
        double angleMin = jpgExifToLas0Dialog.getAngleOfDepressionMin(landReport);
        double angleMax = jpgExifToLas0Dialog.getAngleOfDepressionMax(landReport);

        // 緯度
        if (!exifReadInfo0.isGpsLatitudeValid()) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 緯度の情報がありません");
            return;
        }
        if (!exifReadInfo0.isGpsLongitudeValid()) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 経度の情報がありません");
            return;
        }
        if (!exifReadInfo0.isGpsAltitudeValid()) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 高度の情報がありません");
            return;
        }
        if (!exifReadInfo0.isGPSImgDirectionValid()) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 方位の情報がありません");
            return;
        }

        // Latitude, longitude, altitude and image direction all had to be present; one missing
        // value skips this image only.
        double latitude = exifReadInfo0.getGpsLatitude();
        // 計算結果はBL2XYの静的フィールドに入る
        if (!BL2XY.calcXYDegree(exifReadInfo0.getGpsLongitude(), latitude, coordSystemNumber)) {
            ErrorLog.println("JPGExifToLas0Action::process04 cannot get x y");
            return;
        }
        // coordinateX and coordinateY are shared static fields, so they must be read straight
        // after calcXYDegree, before any other conversion overwrites them.
        double camera_posx = BL2XY.coordinateX;// プロジェクター中心のX座標
        double camera_posy = BL2XY.coordinateY;// プロジェクター中心のY座標
        // The GPS altitude is used as-is for the ray origin height and is compared directly with
        // TIN heights.
        double camera_posz = exifReadInfo0.getGpsAltitude();// プロジェクター中心のZ座標

        BufferedImage bufferedImage = ImageUtil.readImageFile(jpgFile, landReport);
        if (bufferedImage == null) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像としてリードできません");
            return;
        }
        // 画像の幅
        final int imgWidth = bufferedImage.getWidth();
        // 画像の高さ
        final int imgHeight = bufferedImage.getHeight();

        // Missing EXIF dimensions are filled in from the decoded image, so for those fields the
        // size-match check below always passes.
        final boolean isExifImageWidth = exifReadInfo0.isExifImageWidthValid();
        final boolean isExifImageLength = exifReadInfo0.isExifImageLengthValid();

        if (!isExifImageWidth || !isExifImageLength) {
            if (!isExifImageWidth) {
                landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath()
                        + " 画像の幅 ExifImageWidth が記録されていません");
                landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + "  画像の幅 " + imgWidth
                        + " を ExifImageWidth とします");
                exifReadInfo0.setExifImageWidth(imgWidth);
            }
            if (!isExifImageLength) {
                landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath()
                        + " 画像の高さ ExifImageLength が記録されていません");
                landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + "  画像の高さ " + imgHeight
                        + " を ExifImageLength とします");
                exifReadInfo0.setExifImageLength(imgHeight);
            }
        }

        // フィルム幅
        double filmW = exifReadInfo0.getFilmW_mm();
        // A film width or height of zero or less stops this image.
        if (filmW <= 0) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 幅の情報が取得できません");
            return;
        }
        else {
            Chk.wrt("JPGExifToLas0Action::process04 filmW = " + filmW);
        }

        // フィルム高さ
        double filmH = exifReadInfo0.getFilmH_mm();
        if (filmH <= 0) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 高さの情報が取得できません");
            return;
        }
        else {
            Chk.wrt("JPGExifToLas0Action::process04 filmH = " + filmH);
        }

        if (!exifReadInfo0.isFocalLengthValid()) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath()
                    + " 焦点距離 focalLength の情報がありません");
            return;
        }
        else {
            Chk.wrt("JPGExifToLas0Action::process04 focalLength = " + exifReadInfo0.getFocalLength());
        }

        // Either the focal-plane resolution or the 35mm-equivalent focal length is needed; the
        // angle-of-view lookup below tries the focal-plane value first and falls back to the 35mm
        // one.
        if (!exifReadInfo0.isFocalPlaneXResolutionValid() && !exifReadInfo0.isFocalLength35mmFormatValid()) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath()
                    + " 35mm判換算焦点距離 focalLength35mmFormat の情報がありません");
            return;
        }

        // 方位角
        double gpsImgDirection_survey = exifReadInfo0.getGpsImgDirection();
        Chk.wrt("JPGExifToLas0Action::process04 gpsImgDirection_survey(jpg) = " + gpsImgDirection_survey);
        // A CSV row overrides the EXIF direction only when its azimuth is defined; otherwise the
        // EXIF value stays.
        if (exifAngleRow != null) {
            if (exifAngleRow.isAzimuthDefined()) {
                gpsImgDirection_survey = exifAngleRow.getAzimuth();
                Chk.wrt("JPGExifToLas0Action::process04 gpsImgDirection_survey(csv) = " + gpsImgDirection_survey);
            }
        }
        // The converted angle is the one used with cos for x and sin for y below; file names still
        // use the survey value.
        double gpsImgDirection_math = Geom1d.degreeFromSurveyToMath(gpsImgDirection_survey);
        Chk.wrt("JPGExifToLas0Action::process04 gpsImgDirection_math = " + gpsImgDirection_math);

        int exifImageWidth = exifReadInfo0.getExifImageWidth();
        int exifImageLength = exifReadInfo0.getExifImageLength();
        Chk.wrt("JPGExifToLas0Action::process04 exifImageWidth = " + exifImageWidth);
        Chk.wrt("JPGExifToLas0Action::process04 exifImageLength = " + exifImageLength);
        // EXIF and decoded sizes must match exactly, because the pixel loops use the decoded size
        // while the KML edge loops use the EXIF size and both feed getRGB.
        boolean isSizeValid = true;
        if (exifImageWidth != imgWidth) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像の幅 = " + imgWidth + " ExifImageWidth = " + exifImageWidth);
            isSizeValid = false;
        }
        if (exifImageLength != imgHeight) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像の高さ = " + imgHeight + " ExifImageLength = " + exifImageLength);
            isSizeValid = false;
        }
        if (!isSizeValid) {
            return;
        }

        // グリッド系DEM
        RectGridXY rectGridXYDem = null;

        Rect2d rect2dNeed = new Rect2d(camera_posx - searchDistance,
                camera_posy - searchDistance,
                camera_posx + searchDistance,
                camera_posy + searchDistance);

        // Unit vector of the horizontal viewing direction; vpx, vpy is the point searchDistance
        // ahead of the camera along it.
        double radian_math = Math.toRadians(gpsImgDirection_math);
        double dirx_math = Math.cos(radian_math);
        double diry_math = Math.sin(radian_math);

        double vpx = camera_posx + searchDistance * dirx_math;
        double vpy = camera_posy + searchDistance * diry_math;

        // カメラ位置と視線の先の中点を中心とする円の中のTINを読み込む
        double centerx = (camera_posx + vpx) / 2.0;
        double centery = (camera_posy + vpy) / 2.0;
        // With searchDistance 1000 the circle is centred 500 m ahead with radius 600, so it
        // reaches 1100 m in front of the camera and 100 m behind it.
        double radius = searchDistance / 2.0 + EXPAND_RADIUS_100;

        TriPoint[] inputTinArray_inmardiv = null;
        inputTinArray_inmardiv = TriPointReadUtil.readTinTxtInCircle(
                tinFolderFile,
                true,
                centerx,
                centery,
                radius,
                this,
                appMediator.getLandFrame(), // parentComponent
                landReport
        );
        // A null tile means no triangles were read inside the circle, and this image is skipped.
        TriPointTile triPointTileDem = TriPointTileUtil.createTriPointTile(inputTinArray_inmardiv);
        if (triPointTileDem == null) {
            landReport.report(Reportable.WARNING, jpgFile.getAbsolutePath() + " 近傍にTINがありません");
            return;
        }

        final int outputSizeTin = triPointTileDem.size();
        landReport.report(Reportable.REPORT, "  参照するTINの三角形の数 = " + Fmt.insertComma(outputSizeTin));

        // 座標範囲のバッフア
        Rect3d rectBuff = null;
        // The grid DEM box is used only when there is a grid DEM, and the TIN box replaces it
        // because it is checked second; process05 clips every ray to this box's height range.
        if (rectGridXYDem != null) {
            rectBuff = (Rect3d) rectGridXYDem.getRect3d().clone();
        }
        if (triPointTileDem != null) {
            rectBuff = (Rect3d) triPointTileDem.getRect3d().clone();
        }

        if (rectBuff == null) {
            ErrorLog.println("JPGExifToLas0Action::process04 rect3dDem is null");
            return;
        }

        final Rect3d rect3dDem = rectBuff;

        appMediator.showReportLastRow(); // レポートの最終行を表示

        // Refreshes the memory display after the TIN load, which can be large.
        appMediator.updateMemoryStatus(); // 使用メモリの更新

        // Clears the row progress text left over from a previous image or angle.
        measureString1 = null;

        // 水平の画角
        double degreeH = exifReadInfo0.getAngleOfViewHorizontal_focalPlane();
        // The angle of view comes back in radians (it is logged through toDegrees); a value of
        // zero or less from the focal-plane data switches to the 35mm-format estimate.
        if (degreeH <= 0) {
            degreeH = exifReadInfo0.getAngleOfViewHorizontal_35mmFormat();
        }
        Chk.wrt("JPGExifToLas0Action::process04 degreeH = " + Math.toDegrees(degreeH));

        // 垂直の画角
        double degreeV = exifReadInfo0.getAngleOfViewVertical_focalPlane();
        if (degreeV <= 0) {
            degreeV = exifReadInfo0.getAngleOfViewVertical_35mmFormat();
        }
        Chk.wrt("JPGExifToLas0Action::process04 degreeV = " + Math.toDegrees(degreeV));

        // 俯角
        boolean isDepressionAngleDefined = false;
        // NaN stays unused unless the CSV row defines a depression angle.
        double depressionAngle = Double.NaN;

        if (exifAngleRow != null) {
            isDepressionAngleDefined = exifAngleRow.isDepressionAngleDefined();
            if (isDepressionAngleDefined) {
                depressionAngle = exifAngleRow.getDepressionAngle();
            }
        }

        // The camera-position KML is written once per image, before the angle loop, and named
        // after the JPEG body name.
        if (kmlPointFolderFile != null) {
            String fname = StringUtil.getBodyName(jpgFile.getName());
            ExifReadInfoUtil.saveKmlCamera(
                    exifReadInfo0,
                    new File(kmlPointFolderFile, fname + ".kml"),
                    landReport
            );
        }

        // 俯角を1度ずつ変えて処理する。CSVで俯角が指定された場合は1回だけ
        for (int jj = 0; jj < 90; jj++) {

            // A CSV depression angle allows only the first pass (jj == 0), so exactly one angle is
            // processed.
            if (isDepressionAngleDefined) {
                if (jj >= 1) {
                    break;
                }
            }

            double gpsImgPitch_degree = 0.0;

            if (isDepressionAngleDefined) {
                gpsImgPitch_degree = depressionAngle;
            }
            else {

                // Angles rise in steps of one degree from angleMin: with min 30 and max 32.5 the
                // passes are 30, 31 and 32, and 33 ends the loop; there are never more than 90
                // passes.
                gpsImgPitch_degree = angleMin + (jj * 1.0);

                if (gpsImgPitch_degree > angleMax) {
                    break;
                }
            }
            // Each angle starts with an empty cache tile with the same bounds and span as the full
            // tile; process05 fills it with the triangles it hits, so neighbouring rays test those
            // first, and the cache is not carried into the next angle.
            TriPointTile triPointTileCache = null;
            if (triPointTileDem != null) {
                Rect2d rec2d = triPointTileDem.getRec2d(); // 範囲
                int span = triPointTileDem.size(); // インデックスの区切り
                triPointTileCache = new TriPointTile((Rect2d) rec2d.clone(), span); // キャッシュ扱いのTIN
            }

            // 方位角と俯角から作られた回転行列 3 * 3
            Matrix3d matrix = Geom3d.getMatrix3dAirplane_kappa_phi_omega(
                    0.0,
                    Math.toRadians(90.0 - gpsImgPitch_degree),
                    Math.toRadians(gpsImgDirection_math + 180.0));

            // Bounds of the image plane at unit distance: a 60 degree horizontal view gives tan 30
            // degrees, about 0.577, so horizontal directions run from -0.577 to 0.577.
            double tanHmin = -Math.tan(degreeH / 2.0);
            double tanVmin = -Math.tan(degreeV / 2.0);
            double tanHmax = Math.tan(degreeH / 2.0);
            double tanVmax = Math.tan(degreeV / 2.0);

            int pix_h = 0;
            int pix_v = 0;

            // The full per-pixel pass is costly and runs only when LAS or image output needs its
            // points.
            if (lasPointFolderFile != null || imgFolderFile != null) {// OR

                // The capacity covers every pixel and ignores sampling, so it is an upper bound.
                ArrayList<Point3c> Point3cList = new ArrayList<Point3c>(exifImageWidth * exifImageLength);

                consecutiveChecked = 0;
                consecutiveConfirm = 0;

                // pix_v counts processed rows from the bottom image row (vv = imgHeight - 1)
                // upward and is the sampling counter; vv is the actual row.
                pix_v = 0;
                for (int vv = imgHeight - 1; vv >= 0; vv--) {
                    // With pitch 10, rows where pix_v is a multiple of 10 are kept, so a 4000 x
                    // 3000 image casts 400 x 300 = 120,000 rays; pitch 0 or 1 keeps every row.
                    if (samplingPitch <= 1 || pix_v % samplingPitch == 0) {
                    }
                    else {
                        pix_v++;
                        continue;
                    }
                    measureCountCurrent = pix_v;
                    measureCountAll = imgHeight;
                    measureString1 = "TINから標高値を取得 " + "俯角 = " + Fmt.fmt(gpsImgPitch_degree, DECIMAL_PLACE_1)
                            + " , " + (pix_v + 1) + " / "
                            + exifImageLength + " 行";

                    // pix_h goes up on every column, skipped or not, so it always equals hh and
                    // can be passed to process05 as the column.
                    pix_h = 0;
                    for (int hh = 0; hh < imgWidth; hh++) {
                        if (samplingPitch <= 1 || pix_h % samplingPitch == 0) {
                        }
                        else {
                            pix_h++;
                            continue;
                        }

                        process05(imgWidth, imgHeight,
                                camera_posx, camera_posy, camera_posz,
                                searchDistance,// 水平移動距離
                                rectGridXYDem,
                                triPointTileDem,
                                triPointTileCache,
                                rect3dDem,
                                bufferedImage,
                                matrix,
                                tanHmin, tanVmin, tanHmax, tanVmax,
                                pix_h, vv,
                                Point3cList,// 出力
                                tinCheckInfo,
                                demCheckInfo);
                        pix_h++;

                    }
                    // Cancel is checked after each row; the points collected so far are still
                    // saved below before the angle loop stops.
                    if (measureCanceled) {
                        break;
                    }
                    pix_v++;
                }// vv

                // An empty list means no ray hit the TIN at this angle, and no LAS or image file
                // is written.
                if (!Point3cList.isEmpty()) {
                    Point3c[] point3cArray = Point3cUtil.systemArraycopy(Point3cList);
                    // ファイル名
                    String fname00 = StringUtil.getBodyName(jpgFile.getName()) + "_"
                            + Fmt.fmtZero(coordSystemNumber, 2);
                    // Names combine the JPEG body name, the two-digit coordinate system number,
                    // the survey azimuth and the depression angle, so each angle pass gets its own
                    // file.
                    String fname0 = fname00 + "_" + Fmt.fmtDegree_3_point_1(gpsImgDirection_survey);
                    String fname = fname0 + "_" + Fmt.fmtDegree_2_point_1(gpsImgPitch_degree);

                    if (lasPointFolderFile != null) {
                        // hasLicense is passed on, so an unlicensed run still writes the file,
                        // with whatever changes the writer applies.
                        LASSaveUtil.saveLasFilePoint3c(point3cArray,
                                new File(lasPointFolderFile, fname + ".las"),
                                hasLicense,
                                this, landReport
                        );
                        appMediator.showReportLastRow(); // レポートの最終行を表示
                    }
                    if (imgFolderFile != null) {
                        String imageFormat = jpgExifToLas0Dialog.getImageFormat();
                        File imgFile = new File(imgFolderFile, fname + "." + imageFormat);
                        processSaveImg(point3cArray, imgFile);
                    }
                }
            }// LAS

            if (measureCanceled) {
                break;
            }

            // The footprint polygon comes from rays cast along the image border at this angle and
            // uses the same cache tile as the pixel pass.
            if (kmlPolygonFolderFile != null) {// KML

                // Clears the row counters from the pixel pass, since the border trace reports no
                // row progress.
                measureCountCurrent = 0;
                measureCountAll = 0;

                ArrayList<Point3c> point3cList2 = new ArrayList<Point3c>(exifImageWidth * 2 + exifImageLength * 2);

                // One ray every 10 pixels: a 4000-pixel-wide image gives 400 samples on the top
                // edge.
                int kmlSkip = 10;

                // 画像の外周を一周する: 上辺
                for (int hh = 0; hh < exifImageWidth; hh += kmlSkip) {
                    // Top edge left to right, then right edge, bottom edge right to left and left
                    // edge upward, so the hits come out in ring order; border rays that miss the
                    // TIN add nothing, and the ring skips those spots.
                    process05(imgWidth, imgHeight,
                            camera_posx, camera_posy, camera_posz,
                            searchDistance,// 水平移動距離
                            rectGridXYDem,
                            triPointTileDem,
                            triPointTileCache,
                            rect3dDem,
                            bufferedImage,
                            matrix,
                            tanHmin, tanVmin, tanHmax, tanVmax,
                            hh, 0,
                            point3cList2,// 出力
                            tinCheckInfo,
                            demCheckInfo);
                }

                // 右辺
                for (int vv = 0; vv < exifImageLength; vv += kmlSkip) {
                    process05(imgWidth, imgHeight,
                            camera_posx, camera_posy, camera_posz,
                            searchDistance,// 水平移動距離
                            rectGridXYDem,
                            triPointTileDem,
                            triPointTileCache,
                            rect3dDem,
                            bufferedImage,
                            matrix, tanHmin, tanVmin, tanHmax, tanVmax,
                            exifImageWidth - 1,
                            vv,
                            point3cList2,// 出力
                            tinCheckInfo,
                            demCheckInfo);
                }

                // 下辺
                for (int hh = exifImageWidth - 1; hh >= 0; hh -= kmlSkip) {
                    process05(imgWidth, imgHeight,
                            camera_posx, camera_posy, camera_posz,
                            searchDistance,// 水平移動距離
                            rectGridXYDem,
                            triPointTileDem,
                            triPointTileCache,
                            rect3dDem,
                            bufferedImage,
                            matrix, tanHmin, tanVmin, tanHmax, tanVmax,
                            hh,
                            exifImageLength - 1,
                            point3cList2,// 出力
                            tinCheckInfo,
                            demCheckInfo);
                }

                // 左辺
                for (int vv = exifImageLength - 1; vv >= 0; vv -= kmlSkip) {
                    process05(imgWidth, imgHeight,
                            camera_posx, camera_posy, camera_posz,
                            searchDistance,// 水平移動距離
                            rectGridXYDem,
                            triPointTileDem,
                            triPointTileCache,
                            rect3dDem,
                            bufferedImage,
                            matrix,
                            tanHmin, tanVmin, tanHmax, tanVmax,
                            0,
                            vv,
                            point3cList2,// 出力
                            tinCheckInfo,
                            demCheckInfo);
                }

                // No hits means no polygon file for this angle.
                if (!point3cList2.isEmpty()) {
                    Point3c[] point3cKml = Point3cUtil.systemArraycopy(point3cList2);
                    Chk.wrt("JPGExifToLas0Action::process04 for kml point3c.length = " + Fmt.insertComma(point3cKml.length));

                    // One extra slot holds the copy of the first point that closes the ring.
                    Polyline2d kmlPolygon = new Polyline2d(point3cKml.length + 1); // 多角形
                    for (int iikml = 0; iikml < point3cKml.length; iikml++) {
                        kmlPolygon.add(point3cKml[iikml].x, point3cKml[iikml].y);
                    }
                    kmlPolygon.add(point3cKml[0].x, point3cKml[0].y); // 先頭のポイントを末尾にコピー
                    kmlPolygon.removeSamePoint(); // 多角形の連続した２個以上の同一ポイントを除く

                    // 先頭のポイント
                    Point2d kmlCentroid = new Point2d(point3cKml[0].x, point3cKml[0].y);

                    Object[] kmlPolygonSet = new Object[2];
                    kmlPolygonSet[0] = kmlCentroid;
                    kmlPolygonSet[1] = kmlPolygon;

                    // ファイル名
                    String fname00 = StringUtil.getBodyName(jpgFile.getName()) + "_"
                            + Fmt.fmtZero(coordSystemNumber, 2);
                    // Same naming scheme as the LAS and image files, so the outputs for one angle
                    // share a base name.
                    String fname0 = fname00 + "_" + Fmt.fmtDegree_3_point_1(gpsImgDirection_survey);
                    String fname = fname0 + "_" + Fmt.fmtDegree_2_point_1(gpsImgPitch_degree);

                    File file = new File(kmlPolygonFolderFile, fname + ".kml");
                    // Uses the first hit point as the KML label position.
                    processSaveKmlPolygon(exifReadInfo0, gpsImgPitch_degree, fname,
                            kmlCentroid, kmlPolygon, file);
                    appMediator.showReportLastRow(); // レポートの最終行を表示
                }
            }// KML

            // メモリの増加具合を確認
            if (triPointTileDem != null && triPointTileCache != null) {
                // Logs the full and cache tile sizes for each angle so memory growth can be
                // compared.
                Chk.wrt("JPGExifToLas0Action::process04 step = " + jj + " triPointTileDem.size = " + Fmt.insertComma(triPointTileDem.size()));
                Chk.wrt("JPGExifToLas0Action::process04 step = " + jj + " triPointTileCache.size = " + Fmt.insertComma(triPointTileCache.size()));
            }

            // Cancel during the border trace or the pixel pass ends the angle loop after any
            // outputs for this angle are written.
            if (measureCanceled) {
                break;
            }

        }// jj 俯角

    }

    /**
     * Casts one ray for pixel (hh, vv) and, when it meets the surface within searchDistance,
     * appends that ground point with the pixel's colour to point3cList; a miss adds nothing.
     */
    private void process05(final int imgWidth, final int imgHeight,
            final double camera_posx, final double camera_posy, final double camera_posz,
            double searchDistance,// 水平移動距離
            RectGridXY rectGridXYDem,
            TriPointTile triPointTileDem,
            TriPointTile triPointTileCache,
            Rect3d rect3dDem,
            BufferedImage bufferedImage, Matrix3d matrix,
            double tanHmin, double tanVmin, double tanHmax, double tanVmax,
            int hh, int vv,
            ArrayList<Point3c> point3cList,// 出力
            CheckInfo tinCheckInfo,
            CheckInfo demCheckInfo)
    {
        // 画素の中心(0.5)を通る視線の方向
        double w0 = tanVmin + ((tanVmax - tanVmin) / imgHeight) * (vv + 0.5);
        // The ray passes through the pixel centre: row 0 of a 3000-row image gives tanVmin plus
        // half a row step, and the last row gives tanVmax minus half a step; the vertical tangent
        // goes on x, the horizontal on y and -1 on z before rotation.
        double h0 = tanHmin + ((tanHmax - tanHmin) / imgWidth) * (hh + 0.5);
        Vector3d dir0vec = new Vector3d(w0, h0, -1);
        dir0vec = (Vector3d) dir0vec.clone();

        // カメラの向きに回転
        matrix.transform(dir0vec);

        // カメラ位置から視線方向にsearchDistanceだけ進んだ点
        Vector3d dir_unit = (Vector3d) dir0vec.clone();
        // After normalizing, the segment end lies exactly searchDistance from the camera along the
        // rotated ray, so the search distance is a 3D distance, not a horizontal one.
        dir_unit.normalize();
        double vp0x = camera_posx + searchDistance * dir_unit.x;
        double vp0y = camera_posy + searchDistance * dir_unit.y;
        double vp0z = camera_posz + searchDistance * dir_unit.z;

        Segment3d segment3dAll = new Segment3d(camera_posx, camera_posy, camera_posz, vp0x, vp0y, vp0z);
        // Parts of the ray outside the surface's height range cannot meet it; if clipping leaves
        // nothing (null) the pixel is dropped.
        Segment3d segment3d1 = Segment3dUtl.clipLower(segment3dAll, rect3dDem.minZ);// 高さをクリップ
        if (segment3d1 == null) {
            Chk.wrt("JPGExifToLas0Action::process05 segment3d1 is null");
            return;
        }
        Segment3d segment3d2 = Segment3dUtl.clipUpper(segment3d1, rect3dDem.maxZ);// 高さをクリップ
        if (segment3d2 == null) {
            Chk.wrt("JPGExifToLas0Action::process05 segment3d2 is null");
            return;
        }

        // Receives the intersection coordinates; only x, y and z are used for the output point.
        Point4d point4dGround = new Point4d(); // DEM
        // With a grid DEM the intersection comes from the grid, and the TIN tiles are not queried.
        if (rectGridXYDem != null) {
            // グリッド系DEM
            Point3d intersectionNear3D = RectGridXYProfile.getIntersectionNear3D(rectGridXYDem, segment3d2);
            if (intersectionNear3D == null) {
                return;
            }
            point4dGround.x = intersectionNear3D.x;
            point4dGround.y = intersectionNear3D.y;
            point4dGround.z = intersectionNear3D.z;
        }
        else {
            // The cache is tried first and the full tile only when the cache has no hit; a
            // triangle found in the full tile is added to the cache for the following rays.
            TriPoint triPoint3 = triPointTileCache.getIntersectionNear3D(segment3d2, point4dGround);
            if (triPoint3 == null) {
                // 見つからなかったので、全体の中から探す。
                triPoint3 = triPointTileDem.getIntersectionNear3D(segment3d2, point4dGround);
                if (triPoint3 != null) {
                    triPointTileCache.addTriPoint(triPoint3); // キャッシュに保存
                }
            }
            // No hit even in the full tile, such as sky or ground beyond searchDistance, means
            // this pixel gives no point.
            if (triPoint3 == null) {
                return;
            }
        }

        // 色
        int rgbPixel = bufferedImage.getRGB(hh, vv);
        // The colour is read at the image coordinates (hh, vv), which must lie inside the decoded
        // image; process04's size check keeps the border loops in range.
        point3cList.add(new Point3c(point4dGround.x, point4dGround.y, point4dGround.z, rgbPixel));
    }

    /**
     * Writes the points as a raster image at the dialog's cell size; the colour chosen for a cell
     * shared by several points depends on the sort order set here.
     */
    private void processSaveImg(Point3c[] point3cArray, File imgFile)
    {
        // Holding the lower point sorts from the highest, so the lowest points come last;
        // otherwise the highest come last.
        if (jpgExifToLas0Dialog.isHoldUnder()) {
            point3cArray = Point3cUtil.sortFromHighest(point3cArray);
        }
        else {
            point3cArray = Point3cUtil.sortFromLowest(point3cArray);
        }
        boolean isOK = Point3cUtil.saveToImageFile(point3cArray,
                jpgExifToLas0Dialog.getImageSize(),
                hasLicense,
                imgFile, landReport);
        // A false result is only logged as an oversized image; the run goes on.
        if (!isOK) {
            Chk.wrt("JPGExifToLas0Action::processSaveImg save image size is too large " + imgFile.getAbsolutePath());
        }
        appMediator.showReportLastRow(); // レポートの最終行を表示
    }

    /**
     * Writes the footprint polygon KML with the coordinate system number read again from the
     * dialog, the same number used to place the camera.
     */
    private void processSaveKmlPolygon(
            ExifReadInfo exifReadInfo0,
            double gpsImgPitch_degree,
            String fname,
            Point2d kmlCentroid, // KML
            Polyline2d kmlPolygon,
            File kmlPolygonFile)
    {
        int coordSystemNumber = jpgExifToLas0Dialog.getCoordSystemNumber();
        ExifReadInfoUtil.saveKmlPolygon(exifReadInfo0,
                gpsImgPitch_degree, fname, false, kmlCentroid, kmlPolygon, coordSystemNumber,
                kmlPolygonFile, landReport);
    }
}
