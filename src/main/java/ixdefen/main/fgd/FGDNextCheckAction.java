/*
 * Menu action that checks whether line endpoints join across two folders of fundamental geospatial
 * XML, one feature type at a time. actionPerformed shows a reusable modal dialog and, on OK,
 * starts a worker thread. On that thread, process0 wraps process1 with a wait cursor, a progress
 * monitor, out-of-memory handling and a closing report. process1 lists both folders, reads each
 * type's files through readFiles and hands them to checkJoin. checkJoin puts the neighbour
 * endpoints from listEndPoint into a PointChecker and flags each target endpoint whose nearest
 * neighbour lies within the search distance but beyond the tolerance. The inherited measure fields
 * carry progress text and the cancel flag, which is checked between types.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 接合チェック 隣接する作業地区の基盤地図情報(XML)との接合を調べる<br>
 * 種別ごとに、対象の作業地区の線の端点と、隣接する作業地区の同じ種別の線の端点を比べ、
 * 探索距離以内に相手の端点があるのに一致する距離より離れている箇所(接合のずれ)をリストアップする
 */
public class FGDNextCheckAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "接合チェック";

	/**
	 * Passed to PointChecker as its per-tile point count when the neighbour endpoints are indexed.
	 */
	private static final int POINT_PER_TILE = 20;

	private AppMediator appMediator;
	/**
	 * Created on the first run and then reused, so field values persist between runs.
	 */
	private FGDNextCheckDialog fgdNextCheckDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public FGDNextCheckAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニューの処理
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		if (fgdNextCheckDialog == null) {
			fgdNextCheckDialog = new FGDNextCheckDialog(MENU_NAME, appMediator);
			// initialize clears the OK flag so that a previous run's OK cannot carry over.
			fgdNextCheckDialog.initialize();
			fgdNextCheckDialog.pack();
			fgdNextCheckDialog.setLocationToCenter(landFrame);
		} else {
			fgdNextCheckDialog.initialize();
		}
		fgdNextCheckDialog.setVisible(true);
		// Only an OK result goes on; Cancel or closing the window returns with nothing done.
		if (!fgdNextCheckDialog.isOK()) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// 読み込みと比較は別スレッドで行う
		new Thread(new Runnable() {
			public void run() {
				process0();
			}
		}).start();
	}

	private void process0() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1();
		} catch (OutOfMemoryError error) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
			// This is set in finally, so it is also set after an early return or an error.
			measureProcessDone = true;
		}
	}

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		File[] files0 = FGDSetup.listFiles(new File(fgdNextCheckDialog.getFolderXml0()), landReport);
		File[] files1 = FGDSetup.listFiles(new File(fgdNextCheckDialog.getFolderXml1()), landReport);
		// If either folder cannot be listed, the run stops before any type is checked or any
		// result is recorded.
		if (files0 == null || files1 == null) {
			return;
		}
		int coordNumber = fgdNextCheckDialog.getCoordNumber();
		double tolerance = fgdNextCheckDialog.getTolerance();
		double searchDistance = fgdNextCheckDialog.getSearchDistance();
		landReport.report(Reportable.REPORT, "端点が一致するとみなす距離(m) = " + tolerance);
		landReport.report(Reportable.REPORT, "端点を調べる距離(m) = " + searchDistance);

		CheckInfo checkInfo = new CheckInfo(1000);
		int total = 0;
		// Cancellation is checked only between types, so a type that has started runs to the end.
		for (int type = 0; type < FGDSetup.TYPE_LENGTH && !measureCanceled; type++) {
			File[] typeFiles0 = FGDSetup.selectMatchXml(type, files0);
			File[] typeFiles1 = FGDSetup.selectMatchXml(type, files1);
			// A type with no matching files on either side is skipped.
			if (typeFiles0 == null || typeFiles1 == null) {
				continue;
			}
			String typeName = FGDSetup.getTypeNameJ(type);
			measureString0 = typeName;
			JPGISData[] data0 = readFiles(typeFiles0, coordNumber);
			JPGISData[] data1 = readFiles(typeFiles1, coordNumber);
			// Passing the running total keeps numbering continuous: after 5 issues in earlier
			// types, the first issue of this type is numbered 6.
			int count = checkJoin(data0, data1, tolerance, searchDistance, typeName, total, checkInfo);
			landReport.report(count == 0 ? 3 : 4, typeName + " 接合していない箇所 = " + count);
			total += count;
		}
		landReport.report(Reportable.REPORT, "接合していない箇所の合計 = " + total);
		// The results are handed over even when empty, so the previous check results are replaced.
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

		String saveCsv = fgdNextCheckDialog.getSaveCsv();
		// A CSV is written only when a path is given and at least one issue was found.
		if (saveCsv != null && saveCsv.length() > 0 && checkInfo.size() > 0) {
			checkInfo.saveCsv(new File(StringUtil.appendExtension(saveCsv, "csv", true)), landReport);
		}
	}

	/**
	 * XMLファイルを平面直角座標系で読み込む (読めないファイルは除く)
	 */
	private JPGISData[] readFiles(File[] files, int coordNumber) {
		ArrayList<JPGISData> list = new ArrayList<JPGISData>(files.length);
		String[] tagNameArray = {"標高値", "alti"};
		for (int i = 0; i < files.length; i++) {
			measureString1 = files[i].getName();
			// Files that return null are dropped, so a folder of unreadable files yields an empty
			// array and checkJoin returns 0.
			JPGISData jpgisData = JPGISReadAction.process4(files[i], null, null, true, coordNumber, tagNameArray,
					true, false, false, appMediator);
			if (jpgisData != null) {
				list.add(jpgisData);
			}
		}
		return list.toArray(new JPGISData[list.size()]);
	}

	/**
	 * 対象の線の端点ごとに、隣接データの同じ種別の線の端点で最も近いものを探し、
	 * 探索距離以内にあって一致する距離より離れていれば接合していない箇所とする
	 * @param data0 対象の作業地区のデータ
	 * @param data1 隣接する作業地区の同じ種別のデータ
	 * @param tolerance 端点が一致するとみなす距離(m)
	 * @param searchDistance 隣接データの端点を探す距離(m)
	 * @param typeName 種別名 (報告用)
	 * @param consecutive これまでの通し番号
	 * @param checkInfo 接合していない箇所を加える
	 * @return 接合していない箇所の数
	 */
	static int checkJoin(JPGISData[] data0, JPGISData[] data1, double tolerance, double searchDistance,
			String typeName, int consecutive, CheckInfo checkInfo) {
		ArrayList<Point3s> ends1 = listEndPoint(data1);
		ArrayList<Point3s> ends0 = listEndPoint(data0);
		// With no endpoints on either side there is nothing to compare.
		if (ends0.isEmpty() || ends1.isEmpty()) {
			return 0;
		}
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < ends1.size(); i++) {
			rect2d.expand(ends1.get(i).x, ends1.get(i).y);
		}
		// The bounding box of the neighbour endpoints is widened by searchDistance on every side;
		// endpoints spanning x 0 to 100 with a search distance of 5 give -5 to 105.
		rect2d = new Rect2d(rect2d.minX - searchDistance, rect2d.minY - searchDistance,
				rect2d.maxX + searchDistance, rect2d.maxY + searchDistance);
		PointChecker pointChecker = new PointChecker(rect2d, ends1.size(), POINT_PER_TILE);
		for (int i = 0; i < ends1.size(); i++) {
			Point3s p = ends1.get(i);
			pointChecker.addPoint(p.x, p.y, p.z, p.getSource(), true);
		}
		int count = 0;
		// Only target endpoints are tested, so a neighbour endpoint with no counterpart in data0
		// is never reported.
		for (int i = 0; i < ends0.size(); i++) {
			Point3s p = ends0.get(i);
			// q is the nearest neighbour endpoint within searchDistance, or null when there is
			// none, in which case the endpoint counts as lying at the area edge and is ignored.
			Point3s q = pointChecker.searchNearPoint2D(p.x, p.y, searchDistance);
			if (q == null) {
				continue;
			}
			// Only the 2D distance counts. With a tolerance of 0.01 and a search distance of 1.0,
			// a gap of 0.003 passes, a gap of 0.5 is flagged, and a gap exactly equal to the
			// tolerance passes.
			double distance = Math.hypot(q.x - p.x, q.y - p.y);
			if (distance <= tolerance) {
				continue;
			}
			count++;
			// The gap is recorded as a two-point line from the target endpoint to the neighbour
			// endpoint, located at p and sourced to the target feature.
			Polyline3d gap = new Polyline3d(2);
			gap.add(p.x, p.y, p.z);
			gap.add(q.x, q.y, q.z);
			checkInfo.addInfo(consecutive + count, typeName + " 接合のずれ " + Fmt.fmt(distance, 3) + "m",
					p.getSource(), new Point3d(p), gap);
		}
		return count;
	}

	/**
	 * 削除されていない線の始点と終点 (ソースは地物)
	 */
	private static ArrayList<Point3s> listEndPoint(JPGISData[] jpgisData) {
		// Only alive features and alive geometries are used, and only JPGISCurve instances whose
		// isCurve is true. Each segment polyline with at least two points adds its first and last
		// point, tagged with its feature, so a closed segment adds two equal points.
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		for (int i = 0; i < jpgisData.length; i++) {
			JPGISFeature[] features = jpgisData[i].getFeatureArrayAlive();
			if (features == null) {
				continue;
			}
			for (int j = 0; j < features.length; j++) {
				JPGISGeom[] geoms = features[j].getJpgisGeomsAlive();
				if (geoms == null) {
					continue;
				}
				for (int k = 0; k < geoms.length; k++) {
					if (!(geoms[k] instanceof JPGISCurve) || !((JPGISCurve) geoms[k]).isCurve()) {
						continue;
					}
					JPGISCurve curve = (JPGISCurve) geoms[k];
					for (int m = 0; m < curve.getNumberOfPolyline(); m++) {
						Polyline3d polyline = curve.getSegmentPolyline3d(m);
						// Null or single-point segments have no distinct ends and are skipped.
						if (polyline == null || polyline.size() < 2) {
							continue;
						}
						Point3d first = polyline.getFirstPoint();
						Point3d last = polyline.getLastPoint();
						list.add(new Point3s(first.x, first.y, first.z, features[j]));
						list.add(new Point3s(last.x, last.y, last.z, features[j]));
					}
				}
			}
		}
		return list;
	}
}
