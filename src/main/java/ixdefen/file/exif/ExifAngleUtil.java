/*
 * Writes and reads the CSV that links JPEG files to edited azimuth and camera elevation values.
 * saveCsvFile writes two header rows and then one ten-column row per image, with the EXIF values
 * filled in. The execute, comment and both edited columns are left empty for the user. readCsvFile
 * reads such a file back through CSVDataUtil, keeps the rows that have enough columns, and wraps
 * them in an ExifAngleFile. Success, warnings and row counts are sent to the Reportable.
 */
package ixdefen.file.exif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class ExifAngleUtil {
  /**
   * Decimal places used on save: 6 for latitude and longitude, 3 for altitude and image direction,
   * 1 for camera elevation.
   */
  private static final int DECIMAL_PLACE_6 = 6;
  private static final int DECIMAL_PLACE_3 = 3;
  private static final int DECIMAL_PLACE_1 = 1;

  /**
   * Minimum column count for a row to be kept on read, because ExifAngleRow reads up to index 9.
   */
  private static final int ROW_COUNT_10 = 10;

	public static void saveCsvFile( ExifReadInfo[] exifReadInfo0, File file, Reportable reportable) {
  	if( exifReadInfo0 == null || exifReadInfo0.length == 0) {
  		ErrorLog.println( "ExifReadInfoUtil::saveToCsvForEdit exifReadInfo0 is null");
  		return;
  	}
  	boolean canWrite = file.canWrite();
  	Chk.wrt( "ExifReadInfoUtil::saveToCsvForEdit exifReadInfo0 canWrite = " + "canWrite");
  	// try-with-resources closes the stream chain even when writing fails.
  	try( FileOutputStream fos0 = new FileOutputStream( file);
  		BufferedOutputStream bos0 = new BufferedOutputStream( fos0);
  	  PrintStream ps = new PrintStream( bos0);
  			) {
  		ps.println( "0,Commnet,File,GpsLatitude,GpsLatitude,GpsAltitude,GpsImgDirection,,CameraElevationAngle,,https://www.vendor.example/help/ExifAngleFile.pdf");
  		ps.println( "変換,コメント,ファイル名,緯度,経度,標高,方位角,方位角(編集),カメラの仰角,カメラの仰角(編集)"); // 変換設定
  	  // One buffer is reused for every row; setLength(0) clears it before each row is built.
  	  StringBuffer stringBuffer = new StringBuffer();
  		for( int ii = 0; ii < exifReadInfo0.length; ii ++) {
  	  	stringBuffer.setLength( 0);
  			ExifReadInfo exifReadInfo = exifReadInfo0[ ii];
  			File fileOpenJpg = exifReadInfo.getFileOpenJpg();

  			// Columns 0 and 1 are left empty, so a freshly saved row does not count as executable
  			// until column 0 is filled in.
  			stringBuffer.append( "," + "," + fileOpenJpg.getName());
  			stringBuffer.append( ",");
  			// An invalid value leaves its cell empty but keeps its comma, so later columns never
  			// shift position.
  			if( exifReadInfo.isGpsLatitudeValid()) {
  				stringBuffer.append( Fmt.fmt( exifReadInfo.getGpsLatitude(), DECIMAL_PLACE_6));
  			}
  			stringBuffer.append( ",");
        if( exifReadInfo.isGpsLongitudeValid()) {
  				stringBuffer.append( Fmt.fmt( exifReadInfo.getGpsLongitude(), DECIMAL_PLACE_6));
        }
        stringBuffer.append( ",");
        if( exifReadInfo.isGpsAltitudeValid()) {
  				stringBuffer.append( Fmt.fmt( exifReadInfo.getGpsAltitude(), DECIMAL_PLACE_3));
        }
        stringBuffer.append( ",");
        if( exifReadInfo.isGPSImgDirectionValid()) {
  				stringBuffer.append( Fmt.fmt( exifReadInfo.getGpsImgDirection(), DECIMAL_PLACE_3));
        }
        stringBuffer.append( ",");

        // Column 7 stays empty; ExifAngleRow reads the edited azimuth from it.
        stringBuffer.append( ","); // 方位角編集

        if( exifReadInfo.isCameraElevationAngleValid()) {
  				stringBuffer.append( Fmt.fmt( exifReadInfo.getCameraElevationAngle(), DECIMAL_PLACE_1));
  			}

        // The trailing comma leaves column 9 empty; the edited elevation is read from it.
        stringBuffer.append( ","); // カメラの仰角(編集)
  			ps.println( stringBuffer.toString());
  		}

  		// Flushes the buffered output before the save is reported.
  		ps.close();
  		reportable.reportSave( file, "データ数=" + Fmt.insertComma( exifReadInfo0.length));
  	} catch( FileNotFoundException e) {
  		reportable.report( Reportable.WARNING, file.getAbsolutePath() + " 保存のため開くことができません");
  		reportable.showLastRow();
  	} catch( IOException e) {
  		reportable.report( Reportable.WARNING, file.getAbsolutePath() + " 保存でエラーが発生しました");
  		reportable.showLastRow();
  	}

	}

  public static ExifAngleFile readCsvFile( File file, Reportable reportable) {
  	// A null result means the file could not be read, and nothing more is reported here.
  	CSVData csvData = CSVDataUtil.readCsvFile( file, 2, null, reportable);
    if( csvData == null) { // ファイルが開けない
      return null;
    }
  	int lastIndex = csvData.getRowCount();
    if( lastIndex <= 0) {
      reportable.report( Reportable.WARNING, file.getAbsolutePath() + " 有効な行がありません");
      return null;
    }

    ArrayList list = new ArrayList( lastIndex);
    for( int ii = 0; ii < lastIndex; ii ++) {
  		String[] o = csvData.getString( ii);
  		// Null rows and rows shorter than ten columns are skipped without a message.
  		if( o != null
  				&& o.length >= ROW_COUNT_10) {
  			ExifAngleRow exifAngleRow = new ExifAngleRow( o);
  			list.add( exifAngleRow);
  		}
    }
    if( list.isEmpty()) {
      reportable.report( Reportable.WARNING, file.getAbsolutePath() + " " + lastIndex + "行中に有効な行がありません");
      return null;
    }
    // The raw list yields Object[], so it is copied element by element into a typed array.
    Object[] dataObject = list.toArray();
    ExifAngleRow[] exifAngleRow = new ExifAngleRow[ dataObject.length];
    System.arraycopy( dataObject, 0, exifAngleRow, 0, dataObject.length);
    ExifAngleFile exifAngleFile = new ExifAngleFile( exifAngleRow);
    // The count includes rows that ExifAngleFile left out for lacking a file name.
    reportable.reportOpen( file, "変換設定の行数=" + exifAngleRow.length);
    return exifAngleFile;
  }

}
