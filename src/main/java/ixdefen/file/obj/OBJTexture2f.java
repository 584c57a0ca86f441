package ixdefen.file.obj;

import java.io.PrintStream;

import ixdefen.util.Fmt;

import org.jogamp.vecmath.TexCoord2f;

/**
 * Objファイル出力用のテクスチャ座標です。
 *
 */
public class OBJTexture2f extends TexCoord2f {

  /**
   * Each instance writes one vt line. Its number must equal that line's 1-based position among the
   * vt lines, because OBJ faces refer to texture coordinates by that order.
   */
  private static final long serialVersionUID = 1L;
  /* 小数点以下保存する桁数 */
  private static final int DECIMAL_PLACE_7 = 7;
  
  /* 頂点番号  1 2 3 ... */
  private int number;

  /**
   * テクスチャ座標を生成します。
   * 
   * @param _number 頂点番号(1以上)
   * @param _x テクスチャ座標S
   * @param _y テクスチャ座標T
   */
  public OBJTexture2f(int _number, float _x, float _y) {
    super(_x, _y);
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

  /**
   * OBJファイルに書き出し。
   * 
   * @param _writer FileWriter とか System.out とか
   */
  final void writeToObj(PrintStream _writer) {
    String str = "vt" + " " + Fmt.fmt(this.x, DECIMAL_PLACE_7);
    _writer.println(str + " " + Fmt.fmt(this.y, DECIMAL_PLACE_7));
  }
}
