/*
 * Holds a 2D line segment as public start (init) and end (term) XY coordinates, which can be
 * copied from another segment and printed for debugging.
 */
package ixdefen.geometry;

import java.io.PrintStream;

import ixdefen.util.Util;

/**
 * 水平面の線分データクラス
 *
 */
public class Segment2d {

public double initX;
public double initY;
public double termX;
public double termY;

/**
 * コンストラクタ
 */
public Segment2d( double x0, double y0, double x1, double y1 )
{
	initX = x0;
	initY = y0;
	termX = x1;
	termY = y1;
}

/**
 * 線分の座標をコピーする
 */
public final void copy( final Segment2d segment )
{
	// Copies the values, not the reference, so later changes to either segment do not affect the
	// other.
	initX = segment.initX;
	initY = segment.initY;
	termX = segment.termX;
	termY = segment.termY;
}

/**
 * デバッグ用の表示関数
 */
public final void dump( final PrintStream printStream, final int level )
{
	Util.printIndent( printStream, level );
	System.out.println( "Segment2d::dump"
		+ " X(" + initX + ", " + termX
		+ ") Y(" + initY + ", " + termY + ")" );
}

}
