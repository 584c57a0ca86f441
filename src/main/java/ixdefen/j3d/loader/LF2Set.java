/*
 * Extends NodeSet with an object type, a dimension and a kind. The constructor logs a dimension or
 * kind outside the listed constants but still stores it.
 */
package ixdefen.j3d.loader;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Color3f;

public class LF2Set extends NodeSet {

	public static final int KIND_LINE   = 11;
	public static final int KIND_POINT  = 12;
	public static final int KIND_SYMBOL = 13;

	public static final int DIMENSION_TIN = 1;
	public static final int DIMENSION_2D  = 2;
	public static final int DIMENSION_3D  = 3;

	private int objectType;
	/**
	 * Both of these are package-private, so code in this package can change them after
	 * construction. objectType is set only by the constructor.
	 */
	int dimension;
	int kind;

	public LF2Set(int objectType,int dimension,int kind,
						boolean highlight,
						boolean ghost,
						Color3f color){
		// The second NodeSet argument is true for every kind except KIND_POINT, including
		// unrecognised kinds. For example, kind 11 gives true and kind 12 gives false.
		super(color,(kind != KIND_POINT),highlight,ghost);
		this.objectType = objectType;
		this.dimension = dimension;
		this.kind      = kind;

		switch(dimension){
		case DIMENSION_TIN:
		case DIMENSION_2D:
		case DIMENSION_3D:
			break;
		default:
			ErrorLog.println("LF2Set::LF2Set dimension=" + dimension);
		}//switch

		switch(kind){
		case KIND_LINE:
		case KIND_POINT:
		case KIND_SYMBOL:
			break;
		default:
			ErrorLog.println("LF2Set::LF2Set kind=" + kind);
		}//switch
	}

	//--- Getters
	public final int getObjectType(){ return objectType; }
	public final int getDimension(){ return dimension; }
	public final int getKind(){ return kind; }

}//LF2Set
