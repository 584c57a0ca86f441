/*
 * Builds triangulated meshes (TriPointTile) from the surface curves of map features. It works
 * either for every live feature of a loaded data set, into one shared mesh, or for a single
 * feature, into its own mesh. For each feature, a TINCreator is fed the feature's surface outlines
 * and then writes triangles into the mesh; when any outline crosses itself, the feature's combined
 * outer outline is used instead. Both paths finish with shiftUndefElevation on the finished mesh.
 */
package ixdefen.file.jpgis;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;

/**
* 基盤地図データからポリゴンをTIN化する。
*/
public class JPGISTinUtil {
	/** 三角形小領域1小領域当たりの三角形数 */
	private static final int TRIANGLE_PER_TILE = 30;

	//// 単体オブジェクトを TIN化 ////

	/**
	* JPGISデータの全地物の面をTIN化する。
	* @param	data	JPGISデータ
	*/
	public final static TriPointTile createPolygonTin(JPGISData data) {
		JPGISFeature[] featureArray = data.getFeatureArrayAlive();
		if( featureArray == null )
			return null;
		Rect3d rect = data.getBoundingBox();
		Rect2d rect2d = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		// メッシュを作成
		int vmax = data.getVertexCount();
		// The mesh spans the data set's 2D bounding box and reserves twice the total vertex count,
		// shared by every feature added below.
		TriPointTile mesh = new TriPointTile( rect2d, vmax * 2, TRIANGLE_PER_TILE );
		for(int i=0; i < featureArray.length; ++i)
			processFeature( featureArray[i], mesh );
		// If no feature added anything, null is returned instead of an empty mesh.
		if( mesh.size() == 0)
			return null;
		mesh.shiftUndefElevation();
		return mesh;
	}

	private final static void processFeature(JPGISFeature feature, TriPointTile mesh) {
		Rect2d rect = new Rect2d();
		feature.getRectangle(rect);
		JPGISGeom[] geomArray = feature.getJpgisGeoms();
		// 面の頂点数を数える
		int nVertex = 0;
		for(int i=0; i < geomArray.length; ++i) {
			if( geomArray[i].isDeleted() )
				continue;
			if( (geomArray[i] instanceof JPGISCurve) == false )
				continue;
			JPGISCurve curve = (JPGISCurve)geomArray[i];
			if( curve.isSurface() )
				nVertex += curve.size();
		}
		if( nVertex == 0 )
			return;
		TINCreateInfo info = new TINCreateInfo( 1 );
		TINCreator creator = new TINCreator(rect, nVertex, info);

		// A single self-crossing surface curve is enough to switch the whole feature to the
		// outline path.
		boolean bIntersect = false;
		// 線の交差チェック
		for(int i=0; i < geomArray.length; ++i) {
			if( geomArray[i].isDeleted() )
				continue;
			if( (geomArray[i] instanceof JPGISCurve) == false )
				continue;
			JPGISCurve curve = (JPGISCurve)geomArray[i];
			if( curve.isSurface() ) {
				int point = curve.size();
				double[] x = curve.getX();
				double[] y = curve.getY();
				if(Geom2d.isIntersected(point, x, y))
					bIntersect = true;
			}
		}

		// The outline path feeds the outer polylines built by PolygonArea instead of the original
		// curves. If either step yields null, the feature is skipped.
		if( bIntersect ) {
			// 交差しているのでPolygonAreaの外周線をTIN化する。
			PolygonOutside[] polyOutsides = feature.createPolygonOutside();
			if( polyOutsides == null ) {
				Chk.wrt( "JPGISTinUtil::processFeature null polygonOutside");
				return;
			}
			// PolygonAreaでPolygonOutsideを囲む
			PolygonArea polygon = new PolygonArea();
			polygon.add(polyOutsides);
			// 囲まれた外側を走る　Polyline3d を求める。
			Polyline3d[] polyLine = polygon.getPolyline3d();
			if( polyLine == null ) {
				Chk.wrt( "JPGISTinUtil::processFeature null polyline3d");
				return;
			}
			for(int i=0; i < polyLine.length; ++i) {
				int point = polyLine[i].size();
				double[] x = polyLine[i].getX();
				double[] y = polyLine[i].getY();
				double[] z = polyLine[i].getZ();
				// Polylines without elevation get a z array filled with the constant -998.0, so
				// the creator always receives one z per point.
				if( polyLine[i].isUndefElevation() ) {
					z = new double[point];
					for(int j=0; j < point; ++j)
						z[j] = -998.0;
				}
				creator.addPolyline0(point, x, y, z, 2, polyLine[i]);
			}
		}
		else {
			// 交差していないので、すべての地物面をTIN化
			for(int i=0; i < geomArray.length; ++i) {
				if( geomArray[i].isDeleted() )
					continue;
				if( (geomArray[i] instanceof JPGISCurve) == false )
					continue;
				JPGISCurve curve = (JPGISCurve)geomArray[i];
				if( curve.isSurface() ) {
					int point = curve.size();
					double[] x = curve.getX();
					double[] y = curve.getY();
					double[] z = curve.getZ();
					if( curve.is3D() == false ) {
						z = new double[point];
						for(int j=0; j < point; ++j)
							z[j] = -998.0;
					}
					creator.addPolyline0(point, x, y, z, 2, curve);
				}
			}
		}
		// createTIN writes into the shared mesh. A failure is only logged, so later features are
		// still added.
		if( creator.createTIN(mesh) == false ) {
			Chk.wrt("JPGISTinUtil::processFeature createTIN fail");
			return;
		}
	}

	/**
	* 地物の面をTIN化する。
	* @param	feature	地物
	*/
	public static TriPointTile createPolygonTin(JPGISFeature feature) {

		if( feature.hasSurface() == false )
			return null;

		// Only live geometries are returned here, so the loops below need no deleted check.
		JPGISGeom[] geomArray = feature.getJpgisGeomsAlive();
		if( geomArray == null )
			return null;

		// 頂点数を数える
		int nVertex = 0;
		for(int i=0; i < geomArray.length; ++i) {
			// Geometries that are not a JPGISCurve are skipped. All curves are
			// counted here, not only surfaces.
			if( (geomArray[i] instanceof JPGISCurve) == false )
				continue;
			JPGISCurve curve = (JPGISCurve)(geomArray[i]);
			nVertex += curve.size();
		}

		Rect2d rect = new Rect2d();
		feature.getRectangle(rect);

		TINCreateInfo info = new TINCreateInfo( 1 );
		TINCreator creator = new TINCreator(rect, nVertex, info);
		// Here the mesh covers just this feature's rectangle and reserves twice the counted
		// vertices.
		TriPointTile mesh = new TriPointTile( rect, nVertex * 2, TRIANGLE_PER_TILE );

		// すべての地物面をTIN化
		for(int i=0; i < geomArray.length; ++i) {
			if( (geomArray[i] instanceof JPGISCurve) == false )
				continue;
			JPGISCurve curve = (JPGISCurve)geomArray[i];
			if( curve.isSurface() ) {
				int point = curve.size();
				double[] x = curve.getX();
				double[] y = curve.getY();
				double[] z = curve.getZ();
				if( curve.is3D() == false ) {
					z = new double[point];
					for(int j=0; j < point; ++j)
						z[j] = -998.0;
				}
				creator.addPolyline0(point, x, y, z, 2, curve);
			}
		}
		// メッシュを作成
 		if( creator.createTIN(mesh) == false ) {
			 Chk.wrt("JPGISTinUtil::createPolygonTin fail create TIN");
			 return null;
		}
		mesh.shiftUndefElevation();
		return mesh;
	}
}
