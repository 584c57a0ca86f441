/*
 * Measures a valley's frontage (width) and depth at evenly spaced stations along a valley-bottom
 * polyline, checked against contour segments, and writes the results to an optional CSV and an
 * optional shapefile. processDialog gathers settings and the license state, and process00 then
 * runs process01 and process02, which check the input paths and read the valley DXF and the TIN
 * text. Separately, process03 opens the CSV, process04 builds the shapefile through createShpData,
 * and process05 walks the stations; selectPointIndex0 and selectPointIndex1 pick the pair of left
 * and right contour crossings used for each station. The dialog field holds every setting, so it
 * must have been shown before any process method runs.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * A menu action; the license flag, the report and the check counters it updates (hasLicense,
 * landReport, consecutiveChecked, consecutiveConfirm) are inherited fields.
 */
public class DXFTinTxtToValley0Action extends WelraTroAction {
	private static final long serialVersionUID = 1;
	
	private static final String MENU_NAME = "TIN(.txt)から深さと幅";
	private static final String SAVE_DXF_PRE = "間口と奥行";
	private static final int DECIMAL_PLACE = 3;

	/**
	 * These four names are used both as CSV column captions and as shapefile attribute keys, so
	 * createShpData and the record setters in process05 must stay in step with them.
	 */
	private static final String FIELD_NAME_STATION = "測点";
	private static final String FIELD_NAME_WIDTH = "間口";
	private static final String FIELD_NAME_DEPTH = "奥行";
	private static final String FIELD_NAME_RATIO = "間口／奥行";
	
	/**
	 * Created lazily on the first processDialog call and reused afterwards, so its settings are
	 * read later by process01 through process05.
	 */
	private DXFTinTxtToValley0Dialog dxfTinTxtToValley0Dialog;

	public DXFTinTxtToValley0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する。
	 * @return true OKで終了
	 * false キャンセルで終了
	 */
	@Override
	public boolean processDialog() {
		// An unlicensed user can still go on after confirming; hasLicense false later turns on
		// trial mode when the shapefile is written.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else if (appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
			return false;
		} else {
			hasLicense = false;
		}

		// 幅と奥行関連のダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// Packing and centering happen only when the dialog is first built; later openings only
		// re-run initialize, so the dialog keeps its size and position.
		if (dxfTinTxtToValley0Dialog == null) {
			dxfTinTxtToValley0Dialog = new DXFTinTxtToValley0Dialog(MENU_NAME, appMediator);
			dxfTinTxtToValley0Dialog.initialize();
			dxfTinTxtToValley0Dialog.pack();
			dxfTinTxtToValley0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfTinTxtToValley0Dialog.initialize();
		}
		dxfTinTxtToValley0Dialog.setVisible(true);
		// Returning false stops the action before process00 reads any dialog value.
		if (dxfTinTxtToValley0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * メニューの処理を実行する。
	 * @param checkInfoIn チェック情報
	 * @param checkInfoOut 確認用の情報
	 * @param rect 範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoIn,
			CheckInfo checkInfoOut, Rect3d rect) {
		// process01 returns nothing, so failures show up only as report lines and the result is
		// always true.
		process01(checkInfoIn, checkInfoOut, rect);
		return true;
	}
	
	private void process01(CheckInfo checkInfoIn,
			CheckInfo checkInfoOut, Rect3d rect) {
		// Read and reported only; the value is not passed on to the later steps.
		double heightFromBottom = dxfTinTxtToValley0Dialog.getHeightFromBottom();
		landReport.report(Reportable.REPORT,
				"谷底からの高さ = " + heightFromBottom);
		
		process02(checkInfoIn, checkInfoOut, rect);
	}

	private void process02(CheckInfo checkInfoIn,
			CheckInfo checkInfoOut, Rect3d rect) {
		File csvSaveFolder;
		String saveCsv = dxfTinTxtToValley0Dialog.getSaveCsv();
		// An empty or null CSV folder means no CSV is written; a folder that is given but missing
		// aborts the whole run with a warning.
		if (saveCsv == null || saveCsv.length() <= 0) {
			// 指定なし
			csvSaveFolder = null;
		} else {
			// 幅のCSVファイル保存フォルダーの存在を確認する
			csvSaveFolder = new File(saveCsv);
			if (csvSaveFolder.exists() == false) {
				landReport.report(Reportable.WARNING,
						"幅のCSVファイル保存フォルダー「" + saveCsv + "」がありません");
				return;
			}
		}
		
		File shpSaveFolder;
		String saveShp = dxfTinTxtToValley0Dialog.getSaveShp();
		// Same rule as the CSV folder: empty means no shapefile, and a missing folder aborts the
		// run.
		if (saveShp == null || saveShp.length() <= 0) {
			// 指定なし
			shpSaveFolder = null;
		} else {
			shpSaveFolder = new File(saveShp);
			if (shpSaveFolder.exists() == false) {
				landReport.report(Reportable.WARNING,
						"確認用シェープファイル保存フォルダー「" + saveShp + "」がありません");
				return;
			}
		}
		
		File dxfFileValley;
		String openDxfValley = dxfTinTxtToValley0Dialog.getOpenDxfValley();
		// Unlike the other paths, this one is not checked for null or empty before a File is built
		// from it.
		dxfFileValley = new File(openDxfValley);
		if (dxfFileValley.exists() == false) { // 谷底のファイルがない
			landReport.report(Reportable.WARNING, dxfFileValley.getAbsolutePath() + "がありません");
			return;
		}
		// 谷底ファイルをDXFファイルとして読み込む
		if (DXFReadUtil.readDxfFileWithoutDisplay(dxfFileValley, appMediator) == null) {
			return;
		}

		File tinFile;
		String strTinFile = dxfTinTxtToValley0Dialog.getOpenTinTxt();
		// An empty TIN path ends the run quietly, after the valley DXF has already been read.
		if (strTinFile == null || strTinFile.length() == 0) {
			// TIN(.txt)が指定されていないときは何もしない
			return;
		} else {
			tinFile = new File(strTinFile);
		}
		if (tinFile.exists() == false) {
			landReport.report(Reportable.WARNING, tinFile.getAbsolutePath() + "がありません");
			return;
		}
		TriPointTile valley1TriPointTile;
		// Passes this action and the report to the reader; a null result is treated as a read
		// error.
		valley1TriPointTile = TriPointTileUtil.readTinTxt(tinFile, this, landReport);
		if (valley1TriPointTile == null) {
			landReport.report(Reportable.WARNING,
					tinFile.getAbsolutePath() + "のTIN(.txt)のリードエラー");
			return;
		}
		int size = valley1TriPointTile.size();
Chk.wrt("DXFTinTxtToValley0Action::process02 size=" + size);

		// Reported at WARNING level even on success, and showReportLastRow scrolls the report to
		// it.
		landReport.report(Reportable.WARNING,
				tinFile.getAbsolutePath() + "のTIN(.txt)リード終了 "
				+ "三角ポリゴンの数=" + size);
		appMediator.showReportLastRow();
	}

	private void process03(DXFPolyline dxfPolyline, CheckSegmentTile valley1CheckSegmentTile,
			File csvSaveFolder, File shpSaveFolder, CheckInfo checkInfoIn,
			CheckInfo checkInfoOut, Rect3d rect) {
		// Without a CSV folder, process04 gets a null stream and process05 skips every CSV line.
		if (csvSaveFolder != null) {
			// CSVファイル保存フォルダーが指定されている
			DXFLayer dxfLayer = dxfPolyline.getDxfLayer();
			// One file per layer, named from the prefix and the layer name, so two polylines on
			// the same layer would write to the same file name.
			String saveFileName = SAVE_DXF_PRE	+ "_" + dxfLayer.getLayerName() + ".csv";
			File saveFile = new File(csvSaveFolder, saveFileName);
			FileOutputStream fos;
			try {
				// Only the stream constructor can throw IOException here; once the PrintStream is
				// built, write errors do not reach this catch.
				fos = new FileOutputStream(saveFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);
				
				// First line: source file name, layer, station pitch and the requested crossing
				// count, all comma-joined.
				String caption = dxfLayer.getDxfData().getFileName()
						+ "," + dxfLayer.getLayerName();
				caption += ",測点の間隔 = " + dxfTinTxtToValley0Dialog.getStationPitch();
				ps.println(caption
							+ ",間口・奥行の線と等高線の交差数="
						+ dxfTinTxtToValley0Dialog.getIntersectionCount());
				// Column header line; each later row is written by process05 as
				// "No.<station>,width,depth,ratio".
				ps.println(FIELD_NAME_STATION + ","
						+ FIELD_NAME_WIDTH + "(m),"
						+ FIELD_NAME_DEPTH + "(m),"
						+ "間口/奥行");
				
				process04(dxfPolyline, valley1CheckSegmentTile, ps, shpSaveFolder, checkInfoIn,
						checkInfoOut, rect);
				
				// Closing the PrintStream also flushes the buffered stream, so rows reach the file
				// only here.
				ps.close();
			} catch (IOException e) {
				landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "の保存でエラーが発生しました");
				e.printStackTrace();
			}
		} else {
			process04(dxfPolyline, valley1CheckSegmentTile, null,
					shpSaveFolder, checkInfoIn, checkInfoOut, rect);
		}
	}
	
	private void process04(DXFPolyline dxfPolyline, CheckSegmentTile valley1CheckSegmentTile,
			PrintStream ps, File shpSaveFolder, CheckInfo checkInfoIn,
			CheckInfo checkInfoOut, Rect3d rect) {
		// Stays null when no shapefile folder is set, and process05 then adds no records.
		SHPData shpData = null;
		if (shpSaveFolder != null) {
			// 確認用シェープファイル保存フォルダーが指定されている
			DXFLayer dxfLayer = dxfPolyline.getDxfLayer();
			String saveFileName = SAVE_DXF_PRE	+ "_" + dxfLayer.getLayerName() + ".shp";
			File saveShpFile = new File(shpSaveFolder, saveFileName);
			shpData = createShpData(saveShpFile);
		}
		process05(dxfPolyline, valley1CheckSegmentTile, ps, shpData,
				checkInfoIn, checkInfoOut, rect);

		// A shapefile is written only when at least one station produced a record, so layers with
		// no measured station leave no file.
		if (shpData != null) {
			if (shpData != null && shpData.hasAliveShape()) {
				// 少なくとも1個の奥行が測定された
				boolean trial = (hasLicense == false);
				SHPWriteUtil.writeShpPoly(shpData.getFullName(),
						shpData, 3, -1, false, appMediator.getLandReport(), trial);
			}
		}
	}

	private void process05(DXFPolyline dxfPolyline, CheckSegmentTile valley1CheckSegmentTile,
				PrintStream ps, SHPData shpData, CheckInfo checkInfoIn,
				CheckInfo checkInfoOut, Rect3d rect) {
Chk.wrt("DXFTinTxtToValley0Action::process05 layer name = " + dxfPolyline.getLayerName());
		// 測点の間隔
		double stationPitch = dxfTinTxtToValley0Dialog.getStationPitch();
		// 間口・奥行の線と等高線の交差数
		int intersectionCount = dxfTinTxtToValley0Dialog.getIntersectionCount();
		String layerName = dxfPolyline.getLayerName();
		Polyline3d polyline3dValley1 = dxfPolyline.createPolyline3d();
		// 流水方向の判断
		Point3d pointFirst = polyline3dValley1.getFirstPoint();
		Point3d pointEnd = polyline3dValley1.getLastPoint();
		Point4s point4sA = new Point4s(); // return Z
		Point4s point4sB = new Point4s(); // return Z
		boolean hasA = valley1CheckSegmentTile.getNearestIntersection(pointFirst.x, pointFirst.y,
				pointEnd.x, pointEnd.y, false, null, point4sA);
		boolean hasB = valley1CheckSegmentTile.getNearestIntersection(pointEnd.x, pointEnd.y,
				pointFirst.x, pointFirst.y, false, null, point4sB);
		// If either end has no crossing, the polyline keeps its drawn direction.
		if (hasA && hasB) {
			// For example, if A has z = 120 and B has z = 100, the line is reversed so that it
			// starts at B's end.
			if (point4sA.z > point4sB.z) { // Aが高く、Bが低い
				// Bが始点になる
				polyline3dValley1.reverse();
			}
		}

		// The coordinate arrays are taken after any reversal, so they follow the same order as the
		// polyline used for station distances.
		int size = polyline3dValley1.size();
		double[] xValley = polyline3dValley1.getX();
		double[] yValley = polyline3dValley1.getY();
		double[] zValley = polyline3dValley1.getZ();

		// Widens the caller's range rectangle by the valley line.
		rect.expand(polyline3dValley1, false);

		// 歩行測点
		int ii = 0; // 歩行測点
		// Upper bound on the number of stations; in practice the loop usually ends at the break
		// below.
		int maxWalking = 1000000; // 100万歩歩く
		// Reused as the output buffer for both the left and the right crossing searches at every
		// station.
		ArrayList<Point3s> segmentContourList = new ArrayList<Point3s>(1000); // 間口・奥行の線と等高線の交差点
		do {
			// ii番目の間口・奥行の線
			double distance = stationPitch * ii;
			// Distance is measured in plan along the line; with a pitch of 20, station ii = 3 lies
			// 60 along it, and a null point ends the walk.
			Point3d pointStation = polyline3dValley1.getPointDistance2D(distance);
			if (pointStation != null) {
				// Each cross-section is a perpendicular of length 100 on each side of the valley
				// line at the station.
				double distanceL = 100.;
				boolean leftFlag = true;
				if (Geom2d.getPerpendicularPoint(size, xValley, yValley,
						distance, leftFlag, distanceL)) {
					// getPerpendicularPoint leaves its result in static fields, so they must be
					// copied before the second call for the right side overwrites them.
					double xL = Geom2d.intersectionX;
					double yL = Geom2d.intersectionY;
					leftFlag = false;
					if (Geom2d.getPerpendicularPoint(size, xValley, yValley,
							distance, leftFlag, distanceL)) {
						double xR = Geom2d.intersectionX;
						double yR = Geom2d.intersectionY;
						// 間口・奥行の交差点取得
						int sizeL;
						int sizeR;
						// Crossings between the station and the left end of the perpendicular,
						// gathered into the shared list.
						sizeL = valley1CheckSegmentTile.getAllIntersection1(pointStation.x, pointStation.y,
								xL, yL, null, segmentContourList);
						if (sizeL > 0) {
							// The left crossings are sorted by distance from the station and put
							// into an array before the same list is handed to the right-side
							// search.
							Point3s[] pointList3sL = Point3sUtil.sortFromXy(
									segmentContourList, pointStation.x, pointStation.y);
							sizeR = valley1CheckSegmentTile.getAllIntersection1(pointStation.x, pointStation.y,
									xR, yR, null, segmentContourList);
							if (sizeR > 0) {
								Point3s[] pointList3sR = Point3sUtil.sortFromXy(
										segmentContourList, pointStation.x, pointStation.y);
Chk.wrt("DXFTinTxtToValley0Action::process05 ii=" + ii + " sizeL=" + sizeL + " sizeR=" + sizeR);
								// Every crossing on both sides for one station is logged under a
								// single consecutiveChecked number.
								if (checkInfoIn != null) {
									// 左右の交差点をすべて記録する
									consecutiveChecked++;
									String msg;
									for (int idx = 0; idx < sizeL; idx++) {
										Point3d point3d = new Point3d(pointList3sL[idx].x,
												pointList3sL[idx].y, pointList3sL[idx].z);
										msg = "等高線との交差 左 " + (idx + 1) + " z=" + pointList3sL[idx].z;
										checkInfoIn.addInfo(consecutiveChecked, msg, point3d, point3d);
									}
									for (int idx = 0; idx < sizeR; idx++) {
										Point3d point3d = new Point3d(pointList3sR[idx].x,
												pointList3sR[idx].y, pointList3sR[idx].z);
										msg = "等高線との交差 右 " + (idx + 1) + " z=" + pointList3sR[idx].z;
										checkInfoIn.addInfo(consecutiveChecked, msg, point3d, point3d);
									}
								}
								// Picks matching left and right crossings of equal z; null means
								// no level appears on both sides, and the station is skipped.
								int[] indexL_R = selectPointIndex0(pointList3sL, pointList3sR, intersectionCount);
								if (indexL_R != null) {
									int indexL = indexL_R[0];
									int indexR = indexL_R[1];
Chk.wrt("DXFTinTxtToValley0Action::process05 ii=" + ii + " indexL=" + indexL + " indexR=" + indexR);
								
									// 測点から谷底線の終点までの部分
									Polyline3d polyline3d1 = Polyline3dUtil.getPartPolyline(polyline3dValley1, 
										pointStation.x, pointStation.y, xValley[size - 1], yValley[size - 1]);
									// A null part polyline only logs a message, and the station
									// produces no output.
									if (polyline3d1 == null) {
										Chk.wrt("DXFTinTxtToValley0Action::process05 polyline3d1 is null");
									} else {
										// The left crossing's z is the contour level; the right
										// one has the same z by the way the pair was chosen.
										double contourZ = pointList3sL[indexL].z;
										Point4s point4sContour = new Point4s();
										// Finds where the valley part from the station to the
										// line's last point meets a contour at that level; the hit
										// point and its source contour land in point4sContour.
										if (valley1CheckSegmentTile.getIntersectionContour(polyline3d1.size(),
												polyline3d1.getX(), polyline3d1.getY(), contourZ, point4sContour) == false) {
											Chk.wrt("DXFTinTxtToValley0Action::process05 cannot get intersection for contour");
										} else {
											// 間口
											double dist4;
											double dist5;
											// Width is the plan distance between the chosen
											// crossings; for example, L (0, 0) and R (30, 40) give
											// 50.
											dist4 = pointList3sL[indexL].x - pointList3sR[indexR].x;
											dist5 = pointList3sL[indexL].y - pointList3sR[indexR].y;
											double widthValue = Math.sqrt(dist4 * dist4 + dist5 * dist5);
											// 奥行
											dist4 = point4sContour.x - pointStation.x;
											dist5 = point4sContour.y - pointStation.y;
											double depthValue = Math.sqrt(dist4 * dist4 + dist5 * dist5);

											// 間口／奥行
											double ratioValue = widthValue / depthValue;
											// The ratio is computed as width divided by depth; for
											// example, 50 / 25 gives 2.000 at three decimals.
											if (ps != null) {
												ps.println("No." + ii
														+ "," + Fmt.fmt(widthValue, DECIMAL_PLACE)
														+ "," + Fmt.fmt(depthValue, DECIMAL_PLACE)
														+ "," + Fmt.fmt(ratioValue, DECIMAL_PLACE));
											}
											if (shpData != null) {
												// 新しいshpDataRecordを作る
												SHPRecord shpRecord = shpData.createNewRecord();
												// Attributes are stored as strings formatted to
												// DECIMAL_PLACE digits, matching the field
												// definitions in createShpData.
												shpRecord.setAttributeString(FIELD_NAME_STATION, "No." + ii);
												shpRecord.setAttributeString(FIELD_NAME_WIDTH, Fmt.fmt(widthValue, DECIMAL_PLACE));
												shpRecord.setAttributeString(FIELD_NAME_DEPTH, Fmt.fmt(depthValue, DECIMAL_PLACE));
												shpRecord.setAttributeString(FIELD_NAME_RATIO, Fmt.fmt(ratioValue, DECIMAL_PLACE));
												Polyline3d polyline3dShp;
												// 間口
												polyline3dShp = new Polyline3d(2);
												// Both the width line and the depth line are drawn
												// flat at the contour level.
												polyline3dShp.add(pointList3sL[indexL].x,
														pointList3sL[indexL].y, contourZ);
												polyline3dShp.add(pointList3sR[indexR].x,
														pointList3sR[indexR].y, contourZ);
												shpRecord.addElement(new SHPPolyline(polyline3dShp, true, false, shpRecord));
												// 奥行
												polyline3dShp = new Polyline3d(2);
												polyline3dShp.add(pointStation.x, pointStation.y, contourZ);
												polyline3dShp.add(point4sContour.x, point4sContour.y, contourZ);
												shpRecord.addElement(new SHPPolyline(polyline3dShp, true, false, shpRecord));
												// Clones of the contour polylines are added so that
												// the record does not share the source polyline
												// objects.
												Polyline3d polyline3d2 = (Polyline3d) point4sContour.getSource();
												shpRecord.addElement(new SHPPolyline(((Polyline3d) polyline3d2.clone()), true, false, shpRecord));
												// 左岸の交点
												Polyline3d polyline3dSource = (Polyline3d) pointList3sL[indexL].getSource();
												// Reference comparison: a side contour is added only
												// when it is a different object from the one already
												// added, which avoids a duplicate shape.
												if (polyline3dSource != polyline3d2) {
													shpRecord.addElement(new SHPPolyline(((Polyline3d) polyline3dSource.clone()),
															true, false, shpRecord));
												}
												// 右岸の交点
												polyline3dSource = (Polyline3d) pointList3sR[indexR].getSource();
												if (polyline3dSource != polyline3d2) {
													shpRecord.addElement(new SHPPolyline(((Polyline3d) polyline3dSource.clone()),
															true, false, shpRecord));
												}
												// One record per measured station.
												shpData.addRecord(shpRecord);
											}
											if (checkInfoOut != null) {
												// All the confirmation entries for one station share
												// one consecutiveConfirm number.
												consecutiveConfirm++;
												String msg;
												Point3d targetPoint = new Point3d(point4sContour.x,
														point4sContour.y, point4sContour.z);
												msg = layerName + " 等高線と渓流線の交点 Z=" + point4sContour.z;
												checkInfoOut.addInfo(consecutiveConfirm, msg, targetPoint, targetPoint);
												Polyline3d polyline3dIn;
												polyline3dIn = new Polyline3d(2);
												polyline3dIn.add(pointStation.x, pointStation.y, contourZ);
												polyline3dIn.add(pointList3sL[indexL].x,
														pointList3sL[indexL].y, contourZ);
												Point3d targetPoint2 = new Point3d(pointList3sL[indexL].x,
														pointList3sL[indexL].y, contourZ);
												msg = layerName + " 等高線との交点 左 Z=" + targetPoint2.z;
												checkInfoOut.addInfo(consecutiveConfirm, msg, polyline3dIn, targetPoint2, polyline3dIn);
												polyline3dIn = new Polyline3d(2);
												polyline3dIn.add(pointStation.x, pointStation.y, contourZ);
												polyline3dIn.add(pointList3sR[indexR].x,
														pointList3sR[indexR].y, contourZ);
												Point3d targetPoint3 = new Point3d(pointList3sR[indexR].x,
														pointList3sR[indexR].y, contourZ);
												msg = layerName + " 等高線との交点 右 Z=" + targetPoint3.z;
												checkInfoOut.addInfo(consecutiveConfirm, msg, polyline3dIn, targetPoint3, polyline3dIn);
												polyline3dIn = new Polyline3d(2);
												polyline3dIn.add(pointStation.x, pointStation.y, contourZ);
												polyline3dIn.add(point4sContour.x, point4sContour.y, point4sContour.z);
												Point3d targetPoint4 = new Point3d(point4sContour.x,
														point4sContour.y, point4sContour.z);
												msg = layerName + " 等高線との交点 中 Z=" + targetPoint4.z;
												checkInfoOut.addInfo(consecutiveConfirm, msg, polyline3dIn, targetPoint4, polyline3dIn);
												// The whole contour polyline that was hit is
												// attached as a clone, labeled with its first
												// vertex's elevation.
												Polyline3d polyline3dContour = (Polyline3d) point4sContour.getSource();
												polyline3dContour = (Polyline3d) polyline3dContour.clone();
												Point3d firstPoint = polyline3dContour.getFirstPoint();
												msg = layerName + " 等高線 標高値=" + polyline3dContour.getZ(0);
												checkInfoOut.addInfo(consecutiveConfirm, msg, polyline3dContour, firstPoint, polyline3dContour);
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
// The station walk stops at the first distance for which no station point is returned.
Chk.wrt("DXFTinTxtToValley0Action::process05 break at ii = " + ii);
				break; // 測点が取れなくなったら終了
			}
			ii++;
		} while (ii < maxWalking);
	}
	
	/**
	 * 
	 * @param point3sL 左岸の交点
	 * @param point3sR 右岸の交点
	 * @param intersectionCount 間口・奥行の直線と等高線の交差数
	 * @return 最終的に選んだ交差点のインデックス　配列の大きさはnew int[2];
	 */
	private int[] selectPointIndex0(Point3s[] point3sL, Point3s[] point3sR, int intersectionCount) {
		// Starts from the first level found on both sides; with intersectionCount of 1 or less,
		// that pair is the answer.
		int[] indexL_R = selectPointIndex1(point3sL, point3sR);
		if (indexL_R == null) {
			return null;
		}
		if (intersectionCount <= 1) {
			return indexL_R;
		}
		// Merge-style walk on from the first pair: equal z counts one more shared level; otherwise
		// the side with the lower z moves ahead. This relies on z rising along each array.
		int countIntersection = 1;
		int[] indexL_R2 = new int[2];
		indexL_R2[0] = indexL_R[0];
		indexL_R2[1] = indexL_R[1];
		// For example, with L z = [10, 11, 12], R z = [11, 12] and a count of 2, the first pair is
		// {1, 0}; then L[2] = R[1] = 12 gives {2, 1}.
		int idxL = indexL_R[0] + 1;
		int idxR = indexL_R[1] + 1;
		while (idxL < point3sL.length && idxR < point3sR.length) {
			if (point3sL[idxL].z == point3sR[idxR].z) {
				indexL_R2[0] = idxL;
				indexL_R2[1] = idxR;
				countIntersection++;
				if (countIntersection >= intersectionCount) { // 交点を数えあげた
					return indexL_R2;
				}
				idxL++;
				idxR++;
			} else if (point3sL[idxL].z < point3sR[idxR].z) {
				idxL++;
			} else { // point3sL[idxL].z > point3sR[idxR].z
				idxR++;
			}
		}
// If too few shared levels exist, the last matched pair is returned instead of null.
Chk.wrt("DXFTinTxtToValley0Action::selectPointIndex0 not find for intersectionCount=" + intersectionCount);
		return indexL_R2; // 指定された交点数に届かないけど
	}
	
	/**
	 * 最初に見付かったLとRが同じZの場所のインデックスを返す
	 * @param point3sL 左岸の交点
	 * @param point3sR 右岸の交点
	 * @return new int[2]にL,Rの順に入れて返す 見付からないときnull
	 */
	private int[] selectPointIndex1(Point3s[] point3sL, Point3s[] point3sR) {
		// Assumes both arrays have at least one element, which process05 ensures through its sizeL
		// and sizeR checks.
		int[] indexL_R = new int[2];
		// The side whose nearest crossing is higher drives the outer loop; for example, L z = [10,
		// 11], R z = [11] goes to the else branch and returns {1, 0}.
		if (point3sL[0].z == point3sR[0].z) {
			// 2つ一緒に取り出す
			indexL_R[0] = 0;
			indexL_R[1] = 0;
			return indexL_R;
		} else if (point3sL[0].z >= point3sR[0].z) {
			// 左岸の交点の順に同じZの右岸の交点を探す
			for (int indexL = 0; indexL < point3sL.length; indexL++) {
				// For each left crossing in order, the first right crossing with exactly the same
				// z is taken; z values are compared with ==.
				for (int indexR = 0; indexR < point3sR.length; indexR++) {
					if (point3sL[indexL].z == point3sR[indexR].z) {
						indexL_R[0] = indexL;
						indexL_R[1] = indexR;
						return indexL_R;
					}
				}
			}
			return null;
		} else { // point3sL[0].z < point3sR[0].z
			// 右岸の交点の順に同じZの左岸の交点を探す
			for (int indexR = 0; indexR < point3sR.length; indexR++) {
				// For each right crossing in order, the first left crossing with exactly the same
				// z is taken.
				for (int indexL = 0; indexL < point3sL.length; indexL++) {
					if (point3sL[indexL].z == point3sR[indexR].z) {
						indexL_R[0] = indexL;
						indexL_R[1] = indexR;
						return indexL_R;
					}
				}
			}
			return null;
		}
	}
	
	private SHPData createShpData(File saveShpFile) {
		// Four attribute fields, in the same order as the FIELD_NAME constants.
		String[] fieldName = new String[4];
		char[] fieldType = new char[fieldName.length];
		int[] fieldLength = new int[fieldName.length];
		int[] fieldDecimal = new int[fieldName.length];
		int[] fieldLengthEx = null;
		int[] fieldDecimalEx = null;

		int idx = 0;
		
		// 測点
		fieldName[idx] = FIELD_NAME_STATION;
		// The station is a character field holding "No.<n>"; the other three are numeric fields of
		// width 10 with DECIMAL_PLACE decimals.
		fieldType[idx] = 'C';
		fieldLength[idx] = 10;
		fieldDecimal[idx] = 0;
		idx++;
		// 間口
		fieldName[idx] = FIELD_NAME_WIDTH;
		fieldType[idx] = 'N';
		fieldLength[idx] = 10;
		fieldDecimal[idx] = DECIMAL_PLACE;
		idx++;
		// 奥行
		fieldName[idx] = FIELD_NAME_DEPTH;
		fieldType[idx] = 'N';
		fieldLength[idx] = 10;
		fieldDecimal[idx] = DECIMAL_PLACE;
		idx++;
		// 間口／奥行
		fieldName[idx] = FIELD_NAME_RATIO;
		fieldType[idx] = 'N';
		fieldLength[idx] = 10;
		fieldDecimal[idx] =DECIMAL_PLACE;
		idx++;
		
		// The file name and absolute path come from the target file; the extended length and
		// decimal arrays stay null.
		SHPData shpData = new SHPData(13, saveShpFile.getName(),
				saveShpFile.getAbsolutePath(), fieldName, fieldType, fieldLength,
				fieldDecimal, fieldLengthEx, fieldDecimalEx, landReport);
		// Made editable so that process05 can add records.
		shpData.setEditable();
		
		return shpData;
	}
}
