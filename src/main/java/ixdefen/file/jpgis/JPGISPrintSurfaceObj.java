/*
 * Writes the XML for one feature's surface geometry to a PrintWriter as a GM_Surface element
 * holding one or more patches, with every line indented by tabs through printString. An instance
 * method writes a single exterior-only polygon whose IDs are built from the instance's postID.
 * setStringIdMie assigns those postIDs to a batch of instances, so it must run before the instance
 * method if the IDs are to be numbered. A static overload writes one patch per independent outer
 * ring, with an interior boundary for each of that ring's inner rings, and builds IDs from two
 * caller-supplied strings instead.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

/**
 *  一つの地物のポリゴン（面）を出力する<br>
 */

public class JPGISPrintSurfaceObj extends Polyline3d {
	private final static int DECIMAL_PLACE = 3 ;

	/**
	 * Suffix appended after each ID prefix (sf-, pl-, sb-, cv-). It is set by the constructor or
	 * overwritten by setStringIdMie.
	 */
	private String postID ;

	/** 連続線を点配列から作成する
	 * @param number 連続線を構成する座標数
	 * @param xArray 引数の一つ。連続線を構成する点のx値を含む配列<br>
	 * @param yArray 引数の一つ。連続線を構成する点のy値を含む配列<br>
	 * @param postID 各IDの接頭辞の後につける文字列
	 */
	public JPGISPrintSurfaceObj(int number , double [] xArray , double [] yArray , String postID ){
		// The point arrays go to Polyline3d. This class adds only the ID suffix and the XML
		// output.
		super(number , xArray , yArray ) ;
		// Stored as given. An empty or null value is only reported later, when printGmSurface
		// runs.
		this.postID = postID ;
	}
	
	/** ジオメトリの面（外側境界のみ）の仕様を出力する<br>
	 * <patch>
	    <GM_Polygon id="pl-...">
	        <interpolation>planar</interpolation>
	        <boundary id="sb-...">
	            <element/>
	            <exterior>
	                <orientation>+</orientation>
	                <primitive/>
	                <generator idref="cv-..."/>
	            </exterior>
	        </boundary>
	    </GM_Polygon>
	</patch>
	 * @param spaceLevel
	 * @param jps ネームスペースにjpsをつけるときはtrue
	 * @param writer
	 */
	public void printGmSurface(int spaceLevel , boolean jps , PrintWriter writer ) {
		
		// An empty or null postID is logged but output still continues. With a null postID, Java
		// string concatenation yields IDs such as "sf-null".
		if( postID == null || postID.length() == 0 ) {
			ErrorLog.println("JPGISPrintSurfaceObj::printGmPoint null stringID") ;
		}
		// GM_Surface idにつけるID = sf-postID
		String idStringGm_Point = "sf-" + postID ;
		// GM_Polygon idにつけるID = pl-postID
		String idStringI = "pl-" + postID ;
		// boundary idにつけるID = sb-postID
		String idStringJ = "sb-" + postID ;
		// generator idrefにつけるID = cv-postID
		String idStringK = "cv-" + postID ;
		
		// Indent levels are spaceLevel plus 0 to 5, nesting each child one tab deeper. For
		// example, spaceLevel 2 puts the generator line at 7 tabs.
		printString(writer , spaceLevel+0 , "<jps:GM_Surface id=\""+idStringGm_Point+"\">");
		// Both branches write the same structure. The jps branch uses qualified names such as
		// GM_OrientablePrimitive.orientation and GM_CompositeCurve.generator inside the exterior,
		// where the plain branch uses orientation, primitive and generator.
		if( jps ) {
			printString(writer , spaceLevel+1 , "<jps:orientation>+</jps:orientation>");
			printString(writer , spaceLevel+1 , "<jps:primitive idref=\""+idStringGm_Point+"\"/>");
			printString(writer , spaceLevel+1 , "<jps:patch>");
			printString(writer , spaceLevel+2 , "<jps:GM_Polygon id=\""+idStringI+"\">");
			printString(writer , spaceLevel+3 , "<jps:interpolation>planar</jps:interpolation>");
			printString(writer , spaceLevel+3 , "<jps:boundary id=\""+idStringJ+"\">");
			printString(writer , spaceLevel+4 , "<jps:element/>");
			printString(writer , spaceLevel+4 , "<jps:exterior>");
			printString(writer , spaceLevel+5 , "<jps:GM_OrientablePrimitive.orientation>+</jps:GM_OrientablePrimitive.orientation>");
			printString(writer , spaceLevel+5 , "<jps:GM_OrientablePrimitive.primitive/>");
			// The exterior only references the boundary curve by ID. With postID "7" this reads
			// idref="cv-7", so a curve with id "cv-7" has to be written elsewhere in the same
			// document.
			printString(writer , spaceLevel+5 , "<jps:GM_CompositeCurve.generator idref=\""+idStringK+"\"/>");
			printString(writer , spaceLevel+4 , "</jps:exterior>");
			printString(writer , spaceLevel+3 , "</jps:boundary>");
			printString(writer , spaceLevel+2 , "</jps:GM_Polygon>");
			printString(writer , spaceLevel+1 , "</jps:patch>");
		}else {
			printString(writer , spaceLevel+1 , "<orientation>+</orientation>");
			printString(writer , spaceLevel+1 , "<primitive idref=\""+idStringGm_Point+"\"/>");
			printString(writer , spaceLevel+1 , "<patch>");
			printString(writer , spaceLevel+2 , "<GM_Polygon id=\""+idStringI+"\">");
			printString(writer , spaceLevel+3 , "<interpolation>planar</interpolation>");
			printString(writer , spaceLevel+3 , "<boundary id=\""+idStringJ+"\">");
			printString(writer , spaceLevel+4 , "<element/>");
			printString(writer , spaceLevel+4 , "<exterior>");
			printString(writer , spaceLevel+5 , "<orientation>+</orientation>");
			printString(writer , spaceLevel+5 , "<primitive/>");
			printString(writer , spaceLevel+5 , "<generator idref=\""+idStringK+"\"/>");
			printString(writer , spaceLevel+4 , "</exterior>");
			printString(writer , spaceLevel+3 , "</boundary>");
			printString(writer , spaceLevel+2 , "</GM_Polygon>");
			printString(writer , spaceLevel+1 , "</patch>");
		}
		printString(writer , spaceLevel+0 , "</jps:GM_Surface>");
	} 
	
	// 指定の数のタブをつけて文字列を出力する
	private static void printString(PrintWriter writer ,int space , String string ) {
		// Writes one tab per level before the text, so a space of 0 or less writes the text with
		// no indent. println then ends the line with the platform line separator.
		for(int count = 0 ; count < space ; count++ ) writer.print("\t");
		writer.println(string);
	}
				
	/**
	 * Numbers the array's elements from 1 in array order, setting each postID to
	 * "<number>-<stringFirstNumber>". For example, stringFirstNumber "x" gives "1-x", "2-x" and
	 * "3-x" for three elements. An empty array changes nothing.
	 */
	public static final void setStringIdMie(String stringFirstNumber , JPGISPrintSurfaceObj [] array ) {
		int number = 1 ;
		for( int count = 0 ; count < array.length ; count++ ) {
			String string = number + "-" + stringFirstNumber ;
			array[count].postID = string ;
			number++ ;
		}
	}

	/** ジオメトリのポリゴン（面）の仕様を出力する<br>
	 *  (exterior 外側境界)[interior 内側境界] X n <br>
	 * <patch>
	    <GM_Polygon id="pl-...">
	        <interpolation>planar</interpolation>
	        <boundary id="sb-...">
	            <element/>
	            <exterior>
	                <orientation>+</orientation>
	                <primitive/>
	                <generator idref="cv-..."/>
	            </exterior>
	        </boundary>
	    </GM_Polygon>
	</patch>
	 * @param spaceLevel
	 * @param jps ネームスペースにjpsをつけるときはtrue
	 * @param stringIdMie 第-面ID
	 * @param stringIdChiso 地図情報レベルのID
	 * @param polygonOutside Polygonの中の独立した外環（内環が含まれる）配列<br>
	 * @param writer
	 */
	public static void printGmSurface(int spaceLevel , 
			boolean jps , String stringIdMie , String stringIdChiso , 
			PolygonOutside [] polygonOutside , PrintWriter writer ) {
		
		// Both ID strings are only checked and logged. Output continues with whatever they hold.
		if( stringIdMie == null || stringIdMie.length() == 0 ) {
			ErrorLog.println("JPGISPrintSurfaceObj::printGmPoint null stringID") ;
		}
		if( stringIdChiso == null || stringIdChiso.length() == 0 ) {
			ErrorLog.println("JPGISPrintSurfaceObj::printGmPoint null featureName") ;
		}
		String spaceString = "" ;
		// The prefix is applied to every child element name. The opening and closing GM_Surface
		// lines carry "jps:" written into the text itself.
		if( jps ) spaceString = "jps:";
		
		// GM_Surface idにつけるID = sf-stringIdMie-stringIdChiso
		String idStringGm_Point = "sf-" + stringIdMie + "-" + stringIdChiso ;
		
		// The surface ID combines both strings. For example, stringIdMie "3" and stringIdChiso "A"
		// give "sf-3-A", which the primitive line below also references.
		printString(writer , spaceLevel+0 , "<jps:GM_Surface id=\""+idStringGm_Point+"\">");
		printString(writer , spaceLevel+1 , "<"+spaceString+"orientation>+</"+spaceString+"orientation>");
		printString(writer , spaceLevel+1 , "<"+spaceString+"primitive idref=\""+
				idStringGm_Point+"\"/>");
			
		/* 独立した外環ごとに<patch>で囲む
		 * 内環がある場合は、<patch>の中に複数の<interior>をつくる
		 */
		for( int count = 0 ; count < polygonOutside.length ; count++ ) {
			// GM_Polygon idにつけるID = pl-stringIdMie-外環番号-stringIdChiso
			String idStringI = "pl-" + stringIdMie + "-" + (count+1) + "-" + stringIdChiso ;
			// boundary idにつけるID = sb-stringIdMie-外環番号-stringIdChiso
			String idStringJ = "sb-" + stringIdMie + "-" + (count+1) + "-" + stringIdChiso ;
			// 外側境界のgenerator idrefにつけるID = cv-stringIdMie-外環番号-stringIdChiso
			String idStringK = "cv-" + stringIdMie + "-" + (count+1) + "-" + stringIdChiso ;
			
			printString(writer , spaceLevel+1 , "<"+spaceString+"patch>");
			printString(writer , spaceLevel+2 , "<"+spaceString+"GM_Polygon id=\""+idStringI+"\">");
			printString(writer , spaceLevel+3 , "<"+spaceString+"interpolation>planar</"+spaceString+"interpolation>");
			printString(writer , spaceLevel+3 , "<"+spaceString+"boundary id=\""+idStringJ+"\">");
			printString(writer , spaceLevel+4 , "<"+spaceString+"element/>");
			printString(writer , spaceLevel+4 , "<"+spaceString+"exterior>");
			if( jps ) {
				printString(writer , spaceLevel+5 , "<jps:GM_OrientablePrimitive.orientation>+</jps:GM_OrientablePrimitive.orientation>");
				printString(writer , spaceLevel+5 , "<jps:GM_OrientablePrimitive.primitive/>");
				printString(writer , spaceLevel+5 , "<jps:GM_CompositeCurve.generator idref=\""+idStringK+"\"/>");
			}else {
				printString(writer , spaceLevel+5 , "<orientation>+</orientation>");
				printString(writer , spaceLevel+5 , "<primitive/>");
				printString(writer , spaceLevel+5 , "<generator idref=\""+idStringK+"\"/>");
			}
			printString(writer , spaceLevel+4 , "</"+spaceString+"exterior>");
			
			// Each interior references a curve ID with both ring numbers. For example, the first
			// inner ring of the second outer ring is "cv-3-2-1-A". With an inside size of 0, no
			// interior element is written.
			int insideSize = polygonOutside[count].getInsideSize() ;
			for( int count1 = 0 ; count1 < insideSize ; count1++ ) {
				// 内側境界のgenerator idrefにつけるID = cv-stringIdMie-外環番号-内環番号-stringIdChiso
				String idStringL = "cv-" + stringIdMie + "-" + (count+1) + "-" + (count1+1) + "-" + stringIdChiso ;
				printString(writer , spaceLevel+4 , "<" + spaceString+"interior>");
				if( jps ) {
					printString(writer , spaceLevel+5 , "<jps:GM_OrientablePrimitive.orientation>+</jps:GM_OrientablePrimitive.orientation>");
					printString(writer , spaceLevel+5 , "<jps:GM_OrientablePrimitive.primitive/>");
					printString(writer , spaceLevel+5 , "<jps:GM_CompositeCurve.generator idref=\""+idStringL+"\"/>");
				}else {
					printString(writer , spaceLevel+5 , "<orientation>+</orientation>");
					printString(writer , spaceLevel+5 , "<primitive/>");
					printString(writer , spaceLevel+5 , "<generator idref=\""+idStringL+"\"/>");
				}
				printString(writer , spaceLevel+4 , "</" + spaceString+"interior>");
			}

			printString(writer , spaceLevel+3 , "</"+spaceString+"boundary>");
			printString(writer , spaceLevel+2 , "</"+spaceString+"GM_Polygon>");
			printString(writer , spaceLevel+1 , "</"+spaceString+"patch>");
		}
		printString(writer , spaceLevel+0 , "</jps:GM_Surface>");
	}
}
