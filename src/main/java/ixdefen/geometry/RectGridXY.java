/*
 * Holds a regular lattice of nodes spaced pitchX by pitchY from (minX,minY), with a parallel
 * altitude array in which -999.0 marks a node that has no value, plus optional per-node string
 * attributes and scratch arrays. Points enter through addPoint, processXyz or the createRectGridXY
 * factories and are kept only when they land on a node; coordinates map to indices by truncation
 * with a 1.0E-5 tolerance. Queries read altitudes exactly at nodes, by bilinear or three-corner
 * planar interpolation inside a cell, or from the nearest defined corner. The same arrays feed
 * contour segments, triangles, row and column polylines, outline polygons and slope tensors.
 * Drainage runs in order: an optional processFiltering, then processFlowingDown0, whose direction,
 * count and catchment arrays are read afterwards by getFlowingDownPolyline,
 * processFlowingDownSegment and getCatchmentAreaPolygon.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import jp.co.welratro.algorithm.PlaneEquation;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
    矩形格子範囲のX,Y座標と標高値。<br>
    全ての格子にデータがあるわけではなく<br>
    addPointによるデータの追加により全格子あるいは一部の格子にデータが入る。<br>
    格子点上にないデータの追加はできない。<br>
 */
public class RectGridXY implements PointProcessor{

	/** 未定義高度値 */
	private static final double UNDEFINED_ALTITUDE = -999.0;
	/** 未定義角度 */
	public static final double UNDEFINED_RADIAN = Double.NEGATIVE_INFINITY;

	/** 流下方向インデックス値 未定義 */
	private static final byte FLOWING_DOWON_INDEX_YET = 0;
	/** 流下方向インデックス値 (i-1,j+1) */
	private static final byte FLOWING_DOWON_INDEX_1 = 1;
	/** 流下方向インデックス値 (i,j+1) */
	private static final byte FLOWING_DOWON_INDEX_2 = 2;
	/** 流下方向インデックス値 (i+1,j+1) */
	private static final byte FLOWING_DOWON_INDEX_3 = 3;
	/** 流下方向インデックス値 (i+1,j) */
	private static final byte FLOWING_DOWON_INDEX_4 = 4;
	/** 流下方向インデックス値 (i+1,j-1) */
	private static final byte FLOWING_DOWON_INDEX_5 = 5;
	/** 流下方向インデックス値 (i,j-1) */
	private static final byte FLOWING_DOWON_INDEX_6 = 6;
	/** 流下方向インデックス値 (i-1,j-1) */
	private static final byte FLOWING_DOWON_INDEX_7 = 7;
	/** 流下方向インデックス値 (i-1,j) */
	private static final byte FLOWING_DOWON_INDEX_8 = 8;
	/** 流下方向インデックス値 終止点(この点以下に流下すべき点がない) */
	private static final byte FLOWING_DOWON_INDEX_TERMINAL = 9;

	/** x座標最小値 */
	private double minX;
	/** y座標最小値 */
	private double minY;
	/** x座標最大値 */
	private double maxX;
	/** y座標最大値 */
	private double maxY;
	/** x座標間隔 */
	private double pitchX;
	/** y座標間隔 */
	private double pitchY;
	/** 斜め方向2点間距離の2乗 */
	private double diagonalLength2;
	/** 斜め方向2点間距離 */
	private double diagonalLength1;
	/** x方向点数 */
	private int numberX;
	/** y方向点数 */
	private int numberY;

	/** 高度値配列 first index is X*/
	private double[][] altitude;
	/** 任意文字列配列  first index is X*/
	private String[][] attribute;
	/** 流下量を示す整数配列  first index is X*/
	private int[][] flowingDownCounter;
	/** 流下方向インデックス配列  first index is X*/
	private byte[][] flowingDownIndex;
	/** 流域範囲を示すブール配列 first index is X*/
	private boolean[][] catchmentArea;
	/** フィルタリングにより計算された高度値配列  first index is X*/
	private double[][] filterdAlti;
	/** 一時保存用double配列  first index is X*/
	private double[][] temporaryDouble;
	/** 一時保存用Object配列  first index is X*/
	private Object[][] temporaryObject;

	/**
	   include same x min and max value. include same y min and max value.<br>
	 */
	public RectGridXY(double minX,double minY,double maxX,double maxY,double pitch,boolean addAttribute){
		// Square-cell form: the one pitch is used for both axes, so the diagonal is pitch times
		// the square root of two.
		this(minX,minY,maxX,maxY,pitch,pitch,addAttribute);
	}

	/**
	   include same x min and max value. include same y min and max value.<br>
	 */
	public RectGridXY(double minX,double minY,double maxX,double maxY,double pitchX,double pitchY,boolean addAttribute){
		// The bounds are stored first; maxX and maxY may be replaced further down by values
		// snapped to the lattice.
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.pitchX = pitchX;
		this.pitchY = pitchY;
		// The squared and plain diagonal are cached for getAltitudeNear's default distance limit
		// and for the offset in whichIsMountainSide; pitches of 3 and 4 give 25 and 5.
		diagonalLength2 = pitchX*pitchX + pitchY*pitchY;
		diagonalLength1 = Math.sqrt(diagonalLength2);

		// Node count per axis counts both ends, with 1.0E-5 added so a range that is a whole
		// number of pitches is not lost to rounding; minX 0, maxX 10, pitch 2.5 gives
		// (10.00001/2.5)=4, plus 1, so 5 nodes at 0, 2.5, 5, 7.5 and 10.
		numberX = (int)((maxX-minX+1.0E-5) / pitchX) + 1;
		numberY = (int)((maxY-minY+1.0E-5) / pitchY) + 1;
		// A bad count is only logged; when maxX is below minX the count goes negative and the
		// array allocation below throws NegativeArraySizeException.
		if(numberX <= 0){
			ErrorLog.println("RectGridXY::RectGridXY"
			+ " numberX=" + numberX + " minX=" + minX + " maxX=" + maxX);
		}
		if(numberY <= 0){
			ErrorLog.println("RectGridXY::RectGridXY"
			+ " numberY=" + numberY + " minY=" + minY + " maxY=" + maxY);
		}

		// 格子数から計算した最大値が入力値と異なる場合は計算値を使う

		double tmpX = minX + pitchX*(numberX-1);
		double tmpY = minY + pitchY*(numberY-1);
		if(!Geom2d.isSame(tmpX,maxX) ){
			Chk.wrt("RectGridXY::RectGridXY maxX=" + maxX + " tmpX=" + tmpX + " diff=" + (tmpX-maxX));
			this.maxX = tmpX;
		}
		if(!Geom2d.isSame(tmpY,maxY) ){
			Chk.wrt("RectGridXY::RectGridXY maxY=" + maxY + " tmpY=" + tmpY + " diff=" + (tmpY-maxY));
			this.maxY = tmpY;
		}

		// The attribute array exists only when addAttribute is true; without it, strings passed to
		// addPoint are logged and dropped, and getAttribute and getPoint3s give null attributes.
		if(addAttribute){
			// create altitude array
			altitude = new double [numberX][];
			// create string array
			attribute = new String[numberX][];
			for(int i=0;i<numberX;++i){
				altitude[i] = new double[numberY];
				attribute[i] = new String [numberY];
				for(int j=0;j<numberY;++j){
					// Every node starts undefined, and all readers test "greater than
					// UNDEFINED_ALTITUDE", so a real altitude of -999.0 or lower is treated as
					// missing.
					altitude[i][j] = UNDEFINED_ALTITUDE;
				}
			}
		}else{
			// create altitude array
			altitude = new double [numberX][];
			for(int i=0;i<numberX;++i){
				altitude[i] = new double[numberY];
				for(int j=0;j<numberY;++j){
					altitude[i][j] = UNDEFINED_ALTITUDE;
				}
			}

		}
	}

	public final int getNumberX(){

		return numberX;
	}
	public final int getNumberY(){

		return numberY;
	}

 /**
  * addPointメソッドを呼び出す。<br>
  * ただし、string はnullの状態である。<p>
  */
  @Override
  public void processXyz(double posX,double posY,double posZ){

		// Callback for a stream of points: each one is routed through addPoint with no attribute,
		// so points that fall between nodes are logged and dropped.
		addPoint(posX,posY,posZ,null);
  }
	/**
	x,yがこのGridXYの点の位置と等しければ追加する。<p>
	途中点を受け付けない。<br>
	*/
	public boolean addPoint(double posX,double posY,double posZ,String string){

		// Indices come from truncation with the 1.0E-5 tolerance and are not range-checked here,
		// so the point must lie within the grid's extent or the array access below fails.
		int indexX = getIndexX(posX);
		int indexY = getIndexY(posY);

		double tmpX = minX + pitchX*indexX;
		double tmpY = minY + pitchY*indexY;

		// A point is stored only if it matches its node within Geom2d.isSame's tolerance; a later
		// point on the same node overwrites the altitude and attribute of the earlier one.
		if(Geom2d.isSame(posX,posY,tmpX,tmpY,true)){
			altitude[indexX][indexY] = posZ;
			if(attribute != null){
				attribute[indexX][indexY] = string;
			}else{
				if(string != null){
					Chk.wrt("RectGridXY::addPoint cannot keep attribute"
					+ " posX=" + posX + " posY=" + posY + " posZ=" + posZ + " string=" + string);
				}
			}
		}else{
			// Off-node points are not stored; both axis differences are logged so the caller can
			// see which coordinate missed the lattice.
			Chk.wrt("RectGridXY::addPoint posX=" + posX + " tmpX=" + tmpX + " diff=" + (tmpX-posX) + " indexX=" + indexX);
			Chk.wrt("RectGridXY::addPoint posY=" + posY + " tmpY=" + tmpY + " diff=" + (tmpY-posY) + " indexY=" + indexY);
			return false;
		}

		return true;
	}

	/**
	x,yがこのGridXYの点の位置と等しければ追加する。<p>
	途中点を受け付けない。<br>
	任意のオブジェクトを含む点を追加可能。
	*/
	public boolean addPointWithObject(double posX,double posY,double posZ,Object object){

		// Same index and node check as addPoint; the object is kept only if
		// initializeTemporaryObject has already created the scratch array, otherwise it is logged
		// and only the altitude is stored.
		int indexX = getIndexX(posX);
		int indexY = getIndexY(posY);

		double tmpX = minX + pitchX*indexX;
		double tmpY = minY + pitchY*indexY;

		if(Geom2d.isSame(posX,posY,tmpX,tmpY,true)){
			altitude[indexX][indexY] = posZ;
			if(temporaryObject != null){
				temporaryObject[indexX][indexY] = object;
			}else{
				if(object != null){
					Chk.wrt("RectGridXY::addPointWithObject cannot keep object"
					+ " posX=" + posX + " posY=" + posY + " posZ=" + posZ + " object=" + object);
				}
			}
		}else{
			Chk.wrt("RectGridXY::addPointWithObject posX=" + posX + " tmpX=" + tmpX + " diff=" + (tmpX-posX) + " indexX=" + indexX);
			Chk.wrt("RectGridXY::addPointWithObject posY=" + posY + " tmpY=" + tmpY + " diff=" + (tmpY-posY) + " indexY=" + indexY);
			return false;
		}

		return true;
	}

	/**
	この点がこのGrid点上にあるか調べる。<p>
	@return true if on grid
	*/
	public boolean isOnGrid(double posX,double posY){
		// quick rejection
		if(posX < minX - 1.0E-5){
			// The four bound tests use the same 1.0E-5 margin as getIndexX, so a point just
			// outside a border still counts if it sits on an edge node.
			return false;
		}
		if(posY < minY - 1.0E-5){
			return false;
		}
		if(posX > maxX + 1.0E-5){
			return false;
		}
		if(posY > maxY + 1.0E-5){
			return false;
		}

		// Truncation maps any x up to 1.0E-5 below a node onto that node; a point between nodes
		// still gets an index and is rejected by the coordinate comparison below, e.g. pitch 2.5,
		// x 3.0 gives index 1, node 2.5, not the same, false.
		int indexX = getIndexX(posX);
		if(indexX < 0 || numberX-1 < indexX){
			return false;
		}
		int indexY = getIndexY(posY);
		if(indexY < 0 || numberY-1 < indexY){
			return false;
		}

		if(Geom2d.isSame(posX,posY,getCoordX(indexX),getCoordY(indexY))){
			return true;
		}

		return false;
	}
	/**
	格子点上にあるときのみ、高度を取得する。<p>
	@return true if ok.
	*/
	public boolean getAltitudeJust(Point3d point){
		// quick rejection
		if(point.x < minX - 1.0E-5){
			// Same bounds and index steps as isOnGrid, but the node's altitude is copied into
			// point.z on success.
			return false;
		}
		if(point.y < minY - 1.0E-5){
			return false;
		}
		if(point.x > maxX + 1.0E-5){
			return false;
		}
		if(point.y > maxY + 1.0E-5){
			return false;
		}

		int indexX = getIndexX(point.x);
		if(indexX < 0 || numberX-1 < indexX){
			return false;
		}
		int indexY = getIndexY(point.y);
		if(indexY < 0 || numberY-1 < indexY){
			return false;
		}
		double tmpX = getCoordX(indexX);
		double tmpY = getCoordY(indexY);

		if(Geom2d.isSame(point.x,point.y,tmpX,tmpY)){
			// A node that exists but has no altitude returns false and leaves point.z unchanged.
			if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
				point.z = altitude[indexX][indexY];
			}else{
				return false;
			}
		}else{
			// Reached when the point lies inside the range but between nodes; no interpolation is
			// tried here.
			Chk.wrt("RectGridXY::getAltitudeJust not on grid"
			+ " x=" + point.x + " y=" + point.y);
			return false;
		}

		return true;
	}
	/**
	@return true if ok.
	*/
	public boolean getAltitude(Point3d point){

		// Plain bilinear lookup with no slope output; the four corners of the containing cell must
		// all be defined unless the point lies on a node or edge.
		return getAltitude(point,false,null);
	}
	/**
	femがfalseのときは4点による双一次補間、trueのときは3点が定義されていれば三角形による内挿も行う。<br>
	urgentDipがnullでなければ周囲の格子の最大傾斜角を設定する。<p>
	*/
	public boolean getAltitude(Point3d point,boolean fem,double[] urgentDip){

		int indexX = -1;
		int indexY = -1;
		// On minX or maxX the cell index is clamped so a right or top corner always exists. A
		// point on maxX uses cell numberX-2, whose right corner is numberX-1. With fewer than 2
		// points on an axis, the check below rejects every point.
		// minX・minY より小さい点は -1 のままにして除く (getIndexX では 0 になり外挿してしまうため)
		if(Geom2d.isSame(point.x,minX)){
			indexX = 0;
		}else if(Geom2d.isSame(point.x,maxX)){
			indexX = numberX-2;
		}else if(point.x > minX){
			indexX = getIndexX(point.x);
		}
		if(indexX < 0 || numberX-2 < indexX){
			return false;
		}
		if(Geom2d.isSame(point.y,minY)){
			indexY = 0;
		}else if(Geom2d.isSame(point.y,maxY)){
			indexY = numberY-2;
		}else if(point.y > minY){
			indexY = getIndexY(point.y);
		}
		if(indexY < 0 || numberY-2 < indexY){
			return false;
		}

		// fem switches from requiring four defined corners to accepting three, using the plane
		// through those three.
		boolean bilinearInterpolation = true;
		if(fem){
			bilinearInterpolation = false;
		}
		double elevation = 0.0;
		// Corners of the containing cell: (basePointX,basePointY) is node (indexX,indexY) and
		// (toX,toY) is node (indexX+1,indexY+1).
		double basePointX = minX + pitchX*indexX;
		double basePointY = minY + pitchY*indexY;
		double toX = minX + pitchX*(indexX+1);
		double toY = minY + pitchY*(indexY+1);

		double percentX;
		double percentY;
		// A point on any of the four corners takes that node's value directly; percentX and
		// percentY are set to 0 or 1 so the slope search below can tell which neighbouring cells
		// share the node.
		if(Geom2d.isSame(point.x,point.y,basePointX,basePointY)){
			if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
				point.z = altitude[indexX][indexY];
			}else{
				return false;
			}
			percentX = 0.0;
			percentY = 0.0;
		}else if(Geom2d.isSame(point.x,point.y,toX,basePointY)){
			if(altitude[indexX+1][indexY] > UNDEFINED_ALTITUDE){
				point.z = altitude[indexX+1][indexY];
			}else{
				return false;
			}
			percentX = 1.0;
			percentY = 0.0;
		}else if(Geom2d.isSame(point.x,point.y,basePointX,toY)){
			if(altitude[indexX][indexY+1] > UNDEFINED_ALTITUDE){
				point.z = altitude[indexX][indexY+1];
			}else{
				return false;
			}
			percentX = 0.0;
			percentY = 1.0;
		}else if(Geom2d.isSame(point.x,point.y,toX,toY)){
			if(altitude[indexX+1][indexY+1] > UNDEFINED_ALTITUDE){
				point.z = altitude[indexX+1][indexY+1];
			}else{
				return false;
			}
			percentX = 1.0;
			percentY = 1.0;
		}else{
			// Despite its name, the fem branch below increments it for each corner that has a
			// defined altitude; it stays 0 in every other branch.
			int undefinedCount = 0;

			basePointX = minX + pitchX*indexX;
			basePointY = minY + pitchY*indexY;

			// Fractional position inside the cell: minX 0, pitch 2, x 3 gives indexX 1, basePointX
			// 2 and percentX 0.5.
			percentX = (point.x - basePointX) / pitchX;
			percentY = (point.y - basePointY) / pitchY;

			// A point on a cell edge needs only that edge's two nodes; snapping the fraction to
			// exactly 0 or 1 makes the weights of the other two corners zero in the bilinear
			// formula, so their undefined values drop out.
			if(Geom2d.isSame(point.x,basePointX)){
				if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
					if(altitude[indexX][indexY+1] > UNDEFINED_ALTITUDE){
						percentX = 0.0;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else if(Geom2d.isSame(point.x,toX)){
				if(altitude[indexX+1][indexY] > UNDEFINED_ALTITUDE){
					if(altitude[indexX+1][indexY+1] > UNDEFINED_ALTITUDE){
						percentX = 1.0;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else if(Geom2d.isSame(point.y,basePointY)){
				if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
					if(altitude[indexX+1][indexY] > UNDEFINED_ALTITUDE){
						percentY = 0.0;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else if(Geom2d.isSame(point.y,toY)){
				if(altitude[indexX][indexY+1] > UNDEFINED_ALTITUDE){
					if(altitude[indexX+1][indexY+1] > UNDEFINED_ALTITUDE){
						percentY = 1.0;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else if(bilinearInterpolation){
				if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE 
				&& altitude[indexX+1][indexY] > UNDEFINED_ALTITUDE
				&& altitude[indexX+1][indexY+1] > UNDEFINED_ALTITUDE
				&& altitude[indexX][indexY+1] > UNDEFINED_ALTITUDE){
					// do nothing
				}else{
					return false;
				}
			}else{
				// fem mode tallies defined corners and needs at least three; with exactly four the
				// bilinear formula is still used below.
				if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
					++undefinedCount;
				}
				if(altitude[indexX+1][indexY] > UNDEFINED_ALTITUDE){
					++undefinedCount;
				}
				if(altitude[indexX+1][indexY+1] > UNDEFINED_ALTITUDE){
					++undefinedCount;
				}
				if(altitude[indexX][indexY+1] > UNDEFINED_ALTITUDE){
					++undefinedCount;
				}

				if(undefinedCount < 3){
					return false;
				}
			}

			// Local corner names: altiStart is (indexX,indexY), altiRight (indexX+1,indexY),
			// altiLeft (indexX,indexY+1), altiEnd (indexX+1,indexY+1).
			double altiStart = altitude[indexX][indexY];
			double altiLeft = altitude[indexX][indexY+1];
			double altiRight = altitude[indexX+1][indexY];
			double altiEnd = altitude[indexX+1][indexY+1];

			// Bilinear weighting by the fractions: corners 10 (altiStart), 20 (altiRight), 30
			// (altiLeft), 40 (altiEnd) at percentX 0.25, percentY 0.5 give 3.75+11.25+2.5+5 =
			// 22.5.
			if(bilinearInterpolation 
			|| undefinedCount == 0 
			|| undefinedCount == 4){
				elevation= (1.0 - percentX)*(1.0 - percentY)*altiStart
							+ (1.0 - percentX)*percentY*altiLeft
							+ percentX*(1.0 - percentY)*altiRight
							+ percentX*percentY*altiEnd;

				point.z = elevation;
			}else{
				// 三角形による内挿、同一平面
				Point3d[] point3d = new Point3d[3];
				// The three defined corners are placed on a unit square with the point at
				// (percentX,percentY); if the point falls in the half of the cell cut off by the
				// missing corner, isInTriangle rejects it, e.g. altiRight missing leaves triangle
				// (0,0),(0,1),(1,1), so (0.7,0.2) fails.
				int index = 0;
				if(altiStart > UNDEFINED_ALTITUDE){
					point3d[index] = new Point3d(0.0,0.0,altiStart);
					++index;
				}
				if(altiLeft > UNDEFINED_ALTITUDE){
					point3d[index] = new Point3d(0.0,1.0,altiLeft);
					++index;
				}
				if(altiEnd > UNDEFINED_ALTITUDE){
					point3d[index] = new Point3d(1.0,1.0,altiEnd);
					++index;
				}
				if(altiRight > UNDEFINED_ALTITUDE){
					point3d[index] = new Point3d(1.0,0.0,altiRight);
					++index;
				}
				if(index != 3){
					ErrorLog.println("RectGridXY::getAltitude not 3 index="
					+ index);
					return false;
				}

				if(!Geom2d.isInTriangle(percentX,percentY,point3d[0].x,point3d[0].y,point3d[1].x,point3d[1].y,point3d[2].x,point3d[2].y,true)){
					return false;
				}

				// The elevation is left in the static Geom3d.elevation and read straight after the
				// call, before any other Geom3d call can replace it.
				if(!Geom3d.getElevationOnPlane(percentX,percentY,point3d[0],point3d[1],point3d[2])){
					ErrorLog.println("RectGridXY::getAltitude false Geom3d.getElevationOnPlane");
					return false;
				}

				elevation = Geom3d.elevation;
				point.z = elevation;
			}
		}

		// 点を含む格子と、点が接する隣接格子の最大傾斜角を求める。
		if(urgentDip != null){
			// initialize
			urgentDip[0] = Double.NEGATIVE_INFINITY;
			// urgentDip[0] stays at negative infinity when no adjacent cell has four defined
			// corners; tmp is a reusable one-element output for getMostSlope.
			double [] tmp = new double[1];

			// The containing cell is always tried first; cells outside the grid or with a missing
			// corner are rejected inside getMostSlope and simply skipped here.
			if(getMostSlope(indexX,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
				urgentDip[0] = tmp[0];
			}

			// On a node, the three other cells that share it are also checked; for percent (0,0)
			// these are the cells to the left, lower left and below the containing cell.
			if(Geom2d.isSame(percentX,percentY,0.0,0.0)){
				if(getMostSlope(indexX-1,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX-1,indexY-1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX,indexY-1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}else if(Geom2d.isSame(percentX,percentY,1.0,0.0)){
				if(getMostSlope(indexX,indexY-1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX+1,indexY-1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX+1,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}else if(Geom2d.isSame(percentX,percentY,1.0,1.0)){
				if(getMostSlope(indexX+1,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX+1,indexY+1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX,indexY+1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}else if(Geom2d.isSame(percentX,percentY,0.0,1.0)){
				if(getMostSlope(indexX,indexY+1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX-1,indexY+1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
				if(getMostSlope(indexX-1,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}

			}else if(Geom2d.isSame(percentX,0.0)){
				// On a cell edge only the one cell across that edge is added, so the result is the
				// steepest of two cells.
				if(getMostSlope(indexX-1,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}else if(Geom2d.isSame(percentX,1.0)){
				if(getMostSlope(indexX+1,indexY,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}else if(Geom2d.isSame(percentY,0.0)){
				if(getMostSlope(indexX,indexY-1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}else if(Geom2d.isSame(percentY,1.0)){
				if(getMostSlope(indexX,indexY+1,point.x,point.y,tmp) && tmp[0] > urgentDip[0]){
					urgentDip[0] = tmp[0];
				}
			}
		}

		// Reaching here means point.z was set by one of the branches above.
		return true;
	}
	/**
	点を含む格子の四隅のうち、maxDistance以内で最も近い定義済み点の高度を設定する。<br>
	@return 最も近い点の番号(5,4,6,7)、見つからなければ-1
	*/
	public int getAltitudeNear(Point3d point,double maxDistance,String[] attribute){
		// Unlike getAltitude, points below minX or minY are not kept at -1 here; truncation maps a
		// point less than one pitch outside to index 0.
		int indexX = -1;
		int indexY = -1;
		if(Geom2d.isSame(point.x,minX)){
			indexX = 0;
		}else if(Geom2d.isSame(point.x,maxX)){
			indexX = numberX-2;
		}else{
			indexX = getIndexX(point.x);
		}
		if(indexX < 0 || numberX-2 < indexX){
			return -1;
		}
		if(Geom2d.isSame(point.y,minY)){
			indexY = 0;
		}else if(Geom2d.isSame(point.y,maxY)){
			indexY = numberY-2;
		}else{
			indexY = getIndexY(point.y);
		}
		if(indexY < 0 || numberY-2 < indexY){
			return -1;
		}

		// 最大距離
		double maximumDistance = diagonalLength2* 1000.0;
		// With maxDistance zero or negative the limit is 1000 squared diagonals, about 31.6
		// diagonal lengths, which in practice accepts any corner of the cell; otherwise squared
		// distances are compared with maxDistance squared.
		if(maxDistance > 0){
			maximumDistance = maxDistance * maxDistance;
		}

		double baseX = minX + pitchX*indexX;
		double baseY = minY + pitchY*indexY;
		double toX = minX + pitchX*(indexX+1);
		double toY = minY + pitchY*(indexY+1);

		double distance;
		double minDistance = Double.POSITIVE_INFINITY;
		int nearestPointIndex = -1;

		// Corners are tried in the order (indexX,indexY)=5, (indexX+1,indexY)=4,
		// (indexX+1,indexY+1)=6, (indexX,indexY+1)=7; the strict less-than keeps the earlier
		// corner on a tie, and each better match overwrites point.z and attribute[0].
		if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
			distance = (point.x-baseX)*(point.x-baseX) + (point.y-baseY)*(point.y-baseY);
			if(distance < minDistance && distance <= maximumDistance){
				minDistance = distance;
				point.z = altitude[indexX][indexY];
				if(attribute != null && this.attribute != null){
					attribute[0] = this.attribute[indexX][indexY];
				}
				nearestPointIndex = 5;
			}
		}
		if(altitude[indexX+1][indexY] > UNDEFINED_ALTITUDE){
			distance = (point.x-toX)*(point.x-toX) + (point.y-baseY)*(point.y-baseY);
			if(distance < minDistance && distance <= maximumDistance){
				minDistance = distance;
				point.z = altitude[indexX+1][indexY];
				if(attribute != null && this.attribute != null){
					attribute[0] = this.attribute[indexX+1][indexY];
				}
				nearestPointIndex = 4;
			}
		}
		if(altitude[indexX+1][indexY+1] > UNDEFINED_ALTITUDE){
			distance = (point.x-toX)*(point.x-toX) + (point.y-toY)*(point.y-toY);
			if(distance < minDistance && distance <= maximumDistance){
				minDistance = distance;
				point.z = altitude[indexX+1][indexY+1];
				if(attribute != null && this.attribute != null){
					attribute[0] = this.attribute[indexX+1][indexY+1];
				}
				nearestPointIndex = 6;
			}
		}
		if(altitude[indexX][indexY+1] > UNDEFINED_ALTITUDE){
			distance = (point.x-baseX)*(point.x-baseX) + (point.y-toY)*(point.y-toY);
			if(distance < minDistance && distance <= maximumDistance){
				minDistance = distance;
				point.z = altitude[indexX][indexY+1];
				if(attribute != null && this.attribute != null){
					attribute[0] = this.attribute[indexX][indexY+1];
				}
				nearestPointIndex = 7;
			}
		}

		// When no corner is defined within the limit the result is -1 and point.z and attribute
		// are left untouched.
		return nearestPointIndex;
	}
	/**
	指定範囲内の定義済み格子点の平均高度。<br>
	return -999.0 if out of grid or no point in range<br>
	 */
	public double getAltitudeAverate(double minX,double minY,double maxX,double maxY){
		// The parameters shadow the fields, so the grid's own bounds are read as this.minX and so
		// on.
		if(maxX < this.minX - 1.0E-5){
			return -999.0;
		}
		if(maxY < this.minY - 1.0E-5){
			return -999.0;
		}
		if(minX > this.maxX + 1.0E-5){
			return -999.0;
		}
		if(minY > this.maxY + 1.0E-5){
			return -999.0;
		}

		// Bounds map to indices by truncation, so the lower bound rounds down to the node at or
		// before it; a lower bound more than one pitch left of the grid truncates to a negative
		// index and the whole call returns -999.0.
		int indexX0 = getIndexX(minX);
		if(indexX0 < 0 || numberX-1 < indexX0){
			Chk.wrt("RectGridXY::getAltitudeAverate out indexX0 = " + indexX0 + " minS = " + minX);
			return -999.0;
		}
		int indexY0 = getIndexY(minY);
		if(indexY0 < 0 || numberY-1 < indexY0){
			Chk.wrt("RectGridXY::getAltitudeAverate out indexY0 = " + indexY0 + " minT = " + minY);
			return -999.0;
		}

		int indexX1 = getIndexX(maxX);
		if(indexX1 < 0 || numberX-1 < indexX1){
			Chk.wrt("RectGridXY::getAltitudeAverate out indexX1 = " + indexX1 + " maxS = " + maxX);
			return -999.0;
		}
		int indexY1 = getIndexY(maxY);
		if(indexY1 < 0 || numberY-1 < indexY1){
			Chk.wrt("RectGridXY::getAltitudeAverate out indexY1 = " + indexY1 + " maxT = " + maxY);
			return -999.0;
		}

		// Inclusive loop over the index box: grid 0..10 at pitch 2.5 with x range 1..6 covers
		// nodes 0, 2.5 and 5, and only defined nodes are averaged.
		double totalAltitude = 0.0;
		int numberOfSample = 0;
		double tmp;
		for(int i=indexX0;i<=indexX1;++i){
			for(int j=indexY0;j<=indexY1;++j){
				tmp = altitude[i][j] ;
				if(tmp > UNDEFINED_ALTITUDE){
					totalAltitude += tmp;
					++numberOfSample;
				}
			}
		}

		if(numberOfSample == 0){
			return -999.0;
		}

		return totalAltitude / numberOfSample;
	}
	public double[][] getAltitudeArray(){

		// Returns the internal array itself, so callers that write into it change this grid
		// directly.
		return altitude;
	}
	public double getAltitude(int i,int j){

		// An out-of-range index returns the undefined marker rather than throwing, which lets
		// neighbour loops probe past the border.
		if(altitude == null){
			return UNDEFINED_ALTITUDE;
		}

		if(i < 0 || i >= numberX
		|| j < 0 || j >= numberY){
			Chk.wrt("RectGridXY::getAltitude out indexX=" + i + " indexY=" + j);
			return UNDEFINED_ALTITUDE;
		}

		return altitude[i][j];
	}
	/**
	 * Steepest slope in radians of the bilinear surface at (posX,posY) in cell (indexX,indexY);
	 * false when the cell lies outside the grid, has a missing corner, or the point lies outside
	 * the cell by more than 1.0E-11 of a pitch.
	 */
	private boolean getMostSlope(int indexX,int indexY,double posX,double posY,double[] mostSlope){
		if(indexX < 0 || indexY < 0){
			return false;
		}
		if(indexX > numberX-2 || indexY > numberY-2){
			return false;
		}
		if(altitude[indexX][indexY] <= UNDEFINED_ALTITUDE){
			return false;
		}
		if(altitude[indexX+1][indexY] <= UNDEFINED_ALTITUDE){
			return false;
		}
		if(altitude[indexX+1][indexY+1] <= UNDEFINED_ALTITUDE){
			return false;
		}
		if(altitude[indexX][indexY+1] <= UNDEFINED_ALTITUDE){
			return false;
		}

		double baseX = minX + pitchX*indexX;
		double baseY = minY + pitchY*indexY;

		double percentX = (posX - baseX)/ pitchX;
		double percentY = (posY - baseY)/ pitchY;

		if(percentX < -1.0E-11 || 1.00000000001 < percentX){
			Chk.wrt("RectGridXY::getMostSlope x=" + percentX + " y=" + percentY);
			return false;
		}
		if(percentY < -1.0E-11 || 1.00000000001 < percentY){
			Chk.wrt("RectGridXY::getMostSlope x=" + percentX + " y=" + percentY);
			return false;
		}

		// dx and dy below are the partial derivatives of the bilinear surface per whole cell width
		// and height; corners lt 0, rt 2, lb 0, rb 2 give dx 2 and dy 0 at any position.
		double ltAlt = altitude[indexX][indexY] ;
		double rtAlt = altitude[indexX+1][indexY] ;
		double rbAlt = altitude[indexX+1][indexY+1];
		double lbAlt = altitude[indexX][indexY+1] ;

		// differential form of left to right
		double dx = (rtAlt - ltAlt) + (ltAlt - rtAlt - lbAlt + rbAlt) * percentY;
		// differential form of bottom to top
		double dy = (lbAlt - ltAlt) + (ltAlt - rtAlt - lbAlt + rbAlt) * percentX;

		// 平坦なので傾斜は0
		if(dx == 0.0 && dy == 0.0){
			// Both derivatives zero means a level tangent, so the slope is reported as 0 without
			// building a plane.
			mostSlope[0] = 0.0;
			return true;
		}

		// 接平面の係数
		if(!(Geom3d.getPlaneParameter(
		  0.0,0.0,0.0,
		  pitchX,0.0,dx,
		  0.0,pitchY,dy))){
			Chk.wrt( "RectGridXY::getMostSlope fail getPlaneParameter");
			return false;
		}
		// The tangent plane through the origin rises dx over pitchX and dy over pitchY; its
		// coefficients are read from Geom3d's static fields straight after the call.
		double parA = Geom3d.parameterA;
		double parB = Geom3d.parameterB;
		double parC = Geom3d.parameterC;

		// 水平面
		if(parA == 0.0 && parB == 0.0){
			// Zero x and y coefficients mean a horizontal plane, so the slope is 0.
			mostSlope[0] = 0.0;
			return true;
		}

		if(!(Geom3d.getPlaneSlope(parA,parB,parC))){
			Chk.wrt( "RectGridXY::getMostSlope fail getPlaneSlope");
			return false;

		}
		// The angle is taken from the vector Geom3d leaves after getPlaneSlope, as its z part
		// against its horizontal length; abs makes rising and falling slopes alike.
		double slope = Math.atan2( Geom3d.intersectionZ ,
		Math.sqrt(Geom3d.intersectionX*Geom3d.intersectionX + Geom3d.intersectionY*Geom3d.intersectionY));
		slope = Math.abs(slope);

		mostSlope[0] = slope;

		return true;
	}
	public String getAttribute(int i,int j){
		// Returns null both when the grid has no attribute array and when the index is out of
		// range.
		if(attribute == null){
			return null;
		}

		if(i < 0 || i >= numberX
		|| j < 0 || j >= numberY){
			Chk.wrt("RectGridXY::getAttribute out indexX=" + i + " indexY=" + j);
			return null;
		}

		return attribute[i][j];
	}
	/** 格子の属性を設定する */
	public void setAttribute(int i,int j,String string){
		// Writing needs the attribute array created by the constructor flag; without it the call
		// only logs.
		if(attribute == null){
			ErrorLog.println("RectGridXY::setAttribute null this.attribute");
			return;
		}
		if(i < 0 || i >= numberX
		|| j < 0 || j >= numberY){
			Chk.wrt("RectGridXY::setAttribute out indexX=" + i + " indexY=" + j);
			return;
		}

		attribute[i][j] = string;
	}
	/**
	点を含む格子の、点に接する格子点のnullでない属性を返す。<br>
	*/
	public String[] getAttribute(double x,double y){
		// Collects the attributes of the nodes the point touches: one on a node, two on a cell
		// edge, four inside a cell.
		if(attribute == null){
			Chk.wrt("RectGridXY::getAttribute null attribute");
			return null;
		}

		int indexX = -1;
		int indexY = -1;
		// The same border clamping as getAltitude, so a point on maxX or maxY is matched against
		// the last cell.
		if(Geom2d.isSame(x,minX)){
			indexX = 0;
		}else if(Geom2d.isSame(x,maxX)){
			indexX = numberX-2;
		}else{
			indexX = getIndexX(x);
		}
		if(indexX < 0 || numberX-2 < indexX){
			return null;
		}
		if(Geom2d.isSame(y,minY)){
			indexY = 0;
		}else if(Geom2d.isSame(y,maxY)){
			indexY = numberY-2;
		}else{
			indexY = getIndexY(y);
		}
		if(indexY < 0 || numberY-2 < indexY){
			return null;
		}

		double baseX = minX + pitchX*indexX;
		double baseY = minY + pitchY*indexY;
		double toX = minX + pitchX*(indexX+1);
		double toY = minY + pitchY*(indexY+1);

		ArrayList al = new ArrayList(4);

		// Node matches are tested before edge matches, so a point on a corner returns only that
		// node's attribute.
		if(Geom2d.isSame(x,y,baseX,baseY)){
			al.add(attribute[indexX][indexY]);
		}else if(Geom2d.isSame(x,y,toX,baseY)){
			al.add(attribute[indexX+1][indexY]);
		}else if(Geom2d.isSame(x,y,baseX,toY)){
			al.add(attribute[indexX][indexY+1]);
		}else if(Geom2d.isSame(x,y,toX,toY)){
			al.add(attribute[indexX+1][indexY+1]);
		}else if(Geom2d.isSame(x,baseX)){
			al.add(attribute[indexX][indexY]);
			al.add(attribute[indexX][indexY+1]);
		}else if(Geom2d.isSame(y,baseY)){
			al.add(attribute[indexX][indexY]);
			al.add(attribute[indexX+1][indexY]);
		}else if(Geom2d.isSame(x,toX)){
			al.add(attribute[indexX+1][indexY]);
			al.add(attribute[indexX+1][indexY+1]);
		}else if(Geom2d.isSame(y,toY)){
			al.add(attribute[indexX][indexY+1]);
			al.add(attribute[indexX+1][indexY+1]);
		}else{
			al.add(attribute[indexX][indexY]);
			al.add(attribute[indexX+1][indexY]);
			al.add(attribute[indexX][indexY+1]);
			al.add(attribute[indexX+1][indexY+1]);
		}

		// delete null
		int size = al.size();
		// Null attributes are dropped; when all are null the result is null rather than an empty
		// array.
		int num = 0;
		for(int i=0;i<size;++i){
			if(al.get(i) != null){
				++num;
			}
		}
		if(num == 0){
			return null;
		}
		String[] s = new String[num];
		int m = 0;
		String t;
		for(int i=0;i<size;++i){
			t = (String)(al.get(i));
			if(t != null){
				s[m] = t;
				++m;
			}
		}

		return s;
	}

	/**
	x座標から格子インデックスを求める。範囲外の判定はしない。<br>
	*/
	public int getIndexX(double posX){
		// Truncation toward zero with a 1.0E-5 tolerance: minX 0, pitch 2.5, x 4.99999 gives index
		// 2; x -1 gives (-0.99999/2.5) = -0.39999, truncated to 0, so points up to one pitch below
		// minX map to index 0.
		return (int)((posX-minX+1.0E-5)/ pitchX);
	}
	/**
	y座標から格子インデックスを求める。範囲外の判定はしない。<br>
	*/
	public int getIndexY(double posY){
		return (int)((posY-minY+1.0E-5)/ pitchY);
	}

	public static final RectGridXY createRectGridXY(Point3d[] point3d,double pitch){
		// An empty array or a non-positive pitch returns null before any grid is built.
		if(point3d == null || point3d.length == 0){
			ErrorLog.println("RectGridXY::createRectGridXY null point3d");
			return null;
		}
		if(pitch <= 0.0){
			ErrorLog.println("RectGridXY::createRectGridXY pitch=" + pitch);
			return null;
		}

		// The grid spans the x-y bounds of the given points, so the lattice starts exactly at the
		// smallest x and y.
		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3d);

		RectGridXY rectGridXY = new RectGridXY(
		rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,pitch,
		false);

		// Points not lying on the lattice from that corner are logged and dropped by addPoint, so
		// scattered input yields a sparse grid.
		for(int i=0;i<point3d.length;++i){
			rectGridXY.addPoint(point3d[i].x,point3d[i].y,point3d[i].z,null);
		}

		return rectGridXY;
	}
	public static final RectGridXY createRectGridXY(Point3d[] point3d,double pitchX,double pitchY){
		// Same as the square-pitch factory but with separate pitches, each of which must be
		// positive.
		if(point3d == null || point3d.length == 0){
			ErrorLog.println("RectGridXY::createRectGridXY null point3d");
			return null;
		}
		if(pitchX <= 0.0){
			ErrorLog.println("RectGridXY::createRectGridXY pitchX=" + pitchX);
			return null;
		}
		if(pitchY <= 0.0){
			ErrorLog.println("RectGridXY::createRectGridXY pitchY=" + pitchY);
			return null;
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3d);

		RectGridXY rectGridXY = new RectGridXY(
		rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,pitchX,pitchY,
		false);

		for(int i=0;i<point3d.length;++i){
			rectGridXY.addPoint(point3d[i].x,point3d[i].y,point3d[i].z,null);
		}

		return rectGridXY;
	}
	public static final RectGridXY createRectGridXY(Point3s[] point3s,double pitch){
		// Point3s input keeps attributes: the attribute array is created and each point's source
		// is stored when it is a String.
		if(point3s == null || point3s.length == 0){
			ErrorLog.println("RectGridXY::createRectGridXY null point3s");
			return null;
		}
		if(pitch <= 0.0){
			ErrorLog.println("RectGridXY::createRectGridXY pitch=" + pitch);
			return null;
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(point3s);

		RectGridXY rectGridXY = new RectGridXY(
		rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,pitch,
		true);

		String str;
		for(int i=0;i<point3s.length;++i){
			str = null;
			if(point3s[i].getSource() != null && point3s[i].getSource() instanceof String){
				str = (String)(point3s[i].getSource());
			}
			rectGridXY.addPoint(point3s[i].x,point3s[i].y,point3s[i].z,str);
		}

		return rectGridXY;
	}
	/**
	rect2dを半ピッチ内側に縮めた範囲を格子範囲とする。<br>
	*/
	public static final RectGridXY createRectGridXY(Point3s[] point3s,Rect2d rect2d,double pitch){
		// Same checks as the other Point3s factory; the rectangle itself is cloned so the caller's
		// Rect2d is not changed.
		if(point3s == null || point3s.length == 0){
			ErrorLog.println("RectGridXY::createRectGridXY null point3s");
			return null;
		}
		if(pitch <= 0.0){
			ErrorLog.println("RectGridXY::createRectGridXY pitch=" + pitch);
			return null;
		}

		// Shrinking by half a pitch puts nodes at the centres of pitch cells tiling rect2d: x
		// 0..10 with pitch 2 gives nodes 1, 3, 5, 7 and 9.
		Rect2d orgRect2d = (Rect2d)(rect2d.clone());
		orgRect2d.minX += pitch / 2.0;
		orgRect2d.minY += pitch / 2.0;
		orgRect2d.maxX -= pitch / 2.0;
		orgRect2d.maxY -= pitch / 2.0;

		RectGridXY rectGridXY = new RectGridXY(
		orgRect2d.minX,orgRect2d.minY,orgRect2d.maxX,orgRect2d.maxY,pitch,
		true);

		String str;
		for(int i=0;i<point3s.length;++i){
			str = null;
			if(point3s[i].getSource() != null && point3s[i].getSource() instanceof String){
				str = (String)(point3s[i].getSource());
			}
			rectGridXY.addPoint(point3s[i].x,point3s[i].y,point3s[i].z,str);
		}

		return rectGridXY;
	}
	/**
	周囲9点の法線ベクトルから3x3テンソルを求める。
	*/
	public final double[][] getTensor33(double coordX,double coordY){

		// Normals are sampled at the point and at the eight positions one pitch away, each from
		// the cell whose lower left corner is that position.
		Vector3d[] vector3d = new Vector3d[9];
		vector3d[0] = getNormalVector3d(coordX-pitchX,coordY-pitchY);
		vector3d[1] = getNormalVector3d(coordX-pitchX,coordY);
		vector3d[2] = getNormalVector3d(coordX-pitchX,coordY+pitchY);
		vector3d[3] = getNormalVector3d(coordX,coordY-pitchY);
		vector3d[4] = getNormalVector3d(coordX,coordY);
		vector3d[5] = getNormalVector3d(coordX,coordY+pitchY);
		vector3d[6] = getNormalVector3d(coordX+pitchX,coordY-pitchY);
		vector3d[7] = getNormalVector3d(coordX+pitchX,coordY);
		vector3d[8] = getNormalVector3d(coordX+pitchX,coordY+pitchY);

		// check null
		for(int i=0;i<vector3d.length;++i){
			// One missing normal, for instance near the border or an undefined node, makes the
			// whole tensor null.
			if(vector3d[i] == null){
				return null;
			}
		}

		// create tensor33
		double[][] tensor33 = new double[3][];
		for(int i=0;i<3;++i){
			tensor33[i] = new double[3];
		}

		// Sum of the outer products n times n-transpose over the nine normals, giving a symmetric
		// 3x3 matrix.
		for(int i=0;i<vector3d.length;++i){
			tensor33[0][0] += vector3d[i].x * vector3d[i].x;
			tensor33[0][1] += vector3d[i].x * vector3d[i].y;
			tensor33[0][2] += vector3d[i].x * vector3d[i].z;

			tensor33[1][0] += vector3d[i].y * vector3d[i].x;
			tensor33[1][1] += vector3d[i].y * vector3d[i].y;
			tensor33[1][2] += vector3d[i].y * vector3d[i].z;

			tensor33[2][0] += vector3d[i].z * vector3d[i].x;
			tensor33[2][1] += vector3d[i].z * vector3d[i].y;
			tensor33[2][2] += vector3d[i].z * vector3d[i].z;
		}

		return tensor33;
	}
	/**
	normal vector creation<br>
	*/
	public final Vector3d getNormalVector3d(double x,double y){

		// The first three entries of the fitted plane parameters are used as the normal's
		// components.
		double[] parameter4 = getParameter4(x,y);

		if(parameter4 == null){
			return null;
		}

		return new Vector3d(parameter4[0],parameter4[1],parameter4[2]);
	}
	public final double[] getParameter4(double coordX,double coordY){

		// The four sample corners run counterclockwise from (coordX,coordY); they need not be
		// nodes because each height comes from interpolation.
		double[] px = new double[4];
		double[] py = new double[4];
		double[] pz = new double[4];

		//左下から反時計回り
		px[0] = coordX;
		py[0] = coordY;
		px[1] = coordX+pitchX;
		py[1] = coordY;
		px[2] = coordX+pitchX;
		py[2] = coordY+pitchY;
		px[3] = coordX;
		py[3] = coordY+pitchY;

		Point3d pt=new Point3d();

		for(int i=0;i<4;++i){
			//座標の指定
			pt.x=px[i];
			pt.y=py[i];
			//座標の高さを代入
			if(!(getAltitude(pt,false,null))){
				return null;
			}
			pz[i]=pt.z;
		}

		// The plane is fitted from the four sampled points by PlaneEquation.
		double[] parameter4 = PlaneEquation.getParameter4(px,py,pz);

		if(parameter4 == null){
			Chk.wrt("RectGridXY::getParameter4 null parameter");
			return null;
		}

		return parameter4;
	}
	public int getNearIndexX(double coordX){

		// Rounds to the nearest node by adding half a pitch before truncating: minX 0, pitch 2.5,
		// x 3.6 gives (3.6+0.00001+1.25)/2.5 = 1.94, so index 1.
		int indexX = (int)((coordX-this.minX+1.0E-5 + pitchX/2.0)/ pitchX);

		if(indexX >= 0 && indexX < numberX){
			return indexX;
		}

		// The retry subtracts the tolerance instead, so a coordinate that rounds just past the
		// last node or before the first can still fall back inside the range.
		indexX = (int)((coordX-this.minX-1.0E-5 + pitchX/2.0)/ pitchX);

		if(indexX >= 0 && indexX < numberX){
			return indexX;
		}

		Chk.wrt("RectGridXY::getNearIndexX out index=" + indexX);
		return -1;
	}
	public int getNearIndexY(double coordY){

		int indexY = (int)((coordY-this.minY+1.0E-5 + pitchY/2.0)/ pitchY);

		if(indexY >= 0 && indexY < numberY){
			return indexY;
		}

		indexY = (int)((coordY-this.minY-1.0E-5 + pitchY/2.0)/ pitchY);

		if(indexY >= 0 && indexY < numberY){
			return indexY;
		}

		Chk.wrt("RectGridXY::getNearIndexY out index=" + indexY);
		return -1;
	}
	public double getCoordX(int indexX){

		// Pure arithmetic with no range check, so negative or too large indices give coordinates
		// outside the grid.
		return minX + pitchX * indexX;
	}
	public double getCoordY(int indexY){

		return minY + pitchY * indexY;
	}

	public void processBoundary0(double lower,SegmentProcessable processable){

		// Each node higher than lower is handed on; a node counts as the square of side pitch
		// centred on it.
		for(int j=0;j<numberY;++j){
			for(int i=0;i<numberX;++i){
				if(altitude[i][j] > lower){
					processBoundary1(lower,i,j,processable);
				}
			}
		}

	}
	/**
	 * For one node, emits each side of its square that faces the grid border or a neighbour at or
	 * below lower; sides go bottom left-to-right, right upward, top right-to-left, left downward,
	 * i.e. counterclockwise, and carry the node's altitude.
	 */
	private void processBoundary1(double lower,int i,int j,SegmentProcessable processable){

		// bottom
		if(j == 0){
			// The bottom side sits half a pitch below the node: node at x 4, y 0 with pitch 2
			// gives a side from (3,-1) to (5,-1).
			double startX = minX + pitchX * i - pitchX / 2.0;
			double endX = minX + pitchX * i + pitchX / 2.0;
			double startY = minY - pitchY / 2.0;
			double endY = minY - pitchY / 2.0;

			processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
		}else{
			// Undefined neighbours hold -999.0, so they also count as at or below lower whenever
			// lower is at least -999.0.
			if(altitude[i][j-1] <= lower){
				double startX = minX + pitchX * i - pitchX / 2.0;
				double endX = minX + pitchX * i + pitchX / 2.0;
				double startY = minY + pitchY * j - pitchY / 2.0;
				double endY = minY + pitchY * j - pitchY / 2.0;
				processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
			}
		}
		// right
		if(i == numberX - 1){
			double startX = maxX + pitchX / 2.0;
			double endX = maxX + pitchX / 2.0;
			double startY = minY + pitchY * j - pitchY / 2.0;
			double endY = minY + pitchY * j + pitchY / 2.0;
			processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
		}else{
			if(altitude[i+1][j] <= lower){
				double startX = minX + pitchX * i + pitchX / 2.0;
				double endX = minX + pitchX * i + pitchX / 2.0;
				double startY = minY + pitchY * j - pitchY / 2.0;
				double endY = minY + pitchY * j + pitchY / 2.0;
				processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
			}
		}
		// top
		if(j == numberY - 1){
			double startX = minX + pitchX * i + pitchX / 2.0;
			double endX = minX + pitchX * i - pitchX / 2.0;
			double startY = maxY + pitchY / 2.0;
			double endY = maxY + pitchY / 2.0;
			processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
		}else{
			if(altitude[i][j+1] <= lower){
				double startX = minX + pitchX * i + pitchX / 2.0;
				double endX = minX + pitchX * i - pitchX / 2.0;
				double startY = minY + pitchY * j + pitchY / 2.0;
				double endY = minY + pitchY * j + pitchY / 2.0;
				processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
			}
		}
		// left
		if(i == 0){
			double startX = minX - pitchX / 2.0;
			double endX = minX - pitchX / 2.0;
			double startY = minY + pitchY * j + pitchY / 2.0;
			double endY = minY + pitchY * j - pitchY / 2.0;
			processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
		}else{
			if(altitude[i-1][j] <= lower){
				double startX = minX + pitchX * i - pitchX / 2.0;
				double endX = minX + pitchX * i - pitchX / 2.0;
				double startY = minY + pitchY * j + pitchY / 2.0;
				double endY = minY + pitchY * j - pitchY / 2.0;
				processable.addSegment(startX,startY,altitude[i][j],endX,endY,altitude[i][j]);
			}
		}

	}
	/**
	全格子の流下方向を求め、必要に応じて流量と流域を設定する。
	*/
	public void processFlowingDown0(boolean down
	,boolean setFlow,boolean setCatch
	,double catchX,double catchY
	,TriPointTile catchTile
	,CheckInfo monitorCheckInfo,MeasurableAction measurable)
	{

		// 流下
		flowingDownIndex = new byte[numberX][];
		// The direction array is rebuilt on each call, so directions cached by an earlier run are
		// discarded; filterdAlti is left as it is and is used whenever processFiltering has run.
		for(int i=0;i<numberX;++i){
			flowingDownIndex[i] = new byte[numberY];
			for(int j=0;j<numberY;++j){
				flowingDownIndex[i][j] = FLOWING_DOWON_INDEX_YET;
			}
		}

		// 流量
		if(setFlow){
			// Counters are created only on request; processFlowingDown1 increments them only when
			// the array exists.
			flowingDownCounter = new int[numberX][];
			for(int i=0;i<numberX;++i){
				flowingDownCounter[i] = new int[numberY];
				for(int j=0;j<numberY;++j){
					flowingDownCounter[i][j] = 0;
				}
			}
		}

		// 流域
		int indexCatchX = 0;
		int indexCatchY = 0;
		// The catchment end point is rounded to the nearest node: minX 0, pitch 2, catchX 4.9
		// gives (4.9+1)/2 = 2.95, so index 2 at x 4; the index is not range-checked.
		if(setCatch){
			// 流域の終点座標を格子インデックスに変換する。
			indexCatchX = (int)((catchX+pitchX/2.0 - minX)/ pitchX);
			indexCatchY = (int)((catchY+pitchY/2.0 - minY)/ pitchY);

			// With no tile, only the single end node is recorded for monitoring.
			if(monitorCheckInfo != null && catchTile == null){
				double posX = getCoordX(indexCatchX);
				double posY = getCoordY(indexCatchY);
				double posZ = getAltitude(indexCatchX,indexCatchY);
				Point3d surrounded = new Point3d(posX,posY,posZ);
				monitorCheckInfo.addInfo(0,"流下の最終ポイント",surrounded,surrounded);
			}

			// catchment area
			catchmentArea = new boolean[numberX][];
			// With a tile, every node inside its triangle is seeded as already belonging to the
			// catchment, so paths that reach any of them count.
			for(int i=0;i<numberX;++i){
				double posX = getCoordX(i);
				catchmentArea[i] = new boolean[numberY];
				for(int j=0;j<numberY;++j){
					double posY = getCoordY(j);
					if(catchTile != null && catchTile.isInTriangle(posX,posY)){
						catchmentArea[i][j] = true;
						if(monitorCheckInfo != null){
							double posZ = getAltitude(i,j);
							Point3d surrounded = new Point3d(posX,posY,posZ);
							monitorCheckInfo.addInfo(0,"流下の最終ポイント",surrounded,surrounded);
						}
					}else{
						catchmentArea[i][j] = false;
					}
				}
			}
		}

		// 計算
		measurable.measureCountAll = numberX;
		// Only interior nodes start a path, since tracing needs all eight neighbours; measurable
		// receives the progress and must not be null.
		for(int i=1;i<numberX-1;++i){
			measurable.measureCountCurrent = i;
			measurable.measureString1 = (i+1) + " / " + numberX;
			for(int j=1;j<numberY-1;++j){
				// This test is exact equality with the marker, unlike the "less or equal" tests
				// elsewhere.
				if(this.altitude[i][j] == UNDEFINED_ALTITUDE){
					// 未定義高度の点は処理しない
				}else{
					processFlowingDown1(down,i,j,indexCatchX,indexCatchY);
				}
			}
		}

		// 流量
		if(flowingDownCounter != null){
			// Only the largest count and its square root are logged; the counts themselves stay in
			// flowingDownCounter.
			int max = 0;
			for(int i=0;i<numberX;++i){
				for(int j=0;j<numberY;++j){
					if(flowingDownCounter[i][j] > max){
						max = flowingDownCounter[i][j];
					}
				}
			}
			Chk.wrt("RectGridXY::processFlowingDown0 max=" + max);
			Chk.wrt("RectGridXY::processFlowingDown0 sqrt max=" + Math.sqrt(max));
		}
		// 流域
		if(catchmentArea != null){
			int count = 0;
			for(int i=0;i<numberX;++i){
				for(int j=0;j<numberY;++j){
					if(catchmentArea[i][j]){
						++count;
					}
				}
			}
			// A catchment of three nodes or fewer is logged as a warning; the array is kept as it
			// is.
			if(count <= 3){
				Chk.wrt("RectGridXY::processFlowingDown0 catchmentArea count=" + count);
			}
		}

	}
	/*
	startI,startJから流下経路をたどり、流下方向・流量・流域を設定する。
	*/
	private void processFlowingDown1(boolean down,int startI,int startJ,int catchX,int catchY){

		// The start node counts its own visit, so after all paths each node's counter is the
		// number of start nodes whose path passes through it.
		if(flowingDownCounter != null){
			++flowingDownCounter[startI][startJ];
		}
		// 開始格子が終点格子なら流域とする。
		if(catchmentArea != null){
			if(startI == catchX && startJ == catchY){
				catchmentArea[startI][startJ] = true;
			}
		}

		// The path walks node by node, at most one million steps, stopping at the border, at a
		// node with no lower (or, when down is false, higher) neighbour, or at an undefined
		// neighbour.
		int currI = startI;
		int currJ = startJ;
		double currMostSlope ;
		double nextMostSlope ;
		double posX,posY;

		int nextI;
		int nextJ;

		// pathprocess
		for(int k=0;k<1000000;++k){
			// Border nodes end the path because their neighbourhood is incomplete.
			if(currI <= 0 || numberX-1 <= currI
			|| currJ <= 0 || numberY-1 <= currJ)
			{
				break;
			}

			// A direction already stored by an earlier path is followed without recomputing, so
			// later paths merge into earlier ones.
			nextI = -1;
			nextJ = -1;

			// progress
			switch (flowingDownIndex[currI][currJ]) {
				case FLOWING_DOWON_INDEX_1 :
					nextI = currI+(-1);
					nextJ = currJ+(+1);
					break;
				case FLOWING_DOWON_INDEX_2 :
					nextI = currI+(0);
					nextJ = currJ+(+1);
					break;
				case FLOWING_DOWON_INDEX_3 :
					nextI = currI+(+1);
					nextJ = currJ+(+1);
					break;
				case FLOWING_DOWON_INDEX_4 :
					nextI = currI+(+1);
					nextJ = currJ+(0);
					break;
				case FLOWING_DOWON_INDEX_5 :
					nextI = currI+(+1);
					nextJ = currJ+(-1);
					break;
				case FLOWING_DOWON_INDEX_6 :
					nextI = currI+(0);
					nextJ = currJ+(-1);
					break;
				case FLOWING_DOWON_INDEX_7 :
					nextI = currI+(-1);
					nextJ = currJ+(-1);
					break;
				case FLOWING_DOWON_INDEX_8 :
					nextI = currI+(-1);
					nextJ = currJ+(0);
					break;
				default :
				{
					// 未定義または終止点: 周囲8点から傾斜が最大の方向を求める
					currMostSlope = 0.0;
					// Picks the neighbour with the most negative atan2(rise, horizontal distance);
					// from 10 m at pitch 1, an edge neighbour at 9 gives -45 degrees and a
					// diagonal at 8.5 gives atan2(-1.5,1.414), about -46.7 degrees, so the
					// diagonal wins.
					posX = getCoordX(currI);
					posY = getCoordY(currJ);
					double currZ = altitude[currI][currJ];
					// Without filtering, raw altitudes are used and a single undefined neighbour
					// ends the path at once, leaving this node's direction unset.
					if(filterdAlti == null){
						for(int i=currI-1;i<=currI+1;++i){
							for(int j=currJ-1;j<=currJ+1;++j){
								if(i == currI && j == currJ){
									continue;
								}
								// 周囲に未定義点があれば処理しない
								if(altitude[i][j] <= UNDEFINED_ALTITUDE){
									return;
								}
								// down selects the steepest descent; otherwise the steepest ascent
								// among higher neighbours is chosen in the same way.
								if(down){
									if(altitude[i][j] < currZ){
										double deltaX = getCoordX(i) - posX;
										double deltaY = getCoordY(j) - posY;
										nextMostSlope = Math.atan2(altitude[i][j] - currZ,Math.sqrt(deltaX*deltaX + deltaY*deltaY));
										if(nextMostSlope < currMostSlope){
											currMostSlope = nextMostSlope;
											nextI = i;
											nextJ = j;
										}
									}
								}else if(altitude[i][j] > currZ){
									double deltaX = getCoordX(i) - posX;
									double deltaY = getCoordY(j) - posY;
									nextMostSlope = Math.atan2(altitude[i][j] - currZ,Math.sqrt(deltaX*deltaX + deltaY*deltaY));
									if(nextMostSlope > currMostSlope){
										currMostSlope = nextMostSlope;
										nextI = i;
										nextJ = j;
									}
								}
							}
						}
						break;
					}
					// With filtering, neighbours whose filtered value is undefined are skipped
					// rather than ending the path.
					double currFilterd = filterdAlti[currI][currJ];
					for(int i=currI-1;i<=currI+1;++i){
						for(int j=currJ-1;j<=currJ+1;++j){
							if(i == currI && j == currJ){
								continue;
							}
							if(filterdAlti[i][j] <= UNDEFINED_ALTITUDE){
								continue;
							}
							if(down){
								if(filterdAlti[i][j] < currFilterd){
									double deltaX = getCoordX(i) - posX;
									double deltaY = getCoordY(j) - posY;
									nextMostSlope = Math.atan2(filterdAlti[i][j] - currFilterd,Math.sqrt(deltaX*deltaX + deltaY*deltaY));
									if(nextMostSlope < currMostSlope){
										currMostSlope = nextMostSlope;
										nextI = i;
										nextJ = j;
									}
								}
							}else if(filterdAlti[i][j] > currFilterd){
								double deltaX = getCoordX(i) - posX;
								double deltaY = getCoordY(j) - posY;
								nextMostSlope = Math.atan2(filterdAlti[i][j] - currFilterd,Math.sqrt(deltaX*deltaX + deltaY*deltaY));
								if(nextMostSlope > currMostSlope){
									currMostSlope = nextMostSlope;
									nextI = i;
									nextJ = j;
								}
							}
						}
					}
					break;
				}
			}

			// 次点がなければ終止点とする。
			if(nextI == -1){
				// No lower neighbour makes this node a terminal, so later paths reaching it stop
				// here too.
				if(flowingDownIndex != null){
					flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_TERMINAL;
				}
				return;
			}

			// update flag
			if(flowingDownCounter != null){
				// Each node the path enters gets one more count from this start node.
				++flowingDownCounter[nextI][nextJ];
			}
			// 終点格子または流域に流れ込めば始点格子をtrueにする。
			if(catchmentArea != null){
				// Only the start node is marked: it joins the catchment when the next node is the
				// end node or is already marked, so earlier marks spread to later starts through
				// the shared paths.
				if(nextI == catchX && nextJ == catchY){
					catchmentArea[startI][startJ] = true;
				}else if(catchmentArea[nextI][nextJ]){
					catchmentArea[startI][startJ] = true;
				}
			}

			// The step is stored as a direction code so the next visit follows it without
			// searching.
			if(flowingDownIndex != null){
				if(nextI == currI -1 ){
					if(nextJ == currJ -1 ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_7;
					}else if(nextJ == currJ ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_8;
					}else if(nextJ == currJ +1 ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_1;
					}else{
						ErrorLog.println("RectGridXY::processFlowingDown1 nextY=" + nextJ + " currY=" + currJ);
					}
				}else if(nextI == currI ){
					if(nextJ == currJ -1 ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_6;
					}else if(nextJ == currJ ){
						ErrorLog.println("RectGridXY::processFlowingDown1 nextY=" + nextJ + " currY=" + currJ);
					}else if(nextJ == currJ +1 ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_2;
					}else{
						ErrorLog.println("RectGridXY::processFlowingDown1 nextY=" + nextJ + " currY=" + currJ);
					}
				}else if(nextI == currI +1 ){
					if(nextJ == currJ -1 ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_5;
					}else if(nextJ == currJ ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_4;
					}else if(nextJ == currJ +1 ){
						flowingDownIndex[currI][currJ] = FLOWING_DOWON_INDEX_3;
					}else{
						ErrorLog.println("RectGridXY::processFlowingDown1 nextY=" + nextJ + " currY=" + currJ);
					}
				}else{
					ErrorLog.println("RectGridXY::processFlowingDown1 nextX=" + nextI + " currX=" + currI);
				}
			}

			// start new focus
			currI = nextI;
			currJ = nextJ;
		}

	}
	/**
	return flowingDownCounter
	*/
	public int[][] getFlowingDownCounter(){

		// Returns the internal array, or null before processFlowingDown0 has run with setFlow.
		return flowingDownCounter;
	}
	/**
	return flowingDownIndex
	*/
	public byte[][] getFlowingDownIndex(){

		return flowingDownIndex;
	}
	/**
	指定格子からの流下経路のポリラインを返す。<br>
	return null if error<br>
	 */
	public Polyline3d getFlowingDownPolyline(int indexStartX,int indexStartY){
		// Needs processFlowingDown0 to have run; the start node must be in range and have an
		// altitude.
		if(flowingDownIndex == null){
			ErrorLog.println("RectGridXY::getFlowingDownPolyline flowingDownIndex is null");
			return null;
		}
		if(indexStartX < 0 || numberX <= indexStartX){
			ErrorLog.println("RectGridXY::getFlowingDownPolyline error indexStartX=" + indexStartX);
			return null;
		}
		if(indexStartY < 0 || numberY <= indexStartY){
			ErrorLog.println("RectGridXY::getFlowingDownPolyline error indexStartY=" + indexStartY);
			return null;
		}
		if(altitude[indexStartX][indexStartY] <= UNDEFINED_ALTITUDE){
			ErrorLog.println("RectGridXY::getFlowingDownPolyline start is undef elevation");
			return null;
		}

		// The path is followed by the stored direction codes only, with no step limit, until an
		// unset or terminal code or an undefined altitude.
		Polyline3d polyline3d = new Polyline3d(numberX + numberY);
		polyline3d.add(
		getCoordX(indexStartX)
		,getCoordY(indexStartY)
		,altitude[indexStartX][indexStartY]);

		boolean end = false;
		int i = indexStartX;
		int j = indexStartY;
		double x,y,z;

		// pathprocess
		while(!end){

			// progress
			switch (flowingDownIndex[i][j]) {
				// An unset code also ends the path, which happens at border nodes and at nodes
				// whose tracing stopped at an undefined neighbour.
				case FLOWING_DOWON_INDEX_YET :
					Chk.wrt("RectGridXY::getFlowingDownPolyline end at FLOWING_DOWON_INDEX_YET");
					end = true;
					break;
				case FLOWING_DOWON_INDEX_TERMINAL :
					Chk.wrt("RectGridXY::getFlowingDownPolyline end at FLOWING_DOWON_INDEX_TERMINAL");
					end = true;
					break;
				case FLOWING_DOWON_INDEX_1 :
					--i;
					++j;
					break;
				case FLOWING_DOWON_INDEX_2 :
					++j;
					break;
				case FLOWING_DOWON_INDEX_3 :
					++i;
					++j;
					break;
				case FLOWING_DOWON_INDEX_4 :
					++i;
					break;
				case FLOWING_DOWON_INDEX_5 :
					++i;
					--j;
					break;
				case FLOWING_DOWON_INDEX_6 :
					--j;
					break;
				case FLOWING_DOWON_INDEX_7 :
					--i;
					--j;
					break;
				case FLOWING_DOWON_INDEX_8 :
					--i;
					break;
				default :
					Chk.wrt("RectGridXY::getFlowingDownPolyline end at unknown");
					end = true;
					break;
			}

			// inserting
			if(end){
				// error or stopping
			}else{
				x = getCoordX(i);
				y = getCoordY(j);
				z = altitude[i][j];
				// A node reached with no altitude ends the polyline before that node is added.
				if(z <= UNDEFINED_ALTITUDE){
					Chk.wrt("RectGridXY::getFlowingDownPolyline end undef elevation");
					end = true;
				}else{
					polyline3d.add(x,y,z);
				}
			}

		}

		Chk.wrt("RectGridXY::getFlowingDownPolyline polyline3d.size = " + polyline3d.size());

		return polyline3d;
	}
	/**
	 流量がminInFlow以上の格子から流下先の格子への線分を出力する。<br>
	return -1 if error<br>
	 */
	public int processFlowingDownSegment(int minInFlow,SegmentProcessable processable){
		// Requires both the counters and the directions from processFlowingDown0 with setFlow on.
		if(flowingDownCounter == null){
			ErrorLog.println("RectGridXY::processFlowingDownSegment flowingDownCounter is null");
			return -1;
		}
		if(flowingDownIndex == null){
			ErrorLog.println("RectGridXY::processFlowingDownSegment flowingDownIndex is null");
			return -1;
		}

		int count = 0;
		double x0,y0,z0,x1,y1,z1;
		for(int i=0;i<numberX;++i){
			for(int j=0;j<numberY;++j){
				// Each node with at least minInFlow paths through it yields one segment to its
				// downstream neighbour.
				if(flowingDownCounter[i][j] >= minInFlow){
					x0 = minX + pitchX*i;
					y0 = minY + pitchY*j;
					z0 = altitude[i][j];
					if(z0 <= UNDEFINED_ALTITUDE){
						ErrorLog.println("RectGridXY::processFlowingDownSegment z0 is undef for i0=" + i + " j0=" + j);
						return count;
					}

					// Terminal and unset nodes pass the threshold but have no downstream
					// neighbour, so they add nothing.
					if(flowingDownIndex[i][j] == FLOWING_DOWON_INDEX_YET
					|| flowingDownIndex[i][j] == FLOWING_DOWON_INDEX_TERMINAL)
					{
						// 流下先がないので線分なし
					}else{
						// The two switches turn the direction code into the neighbour's i and j
						// offsets, matching the code table used in processFlowingDown1.
						int i1;
						switch(flowingDownIndex[i][j]){
						case FLOWING_DOWON_INDEX_1:
							i1 = i-1;
							break;
						case FLOWING_DOWON_INDEX_2:
							i1 = i;
							break;
						case FLOWING_DOWON_INDEX_3:
							i1 = i+1;
							break;
						case FLOWING_DOWON_INDEX_4:
							i1 = i+1;
							break;
						case FLOWING_DOWON_INDEX_5:
							i1 = i+1;
							break;
						case FLOWING_DOWON_INDEX_6:
							i1 = i;
							break;
						case FLOWING_DOWON_INDEX_7:
							i1 = i-1;
							break;
						case FLOWING_DOWON_INDEX_8:
							i1 = i-1;
							break;
						default:
							ErrorLog.println("RectGridXY::processFlowingDownSegment unknown x " + flowingDownIndex[i][j] );
							return -1;
						}
						int j1;
						switch(flowingDownIndex[i][j]){
						case FLOWING_DOWON_INDEX_1:
							j1 = j+1;
							break;
						case FLOWING_DOWON_INDEX_2:
							j1 = j+1;
							break;
						case FLOWING_DOWON_INDEX_3:
							j1 = j+1;
							break;
						case FLOWING_DOWON_INDEX_4:
							j1 = j;
							break;
						case FLOWING_DOWON_INDEX_5:
							j1 = j-1;
							break;
						case FLOWING_DOWON_INDEX_6:
							j1 = j-1;
							break;
						case FLOWING_DOWON_INDEX_7:
							j1 = j-1;
							break;
						case FLOWING_DOWON_INDEX_8:
							j1 = j;
							break;
						default:
							ErrorLog.println("RectGridXY::processFlowingDownSegment unknown y " + flowingDownIndex[i][j]);
							return -1;
						}
						x1 = minX + pitchX*i1;
						y1 = minY + pitchY*j1;
						z1 = altitude[i1][j1];
						if(z1 <= UNDEFINED_ALTITUDE){
							ErrorLog.println("RectGridXY::processFlowingDownSegment z1 is undef for i1=" + i1 + " j1=" + j1);
							return -1;
						}

						// The segment runs from the node to its downstream neighbour, both at
						// their grid altitudes.
						processable.addSegment(x0,y0,z0,x1,y1,z1);
						++count;
					}

				}
			}
		}

		Chk.wrt("RectGridXY::processFlowingDownSegment return count=" + count);

		return count;
	}
	/**
	 中心点からtarget方向に直交する断面上の点列を求める。<br>
	 点の間隔は中心とtargetの距離で、両側にpinitNumber点ずつとる。<br>
	 格子点上で高度のある点のみ追加する。
	 */
	public Polyline3d processSection0(double centerX,double centerY,double targetX,double targetY,int pinitNumber){

		// The spacing is the center-to-target distance and the line runs at right angles to that
		// direction.
		double dirX = targetX - centerX;
		double dirY = targetY - centerY;

		double width = Math.sqrt( dirX*dirX + dirY*dirY );
		double rad0 = Geom2d.getAngle(dirX,dirY);
		double deg0 = Math.toDegrees(rad0);

		Polyline3d polyline3d = new Polyline3d(pinitNumber*2+1);
		Point3d point3d = new Point3d();

		// plus side
		double plusRad = rad0 + (Math.PI/2.0);
		// Plus-side step vector, the target direction rotated by +90 degrees.
		double plusDirX = width * Math.cos(plusRad);
		double plusDirY = width * Math.sin(plusRad);
		// The plus side is added from the far end inward, then the center, then the minus side
		// outward, so the points run in one continuous order across the section.
		for(int i=pinitNumber;i>0;--i){
			point3d.x = centerX + plusDirX*i;
			point3d.y = centerY + plusDirY*i;
			if(getAltitudeJust(point3d)){
				// 格子点上でないときは高さがとれないのでpolyline3dにadd()できない。
				polyline3d.add(point3d);
			}
		}

		// center
		point3d.x = centerX;
		point3d.y = centerY;
		// Only points landing exactly on a node with a defined altitude are added, so many points
		// may be skipped.
		if(getAltitudeJust(point3d)){
			polyline3d.add(point3d);
		}

		// minus side
		double minusRad = rad0 - (Math.PI/2.0);
		double minusDirX = width * Math.cos(minusRad);
		double minusDirY = width * Math.sin(minusRad);
		for(int i=1;i<=pinitNumber;++i){
			point3d.x = centerX + minusDirX*i;
			point3d.y = centerY + minusDirY*i;
			if(getAltitudeJust(point3d)){
				polyline3d.add(point3d);
			}
		}

		return polyline3d;
	}
	public PolygonOutside[] getCatchmentAreaPolygon(){
		// Needs processFlowingDown0 to have run with setCatch true.
		if(catchmentArea == null){
			ErrorLog.println("RectGridXY::getCatchmentAreaPolygon null catchmentArea");
			return null;
		}

		// The bounding box of the marked nodes sizes the NetWork.
		int minI = Integer.MAX_VALUE;
		int minJ = Integer.MAX_VALUE;
		int maxI = Integer.MIN_VALUE;
		int maxJ = Integer.MIN_VALUE;

		int count = 0;
		for(int i=0;i<numberX;++i){
			for(int j=0;j<numberY;++j){
				if(catchmentArea[i][j]){
					++count;
					if(i < minI){
						minI = i;
					}
					if(j < minJ){
						minJ = j;
					}
					if(i > maxI){
						maxI = i;
					}
					if(j > maxJ){
						maxJ = j;
					}
				}
			}
		}

		if(count == 0){
			Chk.wrt("RectGridXY::getCatchmentAreaPolygon zero count");
			return null;
		}

		double halfX = pitchX / 2.0;
		double halfY = pitchY / 2.0;

		// The box is widened by half a pitch so the squares around edge nodes fit inside.
		Rect2d rect2d = new Rect2d(
		getCoordX(minI)-halfX
		,getCoordY(minJ)-halfY
		,getCoordX(maxI)+halfX
		,getCoordY(maxJ)+halfY
		);
		// Each marked node becomes a pitch-sized square at its altitude; NetWork then traces the
		// outline of their union.
		NetWork net = new NetWork(rect2d,count);
		for(int i=0;i<numberX;++i){
			for(int j=0;j<numberY;++j){
				if(catchmentArea[i][j]){
					double posX = getCoordX(i);
					double posY = getCoordY(j);
					double posZ = getAltitude(i,j);
					rect2d = new Rect2d(
					posX-halfX
					,posY-halfY
					,posX+halfX
					,posY+halfY
					);
					net.addRect2d(rect2d,posZ);
				}
			}
		}

		Polyline3d[] polyline3d = net.createOutlinePolyline3d();

		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("RectGridXY::getCatchmentAreaPolygon null polyline3d");
			return null;
		}
		// The outline polylines are turned into outer polygons by PolygonCheckerUtil.
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);

		return polygonOutside;
	}
	public boolean isPointInside(double x,double y){

		// Inclusive test with no tolerance, against maxX and maxY as snapped in the constructor.
		if(minX <= x && x <= maxX && minY <= y && y <= maxY){
			return true;
		}

		return false;
	}

	public Rect2d getRect2d(){

		// The rectangle spans node to node, without the half-pitch margin used for outlines.
		return new Rect2d(minX,minY,maxX,maxY);
	}
	/**
	filter x filter の移動平均による高度を求める(3,5,7のみ)。
	*/
	public void processFiltering(int filter){
		Chk.wrt("RectGridXY::processFiltering start number = " + filter);

		// create array
		filterdAlti = new double[numberX][];
		// The whole array starts undefined, so border nodes and nodes near any gap stay undefined
		// after filtering.
		for(int i=0;i<numberX;++i){
			filterdAlti[i] = new double[numberY];
			for(int j=0;j<numberY;++j){
				filterdAlti[i][j] = UNDEFINED_ALTITUDE;
			}
		}

		// A window of size filter is averaged only where every node in it is defined; the first
		// and last filter/2 rows and columns are never filled.
		if(filter == 3){
			// calculate mean
			for(int i=1;i<numberX-1;++i){
				for(int j=1;j<numberY-1;++j){
					if(altitude[i-1][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j+1] > UNDEFINED_ALTITUDE){

						// Nine-node mean: a 3x3 block of 1 to 9 gives 45/9 = 5.
						filterdAlti[i][j] = (
						altitude[i-1][j-1]
						+ altitude[i-1][j  ]
						+ altitude[i-1][j+1]
						+ altitude[i  ][j-1]
						+ altitude[i  ][j  ]
						+ altitude[i  ][j+1]
						+ altitude[i+1][j-1]
						+ altitude[i+1][j  ]
						+ altitude[i+1][j+1] ) / 9.0;

					}
				}
			}
		}else if(filter == 5){
			// calculate mean
			for(int i=2;i<numberX-2;++i){
				for(int j=2;j<numberY-2;++j){
					if(altitude[i-2][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j+2] > UNDEFINED_ALTITUDE

					&& altitude[i-1][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j+2] > UNDEFINED_ALTITUDE

					&& altitude[i  ][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j+2] > UNDEFINED_ALTITUDE

					&& altitude[i+1][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j+2] > UNDEFINED_ALTITUDE

					&& altitude[i+2][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j+2] > UNDEFINED_ALTITUDE){

						filterdAlti[i][j] = (
						altitude[i-2][j-2]
						+ altitude[i-2][j-1]
						+ altitude[i-2][j  ]
						+ altitude[i-2][j+1]
						+ altitude[i-2][j+2]

						+ altitude[i-1][j-2]
						+ altitude[i-1][j-1]
						+ altitude[i-1][j  ]
						+ altitude[i-1][j+1]
						+ altitude[i-1][j+2]

						+ altitude[i  ][j-2]
						+ altitude[i  ][j-1]
						+ altitude[i  ][j  ]
						+ altitude[i  ][j+1]
						+ altitude[i  ][j+2]

						+ altitude[i+1][j-2]
						+ altitude[i+1][j-1]
						+ altitude[i+1][j  ]
						+ altitude[i+1][j+1]
						+ altitude[i+1][j+2]

						+ altitude[i+2][j-2]
						+ altitude[i+2][j-1]
						+ altitude[i+2][j  ]
						+ altitude[i+2][j+1]
						+ altitude[i+2][j+2]
						 ) / 25.0;

					}
				}
			}
		}else if(filter == 7){
			// calculate mean
			for(int i=3;i<numberX-3;++i){
				for(int j=3;j<numberY-3;++j){
					if(altitude[i-3][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i-3][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i-3][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i-3][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i-3][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i-3][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i-3][j+3] > UNDEFINED_ALTITUDE

					&& altitude[i-2][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i-2][j+3] > UNDEFINED_ALTITUDE

					&& altitude[i-1][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i-1][j+3] > UNDEFINED_ALTITUDE

					&& altitude[i  ][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i  ][j+3] > UNDEFINED_ALTITUDE

					&& altitude[i+1][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i+1][j+3] > UNDEFINED_ALTITUDE

					&& altitude[i+2][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i+2][j+3] > UNDEFINED_ALTITUDE

					&& altitude[i+3][j-3] > UNDEFINED_ALTITUDE
					&& altitude[i+3][j-2] > UNDEFINED_ALTITUDE
					&& altitude[i+3][j-1] > UNDEFINED_ALTITUDE
					&& altitude[i+3][j  ] > UNDEFINED_ALTITUDE
					&& altitude[i+3][j+1] > UNDEFINED_ALTITUDE
					&& altitude[i+3][j+2] > UNDEFINED_ALTITUDE
					&& altitude[i+3][j+3] > UNDEFINED_ALTITUDE){

						filterdAlti[i][j] = (
						altitude[i-3][j-3]
						+ altitude[i-3][j-2]
						+ altitude[i-3][j-1]
						+ altitude[i-3][j  ]
						+ altitude[i-3][j+1]
						+ altitude[i-3][j+2]
						+ altitude[i-3][j+3]

						+ altitude[i-2][j-3]
						+ altitude[i-2][j-2]
						+ altitude[i-2][j-1]
						+ altitude[i-2][j  ]
						+ altitude[i-2][j+1]
						+ altitude[i-2][j+2]
						+ altitude[i-2][j+3]

						+ altitude[i-1][j-3]
						+ altitude[i-1][j-2]
						+ altitude[i-1][j-1]
						+ altitude[i-1][j  ]
						+ altitude[i-1][j+1]
						+ altitude[i-1][j+2]
						+ altitude[i-1][j+3]

						+ altitude[i  ][j-3]
						+ altitude[i  ][j-2]
						+ altitude[i  ][j-1]
						+ altitude[i  ][j  ]
						+ altitude[i  ][j+1]
						+ altitude[i  ][j+2]
						+ altitude[i  ][j+3]

						+ altitude[i+1][j-3]
						+ altitude[i+1][j-2]
						+ altitude[i+1][j-1]
						+ altitude[i+1][j  ]
						+ altitude[i+1][j+1]
						+ altitude[i+1][j+2]
						+ altitude[i+1][j+3]

						+ altitude[i+2][j-3]
						+ altitude[i+2][j-2]
						+ altitude[i+2][j-1]
						+ altitude[i+2][j  ]
						+ altitude[i+2][j+1]
						+ altitude[i+2][j+2]
						+ altitude[i+2][j+3]

						+ altitude[i+3][j-3]
						+ altitude[i+3][j-2]
						+ altitude[i+3][j-1]
						+ altitude[i+3][j  ]
						+ altitude[i+3][j+1]
						+ altitude[i+3][j+2]
						+ altitude[i+3][j+3]
						) / 49.0;

					}
				}
			}
		}else{
			// Any other size leaves filterdAlti all undefined, so a later processFlowingDown0
			// finds no usable neighbour and marks each start node terminal.
			ErrorLog.println("RectGridXY::processFiltering unknown number");
		}

		Chk.wrt("RectGridXY::processFiltering end");
	}
	/**
	一時保存用double配列の初期化
	 */
	public void initializeTemporaryDouble(double d){

		// Replaces any earlier scratch values; must be called before setTemporaryDouble or
		// getTemporaryDouble.
		temporaryDouble = new double[numberX][];
		for(int i=0;i<numberX;++i){
			temporaryDouble[i] = new double[numberY];
			for(int j=0;j<numberY;++j){
				temporaryDouble[i][j] = d;
			}
		}
	}
	/**
	一時保存用double配列のセット
	 */
	public boolean setTemporaryDouble(double coordX,double coordY,double value){

		// Without initialization the call logs and returns false.
		if(temporaryDouble == null){
			ErrorLog.println("RectGridXY::setTemporaryDouble null temporaryDouble");
			return false;
		}

		int indexX = getIndexX(coordX);
		if(indexX < 0 || numberX-1 < indexX){
			Chk.wrt("RectGridXY::setTemporaryDouble out indexX=" + indexX + " coordX=" + coordX + " coordY=" + coordY);
			return false;
		}

		int indexY = getIndexY(coordY);
		if(indexY < 0 || numberY-1 < indexY){
			Chk.wrt("RectGridXY::setTemporaryDouble out indexX=" + indexX + " coordX=" + coordX + " coordY=" + coordY);
			return false;
		}

		// Only an exact node position is written; points between nodes return false.
		if(Geom2d.isSame(coordX,coordY,getCoordX(indexX),getCoordY(indexY))){
			temporaryDouble[indexX][indexY] = value;
		}else{
			Chk.wrt("RectGridXY::setTemporaryDouble not on grid"
			+ " coordX=" + coordX + " coordY=" + coordY);
			return false;
		}

		return true;
	}
	/**
	一時保存用double配列の値を格子点上にあるときのみpoint.zに設定する。
	 */
	public boolean getTemporaryDouble(Point3d point){

		// Same index and node checks as setTemporaryDouble; the value goes into point.z.
		if(temporaryDouble == null){
			ErrorLog.println("RectGridXY::getTemporaryDouble null temporaryDouble");
			return false;
		}

		int indexX = getIndexX(point.x);
		if(indexX < 0 || numberX-1 < indexX){
			Chk.wrt("RectGridXY::getTemporaryDouble out "
			+ "indexX=" + indexX + " x=" + point.x + " y=" + point.y);
			return false;
		}
		int indexY = getIndexY(point.y);
		if(indexY < 0 || numberY-1 < indexY){
			Chk.wrt("RectGridXY::getTemporaryDouble out "
			+ "indexY=" + indexY + " x=" + point.x + " y=" + point.y);
			return false;
		}

		double tmpX = getCoordX(indexX);
		double tmpY = getCoordY(indexY);

		if(Geom2d.isSame(point.x,point.y,tmpX,tmpY)){
			point.z = temporaryDouble[indexX][indexY];
		}else{
			Chk.wrt("RectGridXY::getTemporaryDouble not on grid"
			+ " x=" + point.x + " y=" + point.y);
			return false;
		}

		return true;
	}
	public int getPoint3d(boolean definedOnly,ArrayList arrayList){
		// Appends to the caller's list in row order (y outer, x inner) and returns how many were
		// added; with definedOnly false undefined nodes are added with z -999.0.
		int count = 0;
		if(definedOnly){
			for(int j=0;j<numberY;++j){
				for(int i=0;i<numberX;++i){
					if(altitude[i][j] > UNDEFINED_ALTITUDE){
						arrayList.add( new Point3d(
						minX+pitchX*i,
						minY+pitchY*j,
						altitude[i][j] ));
						++count;
					}
				}
			}
		}else{
			for(int j=0;j<numberY;++j){
				for(int i=0;i<numberX;++i){
					arrayList.add( new Point3d(
					minX+pitchX*i,
					minY+pitchY*j,
					altitude[i][j] ));
					++count;
				}
			}
		}
		return count;
	}
	public int getPoint3d(boolean definedOnly,Rect2d rect2d,ArrayList arrayList){
		// Same as the other overload, but only nodes for which rect2d.isInsideOn is true are
		// added.
		int count = 0;
		if(definedOnly){
			for(int j=0;j<numberY;++j){
				for(int i=0;i<numberX;++i){
					if(altitude[i][j] > UNDEFINED_ALTITUDE){
						double tmpX = minX+pitchX*i;
						double tmpY = minY+pitchY*j;
						if(rect2d.isInsideOn(tmpX,tmpY)){
							arrayList.add( new Point3d(
							tmpX,
							tmpY,
							altitude[i][j] ));
							++count;
						}
					}
				}
			}
		}else{
			for(int j=0;j<numberY;++j){
				for(int i=0;i<numberX;++i){
					double tmpX = minX+pitchX*i;
					double tmpY = minY+pitchY*j;
					if(rect2d.isInsideOn(tmpX,tmpY)){
						arrayList.add( new Point3d(
						tmpX,
						tmpY,
						altitude[i][j] ));
						++count;
					}
				}
			}
		}
		return count;
	}
	/*
	高度が定義された格子点を属性付きで返す。
	*/
	public Point3s[] getPoint3s(){

		// Defined nodes in row order, each with its attribute or null.
		ArrayList al = new ArrayList(numberX * numberY);

		for(int j=0;j<numberY;++j){
			for(int i=0;i<numberX;++i){
				if(altitude[i][j] > UNDEFINED_ALTITUDE){
					al.add( new Point3s(
					minX+pitchX*i,
					minY+pitchY*j,
					altitude[i][j],
					(attribute != null) ? attribute[i][j] : null));
				}
			}
		}
		// Returns null rather than an empty array when no node is defined.
		if(al.isEmpty()){
			return null;
		}

		// The list's Object array is copied into a typed Point3s array.
		Object[] obj = al.toArray();
		Point3s[] point3s = new Point3s[obj.length];
		System.arraycopy(obj,0,point3s,0,obj.length);
		return point3s;
	}
	/*
	高度が定義された格子点を一時保存用Object付きで返す。
	*/
	public Point3s[] getPoint3sTemporaryObject(){

		// Same as getPoint3s but carries the scratch object, or null when the scratch array was
		// never created.
		ArrayList al = new ArrayList(numberX * numberY);

		for(int j=0;j<numberY;++j){
			for(int i=0;i<numberX;++i){
				if(altitude[i][j] > UNDEFINED_ALTITUDE){
					al.add( new Point3s(
					minX+pitchX*i,
					minY+pitchY*j,
					altitude[i][j],
					(temporaryObject != null) ? temporaryObject[i][j] : null));
				}
			}
		}
		if(al.isEmpty()){
			return null;
		}

		Object[] obj = al.toArray();
		Point3s[] point3s = new Point3s[obj.length];
		System.arraycopy(obj,0,point3s,0,obj.length);
		return point3s;
	}
	/**
	 高さ値のある点の数を求める。
	*/
	public int getPointCount(){

		// Counts only nodes above the undefined marker.
		int count = 0;

		for(int j=0;j<numberY;++j){
			for(int i=0;i<numberX;++i){
				if(altitude[i][j] > UNDEFINED_ALTITUDE){
					++count;
				}
			}
		}

		return count;
	}
	double getDiagonalLength1(){
		// Package-level accessor for the cached diagonal length.
		return diagonalLength1;
	}
	/**
	 高さ値のある点の包絡範囲を求める。
	*/
	public Rect3d getRect3d(){

		// Expands a Rect3d over every defined node, so the box covers x, y and altitude of the
		// data only.
		Rect3d rect3d = new Rect3d();

		for(int j=0;j<numberY;++j){
			double tmpY = getCoordY(j);
			for(int i=0;i<numberX;++i){
				if(altitude[i][j] > UNDEFINED_ALTITUDE){
					rect3d.expand(
					getCoordX(i),
					tmpY,
					altitude[i][j]);
				}
			}
		}

		return rect3d;
	}
	public boolean hasAttribute(){
		// True only when the constructor was asked for attributes.
		if(attribute != null){
			return true;
		}
		return false;
	}
	/**
	 属性の消去
	*/
	public void clearAttribute(){

		// Without an attribute array the call only logs.
		if(attribute == null){
			ErrorLog.println("RectGridXY::clearAttribute null attribute");
			return;
		}

		for(int i=0;i<numberX;++i){
			for(int j=0;j<numberY;++j){
				attribute[i][j] = null;
			}
		}

	}
	/**
	高さzの等高線の線分を求める。<br>
	 */
	Segment3d[] createContourSegment0(double z,CheckInfo errorInfo){

		// Segments from all cells are gathered in one list before conversion to an array.
		ArrayList arrayList = new ArrayList(1000000);

		// 高さzの水平面
		Geom3d.getPlaneParameter(0.0,0.0,z,1.0,0.0,z,0.0,1.0,z);
		// The plane through three points at height z is horizontal; its coefficients are read from
		// Geom3d's static fields at once.
		double parA = Geom3d.parameterA;
		double parB = Geom3d.parameterB;
		double parC = Geom3d.parameterC;
		double parD = Geom3d.parameterD;

		// 格子の各升目で処理する。
		for(int j=0;j<numberY-1;++j){
			// Every cell is handled separately, so a contour is returned as loose segments, not
			// joined lines.
			for(int i=0;i<numberX-1;++i){
				createContourSegment1(z
				,parA,parB,parC,parD
				,i,j
				,arrayList,errorInfo);
			}
		}

		if(arrayList.isEmpty()){
			return null;
		}
		Object[] obj = arrayList.toArray();
		Segment3d[] segment3d = new Segment3d[obj.length];
		System.arraycopy(obj,0,segment3d,0,obj.length);

		return segment3d;
	}
	private void createContourSegment1(double z
	,double parA,double parB,double parC,double parD
	,int currX,int currY
	,ArrayList arrayList,CheckInfo errorInfo)
	{

		// Handles one cell whose corners are (currX,currY) and (nextX,nextY).
		int nextX = currX + 1;
		int nextY = currY + 1;

		// The single-pass loop lets each test below leave the cell early with continue.
		for(int i=0;i<1;++i){

			double lt = altitude[currX][currY]; 
			double rt = altitude[nextX][currY]; 
			double rb = altitude[nextX][nextY]; 
			double lb = altitude[currX][nextY]; 

			// Any undefined corner skips the cell.
			if(lt <= UNDEFINED_ALTITUDE){
				continue;
			}
			if(rt <= UNDEFINED_ALTITUDE){
				continue;
			}
			if(rb <= UNDEFINED_ALTITUDE){
				continue;
			}
			if(lb <= UNDEFINED_ALTITUDE){
				continue;
			}

			double startX = getCoordX(currX);
			double startY = getCoordY(currY);
			double endX = getCoordX(nextX);
			double endY = getCoordY(nextY);

			double ltX = startX; 
			double ltY = startY; 
			double rtX = endX; 
			double rtY = startY;
			double rbX = endX; 
			double rbY = endY;
			double lbX = startX; 
			double lbY = endY;

			ArrayList arrayContour = new ArrayList(4);

			// A cell with four equal corners has no single contour line and is skipped, even when
			// they all equal z.
			if(lt == rt && rt == rb && rb == lb){
				continue;
			}
			// Three corners at z with the fourth off: the segment is taken along the diagonal
			// joining the two corners opposite each other among those three.
			if(lt == z && rt == z && rb == z && lb != z){
				arrayContour.add( new Point3d(ltX,ltY,lt));
				arrayContour.add( new Point3d(rbX,rbY,rb));
			}else if(lt == z && rt == z && rb != z && lb == z){
				arrayContour.add( new Point3d(rtX,rtY,rt));
				arrayContour.add( new Point3d(lbX,lbY,lb));
			}else if(lt == z && rt != z && rb == z && lb == z){
				arrayContour.add( new Point3d(rbX,rbY,rb));
				arrayContour.add( new Point3d(ltX,ltY,lt));
			}else if(lt != z && rt == z && rb == z && lb == z){
				arrayContour.add( new Point3d(lbX,lbY,lb));
				arrayContour.add( new Point3d(rtX,rtY,rt));
			}else if(lt == z && rt != z && rb == z && lb != z){
				arrayContour.add( new Point3d(ltX,ltY,lt));
				arrayContour.add( new Point3d(rbX,rbY,rb));
			}else if(lt != z && rt == z && rb != z && lb == z){
				arrayContour.add( new Point3d(rtX,rtY,rt));
				arrayContour.add( new Point3d(lbX,lbY,lb));
			}else{

				// Otherwise each edge is intersected with the plane in the order lt-rt, rt-rb,
				// rb-lb, lb-lt, giving up to four points.
				if(Geom3d.getSegmentPlaneIntersection(
				ltX,ltY,lt, rtX,rtY,rt, parA,parB,parC,parD))
				{
					arrayContour.add( new Point3d(Geom3d.intersectionX,Geom3d.intersectionY,Geom3d.intersectionZ));
				}
				if(Geom3d.getSegmentPlaneIntersection(
				rtX,rtY,rt, rbX,rbY,rb, parA,parB,parC,parD))
				{
					arrayContour.add( new Point3d(Geom3d.intersectionX,Geom3d.intersectionY,Geom3d.intersectionZ));
				}
				if(Geom3d.getSegmentPlaneIntersection(
				rbX,rbY,rb, lbX,lbY,lb, parA,parB,parC,parD))
				{
					arrayContour.add( new Point3d(Geom3d.intersectionX,Geom3d.intersectionY,Geom3d.intersectionZ));
				}
				if(Geom3d.getSegmentPlaneIntersection(
				lbX,lbY,lb, ltX,ltY,lt, parA,parB,parC,parD))
				{
					arrayContour.add( new Point3d(Geom3d.intersectionX,Geom3d.intersectionY,Geom3d.intersectionZ));
				}
			}

			// less than 2 cannot be segment
			if(arrayContour.size() < 2){
				// Fewer than two crossings give no segment.
				continue;
			}

			// build segment
			Object[] obj = arrayContour.toArray();
			Point3d[] point3d = new Point3d[obj.length];
			System.arraycopy(obj,0,point3d,0,obj.length);
			switch(point3d.length){
			case 0:
			case 1:
				break;
			case 2:
				arrayList.add(new Segment3d(
				point3d[0].x,point3d[0].y,z
				,point3d[1].x,point3d[1].y,z
				));
				break;
			case 3:
				// Three points usually mean the contour crosses a corner, found by two edges; the
				// two coincident points collapse and the remaining pair forms the segment.
				if(Geom2d.isSame(point3d[0].x,point3d[0].y,point3d[1].x,point3d[1].y)){
					arrayList.add(new Segment3d(
					point3d[1].x,point3d[1].y,z
					,point3d[2].x,point3d[2].y,z
					));
				}else if(Geom2d.isSame(point3d[1].x,point3d[1].y,point3d[2].x,point3d[2].y)){
					arrayList.add(new Segment3d(
					point3d[2].x,point3d[2].y,z
					,point3d[0].x,point3d[0].y,z
					));
				}else if(Geom2d.isSame(point3d[2].x,point3d[2].y,point3d[0].x,point3d[0].y)){
					arrayList.add(new Segment3d(
					point3d[0].x,point3d[0].y,z
					,point3d[1].x,point3d[1].y,z
					));
				}else{
					// With three distinct points, a pair is joined only if at least one of its
					// ends is not a node.
					if(isOnGrid(point3d[0].x,point3d[0].y)
					&& isOnGrid(point3d[1].x,point3d[1].y))
					{
					}else{
						arrayList.add(new Segment3d(
						point3d[0].x,point3d[0].y,z
						,point3d[1].x,point3d[1].y,z
						));
					}
					if(isOnGrid(point3d[1].x,point3d[1].y)
					&& isOnGrid(point3d[2].x,point3d[2].y))
					{
					}else{
						arrayList.add(new Segment3d(
						point3d[1].x,point3d[1].y,z
						,point3d[2].x,point3d[2].y,z
						));
					}
					if(isOnGrid(point3d[2].x,point3d[2].y)
					&& isOnGrid(point3d[0].x,point3d[0].y))
					{
					}else{
						arrayList.add(new Segment3d(
						point3d[2].x,point3d[2].y,z
						,point3d[0].x,point3d[0].y,z
						));
					}
				}
				break;
			case 4:
				// Four crossings are a saddle; comparing lt with rt chooses which crossings are
				// paired into the two segments.
				if(lt < rt){
					// line1
					arrayList.add(new Segment3d(
					point3d[0].x,point3d[0].y,z
					,point3d[1].x,point3d[1].y,z
					));
					// line2
					arrayList.add(new Segment3d(
					point3d[2].x,point3d[2].y,z
					,point3d[3].x,point3d[3].y,z
					));
				}else{
					// line1
					arrayList.add(new Segment3d(
					point3d[1].x,point3d[1].y,z
					,point3d[2].x,point3d[2].y,z
					));
					// line2
					arrayList.add(new Segment3d(
					point3d[3].x,point3d[3].y,z
					,point3d[0].x,point3d[0].y,z
					));
				}
				break;
			default:
				ErrorLog.println("RectGridXY::createContourSegment1 point3d.length=" + point3d.length);
				break;
			}

		}

	}
	/**
	稜線の両側の平行線上の高さを比較し、山側を判定する。
	@return -1 if first series is mountain side
	@return 0 if equal
	@return 1 if second series is mountain side
	*/
	public int whichIsMountainSide(int ridgeN,double[] ridgeX,double[] ridgeY){
		// At least two ridge points are needed to form one segment.
		if(ridgeN < 2){
			Chk.wrt("RectGridXY::)whichIsMountainSide coordN=" + ridgeN);
			return 0;
		}

		// 対角長の1/10だけ離れた平行線上で比較する。
		double delta = diagonalLength1 / 10.0;
		// 各区間の結果を多数決で判定する。

		boolean useLeft = false;
		boolean useRight = false;
		Point3d leftPoint = new Point3d();
		Point3d rightPoint = new Point3d();
		int leftUp = 0;
		int rightUp = 0;

		// For each ridge segment the midpoints of two parallel segments, one diagonal/10 to each
		// side, are sampled; pitch 3 and 4 give a diagonal of 5, so an offset of 0.5.
		for(int i=0,j;i<ridgeN-1;++i){
			j = i+1;

			useLeft = false;
			useRight = false;

			// The true flag gives the left parallel segment; its midpoint height comes from
			// bilinear getAltitude.
			if(Geom2d.getParallelSegment(ridgeX[i],ridgeY[i],ridgeX[j],ridgeY[j],true ,delta)){
				leftPoint.x = (Geom2d.parallelX0 + Geom2d.parallelX1)/2.0;
				leftPoint.y = (Geom2d.parallelY0 + Geom2d.parallelY1)/2.0;
				if(getAltitude(leftPoint)){
					useLeft = true;
				}
			}
			if(Geom2d.getParallelSegment(ridgeX[i],ridgeY[i],ridgeX[j],ridgeY[j],false,delta)){
				rightPoint.x = (Geom2d.parallelX0 + Geom2d.parallelX1)/2.0;
				rightPoint.y = (Geom2d.parallelY0 + Geom2d.parallelY1)/2.0;
				if(getAltitude(rightPoint)){
					useRight = true;
				}
			}

			// 高いほうが山側
			if(useLeft && useRight){
				// A segment counts only when both sides have a height, and equal heights vote for
				// neither.
				if(leftPoint.z > rightPoint.z){
					++leftUp;
				}else if(rightPoint.z > leftPoint.z){
					++rightUp;
				}
			}
		}

		// Majority vote over the segments; a tie, including no usable segments, returns 0.
		if(leftUp > rightUp){
			return -1;
		}else if(rightUp > leftUp){
			return 1;
		}else{
			return 0;
		}

	}
	/**
	x方向に高度が連続する格子点をつないだ線
	*/
	public Polyline3d[] createPolyline3dX(){

		// Each row is split into runs of consecutive defined nodes; a run ends at an undefined
		// node or the row end.
		ArrayList arrayLine = new ArrayList(numberY * 2);
		Polyline3d polyline3d = null;

		for(int j=0;j<numberY;++j){
			double posY = getCoordY(j);
			for(int i=0;i<numberX;++i){
				double posZ = getAltitude(i,j);
				if(posZ > UNDEFINED_ALTITUDE){
					double posX = getCoordX(i);
					// A new polyline starts at the first defined node after a gap.
					if(polyline3d == null){
						polyline3d = new Polyline3d(numberX);
					}
					polyline3d.add(posX,posY,posZ);
				}else{
					// standalone
					if(polyline3d == null || polyline3d.size() < 2){

					}else{
						// Runs of a single node are dropped.
						arrayLine.add(polyline3d);
					}
					polyline3d = null;
				}
			}
			// one line end
			if(polyline3d == null || polyline3d.size() < 2){

			}else{
				// The run still open at the row end is closed here.
				arrayLine.add(polyline3d);
			}
			polyline3d = null;
		}

		if(arrayLine.isEmpty()){
			return null;
		}

		Object[] obj = arrayLine.toArray();
		Polyline3d[] polyline3ds = new Polyline3d[obj.length];
		System.arraycopy(obj,0,polyline3ds,0,obj.length);

		return polyline3ds;
	}
	/**
	y方向に高度が連続する格子点をつないだ線
	*/
	public Polyline3d[] createPolyline3dY(){

		// Same as createPolyline3dX, with columns in place of rows.
		ArrayList arrayLine = new ArrayList(numberY * 2);
		Polyline3d polyline3d = null;

		for(int i=0;i<numberX;++i){
			double posX = getCoordX(i);
			for(int j=0;j<numberY;++j){
				double posZ = getAltitude(i,j);
				// Each defined node in the column is appended to the current run.
				if(posZ > UNDEFINED_ALTITUDE){
					double posY = getCoordY(j);
					if(polyline3d == null){
						polyline3d = new Polyline3d(numberX);
					}
					polyline3d.add(posX,posY,posZ);
				}else{
					// standalone
					if(polyline3d == null || polyline3d.size() < 2){

					}else{
						arrayLine.add(polyline3d);
					}
					polyline3d = null;
				}
			}
			// one line end
			if(polyline3d == null || polyline3d.size() < 2){

			}else{
				arrayLine.add(polyline3d);
			}
			polyline3d = null;
		}

		if(arrayLine.isEmpty()){
			return null;
		}

		Object[] obj = arrayLine.toArray();
		Polyline3d[] polyline3ds = new Polyline3d[obj.length];
		System.arraycopy(obj,0,polyline3ds,0,obj.length);

		return polyline3ds;
	}
  /**
   格子の升目ごとに三角形を作成する。<br>
   4点が定義されていれば2つ、3点なら1つの三角形を作る。<br>
   */
  public TriPoint[] createTriPoint(){

		// create Point Matrix
		Point3d[][] basisPoint3d = new Point3d[numberX][];
		// Each node's Point3d is created once and shared by every triangle that uses it, so
		// neighbouring triangles reference the same vertex objects.
		for(int i=0;i<numberX;++i){
			basisPoint3d[i] = new Point3d[numberY];
		}

		// create Square
		int southIndex = 0;
		// southIndex and westIndex walk the lower left node of each cell, and northIndex and
		// eastIndex are one step further.
		int northIndex = 1;
		int eastIndex = 0;
		int westIndex = 1;

		double southCoordY;
		double northCoordY;
		double westCoordX;
		double eastCoordX;

		ArrayList arrayList = new ArrayList(numberX*numberY*2);
		TriPoint tri8;
		TriPoint tri9;

		// Cells are visited row by row, each defined by its two south and two north nodes.
		for(int j=0;j<numberY-1;++j){
			// target pixel
			northIndex = southIndex + 1;

			// target square
			westIndex = 0;
			eastIndex = westIndex + 1;
			for(int i=0;i<numberX-1;++i){
				// target pixel
				eastIndex = westIndex + 1;

				southCoordY = minY + pitchY*southIndex;
				northCoordY = minY + pitchY*northIndex;
				westCoordX = minX + pitchX*westIndex;
				eastCoordX = minX + pitchX*eastIndex;

				// 4 point define square, 3 point define triangle
				if(altitude[westIndex][southIndex] > UNDEFINED_ALTITUDE
				&& altitude[westIndex][northIndex] > UNDEFINED_ALTITUDE 
				&& altitude[eastIndex][southIndex] > UNDEFINED_ALTITUDE
				&& altitude[eastIndex][northIndex] > UNDEFINED_ALTITUDE)
				{
					// Vertices are created only on first use.
					if(basisPoint3d[westIndex][southIndex] == null){
						basisPoint3d[westIndex][southIndex] = new Point3d(
						westCoordX
						,southCoordY
						,altitude[westIndex][southIndex]);
					}
					if(basisPoint3d[eastIndex][southIndex] == null){
						basisPoint3d[eastIndex][southIndex] = new Point3d(
						eastCoordX
						,southCoordY
						,altitude[eastIndex][southIndex]);
					}
					if(basisPoint3d[eastIndex][northIndex] == null){
						basisPoint3d[eastIndex][northIndex] = new Point3d(
						eastCoordX
						,northCoordY
						,altitude[eastIndex][northIndex]);
					}
					if(basisPoint3d[westIndex][northIndex] == null){
						basisPoint3d[westIndex][northIndex] = new Point3d(
						westCoordX
						,northCoordY
						,altitude[westIndex][northIndex]);
					}

					// 対角線の選び方を判定する
					if(TriPointUtil.createTriPointSquareJudge(
					basisPoint3d[westIndex][southIndex].z
					,basisPoint3d[eastIndex][southIndex].z
					,basisPoint3d[eastIndex][northIndex].z
					,basisPoint3d[westIndex][northIndex].z))
					{
						// The diagonal is chosen by TriPointUtil.createTriPointSquareJudge: true
						// splits along west-south to east-north, false along east-south to
						// west-north; each triangle lists its vertices counterclockwise with y
						// pointing up.
						tri8 =  new TriPoint(
						basisPoint3d[westIndex][southIndex]
						,basisPoint3d[eastIndex][southIndex]
						,basisPoint3d[eastIndex][northIndex]
						);
						tri9 =  new TriPoint(
						basisPoint3d[westIndex][southIndex]
						,basisPoint3d[eastIndex][northIndex]
						,basisPoint3d[westIndex][northIndex]
						);
					}else{
						tri8 =  new TriPoint(
						basisPoint3d[eastIndex][southIndex]
						,basisPoint3d[eastIndex][northIndex]
						,basisPoint3d[westIndex][northIndex]
						);
						tri9 =  new TriPoint(
						basisPoint3d[eastIndex][southIndex]
						,basisPoint3d[westIndex][northIndex]
						,basisPoint3d[westIndex][southIndex]
						);
					}

					// add to list
					arrayList.add(tri8);
					arrayList.add(tri9);

				}else if(altitude[westIndex][southIndex] > UNDEFINED_ALTITUDE
				&& altitude[eastIndex][southIndex] > UNDEFINED_ALTITUDE 
				&& altitude[eastIndex][northIndex] > UNDEFINED_ALTITUDE)
				{
					// With one corner missing, a single triangle of the other three is built; the
					// cases are tested in a fixed order.
					if(basisPoint3d[westIndex][southIndex] == null){
						basisPoint3d[westIndex][southIndex] = new Point3d(
						westCoordX
						,southCoordY
						,altitude[westIndex][southIndex]);
					}
					if(basisPoint3d[eastIndex][southIndex] == null){
						basisPoint3d[eastIndex][southIndex] = new Point3d(
						eastCoordX
						,southCoordY
						,altitude[eastIndex][southIndex]);
					}
					if(basisPoint3d[eastIndex][northIndex] == null){
						basisPoint3d[eastIndex][northIndex] = new Point3d(
						eastCoordX
						,northCoordY
						,altitude[eastIndex][northIndex]);
					}
					// The triangle keeps the counterclockwise order of the defined corners.
					tri8 =  new TriPoint(
					basisPoint3d[westIndex][southIndex]
					,basisPoint3d[eastIndex][southIndex]
					,basisPoint3d[eastIndex][northIndex]
					);
					// add to list
					arrayList.add(tri8);

				}else if(altitude[eastIndex][southIndex] > UNDEFINED_ALTITUDE
				&& altitude[eastIndex][northIndex] > UNDEFINED_ALTITUDE 
				&& altitude[westIndex][northIndex] > UNDEFINED_ALTITUDE)
				{
					if(basisPoint3d[eastIndex][southIndex] == null){
						basisPoint3d[eastIndex][southIndex] = new Point3d(
						eastCoordX
						,southCoordY
						,altitude[eastIndex][southIndex]);
					}
					if(basisPoint3d[eastIndex][northIndex] == null){
						basisPoint3d[eastIndex][northIndex] = new Point3d(
						eastCoordX
						,northCoordY
						,altitude[eastIndex][northIndex]);
					}
					if(basisPoint3d[westIndex][northIndex] == null){
						basisPoint3d[westIndex][northIndex] = new Point3d(
						westCoordX
						,northCoordY
						,altitude[westIndex][northIndex]);
					}
					tri8 =  new TriPoint(
					basisPoint3d[eastIndex][southIndex]
					,basisPoint3d[eastIndex][northIndex]
					,basisPoint3d[westIndex][northIndex]
					);
					// add to list
					arrayList.add(tri8);

				}else if(altitude[eastIndex][northIndex] > UNDEFINED_ALTITUDE
				&& altitude[westIndex][northIndex] > UNDEFINED_ALTITUDE 
				&& altitude[westIndex][southIndex] > UNDEFINED_ALTITUDE)
				{
					if(basisPoint3d[eastIndex][northIndex] == null){
						basisPoint3d[eastIndex][northIndex] = new Point3d(
						eastCoordX
						,northCoordY
						,altitude[eastIndex][northIndex]);
					}
					if(basisPoint3d[westIndex][northIndex] == null){
						basisPoint3d[westIndex][northIndex] = new Point3d(
						westCoordX
						,northCoordY
						,altitude[westIndex][northIndex]);
					}
					if(basisPoint3d[westIndex][southIndex] == null){
						basisPoint3d[westIndex][southIndex] = new Point3d(
						westCoordX
						,southCoordY
						,altitude[westIndex][southIndex]);
					}
					tri8 =  new TriPoint(
					basisPoint3d[eastIndex][northIndex]
					,basisPoint3d[westIndex][northIndex]
					,basisPoint3d[westIndex][southIndex]
					);
					// add to list
					arrayList.add(tri8);

				}else if(altitude[westIndex][northIndex] > UNDEFINED_ALTITUDE
				&& altitude[westIndex][southIndex] > UNDEFINED_ALTITUDE 
				&& altitude[eastIndex][southIndex] > UNDEFINED_ALTITUDE)
				{
					if(basisPoint3d[westIndex][northIndex] == null){
						basisPoint3d[westIndex][northIndex] = new Point3d(
						westCoordX
						,northCoordY
						,altitude[westIndex][northIndex]);
					}
					if(basisPoint3d[westIndex][southIndex] == null){
						basisPoint3d[westIndex][southIndex] = new Point3d(
						westCoordX
						,southCoordY
						,altitude[westIndex][southIndex]);
					}
					if(basisPoint3d[eastIndex][southIndex] == null){
						basisPoint3d[eastIndex][southIndex] = new Point3d(
						eastCoordX
						,southCoordY
						,altitude[eastIndex][southIndex]);
					}
					tri8 =  new TriPoint(
					basisPoint3d[westIndex][northIndex]
					,basisPoint3d[westIndex][southIndex]
					,basisPoint3d[eastIndex][southIndex]
					);
					// add to list
					arrayList.add(tri8);

				}else{
					// not define edge
				}

				// next x index
				westIndex = eastIndex;
			}

			// advance south edge to north edge
			southIndex = northIndex;
		}

		// No triangle at all returns null.
		if(arrayList.isEmpty()){
			Chk.wrt("RectGridXY::createTriPoint return null");
			return null;
		}
		Object[] obj = arrayList.toArray();
		TriPoint[] triPoint = new TriPoint[obj.length];
		System.arraycopy(obj,0,triPoint,0,obj.length);
		Chk.wrt("RectGridXY::createTriPoint triPoint.length = " + Fmt.insertComma(triPoint.length));

		return triPoint;
	}
	/**
	格子の高度を設定する
	*/
	public void setAltitude(int i,int j,double z){

		// Out-of-range indices only log; the grid is left unchanged.
		if(altitude == null){
			ErrorLog.println("RectGridXY::setAltitude null this.altitude");
			return;
		}

		if(i < 0 || i >= numberX
		|| j < 0 || j >= numberY){
			Chk.wrt("RectGridXY::setAltitude out indexX=" + i + " indexY=" + j);
			return;
		}

		altitude[i][j] = z;

	}
	/**
	点を含む格子の四隅の高度を、低いほうの値に設定する
	*/
	void setAltitudeLower0(Point3d point){

		// The four corners of the cell found by truncation each keep the lower of their value and
		// point.z.
		int indexX = getIndexX(point.x);
		int indexY = getIndexY(point.y);

		setAltitudeLower1(indexX,indexY,point.z);
		setAltitudeLower1(indexX+1,indexY,point.z);
		setAltitudeLower1(indexX+1,indexY+1,point.z);
		setAltitudeLower1(indexX,indexY+1,point.z);

	}
	private void setAltitudeLower1(int indexX,int indexY,double z){

		if(indexX < 0 || indexX >= numberX
		|| indexY < 0 || indexY >= numberY){

		}else{
			// 既に高度があれば低い値を使う。
			if(altitude[indexX][indexY] > UNDEFINED_ALTITUDE){
				// A defined node only ever decreases; an undefined node simply takes z.
				if(z < altitude[indexX][indexY]){
					altitude[indexX][indexY] = z;
				}
			}else{
				altitude[indexX][indexY] = z;
			}
		}
	}
	/**
	高度がdeepLevel未満の格子点範囲の外形ポリゴンを作成する。<br>
	tileがnullでなければtile内の格子点のみ対象とする。<br>
	 */
	public PolygonOutside[] createPolygonOutsideForAnticipatedInundation(double deepLevel,TriPointTile tile){

		// Nodes with a defined altitude below deepLevel, and inside the tile when one is given,
		// become pitch-sized squares whose union is outlined.
		double halfX = pitchX / 2.0;
		double halfY = pitchY / 2.0;

		Rect2d rect2dWhole = new Rect2d(
		minX-halfX
		,minY-halfY
		,maxX+halfX
		,maxY+halfY
		);
		// The NetWork range is the whole grid widened by half a pitch so the border squares fit.
		NetWork net = new NetWork(rect2dWhole,numberX*numberY);
		for(int i=0;i<numberX;++i){
			for(int j=0;j<numberY;++j){
				double z = getAltitude(i,j);
				if(z <= UNDEFINED_ALTITUDE){
					continue;
				}
				// Nodes at or above deepLevel are left out.
				if(z >= deepLevel){
					continue;
				}
				double posX = getCoordX(i);
				double posY = getCoordY(j);
				if(tile != null){
					if(!tile.isInTriangle(posX,posY)){
						continue;
					}
				}
				Rect2d rect2d = new Rect2d(
				posX-halfX
				,posY-halfY
				,posX+halfX
				,posY+halfY
				);
				net.addRect2d(rect2d,z);
			}
		}

		Polyline3d[] polyline3d = net.createOutlinePolyline3d();
		
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("RectGridXY::createPolygonOutsideForAnticipatedInundation null polyline3d");
			return null;
		}
		Chk.wrt("RectGridXY::createPolygonOutsideForAnticipatedInundation polyline3d.length = " + polyline3d.length);

		// deep levelの線として扱う。
		for(int i=0;i<polyline3d.length;++i){
			// Every outline is flattened to deepLevel before polygons are built.
			polyline3d[i].setZ(deepLevel);
		}

		// 出来上がった平面線から外形ポリゴンを割り出す。
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);

		return polygonOutside;
	}
	/**
	高度が定義された格子点範囲の外形ポリゴンを作成する。<br>
	 */
	public PolygonOutside[] createPolygonOutsideForCheckRange(){

		// Every defined node contributes its square, so the outline covers all the data.
		double halfX = pitchX / 2.0;
		double halfY = pitchY / 2.0;

		Rect2d rect2dWhole = new Rect2d(
		minX-halfX
		,minY-halfY
		,maxX+halfX
		,maxY+halfY
		);
		NetWork net = new NetWork(rect2dWhole,numberX*numberY);
		int count = 0;
		for(int i=0;i<numberX;++i){
			for(int j=0;j<numberY;++j){
				double z = getAltitude(i,j);
				if(z <= UNDEFINED_ALTITUDE){
					continue;
				}
				double posX = getCoordX(i);
				double posY = getCoordY(j);
				Rect2d rect2d = new Rect2d(
				posX-halfX
				,posY-halfY
				,posX+halfX
				,posY+halfY
				);
				net.addRect2d(rect2d,z);
				++count;
			}
		}
		// No defined node returns null before NetWork is asked for an outline.
		if(count <= 0 ){
			Chk.wrt("RectGridXY::createPolygonOutsideForCheckRange count is zero");
			return null;
		}

		Polyline3d[] polyline3d = net.createOutlinePolyline3d();
		
		if(polyline3d == null || polyline3d.length == 0){
			ErrorLog.println("RectGridXY::createPolygonOutsideForCheckRange null polyline3d");
			return null;
		}
		Chk.wrt("RectGridXY::createPolygonOutsideForCheckRange polyline3d.length = " + polyline3d.length);

		// 出来上がった平面線から外形ポリゴンを割り出す。
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		Chk.wrt("RectGridXY::createPolygonOutsideForCheckRange polygonOutside.length = " + polygonOutside.length);

		return polygonOutside;
	}
	/**
	一時保存用Object配列の初期化
	 */
	public void initializeTemporaryObject(){

		// Must be called before setTemporaryObject, getTemporaryObject or addPointWithObject can
		// store objects.
		temporaryObject = new Object[numberX][];
		for(int i=0;i<numberX;++i){
			temporaryObject[i] = new Object[numberY];
			for(int j=0;j<numberY;++j){
				temporaryObject[i][j] = null;
			}
		}
	}
	/**
	一時保存用Object配列のセット
	 */
	public boolean setTemporaryObject(double coordX,double coordY,Object obj){

		// Position form: without initialization it logs and returns false; off-node points are
		// rejected.
		if(temporaryObject == null){
			ErrorLog.println("RectGridXY::setTemporaryObject null temporaryObject");
			return false;
		}

		int indexX = getIndexX(coordX);
		if(indexX < 0 || numberX-1 < indexX){
			Chk.wrt("RectGridXY::setTemporaryObject out indexX=" + indexX + " coordX=" + coordX + " coordY=" + coordY);
			return false;
		}

		int indexY = getIndexY(coordY);
		if(indexY < 0 || numberY-1 < indexY){
			Chk.wrt("RectGridXY::setTemporaryObject out indexX=" + indexX + " coordX=" + coordX + " coordY=" + coordY);
			return false;
		}

		if(Geom2d.isSame(coordX,coordY,getCoordX(indexX),getCoordY(indexY))){
			temporaryObject[indexX][indexY] = obj;
		}else{
			Chk.wrt("RectGridXY::setTemporaryObject not on grid"
			+ " coordX=" + coordX + " coordY=" + coordY);
			return false;
		}

		return true;
	}
	/**
	一時保存用Object配列のセット
	 */
	public void setTemporaryObject(int i,int j,Object obj){

		// Index form: out-of-range indices only log.
		if(temporaryObject == null){
			ErrorLog.println("RectGridXY::setTemporaryObject null this.temporaryObject");
			return;
		}

		if(i < 0 || i >= numberX
		|| j < 0 || j >= numberY ){
			Chk.wrt("RectGridXY::setTemporaryObject out indexX=" + i + " indexY=" + j);
			return;
		}

		temporaryObject[i][j] = obj;

	}
	/**
	一時保存用Object配列の取得
	 */
	public Object getTemporaryObject(double argX,double argY){

		// Position form: returns null when uninitialized, out of range or between nodes, which is
		// indistinguishable from a stored null.
		if(temporaryObject == null){
			ErrorLog.println("RectGridXY::getTemporaryObject null temporaryObject");
			return null;
		}

		int indexX = getIndexX(argX);
		if(indexX < 0 || numberX-1 < indexX){
			Chk.wrt("RectGridXY::getTemporaryObject out indexX=" + indexX + " argX=" + argX + " argY=" + argY);
			return null;
		}

		int indexY = getIndexY(argY);
		if(indexY < 0 || numberY-1 < indexY){
			Chk.wrt("RectGridXY::getTemporaryObject out indexY=" + indexY + " argX=" + argX + " argY=" + argY);
			return null;
		}

		double tmpX = getCoordX(indexX);
		double tmpY = getCoordY(indexY);

		if(Geom2d.isSame(argX,argY,tmpX,tmpY)){
			return temporaryObject[indexX][indexY];
		}

		Chk.wrt("RectGridXY::getTemporaryObject not on grid"
		+ " argX=" + argX + " argY=" + argY);

		return null;
	}
	/**
	一時保存用Object配列の取得
	 */
	public Object getTemporaryObject(int i,int j){

		// Index form: returns null when uninitialized or out of range.
		if(temporaryObject == null){
			Chk.wrt("RectGridXY::getTemporaryObject null temporaryObject");
			return null;
		}

		if(i < 0 || i >= numberX
		|| j < 0 || j >= numberY ){
			Chk.wrt("RectGridXY::getTemporaryObject out indexX=" + i + " indexY=" + j);
			return null;
		}

		return temporaryObject[i][j];
	}
	public final double getPitchX(){

		return pitchX;
	}
	public final double getPitchY(){

		return pitchY;
	}

	/*
	samplingInterval毎に点を間引いてQuadrangleGridXyを作る。
	点を飛び飛びにするだけなので高さ処理はない。
	*/
	public QuadrangleGridXy createQuadrangleGridXy(int samplingInterval
	,MonitorMulti monitorMulti){

		// altitude[0] is read in this log, so the grid must have at least one column.
		Chk.wrt("RectGridXY::createQuadrangleGridXy numberY = " + numberY);
		Chk.wrt("RectGridXY::createQuadrangleGridXy numberX = " + numberX);
		Chk.wrt("RectGridXY::createQuadrangleGridXy altitude.length = " + altitude.length);
		Chk.wrt("RectGridXY::QuadrangleGridXy altitude[0].length = " + altitude[0].length);
		Chk.wrt("RectGridXY::createQuadrangleGridXy samplingInterval = " + samplingInterval);

		if(samplingInterval <= 0){
			ErrorLog.println("RectGridXY::QuadrangleGridXy samplingInterval=" + samplingInterval);
			return null;
		}

		// Integer division sets the sampled size: numberX 10 with interval 3 gives 3, so columns
		// 0, 3 and 6 are taken and column 9 is cut off.
		int numberQuadGridX = numberX / samplingInterval ;
		int numberQuadGridY = numberY / samplingInterval ;

		double[][] altiQuadGridX = new double[numberQuadGridX][];
		double[][] altiQuadGridY = new double[numberQuadGridX][];
		double[][] altiQuadGridZ = new double[numberQuadGridX][];
		String[][] attribute = new String [numberQuadGridX][];

		int iQGX = 0,jQGY;
		// MonitorMulti
		MeasurableAdapter countable = null;
		if(monitorMulti != null){
			countable = new MeasurableAdapter();
			monitorMulti.changeMeasureable(countable);
			countable.setString1("平面直角座標系のデータ構造を再構築");
			countable.setCountAll(numberX);
		}

		// Nodes are copied with their coordinates; undefined altitudes stay at -999.0 in the new
		// grid.
		for(int i=0;i<numberX;i+=samplingInterval){
			if(iQGX >= numberQuadGridX){
				break;
			}
			if(countable != null){
				countable.setCountCurrent(i);
			}
			altiQuadGridX[iQGX] = new double[numberQuadGridY];
			altiQuadGridY[iQGX] = new double[numberQuadGridY];
			altiQuadGridZ[iQGX] = new double[numberQuadGridY];
			attribute[iQGX] = new String [numberQuadGridY];
			double posX = minX + pitchX * i;
			jQGY = 0;
			for(int j=0;j<numberY;j+=samplingInterval){
				if(jQGY >= numberQuadGridY){
					break;
				}	
				double posY = minY + pitchY * j;
				altiQuadGridX[iQGX][jQGY] = posX;
				altiQuadGridY[iQGX][jQGY] = posY;
				// Attributes are copied only when this grid has them; otherwise the new attribute
				// rows stay null.
				altiQuadGridZ[iQGX][jQGY] = altitude[i][j] ;
				if(this.attribute != null){
					attribute[iQGX][jQGY] = this.attribute[i][j];
				}
				++jQGY;
			}

			++iQGX;
		}
		Chk.wrt("RectGridXY::createQuadrangleGridXy before new QuadrangleGridXy");
		QuadrangleGridXy quadrangleGridXy = new QuadrangleGridXy(
		altiQuadGridX,altiQuadGridY,altiQuadGridZ,attribute);
		Chk.wrt("RectGridXY::createQuadrangleGridXy after new QuadrangleGridXy");

		return quadrangleGridXy;
	}
	/**
	円の外の点の高度を未定義にする。<br>
	return counter of points left inside the circle. 
	*/
	public int setAltitudeUndefinedOutOfCircle(Circle2d circle2d){
		// Nodes at a distance greater than the radius lose their altitude; nodes on the circle are
		// kept.
		double centerX = circle2d.getCenterX();
		double centerY = circle2d.getCenterY();
		double radius = circle2d.getRadius();

		double squareRadius = radius * radius;
		int counter = 0;
		int undefinedCounter = 0;

		double posX,posY;
		for(int j=0;j<numberY;++j){
			posY = minY + pitchY*j;
			for(int i=0;i<numberX;++i){
				if(altitude[i][j] <= UNDEFINED_ALTITUDE){
					continue;
				}
				posX = minX + pitchX*i;
				double deltaX = posX - centerX;
				double deltaY = posY - centerY;
				double distance2 = deltaX*deltaX + deltaY*deltaY;
				// Squared distances are compared, which avoids a square root per node.
				if(distance2 <= squareRadius ){
					// 円より内部 yes
					++counter;
				}else{
					// 円より内部 no
					altitude[i][j] = UNDEFINED_ALTITUDE;
					++undefinedCounter;
				}
			}
		}
		Chk.wrt("RectGridXY::setAltitudeUndefinedOutOfCircle countOK = " + Fmt.insertComma(counter));
		Chk.wrt("RectGridXY::setAltitudeUndefinedOutOfCircle countUD = " + Fmt.insertComma(undefinedCounter));

		// Nodes that were already undefined are neither counted nor changed.
		return counter;
	}
}
