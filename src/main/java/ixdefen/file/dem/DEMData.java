/*
 * Stores elevation points as Point3d objects in insertion order and keeps a running 3D bounding
 * box that addPoint widens point by point. areaInit marks whether that box holds real values, and
 * the box getters return null until it does. Points can be queried by rectangle, by distance to a
 * segment or by nearest point. They can be written as comma-separated text, as space-separated
 * text with fixed digits, or as SIMA A01 records. searchNearestPoint keeps searchNearestIndex
 * between calls so that each search starts just after the previous hit.
 */
package ixdefen.file.dem;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Rectangle3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

// 標高点群クラス
public class DEMData implements DEMContainer
{
	final String fileName;
	private ArrayList pointList;
	private double areaMinX;
	private double areaMinY;
	private double areaMinZ;
	private double areaMaxX;
	private double areaMaxY;
	private double areaMaxZ;
	/**
	 * False until the first addPoint or the array constructor; the min/max fields carry no meaning
	 * while it is false.
	 */
	private boolean areaInit;

	/**
	 * Index of the last nearest point found; searchNearestPoint begins its circular scan one past
	 * it.
	 */
	private int searchNearestIndex = 0;
	public DEMData()	{
		this(null);
	}

	public DEMData(String fileName)	{
		this.fileName = fileName;
		pointList = new ArrayList(10000);
	}

	public DEMData(int size)	{
		this(null, size);
	}

	public DEMData(String fileName, Point3d[] point3d)	{
		this.fileName = fileName;
		// The box comes from a Rect3d expanded over the whole array, and areaInit is set true even
		// when the array was empty.
		if( point3d != null && point3d.length > 0 )	{
			pointList = new ArrayList(point3d.length);
			for( int i=0; i < point3d.length; i++ )	{
				pointList.add(point3d[i]);
			}
		}else	{
			ErrorLog.println("DEMData::DEMData point3d is null");
			pointList = new ArrayList(0);
		}

		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3d);
		areaMinX = rect3d.minX;
		areaMinY = rect3d.minY;
		areaMinZ = rect3d.minZ;
		areaMaxX = rect3d.maxX;
		areaMaxY = rect3d.maxY;
		areaMaxZ = rect3d.maxZ;
		areaInit = true;
	}

	public DEMData(String fileName, int size)	{
		this.fileName = fileName;
		if( size > 0  )	{
			pointList = new ArrayList(size);
		}else	{
			ErrorLog.println("DEMData::DEMData size="+size);
			pointList = new ArrayList(10000);
		}
	}

	/**
	 *  標高点配列を消去
	 */
	public void delete()	{
		Chk.wrt("DEMData::delete invoked");
		// Clears the list and drops it; searchNearestPoint is the only method here that checks
		// pointList for null.
		if( pointList != null )	{
			pointList.clear();
			pointList = null;
		}
	}

	/**
	 * 標高点を追加する
	 * @param x,y,z 標高点の座標
	 */
	@Override
	public void addPoint(double x, double y, double z)	{
		// The first point sets min and max to itself, and later points only push each bound
		// outward: (1,5,0) then (3,2,0) give X 1..3 and Y 2..5.
		if( areaInit )	{
			if( x < areaMinX )	{ areaMinX = x; }
			if( y < areaMinY )	{ areaMinY = y; }
			if( z < areaMinZ )	{ areaMinZ = z; }
			if( x > areaMaxX )	{ areaMaxX = x; }
			if( y > areaMaxY )	{ areaMaxY = y; }
			if( z > areaMaxZ )	{ areaMaxZ = z; }
		}else	{
			areaMaxX = areaMinX = x;
			areaMaxY = areaMinY = y;
			areaMaxZ = areaMinZ = z;
			areaInit = true;
		}
		Point3d point3d = new Point3d(x, y, z);
		pointList.add(point3d);
	}

	//標高点の外接矩形を求める
	public Rect3d getBoundingBox()	{
		if( !areaInit )	{
			ErrorLog.println("DEMData::getBoundingBox not init");
			return null;
		}
		return new Rect3d(areaMinX, areaMinY, areaMinZ, areaMaxX, areaMaxY, areaMaxZ);
	}

	//標高点の外接矩形を求める
	public Rectangle3d getRectangle3d()	{
		if( !areaInit )	{
			ErrorLog.println("DEMData::getRectangle3d not init");
			return null;
		}
		// Rectangle3d takes an origin plus sizes, so each extent is max minus min on that axis.
		return new Rectangle3d(areaMinX, areaMinY, areaMinZ, 
									areaMaxX-areaMinX, areaMaxY-areaMinY, areaMaxZ-areaMinZ);
	}

	/**
	 * 標高点数を求める
	 * @return 標高点数
	 */
	public final int getCount()	{
		return pointList.size();
	}

	/**
	 * 標高点を配列で取り出す
	 * @return 標高点の配列
	 */
	public Point3d[] getPoints()	{
		int cnt = pointList.size();
		// Returns null rather than an empty array when there are no points; getPoint3dInRectange
		// and getInsidePoint3d test for that.
		if( cnt == 0 )	return null;
		Point3d[] point3d = new Point3d[cnt];
		pointList.toArray(point3d);
		return point3d;
	}

	/**
	 * Keeps the points whose XY lies inside or on the rectangle according to Rect2d.isInsideOn,
	 * and returns null if none do.
	 */
	public Point3d[] getPoint3dInRectange(Rect2d rect)	{
		Point3d[] point3d = getPoints();
		if( point3d == null )	return null;
		
		ArrayList alist = new ArrayList(point3d.length);
		for( int i=0; i < point3d.length; i++ )	{
			if( rect.isInsideOn(point3d[i].x, point3d[i].y) )	{
				alist.add(point3d[i]);
			}
		}
		if( alist.isEmpty() )	return null;
		
		Object[] obj2 = alist.toArray();
		Point3d[] point3d2 = new Point3d[obj2.length];
		
		System.arraycopy(obj2, 0, point3d2, 0, obj2.length);
		
		return point3d2;
	}
	
	/**
	 * ファイルに標高点列を保存
	 * @param name ファイル名
	 */
	public void saveFileCsv(String name)  throws FileNotFoundException	{

		FileOutputStream fos = new FileOutputStream(name);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		PrintStream out = new PrintStream(bos);

		for( int i  = 0; i < pointList.size(); i++ )	{
			Point3d point3d = (Point3d)pointList.get(i);
			// One line per point in insertion order, with x, y and z separated by a comma and a
			// space.
			out.println(""+point3d.x + ", " + point3d.y + ", " + point3d.z );
		}
		out.close();
	}

	/**
	 * DEMファイルに保存
	 * @param name ファイル名
	 */
	public boolean saveFileDem(String name, boolean swapxy, int digit, Reportable reporter)	{
		try	{
			FileOutputStream fos = new FileOutputStream(name);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream out = new PrintStream(bos);
	
			for( int i  = 0; i < pointList.size(); i++ )	{
				Point3d point3d = (Point3d)pointList.get(i);
				// swapxy writes y before x; each coordinate is formatted by Fmt.fmt with digit,
				// and the values are space-separated.
				if( swapxy )	{
					out.println(""+Fmt.fmt(point3d.y, digit) +" "+ Fmt.fmt(point3d.x, digit) +" "+ Fmt.fmt(point3d.z, digit) );
				}else	{
					out.println(""+Fmt.fmt(point3d.x, digit) +" "+ Fmt.fmt(point3d.y, digit) +" "+ Fmt.fmt(point3d.z, digit) );
				}
			}
			out.close();
			
		}catch( FileNotFoundException fe )	{
			reporter.report(Reportable.WARNING, name+"が見つかりません");
			return false;
		}
		return true;
	}
	
	
	/**
	 * SIMAデータファイルとして出力する
	 * @param name ファイル名
	 */
	public boolean saveFileSim(String name, Reportable reporter)	{

		if( pointList.size() == 0 )	{
			reporter.report(Reportable.WARNING, name+"保存で点がありません");
			return false;
		}
		Object[] array = pointList.toArray();

		try	{
			FileOutputStream fos = new FileOutputStream(name);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream out = new PrintStream(bos);

			// Fixed header lines, then one A01 record per point numbered from 1 with y written
			// before x, then the A99 closing line.
			out.println("G00,01,,");
			out.println("Z00,／　SIMA共通フォーマット Ver.01　／,");
			out.println("A00,");
			for( int i = 0; i < array.length; i++ )	{
				Point3d point = (Point3d)array[i];
				out.println("A01,"+ (i + 1) + ",," + point.y + "," + point.x + "," + point.z + ",");
			}

			out.println("A99,");
			out.close();
		}catch( FileNotFoundException fe )	{
			reporter.report(Reportable.WARNING, name+"が見つかりません");
			return false;
		}
		return true;
	}

	public boolean isEmpty()	{
		return pointList.isEmpty();
	}
	/**
	 * @return ファイル名
	 */
	public String getFileName()	{ return fileName; }

	/**
 	 * 線分近傍の標高点を取得する
 	 * @param stgX1,stgY1	線分の始点
 	 * @param stgX2,stgY2	線分の終点
 	 * @param range		探索範囲
 	 * @param alist		見つかった標高点を追加するリスト
  	 * @return 		見つかった標高点の数
*/
 	public int getInsidePoint3d(double stgX1, double stgY1, double stgX2, double stgY2, double range, ArrayList alist)	{
 		// Collects points within range of the segment (stgX1,stgY1)-(stgX2,stgY2). A box around
 		// the segment, grown by range, cheaply rejects far points. Squared distances to the start,
 		// to the end and to the perpendicular foot are then compared with range squared. Each hit
 		// continues to the next point, so a point is added at most once.
 		Point3d[] point3d = getPoints();
 		if( point3d == null ) { return 0; }

		// 導出変数
		Rect2d rect2d = new Rect2d();
		rect2d.expand(stgX1, stgY1);
		rect2d.expand(stgX2, stgY2);
		rect2d.minX -= range;
		rect2d.minY -= range;
		rect2d.maxX += range;
		rect2d.maxY += range;
		// Comparing squared distances avoids square roots.
		double range2 = range * range;
		
		int count = 0;
		for( int i=0; i < point3d.length; i++ )	{
			Point3d point = point3d[i];
			if( point.x < rect2d.minX ||
				point.y < rect2d.minY ||
				point.x > rect2d.maxX ||
				point.y > rect2d.maxY )	continue;

			// 端子点からの距離を取得
			double diff_x = point.x - stgX1;
			double diff_y = point.y - stgY1;

			if( diff_x * diff_x + diff_y * diff_y <= range2 )	{
				alist.add(point);
				count++;
				continue;
			}
			//終点側
			diff_x = point.x - stgX2;
			diff_y = point.y - stgY2;
			if( diff_x * diff_x + diff_y * diff_y <= range2 )	{
				alist.add(point);
				count++;
				continue;
			}

			//端子から線分からの距離を取得

			if( Geom2d.getFootSegment(point.x, point.y, stgX1, stgY1, stgX2, stgY2) )	{
				diff_x = point.x - Geom2d.intersectionX;
				diff_y = point.y - Geom2d.intersectionY;
				if( diff_x * diff_x + diff_y * diff_y <= range2 )	{
					alist.add(point);
					count++;
				}
			}
		}
		return count;
	}

 	/**
 	* 対象に最も近い標高を求める
 	* 矩形範囲内(XY)の点のみが対象
 	* NearestIndexを更新する
 	* @param x,y,z	参照点
 	* @param minX,minY,minZ	探索範囲の最小
 	* @param maxX,maxY,maxZ	探索範囲の最大
 	* @return 見つかった点
	*/
	public DEMInfo searchNearestPoint(double x, double y, double z, double minX, double minY, double minZ, double maxX, double maxY, double maxZ)	{
		if( pointList == null || pointList.isEmpty() )	{
			return null;
		}
		// Works on an array copy of the list taken at call time.
		Point3d[] point3d = Point3dUtil.systemArraycopy(pointList);

		DEMInfo minInfo = null;
		// Circular scan starting after the last hit: with 5 points and searchNearestIndex 2, i
		// runs 3..7 and arrayIndex visits 3,4,0,1,2, so each point is checked once.
		int start = searchNearestIndex + 1;
		int end = start + point3d.length - 1;
		double dist, min_dist = Double.POSITIVE_INFINITY;

		for( int i=start; i <= end; i++ )	{
			int arrayIndex = i % point3d.length;
			Point3d point = point3d[arrayIndex];
			// Only X and Y are range-tested and minZ and maxZ take no part, but the distance below
			// includes Z.
			if( point.x < minX || point.y < minY || point.x > maxX || point.y > maxY )	{ continue;	}

			double diffx = point.x - x;
			double diffy = point.y - y;
			double diffz = point.z - z;
			dist = diffx*diffx + diffy*diffy + diffz*diffz;

			// Strict < keeps the earliest point in scan order on ties; the first hit creates the
			// DEMInfo and each later closer hit updates it.
			if( dist < min_dist )	{
				if( minInfo == null )	{
					minInfo  = new DEMInfo(point.x, point.y, point.z, point);
				}else	{
					minInfo.update(point.x, point.y, point.z, point, false);
				}
				min_dist = dist;
				searchNearestIndex = arrayIndex;
			}
		}
		// Null when no point lies in the XY range.
		return minInfo;
	}


}
