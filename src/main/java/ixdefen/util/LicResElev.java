/*
 * Computes three elevations at one quarter, one half and three quarters of a z range, each
 * truncated toward zero. It substitutes one of them for a given z on particular counts. For
 * example, the range 0..100 yields 25, 50 and 75.
 */
package ixdefen.util;

public class LicResElev {
	private double minZ, midZ,maxZ;
	public LicResElev(double min_z, double max_z ){
		double h = max_z - min_z;
		minZ = min_z+h*1.0/4.0;
		midZ = min_z+h*2.0/4.0;
		maxZ = min_z+h*3.0/4.0;
		minZ=(int)minZ;
		midZ=(int)midZ;
		maxZ=(int)maxZ;
		Chk.wrt("LicResElevcResElev::LicResElev minZ = "+minZ);
		Chk.wrt("LicResElevcResElev::LicResElev midZ = "+midZ);
		Chk.wrt("LicResElevcResElev::LicResElev maxZ = "+maxZ);
	}
	public double getZ(int count, double z ){
		double result=z;
		// Only remainders 11, 13 and 17 replace z. Every other count keeps z, and negative counts
		// also keep it because their remainder is negative.
		switch( count%20 ){
		case 11:
			result = minZ;
			break;
		case 13:
			result = midZ;
			break;
		case 17:
			result = maxZ;
			break;
		}
		return result;
	}
}
