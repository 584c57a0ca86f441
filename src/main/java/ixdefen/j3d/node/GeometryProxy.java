package ixdefen.j3d.node;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * GeometryProxy は、GeometryArray を作成して ProxyGroup に接続し、
 * 描画を行うクラスの基底クラスです。
 */
abstract public class GeometryProxy {

    /**
     * 複製による設定を行うかのフラグです。
     */
    protected static final boolean BY_COPYING = false;

    /**
     * デフォルトX座標位置
     */
    protected static final double DEFAULT_X = 0.0D;

    /**
     * デフォルトY座標位置
     */
    protected static final double DEFAULT_Y = 0.0D;

    /**
     * デフォルトZ座標位置
     */
    protected static final double DEFAULT_Z = 1000000.0D;

    /**
     * 親のグループを参照します。<br>
     */
    protected ProxyGroup proxyGroup = null;

    /**
     * 描画内容が変更されたかのフラグ<br>
     */
    protected boolean changed = false;

    /**
     * コンストラクタです。グループに自身を登録します。<br>
     * @param proxyGroup 親のグループ
     */
    public GeometryProxy(ProxyGroup proxyGroup) {
        // The reference is stored even when it is null. Such a proxy is never registered, and
        // delete() would then dereference null.
        this.proxyGroup = proxyGroup;
        if (proxyGroup != null) {
            proxyGroup.addProxy(this);
        } else {
            ErrorLog.println("GeometryProxy::GeometryProxy null proxyGroup");
        }
        return ;
    }//end of コンストラクタ GeometryProxy(ProxyGroup)

    /**
     * 参照を解放します。<br>
     */
    public void tearDown() {
        // This only drops the reference. The proxy stays registered in the group, unlike with
        // delete().
        proxyGroup = null;
        return;
    }//end of メソッド tearDown()

    /**
     * グループから自身を削除します。<br>
     */
    public void delete() {
        // Needs a non-null group. After one delete the group is null, so a second call cannot
        // work.
        proxyGroup.removeProxy(this);
        proxyGroup = null;
        return;
    }//end of メソッド  delete()

    /**
     * getterです。<br>
     * @return changed
     */
    public final boolean isChanged() {
        return changed;
    }//end of メソッド isChanged() 

    /**
     * getterです。<br>
     * @return proxyGroup
     */
    public final ProxyGroup getProxyGroup() {
        return proxyGroup;
    }//end of メソッド getProxyGroup() 

    /**
     * レンダリングします。
     * @param position 視点位置
     */
    abstract public void updateDraw(Vector3d position);

}//end of GeometryProxyクラス
