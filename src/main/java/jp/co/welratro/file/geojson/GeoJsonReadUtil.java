/*
 * Turns a GeoJSON file into a GeoJsonData model in stages that the caller runs in order:
 * readGeoJsonFile loads the text, processStringToHashMap0 parses it with the javax.script
 * JavaScript engine's JSON.parse and copies the script objects into nested HashMaps,
 * processReportCoordSystem can report the name and crs, and processCreateGeoJssnData walks the
 * features. In those nested maps a JSON array becomes a map keyed "0", "1", ..., and each scalar
 * becomes its string form. Later stages therefore look up values by decimal-string keys and parse
 * coordinates back to doubles. Stages mostly signal failure by logging and returning null or
 * false.
 */
package jp.co.welratro.file.geojson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GeoJsonReadUtil {

		private static final String ENCODING_UTF8 = "UTF-8";

		/**
		 * Reads the file as UTF-8 line by line and returns all lines joined with no separator,
		 * each stripped of leading tabs and spaces; lines made only of tabs and spaces add
		 * nothing. Dropping newlines keeps valid JSON parseable, because JSON allows no raw
		 * newline inside a string. Returns null when the file is missing, on an I/O error, or when
		 * no non-blank text remains; action and reporter may be null.
		 */
		static public String readGeoJsonFile (

				File 				file,
				MeasurableAction	action,
				Reportable			reporter ){

			boolean exist = file.exists();

			if ( ! exist ) {
				ErrorLog.println( "GeoJsonReadUtil::readGeoJsonFile not exist " + file.getAbsolutePath() );
				return null;
			}

			long fileLength = file.length();

			// The total is the byte length, but the loop adds characters per line without
			// terminators, so the current count can finish below the total.
			if ( action != null ){
				action.measureCountAll    	= fileLength ;
				action.measureCountCurrent 	= 0 ;
			}

			StringBuilder stringBuilder = new StringBuilder ( (int) fileLength );

			String string = null;

			try {
				FileInputStream 	fileInputStream        = new FileInputStream ( file );
				InputStreamReader	inputStreamReaderUTF8  = new InputStreamReader (fileInputStream, ENCODING_UTF8 );
				LineNumberReader	lineNumberReader       = new LineNumberReader (inputStreamReaderUTF8);

				for (;;){
					String inputString = lineNumberReader.readLine();
					if ( inputString == null ){
						break;
					}
					int length = inputString.length();

					// drop leading tabs and spaces; blank lines are skipped
					for ( int ii = 0 ; ii < length ; ii++ ){
						Character ch = inputString.charAt( ii );

						if ( ( ch.charValue() != '\t' )&&
							 ( ch.charValue() != ' '  ) ){

							// ii is the first non-blank position: "\t  {" gives ii 3 and appends
							// "{". If no such character exists, the loop ends and the line
							// contributes nothing.
							if ( ii == 0 ){
								stringBuilder.append( inputString );
							} else {
								stringBuilder.append( inputString.substring( ii , length ) );
							}

							break;
						}
					}

					if ( action != null ){
						action.measureCountCurrent += length;
					}
				}
				lineNumberReader.close();

			} catch (FileNotFoundException e) {
				// Only a missing file reaches the reporter; other I/O errors return null without a
				// report.
				if ( reporter != null ){
					reporter.report( Reportable.WARNING , file.getAbsolutePath() + " FileNotFoundException") ;
				}
				return null;

			} catch (IOException e) {
				return null;

			}

			//	get string
			//
			string = stringBuilder.toString();

			// An empty result means the file was empty or held only blank lines.
			if ( ( string == null )||
					 ( string.length() == 0) ){
				ErrorLog.println( "GeoJsonReadUtil::readGeoJsonFile string is null for " + file.getAbsolutePath() );
				return null;
			}

			Chk.wrt( "GeoJsonReadUtil::readGeoJsonFile string.length = " + Fmt.insertComma( string.length() ) );

			return string ;
		}

		// ##########################################################################################
		//
		//  string  --> javascript  --> HashMap
		//
		// ##########################################################################################

		static public HashMap<String, Object> processStringToHashMap0 (

				String				string ,
				MeasurableAction	measurableAction,
				Reportable			reportable ) {

			Chk.wrt( "GeoJsonReadUtil::processStringToHashMap0 init") ;

			if ( ( string == null ) || (string.length() == 0 ) ){
				ErrorLog.println( "GeoJsonReadUtil::processStringToHashMap0 string is null") ;
				return null;
			}

			// Each call creates its own manager and engine. The text is bound as the script
			// variable geoJsonText rather than spliced into script source, so its quotes and
			// backslashes need no escaping.
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("JavaScript");
			Object result       = null;

			try {
				engine.put( "geoJsonText", string );
				result = engine.eval( "JSON.parse(geoJsonText)" );

			} catch (ScriptException e) {
		        // On a parse error result stays null, processStringToHashMap1 then throws when it
		        // calls getClass on it, and the catch below turns that into a null return.
		        e.printStackTrace();
			}

			// The engine is chosen by its exact class name; any other engine takes the
			// ScriptObjectMirror path in processStringToHashMap1.
			boolean isRhino = engine.getClass().getName().equals("com.sun.script.javascript.RhinoScriptEngine");

			Chk.wrt( "GeoJsonReadUtil::processStringToHashMap0 isRhino = " + isRhino ) ;

			HashMap<String, Object> hashMap = null;
			try {
				hashMap = processStringToHashMap1( result, isRhino ) ;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			Chk.wrt( "GeoJsonReadUtil::processStringToHashMap0 term") ;

			return hashMap;
		}

		/**
		 * Recursively copies one script object into a HashMap through reflection, so neither
		 * engine's classes are referenced at compile time. Keys come from getIds under Rhino and
		 * from keySet otherwise, and each key is stored via toString, so array indices become "0",
		 * "1", .... Script-object values recurse, null stays null, and anything else is stored as
		 * its toString, e.g. the number 139.5 becomes "139.5".
		 */
		static private HashMap<String, Object> processStringToHashMap1 (
				Object  result,
				boolean isRhino ) throws Exception{

			HashMap<String, Object> hashMap = null;

			boolean isNativeArray = false;
			// Rhino arrays need the int-indexed get, so they are detected before the accessor is
			// chosen.
			if ( isRhino ){
				Class<?> clazz = Class.forName("sun.org.mozilla.javascript.internal.NativeArray");
				isNativeArray  = clazz.isInstance(result);
			}

			Class<?> clazzScriptable = null;

			if ( isRhino ){
				clazzScriptable = Class.forName("sun.org.mozilla.javascript.internal.Scriptable");
			} else {
				clazzScriptable = Class.forName("org.openjdk.nashorn.api.scripting.ScriptObjectMirror");
			}

			Object[] 	array_Key0   = null;
			Set<?> 		set_Key      = null ;

			if ( isRhino ){
				array_Key0 = (Object [])(result.getClass().getMethod("getIds").invoke( result ));
			} else {
				set_Key    = (Set<?>) (result.getClass().getMethod("keySet").invoke( result ));

				array_Key0 = set_Key.toArray();
			}


			Method getMethod = null;

			// The accessor matches the key kind: an int index for Rhino arrays, a String name for
			// other Rhino objects, an Object key for mirrors; for Rhino the null second argument
			// below fills the Scriptable start parameter.
			if ( isNativeArray ){
				getMethod    = result.getClass().getMethod("get", int.class, clazzScriptable );
			} else

			if ( isRhino ){
				getMethod   = result.getClass().getMethod("get", Class.forName("java.lang.String"), clazzScriptable );
			} else {
				getMethod    = result.getClass().getMethod("get", Class.forName("java.lang.Object"));
			}

			hashMap = new HashMap<String, Object>();

			for ( Object key0 : array_Key0 ){

				Object element = null;

				if ( isNativeArray ){
					element = getMethod.invoke( result , (Integer)key0 , null );

				} else

				if ( isRhino ){
					element = getMethod.invoke( result , key0.toString() , null );

				} else {
					element = getMethod.invoke( result , key0 );

				}

				if ( key0.toString().compareTo( "features" ) == 0 ){
				}

				if ( element != null ){

					// Both nested objects and nested arrays pass this test, so an array becomes a
					// map from index strings to values.
					if ( clazzScriptable.isInstance( element ) ){
						hashMap.put( key0.toString() , processStringToHashMap1( element ,isRhino ) );

					} else {
						hashMap.put( key0.toString() , element.toString() );
					}
				} else {
					hashMap.put( key0.toString() , null );
				}
			}

			return hashMap;
		}

		/**
		 * Reports the top-level name and the crs.properties.name of a parsed GeoJSON map. hashMap
		 * must not be null, and reportable must not be null once either name is found. EPSG 6668
		 * gets the label JGD2011 and 6669 to 6687 get a BLPoint description; any other name
		 * starting with urn:ogc:def:crs: is reported unchanged, and a crs name without that prefix
		 * is not reported.
		 */
		static public void processReportCoordSystem (

				HashMap		hashMap,
				Reportable	reportable ) {

			Object object = null;

			object = hashMap.get( "name" );
			if ( object != null ){
				if ( object instanceof String ){
					String name = (String) object;
					reportable.report( Reportable.REPORT , " name = " + name );
				}
			}

			HashMap<?,?> hashMap0 = (HashMap<?,?>) hashMap.get("crs");

			if ( hashMap0 != null ){

				HashMap<?,?>hashMap1 = (HashMap<?,?>) hashMap0.get("properties");

				if ( hashMap1 != null ){

					String name0 = (String) hashMap1.get("name");

					if ( ( name0 != null )&&( name0.indexOf("urn:ogc:def:crs:") == 0 ) ){

				 		// The authority is read from part 4 and the code from part 6, which fits a
				 		// name such as urn:ogc:def:crs:EPSG::6669 when the empty field between the
				 		// two colons counts as a part.
				 		String[] string = StringUtil.parseColonToString( name0 );

				 		boolean match = false;

						if (( string != null )&&( string.length >= 7 )){

							if ( ( string[ 4 ] != null )&&( string[ 4 ].compareToIgnoreCase("EPSG") == 0 )){

								if (( string[ 6 ] != null )&&( StringUtil.isIntegerNumber( string[ 6 ]))){

									int iEPSG = Integer.parseInt( string[ 6 ] );

									if ( iEPSG == 6668 ){
										reportable.report( Reportable.REPORT , " " + name0 + " JGD2011" );
										match = true;

									} else

									if ( ( 6669 <= iEPSG ) && ( iEPSG <= 6687 ) ){

										// The index works out to iEPSG - 6669 because + 1 - 1
										// cancels, so 6669 reads entry 0 and 6687 reads entry 18;
										// the description array needs at least 19 entries.
										reportable.report( Reportable.REPORT , " " + name0 + " 平面直角座標系 " + BLPoint.getCoordinateSystemDescription()[iEPSG - 6669 + 1 -1] );
										match = true;
									}
								}
							}
						}

						// A prefixed name left unmatched above, e.g. another authority or a code
						// outside 6668 to 6687, is still reported on its own.
						if ( !match )
							reportable.report( Reportable.REPORT , " " + name0 );
					}
				}
			}
		}

		/**
		 * Builds one GeoJsonFeature per features element in index order "0" to size-1 and hands
		 * each to geoJsonData. A missing index, a non-map element or a failed feature makes it
		 * return null, so the caller gets a result only when every feature converted. An empty
		 * features array gives a GeoJsonData with no features.
		 */
		static public GeoJsonData processCreateGeoJssnData (

				HashMap		hashMap,
				Reportable	reportable ) {

			GeoJsonData geoJsonData = new GeoJsonData();

			HashMap<?,?> hashMapFeatures = (HashMap<?,?>) hashMap.get("features");
			if ( hashMapFeatures == null ){
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJssnData hashMapFeatures no features");
				return null;
			}

			int size = hashMapFeatures.size();

			for ( int ii = 0 ; ii < size ; ii++ ){

				Object object = hashMapFeatures.get( Integer.toString( ii ) );

				if ( object == null ){
					ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJssnData object is null for ii=" + ii  );
					return null;
				}

				if ( ! ( object instanceof HashMap ) ){
					ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJssnData object is not HashMap for ii=" + ii );
					return null;
				}
				HashMap<?,?> hashMap2 = (HashMap<?, ?>) object;

				GeoJsonFeature geoJsonFeature = processCreateGeoJsonFeature( hashMap2 ,geoJsonData ,reportable ) ;
				if ( geoJsonFeature == null ){
					ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJssnData geoJsonFeature is null for ii=" + ii  );
					return null;
				}

				geoJsonData.setGeoJsonFeature( geoJsonFeature );
			}

			return geoJsonData;
		}

		/**
		 * Properties are handled before geometry is checked, so their keys reach geoJsonData even
		 * when this feature then fails. A missing geometry is reported as a warning through
		 * reportable, which must then be non-null; a missing properties map is allowed.
		 */
		static private GeoJsonFeature processCreateGeoJsonFeature (

				HashMap<?, ?>	hashMap,
				GeoJsonData		geoJsonData,
				Reportable		reportable ) {

			GeoJsonFeature geoJsonFeature = new GeoJsonFeature();

			HashMap<?, ?> hashMap2 = (HashMap<?, ?>) hashMap.get("properties");
			if ( hashMap2 != null ){
				processCreateGeoJsonProperties( hashMap2 ,geoJsonData ,geoJsonFeature );
			}

			HashMap<?, ?> hashMapGeometry = (HashMap<?, ?>) hashMap.get("geometry");

			if ( hashMapGeometry == null ){
				reportable.report( Reportable.WARNING , "geometry がありません") ;
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJsonFeature hashMapGeometry is null") ;
				return null;
			}

			boolean flag = processCreateGeoJsonGeomey( hashMapGeometry ,geoJsonData ,geoJsonFeature );
			if ( !flag ){
				return null;
			}

			return geoJsonFeature;
		}

		/**
		 * Passes each non-null key to geoJsonData, one call per key for every feature, then passes
		 * the same map object to the feature; the String cast holds because
		 * processStringToHashMap1 stores keys as strings.
		 */
		static private void processCreateGeoJsonProperties (

				HashMap			hashMapProperties,
				GeoJsonData		geoJsonData,
				GeoJsonFeature	geoJsonFeature) {

			Object objectKeys[] = hashMapProperties.keySet().toArray();

			for ( int ii = 0 ; ii < objectKeys.length ; ii++ ){

				if ( objectKeys[ ii ] != null ){

					geoJsonData.setPropertiyKeyString( (String) objectKeys[ ii ] );
				}
			}

			geoJsonFeature.setHashMapPropertis( hashMapProperties );
		}

		/**
		 * Sets the matching type flag on both the feature and geoJsonData, with names matched
		 * case-insensitively, then converts the coordinates into the feature's geometry. The
		 * geoJsonData flags are only set to true here, so after all features they mark each type
		 * seen. Returns false for a missing or unsupported type, or for missing or empty
		 * coordinates.
		 */
		static private boolean processCreateGeoJsonGeomey(

			HashMap<?, ?>	hashMapGeometry,
			GeoJsonData		geoJsonData,
			GeoJsonFeature	geoJsonFeature) {

			String type = null;

			type = (String) hashMapGeometry.get("type");
			if ( type == null ){
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJsonGeomey stringType is null" ) ;
				return false;
			}


			if ( type.compareToIgnoreCase( "Point" ) == 0 ){
				geoJsonData.type_Point = true;
				geoJsonFeature.type_Point = true;

			} else

			if ( type.compareToIgnoreCase( "LineString" ) == 0 ){
				geoJsonData.type_LineString = true;
				geoJsonFeature.type_LineString = true;

			} else

			if ( type.compareToIgnoreCase( "Polygon" ) == 0 ){
				geoJsonData.type_Polygon = true;
				geoJsonFeature.type_Polygon = true;

			} else

			if ( type.compareToIgnoreCase( "MultiPoint" ) == 0 ){
				geoJsonData.type_MultiPoint = true;
				geoJsonFeature.type_MultiPoint = true;

			} else

			if ( type.compareToIgnoreCase( "MultiLineString" ) == 0 ){
				geoJsonData.type_MultiLineString = true;
				geoJsonFeature.type_MultiLineString = true;

			} else

			if ( type.compareToIgnoreCase( "MultiPolygon" ) == 0 ){
				geoJsonData.type_MultiPolygon = true;
				geoJsonFeature.type_MultiPolygon = true;

			} else {
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJsonGeomey not yet support type = " + type );
				return false;
			}

			HashMap<?, ?> hashMapCoordinates = (HashMap<?, ?>) hashMapGeometry.get("coordinates");
			if ( hashMapCoordinates == null ){
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJsonGeomey hashMapCoordinates is null" ) ;
				return false;
			}

			// Nesting depth follows the type: a Point is one position, LineString and MultiPoint
			// hold positions, Polygon and MultiLineString hold lists of positions, and
			// MultiPolygon holds polygons.
			Object object0[] = getHahMapValues( hashMapCoordinates ) ;
			if ( object0 == null ){
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJsonGeomey object0 is null" ) ;
				return false;
			}

			if ( geoJsonFeature.type_Point ){

				String   coordinateX = null;
				String   coordinateY = null;
				String   coordinateZ = null;

				// A position is [x, y] or [x, y, z] as strings, and a missing z becomes -999.0, so
				// ["139.7","35.6"] gives x 139.7, y 35.6, z -999.0.
				coordinateX    = (String)object0[ 0 ] ;
				coordinateY    = (String)object0[ 1 ] ;
				if ( object0.length >= 3 ){
					coordinateZ = (String)object0[ 2 ] ;
				}

				double dX = StringUtil.parseDouble( coordinateX );
				double dY = StringUtil.parseDouble( coordinateY );
				double dZ ;

				if ( coordinateZ != null ){
					dZ = StringUtil.parseDouble( coordinateZ );
				} else {
					dZ = -999.0;
				}

				geoJsonFeature.setPoint3dSingle( new Point3d( dX, dY, dZ ) );

			} else

			if ( geoJsonFeature.type_LineString ){

				Polyline3d polyline3d = new Polyline3d( object0.length );

				for ( int ii = 0 ; ii < object0.length ; ii++ ){

					Object object1[] = getHahMapValues( (HashMap<?, ?>) object0[ ii ] ) ;
					String	coordinateX = (String)object1[ 0 ] ;
					String	coordinateY = (String)object1[ 1 ] ;
					String	coordinateZ = null;

					if ( object1.length >= 3 ){
						coordinateZ = (String)object1[ 2 ] ;
					}

					double dX = StringUtil.parseDouble( coordinateX );
					double dY = StringUtil.parseDouble( coordinateY );
					double dZ ;

					if ( coordinateZ != null ){
						dZ = StringUtil.parseDouble( coordinateZ );
					}else {
						dZ = -999.0;
					}
					polyline3d.add( dX, dY, dZ );
				}

				geoJsonFeature.setPolyline3dSingle(polyline3d) ;

			} else

			if ( geoJsonFeature.type_Polygon ){

				// It is non-null once the loop ends, because object0 is non-empty and ring 0
				// always creates it.
				PolygonOutside polygonOutside = null;

				for ( int ii = 0 ; ii < object0.length ; ii++ ){

					Object object1[] = getHahMapValues( (HashMap<?, ?>) object0[ ii ] ) ;

					Polyline3d polyline3d = new Polyline3d( object1.length );

					for ( int jj = 0 ; jj < object1.length ; jj++ ){

						Object object2[] = getHahMapValues( (HashMap<?, ?>) object1[ jj ] ) ;
						String	coordinateX = (String)object2[ 0 ] ;
						String	coordinateY = (String)object2[ 1 ] ;
						String	coordinateZ = null;

						if ( object2.length >= 3 ){
							coordinateZ = (String)object2[ 2 ] ;
						}

						double dX = StringUtil.parseDouble( coordinateX );
						double dY = StringUtil.parseDouble( coordinateY );
						double dZ ;

						if ( coordinateZ != null ){
							dZ = StringUtil.parseDouble( coordinateZ );
						}else {
							dZ = -999.0;
						}

						polyline3d.add( dX, dY, dZ );
					}

					// first ring is the outer boundary, the rest are holes
					if ( ii == 0 ){
						polygonOutside = new PolygonOutside( polyline3d ) ;
					} else {
						polygonOutside.addInside( polyline3d ) ;
					}
				}

				geoJsonFeature.setPolygonOutsideSingle( polygonOutside ) ;

			} else

			if ( geoJsonFeature.type_MultiPoint ){

				ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>();

				for ( int ii = 0 ; ii < object0.length ; ii++ ){

					Object object1[] =  getHahMapValues( (HashMap<?, ?>) object0[ ii ] ) ;

					String	coordinateX = (String)object1[ 0 ]  ;
					String	coordinateY = (String)object1[ 1 ] ;
					String	coordinateZ = null;

					if ( object1.length >= 3 ){
						coordinateZ = (String)object1[ 2 ] ;
					}

					double dX = StringUtil.parseDouble( coordinateX );
					double dY = StringUtil.parseDouble( coordinateY );
					double dZ ;

					if ( coordinateZ != null ){
						dZ = StringUtil.parseDouble( coordinateZ );
					}else {
						dZ = -999.0;
					}

					arrayListPoint3d.add( new Point3d( dX, dY, dZ ));
				}

				geoJsonFeature.setPoint3dMulti( Point3dUtil.systemArraycopy( arrayListPoint3d ) );

			} else

			if ( geoJsonFeature.type_MultiLineString ){

				// Each line becomes its own Polyline3d; unlike Polygon, no list is treated as a
				// hole.
				ArrayList<Polyline3d> arrayListPolyline3d = new ArrayList<Polyline3d>();

				for ( int ii = 0 ; ii < object0.length ; ii++ ){

					Object object1[] =  getHahMapValues( (HashMap<?, ?>) object0[ ii ] ) ;

					Polyline3d polyline3d = new Polyline3d( object1.length );

					for ( int jj = 0 ; jj < object1.length ; jj++ ){

						Object object2[] = getHahMapValues( (HashMap<?, ?>) object1[ jj ] ) ;
						String	coordinateX = (String)object2[ 0 ] ;
						String	coordinateY = (String)object2[ 1 ] ;
						String	coordinateZ = null;

						if ( object2.length >= 3 ){
							coordinateZ = (String)object2[ 2 ] ;
						}

						double dX = StringUtil.parseDouble( coordinateX );
						double dY = StringUtil.parseDouble( coordinateY );
						double dZ ;

						if ( coordinateZ != null ){
							dZ = StringUtil.parseDouble( coordinateZ );
						}else {
							dZ = -999.0;
						}

						polyline3d.add( dX, dY, dZ );
					}

					arrayListPolyline3d.add( polyline3d );
				}

				geoJsonFeature.setPolyline3dMulti( Polyline3dUtil.systemArraycopy(arrayListPolyline3d) );

			} else

			if ( geoJsonFeature.type_MultiPolygon ){

				// Each polygon follows the Polygon rule: list 0 becomes the outer boundary and
				// each later list an inside ring of it.
				ArrayList<PolygonOutside> arrayListPolygonOutside = new ArrayList<PolygonOutside>();

				for ( int ii = 0 ; ii < object0.length ; ii++ ){

					Object object1[] =  getHahMapValues( (HashMap<?, ?>) object0[ ii ] ) ;

					PolygonOutside polygonOutside = null;

					for ( int jj = 0 ; jj < object1.length ; jj++ ){

						Object object2[] = getHahMapValues( (HashMap<?, ?>) object1[ jj ] ) ;

						Polyline3d polyline3d = new Polyline3d( object2.length );

						for ( int kk = 0 ; kk < object2.length ; kk++ ){

							Object object3[] = getHahMapValues( (HashMap<?, ?>) object2[ kk ] ) ;
							String	coordinateX = (String)object3[ 0 ] ;
							String	coordinateY = (String)object3[ 1 ] ;
							String	coordinateZ = null;

							if ( object3.length >= 3 ){
								coordinateZ = (String)object3[ 2 ] ;
							}

							double dX = StringUtil.parseDouble( coordinateX );
							double dY = StringUtil.parseDouble( coordinateY );
							double dZ ;

							if ( coordinateZ != null ){
								dZ = StringUtil.parseDouble( coordinateZ );
							}else {
								dZ = -999.0;
							}

							polyline3d.add( dX, dY, dZ );
						}

						if ( jj == 0 ){
							polygonOutside = new PolygonOutside( polyline3d ) ;
						} else {
							polygonOutside.addInside( polyline3d ) ;
						}
					}

					if ( polygonOutside != null ){
						arrayListPolygonOutside.add( polygonOutside );
					}
				}

				geoJsonFeature.setPolygonOutsideMulti( PolygonOutsideUtil.systemArraycopy( arrayListPolygonOutside ) );

			} else {
				ErrorLog.println( "GeoJsonReadUtil::processCreateGeoJsonGeomey not yet support type" );
				return false;
			}

			return true;
		}

		/**
		 * Rebuilds an index-ordered array from a map made from a JSON array: slot i holds the
		 * value under key "i". Returns null for a null or empty map, or when any key from "0" to
		 * size-1 is missing or maps to null; {"0":"1.5","1":"2.5"} gives ["1.5","2.5"], while a
		 * map holding only "name" gives null.
		 */
		static private final Object[] getHahMapValues ( HashMap<?, ?> hashMap ){

			if ( hashMap == null ){
				ErrorLog.println( "GeoJsonReadUtil::getHahMapValues hashMap is null");
				return null;
			}

			int size = hashMap.size();
			if ( size == 0 ){
				ErrorLog.println( "GeoJsonReadUtil::getHahMapValues size is zero");
				return null;
			}

			Object object[] = new Object[ size ];

			for ( int ii = 0 ; ii < object.length ; ii++ ){

				String key = Integer.toString( ii );

				object[ ii ] = hashMap.get( key );

				if ( object[ ii ] == null ){
					ErrorLog.println( "GeoJsonReadUtil::getHahMapValues object is null for ii=" + ii + " key=[" + key + "]");
					return null;
				}
			}

			return object;
		}

	}
