/*
 * Builds a latitude-longitude grid over a rectangle chosen in the dialog, decides for each cell
 * whether it is road, and writes the result as a polygon shapefile and a CSV table of codes. Road
 * shape comes as a triangle mesh, read from a TIN text file or triangulated from a polygon
 * shapefile, plus an optional center-line polyline shapefile. Each cell is projected to plane
 * coordinates: a center line running inside it marks it road, and otherwise its area overlap with
 * the triangles is compared with a percent from the dialog. Cells touching only diagonally are
 * then reported as narrowings and saved as points. All steps share the DataSet objects that
 * process10 stores in the grid, which process20 fills before process30 and the savers read them.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 道路のポリゴンから格子ごとの粗度係数のファイル(.csv)を作成する
 */
public class SHPRoughnessCoefficientBl1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	final private static String MENU_NAME = "道路ポリゴンから粗度係数(BL)1";
	
	/**
	 * Created on the first processDialog call and reused afterwards; every processing method reads
	 * its input paths, grid sizes, coordinate system and output paths from it, so processDialog
	 * must have run before process00.
	 */
	private SHPRoughnessCoefficientBl1Dialog shpRoughnessCoefficientBl1Dialog = null;
	
	/**
	 * Reason texts kept in DataSet.statusReason; null means neither the center line nor the
	 * overlap marked the cell. They are matched with compareTo and also written to the reason
	 * attribute, so the exact text matters.
	 */
	private static final String STATUS_REASON_0_NULL = null;
	private static final String STATUS_REASON_1_CENTER = "中心線";
	private static final String STATUS_REASON_2_OVERLAP = "重複率";
	private static final String STATUS_REASON_3_CONTACT = "接触対応";
	/**
	 * Road code values: 1 marks a road cell and 9999 a non-road cell; these are the numbers
	 * written to the road attribute and to the CSV.
	 */
	private static final int STATUS_CODE_1 = 1;
	private static final int STATUS_CODE_9999 = 9999;
	
	/**
	 * Attribute names of the polygon shapefile; the same constants are used as keys when records
	 * are filled, so they must stay equal to the fieldName entries.
	 */
	private static final String FIELD_NAME_ROW = "row";
	private static final String FIELD_NAME_COLUMN = "column";
	private static final String FIELD_NAME_REASON = "reason";
	private static final String FIELD_NAME_PERCENT = "percent";
	private static final String FIELD_NAME_ROAD = "road";
	private static final String FIELD_NAME_COLOR = "color";
	
	// 点のSHPファイルのフィールド
	private static final String FIELD_NAME_ID = "ID";
	
	/**
	 * Decimal places of the overlap percent text written to the percent attribute.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense_
	 * @param appMediator_
	 */
	public SHPRoughnessCoefficientBl1Action(boolean hasLicense_, AppMediator appMediator_) {
		super(MENU_NAME, hasLicense_, appMediator_);
	}

	/**
	 * 道路ポリゴンから粗度係数(BL)1ダイアログ
	 * 
	 * @return 実行したか
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm first; declining returns false before the dialog
		// is shown.
		if (hasLicense == false) {
			boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の等高線が保存されません");
			if (ok == false) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// 道路ポリゴンから粗度係数(BL)1ダイアログ
		if (shpRoughnessCoefficientBl1Dialog == null) {
			shpRoughnessCoefficientBl1Dialog = new SHPRoughnessCoefficientBl1Dialog(MENU_NAME, appMediator);
			shpRoughnessCoefficientBl1Dialog.initialize();
			shpRoughnessCoefficientBl1Dialog.pack();
			shpRoughnessCoefficientBl1Dialog.setLocationToCenter(landFrame);
		} else {
			shpRoughnessCoefficientBl1Dialog.initialize();
		}
		shpRoughnessCoefficientBl1Dialog.setVisible(true);
		// The result tells whether the user closed the dialog with OK.
		if (shpRoughnessCoefficientBl1Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}

	/**
	 * 解析処理
	 * 
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo_, CheckInfo checkInfo2_, Rect3d env) {
		// Returns true even when process02 stops early after a warning.
		process01(checkInfo_, checkInfo2_, env);
		return true;
	}

	/**
	 * 解析処理 1
	 */
	private void process01(CheckInfo checkInfo_, CheckInfo outInfo_, Rect3d env) {
		// 環境パラメータ
		env.minZ = -999;
		env.maxZ = -999;
		
		process02(checkInfo_, outInfo_, env);
	}

	/**
	 * 解析処理 2
	 */
	private void process02(CheckInfo checkInfo_, CheckInfo outInfo_, Rect3d env) {
		// The grid and its DataSet cells are built first, because every later step reads or fills
		// them.
		RectGridBL gridBl = process10();
		if (gridBl == null) {
			return;
		}
		
		// 三角メッシュタイル
		TriPointTile dem = null;
		
		// 【道路】 TINのテキストファイル(.txt)
		String strTin = shpRoughnessCoefficientBl1Dialog.getOpenTinTxt();
		// A TIN text path, when given, takes precedence: a missing file stops with a warning, and
		// the polygon shapefile is read only when no TIN path was given.
		if (strTin != null && strTin.length() > 0) {
			File tinFile = new File(strTin);
			if (tinFile.exists() == false) {
				landReport.report(Reportable.WARNING, tinFile.getAbsolutePath() + "がありません");
				return;
			}
			dem = TINTxtReader.createTriPointTile(tinFile, appMediator.getLandFrame(),
				"道路のポリゴンから作成したTIN(.txt)をリード " + tinFile.getAbsolutePath(),
				landReport);
			if (dem == null) {
				return;
			}
		}

		// Fallback when no TIN text was given: the polygon shapefile must exist and contain
		// polygons, and it is triangulated into the same kind of tile.
		if (dem == null) {
			// 【道路】 シェープファイルのポリゴン
			String shpPoly = shpRoughnessCoefficientBl1Dialog.getOpenShpPolygon();
			File in = new File(shpPoly);
			if (in.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + shpPoly + "]がありません");
				return;
			}
			SHPData polyShp = SHPReadAction.readShpFile(in, appMediator);
			if (polyShp == null) {
				return;
			}
			if (polyShp.isPolygon() == false) {
				landReport.report(Reportable.WARNING, in.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
				return;
			}

			// 道路のSHPファイルのポリゴン
			measureString0 = "道路のシェープファイルのポリゴンからTIN作成...";
			dem = SHPTinUtil.createPolygonTin(polyShp, landReport);
			if (dem == null) {
				return;
			}
			Chk.wrt("SHPRoughnessCoefficient1Action::process03 triPointTile size = " + dem.size());
		}
		
		CheckSegmentTile roadCheckSegment = null;
		
		// 【道路中心線】 シェープファイルのポリライン
		String shpPolyline = shpRoughnessCoefficientBl1Dialog.getOpenShpPolyline();
		// The center line is optional; with an empty path roadCheckSegment stays null and only the
		// area overlap decides each cell.
		if (shpPolyline != null && shpPolyline.length() > 0) {
			File in = new File(shpPolyline);
			if (in.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + shpPolyline + "]がありません");
				return;
			}
			SHPData polylineShp = SHPReadAction.readShpFile(in, appMediator);
			if (polylineShp == null) {
				return;
			}
			if (polylineShp.isPolyline() == false) {
				landReport.report(Reportable.WARNING, in.getAbsolutePath() + "はポリラインのシェープファイルではありません");
				return;
			}

			// ポリラインのシェープファイルかポリラインデータの配列
			SHPPolyline[] polylineArray = polylineShp.getPolylineArray();
			Polyline3d[] polyline3d = new Polyline3d[polylineArray.length];
			for (int i = 0; i < polylineArray.length; i++) {
				polyline3d[i] = polylineArray[i].createPolyline3d();
			}
			
			roadCheckSegment = CheckSegmentTileUtil.createCheckSegmentTile(polyline3d);
		}
		
		// Shows the road mesh in blue in the 3D view before the grid is judged.
		TINMediator.addSceneGraph(0, dem, 4, Color.blue, "道路の確認", appMediator);
		
		// 各ファイルの格子の判定
		process20(gridBl, roadCheckSegment, dem);
		
		// 括れのチェック
		process30(gridBl, checkInfo_);
		
		// 保存SHP (ポリゴン)
		processSaveShpPolygon(gridBl);
		
		// 保存TXT (.csv)
		processSaveCsv(gridBl);
	}

	/**
	 * 格子の作成
	 * 
	 * @return 作成した格子、nullは失敗
	 */
	private RectGridBL process10() {
		// Rectangle and pitches are in degrees; the rectangle uses X for longitude and Y for
		// latitude.
		Rect2d rectBL = shpRoughnessCoefficientBl1Dialog.getRecangleBlDegree();
		double distanceLDegree = shpRoughnessCoefficientBl1Dialog.getTileSizeEWDegree();
		double distanceBDegree = shpRoughnessCoefficientBl1Dialog.getTileSizeSNDegree();
		double semiPitchB = distanceBDegree / 2.;
		double semiPitchL = distanceLDegree / 2.;
		// Cell centers are inset by half a pitch so that cell edges meet the rectangle edges; for
		// example, with minX 139.0 and a 0.0025 degree pitch the first center is 139.00125 and its
		// cell spans 139.0 to 139.0025.
		RectGridBL gridBl = new RectGridBL(
			rectBL.minY + semiPitchB, rectBL.minX + semiPitchL, rectBL.maxY - semiPitchB, rectBL.maxX - semiPitchL,
			distanceBDegree, distanceLDegree);

		int numberB = gridBl.getNumberB();
		int numberL = gridBl.getNumberL();
		Chk.wrt("SHPRoughnessCoefficientBl1Action::process10 numberB = " + Fmt.insertComma(numberB));
		Chk.wrt("SHPRoughnessCoefficientBl1Action::process10 numberL = " + Fmt.insertComma(numberL));
		
		// 予約領域
		gridBl.initializeTemporaryObject();
		
		for (int iB = 0; iB < numberB; iB++) {
			double latitude = gridBl.getCoordB(iB);
			// Row numbers count down as iB grows: with numberB = 5, iB = 0 gives row 5 and iB = 4
			// gives row 1. Column numbers are jL + 1, starting at 1.
			int rowNumber = numberB - iB;
			for (int jL = 0; jL < numberL; jL++) {
				double longitute = gridBl.getCoordL(jL);
				double minY = latitude - semiPitchB;
				double minX = longitute - semiPitchL;
				double maxY = latitude + semiPitchB;
				double maxX = longitute + semiPitchL;
				// Arguments follow the DataSet order minB, minL, maxB, maxL, so latitude bounds
				// come from the Y values and longitude bounds from the X values.
				DataSet dataSet = new DataSet(minY, minX, maxY, maxX, rowNumber, jL + 1);
				gridBl.setTemporaryObject(iB, jL, dataSet);
			}
		}
		
		// The pitches in seconds are only reported; the grid itself was built from the degree
		// values.
		double distanceLSecond = shpRoughnessCoefficientBl1Dialog.getTileSizeEWSecond();
		double distanceBSecond = shpRoughnessCoefficientBl1Dialog.getTileSizeSNSecond();
		landReport.report(Reportable.REPORT, "グリッドの間隔 東西 " + distanceLSecond + " 秒");
		landReport.report(Reportable.REPORT, "グリッドの間隔 南北 " + distanceBSecond + " 秒");
		landReport.report(Reportable.REPORT, "グリッドの数 東西 " + numberL);
		landReport.report(Reportable.REPORT, "グリッドの数 南北 " + numberB);

		return gridBl;
	}
	
	/**
	 * Judges every cell in two passes: the first computes center-line hits and overlap ratios, the
	 * second turns them into status codes using the dialog percent.
	 */
	private void process20(RectGridBL gridBl, CheckSegmentTile roadCheckSegment, TriPointTile dem) {
		int numberB = gridBl.getNumberB();
		int numberL = gridBl.getNumberL();
		
		// 各ファイルの格子の判定
		measureString0 = "各タイルについて、道路との重なりを計算";
		measureCountAll = numberB;
		// Rows are visited from iB = numberB - 1 down, that is row number 1 first, and the
		// progress count rises by one per row.
		for (int iB = numberB - 1; iB >= 0; iB--) {
			measureCountCurrent = numberB - iB;
			
			for (int jL = 0; jL < numberL; jL++) {
				if (numberB - iB == 192 && jL == 1) {
					Chk.wrt("SHPRoughnessCoefficientBl1Action::process20 debug 2018/11/18");
				}
				DataSet dataSet = (DataSet) gridBl.getTemporaryObject(iB, jL);
				process21(dataSet, roadCheckSegment, dem);
			}
		}
		
		// 重複率から判定、statusCodeは仮
		double judgePercent = shpRoughnessCoefficientBl1Dialog.getJudgePercent();
		landReport.report(Reportable.REPORT, "道路と判定するパーセント = " + judgePercent);
		for (int iB = numberB - 1; iB >= 0; iB--) {
			for (int jL = 0; jL < numberL; jL++) {
				DataSet dataSet = (DataSet) gridBl.getTemporaryObject(iB, jL);
				
				// A center-line cell is road whatever its ratio; process21 leaves its ratio at 0
				// because the overlap is not computed for it.
				if (dataSet.statusReason != null && dataSet.statusReason.compareTo(STATUS_REASON_1_CENTER) == 0) {
					dataSet.statusCode = STATUS_CODE_1;
				} else if (dataSet.ratioIntersect * 100. > judgePercent) {
					dataSet.statusReason = STATUS_REASON_2_OVERLAP;
					dataSet.statusCode = STATUS_CODE_1;
				} else {
					// 道路ではない
					dataSet.statusCode = STATUS_CODE_9999;
				}
			}
		}
		
	}

	/**
	 * 各タイルについて、道路との重なりを計算
	 * 
	 * @param dataSet
	 * @param roadCheckSegment
	 * @param dem
	 */
	private void process21(DataSet dataSet, CheckSegmentTile roadCheckSegment, TriPointTile dem) {
		// The cell's latitude-longitude ring is projected into the plane coordinate system chosen
		// in the dialog; the center line and the mesh are queried with these plane coordinates.
		Polyline3d gridPolyline3d = dataSet.createPolyline3dXy(shpRoughnessCoefficientBl1Dialog.getCoordSystemNumber());
		
		if (roadCheckSegment != null) {
			// The bounding rectangle of the projected cell selects candidate center-line segments
			// from the tile.
			Rect2d rectXy = new Rect2d();
			rectXy.expand(gridPolyline3d);
			
			// 道路中心線
			ArrayList<Segment3p> roadSegment3pArrayList = new ArrayList<Segment3p>(100);
			int n = roadCheckSegment.pickSegmentByRectangle(rectXy.minX, rectXy.minY, rectXy.maxX, rectXy.maxY, roadSegment3pArrayList);
			
			if (n > 0) {
				// Each candidate segment is clipped to the inside of the cell polygon; the first
				// segment with any piece inside sets the center reason, and break skips the
				// others.
				PolygonOutside polygonOutside = new PolygonOutside(gridPolyline3d);
				for (int k = 0; k < n; k++) {
					Segment3p segment3p = roadSegment3pArrayList.get(k);
					Polyline3d roadPolyline = segment3p.createPolyline3d();
					
					Polyline3d[] pArray = polygonOutside.getInsidePolyline(roadPolyline.size(), roadPolyline.getX(), roadPolyline.getY(), roadPolyline.getZ());
					if (pArray != null && pArray.length > 0) {
						Chk.wrt("SHPRoughnessCoefficientBl1Action::process21 road center is inside tile");
						
						dataSet.statusReason = STATUS_REASON_1_CENTER;
						break;
					}
				}
			}
		}
		
		// The overlap is computed only when the center line did not already mark the cell.
		if (dataSet.statusReason == null && dem != null) {
			Rect2d rectXy = new Rect2d();
			rectXy.expand(gridPolyline3d);
			
			// 矩形内の三角形
			ArrayList<TriPoint> triPointArrayList = new ArrayList<TriPoint>(1000);
			int n = dem.getInRectangle(rectXy.minX, rectXy.minY, rectXy.maxX, rectXy.maxY, triPointArrayList);
			// With no triangles in the rectangle, ratioIntersect stays 0 and the reason stays
			// null.
			if (n == 0) {
				return;
			}
	
			TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointArrayList);
			
			double area2DIntersect = 0;
			for (int k = 0; k < triPoint.length; k++) {
				TriPoint tri = triPoint[k];
				Polyline3d triPolyline = tri.createPolyline3d();
				
				double area2D = triPolyline.getArea2D();
	
				// Triangles with zero or negative area are skipped before intersecting.
				if (area2D <= 0.) {
					Chk.wrt("SHPRoughnessCoefficientBl1Action::process21 small area=" + area2D);
					continue;
				}
	
				// Intersects the cell ring with the triangle ring; a null result means no overlap
				// with that triangle.
				Polyline3d[] pArray = Area2Util.getIntersection(gridPolyline3d.size(), gridPolyline3d.getX(), gridPolyline3d.getY(),
					triPolyline.size(), triPolyline.getX(), triPolyline.getY());
				
				if (pArray == null) {
					continue;
				}
				
				for (int j = 0; j < pArray.length; j++) {
					Polyline3d p = pArray[j];
					double area2D2 = p.getArea2D();
					area2DIntersect += area2D2;
				}
			}
			
			dataSet.areaIntersect = area2DIntersect;
			// Ratio of the summed overlap to the cell area, e.g. 2500 m² of overlap in a 10000 m²
			// cell gives 0.25, which process20 reads as 25 percent.
			dataSet.ratioIntersect = dataSet.areaIntersect / gridPolyline3d.getArea2D();
			
			// DEBUGCHK
			if (dataSet.ratioIntersect < 0.) {
				Chk.wrt("SHPRoughnessCoefficientBl1Action::process21 triPoint.length=" + triPoint.length + " ratio=" + dataSet.ratioIntersect + " area2D=" + area2DIntersect);
				dataSet.ratioIntersect = 0.;
			}
			if (dataSet.ratioIntersect > 1.) {
				Chk.wrt("SHPRoughnessCoefficientBl1Action::process21 triPoint.length=" + triPoint.length + " ratio=" + dataSet.ratioIntersect + " area2D=" + area2DIntersect);
				dataSet.ratioIntersect = 1.;
			}
		}
	}

	/**
	 * 括れのチェック
	 * 
	 * @param gridBl
	 * @param checkInfo_
	 */
	private void process30(RectGridBL gridBl, CheckInfo checkInfo_) {
		Chk.wrt("SHPRoughnessCoefficientBl1Action::process30 start");
		
		// Coordinate system used to convert narrowing points to plane coordinates for checkInfo_.
		int coordSystemNumber = shpRoughnessCoefficientBl1Dialog.getCoordSystemNumber();
		
		// 4方向について
		int[] ii = {
			0,  + 1, 0, - 1};
		int[] jj = {
			- 1, 0, + 1, 0};
		
		int numberB = gridBl.getNumberB();
		int numberL = gridBl.getNumberL();
		
		// The inherited counter is reset so that narrowing entries are numbered from 1 in each
		// run.
		consecutiveChecked = 0;
		
		ArrayList<Point3d> point3dArrayList = new ArrayList<Point3d>(10000);
		
		int countPoint = 0;
		
		measureString0 = "各タイルについて、括れをチェック";
		measureCountAll = numberB;
		// Each pass looks at one 2×2 block made of rows iB and iB - 1 and columns jL and jL + 1;
		// the bounds iB > 0 and jL < numberL - 1 keep both neighbors inside the grid.
		for (int iB = numberB - 1; iB > 0; iB--) {
			measureCountCurrent = numberB - iB;
			
			for (int jL = 0; jL < numberL - 1; jL++) {
				DataSet dataSet1 = (DataSet) gridBl.getTemporaryObject(iB, jL);
				DataSet dataSet2 = (DataSet) gridBl.getTemporaryObject(iB, jL + 1);
				DataSet dataSet3 = (DataSet) gridBl.getTemporaryObject(iB - 1, jL);
				DataSet dataSet4 = (DataSet) gridBl.getTemporaryObject(iB - 1, jL + 1);
				
				int statusCode1 = dataSet1.statusCode;
				int statusCode2 = dataSet2.statusCode;
				int statusCode3 = dataSet3.statusCode;
				int statusCode4 = dataSet4.statusCode;
				
				boolean isKukure = false;
				// A narrowing is a block where road cells touch only at a corner: codes 1, 9999,
				// 9999, 1 for cells 1 to 4 match the first test, and 9999, 1, 1, 9999 match the
				// second.
				if (statusCode1 == STATUS_CODE_1  &&  statusCode2 != STATUS_CODE_1
					 && statusCode3 != STATUS_CODE_1  &&  statusCode4 == STATUS_CODE_1) {
					// 左上と右下だけが道路
					isKukure = true;
				}
				if (statusCode1 != STATUS_CODE_1  &&  statusCode2 == STATUS_CODE_1
					 && statusCode3 == STATUS_CODE_1  &&  statusCode4 != STATUS_CODE_1) {
					// 右上と左下だけが道路
					isKukure = true;
				}
				
				if (isKukure == true) {
					Chk.wrt("SHPRoughnessCoefficientBl1Action::process30 check ii=" + iB + " jj=" + jL);
					
					// 4タイルが接する点
					Point3d rightUpperPoint = new Point3d(dataSet1.maxL, dataSet1.minB, -999);
					point3dArrayList.add(rightUpperPoint);
					countPoint++;
					
					// 【出力】括れの点
					if (checkInfo_ != null) {
						// 平面直角座標系
						boolean ret1 = BL2XY.calcXYDegree(rightUpperPoint.x, rightUpperPoint.y, coordSystemNumber);
						if (ret1 == true) {
							double posX = BL2XY.coordinateX;
							double posY = BL2XY.coordinateY;
							Point3d xyPoint = new Point3d(posX, posY, -999);
							consecutiveChecked++;
							checkInfo_.addInfo(consecutiveChecked, "括れ", xyPoint, xyPoint);
						} else {
							ErrorLog.println("PointSHPRoughnessCoefficientBl1Action2DemAction::process30 fail");
						}
					}
				}
				
			}
		}
		
		landReport.report(Reportable.REPORT, "道路のタイルの括れの数 = " + Fmt.insertComma(countPoint));
		
		// Without any narrowing no point shapefile is written.
		if (point3dArrayList.isEmpty() == true) {
			return;
		}
		
		Point3d[] point3d = Point3dUtil.systemArraycopy(point3dArrayList);
		processSaveShpPoint(point3d);
	}
	
	/**
	 * 保存SHP (ポリゴン)
	 * 
	 * @param gridBl
	 */
	private void processSaveShpPolygon(RectGridBL gridBl) {
		// An empty save path skips the polygon output, and a missing .shp extension is appended.
		String shapeFileName = shpRoughnessCoefficientBl1Dialog.getSaveShp();
		if (shapeFileName == null || shapeFileName.length() == 0) {
			return;
		}
		if (StringUtil.isSameExtension(shapeFileName, "shp") == false) {
			shapeFileName += ".shp";
		}
		File outShpFile = new File(shapeFileName);

		// Six attributes per cell: row, column, reason, percent, road code and color.
		String[] fieldName = new String[6];
		char[] fieldType = new char[6];
		int[] fieldLength = new int[6];
		int[] fieldDecimalCount = new int[6];
		int[] fieldClass = null;
		
		int[] fieldFlag = null;
		
		// 行番号
		int index = 0;
		fieldName[index] = FIELD_NAME_ROW;
		fieldType[index] = 'N';
		fieldLength[index] = 10;
		fieldDecimalCount[index] = 0;
		
		// 列番号
		index++;
		fieldName[index] = FIELD_NAME_COLUMN;
		fieldType[index] = 'N';
		fieldLength[index] = 10;
		fieldDecimalCount[index] = 0;
		
		// 判定理由
		index++;
		fieldName[index] = FIELD_NAME_REASON;
		fieldType[index] = 'C';
		fieldLength[index] = 10;
		fieldDecimalCount[index] = 3;
		
		// 重複率
		index++;
		fieldName[index] = FIELD_NAME_PERCENT;
		fieldType[index] = 'N';
		fieldLength[index] = 20;
		fieldDecimalCount[index] = 0;
		
		// 道路
		index++;
		fieldName[index] = FIELD_NAME_ROAD;
		fieldType[index] = 'N';
		fieldLength[index] = 4;
		fieldDecimalCount[index] = 0;
		
		// 色
		index++;
		fieldName[index] = FIELD_NAME_COLOR;
		fieldType[index] = 'C';
		fieldLength[index] = 10;
		fieldDecimalCount[index] = 0;

		// シェープタイプ 5: ポリゴン
		SHPData shapeData = new SHPData(SHPData.SHAPE_TYPE_POLYGON_0, outShpFile.getName(), outShpFile.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimalCount, fieldClass, fieldFlag, landReport);
		shapeData.setEditable();

		int numberB = gridBl.getNumberB();
		int numberL = gridBl.getNumberL();
		
		int countPolygon = 0;

		// One polygon record per cell, written row by row starting with row number 1.
		for (int ii = numberB - 1; ii >= 0; ii--) {
			for (int jj = 0; jj < numberL; jj++) {
				DataSet dataSet = (DataSet)gridBl.getTemporaryObject(ii, jj);
				SHPRecord record = shapeData.createNewRecord();
				
				dataSet.getCountPoint();
				dataSet.getElevation();

				record.setAttributeInt(FIELD_NAME_ROW, dataSet.rowNumber);
				record.setAttributeInt(FIELD_NAME_COLUMN, dataSet.columnNumber);
				
				// The reason is set only when present, and the percent only for cells marked by
				// overlap.
				if (dataSet.statusReason != null) {
					record.setAttributeString(FIELD_NAME_REASON, dataSet.statusReason);
				}
				if (dataSet.statusReason != null && dataSet.statusReason.compareTo(STATUS_REASON_2_OVERLAP) == 0) {
					record.setAttributeString(FIELD_NAME_PERCENT, Fmt.fmt(dataSet.ratioIntersect * 100., DECIMAL_PLACE_3));
				}
				record.setAttributeInt(FIELD_NAME_ROAD, dataSet.statusCode);
				
				// Colors follow the reason: null gives gray, center line green, overlap yellow and
				// contact red; any other text is logged.
				if (dataSet.statusReason == STATUS_REASON_0_NULL) {
					// グレイ
					record.setAttributeString(FIELD_NAME_COLOR, "gray");
				} else if (dataSet.statusReason.compareTo(STATUS_REASON_1_CENTER) == 0) {
					// 緑
					record.setAttributeString(FIELD_NAME_COLOR, "green");
				} else if (dataSet.statusReason.compareTo(STATUS_REASON_2_OVERLAP) == 0) {
					// 黄色
					record.setAttributeString(FIELD_NAME_COLOR, "yellow");
				} else if (dataSet.statusReason.compareTo(STATUS_REASON_3_CONTACT) == 0) {
					// 赤
					record.setAttributeString(FIELD_NAME_COLOR, "red");
				} else {
					ErrorLog.println("SHPRoughnessCoefficientBl1Action::processSaveShpPolygon unknwn dataSet.statusReason");
				}
				
				// ポリゴンの作成
				Polyline3d polyline3d = dataSet.createPolyline3dBl();
				
				// createPolyline3dBl builds the ring counterclockwise with longitude as x;
				// reversing it gives the clockwise order that the shapefile format uses for outer
				// rings.
				polyline3d.reverse();
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, record);
				record.addElement(shpPolyline);
				shapeData.addRecord(record);
				
				countPolygon++;
			}
		}

		// Without a license the writer is called with its debug flag set.
		boolean debug = (hasLicense == false);
		SHPWriteUtil.writeShpFile(shapeData, outShpFile, landReport, "ポリゴン数=" + Fmt.insertComma(countPolygon), debug);

	}
	
	/**
	 * 点の配列を保存
	 * 
	 * @param point3d 点の配列
	 */
	private void processSaveShpPoint(Point3d[] point3d) {
		// Nothing is written for an empty point array or an empty save path.
		if (point3d == null || point3d.length == 0) {
			return;
		}
		String shapeFileName = shpRoughnessCoefficientBl1Dialog.getSaveShpPoint();
		if (shapeFileName == null || shapeFileName.length() == 0) {
			return;
		}
		if (StringUtil.isSameExtension(shapeFileName, "shp") == false) {
			shapeFileName += ".shp";
		}
		File outShpFile = new File(shapeFileName);
		
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLength = new int[1];
		int[] fieldDecimalCount = new int[1];
		int[] fieldClass = null;
		int[] fieldFlag = null;
		
		// ID
		int index = 0;
		fieldName[index] = FIELD_NAME_ID;
		fieldType[index] = 'N';
		fieldLength[index] = 10;
		fieldDecimalCount[index] = 0;
		
		// シェープタイプ 1: ポイント
		SHPData shapeData = new SHPData(SHPData.SHAPE_TYPE_POINT_0, outShpFile.getName(), outShpFile.getAbsolutePath(),
				fieldName, fieldType, fieldLength, fieldDecimalCount, fieldClass, fieldFlag, landReport);
		shapeData.setEditable();

		for (int k = 0; k < point3d.length; k++) {
			double x = point3d[k].x;
			double y = point3d[k].y;
			double z = point3d[k].z;
			SHPRecord record = shapeData.createNewRecord();

			// Point IDs are 1-based in narrowing order.
			record.setAttributeInt(FIELD_NAME_ID, k + 1);
			SHPPoint shpPoint = new SHPPoint(x, y, z, false, false, record);
			record.addElement(shpPoint);
			shapeData.addRecord(record);
		}
		
		boolean debug = (hasLicense == false);
		SHPWriteUtil.writeShpFile(shapeData, outShpFile, landReport, "ポイント数=" + Fmt.insertComma(point3d.length), debug);
	}

	/**
	 * 保存CSV
	 * 
	 * @param gridBl
	 */
	private void processSaveCsv(RectGridBL gridBl) {
		// An empty CSV path skips the table, and a missing .csv extension is appended.
		String saveCsv = shpRoughnessCoefficientBl1Dialog.getSaveCsv();
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		if (StringUtil.isSameExtension(saveCsv, "csv") == false) {
			saveCsv += ".csv";
		}
		File outCsvFile = new File(saveCsv);
		
		try {
			FileOutputStream fos = new FileOutputStream(outCsvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
	
			int numberB = gridBl.getNumberB();
			int numberL = gridBl.getNumberL();
			
			int countPoint = 0;
	
			// Each grid row becomes one line, row number 1 first, with codes separated by commas
			// and a newline after the last column, e.g. "1,9999,1" for three columns.
			for (int ii = numberB - 1; ii >= 0; ii--) {
				for (int jj = 0; jj < numberL; jj++) {
					DataSet dataSet = (DataSet)gridBl.getTemporaryObject(ii, jj);
					int code = dataSet.statusCode;
					ps.print(code);
					if (jj < numberL - 1) {
						ps.print(",");
					} else {
						ps.println();
					}
					countPoint++;
				}
			}
			// Closing the PrintStream flushes the buffered stream before the save is reported.
			ps.close();
	
			String strReport = "";
			// 列数
			int numberColumn = numberL;
			strReport += "列数=" + Fmt.insertComma(numberColumn);
	
			// 行数
			int numberRow = numberB;
			strReport += " 行数=" + Fmt.insertComma(numberRow);
			
			// 点数
			strReport += " 点数=" + Fmt.insertComma(countPoint);

			landReport.reportSave(outCsvFile, strReport);
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, outCsvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, outCsvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
		
	}

	/**
	 * 独自のデータセット
	 */
	private class DataSet {
		/** 格子の範囲（緯度・経度の最小値と最大値） */
		final double minB, minL, maxB, maxL;
		
		/** 面積（重なり） */
		double areaIntersect = 0d;
		
		/** タイルに対する重複率 */
		double ratioIntersect = 0d;
		
		/** 判定理由 */
		String statusReason = STATUS_REASON_0_NULL;
		
		/**
		 * 1-based row and column numbers given by process10; row 1 is the cell row with the
		 * highest iB.
		 */
		final int rowNumber;
		final int columnNumber;
		
		/**
		 * Stays -1 until process20 sets 1 or 9999.
		 */
		int statusCode = -1;
		
		/**
		 * コンストラクタ
		 * 
		 * @param minB_ 緯度最小値
		 * @param minL_ 経度最小値
		 * @param maxB_ 緯度最大値
		 * @param maxL_ 経度最大値
		 * @param rowNumber_   行番号
		 * @param columnNumber_   列番号
		 */
		DataSet(double minB_, double minL_, double maxB_, double maxL_, int rowNumber_, int columnNumber_) {
			minB = minB_;
			minL = minL_;
			maxB = maxB_;
			maxL = maxL_;
			rowNumber = rowNumber_;
			columnNumber = columnNumber_;
		}

		/** 合計高度 */
		private double sumZ = 0.;
		
		/** 点数 */
		private int countPoint = 0;
		
		/**
		 * 点高度の追加
		 * @param z 高度
		 */
		void addElevation(double z) {
			countPoint++;
			sumZ += z;
		}
		
		/**
		 * 点の数を return
		 * @return 点の数
		 */
		int getCountPoint() {
			return countPoint;
		}
		
		/**
		 * 平均高度を return
		 * @return 平均高度
		 */
		double getElevation() {
			// Average of the added heights, e.g. 10 and 14 give 12; with no points it returns -999
			// instead of dividing by zero.
			if (countPoint == 0) {
				return -999.;
			} else {
				return sumZ / countPoint;
			}
		}

		/**
		 * BLの座標で5点で閉じたポリラインを作成する
		 * @return ポリライン
		 */
		Polyline3d createPolyline3dBl() {
			// Five points close the ring by repeating the first corner, using longitude as x and
			// latitude as y, and the average elevation as z.
			double z = getElevation();
			
			Polyline3d p = new Polyline3d(5);
			p.add(minL, minB, z);
			p.add(maxL, minB, z);
			p.add(maxL, maxB, z);
			p.add(minL, maxB, z);
			p.add(minL, minB, z);
			return p;
		}

		/**
		 * 座標系を指定して、XYの座標で5点で閉じたポリラインを作成する
		 * @param coordSystemNumber 座標系
		 * @return ポリライン
		 */
		Polyline3d createPolyline3dXy(int coordSystemNumber) {
			Polyline3d polyline3dBl = createPolyline3dBl();
			
			// The BL ring is transformed in place to plane coordinates, and the same object is
			// returned.
			polyline3dBl.transformToXY(coordSystemNumber, landReport);

			return polyline3dBl;
		}

	}

}
