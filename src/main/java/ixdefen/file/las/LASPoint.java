/*
 * Holds one LAS point record: a Point3d position plus attribute fields, either defaulted by the
 * short constructor or passed in whole by the full one. The return-number bits packed in byte5678
 * are decoded against the owning LASHeader's point data format ID, so any method that reads them
 * needs lasHeader set, either by the full constructor or once through setLasHeaer. Colour channels
 * hold 16-bit values, with -1 meaning no colour, and points sort by z through compareTo.
 */
package ixdefen.file.las;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;

/**
 * LASファイルのポイントオブジェクト。<br/>
 */
public class LASPoint extends Point3d implements Comparable{
	private static final long serialVersionUID = 1L;
	/**無色オブジェクト*/
  	final static int LAS_COLOR_UNDEFINED = -1;
  	/**
  	 * getReturnNumberClass returns UNKNOWN when the decoded return number and number of returns do
  	 * not form a valid pair.
  	 */
  	public final static int RETURN_NUMBER_CLASS_UNKNOWN = 0;
  	/**1発戻り時の反射*/
  	public final static int RETUEN_NUMBER_CLASS_BOTH = 1;
  	/**複数発戻り時の最初の反射、2発戻り時の最初の反射*/
  	public final static int RETURN_NUMBER_CLASS_FIRST = 2;
  	/**複数発戻り時の最後の反射、2発戻り時の最後の反射*/
  	public final static int RETURN_NUMBER_CLASS_LAST = 3;
  	/**複数発戻り時の中間反射*/
  	public final static int RETURN_NUMBER_CLASS_OTHER = 4;
  	/**無反射*/
  	public final static int RETURN_NUMBER_CLASS_ZERO = 5;

  	
  	/**所属するLAS全体データ*/
	private LASHeader lasHeader;
	
	/**Point Data Record Format 0 属性データ*/
	private int intensity = 0;
	/**一回反射、複数回反射の区別とかバイナリ*/
	private byte byte5678 = (byte)0;
	/**地上、非地上のバイナリ*/
	private byte byte9012 = (byte)0;
	private byte classification = (byte)0;
	private byte scanAngleRank = (byte)0;
	/**利用者自由形式*/
	private byte userData = (byte)0;
	/**
	 * Left at 0 when the short constructor is used.
	 */
	private short scanAngleShort ;

	/**Point Data Record Format 1 属性データ*/
	private int pointSourceID = 0;
	private double gpsTimes = 0;

	/**Point Data Record Format 2 属性データ*/
	int colorR = LAS_COLOR_UNDEFINED,colorG = LAS_COLOR_UNDEFINED,colorB = LAS_COLOR_UNDEFINED;

	/**Point Data Record Format 3 属性データ*/
	int colorNIR = LAS_COLOR_UNDEFINED;

	/**Point Data Record Format 4,5 属性データ*/
	private byte[] waveformPacket29 = null;

	/**アナリシスのデータ置き場*/
	private Object temporary;
	
	/**
	 * 座標とポイントデータフォーマットだけを指定して作成する。intensity = 0
	 * @param x
	 * @param y
	 * @param z
	 * @param pointDataFormatID ポイントデータフォーマットID
	 */
	public LASPoint(final double x,final double y,final double z,final int pointDataFormatID){
		super(x,y,z);
		
		// This constructor leaves lasHeader null, so getReturnNumber and getNumberOfReturns fail
		// until setLasHeaer supplies a header.
		switch(pointDataFormatID){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		    // Formats 0 to 5 split byte5678 into a 3-flag return-number slice (indices 0 to 2) and
		    // a number-of-returns slice starting at index 3, so this sets the first flag of each
		    // slice, the same slices the getters read.
		    boolean[] booleans = new boolean[8];
	  		/*first reflect*/
	  		booleans[0]  = true;
	  		/*number of returns*/
	  		booleans[3]  = true;
	  		byte5678 = Util.boolean8ToByte(booleans);
		    break;
		// Formats 6 to 8 use 4-flag slices, so the number-of-returns field starts at index 4
		// instead of 3.
		case 6:
		case 7:
		case 8:
		    booleans = new boolean[8];
	  		/*first reflect*/
	  		booleans[0]  = true;
	  		/*number of returns*/
	  		booleans[4]  = true;
	  		byte5678 = Util.boolean8ToByte(booleans);
			break;
		default:
			// Unsupported formats only log; byte5678 keeps its zero default.
			ErrorLog.println("LASPoint::LASPoint not yet support pointDataFormatID = "+pointDataFormatID);
		}

	}
	
	public LASPoint(final LASHeader lasHeader,final double x,final double y,final double z,final int intensity
			,final byte byte5678,final byte byte9012,final byte classification,final byte scanAngleRank,final byte userData,final short scanAngleShort
			,final int pointSourceID,final double gpsTimes
			,final int colorR,final int colorG,final int colorB,final int colorNIR
			,final byte[] waveformPacket29
			){
		super(x,y,z);
		
		this.lasHeader = lasHeader;

		this.intensity = intensity;

		this.byte5678 = byte5678;
		this.byte9012 = byte9012;
		
		this.classification = classification;
		this.scanAngleRank = scanAngleRank;
		this.userData = userData;
		this.scanAngleShort = scanAngleShort;
		
		this.pointSourceID = pointSourceID;
		this.gpsTimes = gpsTimes;
		
		this.colorR = colorR;
		this.colorG = colorG;
		this.colorB = colorB;
		
		this.colorNIR = colorNIR;

		this.waveformPacket29 = waveformPacket29;
		
		// Out-of-range intensity is only logged; the value is still stored, and setIntensity does
		// no check at all.
		if(intensity<0||65535<intensity){
			Chk.wrt("LASPoint::LASPoint intensity = "+intensity);
		}
	}
	
	public LASHeader getLasHeader() {
		return lasHeader;
	}

	/**LASHeaderは未設定のときだけセットできる。*/
	public void setLasHeaer(LASHeader lasHeader){
		// Only the first header takes effect; later calls are logged and ignored.
		if(this.lasHeader == null){
			this.lasHeader = lasHeader;
		}else{
			Chk.wrt("LASPoint::setLasHeaer original is not null");
		}
	}
	
	/**符号なし16ビット整数 (Unsigned short)。10進表記では 0 から 65535 の範囲の数となる。*/
	public final int getIntensity(){
		return intensity;
	}
	
	public void setIntensity(int intensity){
		this.intensity = intensity;
	}
	
	final byte getByte5678(){
		return byte5678;
	}
	
	final byte getByte9012(){
		return byte9012;
	}
	
	/**意味が3bitsか4bitsか、LASHeaderのpointDataFormatIDで違う。整数で返す。*/
	public int getReturnNumber(){
		// Dereferences lasHeader, so the header must be set before this call.
		int lasPointDataFormatID = lasHeader.getPointDataFormatID1();
		switch(lasPointDataFormatID){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// A 3-flag slice can hold only 0 to 7, so anything outside is logged and replaced by
			// 1.
			int number = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 0, 3);
			if(0<=number && number<=7)return number;
			ErrorLog.println("LASPoint::getReturnNumber three bytes number = "+number);
			return 1;
		case 6:
		case 7:
		case 8:
			number = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 0, 4);
			if(0<=number && number<=15)return number;
			ErrorLog.println("LASPoint::getReturnNumber four bytes number = "+number);
			return 1;
		default:
			// Unsupported formats give 0, which isLastPalse treats as a last return and
			// getReturnNumberClass, together with a 0 number of returns, classes as ZERO.
			ErrorLog.println("LASPoint::getReturnNumber not yet support pointDataFormatID = "+lasPointDataFormatID);
			return 0;
		}
	}
	
	/**意味が3bitsか4bitsか、LASHeaderのpointDataFormatIDで違う。整数で返す。*/
	public int getNumberOfReturns(){
		int lasPointDataFormatID = lasHeader.getPointDataFormatID1();
		switch(lasPointDataFormatID){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// The number-of-returns slice sits after the return-number slice: indices 3 to 5 for
			// formats 0 to 5, indices 4 to 7 for formats 6 to 8.
			int number = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 3, 6);
			if(0<=number && number<=7)return number;
			ErrorLog.println("LASPoint::getNumberOfReturns three bytes number = "+number);
			return 1;
		case 6:
		case 7:
		case 8:
			number = Util.boolean8ToIntSubstring(Util.byteToBoolean8(byte5678), 4, 8);
			if(0<=number && number<=15)return number;
			ErrorLog.println("LASPoint::getNumberOfReturns four bytes number = "+number);
			return 1;
		default:
			ErrorLog.println("LASPoint::getNumberOfReturns not yet support pointDataFormatID = "+lasPointDataFormatID);
			return 0;
		}
	}
	
	/**最後の反射かどうか。不明な値のときはthrowせずtrueを返す。*/
	public boolean isLastPalse(){
		int returnNumber = getReturnNumber();
		// An unknown or zero return number counts as last rather than throwing.
		if(returnNumber<=0)return true;
		int numberOfReturn = getNumberOfReturns();
		if(numberOfReturn<=0){
			Chk.wrt("LASPoint::isLastPalse unknown returnNumber="+returnNumber+" numberOfReturn="+numberOfReturn);
			return true;
		}
		// For example return 2 of 2 is last, while return 1 of 2 is not.
		if(returnNumber == numberOfReturn)return true;
		return false;
	}
	/**反射に対して開始、最後などのフラグ*/
	public int getReturnNumberClass(){
		int returnNumber = getReturnNumber();
		int numberOfReturn = getNumberOfReturns();
		// Both counts 0, as with an unsupported format, means no return.
		if(returnNumber == 0 && numberOfReturn == 0) return RETURN_NUMBER_CLASS_ZERO;
		
		if(returnNumber<=0){
			Chk.wrt("LASPoint::getReturnNumberClass A unknown returnNumber="+returnNumber+" numberOfReturn="+numberOfReturn);
			return RETURN_NUMBER_CLASS_UNKNOWN;
		}
		if(numberOfReturn<=0){
			Chk.wrt("LASPoint::getReturnNumberClass B unknown returnNumber="+returnNumber+" numberOfReturn="+numberOfReturn);
			return RETURN_NUMBER_CLASS_UNKNOWN;
		}
		
		// Counts 1 to 3 are mapped case by case; any combination not listed, such as return 2 of
		// 1, breaks out to the D log below.
		switch(numberOfReturn){
		case 1:
			switch(returnNumber){
			case 1:
				return RETUEN_NUMBER_CLASS_BOTH;
			}
			break;
		case 2:
			switch(returnNumber){
			case 1:
				return RETURN_NUMBER_CLASS_FIRST;
			case 2:
				return RETURN_NUMBER_CLASS_LAST;
			}
			break;
		case 3:
			switch(returnNumber){
			case 1:
				return RETURN_NUMBER_CLASS_FIRST;
			case 2:
				return RETURN_NUMBER_CLASS_OTHER;
			case 3:
				return RETURN_NUMBER_CLASS_LAST;
			}
			break;
		default:
			// Handles 4 or more returns: with 5 returns, number 1 is FIRST, 3 is OTHER, 5 is LAST,
			// and 6 falls through to UNKNOWN.
			if(returnNumber == 1)return RETURN_NUMBER_CLASS_FIRST;
			if(1<returnNumber && returnNumber<numberOfReturn)return RETURN_NUMBER_CLASS_OTHER;
			if(returnNumber == numberOfReturn)return RETURN_NUMBER_CLASS_LAST;
			Chk.wrt("LASPoint::getReturnNumberClass C unknown returnNumber="+returnNumber+" numberOfReturn="+numberOfReturn);
			return RETURN_NUMBER_CLASS_UNKNOWN;
		}
		Chk.wrt("LASPoint::getReturnNumberClass D unknown returnNumber="+returnNumber+" numberOfReturn="+numberOfReturn);
		return RETURN_NUMBER_CLASS_UNKNOWN;
	}
	
	
	public final byte getClassification(){
		return classification;
	}
	
	public void setClassification(byte classification){
		this.classification = classification;
	}
	
	public final byte getScanAngleRank(){
		return scanAngleRank;
	}
	
	public byte getUserData(){
		return userData;
	}
	
	public final short getScanAngleShort(){
		return scanAngleShort;
	}

	public final int getPointSourceID(){
		return pointSourceID;
	}
	
	public final double getGPSTimes(){
		return gpsTimes;
	}
	
	/**8ビットの各色を256倍して16ビットの値として格納する。*/
	public void setRGB(int rgb){
		// Each 8-bit channel is scaled to 16 bits, e.g. rgb 0x123456 gives colorR = 256 * 0x12 =
		// 4608.
		this.colorR = 256 * ( (rgb>>16) & 0xFF);
		this.colorG = 256 * ( (rgb>>8 ) & 0xFF);
		this.colorB = 256 * ( (rgb>>0) & 0xFF );
	}
	
	/**上位8ビットを捨てずにそのまま値をセット*/
	public void setRGBOriginal(int colorR, int colorG, int colorB){
		this.colorR = colorR;
		this.colorG = colorG;
		this.colorB = colorB;
	}
	
	/**色情報があるかどうか*/
	public boolean hasColor(){
		// Only the red channel is tested, since the -1 sentinel is assigned to all three together.
		if(colorR>=0)return true;
		else return false;
	}

	public final int getR(){
		return colorR;
	}

	public final int getG(){
		return colorG;
	}

	public final int getB(){
		return colorB;
	}

	/**
	 * AWTのColorに使う範囲のARGBを返す。色情報がなければ0。
	 * @param originalRGB trueで各色が256未満のときは、その値をそのまま8bitsの色として使う。<br/>
	 * それ以外は各色を256で割って8bitsに変換する。
	 * @return
	 */
	public final int getRGB(boolean originalRGB){
		if(colorR==-1)return 0;
		if(originalRGB){
			// Values all below 256 are taken as already 8-bit; otherwise the mismatch is logged
			// and the division below is used.
			if(colorR < 256 && colorG < 256 && colorB < 256){
				return 0xff000000|(colorR<<16)|(colorG<<8)|(colorB<<0);
			}else{
				ErrorLog.println("LASPoint::getRGB not match colorR="+colorR+" colorG="+colorG+" colorB="+colorB);
			}
		}
		// Each 16-bit channel is divided by 256, so colorR 4608 becomes 0x12 again; alpha is
		// always 0xff.
		return 0xff000000|((colorR/0x0100)<<16)|((colorG/0x0100)<<8)|((colorB/0x0100)<<0);
	}
	
	final byte[] getWaveformPacket29(){
		return waveformPacket29;
	}
	
	public final void transform(final Matrix4d matrix){
		// Applies the full matrix, translation included, and overwrites this point's coordinates
		// in place.
		matrix.transform(this);
	}
	
	/**アナリシスのデータ置き場に属性値をセットする。*/
	public void setTemporary(Object temporary){
		this.temporary = temporary;
	}
	
	/**アナリシスのデータ置き場を取り出す。*/
	public Object getTemporary(){
		return temporary;
	}

    @Override
    public int compareTo(Object other) {
    	// Orders by z only, so points with equal z compare as 0 whatever their x and y; a
    	// non-LASPoint argument causes a ClassCastException.
    	LASPoint otherPoint = (LASPoint)other;
    	if(this.z < otherPoint.z)return -1;
    	if(this.z > otherPoint.z)return 1;
		return 0;
    }
}
