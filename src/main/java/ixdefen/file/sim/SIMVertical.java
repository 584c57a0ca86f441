/*
 * Holds one longitudinal profile of a route: a 3D polyline inherited from SIMPolyline, the route
 * number and name, per-point names and station kinds, and an optional distance-height 2D line. The
 * 3D coordinates are switched to world coordinates by updatePolyline3dToWorld or
 * setCoordinateIsWorldTrue. The writers in this package read that flag, and createPolyline2d uses
 * it to decide whether distances must be accumulated from horizontal positions.
 */
package ixdefen.file.sim;

import java.io.PrintStream;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.AttrInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 縦断データクラス
 * SIMPolyline
 * 水平位置（北、東）と高さの3次元座標で表される
 * 
 */
public class SIMVertical extends SIMPolyline {
	/** 路線番号 */
	private String routeNumber;
	
	/** 路線名 */
	private String routeName;

	/** 測点名 */
	private String[] pointName;
	
	/** 測点区分 1:測点 */
	private int[] stationKind;
	
	/** 
	 * 縦断形状線(2次元） 里程-高さ
	 */
	private Polyline2d polyline2dDH;

	/** 座標が世界座標であるかどうか */
	private boolean coordinateIsWorld = false;

	/**
	 * 縦断データのコンストラクタ
	 * @param rNo 路線番号
	 * @param name 路線名
	 * @param p2dDH 縦断形状線(2次元） 里程・High
	 * @param p3d 縦断形状線(3次元） 水平座標・高さ
	 * @param pn 測点名
	 * @param sk 測点区分 
	 * @param db データベース
	 * @param lineNo 行番号
	 */
	public SIMVertical(String rNo, String name, Polyline2d p2dDH, 
			Polyline3d p3d, String[] pn, int[] sk, SIMData db, int lineNo) {
		super(p3d, db, lineNo);
		routeNumber = rNo;
		routeName = name;
		pointName = pn;
		stationKind = sk;
		polyline2dDH = p2dDH;
		// A null station-kind array is only logged; the object is still built, and getKindPolyline
		// then returns null.
		if(sk == null) ErrorLog.println("SIMVertical::SIMVertical null stationKind");
	}

	/**
	 * エラーログ用出力
	 * 
	 * @param ps 出力ストリーム
	 * @param indentNo インデント
	 */
	public void dump(PrintStream ps, int indentNo){
		Util.printIndent(ps, indentNo);
		ps.println("SIMVertical::dump routeNumber=" + routeNumber + " routeName=" + routeName);
	}
	/**
	 * @return 路線番号
	 */
	public String getRouteNumber() {
		return routeNumber;
	}
	
	/**
	 * @return 路線名
	 */
	public String getRouteName() {
		return routeName;
	}
	
	/**
	 * 縦断データに表示する内容
	 * 
	 * @return 縦断データ属性情報 AttrInfo
	 *   含むもの ファイルの属性、
	 *   路線番号、路線名称
	 */
	public AttrInfo getAttrInfo(){
		// Capacity six matches the most entries added below; the line-number entry is added only
		// when it is positive.
		AttrInfo attrInfo = new AttrInfo(6);
		attrInfo.addAttribute("区分",
				            "H00",
				            "縦断成果", true, false);
		attrInfo.addAttribute("路線番号", routeNumber, null, true, false);
		attrInfo.addAttribute("路線名称", routeName, null, true, false);			
		attrInfo.addAttribute(null, null, null, false, false);			
		attrInfo.addAttribute("ファイル名", simData.getFileName(), null, false, false);
		if(lineNumber > 0){	
			attrInfo.addAttribute("行番号", Integer.toString(lineNumber), null, false, false);
		}
		return attrInfo;
	}
	
	/**
	 * Z値を取得するための数値を取得する。
	 * 座標が世界座標
	 * @return Z値を取得するための数値
	 * （Yが0の最初の点、なければ先頭の点）
	 */
	@Override
	public Point3d getReferPoint(){
		int pointN = polyline3d.size();
		// An empty polyline gives null instead of a point.
		if(pointN <= 0) return null;
		double[] xPoints = polyline3d.getX();
		double[] yPoints = polyline3d.getY();
		double[] zPoints = polyline3d.getZ();
		// Picks the first vertex whose y is 0 within Geom2d tolerance; if none matches, the first
		// vertex is used.
		for(int jj=0; jj<pointN; jj++){
			if(Geom2d.isSame(yPoints[jj], 0.0)){
				return new Point3d(xPoints[jj], yPoints[jj], zPoints[jj]);
			}
		}
		return new Point3d(xPoints[0], yPoints[0], zPoints[0]);
	}

	/**
	 * 測点を取り出す
	 * 座標が世界座標
	 * @return 各測点から基準高さまでの線と、基準高さで測点を結ぶ線
	 *        測点が2点未満のときnull
	 */
	public Polyline3d[] getKindPolyline(){
		if(stationKind == null) return null;
		int pNo = polyline3d.size();
		double[] inXP = polyline3d.getX();
		double[] inYP = polyline3d.getY();
		double[] inZP = polyline3d.getZ();
		int setNo = 0;
		double maxZ = Double.POSITIVE_INFINITY;
		// stationKind is indexed in step with the polyline's points, so it must not be longer than
		// the polyline; maxZ ends up holding the lowest height of those points.
		for(int ii=0; ii<stationKind.length; ii++){
			if(stationKind[ii] == 1) setNo++;
			if(inZP[ii] < maxZ) maxZ = inZP[ii];
		}
		if(setNo < 2) return null;
		// Truncates toward zero to a multiple of 10, e.g. 123.4 becomes 120.0 and -5.3 becomes
		// 0.0.
		maxZ = (int)(maxZ / 10.0) * 10.0;
		// 測点から基準高さまでの線が setNo 本
		// 基準高さで測点を結ぶ線が1本
		Polyline3d[] polS = new Polyline3d[setNo+1];
		Polyline3d polF = new Polyline3d(setNo);
		int cNo = 0;
		for(int ii=0; ii<stationKind.length; ii++){
			if(stationKind[ii] == 1){
				polS[cNo] = new Polyline3d(2);
				polS[cNo].add(inXP[ii], inYP[ii], inZP[ii]);
				polS[cNo].add(inXP[ii], inYP[ii], maxZ);
				polF.add(inXP[ii], inYP[ii], maxZ);
				cNo++;
			}
		}
		polS[setNo] = polF;
		return polS;
	}
	
	/**
	 * 世界座標（北東高）のポリライン
	 * @param p 世界座標に変更したポリライン
	 */
	void updatePolyline3dToWorld(Polyline3d p){
		// Sets the flag together with the new coordinates; SIMWriteSection0 refuses to save a
		// profile whose flag is still false.
		polyline3d = p;
		coordinateIsWorld = true;
	}

	/**
	 * 座標が世界座標か
	 * @return true:世界座標 false:世界座標でない（origin局所原点）
	 */
	public boolean isCoordinateIsWorld() {
		return coordinateIsWorld;
	}
	
	/**
	 * 座標を世界座標とする
	 */
	public void setCoordinateIsWorldTrue() {
		coordinateIsWorld = true;
	}
	
	/**
	 * @return 里程-高さの縦断線
	 */
	public Polyline2d getPolyline2dDH() {
		return polyline2dDH;
	}
	
	/**
	 * 里程-高さの縦断線の作成 Polyline3d を使う
	 * @return 里程-高さの縦断線 
	 *         3次元の場合に平面矩形座標系から里程を作成
	 */
	@Override
	public Polyline2d createPolyline2d(){
		// A stored distance-height line takes precedence and is returned through clone().
		if(polyline2dDH != null) { 
			return (Polyline2d)polyline2dDH.clone();
		}
		if(coordinateIsWorld){
			int pN = polyline3d.size();
			double[] xPoly = polyline3d.getX();
			double[] yPoly = polyline3d.getY();
			double[] zPoly = polyline3d.getZ();
			Polyline2d poly2d = new Polyline2d(pN);
			double totalDis = 0.0;
			double dx, dy;
			int ptNo0 = 0;
			poly2d.add(totalDis, zPoly[0]);
			// ptNo0 trails ptNo by one, so each step adds one segment's horizontal length; e.g.
			// (0,0,10) then (3,4,12) gives (0,10) and (5,12).
			for(int ptNo = 1; ptNo < pN; ptNo++){
				dx = xPoly[ptNo] - xPoly[ptNo0];
				dy = yPoly[ptNo] - yPoly[ptNo0];
				totalDis += Math.sqrt(dx * dx + dy * dy);
				poly2d.add(totalDis, zPoly[ptNo]);
				ptNo0++;
			}
			return poly2d;
		}
		// Otherwise the 3D x and y arrays are taken as the 2D line directly, and z is dropped.
		return new Polyline2d(polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints);
	}
	
}
