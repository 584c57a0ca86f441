/*
 * A picked 3D point that also records its source object, whether it lay inside a polygon, and
 * adjustable shiftY and shiftZ values that start equal to y and z. update reuses the same instance
 * and resets the shifts as well, so earlier setShift calls are lost. Subclasses supply the message
 * text.
 */
package ixdefen.util;

import org.jogamp.vecmath.Point3d;

public abstract class PickInfo extends Point3d {
	protected Object source;
	protected double shiftZ;
	protected double shiftY;
	protected boolean insidePolygon;
	public PickInfo(double x, double y, double z, Object source, boolean insidePolygon){
		super(x,y,z);
		this.source = source;
		
		shiftY = y;
		shiftZ = z;
		
		this.insidePolygon = insidePolygon;
	}
	public void update(double x, double y, double z, Object source, boolean inside_polygon){
		this.x=x;
		this.y=y;
		this.z=z;
		this.source = source;
		
		shiftY = y;
		shiftZ = z;
		
		this.insidePolygon = inside_polygon;
	}
	public final Object getSource(){
		return source;
	}
	public final double getCoordX(){
		return x;
	}
	public final double getCoordY(){
		return y;
	}
	public final double getCoordZ(){
		return z;
	}
	public final void setShiftY(double y){
		shiftY=y;
	}
	public final double getShiftY(){
		return shiftY;
	}
	public final void setShiftZ(double z){
		shiftZ=z;
	}
	public final double getShiftZ(){
		return shiftZ;
	}

	public abstract String getMessage(double altitude, double ground_altitude, double height_above_terrain);
	public boolean is3D(){
		// Returns false only when z is at or below -999.0, for example exactly -999.0. Any higher
		// z counts as 3D.
		if( z > -999.0 ){
			return true;
		}
		return false;
	}
	public boolean isInsidePolygon(){
		return insidePolygon;
	}
}
