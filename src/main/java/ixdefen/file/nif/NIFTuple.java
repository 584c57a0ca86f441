/*
 * Holds a point's X, Y and Z coordinates on top of the element state from NIFElem, and keeps a
 * line-display proxy in step with them. Every coordinate or scene change ends with
 * updateLinesProxy. When getSceneType reports a different value than before the change,
 * replaceLinesProxy runs first. These hooks do nothing here and getSceneType returns 0, so
 * subclasses supply the display behavior. For undo, restoreState copies another tuple's state
 * back, and confirmState reports a coordinate mismatch.
 */
package ixdefen.file.nif;

import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * NIFTupleクラス
 *
 */
public abstract class NIFTuple extends NIFElem implements Cloneable {

  /** 位置情報 */
  /** 座標X */
  protected double coordX;
  /** 座標Y */
  protected double coordY; 
  /** 座標Z */
  protected double coordZ;

  /**
   * コンストラクタ
   * 
   * @param type
   *        データタイプ
   * @param oid
   *        OID
   * @param level
   *        タグレベル
   * @param x
   *        X座標
   * @param y
   *        Y座標
   * @param z
   *        Z座標
   * @param it3D
   *        3D表示ならtrue
   */
  public NIFTuple(
      int type,
      long oid,
      int level,
      double x,
      double y,
      double z,
      boolean it3D) {
    super(type, oid, level, it3D);
    this.coordX = x;
    this.coordY = y;
    this.coordZ = z;
  }

  /** クローンの作成 */
  public Object clone() {
    NIFTuple twin = (NIFTuple) super.clone();
    // The three coordinates are set explicitly on the twin so it starts at this tuple's position.
    twin.coordX = this.coordX;
    twin.coordY = this.coordY;
    twin.coordZ = this.coordZ;
    return twin;
  }

  /** 削除フラグ設定 */
  public void setDeleted(boolean delFlag) {
    super.setDeleted(delFlag);
  }

  /** Getter */
  public final double getCoordX() { return this.coordX; }
  /** Getter */
  public final double getCoordY() { return this.coordY; }
  /** Getter */
  public final double getCoordZ() { return this.coordZ; }

  /** 2次元座標へ変換 */
  public void setTo2D(){
    // The scene type is sampled before set3D(false) so that a change it causes can be detected;
    // the proxy is only rebuilt on a change but is refreshed either way.
    int prevType = getSceneType();
    // Z is overwritten with -999.0 before leaving 3D, so the previous Z is lost and nothing in
    // this class restores it.
    this.coordZ = -999.0;
    set3D(false);
    if (prevType != getSceneType()){
      replaceLinesProxy();
    }
    updateLinesProxy();
  }

  /**
   * 3次元座標へ変換
   */
  public void setTo3D(){
    // Same pattern as setTo2D, but this method itself changes no coordinate.
    int prevType = getSceneType();
    super.setTo3D();
    if (prevType != getSceneType()){
      replaceLinesProxy();
    }
    updateLinesProxy();
  }

  /**
   * Z座標を設定
   * 
   * @param zValue
   *          標高
   */
  public void setZ(double zValue){
    // Only Z changes and the scene type is not compared, so the proxy is refreshed but never
    // replaced here.
    this.coordZ = zValue;
    updateLinesProxy();
  }

  /**
   * XYZ座標を設定
   * 
   * @param xValue
   * @param yValue
   * @param zValue
   */
  public void setXYZ(double xValue, double yValue, double zValue){
    this.coordX = xValue;
    this.coordY = yValue;
    this.coordZ = zValue;
    updateLinesProxy();
  }

  /**
   * Nifインフォメーションの生成
   * 
   * @return
   *         NIFInfo
   */
  public NIFInfo createNifInfo() {
    return new NIFInfo(this.coordX, this.coordY, this.coordZ, this);
  }

  /**
   * Nifインフォメーションの更新
   * 
   * @param info
   *        NIFInfo
   */
  public void updateNifInfo(NIFInfo info) {
    info.update(this.coordX, this.coordY, this.coordZ, this);
  }
  //////////////////////J3D関係処理////////////////////////////////

  public void setLinesProxy(LinesProxy proxy){};

  /** 座標変更によるLinesProxy再生成 */
  public void replaceLinesProxy(){};

  /** LinesProxyの更新 */
  protected void updateLinesProxy(){};

  /** Scene Type */
  public int getSceneType(){
    // With this base value of 0, the before/after comparisons in this class never differ unless a
    // subclass overrides the method.
    return 0;
  }
  //////////////////////Undo用処理////////////////////////////////

  /**
   * 状態復元
   * 
   * @param that
   *        復旧対象NIFTuple
   */
  public void restoreState(NIFTuple that){
    // The type is read before super.restoreState so that a different scene type after restoring
    // triggers replaceLinesProxy; coordinates are copied before the refresh so the proxy sees the
    // restored position.
    int prevType = this.getSceneType();
    super.restoreState(that);
    this.coordX = that.coordX;
    this.coordY = that.coordY;
    this.coordZ = that.coordZ;
    if (prevType != this.getSceneType()){
      replaceLinesProxy();
    }
    updateLinesProxy();
  }

  /**
   * 状態遷移確認
   */
  public int confirmState(Object obj, CheckInfo checkInfo){
    if (obj == null) {
      ErrorLog.println("NIFTuple::confirmState null this object");
      return 0;
    }
    if (!(obj instanceof NIFTuple)) {
      ErrorLog.println("NIFTuple::confirmState not NIFTuple");
      return 0;
    }
    NIFTuple that = (NIFTuple) obj;
    // Exact != comparison: a Z of 10.0 against 10.0000001 returns 1, and a NaN coordinate always
    // counts as different, even against NaN.
    if (this.coordX != that.coordX ||
        this.coordY != that.coordY ||
        this.coordZ != that.coordZ){
      checkInfo.addInfo(0, NIFInfo.getMessage(this) + " " +
        Fmt.getCoord(this.coordX, this.coordY, this.coordZ, false),
        this, new Point3d(this.coordX, this.coordY, this.coordZ));
      // Returns 1 for the one mismatch checked here, and 0 for a match or, after logging, for a
      // null or non-NIFTuple argument.
      return 1;
    }
    return 0;
  }

  /**
   * アップシフトクリア
   */
  @Override
  public void clearUpShift(){
    // Nothing happens when the shift is already 0.0, which skips a needless proxy refresh.
    if (upShift != 0.0){
      super.clearUpShift();
      // Deleted tuples get no proxy refresh.
      if (!isDeleted()){
        updateLinesProxy();
      }
    }
  }

  /**
   * アップシフト インクリメント
   * 
   * @param delta
   *        更新量
   */
  @Override
  public void incrementUpShift(double delta){
    // Unlike clearUpShift, the refresh runs even for a zero delta or a deleted tuple.
    super.incrementUpShift(delta);
    updateLinesProxy();
  }

}
