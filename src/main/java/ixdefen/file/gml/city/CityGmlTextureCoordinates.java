/*
 * Holds one textureCoordinates element. The constructor extracts the ring reference from the
 * element's 'ring' attribute, and getPolyline2d parses the element's whitespace-separated text
 * into alternating x and y values only when asked. Because the element is kept rather than parsed
 * in advance, each getPolyline2d call reads and parses the text again and returns a new polyline.
 */
package ixdefen.file.gml.city;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;

/*
 *  &lt;gml:textureCoordinates ring="#PLY1_1.5"&gt;0.0712612694 0.7208267654 0.9504063057 0.3239311129 0.9504063057 0.7208267654 0.0712612694 0.7208267654&lt;/gml:textureCoordinates&gt;
 *
 * CoordinateList
 */

public class CityGmlTextureCoordinates {
  //---[data]---
  private Element  elementTextureCoordinates;
  private String   stringRing;

  //---[end of data]---
  //---------------------------------------------------------------------------

  CityGmlTextureCoordinates( Element elm ) {
    elementTextureCoordinates = elm;
    String string0 = XMLUtil.getAttributeValue( elm,"ring" );

    // The ring is kept only when the attribute starts with '#' and has more than two characters,
    // so '#PLY1_1.5' becomes 'PLY1_1.5'. A value such as '#A' is rejected and stringRing stays
    // null, which makes CityGmlTexCoordList.initialize fail.
    if( ( string0 != null ) && ( string0.length() > 2 ) && ( string0.charAt( 0 ) == '#' ) ) {

      stringRing = string0.substring( 1,string0.length() );
    }
  }

  String getRingWithoutSharp() {
    return stringRing;
  }

  public Polyline2d getPolyline2d() {
    String string0 = XMLUtil.getTextString( elementTextureCoordinates );
    if( ( string0 == null ) || string0.isEmpty() ) {
      ErrorLog.println( "CityGmlTextureCoordinates::getPolyline2d string0 is null" );
      return null;
    }

    String[] stringArray = StringUtil.parseSpaceToStrinng( string0 );
    int      uNumber   = stringArray.length;
    int      number    = uNumber / 2;

    // An odd token count returns null. For example, 8 tokens give 4 points, while 7 tokens would
    // give 3 points with one value left over.
    if( number * 2 != uNumber ) {
      ErrorLog.println( "CityGmlTextureCoordinates::getPolyline2d not even length=" + uNumber );
      return null;
    }
    if( number == 0 ) {
      ErrorLog.println( "CityGmlTextureCoordinates::getPolyline2d coordN is zero" );
      return null;
    }
    // A single point is only logged and not rejected, so a one-point polyline is still built and
    // returned.
    if( number == 1 ) {
      Chk.wrt( "CityGmlTextureCoordinates::getPolyline2d coordN is one" );
    }

    double coordinatesX[] = new double[ number ];
    double coordinatesY[] = new double[ number ];

    int  uCount = 0;
    // uCount walks the token array in pairs, so point ii takes token 2*ii as x and token 2*ii+1 as
    // y.
    for( int ii = 0; ii < number; ii ++ ) {
      coordinatesX[ ii ] = StringUtil.parseDouble( stringArray[ uCount ] );
      uCount ++;
      coordinatesY[ ii ] = StringUtil.parseDouble( stringArray[ uCount ] );
      uCount ++;
    }
    Polyline2d polyline2d = new Polyline2d( number,coordinatesX,coordinatesY );
    if( polyline2d.size() == 1 ) {
      Chk.wrt( ")CityGmlTextureCoordinates::getPolyline2d polyline2d.size is one" );
    }
    return polyline2d;
  }

} // ----- end of class CityGmlTextureCoordinates-----
