/*
 * Runs an intersection check over JPGIS-XML data: it finds crossings between curves and surface
 * rings whose boundary points lie inside another surface. actionPerformed shows the reusable
 * dialog and, after OK, starts a thread running process0, which sets the wait cursor and catches
 * memory exhaustion. process1 registers the results, and process2 gathers data either by reading
 * the chosen files from a folder or by filtering the opened data. process3 collects the curves and
 * surfaces and calls checkCurve, then checkSurface. Both use the shared counter consecutive to
 * number the entries added to the CheckInfo. The inherited measure fields (progress strings,
 * counts, measureCanceled) are updated and polled throughout so the monitor can show progress and
 * cancel.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.HoriChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISTinUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * JPGIS-XML 交差チェックアクション<br>
 * 線(曲線)どうしの交差と、面の内側に入っている他の面を調べる
 */
public class JPGISIntersectionCheckAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名称 */
	private static final String MENU_NAME = "JPGIS-XML 交差チェック";

	/** 矩形検索の格子1片あたりの矩形数 */
	private static final int RECT_PER_TILE = 30;

	/** アプリケーションのメディエータ */
	private AppMediator appMediator;

	/** 検出した数 */
	private int consecutive;

	/** ダイアログ */
	private JPGISIntersectionCheckDialog jpgisIntersectionCheckDialog;

	/**
	 * 構築子
	 * @param appMediator アプリケーションのメディエータ
	 */
	public JPGISIntersectionCheckAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション実行
	 * @param e アクションイベント
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so its fields keep the previous run's values. Only
		// the first showing packs and centres it over the main frame.
		if (jpgisIntersectionCheckDialog == null) {
			jpgisIntersectionCheckDialog = new JPGISIntersectionCheckDialog(MENU_NAME, appMediator);
			jpgisIntersectionCheckDialog.initialize();
			jpgisIntersectionCheckDialog.pack();
			jpgisIntersectionCheckDialog.setLocationToCenter(landFrame);
		} else {
			jpgisIntersectionCheckDialog.initialize();
		}
		jpgisIntersectionCheckDialog.setVisible(true);
		if (!jpgisIntersectionCheckDialog.isOK()) {
			return;
		}
		// The check runs on a separate thread so the event thread stays free for the progress
		// monitor and cancellation.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// 別スレッドで実行
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * 処理0 カーソルとメモリ不足の処理
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The original cursor is saved first so the finally block can restore it whether the check
		// ends normally, by cancellation or by running out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(landFrame);
			process1(monitorMulti);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so the measuring side sees completion even after an OutOfMemoryError.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理1 チェックと結果の登録
	 * @param monitorMulti 進捗表示
	 */
	private void process1(MonitorMulti monitorMulti) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo, monitorMulti);
		// A cancelled run still goes on below, so any findings collected before cancellation are
		// registered and drawn.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// OKリストにあるものは確認済みにする
		CheckInfo checked2Info = new CheckInfo(1000);
		// Findings that appear in the OK-list CSV chosen in the dialog are handed to
		// appendStatusOK with a second CheckInfo, and the two sets are registered separately.
		CheckedReadAction.appendStatusOK(checkInfo, jpgisIntersectionCheckDialog.getOkListCsv(), checked2Info, appMediator);
		appMediator.setCheckInfoChecked2(checked2Info);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		appMediator.updateDraw();
		appMediator.draw2D();
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * 処理2 選ばれたデータを集めてチェックする
	 * @param checkInfo チェックインフォメーション
	 * @param monitorMulti 進捗表示
	 */
	private void process2(CheckInfo checkInfo, MonitorMulti monitorMulti) {
		String[] fileName = jpgisIntersectionCheckDialog.getFileName();
		if (fileName == null || fileName.length == 0) {
			ErrorLog.println("JPGISIntersectionCheckAction::process2 null fileName");
			return;
		}
		ArrayList<JPGISData> dataList = new ArrayList<JPGISData>(fileName.length);
		// Unless the target is the opened data, the files are read from a folder and only names in
		// the selection are loaded.
		boolean isInputFolder = !jpgisIntersectionCheckDialog.isTargetOpened();
		if (isInputFolder) {
			// フォルダ内の選ばれたファイルを読む
			File folder = new File(jpgisIntersectionCheckDialog.getInputFolderName());
			File[] file = folder.listFiles();
			if (file == null || file.length == 0) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
				return;
			}
			for (int i = 0; i < file.length; i++) {
				// The folder listing is filtered by exact name, so subfolders and unselected files
				// are never read.
				if (!isSelected(file[i].getName(), fileName)) continue;
				// The path being read is shown as progress; cancellation is checked after each
				// file, so a cancel stops reading at once.
				measureString0 = file[i].getAbsolutePath();
				JPGISData data = JPGISReadAction.process4(
					file[i], null, null,
					jpgisIntersectionCheckDialog.isTransform(),
					jpgisIntersectionCheckDialog.getCoordNumber(),
					new String[] {"標高値", "alti"},
					true, false, false, appMediator);
				if (data != null) dataList.add(data);
				if (measureCanceled) return;
			}
		} else {
			// 開いているデータから選ぶ
			JPGISData[] jpgisDataArray = appMediator.getJpgisDataArray();
			if (jpgisDataArray == null) {
				appMediator.showWarningDialog(MENU_NAME, "JPGIS-XMLファイルがリードされていません");
				return;
			}
			for (int i = 0; i < jpgisDataArray.length; i++) {
				// Opened data is used as is, without rereading, and is again filtered by exact
				// file name.
				if (isSelected(jpgisDataArray[i].getFileName(), fileName)) dataList.add(jpgisDataArray[i]);
			}
		}
		if (dataList.isEmpty()) {
			ErrorLog.println("JPGISIntersectionCheckAction::process2 zero sizeData");
			return;
		}
		JPGISData[] jpgisData = dataList.toArray(new JPGISData[dataList.size()]);
		// The report label is the file name for one file and the file count otherwise, for example
		// "ファイル数=3" for three files.
		String label = (jpgisData.length == 1) ? jpgisData[0].getFileName() : "ファイル数=" + jpgisData.length;
		// isPolygon is always true here, so the surface check runs whenever any surfaces were
		// collected.
		process3(label, jpgisData,
			jpgisIntersectionCheckDialog.getTolerance(),
			jpgisIntersectionCheckDialog.isIgnoreVertex(),
			true,
			jpgisIntersectionCheckDialog.isIgnoreUnvisible(),
			checkInfo, isInputFolder, true, monitorMulti);
	}

	/**
	 * 名前が選ばれているか (完全に一致するもの)
	 */
	private static boolean isSelected(String name, String[] fileName) {
		for (int i = 0; i < fileName.length; i++) {
			// Matching is exact and case-sensitive: "a.xml" does not select "A.xml".
			if (name.compareTo(fileName[i]) == 0) return true;
		}
		return false;
	}

	/**
	 * 処理3 データ群の中の交差を調べる<br>
	 * 曲線は、ファイル内とファイル間のすべての曲線と交差するかを調べる。
	 * isPolygonの場合は、面の点が他の面の内側に入っているかも調べる
	 * @param label 報告の先頭の文字列
	 * @param jpgisData 対象のデータ
	 * @param tolerance 面の内側の判定の許容誤差(メートル)、0以下は0.00001
	 * @param ignoreVertex 交点が曲線の頂点と同じ場合は除く
	 * @param isPolygon 面の内側の判定もする
	 * @param ignoreUnvisible 可視フラグ=0の地物は対象外
	 * @param checkInfo 結果
	 * @param isInputFolder データが開いているものでなくファイルから読んだものならtrue (図形を結果に付けない)
	 * @param displayNG 交差数を報告する
	 * @param monitor 進捗表示 (nullでもよい)
	 */
	public void process3(String label, JPGISData[] jpgisData, double tolerance,
			boolean ignoreVertex, boolean isPolygon, boolean ignoreUnvisible,
			CheckInfo checkInfo, boolean isInputFolder, boolean displayNG, MonitorMulti monitor) {
		// 進捗表示の対象をこのアクションに切り替える
		if (monitor != null) monitor.changeMeasureable(this);
		// A null or empty array returns without reporting, so the counts are not printed.
		if (jpgisData == null || jpgisData.length == 0) return;
		// A non-positive tolerance becomes 0.00001, so -1 and 0 both behave like 0.00001.
		if (tolerance <= 0.0) tolerance = 0.00001;

		// 範囲と頂点数
		Rect2d rect2d = new Rect2d();
		int vertexCount = 0;
		ArrayList<JPGISCurve> curveList = new ArrayList<JPGISCurve>(1000);
		ArrayList<JPGISFeature> surfaceList = new ArrayList<JPGISFeature>(1000);
		for (int i = 0; i < jpgisData.length; i++) {
			// Only live features and live geometries are used. Skipped invisible features add
			// neither curves nor surfaces, but their data's bounding box still widens the search
			// area.
			JPGISFeature[] feature = jpgisData[i].getFeatureArrayAlive();
			if (feature == null) continue;
			rect2d.expand(jpgisData[i].getBoundingBox());
			for (int j = 0; j < feature.length; j++) {
				if (ignoreUnvisible && !feature[j].isVisible()) continue;
				// A feature with a surface is collected whole for the inside test, and any curve
				// geometries it holds also join the curve list below.
				if (isPolygon && feature[j].hasSurface()) surfaceList.add(feature[j]);
				JPGISGeom[] geom = feature[j].getJpgisGeomsAlive();
				if (geom == null) continue;
				for (int k = 0; k < geom.length; k++) {
					if (!(geom[k] instanceof JPGISCurve)) continue;
					JPGISCurve curve = (JPGISCurve)geom[k];
					if (!curve.isCurve()) continue;
					curveList.add(curve);
					// The vertex total across all polylines sizes the HoriChecker. For example,
					// curves with polylines of 5 and 3 vertices add 8.
					for (int l = 0; l < curve.getNumberOfPolyline(); l++) vertexCount += curve.size(l);
				}
			}
		}
		// With no valid extent, for example when every data returned no features, neither check
		// runs.
		if (!rect2d.isValid()) return;

		if (!curveList.isEmpty()) {
			checkCurve(label, rect2d, vertexCount, curveList, ignoreVertex, checkInfo, isInputFolder, displayNG);
		}
		if (!surfaceList.isEmpty() && !measureCanceled) {
			checkSurface(label, rect2d, surfaceList, tolerance, checkInfo, isInputFolder, displayNG);
		}
	}

	/**
	 * 曲線どうしの交差
	 */
	private void checkCurve(String label, Rect2d rect2d, int vertexCount, ArrayList<JPGISCurve> curveList,
			boolean ignoreVertex, CheckInfo checkInfo, boolean isInputFolder, boolean displayNG) {
		// The extent is cloned so the checker cannot alter the caller's rect2d, which checkSurface
		// receives next. Every polyline is registered with its curve as source before any query,
		// so each segment can find segments of curves later in the list.
		HoriChecker horiChecker = new HoriChecker((Rect2d)rect2d.clone(), vertexCount, true);
		for (int i = 0; i < curveList.size(); i++) {
			JPGISCurve curve = curveList.get(i);
			for (int l = 0; l < curve.getNumberOfPolyline(); l++) {
				horiChecker.addPolyline(curve.size(l), curve.getX(l), curve.getY(l), curve.getZ(l), curve);
			}
		}

		// 同じ交点は一度だけ報告する (両方の曲線から見つかるため)
		ArrayList<Point3d> reported = new ArrayList<Point3d>(1000);
		// Reused for every segment query; listupIntersection returns the number of candidate
		// segments it holds for the segment.
		ArrayList intersection = new ArrayList(100);
		// Reset so the curve count reported below covers only this phase.
		consecutive = 0;
		measureString1 = "交差";
		measureCountAll = curveList.size();
		for (int i = 0; i < curveList.size(); i++) {
			measureCountCurrent = i;
			JPGISCurve curve = curveList.get(i);
			for (int l = 0; l < curve.getNumberOfPolyline(); l++) {
				Polyline3d polyline = curve.getPolyline3d(l);
				int n = polyline.size();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				for (int j = 1; j < n; j++) {
					if (horiChecker.listupIntersection(x[j - 1], y[j - 1], x[j], y[j], curve, intersection) == 0) continue;
					addCurveIntersection(label, x[j - 1], y[j - 1], z[j - 1], x[j], y[j], z[j],
						curve, polyline, intersection, reported, ignoreVertex, checkInfo, isInputFolder);
				}
			}
			// Cancellation is checked once per curve, so a curve with many segments is finished
			// before stopping.
			if (measureCanceled) return;
		}
		if (displayNG) {
			appMediator.getLandReport().report(Reportable.REPORT, label + " 線の交差数=" + consecutive);
		}
	}

	/**
	 * 線分と交わる他の曲線の線分について、交点を報告する<br>
	 * 開いた曲線の端点での接続、接しているだけのもの、既に報告した交点は除く
	 */
	private void addCurveIntersection(String label,
			double x1, double y1, double z1, double x2, double y2, double z2,
			JPGISCurve curve1, Polyline3d polyline1, ArrayList intersection, ArrayList<Point3d> reported,
			boolean ignoreVertex, CheckInfo checkInfo, boolean isInputFolder) {
		for (int k = 0; k < intersection.size(); k++) {
			Segment3p segment = (Segment3p)intersection.get(k);
			Point3d init = segment.getInit();
			Point3d term = segment.getTerm();
			// The last argument is passed as true, the same value every Geom2d comparison here
			// uses.
			if (!Geom2d.getIntersection(x1, y1, x2, y2, init.x, init.y, term.x, term.y, true)) continue;
			// 交点は Geom2d の static に残るので、すぐに取り出す
			double xi = Geom2d.intersectionX;
			double yi = Geom2d.intersectionY;
			double si = Geom2d.parameterS;
			JPGISCurve curve2 = (JPGISCurve)segment.getSource();
			// The other segment's own polyline is needed for the end-point, touch and vertex
			// tests; the lookup compares coordinates exactly.
			Polyline3d polyline2 = findPolyline(curve2, init, term);

			// 開いた曲線の端点での接続は交差としない
			if (isOpenEnd(polyline1, xi, yi) || isOpenEnd(polyline2, xi, yi)) continue;
			// 頂点での交差は除く
			if (ignoreVertex && hasVertex(polyline1, xi, yi)) continue;
			// 接しているだけの場合は交差としない
			if (Geom2d.isTouch(xi, yi, polyline1.size(), polyline1.getX(), polyline1.getY(),
					polyline2.size(), polyline2.getX(), polyline2.getY(), true)) continue;
			// 一度報告した地点は報告しない
			boolean isReported = false;
			// Linear scan of every point reported so far in this phase, so the cost grows with the
			// square of the number of crossings.
			for (int l = 0; l < reported.size(); l++) {
				Point3d point = reported.get(l);
				if (Geom2d.isSame(point.x, point.y, xi, yi, true)) {
					isReported = true;
					break;
				}
			}
			if (isReported) continue;

			// Elevation is interpolated between the segment's end heights with parameter si taken
			// from the intersection.
			Point3d point3d = new Point3d(xi, yi, Geom3d.calcElevation(z1, z2, si));
			reported.add(point3d);
			// The counter is incremented before use, so the first finding is numbered 1. When
			// AppOpt.hide says hide, the attributes become ### and neither geometry nor point is
			// attached.
			boolean hide = AppOpt.hide(consecutive++);
			JPGISFeature feature = curve1.getJpgisFeature();
			String message = label + " 交差チェック 線の交差 " +
				feature.getJpgisData().getFileName() + " " +
				(hide ? "###" : feature.getAttributeMessage()) + " " +
				Fmt.getCoord(point3d, hide);
			// The curve is attached only for opened data; curves read from a folder are not linked
			// to the display.
			checkInfo.addInfo(consecutive, message,
				(!isInputFolder && !hide) ? curve1 : null,
				hide ? null : point3d);
		}
	}

	/**
	 * 線分(init, term)を持つ曲線の折れ線。見つからない場合は最初の折れ線
	 */
	private static Polyline3d findPolyline(JPGISCurve curve, Point3d init, Point3d term) {
		for (int l = 0; l < curve.getNumberOfPolyline(); l++) {
			double[] x = curve.getX(l);
			double[] y = curve.getY(l);
			for (int j = 1; j < curve.size(l); j++) {
				// Exact floating-point equality is used here, which works because the candidate
				// segment's ends come from the same arrays registered in checkCurve.
				if (x[j - 1] == init.x && y[j - 1] == init.y && x[j] == term.x && y[j] == term.y) {
					return curve.getPolyline3d(l);
				}
			}
		}
		// Falls back when no segment matches, so the filters then test the curve's first polyline.
		return curve.getPolyline3d();
	}

	/**
	 * 開いた折れ線の始点か終点か
	 */
	private static boolean isOpenEnd(Polyline3d polyline, double x, double y) {
		int n = polyline.size();
		double[] px = polyline.getX();
		double[] py = polyline.getY();
		// A closed ring, whose first and last points are the same, has no open end, so a crossing
		// at its start point is not skipped.
		if (Geom2d.isSame(px[0], py[0], px[n - 1], py[n - 1], true)) return false;
		return Geom2d.isSame(x, y, px[0], py[0], true) || Geom2d.isSame(x, y, px[n - 1], py[n - 1], true);
	}

	/**
	 * 折れ線の頂点か
	 */
	private static boolean hasVertex(Polyline3d polyline, double x, double y) {
		double[] px = polyline.getX();
		double[] py = polyline.getY();
		for (int j = 0; j < polyline.size(); j++) {
			if (Geom2d.isSame(x, y, px[j], py[j], true)) return true;
		}
		return false;
	}

	/**
	 * 面の点が他の面の内側に入っているか。自己交差のある面は報告して内側の判定から除く
	 */
	private void checkSurface(String label, Rect2d rect2d, ArrayList<JPGISFeature> surfaceList,
			double tolerance, CheckInfo checkInfo, boolean isInputFolder, boolean displayNG) {
		// Numbering restarts for surfaces, and self-intersection reports also count toward the
		// surface total.
		consecutive = 0;
		measureString1 = "交差 : 内側判定用TIN作成";
		measureCountAll = surfaceList.size();
		HashMap<JPGISFeature, TriPointTile> tinMap = new HashMap<JPGISFeature, TriPointTile>(surfaceList.size() * 2);
		RectChecker rectChecker = new RectChecker((Rect2d)rect2d.clone(), surfaceList.size(), RECT_PER_TILE);
		ArrayList selfIntersection = new ArrayList(10);
		for (int i = 0; i < surfaceList.size(); i++) {
			measureCountCurrent = i;
			JPGISFeature feature = surfaceList.get(i);
			// A surface with a self-crossing ring gets neither a TIN nor a box, so it is never
			// tested as the container; it can still be tested as the contained surface below.
			if (hasSelfIntersection(label, feature, checkInfo, isInputFolder, selfIntersection)) continue;
			TriPointTile tin = JPGISTinUtil.createPolygonTin(feature);
			// A surface whose TIN cannot be built is left out the same way, which keeps tinMap.get
			// non-null for every feature the RectChecker returns.
			if (tin == null) continue;
			tinMap.put(feature, tin);
			Rect2d box = new Rect2d();
			feature.getRectangle(box);
			rectChecker.addRect(box.minX, box.minY, box.maxX, box.maxY, feature);
			if (measureCanceled) return;
		}

		// 許容誤差が地図の許容値より大きい場合は地図の許容値で外周上かを判定する
		double toleranceFine = (tolerance > Geom2d.getMapTolerance099()) ? Geom2d.getMapTolerance099() : 0.00001;
		measureString1 = "交差 : 検出";
		ArrayList rect2s = new ArrayList(100);
		for (int i = 0; i < surfaceList.size(); i++) {
			measureCountCurrent = i;
			JPGISFeature feature1 = surfaceList.get(i);
			Rect2d box1 = new Rect2d();
			feature1.getRectangle(box1);
			// Zero candidates for feature1's box skips it; otherwise rect2s holds the candidates
			// whose source features are checked.
			if (rectChecker.getRectByRectangle(box1.minX, box1.minY, box1.maxX, box1.maxY, rect2s) == 0) continue;
			for (int j = 0; j < rect2s.size(); j++) {
				JPGISFeature feature2 = (JPGISFeature)((Rect2s)rect2s.get(j)).getSource();
				// Identity comparison keeps a surface from being tested against itself; two
				// separate features with the same shape are still compared.
				if (feature2 == feature1) continue;
				checkInside(label, feature1, feature2, tinMap.get(feature2), tolerance, toleranceFine, checkInfo, isInputFolder);
			}
			if (measureCanceled) return;
		}
		if (displayNG) {
			appMediator.getLandReport().report(Reportable.REPORT, label + " 面の交差数=" + consecutive);
		}
	}

	/**
	 * 面の外周の自己交差。ある場合は交点を報告してtrue
	 */
	private boolean hasSelfIntersection(String label, JPGISFeature feature, CheckInfo checkInfo,
			boolean isInputFolder, ArrayList intersection) {
		boolean follow = false;
		JPGISGeom[] geom = feature.getJpgisGeomsAlive();
		for (int k = 0; k < geom.length; k++) {
			if (!(geom[k] instanceof JPGISCurve) || !((JPGISCurve)geom[k]).isSurface()) continue;
			JPGISCurve curve = (JPGISCurve)geom[k];
			for (int l = 0; l < curve.getNumberOfPolyline(); l++) {
				// The intersection list is shared across rings and receives this ring's crossing
				// points, which are then reported one by one.
				if (!curve.getPolyline3d(l).hasSelfIntersectionPolygon(intersection)) continue;
				for (int j = 0; j < intersection.size(); j++) {
					Point3d point = (Point3d)intersection.get(j);
					boolean hide = AppOpt.hide(consecutive++);
					checkInfo.addInfo(consecutive,
						label + " 交差チェック 自己交差があり面の内側の判定ができません " +
							feature.getJpgisData().getFileName() + " " +
							(hide ? "###" : feature.getAttributeMessage()) + " " + Fmt.getCoord(point, hide),
						(!isInputFolder && !hide) ? curve : null,
						hide ? null : point);
				}
				// Any single self-crossing ring marks the whole feature, which removes it from the
				// inside test.
				follow = true;
			}
		}
		return follow;
	}

	/**
	 * 面1の外周の点(頂点、無ければ辺の中点)が面2の内側に入っていれば報告する。外周ごとに1点まで
	 */
	private void checkInside(String label, JPGISFeature feature1, JPGISFeature feature2, TriPointTile tin2,
			double tolerance, double toleranceFine, CheckInfo checkInfo, boolean isInputFolder) {
		// Squared tolerances are compared against Geom2d.distance2, which holds a squared
		// distance, so no square root is taken.
		double tolerance2 = tolerance * tolerance;
		double toleranceFine2 = toleranceFine * toleranceFine;
		JPGISGeom[] geom = feature1.getJpgisGeomsAlive();
		for (int k = 0; k < geom.length; k++) {
			if (!(geom[k] instanceof JPGISCurve) || !((JPGISCurve)geom[k]).isSurface()) continue;
			JPGISCurve curve = (JPGISCurve)geom[k];
			for (int l = 0; l < curve.getNumberOfPolyline(); l++) {
				int n = curve.size(l);
				double[] x = curve.getX(l);
				double[] y = curve.getY(l);
				double[] z = curve.getZ(l);
				Point3d point = null;
				// 外周は始点を終点で繰り返すので最後の頂点は除く
				for (int j = 0; j < n - 1 && point == null; j++) {
					if (isInside(feature2, tin2, x[j], y[j], tolerance, toleranceFine, tolerance2, toleranceFine2)) {
						point = new Point3d(x[j], y[j], z[j]);
					}
				}
				// 頂点で見つからない場合は辺の中点で判定する
				for (int j = 1; j < n && point == null; j++) {
					double midX = 0.5 * (x[j - 1] + x[j]);
					double midY = 0.5 * (y[j - 1] + y[j]);
					if (isInside(feature2, tin2, midX, midY, tolerance, toleranceFine, tolerance2, toleranceFine2)) {
						point = new Point3d(midX, midY, 0.5 * (z[j - 1] + z[j]));
					}
				}
				if (point == null) continue;
				boolean hide = AppOpt.hide(consecutive++);
				checkInfo.addInfo(consecutive,
					label + " 交差チェック 他の面の内側に入っている点 " +
						feature1.getJpgisData().getFileName() + " " +
						(hide ? "###" : feature1.getAttributeMessage()) + " " + Fmt.getCoord(point, hide),
					(!isInputFolder && !hide) ? curve : null,
					hide ? null : point);
			}
		}
	}

	/**
	 * 点が面の内側にあり、外周から許容誤差より離れているか
	 */
	private static boolean isInside(JPGISFeature feature, TriPointTile tin, double x, double y,
			double tolerance, double toleranceFine, double tolerance2, double toleranceFine2) {
		// The TIN decides containment; the boundary tests then remove points that are inside only
		// because of rounding along the edge.
		if (!tin.isInTriangle(x, y)) return false;
		if (isOnOutskirts(feature, x, y, toleranceFine2)) return false;
		// When the two tolerances differ, the point must also be farther than the user tolerance.
		// For example, with tolerance 0.3 a point 0.2 from the ring, beyond the fine band, is
		// still rejected.
		return tolerance == toleranceFine || !isOnOutskirts(feature, x, y, tolerance2);
	}

	/**
	 * 点が面の外周から距離の2乗 distance2 以内にあるか
	 */
	private static boolean isOnOutskirts(JPGISFeature feature, double x, double y, double distance2) {
		JPGISGeom[] geom = feature.getJpgisGeomsAlive();
		for (int k = 0; k < geom.length; k++) {
			if (!(geom[k] instanceof JPGISCurve) || !((JPGISCurve)geom[k]).isSurface()) continue;
			JPGISCurve curve = (JPGISCurve)geom[k];
			for (int l = 0; l < curve.getNumberOfPolyline(); l++) {
				// 距離は Geom2d.distance2 に残る
				if (Geom2d.getNearestPoint(x, y, curve.size(l), curve.getX(l), curve.getY(l))
						&& Geom2d.distance2 <= distance2) return true;
			}
		}
		return false;
	}
}
