/*
 * Orders an array of points from north to south, then from west to east, and returns the result as
 * a new array. Each point is wrapped in a private holder whose compareTo ranks by descending y and
 * then ascending x. Arrays.sort orders the holders, and the points are then copied out in that
 * order. Null, empty and single-element inputs return before any wrapping.
 */
package ixdefen.geometry;

import java.util.Arrays;

import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

public class Point3dSort {
    /**  Point3d の配列　point3d0 を NSWE 順にソートし、ソートされた配列を return する。
     *  point3d0 はそのまま変更されない
     *  Return された配列は、もとの配列と同じ個数の Point3d で構成される。
     *  要素が 1 個の場合は point3d0 そのものを return する。
     *  null または空の配列の場合は null を return する。
     */
    public static Point3d[] sortFromNSWE(Point3d[] point3d0)
    {
        Chk.wrt("Point3dSort::sortFromNSWE start point3d0.length = "
                +Fmt.insertComma(point3d0 == null ? 0 : point3d0.length));
        if( point3d0 == null || point3d0.length==0){
            return null;
        }
        if( point3d0.length == 1 )
            return point3d0;

        // Wrapping lets Arrays.sort use the holder's ordering without touching Point3d, and leaves
        // the input array in its original order.
        DataSetFromNSWE[] outDataSetFromNSWEs = new DataSetFromNSWE[point3d0.length];
        for(int i=0; i<point3d0.length; i++ ){
            outDataSetFromNSWEs[i] = new DataSetFromNSWE(point3d0[i]);
        }

        // Arrays.sort on objects is stable, so points with equal x and y keep their input order.
        Arrays.sort( outDataSetFromNSWEs );

        Point3d[] point3d1 =  new Point3d[point3d0.length];

        for(int i=0; i<point3d1.length; i++ ){
            point3d1[i] = outDataSetFromNSWEs[i].point3d;
        }
        Chk.wrt("Point3dSort::sortFromNSWE end");
        return point3d1;
    }

    static private class DataSetFromNSWE implements Comparable{
        Point3d  point3d;
        DataSetFromNSWE(Point3d xyz){
            this.point3d = xyz;
        }
        /** 北から南へ　西から東へ sortする  y の大きい dataset が小さいとみなす。
         */
        public int compareTo(Object obj) {
            DataSetFromNSWE dataSetFromNSWE = (DataSetFromNSWE)obj;
            // Larger y sorts first whatever x is; for example (5,10) comes before (1,3).
            if( this.point3d.y > dataSetFromNSWE.point3d.y ){
                return -1;
            }else if( this.point3d.y < dataSetFromNSWE.point3d.y ){
                return 1;
            }

            // A tie on y falls back to ascending x, so (1,3) comes before (5,3); z is never
            // compared, so points that differ only in z count as equal.
            if( this.point3d.x < dataSetFromNSWE.point3d.x ){
                return -1;
            }
            if( this.point3d.x > dataSetFromNSWE.point3d.x ){
                return 1;
            }
            return 0;
        }
    }
}
