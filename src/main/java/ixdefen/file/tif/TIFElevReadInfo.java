/*
 * Holds what reading an elevation TIFF found: the image rectangle, pixel pitch, the
 * ProjectedCSTypeGeoKey value and the count of defined points. The constructor and setters are
 * package-private, so only code in ixdefen.file.tif fills it, and other packages read it through
 * the public getters. Fields start as null or -1, meaning not found. The rectangle and pitch
 * getters log through ErrorLog when a value is still unset, but they do not throw.
 */
package ixdefen.file.tif;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

/**
 * 標高TIFEL読込で発見した情報
 */
public class TIFElevReadInfo {

   /**
    * Null until setRect2dImage is called; getRect2dImage then logs and returns null.
    */
   private Rect2d rect2dImage = null;

   /**
    * Any pitch at or below zero counts as not found; the getters log it but still return it, so
    * callers must check the sign.
    */
   private double pitchX = -1.0; //マイナスなら未発見という意味
   private double pitchY = -1.0;
   
   /**
    * ProjectedCSTypeGeoKeyの値（EPSGコード） -1は未設定
    */
   private int value_ProjectedCSTypeGeoKey_3072 = -1;
   
   /**
    * 不定値（未定）でない点の数
    */
   private int countPoint = -1;
   
   TIFElevReadInfo() {
      
      ;
   }

   /**
    * The corners go to Rect2d in the order given, without any ordering check here.
    */
   void setRect2dImage( double x0, double y0, double x1, double y1 ) {
      
      rect2dImage = new Rect2d( x0, y0, x1, y1 );
   }
   
   /**
    * @return rect2dImage
    */
   public Rect2d getRect2dImage() {
      
      if( rect2dImage != null ) {
         
         // Callers get rect2dImage.clone() rather than the field itself.
         return (Rect2d)rect2dImage.clone();
      }
      else {
         
         ErrorLog.println( "TIFElevReadInfo::getRect2dImage rect2dImage is null" );
         return null;
      }
   }
   
   void setPitch( double pitchX, double pitchY ) {
      
      this.pitchX = pitchX;
      this.pitchY = pitchY;
   }
   
   /**
    * @return pitchX
    */
   public double getPitchX() {
      
      if( pitchX <= 0.0 ) ErrorLog.println( "TIFElevReadInfo::getPitchX pitchX = " + pitchX );
      return pitchX;
   }
   
   /**
    * @return pitchY
    */
   public double getPitchY() {
      
      if( pitchY <= 0.0)  ErrorLog.println( "TIFElevReadInfo::getPitchY pitchY = " + pitchY );
      return pitchY;
   }

   /**
    * @param value_ProjectedCSTypeGeoKey_3072 セットする value_ProjectedCSTypeGeoKey_3072
    */
   void setProjectedCSTypeGeoKey_3072( int value_ProjectedCSTypeGeoKey_3072 ) {
      
      this.value_ProjectedCSTypeGeoKey_3072 = value_ProjectedCSTypeGeoKey_3072;
   }
   
   /**
    * @return EPSGコードに対応する系番号（1〜19）　該当なしは0
    */
   public int getCoordSystemNumber() {
      
      // EPSG 6669 maps to 1 and so on up to 6687 for 19; 6668, the initial -1 and any other value
      // give 0.
      switch( value_ProjectedCSTypeGeoKey_3072 ) {
      
         case TIFElevDef.EPSG_6669: return 1;
         case TIFElevDef.EPSG_6670: return 2;
         case TIFElevDef.EPSG_6671: return 3;
         case TIFElevDef.EPSG_6672: return 4;
         case TIFElevDef.EPSG_6673: return 5;
         case TIFElevDef.EPSG_6674: return 6;
         case TIFElevDef.EPSG_6675: return 7;
         case TIFElevDef.EPSG_6676: return 8;
         case TIFElevDef.EPSG_6677: return 9;
         case TIFElevDef.EPSG_6678: return 10;
         case TIFElevDef.EPSG_6679: return 11;
         case TIFElevDef.EPSG_6680: return 12;
         case TIFElevDef.EPSG_6681: return 13;
         case TIFElevDef.EPSG_6682: return 14;
         case TIFElevDef.EPSG_6683: return 15;
         case TIFElevDef.EPSG_6684: return 16;
         case TIFElevDef.EPSG_6685: return 17;
         case TIFElevDef.EPSG_6686: return 18;
         case TIFElevDef.EPSG_6687: return 19;
         default: return 0;
      }
   }
   
   /**
    * countPointをセットする
    * @param countPoint
    */
   void setCountPoint( int countPoint ) {
      
      this.countPoint = countPoint;
   }
   
   /**
    * countPointを返す
    * @return countPoint
    */
   public int getCountPoint() {
      
      // Stays -1 until setCountPoint is called, which tells "not counted" apart from a count of
      // zero.
      return this.countPoint;
   }
}
