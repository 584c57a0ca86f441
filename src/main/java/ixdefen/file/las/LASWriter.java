/*
 * Writes LAS files as a header block followed by one fixed-layout binary record per point.
 * saveLasFile1 maps the point format to its record length, builds or updates a header, ties the
 * points to it, and chooses scale factors and offsets from the points' bounding box. It then opens
 * the file and hands off to saveLasFile2, which writes the public header block and calls
 * saveLasFile3Point to write each record through saveLasFile4Point. The header's format, scales
 * and offsets are shared state read back for every record, so they must be set before any point is
 * written.
 */
package ixdefen.file.las;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/**
 * LASファイルに出力するクラス。
 */
public class LASWriter{

	/**
	 * LASファイルに出力する。
	 * @return カウント数。ファイルを作れなかった時 -1 を返す。
	 */
	public int saveLasFile0(
			byte[] generationSoftware,
			long variableLengthRecordCount,
			int pointDataFormatID,
			byte[] variableLengthRecord,
			LASPoint[] lasPoint,
			File fileSaveLas,
			boolean licensed,
			MeasurableAction measurableAction
	){
		// Passes a null header, so saveLasFile1 always builds a new one on this path.
		return saveLasFile1(
				null,
				lasPoint,
				generationSoftware,
				variableLengthRecordCount,
				pointDataFormatID,
				variableLengthRecord,
				fileSaveLas,
				licensed,
				measurableAction
		);
	}

	/**
	 * LASファイルに出力する。
	 * 成功の時、点数を返す。失敗の時 -1 を返す。
	 */
	public int saveLasFile1(
			LASHeader lasHeaderAppoint,
			LASPoint[] lasPoint0,
			byte[] generationSoftware,
			long variableLengthRecordCount,
			int pointDataFormatID,
			byte[] variableLengthRecord,
			File fileSaveLas,
			boolean licensed,
			MeasurableAction measurableAction
	){
		// The license reduction runs first, so the record count, bounds and output all use the
		// reduced array.
		LASPoint[] lasPoint = LASPointUtil.reduceForLicense( lasPoint0, licensed );

		int pointDataRecordLength = 0;
		// Record byte lengths for LAS point formats 0 to 8; any other ID is rejected before a file
		// is created.
		switch( pointDataFormatID ){
			case 0: pointDataRecordLength = 20; break;
			case 1: pointDataRecordLength = 28; break;
			case 2: pointDataRecordLength = 26; break;
			case 3: pointDataRecordLength = 34; break;
			case 4: pointDataRecordLength = 57; break;
			case 5: pointDataRecordLength = 63; break;
			case 6: pointDataRecordLength = 30; break;
			case 7: pointDataRecordLength = 36; break;
			case 8: pointDataRecordLength = 38; break;
			default:
				ErrorLog.println("LASWriter::saveLasFile1 not yet support pointDataFormatID = "+pointDataFormatID);
				return -1;
		}
		// A null or empty array after reduction returns -1 without creating a file.
		if( lasPoint == null || lasPoint.length == 0 ){
			ErrorLog.println("LASWriter::saveLasFile1 null lasPoint");
			return -1;
		}
		long numberOfPointRecords00 = lasPoint.length;

		
		LASHeader lasHeaderSave = null;
		if( lasHeaderAppoint == null ){
			lasHeaderSave = new LASHeader(
				generationSoftware,
				variableLengthRecordCount,
				pointDataFormatID,
				pointDataRecordLength,
				numberOfPointRecords00,
				variableLengthRecord
			);
		}else{
			// A caller-supplied header is reused and changed in place, so the caller sees the new
			// values after the call.
			lasHeaderSave = lasHeaderAppoint;
			
			lasHeaderSave.setGenerationSoftware0( generationSoftware );
			lasHeaderSave.setNumberOfVariableLengthRecords( variableLengthRecordCount );
			lasHeaderSave.setPointDataFormatID1( pointDataFormatID );
			lasHeaderSave.setPointDataRecordLength( pointDataRecordLength );
			lasHeaderSave.setNumberOfPointRecords00( numberOfPointRecords00 );
			lasHeaderSave.setValiableLengthRecord( variableLengthRecord );
		}
		// ヘッダのない点(座標から作った点)を保存用ヘッダに結びつける。ヘッダのある点はそのまま。
		for( int ii = 0; ii < lasPoint.length; ii++ ){
			lasPoint[ii].setLasHeaer( lasHeaderSave );
		}

		// All points are counted as first returns, at index 0.
		lasHeaderSave.setNumberOfPointsByReturn20( 0, numberOfPointRecords00 );

		Rect3d rect3dPoint = new Rect3d();
		// This bounding box drives the scale and offset choice here and is also passed on to the
		// header block writer.
		rect3dPoint.expand( lasPoint );
		// For extents that look like degrees, XY use a 1e-8 step and offsets truncated to whole
		// arcseconds: minX 139.7654 gives 503155.44, truncated to 503155, then divided to
		// 139.765277...
		if( DecimalLatitudeAndLongitude.mayBeBl(
				rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY ) ){
			lasHeaderSave.setXScaleFactor( 1.0e-8 );
			lasHeaderSave.setYScaleFactor( 1.0e-8 );
			lasHeaderSave.setZScaleFactor( 0.0001 );
			double xOffset = ((int)(rect3dPoint.minX * 3600.0)) / 3600.0;
			double yOffset = ((int)(rect3dPoint.minY * 3600.0)) / 3600.0;
			int zOffset = 0;
			// Z offset rounds down for negatives: minZ -3.2 becomes -4.2, then -4.
			if( rect3dPoint.minZ >= 0 ){
				zOffset = (int) rect3dPoint.minZ;
			}else{
				zOffset = (int)( rect3dPoint.minZ - 1.0 );
			}
			lasHeaderSave.setXOffset( xOffset );
			lasHeaderSave.setYOffset( yOffset );
			lasHeaderSave.setZOffset( zOffset );
		}else{
			// In the projected case all axes use a 0.0001 step and the offsets are the
			// whole-number parts of the minima.
			lasHeaderSave.setXScaleFactor( 0.0001 );
			lasHeaderSave.setYScaleFactor( 0.0001 );
			lasHeaderSave.setZScaleFactor( 0.0001 );
			int xOffset = 0;
			int yOffset = 0;
			int zOffset = 0;
			// 座標Ｘが-107,-1080のようにマイナスの値の時、(int)-1.0E-5は 0 になってしまうので -1 とする。  
			if( rect3dPoint.minX >= 0 ){
				xOffset = (int) rect3dPoint.minX;
			}else{
				xOffset = (int)( rect3dPoint.minX - 1.0 );
			}
			if( rect3dPoint.minY >= 0 ){
				yOffset = (int) rect3dPoint.minY;
			}else{
				yOffset = (int)( rect3dPoint.minY - 1.0 );
			}
			// Z uses the same rule: minZ -3.2 gives offset -4, and minZ 12.7 gives 12.
			if( rect3dPoint.minZ >= 0 ){
				zOffset = (int) rect3dPoint.minZ;
			}else{
				zOffset = (int)( rect3dPoint.minZ - 1.0 );
			}
			lasHeaderSave.setXOffset( xOffset );
			lasHeaderSave.setYOffset( yOffset );
			lasHeaderSave.setZOffset( zOffset );
		}

		try{
			// This creates or truncates the file; an IOException during open or write returns -1.
			FileOutputStream fos = new FileOutputStream( fileSaveLas );
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			DataOutputStream dos = new DataOutputStream( bos );

			int count = saveLasFile2( lasHeaderSave, lasPoint, rect3dPoint, fileSaveLas, dos, measurableAction );

			// Closing flushes the buffered stream, so the count is returned only once all bytes
			// have been pushed out.
			dos.close();
			
			return count;
		}catch( IOException ioe ){
			return -1;
		}
	}

	private int saveLasFile2(
		LASHeader lasHeaderSave,
		LASPoint[] lasPoint,
		Rect3d rect3dPoint,
		File fileSaveLas,
		DataOutputStream dataOutputStream,
		MeasurableAction measurableAction
	) throws IOException {
		// The header block is written first, so the point records follow it directly in the
		// stream.
		lasHeaderSave.writePublicHeaderBlock(
				lasPoint, rect3dPoint, fileSaveLas, dataOutputStream );

		return saveLasFile3Point( lasHeaderSave, lasPoint, dataOutputStream, measurableAction );
	}
	private int saveLasFile3Point(
		LASHeader lasHeader,
		LASPoint[] lasPoint,
		DataOutputStream dataOutputStream,
		MeasurableAction measurableAction
	) throws IOException {
		if( measurableAction != null ){
			measurableAction.measureCountAll = lasPoint.length;
		}
		int count = 0;
		for( int ii = 0; ii < lasPoint.length; ii++ ){
			if( measurableAction != null ){
				measurableAction.measureCountCurrent = ii;
			}
			boolean ok = saveLasFile4Point( lasHeader, lasPoint[ii], dataOutputStream );
			// Stops at the first false and returns the number written so far; saveLasFile4Point as
			// shown always returns true.
			if( ! ok ){
				return count;
			}
			++count;
		}
		return count;
	}
	
	private boolean saveLasFile4Point(
			LASHeader lasHeader,
			LASPoint lasPoint,
			DataOutputStream dataOutputStream
	) throws IOException {
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		int countByte = 0;
		double scaleFactorX = lasHeader.getXScaleFactor();
		double scaleFactorY = lasHeader.getYScaleFactor();
		double scaleFactorZ = lasHeader.getZScaleFactor();
		double offsetX = lasHeader.getXOffset();
		double offsetY = lasHeader.getYOffset();
		double offsetZ = lasHeader.getZOffset();
		// Encoding subtracts the offset, divides by the scale and rounds. Example: x 1234.56789
		// with offset 1234 and scale 0.0001 gives 5678.9, rounded to 5679.
		double x0 = lasPoint.x - offsetX;
		double y0 = lasPoint.y - offsetY;
		double z0 = lasPoint.z - offsetZ;
		double x1 = x0 / scaleFactorX;
		double y1 = y0 / scaleFactorY;
		double z1 = z0 / scaleFactorZ;

		long l2X = Math.round( x1 );
		long l2Y = Math.round( y1 );
		long l2Z = Math.round( z1 );
		// Narrowed to the 32-bit integers stored in the record.
		int x2 = (int) l2X;
		int y2 = (int) l2Y;
		int z2 = (int) l2Z;

		Util.writeLittleEndian( x2, dataOutputStream );
		countByte += 4;
		Util.writeLittleEndian( y2, dataOutputStream );
		countByte += 4;
		Util.writeLittleEndian( z2, dataOutputStream );
		countByte += 4;
				
		Util.writeLittleEndianUnsignedShort( lasPoint.getIntensity(), dataOutputStream );
		countByte += 2;
		// Formats 6 to 8 follow this byte with an extra flag byte; formats 0 to 5 do not.
		dataOutputStream.writeByte( lasPoint.getByte5678() );
		countByte += 1;
		switch( pointDataFormatID ){
			case  0: break;
			case  1: break;
			case  2: break;
			case  3: break;
			case  4: break;
			case  5: break;
			case  6:
			case  7:
			case  8:
				dataOutputStream.writeByte( lasPoint.getByte9012() );
				countByte += 1;
				break;
		}

		dataOutputStream.writeByte( lasPoint.getClassification() );
		countByte += 1;
		// Field order differs by format: 0 to 5 write a one-byte scan angle and then user data,
		// while 6 to 8 write user data and then a two-byte scan angle.
		switch( pointDataFormatID ){
			case  0:
			case  1:
			case  2:
			case  3:
			case  4:
			case  5:
				dataOutputStream.writeByte( lasPoint.getScanAngleRank() );
				countByte += 1;
				dataOutputStream.writeByte( lasPoint.getUserData() );
				countByte += 1;
				break;
			case  6:
			case  7:
			case  8:
				dataOutputStream.writeByte( lasPoint.getUserData() );
				countByte += 1;
				
				Util.writeLittleEndian( lasPoint.getScanAngleShort(), dataOutputStream );
				countByte += 2;
				break;
		}

		Util.writeLittleEndianUnsignedShort( lasPoint.getPointSourceID() , dataOutputStream );
		countByte += 2;
		
		// An 8-byte GPS time is written for every format except 0 and 2.
		switch( pointDataFormatID ){
			case  0:
			case  2: break;
			case  1:
			case  3:
			case  4:
			case  5:
			case  6:
			case  7:
			case  8:
				Util.writeLittleEndian( lasPoint.getGPSTimes(), dataOutputStream );
				countByte += 8;
				break;
			default:
				Chk.wrt("LASWriter::saveLasFile4Point gps not yet support pointDataFormatID="+pointDataFormatID );
				break;
		}

		// RGB goes into formats 2, 3, 5, 7 and 8, and format 8 also adds NIR.
		switch( pointDataFormatID ){
			case  0: break;
			case  1: break;
			case  2:
			case  3:
			case  5:
			case  7:
			case  8:
				Util.writeLittleEndianUnsignedShort( lasPoint.colorR, dataOutputStream );
				countByte += 2;
				Util.writeLittleEndianUnsignedShort( lasPoint.colorG, dataOutputStream );
				countByte += 2;
				Util.writeLittleEndianUnsignedShort( lasPoint.colorB, dataOutputStream );
				countByte += 2;
				switch( pointDataFormatID ){
					case  8: 
						Util.writeLittleEndianUnsignedShort( lasPoint.colorNIR, dataOutputStream );
						countByte += 2;
						break;
				}
				break;
			case  4: break;
			case  6: break;
			default:
				Chk.wrt("LASWriter::saveLasFile4Point color not yet support pointDataFormatID = "+pointDataFormatID );
				break;
		}

		// Only formats 4 and 5 carry the waveform packet, written byte by byte in full.
		switch( pointDataFormatID ){
			case  0: break;
			case  1: break;
			case  2: break;
			case  3: break;
			case  6: break;
			case  7: break;
			case  8: break;
			case  4:
			case  5:
				byte[] waveformPacket = lasPoint.getWaveformPacket29();
				for( int ii = 0; ii < waveformPacket.length; ii++ ){
					dataOutputStream.writeByte( waveformPacket[ii] );
					countByte += 1;
				}
				break;
			default:
				Chk.wrt("LASWriter::saveLasFile4Point Waveform Packet pointDataFormatID="+pointDataFormatID );
				break;
		}

		// Byte tally check: format 0 sums 4+4+4+2+1+1+1+1+2 = 20, equal to its record length. A
		// shortfall is only logged, and the record is not padded.
		int pointDataRecordLength = lasHeader.getPointDataRecordLength();

		if( countByte < pointDataRecordLength ){
			Chk.wrt("LASWriter::saveLasFile4Point diff countByte="+countByte+" pointDataRecordLength="+pointDataRecordLength );
		}
		return true;
	}

}
