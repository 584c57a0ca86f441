/*
 * Saves triangles as text in two ways. The saveTinTxt overloads copy a tile's or an array's
 * triangles into a list and delegate to TINTxtWriter. saveTinTxtNumberOfDecilalPlace0 first runs
 * the array through TriPointUtil.reduceForLicense and then writes the lines itself, with separate
 * decimal counts for x/y and for z. On success, both paths report the saved file and its triangle
 * count.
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
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class TINTxtWriterUtil {

	/**
	 * Returns false and logs to ErrorLog when the tile or its array is null; otherwise it behaves
	 * like the array form without layers.
	 */
	public static boolean saveTinTxt( 
			final TriPointTile triPointTile, 
			final File saveTxtFile,
			final boolean doSwap,
			final Reportable reportable ){
		
		if ( triPointTile == null ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxt triPointTile is null" );
			return false;
		}
		final TriPoint[] triPoint = triPointTile.getTriPointArray();
		if ( triPoint == null ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxt triPoint is null" );
			return false;
		}
		return saveTinTxt( triPoint, saveTxtFile, doSwap, reportable );		
	}

	public static boolean saveTinTxt( 
			final TriPoint[] triPoint, 
			final File saveTxtFile,
			final boolean doSwap,
			final Reportable reportable ){
		return saveTinTxt( triPoint, saveTxtFile, false, doSwap, reportable );		
	}
	public static boolean saveTinTxt( 
			final TriPoint[] triPoint, 
			final File saveTxtFile,
			final boolean writeLayer,
			final boolean doSwap,
			final Reportable reportable ){
		if ( saveTxtFile == null ) return false;
		final ArrayList arr = new ArrayList( triPoint.length );  
		for ( int ii = 0; ii < triPoint.length; ++ii )   arr.add( triPoint[ii] );
				
		final TINTxtWriter writer =  new TINTxtWriter( arr );
		// The writer runs with isLowLOD true and power80 false, so vertices are written in stored
		// order, and blAbbrev receives the negation of doSwap. The reportable is called on both
		// outcomes, so this overload needs a non-null one.
		boolean blRet = writer.writeTxtFile( saveTxtFile.getAbsolutePath(), true, false, writeLayer, reportable, ! doSwap );
		if ( blRet ){
			reportable.reportSave( saveTxtFile, "三角ポリゴンの数=" + Fmt.insertComma( triPoint.length ));
		}		
		else {
			reportable.report( Reportable.WARNING, saveTxtFile.getAbsolutePath() + "　保存処理でエラーが発生しました" );
			return false;
		}
		return true;
	}
	
	// 小数点以下の桁数を指定して三角形の座標を書き出す
	public static boolean saveTinTxtNumberOfDecilalPlace0( 
			final TriPoint[] triPoint0, 
			final int numberOfDecimalPlaceXy, 
			final int numberOfDecimalPlaceZz,
			final boolean doCleate,
			final File fileSaveTxt,
			final Reportable reportable ){
		
	
		if ( triPoint0 == null || triPoint0.length == 0 ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxtNumberOfDecilalPlace0 triPoint0 is null" );
			return false;
		}
		if ( numberOfDecimalPlaceXy < 0 ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxtNumberOfDecilalPlace0 numberOfDecimalPlaceXy = " + numberOfDecimalPlaceXy );
			return false;
		}
		if ( numberOfDecimalPlaceZz < 0 ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxtNumberOfDecilalPlace0 numberOfDecimalPlaceZz = " + numberOfDecimalPlaceZz );
			return false;
		}
		if ( fileSaveTxt == null ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxtNumberOfDecilalPlace0 fileSaveTxt is null" );
			return false;
		}
		FileOutputStream outFile = null;
		BufferedOutputStream outBuffer = null;
		PrintStream outStream = null;
		
		// Only the array returned by reduceForLicense with doCleate is written, and the reported
		// total is that array's length rather than the input's.
		TriPoint[] triPoint1 = TriPointUtil.reduceForLicense( triPoint0, doCleate );
		if ( triPoint1 == null || triPoint0.length == 0 ){
			ErrorLog.println( "TINTxtWriterUtil::saveTinTxtNumberOfDecilalPlace0 triPoint1 is null" );
			return false;	
		}
		try{
			outFile = new FileOutputStream( fileSaveTxt );
			outBuffer = new BufferedOutputStream ( outFile );
			outStream = new PrintStream ( outBuffer );

			boolean blRet = TINTxtWriterUtil.saveTinTxtNumberOfDecilalPlace1( 
					triPoint1, 
					numberOfDecimalPlaceXy, 
					numberOfDecimalPlaceZz,
					doCleate,
					outStream,
					reportable );
			// As in TINTxtWriter, closing flushes the buffer, and checkError is where write
			// failures surface, since PrintStream does not throw them.
			outStream.close();
			if ( outStream.checkError() ){
				if( reportable != null ) reportable.report( Reportable.WARNING, fileSaveTxt.getAbsolutePath() + " ファイルの書き出しで何らかの問題が発生しました" );
				return false;
			}
			if( reportable != null ) reportable.reportSave( fileSaveTxt, "三角形の総数=" + Fmt.insertComma( triPoint1.length ));
			return blRet;
		}
		catch( FileNotFoundException ex ) {
			if( reportable != null ) reportable.report( Reportable.WARNING, fileSaveTxt.getAbsolutePath() + "ファイルが見つかりません" );
			return false;
		}
		catch( IOException ex ) {
			if( reportable != null ) reportable.report( Reportable.WARNING, fileSaveTxt.getAbsolutePath() + " ファイルの書き出しで何らかの問題が発生しました" );
			return false;
		}
	
	}
	
	/**
	 * Each line holds the three vertices in stored order as x y z, with x and y at
	 * numberOfDecimalPlaceXy places and z at numberOfDecimalPlaceZz places, joined by single
	 * spaces with none at the end. Returns true once all lines are printed; write errors are left
	 * to the caller's checkError.
	 */
	private static boolean saveTinTxtNumberOfDecilalPlace1( 
			final TriPoint[] triPoint, 
			final int numberOfDecimalPlaceXy, 
			final int numberOfDecimalPlaceZz,
			final boolean doCleate,
			final PrintStream outStream,
			final Reportable reportable ){
		
		String line = null;
		Point3d pt[] = new Point3d[3];
		for ( int ii = 0; ii < triPoint.length; ++ ii ){ 
			
			pt[ 0 ] = triPoint[ii].apex0;
			pt[ 1 ] = triPoint[ii].apex1;
			pt[ 2 ] = triPoint[ii].apex2;
			line = "";
			for ( int jj = 0; jj < 3; ++jj ){
				line += Fmt.fmt( pt[jj].x, numberOfDecimalPlaceXy );
				line += " ";
				line += Fmt.fmt( pt[jj].y, numberOfDecimalPlaceXy );
				line += " ";
				line += Fmt.fmt( pt[jj].z, numberOfDecimalPlaceZz );
				if ( jj < 2 ){
					line += " ";
				}
			} 
			outStream.println( line );
		}
		return true;
	}

	
	
}
