/*
 * Checks how well 3D slopes agree in highway lane shapefiles and adds a CheckInfo entry wherever
 * two slopes differ by more than an angle threshold set in the dialog. processDialog shows a
 * single dialog and reuses it on later runs. process00 then calls process01, which runs each check
 * the dialog enables, in turn: lane-link segments against the longitudinal slope attribute of lane
 * points (process10, 11, 12), lane links against related compartment links (process20, 21, 22),
 * and lane links against related border links (process30, 31, 32). Each check pairs loaded files
 * by route name plus a fixed file-name suffix. The two relation checks also read a relation CSV
 * from the lane-link file's folder. All steps share the dialog, the inherited report and measure
 * fields, and the inherited counters consecutiveChecked and consecutiveConfirm, which number the
 * entries added to checkInfoAll and confirmInfo.
 */
package jp.co.welratro.application.highway;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose state is the lazily created dialog plus the fields inherited from
 * WelraTroAction; the dialog supplies both the on/off flags and the degree thresholds for every
 * check.
 */
public class HWCheckShpLinkRattle0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "リンクの３次元がたつき検査";
    private static final String FIELD_NAME_OBJECTID = "OBJECTID";
    private static final String FIELD_NAME_LONGI_SLOP = "LONGI_SLOP";
    /**
     * Decimal places passed to Fmt.fmt: slopes in percent are printed with 3 decimals, angles in
     * degrees with 6.
     */
    private static final int DECIMAL_PLACE_PERCENT = 3;
    private static final int DECIMAL_PLACE_DEGREE = 6;
    /**
     * Created on the first processDialog call and then kept, so later runs reuse the same
     * instance; the process methods read their flags and thresholds from it and assume
     * processDialog has already run.
     */
    private HWCheckShpLinkRattle0Dialog hwCheckShpLinkRattle0Dialog;

    // コンストラクタ
    public HWCheckShpLinkRattle0Action(boolean enabled, AppMediator appMediator) {
        // MENU_NAME is used both as the menu label and as the title of the dialogs and confirm
        // prompts.
        super(MENU_NAME, enabled, appMediator);
        // Because the constructor sets the flag to true, processDialog skips the license
        // confirmation for this action unless the flag is changed afterwards.
        hasLicense = true;
    }

    // ダイアログ
    @Override
    public boolean processDialog() {
        // With no license, the user may still continue after confirming; declining cancels the run
        // by returning false.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません")) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログ
        if (hwCheckShpLinkRattle0Dialog == null) {
            hwCheckShpLinkRattle0Dialog = new HWCheckShpLinkRattle0Dialog(MENU_NAME, appMediator);
            // ダイアログを初期化
            hwCheckShpLinkRattle0Dialog.initialize();
            // ダイアログを画面の中央に
            hwCheckShpLinkRattle0Dialog.pack();
            hwCheckShpLinkRattle0Dialog.setLocationToCenter(landFrame);
        }
        else {
            // ダイアログを初期化
            hwCheckShpLinkRattle0Dialog.initialize();
        }
        // The run continues only when the dialog reports OK after it is shown; any other close
        // returns false and no check runs.
        hwCheckShpLinkRattle0Dialog.setVisible(true);
        if (!hwCheckShpLinkRattle0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * pointBox is ignored and true is returned in every case; all results go into the two
     * CheckInfo objects passed in.
     */
    @Override
    public boolean process00(CheckInfo checkInfoAll, CheckInfo confirmInfo, Rect3d pointBox) {
        process01(checkInfoAll, confirmInfo);
        return true;
    }

    // 解析
    private void process01(CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        // The three checks are independent and run in this fixed order; each runs only when its
        // dialog flag is set, so with all flags off nothing is checked.
        if (hwCheckShpLinkRattle0Dialog.isCheckLaneLinkNode()) {
            process10(checkInfoAll);
        }
        if (hwCheckShpLinkRattle0Dialog.isCheckRelLaneLinkCompartmentLink()) {
            process20(checkInfoAll, confirmInfo);
        }
        if (hwCheckShpLinkRattle0Dialog.isCheckRelBorderLink()) {
            process30(checkInfoAll, confirmInfo);
        }
    }

    // 車線リンクと車線ポイント
    private void process10(CheckInfo checkInfoAll) {
        // Returns with a warning dialog when no shapefiles are loaded; every top-level check
        // starts with this same guard.
        SHPData shpDataArray[] = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            appMediator.showWarningDialog("シェープファイルが開かれていません");
            return;
        }
        // The threshold is written to the report once per run, before any file pairs are
        // processed.
        double thresholdLaneLinkNode = hwCheckShpLinkRattle0Dialog.getThresholdLaneLinkNode();
        landReport.report(Reportable.REPORT, "角度閾値（度） = " + thresholdLaneLinkNode);
        // 車線リンク
        for (int ii = 0; ii < shpDataArray.length; ii++) {
            // 車線リンク
            if (HWDefine.getCsvDataTypeShp(shpDataArray[ii].getFileName()) != 0) {
                continue;
            }
            String routeName = HWDefine.getRouteName(shpDataArray[ii].getFileName());
            if (routeName == null) {
                continue;
            }
            // The partner point file must be named route name + "_lane_point.shp", compared
            // without regard to case. If several loaded files match, each one is paired; if none
            // matches, the line file is not checked at all.
            String laneNodeFileName = routeName + "_lane_point.shp";
            for (int jj = 0; jj < shpDataArray.length; jj++) {
                if (!shpDataArray[jj].getFileName().equalsIgnoreCase(laneNodeFileName)) {
                    continue;
                }
                process11(shpDataArray[ii], shpDataArray[jj], checkInfoAll);
            }
        }
    }

    /**
     * Runs the slope comparison for one line file and its point file. It stops early when the line
     * file has no polylines or when the point file lacks the LONGI_SLOP field; the field check
     * prevents reading a missing attribute for every node later on.
     */
    private void process11(SHPData shpDataLine, SHPData shpDataPoint, CheckInfo checkInfoAll) {
        Chk.wrt("HWCheckShpLinkRattle0Action::process10 called");
        SHPPolyline shpPolyline[] = shpDataLine.getPolylineArray();
        if (shpPolyline == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process10 shpPolyline is null");
            return;
        }
        // 縦断勾配フィールドあるか？
        if (!shpDataPoint.hasFieldName(FIELD_NAME_LONGI_SLOP)) {
            landReport.report(Reportable.WARNING, shpDataPoint.getFileName() + "には「縦断勾配」のフィールド「" + FIELD_NAME_LONGI_SLOP + "」がありません");
            return;
        }
        landReport.report(Reportable.REPORT, shpDataLine.getFileName() + " と " + shpDataPoint.getFileName() + " ...");
        // Sets the inherited measure fields to the file name and the polyline count, then advances
        // them once per polyline.
        measureString0 = shpDataLine.getFileName();
        measureCountAll = shpPolyline.length;
        for (int ii = 0; ii < shpPolyline.length; ii++) {
            measureCountCurrent = ii;
            // ポイント抽出
            SHPPoint shpPoint[] = HWEditShpUtil.getPointForPolyline(shpPolyline[ii], appMediator);
            if (shpPoint == null) {
                Chk.wrt("HWCheckShpLinkRattle0Action::process10 null shpPoint for ii=" + ii);
                landReport.report(Reportable.WARNING, shpPolyline[ii].getFileName() + "のレコード番号=" +shpPolyline[ii].getRecordNumber()
                        + "のポリライン" + "に対応するノードがありません");
                continue;
            }
            // Unlike process21 and process31, this path never resets consecutiveChecked, so
            // numbering continues from whatever value the counter already holds.
            process12(shpPolyline[ii], shpPoint, checkInfoAll);
        }
    }

    private void process12(SHPPolyline shpPolyline, SHPPoint shpPoint[], CheckInfo checkInfoAll) {
        // Vertices and nodes are matched by index, so the counts must be equal. A polyline with 5
        // vertices and 4 nodes is reported as a warning and not checked.
        int n = shpPolyline.getCount();
        if (n != shpPoint.length) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process12 coordN=" + n + " shpPoint.length=" + shpPoint.length);
            landReport.report(Reportable.WARNING, shpPolyline.getFileName() + "のレコード番号=" +shpPolyline.getRecordNumber()
                    + "のポリライン" + "の頂点数=" + n + "と対応するノードの数=" + shpPoint.length + "が異なります");
            return;
        }
        // The threshold is re-read from the dialog for each polyline. Its unit is degrees, and it
        // is compared with the absolute difference of two angles.
        double thresholdLaneLinkNode = hwCheckShpLinkRattle0Dialog.getThresholdLaneLinkNode();
        double x[] = shpPolyline.getX();
        double y[] = shpPolyline.getY();
        double z[] = shpPolyline.getZ();
        // kk is the start vertex of the current segment and jj its end vertex. The loop visits the
        // n-1 segments (0,1), (1,2) and so on, and kk advances to jj at the end of every pass.
        int kk = 0;
        for (int jj = 1; jj < n; jj++) {
            // 勾配（水平距離に対する高さの比）
            double degreeLink = Double.NEGATIVE_INFINITY;
            {
                // Despite its name, degreeLink holds the rise over horizontal run, dz divided by
                // the 2D distance. NEGATIVE_INFINITY is a sentinel for a segment whose two
                // vertices share x and y, so no slope is defined.
                double dx = x[jj] - x[kk];
                double dy = y[jj] - y[kk];
                double dz = z[jj] - z[kk];
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance > 0.0) {
                    double gradient = dz / distance;
                    degreeLink = gradient;
                }
            }
            // A vertical or zero-length segment is only logged. No comparison is made for it, and
            // the loop still moves on to the next segment.
            if (degreeLink == Double.NEGATIVE_INFINITY) {
                ErrorLog.println("HWCheckShpLinkRattle0Action::process12 undefined gradient");
            }
            else {
                // 縦断勾配
                double percentNode = shpPoint[kk].getAttributeDouble(FIELD_NAME_LONGI_SLOP);
                // The node slope is read from the segment's start node kk and is taken as a
                // percent value. The last node's slope is never compared, because no segment
                // starts there.
                double percentLink = degreeLink * 100.0;
                // radian
                double radianLink = Math.atan(degreeLink);
                // Both slopes are turned into angles with atan so they can be compared in degrees.
                // For example, a link slope of 0.02 (2%) gives about 1.14576 degrees, and a node
                // value of 3 (3%) gives about 1.71836 degrees.
                double radianNode = Math.atan(percentNode / 100.0);
                // degree
                double valueLink = Math.toDegrees(radianLink);
                double valueNode = Math.toDegrees(radianNode);
                // Continuing the example, the difference is about 0.5726 degrees, which is
                // reported only if the threshold is below that. A NaN difference fails the
                // greater-than test and is never reported.
                double absDegreeDiff = Math.abs(valueLink - valueNode);
                Chk.wrt("HWCheckShpLinkRattle0Action::process12 degreeLink = " + valueLink);
                Chk.wrt("HWCheckShpLinkRattle0Action::process12 degreeNode = " + valueNode + " degreeDiff = " + absDegreeDiff);
                if (absDegreeDiff > thresholdLaneLinkNode) {
                    // 解析点
                    Point3d point3d = new Point3d(x[kk], y[kk], z[kk]);
                    // The entry is located at the segment's start vertex and attached to the whole
                    // lane-link polyline; the message gives each slope both in degrees and in
                    // percent.
                    consecutiveChecked++;
                    checkInfoAll.addInfo(consecutiveChecked, "車線リンクと車線ポイントの勾配の差" + Fmt.fmt(absDegreeDiff, DECIMAL_PLACE_DEGREE) + "度"
                            + "　車線リンクの勾配=" + Fmt.fmt(valueLink, DECIMAL_PLACE_DEGREE) + "度(" + Fmt.fmt(percentLink, DECIMAL_PLACE_PERCENT) + "%)"
                            + "　車線ポイントの「縦断勾配」=" + Fmt.fmt(valueNode, DECIMAL_PLACE_DEGREE) + "度(" + Fmt.fmt(percentNode, DECIMAL_PLACE_PERCENT) + "%)",
                            shpPolyline, point3d);
                }
            }
            // Advancing kk on every pass, including passes with an undefined slope, keeps each
            // comparison on consecutive vertices.
            kk = jj;
        }
    }

    // 車線リンクと区画線リンク
    private void process20(CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        // シェープファイル
        SHPData shpDataArray[] = appMediator.getShpDataArray();
        // Same structure as process10, except that it pairs with the compartment link file and
        // also needs the relation CSV.
        if (shpDataArray == null) {
            appMediator.showWarningDialog("シェープファイルが開かれていません");
            return;
        }
        double thresholdRelLaneLinkCompartmentLink = hwCheckShpLinkRattle0Dialog.getThresholdRelLaneLinkCompartmentLink();
        landReport.report(Reportable.REPORT, "角度閾値（度） = " + thresholdRelLaneLinkCompartmentLink);
        // 車線リンク
        for (int ii = 0; ii < shpDataArray.length; ii++) {
            // 車線リンク
            if (HWDefine.getCsvDataTypeShp(shpDataArray[ii].getFileName()) != 0) {
                continue;
            }
            String routeName = HWDefine.getRouteName(shpDataArray[ii].getFileName());
            if (routeName == null) {
                continue;
            }
            // The compartment link file must be named route name + "_compartment_link.shp",
            // compared without regard to case.
            String compartmentLinkFileName = routeName + "_compartment_link.shp";
            for (int jj = 0; jj < shpDataArray.length; jj++) {
                if (!shpDataArray[jj].getFileName().equalsIgnoreCase(compartmentLinkFileName)) {
                    continue;
                }
                // 関連テーブルCSVファイル
                {
                    // The relation CSV is looked up in the folder that holds the lane-link
                    // shapefile, using the route name. It is read again for every matching
                    // compartment file.
                    String lineLinkPath = shpDataArray[ii].getFullName();
                    File file = new File(lineLinkPath);
                    File parentFile = file.getParentFile();
                    HWRelLaneLinkCompartmentLinkCsv hwRelLaneLinkCompartmentLinkCsv =
                            HWRelLaneLinkCompartmentLinkCsv.readCsvFile0(parentFile, routeName, landReport);
                    // When the CSV cannot be read (null), only this file pair is skipped and the
                    // outer scan continues.
                    if (hwRelLaneLinkCompartmentLinkCsv == null) {
                        continue;
                    }
                    process21(shpDataArray[ii], shpDataArray[jj], hwRelLaneLinkCompartmentLinkCsv, checkInfoAll, confirmInfo);
                }
            }
        }
    }

    /**
     * Walks every lane-link polyline, looks up its related compartment link IDs in the CSV, finds
     * each compartment record by OBJECTID and hands each pair to process22.
     */
    private void process21(SHPData shpDataLane, SHPData shpDataCompartment, HWRelLaneLinkCompartmentLinkCsv hwRelLaneLinkCompartmentLinkCsv,
            CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        Chk.wrt("HWCheckShpLinkRattle0Action::process21 called");
        // Both counters restart at zero for every file pair, so entry numbers in checkInfoAll and
        // confirmInfo begin again at 1 for each lane and compartment pair.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        SHPPolyline shpPolyline[] = shpDataLane.getPolylineArray();
        if (shpPolyline == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process21 shpPolyline is null");
            return;
        }
        landReport.report(Reportable.REPORT, shpDataLane.getFileName() + " と " + shpDataCompartment.getFileName() + " ...");
        measureString0 = shpDataLane.getFileName() + " と " + shpDataCompartment.getFileName();
        measureCountAll = shpPolyline.length;
        for (int ii = 0; ii < shpPolyline.length; ii++) {
            measureCountCurrent = ii;
            // ポリライン・テーブル
            int laneLinkID = shpPolyline[ii].getAttributeInt(FIELD_NAME_OBJECTID);
            // The lookup key is the lane polyline's OBJECTID attribute. A null result means the
            // lane link has no relation row, which is reported as a warning using the 1-based
            // polyline position, not its ID.
            HWRelLaneLinkCompartmentLinkRow hwRelLaneLinkCompartmentLinkRow[] =
                    hwRelLaneLinkCompartmentLinkCsv.getRowFromLaneLinkID(laneLinkID);
            if (hwRelLaneLinkCompartmentLinkRow != null) {
                // 関連あり
                for (int jj = 0; jj < hwRelLaneLinkCompartmentLinkRow.length; jj++) {
                    int compartLinkID = hwRelLaneLinkCompartmentLinkRow[jj].getCompartLinkID();
                    // OBJECTIDクエリ
                    String field = "OBJECTID";
                    // The search is by the compartment link ID taken from the relation row. A null
                    // result skips only this relation; the next row is still processed.
                    SHPRecord shpRecordComp[] = SHPDataUtil.searchRecord(shpDataCompartment, field, compartLinkID);
                    if (shpRecordComp == null) {
                        Chk.wrt("HWCheckShpLinkRattle0Action::process21 ii=" + ii + " jj=" + jj + " null shpRecordComp");
                        continue;
                    }
                    // When the search returns several records this is only logged, and the first
                    // record is used.
                    if (shpRecordComp.length != 1) {
                        Chk.wrt("HWCheckShpLinkRattle0Action::process21 ii=" + ii + " jj=" + jj + " shpRecordComp.lenght = " + shpRecordComp.length);
                    }
                    // Each relation row produces its own process22 call, so a lane link with three
                    // related compartment links is compared three times.
                    process22(shpPolyline[ii], hwRelLaneLinkCompartmentLinkRow[jj], shpRecordComp[0], checkInfoAll, confirmInfo);
                }
            }
            else {
                // 関連なし
                landReport.report(Reportable.WARNING, shpDataLane.getFileName() + "の" + (ii + 1) + "番目のポリラインに対応する「関連」が見つかりません");
            }
        }
    }

    /**
     * Compares the slope of each compartment-link segment with the lane-link segment nearest to
     * its midpoint. Entries are added to checkInfoAll when the slopes differ by more than the
     * threshold. When the dialog asks for it, one entry is also added to confirmInfo to show where
     * the relation lies.
     */
    private void process22(SHPPolyline shpPolylineLane, HWRelLaneLinkCompartmentLinkRow hwRelLaneLinkCompartmentLinkRow,
            SHPRecord shpRecordCompartmentLink, CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        // Only the first live polyline of the record is used; a count other than one is only
        // logged.
        SHPPolyline shpPolylineCompartmentLink[] = shpRecordCompartmentLink.getShpPolylineAlive();
        if (shpPolylineCompartmentLink == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process22 shpPolylineCompartmentLink is null");
            return;
        }
        if (shpPolylineCompartmentLink.length != 1) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process22 shpPolylineCompartmentLink.length=" + shpPolylineCompartmentLink.length);
        }
        Polyline3d polyline3dLane = shpPolylineLane.createPolyline3d();
        Polyline3d polyline3dCompartment = shpPolylineCompartmentLink[0].createPolyline3d();
        // The nearest pair of points between the two polylines is needed both for the confirm
        // marker and as a precondition. If it cannot be found, the whole pair is skipped,
        // including the slope check.
        Segment3d segment3d = Polyline3dUtil.getNearistPointPair(polyline3dLane, polyline3dCompartment, true);
        if (segment3d == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process22 segment3d is null");
            return;
        }
        // 関連確認
        if (hwCheckShpLinkRattle0Dialog.isConfirmRelLaneLinkCompartmentLink()) {
            // Each relation yields one confirm entry, built from the row's record, lane link and
            // compartment link IDs. Its line and point come from the nearest-point segment, so the
            // pair can be shown on screen.
            String message = "車線リンクと区画線リンクの関連";
            message += " レコードID = " + hwRelLaneLinkCompartmentLinkRow.getObjectId();
            message += " 車線リンクID = " + hwRelLaneLinkCompartmentLinkRow.getLaneLinkID();
            message += " 区画線リンクID = " + hwRelLaneLinkCompartmentLinkRow.getCompartLinkID();
            // 解析点
            Point3d point3d = segment3d.createPoint3d();
            Polyline3d polyline3d = segment3d.createPolyline3d();
            consecutiveConfirm++;
            confirmInfo.addInfo(consecutiveConfirm, message, polyline3d, point3d, polyline3d);
        }
        // The lane polyline supplies nLane vertices, and the compartment polyline is walked
        // segment by segment with ii as the start vertex and jj as the end vertex.
        double thresholdRelLaneLinkCompartmentLink = hwCheckShpLinkRattle0Dialog.getThresholdRelLaneLinkCompartmentLink();
        int nLane = polyline3dLane.size();
        double xLane[] = polyline3dLane.getX();
        double yLane[] = polyline3dLane.getY();
        double zLane[] = polyline3dLane.getZ();
        int nCompartment = polyline3dCompartment.size();
        double xComp[] = polyline3dCompartment.getX();
        double yComp[] = polyline3dCompartment.getY();
        double zComp[] = polyline3dCompartment.getZ();
        int ii = 0;
        for (int jj = 1; jj < nCompartment; jj++) {
            // 区画線リンクの線分の中点
            double xMid = (xComp[ii] + xComp[jj]) / 2.0;
            // Each compartment segment is represented by its 3D midpoint. Only x and y are passed
            // on for the nearest-point search on the lane polyline.
            double yMid = (yComp[ii] + yComp[jj]) / 2.0;
            double zMid = (zComp[ii] + zComp[jj]) / 2.0;
            // On failure the segment is skipped. ii is still moved to jj so the next pass starts
            // from the correct vertex.
            if (!Geom3d.getNearestPoint(xMid, yMid, nLane, xLane, yLane, zLane)) {
                // 最近点
                Chk.wrt("HWCheckShpLinkRattle0Action::process22 not nearist point");
                ii = jj;
                continue;
            }
            // 交点
            double gx = Geom3d.intersectionX;
            // The nearest point is returned through Geom3d's static fields, so they are read right
            // after the call that sets them.
            double gy = Geom3d.intersectionY;
            double gz = Geom3d.intersectionZ;
            // 車線リンク上でのパラメータ
            if (!Geom2d.getParameterOnPolyline(gx, gy, nLane, xLane, yLane, true)) {
                // The nearest point is converted to a parameter along the lane polyline in 2D, and
                // the result is again read from a static field.
                Chk.wrt("HWCheckShpLinkRattle0Action::process22 not parameter");
                ii = jj;
                continue;
            }
            double parameterS = Geom2d.parameterS;
            // The integer part of the parameter is taken as the lane segment index. For example,
            // with nLane = 4, a parameter of 2.4 gives segment (2,3). A parameter of 3.0 gives kk
            // = 3 = nLane-1, which has no following vertex, so that case is skipped below.
            int kk = (int) parameterS;
            int ll = kk + 1;
            if (kk == nLane - 1) {
                Chk.wrt("HWCheckShpLinkRattle0Action::process22 kk=n0-1 parameter=" + parameterS);
                ii = jj;
                continue;
            }
            // 勾配
            double gradientLane = Geom3d.getGradient(xLane[kk], yLane[kk], zLane[kk], xLane[ll], yLane[ll], zLane[ll]);
            // Geom3d.getGradient results are treated as angles in radians, since they are passed
            // to Math.toDegrees here and to Math.tan below.
            double gradientComp = Geom3d.getGradient(xComp[ii], yComp[ii], zComp[ii], xComp[jj], yComp[jj], zComp[jj]);
            // degree
            double valueLane = Math.toDegrees(gradientLane);
            // The comparison is between the lane segment under the midpoint and the current
            // compartment segment, as an absolute difference in degrees.
            double valueComp = Math.toDegrees(gradientComp);
            double absDegreeDiff = Math.abs(valueComp - valueLane);
            // The negated greater-than test skips NaN differences as well as differences at or
            // below the threshold.
            if (!(absDegreeDiff > thresholdRelLaneLinkCompartmentLink)) {
                ii = jj;
                continue;
            }
            // Percent slope is tan of the angle times 100. For example, 0.02 rad is about 1.145916
            // degrees and about 2.000% slope.
            double percentLane = Math.tan(gradientLane) * 100.0;
            double percentComp = Math.tan(gradientComp) * 100.0;
            String message = "車線リンクと区画線リンクの勾配の差" + Fmt.fmt(absDegreeDiff, DECIMAL_PLACE_DEGREE) + "度";
            message += " 車線リンクの勾配=" + Fmt.fmt(valueLane, DECIMAL_PLACE_DEGREE) + "度(" + Fmt.fmt(percentLane, DECIMAL_PLACE_PERCENT) + "%)";
            message += " 区画線リンクトの勾配=" + Fmt.fmt(valueComp, DECIMAL_PLACE_DEGREE) + "度(" + Fmt.fmt(percentComp, DECIMAL_PLACE_PERCENT) + "%)";
            // 解析点
            Point3d point3d = new Point3d(xMid, yMid, zMid);
            // 解析線
            Polyline3d polyline3d = new Polyline3d(2);
            // The analysis line joins the compartment segment's midpoint to its nearest point on
            // the lane link, so both positions show with the entry.
            polyline3d.add(xMid, yMid, zMid);
            polyline3d.add(gx, gy, gz);
            consecutiveChecked++;
            // The entry is attached to the compartment polyline, not the lane polyline as in
            // process12.
            checkInfoAll.addInfo(consecutiveChecked, message, shpPolylineCompartmentLink[0], point3d, polyline3d);
            // Advancing ii after a reported segment completes the rule that every path through the
            // loop moves ii to jj.
            ii = jj;
        }
    }

    // 車線リンクと境界線リンク
    private void process30(CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        // シェープファイル
        SHPData shpDataArray[] = appMediator.getShpDataArray();
        // Same as process20, but it pairs with the border link file and reads the border relation
        // CSV.
        if (shpDataArray == null) {
            appMediator.showWarningDialog("シェープファイルが開かれていません");
            return;
        }
        double thresholdRelBorderLink = hwCheckShpLinkRattle0Dialog.getThresholdRelBorderLink();
        landReport.report(Reportable.REPORT, "角度閾値（度） = " + thresholdRelBorderLink);
        // 車線リンク
        for (int ii = 0; ii < shpDataArray.length; ii++) {
            // 車線リンク
            if (HWDefine.getCsvDataTypeShp(shpDataArray[ii].getFileName()) != 0) {
                continue;
            }
            String routeName = HWDefine.getRouteName(shpDataArray[ii].getFileName());
            if (routeName == null) {
                continue;
            }
            // The border link file must be named route name + "_border_link.shp", compared without
            // regard to case.
            String borderLinkFileName = routeName + "_border_link.shp";
            for (int jj = 0; jj < shpDataArray.length; jj++) {
                if (!shpDataArray[jj].getFileName().equalsIgnoreCase(borderLinkFileName)) {
                    continue;
                }
                // 関連テーブルCSVファイル
                {
                    // As in process20, the CSV is read from the lane-link file's folder for every
                    // matching border file, and a null result skips only that pair.
                    String lineLinkPath = shpDataArray[ii].getFullName();
                    File file = new File(lineLinkPath);
                    File parentFile = file.getParentFile();
                    HWRelBorderLinkCsv hwRelBorderLinkCsv =
                            HWRelBorderLinkCsv.readCsvFile0(parentFile, routeName, landReport);
                    if (hwRelBorderLinkCsv == null) {
                        continue;
                    }
                    process31(shpDataArray[ii], shpDataArray[jj], hwRelBorderLinkCsv, checkInfoAll, confirmInfo);
                }
            }
        }
    }

    /**
     * Same flow as process21, with border link IDs from the border relation CSV in place of
     * compartment link IDs.
     */
    private void process31(SHPData shpDataLane, SHPData shpDataBorder, HWRelBorderLinkCsv hwRelBorderLinkCsv,
            CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        Chk.wrt("HWCheckShpLinkRattle0Action::process31 called");
        // Both counters restart at zero for each lane and border file pair.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        SHPPolyline shpPolyline[] = shpDataLane.getPolylineArray();
        if (shpPolyline == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process31 shpPolyline is null");
            return;
        }
        landReport.report(Reportable.REPORT, shpDataLane.getFileName() + " と " + shpDataBorder.getFileName() + " ...");
        measureString0 = shpDataLane.getFileName() + " と " + shpDataBorder.getFileName();
        measureCountAll = shpPolyline.length;
        for (int ii = 0; ii < shpPolyline.length; ii++) {
            measureCountCurrent = ii;
            // ポリライン・テーブル
            int laneLinkID = shpPolyline[ii].getAttributeInt(FIELD_NAME_OBJECTID);
            // The key is the lane polyline's OBJECTID. A null result is reported as a warning
            // using the 1-based polyline position.
            HWRelBorderLinkRow hwRelBorderLinkRow[] = hwRelBorderLinkCsv.getRowFromLaneLinkID(laneLinkID);
            if (hwRelBorderLinkRow != null) {
                // 関連あり
                for (int jj = 0; jj < hwRelBorderLinkRow.length; jj++) {
                    int borderLinkID = hwRelBorderLinkRow[jj].getBorderLinkID();
                    // OBJECTIDクエリ
                    String field = "OBJECTID";
                    // Only a null result skips the relation. When several records match, the first
                    // one is used after the count is logged.
                    SHPRecord shpRecordBorderLink[] = SHPDataUtil.searchRecord(shpDataBorder, field, borderLinkID);
                    if (shpRecordBorderLink == null) {
                        Chk.wrt("HWCheckShpLinkRattle0Action::process31 ii=" + ii + " jj=" + jj + " null shpRecordBorderLink");
                        continue;
                    }
                    if (shpRecordBorderLink.length != 1) {
                        Chk.wrt("HWCheckShpLinkRattle0Action::process31 ii=" + ii + " jj=" + jj + " shpRecordBorderLink.lenght = " + shpRecordBorderLink.length);
                    }
                    process32(shpPolyline[ii], hwRelBorderLinkRow[jj], shpRecordBorderLink[0], checkInfoAll, confirmInfo);
                }
            }
            else {
                // 関連なし
                landReport.report(Reportable.WARNING, shpDataLane.getFileName() + "の" + (ii + 1) + "番目のポリラインに対応する「関連」が見つかりません");
            }
        }
    }

    /**
     * Identical in method to process22, applied to a border link. Variables named for compartments
     * here hold the border polyline's data.
     */
    private void process32(SHPPolyline shpPolylineLane, HWRelBorderLinkRow hwRelBorderLinkRow,
            SHPRecord shpRecordBorderLink, CheckInfo checkInfoAll, CheckInfo confirmInfo) {
        SHPPolyline shpPolylineBorderLink[] = shpRecordBorderLink.getShpPolylineAlive();
        if (shpPolylineBorderLink == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process32 shpPolylineBorderLink is null");
            return;
        }
        if (shpPolylineBorderLink.length != 1) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process32 shpPolylineBorderLink.length=" + shpPolylineBorderLink.length);
        }
        Polyline3d polyline3dLane = shpPolylineLane.createPolyline3d();
        Polyline3d polyline3dCompartment = shpPolylineBorderLink[0].createPolyline3d();
        // If no nearest pair is found, this relation produces neither a confirm entry nor a slope
        // entry.
        Segment3d segment3d = Polyline3dUtil.getNearistPointPair(polyline3dLane, polyline3dCompartment, true);
        if (segment3d == null) {
            Chk.wrt("HWCheckShpLinkRattle0Action::process32 segment3d is null");
            return;
        }
        // 関連確認
        if (hwCheckShpLinkRattle0Dialog.isConfirmRelBorderLink()) {
            // One confirm entry per relation, built from the border row's IDs, when the dialog's
            // border-confirm flag is set.
            String message = "車線リンクと境界線リンクの関連";
            message += " レコードID = " + hwRelBorderLinkRow.getObjectId();
            message += " 車線リンクID = " + hwRelBorderLinkRow.getLaneLinkID();
            message += " 境界線リンクID = " + hwRelBorderLinkRow.getBorderLinkID();
            // 解析点
            Point3d point3d = segment3d.createPoint3d();
            Polyline3d polyline3d = segment3d.createPolyline3d();
            consecutiveConfirm++;
            confirmInfo.addInfo(consecutiveConfirm, message, polyline3d, point3d, polyline3d);
        }
        // The threshold comes from the border setting of the dialog, not the compartment one.
        double thresholdRelLaneLinkCompartmentLink = hwCheckShpLinkRattle0Dialog.getThresholdRelBorderLink();
        int nLane = polyline3dLane.size();
        double xLane[] = polyline3dLane.getX();
        double yLane[] = polyline3dLane.getY();
        double zLane[] = polyline3dLane.getZ();
        int nCompartment = polyline3dCompartment.size();
        double xComp[] = polyline3dCompartment.getX();
        double yComp[] = polyline3dCompartment.getY();
        double zComp[] = polyline3dCompartment.getZ();
        // ii is the start vertex and jj the end vertex of each border segment, and ii is moved to
        // jj on every path through the loop.
        int ii = 0;
        for (int jj = 1; jj < nCompartment; jj++) {
            // 境界線リンクの線分の中点
            double xMid = (xComp[ii] + xComp[jj]) / 2.0;
            // The midpoint of the border segment is located on the lane link in 2D, and the result
            // is read from Geom3d's static fields straight afterwards.
            double yMid = (yComp[ii] + yComp[jj]) / 2.0;
            double zMid = (zComp[ii] + zComp[jj]) / 2.0;
            if (!Geom3d.getNearestPoint(xMid, yMid, nLane, xLane, yLane, zLane)) {
                // 最近点
                Chk.wrt("HWCheckShpLinkRattle0Action::process32 not nearist point");
                ii = jj;
                continue;
            }
            // 交点
            double gx = Geom3d.intersectionX;
            double gy = Geom3d.intersectionY;
            double gz = Geom3d.intersectionZ;
            // 車線リンク上でのパラメータ
            if (!Geom2d.getParameterOnPolyline(gx, gy, nLane, xLane, yLane, true)) {
                // A parameter that cannot be found skips only this segment.
                Chk.wrt("HWCheckShpLinkRattle0Action::process32 not parameter");
                ii = jj;
                continue;
            }
            double parameterS = Geom2d.parameterS;
            // A parameter whose integer part is nLane-1 lies at the last lane vertex, where no
            // following segment exists, so it is skipped.
            int kk = (int) parameterS;
            int ll = kk + 1;
            if (kk == nLane - 1) {
                Chk.wrt("HWCheckShpLinkRattle0Action::process32 kk=n0-1 parameter=" + parameterS);
                ii = jj;
                continue;
            }
            // 勾配
            double gradientLane = Geom3d.getGradient(xLane[kk], yLane[kk], zLane[kk], xLane[ll], yLane[ll], zLane[ll]);
            // Both gradients are angles in radians and are compared in degrees, just as in
            // process22.
            double gradientComp = Geom3d.getGradient(xComp[ii], yComp[ii], zComp[ii], xComp[jj], yComp[jj], zComp[jj]);
            // degree
            double valueLane = Math.toDegrees(gradientLane);
            double valueComp = Math.toDegrees(gradientComp);
            double absDegreeDiff = Math.abs(valueComp - valueLane);
            // Differences that are not above the threshold, including NaN, are not reported.
            if (!(absDegreeDiff > thresholdRelLaneLinkCompartmentLink)) {
                ii = jj;
                continue;
            }
            // Percent slope is tan of the angle times 100, so an angle of 0.05 rad gives about
            // 5.004%.
            double percentLane = Math.tan(gradientLane) * 100.0;
            double percentComp = Math.tan(gradientComp) * 100.0;
            String message = "車線リンクと境界線リンクの勾配の差" + Fmt.fmt(absDegreeDiff, DECIMAL_PLACE_DEGREE) + "度";
            message += " 車線リンクの勾配=" + Fmt.fmt(valueLane, DECIMAL_PLACE_DEGREE) + "度(" + Fmt.fmt(percentLane, DECIMAL_PLACE_PERCENT) + "%)";
            message += " 境界線リンクトの勾配=" + Fmt.fmt(valueComp, DECIMAL_PLACE_DEGREE) + "度(" + Fmt.fmt(percentComp, DECIMAL_PLACE_PERCENT) + "%)";
            // 解析点
            Point3d point3d = new Point3d(xMid, yMid, zMid);
            // 解析線
            Polyline3d polyline3d = new Polyline3d(2);
            polyline3d.add(xMid, yMid, zMid);
            polyline3d.add(gx, gy, gz);
            consecutiveChecked++;
            // The entry is attached to the border polyline. Its point is the segment midpoint, and
            // its line runs to the nearest lane point.
            checkInfoAll.addInfo(consecutiveChecked, message, shpPolylineBorderLink[0], point3d, polyline3d);
            ii = jj;
        }
    }

}
