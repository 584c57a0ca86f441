/*
 * Records one text file's point count and 3D bounding box, growing both as a point reader passes
 * points to addPoint.
 */
package ixdefen.file.txt;

import java.io.File;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

import org.jogamp.vecmath.Point3d;

public class TXTFileRectInfo implements PointProcessable {
    private File file;
    private int count;
    private Rect3d rect3d;

    protected TXTFileRectInfo(File file, int count, Rect3d rect3d) {
        this.file = file;
        this.count = count;
        this.rect3d = rect3d;
    }

    /**
     * Starts with zero points and an empty box. getRect3d returns this same live instance, while
     * getRect2d builds a fresh XY copy on each call.
     */
    TXTFileRectInfo(File file) {
        this.file = file;
        this.count = 0;
        this.rect3d = new Rect3d();
    }

    // interface PointProcessable
    @Override
    public void addPoint(Point3d point3d, Object object) {
        count++;
        rect3d.expand(point3d);
    }

    File getFile() {
        return file;
    }

    int getCount() {
        return count;
    }

    Rect2d getRect2d() {
        return new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
    }

    Rect3d getRect3d() {
        return rect3d;
    }
}
