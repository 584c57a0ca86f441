/*
 * Writes a list of triangles to a text file, one line per triangle with nine coordinates at three
 * decimals, optionally prefixed by the layer. writeTxtFile opens the stream, writeMain walks the
 * list and calls writeOne per triangle, and writeOne picks the vertex order and hands each value
 * to writeCoord. As a Measurable, the writer exposes progress through currentCount, totalCount and
 * isProcessDone, and stopTask sets a flag that is checked after each triangle, so a monitor can
 * follow or cancel the write.
 */
package ixdefen.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

public class TINTxtWriter implements Measurable {

	/**
	 * Holds the caller's list; each element is cast to TriPoint when written.
	 */
	private ArrayList triList = null;
	
	private long currentCount = 0;
	private long totalCount = 0;
	private boolean isCanceled = false;
	/**
	 * Set on every exit from the six-argument writeTxtFile, failures included, so getProgress
	 * reports 100 once the write has ended for any reason.
	 */
	private boolean isProcessDone = false;
	
	public TINTxtWriter( final ArrayList list ) {
		triList = list;
	}
	
	public boolean writeTxtFile( final String fileTxt, 
			final boolean isLowLOD,
			final boolean power80, 
			final Reportable comp,
			final boolean blAbbrev ) {
		return writeTxtFile( fileTxt, isLowLOD, power80, false, comp, blAbbrev );
	}

	public boolean writeTxtFile( final String fileTxt, 
			final boolean isLowLOD,
			final boolean power80, 
			final boolean writeLayer,
			final Reportable comp,
			final boolean blAbbrev ) {
		// These early returns come before the try, so they must set isProcessDone themselves.
		if ( triList == null ) {
			if ( comp != null ) {
				comp.report( Reportable.WARNING, fileTxt + "保存で、三角ポリゴンデータがありません" );
			}
			isProcessDone = true;
			return false;
		}
		else if ( triList.size() == 0 ) {
			if ( comp != null ) {
				comp.report( Reportable.WARNING, fileTxt + "保存で、三角ポリゴンデータがありません" );
			}
			isProcessDone = true;
			return false;
		}
		FileOutputStream outFile = null;
		BufferedOutputStream outBuffer = null;
		PrintStream outStream = null;
		try {
			outFile = new FileOutputStream( fileTxt );
			outBuffer = new BufferedOutputStream ( outFile );
			outStream = new PrintStream ( outBuffer );
			
			boolean blRet = writeMain( isLowLOD, power80, writeLayer, outStream, fileTxt, comp, blAbbrev );

			// Closing before checkError flushes the buffered bytes. PrintStream records
			// IOExceptions instead of throwing them, so checkError is where a failed write shows
			// up.
			outStream.close();
			if ( outStream.checkError() ) {
				if( comp != null ) {
					comp.report( Reportable.WARNING, "ファイル" + fileTxt + "の書き出しで何らかの問題が発生しました" );
				}
				return false;
			}
			return blRet;
		}
		catch( FileNotFoundException ex ) {
			if( comp != null ) {
				comp.report( Reportable.WARNING, "ファイル" + fileTxt + "が見つかりません" );
			}
			return false;
		}
		catch( IOException ex ) {
			if( comp != null ) {
				comp.report( Reportable.WARNING, "ファイル" + fileTxt + "の書き出しで何らかの問題が発生しました" );
			}
			return false;
		}
		finally {
			isProcessDone = true;
		}	
	}
	
	private boolean writeMain( 
			final boolean isLowLOD, 
			final boolean power80, 
			boolean writeLayer,
			final PrintStream outStream, 
			final String pathname, 
			final Reportable comp,
			final boolean blAbbrev ){
		
		// totalCount is computed by Util.getCount80 from the list size and blAbbrev. It serves
		// both as the loop bound and as the denominator for progress.
		totalCount = Util.getCount80( triList.size(), blAbbrev );
		final Object[] obj = triList.toArray();

		
		for( int ii = 0; ii < totalCount; ++ii ) {
			final TriPoint tPt = (TriPoint) obj[ii];
			writeOne( tPt, isLowLOD, power80, writeLayer, outStream );
			// Cancellation is noticed only after the current triangle has been written, so the
			// file ends on a complete line. The caller still closes the stream.
			if ( isCanceled ) {
				if( comp != null ) {
					comp.report( Reportable.WARNING, "ファイル" + pathname + "の保存がキャンセルされました" );
					comp.report( Reportable.WARNING, "ファイル" + pathname + "が途中で切れている恐れがあります" );
				}
				return false;
			}
			++ currentCount;
		}		
		return true;
	}


	private void writeOne( 
			final TriPoint tPt, 
			final boolean isLowLOD, 
			final boolean power80, 
			final boolean writeLayer, 
			final PrintStream pw	){
		
		// A zero-area triangle is only logged; it is still written.
		if ( tPt.getArea3D() == 0 ){
			Chk.wrt( "TINTxtWriter::writeOne area3D is zero" );
		}
		
		if ( writeLayer ){
			pw.print( tPt.getLayer() + " ");
		}
		final Point3d pt0 = tPt.apex0;
		final Point3d pt1 = tPt.apex1; 
		final Point3d pt2 = tPt.apex2; 
		// With isLowLOD, the order is 0,1,2, but power80 switches it to 0,2,1 when getArea2D is
		// negative. Without isLowLOD, the order is 0,2,1, but power80 switches it to 0,1,2 when
		// getArea2D is negative.
		if ( isLowLOD ){
			if ( power80 ) {
				if ( tPt.getArea2D() >= 0 ){
					writeCoord( pt0.x, 14, pw, false );
					writeCoord( pt0.y, 14, pw, true );
					writeCoord( pt0.z, 12, pw, true );
					writeCoord( pt1.x, 14, pw, true );
					writeCoord( pt1.y, 14, pw, true );
					writeCoord( pt1.z, 12, pw, true );
					writeCoord( pt2.x, 14, pw, true );
					writeCoord( pt2.y, 14, pw, true );
					writeCoord( pt2.z, 12, pw, true );
				}
				else {
					writeCoord( pt0.x, 14, pw, false );
					writeCoord( pt0.y, 14, pw, true );
					writeCoord( pt0.z, 12, pw, true );
					writeCoord( pt2.x, 14, pw, true );
					writeCoord( pt2.y, 14, pw, true );
					writeCoord( pt2.z, 12, pw, true );
					writeCoord( pt1.x, 14, pw, true );
					writeCoord( pt1.y, 14, pw, true );
					writeCoord( pt1.z, 12, pw, true );
				}
			}
			else {
				writeCoord( pt0.x, 14, pw, false );
				writeCoord( pt0.y, 14, pw, true );
				writeCoord( pt0.z, 12, pw, true );
				writeCoord( pt1.x, 14, pw, true );
				writeCoord( pt1.y, 14, pw, true );
				writeCoord( pt1.z, 12, pw, true );
				writeCoord( pt2.x, 14, pw, true );
				writeCoord( pt2.y, 14, pw, true );
				writeCoord( pt2.z, 12, pw, true );
			}
		}
		else {
			if ( power80 ) {
				if ( tPt.getArea2D() >= 0 ){
					writeCoord( pt0.x, 14, pw, false );
					writeCoord( pt0.y, 14, pw, true );
					writeCoord( pt0.z, 12, pw, true );
					writeCoord( pt2.x, 14, pw, true );
					writeCoord( pt2.y, 14, pw, true );
					writeCoord( pt2.z, 12, pw, true );
					writeCoord( pt1.x, 14, pw, true );
					writeCoord( pt1.y, 14, pw, true );
					writeCoord( pt1.z, 12, pw, true );
				}
				else {
					writeCoord( pt0.x, 14, pw, false );
					writeCoord( pt0.y, 14, pw, true );
					writeCoord( pt0.z, 12, pw, true );
					writeCoord( pt1.x, 14, pw, true );
					writeCoord( pt1.y, 14, pw, true );
					writeCoord( pt1.z, 12, pw, true );
					writeCoord( pt2.x, 14, pw, true );
					writeCoord( pt2.y, 14, pw, true );
					writeCoord( pt2.z, 12, pw, true );
				}
			}
			else {
				writeCoord( pt0.x, 14, pw, false );
				writeCoord( pt0.y, 14, pw, true );
				writeCoord( pt0.z, 12, pw, true );
				writeCoord( pt2.x, 14, pw, true );
				writeCoord( pt2.y, 14, pw, true );
				writeCoord( pt2.z, 12, pw, true );
				writeCoord( pt1.x, 14, pw, true );
				writeCoord( pt1.y, 14, pw, true );
				writeCoord( pt1.z, 12, pw, true );
			}

		}
		// Every triangle ends with one line break, so the file has one line per triangle written.
		pw.println();
	}

	/**
	 * The value is pushed 0.00001 away from zero before Fmt.fmt formats it to three decimals, so
	 * 2.0 is passed as 2.00001 and -2.0 as -2.00001. This keeps a value that floating-point error
	 * left just short of a three-decimal boundary from landing below it. The space flag puts one
	 * blank before every coordinate except the first.
	 */
	private void writeCoord( final double valu, final int w, final PrintStream pw, final boolean space ){
		String strValu = null;
		final double eps = 0.000010;
		if ( valu >= 0.0 ){
			strValu = Fmt.fmt( valu + eps, 3 );
		}
		else {
			strValu = Fmt.fmt( valu - eps, 3 );			
		}
		if ( space ){
			pw.print(" " + strValu );			
		}
		else {
			pw.print( strValu );
		}
	}

	/**
	 * Returns 0 until writeMain sets totalCount, then currentCount*100/totalCount capped at 99;
	 * for example, 150 of 200 gives 75. It reaches 100 only when isProcessDone is set.
	 */
	public int getProgress() {
		if( isProcessDone ) {
			return 100;
		}
		if( totalCount == 0 ) {
			return 0;
		}
		long percent = ( currentCount * 100 ) / totalCount;
		if( percent >= 100 ){
			percent = 99;
		}
		return (int) percent;
	}

	/**
	 * Unlike getProgress, this ignores isProcessDone and applies no cap.
	 */
	public String getActivity() {
		if( totalCount == 0 ) {
			return "0%";
		}
		long percent = ( currentCount * 100 ) / totalCount;
		return ( percent + "%" );
	}

	public void stopTask() {
		isCanceled = true;
	}

	/**
	 * Copies the array into a list and writes it with isLowLOD true, power80 false, no layer and
	 * blAbbrev false, so vertices keep their stored order. A null or empty array returns false
	 * before any file is opened. An out-of-memory error is caught; the method then requests
	 * garbage collection and warns through the reportable if one is given.
	 */
	public static boolean saveFiie( final TriPoint[] triPoint, final File saveFile, final Reportable reportable ){
		if ( triPoint == null || triPoint.length == 0 ){
			ErrorLog.println( "TINTxtWriter::savaeFile null triPoint" );
			return false;
		}
		final ArrayList triArray = new ArrayList( triPoint.length );
		for ( int i1 = 0; i1 < triPoint.length; ++i1 ) triArray.add( triPoint[i1] );
		try {
			final TINTxtWriter txtWrite = new TINTxtWriter( triArray );
			final boolean blRet = txtWrite.writeTxtFile( saveFile.getAbsolutePath(), true, false, reportable, false );
			if ( ! blRet ) return false;
			if ( reportable != null ) reportable.reportSave( saveFile, "三角ポリゴンの数=" + Fmt.insertComma( triPoint.length ));
			return true;
		}
		catch( IncorrectFormatException e) {
			e.printStackTrace();
			return false;
		}
		catch (ParsingErrorException e) {
			e.printStackTrace();
			return false;
		}	
		catch ( OutOfMemoryError e ) {
			System.gc();
			if ( reportable != null ){
				reportable.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
				reportable.report( Reportable.SEPARATOR, null );
			}
			return false;			
		}
	}
	
}
