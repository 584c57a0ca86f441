package ixdefen.file.dxf;

import java.util.Hashtable;

import ixdefen.geometry.BL2XY;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * DXFのエンティティ(点)クラスです。
 */
public class DXFTuple extends DXFEntity implements Cloneable {

    /**
     * 座標値X
     */
    protected double coordX;

    /**
     * 座標値Y
     */
    protected double coordY;

    /**
     * 座標値Z
     */
    protected double coordZ;

    /**
     * 線分プロキシ
     */
    protected LinesProxy linesProxyTuple;


    /**
     * コンストラクタ
     * @param x       X座標
     * @param y       Y座標
     * @param z       Z座標
     * @param colorNumber 色番号
     */
    public DXFTuple(double x, double y, double z, int colorNumber) {
        super(colorNumber);
        this.coordX = x;
        this.coordY = y;
        this.coordZ = z;
    }


    /**
     * コンストラクタ
     * @param x       X座標
     * @param y       Y座標
     * @param z       Z座標
     * @param colorNumber 色番号
     * @param dxfLayer 所属レイヤ
     */
    public DXFTuple(double x, double y, double z, int colorNumber, DXFLayer dxfLayer) {
        super(colorNumber, dxfLayer);
        this.coordX = x;
        this.coordY = y;
        this.coordZ = z;
    }


    /**
     * 状態をコピーします。
     * @return 自身状態のコピー。
     */
    public Object clone() {
        DXFTuple c = (DXFTuple)super.clone();
        c.coordX = this.coordX;
        c.coordY = this.coordY;
        c.coordZ = this.coordZ;
        return c;
    }


    /**
     * undo操作用に状態を記録します。
     * @param undoTable UNDOテーブルです。
     */
    public void storeState(Hashtable undoTable) {
        // Only the first snapshot per entity is kept. The layer's edit count rises only when
        // GeoStateEdit.isProcessEdit returns true, and that path needs a layer.
        if (undoTable.containsKey(this) == false) {
            DXFTuple clone = (DXFTuple)this.clone();
            undoTable.put(this, clone);
            if (GeoStateEdit.isProcessEdit()) {
                dxfLayer.getDxfData().incrementEditCount();
            }
        }
    }


    /**
     * undo操作用に状態を復元します。
     * @param dxfTuple UNDO記録されたオブジェクトです。
     */
    public void restoreState(DXFTuple dxfTuple) {
        super.restoreState(dxfTuple);
        this.coordX = dxfTuple.coordX;
        this.coordY = dxfTuple.coordY;
        this.coordZ = dxfTuple.coordZ;

        // A deleted entity has its proxy drawn off. Otherwise the restored coordinates are pushed
        // to the proxy.
        if (isDeleted()) {
            if (linesProxyTuple != null) {
                linesProxyTuple.setDrawOff();
            }
        }
        else {
            updateLinesProxy();
        }
    }


    /**
     * X座標を返します。
     * @return X座標
     */
    public final double getCoordX() {
        return this.coordX;
    }


    /**
     * Y座標を返します。
     * @return Y座標
     */
    public final double getCoordY() {
        return this.coordY;
    }


    /**
     * Z座標を返します。
     * @return Z座標
     */
    public final double getCoordZ() {
        return this.coordZ;
    }


    /**
     * 点が3次元情報を持つか否か判定します。
     *
     * @return 3次元情報を持つ(true)、平面情報(false)。
     */
    public final boolean is3D() {
        // A Z of -999.0 or below marks a planar point, so -999.0 is planar and -998.9 is 3D. The
        // same limit controls transformZ.
        return this.coordZ > -999.0;
    }


    /**
     * 変換式を適用します。
     *
     * @param transformMatrix 変換式
     */
    public void transform(double[][] transformMatrix) {
        // The matrix is a 2x3 affine matrix. Both results are computed before either coordinate is
        // assigned, so newY uses the original X.
        double newX = transformMatrix[0][0] * coordX
                    + transformMatrix[0][1] * coordY + transformMatrix[0][2];
        double newY = transformMatrix[1][0] * coordX
                    + transformMatrix[1][1] * coordY + transformMatrix[1][2];
        this.coordX = newX;
        this.coordY = newY;
    }


    /**
     * Z座標を変換します。
     * @param scale 倍率
     * @param depth オフセット(変換後距離)
     */
    public void transformZ(double scale, double depth) {
        //3次元情報を持つ点のみ変換します。
        if (this.coordZ > -999.0) {
            // This applies z' = z * scale + depth, so 10 * 2 + 5 gives 25. A planar point keeps
            // its marker value.
            this.coordZ = this.coordZ * scale + depth;
        }
    }


    /**
     * 座標を並行移動します。
     * @param dx X軸方向移動距離
     * @param dy Y軸方向移動距離
     * @param dz Z軸方向移動距離
     */
    public void translate(double dx, double dy, double dz) {
        this.coordX += dx;
        this.coordY += dy;
        // dz is added even when Z holds the planar marker.
        this.coordZ += dz;
    }


    /**
     * 座標をX軸方向に倍率変換します。
     * @param ratio 変換倍率
     */
    public void scaleX(double ratio) {
        this.coordX *= ratio;
    }


    /**
     * 座標をY軸方向に倍率変換します。
     * @param ratio 変換倍率
     */
    public void scaleY(double ratio) {
        this.coordY *= ratio;
    }


    /**
     * 座標をZ軸方向に倍率変換します。
     * @param ratio 変換倍率
     */
    public void scaleZ(double ratio) {
        // Z is scaled even when it holds the planar marker.
        this.coordZ *= ratio;
    }


    /**
     * 経緯度を平面直角座標系に変換します。
     *
     * @param zone 座標系ゾーン番号
     */
    void transformToXY(int zone) {
        // On failure the coordinates stay unchanged and nothing is reported.
        if (BL2XY.calcXYDegree(this.coordX, this.coordY, zone)) {
            this.coordX = BL2XY.coordinateX;
            this.coordY = BL2XY.coordinateY;
        }
    }


    /**
     * 座標を経緯度に変換します。
     * @param zone 座標系ゾーン番号
     * @param log  変換不可能時に報告するログです。
     * @return 変換に成功したときtrue、失敗したときfalse
     */
    public boolean transformXY2BL(int zone, Reportable log) {
        if (BL2XY.calcBL(this.coordX, this.coordY, zone)) {
            // X receives the longitude and Y the latitude, both in degrees. On failure a level-4
            // report is made and the coordinates are not changed.
            this.coordX = Math.toDegrees(BL2XY.radianL);
            this.coordY = Math.toDegrees(BL2XY.radianB);
        }
        else {
            if (log != null) {
                log.report(Reportable.WARNING,
                           "座標 東西=" +coordX +" 南北=" +coordY +"は変換できません");
            }
            return false;
        }
        return true;
    }


    /**
     * 判定対象オブジェクトがDXF点か否か判定します。
     *
     * @param object 判定対象オブジェクト
     * @return true DXFTupleの場合。
     *         false DXFTupleではない場合(null入力を含む)。
     */
    public static final boolean isDxfTuple(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof DXFTuple) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * 削除フラグを設定します。
     * @param value 表示＝false、削除＝true
     */
    public void setDeleted(boolean value) {
        super.setDeleted(value);
        if (value) {
            if (linesProxyTuple != null) {
                linesProxyTuple.setDrawOff();
            }
        }
        else {
            updateLinesProxy();
        }
    }


    /**
     * 点の線分プロキシを設定します。
     *
     * @param linesProxy 線分プロキシ
     */
    public void setLinesProxy(LinesProxy linesProxy) {
        this.linesProxyTuple = linesProxy;
    }


    /**
     * 線分プロキシの座標を更新します。
     */
    protected void updateLinesProxy() {
        // This does nothing while the entity is deleted or has no proxy. upShift is passed along
        // with the coordinates.
        if (isDeleted()) {
            return;
        }
        if (linesProxyTuple == null) {
            return;
        }

        linesProxyTuple.setCoordinate(coordX, coordY, coordZ, upShift);
    }


    /**
     * X,Y座標値を設定します。
     */
    public void setXY(double x, double y) {
        coordX = x;
        coordY = y;
        // The proxy is refreshed so the drawn point follows the new coordinates.
        updateLinesProxy();
    }


    /**
     * X,Y,Z座標値を設定します。
     */
    public void setXYZ(double x, double y, double z) {
        coordX = x;
        coordY = y;
        coordZ = z;
        updateLinesProxy();
    }


    /**
     * Z座標値を設定します。
     */
    public void setZ(double z) {
        coordZ = z;
        updateLinesProxy();
    }


    /**
     * 座標のPoint3dを返します。
     */
    public Point3d createPoint3d() {
        return new Point3d(coordX, coordY, coordZ);
    }

}
