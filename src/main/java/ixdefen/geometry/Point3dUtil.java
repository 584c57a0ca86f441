/*
 * Static helpers for Point3d points and arrays: rotating, moving, rounding and affine transforms,
 * map projection and datum changes, duplicate removal, sorting, grid spacing and string parsing.
 * The rotate, translate, round and transform methods overwrite the given points in place, while
 * the duplicate-removal, sort and copy helpers return arrays instead of editing the input array.
 * Projection results are read from static fields of BL2XY and BL2XYTokyoDatum straight after each
 * calc call, so every read depends on the call just before it. transformByTky2Jgd chains these
 * steps: it unprojects to degrees, shifts the datum, then reprojects.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.par.PARFileUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;

/**
 * Point3d関係のユーティリティ。
 */
public class Point3dUtil {
	/**
	 * 次の点と座標値が同じであれば、点を削除する。<br>
	 * 三次元座標でチェックする。<br>
	 * @param p0 点列
	 * @return 処理後の点列
	 */
	public static Point3d[] removeSamePoint(Point3d[] p0) {
		// Empty input gives null, not an empty array; a single point comes back in a new
		// one-element array.
		if(p0==null) return null;
		if(p0.length==0) return null;
		if(p0.length==1) {
			Point3d[] p1 = new Point3d[1];
			p1[0] = p0[0];
			return p1;
		}

		ArrayList<Point3d> al = new ArrayList<Point3d>(p0.length);
		al.add(p0[0]);
		//直前に追加した点
		Point3d p1 = p0[0];
		for(int ii=1; ii<p0.length; ii++) {
			// Exact double comparison, with no tolerance; points that differ only by rounding are
			// all kept.
			if((p1.x != p0[ii].x)
					|| (p1.y != p0[ii].y)
					|| (p1.z != p0[ii].z)) {
				al.add(p0[ii]);
				p1 = p0[ii];
			}
		}
		return al.toArray(new Point3d[al.size()]);
	}

	/**
	 * 始点と終点の三次元座標値が同じであれば、終点を削除する。
	 * @param point3d0 点列
	 * @return 処理後の点列
	 */
	static Point3d[] removeSameLast(Point3d[] point3d0) {
		if(point3d0==null) return point3d0;
		if(point3d0.length<2) return point3d0;

		// Drops the closing point of a ring whose last point repeats the first, so [A,B,C,A]
		// becomes [A,B,C]; otherwise the same array object is returned.
		final int endNo = point3d0.length - 1;
		//始点と終点の一致を確認
		if(point3d0[0].x == point3d0[endNo].x
				&& point3d0[0].y == point3d0[endNo].y
				&& point3d0[0].z == point3d0[endNo].z) {
			Point3d[] p = new Point3d[point3d0.length - 1];
			for(int ii=0; ii<point3d0.length - 1; ii++) {
				p[ii] = point3d0[ii];
			}
			return p;
		}else {
			return point3d0;
		}
	}

	/**
	 * 点を回転する（元データは上書き）。<br>
	 * @param r 回転角（ラジアン）
	 */
	public static final void rotate(Point3d point0,final double r) {
		// A zero angle skips the trigonometry entirely.
		if(r==0.0) return ;

		double sinr = Math.sin(r);
		double cosr = Math.cos(r);
		double w0 = point0.x ;
		double w1 = point0.y ;
		// Counterclockwise rotation about the origin in the XY plane, with z unchanged; w0 and w1
		// keep the old x and y so that y is computed from the original x. With r = π/2, (1,0)
		// becomes about (0,1).
		point0.x = w0*cosr - w1*sinr ;
		point0.y = w0*sinr + w1*cosr ;
	}

	/**
	 * 点列を回転する（元データは上書き）。<br>
	 * @param r 回転角（ラジアン）
	 */
	public final static void rotate(Point3d[] point0,final double r) {
		if(r==0.0) return ;

		double sinr = Math.sin(r);
		double cosr = Math.cos(r);
		for(int ii=0; ii<point0.length ;ii++) {
			double w0 = point0[ii].x ;
			double w1 = point0[ii].y ;
			point0[ii].x = w0*cosr - w1*sinr ;
			point0[ii].y = w0*sinr + w1*cosr ;
		}
	}

	/**
	 * Rotates every point of every row about the origin by r radians, overwriting x and y and
	 * leaving z unchanged.
	 */
	public final static void rotate(Point3d[][] point0,final double r) {
		if(r==0.0) return ;

		double sinr = Math.sin(r);
		double cosr = Math.cos(r);
		for(int ii=0; ii<point0.length ;ii++) {
			for(int jj=0; jj<point0[ii].length; jj++) {
				double w0 = point0[ii][jj].x ;
				double w1 = point0[ii][jj].y ;
				point0[ii][jj].x = w0*cosr - w1*sinr ;
				point0[ii][jj].y = w0*sinr + w1*cosr ;
			}
		}
	}

	/**
	 * Point3d[]型の座標値を丸める。<br>
	 * @param amount 丸める単位（例えば、小数点以下二桁目で丸める場合は0.01）
	 */
	public static void roundXyz(Point3d[] point3d0, double amount) {
		if(point3d0==null) return;
		for(int ii=0; ii<point3d0.length; ii++) {
			roundXyz(point3d0[ii], amount);
		}
	}

	/**
	 * Point3d型の座標値を丸める。<br>
	 * @param amount 丸める単位（例えば、小数点以下二桁目で丸める場合は0.01）
	 */
	public static void roundXyz(Point3d point3d0, double amount) {
		// Snaps each coordinate to the nearest multiple of amount: with 0.01, 1.236/0.01 = 123.6
		// rounds to 124, giving 1.24.
		point3d0.x = Math.round(point3d0.x / amount) * amount;
		point3d0.y = Math.round(point3d0.y / amount) * amount;
		point3d0.z = Math.round(point3d0.z / amount) * amount;
	}
	/**
	 * Point3d型の座標値を丸める。<br>
	 * 座標値と丸める場所の関係は、Geom1d.roundDecimal(double,int)を参照<br>
	 */
	public static void roundXyz(Point3d point3d0, int decimal) {
		point3d0.x = Geom1d.roundDecimal(point3d0.x,decimal);
		point3d0.y = Geom1d.roundDecimal(point3d0.y,decimal);
		point3d0.z = Geom1d.roundDecimal(point3d0.z,decimal);
	}
	/**
	 * Point3d[]型の座標値を丸める。<br>
	 * 座標値と丸める場所の関係は、Geom1d.roundDecimal(double,int)を参照<br>
	 */
	public static void roundXyz(Point3d[] point3d0, int decimal) {
		if(point3d0==null) return;
		if(point3d0.length==0) return;

		for(int ii=0; ii<point3d0.length; ii++) {
			point3d0[ii].x = Geom1d.roundDecimal(point3d0[ii].x,decimal);
			point3d0[ii].y = Geom1d.roundDecimal(point3d0[ii].y,decimal);
			point3d0[ii].z = Geom1d.roundDecimal(point3d0[ii].z,decimal);
		}
	}

	/**
	 * 2次元平面座標値をアフィン変換をする。<br>
	 */
	public static void transformXy(Point3d point0,double [][]u) {
		double   px, py;

		// u is read as a row-major 3x3 affine matrix, using only its first two rows; both results
		// go into temporaries first so that the new x does not feed into y.
		px = u[0][0]*point0.x + u[0][1]*point0.y + u[0][2];
		py = u[1][0]*point0.x + u[1][1]*point0.y + u[1][2];
		point0.x = px;
		point0.y = py;
	}
	public static void transformXy(Point3d point0,Matrix3d u) {
		double   px, py;

		// The original x and y are saved before overwriting, so both outputs use the untransformed
		// values.
		px = point0.x;
		py = point0.y;

		point0.x = u.m00*px + u.m01*py + u.m02 ;
		point0.y = u.m10*px + u.m11*py + u.m12 ;
	}

	/**
	 * 緯度経度の座標値を平面直角座標の値に変換する。<br>
	 * 標高値は変更しない。<br>
	 * @param coordSystemNumber 座標系番号
	 * @return 成功したらtrue、失敗したらfalse
	 */
	public static boolean transformToXY(Point3d point0,int coordSystemNumber) {
		// x is passed as longitude and y as latitude, in degrees; on success BL2XY holds the plane
		// coordinates in its static fields.
		if( !BL2XY.calcXYDegree(point0.x, point0.y, coordSystemNumber)) {
			ErrorLog.println("Point3dUtil::transformToXY cannot transform");
			return false;
		}
		point0.x = BL2XY.coordinateX;
		point0.y = BL2XY.coordinateY;
		return true;
	}

	/**
	 * 緯度経度の座標値を平面直角座標の値に変換する。<br>
	 * 標高値は変更しない。<br>
	 * @param coordSystemNumber 座標系番号
	 * @return 成功したらtrue、失敗したらfalse
	 */
	public static boolean transformToXY(Point3d[] point3d0,int coordSystemNumber) {
		if(point3d0==null) return false;
		if(point3d0.length==0) return false;
		// Stops at the first point that fails, and the points converted before it stay
		// overwritten.
		for(int ii=0; ii<point3d0.length; ii++) {
			if( !BL2XY.calcXYDegree(point3d0[ii].x, point3d0[ii].y, coordSystemNumber)) {
				ErrorLog.println("Point3dUtil::transformToXY cannot transform");
				return false;
			}
			point3d0[ii].x = BL2XY.coordinateX;
			point3d0[ii].y = BL2XY.coordinateY;
		}
		return true;
	}


	/**
	 * 緯度経度の座標値を平面直角座標の値に変換する。<br>
	 * 旧日本測地系使用。<br>
	 * 標高値は変更しない。<br>
	 * @param coordSystemNumber 座標系番号
	 * @return 成功したらtrue、失敗したらfalse
	 */
	public static boolean transformToXY_TokyoDatum(Point3d point0,int coordSystemNumber) {
		// Same as transformToXY but projects with BL2XYTokyoDatum on the old Tokyo datum.
		if( !BL2XYTokyoDatum.calcXYDegree(point0.x, point0.y, coordSystemNumber)) {
			ErrorLog.println("Point3dUtil::transformToXY_TokyoDatum cannot transform");
			return false;
		}
		point0.x = BL2XYTokyoDatum.coordinateX;
		point0.y = BL2XYTokyoDatum.coordinateY;
		return true;
	}

	/**
	 * 平面直角座標を緯度経度の値に変換する。<br>
	 * Point3d型の標高値はそのままにする。<br>
	 * @param coordSystemNumber 座標系番号
	 * @return 成功したらtrue、失敗したらfalse
	 */
	public static boolean transformToBL(Point3d point0,int coordSystemNumber) {
		if( !BL2XY.calcBL(point0.x, point0.y, coordSystemNumber)) {
			ErrorLog.println("Point3dUtil::transformToBL fail coordSystemNumber=" + coordSystemNumber);
			return false;
		}
		// calcBL yields radians; x receives longitude L and y latitude B, in degrees, matching the
		// order the XY conversions expect.
		point0.x = Math.toDegrees(BL2XY.radianL);
		point0.y = Math.toDegrees(BL2XY.radianB);
		return true;
	}

	/**
	 * 平面直角座標を緯度経度の値に変換する。<br>
	 * Point3d型の標高値はそのままにする。<br>
	 * 旧日本測地系使用。<br>
	 * @param coordSystemNumber 座標系番号
	 * @return 成功したらtrue、失敗したらfalse
	 */
	private static boolean transformToBL_TokyoDatum(Point3d point0,int coordSystemNumber) {
		if( !BL2XYTokyoDatum.calcBL(point0.x, point0.y, coordSystemNumber)) {
			ErrorLog.println("Point3dUtil::transformToBL_TokyoDatum fail coordSystemNumber=" + coordSystemNumber);
			return false;
		}
		// Same axis order as transformToBL: x becomes longitude and y latitude, in degrees.
		point0.x = Math.toDegrees(BL2XYTokyoDatum.radianL);
		point0.y = Math.toDegrees(BL2XYTokyoDatum.radianB);
		return true;
	}

	/**
	 * 座標値を平行移動する
	 * @param point0 移動する点
	 * @param dx    X軸方向の移動量
	 * @param dy    Y軸方向の移動量
	 */
	public static final void translate(Point3d point0, final double dx, final double dy) {
		// Only x and y move; z is never changed.
		if(dx==0.0 && dy==0.0) return;
		point0.x += dx;
		point0.y += dy;
	}

	/**
	 * 座標値を平行移動する
	 * @param point0 移動する点（point0が示す配列の内容が、上書きされる）
	 * @param dx    X軸方向の移動量
	 * @param dy    Y軸方向の移動量
	 */
	public final static void translate(Point3d[] point0, final double dx, final double dy){
		if( dx==0.0 && dy==0.0) return;
		for( int ii=0; ii<point0.length; ii++){
			point0[ii].x += dx;
			point0[ii].y += dy;
		}
	}


	/**
	 * ArrayListをSystem.arraycopyでPoint3d[]に変換する。
	 * @param point3d Point3dのArrayListデータ
	 * @return 変換結果か、データが無ければnull
	 */
	public static Point3d[] systemArraycopy(ArrayList point3d) {
		if(point3d.isEmpty())	return null;

		Object[] s = point3d.toArray();
		Point3d[] newArray = new Point3d[s.length];
		// Every element must be a Point3d, or System.arraycopy throws ArrayStoreException.
		System.arraycopy(s, 0, newArray, 0, s.length);
		return newArray;
	}
	/**
	 * HashSetをSystem.arraycopyでPoint3d[]に変換する。
	 * @param point3d Point3dのHashSetデータ
	 * @return 変換結果か、データが無ければnull
	 */
	public static Point3d[] systemArraycopy(HashSet point3d) {
		if(point3d==null)	return null;
		if(point3d.isEmpty())	return null;

		Object[] s = point3d.toArray();
		Point3d[] newArray = new Point3d[s.length];
		System.arraycopy(s, 0, newArray, 0, s.length);
		return newArray;
	}

	/**
	 * XY平面座標値が重複している重複点を削除する。<br>
	 * 重複点のZ値は、最小値もしくは最大値を残す。<br>
	 * @param point3d0 点列
	 * @param isMinZ 最小値を残す場合はtrue
	 * @return 重複点を削除した点列、失敗した場合はnull
	 */
	public static Point3d[] removeSameXy(Point3d[] point3d0, boolean isMinZ){
		if(point3d0==null) return null;
		if(point3d0.length==1) return point3d0;

		// Works on copies, so the caller's points keep their own z values.
		Point3d[] p3 = new Point3d[point3d0.length];
		for(int ii=0; ii<point3d0.length; ii++){
			p3[ii] = new Point3d(point3d0[ii].x, point3d0[ii].y, point3d0[ii].z);
		}

		//重複点を削除
		Rect2d r = new Rect2d();
		// The bounding rectangle of all points sizes the PointChecker's search area.
		r.expand(point3d0);
		PointChecker pCheck = new PointChecker(r, point3d0.length);
		int countSame = 0;	//同じ点の数
		for(int ii=0; ii<p3.length; ii++){
			// The first point at an XY position is stored with itself as source, and later points
			// at that position only adjust its z.
			Point3s point3s = pCheck.searchPoint(p3[ii].x, p3[ii].y, null, true);
			if(point3s==null){
				pCheck.addPoint(p3[ii], p3[ii]);
			}else{
				//同じ座標が見つかる
				Point3d p = (Point3d)point3s.getSource();
				if(isMinZ){
					// For three points at one XY position with z 5, 2 and 7, isMinZ keeps 2 and
					// otherwise keeps 7.
					if(p3[ii].z < p.z) p.z = p3[ii].z;
				}else{
					if(p3[ii].z > p.z) p.z = p3[ii].z;
				}
				countSame++;
			}
		}
		Chk.wrt("Point3dUtil::removeSameXy countSame = " + Fmt.insertComma(countSame));

		//重複したものは削除
		Point3s[] point3s = pCheck.getPoint3sArray();
		if(point3s==null){
			ErrorLog.println("Point3dUtil::removeSameXy point3s is null");
			return null;
		}else{
			p3 = new Point3d[point3s.length];
			for(int ii=0; ii<point3s.length; ii++){
				p3[ii] = (Point3d)point3s[ii].getSource();
			}
		}
		return p3;
	}

	/**
	 * Tky2JgdPar型を利用して測地系を変換する。
	 * @param read_Tky2JgdPar シフトパラメタ（null又は範囲外の場合は計算式で変換）
	 * @param point3d0 変換する点
	 * @param isChangeXY 点がXY平面直角座標で記録されてる場合は、<br>
	 * 			このフラグをtrueにすればXY値のまま返される。<br>
	 * @param isTokyoDatum 旧日本測地系から変換する場合はtrue
	 * @param coordSystemNumber 座標系番号
	 * @return 成功→true
	 */
	public static boolean transformByTky2Jgd(Tky2JgdPar read_Tky2JgdPar,
			Point3d point3d0,
			boolean isChangeXY,
			boolean isTokyoDatum,
			int coordSystemNumber){
		//緯度経度座標に変換
		if(isChangeXY){
			// Steps run in order: plane coordinates to degrees, datum shift in degrees, then back
			// to plane coordinates.
			if(isTokyoDatum){
				// Input in Tokyo datum XY is unprojected with the Tokyo projection, and JGD input
				// with the standard one.
				if( !transformToBL_TokyoDatum(point3d0, coordSystemNumber) ) return false;
			}else{
				if( !transformToBL(point3d0, coordSystemNumber) )  return false;
			}
		}

		//変換
		if(read_Tky2JgdPar==null
				|| !read_Tky2JgdPar.calculateShift(point3d0.y, point3d0.x,isTokyoDatum)){
			//シフトパラメタ無し、又はその範囲外
			PointBLH pBLH = new PointBLH();
			// Without a parameter table, or when the point lies outside it, closed formulas
			// convert the point instead; calculateShift takes latitude y before longitude x.
			if(isTokyoDatum){
				if( !TKY2JGD.Tokyo97toITRF94(point3d0.y, point3d0.x, pBLH) ){
					ErrorLog.println("Point3dUtil::transformTky2JGD fail Tokyo97toITRF94");
					return false;
				}
				point3d0.x = pBLH.getDegreeX();
				point3d0.y = pBLH.getDegreeY();
			}else{
				if( !TKY2JGD.ITRF94toTokyo97(point3d0.y, point3d0.x, pBLH) ){
					ErrorLog.println("Polyline3d::transformTky2JGD fail ITRF94toTokyo97");
					return false;
				}
				point3d0.x = pBLH.getDegreeX();
				point3d0.y = pBLH.getDegreeY();
			}
		}else{
			//シフトパラメタ利用
			double db;
			double dl;
			db = read_Tky2JgdPar.getDifferenceDegreeB();
			dl = read_Tky2JgdPar.getDifferenceDegreeL();
			// Table differences are added when going from Tokyo to JGD and subtracted when going
			// back.
			if(isTokyoDatum){
				point3d0.x += dl;
				point3d0.y += db;
			}else{
				point3d0.x -= dl;
				point3d0.y -= db;
			}
		}

		//平面直角座標系に変換
		if(isChangeXY){
			// After the shift the point is in the other datum, so Tokyo input is reprojected with
			// the JGD projection, and JGD input with the Tokyo one.
			if(isTokyoDatum){
				if( !transformToXY(point3d0, coordSystemNumber) )  return false;
			}else{
				if( !transformToXY_TokyoDatum(point3d0, coordSystemNumber) )  return false;
			}
		}
		return true;

	}

	/**
	 * 標高値が高い順に並べる。
	 * @param point3d0 点列
	 * @return 並べ替えた点列
	 */
	public static Point3d[] sortFromHighest(Point3d[] point3d0){
		if(point3d0==null) return null;
		if(point3d0.length<=1) return point3d0;

		//標高値が高い順に並べる
		SortDouble[] s0 = new SortDouble[point3d0.length];
		for(int ii=0; ii<point3d0.length; ii++){
			s0[ii] = new SortDouble(point3d0[ii].z, point3d0[ii]);
		}
		// The sorted array is read from its end, reversing the order Arrays.sort gives the
		// SortDouble keys.
		Arrays.sort(s0);

		Point3d[] s0New = new Point3d[s0.length];
		for(int ii=0, jj=s0.length-1; ii<s0.length; ii++,jj--){
			s0New[ii] = (Point3d)s0[jj].getObject();
		}
		return s0New;
	}

	/**
	 * XY座標の重複点があるかを出力に出す。<br>
	 * @param point3d0 点列
	 */
	static public void checkSameXy(Point3d[] point3d0){
		if(point3d0==null) return;
		Chk.wrt("Point3dUtil::checkSameXy start point3d.length=" + point3d0.length);
		if(point3d0.length<2) return;
		int count = 0;
		// Checks every pair, so three points sharing one XY position count as three pairs.
		for(int ii=0; ii<point3d0.length-1; ii++){
			for(int jj=ii+1; jj<point3d0.length; jj++){
				if( point3d0[ii].x==point3d0[jj].x
						&& point3d0[ii].y==point3d0[jj].y){
					Chk.wrt("Point3dUtil::checkSameXy ii="+ii+" jj="+jj+" "+point3d0[ii].x+","+point3d0[ii].y+ " " + point3d0[ii].z);
					count++;
				}
			}
		}
		Chk.wrt("Point3dUtil::checkSameXy end count="+count);
	}


	/**
	 * 格子点のグリッドのサイズを返すのに使用。<br>
	 * 格子点用の点列（データ数は3つ以上の前提）<br>
	 * 隣り合う点の差のうち、0より大きい最小の値をグリッドサイズとする。<br>
	 * @param point3d0 点列
	 * @return {x方向のグリッドサイズ,y方向のグリッドサイズ}、失敗した場合はnull
	 */
	static public double[] getGridSize(Point3d[] point3d0){
		Chk.wrt("Point3dUtil::getGridSize start");
		if(point3d0==null){
			ErrorLog.println("Point3dUtil::getGridSize point3d is null");
			return null;
		}
		if(point3d0.length<3){
			ErrorLog.println("Point3dUtil::getGridSize point3d.length = " + point3d0.length);
			return null;
		}
		double sizeX=Double.MAX_VALUE;
		double sizeY=Double.MAX_VALUE;
		// first always trails ii by one, so only neighbouring points are compared: x values
		// 0,0,10,10 give differences 0,10,0 and a size of 10.
		int first = 0;
		for(int ii=1; ii<point3d0.length; ii++){
			double dx = Math.abs(point3d0[ii].x - point3d0[first].x);
			double dy = Math.abs(point3d0[ii].y - point3d0[first].y);
			if(dx>0.0 && dx<sizeX) sizeX = dx;
			if(dy>0.0 && dy<sizeY) sizeY = dy;
			first++;
		}
		Chk.wrt("Point3dUtil::getGridSize end");
		// A MAX_VALUE left in place means no neighbouring pair differed on that axis, such as a
		// single row or column.
		if(sizeX==Double.MAX_VALUE
				|| sizeY==Double.MAX_VALUE){
			ErrorLog.println("Point3dUtil::getGridSize fail sizeX="+sizeX+ " sizeY="+sizeY);
			return null;
		}
		double[] d = new double[2];
		d[0] = sizeX;
		d[1] = sizeY;
		return d;
	}

	/**
	 * point0のxとyの値を入れ替える。
	 * @param point0 点
	 */
	public static void exchangeXY(Point3d point0) {
		double temp = point0.x;
		point0.x = point0.y;
		point0.y = temp;
	}


	/**
	 * 二点間の距離、但しZ値は無視
	 * @param p0 始点
	 * @param p1 終点
	 * @return 平面上の距離
	 */
	public static double getDistance2D(Point3d p0,Point3d p1){
		// Z is ignored: (0,0,9) and (3,4,0) are 5 apart.
		double dx = p1.x - p0.x;
		double dy = p1.y - p0.y;
		return Math.sqrt(dx*dx + dy*dy);
	}

	/**
	 * Point3d.toString()の出力の逆変換
	 * @param string0 文字列
	 * @return 点、変換できなければnull
	 */
	public static Point3d parseString0(String string0) {
		// The text between the first '[' and the first ']' is used; without such a pair the result
		// is null.
		int iLeft = string0.indexOf('[');
		int iRight = string0.indexOf(']');
		if(iLeft < 0 || iRight <= iLeft) {
			Chk.wrt("Point3dUtil::parseString0 return null for string0 = " + string0);
			return null;
		}

		// The end index iRight-1 also leaves out the character just before ']'.
		String str = string0.substring(iLeft+1,iRight-1);
		String[] str2 = StringUtil.parseColonToString(str);
		if(str2==null) {
			Chk.wrt("Point3dUtil::parseString0 string2 is null");
			return null;
		}

		if(str2.length==3) {
			for(int ii=0; ii<3; ii++) {
				// The first two characters of each field are dropped before parsing it as a
				// number.
				str2[ii] = str2[ii].substring(2,str2[ii].length());
			}
			double x = StringUtil.parseDouble(str2[0]);
			double y = StringUtil.parseDouble(str2[1]);
			double z = StringUtil.parseDouble(str2[2]);
			return new Point3d(x,y,z);
		}else {
			Chk.wrt("Point3dUtil::parseString0 return null for string0 = " + string0);
			return null;
		}
	}

	/**
	 * 点列からポリーラインを生成する。
	 * @param point3d0 点列
	 * @return ポリーライン
	 */
	public static Polyline3d createPolyline3d(Point3d[] point3d0) {
		if(point3d0==null){
			ErrorLog.println("Point3dUtil::createPolyline3d point3d is null");
			return null;
		}
		if(point3d0.length<2){
			ErrorLog.println("Point3dUtil::createPolyline3d point3d.length = " + point3d0.length);
			return null;
		}
		// Copies coordinates through add, so the polyline does not hold the caller's Point3d
		// objects.
		Polyline3d polyline = new Polyline3d(point3d0.length);
		for(int ii=0; ii<point3d0.length; ii++) {
			polyline.add(point3d0[ii].x,point3d0[ii].y,point3d0[ii].z);
		}
		return polyline;
	}

	/**
	 * RectGridBLを使って、点の高さを変換する<br>
	 * @param point3d0		点。z<=-999.0は、高さがないと判断し、高さ変換はしない
	 * @param coordSystemNumber 座標系番号
	 * @param rectGrid		変換に使うRectGridBL
	 * @param invert trueであれば逆変換する
	 * @return	成功すればtrue
	 */
	public static boolean transoformByPatchJGD_z(Point3d point3d0,
			int coordSystemNumber,
			RectGridBL rectGrid,
			boolean invert
			) {
		// A z of -999 or below marks a missing height and counts as success without any change.
		if(point3d0.z<=-999) return true;
		Point3d point3d_cd = PARFileUtil.transoform_z(
				point3d0.x,
				point3d0.y,
				point3d0.z,
				coordSystemNumber,
				rectGrid,
				invert
				);
		// Only z is taken from the result; x and y stay as given.
		if(point3d_cd!=null) {
			point3d0.z = point3d_cd.z;
			return true;
		}else {
			Chk.wrt("Point3dUtil::transoformByPatchJGD_z fail");
			return false;
		}
	}
}
