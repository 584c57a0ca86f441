/*
 * Holds the flight lines read from one camera text file and merges their per-line footprint
 * outlines into one coverage outline, either at a flat height or draped on a TIN surface. Both
 * create methods ask every line for its own outline, union them one after another, set Z on the
 * result and keep a clone in a field. Later calls return that cached clone. The cache is never
 * reset, so a later call with another z or TIN still gets the first result.
 */
package jp.co.welratro.application.aerialcamera;

import java.io.File;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class AerialCameraData {
	private File fileOpenTxt;
	private AerialCameraLine[] aerialCameraLine;
	
	/**
	 * Each cache stays null while merging yields nothing, so a failed create call is retried in
	 * full on the next call.
	 */
	private PolygonOutside[] polygonOutsideRef = null;
	private PolygonOutside[] polygonOutsideDem = null;

	AerialCameraData(File fileOpenTxt, AerialCameraLine[] aerialCameraLine) {
		this.fileOpenTxt = fileOpenTxt;
		this.aerialCameraLine = aerialCameraLine;
		
		if (aerialCameraLine == null) {
			ErrorLog.println("AerialCameraData::AerialCameraData aerialCameraLine.length is null");
		}
	}
	
	public AerialCameraLine[] getAerialCameraLine() {
		return aerialCameraLine;
	}
	
	public File getFileOpenTxt() {
		return fileOpenTxt;
	}
	
	/**
	 * A null line array counts as zero points.
	 */
	public int getCountPoint() {
		if (aerialCameraLine == null)
			return 0;

		int countPoint = 0;
		for (int i = 0; i < aerialCameraLine.length; i++) {
			countPoint += aerialCameraLine[i].getPointCount();
		}
		return countPoint;
	}


	public PolygonOutside[] createPolygonOusideRef(double z, CheckInfo checkInfo) {
		if (polygonOutsideRef != null)
			return polygonOutsideRef;	// インスタンスを使い回す
		
		if (aerialCameraLine == null)
			return null;

		PolygonOutside[] polygonOutside0 = null;
		for (int i = 0; i < aerialCameraLine.length; i++) {
			PolygonOutside[] polygonOutside1 = aerialCameraLine[i].createPolygonOusideRef(z, checkInfo);
			// Lines that give no outline are skipped, and the first non-null outline seeds the
			// running union.
			if (polygonOutside1 == null)
				continue;
			if (polygonOutside0 == null) {
				polygonOutside0 = polygonOutside1;
			}
			else {
				// If the union or the rebuild of outlines fails, the error is logged and the
				// running union keeps its old value, so that line's area is dropped. For example,
				// with lines A, B and C where B's union fails, the result is A∪C.
				Polyline3d[] polyline3d = PolygonAreaUtil.getAddition(polygonOutside0, polygonOutside1);
				if (polyline3d != null) {
					PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
					if (polygonOutside2 != null)
						polygonOutside0 = polygonOutside2;
					else
						ErrorLog.println("AerialCameraData::createPolygonOusideRef null polygonOutside2");
				}
				else {
					ErrorLog.println("AerialCameraData::createPolygonOusideRef null polyline3d");
				}
			}
		}
		
		if (polygonOutside0 == null) {
			ErrorLog.println("AerialCameraData::createPolygonOusideRef polygonOutside0 is null");
			return null;
		}
		
		Chk.wrt("AerialCameraData::createPolygonOusideRef polygonOutside0.length = " + polygonOutside0.length);
		
		{
			PolygonOutsideUtil.setZ(polygonOutside0, z);
			// The caller gets the working array, and the cache holds a clone. Changes the caller
			// makes don't reach the cache, but every later call returns that same cached array.
			polygonOutsideRef = PolygonOutsideUtil.clone(polygonOutside0);
			return polygonOutside0;
		}
	}

	public PolygonOutside[] createPolygonOusideDem(TriPointTile triPointTileDem, CheckInfo checkInfo) {
		if (polygonOutsideDem != null)
			return polygonOutsideDem;	// インスタンスを使い回す
		
		if (aerialCameraLine == null)
			return null;

		PolygonOutside[] polygonOutside0 = null;
		for (int i = 0; i < aerialCameraLine.length; i++) {
			PolygonOutside[] polygonOutside1 = aerialCameraLine[i].createPolygonOusideDem(triPointTileDem, checkInfo);
			if (polygonOutside1 == null)
				continue;
			if (polygonOutside0 == null) {
				polygonOutside0 = polygonOutside1;
			}
			else {
				Polyline3d[] polyline3d = PolygonAreaUtil.getAddition(polygonOutside0, polygonOutside1);
				if (polyline3d != null) {
					PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
					if (polygonOutside2 != null)
						polygonOutside0 = polygonOutside2;
					else
						ErrorLog.println("AerialCameraData::createPolygonOusideDem null polygonOutside2");
				}
				else {
					ErrorLog.println("AerialCameraData::createPolygonOusideDem null polyline3d");
				}
			}
		}
		
		if (polygonOutside0 == null) {
			ErrorLog.println("AerialCameraData::createPolygonOusideDem polygonOutside0 is null");
			return null;
		}

		Chk.wrt("AerialCameraData::createPolygonOusideDem polygonOutside0.length = " + polygonOutside0.length);
		
		{
			// Z comes from the TIN surface under each vertex, not from one constant.
			PolygonOutsideUtil.setZ(polygonOutside0, triPointTileDem);

			polygonOutsideDem = PolygonOutsideUtil.clone(polygonOutside0);
			return polygonOutside0;
		}
	}
	
	/**
	 * Requires a non-null line array. The rectangle starts empty and each line widens it with its
	 * camera positions.
	 */
	public Rect3d getRect3dCamera() {
		Rect3d rect3d = new Rect3d();
		for (int i = 0; i < aerialCameraLine.length; i++) {
			aerialCameraLine[i].expandRect3dCamera(rect3d);
		}
		
		return rect3d;
	}

}
