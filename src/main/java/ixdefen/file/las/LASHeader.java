/*
 * Parses and writes the public header block of a LAS point-cloud file, keeping each header field
 * as an instance field. readPublicHeaderBlock reads the fields in file order and counts the bytes
 * it consumes. It reads the extra 1.3 and 1.4 fields by version, derives decimal places from the
 * scale factors, and then keeps every remaining byte up to the point data as one raw
 * variable-length-record blob. readPublicHeaderBlock_VLRs walks that blob only to report it.
 * writePublicHeaderBlock writes the header back from the stored fields plus the caller's points
 * and bounds, picks the header size from versionMinor, and appends the same blob, so the blob and
 * its record count carry over from a read or from the constructor to a write.
 */
package ixdefen.file.las;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Public header block of a LAS file (versions 1.2 to 1.4), together with the
 * raw variable length records that follow it.
 */
public class LASHeader {

	/**
	 * The writer always writes major version 1, while the minor version chooses the header size
	 * and which trailing fields are read and written.
	 */
	private static final int VERSION_MAJOR = 1;
	private static final int VERSION_MINOR_2 = 2;
	private static final int VERSION_MINOR_3 = 3;
	private static final int VERSION_MINOR_4 = 4;

	/**
	 * These byte counts match the bytes each version's read path consumes: the fields common to
	 * all versions total 227, version 1.3 adds an 8-byte waveform offset to make 235, and version
	 * 1.4 adds 8+4+8+15*8 = 140 more to make 375.
	 */
	private static final int HEADER_BYTE_COUNT_2 = 227;// header size of LAS 1.2
	private static final int HEADER_BYTE_COUNT_3 = 235;// header size of LAS 1.3
	private static final int HEADER_BYTE_COUNT_4 = 375;// header size of LAS 1.4
	/**
	 * This is an absolute tolerance used when matching a scale factor to a known value, so
	 * 0.0100000000001 still counts as 1.0e-2.
	 */
	private static final double LAS_XYZ_TOLERANCE = 1.0e-10;
	
	static final double SCALE_FACTOR_4 = 0.0001;
	static final double SCALE_FACTOR_8 = 0.00000001;

	/**
	 * The trailing comments give each field's on-disk width; unsigned shorts are held in int and
	 * unsigned 32-bit values in long, so Java's signed types never see a negative value.
	 */
	private int fileSourceID = 0;//Unsigned Short    (2 bytes)
	private int globalEncoding = 0;//Unsigned Short    (2 bytes)
	private long projectIdGuidData1 = 0;//Unsigned Long Integer   (4 bytes)
	private int projectIdGuidData2 = 0;//Unsigned Short    (2 bytes)
	private int projectIdGuidData3 = 0;//Unsigned Short    (2 bytes)
	/**
	 * The writer zeroes GUID parts 1 to 3 but writes these 8 bytes exactly as held, so bytes read
	 * from a source file survive a rewrite.
	 */
	private byte[] projectIdGuidData4 = new byte[8];//Unsigned Char    (8 bytes)
	/**
	 * The default version is 1.2; readPublicHeaderBlock overwrites both bytes from the file, and
	 * writePublicHeaderBlock uses versionMinor to lay out its output.
	 */
	private byte versionMajor = VERSION_MAJOR;//Unsigned Char    (1 bytes)
	private byte versionMinor = (byte)VERSION_MINOR_2;//Unsigned Char    (1 bytes)
	private byte[] systemIdentifier = new byte[32];//Character    (32 bytes)
	private byte[] generationSoftware = new byte[32];//Character    (32 bytes)
	private int fileCreationDayOfYear;//Unsigned Short    (2 bytes)
	private int fileCreationYear;//Unsigned Short    (2 bytes)
	private int headerSize;//Unsigned Short    (2 bytes)
	private long offsetToPointData;//Unsigned Long Integer   (4 bytes)
	/**
	 * This holds a count of records, not a byte length; the length of the blob is
	 * valiableLengthRecord.length.
	 */
	private long numberOfVariableLengthRecords = 0;//Unsigned Long Integer   (4 bytes)
	/**
	 * The value -1 means not yet set; hasGpsTime and hasRGB log it as unsupported and return
	 * false.
	 */
	private int pointDataFormatID = -1;//Unsigned Char    (1 bytes)
	private int pointDataRecordLength;//Unsigned Short    (2 bytes)
	private long numberOfPointRecords;//Unsigned Long Integer   (4 bytes)
	/**
	 * These are the five legacy 32-bit per-return counts; the writer emits them as stored only for
	 * version 1.4 output.
	 */
	private long[] numberOfPointsByReturn = new long[5];//Unsigned Long Integer   (4*5 bytes)
	private double xScaleFactor = 1.0;//Double  (8 bytes)
	private double yScaleFactor = 1.0;//Double  (8 bytes)
	private double zScaleFactor = 1.0;//Double  (8 bytes)
	private double xOffset = 0.0;//Double  (8 bytes)
	private double yOffset = 0.0;//Double  (8 bytes)
	private double zOffset = 0.0;//Double  (8 bytes)
	/**
	 * This field stays null until a header has been read, and it is then built from the file's
	 * max/min values.
	 */
	private Rect3d rect3dHeader;
	//maxX,minX,maxY,minY,maxZ,minZ
	//Max:Min:Double  (8*6 bytes)
	
	private long startOfWaveformDataPacketRecord;//Unsigned long long  (8 bytes)
	private long startOfFirstExtendedVariableLengthRecord;//Unsigned long long  (8 bytes)
	private long numberOfExtendedVariableLengthRecords;//Unsigned long  (4 bytes)
	private long numberOfExtendedPointRecords;//Unsigned long long  (8 bytes)
	/**
	 * This array stays null unless a version 1.4 header has been read.
	 */
	private long[] numberOfExtendedPointsByReturn = null  ;// Unsigned long long  (8*15 bytes), List of the number of points for each return
	/**
	 * These three fields are set only by readPublicHeaderBlock and stay 0 before a read.
	 */
	private int decimalPlaceX;
	private int decimalPlaceY;
	private int decimalPlaceZ;	
	
	/**
	 * These are the raw bytes between the end of the fixed header fields and the start of the
	 * point data, stored and written back verbatim.
	 */
	private byte[] valiableLengthRecord = null;
	
	/**
	 * Only the GUID tail, the system identifier and the legacy return counts are zeroed here;
	 * generationSoftware keeps its freshly allocated contents.
	 */
	LASHeader() {
		for ( int i = 0; i < projectIdGuidData4.length; i++ ) {
			projectIdGuidData4[i] = 0;
		}
		for ( int i = 0; i < systemIdentifier.length; i++ ) {
			systemIdentifier[i] = 0;
		}
		for ( int i = 0; i < numberOfPointsByReturn.length; i++ ) {
			numberOfPointsByReturn[i] = 0;
		}
	}
	
	/**
	 * This constructor prepares a header for writing: it stores the second argument in the VLR
	 * count field and keeps valiableLengthRecord0 by reference, and the scale factors and offsets
	 * stay at 1.0 and 0.0 unless the setters are called.
	 */
	LASHeader( byte[] generationSoftware0, long allPublicVariableLengthRecordBytes, int pointDataFormatID0,
		int pointDataRecordLength0,long numberOfAllPoints,byte[] valiableLengthRecord0) {
		this();//配列numberOfPointsByReturnはこれで値が与えられる
		setGenerationSoftware0(generationSoftware0);
		numberOfVariableLengthRecords = allPublicVariableLengthRecordBytes;
		pointDataFormatID = pointDataFormatID0;
		pointDataRecordLength = pointDataRecordLength0;
		numberOfPointRecords = numberOfAllPoints;
		valiableLengthRecord = valiableLengthRecord0;
	}

	public int getGlobalEncoding(){
		return globalEncoding;
	}

	public byte getVesionMajor0() {
		return versionMajor;
	}

	public byte getVesionMinorr0() {
		return versionMinor;
	}

	public byte[] getGenerationSoftware0(){
		return generationSoftware;
	}

	/**
	 * For a non-null array, the method clears all 32 bytes and copies at most 32, so a 10-byte
	 * input leaves bytes 10 to 31 zero. For null, it copies the application name and version in
	 * the platform charset, truncated to 32 bytes, without clearing the old bytes first.
	 */
	void setGenerationSoftware0( byte[] byteArray ){
		if ( byteArray != null ) {
			int len0 = generationSoftware.length;
			for ( int i = 0; i < len0; i++ ) {
				generationSoftware[i] = 0;
			}
			int len1 = byteArray.length;
			int len2 = ( len0 < len1 )? len0 : len1;
			for ( int i = 0; i < len2; i++ ) {
				generationSoftware[i] = byteArray[i];
			}
		}
		else {
			String genSoftware = RunEnvironment.getApplicationName() + " " + RunEnvironment.getApplicationVersion();
			byte byteArray2[] = genSoftware.getBytes();
			for ( int i = 0; i < byteArray2.length; i++ ) {
				if ( i >= generationSoftware.length ) {
					break;
				}
				generationSoftware[i] = byteArray2[i];
			}
		}
	}

	final long getOffsetToPointData(){
		return offsetToPointData;
	}

	public final long getNumberOfVariableLengthRecords(){
		return numberOfVariableLengthRecords;
	}

	void setNumberOfVariableLengthRecords( long n0 ){
		this.numberOfVariableLengthRecords = n0;
	}

	public final int getPointDataFormatID1(){
		return this.pointDataFormatID;
	}

	void setPointDataFormatID1( int n0 ){
		this.pointDataFormatID = n0;
	}
	
	/**
	 * Formats 1 and 3 to 8 return true and formats 0 and 2 return false; any other ID, such as the
	 * initial -1, is logged and returns false.
	 */
	public boolean hasGpsTime() {
		switch ( this.pointDataFormatID ) {
		case 0: 
		case 2:
			return false;
		case 1: 
		case 3: 
		case 4:
		case 5: 
		case 6: 
		case 7: 
		case 8: 
			return true;
		default:
			ErrorLog.println( "LASHeader::hasGpsTime not yet support pointDataFormatID1=" + pointDataFormatID );
			return false;
		}
	}

	/**
	 * Only bit 0 of the global encoding is tested: a value of 0 gives true (GPS week time) and 1
	 * gives false, the same split the reader reports.
	 */
	public boolean isGpsTimeWeek(){
		if ( this.globalEncoding % 2 == 0 ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Formats 2, 3, 5, 7 and 8 return true; 0, 1, 4 and 6 return false; any other ID is logged and
	 * returns false.
	 */
	public boolean hasRGB() {
		switch ( pointDataFormatID ) {
		case 0:
		case 1:
		case 4:
		case 6:
			return false;
		case 3:
		case 5:
		case 7:
		case 8:
		case 2:
			return true;
		default:
			ErrorLog.println( "LASHeader::hasRGB not yet suuport pointDataFormatID1 = " + pointDataFormatID );
			return false;
		}
	}

	final int getPointDataRecordLength( ){
		return pointDataRecordLength;
	}

	void setPointDataRecordLength( int n0 ){
		this.pointDataRecordLength = n0;
	}

	public final long getNumberOfPointRecords(){
		return numberOfPointRecords;
	}

	void setNumberOfPointRecords00( long n0 ){
		this.numberOfPointRecords = n0;
	}

	 /**
	  * An index outside 0 to 4 is logged and ignored instead of throwing; the values set here are
	  * what a version 1.4 write emits.
	  */
	 final void setNumberOfPointsByReturn20( int index, long value ){
		if ( index >= 0	&& index < numberOfPointsByReturn.length ) {
			numberOfPointsByReturn[index] = value;
		}
		else {
			ErrorLog.println( "LASHeader::setNumberOfPointsByReturn20 index=" + index );
		}
	}

	final double getXScaleFactor(){
		return xScaleFactor;
	}

	final void setXScaleFactor( double d ){
		xScaleFactor = d;
	}

	final double getYScaleFactor(){
		return yScaleFactor;
	}

	final void setYScaleFactor( double d ){
		yScaleFactor = d;
	}

	final double getZScaleFactor(){
		return zScaleFactor;
	}

	final void setZScaleFactor( double d ){
		zScaleFactor = d;
	}

	final double getXOffset(){
		return xOffset;
	}

	final void setXOffset( double d ){
		xOffset = d;
	}

	final double getYOffset(){
		return yOffset;
	}

	final void setYOffset( double d ){
		yOffset = d;
	}

	final double getZOffset(){
		return zOffset;
	}

	final void setZOffset( double d ){
		zOffset = d;
	}

	/**
	 * The method returns a clone so callers cannot change the stored bounds, and it returns null
	 * with a log entry if no header has been read yet.
	 */
	public final Rect3d getRect3dHeader(){
		if ( rect3dHeader != null) {
			return (Rect3d)rect3dHeader.clone();//clone()でrect3dを改訂で変更されるのを防ぐ
		}
		else {
			ErrorLog.println( "LASHeader::);getRect3dHeader rect3dHeader is null" );
			return null;
		}
	}

	final int getDecimalPlaceX(){
		return this.decimalPlaceX;
	}

	final int getDecimalPlaceY(){
		return this.decimalPlaceY;
	}

	final int getDecimalPlaceZ(){
		return this.decimalPlaceZ;
	}
	
	/**
	 * The stored array itself is returned, so any change to it alters what writePublicHeaderBlock
	 * appends.
	 */
	public final byte[] getValiableLengthRecord(){
		return valiableLengthRecord;
	}
	
	void setValiableLengthRecord(byte[] vlrs) {
		this.valiableLengthRecord= vlrs;
	}

	// Reads the public header block and the variable length records up to the point data.
	// Returns the number of bytes read, or -1 if the file signature is not "LASF".
	int readPublicHeaderBlock( DataInputStream in, File f, Reportable scene, boolean printFlag ) 
	throws IOException
	{
		// valueIndex counts every byte consumed and is compared at the end with offsetToPointData
		// to find how many variable-length-record bytes follow the fixed fields.
		int valueIndex = 0;		
		byte byteX0 = in.readByte();
		valueIndex += 1;
		byte byteX1 = in.readByte();
		valueIndex += 1;
		byte byteX2 = in.readByte();
		valueIndex += 1;
		byte byteX3 = in.readByte();
		valueIndex += 1;
		byte[] byte4 = new byte[4];
		byte4[0] = byteX0;
		byte4[1] = byteX1;
		byte4[2] = byteX2;
		byte4[3] = byteX3;
		// The four bytes are decoded with the platform default charset and must equal "LASF"
		// exactly.
		String fileSignature = new String(byte4);
		// Each printFlag report calls scene directly, so a caller passing printFlag true must also
		// pass a non-null scene.
		if ( printFlag ) 
		scene.report( "File Siqnature = [" + fileSignature + "]" );
		if ( fileSignature.compareTo( "LASF" ) != 0 ) {
			if ( scene != null ) {
				scene.report( Reportable.WARNING, f.getAbsolutePath() 
					+ "のFileSignatureが[" + fileSignature + "]で、[LASF]ではありません");
			}
			// On a bad signature only 4 bytes have been consumed and no field has been changed.
			return -1;
		}

		fileSourceID = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "File Source ID = [" + fileSourceID + "]" );

		globalEncoding = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) {
			scene.report( "Global Encoding = [" + globalEncoding + "]" );
			if ( ( globalEncoding % 2 ) == 0 ) {
				scene.report( " GPS Time Type = GPS Week Time" );
			}
			else {
				scene.report( " GPS Time Type = standard GPS Time (satellite GPS Time)" );
			}	
		}
		
		projectIdGuidData1 = Util.readLittleEndianUnsignedInt(in);
		valueIndex+=4;
		if ( printFlag ) 
		scene.report( "Project ID - GUID data 1 = [" + projectIdGuidData1 + "]" );

		projectIdGuidData2 = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "Project ID - GUID data 2 = [" + projectIdGuidData2 + "]" );

		projectIdGuidData3 = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "Project ID - GUID data 3 = [" + projectIdGuidData3 + "]" );

		for ( int i = 0; i < 8; i++ ) {
			byte d = in.readByte();
			valueIndex+=1;
			projectIdGuidData4[i] = d;
		}
		if ( printFlag ) 
		scene.report( "Project ID - GUID data 4 = [ "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[0]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[1]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[2]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[3]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[4]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[5]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[6]) + " "
			+ Util.getIntFromUnsiginedByte(projectIdGuidData4[7]) + "]" );

		// The raw byte is stored, while the unsigned int form drives the version checks further
		// down, so a stored byte of 0xFF compares as 255.
		byte versionMajor1 = in.readByte();
		valueIndex+=1;
		versionMajor = versionMajor1;
		int versionMajor2 = Util.getUnsignedInt(versionMajor1);
		if ( printFlag )
		scene.report( "Version Major = [" + versionMajor2 + "]" );

		byte versionMinor1 = in.readByte();
		valueIndex+=1;
		versionMinor = versionMinor1;
		int versionMinor2 = Util.getUnsignedInt(versionMinor1); 
		if ( printFlag )
		scene.report( "Version Minor = [" + versionMinor2 + "]" );

		// The identifier is always read as 32 bytes; the printed form keeps only printable ASCII
		// and whitespace, so NUL padding disappears from the report.
		for ( int i = 0; i < 32; i++ ) {
			valueIndex+=1;
			systemIdentifier[i] = in.readByte();
		}
		String str0 = new String(systemIdentifier);
		if ( printFlag ) {
			String str1 = "";
			int len0 = str0.length();
			for ( int i = 0; i < len0; i++ ) {
				char ch = str0.charAt(i);
				if ( Util.isPrintableAscii(ch) || Character.isWhitespace(ch) ) {
					str1 += ch;
				}
			}
			scene.report( "System Identifier = [" + str1 + "]" );
		}

		for ( int i = 0; i < 32; i++ ) {
			valueIndex+=1;
			generationSoftware[i] = in.readByte();
		}
		str0 = new String(generationSoftware);
		if ( printFlag ) {
			String str1 = "";
			int len0 = str0.length();
			for ( int i = 0; i < len0; i++ ) {
				char ch = str0.charAt(i);
				if ( Util.isPrintableAscii(ch) || Character.isWhitespace(ch) ) {
					str1 += ch;
				}
			}
			scene.report( "Generation Software = [" + str1 + "]" );
		}

		fileCreationDayOfYear = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "File Creeation Day of Year = [" + fileCreationDayOfYear + "]" );

		fileCreationYear = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "File Creeation Year = [" + fileCreationYear + "]" );

		// headerSize is stored and reported only; how many bytes are read depends on the version
		// branches below, not on this value.
		headerSize = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "Header Size = [" + headerSize + "]" );

		offsetToPointData = Util.readLittleEndianUnsignedInt(in);
		valueIndex+=4;
		if ( printFlag ) 
		scene.report( "Offset To Point data = [" + offsetToPointData + "]" );

		numberOfVariableLengthRecords = Util.readLittleEndianUnsignedInt(in);
		valueIndex+=4;
		if ( printFlag ) 
		scene.report( "Number of Variable Length Records = [" + numberOfVariableLengthRecords + "]" );

		// The format byte is widened as unsigned; an ID of 129 also writes both forms through
		// Chk.wrt.
		byte pointDataFormatID1= in.readByte();
		valueIndex+=1;
		this.pointDataFormatID = Util.getUnsignedInt(pointDataFormatID1);
		int pointDataFormatID2= Util.getUnsignedInt(pointDataFormatID1); 
		if ( printFlag )
		scene.report( "Point Data Format ID (0-99 for spec) = [" + pointDataFormatID2 + "]" );
		if (pointDataFormatID2 ==  129) {
			Chk.wrt("LASHeader::readPublicHeaderBlock pointDataFormatID0 = " + pointDataFormatID1);
			Chk.wrt("LASHeader::readPublicHeaderBlock pointDataFormatID1 = " + pointDataFormatID2);
		}
		
		pointDataRecordLength = Util.readLittleEndianUnsignedShort(in);
		valueIndex+=2;
		if ( printFlag ) 
		scene.report( "Point Data Record Length = [" + pointDataRecordLength + "]" );

		long numberOfPointRecords1 = Util.readLittleEndianUnsignedInt(in);
		valueIndex+=4;
		this.numberOfPointRecords = numberOfPointRecords1;
		if ( printFlag ) 
		scene.report( "Number of Point Records = [" + numberOfPointRecords1 + "] = " + Fmt.insertComma( numberOfPointRecords1 ) );
		// The scene is refreshed here even when printFlag is false, as long as it is non-null.
		if ( scene != null ) {
			scene.showLastRow();
		}
		
		for ( int i = 0; i < 5; i++ ) {
			numberOfPointsByReturn[i] = Util.readLittleEndianUnsignedInt(in);
			valueIndex+=4;
			if ( printFlag )
			scene.report( "Number of Points by return (" + ( i + 1 ) + "/5) = [" + numberOfPointsByReturn[i] + "]" );
		}

		xScaleFactor = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "X scale factor = [" + xScaleFactor + "]" );

		yScaleFactor = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Y scale factor = [" + yScaleFactor + "]" );

		zScaleFactor = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Z scale factor = [" + zScaleFactor + "]" );

		xOffset = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "X offset = [" + xOffset + "]" );

		yOffset = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Y offset = [" + yOffset + "]" );

		zOffset = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Z offset = [" + zOffset + "]" );

		// The file stores max before min for each axis; they are kept in locals until the Rect3d
		// is built with all minimums first.
		double maxXD = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Max X = [" + maxXD + "]" );

		double minXD = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Min X = [" + minXD + "]" );

		double maxYD = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Max Y = [" + maxYD + "]" );

		double minYD = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Min Y = [" + minYD + "]" );

		double maxZD = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Max Z = [" + maxZD + "]" );

		double minZD = Util.readLittleEndianDouble(in);
		valueIndex+=8;
		if ( printFlag )
		scene.report( "Min Z = [" + minZD + "]" );

		// The extra fields are read only for major version 1: minor 3 or higher adds the waveform
		// offset, and minor 4 or higher adds the extended VLR fields, the 64-bit point count and
		// 15 return counts.
		if ( versionMajor2 == VERSION_MAJOR ) {
			if ( versionMinor2 >= VERSION_MINOR_3 ) {  // exists since 1.3
	
				this.startOfWaveformDataPacketRecord = Util.readLittleEndianUnsignedLong(in);
				valueIndex+=8;
				if ( printFlag ) {
					scene.report( "Start of Waveform Data Packet Record = [" + startOfWaveformDataPacketRecord + "]" );
				}
	
				if ( versionMinor2 >= VERSION_MINOR_4 ) { // exists since 1.4
	
					startOfFirstExtendedVariableLengthRecord = Util.readLittleEndianUnsignedLong(in);
					valueIndex+=8;
					if ( printFlag ) {
						scene.report( "Start of First Extended Variable Length Record = [" + startOfFirstExtendedVariableLengthRecord + "]" );
					}
	
					numberOfExtendedVariableLengthRecords = Util.readLittleEndianUnsignedInt(in);
					valueIndex+=4;
					if ( printFlag ) {
					scene.report( "Number of Extended Variable Length Records = [" + numberOfExtendedVariableLengthRecords + "]" );
					}
					numberOfExtendedPointRecords = Util.readLittleEndianUnsignedLong(in);
					valueIndex+=8;
					if ( printFlag ) {
						scene.report( "Number of Point Records = [" + numberOfExtendedPointRecords + "] = " +Fmt.insertComma( numberOfExtendedPointRecords ) );
					}

					// the legacy 32-bit count may be 0 in LAS 1.4; use the 64-bit count then
					if ( numberOfExtendedPointRecords > 0 && numberOfPointRecords <= 0 ) {
						Chk.wrt( "LASReader::readPublicHeaderBlock numberOfPointRecords numberOfPointRecords19=" + numberOfPointRecords + " numberOfPointRecords36=" + numberOfExtendedPointRecords );
						numberOfPointRecords = numberOfExtendedPointRecords;
					}
					
					if ( scene != null ) {
						scene.showLastRow();
					}
					
					// This array is allocated only on this path, so it stays null for headers
					// older than 1.4.
					numberOfExtendedPointsByReturn = new long[15];
					for ( int i = 0; i < 15; i++ ) {
						numberOfExtendedPointsByReturn[i] = Util.readLittleEndianUnsignedLong(in);
						valueIndex+=8;
						if ( printFlag ) {
							scene.report( "Number of Points by return (" + ( i + 1 ) + "/15) = [" + numberOfExtendedPointsByReturn[i] + "] = " +Fmt.insertComma( numberOfExtendedPointsByReturn[i] ) );
						}
					}
				}//minor-version4
			}//minor-version3
		}//major-version
	
		// The bounds are built after the version fields so that every byte of the header has been
		// consumed before this point.
		rect3dHeader = new Rect3d( minXD, minYD, minZD, maxXD, maxYD, maxZD );

		// number of decimal places implied by each scale factor
		double eps = LAS_XYZ_TOLERANCE;
		// The tests run in order and the first match wins: 0.001 gives 3 places, and 0.00025 gives
		// 4. The few further fixed values map to 8 or 9 places. Anything unmatched, including
		// 1e-10 (which is 9e-10 away from 1e-9, more than eps), is logged and treated as 9.
		if ( Math.abs( xScaleFactor - 1.0 ) < eps ) {
			decimalPlaceX = 0;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-1 ) < eps ) {
			decimalPlaceX = 1;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-2 ) < eps ) {
			decimalPlaceX = 2;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-3 ) < eps ) {
			decimalPlaceX = 3;
		}
		else if ( Math.abs( xScaleFactor - SCALE_FACTOR_4 ) < eps ) {
			decimalPlaceX = 4;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-5 ) < eps ) {
			decimalPlaceX = 5;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-6 ) < eps ) {
			decimalPlaceX = 6;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-7 ) < eps ) {
			decimalPlaceX = 7;
		}
		else if ( Math.abs( xScaleFactor - SCALE_FACTOR_8 ) < eps ) {
			decimalPlaceX = 8;
		}
		else if ( Math.abs( xScaleFactor - 1.0e-9 ) < eps ) {
			decimalPlaceX = 9;
		}
		else if ( Math.abs( xScaleFactor - 0.00025 ) < eps ) {
			decimalPlaceX = 4;
		}
		else if ( Math.abs( xScaleFactor - 2.629980430974101e-07 ) < eps ) { 
			decimalPlaceX = 8;
		}
		else if ( Math.abs( xScaleFactor - 7.679122577053204e-08 ) < eps ) { 
			decimalPlaceX = 9;
		}
		else if ( Math.abs( xScaleFactor - 3.2979529366353456e-07 ) < eps ) { 
			decimalPlaceX = 9;
		}
		else {
			Chk.wrt( "LASHeader::readPublicHeaderBlock xScaleFactor=" + xScaleFactor );
			decimalPlaceX = 9;
		}
		

		// The Y axis uses the same ladder as X, with its own list of extra fixed values, and falls
		// back to 9 places.
		if ( Math.abs( yScaleFactor - 1.0 ) < eps ) {
			decimalPlaceY = 0;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-1 ) < eps ) {
			decimalPlaceY = 1;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-2 ) < eps ) {
			decimalPlaceY = 2;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-3 ) < eps ) {
			decimalPlaceY = 3;
		}
		else if ( Math.abs( yScaleFactor - SCALE_FACTOR_4 ) < eps ) {
			decimalPlaceY = 4;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-5 ) < eps ) {
			decimalPlaceY = 5;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-6 ) < eps ) {
			decimalPlaceY = 6;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-7 ) < eps ) {
			decimalPlaceY = 7;
		}
		else if ( Math.abs( yScaleFactor - SCALE_FACTOR_8 ) < eps ) {
			decimalPlaceY = 8;
		}
		else if ( Math.abs( yScaleFactor - 1.0e-9 ) < eps ) {
			decimalPlaceY = 9;
		}
		else if ( Math.abs( yScaleFactor - 0.00025 ) < eps ) {
			decimalPlaceY = 4;
		}
		else if ( Math.abs( yScaleFactor - 3.7899479303188126e-07 ) < eps ) { 
			decimalPlaceY = 8;
		}
		else if ( Math.abs( yScaleFactor - 5.659917196711467e-08 ) < eps ) { 
			decimalPlaceY = 8;
		}
		else if ( Math.abs( yScaleFactor - 1.32345594527357e-007 ) < eps ) { 
			decimalPlaceY = 9;
		}
		else {
			Chk.wrt( "LASHeader::readPublicHeaderBlock yScaleFactor=" + yScaleFactor );

			decimalPlaceY = 9;
		}

		// The Z axis uses the same ladder again, with its own extra fixed values, and falls back
		// to 9 places.
		if ( Math.abs( zScaleFactor - 1.0 ) < eps ) {
			decimalPlaceZ = 0;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-1 ) < eps ) {
			decimalPlaceZ = 1;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-2 ) < eps ) {
			decimalPlaceZ = 2;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-3 ) < eps ) {
			decimalPlaceZ = 3;
		}
		else if ( Math.abs( zScaleFactor - SCALE_FACTOR_4 ) < eps ) {
			decimalPlaceZ = 4;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-5 ) < eps ) {
			decimalPlaceZ = 5;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-6 ) < eps ) {
			decimalPlaceZ = 6;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-7 ) < eps ) {
			decimalPlaceZ = 7;
		}
		else if ( Math.abs( zScaleFactor - SCALE_FACTOR_8 ) < eps ) {
			decimalPlaceZ = 8;
		}
		else if ( Math.abs( zScaleFactor - 1.0e-9 ) < eps ) {
			decimalPlaceZ = 9;
		}
		else if ( Math.abs( zScaleFactor - 0.00025 ) < eps ) {
			decimalPlaceZ = 4;
		}
		else if ( Math.abs( zScaleFactor - 1.441444214247167e-008 ) < eps ) { 
			decimalPlaceZ = 8;
		}
		else if ( Math.abs( zScaleFactor - 7.899955841712654e-009
 ) < eps ) { 
			decimalPlaceZ= 9;
		}
		else if ( Math.abs( zScaleFactor - 6.582587960447459e-008 ) < eps ) { 
			decimalPlaceZ = 9;
		}
		else {
			Chk.wrt( "LASHeader::readPublicHeaderBlock zScaleFactor=" + zScaleFactor );

			decimalPlaceZ = 9;
		}
		
		// For example, a 1.2 header consumes 227 bytes; if offsetToPointData is 281, the 54-byte
		// gap is read as the VLR blob and 281 is returned.
		long measureByteCount = valueIndex;
		long offsetToPointData2 = getOffsetToPointData();
		if ( measureByteCount != offsetToPointData2 ) {
			if ( measureByteCount < offsetToPointData2 ) {
				// the bytes up to the point data are kept as raw variable length records
				long diff = offsetToPointData2 - measureByteCount;
				Chk.wrt( "LASHeader::readPublicHeaderBlock diff=" + diff );
				// The blob must fit in one Java byte array, so a gap larger than Integer.MAX_VALUE
				// is rejected before anything is read.
				if ( diff > Integer.MAX_VALUE ) {
					throw new IOException( "LASHeader::readPublicHeaderBlock offsetToPointData=" + offsetToPointData2 + " is too large" );
				}
				valiableLengthRecord = readBytes( in, (int) diff );
				measureByteCount += diff;
				readPublicHeaderBlock_VLRs( f, scene, printFlag );
				// After this return the stream sits at the first point record.
				return (int) measureByteCount;
			}
			else if ( measureByteCount > offsetToPointData2 ) {
				// If more bytes were consumed than the offset allows, the mismatch is only logged;
				// the stream is already past the offset and the consumed count is returned.
				ErrorLog.println( "LASHeader::readLasFile measureByteCount=" + measureByteCount + " < offsetToPointData=" + offsetToPointData2 );
			}
		}

		return (int) measureByteCount;
	}//end of Public Header Block

	/**
	 * The method reads exactly count bytes in chunks of up to 8192, throwing EOFException through
	 * readFully if the stream ends early; 20000 bytes are read as 8192, 8192 and 3616, and a count
	 * of 0 gives an empty array.
	 */
	private static byte[] readBytes( DataInputStream in, int count ) throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream buf = new ByteArrayOutputStream( Math.min( count, chunk.length ) );
		int remaining = count;
		while ( remaining > 0 ) {
			int n = Math.min( remaining, chunk.length );
			in.readFully( chunk, 0, n );
			buf.write( chunk, 0, n );
			remaining -= n;
		}
		return buf.toByteArray();
	}

	/**
	 * Each record is walked as a 54-byte header (2 reserved, 16 user ID, 2 record ID, 2 length, 32
	 * description) followed by a body of the stated length. Only reports are produced and no field
	 * changes. Any IOException, such as running past the end of the blob, ends the walk silently.
	 */
	private void readPublicHeaderBlock_VLRs( File f, Reportable scene, boolean printFlag ) {
		if ( valiableLengthRecord == null ) {
			ErrorLog.println( "LASHeader::readPublicHeaderBlock_VLRs this.valiableLengthRecord is null" );
			return;
		}
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream( valiableLengthRecord );
			DataInputStream in = new DataInputStream( bais );
			// The loop count comes from the header's record count, not from the blob length.
			for ( int n = 0; n < numberOfVariableLengthRecords; n++ ) {
				if ( printFlag ) {
					scene.report( "Variable Length Records (VLRs) (" + ( n + 1 ) + "/" + numberOfVariableLengthRecords + ")" );
				}
				int reserved = Util.readLittleEndianUnsignedShort(in);
				if ( printFlag ) {
					scene.report( " Reserved = [" + reserved + "]" );
				}

				byte[] byte16 = new byte[16];
				for ( int i = 0; i < 16; i++ ) {
					byte16[i] = in.readByte();
				}
				String dataA = new String(byte16);
				dataA = StringUtil.removeLastNotLetterOrDigit(dataA);
				if ( printFlag ) {
					scene.report( " User ID = [" + dataA + "]" );
				}

				int dataB2 = Util.readLittleEndianUnsignedShort(in);
				if ( printFlag ) {
					scene.report( " Record ID = [" + dataB2 + "]" );
				}

				int dataC = Util.readLittleEndianUnsignedShort(in);
				if ( printFlag ) {
					scene.report( " Record Length After Header = [" + dataC + "]" );
				}

				byte[] byte32 = new byte[32];
				for ( int i = 0; i < 32; i++ ) {
					byte32[i] = in.readByte();
					if ( byte32[i] == 0 ) {
						byte32[i] = 0x20;// null padding is shown as a space
					}
				}
				String dataD = new String(byte32);
				dataD = StringUtil.removeLastNotLetterOrDigit(dataD);
				if ( printFlag ) {
					scene.report( " Description = [" + dataD + "]" );
				}

				// skip the record body
				for ( int i = 0; i < dataC; i++ ) { 
					in.readByte();
				}

			}
			in.close();
		}
		catch ( IOException e0 ) {
		}
	}
	
	/**
	 * The method writes the header in file order and returns true once done, with write failures
	 * surfacing as IOException. points and rect3dOfPoints must be non-null, because the return
	 * counts and the 1.4 point count come from points and the bounds come from rect3dOfPoints.
	 */
	boolean writePublicHeaderBlock( LASPoint[] points, Rect3d rect3dOfPoints, File f, DataOutputStream out ) 
	throws IOException
	{
		// The blob is written only when the count is positive and the bytes exist; otherwise a
		// count of 0 is written and the point data starts right after the header.
		boolean hasVLR = ( numberOfVariableLengthRecords > 0 && valiableLengthRecord != null );
		out.writeByte( 'L' );
		out.writeByte( 'A' );
		out.writeByte( 'S' );
		out.writeByte( 'F' );
		// The source ID, global encoding and GUID parts 1 to 3 are reset to 0 both in the output
		// and in this object, so values read from a source file are not carried over.
		fileSourceID = 0;
		Util.writeLittleEndianUnsignedShort(fileSourceID, out);
		globalEncoding = 0;
		Util.writeLittleEndianUnsignedShort(globalEncoding, out);
		projectIdGuidData1 = 0;
		Util.writeLittleEndianUnsignedInt(projectIdGuidData1, out);
		projectIdGuidData2 = 0;
		Util.writeLittleEndianUnsignedShort(projectIdGuidData2, out);
		projectIdGuidData3 = 0;
		Util.writeLittleEndianUnsignedShort(projectIdGuidData3, out);
		for ( int i = 0; i < projectIdGuidData4.length; i++ ) {
			out.writeByte( projectIdGuidData4[i] );
		}
		// Major is forced to 1, while the minor version is written exactly as held.
		versionMajor = VERSION_MAJOR;//major=1
		out.writeByte( versionMajor );
		out.writeByte( versionMinor );
		// the system identifier is written as zeros
		int len0 = systemIdentifier.length;
		byte[] byteArray0 = new byte[len0];
		for ( int i = 0; i < byteArray0.length; i++ ) {
			out.writeByte( byteArray0[i] );
		}
		for ( int i = 0; i < generationSoftware.length; i++ ) {
			out.writeByte( generationSoftware[i] );
		}
		// The creation date is taken from the local calendar at the moment of writing.
		GregorianCalendar cal0 = new GregorianCalendar();
		int date0 = cal0.get( Calendar.DAY_OF_YEAR );
		Util.writeLittleEndianUnsignedShort(date0, out);
		int year0 = cal0.get( Calendar.YEAR );
		Util.writeLittleEndianUnsignedShort(year0, out);
		int headerSize0;
		// An unsupported minor version is logged and given the 1.2 header size.
		switch ( versionMinor ) {
		case VERSION_MINOR_2:
			headerSize0 = HEADER_BYTE_COUNT_2;
			break;

		case VERSION_MINOR_3:
			headerSize0 = HEADER_BYTE_COUNT_3;
			break;
		case VERSION_MINOR_4:
			headerSize0 = HEADER_BYTE_COUNT_4;
			break;
		default:
			headerSize0 = HEADER_BYTE_COUNT_2;
			ErrorLog.println( "LASHeader::writePublicHeaderBlock not yet support vesionMinor0 = " + versionMinor );
		}
		Util.writeLittleEndianUnsignedShort(headerSize0, out);
		// The offset is the header size plus the blob length; for example, a 1.2 header with a
		// 54-byte blob gives 227 + 54 = 281.
		long offsetToData0 = headerSize0;

		if ( hasVLR ) {
			offsetToData0 += valiableLengthRecord.length;
			Util.writeLittleEndianUnsignedInt(offsetToData0, out);//offset to point data with variable-length-records size
			Util.writeLittleEndianUnsignedInt(this.numberOfVariableLengthRecords, out);
		}
		else {
			Util.writeLittleEndianUnsignedInt(offsetToData0, out);
			Util.writeLittleEndianUnsignedInt(0, out);//valiableLengthRecord.lengthがないのでnumberOfVariableLengthRecordsは0
		}

		// Only the low 8 bits of pointDataFormatID reach the file.
		out.writeByte( pointDataFormatID );
		Util.writeLittleEndianUnsignedShort(pointDataRecordLength, out);
		Util.writeLittleEndianUnsignedInt(numberOfPointRecords, out);
		
		// Version 1.4 output uses the legacy counts held in this object, while versions 1.2 and
		// 1.3 recount returns from the points passed in.
		if ( versionMinor >= VERSION_MINOR_4 ) {
			for ( int j = 0; j < 5; j++ ) {
				Util.writeLittleEndianUnsignedInt(numberOfPointsByReturn[j], out);
			}
		}
		else {// counted from the points for LAS 1.2 and 1.3
			long[] numberOfPointsByReturn0 = new long[5];
			LASPointUtil.getNumberOfPointsByReturn20( points, numberOfPointsByReturn0 );
			for ( int j = 0; j < numberOfPointsByReturn0.length; j++ ) {
				Util.writeLittleEndianUnsignedInt(numberOfPointsByReturn0[j], out);
			}
		}

		// The bounds come from rect3dOfPoints, not from rect3dHeader, and are written in max/min
		// order per axis, mirroring the read order.
		Util.writeLittleEndian(xScaleFactor, out);
		Util.writeLittleEndian(yScaleFactor, out);
		Util.writeLittleEndian(zScaleFactor, out);
		Util.writeLittleEndian(xOffset, out);
		Util.writeLittleEndian(yOffset, out);
		Util.writeLittleEndian(zOffset, out);
		Util.writeLittleEndian(rect3dOfPoints.maxX, out);
		Util.writeLittleEndian(rect3dOfPoints.minX, out);
		Util.writeLittleEndian(rect3dOfPoints.maxY, out);
		Util.writeLittleEndian(rect3dOfPoints.minY, out);
		Util.writeLittleEndian(rect3dOfPoints.maxZ, out);
		Util.writeLittleEndian(rect3dOfPoints.minZ, out);

		
		// These trailing fields make the written byte count match headerSize0: 8 more bytes for
		// 1.3, and 140 more for 1.4, whose point total is points.length and whose 15 counts are
		// tallied from the points.
		if ( versionMinor >= VERSION_MINOR_3 ) {
			Util.writeLittleEndianUnsignedLong(startOfWaveformDataPacketRecord, out);

			if ( versionMinor >= VERSION_MINOR_4 ) {
				Util.writeLittleEndianUnsignedLong(this.startOfFirstExtendedVariableLengthRecord, out);//offset to start of first EvRs
				Util.writeLittleEndianUnsignedInt(this.numberOfExtendedVariableLengthRecords, out);//number of EvRs 
				Util.writeLittleEndianUnsignedLong(points.length, out);//number of point records
				long[] numberOfPointsByReturn = new long[15];//number of points by return 0-14
				LASPointUtil.getNumberOfPointsByReturn37( points, numberOfPointsByReturn );
				for ( int i = 0; i < numberOfPointsByReturn.length; i++ ) {
					Util.writeLittleEndianUnsignedLong(numberOfPointsByReturn[i], out);
				}
			}
		}

		// The blob follows the header directly, so the point data that comes next starts exactly
		// at the offset written above.
		if ( hasVLR ) {
			for ( int i = 0; i < valiableLengthRecord.length; i++ ) {
				out.writeByte( valiableLengthRecord[i] );
			}
		}
		return true;
	}

}
