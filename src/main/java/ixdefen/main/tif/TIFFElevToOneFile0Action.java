/*
 * Merges every TIFF elevation file in a chosen folder into one grid, optionally clips it to a
 * rectangle entered in the dialog, and writes the remaining grid points as a single TIFF.
 * processDialog (interactive) or processDialogForBatch (settings from an ini file) must create the
 * shared dialog first, because process00 and each later step read their settings from that dialog.
 * Control then runs process00 → process01 → process02 → process03 → processSaveTif, and any step
 * may stop early after a warning. Results and warnings go to landReport and to the two CheckInfo
 * collections as boxes with base points.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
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
 * TIFFElevToOneFile0Action
 * TIFF(標高)を切り出して1ファイルへの出力
 *
 */
public class TIFFElevToOneFile0Action extends WelraTroAction{

    private static final long serialVersionUID = 1L;

    private final static String MENU_NAME = "TIFF(標高)を1ファイルへ";

    //ダイアログ
    private TIFFElevToOneFile0Dialog tiffElevToOneFile0Dialog;

    /**
     * コンストラクタ
     */
    public TIFFElevToOneFile0Action(boolean hasLicense, AppMediator appMediator){
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * ライセンスチェック
     */
    private void processCheckLicense(){
        // This only ever raises hasLicense to true and never clears a value that was already set.
        if(AppOpt.isLicenseOK()){
            hasLicense = true;
        }
    }

    @Override
    public boolean processDialog(){
        //ライセンスチェック
        processCheckLicense();
        // Processing still continues without a license; the user only gets a warning.
        if(!hasLicense) {
            appMediator.showWarningDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部の情報を改変します");
        }
        //計測初期化
        super.measureInitialize();
        String parentPath = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        //ダイアログ生成、既にある場合には初期化のみ
        if(tiffElevToOneFile0Dialog == null) {
            tiffElevToOneFile0Dialog = new TIFFElevToOneFile0Dialog(MENU_NAME,
                    parentPath, null, appMediator);
            tiffElevToOneFile0Dialog.initialize();
            tiffElevToOneFile0Dialog.pack();
            tiffElevToOneFile0Dialog.setLocationToCenter(landFrame);
        } else {
            tiffElevToOneFile0Dialog.initialize();
        }
        tiffElevToOneFile0Dialog.setVisible(true);
        // Returns false when the dialog was closed without confirmation.
        if(!tiffElevToOneFile0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * Batch variant: the dialog is never shown, the measurement is not reset, and the settings
     * come from iniFile instead of user input.
     */
    public void processDialogForBatch(File iniFile, Reportable landReport){
        //ライセンスチェック
        processCheckLicense();
        //計測初期化は行わない
        String parentPath = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        //ダイアログ生成、既にある場合には設定ファイルを読み直して初期化
        if(tiffElevToOneFile0Dialog == null) {
            tiffElevToOneFile0Dialog = new TIFFElevToOneFile0Dialog(MENU_NAME,
                    parentPath, iniFile, appMediator);
            tiffElevToOneFile0Dialog.initialize();
            tiffElevToOneFile0Dialog.pack();
            tiffElevToOneFile0Dialog.setLocationToCenter(landFrame);
        } else {
            // An existing dialog was built with some earlier ini file, so it rereads iniFile
            // before initialize; otherwise the old settings would remain.
            tiffElevToOneFile0Dialog.updateIni(true, iniFile);
            tiffElevToOneFile0Dialog.initialize();
        }
    }

    /**
     * 処理のエントリーポイント
     */
    @Override
    public boolean process00(CheckInfo checkInfoError, CheckInfo checkInfoWorning,
            Rect3d rect3dDataExtents){
        // Unlike processDialog, this reports the missing license to the report log.
        if(!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        //TIFF(標高)の読み込み
        process01(checkInfoError, checkInfoWorning, rect3dDataExtents);

        // Always returns true, even when a later step stopped early; failures are visible only as
        // report entries.
        return true;
    }

    /**
     * TIFF(標高)の読み込み
     */
    public void process01(CheckInfo checkInfoError, CheckInfo checkInfoWorning, Rect3d rect3dDataExtents){
        //フォルダの読み込み
        process02(checkInfoError, checkInfoWorning, rect3dDataExtents);
    }

    /**
     * フォルダの読み込み、tiffファイルの絶対パスを得る
     */
    public void process02(CheckInfo checkInfoError, CheckInfo checkInfoWorning, Rect3d rect3dDataExtents){
        TIFFElevToOneFile0Dialog dialog = tiffElevToOneFile0Dialog;

        String folderPath = dialog.getOpenTif();
        // A null path and an empty path are handled the same way: a warning and no further
        // processing.
        if(folderPath == null || folderPath.length() == 0){
            landReport.report(Reportable.WARNING, "TIFF(標高)ファイルのフォルダが指定されていません");
            return;
        }
        File folder = new File(folderPath);
        if(!folder.exists()) {
            landReport.report(Reportable.WARNING, folderPath + " フォルダがありません");
            return;
        }
        //フォルダの存在まで
        File[] tiffFiles = TIFFileUtil.listupTifFiles(folder, landReport);
        // A null result means no TIFF was found; listupTifFiles has already written the reason to
        // landReport.
        if(tiffFiles == null){
            //ファイルが１つも無い場合、ログヘは出力済み
            return;
        }
        process03(tiffFiles, checkInfoError, checkInfoWorning, rect3dDataExtents);
    }

    /**
     * TIFFファイルからグリッドを作成し、範囲指定を確認して保存する
     */
    public void process03(File[] tiffFiles, CheckInfo checkInfoError, CheckInfo checkInfoWorning,
            Rect3d rect3dDataExtents){
        Chk.wrt("TIFFElevToOneFile0Action::process03 start");
        // All files are combined into one RectGridXY, so the later extent, clipping and export
        // treat them as a single grid.
        RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(tiffFiles,
                checkInfoError, landReport, false);
        if(rectGridXyBas == null){
            //エラー出力済み
            ErrorLog.println("TIFFElevToOneFile0Action::process03 null rectGridXyBas");
            return;
        }
        //レポート
        appMediator.showReportLastRow();

        //全体範囲を情報設定
        Rect3d rect3dDemSum = rectGridXyBas.getRect3d();
        //範囲ボックス
        Polyline3d polyline3dDemSumBox = rect3dDemSum.createPolyline3dBox1();
        //基準点
        Point3d basePoint3dDemSum = rect3dDemSum.createPoint3d();

        // consecutiveConfirm is incremented before use, so each call adds this box under the next
        // number.
        checkInfoWorning.addInfo(++consecutiveConfirm, "TIFF(標高)全体を囲む矩形範囲 ",
                polyline3dDemSumBox, basePoint3dDemSum, polyline3dDemSumBox);

        Rect2d rect2dDialog = null;
        if(tiffElevToOneFile0Dialog.isAreaRectangle()){
            double minX = tiffElevToOneFile0Dialog.getRectangMinX();
            double minY = tiffElevToOneFile0Dialog.getRectangMinY();
            double maxX = tiffElevToOneFile0Dialog.getRectangMaxX();
            double maxY = tiffElevToOneFile0Dialog.getRectangMaxY();
            boolean enable = true;
            // The check uses >=, so a rectangle with zero width is rejected as well as a reversed
            // one; both the X and Y checks run so that both problems are reported.
            if(minX >= maxX){
                landReport.report(Reportable.WARNING, "範囲指定で、西側=" + minX
                        + "が東側=" + maxX + "より大きい");
                enable = false;
            }
            if(minY >= maxY){
                landReport.report(Reportable.WARNING, "範囲指定で、南側=" + minY
                        + "が北側=" + maxY + "より大きい");
                enable = false;
            }
            if(enable) {
                //ダイアログでの指定の設定
                rect2dDialog = new Rect2d(minX, minY, maxX, maxY);
                //範囲チェックの結果を矩形視で情報用
                Polyline3d polyline3dDialog = rect2dDialog.createPolyline3d();
                // The valid dialog rectangle is drawn into checkInfoError so it can be seen next
                // to the data extent.
                checkInfoError.addInfo(1, "範囲指定",
                        polyline3dDialog, rect2dDialog.createPoint3d(), polyline3dDialog);

                // A rectangle that misses the merged extent would produce no points, so the run
                // stops here instead.
                if(rect2dDialog.isIntersect(rect3dDemSum.minX, rect3dDemSum.minY,
                        rect3dDemSum.maxX, rect3dDemSum.maxY) == false){
                    landReport.report(Reportable.WARNING,
                            "ダイアログで指定された範囲と、TIFF(標高)の範囲が重なりません");
                    enable = false;
                }
            }
            if(!enable){
                return;
            }
        }
        // rect2dDialog stays null when no area rectangle was selected, and processSaveTif then
        // keeps every grid point.
        processSaveTif(rectGridXyBas, rect2dDialog, checkInfoError, checkInfoWorning);

    }

    /**
     * グリッドの標高点を範囲指定内で集め、1つのTIFFファイルへ保存する
     */
    private void processSaveTif(RectGridXY rectGridXyBas,
            Rect2d rect2dDialog,
            CheckInfo checkInfoError, CheckInfo checkInfoWorning){
        String saveTifPath = tiffElevToOneFile0Dialog.getSaveTif();
        // With no output path, nothing is written and nothing is reported.
        if(saveTifPath == null || saveTifPath.length() == 0){
            return;
        }
        // An output path without a tif or tiff extension gets ".tif" appended, so "dem" becomes
        // "dem.tif".
        if(!StringUtil.isSameExtension(saveTifPath, "tif")
                && !StringUtil.isSameExtension(saveTifPath, "tiff")){
            saveTifPath += ".tif";
        }
        File saveTif = new File(saveTifPath);

        // Only the X pitch is read; it is used as the cell size in both directions.
        double meshWidth = rectGridXyBas.getPitchX();
        double meshHalfWidth = meshWidth / 2d;
        // rect2dPoint spans grid point centers; widening it by half a cell on each side gives the
        // pixel edges. With points at x from 0 to 9 and pitch 1, the sheet runs from -0.5 to 9.5.
        Rect2d rect2dPoint = rectGridXyBas.getRect2d();
        //点の範囲を半画素分外側へ広げたシート範囲
        Rect2d rect2dSheet = new Rect2d(
                rect2dPoint.minX - meshHalfWidth,
                rect2dPoint.minY - meshHalfWidth,
                rect2dPoint.maxX + meshHalfWidth,
                rect2dPoint.maxY + meshHalfWidth);

        Chk.wrt("TIFFElevToOneFile0Action::processSaveTif rect2dPoint "
                + rect2dPoint.toString());
        Chk.wrt("TIFFElevToOneFile0Action::processSaveTif rect2dSheet "
                + rect2dSheet.toString());

        //シートの大きさ、縦横の画素数
        Dimension dimensionSheet = new Dimension(
                (int)((rect2dSheet.maxX - rect2dSheet.minX) / meshWidth + 1e-5),
                (int)((rect2dSheet.maxY - rect2dSheet.minY) / meshWidth + 1e-5));

        Chk.wrt("TIFFElevToOneFile0Action::processSaveTif dimension "
                + dimensionSheet.width + " x " + dimensionSheet.height);


        //全データのリスト
        int countHeap = 1500 * 2000;
        // The large initial capacity only presizes the list and limits nothing; more points are
        // still added.
        ArrayList<Point3d> point3dDemSumList = new ArrayList<Point3d>(countHeap);

        //全DEMデータの読み込み
        Point3d point3dWork = new Point3d();
        //北側から南側へ、西側から東側へループする
        for(int yCt = 0; yCt < dimensionSheet.height; yCt++){
            // Each row is sampled at its cell center, so yCt = 0 gives the point maxY and each
            // later row moves one pitch south.
            double workY = rect2dSheet.maxY - meshWidth * yCt - meshHalfWidth;
            //外に出たら
            if(workY <= rect2dSheet.minY) {
                // This break and the one for X stop sampling if rounding would place a center on
                // or beyond the sheet edge.
                break;
            }
            for(int xCt = 0; xCt < dimensionSheet.width; xCt++){
                double workX = rect2dSheet.minX + meshWidth * xCt + meshHalfWidth;
                //外に出ていたら
                if(workX >= rect2dSheet.maxX) {
                    break;
                }
                //範囲指定内か
                if(rect2dDialog != null && rect2dDialog.isInside(workX, workY) == false){
                    continue;
                }
                point3dWork.x = workX;
                point3dWork.y = workY;
                // getAltitudeJust receives the reused point3dWork, and cells for which it returns
                // false are left out of the output.
                if(rectGridXyBas.getAltitudeJust(point3dWork)){
                    //コピーが必要
                    point3dDemSumList.add(new Point3d(point3dWork.x, point3dWork.y, point3dWork.z));
                }
            }
        }
        // If no cell produced a value, no file is written and nothing is added to the report.
        if(point3dDemSumList.isEmpty()){
            return;
        }
        //配列へコピー
        Point3d[] point3dDifArray = Point3dUtil.systemArraycopy(point3dDemSumList);

        Chk.wrt("TIFFElevToOneFile0Action::processSaveTif point3dDif.length = "
                + Fmt.fmt(point3dDifArray.length));

        // The dialog's coordinate system number, the same pitch for X and Y, and the license flag
        // go to the saver along with the points.
        TIFElevSaveUtil.saveTifElev(
                tiffElevToOneFile0Dialog.getCoordSystemNumber(),
                meshWidth, meshWidth,
                point3dDifArray,
                -3.4028230607370965E38, saveTif, null,
                hasLicense,
                landReport);

        //出力したグリッド状の標高データxyz
        Rect3d rect3dDif = new Rect3d();
        // The box is taken from the points actually written, including their heights, not from the
        // sheet or the dialog rectangle.
        rect3dDif.expand(point3dDifArray);
        //範囲ボックス
        Polyline3d polyline3dDif = rect3dDif.createPolyline3dBox1();
        //基準点
        Point3d basePoint3dDif = rect3dDif.createPoint3d();
        // The output file name and the point count, formatted with commas, are reported with the
        // box.
        checkInfoWorning.addInfo(1, saveTif.getName() + " ポイント数="
                + Fmt.insertComma(point3dDifArray.length),
                polyline3dDif, basePoint3dDif, polyline3dDif);
    }

}
