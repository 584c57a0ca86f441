/*
 * Keeps an integer axis-aligned XY rectangle as four public, inclusive min/max fields that callers
 * read and write directly. The rectangle can start empty (min at Integer.MAX_VALUE, max at
 * Integer.MIN_VALUE) and grow through expand or union into a bounding box, so build it first and
 * then check isValid before use. On top of the fields sit containment, boundary, overlap and
 * clipping tests, quartering, grid snapping, and edge crossing, which delegates each edge to
 * Geom2d. Bad input is reported through Chk.wrt or ErrorLog and never thrown; the method then
 * returns null, false or leaves the fields unchanged.
 */
package ixdefen.geometry;

import java.awt.Rectangle;
import java.io.PrintStream;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 始点と終点で表される XY 矩形
 */
public class Rect2i implements Cloneable
{
    /**
     * Public and unchecked, so any caller may leave min above max; isValid is the only test for
     * that.
     */
    public int
        minX,
        minY,
        maxX,
        maxY;
    public Rect2i( int x0 , int y0 , int x1 , int y1 ) 
    {
        minX = x0;
        minY = y0;
        maxX = x1;
        maxY = y1;
        // The values are kept even when reported; the test uses <=, so a zero-width or zero-height
        // rectangle is also reported.
        if ( maxX <= minX ) Chk.wrt( "Rect2i::rect2d maxX=" + maxX + " < " + minX ); 
        if ( maxY <= minY ) Chk.wrt( "Rect2i::rect2d maxY=" + maxY + " < " + minY ); 
    }
    public Rect2i()
    {
        // Empty state: the first expand(x, y) replaces all four fields, because any x other than
        // MAX_VALUE is below minX and any x other than MIN_VALUE is above maxX; isValid returns
        // false until then.
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
    }

    public Object clone() {
        try {
            // The fields are primitives, so the copy shares nothing with this object.
            Rect2i cpy = (Rect2i)super.clone();
            cpy.minX = minX;
            cpy.minY = minY;
            cpy.maxX = maxX;
            cpy.maxY = maxY;
            return cpy;
        } catch (CloneNotSupportedException e) {
            // このクラスは Cloneable なので、ここには来ないはず。
            throw new InternalError(); // should never happen
        }
    }

    public final void copy( final Rect2i src ) 
    {
        // A null source is logged and this rectangle is left as it was.
        if ( src == null )
        {   ErrorLog.println( "Rect2i::copy null original" );
            return;
        }
        minX = src.minX;
        minY = src.minY;
        maxX = src.maxX;
        maxY = src.maxY;
    }
    /**
     *   ４部分に分割した矩形の1つを作成する
     *   +--------------+ maxY
     *   |  1   |   2   |
     *   |------+-------|
     *   |  3   |   4   |
     *   +--------------+ minY
     * minX            maxX
     * @param i 1 <= i <= 4
     * @return 分割した矩形、i が範囲外なら null
     */
    public final Rect2i createPart( int i )
    {
        int minS = minX;
        // The midpoint is computed in double and then truncated toward zero: X 0..5 gives 2, and X
        // -5..0 gives -2 (from -2.5). The four parts share the midlines, and a width of 1 gives a
        // zero-width part, which the constructor reports.
        int maxS = (int) ( minS + 0.5*( maxX - minS ) );
        int minT = minY;
        int maxT = (int) ( minT + 0.5*( maxY - minT ) );
        Rect2i rect = null;

        switch ( i ) 
        {
        case 1:
            // Part 1 is the low-X, high-Y quarter, matching the diagram where Y grows upward.
            rect = new Rect2i( minS , maxT , maxS , maxY );
            break;
        case 2:
            rect = new Rect2i( maxS , maxT , maxX , maxY );
            break;
        case 3:
            rect = new Rect2i( minS , minT , maxS , maxT );
            break;
        case 4:
            rect = new Rect2i( maxS , minT , maxX , maxT );
            break;
        default:
            // Any i outside 1..4 is logged and null is returned.
            ErrorLog.println( "Rect2i::createPart number=" + i );
            break;
        }
        return rect;
    }

    public final void dump( PrintStream ps , int indent )
    {
        Util.printIndent( ps , indent );
        System.out.println( "Rect2i::dump X(" + minX + ", " + maxX + ") Y(" + minY + ", " + maxY + ")" );
    }

    public final void expand( Rect2i rect )
    {
        // A null argument is ignored; an empty argument changes nothing, because its MAX_VALUE
        // mins and MIN_VALUE maxes never win a comparison.
        if ( rect == null ) return;
        if ( rect.minX < minX ) minX = rect.minX;
        if ( rect.minY < minY ) minY = rect.minY;

        if ( rect.maxX > maxX ) maxX = rect.maxX;
        if ( rect.maxY > maxY ) maxY = rect.maxY;
    }
    public final void expand( int x , int y )
    {
        // Each point is tested against both bounds on its own, so on an empty rectangle the first
        // point sets min and max on both axes.
        if ( x < minX )
        {
            minX = x;
        }
        if ( y < minY )
        {
            minY = y;
        }
        if ( x > maxX )
        {
            maxX = x;
        }
        if ( y > maxY )
        {
            maxY = y;
        }
    }
    public final void expand( int x0 , int y0 , int x1 , int y1 )
    {
        // x0/y0 are tested only against the mins and x1/y1 only against the maxes, so callers must
        // pass x0 <= x1 and y0 <= y1; on an empty rectangle, (5,0,3,1) would leave minX 5 and maxX
        // 3.
        if ( x0 < minX )
        {
            minX = x0;
        }
        if ( y0 < minY )
        {
            minY = y0;
        }
        if ( x1 > maxX )
        {
            maxX = x1;
        }
        if ( y1 > maxY )
        {
            maxY = y1;
        }
    }

    public final void expand( int number , int[] xs , int[] ys ) 
    {
        double x, y;
        int i;

        // Reads the first number entries of both arrays; number must not exceed either length, and
        // zero or less changes nothing.
        for ( i = 0; i < number; i++ )
        {
            x = xs[ i ];
            y = ys[ i ];
            if ( x < minX ) minX = xs[ i ];
            if ( y < minY ) minY = ys[ i ];

            if ( x > maxX ) maxX = xs[ i ];
            if ( y > maxY ) maxY = ys[ i ];
        }
    }

    /**
     *   grid に丸める
     * @param gridS
     * @param gridT
     */
    public final void expandRound( int gridS , int gridT )
    {
        // Snaps outward to grid multiples: minX -3 with grid 5 gives floor(-0.6)*5 = -5, and maxX
        // 7 gives ceil(1.4)*5 = 10.
        int minS = (int) ( Math.floor( (double) minX/gridS ) * gridS );
        int minT = (int) ( Math.floor( (double) minY/gridT ) * gridT );
        int maxS = (int) ( Math.ceil(  (double) maxX/gridS ) * gridS );
        int maxT = (int) ( Math.ceil(  (double) maxY/gridT ) * gridT );

        // These only log when a snapped bound does not enclose the old one; the snapped values are
        // assigned regardless.
        if ( minS > minX ) ErrorLog.println( "Rect2i::expandRound minS=" + minS + " > minX=" + minX );
        if ( minT > minY ) ErrorLog.println( "Rect2i::expandRound minT=" + minT + " > minY=" + minY );

        if ( maxS < maxX ) ErrorLog.println( "Rect2i::expandRound maxS=" + maxS + " < maxX=" + maxX );
        if ( maxT < maxY ) ErrorLog.println( "Rect2i::expandRound maxT=" + maxT + " < maxY=" + maxY );

        minX = minS;
        minY = minT;
        maxX = maxS;
        maxY = maxT;

    }
    /**
     *   矩形の外部か内部か面上かを判定
     * @param s
     * @param t
     * @return  0: 面上, 4: 外部, 3: 内部
     */
    public final int getSide( int s , int t )
    {
        // The coordinates are ints, so the tolerance changes nothing: s < minX - 1e-5 holds
        // exactly when s < minX.
        double TOL = 1e-5;

        // For X 0..10 and Y 0..10: (11,5) returns 4, (5,5) returns 3, and (0,5) or (10,10) returns
        // 0.
        if ( s < minX - TOL ) return 4;
        if ( t < minY - TOL ) return 4;

        if ( s > maxX + TOL ) return 4;
        if ( t > maxY + TOL ) return 4;

        if ( s > minX + TOL && t > minY + TOL && s < maxX - TOL && t < maxY - TOL ) return 3;
        return 0;
    }

    /** (s0,t0) - (s1,t1)線分が面上にあるか */
    public final boolean isOn( int s0 , int t0 , int s1 , int t1 )
    {
        // (s0,t0) - (s1,t1) が面上にあるか？
        if ( ( ( s0 == minX && s1 == minX ) || ( s0 == maxX && s1 == maxX ) ) &&
             ( minY <= t0 && t0 <= maxY && minY <= t1 && t1 <= maxY ) )
        {
            // Both ends lie on the same vertical edge and inside the Y span, bounds included.
            return true;
        }
        // Both ends lie on the same horizontal edge and inside the X span. A segment whose ends
        // lie on two different edges returns false.
        if ( ( ( t0 == minY && t1 == minY ) || ( t0 == maxY && t1 == maxY ) ) &&
             ( minX <= s0 && s0 <= maxX && minX <= s1 && s1 <= maxX ) )
        {
            return true;
        }
        return false;
    }
    /** (s,t)点が面上にあるか */
    public final boolean isOn( int s , int t )
    {
        // Corners pass the first test. Points on an edge line but outside the span, such as (minX,
        // maxY+1), fail both tests.
        if ( s == minX && minY <= t && t <= maxY ||
             s == maxX && minY <= t && t <= maxY )
        {
            return true;
        }
        if ( t == minY && minX <= s && s <= maxX ||
             t == maxY && minX <= s && s <= maxX )
        {
            return true;
        }

        return false;
    }
    public static final boolean isOn( final Rect2i[] rects , int s , int t )
    {
        // A null array returns false; every element must be non-null, or the loop throws
        // NullPointerException.
        if ( rects == null ) return false;
        int i;
        for ( i = 0; i < rects.length; i++ )
        {
            if ( rects[ i ].isOn( s , t ) )
            {
                return true;
            }
        }
        return false;
    }

    public final boolean isInside( int s , int t )
    {
        // Open interior: boundary points return false. isInsideOn below is the closed version.
        if ( minX < s && s < maxX &&
             minY < t && t < maxY )
        {
            return true;
        }
        return false;
    }
    public final boolean isInsideOn( int s , int t )
    {
        if ( minX <= s && s <= maxX &&
             minY <= t && t <= maxY )
        {
            return true;
        }
        return false;
    }

    public final boolean isInside( int number , int[] xs , int[] ys )
    {
        double x , y ;
        int i;

        // Returns true as soon as any one of the first number points is strictly inside, not only
        // when all of them are.
        for ( i = 0; i < number; i++ )
        {
            x = xs[ i ];
            y = ys[ i ];
            if ( minX < x && x < maxX &&
                 minY < y && y < maxY )
            {
                return true;
            }
        }
        return false;
    }
    public final boolean isInside( Rect2i that )
    {
        if ( that == null )
        {   ErrorLog.println( "Rect2i::isInside null that" );
            return false;
        }
        // Strict on all four sides: for this X 0..10, a rectangle with X 0..5 returns false
        // because it shares the minX edge.
        if ( minX < that.minX && that.maxX < maxX &&
             minY < that.minY && that.maxY < maxY )
        {
            return true;
        }
        return false;
    }
    /**
     * 　点が矩形の外にあるかを判定する
     * @param x
     * @param y
     * @return 　外にある場合は true、内にある場合は false
     */
    public final boolean isOutside( int x , int y )
    {
        // Closed test: boundary points are not outside.
        return !( x >= minX && maxX >= x && y >= minY && maxY >= y );
    }

    public final boolean isOutside( final Rect2i that )
    {
        if ( that == null )
        {   ErrorLog.println( "Rect2i::isOutside null that" );
            return false;
        }
        // Strict comparisons: rectangles that only share an edge are not outside. For X 0..10
        // against X 10..20, this returns false and isIntersect also returns false.
        if ( minX > that.maxX ) return true;
        if ( minY > that.maxY ) return true;

        if ( maxX < that.minX ) return true;
        if ( maxY < that.minY ) return true;
        return false;
    }
    /**
     * このオブジェクトと that が重なるか調べる。
     * 
     * @param that 対象の Rect2i
     * @return 重なっている場合は true、重なっていない場合や that が null の場合は false
     */
    public final boolean isIntersect( final Rect2i that )
    {
        if ( that == null )
        {
            ErrorLog.println( "Rect2i::isIntersect null that" );
            return false;
        }
        // Needs an overlap of positive area: touching edges (maxX == that.minX) return false.
        if ( minX >= that.maxX ) return false;
        if ( minY >= that.maxY ) return false;

        if ( maxX <= that.minX ) return false;
        if ( maxY <= that.minY ) return false;

        return true;
    }

    public final boolean isIntersect( int xmin , int ymin , int xmax , int ymax )
    {
        // Same positive-area test as isIntersect(Rect2i), but against raw bounds, which are not
        // checked for order.
        if ( !( minX < xmax ) ) return false;
        if ( !( minY < ymax ) ) return false;

        if ( !( maxX > xmin ) ) return false;
        if ( !( maxY > ymin ) ) return false;

        return true;
    }
    public static final boolean isIntersect( int minX1 , int minY1 , int maxX1 , int maxY1 ,
    int minX2 , int minY2 , int maxX2 , int maxY2 )
    {
        // Static form of the same test for two rectangles given as raw bounds.
        if ( !( minX1 < maxX2 ) ) return false;
        if ( !( minY1 < maxY2 ) ) return false;

        if ( !( maxX1 > minX2 ) ) return false;
        if ( !( maxY1 > minY2 ) ) return false;

        return true;
    }

    public final boolean isIntersectSegment(
        int xs , int ys ,
        int xe , int ye , boolean isInterior)
    {
        // Passes this rectangle's bounds in min, max order; the isInterior flag is handed through
        // unchanged.
        return Geom2d.isIntersectRectangle(
            xs , ys , xe , ye ,
            minX , minY , maxX , maxY , isInterior );
    }

    public final boolean isSame( final Rect2i that , boolean isTol )
    {
        if ( that == null )
        {   ErrorLog.println( "Rect2i::isSame null that" );
            return false;
        }
        if ( isTol )
        {
            // With isTol, each corner pair is compared by Geom2d.isSame; without it, all four
            // fields must be equal.
            final boolean GEOM_EXACT = true;
            if ( Geom2d.isSame( that.minX , that.minY , minX , minY , GEOM_EXACT ) &&
                 Geom2d.isSame( that.maxX , that.maxY , maxX , maxY , GEOM_EXACT ) )
            {
                return true;
            }
        }
        else
        {
            if ( that.minX == minX && that.minY == minY && that.maxX == maxX && that.maxY == maxY )
            {
                return true;
            }
        }
        return false;
    }
    /**
     * 　このオブジェクトと that が重なっている領域を返す。
     * @param that 対象の Rect2i
     * @return 重なっている Rect2i が無いならが null 値を、あるなら重なった領域を返す。
     */
    public final Rect2i intersection( final Rect2i that )
    {
        if ( that == null )
        {   ErrorLog.println( "Rect2i::intersection null that" );
            return null;
        }
        // Same rejection rule as isIntersect, so touching rectangles give null and the constructor
        // below never receives a zero-size extent.
        if ( minX >= that.maxX ) return null;
        if ( minY >= that.maxY ) return null;

        if ( maxX <= that.minX ) return null;
        if ( maxY <= that.minY ) return null;

        int xmax;
        int xmin;
        int ymax;
        int ymin;

        // The overlap takes the larger of the mins and the smaller of the maxes: X 0..10 and 5..15
        // gives 5..10.
        if ( minX > that.minX ) xmin = minX;
        else xmin = that.minX;

        if ( minY > that.minY ) ymin = minY;
        else ymin = that.minY;
        
        if ( maxX < that.maxX ) xmax = maxX;
        else xmax = that.maxX;

        if ( maxY < that.maxY ) ymax = maxY;
        else  ymax = that.maxY;

        return new Rect2i( xmin , ymin , xmax , ymax );
    }
    /** 重なる領域を返す */
    public final Rect2i intersection( int xmin , int ymin , int xmax , int ymax )
    {
        // Raw-bounds form: the same rejection tests and the same max-of-mins, min-of-maxes rule.
        if ( !( minX < xmax ) ) return null;
        if ( !( minY < ymax ) ) return null;

        if ( !( maxX > xmin ) ) return null;
        if ( !( maxY > ymin ) ) return null;

        int maxS;
        int minS;
        int maxT;
        int minT;

        if ( minX > xmin ) minS = minX;
        else minS = xmin;

        if ( minY > ymin ) minT = minY;
        else minT = ymin;
        
        if ( maxX < xmax ) maxS = maxX;
        else maxS = xmax;

        if ( maxY < ymax ) maxT = maxY;
        else  maxT = ymax;

        return new Rect2i( minS , minT , maxS , maxT );
    }
    public static final Rectangle intersection( Rectangle rect0 , Rectangle rect1 )
    {
        if ( rect0 == null )
        {   ErrorLog.println( "Rect2i::intersection null rect0" );
            return null;
        }
        if ( rect1 == null )
        {   ErrorLog.println( "Rect2i::intersection null rect1" );
            return null;
        }
        // An AWT Rectangle is origin plus size, so each one is turned into exclusive max edges
        // before testing.
        int minX0 = rect0.x;
        int minY0 = rect0.y;
        int maxX0 = rect0.x + rect0.width;
        int maxY0 = rect0.y + rect0.height;

        int minX1 = rect1.x;
        int minY1 = rect1.y;
        int maxX1 = rect1.x + rect1.width;
        int maxY1 = rect1.y + rect1.height;

        if ( minX0 >= maxX1 ) return null;
        if ( minY0 >= maxY1 ) return null;

        if ( maxX0 <= minX1 ) return null;
        if ( maxY0 <= minY1 ) return null;

        int xmax;
        int ymax;
        int xmin;
        int ymin;

        if ( minX0 > minX1 ) xmin = minX0;
        else xmin = minX1;

        if ( minY0 > minY1 ) ymin = minY0;
        else ymin = minY1;

        if ( maxX0 < maxX1 ) xmax = maxX0;
        else xmax = maxX1;

        if ( maxY0 < maxY1 ) ymax = maxY0;
        else  ymax = maxY1;

        // The result goes back to size form: (0,0,10,10) and (5,5,10,10) give (5,5,5,5).
        return new Rectangle( xmin , ymin , xmax - xmin , ymax - ymin );
    }

    public final boolean isValid()
    {
        // A zero width or height still counts as valid; the empty state from the no-argument
        // constructor or clear does not.
        if ( maxX >= minX && maxY >= minY ) return true;
        return false;
    }

    public final void setRect( int xmin , int ymin , int xmax , int ymax )
    {
        // Unlike the constructor, this does not check the order of the bounds.
        minX = xmin;
        minY = ymin;
        maxX = xmax;
        maxY = ymax;
    }

    public final void union( final Rect2i that )
    {
        if ( that == null )
        {   ErrorLog.println( "Rect2i::union null that" );
            return;
        }
        // Works like expand(Rect2i), except that a null argument is logged.
        if ( that.minX < minX ) minX = that.minX;
        if ( that.minY < minY ) minY = that.minY;

        if ( that.maxX > maxX ) maxX = that.maxX;
        if ( that.maxY > maxY ) maxY = that.maxY;
    }
    public String toString()
    {
        return ("lancheck.geometry.Rect2i"
            + "[minX=" + minX + ",minY=" + minY + ",maxX=" + maxX + ",maxY=" + maxY + "]");
    }
    public final boolean getIntersection(
        final int xs, final int ys, final int xe, final int ye,
        Point3d position )
    {
        boolean isIts = false; // 交点があるか

        // position.z holds the smallest edge parameter found so far; MAX_VALUE means no hit yet.
        // position must be non-null.
        position.z = Integer.MAX_VALUE;
        // Geom2d.getIntersection leaves its result in the static fields parameterS and
        // intersectionX/Y, so they are read right after each call, before the next call overwrites
        // them.
        if ( Geom2d.getIntersection(
            xs, ys, xe, ye,
            minX , minY , maxX , minY ) )
        {
            // The edges go in order bottom, right, top, left. Because of the strict <, a tie (such
            // as a corner hit on two edges) keeps the earlier edge.
            if ( Geom2d.parameterS < position.z )
            {
                position.x = Geom2d.intersectionX;
                position.y = Geom2d.intersectionY;

                position.z = Geom2d.parameterS;
                isIts = true;
            }
        }

        if ( Geom2d.getIntersection(
            xs, ys, xe, ye,
            maxX , minY , maxX , maxY ) )
        {
            if ( Geom2d.parameterS < position.z )
            {
                position.x = Geom2d.intersectionX;
                position.y = Geom2d.intersectionY;

                position.z = Geom2d.parameterS;
                isIts = true;
            }
        }

        if ( Geom2d.getIntersection(
            xs, ys, xe, ye,
            maxX , maxY , minX , maxY ) )
        {
            if ( Geom2d.parameterS < position.z )
            {
                position.x = Geom2d.intersectionX;
                position.y = Geom2d.intersectionY;

                position.z = Geom2d.parameterS;
                isIts = true;
            }
        }

        if ( Geom2d.getIntersection(
            xs, ys, xe, ye,
            minX , maxY , minX , minY ) )
        {
            if ( Geom2d.parameterS < position.z )
            {
                position.x = Geom2d.intersectionX;
                position.y = Geom2d.intersectionY;
                position.z = Geom2d.parameterS;
                isIts = true;
            }
        }
        // On false, position.x and position.y are untouched and position.z stays at MAX_VALUE.
        return isIts;
    }
	/**
	 * ２つのバウンディングボックスが重なる領域の、バウンディングボックスを返す
	 * 2つのバウンディングボックスが重ならない場合は null を返す。
	 * 
	 * @param rectA 
	 * @return 矩形が面を接している場合は null
	 */
	public Rect2i getIntersection( Rect2i  rectA )
    {
		// A null argument is logged and gives null.
		if ( rectA == null )
        {   
            ErrorLog.println( "Rect2i::getIntersection null that" );
            return null;
        }
        
		Rect2i rect = null;
        // Touching or disjoint rectangles give null here, before any bounds are computed.
        if ( !isIntersect( rectA ) ) return rect;

        int intersectMinX = Math.max( minX, rectA.minX );
        int intersectMinY = Math.max( minY, rectA.minY );
		int intersectMaxX = Math.min( maxX, rectA.maxX );
        int intersectMaxY = Math.min( maxY, rectA.maxY );

        // Only a positive-area result is built, so the constructor is never given zero width or
        // height.
        if ( intersectMaxX > intersectMinX && intersectMaxY > intersectMinY )
        {
			rect = new Rect2i( intersectMinX, intersectMinY, intersectMaxX, intersectMaxY );
        }
        return rect;
	}

    /**
     * clear にする
     */
    public void clear()
    {
        // Returns to the same empty state as the no-argument constructor, so expand can rebuild a
        // bounding box from scratch.
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;

        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;
    }

    public final void translate( final int x , final int y )
    {
        minX += x;
        minY += y;
        maxX += x;
        maxY += y;
    }

    public static final Rect2i createCoverRect2i(
        final int minX , final int minY, final int maxX, final int maxY,
        final int stepX, final int stepY)
    {
        Rect2i rect = new Rect2i();
        // Integer division truncates toward zero: minX -7 with step 5 gives -5, and the check
        // below moves it to -10. maxX 12 gives 10, then 15. An exact multiple such as 10 is kept
        // as it is. A step of 0 throws ArithmeticException.
        rect.minX = (int) ( ( long ) ( minX / stepX ) * stepX );
        rect.minY = (int) ( ( long ) ( minY / stepY ) * stepY );

        rect.maxX = (int) ( ( long ) ( maxX / stepX ) * stepX );
        rect.maxY = (int) ( ( long ) ( maxY / stepY ) * stepY );

        // Truncation toward zero only lifts a min above its input for negative values that are not
        // multiples, so one step down restores coverage.
        if ( minX < rect.minX )
        {
            rect.minX -= stepX;
        }
        if ( minY < rect.minY )
        {
            rect.minY -= stepY;
        }
        if ( maxX > rect.maxX )
        {
            rect.maxX += stepX;
        }
        if ( maxY > rect.maxY )
        {
            rect.maxY += stepY;
        }
        // These only report a result that fails to cover the input; the rectangle is returned
        // either way.
        if ( rect.minX > minX ) Chk.wrt( "Rect2i::createCoverRect2i rect2d.minX=" + rect.minX + " > minX=" + minX ); 
        if ( rect.minY > minY ) Chk.wrt( "Rect2i::createCoverRect2i rect2d.minY=" + rect.minY + " > minY=" + minY ); 

        if ( rect.maxX < maxX ) Chk.wrt( "Rect2i::createCoverRect2i rect2d.maxX=" + rect.maxX + " < maxX=" + maxX ); 
        if ( rect.maxY < maxY ) Chk.wrt( "Rect2i::createCoverRect2i rect2d.maxY=" + rect.maxY + " < maxY=" + maxY ); 
        return rect;
    }
    /**
     * 　矩形を、格子の中途半端を無くす方向に大きくする。
     * @param stepX X 方向の刻み幅
     * @param stepY Y 方向の刻み幅
     * @return  格子幅に合うように拡張された矩形
     */
    public final Rect2i createCoverRect2i( final int stepX , final int stepY )
    {
        Rect2i rect = new Rect2i();
        // Same snapping as the static form, applied to this rectangle's bounds; this rectangle is
        // not changed.
        rect.minX = (int) ( ( long ) ( minX / stepX ) * stepX );
        rect.minY = (int) ( ( long ) ( minY / stepY ) * stepY );

        rect.maxX = (int) ( ( long ) ( maxX / stepX ) * stepX );
        rect.maxY = (int) ( ( long ) ( maxY / stepY ) * stepY );

        if ( minX < rect.minX )
        {
            rect.minX -= stepX;
        }
        if ( minY < rect.minY )
        {
            rect.minY -= stepY;
        }
        if ( maxX > rect.maxX )
        {
            rect.maxX += stepX;
        }
        if ( maxY > rect.maxY )
        {
            rect.maxY += stepY;
        }
        if ( rect.minX > minX ) Chk.wrt( "Rect2i::createCoverRect2i that.minX=" + rect.minX + " > this.minX=" + minX ); 
        if ( rect.minY > minY ) Chk.wrt( "Rect2i::createCoverRect2i that.minY=" + rect.minY + " > this.minY=" + minY ); 

        if ( rect.maxX < maxX ) Chk.wrt( "Rect2i::createCoverRect2i that.maxX=" + rect.maxX + " < this.maxX=" + maxX ); 
        if ( rect.maxY < maxY ) Chk.wrt( "Rect2i::createCoverRect2i that.maxY=" + rect.maxY + " < this.maxY=" + maxY ); 
        return rect;
    }
}
