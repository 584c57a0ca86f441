package ixdefen.file.obj;

import org.jogamp.vecmath.Point3d;

/**
 * ３次元設計ファイル出力用の頂点です。
 * 
 */
public class OBJVertex extends Point3d {
  /* 頂点番号  1 2 3 ... */
  private int number;

  /**
   * 頂点を生成します。
   * 
   * @param _number 頂点番号(1以上)
   * @param _x 西へ数メートル
   * @param _y 北へ数メートル
   * @param _z 高さメートル
   */
  public OBJVertex(int _number, double _x, double _y, double _z) {
    super(_x, _y, _z);
    // The number is the 1-based index used by face lines. OBJWriter sets it to this vertex's
    // position in its list.
    this.number = _number;
  }

  /**
   * 頂点番号を取得します。
   * 
   * @return 頂点番号
   */
  int getNumber() {
    return number;
  }


}
