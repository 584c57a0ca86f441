/*
 * Inserts nodes where 3D polylines of one class code cross polylines of codes ranked higher, and
 * gives those nodes the higher-ranked elevation. processDialog counts non-deleted 3D polylines per
 * class code and shows To3DPriorityDialog; process00 passes the dialog's checked codes, in their
 * order, to processPriority. processPriority goes through the codes in order. Each code's
 * polylines are run through applyTile against the CheckSegmentTile of every earlier code, and only
 * then is a tile for that code added, so the first code is never changed. Node carries a fixed
 * flag so that an elevation set by a higher-ranked tile is not overwritten by a lower one.
 */
package ixdefen.main;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 交点(ノード)挿入
 * 分類コードの優先順を指定し、３次元の面・線が優先する分類コードの３次元の面・線と交わる位置に
 * 交点(ノード)を挿入して、交点の標高を優先する要素の標高にする。
 */
public class To3DPriorityAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "交点(ノード)挿入";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/** タイルあたりの線分数 */
	private static final int SEGMENT_PER_TILE = 30;

	private To3DPriorityDialog to3DPriorityDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public To3DPriorityAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null || dmDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "To3DPriorityDialog", landFrame);
			return false;
		}
		// ３次元の面・線の分類コードごとの数
		int[] classCodeCount = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray(true);
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				int code = polylines[j].getClassCode();
				if (!polylines[j].isDeleted() && code >= 0 && code < CLASS_CODE_COUNT) {
					classCodeCount[code]++;
				}
			}
		}
		// The dialog is built once and reused, so its order and checks are kept between runs;
		// later runs only refresh the counts.
		if (to3DPriorityDialog == null) {
			to3DPriorityDialog = new To3DPriorityDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			to3DPriorityDialog.initialize(classCodeCount);
			to3DPriorityDialog.pack();
			to3DPriorityDialog.setLocationToCenter(landFrame);
		} else {
			to3DPriorityDialog.initialize(classCodeCount);
		}
		to3DPriorityDialog.setVisible(true);
		return to3DPriorityDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		// Relies on processDialog having created the dialog first; priority is null when no code
		// is checked.
		int[] priority = to3DPriorityDialog.getPriorityList();
		if (dmDataArray == null || priority == null) {
			return true;
		}
		landReport.report(Reportable.REPORT, "分類コードの優先順");
		for (int i = 0; i < priority.length; i++) {
			landReport.report(Reportable.REPORT, " " + (i + 1) + " " + priority[i] + " " + DMInfo.getCodeName(priority[i], false, false));
		}
		int[] total = processPriority(priority, dmDataArray, to3DPriorityDialog.isSetVertexZ(), confirmInfo,
				geoStateEdit);
		landReport.report(Reportable.REPORT, "交点を挿入した要素の数 = " + total[0]);
		landReport.report(Reportable.REPORT, "挿入した交点の数 = " + total[1] + " 標高を変更した頂点の数 = " + total[2]);
		return true;
	}

	/**
	 * 優先順に、優先する分類コードの線との交点を挿入する
	 * @param priority 分類コード (優先する順)
	 * @param dmDataArray DM
	 * @param setVertexZ 優先する線の上にある頂点の標高も変える場合true
	 * @param confirmInfo 確認情報 (null可)
	 * @param edit Undo用 (null可)
	 * @return {変更した要素の数, 挿入した交点の数, 標高を変えた頂点の数}
	 */
	static int[] processPriority(int[] priority, DMData[] dmDataArray, boolean setVertexZ, CheckInfo confirmInfo,
			GeoStateEdit edit) {
		// 対象の面・線の範囲と点数
		Rect2d extent = new Rect2d();
		// The extent and vertex count cover every polyline of every chosen code, so all tiles
		// share one extent sized for the whole job.
		int vertexCount = 0;
		for (int p = 0; p < priority.length; p++) {
			for (int i = 0; i < dmDataArray.length; i++) {
				DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray(priority[p], true);
				for (int j = 0; polylines != null && j < polylines.length; j++) {
					extent.expand(polylines[j].getCount(), polylines[j].getX(), polylines[j].getY());
					vertexCount += polylines[j].getCount();
				}
			}
		}
		int[] total = new int[3];
		// 優先する分類コードの線分 (優先する順)
		ArrayList<CheckSegmentTile> tiles = new ArrayList<CheckSegmentTile>(priority.length);
		for (int p = 0; p < priority.length; p++) {
			ArrayList<DMPolyline> targets = new ArrayList<DMPolyline>();
			for (int i = 0; i < dmDataArray.length; i++) {
				DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray(priority[p], true);
				for (int j = 0; polylines != null && j < polylines.length; j++) {
					if (!polylines[j].isDeleted() && polylines[j].getCount() >= 2) {
						targets.add(polylines[j]);
					}
				}
			}
			// tiles holds only the codes earlier in the list; for the first code it is empty, so
			// that code is only turned into a tile.
			if (!tiles.isEmpty()) {
				for (DMPolyline dmPolyline : targets) {
					int[] counts = new int[3];
					ArrayList<Node> nodes = createNodes(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
							dmPolyline.getZ());
					// Tiles are applied in priority order, and a node fixed by an earlier tile
					// keeps its elevation against later ones. Example: with the order {A, B, C},
					// C's polylines are split first at crossings with A, then at crossings with B.
					for (CheckSegmentTile tile : tiles) {
						nodes = applyTile(tile, nodes, setVertexZ, counts);
					}
					// Polylines with no change are skipped, so no undo state is stored for them
					// and they are not counted.
					if (counts[1] + counts[2] == 0) {
						continue;
					}
					// The state is stored before setPolyline, so undo returns the old vertex list.
					if (edit != null) {
						dmPolyline.storeState(edit.getPreState());
					}
					dmPolyline.setPolyline(createPolyline3d(nodes));
					total[0]++;
					total[1] += counts[1];
					total[2] += counts[2];
					if (confirmInfo != null) {
						int number = confirmInfo.size() + 1;
						// number - 1 is the zero-based index passed to AppOpt.hide, so entries are
						// numbered from 1.
						boolean isHide = AppOpt.hide(number - 1);
						Point3d point = dmPolyline.getReferPoint(true);
						confirmInfo.addInfo(number, dmPolyline.getFileName() + " 交点を" + counts[1] + "個挿入 標高を"
								+ counts[2] + "個変更 " + DMInfo.getMessage(dmPolyline, false),
								isHide ? null : dmPolyline, isHide ? null : point);
					}
				}
			}
			// Math.max keeps the count passed to the tile at least 1 when the chosen codes have no
			// vertices.
			CheckSegmentTile tile = new CheckSegmentTile(extent, Math.max(1, vertexCount), SEGMENT_PER_TILE);
			for (DMPolyline dmPolyline : targets) {
				tile.addPolyline(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
						dmPolyline);
			}
			tiles.add(tile);
		}
		return total;
	}

	/**
	 * 優先する線分との交点を挿入し、交点の標高を優先する線分の標高にする。
	 * 標高を決めた点(fixed)は、後の(優先度の低い)線分では変えない
	 * @param counts [1]に挿入した交点の数、[2]に標高を変えた頂点の数を足す
	 * @return 交点を挿入した点列
	 */
	private static ArrayList<Node> applyTile(CheckSegmentTile tile, ArrayList<Node> nodes, boolean setVertexZ,
			int[] counts) {
		int n = nodes.size();
		double[] x = new double[n];
		double[] y = new double[n];
		double[] z = new double[n];
		for (int i = 0; i < n; i++) {
			Node node = nodes.get(i);
			x[i] = node.x;
			y[i] = node.y;
			z[i] = node.z;
		}
		ArrayList<Node> result = nodes;
		// A null result is treated as no crossing, and the nodes list is returned as it is.
		Polyline3d intersected = tile.getIntersectedPolyline(n, x, y, z, false, true);
		if (intersected != null) {
			result = new ArrayList<Node>(intersected.size());
			double[] ix = intersected.getX();
			double[] iy = intersected.getY();
			double[] iz = intersected.getZ();
			// j walks the original vertices in step with the intersected points, so an existing
			// vertex keeps its own Node, with its z and fixed flag, instead of a new one.
			int j = 0;
			for (int k = 0; k < intersected.size(); k++) {
				boolean isVertex = (j < n && Geom2d.isSame(ix[k], iy[k], x[j], y[j]));
				if (!result.isEmpty()) {
					Node last = result.get(result.size() - 1);
					// A point at the same place as the last kept point is dropped; if it was a
					// vertex, j still advances so that later matches stay aligned.
					if (Geom2d.isSame(last.x, last.y, ix[k], iy[k])) {
						if (isVertex) {
							j++;
						}
						continue;
					}
				}
				if (isVertex) {
					result.add(nodes.get(j++));
					continue;
				}
				// Every new point counts as inserted even when the tile gives no elevation; such a
				// point keeps iz[k], stays unfixed, and a later tile may still set it.
				Node node = new Node(ix[k], iy[k], iz[k]);
				Point3d point = new Point3d(ix[k], iy[k], iz[k]);
				if (tile.getElevation(point)) {
					node.z = Geom3d.roundMapPlace(point.z);
					node.fixed = true;
				}
				result.add(node);
				counts[1]++;
			}
		}
		if (setVertexZ) {
			for (Node node : result) {
				if (node.fixed) {
					continue;
				}
				Point3d point = new Point3d(node.x, node.y, node.z);
				// A node on the tile becomes fixed even when its z does not change, but counts[2]
				// grows only when the rounded z differs.
				if (tile.getElevation(point)) {
					double newZ = Geom3d.roundMapPlace(point.z);
					node.fixed = true;
					if (!Geom3d.isSameZ(newZ, node.z, true)) {
						node.z = newZ;
						counts[2]++;
					}
				}
			}
		}
		return result;
	}

	private static ArrayList<Node> createNodes(int n, double[] x, double[] y, double[] z) {
		ArrayList<Node> nodes = new ArrayList<Node>(n);
		for (int i = 0; i < n; i++) {
			nodes.add(new Node(x[i], y[i], z[i]));
		}
		return nodes;
	}

	private static Polyline3d createPolyline3d(ArrayList<Node> nodes) {
		Polyline3d polyline3d = new Polyline3d(nodes.size());
		for (Node node : nodes) {
			polyline3d.add(node.x, node.y, node.z);
		}
		return polyline3d;
	}

	/** 点列の点 */
	private static class Node {
		/**
		 * x and y are final because nodes are matched only by position; z and fixed change as
		 * tiles are applied.
		 */
		final double x;
		final double y;
		double z;
		/** 優先する線分で標高を決めた */
		boolean fixed;

		Node(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
