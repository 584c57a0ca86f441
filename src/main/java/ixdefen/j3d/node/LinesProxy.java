package ixdefen.j3d.node;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Offset;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.GeometryUpdater;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.PointArray;
import org.jogamp.vecmath.Vector3d;

/**
 * <p>タイトル: LinesProxy</p>
 * LineStripArray または PointArray 用のProxyです。
 */
public class LinesProxy extends GeometryProxy implements GeometryUpdater{

    /**
     * LineStripArray または PointArray
     */
    private GeometryArray geometryArray;

    /**
     * 共通オフセットを差し引いた頂点座標（頂点数×3）
     */
    private float[] offsetCoord = null;

    /**
     * GeometryUpdaterinterfaceにて使用される出力転写用のバッファ
     */
    private float[] updateCoord;

    /**
     * 線・・isLine == true
     * 点・・isLine == false
     */
    private boolean isLine = true;

    /**
     * コンストラクタです。
     * @param proxyGroup プロキシ全体を束ねるグループノード
     * @param isLine 線なら true、点なら false
     */
    public LinesProxy(ProxyGroup proxyGroup, boolean isLine) {
        super(proxyGroup);
        this.isLine = isLine;
        return;
    }//end of コンストラクタ LinesProxy(ProxyGroup, boolean)

    /**
     * 参照を解放します。
     */
    @Override
    public void tearDown() {
        super.tearDown();
        // Like the base class, this only drops references. The geometry stays in the group.
        this.geometryArray = null;
        offsetCoord = null;   
        return;
    }//end of tearDown()

    /**
     *     deleteメソッドです。
     */
    @Override
    public void delete() {
        // The geometry must be removed before super.delete() clears proxyGroup.
        if (geometryArray != null) {
            proxyGroup.removeGeometry(geometryArray);
            geometryArray = null;
        }//if this.geometryArray is not null
        offsetCoord = null;
        super.delete();
        return;
    }//end of メソッド delete()

    /**
     * 描画しないようにします。
     */
    public void setDrawOff() {
        // With coordinates null, the next updateDraw keeps the geometry and moves all its vertices
        // to the default position.
        changed = true;
        offsetCoord = null;
        return;
    }//end of メソッド setDrawOff()

    /**
     * 点の座標を設定します。
     * @param x double
     * @param y double
     * @param z double
     * @param zOffset double
     */
    public void setCoordinate(double x, double y, double z, double zOffset) {
        if (isLine) {
            ErrorLog.println("LinesProxy::setCoordinate not point");
            return;
        } else {
            changed = true;
            // Point mode holds exactly 3 floats. An existing array is reused when its length
            // already matches.
            if (offsetCoord == null || offsetCoord.length != 3) {
                offsetCoord = new float[3];
            }
            Vector3d offset = Offset.getCommonOffset();
            // The common offset is subtracted in double before the float cast to keep precision.
            // For example, 123456.789 with offset 123000 leaves 456.789, which a float can hold.
            offsetCoord[0] = (float) (x - offset.x);
            offsetCoord[1] = (float) (y - offset.y);
            offsetCoord[2] = (float) (z + zOffset - offset.z);
            return;
        }//if (isLine)
    }//end of メソッド setCoordinate(double, double, double, double)

    /**
     * 配列の座標を設定します。
     * @param count int
     * @param x double[]
     * @param y double[]
     * @param z double[]
     * @param zOffset double
     */
    public void setCoordinate (int count, double[] x
            , double[] y, double[] z, double zOffset) {

        // Set before the early returns, so too few points still hide the previous drawing on the
        // next update.
        changed = true; // must do changed = true in top.
        if (isLine) {
            // Lines need at least 2 points and points at least 1. Fewer clears the coordinates,
            // which hides the drawing.
            if (count < 2) { // not enough points count
                offsetCoord = null;
                return;
            }
        } else {
            if (count < 1) { // not enough points count
                offsetCoord = null;
                return;
            }
        }//if(isLine)

        // Example: count 4 needs 12 floats. x, y and any z must hold at least count values.
        int len = count * 3;
        if (offsetCoord == null || offsetCoord.length != len) {
            offsetCoord = new float[len];
        }

        Vector3d offset = Offset.getCommonOffset();
        
        if (z != null) {
            int index = 0;
            for (int i = 0; i < count; i++) {
                offsetCoord[index++] = (float) (x[i] - offset.x);
                offsetCoord[index++] = (float) (y[i] - offset.y);
                offsetCoord[index++] = (float) (z[i] + zOffset - offset.z);
            }//for i
        } else {
            //z が無い場合は高さ -999.0 を用いる。
            int index = 0;
            // Each vertex gets height -999.0 plus zOffset.
            for (int i = 0; i < count; i++) {
                offsetCoord[index++] = (float) (x[i] - offset.x);
                offsetCoord[index++] = (float) (y[i] - offset.y);
                offsetCoord[index++] = (float) ((-999.0D) + zOffset - offset.z);
            }//for i
        }//if (z != null)
        return;
    }//end of メソッド setCoordinate(int, double[], double[], double[], double)

    /**
     * polyline の座標を設定します。
     * @param polyline Polyline3d
     * @param zOffset double
     */
    public void setCoordinate(Polyline3d polyline, double zOffset) {

        changed = true; // must do changed = true in top.
        if (polyline == null) {
            offsetCoord = null;
            return;
        }

        int count = polyline.npoints;
        if (isLine) {
            if (count < 2) { // not enough points count
                offsetCoord = null;
                return;
            }
        } else {
            if (count < 1) { // not enough points count
                offsetCoord = null;
                return;
            }
        }//if(isLine)

        double x[] = polyline.xpoints;
        double y[] = polyline.ypoints;
        // Here zpoints must hold at least npoints values. Unlike the array overload, there is no
        // fallback height.
        double z[] = polyline.zpoints;

        int len = count * 3;
        if (offsetCoord == null || offsetCoord.length != len) {
            offsetCoord = new float[len];
        }

        Vector3d offset = Offset.getCommonOffset();

        int index = 0;
        for (int i = 0; i < count; i++) {
            offsetCoord[index++] = (float) (x[i] - offset.x);
            offsetCoord[index++] = (float) (y[i] - offset.y);
            offsetCoord[index++] = (float) (z[i] + zOffset - offset.z);
        }//for i
        return;
    }//end of メソッド  setCoordinate(Polyline3d, double)

    /**
     * レンダリングします。
     * @param position 視点位置
     */
    @Override
    public void updateDraw(Vector3d position) {

        // Does nothing unless a setter marked a change since the last draw.
        if (!changed) {
            return;
        }//if changed == false
        changed = false;

        Vector3d offset = Offset.getCommonOffset();
        
        if (offsetCoord == null) {
            //座標が無い場合は、既存の頂点をすべてデフォルト位置へ移す。
            if (geometryArray != null) {
                // The vertex count is kept. Every vertex collapses onto the single point
                // (DEFAULT_X, DEFAULT_Y, DEFAULT_Z) minus the offset.
                int len = geometryArray.getVertexCount() * 3;
                float[] coord = new float[len];
                int index = 0;
                for (int i = 0; i < len / 3; i++) {
                    coord[index++] = (float)
                            (DEFAULT_X - offset.x);
                    coord[index++] = (float)
                            (DEFAULT_Y - offset.y);
                    coord[index++] = (float)
                            (DEFAULT_Z - offset.z);
                }//for i
                updateCoord = coord;
                geometryArray.updateData(this);
            }//if (geometryArray != null)
        } else {
            int len = offsetCoord.length / 3;
            int gcount = 0;
            if (geometryArray != null) {
                gcount = geometryArray.getVertexCount();
            }
            // The existing geometry is reused whenever it has at least as many vertices, so the
            // vertex count never shrinks.
            if (geometryArray != null && gcount >= len) {
                if (gcount != len) {
                    //既存の頂点数の方が多い場合は、残りを最後の頂点で埋める。
                    float[] coord = new float[gcount * 3];
                    int index = 0;
                    for (int i = 0; i < len; i++) {
                        coord[index] = offsetCoord[index];
                        index++;
                        coord[index] = offsetCoord[index];
                        index++;
                        coord[index] = offsetCoord[index];
                        index++;
                    }//for i

                    // The extra vertices repeat the last point. Example: gcount 5 and len 3 make
                    // vertices 4 and 5 copies of vertex 3, giving zero-length tail segments.
                    int left = gcount - len;
                    for (int i = 0; i < left; i++) {
                        coord[index] = coord[index - 3];
                        index++;
                        coord[index] = coord[index - 3];
                        index++;
                        coord[index] = coord[index - 3];
                        index++;
                    }//for i
                    updateCoord = coord;
                    geometryArray.updateData(this);
                } else {
                    // Sizes match, so the pending array is copied into the live buffer inside
                    // updateData.
                    updateCoord = offsetCoord;
                    geometryArray.updateData(this);
                }//if (gcount != len)
            } else {
                // The geometry grows: the old array is replaced by a new BY_REFERENCE one built on
                // offsetCoord itself.
                if (geometryArray != null) {
                    proxyGroup.removeGeometry(geometryArray);
                }//if (geometryArray != null)

                GeometryArray local = null;
                if (isLine) { 
                    // All points form one strip.
                    int[] stripCountArray = {len};
                    local = new LineStripArray(len,
                            GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE,
                            stripCountArray);
                } else {
                    local = new PointArray(
                            len,
                            GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE);
                }//if(isLine)

                geometryArray = local;
                //座標の更新に必要な能力を設定する。
                geometryArray.setCapability(8);
                geometryArray.setCapability(20);
                geometryArray.setCapability(0);
                geometryArray.setCapability(1);
                geometryArray.setCapability(17);
                geometryArray.setCapability(19);
                geometryArray.setCapability(21);

                geometryArray.setCoordRefFloat(offsetCoord);
                // Capabilities are set before the geometry is added, since they cannot be changed
                // once it is live.
                proxyGroup.addGeometry(geometryArray);
            }//if(geometryArray != null && gcount >= len)
            // After a rebuild, the geometry owns this array. Clearing it makes the next setter
            // allocate a new one instead of writing into the live buffer.
            offsetCoord = null;
        }//if(offsetCoord == null){
        return ;
    }//end of updateDraw()

    /**
     * updateDataメソッドです。
     * @param geometry Geometry
     */
    @Override
    public void updateData(Geometry geometry) {
        // Called back by Java 3D through updateData(this). Only the proxy's own geometry is
        // accepted.
        if (geometry != this.geometryArray) {
            ErrorLog.println("LinesProxy::updateData geometry not this");
            return;
        } else {
            if (updateCoord == null) {
                ErrorLog.println("LinesProxy::updateData null updateCoord");
                return;
            }
            float[] coordRef = geometryArray.getCoordRefFloat();
            int len = coordRef.length;
            // Copies only on an exact length match, then clears the pending buffer. Otherwise
            // nothing is changed.
            if (len == updateCoord.length) {
                System.arraycopy(updateCoord, 0, coordRef, 0, len);
                updateCoord = null;
            } else {
                ErrorLog.println(
                        "LinesProxy::updateData null updateCoord");
                return;
            }//if(len == updateCoord.length)
        }//if(geometry != this.geometryArray)
        return;
    }//end of メソッド updateData(Geometry)

}//end of LinesProxyクラス
