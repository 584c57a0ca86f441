/*
 * A rectangular cell with grid indices that stores any number of objects in a growable array and
 * tracks the z range of every TriPoint added. traverse hands each stored object to a
 * TraverseFilter whose returned bit flags decide whether to collect it, remove it from the tile,
 * or stop early. The z range only widens; removals do not shrink it. Together with the x and y
 * bounds, it lets isIntersectForSegment3D test a 3D segment against the tile's box.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.Deletable;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

//===================================
//      タイルオブジェクト
//===================================
public class Tile2d {

  private double minX, minY;
  private double maxX, maxY;
  /**
   * These start inverted so that the first TriPoint sets both; until then maxZ is below minZ,
   * which isElevationValid reports as false.
   */
  private double minZ = Double.POSITIVE_INFINITY;
  private double maxZ = Double.NEGATIVE_INFINITY;
  private int indexX, indexY;

  // このタイルに含まれる Object配列
  private Object[] objectArray;
  private int objectCount;     // このタイルに含まれるオブジェクト数

  //------------------
  //   コンストラクタ
  //------------------
  Tile2d(int indexX, int indexY, double minX, double minY,
                                                   double maxX, double maxY, int number) {
    // A non-positive capacity is logged and replaced by 64, since doubling an empty array would
    // never grow it.
    if (number <= 0) {
      ErrorLog.println("Tile2d::Tile2d number="+number);
      number = 64;
    }
    this.indexX = indexX;
    this.indexY = indexY;
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
    objectArray = new Object[number];
    objectCount = 0;
  }


  //-------------------
  //    オブジェクトの消去
  //-------------------
  public Tile2d delete() {
    // Walks the whole capacity, not just objectCount, calling delete on Deletable entries and
    // clearing their slots; objectCount and the z range are not changed, and null is returned for
    // x = x.delete().
    final int count = objectArray.length;

    for (int i=0; i<count; i++) {
      if (objectArray[i] != null) {
        if (objectArray[i] instanceof Deletable) {
          ((Deletable)objectArray[i]).delete();
        }
        objectArray[i] = null;
      }
    }
    return null;
  }

  //-------------------------
  //   オブジェクトの追加
  //--------------------------
  final public void add(Object object) {
    // Capacity doubles when full, so adding stays amortised constant time; null objects are stored
    // and counted like any other.
    if (objectCount == objectArray.length) {  // 配列要素が満杯なら拡大
      increaseArray();
    }
    objectArray[objectCount] = object;
    objectCount++ ;
    //
    // このタイルに含まれるTriPointのZ範囲を計算
    //
    if (object != null) {
      // Only TriPoint objects widen the z range; other types leave it unchanged.
      if (object instanceof TriPoint) {
        TriPoint triPoint = (TriPoint)object;
        Point3d apex0 = triPoint.apex0;
        Point3d apex1 = triPoint.apex1;
        Point3d apex2 = triPoint.apex2;
        if (apex0.z < this.minZ) this.minZ = apex0.z;
        if (apex1.z < this.minZ) this.minZ = apex1.z;
        if (apex2.z < this.minZ) this.minZ = apex2.z;
        if (apex0.z > this.maxZ) this.maxZ = apex0.z;
        if (apex1.z > this.maxZ) this.maxZ = apex1.z;
        if (apex2.z > this.maxZ) this.maxZ = apex2.z;
      }
    }
  }

  // Object配列を拡大
  final private void increaseArray() {
    final int length = objectArray.length;
    Object[] newTemplates = new Object[length*2];
    for (int i=0; i<length; i++) {
      newTemplates[i] = objectArray[i];
    }
    objectArray = newTemplates;
  }

  // 何もしない（ログ出力のみ）
  final public void reset() {
    Chk.wrt("Tile2d::rest no meaning");
  }

  final public int getIndexX() {
    return indexX;
  }
  final public int getIndexY() {
    return indexY;
  }
  final public double getMinX() {
    return minX;
  }
  final public double getMinY() {
    return minY;
  }
  final public double getMaxX() {
    return maxX;
  }
  final public double getMaxY() {
    return maxY;
  }

  //-------------------------------------------------------
  //   含まれるオブジェクトのフィルタリングと集計
  //    selectedArray が null の時は
  //    集計しない
  //--------------------------------------------------------------
  // 戻り値 true=フィルタの指示による処理中断あり
  //        false=処理最後まで行った
  //--------------------------------------------------------------
  public final boolean traverse(
                        TraverseFilter traverseFilter,
                        boolean isDistinct,
                        ArrayList selectedArray ) {
    // Bit 1 of the filter result collects the object, bit 4 removes it from the tile, and bit 2
    // stops the traversal once the other two have been applied.
    if (objectCount == 0) return false;
    for (int i=0; i<objectCount; i++) {

      // オブジェクトのフィルター
      Object object = objectArray[i];
      final int acceptState = traverseFilter.acceptObject(object);

      if ((acceptState & 1) != 0) {
        if (selectedArray != null) {  // 該当オブジェクト集計する
          // contains is a linear search of selectedArray, so distinct collection costs time
          // proportional to that list's size for each object.
          if (isDistinct == true) {
            // すでに含まれる要素なら加えない
            if (selectedArray.contains(object) ==true) {

            }
            else {
              selectedArray.add(object);
            }
          }
          else {
            selectedArray.add(object);
          }
        }
      }
      if ((acceptState & 4) != 0) {
        // オブジェクト消滅の場合は、そのオブジェクトを削除して詰める
        for (int j=i+1; j<objectCount; j++) {
          objectArray[j-1] = objectArray[j];
        }
        objectCount--;
        objectArray[objectCount] = null;;
        i--;  // 詰めた次の要素を同じ位置で判定する
      }
      // Returns true right after the current object has been collected or removed, leaving later
      // objects unvisited.
      if ((acceptState & 2) != 0) {
        return true;  // 集計中断指示
      }
    }
    return false;  // 集計最後まで済
  }

  boolean isElevationValid() {
    // Stays false until at least one TriPoint has been added, because minZ and maxZ start
    // inverted.
    if (this.maxZ >= this.minZ) {
      return true;
    }
    else {
      return false;
    }
  }

  // 3次元線分が交差する可能性があれば true
  boolean isIntersectForSegment3D(Segment3d segment3d) {
    // The box is padded by 0.00001 on every side, so a segment lying on a face, or a flat tile
    // with minZ equal to maxZ, still gives the box some thickness.
    final double tolerance = 0.00001;  // 10μm
    Rect3d rect3d = new Rect3d(minX-tolerance, minY-tolerance, minZ-tolerance,
                                    maxX+tolerance, maxY+tolerance, maxZ+tolerance);
    return rect3d.isIntersectForSegment3D(segment3d.initX, segment3d.initY, segment3d.initZ,
                                       segment3d.termX, segment3d.termY, segment3d.termZ,
                                       true);
  }
}
