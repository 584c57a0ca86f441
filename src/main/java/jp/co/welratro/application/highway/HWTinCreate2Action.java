/*
 * Builds triangulated surfaces (TIN) from the loaded polyline shapefiles, then saves and displays
 * them. processDialog gathers the output paths. process00 then runs process01, which picks out the
 * polyline layers, and process02, which wraps each polyline in a DataSetPolyline, inserts vertices
 * where polylines of similar height cross, and evens out Z where vertices share an XY position.
 * Every change is logged in one shared list. process20 turns the adjusted polylines into a
 * NetWork, adds connecting links, and triangulates its polygons into three groups. These groups
 * are written to SHP, TXT, DXF and OBJ and shown in 3D. The change list is saved last.
 */
package jp.co.welratro.application.highway;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/***
 * [リンクからTIN作成] Action
 */
public class HWTinCreate2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/***
	 * 機能名
	 */
	private final static String MENU_NAME = "リンクからTIN作成";

	/***
	 * 交差のパラメータ＝標高差 [メートル]
	 */
	private final static double ELEVATION_DIFF = 1.0;

	/***
	 * 中心線と中央分離帯の距離 3[m]を、ネットワーク作成基準とする
	 */
	private final static double DISTANCE_BETWEEN_CONPARTMENT = 3.0;
	
	/***
	 * 
	 * 境界仕切り線からの、指定方向の距離
	 */
	private final static double DISTANCE_FROM_BORDER = 10.0;
	
	/***
	 * 反対車線指定の角度
	 */
	private final static double DEGREE_OPPOSIT_MIN = 150.0;
	
	/***
	 * 反対車線指定の角度
	 */
	private final static double DEGREE_OPPOSIT_MAX = 210.0;
	
	/***
	 * 
	 * 中離帯リンク等の数 -- 何点以上のポリラインを対象とするか
	 */
	private final static int NODE_COUNT_FOR_MIDDLE = 100;
	
	/**
	 * Attribute names of the intersection shapefile; processSaveShpIntersection uses the same
	 * constants both to declare the fields and to fill each record, so a name change stays
	 * consistent only through these constants.
	 */
	private final static String FIELD_NAME_LINK_1 = "リンク１";
	private final static String FIELD_NAME_LINK_2 = "リンク2";
	private final static String FIELD_NAME_DIFFERENCE = "標高差";

	// 色指定
	private final static Color COLOR_LANE_CONPARTMENT = Color.LIGHT_GRAY;
    private final static Color COLOR_CONPARTMENT_BORDER = Color.GRAY;
    private final static Color COLOR_BORDER_BORDER = Color.DARK_GRAY;	
	
    /**
     * DXF layer names for TIN groups 0, 1 and 2 in processSaveTinDxf, paired in that order with
     * the three group colors above.
     */
    private static String DXF_LAYER_1 = "1";
    private static String DXF_LAYER_2 = "2";
    private static String DXF_LAYER_3 = "3";
    
	/***
	 * dialog.
	 */
	private HWTinCreate2Dialog dialog;
	
	/***
	 * Constructor.
	 * 
	 * @param hasLicense
	 * @param appMediator
	 */
	public HWTinCreate2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
		// The inherited flag is set to true whatever the argument was, so unless it is changed
		// later, processDialog skips the confirmation and the save methods build a false write
		// flag.
		super.hasLicense = true;
	}

	/***
	 * パラメータを受け取るダイアログの処理
	 */
	@Override
	public boolean processDialog() {

		// The confirmation only appears when hasLicense is false; answering no cancels the action,
		// while answering yes continues, and the save methods then pass a true write flag.
		if (!hasLicense) {
			boolean ans = hasLicense;
			if (!ans) {
	            ans = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
	            if (!ans) {
	                return false;
	            }
			}
		}
		
		LandFrame lf = appMediator.getLandFrame();

		// The dialog is created, sized and centred only once and then reused; initialize runs on
		// every call so each run starts from the dialog's initial values.
		if (dialog == null) {
			dialog = new HWTinCreate2Dialog(MENU_NAME, appMediator);
			dialog.initialize();
			dialog.pack();
			dialog.setLocationToCenter(lf);
		} else {
			dialog.initialize();
		}

		dialog.setVisible(true);

		if (!dialog.isOK()) {
			return false;
		}

		return true;
	}

	/***
	 * 
	 * 実行
	 */
	@Override
	public boolean process00(CheckInfo ci, CheckInfo ci1, Rect3d checkMapRect) {

		// Results go only to reports, the check window and output files; this method returns true
		// whatever process01 finds, including when it stops early.
		process01(ci, ci1);
		
		return true;
	}

	/***
	 * 
	 * @param ci 
	 * @param ci1 
	 */
	private void process01(CheckInfo ci, CheckInfo ci1) {

		// Stops with a warning when no shapefiles are loaded or none holds polylines; otherwise
		// every polyline file is listed in the report before the work starts.
		SHPData[] shpData_Array = appMediator.getShpDataArray(); 
		if (shpData_Array == null) {
			landReport.report(Reportable.WARNING, "シェープファイルがありません");
			return;
		}
		
		SHPData[] shpDataPolyline_Array = SHPDataUtil.getShpDataPolyline(shpData_Array);
		if (shpDataPolyline_Array == null) {
			landReport.report(Reportable.WARNING, "ポリラインのシェープファイルがありません");
			return;
		}
		
		for (int ii = 0; ii < shpDataPolyline_Array.length; ii++) {			
			landReport.report(Reportable.REPORT, "対象　" + shpDataPolyline_Array[ii].getFileName());
		}
		
		
		process02(shpDataPolyline_Array, ci, ci1);
	}
	
	/***
	 * 
	 * @param shpDataPolyline_Array
	 */
	private void process02(SHPData[] shpDataPolyline_Array, CheckInfo ci, CheckInfo ci1) {
		
		// Receives one DataSetIntersection for every inserted vertex or changed height during
		// process10; the list is only written out after process20 has finished all TIN work.
		ArrayList addIntersection_List = new ArrayList(10000);
		
		DataSetPolyline[] dsPonyline_Array = process10(shpDataPolyline_Array, addIntersection_List, ci, ci1);
		if (dsPonyline_Array == null) {
			return;
		}
		
		process20(shpDataPolyline_Array, dsPonyline_Array,  ci, ci1);
		
		
		processSaveShpIntersection(addIntersection_List);
	}
	
	private DataSetPolyline[] process10(SHPData[] shpDataP_Array, ArrayList addIntersection_List, CheckInfo ci, CheckInfo ci1) {
		
		// One row per input layer; a layer without polylines keeps a null row, which the pair
		// loops and the flattening below both skip.
		DataSetPolyline[][] dsPolyline2D_Array = new DataSetPolyline[shpDataP_Array.length][];
		
		int lineElem_Count = 0;
		int lineSegment_Count = 0;
	
		for (int ii = 0; ii < shpDataP_Array.length; ii++) {
			SHPPolyline[] polyline_Array = shpDataP_Array[ii].getPolylineArray();
			if (polyline_Array != null) {
				
				// 一つのLayer(SHPData)から、PolylineからDataSetPolylineを作成
				int typeCode = HWDefine.getCsvDataTypeShp(shpDataP_Array[ii].getFileName());
				
				Chk.wrt("HWTinCreate2Action::process10 ii=" + ii + " typeCode=" + typeCode + " " + shpDataP_Array[ii].getFileName());
				
				// SHPPolylineから、DataSetPolylineを作成
				dsPolyline2D_Array[ii] = new DataSetPolyline[polyline_Array.length];				
				
				for (int jj = 0; jj < polyline_Array.length; jj++) {
					
					Polyline3d plyLine = polyline_Array[jj].createPolyline3d();
					
					// Each DataSetPolyline keeps the type code of its layer, taken from the file
					// name, so every later rule that depends on type 0, 2 or 4 works per layer.
					dsPolyline2D_Array[ii][jj] = new DataSetPolyline(typeCode, polyline_Array[jj], plyLine);
					
					lineElem_Count++;
					// The segment count is vertices minus one per polyline, e.g. a 5-point
					// polyline adds 4; it is only used for the report.
					lineSegment_Count += (polyline_Array[jj].getCount() - 1);
				}
			}
		}

		landReport.report(Reportable.REPORT, "ポリラインの総数 = " + Fmt.insertComma(lineElem_Count));
		landReport.report(Reportable.REPORT, "ポリラインの線分の総数 = " + Fmt.insertComma(lineSegment_Count));
		appMediator.showReportLastRow();
		
		// 交差の処理を済ませて、標高値をLinkに持たせる
		// Linkの中の点は、挿入点の処理もする
		
		// 交差のチェック
		for (int ii = 0; ii < dsPolyline2D_Array.length; ii++) {
			// jj starts at ii so each pair of layers is checked once, including a layer against
			// itself, where processAddIntersection1 skips a polyline paired with itself.
			for (int jj = ii; jj < dsPolyline2D_Array.length; jj++) {
				
				measureString0 = "交差をチェック　" 
					+ shpDataP_Array[ii].getFileName() + " , " + shpDataP_Array[jj].getFileName();
				
				processAddIntersection0(dsPolyline2D_Array[ii], dsPolyline2D_Array[jj], addIntersection_List, ci);
			}
		}
		
		// 同一XY座標で標高値が異なる頂点の、上下の標高値を合わせる

		for (int ii = 0; ii < dsPolyline2D_Array.length; ii++) {
			// The same-XY height pass runs only after all crossings are inserted, so vertices
			// created at crossings are compared too.
			for (int jj = ii; jj < dsPolyline2D_Array.length; jj++) {
				
				measureString0 = "交差をチェック　" 
					+ shpDataP_Array[ii].getFileName() + " , " + shpDataP_Array[jj].getFileName();
				
				processUpAndDown0(dsPolyline2D_Array[ii], dsPolyline2D_Array[jj], addIntersection_List, ci);
			}
		}
		
		// lineElem_Count equals the number of DataSetPolyline objects created above, so the flat
		// array has no empty slots; layer order and then polyline order are kept.
		DataSetPolyline[] dsPonyline_Array = new DataSetPolyline[lineElem_Count];
		int kk = 0;
		for (int ii = 0; ii < dsPolyline2D_Array.length; ii++) {
			if (dsPolyline2D_Array[ii] != null) {
				for (int jj = 0; jj < dsPolyline2D_Array[ii].length; jj++) {
					dsPonyline_Array[kk] = dsPolyline2D_Array[ii][jj];
					kk++;
				}
			}
		}
		
		return dsPonyline_Array;
	}
	
	private void processAddIntersection0(DataSetPolyline[] dsPLine_Array0, 
			DataSetPolyline[] dsPLine_Array1, ArrayList addIntersection_List, CheckInfo ci) {
		
		if (dsPLine_Array0 == null || dsPLine_Array1 == null) {
			return;
		}
		
		// consecutiveChecked numbers the entries posted to the check window and restarts for every
		// layer pair; measureCountAll and measureCountCurrent track progress over the first
		// layer's polylines.
		consecutiveChecked = 0;
		measureCountAll = dsPLine_Array0.length;
		
		for (int ii = 0; ii < dsPLine_Array0.length; ii++) {
			measureCountCurrent = ii;

			for (int jj = 0; jj < dsPLine_Array1.length; jj++) {
				processAddIntersection1(dsPLine_Array0[ii], dsPLine_Array1[jj], addIntersection_List, ci);
			}
		}
	}
	
	private void processAddIntersection1(DataSetPolyline dsPLine0, 
			DataSetPolyline dsPLine1, ArrayList addIntersection_List, CheckInfo ci) {
		
		if (dsPLine0 == dsPLine1) {
			return;			
		}
		
		// Polylines whose 2D boxes do not overlap cannot cross, so they are skipped before any
		// segment test.
		if (!dsPLine0.rect2d.isIntersect(dsPLine1.rect2d)) {
			return;
		}
		
		int n0 = dsPLine0.polyline3d.size();
		double[] x0_Array = dsPLine0.polyline3d.getX();
		double[] y0_Array = dsPLine0.polyline3d.getY();
		double[] z0_Array = dsPLine0.polyline3d.getZ();
		
		int n1 = dsPLine1.polyline3d.size();
		double[] x1_Array = dsPLine1.polyline3d.getX();
		double[] y1_Array = dsPLine1.polyline3d.getY();
		double[] z1_Array = dsPLine1.polyline3d.getZ();
		
		// A polyline with fewer than two vertices has no segment to test; this is logged and the
		// pair is skipped.
		if (n0 < 2) {
			Chk.wrt("HWTinCreate2Action::processAddIntersection1 n0=" + n0);
			return;
		}
		
		if (n1 < 2) {
			Chk.wrt("HWTinCreate2Action::processAddIntersection1 n1=" + n1);
			return;
		}
		
		// ii0/ii and jj0/jj walk consecutive vertex pairs, so every segment of one polyline is
		// tested against every segment of the other.
		for (int ii0 = 0, ii = 1; ii < n0; ii++, ii0++) {	
			for (int jj0 = 0, jj = 1; jj < n1; jj++, jj0++) {
				
				// 挿入後は最初からやり直すので、既にチェックしたものが重複する
				if (Geom2d.getIntersection(
						x0_Array[ii0], y0_Array[ii0], x0_Array[ii], y0_Array[ii], 
						x1_Array[jj0], y1_Array[jj0], x1_Array[jj], y1_Array[jj])) {
					
					// Geom2d reports the crossing through static fields, so they must be read
					// right after getIntersection and before any other Geom2d call; parameterS
					// belongs to the first segment and parameterT to the second.
					double ptX = Geom2d.intersectionX;
					double ptY = Geom2d.intersectionY;
					double stParam0 = Geom2d.parameterS;
					double stParam1 = Geom2d.parameterT;
					
					// The height at the crossing is interpolated separately on each segment from
					// its two end heights, using that segment's own parameter.
					double ptZ0 = Geom3d.calcElevation(z0_Array[ii0], z0_Array[ii], stParam0);
					double ptZ1 = Geom3d.calcElevation(z1_Array[jj0], z1_Array[jj], stParam1);
					
					// 標高差が大きければ、交差を入れない
					if (Math.abs(ptZ1 - ptZ0) >= ELEVATION_DIFF) {
						continue;
					}
					
					// For close heights the Z written is chosen by type: type 0 wins over 2 and 4,
					// and type 2 wins over 4. Equal types and any other code use polyline 0's Z.
					// Example: type 4 at 10.2 crossing type 0 at 10.6 gives 10.6.
					double ptZ = ptZ0;
					
					switch (dsPLine0.typeCode) {
					case 0:
						ptZ = ptZ0;
						break;
					case 2:
						
						switch (dsPLine1.typeCode) {
						case 0:
							ptZ = ptZ1;
							break;
						case 2:
							ptZ = ptZ0;
							break;
						case 4:
							ptZ = ptZ0;
							break;
						default:
							break;
						}
						break;
					case 4:
						switch (dsPLine1.typeCode) {
						case 0:
							ptZ = ptZ1;
							break;
						case 2:
							ptZ = ptZ1;
							break;
						case 4:
							ptZ = ptZ0;
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					
					// The gap between the two interpolated heights, e.g. 10.2 and 10.6 give 0.4;
					// gaps of 1.0 or more were already skipped, so recorded values stay below
					// ELEVATION_DIFF.
					double differenceZ = Math.abs(ptZ1 - ptZ0);
					
					boolean isInserted = false;
					
					// A vertex is only inserted strictly inside a segment. A crossing at parameter
					// 0 or 1 (an existing vertex) adds nothing on that side, and this also keeps a
					// point that was already inserted from being inserted again on the rescan.
					if (0 < stParam0 && stParam0 < 1) {
						if (dsPLine0.polyline3d.add(ii, ptX, ptY, ptZ)) {
							isInserted = true;
							// Each side that receives a vertex posts its own record, with that
							// side's interpolated Z as the old height, so a crossing inside both
							// segments yields two records.
							processAddIntersection2(dsPLine0, dsPLine1, ptX, ptY, ptZ, 
									ptZ0, differenceZ, addIntersection_List, ci);
							 
						} else {
							Chk.wrt("HWTinCreate2Action::processAddIntersection1 n0 fail insert");
						}
					}
					
					if (0 < stParam1 && stParam1 < 1) {
						if (dsPLine1.polyline3d.add(jj, ptX, ptY, ptZ)) {
							isInserted = true;
							
							processAddIntersection2(dsPLine0, dsPLine1, ptX, ptY, ptZ, 
									ptZ1, differenceZ, addIntersection_List, ci);
							
						} else {
							Chk.wrt("HWTinCreate2Action::processAddIntersection1 n1 fail insert");
						}
					}
					
					// The local arrays and counts were read before the insert, so the scan
					// restarts by recursion on the updated polylines and this call returns at
					// once. Each restart re-checks pairs already seen, and the recursion depth
					// grows by one for every insertion between the same two polylines.
					if (isInserted) {
						
						processAddIntersection1(dsPLine0, dsPLine1, addIntersection_List, ci);
						return;
					}
				}
			}
		}
	}
	
	
	private void processAddIntersection2(DataSetPolyline dsPLine0, 
			DataSetPolyline dsPLine1, double ptX, double ptY,
			double ptZ, double ptOldZ, double differenceZ, 
			ArrayList addIntersection_List, CheckInfo ci) {
		
		// 挿入点の情報投稿		
		addIntersection_List.add(new DataSetIntersection(dsPLine0, dsPLine1, ptX, ptY, ptZ, ptOldZ, differenceZ));
		
		// 確認ウィンドウに投稿		
		String message = "ポリライン交差" + " 標高差=" + Fmt.fmt(differenceZ, 5) + "m";
		message += " " + HWDefine.getCsvDataNameJapanese(dsPLine0.typeCode);
		message += " " + HWDefine.getCsvDataNameJapanese(dsPLine1.typeCode);
		
		// The record keeps both polylines, the point, the new Z and the height before the change.
		// The check window gets a two-point vertical line at that XY from the old height to the
		// new one, used both as the shape and as its marker.
		Point3d centerPoint = new Point3d(ptX, ptY, ptZ);
		Polyline3d linkLine = new Polyline3d(2);
		linkLine.add(ptX, ptY, ptOldZ);
		linkLine.add(ptX, ptY, ptZ);
		
		consecutiveChecked++;
		ci.addInfo(consecutiveChecked, message, linkLine, centerPoint, linkLine);		
	}
	

	private void processUpAndDown0(DataSetPolyline[] dsPLine_Array0, 
			DataSetPolyline[] dsPLine_Array1, ArrayList addIntersection_List, CheckInfo ci) {
		
		if (dsPLine_Array0 == null || dsPLine_Array1 == null) {
			return;
		}
		
		// Resets the same progress and numbering counters as processAddIntersection0.
		consecutiveChecked = 0;
		measureCountAll = dsPLine_Array0.length;
		
		for (int ii = 0; ii < dsPLine_Array0.length; ii++) {
			measureCountCurrent = ii;

			for (int jj = 0; jj < dsPLine_Array1.length; jj++) {
				processUpAndDown1(dsPLine_Array0[ii], dsPLine_Array1[jj], addIntersection_List, ci);
			}
		}
	}
	
	private void processUpAndDown1(DataSetPolyline dsPLine0, 
			DataSetPolyline dsPLine1, ArrayList addIntersection_List, CheckInfo ci) {
		
		if (dsPLine0 == dsPLine1) {
			return;			
		}
		
		if (!dsPLine0.rect2d.isIntersect(dsPLine1.rect2d)) {
			return;
		}
		
		int n0 = dsPLine0.polyline3d.size();
		double[] x0_Array = dsPLine0.polyline3d.getX();
		double[] y0_Array = dsPLine0.polyline3d.getY();
		double[] z0_Array = dsPLine0.polyline3d.getZ();
		
		int n1 = dsPLine1.polyline3d.size();
		double[] x1_Array = dsPLine1.polyline3d.getX();
		double[] y1_Array = dsPLine1.polyline3d.getY();
		double[] z1_Array = dsPLine1.polyline3d.getZ();
		
		if (n0 < 2) {
			Chk.wrt("HWTinCreate2Action::processUpAndDown1 n0=" + n0);
			return;
		}
		
		if (n1 < 2) {
			Chk.wrt("HWTinCreate2Action::processUpAndDown1 n1=" + n1);
			return;
		}
				
		// Every vertex of one polyline is compared with every vertex of the other, so the cost
		// grows with the product of their vertex counts; only vertices at the same XY with
		// different Z are changed.
		for (int ii0 = 0; ii0 < n0; ii0++) {			
			for (int jj0 = 0; jj0 < n1; jj0++) {
				
				if (Geom2d.isSame(x0_Array[ii0], y0_Array[ii0], x1_Array[jj0], y1_Array[jj0])
						&& !Geom3d.isSameZ(z0_Array[ii0], z1_Array[jj0])) {
					
					Chk.wrt("HWTinCreate2Action::processUpAndDown1 diff Z " + z0_Array[ii0] + " " + z1_Array[jj0] );
					
					// どちらの標高値を書き換えるかを種別で決める
					boolean isfull_0 = false;
					
					// isfull_0 true means polyline 0's vertex takes polyline 1's Z, which happens
					// only for the type pairs (2, 0) and (4, 4). Every other pair, including
					// unknown codes, copies polyline 0's Z onto polyline 1. Example: type 0 at
					// 12.0 and type 2 at 12.3 at the same XY both end at 12.0, in either order.
					switch (dsPLine0.typeCode) {
					case 0:
						isfull_0 = false;
						break;
					case 2:
						
						switch (dsPLine1.typeCode) {
						case 0:
							isfull_0 = true;
							break;
						case 2:
							isfull_0 = false;
							break;
						case 4:
							isfull_0 = false;
							break;
						default:
							break;
						}
						break;
					case 4:
						switch (dsPLine1.typeCode) {
						case 0:
							isfull_0 = false;
							break;
						case 2:
							isfull_0 = false;
							break;
						case 4:
							isfull_0 = true;
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					
					if (isfull_0) {
						
						// The old Z is saved before setZ so that the record can hold the height
						// both before and after.
						double originalZ = z0_Array[ii0];
						
						dsPLine0.polyline3d.setZ(ii0, z1_Array[jj0]);
															
						processUpAndDown2(dsPLine0, dsPLine1, x0_Array[ii0], y0_Array[ii0],
								z0_Array[ii0], originalZ, 
								Math.abs(z0_Array[ii0] - originalZ), addIntersection_List, ci);						
						 
					} else {						
						double originalZ = z1_Array[jj0];
						dsPLine1.polyline3d.setZ(jj0, z0_Array[ii0]);
						
						processUpAndDown2(dsPLine0, dsPLine1, x1_Array[jj0], y1_Array[jj0],
								z1_Array[jj0], originalZ, 
								Math.abs(z1_Array[jj0] - originalZ), addIntersection_List, ci);							
					}
				}
			}
		}
	}
	
	private void processUpAndDown2(DataSetPolyline dsPLine0, 
			DataSetPolyline dsPLine1, double ptX, double ptY,
			double ptZ, double ptOldZ, double differenceZ, 
			ArrayList addIntersection_List, CheckInfo ci) {
		
		// 挿入点の情報投稿		
		addIntersection_List.add(new DataSetIntersection(dsPLine0, dsPLine1, ptX, ptY, ptZ, ptOldZ, differenceZ));
		
		// 確認ウィンドウに投稿		
		String message = "ポリライン交差　同一XYの頂点で、標高値が異なる" 
			+ " 標高差=" + Fmt.fmt(differenceZ, 5) + "m";
		message += " " + HWDefine.getCsvDataNameJapanese(dsPLine0.typeCode);
		message += " " + HWDefine.getCsvDataNameJapanese(dsPLine1.typeCode);
		
		// Posts the same kind of record and check-window line as processAddIntersection2, but the
		// message marks a height mismatch at a shared XY rather than a crossing.
		Point3d centerPoint = new Point3d(ptX, ptY, ptZ);
		Polyline3d linkLine = new Polyline3d(2);
		linkLine.add(ptX, ptY, ptOldZ);
		linkLine.add(ptX, ptY, ptZ);
		
		consecutiveChecked++;
		ci.addInfo(consecutiveChecked, message, linkLine, centerPoint, linkLine);		
	}
	
	
	private void process20(SHPData[] shpDataP_Array, DataSetPolyline[] dsPolyline_Array, 
			CheckInfo ci, CheckInfo ci1) {
		
	    // リンクからネットワーク作成
	    Rect3d rect3d = new Rect3d();
	    // The network extent is the 3D box of all adjusted polylines, flattened to XY.
	    for (int ii = 0; ii < dsPolyline_Array.length; ii++) {
	    	rect3d.expand(dsPolyline_Array[ii].polyline3d);
	    }
	 	    
	    Rect2d wkRect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
	    int linkCount = 0;
	    // Capacity hint of one link per segment after the inserts, e.g. polylines of 4 and 7
	    // vertices give 3 + 6 = 9.
	    for (int ii = 0; ii < dsPolyline_Array.length; ii++) {
	    	linkCount += (dsPolyline_Array[ii].polyline3d.size() - 1);
	    }	    
	    NetWork netWork = new NetWork(wkRect2d, linkCount);

	    // Each polyline becomes a chain of links whose source is its DataSetPolyline, which is how
	    // nodes and links report their type code later.
	    for (int ii = 0; ii < dsPolyline_Array.length; ii++) {
	    	netWork.addLink3D(dsPolyline_Array[ii].polyline3d.size(), 
	    			dsPolyline_Array[ii].polyline3d.getX(), dsPolyline_Array[ii].polyline3d.getY(), 
	    			dsPolyline_Array[ii].polyline3d.getZ(), dsPolyline_Array[ii]);	    	
	    }
	    
	    // リンク追加
	    process_AddLink0(shpDataP_Array, netWork, ci);
	    
	    // ポリゴンの作成と、TINの作成
	    netWork.createPolygon(false, null, "");
	    NetPolygon[] netPolygon = netWork.getNetPolygon();
	    
	    if (netPolygon == null) {
	    	ErrorLog.println("HWTinCreate2Action::process02 netPolygon. is null");
	    	return;
	    }
	    
	    Chk.wrt("HWTinCreate2Action::process20 netPolygon.length = " + netPolygon.length);	    
	    
	    // 種別ごとに三角形のリストを分ける
	    ArrayList[] triPointList_Array = new ArrayList[3];
		// Three triangle groups, indexed 0, 1 and 2. The same index later selects the display
		// color, the DXF layer, the OBJ group, and the LAYER value (index + 1) in the TIN
		// shapefile.
		for (int ii = 0; ii < triPointList_Array.length; ii++) {
			triPointList_Array[ii] = new ArrayList(1000000);
		}
	    
	    measureString0 = "TIN作成";
	    measureCountAll = netPolygon.length;
	    
	    for (int ii = 0; ii < netPolygon.length; ii++) {

	    	measureCountCurrent = ii;

	        int countLink = netPolygon[ii].getLinkCount();	    	
	    	NetLink[] link_Array = netPolygon[ii].getLinkArray();
	    	
	    	if (link_Array == null) {
	    		ErrorLog.println("HWTinCreate2Action::process20 null netLink ii=" + ii);
	    		continue;
	    	}

	    	// Counts the polygon's links by source type; links added by process_AddLink0 carry a
	    	// null source and are not counted.
	    	int laneCount = 0;
	    	int conPartCount = 0;
	    	int otherCount = 0;
	    	for (int jj = 0; jj < countLink; jj++) {    	
	    		
	    		DataSetPolyline dsPline = (DataSetPolyline)link_Array[jj].getSource();
	    		if (dsPline != null) {
	    			
	    			switch (dsPline.typeCode) {
					case 0:
						laneCount++;
						break;
					case 2:
						conPartCount++;
						
						break;
					case 4:
						otherCount++;
						break;

					default:
						break;
					}					    			
	    		}
	    	}
	    	
	    	// hasLaneNode is true when any node of the polygon comes from a type-0 polyline.
	    	boolean hasLaneNode = false;
	    	NetNode[] node_Array = netPolygon[ii].getNodeArray();
	    	for (int jj = 0; jj < node_Array.length; jj++) {
	    		
	    		DataSetPolyline dsPLine = (DataSetPolyline)node_Array[jj].getSource();
				if (dsPLine != null) {
					
					switch (dsPLine.typeCode) {
					case 0:
						hasLaneNode = true;
						break;
					default:
						break;
					}					    			
				}
	    	}

	    	// Any type-0 link sends the triangles to group 0. With only type-2 links, they go to
	    	// group 0 if a node is type 0, else group 1. With neither, a type-0 node sends them to
	    	// group 2; otherwise no TIN is made. makeTIN must run before referTriPoint, which
	    	// appends the polygon's triangles to the chosen list.
	    	if (laneCount > 0 || conPartCount > 0) {

	    		netPolygon[ii].makeTIN();
		    	if (laneCount > 0) {
		    		netPolygon[ii].referTriPoint(triPointList_Array[0]);
		    	} else {
		    		if (conPartCount > 0) {
		    			if (hasLaneNode) {
		    				netPolygon[ii].referTriPoint(triPointList_Array[0]);
		    			} else {
		    				netPolygon[ii].referTriPoint(triPointList_Array[1]);
		    			}
		    		} else {
		    			ErrorLog.println("HWTinCreate2Action::process20 count ii=" + ii
			    				+ " " + laneCount + " "+ laneCount + " "+ otherCount + " "
			    				+ "linkCount=" + countLink);
		    		}
		    	}
	    		
	    	} else {

	    		if (hasLaneNode) {
	    			
	    			netPolygon[ii].makeTIN();
	    			netPolygon[ii].referTriPoint(triPointList_Array[2]);
	    			
	    		} else {

	    			Chk.wrt("HWTinCreate2Action::process20 count ii=" + ii
		    				+ " " + laneCount + " "+ laneCount + " "+ otherCount + " "
		    				+ "linkCount=" + countLink);
	    		}	    		
	    	}	    	
	    }	
	    
	    // Each non-empty list becomes a TriPoint array for saving and a tile set for display;
	    // empty groups stay null, and every saver and the display loop skip them.
	    TriPoint [][] tinSaveArray = new TriPoint[triPointList_Array.length][];	    
	    TriPointTile[] triPointTile_Array = new TriPointTile[triPointList_Array.length];
	    
	    for (int ii = 0; ii < triPointList_Array.length; ii++) {
	    	
	    	if (triPointList_Array[ii] == null || triPointList_Array[ii].size() == 0) {
	    		continue;
	    	}

	    	Object[] triPoint_Array = triPointList_Array[ii].toArray();
	    	tinSaveArray[ii] = new TriPoint[triPoint_Array.length];
	    	
			System.arraycopy(triPoint_Array, 0, tinSaveArray[ii], 0, triPoint_Array.length);
			
			triPointTile_Array[ii] = TriPointTileUtil.createTriPointTile(tinSaveArray[ii]);
	    }	    
	    
	    // Savers run in this order, and each returns at once when its path in the dialog is empty.
	    processSaveTinShp(tinSaveArray);
	    processSaveTinTxt(tinSaveArray);
	    processSaveTinDxf(tinSaveArray);
	    processSaveTinObj(tinSaveArray);

	    for (int ii = 0; ii < triPointList_Array.length; ii++) {	    	
	    	if (triPointTile_Array[ii] != null)  {
	    		processDisplay(ii, triPointTile_Array[ii]);
	    	}    	
	    }
	}
	
	/***
	 * リンク追加の処理
	 * @param shpDataP_Array
	 * @param netWork
	 */
	private void process_AddLink0(SHPData[] shpDataP_Array, NetWork netWork, CheckInfo ci) {		

		// Step 端点同士が近いものをリンクとして追加する
		processAddLink1Complement(netWork, ci);
		
		// Step 車線リンクの始点・中間点・終点から近いノードへリンクを追加する
		for (int ii = 0; ii < shpDataP_Array.length; ii++) {
			// The three steps run in order, and each later step's midpoint and crossing checks see
			// the links added earlier, so reordering changes which links are created. Type codes
			// come from file names, as in process10.
			int typeCode = HWDefine.getCsvDataTypeShp(shpDataP_Array[ii].getFileName());
			switch (typeCode) {
			case 0:
				
				SHPPolyline[] polyline_Array = shpDataP_Array[ii].getPolylineArray();
				if (polyline_Array == null) {
					break;
				}
				
				measureString0 = "リンクを追加　" + shpDataP_Array[ii].getFileName();
				measureCountAll = polyline_Array.length;
				
				for (int jj = 0; jj < polyline_Array.length; jj++) {
					
					measureCountCurrent = jj;
					
					// Links are tried from the first and last points of each type-0 polyline, and
					// from its middle point only when it has at least NODE_COUNT_FOR_MIDDLE
					// vertices. For example, a 120-point polyline is tried three times and a
					// 40-point one twice.
					for (int kk = 0; kk < 3; kk++) {
						Point3d point3d = null; 
						switch (kk) {
						case 0:
							point3d = polyline_Array[jj].getFirstPoint();
							break;
						case 1:
							point3d = polyline_Array[jj].getMiddlePoint();
							break;
						case 2:
							point3d = polyline_Array[jj].getLastPoint();
							break;
						default:
							break;
						}
						
						if (kk == 1 && polyline_Array[jj].getCount() < NODE_COUNT_FOR_MIDDLE) {
							continue;
						}
						
						processAddLink1Lane(typeCode, polyline_Array[jj], point3d, netWork, ci);
					}
				}
				break;

			default:
				break;
			}
		}

		// Step 車線以外のリンクについて追加する
		for (int ii = 0; ii < shpDataP_Array.length; ii++) {
			// Layers of every type except 0 take the same first, middle and last points, but
			// processAddLink1Misc links them by its own type rules.
			int typeCode = HWDefine.getCsvDataTypeShp(shpDataP_Array[ii].getFileName());
			
			switch (typeCode) {
			
			case 0:
				break;
				
			default:				
				
				SHPPolyline[] polyline_Array = shpDataP_Array[ii].getPolylineArray();
				if (polyline_Array == null) {
					break;
				}
				
				measureString0 = "リンクを追加　" + shpDataP_Array[ii].getFileName();
				measureCountAll = polyline_Array.length;
				
				for (int jj = 0; jj < polyline_Array.length; jj++) {
					
					measureCountCurrent = jj;
					
					for (int kk = 0; kk < 3; kk++) {
						Point3d point3d = null; 
						switch (kk) {
						case 0:
							point3d = polyline_Array[jj].getFirstPoint();
							break;
						case 1:
							point3d = polyline_Array[jj].getMiddlePoint();
							break;
						case 2:
							point3d = polyline_Array[jj].getLastPoint();
							break;
						default:
							break;
						}
						
						if (kk == 1 && polyline_Array[jj].getCount() < NODE_COUNT_FOR_MIDDLE) {
							continue;
						}
						
						processAddLink1Misc(typeCode, polyline_Array[jj], point3d, netWork, ci);
					}
				}
				break;
			}
		}
	}	
	
	/***
	 * 車線リンク分のリンク追加
	 * @param typeCode
	 * @param shpLine
	 * @param checkNeedPoint3d
	 * @param netWork
	 */
	private void processAddLink1Lane(int typeCode, SHPPolyline shpLine, Point3d checkNeedPoint3d, NetWork netWork, CheckInfo ci) {
		
		// [0] 最も近いノード、[1] その反対方向で最も近いノード
		double[] nest_Distance_Array = new double[2];
		NetNode[] nest_netNode_Array = new NetNode[2];
		
		// Both slots start at Double.MAX_VALUE with no node, so the first qualifying node replaces
		// them; distances stay squared because only comparisons are needed.
		for (int ii = 0; ii < nest_Distance_Array.length; ii++) {
			nest_Distance_Array[ii] = Double.MAX_VALUE;
			nest_netNode_Array[ii] = null;
		}

		NetNode[] netNode_Array = netWork.getNetNodeArray();
		for (int ii = 0; ii < netNode_Array.length; ii++) {
			
			// Only nodes of type-2 polylines are candidates. Every node here must carry a
			// DataSetPolyline source for the cast and typeCode read to work.
			DataSetPolyline dataSetPolyline = (DataSetPolyline)netNode_Array[ii].getSource();			
			
			if (dataSetPolyline.typeCode != 2) {
				continue;
			}
			
			SHPPolyline shpPolylineOfNice = dataSetPolyline.shpPolyline;

			double nodeX = netNode_Array[ii].getCoordX();
			double nodeY = netNode_Array[ii].getCoordY();
			
			// 標高差が大きければ、リンクを作らない
			double differenceZ = Math.abs(netNode_Array[ii].getCoordZ() - checkNeedPoint3d.z);
			if (differenceZ >= ELEVATION_DIFF) {
				continue;
			}
			
			// Squared XY distance, e.g. a node 3 m east and 4 m north gives 25. The elevation test
			// above admits a node at 5.8 for a point at 5.0 but not one at 6.0.
			double dx = nodeX - checkNeedPoint3d.x;
			double dy = nodeY - checkNeedPoint3d.y;			
			double distance = (dx * dx) + (dy * dy);
			
			// Using > rather than >= means a later node at exactly the same distance replaces an
			// earlier one.
			if (distance > nest_Distance_Array[0]) {
				continue;
			}			
			nest_Distance_Array[0] = distance;
			nest_netNode_Array[0] = netNode_Array[ii];
		}
		
		if (nest_netNode_Array[0] == null) {
			return;
		}
		
		// angleDegree is the direction from the point to the nearest node, from atan2 in degrees
		// between -180 and 180.
		double dx = nest_netNode_Array[0].x - checkNeedPoint3d.x;
		double dy = nest_netNode_Array[0].y - checkNeedPoint3d.y;
		double angleDegree = Math.toDegrees(Math.atan2(dy, dx));
				
		for (int ii = 0; ii < netNode_Array.length; ii++) {
			
			DataSetPolyline dataSetPolyline = (DataSetPolyline)netNode_Array[ii].getSource();
			if (dataSetPolyline.typeCode != 2) {
				continue;
			}
			
			SHPPolyline shpPolylineOfNice = dataSetPolyline.shpPolyline;
			
			double nodeX = netNode_Array[ii].getCoordX();
			double nodeY = netNode_Array[ii].getCoordY();
			
			// 標高差が大きければ、リンクを作らない
			double differenceZ = Math.abs(netNode_Array[ii].getCoordZ() - checkNeedPoint3d.z);
			if (differenceZ >= ELEVATION_DIFF) {
				continue;
			}
			
			dx = nodeX - checkNeedPoint3d.x;
			dy = nodeY - checkNeedPoint3d.y;			
			double distance = (dx * dx) + (dy * dy);
			
			// Slot 1 takes the nearest type-2 node that also passes the elevation and direction
			// tests; the nearest node itself lies at 0 degrees and never qualifies.
			if (distance > nest_Distance_Array[1]) {
				continue;
			}
			
			// The candidate's direction relative to the nearest node is brought into 0..360. With
			// the nearest at 30, a candidate at -160 gives -190, then 170, which is inside (150,
			// 210) and kept; a candidate at 20 gives -10, then 350, and is dropped.
			double angleXY = Math.toDegrees(Math.atan2(dy, dx));
			angleXY -= angleDegree;
			if (angleXY > 360) {
				angleXY -= 360;
			}
			if (angleXY < 0) {
				angleXY += 360;
			}
			
			// 最も近いノードと反対方向（DEGREE_OPPOSIT_MIN 度から DEGREE_OPPOSIT_MAX 度）にあるものだけを対象とする
			if (!(DEGREE_OPPOSIT_MIN < angleXY && angleXY < DEGREE_OPPOSIT_MAX)) {
				continue;
			}
			
			nest_Distance_Array[1] = distance;
			nest_netNode_Array[1] = netNode_Array[ii];
		}
		
		// The loop stops at the first empty slot; slot 0 is always filled at this point, so one or
		// two links are tried.
		for (int ii = 0; ii < nest_netNode_Array.length && nest_netNode_Array[ii] != null; ii++) {
			
			// 中間点に既設のリンクがないかチェックする
			double midX = (checkNeedPoint3d.x + nest_netNode_Array[ii].x) / 2.0;
			double midY = (checkNeedPoint3d.y + nest_netNode_Array[ii].y) / 2.0;
			
			// A link already within 0.00001 of the midpoint counts as the same connection and is
			// not duplicated; hasIntersectedLink then refuses a new link that would cross an
			// existing one.
			int pickLinkCount = netWork.pickLink(midX, midY, 0.00001, null, new ArrayList<>());
			if (pickLinkCount > 0) {
				continue;
			}
			
			if (netWork.hasIntersectedLink(checkNeedPoint3d.x, checkNeedPoint3d.y, nest_netNode_Array[ii].x, nest_netNode_Array[ii].y)) {
				continue;
			}
			
			// New links carry a null source, so process20 does not count them by type.
			netWork.addLink(checkNeedPoint3d.x, checkNeedPoint3d.y, checkNeedPoint3d.z, nest_netNode_Array[ii].x, nest_netNode_Array[ii].y, nest_netNode_Array[ii].z, null);						
		}
	}
	
	/***
	 * 車線以外のリンク分のリンク追加
	 * @param typeCode
	 * @param shpLine
	 * @param checkNeedPoint3d
	 * @param netWork
	 */
	private void processAddLink1Misc(int typeCode, SHPPolyline shpLine, Point3d checkNeedPoint3d, NetWork netWork, CheckInfo ci) {
		
		double nest0_Distance = Double.MAX_VALUE;
		NetNode nest0_netNode = null;

		NetNode[] netNode_Array = netWork.getNetNodeArray();
		for (int ii = 0; ii < netNode_Array.length; ii++) {
			
			DataSetPolyline dataSetPolyline = (DataSetPolyline)netNode_Array[ii].getSource();
						
			// Nodes of the point's own type are never candidates. Type-2 points look for type-0
			// nodes and type-4 points for type-2 nodes; any other type finds none and returns
			// below.
			if (dataSetPolyline.typeCode == typeCode) {
				continue;
			}
			
			boolean isNeedCheck = false;
			
			switch (typeCode) {
			case 2:
								
				if (dataSetPolyline.typeCode == 0) {
					isNeedCheck = true;
				}
				
				break;
			
			case 4:

				if (dataSetPolyline.typeCode == 2) {
					isNeedCheck = true;
				}

				
				break;
			default:
				break;
			}
			
			if (!isNeedCheck) {
				continue;
			}
			
			SHPPolyline shpPolylineOfNice = dataSetPolyline.shpPolyline;

			double nodeX = netNode_Array[ii].getCoordX();
			double nodeY = netNode_Array[ii].getCoordY();
			
			// 標高差が大きければ、リンクを作らない

			double differenceZ = Math.abs(netNode_Array[ii].getCoordZ() - checkNeedPoint3d.z);
			if (differenceZ >= ELEVATION_DIFF) {
				continue;
			}
			
			double dx = nodeX - checkNeedPoint3d.x;
			double dy = nodeY - checkNeedPoint3d.y;			
			double distance = (dx * dx) + (dy * dy);
			
			if (distance > nest0_Distance) {
				continue;
			}			
			nest0_Distance = distance;
			nest0_netNode = netNode_Array[ii];
		}
		
		// With no node of the right type within ELEVATION_DIFF in height, the point stays
		// unlinked.
		if (nest0_netNode == null) {
			return;
		}
		
		// 距離の二乗が100を超えるものは接続しない
		if (typeCode == 4 && nest0_Distance > 100) {
			return;
		}
		
		// 中間点に既設のリンクがないかチェックする
		double midX = (checkNeedPoint3d.x + nest0_netNode.x) / 2.0;
		double midY = (checkNeedPoint3d.y + nest0_netNode.y) / 2.0;
		
		int pickLinkCount = netWork.pickLink(midX, midY, 0.00001, null, new ArrayList<>());
		if (pickLinkCount > 0) {
			return;
		}			
		
		if (netWork.hasIntersectedLink(checkNeedPoint3d.x, checkNeedPoint3d.y, nest0_netNode.x, nest0_netNode.y)) {
			return;
		}
		
		netWork.addLink(checkNeedPoint3d.x, checkNeedPoint3d.y, checkNeedPoint3d.z, nest0_netNode.x, nest0_netNode.y, nest0_netNode.z, null);				
	}
	
	/***
	 * 端点同士が近いものをつなぐリンクを追加する
	 * 
	 * @param netWork
	 */
	private void processAddLink1Complement(NetWork netWork, CheckInfo ci) {

		NetNode[] netNode_Array = netWork.getNetNodeArray();
		
		// Joins loose ends: only nodes with exactly one link that come from type-2 polylines are
		// paired.
		for (int jj = 0; jj < netNode_Array.length; jj++) {
			
			// リンクの数が1のもの
			int countLink = netNode_Array[jj].getLinkCount();
			if (countLink != 1) {
				continue;
			}
			
			DataSetPolyline dataSetPolyline0 = (DataSetPolyline)netNode_Array[jj].getSource();
			if (dataSetPolyline0.typeCode != 2) {
				continue;
			}
			
			// The search only looks at later nodes (ii > jj), so each pair is considered from its
			// earlier node, and one node may still be chosen by several earlier ones.
			NetNode netNode0 = netNode_Array[jj];
			NetNode nearNetNode = null;
			double minDistance = Double.MAX_VALUE;
			
			// 最も近いノードを検索
			for (int ii = jj + 1; ii < netNode_Array.length; ii++) {
				
				// リンクの数が1のもの
				countLink = netNode_Array[ii].getLinkCount();
				if (countLink != 1) {
					continue;
				}
				
				DataSetPolyline dataSetPolyline_1 = (DataSetPolyline)netNode_Array[ii].getSource();
				if (dataSetPolyline_1.typeCode != 2) {
					continue;
				}
				
				double dx = netNode_Array[ii].x - netNode_Array[jj].x;
				double dy = netNode_Array[ii].y - netNode_Array[jj].y;			
				double distance = (dx * dx) + (dy * dy);
				
				if (distance < minDistance) {
					minDistance = distance;
					nearNetNode = netNode_Array[ii];
				}
			}
			
			if (nearNetNode == null) {
				continue;
			}
			
			// DISTANCE_BETWEEN_CONPARTMENT 以内のものを採用
			if (Math.sqrt(minDistance) <= DISTANCE_BETWEEN_CONPARTMENT) {
				
				// Example: ends 2 m apart (squared 4, square root 2) are joined, while ends 3.5 m
				// apart are not; the midpoint and crossing checks keep out duplicates and crossing
				// links.
				double midX = (netNode0.x + nearNetNode.x) / 2.0;
				double midY = (netNode0.y + nearNetNode.y) / 2.0;
				
				int pickLinkCount = netWork.pickLink(midX, midY, 0.00001, null, new ArrayList<>());
				if (pickLinkCount > 0) {
					Chk.wrt("HWTinCreate2Action::processAddLink1Complement middle can pick -- same link exist");
					continue;
				}
				
				// この線分が交差するものは作らない
				if (netWork.hasIntersectedLink(netNode0.x, netNode0.y, nearNetNode.x, nearNetNode.y)) {
					continue;
				}
				
				netWork.addLink(netNode0.x, netNode0.y, netNode0.z, nearNetNode.x, nearNetNode.y, nearNetNode.z, null);
			}
		}

	}

	/***
	 * TIN を 3D View に表示
	 */
	private void processDisplay(int ii, TriPointTile triPointTile) {

		String objectName = "";
		
		Color tinColor = null;
		// ii is the triangle group index from process20 and selects the object name and color; any
		// other index is logged and drawn in yellow.
		if (ii == 0) {
			objectName += "車線リンク-区画線リンク";
			tinColor = COLOR_LANE_CONPARTMENT;
		} else if (ii == 1) {
			objectName += "区画線リンク-境界線リンク";
			tinColor = COLOR_CONPARTMENT_BORDER;
		} else if (ii == 2) {
			objectName += "その他";
			tinColor = COLOR_BORDER_BORDER;
		} else {
			objectName += "misc";
			tinColor = Color.YELLOW;
			ErrorLog.println("HWTinCreate2Action::processDisplay unknown index=" + ii);
		}		
		
		// Java3DデータTINからの変換
		Vector3d offsetVector = appMediator.getOffsetVector();
		TINScene scene = new TINScene(tinColor);
		
		// Triangles are added tile by tile for tile indices 0 to 35, skipping empty tiles, each
		// with the application's offset vector.
		for (int jj = 0; jj < 36; jj++) {

			ArrayList triPointList = triPointTile.getTriPointList(jj);
			if (triPointList == null || triPointList.size() == 0) {
				continue;
			}

			scene.addTriPoint(triPointList, jj, 0, offsetVector);						
		}
		
		scene.setVisible(true);
		scene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(scene.getSceneGroup());

		// TinMediator ------------------->
		int layerCode = TINMediator.getOffsetCode(scene.getElevOffset());
		
		// The mediator ties the tile set and the scene together under the group name. It is
		// registered with the application and then added to the data manager tree, using the layer
		// code derived from the scene's elevation offset.
		TINMediator tinMediator = new TINMediator(triPointTile, scene, 1, objectName, null, appMediator);

		appMediator.addTinMediator(0, tinMediator);
		
		// DataManager ------------------->
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), layerCode, false, true));
	}
	
	
	private void processSaveShpIntersection(ArrayList intersection_List) {
		
		// Nothing is written when no vertex was inserted or changed, or when the dialog has no
		// path; a missing .shp extension is appended.
		if (intersection_List.isEmpty()) {
			return;
		}
		
		String savePath = dialog.getSaveShpIntersection();
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		
		if (!StringUtil.isSameExtension(savePath, "shp")) {
			savePath += ".shp";
		}		
		
		File shpFile = new File(savePath);
		
		// Copying into a typed array allows sorting with DataSetIntersection.compareTo, which puts
		// the largest differenceZ first.
		Object[] intersection_Object = intersection_List.toArray();		
		DataSetIntersection[] intersection_Array = new DataSetIntersection[intersection_Object.length];		
		System.arraycopy(intersection_Object, 0, intersection_Array, 0, intersection_Object.length);
		
		// 標高差順にソート
		Arrays.sort(intersection_Array);
		
		// Three attributes: the two polylines' type names as 12-character text, and the height gap
		// as a number 10 wide with 5 decimals. The time and epoch arrays stay all zero.
		String[] fieldName_Array = new String[3];
		char[] fieldType_Array = new char[3];
		int[] fieldSize_Array = new int[3];
		int[] fieldDecimal_Array = new int[3];
		int[] fieldIsTime_Array = new int[3];
		int[] fieldIsEpoch_Array = new int[3];
		
		int kk = 0;
		fieldName_Array[kk] = FIELD_NAME_LINK_1; 
		fieldType_Array[kk] = 'C'; 
		fieldSize_Array[kk] = 12; 
		kk++; 
		fieldName_Array[kk] = FIELD_NAME_LINK_2;
		fieldType_Array[kk] = 'C';
		fieldSize_Array[kk] = 12;
		kk++; 
		fieldName_Array[kk] = FIELD_NAME_DIFFERENCE;
		fieldType_Array[kk] = 'N';
		fieldSize_Array[kk] = 10;
		fieldDecimal_Array[kk] = 5;
		
		SHPData shpDataPoint = new SHPData(13, 
				shpFile.getName(), shpFile.getAbsolutePath(),
				fieldName_Array, fieldType_Array, fieldSize_Array,fieldDecimal_Array, fieldIsTime_Array,
				fieldIsEpoch_Array, landReport);
		
		shpDataPoint.setEditable();
		
		for (int ii = 0; ii < intersection_Array.length; ii++) {
			
			// Each record is a two-point vertical polyline at the changed vertex, from the old Z
			// to the new Z, so the file shows where heights were altered and by how much.
			SHPRecord newRecord = shpDataPoint.createNewRecord();
			
			newRecord.setAttributeString(FIELD_NAME_LINK_1, 
					HWDefine.getCsvDataNameJapanese(intersection_Array[ii].dataSetPolyline0.typeCode));
			newRecord.setAttributeString(FIELD_NAME_LINK_2, 
					HWDefine.getCsvDataNameJapanese(intersection_Array[ii].dataSetPolyline1.typeCode));
			newRecord.setAttributeString(FIELD_NAME_DIFFERENCE, 
					Fmt.fmt(intersection_Array[ii].differenceZ, 5));
			
			Polyline3d linkLine = new Polyline3d(2);
			linkLine.add(intersection_Array[ii].insertX, intersection_Array[ii].insertY, intersection_Array[ii].originalZ);
			linkLine.add(intersection_Array[ii].insertX, intersection_Array[ii].insertY, intersection_Array[ii].insertZ);

			newRecord.addElement(new SHPPolyline(linkLine, true, false, newRecord));
			
			shpDataPoint.addRecord(newRecord);
		}
		
		// isWrite is true only when hasLicense is false; the TXT and DXF savers build the same
		// flag.
		boolean isWrite = false;
		if (!hasLicense) {
			isWrite = true;	
		}
		
		boolean isSuccess = SHPWriteUtil.writeShpFile(shpDataPoint, shpFile, landReport, 
				"標高差のポリライン数" +  "=" + intersection_Array.length, isWrite);
		// A projection file is written next to the shapefile only after a successful write, using
		// the coordinate system chosen in the dialog.
		if (isSuccess) {			
			int coordSystemNumber = dialog.getCoordSystemNumber();			
			PRJWriter.writePrjFile(shpDataPoint.getFullName(), coordSystemNumber, landReport);
		}
	}
	
	private void processSaveTinTxt(TriPoint[][] tinSaveArray) {
		
		String savePath = dialog.getSaveTinTxt();
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		
		if (!StringUtil.isSameExtension(savePath, "txt")) {
			savePath += ".txt";
		}	
		
		File txtFile = new File(savePath);
		
		// 三角ポリゴンをまとめる
		ArrayList triPoint_Array_List = new ArrayList(1000000);
		
		// All three groups are merged into one list, so the text file does not keep the group
		// split; null groups are skipped, and an empty result writes nothing.
		for (int ii = 0; ii < tinSaveArray.length; ii++) {
			if (tinSaveArray[ii] == null) {
				continue;
			}
			
			TriPoint[] triPoint_Array = tinSaveArray[ii];
			for (int jj = 0; jj < triPoint_Array.length; jj++) {
				
				triPoint_Array_List.add(triPoint_Array[jj]);
			}
		}
		
		int polygonCount = triPoint_Array_List.size();
		if (polygonCount == 0) {
			return;
		}
		
		// 三角ポリゴンを保存
		TINTxtWriter tinTxtWriter = new TINTxtWriter(triPoint_Array_List);
				
		boolean isWrite = false;
		if (!hasLicense) {
			isWrite = true;
		}
		
		boolean isSuccess = tinTxtWriter.writeTxtFile(txtFile.getAbsolutePath(), true, false, landReport, isWrite);
		if (isSuccess) {
			landReport.reportSave(txtFile, "三角ポリゴン数=" + Fmt.insertComma(polygonCount));
			appMediator.showReportLastRow();
		}
	}
	
	private void processSaveTinDxf(TriPoint[][] tinSaveArray) {
		
		String savePath = dialog.getSaveTinDxf();
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		
		if (!StringUtil.isSameExtension(savePath, "dxf")) {
			savePath += ".dxf";
		}	
		
		File dxfFile = new File(savePath);
		DXFData dxfData = new DXFData(null, dxfFile.getName(), dxfFile.getAbsolutePath());
		
		// Each of the three layers gets a DXF color number derived from the red component of its
		// group color.
		int rgb_L = DXFColor.getColorNumberRgb(COLOR_LANE_CONPARTMENT.getRed());
		int rgb_C = DXFColor.getColorNumberRgb(COLOR_CONPARTMENT_BORDER.getRed());
		int rgb_B = DXFColor.getColorNumberRgb(COLOR_BORDER_BORDER.getRed());

		dxfData.addLayer(DXF_LAYER_1, rgb_L, 0);
		dxfData.addLayer(DXF_LAYER_2, rgb_C, 0);
		dxfData.addLayer(DXF_LAYER_3, rgb_B, 0);
		
		int triCount = 0;
		
		for (int ii = 0; ii < tinSaveArray.length; ii++) {
			if (tinSaveArray[ii] == null) {
				continue;
			}
			
			TriPoint[] triPoint_Array = tinSaveArray[ii];
			
			String dxf_layer = "";
			// The group index selects the layer: groups 0, 1 and 2 go to layers 1, 2 and 3.
			if (ii == 0) {
				dxf_layer = DXF_LAYER_1;
			} else if (ii == 1) {
				dxf_layer = DXF_LAYER_2;
			} else if (ii == 2) {
				dxf_layer = DXF_LAYER_3;
			} else {
				ErrorLog.println("HWTinCreate2Action::processSaveTinDxf unknown ii=" + ii);
				dxf_layer = "0";
			}
			
			for (int jj = 0; jj < triPoint_Array.length; jj++) {		
				
				TriPoint triPoint = triPoint_Array[jj];
				
				// A DXF 3DFACE has four corners, so a triangle is written with its third apex
				// repeated as the fourth; color 256 means the color follows the layer.
				dxfData.add3DFace(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z, triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
						triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z, triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
						dxf_layer, 256, null);
				
				triCount++;
			}
		}

		dxfData.updateDataRect();
		
		ArrayList[][] endPointArray = null;

		boolean isWrite = false;
		if (!hasLicense) {
			isWrite = true;	
		}
			
		boolean isSuccess = dxfData.writeToFile(dxfFile.getAbsolutePath(), endPointArray, isWrite, landReport);
		if (isSuccess) {			
			landReport.reportSave(dxfFile, "3DFaceの数=" + Fmt.insertComma(triCount));			
		}	
	}
	
	private void processSaveTinObj(TriPoint[][] tinSaveArray) {
		
		String savePath = dialog.getSaveTinObj();
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		
		if (!StringUtil.isSameExtension(savePath, ".obj")) {
			savePath += ".obj";
		}
		
		// A first pass finds the XY extent and the triangle total, which OBJWriter takes at
		// construction before any triangle is added.
		Rect2d outputRect = new Rect2d();
		int triCount = 0;
		
		for (int ii = 0; ii < tinSaveArray.length; ii++) {
			
			TriPoint[] triPoint = tinSaveArray[ii];
			if (triPoint == null) {
				continue;
			}
			
			outputRect.expand(triPoint);
			triCount += triPoint.length;
		}

		OBJWriter objWriter = new OBJWriter((Rect2d)outputRect.clone(), triCount);
		
		// グループ名とマテリアル名の設定
		String[] groupName = new String[tinSaveArray.length + 1];
		String[] materialName = new String[tinSaveArray.length + 1];
		
		// Groups and materials are registered by index before any triangle is added. Triangles are
		// then placed by groupName[ii], so groups 0, 1 and 2 use the same three colors as the 3D
		// view and the DXF.
		for (int ii = 0; ii < tinSaveArray.length; ii++) {
			
			switch (ii) {
			
			case 0: { 
				
				groupName[ii] = "group_1";
				materialName[ii] = "mtl_1";
				
				objWriter.addMaterial(materialName[ii], 
						COLOR_LANE_CONPARTMENT, 
						1.0);
				
				objWriter.addGroup(groupName[ii], materialName[ii]);
				
				break;
			}
							
			case 1: {
				
				groupName[ii] = "group_2";
				materialName[ii] = "mtl_2";
				
				objWriter.addMaterial(materialName[ii], 
						COLOR_CONPARTMENT_BORDER,
						1.0);
				
				objWriter.addGroup(groupName[ii], materialName[ii]);
				
				break;
			}
				
			case 2: {
				
				groupName[ii] = "group_3";
				materialName[ii] = "mtl_3";
				
				objWriter.addMaterial(materialName[ii], 
						COLOR_BORDER_BORDER,
						1.0);
				
				objWriter.addGroup(groupName[ii], materialName[ii]);
				
				break;
			}
			
			default:
				ErrorLog.println("HWTinCreate2Action::processSaveTinObj switch ii=" + ii);
				break;
			}
		}

		for (int ii = 0; ii < tinSaveArray.length; ii++) {
			
			TriPoint[] triPoint = tinSaveArray[ii];
			if (triPoint == null) {
				continue;
			}
			
			for (int jj = 0; jj < triPoint.length; jj++) {
				objWriter.addTriPoint(groupName[ii], triPoint[jj], false);			
			}			
		}
		
		// Unlike the TXT, DXF and intersection savers, the last argument here is always false
		// rather than taken from hasLicense.
		objWriter.writeObjFile(savePath, landReport, "三角ポリゴン数=" + Fmt.insertComma(triCount), false);
	}
	
	
	private void processSaveTinShp(TriPoint[][] tinSaveArray) {
		
		String savePath = dialog.getSaveTinShp();
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		
		if (!StringUtil.isSameExtension(savePath, "shp")) {
			savePath += ".shp";
		}
		
		File shpFile = new File(savePath);
		
		String[] fieldName_Array = new String[1];
		char[] fieldType_Array = new char[1];
		int[] fieldSize_Array = new int[1];
		int[] fieldDecimal_Array = new int[1];
		int[] fieldIsTime_Array = new int[1];
		int[] fieldIsEpoch_Array = new int[1];

		// One numeric attribute LAYER, one digit wide, holding the group index plus one (1, 2 or
		// 3).
		int jj = 0;
		fieldName_Array[jj] = "LAYER"; 
		fieldType_Array[jj] = 'N'; 
		fieldSize_Array[jj] = 1; 
		
		// This local null Reportable shadows the landReport field, so this SHPData and its write
		// call receive null rather than the action's report.
		Reportable landReport = null;
		
		SHPData shpData = new SHPData(15, shpFile.getName(), shpFile.getAbsolutePath(),
				fieldName_Array, fieldType_Array, fieldSize_Array, fieldDecimal_Array, fieldIsTime_Array,
				fieldIsEpoch_Array, landReport);		

		int polygonCount = 0;
		
		for (int ii = 0; ii < tinSaveArray.length; ii++) {

			TriPoint[] triPoint = tinSaveArray[ii];
			if (triPoint == null) {
				continue;
			}
			
			for (jj = 0; jj < triPoint.length; jj++) {
				SHPRecord newRecord = shpData.createNewRecord();
				newRecord.setAttributeInt(0, ii + 1);
				
				// Each triangle becomes one closed polygon record, with its vertex order reversed
				// from createPolyline3d before it is stored.
				Polyline3d polyLine3d = triPoint[jj].createPolyline3d();					
				polyLine3d.reverse();

				newRecord.addElement(new SHPPolyline(polyLine3d, true, true, newRecord));
				
				shpData.addRecord(newRecord);
				polygonCount++;
			}
		}

		// Nothing is written when all groups are empty.
		if (polygonCount > 0) {
			SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, "ポリゴン数=" + Fmt.insertComma(polygonCount), false);
		}
	}
	
	
	/***
	 * リンク情報
	 */
	private class DataSetPolyline {
				
		/**
		 * typeCode comes from the layer's file name and shpPolyline is the loaded shape.
		 * polyline3d is the polyline that the crossing and height passes modify and that process20
		 * turns into links.
		 */
		int typeCode; 
		SHPPolyline shpPolyline;
		Polyline3d polyline3d;
		Rect2d rect2d; 
		
		DataSetPolyline(int typeCode, SHPPolyline shpPolyline, Polyline3d polyline3d) {
			super();
			
			this.typeCode = typeCode;
			this.shpPolyline = shpPolyline;
			this.polyline3d = polyline3d;
			// The box is cloned once and never updated. Inserted vertices lie on existing segments
			// and Z changes leave XY unchanged, so it still bounds the polyline for the overlap
			// tests.
			this.rect2d = (Rect2d)shpPolyline.getRectangle().clone();
		}
	}
	
	
	/***
	 * 交差情報
	 */
	private class DataSetIntersection implements Comparable {

		/**
		 * One changed vertex: the two polylines involved, its XY, the new Z, the Z before the
		 * change, and their absolute difference.
		 */
		DataSetPolyline dataSetPolyline0;
		DataSetPolyline dataSetPolyline1;
		double insertX;
		double insertY;
		double insertZ;
		double originalZ;
		double differenceZ;
		
		DataSetIntersection(DataSetPolyline dataSetPolyline0,
				DataSetPolyline dataSetPolyline1, double insertX,
				double insertY, double insertZ, double originalZ, double differenceZ) {
			super();
			this.dataSetPolyline0 = dataSetPolyline0;
			this.dataSetPolyline1 = dataSetPolyline1;
			this.insertX = insertX;
			this.insertY = insertY;
			this.insertZ = insertZ;
			this.originalZ = originalZ;
			this.differenceZ = differenceZ;
		}
		
		/***
		 * ソートのためのImplements
		 * 数値が大きいものが先頭に連なる
		 */
		@Override
		public int compareTo(Object object) {
			// Orders by descending differenceZ, e.g. 0.8, 0.3, 0.05; equal gaps compare as 0, and
			// Arrays.sort on objects is stable, so they keep insertion order. Comparing with any
			// other type throws ClassCastException.
			DataSetIntersection dsIntersection = (DataSetIntersection)object;
			if (differenceZ > dsIntersection.differenceZ) {
				return -1;
			}
			
			if (differenceZ < dsIntersection.differenceZ) {
				return 1;
			}
			
			return 0;
		}
	}

}
