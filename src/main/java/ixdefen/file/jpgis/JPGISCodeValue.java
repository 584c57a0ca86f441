/*
 * Holds one code and its label from a codelabel entry, and optionally a nested JPGISCodeList of
 * lower-level codes. Values sort by their code string. They report themselves as tab-indented
 * lines and then recurse into the nested list one level deeper.
 */
package ixdefen.file.jpgis;

import ixdefen.util.Reportable;

// codelabelタグの1つのコード値とその名称　下位のコード値の集合を持つことがある
class JPGISCodeValue implements Comparable {
	private String code;
	private String label;
	// 下位のコード値の集合 (無ければnull)
	private JPGISCodeList codeList;

	JPGISCodeValue( String code, String label ){
		this.code = code;
		this.label = label;
	}

	final String getLabel(){
		return label;
	}

	final JPGISCodeList getCodeList(){
		return codeList;
	}

	final void setCodeList( JPGISCodeList codeList ){
		this.codeList = codeList;
	}

	// コード値の文字列順
	public int compareTo( Object o ){
		// Uses plain String order, so "10" sorts before "9". The cast fails if the argument is not
		// a JPGISCodeValue.
		return code.compareTo( ((JPGISCodeValue) o).code );
	}

	void report( Reportable reportable, int level ){
		StringBuffer sb = new StringBuffer();
		// One tab is added per level, so level 2 produces two tabs before "code label".
		for( int i=0; i<level; i++ ){
			sb.append( '\t' );
		}
		sb.append( code );
		sb.append( ' ' );
		sb.append( label );
		reportable.report( Reportable.REPORT, sb.toString() );
		if( codeList != null ){
			codeList.report( reportable, level+1 );
		}
	}
}
