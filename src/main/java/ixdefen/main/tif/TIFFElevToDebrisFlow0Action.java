/*
 * Turns an elevation TIFF of a debris-flow surface into a closed 3D-face model and saves it as
 * DXF. Either processDialog or processDialogForBatch first prepares the shared dialog field.
 * process00 then runs process01 to process04 in a chain. That chain sets up the base (a terrain
 * TIFF grid or a horizontal plane) and triangulates either one flow TIFF or every TIFF in a
 * folder. For each flow surface it drops vertical side walls from the outline down to the base and
 * adds a base copy of every flow triangle. Every option is read from the dialog, so the dialog
 * must exist before process00 runs.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFFElevToDebrisFlow0Action
 * <P>
 * TIFFElevToDebrisFlow0Actionです。
 *
 */
public class TIFFElevToDebrisFlow0Action extends WelraTroAction {

    /**
     * SERIALVERSIONUID
     *
     */
    private static final long serialVersionUID = 1L;

    /**
     * メニューの名前
     *
     */
    private static final String MENU_NAME = "TIFF(標高)から土石流3Dモデル";

    /**
     * FLOWレイヤー
     *
     */
    private static final String LAYER_NAME_FLOW = "FLOW";

    /**
     * SIDEレイヤー
     *
     */
    private static final String LAYER_NAME_SIDE = "SIDE";

    /**
     * BASEレイヤー
     *
     */
    private static final String LAYER_NAME_BASE = "BASE";

    /**
     * 拡大率 x2.1 PitchXの、PitchXより何倍離れたところまで探すか
     *
     */
    private static final double MAGMIFICATION_2 = 2.1D;

    /**
     * TIFFElevToDebrisFlow0Dialog
     *
     */
    private TIFFElevToDebrisFlow0Dialog tiffElevToDebrisFlow0Dialog;

    /**
     * コンストラクタです。
     * @param onDialog boolean
     * @param appMediator AppMediator
     */
    public TIFFElevToDebrisFlow0Action(boolean onDialog, AppMediator appMediator) {
        // Only the menu name is registered here; the dialog is created later, on the first call to
        // processDialog or processDialogForBatch.
        super(MENU_NAME, onDialog, appMediator);
    }

    /**
     * processCheckLicense
     * <P>
     * ライセンスを確認ます。
     */
    private void processCheckLicense() {
        // This method only ever sets hasLicense to true and never clears it, so a check that
        // failed earlier can pass on a later run.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアルグのイベントを処理します。
     * @return Dialog::OKBUTTONのときtrue
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog() {

        // Without a license the user must accept the altered output before anything else happens;
        // declining returns false before the dialog is built or shown. The same hasLicense later
        // decides the mark flag passed to writeToFile.
        processCheckLicense();
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(
                MENU_NAME,
                "ライセンスが設定されていないので、一部のデータを改変します" )) {
                return false;
            }
        }

        String frameName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centered only once; later calls reuse the same instance
        // and only run initialize again.
        if (tiffElevToDebrisFlow0Dialog == null) {
            tiffElevToDebrisFlow0Dialog = new TIFFElevToDebrisFlow0Dialog(MENU_NAME, frameName, null, appMediator);
            tiffElevToDebrisFlow0Dialog.initialize();
            tiffElevToDebrisFlow0Dialog.pack();
            tiffElevToDebrisFlow0Dialog.setLocationToCenter(landFrame);
        } else {
            tiffElevToDebrisFlow0Dialog.initialize();
        }
        tiffElevToDebrisFlow0Dialog.setVisible(true);

        // The run continues only when the dialog reports OK; any other way of closing it returns
        // false and nothing is processed.
        if (!tiffElevToDebrisFlow0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * バッチ処理に関するダイアルグを表示します。
     * @param batchFile File コマンドファイル
     * @param reportable Reportable
     */
    public void processDialogForBatch(
        File batchFile,
        Reportable reportable ) {

        // Unlike processDialog, the batch path neither asks about the license nor shows the
        // dialog; a missing license only produces the warning in process01 and the mark at save
        // time.
        processCheckLicense();
        String frameName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (tiffElevToDebrisFlow0Dialog == null) {
            tiffElevToDebrisFlow0Dialog =
                new TIFFElevToDebrisFlow0Dialog(MENU_NAME, frameName, batchFile, appMediator);
            tiffElevToDebrisFlow0Dialog.initialize();
            tiffElevToDebrisFlow0Dialog.pack();
            tiffElevToDebrisFlow0Dialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog gets the batch command file through updateIni before initialize,
            // while a new dialog receives it in its constructor.
            tiffElevToDebrisFlow0Dialog.updateIni(true, batchFile);
            tiffElevToDebrisFlow0Dialog.initialize();
        }
    }

    /**
     * 処理です（番号付きです）。
     * @param lineLand1File01 CheckInfo
     * @param lineTin1File01 CheckInfo
     * @param coordRect132 Rect3d
     * @return boolean
     * @see ixdefen.main.WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)
     */
    @Override
    public boolean process00(
        CheckInfo lineLand1File01,
        CheckInfo lineTin1File01,
        Rect3d coordRect132) {

        // The outcome of the chain is not checked; true is returned even when a later step stopped
        // early with a warning.
        process01(lineLand1File01, lineTin1File01, coordRect132);
        return true;
    }

    /**
     * 処理です（番号付きです）。
     * @param lineLand1File01 CheckInfo
     * @param lineTin1File01 CheckInfo
     * @param coordRect132 Rect3d
     */
    public void process01(
        CheckInfo lineLand1File01,
        CheckInfo lineTin1File01,
        Rect3d coordRect132) {

        // Processing still goes on without a license; the only later effect in this code is the
        // mark flag passed when the DXF is written.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
        }

        process02(lineLand1File01, lineTin1File01, coordRect132);
    }

    /**
     * 処理です。
     * @param lineLand1File01 CheckInfo
     * @param lineTin1File01 CheckInfo
     * @param coordRect132 Rect3d
     */
    public void process02(
        CheckInfo lineLand1File01,
        CheckInfo lineTin1File01,
        Rect3d coordRect132) {

        //地形がTIFF(標高)入力
        boolean isBaseTiffElev = tiffElevToDebrisFlow0Dialog.isBaseTiffElev();
        //レポート
        landReport.report(
            Reportable.REPORT,
            "地形のTIFF(標高) = " + isBaseTiffElev );

        //地形が水平な面
        boolean isBaseHorizontalPlance = tiffElevToDebrisFlow0Dialog.isBaseHorizontalPlance();
        //レポート
        landReport.report(
            Reportable.REPORT,
            "水平な面 = " + isBaseHorizontalPlance );

        // The plane elevation is only reported here; processCreateSide2 and processCreateBase read
        // it from the dialog again each time they need it.
        if (isBaseHorizontalPlance) {
            double elevationOfHorizontalPlance = tiffElevToDebrisFlow0Dialog.getElevationOfHorizontalPlane();  //水平な面の標高値
            //レポート
            landReport.report(
                Reportable.REPORT,
                "水平な面の標高値 = " + elevationOfHorizontalPlance );
                //例：水平な面の標高値 = 0.0
        }

        //入力ファイル
        RectGridXY rectGridXyBase = null;

        //地形
        if (isBaseTiffElev) {

            // Each path check below reports a warning and returns before any flow file is read, so
            // a bad terrain path produces no output at all.
            String inputFileTifBase = tiffElevToDebrisFlow0Dialog.getOpenTifBase();   //地形の入力ファイル
            if (inputFileTifBase == null || inputFileTifBase.length() == 0) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    "地形の入力ファイルが指定されていません" );
                return;
            }
            File f0 = new File(inputFileTifBase);
            if (!f0.exists()) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    inputFileTifBase + " ファイルがありません" );
                return;
            }
            if (!f0.isFile()) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    inputFileTifBase + " ファイルではありません" );
                return;
            }
            //レポート
            landReport.report(
                Reportable.REPORT,
                "地形の入力ファイル " + f0.getAbsolutePath() );

            //input : f0
            //output : rectGridXyBase
            rectGridXyBase = TIFElevReadUtil.createRectGridXy(f0, lineLand1File01, landReport, false);
            // A null grid ends the run here with no further message from this method;
            // TIFElevReadUtil is given landReport for its own reporting.
            if (rectGridXyBase == null) {
                return;
            }

        } else {
            // For a horizontal plane rectGridXyBase stays null and is passed on as null, and later
            // steps touch it only when isBaseTiffElev is true. If both base options are true, the
            // TIFF branch is taken here and in the later steps as well.
            if (isBaseHorizontalPlance) {
                //必要なし
            } else {
                //!!!
                ErrorLog.println("TIFFElevToDebrisFlow0Action::process02 unknown base");
                // With neither base option selected, only the error log records the problem; the
                // user gets no report message.
                return;
            }
        }

        //ファイルかフォルダかのどちらか
        process03(rectGridXyBase, lineLand1File01, lineTin1File01, coordRect132);
    }

    /**
     * ファイルかフォルダかのどちらか
     * @param rectGridXyBase RectGridXY
     * @param lineLand1File01 CheckInfo
     * @param lineTin1File01 CheckInfo
     * @param coordRect132 Rect3d
     */
    public void process03(
        RectGridXY rectGridXyBase,
        CheckInfo lineLand1File01,
        CheckInfo lineTin1File01,
        Rect3d coordRect132) {

        //ファイルかフォルダかのどちらか　（true:リードファイル指定, false:ファイルフォルダ）
        boolean isFileOrFolderFile = tiffElevToDebrisFlow0Dialog.isFileOrFolderFile();

        // false selects folder mode, in which every TIFF in the folder is processed in turn and
        // the save setting is read as a folder, not a file.
        if (!isFileOrFolderFile) {

            String inputFolderFlow = tiffElevToDebrisFlow0Dialog.getOpenTifFlow();  //入力フォルダ
            if (inputFolderFlow == null || inputFolderFlow.length() == 0) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    "入力フォルダが指定されていません" );
                return;
            }
            File f0 = new File(inputFolderFlow);
            if (!f0.exists()) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    inputFolderFlow + " フォルダがありません" );
                return;
            }
            if (!f0.isDirectory()) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    inputFolderFlow + " フォルダではありません" );
                return;
            }

            //フォルダ中の*.tifファイル一覧
            File[] input0TifFiles = TIFFileUtil.listupTifFiles(f0, landReport);
            // A null list stops the run before the folder is even reported.
            if (input0TifFiles == null) {
                return;
            }
            //レポート
            landReport.report(
                Reportable.REPORT,
                "入力フォルダ " + f0.getAbsolutePath() );

            File fSaveFolder = null;  //保存フォルダ
            //保存フォルダ
            String saveDxf3DFace = tiffElevToDebrisFlow0Dialog.getSaveDxf3DFace();  //DXF保存ファイル
            // An empty save setting is accepted here; it leaves fSaveFolder null, so process04
            // later warns and skips each file one by one instead of stopping once.
            if (saveDxf3DFace != null && saveDxf3DFace.length() > 0) {
                fSaveFolder = new File(saveDxf3DFace);  //注意！保存画面は、保存フォルダ
                // Only existence is tested; unlike the input folder, the save path is not checked
                // to be a directory.
                if (!fSaveFolder.exists()) {
                    landReport.report(
                        Reportable.WARNING,
                        fSaveFolder.getAbsolutePath() + " フォルダがありません" );
                    return;
                }
            }

            // Files are handled independently, since process04 returns nothing; a failure for one
            // file does not stop the loop.
            for (int ii = 0; ii < input0TifFiles.length; ii++) {

                File fSave = null;  //保存ファイル
                //保存ファイル
                if (fSaveFolder != null) {
                    // The output name is the body name from StringUtil.getBodyName plus .dxf,
                    // placed inside the save folder.
                    String name = StringUtil.getBodyName(input0TifFiles[ii].getName());
                    fSave = new File(fSaveFolder, name + ".dxf");
                }

                process04(input0TifFiles[ii], rectGridXyBase, fSave, lineLand1File01, lineTin1File01, coordRect132);
            }

            return;
        }

        //リードファイル
        {
            // In file mode the same dialog value holds one flow TIFF instead of a folder.
            String inputFlow = tiffElevToDebrisFlow0Dialog.getOpenTifFlow();  //入力ファイル
            if (inputFlow == null || inputFlow.length() == 0) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    "入力ファイルが指定されていません" );
                return;
            }
            File f0 = new File(inputFlow);
            if (!f0.exists()) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    inputFlow + " ファイルがありません" );
                return;
            }
            if (!f0.isFile()) {
                //エラーメッセージ
                landReport.report(
                    Reportable.WARNING,
                    inputFlow + " ファイルではありません" );
                return;
            }
            //レポート
            landReport.report(
                Reportable.REPORT,
                "入力ファイル " + f0.getAbsolutePath() );

            File fSave = null;  //保存ファイル
            //保存ファイル
            String saveDxf3DFace = tiffElevToDebrisFlow0Dialog.getSaveDxf3DFace();  //DXF保存ファイル
            if (saveDxf3DFace != null && saveDxf3DFace.length() > 0) {
                // The extension is added only when it is not already dxf: out becomes out.dxf,
                // while out.txt becomes out.txt.dxf.
                if (!StringUtil.isSameExtension(saveDxf3DFace, "dxf")) {
                    saveDxf3DFace = saveDxf3DFace + ".dxf";
                }
                fSave = new File(saveDxf3DFace);
            }

            // Unlike folder mode, exactly one flow file is processed here with one save file.
            process04(f0, rectGridXyBase, fSave, lineLand1File01, lineTin1File01, coordRect132);
            return;
        }
    }

    /**
     *
     * @param f0 File ファイル
     * @param rectGridXyBase RectGridXY 地形
     * @param fSave File 保存ファイル
     * @param lineLand1File01 CheckInfo
     * @param lineTin1File01 CheckInfo
     * @param coordRect132 Rect3d
     */
    public void process04(
        File f0,
        RectGridXY rectGridXyBase,
        File fSave,
        CheckInfo lineLand1File01,
        CheckInfo lineTin1File01,
        Rect3d coordRect132) {

        // A missing save target is caught before the TIFF is read, so no grid or triangles are
        // computed for that file.
        if (fSave == null) {
            //エラーメッセージ
            landReport.report(
                Reportable.WARNING,
                "保存ファイルが指定されていません" );
            return;
        }

        //リード
        measureString1 = "リード " + f0.getAbsolutePath();

        // The flow surface is read with the same utility used for the terrain base.
        RectGridXY rectGridXyFlow = TIFElevReadUtil.createRectGridXy(f0, lineLand1File01, landReport, false);
        if (rectGridXyFlow == null) {
            //!!!
            ErrorLog.println("TIFFElevToDebrisFlow0Action::process04 null rectGridXyFlow");
            return;
        }
        // The grid is turned into TriPoint triangles, which make up the flow surface and the
        // source for both the side walls and the base.
        TriPoint[] triPointFlow = rectGridXyFlow.createTriPoint();
        if (triPointFlow == null) {
            //!!!
            ErrorLog.println("TIFFElevToDebrisFlow0Action::process04 triPointFlow is null");
            return;
        } else {
            //面積チェックをする
            for (int ii = 0; ii < triPointFlow.length; ii++) {
                // Non-positive 2D or 3D areas are only written to the check log; such triangles
                // stay in the array and are saved like any other.
                double area2D = triPointFlow[ii].getArea2D();
                if (area2D <= 0) {
                    //レポート
                    Chk.wrt("TIFFElevToDebrisFlow0Action::process04 area2D=" + area2D);
                }
                double area3D = triPointFlow[ii].getArea3D();
                if (area3D <= 0) {
                    //レポート
                    Chk.wrt("TIFFElevToDebrisFlow0Action::process04 area3D=" + area3D);
                }
            }
        }

        //横
        TriPoint[] triPointSide = processCreateSide0(triPointFlow, rectGridXyBase);

        //地形
        TriPoint[] triPointBase = processCreateBase(triPointFlow, rectGridXyBase);

        // Side or base may be null after a failure; processSaveDxf3DFace skips null arrays, so the
        // flow surface is still saved, alone or with whichever part succeeded.
        processSaveDxf3DFace(fSave, triPointFlow, triPointSide, triPointBase);
    }

    /**
     * 横を作成します。
     * <BR>
     * TIFFElevToDebrisFlow0Action
     * <BR>
     * @param triPointsFlow TriPoint[]
     * @param rectGridXyBase RectGridXY
     * @return TriPoint[]
     */
    private TriPoint[] processCreateSide0(
        TriPoint[] triPointsFlow,
        RectGridXY rectGridXyBase) {

        //矩形
        Rect3d rect3d = new Rect3d();
        // The bounding box of all flow vertices gives the 2D extent passed to NetWork.
        rect3d.expand(triPointsFlow);
        Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

        //three2Network0の容量
        int capacity = 2 * triPointsFlow.length;

        //NetWork::createNetWork
        NetWork three2Network0 = new NetWork(rect2d, capacity);
        // Each flow triangle is added by its three apexes; the capacity given above is twice the
        // triangle count, so 5,000 triangles give 10,000.
        for (int ii = 0; ii < triPointsFlow.length; ii++) {
            TriPoint tri0 = triPointsFlow[ii];
            three2Network0.addTriangle(
                tri0.apex0.x, tri0.apex0.y, tri0.apex0.z,
                tri0.apex1.x, tri0.apex1.y, tri0.apex1.z,
                tri0.apex2.x, tri0.apex2.y, tri0.apex2.z);
        }

        //外周線
        Polyline3d[] polyline3d0 = three2Network0.createOutlinePolyline3d();

        // Without an outline no side can be built; null is returned and the base and flow are
        // still saved.
        if (polyline3d0 == null) {
            //!!!
            ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide0 null polyline3d0");
            return null;
        }
        //レポート
        Chk.wrt("TIFFElevToDebrisFlow0Action::processCreateSide0 polyline3d0.length = " + polyline3d0.length);

        //ポリゴンチェック
        PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d0);
        // A null polygon result also returns null, so the side layer is left out of the DXF.
        if (polygonOutside == null) {
            //!!!
            ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide0 null polygonOutside");
            return null;
        }
        //レポート
        Chk.wrt("TIFFElevToDebrisFlow0Action::processCreateSide0 polygonOutside.length = " + polygonOutside.length);

        //三角の配列
        ArrayList arrayListTriPoint = new ArrayList(1000 * 1000);  //capacity 1,000,000
        // Every outline polyline of every polygon gets its own wall strip; one failing segment
        // anywhere aborts the whole side and returns null.
        for (int ii = 0; ii < polygonOutside.length; ii++) {
            //外周線
            Polyline3d[] polyline3dAll1 = polygonOutside[ii].getPolyline3dAll();
            for (int jj = 0; jj < polyline3dAll1.length; jj++) {
                // The reversal below acts on the clone, not on the polyline object held by
                // polygonOutside.
                Polyline3d polyline0 = (Polyline3d)polyline3dAll1[jj].clone();  //clone

                // Reversing flips the walk direction of the outline; processCreateSide2 takes this
                // into account when it pairs base elevations with top points.
                polyline0.reverse();

                //Side2
                boolean status00 = processCreateSide1(polyline0, rectGridXyBase, arrayListTriPoint);
                if (!status00) {
                    return null;
                }
            }
        }
        //レポート
        Chk.wrt("TIFFElevToDebrisFlow0Action::processCreateSide0 arrayListTriPoint.size = " + arrayListTriPoint.size());

        return TriPointUtil.systemArraycopy(arrayListTriPoint);
    }

    /**
     * 配列へTriPointを追加します。
     * <BR>
     * 本クラス
     * <BR>
     * @param polyline0 Polyline3d
     * @param rectGridXyBase RectGridXY
     * @param arrayListTriPoint ArrayList
     * @return boolean
     */
    private boolean processCreateSide1(
        Polyline3d polyline0,
        RectGridXY rectGridXyBase,
        ArrayList arrayListTriPoint) {

        //注意！polyline0は逆方向

        //ポリライン
        int loopMax = polyline0.size();  //ポイント数
        // The three coordinate arrays are read once and indexed in parallel; loopMax is taken from
        // size, not from the array lengths.
        double[] xp = polyline0.getX();  //x座標の配列
        double[] yp = polyline0.getY();  //y座標の配列
        double[] zp = polyline0.getZ();  //z座標の配列

        // ii trails jj by one, so each pass builds one segment between consecutive points: n
        // points give n-1 segments, and fewer than two points give none and return true. No
        // segment from the last point back to the first is added here.
        int ii = 0;
        for (int jj = ii + 1; jj < loopMax; jj++) {
            //ポイント
            double x0 = xp[ii];
            double y0 = yp[ii];
            double z0 = zp[ii];
            double x1 = xp[jj];
            double y1 = yp[jj];
            double z1 = zp[jj];

            //Side3
            boolean status0 = processCreateSide2(x0, y0, z0, x1, y1, z1, rectGridXyBase, arrayListTriPoint);
            // One failed segment stops the polyline and propagates false up to processCreateSide0.
            if (!status0) {
                return false;
            }
            ii = ii + 1;

        }

        return true;
    }

    /**
     * 配列へTriPointを追加します。
     * <BR>
     * 本クラス
     * <BR>
     * @param x0 double ポイント
     * @param y0 double
     * @param z0 double
     * @param x1 double
     * @param y1 double
     * @param z1 double
     * @param rectGridXyBase RectGridXY 地形
     * @param arrayListTriPoint ArrayList 配列
     * @return boolean
     */
    private boolean processCreateSide2(
        double x0,
        double y0,
        double z0,
        double x1,
        double y1,
        double z1,
        RectGridXY rectGridXyBase,
        ArrayList arrayListTriPoint) {

        //注意！逆方向！z0とz1の順番

        double z0base = 0;
        // Both zero defaults are overwritten in every branch that reaches createVerticalTriPoint.
        double z1base = 0;

        //地形
        if (tiffElevToDebrisFlow0Dialog.isBaseTiffElev()) {
            // z starts at 0 and is meant to be filled in by getAltitude from the terrain grid.
            Point3d point3d = new Point3d(x0, y0, 0);
            Point3d point3d1 = new Point3d(x1, y1, 0);

            //point3dに標高値を付ける
            boolean status0 = rectGridXyBase.getAltitude(point3d);
            boolean status1 = rectGridXyBase.getAltitude(point3d1);
            if (!status0 || !status1) {
                // The search radius is 2.1 times the grid pitch in X; with a pitch of 0.5 the
                // fallback looks within 1.05 of the point. A retIndex of -1 marks a failed search.
                double searchPitchX0 = rectGridXyBase.getPitchX() * MAGMIFICATION_2;
                int retIndex = -1;
                if (!status0) {
                    retIndex = rectGridXyBase.getAltitudeNear(point3d, searchPitchX0, null);
                    if (retIndex != -1) {
                        status0 = true;
                    }
                }
                if (!status1) {
                    retIndex = rectGridXyBase.getAltitudeNear(point3d1, searchPitchX0, null);
                    if (retIndex != -1) {
                        status1 = true;
                    }
                }
            }

            // If either endpoint still has no terrain elevation, the segment and with it the whole
            // side are given up.
            if (!status0 || !status1) {
                ///!!!
                ErrorLog.println(
                    "TIFFElevToDebrisFlow0Action::processCreateSide2"
                    + " status0=" + status0 + " status1=" + status1);
                return false;
            }

            // The base elevation found at (x1, y1) goes into z0base and the one found at (x0, y0)
            // into z1base, so the base values are paired crosswise with the top points z0 and z1
            // when passed below.
            z0base = point3d1.z;
            z1base = point3d.z;
        } else {
            if (tiffElevToDebrisFlow0Dialog.isBaseHorizontalPlance()) {
                double elevationOfHorizontalPlance = tiffElevToDebrisFlow0Dialog.getElevationOfHorizontalPlane();  //水平な面の標高値
                // A horizontal base puts the same elevation under both endpoints, so each wall's
                // bottom edge is level.
                z0base = elevationOfHorizontalPlance;
                z1base = elevationOfHorizontalPlance;
            } else {
                //!!!
                ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateSide2 unknown base");
                return false;
            }
        }

        TriPoint[] exTriPoints = TriPointUtil.createVerticalTriPoint(
            x0, y0, z0, x1, y1, z1, z0base, z1base);  //注意！z0baseはpoint3d1の標高
        // A null result counts as success with nothing added, so a segment that yields no wall
        // does not abort the outline.
        if (exTriPoints == null) {
            return true;  //!!!注意！
        }
        // All wall triangles for this segment are appended to the shared list in order.
        for (int ii = 0; ii < exTriPoints.length; ii++) {
            arrayListTriPoint.add(exTriPoints[ii]);
        }

        return true;
    }

    /**
     * 地形
     * @param triPoints TriPoint[]
     * @param rectGridXyBase RectGridXY
     * @return TriPoint[]
     */
    private TriPoint[] processCreateBase(
        TriPoint[] triPoints,
        RectGridXY rectGridXyBase) {

        //三角の数
        int loopMax = triPoints.length;

        //地形
        TriPoint[] triPointBase = new TriPoint[loopMax];
        // triPointBase gets one entry per flow triangle, in the same order as the flow array.
        for (int ii = 0; ii < loopMax; ii++) {

            Point3d[] point3d = new Point3d[3];
            // z is set on these clones, not on the flow triangle's own apex objects, which are
            // still written out as the flow surface.
            point3d[0] = (Point3d)triPoints[ii].apex0.clone();
            point3d[1] = (Point3d)triPoints[ii].apex1.clone();
            point3d[2] = (Point3d)triPoints[ii].apex2.clone();

            for (int jj = 0; jj < 3; jj++) {
                //地形
                if (tiffElevToDebrisFlow0Dialog.isBaseTiffElev()) {
                    //tiffElevBase
                    boolean status0 = rectGridXyBase.getAltitude(point3d[jj]);
                    // When the exact lookup fails, the same 2.1-times-pitch search used for side
                    // walls is tried.
                    if (!status0) {
                        double searchPitchX0 = rectGridXyBase.getPitchX() * MAGMIFICATION_2;
                        int retIndex = rectGridXyBase.getAltitudeNear(point3d[jj], searchPitchX0, null);
                        if (retIndex != -1) {
                            status0 = true;
                        }
                        if (!status0) {
                            ///!!!
                            ErrorLog.println(
                                "TIFFElevToDebrisFlow0Action::processCreateBase"
                                + " fail ii=" + ii + " jj=" + jj);
                            // A single vertex without terrain elevation makes the whole base null,
                            // and processSaveDxf3DFace then leaves the base out.
                            return null;
                        }
                    }
                } else {
                    if (tiffElevToDebrisFlow0Dialog.isBaseHorizontalPlance()) {
                        double elevationOfHorizontalPlance = tiffElevToDebrisFlow0Dialog.getElevationOfHorizontalPlane();  //水平な面の標高値
                        // x and y are kept, and only z drops to the plane elevation, so the base
                        // is the flow outline projected flat.
                        point3d[jj].z = elevationOfHorizontalPlance;
                    } else {
                        //!!!
                        ErrorLog.println("TIFFElevToDebrisFlow0Action::processCreateBase unknown base");
                        return null;
                    }
                }
            }  //jj

            //地形は逆向き
            triPointBase[ii] = new TriPoint(point3d[2], point3d[1], point3d[0]);
        }

        // Each base triangle was built from apexes 2, 1, 0, which reverses its winding relative to
        // the flow triangle it comes from.
        return triPointBase;
    }

    /**
     * saveDxf3DFace
     *
     * @param fSave File
     * @param triPointFlow TriPoint[]
     * @param triPointSide TriPoint[]
     * @param triPointBase TriPoint[]
     */
    private void processSaveDxf3DFace(
        File fSave,
        TriPoint[] triPointFlow,
        TriPoint[] triPointSide,
        TriPoint[] triPointBase) {

        //3D面の数
        int count3d = 0;

        //Layer0 or 土石流
        boolean isLayerTypeZero = tiffElevToDebrisFlow0Dialog.isLayerTypeZero();
        // The two layer options are independent: with both on, every face is written twice and
        // counted twice, so 200 flow, 40 side and 200 base faces give a count3d of 880.
        boolean isLayerTypeThree = tiffElevToDebrisFlow0Dialog.isLayerTypeThree();

        //DXF Data
        DXFData dxfData = new DXFData(null, fSave.getName(), fSave.getAbsolutePath());

        //Layer0
        if (isLayerTypeZero) {
            // Null side or base arrays are skipped here and in the layered block, so their faces
            // are neither written nor counted.
            if (triPointFlow != null) {
                dxfData.add3DFace(triPointFlow, "0");
                count3d = count3d + triPointFlow.length;  //3D面の数
            }
            if (triPointSide != null) {
                dxfData.add3DFace(triPointSide, "0");
                count3d = count3d + triPointSide.length;  //3D面の数
            }
            if (triPointBase != null) {
                dxfData.add3DFace(triPointBase, "0");
                count3d = count3d + triPointBase.length;  //3D面の数
            }
        }

        //土石流Layer
        if (isLayerTypeThree) {
            // The three named layers are declared only in layered mode, each with the color number
            // shown and 0 as the last argument.
            dxfData.addLayer(LAYER_NAME_FLOW, /*color*/2, 0);
            dxfData.addLayer(LAYER_NAME_SIDE, /*color*/6, 0);
            dxfData.addLayer(LAYER_NAME_BASE, /*color*/4, 0);

            if (triPointFlow != null) {
                dxfData.add3DFace(triPointFlow, LAYER_NAME_FLOW);
                count3d = count3d + triPointFlow.length;  //3D面の数
            }
            if (triPointSide != null) {
                dxfData.add3DFace(triPointSide, LAYER_NAME_SIDE);
                count3d = count3d + triPointSide.length;  //3D面の数
            }
            if (triPointBase != null) {
                dxfData.add3DFace(triPointBase, LAYER_NAME_BASE);
                count3d = count3d + triPointBase.length;  //3D面の数
            }
        }

        // updateDataRect runs after all faces have been added and before writing, so it covers
        // every face.
        dxfData.updateDataRect();
        // mark is true exactly when hasLicense is false, and it is passed to writeToFile. The save
        // report is made only when writeToFile returns true, with the face count comma-formatted,
        // for example 12345 shown as 12,345.
        ArrayList[][] written = null;  //作成レイヤーの場合のみ作成ZdData

        //マークを付けるか false:ライセンス有り
        boolean mark = !hasLicense;
        //保存
        if (dxfData.writeToFile(fSave.getAbsolutePath(), written, mark, landReport)) {

            //保存したレポート
            landReport.reportSave(fSave,
                "3DFaceの数=" + /*カンマ編集*/Fmt.insertComma(count3d));
        }
    }
}
