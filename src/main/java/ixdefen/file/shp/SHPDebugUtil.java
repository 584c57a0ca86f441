/*
 * Writes polygons to a shapefile for inspection. Each public overload builds an empty polygon
 * dataset with one text field, adds one record per polygon tagged with a group label, and then
 * writes the file through SHPWriteUtil. The first polygon argument is labelled "0" and the second
 * "1", and array elements get an index suffix.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

/*
	デバグ・確認用ユーティリティ
*/
public class SHPDebugUtil
{
	/**
	 * Index of the only attribute field, used both when defining the field and when setting each
	 * record's value.
	 */
	private static final int COLUMN_COMMENT		= 0;

	/**
	 * Writes the given vertices as a single ring in the order given, with no orientation change,
	 * under the label "0".
	 */
	public static void saveShpFilePolygon( int _size, double[] _sx, double[] _sy, double[] _sz, String fileName )
	{
		SHPData shpData = createShpData( fileName );
		writeSimplePolygon( _size, _sx, _sy, _sz, "0", shpData );
		saveShpFile( shpData );
	}

	public static void saveShpFile( PolygonOutside po, String fileName )
	{
		SHPData shpData = createShpData( fileName );
		writePolygonOutside( po, "0", shpData );
		saveShpFile( shpData );
	}

	public static void saveShpFile( PolygonOutside[] poArray, String fileName )
	{
		SHPData shpData = createShpData( fileName );
		writePolygonOutside( poArray, "0", shpData );
		saveShpFile( shpData );
	}

	public static void saveShpFile( PolygonOutside po1, PolygonOutside po2, String fileName )
	{
		SHPData shpData = createShpData( fileName );
		writePolygonOutside( po1, "0", shpData );
		writePolygonOutside( po2, "1", shpData );
		saveShpFile( shpData );
	}

	public static void saveShpFile( PolygonOutside po, PolygonOutside[] poArray, String fileName )
	{
		SHPData shpData = createShpData( fileName );
		writePolygonOutside( po, "0", shpData );
		writePolygonOutside( poArray, "1", shpData );
		saveShpFile( shpData );
	}

	public static void saveShpFile( PolygonOutside[] poArray, PolygonOutside[] poArray2, String fileName )
	{
		SHPData shpData = createShpData( fileName );
		writePolygonOutside( poArray, "0", shpData );
		writePolygonOutside( poArray2, "1", shpData );
		saveShpFile( shpData );
	}

	private static final SHPData createShpData( String _fullName )
	{
		// The extended path is where the file is written; its last path element becomes the
		// dataset name.
		File f = new File( StringUtil.appendExtension( _fullName, "shp", true ) );

		String[] fieldName	= new String[1];
		char[ ] fieldType	= new char[ 1 ];
		int[  ] fieldLen	= new int [ 1 ];
		int[  ] fieldDeci	= new int [ 1 ];
		int[  ] fieldOdr	= new int [ 1 ];
		int[  ] fieldCnt	= new int [ 1 ];

		// 文字列で設定
		fieldName[ COLUMN_COMMENT ] = "COMMENT";
		// 'C' is the dBASE character type, with a width of 32 characters; the decimal, order and
		// count arrays stay at zero.
		fieldType[ COLUMN_COMMENT ] = 'C';
		fieldLen [ COLUMN_COMMENT ] = 32;

		return new SHPData( SHPDef.SHAPE_TYPE_POLYGON_0,
			f.getName(), f.getAbsolutePath(), fieldName, fieldType, fieldLen, fieldDeci, fieldOdr, fieldCnt, null );
	}

	private static void saveShpFile( SHPData shpData )
	{
		SHPWriteUtil.writeShpPoly( shpData.getFullName(), shpData, 0, -1, false, null, false );
		Chk.wrt( "SHPDebugUtil::saveShpFile save " + shpData.getFullName() );
	}

	private static void writePolygonOutside( PolygonOutside[] poArray, String _comment, SHPData shpData )
	{
		for( int i = 0; i < poArray.length; i++ )
		{
			// Element labels append the element index, so the third polygon of the second group is
			// labelled "1_2".
			writePolygonOutside( poArray[ i ], _comment + "_" + i, shpData );
		}
	}

	private static void writePolygonOutside( PolygonOutside po, String _comment, SHPData shpData )
	{
		Polyline3d plog = new Polyline3d(
			po.size(), po.getX(), po.getY() );

		// 向きを適正に
		if( plog.getArea2D() > 0 ) plog.reverse();

		// 新規のSHPRecordを作成
		SHPRecord shpRec = shpData.createNewRecord();

		// レコードにデータを入れる
		shpRec.setAttributeString( COLUMN_COMMENT , _comment );

		// poligon
		shpRec.addElement( new SHPPolyline( plog, false, true, shpRec ) );

		int inSize = po.getInsideSize();
		for( int i = 0; i < inSize; i++ )
		{
			Polyline3d plog2 = po.createInsidePolyline3d( i );
			// 内周の面行列をそろえる
			if( plog2.getArea2D() < 0 ) plog2.reverse();
			shpRec.addElement( new SHPPolyline( plog2, false, true, shpRec ) );
		}

		// The record number is taken from the dataset size only after adding, so records are
		// numbered from 1 in the order they are written.
		shpData.addRecord( shpRec );

		// レコード番号
		// この段階でしか付与しない
		shpRec.setRecordNumber( shpData.size() );
	}

	private static void writeSimplePolygon( int _size, double[] _sx, double[] _sy, double[] _sz, String _comment, SHPData shpData )
	{
		Polyline3d plog = new Polyline3d( _size, _sx, _sy, _sz );

		// 新規のSHPRecordを作成
		SHPRecord shpRec = shpData.createNewRecord();

		// レコードにデータを入れる
		shpRec.setAttributeString( COLUMN_COMMENT , _comment );

		// poligon
		shpRec.addElement( new SHPPolyline( plog, false, true, shpRec ) );
		shpData.addRecord( shpRec );

		// レコード番号
		// この段階でしか付与しない
		shpRec.setRecordNumber( shpData.size() );
	}

}
