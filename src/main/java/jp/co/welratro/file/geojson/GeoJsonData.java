/*
 * Collects parsed GeoJSON features and the set of their property keys, then turns them into
 * shapefile data sets. createShpData0 builds one SHPData for each geometry type flag that is set.
 * createShpData1 derives the attribute columns from the sorted keys and from checks run on every
 * feature. The createShpData2 method for that type then adds one record per feature that holds the
 * geometry, and createShpData3 fills each record's attributes. Keys and features must be added
 * before conversion, because the columns and records are read from them at that point.
 */
package jp.co.welratro.file.geojson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GeoJsonData
	{
	/**
	 * Name of the single numeric column used when no property keys were recorded.
	 */
	private static final String FIELD_NAME_ID = "ID";
	/**
	 * Distinct property keys seen across features; their order is fixed only when they are read
	 * through getPropertiyKeyString.
	 */
	private HashSet hasSetPropertiyKeyString;
	/**
	 * Package-visible flags for the GeoJSON geometry types that occur; each true flag makes
	 * createShpData0 try to build a separate shapefile.
	 */
	boolean type_Point;
	boolean type_LineString;
	boolean type_Polygon;
	boolean type_MultiPoint;
	boolean type_MultiLineString;
	boolean type_MultiPolygon;
	/**
	 * Features in the order they were added; record numbering follows this order.
	 */
	private ArrayList arrayListGeoJsonFeature;

	public GeoJsonData()
		{
		this.hasSetPropertiyKeyString = new HashSet();
		this.type_Point = false;
		this.type_LineString = false;
		this.type_Polygon = false;
		this.type_MultiPoint = false;
		this.type_MultiLineString = false;
		this.type_MultiPolygon = false;
		this.arrayListGeoJsonFeature = new ArrayList();
		}




	/**
	 * Null and empty keys are ignored, and a key already present is kept once, so calling this for
	 * the same key on many features is allowed.
	 */
	void setPropertiyKeyString(String string)
		{
		if(string == null)
			{
			Chk.wrt("GeoJsonData::setPropertiyKeyString string is null");
			return;
			}
		if(string.length() == 0)
			{
			Chk.wrt("GeoJsonData::setPropertiyKeyString string length is zero");
			return;
			}
		if(!this.hasSetPropertiyKeyString.contains(string))
			this.hasSetPropertiyKeyString.add(string);
		}




	/**
	 * Returns the keys sorted in natural String order, or null when none are recorded. The sort
	 * matters: createShpData1 and createShpData3 both call this and depend on the same order, so
	 * attribute index ii of a record matches column ii.
	 */
	public String[] getPropertiyKeyString()
		{
		if(this.hasSetPropertiyKeyString.isEmpty())
			return null;
		Object[] obj = this.hasSetPropertiyKeyString.toArray();
		String[] string = new String[obj.length];
		for(int ii=0; ii<obj.length; ii++)
			string[ii] = (String)obj[ii];
		Arrays.sort(string);
		return string;
		}




	void setGeoJsonFeature(GeoJsonFeature geoJsonFeature)
		{
		this.arrayListGeoJsonFeature.add(geoJsonFeature);
		}




	public int getGeoJsonFratreSize()
		{
		return this.arrayListGeoJsonFeature.size();
		}




	/**
	 * Copies the list into a typed array, or returns null rather than an empty array when no
	 * features exist; the property queries below test for that null.
	 */
	GeoJsonFeature[] getGeoJsonFeature()
		{
		if(this.arrayListGeoJsonFeature.isEmpty())
			return null;
		Object[] obj = this.arrayListGeoJsonFeature.toArray();
		GeoJsonFeature[] geoJsonFeature = new GeoJsonFeature[obj.length];
		for(int ii=0; ii<obj.length; ii++)
			geoJsonFeature[ii] = (GeoJsonFeature)obj[ii];
		return geoJsonFeature;
		}




	/**
	 * True only if every feature holds a numeric String under the key; a feature without the key
	 * fails the test, and so does an empty feature list. Example: values "12", "3.5" and "x" make
	 * the column text.
	 */
	public boolean isPropertyNumber(String StringPropertyName)
		{
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		if(geoJsonFeature == null)
			return false;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			if(!geoJsonFeature[ii].isPropertyNumber(StringPropertyName))
				return false;
		return true;
		}




	/**
	 * Largest decimal count over all features, at least 0; the result is -1 only when there are no
	 * features. Example: per-feature counts 0, 2 and 1 give 2.
	 */
	public int getDecimalPlace(String StringPropertyName)
		{
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		if(geoJsonFeature == null)
			return -1;
		int maxDecimalPlace = 0;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			int decimalPlace = geoJsonFeature[ii].getDecimalPlace(StringPropertyName);
			if(decimalPlace > maxDecimalPlace)
				maxDecimalPlace = decimalPlace;
			}
		return maxDecimalPlace;
		}




	/**
	 * Largest per-feature byte size, starting from -1, so the result stays -1 when no feature has
	 * the key. Example: sizes 4, 12 and -1 give 12.
	 */
	public int getPropertyByteSize(String StringPropertyName)
		{
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		if(geoJsonFeature == null)
			return -1;
		int byteSize = -1;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			int TmpbyteSize = geoJsonFeature[ii].getPropertyByteSize(StringPropertyName);
			if(TmpbyteSize > byteSize)
				byteSize = TmpbyteSize;
			}
		return byteSize;
		}




	/**
	 * Writes the key set, the six type flags and the feature count to the Chk debug log.
	 */
	public void checkWrite()
		{
		if(!this.hasSetPropertiyKeyString.isEmpty())
			{
			Object[] obj = this.hasSetPropertiyKeyString.toArray();
			for(int ii=0; ii<obj.length; ii++)
				Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString ii="+ii+" "+obj[ii]);
			}
		else
			Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString is empty");
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_Point = "+type_Point);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_LineString = "+type_LineString);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_Polygon = "+type_Polygon);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_MultiPoint = "+type_MultiPoint);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_MultiLineString = "+type_MultiLineString);
		Chk.wrt("GeoJsonData::checkWrite hasSetPropertiyKeyString type_MultiPolygon = "+type_MultiPolygon);
		Chk.wrt("GeoJsonData::checkWrite arrayListGeoJsonFeature.size "+Fmt.insertComma(this.arrayListGeoJsonFeature.size()));
		}




	/**
	 * Returns the built data sets in the fixed order Point, LineString, Polygon, MultiPoint,
	 * MultiLineString, MultiPolygon. A type whose builder added no record is left out, and the
	 * result is null when nothing was built. Each output file goes in base's parent folder, named
	 * from base's body name plus a suffix such as _Point.shp.
	 */
	public SHPData[] createShpData0(File base, Reportable reportable)
		{
		ArrayList arrayList = new ArrayList(6);

		if(this.type_Point)
			{
			File folderOutput = base.getParentFile();
			String titleBody = StringUtil.getBodyName(base.getName());
			// Starts with the 2D point shape type; createShpData2PointSingle may switch it to the
			// Z type.
			SHPData shpData = this.createShpData1(new File(folderOutput, titleBody+"_Point.shp"),
				1, reportable);
			if(this.createShpData2PointSingle(shpData, reportable))
				arrayList.add(shpData);
			}
		if(this.type_LineString)
			{
			File folderOutput = base.getParentFile();
			String titleBody = StringUtil.getBodyName(base.getName());
			SHPData shpData = this.createShpData1(new File(folderOutput, titleBody+"_LineString.shp"),
				3, reportable);
			if(this.createShpData2PolylineSingle(shpData, reportable))
				arrayList.add(shpData);
			}
		if(this.type_Polygon)
			{
			File folderOutput = base.getParentFile();
			String titleBody = StringUtil.getBodyName(base.getName());
			SHPData shpData = this.createShpData1(new File(folderOutput, titleBody+"_Polygon.shp"),
				5, reportable);
			if(this.createShpData2PolygonSingle(shpData, reportable))
				arrayList.add(shpData);
			}

		if(this.type_MultiPoint)
			{
			File folderOutput = base.getParentFile();
			String titleBody = StringUtil.getBodyName(base.getName());
			SHPData shpData = this.createShpData1(new File(folderOutput, titleBody+"_MultiPoint.shp"),
				8, reportable);
			if(this.createShpData2PointMulti(shpData, reportable))
				arrayList.add(shpData);
			}
		if(this.type_MultiLineString)
			{
			File folderOutput = base.getParentFile();
			String titleBody = StringUtil.getBodyName(base.getName());
			// MultiLineString and MultiPolygon reuse the starting shape types of LineString and
			// Polygon; only the builders differ.
			SHPData shpData = this.createShpData1(new File(folderOutput, titleBody+"_MultiLineString.shp"),
				3, reportable);
			if(this.createShpData2PolylineMulti(shpData, reportable))
				arrayList.add(shpData);
			}
		if(this.type_MultiPolygon)
			{
			File folderOutput = base.getParentFile();
			String titleBody = StringUtil.getBodyName(base.getName());
			SHPData shpData = this.createShpData1(new File(folderOutput, titleBody+"_MultiPolygon.shp"),
				5, reportable);
			if(this.createShpData2PolygonMulti(shpData, reportable))
				arrayList.add(shpData);
			}

		if(arrayList.isEmpty())
			return null;
		SHPData[] shpData = SHPDataUtil.systemArraycopy(arrayList);
		Chk.wrt("GeoJsonData::createShpData shpData.length = "+shpData.length);
		return shpData;
		}




	/**
	 * Builds an empty SHPData whose attribute columns follow the sorted property keys; with no
	 * keys, it gets one numeric ID column instead. shapeType is the starting 2D type passed in by
	 * the caller.
	 */
	private SHPData createShpData1(File f, int shapeType, Reportable reportable)
		{
		String[] listKey = this.getPropertiyKeyString();

		boolean isProperty;
		if((listKey == null) || (listKey.length <= 0))
			isProperty = false;
		else	isProperty = true;

		int fieldNum;
		if(isProperty)
			fieldNum = listKey.length;
		else	fieldNum = 1;

		String[] fieldNameListDBF = new String[fieldNum];
		char[] fieldTypeListDBF = new char[fieldNum];
		int[] fieldLengthListDBF = new int[fieldNum];
		int[] fieldDecimalCountListDBF = new int[fieldNum];
		int[] fieldRelation = null;
		int[] keySet = null;

		if(isProperty)
			for(int ii=0; ii<listKey.length; ii++)
				{
				// DBFDataUtil.checkFieldName adapts the key to a DBF field name, and the column
				// keeps its position in the sorted key list.
				fieldNameListDBF[ii] = DBFDataUtil.checkFieldName(listKey[ii], null);
				// A column is numeric only when every feature holds a number under the key;
				// otherwise it becomes a character column with no decimals.
				if(this.isPropertyNumber(listKey[ii]))
					{
					fieldTypeListDBF[ii] = 'N';
					fieldDecimalCountListDBF[ii] = this.getDecimalPlace(listKey[ii]);
					}
				else
					{
					fieldTypeListDBF[ii] = 'C';
					fieldDecimalCountListDBF[ii] = 0;
					}
				// Clamps the widest value to 1..254 bytes: a widest size of 0 or -1 gives 1, 40
				// gives 40, and 300 gives 254.
				int byteSize = this.getPropertyByteSize(listKey[ii]);
				if(byteSize <= 0)
					fieldLengthListDBF[ii] = 1;
				else
				if(byteSize <= 254)
					fieldLengthListDBF[ii] = byteSize;
				else	fieldLengthListDBF[ii] = 254;
				}
		else {
			// Layout used when no keys exist: a 9-digit integer column that createShpData3 fills
			// with a 1-based record number.
			fieldNameListDBF[0] = FIELD_NAME_ID;
			fieldTypeListDBF[0] = 'N';
			fieldLengthListDBF[0] = 9;
			fieldDecimalCountListDBF[0] = 0;
			}

		SHPData shpData = new SHPData(shapeType, f.getName(), f.getAbsolutePath(),
			fieldNameListDBF, fieldTypeListDBF, fieldLengthListDBF, fieldDecimalCountListDBF,
			keySet, fieldRelation, reportable);
		shpData.setEditable();
		return shpData;
		}




	/**
	 * Adds one record for each feature that holds a single point and skips features without one;
	 * returns true if any record was added.
	 */
	private boolean createShpData2PointSingle(SHPData shpData, Reportable reportable)
		{
		if(!this.type_Point)
			return false;
		String[] listKey = this.getPropertiyKeyString();
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		int recordNumber = 0;
		// Starts true and turns false when any point lacks an elevation, so one undefined height
		// keeps the whole file 2D.
		boolean isZ = true;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			Point3d point3d = geoJsonFeature[ii].getPoint3dSingle();
			if(point3d != null)
				{
				// a height of -999 or below means the elevation is undefined
				if(point3d.z <= -999.0)
					isZ = false;
				SHPRecord shpRecord = shpData.createNewRecord();
				// recordNumber counts only the records written, so IDs stay 1-based and without
				// gaps when features are skipped.
				this.createShpData3(geoJsonFeature[ii], listKey, recordNumber, shpRecord, reportable);
				SHPRecordUtil.addPoint3d(shpRecord, point3d);
				shpData.addRecord(shpRecord);
				recordNumber ++;
				}
			}
		if(recordNumber > 0)
			{
			// Every point had an elevation, so the type becomes point Z.
			if(isZ)
				shpData.setShapeType(11);
			return true;
			}
		return false;
		}




	/**
	 * Like createShpData2PointSingle, but each feature's whole point array becomes one record, and
	 * one point at -999 or below anywhere keeps the file 2D.
	 */
	private boolean createShpData2PointMulti(SHPData shpData, Reportable reportable)
		{
		if(!this.type_MultiPoint)
			return false;
		String[] listKey = this.getPropertiyKeyString();
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		int recordNumber = 0;
		boolean isZ = true;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			Point3d[] point3d = geoJsonFeature[ii].getPoint3dMulti();
			if(point3d != null)
				{
				for(int jj=0; jj<point3d.length; jj++)
					if(point3d[jj].z <= -999.0)
						isZ = false;
				SHPRecord shpRecord = shpData.createNewRecord();
				this.createShpData3(geoJsonFeature[ii], listKey, recordNumber, shpRecord, reportable);
				SHPRecordUtil.addPoint3d(shpRecord, point3d);
				shpData.addRecord(shpRecord);
				recordNumber ++;
				}
			}
		if(recordNumber > 0)
			{
			if(isZ)
				shpData.setShapeType(18);
			return true;
			}
		return false;
		}




	/**
	 * One line per record; Polyline3d.isUndefElevation decides whether a line lacks heights, and
	 * any such line keeps the file 2D.
	 */
	private boolean createShpData2PolylineSingle(SHPData shpData, Reportable reportable)
		{
		if(!this.type_LineString)
			return false;
		String[] listKey = this.getPropertiyKeyString();
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		int recordNumber = 0;
		boolean isZ = true;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			Polyline3d polyline3d = geoJsonFeature[ii].getPolyline3dSingle();
			if(polyline3d != null)
				{
				if(polyline3d.isUndefElevation())
					isZ = false;
				SHPRecord shpRecord = shpData.createNewRecord();
				this.createShpData3(geoJsonFeature[ii], listKey, recordNumber, shpRecord, reportable);
				SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);
				shpData.addRecord(shpRecord);
				recordNumber ++;
				}
			}
		if(recordNumber > 0)
			{
			if(isZ)
				shpData.setShapeType(13);
			return true;
			}
		return false;
		}




	/**
	 * All lines of one feature go into one record; the file becomes polyline Z only if no line in
	 * any feature reports an undefined elevation.
	 */
	private boolean createShpData2PolylineMulti(SHPData shpData, Reportable reportable)
		{
		if(!this.type_MultiLineString)
			return false;

		String[] listKey = this.getPropertiyKeyString();
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		int recordNumber = 0;
		boolean isZ = true;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			Polyline3d[] polyline3d = geoJsonFeature[ii].getPolyline3dMulti();
			if(polyline3d != null)
				{
				for(int jj=0; jj<polyline3d.length; jj++)
					if(polyline3d[jj].isUndefElevation())
						isZ = false;
				SHPRecord shpRecord = shpData.createNewRecord();
				this.createShpData3(geoJsonFeature[ii], listKey, recordNumber, shpRecord, reportable);
				SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);
				shpData.addRecord(shpRecord);
				recordNumber ++;
				}
			}
		if(recordNumber > 0)
			{
			if(isZ)
				shpData.setShapeType(13);
			return true;
			}
		return false;
		}




	/**
	 * One outer polygon per record, taken from getPolygonOutsideSingle; an undefined elevation on
	 * any polygon keeps the 2D polygon type.
	 */
	private boolean createShpData2PolygonSingle(SHPData shpData, Reportable reportable)
		{
		if(!this.type_Polygon)
			return false;
		String[] listKey = this.getPropertiyKeyString();
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		int recordNumber = 0;
		boolean isZ = true;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			PolygonOutside polygonOutside = geoJsonFeature[ii].getPolygonOutsideSingle();
			if(polygonOutside != null)
				{
				if(polygonOutside.isUndefElevation())
					isZ = false;
				SHPRecord shpRecord = shpData.createNewRecord();
				this.createShpData3(geoJsonFeature[ii], listKey, recordNumber, shpRecord, reportable);
				SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside);
				shpData.addRecord(shpRecord);
				recordNumber ++;
				}
			}
		if(recordNumber > 0)
			{
			if(isZ)
				shpData.setShapeType(15);
			return true;
			}
		return false;
		}




	/**
	 * Every polygon of a feature goes into the same record. Features whose array is null or empty
	 * are skipped and use no record number.
	 */
	private boolean createShpData2PolygonMulti(SHPData shpData, Reportable reportable)
		{
		if(!this.type_MultiPolygon)
			return false;
		String[] listKey = this.getPropertiyKeyString();
		GeoJsonFeature[] geoJsonFeature = this.getGeoJsonFeature();
		int recordNumber = 0;
		boolean isZ = true;
		for(int ii=0; ii<geoJsonFeature.length; ii++)
			{
			PolygonOutside[] polygonOutside = geoJsonFeature[ii].getPolygonOutsideMulti();
			if((polygonOutside != null) && (polygonOutside.length != 0))
				{
				SHPRecord shpRecord = shpData.createNewRecord();
				this.createShpData3(geoJsonFeature[ii], listKey, recordNumber, shpRecord, reportable);
				for(int jj=0; jj<polygonOutside.length; jj++)
					{
					if(polygonOutside[jj].isUndefElevation())
						isZ = false;
					SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[jj]);
					}
				shpData.addRecord(shpRecord);
				recordNumber ++;
				}
			}
		if(recordNumber > 0)
			{
			if(isZ)
				shpData.setShapeType(15);
			return true;
			}
		return false;
		}




	/**
	 * Fills one record's attributes. With keys, attribute ii gets the feature's text for
	 * listKey[ii], clipped by DBFDataUtil.clipFieldValueString, and a missing or empty value
	 * leaves that attribute unset. Without keys, attribute 0 gets recordNumber+1, so the first
	 * record written has ID 1.
	 */
	private void createShpData3(GeoJsonFeature geoJsonFeature, String[] listKey, int recordNumber, SHPRecord shpRecord, Reportable reportable)
		{
		if(listKey != null)
			{
			for(int ii=0; ii<listKey.length; ii++)
				{
				String String = geoJsonFeature.getPropertyString(listKey[ii]);
				if((String != null) && (String.length() > 0))
					{
					String = DBFDataUtil.clipFieldValueString(String, reportable);
					shpRecord.setAttributeString(ii, String);
					}
				}
			}
		else	{
			shpRecord.setAttributeInt(0, recordNumber+1);
			}
		}




	}
