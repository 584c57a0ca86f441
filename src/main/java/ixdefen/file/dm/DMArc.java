package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Represents and implements a piece of arc and full circle
 */
public class DMArc extends DMTuple implements Cloneable, StateEditable, GeoStorable {


  /** number of approximation polyline for arc or circle */
  private final static int CIRCLE_APPROX = 36;

  /** radius of the arc or circle */
  private double radius;

  /**
   * Positions of a part of circle (E4) - - Three points (head point, mid
   * point, end point), counter-clockwise defined <br>
   * The coordinates given here are local coordinates
   */
  private double[] pointX = new double[3], pointY = new double[3];

  /** initial and termination angles (radian) of the approximation polyline */
  private double initAngle;
  private double termAngle;

  /** polyline to approximate the arc or circle for drawing purpose */
  private Polyline3d polyline;

  /** coordinate record of DM A-Z records */
  private String coordRecord;

  /**
   * LinesProxy for 3D drawing
   */
  private LinesProxy linesProxyArc;


  /**
   * Initialize this instance by the given class code and the coordinate record
   * string
   *
   * @param paramRecord a extended parameter record
   * @param coordRecord A-Z coordinate record, exactly 84 length
   */
  DMArc(String paramRecord, String coordRecord, int layer, double xx, double yy,
    double zz, boolean AIsPlus, double radius, double[] px, double[] py, DMData dmData) {

    super(paramRecord, layer, xx, yy, zz, AIsPlus, dmData);
    this.coordRecord = coordRecord;

    this.radius = radius;
    // The three points are copied, not shared, so later changes to px and py do not move this arc.
    for (int ii = 0; ii < 3; ii++) {
      this.pointX[ii] = px[ii];
      this.pointY[ii] = py[ii];
    }

    // make an approximation polyline
    updateApproxPolyline();

      // radius check
      Rect2d sheetR = dmData.getSheetRect();
      // These checks only write diagnostics through Chk.wrt. An arc with a non-positive radius or
      // one lying far off the sheet is still constructed.
      if (radius <= 0.0)
          Chk.wrt("DMArc::DMArc radius="+radius);
      // make a safety square rectangle
      double sheetW = sheetR.maxX - sheetR.minX;
      // The sheet is widened on every side by its X width. For example, minX 0 and maxX 100 give
      // an X range of -100 to 200, and the Y range gets the same margin.
      Rect2d sheetR2 = new Rect2d(sheetR.minX - sheetW, sheetR.minY - sheetW, 
          sheetR.maxX + sheetW, sheetR.maxY + sheetW);
      for (int ii=0; ii<4; ii++) {
          // Tests the four extreme points of the full circle at 0, 90, 180 and 270 degrees,
          // whether or not they lie on the arc.
          double x4 = xx + radius * Math.cos(Math.PI/2 * ii);
          double y4 = yy + radius * Math.sin(Math.PI/2 * ii);
          if (sheetR2.isOutside(x4, y4))
              Chk.wrt("DMArc::DMArc tmp "+ii+" outside x="+x4+" y="+y4+" radius="+radius);
      }
      
  }


  /**
   * Construct a new instance from the given element parameters, center,
   * radius and, for an arc, the initial and termination angles (radian)
   */
  DMArc(boolean circle, int layer, int lineSymbolP1, int colorP3, int levelP4,
    int lineWeightP6, String dxf30SymName40, double xx, double yy, double zz,
    double radius, double startAngle, double endAngle, DMData dmData) {

    super(null, layer, xx, yy, zz, false, dmData);
    this.radius = radius;

    // Record type 3 marks a circle and 4 an arc, matching isCircle() and isArc().
    // updateApproxPolyline chooses circle or arc from getRecordType(), so this call comes before
    // the polyline is built.
    setElementRecord((circle) ? 3 : 4, layer, lineSymbolP1, 2, colorP3, levelP4, 0,
      lineWeightP6, 3, 1, xx, yy, null, dxf30SymName40);

    // convert from absolute to local coordinates
    if (circle) {
      // A circle is stored as three counter-clockwise points at 0, 90 and 180 degrees around the
      // center.
      pointX[0] = xx + radius;
      pointY[0] = yy;
      pointX[1] = xx;
      pointY[1] = yy + radius;
      pointX[2] = xx - radius;
      pointY[2] = yy;
    }
    else {
      // When the arc crosses angle zero, endAngle is lifted by 2*PI so the mid point lies on the
      // arc. For example, start 3*PI/2 and end PI/2 give a mid angle of 2*PI, the point right of
      // the center.
      double midAngle;
      if (endAngle >= startAngle)
        midAngle = (startAngle + endAngle) / 2;
      else
        midAngle = (startAngle + (endAngle + 2 * Math.PI)) / 2;
      pointX[0] = xx + radius * Math.cos(startAngle);
      pointY[0] = yy + radius * Math.sin(startAngle);
      pointX[1] = xx + radius * Math.cos(midAngle);
      pointY[1] = yy + radius * Math.sin(midAngle);
      pointX[2] = xx + radius * Math.cos(endAngle);
      pointY[2] = yy + radius * Math.sin(endAngle);
    }


    // make a DM coordinate record string
    double CoordRatioXY = dmData.getCoordRatioXY();
    Rect2d sheetR = dmData.getSheetRect();
    StringBuffer s84 = new StringBuffer(84);
    for (int ii = 0; ii < 3; ii++) {
      // Each point is written as an integer count of CoordRatioXY units from the sheet's
      // lower-left corner. For example, a point 12.34 right of minX with a ratio of 0.01 gives
      // 1234.
      double dmL = (pointX[ii] - sheetR.minX) / CoordRatioXY;
      double dmB = (pointY[ii] - sheetR.minY) / CoordRatioXY;
      int idmL = (int) Math.round(dmL);
      int idmB = (int) Math.round(dmB);
      // Y (B) comes before X (L) for each point. Three points of 14 characters fill 42, and 42
      // spaces pad the record to the 84 that the length check below expects.
      s84.append(Fmt.fmt(idmB, 7));
      s84.append(Fmt.fmt(idmL, 7));
    }
    for (int ii = 0; ii < 14 * 3; ii++)
      s84.append(' ');
    this.coordRecord = s84.toString();

    // make an approximation polyline
    updateApproxPolyline();

    // A wrong length is only reported, and the record is still kept.
    if (coordRecord.length() != 84)
      Chk.wrt("DMArc::DMArc coordRecord length=" +
        coordRecord.length());
    // radius check
      if (radius <= 0.0)
          Chk.wrt("DMArc::DMArc radius="+radius);
      // make a safety square rectangle
      double sheetW = sheetR.maxX - sheetR.minX;
      Rect2d sheetR2 = new Rect2d(sheetR.minX - sheetW, sheetR.minY - sheetW, 
          sheetR.maxX + sheetW, sheetR.maxY + sheetW);
      for (int ii=0; ii<4; ii++) {
          double x4 = xx + radius * Math.cos(Math.PI/2 * ii);
          double y4 = yy + radius * Math.sin(Math.PI/2 * ii);
          if (sheetR2.isOutside(x4, y4))
              Chk.wrt("DMArc::DMArc tmp "+ii+" outside x="+x4+" y="+y4+" radius="+radius);
      }
  }


  /**
   * Implements the Cloneable.clone() method to make an exact copy of this
   * object including the instance variable grouping vectors
   */
  public Object clone() {
    // The clone gets its own point arrays and polyline, so editing either object leaves the other
    // unchanged.
    DMArc copyToMe = (DMArc) super.clone();
    copyToMe.radius = radius;
    copyToMe.pointX = new double[3];
    copyToMe.pointY = new double[3];
    for (int ii = 0; ii < 3; ii++) {
      copyToMe.pointX[ii] = pointX[ii];
      copyToMe.pointY[ii] = pointY[ii];
    }
    copyToMe.initAngle = initAngle;
    copyToMe.termAngle = termAngle;
    copyToMe.polyline = (Polyline3d) polyline.clone();
    copyToMe.coordRecord = coordRecord;
    // A LinesProxy is tied to one tuple in the scene, so the clone starts without one until
    // setLinesProxyArc assigns it.
    copyToMe.linesProxyArc = null;

    return (copyToMe);
  }


  /**
   * Delete this DMArc instance by dereferencing all the reference objects
   * and variables. Do not call any other methods on this object later.
   */
  void delete() {
    // After this, any method reading the points, polyline or coordinate record throws
    // NullPointerException.
    super.delete();
    pointX = null;
    pointY = null;
    polyline = null;
    coordRecord = null;
    linesProxyArc = null;
  }


  /**
   * Set the value of the deleted attribute, and update or clear the current
   * LinesProxy assigned to this tuple
   *
   * @param deleted true to set to flat deleted, false to undelete
   */
  public void setDeleted(boolean deleted) {
    // Deleting only switches the arc proxy off, so an undelete can show it again with the current
    // coordinates.
    super.setDeleted(deleted);
    if (deleted) {
      // turn off the LinesProxyArc object
      if (linesProxyArc != null)
        linesProxyArc.setDrawOff();
    }
    else // undelete
      updateLinesProxyArc();
  }


  /**
   * Update the approximated polyline after coordinate(s) are changed.
   */
  private void updateApproxPolyline() {

    // switch for circle and arc
    boolean isCircle = (getRecordType() == RECORD_TYPE_CIRCLE) ? true : false;

    // Get the initial and termination angle (radian), where the Y+ direction
    // is 90deg (PI/2) and X+ (east) is zero deg (0). The angle is increased,
    // positively, counter-clockwise.  Normalize the angle for the
    // circle around zero degree.
    double incAngle;
    // A full circle always runs from 0 to 2*PI in 36 steps of 10 degrees.
    if (isCircle) {
      initAngle = 0.0;
      termAngle = 2 * Math.PI;
      incAngle = 2 * Math.PI / CIRCLE_APPROX;
    }
    else { // at arc

      // Angles are measured from the center (coordX, coordY) to each of the three points.
      double p0Angle = Geom2d.getAngle(pointX[0] - coordX, pointY[0] - coordY);
      double p1Angle = Geom2d.getAngle(pointX[1] - coordX, pointY[1] - coordY);
      double p2Angle = Geom2d.getAngle(pointX[2] - coordX, pointY[2] - coordY);
      // The six cases below cover every ordering of the three angles. The arc starts at whichever
      // end point reaches the mid point first when moving counter-clockwise, and 2*PI is added to
      // the end angle when that path crosses zero. For example, angles of 350, 10 and 30 degrees
      // give an arc from 350 to 390 degrees, a 40-degree span.
      if (p2Angle >= p1Angle && p1Angle >= p0Angle) {
        // 0, 1, 2 ordered ascending
        initAngle = p0Angle;
        termAngle = p2Angle;
      }
      else if (p1Angle >= p0Angle && p0Angle >= p2Angle) {
        // 2, 0, 1 ordered ascending
        initAngle = p0Angle;
        termAngle = p2Angle + 2 * Math.PI;
      }
      else if (p0Angle >= p2Angle && p2Angle >= p1Angle) {
        // 1, 2, 0 ordered ascending
        initAngle = p0Angle;
        termAngle = p2Angle + 2 * Math.PI;
      }
      else if (p0Angle >= p1Angle && p1Angle >= p2Angle) {
        // 2, 1, 0 ordered ascending
        initAngle = p2Angle;
        termAngle = p0Angle;
      }
      else if (p2Angle >= p0Angle && p0Angle >= p1Angle) {
        // 1, 0, 2 ordered ascending
        initAngle = p2Angle;
        termAngle = p0Angle + 2 * Math.PI;
      }
      else if (p1Angle >= p2Angle && p2Angle >= p0Angle) {
        // 0, 2, 1 ordered ascending
        initAngle = p2Angle;
        termAngle = p0Angle + 2 * Math.PI;
      }
      else {
        // Reached only when a comparison fails, as with NaN angles, and the polyline is then left
        // as it was.
        ErrorLog.println("DMArc::updateApproxPolyline unknown case " +
          "angle(rad) " + p0Angle + ", " + p1Angle + ", " + p2Angle);
          return;
      }

      // Every arc uses 36 segments regardless of its span, so a short arc gets finer steps than a
      // long one.
      incAngle = (termAngle - initAngle) / CIRCLE_APPROX;
    }

    // create approximation polyline
    polyline = new Polyline3d(CIRCLE_APPROX);
    // The loop is inclusive, giving CIRCLE_APPROX + 1 points that include both end angles.
    for (int ii = 0; ii <= CIRCLE_APPROX; ii++) {
      double theAngle = initAngle + ii * incAngle;
      polyline.add(coordX + radius * Math.cos(theAngle),
        coordY + radius * Math.sin(theAngle), coordZ);
    }

    if (isCircle) {
      // overwrite the point at index CIRCLE_APPROX with the first point
      Point3d first = new Point3d();
      polyline.getFirst(first);
      polyline.setXYZ(CIRCLE_APPROX, first.x, first.y, first.z);
    }

  } // updateApproxPolyline()


  /**
   * Returns a reference to the polyline for drawing
   * @return reference to the internal polyline, remember do not modify
   */
  public final Polyline3d getApproxPolyline() {
    return (polyline);
  }


  /**
   * Returns reference to the A/Z coordinate string
   *
   * @return a reference to the DM coordinate string
   */
  public final String getCoordRecord() {
    return (coordRecord);
  }


  /**
   * Returns the record count of this tuple, which is always two
   */
  public int getRecordCount(int firstRecordSequence, boolean showCoordAsLocal,
    boolean convertWmsToNd, DMWriterOption writerOption, boolean outputJIS16BIT) {
    // One parameter record plus the single 84-character coordinate record.
    return (2);
  }


  /**
   * Returns the radius of this arc
   */
  public double getRadius() {
    return (radius);
  }


  /**
   * Returns the initial angle (radian, local coordinates) of this arc. This
   * angle is zero at (xx, yy) to the right direction
   */
  public double getInitAngle() {
    return (initAngle);
  }


  /**
   * Returns the termination angle (radian, local coordinates) of this arc. This
   * angle is zero at (xx, yy) to the right direction
   */
  public double getTermAngle() {
    return (termAngle);
  }


  /**
   * Returns the array of X coordinates of the three points
   */
  public double[] getPointX() {
    // The internal array is returned, so writing to it moves the points without rebuilding the
    // polyline or the coordinate record.
    return (pointX);
  }


  /**
   * Returns the array of Y coordinates of the three points
   */
  public double[] getPointY() {
    return (pointY);
  }


  /**
   * Determines if this object is an arc
   */
  public final boolean isArc() {
    if (getRecordType() == RECORD_TYPE_ARC)
      return (true);
    return (false);
  }


  /**
   * Determines if this object is a circle
   */
  public final boolean isCircle() {
    if (getRecordType() == RECORD_TYPE_CIRCLE)
      return (true);
    return (false);
  }


  /**
   * Determines if all the 2D points (local coordinates) are equal or similar
   * enough to those of the given object
   *
   * @param anotherDMArc anotherDMArc to compare with this
   */
  public final boolean isSamePoints(DMArc anotherDMArc) {
    // Points are compared index by index, so the same points in another order count as different.
    for (int ii = 0; ii < 3; ii++) {
      if (!Geom2d.isSame(pointX[ii], pointY[ii], anotherDMArc.pointX[ii],
          anotherDMArc.pointY[ii])) {
        Chk.wrt("DMArc::isSamePoints return false ii=" + ii);
        return (false);
      }
    } // loop ii for points

    Chk.wrt("DMArc::isSamePoints return true");
    return (true);
  } // isSamePoints()


  /**
   * Conversion of arcs and circles to NIF is not supported; this method only
   * reports that to the given Reportable.
   *
   * @param nifData the NIFData to be converted to
   * @param reportable for reporting the interpretation result
   */
  void convertToNif(NIFData nifData, Reportable reportable) {

    Chk.wrt("DMArc::convertToNif not yet support");

    if (reportable != null) {
      String str;
      if (getRecordType() == RECORD_TYPE_CIRCLE)
        str = "E3(\u5186)";
      else
        str = "E4(\u5186\u5f27";

        reportable.report(Reportable.ATTENTION, str +
          "\u306eNIF2\u3078\u306e\u5bfe\u5fdc\u306f\u672a\u30b5\u30dd\u30fc\u30c8\u3067\u3059 \u5206\u985e\u30b3\u30fc\u30c9="+
          classCode);
    }

  } // convertToNif()


  /**
   * Set the value of the hiddenKind attribute
   *
   * @param hiddenKind the new value of the hiddenKind
   *
   * @param refreshView calls the LinesProxy update methods when use3D is true.
   * This flag must be false when this method is called by a constructor.
   */
  public void setHiddenKind(int hiddenKind, boolean refreshView) {

    // An unchanged value returns early, so the proxies are not rebuilt needlessly.
    if (hiddenKind == getHiddenKind())
      return;

    super.setHiddenKind(hiddenKind);

    // Replacing first gives a proxy that matches the new hidden state, and updating then loads the
    // current coordinates.
    if (refreshView) {
      // update linesProxy
      replaceLinesProxyArc();
      updateLinesProxyArc();
    } // if refreshView

  } // setHiddenKind()


  /**
   * Make this DMArc 2D object, clear the z-value
   */
  public void setTo2D() {
    super.setTo2D();
    polyline.setZ(-999.0);
    // The proxy is replaced because replaceLinesProxyArc chooses its dimension from is3D().
    replaceLinesProxyArc();
    updateLinesProxyArc();
  } // setTo2D()


  /**
   * Make this DMArc a 3D object by making all the z-values the same as this
   * DMTuple
   */
  public void setTo3D() {
    // Only the base class changes here. The polyline and the arc proxy stay as they are.
    super.setTo3D();
  } // setTo3D()


  /**
   * Sets the z-coordinates of this arc to the given value
   *
   * @param z the new z-value for all the z-coordinates
   */
  public void setZ(double z) {
    super.setZ(z);
    polyline.setZ(z);
    replaceLinesProxyArc();
    updateLinesProxyArc();
  }


  /**
   * Set all (x, y, z) coordinates for this tuple. The three points and the
   * approximation polyline are translated by the same offset.
   *
   * @param x the new x value for this instance
   * @param y the new y value for this instance
   * @param z the new z value for this instance
   *
   * @param refreshView calls the LinesProxy update methods when use3D is true.
   * This flag must be false when this method is called by a constructor.
   */
  public void setXYZ(final double x, final double y, final double z,
                     boolean refreshView) {

    // The offsets are taken before super.setXYZ overwrites coordX, coordY and coordZ. The points
    // and polyline then move by the same offset, which keeps the shape. For example, moving the
    // center from (10, 5) to (12, 5) shifts every point by 2 in X.
    double dx = x - this.coordX;
    double dy = y - this.coordY;
    double dz = z - this.coordZ;

    // set the base coordinates for the super class
    super.setXYZ(x, y, z, refreshView);

    // set coordinates (local) for this instance
    for (int ii = 0; ii < pointX.length; ii++) {
      pointX[ii] += dx;
      pointY[ii] += dy;
    }
    polyline.translate(dx, dy, dz);

    // update linesProxy if refreshView is true
    if (refreshView) {
      replaceLinesProxyArc();
      updateLinesProxyArc();
    }
  }

  
  /**
   * Set the given 3D line for 3D view.
   */
  public void setLinesProxyArc(LinesProxy linesProxyArc) {
          this.linesProxyArc = linesProxyArc;
  } // setLinesProxyArc()


  /**
   * Give up the reference to the current LinesProxy for this instance, updates
   * the LinesProxy in the Java 3D scene graph, and keep a reference to the
   * updated LinesProxy. This method is used after making a clone of this object
   * because LinesProxy cannot be cloned and the reference must be reset
   */
  public void replaceLinesProxyArc() {

    // Without a scene or a current proxy there is nothing to replace, so the method returns
    // without change.
    if (dmScene == null) {
      // not yet assigned to a scene
      Chk.wrt("DMArc::replaceLinesProxyArc null dmScene");
      return;
    }

    if (linesProxyArc == null) {
      // not yet assigned to any LinesProxy
      Chk.wrt("DMArc::replaceLinesProxyArc null linesProxyArc");
      return;
    }

    boolean isHide = (getHiddenKind() != 0);

    // give the current LinesProxy, update the LinesProxy registered in the
    // current Java 3D scene, and receive the updated LinesProxy
    DMColorTable colorTable = dmData.getDmColorTable();
    // The hidden state and the dimension (3 or 2, from is3D()) decide which replacement proxy is
    // returned.
    LinesProxy updatedLinesProxy = dmScene.replaceLinesProxy(linesProxyArc,
      classCode, (is3D()) ? 3 : 2, 11, isHide, colorTable);

    // A null result keeps the current proxy.
    if (updatedLinesProxy == null)
      return;

    // delete the current reference and receive the new LinesProxy
    linesProxyArc.delete();
    linesProxyArc = updatedLinesProxy;

    // update the polyline
    linesProxyArc.setCoordinate(polyline, upShift);

  } // replaceLinesProxyArc()


  /**
   * Updates the LinesProxy and the arc LinesProxy to have the same coordinate
   * as of this DMArc
   */
  protected void updateLinesProxyArc() {

    // calls the super class method first
    super.updateLinesProxy();

    // A deleted arc keeps the proxy that setDeleted switched off, so its coordinates are not
    // refreshed.
    if (isDeleted())
      return;

    if (linesProxyArc == null)
      return;

    // Set the coordinates of the approximation polyline. Remember it
    // is relative to the up-shift value
    linesProxyArc.setCoordinate(polyline, upShift);

  } // updateLinesProxyArc()


  // From the StoreState interface ----------------------------------------

  /**
   * Stores the starting or pre-editing state of this object in the given
   * hashtable using this object as a key. This method is called before an
   * editing, and restoreState() method is called after the editing.
   */
  public void storeState(Hashtable hashtable) {

    // Only the first call per hashtable stores a clone. Repeated calls during one edit therefore
    // keep the pre-edit state and count the edit once.
    if (!hashtable.containsKey(this)) {
      // not yet stored the initial state
      hashtable.put(this, clone());
      if (GeoStateEdit.isProcessEdit())
        dmData.incrementEditCount();
    }

  } // storeState()


  /**
   * Restores the starting state of this object from the given hashtable using
   * this object as a key. If this object is needed to be restored, the object
   * is called with this method when the editing is cancled or undone
   */
  public void restoreState(Hashtable hashtable) {
    Object object = hashtable.get(this);
    if (object == null)
      ErrorLog.println("DMArc::restoreState null this object");
    else if (object instanceof DMArc)
      restoreState(object);
    else
      ErrorLog.println("DMArc::restoreState not DMArc");
  }


  /**
   * Restores the given state of this object by replacing the content of this
   * object with the given object. The given object will be the cloned object
   * for the initial state of this object.
   */
  public void restoreState(Object object) {
    if (object == null) {
      ErrorLog.println("DMArc::restoreState null this object");
      return;
    }
    if (!(object instanceof DMArc)) {
      ErrorLog.println("DMArc::restoreState not DMArc");
      return;
    }

    // Scene type and hidden kind are read before super.restoreState overwrites them, so the
    // proxies are rebuilt only if either one changed.
    int initialSceneType = getSceneType();
    int initialHiddenType = getHiddenKind();

    DMArc copyFromMe = (DMArc) object;
    super.restoreState(copyFromMe);
    this.radius = copyFromMe.radius;
    for (int ii = 0; ii < 3; ii++) {
      pointX[ii] = copyFromMe.pointX[ii];
      pointY[ii] = copyFromMe.pointY[ii];
    }
    initAngle = copyFromMe.initAngle;
    termAngle = copyFromMe.termAngle;
    // The snapshot's polyline is cloned, so the stored state stays usable for a later undo or
    // redo.
    polyline = (Polyline3d) copyFromMe.polyline.clone();
    coordRecord = copyFromMe.coordRecord;

    if (initialSceneType != getSceneType() || initialHiddenType !=
      getHiddenKind()) {
      // reconstruct the set of LinesProxy objects assigned to this object
      replaceLinesProxy();
    }

    if (isDeleted()) {
      // turn off LinesProxyArc
      if (linesProxyArc != null)
        linesProxyArc.setDrawOff();
    }
    else // update LinesProxyArc
      updateLinesProxyArc();

    // Undo decrements the edit count, and any other restore increments it.
    if (GeoUndoManager.isProcessUndo())
      dmData.decrementEditCount();
    else
      dmData.incrementEditCount();

  } // restoreState()
  // From the GeoStorable interface --------------------------------------------


  /**
   * Draws the approximation polyline of this object. In case of the
   * positionArg array is null, this method uses local coordinates of this
   * instance; otherwise it transforms the local coordinates of this instance
   * according to the given two-dimensional transformation matrix.
   *
   * @param rectangle defines the boundary or clip rectangle in real world
   * coordinates.
   *
   * @param drawSmallerThanPixel true to let this method send a line of zero
   * size, false to let this method discard an object smaller than the
   * one-by-one line.
   *
   * @param positionArg the argumented transformation matrix, or null if no
   * transformation.
   *
   * @param graphics draw to
   */
  void draw2D(Rect2d rectangle, boolean drawSmallerThanPixel, 
    double[][] positionArg, Graphics graphics) {
    DrawUtil.drawPolyline(polyline.size(), polyline.getX(), polyline.getY(),
      upShift, positionArg, graphics);
  }


  /**
   * Determines if the approximation polyline of this object is inside the
   * given rectangle
   */
  public boolean isInsideRectangle(double x1, double y1, double x2, double y2,
    boolean zoomAtPerimeter) {
    // Selection and bounds use the 37-point polyline, not the exact curve, so they can differ
    // slightly from the true arc.
    return (polyline.isInsideRectangle(x1, y1, x2, y2, zoomAtPerimeter));
  }


  /**
   * Assigns the bounding rectangle of this object to the given reference Rect2d
   * object.
   *
   * @param rect2d the reference of Rect2d object to which the bounding rect is
   * assigned
   */
  public void getRectangle(Rect2d rect2d) {
    polyline.getRectangle(rect2d);
  }


  /**
   * Transoforms coordinates of this object by the TKY2JGD conversion library,
   * and moves the three points by the same offset as the base coordinate
   *
   * @param tky2JgdPar TKY2JGD parameter set for 2D and 3D conversion
   *
   * @param isFrameRect passed to the super class
   *
   * @param identifyType passed to the super class
   *
   * @param reportable callback for reporting interpretation result
   */
  void transformByTky2Jgd(Tky2JgdPar tky2JgdPar, boolean isFrameRect,
    int identifyType, Reportable reportable) {

    // The origin is saved before the super call changes it. The three points then move by the same
    // offset, so the shape is not warped.
    double ox = coordX;
    double oy = coordY;

    super.transformByTky2Jgd(tky2JgdPar, isFrameRect, identifyType, reportable);

    double dx = coordX - ox;
    double dy = coordY - oy;

    for (int ii = 0; ii < pointX.length; ii++) {
      pointX[ii] += dx;
      pointY[ii] += dy;
    }
    polyline.translate(dx, dy, 0.0);

  }


  /**
   * Transoforms 2D coordinates of this object by the specified surveying patch
   * mesh. If the transformation succeeds, the three points are moved by the
   * same offset as the base coordinate.
   *
   * @param gridTable the ground transfer grid
   *
   * @param jgd1997ToTokyo97 true to perform transformation of JGD2000->Tokyo97,
   * false to perform the reverse transformation
   */
  boolean transoformByPatchJGD_xy(RectGridXY gridTable, boolean jgd1997ToTokyo97) {

    double dx = this.coordX;
    double dy = this.coordY;
    boolean success = super.transoformByPatchJGD_xy(gridTable, jgd1997ToTokyo97);
    // On failure the points are left untouched.
    if (success) {

      dx = this.coordX - dx;
      dy = this.coordY - dy;
      for (int ii = 0; ii < pointX.length; ii++) {
        pointX[ii] += dx;
        pointY[ii] += dy;
      }
      polyline.translate(dx, dy, 0.0);
      return (success);

    }

    return (success);
  }


  /**
   * Transoforms 3D coordinates of this object by the specified surveying patch
   * mesh. This method transforms vertical components of this object.
   *
   * @param gridTable the ground transformation grid table
   *
   * @param jgd1997ToTokyo97 true to perform transformation of JGD2000->Tokyo97,
   * false to perform the reverse transformation
   */
  public boolean transoformByPatchJGD_z(RectGridXY gridTable, boolean jgd1997ToTokyo97) {
    return (super.transoformByPatchJGD_z(gridTable, jgd1997ToTokyo97));
  }


  /**
   * Transoforms 3D coordinates of this object by the specified surveying patch
   * mesh. This method transforms vertical components of this object.
   *
   * @param gridTable the ground transformation table
   *
   * @param jgd1997ToTokyo97 true to perform transformation of JGD2000->Tokyo97,
   * false to perform the reverse transformation
   */
  public boolean transoformByPatchJGD_z(int zoneNo, RectGridBL gridTable,
    boolean jgd1997ToTokyo97) {
    return (super.transoformByPatchJGD_z(zoneNo, gridTable, jgd1997ToTokyo97));
  }


  /**
   * Round off all the x and y coordinates, including the three points, to the
   * specified decimal place.
   *
   * @param precision the decimal place to which the horizontal coordinates
   * (i.e., all x/y coordinates) are round off by this method. For example,
   * the precision value of 0.01 order the x/y coordinates to round off to 2
   * decimal place.
   */
  void roundDecimalPlaceXy(double precision) {

    super.roundDecimalPlaceXy(precision);

    // Each of the three points is rounded on its own. For example, precision 0.01 turns 12.3456
    // into 12.35.
    for (int ii = 0; ii < pointX.length; ii++) {
      pointX[ii] = Geom1d.roundDecimal(pointX[ii], precision);
      pointY[ii] = Geom1d.roundDecimal(pointY[ii], precision);
    }
  }


  /**
   * Round off all the vertical (z) coordinates to the specified decimal place.
   *
   * @param precision the decimal place to which the vertical coordinates
   * are round off by this method. For instance, a precision value of 0.01
   * order to round off the vertical coordinates by 2 decimal place.
   */
  void roundDecimalPlaceZ(double precision) {
    super.roundDecimalPlaceZ(precision);
  }

} // DMArc
