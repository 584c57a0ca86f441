/*
 * Finds, for every open polygon shapefile, the pairs of live records whose filled areas overlap by
 * more than AREA_TOLERANCE, and records either partial overlaps or full containment depending on
 * isInside. actionPerformed does its checks and confirmation on the event thread, then starts
 * process0 on a new thread. process0 sets a wait cursor and handles memory errors around process1,
 * which walks the files and collects the results in one CheckInfo. listupOverlap builds one
 * java.awt.geom.Area per record and uses a RectChecker so that only records whose bounding boxes
 * meet are intersected. The static helpers turn records into even-odd Areas and turn Areas back
 * into closed Polyline3d loops for area sums and the marker position.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ポリゴンの重なり<br>
 * 開いているポリゴンのシェープデータごとに、面が重なるレコードの組をリストアップします。<br>
 * 一方が他方の内側にすっぽり入る組は「ポリゴンの内側」(CommonInsideAction)で扱い、ここでは除きます。
 */
public class CommonPolygonOverlapAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "ポリゴンの重なり";

	/** 重なりとみなす最小の面積(平方メートル) */
	static final double AREA_TOLERANCE = 1.0e-4;

	private final String menuName;
	/** trueの場合 内側のポリゴン、falseの場合 一部の重なり */
	private final boolean isInside;

	protected AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public CommonPolygonOverlapAction(AppMediator appMediator) {
		// Passes false, so this action reports partial overlaps; a subclass passing true through
		// the protected constructor reports containment with the same code.
		this(MENU_NAME, false, appMediator);
	}

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param isInside trueの場合 内側のポリゴンをリストアップ
	 * @param appMediator AppMediator
	 */
	protected CommonPolygonOverlapAction(String menuName, boolean isInside, AppMediator appMediator) {
		// The label gets "..." appended because a confirmation dialog follows, while menuName
		// stays bare for titles and report lines.
		super(menuName + "...");
		this.menuName = menuName;
		this.isInside = isInside;
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress and cancel fields before anything else, so a previous
		// run's canceled or done state cannot leak into this one.
		super.measureInitialize();
		SHPData[] shpDataArray = getPolygonShpData(appMediator);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(menuName, "ポリゴンのシェープデータがありません");
			return;
		}
		String message = isInside
				? "ポリゴンのシェープデータごとに、他のポリゴンの内側にあるポリゴンをリストアップします"
				: "ポリゴンのシェープデータごとに、一部が重なるポリゴンの組をリストアップします";
		// Nothing is reported or started unless the user confirms.
		if (!appMediator.showConfirmDialog(menuName, message)) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataArray);
			}
		};
		// The scan runs on its own thread so the event thread stays free to paint the progress
		// monitor and handle cancel; shpDataArray is captured by the Runnable, which is why it
		// must stay effectively final.
		new Thread(runnable).start();
	}

	private void process0(SHPData[] shpDataArray) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The old cursor is saved first so that the finally block can restore it on every path,
		// including the memory-error path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, menuName).spawn(landFrame);
			process1(shpDataArray);
		} catch (OutOfMemoryError e) {
			// The partial results are abandoned; the garbage collection runs before reporting so
			// the warning dialog and report have memory to work with.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so the done flag is raised even when process1 ends by an error.
			measureProcessDone = true;
		}
	}

	private void process1(SHPData[] shpDataArray) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");
		// One CheckInfo and one counter array are shared by all files, so result numbers keep
		// counting across files instead of restarting at 1.
		CheckInfo checkInfo = new CheckInfo(100);
		int[] consecutive = new int[1];
		// Cancellation is checked between files here and between records inside listupOverlap, so
		// a cancel stops both loops.
		for (int i = 0; i < shpDataArray.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + shpDataArray.length + " " + shpDataArray[i].getFileName();
			int count = listupOverlap(shpDataArray[i], isInside, checkInfo, consecutive, this);
			landReport.report(count == 0 ? 5 : 3, shpDataArray[i].getFileName() + " "
					+ (isInside ? "内側のポリゴン" : "重なるポリゴンの組") + "の数=" + count);
		}
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		appMediator.setCheckInfoChecked(checkInfo, menuName);
		// The coordinate list panel is brought forward only when at least one result was found.
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		appMediator.draw2D();
		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(menuName + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * 開いているポリゴンのシェープデータ
	 * @return ない場合null
	 */
	static SHPData[] getPolygonShpData(AppMediator appMediator) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		ArrayList<SHPData> list = new ArrayList<SHPData>(shpDataArray.length);
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].isPolygon()) {
				list.add(shpDataArray[i]);
			}
		}
		// Returns null rather than an empty array, so callers test one condition for both "no
		// shapefiles" and "no polygon shapefiles".
		return list.isEmpty() ? null : list.toArray(new SHPData[list.size()]);
	}

	/**
	 * 1つのシェープデータで、面が重なるレコードの組をリストアップします
	 * @param shpData ポリゴンのシェープデータ
	 * @param isInside trueの場合 他の内側にあるレコード、falseの場合 一部が重なる組
	 * @param checkInfo 結果
	 * @param consecutive [0] 通し番号 (加算される)
	 * @param measurable 進捗とキャンセル (null 可)
	 * @return 見つかった数
	 */
	static int listupOverlap(SHPData shpData, boolean isInside, CheckInfo checkInfo, int[] consecutive,
			MeasurableAction measurable) {
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		RectChecker rectChecker = SHPDataUtil.createRectChecker(shpData);
		// A file with no live records or no spatial index yields zero results and leaves checkInfo
		// and consecutive untouched.
		if (shpRecord == null || rectChecker == null) {
			return 0;
		}
		// Maps each record to its array position so that candidates returned by the rectangle
		// index can be ordered against the current record.
		HashMap<SHPRecord, Integer> order = new HashMap<SHPRecord, Integer>(shpRecord.length * 2);
		Area[] areas = new Area[shpRecord.length];
		double[] areaSize = new double[shpRecord.length];
		for (int i = 0; i < shpRecord.length; i++) {
			order.put(shpRecord[i], Integer.valueOf(i));
			areas[i] = createArea(shpRecord[i]);
			// Each record's area is computed once up front, so the pair loop only computes
			// intersections.
			areaSize[i] = getArea(areas[i]);
		}
		if (measurable != null) {
			measurable.measureCountAll = shpRecord.length;
		}
		String fileName = shpData.getFileName();
		int count = 0;
		ArrayList list = new ArrayList(100);
		for (int i = 0; i < shpRecord.length; i++) {
			if (measurable != null) {
				measurable.measureCountCurrent = i;
				if (measurable.measureCanceled) {
					break;
				}
			}
			list.clear();
			rectChecker.getRectByRectangle(shpRecord[i].getBoundingBox(), list);
			for (int k = 0; k < list.size(); k++) {
				SHPRecord other = (SHPRecord) ((Rect2s) list.get(k)).getSource();
				Integer index = order.get(other);
				// 組は1度だけ調べる
				if (index == null || index.intValue() <= i) {
					continue;
				}
				int j = index.intValue();
				Area overlap = new Area(areas[i]);
				overlap.intersect(areas[j]);
				double overlapSize = getArea(overlap);
				if (overlapSize <= AREA_TOLERANCE) {
					continue;
				}
				// 内側 : 小さいほうの面がすべて重なる
				int inner = (areaSize[i] < areaSize[j]) ? i : j;
				boolean inside = (areaSize[inner] - overlapSize) <= AREA_TOLERANCE;
				if (inside != isInside) {
					continue;
				}
				int outer = (inner == i) ? j : i;
				Polyline3d polyline3d = getLargestLoop(overlap);
				Point3d point3d = shpRecord[inner].getReferPoint();
				// The marker goes to the barycenter of the largest intersection loop; if there is
				// no loop or the barycenter call returns false, the inner record's reference point
				// is kept. The result is read from Geom2d's static intersection fields.
				if (polyline3d != null
						&& Geom2d.getBaryCenter(polyline3d.size(), polyline3d.getX(), polyline3d.getY())) {
					point3d = new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, point3d.z);
				}
				// The counter is bumped before addInfo, so numbering starts at 1 when it starts at
				// 0. When hide is true, the record numbers, element, point and outline are left
				// out of the entry.
				boolean hide = AppOpt.hide(consecutive[0]++);
				count++;
				String info;
				if (isInside) {
					info = fileName + " レコード番号=" + number(shpRecord[inner], hide)
							+ "はレコード番号=" + number(shpRecord[outer], hide) + "の内側 面積="
							+ Fmt.fmt(areaSize[inner], 3);
				} else {
					info = fileName + " レコード番号=" + number(shpRecord[i], hide)
							+ "とレコード番号=" + number(shpRecord[j], hide) + "が重なる 重なりの面積="
							+ Fmt.fmt(overlapSize, 3);
				}
				checkInfo.addInfo(consecutive[0], info, hide ? null : shpRecord[inner].getFirstAliveElem(),
						hide ? null : point3d, hide ? null : polyline3d);
			}
		}
		return count;
	}

	private static String number(SHPRecord shpRecord, boolean hide) {
		return hide ? "###" : Integer.toString(shpRecord.getRecordNumber());
	}

	/**
	 * レコードのパート(外周・内周)の面 (偶奇規則)
	 */
	static Area createArea(SHPRecord shpRecord) {
		// With even-odd filling, inner rings become holes whichever way they wind, and a record
		// without parts gives an empty Area whose area is 0, so it never passes the tolerance.
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		SHPPolyline[] parts = shpRecord.getShpPolylineAlive();
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				Polyline3d polyline3d = parts[i].getPolyline3d();
				int n = polyline3d.size();
				// Parts with fewer than three points enclose no area and are skipped.
				if (n < 3) {
					continue;
				}
				double[] x = polyline3d.getX();
				double[] y = polyline3d.getY();
				path.moveTo(x[0], y[0]);
				for (int k = 1; k < n; k++) {
					path.lineTo(x[k], y[k]);
				}
				path.closePath();
			}
		}
		return new Area(path);
	}

	/**
	 * 面積 (外周と内周の向きが逆の閉じた輪の符号付き面積の和の絶対値)
	 */
	static double getArea(Area area) {
		// Holes come back wound opposite to their outer ring, so their signed areas cancel.
		// Example: outer 10x10 gives +100, inner 2x2 gives -4, and the result is 96.
		double sum = 0.0;
		for (Polyline3d loop : getLoopList(area)) {
			sum += loop.getArea2D();
		}
		return Math.abs(sum);
	}

	/**
	 * 面積の絶対値が最大の輪 (ない場合null)
	 */
	static Polyline3d getLargestLoop(Area area) {
		Polyline3d largest = null;
		for (Polyline3d loop : getLoopList(area)) {
			// Compares absolute areas because loop direction makes the sign vary; the first loop
			// wins ties.
			if (largest == null || Math.abs(loop.getArea2D()) > Math.abs(largest.getArea2D())) {
				largest = loop;
			}
		}
		return largest;
	}

	/**
	 * 面の輪 (始点を終点に加えて閉じる)
	 */
	static ArrayList<Polyline3d> getLoopList(Area area) {
		ArrayList<Polyline3d> loops = new ArrayList<Polyline3d>();
		Polyline3d loop = null;
		double[] coords = new double[6];
		// Only move, line and close segments are collected; curve segments fall to default and add
		// no points.
		for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				loop = new Polyline3d(10);
				loop.add(coords[0], coords[1], 0.0);
				break;
			case PathIterator.SEG_LINETO:
				if (loop != null) {
					loop.add(coords[0], coords[1], 0.0);
				}
				break;
			case PathIterator.SEG_CLOSE:
				// Loops with fewer than three points are dropped. The start point is appended so
				// that each polyline is explicitly closed, which the area and barycenter callers
				// receive as is.
				if (loop != null && loop.size() >= 3) {
					loop.add(loop.getX()[0], loop.getY()[0], 0.0);
					loops.add(loop);
				}
				loop = null;
				break;
			default:
				break;
			}
		}
		return loops;
	}
}
