/*
 * Holds a 3D line segment as six public coordinates, start (init) and end (term), and derives from
 * them the 2D and 3D lengths, the midpoint, the two endpoints as points, a two-point polyline and
 * a unit direction vector.
 */
package ixdefen.geometry;

import java.io.PrintStream;

import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 3次元の線分データクラス
 *
 */
public class Segment3d implements Cloneable
{
	public double initX;
	public double initY;
	public double initZ;
	public double termX;
	public double termY;
	public double termZ;

	/**
	 * コンストラクタ
	 */
	public Segment3d(
			double x0, double y0, double z0, double x1, double y1, double z1 )
	{
		initX = x0;
		initY = y0;
		initZ = z0;
		termX = x1;
		termY = y1;
		termZ = z1;
	}
	/**
	 * 複製を作成する
	 */
	@Override
	public Object clone()
	{
		try
		{
			// super.clone already copies all six primitive fields; the assignments below set the
			// same values again.
			Segment3d clone = (Segment3d)super.clone();
			
			clone.initX         = initX;
			clone.initY         = initY;
			clone.initZ         = initZ;
			clone.termX         = termX;
			clone.termY         = termY;
			clone.termZ         = termZ;
			
			return clone;
		}
		catch( CloneNotSupportedException ee ) {
			// This cannot happen, because the class implements Cloneable.
			throw new InternalError();
		}
	}
	/**
	 * 線分の座標をコピーする
	 */
	public final void copy( Segment3d lineSegment3d )
	{
		initX = lineSegment3d.initX;	
		initY = lineSegment3d.initY;  
		initZ = lineSegment3d.initZ;  
		termX = lineSegment3d.termX;  
		termY = lineSegment3d.termY;  
		termZ = lineSegment3d.termZ;
	}

	/**
	 * デバッグ用の表示関数
	 */
	public final void dump( PrintStream printStream, int level )
	{
		Util.printIndent( printStream, level );
		System.out.println( "Segment3d::dump"
			+ " X(" + initX + ", " + termX
			+ ") Y(" + initY + ", " + termY
			+ ") Z(" + initZ + ", " + termZ + ")" );
	}

	/**
	 * XY座標のみによる線分の長さの計算
	 */
	public double getLength2D()
	{
		// Ignores Z and measures the segment projected onto the XY plane. Example: (0,0,5) to
		// (3,4,0) gives 5, while getLength3D gives about 7.07.
		final double dx = termX - initX;
		final double dy = termY - initY;
		return Math.sqrt( dx * dx + dy * dy );
	}
	
	/**
	 * XYZ座標による線分の長さの計算
	 */
	double getLength3D()
	{
		final double dx = termX - initX;
		final double dy = termY - initY;
		final double dz = termZ - initZ;
		return Math.sqrt( dx * dx + dy * dy + dz * dz );
	}

	/**
	 * 線分の中間の座標を用いたPoint3dを作成
	 */
	public Point3d createPoint3d()
	{
		return new Point3d(
			( initX + termX ) / 2., ( initY + termY ) / 2., ( initZ + termZ ) / 2. );
	}
	
	/**
	 * 線分の端点に対応ずるPoint3dを持つ配列を作成
	 */
	public Point3d[] createPoint3dBoth()
	{
		final Point3d[] point3ds = new Point3d[2];
		point3ds[0] = new Point3d( initX, initY, initZ );
		point3ds[1] = new Point3d( termX, termY, termZ );
		return point3ds;
	}
	
	/**
	 * 線分のPolyline3dを作成
	 */
	public Polyline3d createPolyline3d()
	{
		final Polyline3d polyline3d = new Polyline3d( 2 );
		polyline3d.add( initX, initY, initZ );
		polyline3d.add( termX, termY, termZ );
		return polyline3d;
	}

	/**
	 * 線分の始点から終点への単位ベクトルを作成
	 */
	public Vector3d createVector3d()
	{
		final double dx = termX - initX;
		final double dy = termY - initY;
		final double dz = termZ - initZ;
		final Vector3d vector3d = new Vector3d( dx, dy, dz );
		// Scaled to length 1 and pointing from init to term; a zero-length segment has no
		// direction to scale.
		vector3d.normalize();
		return vector3d;
	}
}
