/*
 * Represents a 3D line segment as two Point3d references plus an optional source object, and
 * answers plan-view (XY) queries on it: nearest point, nearer end, planar length and endpoint
 * coincidence. The getters return the stored points themselves, and setZ changes those points in
 * place, so the changes show to anyone else holding them. clone copies both points but keeps the
 * same source reference. getNearestPoint reads its result from static fields that Geom2d fills, so
 * it must read them right after that call.
 */
package ixdefen.geometry;

import java.io.PrintStream;

import ixdefen.util.Fmt;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

//=========================================================
//    Segment3p (3次元線分) Point3dペアで表現
//=========================================================
public class Segment3p implements Cloneable {

  private Point3d init;         // 始点
  private Point3d term;         // 終点
  private Object source;        // 由来オブジェクト

  //------------------
  //   コンストラクタ
  //------------------
  public Segment3p(Point3d init, Point3d term) {
    // The points are kept by reference, so if the caller later moves them, this segment moves too.
    this.init = init;
    this.term = term;
  }

  public Segment3p(Point3d init, Point3d term, Object source) {
    this.init = init;
    this.term = term;
    this.source = source;
  }

  //----------------------------------
  //  クローンの作成
  //----------------------------------
  @Override
  public Object clone() {
    try {
      Segment3p clone = (Segment3p)super.clone();
      // The points are cloned so that the copy's endpoints can be changed, for example by setZ,
      // without affecting the original; the source object stays shared.
      clone.init = (Point3d)this.init.clone();
      clone.term = (Point3d)this.term.clone();
      clone.source = this.source;
      return clone;
    } catch(CloneNotSupportedException e) {
      // can't happen
      throw new InternalError();
    }
  }

  //----------------------
  //   オブジェクトの消去
  //----------------------
  public Segment3p delete() {
    // Drops every reference and returns null so callers can write seg = seg.delete(); afterwards
    // the getters return null and methods that read the points throw NullPointerException.
    init = null;
    term = null;
    source = null;
    return null;
  }

  //-------------------
  //   指定データの参照
  //--------------------------
  final public Point3d getInit() {  // 始点
    return this.init;
  }
  final public Point3d getTerm() {  // 終点
    return this.term;
  }
  final public Object getSource() {   // 由来
    return this.source;
  }
  final public void setSource(Object object) {
    this.source = object;
  }

  //==========================================
  //  内容をプリントする （デバッグ用）
  //==========================================
  final public void dump(PrintStream out, int indent) {
    Util.printIndent(out, indent);
    System.out.println("Segment3p::dump init="+this.init);
    System.out.println("Segment3p::dump term="+this.term);
  }

  //-----------------------------------------
  //   内容を文字列に変換する （測量座標系）
  //-----------------------------------------
  public String getStringSurvey(boolean meterToYen) {
    StringBuffer buf = new StringBuffer();
    buf.append("(");

    // Survey output puts y before x: a point with x=10, y=20 prints as (20, 10, z). Each value is
    // formatted by Fmt.fmt with the meterToYen flag.
    buf.append("("+Fmt.fmt(this.init.y, meterToYen)+", "+Fmt.fmt( this.init.x, meterToYen)
                                    +", "+Fmt.fmt( this.init.z, meterToYen)+")");
    buf.append("-");
    buf.append("("+Fmt.fmt(this.term.y, meterToYen)+", "+Fmt.fmt( this.term.x, meterToYen)
                                    +", "+Fmt.fmt( this.term.z, meterToYen)+")");

    buf.append(")");
    return buf.toString();
  }

  //-----------------------------------------------------
  //   線分上の最近接点 (X,Y) を返し、距離を返す
  //-----------------------------------------------------
  public double getNearestPoint(double x, double y, Point2d point) {
    // Geom2d leaves the nearest point in its static intersectionX and intersectionY fields rather
    // than returning it, so they are read right after this call.
    Geom2d.getNearestPoint(x, y, this.init.x, this.init.y, this.term.x, this.term.y);

    point.x = Geom2d.intersectionX;  // メンバーに格納された交点座標を参照
    point.y = Geom2d.intersectionY;

    // The plan distance from (x, y) to the nearest point is returned, and the point itself is
    // written into the caller's Point2d.
    double dX = point.x - x;
    double dY = point.y - y;
    // 最近接点距離を返す
    return Math.sqrt(dX*dX + dY*dY);
  }

  //--------------------------------------------
  //  指定点が term より init に近ければ true
  //--------------------------------------------
  public boolean isNearToInit(double pX, double pY) {
    double init_pX = pX - this.init.x;
    double init_pY = pY - this.init.y;
    double term_pX = pX - this.term.x;
    double term_pY = pY - this.term.y;
    // Squared distances are compared, so no square root is needed, and a point at equal distance
    // from both ends counts as near to init. Example: init (0,0), term (4,0), point (2,1) gives 5
    // for both, so the result is true.
    double d2_i = (init_pX*init_pX + init_pY*init_pY);
    double d2_t = (term_pX*term_pX + term_pY*term_pY);

    if (d2_i <= d2_t) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Length in the XY plane only, with z ignored: (0,0,0) to (3,4,10) gives 5.
   */
  public final double getLength2D() {
    double dX = this.term.x - this.init.x;
    double dY = this.term.y - this.init.y;
    return Math.sqrt(dX*dX + dY*dY);
  }

  //----------------------
  //   Polyline3dの作成
  //----------------------
  public Polyline3d createPolyline3d() {
    // Coordinates are passed as values, so the polyline does not share this segment's Point3d
    // objects.
    Polyline3d polyline3d = new Polyline3d(2);
    polyline3d.add(this.init.x, this.init.y, this.init.z);
    polyline3d.add(this.term.x, this.term.y, this.term.z);
    return polyline3d;
  }

  //-----------------------------------
  //   Z を指定値に書き換え
  //-----------------------------------
  public void setZ(double z) {
    // Changes the Point3d objects in place, so any other holder of these points sees the new z.
    this.init.setZ(z);
    this.term.setZ(z);
  }

  //-----------------------------------------------
  //  始点/終点が指定座標の近傍にあれば true
  //-----------------------------------------------
  public boolean isSameInitOrTerm(double x, double y) {
    // Only x and y are compared, with whatever nearness Geom2d.isSame applies; init is checked
    // before term.
    if (Geom2d.isSame(x, y, this.init.x, this.init.y)) {
      return true;
    }
    else if (Geom2d.isSame(x, y, this.term.x, this.term.y)) {
      return true;
    }
    else {
      return false;
    }
  }
}
