package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * 道路情報を表すクラス
 */
public class CityGmlRoad extends CityGmlFeature{

    /**
     * コンストラクタ
     * @param element 要素
     */
    CityGmlRoad(Element element){
        // Adds nothing to CityGmlFeature; the type only marks road features.
        super(element);
    }
}
