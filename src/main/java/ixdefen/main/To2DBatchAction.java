/*
 * A Swing action that works on every loaded DM data set, either making elements two-dimensional or
 * making them three-dimensional with elevation -999.0. The mode is chosen by comparing menuName
 * with the two menu-name constants. actionPerformed checks that data exists and counts elements
 * per class code across all data sets. It then shows a reused To2DBatchDialog, builds a class-code
 * target mask and starts processGo on a new thread. processGo sets a wait cursor and suspends
 * scene redraw around processMain. processMain reports timing around processData, which runs
 * processOne on each data set. All sets share one counter, one checklist and one GeoStateEdit, so
 * the whole batch is undone as a single step.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.file.dm.DMTuple;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * The Class To2DBatchAction ２次元化、標高値-999で３次元化の一括処理。
 */
public class To2DBatchAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /** The Constant CLASS_CODE_COUNT. */
    private static final int CLASS_CODE_COUNT = 10000;

    /** The Constant TYPE_TO_2D. 2次元化 */
    final static int TYPE_TO_2D = 0;

    /** The Constant TYPE_TO_999. 標高値-999で３次元化 */
    final static int TYPE_TO_999 = 1;

    /** The Constant menuNameTo2D. */
    final static String MENU_NAME_TO_2D = "２次元化(一括)";

    /** The Constant menuNameTo999. */
    final static String MENU_NAME_TO_999 = "標高値-999で３次元化";

    /** The menu name. */
    private String menuName; // メニュー項目の名前

    /** The app mediator. */
    private AppMediator appMediator; // アプリ全体の調停者

    /** The to2D batch dialog. */
    private To2DBatchDialog to2DBatchDialog; // 一括操作のダイアログ

    /** The consecutive number. */
    private int consecutiveNumber;

    /**
     * Instantiates a new to2D batch action.
     *
     * @param menuName
     *            the menu name
     * @param appMediator
     *            the app mediator
     */
    public To2DBatchAction(String menuName, AppMediator appMediator) {
        // The action text gets "..." appended, but menuName is stored bare, because later steps
        // compare it exactly with MENU_NAME_TO_2D and MENU_NAME_TO_999.
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
     * )
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // ///////////////////////////////////////////
        // メイン処理

        ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
        // OK becomes true only for a non-null, non-empty list; otherwise a message is shown and
        // nothing is processed.
        boolean OK = false;
        if (dmMediatorList != null) {
            if (dmMediatorList.size() > 0) {
                OK = true;
            }
        }
        if (!OK) {
            OkHelpDialog.showDialog(this.menuName, "DMデータがありません",
                    "To2DBatchDialog", appMediator.getLandFrame());
            return;
        }

        // ///////////////////////////////////////////
        // ダイアログ関連

        // 対象のDM数の取得
        int size = dmMediatorList.size();
        if (size <= 0) {
            OkHelpDialog.showDialog(this.menuName, "DMデータがありません",
                    "To2DBatchDialog", appMediator.getLandFrame());
            return;
        }
        // ３次元点の数
        int[] classCodeCounts = new int[CLASS_CODE_COUNT];
        // ３次元線の数
        int[] classCodeCounts3dL = new int[CLASS_CODE_COUNT];
        // ３次元面の数
        int[] classCodeCounts3dP = new int[CLASS_CODE_COUNT];
        // 要素の数を取得(複数ファイルをまとめて取得)
        for (int i = 0; i < size; i++) {
            // Every data set receives the same three arrays. Each array is indexed by class code
            // from 0 to CLASS_CODE_COUNT - 1 and covers all files together.
            DMData dmData = dmMediatorList.get(i).getDmData();
            dmData.getClassCodeCountElem(classCodeCounts, classCodeCounts3dL,
                    classCodeCounts3dP);
        }

        // 編集拡張DMか
        boolean isExtendDm = appMediator.isExtendDm();

        // 親フレーム
        LandFrame parent = appMediator.getLandFrame();

        // ダイアログ生成
        if (this.to2DBatchDialog == null) {
            // The dialog is created once and kept in the field, and pack and centering happen only
            // then. Later runs call initialize again, so the dialog always shows the current
            // counts.
            this.to2DBatchDialog = new To2DBatchDialog(this.menuName,
                    classCodeCounts, classCodeCounts3dL, classCodeCounts3dP,
                    isExtendDm, parent, appMediator);
            this.to2DBatchDialog.initialize(classCodeCounts, classCodeCounts3dL,
                    classCodeCounts3dP, isExtendDm, parent);
            this.to2DBatchDialog.pack();
            this.to2DBatchDialog.setLocationToCenter(parent);
        } else {
            this.to2DBatchDialog.initialize(classCodeCounts, classCodeCounts3dL,
                    classCodeCounts3dP, isExtendDm, parent);
        }

        // ダイアログ表示
        this.to2DBatchDialog.setVisible(true);
        // OKでない場合リターン
        if (!this.to2DBatchDialog.isOK()) {
            // A cancelled dialog leaves all data untouched and starts no thread.
            return;
        }

        // ///////////////////////////////////////////
        // オプション設定

        // 対象ダイアログのオプション設定取得
        final DMTo3DInfo dmTo3DInfo = new DMTo3DInfo();
        // The dialog writes its choices into dmTo3DInfo; the option flags read here and in
        // processOne come from it.
        this.to2DBatchDialog.getOptions(dmTo3DInfo);

        // 分類コードのマスク
        final boolean[] targetCode = new boolean[CLASS_CODE_COUNT];
        // When class codes are not specified, the mask comes from the 3D point, 3D line and 3D
        // surface counts.
        if (!dmTo3DInfo.getOption(2048)) {
            // 分類コードで指定しない場合は、要素のある分類コードを対象とする
            for (int i = 0; i < CLASS_CODE_COUNT; i++) {
                // A code becomes a target when any of the three counts is positive; for example,
                // zero points, two lines and zero surfaces still marks it true.
                if (classCodeCounts[i] > 0 || classCodeCounts3dL[i] > 0 || classCodeCounts3dP[i] > 0) {
                    targetCode[i] = true; // 何らかの要素があればOK
                }
            }
        } else {
            // 分類コードで指定する場合
            if (this.to2DBatchDialog.getSelectedCode(targetCode) == 0) {
                // 選択数がゼロのときは、コードが選択されていない旨を伝える
                this.appMediator.showWarningDialog(this.menuName,
                        "[対象]-[要素]-[分類コードで指定]でひとつ以上の要素を選択してください");
                return; // 何も変更がなかったものとして、処理を終わる
            }
        }

        // ステータスバーのメッセージを消す
        this.appMediator.messageToStatusbar(null);
        // レポートパネルのポップアップ
        this.appMediator.popReportPanel();
        // 処理
        Runnable runnable = new Runnable() {
            // The runnable captures the final mask and options, so the worker thread sees exactly
            // the values built here.
            @Override
            public void run() {
                // 処理を行う
                processGo(dmTo3DInfo, targetCode);
            }
        };
        // スレッド処理
        Thread thread = new Thread(runnable);
        // The work runs on a separate thread, and actionPerformed returns as soon as it is
        // started.
        thread.start();
    }

    /**
     * 処理の骨格。
     * @param dmTo3DInfo 画面情報
     * @param targetCode 分類コードごとの対象フラグ
     */
    private void processGo(DMTo3DInfo dmTo3DInfo, boolean[] targetCode) {

        LandFrame parent = appMediator.getLandFrame();
        // マウスカーソルを砂時計にする
        Cursor cursorOld = parent.getCursor();
        // The previous cursor is kept so the finally block can restore it whether processing ends
        // normally or not.
        Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
        parent.setCursor(cursorWait);

        // 複数選択されたDMに対して同じ処理
        ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
        int size = dmMediatorList.size();
        // 再描画しないようにする
        for (int i = 0; i < size; i++) {
            DMMediator dmMediator = dmMediatorList.get(i);
            // Each scene is detached from redraw before processing; the finally block reattaches
            // the same scenes.
            dmMediator.getDmScene().attachMidGroup(false); // 処理中は再描画しない
        }
        try {
            // 処理を行う
            processMain(dmTo3DInfo, targetCode);
        } catch (OutOfMemoryError err) {
            // Only OutOfMemoryError is caught here, and it is turned into a report entry and a
            // warning dialog. Other throwables propagate, but the finally block still restores
            // redraw and the cursor.
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + this.menuName
                    + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // 再描画できるように戻す
            for (int i = 0; i < size; i++) {
                DMMediator dmMediator = dmMediatorList.get(i);
                dmMediator.getDmScene().attachMidGroup(true);
            }
            // 元に戻す
            parent.setCursor(cursorOld);
        }
    }

    /**
     * 処理の本体。
     * @param dmTo3DInfo 画面情報
     * @param targetCode 分類コードごとの対象フラグ
     */
    private void processMain(DMTo3DInfo dmTo3DInfo, boolean[] targetCode) {
        // Created before processing, so rec.report measures the whole batch; its memory
        // information goes into the closing separator line.
        Performance rec = new Performance();

        LandReport report = this.appMediator.getLandReport();
        report.report(Reportable.REPORT, this.menuName + "開始...");
        this.appMediator.messageToStatusbar(this.menuName + "開始...");
        processData(dmTo3DInfo, targetCode, report);
        rec.report(report);
        report.report(Reportable.REPORT, this.menuName + "終了");
        report.report(Reportable.SEPARATOR, rec.getMemoryInformation(true));
        this.appMediator.messageToStatusbar(this.menuName + "終了");
        // ///////////////////////////////////////////
        // レポートパネルの最終行表示
        this.appMediator.showReportLastRow();
    }

    /**
     * 座標処理のエントリ関数。
     * @param dmTo3DInfo 画面情報
     * @param targetCode 分類コードごとの対象フラグ
     * @param report レポート書き込み
     */
    private void processData(DMTo3DInfo dmTo3DInfo, boolean[] targetCode, LandReport report) {
        // 平行移動ベクトル
        final Vector3d trans = this.appMediator.getOffsetVector();
        // 一括処理の詳細表示用
        final CheckInfo checkInfo = new CheckInfo(100);
        // 一括Undo/Redo対応用
        final GeoStateInfo stateInfo = new GeoStateInfo(trans);
        // 一括処理開始
        final GeoStateEdit geoEdit = new GeoStateEdit(stateInfo, this.menuName);
        // Reset for each run, so checklist numbers start at 1. The counter runs on across all data
        // sets; for example, 3 changes in the first file and 2 in the second give 5.
        this.consecutiveNumber = 0; // 対象数

        // 複数選択されたDMに対して同じ処理
        ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
        int size = dmMediatorList.size();
        for (int i = 0; i < size; i++) {
            DMMediator dmMediator = dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            this.processOne(dmData, dmTo3DInfo, targetCode, checkInfo, geoEdit);
        }

        // 処理した数を表示(処理の名称によって表示を変える)
        if (this.consecutiveNumber == 0) {
            // Any menu name other than the to-2D constant gets the -999 wording.
            if (this.menuName.compareTo(MENU_NAME_TO_2D) == 0) {
                report.report(Reportable.GOODNEWS, "2次元に変更した要素はありません");
            }
            else {
                report.report(Reportable.GOODNEWS, "標高値が-999.0の３次元要素に変更した要素はありません");
            }
        }
        else {
            if (this.menuName.compareTo(MENU_NAME_TO_2D) == 0) {
                report.report(Reportable.GOODNEWS, "2次元に変更した要素は" + this.consecutiveNumber + "個です");
            }
            else {
                report.report(Reportable.GOODNEWS, "標高値が-999.0の３次元要素に変更した要素は" + this.consecutiveNumber + "個です");
            }
        }

        // 表示の更新
        this.appMediator.updateDraw();
        // 確認リストの設定
        this.appMediator.setCheckInfoConfirm(checkInfo);
        // The confirmation panel is popped only when entries exist, which requires detail listing
        // to be on and at least one change.
        if (checkInfo.size() > 0) {
            this.appMediator.popCoordListPanelConfirm();
        }
        // 一括処理終了
        if (!geoEdit.isEmpty()) {
            // The edit is ended and registered only when it is not empty, so a run that changes
            // nothing adds no undo step.
            geoEdit.end();
            this.appMediator.addUndoableEdit(geoEdit, false);
            this.appMediator.getSelectManager().updateInfo(); // 選択情報を更新
        }
    }

    /**
     * 座標処理の実体関数。
     * @param dmData エンティティ本体
     * @param dmTo3DInfo 画面情報
     * @param targetCode 分類コードごとの対象フラグ
     * @param checkInfo 詳細レポート用
     * @param geoEdit  Undo/Redo用
     */
    private void processOne(DMData dmData, DMTo3DInfo dmTo3DInfo,
            boolean[] targetCode, CheckInfo checkInfo, GeoStateEdit geoEdit) {
        // onlyPoint skips polylines entirely and limits tuples to DMPoint instances; detail
        // decides whether checklist entries are made.
        boolean onlyPoint = this.to2DBatchDialog.isOnlyPoint();
        boolean detail = this.to2DBatchDialog.isListConfirm();

        // When excludeDisp is false, elements of figure kind 99 are skipped. When excludeSpecial
        // is true, only kind 99 passes. With excludeDisp false and excludeSpecial true, no element
        // passes.
        boolean excludeDisp = dmTo3DInfo.getOption(32768);
        boolean excludeSpecial = dmTo3DInfo.getOption(65536);

        int fInt;
        if (this.menuName.compareTo(MENU_NAME_TO_2D) == 0) {
            fInt = TYPE_TO_2D; // ２次元化
        } else if (this.menuName.compareTo(MENU_NAME_TO_999) == 0) {
            fInt = TYPE_TO_999; // 標高値-999で３次元化
        } else {
            // Any unknown menu name is logged and leaves this data set unchanged.
            ErrorLog.println("To2DBatchAction::processOne menuName=["
                            + this.menuName + "]");
            return;
        }

        // DMPolyline対応。
        if (!onlyPoint) {
            Object[] pArray = dmData.getPolylineArray();
            int len = pArray.length;
            for (int i = 0; i < len; i++) {
                DMPolyline polyline = (DMPolyline) pArray[i];
                // 図形区分99の扱い
                if (excludeDisp || polyline.getFigureKind() != 99) {
                    if (!excludeSpecial || polyline.getFigureKind() == 99) {
                        // 指定された分類コードか
                        int code = polyline.getClassCode();
                        // The class code must lie between 0 and CLASS_CODE_COUNT - 1, because it
                        // indexes the mask directly.
                        if (targetCode[code]) { // 指定された要素
                            // 変更を行う
                            String message;
                            if (fInt == TYPE_TO_2D) {
                                // Elements that are already 2D are skipped and not counted.
                                if (!polyline.is3D()) {
                                    continue;
                                }
                                // The state is stored before it is changed, so undo restores the
                                // prior geometry; changing first would record the new state.
                                polyline.storeState(geoEdit.getPreState());
                                polyline.setTo2D(); // 2次元化
                                message = " 2次元要素に変更 ";
                            } else {
                                // 標高値-999で３次元化
                                if (polyline.is3D() && polyline.isUndefElevation()) {
                                    // A 3D element for which isUndefElevation is true is skipped
                                    // and not counted. A 2D element is first made 3D and then
                                    // given Z of -999.0.
                                    continue;
                                }
                                polyline.storeState(geoEdit.getPreState());
                                if (!polyline.is3D()) {
                                    polyline.setTo3D();
                                }
                                polyline.setZ(-999.0); // 標高値-999に変更
                                message = " 標高値が-999.0の３次元要素に変更 ";
                            }
                            // Counted only after a real change; the value doubles as the checklist
                            // entry number.
                            this.consecutiveNumber++;
                            if (detail) {
                                // Taken after the change, so the formatted coordinate follows the
                                // new dimension: 2D in to-2D mode, Z of -999.0 otherwise.
                                Point3d p3d = polyline.getReferPoint(true);
                                checkInfo.addInfo(this.consecutiveNumber,
                                    polyline.getFileName() + message
                                            + DMInfo.getMessage(polyline, false)
                                            + " " + Fmt.getCoord(p3d, polyline.is3D(), false),
                                            polyline, p3d);
                            }
                        }
                    }
                }
            }
        }
        

        // Tuples are processed in both cases: with onlyPoint set, only DMPoint instances pass,
        // otherwise every tuple is considered.
        Object[] tArray = dmData.getTupleArray();
        int len = tArray.length;
        for (int i = 0; i < len; i++) {
            DMTuple tuple = (DMTuple) tArray[i];
            if (!onlyPoint || tuple instanceof DMPoint) {
                if (excludeDisp || tuple.getFigureKind() != 99) {
                    if (!excludeSpecial || tuple.getFigureKind() == 99) {
                        // 指定された分類コードか
                        int code = tuple.getClassCode();
                        if (targetCode[code]) { // 指定された要素
                            // 変更を行う
                            String message;
                            if (fInt == TYPE_TO_2D) {
                                if (!tuple.is3D()) {
                                    continue;
                                }
                                tuple.storeState(geoEdit.getPreState());
                                tuple.setTo2D(); // 2次元化
                                message = " 2次元要素に変更 ";
                            }
                            else {
                                // 標高値-999で３次元化
                                if (tuple.is3D() && tuple.isUndefElevation()) {
                                    continue;
                                }
                                tuple.storeState(geoEdit.getPreState());
                                if (!tuple.is3D()) {
                                    tuple.setTo3D();
                                }
                                tuple.setZ(-999.0); // 標高値-999に変更
                                message = " 標高値が-999.0の３次元要素に変更 ";
                            }
                            this.consecutiveNumber ++;
                            if (detail) {
                                // Built from the coordinates after the change, so in -999 mode the
                                // listed Z is -999.0.
                                Point3d p3d = new Point3d(tuple.getCoordX(), tuple.getCoordY(), tuple.getCoordZ());
                                checkInfo.addInfo(this.consecutiveNumber,
                                    tuple.getFileName() + message
                                            + DMInfo.getMessage(tuple, false)
                                            + " " + Fmt.getCoord(p3d, tuple.is3D(), false),
                                    tuple, p3d);
                            }
                        }
                    }
                }
            }
        }
    }
}
