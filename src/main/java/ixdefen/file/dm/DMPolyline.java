package ixdefen.file.dm;

import java.awt.Graphics;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.tin.TINCreator;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Confirmable;
import ixdefen.util.Contourable;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * An entity represented as polyline.
 */
public class DMPolyline extends DMElem implements Cloneable, StateEditable, GeoStorable, Confirmable, Contourable {
  /**
   * Step of the perpendicular probe length in isInsideLeft per round, in the same units as the
   * coordinates.
   */
  private static final double SEARCH_DIST_PERPENDICULAR = 10;
  /**
   * Step of the parallel offset per round of isInsideLeft.
   */
  private static final double SEARCH_DIST_PARALLEL = 1;
  /**
   * Maximum number of widening rounds in isInsideLeft.
   */
  private static final int SEARCH_COUNT = 10;

  //---------------------
  // Instance variables.
  //---------------------

  // Shape. Do not set null.
  private Polyline3d polyline;

  /**
   * For drawing polyline.
   * Null if line is not drawn.
   * Do not set reference to DMScene.
   */
  private LinesProxy linesProxy;

  // Define for drawing.
  private static final int DRAW_RADIUS = 1;

  //-------------
  // Constructor
  //-------------

  /**
   * Constructor.
   * @param name  Entity name. Do not set null.
   * @param code  Class code.
   * @param npoints  Number of vertices.
   * @param xpoints  x coordinates of vertices.
   * @param ypoints  y coordinates of vertices.
   * @param zpoints  Either z coordinates of vertices or null.
   *                 Set null if line is 2D.
   * @param is3D  True if line is 3D.
   * @param dbank  DMData which owns this line.
   */
  public DMPolyline(
      String name,
      int code,
      int npoints,
      double[] xpoints,
      double[] ypoints,
      double[] zpoints,
      boolean is3D,
      DMData dbank) {
    super(name, code, is3D, dbank);
    polyline = new Polyline3d(npoints, xpoints, ypoints, zpoints);
    return;
  }

  /**
   * Constructor.
   * Set 2D/3D for the polyline.
   * @param name  Entity name. Do not set null.
   * @param code  Class code.
   * @param polyline3d  shape.
   * @param is3D  True if line is 3D.
   * @param dbank  DMData which owns this line.
   */
  public DMPolyline(
      String name,
      int code,
      Polyline3d polyline3d,
      boolean is3D,
      DMData dbank) {
    super(name, code, is3D, dbank);
    // The given object is stored by reference, so later changes made through the caller's
    // reference also change this entity.
    polyline = polyline3d;
    return;
  }

  /**
   * Constructor.
   * Used for restoring the line from an element record of SIMA file.
   * @param is3D  True if DM3D file.
   */
  public DMPolyline(
      boolean isE1,
      int id,
      int parent,
      int priority,
      int iclass,
      int inirecord,
      String name,
      int npoints,
      double[] xpoints,
      double[] ypoints,
      double[] zpoints,
      double xoffset,
      double yoffset,
      boolean is3D,
      DMData dbank) {
    super(null, id, is3D, dbank);
    polyline = new Polyline3d(npoints, xpoints, ypoints, zpoints);

    // Copy element data.
    int size = 0;
    if (is3D) {
      // Coordinate records hold 4 points each in 3D and 6 each in 2D. For example, 9 points need
      // (8)/4+1=3 records in 3D and 8/6+1=2 in 2D. Zero points still yields 1, because -1/4
      // truncates to 0.
      size = (npoints - 1) / 4 + 1;
    } else {
      size = (npoints - 1) / 6 + 1;
    }
    setElementRecord(
        isE1 ? 1 : 2, id, parent, is3D ? 3 : 2, priority, iclass, 0, inirecord, npoints,
        size, xoffset, yoffset, null, name);

    return;
  }

  public Object clone() {
    DMPolyline polylineNew = (DMPolyline) super.clone();
    // The shape is deep-copied so that edits to either object never reach the other. The copy gets
    // no LinesProxy, so a snapshot can never drive the scene's drawing.
    polylineNew.polyline = (Polyline3d)polyline.clone();
    polylineNew.linesProxy = null;
    return polylineNew;
  }

  /**
   * Destructor.
   * Free demanded memory explicitly.
   */
  void delete() {
    super.delete();

    // After delete() any accessor that uses the shape would throw a NullPointerException.
    polyline = null;
    linesProxy = null;

    return;
  }

  /**
   * Set the entity to be deleted/undeleted.
   */
  public void setDeleted(boolean isDeleted) {
    super.setDeleted(isDeleted);

    // A deleted line is only hidden. Undeleting pushes the current shape, because updateLinesProxy
    // ignores edits made while the line was deleted.
    if (isDeleted) {
      if (linesProxy != null) {
        linesProxy.setDrawOff();
      }
    } else {
      updateLinesProxy();
    }

    return;
  }

  /**
   * Get the number of vertices.
   */
  public final int getCount() {
    return polyline.size();
  }

  /**
   * Get x coordinates of vertices.
   * Do not change the array.
   */
  public final double[] getX() {
    return polyline.getX();
  }

  /**
   * Get y coordinates of vertices.
   * Do not change the array.
   */
  public final double[] getY() {
    return polyline.getY();
  }

  /**
   * Get z coordinates of vertices.
   * Do not change the array.
   */
  public final double[] getZ() {
    return polyline.getZ();
  }

  /**
   * Get the minimum z value.
   */
  public double getMinZ() {
    return polyline.getMinZ();
  }

  /**
   * Return the area enclosed by the loop.
   * Return 0 if not closed.
   * Do not call if line has just a segment.
   */
  public final double getArea2D() {
    return polyline.getArea2D();
  }

  /**
   * Return the length along horizontal plane.
   */
  public double getLength2D() {
    return polyline.getLength2D();
  }

  /**
   * Return the length including heights.
   */
  public double getLength3D() {
    return polyline.getLength3D();
  }

  /**
   * Insert vertex at the specified index.
   */
  public void addPoint(int index, Point3d point) {
    polyline.add(index, point);
    updateLinesProxy();
    return;
  }

  /**
   * Insert vertex at the specified index.
   */
  public void addPoint(int index, double e, double n, double z) {
    polyline.add(index, e, n, z);
    updateLinesProxy();
    return;
  }

  /**
   * Add the vertex to the end of line.
   * @param  n  y coordinate.
   * @param  e  x coordinate.
   * @param  z  z value.
   */
  public void addPoint(double e, double n, double z) {
    polyline.addLast(e, n, z);
    updateLinesProxy();
    return;
  }

  /**
   * Replace all vertices.
   */
  public final void setPolyline(Polyline3d polyline) {
    this.polyline = polyline;
    updateLinesProxy();
  }

  /**
   * Set the point at the specified index.
   * Does nothing if the index is not within the range.
   */
  public final void setXYZ(int index, Point3d point) {
    polyline.setXYZ(index, point);
    updateLinesProxy();
  }

  /**
   * Set the point at the specified index.
   * Does nothing if the index is not within the range.
   */
  public final void setXYZ(int index, double e, double n, double z) {
    polyline.setXYZ(index, e, n, z);
    updateLinesProxy();
  }

  /**
   * Set the specified z value to all vertices.
   */
  public final void setZ(double z) {
    polyline.setZ(z);
    updateLinesProxy();
  }

  /**
   * Set z value to the vertex at the specified index.
   */
  public final void setZ(int index, double z) {
    polyline.setZ(index, z);
    updateLinesProxy();
  }

  /**
   * Shift z values.
   * Used for compensating geoid height.
   * @param  dz  Shift value.
   */
  public final void shiftZ(double dz) {
    polyline.shiftZ(dz);
    updateLinesProxy();
  }

  /**
   * Return the index of same vertex.
   * return -1 if no duplicate point.
   */
  public int hasSamePoint(double e, double n, double z) {
    return polyline.hasSamePoint(e, n, z);
  }

  /**
   * Return the index of same vertex.
   * return -1 if no duplicate point.
   */
  public int hasSamePoint(double e, double n) {
    return polyline.hasSamePoint(e, n);
  }

  /**
   * Return true if the line has same points with the specified line.
   */
  public boolean hasSamePolyline(double x0,
                                 double y0,
                                 double z0,
                                 double x1,
                                 double y1,
                                 double z1,
                                 double x2,
                                 double y2,
                                 double z2) {
    return polyline.hasSamePolyline(x0, y0, z0, x1, y1, z1, x2, y2, z2);
  }


  /**
   * Return true if start point is same as the end point.
   */
  public boolean isSameInitTerm3D() {
    return polyline.isSameInitTerm3D();
  }

  /**
   * Return true if the polyline is a loop.
   */
  public final boolean isClosed() {
    return polyline.isClosed();
  }

  /**
   * Return true if the polyline is a 2D loop.
   */
  public final boolean isClosed2D() {
    return polyline.isClosed2D();
  }

  /**
   * Return true if the line is a high-order contour line.
   */
  public final boolean isHighContour() {
    switch (classCode) {
    case 7101:
    case 7105:
      return true;

    default:
      return false;
    }
  }

  /**
   * Return true if the line is a contour line.
   */
  public final boolean isContour() {
    return DMInfo.isContour(classCode);
  }

  /**
   * Return true if the object is a contour line.
   */
  public final static boolean isContour(Object object) {
    if (object == null) {
      return false;
    }
    if (!(object instanceof DMPolyline)) {
      return false;
    }
    return ((DMPolyline) object).isContour();
  }


  /**
   * Return true if the line is a breakline.
   */
  public final boolean isBreakline() {
    return (classCode == 7521);
  }

  /**
   * Return true if the object is a breakline.
   */
  public final static boolean isBreakline(Object object) {
    if (object == null) {
      return false;
    }
    if (!(object instanceof DMPolyline)) {
      return false;
    }
    return ((DMPolyline) object).isBreakline();
  }

  /**
   * Return true if the line is a road.
   */
  public final boolean isRoad() {
    switch (classCode) {
    case 2101:
    case 2102:
    case 2103:
    case 2106:
    case 2107:
    case 2109:
    case 2203:
    case 2204:
      return true;

    default:
      return false;
    }
  }

  /**
   * Return true if the line is a river.
   */
  public final boolean isRiver() {
    switch (classCode) {
    case 5101:
    case 5102:
    case 5103:
    case 5104:
    case 5105:
    case 5106:
    case 5107:
    case 5111:
      return true;

    default:
      return false;
    }
  }

  /**
   * Return true if the entity is outskirt.
   * @param  isBou217  True if return true for bou217.
   */
   public final boolean isOutskirts(boolean isBou217) {
     switch (classCode) {
     case 5101:
       if (isBou217 && is3D()) {
         // Code 5101 counts as outskirts only for bou217, only in 3D, and only when every z is
         // exactly 0. A line with no vertices passes this test.
         int npoints = polyline.npoints;
         double[] zpoints = polyline.zpoints;
         for (int index = 0; index < npoints; index++) {
           if (zpoints[index] != 0) {
             return false;
           }
         }
         return true;
       }
       return false;

     case 5106:
       if (isBou217) {
         return true;
       }
       return false;

     case 9999:
       return true;

     default:
       return false;
     }
  }

  /**
   * Create DMInfo object.
   */
  public final DMInfo createDmInfo(double e, double n, double z) {
    return new DMInfo(e, n, z, this);
  }

  /**
   * Write the contents into the processor.
   */
  public final void sendPolylineToProcessor(PolylineProcessable processor) {
    processor.addPolyline(polyline, this);
  }

  /**
   * Write the contents into the processor.
   * Shorten each line segment length to ensure a certain accuracy.
   */
  public final void sendPolylineToProcessor(PolylineProcessable processor,
      double segmentLength, double sheetE, double sheetN) {
    // A non-positive segment length means no subdivision is wanted, so the line is sent unchanged.
    if (segmentLength <= 0) {
      processor.addPolyline(polyline, this);
      return;
    }

    // Generate many segments by shortening long segments.
    Polyline3d polylineTmp = polyline.createShortSegment(segmentLength);
    // A null result means no segment needed shortening, so the original line is sent.
    if (polylineTmp == null) {
      processor.addPolyline(polyline, this);
      return;
    }

    // Restore coordinate values.
    polylineTmp.roundMapPlace(sheetE, sheetN);
    processor.addPolyline(polylineTmp, this);
    return;
  }

  /**
   * Write the contents into the processor.
   * Keeps z values that is greater than -999.
   */
  public final void sendRoutePolylineToProcessor(PolylineProcessable processor) {
    // An empty line sends nothing to the processor.
    int npoints = polyline.npoints;
    if (npoints < 1) {
      return;
    }
    double[] xpoints = polyline.xpoints;
    double[] ypoints = polyline.ypoints;
    double[] zpoints = polyline.zpoints;
    // A new z array is built so the entity's own z values stay untouched. Any z at or below -999
    // is sent as -998, for example -1000 → -998, while -998.5 is kept.
    double[] zpointsNew = new double[npoints];
    for (int index = 0; index < npoints; index++) {
      if (zpoints[index] > -999) {
        zpointsNew[index] = zpoints[index];
      } else {
        zpointsNew[index] = -998;
      }
    }
    Polyline3d polylineNew = new Polyline3d(npoints, xpoints, ypoints, zpointsNew);
    processor.addPolyline(polylineNew, this);
    return;
  }

  /**
   * Update DmInfo.
   */
  public final void updateDmInfo(double e, double n, double z, DMInfo info) {
    info.update(e, n, z, this);
  }

  /**
   * Print contents for debugging.
   * @param  out  output stream.
   * @param  indent  indent level.
   */
  public final void dump(PrintStream out, int indent) {
    Util.printIndent(out, indent);
    out.println("DMPolyline::dump code=" + classCode + " 3D=" + is3D());
    polyline.dump(out, indent+1);
    return;
  }

  /**
   * Insert point to polyline.
   * @param  e  x coordinate.
   * @param  n  y coordinate.
   */
  public final boolean insertOn2D(
      double e,
      double n,
      boolean isFirst,
      boolean doInsert) {
    boolean isSuccess = polyline.insertOn2D(e, n, isFirst, doInsert);
    if (isSuccess && doInsert) {
      updateLinesProxy();
    }
    return isSuccess;
  }

  /**
   * Insert point to polyline.
   * @param  e  x coordinate.
   * @param  n  y coordinate.
   * @param  z  z coordinate.
   * @param  isFirst  Used for constructing a loop.
   *                  If the distance between the first point and other is zero, insert may occur to the zero length segment.
   * @param  doInsert  True if insert the specified point and constract polyline.
   */
  public final boolean insertOn2D(double e,
                                  double n,
                                  double z,
                                  boolean isFirst,
                                  boolean useExactElevation,
                                  boolean doInsert) {
    // A contour keeps one elevation throughout, so any inserted point takes the z of the first
    // vertex.
    if (DMInfo.isContour(classCode)) {
      // Overwrite z coordinate.
      double zOverwrite = polyline.getFirstZ();
      if (z != zOverwrite) {
        z = zOverwrite;
      }
    }
    boolean isSuccess = polyline.insertOn2D(e, n, z, isFirst, useExactElevation, doInsert);
    if (isSuccess) {
      updateLinesProxy();
    }
    return isSuccess;
  }

  /**
   * Insert segment (start and end point) to polyline.
   *  @param e1  start x coordinate.
   *  @param n1  start y coordinate.
   *  @param z1  start z coordinate.
   *  @param e2  end x coordinate.
   *  @param n2  end y coordinate.
   *  @param z2  end z coordinate.
   */
  public final boolean insertOn2D(
      double e1,
      double n1,
      double z1,
      double e2,
      double n2,
      double z2,
      boolean isFirst,
      Polyline3d polylineTmp) {
    // Both ends of an inserted segment on a contour take the z of the first vertex.
    if (DMInfo.isContour(classCode)) {
      // Overwrite z coordinate.
      double zCont = polyline.getFirstZ();
      z1 = zCont;
      z2 = zCont;
    }

    boolean isSuccess = polyline.insertOn2D(e1, n1, z1, e2, n2, z2, isFirst, polylineTmp);
    if (!isSuccess) {
      return false;
    }
    // The display is refreshed only for inserts that are not the first.
    if (!isFirst) {
      updateLinesProxy();
    }
    return true;
  }

  /**
   * Insert point to polyline.
   * @param  e  x coordinate.
   * @param  n  y coordinate.
   * @param  z  z coordinate.
   */
  public final boolean insertOn3D(
      double e,
      double n,
      double z,
      boolean useExactElevation,
      boolean doInsert) {
    if (DMInfo.isContour(classCode)) {
      // Overwrite z coordinate.
      double zCont = polyline.getFirstZ();
      if (z != zCont) {
        z = zCont;
      }
    }
    boolean isSuccess = polyline.insertOn3D(e, n, z, useExactElevation, doInsert);
    if (isSuccess && doInsert) {
      updateLinesProxy();
    }
    return isSuccess;
  }

  /**
   * Round coordinates to the accuracy of map and remove duplicated points.
   */
  public final void roundMapPlace(boolean isRedraw) {
    // Rounding comes first, so vertices that only become equal after rounding are removed as
    // duplicates.
    polyline.roundMapPlace();
    polyline.removeSamePoint();
    if (isRedraw) {
      updateLinesProxy();
    }
  }

  /**
   * Round xy value to specified decimal place.
   * @param decimal  0.001 for rounding to 0.001.
   */
  public final void roundDecimalPlaceXy(double decimal) {
    polyline.roundDecimalPlaceXy(decimal);
    polyline.removeSamePoint();
  }

  /**
   * Round z value to specified decimal place.
   * @param decimal  0.001 for rounding to 0.001.
   */
  void roundDecimalPlaceZ(double decimal) {
    polyline.roundDecimalPlaceZ(decimal);
  }

  /**
   * Get the number of SIMA record.
   * @param type  record type of SIMA(1-6) to be written.
   * @param coords  True if return the number of coordinate record. Contour line includes z value in e record.
   * @param outsideIsInternal  True for judging outskirts as internal polygon.
   * @return Number of record.
   */
  public int getRecordCount(int type, boolean coords, boolean outsideIsInternal, DMWriterOption option, boolean isDemSpecialCode) {
    int npoints = polyline.npoints;

    boolean is3D = is3D();
    switch (type) {
    case 1:
    case 2:
      if (is3D) {
        // For record types 1 and 2, contours and lines with one common z are counted in the
        // 6-point 2D layout even when the entity is 3D.
        if (isContour()) {
          is3D = false;
        } else if (isSameZ()) {
          is3D = false;
        }
      }
      break;

    default:
      // Member record.
      if (!coords && isContour()) {
        is3D = false;
      }
      break;
    }

    int countRecord = 0; // Return value.
    // Writer options can force the 4-point layout. The last clause tests the entity's own is3D(),
    // not the local flag that was lowered above.
    if (is3D || (option != null && option.isCoordinate3DRecord) || (option != null && option.is3DPolyline3DRecord && !isContour() && is3D())) {
      countRecord = (npoints - 1) / 4 + 1;
    } else {
      countRecord = (npoints - 1) / 6 + 1;
    }
    // One record is added on top of the coordinate records.
    return countRecord+1;
  }

  /**
   * Return the reference point of the entity.
   * Do not call if line has just a segment.
   * @param  is2D  True for 2D coordinates.
   * @return coordinates.
   */
  public Point3d getReferPoint(boolean is2D) {
    return polyline.getReferPoint(is2D);
  }

  /**
   * Get the bounding box of the line.
   * @param  rect  rectangle to return coordinates of bounding box.
   * Rectangle is expanded to include the line entity.
   */
  public void getRectangle(Rect2d rect) {
    polyline.getRectangle(rect);
  }

  /**
   * Send data to TINCreator to make external side triangle.
   * @param cellTile  Check cell tile.
   * @param tinCreator  TIN creator.
   */
  public final void sendOutskirtsToTinCreator(CheckSegmentTile cellTile,
                                              TINCreator tinCreator) {
    if (cellTile == null) {
      ErrorLog.println("DMPolyline::sendOutskirtsToTinCreator null segmentTile");
      return;
    }
    // Class 9999 goes to the TIN creator whole. Other outskirts lines are first clipped to the
    // tile, and nothing is sent if clipping returns null. Side flag 2 means the inside is on the
    // left; flag 1 means it is on the right.
    if (getClassCode() == 9999) {
      if (isInsideLeft(cellTile)) {
        tinCreator.addPolyline(polyline, 2, this);
      } else {
        tinCreator.addPolyline(polyline, 1, this);
      }
    } else {
      // Cut the line by the tile.
        Polyline3d tmpPolyline = cellTile.getIntersectedPolyline(
          polyline.npoints, polyline.xpoints, polyline.ypoints, polyline.zpoints, false, true);
        if (tmpPolyline == null) {
          ErrorLog.println("DMPolyline::sendOutskirtsToTinCreater null tmpPolyline");
          return;
        }
        if (isInsideLeft(cellTile)) {
          tinCreator.addPolyline(tmpPolyline, 2, this);
        } else {
          tinCreator.addPolyline(tmpPolyline, 1, this);
        }
    }
    return;
  }

  /**
   * Return true if outside of outskirts line is regarded as left side.
   * Send check segments to check cell tile for checking intersection with outskirts lines.
   * Count the number of check segments intersect with outskirts lines.
   * @param cellTile  Check cell tile.
   * @return True if the inside is on the left side.
   */
  public boolean isInsideLeft(CheckSegmentTile cellTile) {
    if (cellTile == null) {
      ErrorLog.println("DMPolyline::isInsideLeft null segmentTile");
      return true;
    }
    int count = polyline.npoints;
    double[] xtmp = polyline.xpoints;
    double[] ytmp = polyline.ypoints;
    double[] ztmp = polyline.zpoints;
    int countL = 0;
    int countR = 0;
    Point4s point4s  = new Point4s();
    Point4s point4s1 = new Point4s();
    // Each round widens both probes, and countL/countR keep adding across rounds without reset.
    // Round 1 uses a 10 m perpendicular and a 1 m parallel offset; round 10 uses 100 m and 10 m.
    // The loop stops at the first round that ends with unequal counts.
    for (int index1 = 0; index1 < SEARCH_COUNT; index1++) {
      // Max 10 times.
      double searchDist = SEARCH_DIST_PERPENDICULAR * (index1 + 1); // 10m, 20m, 30m, ...
      int count2 = 0;
      // count2 always trails index2 by one, so each pass looks at segment (index2-1, index2).
      // Zero-length segments are skipped here because their direction is undefined.
      for (int index2 = 1; index2 < count; index2++) {
        if (xtmp[count2] == xtmp[index2] &&
            ytmp[count2] == ytmp[index2]) {
          count2++;
          // There is the possibility that the whole polyline is one point.
          continue;
        }
        // The perpendicular probe runs from the segment midpoint out to the midpoint shifted
        // searchDist to the left or the right.
        double midX = (xtmp[count2] + xtmp[index2]) / 2;
        double midY = (ytmp[count2] + ytmp[index2]) / 2;

        // Get two lines that is parallel to a polyline's line segment for checking intersection with outsiking line.
        boolean isStatusL = Geom2d.getParallelSegment(xtmp[count2], ytmp[count2], midX, midY, true, searchDist);
        double pointInsideX = Geom2d.parallelX1;
        double pointInsideY = Geom2d.parallelY1;
        // The right probe is built only if the left one succeeded, because && stops on false. A
        // failed left side leaves the segment uncounted.
        boolean isStatusR = isStatusL && Geom2d.getParallelSegment(xtmp[count2], ytmp[count2], midX, midY, false, searchDist);
        double pointOutsideX = Geom2d.parallelX1;
        double pointOutsideY = Geom2d.parallelY1;
        boolean isInterL = false;
        boolean isInterR = false;
        if (isStatusL && isStatusR) {
          isInterL = cellTile.getNearestIntersection(midX, midY, pointInsideX, pointInsideY,
              false, null, point4s);
          isInterR = cellTile.getNearestIntersection(midX, midY, pointOutsideX, pointOutsideY,
              false, null, point4s1);
          if (isInterL && isInterR) {
            // When both probes hit an outskirts line, the side with the smaller w wins. Equal w
            // counts for neither side.
            if (point4s.w < point4s1.w) {
              countL++;
            } else if (point4s1.w < point4s.w) {
              countR++;
            }
          } else if (isInterL) {
            countL++;
          } else if (isInterR) {
            countR++;
          }
        }
        count2++;
      }
      if (countL != countR) {
        // Complete
        break;
      }

      // 1m, 2m, 3m, 4m, ..., 10m
      double dist = SEARCH_DIST_PARALLEL * (index1 + 1);
      count2 = 0;
      // The second probe uses the whole segment shifted dist to each side. Unlike the first loop,
      // this loop does not skip zero-length segments.
      for (int index2 = 1; index2 < count; index2++) {
        // Create parallel line segments on both sides of each line segment of polyline.
        boolean isStatusL = Geom2d.getParallelSegment(xtmp[count2], ytmp[count2], xtmp[index2], ytmp[index2], true, dist);
        double leftX0 = Geom2d.parallelX0;
        double leftY0 = Geom2d.parallelY0;
        double leftX1 = Geom2d.parallelX1;
        double leftY1 = Geom2d.parallelY1;
        boolean isStatusR = isStatusL && Geom2d.getParallelSegment(xtmp[count2], ytmp[count2], xtmp[index2], ytmp[index2], false, dist);
        double rightX0 = Geom2d.parallelX0;
        double rightY0 = Geom2d.parallelY0;
        double rightX1 = Geom2d.parallelX1;
        double rightY1 = Geom2d.parallelY1;
        boolean isInterL = false;
        boolean isInterR = false;
        if (isStatusL && isStatusR) {
          isInterL = cellTile.getNearestIntersection(leftX0, leftY0, leftX1, leftY1,
              false, null, point4s);
          isInterR = cellTile.getNearestIntersection(rightX0, rightY0, rightX1, rightY1,
              false, null, point4s1);
          // A hit on both sides is treated as ambiguous and adds nothing.
          if (isInterL && isInterR) {
            // Ignore
          } else if (isInterL) {
            countL++;
          } else if (isInterR) {
            countR++;
          }
        }
        count2++;
      }
      if (countL != countR) {
        // Complete
        break;
      }
    }
    // A tie after all rounds, including 0 to 0 when nothing was hit, falls back to the tile-centre
    // side test.
    if (countL > countR) {
      return true;
    } else if (countR > countL) {
      return false;
    }
    Chk.wrt("DMPolyline::isInsideLeft fail npoints=" + count + "\tcountL=" + countL + " countR=" + countR);
    // Fail. Return alternative value.
    return isInsideLeft_sub(cellTile);
  }

  /**
   * Alternative method for isInsideLeft().
   * Sometimes countL=countR.
   * @return True if the center of the cellTile is left side of the polyline.
   */
  private boolean isInsideLeft_sub(CheckSegmentTile cellTile) {
    // The fallback tests which side of this polyline the centre of the tile's rectangle lies on.
    // Status 1 means left and 2 means right; any other status is treated as left.
    Rect2d rect = cellTile.getRect2d();
    double e = (rect.minX + rect.maxX) / 2;
    double n = (rect.minY + rect.maxY) / 2;
    int status = Geom2d.getSidePolyline(e, n, polyline.size(), polyline.getX(), polyline.getY(), false);
    switch (status) {
    case 1:
      Chk.wrt("DMPolyline::isInsideLeft SIDE_LEFT");
      return true;
    case 2:
      Chk.wrt("DMPolyline::isInsideLeft SIDE_RIGHT");
      return false;
    default:
      Chk.wrt("DMPolyline::isInsideLeft status = " + status + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      return true;
    }
  }

  /**
   * Remove point from polyline.
   * Note listener is not updated.
   */
  public final void removePoint(int index) {
    int npoints = polyline.npoints;
    // A line with fewer than two vertices is left unchanged. Removing from a two-vertex line
    // leaves a single point.
    if (npoints < 2) {
      ErrorLog.println("DMPolyline::removePoint npoints=" + npoints);
      return;
    }
    polyline.remove(index);
    updateLinesProxy();
  }

  /**
   * Remove point(s) from polyline.
   * Note listener is not updated.
   * @return Return false if not removed.
   */
  public final boolean removePoint(double e, double n, double z) {
    if (polyline.remove(e, n, z)) {
      updateLinesProxy();
      return true;
    }
    return false;
  }

  /**
   * Set the linesProxy.
   */
  public void setLinesProxy(LinesProxy linesProxy) {
    this.linesProxy = linesProxy;
  }

  /**
   * Replace lineProxy with scene object when line type is changed.
   */
  public void replaceLinesProxy() {
    if (dmScene == null) {
      return;
    }

    if (linesProxy == null) {
      Chk.wrt("DMPolyline::replaceLinesProxy null linesProxy");
      return;
    }

    getSceneType();
    DMColorTable colorTable = dmData.getDmColorTable();
    LinesProxy linesProxyNew = dmScene.replaceLinesProxy(
        linesProxy, classCode, is3D() ? 3 : 2, 11, getHiddenKind() != 0, colorTable);
    // If the scene cannot supply a new proxy, the old one is kept as it is.
    if (linesProxyNew == null) {
      return;
    }

    // The old proxy is released before the field is overwritten. The new proxy starts empty, so it
    // is given the current shape and lift.
    linesProxy.delete();
    linesProxy = linesProxyNew;
    linesProxy.setCoordinate(polyline, upShift);

    return;
  }

  /**
   * Reverse polyline.
   * direction.
   */
  public final void reversePolyline() {
    polyline.reverse();
  }

  /**
   * Remove duplicated points.
   * Use for correcting error file.
   */
  public final void removeSamePoint() {
    // The display is refreshed only when duplicates were actually removed.
    int count1 = polyline.size();
    polyline.removeSamePoint();
    int count2 = polyline.size();
    if (count1 != count2) {
      updateLinesProxy();
    }

    return;
  }

  /**
   * Update 3D lines.
   */
  private final void updateLinesProxy() {
    // A deleted or undrawn entity is never pushed to the scene. setDeleted(false) and restoreState
    // re-push the shape once the entity is visible again.
    if (isDeleted()) {
      return;
    }
    if (linesProxy == null) {
      return;
    }
    linesProxy.setCoordinate(polyline, upShift);

    return;
  }


  //------------------
  // Update line type.
  //------------------

  /**
   * Change class code.
   * @param newCode  new class code.
   */
  public void changeClassCode(int newCode, boolean isRefresh) {
    // Setting the same code does nothing, so the scene is not rebuilt.
    if (newCode == classCode) {
      return;
    }

    // The code is stored as a short, so a value outside the short range would wrap.
    classCode = (short) newCode;

    if (isRefresh) {
      replaceLinesProxy();
      updateLinesProxy();
    }
  }

  /**
   * Set the polyline to be 2D.
   */
  public final void setTo2D () {
    // The scene type is captured before z and dimension change. A 2D line is always type 16, so
    // the proxy is replaced only when the type really changes.
    int sceneType = getSceneType();

    // z is set to -999, the value that sendRoutePolylineToProcessor rewrites to -998.
    polyline.setZ(-999.0);
    set3D(false);

    if (sceneType != getSceneType()) {
      replaceLinesProxy();
    }
    updateLinesProxy();
    return;
  }

  /**
   * Set the polyline to be 3D.
   */
  public void setTo3D() {
    int sceneType = getSceneType();

    super.setTo3D();

    if (sceneType != getSceneType()) {
      replaceLinesProxy();
    }
    updateLinesProxy();
  }

  /**
   * Set hidden kind.
   * @param kind  New kind.
   * @param isRefresh  True if update scene.
   */
  public void setHiddenKind(int kind, boolean isRefresh) {
    // Setting the same hidden kind leaves the scene untouched.
    if (kind == getHiddenKind()) {
      return;
    }

    super.setHiddenKind(kind);

    if (isRefresh) {
      replaceLinesProxy();
      updateLinesProxy();
    }
    return;
  }

  /**
   * Get the first point.
   * The point may include z coordinate.
   * @param point  Point3d to return first point.
   */
  public final void getFirst(Point3d point) {
    polyline.getFirst(point);
  }

  /**
   * Get the first point.
   */
  public Point3d getFirstPoint3d() {
    return polyline.getFirstPoint();
  }

  /**
   * Get z value of the first point.
   */
  public final double getFirstZ() {
    return polyline.getFirstZ();
  }

  /**
   * Get the last point.
   * @param  point  Point3d to return last point with z coordinate.
   */
  public final void getLast(Point3d point) {
    polyline.getLast(point);
  }

  /**
   * Get the last point.
   */
  public Point3d getLastPoint3d() {
    return polyline.getLastPoint();
  }

  /**
   * Get the point of polyline that is nearest to the specified 2D point.
   * @param  e  east of the specified point.
   * @param  n  north of the specified point.
   * @param  distance  offset distance.
   * @param  is2D  True for 2D coordinate.
   * @return  False if failed.
   */
  public final boolean getNearestPoint(double e,
                                       double n,
                                       double distance,
                                       boolean is2D,
                                       boolean isFirstPointOnly,
                                       boolean isBeLine,
                                       Point4d point) {
    return polyline.getNearestPoint(e, n, distance, is2D, isFirstPointOnly, isBeLine, point);

  }

  /**
   * Get the point at the specified index.
   * @param  point  Point3d to return a point.
   */
  public void getPoint(int index, Point3d point) {
    polyline.get(index, point);
  }

  //-----------------
  // Get Scene type.
  //-----------------

  /**
   * Get Scene type.
   * Various colors are given for each type.
   * @return Built-in type of DM scene.
   */
  public int getSceneType() {
    // The tests run in order and the first match wins. A code that matches several categories,
    // such as a high contour that is also a contour, gets the earlier type.
    if (!is3D()) {
      return 16;
    }
    if (isBreakline()) {
      return 10;
    } else if (isRoad()) {
      return 11;
    } else if (isRiver()) {
      return 12;
    } else if (isHighContour()) {
      return 13;
    } else if (isContour()) {
      return 14;
    }
    return 15;
  }

  //-----------------------------------
  // Functions of updating polyline.
  //-----------------------------------

  /**
   * Check and remove outlying point.
   */
  public void checkNearPoint() {
    polyline.checkNearPoint();
  }

  //----------------
  // GeoUndoManager
  //----------------

  /**
   * @see GeoStorable
   */
  public void storeState(Hashtable hashtable) {
    // Only the first snapshot per table is kept, so repeated calls during one edit keep the state
    // from before the edit.
    if (hashtable.containsKey(this)) {
      return;
    }

    // clone() deep-copies the shape, so later edits to this entity do not alter the snapshot.
    hashtable.put(this, clone());
    if (GeoStateEdit.isProcessEdit()) {
      dmData.incrementEditCount();
    }
    return;
  }

  /**
   * @see GeoStorable
   */
  public void restoreState(Hashtable hashtable) {
    // Restore 'this' point.
    Object pointInit = hashtable.get(this);
    if (pointInit == null) {
      ErrorLog.println("DMPolyline::restoreState null this object");
      return;
    } else if (!(pointInit instanceof DMPolyline)) {
      ErrorLog.println("DMPolyline::restoreState not DMPolyline");
      return;
    }
    // Scene type and hidden kind are read before restoring. The scene object is rebuilt only if
    // one of them changed.
    int stateUndo = getSceneType();
    int hiddenUndo = getHiddenKind();
    DMPolyline lineCopy = (DMPolyline) pointInit;
    super.restoreState(lineCopy);
    // The stored shape is cloned again so the snapshot stays intact for repeated undo and redo.
    polyline = (Polyline3d) lineCopy.polyline.clone();

    if (stateUndo != getSceneType() || hiddenUndo != getHiddenKind()) {
      replaceLinesProxy();
    }
    if (isDeleted()) {
      if (linesProxy != null) {
        linesProxy.setDrawOff();
      }
    } else {
      updateLinesProxy();
    }
    return;
  }

  /**
   * @see GeoStorable
   */
  public void restoreState(Object copy) {
    if (copy == null) {
      ErrorLog.println("DMPolyline::restoreState null this object");
      return;
    } else if (!(copy instanceof DMPolyline)) {
      ErrorLog.println("DMPolyline::restoreState not DMPolyline");
      return;
    }
    int stateUndo = getSceneType();
    int hiddenUndo = getHiddenKind();
    DMPolyline lineCopy = (DMPolyline) copy;
    super.restoreState(lineCopy);
    polyline = (Polyline3d) lineCopy.polyline.clone();

    if (stateUndo != getSceneType() || hiddenUndo != getHiddenKind()) {
      replaceLinesProxy();
    }
    if (isDeleted()) {
      if (linesProxy != null) {
        linesProxy.setDrawOff();
      }
    } else {
      updateLinesProxy();
    }

    // Change counter.
    if (GeoUndoManager.isProcessUndo()) {
      dmData.decrementEditCount();
    } else {
      dmData.incrementEditCount();
    }

    return;
  }

  //------------
  // Confirmable
  //------------

  /**
   * Add vertices that is not in the old instance.
   * @param copy  Old instance before edit.
   * @param info  Send new point to CheckInfo.
   * @return Number of new point.
   */
  public int confirmState(Object copy, CheckInfo info) {
    if (copy == null) {
      ErrorLog.println("DMPolyline::confirmState null this object");
      return 0;
    } else if (!(copy instanceof DMPolyline)) {
      ErrorLog.println("DMPolyline::confirmState not DMPolyline");
      return 0;
    }
    DMPolyline lineOld = (DMPolyline) copy;

    int npoints = polyline.size();
    double[] xpointsNew = polyline.getX();
    double[] ypointsNew = polyline.getY();
    double[] zpointsNew = polyline.getZ();
    int countNew = 0;
    for (int index1 = 0; index1 < npoints; index1++) {
      // A vertex matching any old vertex exactly in x, y and z is treated as unchanged, wherever
      // it sits in the line.
      int indexOld = lineOld.polyline.hasSamePoint(xpointsNew[index1], ypointsNew[index1], zpointsNew[index1]);
      if (indexOld != -1) {
        // No change.
        continue;
      }
      String head = dmData.getFileName();
      head += " : " + DMInfo.getCodeName(this);
      head += " " + (index1 + 1) + "点目 ";
      // A new vertex whose x and y exist in the old line is reported as a z change. Otherwise it
      // is reported as added or moved, with a 1-based point number.
      int indexByXy = lineOld.polyline.hasSamePoint(xpointsNew[index1], ypointsNew[index1]);
      if (indexByXy >= 0) {
        head += "Ｚ値の変更 ";
      } else {
        head += "追加または移動 ";
      }
      head += Fmt.getCoord(xpointsNew[index1], ypointsNew[index1], zpointsNew[index1], false);
      info.addInfo(0, head, this, new Point3d(xpointsNew[index1], ypointsNew[index1], zpointsNew[index1]));

      countNew++;
    }

    return countNew;
  }

  //--------------
  // NifConvertor
  //--------------

  /**
   * Store data when writing a NIF file.
   */
  void convertToNif(NIFData nifData, Reportable reporter) {
    // Record type 2 (E2) is written as a polyline; any other type is written as a polygon.
    if (getRecordType() == RECORD_TYPE_POLYLINE) {
      // Polyline.
      nifData.addPolyline(classCode, 0, 0,
          polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), is3D());
    } else {
      // Polygon.
      nifData.addPolygon(classCode, 0, 0,
                         polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), is3D());
    }

    return;
  }

  //--------------------------------
  // Maintenance of DMElem's upShift
  //--------------------------------

  /**
   * Initialize the superelevation of this element.
   */
  public void clearUpShift() {
    // Nothing is redrawn when there is no lift to clear.
    if (upShift != 0) {
      super.clearUpShift();
      if (!isDeleted()) {
        updateLinesProxy();
      }
    }
  }

  /**
   * Set the superelevation of this element.
   */
  public void incrementUpShift(double upShiftIncrement) {
    super.incrementUpShift(upShiftIncrement);

    // Lift the object.
    updateLinesProxy();

    return;
  }

  //-----------
  // Functions corresponding to Polyline3d
  // Just redirect the function call.
  //-----------

  /**
   * Return true if z values are undef.
   */
  public boolean isUndefElevation() {
    return polyline.isUndefElevation();
  }

  /**
   * Return true if z values are 0.
   */
  public boolean isZeroElevation() {
    return polyline.isZeroElevation();
  }

  /**
   * Return true if z value is same among all points.
   */
  public boolean isSameZ() {
    return polyline.isSameZ();
  }

  /**
   * Return true if entity is in the rectangle.
   * @return True if all points of this entity are in the rectangle.
   */
  public boolean isInsideRectangle(double e0,
                                   double n0,
                                   double e1,
                                   double n1,
                                   boolean is) {
    return polyline.isInsideRectangle(e0, n0, e1, n1, is);
  }

  /**
   * Check whether a 2D point is around the edge.
   * Used for automatic connection.
   * Return index if it is within distance.
   * Return negative index if it is within boundDist and the point shoud be removed.
   * @param dist  Tolerance.
   * @param point  x and y are used. z is not used. Return closest point on this line by update the point.
   * @return Index +1 : return index+1 if the point is around the start point.
   *         Index : return index if any point is around the point without counting the start point. Return negative number if boundDist is satisfied.
   *         -1 : not around any point.
   */
  public int searchNeighborPoint(double dist, double maxDist, Point3d point) {
    return polyline.searchNeighborPoint(dist, maxDist, point);
  }

  /**
   * Return true if the 2D point is the start point of the polyline.
   */
  public boolean isFirstPoint(double e, double n) {
    return polyline.isFirstPoint(e, n);
  }

  /**
   * Return true if the 3D point is the start point of the polyline.
   */
  public boolean isFirstPoint(double e, double n, double z) {
    return polyline.isFirstPoint(e, n, z);
  }

  /**
   * Return true if the 3D point is the start point of the polyline.
   */
  public boolean isFirstPoint(Point3d point) {
    return polyline.isFirstPoint(point);
  }

  /**
   * Return true if the 2D point is the end point of the polyline.
   */
  public boolean isLastPoint(double e, double n) {
    return polyline.isLastPoint(e, n);
  }

  /**
   * Return closed loop contained in the polyline.
   * If not closed, return closed polyline.
   */
  public Polyline3d getClosedLoop() {
    // A line that is already closed comes back as a copy, so the caller can modify it without
    // touching this entity.
    if (polyline.isClosed()) {
      return (Polyline3d)polyline.clone();
    }

    int npoints = polyline.size();
    // Two or fewer vertices cannot enclose an area, so no loop is built.
    if (npoints <= 2) {
      return null;
    }
    double[] xpoints = polyline.getX();
    double[] ypoints = polyline.getY();
    double[] zpoints = polyline.getZ();

    // The extra capacity of 2 covers the most this method appends: a sheet corner plus the
    // repeated start point.
    Polyline3d polylineNew = new Polyline3d(npoints + 2);
    for (int index = 0; index < npoints; index++) {
      polylineNew.add(xpoints[index], ypoints[index], zpoints[index]);
    }

    // Check if the start and end points are the same in 2D.
    int index0 = 0;
    int index1 = npoints - 1;
    // If the ends already coincide in 2D, repeating the start vertex closes the loop.
    if (xpoints[index0] == xpoints[index1] && ypoints[index0] == ypoints[index1]) {
      polylineNew.add(xpoints[index0], ypoints[index0], zpoints[index0]);
      return polylineNew;
    }

    // Get extremity.
    Rect2d sheetRect = dmData.getSheetRect();
    // The loop is closed with a straight segment when there is no sheet rectangle or an end is off
    // the sheet edge. The same happens when both ends share an x or a y, since a single edge then
    // joins them.
    if (sheetRect == null) {
      // Just draw straight line.
      polylineNew.add(xpoints[index0], ypoints[index0], zpoints[index0]);
      return polylineNew;
    }
    if (!sheetRect.isOn(xpoints[index0], ypoints[index0]) ||
        !sheetRect.isOn(xpoints[index1], ypoints[index1])) {
      // Just draw straight line.
      polylineNew.add(xpoints[index0], ypoints[index0], zpoints[index0]);
      return polylineNew;
    }

    if (xpoints[index0] == xpoints[index1] ||
        ypoints[index0] == ypoints[index1]) {
      // Just draw straight line.
      polylineNew.add(xpoints[index0], ypoints[index0], zpoints[index0]);
      return polylineNew;
    }

    // Calculate the corner of Extremity.
    // Assume the line is along the edge of Extremity, and the line is not acrooss the other side.
    double x1;
    // The corner takes its x from whichever end lies on a vertical sheet edge, and its y from the
    // end on a horizontal edge. Example: sheet x 0..100, y 0..80, start (0,30), end (60,80) gives
    // corner (0,80).
    if (xpoints[index0] == sheetRect.minX || xpoints[index0] == sheetRect.maxX) {
      x1 = xpoints[index0];
    } else {
      x1 = xpoints[index1];
    }
    double y1;
    if (ypoints[index0] == sheetRect.minY || ypoints[index0] == sheetRect.maxY) {
      y1 = ypoints[index0];
    } else {
      y1 = ypoints[index1];
    }
    double dx0 = x1 - xpoints[index0];
    double dy0 = y1 - ypoints[index0];
    double distance0 = Math.sqrt(dx0 * dx0 + dy0 * dy0);
    double dx1 = x1 - xpoints[index1];
    double dy1 = y1 - ypoints[index1];
    double distance1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
    // rate is the share of the detour that lies on the end's side. In the example, distance0=50
    // and distance1=60, so rate = 60/110 ≈ 0.545, and the corner height is taken from the two end
    // heights with that rate.
    double rate = distance1 / (distance0 + distance1);
    double height = Geom3d.calcElevation(zpoints[index1], zpoints[index0], rate);

    // The corner goes in before the repeated start point, so the loop runs end → corner → start.
    polylineNew.add(x1, y1, height);
    polylineNew.add(xpoints[index0], ypoints[index0], zpoints[index0]);

    return polylineNew;
  }

  //------------
  // For Undern
  //------------

  /**
   * Move to the specified XY in the segment.
   * Just change the only x y.
   * @return  The number of segments made at splice.
   */
  public final int moveToXY(double e0, double n0, double e1, double n1, double distanceLimit) {
    int status = polyline.moveToXY(e0, n0, e1, n1, distanceLimit);
    // Vertices are only cleaned and redrawn when a move happened. A move can leave two adjacent
    // vertices on the same spot.
    if (status > 0) {
      polyline.removeSamePoint();
      updateLinesProxy();
    }
    return status;
  }

  /**
   * Move along a segment to the specified z value.
   * @return  The number of segments made at splice.
   */
  public final int moveToZ(double e0, double n0, double z0, double z1) {
    int status = polyline.moveToZ(e0, n0, z0, z1);
    if (status > 0) {
      polyline.removeSamePoint();
      updateLinesProxy();
    }
    return status;
  }

  /**
   * Get the index of the polyline segment nearest to the specified point.
   * return array index from zero to size - 2.
   * @return -1: not find the nearest segment.
   */
  public final int getIndexSegment(double e, double n, double z, double distancePoint, double distanceSegment, double distanceParallel) {
    return polyline.getIndexSegment(e, n, z, distancePoint, distanceSegment, distanceParallel);
  }

  /**
   * Align vertices along x-y.
   * @return  The number of interior point.
   */
  public int approximate2D(double loosness, boolean[] onlyZeroes, boolean isRoundLoop, Point3d centerPoint) {
    int status = polyline.approximate2D(loosness, onlyZeroes, isRoundLoop, centerPoint);
    if (status > 0) {
      updateLinesProxy();
    }
    return status;
  }

  //--------------------
  // Functions of GraphX
  //--------------------

  /**
   * Draw 2D polyline.
   * @param clipAreaRect Boundary of drawn area.
   * @param shouldDrawFat  True for showing clearly.
   * @param mat  Affine matrix.
   * @param graphics Graphics object.
   */
  public void draw2D(Rect2d clipAreaRect, boolean shouldDrawFat, double[][] mat, Graphics graphics) {
    DrawUtil.drawPolyline(polyline.size(), polyline.getX(), polyline.getY(), upShift, mat, graphics);
  }

  //--------------------
  // Functions of Inset
  //--------------------

  /**
   * Insert middle point at specified index.
   * Assume the index is from zero to size-2 and line segment is valid.
   */
  public final boolean insertMiddlePoint(int index) {
    int npoints = polyline.npoints;
    // Fewer than two vertices means there is no segment to split.
    if (npoints < 2) {
      ErrorLog.println("DMPolyline::insertMiddlePoint npoints=" + npoints);
      return false;
    }
    boolean isSuccess = polyline.insertMiddlePoint(index);
    if (isSuccess) {
      updateLinesProxy();
    }

    return isSuccess;
  }

  //---------------------------
  // Functions of OutsideEstop
  //---------------------------

  /**
   * Return type of 2D polyline.
   */
  public Polyline2d createPolyline2d() {
    return new Polyline2d(polyline.size(), polyline.getX(), polyline.getY());
  }

  /**
   * Return a copy of the 3D polyline.
   */
  public Polyline3d createPolyline3d() {
    return (Polyline3d)polyline.clone();
  }

  /**
   * Return the first point.
   */
  public Point3d createPoint3dFirst() {
    return polyline.getFirstPoint();
  }

  /**
   * Get the maximum z value.
   */
  public final double getMaxZ() {
    return polyline.getMaxZ();
  }



  //---------------------------
  // Functions of Tky2JgdPar
  //---------------------------

  /**
   * Transform coordinages from Tokyo datum to JGD2000 xy.
   * @param isElevation True if calculate elevation. Transform only xy if it is false.
   * @param transMode Transform approximately or definitely.
   * @param reporter  Reportable object.
   */
  void transformByTky2Jgd(Tky2JgdPar tky2jgdPar,
                          boolean isElevation, int transMode, Reportable reporter) {
    polyline.transformByTky2Jgd(tky2jgdPar, true, isElevation, transMode, reporter);
  }

  //---------------------------
  // Functions of PatchRectJgd
  //---------------------------

  /**
   * Set JGD2000 xy from Tky2JgdPar or PatchJGD.par.
   * @return false for error. Point should be neglected.
   */
  boolean transoformByPatchJGD_xy(RectGridXY data,
                                  boolean isApprox) {
    return polyline.transoformByPatchJGD_xy(data, isApprox);
  }

  /**
   * Set bilinear content height from PatchJGD.par.
   * @param data Bilinear working area.
   * @param isApprox If approximation is allowed.
   */
  public boolean transoformByPatchJGD_z(RectGridXY data, boolean isApprox) {
    return polyline.transoformByPatchJGD_z(data, isApprox);
  }

  /**
   * Set bilinear content height from PatchJGD.par.
   * @param isApprox If approximation is allowed.
   * @return false for error. Point should be neglected.
   */
  public boolean transoformByPatchJGD_z(int zoneJgd2000, RectGridBL data,
                                        boolean isApprox) {
    return polyline.transoformByPatchJGD_z(zoneJgd2000, data, isApprox);
  }

  /**
   * Return true if the file data is E1.
   * @return True if DM E1 file.
   */
  public boolean isE1() {
    if (getRecordType() == RECORD_TYPE_POLYGON) {
      return true;
    }
    return false;
  }

  /**
   * Return true if the file data is E2.
   * @return True if DM E2 file.
   */
  public boolean isE2() {
    if (getRecordType() == RECORD_TYPE_POLYLINE) {
      return true;
    }
    return false;
  }
}
