/*
 * Wraps one element that holds texture coordinates. On initialize it finds the first
 * textureCoordinates child, parses it into a CityGmlTextureCoordinates and registers it in a
 * caller-supplied map, keyed by the ring reference without its leading '#'. Construction only
 * stores the URL and the element, so initialize must be called before the map holds anything.
 */
package ixdefen.file.gml.city;

import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;

/**
 *  CityGmlTexCoordList
 */

public class CityGmlTexCoordList {
  //---[data]---
  private String                stringUrl;
  private Element               elementTexCoordList;
  //---[end of data]---
  //---------------------------------------------------------------------------
  CityGmlTexCoordList( String stringUrl0, Element elm ) {
    stringUrl           = stringUrl0;
    elementTexCoordList = elm;
  }

  /**
   * Returns false and leaves the map untouched when the child element is missing or its ring id is
   * null or empty. A repeated ring id replaces the earlier entry, as HashMap.put does.
   */
  boolean initialize( HashMap textureMap_ ) {
    Element elementTexCoord =
            XMLUtil.getFirstElement( elementTexCoordList,"textureCoordinates" );
    if( elementTexCoord == null ) {
      ErrorLog.println( "CityGmlTexCoordList::initialize elementTextureCoordinates is null" );
      return false;
    }
    CityGmlTextureCoordinates coodinates = new CityGmlTextureCoordinates(elementTexCoord );
    String stringID = coodinates.getRingWithoutSharp();
    if( ( stringID == null ) || stringID.isEmpty() ) {
      ErrorLog.println( "CityGmlTexCoordList::initialize stringID is null" );
      return false;
    }
    textureMap_.put( stringID,coodinates );
    return true;
  }
}
