/*
 * Converts a folder of cadastral Format 2000 data into SIMA files. The user confirms the license
 * state and picks the options in a dialog, then work moves to a background thread. readFile0 reads
 * every .hed file and groups the data by its pair of big and small area codes. process3 then
 * writes one .sim file per pair, in three passes: area polygons with their labels and control
 * points, then boundary polylines, then parcel polygons with their labels. All passes share the
 * pointNumber and fieldNumber counters and one PointChecker, so a coordinate written by an earlier
 * pass is reused as the same SIMA point by later ones. Progress and cancellation go through the
 * measure fields inherited from MeasurableAction.
 */
package ixdefen.main.lf2;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixdefen.check.PointChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Polygon;
import ixdefen.file.lf2.LF2Reader;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * 地籍フォーマット2000をSIMAへ変換
 */
public class LF2ConvertSimAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "地籍フォーマット2000からSIMAへ変換";
	/**
	 * Segments per tile, passed to each of the four NetWork indexes that processBoundary builds.
	 */
	private static final int SEGMENT_PER_TILE = 30;
	/**
	 * Points per tile, passed to the PointChecker that process3 creates for each output file.
	 */
	private static final int POINT_PER_TILE = 30;
	/**
	 * Number of decimals in the coordinate strings that addPoint stores in each SIMPoint.
	 */
	private static final int DECIMAL_PLACE = 3;
	/**
	 * Line number given to every SIMPoint and SIMField created by this action.
	 */
	private static final int SIM_LINE_NUMBER = 0;
	/**
	 * Last SIMA point number used. process3 resets it to 0 for each output file and addPoint
	 * increments it before use, so numbering starts at 1 in every file.
	 */
	private int pointNumber;
	/**
	 * Last SIMA field number used. It is reset per file in process3 and incremented in
	 * addPolyline, so it also starts at 1.
	 */
	private int fieldNumber;
	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards. The worker thread reads every conversion
	 * option from it, so its values must not change while a run is in progress.
	 */
	private LF2ConvertSimDialog lf2ConvertSimDialog;
	/**
	 * When false, the user must accept a warning before the run starts, and SIMWriter gets
	 * preLicense set to true.
	 */
	private boolean hasLicense;

	public LF2ConvertSimAction(boolean hasLicense,
							   AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The run continues only if a license is present or the user confirms the dialog about
		// partial saving.
		if (!hasLicense &&
		    !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
		    return;
		}
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog. Later calls only reinitialize the
		// existing dialog, which keeps its size and position.
		if (lf2ConvertSimDialog == null) {
			lf2ConvertSimDialog =
				new LF2ConvertSimDialog(MENU_NAME,
										appMediator);
			lf2ConvertSimDialog.initialize();
			lf2ConvertSimDialog.pack();
			lf2ConvertSimDialog.setLocationToCenter(landFrame);
		}
		else {
			lf2ConvertSimDialog.initialize();
		}
		lf2ConvertSimDialog.show();
		if (!lf2ConvertSimDialog.isOK()) {
			return;
		}
		// Checks follow, all on the event thread and before any work starts. Each failure shows a
		// warning and returns without starting a thread.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		String folderOpen = lf2ConvertSimDialog.getFolderOpen();
		if ((folderOpen == null) || (folderOpen.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File dir = new File(folderOpen);
		if (!dir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]がありません");
			return;
		}
		if (!dir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]はフォルダではありません");
			return;
		}
		// Any entry at all passes this check. Filtering down to .hed files happens later, in
		// readFile0.
		final File[] files = dir.listFiles();
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen + "]にファイルがありません");
			return;
		}
		String folderSave = lf2ConvertSimDialog.getFolderSave();
		if ((folderSave == null) || (folderSave.length() == 0)) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File outDir = new File(folderSave);
		if (!outDir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSave + "]がありません");
			return;
		}
		if (!outDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSave + "]はフォルダではありません");
			return;
		}
		// The listing is taken here, so files added to the input folder after this point are not
		// seen by the run.
		spawn(files);
	}

	private void spawn(final File[] files) {
		// Runs process0 on a new thread so the event thread returns at once. Nothing joins the
		// thread; the monitor and measureProcessDone track it instead.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				process0(files);
			}
		};
		(new Thread(r)).start();
	}

	private void process0(File[] files) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
						  MENU_NAME + "開始...");
		appMediator.getLandStatusBar().message(MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The progress monitor starts before processing, so it can show the measure fields as
			// process2 and the per-pass methods update them.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(files);
		}
		catch (OutOfMemoryError ex) {
			// After running out of memory, the remaining groups are abandoned. The error is logged
			// and shown, and the finally block still restores the cursor.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception ex) {
			// Any other exception is only printed. The report still gets its end line from the
			// finally block.
			ex.printStackTrace();
		}
		finally {
			landFrame.setCursor(saveCursor);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Tells the monitor that the run has ended, whether it completed, failed or was
			// canceled.
			measureProcessDone = true;
		}
	}

	private void process1(File[] files) {
		LandReport landReport = appMediator.getLandReport();
		CheckInfo checkInfo = new CheckInfo(1000);	
		process2(files, checkInfo);
		// Cancellation is reported once, here, after process2 has returned early.
		if (measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
	}

	private void process2(File[] files, CheckInfo checkInfo) {
		HashMap map = readFile0(files);
		// Null means readFile0 found a code with too many digits and has already shown a warning.
		// An empty map means no .hed file produced any fields. Either way nothing is written.
		if (map == null) {
			return;
		}
		if (map.isEmpty()) {
			return;
		}
		LandReport landReport = appMediator.getLandReport();
		lf2ConvertSimDialog.reportOnOff(landReport);
		// HashMap order is unspecified, so the order of output files and report lines can differ
		// between runs.
		Object[] entry = map.entrySet().toArray();
		for (int i = 0; i < entry.length; i++) {
			Map.Entry element = (Map.Entry)entry[i];
			String key = (String)element.getKey();
			ArrayList value = (ArrayList)element.getValue();
			int valueSize = value.size();
			if (valueSize == 0) {
				ErrorLog.println("LF2ConvertSimAction::process2 zero size");
				continue;
			}
			LF2Data[] data = new LF2Data[valueSize];
			// Union of the bounding boxes of every file in the group. It sizes the PointChecker
			// for the group's output file.
			Rect2d rect2d = new Rect2d();
			for (int j = 0; j < valueSize; j++) {
				data[j] = (LF2Data)value.get(j);
				rect2d.expand(data[j].getBoundingBox());
			}
			// Keys are built as big + "_" + small in readFile0. For example, "12_5" gives index 2,
			// big 12 and small 5. A key with no underscore, or one at position 0, is logged and
			// skipped.
			int index = key.indexOf('_');
			if (index <= 0) {
				ErrorLog.println("LF2ConvertSimAction::process2 index=" + index);
				continue;
			}
			int big = StringUtil.parseInt(key.substring(0, index));
			int small = StringUtil.parseInt(key.substring(index + 1));
			// Progress label, for example "2/7 大字コード=12 小字コード=5" for the second of seven groups.
			measureString0 = (i+1) + "/" + entry.length + " 大字コード=" + big + " 小字コード=" + small;
			process3(big, small, data, rect2d, checkInfo);
			if (measureCanceled) {
				return;
			}
		}
	}

	private void process3(int big, int small, LF2Data[] data, Rect2d rect2d, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		// Output name from both codes, formatted with Fmt.fmtZero to the digit counts set in the
		// dialog, which readFile0 has already checked each code fits.
		String name = Fmt.fmtZero(big, lf2ConvertSimDialog.getPlaceBig()) + "_"
					  + Fmt.fmtZero(small, lf2ConvertSimDialog.getPlaceSmall()) + ".sim";
		String folderSave = lf2ConvertSimDialog.getFolderSave();
		File saveFile = new File(folderSave, name);
		SIMData simData = new SIMData(saveFile.getAbsolutePath(), saveFile.getName());
		// Point and field numbering restarts in each file. The counters are instance fields
		// because addPoint and addPolyline share them with all three passes.
		pointNumber = 0;
		fieldNumber = 0;
		PointChecker pointChecker
		 = new PointChecker(rect2d,
							10000, POINT_PER_TILE);
		// The order matters. Points registered in the PointChecker by earlier passes are found
		// again by later passes, so shared vertices keep the first number they were given.
		processPolygon(big, small, data, simData, pointChecker, checkInfo);
		if (measureCanceled) {
			return;
		}
		processBoundary(big, small, data, simData, pointChecker, checkInfo);
		if (measureCanceled) {
			return;
		}
		processField(big, small, data, simData, pointChecker, checkInfo);
		if (measureCanceled) {
			return;
		}
		// A file is written only when the passes added at least one point. A group with nothing
		// selected for output produces no file.
		if (simData.hasPoint(false)) {
			measureString1 = "保存 " + saveFile.getAbsolutePath();
			measureCountAll = 0;
			measureCountCurrent = 0;
			SIMWriter simWriter = new SIMWriter();
			boolean preLicense = !hasLicense;
			simWriter.writeSimFile(saveFile.getAbsolutePath(), simData, landReport, preLicense);
			landReport.reportSave(saveFile); // レポート：保存
		}
	}

	private void processPolygon(int big, int small, LF2Data[] data, SIMData simData,
								PointChecker pointChecker, CheckInfo checkInfo)
	{
		LandReport landReport = appMediator.getLandReport();
		measureString1 = "大字・小字ポリゴン";
		measureCountAll = 0;
		measureCountCurrent = 0;
		// 名称の取得
		String strBigName;
		// The big area name comes only from the first file in the group. The small area name comes
		// from the first file that returns a non-null one.
		strBigName = data[0].getBigName(big);
		String strSmallName = null;
		for (int i = 0; i < data.length; i++) {
			strSmallName = data[i].getSmallName(big, small);
			if (strSmallName != null) {
				break;
			}
		}
		if (strSmallName == null) {
			landReport.report(Reportable.WARNING,
							  "大字コード"  + big + "小字コード" + small + "の小字名称が取得できませんでした");
		}
		double offsetX = lf2ConvertSimDialog.getOffsetX();
		double offsetY = lf2ConvertSimDialog.getOffsetY();
		// 大字・小字コード
		LF2Polygon areaBig = new LF2Polygon(null);
		areaBig.processCreate(data, false, false, big, small);
		ArrayList outerList = areaBig.getOutline();
		// A null or empty outline returns before the control point loop, so no control points are
		// written for that group either.
		if (outerList == null) {
			ErrorLog.println("LF2ConvertSimAction::process3 null arrayList");
			return;
		}
		int outerListSize = outerList.size();
		landReport.report(Reportable.REPORT,
						  "大字コード=" + big + " 小字コード=" + small + " : 大字・小字ポリゴンの数=" + outerListSize);
		if (outerListSize == 0) {
			ErrorLog.println("LF2ConvertSimAction::process3 zero polygon");
			return;
		}
		Polyline3d[] outer = new Polyline3d[outerListSize];
		for (int i = 0; i < outerListSize; i++) {
			outer[i] = (Polyline3d)outerList.get(i);
			outer[i].removeSamePoint();
			// The 2D area is negated. An outline whose negated area is zero or less is still
			// written as a polyline but gets no labels.
			double area = - outer[i].getArea2D();
			// ポリゴン
			if (lf2ConvertSimDialog.isSaveBigPolygon()) {
				String strName = "大字 " + big + (strBigName != null ? " " + strBigName : "");
				addPolyline(strName, outer[i], pointChecker, simData);
			}
			if (lf2ConvertSimDialog.isSaveSmallPolygon()) {
				String strName = "小字 " + small + (strSmallName != null ? " " + strSmallName : "");
				addPolyline(strName, outer[i], pointChecker, simData);
				Chk.wrt("LF2ConvertSimAction::processPolygon small polygon placeName=[" + strName + "]");
			}
			if (area <= 0) {
				continue;
			}
			// 名称
			Point3d textInsidePoint = null;
			// The label anchor is computed for the small area name if there is one, otherwise for
			// the big area name. With neither name, the anchor stays null and the warning below is
			// reported.
			if (strSmallName != null) {
				textInsidePoint
				 = TextPlacing.getInsidePoint(strSmallName, lf2ConvertSimDialog.getMapScale(),
				                              lf2ConvertSimDialog.getTextWidth(), lf2ConvertSimDialog.getTextHeight(),
											  outer[i].size(), outer[i].getX(), outer[i].getY(), outer[i].getZ());
			}
			else if (strBigName != null) {
				textInsidePoint
				 = TextPlacing.getInsidePoint(strBigName, lf2ConvertSimDialog.getMapScale(),
				                              lf2ConvertSimDialog.getTextWidth(), lf2ConvertSimDialog.getTextHeight(),
											  outer[i].size(), outer[i].getX(), outer[i].getY(), outer[i].getZ());
			}
			if (textInsidePoint == null) {
				landReport.report(Reportable.WARNING,
								  "大字コード" + big + "小字コード" + small + "のポリゴンの中心位置が計算できませんでした");
				continue;
			}
			// 大字番号
			if (lf2ConvertSimDialog.isSaveBigCode()) {
				// The big code goes half an offset above the anchor. If that spot is outside the
				// outline, the anchor itself moves down half an offset. For example, with y=100
				// and offsetY=4, the big code goes at 102, or, if 102 is outside, the anchor drops
				// to 98 and the big code goes at 100. The moved anchor also shifts the three
				// labels below.
				boolean b = Geom2d.isInsideAngle(textInsidePoint.x,
				                                 textInsidePoint.y + offsetY / 2,
												 outer[i].size(), outer[i].getX(), outer[i].getY(), false, false);
				if (!b) {
					textInsidePoint.y = textInsidePoint.y - offsetY / 2;
				}
				// Labels use Z=-999, which makes addPoint store no elevation string.
				addPoint(big + "", textInsidePoint.x, textInsidePoint.y + offsetY / 2, -999, pointChecker, simData);
			}
			// 大字名
			if ((strBigName != null) && (strBigName.length() > 0)) {
				if (lf2ConvertSimDialog.isSaveBigName()) {
					// Names sit offsetX to the right of their codes, on the same row: big items
					// above the anchor, small items below.
					addPoint(strBigName, textInsidePoint.x + offsetX, textInsidePoint.y + offsetY / 2, -999, pointChecker, simData);
				}
			}
			// 小字番号
			if (lf2ConvertSimDialog.isSaveSmallCode()) {
				addPoint(small + "", textInsidePoint.x, textInsidePoint.y - offsetY / 2, -999, pointChecker, simData);
			}
			// 小字名
			if ((strSmallName != null) && (strSmallName.length() > 0)) {
				if (lf2ConvertSimDialog.isSaveSmallName()) {
					addPoint(strSmallName, textInsidePoint.x + offsetX, textInsidePoint.y - offsetY / 2, -999, pointChecker, simData);
				}
			}
		}
		// 図根点
		int tcpCount = 0;
		// Each control point from every file is tested against the outlines in order. The break
		// after the first match counts and writes it at most once, even where outlines overlap.
		for (int i = 0; i < data.length; i++) {
			LF2TcpRec[] tcpArray = data[i].getTcpArray();
			if (tcpArray != null) {
				measureString1 = "図根点";
				measureCountAll = tcpArray.length;
				for (int j = 0; j < tcpArray.length; j++) {
					measureCountCurrent = j;
					for (int k = 0; k < outer.length; k++) {
						boolean b = Geom2d.isInsideAngle(tcpArray[j].getCoordX(),
														 tcpArray[j].getCoordY(),
														 outer[k].size(), outer[k].getX(), outer[k].getY(),
														 true, true);
						if (!b) {
							continue;
						}
						// tcpCount counts control points inside an outline whether or not the base
						// point option is set.
						if (lf2ConvertSimDialog.isSaveBasePoint()) {
							String pointName = tcpArray[j].getPointName();
							addPoint(pointName != null ? pointName : "",
							         tcpArray[j].getCoordX(), tcpArray[j].getCoordY(), tcpArray[j].getCoordZ(), pointChecker, simData);
						}
						if (tcpArray[j].getPointName() != null) {
							String s = tcpArray[j].getPointName();
							if (s.length() > 0) {
							}
						}
						tcpCount++;
						break;
					}
				}
			}
		}
		landReport.report(Reportable.REPORT,
						  "大字コード=" + big + " 小字コード=" + small + " : 図根点の数=" + tcpCount);
	}

	private void processBoundary(int big, int small, LF2Data[] data, SIMData simData,
								 PointChecker pointChecker, CheckInfo checkInfo)
	{
		LandReport landReport = appMediator.getLandReport();
		measureString1 = "市区町村界線・大字界線・小字界線・筆界線";
		measureCountAll = 0;
		measureCountCurrent = 0;
		// The union box and total point count of the group size all four networks.
		Rect2d maxRect = new Rect2d();
		int maxCount = 0;
		for (int i = 0; i < data.length; i++) {
			maxRect.expand(data[i].getBoundingBox());
			maxCount += data[i].getPntCount();
		}
		NetWork cityNet  = new NetWork(maxRect, maxCount, SEGMENT_PER_TILE);
		NetWork bigNet   = new NetWork(maxRect, maxCount, SEGMENT_PER_TILE);
		NetWork smallNet = new NetWork(maxRect, maxCount, SEGMENT_PER_TILE);
		NetWork houseNet = new NetWork(maxRect, maxCount, SEGMENT_PER_TILE);
		// With the duplicate option on, each boundary also goes into every lower-level network, so
		// the small-area and parcel networks get the higher boundaries that close their rings.
		boolean isDuplicate = lf2ConvertSimDialog.isDuplicate();
		for (int i = 0; i < data.length; i++) {
			LF2Field[] fieldArray = data[i].getFieldArray();
			if (fieldArray == null) {
				continue;
			}
			for (int j = 0; j < fieldArray.length; j++) {
				if (fieldArray[j].getBigCode()   != big) {
					continue;
				}
				if (fieldArray[j].getSmallCode() != small) {
					continue;
				}
				int count  = fieldArray[j].getCount();
				double[] x = fieldArray[j].getX();
				double[] y = fieldArray[j].getY();
				double[] z = fieldArray[j].getZ();
				// k and l walk consecutive vertex pairs. A count of 4 gives the segments 0-1, 1-2
				// and 2-3. The kind of segment k decides the network, and kinds other than 1 to 4
				// are dropped.
				for (int k = 0, l = 1; l < count; k++, l++) {
					switch (fieldArray[j].getSegmentKind(k)) {
						case 1: // 筆界線
							houseNet.addLink(x[k], y[k], z[k], fieldArray[j],
											 x[l], y[l], z[l], fieldArray[j],
											 fieldArray[j], true);
							break;
						case 2: // 小字界線
							smallNet.addLink(x[k], y[k], z[k], fieldArray[j],
											 x[l], y[l], z[l], fieldArray[j],
											 fieldArray[j], true);
							if (isDuplicate) {
								houseNet.addLink(x[k], y[k], z[k], fieldArray[j],
												 x[l], y[l], z[l], fieldArray[j],
												 fieldArray[j], true);
							}
							break;
						case 3: // 大字界線
							bigNet.addLink(x[k], y[k], z[k], fieldArray[j],
										   x[l], y[l], z[l], fieldArray[j],
										   fieldArray[j], true);
							if (isDuplicate) {
								smallNet.addLink(x[k], y[k], z[k], fieldArray[j],
											     x[l], y[l], z[l], fieldArray[j],
												 fieldArray[j], true);
								houseNet.addLink(x[k], y[k], z[k], fieldArray[j],
												 x[l], y[l], z[l], fieldArray[j],
												 fieldArray[j], true);
							}
							break;
						case 4: // 市区町村界線
							cityNet.addLink(x[k], y[k], z[k], fieldArray[j],
											x[l], y[l], z[l], fieldArray[j],
											fieldArray[j], true);
							if (isDuplicate) {
								bigNet.addLink(x[k], y[k], z[k], fieldArray[j],
											   x[l], y[l], z[l], fieldArray[j],
											   fieldArray[j], true);
								smallNet.addLink(x[k], y[k], z[k], fieldArray[j],
											 	 x[l], y[l], z[l], fieldArray[j],
												 fieldArray[j], true);
								houseNet.addLink(x[k], y[k], z[k], fieldArray[j],
												 x[l], y[l], z[l], fieldArray[j],
												 fieldArray[j], true);
							}
							break;
					}
				}
			}
		}
		// One list is passed to all four getAllPath calls. Each result is converted to polylines
		// before the next network is queried.
		ArrayList pathArray = new ArrayList(10000);
		int pathCount;
		// 市区町村界線
		pathCount = cityNet.getAllPath(pathArray);
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 市区町村界線のポリライン数=" +
						  pathCount);
		if (pathCount > 0) {
			Object[] pathObject = pathArray.toArray();
			for (int j = 0; j < pathObject.length; j++) {
				NetPath path = (NetPath)pathObject[j];
				Polyline3d outer = path.createPolyline3d();
				outer.removeSamePoint();
				if (lf2ConvertSimDialog.isSaveCityBoundary()) {
					addPolyline("市区町村界線", outer, pointChecker, simData);
				}
			}
		}
		// 大字界線
		pathCount = bigNet.getAllPath(pathArray);
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 大字界線のポリライン数=" +
						  pathCount);
		if (pathCount > 0) {
			Object[] pathObject = pathArray.toArray();
			for (int j = 0; j < pathObject.length; j++) {
				NetPath path = (NetPath)pathObject[j];
				Polyline3d outer = path.createPolyline3d();
				outer.removeSamePoint();
				if (lf2ConvertSimDialog.isSaveBigBoundary()) {
					addPolyline("大字界線", outer, pointChecker, simData);
				}
			}
		}
		// 小字界線
		pathCount = smallNet.getAllPath(pathArray);
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 小字界線のポリライン数=" +
						  pathCount);
		if (pathCount > 0) {
			Object[] pathObject = pathArray.toArray();
			for (int j = 0; j < pathObject.length; j++) {
				NetPath path = (NetPath)pathObject[j];
				Polyline3d outer = path.createPolyline3d();
				outer.removeSamePoint();
				if (lf2ConvertSimDialog.isSaveSmallBoundary()) {
					addPolyline("小字界線", outer, pointChecker, simData);
				}
			}
		}
		// 筆界線
		pathCount = houseNet.getAllPath(pathArray);
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 筆界線のポリライン数=" +
						  pathCount);
		if (pathCount > 0) {
			Object[] pathObject = pathArray.toArray();
			for (int j = 0; j < pathObject.length; j++) {
				NetPath path = (NetPath)pathObject[j];
				Polyline3d outer = path.createPolyline3d();
				outer.removeSamePoint();
				if (lf2ConvertSimDialog.isSaveHouseBoundary()) {
					addPolyline("筆界線", outer, pointChecker, simData);
				}
			}
		}
	}

	private void processField(int big, int small, LF2Data[] data, SIMData simData,
							  PointChecker pointChecker, CheckInfo checkInfo)
	{
		LandReport landReport = appMediator.getLandReport();
		measureString1 = "筆・長狭物図形";
		measureCountAll = 0;
		measureCountCurrent = 0;
		int houseLineCount = 0;
		int houseDefCount = 0;
		int longLineCount = 0;
		for (int i = 0; i < data.length; i++) {
			LF2Field[] fieldArray = data[i].getFieldArray();
			if (fieldArray == null) {
				continue;
			}
			// Progress is reset per file: the total is that file's field count, and the current
			// value is the field index.
			measureCountAll = fieldArray.length;
			for (int j = 0; j < fieldArray.length; j++) {
				measureCountCurrent = j;
				// Cancellation is checked before each field. Returning here makes process3 skip
				// writing the file.
				if (measureCanceled) {
					return;
				}
				if (fieldArray[j].getBigCode() != big) {
					continue;
				}
				if (fieldArray[j].getSmallCode() != small) {
					continue;
				}
				// The polygon is built from the raw field arrays and has repeated points removed.
				// The same cleaned arrays are used for the polygon and for label placement.
				Polyline3d field1 = new Polyline3d(fieldArray[j].getCount(),
											       fieldArray[j].getX(),
											       fieldArray[j].getY(),
											       fieldArray[j].getZ());
				field1.removeSamePoint();
				int count = field1.size();
				double[] x = field1.getX();
				double[] y = field1.getY();
				double[] z = field1.getZ();
				LF2AtrRec atrRec = fieldArray[j].getAtrRec();
				// A field without an attribute record gets neither a polygon nor a label, only a
				// warning.
				if (atrRec == null) {
					landReport.report(Reportable.WARNING,
									  "大字コード" + big + "小字コード" + small +
									  " 地番=" + fieldArray[j].getPlaceName() + "の筆・長狭物図形に対応する筆図形情報がありません");
					continue;
				}
				// getPlaceStatus returns 1 for a parcel, 3 for undetermined land, and 5 or 6 for a
				// long narrow feature. The counters grow even when the matching save option is
				// off.
				int placeStatus = getPlaceStatus(atrRec);
				switch (placeStatus) {
					case 1: // 筆
						houseLineCount++;
						if (lf2ConvertSimDialog.isSaveHousePolygon()) {
							Polyline3d field3D = new Polyline3d(count, x, y, z);
							addPolyline(fieldArray[j].getPlaceName(), field3D, pointChecker, simData);
						}
						break;
					case 3: // 筆界未定地
						houseDefCount++;
						if (lf2ConvertSimDialog.isSaveUndefPolygon()) {
							Polyline3d field3D = new Polyline3d(count, x, y, z);
							addPolyline(fieldArray[j].getPlaceName(), field3D, pointChecker, simData);
						}
						break;
					case 5:
					case 6: // 長狭物
						longLineCount++;
						if (lf2ConvertSimDialog.isSaveLongPolygon()) {
							Polyline3d field3D = new Polyline3d(count, x, y, z);
							addPolyline(fieldArray[j].getPlaceName(), field3D, pointChecker, simData);
						}
						break;
					default: // その他の種別は出力しない
						// This continue applies to the enclosing for loop, so fields of any other
						// status get no label either.
						continue;
				}
				// The cleaned, half-width name is only used to size and place the label. The point
				// written below keeps the original place name.
				String strName = removeSecondHyphen(fieldArray[j].getPlaceName());
				if ((strName == null) || (strName.length() == 0)) {
					continue;
				}
				Point3d textInsidePoint = null;
				// 地番
				textInsidePoint
				 = TextPlacing.getInsidePoint(StringUtil.getHalfString(strName), lf2ConvertSimDialog.getMapScale(),
				                              lf2ConvertSimDialog.getTextWidth(), lf2ConvertSimDialog.getTextHeight(),
											  count, x, y, z);
				if (textInsidePoint == null) {
					landReport.report(Reportable.WARNING,
					          "大字コード" + big + "小字コード" + small + " 地番=" +
							  fieldArray[j].getPlaceName() + "筆・長狭物図形の中心位置が計算できませんでした");
				}
				else {
					// The label depends only on the house name option, whatever the polygon save
					// options are.
					if (lf2ConvertSimDialog.isSaveHouseName()) {
						addPoint(fieldArray[j].getPlaceName(), textInsidePoint.x, textInsidePoint.y, -999, pointChecker, simData);
					}
				}
			}
		}
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 筆ポリゴン数=" +
						  houseLineCount);
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 長狭物ポリゴン数=" +
						  longLineCount);
		landReport.report(Reportable.REPORT,
					      "大字コード=" + big + " 小字コード=" + small + " : 筆界未定地ポリゴン数=" +
						  houseDefCount);
	}

	private HashMap readFile0(File[] files) {
		int placeBig = lf2ConvertSimDialog.getPlaceBig();
		int placeSmall = lf2ConvertSimDialog.getPlaceSmall();
		HashMap map = new HashMap();
		for (int i = 0; i < files.length; i++) {
			// Only .hed files are read. Other files in the folder are ignored without any report.
			if (!StringUtil.isSameExtension(files[i].getName(), ".hed")) {
				continue;
			}
			LF2Data fileData = readFile1(files[i]);
			if (fileData == null) {
				continue;
			}
			LF2Field[] fieldArray = fileData.getFieldArray();
			if (fieldArray == null) {
				continue;
			}
			for (int j = 0; j < fieldArray.length; j++) {
				int big = fieldArray[j].getBigCode();
				int small = fieldArray[j].getSmallCode();
				String px = String.valueOf(big);
				// The first code with too many digits stops the whole run. For example, with
				// placeBig 3, big 1234 gives "1234", of length 4, so the warning is shown and null
				// returned, discarding the files already read.
				if (px.length() > placeBig) {
					appMediator.showWarningDialog("地籍フォーマット2000からSIMAへ変換",
												  files[i].getAbsolutePath() + "の大字コード=" + big + "が指定された桁数" + placeBig + "より大きい");
					return null;
				}
				String ps = String.valueOf(small);
				if (ps.length() > placeSmall) {
					appMediator.showWarningDialog("地籍フォーマット2000からSIMAへ変換",
												  files[i].getAbsolutePath() + "の小字コード=" + small + "が指定された桁数" + placeSmall + "より大きい");
					return null;
				}
				// A file whose fields span several code pairs is listed under each pair. The
				// contains check keeps a file from being listed twice under the same pair.
				String pairKey = big + "_" + small;
				ArrayList value = (ArrayList)map.get(pairKey);
				if (value == null) {
					ArrayList al = new ArrayList(1);
					al.add(fileData);
					map.put(pairKey, al);
				}
				else {
					if (!value.contains(fileData)) {
						value.add(fileData);
					}
				}
			}
		}
		return map;
	}

	private LF2Data readFile1(File file) {
		LandReport landReport = appMediator.getLandReport();
		LF2Data fileData = new LF2Data(file.getName(), file.getAbsolutePath());
		LF2Reader lf2Reader = new LF2Reader();
		try {
			// A false return skips the file. The reader is handed the report and the frame, so it
			// can report the reason itself.
			boolean b = lf2Reader.readFileSet(file.getAbsolutePath(), true, false, false, fileData,
											  landReport, true, appMediator.getLandFrame());
			if (!b) {
				return null;
			}
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
		catch (IncorrectFormatException ex) {
			ex.printStackTrace();
			return null;
		}
		catch (ParsingErrorException ex) {
			ex.printStackTrace();
			return null;
		}
		fileData.report(true, landReport);
		return fileData;
	}

	private int getPlaceStatus(LF2AtrRec atrRec) {
		int placeStatus = atrRec.getPlaceStatus();
		// Codes 1 to 9 from the attribute record are returned unchanged. Any other value falls
		// through to the guess from the place name.
		switch (placeStatus) {
			case 1:
				return placeStatus;
			case 2:
				return placeStatus;
			case 3:
				return placeStatus;
			case 4:
				return placeStatus;
			case 5:
				return placeStatus;
			case 6:
				return placeStatus;
			case 7:
				return placeStatus;
			case 8:
				return placeStatus;			
			case 9:
				return placeStatus;
			default:
				break;
		}
		// 種別が未設定の場合は地番名称から判定
		String placeName = atrRec.getPlaceName();
		// For example, an empty name gives 1, "白地…" gives 5, "筆界未定…" gives 3, "道…", "水…" or "堤…"
		// give 6, and "不…" gives 8.
		if ((placeName == null) || (placeName.length() == 0)) {
			return 1;
		}
		if (placeName.indexOf("白地") == 0) {
			Chk.wrt("LF2ConvertSimAction::getPlaceStatus 白地");
			return 5;
		}
		if (placeName.indexOf("筆界未定") == 0) {
			Chk.wrt("LF2ConvertSimAction::getPlaceStatus 筆界未定");
			return 3;
		}
		if (placeName.indexOf("道") == 0) {
			Chk.wrt("LF2ConvertSimAction::getPlaceStatus 道");
			return 6;
		}
		if (placeName.indexOf("水") == 0) {
			Chk.wrt("LF2ConvertSimAction::getPlaceStatus 水");
			return 6;
		}
		if (placeName.indexOf("堤") == 0) {
			Chk.wrt("LF2ConvertSimAction::getPlaceStatus 堤");
			return 6;
		}
		if (placeName.indexOf("不") == 0) {
			Chk.wrt("LF2ConvertSimAction::getPlaceStatus 不");
			return 8;
		}
		// Names starting with a half-width or full-width digit are parcels (1). Anything else not
		// matched above is treated as a long narrow feature (6).
		char ch = placeName.charAt(0);
		if (StringUtil.isFullDigit(ch)) {
			return 1;
		}
		if (Character.isDigit(ch)) {
			return 1;
		}
		return 6;
	}

	/**
	 * Keeps only the first hyphen, counting U+2010 and U+FF0D together. For example, "１２－３－４"
	 * becomes "１２－３４". A null input is returned as null.
	 */
	private String removeSecondHyphen(String s) {
		if (s == null) {
			return s;
		}
		int length = s.length();
		StringBuffer sb = new StringBuffer(length);
		boolean first = true; // 2つ目以降のハイフンは取り除く
		for (int i = 0; i < length; i++) {
			char cc = s.charAt(i);
			if ((cc == '\u2010') || (cc == '\uff0d')) {
				if (first) {
					sb.append(cc);
					first = false;
				}
			}
			else {
				sb.append(cc);
			}
		}
		return sb.toString();
	}

	private void addPolyline(String name, Polyline3d field1, PointChecker pointChecker, SIMData simData) {
		int count = field1.size();
		double[] x = field1.getX();
		double[] y = field1.getY();
		double[] z = field1.getZ();
		int[] pointNumber = new int[count];
		for (int k = 0; k < count; k++) {
			// A vertex found in the PointChecker reuses that SIMPoint's number, which can also be
			// a label point added at the same spot. A vertex not found becomes a new point with no
			// name.
			Point3s point3s = pointChecker.searchPoint(x[k], y[k], z[k], null);
			SIMPoint simPoint = null;
			if (point3s != null) {
				simPoint = (SIMPoint)point3s.getSource();
			}
			else {
				simPoint = addPoint(null, x[k], y[k], z[k], pointChecker, simData);
			}
			pointNumber[k] = simPoint.getPointNumber();
		}
		fieldNumber++;
		// The SIMField keeps a clone, not the caller's polyline. It records whether the polyline
		// is closed along with the vertex point numbers.
		Polyline3d clone = (Polyline3d)field1.clone();
		SIMField simField = new SIMField(fieldNumber, name, field1.isClosed(),
								 		 pointNumber, clone, simData, SIM_LINE_NUMBER);
		simData.addField(simField);
	}

	private SIMPoint addPoint(String name, double coordX, double coordY, double coordZ,
							  PointChecker pointChecker, SIMData simData)
	{
		pointNumber++;
		// Number first, then the name, which is null for plain vertices. The coordinates are kept
		// both as 3-decimal strings and as doubles.
		SIMPoint simPoint = new SIMPoint(pointNumber,
								         name,
								         Fmt.fmt(coordX, DECIMAL_PLACE),
								         Fmt.fmt(coordY, DECIMAL_PLACE),
								         coordZ > -999.0 ? Fmt.fmt(coordZ, DECIMAL_PLACE) : null,
								         coordX, coordY, coordZ,
										 simData, SIM_LINE_NUMBER);
		simData.addPoint(simPoint);
		// Registering the point lets later addPolyline searches in the same file reuse it, across
		// all three passes.
		pointChecker.addPoint(coordX, coordY, coordZ, simPoint, false);
		return simPoint;
	}
}
