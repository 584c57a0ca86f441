/*
 * Reads TIN text files of triangles into memory. It can either summarize each file in a directory
 * as a triangle count plus 3D bounds, or merge the triangles of several files into one array or
 * tile. Every path reads each file with TINTxtReader and skips files that are missing, fail to
 * read or yield no triangles. Progress goes to the optional MeasurableAction: the total is set
 * before the loop, and the current index and label are set at the top of each iteration. The
 * multi-file loaders check isCanceled after each file and then return null, dropping everything
 * gathered so far.
 */
package ixdefen.tin;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

public class TINTxtReaderUtil {

	/**
	 * Returns one TINTxtRectInfo per file that yields triangles. It returns null when the
	 * directory is null or absent, when it lists no text files, or, if a reportable is given, when
	 * no file yields triangles.
	 */
	public static final TINTxtRectInfo[] createTinTxtReaderInfo(
			final File dirTxt,
			final MeasurableAction measureAction,
			final Component comp,
			final String monitorMessage,
			final Reportable reportable,
			final boolean doSwap ) {
		
		if ( dirTxt == null ){
			return null;
		}
		if ( ! dirTxt.exists() ){
			if ( null != reportable ) reportable.report( Reportable.WARNING, dirTxt + " フォルダがありません");
			return null;
		}
		final File[] txtFileList = TXTFileUtil.listupTxtFiles( dirTxt, reportable );
		if ( txtFileList == null ){
			return null;
		}
		else if ( txtFileList.length == 0 ){
			return null;
		}
		final ArrayList arr = new ArrayList( txtFileList.length );	
		if ( measureAction != null ) measureAction.measureCountAll = txtFileList.length;
		for ( int ii = 0; ii < txtFileList.length; ++ii ){
			// measureCountCurrent is zero-based while the label is one-based, so the third of five
			// files shows as current 2 and "3 / 5 name".
			if ( measureAction != null ) {
				measureAction.measureCountCurrent = ii;
				measureAction.measureString1 = ( ii + 1 ) + " / " + measureAction.measureCountAll +
												" " +txtFileList[ii].getName();
			}
			
			
			final TriPoint[] triPoint = TINTxtReader.createTriPointArray( txtFileList[ii], comp, monitorMessage, reportable, doSwap );
			if ( triPoint == null ){
				continue;
			}
			if ( triPoint.length == 0 ){
				continue;
			}
			
			// A new Rect3d per file keeps each file's bounds separate from the other files'
			// bounds.
			final Rect3d rect = new Rect3d();
			rect.expand( triPoint );			
			final TINTxtRectInfo info = new TINTxtRectInfo( txtFileList[ii], triPoint.length, rect );
			arr.add( info );
		}
		if ( arr.isEmpty() && null != reportable ){
			reportable.report( Reportable.WARNING, dirTxt + " TIN(.txt)ファイルがありません");
			return null;
		}
		final TINTxtRectInfo[] tinTxtRectInfo = TINTxtRectInfoUtil.systemArraycopy( arr );
		
		Chk.wrt( "TINTxtReaderUtil::createTinTxtReaderInfo tinTxtRectInfo.length = " + 
				Fmt.insertComma( tinTxtRectInfo.length ));
		return tinTxtRectInfo;
	}


	/**
	 * Passing a null component means no Monitor is spawned, so the read runs without a progress
	 * dialog.
	 */
	public static TriPoint[] createTriPointArray(
			final File fileTxt,
			final Reportable reportable, 
			final boolean doSwap ){
		return createTriPointArray( fileTxt, null, null, reportable, doSwap );
	}
	
	/**
	 * Returns null when the file is missing, the read fails or the reader counts no triangles, and
	 * otherwise returns the reader's array. The missing-file and no-triangle cases call reportable
	 * without a null check, so callers must supply one.
	 */
	public static TriPoint[] createTriPointArray(
			final File fileTxt, 
			final Component comp, 
			String msgTitle, 
			final Reportable reportable, 
			final boolean doSwap ){
		if ( ! fileTxt.exists() ){
			reportable.report( Reportable.WARNING, fileTxt.getAbsolutePath() + "がありません" );
			return null;
		}
		final TINTxtReader reader = new TINTxtReader();
		// The Monitor is bound to the reader and spawned before readTxtFile so it can follow the
		// read while it runs. Its title falls back to the file name when msgTitle is null.
		if ( comp != null ){
			final Monitor monitor = new Monitor( reader, msgTitle != null ? msgTitle : fileTxt.getName() );
			monitor.spawn( comp );
		}
		final boolean ret = reader.readTxtFile( fileTxt.getAbsolutePath(), true, reportable );
		if ( ! ret ) return null;
		if ( reader.getCount() <= 0 ){
			reportable.report( Reportable.WARNING, fileTxt.getAbsolutePath() + "には三角ポリゴンがありません" );
			return null;
		}
		return reader.getTriPointArray();
	}
	
	// 引き数のファイル数にかまわずメモリーに展開
	public static TriPoint[] createTriPointArray(
			final File[] fileTxts,
			final MeasurableAction action, 
			final Reportable reportable ){
		
		// Triangles from all files are appended to this one list in file order. The capacity of
		// one million only presizes it.
		final ArrayList arr = new ArrayList( 1000000 ); 
		if ( action != null ) action.measureCountAll = fileTxts.length; 
		
		for ( int ii = 0; ii < fileTxts.length; ++ii ){
			if ( action != null ) {
				action.measureCountCurrent = ii;
				action.measureString1 = ( ii + 1 ) + " / " + fileTxts.length + " " + fileTxts[ii].getName();
			}
			if ( ! fileTxts[ii].exists() ) continue;
			TINTxtReader reader = new TINTxtReader();
			boolean blRet = reader.readTxtFile( fileTxts[ii].getAbsolutePath(), true, reportable );
			if ( ! blRet ) continue;
			if ( reader.getCount() <= 0 ) continue;
			final TriPoint[] triPoint0 = reader.getTriPointArray();
			if ( triPoint0 == null ) continue;
			Chk.wrt( "TINTxtReaderUtil::createTriPointArray ii=" + ii + " triPoint.length = " + Fmt.insertComma( triPoint0.length ));
			for ( int jj = 0; jj < triPoint0.length; ++jj ){
				arr.add( triPoint0[jj] );
			}
			// Cancellation is checked only after a whole file has been appended, so a stop request
			// takes effect at the next file boundary and the partial result is discarded.
			if ( action != null && action.isCanceled() ){
				return null;
			}
		}
		if ( arr.isEmpty() ) return null;
		// toArray yields Object[], so the elements are copied into a TriPoint[] of the same
		// length.
		final Object[] objs = arr.toArray();
		final TriPoint[] triPoint1 = new TriPoint[ objs.length ];
		Chk.wrt( "TINTxtReaderUtil::createTriPointTileInRectangle final triPoint.length = " + Fmt.insertComma( triPoint1.length ));
		System.arraycopy( objs, 0, triPoint1, 0, objs.length );
		return triPoint1;
	}

	/**
	 * Works like the merging loader, but keeps only triangles for which isIntersectRect(rect2d,
	 * true) holds, or all of them when rect2d is null, and wraps the kept ones with
	 * TriPointTile.createTriPointTile. Returns null if nothing is kept or the action is canceled.
	 */
	public static TriPointTile createTriPointTileInRectangle(
			final File[] fileTxts,
			final Rect2d rect2d,
			final MeasurableAction action, 
			final Reportable reportable ){

		if ( rect2d != null ){
			Chk.wrt( "TINTxtReaderUtil::createTriPointTileInRectangle rect2d size X = " + (rect2d.maxX - rect2d.minX) );
			Chk.wrt( "TINTxtReaderUtil::createTriPointTileInRectangle rect2d size Y = " + (rect2d.maxY - rect2d.minY) );
		}
		final ArrayList arr = new ArrayList( fileTxts.length ); 
		if ( action != null ) action.measureCountAll = fileTxts.length; 
		
		for ( int ii = 0; ii < fileTxts.length; ++ii ){
			if ( action != null ) {
				action.measureCountCurrent = ii;
				action.measureString1 = ( ii + 1 ) + " / " + fileTxts.length + " " + fileTxts[ii].getName();
			}
			if ( ! fileTxts[ii].exists() ) continue;
			TINTxtReader reader = new TINTxtReader();
			boolean blRet = reader.readTxtFile( fileTxts[ii].getAbsolutePath(), true, reportable );
			if ( ! blRet ) continue;
			if ( reader.getCount() <= 0 ) continue;
			final TriPoint[] triPoint0 = reader.getTriPointArray();
			if ( triPoint0 == null ) continue;
			Chk.wrt( "TINTxtReaderUtil::createTriPointTileInRectangle ii=" + ii + " triPoint.length = " + Fmt.insertComma( triPoint0.length ));
			for ( int jj = 0; jj < triPoint0.length; ++jj ){
				if ( rect2d != null ){
					if ( triPoint0[jj].isIntersectRect( rect2d, true ) ){
						arr.add( triPoint0[jj] );
					}
				}
				else {
					arr.add( triPoint0[jj] );
				}
			}
			
			if ( action != null && action.isCanceled() ){
				return null;
			}
		}
		if ( arr.isEmpty() ) return null;
		final Object[] objs = arr.toArray();
		final TriPoint[] triPoint1 = new TriPoint[ objs.length ];
		Chk.wrt( "TINTxtReaderUtil::createTriPointTileInRectangle final triPoint.length = " + Fmt.insertComma( triPoint1.length ));
		System.arraycopy( objs, 0, triPoint1, 0, objs.length );
		return TriPointTile.createTriPointTile( triPoint1 );
	}


}
