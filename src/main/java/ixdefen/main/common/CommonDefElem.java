/*
 * Holds one feature type's name and numeric code, together with an ordered list of attribute
 * definitions. The package-private constructor and addAttribute build the entry, and
 * addDomainCodeName later attaches code names to attributes matched by exact name. The query
 * methods copy the list into a fresh array, either in full, filtered to attributes with a code
 * domain (or substitutes from a map), or filtered to required attributes absent from a given
 * array. Each array query returns null rather than an empty array when nothing qualifies, so
 * callers must null-check. checkWrite writes the whole entry through Chk.wrt.
 */
package ixdefen.main.common;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.util.Chk;

/**
 * 基盤地図情報のデータ要素情報を保持するクラス
 * 
 */
public class CommonDefElem {

	/**
	 * なし
	 */
	public static final int FEATURE_TYPE_CODE_NONE               =         0; // なし

	/**
	 * 道路縁側
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_EDGE_BIG    =     10101; // 道路縁側
	/**
	 * 道路縁センター
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_CENTER_BIG  =     10102; // 道路縁センター
	/**
	 * 側溝
	 */
	public static final int FEATURE_TYPE_CODE_SIDE_DITCH       =     10103; // 側溝
	/**
	 * 分離帯
	 */
	public static final int FEATURE_TYPE_CODE_BUNRITAI         =     10104; // 分離帯
	/**
	 * 安全地帯
	 */
	public static final int FEATURE_TYPE_CODE_ANZENCHITAI      =     10105; // 安全地帯
	/**
	 * 軌道道路区間
	 */
	public static final int FEATURE_TYPE_CODE_KIGOUDOURO       =     10106; // 軌道道路区間
	/**
	 * 建設中道路
	 */
	public static final int FEATURE_TYPE_CODE_KENSETSUDOURO      =     10108; // 建設中道路
	/**
	 * トンネル
	 */
	public static final int FEATURE_TYPE_CODE_TUNNEL             =     10110; // トンネル
	/**
	 * 横断歩道橋
	 */
	public static final int FEATURE_TYPE_CODE_OUDANHODOUKYOU     =     10111; // 横断歩道橋
	/**
	 * 地下横断歩道
	 */
	public static final int FEATURE_TYPE_CODE_CHIKAOUDANHODOU    =     10112; // 地下横断歩道
	/**
	 * 石段
	 */
	public static final int FEATURE_TYPE_CODE_ISHIDAN            =     10113; // 石段
	/**
	 * 地下出入口
	 */
	public static final int FEATURE_TYPE_CODE_CHIKADEIRIGUCHI    =     10114; // 地下出入口
	/**
	 * 徒歩道路（暫定）
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_EDGE_MID      =     10120; // 徒歩道路（暫定）
	/**
	 * 徒歩道路センター（暫定）
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_CENTER_MID    =     10121; // 徒歩道路センター（暫定）
	/**
	 * 作画補助線
	 */
	public static final int FEATURE_TYPE_CODE_DRAWING_HELP       =     10150; // 作画補助線
	/**
	 * 県市町村界
	 */
	public static final int FEATURE_TYPE_CODE_KENSHITYOUSONKAI    =     10301; // 県市町村界
	/**
	 * 町字界
	 */
	public static final int FEATURE_TYPE_CODE_TYOUAZAKAI       =     10302; // 町字界
	/**
	 * 軌道
	 */
	public static final int FEATURE_TYPE_CODE_KIDOU                =     10400; // 軌道
	/**
	 * 鉄道橋
	 */
	public static final int FEATURE_TYPE_CODE_TETSUDOUHASI         =     10401; // 鉄道橋
	/**
	 * 建物
	 */
	public static final int FEATURE_TYPE_CODE_BUILD            =     10500; // 建物
	/**
	 * プール
	 */
	public static final int FEATURE_TYPE_CODE_POOL             =     10501; // プール
	/**
	 * 小地物点
	 */
	public static final int FEATURE_TYPE_CODE_SMALL_POINT           = 10550; // 小地物点
	/**
	 * 屋外
	 */
	public static final int FEATURE_TYPE_CODE_SMALL_OUT        =     10551; // 屋外
	/**
	 * 輸送管
	 */
	public static final int FEATURE_TYPE_CODE_YUSOUKANN        =     10552; // 輸送管
	/**
	 * 送電線
	 */
	public static final int FEATURE_TYPE_CODE_SOUDENSEN        =     10553; // 送電線
	/**
	 * GPS
	 */
	public static final int FEATURE_TYPE_CODE_GPS        =     10152; // GPS
	/**
	 * 法面
	 */
	public static final int FEATURE_TYPE_CODE_SLOPE            =     10560; // 法面
	/**
	 * 土堤
	 */
	public static final int FEATURE_TYPE_CODE_TSUCHITEI         =     10561; // 土堤
    /**
     * 河川
     */
	public static final int FEATURE_TYPE_CODE_RIVER              =    10600; // 河川
	/**
	 * 湖沼
	 */
	public static final int FEATURE_TYPE_CODE_LAKE              =    10601; // 湖沼
	/**
	 * その他水部
	 */
	public static final int FEATURE_TYPE_CODE_WATER_OTHERS   =    10602; // その他水部
	/**
	 * ダム
	 */
	public static final int FEATURE_TYPE_CODE_DAM              =     10650; // ダム
	/**
	 * 護岸・水制
	 */
	public static final int FEATURE_TYPE_CODE_GOGAN_HIFUKU   =     10651; // 護岸・水制
	/**
	 * 滝
	 */
	public static final int FEATURE_TYPE_CODE_FALLS          =     10652; // 滝
	/**
	 * 堰
	 */
	public static final int FEATURE_TYPE_CODE_WEIR         =     10653; // 堰
	/**
	 * 水門・樋門・閘門
	 */
	public static final int FEATURE_TYPE_CODE_WATER_GATE   =     10654; // 水門・樋門・閘門
	/**
	 * 渡船
	 */
	public static final int FEATURE_TYPE_CODE_TOSEN            =     10655; // 渡船
	/**
	 * 植生
	 */
	public static final int FEATURE_TYPE_CODE_VEGETATION          = 10700; // 植生
	/**
	 * 等高線
	 */
	public static final int FEATURE_TYPE_CODE_CONTOUR_LANDSLIDE_2500    = 10800; // 等高線_地すべり_2500
	/**
	 * The contour-family codes 10800–10812 carry no Javadoc. Their trailing comments give each
	 * kind and source, and their values are not contiguous (10803 and 10804 are unused).
	 */
	public static final int FEATURE_TYPE_CODE_CONTOUR_DEM_2500          = 10801; // 等高線_数値地形モデル_2500
	public static final int FEATURE_TYPE_CODE_CONTOUR_DEM_5000          = 10802; // 等高線_数値地形モデル_5000
	public static final int FEATURE_TYPE_CODE_CONCAVE_LANDSLIDE_2500    = 10805; // 凹図式_地すべり_2500
	public static final int FEATURE_TYPE_CODE_CONCAVE_DEM_2500          = 10806; // 凹図式_数値地形モデル_2500
	public static final int FEATURE_TYPE_CODE_CONCAVE_DEM_5000          = 10807; // 凹図式_数値地形モデル_5000
	public static final int FEATURE_TYPE_CODE_ARROW_LANDSLIDE_2500      = 10808; // 流向線_地すべり_2500
	public static final int FEATURE_TYPE_CODE_ARROW_DEM_2500            = 10809; // 流向線_数値地形モデル_2500
	public static final int FEATURE_TYPE_CODE_ARROW_DEM_5000            = 10810; // 流向線_数値地形モデル_5000
    public static final int FEATURE_TYPE_CODE_TRANS_POLYLINE			= 10811; // 走向傾斜線
    public static final int FEATURE_TYPE_CODE_TRANS_POINT				= 10812; // 走向傾斜記号
    /**
     * 標準点
     */
	public static final int FEATURE_TYPE_CODE_STANDARD_POINT        = 10850; // 標準点
    /**
     * 注記
     */
	public static final int FEATURE_TYPE_CODE_ANNOTATION        = 10900; // 注記
    
	/**
	 * 基礎調査 道路幅員
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_WIDTH         = 11001; // 道路幅員
	/**
	 * 基礎調査 境界杭
	 */
	public static final int FEATURE_TYPE_CODE_BOUND_POST         = 11002; // 境界杭
	/**
	 * 基礎調査 防護柵
	 */
	public static final int FEATURE_TYPE_CODE_PROTECT_FENCE      = 11003; // 防護柵
	/**
	 * 基礎調査 電柱_有効
	 */
	public static final int FEATURE_TYPE_CODE_POLE_VALID         = 11004; // 電柱_有効
	/**
	 * 基礎調査 マンホール_有効
	 */
	public static final int FEATURE_TYPE_CODE_MANHOLE_VALID      = 11005; // マンホール_有効
	/**
	 * 基礎調査 路線名標識
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_FLAG          = 11006; // 道路標識
	/**
	 * 基礎調査 附属物
	 */
	public static final int FEATURE_TYPE_CODE_SHED               = 11008; // 建物
	/**
	 * 基礎調査 電柱_その他
	 */
	public static final int FEATURE_TYPE_CODE_POLE_MISC          = 11009; // 電柱_その他
	/**
	 * 基礎調査 マンホール_その他
	 */
	public static final int FEATURE_TYPE_CODE_MANHOLE_MISC       = 11010; // マンホール_その他
	/**
	 * 基礎調査 道路名称
	 */
	public static final int FEATURE_TYPE_CODE_ROAD_ANNOTATION    = 11011; // 道路名称
	/**
	 * 基礎調査 キロポスト
	 */
	public static final int FEATURE_TYPE_CODE_KILO_POST          = 11012; // キロポスト

	/**
	 * Text equal to the label given for FEATURE_TYPE_CODE_SLOPE (10560), held as a String
	 * constant.
	 */
	public static final String FEATURE_NAME_SLOPE  = "法面";

    /**
     * Feature type name as passed to the constructor; the field keeps its spelling and
     * getFeatureTypeName returns it.
     */
    private String fratureTypeName;
    private int    featureTypeCode;
    
	/**
	 * Raw list whose elements are only CommonDefAttr instances added by addAttribute, kept in
	 * insertion order; every reader casts elements back to CommonDefAttr.
	 */
	private ArrayList attrList = new ArrayList(10);
      
	/**
	 * Stores both values first and then only reports bad input through Chk.wrt, so an entry with a
	 * null or empty name or a non-positive code is still created and usable.
	 */
	CommonDefElem(String fratureTypeName, int featureTypeCode) {
		this.fratureTypeName = fratureTypeName;
		this.featureTypeCode = featureTypeCode;
		if (fratureTypeName == null) {
			Chk.wrt("CommonDefElem::CommonDefElem null fratureTypeName");
		} else if (fratureTypeName.length() == 0) {
		    Chk.wrt("CommonDefElem::CommonDefElem zero length fratureTypeName" +
		    		" featureTypeCode=" + featureTypeCode);
		}
		// FEATURE_TYPE_CODE_NONE is 0, so building an entry with it also triggers this report.
		if (featureTypeCode <= 0) {
			Chk.wrt("CommonDefElem::CommonDefElem featureTypeCode=" + featureTypeCode);
		}
    }

	/**
	 * Appends without checking for an existing attribute of the same name; the name-based lookups
	 * below stop at the first match, so a later duplicate is never reached by them.
	 */
	void addAttribute(String attributeName, String displayName,
	        int data_type, int width, int precision, String domainCode,
	        boolean required) {
		CommonDefAttr elem =
		    new CommonDefAttr(attributeName, displayName,
		        data_type, width, precision, domainCode,
		        required);
		attrList.add(elem);
	}

    /**
     * Number of attribute definitions added so far.
     */
    int size() {
    	return attrList.size();
    }

	final String getFeatureTypeName() {
		return fratureTypeName;
	}

    public final int getFeatureTypeCode() {
    	return featureTypeCode;
    }

	/**
     * 属性定義をコード名称を設定
     */
	boolean addDomainCodeName(String attributeName, int codeNumber, String codeName) {
		// Linear search by exact name via compareTo == 0; only the first matching attribute
		// receives the code name. On a miss the failure is written through Chk.wrt and false is
		// returned, so the caller learns that the name was unknown.
		CommonDefAttr elem;
		int size = attrList.size();
		for (int i = 0; i < size; i++) {
			elem = (CommonDefAttr)attrList.get(i);
			if (attributeName.compareTo(elem.getAttributeName()) == 0) {
				elem.addDomainCodeName(codeNumber, codeName);
				return true;
			}
		}
	    Chk.wrt("CommonDefElem::addDomainCodeName fail attributeName=[" + 
				attributeName + "] codeNumber=" + codeNumber + 
				    " codeName=[" + codeName + "]");
		return false;
	}

	/**
	 * Same first-match search as addDomainCodeName, returning whatever the attribute yields for
	 * codeNumber; null means no attribute with that name exists here.
	 */
	String getDomainCodeName(String attributeName, int codeNumber) {
		CommonDefAttr elem;
		int size = attrList.size();
		for (int i = 0; i < size; i++) {
			elem = (CommonDefAttr)attrList.get(i);
			if (attributeName.compareTo(elem.getAttributeName()) == 0) {
				return elem.getDomainCodeName(codeNumber);
			}
		}
        return null;
	}

	/**
	 * 全属性定義を返す。
	 */
	CommonDefAttr[] getCommonDefAttr() {
		// An entry with no attributes yields null, not a zero-length array.
		int size = attrList.size();
		if (size == 0) return null;
		CommonDefAttr[] attr = new CommonDefAttr[size];
		for (int i = 0; i < size; i++) {
			attr[i] = (CommonDefAttr)attrList.get(i);
		}
		return attr;
	}

	/**
	 * コードドメイン持つものだけの属性定義を返す。
	 */
	CommonDefAttr[] getDomainCodeSet(HashMap tcvMap) {
		// Keeps attributes that have their own code domain; for the rest, tcvMap is consulted by
		// attribute name and any value found is added in that attribute's place. tcvMap must not
		// be null, and its values must be CommonDefAttr or the cast fails. Output order follows
		// attribute order. For example, with attributes A (domain), B (none, mapped to X) and C
		// (none, unmapped), the result is [A, X].
		CommonDefAttr elem;
		int size = attrList.size();
		ArrayList al = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			elem = (CommonDefAttr)attrList.get(i);
			if (elem.hasDomainCode()) {
				al.add(elem);
			} else {
				Object substitute = tcvMap.get(elem.getAttributeName());
				if (substitute != null) {
					al.add((CommonDefAttr)substitute);
				}
			}
		}

		size = al.size();
		if (size == 0) return null;
		CommonDefAttr[] attr = new CommonDefAttr[size];
		for (int i = 0; i < size; i++) {
			attr[i] = (CommonDefAttr)al.get(i);
		}
		return attr;
	}

	/**
	 * 必須属性のうち、Shapeファイルにない属性を返す。
	 */
	CommonDefAttr[] getRequiredSet(CommonDefAttr[] attrSet) {
		// Collects required attributes that do not appear in attrSet. The match is by reference
		// (==), so attrSet must hold the same CommonDefAttr instances as this list; equal copies
		// count as missing. A null attrSet makes every required attribute count as missing. For
		// example, with required A and C and attrSet [A], the result is [C]; if all required
		// attributes are present, the result is null.
		CommonDefAttr elem;
		int size = attrList.size();
		ArrayList al = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			boolean hit = false;
			elem = (CommonDefAttr)attrList.get(i);
			if (elem.isRequired()) {
				if (attrSet != null) {
					for (int j = 0; j < attrSet.length; j++) {
						if (attrSet[j] == elem) {
							hit = true;
							break;
						}
					}
				}
				if (!hit) al.add(elem);
			}
		}
		size = al.size();
		if (size == 0) return null;
		CommonDefAttr[] attr = new CommonDefAttr[size];
		for (int i = 0; i < size; i++) {
			attr[i] = (CommonDefAttr)al.get(i);
		}
		return attr;
	}
    
    /**
     * Writes a header with num, name and code, then each attribute's own dump indexed from 0 in
     * list order.
     */
    void checkWrite(int num) {
    	Chk.wrt("CommonDefElem::checkWrite " + 
    			     num + " [" + fratureTypeName + "][" + featureTypeCode + "]");
    	int max = attrList.size();
    	for (int i = 0; i < max; i++) {
    		CommonDefAttr elem = (CommonDefAttr)attrList.get(i);
    		elem.checkWrite(i);
    	}
    }
}
