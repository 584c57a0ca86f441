/*
 * Wraps one CityGML feature element and pulls geometry and attributes out of the DOM subtree below
 * it. Geometry queries first gather descendant elements by local name through XMLUtil, then hand
 * each element to CityGmlDecode with the caller's isSphere and epsg values and merge the decoded
 * arrays in element order. Text queries walk getElementsByTagName results and return the first
 * non-empty text. The only state is the wrapped element, set at construction and read by every
 * query.
 */
package ixdefen.file.gml.city;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CityGmlFeature {
    private Element elementFeature = null;

    public CityGmlFeature( Element element ) {
        elementFeature = element;
    }

    /**
     * Matches for all names are pooled in the order of elementNameArray. Each element is then
     * decoded as a MultiPoint, and when that yields null, as a lone Point; elements that yield
     * neither are dropped. A null or empty name list is logged and returns null, and so does
     * finding no element at all.
     */
    public Point3s[] getPoint3s( String elementNameArray[], boolean isSphere, int epsg ) {
        int i;
        if (( elementNameArray == null )||( elementNameArray.length == 0 )) {
            ErrorLog.println( "CityGmlFeature::getPoint3s elementName is null" );

            return null;
        }
        ArrayList nodeArrayList = new ArrayList();
        for ( i = 0; i < elementNameArray.length; i++ )
            XMLUtil.getElementByLocalName( elementFeature, elementNameArray[i], nodeArrayList );
        if ( nodeArrayList.isEmpty() == true ) return null;

        Element elementMultiPoint[] = XMLElementUtil.systemArraycopy( nodeArrayList );

        ArrayList point3sArrayList = new ArrayList();
        for ( i = 0; i < elementMultiPoint.length; i++ ) {
            Point3s point3sArray[] = CityGmlDecode.processMultiPoint( elementMultiPoint[i], isSphere, epsg );

            if ( point3sArray != null ) {
                for ( int j = 0; j < point3sArray.length; j++ )
                    point3sArrayList.add( point3sArray[j] );
            } else {
                // not a MultiPoint: try it as a single Point
                Point3s point3s = CityGmlDecode.processPoint( elementMultiPoint[i], isSphere, epsg );
                if ( point3s != null ) point3sArrayList.add( point3s );
            }
        }
        return Point3sUtil.systemArraycopy( point3sArrayList );
    }

    /**
     * Gathers elements the same way as getPoint3s but decodes each one only as a MultiCurve, with
     * no single-curve fallback, so an element that processMultiCurve rejects adds nothing.
     */
    public Polyline3s[] getPolyline3s( String elementNameArray[], boolean isSphere, int epsg ) {
        int i;
        if (( elementNameArray == null )||( elementNameArray.length == 0 )) {
            ErrorLog.println( "CityGmlFeature::getPolyline3s elementName is null" );

            return null;
        }
        ArrayList nodeArrayList = new ArrayList();
        for ( i = 0; i < elementNameArray.length; i++ )
            XMLUtil.getElementByLocalName( elementFeature, elementNameArray[i], nodeArrayList );
        if ( nodeArrayList.isEmpty() == true ) return null;

        Element elementMultiCurve[] = XMLElementUtil.systemArraycopy( nodeArrayList );

        ArrayList polyline3sArrayList = new ArrayList();
        for ( i = 0; i < elementMultiCurve.length; i++ ) {
            Polyline3s polyline3sArray[] = CityGmlDecode.processMultiCurve( elementMultiCurve[i], isSphere, epsg );
            if ( polyline3sArray != null ) {
                for ( int j = 0; j < polyline3sArray.length; j++ )
                    polyline3sArrayList.add( polyline3sArray[j] );
            }
        }
        return Polyline3sUtil.systemArraycopy( polyline3sArrayList );
    }

    /**
     * Looks up a single local name and makes two passes over the matches: every element goes
     * through processMultiSurface, then every element goes through processSolid. As a result, all
     * multi-surface polygons come before all solid polygons in the returned array. The same
     * arrayListTriPoly is passed to both decoders, while solidName and hashMap are used only by
     * the solid pass.
     */
    public PolygonOutside[] getPolygonOutside( String elementName, String solidName, boolean isSphere, int epsg, HashMap hashMap, ArrayList arrayListTriPoly ) {
        int i;
        Element elementMultiSurface[] = XMLUtil.getElementByLocalName( elementFeature, elementName );
        // A null lookup result means nothing matched, and the method returns null.
        if ( elementMultiSurface == null ) return null;

        // multi-surface polygons first, then solid polygons
        ArrayList polygonOutsideArrayList = new ArrayList();
        for ( i = 0; i < elementMultiSurface.length; i++ ) {
            PolygonOutside polygonOutsideArray[] = CityGmlDecode.processMultiSurface( elementMultiSurface[i], isSphere, epsg, arrayListTriPoly );
            if ( polygonOutsideArray != null ) {
                for ( int j = 0; j < polygonOutsideArray.length; j++ )
                    polygonOutsideArrayList.add( polygonOutsideArray[j] );
            }
        }
        for ( i = 0; i < elementMultiSurface.length; i++ ) {
            PolygonOutside polygonOutsideArray[] = CityGmlDecode.processSolid( elementMultiSurface[i], solidName, isSphere, epsg, hashMap, arrayListTriPoly );

            if ( polygonOutsideArray != null ) {
                for ( int j = 0; j < polygonOutsideArray.length; j++ )
                    polygonOutsideArrayList.add( polygonOutsideArray[j] );
            }
        }
        return PolygonOutsideUtil.systemArraycopy( polygonOutsideArrayList );
    }

    /**
     * Uses the same two-pass decoding as the single-name overload, but first pools the matches for
     * all names in TagName, in list order. A null or empty TagName is logged and returns null.
     */
    public PolygonOutside[] getPolygonOutside( String TagName[], String solidName, boolean isSphere, int epsg, HashMap hashMap, ArrayList arrayListTriPoly ) {
        int i;
        if (( TagName == null )||( TagName.length == 0 )) {
            ErrorLog.println( "CityGmlFeature::getPolygonOutside elementName is null" );

            return null;
        }
        ArrayList nodeArrayList = new ArrayList();
        for ( i = 0; i < TagName.length; i++ )
            XMLUtil.getElementByLocalName( elementFeature, TagName[i], nodeArrayList );
        if ( nodeArrayList.isEmpty() == true ) return null;

        // Copies the matches into a typed Element array by hand rather than through
        // XMLElementUtil; the list order is kept.
        Object objectArray[] = nodeArrayList.toArray();
        Element elementMultiSurface[] = new Element[objectArray.length];
        System.arraycopy( objectArray, 0, elementMultiSurface, 0, objectArray.length );

        ArrayList polygonOutsideArrayList = new ArrayList();
        for ( i = 0; i < elementMultiSurface.length; i++ ) {
            PolygonOutside polygonOutsideArray[] = CityGmlDecode.processMultiSurface( elementMultiSurface[i], isSphere, epsg, arrayListTriPoly );
            if ( polygonOutsideArray != null ) {
                for ( int j = 0; j < polygonOutsideArray.length; j++ )
                    polygonOutsideArrayList.add( polygonOutsideArray[j] );
            }
        }
        for ( i = 0; i < elementMultiSurface.length; i++ ) {
            PolygonOutside polygonOutsideArray[] = CityGmlDecode.processSolid( elementMultiSurface[i], solidName, isSphere, epsg, hashMap, arrayListTriPoly );

            if ( polygonOutsideArray != null ) {
                for ( int j = 0; j < polygonOutsideArray.length; j++ )
                    polygonOutsideArrayList.add( polygonOutsideArray[j] );
            }
        }
        return PolygonOutsideUtil.systemArraycopy( polygonOutsideArrayList );
    }

    /**
     * Under the DOM contract getAttribute returns an empty string, not null, for an absent
     * attribute, so it is the length test that turns a missing gml:id into null.
     */
    public String	getGmlId () {
        String stringValue = null;
        if ( ( stringValue = elementFeature.getAttribute( CityGmlDefine.ATTRIBUTE_NAME_GML_ID ) ) != null ) {
            if ( stringValue.length() != 0 ) return stringValue;
        }
        return null;
    }



    /**
     * Searches all descendants by qualified tag name, so a name written with a prefix other than
     * gml: is not found. It returns the first match in document order whose text is non-empty and
     * logs that value through Chk.
     */
    public	String	getGmlName() {
        NodeList nodeList = elementFeature.
            getElementsByTagName( CityGmlDefine.ELEMENT_GML_NAME );
        if ( nodeList == null ) return null;

        int count = nodeList.getLength();
        for ( int i = 0; i < count; i++ ) {
            Element element = (Element)nodeList.item( i );
            String stringValue = XMLUtil.
                getTextString( element ) ;
            if ( ( stringValue != null )&&( stringValue.length() > 0 ) ) {
                Chk.wrt( "CityGmlFeature::getGmlName return " + stringValue );

                return stringValue;
            }
        }
        return  null;
    }

    /**
     * Runs the same first-non-empty search as getGmlName for any tag; nodeName must be the
     * qualified name as written in the file, prefix included.
     */
    public  String  getElementText( String nodeName ) {
        NodeList nodeList = elementFeature.getElementsByTagName( nodeName );
        if ( nodeList == null ) return null;

        int count = nodeList.getLength();
        for ( int i = 0; i < count; i++ ) {
            Element element = (Element)nodeList.item( i );
            String stringValue = XMLUtil.
                getTextString( element ) ;
            if ( ( stringValue != null )&&( stringValue.length() > 0 ) )
                return stringValue;
        }
        return  null;
    }
    /**
     * Builds one [key, value] row per uro:KeyValuePair descendant, in document order; for example,
     * two pairs give {{k1, v1}, {k2, v2}}. With no pairs the result is a zero-length array, not
     * null.
     */
    public  String[][]  getKeyValuePair() {
        String nodeName = "uro:KeyValuePair";
        NodeList nodeList = elementFeature.getElementsByTagName( nodeName );
        if ( nodeList == null ) return null;

        int count = nodeList.getLength();
        String keyValuePair[][] = new String[ count ][];
        for ( int i = 0; i < count; i++ ) {
            Element elementParent = (Element)nodeList.item( i );

            Element element1 = XMLUtil.getFirstElement( elementParent, "key" );
            Element element2 = XMLUtil.getFirstElement( elementParent, "codeValue" );

            // the value is either a codeValue or a stringValue
            if ( element2 == null )
                element2 = XMLUtil.getFirstElement( elementParent, "stringValue" );

            // One incomplete pair discards the whole result: the method returns null and the rows
            // already built are lost.
            if (( element1 == null )||( element2 == null )) {
                ErrorLog.println( "CityGmlFeature::getKeyValuePair element1 or element2 is null" );
                return null;
            }
            String string1 = XMLUtil.getTextString( element1 );
            String string2 = XMLUtil.getTextString( element2 );
            if (( string1 == null )||( string2 == null )) {
                ErrorLog.println( "CityGmlFeature::getKeyValuePair string1 or string2 is null" );
                return null;
            }

            keyValuePair[i] = new String[2];
            keyValuePair[i][0] = string1;
            keyValuePair[i][1] = string2;
        }
        return  keyValuePair;
    }


    /**
     * Decodes only the first TriangulatedSurface found. A count other than one is logged, and any
     * extra surfaces are ignored; finding no surface returns null.
     */
    public TriPoint[] getTriPoint( boolean isSphere, int epsg ){
        Element elementTriAngulatedSurface[] = XMLUtil.getElementByLocalName( elementFeature, CityGmlDefine.ELEMENT_NAME_TRIANGULATED_SURFACE );
        if ( elementTriAngulatedSurface == null ) {
            Chk.wrt( "CityGmlFeature::getTriPoint no node TriangulatedSurface" );

            return null;
        }

        if ( elementTriAngulatedSurface.length != 1 )
            Chk.wrt( "CityGmlFeature::getTriPoint not one " +
                    "elementTriAngulatedSurface.length = " + elementTriAngulatedSurface.length );
        TriPoint triPointArray[] =
            CityGmlDecode.processTriangulatedSurfaceTri( elementTriAngulatedSurface[0], isSphere, epsg );
        return triPointArray;
    }

    /**
     * Chooses the surface the same way as getTriPoint, but returns the decoder's Polyline3d form
     * of the triangles instead of TriPoint objects.
     */
    public Polyline3d[] getTrianglePolyline( boolean isSphere, int epsg ){
        Element elementArray[] = XMLUtil.getElementByLocalName( elementFeature, CityGmlDefine.ELEMENT_NAME_TRIANGULATED_SURFACE );
        if ( elementArray == null ) {
            Chk.wrt( "CityGmlFeature::getTrianglePolyline no node TriangulatedSurface" );

            return null;
        }

        if ( elementArray.length != 1 )
            Chk.wrt( "CityGmlFeature::getTrianglePolyline not one " +
                    "elementTriAngulatedSurface.length = " + elementArray.length );
        return CityGmlDecode.processTriangulatedSurfacePoly( elementArray[0], isSphere, epsg );
    }

}
