/*
 * Turns an NMEA 0183 text log into point shapefile data in two static steps. readNmea0183GgaFile
 * reads every line through TXTFileUtil and keeps only GGA sentences. createShpData takes already
 * built NMEA0183 objects, not strings, and builds an editable SHPData with one record and one
 * point per object. The class holds no state. Failures are reported through Reportable and
 * signalled by a null result.
 */
package ixdefen.file.nmea0183;

import java.io.File;
import java.util.ArrayList;

import ixdefen.comm.NMEA0183;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * NMEA0183 Readユーティリティクラス
 *
 */
public class NMEA0183ReadUtil {

  /**フィールド名*/
  private static final String FIELD_NAME_ADDRESS    = "ADDRESS";
  private static final String FIELD_NAME_TIME_UTC   = "TIME_UTC";
  private static final String FIELD_NAME_NORTH      = "NORTH";
  private static final String FIELD_NAME_N          = "N";
  private static final String FIELD_NAME_EAST       = "EAST";
  private static final String FIELD_NAME_E          = "E";
  private static final String FIELD_NAME_QUALITY    = "QUALITY";
  private static final String FIELD_NAME_NUMBER     = "NUMBER";
  private static final String FIELD_NAME_ERROR      = "ERROR";
  private static final String FIELD_NAME_ANTENA_H  = "ANTENA_H";
  private static final String FIELD_NAME_ANTENA_U  = "NUMBER_U";
  private static final String FIELD_NAME_GEOID_H   = "GEOID_H";
  private static final String FIELD_NAME_GEOID_U   = "GEOID_U";
  private static final String FIELD_NAME_DGPS_AGE  = "DGPS_AGE";
  private static final String FIELD_NAME_DGPS_ID   = "DGPS_ID";
  private static final String FIELD_NAME_CHECK_SUM = "CHECK_SUM";


  /**
   * NMEA0183ファイル読み込み
   * 
   * @param nmToRead
   *          読み込むNMEA0183ファイル
   * @param measurable
   *          Measurable
   * @param report
   *          Reportable
   * @return 読み込んだ文字列情報。失敗時はnull
   */
  public static String[] readNmea0183GgaFile(
                        final File nmToRead,
                        final MeasurableAction measurable,
                        final Reportable report){

    //全行読み込み
    String[] string = TXTFileUtil.readTxtToStrings(nmToRead, measurable, report);
    // A failed read returns null without any further report from this method.
    if (string == null){
      return null;
    }
    ArrayList<String> string2 = new ArrayList<String>(string.length);
    //GGAのみ取り出し
    for (int i = 0; i < string.length; i++){
      String s = string[i];
      // Null entries and lines shorter than 6 characters cannot hold a sentence type ending at
      // index 5 and are skipped.
      if (s == null || s.length() < 6){
        continue;
      }
      // Characters 3 to 5 are checked whatever the talker prefix, so "$GPGGA,..." and "$GNGGA,..."
      // both pass (G at 3, G at 4, A at 5), while "$GPRMC,..." is dropped; the first three
      // characters are not checked.
      if (s.charAt(3) != 'G' || s.charAt(4) != 'G' || s.charAt(5) != 'A'){
        continue;
      }
      string2.add(s);
    }
    // A file with lines but no GGA sentence gives a warning and null, the same return as a failed
    // read, so callers cannot tell the two apart by the result.
    if (string2.isEmpty()){
      report.report(Reportable.WARNING, nmToRead.getAbsolutePath() +
              " " + "GGAの行がありません");
      return null;
    }
    //ArrayListからString[] に変換
    String[] retAryS = StringUtil.systemArraycopy(string2);
    Chk.wrt("NMEA0183ReadUtil::readNmea0183GgaFile string2.length = " +
      Fmt.insertComma(retAryS.length));
    return retAryS;
  }

  /**
   * NMEA0183データからSHPData作成
   * 
   * @param nmToRead
   *          読み込むNMEA0183ファイル
   * @param anArray
   *          NMEA0183配列
   * @param report
   *          Reportable
   * @return NMEA0183データから作成されたSHPData
   */
  public static SHPData createShpData(
                        final File nmToRead,
                        final NMEA0183[] anArray,
                        final Reportable report) {

    //読み込むNMEA0183ファイルと同じフォルダ
    File shpDirectory = nmToRead.getParentFile();
    // The output sits in the input file's folder and is named from StringUtil.getBodyName plus
    // ".shp"; getParentFile is null for a bare relative name, and File(null, name) then resolves
    // against the working directory.
    String fileName = StringUtil.getBodyName(nmToRead.getName());
    File shpFile = new File(shpDirectory, fileName + ".shp");

    // The names, types, widths and shpAry values are parallel arrays: entry i of each describes
    // column i, so all four must keep the same length and order, e.g. NORTH is type 'N', width 12,
    // shpAry value 7.
    String[] shpFld = { FIELD_NAME_ADDRESS, FIELD_NAME_TIME_UTC,
        FIELD_NAME_NORTH, FIELD_NAME_N, FIELD_NAME_EAST, FIELD_NAME_E,
        FIELD_NAME_QUALITY, FIELD_NAME_NUMBER, FIELD_NAME_ERROR,
        FIELD_NAME_ANTENA_H, FIELD_NAME_ANTENA_U, FIELD_NAME_GEOID_H,
        FIELD_NAME_GEOID_U};
    char[] shpType = { 'C', 'N', 'N', 'C', 'N', 'C', 'N', 'N', 'N', 'N',
      'C', 'N', 'C'};
    int[] shpLen = { 5, 9, 12, 1, 13, 1, 1, 3, 5, 8, 1, 8, 1};
    // SHPData receives shpLength, a separate copy of shpLen, instead of the literal array.
    int[] shpLength = new int[shpLen.length];
    for (int i = 0; i < shpLen.length; i++){
      shpLength[i] = shpLen[i];
    }
    int[] shpAry = { 2, 2, 7, 0, 7, 0, 0, 0, 2, 3, 0, 3, 0};

    int[] pntAttributeIndex = null;
    int[] extraAttributeIndex = null;
    // All 13 columns are filled from the NMEA0183 string row, so each getStringRow must return at
    // least 13 entries in the column order above, or the loop throws
    // ArrayIndexOutOfBoundsException.
    int pntAttributeMax = shpFld.length;
    // Both attribute index arrays are passed as null, and setEditable is called before any record
    // is created.
    SHPData shpResult = new SHPData(
                                11,
                                shpFile.getName(),
                                shpFile.getAbsolutePath(),
                                shpFld,
                                shpType,
                                shpLength,
                                shpAry,
                                pntAttributeIndex,
                                extraAttributeIndex,
                                report);
    shpResult.setEditable();

    int recNo = 0;
    // An empty array gives a SHPData with the columns but no records.
    for (recNo = 0; recNo < anArray.length; recNo++){
      SHPRecord shpRecord1 = shpResult.createNewRecord();
      String[] stringField = anArray[recNo].getStringRow();
      for (int i = 0; i < pntAttributeMax; i++){
        shpRecord1.setAttributeString(i, stringField[i]);
      }
      double degX = anArray[recNo].getDegreeL();
      double degY = anArray[recNo].getDegreeB();
      double degZ = anArray[recNo].getElevation();
      // Point X comes from getDegreeL, Y from getDegreeB and Z from getElevation. The point is
      // tied to its record both in the constructor and through addElement.
      SHPPoint pnt = new SHPPoint(degX, degY, degZ, true, true, shpRecord1);
      shpRecord1.addElement(pnt);
      // Record numbers are 1-based: the third entry (recNo 2) becomes record 3.
      shpRecord1.setRecordNumber(recNo + 1);
      shpResult.addRecord(shpRecord1);
    }
    return shpResult;
  }

}
