/*
 * Classifies highway map data files into integer type codes and uses those codes to answer
 * questions about each type. Callers first turn a file name into a code, either by exact match on
 * the body name for CSV input or by substring match for shapefile input. They then pass the code
 * to the other lookups: the layer test, link-to-point pairing, Japanese display names, and notes
 * for compartment-link attributes. getRouteName works apart from the codes and cuts a prefix from
 * a load name.
 */
package jp.co.welratro.application.highway;

import ixdefen.file.shp.SHPRecord;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class HWDefine {

	/**
	 * These are the keys matched against file body names. CSV lookup needs the whole body name to
	 * equal a key, while shapefile lookup only needs the key to appear somewhere in it.
	 */
	final static String STRING_LANE_LINK			= "lane_link";
	final static String STRING_LANE_POINT			= "lane_point";
	final static String STRING_CONPARTMENT_LINK		= "compartment_link";
	final static String STRING_CONPARTMENT_POINT	= "compartment_point";
	final static String STRING_BORDER_LINK			= "border_link";
	final static String STRING_BORDER_POINT			= "border_point";
	final static String STRING_SIGNAL_POINT			= "signal_point";
	final static String STRING_ROADSIGN_POINT		= "roadsign_point";
	final static String STRING_CROSSWALK_LINE		= "crosswalk_line";
	final static String STRING_COVERING_AREA		= "covering_area";
	final static String STRING_REL_ROAD_LINK_LANE_LINK	= "rel_road_link_lane_link";
	final static String STRING_REL_LANE_LINK_COMPARTMENT_LINK = "rel_lane_link_compartment_link";
	final static String STRING_REL_BORDER_LINK		= "rel_border_link";
	final static String STR_REL_LANE_POINT_SIGNAL_POINT	= "rel_lane_point_signal_point";
	final static String STR_REL_LANE_POINT_ROADSIGN_POINT	= "rel_lane_point_roadsign_point";
	final static String STR_REL_LANE_POINT_CROSSWALK_LINE	= "rel_lane_point_crosswalk_line";
	final static String STR_SPATIAL_REFERENCE		= "spatial_reference";
	final static String STR_VERSION					= "version";
	
	/**
	 * The codes run from 0 to 17 without gaps, and -1 marks no match. The layer types 0 to 9 come
	 * before the relation and metadata types, and hasRowBLH depends on that grouping.
	 */
	public final static int		TYPE_UNKNOWN				= -1;
	final static int		TYPE_LANE_LINK				= 0;
	final static int		TYPE_LANE_POINT				= 1;
	final static int		TYPE_CONPARTMENT_LINK		= 2;
	final static int		TYPE_CONPARTMENT_POINT		= 3;
	final static int		TYPE_BORDER_LINK			= 4;
	final static int		TYPE_BORDER_POINT			= 5;
	final static int		TYPE_SIGNAL_POINT			= 6;
	final static int		TYPE_ROADSIGN_POINT			= 7;
	final static int		TYPE_CROSSWALK_LINE			= 8;
	final static int		TYPE_COVERING_AREA			= 9;
	final static int		TYPE_REL_ROAD_LINK_LANE_LINK	= 10;
	final static int		TYPE_REL_LANE_LINK_COMPARTMENT_LINK = 11;
	final static int		TYPE_REL_BORDER_LINK		= 12;
	final static int		TYPE_REL_LANE_POINT_SIGNAL_POINT	= 13;
	final static int		TYPE_REL_LANE_POINT_ROADSIGN_POINT	= 14;
	final static int		TYPE_REL_LANE_POINT_CROSSWALK_LINE	= 15;
	final static int		TYPE_SPATIAL_REFERENCE		= 16;
	final static int		TYPE_VERSION				= 17;

	/**
	 * Matches the body name exactly and case-sensitively against each key. A body name with
	 * anything extra, such as a route prefix, does not match here even though the shapefile lookup
	 * would accept it.
	 */
	static int getCsvDataTypeCsv(String fileName)
	{
		// Every comparison below runs on the body name, not on the argument as passed in.
		fileName = StringUtil.getBodyName(fileName);
		if(fileName.compareTo(STRING_LANE_LINK)==0)return TYPE_LANE_LINK;
		if(fileName.compareTo(STRING_LANE_POINT)==0)return TYPE_LANE_POINT;
		if(fileName.compareTo(STRING_CONPARTMENT_LINK)==0)return TYPE_CONPARTMENT_LINK;
		if(fileName.compareTo(STRING_CONPARTMENT_POINT)==0)return TYPE_CONPARTMENT_POINT;
		if(fileName.compareTo(STRING_BORDER_LINK)==0)return TYPE_BORDER_LINK;
		if(fileName.compareTo(STRING_BORDER_POINT)==0)return TYPE_BORDER_POINT;
		if(fileName.compareTo(STRING_SIGNAL_POINT)==0)return TYPE_SIGNAL_POINT;
		if(fileName.compareTo(STRING_ROADSIGN_POINT)==0)return TYPE_ROADSIGN_POINT;
		if(fileName.compareTo(STRING_CROSSWALK_LINE)==0)return TYPE_CROSSWALK_LINE;
		if(fileName.compareTo(STRING_COVERING_AREA)==0)return TYPE_COVERING_AREA;
		if(fileName.compareTo(STRING_REL_ROAD_LINK_LANE_LINK)==0)return TYPE_REL_ROAD_LINK_LANE_LINK;
		if(fileName.compareTo(STRING_REL_LANE_LINK_COMPARTMENT_LINK)==0)return TYPE_REL_LANE_LINK_COMPARTMENT_LINK;
		if(fileName.compareTo(STRING_REL_BORDER_LINK)==0)return TYPE_REL_BORDER_LINK;
		if(fileName.compareTo(STR_REL_LANE_POINT_SIGNAL_POINT)==0)return TYPE_REL_LANE_POINT_SIGNAL_POINT;
		if(fileName.compareTo(STR_REL_LANE_POINT_ROADSIGN_POINT)==0)return TYPE_REL_LANE_POINT_ROADSIGN_POINT;
		if(fileName.compareTo(STR_REL_LANE_POINT_CROSSWALK_LINE)==0)return TYPE_REL_LANE_POINT_CROSSWALK_LINE;
		if(fileName.compareTo(STR_SPATIAL_REFERENCE)==0)return TYPE_SPATIAL_REFERENCE;
		if(fileName.compareTo(STR_VERSION)==0)return TYPE_VERSION;

		// Any name that matches no key is logged here and returns TYPE_UNKNOWN, so callers must
		// handle -1.
		Chk.wrt("HWDefine::getCsvDataTypeCsv not yet "+fileName);
		return TYPE_UNKNOWN;
	}
	
	/**
	 * Unlike the CSV lookup, this matches on a substring and the first check that hits wins. A
	 * name that contains more than one key gets the type listed earliest, so reordering these
	 * lines changes results. The relation keys come first because each of them contains a layer
	 * key.
	 */
	public static int getCsvDataTypeShp(String fileName)
	{
		fileName = StringUtil.getBodyName(fileName);
		if(fileName.indexOf(STRING_REL_ROAD_LINK_LANE_LINK)>=0)return TYPE_REL_ROAD_LINK_LANE_LINK;
		if(fileName.indexOf(STRING_REL_LANE_LINK_COMPARTMENT_LINK)>=0)return TYPE_REL_LANE_LINK_COMPARTMENT_LINK;
		if(fileName.indexOf(STRING_REL_BORDER_LINK)>=0)return TYPE_REL_BORDER_LINK;
		if(fileName.indexOf(STR_REL_LANE_POINT_SIGNAL_POINT)>=0)return TYPE_REL_LANE_POINT_SIGNAL_POINT;
		if(fileName.indexOf(STR_REL_LANE_POINT_ROADSIGN_POINT)>=0)return TYPE_REL_LANE_POINT_ROADSIGN_POINT;
		if(fileName.indexOf(STR_REL_LANE_POINT_CROSSWALK_LINE)>=0)return TYPE_REL_LANE_POINT_CROSSWALK_LINE;
		if(fileName.indexOf(STRING_LANE_LINK)>=0)return TYPE_LANE_LINK;
		if(fileName.indexOf(STRING_LANE_POINT)>=0)return TYPE_LANE_POINT;
		if(fileName.indexOf(STRING_CONPARTMENT_LINK)>=0)return TYPE_CONPARTMENT_LINK;
		if(fileName.indexOf(STRING_CONPARTMENT_POINT)>=0)return TYPE_CONPARTMENT_POINT;
		if(fileName.indexOf(STRING_BORDER_LINK)>=0)return TYPE_BORDER_LINK;
		if(fileName.indexOf(STRING_BORDER_POINT)>=0)return TYPE_BORDER_POINT;
		if(fileName.indexOf(STRING_SIGNAL_POINT)>=0)return TYPE_SIGNAL_POINT;
		if(fileName.indexOf(STRING_ROADSIGN_POINT)>=0)return TYPE_ROADSIGN_POINT;
		if(fileName.indexOf(STRING_CROSSWALK_LINE)>=0)return TYPE_CROSSWALK_LINE;
		if(fileName.indexOf(STRING_COVERING_AREA)>=0)return TYPE_COVERING_AREA;
		// Spatial reference and version are tested last, so a name that holds both a layer key and
		// "version" resolves to the layer type.
		if(fileName.indexOf(STR_SPATIAL_REFERENCE)>=0)return TYPE_SPATIAL_REFERENCE;
		if(fileName.indexOf(STR_VERSION)>=0)return TYPE_VERSION;

		// Unlike the CSV lookup, an unmatched name returns TYPE_UNKNOWN without writing any log
		// entry.
		return TYPE_UNKNOWN;
	}

	/**
	 * Returns true only for the ten layer types, codes 0 through 9. It returns false for relation
	 * tables, spatial reference, version, TYPE_UNKNOWN and any other value.
	 */
	static boolean hasRowBLH(int type)
	{
		switch (type) {
		case TYPE_LANE_LINK:
		case TYPE_LANE_POINT:
		case TYPE_CONPARTMENT_LINK:
		case TYPE_CONPARTMENT_POINT:
		case TYPE_BORDER_LINK:
		case TYPE_BORDER_POINT:
		case TYPE_SIGNAL_POINT:
		case TYPE_ROADSIGN_POINT:
		case TYPE_CROSSWALK_LINE:
		case TYPE_COVERING_AREA: 
				return true;
		}
		return false;
	}
	
	/**
	 * Builds a new array on each call, so a caller may change it without affecting later calls.
	 * The entries equal TYPE_LANE_LINK, TYPE_CONPARTMENT_LINK and TYPE_BORDER_LINK.
	 */
	static int[]getCsvDataTypeOfLink()
	{
		int[]types = {0,2,4};
		return types;
	}
	static int[]getCsvDataTypeOfNode()
	{
		// Each index lines up with getCsvDataTypeOfLink, so link type 2 at index 1 pairs with
		// point type 3 at index 1. This matches the mapping in getCsvDataTypeForLink.
		int[]types = {1,3,5};
		return types;
	}
	
	/**
	 * Maps a link type to the point type that holds its nodes. Each pair differs by one, for
	 * example 0 maps to 1 and 4 maps to 5.
	 */
	static int getCsvDataTypeForLink(int typeLink)
	{
		switch(typeLink){
		case HWDefine.TYPE_LANE_LINK:
			return HWDefine.TYPE_LANE_POINT;
		case HWDefine.TYPE_CONPARTMENT_LINK:
			return HWDefine.TYPE_CONPARTMENT_POINT;
		case HWDefine.TYPE_BORDER_LINK:
			return HWDefine.TYPE_BORDER_POINT;
		// A crosswalk line returns TYPE_UNKNOWN without logging. Any other type outside the three
		// link types is logged first and then returns TYPE_UNKNOWN.
		case HWDefine.TYPE_CROSSWALK_LINE:
			return HWDefine.TYPE_UNKNOWN;//主にない
		}
		ErrorLog.println("HWDefine::getCsvDataTypeForLink typeLink = "+typeLink);
		return HWDefine.TYPE_UNKNOWN;
	}
	
	/**
	 * Returns a Japanese display label for each code from 0 to 17.
	 */
	public static String getCsvDataNameJapanese(int csvDataType)
	{
		switch (csvDataType) {
		case TYPE_LANE_LINK: return "車線リンク";
		case TYPE_LANE_POINT: return "車線ポイント";
		case TYPE_CONPARTMENT_LINK: return "区画線リンク";
		case TYPE_CONPARTMENT_POINT: return "区画線ポイント";
		case TYPE_BORDER_LINK: return "境界線リンク";
		case TYPE_BORDER_POINT: return "境界線ノード";
		case TYPE_SIGNAL_POINT: return "信号機ポイント";
		case TYPE_ROADSIGN_POINT: return "道路標識ポイント";
		case TYPE_CROSSWALK_LINE: return "横断歩道ライン";
		case TYPE_COVERING_AREA: return "覆い物エリア";
		case TYPE_REL_ROAD_LINK_LANE_LINK: return "道路リンク－車線リンク 関連";
		case TYPE_REL_LANE_LINK_COMPARTMENT_LINK: return "車線リンク－区画線リンク 関連";
		case TYPE_REL_BORDER_LINK: return "車線リンク－境界線リンク 関連";
		case TYPE_REL_LANE_POINT_SIGNAL_POINT: return "車線ノード－信号機ポイント 関連";
		case TYPE_REL_LANE_POINT_ROADSIGN_POINT: return "車線ノード－道路標識ポイント 関連";
		case TYPE_REL_LANE_POINT_CROSSWALK_LINE: return "車線ノード－横断歩道ライン 関連";
		case TYPE_SPATIAL_REFERENCE: return "空間参照";
		case TYPE_VERSION: return "バージョン";

		// TYPE_UNKNOWN and any value outside 0 to 17 both log and return null, so callers that
		// print the label must check for null.
		case TYPE_UNKNOWN:	ErrorLog.println("HWDefine::getCsvDataNameJapanese TYPE_UNKNOWN");return null;
		}
		ErrorLog.println("HWDefine::getCsvDataNameJapanese csvDataType = "+csvDataType);
		return null;
	}
	
	/**
	 * Gives a Japanese note for one attribute of a shapefile record, and only for compartment-link
	 * files. Any other file type, and any compartment-link attribute not listed, returns null.
	 */
	public static String getAttributeNote(SHPRecord shpRecord, String attributeName, String value)
	{
		// The type comes from the record's own file name through the substring lookup. So a file
		// such as "X_compartment_link" gets notes, while "rel_lane_link_compartment_link" resolves
		// to a relation type and gets none.
		int TYPE = getCsvDataTypeShp( shpRecord.getShpData().getFileName() );
		switch(TYPE){
		case TYPE_CONPARTMENT_LINK:
			// Attribute names are matched ignoring case, so "objectid" and "OBJECTID" get the same
			// note.
			if(attributeName.compareToIgnoreCase("OBJECTID")==0)
				return "区画線リンクID";
			else if(attributeName.compareToIgnoreCase("FR_NODE_ID")==0)
				return "始点ノードID";
			else if(attributeName.compareToIgnoreCase("TO_NODE_ID")==0)
				return "終点ノードID";
			else if(attributeName.compareToIgnoreCase("COM_LINE_C")==0){
				String str = "線種別コード";
				// The value must equal a listed code exactly. With COM_LINE_C and "2", the label
				// gets " = " plus the code's text appended. With null, "02" or " 2", only the bare
				// label is returned.
				if(value!=null){
					if(value.compareToIgnoreCase("0")==0)str += " = 仮想線";
					else if(value.compareToIgnoreCase("1")==0)str += " = 白破線";
					else if(value.compareToIgnoreCase("2")==0)str += " = 白実線";
					else if(value.compareToIgnoreCase("3")==0)str += " = 黄実線";
				}
				return str;
			}
			else if(attributeName.compareToIgnoreCase("COM_STYL_C")==0){
				String str = "区画線設置様式コード";
				if(value!=null){
					if(value.compareToIgnoreCase("1")==0)str += " = 左外側線";
					else if(value.compareToIgnoreCase("2")==0)str += " = 右外側線";
					else if(value.compareToIgnoreCase("3")==0)str += " = 車線区分線";
					else if(value.compareToIgnoreCase("4")==0)str += " = 中央線";
				}
				return str;
			}
			else if(attributeName.compareToIgnoreCase("SLOWD_LA_C")==0){
				String str = "減速表示コード";
				if(value!=null){
					if(value.compareToIgnoreCase("0")==0)str += " = 減速表示なし";
					else if(value.compareToIgnoreCase("1")==0)str += " = 減速表示あり（左）";
					else if(value.compareToIgnoreCase("2")==0)str += " = 減速表示あり（右）";
					else if(value.compareToIgnoreCase("3")==0)str += " = 減速表示あり（左右）";
				}
				return str;
			}
			else if(attributeName.compareToIgnoreCase("INSTALLA_F")==0){
				String str = "設置物フラグ";
				if(value!=null){
					if(value.compareToIgnoreCase("0")==0)str += " = 設置物なし";
					else if(value.compareToIgnoreCase("1")==0)str += " = 設置物あり";
				}
				return str;
			}
			// A compartment-link attribute that matched no branch ends here and falls through to
			// the null result.
			break;
		}
		return null;
	}
	
	/**
	 * Returns the text before the first underscore, so "R1_abc_def" gives "R1".
	 */
	static String getRouteName(String loadName)
	{
		int index = loadName.indexOf("_");//常に最初の'_'までを返す
		// A name without an underscore returns null silently.
		if(index<0)return null;
		// A leading underscore would give an empty prefix, so it is logged and returns null
		// instead.
		if(index==0){
			ErrorLog.println("HWDefine::getRouteName index="+index);
			return null;
		}
		String routeName = loadName.substring(0, index);
		Chk.wrt("HWDefine::getRouteName routeName=["+routeName+"]");
		return routeName;
	}
}
