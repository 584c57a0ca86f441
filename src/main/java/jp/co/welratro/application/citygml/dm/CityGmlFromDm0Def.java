package jp.co.welratro.application.citygml.dm;

/**
* DMデータからCityGMLを作成する際に使う、CityGMLの地物省略名の定義
*/
public class CityGmlFromDm0Def
{
    /**
    * CityGMLの地物省略名
    *
    * 建築物
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_BLDG = "bldg";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_URF = "urf";
    /**
    * CityGMLの地物省略名
    *
    * 土地利用
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_LUSE = "luse";
    /**
    * CityGMLの地物省略名
    *
    * 橋梁
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_BRID = "brid";
    /**
    * CityGMLの地物省略名
    *
    * 隧道
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_TUN = "tun";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_TRAN = "tran";
    /**
    * CityGMLの地物省略名
    *
    * 水部
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_WTR = "wtr";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_URO = "uro";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_UPS = "ups";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_GEN = "gen";
    /**
    * CityGMLの地物省略名
    *
    * 植生
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_VEG = "veg";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_FRN = "frn";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_CONS = "cons";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_DEM = "dem";
    /**
    * CityGMLの地物省略名
    */
    public static final String CITY_GML_FEATURE_ABBREVIATION_CSV = "csv";
}
