/*
 * Extends Segment3d with an integer counter that starts at zero and changes only through
 * addValuie, and turns the inherited endpoint fields into a two-vertex Polyline3d.
 */
package ixdefen.geometry;

//========================================================
//   整数属性付き Segment3d (3次元線分)
//========================================================
public class Segment3i extends Segment3d {

  // 整数属性値
  private int value = 0;

  //-------------------------------
  //   コンストラクタ
  //-------------------------------
  public Segment3i(double initX, double initY, double initZ,
                                                        double termX, double termY, double termZ) {
    super(initX, initY, initZ, termX, termY, termZ);
  }

  //-------------------------------
  // 整数属性に加える
  //-------------------------------
  public void addValuie(int i) {
    value += i;
  }

  //-------------------------------
  // 整数属性の参照
  //-------------------------------
  public int getValue() {
    return value;
  }

  //-------------------------------
  //   Polyline3dの作成
  //-------------------------------
  @Override
  public Polyline3d createPolyline3d() {
    // The start point is added before the end point, so the polyline keeps the segment's
    // direction.
    Polyline3d polyline3d = new Polyline3d(2);
    polyline3d.add(initX, initY, initZ);
    polyline3d.add(termX, termY, termZ);
    return polyline3d;
  }
}
