/*
 * Marks the parts of lines of the chosen class codes that fall inside bridge, building or
 * projection polygons with hidden kind 1, and splits each line where it crosses a polygon outline.
 * The menu action counts lines per class code, shows a modal dialog, and then runs the work on a
 * new thread. process2 builds one triangulated tile per chosen polygon kind and feeds each tile's
 * outer edges into a shared CheckSegmentTile. process3 then walks every line, cuts it at those
 * edges, tests each piece against the tiles, and rewrites or clones the line. Changed lines are
 * collected, sorted, listed as confirm entries and recorded in one undo edit.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.TextPlacing;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMCompareLength;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMNetworkUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DMScene;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetPolygonUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 等高線間断区分
 * 道路橋・建物・射影部(上端線と下端線)のポリゴンの中にある線の部分に間断区分(1)を設定する。
 * 線はポリゴンの境界で分割する。ポリゴンを作る処理は他のアクションからも使う。
 */
public class ContourHiddenAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "等高線間断区分";

	/** タイル当たりの線分の数 */
	private static final int SEGMENT_PER_TILE = 10;

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/** 道路橋(高架部)の分類コード */
	static final int CLASS_CODE_BRIDGE = 2203;

	/** 建物の分類コード (普通建物～堅ろう無壁舎) */
	static final int CLASS_CODE_HOUSE_FIRST = 3001;
	/**
	 * isHousePolygon accepts class codes in the inclusive range from FIRST to LAST, so 3001
	 * through 3004.
	 */
	static final int CLASS_CODE_HOUSE_LAST = 3004;

	/** 射影部の上端線・下端線の図形区分 */
	static final int FIGURE_KIND_UP = 11;
	/**
	 * confirmProjectionPolygon selects every class code that has at least one undeleted line of
	 * either of these figure kinds, and builds one network per such code.
	 */
	static final int FIGURE_KIND_DOWN = 12;

	/** 確認用のTINのグループ */
	private static final int TIN_GROUP_ID = 1;

	private AppMediator appMediator;
	/**
	 * Created on first use and reused afterwards, so its settings and selections carry over
	 * between runs; process1 and process2 read its options after it closes.
	 */
	private ContourHiddenDialog contourHiddenDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public ContourHiddenAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every loaded DM source is counted so the dialog can show, per class code, how many 2D
		// and 3D lines exist.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmMediatorList == null || dmMediatorList.size() <= 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "ContourHiddenDialog", landFrame);
			return;
		}
		// Both arrays are indexed directly by class code, so they need CLASS_CODE_COUNT slots.
		int[] count2D = new int[CLASS_CODE_COUNT];
		int[] count3D = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmMediatorList.size(); i++) {
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			dmData.getClassCodeCountPolyline(count2D, count3D, true, true);
		}
		appMediator.popReportPanel();
		boolean isExtend = appMediator.isExtendDm();
		// The first call builds and centers the dialog; later calls only refresh its counts and
		// clear its OK flag through initialize.
		if (contourHiddenDialog == null) {
			contourHiddenDialog = new ContourHiddenDialog(MENU_NAME, count2D, count3D, isExtend, landFrame, appMediator);
			contourHiddenDialog.initialize(count2D, count3D, isExtend);
			contourHiddenDialog.pack();
			contourHiddenDialog.setLocationToCenter(landFrame);
		} else {
			contourHiddenDialog.initialize(count2D, count3D, isExtend);
		}
		// The dialog is modal, so this blocks until OK or Cancel disposes it.
		contourHiddenDialog.setVisible(true);
		if (!contourHiddenDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		// The work runs off the event thread so the window keeps repainting; process0 shows the
		// wait cursor meanwhile.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				process0();
			}
		});
		thread.start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is restored in finally, so it comes back on the out-of-memory path
		// as well.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1();
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// checkedInfo collects where lines were split and where bridge endpoints were joined;
		// confirmInfo collects each line that received hidden kind 1.
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		// processPolyline stores pre-states into this edit as lines change; it is only ended and
		// registered for undo when confirmInfo is not empty.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), MENU_NAME + "による修正");

		process2(checkedInfo, confirmInfo, geoStateEdit);

		appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		if (contourHiddenDialog.isReport()) {
			checkedInfo.report(landReport);
			confirmInfo.report(landReport);
		}
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// Confirm entries take priority in the coordinate list; checked entries are shown only
		// when no line was changed.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		appMediator.showReportLastRow();
	}

	private void process2(CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		// The dialog sets true at each chosen class code; process3 skips lines whose code is
		// false.
		boolean[] selectedCode = new boolean[CLASS_CODE_COUNT];
		contourHiddenDialog.getSelectedCode(selectedCode);

		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		// The union of all data bounds and the total vertex count size the segment tile grid, at
		// SEGMENT_PER_TILE segments per tile.
		Rect3d bbox = new Rect3d();
		int size = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			bbox.union(dmDataArray[i].getBoundingBox());
			size += dmDataArray[i].getVertexCount(false);
		}
		if (size < 4) {
			return; // 頂点が少なければ処理しない
		}
		Rect2d bbox2 = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(bbox2, size, SEGMENT_PER_TILE);

		// Each selected polygon kind contributes at most one tile, and nameList keeps the matching
		// display label at the same index.
		ArrayList<TriPointTile> tileList = new ArrayList<TriPointTile>(3);
		ArrayList<String> nameList = new ArrayList<String>(3);
		if (contourHiddenDialog.isBridge()) {
			CheckInfo checkInfoBridge = new CheckInfo(100);
			// createBridgePolygon adds its own outline to checkSegmentTile, while the house and
			// projection tiles get theirs through addOutline here.
			TriPointTile tile = createBridgePolygon(checkSegmentTile, checkedInfo, checkInfoBridge, appMediator);
			landReport.report(Reportable.REPORT, "道路橋ポリゴンの数=" + checkInfoBridge.size());
			if (tile != null) {
				tileList.add(tile);
				nameList.add("道路橋確認用");
			}
		}
		if (contourHiddenDialog.isHouse()) {
			CheckInfo checkInfoHouse = new CheckInfo(100);
			TriPointTile tile = createHousePolygon(checkInfoHouse, appMediator);
			landReport.report(Reportable.REPORT, "建物ポリゴンの数=" + checkInfoHouse.size());
			if (tile != null) {
				addOutline(tile, checkSegmentTile);
				tileList.add(tile);
				nameList.add("建物確認用");
			}
		}
		if (contourHiddenDialog.isProjection()) {
			// confirm is false, so the projection tile is neither drawn nor counted in the report
			// at this point; it is drawn below only when the show-polygon option is on.
			TriPointTile tile = confirmProjectionPolygon(null, false, appMediator);
			if (tile != null) {
				addOutline(tile, checkSegmentTile);
				tileList.add(tile);
				nameList.add("射影部確認用");
			}
		}
		if (tileList.isEmpty()) {
			landReport.report(Reportable.WARNING, "間断区分を設定するポリゴンがありません");
			return;
		}

		ArrayList dmCompareList = new ArrayList(1000);
		process3(selectedCode, tileList.toArray(new TriPointTile[tileList.size()]), checkSegmentTile, checkedInfo,
				dmCompareList, geoStateEdit, appMediator);
		// Sorted by the natural order of DMCompareLength before numbering, so confirm entries 1,
		// 2, 3 follow that order.
		Collections.sort(dmCompareList);
		for (int i = 0; i < dmCompareList.size(); i++) {
			DMPolyline dmPolyline = ((DMCompareLength) dmCompareList.get(i)).getDmPolyline();
			// When AppOpt.hide returns true for index i, the coordinate text is formatted as
			// hidden and the entry carries no element and no point.
			boolean hidden = AppOpt.hide(i);
			Point3d p = dmPolyline.getReferPoint(true);
			confirmInfo.addInfo(i + 1, "間断区分を設定 " + dmPolyline.getFileName() + " " + DMInfo.getMessage(dmPolyline, false)
					+ " " + Fmt.getCoord(p, dmPolyline.is3D(), hidden), hidden ? null : dmPolyline, hidden ? null : p);
		}
		if (dmCompareList.isEmpty()) {
			landReport.report(Reportable.REPORT, "ポリゴン内で間断区分を設定した要素はありません");
		} else {
			landReport.report(Reportable.REPORT, dmCompareList.size() + "個の要素に間断区分を設定しました");
		}
		if (contourHiddenDialog.isShowPolygon()) {
			for (int i = 0; i < tileList.size(); i++) {
				addSceneGraph(tileList.get(i), 9, nameList.get(i), appMediator);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// ポリゴン

	/**
	 * 道路橋(高架部)の線からポリゴンを作る。
	 * 線の途中に乗る端点で線を分け、残った端点は最も近い他の線とつないで閉じる。
	 * @param checkSegmentTile ポリゴンの境界を加える (null 可)
	 * @param checkInfo 端点をつないだ位置の記録先 (null 可)
	 * @param checkInfoBridge 道路橋ポリゴンの記録先 (null 可)
	 * @param appMediator AppMediator
	 * @return 道路橋ポリゴンのTIN (ない場合は null)
	 */
	public static TriPointTile createBridgePolygon(CheckSegmentTile checkSegmentTile, CheckInfo checkInfo,
			CheckInfo checkInfoBridge, AppMediator appMediator) {
		// Every undeleted bridge line except figure kind 99 is gathered, while a 2D rectangle
		// grows around their vertices and their vertex total is summed.
		DMData[] dmDataArray = appMediator.getDmDataArray();
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>(100);
		Rect2d rect = new Rect2d();
		int count = 0;
		if (dmDataArray != null) {
			for (int i = 0; i < dmDataArray.length; i++) {
				DMPolyline[] array = dmDataArray[i].getDmPolylineArray(CLASS_CODE_BRIDGE);
				if (array == null) {
					continue;
				}
				for (int j = 0; j < array.length; j++) {
					if (array[j].isDeleted() || array[j].getFigureKind() == 99) {
						continue;
					}
					list.add(array[j]);
					rect.expand(array[j].getCount(), array[j].getX(), array[j].getY());
					count += array[j].getCount();
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		// The network is sized to twice the vertex total of the gathered lines.
		NetWork netWork = new NetWork(rect, count * 2);
		for (DMPolyline dmPolyline : list) {
			netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
		}
		// Endpoints lying on other lines are inserted first, so only the ends still open are then
		// joined to the nearest line, and those joins are logged in checkInfo before rings are
		// formed.
		netWork.insertTerminalLink();
		netWork.insertTerminalLinkNear(checkInfo);
		netWork.createPolygon(false, null, null);
		// Each resulting polygon is logged into checkInfoBridge, whose size process2 reports as
		// the bridge polygon count.
		TriPointTile tile = createTriPointTile(netWork.getNetPolygon(), checkInfoBridge, "道路橋ポリゴン");
		if (tile != null && checkSegmentTile != null) {
			addOutline(tile, checkSegmentTile);
		}
		return tile;
	}

	/**
	 * 建物の閉じた線からポリゴンを作る (図形区分 32～35, 99 は除く)。
	 * @param checkInfoHouse 建物ポリゴンの記録先 (null 可)
	 * @param appMediator AppMediator
	 * @return 建物ポリゴンのTIN (ない場合は null)
	 */
	public static TriPointTile createHousePolygon(CheckInfo checkInfoHouse, AppMediator appMediator) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return null;
		}
		// Each qualifying closed line becomes a PolygonOutside, and all of them are triangulated
		// together into one tile.
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>(1000);
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] array = dmDataArray[i].getDmPolylineArray();
			if (array == null) {
				continue;
			}
			for (int j = 0; j < array.length; j++) {
				if (!isHousePolygon(array[j])) {
					continue;
				}
				Polyline3d polyline3d = array[j].createPolyline3d();
				list.add(new PolygonOutside(polyline3d));
				// Each entry carries the outline and a label point placed inside it.
				if (checkInfoHouse != null) {
					checkInfoHouse.addInfo(checkInfoHouse.size() + 1, "建物ポリゴン " + DMInfo.getMessage(array[j], true),
							polyline3d, TextPlacing.getInsidePoint(polyline3d), polyline3d);
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return PolygonOutsideUtil.createTriPointTile(list.toArray(new PolygonOutside[list.size()]));
	}

	/**
	 * 建物ポリゴンとなる線か
	 * @param dmPolyline 線
	 * @return 削除されていない、建物の分類コードの閉じた線の場合true
	 */
	public static boolean isHousePolygon(DMPolyline dmPolyline) {
		if (dmPolyline.isDeleted()) {
			return false;
		}
		int classCode = dmPolyline.getClassCode();
		if (classCode < CLASS_CODE_HOUSE_FIRST || CLASS_CODE_HOUSE_LAST < classCode) {
			return false;
		}
		int figureKind = dmPolyline.getFigureKind();
		if ((32 <= figureKind && figureKind <= 35) || figureKind == 99) {
			return false;
		}
		return dmPolyline.getCount() >= 4 && dmPolyline.isClosed2D();
	}

	/**
	 * 射影部の上端線と下端線からポリゴンを作り、確認表示する。
	 * @param checkInfo 射影部ポリゴンの記録先 (null 可)
	 * @param confirm true の場合、ポリゴンを表示し、数をレポートに出す
	 * @param appMediator AppMediator
	 * @return 射影部ポリゴンのTIN (ない場合は null)
	 */
	public static TriPointTile confirmProjectionPolygon(CheckInfo checkInfo, boolean confirm, AppMediator appMediator) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		CheckInfo checkInfoProjection = new CheckInfo(100);
		ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(1000);
		if (dmDataArray != null) {
			// 上端線・下端線のある分類コード
			boolean[] isTarget = new boolean[CLASS_CODE_COUNT];
			for (int i = 0; i < dmDataArray.length; i++) {
				DMPolyline[] array = dmDataArray[i].getDmPolylineArray();
				if (array == null) {
					continue;
				}
				for (int j = 0; j < array.length; j++) {
					int figureKind = array[j].getFigureKind();
					if (!array[j].isDeleted() && (figureKind == FIGURE_KIND_UP || figureKind == FIGURE_KIND_DOWN)) {
						// The flag array is indexed by class code, so codes must be below
						// CLASS_CODE_COUNT.
						isTarget[array[j].getClassCode()] = true;
					}
				}
			}
			for (int classCode = 0; classCode < isTarget.length; classCode++) {
				if (!isTarget[classCode]) {
					continue;
				}
				// Networks are built one class code at a time, so upper and lower lines of
				// different codes are never combined into one polygon.
				NetWork netWork = DMNetworkUtil.createNetWorkUpDown(dmDataArray, classCode, FIGURE_KIND_UP,
						FIGURE_KIND_DOWN, true);
				if (netWork == null) {
					continue;
				}
				TriPointTile tile = createTriPointTile(netWork.getNetPolygon(), checkInfoProjection,
						"上端線と下端線からなるポリゴン 分類コード=" + classCode);
				if (tile != null) {
					// The triangles of every per-code tile are pooled here and rebuilt below into
					// one combined tile.
					tile.getTriPoint(triPointList);
				}
			}
		}
		TriPointTile tile = null;
		if (!triPointList.isEmpty()) {
			tile = TriPointTileUtil.createTriPointTile(triPointList.toArray(new TriPoint[triPointList.size()]));
		}
		if (confirm) {
			if (tile != null) {
				addSceneGraph(tile, 9, "射影部確認用", appMediator);
			}
			LandReport landReport = appMediator.getLandReport();
			if (checkInfoProjection.size() == 0) {
				landReport.report(Reportable.REPORT, "射影部のポリゴンはありません");
			} else {
				landReport.report(Reportable.REPORT, "射影部ポリゴンが" + checkInfoProjection.size() + "個あります");
			}
		}
		// checkInfoProjection is always filled so the count can be reported; it is merged into the
		// caller's record only when one is given.
		if (checkInfo != null) {
			checkInfo.merge(checkInfoProjection);
		}
		return tile;
	}

	/**
	 * ネットワークのポリゴンをTINにする
	 */
	private static TriPointTile createTriPointTile(NetPolygon[] netPolygons, CheckInfo checkInfo, String message) {
		// Returns null when there are no polygons or when triangulation yields no triangles;
		// callers treat null as "no polygon of this kind".
		if (netPolygons == null || netPolygons.length == 0) {
			return null;
		}
		if (checkInfo != null) {
			// Polygons are logged before triangulation, so they are counted even if triangulation
			// then produces nothing.
			for (int i = 0; i < netPolygons.length; i++) {
				Polyline3d polyline3d = netPolygons[i].createPolyline3d();
				checkInfo.addInfo(checkInfo.size() + 1, message, polyline3d, TextPlacing.getInsidePoint(polyline3d),
						polyline3d);
			}
		}
		TriPoint[] triPoints = NetPolygonUtil.createTriPoint(netPolygons);
		if (triPoints == null || triPoints.length == 0) {
			return null;
		}
		return TriPointTileUtil.createTriPointTile(triPoints);
	}

	/**
	 * TINの外周(1つの三角形だけが持つ辺)を境界線分として加える
	 * @param tile TIN
	 * @param checkSegmentTile 境界線分群
	 */
	public static void addOutline(TriPointTile tile, CheckSegmentTile checkSegmentTile) {
		ArrayList triPointList = new ArrayList(tile.size());
		tile.getTriPoint(triPointList);
		// An edge shared by two triangles is interior, and one seen only once lies on the outline;
		// for example, two triangles forming a square share the diagonal (count 2), leaving four
		// outline edges (count 1).
		HashMap<String, Point3d[]> edgeMap = new HashMap<String, Point3d[]>(triPointList.size() * 3);
		HashMap<String, Integer> countMap = new HashMap<String, Integer>(triPointList.size() * 3);
		for (int i = 0; i < triPointList.size(); i++) {
			TriPoint t = (TriPoint) triPointList.get(i);
			Point3d[][] edges = { { t.apex0, t.apex1 }, { t.apex1, t.apex2 }, { t.apex2, t.apex0 } };
			for (int k = 0; k < edges.length; k++) {
				String key = getEdgeKey(edges[k][0], edges[k][1]);
				Integer n = countMap.get(key);
				countMap.put(key, (n == null) ? 1 : n + 1);
				// For a repeated key the last pair seen is kept; either orientation gives the same
				// segment.
				edgeMap.put(key, edges[k]);
			}
		}
		for (String key : countMap.keySet()) {
			if (countMap.get(key) != 1) {
				continue;
			}
			Point3d[] edge = edgeMap.get(key);
			checkSegmentTile.addSegment(edge[0].x, edge[0].y, edge[0].z, edge[1].x, edge[1].y, edge[1].z, tile);
		}
	}

	/**
	 * 向きによらない辺のキー (座標はmm単位で丸める)
	 */
	private static String getEdgeKey(Point3d p0, Point3d p1) {
		// Coordinates are rounded to millimetres so a vertex shared by neighbouring triangles
		// gives the same key despite floating-point noise; z is left out, so edges are matched in
		// plan. For example, (1.2344, 5.0) becomes "1234,5000".
		String k0 = Math.round(p0.x * 1000.0) + "," + Math.round(p0.y * 1000.0);
		String k1 = Math.round(p1.x * 1000.0) + "," + Math.round(p1.y * 1000.0);
		// Ordering the two ends makes A to B and B to A produce one key.
		return (k0.compareTo(k1) < 0) ? (k0 + "/" + k1) : (k1 + "/" + k0);
	}

	/**
	 * 確認用のTINを表示する
	 * @param tile TIN
	 * @param sourceType ソース種別
	 * @param name 表示する名前
	 * @param appMediator AppMediator
	 */
	public static void addSceneGraph(TriPointTile tile, int sourceType, String name, AppMediator appMediator) {
		// Every confirm TIN goes into the same group, TIN_GROUP_ID, drawn in orange.
		TINMediator.addSceneGraph(TIN_GROUP_ID, tile, sourceType, Color.orange, name, appMediator);
	}

	//////////////////////////////////////////////////////////////////////
	// 間断区分

	/**
	 * 選んだ分類コードの線 (間断区分0) のうち、ポリゴンの中にある部分に間断区分1を設定する。
	 * @param selectedCode 対象の分類コード
	 * @param tiles ポリゴンのTIN
	 * @param checkSegmentTile ポリゴンの境界線分群
	 * @param checkInfo 線を分割した位置の記録先 (null 可)
	 * @param dmCompareList 間断区分を設定した線 (DMCompareLength) を加える
	 * @param geoStateEdit アンドゥの記録 (null 可)
	 * @param appMediator AppMediator
	 */
	public static void process3(boolean[] selectedCode, TriPointTile[] tiles, CheckSegmentTile checkSegmentTile,
			CheckInfo checkInfo, ArrayList dmCompareList, GeoStateEdit geoStateEdit, AppMediator appMediator) {
		// Takes the data array and offset from the mediator and delegates to the overload below.
		process3(selectedCode, tiles, checkSegmentTile, checkInfo, dmCompareList, geoStateEdit,
				appMediator.getDmDataArray(), appMediator.getOffsetVector());
	}

	/**
	 * Works on explicit data and offset, so it runs without a mediator; the offset is only used
	 * when building display proxies for new pieces.
	 */
	public static void process3(boolean[] selectedCode, TriPointTile[] tiles, CheckSegmentTile checkSegmentTile,
			CheckInfo checkInfo, ArrayList dmCompareList, GeoStateEdit geoStateEdit, DMData[] dmDataArray,
			Vector3d offset) {
		if (dmDataArray == null) {
			return;
		}
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] array = dmDataArray[i].getDmPolylineArray();
			if (array == null) {
				continue;
			}
			for (int j = 0; j < array.length; j++) {
				DMPolyline dmPolyline = array[j];
				// Only undeleted lines of a selected code that are not already hidden (kind 0) and
				// have at least one segment are processed.
				if (dmPolyline.isDeleted() || !selectedCode[dmPolyline.getClassCode()]
						|| dmPolyline.getHiddenKind() != 0 || dmPolyline.getCount() < 2) {
					continue;
				}
				processPolyline(dmPolyline, tiles, checkSegmentTile, checkInfo, dmCompareList, geoStateEdit, offset);
			}
		}
	}

	/**
	 * 1本の線を境界で分け、ポリゴンの中の部分に間断区分1を設定する
	 */
	private static void processPolyline(DMPolyline dmPolyline, TriPointTile[] tiles,
			CheckSegmentTile checkSegmentTile, CheckInfo checkInfo, ArrayList dmCompareList,
			GeoStateEdit geoStateEdit, Vector3d offset) {
		// With no segment tile, or when the splitter returns nothing, the whole line becomes a
		// single piece.
		ArrayList pieces = null;
		if (checkSegmentTile != null) {
			pieces = checkSegmentTile.getDividedPolyline(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
					dmPolyline.getZ(), true, true);
		}
		if (pieces == null || pieces.isEmpty()) {
			pieces = new ArrayList(1);
			pieces.add(dmPolyline.createPolyline3d());
		}
		// 続く同じ側の部分はつなぐ
		ArrayList<Polyline3d> joined = new ArrayList<Polyline3d>(pieces.size());
		ArrayList<Boolean> insides = new ArrayList<Boolean>(pieces.size());
		boolean hasInside = false;
		// Consecutive pieces on the same side are merged, so a line passing into a polygon and out
		// again ends up as three parts: outside, inside, outside.
		for (int k = 0; k < pieces.size(); k++) {
			Polyline3d piece = (Polyline3d) pieces.get(k);
			// Degenerate pieces are skipped because isInside reads the first two points.
			if (piece.size() < 2) {
				continue;
			}
			boolean inside = isInside(piece, tiles);
			hasInside |= inside;
			int last = joined.size() - 1;
			if (last >= 0 && insides.get(last) == inside) {
				joined.set(last, join(joined.get(last), piece));
			} else {
				joined.add(piece);
				insides.add(inside);
			}
		}
		// Lines lying wholly outside are left untouched and add nothing to the undo edit.
		if (!hasInside) {
			return;
		}
		// The original's state is saved before any change, so undo restores its full geometry and
		// hidden kind.
		if (geoStateEdit != null) {
			dmPolyline.storeState(geoStateEdit.getPreState());
		}
		// A single part with an inside piece means the whole line is inside, so the line is hidden
		// without being split.
		if (joined.size() == 1) {
			dmPolyline.setHiddenKind(1, true);
			dmCompareList.add(new DMCompareLength(dmPolyline));
			return;
		}
		DMData dmData = dmPolyline.getDmData();
		DMScene dmScene = dmPolyline.getDmScene();
		for (int k = 0; k < joined.size(); k++) {
			Polyline3d polyline = joined.get(k);
			boolean inside = insides.get(k);
			DMPolyline target;
			// The first part reuses the original element; every later part is a clone added to the
			// same data with the original passed alongside it.
			if (k == 0) {
				dmPolyline.setPolyline(polyline);
				if (inside) {
					dmPolyline.setHiddenKind(1, true);
				}
				target = dmPolyline;
			} else {
				target = (DMPolyline) dmPolyline.clone();
				target.setPolyline(polyline);
				target.setHiddenKind(inside ? 1 : 0, false);
				// A display proxy is built only when the line has a scene and an offset are given;
				// the inside flag is passed along with the points.
				if (dmScene != null && offset != null) {
					DMColorTable dmColorTable = dmData.getDmColorTable();
					target.setLinesProxy(dmScene.addPolyline(polyline.size(), polyline.getX(), polyline.getY(),
							polyline.getZ(), 0.0, target.getClassCode(), target.is3D() ? 3 : 2, inside, dmColorTable,
							offset));
					target.setDmScene(dmScene);
				}
				dmData.addElement(target, dmPolyline);
				if (geoStateEdit != null) {
					// 追加した要素は、削除された状態で記録するとアンドゥで消える
					target.setDeleted(true);
					target.storeState(geoStateEdit.getPreState());
					target.setDeleted(false);
				}
				if (checkInfo != null) {
					Point3d place = new Point3d();
					polyline.getFirst(place);
					checkInfo.addInfo(checkInfo.size() + 1, "ポリゴンの境界で分割 " + DMInfo.getMessage(target, true),
							target, place);
				}
			}
			// Every inside part, whether the original or a clone, is recorded for the confirm
			// list.
			if (inside) {
				dmCompareList.add(new DMCompareLength(target));
			}
		}
	}

	/**
	 * 部分がポリゴンの中にあるか (最初の線分の中点で調べる)
	 */
	private static boolean isInside(Polyline3d piece, TriPointTile[] tiles) {
		double[] x = piece.getX();
		double[] y = piece.getY();
		// Uses the midpoint of the first segment rather than a vertex, because the ends of a piece
		// sit on polygon outlines; for example, a first segment from (0,0) to (2,4) tests (1,2).
		double mx = (x[0] + x[1]) / 2.0;
		double my = (y[0] + y[1]) / 2.0;
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null && tiles[i].isInTriangle(mx, my)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 2つの点列をつなぐ (後の点列の始点は前の点列の終点と同じ)
	 */
	private static Polyline3d join(Polyline3d first, Polyline3d second) {
		// Capacity covers both lists; one point less is actually used, because the shared point is
		// added only once.
		Polyline3d polyline = new Polyline3d(first.size() + second.size());
		double[] x = first.getX();
		double[] y = first.getY();
		double[] z = first.getZ();
		for (int i = 0; i < first.size(); i++) {
			polyline.add(x[i], y[i], z[i]);
		}
		x = second.getX();
		y = second.getY();
		z = second.getZ();
		// Starts at index 1 to drop the point shared with the first list; for example, 3 points
		// joined with 4 points give 6.
		for (int i = 1; i < second.size(); i++) {
			polyline.add(x[i], y[i], z[i]);
		}
		return polyline;
	}
}
