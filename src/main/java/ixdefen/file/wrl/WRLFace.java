/*
 * Plain holder of a triangle's three vertex references, set by the constructor.
 */
package ixdefen.file.wrl;

/**
 * VRMLの三角形の面　頂点は共有するWRLVertexを指す
 */
class WRLFace {

	WRLVertex vertex0;
	WRLVertex vertex1;
	WRLVertex vertex2;

	WRLFace(WRLVertex vertex0, WRLVertex vertex1, WRLVertex vertex2) {
		this.vertex0 = vertex0;
		this.vertex1 = vertex1;
		this.vertex2 = vertex2;
	}
}
