/*
 * Converts other segment forms and lists into Segment3d arrays, and clips a segment against a
 * horizontal Z level. The clip methods keep the part below or above the level, interpolate X and Y
 * linearly at the crossing, and return either a clone or null; the input segment is never
 * modified.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * Segment3d のユーティリティーを集めたクラス
 *
 */
public class Segment3dUtl {

/**
 * Segment3p から Segment3d を作成する
 */
static public Segment3d[] createSegment3d( final Segment3p[] segment3ps )
{
	// Null or empty input gives null; otherwise one Segment3d is built per element from its
	// endpoint coordinates.
	if( segment3ps == null || segment3ps.length == 0 )
		return null;

	final Segment3d[] segment3ds = new Segment3d[segment3ps.length];
	for( int ii = 0; ii < segment3ps.length; ++ ii )
	{
		final Point3d init = segment3ps[ii].getInit();
		final Point3d term = segment3ps[ii].getTerm();
		segment3ds[ii] = new Segment3d(
			init .x, init .y, init .z,
			term .x, term .y, term .z );
	}
	
	return segment3ds;
}

/**
 * リストから　Segment3d 配列へ変換
 */
public static Segment3d[] systemArraycopy( ArrayList list )
{
	// Null and empty lists both give null. Every element must be a Segment3d, or System.arraycopy
	// throws ArrayStoreException.
	if( list == null )
		return null;
	else if( list.isEmpty() )
		return null;

	final Object[] array0 = list.toArray();
	final Segment3d[] array1 = new Segment3d[array0.length];
	System.arraycopy( array0, 0, array1, 0, array0.length );
	
	return array1;
}

/**
 * Z下限で切断
 */
public static Segment3d clipLower( Segment3d segment3d, double bottom )
{
	// Keeps the part with Z at or above bottom; a horizontal segment is kept only when it lies
	// exactly on bottom.
	if( segment3d.initZ == segment3d.termZ )
	{
		if( segment3d.initZ == bottom )
			return (Segment3d)segment3d.clone();
		
		else
			return null;
	}
	else if( segment3d.initZ >= bottom && segment3d.termZ >= bottom )
	{
		return (Segment3d)segment3d.clone();
	}
	else if( segment3d.initZ <= bottom && segment3d.termZ <= bottom )
	{
		// This also drops a segment that only touches bottom at one end from below.
		return null;
	}
	else
	{
		// a is the fraction of the way from init to term where Z equals bottom. Example: init Z 0,
		// term Z 10 and bottom 4 give a = 0.4, so the new endpoint lies 40% of the way along in X
		// and Y, with Z 4.
		final double a = ( bottom - segment3d.initZ ) / ( segment3d.termZ - segment3d.initZ );
		if( a < 0. || 1. < a )
		{
			ErrorLog.println( "Segment3dUtl::clipLower ratio = " + a );
			return null;
		}

		final double aaX = segment3d.termX - segment3d.initX;
		final double aaY = segment3d.termY - segment3d.initY;
		
		final Segment3d segment3d2 = (Segment3d)segment3d.clone();
		// The low end is replaced by the crossing point: init when the segment rises, term when it
		// falls.
		if( segment3d.initZ < segment3d.termZ )
		{
			segment3d2.initX = segment3d.initX + aaX * a;
			segment3d2.initY = segment3d.initY + aaY * a;
			segment3d2.initZ = bottom;
			return segment3d2;
		}
		else if( segment3d.initZ > segment3d.termZ )
		{
			segment3d2.termX = segment3d.initX + aaX * a;
			segment3d2.termY = segment3d.initY + aaY * a;
			segment3d2.termZ = bottom;
			return segment3d2;
		}
		else 
		{
			ErrorLog.println( "Segment3dUtl::clipLower not yet suppor pattern" );
			return null;
		}
	}
}

/**
 * Z上限で切断
 */
public static Segment3d clipUpper( Segment3d segment3d, double top )
{
	// Mirror of clipLower: keeps the part with Z at or below top and replaces the high end with
	// the crossing point.
	if( segment3d.initZ == segment3d.termZ )
	{
		if( segment3d.initZ == top )
			return (Segment3d)segment3d.clone();
		
		else
			return null;
	}
	else if( segment3d.initZ >= top && segment3d.termZ >= top )
	{
		// A segment that only touches top at one end from above is dropped.
		return null;
	}
	else if( segment3d.initZ <= top && segment3d.termZ <= top )
	{
		return (Segment3d)segment3d.clone();
	}
	else
	{
		final double a = ( top - segment3d.initZ ) / ( segment3d.termZ - segment3d.initZ );
		if( a < 0. || 1. < a )
		{
			ErrorLog.println( "Segment3dUtl::clipUpper ratio = " + a );
			return null;
		}

		final double aaX = segment3d.termX - segment3d.initX;
		final double aaY = segment3d.termY - segment3d.initY;
		
		final Segment3d segment3d2 = (Segment3d)segment3d.clone();
		if( segment3d.initZ < segment3d.termZ )
		{
			segment3d2.termX = segment3d.initX + aaX * a;
			segment3d2.termY = segment3d.initY + aaY * a;
			segment3d2.termZ = top;
			return segment3d2;
		}
		else if( segment3d.initZ > segment3d.termZ )
		{
			segment3d2.initX = segment3d.initX + aaX * a;
			segment3d2.initY = segment3d.initY + aaY * a;
			segment3d2.initZ = top;
			return segment3d2;
		}
		else 
		{
			ErrorLog.println( "Segment3dUtl::clipUpper not yet suppor pattern" );
			return null;
		}
	}
}
}
