/*
 * Wraps one CSV row and reads fields by fixed column: 0 is the execute flag, 2 the JPEG file name,
 * 7 the edited azimuth and 9 the edited camera elevation angle. The getters return 0 both for a
 * real zero and for a blank or non-numeric cell, so callers should test the matching isDefined
 * method first. readCsvFile builds rows only from arrays with at least ten entries, so index 9
 * exists.
 */
package ixdefen.file.exif;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class ExifAngleRow {
  private static final int ROW_INDEX_7_AZIMUTH =7;
  private static final int ROW_INDEX_9_ELEVATION_ANGLE =9;

  private String[] stringRow;

	ExifAngleRow( String[] stringRow) {
    this.stringRow = stringRow;
  }

	/**
	 * Any non-empty text counts as true, whatever it says, "0" included.
	 */
	boolean isExecute() {
	  String boolExecute = stringRow[ 0];
    if( boolExecute != null && boolExecute.length() > 0) {
      return true;
    } else {
      return false;
    }
  }

  String getJpgFileName() {
    return stringRow[ 2];
  }

  /**
   * Defined means column 7 is non-empty and StringUtil.isNumber accepts it; the parsed value is
   * only logged.
   */
  public boolean isAzimuthDefined() {
    String editAzimuthAngle = stringRow[ ROW_INDEX_7_AZIMUTH];
    if( editAzimuthAngle != null && editAzimuthAngle.length() > 0) {
      if( StringUtil.isNumber( editAzimuthAngle)) {
        double azimuth = StringUtil.parseDouble( editAzimuthAngle);
        Chk.wrt( "ExifAngleRow::isAzimuthDefined azimuth = " + azimuth);
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public double getAzimuth() {
    String editAzimuthAngle = stringRow[ ROW_INDEX_7_AZIMUTH];
    if( editAzimuthAngle != null && editAzimuthAngle.length() > 0) {
      if( StringUtil.isNumber( editAzimuthAngle)) {
        double azimuth = StringUtil.parseDouble( editAzimuthAngle);
        Chk.wrt( "ExifAngleRow::getDepressionAngle return azimuth = " + azimuth);
        return azimuth;
      } else {
        // nop
      }
    } else {
      // nop
    }
    // Reached for a blank or non-numeric cell.
    ErrorLog.println( "ExifAngleRow::getAzimuth return zero");
    return 0;
  }

  /**
   * Same test as isAzimuthDefined, applied to column 9.
   */
  public boolean isDepressionAngleDefined() {
    String editElevationAngle = stringRow[ ROW_INDEX_9_ELEVATION_ANGLE];
    if( editElevationAngle != null && editElevationAngle.length() > 0) {
      if( StringUtil.isNumber( editElevationAngle)) {
        double elevationAngle = StringUtil.parseDouble( editElevationAngle);
        Chk.wrt( "ExifAngleRow::isDepressionAngleDefined return true");
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public double getDepressionAngle() {
    String editElevationAngle = stringRow[ ROW_INDEX_9_ELEVATION_ANGLE];
    if( editElevationAngle != null && editElevationAngle.length() > 0) {
      if( StringUtil.isNumber( editElevationAngle)) {
        // Column 9 holds an elevation angle, so the sign is flipped: an edited 12.5 is returned as
        // a depression of -12.5.
        double depressionAngle = - StringUtil.parseDouble( editElevationAngle);
        Chk.wrt( "ExifAngleRow::getDepressionAngle return depressionAngle = " + depressionAngle);
        return depressionAngle;
      } else {
        // nop
      }
    } else {
      // nop
    }
    ErrorLog.println( "ExifAngleRow::getDepressionAngle return zero");
    return 0;
  }

}
