/*
 * Runs one of several terrain analyses over the LOD layers held by the application mediator, and
 * the menu name given at construction picks which one. actionPerformed resets the timer, shows the
 * report panel and starts a worker thread. That thread sets a wait cursor and calls process1, and
 * it restores the cursor and marks the measurement done on every exit path. process1 logs the
 * start, lets process2 dispatch on menuName, then hands the filled CheckInfo to the mediator and
 * picks the panel to show. Each analysis warns and returns when its data is missing, and it writes
 * results either as checkable geometry or as report lines.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 地形LODの各レベル単位の作業 <br> 
 */
public class LODDataNodeAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/* 処理名 */
	public static final String MENU_NAME_LISTUP_ALTITUDE = "参照点の傾斜と標高差";

	/**
	 * Each MENU_NAME value is both the action label and the key that process1 and process2 match
	 * with compareTo, so changing one of these texts also changes which branch runs.
	 */
	public static final String MENU_NAME_POLYLINE_SECTION = "ポリラインによる断面";

	public static final String MENU_NAME_POLYGON_VOLUME = "ポリゴン内の堆積・侵食";

	public static final String MENU_NAME_POINT_DENSITY_RECTANGLE = "点の密度(矩形別)";

	public static final String MENU_NAME_POINT_DENSITY_POLYGON = "点の密度(ポリゴン内)";

	public static final String MENU_NAME_JOINT_IMAGE = "結合画像保存(test)";

	/* チェック時の表示小数点 */
	private static final int DECIMAL_PLACE = 3;

	/* 処理名 */
	private String menuName;

	/**
	 * The mediator is the only route to the report, the frame, the LOD data, the selections and
	 * the panels, so every analysis reads its input through it.
	 */
	private AppMediator appMediator;

	/**
	 * The visible label gets the "..." suffix, but menuName keeps the bare name because dispatch
	 * compares it against the constants without that suffix.
	 */
	public LODDataNodeAction(String name, AppMediator appMediator) {
		super(name + "...");
		this.menuName = name;
		this.appMediator = appMediator;
	}

	/**
	 * 実行
	 */
	public void actionPerformed(ActionEvent ev) {
		/* 処理時間計測初期化 */
		super.measureInitialize();
		/* 帳票出力 */
		appMediator.popReportPanel();
		/* 作業スレッド */
		spawn();
	}
	
	/**
	 * 作業スレッド生成
	 */
	private void spawn() {
		/* 作業スレッド */
		Runnable r = new Runnable() {
			public void run() {
				// process0 runs on this new thread, not on the event thread, so it makes its
				// cursor and dialog calls from the worker.
				process0();
			}
		};
		/* 作業スレッド起動 */
		Thread t = new Thread(r);
		// Nothing waits on or joins the thread, so actionPerformed returns at once and the end of
		// the work is signalled only through measureProcessDone.
		t.start();
	}

	/**
	 * 処理
	 */
	private void process0() {
		LandReport report = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		/* カーソル取得 */
		Cursor defaultCursor = landFrame.getCursor();
		/* 砂時計カーソル */
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		/* 処理 */
		try {
			process1();
		} catch (OutOfMemoryError e) {
			// An out-of-memory error asks for garbage collection and puts the warnings in both the
			// report and a dialog, and the finally block below still runs after this return.
			System.gc();
			report.report(Reportable.WARNING,
					"メモリ不足でファイル読み込み処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			String msgx = "メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(msgx);
			return;
		} catch (Exception e) {
			// Any other exception only prints a stack trace, and the report gets no end line
			// because process1 never reached it.
			e.printStackTrace();
			return;
		} finally {
			// finally runs on every path, including the returns in both catch blocks, so the
			// default cursor comes back and measureProcessDone is set even after a failure.
			landFrame.setCursor(defaultCursor);
			/* メモリ状況表示 */
			appMediator.updateMemoryStatus();
			/* 処理時間計測終了 */
			measureProcessDone = true;
		}
	}

	/**
	 * 処理
	 */
	private void process1() {
		LandReport report = appMediator.getLandReport();
		String msg2 = menuName + "...";
		report.report(Reportable.REPORT, msg2);
		// --------------------------------------------------
		/* チェック受け皿 */
		CheckInfo checkInfo2 = new CheckInfo(1000);
		/* 各処理 */
		process2(checkInfo2);
		// --------------------------------------------------
		/* 現在のチェック情報確保場所をクリア */
		appMediator.setCheckInfoChecked2(null);
		/* チェック情報確保 */
		appMediator.setCheckInfoChecked1(checkInfo2, menuName);
		/* 3D空間でのチェック情報表示クリア */
		appMediator.setCheckInfoConfirm(null);
		// --------------------------------------------------
		/* 結果表示 */
		if (menuName.compareTo(MENU_NAME_POLYGON_VOLUME) == 0
				|| menuName.compareTo(MENU_NAME_POINT_DENSITY_POLYGON) == 0) {
			/* 結果の最終行表示 */
			appMediator.showReportLastRow();
			/* 帳票出力 */
			appMediator.popReportPanel();
		} else {
			// The two polygon analyses print their results as report lines, so they show the
			// report instead; the others open the checked list only when at least one entry was
			// added, and an analysis that warned and returned early leaves it closed.
			if (checkInfo2.size() > 0) {
				/* チェックリスト表示 */
				appMediator.popCoordListPanelChecked1();
			}
		}
		// --------------------------------------------------
		String msg3 = menuName + " 終了";
		// This end line is written only when process2 returned normally.
		report.report(Reportable.REPORT, msg3);
	}

	/**
	 * 各処理
	 * 
	 * @param checkInfo2
	 */
	private void process2(CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		// compareTo == 0 is plain string equality; a name matching no constant runs nothing and
		// leaves checkInfo2 empty.
		if (menuName.compareTo(MENU_NAME_LISTUP_ALTITUDE) == 0) {
			processListupAltitude(checkInfo2);
		} else if (menuName.compareTo(MENU_NAME_POLYLINE_SECTION) == 0) {
			processPolylineSection(checkInfo2);
		} else if (menuName.compareTo(MENU_NAME_POLYGON_VOLUME) == 0) {
			processPolygonVolume(checkInfo2);
		} else if (menuName.compareTo(MENU_NAME_POINT_DENSITY_RECTANGLE) == 0) {
			processPointDensityRectangle0(checkInfo2);
		} else if (menuName.compareTo(MENU_NAME_POINT_DENSITY_POLYGON) == 0) {
			processPointDensityPolygon(checkInfo2);
		} else if (menuName.compareTo(MENU_NAME_JOINT_IMAGE) == 0) {
			processJointImage0(checkInfo2);
		}
	}

	// --------------------------------------------------

	/**
	 * 参照点の標高値表示
	 * 
	 * @param checkInfo2
	 */
	private void processListupAltitude(CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		/* 参照点 */
		Point3d refP = appMediator.getReferencePoint(0);
		// Only reference point index 0 is used, and without it the analysis stops after a dialog.
		if (refP == null) {
			String msg2 = "参照点が指定されていません";
			appMediator.showWarningDialog(menuName, msg2);
			return;
		}
		// --------------------------------------------------
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		/* 点のLODの最近点 */
		String[] nearTexts = new String[lodMediator1s.length];
		/* 参照点 */
		Point3d refPoint = new Point3d(refP.x, refP.y, 0.0);
		// refPoint starts at z = 0 and is shared by every layer; a true result means the layer's
		// height is now in refPoint.z, which is parked in the layer's temporary slot for the
		// passes below.
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (lodMediator1s[i].getAltitude(refPoint, false)) {
				lodMediator1s[i].setTemporary(new Double(refPoint.z));
				nearTexts[i] = processListupAltitudeNear(lodMediator1s[i],
						refP.x, refP.y);
			} else {
				// Clearing the slot removes a value left by an earlier run, so the passes below
				// skip this layer.
				lodMediator1s[i].setTemporary(null);
			}
		}
		/* LODノードから標高値読み込み */
		int seq = 0;
		for (int i = 0; i < lodMediator1s.length; i++) {
			Double temporary = (Double) lodMediator1s[i].getTemporary();
			if (temporary == null) {
				continue;
			}
			// seq advances only for layers that have a height, so the height line and all
			// difference lines of one layer share a number.
			seq++;
			/* 標高値表示位置 */
			Point3d spot = new Point3d(refP.x, refP.y, temporary.doubleValue());
			String msg2 = lodMediator1s[i].getNodeName() + " TIN上の標高値="
					+ Fmt.fmt(temporary.doubleValue(), DECIMAL_PLACE) + " "
					+ Fmt.getCoord(spot, false)
					+ (nearTexts[i] != null ? nearTexts[i] : "");
			checkInfo2.addInfo(seq, msg2, spot, spot);
			/* 標高差 */
			for (int j = 0; j < lodMediator1s.length; j++) {
				if (j == i) {
					continue;
				}
				Double temporary2 = (Double) lodMediator1s[j].getTemporary();
				if (temporary2 == null) {
					continue;
				}
				/* 標高差 */
				double u = temporary.doubleValue() - temporary2.doubleValue();
				// The difference is drawn as a vertical segment from the other layer's height up
				// or down to this layer's height at the reference point.
				Polyline3d path = new Polyline3d(2);
				path.add(refP.x, refP.y, temporary2.doubleValue());
				path.add(refP.x, refP.y, temporary.doubleValue());
				String msg3 = lodMediator1s[i].getNodeName() + " "
						+ lodMediator1s[j].getNodeName() + "からの標高差="
						+ Fmt.fmt(u, DECIMAL_PLACE);
				checkInfo2.addInfo(seq, msg3, path, spot, path);
			}
		}
		/* 傾斜 */
		for (int i = 0; i < lodMediator1s.length; i++) {
			LODDataNode rootNode = lodMediator1s[i].getLODDataNode();
			if (rootNode == null) {
				continue;
			}
			/* 最大傾斜の三角形を取得する */
			Point3d ePoint = new Point3d();
			// getMostSlope fills ePoint with the far end of the steepest slope and returns the
			// triangle it used, or null when there is none, which skips the layer.
			TriPoint triPoint = rootNode.getMostSlope(true, refPoint, ePoint);
			if (triPoint == null) {
				continue;
			}
			/* 水平距離 */
			double u0 = refPoint.x - ePoint.x;
			double u1 = refPoint.y - ePoint.y;
			double base = Math.sqrt(u0 * u0 + u1 * u1);
			// A zero horizontal distance means ePoint lies straight above or below, where the
			// angle would be plus or minus 90 degrees, so the layer is skipped; a rise of 3 over a
			// base of 4 gives atan2 = 0.6435 rad, which is shown as 36.870 degrees.
			if (base == 0.0) {
				continue;
			}
			/* 高さ */
			double u2 = refPoint.z - ePoint.z;
			/* 傾斜(ラジアン) */
			double slope = Math.atan2(u2, base);
			Point3d p0 = new Point3d(refP.x, refP.y, refP.z);
			Point3d p1 = ePoint;
			Polyline3d path = new Polyline3d(p0, p1);
			seq++;
			String msg2 = lodMediator1s[i].getNodeName() + " TIN上の傾斜="
					+ Fmt.fmt(Math.toDegrees(slope), DECIMAL_PLACE) + "度 "
					+ Fmt.getCoord(p0, false);
			// The slope line and its source triangle below are added under the same seq, so they
			// appear together in the check list.
			checkInfo2.addInfo(seq, msg2, path, p0, path);
			/* 参照三角形 */
			Polyline3d region = triPoint.createPolyline3d();
			/* 参照三角形をチェックリストに設定 */
			String msg4 = lodMediator1s[i].getNodeName() + " TIN上の傾斜="
					+ Fmt.fmt(Math.toDegrees(slope), DECIMAL_PLACE)
					+ "度 参照した三角形";
			checkInfo2.addInfo(seq, msg4, region, p0, region);
		}
	}

	/**
	 * 参照点に最近の点表示
	 * 
	 * @param lodMediator1
	 * @param x
	 * @param y
	 * @return
	 */
	private String processListupAltitudeNear(LODMediator1 lodMediator1, double x, double y) {
		LandReport report = appMediator.getLandReport();
		/* 近傍点 */
		double range = 5.0;
		double dis = range * range;
		Rect2d region = new Rect2d(x - range, y - range, x + range, y + range);
		ArrayList list = new ArrayList(100);
		lodMediator1.processListupPoint(region, x, y, dis, list);
		if (list.size() == 0) {
			return null;
		}
		Object[] obj = list.toArray();
		Point3d[] points = new Point3d[obj.length];
		// The list is copied into a Point3d array, so every element the LOD layer adds must be a
		// Point3d, or arraycopy throws ArrayStoreException.
		System.arraycopy(obj, 0, points, 0, obj.length);
		/* 最短距離点 */
		Point3d minP = null;
		double minDis2 = Double.POSITIVE_INFINITY;
		for (int i = 0; i < points.length; i++) {
			double u0 = points[i].x - x;
			double u1 = points[i].y - y;
			double d2 = u0 * u0 + u1 * u1;
			if (d2 < minDis2) {
				minDis2 = d2;
				minP = points[i];
			}
		}
		// The boundary is inclusive: an offset of (3, 4) gives d2 = 25 and is kept, while (4, 4)
		// gives 32 and returns null.
		if (minDis2 > dis || minP == null) {
			return null;
		}
		double u0 = minP.x - x;
		double u1 = minP.y - y;
		double minDis = Math.sqrt(u0 * u0 + u1 * u1);
		// The text starts with a space because it is appended straight after the height line in
		// processListupAltitude.
		String ret = " 最も近い点" + Fmt.getCoord(minP, false) + "距離="
				+ Fmt.fmt(minDis, DECIMAL_PLACE);
		return ret;
	}

	// --------------------------------------------------

	/**
	 * ポリラインによる断面表示
	 * 
	 * @param checkInfo2
	 */
	private void processPolylineSection(CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		/* 選択されたポリライン */
		Polyline3d line = appMediator.getSelectManager().getSelectedPolyline(menuName, true);
		// With no polyline selected, the analysis ends here without a dialog of its own.
		if (line == null) {
			return;
		}
		// --------------------------------------------------
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		/* TINがあるか */
		boolean hasTIN = false;
		// Draping needs at least one layer with a TIN, because layers without one are skipped
		// below.
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (lodMediator1s[i].hasTin()) {
				hasTIN = true;
				break;
			}
		}
		if (!hasTIN) {
			String msgx = "TINのLODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		// --------------------------------------------------
		/* 断面処理 */
		LODSectionProcess sectionProcess = new LODSectionProcess(appMediator);
		// The section process receives the selected line's own coordinates before any layer drapes
		// it.
		sectionProcess.processSection0(line.size(), line.getX(), line.getY(), line.getZ());
		// --------------------------------------------------
		/* ポリライン断面データ抽出処理 */
		/* 矩形領域確定 */
		Rect2d region = new Rect2d();
		// The bounding rectangle of the line limits the area each layer searches in getAltitude.
		region.expand(line);
		int seq = 0;
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (!lodMediator1s[i].hasTin()) {
				continue;
			}
			/* 測線 */
			Polyline3d path = (Polyline3d) line.clone();
			int size = path.size();
			double[] x = path.getX();
			double[] y = path.getY();
			// Every vertex is looked up. A closed ring's last vertex then receives the first
			// vertex's Z, so it stays closed.
			Point3d[] p3ds = new Point3d[size];
			for (int j = 0; j < p3ds.length; j++) {
				// NEGATIVE_INFINITY marks a vertex the layer could not find a height for; such
				// vertices keep the Z the line already had.
				p3ds[j] = new Point3d(x[j], y[j], Double.NEGATIVE_INFINITY);
			}
			lodMediator1s[i].getAltitude(region, p3ds);
			for (int j = 0; j < p3ds.length; j++) {
				if (p3ds[j].z > Double.NEGATIVE_INFINITY) {
					path.setZ(j, p3ds[j].z);
				}
			}
			if (x[size - 1] == x[0] && y[size - 1] == y[0]) {
				path.setZ(size - 1, path.getFirstZ());
			}
			/* チェックリストに追加 */
			seq++;
			String msg2 = lodMediator1s[i].getNodeName() + "上のポリライン";
			checkInfo2.addInfo(seq, msg2, path, path.getFirstPoint());
		}
	}

	// --------------------------------------------------

	/**
	 * ポリゴン内の堆積・侵食
	 * 
	 * @param checkInfo2
	 */
	private void processPolygonVolume(CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		/* 選択されたポリゴン */
		Polyline3d polygon = appMediator.getSelectManager().getSelectedPolygon(menuName, true);
		if (polygon == null) {
			return;
		}
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		/* 堆積侵食LOD選択 */
		LODMediator1 lodMediator1 = null;
		/* 最初の標高差LODだけ処理 */
		for (int i = 0; i < lodMediator1s.length; i++) {
			// Only the first layer with difference data is used for the volume, in array order;
			// TIN layers are used only later, for draping the outline.
			if (lodMediator1s[i].hasDifference()) {
				lodMediator1 = lodMediator1s[i];
				break;
			}
		}
		if (lodMediator1 == null) {
			String msgx = "標高差のLODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		// --------------------------------------------------
		/* 矩形領域確定 */
		Rect2d region = new Rect2d();
		region.expand(polygon);
		/* 作業用TIN作成 */
		TriPointTile tpoly = TINUtil.createLoopTIN(polygon.size(),
				polygon.getX(), polygon.getY(), polygon.getZ(), region, 0.0);
		if (tpoly == null) {
			String msgx = "選択されているポリゴンからTINが作成できません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		/* ポリゴン内の堆積・侵食算出 */
		/* u1=堆積 u2=侵食 */
		double[] u12 = new double[2];
		/* sa1=堆積面積 sa2=侵食面積 sa0=変化なし面積 */
		double[] sa012 = new double[3];
		/* 戻り値はグリッド点の数 */
		int gridCount = lodMediator1.processVolume(region, tpoly, u12, sa012);
		// With zero grid points inside the polygon, nothing is reported and no section or draping
		// takes place.
		if (gridCount == 0) {
			String msgx = lodMediator1.getNodeName()
					+ "の標高差データから堆積が計算できません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		// --------------------------------------------------
		double sa = sa012[0] + sa012[1] + sa012[2];
		/* 処理結果の報告 */
		String msg2 = "参照した標高差LOD=" + lodMediator1.getNodeName();
		report.report(Reportable.REPORT, msg2);
		// The absolute value is taken so the area prints as positive whichever sign getArea2D
		// returns.
		String msg3 = "選択したポリゴンの面積(m2)=" + Fmt.fmt(Math.abs(polygon.getArea2D()), 1);
		report.report(Reportable.REPORT, msg3);
		String msg4 = "参照したポリゴン内のグリッド点の面積(m2)=" + Fmt.fmt(sa, 1);
		report.report(Reportable.REPORT, msg4);
		String msg5 = "参照したポリゴン内のグリッド点の数=" + gridCount;
		report.report(Reportable.REPORT, msg5);
		String msg6 = "堆積(m3)=" + Fmt.fmt(u12[0], 1);
		report.report(Reportable.REPORT, msg6);
		String msg7 = "侵食(m3)=" + Fmt.fmt(u12[1], 1);
		report.report(Reportable.REPORT, msg7);
		String msg8 = "堆積部分の面積(m2)=" + Fmt.fmt(sa012[0], 1);
		report.report(Reportable.REPORT, msg8);
		String msg9 = "侵食部分の面積(m2)=" + Fmt.fmt(sa012[1], 1);
		report.report(Reportable.REPORT, msg9);
		String msg10 = "変化なしの面積(m2)=" + Fmt.fmt(sa012[2], 1);
		report.report(Reportable.REPORT, msg10);
		// Mean height is volume over area and is skipped when the area is zero; 120 m3 over 40 m2
		// prints 3.000.
		if (sa012[0] != 0.0) {
			String msg11 = "平均堆積高(m)=" + Fmt.fmt(u12[0] / sa012[0], 3);
			report.report(Reportable.REPORT, msg11);
		}
		if (sa012[1] != 0.0) {
			String msg12 = "平均侵食高(m)=" + Fmt.fmt(u12[1] / sa012[1], 3);
			report.report(Reportable.REPORT, msg12);
		}
		// --------------------------------------------------
		/* 断面処理 */
		LODSectionProcess sectionProcess = new LODSectionProcess(appMediator);
		sectionProcess.processSection0(polygon.size(), polygon.getX(), polygon.getY(), polygon.getZ());
		// --------------------------------------------------
		/* ポリゴン断面データ抽出処理 */
		int seq = 0;
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (!lodMediator1s[i].hasTin()) {
				continue;
			}
			/* 測線 */
			Polyline3d path = (Polyline3d) polygon.clone();
			int size = path.size();
			double[] x = path.getX();
			double[] y = path.getY();
			// The last vertex is left out of the height lookup and gets the first vertex's Z
			// below, which treats the selected polygon as a ring whose last point repeats its
			// first.
			Point3d[] p3ds = new Point3d[size - 1];
			for (int j = 0; j < p3ds.length; j++) {
				p3ds[j] = new Point3d(x[j], y[j], Double.NEGATIVE_INFINITY);
			}
			lodMediator1s[i].getAltitude(region, p3ds);
			for (int j = 0; j < p3ds.length; j++) {
				if (p3ds[j].z > Double.NEGATIVE_INFINITY) {
					path.setZ(j, p3ds[j].z);
				}
			}
			path.setZ(size - 1, path.getFirstZ());
			/* チェックリストに追加 */
			seq++;
			String msg13 = lodMediator1s[i].getNodeName() + "上のポリゴン";
			checkInfo2.addInfo(seq, msg13, path, path.getFirstPoint());
		}
	}

	/**
	 * 標高差表示処理
	 * 
	 * @param point
	 * @param lodMediator0
	 * @param appMediator
	 */
	static void processAltitudeDifference(Point3d point,
			LODMediator0 lodMediator0, AppMediator appMediator) {
		Chk.wrt("LODDataNodeAction::processAltitudeDifference called");
		LandReport report = appMediator.getLandReport();
		// lodMediator0 must not be null here, because it is dereferenced without a check.
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			return;
		}
		// --------------------------------------------------
		/* 1,2番目のLODノード取得 */
		LODMediator1 lodMediator1 = null;
		LODMediator1 lodMediator2 = null;
		// The first two layers with a TIN, in array order, are taken, and any further TIN layers
		// are ignored.
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (!lodMediator1s[i].hasTin()) {
				continue;
			}
			if (lodMediator1 == null) {
				lodMediator1 = lodMediator1s[i];
			} else if (lodMediator2 == null) {
				lodMediator2 = lodMediator1s[i];
			}
		}
		/* シーン */
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// --------------------------------------------------
		if (lodMediator1 != null && lodMediator2 != null) {
			Chk.wrt("LODDataNodeAction::processAltitudeDifference both not null");
			Point3d p0 = new Point3d(point.x, point.y, 0.0);
			if (!lodMediator1.getAltitude(p0, false)) {
				String msg0 = "標高差表示: " + 1 + "番目のLODから標高値が取得できません";
				report.report(Reportable.REPORT, msg0);
				return;
			}
			Point3d p1 = new Point3d(point.x, point.y, 0.0);
			if (!lodMediator2.getAltitude(p1, false)) {
				String msg0 = "標高差表示: " + 2 + "番目のLODから標高値が取得できません";
				report.report(Reportable.REPORT, msg0);
				return;
			}
			// The difference is the second layer minus the first: heights 10.0 and 12.5 give
			// "2.500".
			double u = p1.z - p0.z;
			Chk.wrt("LODDataNodeAction::processAltitudeDifference diff=" + u);
			if (p1.z > p0.z) {
			}
			String uText = Fmt.fmt(u, 3);
			String msg2 = "標高差=" + uText
					+ "(" + lodMediator2.getNodeName() + "-"
					+ lodMediator1.getNodeName() + ")";
			if (trunkScene != null) {
				// The flag spans from the first layer's height to the second layer's height at the
				// clicked point.
				trunkScene.addAltiDiffFlag(uText, p0.x, p0.y, p0.z, p1.z, 
						LODAltiDiffFlagAction.getSettingTextHeight(),
						LODAltiDiffFlagAction.getSettingOffset(),
						LODAltiDiffFlagAction.getSettingColor3f());
			}
			/* X,Yは測量座標系の表記 */
			String msg3 = msg2 + " X=" + Fmt.fmt(p0.y, 3)
					+ " Y=" + Fmt.fmt(p0.x, 3)
					+ " Z=" + Fmt.fmt(p0.z, 3);
			/* レポートに出力 */
			report.report(Reportable.REPORT, msg3);
			/* 結果の最終行表示 */
			appMediator.showReportLastRow();
			/* 帳票出力 */
			appMediator.popReportPanel();
		} else if (lodMediator1 != null) {
			Point3d p0 = new Point3d(point.x, point.y, 0.0);
			if (!lodMediator1.getAltitude(p0, false)) {
				String msg0 = "標高表示: LODから標高値が取得できません";
				report.report(Reportable.REPORT, msg0);
				return;
			}
			String uText = Fmt.fmt(p0.z, 3);
			if (trunkScene != null) {
				// Passing the same height twice makes the flag a single height label with no
				// vertical span.
				trunkScene.addAltiDiffFlag(uText, p0.x, p0.y, p0.z, p0.z, 
						LODAltiDiffFlagAction.getSettingTextHeight(),
						LODAltiDiffFlagAction.getSettingOffset(),
						LODAltiDiffFlagAction.getSettingColor3f());
			}
			String msg3 = " X=" + Fmt.fmt(p0.y, 3)
					+ " Y=" + Fmt.fmt(p0.x, 3)
					+ " Z=" + Fmt.fmt(p0.z, 3);
			/* レポートに出力 */
			report.report(Reportable.REPORT, msg3);
			/* 結果の最終行表示 */
			appMediator.showReportLastRow();
			/* 帳票出力 */
			appMediator.popReportPanel();
		}
	}

	// --------------------------------------------------

	/**
	 * 点の密度(矩形別)
	 * 
	 * @param checkInfo2
	 */
	private void processPointDensityRectangle0(CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		// Density is listed separately for each layer that has a TIN.
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (lodMediator1s[i].hasTin()) {
				processPointDensityRectangle1(lodMediator1s[i], checkInfo2);
			}
		}
	}

	/**
	 * 点の密度(矩形別) 処理部
	 * 
	 * @param lodMediator1
	 * @param checkInfo2
	 */
	private void processPointDensityRectangle1(LODMediator1 lodMediator1,
			CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		ArrayList list = new ArrayList(10000);
		lodMediator1.processPointDensityRectangle(list);
		// An empty result gives a report warning instead of a dialog, so the loop in the caller
		// goes on to the next layer.
		if (list.isEmpty()) {
			String msgx = lodMediator1.getNodeName() + "について、点の密度が計算できません";
			report.report(Reportable.WARNING, msgx);
			return;
		}
		Object[] obj = list.toArray();
		// The Double densities sort in ascending natural order, and the loop below walks backward
		// so the largest prints first.
		Arrays.sort(obj);
		String msg0 = lodMediator1.getNodeName() + "の点の密度(点数/平方メートル)大きい方から";
		/* レポート出力 */
		report.report(Reportable.REPORT, msg0);
		for (int i = obj.length - 1; i >= 0; i--) {
			Double den = (Double) obj[i];
			String msg2 = Fmt.fmt(den.doubleValue(), DECIMAL_PLACE);
			/* レポート出力 */
			report.report(Reportable.REPORT, msg2);
		}
	}

	/**
	 * 点の密度(ポリゴン内)
	 * 
	 * @param checkInfo2
	 */
	private void processPointDensityPolygon(CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		/* 選択されたポリゴン */
		Polyline3d polygon = appMediator.getSelectManager().getSelectedPolygon(menuName, true);
		// With no polygon selected, the analysis ends here without a dialog of its own.
		if (polygon == null) {
			return;
		}
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		/* 点があるか */
		boolean hasPoint = false;
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (lodMediator1s[i].hasPoint()) {
				hasPoint = true;
				break;
			}
		}
		if (!hasPoint) {
			String msgx = "点のLODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		// --------------------------------------------------
		/* 矩形領域確定 */
		Rect2d region = new Rect2d();
		region.expand(polygon);
		/* 作業用TIN作成 */
		TriPointTile tpoly = TINUtil.createLoopTIN(polygon.size(),
				polygon.getX(), polygon.getY(), polygon.getZ(), region, 0.0);
		// The triangulated polygon is what processPointDensityPolygon uses to count only the
		// points inside the outline.
		if (tpoly == null) {
			String msgx = "選択されているポリゴンからTINが作成できません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		/* 面積 */
		double area = Math.abs(polygon.getArea2D());
		/* 処理結果の報告 */
		String msg0 = "ポリゴンの面積=" + Fmt.fmt(area, 3) + "平方メートル";
		report.report(Reportable.REPORT, msg0);
		// There are 1,000,000 square metres in a square kilometre, so 2,500,000 m2 prints as
		// 2.50000.
		String msg02 = "ポリゴンの面積=" + Fmt.fmt(area / 1000000.0, 5) + "平方キロメートル";
		report.report(Reportable.REPORT, msg02);
		appMediator.showReportLastRow();
		for (int i = 0; i < lodMediator1s.length; i++) {
			if (lodMediator1s[i].hasPoint()) {
				/* ポリゴン内の点数 */
				long count = lodMediator1s[i].processPointDensityPolygon(region, tpoly);
				/* 処理結果の報告 */
				String msg2 = "点のLOD=" + lodMediator1s[i].getNodeName();
				report.report(Reportable.REPORT, msg2);
				String msg3 = " ポリゴン内の点数=" + count;
				report.report(Reportable.REPORT, msg3);
				// The long count is divided by a double area: 500 points over 250 m2 prints
				// 2.00000 points per square metre.
				String msg4 = " 点の密度=" + Fmt.fmt(count / area, 5) + "点/平方メートル";
				report.report(Reportable.REPORT, msg4);
				appMediator.showReportLastRow();
			}
		}
	}

	// --------------------------------------------------

	/**
	 * 結合画像保存
	 * 
	 * @param checkInfo2
	 */
	private void processJointImage0(CheckInfo checkInfo2) {
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		LODMediator1[] lodMediator1s = lodMediator0.getLodMediator1();
		if (lodMediator1s == null) {
			String msgx = "LODデータがありません";
			appMediator.showWarningDialog(menuName, msgx);
			return;
		}
		for (int i = 0; i < lodMediator1s.length; i++) {
			// Only the first layer with a texture is processed, because of the break that follows.
			if (lodMediator1s[i].hasTexture()) {
				processJointImage1(lodMediator1s[i], checkInfo2);
				break;
			}
		}
	}

	/**
	 * 結合画像保存 処理部
	 * 
	 * @param lodMediator1
	 * @param checkInfo2
	 */
	private void processJointImage1(LODMediator1 lodMediator1, CheckInfo checkInfo2) {
		LandReport report = appMediator.getLandReport();
		LODDataNode rootNode = lodMediator1.getLODDataNode();
		int levels = rootNode.getLevelCount();
		
		for (int i = 0; i < levels; i++) {
			// Each level yields one joined image, and a null result stops all the remaining
			// levels.
			BufferedImage image = rootNode.processJointImage(i);
			if (image == null) {
				break;
			}
			// The file name depends only on the level index, so a later run overwrites the files
			// of an earlier one.
			String fname = "D:/temp/image" + i + ".png";
			File file = new File(fname);
			if (ImageUtil.saveImageFile(image, file, report)) {
				// The level number is zero-based, so three levels report 0/3, 1/3 and 2/3, and
				// only saves that returned true get a line.
				String msg = i + "/" + levels + " 保存 " + file.getAbsolutePath();
				report.report(Reportable.REPORT, msg);
				appMediator.showReportLastRow();
			}
		}
	}

}
