/*
 * Converts citygml4j surface geometry into Polyline3d rings. A ring's coordinates come either from
 * a flat position list of triples or from a list of single positions. Each path fills x, y and z
 * arrays, builds a Polyline3d, and for any coordinate system number other than 0 swaps X and Y and
 * then transforms the points into that plane system. The two surface methods clear the caller's
 * exterior and interior lists, walk the Polygon surfaces, and append one polyline for each
 * exterior or interior LinearRing that converts, returning the exterior count. A conversion that
 * fails is logged where it fails and returns null, and callers in this class skip nulls.
 */
package jp.co.welratro.application.citygml;

import java.util.ArrayList;
import java.util.List;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.primitives.AbstractSurface;
import org.citygml4j.model.gml.geometry.primitives.DirectPosition;
import org.citygml4j.model.gml.geometry.primitives.DirectPositionList;
import org.citygml4j.model.gml.geometry.primitives.Exterior;
import org.citygml4j.model.gml.geometry.primitives.Interior;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.PosOrPointPropertyOrPointRep;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;

public class CityGmlReadUtil {
	/**
	 * LinearRing -> Polyline3d
	 * @param  ring       LinearRing
	 * @param  coordSystemNumber 平面直角座標系の番号
	 * @param  report 情報通知
	 * @return  Polyline3d
	 */
	static Polyline3d createPolyline3d(
			LinearRing ring,
			int        coordSystemNumber,
			Reportable report) {

        // A posList takes precedence, and the single-position list is used only when the posList
        // is null. If both are null, the method logs and returns null.
        DirectPositionList pos_list = ring.getPosList();
        if( pos_list != null ) { return createPolyline3d(pos_list, coordSystemNumber, report); }

        List<PosOrPointPropertyOrPointRep> pos_list2 = ring.getPosOrPointPropertyOrPointRep();
        if( pos_list2 != null ) { return createPolyline3d(pos_list2, coordSystemNumber, report); }

        ErrorLog.println("CityGmlReadUtil::createPolyline3d unknown");
		return null;
	}
	/**
	 * PosOrPointPropertyOrPointRep の List -> Polyline3d
	 * @param  pos_list   PosOrPointPropertyOrPointRep の List
	 * @param  coordSystemNumber 平面直角座標系の番号
	 * @param  report 情報通知
	 * @return  Polyline3d
	 */
	static Polyline3d createPolyline3d(
			List<PosOrPointPropertyOrPointRep> pos_list,
			int                                coordSystemNumber,
			Reportable                         report) {

		// Fewer than two positions rejects the ring. For example, a single point logs "size0 = 1"
		// and returns null.
		int size0 = pos_list.size();
		if(size0  < 2) {
			ErrorLog.println("CityGmlReadUtil::createPolyline3d size0 = " + size0);
			return null;
		}

		double[] xx = new double[size0];
		double[] yy = new double[size0];
		double[] zz = new double[size0];
		for(int ii = 0; ii < size0; ++ii) {

			DirectPosition pos = pos_list.get(ii).getPos();
			Chk.wrt("CityGmlReadUtil::createPolyline3d ii=" + ii);
            List<Double> value = pos.getValue();
            int size1 = value.size();
            // Only 3D positions are accepted. One position with 2 values rejects the whole ring,
            // not just that point.
            if(size1 != 3) {
    			ErrorLog.println("CityGmlReadUtil::createPolyline3d not yet size1 = " + size1);
                return null;
            }
            Double x = value.get(0);
            Double y = value.get(1);
            Double z = value.get(2);

            // Each Double is auto-unboxed into the primitive arrays, so a null coordinate value
            // would throw a NullPointerException here.
            xx[ii] = x;
            yy[ii] = y;
            zz[ii] = z;
		}
		Polyline3d polyline3d = new Polyline3d(size0, xx, yy, zz);
		// Number 0 keeps the coordinates exactly as read, with no axis swap and no projection.
		if(coordSystemNumber == 0) {
			// 変換しない
		}
		else { // 平面直角座標系
			// The swap has to come before transformToXY, so that the transform receives the axes
			// in their swapped order.
			polyline3d.exchangeXY(); // X:北 / Y:東 -> X:東 / Y:北
			polyline3d.transformToXY(coordSystemNumber, report);
		}
		return polyline3d;
	}
	/**
	 * DirectPositionList -> Polyline3d
	 * @param  dplist     DirectPositionList
	 * @param  coordSystemNumber 平面直角座標系の番号
	 * @param  report 情報通知
	 * @return  Polyline3d
	 */
	static Polyline3d createPolyline3d(
			DirectPositionList dplist,
			int                coordSystemNumber,
			Reportable         report) {

        List<Double> value = dplist.getValue();
        int size = value.size();
        // The flat list holds x, y, z triples, so 12 values give 4 points and 10 values reject the
        // ring. An empty list passes this test and gives a zero-point Polyline3d, because this
        // overload has no minimum-count check.
        if(size % 3 == 0) {
        } else {
			ErrorLog.println("CityGmlReadUtil::createPolyline3d not yet " + dplist.toString());
			return null;
        }
        int size0 = size / 3;
		double[] xx = new double[size0];
		double[] yy = new double[size0];
		double[] zz = new double[size0];

		int index = 0;
		for(int ii = 0; ii < size0; ++ii) {

            // The index moves forward by three for each point, so point ii reads values 3*ii,
            // 3*ii+1 and 3*ii+2.
            Double x = value.get(index++);
            Double y = value.get(index++);
            Double z = value.get(index++);

            xx[ii] = x;
            yy[ii] = y;
            zz[ii] = z;
		}
		Polyline3d polyline3d = new Polyline3d(size0, xx, yy, zz);
		if(coordSystemNumber == 0) {
			// 変換しない
		}
		else { // 平面直角座標系
			polyline3d.exchangeXY(); // X:北 / Y:東 -> X:東 / Y:北
			polyline3d.transformToXY(coordSystemNumber, report);
		}
		return polyline3d;
	}

	/**
	 * MultiSurfaceProperty -> ArrayList<Polyline3d>
	 * @param  member           MultiSurfaceProperty
	 * @param  array_exterior   外周の ArrayList<Polyline3d>
	 * @param  array_interior   内周の ArrayList<Polyline3d>
	 * @param  coordSystemNumber 平面直角座標系の番号
	 * @param  report 情報通知
	 * @return 外周の個数
	 */
	static int createPolyline3dFromMultiSurfaceProperty(
			MultiSurfaceProperty    member,
			ArrayList<Polyline3d>   array_exterior,
			ArrayList<Polyline3d>   array_interior,
			int                     coordSystemNumber,
			Reportable              report) {

		// Both lists are cleared first, so afterwards they hold only this member's rings. Earlier
		// contents are lost even when member is null or has no surfaces.
		array_exterior.clear();
		array_interior.clear();

		if(member == null) {
			return 0;
		}

		MultiSurface geometry = member.getGeometry();

		List<SurfaceProperty> sp_list = geometry.getSurfaceMember();
		int size0 = sp_list.size();
		if(size0  == 0) {
			return 0;
		}
		for(int ii = 0; ii < size0; ++ii) {

            // Surfaces that are not Polygons are logged and skipped, and the loop goes on to the
            // next surface member.
            AbstractSurface refer_geo = sp_list.get(ii).getGeometry();
            if (refer_geo instanceof Polygon) {
                Polygon polygon = (Polygon)refer_geo;

                // exterior
                if (polygon.getExterior() instanceof Exterior exterior) {
                    // Only LinearRing exteriors are converted. Any other ring type is skipped
                    // without a log entry.
                    if (exterior.getRing() instanceof LinearRing) {
                        LinearRing ring = (LinearRing)exterior.getRing();
                        Polyline3d polyline3d = createPolyline3d(ring, coordSystemNumber, report);
                        if (polyline3d != null) {
                            array_exterior.add(polyline3d);
                        }
                    }
                }

                // interior
                List interior_list = polygon.getInterior();
                // The interior list is raw, so each element is cast to Interior. A non-Interior
                // element would throw a ClassCastException.
                if(interior_list != null &&
                	interior_list.size() > 0) {

                    for(int jj = 0; jj < interior_list.size(); ++jj) {
                        Interior interior = (Interior)interior_list.get(jj);
                        // Interior rings that are not LinearRings, or that fail to convert, are
                        // dropped, so array_interior can have fewer entries than the polygon has
                        // interiors.
                        if (interior.getRing() instanceof LinearRing) {
                            LinearRing ring = (LinearRing)interior.getRing();
                            Polyline3d polyline3d = createPolyline3d(ring, coordSystemNumber, report);
                            if (polyline3d != null) {
                                array_interior.add(polyline3d);
                            }
                        }
                    }
                }
            }
            else {
    			ErrorLog.println("CityGmlReadUtil::createPolyline3dFromMultiSurfaceProperty not yet " + String.valueOf(refer_geo));
            }
		}
		// Each Polygon adds at most one exterior, so this counts the Polygon surfaces whose
		// exterior is a LinearRing that gave a polyline.
		return array_exterior.size();
	}

	/**
	 * SurfaceProperty -> ArrayList<Polyline3d>
	 * @param  browser    SurfaceProperty
	 * @param  array_exterior   外周の ArrayList<Polyline3d>
	 * @param  array_interior   内周の ArrayList<Polyline3d>
	 * @param  coordSystemNumber 平面直角座標系の番号
	 * @param  report 情報通知
	 * @return 外周の個数
	 */
	static int createPolyline3dFromSurfaceProperty(
			SurfaceProperty       browser,
			ArrayList<Polyline3d> array_exterior,
			ArrayList<Polyline3d> array_interior,
			int                   coordSystemNumber,
			Reportable            report) {

		// The lists are cleared for the same reason as in the multi-surface method: each call's
		// output replaces any earlier results.
		array_exterior.clear();
		array_interior.clear();

        AbstractSurface refer_geo = browser.getGeometry();
        // A non-Polygon geometry is skipped here without a log entry and gives a result of 0. The
        // multi-surface method logs the same case.
        if (refer_geo instanceof Polygon) {
            Polygon polygon = (Polygon)refer_geo;

            // exterior
            if (polygon.getExterior() instanceof Exterior exterior) {
                if (exterior.getRing() instanceof LinearRing) {
                    LinearRing ring = (LinearRing)exterior.getRing();
                    Polyline3d polyline3d = createPolyline3d(ring, coordSystemNumber, report);
                    if (polyline3d != null) {
                        array_exterior.add(polyline3d);
                    }
                }
            }

            // interior
            List interior_list = polygon.getInterior();
            if(interior_list != null &&
            	interior_list.size() > 0) {

                for(int jj = 0; jj < interior_list.size(); ++jj) {
                    Interior interior = (Interior)interior_list.get(jj);
                    if (interior.getRing() instanceof LinearRing) {
                        LinearRing ring = (LinearRing)interior.getRing();
                        Polyline3d polyline3d = createPolyline3d(ring, coordSystemNumber, report);
                        if (polyline3d != null) {
                            array_interior.add(polyline3d);
                        }
                    }
                }
            }
        }


		// A single Polygon adds at most one exterior, so the result is 0 or 1, while the interior
		// list may hold any number of rings.
		return array_exterior.size();
	}
}
