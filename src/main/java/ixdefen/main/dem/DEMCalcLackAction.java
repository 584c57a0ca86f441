/*
 * Computes, for each map sheet, the share of square mesh cells with too few laser points ("欠測率",
 * the missing-measurement rate) and writes one CSV row per sheet. processDialog checks the inputs
 * chosen in DEMCalcLackDialog. process00 → process01 → process02 then builds a TIN from the region
 * polygon shapefile, and optionally from a water polygon shapefile. For each "_org.txt"/"_grd.txt"
 * file, it derives the sheet rectangle from the file name and loads the points lying in that
 * rectangle. process03 then classifies the cells. The field checkSegmentTileWater is set as a side
 * effect of createTriPointTile for the water polygon, and process01 clears it after the run.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * レーザ欠測率を算出するActionの実装クラスです。
 * 設定は<code>DEMCalcLackDialog</code>で行います。
 */
public class DEMCalcLackAction extends WelraTroAction {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Actionのタイトル
     */
    private static final String MENU_NAME = "レーザ欠測率算出";

    /**
     * メッシュ入力のテキストファイル末尾文字列
     */
    private static final String POST_INPUT_ORG_TXT = "_org.txt";

    /**
     * メッシュ入力のテキストファイル末尾文字列
     */
    private static final String POST_INPUT_GRD_TXT = "_grd.txt";

    /**
     * チェックポイントの1タイルあたりの点数
     */
    private static final int POINT_PER_TILE = 30;

    /**
     * 水部ポリゴンの線分と矩形の重なりを判定するためのオブジェクト
     */
    private CheckSegmentTile checkSegmentTileWater = null;

    /**
     * 計測作業のダイアログ
     */
    private DEMCalcLackDialog demCalcLackDialog;

    /**
     * メニューを構築します。
     * 
     * @param enabled
     *            有効/無効 の設定
     * @param appMediator
     *            システム関連のメッセージ中継
     */
    public DEMCalcLackAction(boolean enabled, AppMediator appMediator) {
        // MENU_NAME serves both as the action title and as the title of the warning dialogs this
        // class shows.
        super(MENU_NAME, enabled, appMediator);
    }

    /**
     * Actionオブジェクトのダイアログを表示します。
     * 
     * @return ダイアログで「処理実行」を選択した場合はtrue
     */
    @Override
    public boolean processDialog() {

        // Any one of these options, or a valid license, sets hasLicense. None of them is required
        // for processing to go on.
        if (OptOpt.option_hokkai_jp_20181222()) {
            hasLicense = true;
        }
        if (OptOpt.option_kk_atec_jp_20191210()) {
            hasLicense = true;
        }
        if (OptOpt.option_toa_ct_co_jp_20180922()) {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        // ライセンスがない場合のダイアログ
        if (!hasLicense && !AppOpt.isLicenseOK()) {
            // Without a license, this only warns. The method does not stop, so the run can still
            // continue.
            StringBuilder msg = new StringBuilder();
            msg.append("ライセンスが設定されていないので、一部のデータを改変します");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
        }

        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centered only on first use. Later calls just call
        // initialize on the same instance, so it keeps its window position.
        if (demCalcLackDialog == null) {
            demCalcLackDialog = new DEMCalcLackDialog(MENU_NAME, appMediator);
            demCalcLackDialog.initialize();
            demCalcLackDialog.pack();
            demCalcLackDialog.setLocationToCenter(landFrame);
        } else {
            demCalcLackDialog.initialize();
        }

        demCalcLackDialog.setVisible(true);

        // キャンセル
        if (!demCalcLackDialog.isOK()) {
            return false;
        }

        // The checks run in order: folder text, existence, directory, non-empty listing, region
        // shapefile, then the optional water shapefile. The first failure shows a warning and
        // returns false.
        String folderTxt = demCalcLackDialog.getFolderTxt();
        if (folderTxt == null || folderTxt.length() == 0) {
            StringBuilder msg = new StringBuilder();
            msg.append("入力フォルダが指定されていません");
            appMediator.showWarningDialog(msg.toString());
            return false;
        }
        File folder = new File(folderTxt);
        if (!folder.exists()) {
            StringBuilder msg = new StringBuilder();
            msg.append("フォルダ[");
            msg.append(folderTxt);
            msg.append("]がありません");
            appMediator.showWarningDialog(msg.toString());
            return false;
        } else if (!folder.isDirectory()) {
            StringBuilder msg = new StringBuilder();
            msg.append("フォルダ[");
            msg.append(folderTxt);
            msg.append("]はフォルダではありません");
            appMediator.showWarningDialog(msg.toString());
            return false;
        }

        // File.listFiles returns null on an I/O error, so null and an empty folder are both
        // rejected here.
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            StringBuilder msg = new StringBuilder();
            msg.append("フォルダ[");
            msg.append(folderTxt);
            msg.append("]にファイルがありません");
            appMediator.showWarningDialog(msg.toString());
            return false;
        }

        // Unlike the water shapefile, the region path gets no empty-string test; only its
        // existence is checked.
        String shpRegion = demCalcLackDialog.getShpRegion();
        File fileShpRegion = new File(shpRegion);
        if (!fileShpRegion.exists()) {
            StringBuilder msg = new StringBuilder();
            msg.append("範囲ポリゴンシェープ");
            msg.append(shpRegion);
            msg.append("がありません");
            appMediator.showWarningDialog(msg.toString());
            return false;
        }

        // The water shapefile is optional. A null or empty path means no water exclusion and skips
        // the existence check.
        String str = demCalcLackDialog.getShpWater();
        if (str != null && str.length() > 0) {
            File fileShpWater = new File(str);
            if (!fileShpWater.exists()) {
                StringBuilder msg = new StringBuilder();
                msg.append("水部ポリゴンシェープ");
                msg.append(str);
                msg.append("がありません");
                appMediator.showWarningDialog(msg.toString());
                return false;
            }
        }

        // 正常実行
        return true;
    }

    /**
     * 処理メイン
     * 
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo sheetInfo, CheckInfo checkInfo,
            Rect3d rect) {
        // The result is true even when process02 stops early on a bad input or a failed CSV open.
        process01(sheetInfo, checkInfo, rect);
        return true;
    }

    /**
     * 処理メイン
     */
    private void process01(CheckInfo sheetInfo, CheckInfo checkInfo, Rect3d rect) {

        // The finally clears the segment tile so a later run that does not use the square method
        // cannot test against the previous run's water lines.
        try {
            // メイン処理
            process02(sheetInfo, checkInfo, rect);
        } finally {
            // 後始末
            checkSegmentTileWater = null;
        }
    }

    /**
     * 処理メイン
     */
    private void process02(CheckInfo sheetInfo, CheckInfo checkInfo,
            Rect3d rect) {

        LandReport landReport = appMediator.getLandReport();

        // メッシュの中心が水部ポリゴン内
        boolean methodPoint = demCalcLackDialog.isMethodWaterPoint();
        // These two flags are only written to the report here. Within the code shown, the square
        // flag takes effect through createTriPointTile, and the point-in-water test runs whenever
        // a water TIN exists.
        landReport.report(Reportable.REPORT, "メッシュの中心が水部ポリゴン内 = " + methodPoint);

        // メッシュの正方形が水部ポリゴンと重なる
        boolean methodSquare = demCalcLackDialog.isMethodWaterSquare();
        landReport.report(Reportable.REPORT, "メッシュの正方形が水部ポリゴンと重なる = " + methodSquare);

        String folderTxt = demCalcLackDialog.getFolderTxt();
        File folder = new File(folderTxt);
        File[] fileArray;

        // フォルダ内のファイルを取得
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            ErrorLog.println("DEMCalcLackAction::process02 null fileTxt");
            return;
        }

        // The filter tests whether a suffix appears anywhere after the first character, not that
        // the name ends with it. A name like "a_org.txt" passes here (index 1) but is dropped
        // later, because getSheetName needs at least seven characters before the suffix.
        ArrayList<File> list = new ArrayList<File>(files.length);
        for (int i = 0; i < files.length; i++) {
            int nArc = files[i].getName().indexOf(POST_INPUT_ORG_TXT);
            if (nArc < 0) {
                nArc = files[i].getName().indexOf(POST_INPUT_GRD_TXT);
            }
            if (nArc > 0) {
                list.add(files[i]);
            }
        }
        if (list.isEmpty()) {
            StringBuilder msg = new StringBuilder();
            msg.append("フォルダ[");
            msg.append(folderTxt);
            msg.append("に");
            msg.append("[");
            msg.append(POST_INPUT_ORG_TXT);
            msg.append(",");
            msg.append(POST_INPUT_GRD_TXT);
            msg.append("]");
            msg.append("で終わるファイルがありません");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
            return;
        }

        // The list is copied into a File[] because readDemFile0 needs the whole array, so that
        // neighbouring sheet files can be searched.
        Object[] objArray = list.toArray();
        fileArray = new File[objArray.length];
        System.arraycopy(objArray, 0, fileArray, 0, objArray.length);

        StringBuilder msg = new StringBuilder();
        msg.append(folder.getAbsolutePath());
        msg.append(" ファイル数 = ");
        msg.append(Fmt.insertComma(fileArray.length));
        landReport.report(Reportable.REPORT, msg.toString());
        appMediator.showReportLastRow();

        // 範囲ポリゴンをオブジェクトにする
        TriPointTile triPointTileRegion = createTriPointTile(true);
        if (triPointTileRegion == null) {
            return;
        }

        appMediator.showReportLastRow();

        // 水部ポリゴンをオブジェクトにする、水部ポリゴンなし(null)の場合あり。
        TriPointTile triPointTileWater = createTriPointTile(false);

        appMediator.showReportLastRow();

        // CheckInfo作成(NGのチェック点)
        CheckInfo checkInfoNG = new CheckInfo(100000);

        // CSV出力ファイル
        String saveCsv = demCalcLackDialog.getSaveCsv();
        // The output path is given a "csv" extension through appendExtension before the file is
        // opened.
        String csv = StringUtil.appendExtension(saveCsv, "csv", true);
        File fileCsv = new File(csv);
        try {
            FileOutputStream fos = new FileOutputStream(fileCsv);
            PrintStream ps = new PrintStream(fos);
            // This header's five columns match the row layout that process03 writes for each
            // sheet.
            ps.println("図郭名称,欠側率%,全点数,OK数,NG数");

            int indexRect = 0;

            // measureCountAll and measureCountCurrent drive the progress display. The current
            // value is the zero-based file index.
            measureCountAll = fileArray.length;

            // ファイルの件数分、繰り返す
            for (int iFile = 0; iFile < fileArray.length; iFile++) {

                // データ処理の進捗状況
                measureCountCurrent = iFile;

                // 地図タイル名 obsu0605_org.txt -> obsu0605
                String sheetName = getSheetName(fileArray[iFile]);
                if (sheetName == null) {
                    continue;
                }
                measureString0 = sheetName;

                // 図郭の矩形範囲
                Rect2d sheet = getSheetRect(fileArray[iFile]);
                if (sheet == null) {
                    continue;
                }

                // 点群をメモリに読み込む
                Point3d[] point3d = readDemFile0(sheet, fileArray, fileArray[iFile].getAbsolutePath());
                if (point3d == null) {
                    continue;
                }

                landReport.report(Reportable.REPORT, sheetName + " 点数=" + Fmt.insertComma(point3d.length));
                appMediator.showReportLastRow();

                // PointCheckerを作成する
                PointChecker pointChecker = createPointChecker(sheet, point3d);

                // Sheetの中心点
                double cx = (sheet.minX + sheet.maxX) / 2.0;
                double cy = (sheet.minY + sheet.maxY) / 2.0;
                Point3d centerPoint = new Point3d(cx, cy, -999.0);

                // 図郭枠矩形
                Polyline3d polyline3d = new Polyline3d(5);
                polyline3d.add(sheet.minX, sheet.minY, -999.0d);
                polyline3d.add(sheet.maxX, sheet.minY, -999.0d);
                polyline3d.add(sheet.maxX, sheet.maxY, -999.0d);
                polyline3d.add(sheet.minX, sheet.maxY, -999.0d);
                polyline3d.add(sheet.minX, sheet.minY, -999.0d);

                // indexRect advances only for sheets that reached this point, so the sheet numbers
                // have no gaps where files were skipped.
                indexRect++;

                sheetInfo.addInfo(indexRect, sheetName, polyline3d, centerPoint, polyline3d);
                // rect grows to the union of all processed sheet rectangles.
                rect.expand(sheet);

                // 欠測エリアを求める
                process03(sheetName, sheet, triPointTileRegion, triPointTileWater,
                        pointChecker, ps, checkInfoNG, checkInfo);

                // Cancellation is tested only after process03, so the current sheet's CSV row has
                // already been written when the loop breaks.
                if (measureCanceled) {
                    break;
                }

                appMediator.updateMemoryStatus();
                appMediator.showReportLastRow();
            }

            // The stream is closed before reportSave is called on the same file.
            ps.close();

            landReport.reportSave(fileCsv);

        } catch (FileNotFoundException ex3) {
            StringBuilder msg3 = new StringBuilder();
            msg3.append("ファイル");
            msg3.append(fileCsv.getAbsolutePath());
            msg3.append("を開くことができません");
            landReport.report(Reportable.WARNING, msg3.toString());
            // Returning here also skips merging the NG markers into sheetInfo.
            return;
        } catch (IOException ex3) {
            StringBuilder msg3 = new StringBuilder();
            msg3.append("ファイル");
            msg3.append(fileCsv.getAbsolutePath());
            msg3.append("の保存で何らかの問題が発生しました");
            landReport.report(Reportable.WARNING, msg3.toString());
            return;
        }

        // NG markers end up in sheetInfo, while OK markers were added straight into checkInfo by
        // process03.
        sheetInfo.merge(checkInfoNG);
    }

    /**
     * 欠測エリアを求める
     */
    private void process03(String sheetName, Rect2d sheet,
            TriPointTile triPointTileRegion, TriPointTile triPointTileWater,
            PointChecker pointChecker,
            PrintStream ps, CheckInfo checkInfoNG, CheckInfo checkInfoOK) {

        LandReport landReport = appMediator.getLandReport();

        // 結果確認にチェック点を表示する
        boolean boolCheck = demCalcLackDialog.isShowCheck();

        // limitPoint is the minimum point count a cell needs to be OK. meshHalf is used to turn
        // each cell center into its square.
        int limitPoint = demCalcLackDialog.getPointCount();
        double meshSize = demCalcLackDialog.getMeshSize();
        double meshHalf = meshSize / 2.0;

        double eps = 0.00001;
        // The eps guards against floating-point shortfall. A 2000 m wide sheet computed as
        // 1999.9999999 with 2 m cells gives (1999.9999999+0.00001)/2 = 1000.000005, which
        // truncates to 1000 cells instead of 999. A leftover strip narrower than one cell is not
        // evaluated.
        int meshX = (int) (((sheet.maxX - sheet.minX) + eps) / meshSize);
        int meshY = (int) (((sheet.maxY - sheet.minY) + eps) / meshSize);

        int countAll;
        int countNG = 0;
        int countOK = 0;
        int countRiver = 0;

        ArrayList<Point3d> listPoint3d = new ArrayList<Point3d>(100);
        ArrayList<Integer> listSegment = new ArrayList<Integer>(100);

        for (int y = 0; y < meshY; y++) {
            // Rows run from the top edge downward. Row 0's center lies half a cell below maxY,
            // while columns run from minX to the right.
            double posY = sheet.maxY - meshHalf - meshSize * y;
            for (int x = 0; x < meshX; x++) {
                double posX = sheet.minX + meshHalf + meshSize * x;

                // 範囲ポリゴン外?
                if (triPointTileRegion.isInTriangle(posX, posY) == false) {

                    // チェック対象外
                    continue;
                }

                // 水部ポリゴンがある場合
                if (triPointTileWater != null) {

                    // 中心が水部ポリゴン内にある
                    if (triPointTileWater.isInTriangle(posX, posY)) {

                        // 水面なのでチェック対象外
                        continue;
                    }

                    // This is non-null only when the square method was chosen and the water
                    // shapefile loaded. Then any water polygon segment crossing the cell square
                    // marks it as shore.
                    if (checkSegmentTileWater != null) {

                        double minX = posX - meshHalf;
                        double minY = posY - meshHalf;
                        double maxX = posX + meshHalf;
                        double maxY = posY + meshHalf;

                        // 四角形の範囲内に河川が通っているか?
                        if (checkSegmentTileWater.pickSegmentByRectangle(minX, minY, maxX, maxY, listSegment) > 0) {

                            // 河川が通っているのでチェック対象外
                            countRiver++;
                            continue;
                        }
                    }
                }

                // 矩形内の点群を抽出する
                int nPoint = pointChecker.listInRectangleRiver(
                        posX - meshHalf, posY - meshHalf,
                        posX + meshHalf, posY + meshHalf,
                        listPoint3d);

                // 欠測が大きい場所
                if (nPoint < limitPoint) {
                    countNG++;

                    if (boolCheck) {
                        Point3d point3d = new Point3d(posX, posY, -999.0);
                        StringBuilder msg5 = new StringBuilder();
                        msg5.append(sheetName);
                        msg5.append(" NG 点数=");
                        msg5.append(nPoint);
                        // The marker number is countNG, which restarts at 1 for each sheet, so
                        // numbers repeat across sheets in checkInfoNG.
                        checkInfoNG.addInfo(countNG, msg5.toString(), point3d, point3d);
                    }

                    // 欠測が小さい場所
                } else {
                    countOK++;
                    // OK点を表示する場合
                    if (boolCheck) {
                        Point3d point3d = new Point3d(posX, posY, -999.0);
                        StringBuilder msg5 = new StringBuilder();
                        msg5.append(sheetName);
                        msg5.append("OK 点数=");
                        msg5.append(nPoint);
                        // OK markers go directly into the caller's checkInfo, numbered per sheet
                        // by countOK.
                        checkInfoOK.addInfo(countOK, msg5.toString(), point3d, point3d);
                    }
                }

            }
        }

        // The total excludes cells outside the region, water-center cells and shore cells, so the
        // rate covers only the evaluated land cells.
        countAll = countOK + countNG;

        StringBuilder msg3 = new StringBuilder();

        // 安全のため
        if (countAll > 0) {
            // Converting to double first avoids integer division. For example, 25 NG out of 1000
            // gives 100*25/1000 = 2.5, printed with two decimals as "2.50".
            double ngRatio = countNG;
            ngRatio = (100.0 * ngRatio) / countAll;

            msg3.append(sheetName);
            msg3.append(",");
            msg3.append(Fmt.fmt(ngRatio, 2));
            msg3.append(",");
            msg3.append(countAll);
            msg3.append(",");
            msg3.append(countOK);
            msg3.append(",");
            msg3.append(countNG);

        } else {

            // チェック対象のメッシュがないので解析しない
            msg3.append(sheetName);
            // With no evaluated cells the rate would divide by zero, so a fixed zero row keeps the
            // sheet listed in the CSV.
            msg3.append(",0.00,0,0,0");
        }

        ps.println(msg3);

        // The shore count is reported only when at least one cell was excluded for it.
        if (countRiver > 0) {
            StringBuilder msg2 = new StringBuilder();
            msg2.append(" 水部の岸辺として判定したグリッドの数 = ");
            msg2.append(Fmt.insertComma(countRiver));
            landReport.report(Reportable.REPORT, msg2.toString());
        }

        appMediator.showReportLastRow();
    }

    /**
     * 範囲ポリゴンまたは水部ポリゴンをオブジェクトにする
     */
    private TriPointTile createTriPointTile(boolean isRegion) {

        LandReport landReport = appMediator.getLandReport();

        String filePath;

        // 範囲POLYGONを取り込む
        if (isRegion) {
            // The region path is required by processDialog. An empty water path returns null
            // before any file checks, meaning the water step is not used.
            filePath = demCalcLackDialog.getShpRegion();

            // 水部POLYGONを取り込む
        } else {
            filePath = demCalcLackDialog.getShpWater();

            if (filePath == null || filePath.length() == 0) {

                // 河川チェック対象なし
                return null;
            }
        }

        File file = new File(filePath);
        if (!file.exists()) {
            StringBuilder msg = new StringBuilder();
            msg.append("ファイル[");
            msg.append(filePath);
            msg.append("]がありません");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
            return null;
        }

        // Each failure below shows a warning and returns null. For the region this aborts the run,
        // while for water the run continues without exclusion.
        SHPData shpData = SHPReadAction.readShpFile(file, appMediator);
        if (shpData == null) {
            StringBuilder msg = new StringBuilder();
            msg.append("ファイル[");
            msg.append(filePath);
            msg.append("]が読み込めません");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
            return null;
        }

        // A polyline shapefile is accepted only if changePolylineToPolygon succeeds. After that
        // the polygon test below must still pass.
        if (shpData.isPolyline()) {
            if (shpData.changePolylineToPolygon()) {
                StringBuilder msg2 = new StringBuilder();
                msg2.append("ファイル[");
                msg2.append(filePath);
                msg2.append("]はポリラインのシェープファイルで、ポリゴンとみなします");
                landReport.report(Reportable.REPORT, msg2.toString());
            } else {
                StringBuilder msg = new StringBuilder();
                msg.append("ファイル[");
                msg.append(filePath);
                msg.append("]はポリラインのシェープファイルで、ポリゴンへの変換ができません");
                appMediator.showWarningDialog(MENU_NAME, msg.toString());
                return null;
            }
        }

        if (!shpData.isPolygon()) {
            StringBuilder msg = new StringBuilder();
            msg.append("ファイル[");
            msg.append(filePath);
            msg.append("]はポリゴンのシェープファイルではありません");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
            return null;
        }

        // getRecordArrayAlive returning null is treated as having no records.
        if (shpData.getRecordArrayAlive() == null) {
            StringBuilder msg = new StringBuilder();
            msg.append("ファイル[");
            msg.append(filePath);
            msg.append("]にはレコードがありません");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
            return null;
        }

        // The TIN is what isInTriangle queries. It answers whether a cell center lies inside any
        // polygon.
        TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
        if (triPointTile == null) {
            StringBuilder msg = new StringBuilder();
            msg.append("ファイル[");
            msg.append(filePath);
            msg.append("]のポリゴンからTINが作成できません");
            appMediator.showWarningDialog(MENU_NAME, msg.toString());
            return null;
        }

        // 水部POLYGONで、四角形が重なるかで判断する場合
        if (!isRegion && demCalcLackDialog.isMethodWaterSquare()) {

            // 河川の線分チェックオブジェクトを作成する
            checkSegmentTileWater = SHPDataUtil.createCheckSegmentTile(shpData, landReport);
        }

        return triPointTile;
    }

    /**
     * 測量分割テキストファイル名から図郭名称を取り出す
     * 
     * @return 図郭名称 例:obsu0605_org.txt -> obsu0605
     */
    private String getSheetName(File file) {

        // This returns null unless the extension is "txt" and one of the two suffixes follows at
        // least seven characters of name.
        String fileName = file.getName();

        // 拡張子を取り出す
        String fileExt = StringUtil.getFileExtension(fileName);
        if (fileExt == null) {
            return null;
        }
        // compareTo is case-sensitive, so a ".TXT" file yields no sheet name.
        if (fileExt.compareTo("txt") != 0) {
            return null;
        }

        // ファイル名から末尾文字列の前の図郭名称を取り出す
        int indexOf = fileName.indexOf(POST_INPUT_ORG_TXT);
        if (indexOf < 0) {
            indexOf = fileName.indexOf(POST_INPUT_GRD_TXT);
        }
        // For example, "obsu0605_org.txt" has the suffix at index 8, giving "obsu0605". A suffix
        // at index 6 or less returns null.
        if (indexOf < 7) {
            return null;
        }

        return fileName.substring(0, indexOf);
    }

    /**
     * 点群のチェッカーを作成する
     */
    private PointChecker createPointChecker(Rect2d sheet, Point3d[] point3dArray) {

        // 1タイルあたりの点数で設定
        PointChecker pointChecker = new PointChecker((Rect2d) sheet.clone(), point3dArray.length, POINT_PER_TILE);

        for (int i = 0; i < point3dArray.length; i++) {
            pointChecker.addPoint(point3dArray[i], null);
        }

        return pointChecker;
    }

    /**
     * 図郭の矩形範囲を取得
     */
    private Rect2d getSheetRect(File file) {

        LandReport landReport = appMediator.getLandReport();

        // 地図タイル名 obsu0605_org.txt -> obsu0605
        String sheetName = getSheetName(file);
        if (sheetName == null) {
            return null;
        }

        // 先頭2文字を除いた図郭コード(大文字)
        String sheetCode6 = sheetName.substring(2, sheetName.length()).toUpperCase();

        // 地図レベル
        int mapLevel = demCalcLackDialog.getMapLevel();

        Rect2d sheet;

        // 2500の4分割図郭
        if (demCalcLackDialog.isMapLevel02500Four()) {
            sheet = SheetUtil.getSheetRect2500Four(sheetCode6, true);

            // それ以外は地図レベルで計算
        } else {
            sheet = SheetUtil.getSheetRect(sheetCode6, mapLevel);
        }

        // This goes to the report, not a dialog. The caller simply skips the file.
        if (sheet == null) {
            StringBuilder msg = new StringBuilder();
            msg.append("図郭名から範囲が計算できません ");
            msg.append(file.getAbsolutePath());
            landReport.report(Reportable.WARNING, msg.toString());
            return null;
        }

        return sheet;
    }

    /**
     * 境界を考慮して範囲内のDEMデータ点群を読み込むメソッドです。
     */
    @SuppressWarnings("unchecked")
    private final Point3d[] readDemFile0(Rect2d sheet, File[] fileTxtArray, String fileName) {

        // The margins are zero, so only points of the sheet itself, its west and south edges
        // included, are kept. Building a new Rect2d leaves sheet unchanged when the margins are
        // edited.
        Rect2d rect = new Rect2d(
                sheet.minX - 0.0d,
                sheet.minY - 0.0d,
                sheet.maxX + 0.0d,
                sheet.maxY + 0.0d);

        // The raw list is filled by readDemFile1, which adds Point3d objects, hence the unchecked
        // warning suppression.
        ArrayList listDem = new ArrayList(100000);

        // 各ファイルを読み込んで、リストに追加する
        for (int index = 0, iz = fileTxtArray.length; index < iz; index++) {

            Rect2d sheetBound = getSheetRect(fileTxtArray[index]);

            if (sheetBound != null) {
                // 必要以上の点を追加しないように少しチェックする
                if (sheetBound.isIntersect(rect)) {
                    readDemFile1(fileTxtArray[index], rect, listDem);
                }
            }
        }

        // An empty result returns null, which makes process02 skip the sheet.
        if (listDem.isEmpty()) {
            StringBuilder msg5 = new StringBuilder();
            msg5.append(fileName);
            msg5.append("の図郭内の点がありません");
            landReport.report(Reportable.WARNING, msg5.toString());
            return null;
        }

        // リストから配列に変換する
        Object[] objArray = listDem.toArray();
        Point3d[] point3dArray = new Point3d[objArray.length];
        System.arraycopy(objArray, 0, point3dArray, 0, objArray.length);

        return point3dArray;
    }

    /**
     * DEMデータテキストファイルを読み込むメソッドです。
     * 境界を考慮して範囲内のデータ点だけを読み込みます。
     * 
     * @param fileTxt
     *            DEMデータテキストファイル
     * @param rect
     *            取り込み範囲
     * @param listDem
     *            読み込んだDEMデータをPoint3d型で格納するArrayList
     */
    private void readDemFile1(File fileTxt, Rect2d rect,
            ArrayList listDem)
    {
        measureString1 = "リード " + fileTxt.getAbsolutePath();

        try {
            int nAll = 0;

            // Each line is expected as "name, x, y, z". The first field is ignored.
            FileReader fr = new FileReader(fileTxt);
            BufferedReader br = new BufferedReader(fr);

            String str;

            // NNNNNNNN, 834880.624, -137232.710, 24.480
            while ((str = br.readLine()) != null) {
                // Lines with fewer than four comma-separated fields, such as headers or blank
                // lines, are skipped and not counted.
                ArrayList<String> list1 = StringUtil.parseComma(str);
                if (list1.size() < 4) {
                    continue;
                }

                String str1 = list1.get(1);
                String str2 = list1.get(2);
                double meshX = StringUtil.parseDouble(str1);
                double meshY = StringUtil.parseDouble(str2);

                // 領域内のデータかをチェック
                if (rect.isInsideOnSpecial(meshX, meshY)) {

                    // 格子のz値をそのまま使う
                    double meshZ = StringUtil.parseDouble(list1.get(3));

                    // 標高値を使う
                    Point3d point3d = new Point3d(meshX, meshY, meshZ);
                    listDem.add(point3d);
                }

                // nAll counts every line with four fields, whether kept or not. So the reported
                // "点数" here is the file's line count, not the number of points added.
                nAll++;
            }

            br.close();

            landReport.reportOpen(fileTxt, "点数=" + Fmt.insertComma(nAll));
            appMediator.showReportLastRow();

        } catch (IOException ex) {
            // On a read error the method returns quietly. Points already added stay in listDem,
            // and no report line is written for this file.
            return;
        }
    }

}
