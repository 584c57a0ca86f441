/*
 * A NodeSet keyed by type code, layer code and dimension, the three fields searchNifSet matches
 * on. It is always built solid and pickable, so lines get no dashed mask at construction.
 */
package ixdefen.j3d.loader;

import org.jogamp.vecmath.Color3f;

public class NIFSet
    extends NodeSet
{
    /** 次元値セット */
    public static final int DIMENSION_TIN = 1;
    public static final int DIMENSION_2D = 2;
    public static final int DIMENSION_3D = 3;
    
    /** 種類番号 */
    int typeCode;
    
    /** レイヤーコード */
    int layerCode;
    
    /** 次元 */
    int dimension;

    public NIFSet(int _typeCode, int _layerCode, int _dimension,
                  Color3f color, boolean line)
    {
        super(color, line, true, true);
        typeCode = _typeCode;
        layerCode = _layerCode;
        dimension = _dimension;
    }
}
