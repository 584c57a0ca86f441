/*
 * Holds one table section of a SIMA XML definition: a feature name plus an array of field
 * definitions (CSVShpXmlTable2), built once by createFromArrayList from a list of field objects.
 * Lookups scan that array linearly and match a field by exact tag, by tag prefix or by field name.
 * When nothing matches they log through Chk and return null. The shape type starts at -1 and
 * changes only through setShapeType. checkWrite logs the table and then each of its fields to the
 * Chk log.
 */
package ixdefen.file.csv;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * SIMAのXMLファイルの①<Table>のセクションTag
 * 
 * <Sima>
 * ここ→  <Table name="ZAHYOU">
 * ここ→   <Field tag="KOSUU" typecd="2" fieldname="Pno" length="13" declen="0"/>
 *          <Field tag="POS_X" typecd="2" fieldname="X" length="13" declen="6"/>
 *          <Field tag="POS_Y" .... 
 * ここ→  <Table name="MIKKOU_P">
 * </Sima>
 */
public class CSVShpXmlTable1
{
	private String featureName;
	private CSVShpXmlTable2[] csvShpXmlTable2;
	/**
	 * Stays -1 until setShapeType is called; nothing in this class derives it from the fields.
	 */
	private int shapeType = -1;
	
	private CSVShpXmlTable1(String featureName, CSVShpXmlTable2[] csvShpXmlTable2)	{
		this.featureName = featureName;
		this.csvShpXmlTable2 = csvShpXmlTable2;
	}
	
	//getter
	public String getFeatureName()	{ return featureName;	}
	public int getShapeType()	{ return shapeType;	}

	//setter
	public void setShapeType(int shapeType)	{ this.shapeType = shapeType;	}
	
	//getter
	public CSVShpXmlTable2[] getCsvShpXmlTable2()	{ return csvShpXmlTable2;	}
	
	/**
	 * Table.nameからTable.Fieldに移る
	 * 
	 * @param tagName	Table.Field.tag	のValue
	 * @return	該当したらCSVShpXmlTable2を返す	何も該当なければnullを返す
	 */
	public CSVShpXmlTable2 getTable2FromTagName(String tagName)	{
		// Linear scan where the first field whose tag equals tagName exactly (compareTo == 0)
		// wins, so a duplicate tag later in the array is never returned.
		for( int i=0; i < csvShpXmlTable2.length; i++ )	{
			if( csvShpXmlTable2[i].getTagName().compareTo(tagName) == 0 )	{
				return csvShpXmlTable2[i];
			}
		}
		Chk.wrt("CSVShpXmlTable1::getTable2FromTagName not match tagName=["+tagName+"]");
		return null;
	}
	
	/**
	 * tagがtagNameで始まるものを返す
	 * 
	 * @param tagName	Table.Field.tag	のValue
	 * @return	該当したらCSVShpXmlTable2配列すべて　一つもなければnullを返す
	 */
	
	public CSVShpXmlTable2[] getTable2FromInitTagName(String tagName)	{
		
		// Prefix match: indexOf == 0 means the tag starts with tagName, so tagName "POS_" selects
		// both POS_X and POS_Y in array order, and an empty tagName matches every field.
		ArrayList list = new ArrayList(csvShpXmlTable2.length);
		for( int i=0; i < csvShpXmlTable2.length; i++ )	{
			if( csvShpXmlTable2[i].getTagName().indexOf(tagName) == 0 )	{
				list.add(csvShpXmlTable2[i]);
			}
		}
		// No match gives null rather than a zero-length array, so callers must test for null.
		if( list.isEmpty() )	{
			Chk.wrt("CSVShpXmlTable1::getTable2FromTagName not match tagName=["+tagName+"]");
			return null;
		}
		Object[] objs = list.toArray();
		CSVShpXmlTable2[] tables2 = new CSVShpXmlTable2[objs.length];
		System.arraycopy(objs, 0, tables2, 0, objs.length);
		return tables2;
	}
	
	/**
	 * Table.nameからTable.Fieldに移る
	 * 
	 * @param fieldName	Table.Field.fieldname
	 * @return	該当したらCSVShpXmlTable2を返す	何も該当なければnullを返す
	 */
	public CSVShpXmlTable2 getTable2FromFieldName(String fieldName)	{
		for( int i=0; i < csvShpXmlTable2.length; i++ )	{
			if( csvShpXmlTable2[i].getFieldName().compareTo(fieldName) == 0 )	{
				return csvShpXmlTable2[i];
			}
		}
		Chk.wrt("CSVShpXmlTable1::getTable2FromFieldName not match fieldName=["+fieldName+"]");
		return null;
	}
	
	/**
	 * The list must hold only CSVShpXmlTable2 objects, because System.arraycopy into the typed
	 * array throws ArrayStoreException otherwise. A null or empty list yields null, so every table
	 * built here has at least one field.
	 */
	static CSVShpXmlTable1 createFromArrayList(String featureName, ArrayList arraylist)	{
		if( arraylist == null || arraylist.isEmpty() )	{
			ErrorLog.println("CSVShpXmlTable1::CSVShpXmlTable1 empty ArrayList");
			return null;
		}
		Object[] objs = arraylist.toArray();
		CSVShpXmlTable2[] tables2 = new CSVShpXmlTable2[objs.length];
		System.arraycopy(objs, 0, tables2, 0, objs.length);
		return new CSVShpXmlTable1(featureName, tables2);
	}
	
	void checkWrite()	{
		Chk.wrt("\tCSVShpXmlTable1::checkWrite featureName=[" +featureName+"]");
		for( int i=0; i < csvShpXmlTable2.length; i++ )	{
			csvShpXmlTable2[i].checkWrite();
		}
	}
}
