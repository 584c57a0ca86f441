/*
 * Converts every .txt TIN file in a chosen folder into a point list file of the same name in a
 * save folder. processDialog shows the reused dialog and checks both folders; process00 then calls
 * process01, which lists the files and hands each .txt file to process02. process02 first writes
 * each distinct triangle vertex (collected by createPointChecker) and then 1 m grid points whose
 * height is taken from the TIN, skipping grid points that lie near a vertex. process01 reads its
 * paths from the dialog field, so processDialog must have run first. Progress and cancellation go
 * through the inherited fields measureString0, measureCountAll, measureCountCurrent and
 * measureCanceled.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TINのテキストファイルを点のテキストファイルへ変換する
 */
public class TINTxt2PointTxtAction extends WelraTroAction {

    /** シリアルID */
    private final static long serialVersionUID = 1;

    /** メニュー名 */
    private static final String MENU_NAME = "TINのtxtを点のtxtへ変換";

    /** タイルあたりの点数 */
    private static final int POINT_PER_TILE = 30;

    /** 格子間隔(m) */
    private static final double GRID_SIZE = 1.0;

    /** 小数点以下桁数 */
    private static final int DECIMAL_PLACE = 3;

    /** 変換ダイアログ */
    private TINTxt2PointTxtDialog tinTxt2PointTxtDialog;

    /**
     * コンストラクタ
     *
     * @param appMediator アプリケーションのメディエータクラス
     */
    public TINTxt2PointTxtAction(final AppMediator appMediator) {

        // The menu name is also used as the dialog title.
        super(MENU_NAME, appMediator);
    }

    /**
     * 入力ダイアログを表示する
     * 
     * @return true:実行する false:実行しない
     */
    public boolean processDialog() {

        // The frame is only needed to centre the dialog when it is first created.
        LandFrame landFrame = appMediator.getLandFrame();

        // 入力ダイアログ生成
        if (tinTxt2PointTxtDialog == null) {
            // はじめは再生成する
            tinTxt2PointTxtDialog = new TINTxt2PointTxtDialog(MENU_NAME, appMediator);

            // 初期化する
            tinTxt2PointTxtDialog.initialize();
            // pack sizes the dialog to its contents before it is centred on the frame.
            tinTxt2PointTxtDialog.pack();
            // ダイアログ中央に設定
            tinTxt2PointTxtDialog.setLocationToCenter(landFrame);
        } else {
            // ２回目からは再生成しない
            // 初期化する
            tinTxt2PointTxtDialog.initialize();
        }
        tinTxt2PointTxtDialog.setVisible(true);
        // Cancelling returns false before any folder is checked.
        if (!tinTxt2PointTxtDialog.isOK()) {
            // キャンセルが押された
            return false;
        }
        // ダイアログで選択したファイル
        String openTxt = tinTxt2PointTxtDialog.getOpenTxt();
        // The dialog value is checked as a folder: it must exist, be a directory and hold at least
        // one entry, and each failure shows a warning and returns false.
        File openTxtFile = new File(openTxt);
        // 存在チェック
        if (!openTxtFile.exists()) {
            // 存在しない
            appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
            return false;
        }
        // フォルダ?
        if (!openTxtFile.isDirectory()) {
            // フォルダではない
            appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
            return false;
        }
        // ファイルの個数チェック
        File[] openTxtFiles = openTxtFile.listFiles();
        // listFiles gives null when the path cannot be listed. This check counts entries of any
        // type, and process01 filters them down to .txt files later.
        if (openTxtFiles == null || openTxtFiles.length == 0) {
            // ファイルが0個
            appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
            return false;
        }

        // 保存フォルダ
        String saveTxt = tinTxt2PointTxtDialog.getSaveTxt();
        // The save folder must already exist; nothing here creates it.
        File saveTxtFile = new File(saveTxt);
        // 存在チェック
        if (!saveTxtFile.exists()) {
            // 存在しない
            appMediator.showWarningDialog("フォルダ[" + saveTxt + "]がありません");
            return false;
        }
        // フォルダ?
        if (!saveTxtFile.isDirectory()) {
            // フォルダではない
            appMediator.showWarningDialog("フォルダ[" + saveTxt + "]はフォルダではありません");
            return false;
        }
        return true;
    }

    /**
     * 点のテキストへの変換を実行する
     * 
     * @param checkInfo0 入力ファイル１(使用しない)
     * @param checkInfo1 入力ファイル２(使用しない)
     * @param measureBox 計測エリア(使用しない)
     * @return true:正常 false:異常
     */
    public boolean process00(
            CheckInfo checkInfo0,
            CheckInfo checkInfo1,
            Rect3d measureBox) {

        // 点のテキストへの変換処理を行う
        process01();
        // Always returns true; per-file problems are only reported through landReport.
        return true;
    }

    /**
     * 点のテキストの出力
     */
    private void process01() {
        // 入力するファイルの一覧を取得する
        File srcDir   = new File(tinTxt2PointTxtDialog.getOpenTxt());
        File saveDir  = new File(tinTxt2PointTxtDialog.getSaveTxt());
        // A null result ends the run with no output files.
        File[] txtFiles = TXTFileUtil.listupTxtFiles(srcDir, landReport);
        if (txtFiles == null) {
            // ファイルの取得に失敗しているので終了
            return;
        }

        // 繰り返し処理
        for (int i = 0; i < txtFiles.length; i++) {
            // 進捗表示
            measureString0 = ((i + 1) + " / " + txtFiles.length + " " +
                    txtFiles[i].getName());
            // ファイルの種類を調べる
            if (StringUtil.isSameExtension(txtFiles[i].getName(), "txt")) {
                // txtファイル
                process02(txtFiles[i], saveDir);
            }

            // ループ中断ならチェック
            if (measureCanceled) {
                // Cancellation is checked only after a file is done, so the current file is always
                // finished and saved.
                break;
            }
        }
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        }
        return;
    }

    /**
     * 点のテキストを作成する
     * 
     * @param txt01File 読み込むファイル
     * @param saveDir   保存フォルダ
     */
    private void process02(File txt01File, File saveDir) {

        // ファイルの読み込み
        TriPoint[] triPoints;
        // A file that cannot be read (null) is skipped and produces no output file.
        triPoints = TINTxtReader.createTriPointArray(txt01File, landReport, true);
        if (triPoints == null) {
            return;
        }

        // タイルを作成する
        TriPointTile tile = TriPointTile.createTriPointTile(triPoints);

        // 入力点を格納したオブジェクトを作成する
        PointChecker pointChecker = createPointChecker(triPoints);

        // 格子点を生成する
        // 矩形範囲を作成する
        Rect3d rect3d = new Rect3d();
        // The grid area starts as the XY bounding box of all vertices; expandRound is then given
        // GRID_SIZE on both axes, so the grid starts from this adjusted box, not from the raw
        // extents.
        rect3d.expand(triPoints);
        Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
        rect2d.expandRound(GRID_SIZE, GRID_SIZE);

        // One Point3d is reused for every grid point; getElevationOnTin writes the height into its
        // z.
        Point3d tgCoord = new Point3d();
        // ファイルを開く
        File writeFile = new File(saveDir, txt01File.getName());
        // The output keeps the input file name, so an existing file of that name in saveDir is
        // overwritten.
        try {
            FileOutputStream fos = new FileOutputStream(writeFile);
            BufferedOutputStream bf = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bf);

            // 記録されている点を出力する
            Point3s[] point3sArray = pointChecker.getPoint3sArray();
            // Phase one progress counts vertices, with measureCountCurrent running from 0 to count
            // minus 1.
            measureCountAll = point3sArray.length;
            for (int i = 0; i < point3sArray.length; i++) {
                measureCountCurrent = i;
                // Each line is x,y,z with 3 decimal places. All vertex lines come before all grid
                // lines.
                ps.println(Fmt.fmt(point3sArray[i].x, DECIMAL_PLACE) + ","
                        + Fmt.fmt(point3sArray[i].y, DECIMAL_PLACE) + ","
                        + Fmt.fmt(point3sArray[i].z, DECIMAL_PLACE));
            }

            // 格子点の繰り返し処理
            double gridX;
            double gridY; 
            // Phase two progress counts grid rows. Rows run from minY up to and including maxY, so
            // with minY 0 and maxY 3 the total is 3 while rows 0, 1, 2 and 3 move
            // measureCountCurrent to 4.
            measureCountAll = (int) ((rect2d.maxY - rect2d.minY) / GRID_SIZE);
            measureCountCurrent = 0;
            for (gridY = rect2d.minY; gridY <= rect2d.maxY; gridY += GRID_SIZE) {
                measureCountCurrent++;
                // X stops before maxX, while Y includes maxY.
                for (gridX = rect2d.minX; gridX < rect2d.maxX; gridX += GRID_SIZE) {
                    // X,Y座標
                    tgCoord.x = gridX;
                    tgCoord.y = gridY;
                    // 標高を求める
                    boolean result = tile.getElevationOnTin(tgCoord);
                    // false means the grid point lies outside every triangle, so no height exists
                    // and the point is skipped.
                    if (!result) {
                        // 範囲外
                        continue;
                    }
                    double h = tgCoord.z;
                    // 既存の点と被らないか
                    Point3s nearPoint = pointChecker.searchNearPoint2D(gridX, gridY, 0.5, null);
                    if (nearPoint != null) {
                        // 被ったので追加しない
                        continue;
                    }
                    // 出力する
                    ps.println(Fmt.fmt(gridX, DECIMAL_PLACE) + "," + Fmt.fmt(gridY, DECIMAL_PLACE) + "," + Fmt.fmt(h, DECIMAL_PLACE));
                }
            }

            // Closing flushes the buffered lines to disk; the success report follows.
            ps.close();
            landReport.report(Reportable.GOODNEWS, writeFile.getAbsolutePath() + "を保存しました");
        } catch (FileNotFoundException e) {
            // Only opening the file can fail here. The failure is logged and reported as a
            // warning, and the next file is still processed.
            Chk.wrt("TINTxt2PointTxtAction::process02 " + "FileNotFoundException [" + writeFile.getAbsolutePath() + "]");
            landReport.report(Reportable.WARNING, writeFile.getAbsolutePath() + "を保存のため開くことができません");
        }
    }

    /**
     * 入力点を格納したオブジェクトを作成する
     * 
     * @param triPoints TINの三角形配列
     * @return 点のチェックオブジェクト PointCheckerのオブジェクト
     */
    private PointChecker createPointChecker(
            TriPoint[] triPoints) {
        // 簡易チェック用オブジェクトを作成する
        Rect3d coordBox = new Rect3d();
        // The checker covers the XY box of all vertices and is sized from the triangle count and
        // POINT_PER_TILE.
        coordBox.expand(triPoints);
        Rect2d rect2d = new Rect2d(coordBox.minX, coordBox.minY, coordBox.maxX, coordBox.maxY);
        PointChecker pointChecker = new PointChecker(rect2d, triPoints.length, POINT_PER_TILE);

        // Vertices are shared between neighbouring triangles, so each corner is looked up before
        // it is added. A shared corner is registered only once, and only the first z seen for that
        // position is kept.
        Point3d[] vertex = new Point3d[3];
        for (int i = 0; i < triPoints.length; i++) {
            vertex[0] = triPoints[i].apex0;
            vertex[1] = triPoints[i].apex1;
            vertex[2] = triPoints[i].apex2;
            for (int j = 0; j < 3; j++) {
                // 節点が登録済みなら追加しない
                if (pointChecker.searchPoint(vertex[j].x, vertex[j].y, null, true) != null) {
                    // 登録済み
                    continue;
                }

                // 未登録の点を登録する
                pointChecker.addPoint(vertex[j].x, vertex[j].y, vertex[j].z, null, false);
            }
        }
        return pointChecker;
    }
}
