/*
 * Reads aerial camera orientation data from a text file chosen in a dialog and lays a flat
 * reference-height TIN around the camera extent. It then computes shot footprints on that plane,
 * writes them as shapefiles with projection files and as per-line pyramid KML files, and records
 * footprint polylines and polygon range checks in two CheckInfo results. processDialog or
 * processDialogForBatch must run before process00, because process02 and every helper read their
 * parameters from the dialog field those methods create. process00 hands off to process01, which
 * warns when unlicensed and calls process02. process02 then reads the file, builds the TIN, sets
 * the pyramids, saves the shapefiles and KML, and runs the checks. The license flag set by
 * processCheckLicense also decides, through bMoziretu, whether written shapefile output is
 * altered.
 */
package ixdefen.main.txt;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;

import jp.co.welratro.application.aerialcamera.AerialCameraData;
import jp.co.welratro.application.aerialcamera.AerialCameraDataUtil;
import jp.co.welratro.application.aerialcamera.AerialCameraLine;
import jp.co.welratro.application.aerialcamera.AerialCameraPoint;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * テキストファイル関係 デジタル航空カメラ
 */
public class TXTQualityControlTable03Action extends WelraTroAction {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "デジタル航空カメラ(撮影範囲1)";

    /** 項目名 LINE */
    private static final String FIELD_NAME_LINE = "LINE";
    
    /** 項目名 ID */
    private static final String FIELD_NAME_ID = "ID";

    /** 項目名 EAST */
    private static final String FIELD_NAME_EAST = "EAST";

    /** 項目名 NORTH */
    private static final String FIELD_NAME_NORTH = "NORTH";

    /** 項目名 HEIGHT */
    private static final String FIELD_NAME_HEIGHT = "HEIGHT";

    /** 項目名 OMEGA */
    private static final String FIELD_NAME_OMEGA = "OMEGA";

    /** 項目名 PHI */
    private static final String FIELD_NAME_PHI = "PHI";

    /** 項目名 KAPPA */
    private static final String FIELD_NAME_KAPPA = "KAPPA";

    /** 透明度 */
    private static final float TRANSPARENCY = 0.5f;
    
	/** ダイアログ */
	private TXTQualityControlTable03Dialog txtQualityControlTable03Dialog = null;

    /**
	 * constructor.
	 * @param batch バッチか
	 * @param appMediator アプリメディエータ
	 */
	public TXTQualityControlTable03Action(final boolean batch, final AppMediator appMediator) {
		// MENU_NAME becomes the action's menu title; the batch flag and mediator are only passed
		// up to WelraTroAction.
		super(MENU_NAME, batch, appMediator);
	}
	
    /**
     * ライセンス認証の処理
     */
    private void processCheckLicense() {

        // オプション指定時はライセンスありとする
        if (OptOpt.option_wesco_co_jp_20190520()) {
            // Either condition on its own grants the license. This class only ever sets hasLicense
            // to true, never back to false.
            hasLicense = true;
        }

        // Checked independently of the option above, so the license is granted if either test
        // passes.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

	/**
	 * 対話処理
	 * @return OKか
	 */
	@Override
	public boolean processDialog() {

	    // ライセンスの処理
        processCheckLicense();

        // When unlicensed, the user must confirm that output will be altered; declining returns
        // false before the dialog is built or shown.
        if (!hasLicense) {

            // 確認で続行しない場合は終了
            if (!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部の出力情報を改変します")) {
                return false;
            }
        }

        // The caller's class name is handed to the dialog constructor along with the menu name.
        String clsName = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built lazily on the first call and kept in the field. Later calls only
        // re-run initialize, so they reuse the existing window and its position.
        if (txtQualityControlTable03Dialog == null) {

            // The null file argument marks interactive use; the batch path passes the input file
            // here instead.
            txtQualityControlTable03Dialog = new TXTQualityControlTable03Dialog(
                    MENU_NAME, clsName, null, appMediator);
            txtQualityControlTable03Dialog.initialize();
            txtQualityControlTable03Dialog.pack();
            // Centering on the main frame happens only when the dialog is first built, not on
            // reuse.
            txtQualityControlTable03Dialog.setLocationToCenter(landFrame);
        } else {
            txtQualityControlTable03Dialog.initialize();
        }
        // ダイアログ表示
        txtQualityControlTable03Dialog.setVisible(true);

        // The result reflects only whether the dialog reports OK after being shown; false tells
        // the caller not to continue.
        if (!txtQualityControlTable03Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * バッチ対話処理
     * @param file インプットファイル
     * @param reportable リポータブル
     */
    public void processDialogForBatch(File file, Reportable reportable) {

        // ライセンスの処理
        processCheckLicense();

        // The batch path has no license confirmation and never shows the dialog. It only prepares
        // the dialog so that process02 can read its getters.
        String clsName = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();
        if (txtQualityControlTable03Dialog == null) {

            txtQualityControlTable03Dialog = new TXTQualityControlTable03Dialog(
                    MENU_NAME, clsName, file, appMediator);
            txtQualityControlTable03Dialog.initialize();
            txtQualityControlTable03Dialog.pack();
            txtQualityControlTable03Dialog.setLocationToCenter(landFrame);
        } else {
            // On reuse, updateIni(true, file) runs before initialize so that re-initialisation
            // picks up the batch file. On first creation the file goes in through the constructor
            // instead.
            txtQualityControlTable03Dialog.updateIni(true, file);
            txtQualityControlTable03Dialog.initialize();
        }
    }

	/**
	 * 処理.
	 * @param checkInfo0 結果格納するチェック情報
	 * @param checkInfo1 結果格納するチェック情報
	 * @param rect3dTotal レポート範囲
	 * @return 処理がOKか
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo0, final CheckInfo checkInfo1, 
	        final Rect3d rect3dTotal) {
	    
        // rect3dTotal is not used, and the method returns true whatever happens. Failures inside
        // are reported through landReport, not through the return value.
        process01(checkInfo0, checkInfo1);
        
	    return true;
	}
	
    /**
     * 処理.
     * @param checkInfo0 結果格納するチェック情報
     * @param checkInfo1 結果格納するチェック情報
     */
	private void process01(final CheckInfo checkInfo0, final CheckInfo checkInfo1) {

        // A missing license only produces a warning here; processing still runs, and the flag is
        // read again when shapefiles are written.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING,
                    menuName + " - ライセンスが設定されていません");
        }
	    
	    // All real work, including the early returns on a missing or unreadable input file,
	    // happens in process02.
	    process02(checkInfo0, checkInfo1);
	}

	/**
     * 処理.
     * @param checkInfo0 結果格納するチェック情報
     * @param checkInfo1 結果格納するチェック情報
     */
    public void process02(final CheckInfo checkInfo0, final CheckInfo checkInfo1) {
        
        // パラメータ入力
        double dF = txtQualityControlTable03Dialog.getFocalLength();
        // dF, dFileW and dFileH are passed together to processSetPyramidRef to shape each shot's
        // pyramid. They appear in the report as f, x and y.
        double dFileW = txtQualityControlTable03Dialog.getFileW();
        double dFileH = txtQualityControlTable03Dialog.getFileH();
        
        // The parameters are reported before the input file is checked, so they appear in the
        // report even when the run stops early.
        landReport.report(Reportable.REPORT, "f = " + dF);
        landReport.report(Reportable.REPORT, "x = " + dFileW);
        landReport.report(Reportable.REPORT, "y = " + dFileH);
        
        // The input path comes from the dialog. Only its existence is checked here; reading and
        // parsing are left to AerialCameraDataUtil.
        String openTxt = txtQualityControlTable03Dialog.getOpenTxt();
        File fileOpenTxt = new File(openTxt);
        // 入力ファイル
        if (!fileOpenTxt.exists()) {
            // A missing input file ends the run after a warning, so no TIN, shapefile, KML or
            // check entry is produced.
            landReport.report(Reportable.WARNING,
                    "入力ファイル「" + fileOpenTxt.getAbsolutePath()
                    + "」がありません");
            return;
        }

        // The reader receives both CheckInfo objects and the report. A null return is the only
        // read failure detected here, and it stops the run with a warning.
        AerialCameraData aerialCameraData0 = AerialCameraDataUtil
                .processOpenTxt0(fileOpenTxt, checkInfo0, checkInfo1, landReport);
        if (aerialCameraData0 == null) {
            landReport.report(Reportable.WARNING,
                    "入力ファイル「" + fileOpenTxt.getAbsolutePath()
                + "」のリードでエラーが発生しました");
            return;
        }
        
        AerialCameraLine[] aerialCameraLine0
            = aerialCameraData0.getAerialCameraLine();
        // A null line array ends the run silently, without a warning. Later helpers that re-read
        // this array rely on this return and on their own null checks.
        if (aerialCameraLine0 == null) {
            return;
        }
        // rect3dCamera collects the extent of all camera positions across every line; it is the
        // basis for the reference plane's area.
        Rect3d rect3dCamera = new Rect3d();
        
        // Each line widens the shared rectangle through expandRect3dCamera, so the order of lines
        // does not matter.
        for (int ii = 0; ii < aerialCameraLine0.length; ii++) {
            aerialCameraLine0[ii].expandRect3dCamera(rect3dCamera);
        }
        
        // 基準面高
        double dReferencePlaneHeight
            = txtQualityControlTable03Dialog.getReferencePlaneHeight();

        // The reference height comes from the dialog. It defines the TIN, the plane for the
        // pyramids and every later footprint calculation.
        landReport.report(Reportable.REPORT,
                "基準面高 = " + dReferencePlaneHeight);


        // 地形情報を更新する
        Rect2d rect2d = new Rect2d(
                rect3dCamera.minX - 10000,
                rect3dCamera.minY - 10000,
                rect3dCamera.maxX + 10000,
                rect3dCamera.maxY + 10000);
        
        // 基準面高の平面でTINを作成する
        TINUtil.createRectangleTIN(
                rect2d.minX,
                rect2d.minY,
                rect2d.maxX,
                rect2d.maxY,
                dReferencePlaneHeight);

        // 基準面高が適用される範囲を３次元ポリラインで表示
        Polyline3d polyline3d0 = rect2d.createPolyline3d();
        // The outline of rect2d is lifted to the reference height and shown as check entry 0.
        // rect2d is the camera extent widened by 10000 on every side, so a camera minX of 1000
        // gives a plane minX of -9000. The same bounds were used for the rectangle TIN just above.
        polyline3d0.setZ(dReferencePlaneHeight);
        // The label point of rect2d is placed at the same height, so the marker sits on the
        // reference plane.
        Point3d point3d0 = rect2d.createPoint3d();
        point3d0.setZ(dReferencePlaneHeight);
        // Entry number 0 is reserved for the reference plane. Per-shot entries added by
        // processCheckInfo1 start at 1 because consecutiveChecked is reset and pre-incremented.
        checkInfo0.addInfo(0, "基準面高=" + dReferencePlaneHeight + " の平面",
                polyline3d0, point3d0, polyline3d0);

        // 撮影範囲のピラミッドを設定する
        AerialCameraDataUtil.processSetPyramidRef(
                aerialCameraData0, dF, dFileW, dFileH,
                new Plane3d(dReferencePlaneHeight), checkInfo0);

        // shpファイル保存
        processSaveShp0(aerialCameraData0, checkInfo0);

        // ピラミッド範囲をKMLで保存
        processSaveKmlPyramid0(aerialCameraData0, checkInfo0);

        
        // POINT取得＆POLYGON範囲チェック
        processCheckInfo0(aerialCameraData0, checkInfo0, checkInfo1);
        
        
    }

    /**
     * POINT取得＆POLYGON範囲チェック
     * @param aerialCameraData0 空中写真標定要素
     * @param checkInfo0 結果格納するチェック情報
     * @param checkInfo1 結果格納するチェック情報
     */
    private void processCheckInfo0(final AerialCameraData aerialCameraData0,
            final CheckInfo checkInfo0, final CheckInfo checkInfo1) {
        
        // No null check is needed here, because process02 returns before this call when the line
        // array is null.
        AerialCameraLine[] aerialCameraLine0
            = aerialCameraData0.getAerialCameraLine();
        // POINT取得
        consecutiveChecked = 0;
        // consecutiveChecked is reset just before this loop, so the polylines of every line share
        // one running sequence 1, 2, 3, … in checkInfo0 and do not restart per line.
        for (int ii = 0; ii < aerialCameraLine0.length; ii++) {
            processCheckInfo1(aerialCameraLine0[ii], checkInfo0);
        }
        
        // POLYGON範囲チェック デジタル航空カメラ(撮影範囲1)
        
        // 基準面高
        double dReferencePlaneHeight
            = txtQualityControlTable03Dialog.getReferencePlaneHeight();

        // Each line's footprint on the reference plane is turned into checkInfo1 entries labelled
        // "LINE=" plus the line number. Lines whose footprint is null add nothing.
        for (int ii = 0; ii < aerialCameraLine0.length; ii++) {
            PolygonOutside[] polygonOutside
                = aerialCameraLine0[ii].createPolygonOusideRef(
                        dReferencePlaneHeight, checkInfo0);
            
            if (polygonOutside != null) {
                // Debug trace of the line index and the number of footprint polygons; it has no
                // effect on the results.
                Chk.wrt("TXTQualityControlTable03Action::processCheckInfo00"
                        + " ii=" + ii
                        + " polygonOutside.length=" + polygonOutside.length);
                
                // The label passed here identifies which line a checkInfo1 entry belongs to.
                PolygonOutsideUtil.processToCheckInfo(polygonOutside,
                        "LINE=" + aerialCameraLine0[ii].getLineNumber(),
                        checkInfo1);
            }
        }
        
        // POLYGON範囲チェック デジタル航空カメラ(撮影範囲2) ALL
        {
            // The same check is repeated once for the footprint of all lines together, under the
            // label "MAT", after the per-line entries.
            PolygonOutside[] polygonOutside
                = aerialCameraData0.createPolygonOusideRef(
                        dReferencePlaneHeight, checkInfo0);
            
            if (polygonOutside != null) {
                Chk.wrt("TXTQualityControlTable03Action::processCheckInfo00 MAT");
                
                PolygonOutsideUtil.processToCheckInfo(polygonOutside,
                        "MAT", checkInfo1);
            }
        }
    }

    /**
     * POINT取得
     * @param aerialCameraLine0 空中写真標定要素 路線データ
     * @param checkInfo0 チェック情報
     */
    private void processCheckInfo1(final AerialCameraLine aerialCameraLine0,
                            final CheckInfo checkInfo0) {
        
        // Points with a null array are skipped. Within each point, every polyline yields its own
        // checkInfo0 entry.
        AerialCameraPoint[] aerialCameraPoint
            = aerialCameraLine0.getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return;
        }
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {

            Polyline3d[] polyline3d
                = aerialCameraPoint[ii].getPolyline3dRef();
            if (polyline3d != null) {

                for (int jj = 0; jj < polyline3d.length; jj++) {
                    
                    // A clone is stored in checkInfo0 rather than the point's own polyline
                    // instance, and the clone serves as both shapes of the entry.
                    Polyline3d polyline3dClone
                        = (Polyline3d) polyline3d[jj].clone();
                    // The clone's first point serves as the entry's label position.
                    Point3d point3dClone = polyline3dClone.getFirstPoint();
                    String title = "LINE=" + aerialCameraLine0.getLineNumber();
                    title += " ID=" + aerialCameraPoint[ii].getStringID();
                    // Pre-increment makes the first per-shot number 1, leaving 0 to the
                    // reference-plane entry.
                    consecutiveChecked++;
                    checkInfo0.addInfo(consecutiveChecked,
                            title,
                            polyline3dClone, point3dClone, polyline3dClone);
                }
                
            }
            
        }
    }


    
    /**
     * 処理.
     * @param aerialCameraData0 空中写真標定要素
     * @param checkInfo0 結果格納するチェック情報
     */
    private void processSaveShp0(final AerialCameraData aerialCameraData0,
            final CheckInfo checkInfo0) {
        
        // Per-line files and the line-summary file are written first. The whole-area file below is
        // written even when those steps return early.
        processSaveShp1(aerialCameraData0, checkInfo0);
        
        
        String shp = txtQualityControlTable03Dialog.getSaveShp2();
        // An empty or null path skips only the whole-area file; the outputs from processSaveShp1
        // are unaffected.
        if (shp == null || shp.length() <= 0) {
            return;
        }
        // 全体書き込み
        if (!StringUtil.isSameExtension(shp, "shp")) {
            // A path without a shp extension gets one appended, so "area" becomes "area.shp".
            shp = shp + ".shp";
        }
        File fileShp = new File(shp);
        

        // 基準面高
        double dReferencePlaneHeight
            = txtQualityControlTable03Dialog.getReferencePlaneHeight();

        // The footprint of all data combined is recomputed here. A null result means no whole-area
        // file is written.
        PolygonOutside[] polygonOutside
            = aerialCameraData0.createPolygonOusideRef(
                    dReferencePlaneHeight, checkInfo0);
        
        if (polygonOutside == null) {
            return;
        }
        
        // ShapeFileの設定
        String[] fieldNames = new String[1];
        // One numeric field, ID, is defined with length 1, enough for the single-digit value 1
        // written below.
        char[] fieldType = new char[1];
        int[] fieldLen = new int[1];
        int[] fieldDecimalCount = new int[1];
        int[] fieldOption0 = new int[1];
        int[] fieldOption1 = new int[1];
        int ii = 0;
        fieldNames[ii] = FIELD_NAME_ID;
        fieldType[ii] = 'N';
        fieldLen[ii] = 1;
        
        SHPData shpData0 = new SHPData(15,
                fileShp.getName(), fileShp.getAbsolutePath(),
                fieldNames, fieldType, fieldLen, fieldDecimalCount,
                fieldOption0, fieldOption1, landReport);
        
        // The data must be made editable before records are created and added.
        shpData0.setEditable();
        
        SHPRecord shpRecord0 = shpData0.createNewRecord();
        // The whole area becomes a single record whose ID is always 1.
        shpRecord0.setAttributeInt(FIELD_NAME_ID, 1);
        
        // All polygons of the combined footprint go into this one record.
        SHPRecordUtil.addPolygonOutside(shpRecord0, polygonOutside);
        
        shpData0.addRecord(shpRecord0);
        // At most one record exists here. A count of zero would skip both the shapefile and the
        // projection file.
        int recordAliveCount = shpData0.getRecordCountAlive();
        if (recordAliveCount > 0) {
            // ライセンスがなければ出力情報を改変する
            boolean bMoziretu = !hasLicense;
            
            // Without a license, bMoziretu tells the writer to alter the output. The projection
            // file is written only when the shapefile write reports success, and it uses the
            // dialog's coordinate system number.
            if (SHPWriteUtil.writeShpFile(shpData0,
                    fileShp, landReport,
                    "レコード数=" + recordAliveCount, bMoziretu)) {

                int coordSystemNumber
                    = txtQualityControlTable03Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData0.getFullName(),
                        coordSystemNumber, landReport);
            }
        }
    }

    /**
     * 処理.
     * @param aerialCameraData0 空中写真標定要素
     * @param checkInfo0 結果格納するチェック情報
     */
    private void processSaveShp1(final AerialCameraData aerialCameraData0,
            final CheckInfo checkInfo0) {
        
        AerialCameraLine[] aerialCameraLine0
            = aerialCameraData0.getAerialCameraLine();
        // With no lines, an error is logged and neither the per-line files nor the summary file is
        // written.
        if (aerialCameraLine0 == null) {
            
            ErrorLog.println("TXTQualityControlTable03Action::processSaveShp1"
                    + " aerialCameraLine0 is null");
            return;
        }
        
        // 路線毎のファイル出力
        String shpFolder = txtQualityControlTable03Dialog.getSaveShp0();
        // An empty folder setting skips the per-line files silently. A folder that does not exist
        // only gives a warning; it is not created.
        if (shpFolder != null && shpFolder.length() > 0) {
            File fileSaveFolder = new File(shpFolder);
            if (fileSaveFolder.exists()) {
                
                for (int ii = 0; ii < aerialCameraLine0.length; ii++) {
                    // Each line writes its own file into the folder through processSaveShp2.
                    processSaveShp2(aerialCameraLine0[ii], fileSaveFolder, checkInfo0);
                }
                
            } else {
                landReport.report(Reportable.WARNING,
                        "保存先のフォルダ "
                        + fileSaveFolder.getAbsolutePath()
                + " がありません");
            }
        }

        

        // The line-summary file is optional; an empty path returns after the per-line files.
        String shp = txtQualityControlTable03Dialog.getSaveShp1();
        if (shp == null || shp.length() <= 0) {
            return;
        }
        // 全体書き込み
        if (!StringUtil.isSameExtension(shp, "shp")) {
            // Same extension handling as the whole-area file: the shp extension is appended when
            // missing.
            shp = shp + ".shp";
        }
        File fileShp = new File(shp);
        
        // ShapeFileの設定
        String[] fieldNames = new String[1];
        char[] fieldType = new char[1];
        int[] fieldLen = new int[1];
        int[] fieldDecimalCount = new int[1];
        int[] fieldOption0 = new int[1];
        int[] fieldOption1 = new int[1];
        int ii = 0;
        // A single character field, LINE, of width 9; the line number is written into it through
        // setAttributeInt.
        fieldNames[ii] = FIELD_NAME_LINE;
        fieldType[ii] = 'C';
        fieldLen[ii] = 9;
        
        SHPData shpData0 = new SHPData(15,
                fileShp.getName(), fileShp.getAbsolutePath(),
                fieldNames, fieldType, fieldLen, fieldDecimalCount,
                fieldOption0, fieldOption1, landReport);
        
        shpData0.setEditable();
        
        // 基準面高
        double dReferencePlaneHeight
            = txtQualityControlTable03Dialog.getReferencePlaneHeight();
        
        // Each line with a non-null footprint on the reference plane becomes one record. Lines
        // returning null are skipped, so the record count can be lower than the number of lines.
        for (int jj = 0; jj < aerialCameraLine0.length; jj++) {

            AerialCameraLine aerialCameraLine1 = aerialCameraLine0[jj];
            
            
            PolygonOutside[] polygonOutside
                = aerialCameraLine1.createPolygonOusideRef(
                        dReferencePlaneHeight, checkInfo0);
            
            if (polygonOutside == null) {
                continue;
            }
            
            SHPRecord shpRecord0 = shpData0.createNewRecord();
            shpRecord0.setAttributeInt(FIELD_NAME_LINE,
                    aerialCameraLine1.getLineNumber());
            
            SHPRecordUtil.addPolygonOutside(shpRecord0, polygonOutside);
            
            shpData0.addRecord(shpRecord0);
        }
        
        // If every line was skipped, the count is zero and neither the summary shapefile nor its
        // projection file is written.
        int recordAliveCount = shpData0.getRecordCountAlive();
        if (recordAliveCount > 0) {
            // ライセンスがなければ出力情報を改変する
            boolean bMoziretu = !hasLicense;
            
            if (SHPWriteUtil.writeShpFile(shpData0,
                    fileShp, landReport,
                    "レコード数=" + recordAliveCount, bMoziretu)) {

                int coordSystemNumber
                    = txtQualityControlTable03Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData0.getFullName(),
                        coordSystemNumber, landReport);
            }
        }
        
    }

    /**
     * shpファイル整備.
     * @param aerialCameraLine0 空中写真標定要素 路線データ
     * @param folder 保存フォルダ
     * @param checkInfo0 結果格納するチェック情報
     */
    private void processSaveShp2(final AerialCameraLine aerialCameraLine0,
            final File folder, final CheckInfo checkInfo0) {

        AerialCameraPoint[] aerialCameraPoint
            = aerialCameraLine0.getAerialCameraPoint();
        // A line with no points, whether null or empty, produces no file.
        if (aerialCameraPoint == null || aerialCameraPoint.length == 0) {
            return;
        }
        // The file name comes from the line number formatted by Fmt.fmtZero with width 3, plus
        // ".shp", inside the chosen folder.
        String lineNo = Fmt.fmtZero(aerialCameraLine0.getLineNumber(), 3);
        
        File fileShp = new File(folder, lineNo + ".shp");
        
        
        // ShapeFileの設定
        String[] fieldNames = new String[8];
        // The six arrays are sized for eight fields. Adding a field means enlarging every array
        // and adding another ii step.
        char[] fieldType = new char[8];
        int[] fieldLen = new int[8];
        int[] fieldDecimalCount = new int[8];
        int[] fieldOption0 = new int[8];
        int[] fieldOption1 = new int[8];
        // ii advances once per field: LINE and ID are text of width 9, and the rest are numeric of
        // width 13. EAST and NORTH keep 3 decimals, HEIGHT keeps 4, and OMEGA, PHI and KAPPA keep
        // 5.
        int ii = 0;
        fieldNames[ii] = FIELD_NAME_LINE;
        fieldType[ii] = 'C';
        fieldLen[ii] = 9;
        ii++;
        fieldNames[ii] = FIELD_NAME_ID;
        fieldType[ii] = 'C';
        fieldLen[ii] = 9;
        ii++;
        fieldNames[ii] = FIELD_NAME_EAST;
        fieldType[ii] = 'N';
        fieldLen[ii] = 13;
        fieldDecimalCount[ii] = 3;
        ii++;
        fieldNames[ii] = FIELD_NAME_NORTH;
        fieldType[ii] = 'N';
        fieldLen[ii] = 13;
        fieldDecimalCount[ii] = 3;
        ii++;
        fieldNames[ii] = FIELD_NAME_HEIGHT;
        fieldType[ii] = 'N';
        fieldLen[ii] = 13;
        fieldDecimalCount[ii] = 4;
        ii++;
        fieldNames[ii] = FIELD_NAME_OMEGA;
        fieldType[ii] = 'N';
        fieldLen[ii] = 13;
        fieldDecimalCount[ii] = 5;
        ii++;
        fieldNames[ii] = FIELD_NAME_PHI;
        fieldType[ii] = 'N';
        fieldLen[ii] = 13;
        fieldDecimalCount[ii] = 5;
        ii++;
        fieldNames[ii] = FIELD_NAME_KAPPA;
        fieldType[ii] = 'N';
        fieldLen[ii] = 13;
        fieldDecimalCount[ii] = 5;
        
        // The field arrays, name and path are handed to SHPData together; fieldOption0 and
        // fieldOption1 stay all zeros.
        SHPData shpData0 = new SHPData(15,
                fileShp.getName(), fileShp.getAbsolutePath(),
                fieldNames, fieldType, fieldLen, fieldDecimalCount,
                fieldOption0, fieldOption1, landReport);
        
        shpData0.setEditable();
        
        // 基準面高
        txtQualityControlTable03Dialog.getReferencePlaneHeight();
        
        // One record per point, using the point's own footprint. Unlike the line and whole-data
        // variants, this call takes no reference height.
        for (int jj = 0; jj < aerialCameraPoint.length; jj++) {

            AerialCameraPoint aerialCameraPoint1 = aerialCameraPoint[jj];
            
            
            PolygonOutside[] polygonOutside
                = aerialCameraPoint1.createPolygonOusideRef(checkInfo0);
            
            if (polygonOutside == null) {
                continue;
            }
            
            // Each record carries the line number, the point ID, the camera coordinates and the
            // three angles, read through the getDegree accessors.
            SHPRecord shpRecord0 = shpData0.createNewRecord();
            shpRecord0.setAttributeInt(FIELD_NAME_LINE,
                    aerialCameraLine0.getLineNumber());
            shpRecord0.setAttributeString(FIELD_NAME_ID,
                    aerialCameraPoint1.getStringID());
            shpRecord0.setAttributeDouble(FIELD_NAME_EAST,
                    aerialCameraPoint1.getCoordX());
            shpRecord0.setAttributeDouble(FIELD_NAME_NORTH,
                    aerialCameraPoint1.getCoordY());
            shpRecord0.setAttributeDouble(FIELD_NAME_HEIGHT,
                    aerialCameraPoint1.getCoordZ());
            shpRecord0.setAttributeDouble(FIELD_NAME_OMEGA,
                    aerialCameraPoint1.getDegreeOmega());
            shpRecord0.setAttributeDouble(FIELD_NAME_PHI,
                    aerialCameraPoint1.getDegreePhi());
            shpRecord0.setAttributeDouble(FIELD_NAME_KAPPA,
                    aerialCameraPoint1.getDegreeKappa());

            // The point's footprint polygons become this record's geometry.
            SHPRecordUtil.addPolygonOutside(shpRecord0, polygonOutside);
            
            shpData0.addRecord(shpRecord0);
        }
        
        // A line whose points all returned null footprints writes no file.
        int recordAliveCount = shpData0.getRecordCountAlive();
        if (recordAliveCount > 0) {
            // ライセンスがなければ出力情報を改変する
            boolean bMoziretu = !hasLicense;
            
            if (SHPWriteUtil.writeShpFile(shpData0,
                    fileShp, landReport,
                    "レコード数=" + recordAliveCount, bMoziretu)) {

                int coordSystemNumber
                    = txtQualityControlTable03Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData0.getFullName(),
                        coordSystemNumber, landReport);
            }
        }
        
    }
    


    
    
    
    /**
     * 処理.
     * @param aerialCameraData0 空中写真標定要素
     * @param checkInfo0 結果格納するチェック情報
     */
    private void processSaveKmlPyramid0(final AerialCameraData aerialCameraData0,
            final CheckInfo checkInfo0) {
        
        // With no lines, an error is logged and no KML file is written.
        AerialCameraLine[] aerialCameraLine0
            = aerialCameraData0.getAerialCameraLine();
        if (aerialCameraLine0 == null) {
            
            ErrorLog.println("TXTQualityControlTable03Action"
                    + "::aerialCameraLine0 aerialCameraLine0 is null");
            return;
        }
        
        // ファイル書き込み
        String kml = txtQualityControlTable03Dialog.getSaveKmlPyramid1();
        // The KML output folder is optional: an empty setting skips it, and a folder that does not
        // exist gives a warning without being created.
        if (kml != null && kml.length() > 0) {
            File fileSaveFolder = new File(kml);
            if (fileSaveFolder.exists()) {
                
                for (int ii = 0; ii < aerialCameraLine0.length; ii++) {
                    // Each line writes its own KML file into the folder.
                    processSaveKmlPyramid1(aerialCameraLine0[ii], fileSaveFolder, checkInfo0);
                }
                
            } else {
                landReport.report(Reportable.WARNING,
                        "保存先のフォルダ "
                        + fileSaveFolder.getAbsolutePath()
                + " がありません");
            }
        }
    }

    /**
     * kml整備（ピラミッド）
     * @param aerialCameraLine0 空中写真標定要素 路線データ
     * @param folder 保存フォルダ
     * @param checkInfo0 結果格納するチェック情報
     */
    private void processSaveKmlPyramid1(final AerialCameraLine aerialCameraLine0,
            final File folder, final CheckInfo checkInfo0) {
        
        // A line without pyramid triangles is skipped, and no KML file is written for it.
        TriPoint[] triPoint = aerialCameraLine0.getTriPointPyramid();
        if (triPoint == null) {
            return;
        }
        
        // Each file holds a fresh Kml document with one folder containing one placemark.
        Kml kml = new Kml();
        Folder folder0 = kml.createAndSetFolder();

        // Both flags passed below come from this one constant, so they are always opposite to each
        // other.
        final boolean bTin = true;
        int coordSystemNumber
            = txtQualityControlTable03Dialog.getCoordSystemNumber();

        // The placemark is named by the line number as text. It is drawn in blue and cyan at 0.5
        // transparency, using the dialog's coordinate system number.
        KMLSaveUtil.addPlacemarkPolygonToFolder(
                aerialCameraLine0.getLineNumber() + "",
                triPoint,
                bTin, coordSystemNumber,
                !bTin,
                Color.BLUE, Color.CYAN, TRANSPARENCY,
                folder0);
        
        
        String lineNo = Fmt.fmtZero(aerialCameraLine0.getLineNumber(), 3);
        // The file name uses the same formatted line number as the per-line shapefile, with a .kml
        // extension.
        File fileKml = new File(folder, lineNo + ".kml");

        // If marshalling fails, only a stack trace is printed. The save is not reported, no
        // warning reaches landReport, and the remaining lines still get their files.
        try {
            kml.marshal(fileKml);
            landReport.reportSave(fileKml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
