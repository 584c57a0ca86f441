/*
 * Names of the GeoJSON member keys the geojson package looks up, such as the feature list, each
 * feature's properties, its geometry and its coordinates.
 */
package jp.co.welratro.file.geojson;

public class GeoJsonDef
	{
	public static final String KEY_FEATURES = "features";
	public static final String KEY_PROPERTIES = "properties";
	public static final String KEY_GEOMETRY = "geometry";
	public static final String KEY_TYPE = "type";
	public static final String KEY_COORDINATES = "coordinates";
	public static final String KEY_CRS = "crs";
	public static final String KEY_NAME = "name";
	}
