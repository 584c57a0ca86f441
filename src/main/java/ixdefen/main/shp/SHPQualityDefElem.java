/*
 * Defines one feature type by a name and numeric code, and keeps an ordered list of the
 * SHPQualityDefAttr definitions added through addAttribute. addDomainCodeName sends a code/name
 * pair to every attribute whose names or code domain match. getDomainCodeSet returns the
 * attributes that carry a code list, borrowing a list from a shared reference map for attributes
 * without one. getRequiredSet returns the required attributes missing from a given array. Every
 * array-returning method gives null instead of an empty array.
 */
package ixdefen.main.shp;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.util.Chk;

/**
 * Identity is the pair of type name and type code; the attribute list is the only mutable state.
 */
public class SHPQualityDefElem {

	/**
	 * The constructor logs any code of zero or below, so this value marks a definition without a
	 * real type code.
	 */
	public static final int  FEATURE_TYPE_CODE_NONE 				= 0;
	
	
	static final int FEATURE_TYPE_CODE_ROAD_EDGE_BIG 			= 10101;
	
	static final int FEATURE_TYPE_CODE_ROAD_CENTER_BIG 			= 10102;
	
	static final int FEATURE_TYPE_CODE_SIDE_DITCH 				= 10103;
	
	static final int FEATURE_TYPE_CODE_BUNRITAI 				= 10104;
	
	static final int FEATURE_TYPE_CODE_ANZENCHITAI 				= 10105;
	
	static final int FEATURE_TYPE_CODE_KIGOUDOURO 				= 10106;
	
	static final int FEATURE_TYPE_CODE_KENSETSUDOURO 			= 10108;
	
	static final int FEATURE_TYPE_CODE_TUNNEL 					= 10110;
	
	static final int FEATURE_TYPE_CODE_OUDANHODOUKYOU  			= 10111;
	
	static final int FEATURE_TYPE_CODE_CHIKAOUDANHODOU 			= 10112;
	
	static final int FEATURE_TYPE_CODE_ISHIDAN 					= 10113;
	
	static final int FEATURE_TYPE_CODE_CHIKADEIRIGUCHI 			= 10114;
	
	static final int FEATURE_TYPE_CODE_ROAD_EDGE_MID  				= 10120;
	
	static final int FEATURE_TYPE_CODE_ROAD_CENTER_MID			= 10121;
	
	
	static final int FEATURE_TYPE_CODE_DRAWING_HELP 			= 10150;
	
	
	static final int FEATURE_TYPE_CODE_KENSHITYOUSONKAI 			= 10301;
	
	static final int FEATURE_TYPE_CODE_TYOUAZAKAI 				= 10302;
	
	
	static final int FEATURE_TYPE_CODE_KIDOU 					= 10400;
	
	static final int FEATURE_TYPE_CODE_TETSUDOUHASI 			= 10401;
	
	
	static final int FEATURE_TYPE_CODE_BUILD 					= 10500;
	
	static final int FEATURE_TYPE_CODE_POOL 					= 10501;
	
	
	static final int FEATURE_TYPE_CODE_SMALL_POINT 				= 10550;
	
	static final int FEATURE_TYPE_CODE_SMALL_OUT 				= 10551;
	
	static final int FEATURE_TYPE_CODE_YUSOUKANN 				= 10552;
	
	static final int FEATURE_TYPE_CODE_SOUDENSEN 				= 10553;
	
	static final int FEATURE_TYPE_CODE_GPS 						= 10152;
	
	
	static final int FEATURE_TYPE_CODE_SLOPE 					= 10560;
	
	static final int FEATURE_TYPE_CODE_TSUCHITEI 				= 10561;
	
	
	static final int FEATURE_TYPE_CODE_RIVER 					= 10600;
	
	static final int FEATURE_TYPE_CODE_LAKE 					= 10601;
	
	static final int FEATURE_TYPE_CODE_WATER_OTHERS 			= 10602;
	
	
	static final int FEATURE_TYPE_CODE_DAM 						= 10650;
	
	static final int FEATURE_TYPE_CODE_GOGAN_HIFUKU 			= 10651;
	
	static final int FEATURE_TYPE_CODE_FALLS	 				= 10652;
	
	static final int FEATURE_TYPE_CODE_WEIR 					= 10653;
	
	static final int FEATURE_TYPE_CODE_WATER_GATE 				= 10654;
	
	static final int FEATURE_TYPE_CODE_TOSEN 					= 10655;
	
	
	static final int FEATURE_TYPE_CODE_VEGETATION 				= 10700;
	
	
	static final int FEATURE_TYPE_CODE_CONTOUR_LANDSLIDE_2500 	= 10800;
	
	static final int FEATURE_TYPE_CODE_CONTOUR_DEM_2500 		= 10801;
	
	static final int FEATURE_TYPE_CODE_CONTOUR_DEM_5000 		= 10802;
	
	static final int FEATURE_TYPE_CODE_CONCAVE_LANDSLIDE_2500	= 10805;
	
	static final int FEATURE_TYPE_CODE_CONCAVE_DEM_2500 		= 10806;
	
	static final int FEATURE_TYPE_CODE_CONCAVE_DEM_5000 		= 10807;
	
	static final int FEATURE_TYPE_CODE_ARROW_LANDSLIDE_2500  	= 10808;
	
	static final int FEATURE_TYPE_CODE_ARROW_DEM_2500 			= 10809;
	
	static final int FEATURE_TYPE_CODE_ARROW_DEM_5000 			= 10810;
	
	static final int FEATURE_TYPE_CODE_TRANS_POLYLINE 			= 10811;
	
	static final int FEATURE_TYPE_CODE_TRANS_POINT 				= 10812;
	
	static final int FEATURE_TYPE_CODE_STANDARD_POINT 			= 10850;
	
	
	static final int FEATURE_TYPE_CODE_ANNOTATION 				= 10900;
	
	
	static final int FEATURE_TYPE_CODE_ROAD_WIDTH 				= 11001;
	
	static final int FEATURE_TYPE_CODE_BOUND_POST 				= 11002;
	
	static final int FEATURE_TYPE_CODE_PROTECT_FENCE 			= 11003;
	
	static final int FEATURE_TYPE_CODE_POLE_VALID 				= 11004;
	
	static final int FEATURE_TYPE_CODE_MANHOLE_VALID 			= 11005;
	
	static final int FEATURE_TYPE_CODE_ROAD_FLAG				= 11006;
	
	static final int FEATURE_TYPE_CODE_SHED 					= 11008;
	
	static final int FEATURE_TYPE_CODE_POLE_MISC 				= 11009;
	
	static final int FEATURE_TYPE_CODE_MANHOLE_MISC 			= 11010;
	
	static final int FEATURE_TYPE_CODE_ROAD_ANNOTATION 			= 11011;
	
	static final int FEATURE_TYPE_CODE_KILO_POST				= 11012;
	
	
	public static final String FEATURE_NAME_SLOPE				= "法面";
	

    /**
     * Spelled as it stands; the getter returns it unchanged.
     */
    private String fratureTypeName;
    private int featureTypeCode;
    /**
     * Keeps addAttribute call order, and every returned array follows that order.
     */
    private ArrayList attrList = new ArrayList(10);
	
    SHPQualityDefElem( String fratureTypeName, int featureTypeCode ) {
    	this.fratureTypeName = fratureTypeName;
    	this.featureTypeCode = featureTypeCode;
    	
    	// Bad names and codes are only logged; the object is still built.
    	if ( fratureTypeName == null )
    		Chk.wrt("SHPQualityDefElem::SHPQualityDefElem null fratureTypeName" );
    	else if ( fratureTypeName.length() == 0 )
    		Chk.wrt("SHPQualityDefElem::SHPQualityDefElem zero length fratureTypeName featureTypeCode=" + featureTypeCode);
    	if ( featureTypeCode <= 0 )
    		Chk.wrt("SHPQualityDefElem::SHPQualityDefElem featureTypeCode=" + featureTypeCode );
    }
	
    /**
     * There is no duplicate check, so adding the same name twice yields two entries. Name lookups
     * such as getDomainCodeName then see only the first entry.
     */
    void addAttribute(String attributeName0, 
			String japaneseName, 
			int dataType, 
			int fieldLength,
			boolean fieldOver,
			int decimalLength,
			boolean decimalOver,
			String codeDomain,
			boolean necessaryField,
			boolean necessaryValue
			) {
    	SHPQualityDefAttr attrDef = new SHPQualityDefAttr(attributeName0,
									    			japaneseName,
									    			dataType,
									    			fieldLength,
									    			fieldOver,
									    			decimalLength,
									    			decimalOver,
									    			codeDomain,
									    			necessaryField,
									    			necessaryValue
									    			);
    	attrList.add(attrDef);
    }
    
    int size() {
    	return attrList.size();
    }
    
    final String getFeatureTypeName() {
    	return fratureTypeName;
    }
    
    final int getFeatureTypeCode() {
    	return featureTypeCode;
    }
    
    /**
     * Walks every attribute rather than stopping at the first hit, so one pair can land in several
     * definitions. A definition matches on its own names (case-insensitive) or on its code domain
     * (exact, case-sensitive). Returns false, with a log line, only when nothing matched.
     */
    boolean addDomainCodeName( String attributeName, String codeNumber, String codeName ) {
    	boolean success = false;
    	for ( int ii=0,after=attrList.size(); ii<after; ii++ ) {
    		SHPQualityDefAttr attrDef = (SHPQualityDefAttr)attrList.get(ii);
    		if ( attrDef.hasAttributeName(attributeName) ) {
    			attrDef.addDomainCodeName(codeNumber, codeName);
    			success = true;
    		} else {
        		String codeDomain = attrDef.getCodeDomain();
        		// The null test guards compareTo, which throws on a null argument; the constructor
        		// turns empty domains into null.
        		if ( codeDomain != null && attributeName.compareTo(codeDomain) == 0 ) {
        			attrDef.addDomainCodeName(codeNumber, codeName);
        			success = true;
        		}
    		}
    	}
    	
    	if ( !success )
    		Chk.wrt("SHPQualityDefElem::addDomainCodeName fail attributeName=[" + attributeName + "] codeNumber=" + codeNumber + " codeName=[" + codeName + "]");
    	return success;
    }
    
    
    /**
     * Returns the first attribute's answer even when it is null; later attributes with the same
     * name are not tried.
     */
    String getDomainCodeName(String attributeName, int code) {
    	for ( int ii=0,after=attrList.size(); ii<after; ii++ ) {
    		SHPQualityDefAttr attrDef = (SHPQualityDefAttr)attrList.get(ii);
    		if ( attrDef.hasAttributeName(attributeName) )
    			return attrDef.getDomainCodeName(code);
    	}
    	return null;
    }
    
    
    
    
    /**
     * Builds a new array on each call, but its elements are the live definitions, not copies.
     */
    SHPQualityDefAttr[] getSHPQualityDefAttr() {
    	int after = attrList.size();
    	if ( after == 0 )
    		return null;
    	else {
    		SHPQualityDefAttr[] array = new SHPQualityDefAttr[after];
	    	for ( int ii=0; ii<after; ii++ )
	    		array[ii] = (SHPQualityDefAttr)attrList.get(ii);
    		return array;
    	}
    }
    
    
    
    /*
     * 属性値リストを含む属性の配列
     */
	SHPQualityDefAttr[] getDomainCodeSet(HashMap reference) {
	
    	int size = attrList.size();
		ArrayList setList = new ArrayList(size);
    	for ( int ii=0; ii<size; ii++ ) {
    		SHPQualityDefAttr attrDef = (SHPQualityDefAttr)attrList.get(ii);
    		if ( !attrDef.hasDomainCode() ) {
    			String[] attributeName1 = attrDef.getAttributeName1();
    			SHPQualityDefAttr reference_target = null;
    			for ( int jj=0; jj<attributeName1.length; jj++ ) {
    				reference_target = (SHPQualityDefAttr)reference.get( attributeName1[jj] );
    				if ( reference_target != null )
    					break;
    			}
    			if ( reference_target != null ) {
			    	// Cloning keeps setData from changing the reference entry, which other
			    	// elements may also resolve against.
			    	SHPQualityDefAttr copy_domain = (SHPQualityDefAttr)reference_target.clone();
			    	copy_domain.setData(attrDef.getDataTypeCode(), attrDef.getFieldLength(), attrDef.isFieldOver(), attrDef.getDecimalLength(), attrDef.isDecimalOver(), attrDef.isNecessaryField(), attrDef.isNecessaryValue() );
			    	setList.add(copy_domain);
    			}
    		} else {
    			setList.add(attrDef);
    		}
    	}
    	int after = setList.size();
    	if ( after == 0 )
    		return null;
    	else {
    		SHPQualityDefAttr[] array = new SHPQualityDefAttr[after];
	    	for ( int ii=0; ii<after; ii++ )
	    		array[ii] = (SHPQualityDefAttr)setList.get(ii);
    		return array;
    	}
		
		
	}

	/**
	 * Lists required-field attributes that do not appear in input, compared by object identity.
	 * Clones produced by getDomainCodeSet are different objects, so they do not exclude the
	 * attribute they were built for. A null input excludes nothing.
	 */
	SHPQualityDefAttr[] getRequiredSet(SHPQualityDefAttr[] input) {
	
    	int size = attrList.size();
		
		ArrayList setList = new ArrayList(size);
    	for ( int ii=0; ii<size; ii++ ) {
    		SHPQualityDefAttr attrDef = (SHPQualityDefAttr)attrList.get(ii);
    		
    		if ( attrDef.isNecessaryField() ) {
    			/*
    			 * 対象スキーマで定義されている属性は除く
    			 */
    			boolean exist = false;
    			if ( input != null ) {
    				for ( int jj=0; jj<input.length; jj++ ) {
    					if ( input[jj] == attrDef ) { // オブジェクト比較
    						exist = true;
    						break;
    					}
    				}
    			}
    			if ( !exist )
    				setList.add(attrDef);
    		}
    	}
    	
    	int after = setList.size();
    	if ( after == 0 )
    		return null;
    	else {
    		SHPQualityDefAttr[] array = new SHPQualityDefAttr[after];
	    	for ( int ii=0; ii<after; ii++ )
	    		array[ii] = (SHPQualityDefAttr)setList.get(ii);
    		return array;
    	}
	}
	
	/**
	 * Prints this element and then dumps each attribute with its list index as the label.
	 */
	void checkWrite( int ii ) {
		Chk.wrt("SHPQualityDefElem::checkWrite " + ii + " [" + this.fratureTypeName + "][" + this.featureTypeCode + "]" );
		for ( int jj=0,after=attrList.size(); jj<after; jj++ )
			((SHPQualityDefAttr)attrList.get(jj)).checkWrite(jj);
	}
	
}
