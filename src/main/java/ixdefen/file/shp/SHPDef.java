/*
 * Holds the numeric shape type codes of the shapefile format and classifies them. is3DShapeFile
 * tells whether a code carries Z values, and get3DShapeType maps a 2D code to its Z counterpart.
 * Both log codes without a constant here and fall back to a fixed result.
 */
package ixdefen.file.shp;

import ixdefen.util.ErrorLog;

/** 
 *	SHP 定数定義 
 */
public class SHPDef {

	/**
	 * Returned by get3DShapeType for unrecognized input; it has the same value that
	 * SHPInfo.getShapeType returns on failure.
	 */
	public static final int		SHAPE_TYPE_UNKNOWN			= -1;	// 不明

	public static final int		SHAPE_TYPE_POINT_0			=  1;
	public static final int		SHAPE_TYPE_POLYLINE_0		=  3;
	public static final int		SHAPE_TYPE_POLYGON_0		=  5;
	public static final int		SHAPE_TYPE_MULTI_POINT_0	=  8;
	public static final int		SHAPE_TYPE_POINT_Z			= 11;
	public static final int		SHAPE_TYPE_POLYLINE_Z		= 13;
	public static final int		SHAPE_TYPE_POLYGON_Z		= 15;
	public static final int		SHAPE_TYPE_MULTI_POINT_Z	= 18;
	public static final int		SHAPE_TYPE_POLYLINE_M		= 23;
	public static final int		SHAPE_TYPE_POLYGON_M		= 25;
	public static final int		SHAPE_TYPE_MULTI_POINT_M	= 28;
	public static final int		SHAPE_TYPE_MULTI_PATCH		= 31;

	// 計測値なし
	public static final double	MEASURE_VALUE_NO_DATA		= -1e64;


	// 3Dタイプか否かを返す
	// これにあるタイプ以外は無視する
	public static boolean is3DShapeFile( int _shapeType )
	{
		// Only the four Z types return true; 2D, M and multipatch types return false, and anything
		// else, including SHAPE_TYPE_UNKNOWN and the PointM code 21, which has no constant here,
		// is logged and also returns false.
		switch( _shapeType )
		{
			case SHAPE_TYPE_POINT_Z			:
				return true;
			case SHAPE_TYPE_POLYLINE_Z		:
				return true;
			case SHAPE_TYPE_POLYGON_Z		:
				return true;
			case SHAPE_TYPE_MULTI_POINT_Z	:
				return true;

			case SHAPE_TYPE_POINT_0			:
				return false;
			case SHAPE_TYPE_POLYLINE_0		:
				return false;
			case SHAPE_TYPE_POLYGON_0		:
				return false;
			case SHAPE_TYPE_MULTI_POINT_0	:
				return false;
			case SHAPE_TYPE_POLYLINE_M		:
				return false;
			case SHAPE_TYPE_POLYGON_M		:
				return false;
			case SHAPE_TYPE_MULTI_POINT_M	:
				return false;
			case SHAPE_TYPE_MULTI_PATCH		:
				return false;

			default :
				ErrorLog.println(
										"SHPDef::is3DShapeFile unknown shapType=" + _shapeType );
				return false;
		}
	}


	// 3D化した形のタイプを得る
	public static int get3DShapeType( int _shapeType )
	{
		// 2D types become their Z forms, e.g. SHAPE_TYPE_POLYGON_0 (5) becomes
		// SHAPE_TYPE_POLYGON_Z (15); Z, M and multipatch codes come back unchanged, and unknown
		// codes are logged and give SHAPE_TYPE_UNKNOWN.
		switch( _shapeType )
		{
			case SHAPE_TYPE_POINT_Z			:
			case SHAPE_TYPE_POLYLINE_Z		:
			case SHAPE_TYPE_POLYGON_Z		:
			case SHAPE_TYPE_MULTI_POINT_Z	:
				return _shapeType;	// 3Dで来た場合

			case SHAPE_TYPE_POINT_0			:
				return SHAPE_TYPE_POINT_Z;
			case SHAPE_TYPE_POLYLINE_0		:
				return SHAPE_TYPE_POLYLINE_Z;
			case SHAPE_TYPE_POLYGON_0		:
				return SHAPE_TYPE_POLYGON_Z;
			case SHAPE_TYPE_MULTI_POINT_0	:
				return SHAPE_TYPE_MULTI_POINT_Z;
			case SHAPE_TYPE_POLYLINE_M		:
				return _shapeType;
			case SHAPE_TYPE_POLYGON_M		:
				return _shapeType;
			case SHAPE_TYPE_MULTI_POINT_M	:
				return _shapeType;
			case SHAPE_TYPE_MULTI_PATCH		:
				return _shapeType;

			default						:
				ErrorLog.println(
					"SHPDef::get3DShapeType unknown shapType=" + _shapeType );
				return SHAPE_TYPE_UNKNOWN;
		}

	}
}
