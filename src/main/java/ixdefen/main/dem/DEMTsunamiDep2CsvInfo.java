/*
 * Holds one part's grid size, base coordinates and point pitch as readDepFile finds them. The
 * constructor takes the east-west and north-south point counts from the count line. setInfo then
 * adds base X, base Y and pitch from the following line and writes all five values to the report.
 */
package ixdefen.main.dem;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;

public class DEMTsunamiDep2CsvInfo {
	private int sizeX;
	private int sizeY;
	private double baseX;
	private double baseY;
	private double pitch;
	
    public DEMTsunamiDep2CsvInfo(int x , int y) {
    	sizeX = x;
    	sizeY = y;
		Chk.wrt("DEMTsunamiDep2CsvInfo::DEMTsunamiDep2CsvInfo sizeX=" + x + " sizeY=" + y);
    }

    void setInfo(double x , double y , double p , Reportable reportable) {
    	baseX = x;
    	baseY = y;
    	pitch = p;
    	reportable.report(Reportable.REPORT , "東西方向の点数=" + sizeX + " 南北方向の点数=" + sizeY + " 点の間隔=" + pitch + " 座標X=" + x + " 座標Y=" + y);
		Chk.wrt("DEMTsunamiDep2CsvInfo::DEMTsunamiDep2CsvInfo baseX=" + x + " baseY=" + y + " pitch=" + p);
    }

    int getSizeX() {
    	return sizeX;
    }

    int getSizeY() {
    	return sizeY;
    }
    
    double getBaseX() {
    	return baseX;
    }

    double getBaseY() {
    	return baseY;
    }
    
    double getPitch() {
    	return pitch;
    }
}
