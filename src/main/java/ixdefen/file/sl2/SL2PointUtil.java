/*
 * Converts an array of SL2Point values into an in-memory SHPData point layer with eleven attribute
 * fields, whose path is a .shp file beside the source SL2 file. createShpData defines the DBF
 * schema as four parallel arrays indexed by field. It then creates one record per point in input
 * order, fills every attribute and adds one SHPPoint whose Z value depends on the caller's flags.
 * getRect2dBl computes the longitude/latitude bounding box and also serves as the null check on
 * the input array.
 */
package ixdefen.file.sl2;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class SL2PointUtil {

	// SHPDBFフィールド名
	private static final String FIELD_NAME_CHANNEL= "Channel";
    /**
     * Text label for the channel code; the setAttribute calls below address columns by these same
     * strings, so each constant is both the DBF column name and its lookup key.
     */
    private static final String FIELD_NAME_CHANNEL_= "Channel_";
	private static final String FIELD_NAME_FREQUENCY= "Frequency";
	private static final String FIELD_NAME_DATE= "Date";
	private static final String FIELD_NAME_WATER_DEPTH= "WaterDepth";
	private static final String FIELD_NAME_WATER_TEMP= "WaterTemp";
	private static final String FIELD_NAME_EASTING= "Easting";
	private static final String FIELD_NAME_NORTHING= "Northing";
	private static final String FIELD_NAME_ALTITUDE= "Altitude";
	private static final String FIELD_NAME_BITMASK= "Bitmask";
	private static final String FIELD_NAME_BITMASK_POSITION= "_position";

	/**
	 * createShpDataメソッド.
	 * 入力されたsl2Pointから、SHPDBF用のData構造体を作成します。
	 * @param sl2File SL2ファイルと同じパスにSHPを作成します。
	 * @param sl2Point 点列
	 * @param isWaterDepth 水深をZ値とする場合true
	 * @param isAltitude 基準深さから水深を引いた値をZ値とする場合true
	 * @param referenceDepth 基準深さ
	 * @param repo 出力先.
	 * @return 作成されたSHPのData構造体.
	 */
	public static SHPData createShpData(
			File sl2File,
	        SL2Point[] sl2Point,
	        boolean isWaterDepth,
			boolean isAltitude,
			double referenceDepth, //基準深さ isAltitudeの場合のみ使用
	        Reportable repo) {


		// SL2ファイルから座標範囲を計算します。
		Rect2d rect2dBl= getRect2dBl(sl2Point);

		// getRect2dBl returns null only for a null array, so this rejects a null sl2Point before
		// the loop dereferences it; an empty array passes and yields a layer with no records.
		if(rect2dBl==null) {
			ErrorLog.println("SL2PointUtil::createShpData rect2dBl is null");
			return null;
		}

		File parentDir= sl2File.getParentFile();

		String strBodyNameOfSl2File=
		    StringUtil.getBodyName(sl2File.getName());

		// The shapefile takes the SL2 file's body name with a .shp extension, in the same folder
		// as the SL2 file.
		File shpPath= new File(parentDir,strBodyNameOfSl2File + ".shp");

		//------------------------------------------------------------
		// shapedbfファイル関係
		//------------------------------------------------------------
		int fieldCount= 11;

		// fieldCount must equal the number of schema blocks below; each block fills slot
		// fieldIndex of all four arrays, so adding a field means raising the count and adding a
		// block, or the last index runs past the arrays.
		String[] fieldName= new String[fieldCount];
		char[]   dbfType= new char[fieldCount];
		int[]    dbfLength= new int[fieldCount];
		int[]    dbfPrecision= new int[fieldCount];
		int[]    dbfLengthPosition= null;
		int[]    dbfPrecisionPosition= null;

		int fieldIndex= 0;

		// Channel
		fieldName[fieldIndex]= FIELD_NAME_CHANNEL;
		// 'N' is the DBF numeric type and 'C' the character type; length is the column width and
		// precision the decimal places, so width 10 with precision 3 fits a value such as
		// 123456.789.
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 5;
		dbfPrecision[fieldIndex]= 0;
		++fieldIndex;

		// Channel_
		fieldName[fieldIndex]= FIELD_NAME_CHANNEL_;
		dbfType[fieldIndex]= 'C';
		dbfLength[fieldIndex]= 254;
		dbfPrecision[fieldIndex]= 0;
		++fieldIndex;

		// Frequency
		fieldName[fieldIndex]= FIELD_NAME_FREQUENCY;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 1;
		dbfPrecision[fieldIndex]= 0;
		++fieldIndex;

		// Date
		fieldName[fieldIndex]= FIELD_NAME_DATE;
		dbfType[fieldIndex]= 'C';
		dbfLength[fieldIndex]= 254;
		dbfPrecision[fieldIndex]= 0;
		++fieldIndex;

		// WaterDepth
		fieldName[fieldIndex]= FIELD_NAME_WATER_DEPTH;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 10;
		dbfPrecision[fieldIndex]= 3;
		++fieldIndex;

		// WaterTemp
		fieldName[fieldIndex]= FIELD_NAME_WATER_TEMP;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 10;
		dbfPrecision[fieldIndex]= 3;
		++fieldIndex;

		// Easting
		fieldName[fieldIndex]= FIELD_NAME_EASTING;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 12;
		dbfPrecision[fieldIndex]= 8;
		++fieldIndex;

		// Northing
		fieldName[fieldIndex]= FIELD_NAME_NORTHING;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 12;
		dbfPrecision[fieldIndex]= 8;
		++fieldIndex;

		// Altitude
		fieldName[fieldIndex]= FIELD_NAME_ALTITUDE;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 10;
		dbfPrecision[fieldIndex]= 3;
		++fieldIndex;

		// Bitmask
		fieldName[fieldIndex]= FIELD_NAME_BITMASK;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 32;
		dbfPrecision[fieldIndex]= 0;
		++fieldIndex;

		// BitmaskPosition
		fieldName[fieldIndex]= FIELD_NAME_BITMASK_POSITION;
		dbfType[fieldIndex]= 'N';
		dbfLength[fieldIndex]= 1;
		// The last block does not advance fieldIndex, which stays at 10, the final of the eleven
		// slots.
		dbfPrecision[fieldIndex]= 0;

		SHPData shpData=
		new SHPData(
		    fieldCount,
		    shpPath.getName(),
		    shpPath.getAbsolutePath(),
		    fieldName,
		    dbfType,
		    dbfLength,
		    dbfPrecision,
		    dbfLengthPosition,
		    dbfPrecisionPosition,
		    repo);

		shpData.setEditable();

		for(int i=0 ; i<sl2Point.length ; i++) {
			// fieldName[]に対応する値をsl2Point[i]から取得
			short channel= sl2Point[i].getChannel();
			int frequency= sl2Point[i].getFrequency();
			String dateStr= Util.getDateTimeSting(sl2Point[i].getDate());
			double waterDepth= sl2Point[i].getWaterDepth();
			double waterTemperature= sl2Point[i].getWaterTemperature();
			double easting= sl2Point[i].getDegreeL();
			double northing= sl2Point[i].getDegreeB();
			float altitude= sl2Point[i].getAltitude();
			// The bitmask is kept as binary digits, e.g. 8 becomes "1000", the bit that
			// isBitmask_PositionValid tests.
			String bitmaskStr= Integer.toBinaryString(sl2Point[i].getBitmask());
			boolean isBitmaskPosition= sl2Point[i].isBitmask_PositionValid();

			SHPRecord shpRecord= shpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_CHANNEL, channel);

			// Channels 0 through 5 get a descriptive label; any other code leaves Channel_ unset
			// for that record while Channel still holds the number.
			switch(channel) {
			case 0:
				shpRecord.setAttributeString(FIELD_NAME_CHANNEL_, "0 = Primary (Traditional Sonar)");  break;
			case 1:
				shpRecord.setAttributeString(FIELD_NAME_CHANNEL_, "1 = Secondary (Traditional Sonar)");  break;
			case 2:
				shpRecord.setAttributeString(FIELD_NAME_CHANNEL_, "2 = DSI (Downscan Imaging)");  break;
			case 3:
				shpRecord.setAttributeString(FIELD_NAME_CHANNEL_, "3 = Sidescan Left"); break;
			case 4:
				shpRecord.setAttributeString(FIELD_NAME_CHANNEL_, "4 = Sidescan Right");  break;
			case 5:
				shpRecord.setAttributeString(FIELD_NAME_CHANNEL_, "5 = Sidescan (Composite)"); break;
			default:
				break;
			}

			// insert frequency value
			shpRecord.setAttributeInt(FIELD_NAME_FREQUENCY, frequency);

			// set date value
			shpRecord.setAttributeString(FIELD_NAME_DATE, dateStr);

			// set depth value
			shpRecord.setAttributeDouble(FIELD_NAME_WATER_DEPTH, waterDepth);

			// set waterTemperature value
			shpRecord.setAttributeDouble(FIELD_NAME_WATER_TEMP, waterTemperature);

			// set degreeL value
			shpRecord.setAttributeDouble(FIELD_NAME_EASTING, easting);

			// set degreeB value
			shpRecord.setAttributeDouble(FIELD_NAME_NORTHING, northing);

			// set altitude value
			shpRecord.setAttributeDouble(FIELD_NAME_ALTITUDE, altitude);

			// set bitmask value
			shpRecord.setAttributeString(FIELD_NAME_BITMASK, bitmaskStr);

			// set bitmaskPosition value
			shpRecord.setAttributeInt(FIELD_NAME_BITMASK_POSITION, isBitmaskPosition ? 1: 0);

			//--------------------------------------------------
			// 座標の追加
			//--------------------------------------------------

			// set latitude and longitude

			double depth= 0.0;

			// isWaterDepth wins when both flags are true. With isAltitude, depth is measured down
			// from referenceDepth: 10.0 and waterDepth 3.5 give 6.5. With neither flag, an error
			// is logged and water depth is used.
			if(isWaterDepth){
				depth= waterDepth;
			} else if(isAltitude) {
				depth= (referenceDepth - waterDepth);
			} else {
				ErrorLog.println("SL2PointUtil::createShpData isWaterDepth both false");
				depth= waterDepth;
			}

			// X is longitude and Y latitude, flagged as WGS84 and valid, with the record passed as
			// its owner.
			shpRecord.addElement(
					new SHPPoint(
							easting,
							northing,
							depth,
						    true,    // isWGS84
                            true,    // isValid
                            shpRecord));

			// Record numbers are 1-based, so point i becomes record i+1.
			shpRecord.setRecordNumber(i+1);
			shpData.addRecord(shpRecord);
		}

		return  shpData;
	}

	/**
	 * getRect2dBlメソッド.
	 * 緯度経度範囲を取得します。
	 * @param sl2Point getDegreeL Easting,  getDegreeB Northing
	 * @return 緯度経度範囲
	 */
	public static Rect2d getRect2dBl(SL2Point[] sl2Point) {
		// A null array logs an error and returns null, which createShpData treats as failure.
		if(sl2Point==null) {
            ErrorLog.println("SL2PointUtil::getRect3dBl sl2Point is null");
			return null;
		}

		Rect2d rect2d= new Rect2d();

		// Each point widens the box with longitude as x and latitude as y; for an empty array the
		// Rect2d is returned exactly as constructed.
		for(int i=0 ; i<sl2Point.length ; i++) {
			rect2d.expand(sl2Point[i].getDegreeL(),
					      sl2Point[i].getDegreeB());
		}

		return rect2d;
	}
}
