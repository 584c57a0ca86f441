/*
 * Maps the index constants 0 to 5 onto the map-level numbers 250, 500, 1000, 2500, 5000 and 10000.
 * The SIZE constant gives the count of levels, for sizing arrays that are indexed by these
 * constants.
 */
package ixdefen.util;

public class MapInformationLevel {
	public static final int MAP_INFORMATION_LEVEL_00250 =0;
	public static final int MAP_INFORMATION_LEVEL_00500 =1;
	public static final int MAP_INFORMATION_LEVEL_01000 =2;
	public static final int MAP_INFORMATION_LEVEL_02500 =3;
	public static final int MAP_INFORMATION_LEVEL_05000 =4;
	public static final int MAP_INFORMATION_LEVEL_10000 =5;
	/**
	 * Derived from the last index, so it equals 6.
	 */
	public static final int MAP_INFORMATION_LEVEL_SIZE=MAP_INFORMATION_LEVEL_10000+1;
	
	public static int getMapLevelFromIndex(int index){
		// The preset of 2500 means an unknown index is logged and returns the same value as index
		// 3.
		int level=2500;
		switch (index) {
		case MAP_INFORMATION_LEVEL_00250: level = 250; break; 
		case MAP_INFORMATION_LEVEL_00500: level = 500; break; 
		case MAP_INFORMATION_LEVEL_01000: level = 1000; break; 
		case MAP_INFORMATION_LEVEL_02500: level = 2500; break;
		case MAP_INFORMATION_LEVEL_05000: level = 5000; break;
		case MAP_INFORMATION_LEVEL_10000: level = 10000; break;
		default: ErrorLog.println("MapInformationLevel::getMapLevelFromIndex unknown index="+index); break;
		}
		return level;
	}

}
