/*
 * Builds slope-angle products for each map sheet from elevation GeoTIFFs. It reads only the TIFF
 * headers, joins their extents, and splits that area into map sheets. For each sheet it crops an
 * elevation grid with a two-pitch margin and computes tilt angles, optionally keeping only points
 * inside a range polygon. It then writes, as the dialog asks, a tilt GeoTIFF, a grey image with a
 * world file, and a shapefile of cell polygons. processDialog or processDialogForBatch must run
 * before process00, because every later step reads its settings from the dialog field. The steps
 * also share hasLicense, measureCanceled and consecutiveConfirm.
 */
package ixdefen.main.tif;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)から傾斜角(図郭別)を作成のアクション。
 */
public class TIFFElevToTiltAngle0Action extends WelraTroAction {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** アクションメニュー文字列 */
    private static final String MENU_NAME = "TIFF(標高)から傾斜角(図郭別)";

    /** 傾斜角を最大70度としてPNGファイルにする */
    private static final double SLOPE_ANGLE_DEGREE_70 = 70.0;

    /** 背景色はARGBで白色アルファなし */
    private static final int ARGB_BACKGROUND = 0x00FFFFFF;

    /** SHPの属性名称 - 傾斜角最大 */
    private static final String FIELD_NAME_DEGREE_MAX = "DEGREE_MAX";

    /** SHPの属性名称 - 傾斜角1ラスタセル内 */
    private static final String FIELD_NAME_DEGREE_1 = "DEGREE_1";

    /** SHPの属性名称 - 傾斜角2ラスタセル内 */
    private static final String FIELD_NAME_DEGREE_2 = "DEGREE_2";

    /** SHPの属性名称 - 傾斜角方向 */
    private static final String FIELD_NAME_DEGREE_DIR = "DEGREE_DIR";

    /** ダイヤログ */
    private TIFFElevToTiltAngle0Dialog tiffElevToTiltAngle0Dialog;

    /**
     * コンストラクタ。
     * @param useSetting ダイヤログ使用
     * @param appMediator アプリメディエータ
     */
    public TIFFElevToTiltAngle0Action(boolean useSetting, AppMediator appMediator) {
        // Only forwards the menu name, the dialog flag and the mediator to the superclass; the
        // dialog itself is built lazily by processDialog or processDialogForBatch.
        super(MENU_NAME, useSetting, appMediator);
    }

    /**
     * ライセンス確認
     */
    private void processCheckLicense() {
        // hasLicense is only ever set to true here and is never cleared in this class, so one
        // successful check holds for every later run of the same action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイヤログ実行。
     * @return 実行ならtrue 取消の場合false
     */
    @Override
    public boolean processDialog() {
        // An unlicensed user only gets a warning and the dialog still opens; the licence state is
        // later passed to the image, TIFF and SHP writers.
        processCheckLicense();
        if (hasLicense == false) {
            appMediator.showWarningDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部の情報を改変します");
        }

        super.measureInitialize();

        String useObject = Util.getClassName();
        LandFrame mainFrame = appMediator.getLandFrame();

        // The dialog is built once and then reused, so later runs keep its position and only call
        // initialize again; null is passed as the settings folder, unlike the batch path.
        if (tiffElevToTiltAngle0Dialog == null) {
            tiffElevToTiltAngle0Dialog = new TIFFElevToTiltAngle0Dialog(MENU_NAME, useObject, null, appMediator);
            tiffElevToTiltAngle0Dialog.initialize();
            tiffElevToTiltAngle0Dialog.pack();
            tiffElevToTiltAngle0Dialog.setLocationToCenter(mainFrame);

        } else {
            tiffElevToTiltAngle0Dialog.initialize();
        }
        tiffElevToTiltAngle0Dialog.setVisible(true);

        // Cancelling the dialog returns false so the caller can tell a cancel from an accepted
        // setting.
        if (tiffElevToTiltAngle0Dialog.isOK() == false) {
            return false;
        }

        return true;
    }

    /**
     * ダイヤログを表示せずに設定する。バッチから初期設定する時に使用する。
     *
     * @param confDir 設定ファイル格納フォルダ
     * @param landReport 報告
     */
    public void processDialogForBatch(File confDir, Reportable landReport) {

        // The batch path checks the licence but shows no warning and never makes the dialog
        // visible; an existing dialog is given confDir through updateIni before initialize, so the
        // batch settings are used instead of those from the last interactive run.
        processCheckLicense();
        String useObject = Util.getClassName();
        LandFrame mainFrame = appMediator.getLandFrame();
        if (tiffElevToTiltAngle0Dialog == null) {
            tiffElevToTiltAngle0Dialog = new TIFFElevToTiltAngle0Dialog(MENU_NAME, useObject, confDir, appMediator);
            tiffElevToTiltAngle0Dialog.initialize();
            tiffElevToTiltAngle0Dialog.pack();
            tiffElevToTiltAngle0Dialog.setLocationToCenter(mainFrame);

        } else {
            tiffElevToTiltAngle0Dialog.updateIni(true, confDir);
            tiffElevToTiltAngle0Dialog.initialize();
        }

    }

    /**
     * 主処理00。
     * @param polyInfo 座標系など
     * @param normalInfo 確認情報
     * @param clipRect3dTif 切給矩形
     * @return 終了ならtrue
     */
    @Override
    public boolean process00(CheckInfo polyInfo, CheckInfo normalInfo, Rect3d clipRect3dTif) {
        // Always returns true, even when a later step returns early because of missing input, a
        // failed read or a cancel.
        process01(polyInfo, normalInfo, clipRect3dTif);
        return true;
    }

    /**
     * 主処理01。
     * @param polyInfo 座標系など
     * @param normalInfo 確認情報
     * @param clipRect3dTif 切給矩形
     */
    public void process01(CheckInfo polyInfo, CheckInfo normalInfo, Rect3d clipRect3dTif) {
        // In a run without a licence the warning goes to the report instead of a dialog, so batch
        // runs also record it.
        if (hasLicense == false) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        process02(polyInfo, normalInfo, clipRect3dTif);
    }

    /**
     * 主処理02。
     * @param polyInfo 座標系など
     * @param normalInfo 確認情報
     * @param clipRect3dRoot 親の切給矩形
     */
    public void process02(CheckInfo polyInfo, CheckInfo normalInfo, Rect3d clipRect3dRoot) {
        // 平面直角座標系
        int coordSys = tiffElevToTiltAngle0Dialog.getCoordSystemNumber();
        // The coordinate system number is only reported here; later steps read it from the dialog
        // again.
        landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSys);

        process03(polyInfo, normalInfo, clipRect3dRoot);
    }

    /**
     * 主処理03。
     * @param polyInfo 座標系など
     * @param normalInfo 確認情報
     * @param clipRect3dRoot 親の切給矩形
     */
    public void process03(CheckInfo polyInfo, CheckInfo normalInfo, Rect3d clipRect3dRoot) {
        // 入力ファイル
        String rasterFileTif = tiffElevToTiltAngle0Dialog.getOpenTif();
        // A null or empty input path stops the run before any file is touched.
        if (rasterFileTif == null || rasterFileTif.length() == 0) {
            appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
            return;
        }

        File[] tifFileArray;
        // In single-file mode the path is wrapped in a one-element array as it is. In folder mode
        // the folder must exist, and the TIFF files in it are listed by TIFFileUtil.
        if (tiffElevToTiltAngle0Dialog.isFileOrFolderFile()) {
            tifFileArray = new File[1];
            File tifFile = new File(rasterFileTif);
            tifFileArray[0] = tifFile;
        } else {
            File inFolderElevTif = new File(rasterFileTif);
            if (inFolderElevTif.exists() == false) {
                appMediator.showWarningDialog("フォルダ[" + rasterFileTif + "]がありません");
                return;
            }

            tifFileArray = TIFFileUtil.listupTifFiles(inFolderElevTif, landReport);
        }
        // A null list from the folder scan ends the run without another message here.
        if (tifFileArray == null) {
            return;
        }

        // 指定ファイル
        TriPointTile triPointTile = null;
        // The range polygon is optional; when it is off, triPointTile stays null and process05
        // does no polygon clipping.
        if (tiffElevToTiltAngle0Dialog.isOpenFile()) {
            String rasterRange = tiffElevToTiltAngle0Dialog.getOpenFile();
            if (rasterRange == null || rasterRange.length() == 0) {
                landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
                return;
            }
            triPointTile = DifferentExtensions.createTriPointTile(
                    2,
                    rasterRange,
                    tiffElevToTiltAngle0Dialog.getCoordSystemNumber(),
                    polyInfo, appMediator);
            // If the polygon tile cannot be built, the whole run stops instead of going on without
            // clipping.
            if (triPointTile == null) {
                return;
            }
        }

        process04(tifFileArray, triPointTile, polyInfo, normalInfo, clipRect3dRoot);
    }

    /**
     * 主処理04。
     * @param tifFileArray TIFFファイル配列
     * @param triPointTile ポリゴン
     * @param polyInfo 座標系など
     * @param normalInfo 確認情報
     * @param clipRect3dRoot 親の切給矩形
     */
    public void process04(File[] tifFileArray, TriPointTile triPointTile, CheckInfo polyInfo,
            CheckInfo normalInfo, Rect3d clipRect3dRoot) {

        // 全範囲読み込み
        TIFElevReadInfo[] involveTifElevReadInfoArray = new TIFElevReadInfo[tifFileArray.length];
        // Only the headers are read here, to get each file's extent. If any one file fails, the
        // whole run ends before any sheet is processed.
        for (int ii = 0; ii < tifFileArray.length; ++ii) {
            involveTifElevReadInfoArray[ii] = TIFElevReadUtil.readOnlyHeader(tifFileArray[ii], landReport);
            if (involveTifElevReadInfoArray[ii] == null) {
                ErrorLog.println("TIFFElevToTiltAngle0Action::process04 tifElevReadInfo is null at ii=" + ii);
                return;
            }
        }
        // The extents of all files are joined into one rectangle. For example, tiles covering
        // 0..1000 and 1000..2000 in X over the same Y range give 0..2000 by that Y range.
        Rect2d rect2dImageTif = new Rect2d();
        for (int ii = 0; ii < involveTifElevReadInfoArray.length; ++ii) {
            rect2dImageTif.expand(involveTifElevReadInfoArray[ii].getRect2dImage());
        }

        // 縮尺選択
        int coordSysNumber = tiffElevToTiltAngle0Dialog.getCoordSystemNumber();
        int
                mapLevel = tiffElevToTiltAngle0Dialog.getMapLevel();
        boolean
                sheetScale2500 = tiffElevToTiltAngle0Dialog.isMapLevel2500Four();
        boolean
                isTrial = false;
        double tifFileMinX = rect2dImageTif.minX;
        double tifFileMinY = rect2dImageTif.minY;
        double tifFileMaxX = rect2dImageTif.maxX;
        double tifFileMaxY = rect2dImageTif.maxY;
        // Map sheets are cut from the joined extent using the coordinate system, the map level and
        // the 2500 four-split option from the dialog; isTrial is always false here.
        SheetSet[] sheetSetArray = SheetUtil.calcSheetRect(coordSysNumber, mapLevel, sheetScale2500, isTrial, tifFileMinX, tifFileMinY,
                tifFileMaxX, tifFileMaxY, landReport);
        if (sheetSetArray == null) {
            Chk.wrt("TIFFElevToTiltAngle0Action::process04 null sheetSet");
            return;
        }

        // 各シートごとに処理
        for (int ii = 0; ii < sheetSetArray.length; ++ii) {
            // Sets the progress text, for example "3 / 12 " followed by the sheet name.
            measureString0 = (ii + 1) + " / " + sheetSetArray.length + " " + sheetSetArray[ii].getSheetName();

            process05(tifFileArray, involveTifElevReadInfoArray, triPointTile, sheetSetArray[ii], polyInfo, normalInfo);
            // Cancellation is checked after each sheet, so a cancel stops the remaining sheets but
            // keeps the output already written.
            if (measureCanceled) {
                return;
            }

            // Each sheet builds its own grids and drops them, so memory is collected and the
            // status is refreshed before the next sheet.
            System.gc();
            appMediator.updateMemoryStatus();
            appMediator.showReportLastRow();
        }
    }

    /**
     * 主処理05。
     * @param tifFileArray TIFFファイル配列
     * @param involveTifElevReadInfoArray 全範囲ヘッダー読込み
     * @param triPointTile 指定ポリゴン
     * @param sheetSet 図郭
     * @param polyInfo 座標系など
     * @param polyInfoNoClip 確認情報
     */
    public void process05(File[] tifFileArray, TIFElevReadInfo[] involveTifElevReadInfoArray,
            TriPointTile triPointTile, SheetSet sheetSet, CheckInfo polyInfo, CheckInfo polyInfoNoClip) {

        // 周囲2ピッチ分を影響範囲として取得
        double dxy = involveTifElevReadInfoArray[0].getPitchX() * 2.0;
        // A clone is used so that the sheet rectangle kept by sheetSet is not changed by later
        // use.
        Rect2d rect2dSheet = (Rect2d) sheetSet.getRect2dSheet().clone();
        // The margin uses the X pitch of the first header for both axes. For example, a pitch of
        // 0.5 gives dxy 1.0, so a sheet 0..300 is searched over -1..301.
        Rect2d rect2dSearch = new Rect2d(rect2dSheet.minX - dxy, rect2dSheet.minY - dxy, rect2dSheet.maxX + dxy,
                rect2dSheet.maxY + dxy);
        // Only the TIFFs that meet the widened rectangle are used; a null result means none do,
        // and the sheet is skipped.
        File[] sheetTifFileArray = TIFElevReadUtil.selectTifFileRect(tifFileArray, rect2dSearch, 0, landReport, false);

        if (sheetTifFileArray == null) {
            return;
        }

        // 全範囲読み込みの図郭部分のみ取得
        RectGridXY rectGridXyRead = TIFElevReadUtil.createRectGridXy(sheetTifFileArray, polyInfo, landReport, false);
        // The grid is built from just the selected files, so its size follows the sheet and not
        // the whole input.
        if (rectGridXyRead == null) {
            ErrorLog.println("TIFFElevToTiltAngle0Action::process05 null rectGridXyTif");
            return;
        }
        if (measureCanceled) {
            return;
        }

        // The grid is cropped to the widened rectangle, not to the sheet, so the tilt angle near
        // the sheet edges can still use the neighbouring cells from the margin.
        RectGridXY rectGridXySheet = RectGridXYUtil.creatcreateRectGridXyPart(rectGridXyRead, rect2dSearch, true);
        if (rectGridXySheet == null) {
            return;
        }
        if (measureCanceled) {
            return;
        }
        appMediator.showReportLastRow();

        final String sheetName = sheetSet.getSheetName();
        // 傾斜角
        final double pitchX = rectGridXySheet.getPitchX();
        final double pitchY = rectGridXySheet.getPitchY();
        measureString1 = "傾斜角";
        // A null result ends only this sheet; the loop in process04 goes on with the next one.
        RectGridXY rectGridXyMaximumTiltAngle = RectGridXYUtil.createRectGridXyMaximumTiltAngle0(rectGridXySheet, this);
        if (rectGridXyMaximumTiltAngle == null) {
            Chk.wrt("TIFFElevToTiltAngle0Action::process05 rectGridXyMaximumTiltAngle is null for sheetName " + sheetName);
            return;
        }
        // Each returned point carries a RectGridXYUtil.TiltAngle as its source, and all later
        // steps read the angles from that object.
        Point3s[] point3sMaximumTiltAngle0 = rectGridXyMaximumTiltAngle.getPoint3sTemporaryObject();
        if (point3sMaximumTiltAngle0 == null || point3sMaximumTiltAngle0.length == 0) {
            ErrorLog.println("TIFFElevToTiltAngle0Action::process05 point3sMaximumTiltAngle0 is null");
            return;
        }

        // ポリゴン切り取り
        if (triPointTile != null) {
            // When a polygon is given, only the points inside it are kept; if none are left, a
            // warning is reported and this sheet is skipped.
            Point3s[] sheetPoint3sArray = Point3sUtil.selectInsideTin(point3sMaximumTiltAngle0, triPointTile);
            if (sheetPoint3sArray == null) {
                landReport.report(Reportable.WARNING, "範囲指定のポリゴンの中に入るポイントがありません");
                return;
            }

            point3sMaximumTiltAngle0 = sheetPoint3sArray;
        }

        // 傾斜角取り出し
        final boolean angleMost = tiffElevToTiltAngle0Dialog.isAngleTypeMost();
        // The dialog choice is tested in the order Most, 1, 2, which maps to getDegree index 0, 1
        // and 2. If none is set, the sheet is abandoned.
        final boolean angleCell1 = tiffElevToTiltAngle0Dialog.isAngleType1();
        final boolean angleCell2 = tiffElevToTiltAngle0Dialog.isAngleType2();
        ArrayList<Point3s> useGridArrayList = new ArrayList<Point3s>(point3sMaximumTiltAngle0.length);
        for (int ii = 0; ii < point3sMaximumTiltAngle0.length; ++ii) {
            Object tiltAng = point3sMaximumTiltAngle0[ii].getSource();
            // Points without a TiltAngle source get no value and are left out of the TIFF and the
            // image.
            if (tiltAng == null || tiltAng instanceof RectGridXYUtil.TiltAngle == false) {
                continue;
            }
            double tiltAngle;
            if (angleMost) {
                tiltAngle = ((RectGridXYUtil.TiltAngle) tiltAng).getDegree(0);
            } else if (angleCell1) {
                tiltAngle = ((RectGridXYUtil.TiltAngle) tiltAng).getDegree(1);
            } else if (angleCell2) {
                tiltAngle = ((RectGridXYUtil.TiltAngle) tiltAng).getDegree(2);
            } else {
                ErrorLog.println("TIFFElevToTiltAngle0Action::process05 unknown tilt angle type");
                return;
            }

            // A new point keeps x, y and the source but takes the chosen angle as z, so the TIFF
            // and the image show that angle type.
            Point3s point3s = new Point3s(point3sMaximumTiltAngle0[ii].x, point3sMaximumTiltAngle0[ii].y, tiltAngle,
                    point3sMaximumTiltAngle0[ii].getSource());
            useGridArrayList.add(point3s);
        }
        if (useGridArrayList.isEmpty()) {
            Chk.wrt("TIFFElevToTiltAngle0Action::process05 arrayList isEmpty");
            return;
        }
        Point3s[] useGridArray = Point3sUtil.systemArraycopy(useGridArrayList);

        final float noData = -3.4028230607370965E38f;
        // The tilt TIFF is written only if a folder is set and it already exists; a missing folder
        // is skipped without a message. The file is named after the sheet.
        String saveFolderMaximumTiltAngle = tiffElevToTiltAngle0Dialog.getSaveTifMaximumTiltAngle();
        if (saveFolderMaximumTiltAngle != null && saveFolderMaximumTiltAngle.length() > 0) {
            File saveFileTif = new File(saveFolderMaximumTiltAngle);
            if (saveFileTif.exists()) {
                File maximumTiltAngleTif = new File(saveFileTif, sheetName + ".tif");
                TIFElevSaveUtil.saveTifElev(tiffElevToTiltAngle0Dialog.getCoordSystemNumber(), pitchX, pitchY, useGridArray,
                        noData, maximumTiltAngleTif, null, hasLicense, landReport);
            }
        }

        // process06 gets the points with the chosen angle as z. processSaveShp gets the clipped
        // points with their z unchanged and writes all three angles itself.
        process06(pitchX, pitchY, rectGridXySheet, useGridArray, sheetSet, polyInfo, polyInfoNoClip);
        processSaveShp(sheetName, rect2dSheet, pitchX, pitchY, point3sMaximumTiltAngle0);
        // Each sheet adds one confirmation entry: a box made from the sheet rectangle and the Z
        // range of the whole cropped grid, numbered by consecutiveConfirm, which keeps counting
        // across sheets.
        if (polyInfoNoClip != null) {
            Rect3d rect3dAll = rectGridXySheet.getRect3d();
            Rect2d rect2dPoly = sheetSet.getRect2dSheet();
            Rect3d rect3dPoly = new Rect3d(rect2dPoly.minX, rect2dPoly.minY, rect3dAll.minZ, rect2dPoly.maxX,
                    rect2dPoly.maxY, rect3dAll.maxZ);

            Polyline3d polyline3dPoly = rect3dPoly.createPolyline3dBox1();
            Point3d pointOfElevation = rect3dPoly.createPoint3d();

            ++consecutiveConfirm;

            polyInfoNoClip.addInfo(consecutiveConfirm,
                    sheetSet.getSheetName(),
                    polyline3dPoly,
                    pointOfElevation,
                    polyline3dPoly);
        }
    }

    /**
     * 主処理06。
     * @param pitchX ピッチX
     * @param pitchY ピッチY
     * @param rectGridXySheet 図郭
     * @param point3sItem グリッド
     * @param sheetSet 図郭
     * @param polyInfo 座標系など
     * @param polyInfoNoClip 確認情報
     */
    public void process06(double pitchX, double pitchY,
            RectGridXY rectGridXySheet, Point3s[] point3sItem,
            SheetSet sheetSet, CheckInfo polyInfo, CheckInfo polyInfoNoClip) {

        Rect2d rect2dSheet = (Rect2d) sheetSet.getRect2dSheet().clone();

        // The 1e-05 keeps an exact multiple from being cut one pixel short by rounding. For
        // example, 300 / 0.5 gives 600 pixels even if the division comes out as 599.9999.
        int widthPixel = (int) ((rect2dSheet.maxX - rect2dSheet.minX + 1e-05) / pitchX);
        int heightPixel = (int) ((rect2dSheet.maxY - rect2dSheet.minY + 1e-05) / pitchY);

        BufferedImage bufImg = new BufferedImage(widthPixel, heightPixel, BufferedImage.TYPE_INT_ARGB);

        // 背景は白
        for (int yy = 0; yy < heightPixel; ++yy) {
            // The background has alpha 0, so in this ARGB image the pixels that no point reaches
            // stay transparent.
            for (int xx = 0; xx < widthPixel; ++xx) {
                bufImg.setRGB(xx, yy, ARGB_BACKGROUND);
            }
        }

        // グリッドを出力する
        for (int ii = 0; ii < point3sItem.length; ++ii) {
            // Points with z of -999 or less are drawn as opaque white instead of grey.
            int argb = Color.WHITE.getRGB();

            // -999以下は空白域
            Point3d point3d = new Point3d();
            point3d.x = point3sItem[ii].x;
            point3d.y = point3sItem[ii].y;
            point3d.z = point3sItem[ii].z;
            if (point3d.z > -999.0) {
                // 傾斜角が大きいほど暗くする
                double tmp = (1.0 - point3d.z / SLOPE_ANGLE_DEGREE_70);
                // The grey level falls as the angle rises and is clamped to 0..255. For example,
                // 35 degrees gives 0.5 * 256 = 128, 0 degrees gives 256 clamped to 255, and 70
                // degrees or more gives 0, which is black.
                int iv = (int) (256.0 * tmp);
                if (iv < 0) {
                    iv = 0;
                }

                if (iv > 255) {
                    iv = 255;
                }

                Color color = new Color(iv, iv, iv);
                argb = color.getRGB();
            }

            // The pixel index is the offset from the sheet's lower-left corner divided by the
            // pitch, with a small epsilon so that points on a cell boundary fall into the right
            // cell.
            double ofsx = point3sItem[ii].x - rect2dSheet.minX + 1e-05;
            double ofsy = point3sItem[ii].y - rect2dSheet.minY + 1e-05;
            int xxi = (int) (ofsx / pitchX);
            int yyi = (int) (ofsy / pitchY);

            // 画像範囲外は除外
            if (xxi < 0 || xxi >= widthPixel) {
                continue;
            }
            if (yyi < 0 || yyi >= heightPixel) {
                continue;
            }
            // Image rows count down while map Y counts up, so the row is flipped. For example,
            // with a height of 600, yyi 0 goes to row 599.
            bufImg.setRGB(xxi, heightPixel - yyi - 1, argb);
        }

        final String sheetName = sheetSet.getSheetName();
        // The image extension from the dialog is used only to name the file.
        final String imageExt = tiffElevToTiltAngle0Dialog.getImageFileExtension();
        String saveFolderMaximumTiltAngle = tiffElevToTiltAngle0Dialog.getSavePngMaximumTiltAngle();
        if (saveFolderMaximumTiltAngle != null && saveFolderMaximumTiltAngle.length() > 0) {
            File saveFileMaximumTiltAngle = new File(saveFolderMaximumTiltAngle);
            if (saveFileMaximumTiltAngle.exists()) {
                File imageFile = new File(saveFileMaximumTiltAngle, sheetName + "." + imageExt);

                // The trial text is drawn according to hasLicense before saving, so it is part of
                // the saved image.
                ImageTrial.drawStringTrial(bufImg, hasLicense);

                // The world file is written only after the image saves, and it uses the same sheet
                // rectangle and pixel size so the image lines up with the map.
                if (ImageUtil.saveImageFile(bufImg, imageFile, landReport)) {
                    TFWDataUtil.writeWorldFile(imageFile, rect2dSheet, widthPixel, heightPixel, landReport);

                }
                bufImg.flush();
            }
        }
    }

    /**
     * SHP保存。ポリゴンで保存
     * @param sheetName 図番
     * @param rect2dSheet 図郭
     * @param pitchX ピッチX(ポリゴンをセル範囲にする為)
     * @param pitchY ピッチY(ポリゴンをセル範囲にする為)
     * @param point3sArray 点群データ
     */
    private void processSaveShp(String sheetName,
            Rect2d rect2dSheet,
            double pitchX, double pitchY,
            Point3s[] point3sArray) {

        // No SHP is written when no folder is set or the folder does not exist.
        String saveFolderShpPolygon = tiffElevToTiltAngle0Dialog.getSaveShpPolygon();
        if (saveFolderShpPolygon == null || saveFolderShpPolygon.length() == 0) {
            // SHP保存しない
            return;
        }

        File saveFileShp = new File(saveFolderShpPolygon);
        if (saveFileShp.exists() == false) {
            return;
        }

        // 属性は傾斜角
        File shpFile = new File(saveFileShp, sheetName + ".shp");

        // The four arrays must all match the number of fields; adding an attribute means making
        // each one larger. The three angles use width 7 with 3 decimals, and the direction uses
        // width 5 with 1 decimal.
        String[] fieldNameArray = new String[4];
        char[] fieldTypeArray = new char[4];
        int[] fieldLengthArray = new int[4];
        int[] fieldDecimalCountArray = new int[4];
        int[] fieldDefaultArray = null;
        int[] fieldFlagsArray = null;
        int fieldIdx = 0;

        fieldNameArray[fieldIdx] = FIELD_NAME_DEGREE_MAX;
        fieldTypeArray[fieldIdx] = 'N';
        fieldLengthArray[fieldIdx] = 7;
        fieldDecimalCountArray[fieldIdx] = 3;
        ++fieldIdx;
        fieldNameArray[fieldIdx] = FIELD_NAME_DEGREE_1;
        fieldTypeArray[fieldIdx] = 'N';
        fieldLengthArray[fieldIdx] = 7;
        fieldDecimalCountArray[fieldIdx] = 3;
        ++fieldIdx;
        fieldNameArray[fieldIdx] = FIELD_NAME_DEGREE_2;
        fieldTypeArray[fieldIdx] = 'N';
        fieldLengthArray[fieldIdx] = 7;
        fieldDecimalCountArray[fieldIdx] = 3;
        ++fieldIdx;
        fieldNameArray[fieldIdx] = FIELD_NAME_DEGREE_DIR;
        fieldTypeArray[fieldIdx] = 'N';
        fieldLengthArray[fieldIdx] = 5;
        fieldDecimalCountArray[fieldIdx] = 1;

        SHPData shpData = new SHPData(
                15, // ポリゴン
                shpFile.getName(),
                shpFile.getAbsolutePath(),
                fieldNameArray,
                fieldTypeArray,
                fieldLengthArray,
                fieldDecimalCountArray,
                fieldDefaultArray,
                fieldFlagsArray, landReport);

        // 編集可能にする
        shpData.setEditable();

        int countRecord = 0;
        // One Point3d is reused for every point to hold its coordinates for the checks below.
        Point3d pp = new Point3d();
        for (int ii = 0; ii < point3sArray.length; ++ii) {
            pp.x = point3sArray[ii].x;
            pp.y = point3sArray[ii].y;
            pp.z = point3sArray[ii].z;

            // 図郭外を捨てる
            if (rect2dSheet.isInside(pp.x, pp.y) == false) {
                continue;
            }

            // Cells with z of -999 or less are treated as blank and give no record.
            if (pp.z <= -999.0) {
                continue;
            }

            Object source = point3sArray[ii].getSource();
            // The source is checked again because the clipped array may still hold points without
            // tilt data.
            if (source == null || source instanceof RectGridXYUtil.TiltAngle == false) {
                continue;
            }

            SHPRecord shpRecord = shpData.createNewRecord();

            // All three angle types are stored on every record, whatever angle type was chosen in
            // the dialog.
            shpRecord.setAttributeDouble(FIELD_NAME_DEGREE_MAX, ((RectGridXYUtil.TiltAngle) source).getDegree(0));
            shpRecord.setAttributeDouble(FIELD_NAME_DEGREE_1, ((RectGridXYUtil.TiltAngle) source).getDegree(1));
            shpRecord.setAttributeDouble(FIELD_NAME_DEGREE_2, ((RectGridXYUtil.TiltAngle) source).getDegree(2));

            // 傾斜方向
            if (((RectGridXYUtil.TiltAngle) source).isValieDegreeSlopeDirection()) {
                shpRecord.setAttributeDouble(FIELD_NAME_DEGREE_DIR, ((RectGridXYUtil.TiltAngle) source).getDegreeSlopeDirection(true));
            } else {
                Chk.wrt("TIFFElevToTiltAngle0Action::processSaveShp FIELD_NAME_DEGREE_DIR is empty");
            }

            // Each point becomes one polygon the size of a cell, pitchX by pitchY, so the
            // shapefile matches the raster cells.
            SHPRecordUtil.addRectangle(shpRecord,
                    pp.x, pp.y, pp.z,
                    pitchX, pitchY);

            // SHPレコードを追加
            shpData.addRecord(shpRecord);
            ++countRecord;
        }

        // A sheet with no valid records writes no shapefile at all.
        if (countRecord > 0) {
            final int coordSys = tiffElevToTiltAngle0Dialog.getCoordSystemNumber();
            final String fileIni = "レコード数=" + Fmt.insertComma(countRecord);
            // The trial flag is the opposite of hasLicense, so the SHP writer knows when the run
            // has no licence.
            final boolean trial = (hasLicense == false);
            boolean flag = SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, fileIni, trial);
            if (flag) {
                // A .prj file is written only after the SHP saves and only for a coordinate system
                // number other than 0.
                if (coordSys != 0) {
                    PRJWriter.writePrjFile(shpFile.getAbsolutePath(), coordSys, landReport);

                }
            }
        }
    }

}
