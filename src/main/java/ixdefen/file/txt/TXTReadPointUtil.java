/*
 * Loads 3D points from text files into a Point3s array, or streams them one by one to a
 * PointProcessable, and can turn the loaded points into a RectGridXY. A file whose extension is
 * "sim", in any case, is read as comma-separated rows starting with "A01". Any other file is read
 * as delimited columns at caller-chosen indices, after a number of header lines is skipped. Each
 * public method resets the static countPoint and calls readPointFile1 for each file.
 * readPointFile1 parses the lines and hands every accepted point to readPointFile2, which stores
 * or forwards it and may check grid alignment. Because countPoint is shared static state, a count
 * is meaningful only when calls do not overlap.
 */
package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryStatable;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TXTReadPointUtil
{
	// グリッドサイズ０の時は、グリッドチェックしない
	public static final double GRID_SIZE_ZERO_IS_NOT_GRID = 0;
	
	/**
	 * Number of points accepted by readPointFile2 since the last reset in a public method; only
	 * readPointFileToPointProcessable returns it.
	 */
	private static int countPoint =  0;

	/**
	 * Collects points from one file into a list pre-sized for 3,000,000. Returns null for a null
	 * file, a failed read or grid check, or a file that gives no points.
	 */
	public static Point3s [] readPointFile0( File inFile, int addrX, int addrY, int addrZ, boolean needHigherThanNull, double gridSize, int int_headerSize, MeasurableAction measureAction, Reportable report)
	{
		countPoint =  0;
		if ( inFile == null) return null;
		ArrayList<Point3s> arrayList_point = new ArrayList<Point3s>(3000000);
		if ( readPointFile1( inFile, addrX, addrY, addrZ, needHigherThanNull, gridSize, int_headerSize, null, arrayList_point, measureAction, report) == false) return null;
		if ( arrayList_point.isEmpty() == true) return null;

		Object [] objectArray0 = arrayList_point.toArray();
		Point3s [] point3s_out = new Point3s[ objectArray0.length];
		System.arraycopy( objectArray0, 0, point3s_out, 0, objectArray0.length);
		return point3s_out;
	}
	/**
	 * Appends the points of all files into one list, so the grid check compares every point
	 * against the first point of the first file. All files must therefore share one grid origin.
	 * Any failing file makes the whole call return null.
	 */
	public static Point3s [] readPointFile0( File [] inFileArray, int addrX, int addrY, int addrZ, boolean needHigherThanNull, double gridSize, int int_headerSize, MeasurableAction measureAction, MemoryStatable statable, Reportable report)
	{
		countPoint =  0;
		if ( inFileArray == null || inFileArray.length == 0) return null;

		int int_maxCount = 3000000 * inFileArray.length;
		Chk.wrt("TXTReadPointUtil::readPointFile0 size = " + Fmt.insertComma( int_maxCount));
		// If the per-file capacity product wraps to zero or below, the capacity falls back to
		// 100,000,000. For example, 716 files give 2,148,000,000, which exceeds the int range and
		// goes negative.
		if ( int_maxCount <= 0)
		{
			Chk.wrt("TXTReadPointUtil::readPointFile0 size = " + Fmt.insertComma( int_maxCount));
			int_maxCount = Integer.MAX_VALUE;
			int_maxCount = 100000000;
		}
		ArrayList<Point3s> arrayList_point = new ArrayList<Point3s>( int_maxCount);
		for (int ii = 0; ii < inFileArray.length; ii++)
		{
			// The progress label shows a 1-based file number out of the total, followed by the
			// file name.
			if ( measureAction != null) measureAction.measureString0 = (ii+1) + " / " + inFileArray.length + " " + inFileArray[ii].getName();
			if ( readPointFile1( inFileArray[ii], addrX, addrY, addrZ, needHigherThanNull, gridSize, int_headerSize, null, arrayList_point, measureAction, report) == false) return null;
			if (statable != null) statable.updateMemoryStatus();
		}
		if ( arrayList_point.isEmpty() == true) return null;

		Object [] objectArray0 = arrayList_point.toArray();
		Point3s [] point3s_out = new Point3s[ objectArray0.length];
		System.arraycopy( objectArray0, 0, point3s_out, 0, objectArray0.length);
		return point3s_out;
	}
	
	/**
	 * Streams points straight to pointProcessable and keeps no list, so no grid check runs on this
	 * path. The boolean from readPointFile1 is ignored. After an IOException or a cancellation,
	 * the result is the number of points handed over before the read stopped.
	 */
	public static int readPointFileToPointProcessable( File file, int addrX, int addrY, int addrZ, boolean needHigherThanNull, double gridSize, int int_headerSize, MeasurableAction measureAction, PointProcessable pointProcessable, Reportable report)
	{
		countPoint =  0;
		if ( file == null) return 0;
		readPointFile1( file, addrX, addrY, addrZ, needHigherThanNull, gridSize, int_headerSize, pointProcessable, null, measureAction, report);
		return countPoint;
	}
	
	// readPointFile0(), readPointFileToPointProcessable() の下請け
	// addrX, addrY, addrZ はデータファイル上の位置を０から指定する。
	private static boolean readPointFile1( File inFile, int addrX, int addrY, int addrZ, boolean needHigherThanNull, double gridSize, int int_headerSize, PointProcessable pointProcessable, ArrayList<Point3s> arrayList_point, MeasurableAction measureAction, Reportable report)
	{
		// true：　SIM形式。
		// false： XYZ形式。先頭 int_headerSize 行はヘッダー項目。
		boolean bool_simSeniuFile = ( StringUtil.getExtension( inFile.getName()).compareToIgnoreCase("sim") == 0 ? true : false);

		// This is the largest of the three column indices. A row is used only when it has more
		// tokens than this. For example, addrX 0, addrY 1 and addrZ 2 require at least 3 tokens. A
		// negative addrZ leaves only X and Y to set the limit.
		int addrMax = Math.max( Math.max( addrX, addrY), Math.max( addrY, addrZ));
		
		if ( measureAction != null)
		{
			// The total is the file size in bytes. Each line then adds its length plus 2, counting
			// a two-character line terminator, so a 10-character line advances the count by 12.
			measureAction.measureCountAll     = inFile.length();
			measureAction.measureCountCurrent = 0;
			measureAction.measureString1 = "リード " + inFile.getName();
		}

		// A per-file count used only in the open report; countPoint runs across every file of the
		// call.
		int count = 0;
		try
		{
			FileReader fileReader = new FileReader( inFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			if ( bool_simSeniuFile == true)
			{
				while ( true)
				{
					String line = bufferedReader.readLine();
					if ( line == null) break;
					if ( measureAction != null)
					{
						measureAction.measureCountCurrent += line.length() + 2;
					}
					// 先頭３文字が A01 の行だけ処理
					if ( line.regionMatches( 0, "A01", 0, 3) == true)
					{
						// Split on commas; more than 5 tokens are required so that index 5 exists.
						ArrayList<String> arrayList_token = StringUtil.parseComma( line);

						if ( arrayList_token.size() > 5)
						{
							// In these rows token 3 becomes Y and token 4 becomes X; token 5 is Z.
							String string_coordX = arrayList_token.get(4);
							String string_coordY = arrayList_token.get(3);
							String string_coordZ = arrayList_token.get(5);

							double doubleCoordX = StringUtil.parseDouble( string_coordX);
							double doubleCoordY = StringUtil.parseDouble( string_coordY);
							double doubleCoordZ = StringUtil.parseDouble( string_coordZ);

							// needHigherThanNull の時は、高さが-999以下の点をスキップ
							if ( doubleCoordZ > -999 || needHigherThanNull == false)
							{
								// A grid failure aborts this file with false. Points of this file
								// already passed on stay in the list or the processable.
								if ( readPointFile2( inFile, gridSize, doubleCoordX, doubleCoordY, doubleCoordZ, line, pointProcessable, arrayList_point, report) == false) return false;
								count++;
							}
						}
					}
					if ( measureAction != null)
					{
						// Cancellation is checked after each line. Breaking out still closes the
						// reader and returns true, so a cancelled read yields a partial result
						// rather than a failure.
						if ( measureAction.measureCanceled == true) break;
					}
				}
			} else // それ以外のファイル。先頭 int_headerSize 行はヘッダ項目
			{
				// The header lines are discarded without checking them. If the file is shorter
				// than the header, readLine simply keeps returning null and the main loop ends at
				// once.
				for ( int ii = 0; ii < int_headerSize; ii++)
				{
					bufferedReader.readLine();
				}
				while ( true)
				{
					String line = bufferedReader.readLine();
					if ( line == null) break;
					if ( measureAction != null)
					{
						measureAction.measureCountCurrent += line.length() + 2;
					}
					ArrayList<String> arrayList_token = StringUtil.parseAny( line, ", ");
					// Rows with no more tokens than addrMax, blank ones included, are skipped
					// without any message.
					if ( arrayList_token.size() > addrMax)
					{
						String string_coordX = arrayList_token.get(addrX);
						String string_coordY = arrayList_token.get(addrY);
						double doubleCoordX = StringUtil.parseDouble( string_coordX, report);
						double doubleCoordY = StringUtil.parseDouble( string_coordY, report);
						// A negative addrZ means the file has no Z column. Such points get Z =
						// -999.0 and bypass the needHigherThanNull filter.
						if ( addrZ >= 0)
						{
							String string_coordZ = arrayList_token.get(addrZ);
							double doubleCoordZ = StringUtil.parseDouble( string_coordZ, report);
							// The comparison is strict, so with needHigherThanNull a Z of exactly
							// -999.0 is skipped while -998.9 is kept.
							if ( doubleCoordZ > -999 || needHigherThanNull == false)
							{
								if ( readPointFile2( inFile, gridSize, doubleCoordX, doubleCoordY, doubleCoordZ, line, pointProcessable, arrayList_point, report) == false) return false;
								count++;
							} else
							{
								Chk.wrt( "TXTReadPointUtil::readPointFile1 skip coordZ = " + doubleCoordZ);
							}
						} else
						{
							if ( readPointFile2( inFile, gridSize, doubleCoordX, doubleCoordY, -999.0, line, pointProcessable, arrayList_point, report) == false) return false;
							count++;
						}
					}
					if ( measureAction != null)
					{
						if ( measureAction.measureCanceled == true) break;
					}
				}
			}
			bufferedReader.close();
		}
		catch (IOException e)
		{
			return false;
		}
		if ( report != null) report.reportOpen( inFile, "点数=" + Fmt.insertComma( count));
		return true;
	}
	/**
	 * Sends the point as a Point3d with its raw line to pointProcessable, and/or appends a Point3s
	 * to the list. Both targets can be filled in one call. The first stored point becomes the grid
	 * origin. When gridSize > 0, each later point's offset from it goes to Geom2d.isMultiple. For
	 * example, origin (10, 20) and point (11.5, 20.5) give dX 1.5 and dY 0.5. A failing point
	 * produces three warnings and false, and it is not counted.
	 */
	private static boolean readPointFile2( File inFile, double gridSize, double double_coordX, double double_coordY, double double_coordZ, String string_line, PointProcessable pointProcessable, ArrayList<Point3s> arrayList_point, Reportable report)
	{
		if ( pointProcessable != null)
		{
			Point3d point3d = new Point3d( double_coordX, double_coordY, double_coordZ);
			pointProcessable.addPoint( point3d, string_line);
		}
		if ( arrayList_point != null)
		{
			if ( arrayList_point.isEmpty() == true)
			{
				arrayList_point.add( new Point3s( double_coordX, double_coordY, double_coordZ, string_line));
			} else
			{
				// A gridSize of zero or below, such as GRID_SIZE_ZERO_IS_NOT_GRID, turns the
				// alignment check off.
				if ( gridSize > 0)
				{
					Point3s point3sForm = arrayList_point.get(0);
					double dX = double_coordX - point3sForm.x;
					double dY = double_coordY - point3sForm.y;
					if ( Geom2d.isMultiple( dX, dY, gridSize) == true)
					{
						arrayList_point.add( new Point3s( double_coordX, double_coordY, double_coordZ, string_line));
					} else
					{
						if ( report != null)
						{
							// size()+1 is the 1-based position the rejected point would have taken
							// in the combined list.
							report.report( Reportable.WARNING, inFile.getName() + "の" + (arrayList_point.size()+1) + "点目の座標が始点との相対距離いがグリッドサイズの倍数になっていません");
							report.report( Reportable.WARNING, inFile.getName() + " 数学X " + double_coordX + " " + point3sForm.x + " 差=" + dX);
							report.report( Reportable.WARNING, inFile.getName() + " 数学Y " + double_coordY + " " + point3sForm.y + " 差=" + dY);
						}
						return false;
					}
				} else
				{
					arrayList_point.add( new Point3s( double_coordX, double_coordY, double_coordZ, string_line));
				}
			}
		}
		countPoint++;
		return true;
	}

	

	// 対応したファイルフォーマットの読み込み：　XYZ
	public static RectGridXY readTxtFileToRectGridXY( File [] xyzFileArray, int xyzAddrX, int xyzAddrY, int xyzAddrZ, double width, int headerSize, Rect2d installArea, MeasurableAction measureAction, MemoryStatable statable, Reportable report)
	{
		// The cell width doubles as the grid size, so every point must lie on a width-spaced grid
		// from the first point; one misaligned point makes the whole load return null. Points with
		// Z at or below -999 are dropped.
		Point3s [] point3sForm0 = readPointFile0( xyzFileArray, xyzAddrX, xyzAddrY, xyzAddrZ, true, width, headerSize, measureAction, statable, report);
		if ( point3sForm0 == null)
		{
			ErrorLog.println("TXTReadPointUtil::readTxtFileToRectGridXY point3s0 is null");
			return null;
		}

		Point3s [] point3sForm1 = point3sForm0;
		// Keeps only points accepted by installArea.isInsideOn. If none remain, the method returns
		// null instead of building a grid.
		if ( installArea != null)
		{
			ArrayList<Point3s> arrayList_point = new ArrayList<Point3s>( point3sForm0.length);
			for (int ii = 0; ii < point3sForm0.length; ii++)
			{
				if ( installArea.isInsideOn( point3sForm0[ii].x, point3sForm0[ii].y) == true) arrayList_point.add( point3sForm0[ii]);
			}
			if ( arrayList_point.isEmpty() == true)
			{
				Chk.wrt("TXTReadPointUtil::readTxtFileToRectGridXY arrayList is empty");
				return null;
			}
			point3sForm1 = Point3sUtil.systemArraycopy( arrayList_point);
		}
		
		// The bounding box of the points grows by half a cell on each side. For example, width 2
		// and points spanning x 0 to 10 give a box from -1 to 11.
		Rect2d rect2dMinMax = new Rect2d();
		rect2dMinMax.expand(point3sForm1);
		rect2dMinMax.minX -= width / 2;
		rect2dMinMax.minY -= width / 2;
		rect2dMinMax.maxX += width / 2;
		rect2dMinMax.maxY += width / 2;
		
		RectGridXY rectGridXY = RectGridXY.createRectGridXY( point3sForm1, rect2dMinMax, width);
		if ( rectGridXY == null)
		{
			ErrorLog.println("TXTReadPointUtil::readTxtFileToRectGridXY rectGridXY is null");
			return null;
		}
		return rectGridXY;
	}

	
}
