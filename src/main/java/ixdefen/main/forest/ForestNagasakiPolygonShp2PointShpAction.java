/*
 * Builds new point and polyline shape data from one polygon shape file chosen in a dialog, doing
 * the work on a separate thread. actionPerformed gathers the live polygon files, shows a reusable
 * dialog and hands the chosen file to spawn; process0 wraps process1 with a wait cursor, a
 * progress monitor and an out-of-memory handler, and process1 wraps process2 with reporting and
 * check-list registration. process2 checks the attribute fields, then calls up to three builders:
 * a point file copying every polygon attribute, an optional point file with only the dates and an
 * annotation, and a polyline file made by merging all rings into a network and writing one line
 * per network path. Polygons with no outer boundary are logged into one CheckInfo, numbered by the
 * consecutiveChecked field kept on the action instance. The builders read the dialog's target
 * options again on the worker thread, as they were left when the dialog closed.
 */
package ixdefen.main.forest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.net.NetLink;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 長崎ポリゴンファイルを基にポイント・ポリファイルを作成する
 * <p>
 * 入力ファイル：ポリゴンファイル
 * 出力ファイル：ポイントファイル(林班、小班)、ポリラインファイル(林班、小班)
 */
public class ForestNagasakiPolygonShp2PointShpAction extends MeasurableAction {

    /**
     * メニュー名
     */
    private static final String MENU_NAME = "ポリゴンからポイント・ポリライン作成";

    /**
     * 要素開始日フィールド名
     */
    private static final String FIELD_NAME_INIT = "要素開始日";

    /**
     * 要素終了日フィールド名
     */
    private static final String FIELD_NAME_TERM = "要素終了日";

    /**
     * 注記文字列フィールド名
     */
    private static final String FIELD_NAME_ANNOTATION = "注記文字列";

    /**
     * 小班フィールド名
     */
    private static final String FIELD_NAME_SHOUHAN = "小班";

    /**
     * 支番フィールド名
     */
    private static final String FIELD_NAME_SHIBAN = "支番";

    /**
     * ネットワーク作成時のタイル内分割数
     */
    private static final int SEGMENT_PER_TILE = 30;

    /**
     * システムの土台
     */
    private AppMediator appMediator;

    /**
     * コマンドダイアログ
     */
    private ForestNagasakiPolygonShp2PointShpDialog forestNagasakiPolygonShp2PointShpDialog;

    /**
     * チェック・インフォメーションへの連番を保持する。
     */
    private int consecutiveChecked = 0;

    /**
     * コンストラクタ
     *
     * @param appMediator システムの土台
     */
    public ForestNagasakiPolygonShp2PointShpAction(AppMediator appMediator) {
        // The menu label gets a trailing ellipsis only here; MENU_NAME alone is the title used for
        // every warning dialog, report line and status message below.
        super(MENU_NAME + "...");
        // The mediator is the only route this class uses to reach shape data, the frame, the
        // report, check lists and redraws.
        this.appMediator = appMediator;
    }

    /**
     * 「ポリゴンからポイント作成」アクションの実行メソッドである。
     *
     * @param e アクション・イベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // ********************************************************************************
        // ■　処理時間測定の開始
        // ********************************************************************************
        super.measureInitialize();

        // ********************************************************************************
        // ■　削除されていないシェープデータを配列に取り出す。
        // ********************************************************************************
        SHPData[] shpData = appMediator.getShpDataArray(false);
        // getShpDataArray(false) yields the shape data not marked as deleted; a null result ends
        // the action with a warning before any dialog is built.
        if (shpData == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }

        // ********************************************************************************
        // ■　ポリゴンのシェープデータをリストに取り出す。
        // ********************************************************************************
        List<SHPData> listShapePolygon = new ArrayList<SHPData>(shpData.length);
        // Only polygon shape data is kept, and the list order becomes the order of the choices in
        // the dialog, which is why the index returned by the dialog later points back into this
        // list.
        for (int i = 0; i < shpData.length; i++) {
            // ポリゴンファイルのみ
            if (shpData[i].isPolygon()) {
                listShapePolygon.add(shpData[i]);
            }
        }
        if (listShapePolygon.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME, "ポリゴンのシェープデータがありません");
            return;
        }

        // ********************************************************************************
        // ■　ダイアログ表示
        // ********************************************************************************
        // シェープデータを抽出し、ファイル名の配列を取得する。
        Object[] fileShapePolygons = listShapePolygon.toArray();
        // fileNames[i] and fileShapePolygons[i] always describe the same file, so
        // getIndexShapePolygon can be used directly as an index into fileShapePolygons after the
        // dialog closes.
        String[] fileNames = new String[fileShapePolygons.length];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = ((SHPData) fileShapePolygons[i]).getFileName();
        }
        // ダイアログ作成
        LandFrame frame = appMediator.getLandFrame();
        // The dialog is created, packed and centred only on the first call and then kept in the
        // field; later calls just re-run initialize, because the set of polygon files can differ
        // between invocations.
        if (forestNagasakiPolygonShp2PointShpDialog == null) {
            forestNagasakiPolygonShp2PointShpDialog = new ForestNagasakiPolygonShp2PointShpDialog(MENU_NAME, appMediator);
            // ファイル名の配列を渡してダイアログの設定を行う
            forestNagasakiPolygonShp2PointShpDialog.initialize(fileNames);
            forestNagasakiPolygonShp2PointShpDialog.pack();
            forestNagasakiPolygonShp2PointShpDialog.setLocationToCenter(frame);
        }
        // 既に表示していた場合も再初期化
        else {
            // ファイル名の配列を渡してダイアログの設定を行う
            forestNagasakiPolygonShp2PointShpDialog.initialize(fileNames);
        }
        // isOK is read as soon as show returns; on cancel the action ends without clearing the
        // status bar, raising the report panel or starting a thread.
        forestNagasakiPolygonShp2PointShpDialog.show();
        // ダイアログでＯＫボタンが押されていない場合，何もせずアクションを抜ける。
        if (!forestNagasakiPolygonShp2PointShpDialog.isOK()) {
            return;
        }
        // 選択されたポリゴン・シェープデータ
        SHPData shapePolygon = (SHPData) fileShapePolygons[forestNagasakiPolygonShp2PointShpDialog.getIndexShapePolygon()];

        // ********************************************************************************
        // ■　ステータスバーのクリア
        // ********************************************************************************
        appMediator.messageToStatusbar(null);

        // ****************************************************************************************
        // ■　レポートパネルの前面化
        // ****************************************************************************************
        appMediator.popReportPanel();

        // ********************************************************************************
        // ■　別スレッドで処理を開始
        // ********************************************************************************
        spawn(shapePolygon);
    }

    /**
     * 別スレッドで処理する。
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     */
    private void spawn(final SHPData shpDataPolygon) {
        // Only the chosen polygon data is captured as a final parameter; the target options are
        // not copied here and are read from the dialog field while processing runs.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                process0(shpDataPolygon);
            }
        };
        // A new thread is started for every invocation and never joined, so actionPerformed
        // returns at once and the event thread stays free while the files are built.
        Thread thread = new Thread(runner);
        thread.start();
    }

    /**
     * アクションの実体。別スレッドから呼ばれる。
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     */
    private void process0(SHPData shpDataPolygon) {
        // ********************************************************************************
        // ■　マウス・カーソルを砂時計に
        // ********************************************************************************
        LandFrame frame = appMediator.getLandFrame();
        // The previous cursor is saved before switching to the wait cursor, so the finally block
        // restores exactly that cursor whatever way processing ends.
        Cursor cursorOld = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // ********************************************************************************
            // ■　モニター・ダイアログの作成・スレッド起動
            // ********************************************************************************
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            // The monitor is given this action as its owner; processPolyline later sets the
            // inherited measure fields on this same object, and process1 reads the inherited
            // cancel flag.
            monitor.spawn(appMediator.getLandFrame());

            // ********************************************************************************
            // ■　プロセス１
            // ********************************************************************************
            process1(shpDataPolygon, monitor);
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught: a collection is requested, the failure and a
            // separator go to the report and a warning dialog is shown; any other throwable leaves
            // the thread after the finally block has restored the cursor and set
            // measureProcessDone.
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // ********************************************************************************
            // ■　マウス・カーソルを戻す。
            // ********************************************************************************
            frame.setCursor(cursorOld);
            // ********************************************************************************
            // ■　処理時間測定の終了
            // ********************************************************************************
            measureProcessDone = true;
        }
    }

    /**
     * プロセス１
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     * @param monitor モニター・ダイアログ
     */
    private void process1(SHPData shpDataPolygon, MonitorMulti monitor) {
        // ********************************************************************************
        // ■　処理時間測定の開始
        // ********************************************************************************
        Performance performance = new Performance();

        // ********************************************************************************
        // ■　スタート・エントリ
        // ********************************************************************************
        LandReport report = appMediator.getLandReport();
        // The start entry goes to both the report and the status bar, so everything process2
        // reports appears between this line and the end entry.
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // ********************************************************************************
        // ■　チェック・インフォメーションの作成
        // ********************************************************************************
        CheckInfo checkInfo = new CheckInfo(1000);

        // ********************************************************************************
        // ■　プロセス２
        // ********************************************************************************
        process2(shpDataPolygon, checkInfo);
        // process1 only reads the inherited cancel flag; when it is set the cancellation is
        // reported, but the display is still refreshed and the end entry still written.
        if (measureCanceled) {
            report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }

        // ********************************************************************************
        // ■　表示の更新
        // ********************************************************************************
        appMediator.updateEditStatus();
        // The display is updated after process2 in every case, including when process2 stopped
        // early on a missing field or an empty network.
        appMediator.draw2D();
        appMediator.updateDraw();

        // ********************************************************************************
        // ■　エンド・エントリ
        // ********************************************************************************
        performance.report(report);
        // performance.report runs before the end entry so the timing lines sit inside the start
        // and end bracket, and the separator line carries the memory information string.
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // ********************************************************************************
        // ■　チェック・インフォメーションの設定
        // ********************************************************************************
        if (!measureCanceled) {
            // On a run that was not cancelled, the collected checks become the first check list
            // under this menu's name while the second list and the confirm list are cleared; the
            // coordinate list panel is raised only when something was logged, e.g. two records
            // without an outer boundary give size 2 and the panel pops up. A cancelled run leaves
            // all three lists as they were.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(null);
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
        }

        // ********************************************************************************
        // ■　レポート・ウィンドウの下へスクロール
        // ********************************************************************************
        appMediator.showReportLastRow();
    }

    /**
     * プロセス２
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     * @param checkInfo チェック・インフォメーション
     */
    private void process2(SHPData shpDataPolygon, CheckInfo checkInfo) {
        appMediator.getLandReport();

        // ********************************************************************************
        // ■　ポリゴンのシェープデータの存在チェック
        // ********************************************************************************
        SHPRecord[] recordsShapePolygon = shpDataPolygon.getRecordArrayAlive();
        // A null array means the polygon data has no live records; each builder below repeats this
        // same check and warning on its own.
        if (recordsShapePolygon == null) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはレコードがありません");
            return;
        }

        // ********************************************************************************
        // ■　DBFデータの取得
        // ********************************************************************************
        DBFData dbfDataPolygon = shpDataPolygon.getDbfData();

        // ********************************************************************************
        // ■　データ・ベースにフィールド[要素開始日]が存在するか。
        // ********************************************************************************
        if (!dbfDataPolygon.hasFieldName(FIELD_NAME_INIT)) {
            // Both date fields are required for every output, since all three builders copy or
            // compare them; a missing field stops processing before any new file is created.
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはフィールド[" + FIELD_NAME_INIT + "]がありません");
            return;
        }

        // ********************************************************************************
        // ■　データ・ベースにフィールド[要素終了日]が存在するか。
        // ********************************************************************************
        if (!dbfDataPolygon.hasFieldName(FIELD_NAME_TERM)) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはフィールド[" + FIELD_NAME_TERM + "]がありません");
            return;
        }

        // 小班 and 支番 are required whenever the shouhan target is chosen, even when the file also
        // has the annotation field that processPointShouhan would use instead of them.
        if (forestNagasakiPolygonShp2PointShpDialog.isTargetShouhan()) {
            // ********************************************************************************
            // ■　データ・ベースにフィールド[小班]が存在するか。
            // ********************************************************************************
            if (!dbfDataPolygon.hasFieldName(FIELD_NAME_SHOUHAN)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはフィールド[" + FIELD_NAME_SHOUHAN + "]がありません");
                return;
            }
            // ********************************************************************************
            // ■　データ・ベースにフィールド[支番]が存在するか。
            // ********************************************************************************
            if (!dbfDataPolygon.hasFieldName(FIELD_NAME_SHIBAN)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはフィールド[" + FIELD_NAME_SHIBAN + "]がありません");
                return;
            }
        }

        // ********************************************************************************
        // ■　【同じくくり】点ファイルの作成
        // ********************************************************************************
        processPointSame(shpDataPolygon, checkInfo);

        // ********************************************************************************
        // ■　【小班コネクタ】点ファイルの作成
        // ********************************************************************************
        if (forestNagasakiPolygonShp2PointShpDialog.isTargetShouhan()) {
            // Runs between the copied-attribute point file and the polyline file; a polygon with
            // no outer boundary is logged once in each point pass, so with this target it appears
            // twice in checkInfo under two different numbers.
            processPointShouhan(shpDataPolygon, checkInfo);
        }

        // ********************************************************************************
        // ■　ポリラインファイルの作成
        // ********************************************************************************
        processPolyline(shpDataPolygon, checkInfo);

        // ********************************************************************************
        // ■　ファイル・テーブルの更新
        // ********************************************************************************
        appMediator.updateShpFileTablePanel();

        // ********************************************************************************
        // ■　編集状態の更新
        // ********************************************************************************
        appMediator.updateEditStatus();
    }

    /**
     * 【同じくくり】点ファイルを作成する。
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     * @param checkInfo チェック・インフォメーション
     */
    private void processPointSame(SHPData shpDataPolygon, CheckInfo checkInfo) {
        appMediator.getLandReport();

        // ********************************************************************************
        // ■　ポリゴンのシェープデータの取得
        // ********************************************************************************
        SHPRecord[] recordsShapePolygon = shpDataPolygon.getRecordArrayAlive();
        // Records are fetched again from the polygon data rather than passed in from process2, and
        // a null array gives the same warning.
        if (recordsShapePolygon == null) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはレコードがありません");
            return;
        }

        // ********************************************************************************
        // ■　林班対象か。
        // ********************************************************************************
        boolean isTargetRinpan = forestNagasakiPolygonShp2PointShpDialog.isTargetRinpan();

        // ********************************************************************************
        // ■　新ファイルを作成（【同じくくり】点ファイル）
        // ********************************************************************************
        SHPData shpDataPoint = createShpDataPointSame(StringUtil.getBodyName(shpDataPolygon.getFileName()) + "_" + (isTargetRinpan ? "林班番号" : "小班コネクタ") + ".shp",
                shpDataPolygon);

        // ********************************************************************************
        // ■　各ポリゴンの内側に点を作成する。
        // ********************************************************************************
        for (int i = 0; i < recordsShapePolygon.length; i++) {
            // 外側の作成
            PolygonOutside[] polygonsOutside = recordsShapePolygon[i].createPolygonOutside();
            // Each entry of the array from createPolygonOutside produces its own point at its
            // inside point, and every such point record copies the full attribute set of the
            // polygon record; a record whose array has 2 entries adds 2 points with identical
            // attributes. After addRecord the record number is set to the data size, so the third
            // point added gets number 3; swapping those two steps would number it 2.
            if (polygonsOutside != null) {
                for (int j = 0; j < polygonsOutside.length; j++) {
                    // 各ポリゴンの内側に点を作成する
                    Point3d insidePoint = polygonsOutside[j].getInsidePoint();

                    // 新レコードの作成
                    SHPRecord recordNew = shpDataPoint.createNewRecord();
                    // ポリゴン・レコードからアトリビュートを設定する
                    recordNew.copyAttribute(recordsShapePolygon[i]);
                    // 新点要素の作成
                    SHPPoint point = new SHPPoint(insidePoint.x, insidePoint.y, insidePoint.z, false, true, recordNew);
                    // レコードに要素を追加する
                    recordNew.addElement(point);

                    // 新レコードを点データに追加
                    shpDataPoint.addRecord(recordNew);
                    // レコード番号の設定
                    recordNew.setRecordNumber(shpDataPoint.size());
                }
            }
            // 外側が無い場合
            else {
                // A null array marks the record as a problem: the shared counter is incremented
                // first, so the first problem logged gets 1, and since the field is never reset in
                // this class, numbering carries on through the later pass and later runs of the
                // action.
                consecutiveChecked++;
                Point3d point = recordsShapePolygon[i].getReferPoint();
                // The entry holds the record's reference point, formatted into the message by
                // Fmt.getCoord, plus the first live element; no point record is written for this
                // polygon.
                checkInfo.addInfo(consecutiveChecked, "ポリゴンに問題あり " + Fmt.getCoord(point, false), recordsShapePolygon[i].getFirstAliveElem(), point);
            }
        }

        Color focusColor = null;
        CheckInfo clickedInfo = null;
        SHPReadPanel shpReadPanel = null;
        // The focus colour, clicked info and read panel passed to process5 are all null, and the
        // edit count on the new data is raised just before it is handed over.
        shpDataPoint.incrementEditCount();
        // The same arguments are used for both point files; the polyline file passes 0.0f in place
        // of 3.0f and otherwise matches.
        SHPReadAction.process5(shpDataPoint, 8, shpDataPoint.getFileName(), MENU_NAME, 3.0f, focusColor, false, clickedInfo, shpReadPanel,
                appMediator, false);
    }

    /**
     * 【小班コネクタ】点ファイルを作成する。
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     * @param checkInfo チェック・インフォメーション
     */
    private void processPointShouhan(SHPData shpDataPolygon, CheckInfo checkInfo) {
        // The report is kept here because setAttributeMisc receives it for every attribute written
        // to the new records.
        LandReport report = appMediator.getLandReport();

        // ********************************************************************************
        // ■　ポリゴンのシェープデータの取得
        // ********************************************************************************
        SHPRecord[] recordsShapePolygon = shpDataPolygon.getRecordArrayAlive();
        if (recordsShapePolygon == null) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはレコードがありません");
            return;
        }

        // ********************************************************************************
        // ■　注記文字列のフィールドが存在するか。
        // ********************************************************************************
        boolean hasFieldAnnotation = shpDataPolygon.getDbfData().hasFieldName(FIELD_NAME_ANNOTATION);

        // ********************************************************************************
        // ■　新ファイルを作成（【小班コネクタ】点ファイル）
        // ********************************************************************************
        SHPData shpDataPoint = createShpDataPointShouhan(StringUtil.getBodyName(shpDataPolygon.getFileName()) + "_小班番号.shp", shpDataPolygon);

        // ********************************************************************************
        // ■　各ポリゴンの内側に点を作成する。
        // ********************************************************************************
        for (int i = 0; i < recordsShapePolygon.length; i++) {
            // 外側の作成
            PolygonOutside[] polygonsOutside = recordsShapePolygon[i].createPolygonOutside();
            // As in processPointSame, each outer boundary gives one point, but each new record
            // gets only 要素開始日, 要素終了日 and 注記文字列, matching the three-field schema from
            // createShpDataPointShouhan; the annotation is copied unchanged when the polygon data
            // has that field and composed from 小班 and 支番 otherwise.
            if (polygonsOutside != null) {
                for (int j = 0; j < polygonsOutside.length; j++) {
                    // 各ポリゴンの内側に点を作成する
                    Point3d insidePoint = polygonsOutside[j].getInsidePoint();

                    // 新レコードの作成
                    SHPRecord recordNew = shpDataPoint.createNewRecord();
                    // ポリゴン　→　新点レコードにコピーするアトリビュートは
                    // [要素開始日]、[要素終了日]、[注記文字列](※)　以上三つをポリゴンからコピーし、他のアトリビュートはコピーしない。
                    // ※[注記文字列]フィールドが存在しない場合、[小班]、[支番]から数字とハイフェンを使った[注記文字列]へ変換する。
                    // 要素開始日
                    String attributeInit = recordsShapePolygon[i].getAttributeString(FIELD_NAME_INIT);
                    // 新レコードへ同じ名前で追加する
                    recordNew.setAttributeMisc(FIELD_NAME_INIT, attributeInit, report);
                    // 要素終了日
                    String attributeTerm = recordsShapePolygon[i].getAttributeString(FIELD_NAME_TERM);
                    // 新レコードへ同じ名前で追加する
                    recordNew.setAttributeMisc(FIELD_NAME_TERM, attributeTerm, report);

                    // 注記文字列か、小班＆支番
                    if (hasFieldAnnotation) {
                        // 注記文字列
                        String attributeAnnotation = recordsShapePolygon[i].getAttributeString(FIELD_NAME_ANNOTATION);
                        // 新レコードへ同じ名前で追加する
                        recordNew.setAttributeMisc(FIELD_NAME_ANNOTATION, attributeAnnotation, report);

                    } else {
                        // 小班
                        String attributeShouhan = recordsShapePolygon[i].getAttributeString(FIELD_NAME_SHOUHAN);
                        // 支番
                        String attributeShiban = recordsShapePolygon[i].getAttributeString(FIELD_NAME_SHIBAN);

                        // 小班がnullまたは小班長が0の場合、ポリゴンに入力されていない
                        if (attributeShouhan != null && attributeShouhan.length() > 0) {
                            // 小班 is parsed as a double and truncated toward zero by the int cast,
                            // so "12" or "12.0" both become 12; a null or empty 小班 leaves the
                            // annotation unset on this record whatever 支番 holds.
                            int shouhan = (int) StringUtil.parseDouble(attributeShouhan);
                            // また支番がnullまたは支番長が0の場合、支番が無い
                            if (attributeShiban != null && attributeShiban.length() > 0) {
                                // With both values present the annotation is 小班, a hyphen, then
                                // 支番: 小班 "12" and 支番 "3" give "12-3", written into a field that
                                // createShpDataPointShouhan declares 8 characters long.
                                int shiban = (int) StringUtil.parseDouble(attributeShiban);
                                recordNew.setAttributeMisc(FIELD_NAME_ANNOTATION, Integer.toString(shouhan) + "-" + Integer.toString(shiban), report);
                            }
                            // 小班番号しかないとき
                            else {
                                // Without 支番 only the truncated 小班 is written, so 小班 "12" gives
                                // "12".
                                recordNew.setAttributeMisc(FIELD_NAME_ANNOTATION, Integer.toString(shouhan), report);
                            }
                        }
                    }

                    // 新点要素の作成
                    SHPPoint point = new SHPPoint(insidePoint.x, insidePoint.y, insidePoint.z, false, true, recordNew);
                    // レコードに要素を追加する
                    recordNew.addElement(point);

                    // 新レコードを点データに追加
                    shpDataPoint.addRecord(recordNew);
                    // レコード番号の設定
                    recordNew.setRecordNumber(shpDataPoint.size());
                }
            }
            // 外側が無い場合
            else {
                // The same record was already logged by processPointSame, so this adds a second
                // entry for it with the next number from the shared counter.
                consecutiveChecked++;
                Point3d point = recordsShapePolygon[i].getReferPoint();
                checkInfo.addInfo(consecutiveChecked, "ポリゴンに問題あり " + Fmt.getCoord(point, false), recordsShapePolygon[i].getFirstAliveElem(), point);
            }
        }

        Color focusColor = null;
        CheckInfo clickedInfo = null;
        SHPReadPanel shpReadPanel = null;
        // Hand-over identical to the first point file, with this data's own file name used as the
        // display name.
        shpDataPoint.incrementEditCount();
        SHPReadAction.process5(shpDataPoint, 8, shpDataPoint.getFileName(), MENU_NAME, 3.0f, focusColor, false, clickedInfo, shpReadPanel,
                appMediator, false);
    }

    /**
     * ポリラインファイルを作成する。
     *
     * @param shpDataPolygon シェープ・ポリゴン・データ
     * @param checkInfo チェック・インフォメーション
     */
    private void processPolyline(SHPData shpDataPolygon, CheckInfo checkInfo) {
        // The report here receives the ring count and every attribute written to the path records.
        LandReport report = appMediator.getLandReport();

        // ********************************************************************************
        // ■　ポリゴンのシェープデータの取得
        // ********************************************************************************
        SHPRecord[] recordsShapePolygon = shpDataPolygon.getRecordArrayAlive();
        if (recordsShapePolygon == null) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはレコードがありません");
            return;
        }

        // ********************************************************************************
        // ■　ネットワークの作成
        // ********************************************************************************
        measureString0 = "ネットワーク作成";
        // These inherited progress fields label the network phase as step 0 of 1; they are set
        // before the network is built and are not advanced later in this method.
        measureCountCurrent = 0;
        measureCountAll = 1;
        // シェープデータからネットワーク・モデルを作成する。
        Rect2d rect2d = (Rect2d) shpDataPolygon.getFileRect().clone();
        // [ファイルの矩形空間 - 全体の頂点数 - タイル内分割数]
        NetWork net = new NetWork(rect2d, shpDataPolygon.getVertexCount(), SEGMENT_PER_TILE);

        // ********************************************************************************
        // ■　ポリラインの追加
        // ********************************************************************************
        // ポリゴンに存在するポリラインをネットワークに追加する。
        int polylineCount = 0;
        // Records with no live elements are skipped; every live element of the rest is treated as
        // a ring and goes into one shared network.
        for (int i = 0; i < recordsShapePolygon.length; i++) {
            // ポリゴン・データを先頭から順に処理
            SHPElem[] elemsShape = recordsShapePolygon[i].getShpElemsAlive();
            if (elemsShape == null) {
                continue;
            }
            for (int j = 0; j < elemsShape.length; j++) {
                // Each live element is cast to SHPPolyline, so an element of any other class would
                // throw ClassCastException here.
                SHPPolyline polyline = (SHPPolyline) elemsShape[j];
                // The ring is converted to a Polyline3d and reversed before insertion, and the
                // original SHPPolyline is passed as the source object, which is how each network
                // polygon is traced back to its attributes further down.
                Polyline3d poly3d = polyline.createPolyline3d();
                // 向きを反転する
                poly3d.reverse();
                // ネットワークにポリゴンとして追加する
                net.addPolygon(poly3d.size(), poly3d.getX(), poly3d.getY(), poly3d.getZ(), polyline, true);
                // The count is of rings added, not records, so a record with two live elements
                // contributes 2.
                polylineCount++;
            }
        }
        // ポリゴン読み込みミスの通知
        if (polylineCount == 0) {
            // No rings means the network is empty; processing stops before the polyline file is
            // created, while the point files built earlier in process2 remain.
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはネットワークを作成できるポリゴンがありません");
            return;
        }
        report.report(Reportable.REPORT, shpDataPolygon.getFileName() + "でネットワーク作成に参照したポリライン数=" + polylineCount);

        // ********************************************************************************
        // ■　パスの生成
        // ********************************************************************************
        ArrayList<NetPath> paths = new ArrayList<NetPath>(polylineCount);
        // ネットワークに存在する全パスを取得する。
        int pathCount = net.getAllPath(paths);
        // getAllPath fills the list and returns how many paths it found; the initial capacity of
        // polylineCount is only a size hint, and a count of 0 stops here before the polyline file
        // exists.
        if (pathCount == 0) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolygon.getFileName() + "にはネットワークのパスがありません");
            return;
        }

        // List型からObject配列に取り出して、NetPathに変換し直す
        Object[] objectNetPaths = paths.toArray();
        NetPath[] netPaths = new NetPath[objectNetPaths.length];
        // System.arraycopy stores each Object into the NetPath array with a run-time type check;
        // every element came from a List<NetPath>, so each store matches.
        System.arraycopy(objectNetPaths, 0, netPaths, 0, objectNetPaths.length);

        // ********************************************************************************
        // ■　新ファイルを作成（ポリラインファイル）
        // ********************************************************************************
        boolean isTargetRinpan = forestNagasakiPolygonShp2PointShpDialog.isTargetRinpan();
        // 新ファイルを作成
        SHPData shpDataLine = createShpDataPolyline(StringUtil.getBodyName(shpDataPolygon.getFileName()) + "_" + (isTargetRinpan ? "林班" : "小班") + ".shp", shpDataPolygon);

        // ********************************************************************************
        // ■　パスの属性データを作成し、レコードに追加。
        // ********************************************************************************
        for (int i = 0; i < netPaths.length; i++) {
            // 新レコードの作成
            SHPRecord newRecord = shpDataLine.createNewRecord();

            // パスの最初のリンクの左右ポリゴン要素のアトリビュートを取得し、パスレコードに反映
            NetLink firstLink = netPaths[i].getFirstLink();
            // Attributes for the whole path come only from its first link, from the network
            // polygons on its left and right; either side may be null, so both are checked before
            // getSource is called.
            NetPolygon polyL = firstLink.getPolygonL();
            NetPolygon polyR = firstLink.getPolygonR();
            SHPPolyline polylineL = null;
            SHPPolyline polylineR = null;
            if (polyL != null) {
                // getSource hands back the object given to addPolygon, the original SHPPolyline
                // ring, so this cast matches what was inserted.
                polylineL = (SHPPolyline) polyL.getSource();
            }
            if (polyR != null) {
                polylineR = (SHPPolyline) polyR.getSource();
            }
            // 左右両方にポリゴンがある場合
            if (polylineL != null &&
                    polylineR != null) {
                // 要素開始日
                String attributeInitL = polylineL.getAttributeString(FIELD_NAME_INIT);
                // With polygons on both sides, the start date is the smaller value as compared by
                // StringUtil.parseInt and the original string is stored: L "20150401" and R
                // "20120101" give "20120101". If only one side is non-empty that side is used, and
                // if neither is, the field is left unset.
                String attributeInitR = polylineR.getAttributeString(FIELD_NAME_INIT);
                // 両方共入力がある場合、早い方を要素開始日とする
                if (attributeInitL != null && attributeInitL.length() > 0
                        && attributeInitR != null && attributeInitR.length() > 0) {
                    // 左が右以下の場合、左を期間の初期点とみなす。
                    if (StringUtil.parseInt(attributeInitL) <= StringUtil.parseInt(attributeInitR)) {
                        // 新レコードへ同じ名前で追加する
                        newRecord.setAttributeMisc(FIELD_NAME_INIT, attributeInitL, report);
                    }
                    // そうでない場合、右を期間の初期点とみなす。
                    else {
                        // 新レコードへ同じ名前で追加する
                        newRecord.setAttributeMisc(FIELD_NAME_INIT, attributeInitR, report);
                    }
                }
                // [左]のみある場合、[左]
                else if (attributeInitL != null && attributeInitL.length() > 0) {
                    // 新レコードへ同じ名前で追加する
                    newRecord.setAttributeMisc(FIELD_NAME_INIT, attributeInitL, report);
                }
                // [右]のみある場合、[右]
                else if (attributeInitR != null && attributeInitR.length() > 0) {
                    // 新レコードへ同じ名前で追加する
                    newRecord.setAttributeMisc(FIELD_NAME_INIT, attributeInitR, report);
                }

                // 要素終了日
                String attributeTermL = polylineL.getAttributeString(FIELD_NAME_TERM);
                // The end date takes the larger value: L "20200331" and R "20251231" give
                // "20251231"; ties keep the left value for both dates, since the comparisons are
                // <= for the start and >= for the end.
                String attributeTermR = polylineR.getAttributeString(FIELD_NAME_TERM);
                // 両方共入力がある場合、遅い方を要素終了日とする
                if (attributeTermL != null && attributeTermL.length() > 0
                        && attributeTermR != null && attributeTermR.length() > 0) {
                    // 左が右以上の場合、左を期間の終了点とみなす。
                    if (StringUtil.parseInt(attributeTermL) >= StringUtil.parseInt(attributeTermR)) {
                        // 新レコードへ同じ名前で追加する
                        newRecord.setAttributeMisc(FIELD_NAME_TERM, attributeTermL, report);
                    }
                    // そうでない場合、右を期間の終了点とみなす。
                    else {
                        // 新レコードへ同じ名前で追加する
                        newRecord.setAttributeMisc(FIELD_NAME_TERM, attributeTermR, report);
                    }
                }
                // [左]のみある場合、[左]
                else if (attributeTermL != null && attributeTermL.length() > 0) {
                    // 新レコードへ同じ名前で追加する
                    newRecord.setAttributeMisc(FIELD_NAME_TERM, attributeTermL, report);
                }
                // [右]のみある場合、[右]
                else if (attributeTermR != null && attributeTermR.length() > 0) {
                    // 新レコードへ同じ名前で追加する
                    newRecord.setAttributeMisc(FIELD_NAME_TERM, attributeTermR, report);
                }
            }
            // 左右の片側にのみポリゴンがある場合
            else {
                // 非nullの方
                SHPPolyline polyline = null;
                // With a polygon on only one side its dates are copied without the empty check
                // used above, so a null or empty value reaches setAttributeMisc as it is; with no
                // polygon on either side no attribute is set and only the geometry is written.
                if (polylineL != null) {
                    polyline = polylineL;
                } else if (polylineR != null) {
                    polyline = polylineR;
                }

                if (polyline != null) {
                    // 要素開始日
                    // 新レコードへ同じ名前で追加する
                    newRecord.setAttributeMisc(FIELD_NAME_INIT, polyline.getAttributeString(FIELD_NAME_INIT), report);
                    // 要素終了日
                    // 新レコードへ同じ名前で追加する
                    newRecord.setAttributeMisc(FIELD_NAME_TERM, polyline.getAttributeString(FIELD_NAME_TERM), report);
                }
            }

            // パスを1つのポリラインに変換し、レコードに新要素として追加
            Polyline3d polyline3 = netPaths[i].createPolyline3d();
            // The whole path becomes one SHPPolyline in its own record, so the file has one record
            // per path; the record number equals the data size right after addRecord, so the third
            // path gets 3.
            SHPPolyline newPolyline = new SHPPolyline(polyline3, false, true, newRecord);
            // 新レコードに新要素を追加する
            newRecord.addElement(newPolyline);

            // 新レコードを追加データに追加
            shpDataLine.addRecord(newRecord);
            // レコード番号の設定
            newRecord.setRecordNumber(shpDataLine.size());
        }

        Color lineColor = null;
        CheckInfo clickedInfo = null;
        SHPReadPanel shpReadPanel = null;
        shpDataLine.incrementEditCount();
        // Same hand-over as the point files, except that 0.0f is passed where they pass 3.0f.
        SHPReadAction.process5(shpDataLine, 8, shpDataLine.getFileName(), MENU_NAME, 0.0f, lineColor, false, clickedInfo, shpReadPanel,
                appMediator, false);
    }

    /**
     * 新ファイルを作成する。
     *
     * @param name ファイル名
     * @param srcShpData ソースのシェープ・データ
     * @return 新ファイル
     */
    private SHPData createShpDataPointSame(String name, SHPData srcShpData) {
        // Every field of the source table is reproduced in order with the same name, type, length
        // and decimals, so the point records can take the polygon records' full attribute set.
        LandReport report = appMediator.getLandReport();

        // DBFデータ作成
        DBFData srcDbfData = srcShpData.getDbfData();
        int fieldCount = srcDbfData.getFieldCount();
        String[] srcFieldName = srcDbfData.getFieldNames();
        char[] srcFieldType = srcDbfData.getFieldType();
        int[] srcFieldLength = srcDbfData.getFieldLength();
        int[] srcDecimalLength = srcDbfData.getDecimalLength();
        int[] srcWorkAreaID = srcDbfData.getWorkAreaID();
        int[] srcMdxField = srcDbfData.getMdxField();
        String[] fieldName = new String[fieldCount];
        char[] fieldType = new char[fieldCount];
        int[] fieldLength = new int[fieldCount];
        int[] decimalLength = new int[fieldCount];
        int[] workAreaID = new int[fieldCount];
        int[] mdxField = new int[fieldCount];
        // Values are copied into fresh arrays of length fieldCount, so the new data does not share
        // the arrays returned by the source getters; each source array must hold at least
        // fieldCount entries or this loop throws.
        for (int i = 0; i < fieldCount; i++) {
            fieldName[i] = srcFieldName[i];
            fieldType[i] = srcFieldType[i];
            fieldLength[i] = srcFieldLength[i];
            decimalLength[i] = srcDecimalLength[i];
            workAreaID[i] = srcWorkAreaID[i];
            mdxField[i] = srcMdxField[i];
        }

        // 新ファイルの完全ファイル名
        String filenameFull = new File(srcShpData.getFullName()).getParent() + File.separator + name;

        // 点ファイルの作成
        SHPData newShpData = new SHPData(1, name, filenameFull, fieldName, fieldType, fieldLength, decimalLength, workAreaID, mdxField, report);
        // 編集可能にする
        newShpData.setEditable();

        // The new file is placed in the source file's directory: parent directory, separator, then
        // name; shape type 1, the shapefile point type, is used, and setEditable is called before
        // the data is returned.
        return newShpData;
    }

    /**
     * 新ファイルを作成する。
     *
     * @param name ファイル名
     * @param srcShpData ソースのシェープ・データ
     * @return 新ファイル
     */
    private SHPData createShpDataPointShouhan(String name, SHPData srcShpData) {
        LandReport report = appMediator.getLandReport();

        // DBFデータ作成
        String[] fieldName = new String[3];
        // The schema is fixed at three fields whatever the source holds: two dBase date fields
        // ('D', 8 characters, the YYYYMMDD width) and a character field ('C') of 8 characters for
        // the annotation, with zero work area and index values throughout.
        char[] fieldType = new char[3];
        int[] fieldLength = new int[3];
        int[] decimalLength = new int[3];
        int[] workAreaID = new int[3];
        int[] mdxField = new int[3];
        fieldName[0] = FIELD_NAME_INIT;
        fieldType[0] = 'D';
        fieldLength[0] = 8;
        decimalLength[0] = 0;
        workAreaID[0] = 0;
        mdxField[0] = 0;
        fieldName[1] = FIELD_NAME_TERM;
        fieldType[1] = 'D';
        fieldLength[1] = 8;
        decimalLength[1] = 0;
        workAreaID[1] = 0;
        mdxField[1] = 0;
        fieldName[2] = FIELD_NAME_ANNOTATION;
        fieldType[2] = 'C';
        fieldLength[2] = 8;
        decimalLength[2] = 0;
        workAreaID[2] = 0;
        mdxField[2] = 0;

        // 新ファイルの完全ファイル名
        String filenameFull = new File(srcShpData.getFullName()).getParent() + File.separator + name;

        // 点ファイルの作成
        SHPData newShpData = new SHPData(1, name, filenameFull, fieldName, fieldType, fieldLength, decimalLength, workAreaID, mdxField, report);
        // 編集可能にする
        newShpData.setEditable();

        // srcShpData supplies only the directory for the output path; none of its fields are
        // carried over into this schema.
        return newShpData;
    }

    /**
     * 新ファイルを作成する。
     *
     * @param name ファイル名
     * @param srcShpData ソースのシェープ・データ
     * @return 新ファイル
     */
    private SHPData createShpDataPolyline(String name, SHPData srcShpData) {
        LandReport report = appMediator.getLandReport();

        // DBFデータ作成
        String[] fieldName = new String[2];
        // The polyline schema has only the two date fields, exactly the attributes processPolyline
        // sets from the polygons on either side of each path.
        char[] fieldType = new char[2];
        int[] fieldLength = new int[2];
        int[] decimalLength = new int[2];
        int[] workAreaID = new int[2];
        int[] mdxField = new int[2];
        fieldName[0] = FIELD_NAME_INIT;
        fieldType[0] = 'D';
        fieldLength[0] = 8;
        decimalLength[0] = 0;
        workAreaID[0] = 0;
        mdxField[0] = 0;
        fieldName[1] = FIELD_NAME_TERM;
        fieldType[1] = 'D';
        fieldLength[1] = 8;
        decimalLength[1] = 0;
        workAreaID[1] = 0;
        mdxField[1] = 0;

        // 新ファイルの完全ファイル名
        String filenameFull = new File(srcShpData.getFullName()).getParent() + File.separator + name;

        // ポリラインファイルの作成
        SHPData newShpData = new SHPData(3, name, filenameFull, fieldName, fieldType, fieldLength, decimalLength, workAreaID, mdxField, report);
        // 編集可能にする
        newShpData.setEditable();

        // Shape type 3, the shapefile polyline type, separates this file from the two point files
        // built with type 1; the path is formed the same way, beside the source file.
        return newShpData;
    }

}
