/*
 * Builds, for each .dat NIF2 file in a chosen folder, a new NIF2 file of polygons offset from
 * reference polygons that are found through their text annotations. A kind-definition CSV gives
 * each kind an offset, an output layer, a line type and a merge flag. An annotation CSV marks
 * which kinds each annotation text belongs to. actionPerformed checks the folders on the event
 * thread and then hands off to a worker thread running process0 through process5, which reads each
 * file, indexes its closed polygons, matches annotations to enclosing polygons, and offsets and
 * writes them. Problems and created polygons build up in two CheckInfo lists that are handed on
 * after the run.
 */
package ixdefen.main.nif;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.NIFWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** NIF2から内側ポリゴンNIF2作成 */
public class NIFInsidePolygonNifAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;

    // メニューの文字列
    private static final String MENU_NAME = "NIF2から内側ポリゴンNIF2作成";

    // キーコード
    private static final int KEY_CODE = 0;

    // 3Dフラグ
    private static final boolean IS_3D = false;

    // 矩形検索のタイル当たりの矩形の数
    private static final int RECTANGLE_PER_TILE = 30;

    // 種別集合, CSVファイル1の1行
    private class KindSet {
        /**
         * One kind read from a data row of the kind-definition CSV. The kind text is also its key
         * in the map built by readKindDefCsv, so a later row with the same kind replaces an
         * earlier one.
         */
        String kind;        // 種別
        /**
         * The sign picks the side flag passed to Geom2d.getParallelPolyline, and the distance is
         * |offset| * scale / 1000; for example, 2 at scale 500 gives 2 * 500 / 1000 = 1.0 drawing
         * unit.
         */
        double offset;      // 隙間[mm]
        int layerCode;      // レイヤ
        int lineType;       // ラインタイプ
        /**
         * Set when the fifth CSV column holds any non-empty text, so even "0" turns merging on.
         * Merged kinds go through process5 instead of being offset polygon by polygon.
         */
        boolean connect;    // 結合対象

        // コンストラクタ
        KindSet(String kind, double offset, int layerCode,
            int lineType, boolean connect) {
            this.kind = kind;
            this.offset = offset;
            this.layerCode = layerCode;
            this.lineType = lineType;
            this.connect = connect;
        }
    }

    // データ集合, CSVファイル2の1行
    private class DataSet {
        // 注記
        String annotation;

        // 種別毎の対象
        boolean target[];

        // 処理中の注記
        NIFAnnotation nifAnnotation;

        // 処理中のポリゴン
        NIFPolyline nifPolyline;

        // コンストラクタ
        DataSet(String annotation, boolean target[]) {
            // Rows keep CSV order, and target is indexed like kindSetArray, so target[i] refers to
            // kindSetArray[i]. The two nif fields hold the match for the file currently being
            // processed.
            this.annotation = annotation;
            this.target = target;
        }

        // 処理ポリゴンをクリア
        void resetNifData() {
            // Called on every data set at the start of each file, so a polygon matched in an
            // earlier file is never offset again for a later file where its annotation finds
            // nothing.
            nifAnnotation = null;
            nifPolyline = null;
        }

        // 処理ポリゴンを設定
        void setNifData(NIFAnnotation nifAnnotation, NIFPolyline nifPolyline) {
            // Set only when exactly one enclosing polygon was found. If the same annotation text
            // appears more than once in one file, each new match overwrites the previous one.
            this.nifAnnotation = nifAnnotation;
            this.nifPolyline = nifPolyline;
        }
    }

    // アプリメディエータ
    private AppMediator appMediator;

    // 種別集合の配列
    private KindSet[] kindSetArray;

    // データ集合のハッシュマップ
    private HashMap hashMapAnnotation;

    // 未処理の途中結果
    private int consecutiveChecked;
    /**
     * Both counters are reset to zero per file in process3 and incremented just before each
     * addInfo call. Numbering in the checked and confirm lists therefore restarts at 1 for every
     * file, while the lists themselves span the whole run.
     */
    private int consecutiveConfirm;

    // ダイアログ
    private NIFInsidePolygonNifDialog nifInsidePolygonNifDialog;

    /** コンストラクタ */
    public NIFInsidePolygonNifAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /** アクション呼び出し */
    public void actionPerformed(ActionEvent ev) {
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログを表示
        if (nifInsidePolygonNifDialog == null) {
            // The dialog is built once and kept. Only this first call packs it and centres it on
            // the main frame; later actions only reinitialize it.
            nifInsidePolygonNifDialog =
                new NIFInsidePolygonNifDialog(MENU_NAME, appMediator);
            nifInsidePolygonNifDialog.initialize();
            nifInsidePolygonNifDialog.pack();
            nifInsidePolygonNifDialog.setLocationToCenter(landFrame);
        } else {
            nifInsidePolygonNifDialog.initialize();
        }
        nifInsidePolygonNifDialog.show();
        if (!nifInsidePolygonNifDialog.isOK()) {
            // キャンセル時
            return;
        }

        // レポートパネルを表示
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        // 入力フォルダ
        String folderOpen = nifInsidePolygonNifDialog.getFolderOpen();
        // Both folders are checked here on the event thread. Any failure shows a warning and
        // returns before a worker thread starts. Only the input folder's direct listing is used,
        // without descending into subfolders.
        if (folderOpen != null && folderOpen.length() != 0) {
            File fileTarget = new File(folderOpen);
            if (!fileTarget.exists()) {
                appMediator.showWarningDialog("フォルダ[" + folderOpen +
                    "]がありません");
                return;
            }
            if (!fileTarget.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + folderOpen +
                    "]はフォルダではありません");
                return;
            }
            // listFiles returns null on an I/O error, and that case is treated like an empty
            // folder.
            File[] fileOpen = fileTarget.listFiles();
            if (fileOpen == null || fileOpen.length == 0) {
                appMediator.showWarningDialog("フォルダ[" + folderOpen +
                    "]にファイルがありません");
                return;
            }
            // NIF保存フォルダ
            String folderSave = nifInsidePolygonNifDialog.getFolderSave();
            if (folderSave != null && folderSave.length() != 0) {
                File fileTargeW = new File(folderSave);
                if (!fileTargeW.exists()) {
                    appMediator.showWarningDialog("フォルダ[" + folderSave +
                        "]がありません");
                    return;
                }
                if (!fileTargeW.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ[" + folderSave +
                        "]はフォルダではありません");
                    return;
                }
                // 別スレッドで処理を行う
                spawn(fileOpen);
            } else {
                appMediator.showWarningDialog(
                    "出力フォルダが指定されていません");
                return;
            }
        } else {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
    }

    /** 別スレッドで処理を行う */
    private void spawn(final File[] files) {
        // Runnableを定義
        Runnable runna = new Runnable() {
            public void run() {
                // 処理を行う
                process0(files);
            }
        };
        // 新しいスレッド中でRunnableを実行
        Thread thread = new Thread(runna);
        // The thread is started and not joined, so actionPerformed returns at once while process0
        // runs the whole job.
        thread.start();
    }

    /** 処理を行う */
    private void process0(File[] files) {
        LandReport landReport = appMediator.getLandReport();

        // 処理開始
        landReport.report(Reportable.REPORT,
            MENU_NAME + "開始...");

        // カーソルを変更
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorPrev = landFrame.getCursor();
        // The wait cursor is set before the try block so that the finally block restores the
        // earlier cursor whether the run ends normally, by cancel or by an exception.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // 進捗ダイアログを開始
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            // The monitor is started before process1, which, along with the methods below it,
            // keeps the inherited measure fields current while the monitor is shown.
            monitor.spawn(appMediator.getLandFrame());

            // 本体処理
            process1(files, monitor);
        } catch(OutOfMemoryError er) {
            // メモリ不足例外
            System.gc();
            // メモリ不足
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            // After running out of memory, garbage collection is requested first so that reporting
            // and the dialog have room to run. The run then ends without handing any check list to
            // the application.
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch(Exception ex) {
            // 例外
            ex.printStackTrace();
            // Other exceptions are only printed. As with out-of-memory, process1 never reaches the
            // point where the check lists are passed on.
            return;
        } finally {
            // 復旧
            landFrame.setCursor(cursorPrev);

            // 処理終了
            landReport.report(Reportable.REPORT,
                MENU_NAME + "終了");
            appMediator.showReportLastRow();
            // measureProcessDone marks the end of work for the measuring base class. Both per-run
            // tables are dropped, so the next run rebuilds them from the CSV files.
            measureProcessDone = true;
            kindSetArray = null;
            hashMapAnnotation = null;
        }
    }

    /** 本体処理を行う */
    private void process1(File[] files, MonitorMulti monitor) {
        LandReport landReport = appMediator.getLandReport();

        // 未処理の領域情報と登録したポリゴンの情報
        CheckInfo checked = new CheckInfo(1000);
        // Both lists are created once per run, with an initial size of 1000, and shared by every
        // file. checked gathers unmatched or ambiguous annotations and unclosed offsets; confirm
        // gathers each offset polygon written.
        CheckInfo confirm = new CheckInfo(1000);

        // 処理中
        process2(files, checked, confirm, monitor);
        // measureCanceled is the inherited cancel flag. A cancelled run reports the cancel and
        // returns without passing its partial lists on.
        if (measureCanceled) {
            appMediator.showWarningDialog(
                MENU_NAME, "処理を途中でキャンセルしました");
            landReport.report(Reportable.WARNING, 
                "処理を途中でキャンセルしました");
            return;
        }

        // 未処理の領域情報をチェックフレームに渡す
        appMediator.setCheckInfoChecked(checked, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirm);

        // The confirm list takes priority when choosing which coordinate list panel to open. The
        // checked panel opens only when no polygon was created.
        if (confirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        } else if (checked.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }
    }

    /** 処理中 */
    private void process2(
        File[] files, CheckInfo checked, CheckInfo confirm, MonitorMulti monitor) {
        appMediator.getLandReport();

        // CSVファイル1の読み込み
        HashMap hashMap = readKindDefCsv(nifInsidePolygonNifDialog.getOpenCsv1());
        // A null result means a warning dialog was already shown, so the run stops without further
        // messages. Both CSV files are read once per run, before any NIF2 file.
        if (hashMap == null) {
            return;
        }

        // CSVファイル2の読み込み
        DataSet[] dataSets =
            readAnnotationCsv(nifInsidePolygonNifDialog.getOpenCsv2(), hashMap);
        // readAnnotationCsv also fills kindSetArray as a side effect, and process3, process4 and
        // process5 all index that array, so it must succeed before any file is processed.
        if (dataSets == null) {
            return;
        }

        // NIF2ファイル群の処理
        for (int index = 0; index < files.length; index++) {
            // Only names with the .dat extension are processed, and other files in the folder are
            // ignored. Cancel is checked only between files, so a file already started is finished
            // first.
            if (StringUtil.isSameExtension(files[index].getName(), ".dat")) {
                process3(files[index], dataSets, checked, confirm, monitor);
            }
            // キャンセルされた場合
            if (measureCanceled) {
                break;
            }
        }
    }

    /** NIF2ファイルの処理中 */
    private void process3(
        File file, DataSet[] dataSets, CheckInfo checked, CheckInfo confirm, MonitorMulti monitor){
        LandReport landReport = appMediator.getLandReport();

        //改行
        landReport.report(Reportable.SEPARATOR, "");

        // NIF2ファイルの処理
        landReport.report(Reportable.REPORT, file.getAbsolutePath() + "...");

        // 未処理の途中結果
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        // 時間計測
        measureString0 = file.getName();

        // NIF2ファイルのリード
        NIFData nifDataSrc = readNifFile(file);
        // A file that cannot be read is skipped, and process2 goes on to the next file.
        if (nifDataSrc == null) {
            return;
        }

        // 矩形チェッカを作成
        RectChecker rectChecker = createRectChecker(
            nifInsidePolygonNifDialog.getInputPolygonLayer(),
            nifInsidePolygonNifDialog.getInputPolygonLinetype(), nifDataSrc);
        // Null means the file has no polylines, or none that are closed polygons of at least four
        // points on the dialog's input layer and line type. Such a file produces no output.
        if (rectChecker == null) {
            return;
        }

        // NIFファイル中の注記を特定
        NIFAnnotation[] annotations = nifDataSrc.getAnnotationArray();
        if (annotations == null) {
            landReport.report(Reportable.WARNING,
                file.getName() + "には注記がありません");
            return;
        }
        landReport.report(Reportable.REPORT,
            file.getName() + "の注記の数=" + annotations.length);

        // countRef counts successful annotation matches, not distinct data sets, so a repeated
        // annotation text can add more than once. Zero means there is nothing to offset and no
        // output file.
        int countRef = matchAnnotationPolygon0(nifDataSrc, rectChecker, dataSets, checked);
        if (countRef == 0) {
            landReport.report(Reportable.REPORT,
                file.getName() + "には参照する注記とポリゴンがありません");
            return;
        }

        // 保存用NIFデータ
        String folderSave = nifInsidePolygonNifDialog.getFolderSave();
        // The output file takes the input file's name inside the save folder.
        File fileDst = new File(folderSave + File.separator + file.getName());
        NIFData nifDataDst = new NIFData(fileDst.getAbsolutePath(), fileDst.getName());

        // オフセットの計算用
        double scale = nifDataSrc.getScaleX();

        // 種別毎の処理
        for (int indexKind = 0; indexKind < kindSetArray.length; indexKind++) {
            // Kinds are handled in kindSetArray order, and each kind's results are added to
            // nifDataDst as a group. A matched polygon is offset once for every kind its data set
            // marks.
            process4(indexKind, dataSets, scale, nifDataDst, checked, confirm);
        }

        // 参照するポリゴンを出力ファイルにコピー
        if (nifInsidePolygonNifDialog.isCopyPolygon()) {
            // Copies keep the matched polygon's X, Y and Z values and its 3D flag, but take the
            // dialog's output layer and line type.
            for (int indexDataSet = 0; indexDataSet < dataSets.length; indexDataSet++) {
                if (dataSets[indexDataSet].nifPolyline != null) {
                    nifDataDst.addPolygon(
                        nifInsidePolygonNifDialog.getOutputPolygonLayer(),
                        0,
                        nifInsidePolygonNifDialog.getOutputPolygonLinetype(),
                        dataSets[indexDataSet].nifPolyline.getCount(),
                        dataSets[indexDataSet].nifPolyline.getX(),
                        dataSets[indexDataSet].nifPolyline.getY(),
                        dataSets[indexDataSet].nifPolyline.getZ(),
                        dataSets[indexDataSet].nifPolyline.is3D());
                }
            }
        }

        // countElem also counts copied reference polygons, so a file with copies but no offset
        // results is still saved.
        if (nifDataDst.countElem() == 0) {
            // 要素がない場合は保存しない
            Chk.wrt("NIFInsidePolygonNifAction::process3 zero elem " +
                nifDataDst.getFileName());
            return;
        }

        // 処理時間の計算の準備
        measureString1 = "保存 " + nifDataDst.getFileName();
        // Saving is shown to the progress monitor as a single step.
        measureCountAll = 1;
        measureCountCurrent = 0;

        // 用紙範囲の設定
        Rect3d rect3d = nifDataDst.getBoundingBox();
        if (rect3d == null) {
            ErrorLog.println("NIFInsidePolygonNifAction::process3 nifDataDst null rect3d " +
                nifDataDst.getFileName());
            return;
        }
        // The sheet rectangle is the XY extent of the output's bounding box, and the scale is
        // copied from the source file's X and Y scales.
        nifDataDst.setSheetRect(
            new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY));
        nifDataDst.setScale(nifDataSrc.getScaleX(), nifDataSrc.getScaleY());
        NIFWriteAction.writeProcessNif(nifDataDst, fileDst, null, false, appMediator);
    }

    /** 種別毎の処理 */
    private void process4(int indexKind, DataSet[] dataSets, double scale,
        NIFData nifDataDst, CheckInfo checked, CheckInfo confirm) {
        // ポリゴンのリスト
        ArrayList listLine = new ArrayList(dataSets.length);

        // Unmerged kinds offset each matched polygon separately; merged kinds first join all their
        // polygons into one area in process5.
        if (!kindSetArray[indexKind].connect) {
            // 種類のポリゴンを内側オフセット
            for (int indexDataSet = 0; indexDataSet < dataSets.length; indexDataSet++) {
                if (dataSets[indexDataSet].target[indexKind] &&
                    dataSets[indexDataSet].nifPolyline != null) {
                    NIFPolyline nifPolylineSrc = dataSets[indexDataSet].nifPolyline;
                    Polyline2d poly2 = new Polyline2d(
                        nifPolylineSrc.getCount(),
                        nifPolylineSrc.getX(),
                        nifPolylineSrc.getY());
                    if (poly2.getArea() < 0) {
                        // 右回りの場合は左回りにする
                        poly2.reverse();
                    }
                    // The output arrays are twice the input vertex count, giving the offset
                    // routine room for more points than the input has. Its return value is the
                    // number of points it actually wrote.
                    int dstCount = poly2.size();
                    double[] dstX = new double[dstCount * 2];
                    double[] dstY = new double[dstCount * 2];
                    // A positive offset passes true, so the ring moves to its left, which is
                    // inward now that it runs counterclockwise. Zero or a negative offset passes
                    // false, and a negative value is still used as its absolute distance.
                    int count = Geom2d.getParallelPolyline(poly2.size(),
                        poly2.getX(), poly2.getY(),
                        kindSetArray[indexKind].offset > 0, // 左回りなので左側が内側
                        Math.abs(kindSetArray[indexKind].offset) * scale / 1000,
                        false, dstX, dstY);
            
                    // A result of fewer than four points cannot close around three distinct
                    // corners. Such a result is dropped silently, without an entry in the checked
                    // list.
                    if (count >= 4) {
                        // 有効な結果が得られた場合
                        Polyline3d poly3d = new Polyline3d(count, dstX, dstY);
                        // Closure is tested by exact equality of the first and last X and Y. An
                        // open result is recorded in checked and is never written.
                        if (dstX[0] != dstX[count - 1] ||
                            dstY[0] != dstY[count - 1]) {
                            // 閉じていない場合は追加しない
                            Chk.wrt("NIFInsidePolygonNifAction::process4 not closed");
                            consecutiveChecked++;
                            checked.addInfo(
                                consecutiveChecked,
                                nifDataDst.getFileName() + " 閉じたポリゴンができません",
                                poly3d, poly3d.getFirstPoint());
                            continue;
                        }
                        // 結果のリストに追加
                        listLine.add(poly3d);
                    }
                }
            }
        } else {
            // 種類毎の処理, 結合する場合
            process5(indexKind, dataSets, scale, nifDataDst.getFileName(),
                listLine, checked, confirm);
        }

        // ポリゴンのリストを保存用NIFデータに登録
        int nCount = listLine.size();
        if (nCount == 0) {
            // 有効なポリゴンがなかった場合
            return;
        }
        Object[] obj = listLine.toArray();
        for (int index = 0; index < nCount; index++) {
            Polyline3d poly3d = (Polyline3d)obj[index];
            // The 2D area is taken before reversing, so its sign is for the orientation returned
            // by the offset step. A positive value is labelled as an outer ring, and zero or
            // negative as an inner ring.
            double area2D = poly3d.getArea2D();
            // 点列を逆順にして左回りを右回りにする
            poly3d.reverse();
            // Offset results use the kind's layer and line type, and are written with IS_3D set to
            // false whatever the source polygon was.
            nifDataDst.addPolygon(kindSetArray[indexKind].layerCode, 0,
                kindSetArray[indexKind].lineType,
                poly3d.size(), poly3d.getX(), poly3d.getY(), poly3d.getZ(), IS_3D);
            // 未処理の途中結果
            consecutiveConfirm++;
            // Each written polygon is also added to the confirm list with its kind, layer, line
            // type, ring side, vertex count and area, numbered per file through
            // consecutiveConfirm.
            confirm.addInfo(
                consecutiveConfirm,
                nifDataDst.getFileName() +
                " 登録したポリゴン" +
                " 種別=" + kindSetArray[indexKind].kind +
                " レイヤ=" + kindSetArray[indexKind].layerCode +
                " ラインタイプ=" + kindSetArray[indexKind].lineType +
                (area2D > 0.0 ? " 外周" : " 内周") +
                " 頂点数=" + poly3d.size() +
                " 面積=" + area2D,
                poly3d, poly3d.getFirstPoint(), poly3d);
        }
    }

    /** 種類毎の処理 */
    private void process5(int indexKind, DataSet[] dataSets, double scale,
        String fileName, ArrayList listLine, CheckInfo checked, CheckInfo confirm) {
        // 種類のポリゴンを1つに結合した領域を求める
        PolygonArea polygonArea = new PolygonArea();
        // countSet counts only polygons actually fed into the merge; if it stays zero, no area is
        // built and listLine is left unchanged.
        int countSet = 0;
        for (int indexDataSet = 0; indexDataSet < dataSets.length; indexDataSet++) {
            if (dataSets[indexDataSet].target[indexKind] &&
                dataSets[indexDataSet].nifPolyline != null) {
                NIFPolyline nifPolylineSrc = dataSets[indexDataSet].nifPolyline;
                Polyline2d poly2 = new Polyline2d(
                    nifPolylineSrc.getCount(),
                    nifPolylineSrc.getX(),
                    nifPolylineSrc.getY());
                if (poly2.getArea() < 0) {
                    // 右回りの場合は左回りにする
                    poly2.reverse();
                }
                // Rings of zero area, for example all vertices on one point or one line, are left
                // out of the merge.
                if (poly2.getArea() != 0.0) {
                    // 頂点だけのポリゴンに対応
                    polygonArea.add(poly2.size(), poly2.getX(), poly2.getY());
                    countSet++;
                }
            }
        }
        if (countSet == 0) {
            return;
        }
        // Each ring of the merged area is offset on its own, so one kind can yield several output
        // polygons, including holes.
        Polyline3d[] polyline3d0 = polygonArea.getPolyline3d();
        if (polyline3d0 == null) {
            Chk.wrt("NIFInsidePolygonNifAction::process5 null polyline3d0");
            return;
        }
        for (int indexPoly = 0; indexPoly < polyline3d0.length; indexPoly++) {
            // ポリゴンを内側オフセット
            int dstCount = polyline3d0[indexPoly].size();
            double dstX[] = new double[dstCount * 2];
            double dstY[] = new double[dstCount * 2];
            // With a positive offset, the shared left-side flag shrinks outer boundaries and
            // widens holes, so both move away from the filled area.
            int count = Geom2d.getParallelPolyline(polyline3d0[indexPoly].size(),
                polyline3d0[indexPoly].getX(),
                polyline3d0[indexPoly].getY(),
                kindSetArray[indexKind].offset > 0, // 外周は左回り、穴は右回りなので左側が内側
                Math.abs(kindSetArray[indexKind].offset) * scale / 1000,
                false, dstX, dstY);
            // The same rules apply as in process4: fewer than four points is dropped, an open
            // result goes to checked, and only closed results reach listLine for process4 to
            // write.
            if (count >= 4) {
                // 有効な結果が得られた場合
                Polyline3d polyline3d1 = new Polyline3d(count, dstX, dstY);
                if (dstX[0] != dstX[count - 1] ||
                    dstY[0] != dstY[count - 1]) {
                    // 閉じていない場合は追加しない
                    Chk.wrt("NIFInsidePolygonNifAction::process5 not closed");
                    consecutiveChecked++;
                    checked.addInfo(
                        consecutiveChecked,
                        fileName + " 閉じたポリゴンができません",
                        polyline3d1, polyline3d1.getFirstPoint());
                    continue;
                }
                // 結果のリストに追加
                listLine.add(polyline3d1);
            }
        }
    }

    /** NIF2ファイルのリード */
    private NIFData readNifFile(File file) {
        LandReport landReport = appMediator.getLandReport();

        // 処理時間の計算の準備
        measureString1 = "リード";
        measureCountAll = 1;
        measureCountCurrent = 0;
        try {
            // The flag true and landReport are passed straight to NIFReader. Any exception becomes
            // a warning and a null result, which makes process3 skip the file.
            NIFData nifData = new NIFReader().readNifFile(file.getAbsolutePath(),
                file.getName(), true, landReport);
            if (nifData != null) {
                // リードの成功を通知
                landReport.report(Reportable.REPORT,
                    file.getName() + "をリードしました");
            }
            return nifData;
        } catch(Exception ex) {
            // 例外
            landReport.report(Reportable.WARNING,
                file.getName() + "リードでエラーが発生しました");
            return null;
        }
    }

    /** CSVファイル1の読み込み */
    private HashMap readKindDefCsv(String openCsv1) {
        LandReport landReport = appMediator.getLandReport();

        File fileCsv1 = new File(openCsv1);
        CSVData csvData = new CSVData();
        // A failed read or an empty file shows a warning dialog and returns null, which stops the
        // whole run in process2.
        if (!csvData.readCsvFile(
            fileCsv1.getAbsolutePath(),
            fileCsv1.getName(),
            landReport)) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv1 + "がリードできません");
            return null;
        }
        int countLine = csvData.getRowCount();
        if (countLine == 0) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv1 + "にはデータがありません");
            return null;
        }

        // 種別定義
        landReport.report(Reportable.REPORT, "種別定義...");
        HashMap hashMap1 = new HashMap(countLine);
        // Row 0 is a header and is skipped. A row with fewer than four columns, or an empty kind,
        // offset, layer or line type, is skipped without a message.
        for (int indexLine1 = 1; indexLine1 < countLine; indexLine1++) {
            int countColumn = csvData.getColumnCount(indexLine1);
            if (countColumn >= 4) {
                // 種別, 離れ, レイヤ, ラインタイプ (必須), 結合
                String kind = csvData.getString(indexLine1, 0);
                String strOffset = csvData.getString(indexLine1, 1);
                String strLayer = csvData.getString(indexLine1, 2);
                String strLineType = csvData.getString(indexLine1, 3);
                if (kind == null || kind.length() == 0 ||
                    strOffset == null || strOffset.length() == 0 ||
                    strLayer == null || strLayer.length() == 0 ||
                    strLineType == null || strLineType.length() == 0) {
                    // 必須項目がない場合
                    continue;
                }
                boolean connect = false;
                if (countColumn >= 5) {
                    // 結合
                    String strConnect = csvData.getString(indexLine1, 4);
                    if (strConnect != null && strConnect.length() > 0) {
                        // 結合する
                        connect = true;
                    }
                }
                // The map key is the raw kind text, so kind names in the annotation CSV header
                // must match it exactly.
                KindSet ks = new KindSet(
                    kind,                           // 種別
                    StringUtil.parseDouble(strOffset),  // 離れ
                    StringUtil.parseInt(strLayer),      // レイヤ
                    StringUtil.parseInt(strLineType),   // ラインタイプ
                    connect);                       // 結合対象
                hashMap1.put(kind, ks);
                // ログに出力
                landReport.report(Reportable.REPORT,
                    " 種別=" + ks.kind +
                    " 離れ=" + ks.offset + 
                    " レイヤ=" + ks.layerCode +
                    " ラインタイプ=" + ks.lineType +
                    " 結合=" + (ks.connect ? "する" : "しない"));
            }
        }
        // If no row qualified, the run stops with the same warning as for an empty file.
        if (hashMap1.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv1 + "にはデータがありません");
            return null;
        }
        return hashMap1;
    }

    /** CSVファイル2の読み込み */
    private DataSet[] readAnnotationCsv(String openCsv2, HashMap hashMap) {
        LandReport landReport = appMediator.getLandReport();

        File fileCsv2 = new File(openCsv2);
        CSVData csvData2 = new CSVData();
        if (!csvData2.readCsvFile(
            fileCsv2.getAbsolutePath(),
            fileCsv2.getName(),
            landReport)) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv2 + "がリードできません");
            return null;
        }
        int countLine2 = csvData2.getRowCount();
        if (countLine2 == 0) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv2 + "にはデータがありません");
            return null;
        }

        // 注記指定
        landReport.report(Reportable.REPORT, "注記指定...");
        // Row 0 lists kind names from column 1 onward, up to the first empty cell; column 0 is
        // left for the annotation heading. For example, a header of annotation,A,B gives
        // kindSetArray [A, B].
        int countColumn = csvData2.getColumnCount(0);
        ArrayList listKind = new ArrayList(countColumn);
        for (int index1 = 1; index1 < countColumn; index1++) {
            String kindSrc = csvData2.getString(0, index1);
            if (kindSrc == null || kindSrc.length() == 0) {
                // 種別が終了した場合
                break;
            }
            KindSet ks = (KindSet)hashMap.get(kindSrc);
            // A kind name missing from the kind-definition CSV aborts the whole run instead of
            // being skipped.
            if (ks == null) {
                appMediator.showWarningDialog(MENU_NAME, openCsv2 +
                    "の1行" + (index1 + 1) + "の種別[" + kindSrc +
                    "]は種別定義CSVにありません");
                return null;
            }
            listKind.add(ks);
            landReport.report(Reportable.REPORT,
                " " + (index1 + 1) + "列 種別=" + kindSrc);
        }
        if (listKind.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv2 + "の1行目に種別がありません");
            return null;
        }

        // 種別集合の配列を作成
        Object[] objKind = listKind.toArray();
        // kindSetArray is kept as a field because later steps index it, and its order fixes which
        // target slot means which kind.
        kindSetArray = new KindSet[objKind.length];
        System.arraycopy(objKind, 0, kindSetArray, 0, objKind.length);

        // データ集合の配列を作成
        hashMapAnnotation = new HashMap(countLine2 - 1);
        ArrayList listAnnotation = new ArrayList(countLine2);
        // Each data row holds an annotation in column 0 and one cell per kind; any non-empty cell
        // marks that kind. With the header above, a row X,,1 gives target [false, true]. Extra
        // columns are ignored, and missing trailing columns stay false.
        for (int indexLine2 = 1; indexLine2 < countLine2; indexLine2++) {
            int countColumn2 = csvData2.getColumnCount(indexLine2);
            if (countLine2 >= 2) {
                // 注記, 対象種別... (必須)
                String annotation = csvData2.getString(indexLine2, 0);
                // Rows with an empty annotation are skipped. Duplicate texts both stay in the
                // array, but matchAnnotationPolygon0 stops at the first equal text, so only the
                // first in CSV order is ever matched.
                if (annotation == null || annotation.length() == 0) {
                    // 必須項目がない場合
                    continue;
                }
                boolean[] target = new boolean[kindSetArray.length];
                for (int indexCol = 1, indexKind = 0;
                    indexCol < countColumn2 && indexKind < kindSetArray.length;
                    indexCol++, indexKind++) {
                    String stringTarget = csvData2.getString(indexLine2, indexCol);
                    if (stringTarget != null && stringTarget.length() > 0) {
                        // 対象種別
                        target[indexKind] = true;
                    }
                }
                DataSet ds = new DataSet(annotation, target);
                listAnnotation.add(ds);
                hashMapAnnotation.put(annotation, ds);
                // ログに出力
                StringBuffer sbTgt = new StringBuffer();
                for (int indexTgt = 0; indexTgt < target.length; indexTgt++) {
                    // The log line shows * for each marked kind and - otherwise, in kindSetArray
                    // order.
                    sbTgt.append(target[indexTgt] ? " * " : " - ");
                }
                landReport.report(Reportable.REPORT,
                    " 種別=" + sbTgt.toString() +
                    " 注記=[" + ds.annotation + "]");
            }
        }
        if (listAnnotation.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME,
                openCsv2 + "にはデータがありません");
            return null;
        }
        // データ集合の配列
        Object[] objAnnotation = listAnnotation.toArray();
        DataSet[] dataSets = new DataSet[objAnnotation.length];
        System.arraycopy(objAnnotation, 0, dataSets, 0, objAnnotation.length);
        return dataSets;
    }

    /** 矩形チェッカを作成 */
    private RectChecker createRectChecker(int layerCode, int lineType,
        NIFData nifDataSrc) {
        LandReport landReport = appMediator.getLandReport();

        // Returns null when the file has no polylines, and the caller then skips the file.
        Object[] objects = nifDataSrc.getPolylineArray();
        if (objects == null) {
            // NIFファイルにポリゴンがない場合
            return null;
        }

        // 処理時間の計算の準備
        measureString1 = "検索構造作成";

        // 矩形チェッカを作成
        Rect3d rect3d = nifDataSrc.getBoundingBox();
        Rect2d rect2d = new Rect2d(
            rect3d.minX, rect3d.minY,
            rect3d.maxX, rect3d.maxY);
        // The checker covers the file's whole bounding box. It is given the total polyline count,
        // not just the polygons added below, together with the per-tile constant.
        RectChecker rectChecker = new RectChecker(rect2d, objects.length,
            RECTANGLE_PER_TILE);

        // ポリゴンの数
        int countPolygon = 0;

        // ポリゴンを抽出
        for (int indexPoly = 0; indexPoly < objects.length; indexPoly++) {
            NIFPolyline nifPolyline = (NIFPolyline)objects[indexPoly];
            // Only polygons on the dialog's input layer and line type are indexed, each under its
            // own XY bounding box, with the polyline as its source object.
            if (nifPolyline.getLayerCode() != layerCode ||
                nifPolyline.getLineType() != lineType) {
                // 指定レイヤとラインタイプ以外は対象外
                continue;
            }
            if (!nifPolyline.isPolygon()) {
                // ポリゴン以外は対象外
                continue;
            }

            int count = nifPolyline.getCount();
            if (count >= 4) {
                // 処理対象
                double[] lineX = nifPolyline.getX();
                double[] lineY = nifPolyline.getY();
                double[] lineZ = nifPolyline.getZ();

                // 閉じているか
                int endIndex = count - 1;
                // Closure is exact equality of the first and last X and Y, the same test later
                // applied to offset results.
                if (lineX[0] != lineX[endIndex] ||
                    lineY[0] != lineY[endIndex]) {
                    // 閉じていない場合はスキップ
                    Chk.wrt("NIFInsidePolygonNifAction::createRectChecker not closed");
                    continue;
                }
                // 矩形を作成
                Rect2d covered = new Rect2d();
                covered.expand(count, lineX, lineY);
                // 矩形を登録
                rectChecker.addRect(covered.minX, covered.minY,
                    covered.maxX, covered.maxY, nifPolyline);
                // 数を更新
                countPolygon++;
            }
        }
        landReport.report(Reportable.REPORT,
            nifDataSrc.getFileName() +
            " レイヤ=" + layerCode +
            "ラインタイプ=" + lineType +
            " ポリゴン数=" + countPolygon);
        if (countPolygon == 0) {
            return null;
        }
        return rectChecker;
    }

    /** 注記とポリゴンの特定, 0 : 一致する注記の数 */
    private int matchAnnotationPolygon0(NIFData nifDataSrc,
        RectChecker rectChecker, DataSet[] dataSets, CheckInfo checked) {
        LandReport landReport = appMediator.getLandReport();

        // データ集合の状態をクリア
        for (int index = 0; index < dataSets.length; index++) {
            // Clearing first guarantees that every data set holds only matches from this file.
            dataSets[index].resetNifData();
        }

        // NIFファイル中の注記を特定
        NIFAnnotation[] annotations = nifDataSrc.getAnnotationArray();
        if (annotations == null) {
            landReport.report(Reportable.WARNING,
                nifDataSrc.getFileName() + "には注記がありません");
            return 0;
        }

        // 注記のレイヤとラインタイプ
        int inputAnnotationLayer =
            nifInsidePolygonNifDialog.getInputAnnotationLayer();
        // Only annotations on the dialog's annotation layer and line type take part in matching.
        int inputAnnotationLinetype =
            nifInsidePolygonNifDialog.getInputAnnotationLinetype();

        int countRef = 0;

        // 処理時間の計算の準備
        measureString0 = nifDataSrc.getFileName() + " 注記とポリゴンの特定";
        measureCountAll = annotations.length;

        // 注記とポリゴンの特定
        for (int indexAnno = 0; indexAnno < annotations.length; indexAnno++) {
            measureCountCurrent = indexAnno;
            // 指定レイヤとラインタイプ
            if (annotations[indexAnno].getLayerCode() != inputAnnotationLayer ||
                annotations[indexAnno].getLineType() != inputAnnotationLinetype) {
                continue;
            }
            // 末尾の空白を削除
            String annotation = StringUtil.removeLastSpace(
                annotations[indexAnno].getAnnotation());
            // Trailing spaces are removed, and an annotation left empty is ignored. The compareTo
            // test is then exact and case-sensitive.
            if (annotation == null || annotation.length() == 0) {
                continue;
            }
            // 注記に対応するデータ集合を探す
            for (int indexDataSet = 0; indexDataSet < dataSets.length; indexDataSet++) {
                // The search stops at the first data set with equal text, whether or not a polygon
                // is found for it.
                if (annotation.compareTo(dataSets[indexDataSet].annotation) == 0) {
                    // 注記に対応するデータ集合が見つかった場合
                    NIFPolyline nifPolylineNear = matchAnnotationPolygon1(
                        annotations[indexAnno], rectChecker,
                        dataSets[indexDataSet], nifDataSrc, checked);
                    if (nifPolylineNear != null) {
                        // 注記に対応するポリゴンが見つかった場合
                        // データ集合にデータを設定
                        dataSets[indexDataSet].setNifData(annotations[indexAnno], nifPolylineNear);
                        // Every successful match is counted, including repeats of the same text.
                        countRef++;
                    }
                    break;
                }
            }
        }
        return countRef;
    }

    /** 注記とポリゴンの特定1 */
    private NIFPolyline matchAnnotationPolygon1(NIFAnnotation annotation,
        RectChecker rectChecker, DataSet dataSet, NIFData nifDataSrc, CheckInfo checked) {
        LandReport landReport = appMediator.getLandReport();

        // 候補の矩形群
        ArrayList listCandidate = new ArrayList(100);
        // Candidates are the indexed rectangles that rectChecker returns for the annotation point.
        // Only their source polylines are tested further.
        int countCandidate = rectChecker.getRectByPoint(
            annotation.getCoordX(), annotation.getCoordY(), listCandidate);
        if (countCandidate == 0) {
            return null;
        }

        // 矩形群内の角度判定済みのポリゴン
        ArrayList listNifPolyline = new ArrayList(countCandidate);

        // 矩形群内のポリゴンの角度判定
        for (int indexRect = 0; indexRect < countCandidate; indexRect++) {
            NIFPolyline nifPolyline = (NIFPolyline)((Rect2s)listCandidate.get(indexRect)).getSource();
            // A bounding box can hold the point without its polygon enclosing it, so each
            // candidate is also tested with Geom2d.isInsideAngle.
            if (Geom2d.isInsideAngle(
                annotation.getCoordX(), annotation.getCoordY(),
                nifPolyline.getCount(), nifPolyline.getX(), nifPolyline.getY(),
                false, false)) {
                listNifPolyline.add(nifPolyline);
            }
        }

        int countNifPolyline = listNifPolyline.size();
        // Zero or several enclosing polygons both count as failure: the annotation text and point
        // go to the checked list, and null is returned. An annotation inside nested polygons is
        // therefore reported as ambiguous.
        if (countNifPolyline == 0) {
            // 候補の内角度判定済みポリゴンなし
            consecutiveChecked ++;
            Point3d point3d = new Point3d(
                annotation.getCoordX(),
                annotation.getCoordY(),
                annotation.getCoordZ());
            checked.addInfo(
                consecutiveChecked,
                nifDataSrc.getFileName() + " 注記[" + annotation.getAnnotation() +
                    "]を囲むポリゴンがありません " +
                    Fmt.getCoord(point3d, false),
                annotation, point3d);
            return null;
        } else if (countNifPolyline == 1) {
            // 一意に特定できる場合
            return (NIFPolyline)listNifPolyline.get(0);
        } else {
            // 複数のポリゴンが候補にあるが一つに特定できない場合
            consecutiveChecked ++;
            Point3d point3d = new Point3d(
                annotation.getCoordX(),
                annotation.getCoordY(),
                annotation.getCoordZ());
            checked.addInfo(
                consecutiveChecked,
                nifDataSrc.getFileName() + " 注記[" + annotation.getAnnotation() +
                    "]を囲むポリゴンが" + countNifPolyline + "個あります " +
                    Fmt.getCoord(point3d, false),
                annotation, point3d);
            return null;
        }
    }
}
