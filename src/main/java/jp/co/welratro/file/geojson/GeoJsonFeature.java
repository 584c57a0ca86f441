/*
 * Holds one GeoJSON feature: its property map, and its geometry in one of six slots. GeoJsonData
 * asks each feature whether a property is numeric and how many decimals and bytes it takes, then
 * uses the answers across all features to size shapefile columns. It then reads the geometry
 * getters to build records. Property values are handled as String or nested HashMap, and any other
 * value type is treated like a missing key.
 */
package jp.co.welratro.file.geojson;

import java.util.HashMap;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GeoJsonFeature
	{
	/**
	 * Maps property names to values; it stays null until setHashMapPropertis is called, and every
	 * query then treats the feature as having no properties.
	 */
	private HashMap hashMapPropertis;
	/**
	 * Package-visible geometry kind flags, one per GeoJSON geometry type; this class only clears
	 * them.
	 */
	boolean type_Point;
	boolean type_LineString;
	boolean type_Polygon;
	boolean type_MultiPoint;
	boolean type_MultiLineString;
	boolean type_MultiPolygon;
	/**
	 * Geometry slots; each getter returns the stored reference, or null if its setter was never
	 * called.
	 */
	private Point3d point3dSingle;
	private Point3d[] point3dMulti;
	private Polyline3d polyline3dSingle;
	private Polyline3d[] polyline3dMulti;
	private PolygonOutside polygonOutsideSingle;
	private PolygonOutside[] polygonOutsideMulti;

	public GeoJsonFeature()
		{
		this.hashMapPropertis = null;
		this.type_Point = false;
		this.type_LineString = false;
		this.type_Polygon = false;
		this.type_MultiPoint = false;
		this.type_MultiLineString = false;
		this.type_MultiPolygon = false;
		this.point3dSingle = null;
		this.point3dMulti = null;
		this.polyline3dSingle = null;
		this.polyline3dMulti = null;
		this.polygonOutsideSingle = null;
		this.polygonOutsideMulti = null;
		}




	void setHashMapPropertis(HashMap hashMap)
		{
		this.hashMapPropertis = hashMap;
		}




	/**
	 * Returns a property's text; a nested map is turned into text by GeoJsonFeatureUtil, and a
	 * missing key or any other value type gives null.
	 */
	String getPropertyString(String StringPropertyName)
		{
		if(this.hashMapPropertis == null)
			return null;
		Object obj = this.hashMapPropertis.get(StringPropertyName);
		if(obj == null)
			return null;
		if(obj instanceof String)
			return (String)obj;
		else
		if(obj instanceof HashMap)
			return GeoJsonFeatureUtil.createStringFromHashMapValue((HashMap)obj);
		return null;
		}




	/**
	 * True only for a non-empty String that StringUtil.isNumber accepts; a nested map never
	 * counts, so one such value makes GeoJsonData type the whole column as text.
	 */
	boolean isPropertyNumber(String StringPropertyName)
		{
		if(this.hashMapPropertis == null)
			return false;
		Object obj = this.hashMapPropertis.get(StringPropertyName);
		if(obj == null)
			return false;
		if(obj instanceof String)
			{
			String String = (String)obj;
			if(String == null)
				return false;
			if(String.length() == 0)
				return false;
			if(!StringUtil.isNumber(String))
				return false;
			return true;
			}
		else
		if(obj instanceof HashMap)
			return false;
		return false;
		}




	/**
	 * Returns 0 for anything that is not a numeric String, so such features never raise the column
	 * maximum in GeoJsonData.getDecimalPlace.
	 */
	int getDecimalPlace(String StringPropertyName)
		{
		if(this.hashMapPropertis == null)
			return 0;
		Object obj = this.hashMapPropertis.get(StringPropertyName);
		if(obj == null)
			return 0;
		if(obj instanceof String)
			{
			String String = (String)obj;
			if(String == null)
				return 0;
			if(String.length() == 0)
				return 0;
			if(!StringUtil.isNumber(String))
				return 0;
			return StringUtil.getDecimalPlace(String);
			}
		else
		if(obj instanceof HashMap)
			return 0;
		return 0;
		}




	/**
	 * Byte size under the platform default charset, so multi-byte characters count more than once.
	 * An empty String gives 0 and a missing key gives -1; if no feature gives more, GeoJsonData
	 * falls back to a one-byte field.
	 */
	int getPropertyByteSize(String StringPropertyName)
		{
		if(this.hashMapPropertis == null)
			return -1;
		Object obj = this.hashMapPropertis.get(StringPropertyName);
		if(obj == null)
			return -1;
		if(obj instanceof String)
			{
			String String = (String)obj;
			if(String == null)
				return -1;
			if(String.length() == 0)
				return 0;
			return String.getBytes().length;
			}
		else
		if(obj instanceof HashMap)
			{
			String String = GeoJsonFeatureUtil.createStringFromHashMapValue((HashMap)obj);
			if(String!=null)
				return String.getBytes().length;
			return -1;
			}
		return -1;
		}




	void setPoint3dSingle(Point3d point3d)
		{
		this.point3dSingle = point3d;
		}




	Point3d getPoint3dSingle()
		{
		return this.point3dSingle;
		}




	Point3d[] getPoint3dMulti()
		{
		return this.point3dMulti;
		}




	void setPoint3dMulti(Point3d[] point3d)
		{
		this.point3dMulti = point3d;
		}




	void setPolyline3dSingle(Polyline3d polyline3d)
		{
		this.polyline3dSingle = polyline3d;
		}




	Polyline3d getPolyline3dSingle()
		{
		return this.polyline3dSingle;
		}




	void setPolyline3dMulti(Polyline3d[] polyline3d)
		{
		this.polyline3dMulti = polyline3d;
		}




	Polyline3d[] getPolyline3dMulti()
		{
		return this.polyline3dMulti;
		}




	void setPolygonOutsideSingle(PolygonOutside polygonOutside)
		{
		this.polygonOutsideSingle = polygonOutside;
		}




	PolygonOutside getPolygonOutsideSingle()
		{
		return this.polygonOutsideSingle;
		}




	void setPolygonOutsideMulti(PolygonOutside[] polygonOutside)
		{
		this.polygonOutsideMulti = polygonOutside;
		}




	PolygonOutside[] getPolygonOutsideMulti()
		{
		return this.polygonOutsideMulti;
		}




	}
