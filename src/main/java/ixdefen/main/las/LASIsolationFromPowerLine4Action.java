/*
 * Builds, from a power-line point cloud, a surface that lies the chosen radius below those points,
 * sampled on an XY grid, and saves it as LAS and as TIN text. processDialog settles the license
 * flag and shows a dialog that is created once and kept in a field. process00 then runs process01
 * and process02, which all read their parameters from that dialog, so processDialog must run
 * first. process02 loads the LAS file or folder into a PointChecker (process10, process11) and
 * samples every grid node through process20 and process21. The sampled points are saved as LAS,
 * put on a grid, triangulated and saved as TIN text.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 送電線からの離隔(点からの距離)
 *
 */
public class LASIsolationFromPowerLine4Action extends WelraTroAction {

    // シリアルID
    private static final long serialVersionUID = 1L;

    // メニュー名
    private static final String MENU_NAME = "送電線からの離隔(点からの距離)";

    // 送電線からの離隔(点からの距離)ダイアログ
    private LASIsolationFromPowerLine4Dialog lasIsolationFromPowerLine4Dialog;

    /**
     * コンストラクタです
     * 
     * @param hasLicense  ライセンスがあるならtrue
     * @param appMediator アプリメディエータ
     */
    public LASIsolationFromPowerLine4Action(boolean hasLicense, AppMediator appMediator) {
        // Hands the menu name, the license flag and the mediator to the base action; the license
        // flag may be raised later in processDialog.
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * ダイアログで各種情報を取得します
     * 
     * @return ダイアログ正常終了ならtrue
     */
    @Override
    public boolean processDialog() {
        // オプションが有効ならライセンスを強制的にOKにします
        if (OptOpt.option_freescale_biz_20200623())
            hasLicense = true;

        // ライセンスをアプリオプションから再取得します
        if (AppOpt.isLicenseOK())
            hasLicense = true;

        // ライセンスがないときは、確認ダイアログで続行するかを問います
        if (!hasLicense)
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません"))
                return false;

        // アプリケーションのメインフレームを取得します
        LandFrame mainFrame = appMediator.getLandFrame();

        // 送電線からの離隔ダイアログを作成します
        if (lasIsolationFromPowerLine4Dialog == null) {

            // 送電線からの離隔ダイアログを作成します
            lasIsolationFromPowerLine4Dialog = new LASIsolationFromPowerLine4Dialog(MENU_NAME, appMediator);

            // ダイアログの各種初期化を実行します
            lasIsolationFromPowerLine4Dialog.initialize();

            // ダイアログを再配置します
            lasIsolationFromPowerLine4Dialog.pack();

            // ダイアログをセンター配置にします
            lasIsolationFromPowerLine4Dialog.setLocationToCenter(mainFrame);
        } else {
            // ダイアログの初期化を実行します(中身は少し)
            lasIsolationFromPowerLine4Dialog.initialize();
        }

        // ダイアログを表示します
        lasIsolationFromPowerLine4Dialog.setVisible(true);

        // ダイアログでOKボタンが押されたかを判定します
        if (!lasIsolationFromPowerLine4Dialog.isOK())
            return false;

        // 戻ります
        return true;
    }

    /**
     * チェックの本体です
     * 
     * @param errorMark            エラーマーク
     * @param unconfirmedMark      確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     */
    @Override
    public boolean process00(CheckInfo errorMark, CheckInfo unconfirmedMark, Rect3d outerRegion06Disable) {

        // 本体を実行します
        process01(errorMark, unconfirmedMark, outerRegion06Disable);

        // 処理正常終了なのでtrueを戻します
        return true;
    }

    /**
     * 送電線からの離隔(送電線の頂点からの半径)本体です
     * 
     * @param errorMark            エラーマーク
     * @param unconfirmedMark      確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     */
    public void process01(CheckInfo errorMark, CheckInfo unconfirmedMark, Rect3d outerRegion06Disable) {
        // 送電線の頂点からの半径を取得します
        double radiusSphere = lasIsolationFromPowerLine4Dialog.getRadiusSphere();

        // サンプリングの間隔を取得します
        double samplingPitch = lasIsolationFromPowerLine4Dialog.getSamplingPitch();

        // ファイルにレポートします
        landReport.report(Reportable.REPORT, "送電線のポイントからの距離 = " + radiusSphere);
        // process20 and process02 read both values from the dialog again, so the reported figures
        // are the ones used as long as the dialog is not changed in between.
        landReport.report(Reportable.REPORT, "サンプリングの間隔 = " + samplingPitch);

        // 実行本体に移ります
        process02(errorMark, unconfirmedMark, outerRegion06Disable);
    }

    /**
     * 送電線からの離隔(送電線の頂点からの半径)実行本体です
     * 
     * @param errorMark            エラーマーク
     * @param unconfirmedMark      確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     */
    public void process02(CheckInfo errorMark, CheckInfo unconfirmedMark, Rect3d outerRegion06Disable) {

        // 同時実行回数を初期化します
        consecutiveChecked = 0;
        // Both inherited counters are cleared so that each run starts counting from zero.
        consecutiveConfirm = 0;

        // S10:送電線のLASを作成する
        PointChecker pointChecker = process10(errorMark, unconfirmedMark, outerRegion06Disable);

        // 送電線がなければ戻ります
        if (pointChecker == null)
            return;

        // S20:送電線の頂点を半径とするLASを作成する
        Point3d[] outCloudPoint3ds = process20(pointChecker, errorMark, unconfirmedMark, outerRegion06Disable);

        // Null means no grid node had any power-line point within the radius, so no LAS and no TIN
        // text are written.
        if (outCloudPoint3ds == null)
            return;

        /////////////////////////////////////////////////////////////////////////
        // LASを保存します
        processSaveLas(outCloudPoint3ds);

        // グリッドを作成します
        RectGridXY gridXY = RectGridXY.createRectGridXY(outCloudPoint3ds,
                lasIsolationFromPowerLine4Dialog.getSamplingPitch());

        // グリッドからTIN作成を実行します
        TriPointTile triPointTile = RectGridXYUtil.createTriPointTile(gridXY);

        // TINが作成できなければ戻ります
        if (triPointTile == null)
            return;

        //////////////////////////////////////////////////////////////////////////
        // TINの点群(テキスト)を保存します
        processSaveTinTxt(triPointTile);
    }

    /**
     * 入力されたLASからポイントチェッカを作成します
     * 
     * @param errorMark            エラーマーク
     * @param doubtMarkAll         確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     * @return ポイントチェッカ、作成できないときはnull
     */
    public PointChecker process10(CheckInfo errorMark, CheckInfo doubtMarkAll, Rect3d outerRegion06Disable) {

        // 入力ファイルにチェックが入っているかを判定します
        // チェックが入っている場合は単一のファイルを処理します
        if (lasIsolationFromPowerLine4Dialog.isFileOrFolderFile()) {

            // ダイアログでLASが指定されているかを判定します
            String openLas = lasIsolationFromPowerLine4Dialog.getOpenLas();

            // ダイアログで入力ファイルが指定されているかを判定します
            if ((openLas == null) || (openLas.length() == 0)) {

                // ダイアログで入力ファイルが指定されていないエラーを厳しく通知します
                appMediator.showWarningDialog("入力ファイルが指定されていません");

                // ダイアログで入力ファイルが指定されていないのでnullを戻します
                return null;
            }

            // ファイルを作成します
            File[] fileLas = new File[1];
            // A one-element array lets the single-file branch share process11 with the folder
            // branch, which passes the whole folder listing.
            fileLas[0] = new File(openLas);

            // ファイルの存在をチェックします
            if (!fileLas[0].exists()) {
                // ファイルが存在しないことを厳しく通知します
                appMediator.showWarningDialog(fileLas[0].getAbsolutePath() + "がありません");
                // Returning null makes process02 stop before any sampling or saving.
                return null;
            }

            // 変換を実行します
            return process11(fileLas, errorMark);

        } else {
            // ダイアログでLASのフォルダが指定されているかを判定します
            String openLas = lasIsolationFromPowerLine4Dialog.getOpenLas();
            // When the file option is off, the same dialog path is treated as a folder whose .las
            // files are all loaded.
            if ((openLas == null) || (openLas.length() == 0)) {
                // ダイアログで入力フォルダが指定されていないエラーを厳しく通知します
                appMediator.showWarningDialog("入力フォルダが指定されていません");

                // ダイアログで入力フォルダが指定されていないのでnullを戻します
                return null;
            }

            // 入力されたフォルダファイルを作成します
            File fileFolder = new File(openLas);

            // 入力されたフォルダファイルの存在をチェックします
            if (!fileFolder.exists()) {

                // 入力されたフォルダファイルが存在しないことを厳しく通知します
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]がありません");

                // 入力されたフォルダファイルが存在しないのでnullを戻します
                return null;
            }

            // 入力されたフォルダファイルがフォルダでないかを判定します
            if (!(fileFolder.isDirectory())) {

                // 入力されたフォルダファイルがフォルダでないことを厳しく通知します
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]はフォルダではありません");

                // 入力されたフォルダファイルがフォルダでないのでnullを戻します
                return null;
            }

            // LASフォルダのファイル一覧を作成します
            File[] fileLas =
                    LASFileUtil.listupLasFiles(fileFolder, landReport);

            // LASフォルダにファイルがあるかを判定します
            if ((fileLas == null) || (fileLas.length == 0)) {

                // 入力されたフォルダファイルにLASがないことを厳しく通知します
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]に.lasファイルがありません");

                // 入力されたフォルダファイルにLASがないのでnullを戻します
                return null;
            }

            // 変換を実行します
            return process11(fileLas, errorMark);
        }

    }

    // 送電線のLASを作成します
    private PointChecker process11(File[] fileLas, CheckInfo errorMark) {
        // LASからポイントチェッカを作成します
        PointChecker outPointChecker = LASReaderUtil.createPointChecker(fileLas, 1.0,
                landReport, this, appMediator.getLandFrame());

        // ポイントチェッカが取得できているかを判定します
        if (outPointChecker == null) {
            // A failed load is only logged; the null return makes process02 end the run.
            ErrorLog.println("LASIsolationFromPowerLine4Action::process11 pointChecker is null");
            return null;
        }

        // 取得ポイントチェッカからポイント3sを取得します
        Point3s[] point3ss = outPointChecker.getPoint3sArray();

        // 取得ポイントからRect3dを作成します
        Rect3d rect3d = new Rect3d();
        // The box grows to hold every loaded point, giving the extent of the whole input cloud.
        rect3d.expand(point3ss);

        // Rect3dをエラーマークに反映させます
        Polyline3d box1 = rect3d.createPolyline3dBox1();
        // The box outline and a marker point go into errorMark along with the point count written
        // with thousands separators, e.g. 1,234,567.
        Point3d marker = rect3d.createPoint3d();

        // エラーマークを参照渡しのerrorMarkに追加します
        errorMark.addInfo(0, "参照のLAS全体を囲む範囲　点数=" + Fmt.insertComma(point3ss.length), box1, marker, box1);

        // 戻ります
        return outPointChecker;
    }

    /**
     * 送電線(1点の点群)を頂点とする半径Rの半球に囲まれた穴を特定します
     * 
     * @param pointChecker         送電線のLAS
     * @param errorMark            エラーマーク
     * @param doubtMarkAll         確認マーク
     * @param outerRegion06Disable 処理範囲(用地・用地内道路を使わない場合)
     * @return サンプリングできた点群、なければnull
     */
    public Point3d[] process20(PointChecker pointChecker, CheckInfo errorMark, CheckInfo doubtMarkAll,
            Rect3d outerRegion06Disable) {

        // Writes the number of loaded points to the debug check log.
        Chk.wrt("LASIsolationFromPowerLine4Action::process21 count = " + Fmt.insertComma(pointChecker.getPointCount()));

        // 半径の値を取得します
        double distanceFromPowerLine = lasIsolationFromPowerLine4Dialog.getRadiusSphere();

        // オプションのサンプリングの間隔を取得します
        double samplingPitch = lasIsolationFromPowerLine4Dialog.getSamplingPitch();

        // The region is cloned so that widening it below leaves the checker's own region
        // unchanged.
        Rect2d rect2d1 = (Rect2d) pointChecker.getRegion().clone();

        // サンプリングの間隔を加えてRect2dを拡張します
        rect2d1.expandRoundXy(samplingPitch, samplingPitch);

        // Logs the widened sampling region for debugging.
        Chk.wrt("LASIsolationFromPowerLine4Action::process21 rect2d1 = " + rect2d1.toString());

        // リストアレイを作成します
        ArrayList<Point3d> arrayList = new ArrayList<>(1_000_000);

        // Inherited progress fields: the label names the phase, and the count is the number of
        // grid rows.
        measureString0 = "グリッドの特定";
        // No second label line is shown during sampling.
        measureString1 = null;
        // Row count truncated to an int, e.g. minY 0, maxY 10 and pitch 2 give 5 (the loop visits
        // 6 rows, from 0 to 10).
        measureCountAll = (int) ((rect2d1.maxY - rect2d1.minY) / samplingPitch);

        // Each row's Y is computed from the index rather than by repeated addition, so rounding
        // does not build up; e.g. minY 0, maxY 10 and pitch 2 give rows at 0, 2, 4, 6, 8 and 10,
        // and Y = 12 ends the loop.
        for (int i = 0;; i++) {
            // Progress shows the index of the row being sampled.
            measureCountCurrent = i;

            // サンプリングの位置を設定します
            double sampleY = rect2d1.minY + (samplingPitch * i);

            // サンプリングが頂点の位置を超えたかを判定します
            if (sampleY > rect2d1.maxY)
                break;

            // Columns follow the same scheme as rows, so every node of the grid over the widened
            // region is visited once.
            for (int j = 0;; j++) {

                // X is derived from the column index in the same way as Y.
                double sampleX = rect2d1.minX + (samplingPitch * j);

                // The node at exactly maxX is still sampled; only a node beyond it ends the row.
                if (sampleX > rect2d1.maxX)
                    break;

                // 取得ポイントと中心線からの差を取得したdelta値と、半径Rの差を算出します
                process21(pointChecker, distanceFromPowerLine, sampleX, sampleY, arrayList, errorMark, doubtMarkAll);
            }
        }

        // Holds one entry for each node at which process21 found a point within the radius.
        int cnt = arrayList.size();

        // サンプリングできたグリッドの個数を報告します
        landReport.report(Reportable.REPORT, "サンプリングできたグリッド数 = " + Fmt.insertComma(cnt));

        // No sampled nodes means there is nothing to save or triangulate.
        if (cnt == 0)
            return null;

        // リストをPoint3dの配列に変換します
        Point3d[] point3ds = Point3dUtil.systemArraycopy(arrayList);

        // Rect3dを作成します
        Rect3d rect3d = new Rect3d();

        // Rect3dを拡張します
        rect3d.expand(point3ds);

        // ボックスを作成します
        Polyline3d polyline3d = rect3d.createPolyline3dBox1();
        // The extent of the sampled surface goes to the confirmation mark, while the extent of the
        // input cloud went to errorMark in process11.
        Point3d marker = rect3d.createPoint3d();

        // 点群の範囲を確認マークに反映させて、マークを報告します
        doubtMarkAll.addInfo(0, "グリッド全体を囲む範囲　点数=" + Fmt.insertComma(point3ds.length), polyline3d, marker, polyline3d);

        // 戻ります
        return point3ds;
    }

    /**
     * 送電線(1点の点群)を頂点とする半径Rの半球の内側
     * 
     * @param pointChecker              送電線のLAS
     * @param radius                    送電線からの半径
     * @param sampleX                   処理対象のx
     * @param sampleY                   処理対象のｙ
     * @param resultOuterRegionCloudPts 結果の点を追加するリスト
     * @param errorMark                 エラーマーク
     * @param doubtMarkAll              確認マーク
     */
    public void process21(PointChecker pointChecker, double radius, double sampleX, double sampleY,
            ArrayList<Point3d> resultOuterRegionCloudPts, CheckInfo errorMark, CheckInfo doubtMarkAll) {

        // 円内を調査します
        Point3s[] cs = pointChecker.listInCircleSort(sampleX, sampleY, radius);

        // 円内になかったときはお別れします
        if (cs == null)
            return;

        // 半径を2乗します
        double radius2 = radius * radius;

        // 最小の距離位置を大きく設定します
        double resultZ = Double.MAX_VALUE;

        // Each point C inside the circle defines a sphere of radius R, whose lower surface at this
        // node lies at C.z - sqrt(R² - d²), where d is the XY distance. The lowest such value over
        // all points is kept. E.g. R = 10, offsets (3, 4) so d² = 25, C.z = 50: sqrt(75) ≈ 8.66
        // gives 41.34.
        for (int i = 0; i < cs.length; i++) {

            // 線との距離(差分)を求めます
            double deltaX = cs[i].x - sampleX;
            // Only the horizontal offset counts; the vertical part comes from the sphere equation
            // below.
            double deltaY = cs[i].y - sampleY;

            // 2次元空間距離の2乗とRの2乗の差を求めます
            double delta2 = radius2 - (deltaX * deltaX + deltaY * deltaY);

            // (念のため)差分がマイナスかを判定します
            if (delta2 < 0) {

                // マイナスの情報をChkに出力します
                Chk.wrt("LASIsolationFromPowerLine4Action::process21 dz2 = " + delta2);

                // マイナスの情報のときはスキップしコンティニューします
                continue;
            }

            // 線との距離(差分)からZ垂直位置を求めます
            double dltaZ = Math.sqrt(delta2);

            // 中心位置CからZ垂直位置を引いてCz位置を求めます
            double deltaCz = cs[i].z - dltaZ;

            // 現在Cz位置と仮Cz位置を比較します
            if (deltaCz < resultZ) {

                // 現在Cz位置を仮Cz位置に設定します
                resultZ = deltaCz;
            }
        }

        // 円内の全ての点をテストしたら仮Cz位置が最後まで更新されなかったかを判定します
        if (resultZ == Double.MAX_VALUE) {

            // 更新されなかったらお別れします
            return;
        }

        // 最小のＺ位置と処理対象のxyからPoint3dを作成します
        Point3d point3d = new Point3d(sampleX, sampleY, resultZ);

        // Point3dをリストに追加します
        resultOuterRegionCloudPts.add(point3d);
    }

    /**
     * 点群をLASに保存します
     * 
     * @param point3ds 保存する点群
     */
    private void processSaveLas(Point3d[] point3ds) {
        // ダイアログでLAS保存ファイルが指定されていないときは何もしません
        String saveLasName = lasIsolationFromPowerLine4Dialog.getSaveLas();
        // Without a save name only the LAS output is skipped; gridding and the TIN text still go
        // ahead.
        if ((saveLasName == null) || (saveLasName.length() == 0))
            return;
        // ファイルの拡張子を調べて、拡張子が存在しないときは付加します
        if (!StringUtil.isSameExtension(saveLasName, "las"))
            saveLasName = saveLasName + ".las";
        // ファイルを作成します
        File saveLasFile = new File(saveLasName);
        // The license flag is passed on to the save utility together with the points and the
        // report.
        LASSaveUtil.saveLasFile(point3ds, saveLasFile, hasLicense, this, landReport);
    }

    /**
     * TINの点群(テキスト)を保存します
     * 
     * @param triPointTile 保存するTIN
     */
    private void processSaveTinTxt(TriPointTile triPointTile) {

        // ダイアログでTIN保存ファイルが指定されていないときは何もしません
        String saveTinTxt = lasIsolationFromPowerLine4Dialog.getSaveTinTxt();
        // Without a save name the TIN text is skipped, which is the last step of process02.
        if ((saveTinTxt == null) || (saveTinTxt.length() == 0))
            return;

        // ファイルの拡張子を調べて、拡張子が存在しないときは付加します
        if (!StringUtil.isSameExtension(saveTinTxt, "txt"))
            saveTinTxt = saveTinTxt + ".txt";

        // ファイルを作成します
        File saveTinTxtFile = new File(saveTinTxt);

        // TIN点数を取得します
        int triPointCount = triPointTile.size();

        // 三角配列リストを取得します
        ArrayList triPointList = new ArrayList<>(triPointCount);
        // An empty list sized to the tile count is filled by the tile with its triangles and then
        // handed to the writer.
        triPointTile.referTriPoint(triPointList);

        // TINテキストライターを作成します
        TINTxtWriter tINTxtWriter = new TINTxtWriter(triPointList);

        // TXTファイルに出力します
        boolean isDemo01 = !hasLicense;
        // The save is reported only when the writer returns true. isDemo01 is true whenever no
        // license is held, and the count is labelled as the number of triangle polygons.
        if (tINTxtWriter.writeTxtFile(saveTinTxtFile.getAbsolutePath(), true, false,
                landReport, isDemo01))
            // レポートします
            landReport.reportSave(saveTinTxtFile,
                    "三角ポリゴン数=" + Fmt.insertComma(triPointCount));
    }
}
