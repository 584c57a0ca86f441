/*
 * Loads a CSV table of color rules and then maps a shapefile path, optionally with attribute
 * field/value pairs, to a 3D color or a 2D color. initialize reads the rows into the shared static
 * dataList. Each lookup walks that list in file order and returns the entry of the first row whose
 * key string occurs anywhere in the given path and whose attribute condition, if it has one,
 * holds. Lookups only see rows stored by an earlier initialize call; before that they return the
 * fallback color or null.
 */
package ixdefen.file.shp;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.AttrMatch;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

import org.jogamp.vecmath.Color3f;

/*
	Shapefileの色定義
*/
public class SHPColor extends FileColor
{
	private static final String FILE_NAME = "SHPColorTable.csv";
	/**
	 * Created on the first accepted row and never cleared, so a second initialize call appends its
	 * rows after those of the first call.
	 */
	private static ArrayList dataList  = null;

	public static final void initialize( Reportable reportable )
	{
		File file = RunEnvironment.getSettingFile( FILE_NAME, reportable );
		if ( file == null ) return;

		// ファイル読み込み
		Vector v = CSVData.read( file.getAbsolutePath(), reportable );
		if ( v == null ) return;
		int vsize = v.size();
		if ( vsize < 2 )	// 1行目は項目名のはずだから最低２行は必要
		{
			reportable.report( Reportable.WARNING, file.getAbsolutePath() + "に設定データがありません" );
			return;
		}

		// 各行の設定
		int num = 0;
		for ( int i = 0; i < vsize; i++ )
		{
			Vector v1 = (Vector)v.get( i );
			int v1size = v1.size();

			// コメント
			if ( v1size == 0 ) continue;
			// Column 1 is the key string, matched as a substring of the shapefile path; a row
			// whose first cell is empty or starts with a single quote is treated as a comment and
			// skipped without a warning.
			String fileStr = (String)v1.get( 0 );
			if ( fileStr == null || fileStr.length() == 0 ) continue;
			if ( fileStr.charAt( 0 ) == '\'' ) continue;

			// 列数不足
			if ( v1size < 3 )
			{
				// Rows with fewer than three columns are dropped silently, without a warning.
				continue;
			}

			// 列１
			if ( fileStr == null || fileStr.length() == 0 )
			{
				reportable.report( Reportable.WARNING, file.getAbsolutePath() +
					"の" + (i+1) + "行１列が空白です" );
				continue;
			}

			// 列２
			AttrMatch attrMatch = AttrMatch.create( (String)v1.get( 1 ) );

			// 列３ Color3f
			String colorStr = (String)v1.get( 2 );
			if ( colorStr == null || colorStr.length() == 0 )
			{
				reportable.report( Reportable.WARNING, file.getAbsolutePath() +
					"の" + (i+1) + "行３列が空白です" );
				continue;
			}
			// Both color forms must convert; if either the 3D or the 2D conversion returns null,
			// the row is warned about and skipped, so every stored entry has a non-null color3f
			// and color2D.
			Color3f color3f = decideColor3f( colorStr );
			if ( color3f == null )
			{
				reportable.report( Reportable.WARNING, file.getAbsolutePath() +
					"の" + (i+1) + "行の色=[" + colorStr + "]に対応していません" );
				continue;
			}

			// 2D表示用
			Color color = decideColor( colorStr );
			if ( color == null )
			{
				reportable.report( Reportable.WARNING, file.getAbsolutePath() +
					"の" + (i+1) + "行の色=[" + colorStr + "]に対応していません" );
				continue;
			}

			// Sized to the row count, which is an upper bound on the entries one call can add.
			if ( dataList == null ) dataList = new ArrayList( vsize );
			dataList.add( new DataSet( fileStr, attrMatch, color3f, color ) );
			num++;
		}

		// 報告
		reportable.reportOpen( file, "設定数=" + num );
	}

	// ファイル名（フルパス）肩半部分から色取得
	public static final Color3f getColor3f( String fileStr, String[] attrField, String[] attrValue )
	{
		// Falls back to the inherited dark gray when nothing is loaded, the path is empty, or no
		// row matches. Example: with a row "road" that has no condition, the path
		// "/data/road_a.shp" returns that row's color at once, while a path holding no key gets
		// dark gray.
		if ( dataList == null || fileStr == null || fileStr.length() == 0 )
			return color3f_darkgray;	// default

		int size = dataList.size();
		for ( int i = 0; i < size; i++ )
		{
			DataSet dataSet = (DataSet)dataList.get( i );
			if ( fileStr.indexOf( dataSet.keyString ) >= 0 ) // キーが含まれる
			{
				// 属性を含まなければこれでＯＫ
				AttrMatch attrMatch = dataSet.attrMatch;
				if ( attrMatch == null ) return dataSet.color3f;
				// A row with an attribute condition can match only when attribute pairs are
				// supplied; without them the search goes on to later rows.
				if ( attrField == null ) continue;	// 属性を含まないとマッチしない場合

				// 属性を含んでいるか
				for ( int ia = 0; ia < attrField.length; ia++ )
				{
					// attrValue is read at the same index as attrField, so it must be at least as
					// long; the row matches if any one field/value pair satisfies the condition.
					if ( attrMatch.isMatch( attrField[ia], attrValue[ia] ) )
						return dataSet.color3f;
				}
			}
		}

		return color3f_darkgray;	// default
	}

	// ファイル名（フルパス）肩半部分から色取得
	public static final Color getColor2D( String fileStr, String[] attrField, String[] attrValue )
	{
		// Same search as getColor3f, but every miss yields null, so callers must treat null as
		// having no configured 2D color.
		if ( dataList == null || fileStr == null || fileStr.length() == 0 )
			return null;	// default

		int size = dataList.size();
		for ( int i = 0; i < size; i++ )
		{
			DataSet dataSet = (DataSet)dataList.get( i );
			if ( fileStr.indexOf( dataSet.keyString ) >= 0 ) // キーが含まれる
			{
				// 属性を含まなければこれでＯＫ
				AttrMatch attrMatch = dataSet.attrMatch;
				if ( attrMatch == null ) return dataSet.color2D;
				if ( attrField == null ) continue;	// 属性を含まないとマッチしない場合

				// 属性を含んでいるか
				for ( int ia = 0; ia < attrField.length; ia++ )
				{
					if ( attrMatch.isMatch( attrField[ia], attrValue[ia] ) )
						return dataSet.color2D;
				}
			}
		}

		return null;	// default
	}

	// SHPFileから２次元表示色を決める
	public static final Color getColorFromFileName( String fileStr )
	{
		// Ignores attribute conditions: the first row whose key occurs in the path wins, even if
		// that row carries a condition.
		if ( dataList == null || fileStr == null || fileStr.length() == 0 )
			return null;

		int size = dataList.size();
		for ( int i = 0; i < size; i++ )
		{
			DataSet dataSet = (DataSet)dataList.get( i );
			if ( fileStr.indexOf( dataSet.keyString ) >= 0 ) // キーが含まれる
			{
				return dataSet.color2D;
			}
		}

		return null;	// default
	}

	public static final void checkWrite()
	{
		// Requires an earlier initialize call that stored at least one row; otherwise dataList is
		// still null.
		int size = dataList.size();
		for ( int i = 0; i < size; i++ )
		{
			DataSet dataSet = (DataSet)dataList.get( i );
			Chk.wrt( "SHPColor::checkWrite keyString=[" + dataSet.keyString +
				"] color3f=" + dataSet.color3f );
		}
	}

	/**
	 * One accepted CSV row: the key substring, an attribute condition (null means the row applies
	 * whatever the attributes), and the same color in 3D and 2D form.
	 */
	private static class DataSet
	{
		String keyString = null;
		Color3f color3f  = null;
		Color color2D    = null;
		AttrMatch attrMatch = null;

		DataSet( String _keyString, AttrMatch _attrMatch, Color3f _color3f, Color _color )
		{
			keyString = _keyString;
			color3f  = _color3f;
			color2D  = _color;
			attrMatch = _attrMatch;
		}
	}
}
