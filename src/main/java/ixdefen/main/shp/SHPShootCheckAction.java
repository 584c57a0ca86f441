/*
 * Checks polyline shapes for overshoots (an end that runs past a line it crosses) and undershoots
 * (an end that stops short of a line it would reach). A dialog picks the files and options, then a
 * background thread loads the shape data and registers every polyline and polygon segment in a
 * CheckSegmentTile and a NetWork. Each end that netWork reports as a terminal is then tested
 * against the segment it shoots into. A hit whose distance lies in the dialog's min/max range is
 * recorded in a CheckInfo, or, when terminal moving is on, the end is moved onto the partner line,
 * with pre-states stored in a GeoStateEdit for undo. Control runs actionPerformed, spawn, process0
 * to process3, process4, processOver/processUnder, then moveTerminalPoint and setCheckedInfo; the
 * fields consecutive, point3dWork and arrayListWork are scratch state shared by those calls.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 シェープ　オーバーシュート・アンダーシュートのチェック
 */
public class SHPShootCheckAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;
    
    /** メニュー名 オーバーシュート */
    public static final String MENU_NAME_0
            = "\u30b7\u30a7\u30fc\u30d7"
            + " \u30aa\u30fc\u30d0\u30fc\u30b7\u30e5\u30fc\u30c8";
    
    /** メニュー名 オーバーシュート・アンダーシュート */
    public static final String MENU_NAME_1
            = "\u30aa\u30fc\u30d0\u30fc\u30b7\u30e5\u30fc\u30c8"
            + "\u30fb\u30a2\u30f3\u30c0\u30fc\u30b7\u30e5\u30fc\u30c8";
    /** タイル当たりの点数 */
    private final static int POINT_PER_TILE = 20;
    /** 抽出範囲の幅（半分） */
    private final static double PICK_HALF = 0.5;

    /** メニュー名 */
    private String menuName;
    /** AppMediator */
    private AppMediator appMediator;
    /** ダイアログ */
    private SHPShootCheckDialog shpShootCheckDialog;
    /** Work*/
    private int consecutive;
    /** Work */
    private Point3d point3dWork = new Point3d();
    /** Work */
    private ArrayList arrayListWork = new ArrayList(100);

    /**
     * コンストラクタ
     * @param menuName メニュー名
     * @param appMediator AppMediator
     */
    public SHPShootCheckAction(String menuName, AppMediator appMediator) {
        // The action text gets an ellipsis appended, while the bare menuName is kept for the
        // dialog title, report lines and status-bar messages.
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    /**
     * アクションの実行
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event){
        // Resets the MeasurableAction progress state for this run; the worker later fills
        // measureString0 and the measure counts, polls measureCanceled and sets measureProcessDone
        // when it ends.
        super.measureInitialize();
        //--ダイアログ
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centered on the frame only once; later runs reuse it and
        // only call initialize again, so they skip pack and re-centering.
        if (shpShootCheckDialog == null) {
            shpShootCheckDialog = new SHPShootCheckDialog(menuName, appMediator);
            shpShootCheckDialog.initialize();
            shpShootCheckDialog.pack();
            shpShootCheckDialog.setLocationToCenter(landFrame);
        } else {
            shpShootCheckDialog.initialize();
        }
        shpShootCheckDialog.setVisible(true);
        // isOK is read right after showing the dialog; a false value ends the action before
        // anything is cleared, read or changed.
        if (!shpShootCheckDialog.isOK()) {
            return;
        }
        //===================================================================
        //--メッセージ・コード
        //消去
        appMediator.popReportPanel();
        // The status bar is cleared on the calling thread, before the check work moves to its own
        // thread.
        appMediator.messageToStatusbar(null);
        //Spawn
        spawn();
    }

    /**
     * 新スレッド
     */
    private void spawn() {
        // The whole check runs on a new thread, so actionPerformed returns at once and the monitor
        // started in process0 can show progress while the work runs.
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * メイン・プロセス
     */
    private void process0() {
        // The current cursor is saved so the finally block can restore it on every exit path,
        // including the out-of-memory return and any other exception.
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            //---モニタ
            new MonitorMulti(this, menuName).spawn(appMediator.getLandFrame());
            //---本体
            process1();
        }catch(OutOfMemoryError e) {
            // Asks for garbage collection before the warning report and dialog, which both need to
            // allocate after memory ran out.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(
                    Reportable.WARNING,
                    "メモリ不足のため"
                    + menuName
                    + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }finally {
            landFrame.setCursor(cursor);
            // Set in finally so the end of processing is signalled even when process1 fails or
            // returns early.
            measureProcessDone = true;
        }
    }

    /**
     * メイン・プロセス
     */
    private void process1() {
        // Performance is created first so its report at the end covers the reading, registering
        // and checking done in process2.
        Performance performance = new Performance();
        //---出力
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");
        //---出力結果まとめ
        CheckInfo checked = new CheckInfo(1000);
        //---未接続端点・点列挿入
        CheckInfo confirm = new CheckInfo(1000);
        //---UndoableEdit
        GeoStateEdit edit = null;
        // A GeoStateEdit exists only when the dialog asks for terminal moving; with edit left
        // null, processOver and processUnder only record findings and never change any
        // coordinates.
        if (shpShootCheckDialog.isMoveTerminal()) {
            Vector3d offsetVector = appMediator.getOffsetVector();
            GeoStateInfo geoInfo = new GeoStateInfo(offsetVector);
            edit = new GeoStateEdit(geoInfo, menuName);
        }
        //--
        process2(checked, confirm, edit);
        // A cancelled run still continues past this point, so the partial results gathered before
        // the cancel are published, drawn and reported.
        if (measureCanceled) {
            landReport.report(
                    Reportable.WARNING,
                    "処理が途中でキャンセルされました");
        }
        //--ステータスOKが指定されていたら結果をchecked2に追加
        CheckInfo checked2 = new CheckInfo(1000);
        CheckedReadAction.appendStatusOK(
                checked,
                shpShootCheckDialog.getOkListCsv(),
                checked2,
                appMediator);
        // checked2 is built from checked together with the dialog's OK-list CSV and is handed over
        // separately from checked and confirm.
        appMediator.setCheckInfoChecked2(checked2);
        //====================================================================
        //---表示
        appMediator.setCheckInfoChecked1(checked, menuName);
        appMediator.setCheckInfoConfirm(confirm);
        //---CoordListPanel
        if (confirm.size() > 0) {
            // Moved-terminal entries in confirm take priority in the coordinate list panel;
            // checked entries are shown only when nothing was moved.
            appMediator.popCoordListPanelConfirm();
        } else if (checked.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }
        //---Edit
        if (edit != null && (!edit.isEmpty())) {
            // The edit is closed and added to the undo history only when it holds at least one
            // stored state, so a run that moved nothing adds no empty undo step; selection info is
            // then refreshed because geometry may have changed.
            edit.end();
            appMediator.addUndoableEdit(edit, false);
            appMediator.getSelectManager().updateInfo();
        }
        //---描く
        appMediator.updateDraw();
        // Redraw happens after the edit is registered so the display shows the moved terminals and
        // inserted points.
        appMediator.draw2D();
        //---出力
        performance.report(landReport);
        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(
                Reportable.SEPARATOR,
                performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");
        appMediator.showReportLastRow();
    }

    /**
     * メイン・プロセス
     *
     * @param checked CheckInfo
     * @param confirm CheckInfo
     * @param edit GeoStateEdit
     */
    private void process2(
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit)
    {
        //---ファイル名のリスト
        String[] fileName = shpShootCheckDialog.getFileName();
        // An empty file selection is only logged; no dialog is shown and process1 goes on to
        // publish the empty results.
        if (fileName == null || fileName.length == 0) {
            ErrorLog.println(
                "SHPShootCheckAction::process2 null fileName");
            return;
        }
        //---読み込むシェープファイルの収集--------------------------------------
        ArrayList dataList = new ArrayList(fileName.length);
        // There are two sources: shapefiles read from the dialog's input folder, or shape data
        // already open in the application, both filtered by the chosen file names.
        if (!shpShootCheckDialog.isTargetOpened()) {
            //入力フォルダのシェープファイル
            File file = new File(shpShootCheckDialog.getInputFolderName());
            // Each failure below shows a warning dialog naming the folder and returns, leaving
            // checked and confirm empty.
            if (!file.exists()) {
                appMediator.showWarningDialog(
                    menuName,
                    "フォルダ["
                    + file.getAbsolutePath()
                    + "]がありません");
                return;
            }
            if (!file.isDirectory()) {
                appMediator.showWarningDialog(
                    menuName,
                    "["
                    + file.getAbsolutePath()
                    + "]はフォルダではありません");
                return;
            }
            //ファイル一覧
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                appMediator.showWarningDialog(
                    menuName,
                    "フォルダ["
                    + file.getAbsolutePath()
                    + "]にファイルがありません");
                return;
            }
            //選択されたファイルだけ抽出
            ArrayList shpList = new ArrayList(files.length);
            // Names must match exactly (compareTo equal to 0); the break keeps each file in the
            // list at most once even if its name appears twice in fileName.
            for (int i = 0; i < files.length; i++) {
                for (int j = 0; j < fileName.length; j++) {
                    if (files[i].getName().compareTo(fileName[j]) == 0) {
                        shpList.add(files[i]);
                        break;
                    }
                }
            }
            // Files in the folder that match none of the chosen names are ignored; the run stops
            // only if none match at all.
            int size = shpList.size();
            if (size == 0) {
                appMediator.showWarningDialog(
                    menuName,
                    "フォルダ["
                    + file.getAbsolutePath()
                    + "]にシェープファイルがありません");
                return;
            }
            //--
            for (int i = 0; i < size; i++) {
                File shpFile = (File)shpList.get(i);
                // Progress text takes the form "2/5 " followed by the absolute path, for the
                // second of five files.
                measureString0 = (i + 1)
                        + "/"
                        + size
                        + " " + shpFile.getAbsolutePath();
                // A file that fails to read (null) is skipped silently, so dataList can end up
                // shorter than shpList.
                SHPData data = SHPReadAction.readShpFile(shpFile, appMediator);
                if (data != null) {
                    dataList.add(data);
                }
            }
        } else {
            //開いているシェープ
            SHPData[] shpDataArray = appMediator.getShpDataArray();
            // Opened data are matched by the SHPData file name, in the order of the opened array
            // rather than the order of the chosen names.
            if (shpDataArray == null) {
                appMediator.showWarningDialog(
                    menuName,
                    "シェープファイルがリードされていません");
                return;
            }
            for (int i = 0; i < shpDataArray.length; i++) {
                for (int j = 0; j < fileName.length; j++) {
                    if (shpDataArray[i].getFileName().compareTo(fileName[j])
                            == 0)
                    {
                        dataList.add(shpDataArray[i]);
                        break;
                    }
                }
            }
        }
        // The list is empty when every read failed or no opened data matched; this case is only
        // logged, with no dialog.
        int size = dataList.size();
        if (size == 0) {
            ErrorLog.println(
                "SHPShootCheckAction::process2"
                + " zero sizeData");
            return;
        }
        //---点列データに絞り込み-----------------------------------------------
        boolean existPoly = false;
        ArrayList polygonList = new ArrayList(size);
        // Polygons are kept so they are registered in tile and netWork as things to meet. process3
        // checks only polylines, and a run needs at least one polyline.
        for (int i = 0; i < size; i++) {
            SHPData data = (SHPData)dataList.get(i);
            // Only polyline data set existPoly; polygon data alone cannot start a check, though it
            // is kept in the list.
            if (data.isPolyline()) {
                polygonList.add(data);
                existPoly = true;
            } else if (data.isPolygon()) {
                polygonList.add(data);
            }
        }
        // Data that are neither polyline nor polygon were dropped above and take no part in the
        // check.
        if (!existPoly) {
            appMediator.showWarningDialog(
                menuName,
                "選択されたシェープデータにポリライン"
                + "シェープが含まれていません");
            return;
        }
        int polyCount = polygonList.size();
        // Copies the list into an array in the same order, so process3 walks the data in the order
        // they were collected.
        SHPData[] datas = new SHPData[polyCount];
        for (int i = 0; i < polyCount; i++) {
            datas[i] = (SHPData)polygonList.get(i);
        }
        //---本体---------------------------------------------------------------
        process3(datas, checked, confirm, edit);
    }

    /**
     * 本体
     *
     * @param datas SHPData[]
     * @param checked CheckInfo
     * @param confirm CheckInfo
     * @param edit GeoStateEdit
     */
    private void process3(
        SHPData[] datas,
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit)
    {
        LandReport landReport = appMediator.getLandReport();
        //---ターゲット範囲
        Rect2d rect2d = new Rect2d();
        // vertexCount is an int sum over all data; it is only used to size the tile and netWork.
        int vertexCount = 0;
        for (int i = 0; i < datas.length; i++) {
            // The range is the union of all bounding boxes, and the vertex total sizes tile and
            // netWork.
            rect2d.expand(datas[i].getBoundingBox());
            vertexCount += datas[i].getVertexCount();
        }
        // With no vertices, tile and netWork are not built.
        if (vertexCount < 1) {
            landReport.report(
                Reportable.WARNING,
                "要素の点数が"
                + vertexCount
                + "なので、チェックすることができません");
            landReport.report(Reportable.SEPARATOR, null);
            return;
        }
        //---要素登録------------------------------------------------------------
        CheckSegmentTile tile
                = new CheckSegmentTile(rect2d, vertexCount, POINT_PER_TILE);
        // netWork is built with the same bounds and sizing as tile; tile answers segment-crossing
        // searches and point picks, while netWork answers whether a point is a line terminal.
        NetWork netWork
                = new NetWork(rect2d, vertexCount, POINT_PER_TILE);
        // Every polyline of every data, polygons included, is added to both structures, so an end
        // can be matched against a polygon edge as well as against other polylines; data with no
        // polyline array are skipped.
        for (int i = 0; i < datas.length; i++) {
            SHPPolyline[] lines = datas[i].getPolylineArray();
            if (lines == null)
                continue;
            for (int j = 0; j < lines.length; j++) {
                tile.addPolyline(
                        lines[j].getCount(),
                        lines[j].getX(),
                        lines[j].getY(),
                        lines[j].getZ(),
                        lines[j]);
                netWork.addLink(
                        lines[j].getCount(),
                        lines[j].getX(),
                        lines[j].getY(),
                        lines[j].getZ(),
                        lines[j]);
            }
        }
        //---距離の上限下限
        double lengthMin = shpShootCheckDialog.getLengthMin();
        // Both limits come from the dialog as lengths; processOver and processUnder square them
        // before comparing.
        double lengthMax = shpShootCheckDialog.getLengthMax();
        //---開いているシェープが対象か
        boolean isTarget = shpShootCheckDialog.isTargetOpened();
        //---アンダーシュート
        if (shpShootCheckDialog.isUnderShoot()) {
            // All undershoot passes run before any overshoot pass; a cancel inside process4 stops
            // the remaining data and skips the overshoot pass entirely.
            for (int i = 0; i < datas.length; i++) {
                if (!datas[i].isPolyline())
                    continue;
                // Only polyline data are passed to process4; polygon data served only as partners
                // registered above.
                process4(
                    false,//オーバー か
                    datas[i],
                    lengthMin,
                    lengthMax,
                    tile,
                    netWork,
                    isTarget,
                    checked,
                    confirm,
                    edit);
                if (measureCanceled) {
                    return;
                }
            }
        }
        //---オーバーシュート
        if (shpShootCheckDialog.isOverShoot()) {
            for (int i = 0; i < datas.length; i++) {
                if (!datas[i].isPolyline())
                    continue;
                process4(
                    true,//オーバー か
                    datas[i],
                    lengthMin,
                    lengthMax,
                    tile,
                    netWork,
                    isTarget,
                    checked,
                    confirm,
                    edit);
                if (measureCanceled) {
                    return;
                }
            }
        }
    }

    /**
     * 処理
     *
     * @param over オーバーか
     * @param data SHPData
     * @param lengthMin double
     * @param lengthMax double
     * @param tile CheckSegmentTile
     * @param netWork NetWork
     * @param isTarget ターゲットのポリライン
     * @param checked CheckInfo
     * @param confirm CheckInfo
     * @param edit GeoStateEdit
     */
    private void process4(
        boolean over,
        SHPData data,
        double lengthMin,
        double lengthMax,
        CheckSegmentTile tile,
        NetWork netWork,
        boolean isTarget,
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit)
    {
        // Handles one data in one mode; the over flag picks processOver or processUnder for every
        // polyline in it.
        LandReport landReport = appMediator.getLandReport();
        //---チェック
        Point4s point4s = new Point4s();
        //--
        SHPPolyline[] lineArray = data.getPolylineArray();
        // Data without a polyline array produce neither a check nor a report line.
        if (lineArray == null) {
            return;
        }
        // consecutive is reset for each data and mode; setCheckedInfo adds one for each finding,
        // whether it goes to checked or to confirm, and the total is reported below.
        consecutive = 0;
        measureString0 = data.getFileName()
                + (over?
                        " オーバーシュート"
                        : "アンダーシュート");
        // The monitor counts polylines: measureCountAll is the array length and
        // measureCountCurrent the zero-based index being processed.
        measureCountAll = lineArray.length;
        for (int i = 0; i < lineArray.length; i++) {
            measureCountCurrent = i;
            if (over) {
                //オーバーシュートチェック
                processOver(
                    lineArray[i],
                    lengthMin,
                    lengthMax,
                    tile,
                    netWork,
                    isTarget,
                    checked,
                    confirm,
                    edit,
                    point4s);
            } else {
                //アンダーシュートチェック
                processUnder(
                    lineArray[i],
                    lengthMin,
                    lengthMax,
                    tile,
                    netWork,
                    isTarget,
                    checked,
                    confirm,
                    edit,
                    point4s);
            }
            // Returning on cancel also skips this data's count line in the report.
            if (measureCanceled) {
                return;
            }
        }
        //--出力
        if (over) {
            landReport.report(
                Reportable.REPORT,
                data.getFileName()
                + " オーバーシュートの数="
                + consecutive);
        } else {
            landReport.report(
                Reportable.REPORT,
                data.getFileName()
                + " アンダーシュートの数="
                + consecutive);
        }
    }

    /**
     * オーバーシュートチェック処理
     *
     * @param line SHPPolyline
     * @param lengthMin double
     * @param lengthMax double
     * @param tile CheckSegmentTile
     * @param netWork NetWork
     * @param isTarget ターゲットのポリライン
     * @param checked CheckInfo
     * @param confirm CheckInfo
     * @param edit GeoStateEdit (nullなら端点を移動しない)
     * @param point4s Point4s
     */
    private void processOver(
        SHPPolyline line,
        double lengthMin,
        double lengthMax,
        CheckSegmentTile tile,
        NetWork netWork,
        boolean isTarget,
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit,
        Point4s point4s)
    {
        // last < 1 means fewer than two vertices, so there is no end segment to shoot along.
        int last = line.getCount() - 1;
        if (last < 1)
            return;
        // A closed polyline has no free ends, so overshoot is not checked for it.
        if (line.isClosed())
            return;
        // Distances are compared in squared form, so no square root is needed for the test; with
        // lengthMin 0.01 and lengthMax 2 the bounds become 0.0001 and 4, and a shoot of 1.5
        // (squared 2.25) passes.
        double lenMinSq = lengthMin * lengthMin;
        double lenMaxSq = lengthMax * lengthMax;
        double[] x = line.getX();
        double[] y = line.getY();
        double[] z = line.getZ();
        //---始点
        if (netWork.isOnTerminalPoint(x[0], y[0])) {
            // Searches along the first segment, from the start toward the second vertex, for a
            // crossing with another registered segment; the crossing point and its source line are
            // written into point4s.
            if (tile.getIntersectionShoot(
                    x[0], y[0],
                    x[1], y[1],
                    point4s))
            {
                // The overshoot length is the planar distance from the end back to the crossing; z
                // is not used in the distance.
                double dx = x[0] - point4s.x;
                double dy = y[0] - point4s.y;
                double lenSq = dx * dx + dy * dy;
                // Both bounds are inclusive; a shoot exactly equal to lengthMin or lengthMax is
                // reported.
                if (lenMinSq <= lenSq && lenSq <= lenMaxSq) {
                    //距離内
                    if (edit != null) {
                        // When the move does not report success, the finding is still recorded in
                        // checked with original left null, so the line's current start coordinates
                        // are used.
                        if (!moveTerminalPoint(
                                true,//オーバー
                                line,
                                0,//始点
                                x[0], y[0], z[0],
                                x[1], y[1], z[1],
                                point4s,
                                Math.sqrt(lenSq),
                                tile,
                                isTarget,
                                confirm,
                                edit))
                        {
                            setCheckedInfo(
                                true,
                                line,
                                0,
                                Math.sqrt(lenSq),
                                point4s,
                                null,
                                checked,
                                isTarget);
                        }
                    } else {
                        // With no edit, every in-range overshoot is only recorded in checked.
                        setCheckedInfo(
                            true,
                            line,
                            0,
                            Math.sqrt(lenSq),
                            point4s,
                            null,
                            checked,
                            isTarget);
                    }
                }
            }
        }
        //---終点
        if (netWork.isOnTerminalPoint(x[last], y[last])) {
            // The end is checked the same way, along the last segment from the last vertex back
            // toward the one before it.
            if (tile.getIntersectionShoot(
                    x[last], y[last],
                    x[last - 1], y[last - 1],
                    point4s))
            {
                double dx = x[last] - point4s.x;
                double dy = y[last] - point4s.y;
                double lenSq = dx * dx + dy * dy;
                if (lenMinSq <= lenSq && lenSq <= lenMaxSq) {
                    //距離内
                    if (edit != null) {
                        // Same fallback as at the start: a false result from the move records the
                        // end in checked.
                        if (!moveTerminalPoint(
                                true,//オーバー
                                line,
                                last,//終点
                                x[last], y[last], z[last],
                                x[last - 1], y[last - 1], z[last - 1],
                                point4s,
                                Math.sqrt(lenSq),
                                tile,
                                isTarget,
                                confirm,
                                edit))
                        {
                            setCheckedInfo(
                                true,
                                line,
                                last,
                                Math.sqrt(lenSq),
                                point4s,
                                null,
                                checked,
                                isTarget);
                        }
                    } else {
                        setCheckedInfo(
                                true,
                                line,
                                last,
                                Math.sqrt(lenSq),
                                point4s,
                                null,
                                checked,
                                isTarget);
                    }
                }
            }
        }
    }

    /**
     * アンダーシュートチェック処理
     *
     * @param line SHPPolyline
     * @param lengthMin double
     * @param lengthMax double
     * @param tile CheckSegmentTile
     * @param netWork NetWork
     * @param isTarget ターゲットのポリライン
     * @param checked CheckInfo
     * @param confirm CheckInfo
     * @param edit GeoStateEdit (nullなら端点を移動しない)
     * @param point4s Point4s
     */
    private void processUnder(
        SHPPolyline line,
        double lengthMin,
        double lengthMax,
        CheckSegmentTile tile,
        NetWork netWork,
        boolean isTarget,
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit,
        Point4s point4s)
    {
        // Unlike processOver, closed lines are not skipped here; only lines with fewer than two
        // vertices are.
        int last = line.getCount() - 1;
        if (last < 1)
            return;
        double[] x = line.getX();
        double[] y = line.getY();
        double[] z = line.getZ();
        double lenMinSq = lengthMin * lengthMin;
        double lenMaxSq = lengthMax * lengthMax;
        //---始点
        if (netWork.isOnTerminalPoint(x[0], y[0])) {
            // The direction runs from the second vertex to the start, so scaling it extends the
            // line outward beyond its start.
            double dx = x[0] - x[1];
            double dy = y[0] - y[1];
            double dz = z[0] - z[1];
            // xy is the planar length of the end segment; when it is zero the first two vertices
            // share x and y, no direction exists and the start is skipped, which also avoids
            // dividing by zero.
            double xy = Math.sqrt(dx * dx + dy * dy);
            if (xy > 0.0) {
                //端点から最大長だけ延長した点
                double rate = lengthMax/xy;
                dx *= rate;
                dx += x[0];
                dy *= rate;
                dy += y[0];
                dz *= rate;
                dz += z[0];
                // Searches from the start out to the extended point; any crossing lies within
                // lengthMax of the start, and the min/max test below then applies.
                if (tile.getIntersectionShoot(
                        x[0], y[0],
                        dx, dy,
                        point4s))
                {
                    double lenDx = x[0] - point4s.x;
                    double lenDy = y[0] - point4s.y;
                    double lenSq = lenDx * lenDx + lenDy * lenDy;
                    // The inclusive range test matches processOver; lenSq is the planar distance
                    // from the start to the crossing.
                    if (lenMinSq <= lenSq && lenSq <= lenMaxSq) {
                        //距離内
                        if (edit != null) {
                            // The extended point is passed as the move target, while point4s
                            // carries the crossing and its source line used by moveTerminalPoint.
                            if (!moveTerminalPoint(
                                    false,//アンダー
                                    line,
                                    0,//始点
                                    x[0], y[0], z[0],
                                    dx, dy, dz,
                                    point4s,
                                    Math.sqrt(lenSq),
                                    tile,
                                    isTarget,
                                    confirm,
                                    edit))
                            {
                                setCheckedInfo(
                                        false,
                                        line,
                                        0,
                                        Math.sqrt(lenSq),
                                        point4s,
                                        null,
                                        checked,
                                        isTarget);
                            }
                        } else {
                            setCheckedInfo(
                                    false,
                                    line,
                                    0,
                                    Math.sqrt(lenSq),
                                    point4s,
                                    null,
                                    checked,
                                    isTarget);
                        }
                    }
                }
            }
        }
        //---終点
        if (netWork.isOnTerminalPoint(x[last], y[last])) {
            // The end is handled the same way, extending outward from the last vertex along the
            // last segment.
            double dx = x[last] - x[last - 1];
            double dy = y[last] - y[last - 1];
            double dz = z[last] - z[last - 1];
            double xy = Math.sqrt(dx * dx + dy * dy);
            // Zero planar length of the last segment skips the end, as at the start.
            if (xy > 0.0) {
                //端点から最大長だけ延長した点
                double rate = lengthMax/xy;
                dx *= rate;
                dx += x[last];
                dy *= rate;
                dy += y[last];
                dz *= rate;
                dz += z[last];
                if (tile.getIntersectionShoot(
                        x[last], y[last],
                        dx, dy,
                        point4s))
                {
                    double lenDx = x[last] - point4s.x;
                    double lenDy = y[last] - point4s.y;
                    double lenSq = lenDx * lenDx + lenDy * lenDy;
                    // Same inclusive range test as at the start.
                    if (lenMinSq <= lenSq && lenSq <= lenMaxSq) {
                        //距離内
                        if (edit != null) {
                            // A false result from the move records the end in checked, as at the
                            // start.
                            if (!moveTerminalPoint(
                                    false,//アンダー
                                    line,
                                    last,//終点
                                    x[last], y[last], z[last],
                                    dx, dy, dz,
                                    point4s,
                                    Math.sqrt(lenSq),
                                    tile,
                                    isTarget,
                                    confirm,
                                    edit))
                            {
                                setCheckedInfo(
                                        false,
                                        line,
                                        last,
                                        Math.sqrt(lenSq),
                                        point4s,
                                        null,
                                        checked,
                                        isTarget);
                            }
                        } else {
                            setCheckedInfo(
                                    false,
                                    line,
                                    last,
                                    Math.sqrt(lenSq),
                                    point4s,
                                    null,
                                    checked,
                                    isTarget);
                        }
                    }
                }
            }
        }
    }

    /**
     * 未接続点にターゲット点列の端点を移動する
     *
     * @param over オーバーか
     * @param line ターゲット
     * @param indexTerminal ターゲットの端点のインデックス
     * @param tx ターゲット端点
     * @param ty ターゲット端点
     * @param tz ターゲット端点
     * @param mx 移動先
     * @param my 移動先
     * @param mz 移動先
     * @param point4s Point4s
     * @param length シュート長
     * @param tile CheckSegmentTile
     * @param isTarget ターゲットのポリライン
     * @param confirm CheckInfo
     * @param edit GeoStateEdit
     * @return 成功したか
     */
    private boolean moveTerminalPoint(
        boolean over,
        SHPPolyline line,
        int indexTerminal,
        double tx, double ty, double tz,
        double mx, double my, double mz,
        Point4s point4s,
        double length,
        CheckSegmentTile tile,
        boolean isTarget,
        CheckInfo confirm,
        GeoStateEdit edit)
    {
        // The partner is the line whose segment was hit; a missing source or one that is not an
        // SHPPolyline returns false, and the caller then records the finding in checked.
        Object object = point4s.getSource();
        if (object == null) {
            ErrorLog.println(
                "SHPShootCheckAction::moveTerminalPoint null object");
            return false;
        }
        if (!(object instanceof SHPPolyline)) {
            ErrorLog.println(
                "SHPShootCheckAction::moveTerminalPoint not SHPPolyline");
            return false;
        }
        SHPPolyline partner = (SHPPolyline)object;
        //--- point4s の近くに partner の点があればその点へ
        double x = point4s.x;
        double y = point4s.y;
        double z = point4s.z;
        // When searchNeighborPoint finds a partner vertex near the crossing (index 0 or more), the
        // target moves onto that vertex's coordinates instead of the exact crossing.
        if (partner.searchNeighborPoint(x, y, point3dWork) >= 0) {
            Chk.wrt("SHPShootCheckAction::moveTerminalPoint move to near point");
            x = point3dWork.x;
            y = point3dWork.y;
            z = point3dWork.z;
        }
        // is3D is fixed to true, so insertion here and in insertSamePoint uses insertOn3D; line's
        // pre-state is stored before setXYZ and partner's before its insertion, so the undo step
        // can restore the unmoved coordinates.
        boolean is3D = true;//未接続点端点移動で登録は常に3D
        //--自身を保存--
        line.storeState(edit.getPreState());
        // isMove becomes true only after a successful insertion into the partner.
        boolean isMove = false;
        //=== ターゲットを移動 ===
        line.setXYZ(indexTerminal, x, y, z);
        // A return of -1 means the partner has no vertex at the target point, so one is inserted;
        // any other value skips insertion and leaves isMove false, so the caller also records the
        // finding in checked.
        int pickSize = partner.hasSamePoint(x, y, z);
        if (pickSize == -1) {
            //--挿入先のポリラインを保存--
            partner.storeState(edit.getPreState());
            //=== 端点を挿入 ===
            boolean resultInsert = false;
            if (is3D) {
                resultInsert = partner.insertOn3D(
                        x, y, z,
                        true, //セグメントを分断
                        true);//Undoの準備
            } else {
                resultInsert = partner.insertOn2D(
                        x, y, z,
                        true,//セグメントを分断
                        true,//Undoの準備
                        false);//共通点リスト
            }
            // A successful insertion records the finding in confirm, with the end's coordinates
            // from before the move passed as original.
            if (resultInsert) {
                setCheckedInfo(
                        over,
                        line,
                        indexTerminal,
                        length,
                        point4s,
                        new Point3d(tx, ty, tz),
                        confirm,
                        isTarget);
                isMove = true;
            } else {
                // A failed insertion is only written to the Chk log; the end has already been
                // moved by setXYZ above.
                if (is3D) {
                    Chk.wrt(
                        "SHPShootCheckAction::moveTerminalPoint"
                        + " partner insert 3D");
                } else {
                    Chk.wrt(
                        "SHPShootCheckAction::moveTerminalPoint"
                        + " partner insert 2D");
                }
            }
        }
        //--その他の点列に端点挿入
        insertSamePoint(
                x, y, z,
                is3D,
                line,
                partner,
                tile,
                edit);
        // The move and the call to insertSamePoint happen whatever the insertion result; the
        // return value only decides whether the caller also records the finding in checked.
        return isMove;
    }

    /**
     * 既存の端点に挿入
     *
     * @param x double
     * @param y double
     * @param z double
     * @param is3D boolean
     * @param line SHPPolyline
     * @param partner SHPPolyline
     * @param tile CheckSegmentTile
     * @param edit GeoStateEdit
     */
    private void insertSamePoint(
        double x, double y, double z,
        boolean is3D,
        SHPPolyline line,
        SHPPolyline partner,
        CheckSegmentTile tile,
        GeoStateEdit edit)
    {
        // The pick window is a square of side 2 × PICK_HALF around the point; for (100,200) it
        // spans 99.5 to 100.5 in x and 199.5 to 200.5 in y.
        final double half = PICK_HALF;
        // pickSource fills arrayListWork with the source objects found in the window; fewer than
        // two sources returns early after logging the count.
        int size = tile.pickSource(
                x - half, y - half,
                x + half, y + half,
                arrayListWork);
        if (size < 2) {
            Chk.wrt(
                "SHPShootCheckAction::insertSamePoint"
                + " size="
                + size);
            return;
        }
        // Each picked source is cast to SHPPolyline, so only polylines may be registered in tile.
        Object[] objects = arrayListWork.toArray();
        for (int i = 0; i < objects.length; i++) {
            SHPPolyline poly = (SHPPolyline)objects[i];
            // line and partner are skipped because moveTerminalPoint already moved line and
            // handled the partner's vertex.
            if (poly == line)
                continue;
            if (poly == partner)
                continue;
            if (is3D) {
                // poly's pre-state is stored only after a first insertOn3D call with its last flag
                // false returns true; the second call with that flag true does the insertion, and
                // its failure is only logged.
                if (poly.insertOn3D(x, y, z, true, false)) {
                    //セグメントを分断
                    poly.storeState(edit.getPreState());
                    boolean isOK = poly.insertOn3D(x, y, z, true, true);
                    if (!isOK) {
                        Chk.wrt(
                            "SHPShootCheckAction::insertSamePoint"
                            + " fail insert 3D");
                    }
                    Chk.wrt(
                        "SHPShootCheckAction::insertSamePoint"
                        + " insert 3D");
                }
            } else {
                // The 2D branch mirrors the 3D one with insertOn2D and is reached only when is3D
                // is false.
                if (poly.insertOn2D(x, y, z, true, false, false)) {
                    //セグメントを分断
                    poly.storeState(edit.getPreState());
                    boolean isOK = poly.insertOn2D(
                            x, y, z,
                            true,  //セグメントを分断
                            true,  //Undoの準備
                            false);//共通点リスト
                    if (!isOK) {
                        Chk.wrt(
                            "SHPShootCheckAction::insertSamePoint"
                            + " fail insert 2D");
                    }
                    Chk.wrt(
                        "SHPShootCheckAction::insertSamePoint"
                        + " insert 2D");
                }
            }
        }
    }

    /**
     * チェック情報の作成(check)
     *
     * @param over boolean true:over
     * @param line SHPPolyline
     * @param indexTarget int ターゲット点列の位置
     * @param length double
     * @param point4s Point4s
     * @param original 移動前の座標
     * @param checked CheckInfo
     * @param isTarget ターゲットのポリライン
     */
    private void setCheckedInfo(
        boolean over,
        SHPPolyline line,
        int indexTarget,
        double length,
        Point4s point4s,
        Point3d original,//移動前の座標
        CheckInfo checked,
        boolean isTarget)
    {
        // The partner's file name is taken from the point4s source, which is cast to SHPPolyline
        // without a type check.
        SHPPolyline partner = (SHPPolyline)point4s.getSource();
        String targetName = line.getFileName();
        String partnerName = partner.getFileName();
        double[] x = line.getX();
        double[] y = line.getY();
        double[] z = line.getZ();
        // consecutive is incremented for each finding, so process4's count includes both checked
        // and confirm entries, and addInfo below receives the incremented value; when isTerminal
        // is true, addInfo is given null for both line and point, and line is also left null when
        // isTarget is false.
        boolean isTerminal = AppOpt.hide(consecutive++);
        // Without an original (no move was done), the end's current coordinates are used; after a
        // move, the caller passes the pre-move position instead.
        if (original == null) {
            original = new Point3d(
                    x[indexTarget],
                    y[indexTarget],
                    z[indexTarget]);
        }
        String string = targetName + " : ";
        //--判断文字
        if (over) {
            // The message is built as the target file name, then the kind of shoot, the side, the
            // signed length, the coordinates and, if different, the partner's file name.
            string += "オーバーシュート";
        } else {
            string += "アンダーシュート";
        }
        //--点の場所
        if (indexTarget == 0) {
            // Index 0 is reported as the start side, and any other index as the end side.
            string += "　始点側";
        } else {
            string += "　終点側";
        }
        //--シュートの距離
        if (over) {
            // Overshoot lengths get a plus sign and undershoot lengths a minus sign, each
            // formatted with Fmt.fmt at 4.
            string += "　シュート長(m) +" + Fmt.fmt(length, 4);
        } else {
            string += "　シュート長(m) -" + Fmt.fmt(length, 4);
        }
        //--座標
        string += "　" + Fmt.getCoord(original, isTerminal);
        //--相方のファイル名(もし違えば)
        if (targetName.compareTo(partnerName) != 0) {
            // The partner's file name is appended only when it differs from the target's file
            // name.
            string += " " + partnerName;
        }
        //---世界座標 move前
        checked.addInfo(
            consecutive,
            string,
            isTerminal || (!isTarget)?
                    null
                    : line,
            isTerminal?
                    null
                    : original);
    }
}
