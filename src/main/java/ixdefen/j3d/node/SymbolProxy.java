/*
 * Draws a symbol made of several polylines as one LineStripArray inside a ProxyGroup's shared
 * Shape3D. setCoordinate and setDrawOff only record pending vertex data and set the changed flag.
 * The next updateDraw removes the previous geometry from the group and, if data is pending, builds
 * a new array, adds it and drops the pending coordinates. delete and tearDown release both the
 * geometry and the buffers.
 */
package ixdefen.j3d.node;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Offset;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.vecmath.Vector3d;

/**
 * <p>タイトル: SymbolProxy</p>
 * 記号（複数の線）を一つの LineStripArray で描く Proxy です。
 */
public class SymbolProxy extends GeometryProxy {

    /**
     * 描画中のジオメトリ
     */
    private GeometryArray geometryArray;

    /**
     * 共通オフセットを差し引いた頂点座標
     */
    private float[] offsetCoord;

    /**
     * 線ごとの頂点数
     */
    private int[] stripCounts;

    /**
     * コンストラクタです。
     * @param proxyGroup 親のグループ
     */
    public SymbolProxy(ProxyGroup proxyGroup) {
        super(proxyGroup);
        return;
    }//end of コンストラクタ SymbolProxy(ProxyGroup)

    /**
     * 記号の線を設定します。2点未満の線は描きません。
     * @param polylines 記号の線
     */
    public void setCoordinate(Polyline3d[] polylines) {
        changed = true;
        offsetCoord = null;
        stripCounts = null;
        if (polylines == null) {
            return;
        }
        int lineCount = 0;
        int pointCount = 0;
        // The first pass only counts, so both arrays can be sized exactly. Polylines that are null
        // or have fewer than two points are skipped in both passes. Example: lines with 3, 1 and 4
        // points give lineCount 2, pointCount 7, an offsetCoord of 21 floats and stripCounts {3,
        // 4}.
        for (int i = 0; i < polylines.length; i++) {
            if (polylines[i] != null && polylines[i].npoints >= 2) {
                lineCount++;
                pointCount += polylines[i].npoints;
            }
        }
        // With no drawable line, offsetCoord stays null, so the next updateDraw only removes the
        // old geometry and draws nothing.
        if (lineCount == 0) {
            return;
        }
        Vector3d offset = Offset.getCommonOffset();
        offsetCoord = new float[pointCount * 3];
        stripCounts = new int[lineCount];
        int index = 0;
        int line = 0;
        for (int i = 0; i < polylines.length; i++) {
            Polyline3d polyline = polylines[i];
            if (polyline == null || polyline.npoints < 2) {
                continue;
            }
            stripCounts[line++] = polyline.npoints;
            for (int j = 0; j < polyline.npoints; j++) {
                // The common offset is subtracted in double before the cast to float. This keeps
                // the float values small, so they retain precision that large map coordinates
                // would lose.
                offsetCoord[index++] = (float) (polyline.xpoints[j] - offset.x);
                offsetCoord[index++] = (float) (polyline.ypoints[j] - offset.y);
                offsetCoord[index++] = (float) (polyline.zpoints[j] - offset.z);
            }
        }
        return;
    }//end of メソッド setCoordinate(Polyline3d[])

    /**
     * 描画しないようにします。
     */
    public void setDrawOff() {
        changed = true;
        offsetCoord = null;
        stripCounts = null;
        return;
    }//end of メソッド setDrawOff()

    /**
     * グループから自身とジオメトリを削除します。
     */
    @Override
    public void delete() {
        // The geometry is taken out of the shared Shape3D before the proxy is removed, so nothing
        // of this symbol remains drawn.
        if (geometryArray != null) {
            proxyGroup.removeGeometry(geometryArray);
            geometryArray = null;
        }
        offsetCoord = null;
        super.delete();
        return;
    }//end of メソッド delete()

    /**
     * 参照を解放します。
     */
    @Override
    public void tearDown() {
        super.tearDown();
        geometryArray = null;
        offsetCoord = null;
        return;
    }//end of メソッド tearDown()

    /**
     * 変更があればジオメトリを作り直します。
     * @param position 視点位置
     */
    @Override
    public void updateDraw(Vector3d position) {
        // Nothing is rebuilt unless a setter has run since the last update. The flag is reset
        // before the group check, so a missing group is reported only once per change.
        if (!changed) {
            return;
        }
        changed = false;
        if (proxyGroup == null) {
            ErrorLog.println("SymbolProxy::updateDraw null proxyGroup");
            return;
        }
        if (geometryArray != null) {
            proxyGroup.removeGeometry(geometryArray);
            geometryArray = null;
        }
        if (offsetCoord == null) {
            return;
        }
        // The vertex count is the float count divided by three; stripCounts tells the array where
        // one line ends and the next begins. For the 3-and-4 example, the array has 7 vertices
        // split into strips of 3 and 4.
        LineStripArray lineStripArray = new LineStripArray(offsetCoord.length / 3,
                GeometryArray.COORDINATES, stripCounts);
        lineStripArray.setCapability(GeometryArray.ALLOW_COUNT_READ);
        lineStripArray.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        lineStripArray.setCoordinates(0, offsetCoord);
        geometryArray = lineStripArray;
        proxyGroup.addGeometry(geometryArray);
        // The coordinates are dropped once copied into the array, so a further rebuild needs a new
        // setCoordinate call.
        offsetCoord = null;
        return;
    }//end of メソッド updateDraw(Vector3d)

}//end of SymbolProxyクラス
