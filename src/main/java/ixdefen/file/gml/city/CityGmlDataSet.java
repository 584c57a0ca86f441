/*
 * Holds what is decoded for one polygon: its gml:id, the gml:id of its LinearRing, a texture
 * polyline and a TriPoint array. The id setters are package-private, so only code in this package
 * fills them, while the geometry setters and all getters are public.
 */
package ixdefen.file.gml.city;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;

public class CityGmlDataSet {
	private String gml_id_Polygon  = null;
	private String gml_id_LineRing = null;

	private Polyline2d polyline2dTexture = null;

	private TriPoint triPoint[] = null;

	CityGmlDataSet() {
	}

	void set_gml_id_Polygon( String stringValue ) {
		gml_id_Polygon = stringValue;
	}
	public String get_gml_id_Polygon() {
		return gml_id_Polygon;
	}
	void set_gml_id_LineRing( String stringValue ) {
		gml_id_LineRing = stringValue;
	}
	public String get_gml_id_LineRing() {
		return gml_id_LineRing;
	}

	/**
	 * A null polyline is logged and leaves the previous texture in place; a polyline of size 0 or
	 * 1 is logged but still stored.
	 */
	public void setPolyline2dTexture( Polyline2d polylineParent ) {
		if ( polylineParent == null ) {
			ErrorLog.println( "CityGmlDataSet::setPolyline2dTexture polyline2d is null" );
			return;
		}
		if ( polylineParent.size() <= 1 ) {
			ErrorLog.println( "CityGmlDataSet::setPolyline2dTexture polyline2d.size = " +
							polylineParent.size() );
		}
		polyline2dTexture = polylineParent;
	}
	public Polyline2d getPolyline2dTexture() {
		return polyline2dTexture;
	}

	public void setTriPoint( TriPoint triPointValue[] ) {
		triPoint = triPointValue;
	}

	public TriPoint[] getTriPoint() {
		return triPoint;
	}

}
