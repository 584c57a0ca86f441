/*
 * Converts and processes groups of Polyline3s. Raw ArrayList and HashSet contents become
 * Polyline3s arrays, and a two-level array is flattened into one through the ArrayList conversion.
 * A CheckSegmentTile can be built over a polyline array, and one Z value can be applied to every
 * polyline. Null or empty input yields null from the converters, and the flattening and tile
 * builders also log it.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.util.ErrorLog;

public class Polyline3sUtil {
    /**
     * Returns null rather than an empty array; System.arraycopy throws ArrayStoreException if any
     * element is not a Polyline3s.
     */
    public static Polyline3s[] systemArraycopy(ArrayList arrayList) {
        // 将ArrayList类型转换为Polyline3s[]
        if (arrayList == null) {
            return null;
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        Object objectArray[] = arrayList.toArray();
        Polyline3s polyline3Point[] = new Polyline3s[objectArray.length];
        System.arraycopy(objectArray, 0, polyline3Point, 0, objectArray.length);
        return polyline3Point;
    }

    public static Polyline3s[] systemArraycopy(HashSet hashSet) {
        // 将HashSet类型转换为Polyline3s[]
        if (hashSet == null) {
            return null;
        }
        if (hashSet.isEmpty()) {
            return null;
        }
        // Elements come out in the HashSet's iteration order, which is not defined.
        Object objectArray[] = hashSet.toArray();
        Polyline3s polyline3Point[] = new Polyline3s[objectArray.length];
        System.arraycopy(objectArray, 0, polyline3Point, 0, objectArray.length);
        return polyline3Point;
    }

    public static Polyline3s[] toSingleArray(Polyline3s polyline3ss[][]) {
        // 没有数据
        if ((polyline3ss == null) || (polyline3ss.length == 0)) {
            ErrorLog.println("Polyline3sUtil::creatoSingleArraytePoint3sFromPolyline3s polyline3s is null");
            return null;
        }

        // 01. 增加的所有边线数据
        ArrayList arrayList = new ArrayList(1000000);
        for (int i = 0; i < polyline3ss.length; i++) {
            Polyline3s polyline3ss1[] = polyline3ss[i];
            if (polyline3ss1 == null) {
                continue;
            }
            for (int j = 0; j < polyline3ss1.length; j++) {
                arrayList.add(polyline3ss1[j]);
            }
        }

        // 没有数据
        if (arrayList.isEmpty()) {
            ErrorLog.println("Polyline3sUtil::toSingleArray arrayList is empty");
            return null;
        }

        return systemArraycopy(arrayList);
    }

    public static CheckSegmentTile createCheckSegmentTile(Polyline3s polyline3ss[]) {
        // 没有边数据
        if ((polyline3ss == null) || (polyline3ss.length == 0)) {
            ErrorLog.println("Polyline3sUtil::createCheckSegmentTile polyline3s is null");
            return null;
        }

        // 算出所有边线的范围
        Rect2d boundBox = new Rect2d();
        // The bounding box and the summed point count size the tile before any polyline is added.
        boundBox.expand(polyline3ss);

        // 计算点数
        int pointNumber = 0;
        for (int i = 0; i < polyline3ss.length; i++) {
            pointNumber += polyline3ss[i].size();
        }

        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(boundBox, pointNumber);
        for (int i = 0; i < polyline3ss.length; i++) {
            // Each polyline is passed as both arguments to addPolyline.
            checkSegmentTile.addPolyline(polyline3ss[i], polyline3ss[i]);
        }
        return checkSegmentTile;
    }

    public static void setZ(Polyline3s polyline3ss[], double z) {
        if (polyline3ss == null) {
            return;
        }
        // A null array is ignored; each element receives the same z through its own setZ.
        for (int i = 0; i < polyline3ss.length; i++) {
            polyline3ss[i].setZ(z);
        }
    }

}
