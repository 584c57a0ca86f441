/*
 * Pairs each EDEMPoint with the coordinate at the same index and builds a colored Point3c array,
 * with the color chosen from the point's integer attribute. Both methods run the same input
 * checks: both arrays must be non-null, non-empty and of equal length, or an error is logged and
 * null returned. The hue method maps the attribute onto a ten-step color ramp. The special method
 * uses a fixed color table in which precision also decides the color for attribute 0.
 */
package ixdefen.file.edem;

import java.awt.Color;

import ixdefen.geometry.Point3c;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;

import org.jogamp.vecmath.Point3d;

public class EDEMPointUtil {

  public static Point3c[] createPoint3cForAttributeHue( EDEMPoint[] edemPoint, Point3d[] point3dXy) {
    if( edemPoint == null || edemPoint.length == 0) {
      ErrorLog.println( "EDEMPointUtil::createPoint3cForAttributeHue edemPoint is null");
      return null;
    }
    if( point3dXy == null || point3dXy.length == 0) {
      ErrorLog.println( "EDEMPointUtil::createPoint3cForAttributeHue point3dXy is null");
      return null;
    }
    if( edemPoint.length != point3dXy.length) {
      ErrorLog.println( "EDEMPointUtil::createPoint3cForAttributeHue edemPoint.length = " + edemPoint.length +
          " not same point3dXy.length = " + point3dXy.length);
      return null;
    }

    // Ten ramp entries spaced evenly over [0,1] with ratio = ii / 9: ii 0 gives 0.0, ii 3 gives
    // 0.333…, ii 9 gives 1.0; ColorUtil turns each ratio into a packed RGB int.
    int[] rgbs = new int[ 10];
    for( int ii = 0; ii < rgbs.length; ii ++) {
      double ratio = 1.0 / (rgbs.length - 1) * ii;
      rgbs[ ii] = ColorUtil.getRgbFromZeroOne( ratio);
      Chk.wrt( "EDEMPointUtil::createPoint3cForAttributeHue ii = " + ii + " ratio = " + ratio + " rgb = " + rgbs[ ii]);
    }
    Point3c[] point3cs = new Point3c[ edemPoint.length];
    for( int ii = 0; ii < edemPoint.length; ii ++) {
      int attribute = edemPoint[ ii].getAttributeInt();
      // Attributes outside 0..9, such as -1 or 12, fall back to the last ramp color rgbs[9]
      // instead of indexing out of bounds.
      if( attribute < 0 || attribute >= rgbs.length) {
        Chk.wrt( "EDEMPointUtil::createPoint3cForAttributeHue unknwon attribute = " + attribute);
        attribute = rgbs.length - 1;
      }
      // Element ii takes x, y and z from point3dXy[ii], so the two arrays must be in the same
      // point order.
      point3cs[ ii] = new Point3c( point3dXy[ ii].x, point3dXy[ ii].y, point3dXy[ ii].z, rgbs[ attribute]);
    }
    return point3cs;
  }

  public static Point3c[] createPoint3cForAttributeSpecial( EDEMPoint[] edemPoint, Point3d[] point3dXy) {
    if( edemPoint == null || edemPoint.length == 0) {
      ErrorLog.println( "EDEMPointUtil::createPoint3cForAttributeSpecial edemPoint is null");
      return null;
    }
    if( point3dXy == null || point3dXy.length == 0) {
      ErrorLog.println( "EDEMPointUtil::createPoint3cForAttributeSpecial point3dXy is null");
      return null;
    }
    if( edemPoint.length != point3dXy.length) {
      ErrorLog.println( "EDEMPointUtil::createPoint3cForAttributeSpecial edemPoint.length = " + edemPoint.length +
          " not same point3dXy.length = " + point3dXy.length);
      return null;
    }

    Point3c[] point3cs = new Point3c[ edemPoint.length];
    for( int ii = 0; ii < edemPoint.length; ii ++) {
      int attribute = edemPoint[ ii].getAttributeInt();
      int precision = edemPoint[ ii].getPrecisionInt();

      Color color;
      switch( attribute) {
      case 0:
        // Attribute 0 splits on precision: exactly 1 gives green, and any other precision gives
        // FileColor.COLOR_BROWN.
        color = precision == 1 ? Color.green : FileColor.COLOR_BROWN;
        break;
      case 1:
        color = Color.yellow;
        break;
      case 2:
        color = Color.blue;
        break;
      case 3:
        color = Color.cyan;
        break;
      // Attributes 4 and 5 reuse the colors of 2 and 3, blue and cyan.
      case 4:
        color = Color.blue;
        break;
      case 5:
        color = Color.cyan;
        break;
      case 8:
        color = Color.lightGray;
        break;
      case 9:
        color = Color.darkGray;
        break;
      // Attributes 6 and 7 and any value outside 0..9 land here, are logged, and are drawn black.
      default:
        ErrorLog.println( "EDEMDataUtil::createShpData unknown attribute = " + attribute);
        color = Color.black;
        break;
      }
      point3cs[ ii] = new Point3c( point3dXy[ ii].x, point3dXy[ ii].y, point3dXy[ ii].z, color.getRGB());
    }
    return point3cs;
  }

}
