/*
 * Parses an SL2 sonar log into an SL2Point array. readSl2File0 collects points from readSl2File1
 * and treats EOFException as the normal end of input. It returns null on any other IOException or
 * when no point was read. readSl2File1 skips an 8-byte file header and loops over records of fixed
 * field layout. Each little-endian value is read big-endian through DataInputStream and then
 * byte-swapped; the sonar payload is skipped, and one SL2Point is built per record, with depth and
 * altitude in meters and position converted from Mercator units to degrees.
 */
package ixdefen.file.sl2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * .sl2ファイル読取りクラス.
 *
 */
public class SL2ReadUtil {

	private static final double RAD_CONVERSION = 180.0 / Math.PI;   // 57.29577951308232
	/**
	 * Radius in meters used by both Mercator conversions; a raw coordinate divided by it gives
	 * radians.
	 */
	private static final double EARTH_RADIUS = 6356752.3142;

	private static final float FEET_TO_METERS = 0.3048F; // feet(フィート)をメートルに変換
	private static final float KNOTS = 1.852F; // knots(ノット)をkmに変換

    /**
     * SL2ファイル読取りメソッド.
     * @param sl2File 対象SL2ファイル.
     * @param action 進捗バー.
     * @param repo 出力先.
     * @return 取得されたSL2ファイルのPoint配列.
     */
    public static SL2Point[] readSl2File0(
    		File sl2File,
    		MeasurableAction action,
    		Reportable repo) {

		// Presized for a million points to limit regrowth on long logs.
		ArrayList arrayListSl2Point= new ArrayList(1000000);

		try {

			// A point is added only after every field of its record has been read, so a record cut
			// off by end of file is dropped, and the EOFException from that read ends the loop as
			// success.
			readSl2File1(
					sl2File,
					arrayListSl2Point,
					action,
					repo);

		} catch(EOFException e) {
		    // 終端に達したら正常と見なす。
		} catch(IOException e) {
			// IOExceptionが発生した時
			ErrorLog.println("SL2ReadUtil::readSl2File0 IOException " + e.toString());
			e.printStackTrace();
			return null;
		}

		// Empty means the file ended before the first complete record.
		if(arrayListSl2Point.isEmpty()) {
			ErrorLog.println("SL2ReadUtil::readSl2File0 arrayListSl2Point is empty");
			return null;
		}


		//------------------------------------------------------------
		// sl2File配列作成
		//------------------------------------------------------------

		Object[] object= arrayListSl2Point.toArray();
		SL2Point[] sl2Point= new SL2Point[object.length];

		System.arraycopy(object, 0, sl2Point, 0, object.length);

		// debug

		Chk.wrt(
		        "SL2ReadUtil::readSl2File0 slPoint.length = "
		        + Fmt.insertComma(sl2Point.length));

		// repo is optional here; the opened file and its point count are reported only when one is
		// given.
		if(repo != null) {
			repo.reportOpen(sl2File, "点数=" + Fmt.insertComma(sl2Point.length));
		}

		return sl2Point;
	}



	/**
	 * SL2ファイルをDataInputStreamで読み取るサブメソッド
	 * ファイル終端でEOFExceptionが発生するまで読み続けます。
	 */
	private static void readSl2File1(
			File sl2File,
			ArrayList arrayListSl2Point,
			MeasurableAction action,
			Reportable repo) throws IOException {

		int buffLength = 4096;

		// The progress total is the file size in bytes.
		if(action != null) {
			action.measureCountAll = sl2File.length();
			action.measureCountCurrent = 0;
		}

		DataInputStream dis= new DataInputStream(
				new FileInputStream(sl2File));

		// The first 8 bytes of the file are read into the buffer and discarded before the first
		// record.
		final int headerLength= 8;  // ヘッダ長
		// The buffer holds 4096 bytes; the sonar data is skipped rather than read into it.
		byte[] buffer= new byte[buffLength];
		int primaryCounter= 0;
		long timeFirst= -1;
		int counter= 0;

		// ヘッダ部読み飛ばし
		dis.read(buffer,0,headerLength);

		int channel;
		int frequency;

		// The loop has no exit test and ends only when a read throws, normally EOFException at end
		// of file. Every read advances the stream, so fields must be read in exactly this order
		// and width; removing or reordering a read, even of an unused value, shifts every later
		// field.
		while(true) {

			// readUnsignedShort assembles two bytes big-endian and the swap restores the file's
			// little-endian value: bytes 0x34 0x12 read as 0x3412 and swap to 0x1234.
			int headerChecksum = toBigEndianShortAsInt(dis.readUnsignedShort());
			int headerDataOffset= toBigEndianShortAsInt(dis.readUnsignedShort());
			int model = toBigEndianShortAsInt(dis.readUnsignedShort());
			int firmwareVersion = toBigEndianShortAsInt(dis.readUnsignedShort());
			int bottomIndex = toBigEndianShortAsInt(dis.readUnsignedShort());
			int topIndex = toBigEndianShortAsInt(dis.readUnsignedShort());
			int logHeaderFrameSize1 = toBigEndianShortAsInt(dis.readUnsignedShort());
			int pingNumber = toBigEndianShortAsInt(dis.readUnsignedShort());
			int dataOffset = toBigEndianShortAsInt(dis.readUnsignedShort());
			// The signed variants keep a short result, so values of 0x8000 and above become
			// negative when widened to int.
			int pingCheckSum = toBigEndianShort(dis.readShort());
			int packetSize = toBigEndianShort(dis.readShort());
			int finalOffset = toBigEndianShort(dis.readShort());
			int slice1 = toBigEndianShortAsInt(dis.readUnsignedShort());
			int triggerNumber = toBigEndianShortAsInt(dis.readUnsignedShort());
			int slice2 = toBigEndianShort(dis.readShort());
			int slice3 = toBigEndianShort(dis.readShort());
			channel = toBigEndianShort(dis.readShort());
			int dataSize = toBigEndianShort(dis.readShort());
			int freqAndOffset = toBigEndianInt(dis.readInt());
			// Floats are read raw into the buffer, assembled little-endian, and then reinterpreted
			// as IEEE float bits.
			dis.read(buffer, 0, 4);
			float hposition = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			dis.read(buffer, 0, 4);
			float vposition = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			int waterTemp_status = toBigEndianInt(dis.readInt());
			int gpsData = toBigEndianInt(dis.readInt());
			// Single bytes need no swap; readByte is signed, so a stored 200 reads as -56.
			int gain1 = dis.readByte();
			frequency = dis.readByte();
			int unitSize = dis.readByte();
			int specTemp = dis.readByte();
			int timeSecond = toBigEndianInt(dis.readInt());
			dis.read(buffer, 0, 4);
			float heading = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			// This float is scaled from feet to meters and becomes the depth stored in the point.
			float waterDepth= heading * FEET_TO_METERS;
			int timeMs = toBigEndianInt(dis.readInt());
			int basemap = toBigEndianShortAsInt(dis.readShort());
			int fileEndLocation = toBigEndianInt(dis.readInt());
			int lineNumber = toBigEndianShortAsInt(dis.readUnsignedShort());
			dis.read(buffer, 0, 4);
			float transducerSep = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			dis.read(buffer, 0, 4);
			float transducerDepth = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			dis.read(buffer, 0, 4);
			float gpsAltitude = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			dis.read(buffer, 0, 4);
			float speed = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			long speedStatus = toBigEndianShortAsInt(dis.readUnsignedShort());
			long leftThreshold = toBigEndianShortAsInt(dis.readUnsignedShort());
			dis.read(buffer, 0, 4);
			float bottomPick= Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			dis.read(buffer, 0, 4);
			float waterTemperature = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			// Longitude and latitude are 32-bit Mercator values, converted to degrees right after
			// reading.
			int longitudeInt= toBigEndianInt(dis.readInt());
			double longitude= toLongitude(longitudeInt);
			int latitudeInt= toBigEndianInt(dis.readInt());
			double latitude= toLatitude(latitudeInt);
			dis.read(buffer, 0, 4);
			float speedCorrection = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			dis.read(buffer, 0, 4);
			float headingDegrees = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			double hdeg= Math.toDegrees(headingDegrees);

			dis.read(buffer, 0, 4);
			float altitudeF= Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			// Altitude is also converted from feet to meters; 10 ft gives 3.048 m.
			float altitude= altitudeF * FEET_TO_METERS;
			dis.read(buffer, 0, 4);
			float mapHeading = Float.intBitsToFloat(toBigEndianInt(buffer, 0));
			double mhdeg= Math.toDegrees(mapHeading);

			int bitmask= toBigEndianShortAsInt(dis.readUnsignedShort());
			int mapStatus= toBigEndianShortAsInt(dis.readUnsignedShort());
			int descriptionNumber= toBigEndianShortAsInt(dis.readUnsignedShort());
			int reserved= toBigEndianShortAsInt(dis.readUnsignedShort());
			int filePosition= toBigEndianInt(dis.readInt());
			// ソナーデータ部読み飛ばし
			dis.skipBytes(dataSize);
			if(channel == 0) {
				for(int iii=0 ; iii<dataSize ; iii++) {
				}
				++primaryCounter;
				if(primaryCounter%8==0) {
				}
			}


			//------------------------------------------------------------
			// 時刻検査
			//------------------------------------------------------------


			// timeFirstをセット
			// Widening to long before multiplying by 1000 avoids int overflow. For example,
			// 3,000,000 s gives 3,000,000,000 ms, which exceeds Integer.MAX_VALUE.
			long time= (long)timeSecond* 1000;

			// The first record's time becomes timeFirst; later records with the same time keep it
			// as read, and a time after timeFirst is logged but still used unchanged.
			if(timeFirst < 0) {
				timeFirst= time;
			} else if(time==timeFirst) {
			    // 同一時刻はそのまま
			} else if(time < timeFirst){
			    time= timeFirst + (long)timeSecond;
			} else {
			    ErrorLog.println(
			            "SL2ReadUtil::readSl2File1 unknwon tmpTmp="
			            + time + " timeFirst=" + timeFirst);
			}

			// Date takes milliseconds since the epoch.
			Date date = new Date(time);

			//------------------------------------------------------------
			// SL2Point生成
			//------------------------------------------------------------

			SL2Point sl2Point= new SL2Point(
					(short)channel,
					frequency,
					date,
					waterDepth,
					waterTemperature,
					longitude, // degrees longitude (convertedValue)
                    latitude,  // degrees latitude (convertedValue)
                    altitude,
                    bitmask);

			arrayListSl2Point.add(sl2Point);

			counter++;

			// A debug line every 10,000 records.
			if(counter%10000==0) {
				Chk.wrt(
				        "SL2ReadUtil::readSl2File1 counter = "
				        + Fmt.insertComma(counter));
			}

			// 進捗セット
			if(action != null) {
				// Progress advances by a fixed amount per record, measured against the file length
				// set as the total.
				action.measureCountCurrent+= 2118;
			}
		}
	}
	/**
	 * バイト順を入れ替えて int 型に変換する。
	 */
	private static int toBigEndianShortAsInt(int src){
		// Swaps the two low bytes, e.g. 0x1234 becomes 0x3412; higher bits are masked off, so a
		// sign-extended short gives the same result as its unsigned value.
		return (
				(((src) & 0xff00) >> 8) & 0x00ff
		)|((
				((src) & 0x00ff) << 8) & 0xff00
		);
	}
	/**
	 * Same swap kept as a short: 0x8001 becomes 0x0180, and 0x0080 becomes 0x8000, which is
	 * negative.
	 */
	private static short toBigEndianShort(short src){
		return (short)((
				(((src) & 0xff00) >> 8) & 0x00ff
		)|((
				((src) & 0x00ff) << 8) & 0xff00
		));
	}
	private static long toBigEndianLong(int src){
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(src);
        bb.flip();
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getLong();
	}
	/**
	 * ByteBuffer writes big-endian by default, so reading back little-endian reverses the four
	 * bytes: 0x11223344 becomes 0x44332211.
	 */
	private static int toBigEndianInt(int src){
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(src);
        bb.flip();
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
	}
	/**
	 * little-endian 型のバイト列を int 型に変換する。
	 */
	private static int toBigEndianInt(byte[] src, int pos){
		// src[pos] is the lowest byte, so the bytes 0x44, 0x33, 0x22, 0x11 give 0x11223344.
		return (
				(((src[pos+3]) & 0xff) << 24) & 0xff000000
		)|(
				(((src[pos+2]) & 0xff) << 16) & 0x00ff0000
		)|(
				(((src[pos+1]) & 0xff) << 8) & 0x0000ff00
		)|(
				((src[pos]) & 0xff) & 0x000000ff
		);
	}
	private static long toBigEndianLong(byte[] src, int pos){
		return (long)(
				(((src[pos+3]) & 0xff) << 24) & 0xff000000
		)|(
				(((src[pos+2]) & 0xff) << 16) & 0x00ff0000
		)|(
				(((src[pos+1]) & 0xff) << 8) & 0x0000ff00
		)|(
				((src[pos]) & 0xff) & 0x000000ff
		);
	}
    // メルカトル座標値を経度(度)に変換する。
    private static double toLongitude(int longitudeInt) {
    	double longitudeDouble= longitudeInt;
        // Inverse Mercator for x, dividing by the radius and converting radians to degrees; a raw
        // 1,000,000 gives about 9.01 degrees.
        return (longitudeDouble / EARTH_RADIUS) * RAD_CONVERSION;
    }
    // メルカトル座標値を緯度(度)に変換する。
    private static double toLatitude(int latitudeInt) {
        double latitudeDouble= latitudeInt;
        // Inverse Mercator for y, 2·atan(exp(y/R)) − π/2; a raw 0 gives 2·atan(1) − π/2 = 0, the
        // equator.
        double latitudeRadian= (Math.atan(Math.exp(latitudeDouble / EARTH_RADIUS)) * 2) - (Math.PI / 2);

        return latitudeRadian * RAD_CONVERSION;
    }
}
