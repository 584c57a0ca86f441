/*
 * Reads LAS point clouds and headers into memory and builds derived structures from them.
 * readLasFile registers a private DataSet collector with a LASReader as its point callback,
 * optionally keeps only points inside a tile's triangle, and pairs the kept points with the
 * reader's header. createRectGridXy and createPointChecker each make two passes over their files.
 * The first pass reads only headers, to merge bounds (and, for the checker, point counts) so the
 * target structure can be sized. The second pass reads every file fully and adds each point.
 * isOverlapRectangle and readLasHeader touch only the header.
 */
package ixdefen.file.las;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * LASファイルを読むための静的メソッド群。
 *
 */
public class LASReaderUtil{

	/** LASファイルを読む。
	*   引数：
	*	fileOpenLas LASファイル
	*	triPointTile  null以外を指定するとこの範囲のものだけ読む。
	*                     null を指定するとすべて読む。
	*   戻り値：解析に成功した時ＬＡＳデータを返す。失敗した時 null を返す。
	*           LASデータ=ＬＡＳヘッダとＬＡＳポイントで構成される。
	*/
	public static LASData readLasFile( 
			File fileOpenLas,
			TriPointTile triPointTile,
			Reportable reportable,
			boolean licensed,
			Component componentAccessory ){
		// A fresh reader and collector are made per call; the collector must be registered before
		// reading starts, because points reach it only through the callback during the read.
		LASReader lasReader = new LASReader();
		DataSet dataSet = new DataSet( triPointTile );
		lasReader.setLasPointProcessable( dataSet );

		// Only a read failure returns here; a read that succeeds but keeps no points falls through
		// to the null-array check below.
		if( ! lasReader.readLasFile( fileOpenLas, null, reportable, licensed, componentAccessory ) ){
			ErrorLog.println("LASReaderUtil::readLasFile fail readLasFile");
			return null;
		}

		LASPoint[] lasPoint = dataSet.getLasPoint();

		// The in-range count is reported only when a tile filters the points; an unfiltered read
		// reports nothing here.
		if( triPointTile != null ){
			if( lasPoint != null ){
				reportable.report( Reportable.REPORT, "  範囲内のポイント数 = " + Fmt.insertComma( lasPoint.length ) );
			}else{
				reportable.report( Reportable.REPORT, "  範囲内のポイント数 = 0" );
			}
		}

		
		// An empty result also yields null. With a tile this is expected whenever the tile misses
		// the file, so it goes to the check log rather than the error log.
		if( lasPoint == null ){
			if( triPointTile != null ){
				Chk.wrt("LASReaderUtil::readLasFile null lasPoint for "+fileOpenLas.getAbsolutePath() );
			}else{
				ErrorLog.println("LASReaderUtil::readLasFile null lasPoint for "+fileOpenLas.getAbsolutePath() );
			}
			return null;
		}
		
		// Fetched after the read, so it is the header of the file just parsed.
		LASHeader lasHeader = lasReader.getLasHeader();

		return new LASData( lasHeader, lasPoint );
	}

	/**
	 * LAS形式のファイルからＸＹグリッドを作成する。
	 * @param fileOpenLas 開くファイルの配列。
	 * @param gridSize ＸＹグリッドのメッシュのサイズ
	 */
	public static RectGridXY createRectGridXy(
			File[] fileOpenLas,
			double gridSize,
			Reportable reportable,
			MeasurableAction measurableAction,
			Component componentAccessory
	){
		if( fileOpenLas == null || fileOpenLas.length == 0 ){
			ErrorLog.println("LASReaderUtil::createRectGridXy null fileOpenLas");
			return null;
		}
		// Union of every file's header bounds, grown by expand during the first pass.
		Rect3d r2d = new Rect3d();

		// Stays true only if every file's east-west and north-south extents are whole multiples of
		// gridSize.
		boolean allMultiple = true;
		
		if( measurableAction != null ){
			measurableAction.measureCountAll = fileOpenLas.length;
		}
		// First pass reads headers only; any unreadable header aborts the whole build with null.
		for( int ii = 0; ii < fileOpenLas.length; ii++ ){
			if( measurableAction != null ){
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = (ii+1) + " / " + fileOpenLas.length + " " + fileOpenLas[ii].getName();
			}
			LASReader lasReader = new LASReader();
			boolean ok = lasReader.readLasHeader(
					fileOpenLas[ii], reportable, false );
			if( ! ok ){
				ErrorLog.println("LASReaderUtil::createRectGridXy cannot read header "+fileOpenLas[ii].getAbsolutePath() );
				return null;
			}
			LASHeader lasHeader = lasReader.getLasHeader();
			Rect3d r2d2 = lasHeader.getRect3dHeader();
			Chk.wrt("LASReaderUtil::createRectGridXy one x = " + r2d2.minX + " " + r2d2.maxX );
			Chk.wrt("LASReaderUtil::createRectGridXy one y = " + r2d2.minY + " " + r2d2.maxY );
			Chk.wrt("LASReaderUtil::createRectGridXy one z = " + r2d2.minZ + " " + r2d2.maxZ );
			// Extent check example: a file spanning 0..1000 in X with gridSize 0.5 passes, while
			// 0..1000.3 fails and triggers a warning.
			double deltaX = (r2d2.maxX - r2d2.minX);
			double deltaY = (r2d2.maxY - r2d2.minY);
			if( ! Geom1d.isMultiple( deltaX, gridSize ) ){
				if( reportable != null ){
					reportable.report( Reportable.WARNING, 
							fileOpenLas[ii].getAbsolutePath() + "　ポイントの東西の範囲="
							+ Fmt.fmt( deltaX, 3 )
							+ "は、グリッドサイズ=" + gridSize + "の倍数ではありません" );
				}
				allMultiple = false;
			}
			if( ! Geom1d.isMultiple( deltaY, gridSize ) ){
				if( reportable != null ){
					reportable.report( Reportable.WARNING, 
							fileOpenLas[ii].getAbsolutePath() + "　ポイントの南北の範囲="
							+ Fmt.fmt( deltaY, 3 )
							+ "は、グリッドサイズ=" + gridSize + "の倍数ではありません" );
				}
				allMultiple = false;
			}
	
			r2d.expand( r2d2 );
		}
		Chk.wrt("LASReaderUtil::createRectGridXy whole x = " + r2d.minX + " " + r2d.maxX );
		Chk.wrt("LASReaderUtil::createRectGridXy whole y = " + r2d.minY + " " + r2d.maxY );
		Chk.wrt("LASReaderUtil::createRectGridXy whole z = " + r2d.minZ + " " + r2d.maxZ );
		// The loop does not stop at the first bad extent, so every offending file is warned about
		// before this single return.
		if( ! allMultiple ){
			return null;
		}
		boolean loopNS = false;
		// The grid covers the merged XY bounds of all headers, with north-south looping turned
		// off.
		RectGridXY rectGridXY = new RectGridXY(
				r2d.minX,
				r2d.minY,
				r2d.maxX,
				r2d.maxY,
				gridSize, loopNS );

		
		if( measurableAction != null ){
			measurableAction.measureCountAll = fileOpenLas.length;
		}
		// Second pass reads each file in full, with no tile filter and unlicensed, and feeds every
		// point into the grid.
		for( int ii = 0; ii < fileOpenLas.length; ii++ ){
			if( measurableAction != null ){
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = (ii+1) + " / " + fileOpenLas.length + " " + fileOpenLas[ii].getName();
			}
			boolean licensed = false;
			LASData lasData = readLasFile(
					fileOpenLas[ii], null, reportable, licensed, componentAccessory );
			LASPoint[] lasPoint = lasData != null ? lasData.getLasPoint() : null;

			if( lasPoint != null ){
				for( int ji = 0; ji < lasPoint.length; ji++ ){
					// A point that does not land on the grid ends the build with null, reported
					// when there is a reportable.
					boolean ok = rectGridXY.addPoint( lasPoint[ji].x, lasPoint[ji].y, lasPoint[ji].z, null );
					if( ! ok ){
						if( reportable != null ){
							reportable.report( Reportable.WARNING,
								fileOpenLas[ii].getAbsolutePath() + "　"+(ji+1) + "番目のポイントがグリッドと一致しません "
								+ Fmt.getCoord( lasPoint[ji] ) );
						}
						return null;
					}
				}
			}else{
				// A file that yields no points is logged and skipped; the build still continues.
				ErrorLog.println("LASReaderUtil::createRectGridXy null lasPoint ii="+ii );
			}
		}

		return rectGridXY;
	}


	/**
	 * LAS形式のファイルから点の存在のチェックに使う点群を読む。
	 */
	public static PointChecker createPointChecker(
			File fileOpenLas,
			double factorXY,
			Reportable reportable,
			MeasurableAction measurableAction,
			Component componentAccessory
	){
		File[] files = new File[1];
		files[0] = fileOpenLas;
		return createPointChecker(
				files,
				factorXY,
				reportable,
				measurableAction,
				componentAccessory );
	}
	
	/**
	 * LAS形式のファイルから点の存在のチェックに使う点群を読む。
	 */
	public static PointChecker createPointChecker(
			File[] fileOpenLas,
			double factorXY,
			Reportable reportable,
			MeasurableAction measurableAction,
			Component componentAccessory
	){
		if( fileOpenLas == null || fileOpenLas.length == 0 ){
			ErrorLog.println("LASReaderUtil::createPointChecker null fileOpenLas");
			return null;
		}
		
		// Union of all files' header bounds, used to size the checker's rectangle.
		Rect3d r2d = new Rect3d();

		
		if( measurableAction != null ){
			measurableAction.measureCountAll = fileOpenLas.length;
		}
		// Sum of the header point counts; it is cast to int when handed to the checker as its
		// size.
		long countPointInFiles = 0;
		for( int ii = 0; ii < fileOpenLas.length; ii++ ){
			if( measurableAction != null ){
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = "範囲 " + (ii+1) + " / " + fileOpenLas.length + " " + fileOpenLas[ii].getName();
			}
			LASReader lasReader = new LASReader();
			boolean ok = lasReader.readLasHeader(
					fileOpenLas[ii], reportable, false );
			if( ! ok ){
				ErrorLog.println("LASReaderUtil::createPointChecker cannot read header "+fileOpenLas[ii].getAbsolutePath() );
				return null;
			}
			LASHeader lasHeader = lasReader.getLasHeader();
			countPointInFiles += lasHeader.getNumberOfPointRecords();
			Rect3d r2d2 = lasHeader.getRect3dHeader();
	
			double deltaX = (r2d2.maxX - r2d2.minX);
			double deltaY = (r2d2.maxY - r2d2.minY);
	
			r2d.expand( r2d2 );
		}
		Chk.wrt("LASReaderUtil::createPointChecker whole z = " + r2d.minZ + " " + r2d.maxZ );
		
		// Only X and Y are scaled by factorXY; for example bounds 10..20 with factorXY 1000 become
		// 10000..20000. The Z bounds are not passed on.
		Rect2d rect2dMeter = new Rect2d(
				r2d.minX * factorXY,
				r2d.minY * factorXY,
				r2d.maxX * factorXY,
				r2d.maxY * factorXY );
		PointChecker pointChecker = new PointChecker( rect2dMeter, (int)countPointInFiles );

		
		if( measurableAction != null ){
			measurableAction.measureCountAll = fileOpenLas.length;
		}
		int countAll = 0;
		for( int ii = 0; ii < fileOpenLas.length; ii++ ){
			if( measurableAction != null ){
				measurableAction.measureCountCurrent = ii;
				measurableAction.measureString1 = "リード " + (ii+1) + " / " + fileOpenLas.length + " " + fileOpenLas[ii].getName();
			}
			boolean licensed = false;
			LASData lasData = readLasFile(
					fileOpenLas[ii], null, reportable, licensed, componentAccessory );
			LASPoint[] lasPoint = lasData != null ? lasData.getLasPoint() : null;

			if( lasPoint != null ){
				for( int ji = 0; ji < lasPoint.length; ji++ ){
					boolean inPeriphery = true;
					// Points are scaled by the same factor as the bounds so they land inside the
					// rectangle; z is passed unscaled and every point is marked as in the
					// periphery.
					pointChecker.addPoint( lasPoint[ji].x * factorXY, lasPoint[ji].y * factorXY, lasPoint[ji].z, null, inPeriphery );
				}
				// Counts points actually read, which can differ from the header totals summed
				// earlier.
				countAll += lasPoint.length;
			}else{
				ErrorLog.println("LASReaderUtil::createPointChecker null lasPoint ii="+ii );
			}
		}
		if( reportable != null ){
			// The total is reported only for several files; readLasFile reports nothing itself
			// when called without a tile.
			if( fileOpenLas.length > 1 ){
				reportable.report( Reportable.REPORT, "全ポイント数 = " + Fmt.insertComma( countAll ) );
			}
		}
		return pointChecker;
	}
	/**
	 * 指定のLASファイルの範囲が指定の２D矩形と交差しているか。
	 */
	public static boolean isOverlapRectangle(
			File fileOpenLas,
			Rect2d rect2d,
			Reportable reportable
	){
		LASReader lasReader = new LASReader();
		boolean ok = lasReader.readLasHeader(
				fileOpenLas, reportable, false );
		if( ! ok ){
			ErrorLog.println("LASReaderUtil::isOverlapRectangle cannot read header "+fileOpenLas.getAbsolutePath() );
			// An unreadable header counts as no overlap.
			return false;
		}
		LASHeader lasHeader = lasReader.getLasHeader();
		Rect3d r2d2 = lasHeader.getRect3dHeader();
		// Only the header's bounding box is tested, not the points, and Z is ignored.
		if( rect2d.isIntersect( r2d2.minX, r2d2.minY, r2d2.maxX, r2d2.maxY ) ){
			return true;
		}
		return false;
	}

	/**
	 * リーディングポイントにより全ポイントを読み込むクラス。
	 */
	private static class DataSet implements LASPointProcessable{
		private TriPointTile triPointTile = null;
		/**
		 * Reserves room for ten million references up front, whatever the file's actual point
		 * count.
		 */
		private ArrayList arrayListLasPoint = new ArrayList( 10000000 );
		
		DataSet( TriPointTile triPointTile ){
			this.triPointTile = triPointTile;
		}
		public void processLasPoint( LASPoint lasPoint ){
			if( triPointTile != null ){
				double x = lasPoint.getX();
				double y = lasPoint.getY();
				if( ! triPointTile.isInTriangle( x, y ) ){
					return;
				}
			}
			arrayListLasPoint.add( lasPoint );
		}
		LASPoint[] getLasPoint(){
			// An empty collection is returned as null, which readLasFile treats as having no
			// points.
			if( arrayListLasPoint.isEmpty() ){
				return null;
			}
			// toArray yields Object[], so the elements are copied into a typed LASPoint array.
			Object[] objects = arrayListLasPoint.toArray();
			LASPoint[] points = new LASPoint[ objects.length ];
			System.arraycopy( objects, 0, points, 0, objects.length );
			return points;
		}
	}

	/**
	 * LASファイルのヘッダを読む。
	 */
	public static LASHeader readLasHeader( File fileOpenLas, Reportable reportable ){
		LASReader lasReader = new LASReader();

		// Reads the header only; on failure it logs and returns null.
		boolean ok = lasReader.readLasHeader(
				fileOpenLas, reportable, false );
		if( ! ok ){
			ErrorLog.println("LASReaderUtil::readLasHeader cannot read header "+fileOpenLas.getAbsolutePath() );
			return null;
		}
		return lasReader.getLasHeader();
	}
}
