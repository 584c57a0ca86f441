package ixdefen.file.gml.city;

import org.w3c.dom.Element;

/**
 * 起伏情報を表すクラス
 */
public class CityGmlReliefFeature extends CityGmlFeature{

    /**
     * コンストラクタ
     * @param element 要素
     */
    CityGmlReliefFeature(Element element){
        // Adds nothing to CityGmlFeature; the type only marks relief features.
        super(element);
    }
}
