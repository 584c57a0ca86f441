package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * 土地利用情報を表すクラス
 */
public class CityGmlLandUse extends CityGmlFeature{

    /**
     * コンストラクタ
     * @param element 要素
     */
    CityGmlLandUse(Element element){
        // Adds nothing to CityGmlFeature; the type only marks land-use features.
        super(element);
    }
}
