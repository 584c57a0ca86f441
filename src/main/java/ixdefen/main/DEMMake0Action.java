/*
 * Samples elevations from the first TIN tile and writes them to a DEM file, a DXF file, or both,
 * while optionally collecting check findings. actionPerformed runs on the event dispatch thread:
 * it confirms TIN data exists, shows the settings dialog, and starts a worker thread that runs
 * process0, then process1. process1 dispatches to processMesh, which samples a regular grid and
 * can run neighbour checks, or to processVertex, which exports triangle apexes gathered through a
 * PointChecker. The shared dialog field supplies every setting to the worker after it closes.
 * Progress and cancellation pass through measure fields inherited from MeasurableAction, and the
 * MonitorMulti is handed this action.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dem.DEMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ＤＥＭファイル保存
 *
 * Triangulated Irregular Networkによる3次元データから
 * ＤＥＭデータファイルとDXFファイルを作成する。
 *
 */
public class DEMMake0Action extends MeasurableAction {
	
	/** メニュー名 */
	public static final String MENU_NAME = "DEMファイル保存";
	
	/** 小数点以下表示桁数 */
	private static final int DIGIT_PLACE = 3;
	
	/** タイル当たりの点数 */
	private static final int COUNT_PER_TILE = 30;
	
	/** レイヤ名 */
	private static final String LAYER_POINT = "0";
	
	/** アプリケーションメディエータ */
	private AppMediator appMediator;
	
	/** ＤＥＭファイル設定ダイアログ */
	private DEMMake0Dialog demMake0Dialog;
	
	/**
	 * コンストラクタ
	 * 
	 * @param		appMediator		アプリケーションメディエータ
	 */
	public DEMMake0Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	 * 実行(event dispatch thread)
	 * 
	 * @param		evt			ActionEvent
	 */
	public void actionPerformed(ActionEvent evt) {
		// Progress state is initialized at the start of every invocation, including runs that end
		// at the checks below.
		super.measureInitialize();
		
		// TINデータ確認
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		// A missing tile and an empty tile both produce the same warning and end the action before
		// any dialog is shown.
		if (triPointTile == null) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}
		if (triPointTile.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}
		appMediator.popReportPanel();
		
		// 設定ダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and is then reused, so initialize must
		// run on every invocation to reset its fields.
		if (demMake0Dialog == null) {
			demMake0Dialog = new DEMMake0Dialog(MENU_NAME, appMediator);
			demMake0Dialog.initialize();
			demMake0Dialog.pack();
			demMake0Dialog.setLocationToCenter(landFrame);
		}
		else {
			demMake0Dialog.initialize();
		}
		demMake0Dialog.show();
		// isOK is read right after show, so the run continues only when the dialog reports OK; any
		// other outcome leaves the action without side effects.
		if (!demMake0Dialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);
		
		// 実行
		Runnable runnable = new Runnable() {
		    public void run()  {
		    	process0();
		    }
		};
		// Sampling and file writing run on a separate thread so that actionPerformed returns to
		// the event dispatch thread right away.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 実行(worker thread)
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is captured first so that the finally block can restore it, whether
        // the run succeeds, returns early or runs out of memory.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
		try {
			// モニター
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// The monitor receives this action, which is how it can see the measure counters and
			// cancellation flag that the worker updates.
			monitorMulti.spawn(appMediator.getLandFrame());
			
			// 実行
			process1();
		}
		catch (OutOfMemoryError ex) {
			// If memory runs out during sampling, the run is abandoned with a report warning and a
			// dialog, and no files are written after that point.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
					"メモリ不足のためDEMファイル保存が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
        finally {
	        landFrame.setCursor(cursor);
        	// measureProcessDone is set in finally, so completion is signalled on every exit path,
        	// including the out-of-memory path.
        	measureProcessDone = true;
        }
	}
	
	/**
	 * 実行
	 */
	private void process1() {
		// 開始
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		// CheckInfo
		CheckInfo[] infoArray = new CheckInfo[5];
		// Slot 0 is created with 100000 and slots 1 to 4 with 1000. Slot 0 takes the point list,
		// and slots 1 to 4 take the same-elevation, height-difference, zero-or-negative and
		// negative findings in mesh mode.
		infoArray[0] = new CheckInfo(100000);
		for (int i=1; i<infoArray.length; i++) {
			infoArray[i] = new CheckInfo(1000);
		}
		
		// モード
		if (demMake0Dialog.isMethodMesh()) {
			if (!processMesh(infoArray)) {
				return;
			}
		}
		else {
			// Vertex mode fills only slot 0, so slots 1 to 4 stay empty and the merge below adds
			// nothing.
			if (!processVertex(infoArray[0])) {
				return;
			}
		}
		// infoArrayマージ
		for (int i=1; i<infoArray.length; i++) {
			infoArray[0].merge(infoArray[i]);
		}
		
		// 終了
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// The second check set is cleared before the merged results are installed, and the
		// coordinate list panel is raised only when there is at least one entry.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(infoArray[0], MENU_NAME);
		if (infoArray[0].size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		// The worker waits three seconds before redrawing. An interrupt during the wait is only
		// logged, and the redraw still follows.
		try {
			Thread.sleep(3000);
		}
		catch (InterruptedException ex) {
			Chk.wrt("DEMMake0Action::process1 InterruptedException");
		}
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}
	
	/**
	 * 実行（メッシュ方式）
	 */
	private boolean processMesh(CheckInfo[] infoArray) {
		// 準備
		LandReport landReport = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		// The dialog's survey X and Y are swapped here: survey X maps to internal y and survey Y
		// maps to internal x. The messages below print y as X and x as Y for this reason.
		double minX = demMake0Dialog.getSurveyMinY();
		double minY = demMake0Dialog.getSurveyMinX();
		double maxX = demMake0Dialog.getSurveyMaxY();
		double maxY = demMake0Dialog.getSurveyMaxX();
		Rect3d rectTin = new Rect3d();
		triPointTile.getRect3d(rectTin);
		// Each test rejects a requested rectangle that lies entirely outside the TIN extent on one
		// side. Partial overlap is accepted.
		if (minY > rectTin.maxY) {
			appMediator.showWarningDialog(MENU_NAME, "左下X=" + minY + "がTIN範囲より上側になっています");
			return false;
		}
		if (minX > rectTin.maxX) {
			appMediator.showWarningDialog(MENU_NAME, "左下Y=" + minX + "がTIN範囲より右側になっています");
			return false;
		}
		if (maxY < rectTin.minY) {
			appMediator.showWarningDialog(MENU_NAME, "右上X=" + maxY + "がTIN範囲より下側になっています");
			return false;
		}
		if (maxX < rectTin.minX) {
			appMediator.showWarningDialog(MENU_NAME, "右上Y=" + maxX + "がTIN範囲より左側になっています");
			return false;
		}
		double pitchX = demMake0Dialog.getSurveyPitchY();
		double pitchY = demMake0Dialog.getSurveyPitchX();
		// Without this check, a zero pitch would leave py fixed at startX and the counting loops
		// below would never end. This failure is only logged, with no dialog.
		if (pitchX <= 0.0 || pitchY <= 0.0) {
			ErrorLog.println(
					"DEMMake0Action::process2 pitchX=" + pitchX + " pitchY=" + pitchY);
			return false;
		}
		// Samples sit at cell centres. Example: minX=0, maxX=10, pitchX=2 gives startX=1 and
		// points 1, 3, 5, 7, 9; 11 exceeds maxX, so countX=5.
		double startX = minX + pitchX * 0.5;
		double startY = minY + pitchY * 0.5;
		int countX = 0;
		// countX counts columns along internal x despite the local name py; countY counts rows
		// along internal y. The reports therefore print countY as X and countX as Y.
		for (int x=0; ; x++) {
			double py = startX + pitchX * x;
			if (py > maxX) { // 範囲外
				break;
			}
			countX++;
		}
		int countY = 0;
		for (int y=0; ; y++) {
			double px = startY + pitchY * y;
			if (px > maxY) { // 範囲外
				break;
			}
			countY++;
		}
		// countAll is an upper bound: only grid points that lie on the TIN are written.
		int countAll = countX * countY;
		landReport.report(Reportable.REPORT, "X軸方向の点数=" + countY);
		landReport.report(Reportable.REPORT, "Y軸方向の点数=" + countX);
		landReport.report(Reportable.REPORT, "可能な点数=" + countAll);
		
		// DEMData
		DEMData demData = null;
		if (demMake0Dialog.isFileDem()) {
			// The DEM buffer is sized for the full grid, although it may end up holding fewer
			// points.
			demData = new DEMData(countX * countY);
		}
		
		// DXFData
		DXFData dxfData = null;
		double textHeight = 0.0;
		String layerText = null;
		double shiftTextX = 0.0;
		double shiftTextY = 0.0;
		if (demMake0Dialog.isFileDxf()) {
			// The TIN extent is cloned, so the DXF data gets its own rectangle rather than the
			// tile's.
			Rect3d rect3d = (Rect3d)triPointTile.getRect3d().clone();
			String fullnameDxf = demMake0Dialog.getFileDxf();
			File fileDxf = new File(StringUtil.appendExtension(fullnameDxf, "dxf", true));
			dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
			textHeight = demMake0Dialog.getTextHeight();
			layerText = demMake0Dialog.getTextLayer();
			int textColor = demMake0Dialog.getTextColor();
			shiftTextX = demMake0Dialog.getTextShiftX();
			shiftTextY = demMake0Dialog.getTextShiftY();
			dxfData.addLayer(layerText, textColor, 0);
		}
		boolean isSameAlti = demMake0Dialog.isSameAlti();
		boolean isHighAlti = demMake0Dialog.isHighAlti();
		// altiDiff stays 0.0 when the height check is off; it is then never read, because that
		// check is skipped.
		double altiDiff = isHighAlti ? demMake0Dialog.getAltiDiff() : 0.0;
		boolean isMinusAlti0 = demMake0Dialog.isMinusAlti0();
		boolean isMinusAlti1 = demMake0Dialog.isMinusAlti1();
		boolean isCheckList = demMake0Dialog.isCheckList();
		// Slot 0 holds the sample point, and slots 1 to 8 hold its eight neighbours. They are
		// reused for every grid point to avoid allocating per point.
		Point3d[] pointArray = new Point3d[9];
		for (int i=0; i<pointArray.length; i++) {
			pointArray[i] = new Point3d();
		}
		int cntCheck1 = 0;
		int cntCheck2 = 0;
		int cntCheck3 = 0;
		int cntCheck4 = 0;
		
		// 処理
		int numDem = 0;
		// The monitor's total is the full grid count, and the current count advances once per grid
		// point, including points that fall off the TIN.
		measureCountAll = countAll;
		measureCountCurrent = 0;
		// The outer loop steps rows along internal y, and the inner loop steps columns along
		// internal x. The loop bounds must match the counting loops above, or progress will not
		// reach countAll.
		for (int x=0; ; x++) {
			double py = startY + pitchY * x;
			if (py > maxY) { // 範囲外
				break;
			}
			pointArray[0].y = py;
			for (int y=0; ; y++) {
				double px = startX + pitchX * y;
				if (px > maxX) { // 範囲外
					// Cancellation is only checked at the end of each row, so a cancel takes
					// effect after the current row and no file is written.
					if (measureCanceled) { // キャンセル点検
						landReport.report(Reportable.REPORT, "キャンセルされました");
						return false;
					}
					break;
				}
				pointArray[0].x = px;
				
				measureCountCurrent++;
				
				// 標高値取得
				if (triPointTile.getElevationOnTin(pointArray[0])) {
					if (demData != null) {
						demData.addPoint(pointArray[0].x, pointArray[0].y, pointArray[0].z);
					}
					if (dxfData != null) {
						dxfData.addPoint(
								new Point3d(pointArray[0].x, pointArray[0].y, pointArray[0].z), LAYER_POINT);
						// A text label carrying the elevation to three decimals is added only when
						// the text height is positive. It is shifted by the dialog offsets and
						// stays at the point's z.
						if (textHeight > 0.0) {
							DXFText textZ = new DXFText(
									Fmt.fmt(pointArray[0].z, DIGIT_PLACE),
									"STANDARD",
									pointArray[0].x + shiftTextX,
									pointArray[0].y + shiftTextY,
									pointArray[0].z,
									textHeight,
									textHeight,
									0.0,
									false,
									256);
							dxfData.addText(textZ, layerText, null);
						}
					}
					// In the list label, the first index counts rows along survey X and the second
					// counts columns along survey Y, both starting at 1.
					if (isCheckList) {
						infoArray[0].addInfo(0,
								"(" + (x + 1) + ", " + (y + 1) + ") X=" + Fmt.fmt(pointArray[0].y, DIGIT_PLACE) +
								" Y=" + Fmt.fmt(pointArray[0].x, DIGIT_PLACE) +
								" Z=" + Fmt.fmt(pointArray[0].z, DIGIT_PLACE),
								null,
								new Point3d(pointArray[0].x, pointArray[0].y, pointArray[0].z));
					}
					
					// 同じ標高点/高度差チェック
					if (isSameAlti || isHighAlti) {
						// 周りの8点
						pointArray[1].x = pointArray[0].x;
						// Neighbours run clockwise from north: 1=N, 2=NE, 3=E, 4=SE, 5=S, 6=SW,
						// 7=W, 8=NW, each one pitch away on each axis.
						pointArray[1].y = pointArray[0].y + pitchY;
						pointArray[2].x = pointArray[0].x + pitchX;
						pointArray[2].y = pointArray[0].y + pitchY;
						pointArray[3].x = pointArray[0].x + pitchX;
						pointArray[3].y = pointArray[0].y;
						pointArray[4].x = pointArray[0].x + pitchX;
						pointArray[4].y = pointArray[0].y - pitchY;
						pointArray[5].x = pointArray[0].x;
						pointArray[5].y = pointArray[0].y - pitchY;
						pointArray[6].x = pointArray[0].x - pitchX;
						pointArray[6].y = pointArray[0].y - pitchY;
						pointArray[7].x = pointArray[0].x - pitchX;
						pointArray[7].y = pointArray[0].y;
						pointArray[8].x = pointArray[0].x - pitchX;
						pointArray[8].y = pointArray[0].y + pitchY;
						// 標高値
						for (int i=1; i<pointArray.length; i++) {
							// Each neighbour's z is preset to -999.0, and the lookup result is
							// ignored. A neighbour whose z is still -999.0 or lower is treated as
							// unusable by both checks.
							pointArray[i].z = -999.0; 
							triPointTile.getElevationOnTin(pointArray[i]);
						}
						// 同じ標高点チェック
						if (isSameAlti) {
							// The point is flagged only when all eight neighbours are usable and
							// each one matches the centre z within Geom3d.isSameZ.
							if (pointArray[1].z > -999.0 &&
									pointArray[2].z > -999.0 &&
									pointArray[3].z > -999.0 &&
									pointArray[4].z > -999.0 &&
									pointArray[5].z > -999.0 &&
									pointArray[6].z > -999.0 &&
									pointArray[7].z > -999.0 &&
									pointArray[8].z > -999.0 &&
									Geom3d.isSameZ(pointArray[1].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[2].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[3].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[4].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[5].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[6].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[7].z, pointArray[0].z) &&
									Geom3d.isSameZ(pointArray[8].z, pointArray[0].z)) {
								// The outline is a closed square through the corner neighbours NE,
								// SE, SW, NW and back to NE, drawn at neighbour 1's z.
								Polyline3d polyline3d = new Polyline3d(5);
								polyline3d.add(pointArray[2].x, pointArray[2].y, pointArray[1].z);
								polyline3d.add(pointArray[4].x, pointArray[4].y, pointArray[1].z);
								polyline3d.add(pointArray[6].x, pointArray[6].y, pointArray[1].z);
								polyline3d.add(pointArray[8].x, pointArray[8].y, pointArray[1].z);
								polyline3d.add(pointArray[2].x, pointArray[2].y, pointArray[1].z);
								
								infoArray[1].addInfo(++cntCheck1,
										"まわりの8点と同じ標高値" +
										" X=" + Fmt.fmt(pointArray[0].y, DIGIT_PLACE) +
										" Y=" + Fmt.fmt(pointArray[0].x, DIGIT_PLACE) +
										" Z=" + Fmt.fmt(pointArray[0].z, DIGIT_PLACE),
										null,
										new Point3d(pointArray[0].x, pointArray[0].y, pointArray[0].z),
										polyline3d);
							}
						}
						// 高度差チェック
						if (isHighAlti) {
							// diffMax is the largest amount by which the centre exceeds a usable
							// neighbour. Example: centre 105, lowest neighbour 100, altiDiff 3
							// gives diffMax 5, so the point is flagged and a line is drawn to that
							// neighbour. With no usable neighbour, diffMax stays negative infinity
							// and nothing is flagged.
							double diffMax = Double.NEGATIVE_INFINITY;
							int indexMax = 0;
							for (int i=1; i<pointArray.length; i++) {
								if (pointArray[i].z > -999.0) {
									double diff = pointArray[0].z - pointArray[i].z;
									if (diff > diffMax) {
										diffMax = diff;
										indexMax = i;
									}
								}
							}
							// The comparison is strict, so a difference exactly equal to altiDiff
							// is not flagged.
							if (diffMax > altiDiff) {
								Polyline3d polyline3d = new Polyline3d(2);
								polyline3d.add(pointArray[0].x, pointArray[0].y, pointArray[0].z);
								polyline3d.add(pointArray[indexMax].x, pointArray[indexMax].y, pointArray[indexMax].z);
								
								infoArray[2].addInfo(++cntCheck2,
										"まわりの点より最大" + Fmt.fmt(diffMax, DIGIT_PLACE) + "m高い" +
										" X=" + Fmt.fmt(pointArray[0].y, DIGIT_PLACE) +
										" Y=" + Fmt.fmt(pointArray[0].x, DIGIT_PLACE) +
										" Z=" + Fmt.fmt(pointArray[0].z, DIGIT_PLACE),
										null,
										new Point3d(pointArray[0].x, pointArray[0].y, pointArray[0].z),
										polyline3d);
							}
						}
					}
					
					// 地盤高(0.0)点チェック
					if (isMinusAlti0) {
						// This check counts zero within isSameZ tolerance as well as any value at
						// or below 0.0. The next check takes only strictly negative values that
						// are not close to zero, so a near-zero negative value can appear here but
						// not there.
						if (pointArray[0].z <= 0.0 || Geom3d.isSameZ(pointArray[0].z, 0.0)) {
							infoArray[3].addInfo(++cntCheck3,
									"標高値が0.0か負値" +
									" X=" + Fmt.fmt(pointArray[0].y, DIGIT_PLACE) +
									" Y=" + Fmt.fmt(pointArray[0].x, DIGIT_PLACE) +
									" Z=" + Fmt.fmt(pointArray[0].z, DIGIT_PLACE),
									null,
									new Point3d(pointArray[0].x, pointArray[0].y, pointArray[0].z));
						}
					}
					
					// マイナス標高点チェック
					if (isMinusAlti1) {
						if (pointArray[0].z < 0.0 && !Geom3d.isSameZ(pointArray[0].z, 0.0)) {
							infoArray[4].addInfo(++cntCheck4,
									"標高値が負値" +
									" X=" + Fmt.fmt(pointArray[0].y, DIGIT_PLACE) +
									" Y=" + Fmt.fmt(pointArray[0].x, DIGIT_PLACE) +
									" Z=" + Fmt.fmt(pointArray[0].z, DIGIT_PLACE),
									null,
									new Point3d(pointArray[0].x, pointArray[0].y, pointArray[0].z));
						}
					}
					
					// 有効な点
					numDem++;
				}
			}
		}
		
		// 保存
		if (numDem == 0) {
			appMediator.showWarningDialog(MENU_NAME, "標高値が１点も取得できませんでした");
			return false;
		}
		landReport.report(Reportable.REPORT, numDem + "個の点の標高値を取得しました");
		if (demData != null) {
			String fullnameDem = demMake0Dialog.getFileDem();
			boolean isDemSurvey = demMake0Dialog.isDemSurvey();
			// The directory is recorded only after a successful save; a failed save leaves just
			// what saveFileDem reported.
			if (demData.saveFileDem(fullnameDem, isDemSurvey, DIGIT_PLACE, landReport)) {
				landReport.report(Reportable.REPORT, fullnameDem + "を保存しました");
				File dir = new File(fullnameDem);
				appMediator.setDirectory(dir, 289, null);
			}
		}
		if (dxfData != null) {
			// The DXF is written to the path built earlier, which has the dxf extension appended,
			// rather than the raw dialog path.
			if (dxfData.writeToFile(dxfData.getFullName(), null, false, landReport)) {
				landReport.report(Reportable.REPORT, dxfData.getFullName() + "を保存しました");
			}
		}
		
		return true;
	}

	/**
	 * 実行（頂点方式）
	 */
	private boolean processVertex(CheckInfo info) {
		// 準備
		LandReport landReport = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		// Vertex mode ignores the grid range, pitch and check options and works from the whole
		// triangle list of the first tile.
		ArrayList list = triPointTile.getTriPointList();
		int size = list.size();
		if (size <= 0) {
			landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
			return false;
		}
		landReport.report(Reportable.REPORT, "三角ポリゴンの数=" + size);
		Object[] triPointArray = list.toArray();
		Rect3d rect3d = new Rect3d();
		triPointTile.getRect3d(rect3d);
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// The checker covers the TIN's 2D extent, with a sizing hint of half the triangle count
		// plus one and COUNT_PER_TILE points per tile.
		PointChecker pointChecker = new PointChecker(rect2d, size / 2 + 1, COUNT_PER_TILE);
		Object tag = null;
		// Every triangle contributes its three apexes, all with the same null tag.
		for (int i=0; i<size; i++) {
			TriPoint tp = (TriPoint)triPointArray[i];
			pointChecker.addPoint(tp.apex0.x, tp.apex0.y, tp.apex0.z, tag, false);
			pointChecker.addPoint(tp.apex1.x, tp.apex1.y, tp.apex1.z, tag, false);
			pointChecker.addPoint(tp.apex2.x, tp.apex2.y, tp.apex2.z, tag, false);
		}
		// A null point array is treated the same as an empty triangle list. Otherwise numDem is
		// the checker's point count, not the triangle count times three.
		Object[] pointArray = pointChecker.getPointArray();
		if (pointArray == null) {
			landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
			return false;
		}
		int numDem = pointArray.length;
		landReport.report(Reportable.REPORT, "頂点の数=" + numDem);
		
		// DEMData
		DEMData demData = null;
		if (demMake0Dialog.isFileDem()) {
			// Unlike mesh mode, the DEM buffer here is sized exactly to the number of points
			// written.
			demData = new DEMData(numDem);
		}
		
		// DXFData
		DXFData dxfData = null;
		double textHeight = 0.0;
		String layerText = null;
		double shiftTextX = 0.0;
		double shiftTextY = 0.0;
		if (demMake0Dialog.isFileDxf()) {
			// rect3d is replaced by a clone of the tile's extent, so the DXF data does not share
			// the rectangle used above.
			rect3d = (Rect3d)triPointTile.getRect3d().clone();
			String fullnameDxf = demMake0Dialog.getFileDxf();
			File fileDxf = new File(StringUtil.appendExtension(fullnameDxf, "dxf", true));
			dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
			textHeight = demMake0Dialog.getTextHeight();
			layerText = demMake0Dialog.getTextLayer();
			int textColor = demMake0Dialog.getTextColor();
			shiftTextX = demMake0Dialog.getTextShiftX();
			shiftTextY = demMake0Dialog.getTextShiftY();
			dxfData.addLayer(layerText, textColor, 0);
		}
		
		// 処理
		for (int i=0; i<numDem; i++) {
			// The checker's points are Point3s, which supply the x, y and z written to both files.
			Point3s point = (Point3s)pointArray[i];
			if (demData != null) {
				demData.addPoint(point.x, point.y, point.z);
			}
			if (dxfData != null) {
				dxfData.addPoint(
						new Point3d(point.x, point.y, point.z), LAYER_POINT);
				if (textHeight > 0.0) {
					DXFText textZ = new DXFText(
							Fmt.fmt(point.z, DIGIT_PLACE),
							"STANDARD",
							point.x + shiftTextX,
							point.y + shiftTextY,
							point.z,
							textHeight,
							textHeight,
							0.0,
							false,
							256);
					dxfData.addText(textZ, layerText, null);
				}
			}
			// The only shown caller passes infoArray[0], so every vertex is listed with a 1-based
			// index, whatever the check-list option says.
			if (info != null) {
				info.addInfo(i + 1,
						"X=" + Fmt.fmt(point.y, DIGIT_PLACE) +
						" Y=" + Fmt.fmt(point.x, DIGIT_PLACE) +
						" Z=" + Fmt.fmt(point.z, DIGIT_PLACE),
						null,
						point);
			}
		}
		
		// 保存
		if (demData != null) {
			String fullnameDem = demMake0Dialog.getFileDem();
			boolean isDemSurvey = demMake0Dialog.isDemSurvey();
			// Saving follows the same path as mesh mode, including the directory update after a
			// successful DEM save.
			if (demData.saveFileDem(fullnameDem, isDemSurvey, DIGIT_PLACE, landReport)) {
				landReport.report(Reportable.REPORT, fullnameDem + "を保存しました");
				File dir = new File(fullnameDem);
				appMediator.setDirectory(dir, 289, null);
			}
		}
		if (dxfData != null) {
			if (dxfData.writeToFile(dxfData.getFullName(), null, false, landReport)) {
				landReport.report(Reportable.REPORT, dxfData.getFullName() + "を保存しました");
			}
		}
		return true;
	}
}
