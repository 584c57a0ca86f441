/*
 * Reads a JPEG's metadata with the metadata-extractor library. From each directory named GPS it
 * takes latitude, longitude, altitude, image direction and the GPS time and date stamps, parsing
 * each tag's description text rather than raw values. Fields start at sentinels: Double.MAX_VALUE
 * for the angles, -999 for altitude and -1 for the date and time parts. The isValid methods test
 * against these sentinels. The hour is shifted by nine, and once every tag is read initGps0 rolls
 * an hour of 24 or more into the next day. If the metadata cannot be read, every field keeps its
 * sentinel.
 */
package ixdefen.file.exif;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Iterator;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 *  Exif情報を保存する。
 *
 *  - 数値の取得
 *  - 数値の表示
 *
 */
public class ExifInfo {

	/**
	 * Compared exactly with each directory name, so only a directory named GPS is parsed.
	 */
	private static final String DERECTORY_GPS="GPS";

	/*
	*  非数値。
	*  範囲外の値。
	*/
	private double degreeB= Double.MAX_VALUE;
	private double degreeL= Double.MAX_VALUE;
	/**
	 * Any altitude at or below -999 counts as missing in isValidAltitude.
	 */
	private double altitude= -999.0;
	private double direction= Double.MAX_VALUE;
	/**
	 * -1 marks an unset part: getDateTime prints the date only when month and day are positive,
	 * and the time only when all three time parts are non-negative.
	 */
	private int year= -1, month= -1, day= -1, hour=-1, minute=-1, second= -1;

	public ExifInfo( File jpgFile) {

		Metadata metadata= null;
		try {
			// On either exception metadata stays null, and the else branch below leaves all fields
			// at their sentinels.
			metadata= JpegMetadataReader.readMetadata( jpgFile);
		} catch( JpegProcessingException ex) {
			Chk.wrt( "ExifInfo::ExifInfo JpegProcessingException");
		} catch( IOException ex) {
			ex.printStackTrace();
		}

		if( metadata != null) {
			Iterator directoryWalker=  metadata.getDirectories().iterator();
			while( directoryWalker.hasNext()) {
				Directory directory= (Directory) directoryWalker.next();
				// Every matching directory is processed, and its tags overwrite values set by an
				// earlier one.
				if( directory.getName().compareTo( DERECTORY_GPS) == 0) {
					boolean ret= initGps0( directory);
				}
			}
		} else { // if( metadata != null)
			Chk.wrt( "ExifInfo::ExifInfo null metadata");
		}
	}

	private boolean initGps0( Directory directory) {
		boolean ret= true;
		Chk.wrt( "ExifInfo::initGps0 called");
		Collection collection= directory.getTags();
		Object[] o= collection.toArray();
		if( o != null) {
			for( int ii=0; ii < o.length; ii ++) {
				initGps1( (Tag) o[ ii]);
			}
		}
		// 日本時間で24時を越えたときは翌日にする
		if( hour >= 24) {
			// Example: UTC hour 20 becomes 29 in initTimeStamp and wraps to 5 here, and LocalDate
			// moves the date on one day, across month and year ends too.
			hour-= 24;
			// Without a parsed date only the hour wraps, and the date stays unset.
			if( month > 0 && day > 0) {
				LocalDate date= LocalDate.of( year, month, day).plusDays( 1);
				year= date.getYear();
				month= date.getMonthValue();
				day= date.getDayOfMonth();
			}
		}
		return ret;
	}

	/**
	 * Dispatches on the numeric tag type, and tag types not listed are ignored; the time and date
	 * parsers' results do not change the value returned.
	 */
	private boolean initGps1( Tag tag) {
		boolean ret= true;

		int tagType= tag.getTagType();
		String text= tag.getTagTypeHex();
		String tagName= tag.getTagName();
		String description= null;
		boolean success= true;

		try {
		  // An exception from getDescription is caught, and the tag is then treated as having no
		  // description.
		  Object data= tag.getDescription();
		  if( data != null)
				description= data.toString();
		} catch( Exception e) {
			Chk.wrt( "ExifInfo::initGps1 Exception");
			success= false && success;
		}
		if( description == null) {
			return false && success;
		}
		switch( tagType) { // メモ：16進表示に変更すること！
		  // Types 2 and 4 share one parser; the flag sends the result to degreeB or to degreeL.
		  case /*0x2 緯度 */ 2: // LATITUDE!! (B) Latutude
				success= initBL( description, true) && success;
				break;

		  case /*0x4 経度 */ 4:
				success= initBL( description, false) && success;
				break;

			case /*0x6 標高 */ 6: // Altitude
				success= initAltitude( description) && success;
				break;

			case /*0x7 タイムスタンプ */ 7: // TimeStamp
			  initTimeStamp( description);
				break;

			case /* 撮影方向 17*/ 17: // ImageDirection ImgDirection
				success= initDirection( description) && success;
				break;

			case /*0x1d 日付スタンプ */ 29: {
  			boolean rval= initDateStamp( description);
  			break;
  		}
		}
		return success;
	}

	/**
	* description="0° 49' 30.46""
	*/
	private boolean initBL( String description, boolean isDegreeB) {
		// Converts with degree + minute/60 + second/3600; for the example above, 0 + 49/60 +
		// 30.46/3600 = 0 + 0.816667 + 0.008461 = 0.825128.
		Chk.wrt( "ExifInfo::initBL description = " + description);
		boolean success= true;
		int indexEnd= description.length();
		double degree= 0;
		// Looks for the degree sign; requiring > 0 also rejects text that begins with it.
		if( description.indexOf( 0x00b0) > 0) {
			int index0= description.indexOf( 0x00b0);
			int index1= description.indexOf( '\'');
			int index2= description.indexOf( '"');
			Chk.wrt( "ExifInfo::initBL index0 = " + index0);
			Chk.wrt( "ExifInfo::initBL index1 = " + index1);
			Chk.wrt( "ExifInfo::initBL index2 = " + index2);
			// All three markers must be present in the order degree sign, apostrophe, double
			// quote; otherwise the value is logged and left unset.
			if( index0 > 0
			    && index1 > 0 // 少なくともミニッツと秒は地点情報には必要
			    && index2 > 0
					&& index1 >= index0
					&& index2 >= index1) {
			  String degreeString= description.substring( 0, index0);
			  String minuteString= description.substring( index0 +1, index1);
			  String secondString= description.substring( index1 +1, index2);
			  degree = StringUtil.parseDouble( degreeString)
			      + (StringUtil.parseDouble( minuteString) / 60)
			      + (StringUtil.parseDouble( secondString) / 3600)
			      ;
			} else {
				ErrorLog.println( "ExifInfo::initBL description=[" + description + "] index0=" + index0 + " index1=" + index1 + " index2=" + index2);
				return false;
			}
		} else {
                  // Without a degree sign the text is split as degrees before the double quote,
                  // minutes between it and the apostrophe, and seconds from there to the end.
                  int index0= description.indexOf( '"');
                  int index1= description.indexOf( '\'');
                  if( index0 > 0 && index1 > 0 && index1 >= index0) {
					String degreeString= description.substring( 0, index0);
					String minuteString= description.substring( index0 + 1, index1);
					String secondString= description.substring( index1 +1, indexEnd);
                                        
					degree = StringUtil.parseDouble( degreeString)
					    + (StringUtil.parseDouble( minuteString) / 60)
					    + (StringUtil.parseDouble( secondString) / 3600)
					    ;
				} else {
					ErrorLog.println( "ExifInfo::initBL description=[" + description + "] index0=" + index0 + " index1=" + index1);
					return false;
				}
		}
		if( isDegreeB) {
			degreeB= degree;
		} else {
			degreeL= degree;
		}
		return success;
	}

	/**
	* description="38.1 metres (Above Sea Level)"
	*/
	private boolean initAltitude( String description) {
		// Accepts only text containing "metres" after position 0; the value is the text before the
		// first space, 38.1 in the example above.
		boolean success= true;
		if( description.indexOf( "metres") > 0) {
		} else {
			ErrorLog.println( "ExifInfo::initAltitude not yet description=[" + description + "]");
			success= false && success;
			return success;
		}
		int index0= description.indexOf( ' ');
		if( index0 > 0) {
			altitude= getDoubleValue( description.substring( 0, index0));
		} else {
			ErrorLog.println( "ExifInfo::initAltitude not yet description=[" + description + "]");
			success= false && success;
		}
		return success;
	}

	/**
	* description="117.63 degrees"
	*/
	private boolean initDirection( String description) {
		// Same approach as initAltitude: "117.63 degrees" yields 117.63 from the text before the
		// first space.
		boolean success= true;
		if( description.indexOf( "degrees") > 0) {
		} else {
			ErrorLog.println( "ExifInfo::initDirection not yet description=[" + description + "]");
			success= false && success;
			return success;
		}
		int index0= description.indexOf( ' ');
		if( index0 > 0) {
			direction= getDoubleValue( description.substring( 0, index0));
		} else {
			ErrorLog.println( "ExifInfo::initDirection not yet description=[" + description + "]");
			success= false && success;
		}
		return success;
	}

	/**
	* 12/4 のような分数にも対応する。
	*/
	private static final double getDoubleValue( String text) {
		// A slash counts only with text on both sides: "12/4" gives 12 / 4 = 3.0, while "12/" or
		// "/4" is passed whole to parseDouble.
		int indexEnd= text.length();
		int indexSlash= text.indexOf( "/");
		double value;
		if( indexSlash > 0
				&& indexSlash < indexEnd -1) {
			value= StringUtil.parseDouble( text.substring( 0, indexSlash))
			    / StringUtil.parseDouble( text.substring( indexSlash +1, indexEnd))
			    ;
		} else {
			value= StringUtil.parseDouble( text);
		}
		return value;
	}

	/**
	* タイムスタンプ（日本時間への変換を行う）
	*/
	private boolean initTimeStamp( String description) {
		// Reads only text containing UTC; it is split with the delimiters ": ", must give exactly
		// four parts, and the first three are taken as hour, minute and second.
		if( description.indexOf( "UTC") != -1) { // ＵＴＣを含む
		} else {
			Chk.wrt( "ExifInfo::initTimeStamp not yet support description=[" + description + "]");
			return false;
		}
		String[] array= StringUtil.parseAnyToString( description, ": ");
		if( array == null) {
			Chk.wrt( "ExifInfo::initTimeStamp null string for description=[" + description + "]");
			return false;
		}
		if( array.length != 4) {
			Chk.wrt( "ExifInfo::initTimeStamp not therr string for description=[" + description + "]");
			return false;
		}
		// Adds 9 to the UTC hour. initGps0 carries an hour of 24 or more into the next day.
		hour= 9 + StringUtil.parseInt( array[ 0]); // UTCを仮定
		minute= StringUtil.parseInt( array[ 1]);
		second= (int) StringUtil.parseDouble( array[ 2]); // 秒は "05.000" のように小数で来る

		return true;
	}

	/**
	* 日付のスタンプ
	*/
	private boolean initDateStamp( String description) {
		// The text must split on colons into exactly three parts, year, month and day; otherwise
		// the fields stay at -1.
		String[] array= StringUtil.parseAnyToString( description, ":");
		if( array == null) {
			Chk.wrt( "ExifInfo::initDateStamp null string for description=[" + description + "]");
			return false;
		}
		if( array.length != 3) {
			Chk.wrt( "ExifInfo::initDateStamp not therr string for description=[" + description + "]");
			return false;
		}
		year= StringUtil.parseInt( array[ 0]);
		month= StringUtil.parseInt( array[ 1]);
		day= StringUtil.parseInt( array[ 2]);

		return true;
	}

	/**
	 * Both latitude and longitude must have been parsed; one alone does not count as valid.
	 */
	public boolean isValidBL() {
		if( degreeB != Double.MAX_VALUE
				&& degreeL != Double.MAX_VALUE) {
			return true;
		} else {
			return false;
		}
	}
	public final double getDegreeB() {
		return degreeB;
	}
	public final double getDegreeL() {
		return degreeL;
	}
	public boolean isValidAltitude() {
		return (altitude > -999.0);
	}
	public final double getAltitude() {
		return altitude;
	}
	public boolean isValidDirection() {
		return (direction != Double.MAX_VALUE);
	}
	public final double getDirection() {
		return direction;
	}
	/**
	* 日付と時間を編集する（主に表示用）。
	*/
	public String getDateTime() {
		// Returns an empty string when neither a date nor a time was parsed; the date and time
		// parts are added independently of each other.
		String text= "";
		if( month > 0 && day > 0) {
			text= text + year + "年" + month + "月" + day + "日";
		}
		if( hour >= 0 && minute >= 0 && second >= 0) {
			text= text + hour + "時" + minute + "分" + second + "秒";
		}
		return text;
	}

}
