/*
 * Writes a rectangular elevation grid as a UTF-8 GML DEM document, with one nested element level
 * per method. saveXmlFile0 opens the file. Each saveXmlFileN then prints its opening tags, calls
 * the next level and prints its closing tags, so the call chain mirrors the element tree and the
 * valid-point count passes back up unchanged. saveXmlFile4 allocates a two-element start point
 * that saveXmlFile7 fills while writing tuples, so gml:startPoint can only be printed after the
 * range set returns. saveXmlFile0 reports success only when at least one point had a usable
 * elevation.
 */
package ixdefen.file.gml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.edem.EDEMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class GMLDemWriteUtil {
	/**
	 * Charset name given to PrintStream; it must match the encoding declared in the XML prolog.
	 */
	private static final String ENCODING_UTF8 = "UTF-8";
	/**
	 * Marks a start point array in which no valid point has been written yet; grid indexes are
	 * never negative, so it cannot be mistaken for a real position.
	 */
	private static final int START_POINT_YET = -1;
	/**
	 * Digits after the decimal point for written elevations.
	 */
	private static final int DECIMAL_PLACE_2 = 2;
	/**
	 * Elevation text written for points whose attribute or altitude gives no usable value.
	 */
	private static final String ELEVATION_MINUS_9999 = "-9999.";

	/**
	 * ＤＥＭをＸＭＬファイルに保存する。
	 * @param fmdId
	 * @param fid
	 * @param lfSpanTime
	 * @param devDate
	 * @param orgMdId
	 * @param mesh
	 * @param grid
	 * @param file
	 * @param reportable
	 * @return
	 */
	public static boolean saveXmlFile0(
			final String fmdId,
			final String fid,
			final String lfSpanTime,
			final String devDate,
			final String orgMdId,
			final String mesh,
			final RectGridBL grid,
			final File file,
			final Reportable reportable) {
		
		// Rejects the grid before the file is opened, so no file is created in this case.
		if(!grid.hasValieElevation()){
			ErrorLog.println("GMLDemWriteUtil::saveXmlFile0 no valid elevation");
			return false;
		}

		try{
		FileOutputStream fileStream = new FileOutputStream(file);
		BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
		// Autoflush is on, and closing this stream flushes the buffer and closes the underlying
		// file stream.
		PrintStream out = new PrintStream(bufferedStream, true, ENCODING_UTF8);			
		
		// Returns -1 when a point had a missing or unknown attribute; the enclosing elements are
		// still written around the aborted tuple list.
		int countValid = saveXmlFile1(fmdId, fid, lfSpanTime, devDate, orgMdId, mesh, grid, file, out, reportable);
		out.close();
		
		// Zero means every point was データなし, その他 or water at or below -999, and -1 signals an
		// attribute error; both count as failure.
		if(countValid > 0){
			reportable.reportSave(file, "標高値が有効な点数=" + Fmt.insertComma(countValid));
			return true;
		}
		else{
			ErrorLog.println("GMLDemWriteUtil::process00 countValid = " + countValid);
			return false;
		}

		}catch(IOException e){
			ErrorLog.println("GMLDemWriteUtil::process00 ioException " + e.toString());
			return false;
		}
	}
	
	/**
	 * ファイルにＤＥＭを保存する、（第１階層・ＨＦＤ階層）
	 * @param fmdId
	 * @param fid
	 * @param lfSpanTime
	 * @param devDate
	 * @param orgMdId
	 * @param mesh
	 * @param grid
	 * @param file
	 * @param out
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	private static int saveXmlFile1(
			final String fmdId,
			final String fid,
			final String lfSpanTime,
			final String devDate,
			final String orgMdId,
			final String mesh,
			final RectGridBL grid,
			final File file,
			final PrintStream out,
			final Reportable reportable) {
		
		// Indent 0 for the prolog and root tag; the root element's attributes are printed one per
		// line at indent 1.
		int indent = 0;
		
		printLine(out, indent, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println();

		printLine(out, indent, "<Dataset xsi:schemaLocation=\"http://fgd.gsi.go.jp/spec/2008/FGD_GMLSchema FGD_GMLSchema.xsd\"");
		++indent;

		printLine(out, indent, "xmlns:gml=\"http://www.opengis.net/gml/3.2\"");
		printLine(out, indent, "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		printLine(out, indent, "xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
		printLine(out, indent, "xmlns=\"http://fgd.gsi.go.jp/spec/2008/FGD_GMLSchema\"");
		printLine(out, indent, "gml:id=\"Dataset1\">");

		printLine(out, indent, "<gml:description>基盤地図情報メタデータ ID=fmdid:" + fmdId + "</gml:description>");
		printLine(out, indent, "<gml:name>基盤地図情報ダウンロードデータ（GML版）</gml:name>");
		out.println();
		
		int countValid = saveXmlFile2(fid, lfSpanTime, devDate, orgMdId, mesh, grid, file, out, reportable);

		
		--indent;		
		printLine(out, indent, "</Dataset>");
		
		return countValid;
	}
	
	/**
	 * ファイルにＤＥＭを保存する、（第２階層・ＤＥＭ階層）
	 * @param fid
	 * @param lfSpanTime
	 * @param devDate
	 * @param orgMdId
	 * @param mesh
	 * @param grid
	 * @param file
	 * @param out
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	private static int saveXmlFile2(
			final String fid,
			final String lfSpanTime,
			final String devDate,
			final String orgMdId,
			final String mesh,
			final RectGridBL grid,
			final File file,
			final PrintStream out,
			final Reportable reportable) {

		// Indentation is a fixed constant per level rather than passed down, so each level's value
		// must stay one above its caller's.
		int indent = 1;
		
		printLine(out, indent, "<DEM gml:id=\"DEM001\">");
		
		int countValid = saveXmlFile3(fid, lfSpanTime, devDate, orgMdId, mesh, grid, file, out, reportable);
		
		printLine(out, indent, "</DEM>");
		
		return countValid;
	}
	
	/**
	 * ファイルにＤＥＭを保存する、（第３階層・フィールド・グリッド階層）
	 * @param fid
	 * @param lfSpanTime
	 * @param devDate
	 * @param orgMdId
	 * @param mesh
	 * @param grid
	 * @param file
	 * @param out
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	private static int saveXmlFile3(
			final String fid,
			final String lfSpanTime,
			final String devDate,
			final String orgMdId,
			final String mesh,
			final RectGridBL grid,
			final File file,
			final PrintStream out,
			final Reportable reportable) {
	
		int indent = 2;
		
		// Values are concatenated into the markup as given, so they must not contain characters
		// that need XML escaping.
		printLine(out, indent, "<fid>fgoid:" + fid + "</fid>");
		
		printLine(out, indent, "<lfSpanFr gml:id=\"DEM001-1\">");
		printLine(out, indent + 1, "<gml:timePosition>" + lfSpanTime + "</gml:timePosition>");
		printLine(out, indent, "</lfSpanFr>");
		
		printLine(out, indent, "<devDate gml:id=\"DEM001-2\">");
		printLine(out, indent + 1, "<gml:timePosition>" + devDate + "</gml:timePosition>");
		printLine(out, indent, "</devDate>");
		
		printLine(out, indent, "<orgGILvl>0</orgGILvl>");
		printLine(out, indent, "<orgMDId>" + orgMdId + "</orgMDId>");
		printLine(out, indent, "<type>5mメッシュ（標高）</type>");
		printLine(out, indent, "<mesh>" + mesh + "</mesh>");
		
		printLine(out, indent, "<coverage gml:id=\"DEM001-3\">");

		int countValid = saveXmlFile4(grid, file, out, reportable);
		

		printLine(out, indent, "</coverage>");


		return countValid;
	}
	
	/**
	 * ファイルにＤＥＭを保存する（第４階層・グリッド階層）
	 * @param grid
	 * @param file
	 * @param out
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	private static int saveXmlFile4(
			final RectGridBL grid,
			final File file,
			final PrintStream out,
			final Reportable reportable) {
		
		int indent = 3;
		
		// The envelope comes from the grid's rectangle; writeGmlBoundedBy fixes the coordinate
		// order.
		writeGmlBoundedBy(out, indent, grid.getRect2dBlEnvelope());
		
		writeGmlGridDomainn(out, indent, grid.getNumberB(), grid.getNumberL());
		
		printLine(out, indent, "<gml:rangeSet>");
		
		
		// Output parameter: saveXmlFile7 stores the column and top-down row index of the first
		// written tuple here, as (x, y).
		int startPoint[] = new int[2];
		startPoint[0] = START_POINT_YET;
		startPoint[1] = START_POINT_YET;
		int countValid = saveXmlFile5(grid, file, out, startPoint, reportable);
		
		printLine(out, indent, "</gml:rangeSet>");		 
		printLine(out, indent, "<gml:coverageFunction>");
		printLine(out, indent , "<gml:GridFunction>");
		printLine(out, indent , "<gml:sequenceRule order=\"+x-y\">Linear</gml:sequenceRule>");
		// If no point was ever valid this prints -1 -1, and saveXmlFile0 then reports failure
		// because the count is zero.
		printLine(out, indent , "<gml:startPoint>" + startPoint[0] + " " + startPoint[1] + "</gml:startPoint>");
		printLine(out, indent , "</gml:GridFunction>");
		printLine(out, indent, "</gml:coverageFunction>");
		
		return countValid;
	}

	/**
	 * ファイルにＤＥＭを保存する（第５階層・グリッド・データ・ブロック階層）
	 * @param grid
	 * @param file
	 * @param out
	 * @param startPoint
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	static private int saveXmlFile5(final RectGridBL grid, final File file, final PrintStream out, final int[] startPoint, final Reportable reportable) {
		int indent = 4;
		
		printLine(out, indent, "<gml:DataBlock>");
		
		int countValid = saveXmlFile6(grid, file, out, startPoint, reportable);	

		printLine(out, indent, "</gml:DataBlock>");
		return countValid;
	}

	/**
	 * ファイルにＤＥＭを保存する（第６階層・レンジ・パラメータ、タプル階層）
	 * @param grid
	 * @param file
	 * @param out
	 * @param startPoint
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	static private int saveXmlFile6(final RectGridBL grid, final File file, final PrintStream out, final int[] startPoint, final Reportable reportable) {
		int indent = 5;
				
		printLine(out, indent, "<gml:rangeParameters>");
		printLine(out, indent + 1, "<gml:QuantityList uom=\"DEM構成点\"></gml:QuantityList>");
		printLine(out, indent, "</gml:rangeParameters>"); 

		out.println();
		
		int countValid = saveXmlFile7(grid, file, out, startPoint, reportable);	

		out.println();				
		

		return countValid;
	}
	
	/**
	 * ＤＥＭのレンジ・セットを保存する、（第７階層・タプルリスト階層）
	 * @param grid
	 * @param file
	 * @param out
	 * @param startPoint
	 * @param reportable
	 * @return 標高値が有効な点数
	 */
	static private int saveXmlFile7(
			final RectGridBL grid,
			final File file,
			final PrintStream out,
			final int[] startPoint,
			final Reportable reportable){
		
		boolean normalEnd = true;
		// Tuples are written without indentation, so each line is exactly attribute,elevation.
		int indent = 0; 
		printLine(out, indent, "<gml:tupleList>");
		
		int countValid = 0;
		int row, i, j;
		
		//出力の最後の点を求める準備をする
		final int numberB = grid.getNumberB();
		final int numberL = grid.getNumberL();
		// Last point to write, as (column, top-down row index); the initial values lie outside the
		// grid, so if no point qualifies the second pass never matches and scans the whole grid.
		int endPoint[] = new int[2];
		endPoint[0] = numberL + 1;
		endPoint[1] = numberB + 1;
		
		
		//出力の最後の点（データなし以外の最後の点）を求める
		for (row = numberB - 1, j = 0; row >= 0; --row, ++j) {
			for( i = 0 ; i < numberL;  i++ ){
				// An attribute carried by an EDEMPoint attached to the cell takes precedence over
				// the grid's own attribute.
				String attribute = null;
				Object temporaryObject = grid.getTemporaryObject(row, i);
				if(temporaryObject != null && temporaryObject instanceof EDEMPoint){
					EDEMPoint edemPoint = (EDEMPoint)temporaryObject;
					attribute = edemPoint.getAttributeDescription();
				}
				
				if(attribute == null){
					attribute = grid.getAttribute(row, i);
				}
				
				if( attribute != null && attribute.length() > 0) {
				} else {
					ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute is null");
					normalEnd = false;
					break;
				}
					
				if( !normalEnd) {
					break;
				}
				
				if(attribute.compareTo("地表面") == 0) {
					endPoint[0] = i;
					endPoint[1] = j;	

				} else if( attribute.compareTo("表層面") == 0 ) {
					endPoint[0] = i;
					endPoint[1] = j;
				} else if( attribute.compareTo("海水面") == 0 ) {
					endPoint[0] = i;
					endPoint[1] = j;
				} else if( attribute.compareTo("内水面") == 0 ) {
					endPoint[0] = i;
					endPoint[1] = j;
				} else if( attribute.compareTo("その他") == 0 ) {
					endPoint[0] = i;
					endPoint[1] = j;
				} else if( attribute.compareTo("データなし") == 0 ) {
					
				} else {
					ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute = " + attribute);
					normalEnd = false;
					break;
				}
					
			}


		}
		
		
		if(!normalEnd){
			return -1;//-1は異常リターン
		}
		
		boolean done = false;
		
		// Second pass, in the same order, writes tuples from the first valid point through
		// endPoint, so leading and trailing empty points are left out; positions are recovered
		// from startPoint and the +x-y sequence rule. Example: numberL=4, numberB=3 and the first
		// valid cell at row 1, column 2 give j=1 and startPoint (2, 1), and every tuple before it
		// is skipped.
		for (row = numberB - 1, j = 0; row >= 0; --row, ++j) {
			for( i = 0 ; i < numberL;  i++ ){
			
				double alt = grid.getAltitude(row, i);

				String attribute = null;
				Object temporaryObject = grid.getTemporaryObject(row, i);
				if(temporaryObject != null && temporaryObject instanceof EDEMPoint){
					EDEMPoint edemPoint = (EDEMPoint)temporaryObject;
					attribute = edemPoint.getAttributeDescription();
				}
				
				if(attribute == null){
					attribute = grid.getAttribute(row, i);
				}
				
				if( attribute != null && attribute.length() > 0) {
				} else {
					ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute is null");
					normalEnd = false;
					break;
				}
				
				String elevation;
				
				if(attribute.compareTo("地表面") == 0) {
					elevation = Fmt.fmt(alt, DECIMAL_PLACE_2);
					if(startPoint[0] == START_POINT_YET){
						startPoint[0] = i;
						startPoint[1] = j;										
					}
					++countValid;	
				} else if( attribute.compareTo("表層面") == 0 ) {
					elevation = Fmt.fmt(alt, DECIMAL_PLACE_2);
					if(startPoint[0] == START_POINT_YET){
						startPoint[0] = i;
						startPoint[1] = j;										
					}
					++countValid;	
				} else if( attribute.compareTo("海水面") == 0 ) {
					// Water points at or below -999 have no value: they are written as -9999., are
					// not counted and cannot start the output.
					if(alt > -999.){
						elevation = Fmt.fmt(alt, DECIMAL_PLACE_2);
						if(startPoint[0] == START_POINT_YET){
							startPoint[0] = i;
							startPoint[1] = j;										
						}
						++countValid;	
					}
					else{
						elevation = ELEVATION_MINUS_9999;
					}
				} else if( attribute.compareTo("内水面") == 0 ) {
					if(alt > -999.){
						elevation = Fmt.fmt(alt, DECIMAL_PLACE_2);
						if(startPoint[0] == START_POINT_YET){
							startPoint[0] = i;
							startPoint[1] = j;										
						}
						++countValid;	
					}
					else{
						elevation = ELEVATION_MINUS_9999;
					}
				} else if( attribute.compareTo("その他") == 0 ) {
					// その他 and データなし points never count and never set the start point, but once
					// output has started they are written as -9999. to keep positions aligned.
					elevation = ELEVATION_MINUS_9999;

				} else if( attribute.compareTo("データなし") == 0 ) {
					elevation = ELEVATION_MINUS_9999;
					
				} else {
					ErrorLog.println("GMLDemWriteUtil::saveXmlFile7 attribute = " + attribute);
					normalEnd = false;
					break;
				}
				
				// Points before the start point are dropped; after it, every point is written,
				// including points with no value.
				if(startPoint[0] != START_POINT_YET){
					printLine(out, indent, attribute + "," + elevation);
				}
				
				// Stops right after writing the end point; the flag carries the stop out of the
				// column loop.
				if(j == endPoint[1] && i == endPoint[0]){
					done = true;
					break;
				}
					
			}

			// Leaves the row loop once the end point has been written or the column loop broke on
			// an attribute error.
			if(done || !normalEnd){
				break;
			}

		}
		
		printLine(out, indent, "</gml:tupleList>");

		return countValid;
	}

	/**
	 * ＧＭＬの範囲を書き込む
	 * @param out
	 * @param indent
	 * @param rect2d
	 */
	static private void writeGmlBoundedBy(final PrintStream out, int indent, final Rect2d  rect2d){
		printLine(out, indent, "<gml:boundedBy>");
		++indent;
		printLine(out, indent, "<gml:Envelope srsName=\"fguuid:jgd2011.bl\">");
		++indent;
		// Y values precede X values in both corners; for example, minY 35.0 and minX 139.0 print
		// as 35.0 139.0.
		printLine(out, indent, "<gml:lowerCorner>" + rect2d.minY + " " + rect2d.minX + "</gml:lowerCorner>");
		printLine(out, indent, "<gml:upperCorner>" + rect2d.maxY + " " + rect2d.maxX + "</gml:upperCorner>");
		--indent;
		printLine(out, indent, "</gml:Envelope>");
		--indent;
		printLine(out, indent, "</gml:boundedBy>");
	}
	/**
	 * ＧＭＬのグリッド・ドメインを書き込む
	 * @param out
	 * @param indent
	 * @param numberB
	 * @param numberL
	 */
	static private void writeGmlGridDomainn(final PrintStream out, int indent, final int numberB , final int numberL){
		printLine(out, indent, "<gml:gridDomain>");
		++indent;
		printLine(out, indent, "<gml:Grid dimension=\"2\" gml:id=\"DEM001-4\">");
		++indent;
		printLine(out, indent, "<gml:limits>");
		++indent;
		printLine(out, indent, "<gml:GridEnvelope>");
		++indent;
		printLine(out, indent, "<gml:low>0 0</gml:low>");
		// Upper grid indexes are inclusive and column first: numberL=4 and numberB=3 give 3 2,
		// matching axisLabels x y.
		printLine(out, indent, "<gml:high>" + (numberL - 1) + " " + (numberB - 1) + "</gml:high>");
		--indent;
		printLine(out, indent, "</gml:GridEnvelope>");
		--indent;
		printLine(out, indent, "</gml:limits>");
		printLine(out, indent, "<gml:axisLabels>x y</gml:axisLabels>");
		--indent;
		printLine(out, indent, "</gml:Grid>");
		--indent;
		printLine(out, indent, "</gml:gridDomain>");
	}
	
	/**
	 * Prints one tab per indent level before the text, then ends the line.
	 */
	private static void printLine(final PrintStream out, int indent, final String s){
		for(int i = 0; i < indent; ++i){
			out.print('\t');
		}
		out.println(s);
	}
}
