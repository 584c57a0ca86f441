/*
 * Collects GeoTIFF GeoKey IDs, the EPSG codes 6668 to 6687 and a marker value for undefined
 * elevation samples as int and double constants. TIFElevReadInfo.getCoordSystemNumber compares the
 * stored ProjectedCSTypeGeoKey value against the EPSG constants to derive a system number.
 */
package ixdefen.file.tif;

/**
 * TIFの数値定義等
 */
public class TIFElevDef {
   
   //------------------------------------------------------------geo keysより
   // GTModelTypeGeoKey
   public static final int GTModelTypeGeoKey_1024 = 1024;
   
   // GTRasterTypeGeoKey
   // PixelIsArea, PixelIsPoint
   public static final int GTRasterTypeGeoKey_1025 = 1025;
   public static final int GTRasterTypeGeoKey_2025 = 1025;
   
   // GeogAngularUnitsGeoKey, 2054
   public static final int GeogAngularUnitsGeoKey_2054 = 2054;
   
   // ProjectedCSTypeGeoKey 3072
   // EPSG: 1〜19系
   public static final int ProjectedCSTypeGeoKey_3072 = 3072;
   /**
    * getCoordSystemNumber has no case for 6668, so this code gives 0 there.
    */
   public static final int EPSG_6668 = 6668;
   /**
    * 6669 through 6687 map in order to system numbers 1 through 19 in getCoordSystemNumber; for
    * example, 6677 gives 9.
    */
   public static final int EPSG_6669 = 6669;
   public static final int EPSG_6670 = 6670;
   public static final int EPSG_6671 = 6671;
   public static final int EPSG_6672 = 6672;
   public static final int EPSG_6673 = 6673;
   public static final int EPSG_6674 = 6674;
   public static final int EPSG_6675 = 6675;
   public static final int EPSG_6676 = 6676;
   public static final int EPSG_6677 = 6677;
   public static final int EPSG_6678 = 6678;
   public static final int EPSG_6679 = 6679;
   public static final int EPSG_6680 = 6680;
   public static final int EPSG_6681 = 6681;
   public static final int EPSG_6682 = 6682;
   public static final int EPSG_6683 = 6683;
   public static final int EPSG_6684 = 6684;
   public static final int EPSG_6685 = 6685;
   public static final int EPSG_6686 = 6686;
   public static final int EPSG_6687 = 6687;
   
   // ProjLinearUnitsGeoKey
   public static final int ProjLinearUnitsGeoKey_3076 = 3076;
   
   // VerticalUnitsGeoKey
   public static final int VerticalUnitsGeoKey_4099 = 4099;
   
   // UndefinedElevationGeoKey
   public static final int UndefinedElevationGeoKey_42113 = 42113;
   //-------------------------------------------------geo keysより終わり
   
   /**
    * 未定義値 IEEEの単精度浮動小数点数の値
    */
   public static final double TIFF_UNDEF_VALUE = -3.4028230607370965E38;
   
}
