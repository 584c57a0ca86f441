/*
 * Carries a pick result for a JPGIS geometry and holds the shared JPGIS constants: namespace URIs,
 * attribute names, a report prefix and integer type codes. getTypeCode and getTypeName translate
 * between JPGIS type-name strings and those codes in both directions, matching case-sensitively
 * and giving TYPE_UNKNOWN or null for anything unmatched. The constructor passes the pick
 * position, geometry and spot flag straight to PickInfo. getMessage later takes the geometry back
 * from the inherited source field and returns its attribute message.
 */
package ixdefen.file.jpgis;

import ixdefen.util.ErrorLog;
import ixdefen.util.PickInfo;

/**
 * JPGISで通常与えられるメッセージを表すためのクラス
 *
 */
public class JPGISInfo
extends PickInfo
{
    private static final long serialVersionUID = 1L;


	/**
	 *  名前空間URI
	 */
    public static final String URI_JPGIS_0 = "http://www.gsi.go.jp/GIS/jpgis/standardSchemas";
    public static final String URI_JPGIS_1 = "http://www.gsi.go.jp/GIS/JPGIS/2008/standardSchemas";
    public static final String URI_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";


    /*
     *   JPGIS 属性名
     */


    /**
     * ID属性名
     */
    public static final String ATTRIBUTE_ID = "id";

    /**
     * UUID属性名
     */
    public static final String ATTRIBUTE_UUID = "uuid";

    /**
     * IDREF属性名
     */
    public static final String ATTRIBUTE_IDREF = "idref";

    /**
     * レポートファイルへの文字列の先頭に付ける文字列
     */
    static final String REPORT_PRE = "---";



    /**************************************************************/

    /*
     *  JPGIS 型の定義
     */

    /**
     * 不明な型
     */
    public static final int TYPE_UNKNOWN = 0;

    /**
     * 数値
     */
    public static final int TYPE_NUMBER = 1;

    /**
     * 実数
     */
    public static final int TYPE_REAL = 2;

    /**
     * 10進数
     */
    public static final int TYPE_DECIMAL = 3;

    /**
     * 整数
     */
    public static final int TYPE_INTEGER = 4;

    /**
     * bool型
     */
    public static final int TYPE_BOOLEAN = 5;

    /**
     * 文字列
     */
    public static final int TYPE_CHARACTER_STRING = 6;

    /**
     * 通日
     */
	public static final int TYPE_JULIAN_DATE = 7;

    /**
     * ベクトル
     */
    public static final int TYPE_VECTOR = 8;

    /**
     * 日付
     */
    public static final int TYPE_DATE = 9;

    /**
     * 時間
     */
    public static final int TYPE_TIME = 10;

    /**
     * 日時
     */
    public static final int TYPE_DATE_TIME = 11;

    /**
     * 符号
     */
    public static final int TYPE_SIGN = 12;

    /**
     * 数値列
     */
    public static final int TYPE_SEQUENCE_NUMBER = 13;

    /**
     * 整数列
     */
    public static final int TYPE_SEQUENCE_INTEGER = 14;

    /**
     * 実数列
     */
    public static final int TYPE_SEQUENCE_REAL = 15;

    /**
     * URI 型
     */
    public static final int TYPE_URI = 16;

    /**
     * コードリスト
     */
    public static final int TYPE_CODE_LIST = 17;

    /**
     * コード値
     */
    public static final int TYPE_CODE_VALUE = 18;

    /**
     * コード型
     */
    public static final int TYPE_CODE_TYPE = 19;

    /**
     * 測定
     */
    public static final int TYPE_MEASURE = 20;

    /**
     * UOM(Unit Of Measure)
     */
    public static final int TYPE_UNIT_OF_MEASURE = 21;


    /**
     * 3X番台
     */
    /**
     * 点型
     */
    public static final int TYPE_GM_POINT = 31;

    /**
     * 線型
     */
    public static final int TYPE_GM_CURVE = 32;

    /**
     * 面型
     */
    public static final int TYPE_GM_SURFACE = 33;

    /**
     * ポリヘドラルサーフェイス型
     */
    public static final int TYPE_GM_POLYHEDRAL_SURFACE = 34;


    /**
     * 4X番台
     */
    /**
     * 瞬間
     */
    public static final int TYPE_TM_INSTANT = 41;


    /**
     * 5X番台
     */
    /**
     * 離散グリッド（ポイントカバレッジ)
     */
    public static final int TYPE_CV_DISCRETE_GRID_POINT_COVERAGE = 51;


    /**
     * 6X番台
     */
    /**
     * 日本独自のグリッド型
     */
    public static final int TYPE_JP_RECTIFIED_GRID = 61;


    /**
     * 7X番台
     */
    /**
     * 注釈
     */
    public static final int TYPE_ANNOTATION = 71;


    /**************************************************************/



    /**
     * JPGISのURI
     */
    private static final String uriJpgis = URI_JPGIS_0;



    public
    JPGISInfo(
    double x, double y, double z,
    JPGISGeom	jpgisGeom,
    boolean	spot )
    {
        super( x, y, z, jpgisGeom, spot );

        return;
    }



    /**
     * ピック対象の属性メッセージを返す
     */
    public String
    getMessage( double x, double y, double z )
    {
        // The picked source must be a JPGISGeom, otherwise this throws ClassCastException; the x,
        // y and z arguments do not affect the message.
        JPGISGeom	jpgisGeom = (JPGISGeom)this.source;

        StringBuffer buf = new StringBuffer();
        buf.append( jpgisGeom.getAttributeMessage() );

        return( buf.toString() );
    }  // getMessage()



    public static String
    getMessage( JPGISCurve	curve )
    {
        // Gives the same text as the instance form, taken straight from the curve; a null curve
        // throws NullPointerException.
        return( curve.getAttributeMessage() );
    }  // getMessage()



    /*################################################*/



    /**
     * JPGISのURI文字列
     */
    public static final String
    getUriJpgis()
    {
        // uriJpgis is a final copy of URI_JPGIS_0, so this returns that constant and never
        // URI_JPGIS_1.
        return( uriJpgis );
    }  // getUriJpgis()



	/**
	 * JPGIS文字列型から型コードを取得
	 *
	 * @param typeName JPGIS文字列型
	 * @return LCの型コードを返します
	 */
	static public int
	getTypeCode(
	String		typeName )
	{
		// A null name is logged and mapped to TYPE_UNKNOWN; an unmatched non-null name returns
		// TYPE_UNKNOWN without logging.
		if( typeName == null ){
			ErrorLog.println( "JPGISInfo::getTypeCode null string" );
			return( TYPE_UNKNOWN );
		}

		// Each comparison is exact and case-sensitive: "Real" gives 2, while "real" falls through
		// every test to TYPE_UNKNOWN.
		if( typeName.compareTo( "Number" ) == 0 ){
			return( TYPE_NUMBER );
		}
		if( typeName.compareTo( "Real" ) == 0 ){
			return( TYPE_REAL );
		}
		if( typeName.compareTo( "Decimal" ) == 0 ){
			return( TYPE_DECIMAL );
		}
		if( typeName.compareTo( "Integer" ) == 0 ){
			return( TYPE_INTEGER );
		}
		if( typeName.compareTo( "Boolean" ) == 0 ){
			return( TYPE_BOOLEAN );
		}
		if( typeName.compareTo( "CharacterString" ) == 0 ){
			return( TYPE_CHARACTER_STRING );
		}
		if( typeName.compareTo( "JulianDate" ) == 0 ){
			return( TYPE_JULIAN_DATE );
		}
		if( typeName.compareTo( "Vector" ) == 0 ){
			return( TYPE_VECTOR );
		}
		if( typeName.compareTo( "Date" ) == 0 ){
			return( TYPE_DATE );
		}
		if( typeName.compareTo( "Time" ) == 0 ){
			return( TYPE_TIME );
		}
		if( typeName.compareTo( "DateTime" ) == 0 ){
			return( TYPE_DATE_TIME );
		}
		if( typeName.compareTo( "Sign" ) == 0 ){
			return( TYPE_SIGN );
		}
		if( typeName.compareTo( "Sequence_Number" ) == 0 ){
			return( TYPE_SEQUENCE_NUMBER );
		}
		if( typeName.compareTo( "Sequence_Integer" ) == 0 ){
			return( TYPE_SEQUENCE_INTEGER );
		}
		if( typeName.compareTo( "Sequence_Real" ) == 0 ){
			return( TYPE_SEQUENCE_REAL );
		}
		if( typeName.compareTo( "URI" ) == 0 ){
			return( TYPE_URI );
		}
		// The lowercase spellings are matched as written, so "CodeList" or "CodeValue" would map
		// to TYPE_UNKNOWN.
		if( typeName.compareTo( "codelist" ) == 0 ){
			return( TYPE_CODE_LIST );
		}
		if( typeName.compareTo( "codevalue" ) == 0 ){
			return( TYPE_CODE_VALUE );
		}
		if( typeName.compareTo( "CodeType" ) == 0 ){
			return( TYPE_CODE_TYPE );
		}
		if( typeName.compareTo( "Measure" ) == 0 ){
			return( TYPE_MEASURE );
		}
		if( typeName.compareTo( "UnitOfMeasure" ) == 0 ){
			return( TYPE_UNIT_OF_MEASURE );
		}

		// 3X番台
		if( typeName.compareTo( "GM_Point" ) == 0 ){
			return( TYPE_GM_POINT );
		}
		if( typeName.compareTo( "GM_Curve" ) == 0 ){
			return( TYPE_GM_CURVE );
		}
		if( typeName.compareTo( "GM_Surface" ) == 0 ){
			return( TYPE_GM_SURFACE );
		}
		if( typeName.compareTo( "GM_PolyhedralSurface" ) == 0 ){
			return( TYPE_GM_POLYHEDRAL_SURFACE );
		}

		// 4X番台
		if( typeName.compareTo( "TM_Instant" ) == 0 ){
			return( TYPE_TM_INSTANT );
		}

		// 5X番台
		if( typeName.compareTo( "CV_DiscreteGridPointCoverage" ) == 0 ){
			return( TYPE_CV_DISCRETE_GRID_POINT_COVERAGE );
		}

		// 6X番台
		if( typeName.compareTo( "JP_RectifiedGrid" ) == 0 ){
			return( TYPE_JP_RECTIFIED_GRID );
		}

		// No name maps to TYPE_ANNOTATION, so this method never returns 71.
		return( TYPE_UNKNOWN );
	}  // getTypeCode()



    /**
     * 型のコードからJPGIS文字列型を返す
     */
    static public String
    getTypeName(
    int		code )
    {
        // Inverse of getTypeCode: each string returned here is the one that method matches, so a
        // round trip from name to code to name gives back the same string; for example
        // TYPE_GM_SURFACE gives "GM_Surface", which maps back to 33.
        switch( code ){
        case TYPE_UNKNOWN:
            // TYPE_UNKNOWN yields null without logging, unlike the unmatched codes handled by the
            // default branch.
            return( null );

        case TYPE_NUMBER:
            return( "Number" );
        case TYPE_REAL:
            return( "Real" );
        case TYPE_DECIMAL:
            return( "Decimal" );
        case TYPE_INTEGER:
            return( "Integer" );
        case TYPE_BOOLEAN:
            return( "Boolean" );
        case TYPE_CHARACTER_STRING:
            return( "CharacterString" );
		case TYPE_JULIAN_DATE:
			return( "JulianDate" );
        case TYPE_VECTOR:
            return( "Vector" );
        case TYPE_DATE:
            return( "Date" );
        case TYPE_TIME:
            return( "Time" );
        case TYPE_DATE_TIME:
            return( "DateTime" );
        case TYPE_SIGN:
            return( "Sign" );
        case TYPE_SEQUENCE_NUMBER:
            return( "Sequence_Number" );
		case TYPE_SEQUENCE_INTEGER:
			return( "Sequence_Integer" );
		case TYPE_SEQUENCE_REAL:
			return( "Sequence_Real" );
        case TYPE_URI:
            return( "URI" );
        case TYPE_CODE_LIST:
            return( "codelist" );
        case TYPE_CODE_VALUE:
            return( "codevalue" );
        case TYPE_CODE_TYPE:
            return( "CodeType" );
        case TYPE_MEASURE:
            return( "Measure" );
        case TYPE_UNIT_OF_MEASURE:
            return( "UnitOfMeasure" );

        // 3X番台
		case TYPE_GM_POINT:
			return( "GM_Point" );
		case TYPE_GM_CURVE:
			return( "GM_Curve" );
		case TYPE_GM_SURFACE:
			return( "GM_Surface" );
		case TYPE_GM_POLYHEDRAL_SURFACE:
			return( "GM_PolyhedralSurface" );

		// 4X番台
		case TYPE_TM_INSTANT:
			return( "TM_Instant" );

		// 5X番台
		case TYPE_CV_DISCRETE_GRID_POINT_COVERAGE:
			return( "CV_DiscreteGridPointCoverage" );

		// 6X番台
		case TYPE_JP_RECTIFIED_GRID:
			return( "JP_RectifiedGrid" );

        // Any code without a case, TYPE_ANNOTATION included, is logged and gives null, the same
        // result as TYPE_UNKNOWN.
        default:
            ErrorLog.println( "JPGISInfo::getTypeName code=" +code );
            return( null );
        }
    }  // getTypeName()


}
