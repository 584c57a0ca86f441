/*
 * Runs a set of segment checks over the polylines of every DM dataset in the mediator's check
 * list, either listing the hits or editing the data. actionPerformed counts elements per class
 * code, shows a single reused dialog and, once it is confirmed, calls process0. process0 holds a
 * wait cursor around process1 and reports an OutOfMemoryError instead of letting it escape.
 * process1 builds a per-class-code target mask, then runs each enabled step in a fixed order,
 * collecting listed rows and modification rows in two CheckInfo tables and recording pre-edit
 * states in one GeoStateEdit that becomes a single undo step. The static counter consecutiveNumber
 * is shared by every step, is reset at the start of each dataset's pass, and supplies both the
 * AppOpt.hide argument and the row numbers.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RoundChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMLengthAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    /**
     * Used as the action label, as the prefix of report and status-bar messages, and as the undo
     * edit name.
     */
    public static final String MENU_NAME = "線分チェック";
    /**
     * Source of the datasets, report, frame, status bar and undo registration used by every method
     * here.
     */
    private AppMediator appMediator;
    // ダイアログは一度作成したら使い回す
    private DMLengthDialog dmLengthDialog;
    // 一覧に振る通し番号
    private static int consecutiveNumber;
    // 同一線分上の頂点数カウント用マス目1つ当たりの値
    private static final int SEGMENT_PER_TILE = 10;
    // 同一点有無カウント用マス目1つ当たりの値
    private static final int POINT_PER_TILE = 20;
    // 表示桁定義: 短い線分は十分な桁数が必要
    private static final int SHORT_LENGTH_DIGIT = 5;
    // 表示桁定義: 狭い面積は十分な桁数が必要
    private static final int SMALL_AREA_DIGIT = 4;

    /**
     * コンストラクタ
     *
     * @param appMediator メディエータ
     */
    public DMLengthAction(AppMediator appMediator) {
        // The label shown for the action is the menu name followed by "...".
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * @return メニュー名
     */
    String getMenuName() {
        return MENU_NAME;
    }

    /**
     * 初期化
     *
     * @param file      iniファイル
     * @param reportable Iniファイルをロードしたオブジェクト
     */
    void initializeDialog(File file, Reportable reportable) {
        // With no check list the dialog is neither created nor refreshed. An empty list still
        // passes, and the counts then stay all zero.
        if (appMediator.getDmMediatorListForCheck() == null) {
            return;
        }
    	// 属性別に数を数える
        int[] classCount = new int[10000];
        int[] classCountOther = new int[10000];
        // Both arrays are indexed directly by class code, so codes are expected to fall in
        // 0..9999. countClassCode only adds to the arrays, so it needs them freshly zeroed.
        countClassCode(classCount, classCountOther);
        // ダイアログがなければ作成
        if (dmLengthDialog == null) {
            LandFrame landFrame = appMediator.getLandFrame();
            // The ini file is handed to the constructor only on first creation. Later calls apply
            // it through updateIni instead.
            dmLengthDialog = new DMLengthDialog(MENU_NAME, classCount, classCountOther, file, landFrame, appMediator);
            // Called right after construction with the same counts, just as the reuse branch does.
            // This keeps the class-code content identical whichever branch runs.
            dmLengthDialog.initialize(classCount, classCountOther);
            dmLengthDialog.pack();// 最適サイズ
            dmLengthDialog.setLocationToCenter(landFrame);// 中央に表示
        }
        // すでにダイアログがあれば再設定
        else {
            dmLengthDialog.initialize(classCount, classCountOther);
            // The true argument marks the dialog as already initialised while the new ini file is
            // applied.
            dmLengthDialog.updateIni(true, file);// 初期化済として更新
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An empty or missing check list stops here with a help dialog, so process0 is never
        // reached without data.
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null || dmMediatorListForCheck.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
                    "DMLengthDialog", appMediator.getLandFrame());
            return;
        }
        // 属性別に数を数える
        int[] classCount = new int[10000];
        int[] classCountOther = new int[10000];
        // Counts are recomputed on every invocation, because the datasets may have changed since
        // the dialog was last shown.
        countClassCode(classCount, classCountOther);
        // レポートパネル表示
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログがなければ作成
        if (dmLengthDialog == null) {
            // Unlike initializeDialog, no ini file is passed here (null).
            dmLengthDialog = new DMLengthDialog(MENU_NAME, classCount, classCountOther, null, landFrame
                    , appMediator);
            dmLengthDialog.initialize(classCount, classCountOther);
            dmLengthDialog.pack();// 最適サイズ
            dmLengthDialog.setLocationToCenter(landFrame);// 中央に表示
        }
        // すでにダイアログがあれば再設定
        else {
            dmLengthDialog.initialize(classCount, classCountOther);
        }
        // ダイアログ表示
        dmLengthDialog.show();
        // isOK is read right after show returns. Cancelling leaves the data, reports and status
        // bar untouched.
        if (!dmLengthDialog.isOK()) {
            return;
        }
        // Clears any earlier status-bar message before the run starts writing its own.
        appMediator.messageToStatusbar(null);
        // 処理開始
        process0();
    }

    /** 線分チェック */
    void process0() {
        LandReport landReport = appMediator.getLandReport();
        LandFrame landFrame = appMediator.getLandFrame();
        // ウェイトカーソル
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved first so the finally block can restore it, whether process1
        // finishes, throws or runs out of memory.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1();
        } catch (OutOfMemoryError e) {
            // Requests a collection before the warning dialog is built, so the reporting code
            // below has a better chance of getting memory. Only OutOfMemoryError is handled here;
            // any other exception propagates after the cursor is restored.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足のため"
                    + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
        }
    }

    /** 線分チェック開始 */
    private void process1() {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        // 元に戻す準備
        Vector3d offset = appMediator.getOffsetVector();
        // GeoStateInfo takes the current offset vector. Every step that changes a polyline calls
        // storeState into geoStateEdit.getPreState() before changing it, so all edits of this run
        // undo together.
        GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        // リストアップの表示準備
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        // 点の挿入・削除などの修正情報
        CheckInfo checkInfoConfirm = new CheckInfo(1000);
        // 属性別に数を数える
        int[] classCount = new int[10000];
        int[] classCountOther = new int[10000];
        // Counted again here rather than taken from the dialog, so the "all targets" mask reflects
        // the datasets as they are now.
        countClassCode(classCount, classCountOther);
        // 処理対象の属性
        boolean[] enableTarget = new boolean[10000];
        // In "all" mode a code is enabled if either count array is non-zero for it; for example,
        // codes 1101 and 2101 with counts 5 and 0/3 both become true. Otherwise the dialog writes
        // its own selection into the mask.
        if (dmLengthDialog.isTargetAll()) {
            for (int code = 0; code < 10000; code++) {
                if (classCount[code] > 0 || classCountOther[code] > 0) {
                    enableTarget[code] = true;
                }
            }
        } else {
            dmLengthDialog.getPolylineCode(enableTarget);
        }
        // 長い線分リストアップ
        if (dmLengthDialog.isLongSegment()) {
            double lengthLong = dmLengthDialog.getLongSegmentLength();
            // 点挿入
            if (dmLengthDialog.isInsertPoint()) {
                // In insert mode minEnclosedCount is 0 and segmentTile is null, so the
                // intersection filter in processInsertPoint0 is skipped and every targeted
                // polyline is examined.
                checkInfoConfirm.merge(processInsertPoint0(lengthLong, enableTarget, 0, null, geoStateEdit, appMediator));
            }
            // リストアップ
            else {
                checkInfoChecked.merge(processListupLong(lengthLong, enableTarget, landReport));
            }
        }
        // 短い線分リストアップ
        if (dmLengthDialog.isShortSegment()) {
            double lengthShort = dmLengthDialog.getShortSegmentLength();
            // 面積の狭い線分は短縮対象とする
            if (dmLengthDialog.isDeletePoint()) {
                // Converts the dialog's square-centimetre value to square metres by two 0.01
                // factors; for example 25 cm² becomes 0.0025 m², the unit that processDeletePoint1
                // compares triangle areas against.
                double areaSmall = (dmLengthDialog.getSmallArea() * 0.01) * 0.01; // 平方cmから平方メートルへ
                // Every caller in this class passes true, so the hidden-kind filter in the step
                // methods never skips an element.
                boolean enableHidden = true;
                checkInfoConfirm.merge(processDeletePoint0(lengthShort, areaSmall, enableTarget, enableHidden, geoStateEdit));
            }
            // 短い要素削除
            if (dmLengthDialog.isDeleteElement()) {
                boolean enableHidden = true;
                checkInfoConfirm.merge(processDeleteElement(lengthShort, enableTarget, enableHidden, geoStateEdit));
            }
            // リストアップのみ
            boolean enableHidden = true;
            // Listing runs whenever the short-segment option is on, and after the point and
            // element deletions above. The listed segments therefore reflect data those steps have
            // already changed.
            processListupShort(lengthShort, enableTarget, enableHidden, checkInfoChecked);
        }
        // リストアップのみ
        if (dmLengthDialog.isListupIncline()) {
            // The dialog angle is in degrees, and processListupIncline compares radians from
            // Math.atan2; for example 30° becomes about 0.5236 rad.
            double inclineRad = dmLengthDialog.getInclineAngle() * Math.PI / 180.0;
            processListupIncline(inclineRad, enableTarget, checkInfoChecked);
        }
        // 線分頂点の近似
        if (dmLengthDialog.isApproximate()) {
            double approxDist = dmLengthDialog.getApproxDistance();
            boolean enableHidden = true;
            // Approximation runs last, so it sees the points inserted or deleted by the earlier
            // steps.
            checkInfoConfirm.merge(processApproximate(approxDist, enableTarget, enableHidden, geoStateEdit));
        }
        // チェック済にリストアップ
        CheckInfo checkInfoChecked2 = new CheckInfo(1000);
        // The checked rows and the dialog's OK-list CSV are combined into a second checked table,
        // which is stored on the mediator beside the first.
        CheckedReadAction.appendStatusOK(checkInfoChecked, dmLengthDialog.getOkListCsv(), checkInfoChecked2, appMediator);
        appMediator.setCheckInfoChecked2(checkInfoChecked2);
        // チェック結果リストアップ
        appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
        // 修正結果
        appMediator.setCheckInfoConfirm(checkInfoConfirm);
        // 結果
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // 点挿入か点削除か
        if (checkInfoConfirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        // リストアップ時
        else if (checkInfoChecked.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }
        // 表示更新
        appMediator.updateDraw();
        // UNDOバッファ処理
        if (!geoStateEdit.isEmpty()) {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
            // Selection info is refreshed only after an edit, because only then can the selected
            // elements have changed.
            appMediator.getSelectManager().updateInfo();
        }
        // 処理終了=レポートパネル表示
        appMediator.showReportLastRow();
    }

    /**
     * 長い線分を指定間隔で点挿入する (static)
     *
     * @param lengthLong
     * @param enableTarget
     * @param minEnclosedCount
     * @param segmentTile
     * @param geoStateEdit
     * @param appMediator
     * @return checkInfoConfirm
     */
    static CheckInfo processInsertPoint0(double lengthLong, boolean[] enableTarget, int minEnclosedCount
            , CheckSegmentTile segmentTile, GeoStateEdit geoStateEdit, AppMediator appMediator) {
        // Static so it can run without a dialog. The caller supplies the mediator, the threshold,
        // an optional intersection tile and the undo edit.
        LandReport landReport = appMediator.getLandReport();
        // 1mより短いのはありえない=修正の意味がない
        if (lengthLong < 1.0) {
            landReport.report(Reportable.GOODNEWS, "長さ" + Fmt.fmt(lengthLong, 2) + "は短かすぎます");
            return null;
        }
        // 処理対象データ
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return null;
        }
        // The grid covers the union of all dataset bounding boxes and is sized from the total
        // vertex count. Both are gathered over every dataset, regardless of the target mask.
        int num = dmMediatorListForCheck.size();
        // 重複チェック用のマス目の範囲と頂点数
        Rect3d bbox = new Rect3d();
        int vertexNum = 0;
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            bbox.union(dmData.getBoundingBox());
            // 頂点数
            int vn = dmData.getVertexCount(false);
            vertexNum += vn;
        }
        // 重複チェック用のマス目を作成
        Rect2d bbox2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
        // Builds the segment grid with SEGMENT_PER_TILE, which processInsertPoint1 searches for
        // other elements lying on an inserted point.
        CheckSegmentTile overlapTile = new CheckSegmentTile(bbox2d, vertexNum, SEGMENT_PER_TILE);
        // DMの線分をマス目に格納
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            ArrayList list = dmData.getPolylineList();
            int num1 = list.size();
            if (num1 > 0) {
                Object[] array = list.toArray();
                for (int n = 0; n < num1; n++) {
                    DMPolyline dmPolyline = (DMPolyline) array[n];
                    overlapTile.addPolyline(dmPolyline.getCount()
                            , dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
                }
            }
        }
        // Reused as the work list that segmentTile.getInSegment fills for each inserted point.
        ArrayList resultSegmentList = new ArrayList(100);
        // 点に対して検索するので長さは平方
        double lengthLong2 = lengthLong * lengthLong;
        // 挿入結果
        CheckInfo checkInfoConfirm = new CheckInfo(1000);
        // 点挿入
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            ArrayList list = dmData.getPolylineList();
            int polylineNum = list.size();
            if (polylineNum <= 0) {
                continue;
            }
            // Row numbering restarts for each dataset that has polylines.
            consecutiveNumber = 0;
            // 連続番号のリスト設定
            Object[] listParent = list.toArray();
            // DMの各線要素
            for (int k = 0; k < polylineNum; k++) {
                DMPolyline dmPolyline = (DMPolyline) listParent[k];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                int count = dmPolyline.getCount();
                // 線分データ
                double[] x = dmPolyline.getX();
                double[] y = dmPolyline.getY();
                double[] z = dmPolyline.getZ();
                // 交点数
                if (minEnclosedCount > 0 && segmentTile != null) {
                    int intersectionCount = segmentTile.countIntersection(count, x, y);
                    if (intersectionCount < minEnclosedCount) {
                        continue;
                    }
                }
                // n1 always trails n2 by one, so each pass measures the segment from vertex n1 to
                // vertex n2. It advances on both the skip path and the insert path.
                int n1 = 0;
                // 線分それぞれの長さ
                for (int n2 = 1; n2 < count; n2++) {
                    double dx = x[n2] - x[n1];
                    double dy = y[n2] - y[n1];
                    double dz = z[n2] - z[n1];
                    // 線分長2乗
                    double length2 = dx * dx + dy * dy + dz * dz;
                    // 指定長より短い線分は処理対象外
                    if (length2 < lengthLong2) {
                        n1++; // 次の頂点番号
                        continue;
                    }
                    // 線分長
                    double lengthSegment = Math.sqrt(length2);
                    // A segment is cut into dvn equal pieces, where dvn is the integer part of
                    // length/threshold plus one. For length 25 and threshold 10, dvn is 3 (pieces
                    // of about 8.33). For a length exactly equal to the threshold, dvn is 2, so a
                    // midpoint is inserted.
                    int dvn = (int) (lengthSegment / lengthLong) + 1;
                    // dvn等分する
                    double deltaLength = lengthSegment / (double) dvn;
                    // 始点側から元の頂点を飛ばして途中の点を挿入
                    for (int n3 = 1; n3 < dvn; n3++) {
                        // ratio works out to n3/dvn. For dvn 3 the points lie at 1/3 and 2/3 along
                        // the segment, measured from vertex n1 by linear interpolation in all
                        // three coordinates.
                        double ratio = (deltaLength * (double) n3) / lengthSegment;
                        double xx = x[n1] + dx * ratio;
                        double yy = y[n1] + dy * ratio;
                        double zz = z[n1] + dz * ratio;
                        // 自身と重複する要素に点挿入
                        processInsertPoint1(dmPolyline, xx, yy, zz, overlapTile, lengthSegment, checkInfoConfirm, geoStateEdit, resultSegmentList);
                    }
                    n1++; // 次の頂点番号
                }
            }
        }
        // The number reported is the number of rows in checkInfoConfirm, and that includes the
        // extra rows for overlapping elements.
        CheckInfo checkInfo = checkInfoConfirm;
        if (checkInfo.size() == 0) {
            landReport.report(Reportable.GOODNEWS, "長さ" + Fmt.fmt(lengthLong, 1)
                    + "より長い線分はありません");
        } else {
            landReport.report(Reportable.REPORT, checkInfo.size() + "個の点を長い線に挿入しました");
        }
        return checkInfo;
    }

    /**
     * 指定点に点挿入する (static)
     *
     * @param dmPolyline1 点挿入するDM対象
     * @param x1
     * @param y1
     * @param z1
     * @param lengthSegment DM対象の元々の線分長: リストアップ時の情報用
     * @param checkInfo
     * @param list 同一箇所チェック用リスト
     */
    static void processInsertPoint1(DMPolyline dmPolyline1, double x1, double y1, double z1
            , CheckSegmentTile segmentTile, double lengthSegment, CheckInfo checkInfo
            , GeoStateEdit geoStateEdit, ArrayList list) {
        // 桁落ち補正
        double xRound = Geom2d.roundMapPlace(x1);
        double yRound = Geom2d.roundMapPlace(y1);
        double zRound = Geom3d.roundMapPlace(z1);
        // 自身に点挿入
        dmPolyline1.storeState(geoStateEdit.getPreState());
        boolean isElevInfo = true;
        boolean isChangeNatureSegment2Line = true;
        // If the element refuses the insert, no row is added and overlapping elements are not
        // processed for this point.
        if (!dmPolyline1.insertOn3D(xRound, yRound, zRound
                , isElevInfo, isChangeNatureSegment2Line)) {
            Chk.wrt("DMLengthAction::processInsertPoint1 fail insert");
            return;
        }
        String fileName = dmPolyline1.getFileName();
        Point3d point3d1 = new Point3d(xRound, yRound, zRound);
        // hide receives the counter before the increment, while the row number uses the value
        // after it. The first row of a dataset is therefore numbered 1, and hide sees 0 for it.
        boolean hide = AppOpt.hide(consecutiveNumber++);
        // A hidden row still gets a message with the point (passed through Fmt.getCoord with the
        // hide flag), but carries no element or point reference.
        checkInfo.addInfo(consecutiveNumber
                , fileName + " : 点を挿入 " + Fmt.getCoord(point3d1, hide)
                + " " + DMInfo.getCodeName(dmPolyline1) + " 元の線分長="
                + Fmt.fmtX(lengthSegment)
                , hide ? null : dmPolyline1, hide ? null : point3d1);
        // 重複する要素があればそれも処理する
        int count = segmentTile.getInSegment(x1, y1, z1
                , Geom2d.getMapTolerance049() * Geom2d.getMapTolerance049(), Geom3d.getElevTolerance049()
                , list);
        for (int n = 0; n < count; n++) {
            Segment3p s = (Segment3p) list.get(n);
            Object object = s.getSource();
            if (object == null) {
                Chk.wrt("DMLengthAction::processInsertPoint1 null object");
                continue;
            } else if (object == dmPolyline1) {     // 元々の要素は先に処理済
                continue;
            }
            // 線要素だけ処理する
            else if (!(object instanceof DMPolyline)) {
                Chk.wrt("DMLengthAction::processInsertPoint1 not DMPolyline");
                continue;
            }
            DMPolyline dmPolyline2 = (DMPolyline) object;
            // Each overlapping polyline stores its own pre-state before being changed, so the same
            // undo edit covers it.
            dmPolyline2.storeState(geoStateEdit.getPreState());
            if (dmPolyline2.insertOn3D(xRound, yRound, zRound
                    , isElevInfo, isChangeNatureSegment2Line)) {
                String fileName2 = dmPolyline2.getFileName();
                // The overlap row reuses the triggering row's number and hide flag, and records
                // the unrounded point, while the inserted vertex itself uses the rounded
                // coordinates.
                Point3d point3d2 = new Point3d(x1, y1, z1);
                checkInfo.addInfo(consecutiveNumber
                        , fileName2 + " : 点を挿入 " + Fmt.getCoord(point3d2, hide)
                        + " " + DMInfo.getCodeName(dmPolyline2) + " (重複)"
                        , hide ? null : dmPolyline2, hide ? null : point3d2);
            } else {
                Chk.wrt("DMLengthAction::processInsertPoint1 fail overlap element");
            }
        }
    }

    /**
     * 長い線分をリストアップする
     *
     * @param lengthLong
     * @param enableTarget
     * @param landReport
     * @return checkInfoChecked
     */
    private CheckInfo processListupLong(double lengthLong, boolean[] enableTarget, LandReport landReport) {
        // 1mより短いのはありえない=修正の意味がない
        if (lengthLong < 1.0) {
            landReport.report(Reportable.GOODNEWS, "長さ" + Fmt.fmt(lengthLong, 2) + "は短かすぎます");
            return null;
        }
        // 表示用に
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        double lengthLong2 = lengthLong * lengthLong;
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        // The table is created before this check, so a missing list returns null rather than an
        // empty table.
        if (dmMediatorListForCheck == null) {
            return null;
        }
        int num = dmMediatorListForCheck.size();
        // DM線分を検索
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            String fileName = dmData.getFileName();
            ArrayList list = dmData.getPolylineList();
            int polylineNum = list.size();
            if (polylineNum <= 0) {
                continue;
            }
            // Row numbers restart for each dataset that has polylines.
            consecutiveNumber = 0;
            // 連続番号のリスト設定
            Object[] listParent = list.toArray();
            for (int k = 0; k < polylineNum; k++) {
                DMPolyline dmPolyline = (DMPolyline) listParent[k];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                int count = dmPolyline.getCount();
                // 線分データ
                double[] x = dmPolyline.getX();
                double[] y = dmPolyline.getY();
                double[] z = dmPolyline.getZ();
                int n1 = 0;
                // 線分それぞれの長さ
                for (int n2 = 1; n2 < count; n2++) {
                    double dx = x[n2] - x[n1];
                    double dy = y[n2] - y[n1];
                    double dz = z[n2] - z[n1];
                    // 線分長2乗
                    double length2 = dx * dx + dy * dy + dz * dz;
                    // 閾値長
                    if (!(length2 < lengthLong2)) {
                        double lengthSegment = Math.sqrt(length2);
                        boolean hide = AppOpt.hide(consecutiveNumber++);
                        // The row is anchored at the segment midpoint in plan, with the elevation
                        // from calcElevation at ratio 0.5 between the two end heights.
                        Point3d point3d = new Point3d((x[n1] + x[n2]) / 2.0
                                , (y[n1] + y[n2]) / 2.0
                                , Geom3d.calcElevation(z[n1], z[n2], 0.5)); // 中点のため比率は0.5
                        checkInfoChecked.addInfo(consecutiveNumber
                                , fileName + " : 長い線分=" + Fmt.fmtX(lengthSegment)
                                + " " + (hide ? "####" : DMInfo.getCodeName(dmPolyline)) + " "
                                + Fmt.getCoord(point3d, hide)
                                , hide ? null : dmPolyline, hide ? null : point3d);
                    }
                    n1++; // 次の頂点番号として
                }
            }
        }
        if (checkInfoChecked.size() == 0) {
            landReport.report(Reportable.GOODNEWS, "長さ" + Fmt.fmt(lengthLong, 1)
                    + "より長い線分はありません");
        } else {
            landReport.report(Reportable.REPORT, "長さ" + Fmt.fmt(lengthLong, 1)
                    + "より長い線分は" + checkInfoChecked.size() + "個あります");
        }
        return checkInfoChecked;
    }

    /**
     * 短い線分をリストアップする
     *
     * @param lengthShort
     * @param enableTarget
     * @param enableHidden
     * @param checkInfo
     */
    private void processListupShort(double lengthShort, boolean[] enableTarget, boolean enableHidden
            , CheckInfo checkInfo) {
        // テーブル用
        ArrayList listChecked = new ArrayList(1000);
        // Squared threshold; for example 0.05 gives 0.0025, so a segment of length 0.03 (squared
        // 0.0009) is listed.
        double lengthShort2 = lengthShort * lengthShort;
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return;
        }
        int num = dmMediatorListForCheck.size();
        // DM線分を検索
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            ArrayList list = dmData.getPolylineList();
            int num1 = list.size();
            Object[] array = list.toArray();
            // Reset for every dataset, including ones with no polylines. Note that the sorted rows
            // below are renumbered and do not use this counter.
            consecutiveNumber = 0;
            for (int n = 0; n < num1; n++) {
                DMPolyline dmPolyline = (DMPolyline) array[n];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                // enableHiddenでなければ非表示なものは飛ばす
                if (enableHidden || dmPolyline.getHiddenKind() == 0) {
                    int count = dmPolyline.getCount();
                    // Elements with fewer than two vertices have no segment to measure.
                    if (count < 2) {
                        continue;
                    }
                    // 線分データ
                    double[] x = dmPolyline.getX();
                    double[] y = dmPolyline.getY();
                    double[] z = dmPolyline.getZ();
                    int n1 = 0;
                    // 線分それぞれの長さ
                    for (int n2 = 1; n2 < count; n2++) {
                        double dx = x[n2] - x[n1];
                        double dy = y[n2] - y[n1];
                        double dz = z[n2] - z[n1];
                        // 線分長2乗
                        double length2 = dx * dx + dy * dy + dz * dz;
                        // 0長さや大きな長さは対象外
                        if (length2 != 0 && !(length2 >= lengthShort2)) {
                            boolean hide = AppOpt.hide(consecutiveNumber++);
                            Point3d point3d = new Point3d((x[n1] + x[n2]) / 2.0
                                    , (y[n1] + y[n2]) / 2.0
                                    , Geom3d.calcElevation(z[n1], z[n2], 0.5)); // 中点のため比率は0.5
                            // Rows are gathered first and added to the table only after sorting,
                            // so the table is ordered by length rather than by position in the
                            // data.
                            listChecked.add(new DataSetShort(Math.sqrt(length2), point3d
                                    , dmPolyline, hide));
                        }
                        n1++; // 次の頂点番号として
                    }
                }
            }
        }
        // 結果表示
        LandReport landReport = appMediator.getLandReport();
        int count = listChecked.size();
        if (count == 0) {
            landReport.report(Reportable.GOODNEWS, Fmt.fmt(lengthShort, SHORT_LENGTH_DIGIT)
                    + "より短い線分はありません");
            return;
        } else {
            landReport.report(Reportable.REPORT, Fmt.fmt(lengthShort, SHORT_LENGTH_DIGIT)
                    + "より短い線分は" + count + "個あります");
        }
        Object[] array = listChecked.toArray();
        // DataSetShort sorts shortest first. Arrays.sort on objects is stable, so equal lengths
        // keep their collection order.
        Arrays.sort(array);
        for (int i = 0; i < count; i++) {
            DataSetShort dataSet = (DataSetShort) array[i];
            boolean hide = dataSet.hideOne;
            // Numbered by sorted position, starting at 1. The hide flag was fixed at collection
            // time from the per-dataset counter.
            checkInfo.addInfo(i + 1, "短い線分=" + Fmt.fmt(dataSet.length3D, SHORT_LENGTH_DIGIT)
                    + " " + DMInfo.getCodeName(dataSet.dmPolyline) + " "
                    + Fmt.getCoord(dataSet.point3d, hide)
                    , hide ? null : dataSet.dmPolyline, hide ? null : dataSet.point3d);
        }
    }

    /**
     * 指定長さより短い線分または狭い面積の線分の始点または終点を削除する
     *
     * @param lengthShort 指定長さより短い始点または終点を削除
     * @param areaSmall 狭い面積の線分 平方メートル単位
     * @param enableTarget 処理対象
     * @param enableHidden
     * @param geoStateEdit
     * @return checkInfoConfirm
     */
    private CheckInfo processDeletePoint0(double lengthShort, double areaSmall, boolean[] enableTarget
            , boolean enableHidden, GeoStateEdit geoStateEdit) {
        // Threshold squared, as in the listing step.
        double lengthShort2 = lengthShort * lengthShort; // 点に対して検索するので長さは平方
        // The shared-point grid is built once, from the data as it stands before any point is
        // removed here.
        RoundChecker roundChecker = createRoundChecker(false);
        // 削除結果
        ArrayList checkedTable = new ArrayList(1000);
        // 対象DM配列
        ArrayList list0 = new ArrayList(10);
        ArrayList list1 = new ArrayList(10);
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return null;
        }
        int dmNum = dmMediatorListForCheck.size();
        for (int i = 0; i < dmNum; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            ArrayList list = dmData.getPolylineList();
            int polylineNum = list.size();
            Object[] array = list.toArray();
            // Numbering restarts per dataset; processDeletePoint1 advances it for each deleted
            // point.
            consecutiveNumber = 0;
            // 指定した長さより短い線分または狭い面積の線分の始点または終点を削除する
            for (int n = 0; n < polylineNum; n++) {
                DMPolyline dmPolyline = (DMPolyline) array[n];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                // enableHiddenでなければ非表示なものは飛ばす
                if (enableHidden || dmPolyline.getHiddenKind() == 0) {
                    int count = dmPolyline.getCount();
                    // 3点未満は処理対象外
                    if (count < 3) {
                        continue;
                    }
                    // 線分データ
                    double[] x = dmPolyline.getX();
                    double[] y = dmPolyline.getY();
                    double[] z = dmPolyline.getZ();
                    int n1 = 0;
                    // 線分それぞれの長さ
                    for (int n2 = 1; n2 < count; n2++) {
                        double dx = x[n2] - x[n1];
                        double dy = y[n2] - y[n1];
                        double dz = z[n2] - z[n1];
                        // 線分長2乗
                        double length2 = dx * dx + dy * dy + dz * dz;
                        // 0長さや大きな長さは対象外
                        if (length2 != 0 && !(length2 >= lengthShort2)) {
                            // 始点または終点を削除
                            boolean isDeleted = processDeletePoint1(dmPolyline, count, x, y, z
                                    , n1, areaSmall, roundChecker, checkedTable, geoStateEdit
                                    , list0, list1);
                            // 点を削除したので同じ要素を処理し直す
                            if (isDeleted) {
                                n--; // DMについて配列なのでnを進めない
                                break;
                            }
                        }
                        n1++; // 次の頂点番号として
                    }
                }
            }
        }
        // A run with no deletions returns null, not an empty table.
        LandReport landReport = appMediator.getLandReport();
        int count = checkedTable.size();
        if (count == 0) {
            landReport.report(Reportable.REPORT, "短い線分に対して削除した点はありません");
            return null;
        } else {
            landReport.report(Reportable.REPORT, "短い線分に対して" + count
                    + "個の点を削除しました");
        }
        Object[] array = checkedTable.toArray();
        // DataSetSmall sorts largest area first, so the deletions that changed the shape most come
        // first.
        Arrays.sort(array);
        CheckInfo checkInfo = new CheckInfo(count);
        for (int i = 0; i < count; i++) {
            DataSetSmall dataSet = (DataSetSmall) array[i];
            boolean hide = dataSet.hideOne;
            // 重複点分をまとめて表示
            for (int k = 0; k < dataSet.dmPolyline.length; k++) {
                checkInfo.addInfo(i + 1
                        , dataSet.dmPolyline[k].getFileName()
                        + " 点を削除 面積の変化=" + Fmt.fmt(dataSet.area3D * 100.0 * 100.0, SMALL_AREA_DIGIT) // m2→cm2単位へ
                        + "平方cm " + Fmt.getCoord(dataSet.point3d, hide)
                        + " " + DMInfo.getCodeName(dataSet.dmPolyline[k])
                        + (k == 0 ? "" : " 重複しているので削除") // 案内表示
                        , hide ? null : dataSet.dmPolyline[k], hide ? null : dataSet.point3d);
            }
        }
        return checkInfo;
    }

    /**
     * 線分の始点または終点を削除する 指定した長さより短い頂点または狭い面積の線分の始点または終点を削除する
     *
     * @param dmPolyline1 対象線の対象要素
     * @param count 頂点数
     * @param x 対象線のX座標配列
     * @param y 対象線のY座標配列
     * @param z 対象線のZ座標配列
     * @param n1 頂点番号
     * @param areaSmall 狭い面積の線分 平方メートル単位
     * @param roundChecker 要素ごとの同一点チェック用
     * @param list 削除結果の一覧
     * @param geoStateEdit
     * @param listTemp 作業配列
     * @param listTemp2 作業配列
     * @return 削除した場合true
     */
    private boolean processDeletePoint1(DMPolyline dmPolyline1, int count, double[] x, double[] y, double[] z
            , int n1, double areaSmall, RoundChecker roundChecker, ArrayList list
            , GeoStateEdit geoStateEdit, ArrayList listTemp, ArrayList listTemp2) {
        // 4点未満なら削除しない
        if (count < 4) {
            // Elements with fewer than four vertices keep every point.
            return false;
        }
        // The segment runs from n1 to n2. The front vertex n1 may go only if it has a predecessor,
        // and the back vertex n2 only if it has a successor, so the first and last vertices are
        // never removed.
        boolean isFront = true;
        boolean isLast = true;
        int n2 = n1 + 1;
        if (n1 == 0) {
            isFront = false;
        }
        if (n2 == count - 1) {
            isLast = false;
        }
        // Starts at infinity so that a side which is not evaluated can never win the smaller-area
        // comparison below.
        double area1 = Double.POSITIVE_INFINITY;
        double area2 = Double.POSITIVE_INFINITY;
        // 前側の三角形の面積
        if (isFront) {
            // The triangle from the predecessor through n1 to n2 measures the shape change caused
            // by dropping n1.
            area1 = Geom3d.getTriangleArea(x[n1 - 1], y[n1 - 1], z[n1 - 1]
                    , x[n1], y[n1], z[n1], x[n2], y[n2], z[n2]);
            // 広い場合は対象外
            if (area1 > areaSmall) {
                isFront = false;
            }
        }
        // 後側の三角形の面積
        if (isLast) {
            // The triangle from n1 through n2 to the successor measures the change caused by
            // dropping n2.
            area2 = Geom3d.getTriangleArea(x[n1], y[n1], z[n1]
                    , x[n2], y[n2], z[n2], x[n2 + 1], y[n2 + 1], z[n2 + 1]);
            // 広い場合は対象外
            if (area2 > areaSmall) {
                isLast = false;
            }
        }
        if (!isFront && !isLast) {
            return false;
        }
        // 前側の頂点を削除できるか
        if (isFront) {
            // Besides answering, checkCanDelete refills listTemp with every element that holds
            // vertex n1. These are the elements the point is later removed from.
            isFront = this.checkCanDelete(x[n1 - 1], y[n1 - 1], z[n1 - 1]
                    , x[n1], y[n1], z[n1], x[n2], y[n2], z[n2]
                    , dmPolyline1, roundChecker, listTemp);
        }
        // 後側の頂点を削除できるか
        if (isLast) {
            isLast = this.checkCanDelete(x[n1], y[n1], z[n1]
                    , x[n2], y[n2], z[n2], x[n2 + 1], y[n2 + 1], z[n2 + 1]
                    , dmPolyline1, roundChecker, listTemp2);
        }
        if (!isFront && !isLast) {
            return false;
        }
        // 両方削除可能なら面積の狭い方を削除する
        boolean isFront2 = isFront;
        boolean isLast2 = isLast;
        // When both sides qualify, the smaller triangle is removed, and a tie removes the front;
        // for example areas 0.001 and 0.002 remove vertex n1.
        if (isFront && isLast) {
            // 同じなら前側を
            if (area1 <= area2) {
                isLast2 = false;
            } else {
                isFront2 = false;
            }
        }
        // area, point3d and polylineList all come from the same chosen side, so the reported area
        // matches the vertex removed.
        double area;
        Point3d point3d;
        ArrayList polylineList;
        // 前側の頂点
        if (isFront2) {
            area = area1;
            point3d = new Point3d(x[n1], y[n1], z[n1]);
            polylineList = listTemp;
        } // 後側の頂点
        else {
            area = area2;
            point3d = new Point3d(x[n2], y[n2], z[n2]);
            polylineList = listTemp2;
        }
        // 重複する要素からも点を削除
        int num = polylineList.size();
        // 自身と自身以外の要素数を数える
        int dmLength = 1;
        for (int i = 0; i < num; i++) {
            DMPolyline dmPolyline2 = (DMPolyline) polylineList.get(i);
            // Each element records its pre-state before the vertex is removed by coordinates, so
            // undo restores every copy.
            dmPolyline2.storeState(geoStateEdit.getPreState());
            dmPolyline2.removePoint(point3d.x, point3d.y, point3d.z);
            // 自身を含めて配列
            if (dmPolyline2 != dmPolyline1) {
                dmLength++;
            }
        }
        // 重複する対象要素の個数が不定なので配列にする
        DMPolyline[] dmPolylines = new DMPolyline[dmLength];
        // 先頭に自身
        dmPolylines[0] = dmPolyline1;
        // 重複する要素の配列
        dmLength = 1; // 自身を含めている分進める
        for (int i = 0; i < num; i++) {
            DMPolyline dmPolyline2 = (DMPolyline) polylineList.get(i);
            if (dmPolyline2 != dmPolyline1) { // 自分自身以外
                dmPolylines[dmLength++] = dmPolyline2;
            }
        }
        // Hide flag and counter are advanced once per deleted point, not per affected element.
        boolean hide = AppOpt.hide(consecutiveNumber++);
        list.add(new DataSetSmall(area, point3d, dmPolylines, hide));
        return true;
    }

    /**
     * 同一座標の要素側で削除できるかどうか
     *
     * @param x0
     * @param y0
     * @param z0
     * @param x1 削除する座標
     * @param y1 削除する座標
     * @param z1 削除する座標
     * @param x2
     * @param y2
     * @param z2
     * @param dmPolyline 対象要素
     * @param roundChecker 要素ごとの同一点チェック用
     * @param list 作業配列 重複点の線分の配列: 要素=対象要素
     * @return 削除できる場合true
     */
    private boolean checkCanDelete(double x0, double y0, double z0
            , double x1, double y1, double z1, double x2, double y2, double z2
            , DMPolyline dmPolyline, RoundChecker roundChecker, ArrayList list) {
        // A vertex used by one element only can be deleted freely, and the work list is reset to
        // that element alone.
        if (roundChecker.isSinglePoint(x1, y1, z1)) {
            list.clear();
            list.add(dmPolyline);
            return true;
        }
        boolean isTrim = false;
        // 同一座標の要素を取得
        int count = roundChecker.getPointSource(x1, y1, z1, null, isTrim, list);
        // A point that is not single but yields fewer than two owners is inconsistent with the
        // grid, so deletion is refused.
        if (count < 2) {
            Chk.wrt("DMLengthAction::checkCanDelete error count=" + count);
            return false;
        }
        // 重複要素すべてが同じ線分を持つかどうか
        for (int i = 0; i < count; i++) {
            DMPolyline dmPolyline2 = (DMPolyline) list.get(i);
            boolean isEqual = dmPolyline2.hasSamePolyline(x0, y0, z0, x1, y1, z1, x2, y2, z2);
            // 異なる線分を持つ要素があれば削除不可
            if (!isEqual) {
                return false;
            }
        }
        Chk.wrt("DMLengthAction::checkCanDelete count=" + count);
        return true;
    }

    /**
     * マス目を構築 要素の同一点数を数えるために使う
     *
     * @param is3D 3次元の線要素を対象にする場合true
     * @return マス目、頂点がなければnull
     */
    private RoundChecker createRoundChecker(boolean is3D) {
        appMediator.getLandReport();
        // The grid spans the union of all dataset bounding boxes and is sized by the total vertex
        // count, which is always taken from getVertexCount(false), whatever is3D is.
        Rect3d bbox = new Rect3d();
        // 頂点数
        int num = 0;
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return null;
        }
        int num1 = dmMediatorListForCheck.size();
        for (int i = 0; i < num1; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            bbox.union(dmData.getBoundingBox());
            // 頂点数
            int vn = dmData.getVertexCount(false);
            num += vn;
        }
        // With no vertices at all, null is returned and no grid is built.
        if (num < 1) {
            return null;
        }
        // 重複チェック用のマス目を作成
        Rect2d bbox2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
        // POINT_PER_TILE sets the density of the shared-point grid.
        RoundChecker roundChecker = new RoundChecker(bbox2d, num, POINT_PER_TILE);
        // 要素の頂点を追加していく
        for (int i = 0; i < num1; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            // The is3D flag chooses between the 3D polyline list and the plain polyline list. Both
            // callers in this class pass false.
            ArrayList list = is3D ? dmData.getPolyline3dList() : dmData.getPolylineList();
            int nTotal = list.size();
            Object[] array = list.toArray();
            // DMの各線要素
            for (int n = 0; n < nTotal; n++) {
                DMPolyline dmPolyline = (DMPolyline) array[n];
                int count = dmPolyline.getCount();
                double[] x = dmPolyline.getX();
                double[] y = dmPolyline.getY();
                double[] z = dmPolyline.getZ();
                for (int k = 0; k < count; k++) {
                    // 頂点の重み
                    int weight = k == 0 || k == count - 1 ? 1 : 2;
                    roundChecker.addPoint(x[k], y[k], z[k], weight
                            , dmPolyline, false);
                }
            }
        }
        return roundChecker;
    }

    /**
     * 急な線分の一覧を表作成して表示する
     *
     * @param inclineAngle 急勾配とする角度
     * @param enableTarget
     * @param checkInfo
     */
    private void processListupIncline(double inclineAngle, boolean[] enableTarget, CheckInfo checkInfo) {
        // テーブル用
        ArrayList listChecked = new ArrayList(1000);
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return;
        }
        int num = dmMediatorListForCheck.size();
        // DM線分を検索
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            // 3次元の線分
            ArrayList list = dmData.getPolyline3dList();
            int num1 = list.size();
            Object[] array = list.toArray();
            consecutiveNumber = 0;
            for (int n = 0; n < num1; n++) {
                DMPolyline dmPolyline = (DMPolyline) array[n];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                // 標高値なしははじく
                if (dmPolyline.isUndefElevation()) {
                    continue;
                }
                int count = dmPolyline.getCount();
                if (count < 2) {
                    continue;
                }
                // 線分データ
                double[] x = dmPolyline.getX();
                double[] y = dmPolyline.getY();
                double[] z = dmPolyline.getZ();
                int n1 = 0;
                // 線分それぞれの傾斜
                for (int n2 = 1; n2 < count; n2++) {
                    double dx = x[n2] - x[n1];
                    double dy = y[n2] - y[n1];
                    double dz = z[n2] - z[n1];
                    // 勾配平面距離
                    double lengthFlat = Math.sqrt(dx * dx + dy * dy);
                    // 傾斜角度
                    double angle = Math.atan2(Math.abs(dz), lengthFlat);
                    // 指定角度以上を対象にする
                    if (!(angle < inclineAngle)) {
                        boolean hide = AppOpt.hide(consecutiveNumber++);
                        Point3d point3d = new Point3d((x[n1] + x[n2]) / 2.0
                                , (y[n1] + y[n2]) / 2.0
                                , Geom3d.calcElevation(z[n1], z[n2], 0.5)); // 中点のため比率は0.5
                        listChecked.add(new DataSetAngle(angle, point3d
                                , dmPolyline, hide));
                    }
                    n1++; // 次の頂点番号として
                }
            }
        }
        // 結果表示
        LandReport landReport = appMediator.getLandReport();
        int count = listChecked.size();
        if (count == 0) {
            // The threshold is converted back to degrees with one decimal for the message.
            landReport.report(Reportable.GOODNEWS, Fmt.fmt(inclineAngle * 180.0 / Math.PI, 1) + "°より急な線分はありません");
            return;
        } else {
            landReport.report(Reportable.REPORT, Fmt.fmt(inclineAngle * 180.0 / Math.PI, 1) + "°より急な線分は" + count + "個あります");
        }
        Object[] array = listChecked.toArray();
        // DataSetAngle sorts steepest first, and the table is numbered in that order.
        Arrays.sort(array);
        for (int i = 0; i < count; i++) {
            DataSetAngle dataSet = (DataSetAngle) array[i];
            boolean hide = dataSet.hideOne;
            checkInfo.addInfo(i + 1, "急な線分=" + Fmt.fmt(dataSet.angle * 180.0 / Math.PI, 1)
                    + " " + DMInfo.getCodeName(dataSet.dmPolyline) + " "
                    + Fmt.getCoord(dataSet.point3d, hide)
                    , hide ? null : dataSet.dmPolyline, hide ? null : dataSet.point3d);
        }
    }

    /**
     * 線分の頂点を近似する
     *
     * @param epsilon
     * @param enableTarget
     * @param enableHidden
     * @param geoStateEdit
     * @return checkInfoConfirm
     */
    private CheckInfo processApproximate(double epsilon, boolean[] enableTarget
            , boolean enableHidden, GeoStateEdit geoStateEdit) {
        // The grid reflects the data after the earlier steps of this run, but before any
        // approximation.
        RoundChecker roundChecker = createRoundChecker(false);
        // 近似結果
        CheckInfo checkInfoConfirm = new CheckInfo(1000);
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return null;
        }
        int dmNum = dmMediatorListForCheck.size();
        for (int i = 0; i < dmNum; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            ArrayList list = dmData.getPolylineList();
            int polylineNum = list.size();
            Object[] array = list.toArray();
            consecutiveNumber = 0;
            for (int n = 0; n < polylineNum; n++) {
                DMPolyline dmPolyline = (DMPolyline) array[n];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                // enableHiddenでなければ非表示なものは飛ばす
                if (enableHidden || dmPolyline.getHiddenKind() == 0) {
                    int count = dmPolyline.getCount();
                    // 3点未満は処理対象外
                    if (count < 3) {
                        continue;
                    }
                    // 線分データ
                    double[] x = dmPolyline.getX();
                    double[] y = dmPolyline.getY();
                    // 頂点ごとの近似の指定
                    boolean[] isNG = new boolean[count];
                    isNG[0] = false;
                    isNG[count - 1] = false;
                    for (int n1 = 1; n1 < count - 1; n1++) {
                        boolean isMulti = roundChecker.isSinglePoint(x[n1], y[n1]);
                        if (isMulti) {
                            isNG[n1] = true;
                        } else {
                            isNG[n1] = false;
                        }
                    }
                    // 近似可能な頂点数を検出
                    int deleteCount = dmPolyline.approximate2D(epsilon, isNG, false, null);
                    if (deleteCount == 0) {
                        continue;
                    }
                    // 線分の頂点を近似
                    dmPolyline.storeState(geoStateEdit.getPreState());
                    Point3d point3d = new Point3d();
                    // The second call passes true and a Point3d, which is then used as the row
                    // location. A zero result here is logged and the element gets no row.
                    deleteCount = dmPolyline.approximate2D(epsilon, isNG, true, point3d);
                    if (deleteCount == 0) {
                        ErrorLog.println("DMLengthAction::approximate fail");
                        continue;
                    }
                    // メッセージへ
                    boolean hide = AppOpt.hide(consecutiveNumber++);
                    // One row per approximated element, reporting the total number of points
                    // removed from it.
                    checkInfoConfirm.addInfo(consecutiveNumber
                            , dmPolyline.getFileName() + " 点列を近似 合計 " + deleteCount + " 点 "
                            + DMInfo.getCodeName(dmPolyline)
                            , hide ? null : dmPolyline, hide ? null : point3d);
                }
            }
        }
        // 結果表示
        LandReport landReport = appMediator.getLandReport();
        // This counts elements, not removed points.
        int count = checkInfoConfirm.size();
        if (count == 0) {
            landReport.report(Reportable.GOODNEWS, "近似した面・線要素はありません");
            return null;
        } else {
            landReport.report(Reportable.REPORT, "近似した面・線要素は" + count
                    + "個です");
        }
        return checkInfoConfirm;
    }

    /**
     * 要素を削除する
     *
     * @param lengthShort
     * @param enableTarget
     * @param enableHidden
     * @param geoStateEdit
     * @return checkInfoConfirm
     */
    private CheckInfo processDeleteElement(double lengthShort, boolean[] enableTarget
            , boolean enableHidden, GeoStateEdit geoStateEdit) {
        // テーブル用
        ArrayList listChecked = new ArrayList(1000);
        // 対象DM
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        if (dmMediatorListForCheck == null) {
            return null;
        }
        int num = dmMediatorListForCheck.size();
        // DM線分を検索
        for (int i = 0; i < num; i++) {
            DMMediator mediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = mediator.getDmData();
            ArrayList list = dmData.getPolylineList();
            int num1 = list.size();
            Object[] array = list.toArray();
            consecutiveNumber = 0;
            for (int n = 0; n < num1; n++) {
                DMPolyline dmPolyline = (DMPolyline) array[n];
                if (!enableTarget[dmPolyline.getClassCode()]) {
                    continue;
                }
                // enableHiddenでなければ非表示なものは飛ばす
                if (enableHidden || dmPolyline.getHiddenKind() == 0) {
                    // 長さ
                    double length = dmPolyline.getLength3D();
                    // 指定長より短い要素を削除対象にする
                    if (length > lengthShort) {
                        continue;
                    }
                    boolean hide = AppOpt.hide(consecutiveNumber++);
                    // The row is placed at the element's reference point rather than at a segment
                    // midpoint.
                    Point3d point3d = dmPolyline.getReferPoint(true);
                    listChecked.add(new DataSetShort(length, point3d
                            , dmPolyline, hide));
                }
            }
        }
        // 結果表示
        LandReport landReport = appMediator.getLandReport();
        int count = listChecked.size();
        if (count == 0) {
            landReport.report(Reportable.REPORT, "短い要素はありません");
            return null;
        } else {
            // The count is reported before any element is marked, and the marking happens in the
            // loop below.
            landReport.report(Reportable.REPORT, "短い要素を" + count + "個削除しました");
        }
        Object[] array = listChecked.toArray();
        // Rows are ordered shortest first, and elements are marked in that order.
        Arrays.sort(array);
        CheckInfo checkInfo = new CheckInfo(count);
        for (int i = 0; i < count; i++) {
            DataSetShort dataSet = (DataSetShort) array[i];
            boolean hide = dataSet.hideOne;
            checkInfo.addInfo(i + 1, dataSet.dmPolyline.getFileName() + " 短い要素を削除 "
                    + Fmt.fmt(dataSet.length3D, SHORT_LENGTH_DIGIT) + "m " + Fmt.getCoord(dataSet.point3d, hide)
                    + " " + DMInfo.getCodeName(dataSet.dmPolyline)
                    , hide ? null : dataSet.dmPolyline, hide ? null : dataSet.point3d);
            // ここで削除を実行する
            dataSet.dmPolyline.storeState(geoStateEdit.getPreState());
            dataSet.dmPolyline.setDeleted(true);
        }
        return checkInfo;
    }

    /**
     * 属性ごとに要素数を数える
     *
     * @param classCount
     * @param classCountOther
     */
    private void countClassCode(int[] classCount, int[] classCountOther) {
        // 属性別に数を数える
        ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
        // With no check list, the arrays are left as they were.
        if (dmMediatorListForCheck == null) {
            return;
        }
        int num = dmMediatorListForCheck.size();
        for (int i = 0; i < num; i++) {
            DMMediator dmMediator = (DMMediator) dmMediatorListForCheck.get(i);
            DMData dmData = dmMediator.getDmData();
            // Each dataset adds its per-code polyline counts into the same two arrays, so the
            // totals accumulate over all datasets.
            dmData.getClassCodeCountPolyline(classCount, classCountOther, true, true);
        }
    }

    /**
     * 短い線分など線分の情報を保持
     */
    private class DataSetShort implements Comparable {
        // 線分長
        double length3D;
        // チェック点座標
        Point3d point3d;
        // 対象要素
        DMPolyline dmPolyline;
        // 非表示区分
        boolean hideOne;

        /**
         * コンストラクタ
         *
         * @param length3D 線分長
         * @param point3d
         * @param dmPolyline
         * @param hideOne
         */
        DataSetShort(double length3D, Point3d point3d, DMPolyline dmPolyline, boolean hideOne) {
            // Holds one row of a short-segment listing or a short-element deletion, kept until the
            // rows are sorted.
            this.length3D = length3D;
            this.point3d = point3d;
            this.dmPolyline = dmPolyline;
            this.hideOne = hideOne;
        }

        /**
         * 比較 短い順
         *
         * @param obj
         * @return 比較結果
         */
        @Override
        public int compareTo(Object obj) {
            // Ascending by length. Equal lengths compare as 0, and the stable object sort keeps
            // their collection order.
            DataSetShort dataSet = (DataSetShort) obj;
            if (length3D < dataSet.length3D) {
                return -1;
            }
            if (length3D > dataSet.length3D) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 急な線分の情報を保持
     */
    private class DataSetAngle implements Comparable {
        // 傾斜角度
        double angle;
        // チェック点座標
        Point3d point3d;
        // 対象要素
        DMPolyline dmPolyline;
        // 非表示区分
        boolean hideOne;

        /**
         * コンストラクタ
         *
         * @param angle 線分傾斜角度
         * @param point3d 位置
         * @param dmPolyline
         * @param hideOne
         */
        DataSetAngle(double angle, Point3d point3d, DMPolyline dmPolyline, boolean hideOne) {
            // Holds one steep-segment row. The angle is in radians.
            this.angle = angle;
            this.point3d = point3d;
            this.dmPolyline = dmPolyline;
            this.hideOne = hideOne;
        }

        /**
         * 比較 急な順
         *
         * @param obj
         * @return 比較結果
         */
        @Override
        public int compareTo(Object obj) {
            // Descending by angle, so larger slopes sort first.
            DataSetAngle dataSet = (DataSetAngle) obj;
            if (angle > dataSet.angle) {
                return -1;
            }
            if (angle < dataSet.angle) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 削除した点の情報を保持
     */
    private class DataSetSmall implements Comparable {
        // 3次元面積 平方メートル単位
        double area3D;
        // チェック点座標
        Point3d point3d;
        // 対象要素
        DMPolyline[] dmPolyline;
        // 非表示区分
        boolean hideOne;

        /**
         * コンストラクタ
         *
         * @param area3D 3次元面積
         * @param point3d 位置
         * @param dmPolyline
         * @param hideOne
         */
        DataSetSmall(double area3D, Point3d point3d, DMPolyline[] dmPolyline, boolean hideOne) {
            // area3D is in square metres. dmPolyline holds the element that held the short segment
            // first, followed by every coincident element that lost the same point.
            this.area3D = area3D;
            this.point3d = point3d;
            this.dmPolyline = dmPolyline;
            this.hideOne = hideOne;
        }

        /**
         * 比較 広い順
         *
         * @param obj
         * @return 比較結果
         */
        @Override
        public int compareTo(Object obj) {
            // Descending by area, so the largest shape change sorts first.
            DataSetSmall dataSet = (DataSetSmall) obj;
            if (area3D > dataSet.area3D) {
                return -1;
            }
            if (area3D < dataSet.area3D) {
                return 1;
            }
            return 0;
        }
    }
}
