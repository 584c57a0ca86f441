/*
 * Runs a set of quality checks on the TIN loaded in the application and writes what it finds into
 * CheckInfo lists, plus summary lines in the land report. processDialog must run first: it stops
 * when tile 0 is absent, shows the modal TINCheckDialog and returns whether the user confirmed.
 * process00 then passes through process01 to process02, which runs each check the dialog has
 * enabled, in a fixed order. Each found item gets a running number, and isHide uses that number to
 * decide whether the item's coordinates and geometry are withheld. A static helper also traces a
 * line of greatest slope from a picked XY point and draws it.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.check.TriPointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointSort;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * TINチェック
 *
 * @see WelraTroAction
 */
public class TINCheckAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	public final static String MENU_NAME = "TINチェック";

	/** 1枚のタイルの分割数 */
	private final static int SEGMENT_PER_TILE  =  30;

	/** 最大傾斜線を描く最大の三角形の個数 */
	private final static int MOST_SLOPE_COUNT = 1000;

    /** 角の数 */
    private int consecutiveNumber;

	private static final boolean INSERT_POINT = false;

	/** 外周線の頂点の追加の許容距離 */
	private static final double DISTANCE = 0.01;

	/** 面積(m2)の小数点以下 */
	private static final int DECIMAL_PLACE_6 = 6;

	/**
	 * TINチェックのダイアログ
	 */
	private TINCheckDialog tinCheckDialog;

    /**
     * コンストラクタ
     * @param appMediator_ アプリメディエータ
     */
    public TINCheckAction(AppMediator appMediator_) {

        // The same MENU_NAME is used as the title of every dialog this action shows.
        super(MENU_NAME, appMediator_);
	}


	
	/**
	 * ダイアログをだして選択させる
	 */
	@Override
	public boolean processDialog() {

		LandFrame landFrame = appMediator.getLandFrame();

		// Every check starts from tile 0. Without it, a help dialog explains that there is no TIN
		// data, and false tells the caller not to go on.
		if (appMediator.getTriPointTile(0) == null) {

			OkHelpDialog.showDialog(MENU_NAME, "TINデータがありません", "TINCheckDialog", landFrame);

			return false;
		}
		
	    appMediator.popReportPanel();
		
		
		// The flag is passed to the dialog both when it is created and when it is reused, so its
		// options match whether DM data is loaded right now.
		boolean existsDMMediator = false;
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList != null && dmMediatorList.size() > 0) {
			existsDMMediator = true;
		}

		// The dialog is built, packed and centred only once. Later calls reuse the same instance
		// and only re-initialize it.
		if (tinCheckDialog == null) {

			tinCheckDialog = new TINCheckDialog(MENU_NAME, existsDMMediator, appMediator);

			tinCheckDialog.initialize(existsDMMediator);

			tinCheckDialog.pack();
			tinCheckDialog.setLocationToCenter(landFrame);
		}
		else {

			// Re-initializing is needed because DM data may have been loaded or removed since the
			// dialog was last shown.
			tinCheckDialog.initialize(existsDMMediator);
		}

		// Control comes back only after the dialog closes, so isOK below reads the user's final
		// choice.
		tinCheckDialog.setVisible(true);  // モーダル表示

		if (!tinCheckDialog.isOK()) return false;

		// A null message is sent to the status bar once the user confirms.
		appMediator.messageToStatusbar(null);

		return true;
	}


	// チェックダイアログの処理
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundaryRect) {
		
		// The result is true whatever the checks find; findings are reported only through the
		// CheckInfo lists and the land report.
		process01(checkInfo0, checkInfo1, boundaryRect);

		return true;
	}

	// チェックダイアログの処理
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundaryRect) {
		
		process02(checkInfo0, checkInfo1, boundaryRect);
	}
	// チェックダイアログの処理
	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d boundaryRect) {

		// Checks run in this order, and most append to the same checkInfo0, each restarting its
		// own numbering at 1. Only the overlap and outline-path checks receive checkInfo1.
		if (tinCheckDialog.isListupOutline()) {

			processListupOutline0(checkInfo0);

			appMediator.showReportLastRow();
		}

		if (tinCheckDialog.isSameTwo()) {

			processSameTwo(checkInfo0);

			appMediator.showReportLastRow();
		}

		if (tinCheckDialog.isSameTriangle()) {

			processSameTriangle(checkInfo0);
		}

		if (tinCheckDialog.isListupOverlap()) {

			processListupOverlap(checkInfo0, checkInfo1);
		}

		if (tinCheckDialog.isListupFlat()) {

			processListupFlat(checkInfo0);

			appMediator.showReportLastRow();
		}

		if (tinCheckDialog.isListupOutlinePolyline()) {

			processListupPath(checkInfo0, checkInfo1);
		}

	}

	/**
	 * 三角形の外周線の検査
	 */
	private void processListupOutline0(CheckInfo checkInfo0) {

		// Sorts the triangles of tile 0 by getTypeSlope. Type 34 is only counted, types 36 and 37
		// are listed as degenerate, and every other triangle is added to a NetWork. createOutline
		// on that network joins the edges into loops, which are reported as outer or inner. The
		// degenerate and reversed-triangle lists are appended after the loops, and the optional
		// sharp-corner check runs last.
		LandReport rptCont = appMediator.getLandReport();

		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		ArrayList triPointList = triPointTile.getTriPointList();

		// An empty triangle list gives a warning and ends the check before any network is built.
		int count2 = triPointList.size();
		Chk.wrt("TINCheckAction::processListupOutline0 triangle size = " + Fmt.insertComma(count2));

		if (count2 == 0) {

			rptCont.report(Reportable.WARNING, "ポリゴンデータがありません");

			return;
		}

		// Each auxiliary list collects one category so it can be merged after the loop entries:
		// checkInfo5 holds reversed triangles, checkInfo3 triangles with three equal points and
		// checkInfo4 triangles with two equal points.
		CheckInfo checkInfo2 = new CheckInfo(10);
		CheckInfo checkInfo3 = new CheckInfo(10);
		CheckInfo checkInfo4 = new CheckInfo(10);
		CheckInfo checkInfo5 = new CheckInfo(10);

		Rect2d wholeRect2dFromSurface = triPointTile.getWholeRect2d();

		// The clone gives the NetWork its own Rect2d instance instead of the one held by the tile.
		Rect2d wholeRect2d = (Rect2d)wholeRect2dFromSurface.clone();
		// Capacity is three edges per triangle; for example, 1,000 triangles reserve 3,000. The
		// area is gridded by SEGMENT_PER_TILE.
		NetWork netWork2 = new NetWork(wholeRect2d, count2 * 3, SEGMENT_PER_TILE);

		Object[] array02 = triPointList.toArray();

		int count1 = 0;
		int count3 = 0;

		PointChecker pointChecker = null;
		// The inherited measure fields receive the label, the triangle total and, inside the loop,
		// the current index ii.
		measureString0 = "外周線あるいは穴をリストアップ";
		measureCountAll = count2;
		for (int ii = 0; ii < count2; ii++) {

			measureCountCurrent = ii;

			TriPoint triPoint8 = (TriPoint)array02[ii];
			// Only the default branch adds a triangle to the network, so vertical and degenerate
			// triangles never take part in the outline.
			int result = triPoint8.getTypeSlope();
			switch (result) {
			case 34: // 垂直な三角ポリゴン
				count3++;
				break;
			case 36: // 2点が同じ座標の三角ポリゴン

				// Each category passes its own list size to isHide, so hiding follows that list's
				// numbering and not the loop index.
				boolean hide04 = isHide(checkInfo4.size());

				Point3d refer0 = triPoint8.getReferPoint();

				// This three-point polyline is not closed, unlike the four-point closed polylines
				// built by the other checks.
				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(triPoint8.apex0.x, triPoint8.apex0.y, triPoint8.apex0.z);
				polyline3d.add(triPoint8.apex1.x, triPoint8.apex1.y, triPoint8.apex1.z);
				polyline3d.add(triPoint8.apex2.x, triPoint8.apex2.y, triPoint8.apex2.z);

				checkInfo4.addInfo(
						checkInfo4.size() + 1,
						"２点が同一座標の三角ポリゴン "
						+ Fmt.getCoord(triPoint8.apex0, hide04) + " " + Fmt.getCoord(triPoint8.apex1, hide04) + " " + Fmt.getCoord(triPoint8.apex2, hide04),
						hide04 ? null : polyline3d, hide04 ? null : refer0);

				break;
			case 37: // 3点が同じ座標の三角ポリゴン

				boolean hide03 = isHide(checkInfo3.size());
				Point3d refer1 = triPoint8.getReferPoint();

				Polyline3d polyline3d10 = new Polyline3d(3);
				polyline3d10.add(triPoint8.apex0.x, triPoint8.apex0.y, triPoint8.apex0.z);
				polyline3d10.add(triPoint8.apex1.x, triPoint8.apex1.y, triPoint8.apex1.z);
				polyline3d10.add(triPoint8.apex2.x, triPoint8.apex2.y, triPoint8.apex2.z);

				checkInfo3.addInfo(
						checkInfo3.size() + 1,
						"３点が同一座標の三角ポリゴン "
						+ Fmt.getCoord(triPoint8.apex0, hide03) + " " + Fmt.getCoord(triPoint8.apex1, hide03) + " " + Fmt.getCoord(triPoint8.apex2, hide03),
						hide03 ? null : polyline3d10, hide03 ? null : refer1);

				break;
			default:

				// The sign of the 2D area decides orientation. A zero area is only logged, a
				// negative one is listed as reversed, and both still go into the network.
				double area2d = triPoint8.getArea2D();

				if (area2d == 0.0) {

					Chk.wrt("TINCheckAction::processListupOutline area2D is zero for ii=" + ii);
				}
				if (area2d < 0.0) { // clockwise

					boolean hide02 = isHide(checkInfo5.size());
					Point3d refer2 = triPoint8.getReferPoint();

					Polyline3d polyline3d2 = new Polyline3d(3);
					polyline3d2.add(triPoint8.apex0.x, triPoint8.apex0.y, triPoint8.apex0.z);
					polyline3d2.add(triPoint8.apex1.x, triPoint8.apex1.y, triPoint8.apex1.z);
					polyline3d2.add(triPoint8.apex2.x, triPoint8.apex2.y, triPoint8.apex2.z);

					checkInfo5.addInfo(checkInfo5.size() + 1,
							"上空から見て反転している三角ポリゴン "
							+ "面積=" + Fmt.fmt(area2d, DECIMAL_PLACE_6) + "平方メートル "
							+ Fmt.getCoord(triPoint8.apex0, hide02) + " " + Fmt.getCoord(triPoint8.apex1, hide02) + " " + Fmt.getCoord(triPoint8.apex2, hide02),
							hide02 ? null : polyline3d2, hide02 ? null : refer2);

				} // if
				if (pointChecker != null) {

					processListupOutline1(triPoint8, pointChecker, netWork2);
				}
				else {
					netWork2.addTriangleUniqueZ(
							triPoint8.apex0.x, triPoint8.apex0.y, triPoint8.apex0.z,
							triPoint8.apex1.x, triPoint8.apex1.y, triPoint8.apex1.z,
							triPoint8.apex2.x, triPoint8.apex2.y, triPoint8.apex2.z);
				}

				// count1 is only written to the log and does not affect the report.
				count1++;
			} // switch
		} // for ii

		Chk.wrt("TINCheckAction::processListupOutline0 count = " + Fmt.insertComma(count1));

		// 三角形の外周線を繋ぐ(接続性を使う)
		ArrayList polyline3dList = netWork2.createOutline();
		// A null result from createOutline gives a warning and skips all loop, merge and angle
		// reporting.
		if (polyline3dList == null) {

			rptCont.report(Reportable.WARNING, "外周線が作成できませんでした");
			return;
		}
		
		// array9 keeps the original loops, sorted with sort type 0, for the angle check. array4 is
		// copied separately from the list for the reversed listing.
		int ss9 = polyline3dList.size();
		Object[] array9 = polyline3dList.toArray();

		// The sort type is set on Polyline3d before Arrays.sort, so the natural ordering used by
		// the sort is type 0.
		Polyline3d.setSortType(0);
		Arrays.sort(array9);

		Polyline3d[] array4 = Polyline3dUtil.systemArraycopy(polyline3dList);
		
		// ポリゴンの外周線の方向を逆転してソートする
		Polyline3d[] array3 = new Polyline3d[array4.length];
		
		// Each loop is cloned before being reversed, so the loops in array9 keep their direction
		// for checkOutlineAngle. Reversing the vertex order negates the signed area, so a loop of
		// +50 becomes −50.
		for (int ii = 0; ii < array4.length; ii++) {
			
			array3[ii] = (Polyline3d)array4[ii].clone();
			array3[ii].reverse();
		}
		
		// The reversed loops are reordered in place before numbering, so entry numbers follow this
		// sorted order.
		Polyline3dUtil.sortFromNegativePolygon(array3);
		
		// ii is read before it is incremented. isHide therefore gets 0, 1, 2 and so on, while
		// addInfo numbers the entries 1, 2, 3.
		int ii = 0;
		for (int jj = 0; jj < array3.length; jj++) {
			
			Polyline3d polyline3d5 = (Polyline3d)array3[jj].clone();
			
			Point3d reference0 = polyline3d5.getFirstPoint();
			
			String message = "";

			// A positive area is labelled 外周, a negative one 内周, and exactly zero 不明.
			double area2d = polyline3d5.getArea2D();

			boolean hide = isHide(ii++);

			if (area2d > 0.0) {// 外周線

				message += "外周";
			}
			else if (area2d < 0.0) { // 内周線(穴)

				message += "内周";
			}
			else {
				
				message += "不明";
			}

			message += " 頂点数=" + (hide ? "###" : "" + polyline3d5.size());
			// Areas below 0.000001, negative ones included, are printed with plain double
			// formatting, so −12.5 shows as "-12.5" instead of being rounded.
			if (area2d >= 0.000001) {
				
				message += " 面積(2D)=" + Fmt.fmt(area2d, DECIMAL_PLACE_6);
			}
			else {
				
				message += " 面積(2D)=" + area2d;
			}
			// A closed loop of size 4 is a single triangle, three vertices plus the repeated first
			// point, so its 3D area can be added too.
			if (polyline3d5.size() == 4) {
				double area3d = Geom3d.getTriangleArea(polyline3d5.getX(), polyline3d5.getY(), polyline3d5.getZ());
				
				if (area3d >= 0.000001) {
					
					message += " 面積(3D)=" + Fmt.fmt(area3d, DECIMAL_PLACE_6);
				}
				else {
					
					message += " 面積(3D)=" + area3d;
				}
			}

			// The same polyline is passed for both geometry arguments. A hidden entry gets null
			// for all three.
			checkInfo0.addInfo(ii,
					message,
					hide ? null : polyline3d5, hide ? null : reference0, hide ? null : polyline3d5);
		}

		// Vertical triangles appear only as this count, never as individual entries.
		if (count3 > 0) {

			rptCont.report(Reportable.ATTENTION, "垂直な三角ポリゴンの数 = " + Fmt.insertComma(count3));
		}

		// Category entries are appended after the loop entries, with reversed triangles first,
		// then three-equal and then two-equal triangles.
		checkInfo0.merge(checkInfo5);
		checkInfo0.merge(checkInfo2);
		checkInfo0.merge(checkInfo3);
		checkInfo0.merge(checkInfo4);
		
		if (tinCheckDialog.isOutlineAngle()) {

			double outlineAngle = tinCheckDialog.getOutlineAngle(); // degree
			
			// The dialog value is in degrees and is converted to radians for Geom2d; for example,
			// 30° becomes about 0.5236.
			double outlineAngle1 = outlineAngle * Math.PI / 180.0;
			
			
			// consecutiveNumber is a field shared by every checkOutlineAngle call, so it is reset
			// here and numbers sharp corners across all loops together.
			consecutiveNumber = 0;
			
			for (int jj = 0; jj < ss9; jj++) {
				
				checkOutlineAngle((Polyline3d)array9[jj], outlineAngle1, checkInfo0);
			}
			
			if (consecutiveNumber == 0) {
				
				rptCont.report(Reportable.REPORT, "角度" + Fmt.fmt(outlineAngle, 1) + "以下の角はありません");
			}
			else {
				
				rptCont.report(Reportable.REPORT, "角度" + Fmt.fmt(outlineAngle, 1) + "以下の角が" + consecutiveNumber + "個あります");
			}
		}
	}
	/**
	 * 外周線の頂点をNetWorkにA1-->A2, A2-->A3, A3-->A1と追加する
	 * <b>張り付ける時に頂点を増やしている</b>
	 */
	private void processListupOutline1(TriPoint triPoint, PointChecker pointChecker, NetWork netWork) {

		// Edges are added in the order apex0→apex1, apex1→apex2, apex2→apex0, so each triangle
		// keeps its own winding.
		processListupOutline2(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
				triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
				pointChecker,
				netWork);
		processListupOutline2(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
				triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
				pointChecker,
				netWork);
		processListupOutline2(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
				triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
				pointChecker,
				netWork);
	}

	/**
	 * Splits the edge p0→p1 at the points that pointChecker finds within DISTANCE of it, then adds
	 * consecutive pairs as separate edges. Four points give three edges: 0-1, 1-2 and 2-3.
	 */
	private void processListupOutline2(
			double px0, double py0, double pz0,
			double px1, double py1, double pz1,
			PointChecker pointChecker,
			NetWork netWork) {

		Point3s[] pointsOnSegment = pointChecker.listOnSegment(px0, py0, px1, py1, DISTANCE);

		// A null result, or fewer than two points, adds no edge at all; the case is only logged.
		if (pointsOnSegment == null) {

			Chk.wrt("TINCheckAction::processListupOutline2 null point3s");
			return;
		}

		if (pointsOnSegment.length < 2) {

			Chk.wrt("TINCheckAction::processListupOutline2 few point3s length=" + pointsOnSegment.length);
			return;
		}

		// More than two points is logged for tracing, but the edge is still split and added.
		if (pointsOnSegment.length != 2) {

			Chk.wrt("TINCheckAction::processListupOutline2 point3s length=" + pointsOnSegment.length);
		}

		int ii = 0;

		for (int jj = 1; jj < pointsOnSegment.length; jj++) {

			netWork.addTriangleEdge(
					pointsOnSegment[ii].x, pointsOnSegment[ii].y, pointsOnSegment[ii].z,
					pointsOnSegment[jj].x, pointsOnSegment[jj].y, pointsOnSegment[jj].z);
			ii++;
		} // ii
	}

	/**
	 * Walks a closed loop whose last point repeats the first. Vertices 0 to size−2 are each tested
	 * against their predecessor and successor. For a closed square with size 5, ii runs from 1 to
	 * 4 and visits points 0 to 3, and point 0 uses index 3 as its predecessor.
	 */
	private void checkOutlineAngle(Polyline3d polylineOut, double outlineAngle, CheckInfo checkInfo0) {

		int size = polylineOut.size();
		
		// Fewer than three points cannot form a corner, so nothing is checked.
		if (size < 3) return;
		
		double[] x = polylineOut.getX();
		double[] y = polylineOut.getY();
		double[] z = polylineOut.getZ();
		
		// prev = −1 marks the first vertex, whose predecessor is size−2, because size−1 only
		// repeats point 0.
		int prev = -1; // prev < point < next
		int point = 0;
		for (int ii = 1; ii < size; ii++) {
			
			double x0 = prev == -1 ? x[size - 2] : x[prev];
			double y0 = prev == -1 ? y[size - 2] : y[prev];
			
			double x1 = x[point];
			double y1 = y[point];
			
			double x2 = x[ii];
			double y2 = y[ii];
			
			double angle = Geom2d.getAngle(x0, y0, x1, y1, x2, y2); // out point in
			
			// Angles above π are folded to 2π − angle, so 300° is tested as 60°.
			if (angle > Math.PI) {
				
				angle = Math.PI * 2.0 - angle;
			}
			
			// Only angles strictly above the threshold are skipped; an angle exactly equal to it
			// is reported.
			if (angle > outlineAngle) {
				
				prev++;
				point++;
				continue;
			}
			
			Point3d result0 = new Point3d(x1, y1, z[point]);
			
			// isHide gets the count before the increment and addInfo gets it after, so sharp
			// corners are numbered from 1.
			boolean hide0 = isHide(consecutiveNumber++);
			
			checkInfo0.addInfo(consecutiveNumber,
					"角度=" + Fmt.fmt(angle * 180.0 / Math.PI, 2) + "°" + " " + Fmt.getCoord(result0, hide0), hide0 ? null : polylineOut, hide0 ? null : result0, hide0 ? null : polylineOut);
			
			prev++;
			point++;
		}
	}

	/**
	 * 最大傾斜線を描く
	 */
	public static void showMostSlope(boolean isOn, double sx, double sy, AppMediator appMediator) {

		Color color = Color.gray;

		// When turned off, a null polyline is passed to addTestPolyline in the same gray, and the
		// method returns.
		if (!isOn) {

			TrunkScene.addTestPolyline(color, null);
			return;
		}
		
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if (triPointTile == null) return;

		// Each triangle crossed is added to this set, and the set is handed to every later
		// getMostSlopeOn call.
		HashSet set = new HashSet();

		Point3d sp = new Point3d();
		Point3d ep = new Point3d();

		sp.x = sx;
		sp.y = sy;

		Polyline3d polyline3d = null;
		// The trace is capped at MOST_SLOPE_COUNT steps, so the polyline holds at most 1,001
		// points, which matches its capacity.
		for (int ii = 0; ii < MOST_SLOPE_COUNT; ii++) {

			TriPoint mostSlope = triPointTile.getMostSlopeOn(false, sp, ep, set);
			if (mostSlope == null) break;

			// The polyline, and its start point, are created only after the first step succeeds.
			// If no triangle is found, nothing is drawn.
			if (polyline3d == null) {

				polyline3d = new Polyline3d(MOST_SLOPE_COUNT + 1);
				polyline3d.add(sp.x, sp.y, sp.z);
			}
			polyline3d.add(ep.x, ep.y, ep.z);

			// Each end point becomes the next start point, so the segments form one connected
			// line.
			sp.x = ep.x;
			sp.y = ep.y;
			sp.z = ep.z;

			set.add(mostSlope);
		}

		if (polyline3d == null) return;

		TrunkScene.addTestPolyline(color, polyline3d);
	}

	/**
	 * 同じ形の三角ポリゴンをリストアップする
	 */
	private void processSameTriangle(CheckInfo checkInfo0) {

		// For every triangle in tile 0, asks the tile whether it has a triangle of the same shape.
		// Each match is listed as a closed polyline, and a count summary is reported at the end.
		LandReport rptCont = appMediator.getLandReport();

		TriPointTile triPointTile = appMediator.getTriPointTile(0);

		ArrayList triPointList = triPointTile.getTriPointList();
		
		int count = triPointList.size();
		if (count == 0) {

			rptCont.report(Reportable.WARNING, "ポリゴンデータがありません");
			
			return;
		}

		Object[] array02 = triPointList.toArray();

		int count0 = 0;

		for (int ii = 0; ii < count; ii++) { // 三角ポリゴン数

			TriPoint triPoint = (TriPoint)array02[ii];

			if (triPointTile.hasSameTriangle(triPoint)) {

				double area3d = triPoint.getArea3D();

				boolean hide = isHide(count0++);

				Point3d reference0 = triPoint.getReferPoint();
				// apex0 is added again at the end to close the polyline, which is why the capacity
				// is 4.
				Polyline3d polyline3d = new Polyline3d(4);
				polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
				polyline3d.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
				polyline3d.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);
				polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);

				checkInfo0.addInfo(count0,
						"3点が同じ座標の三角ポリゴン（同じ形の三角ポリゴンの有無） "
						+ "面積(3D)=" + Fmt.fmt(area3d, DECIMAL_PLACE_6) + " "
						+ Fmt.getCoord(reference0, hide),
						hide ? null : polyline3d, hide ? null : reference0, hide ? null : polyline3d);
			}

		}

		if (count0 == 0) {

			rptCont.report(Reportable.REPORT, "3点が同じ座標の三角ポリゴンはありません");
		}
		else {

			rptCont.report(Reportable.REPORT, "3点が同じ座標の三角ポリゴンが" + count0 + "個あります");
		}

	}

	/**
	 * 2点が同じ座標の三角ポリゴン（面積がゼロ）をリストアップする
	 */
	private void processSameTwo(CheckInfo checkInfo0) {

		// Scans TIN indices 0 to 2 and tests each triangle's three edges (1-2, 2-3 and 3-1) for
		// exactly equal x, y and z. Every equal pair is a separate entry, so a triangle whose
		// three points all coincide gives three entries.
		LandReport rptCont = appMediator.getLandReport();
		Point3d[] point3d = new Point3d[3];

		int count0 = 0;

		// TINのインデックス0〜2
		for (int kk = 0; kk < 3; kk++) {

			// A new list is made for each index. getTriPoint fills it and returns the count, and
			// an index with no triangles is skipped.
			ArrayList triPointList = new ArrayList(1000000);

			int count1 = appMediator.getTriPoint(kk, triPointList);

			if (count1 <= 0) {
				continue;
			}

			TriPoint[] tri = TriPointUtil.systemArraycopy(triPointList);

			for (int ii = 0; ii < tri.length; ii++) { // 三角ポリゴン数

				TriPoint triPoint8 = tri[ii];
				point3d[0] = triPoint8.apex0;
				point3d[1] = triPoint8.apex1;
				point3d[2] = triPoint8.apex2;

				for (int ss = 0; ss < 3; ss++) {

					// tt is the next vertex, with wrap-around, so ss = 2 is compared with vertex
					// 0.
					int tt = ss == 2 ? 0 : ss + 1;

					if (point3d[ss].x != point3d[tt].x ||
							point3d[ss].y != point3d[tt].y ||
							point3d[ss].z != point3d[tt].z) {

						continue;
					}
					
					boolean hide = isHide(count0++);

					// The reference point is a copy, so the entry does not hold the triangle's own
					// Point3d.
					Point3d reference0 = (Point3d)point3d[ss].clone();
					Polyline3d polyline3d = triPoint8.createPolyline3d();

					checkInfo0.addInfo(
							count0,
							"2点が同じ座標の三角ポリゴン（面積がゼロの三角ポリゴン） " + (ss + 1) + "-" + (tt + 1) + "点 " + Fmt.getCoord(point3d[ss], hide),
							hide ? null : polyline3d, hide ? null : reference0, hide ? null : polyline3d);

				} // ss
			} // ii
		} // kk

		if (count0 == 0) {

			rptCont.report(Reportable.REPORT, "2点が同じ座標の三角ポリゴンはありません");
		}
		else {

			rptCont.report(Reportable.REPORT, "2点が同じ座標の三角ポリゴンが" + count0 + "個あります");
		}
	}

	/**
	 * 等高線上のフラットな三角ポリゴンをリストアップする
	 */
	private void processListupFlat(CheckInfo checkInfo0) {

		// Lists the horizontal triangles of tile 0. They can be filtered by how many apexes lie on
		// contour segments taken from DM data, and are then sorted by 2D area, largest first,
		// before being listed.
		LandReport rptCont = appMediator.getLandReport();

		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		
		ArrayList triPointList = triPointTile.getTriPointList();

		int count = triPointList.size();
		if (count == 0) {

			rptCont.report(Reportable.WARNING, "ポリゴンデータがありません");
			return;
		}

		// The contour tile is required even when no apex filter is chosen; without DM contour data
		// the check stops with a warning.
		CheckSegmentTile checkSegmentTile = createCheckSegmentTile();

		if (checkSegmentTile == null) {
			
			rptCont.report(Reportable.WARNING, "等高線データがありません");
			return;
		}
		
		Object[] array02 = triPointList.toArray();

		// The dialog options are tested in the order 3, 2, 1, 0 and the first one set wins. If
		// none is set, −1 keeps every horizontal triangle.
		int apexCount = -1;   // 等高線上の頂点数で絞り込まない
		String title0 = "";
		if (checkSegmentTile != null) {

			if (tinCheckDialog.isFlat3()) {

				apexCount = 3;
				title0 = "３点が等高線上の";
			}
			else if (tinCheckDialog.isFlat2()) {

				apexCount = 2;
				title0 = "２点が等高線上の";
			}
			else if (tinCheckDialog.isFlat1()) {

				apexCount = 1;
				title0 = "１点が等高線上の";
			}
			else if (tinCheckDialog.isFlat0()) {

				apexCount = 0;
				title0 = "０点が等高線上の";
			}
		}

		ArrayList flatList = new ArrayList(10000);
		for (int ii = 0; ii < count; ii++) {

			TriPoint triPoint8 = (TriPoint)array02[ii];
			if (triPoint8.isHorizontalTriangle()) { // 水平な三角形

				if (apexCount >= 0) {

					int count9 = 0;

					boolean result = checkSegmentTile.isOnSegment(triPoint8.apex0.x, triPoint8.apex0.y);
					if (result) {

						count9++;
					}
					result = checkSegmentTile.isOnSegment(triPoint8.apex1.x, triPoint8.apex1.y);
					if (result) {

						count9++;
					}
					result = checkSegmentTile.isOnSegment(triPoint8.apex2.x, triPoint8.apex2.y);
					if (result) {

						count9++;
					}

					// The count must match exactly, so choosing 2 leaves out triangles with three
					// apexes on contours.
					if (count9 != apexCount) continue;
				}

				DataSet dataSet = new DataSet(triPoint8);
				flatList.add(dataSet);
			}

		}
		int count1 = flatList.size();
		if (count1 == 0) {

			rptCont.report(Reportable.REPORT, title0 + "フラットな三角ポリゴンはありません");
			return;
		}

		rptCont.report(Reportable.REPORT, title0 + "フラットな三角ポリゴンが" + count1 + "個あります");

		Object[] array04 = flatList.toArray();

		// DataSet.compareTo orders by descending area, so areas 2.0, 5.0 and 3.5 come out as 5.0,
		// 3.5 and 2.0.
		Arrays.sort(array04);

		for (int ii = 0; ii < count1; ii++) {

			DataSet dataSet = (DataSet)array04[ii];

			TriPoint triPoint8 = dataSet.triPoint;

			// Numbering and hiding follow the sorted order, not the order of the tile.
			boolean hide = isHide(ii);

			Point3d reference0 = triPoint8.getReferPoint();
			Polyline3d polyline3d = new Polyline3d(4);
			polyline3d.add(triPoint8.apex0.x, triPoint8.apex0.y, triPoint8.apex0.z);
			polyline3d.add(triPoint8.apex1.x, triPoint8.apex1.y, triPoint8.apex1.z);
			polyline3d.add(triPoint8.apex2.x, triPoint8.apex2.y, triPoint8.apex2.z);
			polyline3d.add(triPoint8.apex0.x, triPoint8.apex0.y, triPoint8.apex0.z);

			checkInfo0.addInfo(
					ii + 1,
					title0 + "フラットな面" + " 面積=" + Fmt.fmtX(dataSet.area) + "㎡ " + Fmt.getCoord(reference0, hide),
					hide ? null : polyline3d, hide ? null : reference0, hide ? null : polyline3d);
		} // ii
	}

	/**
	 * Builds the contour lookup in two passes. The first joins all DM bounding boxes and totals
	 * their vertices to size the tile. The second adds only the polylines marked as contours. Null
	 * is returned when there is no DM data or no vertex.
	 */
	private CheckSegmentTile createCheckSegmentTile() {
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();

		int count = dmMediatorList.size();
		if (count == 0) {

			return null;
		}

		Rect3d allDataBoundaryRect = new Rect3d();
		int count0 = 0;

		for (int ii = 0; ii < count; ii++) {

			DMMediator dmMediator = (DMMediator)dmMediatorList.get(ii);

			DMData dmData = dmMediator.getDmData();

			Rect3d boundaryRect0 = dmData.getBoundingBox();

			allDataBoundaryRect.union(boundaryRect0);

			count0 += dmData.getVertexCount(true);
		}

		// A zero vertex total returns null before any tile is built.
		if (count0 == 0) return null;

		// The tile covers only the XY extent of the joined box; Z is dropped.
		Rect2d allSizeRect = new Rect2d(
				allDataBoundaryRect.minX, allDataBoundaryRect.minY,
				allDataBoundaryRect.maxX, allDataBoundaryRect.maxY);

		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(allSizeRect, count0, SEGMENT_PER_TILE);

		for (int ii = 0; ii < count; ii++) {

			DMMediator dmMediator = (DMMediator)dmMediatorList.get(ii);
			DMData dmData = dmMediator.getDmData();

			ArrayList list = dmData.getPolyline3dList();

			int size = list.size();
			if (size <= 0) continue;

			Object[] array = list.toArray();

			for (int jj = 0; jj < size; jj++) {

				DMPolyline dmPolyline = (DMPolyline)array[jj];

				if (!dmPolyline.isContour()) continue;

				checkSegmentTile.addPolyline(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
			} // jj
		} // ii

		return checkSegmentTile;
	}

	/**
	 * 座標を隠すかどうか
	 * 
	 * @param ii 項目の番号
	 * @return 隠すとき true
	 */
	private boolean isHide(int ii) {

		// For the listed option key types nothing is ever hidden. For any other type, AppOpt.hide
		// decides by item index.
		switch (AppOpt.getOptKeyType()) {

		case 44:
		case 45:
		case 51:
		case 52:

			return false;
		}
		
		return AppOpt.hide(ii);
	}
	
	// デバッグ用
	private void processTest0(CheckInfo checkInfo0) {

		Chk.wrt("TINCheckAction::processTest0 called");

		LandReport rptCont = appMediator.getLandReport();

		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		if (triPointTile == null) return;
		
		TriPoint[] triPoint = triPointTile.getTriPointArray();
		
		if (triPoint == null) return;

		Chk.wrt("TINCheckAction::processTest0 triPoint.length = " + triPoint.length);
		
		Area2d area2d = null;
		
		for (int ii = 0; ii < triPoint.length; ii++) {
			
			Chk.wrt("TINCheckAction::processTest0 ii=" + ii + " / " + triPoint.length);
			if (triPoint[ii].getArea2D() <= 0.0) continue;
			
			Polyline3d polyline3d = triPoint[ii].createPolyline3d();
			
			if (area2d == null) {
				
				area2d = new Area2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
			}
			else {
				
				area2d.add(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
			}
		}
		
		if (area2d == null) return;
		
		Chk.wrt("TINCheckAction::processTest0 before getLoops");
		Polyline3d[] polyline3d = area2d.getLoops();

		if (polyline3d == null) {
			
			Chk.wrt("TINCheckAction::processTest0 null polyline3d");
			return;
		}
		
		Chk.wrt("TINCheckAction::processTest0 polyline3d.length = " + polyline3d.length);
	}
	
	
	/**
	 * 三角形と三角形の重なり・交差(XYの2次元)をリストアップする
	 */
	private void processListupOverlap(CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// Triangles of tile 0 are sorted by 3D area, largest first, and checked one at a time
		// against those already in the checker. A triangle with no overlap candidates is added to
		// the checker. A triangle that has candidates is reported but not added, so later
		// triangles are compared only against triangles that had none.
		ArrayList triPointList = new ArrayList(1000000);
		if (appMediator.getTriPoint(0, triPointList) <= 0) {

			return;
		}

		TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointList);
		// 3D面積の大きい順に並べる
		TriPoint[] triPointSorted = TriPointSort.sortFromLargeArea3D(triPoint);
		
		Rect2d roundRect = new Rect2d();
		roundRect.expand(triPointSorted);
		
		// The checker covers the XY extent of all triangles and is sized for all of them.
		TriPointChecker triPointChecker = new TriPointChecker(roundRect, triPointSorted.length);

		int count = 0;
		
		for (int ii = 0; ii < triPointSorted.length; ii++) {

			TriPoint triPoint10 = triPointSorted[ii];
			
			TriPoint[] triPoint3 = triPointChecker.getOverlapTriangle(
					triPoint10.apex0.x, triPoint10.apex0.y,
					triPoint10.apex1.x, triPoint10.apex1.y,
					triPoint10.apex2.x, triPoint10.apex2.y);
			if (triPoint3 == null) {
				
				triPointChecker.addTriPoint(triPointSorted[ii]);
				
				continue;
			}

			Chk.wrt("TINCheckAction::processListupOverlap triPoint3.length = " + triPoint3.length);
			
			double areaOrg = triPoint10.getArea2D(); // 三角形の２次元の面積
			double areaOrg3d = triPoint10.getArea3D(); // 三角形の３次元の面積
			int count0 = 0;

			for (int jj = 0; jj < triPoint3.length; jj++) {

				double areaCur = triPoint3[jj].getArea2D();
				double areaCur3d = triPoint3[jj].getArea3D();

				double areaInter = TriPointUtil.getIntersectionArea2D(triPoint10, triPoint3[jj]);
				Chk.wrt("TINCheckAction::processListupOverlap ii = " + ii + " jj = " + jj + " area2dI = " + areaInter);

				// Only a positive intersection area counts, so candidates that merely touch are
				// ignored.
				if (areaInter <= 0.0) continue;

				String message = "三角形の重複";

				message += " " + (jj + 1) + "/" + triPoint3.length;
				message += " 三角形の面積(2D)=" + Fmt.fmt(areaCur, DECIMAL_PLACE_6);
				message += " 三角形の面積(3D)=" + Fmt.fmt(areaCur3d, DECIMAL_PLACE_6);

				// 3D areas within 0.000001 of each other are marked 同じ面積 in place of the overlap
				// area.
				if (Math.abs(areaCur3d - areaOrg3d) < 0.000001) {

					message += " 同じ面積(3D)";
				}
				else{

					message += " 重なりの面積(2D)=" + Fmt.fmt(areaInter, DECIMAL_PLACE_6);
				}

				Point3d triPoint5 = triPoint3[jj].getReferPoint();

				Polyline3d polyline3d5 = triPoint3[jj].createPolyline3d();

				// Partner entries use count + 1, the same number the triangle being checked
				// receives below once count is incremented. This links the entries in checkInfo1
				// to their entry in checkInfo0.
				checkInfo1.addInfo(count + 1, message, polyline3d5, triPoint5, polyline3d5);
				count0++;

			} // jj

			if (count0 > 0) {

				String message2 = "三角形の重複";

				message2 += " 三角形の面積(2D)=" + Fmt.fmt(areaOrg, DECIMAL_PLACE_6);
				message2 += " 三角形の面積(3D)=" + Fmt.fmt(areaOrg3d, DECIMAL_PLACE_6);
				message2 += " 相手の数=" + count0;

				Point3d triPoint6 = triPoint10.getReferPoint();
				Polyline3d polyline3d6 = triPoint10.createPolyline3d();

				count++;

				checkInfo0.addInfo(count, message2, polyline3d6, triPoint6, polyline3d6);
			}
		} // ii

		// No overlap is reported at REPORT level; any overlap is reported as a WARNING.
		if (count == 0) {

			landReport.report(Reportable.REPORT, "三角形と三角形の重なり・交差（XYの２次元の重なり・交差） = " + count);
		}
		else {

			landReport.report(Reportable.WARNING, "三角形と三角形の重なり・交差（XYの２次元の重なり・交差） = " + count);
		}

	}

	/**
	 * 三角形全体の輪郭のポリラインをリストアップする
	 */
	private void processListupPath(CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// Adds every triangle with non-zero 3D area to a network. Each link whose isDoneBoth is
		// false is copied as a bare edge into a second network, whose paths become polylines
		// sorted by 2D length. Each path is listed, and a single path is reported at REPORT level
		// while any other number is reported as a WARNING.
		ArrayList triPointList = new ArrayList(1000000);
		if (appMediator.getTriPoint(0, triPointList) <= 0) {

			return;
		}

		TriPoint[] triPoint0 = TriPointUtil.systemArraycopy(triPointList);
		if (triPoint0 == null) return;
		
		Chk.wrt("TINCheckAction::processListupPath triPoint0.length = " + Fmt.insertComma(triPoint0.length));
		
		Rect2d roundRect = new Rect2d();
		roundRect.expand(triPoint0);

		NetWork netWork = new NetWork(roundRect, triPoint0.length);
		
		for (int ii = 0; ii < triPoint0.length; ii++) {
			
			TriPoint triPoint = triPoint0[ii];

			// Only an exact zero 3D area is skipped; very thin triangles are still added.
			if (triPoint.getArea3D() == 0.0) {
				
				Chk.wrt("TINCheckAction::processListupPath skip area3D is zero ii = " + ii);
				continue;
			}
			
			netWork.addTriangle(
					triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
					triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
					triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);
		}
		
		NetLink[] netLink = netWork.getLinkArray2();
		if (netLink == null) {
			
			ErrorLog.println("TINCheckAction::processListupPath netLink is null");
			return;
		}

		
		// The second network is sized by the number of links from the first.
		NetWork netWork1 = new NetWork(roundRect, netLink.length);
		
		for (int ii = 0; ii < netLink.length; ii++) {
			
			if (netLink[ii].isDoneBoth()) continue;
			
			NetNode initNode = netLink[ii].getInitNode();
			NetNode termNode = netLink[ii].getTermNode();
			
			netWork1.addTriangleEdge(
					initNode.x, initNode.y, initNode.z,
					termNode.x, termNode.y, termNode.z);
		}
		
		NetPath[] netPath1 = netWork1.getNetPath();
		if (netPath1 == null) {
			
			ErrorLog.println("TINCheckAction::processListupPath netPath1 is null");
			return;
		}
		Chk.wrt("TINCheckAction::processListupPath netPath1.length = " + Fmt.insertComma(netPath1.length));
		
		
		Polyline3d[] path0 = new Polyline3d[netPath1.length];
		
		for (int ii = 0; ii < netPath1.length; ii++) {
			
			path0[ii] = netPath1[ii].createPolyline3d();
		}
		
		Polyline3d[] path00 = Polyline3dUtil.sortFromLonger2D(path0);
		
		for (int ii = 0; ii < path00.length; ii ++) {
			
			Polyline3d outline = (Polyline3d)path00[ii].clone();
			
			Point3d pos0 = outline.getFirstPoint();
			Point3d pos1 = outline.getLastPoint();
			
			String message1 = "輪郭のポリライン "
					+ "長さ(2D)=" + Fmt.fmt(outline.getLength2D(), 3)
					;
			
			// A path closed in 3D gets one entry at its start point. An open path gets two entries
			// with the same number, one for its start and one for its end.
			if (outline.isClosed3D()) {
				
				checkInfo0.addInfo(ii + 1, message1 + " 始点と終点は同じXYZ座標", outline, pos0, outline);
			}
			else {
				
				checkInfo0.addInfo(ii + 1, message1 + " 始点", outline, pos0, outline);
				checkInfo0.addInfo(ii + 1, message1 + " 終点", outline, pos1, outline);
			}
		
			
		}
		
		int n04 = path00.length;
		if (n04 == 1) {
		
			landReport.report(Reportable.REPORT, "三角形と三角形全体の輪郭のポリライン（ポリゴンではない） = " + n04);
		}
		else {
		
			landReport.report(Reportable.WARNING, "三角形と三角形全体の輪郭のポリライン（ポリゴンではない） = " + n04);
		}
		
		
	}

	/**
	 * 三角ポリゴンと2D面積の組(面積の大きい順にソートする)
	 */
	private class DataSet implements Comparable {

		TriPoint triPoint;
		double area;

		DataSet(TriPoint triPoint_) {

			triPoint = triPoint_;
			// The 2D area is computed once here, so sorting compares stored values and does not
			// recompute them.
			area = triPoint_.getArea2D();
		}

		@Override
		public int compareTo(Object o) {

			// The sign is reversed against natural order, so the larger area sorts first and equal
			// areas return 0.
			DataSet dataSet = (DataSet)o;

			if (area > dataSet.area) return -1;
			if (area < dataSet.area) return 1;

			return 0;
		}
	}
}
