/*
 * Reads a shapefile together with its .shx index and .dbf attribute table into an SHPData,
 * optionally keeping only the records whose bounding box meets a given rectangle. readShpFile sets
 * the order of steps. The 100-byte header sets shapeType and fileLength. The .shx pass sets
 * recordCountShx and the per-record skipByte gaps. The DBF is then read, and its record count must
 * equal recordCountShx. Finally one of four record readers is chosen by shape type. During that
 * read, each byte taken from the .shp stream is added to the inherited measureByteCount for
 * progress, and measureIsCanceled ends the record loops early. The static helpers open the file on
 * their own to read just the header's shape type or bounding box.
 */
package ixdefen.file.shp;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** Shapefile Reader class */
public class SHPReader extends MeasurableReader{
	private static final double DEFAULT_ELEVATION = -999; // 線構成点にDBFで値がない場合の標高値
	/**
	 * The header's file length is counted in 16-bit words, and 50 words is the 100-byte header
	 * alone, so a length at or below this means the file has no records.
	 */
	private static final int EMPTY_FILE_LENGTH = 50;
	private int fileLength;  //シェープファイルのファイル長さ
	private int shapeType;   //シェープファイルのシェープタイプ
	/**
	 * Filled by readShxOffset. Entry i is the gap in bytes between where record i should follow
	 * its predecessor and the offset the .shx gives for it. The record readers skip only positive
	 * entries, and null means no gaps were found.
	 */
	private int[] skipByte = null; // 各レコードの前に読み飛ばすバイト数
	/**
	 * Derived from the .shx file size as (size - 100) / 8. It bounds every record loop and must
	 * equal the DBF record count.
	 */
	private int recordCountShx; //.shxファイルから求めたレコード数

	/** シェープファイルを読み込む
	 * @param filePath 読み込むファイルのパス
	 * @param fileKey タスク一覧に表示するファイルキー名
	 * @param elevationNames 標高値を取得するDBFの列名の候補
	 * @param rect 読み込み矩形範囲
	 * @param rptI エラーおよび経過を報告するのに使用するReportableインターフェース
	 * @param doDetail 詳細を報告する場合true
	 * @param parent 進捗モニタを表示する親コンポーネント
	 * @return 読み込んだデータ、読み込めなかった場合はnull
	*/
	public SHPData readShpFile(String filePath, String fileKey, String[] elevationNames, Rect2d rect, Reportable rptI,
								boolean doDetail, Component parent)
	{
		// Resets the inherited progress counters so that measureByteCount and the cancel and done
		// flags describe this file only.
		super.resetMeasure();
		File file = new File(filePath);
		if(file.exists() && file.isFile()){
			// measureFileSize is the progress total and also the upper bound that checkCount
			// compares element counts against.
			measureFileSize = file.length();
		}else{
			// A missing file is only reported here. Opening it below then throws
			// FileNotFoundException, which is reported again in the catch block.
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "がありません");
		}
		SHPData shpData = new SHPData(filePath, fileKey);

		try{
			FileInputStream      fos = new FileInputStream(file);
			BufferedInputStream  bos = new BufferedInputStream(fos);
			DataInputStream      dis = new DataInputStream(bos);

// シェープ・ファイル・ヘッダの読み込み
			shapeType = -1;
			// The header must be read first because it sets shapeType and fileLength for the
			// readers below. A false result means either a wrong file code or a header box outside
			// rect, and in the second case null is returned with no further report.
			if (!readShpHeader(file, dis, filePath, rect, shpData, rptI, doDetail)){
				dis.close();
				return null;
			}

			String shxFileName = StringUtil.getChangedExtension(filePath, "shx");
			// Sets recordCountShx and skipByte, which every record reader depends on, so this must
			// run before the switch below.
			readShxFile(shxFileName, rptI, doDetail);

// DBFファイルを読み込む
			String dbfFileName = StringUtil.getChangedExtension(filePath, "dbf");
			DBFReader dbrI = new DBFReader();
			// The DBF is loaded before the shapes because the readers take elevations from its
			// columns and delete rows for records that fall outside rect.
			DBFData dbfData = dbrI.readDbfFile(dbfFileName, false, shpData, rptI, doDetail, parent);
			if(dbfData == null){
				dis.close();
				return null;
			}
			// Shape record numbers are used as DBF row indexes (recordNumber - 1), so differing
			// counts would pair shapes with the wrong attributes. The read is abandoned instead.
			if(recordCountShx != dbfData.getRecordCount()){
				rptI.report(Reportable.WARNING, filePath + "のSHXファイルのレコード数" + recordCountShx
								+ "とDBFのレコード数" + dbfData.getRecordCount() + "が一致しません");
				dis.close();
				return null;
			}
			shpData.setDbfData(dbfData);
			// A cancel made while the DBF was loading is copied to this reader's flag, so the
			// finally block reports it.
			if (dbrI.isCanceled()){
				measureIsCanceled = true;
				dis.close();
				return null;
			}

			// An empty file is only noted. The record readers are not called because each case
			// below also requires recordCountShx > 0.
			if(fileLength <= EMPTY_FILE_LENGTH){
				rptI.report(Reportable.ATTENTION, filePath + "にはシェープ(レコード)がありません");
			}

// シェープ・レコードの読み込み
			Monitor monitor = null;
			// A progress monitor is shown only when there is a parent component and at least one
			// record to read. It is built on this reader, whose measure counters advance as bytes
			// are read.
			if(parent != null){
				if(recordCountShx > 0){
					monitor = new Monitor(this, filePath);
					monitor.spawn(parent);
				}
			}
			// Shape types 0 and 21, like any other unlisted value, fall to the default branch and
			// make the whole read return null.
			switch (shapeType){
/* Polyline Z */ case 13:
/* Polyline   */ case 3:
/* Polyline M */ case 23:
					if(recordCountShx > 0){
						readShpPolyline(dis, elevationNames, dbfData, filePath, fileKey, rect, shpData, rptI, doDetail);
					}
					break;

/* Polygon Z  */ case 15:
/* Polygon    */ case 5:
/* Polygon M  */ case 25:
/* Multipatch */ case 31:
					if(recordCountShx > 0){
						readShpPolygon(dis, elevationNames, dbfData, filePath, fileKey, rect, shpData, rptI, doDetail);
					}
					break;

/* Point Z    */ case 11:
/* Point      */ case 1:
					if(recordCountShx > 0){
						readShpPoint(dis, elevationNames, dbfData, filePath, fileKey, rect, shpData, rptI, doDetail);
					}
					break;
/* Multipoint M */ case 28:
/* Multipoint Z */ case 18:
/* Multipoint   */ case 8:
					if(recordCountShx > 0){
						readShpMultiPoint(dis, elevationNames, dbfData,filePath, fileKey, rect, shpData, rptI, doDetail);
					}
					break;
				default:
					rptI.report(Reportable.WARNING, "ファイル" + filePath + "のシェープタイプ["
							+ SHPInfo.getShapeTypeName(shapeType) + "(=" + shapeType + ")]は未サポートです");
					dis.close();
					return null;
			}

			shpData.setShapeType(shapeType);
			dis.close();
			// With a rectangle, an empty result is returned as null. Without one, an empty SHPData
			// is still returned.
			if(rect != null && ! shpData.hasData()){
				if(doDetail) rptI.report(Reportable.REPORT, "矩形範囲と重なる図形がありませんでした");
				return null;
			}else if(! measureIsCanceled){
				return  shpData;
			}
		}catch (FileNotFoundException e){
			ErrorLog.println("SHPReader::readShpFile FileNotFoundException");
			e.printStackTrace();
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "を開くことができません");
		}catch (IOException e){
			ErrorLog.println("SHPReader::readShpFile IOException");
			e.printStackTrace();
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "の読み込みに失敗しました");

		}finally{
			// This block runs on every return path as well as after exceptions, so
			// measureIsReadDone is set however the read ends.
			if(measureIsCanceled) rptI.report(Reportable.WARNING, "ファイル" + filePath + "リードがキャンセルされました");
			measureIsReadDone = true;
		}
		return null;
	}

//******************* ファイル・ヘッダ(100ﾊﾞｲﾄ)の読み込み
	private boolean readShpHeader(File file, DataInputStream dis, String filePath,
								Rect2d rect, SHPData shpData, Reportable rptI, boolean doDetail) throws IOException
	{
		// DataInputStream reads big-endian, which is the byte order the shapefile standard uses
		// for the file code, the five unused words and the file length.
		int fileCode = dis.readInt();
		measureByteCount += SIZE_INT;
		if(fileCode != 9994){
			rptI.report(Reportable.WARNING, filePath + "のファイルコードが9994でないので、シェープファイルではありません");
			return false;
		}

		// These five header words carry no data and are kept only so the detail report can print
		// them.
		int fileDummy1 = dis.readInt();
		measureByteCount += SIZE_INT;
		int fileDummy2 = dis.readInt();
		measureByteCount += SIZE_INT;
		int fileDummy3 = dis.readInt();
		measureByteCount += SIZE_INT;
		int fileDummy4 = dis.readInt();
		measureByteCount += SIZE_INT;
		int fileDummy5 = dis.readInt();
		measureByteCount += SIZE_INT;
		fileLength  = dis.readInt();
		measureByteCount += SIZE_INT;
		// The version and the shape type are little-endian in the header, so they need
		// Util.readLittleEndianInt rather than dis.readInt.
		int version  = Util.readLittleEndianInt(dis);
		measureByteCount += SIZE_INT;
		shapeType	= Util.readLittleEndianInt(dis);
		measureByteCount += SIZE_INT;

		String typeName = null;
		// typeName serves only the report. An unknown type leaves it null and draws a warning, but
		// readShpFile decides separately whether the type is supported.
		switch (shapeType){
			case 0:			typeName = "NullShape";		break;
			case 1:			typeName = "Point";			break;
			case 3:			typeName = "Polyline";		break;
			case 5:   		typeName = "Polygon";		break;	
			case 8: 		typeName = "MultiPoint";	break;	
			case 11:     	typeName = "PointZ";		break;	
			case 13:     	typeName = "PolylineZ";		break;	
			case 15:     	typeName = "PolygonZ";		break;	
			case 18: 		typeName = "MultiPointZ";	break;	
			case 21:   		typeName = "PointM";		break;	
			case 23:     	typeName = "PolylineM";		break;	
			case 25:     	typeName = "PolygonM";		break;	
			case 28: 		typeName = "MultiPointM";	break;	
			case 31:   		typeName = "MultiPatch";	break;		
		}

		// For an empty file the bounding box is not read, so no file rectangle is set on shpData
		// and the rect test is skipped.
		if(fileLength <= EMPTY_FILE_LENGTH){
			rptI.report(Reportable.REPORT, "read " + filePath);
			if(rect == null){
				if(typeName == null){
					rptI.report(Reportable.WARNING, "ファイル" + filePath + "は未知のシェープタイプ["+ shapeType +"]です");
				}else{
					if(doDetail) rptI.report(Reportable.REPORT, "シェープタイプ=" +shapeType+ "(" + typeName + ")");
				}
			}
			return true;
		}

//--------------------------------------------------

		double minX   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		double minY   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		double maxX   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		double maxY   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		// The Z and M ranges are read so the stream stands at byte 100 (nine ints of 4 bytes plus
		// eight doubles of 8 bytes) when the first record begins. They are only printed.
		double minZ   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		double maxZ   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		double minM   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;
		double maxM   = Util.readLittleEndianDouble(dis);
		measureByteCount += SIZE_DOUBLE;

		// A header box that misses rect rejects the whole file before any records are read.
		if(rect != null){
			if(! rect.isIntersect(minX, minY, maxX, maxY)){
				return false;
			}
		}
		shpData.setFileRect(minX, minY, maxX, maxY);

		// The open report is made only once the header has passed the file-code and rectangle
		// checks.
		rptI.reportOpen(file, null);
		if(doDetail && rect != null){
			rptI.report(Reportable.REPORT, "リードする矩形範囲 X " + rect.minX + " ～ " + rect.maxX);
			rptI.report(Reportable.REPORT, "リードする矩形範囲 Y " + rect.minY + " ～ " + rect.maxY);
		}

		if(doDetail){
			rptI.report(Reportable.REPORT, "ファイル・コード="    + fileCode);
			rptI.report(Reportable.REPORT, "未使用1="            + fileDummy1);
			rptI.report(Reportable.REPORT, "未使用2="            + fileDummy2);
			rptI.report(Reportable.REPORT, "未使用3="            + fileDummy3);
			rptI.report(Reportable.REPORT, "未使用4="            + fileDummy4);
			rptI.report(Reportable.REPORT, "未使用5="            + fileDummy5);
			rptI.report(Reportable.REPORT, "ファイル長="         + fileLength);
			rptI.report(Reportable.REPORT, "バージョン="         + version);
		}

		if(typeName == null){
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "は未知のシェープタイプ["+ shapeType +"]です");
		}else{
			if(doDetail) rptI.report(Reportable.REPORT, "シェープタイプ=" + shapeType +"(" + typeName + ")");
		}

		if(doDetail){
			rptI.report(Reportable.REPORT, "Xの範囲 " + minX + " , " + maxX
														+ " 距離 " + (maxX - minX));
			rptI.report(Reportable.REPORT, "Yの範囲 " + minY + " , " + maxY
														+ " 距離 " + (maxY - minY));
			rptI.report(Reportable.REPORT, "Zの範囲 " + minZ + " , " + maxZ);
			rptI.report(Reportable.REPORT, "Mの範囲 " + minM + " , " + maxM);
		}

		return true;
	}

	/**
	 * Reads one point per record into SHPRecords. It takes Z and M from PointZ records, or for
	 * plain Point files takes the elevation from the first matching DBF column, and it drops the
	 * DBF rows of points outside rect.
	 */
	private void readShpPoint(DataInputStream inputStream, String[] columnNames, DBFData dbfData,
								String filePath, String fileKey, Rect2d rect, SHPData shpData,
								Reportable rptI, boolean doDetail) throws IOException
	{
		// The candidate names are tried in order, and the first one with a non-negative column
		// index is used for elevations.
		int column = -1;
		String columnName = null;
		if(columnNames != null && dbfData != null){
			for(int ii=0; ii<columnNames.length; ii++){
				column = dbfData.getColumnIndex(columnNames[ii]);
				if(column >= 0){
					columnName = columnNames[ii];
					break;
				}
			}
		}

		// Grows over every point read, including those outside rect, for the sanity check against
		// the header box at the end.
		Rect3d bbox = new Rect3d();
		Rect2d fileRect = (Rect2d)shpData.getFileRect().clone();

		double elev   = DEFAULT_ELEVATION;
		// -1E64 stands for "no measure" whenever a record carries no M value.
		double measure= -1E64;

		int countRecordAll = 0;
		int countRecordAdded = 0;
		try{
			for(int ii=0; ii<recordCountShx; ii++){
				if(measureIsCanceled){
					return;
				}
				// Positive gaps found in the .shx offsets are read and discarded so that the
				// stream stands at the next record header.
				if(skipByte != null && ii < skipByte.length){
					if(skipByte[ii] > 0){
						for(int jj=0; jj<skipByte[ii]; jj++){
							inputStream.readByte();
							measureByteCount += SIZE_BYTE;
						}
					}
				}
				int recordNumber = inputStream.readInt();
				measureByteCount += SIZE_INT;
				int contensLen = inputStream.readInt();
				measureByteCount += SIZE_INT;

				// The content length is in 16-bit words. A value of 10 is 20 bytes: a 4-byte type
				// plus two 8-byte coordinates. 14 adds an 8-byte Z and 18 adds an 8-byte M. Any
				// other value is only logged.
				switch (contensLen){
					case 10:		// XY
					case 14:		// XY + Z
					case 18:		// XY + Z + M
						break;
					default:
						Chk.wrt("SHPReader::readShpPoint contentLength=" + contensLen);
						break;
				}

				// The record's own shape type is read. A null shape has no coordinates and is
				// skipped.
				int recShpType = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;
				if(recShpType == 0){
					continue;
				}

				double xx   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double yy   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				// Only PointZ files read Z and M from the record, and the content length decides
				// whether each is present. For example, a length of 14 reads Z and resets the
				// measure to -1E64.
				if(shapeType == 11){
					if(contensLen >= 14){
						elev   = Util.readLittleEndianDouble(inputStream);	// PointZ
						measureByteCount += SIZE_DOUBLE;
					}else{
						elev   = DEFAULT_ELEVATION;
					}
					if(contensLen >= 18){
						measure= Util.readLittleEndianDouble(inputStream);	// PointM
						measureByteCount += SIZE_DOUBLE;
					}else{
						measure= -1E64;
					}
				}
				bbox.expand(xx, yy, elev);
				countRecordAll++;

				// A point outside the rectangle is still read so the stream stays aligned, but its
				// DBF row is removed. Record numbers start at 1 and DBF rows at 0.
				if(rect != null && rect.isOutside(xx, yy)){
					if(dbfData != null){
						dbfData.removeRecord(recordNumber - 1);
					}
				}else{
					boolean zData = false;
					if(SHPDef.is3DShapeFile(shapeType)){
						zData = true;
					}
					// Only plain Point files take the elevation from the DBF. The exponent form is
					// tried before the full number form, and either one marks the record as having
					// Z.
					if(column >= 0 && shapeType == 1){
						if(dbfData.isNumberExponent(recordNumber - 1, column)){
							elev = dbfData.getAttributeDouble(recordNumber - 1, column);
							zData = true;
						}else if(dbfData.isNumberFull(recordNumber - 1, column)){
							elev = dbfData.getAttributeDoubleFull(recordNumber - 1, column);
							zData = true;
						}else{
							rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber
											+ "の標高値(" + columnName + ")が定義されていません");
						}
					}

					shpData.addRecord(new SHPRecord(recordNumber, xx, yy, elev, measure, zData, false, shpData));
					countRecordAdded++;
				}
			}

			if(doDetail){
				if(rect != null){
					rptI.report(Reportable.REPORT, "全" + countRecordAll + "個のうち" + countRecordAdded + "個の点をリードしました");
				}else{
					rptI.report(Reportable.REPORT, Fmt.insertComma(countRecordAdded)
									+ "個の点をリードしました");
				}
			}
		}catch(EOFException eofe){
			// ファイルが途中で終わっている場合はそこまでのデータを使う
		}

		// Only a point box that exceeds the header box by more than a full width or height is
		// flagged. For example, with header X from 100 to 200 the width is 100, so a minimum X
		// below 0 is reported.
		if(rptI != null){
			double fileWidth  = fileRect.maxX - fileRect.minX;
			double fileHeight = fileRect.maxY - fileRect.minY;
			if(bbox.minX < fileRect.minX - fileWidth){
				rptI.report(Reportable.ATTENTION, "ポイントのX座標の最小値=" + bbox.minX
								+ "がヘッダの範囲" + fileRect.minX + "より小さくなっています");
			}
			if(bbox.minY < fileRect.minY - fileHeight){
				rptI.report(Reportable.ATTENTION, "ポイントのY座標の最小値=" + bbox.minY
								+ "がヘッダの範囲" + fileRect.minY + "より小さくなっています");
			}
			if(bbox.maxX > fileRect.maxX + fileWidth){
				rptI.report(Reportable.ATTENTION, "ポイントのX座標の最大値=" + bbox.maxX
								+ "がヘッダの範囲" + fileRect.maxX + "より大きくなっています");
			}
			if(bbox.maxY > fileRect.maxY + fileHeight){
				rptI.report(Reportable.ATTENTION, "ポイントのY座標の最大値=" + bbox.maxY
								+ "がヘッダの範囲" + fileRect.maxY + "より大きくなっています");
			}
		}
	}

//******************* シェープ・レコード(レコード・ヘッダと構成部)の読み込み
	private void readShpPolyline(DataInputStream inputStream, String[] columnNames, DBFData dbfData,
								String filePath, String fileKey, Rect2d rect, SHPData shpData,
								Reportable rptI, boolean doDetail) throws IOException
	{
		// Reads Polyline, PolylineZ and PolylineM records into one Polyline3d per part. The Z
		// comes from the record for type 13, or otherwise from a DBF column shared by all points
		// of the record.
		int column = -1;
		String columnName = null;
		if(columnNames != null && dbfData != null){
			for(int ii=0; ii<columnNames.length; ii++){
				column = dbfData.getColumnIndex(columnNames[ii]);
				if(column >= 0){
					columnName = columnNames[ii];
					break;
				}
			}
		}

		int countRecordAll = 0;
		int countRecordAdded = 0;
		int countPolyline = 0;
		try{
			for(int ii=0; ii<recordCountShx; ii++){
				if(measureIsCanceled){
					return;
				}
				if(skipByte != null && ii < skipByte.length){
					if(skipByte[ii] > 0){
						for(int jj=0; jj<skipByte[ii]; jj++){
							inputStream.readByte();
							measureByteCount += SIZE_BYTE;
						}
					}
				}
				int recordNumber = inputStream.readInt();
				measureByteCount += SIZE_INT;
				// Records are expected to be numbered 1, 2, 3 and so on in file order. A mismatch
				// is only warned about and reading goes on.
				if(recordNumber != ii+1){
					rptI.report(Reportable.WARNING, filePath +
							"のレコード番号" + recordNumber + "が、リードしたレコード数" + ii + "と合いません");
				}

				if(recordNumber <= 0){
					rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber + "が負の値になっています");
					ErrorLog.println("SHPReader::readShpPolyline negative recordNumber="
							+ recordNumber + " ii=" + ii + " " + fileKey);
				}
				int contensLen = inputStream.readInt();
				measureByteCount += SIZE_INT;
				if(contensLen <= 0){
					ErrorLog.println("SHPReader::readShpPolyline negative contentLength="
							+ contensLen + " " + fileKey);
					rptI.report(Reportable.WARNING, filePath + "のコンテンツ長" + contensLen + "が負の値になっています");
				}
				if(contensLen > fileLength){
					rptI.report(Reportable.WARNING, filePath + "のコンテンツ長" + contensLen
							+ "がヘッダのファイル長" + fileLength
							+ "より大きくなっています");
				}
				// Counts the 16-bit words of record content read so far, so it can be compared
				// with contensLen, which uses the same unit. An int adds 2 and a double adds 4.
				int byteCount = 0;	// このレコードで読んだ16ビットワード数
				int tmpShpType = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;
				byteCount += 2;

				// A record whose type differs from the header's ends the whole read. The records
				// added before it are kept.
				if(tmpShpType != shapeType){
					Chk.wrt("SHPReader::readShpPolyline type=" + tmpShpType + " not equal shapeType=" + shapeType);
					rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber  + "のシェープタイプ"
							+tmpShpType+"がヘッダのタイプ"+ shapeType +"と異なります");
					rptI.report(Reportable.WARNING, filePath + "のリードを" + ii + "個で中断しました");
					return;
				}

				double minX   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				byteCount += 4;
				double minY   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				byteCount += 4;
				double maxX   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				byteCount += 4;
				double maxY   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				byteCount += 4;

				// Records outside rect are still parsed to the end so the stream position stays
				// correct. Their points are simply not stored.
				boolean outOfRect = false;
				if(rect != null){
					if(! rect.isIntersect(minX, minY, maxX, maxY)){
						outOfRect = true;
					}
				}

				int numParts = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;
				byteCount += 2;
				// When there is no part count, only the point count is read. The record is neither
				// counted nor added, and its points are not consumed here.
				if(numParts <= 0){
					Chk.wrt("SHPReader::readShpPolyline numParts=" + numParts);
					rptI.report(Reportable.ATTENTION, filePath + "のレコード番号" + recordNumber  + "のパート数が"
									+ numParts + "です");
					int numPointsTmp = Util.readLittleEndianInt(inputStream);
					measureByteCount += SIZE_INT;
					byteCount += 2;
					Chk.wrt("SHPReader::readShpPolyline numPointsTmp=" + numPointsTmp);
				}else{
					int numPoints = Util.readLittleEndianInt(inputStream);
					measureByteCount += SIZE_INT;
					byteCount += 2;
					if(numPoints <= 0) Chk.wrt("SHPReader::readShpPolyline numPoints=" + numPoints);
					// Parts take 4 bytes each and XY points 16 bytes each. A count too large for
					// the file raises EOFException, and the catch below keeps the records read so
					// far.
					checkCount(numParts, 4);
					checkCount(numPoints, 16);

					int[]      part      = new int[numParts];
					for(int jj=0; jj<numParts; jj++){
						part[jj] = Util.readLittleEndianInt(inputStream);
						measureByteCount += SIZE_INT;
						byteCount += 2;
						checkPartIndex(part[jj], numPoints);
					}
//--------------------------------------------------
					Polyline3d[] rawPolyline = null;
					boolean dataZ  = false;
					double   tmpZ  = DEFAULT_ELEVATION;
					if(! outOfRect){
						if(column >= 0){
							if(dbfData.isNumberExponent(recordNumber - 1, column)){
								tmpZ = dbfData.getAttributeDouble(recordNumber - 1, column);
								dataZ = true;
							}else if(dbfData.isNumberFull(recordNumber - 1, column)){
								tmpZ = dbfData.getAttributeDoubleFull(recordNumber - 1, column);
								dataZ = true;
							}else{
								rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber
												+ "の標高値(" + columnName + ")が定義されていません");
							}
						}

						// Each part holds the points from its start index up to the next part's
						// start. For example, parts {0, 5} with 8 points give sizes 5 and 3.
						rawPolyline = new Polyline3d[numParts];
						for(int jj=0; jj<numParts-1; jj++){
							rawPolyline[jj] = new Polyline3d(part[jj+1] - part[jj]);
						}
						rawPolyline[numParts-1] = new Polyline3d(numPoints - part[numParts-1]);
					}
//-------- points	 (x,y)
					for(int jj=0; jj<numPoints; jj++){
						double xx = Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						byteCount += 4;
						double yy = Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						byteCount += 4;
						if(rawPolyline != null){                               // rect範囲内かその周りにあるなら登録
							// Each point goes to the last part whose start index is not greater
							// than the point's index. With parts {0, 5}, point 6 goes to part 1.
							for(int kk=numParts-1; kk>=0; kk--){
								if(jj >= part[kk]){
									rawPolyline[kk].add(xx, yy, tmpZ);
									break;
								}
							}
						}
					}

//-------- points check
					if(rawPolyline != null){
						for(int jj=0; jj<rawPolyline.length; jj++){
							int size =rawPolyline[jj].size();
							if(size < 2){
								rptI.report(Reportable.WARNING, filePath + " 点数=" + size
														+ "のポリライン " + Fmt.getCoord(rawPolyline[jj].getFirstPoint(), false));
							}else{
								// Parts of PolylineZ records skip the zero-length test. For the
								// other types, a part whose points all share one XYZ is reported.
								switch (shapeType){
		/* Polyline Z */ case 13:
									break;
									default:
										if(rawPolyline[jj].isSameXYZ()){
											Point3d pnt = rawPolyline[jj].getFirstPoint();
											rptI.report(Reportable.ATTENTION, filePath +
														" 長さゼロの縮退した"
														+(shpData.isPolyline() ? "ポリゴン" : "ポリライン")
														+ " 点数=" + size + " " + Fmt.getCoord(pnt, false));
										}
								}
							}
						}
					}

//-------- Z-array
					if( shapeType == 13 ){
						// The Z range is read and discarded. The Z values that follow are handed
						// out in part order, overwriting the DBF or default elevation.
						dataZ = true;
						Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						byteCount += 4;
						Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						byteCount += 4;

						// The index moves to the next part once the current part is full. With
						// sizes 5 and 3, Z values 0 to 4 go to part 0 and values 5 to 7 go to part
						// 1.
						int targetIdx = 0;
						int targetPnt = 0;
						for(int jj=0; jj<numPoints; jj++){
							double Zpnt = Util.readLittleEndianDouble(inputStream);
							measureByteCount += SIZE_DOUBLE;
							byteCount += 4;
							if(rawPolyline != null){                               // rect範囲内かその周りにあるなら登録
								if(targetPnt < rawPolyline[targetIdx].size()){
									rawPolyline[targetIdx].setZ(targetPnt, Zpnt);
								}else{
									targetIdx++;
									targetPnt = 0;
									rawPolyline[targetIdx].setZ(targetPnt, Zpnt);
								}
								++targetPnt;
							}
						}
					}

//-------- Measure Array
					if( (shapeType == 23
					||  shapeType == 13) && contensLen > byteCount )
					{
						// The M array is optional, so it is read only when contensLen exceeds the
						// words consumed. For example, a one-part PolylineZ with two points uses
						// 56 words, so a length of 72 means an 8-word M range and 8 words of M
						// values follow.
						Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						byteCount += 4;
						Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						byteCount += 4;
						for(int jj=0; jj<numPoints; jj++){
							Util.readLittleEndianDouble(inputStream);
							measureByteCount += SIZE_DOUBLE;
							byteCount += 4;
						}
					}

					countRecordAll++;
					if(outOfRect){
						if(dbfData != null){
							dbfData.removeRecord(recordNumber - 1);
						}
					}else{
						// rawPolyline is non-null here because it is built whenever outOfRect is
						// false.
						countPolyline += rawPolyline.length;
						shpData.addRecord(new SHPRecord(recordNumber, rawPolyline, minX, minY, maxX, maxY, null, dataZ, false, shpData));
						countRecordAdded++;
					}
				}
			}

			if(doDetail){
				if(rect != null){
					rptI.report(Reportable.REPORT, "全" + countRecordAll + "個のうち" + countRecordAdded + "個のレコードをリードしました");
				}else{
					rptI.report(Reportable.REPORT, Fmt.insertComma(countRecordAdded) + "個のレコードをリードしました");
				}
				rptI.report(Reportable.REPORT, Fmt.insertComma(countPolyline) + "個のポリラインパートをリードしました");
				// A difference can occur because records with no parts are not counted in
				// countRecordAll.
				if(countRecordAll != recordCountShx){
					Chk.wrt("SHPReader::readShpPolyline recordCountShx=" + recordCountShx + " countRecordAll=" + countRecordAll);
				}
			}
		}catch(EOFException eofe){
			// ファイルが途中で終わっている場合はそこまでのデータを使う
		}
	}

	/**
	 * Reads Polygon, PolygonZ, PolygonM and MultiPatch records. It follows the same structure as
	 * readShpPolyline, but it measures record size from measureByteCount, reads MultiPatch part
	 * types, and supports per-vertex elevations from the ELEVATION1 to ELEVATION3 columns.
	 */
	private void readShpPolygon(DataInputStream inputStream, String[] columnNames, DBFData dbfData,
								String filePath, String fileKey, Rect2d rect, SHPData shpData,
								Reportable rptI, boolean doDetail) throws IOException
	{
		int tmpShpType;
		double xx, yy;
		int targetIdx, targetPnt;
		Polyline3d[] rawPolyline = null;

		// These three column indexes are used below only for records with exactly four points.
		int elev0col = dbfData.getColumnIndex("ELEVATION1");
		int elev1col = dbfData.getColumnIndex("ELEVATION2");
		int elev2col = dbfData.getColumnIndex("ELEVATION3");

		int column = -1;
		String columnName = null;
		if(columnNames != null && dbfData != null){
			for(int ii=0; ii<columnNames.length; ii++){
				column = dbfData.getColumnIndex(columnNames[ii]);
				if(column >= 0){
					columnName = columnNames[ii];
					break;
				}
			}
		}

		int  countRecordAll = 0;
		int  countRecordAdded = 0;
		int  countPolygon = 0;
		try{
			for(int ii=0; ii<recordCountShx; ii++){
				if(measureIsCanceled){
					return;
				}
				if(skipByte != null && ii < skipByte.length){
					if(skipByte[ii] > 0){
						Chk.wrt("SHPReader::readShpPolygon skipByte = " + skipByte);
						for(int jj=0; jj<skipByte[ii]; jj++){
							inputStream.readByte();
							measureByteCount += SIZE_BYTE;
						}
					}
				}

				int recordNumber = inputStream.readInt();
				measureByteCount += SIZE_INT;
				if(recordNumber != ii+1){
					rptI.report(Reportable.WARNING, filePath +
							"のレコード番号" + recordNumber + "が、リードしたレコード数" + ii + "と合いません");
				}
				if(recordNumber <= 0){
					rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber + "が負の値になっています");
					ErrorLog.println("SHPReader::readShpPolygon negative recordNumber="
							+ recordNumber + " ii=" + ii + " " + fileKey);
				}

				int contensLen = inputStream.readInt();
				measureByteCount += SIZE_INT;
				if(contensLen <= 0){
					ErrorLog.println("SHPReader::readShpPolygon negative contentLength="
							+ contensLen + " " + fileKey);
					rptI.report(Reportable.WARNING, filePath + "のコンテンツ長" + contensLen + "が負の値になっています");
				}
				if(contensLen > fileLength){
					rptI.report(Reportable.WARNING, filePath + "のコンテンツ長" + contensLen
							+ "がヘッダのファイル長" + fileLength
							+ "より大きくなっています");
				}

				// Snapshot of the stream position at the start of the record content. The
				// difference from it, halved, is later compared with contensLen in 16-bit words.
				long byteCount = measureByteCount;	// レコード内容の読み始め位置
				tmpShpType = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;

				if(tmpShpType != shapeType){
					rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber  + "のシェープタイプ"
							+tmpShpType+"がヘッダのタイプ"+ shapeType +"と異なります");
					rptI.report(Reportable.WARNING, filePath + "のリードを" + ii + "個で中断しました");
					return;
				}

				double minX = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double minY = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double maxX = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double maxY = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;

				boolean outOfRect = false;
				if(rect != null){
					if(! rect.isIntersect(minX, minY, maxX, maxY)){
						outOfRect = true;
					}
				}

				int numParts = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;
				int numPoints= Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;
				// A non-positive part or point count ends the whole polygon read, keeping the
				// records already added, instead of skipping only this record.
				if(numParts <= 0){
					ErrorLog.println("SHPReader::readShpPolygon negative numParts="
							+ numParts + " " + fileKey);
					return;
				}

				if(numPoints <= 0){
					ErrorLog.println("SHPReader::readShpPolygon negative numPoints="
							+ numPoints + " " + fileKey);
					return;
				}
				checkCount(numParts, 4);
				checkCount(numPoints, 16);

				int[] part = new int[numParts];
				for(int jj=0; jj<numParts; jj++){
					part[jj] = Util.readLittleEndianInt(inputStream);
					measureByteCount += SIZE_INT;
					checkPartIndex(part[jj], numPoints);
				}

				// MultiPatch stores one type per part right after the part indexes, and it must be
				// read there to reach the points.
				int[] partType = null; // Multipatchの場合のみ
				if(shapeType == 31){
					partType = new int[numParts];
					for(int jj=0; jj<numParts; jj++){
						partType[jj] = Util.readLittleEndianInt(inputStream);
						measureByteCount += SIZE_INT;
					}
				}
//--------------------------------------------------
// rawPolyline
				rawPolyline = null;
				boolean dataZ = false;
				double tmpZ = DEFAULT_ELEVATION;
				if(! outOfRect){
					if(column >= 0 ){
						// An empty DBF value leaves the default elevation silently. Only a value
						// that is present but not numeric is warned about.
						if(dbfData.hasAttributeValue(recordNumber - 1, column)){
							if(dbfData.isNumberExponent(recordNumber - 1, column)){
								tmpZ = dbfData.getAttributeDouble(recordNumber - 1, column);
								dataZ = true;
							}else if(dbfData.isNumberFull(recordNumber - 1, column)){
								tmpZ = dbfData.getAttributeDoubleFull(recordNumber - 1, column);
								dataZ = true;
							}else{
								rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber
												+ "の標高値(" + columnName + ")が定義されていません");
							}
						}
					}
					rawPolyline = new Polyline3d[numParts];
					for(int jj=0; jj<numParts-1; jj++){
						rawPolyline[jj] = new Polyline3d(part[jj+1] - part[jj]);
					}
					rawPolyline[numParts-1] = new Polyline3d(numPoints - part[numParts-1]);
				}
//-------- points
				// 4点でELEVATION1～3の列がある場合は各頂点の標高を属性から取る
				boolean isENG_PGM_TEST = false;

				// A four-point record is treated as a closed triangle when all three ELEVATION
				// columns exist. Vertices 0, 1 and 2 take ELEVATION1, ELEVATION2 and ELEVATION3,
				// and vertex 3 repeats ELEVATION1 to match the closing point.
				if ( numPoints == 4
				&& elev0col >=0 && elev1col >= 0 && elev2col >= 0){
					dataZ = true;
					isENG_PGM_TEST = true;
				}

				for(int jj=0; jj<numPoints; jj++){
					xx = Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					yy = Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					if(isENG_PGM_TEST){
						switch (jj){
							case 0:	tmpZ = dbfData.getAttributeDouble(recordNumber - 1, elev0col); break;
							case 1:	tmpZ = dbfData.getAttributeDouble(recordNumber - 1, elev1col); break;
							case 2:	tmpZ = dbfData.getAttributeDouble(recordNumber - 1, elev2col); break;
							case 3:	tmpZ = dbfData.getAttributeDouble(recordNumber - 1, elev0col); break;
						}
					}

					if(rawPolyline != null){                               // rect範囲内かその周りにあるなら登録
						for(int kk=numParts-1; kk>=0; kk--){
							if(jj >= part[kk]){
								rawPolyline[kk].add(xx, yy, tmpZ);
							break;
							}
						}
					}
				}
//-------- points check
				if(rawPolyline != null){
					for(int jj=0; jj<rawPolyline.length; jj++){
						int size =rawPolyline[jj].size();
						if(size < 2){
							rptI.report(Reportable.WARNING, filePath + " 点数=" + size + "のポリゴン"
													+ Fmt.getCoord(rawPolyline[jj].getFirstPoint(), false));
						}else{
							// A polygon ring must end on its start point, so any open part is
							// reported with its 1-based record number.
							if(! rawPolyline[jj].isClosedStrict()){
								rawPolyline[jj].getFirstPoint();
								rptI.report(Reportable.WARNING, filePath + "　始点と終点が一致していないポリゴン 点数=" + size
										 + " レコード番号=" + Fmt.insertComma(ii + 1));
							}
							if(rawPolyline[jj].isSameXYZ()){
								Point3d pnt = rawPolyline[jj].getFirstPoint();
								rptI.report(Reportable.WARNING, filePath + "　長さゼロ面積ゼロの縮退したポリゴン 点数=" + size
											+ " " + Fmt.getCoord(pnt, false));
							}
						}
					}
				}

//-------- Z-array
				switch (shapeType){
	/* Polygon Z  */ case 15:
	/* Multipatch */ case 31:
						// PolygonZ and MultiPatch carry a Z array. It is distributed across the
						// parts in the same way as in readShpPolyline, replacing any elevation
						// taken from the DBF.
						dataZ = true;
						double Zmin = Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						double Zmax = Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;

						targetIdx = 0;
						targetPnt = 0;
						for(int jj=0; jj<numPoints; jj++){
							double Zpnt = Util.readLittleEndianDouble(inputStream);
							measureByteCount += SIZE_DOUBLE;
							if(rawPolyline != null){                          // rect範囲内かその周りにあるなら登録
								if(targetPnt < rawPolyline[targetIdx].size()){
									rawPolyline[targetIdx].setZ(targetPnt, Zpnt);
								}else{
									targetIdx++;
									targetPnt = 0;
									rawPolyline[targetIdx].setZ(targetPnt, Zpnt);
								}
								++targetPnt;
							}
							// A Z outside the record's own stated range is only logged.
							if(Zpnt < Zmin || Zmax < Zpnt){
								Chk.wrt("SHPReader::readShpPolygon out tmpZ = " + Zpnt );
							}
						}
						break;
				}
//-------- Measure Array
				long wordCountRead = ((measureByteCount - byteCount) / 2);
				// For example, a one-part PolygonZ with four points reads 160 bytes, which is 80
				// words. A contensLen of 104 means 24 more words of M range and values. A value
				// below 80 is logged.
				if(wordCountRead != contensLen){
					// Only types 15, 31 and 25 consume the extra words as an M array. For plain
					// Polygon, any surplus is left unread.
					if(contensLen > wordCountRead){
						switch (shapeType){
	/* Polygon Z  */ case 15:
	/* Multipatch */ case 31:
	/* Polygon M  */ case 25:
							Util.readLittleEndianDouble(inputStream);
							measureByteCount += SIZE_DOUBLE;
							Util.readLittleEndianDouble(inputStream);
							measureByteCount += SIZE_DOUBLE;
							for(int jj=0; jj<numPoints; jj++){
								Util.readLittleEndianDouble(inputStream);
								measureByteCount += SIZE_DOUBLE;
							}
						}
					}else{
						ErrorLog.println("SHPReader::readShpPolygon contentLength = " + contensLen + " byteCountDiff2 = " + wordCountRead);
					}
				}

				countRecordAll++;
				if(outOfRect){
					if(dbfData != null) dbfData.removeRecord(recordNumber - 1);
				}else{
					// Part counts feed the detail report. The DBF row of a kept record stays in
					// place.
					countPolygon += rawPolyline.length;
					shpData.addRecord(new SHPRecord(recordNumber, rawPolyline, minX, minY, maxX, maxY, partType, dataZ, false, shpData));
					countRecordAdded++;
				}
			}

			if(doDetail){
				if(rect != null){
					rptI.report(Reportable.REPORT, "全" + countRecordAll + "個のうち" + countRecordAdded + "個のレコードをリードしました");
				}else{
					rptI.report(Reportable.REPORT, Fmt.insertComma(countRecordAdded) + "個のレコードをリードしました");
				}
				rptI.report(Reportable.REPORT, Fmt.insertComma(countPolygon)+ "個のポリゴンパートをリードしました");
			}
		}catch(EOFException eofe){
			// ファイルが途中で終わっている場合はそこまでのデータを使う
		}
	}

//******************* インデックスファイル(.shx)の読み込み
	/**
	 * @param filePath 読み込むファイルのパス
	 * @param rptI エラーおよび経過を報告するのに使用するReportableインターフェース
	 */
	private boolean readShxFile(String filePath, Reportable rptI, boolean doDetail)
	{
// 入力ファイルのオープン
		File file = new File(filePath);
		// Without the index file, recordCountShx and skipByte are left unchanged.
		if(! file.exists() || ! file.isFile()){
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "がありません");
			return false;
		}

// ファイルのレコード数を求める
		long fileLength = file.length();
		// The .shx has a 100-byte header followed by 8 bytes per record. A 180-byte file gives 10
		// records, while a 185-byte file fails the check below because 10 * 8 + 100 is 180.
		int recordCountTmp = (int)((fileLength - 100 ) / 8 );  // (2 * 4)ﾊﾞｲﾄ
		if( recordCountTmp * 8 + 100 != fileLength){
			ErrorLog.println("SHPReader::readShxFile " + filePath + " recordCountTmp=" + recordCountTmp
							+ " fileLength=" + fileLength);
			return false;
		}
		// Set before the offsets are read, so the count stays valid even if reading the offsets
		// fails.
		recordCountShx = recordCountTmp;
		if(doDetail) rptI.report(Reportable.REPORT, "インデックスファイルでのレコード数=" + Fmt.insertComma(recordCountShx));

// SHXファイルのオープン
		try{
			FileInputStream     fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream     dis = new DataInputStream(bis);

// ファイル・ヘッダ(100ﾊﾞｲﾄ)の読み飛ばし
			for(int ii=0; ii<100; ii++){
				dis.readByte();
			}

// 先頭レコードオフセットの読み込み
			boolean result = readShxOffset(dis, recordCountShx, filePath, rptI);
			dis.close();
			return result;
		}catch (FileNotFoundException e){
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "を開くことができません");
			return false;
		}catch (IOException e){
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "の読み込みに失敗しました");
			return false;
		}
	}


	/**
	 * Walks the .shx offset table, in which each entry is a big-endian offset and content length
	 * in 16-bit words. It records where a record does not directly follow the one before it.
	 */
	private boolean readShxOffset(DataInputStream inputStream, int recordCount, String filePath, Reportable rptI)
	{
		boolean diffByteExist = false;
		int[] diffByte = new int[recordCount];
		skipByte = null;

		try{
			// The first record is expected at word 50, just after the 100-byte .shp header.
			int buffset0 = 50;	// (100 / 2)
			for(int ii=0; ii<recordCount; ii++){
				int offset = inputStream.readInt();
				int bufSize = inputStream.readInt();
				if(offset != buffset0){
					// The gap is converted from words to bytes. For example, an expected offset of
					// 64 against an actual 66 gives 4 bytes to skip. A record that overlaps the
					// one before gets a negative entry, which the readers ignore.
					diffByte[ii] = (offset - buffset0) * 2;
					diffByteExist = true;
				}
				// The next record is expected after this record's content plus its 4-word header
				// of record number and content length. For example, offset 50 with length 10 gives
				// 64.
				buffset0 = offset + bufSize + 4;
			}

			if(diffByteExist){
				for(int ii=0; ii<recordCount; ii++){
					if(diffByte[ii] != 0){
						Chk.wrt("SHPReader::readShxOffset diff n=" + recordCount + " ii=" + ii + " diffByte=" + diffByte[ii] + " " + filePath);
					}
				}
				// skipByte stays null when every record follows directly after its predecessor.
				skipByte = diffByte;
			}
		}catch (EOFException e){
			ErrorLog.println("SHPReader::readShxOffset EOFException " + filePath);
			// A short offset table fails without a user report and leaves skipByte null.
			return false;
		}catch (IOException e){
			rptI.report(Reportable.WARNING, "ファイル" + filePath + "の読み込みに失敗しました");
			return false;
		}
		return true;
	}

	/**
	 * 事前にシェープタイプだけを読みだすときに使用する
	 * @param file 読み込むファイル
	 */
	public static int readShpType(File file){

		// Returns -1 for a missing path or a directory, for a file code other than 9994, and for
		// any read failure.
		if( ! file.exists() || ! file.isFile()) return -1;

// SHPファイルのオープン
		try{
			FileInputStream         fis = new FileInputStream(file);
			BufferedInputStream     bis = new BufferedInputStream(fis);
			DataInputStream         dis = new DataInputStream(bis);

// シェープ・ファイル・ヘッダの読み込み
			int shpType = readShpType(dis);
			dis.close();
			return shpType;
		}catch (FileNotFoundException e){

			return -1;
		}catch (IOException e){

			return -1;
		}
	}

	/**
	 * Skips the five unused words and the file length (big-endian) and then the little-endian
	 * version, which leaves the stream at the little-endian shape type.
	 */
	private static int readShpType(DataInputStream dis) throws IOException{
		int fileCode = dis.readInt();
		if(fileCode != 9994) return -1;

		dis.readInt();
		dis.readInt();
		dis.readInt();
		dis.readInt();
		dis.readInt();
		dis.readInt();
		Util.readLittleEndianInt(dis);
		int shapeType = Util.readLittleEndianInt(dis);
		return shapeType;
	}

	/**
	 * ヘッダに記録された座標範囲の矩形を返す
	 *
	 * @param file 読み込むファイル
	 */
	public static Rect2d readShpRect(File file){

		if( ! file.exists() || ! file.isFile()) return null;

// SHPファイルのオープン
		try{
			FileInputStream         fis = new FileInputStream(file);
			BufferedInputStream     bis = new BufferedInputStream(fis);
			DataInputStream         dis = new DataInputStream(bis);

// シェープ・ファイル・ヘッダの読み込み
			Rect2d rect = readShpRect(dis);
			dis.close();
			return rect;
		}catch (FileNotFoundException e){

			return null;
		}catch (IOException e){

			return null;
		}
	}

	/**
	 * Follows the same header layout as readShpHeader but keeps only the XY box. It returns null
	 * for a wrong file code or for a file with no records, whose box is not read.
	 */
	private static Rect2d readShpRect(DataInputStream dis) throws IOException{
		int fileCode = dis.readInt();
		if(fileCode != 9994) return null;

		dis.readInt();
		dis.readInt();
		dis.readInt();
		dis.readInt();
		dis.readInt();
		int fileLen  = dis.readInt();
		Util.readLittleEndianInt(dis);
		Util.readLittleEndianInt(dis);

		if(fileLen <= EMPTY_FILE_LENGTH) return null;

		double minX   = Util.readLittleEndianDouble(dis);
		double minY   = Util.readLittleEndianDouble(dis);
		double maxX   = Util.readLittleEndianDouble(dis);
		double maxY   = Util.readLittleEndianDouble(dis);

		// Z and M ranges are consumed, although nothing else is read afterwards.
		Util.readLittleEndianDouble(dis);
		Util.readLittleEndianDouble(dis);
		Util.readLittleEndianDouble(dis);
		Util.readLittleEndianDouble(dis);

		return new Rect2d(minX, minY, maxX, maxY);
	}

	/**
	 * The field names come from the .dbf file beside the given path, found by swapping the
	 * extension.
	 */
	public static final String[] readFieldName(String filePath){
		String dbfFileName = StringUtil.getChangedExtension(filePath, "dbf");
		return DBFReader.readFieldName(dbfFileName);
	}

	/**
	 * Byte sizes used by the readers to advance measureByteCount.
	 */
	private static final int SIZE_BYTE = 1;
	private static final int SIZE_INT = 4;
	private static final int SIZE_DOUBLE = 8;

	/** 要素数がファイルサイズに収まらない場合はファイルが途中で終わっているものとして扱う */
	private void checkCount(int count, int itemSize) throws EOFException{
		// Uses a long product so that a huge count cannot overflow to a small or negative value.
		// For example, 200,000,000 points times 16 exceeds the int range. Any count needing more
		// bytes than the whole file is treated as truncation.
		if((long)count * itemSize > measureFileSize){
			throw new EOFException();
		}
	}

	/** パートの開始位置が点数の範囲外の場合はファイルが途中で終わっているものとして扱う */
	private void checkPartIndex(int partIndex, int numPoints) throws EOFException{
		// An index equal to numPoints is accepted, which gives an empty final part. Anything
		// negative or beyond that is treated as truncation.
		if(partIndex < 0 || partIndex > Math.max(numPoints, 0)){
			throw new EOFException();
		}
	}

	/**
	 * Reads MultiPoint, MultiPointZ and MultiPointM records into per-record arrays of X, Y and Z.
	 * The Z comes from the record for type 18, or otherwise from a DBF column shared by all points
	 * of the record.
	 */
	private void readShpMultiPoint(DataInputStream inputStream, String[] columnNames, DBFData dbfData,
								String filePath, String fileKey, Rect2d rect, SHPData shpData,
								Reportable rptI, boolean doDetail) throws IOException
	{
		int column = -1;
		String columnName = null;
		if(columnNames != null && dbfData != null){
			for(int ii=0; ii<columnNames.length; ii++){
				column = dbfData.getColumnIndex(columnNames[ii]);
				if(column >= 0){
					columnName = columnNames[ii];
					break;
				}
			}
		}

		int countRecordAll = 0;
		int countRecordAdded = 0;
		int pointCount = 0;
		try{
			for(int ii=0; ii<recordCountShx; ii++){
				if(measureIsCanceled){
					return;
				}
				if(skipByte != null && ii < skipByte.length){
					if(skipByte[ii] > 0){
						for(int jj=0; jj<skipByte[ii]; jj++){
							inputStream.readByte();
							measureByteCount += SIZE_BYTE;
						}
					}
				}

				int recordNumber = inputStream.readInt();
				measureByteCount += SIZE_INT;
				if(recordNumber != ii +1){
					rptI.report(Reportable.WARNING, filePath +
							"のレコード番号" + recordNumber + "が、リードしたレコード数" + ii + "と合いません");
				}

				if(recordNumber <= 0){
					rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber + "が負の値になっています");
					ErrorLog.println("SHPReader::readShpMultiPoint negative recordNumber="
							+ recordNumber + " ii=" + ii + " " + fileKey);
				}

				int contensLen = inputStream.readInt();
				measureByteCount += SIZE_INT;
				// The position just after the record header, used below to tell whether an
				// optional M array follows.
				long recordStart = measureByteCount;
				if(contensLen <= 0){
					ErrorLog.println("SHPReader::readShpMultiPoint negative contentLength="
							+ contensLen + " " + fileKey);
					rptI.report(Reportable.WARNING, filePath + "のコンテンツ長" + contensLen + "が負の値になっています");
				}

				if(contensLen > fileLength){
					rptI.report(Reportable.WARNING, filePath + "のコンテンツ長" + contensLen
							+ "がヘッダのファイル長" + fileLength
							+ "より大きくなっています");
				}
				int tmpShpType = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;

				if(tmpShpType != shapeType){
					Chk.wrt("SHPReader::readShpMultiPoint type=" + tmpShpType + " not equal shapeType=" + shapeType);
					rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber  + "のシェープタイプ"
							+tmpShpType+"がヘッダのタイプ"+ shapeType +"と異なります");
					rptI.report(Reportable.WARNING, filePath + "のリードを" + ii + "個で中断しました");
					return;
				}

				double minX   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double minY   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double maxX   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;
				double maxY   = Util.readLittleEndianDouble(inputStream);
				measureByteCount += SIZE_DOUBLE;

				boolean outOfRect = false;
				if(rect != null){
					if(! rect.isIntersect(minX, minY, maxX, maxY)){
						outOfRect = true;
					}
				}

				int numPoints = Util.readLittleEndianInt(inputStream);
				measureByteCount += SIZE_INT;
				if(numPoints <= 0){
					Chk.wrt("SHPReader::readShpMultiPoint numPoints=" + numPoints);
					// Zero points is accepted and gives an empty record. A negative count is
					// treated as truncation and ends the read.
					if(numPoints < 0) throw new EOFException();
				}
				checkCount(numPoints, 16);

				double[] pntX = new double[numPoints];
				double[] pntY = new double[numPoints];
				double[] pntZ = new double[numPoints];

				boolean dataZ  = false;
				double   tmpZ  = DEFAULT_ELEVATION;
				if(! outOfRect){
					if(column >= 0){
						if(dbfData.isNumberExponent(recordNumber - 1, column)){
							tmpZ = dbfData.getAttributeDouble(recordNumber - 1, column);
							dataZ = true;
						}else if(dbfData.isNumberFull(recordNumber - 1, column)){
							tmpZ = dbfData.getAttributeDoubleFull(recordNumber - 1, column);
							dataZ = true;
						}else{
							rptI.report(Reportable.WARNING, filePath + "のレコード番号" + recordNumber
											+ "の標高値(" + columnName + ")が定義されていません");
						}
					}
				}
//-------- points
				for(int jj=0; jj<numPoints; jj++){
					pntX[jj] = Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					pntY[jj] = Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					// Every point starts with the DBF or default elevation, and a Z array may
					// overwrite it below.
					pntZ[jj] = tmpZ;
				}

//-------- Z-array
				if( shapeType == 18 ){
					// The Z range is read and discarded, and each point then takes its own Z.
					dataZ = true;
					Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;

					for(int jj=0; jj<numPoints; jj++){
						double Zpnt = Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
						pntZ[jj] = Zpnt;
					}
				}

//-------- Measure Array
				if( shapeType == 28
				||  (shapeType == 18 && (long)contensLen * 2 > measureByteCount - recordStart) )
				{
					// MultiPointM always has an M array. For MultiPointZ it is read only when the
					// content length in bytes exceeds what was read: two points use 104 bytes, so
					// a content length of 68 words (136 bytes) means the 32-byte M range and
					// values follow.
					Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					Util.readLittleEndianDouble(inputStream);
					measureByteCount += SIZE_DOUBLE;
					for(int jj=0; jj<numPoints; jj++){
						Util.readLittleEndianDouble(inputStream);
						measureByteCount += SIZE_DOUBLE;
					}
				}

				countRecordAll++;
				if(outOfRect){
					if(dbfData != null){
						dbfData.removeRecord(recordNumber - 1);
					}
				}else{
					pointCount += numPoints;
					// The record box comes from the record header, not from the points themselves.
					shpData.addRecord(new SHPRecord(recordNumber, minX, minY, maxX, maxY, pntX, pntY, pntZ, dataZ, false, shpData));
					countRecordAdded++;
				}
			}

			if(doDetail){
				if(rect != null){
					rptI.report(Reportable.REPORT, "全" + countRecordAll + "個のうち" + countRecordAdded + "個のレコードをリードしました");
				}else{
					rptI.report(Reportable.REPORT, Fmt.insertComma(countRecordAdded) + "個のレコードをリードしました");
				}
				rptI.report(Reportable.REPORT, Fmt.insertComma(pointCount) + "個のポイントをリードしました");
				// A difference shows that the loop ended early, through a cancel or a record type
				// mismatch, before reaching the index count.
				if(countRecordAll != recordCountShx){
					Chk.wrt("SHPReader::readShpMultiPoint recordCountShx=" + recordCountShx + " countRecordAll=" + countRecordAll);
				}
			}
		}catch(EOFException eofe){
			// ファイルが途中で終わっている場合はそこまでのデータを使う
		}
	}

}
