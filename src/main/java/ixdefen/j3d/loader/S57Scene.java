/*
 * Sets up an SLMScene whose lines are drawn blue and whose points are drawn cyan, by passing both
 * colors to setColor3f in the constructor.
 */
package ixdefen.j3d.loader;

import org.jogamp.vecmath.Color3f;

/**
 * S-57（電子海図）の要素の描画用シーン
 * <p>
 * 水深点を水色、等深線などの線を青で描く。
 */
public class S57Scene extends SLMScene {

    /** 線の色 */
    private static final Color3f COLOR3F_LINE = new Color3f(0.0f, 0.4f, 1.0f);

    /** 水深点の色 */
    private static final Color3f COLOR3F_POINT = new Color3f(0.0f, 1.0f, 1.0f);

    public S57Scene() {
        super();
        setColor3f(COLOR3F_LINE, COLOR3F_POINT);
    }
}
