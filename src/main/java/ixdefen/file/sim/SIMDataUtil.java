/*
 * Finds, for a plan position, the nearest elevation source among the SIM point elevations and the
 * 3D field surfaces of all given SIMData, and returns its x, y and z with the plan distance in w.
 */
package ixdefen.file.sim;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point4d;

//******************************************************************
//;  SIMDataUtil
//******************************************************************
public class SIMDataUtil 
{
/******************************************************************/
/*  getAltitudeFromVector                                          */
/*******************************************************************
	指定場所と近い標高点と、その距離を算出する
	・標高点が無い時はnullで返す
*/
public static Point4d getAltitudeFromVector(double x,double y,SIMData[] simDatas)
{
	if(simDatas == null || simDatas.length == 0){
		return(null);
	}
	// w holds the squared plan distance of the best candidate so far and starts at infinity; z =
	// -999.0 means nothing found yet, and points at or below -999.0 are skipped as having no
	// elevation.
	Point4d pnt0 = new Point4d(x,y,-999.0d,Double.POSITIVE_INFINITY);
	for(int i=0;i<simDatas.length;i++){
		SIMPoint[] simPoints = simDatas[i].getSimPointArray();
		if(simPoints != null && simPoints.length > 0){
			for(int j=0;j<simPoints.length;j++){
				double z1 = simPoints[j].getCoordZ();
				if(z1 <= -999.0d){
					continue;
				}
				double x1 = simPoints[j].getCoordX();
				double y1 = simPoints[j].getCoordY();
				double dx = x1-x;
				double dy = y1-y;
				double invLine = dx*dx+dy*dy;
				// The strict comparison keeps the earlier candidate when two are equally far.
				if(invLine < pnt0.w){
					pnt0.x = x1;	pnt0.y = y1;	pnt0.z = z1;	
					pnt0.w = invLine;
				}
			}
		}
		// 面の内部を調べる
		SIMField[] simFields = simDatas[i].getFieldArray();
		if(simFields != null && simFields.length > 0){
			for(int j=0;j<simFields.length;j++){
				if(simFields[j].is3D() == false){
					continue;
				}
				Polyline3d polyline3d = simFields[j].getPolyline3d();
				if(polyline3d == null){
					continue;
				}
				// Geom3d.getNearestPoint reports success through its return value and leaves the
				// point in its static intersection fields, which are read right after the call.
				boolean isFaca = Geom3d.getNearestPoint(x,y,
									polyline3d.size(),polyline3d.getX(),polyline3d.getY(),polyline3d.getZ());
				if(isFaca == false){
					continue;
				}
				double x1 = Geom3d.intersectionX;
				double y1 = Geom3d.intersectionY;
				double z1 = Geom3d.intersectionZ;
				double dx = x1-x;
				double dy = y1-y;
				double invLine = dx*dx+dy*dy;
				if(invLine < pnt0.w){
					pnt0.x = x1;	pnt0.y = y1;	pnt0.z = z1;	
					pnt0.w = invLine;
				}
			}
		}
	}
	// The square root is taken once, at the end: a source at (3,4) for a query at (0,0) keeps w =
	// 25 during the search and returns 5.
	if(pnt0.z > -999.0d){
		pnt0.w = Math.sqrt(pnt0.w);
		return(pnt0);
	}
	else{
		return(null);
	}
}
}
