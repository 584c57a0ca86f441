/*
 * Holds a rectangular grid of points as parallel 2-D arrays indexed [i][j]: X, Y and Z, plus
 * optional attribute strings, attribute objects and validity flags. A Z at or below -999 marks a
 * missing point, and every method that reads heights applies that test. Besides queries, extents,
 * triangulation and contour segments, it traces flow paths cell to cell and builds catchment and
 * outline polygons. processFlowingDown0 must run before processFlowingDownSegment or
 * getCatchmentAreaPolygon, because it creates the direction, pass-count and catchment arrays they
 * read. Visibility from a viewpoint runs as processVisibility00, then processVisibility10, then
 * processVisibility20 or processVisibility30, each taking the previous boolean grid.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.net.NetPathUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/** このクラスは、
 * X和、Y和、Z値を持つ四角形のGridクラスである。<br>
 * 点が存在しなければZ値 = -999.で表す。<br>
*/
//************************************************************************************
public class QuadrangleGridXy
//************************************************************************************
{
	/**
	 * 流下方向を未取得を表す Index定数<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_YET = 0;

	/**
	 * 流下方向を表す Index定数<br>
	 * 右上<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_1 = 1;

	/**
	 * 流下方向を表す Index定数<br>
	 * 上<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_2 = 2;

	/**
	 * 流下方向を表す Index定数<br>
	 * 左上<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_3 = 3;

	/**
	 * 流下方向を表す Index定数<br>
	 * 左<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_4 = 4;

	/**
	 * 流下方向を表す Index定数<br>
	 * 左下<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_5 = 5;

	/**
	 * 流下方向を表す Index定数<br>
	 * 下<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_6 = 6;

	/**
	 * 流下方向を表す Index定数<br>
	 * 右下<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_7 = 7;

	/**
	 * 流下方向を表す Index定数<br>
	 * 右<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_8 = 8;

	/**
	 * 流下の終点を表す Index定数<br>
	 */
	private static final byte FLOWING_DOWON_INDEX_TERMINAL = 9;

	/**
	 * X和法線のdoubleへの参照<br>
	 */
	private double[][] quadrangleX;

	/**
	 * Y和法線のdoubleへの参照<br>
	 */
	private double[][] quadrangleY;

	/**
	 * Z値法線のdoubleへの参照<br>
	 */
	private double[][] quadrangleZ;

	/**
	 * 属性文字列法線のStringへの参照<br>
	 */
	private String[][] quadrangleA;

	/**
	 * GML属性Objectの参照<br>
	 */
	private Object[][] quadrangleO;

	/**
	 * 有効な点かどうかを表すデータ<br>
	 */
	private boolean[][] quadrangleV;

	/**
	 * X和法線の個数<br>
	 */
	private int numberX;

	/**
	 * Y和法線の個数<br>
	 */
	private int numberY;

	/**
	 * 流下方向のデータ<br>
	 */
	private byte[][] flowingDownIndex;

	/**
	 *  ある点を通過する勾配が存在する回数
	 */
	private int[][] flowingDownCounter;

	/**
	 * 流域限定の場合の対象域に含まれる点
	 */
	private boolean[][] catchmentArea;

	/** フィルタありの流下方向の点の高さを格納する
	 * <br>
	 * nullでない場合、流下方向の計算にquadrangleZの代わりに使用する。
	 * <br>
	 */
	private double[][] filterdAlti;
	
	//==================================================================
	/** コンストラクタ
	 *
	 * @param quadrangleX ArgCalcのquadrangleX
	 * @param quadrangleY ArgCalcのquadrangleY
	 * @param startZ ArgCalcのquadrangleZ
	 * @param quadrangleA ArgCalcのquadrangleA
	 */
	//==================================================================
	public QuadrangleGridXy(double[][] quadrangleX,
			                double[][] quadrangleY,
							double[][] startZ,
							String[][] quadrangleA)
	//==================================================================
	{
		// Passes null for the attribute objects and the validity flags. With no flags,
		// getPointSizeValid returns -1; createPoint3dValid, getRect3dValid and createTriPointValid
		// log and return null; getV returns false.
		this(quadrangleX,
	         quadrangleY,
			 startZ,
			 quadrangleA,
			 null,
			 null);
	}
	
	//==================================================================
	/** コンストラクタ
	 *
	 * @param quadrangleX ArgCalcのquadrangleX
	 * @param quadrangleY ArgCalcのquadrangleY
	 * @param startZ ArgCalcのquadrangleZ
	 * @param quadrangleA ArgCalcのquadrangleA
	 * @param quadrangleO GML属性Object
	 * @param quadrangleV 有効な点かどうか
	 */
	//==================================================================
	public QuadrangleGridXy(double[][] quadrangleX,
			                double[][] quadrangleY,
							double[][] startZ,
							String[][] quadrangleA,
							Object[][] quadrangleO,
							boolean[][] quadrangleV)
	//==================================================================
	{
		//------------------------------------------------------------------
		// データの参照
		//------------------------------------------------------------------
		this.quadrangleX = quadrangleX;
		// The arrays are kept by reference, not copied, so processChangeElevationForLake and
		// processFillHole write straight into the caller's Z array, and outside changes show up
		// here.
		this.quadrangleY = quadrangleY;
		this.quadrangleZ = startZ;
		this.quadrangleA = quadrangleA;
		this.quadrangleO = quadrangleO;
		this.quadrangleV = quadrangleV;

		//------------------------------------------------------------------
		// 格子点の個数
		//------------------------------------------------------------------
		this.numberX = quadrangleX.length;
		// The column count comes from row 0 only, so every row of X, Y and Z must have the same
		// length and at least one row must exist. Methods that loop to numberX and numberY and
		// those that loop over each row's own length agree only on such a rectangular grid.
		this.numberY = quadrangleX[0].length;
	}
	
	//==================================================================
	/** チェックリストに出力する
 	 *
	 *   @param isSkipUndefined 高さが未定義の場合除くか
	 *   @param checkInfo チェックリストでの出力 のチェック結果
	 */
	//==================================================================
	public void chkWrt(boolean isSkipUndefined, CheckInfo checkInfo)
	//==================================================================
	{
		// ids start at 1 and advance only for points actually written, so skipped undefined points
		// leave no gaps in the numbering; the label keeps the grid indices i and j.
		int id = 0;
		for(int i = 0; i < quadrangleX.length; i++){
			for(int j = 0; j < quadrangleX[i].length; j++){
				// With isSkipUndefined false, missing points are written too, with their sentinel
				// Z, so the check list shows the full grid.
				if(isSkipUndefined && quadrangleZ[i][j] <= -999.){
					continue;
				}
				Point3d point3d = new Point3d(quadrangleX[i][j], quadrangleY[i][j], quadrangleZ[i][j]);
				
				id++;
				checkInfo.addInfo(id, "QuadrangleGridXy point x=" + i + " y=" + j,  point3d, point3d);
			}
		}
	}
	
	//==================================================================
	/** X和法線の個数を返す
	 *
	 * @return X和法線の個数
	 */
	//==================================================================
	int getNumberX()
	//==================================================================
	{
		// Set once in the constructor from quadrangleX.length.
		return numberX;
	}

	//==================================================================
	/**
	 *  Y和法線の個数を返す
	 *
	 * @return Y和法線の個数
	 */
	//==================================================================
	int getNumberY()
	//==================================================================
	{
		return numberY;
	}

	//==================================================================
	/** Z値が定義された点の数を返す<br>
	 * <br>
	 * @return Z値が定義された点の数 <br>
	 */
	//==================================================================
	public int getPointSize()
	//==================================================================
	{
		// Counts every cell whose Z is strictly above -999, walking each row's own length.
		// Example: a 3x3 grid with two cells at -999 gives 7.
		int size = 0;
	
		for(int i = 0; i < quadrangleZ.length; i++){
			for(int j = 0; j < quadrangleZ[i].length; j++){
				if(quadrangleZ[i][j] > -999. ){
					size++;
				}
			}
		}

		return size;
	}

	//==================================================================
	/**
	 *  有効な点の数を返す<br>
	 * @return 有効な点の数（quadrangleVがnullの場合は-1）
	 */
	//==================================================================
	public int getPointSizeValid()
	//==================================================================
	{
		//---------------------------------------------------
		// quadrangleVがnullの場合
		//---------------------------------------------------
		if(quadrangleV == null){
			// -1 lets a caller tell "no validity flags at all" apart from "flags present but none
			// true", which gives 0.
			ErrorLog.println("QuadrangleGridXy::getPointSizeValid quadrangleV is null");
			return -1;
		}

		// Loops over the Z array's shape but reads only the flags, so the flag array must be at
		// least as large. A flagged point counts even if its Z is the sentinel.
		int size = 0;
		for(int i = 0; i < quadrangleZ.length; i++){
			for(int j = 0; j < quadrangleZ[i].length; j++){
				if(quadrangleV[i][j] == true ){
					size++;
				}
			}
		}
		return size;
	}

	//==================================================================
	/** グリッドのZ値が定義された点を配列に入れて返す
	 * .
	 * @return グリッドの点の配列
	 */
	//==================================================================
	public Point3d[] createPoint3d()
	//==================================================================
	{
		//-------------------------------------------------------------------
		// 配列サイズの見積もり
		//-------------------------------------------------------------------
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(1000000);

		// The initial capacity of 1,000,000 only sizes the first allocation; the list still grows
		// past it. Points come out in row-major order: all j for i = 0, then i = 1, and so on.
		for(int i = 0; i < quadrangleZ.length; i++){
			for(int j = 0; j < quadrangleZ[i].length; j++){
				if(quadrangleZ[i][j] > -999.0){
					arrayList.add(new Point3d(quadrangleX[i][j], quadrangleY[i][j], quadrangleZ[i][j]));
				}
			}
		}
		// Callers get null, never an empty array, when no point has a defined Z.
		if(arrayList.isEmpty()){

			return null;

		}
		// Point3dUtil.systemArraycopy turns the list into the returned array.
		return Point3dUtil.systemArraycopy(arrayList);
	}

	//==================================================================
	/**
	 * 有効かどうかのフラグを使用して、quadrangleXyzの点を配列 に変換する。<br>
	 *
	 * @return  有効かどうかのフラグを使用して、quadrangleXyzの点を配列
	 */
	//==================================================================
	public Point3d[] createPoint3dValid()
	//==================================================================
	{
		//---------------------------------------------------
		// quadrangleVがnullの場合
		//---------------------------------------------------
		if(quadrangleV == null){
			// Without flags there is nothing to select by, so null is returned after logging.
			ErrorLog.println("QuadrangleGridXy::createPoint3dValid quadrangleV is null");
			return null;
		}
		
		//-------------------------------------------------------------------
		// 配列サイズの見積もり
		//-------------------------------------------------------------------
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(1000000);

		// Selection uses the flag alone and does not test Z, so a flagged cell with a sentinel
		// height is emitted with that height.
		for(int i = 0; i < quadrangleZ.length; i++){
			for(int j = 0; j < quadrangleZ[i].length; j++){
				if(quadrangleV[i][j]){
					arrayList.add(new Point3d(quadrangleX[i][j], quadrangleY[i][j], quadrangleZ[i][j]));
				}
			}
		}
		// As in createPoint3d, an empty selection yields null rather than a zero-length array.
		if(arrayList.isEmpty()){
			return null;
		}
		return Point3dUtil.systemArraycopy(arrayList);
	}

	//==================================================================
	/**
	 * 四角形の格子点のX座標を返す
	 *
	 * @param ix  X軸方向のindex
	 * @param iy  Y軸方向のindex
	 */
	//==================================================================
	public double getX(int ix, int iy)
	//==================================================================
	{

		// An index outside 0..numberX-1 or 0..numberY-1 is logged and yields 0 instead of
		// throwing.
		if(ix<0 || ix>=numberX || iy<0 || iy>=numberY){
			ErrorLog.println("QuadrangleGridXy::getX indexX=" + ix + " indexY=" + iy);
			return 0;
		}

		return quadrangleX[ix][iy];

	}

	//==================================================================
	/**
	 * 四角形の格子点のY座標を返す
	 *
	 * @param ix  X軸方向のindex
	 * @param iy  Y軸方向のindex
	 */
	//==================================================================
	public double getY(int ix, int iy)
	//==================================================================
	{
		// Same bounds rule as getX: out-of-range indices are logged and give 0.
		if(ix<0 || ix>=numberX || iy<0 || iy>=numberY){
			ErrorLog.println("QuadrangleGridXy::getY indexX=" + ix + " indexY=" + iy);
			return 0;
		}

		return quadrangleY[ix][iy];

	}

	//==================================================================
	/**
	 * 四角形の格子点のZ座標を返す
	 *
	 * @param ix  X軸方向のindex
	 * @param iy  Y軸方向のindex
	 */
	//==================================================================
	public double getZ(int ix, int iy)
	//==================================================================
	{
		// Out-of-range indices return 0, not the -999 sentinel, after logging.
		if(ix<0 || ix>=numberX || iy<0 || iy>=numberY){
			ErrorLog.println("QuadrangleGridXy::getZ indexX=" + ix + " indexY=" + iy);
			return 0;
		}

		return quadrangleZ[ix][iy];

	}

	//==================================================================
	/** 有効な位置かどうかを返す
	 *
	 * @param ix  X軸方向のindex
	 * @param iy  Y軸方向のindex
	 */
	//==================================================================
	public boolean getV(int ix, int iy)
	//==================================================================
	{
		// When either array is missing this returns false at once and writes no log; the range
		// check runs only after that.
		if(quadrangleZ == null || quadrangleV == null){
			return false;
		}

		if(ix<0 || ix>=numberX || iy<0 || iy>=numberY){
			ErrorLog.println("QuadrangleGridXy::getV indexX=" + ix + " indexY=" + iy);
			return false;
		}

		return quadrangleV[ix][iy];

	}

	//==================================================================
	/**
	 * -999.0以外の点の数を返す
	 * @return -999.0以外の点の数
	 */
	//==================================================================
	public int getCountOverMinus999()
	//==================================================================
	{
		// Same rule as getPointSize (strictly above -999), but it walks the numberX by numberY
		// rectangle instead of each row's own length.
		int count = 0;
		for(int i = 0; i < numberX; i++){
			for(int j = 0; j < numberY; j++){
				if(quadrangleZ[i][j] > -999. ){
					count++;
				}
			}
		}
		return count;
	}

	//==================================================================
	/**
	 * X/Y座標の最小値 と最大値で2次元の外形を作成
	 *
	 * @return 2次元の外形
	 */
	//==================================================================
	public Rect2d getRect2d()
	//==================================================================
	{
		// Every grid node widens the rectangle, including nodes whose Z is undefined, so the X/Y
		// extent covers the whole grid.
		Rect2d rect2d = new Rect2d();

		for(int ii = 0; ii < numberX; ii++){
			for(int jj = 0; jj < numberY; jj++){
				rect2d.expand(quadrangleX[ii][jj] ,quadrangleY[ii][jj]);
			}
		}
		return rect2d;
	}

	//==================================================================
	/**
	 * X/Y座標・Z座標の 最小値 と最大値で3次元の外形を作成
	 *
	 * @return 3次元の外形
	 */
	//==================================================================
	public Rect3d getRect3d()
	//==================================================================
	{
		// The test is written as !(z > -999) so that NaN, for which every comparison is false, is
		// skipped along with the sentinel.
		Rect3d rect3d = new Rect3d();

		for(int ii = 0; ii < numberX; ii++){
			for(int jj = 0; jj < numberY; jj++){
				//--------------------------------------------------------------------
				// 未定義点を除く
				//--------------------------------------------------------------------
				if(!(quadrangleZ[ii][jj] > -999.)){
					continue;
				}
				rect3d.expand(quadrangleX[ii][jj] ,quadrangleY[ii][jj] ,quadrangleZ[ii][jj]);
			}
		}
		return rect3d;
	}

	//==================================================================
	/**
	 * X/Y座標とquadrangleVがtrueとなる位置のZ座標の 最小値 と最大値で3次元の外形を作成
	 *
	 * @return 3次元の外形
	 */
	//==================================================================
	public Rect3d getRect3dValid()
	//==================================================================
	{
		//---------------------------------------------------
		// quadrangleVがnullの場合
		//---------------------------------------------------
		if(quadrangleV == null){
			// Without flags no valid subset exists, so null is returned.
			ErrorLog.println("QuadrangleGridXy::getRect3dValid quadrangleV is null");
			return null;
		}
		
		// Only flagged nodes widen the box; Z is not checked, so a flagged sentinel height lowers
		// minimum Z to that value.
		Rect3d rect3d = new Rect3d();

		for(int i = 0; i < numberX; i++){
			for(int j = 0; j < numberY; j++){
				//--------------------------------------------------------------------
				// 有効な点のみ
				//--------------------------------------------------------------------
				if(quadrangleV[i][j]){
					rect3d.expand(quadrangleX[i][j] ,quadrangleY[i][j] ,quadrangleZ[i][j]);
				}
			}
		}
		return rect3d;
	}


	//=======================================================================================
	/**.
	 * 湖沼に水平の標高を設定する。<br>
	 * quadrangleZ[ii][jj]が存在しない場合のみ処理する.<br>
	 * このクラスの使用条件は、quadrangleAがすでに設定されている.
	 */
	//=======================================================================================
	public void processChangeElevationForLake(String modelName, double altitude) {
	//=======================================================================================
		if(modelName == null){
			// Fills only cells whose attribute string equals modelName exactly and whose Z is
			// undefined; the attribute array must have been supplied, since it is read without a
			// null test.
			ErrorLog.println("QuadrangleGridXy::processChangeElevationForLake attribute is null");
			return;
		}

		//---------------------------------------------------
		// attributeの長さがゼロの場合
		//---------------------------------------------------
		if(modelName.length() == 0){
			// An empty name is rejected, so cells with an empty attribute string are never
			// matched.
			ErrorLog.println("QuadrangleGridXy::processChangeElevationForLake attribute length is zero");
			return;
		}

		//--------------------------------------------------------------------------------
		// 繰り返し処理
		//--------------------------------------------------------------------------------
		int count = 0;
		// The scan follows the attribute array's shape, which must match the Z array because both
		// are read with the same indices.
		for(int ii = 0; ii < quadrangleA.length; ii++){
			for(int jj = 0; jj < quadrangleA[ii].length; jj++){

				//--------------------------------------------------------------------------------
				// 属性がmodelNameに合致する場合のみ
				//--------------------------------------------------------------------------------
				if(quadrangleA[ii][jj] == null){
					continue;
				}
				
				// For String, compareTo returns 0 exactly when the two strings are equal, so this
				// is an exact, case-sensitive match.
				if(quadrangleA[ii][jj].compareTo(modelName) != 0){
					continue;
				}
				//--------------------------------------------------------------------------------
				// 未定義の場合のみ標高を設定
				//--------------------------------------------------------------------------------
				if(quadrangleZ[ii][jj] <= -999.){
					// Only missing heights are written, so repeated calls never overwrite.
					// Example: a matching cell with Z -999 and altitude 12.5 becomes 12.5; a later
					// call with 20.0 leaves it at 12.5 and logs the existing value instead.
					quadrangleZ[ii][jj] = altitude;
					count++;
				}
				else{
					Chk.wrt("QuadrangleGridXy::processChangeElevationForLake valid quadrangleZ = " + quadrangleZ[ii][jj]);
				}
			}
		}
		
		// count is the number of cells that received the altitude in this call.
		Chk.wrt("QuadrangleGridXy::changeElevationForLake count = " + Fmt.insertComma(count));

	}

	//=======================================================================================
	/** 指定された点に最も近い quadrangle の Indexを取得する.
	 *
	 * @param coordX 指定された点のX座標
	 * @param coordY 指定された点のY座標
	 * @return 指定された点に最も近い quadrangle の Index
	 */
	//=======================================================================================
	private int[] getNearestIndex(double coordX, double coordY)
	//=======================================================================================
	{
		//--------------------------------------------------------------------------------
		// インデックス値をint[]に格納
		//--------------------------------------------------------------------------------
		int[] intTrans = new int[2];

		//--------------------------------------------------------------------------------
		// 戻り値
		//--------------------------------------------------------------------------------
		int intX = 0;
		// The result defaults to (0,0); a brute-force scan over every node replaces it with the
		// nearest node in the X-Y plane. Z is not checked, so the nearest node may be an undefined
		// point.
		int intY = 0;

		//--------------------------------------------------------------------------------
		// 最短距離として初期値を格納
		//--------------------------------------------------------------------------------
		double distance = Double.MAX_VALUE;

		//--------------------------------------------------------------------------------
		// ループ処理
		//--------------------------------------------------------------------------------
		for(int i = 0; i < quadrangleX.length; i++){
			for(int j = 0; j < quadrangleX[i].length; j++){

				double deltaX = quadrangleX[i][j] - coordX;
				double deltaY = quadrangleY[i][j] - coordY;
				// Squared distance keeps the same ordering as true distance without a square root.
				double distanceSaved = deltaX * deltaX + deltaY * deltaY;

				//--------------------------------------------------------------------------------
				// 距離を比較して小さければインデックス値を更新
				//--------------------------------------------------------------------------------
				if(distanceSaved < distance){
					// The strict less-than keeps the first node found on ties. Example: for query
					// (10,10) with nodes at (9,10) and (11,10), both at squared distance 1, the
					// one earlier in row-major order wins.
					intX = i;
					intY = j;
					distance = distanceSaved;
				}
			}
		}

		intTrans[0] = intX;
		intTrans[1] = intY;
		
		return intTrans;

		
	}


	//=======================================================================================
	/** 作成された quadrangleZのRect3dを得る.
	 */
	//=======================================================================================
	Rect3d createRect3d()
	//=======================================================================================
	{
		//---------------------------------------------
		// Rect3d作成
		//---------------------------------------------
		Rect3d rect3d2 = new Rect3d();

		// Unlike getRect3d, this returns null when no defined point exists and logs how many
		// points were used. getCatchmentAreaPolygon, createPolygonOutside, processVisibility_proto
		// and processVisibility20 read its bounds to build a NetWork.
		int count=0;

		for(int i=0; i<quadrangleX.length; i++){
			for(int j=0; j<quadrangleX[i].length; j++){

				//-----------------------------------------------------------
				// z = -999 is ignored.
				//-----------------------------------------------------------
				if(!(quadrangleZ[i][j] > -999.)){
					continue;
				}
				rect3d2.expand(quadrangleX[i][j] ,quadrangleY[i][j] ,quadrangleZ[i][j]);
				count++;
			}
		}
		Chk.wrt("QuadrangleGridXy::createRect3d count = " + Fmt.insertComma(count));

		if(count == 0){
			return null;
		}

		return rect3d2;
	}

	//=======================================================================================
	/** 作成された quadrangle(quadrangleZ)のPolyline3dを得る.
	 *
	 *  @param i  X軸方向のindex
	 *  @param j  Y軸方向のindex
	 *
	 * @return Polyline3d
	 */
	//=======================================================================================
	Polyline3d createQuadrangePolyline3d(int i, int j)
	//=======================================================================================
	{
		//--------------------------------------------------------------------------------------------------
		// 端の処理は今のところ処理しない！
		//--------------------------------------------------------------------------------------------------
		if(i <= 0 || numberX - 1 <= i){
			// Each corner needs nodes i-1 and i+1, so only interior cells (1..numberX-2,
			// 1..numberY-2) get a square. Cells on the first or last row or column log and return
			// null.
			Chk.wrt("QuadrangleGridXy::createQuadrangePolyline3d cannot create for indexX=" + i);
			return null;
		}
		if(j <= 0 || numberY - 1 <= j){
			Chk.wrt("QuadrangleGridXy::createQuadrangePolyline3d cannot create for indexY=" + j);
			return null;
		}
	
		//--------------------------------------------------------------------------------------------------
		// 角の座標を作成
		//--------------------------------------------------------------------------------------------------
		double xx[] = new double[4];
		double yy[] = new double[4];
		double zz[] = new double[4];

		int counter = 0;
		for(int k = 0; k < 2; k++){
			for(int m = 0; m < 2; m++){
				// Corner number counter = 2k + m is the mean of the 2x2 block of nodes whose low
				// indices are (i-1+k, j-1+m). Example: on a grid with X = 10*i and Y = 10*j, node
				// (2,3) at (20,30) gets corner 0 at (15,25) and corner 3 at (25,35). The result is
				// a square centred on the node, with sides halfway to its neighbours.
				int kk = i -1 + k; 
				int mm = j -1 + m;
				
				int kk1 = i + 0 + k;
				int mm1 = j + 0 + m;

				//-----------------------------------------------------------
				// (kk,mm), (kk,mm1), (kk1,mm), (kk1,mm1) の4点の平均を角の座標とする
				//-----------------------------------------------------------
				double x = (quadrangleX[kk][mm] + quadrangleX[kk][mm1] + quadrangleX[kk1][mm] + quadrangleX[kk1][mm1]) / 4.;
				double y = (quadrangleY[kk][mm] + quadrangleY[kk][mm1] + quadrangleY[kk1][mm] + quadrangleY[kk1][mm1]) / 4.;

				double z = 0.;
				// Z is averaged only when all four block nodes are defined; otherwise the corner
				// takes the centre node's Z. If the centre node itself is undefined, that corner
				// carries the sentinel.
				if(quadrangleZ[kk][mm]   >  -999. &&
				   quadrangleZ[kk][mm1]  >  -999. &&
				   quadrangleZ[kk1][mm]  >  -999. &&
				   quadrangleZ[kk1][mm1] >  -999.){
					z = (quadrangleZ[kk][mm] + quadrangleZ[kk][mm1] + quadrangleZ[kk1][mm] + quadrangleZ[kk1][mm1]) / 4.;
				}
				else{
					z = quadrangleZ[i][j];
				}
				xx[counter] = x;
				yy[counter] = y;
				zz[counter] = z;

				counter++;
			}
		}

		// The ring visits corners 0, 2, 3, 1 and back to 0. In the example above this is (15,25),
		// (25,25), (25,35), (15,35), (15,25), which runs counter-clockwise when X grows with i and
		// Y grows with j. Adjacent cells compute shared corners from the same four nodes in the
		// same order, so their X and Y match exactly, while Z can differ through the centre-node
		// fallback.
		Polyline3d polyline3d = new Polyline3d(5);

		//-------------------------------------------------------------
		// Polylineの作成
		// xx[0], yy[0]<------- xx[1], yy[1]
		// v                    ^
		// xx[2], yy[2]-------> xx[3], yy[3]
		//-------------------------------------------------------------
		polyline3d.add(xx[0], yy[0], zz[0]);
		polyline3d.add(xx[2], yy[2], zz[2]);
		polyline3d.add(xx[3], yy[3], zz[3]);
		polyline3d.add(xx[1], yy[1], zz[1]);
		polyline3d.add(xx[0], yy[0], zz[0]);

		return polyline3d;
	}

	//=======================================================================================
	/* Zの非存在点で、斜め方向の周囲4点のうち3点以上が存在する場合に、Zを補間して欠けた場所を埋める。<br>
	 *  (x,y)周囲の存在する点のZ値を平均して、(x,y)点のZ値とする   <br>
	 *  <br>
	 * Z値を補間した点数を返す <br>
	 *
	 */
	//=======================================================================================
	public int processFillHole()
	//=======================================================================================
	{
		// Only interior missing cells are examined, and only their four diagonal neighbours.
		// Writes happen in place during a single row-major pass, so a value filled at (i,j) can
		// serve as the (i-1,j-1) diagonal of a later cell in the same call. Cells with fewer than
		// three defined diagonals stay missing.
		int countFill = 0;

		// One four-slot buffer is reused for every cell, in the order (i-1,j-1), (i-1,j+1),
		// (i+1,j-1), (i+1,j+1).
		double[] zPoint = new double[4];

		for(int i = 1; i < numberX - 1; i++){
			for(int j = 1; j < numberY - 1; j++){
				//-----------------------------------------------------------
				// 修復しなくてよい点
				//-----------------------------------------------------------
				if(quadrangleZ[i][j] > -999.0 ){
					continue;
				}
			
				zPoint[0] = quadrangleZ[i - 1][j - 1];
				zPoint[1] = quadrangleZ[i - 1][j + 1];
				zPoint[2] = quadrangleZ[i + 1][j - 1];
				zPoint[3] = quadrangleZ[i + 1][j + 1];
	
				int count = 0;
				for(int k = 0; k < 4; k++){
					if(zPoint[k] > -999.0 ){
						count++;
					}
				}
				// With all four diagonals defined the plain mean is used; e.g. 10, 12, 14 and 16
				// give 13.
				if(count == 4){
					double zAverage = (zPoint[0] + zPoint[1] + zPoint[2] + zPoint[3]) / 4.0; 
					quadrangleZ[i][j] = zAverage;
					
					countFill++;
					continue;
				}
				
				// With exactly three defined, only those are summed and divided by 3. Example:
				// diagonals 10, 12, -999 and 14 give 36 / 3 = 12.
				if(count == 3){
					double zSum= 0.0; 
					for(int k = 0; k < 4; k++){
						if(zPoint[k] > -999.0 ){
							zSum += zPoint[k];
						}
					}
					//------------------------------------------------------
					// ３点に対するAVERAGE
					//------------------------------------------------------
					quadrangleZ[i][j] = zSum / 3.0;
					
					countFill++;
					continue;
				}
			}
		}

		return countFill;
	}

	//=======================================================================================
	/** 流下方向とCatchmentAreaの準備<br>
	 *
 	 * @param isFlowDown 流下方向の計算をするためにtrue 湧出方向の場合はfalseを指定
	 * @param isCountFlow true:流下回数を計算する。
 	 * @param isCatchmentArea true:流域を限定する。
 	 * @param Catchmentpoint 流下の最終点<br>
 	 * @param triTile 流域の対象域の三角形<br>
 	 * @param catchmentLine CatchmentAreaの線分群<br>
 	 * @param radious CatchmentAreaの線分群からの半径<br>
	 * @param isStopHole  true:穴があったら、流下方向の計算を停止する。<br>
	 * @param checkInfo CheckInfo　流下の最終ポイントをチェックする場合<br>
 	 * @param stopSwitchable 進捗の表示
	 */
	//=======================================================================================
	public void processFlowingDown0(boolean isFlowDown,
			                 boolean isCountFlow,
			                 boolean isCatchmentArea,
			                 Point3d Catchmentpoint,
			                 TriPointTile triTile,
			                 Polyline3d[] catchmentLine,
			                 double radious,
			                 boolean isStopHole,
			                 CheckInfo checkInfo,
			                 MeasurableAction stopSwitchable)
	//=======================================================================================
	{
		//-------------------------------------------------------------------
         // 配列を作成　すべてFLOWING_DOWON_INDEX_YETの値のbyteを作成
		//-------------------------------------------------------------------
		flowingDownIndex = new byte[numberX][];
		// Every call rebuilds the direction array with all cells set to the not-yet-computed code,
		// so directions cached by an earlier call never carry over.
		for(int ii = 0; ii < numberX; ii++){
			flowingDownIndex[ii] = new byte[numberY];
			for(int jj = 0; jj < numberY; jj++){
				flowingDownIndex[ii][jj] = FLOWING_DOWON_INDEX_YET;
			}
		}

		//--------------------------------------------------------------------------------------------------
		//  true:流下回数を計算する。
		//--------------------------------------------------------------------------------------------------
		if(isCountFlow){

			// The pass-count array is created only when isCountFlow is true. processFlowingDown1
			// counts whenever the field is non-null, including an array left by an earlier call.
			flowingDownCounter = new int[numberX][];
			for(int ii = 0; ii < numberX; ii++){
				flowingDownCounter[ii] = new int[numberY];
				for(int jj = 0; jj < numberY; jj++){
					flowingDownCounter[ii][jj] = 0;
				}
			}
		}

		//--------------------------------------------------------------------------------------------------
		// 対象域の面積限定の実施
		//--------------------------------------------------------------------------------------------------
		int iCatch = 0;		// 計算の終了点インデックス値
		// Without a Catchmentpoint the target stays at (0,0), and processFlowingDown1 still
		// compares every step against it.
		int jCatch = 0;		// 計算の終了点インデックス値

		//--------------------------------------------------------------------------------------------------
		// isCatchmentArea == trueの場合
		//--------------------------------------------------------------------------------------------------
		if(isCatchmentArea){

			//--------------------------------------------------------------------------------
			// 計算の終了点を強制的に固定する場合
			//--------------------------------------------------------------------------------
			if(Catchmentpoint != null){
				// The target is the grid node nearest to the point in the X-Y plane, found by
				// getNearestIndex; its Z may be the sentinel.
				int[] iStrPointIndex = getNearestIndex(Catchmentpoint.x, Catchmentpoint.y);
				iCatch = iStrPointIndex[0];
				jCatch = iStrPointIndex[1];
				// This entry uses id 1, and the triangle and line loops below also number from 1,
				// so ids in checkInfo can repeat.
				if(checkInfo != null){
					Point3d catchPoint = new Point3d(quadrangleX[iCatch][jCatch], quadrangleY[iCatch][jCatch], quadrangleZ[iCatch][jCatch]);
					checkInfo.addInfo(1, "流下の最終ポイント", catchPoint, catchPoint);
				}
			}

			//--------------------------------------------------------------------------------
			// 対象域のtrianglarPointsからも、catchmentArea[][]を作成する
			//--------------------------------------------------------------------------------
			catchmentArea = new boolean[numberX][];
			for(int ii = 0; ii < numberX; ii++){
				catchmentArea[ii] = new boolean[numberY];
			}

			// Marks defined nodes whose X-Y position lies inside the tile's triangles; undefined
			// nodes are skipped and stay false.
			if(triTile != null){
				int id = 0;
				for(int ii = 0; ii <  numberX; ii++){
					for(int jj = 0; jj <  numberY; jj++){
						double xx = quadrangleX[ii][jj];
						double yy = quadrangleY[ii][jj];
						double zz = quadrangleZ[ii][jj];
						if(zz <= -999.0){
							continue;
						}
						if(triTile.isInTriangle(xx, yy)){
							catchmentArea[ii][jj] = true;

							//-----------------------------------------------------------------------------------------
							// checkInfoが有効な場合
							//-----------------------------------------------------------------------------------------
							if(checkInfo != null){
								Point3d point3d = new Point3d(xx, yy, zz);
								id++;
								checkInfo.addInfo(id, "流下の最終ポイント", point3d, point3d);
							}
						}
						else{
							// Nodes outside the triangles are set to false explicitly, so the
							// triangle test fully decides the marks before the line test runs.
							catchmentArea[ii][jj] = false;
						}
					}
				}
			}
			//-----------------------------------------------------------------------------------------
			// 対象域のpolylineにも、catchmentArea[][]を作成する
			//-----------------------------------------------------------------------------------------
			if(catchmentLine != null){
				// Squared radius avoids a square root per node. Example: radious 5 gives 25, so a
				// node at offset (3,4) from its nearest line point, squared distance 25, is
				// included. This pass only adds marks and never clears those set from the
				// triangles.
				double radious2 = radious * radious;  // 2乗で比較
				int id = 0;
				for(int ii = 0; ii <  numberX; ii++){
					for(int jj = 0; jj <  numberY; jj++){
						double xx = quadrangleX[ii][jj];
						double yy = quadrangleY[ii][jj];
						double zz = quadrangleZ[ii][jj];

						if(!(zz > -999.)){
							continue;
						}

						// The nearest point on the line set comes from
						// Polyline3dUtil.getNearistPoint, and only its X and Y are used.
						Point3d point3d = Polyline3dUtil.getNearistPoint(xx, yy, catchmentLine);

						double deltaX = point3d.x - xx;
						double deltaY = point3d.y - yy;
						double distance2 = deltaX * deltaX + deltaY * deltaY;
						if(distance2 <= radious2){
							catchmentArea[ii][jj] = true;

							//-----------------------------------------------------------------------------------------
							// checkInfoが有効な場合
							//-----------------------------------------------------------------------------------------
							if(checkInfo != null){
								Point3d point3d2 = new Point3d(xx, yy, zz);
								id++;
								checkInfo.addInfo(id, "流下の最終ポイント", point3d2, point3d2);
							}
						}
					}
				}
			}
		}

		//-------------------------------------------------------------------
         // 配列の流下方向データを作成
		//-------------------------------------------------------------------
		stopSwitchable.measureCountAll = numberX;
		// Every defined interior node starts one trace. Traces run in row-major order and reuse
		// the directions that earlier traces stored, so later traces mostly follow cached arrows.
		// stopSwitchable must be non-null here; this loop only reports progress and does not check
		// for cancellation.
		for(int ii = 1; ii < numberX - 1; ii++){

			//-----------------------------------------------------------------
			// 進捗の設定
			//-----------------------------------------------------------------
			stopSwitchable.measureCountCurrent = ii;
			// The displayed position is 1-based, e.g. "2 / 500" while row index 1 is processed.
			stopSwitchable.measureString1 = (ii + 1) + " / " + numberX;

			for(int jj = 1; jj < numberY - 1; jj++){
				//-------------------------------------------------
				// このメソッドでの処理をしない条件
				//-------------------------------------------------
				if(quadrangleZ[ii][jj] <= -999.0){
					continue;
				}
				// iCatch and jCatch stay fixed for the whole pass, and the per-trace state lives
				// in the shared arrays.
				processFlowingDown1(isFlowDown, ii, jj, iCatch, jCatch, isStopHole);
			}
		}

		//--------------------------------------------------------------------------------------------------
		// ある点を通過する勾配が存在する回数の検索
		//--------------------------------------------------------------------------------------------------
		if(flowingDownCounter != null){
			// The largest pass count and its square root are only logged; nothing here changes the
			// arrays.
			int max = 0;
			for(int ii = 0; ii < numberX; ii++){
				for(int jj = 0; jj < numberY; jj++){
					if(flowingDownCounter[ii][jj] > max){
						max = flowingDownCounter[ii][jj]; 
					}
				}
			}
			Chk.wrt("QuadrangleGridXy::processFlowingDown0 max=" + max);
			Chk.wrt("QuadrangleGridXy::processFlowingDown0 sqrt max=" + Math.sqrt(max));
		}

		//--------------------------------------------------------------------------------------------------
		// catchmentAreaのテスト
		//--------------------------------------------------------------------------------------------------
		if(catchmentArea != null){

			// The number of catchment cells, including those added by tracing, is logged for
			// checking.
			int count = 0;
			for(int ii = 0; ii < numberX; ii++){
				for(int jj = 0; jj < numberY; jj++){
					if(catchmentArea[ii][jj]){
						count++;
					}
				}
			}
			Chk.wrt("QuadrangleGridXy::processFlowingDown0 catchmentArea count=" + count);

		}
	}

	//=======================================================================================
	/** 開始点から流下方向をたどり、流下方向データを設定する
	 *
	 * @param isFlowDown 流下方向の計算をするためにtrue 湧出方向の場合はfalseを指定
	 * @param ii  開始点のi
	 * @param jj  開始点のj
	 * @param iCatch 流下の最終点のi<br>
	 * @param jCatch 流下の最終点のj<br>
	 * @param isStopHole  true:穴の渕でストップ<br>
	 */
	//=======================================================================================
	private	void processFlowingDown1(boolean isFlowDown ,int ii, int jj, int iCatch, int jCatch, boolean isStopHole)
	//=======================================================================================
	{
		//---------------------------------------------------
		//２点のデバッグポイントが存在する
		//---------------------------------------------------
		double xxStr = quadrangleX[ii][jj];
		// xxStr and yyStr feed only the two tests below. They write a marker to the check log when
		// the start node lies at, or within 1 unit of, a fixed coordinate pair, and they do not
		// affect the trace.
		double yyStr =  quadrangleY[ii][jj];

		//---------------------------------------------------
		// デバッグ用の座標の検出
		//---------------------------------------------------
		if(Geom2d.isSame(xxStr , yyStr , 108801.643 , -173378.958 , true)){
			Chk.wrt("QuadrangleGridXy::processFlowingDown1 find A");
		}
		if(Math.abs(xxStr - 108801.643) < 1. && Math.abs(yyStr + 173378.958) < 1. ){
			Chk.wrt("QuadrangleGridXy::processFlowingDown1 find B");
		}

		//---------------------------------------------------
		// ii、jjから流下する方向を捜す。
		//---------------------------------------------------
		int currX = ii;
		// currX and currY walk the grid from the start node until a border, a terminal cell, a
		// hole stop or the step limit ends the walk.
		int currY = jj;

		//---------------------------------------------------
		// ある点を通過する勾配が存在する回数
		//---------------------------------------------------
		if(flowingDownCounter != null){
			// The start node is counted once, and each step below counts the node entered. A
			// node's count is therefore the number of traces starting at or passing through it.
			// Example: three traces merging at P, which also starts its own trace, leave P at 4.
			flowingDownCounter[currX][currY]++;
		}

		//---------------------------------------------------
		// 流域の境界のセグメントをflagとして設定
		//---------------------------------------------------
		if(catchmentArea != null){

			// 流下の限定
			if(currX == iCatch && currY == jCatch ){
				// A start node that is itself the fixed target joins the catchment at once.
				catchmentArea[ii][jj] = true;
			}
		}

		// Arrows always point to a strictly lower neighbour (strictly higher when ascending), so
		// one walk cannot revisit a node. The one-million-step bound caps the loop regardless.
		final int recurtionLimit = 1000000;
		for(int ix = 0; ix < recurtionLimit; ix++){
			//---------------------------------------------------
			// 地図の端までいったら、return
			//---------------------------------------------------
			if(currX <= 0 || numberX - 1 <= currX || currY <= 0 || numberY - 1 <= currY){
				// The walk stops as soon as it reaches row or column 0 or the last one, before any
				// neighbour is read. This keeps the 3x3 search inside the arrays, and border nodes
				// never receive an arrow.
				return;
			}

			//---------------------------------------------------
			// 数値が存在する場合the case of the numeric value exists
			//---------------------------------------------------
			int nextX = -1;
			// -1 means no qualifying neighbour has been found yet.
			int nextY = -1;

			// A stored arrow is followed without looking at heights again. The not-yet-computed
			// code and the terminal code both fall to default and are evaluated afresh.
			switch(flowingDownIndex[currX][currY]){

				//-------------------------------------------------
				// already exists
				//-------------------------------------------------
				case FLOWING_DOWON_INDEX_1:
						// Arrow codes as index offsets (di, dj): 1 (-1,+1), 2 (0,+1), 3 (+1,+1), 4
						// (+1,0), 5 (+1,-1), 6 (0,-1), 7 (-1,-1), 8 (-1,0).
						nextX = currX - 1;
						nextY = currY + 1;
						break;
				case FLOWING_DOWON_INDEX_2:
						nextX = currX + 0;
						nextY = currY + 1;
						break;
				case FLOWING_DOWON_INDEX_3:
						nextX = currX + 1;
						nextY = currY + 1;
						break;
				case FLOWING_DOWON_INDEX_4:
						nextX = currX + 1;
						nextY = currY + 0;
						break;
				case FLOWING_DOWON_INDEX_5:
						nextX = currX + 1;
						nextY = currY - 1;
						break;
				case FLOWING_DOWON_INDEX_6:
						nextX = currX + 0;
						nextY = currY - 1;
						break;
				case FLOWING_DOWON_INDEX_7:
						nextX = currX - 1;
						nextY = currY - 1;
						break;
				case FLOWING_DOWON_INDEX_8:
						nextX = currX - 1;
						nextY = currY + 0;
						break;
				default:
				//-------------------------------------------------
				// the case of no numeric value
				//-------------------------------------------------
					
						//-------------------------------------------------
						// 周囲8点を検索して、勾配が最も急な点を求める。
						//-------------------------------------------------
						double zMin = 0.;
						
						// zMin holds the best slope angle so far, starting at 0. Descent keeps the
						// most negative atan2 of height change over horizontal distance, ascent
						// the most positive, so the steepest neighbour wins rather than the
						// lowest. Example: from Z 100, an orthogonal neighbour 10 away at 95 gives
						// about -0.464, and a diagonal one 14.14 away at 93 gives about -0.460, so
						// the orthogonal one is chosen.
						double xx = quadrangleX[currX][currY];
						double yy = quadrangleY[currX][currY];
						double startZ = quadrangleZ[currX][currY];

						//--------------------------------------------------------------------------------
						// フィルタあり
						//--------------------------------------------------------------------------------
						if(filterdAlti != null){

							// With filtered heights, slopes use filterdAlti for Z but quadrangleX
							// and quadrangleY for horizontal distance.
							double zFilterd = filterdAlti[currX][currY];

							for(int m = -1; m <= 1; m++) {
								for(int n = -1; n <= 1; n++) {

									// The centre cell is skipped, leaving the eight surrounding
									// nodes.
									if(m == 0 && n == 0) {
										continue;
									}

									int iTmpX = currX + m;
									int iTmpY = currY + n;

									//-------------------------------------------------
									// 未定義点の場合
									//-------------------------------------------------
									if(filterdAlti[iTmpX][iTmpY] <= -999.){

										//--------------------------------------------------------------------------------
										// isStopHoleがtrueの場合はreturn<br>
										//--------------------------------------------------------------------------------
										if(isStopHole){
											return;
										}
									}
									//--------------------------------------------------------------------------------
									// 未定義点でない場合
									//--------------------------------------------------------------------------------
									else{
										//-----------------------------------------------
										// 流下方向の場合
										//-----------------------------------------------
										if(isFlowDown){
											// Only strictly lower neighbours qualify, so equal
											// heights never produce a step and any qualifying
											// slope is below the initial 0.
											if(filterdAlti[iTmpX][iTmpY] < zFilterd){

												//-------------------------------------------------
												// 勾配を求める。(Z値が同一の場合は流下せず)
												//-------------------------------------------------
												double x = quadrangleX[iTmpX][iTmpY];
												double y = quadrangleY[iTmpX][iTmpY];

												double tangent = Math.atan2(filterdAlti[iTmpX][iTmpY] - zFilterd, Math.sqrt((x - xx) * (x - xx) + (y - yy) * (y - yy)));

												// Strict less-than keeps the first of equally steep
												// neighbours in scan order (m from -1 to 1, then n
												// from -1 to 1).
												if(tangent < zMin){
													zMin = tangent;
													nextX = iTmpX;
													nextY = iTmpY;
												}
											}
										}
										//-----------------------------------------------
										// 湧出方向の場合
										//-----------------------------------------------
										else{
											// Ascent mirrors descent: only strictly higher
											// neighbours qualify, and the largest positive angle
											// wins.
											if(filterdAlti[iTmpX][iTmpY] > zFilterd){

												//-------------------------------------------------
												// 勾配を求める。(Z値が同一の場合は流下せず)
												//-------------------------------------------------
												double x = quadrangleX[iTmpX][iTmpY];
												double y = quadrangleY[iTmpX][iTmpY];

												double tangent = Math.atan2(filterdAlti[iTmpX][iTmpY] - zFilterd, Math.sqrt((x - xx) * (x - xx) + (y - yy) * (y - yy)));

												if(tangent > zMin){
													zMin = tangent;
													nextX = iTmpX;
													nextY = iTmpY;
												}
											}
										}
									}
								}
							}
						}
						//--------------------------------------------------------------------------------
						// フィルタ無し
						//--------------------------------------------------------------------------------
						else{
							// Same search as above, but on the raw Z array; startZ is the current
							// node's height, not the trace's start height.
							for(int m = -1; m <= 1; m++) {
								for(int n = -1; n <= 1; n++) {

									if(m == 0 && n == 0) {
										continue;
									}

									int iTmpX = currX + m;
									int iTmpY = currY + n;

									double z = quadrangleZ[iTmpX][iTmpY];

									//-------------------------------------------------
									// 未定義点の場合
									//-------------------------------------------------
									if(quadrangleZ[iTmpX][iTmpY] <= -999.){

										//--------------------------------------------------------------------------------
										// isStopHoleがtrueの場合はreturn<br>
										//--------------------------------------------------------------------------------
										if(isStopHole){
											return;
										}
									}
									//--------------------------------------------------------------------------------
									// 未定義点でない場合
									//--------------------------------------------------------------------------------
									else{
										//-----------------------------------------------
										// 流下方向の場合
										//-----------------------------------------------
										if(isFlowDown){
											if(quadrangleZ[iTmpX][iTmpY] < startZ){

												//-------------------------------------------------
												// 勾配を求める。(Z値が同一の場合は流下せず)
												//-------------------------------------------------
												double x = quadrangleX[iTmpX][iTmpY];
												double y = quadrangleY[iTmpX][iTmpY];

												// atan2 keeps the sign of the height change, so
												// descent angles are negative and lie between -pi/2
												// and 0.
												double tangent = Math.atan2(quadrangleZ[iTmpX][iTmpY] - startZ, Math.sqrt((x - xx) * (x - xx) + (y - yy) * (y - yy)));

												if(tangent < zMin){
													zMin = tangent;
													nextX = iTmpX;
													nextY = iTmpY;
												}
											}
										}
										//-----------------------------------------------
										// 湧出方向の場合
										//-----------------------------------------------
										else{
											if(quadrangleZ[iTmpX][iTmpY] > startZ){

												//-------------------------------------------------
												// 勾配を求める。(Z値が同一の場合は流下せず)
												//-------------------------------------------------
												double x = quadrangleX[iTmpX][iTmpY];
												double y = quadrangleY[iTmpX][iTmpY];

												double tangent = Math.atan2(quadrangleZ[iTmpX][iTmpY] - startZ, Math.sqrt((x - xx) * (x - xx) + (y - yy) * (y - yy)));
												// Strict greater-than again keeps the first of
												// equally steep neighbours.
												if(tangent > zMin){
													zMin = tangent;
													nextX = iTmpX;
													nextY = iTmpY;
												}
											}
										}
									}
								}
							}
						}

						//-------------------------------------------------
						//  nextX=-1の場合 流下先となる周囲の点がない
						//-------------------------------------------------
						if(nextX == -1){
							// A node with no lower (or higher) neighbour is a pit (or peak) and is
							// marked terminal, which ends every later walk that reaches it.
							if(flowingDownIndex != null){
								flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_TERMINAL;
							}
							return;
						}
						// A neighbour was found, so the walk leaves the switch and records the
						// step.
						break;
			}

			//-----------------------------------------------------------------------------
			// ある点を通過する勾配が存在する回数
			//-----------------------------------------------------------------------------
			if(flowingDownCounter != null){
				// The node being entered gains one pass for this trace.
				flowingDownCounter[nextX][nextY]++;
			}
		
			//-----------------------------------------------------------------------------
			// 流域の境界のセグメントをflagとして設定
			//-----------------------------------------------------------------------------
			if(catchmentArea != null){

				// Only the trace's start node is marked, never the nodes in between. It joins the
				// catchment when any step lands on the target or on a node already marked by the
				// triangles, the lines or an earlier start. The walk still continues to its end
				// after the start is marked.
				if(nextX == iCatch && nextY == jCatch ){
					catchmentArea[ii][jj] = true;
				}
				if(catchmentArea[nextX][nextY] == true ){
					catchmentArea[ii][jj] = true;
				}
			}

			//-----------------------------------------------------------------------------
			// flowingDownIndex[currX][currY]に値をセット
			//-----------------------------------------------------------------------------
			if(flowingDownIndex != null){
				// The chosen neighbour is stored as an arrow code so later traces can follow it.
				// The logging branches cover offsets that the 3x3 search cannot produce.
				if(nextX == currX - 1){
					if(nextY == currY - 1){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_7;
					}
					else if(nextY == currY){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_8;
					}
					else if(nextY == currY + 1){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_1;
					}
					else{
						ErrorLog.println("QuadrangleGridXy::processFlowingDown1 nextY=" + nextY + " currY=" + currY);
					}
				}
				else if(nextX == currX){
					if(nextY == currY - 1){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_6;
					}
					else if(nextY == currY){
						ErrorLog.println("QuadrangleGridXy::processFlowingDown1 nextY=" + nextY + " currY=" + currY);
					}
					else if(nextY == currY + 1){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_2;
					}
					else{
						ErrorLog.println("QuadrangleGridXy::processFlowingDown1 nextY=" + nextY + " currY=" + currY);
					}
				}
				else if(nextX == currX + 1){
					if(nextY == currY - 1){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_5;
					}
					else if(nextY == currY){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_4;
					}
					else if(nextY == currY + 1){
						flowingDownIndex[currX][currY] = FLOWING_DOWON_INDEX_3;
					}
					else{
						ErrorLog.println("QuadrangleGridXy::processFlowingDown1 nextY=" + nextY + " currY=" + currY);
					}
				}
				else{
					ErrorLog.println("QuadrangleGridXy::processFlowingDown1 nextX=" + nextX + " currX=" + currX);
				}
			}

			//-----------------------------------------------------------------------------
			// 次の点へ
			//-----------------------------------------------------------------------------
			currX = nextX;
			// The next iteration checks the border first, then reads or computes the arrow of this
			// node.
			currY = nextY;
		}
	}

	//=======================================================================================
	/** 流下方向により、流域の境界線を作成する<br>
	 * @param arrayList  流域内の点をPoint3dで追加して返す
	 */
	//=======================================================================================
	public PolygonOutside[] getCatchmentAreaPolygon(ArrayList arrayList)
	//=======================================================================================
	{
	
		// catchmentArea exists only after processFlowingDown0 ran with isCatchmentArea true.
		if(catchmentArea == null){
			ErrorLog.println("QuadrangleGridXy::getCatchmentAreaPolygon null catchmentArea");
			return null;
		}
		
		//-----------------------------------------------------------------------------
		// index値の最小値 最大値を設定する
		//-----------------------------------------------------------------------------
		int iMin = Integer.MAX_VALUE;
		int jMin = Integer.MAX_VALUE;
		int iMax = Integer.MIN_VALUE;
		int jMax = Integer.MIN_VALUE;
	
		// count is the number of catchment cells; it is passed to the NetWork constructor, and
		// zero ends the method early.
		int count = 0;
		for(int ii = 0; ii < numberX; ii++){
			for(int jj = 0; jj < numberY; jj++){
	
				if(catchmentArea[ii][jj]){
					count++;
	
					if(ii < iMin){
						iMin = ii;
					}
					if(jj < jMin){
						jMin = jj;
					}
					if(ii > iMax){
						iMax = ii;
					}
					if(jj > jMax){
						jMax = jj;
					}
				}
			}
		}
		if(count == 0){
			Chk.wrt("QuadrangleGridXy::getCatchmentAreaPolygon zero count");
			return null;
		}

		// The network's extent is the box of all defined points, not only the catchment cells.
		Rect3d rect3d = createRect3d();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		//-----------------------------------------------------------------------------
		// 境界線の集合を作成する。
		// NetWorkクラスのaddPolygonForOutline()を使って外形を作成
		//-----------------------------------------------------------------------------
		NetWork netWork = new NetWork(rect2d, count);

		// Each catchment cell contributes the square from createQuadrangePolyline3d. Border cells
		// yield null and are left out, so a catchment reaching the grid edge loses those cells
		// from the outline.
		for(int ii = 0;ii <  numberX;ii++){
			for(int jj = 0;jj <  numberY;jj++){
				if(catchmentArea[ii][jj]){
	
					//--------------------------------------------------------------------------------
					// コーナーの座標を作成
					//--------------------------------------------------------------------------------
					Polyline3d polyline3d = createQuadrangePolyline3d(ii, jj);
					if(polyline3d == null){
						continue;
					}
	
					
					netWork.addPolygonForOutline(polyline3d.size(),
												 polyline3d.getX(),
												 polyline3d.getY(),
												 polyline3d.getZ(),
												 polyline3d,
												 true);
	
					// arrayList, when given, receives the grid node of each cell that was added to
					// the network.
					if(arrayList != null){
						arrayList.add(new Point3d(quadrangleX[ii][jj], quadrangleY[ii][jj], quadrangleZ[ii][jj]));
					}
				}
			}
		}

		//---------------------------------------------------------------------------------------
		// 外形のPolyline3dを作成
		//---------------------------------------------------------------------------------------
		Polyline3d[] polyline3d = netWork.createOutlinePolyline3d();	
		
		// A missing or empty outline result is logged and gives null.
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("RectQuadrangleGridXyGridXY::getCatchmentAreaPolygon null polyline3d");
			return null;
		}
		Chk.wrt("QuadrangleGridXy::getCatchmentAreaPolygon polyline3d.length = " + polyline3d.length);

		//----------------------------------------------------------------------------------------
		// Polyline3dをpolygonOutside[]に変換する
		//---------------------------------------------------------------------------------------
		return PolygonCheckerUtil.createPolylgonOutside(polyline3d);
	}

	//==================================================================
	/**
	 * 境界の周回する線を抽出する
	 *
	 * @param checkInfo チェックリストでの出力
	 * @param monitorMulti モニター
	 * @param reportable 経過の表示先
	 * @return 外周・内周の集合を表すPolygonOutsideの配列
 	 */
	//==================================================================
	public PolygonOutside[] createPolygonOutside(CheckInfo checkInfo,
			                                     MonitorMulti monitorMulti,
			                                     Reportable reportable)
	//==================================================================
	{

		// Builds the outer and inner boundaries of the defined area from square edges that face a
		// missing neighbour.
		Chk.wrt("QuadrangleGridXy::createPolygonOutside start");

		//--------------------------------------------------------------------------------------------------
		// 境界線の集合を作成
		//--------------------------------------------------------------------------------------------------
		Rect3d rect3d = createRect3d();
		// createRect3d returns null when no point is defined, and its bounds are read here
		// directly.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		//--------------------------------------------------------------------------------------------------
		// NetWork作成
		//--------------------------------------------------------------------------------------------------
		Chk.wrt("QuadrangleGridXy::createPolygonOutside netWork.addPolygonForOutline start");

		// The full grid size numberX * numberY is passed to the NetWork constructor.
		NetWork netWork = new NetWork(rect2d, numberX * numberY);

		//--------------------------------------------------------------------------------------------------
		// 外周・内周の候補となる線分のカウント
		//--------------------------------------------------------------------------------------------------
		int count_all = 0;

		// Only defined nodes are visited, and createQuadrangePolyline3d returns null for border
		// nodes. The neighbour reads at ii and jj plus or minus 1 therefore touch only interior
		// cells.
		for(int ii = 0; ii < numberX; ii++){
			for(int jj = 0; jj < numberY; jj++){
				if(quadrangleZ[ii][jj] <= -999.){
					continue;
				}
				//--------------------------------------------------------------------------------------------------
				// quadrangleZが存在している四角形Polylineの作成
				//--------------------------------------------------------------------------------------------------
				Polyline3d polyline3d_2 = createQuadrangePolyline3d(ii, jj);

				//--------------------------------------------------------------------------------------------------
				// nullの場合は処理できない
				//--------------------------------------------------------------------------------------------------
				if(polyline3d_2 == null){
					Chk.wrt("QuadrangleGridXy::createPolygonOutside null polyline3d ii=" + ii + " jj=" + jj);
					continue;
				}

				//--------------------------------------------------------------------
				// 四角形の頂点座標
				//--------------------------------------------------------------------
				double[] xx = polyline3d_2.getX();
				double[] yy = polyline3d_2.getY();
				// getX, getY and getZ return the vertices in the order createQuadrangePolyline3d
				// added them: corners 0, 2, 3, 1, 0. So xx[0]-xx[1] is the side toward jj-1,
				// xx[1]-xx[2] toward ii+1, xx[2]-xx[3] toward jj+1, and xx[3]-xx[0] toward ii-1.
				double[] zz = polyline3d_2.getZ();

				//--------------------------------------------------------------------------------------------------
				// jj-1側が未定義の場合
				//--------------------------------------------------------------------------------------------------
				if(quadrangleZ[ii][jj-1] <= -999.){

					netWork.addLink(	 xx[0],
										 yy[0],
										 zz[0],
										 xx[1],
										 yy[1],
										 zz[1],
										 polyline3d_2);
					// Each side is added only when the neighbour across it is missing. A lone
					// defined cell surrounded by missing ones adds all four sides, which form a
					// closed loop.
					count_all++;
				}
				//--------------------------------------------------------------------------------------------------
				// ii+1側が未定義の場合
				//--------------------------------------------------------------------------------------------------
				if(quadrangleZ[ii+1][jj] <= -999.){

					netWork.addLink(	 xx[1],
										 yy[1],
										 zz[1],
										 xx[2],
										 yy[2],
										 zz[2],
										 polyline3d_2);
					// The side shared with a defined neighbour is never added, so interior edges
					// do not enter the network.
					count_all++;
				}
  		    	//--------------------------------------------------------------------------------------------------
				// jj+1側が未定義の場合
				//--------------------------------------------------------------------------------------------------
				if( quadrangleZ[ii][jj+1] <= -999.){

					netWork.addLink(	 xx[2],
										 yy[2],
										 zz[2],
										 xx[3],
										 yy[3],
										 zz[3],
										 polyline3d_2);
					count_all++;
				}
				//--------------------------------------------------------------------------------------------------
				// ii-1側が未定義の場合
				//--------------------------------------------------------------------------------------------------
				if( quadrangleZ[ii-1][jj] <= -999.){
					netWork.addLink(	 xx[3],
										 yy[3],
										 zz[3],
										 xx[0],
										 yy[0],
										 zz[0],
										 polyline3d_2);
					count_all++;
				}
			}
		}
		Chk.wrt("QuadrangleGridXy::createPolygonOutside netWork.addPolygonForOutline end");

		//-----------------------------------------------------------------------------------
		// GUI表示
		//-----------------------------------------------------------------------------------
		if(reportable != null){
			// The number of boundary sides is reported before the paths are joined.
			reportable.report(Reportable.REPORT, " 外周・内周の候補となる線分の数 = " + Fmt.insertComma(count_all));
			reportable.showLastRow();
		}
		//---------------------------------------------------------------------------------------
		// 閉じたPolyline3dのみ作成
		//---------------------------------------------------------------------------------------
		Polyline3d[] polyline3d = NetPathUtil.getClosedPolyline(netWork.getNetPath(), checkInfo);	

		// getClosedPolyline returns only closed paths built from the links; no closed path means
		// null.
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("RectQuadrangleGridXyGridXY::createPolygonOutside null polyline3d");
			return null;
		}
		Chk.wrt("QuadrangleGridXy::createPolygonOutside polyline3d.length = " + polyline3d.length);
        if(reportable != null){
            reportable.report(Reportable.REPORT, " 外周・内周の候補となるポリラインの数 = " + Fmt.insertComma(polyline3d.length));
            reportable.report(Reportable.REPORT, " ポリゴン作成開始...");
            reportable.showLastRow();
        }

		//----------------------------------------------------------------------------------------
		// 閉じたPolyline3dをpolygonOutside[]に変換する
		//---------------------------------------------------------------------------------------
		PolygonOutside[] polygonOutside =  PolygonCheckerUtil.createPolylgonOutside(polyline3d, false, monitorMulti);

		// The result of createPolylgonOutside is dereferenced for logging, and monitorMulti is
		// passed through to it for progress.
		Chk.wrt("QuadrangleGridXy::createPolygonOutside polygonOutside.length = " + polygonOutside.length);

		return polygonOutside;
	}
	
	//=======================================================================================
	/** 流下方向のSegment3dを追加処理する
	 * 流下回数が minCount 以上の点について、処理する。<br>
     * angle より緩い勾配の流下線は排除する
	 *
	 * @param  minCount flowingDownCounter[][]の判定条件
     * @param angle 流下方向の角度のパラメータ（度）
	 * @param segmentProcessable セグメント
 	 * @return 処理された流下方向の点数
	 */
	//=======================================================================================
	public int processFlowingDownSegment(int minCount,
			                             double angle,
			                             SegmentProcessable segmentProcessable)
	//=======================================================================================
	{
		// Both arrays come from processFlowingDown0, and the counter only when it ran with
		// isCountFlow true.
		if(flowingDownCounter == null){
			ErrorLog.println("QuadrangleGridXy::processFlowingDownSegment flowingDownCounter is null");
			return -1;
		}

		if(flowingDownIndex == null){
			ErrorLog.println("QuadrangleGridXy::processFlowingDownSegment flowingDownIndex is null");
			return -1;
		}

		//-----------------------------------------------------------------------------
		// 条件が存在するかどうか？
		//-----------------------------------------------------------------------------
		boolean isAngle = false;
		double radian = 0.;
		// An angle of 0 or less disables the slope filter. Example: 5 degrees becomes about 0.0873
		// radians.
		if(angle > 0){
			isAngle = true;
			radian = Math.toRadians(angle);
		}
		int count = 0;

		for(int ii = 0; ii < numberX; ii++){
			for(int jj = 0; jj < numberY; jj++){
                //-----------------------------------------------------------------------------
                // 流下する点かを捜す
                //-----------------------------------------------------------------------------
	 			if(flowingDownCounter[ii][jj] >= minCount){
					// minCount selects nodes crossed by at least that many traces. A selected node
					// with an undefined Z ends the whole scan and returns the count so far, so a
					// minCount of 0 or less, which also selects untraced nodes, can stop at the
					// first missing point.
					double x0 = quadrangleX[ii][jj];
					double y0 = quadrangleY[ii][jj];
					double z0 = quadrangleZ[ii][jj];

					//-----------------------------------------------------------------------------
					// 未定義点の確認
					//-----------------------------------------------------------------------------
					if(z0 <= -999.){
						ErrorLog.println("QuadrangleGridXy::processFlowingDownSegment z0 is undef for i0=" + ii + " j0=" + jj);
						return count;
					}
					
					//-----------------------------------------------------------------------------
					// FLOWING_DOWON_INDEX_YET, TERMINALの場合には次の点をセットできない
					//-----------------------------------------------------------------------------
					if(flowingDownIndex[ii][jj] == FLOWING_DOWON_INDEX_TERMINAL ){
						continue;
					}
					else if(flowingDownIndex[ii][jj] == FLOWING_DOWON_INDEX_YET ){
						continue;
					}

					//-----------------------------------------------------------------------------
					// flowingDownIndex[][]に記録されている点の方向を調べる
					//-----------------------------------------------------------------------------
					int nextX = -1;
					// The two switches decode the stored arrow into the same index offsets
					// processFlowingDown1 uses: codes 1, 7, 8 step -1 in i and 3, 4, 5 step +1;
					// codes 1, 2, 3 step +1 in j and 5, 6, 7 step -1.
					switch( flowingDownIndex[ii][jj] ){
					case FLOWING_DOWON_INDEX_1:
					case FLOWING_DOWON_INDEX_7:
					case FLOWING_DOWON_INDEX_8: nextX = ii - 1; break;

					case FLOWING_DOWON_INDEX_3:
					case FLOWING_DOWON_INDEX_4:
					case FLOWING_DOWON_INDEX_5: nextX = ii + 1; break;

					case FLOWING_DOWON_INDEX_2:
					case FLOWING_DOWON_INDEX_6: nextX = ii + 0; break;
					default:
						ErrorLog.println("QuadrangleGridXy::processFlowingDownSegment unknown x " + flowingDownIndex[ii][jj]);
						return -1;
					}
					int nextY = -1;

					switch( flowingDownIndex[ii][jj] ){
					case FLOWING_DOWON_INDEX_1:
					case FLOWING_DOWON_INDEX_2:
					case FLOWING_DOWON_INDEX_3:
							nextY = jj + 1;
							break;

					case FLOWING_DOWON_INDEX_5:
					case FLOWING_DOWON_INDEX_6:
					case FLOWING_DOWON_INDEX_7:
							nextY = jj - 1;
							break;

					case FLOWING_DOWON_INDEX_4:
					case FLOWING_DOWON_INDEX_8:
							nextY = jj + 0;
							break;
					default:
						ErrorLog.println("QuadrangleGridXy::processFlowingDownSegment unknown y " + flowingDownIndex[ii][jj]);
						return -1;
					}

					// The segment runs from the node to the neighbour its arrow points to.
					double x1 = quadrangleX[nextX][nextY];
					double y1 = quadrangleY[nextX][nextY];
					double z1 = quadrangleZ[nextX][nextY];
					
					//-----------------------------------------------------------------------------
					// 未定義点の確認
					//-----------------------------------------------------------------------------
					if(z0 <= -999.){
						ErrorLog.println("QuadrangleGridXy::processFlowingDownSegment z1 is undef for i1=" + nextX + " j1=" + nextY);
						return -1;
					}

					//-----------------------------------------------------------------------------
					// 　勾配が指定角度未満のsegmentは排除する
					//-----------------------------------------------------------------------------
					if(isAngle){

						// The absolute height difference makes the test work for both descent and
						// ascent arrows. Example: a 2 m change over 10 m gives atan2(2,10), about
						// 11.3 degrees, which is kept for an angle of 10 and dropped for 15.
						double dx = x1 - x0;
						double dy = y1 - y0;

						//-----------------------------------------------------------------------------
						//  atan2は　返り値がradianで返ってくる
						//-----------------------------------------------------------------------------
						double slope = Math.atan2(Math.abs(z1 - z0), Math.sqrt(dx * dx + dy * dy));

						//-----------------------------------------------------------------------------
						// 条件を満たさない場合、セグメントを追加処理しない
						//-----------------------------------------------------------------------------
						if(slope < radian){
							continue;
						}
					}

                    //-----------------------------------------------------------------------------
					// セグメントの追加
					//-----------------------------------------------------------------------------
					segmentProcessable.addSegment(x0, y0, z0, x1, y1, z1);

					// count is the number of segments passed to segmentProcessable.
					count++;
				}
			}

		}
		Chk.wrt("QuadrangleGridXy::processFlowingDownSegment return count=" + count);
		return count;
	}
	

	//=======================================================================================
	/** 可視領域計算（点から見た）
 	 * @param point3d 視点point3d
	 * @param  isCheck2d trueの場合は視線と面の交差判定を省略する
	 * @param arrayList 可視の四角形を分割したTriPointを追加して返す
 	 * @return 視点から見える領域を表す NetWork
	 */
	//=======================================================================================
	public NetWork processVisibility_proto(Point3d point3d,
                                           boolean isCheck2d,
                                           ArrayList arrayList)
	//=======================================================================================
	{
		//---------------------------------------------------
		//  視線と面の法線との角度が 90度未満の場合
 		//---------------------------------------------------
		boolean isFind[][] = new boolean[numberX][];
		// isFind[i][j] stands for the quad with corners (i,j), (i+1,j), (i+1,j+1) and (i,j+1).
		for(int ii=0; ii < numberX; ii++){
			isFind[ii] = new boolean[numberY];
			for(int jj=0; jj < numberY; jj++){
				isFind[ii][jj] = false;
			}
		}

		//-------------------------------------------------------------
		// Triangleの作成
		//-------------------------------------------------------------
		double xx[] = new double[5];
		// Five slots hold the quad corners with the first corner repeated, giving a closed ring.
		double yy[] = new double[5];
		double zz[] = new double[5];

		// The same four Point3d objects are refilled for every quad before createTriPointSquareTwo
		// splits it.
		Point3d trianglePoint[] = new Point3d[4];
		trianglePoint[0] = new Point3d();
		trianglePoint[1] = new Point3d();
		trianglePoint[2] = new Point3d();
		trianglePoint[3] = new Point3d();

		// point4d is filled by getIntersectionNear3D with the nearest hit.
		Point4d point4d = new Point4d();

		//-------------------------------------------------------------
		// 可視候補の三角形の一時リスト
		//-------------------------------------------------------------
		ArrayList<TriPoint> arrayListTriPointTmp = new ArrayList<TriPoint>(numberX * numberY);

		// First pass: a quad becomes a candidate when all four corners are defined and the angle
		// between its normal and the direction to the viewpoint is under 90 degrees. The normal
		// comes from Geom3d.getNomalVector with corners given in the order (i,j), (i+1,j),
		// (i+1,j+1), (i,j+1). Candidate triangles form the surface that sight lines are tested
		// against.
		for(int i = 0; i < numberX - 1; i++){
			for(int j = 0; j < numberY - 1; j++){
				//--------------------------------------------------------------
				// 計算対象の四角形
				//--------------------------------------------------------------
	 		 	if( quadrangleZ[i][j] <= -999.                  ||
	 		 	    quadrangleZ[i][j+1] <= -999.                ||
	 		 	    quadrangleZ[i+1][j] <= -999.                ||
	 		 	    quadrangleZ[i+1][j+1] <= -999.  	){
					continue;
				}
				Vector3d normal = Geom3d.getNomalVector(
					quadrangleX[i][j],
					quadrangleY[i][j],
					quadrangleZ[i][j],
					quadrangleX[i+1][j],
					quadrangleY[i+1][j],
					quadrangleZ[i+1][j],
					quadrangleX[i+1][j+1],
					quadrangleY[i+1][j+1],
					quadrangleZ[i+1][j+1],
					quadrangleX[i][j+1],
					quadrangleY[i][j+1],
					quadrangleZ[i][j+1]
				);

				//-----------------------------------------------------------
				// 平均値の計算で四角形の中心点を取得する
				//-----------------------------------------------------------
				double x0 = (quadrangleX[i][j] + quadrangleX[i+1][j] + quadrangleX[i+1][j+1] + quadrangleX[i][j+1]) / 4.0;
				double y0 = (quadrangleY[i][j] + quadrangleY[i+1][j] + quadrangleY[i+1][j+1] + quadrangleY[i][j+1]) / 4.0;
				double z0 = (quadrangleZ[i][j] + quadrangleZ[i+1][j] + quadrangleZ[i+1][j+1] + quadrangleZ[i][j+1]) / 4.0;

				//-----------------------------------------------------------
				// 四角形の中心点から視点への線分を定義する
				//-----------------------------------------------------------
				Vector3d sightLine = new Vector3d( point3d.x - x0 , point3d.y - y0, point3d.z - z0);
				// Vector3d.angle returns radians in the range 0 to pi, converted to degrees below.
				sightLine.normalize();

				//-----------------------------------------------------------
				// 法線と視線の角度を求める
				//-----------------------------------------------------------
				double angle = Math.toDegrees(normal.angle(sightLine));

				// 90 degrees or more means the quad faces away from the viewpoint or is edge-on.
				if(angle >= 90.0){
					continue;
				}
				//-----------------------------------------------
				// 条件にあった場合以下
				//-----------------------------------------------
				isFind[i][j] = true;

				xx[0] = quadrangleX[i][j];
				yy[0] = quadrangleY[i][j];
				zz[0] = quadrangleZ[i][j];

				xx[1] = quadrangleX[i+1][j];
				yy[1] = quadrangleY[i+1][j];
				zz[1] = quadrangleZ[i+1][j];

				xx[2] = quadrangleX[i+1][j+1];
				yy[2] = quadrangleY[i+1][j+1];
				zz[2] = quadrangleZ[i+1][j+1];

				xx[3] = quadrangleX[i][j+1];
				yy[3] = quadrangleY[i][j+1];
				zz[3] = quadrangleZ[i][j+1];

				//-----------------------------------------------
				// Polyline3dの作成用
				//-----------------------------------------------
				xx[4] = quadrangleX[i][j];
				yy[4] = quadrangleY[i][j];
				zz[4] = quadrangleZ[i][j];

				//-----------------------------------------------
				// 四角形を２つのtrianglarPointsに分割
				//-----------------------------------------------
				trianglePoint[0].x = xx[0];
				trianglePoint[0].y = yy[0];
				trianglePoint[0].z = zz[0];

				trianglePoint[1].x = xx[1];
				trianglePoint[1].y = yy[1];
				trianglePoint[1].z = zz[1];

				trianglePoint[2].x = xx[2];
				trianglePoint[2].y = yy[2];
				trianglePoint[2].z = zz[2];

				trianglePoint[3].x = xx[3];
				trianglePoint[3].y = yy[3];
				trianglePoint[3].z = zz[3];

				TriPoint[] triPoints = TriPointUtil.createTriPointSquareTwo(trianglePoint);

				//-----------------------------------------------
				// 連結型の三角形のマージ
				//-----------------------------------------------
				if((triPoints) != null){
					for(int ii = 0; ii < triPoints.length; ii++){
						arrayListTriPointTmp.add(triPoints[ii]);
					}
				}
			}
		}

		//---------------------------------------------------
		// arrayListTriPointのチェック
		//---------------------------------------------------
		if(arrayListTriPointTmp.isEmpty()){
			ErrorLog.println("QuadrangleGridXy::processVisibility arrayListTriPointTmp is empty");
			return null;
		}
		Chk.wrt("QuadrangleGridXy::processVisibility arrayListTriPointTmp size = " + Fmt.insertComma(arrayListTriPointTmp.size()));
		// All candidate triangles, visible or not, go into one tile used for the ray tests below.
		TriPoint [] arrayListTriPoint = TriPointUtil.systemArraycopy(arrayListTriPointTmp);
		TriPointTile trianglarPointTile = TriPointTileUtil.createTriPointTile(arrayListTriPoint);

		//-------------------------------------------------------------
		// 四角形Polyline3dでNetWorkを作成
		//-------------------------------------------------------------
		Rect3d rect3d2 = createRect3d();
		// Bounds again come from createRect3d over all defined points.
		Rect2d rect2d = new Rect2d(rect3d2.minX, rect3d2.minY, rect3d2.maxX, rect3d2.maxY);

		NetWork netWork = new NetWork(rect2d, numberX * numberY);

		//-------------------------------------------------------------
		// 四角形Polyline3dを作成
		//-------------------------------------------------------------
		int count = 0;
		int countNoIntersection = 0;
		int countFar = 0;
		int countCandidate = 0;

		// Second pass over the candidates; when isCheck2d is true every candidate is accepted
		// without a ray test.
		for(int ii = 0; ii < numberX - 1; ii++){
			for(int jj = 0; jj < numberY - 1; jj++){
				//-------------------------------------------------------------
				// 可視候補の四角形のみ
				//-------------------------------------------------------------
				if(isFind[ii][jj] == false){
					continue;
				}
				countCandidate++;

				//-------------------------------------------------------------
                // 視線と面の交差判定
				//-------------------------------------------------------------
				if(!isCheck2d){

					//--------------------------------------------------------------------------------
					// 四角形の中心点
					//--------------------------------------------------------------------------------
					double x0 = (quadrangleX[ii][jj] + quadrangleX[ii + 1][jj] + quadrangleX[ii + 1][jj + 1] + quadrangleX[ii][jj + 1]) / 4.0;
					// The quad centre is the mean of its four corners, as in the first pass.
					double y0 = (quadrangleY[ii][jj] + quadrangleY[ii + 1][jj] + quadrangleY[ii + 1][jj + 1] + quadrangleY[ii][jj + 1]) / 4.0;
					double z0 = (quadrangleZ[ii][jj] + quadrangleZ[ii + 1][jj] + quadrangleZ[ii + 1][jj + 1] + quadrangleZ[ii][jj + 1]) / 4.0;

					//--------------------------------------------------------------------------------
					// 視点から中心点へのベクトル
					//--------------------------------------------------------------------------------
					double x1 = x0 - point3d.x;
					// The segment from the viewpoint is extended 1 unit past the centre along the
					// same direction, so it reaches through the quad's own surface.
					double y1 = y0 - point3d.y;
					double z1 = z0 - point3d.z;
					
					double dist = Math.sqrt( x1 * x1 + y1 * y1 + z1 * z1 );
					
					//--------------------------------------------------------------------------------
					// 中心点から視点と反対方向に単位長さ延ばした点
					//--------------------------------------------------------------------------------
					double x2 = x0 + (x1 / dist);
					double y2 = y0 + (y1 / dist);
					double z2 = z0 + (z1 / dist);

					// null means the segment meets no candidate triangle, so the quad is dropped.
					if(trianglarPointTile.getIntersectionNear3D(point3d.x, 
													  point3d.y, 
													  point3d.z, 
													  x2,
													  y2,
													  z2,
													  point4d) == null){
						//----------------------------------------
						// 視線の通過するものがない
						//----------------------------------------
						isFind[ii][jj] = false;

						Chk.wrt("QuadrangleGridXy::processVisibility no intesection ii=" + ii + " jj=" + jj);

						countNoIntersection++;
						continue;
					}
					else{
						//----------------------------------------
						// 最も近い交点がこの四角形でない場合（処理しない）
						//----------------------------------------
						boolean flag = false;
						// The quad is kept when the nearest hit lies within 1 unit of its centre
						// in both X and Y. It is also kept when point4d.w, as filled by
						// getIntersectionNear3D, is within 0.001 of 1.
						if(Math.abs(point4d.x - x0) < 1.0 && Math.abs(point4d.y - y0) < 1.0){
							flag = true;
						}
						if(Math.abs(1.0 - point4d.w) < 0.001){
							flag = true;
						}
						if(!flag){
							isFind[ii][jj] = false;
							countFar++;
							continue;
						}
					}
				}
				// count holds quads that passed every test.
				count++;


				xx[0] = quadrangleX[ii][jj];
				yy[0] = quadrangleY[ii][jj];
				zz[0] = quadrangleZ[ii][jj];

				xx[1] = quadrangleX[ii+1][jj];
				yy[1] = quadrangleY[ii+1][jj];
				zz[1] = quadrangleZ[ii+1][jj];

				xx[2] = quadrangleX[ii+1][jj+1];
				yy[2] = quadrangleY[ii+1][jj+1];
				zz[2] = quadrangleZ[ii+1][jj+1];

				xx[3] = quadrangleX[ii][jj+1];
				yy[3] = quadrangleY[ii][jj+1];
				zz[3] = quadrangleZ[ii][jj+1];

				xx[4] = quadrangleX[ii][jj];
				yy[4] = quadrangleY[ii][jj];
				zz[4] = quadrangleZ[ii][jj];

				//--------------------------------------------------------------------
				// 識別子は使用しない
				//--------------------------------------------------------------------
				Object ptr = null;
				// Each visible quad goes into the network as a closed five-vertex ring with a null
				// identifier.
				netWork.addPolygonForOutline(5,
											xx,
											yy,
											zz,
											ptr,
											true);
				// arrayList, when given, receives the quad's two triangles.
				if(arrayList != null){

					trianglePoint[0].x = xx[0];
					trianglePoint[0].y = yy[0];
					trianglePoint[0].z = zz[0];

					trianglePoint[1].x = xx[1];
					trianglePoint[1].y = yy[1];
					trianglePoint[1].z = zz[1];

					trianglePoint[2].x = xx[2];
					trianglePoint[2].y = yy[2];
					trianglePoint[2].z = zz[2];

					trianglePoint[3].x = xx[3];
					trianglePoint[3].y = yy[3];
					trianglePoint[3].z = zz[3];

					TriPoint[] arrayList2 = TriPointUtil.createTriPointSquareTwo(trianglePoint);
	
					//-----------------------------------------------
					// 連結型の三角形のマージ
					//-----------------------------------------------
					if((arrayList2) != null){
						for(int ii2 = 0; ii2 < arrayList2.length; ii2++){
							arrayList.add(arrayList2[ii2]);
						}
					}
				}
			}
		}
		// The counts logged show how candidates split into no hit, blocked and visible.
		Chk.wrt("QuadrangleGridXy::processVisibility countCandidate = " + Fmt.insertComma(countCandidate));
		Chk.wrt("QuadrangleGridXy::processVisibility countNoIntersection = " + Fmt.insertComma(countNoIntersection));
		Chk.wrt("QuadrangleGridXy::processVisibility countFar = " + Fmt.insertComma(countFar));
		Chk.wrt("QuadrangleGridXy::processVisibility countOk = " + Fmt.insertComma(count) + " / " + Fmt.insertComma(numberX * numberY));

		// No visible quad gives null rather than an empty network.
		if(count == 0){
			return null;
		}

		return netWork;
		
	}

	//=======================================================================================
	/**. 可視領域計算（点から見た）
	 * 各点が視点から見えるかを判定する
 	 * @param point3d 視点 
 	 * @param stopSwitchable 進捗の表示とキャンセルの確認
 	 * @param checkInfo チェックリストでの出力
	 * @return 視点から見える領域を表すブーリアンの配列(true:見える）、キャンセルされた場合はnull
	 */
	//=======================================================================================
	public boolean[][] processVisibility00(Point3d point3d,
			                            MeasurableAction stopSwitchable,
			                            CheckInfo checkInfo)
	//=======================================================================================
	{
		// Returns a per-node visibility grid, or null on cancellation; processVisibility10 takes
		// it as input.
		Chk.wrt("QuadrangleGridXy::processVisibility00 start numberX = " + numberX);
		Chk.wrt("QuadrangleGridXy::processVisibility00 start numberY = " + numberY);

		//---------------------------------------------------
		//  判定結果の初期化
 		//---------------------------------------------------
		boolean isFind[][] = new boolean[numberX][];
		// Every entry starts false, so missing points stay invisible.
		for(int ii=0; ii < numberX; ii++){
			isFind[ii] = new boolean[numberY];
			for(int jj=0; jj<numberY; jj++){
				isFind[ii][jj] = false;
			}
		}

		//---------------------------------------------------
		//  判定
 		//---------------------------------------------------
        stopSwitchable.measureCountAll = numberX;
		// stopSwitchable must be non-null. Cancellation is checked after each full row, so a
		// cancel takes effect only once the current row is finished.
		for(int ii = 0; ii < numberX; ii++){
			
			//-----------------------------------------------------------------
			// 進捗の設定
			//-----------------------------------------------------------------
			stopSwitchable.measureCountCurrent = ii;
			stopSwitchable.measureString1 = "視点からの可視範囲の点 " + (ii + 1) +  " / " + numberX;
			
			for(int jj = 0; jj < numberY; jj++){

				//--------------------------------------------------------------
				// 計算対象の点（未存在の場合は処理しない）
				//--------------------------------------------------------------
	 		 	if(quadrangleZ[ii][jj] > -999.){
	 		 		// Each test scans every grid edge, so the pass takes time proportional to the
	 		 		// square of the number of nodes.
	 		 		isFind[ii][jj] = processVisibility01(point3d, ii, jj);
				}
	 		 	else{
					isFind[ii][jj] = false;
	 		 	}
			}
			//-----------------------------------------------------------
		    // キャンセルの確認
			//-----------------------------------------------------------
			if(stopSwitchable.isCanceled()){
				return null;
			}
		}


		//-----------------------------------------------------------
		// テスト出力
		//-----------------------------------------------------------
		int count = 0;
		// The visible count is only logged.
		for(int ii = 0; ii < numberX; ii++){
			for(int jj = 0; jj < numberY; jj++){
				if(isFind[ii][jj]){
					count++;
				}
			}
		}
		Chk.wrt("QuadrangleGridXy::processVisibility00 count = " + Fmt.insertComma(count) + " / " + Fmt.insertComma(numberX * numberY));

		//---------------------------------------------------
		//  可視範囲の点の出力
		//---------------------------------------------------
		if(checkInfo != null){
			// Visible nodes are written to checkInfo with ids from 1.
			int id = 0;
			for(int ii = 0; ii < numberX; ii++){
				for(int jj = 0; jj < numberY; jj++){
					if(isFind[ii][jj]){
						id++;
						Point3d point3d2 = new Point3d(quadrangleX[ii][jj], quadrangleY[ii][jj], quadrangleZ[ii][jj]);
						checkInfo.addInfo(id, "QuadrangleGridXy::processVisibility00", point3d2, point3d2);
					}
				}
			}
		}

		Chk.wrt("QuadrangleGridXy::processVisibility00 end");
		return isFind;
		
	}

	
	//=======================================================================================
	/**. 可視領域計算（点から見た）
	 * 視点から点P(i,j)への視線がグリッドの辺に遮られないかを判定する
 	 * @param point3d 視点 
	 * @param  i  X軸方向のindex
	 * @param  j  Y軸方向のindex
	 * @return true:見える
	 */
	//=======================================================================================
	private boolean processVisibility01(Point3d point3d, int i, int j)
	//=======================================================================================
	{
		
		//-----------------------------------------------------------------------------------------
		// 判定対象の点
		//-----------------------------------------------------------------------------------------
		double x0 = quadrangleX[i][j];
		// P(i,j) is the target node; its Z must be defined, as processVisibility00 ensures.
		double y0 = quadrangleY[i][j];
		double z0 = quadrangleZ[i][j];
			
		//-----------------------------------------------------------------------------------------
		// 視点と点P(i,j)を含む矩形の作成
		//-----------------------------------------------------------------------------------------
		Rect2d rect2d = new Rect2d();
		
		// The box spans the viewpoint and the target in the X-Y plane.
		rect2d.expand(point3d.x, point3d.y);
		rect2d.expand(x0, y0);
		
		//-----------------------------------------------------------------------------------------
		// 矩形を1.0広げる
		//-----------------------------------------------------------------------------------------
		rect2d.minX -= 1.;
		// The 1-unit padding keeps edges that only touch the box. Example: viewpoint (0,0) and
		// target (100,50) give X -1..101 and Y -1..51.
		rect2d.minY -= 1.;
		rect2d.maxX += 1.;
		rect2d.maxY += 1.;
		
		// First family of edges: node (ii-1,jj) to (ii,jj) for every column jj. ii0 rises on every
		// path, so it always equals ii-1.
		for(int jj = 0; jj < numberY; jj++){

			int ii0 = 0;
			for(int ii = 1; ii < numberX; ii++){

				// An edge with a missing endpoint cannot block the view.
				if(quadrangleZ[ii0][jj] <= -999. || quadrangleZ[ii][jj] <= -999. ){
					ii0++;
					continue;
				}

				//-----------------------------------------------------------------------------------------
				// 矩形の外にある辺は、最初から排除する
				//-----------------------------------------------------------------------------------------
				if(quadrangleX[ii0][jj] < rect2d.minX && quadrangleX[ii][jj] < rect2d.minX){
					ii0++;
					continue;
				}
				if(quadrangleY[ii0][jj] < rect2d.minY && quadrangleY[ii][jj] < rect2d.minY){
					ii0++;
					continue;
				}
				if(quadrangleX[ii0][jj] > rect2d.maxX && quadrangleX[ii][jj] > rect2d.maxX){
					ii0++;
					continue;
				}
				if(quadrangleY[ii0][jj] > rect2d.maxY && quadrangleY[ii][jj] > rect2d.maxY){
					ii0++;
					continue;
				}

				// getIntersection tests the sight line and the edge in the X-Y plane only. On a
				// hit it sets the static fields parameterS and parameterT, which are read
				// immediately after.
				if(Geom2d.getIntersection(point3d.x,
										  point3d.y,
										  x0, y0,

										  quadrangleX[ii0][jj],
										  quadrangleY[ii0][jj],

										  quadrangleX[ii][jj],
										  quadrangleY[ii][jj]
								          )){

					double s = Geom2d.parameterS;// 視線の線分のパラメータｓ（0-1）, t:辺の線分のパラメータｔ（0-1）
					double t = Geom2d.parameterT;

					// Both heights are found by linear interpolation at the crossing. Example:
					// viewpoint Z 100, target Z 0 and s 0.5 give 50; edge ends at 40 and 80 with t
					// 0.5 give 60. Since 50 is below 60 minus 0.00001, the target is hidden.
					double z0_0 = (z0 - point3d.z) * s + point3d.z; // 視線の交点のZ
					double z0_1 = (quadrangleZ[ii][jj] - quadrangleZ[ii0][jj]) * t + quadrangleZ[ii0][jj]; // 辺の交点のZ

					// The 0.00001 allowance lets edges that end at the target itself pass: there
					// both heights equal the target's Z.
					if(z0_0 < z0_1 - 0.00001){  // 誤差を考慮して比較
						return false;
					}
				}
				ii0++;

			}
		}
		
		// Second family of edges: node (ii,jj-1) to (ii,jj) for every row ii, tested the same way;
		// jj0 always equals jj-1.
		for(int ii = 0; ii < numberX; ii++){
			int jj0 = 0;
			for(int jj = 1; jj < numberY; jj++){

				if(quadrangleZ[ii][jj0] <= -999. || quadrangleZ[ii][jj] <= -999. ){
					jj0++;
					continue;
				}

				//-----------------------------------------------------------------------------------------
				// 矩形の外にある辺は、最初から排除する
				//-----------------------------------------------------------------------------------------
				if(quadrangleX[ii][jj0] < rect2d.minX && quadrangleX[ii][jj] < rect2d.minX){
					jj0++;
					continue;
				}
				if(quadrangleY[ii][jj0] < rect2d.minY && quadrangleY[ii][jj] < rect2d.minY){
					jj0++;
					continue;
				}
				if(quadrangleX[ii][jj0] > rect2d.maxX && quadrangleX[ii][jj] > rect2d.maxX){
					jj0++;
					continue;
				}
				if(quadrangleY[ii][jj0] > rect2d.maxY && quadrangleY[ii][jj] > rect2d.maxY){
					jj0++;
					continue;
				}
			
				//------------------------------------------------------------------------------
				// point3dとP(i, j)の線分を検査
				//------------------------------------------------------------------------------
				if(Geom2d.getIntersection(point3d.x,
										  point3d.y,
										  x0, y0,

										  quadrangleX[ii][jj0],
										  quadrangleY[ii][jj0],

										  quadrangleX[ii][jj],
										  quadrangleY[ii][jj]
								          )){

					double s = Geom2d.parameterS;// 視線の線分のパラメータｓ（0-1）, t:辺の線分のパラメータｔ（0-1）
					double t = Geom2d.parameterT;

					//------------------------------------------------------------------------------
					// 交点でのそれぞれのZ値の取得
					//------------------------------------------------------------------------------
					double z0_0 = (z0 - point3d.z) * s + point3d.z; // 視線の交点のZ
					// The edge height is interpolated along j here, between the ends of the edge
					// in that direction.
					double z0_1 = (quadrangleZ[ii][jj] - quadrangleZ[ii][jj0]) * t + quadrangleZ[ii][jj0];	// 辺の交点のZ

					if(z0_0 < z0_1 - 0.00001){  // 誤差を考慮して比較
						return false;
					}
				}
				jj0++;
			}
		}
		// No edge in either family rose above the sight line, so the target counts as visible.
		return true;
		
	}

	//=======================================================================================
	/**. 可視領域計算（点から見た）
	 * 上記 processVisibility00()でTrueとなる点を含む四角形のうち、視点側を向く面を求める
 	 * @param point3d    視点
	 * @param isFind     processVisibility00()でTrueとなる点
	 * @param stopSwitchable 進捗の表示とキャンセルの確認
	 * @param checkInfo チェックリストでの出力
 	 * @return 視点から見える四角形を表す、キャンセルされた場合はnull
	 */
	//=======================================================================================
	public boolean[][] processVisibility10(Point3d point3d,
			                            boolean[][] isFind,
			                            MeasurableAction stopSwitchable,
			                            CheckInfo checkInfo)
	//=======================================================================================
	{
		Chk.wrt("QuadrangleGridXy::processVisibility00 start");
		//---------------------------------------------------
		//  可視範囲の四角形の計算
 		//---------------------------------------------------
		boolean[][] isFind2 = new boolean[numberX][];
		// isFind2[ii][jj] refers to the quad whose lowest-index corner is (ii,jj).
		for(int ii=0; ii < numberX; ii++){
			isFind2[ii] = new boolean[numberY];
			for(int jj=0; jj < numberY; jj++){
				isFind2[ii][jj] = false;
			}
		}

		//-------------------------------------------------------------
		// QuadrunglのPolyline3d用
		//-------------------------------------------------------------
		double xx[] = new double[5];
		double yy[] = new double[5];
		double zz[] = new double[5];

		int count = 0;
        stopSwitchable.measureCountAll = numberX;
		// A quad is kept when all four corners are defined, at least one corner is visible in
		// isFind and it faces the viewpoint. isFind must cover the full numberX by numberY grid,
		// as processVisibility00 returns it.
		for(int ii = 0; ii < numberX - 1; ii++){
		
			//-----------------------------------------------------------------
			// 進捗の設定
			//-----------------------------------------------------------------
			stopSwitchable.measureCountCurrent = ii;
			stopSwitchable.measureString1 = "視点からの可視範囲の四角形 " + (ii + 1) + " / " + numberX;
			
			for(int jj = 0; jj < numberY - 1; jj++){
				//--------------------------------------------------------------
				// 計算対象の四角形
				//--------------------------------------------------------------
	 		 	if( quadrangleZ[ii][jj] <= -999.){
	 		 		continue;
	 		 	}
	 		 	if( quadrangleZ[ii][jj+1] <= -999.){
	 		 		continue;
	 		 	}
	 		 	if( quadrangleZ[ii+1][jj] <= -999.){
		            continue;
	 		 	}
	 		 	if( quadrangleZ[ii+1][jj+1] <= -999.){
	 		 		continue;
	 		 	}

	 		 	//-----------------------------------------------------------
		        // ii,jj, ii+1,jj, ii+1,jj+1, ii,jj+1のいずれかが可視領域であることを判定
				//-----------------------------------------------------------
				if(isFind[ii][jj]      == false &&
					isFind[ii + 1][jj]  == false &&
					isFind[ii + 1][jj + 1] == false &&
					isFind[ii][jj + 1] == false ){
		 		 	// A quad with no visible corner is skipped before any normal is computed.
		 		 	continue;
				}

				//-----------------------------------------------------------
				// 平均値の計算で四角形の中心点を取得する
				//-----------------------------------------------------------
				double x0 = (quadrangleX[ii][jj] + quadrangleX[ii+1][jj] + quadrangleX[ii+1][jj+1] + quadrangleX[ii][jj+1])/4.0;
				// The centre is the end of the sight vector from the quad, as in
				// processVisibility_proto.
				double y0 = (quadrangleY[ii][jj] + quadrangleY[ii+1][jj] + quadrangleY[ii+1][jj+1] + quadrangleY[ii][jj+1])/4.0;
				double z0 = (quadrangleZ[ii][jj] + quadrangleZ[ii+1][jj] + quadrangleZ[ii+1][jj+1] + quadrangleZ[ii][jj+1])/4.0;

				// The normal uses the same corner order as in processVisibility_proto, so both
				// methods agree on which side faces the viewpoint.
				Vector3d normal = Geom3d.getNomalVector(
						quadrangleX[ii][jj], quadrangleY[ii][jj], quadrangleZ[ii][jj], 
						quadrangleX[ii+1][jj], quadrangleY[ii+1][jj], quadrangleZ[ii+1][jj],
						quadrangleX[ii+1][jj+1], quadrangleY[ii+1][jj+1], quadrangleZ[ii+1][jj+1],
						quadrangleX[ii][jj+1], quadrangleY[ii][jj+1], quadrangleZ[ii][jj+1]);

				//-----------------------------------------------------------
				// 四角形の中心点から視点への線分を定義する
				//-----------------------------------------------------------
				Vector3d sightLine = new Vector3d( point3d.x - x0 , point3d.y - y0, point3d.z - z0);

				//-----------------------------------------------------------
				// 単位ベクトルにする
				//-----------------------------------------------------------
				sightLine.normalize();

				//-----------------------------------------------------------
				// 法線と視線の角度を求める
				//-----------------------------------------------------------
				double angle = Math.toDegrees(normal.angle(sightLine));

				//-----------------------------------------------------------
				// 視点から見て裏向きの面は除く
				//-----------------------------------------------------------
				if( angle >= 90.0){
					// An angle of 90 degrees or more means the quad faces away from, or is edge-on
					// to, the viewpoint.
					continue;
				}

				//-----------------------------------------------
				// 条件にあった場合以下
				//-----------------------------------------------
                isFind2[ii][jj] = true;
				
				//-----------------------------------------------
				// チェックリストへの出力
				//-----------------------------------------------
				if(checkInfo != null){
	
					xx[0] = quadrangleX[ii][jj];
					yy[0] = quadrangleY[ii][jj];
					zz[0] = quadrangleZ[ii][jj];
	
					xx[1] = quadrangleX[ii+1][jj];
					yy[1] = quadrangleY[ii+1][jj];
					zz[1] = quadrangleZ[ii+1][jj];
	
					xx[2] = quadrangleX[ii+1][jj+1];
					yy[2] = quadrangleY[ii+1][jj+1];
					zz[2] = quadrangleZ[ii+1][jj+1];
	
					xx[3] = quadrangleX[ii][jj+1];
					yy[3] = quadrangleY[ii][jj+1];
					zz[3] = quadrangleZ[ii][jj+1];
	
					xx[4] = quadrangleX[ii][jj];
					yy[4] = quadrangleY[ii][jj];
					zz[4] = quadrangleZ[ii][jj];
					
					// The closed ring and the first corner are built only for the checkInfo entry.
					Polyline3d polyline3d = new Polyline3d(5, xx, yy, zz);
	
					Point3d point4d = new Point3d(xx[0],  yy[0],  zz[0]);
	
					// ids start at 1 and count only the quads that were written.
					count++;
					checkInfo.addInfo(count, "QuadrangleGridXy::processVisibility10", polyline3d, point4d, polyline3d);
				}
			}
			//-----------------------------------------------------------
		    // キャンセルの確認
			//-----------------------------------------------------------
			if(stopSwitchable.isCanceled()){
				// Cancellation is checked once per row, and null is returned so callers can tell a
				// cancel from a result.
				return null;
			}
		}

		return isFind2;

	}

	//=======================================================================================
	/**. 可視領域計算（点から見た）
	 * 上記 processVisibility10()でTrueとなる面の集合を四角形のPolyline3dで作成
	 * @param isFind2     processVisibility10()でTrueとなる面 each(i,j) For [i][j], [i+1][j], [i+1][j+1], [i][j+1]
 	 * @return 視点から見える領域を表す
	 */
	//=======================================================================================
	public NetWork processVisibility20(boolean[][] isFind2)
	//=======================================================================================
	{
		// The network spans the box of all defined points.
		Rect3d rect3d = createRect3d();
		Rect2d rect2d =  new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		//------------------------------------------------------
		// 外周・内周のNetWorkを出力
		//------------------------------------------------------
		NetWork netWork = new NetWork(rect2d, numberX * numberY);

		double xx[] = new double[5];
		double yy[] = new double[5];
		double zz[] = new double[5];

		//-------------------------------------------------------------
		// 見える面をNetWorkに格納
		//-------------------------------------------------------------
		int count = 0;
		// Each visible quad goes in as a closed five-vertex ring, the first corner repeated at the
		// end, with a null identifier.
		for(int ii=0; ii < numberX-1;ii++){
			for(int jj=0; jj < numberY-1; jj++){

	 		 	//-----------------------------------------------------------
		        // 可視の四角形の場合
				//-----------------------------------------------------------
				if(isFind2[ii][jj]){
	
					xx[0] = quadrangleX[ii][jj];
					yy[0] = quadrangleY[ii][jj];
					zz[0] = quadrangleZ[ii][jj];
	
					xx[1] = quadrangleX[ii+1][jj];
					yy[1] = quadrangleY[ii+1][jj];
					zz[1] = quadrangleZ[ii+1][jj];
	
					xx[2] = quadrangleX[ii+1][jj+1];
					yy[2] = quadrangleY[ii+1][jj+1];
					zz[2] = quadrangleZ[ii+1][jj+1];
	
					xx[3] = quadrangleX[ii][jj+1];
					yy[3] = quadrangleY[ii][jj+1];
					zz[3] = quadrangleZ[ii][jj+1];
	
					xx[4] = quadrangleX[ii][jj];
					yy[4] = quadrangleY[ii][jj];
					zz[4] = quadrangleZ[ii][jj];
					
					Object identifier = null;

					netWork.addPolygonForOutline(5,
																xx,
																yy,
																zz,
																identifier,
	                                                            true);
					count++;
				}
			}
		}
		Chk.wrt("QuadrangleGridXy::processVisibility２０ count = " + Fmt.insertComma(count));
		
		// No visible quad gives null.
		if(count == 0){
			return null;
		}

		return netWork;
	}

	//=======================================================================================
	/**.  可視領域計算（点から見た）
	 * 上記 processVisibility10()でTrueとなる面の集合を三角形TriPointで作成
	 * @param isFind     processVisibility10()でTrueとなる面 each(i,j) For [i][j], [i+1][j], [i+1][j+1], [i][j+1]
 	 * @return 視点から見える領域を表す
	 */
	//=======================================================================================
	public ArrayList processVisibility30(boolean[][] isFind)
	//=======================================================================================
	{
		// Four slots hold the corners in ring order (ii,jj), (ii+1,jj), (ii+1,jj+1), (ii,jj+1),
		// without repeating the first.
		double xx[] = new double[4];
		double yy[] = new double[4];
		double zz[] = new double[4];

		// The same four Point3d objects are refilled for every quad before splitting.
		Point3d trianglePoint[] = new Point3d[4];
		trianglePoint[0] = new Point3d();
		trianglePoint[1] = new Point3d();
		trianglePoint[2] = new Point3d();
		trianglePoint[3] = new Point3d();

		//-------------------------------------------------------------
		// Triangleの作成
		//-------------------------------------------------------------
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(numberX * numberY);

		//-------------------------------------------------------------
		// 可視の四角形を三角形に分割
		//-------------------------------------------------------------
		for(int ii = 0; ii < numberX - 1; ii++){
			// Only quads flagged in isFind are split. Their corners are not checked for missing Z
			// here, since processVisibility10 kept only fully defined quads.
			for(int jj = 0; jj < numberY - 1; jj++){

				if( isFind[ii][jj] == false){
					continue;
				}

				xx[0] = quadrangleX[ii  ][jj  ];
				yy[0] = quadrangleY[ii  ][jj  ];
				zz[0] = quadrangleZ[ii  ][jj  ];

				xx[1] = quadrangleX[ii+1][jj  ];
				yy[1] = quadrangleY[ii+1][jj  ];
				zz[1] = quadrangleZ[ii+1][jj  ];

				xx[2] = quadrangleX[ii+1][jj+1];
				yy[2] = quadrangleY[ii+1][jj+1];
				zz[2] = quadrangleZ[ii+1][jj+1];

				xx[3] = quadrangleX[ii  ][jj+1];
				yy[3] = quadrangleY[ii  ][jj+1];
				zz[3] = quadrangleZ[ii  ][jj+1];

				//-----------------------------------------------
				// 四角形を２つのtrianglarPointsに分割
				//-----------------------------------------------
				trianglePoint[0].x = xx[0];
				trianglePoint[0].y = yy[0];
				trianglePoint[0].z = zz[0];

				trianglePoint[1].x = xx[1];
				trianglePoint[1].y = yy[1];
				trianglePoint[1].z = zz[1];

				trianglePoint[2].x = xx[2];
				trianglePoint[2].y = yy[2];
				trianglePoint[2].z = zz[2];

				trianglePoint[3].x = xx[3];
				trianglePoint[3].y = yy[3];
				trianglePoint[3].z = zz[3];

				// createTriPointSquareTwo splits the quad into its two triangles.
				TriPoint[] trianglarPoint2 = TriPointUtil.createTriPointSquareTwo(trianglePoint);

				//-----------------------------------------------
				// 連結型の三角形のマージ
				//-----------------------------------------------
				if((trianglarPoint2) != null){
					for(int ii2 = 0; ii2 < trianglarPoint2.length; ii2++){
						arrayList.add(trianglarPoint2[ii2]);
					}
				}
			}
		}

		// No triangles gives null, not an empty list.
		if(arrayList.isEmpty()){
			return null;
		}
		return arrayList;
		
	}

	//=======================================================================================
	/**.  有効な点から三角形TriPointを作成する
	 * 4点とも有効な四角形は分割し、3点のみ有効な場合は1つの三角形とする
	 * 
	 * @param fourSplit true:四角形を4分割する false:2分割する
	 * @param stopSwitchable 進捗の表示
	 * @return 三角形の配列（ない場合はnull）
	 */
	//=======================================================================================
	public TriPoint[] createTriPointValid(boolean fourSplit, MeasurableAction stopSwitchable){
	//=======================================================================================
		
		if(quadrangleV == null){
			// Without validity flags no triangulation is possible, so null is returned.
			ErrorLog.println("QuadrangleGridXy::createTriPointValid quadrangleV is null");
			return null;
		}

		// Array sizes are logged for checking only.
		Chk.wrt("QuadrangleGridXy::createTriPointValid quadrangleX.length = " + Fmt.insertComma(quadrangleX.length));
		Chk.wrt("QuadrangleGridXy::createTriPointValid quadrangleY.length = " + Fmt.insertComma(quadrangleY.length));

		//-------------------------------------------------------------
		// Triangleの作成
		//-------------------------------------------------------------
		double xx[] = new double[4];
		double yy[] = new double[4];
		double zz[] = new double[4];
		
		Point3d trianglePoint[] = new Point3d[4];
		trianglePoint[0] = new Point3d();
		trianglePoint[1] = new Point3d();
		trianglePoint[2] = new Point3d();
		trianglePoint[3] = new Point3d();

		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>();

		//-------------------------------------------------------------
		// TriPoint作成
		//-------------------------------------------------------------
		if(stopSwitchable != null){
			// Unlike the visibility methods, progress reporting here is optional.
			stopSwitchable.measureCountAll = quadrangleX.length;
		}
	
		// i1 and i2 (and j1 and j2 below) are the low and high indices of each adjacent pair, so
		// every cell of the grid is visited once.
		for(int i1 = 0, i2 = 1; i2 < numberX; i1++, i2++){

			if(stopSwitchable != null){
				stopSwitchable.measureCountCurrent = i1;
			}
			for(int j1 = 0, j2 = 1; j2 < numberY; j1++, j2++){
				
				// Only the validity flags decide. A quad with all four corners valid is split into
				// four or two triangles according to fourSplit.
				if(quadrangleV[i1][j1] == true &&
				   quadrangleV[i1][j2] == true &&
				   quadrangleV[i2][j2] == true &&
				   quadrangleV[i2][j1] == true ){

					xx[0] = quadrangleX[i1][j1];
					yy[0] = quadrangleY[i1][j1];
					zz[0] = quadrangleZ[i1][j1];
		
					xx[1] = quadrangleX[i2][j1];
					yy[1] = quadrangleY[i2][j1];
					zz[1] = quadrangleZ[i2][j1];
		
					xx[2] = quadrangleX[i2][j2];
					yy[2] = quadrangleY[i2][j2];
					zz[2] = quadrangleZ[i2][j2];
		
					xx[3] = quadrangleX[i1][j2];
					yy[3] = quadrangleY[i1][j2];
					zz[3] = quadrangleZ[i1][j2];

					trianglePoint[0].x = xx[0];
					trianglePoint[0].y = yy[0];
					trianglePoint[0].z = zz[0];

					trianglePoint[1].x = xx[1];
					trianglePoint[1].y = yy[1];
					trianglePoint[1].z = zz[1];

					trianglePoint[2].x = xx[2];
					trianglePoint[2].y = yy[2];
					trianglePoint[2].z = zz[2];

					trianglePoint[3].x = xx[3];
					trianglePoint[3].y = yy[3];
					trianglePoint[3].z = zz[3];

					TriPoint[] triPoints;
					if(fourSplit){
						triPoints = TriPointUtil.createTriPointSquareFour(trianglePoint);
					}else{
						triPoints = TriPointUtil.createTriPointSquareTwo(trianglePoint);
					}

					//-----------------------------------------------
					// 連結型の三角形のマージ
					//-----------------------------------------------
					if((triPoints) != null){
						for(int i3 = 0; i3 < triPoints.length; i3++){
							arrayList.add(triPoints[i3]);
						}
					}
					
				}else{
					
					// Otherwise the valid corners are gathered in ring order (i1,j1), (i2,j1),
					// (i2,j2), (i1,j2).
					int count = 0;

					if(quadrangleV[i1][j1] == true ){
						xx[count] = quadrangleX[i1][j1];
						yy[count] = quadrangleY[i1][j1];
						zz[count] = quadrangleZ[i1][j1];
						count++;
					}
					
					if(quadrangleV[i2][j1] == true ){
						xx[count] = quadrangleX[i2][j1];
						yy[count] = quadrangleY[i2][j1];
						zz[count] = quadrangleZ[i2][j1];
						count++;
					}

					if(quadrangleV[i2][j2] == true ){
						xx[count] = quadrangleX[i2][j2];
						yy[count] = quadrangleY[i2][j2];
						zz[count] = quadrangleZ[i2][j2];
						count++;
					}

					if(quadrangleV[i1][j2] == true ){
						xx[count] = quadrangleX[i1][j2];
						yy[count] = quadrangleY[i1][j2];
						zz[count] = quadrangleZ[i1][j2];
						count++;
					}

					// Exactly three valid corners give one triangle; two or fewer give none.
					// Example: with only (i2,j2) invalid, the triangle is (i1,j1), (i2,j1),
					// (i1,j2).
					if(count == 3){
						Point3d point5d1 = new Point3d(xx[0], yy[0], zz[0]);
						Point3d point5d2 = new Point3d(xx[1], yy[1], zz[1]);
						Point3d point5d3 = new Point3d(xx[2], yy[2], zz[2]);
						arrayList.add(new TriPoint(point5d1, point5d2, point5d3));
					}
				}
			}
		}

		if(arrayList.isEmpty()){
			return null;
		}
		// No triangles at all gives null.
		return TriPointUtil.systemArraycopy(arrayList);
	}

	//=======================================================================================
	/** 等高線を発生させる。<br>
	 * @param  elevation Z値
	 * @param  checkInfo CheckInfo
	 */
	//=======================================================================================
	Segment3d[] createContourSegment0(double elevation, CheckInfo checkInfo)
	//=======================================================================================
	{
		//--------------------------------------------------------------------------------
		// element ： Segment3d
		//--------------------------------------------------------------------------------
		ArrayList<Segment3d> arrayListSegment3d = new ArrayList<Segment3d>(1000000);


		//--------------------------------------------------------------------------------
		// 等高線を発生させる
		//--------------------------------------------------------------------------------
		double a0,b0,c0,d0;
		// The three points all lie at Z = elevation, so they define the horizontal plane at that
		// height. Geom3d returns its coefficients through static fields, which are read
		// immediately after.
		Geom3d.getPlaneParameter(
								  0., 0., elevation,		// 1
								  1., 0., elevation,		// 2
								  0., 1., elevation	        // 3
	    		);
		a0 = Geom3d.parameterA;
		b0 = Geom3d.parameterB;
		c0 = Geom3d.parameterC;
		d0 = Geom3d.parameterD;

		// Rows of j are outer and i inner, which fixes the order of segments in the result.
		for(int j1 = 0; j1 < numberY - 1; j1++){
			for(int i1 = 0; i1 < numberX - 1; i1++){

				createContourSegment1(elevation, a0, b0, c0, d0, i1, j1, arrayListSegment3d, checkInfo);
			}
		}

       // No crossing anywhere gives null.
       if(arrayListSegment3d.isEmpty()){
 		  return null;
       }
		 //--------------------------------------------------------
  		 // Segment3dの配列に変換する。
  		 //--------------------------------------------------------
       Object[] objects = arrayListSegment3d.toArray();
		
		// The Object array from toArray is copied into a Segment3d array for the caller.
		Segment3d[] segment3d = new Segment3d[objects.length];
		System.arraycopy(objects, 0, segment3d, 0, objects.length);

		return segment3d;
	}
	
	//=======================================================================================
	/** 等高線を発生させる。<br>
	 * 四角形(i1,j1)-(i1+1,j1+1)と平面の交線を求める。
	 *
	 * @param  elevation 標高
	 * @param  a 平面のパラメータa
	 * @param  b 平面のパラメータb
	 * @param  c 平面のパラメータc
 	 * @param  d 平面のパラメータd
  	 * @param  i1  X軸方向のindex
	 * @param  j1  Y軸方向のindex
	 * @param  arrayList Segment3dを追加して返す
	 * @param  checkInfo チェックリストでの出力
	 */
	//=======================================================================================
	void createContourSegment1(double elevation,
								double a,
                                double b,
                                double c,
                                double d,
	                            int i1,
	                            int j1,
	                            ArrayList arrayList, /* Segment3d */ 
	                            CheckInfo checkInfo)
	                            
	//=======================================================================================
	{
		// The cell spans (i1,j1) to (i2,j2), with corners numbered 0 to 3 around it.
		int i2 = i1 + 1;
		int j2 = j1 + 1;

		//--------------------------------------------------------------------
		// 四角形の４隅のZ値
		//--------------------------------------------------------------------
		double z0 = quadrangleZ[i1][j1];
		double z1 = quadrangleZ[i2][j1];
		double z2 = quadrangleZ[i2][j2];
		double z3 = quadrangleZ[i1][j2];

		//--------------------------------------------------------------------
		// 未定義点を含む四角形は処理しない
		//--------------------------------------------------------------------
		if(z0 <= -999.){
			// A cell with any missing corner gets no contour, so contours stop at holes and at the
			// grid edge.
			return;
		}
		if(z1 <= -999.){
			return;
		}
		if(z2 <= -999.){
			return;
		}
		if(z3 <= -999.){
			return;
		}
		double xx0 = quadrangleX[i1][j1];
		double xx1 = quadrangleX[i2][j1];
		double xx2 = quadrangleX[i2][j2];
		double xx3 = quadrangleX[i1][j2];

		double yy0 = quadrangleY[i1][j1];
		double yy1 = quadrangleY[i2][j1];
		double yy2 = quadrangleY[i2][j2];
		double yy3 = quadrangleY[i1][j2];

		//--------------------------------------------------------------------
		// 交点のリスト
		//--------------------------------------------------------------------
		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>(4);

		//--------------------------------------------------------------------------------------
		// z0-z1セグメント
		//--------------------------------------------------------------------------------------
		if(Geom3d.getSegmentPlaneIntersection(xx0, yy0, z0, xx1, yy1, z1, a, b, c, d)){
			// Edges are tested in ring order 0-1, 1-2, 2-3, 3-0, so the list holds crossings in
			// that order, which the four-point case relies on. The duplicate checks in the
			// three-point case cover two edges that report the same X-Y point.
			arrayListPoint3d.add(new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ));
		}
		
		//--------------------------------------------------------------------------------------
		// z1-z2セグメント
		//--------------------------------------------------------------------------------------
		if(Geom3d.getSegmentPlaneIntersection(xx1, yy1, z1, xx2, yy2, z2, a, b, c, d)){
			arrayListPoint3d.add(new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ));
		}
		
		//--------------------------------------------------------------------------------------
		// z2-z3セグメント
		//--------------------------------------------------------------------------------------
		if(Geom3d.getSegmentPlaneIntersection(xx2, yy2, z2, xx3, yy3, z3, a, b, c, d)){
			arrayListPoint3d.add(new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ));
		}
		
		//--------------------------------------------------------------------------------------
		// z3-z0セグメント
		//--------------------------------------------------------------------------------------
		if(Geom3d.getSegmentPlaneIntersection(xx3, yy3, z3, xx0, yy0, z0, a, b, c, d)){
			arrayListPoint3d.add(new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ));
		}
		
		//--------------------------------------------------------------------------------------
		// ２点未満の場合は処理しない
		//--------------------------------------------------------------------------------------
		if(arrayListPoint3d.size() < 2){
			// Fewer than two crossings cannot form a segment.
			return;
		}
		
		//--------------------------------------------------------------------------------------
		//　Point3dの配列を作成
		//-----------------------------------------------------------------------------
		Object[] objects = arrayListPoint3d.toArray();

		//---------------------------------------------------
		// 交点 Point3d作成
		//---------------------------------------------------
		Point3d point3d[] = new Point3d[objects.length];
		// The list is copied into a Point3d array for indexing.
		System.arraycopy(objects, 0, point3d, 0, objects.length);

		switch(point3d.length){
		
		//--------------------------------------------------------------------------------------
		// 1点の場合は線分を作成しない
		//--------------------------------------------------------------------------------------
		case 1: 
			return;

		//--------------------------------------------------------------------------------------
		// lengthが2の場合
		//--------------------------------------------------------------------------------------
		case 2: 

			// Both segment ends are set to Z = elevation, not the Z computed at the crossing.
			Segment3d segment3d = new Segment3d(point3d[0].x,
							                    point3d[0].y,
				                                elevation,
				                                point3d[1].x,
				                                point3d[1].y,
				                                elevation);
			arrayList.add(segment3d);
			break;
		
			//--------------------------------------------------------------------------------------	
			// 3の場合
			//--------------------------------------------------------------------------------------
		case 3: 
		
			//--------------------------------------------------------------------------------------	
			// [0]-[1]が重複している場合
			//--------------------------------------------------------------------------------------
			if(Geom2d.isSame(point3d[0].x, point3d[0].y,  point3d[1].x, point3d[1].y)){
				// When the first two crossings coincide in X-Y, the segment joins the distinct
				// pair, [1] and [2].
				Segment3d segment3d2 = new Segment3d(point3d[1].x,
                                                     point3d[1].y,
                                                     elevation,
                                                     point3d[2].x,
                                                     point3d[2].y,
                                                     elevation);
				arrayList.add(segment3d2);
				break;
			}
			
			//--------------------------------------------------------------------------------------	
			// [1]-[2]が重複している場合
			//--------------------------------------------------------------------------------------
			if(Geom2d.isSame(point3d[1].x, point3d[1].y, point3d[2].x, point3d[2].y)){
				// Here [1] and [2] coincide, so [2] joins [0].
				Segment3d segment0 = new Segment3d(point3d[2].x,
                                                   point3d[2].y,
                                                   elevation,
                                                   point3d[0].x,
                                                   point3d[0].y,
                                                   elevation);
				arrayList.add(segment0);
				break;
			}
			
			//--------------------------------------------------------------------------------------	
			// [2]-[0]が重複している場合
			//--------------------------------------------------------------------------------------
			if(Geom2d.isSame(point3d[2].x, point3d[2].y, point3d[0].x, point3d[0].y)){
				// Here [2] and [0] coincide, so [0] joins [1].
				Segment3d segment02 = new Segment3d(point3d[0].x,
                                                    point3d[0].y,
                                                    elevation,
                                                    point3d[1].x,
                                                    point3d[1].y,
                                                    elevation);
				arrayList.add(segment02);
				break;
			}
			
			//--------------------------------------------------------------------------------------	
			// 重複がない場合、0-1, 1-2, 2-0の３つのセグメントを作成<br>
			//--------------------------------------------------------------------------------------
			Segment3d segment13= new Segment3d(point3d[0].x,
					                          point3d[0].y,
											  elevation,
											  point3d[1].x,
											  point3d[1].y,
											  elevation);
			
			// Three distinct crossings are joined into a closed triangle of three segments.
			Segment3d segment23 = new Segment3d(point3d[1].x,
					                           point3d[1].y,
											   elevation,
                                               point3d[2].x,
											   point3d[2].y,
											   elevation);
			
			Segment3d segment33 = new Segment3d(point3d[2].x,
					                           point3d[2].y,
											   elevation,
											   point3d[0].x,
											   point3d[0].y,
											   elevation);

			arrayList.add(segment13);
			arrayList.add(segment23);
			arrayList.add(segment33);
			break;
			
			//--------------------------------------------------------------------------------------	
			// ４点の交点が存在する場合、z0とz1の大小をもとに２本の線分を作成する
			//--------------------------------------------------------------------------------------
		case 4: 
			// Four crossings mean every edge is cut, so the corners alternate above and below the
			// plane. If z0 < z1, corners 0 and 2 are low, and the segments join crossings on edges
			// 0-1 and 1-2, then 2-3 and 3-0, each cutting off one high corner. Example: corner
			// heights 0, 10, 0, 10 at elevation 5 put segments around corners 1 and 3. Otherwise
			// the other pairing is used.
			if(z0 < z1){
				Segment3d segment40 = new Segment3d( point3d[0].x,
		                                             point3d[0].y,
		                                             elevation,
		                                             point3d[1].x,
		                                             point3d[1].y,
		                                             elevation);

				Segment3d segment42 = new Segment3d( point3d[2].x,
		                                             point3d[2].y,
		                                             elevation,
		                                             point3d[3].x,
		                                             point3d[3].y,
		                                             elevation);

				
				arrayList.add(segment40);
				arrayList.add(segment42);
				

			}
			else{
				// Here z0 is not below z1, so corners 0 and 2 are the high ones, and the segments
				// join edges 1-2 with 2-3 and 3-0 with 0-1.
				Segment3d segment41 = new Segment3d( point3d[1].x,
		                                             point3d[1].y,
		                                             elevation,
		                                             point3d[2].x,
		                                             point3d[2].y,
		                                             elevation);

				Segment3d segment43 = new Segment3d( point3d[3].x,
		                                             point3d[3].y,
		                                             elevation,
		                                             point3d[0].x,
		                                             point3d[0].y,
		                                             elevation);

				arrayList.add(segment41);
				arrayList.add(segment43);

			}
			break;
		default:

			ErrorLog.println(
					"QuadrangleGridXy::createContourSegment1 point3d.length=" + point3d.length);
			break;
		}
	}
}

//##########################################################################################
//   End of File
//##########################################################################################
