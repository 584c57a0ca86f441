package ixdefen.geometry;

import org.jogamp.vecmath.Point3d;

/**
 * Receives points one at a time, each together with an attached object.
 */
public interface PointProcessable {
  /**
   * 点を登録する
   * @param p 登録する点の座標
   * @param obj 登録する点の持つ属性等
   */
  public void addPoint(Point3d p, Object obj);

}
