/*
 * Fills the latitude and longitude text fields with degree-minute-second strings computed from the
 * first reference point. BL2XY.calcBL must succeed before its static radianB and radianL are read,
 * because those fields carry its result.
 */
package ixdefen.main.shp;

import javax.swing.JTextField;

import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

public class SHPGeneralEdit0Process {

	static void	processSetBl(JTextField jTextFieldBlB, JTextField jTextFieldBlL, AppMediator appMediator) {

		// Either field can be null when no row title mentions 緯度 or 経度; the button then does
		// nothing.
		if (jTextFieldBlB == null || jTextFieldBlL == null) {
			Chk.wrt("SHPGeneralEdit0Process::processSetBl null jTextField");
			return;
		}

		Point3d	point3d = appMediator.getReferencePoint(0);
		if (point3d == null) {
			Chk.wrt("SHPGeneralEdit0Process::processSetBl null point3d");
			return;
		}

		if (!BL2XY.calcBL(point3d.x, point3d.y, 3)) {
			Chk.wrt("SHPGeneralEdit0Process::processSetBl fail get BL");
			return;
		}

		double	dRadianB = BL2XY.radianB;
		double	dRadianL = BL2XY.radianL;

		// Radians are converted to arc seconds for Degree. For example, 35.5 degrees becomes
		// 127800 seconds and is shown with the seconds to one decimal place.
		Degree	degreeB = new Degree(Math.toDegrees(dRadianB) * 60 * 60);
		Degree	degreeL = new Degree(Math.toDegrees(dRadianL) * 60 * 60);

		String	sDegreeB = degreeB.getDegree() + "°" + degreeB.getMinute() + "′" +  Fmt.fmt(degreeB.getSecond(), 1) + "″";
		String	sDegreeL = degreeL.getDegree() + "°" + degreeL.getMinute() + "′" +  Fmt.fmt(degreeL.getSecond(), 1) + "″";

		jTextFieldBlB.setText(sDegreeB);
		jTextFieldBlL.setText(sDegreeL);
	}

}
