/*
 * Menu action that checks the winding of polygon rings in every .shp file of a chosen folder and
 * lists each ring whose direction does not match its role as outer ring or hole. processDialog
 * creates the dialog once and reuses it, clearing its OK flag before each showing; process00 reads
 * the folder from that dialog, so processDialog must have run first. For every polygon record it
 * builds one Polyline3d per live element, passes the record's rings to checkRotation, adds an
 * entry to checkInfo0 for each flagged ring, and reports the ring and error totals at the end.
 */
package ixdefen.main.nti;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ポリゴンの回転方向の検査。<br>
 * フォルダ内のポリゴンのSHPで、レコードのリングが、外周なら時計回り、穴（他のリングの内側に奇数回入る）なら
 * 反時計回りになっているかを調べ、違うリングを一覧にする。
 */
public class NTICheckPolygonRotationAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "ポリゴンの回転方向の検査";

	private NTICheckPolygonRotationDialog ntiCheckPolygonRotationDialog;

	public NTICheckPolygonRotationAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls keep its position and
		// field values and only reset isOK.
		if (ntiCheckPolygonRotationDialog == null) {
			ntiCheckPolygonRotationDialog = new NTICheckPolygonRotationDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			ntiCheckPolygonRotationDialog.initialize();
			ntiCheckPolygonRotationDialog.pack();
			ntiCheckPolygonRotationDialog.setLocationToCenter(landFrame);
		}
		else {
			ntiCheckPolygonRotationDialog.initialize();
		}
		ntiCheckPolygonRotationDialog.setVisible(true);
		return ntiCheckPolygonRotationDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		File folder = new File(ntiCheckPolygonRotationDialog.getOpenShp());
		File[] files = folder.listFiles();
		// listFiles returns null when the path is not a readable directory; this is reported as a
		// warning and still returns true.
		if (files == null) {
			landReport.report(Reportable.WARNING, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
			return true;
		}
		int countRing = 0;
		int countError = 0;
		// Progress counts every listed file, including those skipped for their extension, and the
		// loop stops early once measureCanceled is set.
		measureCountAll = files.length;
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			if (!StringUtil.isSameExtension(files[i].getName(), "shp")) {
				continue;
			}
			SHPData shpData = SHPReadUtil.readShapeFile(files[i], landReport, null);
			// Files that fail to read or do not hold polygons are skipped without a message here.
			if (shpData == null || !shpData.isPolygon()) {
				continue;
			}
			measureString0 = files[i].getName();
			SHPRecord[] records = shpData.getRecordArrayAlive();
			for (int r = 0; records != null && r < records.length; r++) {
				SHPElem[] elems = records[r].getShpElemsAlive();
				if (elems == null) {
					continue;
				}
				// Rings are compared only within one record, so a ring in another record never
				// changes the depth of these rings.
				Polyline3d[] rings = new Polyline3d[elems.length];
				for (int e = 0; e < elems.length; e++) {
					rings[e] = ((SHPPolyline) elems[e]).createPolyline3d();
				}
				countRing += rings.length;
				boolean[] isWrong = checkRotation(rings);
				for (int e = 0; e < rings.length; e++) {
					if (isWrong[e]) {
						countError++;
						// consecutiveChecked is the shared running number given to each entry
						// added to checkInfo0.
						consecutiveChecked++;
						// A wrong outer ring always has a positive area and a wrong hole a
						// negative one, so the sign alone picks the label.
						String kind = (rings[e].getArea2D() > 0.0) ? "外周が反時計回り" : "穴が時計回り";
						checkInfo0.addInfo(consecutiveChecked, files[i].getName() + " " + (r + 1) + "番目のレコード "
								+ (e + 1) + "番目のリング " + kind, rings[e], rings[e].getFirstPoint(), rings[e]);
					}
				}
			}
			appMediator.showReportLastRow();
		}
		landReport.report(Reportable.REPORT, "リングの数 = " + countRing);
		// The report level differs depending on whether any wrong ring was found.
		landReport.report(countError > 0 ? 4 : 3, "回転方向が違うリングの数 = " + countError);
		return true;
	}

	/**
	 * 1つのレコードのリングの回転方向を調べる。
	 * 他のリングの内側に入る回数が偶数なら外周（時計回り）、奇数なら穴（反時計回り）とする。
	 * @return リング毎、回転方向が違えばtrue
	 */
	static boolean[] checkRotation(Polyline3d[] rings) {
		boolean[] isWrong = new boolean[rings.length];
		for (int i = 0; i < rings.length; i++) {
			int depth = 0;
			for (int j = 0; j < rings.length; j++) {
				if (j != i && isInside(rings[i], rings[j])) {
					depth++;
				}
			}
			double area = rings[i].getArea2D();
			boolean isHole = (depth % 2 == 1);
			isWrong[i] = isHole ? (area < 0.0) : (area > 0.0);
		}
		return isWrong;
	}

	/** リングinnerがリングouterの内側か（outerの境界上にない最初の頂点で判定） */
	private static boolean isInside(Polyline3d inner, Polyline3d outer) {
		// The two calls differ only in the last flag: a vertex passing the false-flag test decides
		// inside, a vertex failing the true-flag test decides outside, and any other vertex is
		// skipped and the next one tried.
		double[] x = inner.getX();
		double[] y = inner.getY();
		for (int k = 0; k < inner.size(); k++) {
			if (Geom2d.isInsideCross(x[k], y[k], outer.size(), outer.getX(), outer.getY(), false)) {
				return true;
			}
			if (!Geom2d.isInsideCross(x[k], y[k], outer.size(), outer.getX(), outer.getY(), true)) {
				return false;
			}
		}
		// When every vertex is skipped the ring counts as not inside, so two identical rings do
		// not raise each other's depth.
		return false;
	}
}
