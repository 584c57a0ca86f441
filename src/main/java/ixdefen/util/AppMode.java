/*
 * Static application-wide settings. It holds the selected demo elevation data kind, a fixed
 * elevation value and the viewing elevation angle. The angle can only be changed by relative steps
 * that keep it within [-90, 90).
 */
package ixdefen.util;

public class AppMode {
	/*************************************************
	 * デモ用標高データの種類
	 * 		宇部、豊橋、
	 * 		迷路 ＝ 高さは0,1のみの山と壁
	 * 			 画像を使って高さを作成するためのダミーデータ
	 *************************************************/
	public static final int DEM_Y_0_UBE = 0;		// 宇部
	public static final int DEM_Y_1_TOYOHASHI = 1;	// 豊橋
	public static final int DEM_Y_2_MAZE = 2;		// 簡略 迷路
	public static final int DEM_Y_3_MAZE = 3;		// byte 迷路
	public static final int DEM_Y_4_TEST = 4;		// 座標値	
	//-----------------------------------
	//	引数	DEM_Y_0_UBE
	//			DEM_Y_1_TOYOHASHI
	//			DEM_Y_2_MAZE
	//-----------------------------------	
	private static int dem_y_mode=DEM_Y_0_UBE;
	/**
	 * This class has no setter for it, so it keeps its initial value.
	 */
	private static double dem_y_elevation=1.5;
	//-----------------------------------
	//	視点仰角（左右固定）
	//-----------------------------------
	private static double angleOfElevationDegree=0.0;
	//-----------------------------------
	//	public static method
	//-----------------------------------
	public static final void set_dem_y_mode(int mode){
		dem_y_mode=mode;
	}
	public final static int get_dem_y_mode(){
		return dem_y_mode;
	}
	public final static double get_dem_y_elevation(){
		return dem_y_elevation;
	}

	//	仰角を取得（-90以上90未満）
	public final static double getAngleOfElevationDegree(){
		return angleOfElevationDegree;
	}
	// 増減して問題なければ値をセットする
	public final static boolean incrementAngleOfElevationDegree(
								double degree0){
		// A step is applied only if the result stays in range. For example, 85 + 10 = 95 is
		// rejected: the angle stays 85 and false is returned.
		double degree1 = angleOfElevationDegree + degree0;
		if(-90<=degree1 && degree1<90){
			angleOfElevationDegree = degree1;
			return true;
		}else{
			Chk.wrt("AppMode::setAngleOfElevationDegree"
				+ " degree0=" + degree0
				+ " degree1=" + degree1);
			return false;
		}
	}
}
