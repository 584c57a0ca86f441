/*
 * Shared numeric codes for E-DEM handling: the two format codes chosen from file names, the
 * sampling pitch per format used when building grids, and the attribute and precision codes read
 * from columns 5 and 6 of each row.
 */
package ixdefen.file.edem;

public class EDEMDefine {
	// DEMのフォーマット
	public static final int EDEM_FORMAT_0_DEM5A = 0;
	public static final int EDEM_FORMAT_1_DEM1A = 1;
	
	/**
	 * DEM5A grids use the larger pitch and DEM1A grids the smaller.
	 */
	public static final double SAMPLING_PITCH_DEGREE_020 = 5.555555555555556e-05;
	public static final double SAMPLING_PITCH_DEGREE_004 = 1.1111111111111112e-05;

	// 地表面の属性
	public static final int GROUND_SURFACE_ATTRIBUT_0_GROUND_SURFACE = 0;
	public static final int GROUND_SURFACE_ATTRIBUT_1_SURFACE_SURFACE = 1;
	public static final int GROUND_SURFACE_ATTRIBUT_2_SEA_LEVEL = 2;
	public static final int GROUND_SURFACE_ATTRIBUT_3_INLAND_WATER_SURFACE = 3;
	public static final int GROUND_SURFACE_ATTRIBUT_4_SEAWATER_BOTTOM = 4;
	public static final int GROUND_SURFACE_ATTRIBUT_5_INLAND_WATER_BOTTOM  = 5;
	public static final int GROUND_SURFACE_ATTRIBUT_8_NO_DATA  = 8;
	public static final int GROUND_SURFACE_ATTRIBUT_9_OTHER  = 9;

	// 精度
	public static final int PRECISION_0 = 0;
	public static final int PRECISION_1 = 1;
	public static final int PRECISION_2 = 2;
	public static final int PRECISION_3 = 3;
	public static final int PRECISION_9 = 9;

	public static final int NUMBER_EAST_WEST_225 = 225;
	public static final int NUMBER_SOUTH_NORTH_150 = 150;
	/** 標高の未定義値 */
	public static final double UNDEFINED_ELEVATION_MINUS_9999 = -9999.0;
	

}
