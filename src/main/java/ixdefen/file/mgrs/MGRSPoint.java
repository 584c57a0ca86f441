/*
 * Holds one MGRS position: its zone, band, UTM values, the two 100 km letters and the
 * five-character coordinates, all set by MGRSPointUtil. It formats these into labels and projects
 * the UTM position to plane x/y.
 */
package ixdefen.file.mgrs;

import ixdefen.geometry.BL2UTM;
import ixdefen.geometry.BL2XY;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point2d;

public class MGRSPoint {

	
	private int zoneNumber;

	
	private char longitudeBand;

	
	private double utmE;

	
	private double utmN;

	
	private char charE;

	
	private char charN;

	
	private String coordE;

	
	private String coordN;

	
	private static final char SEPARATOR = '-';

	
	MGRSPoint(int zoneNumber, char longitudeBand,
		double utmE, double utmN,
		char charE, char charN,
		String coordE, String coordN)
	{
		this.zoneNumber = zoneNumber;
		this.longitudeBand = longitudeBand;
		this.utmE = utmE;
		this.utmN = utmN;
		this.charE = charE;
		this.charN = charN;
		this.coordE = coordE;
		this.coordN = coordN;
	}

	
	/**
	 * Zone 53, band S, letters P and U, and coordinates 52000 and 99000 give "53S-PU-52000-99000".
	 */
	public String getString_53S_PU_52000_99000()
	{
		String name = "";

		name += zoneNumber;
		name += longitudeBand;
		name += SEPARATOR;
		name += charE;
		name += charN;
		name += SEPARATOR;
		name += coordE;
		name += SEPARATOR;
		name += coordN;

		return name;
	}

	
	/**
	 * Uses the same layout but only the first two characters of each coordinate, so 52000 and
	 * 99000 become 52 and 99. Each coordinate needs at least two characters.
	 */
	public String getString_53S_PU_52_99()
	{
		String name = "";

		name += zoneNumber;
		name += longitudeBand;
		name += SEPARATOR;
		name += charE;
		name += charN;
		name += SEPARATOR;
		name += coordE.substring(0, 2);
		name += SEPARATOR;
		name += coordN.substring(0, 2);

		return name;
	}

	
	/**
	 * Both conversions return their results through static fields of BL2UTM and BL2XY, so each
	 * result is read right after its call. A failure at either step is logged and gives null.
	 */
	public Point2d createPoint2dXy(int option)
	{
		if (!BL2UTM.utm2BlRadian(utmE, utmN, zoneNumber))
		{
			ErrorLog.println("MGRSPoint::createPoint2dXy " +
				"fail utm to bl");

			return null;
		}

		if (!BL2XY.calcXYRadian(
			BL2UTM.radianB, BL2UTM.radianL, option))
		{
			ErrorLog.println("MGRSPoint::createPoint2dXy " +
				"fail bl to xy");

			return null;
		}

		double coordinateX = BL2XY.coordinateX;
		double coordinateY = BL2XY.coordinateY;

		return new Point2d(coordinateX, coordinateY);
	}
}
