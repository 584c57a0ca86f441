/*
 * Checks DM road edge lines for open ends and branches. processDialog only confirms that DM data
 * exists. process00 then builds a RouteSideNet over the union bounding box of all sheets, feeds it
 * the road edge lines, and closes road ends with terminating lines through addTermLine. Finally it
 * lists edge-line terminals that are not on a sheet outline, and branches, into checked1. Class
 * codes are used as indexes into boolean tables of 10000 entries, so every code looked up must be
 * below 10000.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.route.RouteSideNet;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * DM道路チェックのアクション。
 * 道路の縁線(真幅道路 2101・道路橋 2203)をつなぎ、道路の端となる線で閉じたうえで、
 * 図郭線の上にない縁線の端点と、縁線の分岐をリストアップする。
 */
public class DMRoadCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "道路チェック";

	/** タイルの分割数 */
	private static final int SEGMENT_PER_TILE = 10;

	/** 道路の縁線の分類コード */
	private static final int[] CLASS_CODE_ROAD = {2101, 2203};

	/** 道路の端とする線の分類コード */
	private static final int[] CLASS_CODE_END_TERM = {6101, 6102, 6110, 6201, 6301, 6302, 7521};

	public DMRoadCheckAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * DMデータがあれば実行する (設定の画面はない)
	 */
	public boolean processDialog() {
		// With a null or empty list, a message is shown and false is returned; a non-empty list
		// returns true with no settings screen.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMRoadCheckAction", appMediator.getLandFrame());
			return false;
		}
		return true;
	}

	/*
	 * 本処理。
	 */
	public boolean process00(CheckInfo checked1, CheckInfo confirm, GeoStateEdit geoStateEdit) {
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		// The list is read again here; null returns true with no report, while an empty list
		// reaches the vertex check below and warns.
		if (dmMediatorList == null) {
			return true;
		}
		// Lookup table indexed by class code: isRoad[2101] and isRoad[2203] become true and every
		// other entry stays false.
		boolean[] isRoad = new boolean[10000];
		for (int i = 0; i < CLASS_CODE_ROAD.length; i++) {
			isRoad[CLASS_CODE_ROAD[i]] = true;
		}
		boolean[] endTerm = new boolean[10000];
		for (int i = 0; i < CLASS_CODE_END_TERM.length; i++) {
			endTerm[CLASS_CODE_END_TERM[i]] = true;
		}
		int size = dmMediatorList.size();
		Rect3d rect3d = new Rect3d();
		int vertexCount = 0;
		Rect2d[] sheetRects = new Rect2d[size];
		// One pass collects the union bounding box, the total vertex count used to size the net,
		// and each sheet's rectangle for the terminal test.
		for (int i = 0; i < size; i++) {
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			rect3d.union(dmData.getBoundingBox());
			vertexCount += dmData.getVertexCount(false);
			sheetRects[i] = dmData.getSheetRect();
		}
		// Fewer than two vertices cannot form one segment, so the check ends with a warning and
		// builds no net.
		if (vertexCount < 2) {
			landReport.report(Reportable.WARNING, "道路の縁線がありません");
			return true;
		}
		// Only the XY extent of the union box goes to the net; the Z range is dropped.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		RouteSideNet sideNet = new RouteSideNet(rect2d, vertexCount, SEGMENT_PER_TILE);
		for (int i = 0; i < size; i++) {
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			// Every sheet's edge lines must be in the net before addTermLine runs, because the
			// term lines are cut to the terminals these edges leave open.
			dmData.sendRouteToProcessor(sideNet, isRoad, true, false);
		}
		addTermLine(sideNet, endTerm, appMediator);
		int countTerminal = sideNet.listupTerminal(checked1, sheetRects, null);
		// The branch listing receives checked1.size() as it stands after the terminal listing has
		// filled it.
		int countBranch = sideNet.listupBranch("縁線", checked1.size(), checked1, false);
		landReport.report(Reportable.REPORT, "図郭線の上にない縁線の端点の数=" + countTerminal);
		landReport.report(Reportable.REPORT, "縁線の分岐の数=" + countBranch);
		return true;
	}

	/**
	 * 道路の端となる線を縁線のネットワークに加える。
	 * 指定した分類コードの線のうち、縁線の端点と一致する頂点の最初から最後までの部分を加えて、道路の端を閉じる。
	 * @param sideNet 縁線のネットワーク
	 * @param endTerm 道路の端とする線の分類コード (添字が分類コード)
	 * @param appMediator アプリメディエータ
	 * @return 加えた線の数
	 */
	public static int addTermLine(RouteSideNet sideNet, boolean[] endTerm, AppMediator appMediator) {
		// Uses every DM data of the application; a null array makes the overload add nothing and
		// return 0.
		return addTermLine(sideNet, endTerm, appMediator.getDmDataArray());
	}

	/**
	 * 道路の端となる線を縁線のネットワークに加える
	 * @param sideNet 縁線のネットワーク
	 * @param endTerm 道路の端とする線の分類コード (添字が分類コード)
	 * @param dmDataArray DMデータ (null 可)
	 * @return 加えた線の数
	 */
	static int addTermLine(RouteSideNet sideNet, boolean[] endTerm, DMData[] dmDataArray) {
		if (dmDataArray == null) {
			return 0;
		}
		// 先に端点を調べる (加えると端点でなくなる)
		ArrayList<DMPolyline> polylines = new ArrayList<DMPolyline>();
		ArrayList<int[]> ranges = new ArrayList<int[]>();
		for (int i = 0; i < dmDataArray.length; i++) {
			ArrayList list = dmDataArray[i].getPolylineList();
			for (int j = 0; j < list.size(); j++) {
				DMPolyline dmPolyline = (DMPolyline) list.get(j);
				// Deleted polylines and lines whose class code is not flagged in endTerm are
				// skipped.
				if (dmPolyline.isDeleted() || !endTerm[dmPolyline.getClassCode()]) {
					continue;
				}
				int n = dmPolyline.getCount();
				double[] x = dmPolyline.getX();
				double[] y = dmPolyline.getY();
				double[] z = dmPolyline.getZ();
				int first = -1;
				int last = -1;
				// first and last end as the lowest and highest vertex index lying on a current
				// edge-line terminal; terminals at vertices 2 and 5 of an 8-vertex line give the
				// range [2,5].
				for (int k = 0; k < n; k++) {
					if (sideNet.isOnTerminalPoint(x[k], y[k], z[k])) {
						if (first < 0) {
							first = k;
						}
						last = k;
					}
				}
				// A line touching terminals at one vertex only (first == last) or at none (first
				// == -1) is not added.
				if (first >= 0 && last > first) {
					polylines.add(dmPolyline);
					ranges.add(new int[] {first, last});
				}
			}
		}
		// Each range is copied into new arrays of length last - first + 1, so [2,5] gives 4
		// vertices, and added to the net along with its source polyline.
		for (int i = 0; i < polylines.size(); i++) {
			DMPolyline dmPolyline = polylines.get(i);
			int first = ranges.get(i)[0];
			int n = ranges.get(i)[1] - first + 1;
			double[] x = new double[n];
			double[] y = new double[n];
			double[] z = new double[n];
			System.arraycopy(dmPolyline.getX(), first, x, 0, n);
			System.arraycopy(dmPolyline.getY(), first, y, 0, n);
			System.arraycopy(dmPolyline.getZ(), first, z, 0, n);
			sideNet.addPolyline(n, x, y, z, dmPolyline);
		}
		// The count is of lines added, not of vertices.
		return polylines.size();
	}
}
