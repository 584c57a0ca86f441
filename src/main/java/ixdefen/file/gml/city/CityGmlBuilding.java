/*
 * Wraps a Building element so that every feature query inherited from CityGmlFeature runs on it.
 */
package ixdefen.file.gml.city;

import org.w3c.dom.Element;

public class CityGmlBuilding extends CityGmlFeature {
    CityGmlBuilding(Element elementFeature) {
        super( elementFeature );
    }



}
