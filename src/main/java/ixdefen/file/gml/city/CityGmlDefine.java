/*
 * Collects the element and attribute names that the package's DOM lookups search for, plus two
 * fixed string values. Most element names are bare local names of the kind passed to
 * XMLUtil.getElementByLocalName, while a few carry a namespace prefix for qualified-name lookups.
 * Only the public constants can be used outside this package.
 */
package ixdefen.file.gml.city;

public class CityGmlDefine {
	static final String ELEMENT_NAME_BOUNDED_BY		= "boundedBy";
	static final String ELEMENT_NAME_EMVELOP		= "Envelope";

	static final String ELEMENT_NAME_BUILDING		= "Building";
	public static final String ELEMENT_NAME_RELIEF_FEATURE	= "ReliefFeature";
	public static final String ELEMENT_NAME_LAND_USE	= "LandUse";

	public static final String ELEMENT_NAME_ROAD			= "Road";

	/**
	 * The LOD property names are public so that code outside the package can pass them to
	 * CityGmlFeature's geometry queries.
	 */
	public static final String ELEMENT_NAME_LOD_0_FOOT_PRINT	= "lod0FootPrint";
	public static final String ELEMENT_NAME_LOD_0_ROOF_EDGE		= "lod0RoofEdge";
	public static final String ELEMENT_NAME_LOD_1_SOLID			= "lod1Solid";

	public static final String ELEMENT_NAME_LOD_1_MULTI_SURFACE	= "lod1MultiSurface";
	public static final String ELEMENT_NAME_LOD_2_SOLID			= "lod2Solid";
	/**
	 * Keeps its gml: prefix because getGmlName passes it to getElementsByTagName, which compares
	 * qualified names rather than local names.
	 */
	static final String ELEMENT_GML_NAME			= "gml:name";
	static final String ELEMENT_NAME_MULTI_POINT	= "MultiPoint";
	static final String ELEMENT_NAME_MULTI_CURVE	= "MultiCurve";
	static final String ELEMENT_NAME_MULTI_SURFACE	= "MultiSurface";
	static final String ELEMENT_NAME_SOLID			= "Solid";
	public static final String ELEMENT_NAME_ROOF_SURFACE	= "RoofSurface";
	public static final String ELEMENT_NAME_GROUND_SURFACE	= "GroundSurface";
	static final String ELEMENT_NAME_COMPOSIT_SURFACE		= "CompositeSurface";
	public static final String ELEMENT_NAME_POLYGON			= "Polygon";
	/**
	 * Prefixed twin of ELEMENT_NAME_POLYGON for qualified-name lookups; the bare form suits
	 * local-name lookups.
	 */
	static final String ELEMENT_NAME_GML_POLYGON			= "gml:Polygon";
	static final String ELEMENT_NAME_SURFACE_MEMBER			= "surfaceMember";
	static final String ELEMENT_NAME_EXTERIOR				= "exterior";
	static final String ELEMENT_NAME_INTERIOR				= "interior";
	/**
	 * The NEME spelling is part of these identifiers, so code that refers to them must use it as
	 * written.
	 */
	static final String ELEMENT_NEME_POINT					= "Point";
	static final String ELEMENT_NEME_LINE_STRING			= "LineString";
	static final String ELEMENT_NEME_LINEAR_RING			= "LinearRing";
	static final String ELEMENT_NAME_POS_LIST				= "posList";
	static final String ELEMENT_NAME_POS					= "pos";

	static final String ELEMENT_NAME_TRIANGLE				= "Triangle";
	static final String ELEMENT_NAME_TRIANGULATED_SURFACE	= "TriangulatedSurface";
	static final String ELEMENT_NAME_APPEARANCE_MEMBER		= "appearanceMember";
	static final String ELEMENT_NAME_PARAMETERIZED_TEXTURE	= "ParameterizedTexture";
	static final String ELEMENT_NAME_IMG_URI				= "imageURI";
	static final String ELEMENT_NAME_TARGET					= "target";
	static final String ELEMENT_NAME_TEX_COORD_LIST			= "TexCoordList";
	static final String ELEMENT_NAME_TEXTURE_COORDINATES	= "textureCoordinates";



	/**
	 * Of these attribute names, gml:id and xlink:href are qualified names; getGmlId reads gml:id
	 * by that full name through getAttribute.
	 */
	static final String ATTRIBUTE_NAME_SRS_NAME		= "srsName";
	public static final String ATTRIBUTE_NAME_GML_ID		= "gml:id";
	static final String ATTRIBUTE_NAME_GML_HREF			= "xlink:href";
	static final String ATTRIBUTE_NAME_URL				= "uri";
	static final String ATTRIBUTE_NAME_RING				= "ring";


	static final String STRING_VALUE_6668			= "6668";
	static final String STRING_VALUE_6697			= "6697";

}
