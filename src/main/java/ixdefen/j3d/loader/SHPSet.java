/*
 * Describes one group of shapefile geometry for the scene. It records a dimension and a kind taken
 * from the class constants, passes the colour to NodeSet, and applies a line width only to lines.
 */
package ixdefen.j3d.loader;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Color3f;

public class SHPSet extends NodeSet {
        public static final int DIMENSION_TIN = 1;
        public static final int DIMENSION_2D = 2; 
        public static final int DIMENSION_3D = 3;
        public static final int KIND_LINE = 11;
        public static final int KIND_POINT = 12; 
	public static final int KIND_SYMBOL = 13; 
	public static final int KIND_ANNOTATION_BOX = 14; 

	int dimension;
	int kind;
	Color3f color3f;
	float lineWidth;

	public SHPSet(int dimension, int kind,
			 Color3f color3f,
			float lineWidth, boolean hasShpScene) {
	    // The second NodeSet argument is true for every kind except points.
	    super(color3f, (kind != KIND_POINT), /*superNow*/true,
              hasShpScene);
	    this.dimension = dimension;

	    this.kind = kind;
	    this.color3f = color3f;
	    this.lineWidth = lineWidth;
	    // A width of exactly 1.0 makes no setLineWidth call.
	    if ((kind == KIND_LINE) && (lineWidth != 1.0))
		super.setLineWidth(lineWidth);
	    
	    // An unknown dimension or kind is only logged; the value is still stored.
	    switch (dimension) {
		case DIMENSION_TIN   :
		case DIMENSION_2D   :
		case DIMENSION_3D   :
		  break;
		default             :
		  ErrorLog.println(
		  "SHPSet::SHPSet dimension=" + dimension);
	    }
	    
	    switch (kind) {
		case KIND_LINE     :
		case KIND_POINT    :
		case KIND_SYMBOL    :
		case KIND_ANNOTATION_BOX    :
		  break;
		default             :
		  ErrorLog.println(
		  "SHPSet::SHPSet kind=" + kind);
	    }
	}
	
	public final int getDimension() { return dimension; }

	public final int getKind() { return kind; }
}  // end of SHPSet
