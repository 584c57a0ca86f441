package ixdefen.geometry;

/**
 * Rect3d utility
 * 境界ボックス３次元
 */

public class Rect3dUtil
{
    /**
     * ２つの境界ボックスが重なる領域を求める
     * 
     * @param rectA
     * @param rectB 
     * @return 重なる領域
     */
    static public Rect3d getIntersection( Rect3d rectA, Rect3d rectB )
    {
        // A null rectA throws NullPointerException; rectB goes to Rect3d unchecked.
        return rectA.getIntersection( rectB );
    }
}
