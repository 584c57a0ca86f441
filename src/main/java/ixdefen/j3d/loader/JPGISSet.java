package ixdefen.j3d.loader;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Color3f;

/** JPGISの要素集合
*/
public class JPGISSet extends NodeSet {

   /****************/
    /* 定数
    /****************/
    /** 次元 TIN */
    public static final int DIMENSION_TIN     = 1;
    /** 次元 2D */
    public static final int DIMENSION_2D      = 2;
    /** 次元 3D */
    public static final int DIMENSION_3D      = 3;

    /** 種類 LINE */
    public static final int KIND_LINE         = 11;
    /** 種類 POINT */
    public static final int KIND_POINT     = 12;
    /** 種類 SYMBOL */
    public static final int KIND_SYMBOL     = 13;
    /** 種類 ANNOTATION_BOX */
    public static final int KIND_ANNOTATION_BOX     = 14;

   /****************/
    /* インスタンス変数
    /****************/
    /** 次元 */
    int dimension;
    /** 種類 LINE POINT SYMBOL ANNOTATION_BOX */
    int kind;
    /** 色 */
    Color3f color3f;

   /****************/
    /* コンストラクタ
    /****************/
    /** コンストラクタ
    *   @param  dimension   次元 TIN 2D 3D
    *   @param  kind        種類 LINE POINT SYMBOL ANNOTATION_BOX
    *   @param  color3f     色
    */
    public JPGISSet(int dimension,int kind,Color3f color3f,boolean drawTask) {

        // The second argument is false only for KIND_POINT and true for every other kind.
        super(color3f,kind != KIND_POINT,true,drawTask);

        this.dimension = dimension;
        this.kind = kind;
        this.color3f = color3f;

        // An unknown dimension is logged but kept, and construction still succeeds.
        switch(dimension) {
        case DIMENSION_TIN:
        case DIMENSION_2D:
        case DIMENSION_3D:
            break;
        default:
            ErrorLog.println("JPGISSet::JPGISSet dimension="+dimension);
            break;
        }

        // An unknown kind is logged and kept the same way. Kinds 11 to 14 never overlap dimensions
        // 1 to 3.
        switch(kind) {
        case KIND_LINE:
        case KIND_POINT:
        case KIND_SYMBOL:
        case KIND_ANNOTATION_BOX:
            break;
        default:
            ErrorLog.println("JPGISSet::JPGISSet kind="+kind);
            break;
        }
    }


   /****************/
    /* 次元
    /****************/
    /** 次元
    *   @return 次元 TIN 2D 3D
    */
    public final int getDimension() {
        return dimension;
    }

   /****************/
    /* 種類
    /****************/
    /** 種類
    *   @return 種類 LINE POINT SYMBOL ANNOTATION_BOX
    */
    public final int getKind() {
        return kind;
    }

}
