/*
 * Finds, over several data sets, the known height whose position is nearest in the XY plane to a
 * given point, checking point features, 3D curves and DEM mesh points in turn. During the search w
 * holds the squared distance, so candidates compare without square roots; the root is taken once
 * at the end. Heights at or below -999 are skipped, and null is returned when there is no data or
 * no height was found.
 */
package ixdefen.file.jpgis;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;

import org.jogamp.vecmath.Point4d;

/**
 * 指定座標にもっとも近い高度値を返す
 */
public class JPGISDataUtil {

	public static Point4d getAltitudeFromVector( double inX, double inY, JPGISData data[]) {

		if( data == null || data.length == 0)
			return null;

		// Starts at infinite distance with z of -999, so any candidate wins and the final check
		// can tell that nothing was found.
		Point4d nearestPt = new Point4d( inX, inY, -999.0, Double.POSITIVE_INFINITY);

		for( int i=0; i<data.length; i++) {
			
			// 点属性からチェック
			JPGISPoint point[] = data[i].getPointArray();

			if( point != null) {
				for( int j=0; j<point.length; j++) {

					double z = point[j].getCoordZ();

					if( z <= -999.0) continue;

					double x = point[j].getCoordX();
					double y = point[j].getCoordY();
					double dx = ( x - inX), dy = ( y - inY);
					double w = dx*dx + dy*dy;

					if( w < nearestPt.w) {

						nearestPt.x = x;
						nearestPt.y = y;
						nearestPt.z = z;
						nearestPt.w = w;
					}

				}	// each jpgis point
			}

			// 線属性からチェック
			JPGISCurve curve[] = data[i].getCurveArray();

			if( curve != null) {
				for( int j=0; j<curve.length; j++) {

					// Only 3D curves are used; the nearest point is read from the static
					// Geom3d.intersectionX/Y/Z fields set by the call, so the call and the reads
					// must stay together.
					if( !curve[j].is3D()) continue;

					if( Geom3d.getNearestPoint( inX, inY,
											curve[j].size(),
											curve[j].getX(),
											curve[j].getY(),
											curve[j].getZ())) {

						double x = Geom3d.intersectionX;
						double y = Geom3d.intersectionY;
						double z = Geom3d.intersectionZ;
						double dx = ( x - inX), dy = ( y - inY);

						double w = dx*dx + dy*dy;

						if( w < nearestPt.w) {
							nearestPt.x = x;
							nearestPt.y = y;
							nearestPt.z = z;
							nearestPt.w = w;
						}
					}
				}
			}

			// メッシュXYZからチェック
			JPGISDem meshXYZ[] = data[i].getDemArray();

			// The continue moves on to the next data set; it is safe here because the mesh check
			// comes last in the loop.
			if( meshXYZ == null || meshXYZ.length <= 0) continue;

			for( int j=0; j<meshXYZ.length; j++) {

				Point3s mPoint[] = meshXYZ[j].getPoint();

				if( mPoint == null) continue;


				for( int k=0; k<mPoint.length; k++ ) {

					double mZ = mPoint[k].z;

					if( mZ <= -999.0) continue;

					double mX = mPoint[k].x;
					double mY = mPoint[k].y;
					double mdx = ( mX - inX), mdy = ( mY - inY);
					double mW = mdx*mdx + mdy*mdy;

					if( mW < nearestPt.w) {

						nearestPt.x = mX;
						nearestPt.y = mY;
						nearestPt.z = mZ;
						nearestPt.w = mW;
					}
				}
			}

		}	// each data

		// The square root turns w into a distance, so a best squared distance of 25.0 returns w =
		// 5.0.
		if( nearestPt.z > -999.0) {

			nearestPt.w = Math.sqrt( nearestPt.w);	// dist^2 --> dist
			return nearestPt;
		}

		return null;
	}
}
