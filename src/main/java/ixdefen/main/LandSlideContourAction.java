/*
 * Moves the meeting point of two contour lines that touch where they cross a terrain line. For
 * each end of a contour with a non-zero hidden kind that lies on a non-contour line, the code
 * looks for a contour with hidden kind zero that ends at the same point. It pulls that partner's
 * end back along its last segment by the dialog's length, or drops that end vertex when the
 * segment is no longer than the length. It then extends the first contour by one vertex at the new
 * position. actionPerformed shows the dialog and runs process0, which sets up the reports and the
 * undo edit around process1; process1 builds the spatial searchers and picks the pairs, process2
 * changes each pair, and getRoundPoint snaps the new point to the map grid away from 3D terrain
 * lines.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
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

// ============================================================================
//  等高線セットバックアクション
//
//  地形線上にある等高線の端点について、その端点に接する相手の等高線を
//  指定された長さだけセットバックし、その分だけ等高線を延長する
//  ・相手の等高線の端の線分が指定長さ以下なら端点を削除する
//    (2点ポリラインなら相手の等高線を削除する)
// ============================================================================
public class LandSlideContourAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    // メニュー名
    public static final String MENU_NAME = "等高線セットバック";
    private AppMediator        appMediator; // 業務部品間調停者
    /**
     * Built on first use and kept afterwards; it is re-initialized before each showing.
     */
    private LandSlideContourDialog 
                              landSlideContourDialog;
    /**
     * Running number of confirm entries. process2 increments it for each completed setback, so
     * entries are numbered from 1, while AppOpt.hide receives the value before the increment.
     */
    private int                numberConfirm;
    /**
     * Running number of checked entries, counted the same way as numberConfirm, for partner ends
     * whose last segment has zero length.
     */
    private int                numberChecked;

    // -----------------------------------------------------------------------
    //  コンストラクタ
    // -----------------------------------------------------------------------
    public LandSlideContourAction(AppMediator appMediator) {
        super("等高線セットバック...");
        this.appMediator = appMediator;
    }

    // -----------------------------------------------------------------------
    //  等高線セットバック実行
    // -----------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        // Without loaded DM data only the help dialog is shown; no report panel, dialog or cursor
        // change follows.
        if (dmMediatorList == null || dmMediatorList.size() <= 0) {
            OkHelpDialog.showDialog(
                "等高線セットバック", 
                "DMデータがありません", 
                "LandSlideContourDialog", 
                appMediator.getLandFrame());
            return;
        }
        
        dmMediatorList.size();
        appMediator.popReportPanel();

        LandFrame lf = appMediator.getLandFrame();

        // Only the first call packs the dialog and centres it on the frame; later calls just
        // re-initialize it and keep its position.
        if (landSlideContourDialog == null) {
            landSlideContourDialog = new LandSlideContourDialog(MENU_NAME); 
        	landSlideContourDialog.initialize();
           	landSlideContourDialog.pack();
            landSlideContourDialog.setLocationToCenter(lf);
        } else {
        	landSlideContourDialog.initialize();
        }
        landSlideContourDialog.show();

        // ダイアログでのキャンセルはなにもしない
        if (! landSlideContourDialog.isOK()) return;

       	appMediator.messageToStatusbar(null); 

        // The cursor is saved so the finally block can restore it whether process0 finishes, runs
        // out of memory or throws.
        Cursor cu = lf.getCursor();
        lf.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process0();
        } catch(OutOfMemoryError err) {
            // Out of memory is only reported and shown to the user, and the undo registration at
            // the end of process0 is not reached in this case.
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため等高線セットバックが実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
        	lf.setCursor(cu);
        }
    }

    // -----------------------------------------------------------------------
    //  本体
    // -----------------------------------------------------------------------
    private void process0() {
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
       	appMediator.messageToStatusbar(MENU_NAME + "開始..."); 
        
        // checked receives ends that cannot be moved because of a zero-length end segment; confirm
        // receives one entry per extended contour end.
        CheckInfo checked = new CheckInfo(100);
        CheckInfo confirm = new CheckInfo(100);

        // The pre-state carries the coordinate offset; process2 stores each polyline into it
        // before changing it, so the edit holds the geometry as it was before this run.
        Vector3d off = appMediator.getOffsetVector();
        GeoStateInfo preState = new GeoStateInfo(off);
        GeoStateEdit edit = new GeoStateEdit(preState, MENU_NAME);

        process1(checked, confirm, edit, report);
        
        // The confirm list goes into the report only when the dialog's report option is on; it is
        // handed to the mediator either way.
        boolean ischecklist = false;
        if (landSlideContourDialog.isReport()) ischecklist = true;
        
        if (checked != null && checked.size()>0) {
            appMediator.setCheckInfoChecked(checked, MENU_NAME);
        }
        if (confirm != null && confirm.size()>0) {
            appMediator.setCheckInfoConfirm(confirm);
        }
        if (ischecklist) confirm.report(report);
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, null);

        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // When both lists have entries, the coordinate list panel shows the checked entries rather
        // than the confirm entries.
        if (checked != null && checked.size() != 0) {
            appMediator.popCoordListPanelChecked();
        } else if (confirm != null && confirm.size() != 0) {
            appMediator.popCoordListPanelConfirm();
        }
        appMediator.updateDraw();
        
        // The edit is ended and added to the undo history only when it is not empty.
        if (edit != null && (! edit.isEmpty())) {
            edit.end();
            appMediator.addUndoableEdit(edit, false);
        }
        
        appMediator.showReportLastRow();
    }

    // -----------------------------------------------------------------------
    //  全等高線の線端から地形線分にあたった等高線を対応させる
    //  地形線と交わった両方の等高線に対してセットバック処理をする
    // -----------------------------------------------------------------------
    private void process1(
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit,
        LandReport report) {

        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int number = dmMediatorList.size();
        // The union of every file's bounding box and the total vertex count size the three
        // searchers, so one search covers all files and a contour can pair with a contour from
        // another file.
        Rect3d rect = new Rect3d();
        int numberVertex = 0;
        DMData dmData;
        for (int ii=0; ii<number; ++ii) {
            DMMediator mediator = (DMMediator)(dmMediatorList.get(ii));
            dmData = mediator.getDmData();
            rect.union(dmData.getBoundingBox());
            numberVertex += dmData.getVertexCount(false);
        }
        // 対象地図全体の範囲
        Rect2d bounds = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
        
        HoriChecker contourChecker = 
            new HoriChecker(bounds, numberVertex, true); // 等高線用
        HoriChecker line2dChecker = 
            new HoriChecker(bounds, numberVertex, true); // 地形線用2D
        HoriChecker line3dChecker = 
            new HoriChecker(bounds, numberVertex, true); // 地形3D線用3D
        
        // 地形線と等高線を検索器に設定する
        Object[] polyArray;
        for (int ii=0; ii<number; ++ii) {
            // These resets run once per file during registration, so both counters are zero when
            // the pairing loop starts and then count across all files.
            numberConfirm = 0;
            numberChecked = 0;
            DMMediator mediator = (DMMediator)(dmMediatorList.get(ii));
            dmData = mediator.getDmData();
            ArrayList polylineList = dmData.getPolylineList();
            int number2 = polylineList.size();
            polyArray = polylineList.toArray();
            DMPolyline poly;
            for (int jj=0; jj<number2; ++jj) {
                poly = (DMPolyline)(polyArray[jj]);
                // Only contours with hidden kind zero are registered, so only they can be returned
                // as partners.
                if (poly.isContour()) { // 等高線
                    if(poly.getHiddenKind() == 0) {
                        contourChecker.addPolyline(
                            poly.getCount(), 
                            poly.getX(), poly.getY(), poly.getZ(), 
                            poly);
                    }
                } else {
                    // Every non-contour line is put in the 2D searcher to test whether a contour
                    // end lies on it; 3D ones also go into the searcher that getRoundPoint uses to
                    // keep new points off them.
                    line2dChecker.addPolyline(
                        poly.getCount(), 
                        poly.getX(), poly.getY(), poly.getZ(), 
                        poly);
                    if (poly.is3D()) {
                        line3dChecker.addPolyline(
                            poly.getCount(), 
                            poly.getX(), poly.getY(), poly.getZ(), 
                            poly);
                    }
                }
            }
        }

        // The setback length is read once and applies to every pair.
        double spaceLength = landSlideContourDialog.getSpaceLength();
        
        for (int ii=0; ii<number; ++ii) {
            DMMediator mediator = (DMMediator)(dmMediatorList.get(ii));
            dmData = mediator.getDmData();
            String fileName = dmData.getFileName();
            ArrayList polylineList = dmData.getPolylineList();
            int number2 = polylineList.size();
            polyArray = polylineList.toArray();
            DMPolyline countour, partner;
            for (int jj=0; jj<number2; ++jj) {
                countour = (DMPolyline)(polyArray[jj]);
                if (countour.isContour()) { // 等高線
                    // Only contours with a non-zero hidden kind are extended; process1 accepts a
                    // partner only if its hidden kind is zero.
                    if(countour.getHiddenKind() != 0) { // 隠ぺいあり
                        // yy 0 handles the first vertex and yy 1 the last. The count is read again
                        // for each end because extending the first end adds a vertex, which moves
                        // the last index.
                        for (int yy=0; yy<2; ++yy) { // 始終点
                            int numberPoint = countour.getCount();
                            if (numberPoint < 2) continue;
                            int pointIndex;
                            if (yy == 0) {
                                pointIndex = 0;
                            } else {
                                pointIndex = numberPoint - 1;
                            }
                            double[] contourX = countour.getX();
                            double[] contourY = countour.getY();
                            // 地形点は二次元検索
                            if (line2dChecker.isPointOnSegment(
                                contourX[pointIndex], contourY[pointIndex])) {
                                // Returns the source of a registered contour that ends at this
                                // point, or null when none does.
                                Object partn = contourChecker.getTerminalPointSource(
                                    contourX[pointIndex], contourY[pointIndex]);
                                if (partn != null) {
                                    if (! (partn instanceof DMPolyline)) {
                                        ErrorLog.println("LandSlideContour::process1 not DMPolyline");
                                    } else {
                                        partner = (DMPolyline)partn;
                                        // A two-point partner marked deleted by an earlier pair is
                                        // skipped.
                                        if (partner.isDeleted()) {
                                            Chk.wrt("LandSlideContour::process1 partner deleted");
                                        } else {
                                            if (! partner.isContour()) {
                                                ErrorLog.println("LandSlideContour::process1 not contour");
                                            } else if(partner.getHiddenKind() != 0) {
                                                ErrorLog.println("LandSlideContour::process1 has kandan");
                                            } else {
                                                process2(countour, pointIndex, partner, 
                                                    spaceLength, fileName, line3dChecker, 
                                                    checked, confirm, edit);                                            
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // confirm holds one entry per extended end, so its size is the reported number of set-back
        // points.
        if (confirm.size() == 0) {
            report.report(Reportable.GOODNEWS, "セットバックした等高線はありません");
        } else {
            report.report(Reportable.REPORT, confirm.size() + "個の点をセットバックしました");
        }
    }


    // -----------------------------------------------------------------------
    //  地形線の端点で交わった２つのポリライン
    //  -----------------------------------------------------------------------
    private void process2(
        DMPolyline contour,
        int contourPointIndex,
        DMPolyline partner,
        double spaceLength,
        String fileName,
        HoriChecker line3dChecker,
        CheckInfo checked,
        CheckInfo confirm,
        GeoStateEdit edit
        ) {

        // With fewer than two points there is no end segment to measure.
        int numberPoint = contour.getCount();
        if (numberPoint < 2) return;
        double[] contourX = contour.getX();
        double[] contourY = contour.getY();
        double[] contourZ = contour.getZ();
        int numberPoint2 = partner.getCount();
        if (numberPoint2 < 2) return;
        double[] partnerX = partner.getX();
        double[] partnerY = partner.getY();
        double[] partnerZ = partner.getZ();

        // Finds which end of the partner touches the contour end. If neither end matches, nothing
        // is changed.
        int partnerPointIndex;
        if (Geom2d.isSame(
            contourX[contourPointIndex], 
            contourY[contourPointIndex], 
            partnerX[0], 
            partnerY[0])) {
            partnerPointIndex = 0;
        } else if (Geom2d.isSame(
            contourX[contourPointIndex], 
            contourY[contourPointIndex], 
            partnerX[numberPoint2-1], 
            partnerY[numberPoint2-1])) {
            partnerPointIndex = numberPoint2-1;
        } else {
            Chk.wrt("LandSlideContour::process2 not match terminal");
            return;
        }

        // dx and dy point outward along the partner's last segment, from its next-to-end vertex to
        // its end vertex.
        double dx;
        double dy;
        if (partnerPointIndex == 0) {
            dx = partnerX[0] - partnerX[1];
            dy = partnerY[0] - partnerY[1];
        } else {
            dx = partnerX[partnerPointIndex] - partnerX[partnerPointIndex-1];
            dy = partnerY[partnerPointIndex] - partnerY[partnerPointIndex-1];
        }
        double dd = Math.sqrt(dx*dx + dy*dy);
        // A zero-length end segment gives no direction to move along. The end is only listed in
        // checked, and neither polyline is stored or changed.
        if (dd == 0.0) {
            // When hide returns true, the coordinates are hidden in the message and no polyline or
            // point is attached to the entry.
            boolean hiddenCoord = AppOpt.hide(numberChecked++);
            contour.getClassCode();
            String ccName = DMInfo.getCodeName(contour);
            Point3d pp = new Point3d(
                partnerX[partnerPointIndex], 
                partnerY[partnerPointIndex], 
                partnerZ[partnerPointIndex]);
            String infoMess = 
                fileName + " : " +
                "端点が同一座標点が重なっている等高線　" +
                ccName + "　" +
                Fmt.getCoord(pp, hiddenCoord);
            checked.addInfo(
                numberChecked, 
                infoMess, 
                (hiddenCoord) ? null : partner, 
                (hiddenCoord) ? null : pp);
            return;
        }
        
        // Both states are stored before any change, and only for pairs that will really be
        // modified.
        partner.storeState(edit.getPreState());
        contour.storeState(edit.getPreState());

        boolean shortForecast = false;
        boolean deletePartner = false;
        Point3d rp;
        
        // When the last segment is no longer than the setback, the meeting point moves to the
        // partner's neighbour vertex. Example: a segment of 2.0 with a setback of 3.0 puts rp at
        // the rounded neighbour and removes the partner's end vertex.
        if (dd <= spaceLength) { // 予測が短い
            
            // 移動前の座標で予測を作成し、頂点の格子点座標へのセットバック
            shortForecast = true;
            
            double px, py;
            if (partnerPointIndex == 0) {
                px = partnerX[1];
                py = partnerY[1];
            } else {
                px = partnerX[partnerPointIndex-1];
                py = partnerY[partnerPointIndex-1];
            }
            rp = getRoundPoint(px, py, line3dChecker);
            
            // 2点ポリラインなら消去する
            if (numberPoint2 == 2) {
                partner.setDeleted(true);
                deletePartner = true;
            } else { // 一頂点削除
                partner.removePoint(partnerPointIndex);
            }

        } else { // 元のままの予測
            // scale puts the new end spaceLength back from the old end along the segment. Example:
            // neighbour (0,0), end (10,0) and setback 3 give dd 10 and scale 0.7, so the new end
            // is (7,0) before rounding.
            double scale = (dd - spaceLength)/dd;
            double px, py;
            if (partnerPointIndex == 0) {
                px = partnerX[1] + dx * scale;
                py = partnerY[1] + dy * scale;
            } else {
                px = partnerX[partnerPointIndex-1] +  dx * scale;
                py = partnerY[partnerPointIndex-1] +  dy * scale;
            }
            rp = getRoundPoint(px, py, line3dChecker);
            // The partner's end keeps its own height; only x and y take the rounded point.
            partner.setXYZ(partnerPointIndex, rp.x, rp.y, partnerZ[partnerPointIndex]);
        }
        
        // ポリライン延長
        if (contourPointIndex == 0) {
            contour.addPoint(0, rp.x, rp.y, contourZ[0]);
        } else {
            // numberPoint was read before the insertion, so this appends after the old last point.
            contour.addPoint(numberPoint, rp.x, rp.y, contourZ[contourPointIndex]);
        }
        
        boolean hiddenCoord = AppOpt.hide(numberConfirm++);
        contour.getClassCode();
        String ccName = DMInfo.getCodeName(contour);
        // contourZ[contourPointIndex] gives the old end's height either way, because the new point
        // copies that height at the start and is placed after the end otherwise.
        String infoMess = 
            contour.getFileName() + " : " +
            "等高線を延長　" +
            ccName +
            "　" +
            Fmt.getCoord(rp.x, rp.y, contourZ[contourPointIndex], hiddenCoord);

        // Short setbacks also note the length actually moved and whether the partner was deleted.
        if (shortForecast) {
            infoMess += " 指定された長さより短い延長(" +
                Fmt.fmtX(dd) + ")";
            if (deletePartner) infoMess += "　相手の等高線を削除";
        }

        confirm.addInfo(
            numberConfirm, 
            infoMess,
            (hiddenCoord) ? null : contour, 
            (hiddenCoord) ? null : new Point3d(rp.x, rp.y, contourZ[contourPointIndex]));
    }
    
    
    // -----------------------------------------------------------------------
    //  点を格子点に丸める
    //  丸めた点の近くに地形線があれば、その線から公差の2倍離れた格子点にずらす
    //  ずらした先にも近い地形線があれば丸めただけの格子点を返す
    //  -----------------------------------------------------------------------
    final Point3d getRoundPoint(double x, double y, HoriChecker line3dChecker) {
        // step is the half-width of each search square, and twice step is the clearance kept from
        // a terrain line; step2 widens the search around the unrounded point.
        double step = Geom2d.getMapTolerance099();
        double step2 = Geom2d.getMapTolerance049();
        double rx = Geom2d.roundMapPlace(x);
        double ry = Geom2d.roundMapPlace(y);
        Point3d rp = new Point3d(rx, ry, 0.0);
        // Searches 3D terrain segments in a square of half-width step around the rounded point.
        Segment3p seg = line3dChecker.pickSegment(
            rx-step, ry-step, rx+step, ry+step, false);
        if (seg == null) return rp; // 丸めた点の近くに地形線がない

        /*
         * 近い点に座標を移動する場合
         */
        Segment3p seg2 = line3dChecker.pickSegment(
            x-step-step2, y-step-step2, x+step+step2, y+step+step2, false);
        if (seg2 == null) {
            seg2 = seg; // 元の点の付近で見つからなければ最初の線分を使う
        }
        Point3d p1 = seg2.getInit();
        Point3d p2 = seg2.getTerm();
        // The nearest point on the segment to the unrounded point is read back from Geom2d's
        // static intersection fields right after this call.
        Geom2d.getNearestPoint(
            x, y, p1.x, p1.y, p2.x, p2.y);

        double xx = Geom2d.intersectionX;
        double yy = Geom2d.intersectionY;
        
        // 線分上の最寄り点から元の点までの距離
        double dx = x - xx;
        double dy = y - yy;
        double dd = Math.sqrt(dx*dx + dy*dy);
        // An original point lying exactly on the segment gives no direction to move away, so the
        // plain rounded point is used.
        if (dd == 0.0) {
            Chk.wrt("LandSlideContourAction::getRoundPoint zero dd");
            return rp;
        }
        
        double sc = step*2/dd; // 最寄り点から公差の2倍離すための倍率
        // The moved point lies on the ray from the nearest point through the original point, at
        // twice step from it. Example: nearest (0,0), original (0.3,0.4) and dd 0.5 give sc =
        // 4·step, so the moved point is (1.2·step, 1.6·step), 2·step away.
        double movedX = xx + dx * sc;
        double movedY = yy + dy * sc;
        // Rounding again keeps the moved point on the grid, which can shift it slightly off the
        // exact 2·step distance.
        movedX = Geom2d.roundMapPlace(movedX);
        movedY = Geom2d.roundMapPlace(movedY);

        // 移動した座標点に現に近い地形線がないか
        seg2 = line3dChecker.pickSegment(
            movedX-step, 
            movedY-step, 
            movedX+step, 
            movedY+step, 
            false);
        if (seg2 != null) {
            Chk.wrt("LandSlideContourAction::getRoundPoint near other");
            return rp;
        }
        
        Chk.wrt("LandSlideContourAction::getRoundPoint X " + rx + " -> " + movedX);
        Chk.wrt("LandSlideContourAction::getRoundPoint Y " + ry + " -> " + movedY);
        // z stays 0.0; the callers use only x and y of the result.
        rp.x = movedX;
        rp.y = movedY;

        return rp;
    }

    
}
