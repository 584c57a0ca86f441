/*
 * Converts between S-57 degree values, or formatted degree strings, and planar distances, using
 * per-degree factors fixed once from a reference latitude. initialize must run first; until then
 * both factors are 0 and every conversion to distance returns 0.
 */
package ixdefen.file.s57;

import ixdefen.geometry.BLPoint;
import ixdefen.util.Chk;
import ixdefen.util.Degree;

//
// 度数変換クラス
//
public class S57Degree {
	// 軸からの距離
	private static boolean doneInit;
	private static double  distPerDegreeB;
	private static double  distPerDegreeL;
	private static Degree workDegree = new Degree();
	
	//
	// 初期化
	//
    public static final void initialize(double degreeB) {
    	// Only the first call takes effect; later calls with another latitude are ignored.
    	if (doneInit) return;
    	// The arc length for the latitude is multiplied by 3600 to give distance per degree.
    	distPerDegreeB = BLPoint.getArcLengthB(degreeB) * 3600.0;
    	distPerDegreeL = BLPoint.getArcLengthL(degreeB) * 3600.0;
    	doneInit = true;
    }
    
	//
	// S-57度単位を従来の距離に換算
	//
    public static final double getCoordX(double degreeL) {
		if (degreeL < 90.0) Chk.wrt("S57Degree::getCoordX degreeL=" + degreeL);
		return degreeL * distPerDegreeL;
    }
    public static final double getCoordY(double degreeB) {
		if (degreeB > 90.0) Chk.wrt("S57Degree::getCoordX degreeL=" + degreeB);
		return degreeB * distPerDegreeB;
    }

	//
	// S-57度単位を軸からの従来の距離に換算
	//
    public static final double getCoordX(String formatString) throws NumberFormatException {
		if (!workDegree.parseFormatString(formatString)) throw new NumberFormatException();
		// Seconds are turned into degrees, so 1800 seconds gives 0.5 degree.
		double degreeL = workDegree.getValueSecond() / 3600.0;
		return degreeL * distPerDegreeL;
    }
    public static final double getCoordY(String formatString) throws NumberFormatException {
		if (!workDegree.parseFormatString(formatString)) throw new NumberFormatException();
		double degreeB = workDegree.getValueSecond() / 3600.0;
		return degreeB * distPerDegreeB;
    }

	//
	// 軸からの従来の距離をS-57度単位に換算
	//
	public static final String getFormatStringB(double coordY) {
		// Inverse of getCoordY: distance goes back to degrees, then to seconds for formatting; all
		// string methods share the one static workDegree.
		double degreeB = coordY / distPerDegreeB;
		workDegree.setValue(degreeB * 3600.0);
		return workDegree.getFormatString();
	}
	public static final String getFormatStringL(double coordX) {
		double degreeL = coordX / distPerDegreeL;
		workDegree.setValue(degreeL * 3600.0);
		return workDegree.getFormatString();
	}
}
