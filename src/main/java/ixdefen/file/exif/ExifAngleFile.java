/*
 * Holds the rows of an angle-setting CSV, indexed by JPEG file name so each image's row can be
 * looked up directly. Rows with a null or empty name are logged and left out of the map. A later
 * row with the same name replaces an earlier one.
 */
package ixdefen.file.exif;

import java.util.HashMap;

import ixdefen.util.ErrorLog;

public class ExifAngleFile {

  private ExifAngleRow[] exifAngleRow;
  private HashMap hashMap;

  ExifAngleFile( ExifAngleRow[] exifAngleRow) {
    this.exifAngleRow = exifAngleRow;
    this.hashMap = new HashMap( exifAngleRow.length);
    for( int ii = 0; ii < exifAngleRow.length; ii ++) {
      String jpgFileName = exifAngleRow[ ii].getJpgFileName();
      if( jpgFileName != null && jpgFileName.length() > 0) {
        hashMap.put( jpgFileName, exifAngleRow[ ii]);
      } else {
        ErrorLog.println( "ExifAngleFile::ExifAngleFile ii = " + ii + " jpgFileName is " + jpgFileName);
      }
    }
  }

  /**
   * False both for an unknown name and for a row whose column 0 is empty.
   */
  public boolean isExecute( String jpgFileName) {
    ExifAngleRow row = (ExifAngleRow) hashMap.get( jpgFileName);
    if( row != null) {
      return row.isExecute();
    } else {
      return false;
    }
  }

  /**
   * Null when no row carries this file name.
   */
  public ExifAngleRow getExifAngleRow( String jpgFileName) {
    ExifAngleRow row = (ExifAngleRow) hashMap.get( jpgFileName);
    if( row != null) {
      return row;
    } else {
      return null;
    }
  }

}
