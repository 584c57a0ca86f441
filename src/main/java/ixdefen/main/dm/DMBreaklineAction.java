/*
 * Checks breaklines in the DM data given for checking. Every breakline that is not deleted is
 * counted. Those that are 2D or have a vertex with an undefined elevation are listed. Crossings
 * with contour lines are listed when the two elevations there differ by more than a tolerance.
 * processDialog shows the modal settings dialog, and process00 then reads the tolerance and
 * switches from it, runs checkBreakline and reports the three counts. For the contour check,
 * createContourTile first puts every defined contour segment into a Tiles2d grid, and
 * checkContourCross queries that grid for each breakline segment and intersects the candidates in
 * 2D.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.TraverseFilter;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * ブレークラインチェック (地形補助線)
 * ２次元または標高が未定義の頂点があるブレークラインと、等高線と交わる位置の標高が等高線と異なるブレークラインをリストアップする。
 */
public class DMBreaklineAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ブレークラインチェック";

	/** タイルあたりの線分数 */
	private static final int SEGMENT_PER_TILE = 10;

	/** 標高が未定義 */
	private static final double UNDEF = -999.0;

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		public int acceptObject(Object object) {
			return 1;
		}
	};

	/**
	 * Created on the first initializeDialog and reused; process00 reads its settings, so
	 * initializeDialog must have run first.
	 */
	private DMBreaklineDialog dmBreaklineDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMBreaklineAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Returns false without building or showing the dialog when there is no DM data to check.
		if (appMediator.getDmDataArrayForCheck() == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMBreaklineDialog", appMediator.getLandFrame());
			return false;
		}
		initializeDialog(null, landReport);
		// The dialog is modal, so this call blocks until OK or Cancel disposes it; isOK then tells
		// which.
		dmBreaklineDialog.setVisible(true);
		return dmBreaklineDialog.isOK();
	}

	/**
	 * ダイアログを表示しないで設定を読み込む (一括チェック用)
	 * @param iniFile 設定ファイル (null なら前回の設定)
	 * @param reportable レポート
	 */
	void initializeDialog(File iniFile, Reportable reportable) {
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog, and the constructor reads iniFile,
		// or the default settings file when it is null.
		if (dmBreaklineDialog == null) {
			dmBreaklineDialog = new DMBreaklineDialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			dmBreaklineDialog.initialize();
			dmBreaklineDialog.pack();
			dmBreaklineDialog.setLocationToCenter(landFrame);
		} else {
			// Later calls only clear the OK flag and reload settings when a file is given; with
			// null the controls keep their last values.
			dmBreaklineDialog.initialize();
			if (iniFile != null) {
				dmBreaklineDialog.updateIni(true, iniFile);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		double tolerance = dmBreaklineDialog.getTolerance();
		landReport.report(Reportable.REPORT, "標高差の許容 = " + Fmt.fmt(tolerance, 3) + "m");
		// count[1] is counted whether or not check2D is on, but only reported when it is; count[2]
		// stays 0 with the contour check off because no grid is built.
		int[] count = checkBreakline(dmDataArray, dmBreaklineDialog.isCheck2D(), dmBreaklineDialog.isCheckContour(),
				tolerance, checkInfo);
		landReport.report(Reportable.REPORT, "ブレークラインの数 = " + count[0]);
		if (dmBreaklineDialog.isCheck2D()) {
			landReport.report(Reportable.REPORT, "２次元または標高が未定義の頂点があるブレークラインの数 = " + count[1]);
		}
		if (dmBreaklineDialog.isCheckContour()) {
			landReport.report(Reportable.REPORT, "等高線との交点で標高が異なる位置の数 = " + count[2]);
		}
		return true;
	}

	/**
	 * ブレークラインをチェックする
	 * @param check2D ２次元または標高が未定義の頂点があるブレークラインをリストアップする
	 * @param checkContour 等高線と交わる位置の標高が等高線と異なる位置をリストアップする
	 * @param tolerance 標高差の許容
	 * @param checkInfo リストアップ先
	 * @return {ブレークラインの数, ２次元または標高が未定義の頂点があるものの数, 等高線と標高が異なる位置の数}
	 */
	static int[] checkBreakline(DMData[] dmDataArray, boolean check2D, boolean checkContour, double tolerance,
			CheckInfo checkInfo) {
		// The grid is built only for the contour check; null later skips checkContourCross
		// entirely.
		Tiles2d contourTile = checkContour ? createContourTile(dmDataArray) : null;
		int[] count = new int[3];
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				if (polyline.isDeleted() || !polyline.isBreakline()) {
					continue;
				}
				count[0]++;
				// A 2D breakline gives index 0, so its first vertex is listed, with z set to
				// UNDEF.
				int undefIndex = getUndefIndex(polyline);
				if (undefIndex >= 0) {
					count[1]++;
					if (check2D) {
						Point3d p = new Point3d(polyline.getX()[undefIndex], polyline.getY()[undefIndex], UNDEF);
						// When hide is true the entry still counts and gets its message, but no
						// polyline or point is attached to it.
						boolean hide = AppOpt.hide(checkInfo.size());
						// Entries are numbered from 1 in order of addition across both kinds of
						// finding.
						checkInfo.addInfo(checkInfo.size() + 1, polyline.getFileName()
								+ (polyline.is3D() ? " 標高が未定義の頂点があるブレークライン " : " ２次元のブレークライン ")
								+ DMInfo.getMessage(polyline, false) + " " + Fmt.getCoord(p, false, hide),
								hide ? null : polyline, hide ? null : p);
					}
				}
				// A 2D breakline has no z to compare, so only 3D ones are crossed against
				// contours.
				if (contourTile != null && polyline.is3D()) {
					count[2] += checkContourCross(polyline, contourTile, tolerance, checkInfo);
				}
			}
		}
		return count;
	}

	/**
	 * 最初の標高が未定義の頂点 (２次元なら0、すべて定義されていれば-1)
	 */
	private static int getUndefIndex(DMPolyline polyline) {
		// 2D polylines count as undefined from vertex 0. For 3D the first z <= UNDEF wins: z =
		// {10.0, -999.0, 12.0} gives 1.
		if (!polyline.is3D()) {
			return 0;
		}
		double[] z = polyline.getZ();
		for (int k = 0; k < polyline.getCount(); k++) {
			if (z[k] <= UNDEF) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * ３次元の等高線の線分の格子
	 */
	private static Tiles2d createContourTile(DMData[] dmDataArray) {
		// The grid extent covers every sheet rectangle and bounding box; the total vertex count,
		// kept at least 1, sizes it.
		Rect2d rect = new Rect2d();
		int vertexCount = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect.expand(dmDataArray[i].getSheetRect());
			rect.expand(dmDataArray[i].getBoundingBox());
			vertexCount += dmDataArray[i].getVertexCount(false);
		}
		Tiles2d tiles = new Tiles2d(rect, Math.max(1, vertexCount), SEGMENT_PER_TILE);
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray(true);
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				if (polyline.isDeleted() || !polyline.isContour()) {
					continue;
				}
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				// Each pair of consecutive vertices becomes one segment; a pair with either end
				// undefined is left out, so the contour is never compared there.
				for (int k = 1; k < polyline.getCount(); k++) {
					if (z[k - 1] <= UNDEF || z[k] <= UNDEF) {
						continue;
					}
					tiles.addSegment(x[k - 1], y[k - 1], x[k], y[k], new Segment3p(new Point3d(x[k - 1], y[k - 1], z[k - 1]),
							new Point3d(x[k], y[k], z[k]), polyline));
				}
			}
		}
		return tiles;
	}

	/**
	 * ブレークラインと等高線の交点で、ブレークラインの標高(両端の標高の比例配分)と等高線の標高を比べる
	 * @return 標高差が許容を超える交点の数
	 */
	private static int checkContourCross(DMPolyline polyline, Tiles2d contourTile, double tolerance, CheckInfo checkInfo) {
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		int count = 0;
		ArrayList<Segment3p> list = new ArrayList<Segment3p>();
		for (int k = 1; k < polyline.getCount(); k++) {
			if (z[k - 1] <= UNDEF || z[k] <= UNDEF) {
				continue;
			}
			// The list is reused for every breakline segment and must be cleared, or candidates
			// from the previous segment would be tested again.
			list.clear();
			// Collects the contour segments stored in the tiles this segment passes through; these
			// are only candidates, not yet crossings.
			contourTile.traverse(x[k - 1], y[k - 1], x[k], y[k], FILTER_ALL, true, list);
			for (int m = 0; m < list.size(); m++) {
				Segment3p segment = list.get(m);
				Point3d a = segment.getInit();
				Point3d b = segment.getTerm();
				double ex = x[k] - x[k - 1];
				double ey = y[k] - y[k - 1];
				double fx = b.x - a.x;
				double fy = b.y - a.y;
				// den is the 2D cross product of the two directions; zero means parallel or
				// collinear, which gives no single crossing and is skipped.
				double den = ex * fy - ey * fx;
				if (den == 0.0) {
					continue;
				}
				// s runs along the breakline segment and t along the contour segment. Take
				// breakline (0,0)-(10,0) and contour (5,-5)-(5,5): den = 100, s = 50/100 = 0.5 and
				// t = 50/100 = 0.5.
				double s = ((a.x - x[k - 1]) * fy - (a.y - y[k - 1]) * fx) / den;
				double t = ((a.x - x[k - 1]) * ey - (a.y - y[k - 1]) * ex) / den;
				// 交点が次の線分の始点と同じなら次の線分で調べる
				if (s < 0.0 || s > 1.0 || (s == 1.0 && k < polyline.getCount() - 1) || t < 0.0 || t > 1.0) {
					continue;
				}
				// Both elevations are linear along their segments. In the example above, breakline
				// z 100 to 110 gives 105; a contour at 104 gives diff = 1.0, which is listed with
				// tolerance 0.1.
				double zBreakline = z[k - 1] + (z[k] - z[k - 1]) * s;
				double zContour = a.z + (b.z - a.z) * t;
				double diff = zBreakline - zContour;
				// The 1e-9 slack stops a difference equal to the tolerance, up to rounding, from
				// being listed.
				if (Math.abs(diff) <= tolerance + 1e-9) {
					continue;
				}
				count++;
				// The listed point is the 2D crossing, carrying the breakline's interpolated z.
				Point3d p = new Point3d(x[k - 1] + ex * s, y[k - 1] + ey * s, zBreakline);
				boolean hide = AppOpt.hide(checkInfo.size());
				checkInfo.addInfo(checkInfo.size() + 1, polyline.getFileName() + " 等高線との交点で標高が異なる 差="
						+ Fmt.fmt(diff, 3) + " 等高線=" + Fmt.fmt(zContour, 3) + " " + DMInfo.getMessage(polyline, false)
						+ " " + Fmt.getCoord(p, true, hide), hide ? null : polyline, hide ? null : p);
			}
		}
		return count;
	}
}
