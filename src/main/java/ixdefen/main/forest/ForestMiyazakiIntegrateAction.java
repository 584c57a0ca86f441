/*
 * Merges small cadastral polygons into neighbouring ones, working group by group inside forest
 * compartment polygons. The action shows a dialog to pick the cadastral data, the compartment data
 * and the area threshold, then runs the work on a new thread. Compartment polygons become TINs,
 * and each cadastral polygon joins the first TIN that contains its interior point. Within each
 * group, polygons under the threshold are merged again and again into the neighbour that shares
 * the longest boundary, and every element state change goes into one undoable edit. Counters kept
 * in fields number the result list entries across all groups, and each run resets them.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

// 宮崎県仕様の森林地図と地籍データの確認のためのクラス
// 面積が基準値未満の地籍ポリゴンを隣接する地籍ポリゴンに統合する
public class ForestMiyazakiIntegrateAction extends MeasurableAction {

    private static final String MENU_NAME = "宮崎県地籍ポリゴン統合";

    /**
     * Passed as the third argument of every RectChecker that createRectChecker builds.
     */
    private static final int RECTANGLE_PER_TILE = 10;

    private AppMediator appMediator;
    /**
     * Created on first use and kept for later runs. Each run re-initializes it with the current
     * file names, and process3 reads the area threshold from it on the worker thread.
     */
    private ForestMiyazakiIntegrateDialog forestMiyazakiIntegrateDialog;
    /**
     * Running counters for one run, reset in process1 and shared by all compartment groups:
     * consecutiveYet numbers unmerged polygons, consecutiveCsv numbers polygons with no matching
     * polygon, and consecutiveConfirm numbers completed merges; the first and last also feed the
     * report totals.
     */
    private int consecutiveYet;
    private int consecutiveCsv;
    private int consecutiveConfirm;

    public ForestMiyazakiIntegrateAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        super.measureInitialize();

        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME,"シェープデータがありません");
            return;
        }
        // Two layers are needed because the cadastral and compartment data are chosen separately.
        // The dialog returns indices into this same array, so fileNames is built in array order.
        if (shpDataArray.length < 2) {
            appMediator.showWarningDialog(MENU_NAME,"複数のシェープデータ(地籍と林班)が必要です");
            return;
        }
        String[] fileNames = new String[shpDataArray.length];
        for (int ii = 0; ii < shpDataArray.length; ii++) {
            fileNames[ii] = shpDataArray[ii].getFileName();
        }

        LandFrame landFrame = appMediator.getLandFrame();
        if (forestMiyazakiIntegrateDialog == null) {
            forestMiyazakiIntegrateDialog =
                    new ForestMiyazakiIntegrateDialog(MENU_NAME, appMediator);
            forestMiyazakiIntegrateDialog.initialize(fileNames);
            forestMiyazakiIntegrateDialog.pack();
            forestMiyazakiIntegrateDialog.setLocationToCenter(landFrame);
        } else {
            forestMiyazakiIntegrateDialog.initialize(fileNames);
        }
        forestMiyazakiIntegrateDialog.show();
        // A cancelled dialog leaves all data untouched.
        if (!forestMiyazakiIntegrateDialog.isOK()) return;

        SHPData shpDataChiseki = shpDataArray[forestMiyazakiIntegrateDialog.getIndexChiseki()];
        SHPData shpDataRinpan = shpDataArray[forestMiyazakiIntegrateDialog.getIndexRinpan()];

        // These calls run on the calling thread before the worker starts.
        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();
        spawn(shpDataChiseki, shpDataRinpan);
    }

    // スレッドを作り、作ったスレッドから process を呼び出す
    private void spawn(SHPData shpDataChiseki, SHPData shpDataRinpan) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                process0(shpDataChiseki, shpDataRinpan);
            }
        };
        // The method returns at once; the end of the work is marked only by measureProcessDone in
        // process0.
        new Thread(runnable).start();
    }

    // スレッドから呼ばれる
    private void process0(SHPData shpDataChiseki, SHPData shpDataRinpan) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is kept so the finally block can restore it however process1 ends.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // The monitor receives this action, whose inherited progress fields the process
            // methods update as they go.
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());
            process1(shpDataChiseki, shpDataRinpan);
        } catch (OutOfMemoryError ee) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,"メモリ不足のため" + "宮崎県地籍ポリゴン統合が実行できませんでした");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
            measureProcessDone = true;
        }
    }

    // 実際の処理
    private void process1(SHPData shpDataChiseki, SHPData shpDataRinpan) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT,MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        CheckInfo checkInfo0 = new CheckInfo(1000); // 林班ポリゴンの外側の地籍ポリゴン
        CheckInfo checkInfo1 = new CheckInfo(1000); // 統合できなかった地籍ポリゴン
        CheckInfo checkInfo2 = new CheckInfo(1000); // 対応する小班ポリゴンが特定できない地籍ポリゴン
        CheckInfo checkInfoConfirm = new CheckInfo(1000); // すべての統合したポリゴン

        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo preState = new GeoStateInfo(offsetVector);
        GeoStateEdit undoableEdit = new GeoStateEdit(preState, MENU_NAME);

        // The counters are reset here because process2 and the methods below it only increment
        // them.
        consecutiveYet = 0;
        consecutiveCsv = 0;
        consecutiveConfirm = 0;

        // 実際の処理をここで実施
        process2(shpDataChiseki, shpDataRinpan,
                checkInfo0, checkInfo1, checkInfo2, checkInfoConfirm, undoableEdit);

        // After merging, checkInfo0 holds, in this order, the polygons outside every compartment,
        // the unmerged polygons and the polygons with no matching polygon.
        checkInfo0.merge(checkInfo1);
        checkInfo0.merge(checkInfo2);

        // A cancel only stops further compartment groups in process2; merges already made stay in
        // the data.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT,"処理を途中でキャンセルしました");
        }

        appMediator.updateEditStatus();
        appMediator.draw2D();
        appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT,MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));

        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // Lists and panels are replaced only after a full run. The confirm list is shown when any
        // merge happened; otherwise the problem list is shown if it has entries.
        if (!measureCanceled) {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfo0, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            } else if (checkInfo0.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
        }
        appMediator.showReportLastRow();
        // The edit is registered even after a cancel, so partial merges can still be undone; it is
        // skipped only when empty.
        if (!undoableEdit.isEmpty()) {
            undoableEdit.end();
            appMediator.addUndoableEdit(undoableEdit, false);
        }
    }

    /**
     * Sorts cadastral polygons into compartment groups, then merges within each group through
     * process3. Merging never crosses groups, so a small polygon can only be absorbed by a
     * neighbour whose interior point lies in the same compartment. It returns with no changes if
     * no TIN or no cadastral polygon exists.
     */
    private void process2(SHPData shpDataChiseki, SHPData shpDataRinpan,
                                    CheckInfo checkInfo0, CheckInfo checkInfo1, CheckInfo checkInfo2,
                                    CheckInfo checkInfoConfirm, GeoStateEdit undoableEdit) {
        LandReport landReport = appMediator.getLandReport();

        // 林班図の有効ポリゴンを含んでいるTINの配列
        TriPointTile[] triPointTiles = this.createTriPointTile(shpDataRinpan);
        // createTriPointTile has already shown a warning when it returns null.
        if (triPointTiles == null) return;

        SHPRecord[] shpRecordArray = shpDataChiseki.getRecordArrayAlive();
        if (shpRecordArray == null) {
            appMediator.showWarningDialog(MENU_NAME,"地籍図のポリゴンがありません");
            return;
        }

        shpDataChiseki.getDbfData();
        shpDataRinpan.getDbfData();

        // These lists run parallel to triPointTiles: list jj holds the records whose interior
        // point falls in TIN jj.
        ArrayList[] arrayLists = new ArrayList[triPointTiles.length];
        for (int ii = 0; ii < arrayLists.length; ii++) {
            arrayLists[ii] = new ArrayList(1000); // 内分け用
        }

        // 地籍図のポリゴンを林班ポリゴンでグループ分け
        int countAll2 = 0;
        measureString0 = "地籍ポリゴンを林班ポリゴンでグループ分け";
        measureCountAll = shpRecordArray.length;
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            measureString1 = (ii + 1) + "/" + shpRecordArray.length;
            measureCountCurrent = ii;

            // Only the largest outer ring sets the interior point. A record without one is logged
            // and left out of every group and list.
            SHPPolyline shpPolyline = shpRecordArray[ii].getOuterPolygonMax(false);
            if (shpPolyline == null) {
                ErrorLog.println("ForestMiyazakiIntegrateAction::process2 null shpPolyline");
                continue;
            }

            // An interior point, not the whole shape, decides the group, so a polygon that
            // straddles two compartments goes wholly to the one holding that point.
            Point3d point3d = TextPlacing.getInsidePoint(shpPolyline.getCount(),
                    shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());
            if (point3d != null) {
                boolean flag = false;
                // The first matching TIN wins; where compartments overlap, the earlier TIN in the
                // array takes the polygon.
                for (int jj = 0; jj < triPointTiles.length; jj++) {
                    if (triPointTiles[jj].isInTriangle(point3d.x, point3d.y)) {
                        flag = true;
                        arrayLists[jj].add(shpRecordArray[ii]);
                        break;
                    }
                }
                // Polygons that fall in no TIN are only listed and never merged.
                if (!flag) {
                    countAll2++;
                    checkInfo0.addInfo(countAll2,
                            "林班ポリゴンの外側の地籍ポリゴン " + Fmt.getCoord(point3d, false),
                            shpPolyline, point3d);
                }
            } else {
                ErrorLog.println("ForestMiyazakiIntegrateAction::process2 null point3d");
            }
        }

        landReport.report(Reportable.REPORT,"林班ポリゴンの外側の地籍ポリゴンの数=" + countAll2);

        PrintStream printStreamCSV = null;
        RectChecker rectChecker = null;
        ForestCode forestCode = null;

        measureString0 = "林班ポリゴン別の統合処理";
        measureCountAll = arrayLists.length;
        // Groups are handled one at a time. Cancel is checked only between groups, so a group that
        // has started runs all its passes.
        for (int ii = 0; ii < arrayLists.length; ii++) {
            if (measureCanceled) break;
            measureString1 = (ii + 1) + "/" + arrayLists.length;
            measureCountCurrent = ii;

            if (arrayLists[ii].isEmpty()) continue;
            // The untyped list is copied into a typed array so process3 and process4 can null out
            // merged records in place.
            Object[] array = arrayLists[ii].toArray();
            SHPRecord[] shpRecordAliveArray = new SHPRecord[array.length];
            System.arraycopy(array, 0, shpRecordAliveArray, 0, array.length);

            // TIN に対応する林班ポリゴンのレコード
            SHPRecord shpRecordRinpan = (SHPRecord) triPointTiles[ii].getTemporary();

            process3(shpRecordAliveArray, printStreamCSV, rectChecker, forestCode,
                    checkInfo1, checkInfo2, checkInfoConfirm, undoableEdit);
        }
        landReport.report(Reportable.REPORT,"統合した地籍ポリゴンの数=" + consecutiveConfirm);
        landReport.report(Reportable.REPORT,"統合できなかった地籍ポリゴンの数=" + consecutiveYet);

        // When a stream is open, an SLK end is written before it is closed.
        if (printStreamCSV != null) {
            SLKWriteUtil.writeEnd(printStreamCSV);
            printStreamCSV.close();
        }
    }

    // 地籍図の中のポリゴンを一定面積未満のものを対象として隣接ポリゴンと統合する
    private void process3(SHPRecord[] shpRecordArray, PrintStream printStreamCSV,
            RectChecker rectChecker, ForestCode forestCode,
            CheckInfo checkInfo1, CheckInfo checkInfo2, CheckInfo checkInfoConfirm,
            GeoStateEdit undoableEdit) {
        // The threshold is read from the dialog for each group. Records whose area is below it are
        // merge targets.
        double areaJudge = forestMiyazakiIntegrateDialog.getArea();

        // Several passes are needed because deleted records block merges within a pass. Example: A
        // (4) touches only B (6), B also touches C (50), threshold 10. If B merges into C first, A
        // finds B deleted and stays; in the next pass A touches C's new ring and merges into it.
        // The loop stops on a pass with no merge, or after at most 100 passes.
        for (int ii = 0; ii < 100; ii++) {
            int count0 = process4(shpRecordArray, areaJudge, printStreamCSV, rectChecker, forestCode,
                    checkInfo2, checkInfoConfirm, undoableEdit);
            if (count0 == 0) break;
            if (ii > 0) {
                // A debug note is written only from the second pass on.
                Chk.wrt("ForestMiyazakiIntegrateAction::process3 ii=" + ii + " count=" + count0);
            }
        }

        // 統合できずに残った一定面積未満の地籍ポリゴンを座標リストに加える
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            // Null slots are records merged away in the passes above.
            if (shpRecordArray[ii] == null) continue;
            double area = shpRecordArray[ii].getArea2D();

            if (area >= areaJudge) continue;
            // This filter matches process4, so zero-area polygons are neither merged nor listed.
            if (area == 0.0) continue; // 面積0のポリゴンは対象外

            SHPPolyline shpPolyline = shpRecordArray[ii].getOuterPolygonMax(false);
            if (shpPolyline == null) {
                ErrorLog.println("ForestMiyazakiIntegrateAction::process3 null point3d");
                continue;
            }

            Point3d point3d = TextPlacing.getInsidePoint(shpPolyline.getCount(),
                    shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());
            if (point3d == null) {
                ErrorLog.println("ForestMiyazakiIntegrateAction::process3 null point3d");
                continue;
            }

            // consecutiveYet carries on from earlier groups, so numbers are unique within one run.
            consecutiveYet++;
            checkInfo1.addInfo(consecutiveYet,
                    "統合できなかった地籍ポリゴン  面積" + Fmt.fmt(area,1) + " " + Fmt.getCoord(point3d, false),
                    shpPolyline, point3d);
        }
    }

    // 内部処理
    private int process4(SHPRecord[] shpRecordArray, double areaJudge,
            PrintStream printStreamCSV, RectChecker rectChecker, ForestCode forestCode,
            CheckInfo checkInfo2, CheckInfo checkInfoConfirm, GeoStateEdit undoableEdit) {
        // 矩形チェック用のオブジェクトを生成
        RectChecker rectCheckerArea = this.createRectChecker(shpRecordArray);
        // The index is rebuilt each pass from the records still present. Null means every record
        // in the group has been merged away.
        if (rectCheckerArea == null) return 0;

        int count0 = 0;
        // Records are visited in array order, so that order decides which of two small neighbours
        // is absorbed first.
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            if (shpRecordArray[ii] == null) continue;
            double area = shpRecordArray[ii].getArea2D();

            // Example: with a threshold of 10.0, a record of area 9.99 is a target and one of
            // exactly 10.0 is not.
            if (area >= areaJudge) continue;
            if (area == 0.0) continue; // 面積0のポリゴンは対象外

            boolean flag = process5(shpRecordArray[ii], rectCheckerArea,
                    printStreamCSV, rectChecker, forestCode,
                    checkInfo2, checkInfoConfirm, undoableEdit);
            // The merged record's elements are already marked deleted. Later records in the same
            // pass that still find it in the index skip it through hasAliveElem.
            if (flag) {
                shpRecordArray[ii] = null;
                count0++;
            }
        }
        return count0;
    }

    // 統合処理
    private boolean process5(SHPRecord shpRecordSelect, RectChecker rectCheckerArea,
            PrintStream printStreamCSV, RectChecker rectChecker, ForestCode forestCode,
            CheckInfo checkInfo2, CheckInfo checkInfoConfirm, GeoStateEdit undoableEdit) {
        // The index also returns the selected record itself, so a single hit means no other record
        // lies near.
        Rect2d rect2d = shpRecordSelect.getBoundingBox();
        ArrayList arrayList = new ArrayList(100);
        int size0 = rectCheckerArea.getRectByRectangle(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, arrayList);
        if (size0 == 0) {
            ErrorLog.println("ForestMiyazakiIntegrateAction::process5 zero size0");
            return false;
        }
        if (size0 == 1) {
            Chk.wrt("ForestMiyazakiIntegrateAction::process5 one size0");
            return false;
        }

        // Partners must be at least this large, so a polygon never merges into a smaller one;
        // equal areas are allowed.
        double areaSelect = shpRecordSelect.getArea2D();
        SHPPolyline shpPolylineSelect = shpRecordSelect.getOuterPolygonMax(false);
        if (shpPolylineSelect == null) {
            ErrorLog.println("ForestMiyazakiIntegrateAction::process5 null shpPolyline0");
            return false;
        }

        // 対象となるポリゴン（候補のポリゴン）のポリラインと隣接の長さを求める
        ArrayList arrayList1 = new ArrayList(size0);
        for (int ii = 0; ii < size0; ii++) {
            Rect2s rect2sTmp = (Rect2s) arrayList.get(ii);
            SHPRecord shpRecordTmp = (SHPRecord) rect2sTmp.getSource();

            // 自分自身および生存要素を有しないポリゴンを除外
            if (shpRecordTmp == shpRecordSelect || !shpRecordTmp.hasAliveElem()) continue;

            // 自己面積未満のポリゴンは除外
            if (shpRecordTmp.getArea2D() < areaSelect) continue;

            // 外周ポリラインを持たないポリゴンは除外
            SHPPolyline shpPolyline = shpRecordTmp.getOuterPolygonMax(false);
            if (shpPolyline == null) {
                ErrorLog.println("ForestMiyazakiIntegrateAction::process5 null shpPolyline1");
                continue;
            }

            // Sums the shared boundary against every live ring of the candidate, including rings
            // added by earlier merges.
            double length = getNeighborLength(shpPolylineSelect, shpRecordTmp);
            // 隣接長さが0のポリゴンは隣接していないので除外
            if (length == 0.0) {
                continue;
            }

            arrayList1.add(new DataSet(shpRecordTmp, length));
        }

        int size1 = arrayList1.size();
        // With no qualifying neighbour, the record waits for a later pass or ends up in the
        // unmerged list.
        if (size1 == 0) return false;

        Object[] dataSetsObj = arrayList1.toArray();
        DataSet[] dataSets = new DataSet[size1];
        System.arraycopy(dataSetsObj, 0, dataSets, 0, size1);
        // DataSet sorts by descending length, and Arrays.sort on objects is stable. Among equal
        // lengths, the candidate the index returned first is chosen. Example: 12.5, 40.0, 40.0
        // sort to 40.0, 40.0, 12.5, and the first 40.0 candidate wins.
        Arrays.sort(dataSets);

        SHPRecord shpRecordMax = null;
        // 隣接長さが最も長いポリゴンに統合する
        return process6(shpRecordSelect, dataSets[0].shpRecord, printStreamCSV, rectChecker, forestCode,
                checkInfo2, checkInfoConfirm, undoableEdit);
    }

    /**
     * 選択したポリゴンを相手ポリゴンに統合してポリライン全体を差し替える
     * @param  shpRecord0  選択したポリゴン
     * @param  shpRecord1  統合する相手ポリゴン
     * @param  printStreamCSV
     * @param  rectChecker
     * @param  forestCode
     * @return 統合できた場合 true
     */
    private boolean process6(SHPRecord shpRecord0, SHPRecord shpRecord1,
            PrintStream printStreamCSV, RectChecker rectChecker, ForestCode forestCode,
            CheckInfo checkInfo2, CheckInfo checkInfoConfirm, GeoStateEdit undoableEdit) {
        // The outlines of both records feed one PolygonArea, whose polylines form the combined
        // region. A null result stops the merge before any state changes.
        PolygonOutside[] polygonOutsideArray0 = shpRecord0.createPolygonOutside();
        PolygonOutside[] polygonOutsideArray1 = shpRecord1.createPolygonOutside();

        PolygonArea polygonArea = new PolygonArea();
        polygonArea.add(polygonOutsideArray0);
        polygonArea.add(polygonOutsideArray1);
        Polyline3d[] polyline3dArray = polygonArea.getPolyline3d();
        if (polyline3dArray == null) {
            ErrorLog.println("ForestMiyazakiIntegrateAction::process6 null polyline3d");
            return false;
        }

        // The absorbed record's outline and interior point are taken before its elements are
        // deleted, for the confirm list entry.
        SHPPolyline shpPolyline = shpRecord0.getOuterPolygonMax(false);
        if (shpPolyline == null) {
            ErrorLog.println("ForestMiyazakiIntegrateAction::process6 null shpPolyline0");
            return false;
        }
        Point3d point3d = TextPlacing.getInsidePoint(shpPolyline.getCount(),
                shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());

        // From here on the merge always completes and true is returned.
        consecutiveConfirm++;
        checkInfoConfirm.addInfo(consecutiveConfirm,
                "統合された地籍ポリゴン 面積=" + Fmt.fmt(shpRecord0.getArea2D(), 1),
                shpPolyline, point3d);

        // process7 runs before the deletions below, while the absorbed record's outline is still
        // live.
        if (printStreamCSV != null) {
            process7(shpRecord0, shpRecord1,
                    printStreamCSV, rectChecker, forestCode, checkInfo2);
        }

        // 現状を記録（最初の指定の地籍ポリゴン）
        SHPElem[] shpElemArray = shpRecord0.getShpElemsAlive();
        // storeState is called before setDeleted, so the undo pre-state records each element as
        // visible.
        for (int ii = 0; ii < shpElemArray.length; ii++) {
            shpElemArray[ii].storeState(undoableEdit.getPreState());
            shpElemArray[ii].setDeleted(true); // 最初の地籍ポリゴンの消去
        }
        // 現状を記録（統合対象の地籍ポリゴン）
        SHPElem[] shpEleme2 = shpRecord1.getShpElemsAlive();
        // After this loop the partner has no live ring until the combined rings are added below;
        // both original shapes remain as deleted elements.
        for (int ii = 0; ii < shpEleme2.length; ii++) {
            shpEleme2[ii].storeState(undoableEdit.getPreState());
            shpEleme2[ii].setDeleted(true); // 統合対象の地籍ポリゴンの消去
        }

        // polyline3dArray を reverse() してポリラインを地籍ポリゴンに加える(領域を生成する)
        for (int ii = 0; ii < polyline3dArray.length; ii++) {
            boolean flag = false;
            polyline3dArray[ii].reverse();
            // The new rings belong to the partner record, which becomes the only holder of the
            // merged shape.
            SHPPolyline shpPolyline2 = new SHPPolyline(polyline3dArray[ii], flag, true,
                    shpRecord1);
            shpRecord1.addElement(shpPolyline2);
            // The state is stored as deleted before the ring is undeleted, so an undo hides the
            // added ring while the loops above bring back the original rings.
            shpPolyline2.setDeleted(true); // 追加前の状態として消去状態を記録する
            shpPolyline2.storeState(undoableEdit.getPreState());
            shpPolyline2.setDeleted(false);
        }

        return true;
    }

    /**
     * 吸収される地籍ポリゴンに対応するポリゴンを探し、特定できない場合は確認情報に加える
     * @param  shpRecord0  吸収される地籍ポリゴン
     * @param  shpRecord1  統合する相手ポリゴン
     * @param  printStreamCSV
     * @param  rectChecker
     */
    private void process7(SHPRecord shpRecord0, SHPRecord shpRecord1,
            PrintStream printStreamCSV, RectChecker rectChecker, ForestCode forestCode,
            CheckInfo checkInfo2) {

        // Works from the absorbed record's interior point; without an outline or a point, nothing
        // is listed.
        SHPPolyline shpPolyline = shpRecord0.getOuterPolygonMax(false);
        if (shpPolyline == null) {
            ErrorLog.println("ForestMiyazakiIntegrateAction::process7 null shpPolyline");
            return;
        }
        Point3d point3d = TextPlacing.getInsidePoint(shpPolyline.getCount(),
                shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());
        if (point3d == null) {
            ErrorLog.println("ForestMiyazakiIntegrateAction::process7 null point3d");
            return;
        }

        // 吸収される地籍ポリゴンの内部点を含むポリゴンを探す
        ArrayList arrayList = new ArrayList(100);
        // The index returns candidates whose boxes contain the point. isInsideAngle then tests the
        // polygon itself, and the first hit ends the search.
        int size1 = rectChecker.getRectByPoint(point3d.x, point3d.y, arrayList);
        SHPRecord shpRecordFound = null;
        for (int ii = 0; ii < size1; ii++) {
            Rect2s rect2sTmp = (Rect2s) arrayList.get(ii);
            SHPRecord shpRecord = (SHPRecord) rect2sTmp.getSource();
            if (shpRecord.isInsideAngle(point3d.x, point3d.y, true)) {
                shpRecordFound = shpRecord;
                break;
            }
        }
        if (shpRecordFound == null) {
            // 吸収される地籍ポリゴンに対応するポリゴンが特定できない
            boolean flagHide = AppOpt.hide(consecutiveCsv++);
            String string0 = "吸収される地籍ポリゴンに対応する小班ポリゴンが特定できません";
            // 選択したポリゴン情報
            string0 += SHPApplicationUtil.getInfoString(shpRecord0, flagHide);
            // A clone is stored rather than the live polyline that process6 then marks deleted.
            Polyline3d polyline3dClone = (Polyline3d) shpPolyline.getPolyline3d().clone();
            // A hidden entry keeps its text but carries no geometry.
            checkInfo2.addInfo(consecutiveCsv, string0,
                    flagHide ? null : shpPolyline,
                    flagHide ? null : point3d,
                    flagHide ? null : polyline3dClone);
        }
    }

    /**
     * 指定の SHPData から TIN を作りその配列を返す
     * @param shpData シェープデータ
     * @return 作成された TIN の配列
     */
    private TriPointTile[] createTriPointTile(SHPData shpData) {
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null) {
            appMediator.showWarningDialog(MENU_NAME,"林班図のポリゴンがありません");
            return null;
        }

        ArrayList arrayList = new ArrayList(shpRecordArray.length);

        measureString0 = "林班のTIN作成";
        measureCountAll = shpRecordArray.length;
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            measureString1 = (ii + 1) + "/" + shpRecordArray.length;
            measureCountCurrent = ii;
            // Compartments whose TIN cannot be built are dropped, so TIN positions no longer match
            // record positions. setTemporary keeps each record with its TIN for process2.
            TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpRecordArray[ii], false);
            if (triPointTile != null) {
                triPointTile.setTemporary(shpRecordArray[ii]);
                arrayList.add(triPointTile);
            }
        }
        if (arrayList.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME,"林班図のポリゴンのTINが作成できませんでした");
            return null;
        }

        Object[] array = arrayList.toArray();
        TriPointTile[] triPointTiles = new TriPointTile[array.length];
        System.arraycopy(array, 0, triPointTiles, 0, array.length);

        return triPointTiles;
    }

    /**
     * ポリゴンの配列の外包矩形を合成してそれを元に矩形チェック用のオブジェクトを生成する
     * @param  shpRecordArray ポリゴンの配列
     * @return 生成したポリゴンの外包矩形チェックオブジェクト
     */
    private RectChecker createRectChecker(SHPRecord[] shpRecordArray) {
        if (shpRecordArray == null) return null;

        int count = 0;

        // The index extent is the union of the bounding boxes of all non-null records; null slots
        // from merged records are skipped.
        Rect2d rect2d = new Rect2d();
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            if (shpRecordArray[ii] == null) continue;
            rect2d.expand(shpRecordArray[ii].getBoundingBox());
            count++;
        }
        // Null here makes process4 return zero merges, which ends the pass loop in process3.
        if (count == 0) return null;

        RectChecker rectChecker = new RectChecker(rect2d, shpRecordArray.length, RECTANGLE_PER_TILE);

        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            if (shpRecordArray[ii] == null) continue;
            Rect2d rect2dRecord = shpRecordArray[ii].getBoundingBox();
            // Each rectangle carries its record as its source, which process5 and process7 read
            // back through getSource.
            rectChecker.addRect(rect2dRecord.minX, rect2dRecord.minY, rect2dRecord.maxX, rect2dRecord.maxY, shpRecordArray[ii]);
        }

        return rectChecker;
    }

    // 対象ポリゴンの隣接長さを求める
    private double getNeighborLength(SHPPolyline shpPolylineSub, SHPRecord shpRecord) {

        // A record with no live elements counts as not adjacent.
        SHPElem[] shpElems = shpRecord.getShpElemsAlive();
        if (shpElems == null) return 0.0;

        double length = 0.0;
        for (int ii = 0; ii < shpElems.length; ii++) {
            // Every live element is cast to SHPPolyline, so the record may hold only polylines.
            SHPPolyline shpPolyline = (SHPPolyline) shpElems[ii];

            // Lengths add up over all rings, so a candidate that touches the selected outline
            // along two rings gets both lengths.
            length += Geom2d.getNeighborLength(shpPolylineSub.getCount(),
                    shpPolylineSub.getX(), shpPolylineSub.getY(),
                    shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(),
                    true);
        }

        return length;
    }

    /**
     * Pairs a candidate record with its shared boundary length so process5 can sort candidates by
     * length alone, longest first.
     */
    private class DataSet implements Comparable {
        SHPRecord shpRecord;
        double length;

        DataSet(SHPRecord shpRecord, double length) {
            this.shpRecord = shpRecord;
            this.length = length;
        }

        @Override
        public int compareTo(Object o) {
            DataSet dataSet = (DataSet) o;
            // Longer lengths sort first: comparing 30.0 with 10.0 returns -1, which puts 30.0
            // ahead.
            if (length > dataSet.length) {
                return -1;
            } else if (length < dataSet.length) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
