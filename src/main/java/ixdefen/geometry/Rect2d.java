/*
 * Models an axis-aligned rectangle through four public, mutable bounds, and serves both as a
 * bounding-box accumulator and as a region for point, segment, triangle and rectangle tests. The
 * no-argument constructor and clear() put it in an empty state, with minimums at positive infinity
 * and maximums at negative infinity, so the first expand call sets all four bounds and isValid()
 * is false until then. The expand overloads read only x and y from their inputs. Several methods
 * delegate to Geom2d, Geom3d or BL2XY and read the outcome from those classes' static fields right
 * after each call, so each result must be taken before the next call overwrites it. The transform
 * methods replace the bounds with the box around the four mapped corners, and the grid methods
 * snap bounds outward to multiples of given steps.
 */
package ixdefen.geometry;

import java.awt.Rectangle;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Most methods mutate the public fields in place. The int constructor and setRect store a reversed
 * pair (min greater than max) without any check, and isValid() reports such a box, like an empty
 * one, as invalid.
 */
public class Rect2d implements Cloneable{
  //left X
  public double minX;
  
  //bottom Y
  public double minY;
  
  //right X
  public double maxX;
  
  //top Y
  public double maxY;
  
  /**
   * Stores the bounds even when they are reversed; a reversed pair only triggers a message to
   * Chk.wrt, so callers must order the arguments themselves.
   */
  public Rect2d(double mnX, double mnY, double mxX, double mxY){
    minX = mnX;
    minY = mnY;
    maxX = mxX;
    maxY = mxY;
    if(mxX < mnX) Chk.wrt("Rect2d::rect2d maxX="+mxX+" < "+mnX);
    if(mxY < mnY) Chk.wrt("Rect2d::rect2d maxY="+mxY+" < "+mnY);
  }
  
  /**
   * Integer bounds widen exactly to double; unlike the double constructor, no ordering check is
   * made.
   */
  public Rect2d(int mnX, int mnY, int mxX, int mxY){
    minX = mnX;  minY = mnY;  maxX = mxX;  maxY = mxY;
  }
  
  /**
   * Creates the empty box. With +infinity minimums and -infinity maximums, any point passed to
   * expand is smaller than minX and larger than maxX at once, so it becomes both bounds.
   */
  public Rect2d(){
    minX = Double.POSITIVE_INFINITY;
    minY = Double.POSITIVE_INFINITY;
    maxX = Double.NEGATIVE_INFINITY;
    maxY = Double.NEGATIVE_INFINITY;
  }
  
  /**
   * Returns an independent copy; the four fields are primitives, so no state is shared. The class
   * implements Cloneable, so the checked exception cannot arise here and is turned into an
   * unchecked InternalError.
   */
  public Object clone(){
    Rect2d copied = null;
    try{
      copied = (Rect2d)super.clone();
      copied.minX = this.minX;
      copied.minY = this.minY;
      copied.maxX = this.maxX;
      copied.maxY = this.maxY;
    }catch(CloneNotSupportedException e){
      throw new InternalError(); 
    }
    return copied;
  }
  
  /**
   * Overwrites all four bounds from original; a null original is logged through ErrorLog and
   * leaves this rectangle unchanged.
   */
  public final void copy(Rect2d original){
    if(original == null){
      ErrorLog.println("Rect2d::copy null original");
      return;
    }
    minX = original.minX;
    minY = original.minY;
    maxX = original.maxX;
    maxY = original.maxY;
  }
  
  //quarter of this rectangle: 1 upper left, 2 upper right, 3 lower left, 4 lower right
  public final Rect2d createPart(int no){
    // Midpoints of each axis. For (0,0)-(10,4), midS=5 and midT=2, so part 1 is (0,2)-(5,4) and
    // part 4 is (5,0)-(10,2).
    double midS = minX+(maxX-minX)/2.0;
    double midT = minY+(maxY-minY)/2.0;
    // Upper and lower assume y grows upward, with minY as the bottom. Any number other than 1 to 4
    // is logged and yields null, which callers must check.
    switch(no){
      case 1:
        return new Rect2d(minX, midT, midS, maxY);
      case 2:
        return new Rect2d(midS, midT, maxX, maxY);
      case 3:
        return new Rect2d(minX, minY, midS, midT);
      case 4:
        return new Rect2d(midS, minY, maxX, midT);
      default:
        ErrorLog.println("Rect2d::createPart number="+no);
        return null;
    }
  }
  
  public final void dump(PrintStream stream, int num){
    Util.printIndent(stream, num);
    System.out.println("Rect2d::dump X("+minX+", "+maxX+") Y("+minY+", "+maxY+")");
  }
  
  /**
   * Union with another box. An empty rect2d leaves this unchanged because its infinite bounds
   * never win the comparisons, and expanding an empty box by rect2d copies it.
   */
  public final void expand(Rect2d rect2d){
    if(rect2d == null) return;
    if(rect2d.minX < minX) minX = rect2d.minX;
    if(rect2d.minY < minY) minY = rect2d.minY;
    if(rect2d.maxX > maxX) maxX = rect2d.maxX;
    if(rect2d.maxY > maxY) maxY = rect2d.maxY;
  }
  
  /**
   * Reads only the minX, minY, maxX and maxY fields of the Rect3d.
   */
  public final void expand(Rect3d rect3d){
    if(rect3d == null) return;
    if(rect3d.minX < minX) minX = rect3d.minX;
    if(rect3d.minY < minY) minY = rect3d.minY;
    if(rect3d.maxX > maxX) maxX = rect3d.maxX;
    if(rect3d.maxY > maxY) maxY = rect3d.maxY;
  }
  
  /**
   * The four tests are independent ifs rather than else-if, which lets the first point into an
   * empty box set both min and max; for example, empty then (3,4) gives (3,4)-(3,4).
   */
  public final void expand(double x, double y){
    if(x < minX) minX = x;
    if(y < minY) minY = y;
    if(x > maxX) maxX = x;
    if(y > maxY) maxY = y;
  }
  
  public final void expand(double mnX, double mnY, double mxX, double mxY){
    if(mnX < minX) minX = mnX;
    if(mnY < minY) minY = mnY;
    if(mxX > maxX) maxX = mxX;
    if(mxY > maxY) maxY = mxY;
  }
  
  /**
   * Uses the first len entries of both arrays, so each must hold at least len values or an
   * ArrayIndexOutOfBoundsException is thrown; len of zero or less changes nothing.
   */
  public final void expand(int len, double[] vx, double[] vy){
    for(int i = 0; i < len;++i){
      if(vx[i] < minX) minX = vx[i];
      if(vy[i] < minY) minY = vy[i];
      if(vx[i] > maxX) maxX = vx[i];
      if(vy[i] > maxY) maxY = vy[i];
    }
  }
  
  public final void expand(Polyline2d polyline2d){
    // A null polyline is reported to Chk.wrt and ignored; only the first size() entries of the
    // getX and getY arrays are read.
    if(polyline2d == null){Chk.wrt("Rect2d::expand null polyline2d"); return;}
    expand(polyline2d.size(), polyline2d.getX(), polyline2d.getY());
  }
  
  public final void expand(Polyline2d[] polyline2d){
    if(polyline2d == null){Chk.wrt("Rect2d::expand null polyline2d"); return;}
    // A null array is reported, but a null element inside it throws NullPointerException.
    for(int i = 0;i < polyline2d.length;++i) expand(polyline2d[i].size(), polyline2d[i].getX(), polyline2d[i].getY());
  }
  
  public final void expand(Polyline3d polyline3d){
    // Unlike the Polyline2d overload, null is skipped silently, and the z array is never read.
    if(polyline3d == null) return;
    expand(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
  }
  
  public final void expand(Polyline3d[] polyline3d){
    if(polyline3d == null) return;
    for(int i = 0;i < polyline3d.length;++i){
      // Null elements are skipped here, unlike in the Point3d, segment and TriPoint array
      // overloads.
      if(polyline3d[i] == null) continue;
      expand(polyline3d[i].size(), polyline3d[i].getX(), polyline3d[i].getY());
    }
  }
  
  /**
   * Only x and y take part; z has no effect on the box.
   */
  public final void expand(Point3d point3d){
    if(point3d == null) return;
    if(point3d.x < minX) minX = point3d.x;
    if(point3d.y < minY) minY = point3d.y;
    if(point3d.x > maxX) maxX = point3d.x;
    if(point3d.y > maxY) maxY = point3d.y;
  }
  
  public final void expand(Point3d[] point3d){
    if(point3d == null) return;
    for(int i = 0;i < point3d.length;++i){
      // Elements are dereferenced without a null check, so every entry must be non-null.
      if(point3d[i].x < minX) minX = point3d[i].x;
      if(point3d[i].y < minY) minY = point3d[i].y;
      if(point3d[i].x > maxX) maxX = point3d[i].x;
      if(point3d[i].y > maxY) maxY = point3d[i].y;
    }
  }
  
  //= expand(Point3d)
  public final void expand(Point4d point3d){
    if(point3d == null) return;
    if(point3d.x < minX) minX = point3d.x;
    if(point3d.y < minY) minY = point3d.y;
    if(point3d.x > maxX) maxX = point3d.x;
    if(point3d.y > maxY) maxY = point3d.y;
  }
  
  //= expand(Point3d)
  public final void expand(Point4d[] point3d){
    if(point3d == null) return;
    for(int i = 0;i < point3d.length;++i){
      if(point3d[i].x < minX) minX = point3d[i].x;
      if(point3d[i].y < minY) minY = point3d[i].y;
      if(point3d[i].x > maxX) maxX = point3d[i].x;
      if(point3d[i].y > maxY) maxY = point3d[i].y;
    }
  }
  
  /**
   * Both endpoints of every segment are included, so the box covers each whole segment. A null or
   * empty array leaves the bounds unchanged, while null elements throw.
   */
  public final void expand(Segment2d[] segment2d){
    if(segment2d == null || segment2d.length == 0) return;
    for(int i = 0;i < segment2d.length;++i){
      if(segment2d[i].initX < minX) minX = segment2d[i].initX;
      if(segment2d[i].initY < minY) minY = segment2d[i].initY;
      if(segment2d[i].initX > maxX) maxX = segment2d[i].initX;
      if(segment2d[i].initY > maxY) maxY = segment2d[i].initY;
      if(segment2d[i].termX < minX) minX = segment2d[i].termX;
      if(segment2d[i].termY < minY) minY = segment2d[i].termY;
      if(segment2d[i].termX > maxX) maxX = segment2d[i].termX;
      if(segment2d[i].termY > maxY) maxY = segment2d[i].termY;
    }
  }
  
  /**
   * Same endpoint rule as the Segment2d form. It has no empty-array shortcut, but an empty array
   * changes nothing anyway because the loop does not run.
   */
  public final void expand(Segment3d[] segment3d){
    if(segment3d == null) return;
    for(int i = 0;i < segment3d.length;++i){
      if(segment3d[i].initX < minX) minX = segment3d[i].initX;
      if(segment3d[i].initY < minY) minY = segment3d[i].initY;
      if(segment3d[i].initX > maxX) maxX = segment3d[i].initX;
      if(segment3d[i].initY > maxY) maxY = segment3d[i].initY;
      if(segment3d[i].termX < minX) minX = segment3d[i].termX;
      if(segment3d[i].termY < minY) minY = segment3d[i].termY;
      if(segment3d[i].termX > maxX) maxX = segment3d[i].termX;
      if(segment3d[i].termY > maxY) maxY = segment3d[i].termY;
    }
  }
  
  /**
   * Endpoints come from getInit and getTerm; only their x and y are used, and both must be
   * non-null.
   */
  public final void expand(Segment3p[] segment3p){
    if(segment3p == null) return;
    for(int i = 0;i < segment3p.length;++i){
      Point3d init = segment3p[i].getInit();
      Point3d term = segment3p[i].getTerm();
      if(init.x < minX) minX = init.x;
      if(init.y < minY) minY = init.y;
      if(init.x > maxX) maxX = init.x;
      if(init.y > maxY) maxY = init.y;
      if(term.x < minX) minX = term.x;
      if(term.y < minY) minY = term.y;
      if(term.x > maxX) maxX = term.x;
      if(term.y > maxY) maxY = term.y;
    }
  }
  
  /**
   * Covers all three apexes, which for a triangle bounds its whole area, since the box is convex.
   */
  public final void expand(TriPoint mesh){
    if(mesh == null) return;
    if(mesh.apex0.x < minX) minX = mesh.apex0.x;
    if(mesh.apex0.y < minY) minY = mesh.apex0.y;
    if(mesh.apex0.x > maxX) maxX = mesh.apex0.x;
    if(mesh.apex0.y > maxY) maxY = mesh.apex0.y;
    
    if(mesh.apex1.x < minX) minX = mesh.apex1.x;
    if(mesh.apex1.y < minY) minY = mesh.apex1.y;
    if(mesh.apex1.x > maxX) maxX = mesh.apex1.x;
    if(mesh.apex1.y > maxY) maxY = mesh.apex1.y;
    
    if(mesh.apex2.x < minX) minX = mesh.apex2.x;
    if(mesh.apex2.y < minY) minY = mesh.apex2.y;
    if(mesh.apex2.x > maxX) maxX = mesh.apex2.x;
    if(mesh.apex2.y > maxY) maxY = mesh.apex2.y;
  }
  
  /**
   * Array form of the TriPoint overload; null elements throw NullPointerException.
   */
  public final void expand(TriPoint[] meshes){
    if(meshes == null) return;
    for(int i = 0;i < meshes.length;++i){
      if(meshes[i].apex0.x < minX) minX = meshes[i].apex0.x;
      if(meshes[i].apex0.y < minY) minY = meshes[i].apex0.y;
      if(meshes[i].apex0.x > maxX) maxX = meshes[i].apex0.x;
      if(meshes[i].apex0.y > maxY) maxY = meshes[i].apex0.y;
      
      if(meshes[i].apex1.x < minX) minX = meshes[i].apex1.x;
      if(meshes[i].apex1.y < minY) minY = meshes[i].apex1.y;
      if(meshes[i].apex1.x > maxX) maxX = meshes[i].apex1.x;
      if(meshes[i].apex1.y > maxY) maxY = meshes[i].apex1.y;
      
      if(meshes[i].apex2.x < minX) minX = meshes[i].apex2.x;
      if(meshes[i].apex2.y < minY) minY = meshes[i].apex2.y;
      if(meshes[i].apex2.x > maxX) maxX = meshes[i].apex2.x;
      if(meshes[i].apex2.y > maxY) maxY = meshes[i].apex2.y;
    }
  }
  
  /**
   * There is no null check here, so a null polygon throws. The result of getBoundary goes to
   * whichever expand overload matches its type.
   */
  public final void expand(PolygonOutside polygon2d){
    expand(polygon2d.getBoundary());
  }

  public final void expand(PolygonOutside[] polygon2d){
    // The array and every element in it must be non-null.
    for(int i = 0;i < polygon2d.length;++i) expand(polygon2d[i].getBoundary());
  }
  
  /**
   * Snaps outward to the (ds, dt) grid: for minX=3.2, maxX=7.1 and ds=1, floor gives 3 and ceil
   * gives 8. A zero step divides by zero, and multiplying the result by zero turns the bounds into
   * NaN.
   */
  public final void expandRound(double ds, double dt){
    double newMinS = Math.floor(minX/ds)*ds;
    double newMinT = Math.floor(minY/dt)*dt;
    double newMaxS = Math.ceil(maxX/ds)*ds;
    double newMaxT = Math.ceil(maxY/dt)*dt;
    // These checks log any snapped bound that ended up inside the original one; the snapped values
    // are stored regardless.
    if(newMinS > minX) ErrorLog.println("Rect2d::expandRound minS="+newMinS+" > minX="+minX);
    if(newMinT > minY) ErrorLog.println("Rect2d::expandRound minT="+newMinT+" > minY="+minY);
    if(newMaxS < maxX) ErrorLog.println("Rect2d::expandRound maxS="+newMaxS+" < maxX="+maxX);
    if(newMaxT < maxY) ErrorLog.println("Rect2d::expandRound maxT="+newMaxT+" < maxY="+maxY);
    minX = newMinS;
    minY = newMinT;
    maxX = newMaxS;
    maxY = newMaxT;
  }

  /**
   * Performs the same snapping as expandRound; only the method name in the log messages differs.
   */
  public final void expandRoundXy(double ds, double dt){
    double newMinS = Math.floor(minX/ds)*ds;
    double newMinT = Math.floor(minY/dt)*dt;
    double newMaxS = Math.ceil(maxX/ds)*ds;
    double newMaxT = Math.ceil(maxY/dt)*dt;
    if(newMinS > minX) ErrorLog.println("Rect2d::expandRoundXy minS="+newMinS+" > minX="+minX);
    if(newMinT > minY) ErrorLog.println("Rect2d::expandRoundXy minT="+newMinT+" > minY="+minY);
    if(newMaxS < maxX) ErrorLog.println("Rect2d::expandRoundXy maxS="+newMaxS+" < maxX="+maxX);
    if(newMaxT < maxY) ErrorLog.println("Rect2d::expandRoundXy maxT="+newMaxT+" < maxY="+maxY);
    minX = newMinS;
    minY = newMinT;
    maxX = newMaxS;
    maxY = newMaxT;
  }
  
  //4: outside, 3: inside, 0: on the boundary
  public final int getSide(double x, double y){
    // EPSILON widens each edge into a band of half-width 0.00001. For (0,0)-(10,10), (5,5) returns
    // 3, (-1,5) returns 4, and (0.000005,5) falls in the band and returns 0.
    final double EPSILON = 0.00001;
    if(x < minX-EPSILON) return 4;
    if(y < minY-EPSILON) return 4;
    if(x > maxX+EPSILON) return 4;
    if(y > maxY+EPSILON) return 4;
    // Inside requires clearing every edge by more than EPSILON. A point that is neither outside
    // nor that deep inside lies in an edge band and gets 0.
    if(x > minX+EPSILON && y > minY+EPSILON &&
       x < maxX-EPSILON && y < maxY-EPSILON) return 3;
    return 0;
  }
  
  //distance from (x, y) to the boundary of the rectangle
  public final double getDistance(double x, double y){
    //on the boundary
    if(x == minX || x == maxX){
      // Exact equality, without tolerance, decides the on-boundary case, so a point a rounding
      // error away falls through to the later cases and gets a tiny nonzero distance.
      if(minY <= y && y <= maxY) return 0.0;
    }
    if(y == minY || y == maxY){
      if(minX <= x && x <= maxX) return 0.0;
    }
    //inside the rectangle
    if(minX <= x && x <= maxX){
      // For an inside point, the nearer vertical edge is chosen by which half the point is in, the
      // nearer horizontal edge likewise, and the smaller distance wins. In (0,0)-(10,4), (2,3)
      // gives distX=2 and distY=1, so the result is 1.
      if(minY <= y && y <= maxY){
        double midS = (minX+maxX)/2.0;
        double midT = (minY+maxY)/2.0;
        double distX, distY;
        if(x <= midS){
          distX = Math.abs(x-minX);
        }else{
          distX = Math.abs(x-maxX);
        }
        if(y <= midT){
          distY = Math.abs(y-minY);
        }else{
          distY = Math.abs(y-maxY);
        }
        return (distX < distY) ? distX : distY;
      }
    }
    //around the rectangle
    if(minX <= x && x <= maxX){
      // The point is outside but within the x span, so only the nearer horizontal edge counts: in
      // (0,0)-(10,4), (5,7) gives |7-4|=3. The next branch does the same for a point within the y
      // span.
      if(y <= (minY+maxY)/2.0) return Math.abs(y-minY);
      else return Math.abs(y-maxY);
    }else if(minY <= y && y <= maxY){
      if(x <= (minX+maxX)/2.0) return Math.abs(x-minX);
      else return Math.abs(x-maxX);
    }
    //corner
    if(x <= minX){
      // Remaining points lie diagonally off a corner, so the distance is Euclidean to that corner;
      // the sign of dx or dy does not matter because both are squared. For (0,0)-(10,4), (-3,-4)
      // gives 5.
      double dx = minX-x;
      if(y <= minY){
        double dy = minY-y;
        return Math.sqrt(dx*dx+dy*dy);
      }else if(y >= maxY){
        double dy = maxY-y;
        return Math.sqrt(dx*dx+dy*dy);
      }
    }
    if(x >= maxX){
      double dx = maxX-x;
      if(y <= minY){
        double dy = minY-y;
        return Math.sqrt(dx*dx+dy*dy);
      }else if(y >= maxY){
        double dy = maxY-y;
        return Math.sqrt(dx*dx+dy*dy);
      }
    }
    // With non-NaN inputs every point matches a case above, so this line can be reached only when
    // a coordinate or bound is NaN; it is logged and 0.0 is returned.
    ErrorLog.println("Rect2d::getDistace unknown pattern");
    return 0.0;
  }
  
  //is the segment on one side of the rectangle ?
  public final boolean isOn(double x1, double y1, double x2, double y2){
    // True only if both endpoints lie exactly on the same side's line and within that side's span,
    // for example (10,1)-(10,3) on (0,0)-(10,4). The comparison is exact, and a segment touching
    // the boundary at only one point gives false.
    if((x1 == minX && x2 == minX) || (x1 == maxX && x2 == maxX)){
      if(minY <= y1 && y1 <= maxY && minY <= y2 && y2 <= maxY) return true;
    }
    if((y1 == minY && y2 == minY) || (y1 == maxY && y2 == maxY)){
      if(minX <= x1 && x1 <= maxX && minX <= x2 && x2 <= maxX) return true;
    }
    return false;
  }
  
  //is the point on the rectangle ?
  public final boolean isOn(double x, double y){
    // Exact test: x equals a vertical side's coordinate with y in range, or y equals a horizontal
    // side's coordinate with x in range. Corners satisfy both.
    if(x == minX || x == maxX){
      if(minY <= y && y <= maxY) return true;
    }
    if(y == minY || y == maxY){
      if(minX <= x && x <= maxX) return true;
    }
    return false;
  }
  
  //is it on the rectangle ?
  public final boolean isOn(double x, double y, double tolerance){
    // Each side grows into a band of width 2*tolerance, and the bands extend tolerance past the
    // corners, so a point slightly outside a corner still counts.
    if((minX-tolerance <= x && x <= minX+tolerance) ||
       (maxX-tolerance <= x && x <= maxX+tolerance)){
      if(minY-tolerance <= y && y <= maxY+tolerance) return true;
    }
    if((minY-tolerance <= y && y <= minY+tolerance) ||
       (maxY-tolerance <= y && y <= maxY+tolerance)){
      if(minX-tolerance <= x && x <= maxX+tolerance) return true;
    }
    return false;
  }
  
  /**
   * A null array gives false, and elements must be non-null. Returns at the first rectangle whose
   * boundary holds the point exactly.
   */
  public final static boolean isOn(Rect2d[] rect2d, double x, double y){
    if(rect2d == null) return false;
    for(int i = 0;i < rect2d.length;++i)
      if(rect2d[i].isOn(x, y)) return true;
    return false;
  }
  
  /**
   * Open interior: boundary points return false, as do all points of an empty or reversed box.
   */
  public final boolean isInside(double s, double t){
    if(minX < s && s < maxX && minY < t && t < maxY) return true;
    return false;
  }
  
  /**
   * Closed test: boundary points return true, while both isInside and isOutside give false for
   * them.
   */
  public final boolean isInsideOn(double x, double y){
    if(minX <= x && x <= maxX && minY <= y && y <= maxY) return true;
    return false;
  }
  
  /**
   * A true form selects the half-open test of isInsideOnSpecial; false gives the plain closed
   * test.
   */
  public final boolean isInsideOn(double x, double y, boolean form){
    if(form == true) return isInsideOnSpecial(x, y);
    else return isInsideOn(x, y);
  }
  
  //inside, or on the left or bottom side without the corners except (minX,minY)
  public final boolean isInsideOnSpecial(double x, double y){
    // After the exact inside and outside tests, only points on the closed boundary remain. Of
    // those, points within EPSILON of (minX,minY), on the left side or on the bottom side return
    // true; the right and top sides and the other three corners return false. A left-side point
    // within EPSILON of maxY counts as that corner and is excluded.
    final double EPSILON = 0.00001;
    if(minX < x && x < maxX && minY < y && y < maxY) return true;//inside
    // This outside test is exact, with no EPSILON, so the tolerance below only classifies points
    // already on the closed boundary.
    if(x < minX || maxX < x || y < minY || maxY < y) return false;//outside
    boolean mesme = false;
    if(Math.abs(x-minX) < EPSILON){
      if(Math.abs(y-minY) < EPSILON){//(x,y) == (minX,minY)
        Chk.wrt("Rect2d::isInsideOnSpecial left low");
        mesme = true;
      }else if(Math.abs(y-maxY) < EPSILON){//(x,y) == (minX,maxY)
      }else if(minY < y && y < maxY){//on the left side
        Chk.wrt("Rect2d::isInsideOnSpecial low");
        mesme = true;
      }
    }else if(Math.abs(x-maxX) < EPSILON){
      // Every point within EPSILON of maxX, whether on the right side or at either of its corners,
      // leaves mesme false.
      if(Math.abs(y-minY) < EPSILON){//(x,y) == (maxX,minY)
      }else if(Math.abs(y-maxY) < EPSILON){//(x,y) == (maxX,maxY)
      }else if(minY < y && y < maxY){//on the right side 
      }
    }else{
      // Here x is clear of both vertical sides, so a point at minY lies on the bottom side and is
      // accepted, while one at maxY lies on the top side and is rejected.
      if(Math.abs(y-minY) < EPSILON){
        if(Math.abs(x-minX) < EPSILON){//(x,y) == (minX,minY)
          Chk.wrt("Rect2d::isInsideOnSpecial left low");
          mesme = true;
        }else if(Math.abs(x-maxX) < EPSILON){//(x,y) == (maxX,minY)
        }else if(minX < x && x < maxX){//on the bottom side
          Chk.wrt("Rect2d::isInsideOnSpecial left");
          mesme = true;
        }
      }else if(Math.abs(y-maxY) < EPSILON){
      }else if(minX < x && x < maxX && minY < y && y < maxY){
        Chk.wrt("Rect2d::isInsideOnSpecial inside");
        mesme = true;
      }
    }
    return mesme;
  }
  
  //minX <= x <= maxX and minY <= y <= maxY for all apexes ?
  public final boolean isInsideOn(TriPoint mesh){
    // All three apexes within the closed box means the whole triangle is within it, since the box
    // is convex. mesh and its apexes must be non-null.
    if(mesh.apex0.x < minX) return false;
    if(mesh.apex1.x < minX) return false;
    if(mesh.apex2.x < minX) return false;
    if(mesh.apex0.y < minY) return false;
    if(mesh.apex1.y < minY) return false;
    if(mesh.apex2.y < minY) return false;
    if(mesh.apex0.x > maxX) return false;
    if(mesh.apex1.x > maxX) return false;
    if(mesh.apex2.x > maxX) return false;
    if(mesh.apex0.y > maxY) return false;
    if(mesh.apex1.y > maxY) return false;
    if(mesh.apex2.y > maxY) return false;
    return true;
  }
  
  /**
   * True as soon as one vertex is strictly inside. A polyline whose vertices all lie outside or on
   * the boundary returns false even if an edge crosses the box. vx and vy need len entries.
   */
  public final boolean isInside(int len, double[] vx, double[] vy){
    for(int i = 0;i < len;++i)
      if(minX < vx[i] && vx[i] < maxX && minY < vy[i] && vy[i] < maxY) return true;
    return false;
  }
  
  /**
   * Strict containment: that must clear every edge of this box, so sharing an edge, or being
   * equal, gives false. Null is logged and gives false.
   */
  public final boolean isInside(Rect2d that){
    if(that == null){ErrorLog.println("Rect2d::isInside null that"); return false;}
    if(minX < that.minX && that.maxX < maxX &&
       minY < that.minY && that.maxY < maxY) return true;
    return false;
  }
  
  /**
   * Closed complement of isInsideOn, so boundary points are not outside.
   */
  public final boolean isOutside(double s, double t){
    if(s < minX || maxX < s || t < minY || maxY < t) return true;
    return false;
  }
  
  /**
   * Same test with each bound pushed tolerance away, so points within tolerance of the box are not
   * outside.
   */
  public final boolean isOutside(double x, double y, double tolerance){
    if(x < minX-tolerance || maxX+tolerance < x || y < minY-tolerance || maxY+tolerance < y) return true;
    return false;
  }
  
  /**
   * True when the boxes are disjoint on some axis. Boxes that only touch along an edge or at a
   * corner are not outside each other. Null is logged and gives false, the same answer as for an
   * overlapping box.
   */
  public final boolean isOutside(Rect2d rect2d){
    if(rect2d == null){ErrorLog.println("Rect2d::isOutside null that"); return false;}
    if(minX > rect2d.maxX) return true;
    if(minY > rect2d.maxY) return true;
    if(maxX < rect2d.minX) return true;
    if(maxY < rect2d.minY) return true;
    return false;
  }
  
  /**
   * Conservative rejection: true only if all three apexes lie beyond the same side, which proves
   * the triangle misses the box. False does not prove overlap, since a triangle can pass outside a
   * corner with apexes beyond different sides.
   */
  public final boolean isOutsideMayBe(TriPoint mesh){
    if(mesh.apex0.x < minX && mesh.apex1.x < minX && mesh.apex2.x < minX) return true;
    if(mesh.apex0.y < minY && mesh.apex1.y < minY && mesh.apex2.y < minY) return true;
    if(mesh.apex0.x > maxX && mesh.apex1.x > maxX && mesh.apex2.x > maxX) return true;
    if(mesh.apex0.y > maxY && mesh.apex1.y > maxY && mesh.apex2.y > maxY) return true;
    return false;
  }
  
  /**
   * Closed overlap, so touching counts. For example, (0,0)-(1,1) and (1,0)-(2,1) intersect because
   * maxX < that.minX is 1 < 1, which is false. Null is logged and gives false.
   */
  public final boolean isIntersect(Rect2d that){
    if(that == null){ErrorLog.println("Rect2d::isIntersect null that"); return false;}
    if(minX > that.maxX) return false;
    if(minY > that.maxY) return false;
    if(maxX < that.minX) return false;
    if(maxY < that.minY) return false;
    return true;
  }
  
  public final boolean isIntersect(double thatMinX, double thatMinY, double thatMaxX, double thatMaxY){
    if(minX > thatMaxX) return false;
    if(minY > thatMaxY) return false;
    if(maxX < thatMinX) return false;
    if(maxY < thatMinY) return false;
    return true;
  }
  
  /**
   * Static form comparing two boxes given by their bounds. The same closed rule applies, so
   * touching boxes intersect.
   */
  public final static boolean isIntersect(
    double m0_minX, double m0_minY, double m0_maxX, double m0_maxY,
    double m1_minX, double m1_minY, double m1_maxX, double m1_maxY){
    if(m0_minX > m1_maxX) return false;
    if(m0_minY > m1_maxY) return false;
    if(m0_maxX < m1_minX) return false;
    if(m0_maxY < m1_minY) return false;
    return true;
  }
  
  /**
   * Delegates to Geom2d.isIntersectRectangle with this box's bounds; include is passed through
   * unchanged, and its effect is decided there.
   */
  public final boolean isIntersectSegment(double initX, double initY, double termX, double termY,
      boolean include){
    return Geom2d.isIntersectRectangle(initX, initY, termX, termY,
      minX, minY, maxX, maxY, include);
  }
  
  public final boolean isIntersectPolyline(int len, double[] vx, double[] vy, boolean include){
    return Geom2d.isIntersectRectangle(len, vx, vy,
      minX, minY, maxX, maxY, include);
  }
  
  /**
   * With form true, the min corners and the max corners are each compared through Geom2d.isSame
   * with its flag set; otherwise all four bounds must match exactly. Null is logged and gives
   * false.
   */
  public final boolean isSame(Rect2d that, boolean form){
    if(that == null){ErrorLog.println("Rect2d::isSame null that"); return false;}
    if(form == true){
      if(Geom2d.isSame(that.minX, that.minY, minX, minY, true) &&
         Geom2d.isSame(that.maxX, that.maxY, maxX, maxY, true)) return true;
    }else{
      if(that.minX == minX && that.minY == minY && 
         that.maxX == maxX && that.maxY == maxY) return true;
    }
    return false;
  }
  
  /**
   * Returns a new box for the overlap, and touching boxes give a degenerate one. For example,
   * (0,0)-(1,1) with (1,0)-(2,1) gives (1,0)-(1,1), of zero width. Null input is logged and gives
   * null, as does a pair with no overlap.
   */
  public final Rect2d intersection(Rect2d that){
    if(that == null){ErrorLog.println("Rect2d::intersection null that"); return null;}
    if(minX > that.maxX) return null;
    if(minY > that.maxY) return null;
    if(maxX < that.minX) return null;
    if(maxY < that.minY) return null;
    return new Rect2d(minX > that.minX ? minX : that.minX,
                      minY > that.minY ? minY : that.minY,
                      maxX < that.maxX ? maxX : that.maxX,
                      maxY < that.maxY ? maxY : that.maxY);
  }
  
  /**
   * Same overlap rule as above, with the other box given as bounds.
   */
  public final Rect2d intersection(double s_min, double t_min, double s_max, double t_max){
    if(minX > s_max) return null;
    if(minY > t_max) return null;
    if(maxX < s_min) return null;
    if(maxY < t_min) return null;
    return new Rect2d(minX > s_min ? minX : s_min,
                      minY > t_min ? minY : t_min,
                      maxX < s_max ? maxX : s_max,
                      maxY < t_max ? maxY : t_max);
  }
  
  /**
   * Works on java.awt.Rectangle by turning x plus width into right edges. For (0,0,10,10) and
   * (5,5,10,10) the result is (5,5,5,5). Touching rectangles give zero width or height, and
   * x+width is int arithmetic, so it wraps on overflow.
   */
  public final static Rectangle intersection(Rectangle r0, Rectangle r1){
    if(r0 == null){ErrorLog.println("Rect2d::intersection null rect0"); return null;}
    if(r1 == null){ErrorLog.println("Rect2d::intersection null rect1"); return null;}
    int r0_minX = r0.x;
    int r0_minY = r0.y;
    int r0_maxX = r0.x+r0.width;
    int r0_maxY = r0.y+r0.height;
    int r1_minX = r1.x;
    int r1_minY = r1.y;
    int r1_maxX = r1.x+r1.width;
    int r1_maxY = r1.y+r1.height;
    if(r0_minX > r1_maxX) return null;
    if(r0_minY > r1_maxY) return null;
    if(r0_maxX < r1_minX) return null;
    if(r0_maxY < r1_minY) return null;
    int newMinX = r0_minX > r1_minX ? r0_minX : r1_minX;
    int newMinY = r0_minY > r1_minY ? r0_minY : r1_minY;
    int newMaxX = r0_maxX < r1_maxX ? r0_maxX : r1_maxX;
    int newMaxY = r0_maxY < r1_maxY ? r0_maxY : r1_maxY;
    return new Rectangle(newMinX, newMinY, newMaxX-newMinX, newMaxY-newMinY);
  }
  
  /**
   * False for the empty box, whose infinite bounds are reversed, for any reversed pair, and for a
   * NaN bound. A degenerate box with min equal to max is valid.
   */
  public final boolean isValid(){
    if(maxX >= minX && maxY >= minY) return true;
    return false;
  }
  
  /**
   * Plain overwrite with no ordering check.
   */
  public final void setRect(double mnX, double mnY, double mxX, double mxY){
    minX = mnX;
    minY = mnY;
    maxX = mxX;
    maxY = mxY;
  }
  
  /**
   * Same growth as expand(Rect2d), except that a null argument is logged.
   */
  public final void union(Rect2d that){
    if(that == null){ErrorLog.println("Rect2d::union null that"); return;}
    if(that.minX < minX) minX = that.minX;
    if(that.minY < minY) minY = that.minY;
    if(that.maxX > maxX) maxX = that.maxX;
    if(that.maxY > maxY) maxY = that.maxY;
  }
  
  public String toString(){
    String result = "lancheck.geometry.Rect2d[";
    result += "minX="+minX;
    result += ",minY="+minY;
    result += ",maxX="+maxX;
    result += ",maxY="+maxY;
    result += "]";
    return result;
  }
  
  //splits the polyline at the segments lying on the rectangle
  public final ArrayList removeOnSegment(Polyline3d polyline3d){
    // Returns null when the input is null or empty, or when no segment lies on the box. A
    // one-point or two-point polyline lying on the boundary yields an empty list, otherwise null.
    // For longer input, the list holds the Polyline3d pieces left after removing each segment that
    // lies on a side.
    if(polyline3d == null){ErrorLog.println("Rect2d::removeOnSegment null polyline3d"); return null;}
    ArrayList list = null;
    int len = polyline3d.size();
    if(len <= 0) return null;
    double[] vx = polyline3d.getX();
    double[] vy = polyline3d.getY();
    if(len == 1){
      if(isOn(vx[0], vy[0])) list = new ArrayList(0);
      return list;
    }else if(len == 2){
      if(isOn(vx[0], vy[0], vx[1], vy[1])) list = new ArrayList(0);
      return list;
    }
    double[] vz = polyline3d.getZ();
    int initialIndex = 0;
    int lastAddedIndex = 0;
    // initialIndex always equals i-1, so each pass tests segment (i-1, i). For box (0,0)-(10,10)
    // and points (5,5),(10,5),(10,8),(5,8), only segment 1-2 lies on maxX, giving pieces 0..1 and
    // 2..3.
    for(int i = 1;i < len;++i){
      if(isOn(vx[initialIndex], vy[initialIndex], vx[i], vy[i])){
        if(list == null) list = new ArrayList(2);
        // A piece is stored only if it spans at least one segment, so consecutive on-boundary
        // segments produce no empty pieces.
        if(initialIndex > lastAddedIndex){
          Polyline3d p3d = new Polyline3d(initialIndex-lastAddedIndex+1);
          for(int j = lastAddedIndex;j <= initialIndex;++j) p3d.add(vx[j], vy[j], vz[j]);
          list.add(p3d);
        }
        lastAddedIndex = i;
      }
      ++initialIndex;
    }
    // lastAddedIndex is at least 1 whenever list exists. If the last segment lay on the box there
    // is no tail; otherwise the tail from lastAddedIndex to the end becomes the final piece. A
    // polyline lying on the box end to end therefore gives an empty list.
    if(list == null || lastAddedIndex <= 0) return list;
    if(lastAddedIndex >= len-1) return list;
    Polyline3d p3d = new Polyline3d(len-lastAddedIndex);
    for(int i = lastAddedIndex;i < len;i++) p3d.add(vx[i], vy[i], vz[i]);
    list.add(p3d);
    return list;
  }
  
  //nearest intersection from the init point; point3d.z receives the parameter
  public final boolean getIntersection(double initX, double initY, double termX, double termY, Point3d point3d){
    // Tests the segment against the bottom, right, top and left sides in that order and keeps the
    // hit with the smallest Geom2d.parameterS. point3d.z starts at +infinity and holds the running
    // minimum, so on a miss z stays infinite and x and y are untouched. point3d must be non-null.
    boolean intersect = false;
    //minY
    point3d.z = Double.POSITIVE_INFINITY;
    // Geom2d reports through static fields, which are read right after each call, before the next
    // side overwrites them. Because the comparison is strict, a hit at a corner shared by two
    // sides keeps the side tested first.
    if(Geom2d.getIntersection(initX, initY, termX, termY, minX, minY, maxX, minY) && Geom2d.parameterS < point3d.z){
      intersect = true;
      point3d.x = Geom2d.intersectionX;
      point3d.y = Geom2d.intersectionY;
      point3d.z = Geom2d.parameterS;
    }
    //maxX
    if(Geom2d.getIntersection(initX, initY, termX, termY, maxX, minY, maxX, maxY) && Geom2d.parameterS < point3d.z){
      intersect = true;
      point3d.x = Geom2d.intersectionX;
      point3d.y = Geom2d.intersectionY;
      point3d.z = Geom2d.parameterS;
    }
    //maxY
    if(Geom2d.getIntersection(initX, initY, termX, termY, maxX, maxY, minX, maxY) && Geom2d.parameterS < point3d.z){
      intersect = true;
      point3d.x = Geom2d.intersectionX;
      point3d.y = Geom2d.intersectionY;
      point3d.z = Geom2d.parameterS;
    }
    //minX
    if(Geom2d.getIntersection(initX, initY, termX, termY, minX, maxY, minX, minY) && Geom2d.parameterS < point3d.z){
      intersect = true;
      point3d.x = Geom2d.intersectionX;
      point3d.y = Geom2d.intersectionY;
      point3d.z = Geom2d.parameterS;
    }
    return intersect;
  }
  
  //segment
  public final boolean getIntersection(double initX, double initY, double initZ,
      double termX, double termY, double termZ, Point3d point){
    // Same side order and nearest-hit rule as the 2D form, but through Geom3d, so point.z receives
    // the intersection's z instead of the parameter.
    boolean intersect = false;
    point.z = Double.POSITIVE_INFINITY;
    // Running minimum of Geom3d.parameterS, kept apart from point.z for that reason. point.z stays
    // +infinity if no side is hit.
    double minParameterS = Double.POSITIVE_INFINITY;
    //minY
    if(Geom3d.getIntersection(initX, initY, initZ, termX, termY, termZ, minX, minY, maxX, minY) && Geom3d.parameterS < minParameterS){
      intersect = true;
      point.x = Geom3d.intersectionX;
      point.y = Geom3d.intersectionY;
      point.z = Geom3d.intersectionZ;
      minParameterS = Geom3d.parameterS;
    }
    //maxX
    if(Geom3d.getIntersection(initX, initY, initZ, termX, termY, termZ, maxX, minY, maxX, maxY) && Geom3d.parameterS < minParameterS){
      intersect = true;
      point.x = Geom3d.intersectionX;
      point.y = Geom3d.intersectionY;
      point.z = Geom3d.intersectionZ;
      minParameterS = Geom3d.parameterS;
    }
    //maxY
    if(Geom3d.getIntersection(initX, initY, initZ, termX, termY, termZ, maxX, maxY, minX, maxY) && Geom3d.parameterS < minParameterS){
      intersect = true;
      point.x = Geom3d.intersectionX;
      point.y = Geom3d.intersectionY;
      point.z = Geom3d.intersectionZ;
      minParameterS = Geom3d.parameterS;
    }
    //minX
    if(Geom3d.getIntersection(initX, initY, initZ, termX, termY, termZ, minX, maxY, minX, minY) && Geom3d.parameterS < minParameterS){
      intersect = true;
      point.x = Geom3d.intersectionX;
      point.y = Geom3d.intersectionY;
      point.z = Geom3d.intersectionZ;
      minParameterS = Geom3d.parameterS;
    }
    return intersect;
  }
  
  /**
   * Unlike intersection(Rect2d), this returns null for an overlap of zero width or height, so
   * touching boxes give null.
   */
  public Rect2d getIntersection(Rect2d that){
    if(that == null) {ErrorLog.println("Rect2d::getIntersection null that"); return null;}
    if(isIntersect(that) == false) return null;
    double thisMinX = minX;
    double thisMinY = minY;
    double thisMaxX = maxX;
    double thisMaxY = maxY;
    double thatMinX = that.minX;
    double thatMinY = that.minY;
    double thatMaxX = that.maxX;
    double thatMaxY = that.maxY;
    double newMinX = Math.max(thisMinX, thatMinX);
    double newMinY = Math.max(thisMinY, thatMinY);
    double newMaxX = Math.min(thisMaxX, thatMaxX);
    double newMaxY = Math.min(thisMaxY, thatMaxY);
    if(newMaxX <= newMinX || newMaxY <= newMinY) return null;
    return new Rect2d(newMinX, newMinY, newMaxX, newMaxY);
  }
  
  //also returns degenerate rectangles of touching rectangles
  public Rect2d getIntersectionTouch(Rect2d that){
    // Null is logged under the getIntersection name. For (0,0)-(1,1) and (1,1)-(2,2), the result
    // is the single-point box (1,1)-(1,1).
    if(that == null) {ErrorLog.println("Rect2d::getIntersection null that"); return null;}
    if(isIntersect(that) == false) return null;
    double thisMinX = minX;
    double thisMinY = minY;
    double thisMaxX = maxX;
    double thisMaxY = maxY;
    double thatMinX = that.minX;
    double thatMinY = that.minY;
    double thatMaxX = that.maxX;
    double thatMaxY = that.maxY;
    double newMinX = Math.max(thisMinX, thatMinX);
    double newMinY = Math.max(thisMinY, thatMinY);
    double newMaxX = Math.min(thisMaxX, thatMaxX);
    double newMaxY = Math.min(thisMaxY, thatMaxY);
    return new Rect2d(newMinX, newMinY, newMaxX, newMaxY);
  }
  
  public void clear(){
    // Returns to the empty state, so the next expand call sets all four bounds from its input.
    minX = Double.POSITIVE_INFINITY;
    minY = Double.POSITIVE_INFINITY;
    maxX = Double.NEGATIVE_INFINITY;
    maxY = Double.NEGATIVE_INFINITY;
  }
  
  /**
   * Shifts both corners and keeps width and height. An empty box stays empty, because infinity
   * plus a finite shift stays infinite.
   */
  public final void translate(double ds, double dt){
    minX += ds;
    minY += dt;
    maxX += ds;
    maxY += dt;
  }
  
  //bounding box of the four transformed corners
  public void transform(double[][] matrix33){
    // Only the first two rows of matrix33 are used, as an affine map with no projective divide.
    // For example, rows (0,-1,0) and (1,0,0) send the corners of (0,0)-(2,1) to
    // (0,0),(0,2),(-1,2),(-1,0), giving (-1,0)-(0,2). A null matrix is logged and leaves the box
    // unchanged.
    if(matrix33 == null){ErrorLog.println("Rect2d::transform null matrix33"); return;}
    double newMinX, newMinY, newMaxX, newMaxY;
    // The first corner seeds both min and max, so the box starts from a real point rather than
    // from infinities.
    newMinX = newMaxX = matrix33[0][0]*minX+matrix33[0][1]*minY+matrix33[0][2];
    newMinY = newMaxY = matrix33[1][0]*minX+matrix33[1][1]*minY+matrix33[1][2];
    double newX = matrix33[0][0]*maxX+matrix33[0][1]*minY+matrix33[0][2];
    double newY = matrix33[1][0]*maxX+matrix33[1][1]*minY+matrix33[1][2];
    if(newX < newMinX) newMinX = newX;
    if(newY < newMinY) newMinY = newY;
    if(newX > newMaxX) newMaxX = newX;
    if(newY > newMaxY) newMaxY = newY;
    
    newX = matrix33[0][0]*maxX+matrix33[0][1]*maxY+matrix33[0][2];
    newY = matrix33[1][0]*maxX+matrix33[1][1]*maxY+matrix33[1][2];
    if(newX < newMinX) newMinX = newX;
    if(newY < newMinY) newMinY = newY;
    if(newX > newMaxX) newMaxX = newX;
    if(newY > newMaxY) newMaxY = newY;
    
    newX = matrix33[0][0]*minX+matrix33[0][1]*maxY+matrix33[0][2];
    newY = matrix33[1][0]*minX+matrix33[1][1]*maxY+matrix33[1][2];
    if(newX < newMinX) newMinX = newX;
    if(newY < newMinY) newMinY = newY;
    if(newX > newMaxX) newMaxX = newX;
    if(newY > newMaxY) newMaxY = newY;
    
    minX = newMinX;
    minY = newMinY;
    maxX = newMaxX;
    maxY = newMaxY;
  }
  
  /**
   * Invalid or empty boxes are left untouched. Each corner goes through BL2XY.calcXYDegree with
   * spcRect, its result is read from BL2XY's static fields right after the call, and the new box
   * surrounds the converted corners only.
   */
  public void transformToXY(int spcRect){
    if(isValid() == false) return;
    double newMinX = Double.POSITIVE_INFINITY;
    double newMinY = Double.POSITIVE_INFINITY;
    double newMaxX = Double.NEGATIVE_INFINITY;
    double newMaxY = Double.NEGATIVE_INFINITY;
    
    if(BL2XY.calcXYDegree(minX, minY, spcRect)){
      double newX = BL2XY.coordinateX;
      double newY = BL2XY.coordinateY;
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    if(BL2XY.calcXYDegree(maxX, minY, spcRect)){
      double newX = BL2XY.coordinateX;
      double newY = BL2XY.coordinateY;
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    if(BL2XY.calcXYDegree(maxX, maxY, spcRect)){
      double newX = BL2XY.coordinateX;
      double newY = BL2XY.coordinateY;
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    if(BL2XY.calcXYDegree(minX, maxY, spcRect)){
      double newX = BL2XY.coordinateX;
      double newY = BL2XY.coordinateY;
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    // Corners whose conversion returned false are skipped, and if all four fail the box ends up
    // empty.
    minX = newMinX;
    minY = newMinY;
    maxX = newMaxX;
    maxY = newMaxY;
  }
  
  /**
   * Reverse direction through BL2XY.calcBL: radianL becomes X and radianB becomes Y, both
   * converted to degrees. Failed corners are skipped as in transformToXY.
   */
  public void transformToBL(int spcRect){
    if(isValid() == false) return;
    double newMinX = Double.POSITIVE_INFINITY;
    double newMinY = Double.POSITIVE_INFINITY;
    double newMaxX = Double.NEGATIVE_INFINITY;
    double newMaxY = Double.NEGATIVE_INFINITY;
    if(BL2XY.calcBL(minX, minY, spcRect)){
      double newX = Math.toDegrees(BL2XY.radianL);
      double newY = Math.toDegrees(BL2XY.radianB);
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    if(BL2XY.calcBL(maxX, minY, spcRect)){
      double newX = Math.toDegrees(BL2XY.radianL);
      double newY = Math.toDegrees(BL2XY.radianB);
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    if(BL2XY.calcBL(maxX, maxY, spcRect)){
      double newX = Math.toDegrees(BL2XY.radianL);
      double newY = Math.toDegrees(BL2XY.radianB);
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    if(BL2XY.calcBL(minX, maxY, spcRect)){
      double newX = Math.toDegrees(BL2XY.radianL);
      double newY = Math.toDegrees(BL2XY.radianB);
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    minX = newMinX;
    minY = newMinY;
    maxX = newMaxX;
    maxY = newMaxY;
  }
  
  /**
   * Converts each corner with TKY2JGD.ITRF94toTokyo97, which receives Y before X. The single
   * PointBLH is reused and its degree values are read right after each call. Failures are skipped,
   * and the box is empty if all four fail.
   */
  public void transformJGD2TKY(){
    if(isValid() == false) return;
    PointBLH bl = new PointBLH();
    double newMinX = Double.POSITIVE_INFINITY;
    double newMinY = Double.POSITIVE_INFINITY;
    double newMaxX = Double.NEGATIVE_INFINITY;
    double newMaxY = Double.NEGATIVE_INFINITY;
    boolean changeValue = TKY2JGD.ITRF94toTokyo97(minY, minX, bl);
    if(changeValue == true){
      double newX = bl.getDegreeX();
      double newY = bl.getDegreeY();
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    changeValue = TKY2JGD.ITRF94toTokyo97(minY, maxX, bl);
    if(changeValue == true){
      double newX = bl.getDegreeX();
      double newY = bl.getDegreeY();
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    changeValue = TKY2JGD.ITRF94toTokyo97(maxY, maxX, bl);
    if(changeValue == true){
      double newX = bl.getDegreeX();
      double newY = bl.getDegreeY();
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    changeValue = TKY2JGD.ITRF94toTokyo97(maxY, minX, bl);
    if(changeValue == true){
      double newX = bl.getDegreeX();
      double newY = bl.getDegreeY();
      newMinX = (newX < newMinX) ? newX : newMinX;
      newMinY = (newY < newMinY) ? newY : newMinY;
      newMaxX = (newX > newMaxX) ? newX : newMaxX;
      newMaxY = (newY > newMaxY) ? newY : newMaxY;
    }
    minX = newMinX;
    minY = newMinY;
    maxX = newMaxX;
    maxY = newMaxY;
  }
  
  //smallest rectangle on the (ds, dt) grid that covers the given range
  public final static Rect2d createCoverRect2d(double minS, double minT, double maxS, double maxT, double ds, double dt){
    // The long cast truncates toward zero, and the corrections below move a bound outward by one
    // step whenever truncation left it inside the range. For minS=-2.5, maxS=2.5 and ds=1, the
    // casts give -2 and 2, and the adjustments yield -3 and 3.
    Rect2d cover = new Rect2d();
    cover.minX = (long)(minS/ds)*ds;
    cover.minY = (long)(minT/dt)*dt;
    cover.maxX = (long)(maxS/ds)*ds;
    cover.maxY = (long)(maxT/dt)*dt;
    
    if(minS < cover.minX) cover.minX -= ds;
    if(minT < cover.minY) cover.minY -= dt;
    if(maxS > cover.maxX) cover.maxX += ds;
    if(maxT > cover.maxY) cover.maxY += dt;
    
    // These only report; the computed cover is returned regardless.
    if(cover.minX > minS) Chk.wrt("Rect2d::createCoverRect2d rect2d.minX="+cover.minX+" > minX="+minS);
    if(cover.minY > minT) Chk.wrt("Rect2d::createCoverRect2d rect2d.minY="+cover.minY+" > minY="+minT);
    if(cover.maxX < maxS) Chk.wrt("Rect2d::createCoverRect2d rect2d.maxX="+cover.maxX+" < maxX="+maxS);
    if(cover.maxY < maxT) Chk.wrt("Rect2d::createCoverRect2d rect2d.maxY="+cover.maxY+" < maxY="+maxT);
    return cover;
  }
  
  /**
   * Same cover, computed around this box's own bounds; the result is a new Rect2d and this one is
   * unchanged.
   */
  public final Rect2d createCoverRect2d(double ds, double dt){
    Rect2d cover = new Rect2d();
    cover.minX = (long)(minX/ds)*ds;
    cover.minY = (long)(minY/dt)*dt;
    cover.maxX = (long)(maxX/ds)*ds;
    cover.maxY = (long)(maxY/dt)*dt;
    
    if(minX < cover.minX) cover.minX -= ds;
    if(minY < cover.minY) cover.minY -= dt;
    if(maxX > cover.maxX) cover.maxX += ds;
    if(maxY > cover.maxY) cover.maxY += dt;
    
    if(cover.minX > minX) Chk.wrt("Rect2d::createCoverRect2d that.minX="+cover.minX+" > this.minX="+minX);
    if(cover.minY > minY) Chk.wrt("Rect2d::createCoverRect2d that.minY="+cover.minY+" > this.minY="+minY);
    if(cover.maxX < maxX) Chk.wrt("Rect2d::createCoverRect2d that.maxX="+cover.maxX+" < this.maxX="+maxX);
    if(cover.maxY < maxY) Chk.wrt("Rect2d::createCoverRect2d that.maxY="+cover.maxY+" < this.maxY="+maxY);
    return cover;
  }
  
  public Polyline2d createPolyline2d(){
    // Closed ring of five points with the last repeating the first, going (minX,minY),
    // (maxX,minY), (maxX,maxY), (minX,maxY), which is counter-clockwise when y grows upward.
    Polyline2d polyline2d = new Polyline2d(5);
    polyline2d.add(minX, minY);
    polyline2d.add(maxX, minY);
    polyline2d.add(maxX, maxY);
    polyline2d.add(minX, maxY);
    polyline2d.add(minX, minY);
    return polyline2d;
  }
  
  public Polyline3d createPolyline3d(){
    Polyline3d polyline3d = new Polyline3d(5);
    // Same ring as createPolyline2d, with every vertex at z = -999.0.
    polyline3d.add(minX, minY, -999.0);
    polyline3d.add(maxX, minY, -999.0);
    polyline3d.add(maxX, maxY, -999.0);
    polyline3d.add(minX, maxY, -999.0);
    polyline3d.add(minX, minY, -999.0);
    return polyline3d;
  }
  
  /**
   * Same ring, placed at the caller's height z.
   */
  public Polyline3d createPolyline3d(double z){
    Polyline3d polyline3d = new Polyline3d(5);
    polyline3d.add(minX, minY, z);
    polyline3d.add(maxX, minY, z);
    polyline3d.add(maxX, maxY, z);
    polyline3d.add(minX, maxY, z);
    polyline3d.add(minX, minY, z);
    return polyline3d;
  }

  public Point2d createPoint2d(){
    // Center of the box; for the empty box, infinity plus negative infinity gives NaN coordinates.
    return new Point2d((minX+maxX)/2.0, (minY+maxY)/2.0);
  }
  
  public Point3d createPoint3d(){
    // Center as in createPoint2d, with z fixed at -999.0.
    return new Point3d((minX+maxX)/2.0, (minY+maxY)/2.0, -999.0);
  }

  /**
   * Scales about the origin, not about the center. A negative scale swaps the order of each pair,
   * so isValid() then reports the box as invalid.
   */
  public void scale(double scale){
    minX *= scale;
    minY *= scale;
    maxX *= scale;
    maxY *= scale;
  }
  
  public final double getArea(){
    // Width times height. A degenerate box gives 0, and the empty box gives +infinity, since both
    // factors are -infinity.
    return (maxX-minX)*(maxY-minY);
  }
  
  /**
   * Perimeter; for (0,0)-(10,4) it is 28.
   */
  public final double getLength(){
    return ((maxX-minX)+(maxY-minY))*2.0;
  }
  
  //distance along the boundary from (minX, minY), counter-clockwise
  public double getDistanceOnRectangle(double x, double y){
    // Walks the sides counter-clockwise from (minX,minY): bottom, right, top, left. On each side
    // the point is tried with Geom2d.getParameterOnLine, and on success that side's length scaled
    // by Geom2d.parameterS is added to the lengths already passed. For (0,0)-(4,2), a point on the
    // right side with parameter 0.5 gives 4+2*0.5=5.
    double distance = 0.0;
    if(Geom2d.isSame(x, y, minX, minY)) return distance;
    if(Geom2d.getParameterOnLine(minX, minY, maxX, minY, x, y, false, false)){
      distance += (maxX-minX)*Geom2d.parameterS;
      return distance;
    }else{
      // On a miss the full side length is added, and a point matching the next corner returns that
      // sum directly.
      distance += (maxX-minX);
      if(Geom2d.isSame(x, y, maxX, minY)) return distance;
    }
    if(Geom2d.getParameterOnLine(maxX, minY, maxX, maxY, x, y, false, false)){
      distance += (maxY-minY)*Geom2d.parameterS;
      return distance;
    }else{
      distance += (maxY-minY);
      if(Geom2d.isSame(x, y, maxX, maxY)) return distance;
    }
    if(Geom2d.getParameterOnLine(maxX, maxY, minX, maxY, x, y, false, false)){
      distance += (maxX-minX)*Geom2d.parameterS;
      return distance;
    }else{
      distance += (maxX-minX);
      if(Geom2d.isSame(x, y, minX, maxY)) return distance;
    }
    if(Geom2d.getParameterOnLine(minX, maxY, minX, minY, x, y, false, false)){
      distance += (maxY-minY)*Geom2d.parameterS;
      return distance;
    }
    // A point on no side is reported to Chk.wrt and gets -1.0.
    Chk.wrt("Rect2d::getDistanceOnRectangle not on rectangle");
    return -1.0;
  }
  
  //key of the grid cell of this rectangle's size containing minX, minY
  public String createHashMapKey(){
    // Divides minX and minY by the box's own width and height to get cell indices, then joins them
    // as cellS_cellT. The int cast truncates toward zero, so a negative minimum is decremented:
    // (-3,2)-(-1,4) gives -1.5 and 1, hence key -2_1. A zero width or height divides by zero, and
    // the cast maps NaN to 0 and infinities to the int limits.
    double dx = maxX-minX;
    double dy = maxY-minY;
    double ds = minX/dx;
    double dt = minY/dy;
    int cellS = (int)ds;
    int cellT = (int)dt;
    if(minX < 0.0){
      --cellS;
    }
    if(minY < 0.0){
      --cellT;
    }
    return Integer.toString(cellS)+"_"+Integer.toString(cellT);
  }
}
