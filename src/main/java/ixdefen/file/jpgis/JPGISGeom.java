/*
 * Abstract base for the geometry attached to a JPGIS feature. It holds the feature link, the scene
 * link, a display up-shift, an opaque temporary slot and a byte of state flags. Subclasses supply
 * drawing, the reference point, the coordinate transform and state storage. The base answers
 * feature-derived queries such as colour, file name and attribute message by passing them to the
 * linked feature. The flags form a bit set in which 3D, editable, deleted, vector-mapped and
 * process-done each own one bit, so each setter changes only its own bit.
 */
package ixdefen.file.jpgis;

import java.awt.Graphics;
import java.util.Hashtable;

import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;

public abstract class JPGISGeom
implements Cloneable, Comparable
{
    protected static final byte FLAGS_IS_3D = 0x01;
    /**
     * Declared int, unlike the other flags; the compound |= and &= on the byte field narrow the
     * result back to byte implicitly, so it mixes freely with the byte constants.
     */
    protected static final int FLAGS_IS_EDITABLE = 0x02;

    protected static final byte FLAGS_IS_DELETED = 0x04;

    protected static final byte FLAGS_IS_VECTOR_MAPPED = 0x08;
    protected static final byte FLAGS_IS_PROCESS_DONE = 0x10;


    /**
     * 対応するJPGISFeature
     */
    protected JPGISFeature jpgisFeature;

    protected JPGISScene jpgisScene;


    /**
     * Opaque per-object slot for callers; clone shares the same reference with the copy.
     */
    private Object    temporary;

    /**
     * 表示の上昇量
     */
    protected float	upShift;

    /**
     * 状態フラグ
     */
    protected byte	flags;



    JPGISGeom( boolean is3D, boolean isEditable, JPGISFeature jpgisFeature )
    {
        // flags starts at zero, so only the 3D and editable bits can be set by construction.
        this.jpgisFeature = jpgisFeature;
        this.set3D( is3D );
        this.setEditable( isEditable );
    }



    abstract void setShiftDiplay( double u );


    abstract void draw2D(
    Rect2d	rect2d,
    boolean	renderPass,
    boolean	isPrint,
    double	dMatrix[][],
    Graphics	graphics );


    public abstract Point3d createReferPoint();


    abstract void transformBL2XY(
    boolean	jgd2tokyo,
    int		posXY );



    public abstract void
    storeState(
    Hashtable	hashtable );


    public Object
    clone()
    {
        JPGISGeom	jpgisGeom;
        try{
            // Object.clone already copies every field shallowly, so the feature and the temporary
            // object are shared with the copy; because the class implements Cloneable, the catch
            // is not reached in practice.
            jpgisGeom = (JPGISGeom)super.clone();

        }catch(CloneNotSupportedException e){
            throw new InternalError();
        }

        jpgisGeom.flags = this.flags;

        jpgisGeom.jpgisScene = this.jpgisScene;

        return( jpgisGeom );
    }  // clone()



    /**
     * 使用済みのメモリを清掃、解放する。
     */
    void
    delete()
    {
        // Only the scene link is dropped; the deleted flag is separate and is set through
        // setDeleted.
        this.jpgisScene = null;

        return;
    }  // delete()

    public JPGISFeature
    getJpgisFeature()
    {
        return( this.jpgisFeature );
    }  // getJpgisFeature()


    /**
     * 指定されたJPGISFeatureに変更します。
     *
     */
    public void
    setJpgisFeature(
    JPGISFeature		jpgisFeature )
    {
        this.jpgisFeature = jpgisFeature;

        return;
    }  // setJpgisFeature()



    public final boolean isDeleted()
    {
        if( (this.flags & FLAGS_IS_DELETED) != 0 ){
            return( true );
        }else{
            return( false );
        }
    }  // isDeleted()



    /**
     * フラグ操作関数
     * @param flag 設定する値
     */
    public void
    setDeleted( boolean flag )
    {
        if( flag == true ){
            this.flags |= FLAGS_IS_DELETED;
        }else{
            // ~FLAGS_IS_DELETED is an int with every bit set except 0x04, so the AND clears bit 2
            // and keeps all the others.
            this.flags &= (~FLAGS_IS_DELETED);
        }
        return;
    }  // setDeleted()



    /**
     * @return 明示的に3次元コンポーネントにしているときtrue
     */
    public final boolean
    is3D()
    {
        if( (this.flags & FLAGS_IS_3D) != 0 ){
            return(true);
        }else{
            return(false);
        }
    }  // is3D()



    public final void
    set3D( boolean flag )
    {
        if( flag){
            this.flags |= FLAGS_IS_3D;
        }else{
            this.flags &= ~FLAGS_IS_3D;
        }

        return;
    }  // set3D()



    public void
    setTo3D()
    {
        this.flags |= FLAGS_IS_3D;

        return;
    }  // setTo3D()



    /**
     * @return ベクターマップ済みのときtrue。
     */
    public final boolean
    isVectorMapped()
    {
        if( (this.flags & FLAGS_IS_VECTOR_MAPPED) != 0 ){
            return(true);
        }else{
            return(false);
        }
    }  // isVectorMapped()



    /**
     * ベクターマップ済みのフラグを設定します
     */
    public final void
    setVectorMapped()
    {
        this.flags |= FLAGS_IS_VECTOR_MAPPED;
        return;
    }  // setVectorMapped()



    public final boolean
    isProcessDone()
    {
        if( (this.flags & FLAGS_IS_PROCESS_DONE) != 0 ){
            return( true );
        }else{
            return( false );
        }
    }  // isProcessDone()



    public void
    setProcessDone( boolean	flag )
    {
        if( flag == true ){
            this.flags |= FLAGS_IS_PROCESS_DONE;
        }else{
            this.flags &= ( ~FLAGS_IS_PROCESS_DONE );
        }

        return;
    }  // setProcessDone()



    public final void
    setJpgisScene(
    JPGISScene	jpgisScene )
    {
        // A null scene is logged but still stored, so later callers see no scene.
        if( jpgisScene == null ){
            Chk.wrt( "JPGISGeom::setJpgisScene null scene" );
        }

        this.jpgisScene = jpgisScene;

        return;
    }  // setJpgisScene()



    public final JPGISScene
    getJpgisScene()
    {
        return( this.jpgisScene );
    }  // getJpgisScene()


    /**
     * 対応するJPGISFeatureの属性メッセージを返す
     */
    public String
    getAttributeMessage()
    {
        // Unlike the guarded getters further down, this method and getAttrInfo dereference the
        // feature directly and throw NullPointerException when none is set.
        return( this.jpgisFeature.getAttributeMessage() );
    }



    public String
    getAttributeString( String	charaName )
    {
        // Returns null for every name at this level.
        return( null );
    }



    public AttrInfo
    getAttrInfo()
    {
        return( this.jpgisFeature.getAttrInfo() );
    }



    /**
     * 編集可能なときtrue
     */
    public final boolean
    isEditable()
    {
        if( (this.flags & FLAGS_IS_EDITABLE) != 0 ){
            return( true );
        }else{
            return( false );
        }
    }  // isEditable()



    public void
    setEditable( boolean	flag )
    {
        if( flag ){
            this.flags |= FLAGS_IS_EDITABLE;
        }else{
            this.flags &= ~FLAGS_IS_EDITABLE;
        }

        return;
    }  // setEditable()



    public void
    clearUpShift()
    {
        this.upShift = 0.0f;

        return;
    }  // clearUpShift()



    void
    setUpShift( double	dU )
    {
        // Stored as a float, so precision drops: setUpShift(0.1) followed by getUpShift() yields
        // 0.10000000149011612.
        this.upShift = (float)dU;

        return;
    }  // setUpShift()



    /**
     * 表示上昇量を加える。
     */
    public void
    incrementUpShift( double	dU )
    {
        // Adds in float precision, so many small increments build up float rounding error.
        this.upShift += (float)dU;

        return;
    }  // incrementUpShift()

    public double
    getUpShift()
    {
        return( this.upShift );
    }  // getUpShift()



    public void
    restoreState( JPGISGeom	jpgisGeom )
    {
        // Copies only the flag bits from the other geometry; feature, scene and up-shift stay as
        // they are.
        this.flags = jpgisGeom.flags;

        return;
    }  // restoreState()



    public double
    getShiftDisplay()
    {
        return( 0.0 );
    }  // getShiftDisplay()



    public void
    setTemporary( Object o )
    {
        this.temporary = o;

        return;
    }  // setTemporary()



    public Object
    getTemporary()
    {
        return( this.temporary );
    }  // getTemporary()



    /*################################################################*/



    public int
    compareTo( Object	target )
    {
        // Every path returns 0, so all geometries compare equal and a stable sort leaves them in
        // input order.
        if( target == null ){
            return( 0 );
        }

        if( !(target instanceof JPGISGeom) ){
            return( 0 );
        }

        JPGISGeom component = (JPGISGeom)target;


        return( 0 );
    }  // compareTo()



    /**
     * 対応するJPGISFeatureから描画の際の色情報を取得
     *
     */
    public final Color3f
    getColor3fDraw()
    {
        if( this.jpgisFeature != null ){
            return( this.jpgisFeature.getColor3fDraw() );
        }

        return( null );
    }  // getColor3fDraw()



    /**
     * 対応するJPGISFeatureのファイル名を取得する
     */
    public final String
    getFileName()
    {
        if( this.jpgisFeature != null ){
            return( this.jpgisFeature.getFileName() );
        }

        return( null );
    }  // getFileName()



    /**
     * 対応するJPGISFeatureの代表名を取得
     */
    public final String
    getRepresentName()
    {
        if( this.jpgisFeature != null ){
            return( this.jpgisFeature.getRepresentName() );
        }

        // Returns the empty string rather than null when no feature is linked, unlike
        // getColor3fDraw and getFileName.
        return( "" );
    }  // getRepresentName()



}
