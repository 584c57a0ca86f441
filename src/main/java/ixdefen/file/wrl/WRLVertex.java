/*
 * A point carrying its zero-based output index, used in coordIndex entries.
 */
package ixdefen.file.wrl;

import org.jogamp.vecmath.Point3d;

/***
 * 出力用の頂点
 */
class WRLVertex extends Point3d {
	
	/***
	 * この頂点の出力時の通し番号
	 */
	int number;
	
	WRLVertex(int n, double x, double y, double z){
		super(x, y, z);
		number = n;
	}
}
