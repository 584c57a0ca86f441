/*
 * Carries settings for building a TIN: a bit set of OPT_ flags, a contour step, seed points, a
 * RouteSideNet and a decimal-place step. Flags are read and changed one bit at a time through
 * getOption and setOption; setSeedForShow turns the seed points into small square outlines added
 * to a DMData.
 */
package ixdefen.tin;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.route.RouteSideNet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class TINCreateInfo
{
	public final static int OPT_SEGMENT_TO_SIDE  = 0x0001;
	public final static int OPT_FLAT_RIDGE       = 0x0002;
	public final static int OPT_FLAT_APPROX      = 0x0004;
	public final static int OPT_VERTICAL         = 0x0008;

	public final static int OPT_ADD_BOUNDARY     = 0x0010;
	public final static int OPT_TO3D_ROUTE       = 0x0020;
	public final static int OPT_SIMA_POINT       = 0x0040;
	public final static int OPT_SIMA_FIELD       = 0x0080;

	public final static int OPT_APEX_LIST        = 0x0100;
		
	/**
	 * Bit set of OPT_ values; each constant is a distinct single bit, so they can be combined with
	 * | and tested independently.
	 */
	private int			options;
	private int			contourStep      =  1;
	private Point3d[]	seedPoint;

	private RouteSideNet routeSideNet;
	private double		decimalPlace     = 0.0;
	public TINCreateInfo()
	{
	}
	public TINCreateInfo(int  options)
	{
		this.options = options;
	}
	public void		dump() {
		// Prints six of the flags and contourStep; OPT_SIMA_POINT, OPT_SIMA_FIELD and
		// OPT_APEX_LIST are not listed.
		Chk.wrt("TINCreateInfo::dump OPT_SEGMENT_TO_SIDE=" + getOption(OPT_SEGMENT_TO_SIDE));
		Chk.wrt("TINCreateInfo::dump OPT_FLAT_RIDGE=" + getOption(OPT_FLAT_RIDGE));
		Chk.wrt("TINCreateInfo::dump OPT_FLAT_APPROX=" + getOption(OPT_FLAT_APPROX));
		Chk.wrt("TINCreateInfo::dump OPT_VERTICAL=" + getOption(OPT_VERTICAL));
		Chk.wrt("TINCreateInfo::dump OPT_ADD_BOUNDARY=" + getOption(OPT_ADD_BOUNDARY));
		Chk.wrt("TINCreateInfo::dump OPT_TO3D_ROUTE=" + getOption(OPT_TO3D_ROUTE));
		Chk.wrt("TINCreateInfo::dump contourStep=" + contourStep);
	}
	public boolean	getOption(int  optionSwitch){
		return (options & optionSwitch) != 0;
	}
	public void		setOption(int  optionSwitch, boolean  option){
		// Sets or clears only the bits in optionSwitch, e.g. options 0x0003 with OPT_FLAT_RIDGE
		// and false becomes 0x0001.
		if(option) {
			options |= optionSwitch;
		}
		else {
			options &= ~optionSwitch;
		}
	}
	public void		setContourStep(int  value) {
		contourStep =value;
	}
	public int		getContourStep() {
		return contourStep;
	}
	public void		setSeedPoint(Point3d[] seedPoint) {
		// The array is kept by reference, so later changes by the caller show up here and in
		// setSeedForShow.
		this.seedPoint = seedPoint;
	}
	public Point3d[]		getSeedPoint() {
		return seedPoint;
	}
	public void		setRouteSideNet(RouteSideNet routeSideNet) {
		this.routeSideNet = routeSideNet;
	}
	public RouteSideNet		getRouteSideNet() {
		return routeSideNet;
	}
	public void		setDecimalPlace(double  decimalPlace) {
		this.decimalPlace = decimalPlace;
	}
	public void		setNumberOfDecimalPlaces(int  numberOfDecimalPlaces){
		// Maps 1 to 5 places to a step of 10 to the minus n, e.g. 3 gives 0.001; any other count
		// is logged and leaves decimalPlace unchanged.
		switch(numberOfDecimalPlaces) {
			case 1:
				decimalPlace = 0.1;
				break;
			case 2:
				decimalPlace = 0.01;
				break;
			case 3:
				decimalPlace = 0.001;
				break;
			case 4:
				decimalPlace = 0.0001;
				break;
			case 5:
				decimalPlace = 0.00001;
				break;
			default:
				ErrorLog.println("TINCreateInfo::setNumberOfDecimalPlaces not yet numberOfDecimalPlaces=" + numberOfDecimalPlaces);
				break;
		}
	}
	double		getDecimalPlace() {
		return decimalPlace;
	}
	
	
	/**********************************************************************
	seedPointを可視化用の矩形として DMData に追加する

	**********************************************************************/	
	public void		setSeedForShow(DMData  tin) {
		//
		if(seedPoint == null) {
			return;
		}
		//
		final int	length = seedPoint.length;
		//
		for(int i = 0; i < length; ++i) {
			//
			Polyline3d	polyline3d = new Polyline3d(5);
			//
			polyline3d.add(seedPoint[i].x - 0.5, seedPoint[i].y - 0.5, seedPoint[i].z);
			// With the add above and three below, five vertices close a 1 by 1 square centred on
			// the seed at the seed's height, the last repeating the first.
			polyline3d.add(seedPoint[i].x + 0.5, seedPoint[i].y - 0.5, seedPoint[i].z);
			polyline3d.add(seedPoint[i].x + 0.5, seedPoint[i].y + 0.5, seedPoint[i].z);
			polyline3d.add(seedPoint[i].x - 0.5, seedPoint[i].y + 0.5, seedPoint[i].z);
			polyline3d.add(seedPoint[i].x - 0.5, seedPoint[i].y - 0.5, seedPoint[i].z);
			//
			DMPolyline	polyline = new DMPolyline(null, 9999, polyline3d, true, null);
			//
			tin.addPolylineOnTin(polyline);
		}
	}			
																
}
