/*
 * Cuts a polyline through every loaded LOD that has a TIN, keeps the resulting section polylines
 * per LOD, reports each one's point count, horizontal length and altitude range, and draws them
 * temporarily in the 3D scene. processSection0 drives the work. For each LOD with a TIN it points
 * current at a fresh list and calls processSection, which sends sections back through addPolyline.
 * current is non-null only during that call, so polylines arriving at any other time are dropped.
 * The collected names and sections stay readable through the getters until the next
 * processSection0 call.
 */
package ixdefen.main.lod;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * 折線に沿った TIN の LOD の断面線を LOD ごとに求め、延長と標高の範囲をレポートし、3Dに一時表示する
 */
public class LODSectionProcess implements PolylineProcessable {

	/** 断面線の色(LOD の順に繰り返す) */
	private static final Color3f[] COLOR_SECTION = {
		new Color3f(1.0f, 0.0f, 0.0f), new Color3f(0.0f, 0.0f, 1.0f), new Color3f(0.0f, 0.6f, 0.0f),
		new Color3f(1.0f, 0.0f, 1.0f) };
	private static final int DECIMAL_PLACE = 3;

	private final AppMediator appMediator;

	/** LOD の名前 */
	private final ArrayList<String> nameList = new ArrayList<String>();
	/** LOD ごとの断面線 */
	private final ArrayList<ArrayList<Polyline3d>> sectionList = new ArrayList<ArrayList<Polyline3d>>();
	/** addPolyline で受け取る先 */
	private ArrayList<Polyline3d> current;

	public LODSectionProcess(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * TIN のある各 LOD で折線の断面線を求める
	 * @param count 頂点の数
	 * @param z 頂点の標高(断面は TIN から求めるので使わない)
	 * @return 断面線の数
	 */
	public int processSection0(int count, double[] x, double[] y, double[] z) {
		// Cleared first so that the early returns below leave empty results rather than those of
		// the previous run; the previously displayed sections are not removed on those returns.
		nameList.clear();
		sectionList.clear();
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			return 0;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			return 0;
		}
		LandReport landReport = appMediator.getLandReport();
		int total = 0;
		for (LODMediator1 lodMediator1 : lodMediator1s) {
			// LODs without a TIN are skipped entirely, so indexes in nameList and sectionList
			// follow only the LODs that were cut, not the lodMediator1s array.
			if (!lodMediator1.hasTin()) {
				continue;
			}
			// A fresh list receives the addPolyline callbacks made during processSection; current
			// is reset to null afterwards so later callbacks are ignored.
			current = new ArrayList<Polyline3d>();
			lodMediator1.processSection(count, x, y, this);
			nameList.add(lodMediator1.getNodeName());
			sectionList.add(current);
			// Reported even when empty, in which case a warning is issued instead of per-section
			// lines.
			reportSection(lodMediator1.getNodeName(), current, landReport);
			// Counts section polylines, not points.
			total += current.size();
			current = null;
		}
		// Always called, even when total is 0, so an earlier display is removed even if this run
		// found nothing.
		showSection(lodMediator0);
		return total;
	}

	/**
	 * 断面線の延長と標高の範囲をレポートする
	 */
	private void reportSection(String name, ArrayList<Polyline3d> list, LandReport landReport) {
		if (list.isEmpty()) {
			landReport.report(Reportable.WARNING, name + " 断面線が取得できません");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Polyline3d polyline3d = list.get(i);
			double[] z = polyline3d.getZ();
			// Each stored polyline has at least two points (enforced in addPolyline), so both
			// extremes are replaced by real altitudes.
			double minZ = Double.POSITIVE_INFINITY;
			double maxZ = Double.NEGATIVE_INFINITY;
			for (int j = 0; j < polyline3d.size(); j++) {
				minZ = Math.min(minZ, z[j]);
				maxZ = Math.max(maxZ, z[j]);
			}
			landReport.report(Reportable.REPORT, name + " 断面線" + (i + 1) + " 点数=" + polyline3d.size()
					+ " 延長=" + Fmt.fmt(getLength2D(polyline3d), DECIMAL_PLACE)
					+ " 最低標高=" + Fmt.fmt(minZ, DECIMAL_PLACE)
					+ " 最高標高=" + Fmt.fmt(maxZ, DECIMAL_PLACE));
		}
	}

	/** 水平の延長 */
	static double getLength2D(Polyline3d polyline3d) {
		// Sums XY segment lengths and ignores z. Example: (0,0), (3,4), (3,10) gives 5 + 6 = 11. A
		// polyline with fewer than two points gives 0.
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double length = 0.0;
		for (int i = 1; i < polyline3d.size(); i++) {
			length += Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
		}
		return length;
	}

	/**
	 * 断面線を3Dに一時表示する(前の表示は外す)
	 */
	private void showSection(LODMediator0 lodMediator0) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			return;
		}
		// The old group is detached before anything else, so the previous sections disappear even
		// when the offset is missing or there is nothing new to draw.
		BranchGroup old = lodMediator0.getSectionGroup();
		if (old != null) {
			old.detach();
			lodMediator0.setSectionGroup(null);
		}
		Vector3d offset = appMediator.getOffsetVector();
		if (offset == null) {
			return;
		}
		BranchGroup branchGroup = new BranchGroup();
		// Without ALLOW_DETACH the next call could not remove this group from the live scene.
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		int count = 0;
		for (int i = 0; i < sectionList.size(); i++) {
			Appearance appearance = new Appearance();
			// The colour depends on the position in sectionList, so the fifth LOD that has a TIN
			// reuses the first colour.
			appearance.setColoringAttributes(new ColoringAttributes(COLOR_SECTION[i % COLOR_SECTION.length],
					ColoringAttributes.FASTEST));
			for (Polyline3d polyline3d : sectionList.get(i)) {
				int size = polyline3d.size();
				double[] x = polyline3d.getX();
				double[] y = polyline3d.getY();
				double[] z = polyline3d.getZ();
				double[] coord = new double[size * 3];
				for (int j = 0; j < size; j++) {
					// Coordinates are shifted by the application's offset vector before they go
					// into the scene geometry.
					coord[j * 3] = x[j] - offset.x;
					coord[j * 3 + 1] = y[j] - offset.y;
					coord[j * 3 + 2] = z[j] - offset.z;
				}
				// One strip joins all vertices of the polyline in order.
				LineStripArray lineStripArray = new LineStripArray(size, LineStripArray.COORDINATES, new int[] {size});
				lineStripArray.setCoordinates(0, coord);
				branchGroup.addChild(new Shape3D(lineStripArray, appearance));
				count++;
			}
		}
		// An empty group is not added, and the section group stays null after the detach above.
		if (count == 0) {
			return;
		}
		trunkScene.addTmpGroup(branchGroup);
		lodMediator0.setSectionGroup(branchGroup);
	}

	/** 断面線を求めた LOD の名前 */
	ArrayList<String> getNameList() {
		return nameList;
	}

	/** LOD ごとの断面線 */
	ArrayList<ArrayList<Polyline3d>> getSectionList() {
		return sectionList;
	}

	/**
	 * 断面線を受け取る
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		// Ignored while no LOD is being processed, and polylines with fewer than two points are
		// dropped; obj is not used.
		if (current != null && polyline3d.size() >= 2) {
			current.add(polyline3d);
		}
	}
}
