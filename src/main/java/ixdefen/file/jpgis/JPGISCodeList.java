/*
 * Holds one named set of code values keyed by code string, where each value may own a nested
 * JPGISCodeList, forming a tree that JPGISCodeTable builds from codelabel elements. Labels are
 * looked up either by a single code or by a path of codes walked from this list down through
 * nested lists. report prints the tree indented by depth.
 */
package ixdefen.file.jpgis;

import java.util.Arrays;
import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

// codelabelタグで表されるコード値の集合
class JPGISCodeList {
	private String name;
	private String description;
	private HashMap hashMap = new HashMap(); // value=JPGISCodeValue

	JPGISCodeList( String name, String description ){
		this.name = name;
		this.description = description;
		if (name == null || name.length() == 0) {
			ErrorLog.println( "JPGISCodeList::JPGISCodeList name=[" + name + "]" );
		}
	}
	
	JPGISCodeList( String name ){
		this.name = name;
		this.description = null;
		if (name == null || name.length() == 0) {
			ErrorLog.println( "JPGISCodeList::JPGISCodeList name=[" + name + "]" );
		}
	}
	
	/**
	 * A repeated code replaces the earlier value, since HashMap.put overwrites the key.
	 */
	JPGISCodeValue addCodeValue( String code, String label ){
		JPGISCodeValue jpgisCodeValue = new JPGISCodeValue( code, label );
		hashMap.put( code, jpgisCodeValue );
		return jpgisCodeValue;
	}	
		
	final String getName(){
		return name;
	}

	final String getLabel( String code ){
		JPGISCodeValue jpgisCodeValue = (JPGISCodeValue) hashMap.get( code );
		if( jpgisCodeValue != null ){
			return jpgisCodeValue.getLabel();
		}
		return null;
	}

	// codesの添字が、小さい順にルート、最大が終端
	final String getLabel( String codes[], int iStart ){
		// Resolves codes[iStart] here and recurses one level per index; e.g. codes {"1","5"} finds
		// value 1, then looks up 5 in value 1's nested list. A missing code, or a missing nested
		// list while codes remain, yields null.
		JPGISCodeValue jpgisCodeValue = (JPGISCodeValue) hashMap.get( codes[iStart] );
		if( jpgisCodeValue != null ){
			if( iStart < codes.length-1 ){
				JPGISCodeList that = jpgisCodeValue.getCodeList();
				if( that != null ){
					return that.getLabel( codes, iStart+1 );
				}
				else{
					Chk.wrt( "JPGISCodeList::getLabel null that" );
				}
			}
			else{
				return jpgisCodeValue.getLabel();
			}
		}
		return null;
	}	
	
	void report( Reportable reportable, int level ){
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<level; i++ ){
			sb.append( '\t' );
		}
		sb.append( name );
		if( description != null ){
			sb.append( ' ' );
			sb.append( description );
		}
		reportable.report( Reportable.REPORT, sb.toString() );

		if( !hashMap.isEmpty() ){
			Object objects[] = hashMap.values().toArray();
			// Children print in JPGISCodeValue's natural order, so the output does not depend on
			// hash order.
			Arrays.sort( objects );
			for( int i=0; i<objects.length; i++ ){
				JPGISCodeValue jv = (JPGISCodeValue) objects[i];
				jv.report( reportable, level+1 );
			}
		}
	}
}
