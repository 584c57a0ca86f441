/*
 * Runs a check, started from a Swing menu action, that finds target-code polylines with a segment
 * lying on a reference-code polyline. actionPerformed recounts class codes, creates or refreshes
 * the shared dialog and continues only when the dialog reports OK. process0 wraps process1 with a
 * wait cursor and out-of-memory handling. process1 turns the dialog choices into per-code flag
 * arrays and calls process2, which builds one or two HoriChecker grids from reference polylines
 * and tests each target segment against them. The first overlap on each target polyline is written
 * to a CheckInfo, which is then handed to the mediator.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 線の重複での陰線チェック
 */
public class DMOverlapHiddenAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    /** メニュー名 */
    public static final String MENU_NAME = "線の重複での陰線";

    /** ランドアプリケーションメディエータ */
    private AppMediator appMediator;
    /** 線の重複での陰線ダイアログ */
    private DMOverlapHiddenDialog dmOverlapHiddenDialog;

    /** 検出数 */
    private int consecutive;

    /**
     * コンストラクタ
     * @param mediator ランドアプリケーションメディエータ
     */
    public DMOverlapHiddenAction(AppMediator mediator) {
        // The action label carries a trailing "..." while getMenuName returns the bare name.
        super(MENU_NAME + "...");
        appMediator = mediator;
    }

    /**
     * メニュー名を取得する
     * @return メニュー名
     */
    String getMenuName() {
        return MENU_NAME;
    }

    /**
     * ダイアログの初期化
     * @param ini DMチェックの設定ファイル
     * @param iniToDialog 未使用
     */
    void initializeDialog(final File ini, final Reportable iniToDialog) {
        // With no DM list the dialog is neither built nor refreshed here; actionPerformed will
        // then build it on its first run, without an ini file.
        if (appMediator.getDmMediatorListForCheck() == null) {
            return;
        }
        //分類コードごとの基数
        int[] classCodeCount = new int[10000];
        // Both arrays span codes 0 to 9999 and are freshly zeroed, so countClassCode can add
        // counts into them.
        int[] classCodePolylineCount = new int[10000];
        countClassCode(classCodeCount, classCodePolylineCount);
        boolean extendDm = appMediator.isExtendDm();

        // The first call builds the dialog around the ini file; later calls only refresh the code
        // counts and reload the ini through updateIni.
        if (dmOverlapHiddenDialog == null) {
            LandFrame lf = appMediator.getLandFrame();
            dmOverlapHiddenDialog = new DMOverlapHiddenDialog(MENU_NAME, classCodeCount, classCodePolylineCount, extendDm, ini, lf, appMediator);
            dmOverlapHiddenDialog.initialize(classCodeCount, classCodePolylineCount, extendDm);
            dmOverlapHiddenDialog.pack();
            dmOverlapHiddenDialog.setLocationToCenter(lf);
        } else {
            dmOverlapHiddenDialog.initialize(classCodeCount, classCodePolylineCount, extendDm);
            dmOverlapHiddenDialog.updateIni(true, ini);
        }
    }

    /**
     * メニューが選択された
     * @param ev アクションイベント
     */
    @Override
    public void actionPerformed(final ActionEvent ev) {
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        // A null or empty list shows a message and returns before the report panel is raised or
        // the dialog is shown.
        if (dmMediatorList == null || dmMediatorList.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMOverlapHiddenDialog", appMediator.getLandFrame());
            return;
        }
        int dmCount = dmMediatorList.size();

        //レポートパネルを表示する
        appMediator.popReportPanel();
        //分類コードごとの基数
        int[] classCodeCount = new int[10000];
        int[] classCodePolylineCount = new int[10000];
        // Counts are rebuilt on every run so the dialog lists the codes present in the currently
        // loaded data.
        countClassCode(classCodeCount, classCodePolylineCount);
        boolean extendDm = appMediator.isExtendDm();

        LandFrame lf = appMediator.getLandFrame();
        if (dmOverlapHiddenDialog == null) {
            // Built here with a null ini file, unlike the dialog built in initializeDialog.
            dmOverlapHiddenDialog = new DMOverlapHiddenDialog(MENU_NAME, classCodeCount, classCodePolylineCount, extendDm, null, lf, appMediator);
            dmOverlapHiddenDialog.initialize(classCodeCount, classCodePolylineCount, extendDm);
            dmOverlapHiddenDialog.pack();
            dmOverlapHiddenDialog.setLocationToCenter(lf);
        } else {
            dmOverlapHiddenDialog.initialize(classCodeCount, classCodePolylineCount, extendDm);
        }

        dmOverlapHiddenDialog.setVisible(true);
        // isOK is read right after setVisible, and the check runs only when the dialog reports OK.
        if (!dmOverlapHiddenDialog.isOK()) {
            return;
        }

        appMediator.messageToStatusbar(null);
        process0();
    }

    /**
     * 線の重複での陰線処理0
     */
    void process0() {
        LandFrame lf = appMediator.getLandFrame();
        Cursor cursor = lf.getCursor();
        // The previous cursor is saved first, so the finally block restores it whether process1
        // returns or throws.
        lf.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1();
        } catch (OutOfMemoryError error) {
            System.gc();
            LandReport lr = appMediator.getLandReport();
            lr.report(Reportable.WARNING, "メモリ不足のため線の重複での陰線が実行できませんでした");
            lr.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            lf.setCursor(cursor);
        }
    }

    /**
     * 線の重複での陰線処理
     */
    private void process1() {
        LandReport lr = appMediator.getLandReport();
        lr.report(Reportable.REPORT, "線の重複での陰線開始...");
        appMediator.messageToStatusbar("線の重複での陰線開始...");

        final CheckInfo chInfoChecked1 = new CheckInfo(1000);
        //分類コードごとの基数
        int[] classCodeCount = new int[10000];
        int[] classCodePolylineCount = new int[10000];
        countClassCode(classCodeCount, classCodePolylineCount);

        //対象の分類コード
        boolean[] targetCodes = new boolean[10000];
        //対象のすべてか
        if (dmOverlapHiddenDialog.isTargetAll()) {
            // A code is selected when it has at least one element or at least one polyline
            // counted; for example, an element count of 0 with a polyline count of 3 still selects
            // that code.
            for (int i = 0; i < 10000; i++) {
                if (classCodeCount[i] <= 0 && classCodePolylineCount[i] <= 0) {
                    continue;
                }
                targetCodes[i] = true;
            }
        } else {
            // Otherwise the dialog sets the flags of the codes chosen by the user.
            dmOverlapHiddenDialog.getTargetCode(targetCodes);
        }

        //参照の分類コード
        boolean[] referCodes = new boolean[10000];
        //参照のすべてか
        if (dmOverlapHiddenDialog.isReferAll()) {
            for (int i = 0; i < 10000; i++) {
                if (classCodeCount[i] <= 0 && classCodePolylineCount[i] <= 0) {
                    continue;
                }
                referCodes[i] = true;
            }
        } else {
            dmOverlapHiddenDialog.getReferCode(referCodes);
        }

        // process2 must run first, because appendStatusOK reads the hits it writes into
        // chInfoChecked1.
        process2(targetCodes, referCodes, chInfoChecked1);

        //OKリストの整理
        CheckInfo chInfoChecked2 = new CheckInfo(1000);
        // The hits and the dialog's OK-list CSV are passed to appendStatusOK, which writes into
        // chInfoChecked2.
        CheckedReadAction.appendStatusOK(chInfoChecked1, dmOverlapHiddenDialog.getOkListCsv(), chInfoChecked2, appMediator);

        lr.report(Reportable.REPORT, "線の重複での陰線終了");
        lr.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("線の重複での陰線終了");
        //チェック結果2を設定
        appMediator.setCheckInfoChecked2(chInfoChecked2);
        //チェック結果を設定
        appMediator.setCheckInfoChecked1(chInfoChecked1, MENU_NAME);
        // The coordinate list panel is raised only when at least one overlap was recorded.
        if (chInfoChecked1.size() > 0) {
            //チェック結果リストパネルを表示する
            appMediator.popCoordListPanelChecked1();
        }
        // レポートの最終行が見えるようにする
        appMediator.showReportLastRow();
    }

    /**
     * 線の重複での陰線処理2
     * @param targetCodes 対象の分類コード
     * @param referCodes 参照の分類コード
     * @param chInfo チェック結果の書き込み先
     */
    private void process2(final boolean[] targetCodes, final boolean[] referCodes, final CheckInfo chInfo) {
        LandReport lr = appMediator.getLandReport();
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) {
            return;
        }
        int dmCount = dmMediatorList.size();
        boolean extendDm = appMediator.isExtendDm();

        lr.report(Reportable.REPORT, "対象の分類コード " + (dmOverlapHiddenDialog.isTargetAll() ? "(すべての分類コード)" : "(分類コードで指定)"));
        for (int i = 0; i < targetCodes.length; i++) {
            if (targetCodes[i] == false) {
                continue;
            }
            lr.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, extendDm));
        }

        lr.report(Reportable.REPORT, "参照の分類コード " + (dmOverlapHiddenDialog.isReferAll() ? "(すべての分類コード)" : "(分類コードで指定)"));
        for (int i = 0; i < referCodes.length; i++) {
            if (referCodes[i] == false) {
                continue;
            }
            lr.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, extendDm));
        }

        // When isHiddenRefer is true, reference lines with a nonzero hidden kind are left out, so
        // only the first checker is built.
        lr.report(Reportable.REPORT, " 陰線(間断する)は対象外=" + dmOverlapHiddenDialog.isHiddenRefer());
        //水平チェッカー間断しない。間断するの2つ
        HoriChecker hcChecked1 = createHoriChecker(referCodes, false);
        // A null checker means there is no DM list or no vertices; the warning was already
        // reported, so nothing is checked.
        if (hcChecked1 == null) {
            return;
        }
        // The second checker holds only reference lines with a nonzero hidden kind, the complement
        // of the first.
        HoriChecker hcChecked2 = (dmOverlapHiddenDialog.isHiddenRefer() ? null : createHoriChecker(referCodes, true));

        //重複部分の点、wに長さを設定して返す
        Point4d bp = new Point4d();
        // Sum of the per-file hit counts, reported once all files are scanned.
        int overlapHideCount = 0;
        for (int i = 0; i < dmCount; i++) {
            DMMediator dmm = (DMMediator) dmMediatorList.get(i);

            //対象ポリラインのチェック
            DMData dmData = dmm.getDmData();
            Object[] elemArray = dmData.getElementArray();
            int length = elemArray.length;
            // Reset for each file, so hit numbers restart at 1 in every file, and the file's total
            // is added to overlapHideCount after its loop.
            consecutive = 0;

            for (int j = 0; j < length; j++) {
                DMElem elem = (DMElem) elemArray[j];
                if (elem.isDeleted()) {
                    continue;
                }
                // getClassCode indexes a 10000-slot array, so a code outside 0 to 9999 would throw
                // ArrayIndexOutOfBoundsException.
                if (!(targetCodes[elem.getClassCode()])) {
                    continue;
                }
                // Only target lines whose hidden kind is 0 are checked.
                if (elem.getHiddenKind() != 0) {
                    continue;
                }

                if (!(elem instanceof DMPolyline)) {
                    continue;
                }
                DMPolyline dmpl = (DMPolyline) elem;

                int count = dmpl.getCount();
                // At least two vertices are needed to form one segment.
                if (count < 2) {
                    continue;
                }
                double[] x = dmpl.getX();
                double[] y = dmpl.getY();
                double[] z = dmpl.getZ();

                // k and n walk adjacent vertex pairs; a 4-point polyline gives segments 0-1, 1-2
                // and 2-3.
                for (int k = 0, n = 1; n < count; k++, n++) {
                    //間断しない線との重複
                    Segment3p parts = hcChecked1.isSegmentOnSegmentPart(
                            x[k], y[k], z[k],
                            x[n], y[n], z[n],
                            false, dmpl, bp);
                    // The hidden-line checker is consulted only when the first finds nothing, so
                    // overlaps with hidden-kind-0 reference lines take priority.
                    if (parts == null && hcChecked2 != null) {
                        //間断する線との重複
                        parts = hcChecked2.isSegmentOnSegmentPart(
                                x[k], y[k], z[k],
                                x[n], y[n], z[n],
                                false, dmpl, bp);
                    }
                    if (parts != null) {
                        // The source is the reference DMPolyline that createHoriChecker registered
                        // with the checker.
                        DMPolyline hiddenPL = (DMPolyline) parts.getSource();
                        int line = hiddenPL.getFigureKind(); //not use
                        // xi takes the value before the increment and consecutive the value after,
                        // so the first hit in a file uses xi 0 and number 1.
                        int xi = consecutive++;
                        // When AppOpt.hide returns true, the hit is added with null element and
                        // point, while the text still carries the coordinate formatted by
                        // Fmt.getCoord with that flag.
                        boolean panned = AppOpt.hide(xi);
                        Point3d p3 = new Point3d(bp.x, bp.y, bp.z);

                        // The text gives the file name, the overlap length from bp.w to three
                        // decimals, and each line's code name with its hidden kind.
                        chInfo.addInfo(consecutive,
                                dmpl.getFileName() + " 線の重複での陰線" + " 長さ=" + Fmt.fmt(bp.w, 3) + " " + DMInfo.getCodeName(dmpl) + "(間断区分=" + dmpl.getHiddenKind() + ") : " + DMInfo.getCodeName(hiddenPL) + "(間断区分=" + hiddenPL.getHiddenKind() + ") " + Fmt.getCoord(p3, panned),
                                (panned ? null : dmpl), (panned ? null : p3));
                        //以降この線はチェックしない
                        break;
                    }
                }
            }
            // Because a polyline stops after its first hit, this adds the number of target
            // polylines with an overlap, not the number of overlapping segments.
            overlapHideCount += consecutive;
        }

        lr.report(Reportable.REPORT, "参照要素の間断区分=0の線と対象要素との重複の数=" + overlapHideCount);
    }

    /**
     * 水平チェッカーを生成する
     * @param referCodes 参照の分類コード
     * @param hidden trueなら陰線を使用する, falseなら陰線を使用しない
     * @return 水平チェッカー
     */
    private HoriChecker createHoriChecker(final boolean[] referCodes, final boolean hidden) {
        LandReport lr = appMediator.getLandReport();
        //チェック用DMMediatorのリスト
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        // Null tells process2 to stop without checking.
        if (dmMediatorList == null) {
            return null;
        }
        int dmCount = dmMediatorList.size();

        //DMデータの境界ボックス
        Rect3d bbox = new Rect3d();
        //DMデータの点数
        int refCount = 0;
        for (int i = 0; i < dmCount; i++) {
            DMMediator dmm = (DMMediator) dmMediatorList.get(i);
            DMData dmData = dmm.getDmData();
            // The bounding box and vertex total cover all elements of every file, not only the
            // reference codes, so the checker is sized for the whole data set.
            bbox.union(dmData.getBoundingBox());
            refCount += dmData.getVertexCount(false);
        }

        // A zero vertex total makes a checker impossible; the warning ends the run through the
        // null return.
        if (refCount < 1) {
            lr.report(Reportable.WARNING, "参照要素の点数が" + refCount + "なので、チェックすることができません");
            lr.report(Reportable.SEPARATOR, null);
            return null;
        }
        // Only the X and Y extent is passed, so the grid spans the horizontal plane.
        Rect2d bboxH = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
        HoriChecker hc = new HoriChecker(bboxH, refCount, true);

        //チェッカーへの登録
        for (int i = 0; i < dmCount; i++) {
            DMMediator dmm = (DMMediator) dmMediatorList.get(i);

            //参照ポリラインのセット
            DMData dmData = dmm.getDmData();
            Object[] elemArray = dmData.getElementArray();
            int length = elemArray.length;
            for (int j = 0; j < length; j++) {
                DMElem elem = (DMElem) elemArray[j];
                if (elem.isDeleted()) {
                    continue;
                }
                if (!(referCodes[elem.getClassCode()])) {
                    continue;
                }
                //陰線を使うとき、陰線でないものは対象外
                //陰線を使わないとき、陰線は対象外
                if (hidden) {
                    // With hidden true only nonzero hidden kinds are registered, with false only
                    // kind 0, so the two checkers split the reference lines by hidden kind.
                    if (elem.getHiddenKind() == 0) {
                        continue;
                    }
                } else {
                    if (elem.getHiddenKind() != 0) {
                        continue;
                    }
                }

                // Only polylines are registered, and target elements are filtered the same way in
                // process2.
                if (!(elem instanceof DMPolyline)) {
                    continue;
                }
                DMPolyline dmpl = (DMPolyline) elem;

                // The polyline itself is passed as the source so that getSource can return it for
                // the report.
                hc.addPolyline(
                        dmpl.getCount(),
                        dmpl.getX(), dmpl.getY(), dmpl.getZ(),
                        dmpl);
            }
        }

        return hc;
    }

    /**
     * 分類コードごとの基数を取得する
     * @param classCodeCount 分類コードごとの基数
     * @param classCodePolylineCount 分類コードごとのポリラインの基数
     */
    private void countClassCode(final int[] classCodeCount, final int[] classCodePolylineCount) {
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) {
            return;
        }
        int dmCount = dmMediatorList.size();
        // Every file adds into the same two arrays, so the counts accumulate across all loaded DM
        // files.
        for (int i = 0; i < dmCount; i++) {
            DMMediator dmm = (DMMediator) dmMediatorList.get(i);
            DMData dmData = dmm.getDmData();
            dmData.getClassCodeCountPolyline(classCodeCount, classCodePolylineCount, true, true);
        }
    }
}
