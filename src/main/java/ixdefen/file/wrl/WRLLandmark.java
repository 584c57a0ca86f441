/*
 * A point with the label and trailing comment that TINWrlWriter writes into a VRML Viewpoint, in
 * survey axes.
 */
package ixdefen.file.wrl;

import org.jogamp.vecmath.Point3d;

/***
 * 視点出力用の基準点
 *
 */
public class WRLLandmark extends Point3d {
	
	String description;
	String comment;
	
	public WRLLandmark(double x, double y, double z, String description, String comment) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.description = description;
		this.comment     = comment;
	}
}
