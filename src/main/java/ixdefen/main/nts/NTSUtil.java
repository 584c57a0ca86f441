/*
 * Converts between the fixed-point coordinate text used in shapefile attribute tables and numeric
 * degrees or plane coordinates, and describes the expected table layout. Coordinate text is a
 * 10-digit integer counting 1/10000 of an arc-second. getCoorinateDouble and getCoorinateString
 * choose a conversion from three flags. The plane-coordinate branches go through BL2XY, which
 * returns only success and leaves its results in static fields that must be read right after the
 * call. Other helpers use the presence of the "属性20" or "属性12" field to choose the 20-attribute or
 * 12-attribute layout, giving field counts and names.
 */
package ixdefen.main.nts;

import java.io.File;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class NTSUtil {
    static final double SCALE_DEGREE_METER = 100000.0;
    static final double FROM_DOUBLE_TO_LONG = 0.1;

    //field count in basic dbf table
    //point 12 = 28
    //point 20 = 36
    //polyline 12 = 32
    //polyline 20 = 40
    static final int BASIC_FIELD_LENGTH_POINT_12 = 28;
    /**
     * Each count is the fixed columns plus the attribute columns: 16 plus 12 or 20 for points, and
     * 20 plus 12 or 20 for polylines, matching the name lists below.
     */
    static final int BASIC_FIELD_LENGTH_POINT_20 = 36;
    static final int BASIC_FIELD_LENGTH_POLYLINE_12 = 32;
    static final int BASIC_FIELD_LENGTH_POLYLINE_20 = 40;
    static final String FIELD_VALUE_TILE_STD = "std";
    static final String FIELD_VALUE_TILE_INF = "inf";

    public NTSUtil() {
    }

    // 10精度文字列から角度へ変換
    public static final double getDegreeFrom10(String string10) {
        // Each bad input is logged and returns 0.0, so callers cannot tell a rejected string from
        // a real zero coordinate.
        if (string10 == null) {
            ErrorLog.println("NTSUtil::getDegreeFrom10 null string10");
            return 0d;
        }
        if (string10.length() != 10) {
            ErrorLog.println("NTSUtil::getDegreeFrom10 not length 10 [" + string10 + "]");
            return 0d;
        }
        if (StringUtil.isIntegerNumber(string10) == false) {
            ErrorLog.println("NTSUtil::getDegreeFrom10 not integer [" + string10 + "]");
            return 0d;
        }
        double ret = StringUtil.parseDouble(string10);

        // The value is in units of 1/10000 arc-second, so dividing by 10000, 60 and 60 gives
        // degrees; "5040000000" becomes 504000 seconds, then 8400 minutes, then 140.0 degrees.
        ret = ret / 10000.0 / 60.0 / 60.0;

        return ret;
    }

    // 角度から10文字文字列へ変換
    public static final String get10FromDegree(double radian) {
        // Despite the parameter name, the value is scaled as degrees: 140.0 gives 140 × 3600 ×
        // 10000 = 5040000000.
        double dd = radian * 60 * 60 * 10000.0;

        long l = Math.round(dd);

        String ret = Long.toString(l);
        // Values under 27.78 degrees give fewer than 10 digits (20.0 gives 720000000), and
        // negative values add a sign; such results are logged but still returned unpadded.
        if (ret.length() != 10) {
            ErrorLog.println("NTSUtil::get10FromDegree not 10 character [" + ret + "]");
        }
        return ret;
    }

    //10精度のdoubleをlongに変換
    public static final long get10LongFrom10Double(double value) {
        // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    //10精度のdoubleを文字列に変換
    public static final String get10StringFrom10Double(double value) {
        return Long.toString(Math.round(value));
    }

    // copy shp string fields, sized to the dbf field count
    static final String[] getStringForSaveShp(String[] fields, SHPData shpData) {
        // The result always has the DBF field count: extra input fields are dropped, and slots
        // past the end of the input stay null.
        String[] ret = new String[shpData.getDbfData().getFieldCount()];
        int copyN = fields.length;
        if (copyN > ret.length) {
            copyN = ret.length;
        }
        for (int i = 0; i < copyN; i++) {
            ret[i] = fields[i];
        }
        return ret;
    }

    /**
     * Flags are tested in the order geo, hd, plc, so the first true one wins. geo parses the text
     * as plain numbers. hd and plc decode the 10-digit text to degrees, and plc then projects it
     * into plane zone "zone". If no flag is set, or the projection fails, the result is null.
     */
    static double[] getCoorinateDouble(String x, String y, boolean geo, boolean hd, boolean plc, int zone) {
        double[] ret = new double[2];
        if (geo) {
            ret[0] = StringUtil.parseDouble(x);
            ret[1] = StringUtil.parseDouble(y);
            return ret;
        }
        else if (hd) {
            double xd = NTSUtil.getDegreeFrom10(x);
            double yd = NTSUtil.getDegreeFrom10(y);
            ret[0] = xd;
            ret[1] = yd;
            return ret;
        }
        else if (plc) {
            double xd = NTSUtil.getDegreeFrom10(x);
            double yd = NTSUtil.getDegreeFrom10(y);
            // BL2XY reports only success or failure; the projected values are read from its static
            // fields straight afterwards, before any other call can overwrite them.
            if(BL2XY.calcXYDegree(xd, yd, zone)==false){
                ErrorLog.println("NTSUtil::getCoorinateDouble fail calcXY");
                return null;
            }
            ret[0] = BL2XY.coordinateX;
            ret[1] = BL2XY.coordinateY;
            return ret;
        }
        else{
            ErrorLog.println("NTSUtil::getCoorinateDouble unknown");
            return null;
        }
    }
    /**
     * This is the inverse of getCoorinateDouble, with the same flag order. Note that geo here
     * rounds the numbers to integer text instead of formatting plain degrees. It returns null when
     * no flag is set or the inverse projection fails.
     */
    static String[] getCoorinateString(double x,double y, boolean geo, boolean hd, boolean plc, int zone) {
        String[] ret = new String[2];
        if(geo){
            ret[0] = NTSUtil.get10StringFrom10Double(x);
            ret[1] = NTSUtil.get10StringFrom10Double(y);
            return ret;
        }
        else if (hd) {
            String xs = NTSUtil.get10FromDegree(x);
            String ys = NTSUtil.get10FromDegree(y);
            ret[0] = xs;
            ret[1] = ys;
            return ret;
        }
        else if (plc) {
            // calcBL leaves radians in static fields. Longitude radianL becomes x and latitude
            // radianB becomes y, converted to degrees before encoding.
            if(BL2XY.calcBL(x, y, zone)==false){
                ErrorLog.println("NTSUtil::getCoorinateString fail calcXY");
                return null;
            }
            double xd = Math.toDegrees(BL2XY.radianL);
            double yd = Math.toDegrees(BL2XY.radianB);
            String xs = NTSUtil.get10FromDegree(xd);
            String ys = NTSUtil.get10FromDegree(yd);
            ret[0] = xs;
            ret[1] = ys;
            return ret;
        }
        else{
            ErrorLog.println("NTSUtil::getCoorinateString unknown");
            return null;
        }
    }

    static String[] getFieldNamePoint(SHPData shpData) {
        DBFData dbfData = shpData.getDbfData();
        // A table with "属性20" gets the 36-name list; any other table gets the 28-name list, with
        // nothing checked beyond that one field.
        boolean point20 = dbfData.hasFieldName("属性20");
        if (point20) {
            return new String[] {
                    "区分コード",
                    "空白02",
                    "日付",
                    "空白04",
                    "空白05",
                    "空白06",
                    "空白07",
                    "空白08",
                    "空白09",
                    "空白10",
                    "精度レベル",
                    "空白12",
                    "図式コード",
                    "位置X",
                    "位置Y",
                    "空白16",
                    "属性01",
                    "属性02",
                    "属性03",
                    "属性04",
                    "属性05",
                    "属性06",
                    "属性07",
                    "属性08",
                    "属性09",
                    "属性10",
                    "属性11",
                    "属性12",
                    "属性13",
                    "属性14",
                    "属性15",
                    "属性16",
                    "属性17",
                    "属性18",
                    "属性19",
                    "属性20",
            };
        }
        else {
            return new String[] {
                    "区分コード",
                    "空白02",
                    "日付",
                    "空白04",
                    "空白05",
                    "空白06",
                    "空白07",
                    "空白08",
                    "空白09",
                    "空白10",
                    "精度レベル",
                    "空白12",
                    "図式コード",
                    "位置X",
                    "位置Y",
                    "空白16",
                    "属性01",
                    "属性02",
                    "属性03",
                    "属性04",
                    "属性05",
                    "属性06",
                    "属性07",
                    "属性08",
                    "属性09",
                    "属性10",
                    "属性11",
                    "属性12",
            };
        }
    }

    static String[] getFieldNamePoly(SHPData shpData) {
        DBFData dbfData = shpData.getDbfData();
        // The polyline lists differ from the point lists in their fixed part: drawing order, start
        // and end points with connection flags, and a sub-code, giving 40 or 32 names.
        boolean poly20 = dbfData.hasFieldName("属性20");
        if (poly20) {
            return new String[] {
                    "区分コード",
                    "空白02",
                    "日付",
                    "空白04",
                    "空白05",
                    "空白06",
                    "空白07",
                    "空白08",
                    "空白09",
                    "空白10",
                    "精度レベル",
                    "描画順",
                    "図式コード",
                    "始点X",
                    "始点Y",
                    "サブコード",
                    "始点接続",
                    "終点X",
                    "終点Y",
                    "終点接続",
                    "属性01",
                    "属性02",
                    "属性03",
                    "属性04",
                    "属性05",
                    "属性06",
                    "属性07",
                    "属性08",
                    "属性09",
                    "属性10",
                    "属性11",
                    "属性12",
                    "属性13",
                    "属性14",
                    "属性15",
                    "属性16",
                    "属性17",
                    "属性18",
                    "属性19",
                    "属性20",
            };
        }
        else {
            return new String[] {
                    "区分コード",
                    "空白02",
                    "日付",
                    "空白04",
                    "空白05",
                    "空白06",
                    "空白07",
                    "空白08",
                    "空白09",
                    "空白10",
                    "精度レベル",
                    "描画順",
                    "図式コード",
                    "始点X",
                    "始点Y",
                    "サブコード",
                    "始点接続",
                    "終点X",
                    "終点Y",
                    "終点接続",
                    "属性01",
                    "属性02",
                    "属性03",
                    "属性04",
                    "属性05",
                    "属性06",
                    "属性07",
                    "属性08",
                    "属性09",
                    "属性10",
                    "属性11",
                    "属性12",
            };
        }
    }

    //ファイルが30秒x30秒のmeshならその範囲を返す
    //それ以外のファイルならnullを返す
    static Rect2d getBLRectangleFromFile(File f,Reportable rep) {
        String name = f.getName();
        // The name must start with an 8-digit longitude, one separator character, then an 8-digit
        // latitude. Characters after position 17, such as an extension, are ignored.
        if (name.length() < 17) {
            if (rep != null) {
                rep.report(Reportable.WARNING, name + "は30秒x30秒形式のファイル名ではありません");
            }
            return null;
        }
        String lons = name.substring(0, 8);
        String lats = name.substring(9, 17);
        if (StringUtil.isIntegerNumber(lons) == false) {
            if (rep != null) {
                rep.report(Reportable.WARNING, name + "は30秒x30秒形式のファイル名ではありません");
            }
            return null;
        }
        if (StringUtil.isIntegerNumber(lats) == false) {
            if (rep != null) {
                rep.report(Reportable.WARNING, name + "は30秒x30秒形式のファイル名ではありません");
            }
            return null;
        }
        // Appending "00" turns the 8 digits, in 1/100 arc-second units, into the 10-digit format:
        // "50400000" becomes "5040000000", which is 140.0 degrees.
        String loss = lons + "00";
        String lass = lats + "00";
        double x = NTSUtil.getDegreeFrom10(loss);
        double y = NTSUtil.getDegreeFrom10(lass);
        // The file name gives the south-west corner; each side is 30 arc-seconds, that is
        // 0.008333… degrees.
        return new Rect2d(x, y, x + 30d / 3600d, y + 30d / 3600d);
    }

    static final int getBasicFieldLengthPoint(SHPData shpData) {
        return getBasicFieldLengthPoint(shpData.getDbfData());
    }

    static final int getBasicFieldLengthPoint(DBFData dbfData) {
        // The 20-attribute table also contains "属性12", so "属性20" must be tested first or every
        // table would match the 12 case.
        if (dbfData.hasFieldName("属性20")){
            return BASIC_FIELD_LENGTH_POINT_20;
        }
        else if (dbfData.hasFieldName("属性12")){
            return BASIC_FIELD_LENGTH_POINT_12;
        }
        // A table with neither marker field is reported through Chk and treated as the
        // 20-attribute layout.
        Chk.wrt("NTSUtil::getBasicFieldLengthPoint unknown");
        return BASIC_FIELD_LENGTH_POINT_20;
    }

    static final int getBasicFieldLengthPolyline(SHPData shpData) {
        return getBasicFieldLengthPolyline(shpData.getDbfData());
    }

    static final int getBasicFieldLengthPolyline(DBFData dbfData) {
        if (dbfData.hasFieldName("属性20")){
            return BASIC_FIELD_LENGTH_POLYLINE_20;
        }
        if (dbfData.hasFieldName("属性12")) {
            return BASIC_FIELD_LENGTH_POLYLINE_12;
        }
        // As in the point case, an unrecognised table falls back to the 20-attribute count after
        // reporting, so later field indexing assumes 40 columns.
        Chk.wrt("NTSUtil::getBasicFieldLengthPolyline unknown");
        return BASIC_FIELD_LENGTH_POLYLINE_20;
    }
}
