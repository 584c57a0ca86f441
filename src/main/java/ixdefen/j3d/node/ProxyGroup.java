/*
 * Collects GeometryProxy objects that all draw into one Shape3D, so every proxy's geometry shares
 * that shape's Appearance. Proxies register with addProxy and move their GeometryArray objects in
 * and out of the shape through addGeometry and removeGeometry. updateDraw passes the viewpoint to
 * each registered proxy in registration order, and clearProxy deletes them all. tearDown drops
 * every reference, after which the geometry methods only log. The list methods are synchronized on
 * the group; the geometry methods are not.
 */
package ixdefen.j3d.node;

import java.util.ArrayList;

import ixdefen.util.ErrorLog;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Vector3d;

/**
 * <p>タイトル: ProxyGroup</p>
 * 一つの Shape3D に GeometryArray を登録する GeometryProxy を束ねるグループです。
 * 表示属性は Shape3D の Appearance を共有します。
 */
public class ProxyGroup extends Group {

    /**
     * ジオメトリの登録先
     */
    private Shape3D shape3D;

    /**
     * 登録された GeometryProxy
     */
    private ArrayList<GeometryProxy> proxyList = new ArrayList<GeometryProxy>();

    /**
     * コンストラクタです。
     * @param shape3D ジオメトリの登録先（ALLOW_GEOMETRY_WRITE が必要）
     */
    public ProxyGroup(Shape3D shape3D) {
        this.shape3D = shape3D;
        // The capability must be set before the group goes live; it lets the Shape3D child be read
        // back later.
        setCapability(Group.ALLOW_CHILDREN_READ);
        addChild(shape3D);
        return;
    }//end of コンストラクタ ProxyGroup(Shape3D)

    /**
     * Proxy を登録します。
     * @param proxy GeometryProxy
     */
    public synchronized void addProxy(GeometryProxy proxy) {
        proxyList.add(proxy);
        return;
    }//end of メソッド addProxy(GeometryProxy)

    /**
     * Proxy の登録を外します。
     * @param proxy GeometryProxy
     */
    public synchronized void removeProxy(GeometryProxy proxy) {
        // A proxy that was never added, or was already removed, is only logged. ArrayList.remove
        // matches with equals and removes the first match only.
        if (!proxyList.remove(proxy)) {
            ErrorLog.println("ProxyGroup::removeProxy not found");
        }
        return;
    }//end of メソッド removeProxy(GeometryProxy)

    /**
     * すべての Proxy とそのジオメトリを外します。
     */
    public synchronized void clearProxy() {
        // The loop runs over a copy of the list, so it is not disturbed if a proxy's delete calls
        // back into removeProxy. The list is then cleared in any case.
        GeometryProxy[] array = proxyList.toArray(new GeometryProxy[proxyList.size()]);
        for (int i = 0; i < array.length; i++) {
            array[i].delete();
        }
        proxyList.clear();
        return;
    }//end of メソッド clearProxy()

    /**
     * ジオメトリを Shape3D に追加します。
     * @param geometryArray GeometryArray
     */
    public void addGeometry(GeometryArray geometryArray) {
        if (shape3D == null) {
            ErrorLog.println("ProxyGroup::addGeometry null shape3D");
            return;
        }
        // Shape3D は最初に空のジオメトリを一つ持つので、それを置き換える
        if (shape3D.numGeometries() == 1 && shape3D.getGeometry(0) == null) {
            shape3D.setGeometry(geometryArray);
        } else {
            shape3D.addGeometry(geometryArray);
        }
        return;
    }//end of メソッド addGeometry(GeometryArray)

    /**
     * ジオメトリを Shape3D から外します。
     * @param geometryArray GeometryArray
     */
    public void removeGeometry(GeometryArray geometryArray) {
        if (shape3D == null) {
            ErrorLog.println("ProxyGroup::removeGeometry null shape3D");
            return;
        }
        shape3D.removeGeometry(geometryArray);
        return;
    }//end of メソッド removeGeometry(GeometryArray)

    /**
     * 登録された Proxy をすべて描画更新します。
     * @param position 視点位置
     */
    public synchronized void updateDraw(Vector3d position) {
        int size = proxyList.size();
        for (int i = 0; i < size; i++) {
            proxyList.get(i).updateDraw(position);
        }
        return;
    }//end of メソッド updateDraw(Vector3d)

    /**
     * 参照を解放します。
     */
    public synchronized void tearDown() {
        // Unlike clearProxy, this calls tearDown on each proxy rather than delete, and then nulls
        // shape3D. After that, addGeometry and removeGeometry only log.
        for (int i = 0; i < proxyList.size(); i++) {
            proxyList.get(i).tearDown();
        }
        proxyList.clear();
        shape3D = null;
        return;
    }//end of メソッド tearDown()

}//end of ProxyGroupクラス
