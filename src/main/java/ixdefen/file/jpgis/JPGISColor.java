/*
 * Loads a color table from a settings CSV into static state and picks a 3D and a 2D color for a
 * feature key plus its attribute name/value pairs. initialize must run first: until a valid row is
 * read, getColor3f returns dark gray and getColor2D returns null. Each valid row gives a key, an
 * optional attribute matcher and a color string that must decode in both forms. Lookups scan the
 * rows in file order and return the first row whose key equals the given one and whose matcher is
 * absent or accepts any of the pairs.
 */
package ixdefen.file.jpgis;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.util.AttrMatch;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

import org.jogamp.vecmath.Color3f;

public class JPGISColor extends FileColor {
	private static final String FILE_NAME = "JPGISColorTable.csv";
	
	private static ArrayList dataList; // value=DataSet
	/**
	 * Keys present in dataList, used to reject unknown keys before the linear scan.
	 */
	private static HashSet hashSet; // 基盤地図情報番号の文字列
	
	public static final void initialize( Reportable reportable ){
		File file = RunEnvironment.getSettingFile( FILE_NAME, reportable );
		if( file == null ){
			return;
		}
		
		Vector vector = CSVData.read( file.getAbsolutePath(), reportable );
		if( vector == null ){
			return;
		}
		int nRow = vector.size();
		// The count includes comment and blank rows, so the check only needs two raw rows.
		if( nRow < 2 ){
			reportable.report( Reportable.WARNING, file.getAbsolutePath() + "に設定データがありません" );
			return;
		}
		int cnt = 0;
		for( int i=0; i<nRow; i++ ){
			Vector theVector = (Vector) vector.get(i);
			int nCol = theVector.size();
			if( nCol == 0 ){
				continue;
			}
			String buf = (String) theVector.get(0);
			if( buf == null || buf.length() == 0 ){
				continue;
			}
			// A first cell that starts with an apostrophe marks a comment row.
			if( buf.charAt(0) == '\'' ){
				continue;
			}
			if( nCol < 3 ){
				continue;
			}

			String keyString = (String) theVector.get(0);
			if( keyString == null || keyString.length() == 0 ){
				reportable.report( Reportable.WARNING, file.getAbsolutePath() + "の" + (i+1) + "行１列が空白です" );
				continue;
			}
			
			String attKey = (String) theVector.get(1);
			AttrMatch attrMatch =  AttrMatch.create( attKey );

			String colorString = (String) theVector.get(2);
			if( colorString == null || colorString.length() == 0 ){
				reportable.report( Reportable.WARNING, file.getAbsolutePath() + "の" + (i+1) + "行３列が空白です" );
				continue;
			}
			
			// A row is kept only if the color string decodes both as a Color3f and as an AWT
			// Color.
			Color3f color3f = decideColor3f( colorString );
			if( color3f == null ){
				reportable.report( Reportable.WARNING, file.getAbsolutePath() + "の" + (i+1) + "行の色=[" + colorString + "]に対応していません" );
				continue;
			}
			
			Color color2D = decideColor( colorString );
			if( color2D == null ){
				reportable.report( Reportable.WARNING, file.getAbsolutePath() + "の" + (i+1) + "行の色=[" + colorString + "]に対応していません" );
				continue;
			}
			
			// The list is created lazily, so it stays null when no row is valid, and the getters
			// check for that first.
			if( dataList == null ){
				dataList = new ArrayList( nRow );
			}
			dataList.add( new DataSet( keyString, attrMatch, color3f, color2D ) );
			cnt++;
		}

		reportable.reportOpen( file, "設定数=" + cnt );

		if( dataList != null ){
			int nSet = dataList.size();
			hashSet = new HashSet( nSet );
			for( int i=0; i<nSet; i++ ){
				DataSet dataSet = (DataSet) dataList.get(i);
				hashSet.add( dataSet.keyString );
			}
		}
	}
	
	/**
	 * name and value are parallel arrays indexed together. If an earlier row for a key has no
	 * matcher, it wins over every later row with that key, whether or not those rows match.
	 */
	public static final Color3f getColor3f( String keyString, String name[], String value[] ){
		if( dataList == null || keyString == null || keyString.length() == 0 ){
			return color3f_darkgray;
		}

		if( !hashSet.contains( keyString ) ){
			return color3f_darkgray;
		}
		
		for( int i=0, nKey = dataList.size(); i<nKey; i++ ){
			DataSet dataSet = (DataSet) dataList.get(i);
			if( keyString.compareTo( dataSet.keyString ) == 0 ){
				if( dataSet.attrMatch == null ){
					return dataSet.color3f;
				}
				if( name != null ){
					for( int j=0; j<name.length; j++ ){
						if( dataSet.attrMatch.isMatch( name[j], value[j] ) ){
							return dataSet.color3f;
						}
					}
				}
			}
		}
		
		return color3f_darkgray;
	}
	
	/**
	 * Works like getColor3f but returns null instead of dark gray when nothing matches.
	 */
	public static final Color getColor2D( String keyString, String name[], String value[] ){
		if( dataList == null || keyString == null || keyString.length() == 0 ){
			return null;
		}

		if( !hashSet.contains( keyString ) ){
			return null;
		}
		
		for( int i=0, nKey = dataList.size(); i<nKey; i++ ){
			DataSet dataSet = (DataSet) dataList.get(i);
			if( keyString.compareTo( dataSet.keyString ) == 0 ){
				if( dataSet.attrMatch == null ){
					return dataSet.color2D;
				}
				if( name != null ){
					for( int j=0; j<name.length; j++ ){
						if( dataSet.attrMatch.isMatch( name[j], value[j] ) ){
							return dataSet.color2D;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Needs at least one loaded row, since dataList is used directly.
	 */
	public static final void checkWrite(){
		for( int i=0, nKey = dataList.size(); i<nKey; i++ ){
			DataSet dataSet = (DataSet) dataList.get(i);
			Chk.wrt( "JPGISColor::checkWrite keyString=[" + dataSet.keyString + "] color3f=" + dataSet.color3f );
		}
	}

	private static class DataSet {
		String keyString;
		Color3f color3f;
		Color color2D;
		AttrMatch attrMatch;
		
		DataSet( String keyString, AttrMatch attrMatch, Color3f color3f, Color color2D ){
			this.keyString = keyString;
			this.color3f = color3f;
			this.color2D = color2D;
			this.attrMatch = attrMatch;
		}
	}
}
