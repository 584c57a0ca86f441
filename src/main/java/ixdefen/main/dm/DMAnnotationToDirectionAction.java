/*
 * Converts DM annotation elements (E7) into direction elements (E6), using a CSV table that maps
 * annotation text to a direction class code. actionPerformed checks that DM data is loaded and
 * shows the dialog. After OK it starts a worker thread that runs process0 through process5 in a
 * chain: set the wait cursor and start the monitor, prepare the check lists and undo edit, read
 * the CSV into a map, then visit each DM file and each matching annotation. Each matched
 * annotation gets a new direction at its rectangle centre and is flagged deleted, with states
 * stored for undo. The counters consecutiveChecked and consecutiveConfirm are shared across calls:
 * process4 resets them for each file and process5 advances consecutiveConfirm.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 注記要素(E7)を方向要素(E6)に変更
 */
public class DMAnnotationToDirectionAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "注記(E7)を方向(E6)に変更";

    /**
     * Supplies the frame, report, DM list, offset vector, symbol lists, check-info storage and
     * undo registration used throughout the run.
     */
    private AppMediator appMediator;
    /**
     * Created on first use and then reused; initialize is called again on every later invocation
     * to reset it.
     */
    private DMAnnotationToDirectionDialog dmAnnotationToDirectionDialog;
    private int consecutiveChecked;
    /**
     * Reset to 0 per DM file in process4 and post-incremented once per converted annotation in
     * process5, so it numbers the messages and gives that file's conversion count.
     */
    private int consecutiveConfirm;

    /**
     * Constructor
     * @param appMediator このアプリケーションのメインフレームとのプロキシ
     */
    public DMAnnotationToDirectionAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * 「注記(E7)を方向(E6)に変更」メニューが選択された
     * @param e イベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();

        // DMデータの有無を確認する
        if (appMediator.getDmMediatorList().size() == 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMAnnotationToDirectionDialog", appMediator.getLandFrame());
            return;
        }

        appMediator.popReportPanel();
        appMediator.isExtendDm();

        // ダイアログを表示
        LandFrame landFrame = appMediator.getLandFrame();
        if (dmAnnotationToDirectionDialog == null) {
            dmAnnotationToDirectionDialog = new DMAnnotationToDirectionDialog(MENU_NAME, landFrame, appMediator);
            dmAnnotationToDirectionDialog.initialize();
            dmAnnotationToDirectionDialog.pack();
            dmAnnotationToDirectionDialog.setLocationToCenter(landFrame);
        } else {
            dmAnnotationToDirectionDialog.initialize();
        }
        dmAnnotationToDirectionDialog.setVisible(true);
        // Processing happens only when the dialog was closed with OK.
        if (dmAnnotationToDirectionDialog.isOK() == false) return;
        appMediator.messageToStatusbar(null);

        // The conversion runs on a new thread, so actionPerformed returns as soon as it has been
        // started.
        spawn();
    }

    /**
     * 「注記(E7)を方向(E6)に変更」処理の子スレッドを起動する
     */
    private void spawn() {
        // 「注記(E7)を方向(E6)に変更」を処理するスレッドを新しく生成、起動する
        Runnable r = new Runnable() {
            public void run() {
                process0();
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * 「注記(E7)を方向(E6)に変更」に専念する子スレッドの初回処理
     */
    private void process0() {
        // 処理中は待ちカーソルにする
        LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can restore it whether processing
        // finishes or fails for lack of memory.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // 複数ファイル処理のモニター
            (new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());
            process1();
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // カーソルを戻す
            landFrame.setCursor(cursor);
            // Set in finally so the flag is raised after both normal completion and an
            // out-of-memory stop.
            measureProcessDone = true;
        }
    }

    /**
     * 「注記(E7)を方向(E6)に変更」を実行
     */
    private void process1() {
        // 注記(E7)を方向(E6)に変更開始
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // 変換した方向要素の検査情報
        CheckInfo checkChecked = new CheckInfo(1000);
        CheckInfo checkConfirm = new CheckInfo(1000);

        // UNDO編集オブジェクトを作成する
        Vector3d offsetVector = appMediator.getOffsetVector();
        // The pre-state is built with the current offset vector; process5 stores each deleted
        // annotation and each new direction into it.
        GeoStateInfo stateInfoPre = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfoPre, MENU_NAME);

        // 変換を実行
        process2(checkChecked, checkConfirm, geoStateEdit);

        // 検査情報を格納
        appMediator.setCheckInfoChecked2(null);
        appMediator.setCheckInfoChecked1(checkChecked, MENU_NAME);
        appMediator.setCheckInfoConfirm(checkConfirm);
        if (checkConfirm.size() > 0) appMediator.updateDraw();

        // 注記(E7)を方向(E6)に変更完了報告
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // The coordinate list shows the checked list if it has entries, otherwise the confirm
        // list, and neither if both are empty.
        if (checkChecked.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        } else if (checkConfirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        // UNDO編集オブジェクトを確定して登録
        if (geoStateEdit != null && geoStateEdit.isEmpty() == false) {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }

        // 報告パネルの最終行を表示
        appMediator.showReportLastRow();
        // 選択情報を更新する
        appMediator.getSelectManager().updateInfo();
    }

    /**
     * 「注記(E7)を方向(E6)に変更」を実行の2<br>
     * 　選択肢によってどの処理を実行するか決める
     * @param checkChecked 自由に変換した検査情報
     * @param checkConfirm 限定的な変換で確認作業が必要な検査情報
     * @param geoStateEdit UNDO編集オブジェクト
     */
    private void process2(CheckInfo checkChecked, CheckInfo checkConfirm, GeoStateEdit geoStateEdit) {
        // With the option not selected, process1 still reports start and end and stores empty
        // check lists.
        if (dmAnnotationToDirectionDialog.isAnnotation2Direction() == true) {
            measureString0 = MENU_NAME;
            process3(checkChecked, checkConfirm, geoStateEdit);
        }
    }

    /**
     * 「注記(E7)を方向(E6)に変更」を実行の3<br>
     * 　対応表CSVファイルを読み込み、DMファイルごとに変換を実行
     * @param checkChecked 自由に変換した検査情報
     * @param checkConfirm 限定的な変換で確認作業が必要な検査情報
     * @param geoStateEdit UNDO編集オブジェクト
     */
    private void process3(CheckInfo checkChecked, CheckInfo checkConfirm, GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();

        // 分類コード対応表CSVファイルの読み込み
        String inputCsvFile = dmAnnotationToDirectionDialog.getInputCsvFile();
        File file = new File(inputCsvFile);
        // A missing CSV file stops the run with a warning before any DM data is touched.
        if (file.exists() == false) {
            landReport.report(Reportable.WARNING, "ファイル「" + inputCsvFile + "」がありません");
            return;
        }
        CSVData csvData = new CSVData();
        if (csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport) == false) {
            return;
        }
        int rowCount = csvData.getRowCount();
        // Row 0 is treated as a header, so at least two rows are needed; a file with only a header
        // reports "行数は1" and stops.
        if (rowCount < 2) {
            landReport.report(Reportable.WARNING, "ファイル「" + inputCsvFile + "」の行数は" + rowCount + "です");
            return;
        }
        // Sized for the data rows, since the header row is not stored.
        HashMap<String, String> annotationDir = new HashMap<>(rowCount - 1);
        boolean isOk = true;
        // Starts at 1 to skip the header row.
        for (int row = 1; row < rowCount; row++) {
            int columnCount = csvData.getColumnCount(row);
            // 2列未満の行は処理しない
            if (columnCount < 2) continue;
            String annotation = csvData.getString(row, 0);
            String classCode = csvData.getString(row, 1);
            // 1列目、2列目、 は空白の時は処理しない
            if (annotation == null || annotation.length() == 0) continue;
            if (classCode == null || classCode.length() == 0) continue;
            // 1列目で最初の文字がシングルクォート「'」の場合は処理しない
            if (annotation.charAt(0) == '\'') continue;

            // Row numbers in the warning are 1-based (row+1). The loop continues after a bad row,
            // so every invalid code is reported in one pass.
            if (StringUtil.isIntegerNumber(classCode) == false) {
                landReport.report(Reportable.WARNING, file.getAbsolutePath() + " "
                        + (row + 1) + "行2列目の「" + classCode + "」は整数ではありません");
                isOk = false;
                continue;
            }
            // 注記と方向の分類コードの対応を格納
            annotationDir.put(annotation, classCode);

            landReport.report(Reportable.REPORT, file.getName() + " "
                    + (row + 1) + "行 1列=「" + annotation + "」 2列=「" + classCode + "」");
        }
        // Any non-integer class code aborts the run here, before any DM file is modified.
        if (isOk == false) return;

        ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
        // These inherited fields drive the progress monitor: the total number of DM files and the
        // index of the file being processed.
        measureCountAll = dmMediatorList.size();
        for (int i = 0; i < measureCountAll; i++) {
            measureCountCurrent = i;   // 現処理ファイル
            DMMediator dmMediator = dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            process4(dmData, annotationDir, checkChecked, checkConfirm, geoStateEdit);
        }
    }

    /**
     * 「注記(E7)を方向(E6)に変更」を実行の4<br>
     * 　DMファイル1つについて実行
     * @param dmData DMデータ
     * @param annotationDir 注記と方向の分類コードの対応表
     * @param checkChecked 自由に変換した検査情報
     * @param checkConfirm 限定的な変換で確認作業が必要な検査情報
     * @param geoStateEdit UNDO編集オブジェクト
     */
    private void process4(DMData dmData, HashMap<String, String> annotationDir,
            CheckInfo checkChecked, CheckInfo checkConfirm, GeoStateEdit geoStateEdit) {
        DMAnnotation[] annotationArray = dmData.getDmAnnotationArray();
        // A file without annotations is skipped entirely and gets no report line.
        if (annotationArray == null) return;
        consecutiveChecked = 0;    // 同じ検査種別の連番を0にリセットする
        consecutiveConfirm = 0;    // 同じ確認種別の連番を0にリセットする
        for (int i = 0; i < annotationArray.length; i++) {
            annotationArray[i].getClassCode();
            // Annotations are matched by exact text; text not in the table is left unchanged.
            String dirCode = annotationDir.get(annotationArray[i].getAnnotation());
            if (dirCode == null) continue;
            // dirCode was checked with isIntegerNumber while the table was built.
            int directionClassCode = StringUtil.parseInt(dirCode);
            process5(annotationArray[i], directionClassCode, checkConfirm, geoStateEdit);
        }
        // consecutiveConfirm is advanced once per process5 call, so this is the number of
        // annotations converted in this file.
        appMediator.getLandReport().report(Reportable.REPORT, dmData.getFileName()
                + " 注記(E7)から方向(E6)に変換した要素の数=" + consecutiveConfirm);
    }

    /**
     * 「注記(E7)を方向(E6)に変更」を実行の5<br>
     * 　DMファイル1つの1要素について変換を実行
     * @param annotationOld DM注記(E7)旧データ
     * @param directionClassCode 方向(E6)の分類コード
     * @param checkConfirm 限定的な変換で確認作業が必要な検査情報
     * @param geoStateEdit UNDO編集オブジェクト
     */
    private void process5(DMAnnotation annotationOld, int directionClassCode,
            CheckInfo checkConfirm, GeoStateEdit geoStateEdit) {
        DMData dmData = annotationOld.getDmData();
        int mapLevel = dmData.getMapLevel();
        // 地図情報レベル→点シンボル内部傾き別ポリライン
        ArrayList<Polyline2d>[][] symbolList = appMediator.getSymbolList(mapLevel);
        // 二次元シンボルのポリライン、二次元のシンボルのポリゴンは多数あることもあるので配列にする
        Polyline2d[] symbol = DMInfo.getPointSymbol(directionClassCode, annotationOld.getFigureKind(), mapLevel, symbolList);

        double rad;
        if (annotationOld.isTategaki() == false) {
            // 横書き
            rad = annotationOld.getDirectionRadian();
        } else {
            // 縦書きも横書きと同じ向きを使う
            rad = annotationOld.getDirectionRadian();
            Chk.wrt("DMAnnotationToDirectionAction::process5 find tategaki");
        }
        Point3d point = annotationOld.getRectangleCenter();
        // The direction point lies 5.0 units from the base point along the annotation angle; for
        // rad = π/2, dx ≈ 0 and dy = 5, so it sits 5 above in y at the same z.
        double len = 5.0;
        double dx = len * Math.cos(rad);
        double dy = len * Math.sin(rad);

        // 変換後の方向(E6)
        DMDirection dmDirection = new DMDirection(
                directionClassCode,              // 分類コード int
                annotationOld.getFigureKind(),   // 形状区分 int
                annotationOld.getPreciseKind0(), // 位置精度区分0
                annotationOld.getPreciseKind1(), // 位置精度区分1
                annotationOld.getHiddenKind(),   // 構造物の属性区分(隠に関するタイプ) int
                annotationOld.getDateGet(),      // 要素群のYYYYMMDD
                point.x, point.y, point.z,       // 基準点
                point.x + dx, point.y + dy, point.z,    // 方向点
                annotationOld.is3D(),            // true=3次元, false=2次元の場合
                symbol,                          // ポリライン2次元の直線図形配列 Polyline2d[]
                dmData);                         // DMファイルのクラス DMData

        // 注記の矩形中心を基準点とした方向をDMデータに追加
        dmData.addElement(dmDirection, dmDirection.getDateGet(), dmDirection.getPreciseKind0());

        // DM描画を追加
        Vector3d offsetVector = appMediator.getOffsetVector();
        int dim = (dmDirection.is3D() == true) ? 3 : 2;
        DMScene dmScene = annotationOld.getDmScene();
        // Drawing proxies are created only when the annotation already has a scene; otherwise the
        // direction exists only in the DM data.
        if (dmScene != null) {
            DMColorTable colorTable = dmData.getDmColorTable();
            // 線データを追加
            dmDirection.setLinesProxy(dmScene.addPoint(dmDirection.getCoordX(), dmDirection.getCoordY(), dmDirection.getCoordZ(),
                    dmDirection.getUpShift(), directionClassCode, dim, colorTable, offsetVector));

            // 立体シンボルを追加
            Polyline3d[] symbolCurrent = dmDirection.getSymbolPolylines(true);
            // A symbol proxy is added only when the direction yields 3D symbol polylines.
            if (symbolCurrent != null) {
                // シンボルデータを追加
                dmDirection.setSymbolProxy(dmScene.addSymbol(symbolCurrent, directionClassCode, dim, colorTable));
            }
            // The direction is attached to the same scene as the annotation it replaces.
            dmDirection.setDmScene(dmScene);
        }

        Point3d kijyunten = new Point3d(dmDirection.getCoordX(), dmDirection.getCoordY(), dmDirection.getCoordZ());
        String name = DMInfo.getCodeName(dmDirection);
        // The post-increment passes the pre-increment value to hide, while the message uses the
        // new value; the first conversion calls hide(0) and is labelled "(1)".
        boolean hide = AppOpt.hide(consecutiveConfirm++);
        String filePath = dmData.getFileName();
        String message = "(" + consecutiveConfirm + ") " + filePath + " : "
                + "注記(E7)を方向(E65)に変換"
                + " 注記の分類コード=" + annotationOld.getClassCode()
                + " 注記の文字列=[" + annotationOld.getAnnotation() + "]"
                + " 方向の分類コード=" + directionClassCode
                + " 方向の名称=[" + name + "] " + Fmt.getCoord(kijyunten, hide);
        // When hidden, the entry carries only the message text, with no element and no point.
        checkConfirm.addInfo(message, (hide == true) ? null : dmDirection, (hide == true) ? null : kijyunten);

        // DM注記(E7)を、UNDO編集オブジェクトを使って削除フラグを立てる
        annotationOld.storeState(geoStateEdit.getPreState());
        annotationOld.setDeleted(true);

        // DM方向(E6)も「変更後」に格納させるために一時的に削除フラグを立て、すぐに解除
        dmDirection.setDeleted(true);
        // storeState runs while the flag is set, and the flag is cleared only afterwards, so the
        // direction stays live in the data.
        dmDirection.storeState(geoStateEdit.getPreState());
        dmDirection.setDeleted(false);
    }
}
