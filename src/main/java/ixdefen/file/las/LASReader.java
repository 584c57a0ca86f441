/*
 * Reads a LAS point-cloud file. LASHeader parses the header. The stream then skips ahead to the
 * point-data offset. Each point record is decoded by its format ID (0 to 8) and turned into real
 * coordinates. Every point goes to a LASContainer, to an optional LASPointProcessable, or to both.
 * While reading, the code collects ranges and counts (intensity, source IDs, GPS time, colour,
 * NIR), and readLasFile reports them when verbose. It keeps MeasurableReader's byte counter in
 * step with every byte it consumes, so progress can be measured. getLasHeader returns null until
 * readLasHeader or readLasFile has run.
 */
package ixdefen.file.las;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.Util;

/**
 * Updates the inherited measureFileSize and measureByteCount fields. The statistics fields below
 * are set only at construction, so an instance reused for several files keeps widening its ranges
 * and counts across them.
 */
public class LASReader extends MeasurableReader {
 	
 	/**
 	 * Replaced by each readLasHeader or readLasFile call. readPointDataRecord1 reads the format
 	 * ID, record length, scales, offsets and decimal places from it for every point.
 	 */
 	private LASHeader lasHeader;
	
	//		Flags 
	private long[] flagsCount = new long[256]; // 0 ... 255がそれぞれ何個あるか
	//		Scan Angle Rank (-90～+90): Left side
	private long[] scanAngleRankCount = new long[256]; // （-128, 127)の範囲の点数をカウントする． 
	
	//		Intensity
	private int intensityMin = Integer.MAX_VALUE;
	/**
	 * Starts at the opposite extremes so that the first value read sets both min and max. If no
	 * point is read, min stays above max.
	 */
	private int intensityMax = Integer.MIN_VALUE;
	//		Point Source ID
	// Point Source Idは最大値が65,535なので，最大値を65,536とし，配列で受け取って，
	// 個数＞0のPoint Source IDとその個数を報告してやる。
	private int[] pointSourceIdCount = new int[0Xffff + 1];  // 配列は初期化で0に初期化される。
	//			この場合，0≦PointSourceID < 65,536の範囲を網羅する 
	//		GPS Time
	private double gpsTimeMin = Double.POSITIVE_INFINITY;
	/**
	 * Uses the same trick with infinities. These move only for formats that carry GPS time, and
	 * readLasFile reports each bound only once it has left its infinity.
	 */
	private double gpsTimeMax = Double.NEGATIVE_INFINITY;
	//		RGB：入っているLASファイルと入っていないLASファイルとがある。
	private boolean hasPointColorData = false;
	/**
	 * Updated, together with hasPointColorData, only for formats 2, 3, 5, 7 and 8. When every
	 * channel has a single value across all points, the range is reported at ATTENTION level
	 * instead of REPORT.
	 */
	private int rgbMinR = Integer.MAX_VALUE;
	private int rgbMinG = Integer.MAX_VALUE;
	private int rgbMinB = Integer.MAX_VALUE;
	private int rgbMaxR = Integer.MIN_VALUE;
	private int rgbMaxG = Integer.MIN_VALUE;
	private int rgbMaxB = Integer.MIN_VALUE;
	//		NIR (near infrared)
	private int  rgbMinNIR = Integer.MAX_VALUE;
	private int  rgbMaxNIR = Integer.MIN_VALUE;
	
	private CounterString counterString = null;
	
	/**
	 * Optional second consumer. When set, every decoded point is also wrapped in a new LASPoint
	 * and passed to it.
	 */
	private LASPointProcessable lasPointProcessable = null;
	
	/**
	 * Call before readLasFile to take effect. A null value turns off the per-point LASPoint
	 * construction.
	 */
	public void setLasPointProcessable(LASPointProcessable lasPointProcessable) {
		this.lasPointProcessable = lasPointProcessable;
	}

	// レコード長の差分を一度だけログに出すためのフラグ
	private boolean pointRecordLengthChecked = false;
	
	
	/**
	 * Reads only the Public Header Block into a fresh LASHeader and then closes the stream, so no
	 * point is read. Returns false, after a warning, when the file cannot be opened or ends early,
	 * or when the header reader returns zero or fewer bytes.
	 */
	public boolean readLasHeader(File file,
			Reportable reportable,
			boolean verboseFlag) {
		
		// Resets the measure and records this file's length before any read, so progress is
		// counted against this file.
		super.resetMeasure();
		measureFileSize = file.length();
		String fileAbsName = file.getAbsolutePath();
		try {
			// DataInputInterfaceを実装したDataInputStreamを作成する。
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			
			lasHeader = new LASHeader();
			// lasHeaderのPublic Header Blockを読み込む。
			int readByteNumber = lasHeader.readPublicHeaderBlock( dis, file, reportable, verboseFlag );
			// Zero or fewer bytes means the header reader rejected the file. The stream is closed
			// here because this return skips the close at the end of the try.
			if (readByteNumber <= 0) {
				dis.close();
				return false;
			}
			measureByteCount += (long) readByteNumber; // measureByteCountにはこれまで読み込んだバイト数が加算される 
			  
			long vlrNumber = lasHeader.getNumberOfVariableLengthRecords();
			if (vlrNumber > 0) {
				Chk.wrt("LASReader::readLasHeader　numberOfVariableLengthRecords = " + vlrNumber);
			}
			dis.close(); // 入力ストリームを閉じる。
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			reportable.report(Reportable.WARNING,
					"ファイル" + fileAbsName + "を開くことができません");
			return false;
		} catch (EOFException ee) {
			// EOFException is a subclass of IOException, so it must be caught first to get its
			// "ended midway" message.
			ee.printStackTrace();
			reportable.report(Reportable.WARNING,
					"ファイル" + fileAbsName + "が途中で終わっています");
			return false;
		} catch (IOException i) {
			i.printStackTrace();
			reportable.report(Reportable.WARNING,
					"ファイル" + fileAbsName + "の読み込みに失敗しました");
			return false;
		}
		return true;
	}
	

	
	// 点を読み込みながら、LASContainerにその点を登録する。
	public boolean readLasFile( File file, // LASファイル
					LASContainer doc,  // 点処理の対象を入れる器となるデータ構造
					Reportable reportable,  // メッセージの報告先
					boolean verboseFlag, // 詳細に調べた結果を報告する。
					Component parentGUI ) {
		// Same reset as in readLasHeader, done before the stream chain is built.
		super.resetMeasure();
		measureFileSize = file.length();
		String fileAbsName = file.getAbsolutePath();
		try {
			// DataInputInterfaceを実装したDataInputStreamを作成する。
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis;
			// With a parent component, the raw file stream is wrapped in Swing's
			// ProgressMonitorInputStream, which can show a progress dialog. It sits beneath the
			// buffer, so it tracks bytes as they are fetched from the file.
			if (parentGUI != null ) {
				//  パレント（親）と入力ストリームを作成します。
				ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(parentGUI, "リード " + file.getName(), fis);
				bis = new BufferedInputStream(pmis);
			} else {
				bis = new BufferedInputStream(fis);// BufferedInputStreamを作成する。
			}
			DataInputStream dis = new DataInputStream(bis);
			
			
			lasHeader = new LASHeader();
			// lasHeaderのPublic Header Blockを読み込む。
			int readByteNumber = lasHeader.readPublicHeaderBlock( dis, file, reportable, verboseFlag );
			if (readByteNumber <= 0) {
				dis.close();
				return false;
			}
			measureByteCount += (long) readByteNumber; // measureByteCountにはこれまで読み込んだバイト数が加算される 
			  
			long vlrNumber = lasHeader.getNumberOfVariableLengthRecords();
			if (vlrNumber > 0) {
				Chk.wrt("LASReader::readLasFile　numberOfVariableLengthRecords = " + vlrNumber);
			}
			// Offset from the start of the file to the first point record. Bytes between the end
			// of the header and this offset, such as the variable length records, are not parsed
			// here.
			long offsetToPoint = lasHeader.getOffsetToPointData();
			
			// PublicHeaderBlockが読み込まれたバイト数がmeasureByteCountとなっている。
			// PublicHeaderBlockのOffsetToPointDataまで、measureByteCountを用いて読み進める。
			if (measureByteCount == offsetToPoint) {
				Chk.wrt("LASReader::readLasFile no append byte");
			} else if (measureByteCount < offsetToPoint ) {
				// Example: if the header reader returned 227 bytes and the offset is 1,250, then
				// 1,023 bytes are read one at a time and discarded, leaving measureByteCount at
				// 1,250.
				long diff = offsetToPoint - measureByteCount;
				Chk.wrt("LASReader::readLasFile diff=" + diff);
				// 差分のバイトデータを読み込む。
				for (int i = 0; i < diff; i++) {
					dis.readByte(); // 読まれたデータは無視する。
					measureByteCount += 1; 
				}
			} else if (measureByteCount > offsetToPoint) {
				// A forward-only stream cannot go back to an offset it has already passed, so the
				// file is rejected.
				ErrorLog.println("LASReader::readLasFile measureByteCount=" + measureByteCount + " < offsetToPointData=" + offsetToPoint);
				// すぐに戻る
				dis.close();
				return false;
			}
			
			// Only formats 0 to 8 are decoded. Any other ID is reported, and the file is rejected
			// before any point is read.
			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			long imaginaryPointNumber = 0L;
			switch (pointDataFormatID) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// A negative result means a record failed. Otherwise it is the number of records
				// actually read, which can be below the header's count.
				imaginaryPointNumber = readPointDataRecord0(file, dis, doc, reportable, verboseFlag);
				if (imaginaryPointNumber < 0) {
					reportable.report(Reportable.WARNING,
							file.getAbsolutePath() + "のリードで問題が発生しました");
					dis.close();
					return false;
				}
				break;
			default:
				reportable.report(Reportable.WARNING,
						file.getAbsolutePath() + "の「Point Data Format ID」が" + pointDataFormatID + "には未対応です");
				dis.close();
				return false;
			}
			dis.close(); // 入力ストリームを閉じる。
			
			
			Chk.wrt("LASReader::readLasFile measureByteCount = " + Fmt.insertComma(measureByteCount));
			if (verboseFlag) {
				reportable.report("ファイルに記録されているintensityの範囲 "+ intensityMin + " ～ " + intensityMax);
				// Scans all 65,536 slots and reports, in ascending order, only the IDs that have
				// at least one point.
				for (int i = 0; i < pointSourceIdCount.length; i++) {
					if (pointSourceIdCount[i] > 0) {
						reportable.report("Point Source ID の値 = " + i + " 点数 = " + Fmt.insertComma(pointSourceIdCount[i])); 
					}
				}
							
				// GPS Time
				if (gpsTimeMin != Double.POSITIVE_INFINITY) {
					String ja = "ファイルに記録されているGPS Timeの範囲 最小値" + gpsTimeMin;
					String info = ja;
					// When the header marks GPS time as seconds of the week, the whole seconds are
					// split into parts. Example: 190000.5 gives sec 190000, day 190000/86400 = 2
					// (shown as day 3), hour 52 % 24 = 4 (shown as 13), minute 3166 % 60 = 46, and
					// sec 40.
					if ( lasHeader.isGpsTimeWeek() ) {
						// 週の始まりからの秒数として、日・時・分・秒に分解する。
						int sec = (int) gpsTimeMin;
						int day =  sec / (24 * 60 *60) ; // 1日＝86400秒 24 *　60 *60
						int hour = (sec / (60 * 60)) % 24;
						int minute = (sec / 60) % 60;
						sec = sec % 60; 
						// TODO ハードコーディングで、UTCとの差を9としているが、タイムゾーンを考慮した計算が必要 
						info = ja + " 週の" + (day + 1) + "日目" + " " + (hour+9) + "(" + hour + "+9)時" + " " + minute + "分" + " " + sec + "秒"; 
					}
					reportable.report(info);
				}
				if (gpsTimeMax != Double.NEGATIVE_INFINITY) {
					String ja = "ファイルに記録されているGPS Timeの範囲 最大値" + gpsTimeMax;
					String info = ja;
					if ( lasHeader.isGpsTimeWeek() ) {
						// Same decomposition as for the minimum, applied to the largest GPS time.
						int sec = (int) gpsTimeMax;
						int day =  sec / (24 * 60 *60) ; // 1日＝86400秒 24 *　60 *60
						// TODO ハードコーディングで、UTCとの差を9としているが、タイムゾーンを考慮した計算が必要 
						int hour = (sec / (60 * 60)) % 24;
						int minute = (sec / 60) % 60;
						sec = sec % 60;
						info = ja + " 週の" + (day + 1) + "日目" + " " + (hour+9) + "(" + hour + "+9)時" + " " + minute + "分" + " " + sec + "秒"; 
					}
					reportable.report(info);
				}		
								
				reportable.report("ポイントの色 = " + (hasPointColorData ? "有" : "無"));
				if (hasPointColorData) {
					// Equal min and max in all three channels means every point has one colour,
					// which is flagged at ATTENTION level.
					if (rgbMinR == rgbMaxR && rgbMinG == rgbMaxG && rgbMinB == rgbMaxB) {
						reportable.report(Reportable.ATTENTION, " ファイルに記録されているRGB値の範囲 R " + rgbMinR + " ～ " + rgbMaxR);
						reportable.report(Reportable.ATTENTION, " ファイルに記録されているRGB値の範囲 G " + rgbMinG + " ～ " + rgbMaxG);
						reportable.report(Reportable.ATTENTION, " ファイルに記録されているRGB値の範囲 B " + rgbMinB + " ～ " + rgbMaxB);
					} else {
						reportable.report(Reportable.REPORT, " ファイルに記録されているRGB値の範囲 R " + rgbMinR + " ～ " + rgbMaxR);
						reportable.report(Reportable.REPORT, " ファイルに記録されているRGB値の範囲 G " + rgbMinG + " ～ " + rgbMaxG);
						reportable.report(Reportable.REPORT, " ファイルに記録されているRGB値の範囲 B " + rgbMinB + " ～ " + rgbMaxB);
					}
				}
				// Near Infrared
				if (rgbMinNIR <= rgbMaxNIR) {
					reportable.report(Reportable.REPORT, " ファイルに記録されているRGB値の範囲 NIR(near infrared) " + rgbMinNIR + " ～ " + rgbMaxNIR);
				}
			}

			// Reports the number of records actually read, not the count stated in the header.
			reportable.reportOpen(file, "点数 = " + Fmt.insertComma(imaginaryPointNumber) );
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			reportable.report(Reportable.WARNING,
					"ファイル" + fileAbsName + "を開くことができません");
			return false;
		} catch (EOFException ee) {
			ee.printStackTrace();
			reportable.report(Reportable.WARNING,
					"ファイル" + fileAbsName + "が途中で終わっています");
			return false;
		} catch (IOException i) {
			i.printStackTrace();
			reportable.report(Reportable.WARNING,
					"ファイル" + fileAbsName + "の読み込みに失敗しました");
			return false;
		}
		
		if (counterString != null) {
			SetStringInt[] strInt = counterString.getStringInt();
			if (strInt != null) {
				for (int i = 0; i < strInt.length; i++) {
					Chk.wrt("LASReader::readLasFile Point Source ID = " + strInt[i].getString() + " count = " + Fmt.insertComma(strInt[i].getInt()));
				}			
			}
		}
			
		return true;
	}


	
	/**
	 * Reads records until the header's point count is reached or available() reports no bytes.
	 * Returns the count read, or -1 as soon as one record fails. A shortfall gives two warnings,
	 * the second with the ratio; for example, 900 of 1,000 gives 0.9. A header count of 0 reads
	 * nothing and warns nothing.
	 */
	private long readPointDataRecord0(File file, DataInputStream dis, LASContainer doc,
			Reportable reportable, boolean verboseFlag) throws IOException {

		long pointNumberRecords = lasHeader.getNumberOfPointRecords();
		long countPoint = 0;
		// PublicHeaderBlockの「Number of point records」に達するまで、pointDataRecord１の読み込みを繰り返す。
		for (int i = 0; i < pointNumberRecords; i++) {
			// available() is the number of bytes the buffered stream can deliver without blocking.
			// Zero or less ends the loop early.
			int avaiableByte = dis.available();
			if (avaiableByte <= 0) {
				Chk.wrt("LASReader::readPointDataRecord0 available is zero");
				break; // 記録されている点数よりも実際に読み込まれた点数が小さくなる
				// つまりこのメソッドの戻り値のcountPointはPublicHeaderBlockの「Number of point records」よりも少ない
				// 値となる。
			} 
			boolean isOK = readPointDataRecord1(file, dis,  doc, reportable, verboseFlag);
			if (!isOK) {
				return -1;
			}
			countPoint++;
		 }
		if (countPoint != pointNumberRecords) {
			reportable.report(Reportable.WARNING,
					"ヘッダに記録されている点数=" + Fmt.insertComma(pointNumberRecords) 
					+ "と、実際に記録されている点数=" + Fmt.insertComma(countPoint) + "が異なります");
			reportable.report(Reportable.WARNING,
					"  " + countPoint + " / " + pointNumberRecords + " = " + (double) countPoint / pointNumberRecords);
		}
		return countPoint;
	}

	/**
	 * Decodes one record in the field order of its format. countByte (bytes of this record) and
	 * measureByteCount (bytes of the file) advance together with every read, and countByte is
	 * later compared with the header's record length. Returns false only for a format outside 0 to
	 * 8.
	 */
	private boolean readPointDataRecord1(File file, DataInputStream dis, LASContainer doc,
			Reportable reportable, boolean verboseFlag) throws IOException {
		// これまで読み込んだバイト数
		int countByte = 0;
		// X座標を読み込む。
		int Xi = Util.readLittleEndianInt(dis);
		measureByteCount += 4;
		countByte += 4; 
		int Yi = Util.readLittleEndianInt(dis);
		measureByteCount += 4;
		countByte += 4;
		int Zi = Util.readLittleEndianInt(dis);
		measureByteCount += 4;
		countByte += 4;
		// intensity
		int intensity =  Util.readLittleEndianUnsignedShort(dis);
		measureByteCount += 2;
		countByte += 2;
		if (intensity < intensityMin) {
			intensityMin = intensity;
		}
		if (intensity > intensityMax) {
			intensityMax = intensity;
		}
		
		byte flags1 = 0, flags2 = 0;
		int returnNumber = 0, numberOfReturns = 0;
		//		Flags 
		
		
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		// Formats 0 to 5 pack the return number and the number of returns into one byte, split
		// with %8 and /8. Formats 6 to 8 split with %16 and /16 and read a second flag byte.
		// Example: 18 gives return 2 of 2, and in the 6 to 8 branch, 33 gives return 1 of 2.
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// The byte is signed, so adding 128 below maps -128..127 onto indexes 0..255 of
			// flagsCount.
			flags1 = dis.readByte();
			measureByteCount += 1; 
			countByte += 1;
			returnNumber = flags1 % 8;
			numberOfReturns = (flags1 / 8) % 8;
			// flagsの属性集計
			flagsCount[flags1 + 128]++;
			
			break;
		case 6:
		case 7:
		case 8:
			flags1 = dis.readByte();
			measureByteCount += 1; 
			countByte += 1;
			
			returnNumber = flags1 % 16;
			numberOfReturns = (flags1 / 16) % 16;
			flags2 = dis.readByte();
			measureByteCount += 1; 
			countByte += 1;
			break;
		default:
			ErrorLog.println("LASReader::readPonitDataRecord1 not yet support pointDataFormatID1=" + pointDataFormatID);
			return false;		
		}
		
		
		
		// ポイントの分類情報を示すバイト
		byte clf = dis.readByte();
		measureByteCount += 1;
		countByte += 1;
		int clf0to255 = Util.getUnsignedInt(clf);
		
		
		//		Scan Angle Rank (-90～+90): Left side の情報
		byte scanAngleRank = 0;
		short scanAngle = 0;
		byte udfData = 0;
		// In formats 0 to 5, a one-byte scan angle rank comes before the user data byte. In
		// formats 6 to 8, user data comes first and the scan angle is a two-byte little-endian
		// short. The field a format lacks is passed on as 0.
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			scanAngleRank = dis.readByte();
			measureByteCount += 1; 
			countByte += 1;
			int sAngleRank = Util.getUnsignedInt(scanAngleRank);
			if (-128 <= sAngleRank && sAngleRank <= 127) {
				scanAngleRankCount[sAngleRank + 128]++;
			}
			// User Data（byte1つ）
			udfData = dis.readByte();
			measureByteCount += 1; 
			countByte += 1;
			int uData = Util.getUnsignedInt(udfData);
			break;
		case 6:
		case 7:
		case 8:
			// User Data（byte1つ）：　フォーマットが違うので、読み込む順番も入れ替わる
			udfData = dis.readByte();
			measureByteCount += 1; 
			countByte += 1;
			int uData0to255 = Util.getUnsignedInt(udfData);
			// Scan Angle（short）（byte2つ）
			scanAngle = Util.readLittleEndianShort(dis);
			measureByteCount += 2; 
			countByte += 2;
			break;
		default:
			ErrorLog.println("LASReader::readPonitDataRecord1 not yet support pointDataFormatID1=" + pointDataFormatID);
			return false;		
		}
		// Point Source ID（ 0～65,535 のshort：2bytes）
		int sourceId = Util.readLittleEndianUnsignedShort(dis);
		measureByteCount += 2; 
		countByte += 2;
		if (counterString != null) {
			counterString.increment(Integer.toString(sourceId));
		}
		pointSourceIdCount[sourceId]++;
		// GPS Time（タイムスタンプ）（double：8bytes）
		double gpsTime = 0;
		
		// GPS time is an 8-byte double in every supported format except 0 and 2, which leave
		// gpsTime at 0 and the range unchanged.
		switch (pointDataFormatID){
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			gpsTime = Util.readLittleEndianDouble(dis);
			measureByteCount += 8; 
			countByte += 8;
			if (gpsTime < gpsTimeMin) {
				gpsTimeMin = gpsTime;
			}
			if (gpsTime > gpsTimeMax) {
				gpsTimeMax = gpsTime;
			}
			break;
		case 0:
		case 2:
			break;
		default:
			Chk.wrt("LASReader::readPonitDataRecord1 not yet support pointDataFormatID1=" + pointDataFormatID);	
		}
		
		// RGB情報：LASファイルの追加情報
		int red = -1, green = -1, blue = -1;
		int nir = -1;
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 4:
		case 6:
			// これらは、RGBの情報を持たないフォーマットなので、何もしない。
			break;
		case 2:
		case 3:
		case 5:
		case 7:
		case 8:
			// Red, green and blue each take two little-endian bytes, in that order. They must be
			// read before NIR, which follows them.
			red = Util.readLittleEndianUnsignedShort(dis);
			measureByteCount += 2; 
			countByte += 2;
			green = Util.readLittleEndianUnsignedShort(dis);
			measureByteCount += 2; 
			countByte += 2;
			blue = Util.readLittleEndianUnsignedShort(dis);
			measureByteCount += 2; 
			countByte += 2;
			hasPointColorData = true;
			if (red < rgbMinR) {
				rgbMinR = red;
			}			
			if (green < rgbMinG) {
				rgbMinG = green;
			}
			if (blue < rgbMinB) {
				rgbMinB = blue;
			}
			if (red > rgbMaxR) {
				rgbMaxR = red;
			}			
			if (green > rgbMaxG) {
				rgbMaxG = green;
			}
			if (blue > rgbMaxB) {
				rgbMaxB = blue;
			}
			// Only format 8 adds a two-byte NIR value after blue.
			switch (pointDataFormatID){
			case 8:
				nir = Util.readLittleEndianUnsignedShort(dis);
				measureByteCount += 2; 
				countByte += 2;
				if (nir < rgbMinNIR) {
					rgbMinNIR = nir;
				}
				if (nir > rgbMaxNIR) {
					rgbMaxNIR = nir;
				}
				break;
			case 2:
			case 3:
			case 5:
			case 7:
				// これらは、NIRの数値を持たないフォーマットなので、何もしない。
				break;
			default:
				Chk.wrt("LASReader::readPonitDataRecord1 not yet support pointDataFormatID1=" + pointDataFormatID);	
			}
			break;
		default:
			Chk.wrt("LASReader::readPonitDataRecord1 not yet support pointDataFormatID1=" + pointDataFormatID);		
		}
		// Wave Packets（29バイト）
		byte[] waveData = null;
		// Formats 4 and 5 carry a 29-byte wave packet block, copied raw into a new array. The
		// other formats pass null.
		switch (pointDataFormatID){
		case 0:
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
			break;
		case 4:
		case 5:
			waveData = new byte[29];
			for (int i = 0; i < waveData.length; i++) {
				waveData[i] = dis.readByte();
				measureByteCount += 1;
				countByte++;
			}
			break;
		default:
			Chk.wrt("LASReader::readPonitDataRecord1 not yet support pointDataFormatID1=" + pointDataFormatID);	
		}
		// Bytes that the header's record length declares beyond the decoded fields are read and
		// dropped, so the next record starts in place. Example: format 3 decodes 34 bytes, so a
		// record length of 36 skips 2. Only the first such gap is logged. These skipped bytes are
		// not added to countByte or measureByteCount.
		int recordLength = lasHeader.getPointDataRecordLength();
		if (countByte < recordLength) {
			int diff = recordLength - countByte;
			for (int i = 0; i < diff; i++) {
					dis.readByte();
			}
			if (!pointRecordLengthChecked) {
				Chk.wrt("LASReader::readPonitDataRecord1 pointDataRecordLength=" + recordLength + "　countByte=" + countByte + " diff=" + diff );
				pointRecordLengthChecked = true;
			}
		}
		double xFactor = lasHeader.getXScaleFactor();
		double yFactor = lasHeader.getYScaleFactor();
		double zFactor = lasHeader.getZScaleFactor();
		double xOffset = lasHeader.getXOffset();
		double yOffset = lasHeader.getYOffset();
		double zOffset = lasHeader.getZOffset();
		int xFractionDigit = lasHeader.getDecimalPlaceX();
		int yFractionDigit = lasHeader.getDecimalPlaceY();
		int zFractionDigit = lasHeader.getDecimalPlaceZ();
		
		// Xscale factor
		double realX = Xi * xFactor + xOffset;
		double realY = Yi * yFactor + yOffset;
		double realZ = Zi * zFactor + zOffset;
		
		
		// Each coordinate goes through Fmt.fmt with the header's decimal places and is parsed back
		// to a double. As a result, x, y and z keep only what that text holds.
		String strX = Fmt.fmt(realX, xFractionDigit);
		String strY = Fmt.fmt(realY, yFractionDigit);
		String strZ = Fmt.fmt(realZ, zFractionDigit);
		double x = Double.parseDouble(strX);
		double y = Double.parseDouble(strY);
		double z = Double.parseDouble(strZ);
		// The same decoded values go to the container and, when set, to the processor. A null doc
		// skips the container.
		if (doc != null) {
			doc.processLasPoint(this.lasHeader, x, y, z, intensity, flags1, flags2, clf, scanAngleRank, udfData, scanAngle,
					sourceId, gpsTime,
					red, green, blue, nir,
					waveData);
		}
		
		if (lasPointProcessable != null) {
			LASPoint pt = new LASPoint(this.lasHeader, x, y, z, intensity, flags1, flags2, clf, scanAngleRank, udfData, scanAngle,
					sourceId, gpsTime,
					red, green, blue, nir,
					waveData);
			lasPointProcessable.processLasPoint(pt);		
		}
		return true;
	}
	
	public LASHeader getLasHeader() {
		return lasHeader;
	}

}
