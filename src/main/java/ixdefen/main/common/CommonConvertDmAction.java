/*
 * Converts a folder of shapefiles, one file per numeric feature type code, into DM files split by
 * map sheet, on a worker thread started after a settings dialog. Nine fixed steps each read a set
 * of types into shpDataMap, convert them into one DMData per sheet, and write those as
 * intermediate files named sheet_step.dm. The intermediate files of each sheet are then read back
 * in step order, merged, written as sheet.dm and deleted. Search structures built in steps 0 to 2
 * are kept for the hidden-line work of step 3 and the 10700 work of step 4. Element attributes
 * pass through the shared fields classCode, figureKind, hiddenKind and isPolygon, which are set
 * just before each element is added.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonPart;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dm.DMClipAction;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * The progress and cancel state lives in fields inherited from MeasurableAction: measureString0,
 * measureString1, measureCountAll, measureCountCurrent, measureCanceled and measureProcessDone.
 * The methods below write the labels and counters as they go, and they check measureCanceled
 * between steps and between feature types. A cancel therefore stops the run at the next check, not
 * at once. The whole run happens on one worker thread, so the shared attribute fields and work
 * buffers are never touched by two conversions at the same time.
 */
public class CommonConvertDmAction extends MeasurableAction {

    /**
     * Used as the action label, with an ellipsis added, as the title of every warning and
     * confirmation dialog, and as the prefix of the start and end lines in the report and status
     * bar.
     */
    private static final String MENU_NAME = "DM変換";

    //注記の分類コードと文字高の対応表ファイル名
    public static final String FILE_NAME_ANNOTATION = "ConvertDmAnnotation.csv";

    //.dm
    private static final String DM_EXTENSION = ".dm";

    //記号位置を求めるときに使用する仮の文字高
    private static final double DUMMY_TEXT_HEIGHT = 0.001;

    private static final int POINT_PER_TILE = 30;

    //CheckSegmentTileの設定
    private static final int SEGMENT_PER_TILE = 30;

    //RectChecker，NetWorkの設定
    private static final int RECTANGLE_PER_TILE = 30;

    //作成されるDMファイル数がこれを越えたら実行してよいかどうか確認するメッセージを出す
    private static final int COUNT_DM = 2000;

    //方向を表す点の座標を計算するときの距離
    private static final double DIRECTION_DISTANCE = 1.0;

    //処理の段階数
    private static final int STEP_COUNT = 9;

    /**
     * Set once in the constructor. It is the only route to the frame, the report, the dialogs, the
     * status bar and the redraw calls that every stage below uses.
     */
    private AppMediator appMediator;

    /**
     * Created on the first actionPerformed and then reused. Every getter called during conversion,
     * such as getMapLevel, getCoordSystem and the code and height getters, reads the values the
     * user confirmed in this dialog for the current run.
     */
    private CommonConvertDmDialog commonConvertDmDialog;

    //二次精度区分
    private int preciseKind0;

    //三次精度区分
    private int preciseKind1;

    //形状データ取得年月日
    private String getDate;

    //分類コード
    private int classCode;

    //補助区分
    private int figureKind;

    //参考・解説・表示区分
    private int hiddenKind;

    //閉じた図形として登録するかどうか
    private boolean isPolygon;

    private int consecutive;

    //コンストラクタ
    public CommonConvertDmAction(AppMediator appMediator) {
        // The menu label is MENU_NAME followed by three dots. The mediator is stored and nothing
        // else is set up, so the dialog and all per-run state are created later in
        // actionPerformed.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    //作業用バッファ
    private ArrayList arrayListIn = new ArrayList(100);
    /**
     * arrayListIn and arrayListOut receive the inside and outside pieces from
     * PolylineClip.processClip in addPolyline1 and addHidden2. Only the inside pieces in
     * arrayListIn are read afterwards. The buffers are reused across every call during a run and
     * are emptied in process0's finally block, so no polylines stay in them between runs.
     */
    private ArrayList arrayListOut = new ArrayList(100);

    /**
     * Runs on the event thread. It shows the dialog and stops on cancel, and it copies the two
     * precision kinds and the acquisition date into fields. Only then does it start the worker, so
     * these three values stay fixed for the whole conversion even if the dialog is edited again.
     */
    public void actionPerformed(ActionEvent e) {
        LandReport landReport = appMediator.getLandReport();

        // Called before the dialog opens, so it runs even when the user then cancels.
        super.measureInitialize();

        //ダイアログを開く
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog over the main frame. Later calls
        // only re-initialize it, so its size and position are not recomputed.
        if (commonConvertDmDialog == null) {
            commonConvertDmDialog = new CommonConvertDmDialog(MENU_NAME,
                    appMediator);
            commonConvertDmDialog.initialize();
            commonConvertDmDialog.pack();
            commonConvertDmDialog.setLocationToCenter(landFrame);
        } else {
            commonConvertDmDialog.initialize();
        }
        // isOK is read as soon as show returns, so the dialog's result must be settled by that
        // point.
        commonConvertDmDialog.show();

        //キャンセルされたら中止
        if (commonConvertDmDialog.isOK() == false) {
            return;
        }

        // These getters are read only once per run. Every addPoint, addPolyline, addAnnotation and
        // addDirection call then passes the same precision kinds, whatever the feature type.
        this.preciseKind0 = commonConvertDmDialog.getPreciseKind0();
        this.preciseKind1 = commonConvertDmDialog.getPreciseKind1();
        // getGetDate takes the report. The returned string is stored once and written with every
        // element of this run.
        this.getDate = commonConvertDmDialog.getGetDate(landReport);
        appMediator.messageToStatusbar(null);

        //計測のためにレポートパネルを表にする
        appMediator.popReportPanel();

        //別スレッドで実行
        spawn();
    }

    //別スレッドで処理を実行する．
    //GUIによる実行は処理に含めず，直ちにメインループを再開する．
    private void spawn() {
        // The worker thread is started and no reference to it is kept. The only signs that it has
        // finished are measureProcessDone, set in process0's finally block, and the report lines
        // that process1 writes.
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    //処理のホームポジション
    private void process0() {
        //カーソルを変える
        LandFrame landFrame = appMediator.getLandFrame();
        // The wait cursor is set on the worker thread. The finally block restores the original
        // cursor, whether the run ends normally, by cancel, by OutOfMemoryError or by any other
        // throwable.
        Cursor originalCursor = landFrame.getCursor();
        Cursor busyCursor = new Cursor(Cursor.WAIT_CURSOR);
        landFrame.setCursor(busyCursor);
        try {
            // The progress monitor is handed this action object, whose measure fields the later
            // methods keep updating. It is started before process1, so it is on screen for the
            // whole conversion.
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            process1();
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(
                    Reportable.WARNING,
                    "メモリ不足のためDM変換が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            //カーソルを戻す
            landFrame.setCursor(originalCursor);
            //計測中フラグをオフにする
            measureProcessDone = true;
            // Clearing the shared work buffers after every run, including a failed one, stops the
            // last clipped polylines from staying referenced until the next conversion.
            arrayListIn.clear();
            arrayListOut.clear();
        }
    }

    //処理の第1層
    //経過をレポートに出力する．
    private void process1() {
        // Wraps process2 with report lines at start and end, timing through Performance, a redraw
        // of the 2D view, and the hand-over of check results. The redraw and the timing report run
        // whether or not the run was canceled.
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        //チェック結果を格納するオブジェクトを取得し，初期化する．
        CheckInfo checkInfo = new CheckInfo(100);

        //処理の第2層
        process2(checkInfo);

        // A cancel is written twice. It appears first as a plain report line before the redraw,
        // and then as a warning after the timing report, so the warning sits next to the closing
        // lines.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        //2D描画
        appMediator.draw2D();
        appMediator.updateDraw();

        // Performance measures from its construction at the top of this method, so the reported
        // time covers dialog-free processing, the redraw and the updateDraw call.
        performance.report(landReport);

        if (measureCanceled) {
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        }
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(
                Reportable.SEPARATOR,
                performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        //エラーがあったら座標リストパネルを表にする．
        if (measureCanceled == false) {
            // Check results are handed to the mediator only when the run was not canceled. The
            // coordinate list panel is brought forward only when at least one entry exists, so a
            // clean run leaves the report panel in front.
            appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
        }
        //最下段までスクロールする．
        appMediator.showReportLastRow();
    }

    //処理の第2層
    private void process2(CheckInfo checkInfo) {
        //現在の平面，標高の精度（丸めの単位）
        double placeTmp2D = Geom2d.getMapPlace();
        // The global map tolerance is switched to the scale's rounding unit for the whole
        // conversion. The finally block writes back the values read from Geom2d and Geom3d before
        // the switch, even if process3 throws.
        double placeTmp3D = Geom3d.getMapPlace();
        try {
            int mapLevel = commonConvertDmDialog.getMapLevel();
            double place;
            // Scale denominators 500 and 1000 give a unit of 0.001, 2500 and 5000 give 0.01, and
            // 10000 gives 1.0. Any other value is logged and also gets 1.0. process3 repeats the
            // same table for placeTmp, so the two must be changed together.
            switch (mapLevel) {
            case 500:
            case 1000:
                place = 0.001;
                break;
            case 2500:
            case 5000:
                place = 0.01;
                break;
            case 10000:
                place = 1.0;
                break;
            default:
                //起こらないはず
                ErrorLog.println(
                        "CommonConvertDmAction::process2 mapLevel=" + mapLevel);
                place = 1.0;
                break;
            }
            // The same unit is passed for both arguments. During conversion the plane tolerance
            // and the second tolerance are therefore equal, for example both 0.01 at scale 2500.
            Geom2d.setMapTolerance(place, place);

            Chk.wrt(
                    "CommonConvertDmAction::process2 mapLevel="
                            + mapLevel
                            + " placeTmp="
                            + place);

            //処理の第3層
            process3(checkInfo);
        } finally {
            // The restore sits in finally so that an early return in process3, such as a missing
            // folder, still puts the earlier tolerance back.
            Geom2d.setMapTolerance(placeTmp2D, placeTmp3D);
        }
    }

    //処理の第3層
    private void process3(CheckInfo checkInfo) {
        // Checks both folders and the definition list, then builds the status table and the whole
        // extent. It runs the nine steps in order and finally merges the intermediate files into
        // the final DM files. Every early return skips the merge and the status report. A cancel
        // after some steps leaves their intermediate files in the DM folder.
        LandReport landReport = appMediator.getLandReport();

        //入出力フォルダを確認する
        String fullNameShp = commonConvertDmDialog.getShpFolder();
        File folderShp = new File(fullNameShp);
        // An existing path that is not a folder is told apart from a missing path by the next
        // check, so each case gets its own warning and neither starts a conversion.
        if (folderShp.exists() == false) {
            appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folderShp + "]がありません");
            return;
        }
        if (folderShp.isDirectory() == false) {
            appMediator.showWarningDialog(MENU_NAME, "[" + folderShp + "]はフォルダではありません");
            return;
        }
        String fullNameDm = commonConvertDmDialog.getDmFolder();
        File folderDm = new File(fullNameDm);
        if (folderDm.exists() == false) {
            appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folderDm
                    + "]がありません");
            return;
        }
        if (folderDm.isDirectory() == false) {
            appMediator.showWarningDialog(MENU_NAME, "[" + folderDm
                    + "]はフォルダではありません");
            return;
        }

        //CommonDefElemのリスト
        ArrayList defElemList = CommonDefList.getElemList();
        // Without definitions no StatusSet can be built, and the conversion has nothing to look up
        // feature type names with. So the run stops here, before any shapefile is opened.
        if (defElemList == null || defElemList.size() == 0) {
            appMediator.showWarningDialog(MENU_NAME,
                    "AttrDefMain.csvの情報がありません");
            return;
        }

        //featureTypeCode->StatusSet
        int size0 = defElemList.size();
        // statusMap holds one StatusSet per defined feature type, keyed by an Integer code.
        // readShpFile1 fills in target, exist and has, and process4 fills in done. If a code is
        // defined twice, put keeps only the later StatusSet.
        HashMap statusMap = new HashMap(size0);
        for (int i = 0; i < size0; i++) {
            CommonDefElem commonDefElem = (CommonDefElem) defElemList.get(i);
            int featureTypeCode = commonDefElem.getFeatureTypeCode();
            StatusSet statusSet = new StatusSet(featureTypeCode);
            statusMap.put(new Integer(featureTypeCode), statusSet);
        }

        //featureTypeCode->SHPData
        HashMap shpDataMap = new HashMap();

        //図郭との切断のための集合．全段階で共通に使う．
        PolylineClip[] polylineClipArray = null;

        //陰線処理と植生処理のための検索構造
        CheckSegmentTile checkSegmentTileHidden = null;
        // These search structures start as null and are built or extended only in steps 0 to 2,
        // from whichever of types 10101, 10120, 10560 and 10500 those steps read. They are kept
        // outside shpDataMap, so they survive the per-step clear and can be queried in steps 3 and
        // 4.
        RectChecker rectCheckerRoad = null;
        RectChecker rectCheckerHidden = null;

        //丸め単位
        double placeTmp;
        // placeTmp repeats process2's table. readShpFile1 passes it to SHPData.roundMapPlace, so
        // the shapes of every step are rounded to the same unit as the tolerance process2 set.
        int mapLevel = commonConvertDmDialog.getMapLevel();
        switch (mapLevel) {
        case 500:
        case 1000:
            placeTmp = 0.001;
            break;
        case 2500:
        case 5000:
            placeTmp = 0.01;
            break;
        case 10000:
            placeTmp = 1.0;
            break;
        default:
            ErrorLog.println(
                    "CommonConvertDmAction::process3 mapLevel=" + mapLevel);
            placeTmp = 1.0;
            break;
        }

        //SHPファイル全体の範囲を求める
        Rect2d rect2dWhole = readShpRect0(folderShp);
        // The extent comes from SHPReader.readShpRect on the file of each feature type the steps
        // use. An invalid rectangle means none of those files gave a rectangle, so no sheet grid
        // can be built and the run stops with a warning.
        if (rect2dWhole == null || rect2dWhole.isValid() == false) {
            appMediator.showWarningDialog(MENU_NAME,
                    "DM全体の範囲を決めるためのシェープファイルがありません");
            return;
        }
        Chk.wrt(
                "CommonConvertDmAction::process3 rect2dWhole "
                        + rect2dWhole);

        //段階ごとの処理
        for (int stepCount = 0; stepCount < STEP_COUNT; stepCount++) {
            // The progress fields are cleared at the start of each step, so the monitor does not
            // keep showing the previous step's file name and counts while the next files are being
            // read.
            measureString0 = null;
            measureString1 = null;
            measureCountAll = 0;
            measureCountCurrent = 0;
            //ファイルからデータを読み取る
            readShpFile0(stepCount, folderShp, placeTmp, shpDataMap, statusMap);

            // A cancel inside SHPReader sets measureCanceled in readShpFile2 and is seen here.
            // Returning skips the merge, so intermediate files from earlier steps are left in the
            // DM folder.
            if (measureCanceled) {
                return;
            }
            // A step whose types are all missing creates no sheets and writes no intermediate
            // file. This is why saveResultDm1 skips step numbers that have no file.
            if (shpDataMap.isEmpty()) {
                //該当がなければ次の段階へ進む
                continue;
            }
            //抽出やチェックのための集合を作る．
            switch (stepCount) {
            // Only steps 0, 1 and 2 extend the search structures, each adding what it has just
            // read: 10560 in step 0, 10500 in step 1, and 10101 with 10120 in step 2. Each create
            // method returns the structure it was given when this step holds nothing for it.
            case 0:
            case 1:
            case 2:
                rectCheckerRoad = createRectCheckerRoad(
                        rectCheckerRoad,
                        shpDataMap);
                rectCheckerHidden = createRectCheckerHidden(
                        rectCheckerHidden,
                        shpDataMap);
                checkSegmentTileHidden = createCheckSegmentTileHidden(
                        checkSegmentTileHidden,
                        shpDataMap);
                break;
            default:
                break;
            }
            //DMデータを準備する
            DMData[] dmDatas = createDmData(rect2dWhole, folderDm, stepCount);
            // createDmData returns null when the extent gives no sheets or the user declines the
            // sheet-count prompt. Either way the run ends without writing this step or merging.
            if (dmDatas == null) {
                return;
            }
            //図郭との切断のための集合を作る．
            if (polylineClipArray == null) {
                // The sheet clippers are built once, by the first step that reaches this point,
                // and reused by index in every later step. This depends on createDmData returning
                // the same sheets in the same order on each call.
                polylineClipArray = new PolylineClip[dmDatas.length];
                double[] xArray = new double[5];
                double[] yArray = new double[5];
                for (int i = 0; i < dmDatas.length; i++) {
                    Rect2d rect2dSheet = dmDatas[i].getSheetRect();
                    //反時計回りに追加
                    xArray[0] = rect2dSheet.minX;
                    yArray[0] = rect2dSheet.minY;
                    xArray[1] = rect2dSheet.maxX;
                    yArray[1] = rect2dSheet.minY;
                    xArray[2] = rect2dSheet.maxX;
                    yArray[2] = rect2dSheet.maxY;
                    xArray[3] = rect2dSheet.minX;
                    yArray[3] = rect2dSheet.maxY;
                    xArray[4] = rect2dSheet.minX;
                    yArray[4] = rect2dSheet.minY;
                    // Each clipper gets the sheet outline as a five-point ring that returns to its
                    // start. For a sheet spanning x 0 to 100 and y 0 to 200 the ring is (0,0),
                    // (100,0), (100,200), (0,200), (0,0).
                    polylineClipArray[i] = new PolylineClip(
                            5,
                            xArray,
                            yArray,
                            true,
                            null);
                }
            }

            //DMデータによって，読み取ったデータを処理したり，結果を保存したりする
            process4(
                    shpDataMap,
                    dmDatas,
                    polylineClipArray,
                    rectCheckerRoad,
                    rectCheckerHidden,
                    checkSegmentTileHidden,
                    checkInfo,
                    statusMap);

            // A cancel noticed during conversion stops the run before this step's intermediate
            // files are written, so a partial step never reaches disk.
            if (measureCanceled) {
                return;
            }
            //中間ファイルとして保存する．
            saveTmpDm(dmDatas);

            // Clearing the map after the step has been saved means only one step's shapes are held
            // at a time. The search structures keep what they need separately.
            shpDataMap.clear();

            //一部を変換したら，使われなくなるものを解放する．
            switch (stepCount) {
            // Step 3 is the only step that reads the types handled by addHidden0, and step 4 is
            // the only step that reads 10700, the one user of the road checker. Nulling them here
            // lets them be collected for the remaining steps.
            case 3:
                rectCheckerHidden = null;
                checkSegmentTileHidden = null;
                break;
            case 4:
                rectCheckerRoad = null;
                break;
            }

            if (measureCanceled) {
                return;
            }
        }
        // The merge runs only when all nine steps finished without cancel. Otherwise the
        // intermediate files stay in place and no final file is written.
        if (measureCanceled) {
            return;
        }
        // The -1 step gives the final file names and skips the sheet-count prompt. The new sheets
        // start empty and are filled by merging the intermediate files.
        DMData[] resultDmDatas = createDmData(rect2dWhole, folderDm, -1);
        // saveResultDm0 also links each sheet to its neighbours before writing, so the final files
        // carry the adjacent sheet numbers.
        saveResultDm0(resultDmDatas);

        if (measureCanceled) {
            return;
        }
        // The status table is printed only after a successful merge. A canceled run returns before
        // this line and shows no table.
        reportStatus(statusMap);

        // Both maps are emptied at the end so the last step's shapes and the status entries are
        // not held once the run is over.
        shpDataMap.clear();
        statusMap.clear();
    }

    //段階ごとの処理
    private void process4(HashMap shpDataMap, DMData[] dmDatas,
            PolylineClip[] polylineClipArray,
            RectChecker rectCheckerRoad, RectChecker rectCheckerHidden,
            CheckSegmentTile checkSegmentTileHidden,
            CheckInfo checkInfo,
            HashMap statusMap) {
        //変換

        if (shpDataMap.isEmpty()) {
            // An empty map means this step read nothing. process3 already skips such steps, so
            // this is a second guard.
            return;
        }

        //処理対象の地物型について個別の処理を実行する．
        Object[] shpDataArray = shpDataMap.values().toArray();
        // Types are handled in HashMap order, which is not defined. Each handler sets the shared
        // attribute fields itself before adding elements, so no handler relies on another having
        // run first.
        for (int i = 0; i < shpDataArray.length; i++) {
            SHPData shpData = (SHPData) shpDataArray[i];
            // A type whose records are all deleted is skipped, and its StatusSet is not marked
            // done, so the status table shows it as present but not converted.
            if (shpData.hasAliveShape() == false) {
                //全レコードが削除済み
                continue;
            }
            // A code with no StatusSet is logged, and the data is still converted. Only the status
            // table misses it.
            int featureTypeCode = shpData.getFeatureTypeCode();
            StatusSet statusSet = (StatusSet) statusMap.get(new Integer(
                    featureTypeCode));
            if (statusSet != null) {
                statusSet.done = true;
            } else {
                ErrorLog.println(
                        "CommonConvertDmAction::process4"
                                + " null statusSet"
                                + " featureTypeCode="
                                + featureTypeCode);
            }

            // The progress label names the file being converted. The counters are reset so that
            // each handler can set its own total.
            measureString0 = shpData.getFileName() + " 変換";
            measureString1 = null;
            measureCountAll = 0;
            measureCountCurrent = 0;

            // Type 10150 is matched against the polygon types 10104, 10105 and 10111 to 10114,
            // which readShpFile0 loads in the same step 8. That is why they are in shpDataMap
            // here. Codes with no handler of their own fall back to polyline or point output by
            // shape kind. Any other shape kind is skipped.
            if (featureTypeCode == 10150) {
                //作図補助線
                addDrawingHelp0(
                        shpData,
                        shpDataMap,
                        dmDatas,
                        checkInfo);
            } else if (featureTypeCode == 10700) {
                //植生と場地
                addVegetation0(shpData, rectCheckerRoad, dmDatas);
            } else if (featureTypeCode == 10900) {
                //注記
                addAnnotation0(shpData, dmDatas);
            } else if (featureTypeCode == 10655) {
                //方向
                addDirection0(shpData, dmDatas);
            } else if (featureTypeCode == 10808) {
                //矢印
                addArrow0(shpData, dmDatas);
            } else if (featureTypeCode == 10809) {
                //矢印
                addArrow0(shpData, dmDatas);
            } else if (featureTypeCode == 10810) {
                //矢印
                addArrow0(shpData, dmDatas);
            } else if (featureTypeCode == 10812) {
                //方向
                addDirection0(shpData, dmDatas);
            } else if (featureTypeCode == 11006) {
                //注記
                addAnnotation0(shpData, dmDatas);
            } else if (featureTypeCode == 11011) {
                //注記
                addAnnotation0(shpData, dmDatas);
            } else if (featureTypeCode == 10600
                    || featureTypeCode == 10800
                    || featureTypeCode == 10801
                    || featureTypeCode == 10802
                    || featureTypeCode == 10805
                    || featureTypeCode == 10806
                    || featureTypeCode == 10807) {
                //陰線
                addHidden0(
                        shpData,
                        dmDatas,
                        polylineClipArray,
                        rectCheckerHidden,
                        checkSegmentTileHidden);
            } else if (shpData.isPoly()) {
                //その他のポリライン
                addPolyline0(shpData, dmDatas, polylineClipArray);
            } else if (shpData.isPoint()) {
                //その他のポイント
                addPoint0(shpData, dmDatas);
            }
            // The cancel check runs after each type is handled, so one large type still runs to
            // its end before the step stops.
            if (measureCanceled) {
                return;
            }
        }

        // Symbol points for 10500 and 10700 are added after every type in the step has been
        // handled. They are in addition to the lines the loop above already wrote for those types.
        measureString0 = "建物の記号";
        measureString1 = null;
        {
            // 10500 is read in step 1 and 10700 in step 4, so at most one of these two blocks
            // finds data in any one step.
            SHPData shpData = (SHPData) shpDataMap.get(new Integer(10500));
            if (shpData != null) {
                addSymbol0(shpData, dmDatas, checkInfo);
            }
        }

        if (measureCanceled) {
            return;
        }

        // Unlike the building symbols, there is no cancel check between the vegetation symbols and
        // the progress reset at the end of the method.
        measureString0 = "植生と場地の記号";
        measureString1 = null;
        {
            // For 10700 the symbol class code is taken from CD_KUBUN2, while addVegetation0 uses
            // CD_KUBUN1 for the boundary lines.
            SHPData shpData = (SHPData) shpDataMap.get(new Integer(10700));
            if (shpData != null) {
                addSymbol0(shpData, dmDatas, checkInfo);
            }
        }
        // The progress fields are reset so the label does not linger while saveTmpDm starts.
        measureString0 = null;
        measureString1 = null;
        measureCountAll = 0;
        measureCountCurrent = 0;
    }

    //引数のディレクトリの中にある対象のSHPファイルを取得する．
    //引数のfeatureTypeCode以外のファイルは無視される．
    private File getShpFile(int featureTypeCode, File shpFolder) {
        // The folder is listed again on every call, so readShpRect0 and each step list it once per
        // feature type. listFiles returns null when the path is not a folder or cannot be read,
        // and the whole lookup then finds nothing.
        File[] files = shpFolder.listFiles();
        // A null listing gives null, which readShpFile1 reports as a missing file and readShpRect1
        // ignores.
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String fileName = files[i].getName();
                if (isShpFile(fileName)) {
                    //ファイル名から地物型を得る．
                    int examine = CommonDefList.getFeatureTypeCode0(fileName);
                    // The type comes from the file name through CommonDefList.getFeatureTypeCode0.
                    // If two .shp files give the same type, the one listFiles returns first is
                    // used, and listFiles guarantees no order.
                    if (examine == featureTypeCode) {
                        return files[i];
                    }
                }
            }
        }
        return null;
    }

    //引数のファイル名が.shpかどうか調べる．
    private boolean isShpFile(String fileName) {
        // The extension is compared without regard to case. "a.SHP" passes, while ".shp" fails
        // because the dot is at index 0, and "a." fails because nothing follows the dot.
        int pointPosition = fileName.lastIndexOf('.');
        String extension = "";
        // The dot must be neither the first character nor the last, so a hidden-style name or a
        // name that ends in a dot is never treated as a shapefile.
        if (pointPosition > 0 && pointPosition < fileName.length() - 1) {
            extension = fileName.substring(pointPosition + 1);
            if (extension.toLowerCase().equals("shp")) {
                return true;
            }
        }
        return false;
    }

    //段階ごとに対象の地物型のデータを読み込んでシェープデータマップに設定する．
    private void readShpFile0(int stepCount, File shpFolder, double placeTmp,
            HashMap shpDataMap, HashMap statusMap) {
        // The step table fixes which types are converted together and in which order. Types that
        // feed a later step's search structures must be read in steps 0 to 2, for example 10101
        // and 10120 in step 2 before 10700 in step 4. Types matched together, such as 10150 and
        // the polygons it is paired with, must share a step.
        switch (stepCount) {
        case 0:
            readShpFile1(
                    10560,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 1:
            readShpFile1(
                    10500,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 2:
            readShpFile1(
                    10101,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10120,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 3:
            readShpFile1(
                    10600,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10800,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10801,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10802,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10805,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10806,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10807,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 4:
            readShpFile1(
                    10700,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 5:
            // 10301 is skipped when the dialog says to ignore it. readShpRect0 leaves it out of
            // the extent under the same condition, so an ignored file cannot widen the sheet grid.
            if (commonConvertDmDialog.isIgnore10301() == false) {
                readShpFile1(
                        10301,
                        shpFolder,
                        placeTmp,
                        shpDataMap,
                        statusMap);
            }
            readShpFile1(
                    10302,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10400,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10550,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10551,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10561,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10601,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10602,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10850,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10900,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 6:
            readShpFile1(
                    10811,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10812,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 7:
            readShpFile1(
                    10102,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10121,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        case 8:
            readShpFile1(
                    10103,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10104,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10105,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10106,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10108,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10110,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10111,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10112,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10113,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10114,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10150,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10152,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10401,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10501,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10552,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10553,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10650,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10651,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10652,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10653,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10654,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10655,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10808,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10809,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    10810,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11001,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11002,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11003,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11004,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11005,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11006,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11008,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11009,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11010,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11011,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            readShpFile1(
                    11012,
                    shpFolder,
                    placeTmp,
                    shpDataMap,
                    statusMap);
            break;
        // Only step numbers 0 to 8 have cases, matching STEP_COUNT. Any other number is only
        // logged, and the map stays empty.
        default:
            ErrorLog.println(
                    "CommonConvertDmAction::readShpFile0"
                            + " stepCount="
                            + stepCount);
            break;
        }
    }

    //1種類の地物型を読み取り，シェープデータマップに設定する．
    //ファイルを見つけられなければレポートにエラーを報告する．
    private void readShpFile1(int featureTypeCode, File shpFolder,
            double placeTmp, HashMap shpDataMap, HashMap statusMap) {
        // Reads one feature type into shpDataMap and records its status. The missing-file report
        // names the type through CommonDefList, so the user sees which definition had no file.
        LandReport landReport = appMediator.getLandReport();
        // The type is marked as a target before the file is looked up. A missing file then still
        // shows as targeted but absent in the status table.
        StatusSet statusSet = (StatusSet) statusMap.get(new Integer(
                featureTypeCode));
        if (statusSet != null) {
            statusSet.target = true;
        } else {
            ErrorLog.println(
                    "CommonConvertDmAction::readShpFile1"
                            + " null statusSet"
                            + " featureTypeCode="
                            + featureTypeCode);
        }
        //featureTypeCodeからSHPファイルを特定する．
        File fileShp = getShpFile(featureTypeCode, shpFolder);
        // A missing file is reported as a warning and leaves both the map and the exist flag
        // untouched. It is not an error, and the step goes on with the other types.
        if (fileShp == null) {
            landReport.report(Reportable.WARNING, "["
                    + shpFolder.getAbsolutePath() + "]には["
                    + CommonDefList.getFeatureTypeName(featureTypeCode)
                    + "]がありません");
            return;
        }
        // A null result means the reader was canceled. The map stays without this type and
        // process3 sees measureCanceled.
        SHPData shpData = readShpFile2(fileShp, featureTypeCode);
        if (shpData != null) {
            //座標値を丸める
            shpData.roundMapPlace(placeTmp);
            // The Integer key is the lookup used by process4, the create methods and
            // addDrawingHelp0. A later read of the same type would replace the earlier data.
            shpDataMap.put(new Integer(featureTypeCode), shpData);
            if (statusSet != null) {
                statusSet.exist = true;
                // has reflects hasAliveShape on the freshly read data, so a file whose records are
                // all deleted shows as present but empty.
                statusSet.has = shpData.hasAliveShape();
            }
        }
    }

    //1種類のファイルを読み取る．
    private SHPData readShpFile2(File file, int featureTypeCode) {
        // The reader is given the report and the frame. Any reading problems it reports go to the
        // same report, and its own cancel is turned into the run-wide cancel flag below.
        LandReport landReport = appMediator.getLandReport();
        SHPReader shpReader = new SHPReader();
        SHPData shpData = shpReader.readShpFile(
                file.getAbsolutePath(),
                file.getName(),
                null,
                null,
                landReport,
                false,
                appMediator.getLandFrame());
        // On cancel, measureCanceled stops the whole run at process3's next check, and null keeps
        // this type out of the map.
        if (shpReader.isCanceled()) {
            measureCanceled = true;
            return null;
        }
        // The type code is stored on the data because every handler reads it back with
        // getFeatureTypeCode rather than from the map key.
        shpData.setFeatureTypeCode(featureTypeCode);
        return shpData;
    }

    //読み取ったすべてのSHPFileの範囲を統合して取得する．
    private Rect2d getWholeRect(HashMap shpDataMap) {
        if (shpDataMap.isEmpty()) {
            return null;
        }
        Object[] shpDataArray = shpDataMap.values().toArray();
        Rect2d rect2dWhole = new Rect2d();
        for (int n = 0; n < shpDataArray.length; n++) {
            SHPData shpData = (SHPData) shpDataArray[n];
            Rect3d rect3dItem = shpData.getBoundingBox();
            if (rect3dItem == null) {
                continue;
            }
            rect2dWhole.expand(rect3dItem);
        }
        return rect2dWhole;
    }

    //全体の範囲から必要なシートのDMデータを作成する．
    //stepCountが-1なら最終出力用，それ以外は中間ファイル用となる．
    private DMData[] createDmData(Rect2d rect2dWhole, File folderDm, int stepCount) {
        // Builds one empty DMData per sheet covering the extent. SheetUtil.calcSheetRect fills two
        // parallel lists, sheet numbers and sheet rectangles, and returns how many there are.
        // Index i of the result pairs entry i of both lists.
        LandReport landReport = appMediator.getLandReport();
        //シート番号と図郭範囲のリスト
        ArrayList sheetNumberList = new ArrayList(100);
        ArrayList rect2dList = new ArrayList(100);
        int coordSystem = commonConvertDmDialog.getCoordSystem();
        int mapLevel = commonConvertDmDialog.getMapLevel();
        // The coordinate system and the scale come from the dialog. The extent's four bounds are
        // passed in the order min x, min y, max x, max y.
        int dmCount = SheetUtil.calcSheetRect(
                coordSystem,
                mapLevel,
                false,
                false,
                rect2dWhole.minX,
                rect2dWhole.minY,
                rect2dWhole.maxX,
                rect2dWhole.maxY,
                sheetNumberList,
                rect2dList,
                landReport);
        // A count of zero or less is treated as an invalid extent. The caller gets null and ends
        // the run.
        if (dmCount <= 0) {
            //不正な範囲
            return null;
        }
        //数が多すぎたら確認する．
        if (stepCount == 0 && dmCount > COUNT_DM) {
            // The prompt appears only on step 0 when more than 2000 sheets would be built. For
            // example, 2001 sheets asks and 2000 does not. The final call with -1 never asks.
            StringBuffer buffer = new StringBuffer();
            buffer.append("シェープデータの範囲");
            // The extent is printed with X taken from the y bounds and Y from the x bounds, each
            // formatted with no decimals and joined by a full-width wave dash.
            buffer.append("\n X=" + Fmt.fmt(rect2dWhole.minY, 0) + "\uff5e"
                    + Fmt.fmt(rect2dWhole.maxY, 0));
            buffer.append("\n Y=" + Fmt.fmt(rect2dWhole.minX, 0) + "\uff5e"
                    + Fmt.fmt(rect2dWhole.maxX, 0));
            buffer.append("\n");
            buffer.append("DMデータファイルの概数=" + dmCount);
            buffer.append("\n");
            buffer.append("処理を続行しますか\uff1f");
            // Declining returns null, which process3 treats like an invalid extent and ends the
            // run without writing anything.
            if (appMediator.showConfirmDialog(MENU_NAME, buffer.toString()) == false) {
                return null;
            }
        }
        //必要なDMファイルを作成する．
        DMData[] result = new DMData[dmCount];
        for (int i = 0; i < dmCount; i++) {
            Rect2d rect2dSheet = (Rect2d) rect2dList.get(i);
            String sheetNumber = (String) sheetNumberList.get(i);
            File fileDm;
            // For sheet number AB12 in step 3 the intermediate file is AB12_3.dm in the DM folder,
            // and the final file is AB12.dm. Both names are built before the padding below, so
            // they have no trailing spaces.
            if (stepCount == -1) {
                //最終出力ファイル名
                fileDm = new File(folderDm, sheetNumber + DM_EXTENSION);
            } else {
                //中間ファイル名
                fileDm = new File(folderDm, sheetNumber + "_" + stepCount
                        + DM_EXTENSION);
            }
            //図番が8文字に満たない場合は半角スペースを追加する．
            for (int j = sheetNumber.length(); j < 8; j++) {
                // The sheet number is padded with spaces to eight characters. For example AB1234
                // gains two spaces, and numbers of eight characters or more are left as they are.
                sheetNumber = sheetNumber + " ";
            }
            // The full form is StringUtil.getFullString applied to the padded number, followed by
            // two U+3000 ideographic spaces.
            String sheetNumberFull = StringUtil.getFullString(sheetNumber,
                    false)
                    + "\u3000\u3000";
            // The header values come from the dialog getters, several of which take the report.
            // The same title, dates, device and organisation go into every sheet, and only the
            // file names, numbers and rectangle differ.
            result[i] = new DMData(
                    false,
                    fileDm.getAbsolutePath(),
                    fileDm.getName(),
                    sheetNumber,
                    sheetNumberFull,
                    mapLevel,
                    false,
                    commonConvertDmDialog.getTitleName(landReport),
                    rect2dSheet,
                    false,
                    false,
                    commonConvertDmDialog.getCreateDate(landReport),
                    commonConvertDmDialog.getSurveyDate(landReport),
                    0,
                    commonConvertDmDialog.getInputDevice(landReport),
                    commonConvertDmDialog.getPublicNumber(landReport),
                    commonConvertDmDialog.getResultRecog(),
                    commonConvertDmDialog.getSheetRecog(),
                    commonConvertDmDialog.getTransRecog(),
                    commonConvertDmDialog.getWorkOrganization(landReport));
        }
        return result;
    }

    //RectCheckerに植生処理に必要な道路縁を登録する．
    private RectChecker createRectCheckerRoad(RectChecker rectChecker,
            HashMap shpDataMap) {
        // Registers every polyline of types 10101 and 10120 in the checker. Each one is filed
        // under its bounding rectangle and carries a PolylineClip of its own vertices, so
        // addVegetation1 can find candidates by rectangle and then test or clip against the exact
        // line.
        SHPData[] shpDataArray = new SHPData[2];
        shpDataArray[0] = (SHPData) shpDataMap.get(new Integer(10101));
        if (shpDataArray[0] == null) {
            Chk
                    .wrt("CommonConvertDmAction::createRectCheckerRoad null big");
        }
        shpDataArray[1] = (SHPData) shpDataMap.get(new Integer(10120));
        if (shpDataArray[1] == null) {
            Chk
                    .wrt("CommonConvertDmAction::createRectCheckerRoad null mid");
        }
        // With neither type present, the checker passed in is returned unchanged, which may still
        // be null.
        if (shpDataArray[0] == null && shpDataArray[1] == null) {
            Chk
                    .wrt("CommonConvertDmAction::createRectCheckerRoad null both");
            return rectChecker;
        }
        // countAll adds up record counts, not vertex counts. It sizes the checker only when this
        // call creates it. A checker passed in is extended with no resizing.
        int countAll = 0;
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i] != null) {
                rect2d.expand(shpDataArray[i].getFileRect());
                countAll = countAll + shpDataArray[i].getRecordSize();
            }
        }
        if (countAll == 0) {
            Chk
                    .wrt("CommonConvertDmAction::createRectCheckerRoad zero count");
            return rectChecker;
        }
        // The checker is created with this call's extent and count, so it is sized by the first
        // step that supplies road data.
        if (rectChecker == null) {
            rectChecker = new RectChecker(rect2d, countAll,
                    RECTANGLE_PER_TILE);
        }
        Rect2d rect2dItem = new Rect2d();
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i] == null) {
                continue;
            }
            SHPPolyline[] polylineArray = shpDataArray[i].getPolylineArray();
            if (polylineArray == null) {
                continue;
            }
            for (int j = 0; j < polylineArray.length; j++) {
                // Open and closed polylines are both registered here. The hidden-line checker
                // keeps only closed ones.
                polylineArray[j].getRectangle(rect2dItem);
                PolylineClip polylineClip = new PolylineClip(
                        polylineArray[j].getCount(),
                        polylineArray[j].getX(),
                        polylineArray[j].getY(),
                        false,
                        null);
                // The PolylineClip is kept as the rectangle's source object. Later queries return
                // Rect2s entries whose getSource gives it back.
                rectChecker.addRect(
                        rect2dItem.minX,
                        rect2dItem.minY,
                        rect2dItem.maxX,
                        rect2dItem.maxY,
                        polylineClip);
            }
        }
        Chk
                .wrt("CommonConvertDmAction::createRectCheckerRoad size="
                        + rectChecker.size());
        return rectChecker;
    }

    //その他のポリライン
    private void addPolyline0(SHPData shpData, DMData[] addDmDatas,
            PolylineClip[] polylineClipArray) {
        // Writes every live record of one polyline type to each sheet it reaches. Progress is
        // counted as records times sheets: each sheet's pass starts at records times the sheet
        // index, and addPolyline1 adds one per record. For 50 records and 4 sheets the total is
        // 200, and the third sheet starts at 100.
        if (shpData.isPoly() == false) {
            Chk.wrt("CommonConvertDmAction::addPolyline0 not poly");
            return;
        }
        // One array is shared by all sheet passes. addPolyline1 nulls the records it rejects, so a
        // record found invalid on one sheet is not decoded again on later sheets.
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            return;
        }
        int featureTypeCode = shpData.getFeatureTypeCode();
        // The total counts records times sheets, because addPolyline1 visits every record once per
        // sheet, including those outside that sheet.
        measureCountAll = recordArray.length * addDmDatas.length;
        for (int i = 0; i < addDmDatas.length; i++) {
            measureCountCurrent = recordArray.length * i;
            addPolyline1(
                    featureTypeCode,
                    recordArray,
                    addDmDatas[i],
                    polylineClipArray[i]);
        }
    }

    //その他のポリライン
    //DMファイルごとに呼び出される．
    private void addPolyline1(int featureTypeCode, SHPRecord[] recordArray,
            DMData dmData, PolylineClip polylineClip) {
        // For one sheet, each record whose bounding box meets the sheet goes through
        // decideCodeElem to set the shared fields. Each of its parts is then rounded, tested
        // against the sheet, stripped of repeated points and added, either whole as a closed
        // figure or as the pieces that fall inside the sheet.
        Rect2d rect2dSheet = dmData.getSheetRect();
        int contourStepCalc = DMInfo.getContourStepCalc(dmData.getMapLevel());
        int contourStepMain = DMInfo.getContourStepMain(dmData.getMapLevel());
        // The contour interval values and this dialog flag are read once per sheet, before the
        // record loop.
        boolean isContour = commonConvertDmDialog.isContourKubun();
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = measureCountCurrent + 1;
            if (recordArray[i] == null) {
                continue;
            }
            // Records outside this sheet are skipped but kept for later sheets. Only records
            // without parts, or whose attributes fail, are nulled.
            Rect2d rect3dItem = recordArray[i].getBoundingBox();
            if (rect3dItem.isIntersect(rect2dSheet) == false) {
                continue;
            }
            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            // A record without parts can give no output on any sheet, so it is nulled at once.
            if (shpElemArray == null) {
                recordArray[i] = null;
                continue;
            }
            //属性から記号を決定する．
            boolean success = decideCodeElem(featureTypeCode, recordArray[i]);
            // A failing record is nulled, so its warning from decideCodeElem appears once, for the
            // first sheet its box meets.
            if (success == false) {
                recordArray[i] = null;
                continue;
            }
            for (int elemCount = 0; elemCount < shpElemArray.length; elemCount++) {
                SHPPolyline shpPolyline = (SHPPolyline) shpElemArray[elemCount];
                // Rounding and point removal below are applied to this clone of the part's
                // Polyline3d.
                Polyline3d polyline = (Polyline3d) shpPolyline.getPolyline3d()
                        .clone();
                polyline.roundMapPlace();
                //２次元として図郭と交わっていなければ出力は不要
                boolean intersect = Geom2d.isIntersectRectangle(
                        polyline.size(),
                        polyline.getX(),
                        polyline.getY(),
                        rect2dSheet.minX,
                        rect2dSheet.minY,
                        rect2dSheet.maxX,
                        rect2dSheet.maxY,
                        false);
                // The record's bounding-box test is coarse. This test on the part's own vertices
                // drops, for example, one part of a multi-part record that lies wholly in a
                // neighbouring sheet.
                if (intersect == false) {
                    continue;
                }
                //連続する点を取り除く
                polyline.removeSamePoint();

                //高度情報を決定する．
                boolean has3D;
                switch (featureTypeCode) {
                case 10800:
                case 10801:
                case 10802:
                case 10805:
                case 10806:
                case 10807:
                    //等高線処理
                    double firstPositionZ = recordArray[i]
                            .getAttributeDouble("ELEV");
                    polyline.setZ(firstPositionZ);
                    has3D = true;
                    if (isContour) {
                        //等高線区分
                        classCode = recordArray[i].getAttributeInt("CD_KUBUN");
                    } else {
                        //標高から等高線の分類コードを求める
                        classCode = DMInfo.getContourCode(
                                classCode,
                                firstPositionZ,
                                contourStepCalc,
                                contourStepMain);
                    }
                    break;
                default:
                    //３次元ではないときはZ値を無効値で埋める．
                    polyline.setZ(-999.0);
                    has3D = false;
                    break;
                }
                // When the type calls for a closed figure but this part is not closed, it is
                // written as an open line instead. isPolygon stays false for the rest of the same
                // record's parts, since only the next decideCodeElem call sets it again.
                if (isPolygon && polyline.isClosed() == false) {
                    Chk
                            .wrt(
                                    "CommonConvertDmAction::addPolyline1"
                                            + " polygon not closed"
                                            + " featureTypeCode="
                                            + featureTypeCode);
                    isPolygon = false;
                }
                // Closed figures are added whole and not clipped here. The cut to the sheet
                // rectangle comes later in saveTmpDm, through DMClipAction.clipBySheetRect.
                if (isPolygon) {
                    //閉じた図形の登録
                    dmData.addPolyline(
                            isPolygon,
                            classCode,
                            figureKind,
                            preciseKind0,
                            preciseKind1,
                            hiddenKind,
                            getDate,
                            polyline.size(),
                            polyline.getX(),
                            polyline.getY(),
                            polyline.getZ(),
                            has3D);
                } else {
                    // On true, the inside pieces are read from arrayListIn and each is added with
                    // the same attributes. On false, the whole part is added. arrayListOut is
                    // filled but not read.
                    if (polylineClip.processClip(
                            polyline.size(),
                            polyline.getX(),
                            polyline.getY(),
                            polyline.getZ(),
                            arrayListIn,
                            arrayListOut)) {
                        // The count is taken once, so the loop reads exactly the pieces this clip
                        // produced.
                        int partCount = arrayListIn.size();
                        for (int partNumber = 0; partNumber < partCount; partNumber++) {
                            Polyline3d polyline2 = (Polyline3d) arrayListIn
                                    .get(partNumber);
                            dmData.addPolyline(
                                    isPolygon,
                                    classCode,
                                    figureKind,
                                    preciseKind0,
                                    preciseKind1,
                                    hiddenKind,
                                    getDate,
                                    polyline2.size(),
                                    polyline2.getX(),
                                    polyline2.getY(),
                                    polyline2.getZ(),
                                    has3D);
                        }
                    } else {
                        dmData.addPolyline(
                                isPolygon,
                                classCode,
                                figureKind,
                                preciseKind0,
                                preciseKind1,
                                hiddenKind,
                                getDate,
                                polyline.size(),
                                polyline.getX(),
                                polyline.getY(),
                                polyline.getZ(),
                                has3D);
                    }
                }
            }
        }
    }

    //ポリライン，ポイント用の属性決定メソッド
    //FALSEを返すときは変換できないレコードである．
    //決定される属性は，classCode, figureKind, hiddenKind, isPolygon
    private boolean decideCodeElem(int featureTypeCode, SHPRecord shpRecord) {
        // Sets the four shared fields in stages: closed-or-open, class code, auxiliary kind, then
        // hidden kind. It returns false, after a warning naming the record's ID, when a required
        // attribute holds a value the type does not accept. Callers must use the fields before the
        // next decide call overwrites them.
        LandReport landReport = appMediator.getLandReport();
        //閉じた図形として登録するかどうかを決める．
        switch (featureTypeCode) {
        // Codes 10104, 10105, 10111, 10112, 10500, 10501 and 10552 are written as closed figures.
        // Every other listed code, and any unknown code after a log line, is written as open.
        case 10101:
        case 10102:
        case 10103:
        case 10106:
        case 10108:
        case 10110:
        case 10113:
        case 10114:
        case 10120:
        case 10121:
        case 10152:
        case 10301:
        case 10302:
        case 10400:
        case 10401:
        case 10550:
        case 10551:
        case 10553:
        case 10560:
        case 10561:
        case 10600:
        case 10601:
        case 10602:
        case 10650:
        case 10651:
        case 10652:
        case 10653:
        case 10654:
        case 10655:
        case 10800:
        case 10801:
        case 10802:
        case 10805:
        case 10806:
        case 10807:
        case 10808:
        case 10809:
        case 10810:
        case 10811:
        case 10812:
        case 10850:
        case 11001:
        case 11002:
        case 11003:
        case 11004:
        case 11005:
        case 11008:
        case 11009:
        case 11010:
        case 11012:
            isPolygon = false;
            break;
        case 10104:
        case 10105:
        case 10111:
        case 10112:
        case 10500:
        case 10501:
        case 10552:
            isPolygon = true;
            break;
        default:
            Chk
                    .wrt(
                            "CommonConvertDmAction::decideCodeElem"
                                    + " isPolygon"
                                    + " featureTypeCode="
                                    + featureTypeCode);
            isPolygon = false;
            break;
        }

        //分類コードを決定する．
        classCode = 0;
        // classCode starts at 0. An unknown feature type leaves it at 0 and still returns true, so
        // such records are written with class code 0.
        switch (featureTypeCode) {
        // For 10101 and 10120, CD_KOUZO 2205 gives 2205. Any other CD_KOUZO together with CD_KUBUN
        // 2 gives 2213, and everything else gives 2101. This branch never rejects a record.
        case 10101:
        case 10120:
            classCode = 2101;
            int structCode = shpRecord.getAttributeInt("CD_KOUZO");
            switch (structCode) {
            case 2203:
            case 2204:
            case 2205:
            case 2206:
            case 2207:
            case 2208:
            case 2219:
                classCode = structCode;
                break;
            default:
                if (shpRecord.getAttributeInt("CD_KUBUN") == 2) {
                    classCode = 2213;
                }
                break;
            }
            break;
        // Codes 10102, 10121, 10152, 10551, 10650, 11001, 11002, 11003, 11009, 11010 and 11012
        // take their class code from a dialog setting and never read an attribute for it.
        case 10102:
            classCode = commonConvertDmDialog.getCenterBigCode();
            break;
        case 10103:
            // For 10103, only CD_KUBUN 2231 to 2234 are accepted and copied. Any other value, for
            // example 2235, rejects the record with a warning.
            int kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            switch (kubunCode) {
            case 2231:
            case 2232:
            case 2233:
            case 2234:
                classCode = kubunCode;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10104:
            classCode = 2226;
            break;
        case 10105:
            classCode = 2222;
            break;
        case 10106:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            switch (kubunCode) {
            case 2102:
            case 2103:
            case 2106:
                classCode = kubunCode;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10108:
            classCode = 2109;
            break;
        case 10110:
            classCode = 2219;
            break;
        case 10111:
            classCode = 2211;
            break;
        case 10112:
            classCode = 2212;
            break;
        case 10113:
            classCode = 2214;
            break;
        case 10114:
            classCode = 2215;
            break;
        case 10121:
            classCode = commonConvertDmDialog.getCenterMidCode();
            break;
        case 10152:
            classCode = commonConvertDmDialog.getGpsCode();
            break;
        case 10301:
            classCode = 1104;
            break;
        case 10302:
            classCode = 1106;
            break;
        case 10400:
            // For 10400, CD_KUBUN 2303 with CD_KOUZO 2 gives 2313. CD_KOUZO 3 gives 2309 whatever
            // the kubun. An unlisted kubun such as 2399 first becomes 2301, and then 2311 if
            // CD_KOUZO is 2.
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            structCode = shpRecord.getAttributeInt("CD_KOUZO");
            switch (kubunCode) {
            case 2301:
            case 2302:
            case 2303:
            case 2304:
            case 2305:
            case 2306:
                classCode = kubunCode;
                break;
            default:
                classCode = 2301;
                break;
            }
            //構造による変更
            if (structCode == 2) {
                // Adding 10 maps each base code 2301 to 2306 onto 2311 to 2316.
                classCode = classCode + 10;
            } else if (structCode == 3) {
                classCode = 2309;
            }
            break;
        case 10401:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            switch (kubunCode) {
            case 2401:
            case 2411:
                classCode = kubunCode;
                break;
            default:
                classCode = 2401;
                break;
            }
            break;
        case 10500:
            // For 10500, codes 3001 to 3004 are copied, while 3005 and any other value both become
            // 3001, so this branch never rejects.
            structCode = shpRecord.getAttributeInt("CD_KOUZO");
            switch (structCode) {
            case 3001:
            case 3002:
            case 3003:
            case 3004:
                classCode = structCode;
                break;
            case 3005:
                classCode = 3001;
                break;
            default:
                classCode = 3001;
                break;
            }
            break;
        case 10501:
            classCode = 3404;
            break;
        case 10550:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // The range is inclusive: 4200 and 4299 are accepted, and 4199 or 4300 rejects the
            // record.
            if (kubunCode >= 4200 && kubunCode <= 4299) {
                classCode = kubunCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10551:
            classCode = commonConvertDmDialog.getSmallOutCode();
            break;
        case 10552:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            switch (kubunCode) {
            case 4261:
            case 4262:
                classCode = kubunCode;
                break;
            default:
                classCode = 4261;
                break;
            }
            break;
        case 10553:
            classCode = 4265;
            break;
        case 10560:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // Only CD_KUBUN 6100 to 6199 is accepted for 10560. The same record must also pass the
            // CD_HOJYO check further down.
            if (kubunCode >= 6100 && kubunCode <= 6199) {
                classCode = kubunCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10561:
            classCode = 6102;
            break;
        case 10600:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            switch (kubunCode) {
            case 5101:
            case 5102:
            case 5103:
            case 5104:
            case 5107:
                classCode = kubunCode;
                break;
            default:
                classCode = 5101;
                break;
            }
            break;
        case 10601:
            classCode = 5105;
            break;
        case 10602:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // For 10602, CD_KUBUN 5200 to 5299 is accepted. A rejected record never reaches the
            // auxiliary-kind check.
            if (kubunCode >= 5200 && kubunCode <= 5299) {
                classCode = kubunCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10650:
            classCode = commonConvertDmDialog.getDamCode();
            break;
        case 10651:
            classCode = 5212;
            break;
        case 10652:
            classCode = 5226;
            break;
        case 10653:
            classCode = 5227;
            break;
        case 10654:
            classCode = 5228;
            break;
        case 10655:
            classCode = 5221;
            break;
        case 10800:
        case 10801:
        case 10802:
        case 10805:
        case 10806:
        case 10807:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // The six types from 10800 to 10807 share one rule: CD_KUBUN from 7101 to 7108
            // inclusive.
            if (kubunCode >= 7101 && kubunCode <= 7108) {
                classCode = kubunCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10808:
        case 10809:
        case 10810:
            //固定
            classCode = 7199;
            break;
        case 10811:
        case 10812:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // For 10811 and 10812, CD_KUBUN from 7201 to 7214 inclusive is accepted. addDirection1
            // later treats 7206 from 10812 as the only class with a direction.
            if (kubunCode >= 7201 && kubunCode <= 7214) {
                classCode = kubunCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10850:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // For 10850, CD_KUBUN from 7301 to 7312 inclusive is accepted, and any other value
            // rejects the record.
            if (kubunCode >= 7301 && kubunCode <= 7312) {
                classCode = kubunCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 11001:
            classCode = commonConvertDmDialog.getRoadWidthCode();
            break;
        case 11002:
            classCode = commonConvertDmDialog.getBoundPostCode();
            break;
        case 11003:
            classCode = commonConvertDmDialog.getProtectFenceCode();
            break;
        case 11004:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            // For 11004 only the eleven listed values are copied. The list is not a range, so for
            // example 2245 rejects the record.
            switch (kubunCode) {
            case 2241:
            case 2242:
            case 2243:
            case 2244:
            case 2246:
            case 2253:
            case 4119:
            case 4132:
            case 4142:
            case 4237:
            case 4238:
                classCode = kubunCode;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 11005:
            kubunCode = shpRecord.getAttributeInt("CD_KUBUN");
            switch (kubunCode) {
            case 4101:
            case 4111:
            case 4121:
            case 4131:
            case 4141:
            case 4151:
            case 4161:
            case 4215:
                classCode = kubunCode;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_KUBUNの値が" + kubunCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 11008:
            // 11008 is decided by CD_YOTO rather than CD_KUBUN, and only 2228 or 2428 are
            // accepted.
            int yotoCode = shpRecord.getAttributeInt("CD_YOTO");
            if (yotoCode == 2228 || yotoCode == 2428) {
                classCode = yotoCode;
            } else {
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_YOTOの値が" + yotoCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 11009:
            classCode = commonConvertDmDialog.getPoleMiscCode();
            break;
        case 11010:
            classCode = commonConvertDmDialog.getManholeMiscCode();
            break;
        case 11012:
            classCode = commonConvertDmDialog.getKiloPostCode();
            break;
        default:
            //処理対象ではない地物型
            Chk.wrt(
                    "CommonConvertDmAction::decideCodeElem classCode"
                            + " featureTypeCode="
                            + featureTypeCode);
            break;
        }

        //補助区分を決定する．
        figureKind = 0;
        // figureKind defaults to 0. Only 10560, 10561, 10602, 10651, 10652, 10811 and 10653 read
        // CD_HOJYO. For those types, a value outside the accepted set rejects the record even
        // after a class code was found.
        switch (featureTypeCode) {
        case 10560:
            int hojyoCode = shpRecord.getAttributeInt("CD_HOJYO");
            switch (hojyoCode) {
            case 11:
            case 12:
            case 99:
                figureKind = hojyoCode;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_HOJYOの値が" + hojyoCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10561:
        case 10602:
        case 10651:
        case 10652:
        case 10811:
            hojyoCode = shpRecord.getAttributeInt("CD_HOJYO");
            switch (hojyoCode) {
            case 11:
            case 12:
            case 99:
                figureKind = hojyoCode;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_HOJYOの値が" + hojyoCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        case 10653:
            // 10653 remaps its values: 11 becomes 12 and 99 becomes 11. A value of 12, accepted by
            // the other types, rejects the record here.
            hojyoCode = shpRecord.getAttributeInt("CD_HOJYO");
            switch (hojyoCode) {
            case 11:
                figureKind = 12;
                break;
            case 99:
                figureKind = 11;
                break;
            default:
                landReport.report(
                        Reportable.WARNING,
                        CommonDefList.getFeatureTypeName(featureTypeCode)
                                + "のCD_HOJYOの値が" + hojyoCode + "なので、"
                                + "変換できません(ID="
                                + shpRecord.getAttributeInt("ID") + ")");
                return false;
            }
            break;
        }

        //参考区分を決定する．
        hiddenKind = 0;
        // hiddenKind defaults to 0. 10400 sets it to 1 from CD_KOUZO 4. The middle group never
        // sets it. Unknown codes are only logged.
        switch (featureTypeCode) {
        case 10400:
            int structCode = shpRecord.getAttributeInt("CD_KOUZO");
            if (structCode == 4) {
                hiddenKind = 1;
            }
            break;
        case 10108:
        case 10110:
        case 10152:
        case 10301:
        case 10302:
        case 10401:
        case 10500:
        case 10501:
        case 10550:
        case 10551:
        case 10552:
        case 10553:
        case 10560:
        case 10561:
        case 10601:
        case 10602:
        case 10650:
        case 10651:
        case 10652:
        case 10653:
        case 10654:
        case 10655:
        case 10808:
        case 10809:
        case 10810:
        case 10811:
        case 10812:
        case 10850:
        case 11001:
        case 11003:
        case 11004:
        case 11005:
        case 11008:
        case 11009:
        case 11010:
        case 11012:
            //条件はない．
            break;
        case 10101:
        case 10103:
        case 10104:
        case 10105:
        case 10106:
        case 10111:
        case 10112:
        case 10113:
        case 10114:
        case 10120:
        case 10600:
        case 10800:
        case 10801:
        case 10802:
        case 10805:
        case 10806:
        case 10807:
        case 11002:
            // For this group, an IFLAG attribute equal to 1 makes the element hidden. Any other
            // value, including a missing attribute read as some other number, leaves 0.
            int sankaCode = shpRecord.getAttributeInt("IFLAG");
            if (sankaCode == 1) {
                hiddenKind = 1;
            }
            break;
        case 10102:
        case 10121:
            // 10102 and 10121 read VFLAG instead of IFLAG, with the same meaning for the value 1.
            sankaCode = shpRecord.getAttributeInt("VFLAG");
            if (sankaCode == 1) {
                hiddenKind = 1;
            }
            break;
        default:
            Chk.wrt(
                    "CommonConvertDmAction::decideCodeElem hiddenKind"
                            + " featureTypeCode="
                            + featureTypeCode);
        }
        // Reaching this point means every check passed. The caller may now add elements using the
        // four fields just set.
        return true;
    }

    //addSymbol用の属性決定メソッド
    //FALSEを返すときは記号にならないレコードである．
    private boolean decideCodeSymbol(int featureTypeCode,
            SHPRecord shpRecord) {
        // Resets all four shared fields, marks the element as a point, and derives only the class
        // code. Unknown feature types are logged and return true with class code 0.
        LandReport landReport = appMediator.getLandReport();
        //分類コードと共通属性を決定する．
        classCode = 0;
        figureKind = 0;
        hiddenKind = 0;
        isPolygon = false;//記号点

        switch (featureTypeCode) {
        case 10500: //建物の記号
            int symbolCode = shpRecord.getAttributeInt("CD_KUBUN");
            // For 10500, CD_KUBUN 3503 to 3561 gives a symbol with that code. 3562 and every other
            // value return false, so no symbol is placed.
            if (symbolCode >= 3503 && symbolCode <= 3561) {
                classCode = symbolCode;
            } else if (symbolCode == 3562) {
                return false;
            } else {
                //対象外
                return false;
            }
            break;
        case 10700: //植生と場地の記号
            symbolCode = shpRecord.getAttributeInt("CD_KUBUN2");
            // For 10700, the code is read from CD_KUBUN2, and only 6200 to 6399 give a symbol.
            if (symbolCode >= 6200 && symbolCode <= 6399) {
                classCode = symbolCode;
            } else {
                //対象外
                return false;
            }
            break;
        default:
            //処理対象ではない地物型
            Chk.wrt("CommonConvertDmAction::decideCodeSymbol featureTypeCode="
                    + featureTypeCode);
            break;
        }
        // On true, classCode holds the symbol code and the other three fields are 0 or false.
        return true;
    }

    //その他のポイント
    private void addPoint0(SHPData shpData, DMData[] addDmDatas) {
        // Writes every live record of one point type to each sheet. It counts progress the same
        // way as addPolyline0, as records times sheets with each sheet starting at records times
        // its index.
        if (shpData.isPoint() == false) {
            Chk.wrt("CommonConvertDmAction::addPoint0 not point");
            return;
        }
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            return;
        }
        int featureTypeCode = shpData.getFeatureTypeCode();
        // For 30 records and 3 sheets the total is 90, and the second sheet's pass starts at 30.
        measureCountAll = recordArray.length * addDmDatas.length;
        for (int i = 0; i < addDmDatas.length; i++) {
            measureCountCurrent = recordArray.length * i;
            addPoint1(featureTypeCode, recordArray, addDmDatas[i]);
        }
    }

    //その他のポイント
    //DMファイルごとに呼び出される．
    private void addPoint1(int featureTypeCode, SHPRecord[] recordArray,
            DMData dmData) {
        // Like addPolyline1, records outside the sheet are kept for later sheets, and records that
        // fail decideCodeElem are nulled so they are checked only once.
        Rect2d rect2dSheet = dmData.getSheetRect();
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = measureCountCurrent + 1;
            if (recordArray[i] == null) {
                continue;
            }
            Rect2d rect3dItem = recordArray[i].getBoundingBox();
            // The record's bounding box gives a cheap first test. Each point part is then tested
            // on its own against the sheet.
            if (rect3dItem.isIntersect(rect2dSheet) == false) {
                continue;
            }
            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            if (shpElemArray == null) {
                recordArray[i] = null;
                continue;
            }
            //属性から記号を決定する．
            boolean success = decideCodeElem(featureTypeCode, recordArray[i]);
            if (success == false) {
                recordArray[i] = null;
                continue;
            }
            for (int elemCount = 0; elemCount < shpElemArray.length; elemCount++) {
                SHPPoint shpPolyline = (SHPPoint) shpElemArray[elemCount];
                // A part is written when isOutside is false for its x and y. Its coordinates are
                // rounded with the map place set in process2.
                if (rect2dSheet.isOutside(shpPolyline.getCoordX(),
                        shpPolyline.getCoordY()) == false) {
                    //高度を取得する．
                    double xs = Geom2d.roundMapPlace(shpPolyline.getCoordX());
                    double ys = Geom2d.roundMapPlace(shpPolyline.getCoordY());
                    double zs = Geom3d.roundMapPlace(shpPolyline.getCoordZ());
                    switch (featureTypeCode) {
                    case 10850:
                        // For 10850, a nonzero Z attribute replaces the point's own Z. A Z
                        // attribute of exactly 0 keeps the coordinate's value.
                        double zs2 = shpPolyline.getAttributeDouble("Z");
                        if (zs2 != 0.0) {
                            zs = Geom3d.roundMapPlace(zs2);
                        }
                        break;
                    }
                    //補助情報配列
                    Polyline2d[] subPolylineArray = null;
                    boolean has3D = false;
                    // A rounded Z above -999.0 is written as a height. -999.0, which other
                    // handlers use to mean no height, and anything below it, are written without
                    // one.
                    if (zs > -999.0) {
                        has3D = true;
                    }
                    // Points pass no hidden kind and no sub-polylines, so the hiddenKind set by
                    // decideCodeElem is not used for them.
                    dmData.addPoint(
                            classCode,
                            figureKind,
                            preciseKind0,
                            preciseKind1,
                            getDate,
                            xs,
                            ys,
                            zs,
                            has3D,
                            subPolylineArray);
                }
            }
        }
    }

    //建物の記号
    private void addSymbol0(SHPData shpData, DMData[] addDmDatas, CheckInfo checkInfo) {
        // Symbols are placed only for polygon data, and any other shape kind is just logged. The
        // live records are handed on as one array for all sheets.
        if (shpData.isPolygon() == false) {
            Chk.wrt("CommonConvertDmAction::addSymbol0 not polygon");
            return;
        }
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            return;
        }
        int featureTypeCode = shpData.getFeatureTypeCode();
        // Unlike the other handlers, no per-sheet loop happens here. addSymbol1 places each symbol
        // once and then picks every sheet that contains it.
        addSymbol1(featureTypeCode, recordArray, addDmDatas, checkInfo);
    }

    //建物の記号
    //単一のポリゴンは記号位置を，複数部分からなるものは各部分の内点を求めて登録する．
    private void addSymbol1(int featureTypeCode, SHPRecord[] recordArray,
            DMData[] addDmDatas, CheckInfo checkInfo) {
        // Each record is handled once for all sheets. Its symbol point is computed and added to
        // every sheet whose rectangle contains it, so a point on a shared edge can go into more
        // than one sheet.
        measureCountAll = recordArray.length;
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = i;
            if (recordArray[i] == null) {
                continue;
            }
            // The record's bounding box is read here, but placement relies only on the computed
            // point and each sheet's isInside test.
            Rect2d rect3dItem = recordArray[i].getBoundingBox();
            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            if (shpElemArray == null) {
                recordArray[i] = null;
                continue;
            }
            //属性から記号を決定する．
            boolean success = decideCodeSymbol(featureTypeCode, recordArray[i]);
            if (success == false) {
                recordArray[i] = null;
                continue;
            }
            // With one ring, only a negative signed area from getArea2D is used. Zero-area and
            // positive rings are skipped, so a ring stored with the other orientation gets no
            // symbol.
            if (shpElemArray.length == 1) {
                SHPPolyline shpPolyline = (SHPPolyline) shpElemArray[0];
                double signedArea = shpPolyline.getPolyline3d().getArea2D();
                // Zero is skipped along with positive areas, so a degenerate ring gives no symbol.
                if (signedArea >= 0) {
                    //裏面は無視する．
                    continue;
                }
                //位置を取得する．
                Point3d point = getSymbolPosition(shpPolyline);
                if (point == null) {
                    continue;
                }
                double xCoord = Geom2d.roundMapPlace(point.x);
                double yCoord = Geom2d.roundMapPlace(point.y);
                double zCoord = Geom3d.roundMapPlace(point.z);
                //補助情報配列
                Polyline2d[] subPolylineArray = null;
                boolean has3D = false;
                if (zCoord > -999.0) {
                    has3D = true;
                }
                // The same rounded point is offered to every sheet. For a point with x equal to a
                // shared sheet edge, both sheets may accept it if isInside includes the edge.
                for (int addCount = 0; addCount < addDmDatas.length; addCount++) {
                    Rect2d rect2dSheet = addDmDatas[addCount].getSheetRect();
                    if (rect2dSheet.isInside(xCoord, yCoord)) {
                        //一つのシェープ点が複数のDMに属する可能性がある．
                        addDmDatas[addCount].addPoint(
                                classCode,
                                figureKind,
                                preciseKind0,
                                preciseKind1,
                                getDate,
                                xCoord,
                                yCoord,
                                zCoord,
                                has3D,
                                subPolylineArray);
                    }
                }
            } else {
                // With several rings, each ring is copied and reversed, then grouped by
                // PolygonPart.partPolygon. If that returns null, the reversed rings are used one
                // by one. Each group or ring contributes its own inside point, so one record can
                // give several symbols.
                Polyline3d[] polylineArray = new Polyline3d[shpElemArray.length];
                for (int n = 0; n < shpElemArray.length; n++) {
                    SHPPolyline item = (SHPPolyline) shpElemArray[n];
                    polylineArray[n] = (Polyline3d) item.getPolyline3d()
                            .clone();
                    //向きを反転する．
                    polylineArray[n].reverse();
                }
                Polyline3d[] polylineSaishu = null;
                // The reversed copies are used here because partPolygon is given rings whose
                // orientation is opposite to that of the source.
                Polyline3d[] partArray = PolygonPart.partPolygon(polylineArray);
                if (partArray != null) {
                    polylineSaishu = partArray;
                } else {
                    polylineSaishu = polylineArray;
                }
                for (int n = 0; n < polylineSaishu.length; n++) {
                    // A part for which TextPlacing.getInsidePoint finds no point is skipped, and
                    // the other parts of the record are still placed.
                    Point3d point = TextPlacing.getInsidePoint(
                            polylineSaishu[n].size(),
                            polylineSaishu[n].getX(),
                            polylineSaishu[n].getY(),
                            polylineSaishu[n].getZ());
                    //内点が求まらなければ飛ばす．
                    if (point == null) {
                        continue;
                    }
                    double xCoord = Geom2d.roundMapPlace(point.x);
                    double yCoord = Geom2d.roundMapPlace(point.y);
                    double zCoord = Geom3d.roundMapPlace(point.z);
                    //補助情報配列
                    Polyline2d[] subPolylineArray = null;
                    boolean has3D = false;
                    if (zCoord > -999.0) {
                        has3D = true;
                    }
                    for (int addCount = 0; addCount < addDmDatas.length; addCount++) {
                        Rect2d rect2dSheet = addDmDatas[addCount].getSheetRect();
                        if (rect2dSheet.isInside(xCoord, yCoord)) {
                            //一つのシェープ点が複数のDMに属する可能性がある．
                            addDmDatas[addCount].addPoint(
                                    classCode,
                                    figureKind,
                                    preciseKind0,
                                    preciseKind1,
                                    getDate,
                                    xCoord,
                                    yCoord,
                                    zCoord,
                                    has3D,
                                    subPolylineArray);
                        }
                    }
                }
            }
        }
    }

    //引数で指定したデータを，DM形式で保存する．
    private void saveDmFile(DMData dmData) {
        // Groups and sorts the elements, then writes the file with a DMWriter configured from
        // format flags held by the DMData itself. setUp must run before writeDmFile. Only success
        // is reported here, and any failure is left to the writer's own reporting.
        LandReport landReport = appMediator.getLandReport();
        File output = new File(dmData.getFullName());
        //要素を適切なグループに移す．
        dmData.moveToProperGroup();
        //分類コード，グループ順に並べ替える．
        dmData.sortByClassCode();
        // Class code is sorted first and group code second, so the group sort decides the final
        // order.
        dmData.sortByGroupCode();
        // The four flags are read from the data just before writing, so intermediate and final
        // files are written with whatever settings each DMData carries.
        boolean contourIs3DRecord = dmData.getContourIs3DRecord();
        boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
        boolean typicalPointZero = dmData.getTypicalPointZero();
        boolean attributeValueSpace = dmData.getAttributeValueSpace();
        // The writer is built from the data and the four flags read above.
        DMWriter dmWriter = new DMWriter(
                dmData,
                contourIs3DRecord,
                pointHasCoordRecord,
                typicalPointZero,
                attributeValueSpace);
        //dmWriterを初期化する．
        dmWriter.setUp();
        //DMファイルを出力する．
        String fileName = output.getAbsolutePath();
        // The writer gets the file path and the report, and returns false when writing fails.
        boolean success = dmWriter.writeDmFile(
                fileName,
                0,
                landReport,
                false);
        if (success == false) {
            return;
        }
        landReport.report(
                Reportable.REPORT,
                "ファイル[" + fileName + "]を保存しました");
    }

    //隣接シートの番号を設定する．
    private void updateNextNumber(DMData[] allDmDatas) {
        //周囲のシートの座標値
        double[] xCoord = new double[9];
        // Slots 1 to 8 hold the lower-left corner that a same-sized neighbouring sheet would have:
        // 1 (-x,+y), 2 (0,+y), 3 (+x,+y), 4 (+x,0), 5 (+x,-y), 6 (0,-y), 7 (-x,-y), 8 (-x,0). Slot
        // 0 is unused. For a sheet spanning x 0 to 100 and y 0 to 200, slot 4 is (100,0) and slot
        // 7 is (-100,-200).
        double[] yCoord = new double[9];

        for (int dmCount = 0; dmCount < allDmDatas.length; dmCount++) {
            // Null sheets are skipped both as base and as neighbour. Since saveResultDm0 nulls
            // sheets without intermediate files, neighbours are looked for only among sheets with
            // data.
            if (allDmDatas[dmCount] == null) {
                continue;
            }
            //自シートを調べる．
            DMData baseDmData = allDmDatas[dmCount];
            Rect2d sheetRect = baseDmData.getSheetRect();

            //周囲のシートの左下の座標を求める．
            double minX = sheetRect.minX;
            double minY = sheetRect.minY;
            double maxX = sheetRect.maxX;
            double maxY = sheetRect.maxY;
            // The width and height are measured from this sheet and assumed for every neighbour. A
            // neighbour of another size only matches if its corner happens to land on the computed
            // point.
            double xWide = maxX - minX;
            double yWide = maxY - minY;
            xCoord[8] = minX - xWide;
            xCoord[7] = minX - xWide;
            xCoord[6] = minX;
            xCoord[5] = maxX;
            xCoord[4] = maxX;
            xCoord[3] = maxX;
            xCoord[2] = minX;
            xCoord[1] = minX - xWide;
            yCoord[8] = minY;
            yCoord[7] = minY - yWide;
            yCoord[6] = minY - yWide;
            yCoord[5] = minY - yWide;
            yCoord[4] = minY;
            yCoord[3] = maxY;
            yCoord[2] = maxY;
            yCoord[1] = maxY;
            // For each slot, the first other sheet whose lower-left corner Geom2d.isSame reports
            // equal to the slot's corner is taken. The search is quadratic in the number of
            // sheets.
            for (int n = 1; n <= 8; n++) {
                //ほかのシートを見ていく．
                for (int dmCount2 = 0; dmCount2 < allDmDatas.length; dmCount2++) {
                    if (allDmDatas[dmCount2] == null) {
                        continue;
                    }
                    if (dmCount == dmCount2) {
                        continue;
                    }
                    DMData dmData = allDmDatas[dmCount2];
                    Rect2d rect2dSheet = dmData.getSheetRect();
                    // Only the lower-left corner is compared, within whatever tolerance isSame
                    // applies, and the sheet's extent is not checked.
                    if (Geom2d.isSame(
                            rect2dSheet.minX,
                            rect2dSheet.minY,
                            xCoord[n],
                            yCoord[n])) {
                        baseDmData.getDmSheetMain().setNextSheet(
                                n,
                                dmData.getDmSheetMain().getSheetNumber());
                        break;
                    }
                }
            }
        }
    }

    //引数の領域内部にある記号位置を取得する．
    private Point3d getSymbolPosition(SHPPolyline shpPolyline) {
        // A Point3d already stored in the polyline's temporary slot is returned as it is, so a
        // shape placed once is not placed again.
        Object temporary = shpPolyline.getTemporary();
        if (temporary != null && temporary instanceof Point3d) {
            return (Point3d) temporary;
        }
        int coordinateCount = shpPolyline.getCount();
        // Fewer than four coordinates cannot form a closed ring that returns to its start, so no
        // position is computed.
        if (coordinateCount < 4) {
            //閉じた図形にならない
            return null;
        }
        double signedArea = shpPolyline.getArea2D();
        // A zero signed area means a degenerate ring with no inside to place a symbol in.
        if (signedArea == 0) {
            return null;
        }
        boolean has3D = shpPolyline.is3D();
        // TextPlacing is given a one-character text and a tiny height, and only its placed
        // position is used. The resulting point carries the Z that TextPlacing computes.
        TextPlacing textPlacing = new TextPlacing(
                "a",
                DUMMY_TEXT_HEIGHT,
                DUMMY_TEXT_HEIGHT,
                shpPolyline.getCount(),
                shpPolyline.getX(),
                shpPolyline.getY(),
                shpPolyline.getZ(),
                shpPolyline.is3D());
        if (textPlacing.processPlacing()) {
            Point3d result = new Point3d(
                    textPlacing.getResultX(),
                    textPlacing.getResultY(),
                    textPlacing.getResultZ());
            // The point is cached on the shape, and later calls for the same polyline return it at
            // the first check.
            shpPolyline.setTemporary(result);
            return result;
        }
        Chk.wrt("CommonConvertDmAction::getSymbolPosition fail");
        return null;
    }

    //植生と場地
    private void addVegetation0(SHPData shpData, RectChecker rectCheckerRoad,
            DMData[] addDmDatas) {
        // A missing road checker is only logged. addVegetation1 then writes every boundary line
        // without removing road edges.
        if (rectCheckerRoad == null) {
            Chk.wrt("CommonConvertDmAction::addVegetation0 null rectCheckerRoad");
        }

        SHPPolyline[] polylineArray = shpData.getPolylineArray();
        if (polylineArray == null) {
            return;
        }
        //共通の区分を設定する．
        figureKind = 0;
        // These shared fields stay fixed for all vegetation lines. Only classCode is decided per
        // path below, from the polygons on either side.
        hiddenKind = 0;
        isPolygon = false;
        classCode = 0;

        //ポリゴンのネットワークを作成する．
        Rect3d rect3dItem = shpData.getBoundingBox();
        // The network covers the data's bounding box and is sized by its total vertex count, with
        // the same tile capacity as the rectangle checkers.
        Rect2d rect2dWhole = new Rect2d(rect3dItem.minX, rect3dItem.minY,
                rect3dItem.maxX,
                rect3dItem.maxY);
        // All rings of the type go into one network, so that shared boundaries can be returned as
        // single paths and not once per polygon.
        NetWork netWork = new NetWork(
                rect2dWhole,
                shpData.getVertexCount(),
                RECTANGLE_PER_TILE);
        measureString1 = "ネットワーク作成";
        measureCountAll = polylineArray.length;

        //ポリゴンの一覧
        for (int i = 0; i < polylineArray.length; i++) {
            measureCountCurrent = i;
            Polyline3d polyline = (Polyline3d) polylineArray[i].getPolyline3d()
                    .clone();
            //座標値を丸める
            polyline.roundMapPlace();
            //連続する点を取り除く
            polyline.removeSamePoint();
            int vertexCount = polyline.size();
            // Rings with fewer than four points after rounding and point removal are left out of
            // the network.
            if (vertexCount < 4) {
                continue;
            }
            // Zero-area rings are logged and left out, because they have no orientation to give.
            double signedArea = polyline.getArea2D();
            if (signedArea == 0) {
                Chk.wrt("CommonConvertDmAction::addVegetation0 zero area");
                continue;
            }
            boolean isCW = false;
            // A negative signed area is treated as clockwise. A positive one is passed as not
            // clockwise.
            if (signedArea < 0) {
                isCW = true;
            }
            double[] polylineX = polyline.getX();
            double[] polylineY = polyline.getY();
            double[] polylineZ = polyline.getZ();
            Point3d[] polygon = new Point3d[vertexCount];
            // All vertices but the last are copied, and the last slot is set to the first Point3d
            // object itself. The ring therefore closes on the very same point.
            for (int vertexCount2 = 0; vertexCount2 < vertexCount - 1; vertexCount2++) {
                polygon[vertexCount2] = new Point3d(
                        polylineX[vertexCount2],
                        polylineY[vertexCount2],
                        polylineZ[vertexCount2]);
            }
            //最後の点は始点と同じものにする
            polygon[vertexCount - 1] = polygon[0];
            // The source SHPPolyline is attached to each polygon, so each path can give back the
            // original shapes on either side.
            netWork.addPolygon(polygon, isCW, polylineArray[i]);
        }

        ArrayList pathArray = new ArrayList(polylineArray.length);
        // A network with no paths is logged and ends the method, with no vegetation lines written.
        netWork.getAllPath(pathArray);
        int pathSize = pathArray.size();
        if (pathSize == 0) {
            ErrorLog.println(
                    "CommonConvertDmAction::addVegetation0 zero pathSize");
            return;
        }

        Object[] pathArray2 = pathArray.toArray();

        //パスの両側のポリゴンの区分から分類コードを決め，重複のない線として出力する．
        measureString1 = "重複処理";
        measureCountAll = pathSize;
        for (int pathCount = 0; pathCount < pathSize; pathCount++) {
            measureCountCurrent = pathCount;
            // getPolygon(true) and getPolygon(false) give the polygons on the two sides of the
            // path. Either can be null on the outer edge of the data.
            NetPath netPath = (NetPath) pathArray2[pathCount];
            NetPolygon netPolygonExtract = netPath
                    .getPolygon(true);
            NetPolygon netPolygonRest = netPath
                    .getPolygon(false);
            SHPPolyline shpPolylineExtract = null;
            if (netPolygonExtract != null) {
                shpPolylineExtract = (SHPPolyline) netPolygonExtract.getSource();
            }
            SHPPolyline shpPolylineRest = null;
            if (netPolygonRest != null) {
                shpPolylineRest = (SHPPolyline) netPolygonRest
                        .getSource();
            }
            // With polygons on both sides, the result is 6301 when either side's CD_KUBUN1 is 6301
            // or 6302, and 6201 otherwise. For example, 6203 against 6302 gives code0 6201 and
            // code1 6302, so the class code is 6301.
            if (shpPolylineExtract != null && shpPolylineRest != null) {
                int polygonExtractTypeCode = shpPolylineExtract
                        .getAttributeInt("CD_KUBUN1");
                int polygonRestTypeCode = shpPolylineRest
                        .getAttributeInt("CD_KUBUN1");
                int code0;
                switch (polygonExtractTypeCode) {
                case 6202:
                    code0 = 6201;
                    break;
                case 6203:
                    code0 = 6201;
                    break;
                case 6301:
                    code0 = 6301;
                    break;
                case 6302:
                    code0 = 6302;
                    break;
                default:
                    code0 = 6201;
                    break;
                }
                int code1;
                switch (polygonRestTypeCode) {
                case 6201:
                    code1 = 6201;
                    break;
                case 6202:
                    code1 = 6201;
                    break;
                case 6203:
                    code1 = 6201;
                    break;
                case 6301:
                    code1 = 6301;
                    break;
                case 6302:
                    code1 = 6302;
                    break;
                default:
                    code1 = 6201;
                    break;
                }
                // Both 6302 and 6301 lead to the same code, 6301.
                if (code0 == 6302
                        || code1 == 6302) {
                    classCode = 6301;
                } else if (code0 == 6301
                        || code1 == 6301) {
                    classCode = 6301;
                } else {
                    classCode = 6201;
                }
            } else if (shpPolylineExtract != null) {
                // With only one side known, 6301 and 6302 give 6301, and every other value gives
                // 6201.
                int polygonExtractTypeCode = shpPolylineExtract
                        .getAttributeInt("CD_KUBUN1");
                switch (polygonExtractTypeCode) {
                case 6202:
                    classCode = 6201;
                    break;
                case 6203:
                    classCode = 6201;
                    break;
                case 6301:
                    classCode = 6301;
                    break;
                case 6302:
                    classCode = 6301;
                    break;
                default:
                    classCode = 6201;
                    break;
                }
            } else if (shpPolylineRest != null) {
                // The other side follows the same mapping, so for a single known side the result
                // does not depend on which side it is.
                int polygonRestTypeCode = shpPolylineRest
                        .getAttributeInt("CD_KUBUN1");
                switch (polygonRestTypeCode) {
                case 6201:
                    classCode = 6201;
                    break;
                case 6202:
                    classCode = 6201;
                    break;
                case 6203:
                    classCode = 6201;
                    break;
                case 6301:
                    classCode = 6301;
                    break;
                case 6302:
                    classCode = 6301;
                    break;
                default:
                    classCode = 6201;
                    break;
                }
            } else {
                // A path with no polygon on either side is logged and skipped.
                ErrorLog.println(
                        "CommonConvertDmAction::addVegetation0 both null polygon");
                continue;
            }
            // The path is turned into a new polyline with every Z set to -999.0, so vegetation
            // lines never carry heights.
            Polyline3d polyline = netPath.createPolyline3d();
            //高さは持たない．
            polyline.setZ(-999.0);
            addVegetation1(polyline, rectCheckerRoad, addDmDatas);
        }
    }

    //一本の線のうち，道路縁と重なる部分を除いて出力する．
    //必要なら複数本に分割し，範囲チェックをしてから出力する．
    private void addVegetation1(Polyline3d polyline, RectChecker rectCheckerRoad,
            DMData[] addDmDatas) {
        // Removes the parts of one vegetation line that run along road edges, and writes the rest
        // through addVegetation2. With no road checker, or no road candidate that really crosses
        // the line, the line is written whole.
        if (rectCheckerRoad == null) {
            //道路情報がないならそのまま出力して終了
            addVegetation2(polyline, addDmDatas);
            return;
        }
        //ラインと矩形との交差判定を行う．
        Rect2d rect2dLine = new Rect2d();
        polyline.getRectangle(rect2dLine);
        ArrayList resultAreaList = new ArrayList(10);
        // The query returns Rect2s entries whose rectangles overlap the line's bounding box. Each
        // carries the road PolylineClip as its source.
        int resultSize = rectCheckerRoad.getRectByRectangle(
                rect2dLine.minX,
                rect2dLine.minY,
                rect2dLine.maxX,
                rect2dLine.maxY,
                resultAreaList);
        if (resultSize == 0) {
            //交差候補がなければこれでおしまい
            addVegetation2(polyline, addDmDatas);
            return;
        }
        // Only candidates whose PolylineClip.isIntersect reports a crossing are marked. The
        // snapping and splitting below use only these marked ones.
        boolean hasIntersect = false;
        boolean[] isCandidateArray = new boolean[resultSize];
        for (int resultCount = 0; resultCount < resultSize; resultCount++) {
            Rect2s rect2s = (Rect2s) resultAreaList.get(resultCount);
            PolylineClip polylineClip = (PolylineClip) rect2s.getSource();
            if (polylineClip.isIntersect(
                    polyline.size(),
                    polyline.getX(),
                    polyline.getY())) {
                hasIntersect = true;
                isCandidateArray[resultCount] = true;
            }
        }
        if (hasIntersect == false) {
            //交差がないならこれでおしまい
            addVegetation2(polyline, addDmDatas);
            return;
        }

        //道路縁にほぼ一致する点は道路縁上に移す．
        Point2d touchPoint = new Point2d();
        // Vertices lying almost on a marked road line are moved onto it through setXY, which
        // changes this polyline's own coordinates before it is split.
        int lineTouchSize = polyline.size();
        double[] lineTouchX = polyline.getX();
        double[] lineTouchY = polyline.getY();
        for (int resultCount = 0; resultCount < resultSize; resultCount++) {
            if (isCandidateArray[resultCount]) {
                Rect2s rect2s = (Rect2s) resultAreaList.get(resultCount);
                PolylineClip polylineClip = (PolylineClip) rect2s.getSource();
                for (int lineTouchCount = 0; lineTouchCount < lineTouchSize; lineTouchCount++) {
                    if (polylineClip.isAlmostOn(
                            lineTouchX[lineTouchCount],
                            lineTouchY[lineTouchCount],
                            touchPoint)) {
                        polyline.setXY(
                                lineTouchCount,
                                touchPoint.x,
                                touchPoint.y);
                    }
                }
            }
        }

        //分割する．
        ArrayList polylineClipInList = new ArrayList(10);
        ArrayList polylineClipOutList = new ArrayList(10);
        ArrayList polylineClipSumList = new ArrayList(10);
        // The working list starts with the whole line and is replaced after each marked road.
        polylineClipSumList.add(polyline);
        // Splitting runs road by road. For a line that crosses two roads, it is clipped by the
        // first, each outside piece is clipped by the second, and only pieces outside both
        // survive.
        for (int resultCount = 0; resultCount < resultSize; resultCount++) {
            if (isCandidateArray[resultCount]) {
                ArrayList polylineClipNextList = new ArrayList(10);
                Rect2s rect2s = (Rect2s) resultAreaList.get(resultCount);
                PolylineClip polylineClip = (PolylineClip) rect2s.getSource();
                for (int polyCount = 0; polyCount < polylineClipSumList
                        .size(); polyCount++) {
                    Polyline3d subPolyline = (Polyline3d) polylineClipSumList
                            .get(polyCount);
                    // Only the outside pieces are kept. The inside list is filled by processClip
                    // but not read.
                    polylineClip.processClip(
                            subPolyline.size(),
                            subPolyline.getX(),
                            subPolyline.getY(),
                            subPolyline.getZ(),
                            polylineClipInList,
                            polylineClipOutList);
                    for (int polyCount2 = 0; polyCount2 < polylineClipOutList
                            .size(); polyCount2++) {
                        polylineClipNextList.add(polylineClipOutList.get(polyCount2));
                    }
                }
                // If no outside piece is left, the whole line lay inside road shapes and nothing
                // is written.
                if (polylineClipNextList.size() == 0) {
                    return;
                }
                polylineClipSumList = polylineClipNextList;
            }
        }
        //全ての線分が道路縁上にある線は出力しない．
        for (int polyCount = 0; polyCount < polylineClipSumList.size(); polyCount++) {
            // A piece is written only if at least one of its segments lies on no road loop. The
            // test checks every rectangle the query returned, not only the marked ones. A
            // one-vertex piece has no segments and is dropped.
            Polyline3d subPolyline = (Polyline3d) polylineClipSumList
                    .get(polyCount);
            int subLineSize = subPolyline.size();
            double[] subX = subPolyline.getX();
            double[] subY = subPolyline.getY();
            // include becomes false at the first segment not on any road loop, and that is exactly
            // when the piece is written.
            boolean include = true;
            int vertexCount1 = 0;
            for (int vertexCount2 = 1; vertexCount2 < subLineSize; vertexCount2++) {
                boolean onLine = false;
                for (int areaCount = 0; areaCount < resultSize; areaCount++) {
                    Rect2s rect2s = (Rect2s) resultAreaList.get(areaCount);
                    PolylineClip polylineClip = (PolylineClip) rect2s
                            .getSource();
                    if (polylineClip.isOnLoop(
                            subX[vertexCount1],
                            subY[vertexCount1],
                            subX[vertexCount2],
                            subY[vertexCount2],
                            true,
                            false)) {
                        onLine = true;
                        break;
                    }
                }
                if (onLine == false) {
                    include = false;
                    break;
                }
                vertexCount1 = vertexCount1 + 1;
            }
            // Pieces whose every segment lies on road loops are dropped here.
            if (include == false) {
                addVegetation2(subPolyline, addDmDatas);
            }
        }
    }

    //植生の線を図郭と交わる各DMに追加する．
    //重複処理は既に実行されていなければならない．
    private void addVegetation2(Polyline3d polyline, DMData[] addDmDatas) {
        // Rounds the line, removes repeated points, and adds it unclipped to each sheet it
        // reaches. The cut to the sheet happens later in saveTmpDm.
        polyline.roundMapPlace();
        //連続する点を取り除く
        polyline.removeSamePoint();
        // A line that has shrunk to one point after rounding and point removal is not written.
        if (polyline.size() <= 1) {
            return;
        }
        Rect2d rect2d = new Rect2d();
        polyline.getRectangle(rect2d);
        for (int i = 0; i < addDmDatas.length; i++) {
            Rect2d rect2dSheet = addDmDatas[i].getSheetRect();
            if (rect2d.isIntersect(rect2dSheet) == false) {
                continue;
            }
            // The box test above is cheap. This test on the vertices then decides, so a line whose
            // box overlaps a sheet without its vertices reaching it is left out.
            boolean isIntersect = Geom2d.isIntersectRectangle(
                    polyline.size(),
                    polyline.getX(),
                    polyline.getY(),
                    rect2dSheet.minX,
                    rect2dSheet.minY,
                    rect2dSheet.maxX,
                    rect2dSheet.maxY,
                    false);
            if (isIntersect == false) {
                continue;
            }
            // Vegetation lines are always written without height, matching the -999.0 Z set in
            // addVegetation0.
            boolean has3D = false;
            addDmDatas[i].addPolyline(
                    isPolygon,
                    classCode,
                    figureKind,
                    preciseKind0,
                    preciseKind1,
                    hiddenKind,
                    getDate,
                    polyline.size(),
                    polyline.getX(),
                    polyline.getY(),
                    polyline.getZ(),
                    has3D);
        }
    }

    //注記
    private void addAnnotation0(SHPData shpData, DMData[] addDmDatas) {
        // Writes point annotations of types 10900, 11006 and 11011 to each sheet. Text height
        // defaults come from the dialog, and for 10900 a settings CSV can override the code and
        // height per text suffix.
        LandReport landReport = appMediator.getLandReport();

        int featureTypeCode = shpData.getFeatureTypeCode();
        if (shpData.isPoint() == false) {
            Chk.wrt("CommonConvertDmAction::addAnnotation0 not point"
                    + " featureTypeCode=" + featureTypeCode);
            return;
        }

        // The point array is used here, not the live-record array of the other handlers, and the
        // same array is passed unchanged to every sheet.
        SHPPoint[] pointArray = shpData.getPointArray();
        if (pointArray == null) {
            return;
        }

        //CSVData
        CSVData csvData = null;
        //文字高
        double textHeight = 0;
        // The CSV is read once per call, not once per sheet. A missing settings file leaves
        // csvData null, so every 10900 annotation gets the dialog's code and height.
        if (featureTypeCode == 10900) {
            //対応表ファイルを読み込む．
            File csvFile = RunEnvironment.getSettingFile(
                    FILE_NAME_ANNOTATION,
                    appMediator.getLandReport());
            // A null file from getSettingFile skips reading, and addAnnotation1 falls back to the
            // dialog code and height for every 10900 annotation.
            if (csvFile != null) {
                csvData = new CSVData();
                csvData.readCsvFile(
                        csvFile.getAbsolutePath(),
                        csvFile.getName(),
                        landReport);
            }
            // This height is the default that a matching CSV row can replace for a single
            // annotation.
            textHeight = commonConvertDmDialog.getAnnotationHeight();
        } else if (featureTypeCode == 11006) {
            textHeight = commonConvertDmDialog.getRoadFlagHeight();
        } else if (featureTypeCode == 11011) {
            textHeight = commonConvertDmDialog.getRoadAnnotationHeight();
        } else {
            ErrorLog.println(
                    "CommonConvertDmAction::addAnnotation0"
                            + " featureTypeCode="
                            + featureTypeCode);
            return;
        }

        //共通区分を決定する．classCodeは注記ごとに決める．
        figureKind = 0;
        // These shared fields are fixed for all annotations, and classCode is set per annotation
        // in addAnnotation1.
        hiddenKind = 0;
        isPolygon = false;
        // Progress is again counted as points times sheets, with each sheet starting at points
        // times its index.
        measureCountAll = pointArray.length * addDmDatas.length;
        for (int i = 0; i < addDmDatas.length; i++) {
            measureCountCurrent = pointArray.length * i;
            addAnnotation1(
                    pointArray,
                    featureTypeCode,
                    textHeight,
                    csvData,
                    addDmDatas[i]);
        }
    }

    //注記
    //10900は対応表により分類コードと文字高を決める．
    private void addAnnotation1(SHPPoint[] pointArray,
            int featureTypeCode, double textHeight, CSVData csvData,
            DMData dmData) {
        // Rows are counted once per sheet. With no CSV the count stays 0 and the matching loop
        // below never runs.
        int rowCount = 0;
        if (csvData != null) {
            rowCount = csvData.getRowCount();
        }
        Rect2d rect2dSheet = dmData.getSheetRect();
        for (int i = 0; i < pointArray.length; i++) {
            measureCountCurrent = measureCountCurrent + 1;
            // Only points for which isOutside is false are written to this sheet. Points outside
            // are still counted for progress.
            if (rect2dSheet.isOutside(
                    pointArray[i].getCoordX(),
                    pointArray[i].getCoordY()) == false) {
                String text = null;
                double fontHeight = textHeight;
                if (featureTypeCode == 10900) {
                    text = pointArray[i].getAttributeString("MOJI");
                    // The dialog's annotation code is set first, and a matching CSV row may
                    // replace it.
                    classCode = commonConvertDmDialog.getAnnotationCode();
                    if (csvData != null && text != null) {
                        for (int rowCount2 = 0; rowCount2 < rowCount; rowCount2++) {
                            // Rows with fewer than four columns, or with something in the first
                            // column, are skipped. The first remaining row whose second column
                            // ends the text and whose third column is an integer from 0 to 9999
                            // sets the class code. For example, a row with an empty first column,
                            // then abc, 1234 and 2.5 matches the text xyzabc and gives code 1234
                            // and height 2.5.
                            int columnCount = csvData.getColumnCount(rowCount2);
                            if (columnCount < 4) {
                                continue;
                            }
                            //1列目が空でない行は無視する．
                            String data0 = csvData.getString(rowCount2, 0);
                            if (data0 != null && data0.length() > 0) {
                                continue;
                            }
                            //注記の末尾の文字列で対象を限定する．
                            String data1 = csvData.getString(rowCount2, 1);
                            if (data1 == null || data1.length() == 0) {
                                continue;
                            }
                            // endsWith compares exactly. A row value of abc does not match text
                            // ending in ABC or in abc followed by a space.
                            if (text.endsWith(data1) == false) {
                                continue;
                            }
                            String data2 = csvData.getString(rowCount2, 2);
                            if (data2 == null || data2.length() == 0) {
                                continue;
                            }
                            if (StringUtil.isIntegerNumber(data2) == false) {
                                continue;
                            }
                            // A code below 0 or above 9999, for example 10000, makes the row be
                            // skipped, and the search continues with the next row.
                            int code = StringUtil.parseInt(data2);
                            if (code < 0 || code > 9999) {
                                //範囲外は無視する．
                                continue;
                            }
                            // Once a code is accepted the search ends with this row. A missing or
                            // non-numeric size keeps the default height while the code still
                            // changes.
                            classCode = code;
                            //文字の大きさ
                            String size1 = csvData.getString(rowCount2, 3);
                            if (size1 != null && size1.length() != 0) {
                                if (StringUtil.isNumber(size1) == false) {
                                    //数値でなければ無視する．
                                    break;
                                }
                            } else {
                                break;
                            }
                            // The size is used as written in the row's fourth column, for example
                            // 3 or 2.5.
                            fontHeight = StringUtil.parseDouble(size1);
                            break;
                        }
                    }
                } else if (featureTypeCode == 11006) {
                    classCode = commonConvertDmDialog.getRoadFlagCode();
                    //2行にわたることがある．
                    String line1 = pointArray[i].getAttributeString("MOJI1");
                    String line2 = pointArray[i].getAttributeString("MOJI2");
                    // For 11006, MOJI1 and MOJI2 are joined with one space, so A and B give "A B".
                    // A single present line is used alone, and with neither line the point is
                    // skipped.
                    if (line1 != null && line2 != null) {
                        text = line1 + " " + line2;
                    } else if (line1 != null) {
                        text = line1;
                    } else if (line2 != null) {
                        text = line2;
                    } else {
                        continue;
                    }
                } else if (featureTypeCode == 11011) {
                    text = pointArray[i].getAttributeString("MOJI");
                    classCode = commonConvertDmDialog.getRoadAnnotationCode();
                } else {
                    continue;
                }
                // Empty or missing text is never written, whatever the feature type.
                if (text == null || text.length() == 0) {
                    continue;
                }

                //参考区分を設定する．
                boolean isHidden = false;
                // The hidden flag comes from CD_KUBUN equal to 1, not from IFLAG as for lines.
                int sankaCode = pointArray[i].getAttributeInt("CD_KUBUN");
                if (sankaCode == 1) {
                    isHidden = true;
                }

                // The coordinates are rounded with the map place set in process2, and Z is treated
                // as a height only when it ends up above -999.0.
                double xCoord = Geom2d.roundMapPlace(pointArray[i].getCoordX());
                double yCoord = Geom2d.roundMapPlace(pointArray[i].getCoordY());
                double zCoord = Geom3d.roundMapPlace(pointArray[i].getCoordZ());

                boolean has3D = false;
                if (zCoord > -999.0) {
                    has3D = true;
                }
                // The ANGLE attribute is read from the point and rounded to a whole number when
                // the annotation is added.
                double baseAngle = pointArray[i].getAttributeDouble("ANGLE");
                //文字高を10倍した整数値
                int textSpace = (int) (fontHeight * 10
                        + 1e-06);
                // textSpace is the height times ten, truncated, with 1e-06 added so that a product
                // landing just below a whole number, such as 24.9999999, still gives 25. fontSize
                // scales this by the sheet's scale: height 2.5 gives textSpace 25, and at scale
                // 500 fontSize is 25 × 500 / 10000 = 1.25.
                double fontSize = textSpace * dmData.getMapLevel()
                        / 10000.0;
                // Character and line spacing are derived from textSpace, and for characters also
                // from the class code, through DMAnnotation.
                int charSpace = DMAnnotation.calcTextSpace(
                        classCode,
                        textSpace);
                int lineSpace = DMAnnotation.calcLineSize(textSpace);
                // Math.round turns the angle into a whole number, so 44.5 becomes 45 and -0.5
                // becomes 0. The first argument is always false for these annotations.
                dmData.addAnnotation(
                        false,
                        classCode,
                        preciseKind0,
                        preciseKind1,
                        getDate,
                        xCoord,
                        yCoord,
                        zCoord,
                        (int) Math.round(baseAngle),
                        textSpace,
                        charSpace,
                        lineSpace,
                        fontSize,
                        text,
                        isHidden,
                        has3D);
            }
        }
    }

    //方向
    private void addDirection0(SHPData shpData, DMData[] addDmDatas) {
        // Writes every live record of one point type as a direction element or a plain point on
        // each sheet. It uses the same progress scheme as addPoint0.
        int featureTypeCode = shpData.getFeatureTypeCode();
        if (shpData.isPoint() == false) {
            Chk.wrt("CommonConvertDmAction::addDirection0 not point");
            return;
        }
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            return;
        }
        // The total is records times sheets. addDirection1 adds one per record visited.
        measureCountAll = recordArray.length * addDmDatas.length;
        for (int i = 0; i < addDmDatas.length; i++) {
            measureCountCurrent = recordArray.length * i;
            addDirection1(featureTypeCode, recordArray, addDmDatas[i]);
        }
    }

    //方向
    //DMファイルごとに呼び出される．
    private void addDirection1(int featureTypeCode, SHPRecord[] recordArray,
            DMData dmData) {
        // Records are filtered and decoded just as in addPoint1. The difference is that a point
        // with a usable angle is written as a two-point direction element.
        Rect2d rect2dSheet = dmData.getSheetRect();
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = measureCountCurrent + 1;
            if (recordArray[i] == null) {
                continue;
            }
            Rect2d rect3dItem = recordArray[i].getBoundingBox();
            if (rect3dItem.isIntersect(rect2dSheet) == false) {
                continue;
            }
            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            if (shpElemArray == null) {
                recordArray[i] = null;
                continue;
            }
            //属性から記号を決定する．
            boolean success = decideCodeElem(featureTypeCode, recordArray[i]);
            if (success == false) {
                recordArray[i] = null;
                continue;
            }
            for (int elemCount = 0; elemCount < shpElemArray.length; elemCount++) {
                SHPPoint shpPolyline = (SHPPoint) shpElemArray[elemCount];
                // A point part is written when isOutside is false. Z is rounded, and it counts as
                // a height only above -999.0.
                if (rect2dSheet.isOutside(shpPolyline.getCoordX(),
                        shpPolyline.getCoordY()) == false) {
                    //高度を取得する．
                    double xs = Geom2d.roundMapPlace(shpPolyline.getCoordX());
                    double ys = Geom2d.roundMapPlace(shpPolyline.getCoordY());
                    double zs = Geom3d.roundMapPlace(shpPolyline.getCoordZ());
                    boolean has3D = false;
                    if (zs > -999.0) {
                        has3D = true;
                    }
                    Polyline2d[] subPolylineArray = null;
                    // A record without an ANGLE value is written as a plain point. For 10812, a
                    // class code other than 7206 is also written as a point even when ANGLE is
                    // present.
                    boolean hasAngle = true;
                    if (recordArray[i].hasAttributeValue("ANGLE") == false) {
                        hasAngle = false;
                    }
                    // The check runs after decideCodeElem, so classCode already holds the value
                    // taken from CD_KUBUN.
                    switch (featureTypeCode) {
                    case 10812:
                        if (classCode == 7206) {
                            //この分類だけ方向を持つ
                        } else {
                            hasAngle = false;
                        }
                        break;
                    }
                    // Plain points are added without hiddenKind, so a hidden flag set for the
                    // record applies only to direction elements.
                    if (hasAngle == false) {
                        //角度を持っていないのでただの座標点
                        dmData.addPoint(
                                classCode,
                                figureKind,
                                preciseKind0,
                                preciseKind1,
                                getDate,
                                xs,
                                ys,
                                zs,
                                has3D,
                                subPolylineArray);
                        continue;
                    }
                    // The attribute angle is turned into radians as 90 minus the angle. The second
                    // point is offset by cos minus sin in x and sin plus cos in y, each times 1.0.
                    // For ANGLE 90 the radian angle is 0, so the point moves by (+1, +1). For
                    // ANGLE 0 it is π/2, so it moves by about (-1, +1).
                    double dval = shpPolyline.getAttributeDouble("ANGLE");
                    //属性の角度をラジアンに変換する．
                    double angle = (-dval + 90) * Math.PI
                            / 180.0;
                    // Each offset coordinate is rounded with the same map place as the base point.
                    double xs2 = xs + DIRECTION_DISTANCE * Math.cos(angle)
                            - DIRECTION_DISTANCE * Math.sin(angle);
                    xs2 = Geom2d.roundMapPlace(xs2);
                    double ys2 = ys + DIRECTION_DISTANCE * Math.sin(angle)
                            + DIRECTION_DISTANCE * Math.cos(angle);
                    ys2 = Geom2d.roundMapPlace(ys2);
                    double zs2 = zs;
                    // The second point keeps the base Z, and the element carries the hiddenKind
                    // set by decideCodeElem.
                    dmData.addDirection(
                            classCode,
                            figureKind,
                            preciseKind0,
                            preciseKind1,
                            hiddenKind,
                            getDate,
                            xs,
                            ys,
                            zs,
                            xs2,
                            ys2,
                            zs2,
                            has3D,
                            subPolylineArray);
                }
            }
        }
    }

    //矢印を表す
    private void addArrow0(SHPData shpData, DMData[] addDmDatas) {
        // Arrows need polyline data, and any other shape kind is only logged. The progress scheme
        // is the same as for the other per-sheet handlers.
        int featureTypeCode = shpData.getFeatureTypeCode();
        if (shpData.isPolyline() == false) {
            Chk.wrt("CommonConvertDmAction::addArrow0 not polyline");
            return;
        }
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            return;
        }
        // The total is records times sheets, and addArrow1 adds one per record visited.
        measureCountAll = recordArray.length * addDmDatas.length;
        for (int i = 0; i < addDmDatas.length; i++) {
            measureCountCurrent = recordArray.length * i;
            addArrow1(featureTypeCode, recordArray, addDmDatas[i]);
        }
    }

    //矢印を表す
    private void addArrow1(int featureTypeCode, SHPRecord[] recordArray,
            DMData dmData) {
        // Only the first two vertices of each part are used. The element is written when the first
        // vertex is on the sheet, and it points from the second vertex to the first.
        Rect2d rect2dSheet = dmData.getSheetRect();
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = measureCountCurrent + 1;
            if (recordArray[i] == null) {
                continue;
            }
            Rect2d rect3dItem = recordArray[i].getBoundingBox();
            if (rect3dItem.isIntersect(rect2dSheet) == false) {
                continue;
            }
            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            if (shpElemArray == null) {
                recordArray[i] = null;
                continue;
            }
            //属性から記号を決定する．
            boolean success = decideCodeElem(featureTypeCode, recordArray[i]);
            if (success == false) {
                recordArray[i] = null;
                continue;
            }
            for (int elemCount = 0; elemCount < shpElemArray.length; elemCount++) {
                SHPPolyline polyline = (SHPPolyline) shpElemArray[elemCount];
                // A part with fewer than two vertices cannot define a direction, so it is logged
                // and skipped.
                int coordN = polyline.getCount();
                if (coordN < 2) {
                    Chk.wrt("CommonConvertDmAction::addArrow1 coordN="
                            + coordN);
                    continue;
                }
                double[] xs = polyline.getX();
                double[] ys = polyline.getY();
                // Sheet membership is decided by the first vertex alone, so an arrow whose second
                // vertex lies in the next sheet still goes into this one.
                if (rect2dSheet.isOutside(xs[0], ys[0]) == false) {
                    //2点目から始点への方向とする．
                    double zs = Geom2d.roundMapPlace(xs[1]);
                    // The first point passed is the rounded second vertex and the second point is
                    // the rounded first vertex, both with Z -999.0. For a part starting at (10,20)
                    // then (13,24), the element goes from (13,24) to (10,20).
                    double xs2 = Geom2d.roundMapPlace(ys[1]);
                    double ys2 = Geom2d.roundMapPlace(xs[0]);
                    double zs2 = Geom2d.roundMapPlace(ys[0]);
                    //補助情報配列
                    Polyline2d[] subPolylineArray = null;
                    // Arrows are always written without height, whatever Z the shape holds.
                    dmData.addDirection(
                            classCode,
                            figureKind,
                            preciseKind0,
                            preciseKind1,
                            hiddenKind,
                            getDate,
                            zs,
                            xs2,
                            -999.0,
                            ys2,
                            zs2,
                            -999.0,
                            false,
                            subPolylineArray);
                }
            }
        }
    }

    //作図補助線を，他の地物のポリゴンと照合してから出力する．
    private void addDrawingHelp0(SHPData shpData, HashMap shpDataMap,
            DMData[] shpDataArray, CheckInfo checkInfo) {
        this.consecutive = 0;

        // Collects whichever of the polygon types 10104, 10105 and 10111 to 10114 are in this
        // step's map. If there are any, CommonGroupSubAction.process2 pairs the help lines with
        // them, and then each help line is written to every sheet it meets.
        int featureTypeCode = shpData.getFeatureTypeCode();
        if (shpData.isPolyline() == false) {
            Chk.wrt("CommonConvertDmAction::addDrawingHelp0 not polyline");
            return;
        }
        //照合するポリゴンのデータ
        ArrayList planeArray = new ArrayList(6);
        // Only polygon data is collected. A type read with another shape kind takes no part in the
        // pairing.
        SHPData bathTmp1 = (SHPData) shpDataMap.get(new Integer(10104));
        if (bathTmp1 != null && bathTmp1.isPolygon()) {
            planeArray.add(bathTmp1);
        }
        SHPData bathTmp2 = (SHPData) shpDataMap.get(new Integer(10105));
        if (bathTmp2 != null && bathTmp2.isPolygon()) {
            planeArray.add(bathTmp2);
        }
        SHPData bathTmp3 = (SHPData) shpDataMap.get(new Integer(10111));
        if (bathTmp3 != null && bathTmp3.isPolygon()) {
            planeArray.add(bathTmp3);
        }
        SHPData bathTmp4 = (SHPData) shpDataMap.get(new Integer(10112));
        if (bathTmp4 != null && bathTmp4.isPolygon()) {
            planeArray.add(bathTmp4);
        }
        SHPData bathTmp5 = (SHPData) shpDataMap.get(new Integer(10113));
        if (bathTmp5 != null && bathTmp5.isPolygon()) {
            planeArray.add(bathTmp5);
        }
        SHPData bathTmp6 = (SHPData) shpDataMap.get(new Integer(10114));
        if (bathTmp6 != null && bathTmp6.isPolygon()) {
            planeArray.add(bathTmp6);
        }

        // With no polygon types present, the pairing is skipped, and every help line gets the
        // dialog's help code.
        int size = planeArray.size();
        if (size > 0) {
            //作図補助線とポリゴンを照合する．
            SHPData[] floorPlaneArray = new SHPData[1];
            SHPData[] shapedArray = new SHPData[size];
            floorPlaneArray[0] = shpData;
            for (int n = 0; n < size; n++) {
                shapedArray[n] = (SHPData) planeArray.get(n);
            }
            // The first array holds only the help-line data and the second holds the polygon sets.
            // The pairing's result is read later from each record's temporary slot.
            CommonGroupSubAction.process2(
                    floorPlaneArray,
                    shapedArray,
                    null,
                    null,
                    null,
                    null,
                    appMediator);
        }

        //出力
        {
            // The live records are read after the pairing, so what the pairing stored on them is
            // visible to addDrawingHelp1.
            SHPRecord[] recordArray = shpData.getRecordArrayAlive();
            if (recordArray == null) {
                return;
            }
            int featureTypeCode2 = shpData.getFeatureTypeCode();
            // The progress scheme is the same as in the other per-sheet handlers: records times
            // sheets.
            measureCountAll = recordArray.length * shpDataArray.length;
            for (int i = 0; i < shpDataArray.length; i++) {
                measureCountCurrent = recordArray.length * i;
                addDrawingHelp1(
                        featureTypeCode2,
                        recordArray,
                        shpDataArray[i],
                        checkInfo);
            }
        }
    }

    //作図補助線
    //DMファイルごとに呼び出される．
    private void addDrawingHelp1(int featureTypeCode, SHPRecord[] recordArray,
            DMData dmData, CheckInfo checkInfo) {
        // Help lines are always open with figure kind 99. Unlike addPolyline1, records do not go
        // through decideCodeElem, and lines are added without cutting to the sheet and with has3D
        // false.
        isPolygon = false;
        // figureKind stays 99 for the whole sheet pass, since nothing below changes it.
        figureKind = 99;
        Rect2d rect2dSheet = dmData.getSheetRect();
        int contourStepCalc = DMInfo.getContourStepCalc(dmData.getMapLevel());
        int contourStepMain = DMInfo.getContourStepMain(dmData.getMapLevel());
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = measureCountCurrent + 1;
            if (recordArray[i] == null) {
                continue;
            }
            // Records outside the sheet are skipped but not nulled, so each is tested again on
            // every later sheet.
            Rect2d rect3dItem = recordArray[i].getBoundingBox();
            if (rect3dItem.isIntersect(rect2dSheet) == false) {
                continue;
            }
            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            if (shpElemArray == null) {
                recordArray[i] = null;
                continue;
            }
            for (int elemCount = 0; elemCount < shpElemArray.length; elemCount++) {
                // Each part is cloned, rounded and tested against the sheet before its repeated
                // points are removed, just as in addPolyline1.
                SHPPolyline shpPolyline = (SHPPolyline) shpElemArray[elemCount];
                Polyline3d polyline = (Polyline3d) shpPolyline.getPolyline3d()
                        .clone();
                //座標値を丸める
                polyline.roundMapPlace();
                //２次元として図郭と交わっていなければ出力は不要
                boolean intersect = Geom2d.isIntersectRectangle(
                        polyline.size(),
                        polyline.getX(),
                        polyline.getY(),
                        rect2dSheet.minX,
                        rect2dSheet.minY,
                        rect2dSheet.maxX,
                        rect2dSheet.maxY,
                        false);
                if (intersect == false) {
                    continue;
                }
                //連続する点を取り除く
                polyline.removeSamePoint();
                // Help lines are written without height, whatever Z the clone still carries.
                boolean has3D = false;
                //照合で対応付けられたポリゴンのレコード
                SHPRecord refer = (SHPRecord) recordArray[i].getTemporary();
                // The class code follows the type of the polygon record the pairing stored on this
                // record. It uses the same fixed codes decideCodeElem gives those types, for
                // example 2226 for 10104.
                classCode = 0;
                if (refer != null) {
                    int referFeatureTypeCode = refer.getShpData()
                            .getFeatureTypeCode();
                    switch (referFeatureTypeCode) {
                    case 10104:
                        classCode = 2226;
                        break;
                    case 10105:
                        classCode = 2222;
                        break;
                    case 10111:
                        classCode = 2211;
                        break;
                    case 10112:
                        classCode = 2212;
                        break;
                    case 10113:
                        classCode = 2214;
                        break;
                    case 10114:
                        classCode = 2215;
                        break;
                    default:
                        Chk.wrt(
                                "CommonConvertDmAction::addDrawingHelp1"
                                        + " refer="
                                        + refer.getShpData()
                                                .getFeatureTypeCode());
                        break;
                    }
                }
                // With no pairing, or a paired type outside the six, the dialog's help code is
                // used.
                if (classCode == 0) {
                    classCode = commonConvertDmDialog.getHelpCode();
                }
                // An IFLAG of 1 makes the line hidden. The value is set anew for each part, so an
                // earlier record's flag never carries over.
                if (recordArray[i].getAttributeInt("IFLAG") == 1) {
                    hiddenKind = 1;
                } else {
                    hiddenKind = 0;
                }
                //出力
                dmData.addPolyline(
                        isPolygon,
                        classCode,
                        figureKind,
                        preciseKind0,
                        preciseKind1,
                        hiddenKind,
                        getDate,
                        polyline.size(),
                        polyline.getX(),
                        polyline.getY(),
                        polyline.getZ(),
                        has3D);
            }
        }
    }

    //段階ごとの中間ファイルとして保存する．
    private void saveTmpDm(DMData[] tmpDmDatas) {
        // Drops sheets that received nothing, cuts the rest to their sheet rectangles, and writes
        // each as this step's intermediate file.
        LandReport landReport = appMediator.getLandReport();
        //データを持たないDMデータは削除する．
        for (int i = 0; i < tmpDmDatas.length; i++) {
            // Sheets without elements are nulled in the step's array, so no intermediate file
            // exists for them. saveResultDm0 relies on this when it decides which final sheets to
            // keep.
            if (tmpDmDatas[i].hasElement() == false) {
                tmpDmDatas[i] = null;
            }
        }

        //図郭で切り取る．
        for (int i = 0; i < tmpDmDatas.length; i++) {
            if (tmpDmDatas[i] == null) {
                continue;
            }
            // This clip also cuts the closed figures and the unclipped lines that other handlers
            // added whole.
            DMClipAction.clipBySheetRect(tmpDmDatas[i], null);
        }

        //途中処理ファイルとして保存する．
        measureString0 = "中間DMデータファイル保存";
        measureString1 = null;
        // Progress counts every sheet, including the nulled ones that are skipped.
        measureCountAll = tmpDmDatas.length;
        for (int i = 0; i < tmpDmDatas.length; i++) {
            measureCountCurrent = i;
            if (tmpDmDatas[i] == null) {
                continue;
            }
            measureString1 = tmpDmDatas[i].getFileName();
            saveDmFile(tmpDmDatas[i]);
        }
    }

    //中間ファイルをシートごとにマージして出力する．
    private void saveResultDm0(DMData[] resultDmDatasTmp) {
        // Keeps only the final sheets that have at least one intermediate file. It links their
        // neighbours, then merges and writes them one by one, and reports how many were handed to
        // the merge.
        LandReport landReport = appMediator.getLandReport();
        //中間ファイルが存在しないDMデータは削除する．
        for (int i = 0; i < resultDmDatasTmp.length; i++) {
            // The candidate names are the body of the final path followed by _0.dm through _8.dm,
            // as long as STEP_COUNT is 9.
            String body = StringUtil.getBodyName(resultDmDatasTmp[i].getFullName());
            boolean hasTmpFile = false;
            for (int tmpCount = 0; tmpCount < STEP_COUNT; tmpCount++) {
                File file = new File(body + "_" + tmpCount + DM_EXTENSION);
                if (file.exists() == false) {
                    continue;
                }
                hasTmpFile = true;
                break;
            }
            // A sheet with no intermediate file for any step is nulled, so it is neither linked as
            // a neighbour nor written.
            if (hasTmpFile == false) {
                resultDmDatasTmp[i] = null;
            }
        }
        // Neighbours are linked before any sheet is saved, so every written file carries its
        // neighbours' numbers.
        updateNextNumber(resultDmDatasTmp);
        //保存する．
        measureString0 = "DMデータファイル保存";
        measureString1 = null;
        measureCountAll = resultDmDatasTmp.length;
        int count = 0;
        for (int i = 0; i < resultDmDatasTmp.length; i++) {
            measureCountCurrent = i;
            if (resultDmDatasTmp[i] == null) {
                continue;
            }
            measureString1 = resultDmDatasTmp[i].getFileName();
            saveResultDm1(resultDmDatasTmp[i]);
            // Each sheet is released once saved, so merged elements do not pile up across the
            // whole grid.
            resultDmDatasTmp[i] = null;
            count = count + 1;
        }
        // The count includes sheets whose merge ended up empty and so were not written.
        landReport.report(
                Reportable.REPORT,
                count
                        + "個のDMデータファイルを保存しました");
    }

    //DMData１個分の中間ファイルをマージして出力する．
    private boolean saveResultDm1(DMData resultDmDatasTmp) {
        // Merges the intermediate files of one sheet in step order 0 to 8, moving each file's
        // elements into the final DMData and deleting the file. Files missing for a step are
        // skipped.
        LandReport landReport = appMediator.getLandReport();
        LandFrame landFrame = appMediator.getLandFrame();
        String body = StringUtil.getBodyName(resultDmDatasTmp.getFullName());
        // Merging in step order means earlier steps' elements enter first, before saveDmFile
        // regroups and sorts them.
        for (int tmpCount = 0; tmpCount < STEP_COUNT; tmpCount++) {
            File file = new File(body + "_" + tmpCount + DM_EXTENSION);
            if (file.exists() == false) {
                continue;
            }
            DMReader dmReader = new DMReader();
            ArrayList[][] fcJunkaiArray = null;
            ArrayList[][] fcMainArray = null;
            ArrayList[][] fcSubArray = null;
            boolean[] isMainArray = null;
            try {
                // The intermediate file is read back with the report and frame. The null array
                // arguments are passed as they are declared above.
                DMData readTmpData = dmReader.readDmFile0(
                        file.getAbsolutePath(),
                        file.getName(),
                        true,
                        fcJunkaiArray,
                        fcMainArray,
                        fcSubArray,
                        isMainArray,
                        landReport,
                        false,
                        true,
                        landFrame);
                if (readTmpData != null) {
                    // moveAllElement takes the elements out of the data that was read, and it is
                    // called only when the read returned data.
                    resultDmDatasTmp.moveAllElement(readTmpData);
                }
            } catch (DMFormatException e) {
                // A file that fails to parse is logged and its elements are lost. The file is
                // still deleted after the try block.
                Chk.wrt(
                        "CommonConvertDmAction::saveResultDm"
                                + " DMFormatException");
            }
            //破棄する．
            file.delete();
        }
        //要素を一つも持たない場合，保存処理は行わない．
        if (resultDmDatasTmp.hasElement() == false) {
            // A sheet whose intermediate files gave no elements is not written, and false is
            // returned.
            Chk.wrt("CommonConvertDmAction::saveResultDm no element");
            return false;
        }
        //フォルダに保存する．
        saveDmFile(resultDmDatasTmp);
        return true;
    }

    //処理結果の統計を出力する．
    private void reportStatus(HashMap statusMap) {
        // Prints one line per defined feature type, sorted by code. The columns are code, target,
        // file found, data present, converted and type name, with a circle for true and a dash for
        // false.
        LandReport landReport = appMediator.getLandReport();
        Object[] statusSetArray = statusMap.values().toArray();
        // Sorting uses StatusSet.compareTo, so the lines run from the lowest code to the highest.
        Arrays.sort(statusSetArray);
        landReport.report(Reportable.REPORT, "-----処理結果-----");
        landReport
                .report(
                        Reportable.REPORT,
                        "地物型コード,変換対象,ファイルの有無,データの有無,変換処理,地物型名称");
        // Each line shows one type. A type never read by any step shows a dash in every flag
        // column.
        for (int i = 0; i < statusSetArray.length; i++) {
            StatusSet statusSet = (StatusSet) statusSetArray[i];
            // A type read and converted shows circles in all four flag columns. A type whose file
            // was missing shows a circle only under target.
            landReport
                    .report(
                            Reportable.REPORT,
                            statusSet.featureTypeCode
                                    + ","
                                    + (statusSet.target ? "\u25cb" : "\uff0d")
                                    + ","
                                    + (statusSet.exist ? "\u25cb" : "\uff0d")
                                    + ","
                                    + (statusSet.has ? "\u25cb" : "\uff0d")
                                    + ","
                                    + (statusSet.done ? "\u25cb" : "\uff0d")
                                    + ","
                                    + CommonDefList
                                            .getFeatureTypeName(statusSet.featureTypeCode));
        }
    }

    //陰線処理を施して出力する．
    private void addHidden0(SHPData shpData, DMData[] addDmDatas,
            PolylineClip[] polylineClipArray,
            RectChecker rectCheckerHidden,
            CheckSegmentTile checkSegmentTileHidden) {
        // Missing search structures are only logged. addHidden1 then writes lines without
        // splitting them by closed figures.
        if (rectCheckerHidden == null) {
            Chk.wrt("CommonConvertDmAction::addVegetation0 null rectCheckerHidden");
        }
        if (checkSegmentTileHidden == null) {
            Chk
                    .wrt("CommonConvertDmAction::addVegetation0 null checkSegmentTileHidden");
        }
        // Only polyline or polygon data is processed. Any other shape kind is logged and skipped.
        if (shpData.isPoly() == false) {
            Chk.wrt("CommonConvertDmAction::addHidden0 not poly");
            return;
        }
        // The records are walked once for all sheets. Rejected records are skipped but not nulled,
        // and there is no bounding-box test here, since addHidden2 tests each piece against each
        // sheet.
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            return;
        }
        // The contour values are computed from the dialog's scale once for the whole type, not per
        // sheet.
        int featureTypeCode = shpData.getFeatureTypeCode();
        int mapLevel = commonConvertDmDialog.getMapLevel();
        int contourStepCalc = DMInfo.getContourStepCalc(mapLevel);
        int contourStepMain = DMInfo.getContourStepMain(mapLevel);
        // With the contour-kubun setting on, contours keep CD_KUBUN as their class code. Otherwise
        // DMInfo.getContourCode derives it.
        boolean isContour = commonConvertDmDialog.isContourKubun();
        measureString1 = "陰線処理";
        measureCountAll = recordArray.length;

        // Progress here counts records only, because the sheets are handled inside addHidden2.
        for (int i = 0; i < recordArray.length; i++) {
            measureCountCurrent = i;

            SHPElem[] shpElemArray = recordArray[i].getShpElems();
            if (shpElemArray == null) {
                continue;
            }

            //属性から記号を決定する．
            boolean success = decideCodeElem(featureTypeCode, recordArray[i]);
            // A record that fails decideCodeElem is skipped, and its warning was already reported
            // there.
            if (success == false) {
                continue;
            }
            for (int elemCount = 0; elemCount < shpElemArray.length; elemCount++) {
                SHPPolyline shpPolyline = (SHPPolyline) shpElemArray[elemCount];
                Polyline3d polyline = (Polyline3d) shpPolyline.getPolyline3d()
                        .clone();
                //座標値を丸める
                polyline.roundMapPlace();
                //連続する点を取り除く
                polyline.removeSamePoint();
                boolean has3D;
                // Contour types get the record's ELEV as a constant Z. getContourCode receives the
                // code decideCodeElem set, the elevation and the scale's contour intervals. Other
                // types get Z -999.0 and no height.
                switch (featureTypeCode) {
                case 10800:
                case 10801:
                case 10802:
                case 10805:
                case 10806:
                case 10807:
                    //等高線処理
                    double firstPositionZ = recordArray[i]
                            .getAttributeDouble("ELEV");
                    polyline.setZ(firstPositionZ);
                    has3D = true;
                    // The contour branch runs for each part, but CD_KUBUN and ELEV are record
                    // attributes, so every part of a record gets the same code and Z.
                    if (isContour) {
                        //等高線区分
                        classCode = recordArray[i].getAttributeInt("CD_KUBUN");
                    } else {
                        classCode = DMInfo.getContourCode(
                                classCode,
                                firstPositionZ,
                                contourStepCalc,
                                contourStepMain);
                    }
                    break;
                default:
                    //３次元ではないときはZ値を無効値で埋める．
                    polyline.setZ(-999.0);
                    has3D = false;
                    break;
                }
                // A type that should be closed but has an open part is written as open. As in
                // addPolyline1, isPolygon stays false for the rest of the record.
                if (isPolygon && polyline.isClosed() == false) {
                    Chk.wrt("CommonConvertDmAction::addHidden0 polygon not closed"
                            + " featureTypeCode=" + featureTypeCode);
                    isPolygon = false;
                }

                //陰線処理
                addHidden1(
                        polyline,
                        has3D,
                        addDmDatas,
                        polylineClipArray,
                        rectCheckerHidden,
                        checkSegmentTileHidden);
            }
        }
    }

    //陰線処理を施して出力する．
    //閉じた図形の内側にある部分を参考区分1として出力する．
    private void addHidden1(Polyline3d polyline, boolean has3D,
            DMData[] addDmDatas, PolylineClip[] polylineClipArray,
            RectChecker rectCheckerHidden,
            CheckSegmentTile checkSegmentTileHidden) {
        // Splits one line into pieces inside the closed figures of 10101, 10120, 10560 and 10500,
        // written with hidden kind 1, and the rest, written with 0. A hidden kind already set from
        // the record's attribute skips the split.
        if (hiddenKind != 0) {
            //属性で既に決まっているので陰線処理をしない．
            addHidden2(
                    hiddenKind,
                    polyline,
                    has3D,
                    addDmDatas,
                    polylineClipArray);
            return;
        }
        // Without the rectangle checker no split is possible, and the line is written with
        // hiddenKind, which is 0 at this point.
        if (rectCheckerHidden == null) {
            //矩形チェッカーがなければこれでおしまい
            addHidden2(
                    hiddenKind,
                    polyline,
                    has3D,
                    addDmDatas,
                    polylineClipArray);
            return;
        }
        //線分と閉じた図形の辺との交差判定を行う．
        if (checkSegmentTileHidden != null) {
            // The segment tile gives a quick test: if no segment of the line crosses any closed
            // edge, the line is written with 0 and the rectangle query is skipped.
            int vertexCount = polyline.size();
            double[] lineX = polyline.getX();
            double[] lineY = polyline.getY();
            boolean isIntersect = false;
            // vertexCount0 trails vertexCount2 by one, so each pass tests segment vertexCount0 to
            // vertexCount2.
            for (int vertexCount2 = 1, vertexCount0 = 0; vertexCount2 < vertexCount; vertexCount2++) {
                if (checkSegmentTileHidden.isSegmentIntersect(
                        lineX[vertexCount0],
                        lineY[vertexCount0],
                        lineX[vertexCount2],
                        lineY[vertexCount2],
                        false)) {
                    isIntersect = true;
                    break;
                }
                vertexCount0 = vertexCount0 + 1;
            }
            // With no crossing edge, the line is written unsplit with hidden kind 0.
            if (isIntersect == false) {
                //交差がないならこれでおしまい
                addHidden2(
                        0,
                        polyline,
                        has3D,
                        addDmDatas,
                        polylineClipArray);
                return;
            }
        }
        //ラインと矩形との交差判定を行う．
        Rect2d rect2dLine = new Rect2d();
        // The line's bounding box selects the candidate closed figures whose rectangles overlap
        // it.
        polyline.getRectangle(rect2dLine);
        ArrayList resultAreaList = new ArrayList(10);
        // Each Rect2s returned carries the PolylineClip of one closed figure as its source.
        int resultSize = rectCheckerHidden.getRectByRectangle(
                rect2dLine.minX,
                rect2dLine.minY,
                rect2dLine.maxX,
                rect2dLine.maxY,
                resultAreaList);
        // With no candidate rectangle, the line is written whole with hidden kind 0.
        if (resultSize == 0) {
            //交差候補がなければこれでおしまい
            addHidden2(
                    0,
                    polyline,
                    has3D,
                    addDmDatas,
                    polylineClipArray);
            return;
        }
        // Only candidates that PolylineClip.isIntersect confirms are marked for splitting.
        boolean hasIntersect = false;
        boolean[] isCandidateArray = new boolean[resultSize];
        for (int resultCount = 0; resultCount < resultSize; resultCount++) {
            Rect2s rect2s = (Rect2s) resultAreaList.get(resultCount);
            PolylineClip polylineClip = (PolylineClip) rect2s.getSource();
            if (polylineClip.isIntersect(
                    polyline.size(),
                    polyline.getX(),
                    polyline.getY())) {
                hasIntersect = true;
                isCandidateArray[resultCount] = true;
            }
        }
        // Candidates found by rectangle but with no real crossing are logged, and the line is
        // written whole with 0.
        if (hasIntersect == false) {
            //交差候補がなければこれでおしまい
            Chk.wrt(
                    "CommonConvertDMAction::addHidden1"
                            + " next hasIntersect=" + hasIntersect);
            addHidden2(
                    0,
                    polyline,
                    has3D,
                    addDmDatas,
                    polylineClipArray);
            return;
        }

        //分割する．
        ArrayList polylineClipInList = new ArrayList(10);
        ArrayList polylineClipOutList = new ArrayList(10);
        // The working list starts with the whole line, and each marked figure replaces it with
        // what lies outside that figure.
        ArrayList polylineClipSumList = new ArrayList(10);
        polylineClipSumList.add(polyline);
        // Figure by figure, each remaining piece that crosses the figure is clipped: inside pieces
        // are written at once as hidden, and outside pieces are carried on. For a line crossing
        // two figures, the part inside the first is written hidden, and the rest is clipped again
        // by the second.
        for (int resultCount = 0; resultCount < resultSize; resultCount++) {
            if (isCandidateArray[resultCount]) {
                ArrayList binArray = new ArrayList(10);
                Rect2s rect2s = (Rect2s) resultAreaList.get(resultCount);
                PolylineClip polylineClip = (PolylineClip) rect2s.getSource();
                for (int polyCount = 0; polyCount < polylineClipSumList
                        .size(); polyCount++) {
                    Polyline3d subPolyline = (Polyline3d) polylineClipSumList
                            .get(polyCount);
                    // The crossing test is repeated for each piece, because a piece left from an
                    // earlier figure may not reach this one.
                    if (polylineClip.isIntersect(
                            subPolyline.size(),
                            subPolyline.getX(),
                            subPolyline.getY())) {
                        polylineClip.processClip(
                                subPolyline.size(),
                                subPolyline.getX(),
                                subPolyline.getY(),
                                subPolyline.getZ(),
                                polylineClipInList,
                                polylineClipOutList);
                        // Inside pieces are written straight away with hidden kind 1 and do not
                        // take part in later figures' splits.
                        for (int polyCount2 = 0; polyCount2 < polylineClipInList
                                .size(); polyCount2++) {
                            //内側の部分は参考区分1で出力する
                            addHidden2(
                                    1,
                                    (Polyline3d) polylineClipInList.get(polyCount2),
                                    has3D,
                                    addDmDatas,
                                    polylineClipArray);
                        }
                        // The outside pieces go into the list for the next figure.
                        for (int polyCount2 = 0; polyCount2 < polylineClipOutList
                                .size(); polyCount2++) {
                            binArray.add(polylineClipOutList.get(polyCount2));
                        }
                    } else {
                        // A piece that does not cross this figure is carried on whole.
                        binArray.add(subPolyline);
                    }
                }
                // If nothing lies outside, every piece was inside figures and has already been
                // written hidden, so there is no remainder to write.
                if (binArray.size() == 0) {
                    //分割の結果残りがなくなったので，これでおしまい
                    return;
                }
                // The next figure works on this reduced list.
                polylineClipSumList = binArray;
            }
        }
        //残りを出力する．
        for (int polyCount = 0; polyCount < polylineClipSumList.size(); polyCount++) {
            // What is left lies outside every marked figure and is written with hidden kind 0.
            addHidden2(
                    0,
                    (Polyline3d) polylineClipSumList.get(polyCount),
                    has3D,
                    addDmDatas,
                    polylineClipArray);
        }
    }

    //陰線処理のうちのひとつの部分要素を図郭と交わる各DMに出力する．
    private void addHidden2(int subHiddenKind,
            Polyline3d subPolyline,
            boolean has3D, DMData[] addDmDatas, PolylineClip[] polylineClipArray) {
        // Writes one piece to each sheet it reaches. It rounds the piece and removes repeated
        // points, and pieces that shrink to one point are dropped. Closed figures are added whole,
        // while open lines are cut by the sheet's PolylineClip from polylineClipArray, matched by
        // sheet index.
        subPolyline.roundMapPlace();
        //連続する点を取り除く
        subPolyline.removeSamePoint();
        // A piece with one point or none after cleanup is not written.
        if (subPolyline.size() <= 1) {
            return;
        }
        Rect2d rect2d = new Rect2d();
        subPolyline.getRectangle(rect2d);
        // polylineClipArray[i] must describe the same sheet as addDmDatas[i]. process3 ensures
        // this by building both from the same createDmData order.
        for (int i = 0; i < addDmDatas.length; i++) {
            Rect2d rect2dSheet = addDmDatas[i].getSheetRect();
            if (rect2d.isIntersect(rect2dSheet) == false) {
                continue;
            }
            boolean isIntersect = Geom2d.isIntersectRectangle(
                    subPolyline.size(),
                    subPolyline.getX(),
                    subPolyline.getY(),
                    rect2dSheet.minX,
                    rect2dSheet.minY,
                    rect2dSheet.maxX,
                    rect2dSheet.maxY,
                    false);
            if (isIntersect == false) {
                continue;
            }
            // Closed figures are not cut here. saveTmpDm clips them later.
            if (isPolygon) {
                //閉じた図形の登録
                addDmDatas[i].addPolyline(
                        isPolygon,
                        classCode,
                        figureKind,
                        preciseKind0,
                        preciseKind1,
                        subHiddenKind,
                        getDate,
                        subPolyline.size(),
                        subPolyline.getX(),
                        subPolyline.getY(),
                        subPolyline.getZ(),
                        has3D);
            } else {
                // On true, the inside pieces from arrayListIn are added. On false, the whole piece
                // is added. Every piece keeps the hidden kind it was given.
                if (polylineClipArray[i].processClip(
                        subPolyline.size(),
                        subPolyline.getX(),
                        subPolyline.getY(),
                        subPolyline.getZ(),
                        arrayListIn,
                        arrayListOut)) {
                    int partCount = arrayListIn.size();
                    for (int partNumber = 0; partNumber < partCount; partNumber++) {
                        Polyline3d polyline2 = (Polyline3d) arrayListIn
                                .get(partNumber);
                        addDmDatas[i].addPolyline(
                                isPolygon,
                                classCode,
                                figureKind,
                                preciseKind0,
                                preciseKind1,
                                subHiddenKind,
                                getDate,
                                polyline2.size(),
                                polyline2.getX(),
                                polyline2.getY(),
                                polyline2.getZ(),
                                has3D);
                    }
                } else {
                    //図郭で切断されなかった．
                    addDmDatas[i].addPolyline(
                            isPolygon,
                            classCode,
                            figureKind,
                            preciseKind0,
                            preciseKind1,
                            subHiddenKind,
                            getDate,
                            subPolyline.size(),
                            subPolyline.getX(),
                            subPolyline.getY(),
                            subPolyline.getZ(),
                            has3D);
                }
            }
        }
    }

    //陰線処理に利用するCheckSegmentTileを作成する．
    private CheckSegmentTile createCheckSegmentTileHidden(
            CheckSegmentTile checkSegmentTileHidden, HashMap srcDataMap) {
        // Loads the closed outlines of 10101, 10120, 10560 and 10500 into a segment tile, which
        // addHidden1 uses to test quickly whether a line crosses any closed edge. It is created on
        // the first call with data and extended by later calls.
        SHPData[] bathDataArray = new SHPData[4];
        bathDataArray[0] = (SHPData) srcDataMap.get(new Integer(10101));
        if (bathDataArray[0] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createCheckSegmentTileHidden"
                            + " null big");
        }
        bathDataArray[1] = (SHPData) srcDataMap.get(new Integer(10120));
        if (bathDataArray[1] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createCheckSegmentTileHidden"
                            + " null mid");
        }
        bathDataArray[2] = (SHPData) srcDataMap.get(new Integer(10560));
        if (bathDataArray[2] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createCheckSegmentTileHidden"
                            + " null slope");
        }
        bathDataArray[3] = (SHPData) srcDataMap.get(new Integer(10500));
        if (bathDataArray[3] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createCheckSegmentTileHidden"
                            + " null build");
        }
        // When none of the four types is present, the tile passed in is returned unchanged, which
        // may still be null.
        if (bathDataArray[0] == null && bathDataArray[1] == null
                && bathDataArray[2] == null && bathDataArray[3] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createCheckSegmentTileHidden"
                            + " null all");
            return checkSegmentTileHidden;
        }
        // Unlike the rectangle checkers, the tile is sized by vertex count, since it stores
        // segments.
        int countAll = 0;
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < bathDataArray.length; i++) {
            if (bathDataArray[i] != null) {
                rect2d.expand(bathDataArray[i].getFileRect());
                countAll = countAll + bathDataArray[i].getVertexCount();
            }
        }
        if (countAll == 0) {
            Chk.wrt(
                    "CommonConvertDmAction::createCheckSegmentTileHidden"
                            + " zero count");
            return checkSegmentTileHidden;
        }
        // The tile keeps the extent and count of the call that created it. Later steps add
        // segments with no resizing.
        if (checkSegmentTileHidden == null) {
            checkSegmentTileHidden = new CheckSegmentTile(
                    rect2d,
                    countAll,
                    SEGMENT_PER_TILE);
        }
        for (int i = 0; i < bathDataArray.length; i++) {
            if (bathDataArray[i] == null) {
                continue;
            }
            SHPPolyline[] lineArray = bathDataArray[i].getPolylineArray();
            if (lineArray == null) {
                continue;
            }
            for (int n = 0; n < lineArray.length; n++) {
                // Only closed polylines are added, so open shapes of these types never count as
                // edges for the hidden-line test.
                if (lineArray[n].isClosed() == false) {
                    continue;
                }
                // Each closed polyline is added with its coordinates, including Z. The last
                // argument is passed as null.
                checkSegmentTileHidden.addPolyline(
                        lineArray[n].getCount(),
                        lineArray[n].getX(),
                        lineArray[n].getY(),
                        lineArray[n].getZ(),
                        null);
            }
        }
        Chk
                .wrt(
                        "CommonConvertDmAction::createCheckSegmentTileHidden"
                                + " size="
                                + checkSegmentTileHidden.size());
        return checkSegmentTileHidden;
    }

    //陰線処理に利用するRectCheckerを作成する．
    private RectChecker createRectCheckerHidden(
            RectChecker rectCheckerHidden, HashMap srcDataMap) {
        // Loads the closed outlines of 10101, 10120, 10560 and 10500 into a rectangle checker.
        // Each is filed under its bounding box with a PolylineClip attached, so addHidden1 can
        // clip lines by those outlines. It is created on the first call with data and extended
        // later.
        SHPData[] bathDataArray = new SHPData[4];
        bathDataArray[0] = (SHPData) srcDataMap.get(new Integer(10101));
        if (bathDataArray[0] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createRectCheckerHidden null big");
        }
        bathDataArray[1] = (SHPData) srcDataMap.get(new Integer(10120));
        if (bathDataArray[1] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createRectCheckerHidden null mid");
        }
        bathDataArray[2] = (SHPData) srcDataMap.get(new Integer(10560));
        if (bathDataArray[2] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createRectCheckerHidden null slope");
        }
        bathDataArray[3] = (SHPData) srcDataMap.get(new Integer(10500));
        if (bathDataArray[3] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createRectCheckerHidden null build");
        }
        if (bathDataArray[0] == null && bathDataArray[1] == null
                && bathDataArray[2] == null && bathDataArray[3] == null) {
            Chk.wrt(
                    "CommonConvertDmAction::createRectCheckerHidden null all");
            return rectCheckerHidden;
        }
        // The size comes from record counts, as in createRectCheckerRoad.
        int countAll = 0;
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < bathDataArray.length; i++) {
            if (bathDataArray[i] != null) {
                rect2d.expand(bathDataArray[i].getFileRect());
                countAll = countAll + bathDataArray[i].getRecordSize();
            }
        }
        if (countAll == 0) {
            Chk.wrt(
                    "CommonConvertDmAction::createRectCheckerHidden"
                            + " zero count");
            return rectCheckerHidden;
        }
        // A checker passed in is extended as it is, without resizing.
        if (rectCheckerHidden == null) {
            rectCheckerHidden = new RectChecker(rect2d, countAll,
                    RECTANGLE_PER_TILE);
        }
        Rect2d rect2dItem = new Rect2d();
        for (int i = 0; i < bathDataArray.length; i++) {
            if (bathDataArray[i] == null) {
                continue;
            }
            SHPPolyline[] lineArray = bathDataArray[i].getPolylineArray();
            if (lineArray == null) {
                continue;
            }
            for (int n = 0; n < lineArray.length; n++) {
                // Open polylines are skipped, so only closed outlines can make part of a line
                // hidden.
                if (lineArray[n].isClosed() == false) {
                    continue;
                }
                lineArray[n].getRectangle(rect2dItem);
                // The clip object built from the outline's vertices is stored as the rectangle's
                // source. addHidden1 gets it back through Rect2s.getSource.
                PolylineClip polylineClip = new PolylineClip(
                        lineArray[n].getCount(),
                        lineArray[n].getX(),
                        lineArray[n].getY(),
                        false,
                        null);
                rectCheckerHidden.addRect(
                        rect2dItem.minX,
                        rect2dItem.minY,
                        rect2dItem.maxX,
                        rect2dItem.maxY,
                        polylineClip);
            }
        }
        Chk
                .wrt(
                        "CommonConvertDmAction::createRectCheckerHidden"
                                + " size="
                                + rectCheckerHidden.size());
        return rectCheckerHidden;
    }

    //全体の範囲を取得するためにシェープファイルの範囲を取得する．
    private Rect2d readShpRect0(File folderShp) {
        // Collects the extent of the same feature types the steps read, one file at a time. Each
        // file found adds its rectangle to result through expand. If none is found, result keeps
        // whatever a fresh Rect2d holds, and process3 rejects that through isValid.
        Rect2d result = new Rect2d();
        readShpRect1(10101, folderShp, result);
        readShpRect1(10102, folderShp, result);
        readShpRect1(10103, folderShp, result);
        readShpRect1(10104, folderShp, result);
        readShpRect1(10105, folderShp, result);
        readShpRect1(10106, folderShp, result);
        readShpRect1(10108, folderShp, result);
        readShpRect1(10110, folderShp, result);
        readShpRect1(10111, folderShp, result);
        readShpRect1(10112, folderShp, result);
        readShpRect1(10113, folderShp, result);
        readShpRect1(10114, folderShp, result);
        readShpRect1(10120, folderShp, result);
        readShpRect1(10121, folderShp, result);
        readShpRect1(10150, folderShp, result);
        readShpRect1(10152, folderShp, result);
        // 10301 is left out of the extent under the same dialog setting that leaves it out of step
        // 5.
        if (commonConvertDmDialog.isIgnore10301() == false) {
            readShpRect1(10301, folderShp, result);
        }
        readShpRect1(10302, folderShp, result);
        readShpRect1(10400, folderShp, result);
        readShpRect1(10401, folderShp, result);
        readShpRect1(10500, folderShp, result);
        readShpRect1(10501, folderShp, result);
        readShpRect1(10550, folderShp, result);
        readShpRect1(10551, folderShp, result);
        readShpRect1(10552, folderShp, result);
        readShpRect1(10553, folderShp, result);
        readShpRect1(10560, folderShp, result);
        readShpRect1(10561, folderShp, result);
        readShpRect1(10600, folderShp, result);
        readShpRect1(10601, folderShp, result);
        readShpRect1(10602, folderShp, result);
        readShpRect1(10650, folderShp, result);
        readShpRect1(10651, folderShp, result);
        readShpRect1(10652, folderShp, result);
        readShpRect1(10653, folderShp, result);
        readShpRect1(10654, folderShp, result);
        readShpRect1(10655, folderShp, result);
        readShpRect1(10700, folderShp, result);
        readShpRect1(10800, folderShp, result);
        readShpRect1(10801, folderShp, result);
        readShpRect1(10802, folderShp, result);
        readShpRect1(10805, folderShp, result);
        readShpRect1(10806, folderShp, result);
        readShpRect1(10807, folderShp, result);
        readShpRect1(10808, folderShp, result);
        readShpRect1(10809, folderShp, result);
        readShpRect1(10810, folderShp, result);
        readShpRect1(10850, folderShp, result);
        readShpRect1(10811, folderShp, result);
        readShpRect1(10812, folderShp, result);
        readShpRect1(10900, folderShp, result);
        readShpRect1(11001, folderShp, result);
        readShpRect1(11002, folderShp, result);
        readShpRect1(11003, folderShp, result);
        readShpRect1(11004, folderShp, result);
        readShpRect1(11005, folderShp, result);
        readShpRect1(11006, folderShp, result);
        readShpRect1(11008, folderShp, result);
        readShpRect1(11009, folderShp, result);
        readShpRect1(11010, folderShp, result);
        readShpRect1(11011, folderShp, result);
        readShpRect1(11012, folderShp, result);
        // The result is the union of all rectangles found. Every step then uses it to build the
        // same sheet grid.
        return result;
    }

    //SHPFileの範囲を読み取り，DM全体の範囲に加える．
    private void readShpRect1(int featureTypeCode, File shpFolder,
            Rect2d result) {
        // A missing file adds nothing. Unlike readShpFile1, it is not reported, so the warning
        // appears only when the step reaches that type.
        File fileShp = getShpFile(featureTypeCode, shpFolder);
        if (fileShp == null) {
            return;
        }
        // Only the file's rectangle is read, through SHPReader.readShpRect, without loading the
        // shapes. A null rectangle is ignored.
        Rect2d subRect2d = SHPReader.readShpRect(fileShp);
        if (subRect2d != null) {
            result.expand(subRect2d);
        }
    }

    //地物型ごとの処理状況
    private class StatusSet implements Comparable {

        /**
         * Each StatusSet holds one defined type's code and four flags filled in during the run.
         * target is set by readShpFile1 when a step asks for the type, exist when its file was
         * read, has when that data has live shapes, and done when process4 converted it.
         */
        int featureTypeCode;

        //変換対象
        boolean target;

        //ファイルがある
        boolean exist;

        //データがある
        boolean has;

        //変換処理をした
        boolean done;

        /**
         * All flags start false, so a type no step ever asks for shows a dash in every column.
         */
        StatusSet(int featureTypeCode) {
            this.featureTypeCode = featureTypeCode;
        }

        /**
         * Orders StatusSets by ascending feature type code for Arrays.sort in reportStatus.
         * Subtracting five-digit codes such as 10101 and 11012 gives a small difference, far from
         * int overflow.
         */
        public int compareTo(Object obj) {
            StatusSet statusSet = (StatusSet) obj;
            return featureTypeCode - statusSet.featureTypeCode;
        }
    }
}
