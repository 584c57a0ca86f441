/*
 * Runs the "coarsen point sequences" tool, which thins the vertices of every polyline or polygon
 * shapefile in a folder and writes the results under the same names to another folder.
 * processDialog shows the modal settings dialog and checks the input folder. The framework then
 * calls process00, which runs a chain of steps from process01 to process04. That chain goes from
 * the folder, to each file, to each line, to the approximation itself. The dialog instance, the
 * shared totalDataBox and the two CheckInfo lists carry state between the steps. Afterward the
 * scene's reference coordinate is set from the data's extent.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ＳＨＰの点列を近似して粗くする
 */
public class SHPApproximatePoly0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "点列を粗くする";

    private SHPApproximatePoly0Dialog shpApproximatePoly0Dialog;

    /**
     * コンストラクタ
     * @param testLicense License が使えるかのフラグ
     * @param appMediator メインフレームData
     */
    public SHPApproximatePoly0Action(boolean testLicense, AppMediator appMediator) {
        super(MENU_NAME, testLicense, appMediator);
    }

    /**
     * ダイアログを表示して必要事項を記入
     * @return 処理を続けるならtrue,キャンセルされたならfalse
     */
    @Override
    public boolean processDialog() {
        // Each of these checks can only turn the license flag on, never off. If neither check
        // passes, the flag keeps the value the superclass holds.
        if (OptOpt.option_fukken_co_jp_20150910()) {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        // Without a license the run still goes ahead, but process03 passes the restricted-save
        // flag when it writes.
        if (!hasLicense) {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
        }
        
        // 「点列を粗くする」ダイアログ
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centered only once. On later runs the same instance is
        // reused, and initialize only clears its OK flag, so the field values from the last run
        // stay.
        if (shpApproximatePoly0Dialog == null) {
            shpApproximatePoly0Dialog = new SHPApproximatePoly0Dialog(MENU_NAME, appMediator);
            shpApproximatePoly0Dialog.initialize();
            shpApproximatePoly0Dialog.pack();
            // Dialogが親Frameの中央に来るように座標を設定
            shpApproximatePoly0Dialog.setLocationToCenter(landFrame);
        } else {
            shpApproximatePoly0Dialog.initialize();
        }
        // The dialog is modal, so this call blocks until OK or Cancel calls dispose. Only after
        // that are the flag and the fields read.
        shpApproximatePoly0Dialog.setVisible(true);
        if (!shpApproximatePoly0Dialog.isOK()) {
            return false; // キャンセルされた
        }

        // 入力フォルダー
        String openShp = shpApproximatePoly0Dialog.getOpenShp();
        if (openShp == null || openShp.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }
        
        // 入力フォルダーがあるかチェック
        File openShpFolder = new File(openShp);
        if (!openShpFolder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
            return false;
        }

        // 入力フォルダーはフォルダ―かチェック
        if (!openShpFolder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
            return false;
        }
        // listFiles returns null when the folder cannot be read. Both null and an empty folder
        // stop the run here. The output folder is not checked here; process02 checks it.
        File f[] = openShpFolder.listFiles();
        if (f == null || f.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
            return false;
        }
        
        return true;
    }

    /**
     * メイン Actionの処理。
     * @param consecutive 近似しなかった線の情報
     * @param genuine 近似した線の情報
     * @param totalDataBox 全体の入るサイズ(ワールド座標系)
     * @param undoEdit 編集情報
     * @return 処理に成功したならtrue
     */
    @Override
    public boolean process00(CheckInfo consecutive, CheckInfo genuine, Rect3d totalDataBox, GeoStateEdit undoEdit) {
        // Results go back only through the two CheckInfo lists and totalDataBox. This method
        // returns true even when the run was cancelled partway.
        process01(consecutive, genuine, totalDataBox);
        
        return true;
    }
    
    /**
     * 「点列を粗くする」
     * @param consecutive 近似しなかった線の情報
     * @param genuine 近似した線の情報
     * @param totalDataBox 全体の入るサイズ(ワールド座標系)
     */
    private void process01(CheckInfo consecutive, CheckInfo genuine, Rect3d totalDataBox) {

        // Ｚの範囲をリセットする
        totalDataBox.minZ = -999;
        // Both Z bounds are set to the same value before any file's bounding box is added into the
        // box in process03.
        totalDataBox.maxZ = -999;
        
        process02(consecutive, genuine, totalDataBox);

        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        } else if (appMediator.getTotalDataBox() == null) {
            TrunkScene trunkScene = appMediator.getTrunkScene();
            if (trunkScene != null) {
                trunkScene.addMapRectangle(totalDataBox, false);
                Point3d center = trunkScene.getCenter();
                if (center != null) {
                    appMediator.updateRefCoord(center, 0, 0);
                }
            }
        }
        
        // この時点で中心座標が求まっていないようであれば
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene != null) {
            Point3d center = trunkScene.getCenter();
            if (center == null) {
                Rect3d totalBox = appMediator.getTotalDataBox();
                if (totalBox != null) {
                    trunkScene.addMapRectangle(totalBox, false);
                    center = trunkScene.getCenter();
                }
            }
            if (center != null) {
                appMediator.updateRefCoord(center, 0, 0);
            }
        }
    }

    /**
     * 「ＳＨＰ点列間引き」
     */
    private void process02(CheckInfo consecutive, CheckInfo genuine, Rect3d totalDataBox) {

        // 入力フォルダ―
        String openShp = shpApproximatePoly0Dialog.getOpenShp();
        File sourceFolder = new File(openShp);
        
        // 入力フォルダ―の中にあるＳＨＰファイルをリストする
        File f[] = SHPUtil.listupShpFiles(sourceFolder, landReport);
        // A null list means there are no usable shapefiles, so nothing is read or written.
        if (f == null) {
            return;
        }

        // 出力フォルダ―
        String saveShp = shpApproximatePoly0Dialog.getSaveShp();
        File destinationFolder = new File(saveShp);
        // The output folder is checked only here, after the input has been listed. If it is
        // missing, the run ends with a warning and nothing is written.
        if (!destinationFolder.exists()) {
            // ＮＧ
            landReport.report(Reportable.WARNING, "フォルダ「" + destinationFolder.getAbsolutePath() + "]がありません");
            return;
        }

        landReport.report(Reportable.REPORT, "入力フォルダ " + sourceFolder.getAbsolutePath());
        landReport.report(Reportable.REPORT, "元の点と近似した線との最大の距離 = " + shpApproximatePoly0Dialog.getMaxDistance());
        landReport.report(Reportable.REPORT, "出力フォルダ " + destinationFolder.getAbsolutePath());

        // すべてのＳＨＰについて
        for (int i = 0; i < f.length; i++) {
            // These counters restart for every file, so the numbers recorded for zero-area
            // polygons start again at 1 in each file.
            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            process03(f[i], destinationFolder, consecutive, genuine, totalDataBox);
        }
    }

    /**
     * ＳＨＰ１点列間引き
     */
    private void process03(File sourceFile, File destinationFolder, CheckInfo consecutive, CheckInfo genuine, Rect3d totalDataBox) {
        
        SHPData shpData = SHPReadAction.readShpFile(sourceFile, appMediator);
        if (shpData == null) {
            return;
        }
        
        // ポリライン、ポリゴン以外は何もしない
        if (!shpData.isPoly()) {
            // Only polylines and polygons are handled. Any other shape type is neither
            // approximated nor copied to the output folder.
            return;
        }

        // データ全体の入るサイズを調べておく
        Rect3d shpRect = shpData.getBoundingBox();
        // The box is grown from the bounding box read before approximation, so it covers the
        // original vertices.
        totalDataBox.expand(shpRect);

        process04(shpData, consecutive, genuine);
        
        // After a cancel, the current file is not written, even if some of its lines were already
        // changed in memory.
        if (measureCanceled) {
        } else {
            if (shpData.hasAliveShape()) {
                // 出力ＳＨＰ
                File saveFile = new File(destinationFolder, sourceFile.getName());

                // This flag is true only when there is no license. It is passed to the writer as
                // its last argument.
                boolean patent = false;
                if (!hasLicense) {
                    // ライセンスがないので一部のデータしか保存しない
                    patent = true;
                }

                // The projection file is copied only when the shape write succeeds, so a failed
                // write leaves no lone .prj file.
                if (SHPWriteUtil.writeShpPoly(saveFile.getAbsolutePath(), shpData, 0, -1, false, landReport, patent)) {
                    // projection ファイルを複写する
                    PRJWriter.copyPrjFile(sourceFile, saveFile, landReport);
                }
            }
        }
    }

    /**
     * ＳＨＰ点列を１本間引き
     */
    private void process04(SHPData shpData, CheckInfo consecutive, CheckInfo genuine) {

        double maxDistance = shpApproximatePoly0Dialog.getMaxDistance();
        
        boolean isPoly = shpData.isPolygon();
        SHPPolyline[] shpPolyline = shpData.getPolylineArray();
        if (shpPolyline == null) {
            return;
        }
        
        String fileName = shpData.getFileName();
        
        // This counts only the lines that were actually reduced, per file. It numbers both the
        // report messages and the genuine entries.
        int ordinal = 0;

        // すべての線について
        for (int ii = 0; ii < shpPolyline.length; ii++) {
            
            // Polyline3d 点列に変換
            Polyline3d polyline3d = shpPolyline[ii].createPolyline3d();

            int count = polyline3d.size();
            // ここで実際に近似する
            polyline3d.approximate2D(maxDistance);
            
            int newCount = polyline3d.size();
            // There are three cases. With the same count the line is left as it is. If the count
            // grows, the line is also left untouched. Only a smaller count leads to a replacement.
            if (newCount == count) {
                // 変化なし
            } else if (count < newCount) {
                // 何もしない
            } else {
                // 縮小した
                
                // ただし面積がゼロになったものだけは変更しない
                if (isPoly && polyline3d.getArea2D() == 0) {
                    Chk.wrt("SHPApproximatePoly0Action：：process04 skip area zero " + shpData.getFileName() + " ii=" + ii);
                    
                    Polyline3d original = shpPolyline[ii].createPolyline3d();
                    Point3d firstPoint = original.getFirstPoint();
                    consecutiveChecked++;
                    consecutive.addInfo(
                            consecutiveChecked,
                            shpData.getFileName() + " 近似すると面積がゼロになるので近似しません 頂点数=" + original.size(),
                            original,
                            firstPoint,
                            original);
                } else {
                    // Only now is the shape changed in place, and process03 writes this changed
                    // data. For example, if the third reduced line in a file goes from 120 to 35
                    // points, the message reads "name 3 点数 120 -> 35".
                    shpPolyline[ii].setPolyline(polyline3d);
                    ordinal++;
                    String message = fileName + " " + ordinal + " 点数 " + count + " -> " + newCount;
                    if (shpApproximatePoly0Dialog.isOptionReport()) {
                        landReport.report(Reportable.REPORT, message);
                    }
                    if (shpApproximatePoly0Dialog.isOptionConfirm()) {
                        // A clone is listed rather than the object that is now stored in the
                        // shape.
                        Polyline3d clone = (Polyline3d)polyline3d.clone();
                        genuine.addInfo(ordinal, message, clone, clone.getFirstPoint(), clone);
                    }
                }
            }
        }
    }
}
