/*
 * Holds one cell's classification results from calsValues, and setUp attaches its drawing geometry
 * afterwards.
 */
package jp.co.welratro.application.landslide;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Segment3d;

import org.jogamp.vecmath.Point3d;

public class ShallowLandslideProcessRect {
	double KS_degree;
	int HOI;
	double OT;
	int TKS;
	int SM;
	/**
	 * These three stay null until setUp is called.
	 */
	Point3d point3dCenter;
	Polyline3d polyline3dRect;
	Segment3d segment3DDir;

	ShallowLandslideProcessRect(double ks_degree,
	int hoi,
	double ot,
	int tks,
	int sm
	){
		KS_degree = ks_degree;
		HOI = hoi;
		OT = ot;
		TKS = tks;
		SM = sm;
	}
	void setUp(
	Point3d point3dCenter,
	Polyline3d polyline3dRect,
	Segment3d segment3DDir
	){
		this.point3dCenter = point3dCenter;
		this.polyline3dRect = polyline3dRect;
		this.segment3DDir = segment3DDir;
	}
}
