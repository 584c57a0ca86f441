/*
 * Builds MGRSPoint values either from plane x/y or directly from UTM values. The x/y path converts
 * to B and L with BL2XY, picks the band from B, and converts to UTM in the given zone with BL2UTM.
 * It then uses the UTM path, which asks MGRSGridUtil for the letters and the five-character
 * coordinates.
 */
package ixdefen.file.mgrs;

import ixdefen.geometry.BL2UTM;
import ixdefen.geometry.BL2XY;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

public class MGRSPointUtil {

	
	public static MGRSPoint createMgrsPoint(
		double xInput, double yInput, int option, int zoneNumber)
	{
		BL2XY.calcBL(xInput, yInput, option);

		// BL2XY hands back B and L in radians through static fields, so they are read and turned
		// into degrees right after calcBL.
		double blB = Math.toDegrees(BL2XY.radianB);
		double blL = Math.toDegrees(BL2XY.radianL);

		Chk.wrt("MGRSPointUtil::createMgrsPoint blB = " + blB);
		Chk.wrt("MGRSPointUtil::createMgrsPoint blL = " + blL);

		char longitudeBand = MGRSGridUtil.getLongitudeBand(blB);

		Chk.wrt("MGRSPointUtil::createMgrsPoint longitudeBand = " 
			+ longitudeBand);

		// The UTM result is read from BL2UTM's static fields, so it must be taken before any other
		// conversion runs.
		BL2UTM.bl2UtmDegree(blB, blL, zoneNumber);

		double utmE = BL2UTM.coordinateE;
		double utmN = BL2UTM.coordinateN;

		Chk.wrt("MGRSPointUtil::createMgrsPoint utmE = " + utmE);
		Chk.wrt("MGRSPointUtil::createMgrsPoint utmN = " + utmN);

		Chk.wrt("MGRSPointUtil::createMgrsPoint utmE = " + Fmt.insertComma((int)utmE));
		Chk.wrt("MGRSPointUtil::createMgrsPoint utmN = " + Fmt.insertComma((int)utmN));

		return createMgrsPoint(zoneNumber, longitudeBand, utmE, utmN);
	}

	
	public static MGRSPoint createMgrsPoint(
		int zoneNumber, char longitudeBand,
		double utmE, double utmN)
	{
		char charE = MGRSGridUtil.getGridIdEast0(zoneNumber, utmE);
		Chk.wrt("MGRSPointUtil::createMgrsPoint charE = " + charE);

		char charN = MGRSGridUtil.getGridIdNorth0(
			zoneNumber, longitudeBand, utmN);

		Chk.wrt("MGRSPointUtil::createMgrsPoint charN = " + charN);

		String coordE = MGRSGridUtil.getCoordStringFive(utmE);
		String coordN = MGRSGridUtil.getCoordStringFive(utmN);

		//create mgrsMeshName
		String mgrsMeshName = "";

		mgrsMeshName += zoneNumber;
		mgrsMeshName += longitudeBand;
		mgrsMeshName += '-';
		mgrsMeshName += charE;
		mgrsMeshName += charN;
		mgrsMeshName += '-';
		mgrsMeshName += coordE;
		mgrsMeshName += '-';
		mgrsMeshName += coordN;

		Chk.wrt("MGRSPointUtil::createMgrsPoint "
			+ "string = [" + mgrsMeshName + "]");

		return new MGRSPoint(zoneNumber, longitudeBand,
			utmE, utmN, charE, charN, coordE, coordN);
	}
}
