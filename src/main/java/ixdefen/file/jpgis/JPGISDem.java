/*
 * Holds a digital elevation model as an array of 3D points. From those points it derives a cached
 * bounding box, a first reference point, a closed outline at the lowest height and per-point draw
 * colours. The constructor computes the bounding box at once. transformBL2XY rewrites the point
 * coordinates in place and then rebuilds the box, so a box or outline taken before that call
 * describes the old coordinates. draw2D culls first by the box and then point by point, and fills
 * the colours lazily on its first run; the 3D line proxy is handed in by setLinesProxy and swapped
 * by replaceLinesProxy once a scene is attached.
 */
package ixdefen.file.jpgis;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/*
 * JPGIS DEM（数値標高モデル）
 *
 */
public class JPGISDem
extends JPGISGeom
{
    /**
     * The five kinds from TYPE_DEM to TYPE_ETC are the ones isValidAttribute accepts; TYPE_NO_DATA
     * is a known kind that it rejects without logging.
     */
    public static final String TYPE_DEM = "地表面";
    public static final String TYPE_DSM = "表層面";
    public static final String TYPE_SEA = "海水面";
    public static final String TYPE_LAKE = "内水面";
    public static final String TYPE_ETC = "その他";
    public static final String TYPE_NO_DATA = "データなし";

    public static final double MINUS_9999_METER = -9999.0;

    /**
     * Point radius passed to DrawUtil.drawPoint for each visible point in draw2D.
     */
    private static final int DRAW_RADIUS = 1;

    /**
     * Elevation points, changed in place by transformBL2XY; null entries are skipped by every loop
     * in this class, and getPoint returns this same array reference.
     */
    private Point3s[] point3s;

    /**
     * Parallel to point3s by index and filled once by initColor; an entry stays null where its
     * point is null.
     */
    private Color[] colorDraw;
    /**
     * Null until resetBoundingBox runs on a non-null point array; draw2D and createPolyline3d
     * return early while it is null.
     */
    private Rect3d boundingBox;
    private LinesProxy linesProxyTuple;  // 3D用のプロキシ



    public
    JPGISDem( Point3s[] point3s )
    {
        // Marks the geometry as 3D and not editable, with no feature attached; a feature must be
        // set through setJpgisFeature before draw2D or getAttrInfo, both of which dereference it.
        super( true, false, null ); // 3D

        this.point3s = point3s;

        // Computing the box here lets culling and the outline work before any transform; a null
        // array leaves the box null.
        resetBoundingBox();

        return;
    }



    void
    delete()
    {
        // The base delete detaches the scene; here the proxy reference is then dropped.
        super.delete();

        if( this.linesProxyTuple != null ){
            this.linesProxyTuple = null;
        }

        return;
    }



    public final Point3d
    createReferPoint()
    {
        if( this.point3s != null ){
            // Returns a new Point3d copied from the first non-null point, so callers can change it
            // without touching point3s; returns null when the array is null or holds only nulls.
            for( int idx = 0; idx < this.point3s.length; idx++ ){
                if( this.point3s[idx] != null ){
                    return( new Point3d( this.point3s[idx].x, this.point3s[idx].y, this.point3s[idx].z ) );
                }
            }
        }

        return( null );
    }  // createReferPoint()



    public final Polyline3d
    createPolyline3d()
    {
        if( this.boundingBox == null){
            return( null );
        }

        // Traces the box's footprint at minZ as a closed ring of five vertices, the last repeating
        // the first; a box spanning x 0..10 and y 0..20 gives (0,0),(10,0),(10,20),(0,20),(0,0).
        Polyline3d	polyline3d = new Polyline3d( 5 );

        polyline3d.add(boundingBox.minX,boundingBox.minY,boundingBox.minZ);
        polyline3d.add(boundingBox.maxX,boundingBox.minY,boundingBox.minZ);
        polyline3d.add(boundingBox.maxX,boundingBox.maxY,boundingBox.minZ);
        polyline3d.add(boundingBox.minX,boundingBox.maxY,boundingBox.minZ);
        polyline3d.add(boundingBox.minX,boundingBox.minY,boundingBox.minZ);

        return( polyline3d );
    }



    /*################################################################*/

    /*	JPGISGeomから継承したメソッド	*/

    public void
    setLinesProxy(
    LinesProxy         linesProxyTuple )
    {
        // Must be called before replaceLinesProxy, which otherwise logs and returns without doing
        // anything.
        this.linesProxyTuple = linesProxyTuple;

        return;
    }  // setLinesProxy()



    public void
    replaceLinesProxy()
    {
        if( this.jpgisScene == null ){
            return;  // まだ作成されていない
        }
        if( this.linesProxyTuple == null ){
            Chk.wrt( "JPGISDem::replaceLinesProxy null linesProxyTuple" );
            return;
        }

        int	sceneType = this.getSceneType();

        LinesProxy	linesProxyTupleNew;
        // Asks the scene for a replacement built from the current proxy, with dimension 3 or 2
        // taken from the 3D flag. The old proxy is deleted only after a non-null replacement comes
        // back, so on failure the existing proxy stays in use.
        linesProxyTupleNew = this.jpgisScene.replaceLinesProxy(
            this.linesProxyTuple,
            (this.is3D()) ? 3 : 2,
            12 );
        if( linesProxyTupleNew == null ){
            return;
        }

        this.linesProxyTuple.delete();
        this.linesProxyTuple = linesProxyTupleNew;

        return;
    }  // replaceLinesProxy()



    void
    setShiftDiplay( double u )
    {
        if( this.isDeleted() ){
            return;
        }

        if( this.linesProxyTuple == null ){
            return;
        }

        return;
    }



    protected void
    updateLinesProxy()
    {
        if( this.isDeleted() ){
            return;
        }

        if( this.linesProxyTuple == null ){
            return;
        }

        return;
    }  // updateLinesProxy()



    public int
    getSceneType()
    {
        return( 4 );
    }  // getSceneType()



    public Rect3d
    getBoundingBox()
    {
        return( this.boundingBox );
    }  // getBoundingBox()



    public AttrInfo
    getAttrInfo()
    {
        // Reaches the feature's attribute info through JPGISGeom; throws NullPointerException if
        // no feature has been set.
        AttrInfo attrInfo = super.getAttrInfo();

        return( attrInfo );
    }  // getAttrInfo()



    /*	JPGISGeomから継承したメソッド	*/

    void
    draw2D(
    Rect2d	rect2d,
    boolean	renderPass,
    boolean	isPrint,
    double	matrix[][],
    Graphics	graphics )
    {
        if( (this.boundingBox == null) || (this.point3s == null) ){
            return;
        }

        // Skips the whole model when its 2D extent misses the view rectangle, before any colour
        // work or per-point test.
        if( !boundingBox.isIntersect2D(
            rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY ) ){
            return;
        }

        // Colours are built on the first draw rather than in the constructor, because initColor
        // needs the attached feature's local name.
        if( this.colorDraw == null ){
            this.initColor();
        }

        for( int idx = 0; idx < this.point3s.length; idx++ ){
            if( this.point3s[idx] == null ){
                continue;
            }

            // Only points inside rect2d are drawn, each in the colour stored at the same index.
            if( !rect2d.isInside( point3s[idx].x, point3s[idx].y ) ){
                continue;
            }

            graphics.setColor( this.colorDraw[idx] );

            DrawUtil.drawPoint(
                point3s[idx].x, point3s[idx].y,
                0, DRAW_RADIUS,
                matrix, graphics );
        }  // for( int idx = 0; idx < this.point3s.length; idx++ )

        return;
    }  // draw2D()



    private void
    initColor()
    {
        if( this.point3s == null ){
            return;
        }

        // Colour lookup uses the feature's local name, so a feature must be attached before the
        // first draw.
        String	jpgisFeatureName = this.getJpgisFeature().getLocalName();

        String[]	strKey = new String[1];
        String[]	strValue = new String[1];

        // One key/value pair serves every point: the key names the point-kind attribute and the
        // value is rewritten for each point.
        strKey[0] = new String( "DEM構成点種別" );

        this.colorDraw = new Color[this.point3s.length];
        for( int idx = 0; idx < this.point3s.length; idx++ ){
            if( this.point3s[idx] == null ){
                continue;
            }

            // Each point's source must be a String naming its kind; any other type fails this cast
            // with ClassCastException.
            strValue[0] = (String)this.point3s[idx].getSource();

            this.colorDraw[idx] = JPGISColor.getColor2D(
                jpgisFeatureName, strKey, strValue );
        }  // for( int idx = 0; idx < this.point3s.length; idx++ )

        return;
    }  // initColor()



    void
    transformBL2XY(
    boolean	jgd2tokyo,
    int		posXY )
    {
        if( this.point3s == null ){
            return;
        }

        PointBLH	blh;
        for( int idx1 = 0; idx1 < this.point3s.length; idx1++ ){
            if( this.point3s[idx1] == null ){
                continue;
            }

            // When jgd2tokyo is set, each point first goes through TKY2JGD.Tokyo97toITRF94, which
            // takes y before x; if that fails, the point keeps its input coordinates and is still
            // projected.
            if( jgd2tokyo ){
                blh = new PointBLH();

                if( TKY2JGD.Tokyo97toITRF94(
                    this.point3s[idx1].y, this.point3s[idx1].x, blh ) ){
                    this.point3s[idx1].x = blh.getDegreeX();
                    this.point3s[idx1].y = blh.getDegreeY();
                }else{
                    Chk.wrt( "JPGISDem::transformBL2XY fail BL2BL" );
                }
            }

            // Projects with zone posXY and reads the result from BL2XY's static coordinateX and
            // coordinateY right after the call, so no other projection may run in between; a
            // failed projection only logs and leaves the point as it was.
            if( BL2XY.calcXYDegree(
                this.point3s[idx1].x, this.point3s[idx1].y, posXY ) ){
                this.point3s[idx1].x = BL2XY.coordinateX;
                this.point3s[idx1].y = BL2XY.coordinateY;
            }else{
                Chk.wrt( "JPGISDem::transformBL2XY fail BL2XY" );
            }
        }  // for( int idx1 = 0; idx1 < this.point3s.length; idx1++ )

        // The coordinates changed in place, so the cached box is rebuilt; colours are left alone
        // because they depend on each point's source, not its position.
        this.resetBoundingBox();

        return;
    }  // transformBL2XY()



    private void
    resetBoundingBox()
    {
        if( this.point3s == null ){
            return;
        }

        // Starts from a fresh Rect3d each time, so an array holding only nulls yields an
        // unexpanded box rather than keeping the old one.
        Rect3d	rect3d = new Rect3d();
        for( int idx = 0; idx < this.point3s.length; idx++ ){
            if( this.point3s[idx] == null ){
                continue;
            }

            rect3d.expand(
                this.point3s[idx].x, this.point3s[idx].y, this.point3s[idx].z,
                true );
        }

        this.boundingBox = rect3d;

        return;
    }  // resetBoundingBox()



    public void
    storeState( Hashtable	hashtable )
    {
        Chk.wrt( "JPGISDem::restoreState" );

        return;
    }  // storeState()



    public Point3s[]
    getPoint()
    {
        return( this.point3s );
    }  // getPoint()



    /**
     * JPGISデータとして有効な地形を表現しているオブジェクトか否かを調べます。
     *
     * @param ptr 調べる対象
     * @return 有効な地形の場合真、それ以外の場合偽を返します。
     */
    public static final boolean
    isJpgisDem( Object	ptr )
    {
        if( ptr == null ){
            return( false );
        }

        // Only Point3s instances count; any other object, an array included, yields false.
        if( ptr instanceof Point3s ){
            return( true );
        }

        return( false );
    }  // isJpgisDem()



    /**
     * 文字列が　DEM種別　として有効なものか否かを検査します。
     *
     * @param string 調べる文字列
     * @return 有効な場合真、それ以外の場合偽を返します。
     */
    public static final boolean
    isValidAttribute( String	string )
    {
        if( string == null ){
            return( false );
        }

        // Exact, case-sensitive match through compareTo; for example 地表面 returns true.
        if( string.compareTo( TYPE_DEM ) == 0 ){
            return( true );
        }
        if( string.compareTo( TYPE_DSM ) == 0 ){
            return( true );
        }
        if( string.compareTo( TYPE_SEA ) == 0 ){
            return( true );
        }
        if( string.compareTo( TYPE_LAKE ) == 0 ){
            return( true );
        }
        if( string.compareTo( TYPE_ETC ) == 0 ){
            return( true );
        }

        // These two known no-value kinds are rejected quietly; only a string that matches nothing
        // is logged before false is returned.
        if( string.compareTo( TYPE_NO_DATA ) == 0 ){
            return( false );
        }

        if( string.compareTo( "UNKNOWN" ) == 0 ){
            return( false );
        }

        Chk.wrt( "JPGISDem::isValidAttribute string=[" +string +"]" );

        return( false );
    }  // isValidAttribute()



}
