/*
 * Computes MGRS labels from UTM values and builds 1 km grids of MGRSPoint over a UTM rectangle.
 * getGridIdEast0 and getGridIdNorth0 pick the 100 km column and row letters from letter sets
 * chosen by zone number. getCoordStringFive gives the position inside the 100 km square.
 * createMgrsGrid steps through the rectangle in 1,000 m steps and hands each point to
 * MGRSPointUtil, which calls back into these letter methods. Diagnostic values go to Chk.wrt and
 * failures to ErrorLog.
 */
package ixdefen.file.mgrs;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

public class MGRSGridUtil {

	
	private static final double UNIT_100KM = 100000.0;

	
	private static final double UNIT_500KM = 500000.0;

	
	private static final double UNIT_1000 = 1000.0;

	
	/**
	 * Maps degrees to a letter in 8 degree steps, from N at 0 up to X at 72 and above, so 35.5
	 * gives S. Negative input is logged and gives 'Z'.
	 */
	public static char getLongitudeBand(double degree)
	{
		if      (degree >= 72.0) return 'X';
		else if (degree >= 64.0) return 'W';
		else if (degree >= 56.0) return 'V';
		else if (degree >= 48.0) return 'U';
		else if (degree >= 40.0) return 'T';
		else if (degree >= 32.0) return 'S';
		else if (degree >= 24.0) return 'R';
		else if (degree >= 16.0) return 'Q';
		else if (degree >= 8.0)  return 'P';
		else if (degree >= 0.0)  return 'N';
		else ErrorLog.println("MGRSGridUtil::getLongitudeBand " +
				"degree = " + degree);

		return 'Z';
	}

	
	/**
	 * Left of 500 km, eastings count down from index 3; from 500 km on, they count up from 4. For
	 * example, 350,000 gives 4 - 2 = 2 and 550,000 gives 4 + 0 = 4. An index outside the letter
	 * set is logged and gives '?'.
	 */
	public static char getGridIdEast0(int zoneNumber, double utmE)
	{
		Chk.wrt("MGRSGridUtil::getGridIdEast0 utmE = "
			+ Fmt.insertComma((int)utmE));

		String gridIdEast1 = getGridIdEast1(zoneNumber);
		int length = gridIdEast1.length();

		int index;

		// Using ceil keeps exact 100 km edges in the right column: 400,000 gives 4 - 1 = 3, while
		// 399,999 gives 4 - 2 = 2.
		if (utmE < UNIT_500KM)
			index = 4 - (int)Math.ceil((UNIT_500KM - utmE) / UNIT_100KM);
		else
			index = 4 + (int)((utmE - UNIT_500KM) / UNIT_100KM);

		Chk.wrt("MGRSGridUtil::getGridIdEast0 " +
			"utmE=" + utmE + " index=" + index);

		if ((index < 0) || (index >= length))
		{
			ErrorLog.println("MGRSGridUtil::getGridIdEast0 " +
				"index=" + index);

			return '?';
		}

		return gridIdEast1.charAt(index);
	}

	
	/**
	 * Only zoneNumber % 6 matters, so the three sets repeat every three zones; zone 53 gives 5 and
	 * "JKLMNPQR". A negative zone gives a negative remainder, which falls to the default and
	 * returns null.
	 */
	public static String getGridIdEast1(int zoneNumber)
	{
		Chk.wrt("MGRSGridUtil::getGridIdEast1 " +
			"zoneNumber = " + zoneNumber);

		int group = zoneNumber % 6;

		Chk.wrt("MGRSGridUtil::getGridIdEast1 " +
			"group = " + group);

		switch (group)
		{
		case 0: return "STUVWXYZ";
		case 1: return "ABCDEFGH";
		case 2: return "JKLMNPQR";
		case 3: return "STUVWXYZ";
		case 4: return "ABCDEFGH";
		case 5: return "JKLMNPQR";

		default:
			ErrorLog.println("MGRSGridUtil::getGridIdEast1 " +
				"group=" + group);

			return null;
		}
	}

	
	/**
	 * Keeps the part of a UTM value inside its 100 km square as text. The value goes through
	 * Fmt.fmt with 0 and is parsed back to an int. Then % 100000 turns 3,952,000 into 52,000,
	 * which fmtZero formats to five places.
	 */
	public static String getCoordStringFive(double utmE0)
	{
		Chk.wrt("MGRSGridUtil::getCoordStringFive " +
			"utmE0 = " + utmE0);

		Chk.wrt("MGRSGridUtil::getCoordStringFive " +
			"utmE0 = " + Fmt.insertComma((int)utmE0));

		String utmE1 = Fmt.fmt(utmE0, 0);

		Chk.wrt("MGRSGridUtil::getCoordStringFive " +
			"utmE1 = " + utmE1);

		int utmE2 = StringUtil.parseInt(utmE1);

		Chk.wrt("MGRSGridUtil::getCoordStringFive " +
			"utmE2 = " + utmE2);

		int utmE3 = utmE2 % 100000;

		Chk.wrt("MGRSGridUtil::getCoordStringFive " +
			"utmE3 = " + utmE3);

		String utmE4 = Fmt.fmtZero(utmE3, 5);

		Chk.wrt("MGRSGridUtil::getCoordStringFive " +
			"utmE4 = " + utmE4);

		return utmE4;
	}

	
	public static char getGridIdNorth0( 
		int zoneNumber, char longitudeBand, double utmN1)
	{
		Chk.wrt("MGRSGridUtil::getGridIdEast1 utmN = "
			+ Fmt.insertComma((int)utmN1));

		String gridIdNorth1 =
			getGridIdNorth1(zoneNumber);

		double shift0;

		// Only bands N to X are accepted; any other band is logged and gives '?' before the
		// northing is used.
		switch (longitudeBand)
		{
		case 'N':shift0 =  0; break;
		case 'P':shift0 =  1; break;
		case 'Q':shift0 =  2; break;
		case 'R':shift0 =  3; break;
		case 'S':shift0 =  4; break;
		case 'T':shift0 =  5; break;
		case 'U':shift0 =  6; break;
		case 'V':shift0 =  7; break;
		case 'W':shift0 =  8; break;
		case 'X':shift0 =  9; break;

		default:
			ErrorLog.println("MGRSGridUtil::getGridIdNorth0 " 
				+ "shift");

			return '?';
		}

		Chk.wrt("MGRSGridUtil::getGridIdEast1 shift0 = "
			+ shift0);

		// The row letters repeat every 2,000 km, so whole cycles are removed before the 100 km
		// index is taken. With utmN 3,950,000, this gives 1,950,000 and index 19, the last of the 20 letters.
		double shift1 = Math.floor(utmN1 / (4 * UNIT_500KM)) * 4 * UNIT_500KM;

		Chk.wrt("MGRSGridUtil::getGridIdEast1 shift1 = "
			+ Fmt.insertComma((int)shift1));

		double utmN2 = utmN1 - shift1;

		Chk.wrt("MGRSGridUtil::getGridIdEast1 coordN = " 
			+ Fmt.insertComma((int)utmN2));

		int index = (int)(utmN2 / UNIT_100KM);

		Chk.wrt("MGRSGridUtil::getGridIdEast1 index = "
			+ index);

		if ((index < 0) || (index >= gridIdNorth1.length()))
		{
			ErrorLog.println("MGRSGridUtil::getGridIdNorth0 " +
				"zoneNumber=" + zoneNumber + 
				" longitudeBand=" + longitudeBand);

			return '?';
		}

		return gridIdNorth1.charAt(index);
	}

	
	/**
	 * Only a remainder of 1 selects the set starting at A. Every other zone gets the same 20
	 * letters rotated to start at F, five places later.
	 */
	public static String getGridIdNorth1(int zoneNumber)
	{
		if ((zoneNumber % 2) == 1)
			return "ABCDEFGHJKLMNPQRSTUV";
		else
			return "FGHJKLMNPQRSTUVABCDE";
	}

	
	public static MGRSGrid createMgrsGrid(int zoneNumber,
			char longitudeBand, Rect2d rect2dUtm)
	{
		Chk.wrt("MGRSGridUtil::createMgrsGrid zoneNumber = "
			+ zoneNumber);

		Chk.wrt("MGRSGridUtil::createMgrsGrid longitudeBand = "
			+ longitudeBand);

		Chk.wrt("MGRSGridUtil::createMgrsGrid rect2dUtm.minX = "
			+ rect2dUtm.minX);

		Chk.wrt("MGRSGridUtil::createMgrsGrid rect2dUtm.maxX = "
			+ rect2dUtm.maxX);

		Chk.wrt("MGRSGridUtil::createMgrsGrid rect2dUtm.minY = "
			+ rect2dUtm.minY);

		Chk.wrt("MGRSGridUtil::createMgrsGrid rect2dUtm.maxY = "
			+ rect2dUtm.maxY);

		Chk.wrt("MGRSGridUtil::createMgrsGrid rect2dUtm width = "
			+ (rect2dUtm.maxX - rect2dUtm.minX));

		Chk.wrt("MGRSGridUtil::createMgrsGrid rect2dUtm height = "
			+ (rect2dUtm.maxY - rect2dUtm.minY));

		// Only the copy is expanded, so the caller's rectangle is left unchanged. All grid steps
		// start from the copy's minimum corner.
		Rect2d rect2dUtm2 = (Rect2d)(rect2dUtm.clone());

		rect2dUtm2.expandRoundXy(UNIT_1000, UNIT_1000);

		double centerX =
			(rect2dUtm2.minX + rect2dUtm2.maxX) / 2.0;

		double centerY =
			(rect2dUtm2.minY + rect2dUtm2.maxY) / 2.0;

		Chk.wrt("MGRSGridUtil::createMgrsGrid centerX = "
			+ Fmt.insertComma((int)centerX));

		Chk.wrt("MGRSGridUtil::createMgrsGrid centerY = "
			+ Fmt.insertComma((int)centerY));

		char centerE =
			MGRSGridUtil.getGridIdEast0(zoneNumber, centerX);

		Chk.wrt("MGRSGridUtil::createMgrsGrid tmp = "
			+ centerE);

		//count the 1km grid points in each direction
		int countE = 0;
		int countN = 0;

		// The 1.0 tolerance keeps the maximum edge despite floating sums: minX 350,000 and maxX
		// 353,000 give countE 4. countE is reset for each row, so it ends as the count of one row,
		// and every row has the same count.
		for (int ii = 0; ; ii++)
		{
			double utmN = rect2dUtm2.minY +
				UNIT_1000 * ii;

			if (utmN > rect2dUtm2.maxY + 1.0)
				break;

			countN++;
			countE = 0;

			for (int jj = 0; ; jj++)
			{
				double utmE = rect2dUtm2.minX +
					UNIT_1000 * jj;

				if (utmE > rect2dUtm2.maxX + 1.0)
					break;

				countE++;

				Chk.wrt("MGRSGridUtil::createMgrsGrid " +
					"ii=" + ii +
					" jj=" + jj +
					" utmN=" + utmN + 
					" utmE=" + utmE);
			}
		}

		Chk.wrt("MGRSGridUtil::createMgrsGrid " +
			"countE = " + countE);

		Chk.wrt("MGRSGridUtil::createMgrsGrid " +
			"countN = " + countN);

		//MGRSPoint[E][N]
		MGRSPoint[][] mgrsPoint = new MGRSPoint[countE][];

		for (int ii = 0; ii < countE; ii++)
		{
			mgrsPoint[ii] = new MGRSPoint[countN];
		}

		// These loops use the same bounds as the counting loops, so ii stays below countE and jj
		// below countN. ii is the east index and jj the north index, which matches the [E][N]
		// layout.
		for (int jj = 0; ; jj++)
		{
			double utmN = rect2dUtm2.minY
				+ UNIT_1000 * jj;

			if (utmN > rect2dUtm2.maxY + 1.0)
				break;

			for (int ii = 0; ; ii++)
			{
				double utmE = rect2dUtm2.minX
					+ UNIT_1000 * ii;

				if (utmE > rect2dUtm2.maxX + 1.0)
					break;

				Chk.wrt("MGRSGridUtil::createMgrsGrid " +
					"ii=" + jj +
					" jj=" + ii +
					" utmN=" + utmN +
					" utmE=" + utmE);

				mgrsPoint[ii][jj] =
					MGRSPointUtil.createMgrsPoint( 
					zoneNumber, longitudeBand, utmE, utmN);
			}
		}

		return new MGRSGrid(zoneNumber, longitudeBand, mgrsPoint);
	}
}
