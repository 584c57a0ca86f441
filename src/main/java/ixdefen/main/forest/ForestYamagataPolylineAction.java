/*
 * Builds two new polyline shape layers from two polygon layers: the outlines of the 林班 polygons,
 * and the outlines of the 小班 polygons that do not lie on a 林班 outline. actionPerformed shows a
 * dialog to pick the two layers, checks that both are polygons and starts a background thread
 * running process0. There every polygon edge is collected once regardless of direction, keyed by
 * planar coordinates; 小班 edges whose midpoint lies on a 林班 record's outline are dropped; and the
 * remaining edges are chained by createArcs into polylines broken wherever other than two edges
 * meet. Each polyline becomes a record with two attributes set to 0, written beside its source
 * file under a suffix and added to the application.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 林班界・小班界作成(山形県)<br>
 * 林班ポリゴンの境界から林班界、小班ポリゴンの境界のうち林班界にないものから小班界のポリラインを作る。
 * ポリラインは3本以上の境界が集まる点(あるいは端)で区切る。属性はLCITY・RCITY
 * (林班界・小班界のRCITY・LCITY設定で値を入れる)。
 */
public class ForestYamagataPolylineAction extends MeasurableAction {
	private static final String MENU_NAME = "林班界・小班界作成";

	private static final String POSTFIX_RINPAN = "_林班界.shp";

	/**
	 * Each suffix is appended to the source's body name; getFullName places the result in the
	 * source file's folder.
	 */
	private static final String POSTFIX_SHOUHAN = "_小班界.shp";

	private AppMediator appMediator;

	/**
	 * Created on first use and then reused, so its settings and window position carry over between
	 * runs.
	 */
	private ForestYamagataPolylineDialog forestYamagataPolylineDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestYamagataPolylineAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	 * アクション実行
	 *
	 * @param e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array means no shape data is loaded, and the action stops before any dialog is
		// shown.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Packs and centres only on first creation; later runs keep the user's position but still
		// refresh the file list.
		if (forestYamagataPolylineDialog == null) {
			forestYamagataPolylineDialog = new ForestYamagataPolylineDialog(MENU_NAME, appMediator);
			forestYamagataPolylineDialog.initialize(fileNames);
			forestYamagataPolylineDialog.pack();
			forestYamagataPolylineDialog.setLocationToCenter(landFrame);
		} else {
			forestYamagataPolylineDialog.initialize(fileNames);
		}
		forestYamagataPolylineDialog.show();
		if (!forestYamagataPolylineDialog.isOK()) {
			return;
		}
		// These indexes are positions in shpDataArray because the dialog's lists were filled from
		// fileNames, built from the same array in the same order.
		final SHPData shpDataRinpan = shpDataArray[forestYamagataPolylineDialog.getIndexRinpan()];
		final SHPData shpDataShouhan = shpDataArray[forestYamagataPolylineDialog.getIndexShouhan()];
		// Both layers must be polygons because collectSegments treats every element as an
		// SHPPolyline and reads its vertex arrays.
		if (!shpDataRinpan.isPolygon() || !shpDataShouhan.isPolygon()) {
			appMediator.showWarningDialog(MENU_NAME, "林班と小班はポリゴンのシェープデータを選択してください");
			return;
		}
		// Dialog values are copied into finals before the thread starts, so the work never reads
		// the dialog after it has closed.
		final boolean isFieldNameSmall = forestYamagataPolylineDialog.isFieldNameSmall();
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The work runs off the event thread so the window can repaint and the monitor started in
		// process0 can update.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataRinpan, shpDataShouhan, isFieldNameSmall);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataRinpan 林班のシェープデータ
	 * @param shpDataShouhan 小班のシェープデータ
	 * @param isFieldNameSmall フィールド名を小文字にする場合true
	 */
	private void process0(SHPData shpDataRinpan, SHPData shpDataShouhan, boolean isFieldNameSmall) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The original cursor is saved and then restored in finally, whether the run ends
		// normally, by OutOfMemoryError or by any other throwable.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "林班界と小班界の作成";
			// 林班 records are fetched once and serve both as the source of 林班 edges and as the
			// outlines that filter the 小班 edges.
			SHPRecord[] recordsRinpan = shpDataRinpan.getRecordArrayAlive();
			LinkedHashMap<String, Point3d[]> segmentsRinpan = collectSegments(recordsRinpan);
			LinkedHashMap<String, Point3d[]> segmentsShouhan = collectSegments(shpDataShouhan.getRecordArrayAlive());
			// Must run before the 小班 arcs are built; otherwise edges shared with a 林班 outline
			// would appear in both output layers.
			removeOnBoundary(segmentsShouhan, recordsRinpan);
			ForestUtil.addShpData(createPolylineShp(createArcs(segmentsRinpan.values()),
					getFullName(shpDataRinpan, POSTFIX_RINPAN), isFieldNameSmall, landReport), MENU_NAME, appMediator);
			ForestUtil.addShpData(createPolylineShp(createArcs(segmentsShouhan.values()),
					getFullName(shpDataShouhan, POSTFIX_SHOUHAN), isFieldNameSmall, landReport), MENU_NAME, appMediator);
			appMediator.draw2D();
			appMediator.updateDraw();
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");
			appMediator.showReportLastRow();
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set whether the run finished or failed.
			measureProcessDone = true;
		}
	}
	/**
	 * 作るシェープファイルのフルパス (元と同じフォルダ)
	 *
	 * @param shpData 元のシェープデータ
	 * @param postfix 接尾辞
	 * @return フルパス
	 */
	private static String getFullName(SHPData shpData, String postfix) {
		// For a source whose body name is "a" and whose full name has parent folder P, the result
		// is P, the separator, "a" and the suffix; with no full name or no parent, the bare name
		// is returned.
		String name = StringUtil.getBodyName(shpData.getFileName()) + postfix;
		String parent = (shpData.getFullName() == null) ? null : new File(shpData.getFullName()).getParent();
		return (parent == null) ? name : parent + File.separator + name;
	}
	/**
	 * ポリラインのシェープデータを作る (LCITY・RCITYは0)
	 *
	 * @param polyline3ds ポリライン
	 * @param fullName フルパス
	 * @param isFieldNameSmall フィールド名を小文字にする場合true
	 * @param reportable 報告先
	 * @return シェープデータ
	 */
	static SHPData createPolylineShp(Polyline3d[] polyline3ds, String fullName, boolean isFieldNameSmall,
			Reportable reportable) {
		// The dialog's case option picks the field names, and the same strings set the attributes
		// below, so field definitions and values always match.
		String lcity = isFieldNameSmall ? "lcity" : "LCITY";
		String rcity = isFieldNameSmall ? "rcity" : "RCITY";
		SHPData shpData = ForestUtil.createShpData(3, fullName, new String[] { lcity, rcity },
				new char[] { 'N', 'N' }, new int[] { 5, 5 }, new int[] { 0, 0 }, reportable);
		for (int i = 0; i < polyline3ds.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.addElement(new SHPPolyline(polyline3ds[i], false, true, shpRecord));
			shpRecord.setAttributeInt(lcity, 0);
			shpRecord.setAttributeInt(rcity, 0);
			shpData.addRecord(shpRecord);
			// Set after addRecord and 1-based, following the order of the polyline array.
			shpRecord.setRecordNumber(i + 1);
		}
		return shpData;
	}
	/**
	 * ポリゴンの辺を向きを問わずに集める (同じ辺は1つ)
	 *
	 * @param records ポリゴンのレコード (null可)
	 * @return 辺のキーから両端の点
	 */
	static LinkedHashMap<String, Point3d[]> collectSegments(SHPRecord[] records) {
		// Insertion order is kept, so the first-seen edge order decides the order in which arcs
		// are walked and hence the output record order.
		LinkedHashMap<String, Point3d[]> segments = new LinkedHashMap<String, Point3d[]>();
		if (records == null) {
			return segments;
		}
		for (int i = 0; i < records.length; i++) {
			SHPElem[] shpElems = records[i].getShpElemsAlive();
			if (shpElems == null) {
				continue;
			}
			for (int j = 0; j < shpElems.length; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) shpElems[j];
				double[] x = shpPolyline.getX();
				double[] y = shpPolyline.getY();
				double[] z = shpPolyline.getZ();
				// Consecutive vertices form edges; an element with fewer than two points
				// contributes none.
				for (int k = 1; k < shpPolyline.getCount(); k++) {
					Point3d p0 = new Point3d(x[k - 1], y[k - 1], z[k - 1]);
					Point3d p1 = new Point3d(x[k], y[k], z[k]);
					String key0 = getKey(p0);
					String key1 = getKey(p1);
					// Zero-length edges, whose ends share a planar key even if z differs, are
					// skipped.
					if (key0.equals(key1)) {
						continue;
					}
					// Ordering the two keys makes both directions of an edge share one key: point
					// keys k0 and k1 with k1 before k0 give "k1/k0" either way; only the first
					// occurrence is kept, with its own direction and z values.
					String key = (key0.compareTo(key1) < 0) ? key0 + "/" + key1 : key1 + "/" + key0;
					if (!segments.containsKey(key)) {
						segments.put(key, new Point3d[] { p0, p1 });
					}
				}
			}
		}
		return segments;
	}
	/**
	 * 中点がポリゴンの境界の上にある辺を除く (林班界と重なる小班の辺は小班界にしない)
	 *
	 * @param segments 辺
	 * @param records ポリゴンのレコード (null可)
	 */
	static void removeOnBoundary(LinkedHashMap<String, Point3d[]> segments, SHPRecord[] records) {
		// Null or empty records leave every edge in place.
		if (records == null || records.length == 0) {
			return;
		}
		RectChecker rectChecker = ForestUtil.createRectChecker(records);
		for (Iterator<Point3d[]> it = segments.values().iterator(); it.hasNext();) {
			Point3d[] segment = it.next();
			// The midpoint is used because an edge that lies along a 林班 outline has its midpoint
			// on it, while an edge merely touching the outline at one end does not.
			double x = (segment[0].x + segment[1].x) / 2.0;
			double y = (segment[0].y + segment[1].y) / 2.0;
			// A zero-size rectangle at the midpoint narrows the candidates to the records
			// RectChecker returns for that point; each is then tested exactly.
			Rect2s[] rect2sArray = rectChecker.getRect2sByRectangle(x, y, x, y);
			for (int i = 0; rect2sArray != null && i < rect2sArray.length; i++) {
				if (((SHPRecord) rect2sArray[i].getSource()).isOnPolyline(x, y, true)) {
					// Removing through the values iterator deletes the entry from the map itself.
					it.remove();
					break;
				}
			}
		}
	}
	/**
	 * 辺をつないだポリラインを作る。3本以上の辺が集まる点と端の点で区切り、区切りのない輪は1本にする。
	 *
	 * @param segments 辺の両端の点
	 * @return ポリライン
	 */
	static Polyline3d[] createArcs(Collection<Point3d[]> segments) {
		// 点ごとにつながる辺
		HashMap<String, ArrayList<Point3d[]>> links = new HashMap<String, ArrayList<Point3d[]>>();
		// Each edge is listed under both of its end keys, so the size of a key's list is the
		// number of edges meeting at that point.
		for (Iterator<Point3d[]> it = segments.iterator(); it.hasNext();) {
			Point3d[] segment = it.next();
			for (int i = 0; i < 2; i++) {
				String key = getKey(segment[i]);
				ArrayList<Point3d[]> list = links.get(key);
				if (list == null) {
					list = new ArrayList<Point3d[]>(2);
					links.put(key, list);
				}
				list.add(segment);
			}
		}
		HashSet<Point3d[]> used = new HashSet<Point3d[]>();
		ArrayList<Polyline3d> arcs = new ArrayList<Polyline3d>();
		// 区切りの点から始める
		for (Iterator<Point3d[]> it = segments.iterator(); it.hasNext();) {
			Point3d[] segment = it.next();
			for (int i = 0; i < 2; i++) {
				// A point with 1 edge (an end) or 3 or more (a junction) starts a walk; the walk
				// marks the edge used, so its other end is skipped. Example: edges A-B, B-C, C-D,
				// B-E give counts A1, B3, C2, D1, E1 and arcs A-B, B-C-D and B-E.
				if (!used.contains(segment) && links.get(getKey(segment[i])).size() != 2) {
					arcs.add(walk(segment[i], segment, links, used));
				}
			}
		}
		// 残りは区切りのない輪
		for (Iterator<Point3d[]> it = segments.iterator(); it.hasNext();) {
			Point3d[] segment = it.next();
			if (!used.contains(segment)) {
				arcs.add(walk(segment[0], segment, links, used));
			}
		}
		return arcs.toArray(new Polyline3d[arcs.size()]);
	}
	/**
	 * 点から辺をたどり、区切りの点か始めの点に着くまでのポリラインを作る
	 */
	private static Polyline3d walk(Point3d start, Point3d[] segment, HashMap<String, ArrayList<Point3d[]>> links,
			HashSet<Point3d[]> used) {
		Polyline3d polyline3d = new Polyline3d(4);
		polyline3d.add(start);
		Point3d point = start;
		while (segment != null) {
			used.add(segment);
			// The other end is found by comparing planar keys, because neighbouring edges hold
			// separate point objects for the same location.
			point = getKey(segment[0]).equals(getKey(point)) ? segment[1] : segment[0];
			polyline3d.add(point);
			ArrayList<Point3d[]> list = links.get(getKey(point));
			segment = null;
			// Only a point with exactly 2 edges continues the walk; there at most one edge is
			// unused, and none once a ring has closed.
			if (list.size() == 2) {
				for (int i = 0; i < 2; i++) {
					if (!used.contains(list.get(i))) {
						segment = list.get(i);
					}
				}
			}
		}
		return polyline3d;
	}
	/**
	 * 点のキー (平面の座標が同じなら同じ)
	 */
	private static String getKey(Point3d point) {
		// Adding 0.0 turns -0.0 into 0.0 so both zeros share a key; exact bit patterns keep points
		// that differ by any rounding distinct, and z is ignored.
		return Double.doubleToLongBits(point.x + 0.0) + "," + Double.doubleToLongBits(point.y + 0.0);
	}
}
