package ixdefen.geometry;

import java.util.ArrayList;

import org.jogamp.vecmath.Point2d;

/**
 * vecmath の {@link Point2d} のユーティリティ
 */
public class Point2dUtil {

    /**
     * リストの内容を{@link Point2d}配列として取得する。
     * <br>
     * @param vector : Point2dを格納したリスト
     * @return Point2d配列.リストが空の場合はnull
     */
    public static Point2d[] systemArraycopy(ArrayList vector) {
        //Object配列
        Object[] objects;
        // An empty list yields null, not a zero-length array.
        if (vector.isEmpty()) {
            return null;
        }
        
        objects = vector.toArray();

        //Point2d配列
        Point2d[] point2dArray = new Point2d[objects.length];
        // Every element must be a Point2d, or arraycopy throws ArrayStoreException.
        System.arraycopy(objects, 0, point2dArray, 0, objects.length);

        return point2dArray;
    }

}
