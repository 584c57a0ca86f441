/*
 * Joins the string values of a map keyed "0", "1", ... in index order into one comma-separated
 * string, the shape that GeoJsonReadUtil gives a parsed JSON array.
 */
package jp.co.welratro.file.geojson;

import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class GeoJsonFeatureUtil {





	/**
	 * Returns null for a null or empty map, for any missing index key, or when no value is kept;
	 * null, non-String and empty values are skipped and add no comma.
	 */
	static String createStringFromHashMapValue( HashMap hashMap ){

		if ( hashMap == null ){
			ErrorLog.println( "GeoJsonFeatureUtil::createStringFromHashMapValue hashMap is null");
			return null;
		}

		int size = hashMap.size();
		if ( size <= 0 ){
			return null;
		}
		String string0 = null;

		// E.g. {"0":"a","1":"","2":"b"} gives "a,b", while {"0":"a","2":"b"} has size 2, lacks key
		// "1" and gives null.
		for ( int ii = 0 ; ii < size ; ii++ ){

			String key  = Integer.toString( ii );

			if ( !hashMap.containsKey( key ) ){
				Chk.wrt( "GeoJsonFeatureUtil::createStringFromHashMapValue no key = " + key );
				return null;
			}

			Object object = hashMap.get( key );

			if ( object == null ){
				Chk.wrt( "GeoJsonFeatureUtil::createStringFromHashMapValue null object for key = " + key );
				continue;
			}

			if ( !( object instanceof String ) ){
				Chk.wrt( "GeoJsonFeatureUtil::createStringFromHashMapValue object is not String for key = " + key );
				continue;
			}

			String string1 = (String) object;

			if ( string1.length() == 0 ){
				Chk.wrt( "GeoJsonFeatureUtil::createStringFromHashMapValue string1 length is zero for key = " + key );
				continue;
			}

			if ( string0 == null ){
				string0 = string1;
			} else {
				string0 = string0 + ",";
				string0 = string0 + string1;
			}
		}

		if ( string0 != null ){
			Chk.wrt( "GeoJsonFeatureUtil::createStringFromHashMapValue string0 = " + string0 );
		}

		return string0;
	}


}
