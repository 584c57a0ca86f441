/*
 * Wraps Area2d region operations into static helpers for polygons given as coordinate arrays,
 * Polyline3d arrays, rectangles and PolygonOutside outlines with holes. Most methods build one
 * Area2d from a first outline, fold the rest in with add, intersect or subtract, and read the
 * result back through getLoops. Holes are handled here rather than in Area2d: they are subtracted,
 * intersected or reversed and appended as extra loops. dividePolygon instead cuts one closed ring
 * along a segment, using getIntersections to find the crossings and Geom2d.getPartPolygon to walk
 * each side. Failures return null, mostly after logging or a warning.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class Area2Util {


    /**
     * Splits a closed ring into two closed Polyline2d pieces along the chord between the two
     * points where the segment (sx,sy)-(ex,ey) crosses it. It returns null, warning reportable0
     * when one is given, if the ring is not closed, either segment end is reported inside, the
     * segment misses the ring, or the crossing count is not exactly two.
     */
    public static Polyline2d[] dividePolygon(int numberOfPoint0
                                                  ,double []x0
                                                  ,double []y0
                                                  ,double sx
                                                  ,double sy
                                                  ,double ex
                                                  ,double ey
                                                  ,String layerNameh
                                                  ,Reportable reportable0) {
        Polyline2d []polyline2d;
        double []x2;
        double []y2;

        // Closure is tested by exact equality of the first and last vertex, so a ring whose ends
        // differ only by rounding is rejected.
        if (x0[0]!=x0[numberOfPoint0-1] || y0[0]!=y0[numberOfPoint0-1] ) {
            if (reportable0!=null )
                reportable0.report(Reportable.WARNING ,layerNameh +" ポリゴンが閉じた図形になっていません");
            return null;
        }

        // Both segment ends must lie outside the ring so that the segment passes fully through it.
        if (Geom2d.isInsideAngle(sx ,sy ,numberOfPoint0 ,x0 ,y0 ,true ,false)) {
            if (reportable0!=null )
                reportable0.report(Reportable.WARNING ,layerNameh +" 線分の始点がポリゴンの内側に入っています");
            return null;
        }

        if (Geom2d.isInsideAngle(ex ,ey ,numberOfPoint0 ,x0 ,y0 ,true ,false)) {
            if (reportable0!=null )
                reportable0.report(Reportable.WARNING ,layerNameh +" 線分の終点がポリゴンの内側に入っています");
            return null;
        }

        Point4s []point4s1 =getIntersections(numberOfPoint0
                                            ,x0
                                            ,y0
                                            ,sx
                                            ,sy
                                            ,ex
                                            ,ey);
        if (point4s1==null) {
            if (reportable0!=null )
                reportable0.report(Reportable.WARNING ,layerNameh +" 線分とポリゴンが交差しません");
            return null;
        }

        // Only a cut into two pieces is handled; one crossing, or three or more, returns null
        // after two warnings.
        if (point4s1.length!=2) {
            if (reportable0!=null ) {
                reportable0.report(Reportable.WARNING ,layerNameh +" 線分とポリゴンの交差点が" +point4s1.length +"個あります");
                reportable0.report(Reportable.WARNING ,layerNameh +" まだ２分割しか対応していません");
            }
            return null;
        }

        polyline2d  =new Polyline2d[2];
        // Both pieces are written into these buffers in turn; the two extra slots leave room past
        // the walked points for the closing vertex written at index tmpN.
        x2          =new double[numberOfPoint0 +2];
        y2          =new double[numberOfPoint0 +2];
        
        // Walks the ring from the first crossing to the second and returns the number of points
        // written into x2/y2; fewer than 2 points cannot form a piece, so the whole split is
        // abandoned.
        int tmpN =Geom2d.getPartPolygon(point4s1[0].x ,point4s1[0].y
                                       ,point4s1[1].x ,point4s1[1].y
                                       ,numberOfPoint0
                                       ,x0
                                       ,y0
                                       ,x2
                                       ,y2
                                       ,false);
        if (tmpN<2) {
            ErrorLog.println("Area2Util::dividePolygon first tmpN=" +tmpN);
            return null;
        }
        // Repeating the first point at index tmpN closes the piece, which is why the Polyline2d is
        // built with tmpN+1 points.
        x2[tmpN] =x2[0];
        y2[tmpN] =y2[0];

        polyline2d[0] =new Polyline2d(tmpN +1 ,x2 ,y2);

        // Swapping the order of the two crossings walks the other side of the ring and gives the
        // complementary piece.
        tmpN =Geom2d.getPartPolygon(point4s1[1].x ,point4s1[1].y
                                   ,point4s1[0].x ,point4s1[0].y
                                   ,numberOfPoint0
                                   ,x0
                                   ,y0
                                   ,x2
                                   ,y2
                                   ,false);
        if (tmpN<2) {
            ErrorLog.println("Area2Util::dividePolygon second tmpN=" +tmpN);
            return null;
        }
        x2[tmpN] =x2[0];
        y2[tmpN] =y2[0];
        polyline2d[1] =new Polyline2d(tmpN +1 ,x2 ,y2);

        return polyline2d;
    }


    /**
     * Collects every point where the segment crosses an edge of the ring as a Point4s whose fourth
     * value is Geom2d.parameterS plus the index of the edge's first vertex. Returns null when
     * nothing crosses.
     */
    public static Point4s[] getIntersections(int numberOfPoint0
                                             ,double []lineX0
                                             ,double []lineY0
                                             ,double sx
                                             ,double sy
                                             ,double ex
                                             ,double ey) {
        ArrayList arrayList1  =new ArrayList(2);
        Point4s []point4s     =null;
        // j trails i by one, so each pass tests the edge from vertex i-1 to vertex i; a closed
        // ring of numberOfPoint0 points has numberOfPoint0-1 such edges.
        int i ,j=0;
        
        for (i=1; i<numberOfPoint0; i++) {
            // getIntersection reports through the static fields intersectionX, intersectionY and
            // parameterS, so they are read at once, before the next call overwrites them. For
            // example, parameterS 0.25 on the edge starting at vertex 2 is stored as 2.25.
            if (Geom2d.getIntersection(sx ,sy ,ex ,ey
                                      ,lineX0[j] ,lineY0[j]
                                      ,lineX0[i] ,lineY0[i])) {
                //線分と線分が交差しているときだけ点が生成される
                Point4s point4s1 =new Point4s(Geom2d.intersectionX ,Geom2d.intersectionY ,-999.0 ,Geom2d.parameterS +j ,null);
                arrayList1.add(point4s1);
            }
            j++;
        }

        if (arrayList1.size()==0) 
            return null;
        
        Object []objects1  =arrayList1.toArray();
        // The hits are sorted by Point4s's own ordering; removeSamePoint then compacts the array
        // and returns how many entries remain, and only that leading part is copied into the
        // result.
        Arrays.sort(objects1);
        int numberOfPoint2 =Point4s.removeSamePoint(objects1);
        point4s            =new Point4s[numberOfPoint2];
        for (i=0; i<numberOfPoint2; i++)
            point4s[i] =(Point4s)objects1[i];
        return  point4s;
    }

 
    /**
     * Returns one closed five-point loop that starts and ends at (minX,minY) and runs through
     * (maxX,minY), (maxX,maxY) and (minX,maxY), with every z set to -999.0.
     */
    public static Polyline3d[] getRectPolygon(Rect2d rect2d0) {
        if (rect2d0==null) {
            ErrorLog.println("Area2DUtil::getSheetOutline null rect2d");
            return null;
        }
        Polyline3d[] polyline3d =null;
        polyline3d              =new Polyline3d[1];
        polyline3d[0]           =new Polyline3d(5);
        polyline3d[0].add(rect2d0.minX ,rect2d0.minY ,-999.0);
        polyline3d[0].add(rect2d0.maxX ,rect2d0.minY ,-999.0);
        polyline3d[0].add(rect2d0.maxX ,rect2d0.maxY ,-999.0);
        polyline3d[0].add(rect2d0.minX ,rect2d0.maxY ,-999.0);
        polyline3d[0].add(rect2d0.minX ,rect2d0.minY ,-999.0);
        return polyline3d;
    }
    
    
    /**
     * Unions all the rectangles into one Area2d and returns the loops of that union, so
     * overlapping rectangles come back as the outline of their combined area.
     */
    public static Polyline3d[] getRectPolygon(Rect2d []rect2d0) {
        if (rect2d0==null ) {
            ErrorLog.println("Area2DUtil::getSheetOutline null rect2d");
            return null;
        }
        
        int numberOfRect          =rect2d0.length;
        if (numberOfRect==0)  {
            ErrorLog.println("Area2DUtil::getSheetOutline zero rect2d");
            return null;
        }

        int i;
        // One five-point buffer is refilled for each rectangle, in the same corner order as the
        // single-rectangle version, before it is passed to Area2d.
        double []x0    =new double[5];
        double []y0    =new double[5];

        Area2d area2d =null;
        for (i=0; i<rect2d0.length; i++) {
            x0[0]    =rect2d0[i].minX;
            y0[0]    =rect2d0[i].minY;
            x0[1]    =rect2d0[i].maxX;
            y0[1]    =rect2d0[i].minY;
            x0[2]    =rect2d0[i].maxX;
            y0[2]    =rect2d0[i].maxY;
            x0[3]    =rect2d0[i].minX;
            y0[3]    =rect2d0[i].maxY;
            x0[4]    =rect2d0[i].minX;
            y0[4]    =rect2d0[i].minY;

            // The first rectangle creates the area and each later one is added to it.
            if (i==0) 
                 area2d    =new Area2d(5 ,x0 ,y0);
            else 
                 area2d.add(5 ,x0 ,y0);
         }

        return area2d.getLoops();
    }
    

    /**
     * A seeds the area and B is intersected into it.
     */
    public final static Polyline3d[] getIntersection(int numberOfPointA
                                                    ,double []xA
                                                    ,double []yA
                                                    ,int numberOfPointB
                                                    ,double []xB
                                                    ,double []yB) {

        Area2d area2d0 =new Area2d(numberOfPointA ,xA ,yA);
        area2d0.intersect(numberOfPointB ,xB ,yB);
        return area2d0.getLoops();
    }


    /**
     * Puts the argument with more outlines first, so that it is merged through areaAdd while each
     * outline of the other is applied through areaIntersect; with equal lengths the given order is
     * kept. For example, 3 outlines against 1 keeps the order and 1 against 3 swaps it. A null or
     * empty argument is logged and returns null.
     */
    public final static Polyline3d[] getIntersection(PolygonOutside[] polygonOutside0
                                                    ,PolygonOutside[] polygonOutside1) {
        if (polygonOutside0==null || polygonOutside0.length==0) {
            ErrorLog.println("Area2Util::getIntersection null polygonOutsideA");
            return null;
        }

        if (polygonOutside1==null || polygonOutside1.length==0) {
            ErrorLog.println("Area2Util::getIntersection null polygonOutsideB");
            return null;
        }

        // When both sides have several outlines this is only written out through Chk; the call
        // still goes ahead.
        if (polygonOutside0.length>1 && polygonOutside1.length>1) {
            Chk.wrt("Area2Util::getIntersection polygonOutsideA.length=" +polygonOutside0.length); 
            Chk.wrt("Area2Util::getIntersection polygonOutsideB.length=" +polygonOutside1.length);
        }
            
        if (polygonOutside0.length==1 && polygonOutside1.length==1) {
            return getIntersectionSub(polygonOutside0 ,polygonOutside1);
        }
                	
        if (polygonOutside0.length>polygonOutside1.length) {
            return   getIntersectionSub(polygonOutside0 ,polygonOutside1);
        }
        else if (polygonOutside0.length<polygonOutside1.length) {
            return   getIntersectionSub(polygonOutside1 ,polygonOutside0);
        }

       return   getIntersectionSub(polygonOutside0 ,polygonOutside1);
    }

    
    private final static Polyline3d[] getIntersectionSub(PolygonOutside[] polygonOutside0
                                                        ,PolygonOutside[] polygonOutside1) {

        if (polygonOutside0==null || polygonOutside0.length==0) {
            ErrorLog.println("Area2Util::getIntersectionSub null polygonOutsideA");
            return null;
        }

        if (polygonOutside1==null || polygonOutside1.length==0) {
            ErrorLog.println("Area2Util::getIntersectionSub null polygonOutsideB");
            return null;
        }

        // The first outline seeds the area through the constructor and is then also passed to
        // areaAdd with false, while every later outline of the same array is passed with true.
        Area2d area2d =new Area2d(polygonOutside0[0].size() ,polygonOutside0[0].getX() ,polygonOutside0[0].getY());
        polygonOutside0[0].areaAdd(area2d ,false);

        for (int i=1; i<polygonOutside0.length; i++) {
            polygonOutside0[i].areaAdd(area2d ,true);
        }

        // Every outline of the second array acts on the same area in turn, so each call works on
        // what the earlier ones left.
        for (int i=0; i<polygonOutside1.length; i++) {
            polygonOutside1[i].areaIntersect(area2d ,true);
        }

        return area2d.getLoops();
    }


    /**
     * Unions two rings given as coordinate arrays.
     */
    public final static Polyline3d[] getAdd(int numberOfPointA
                                           ,double []xA
                                           ,double []yA
                                           ,int numberOfPointB
                                           ,double []xB
                                           ,double []yB) {
        Area2d area2d0 =new Area2d(numberOfPointA ,xA ,yA);
        area2d0.add(numberOfPointB ,xB ,yB);
        return area2d0.getLoops();
    }
    

    /**
     * Unions polylines in batches of numberOfPolylineth, then unions the batch results again, so
     * no single Area2d receives more than one batch of loops until the last step. A batch size
     * under 2 is logged and returns null, and an array no longer than one batch is unioned in a
     * single call.
     */
    public final static Polyline3d[] getAdd(Polyline3d[] polyline3d0 ,int numberOfPolylineth) { 
        Chk.wrt("Area2Util::getAdd polyline3d0.length = " +polyline3d0);
        Chk.wrt("Area2Util::getAdd numberOfPolylineth = " +numberOfPolylineth);
        if (numberOfPolylineth<2) {
            ErrorLog.println("Area2Util::getAdd numberOfPolylineth = " +numberOfPolylineth );
            return null;
        }
        
        if (polyline3d0.length<=numberOfPolylineth)
            return getAdd(polyline3d0);
        
        ArrayList arrayList1      =new ArrayList(polyline3d0.length);
        ArrayList arrayList2      =new ArrayList(numberOfPolylineth);
        Polyline3d []polyline3d2  =null;
        Polyline3d []polyline3d1  =null;

        for (int ii=0; ii<polyline3d0.length; ii++) {
            arrayList2.add(polyline3d0[ii]);
            // A batch closes when it is full or when the last polyline is reached, so the final
            // batch may be shorter; a batch whose union is null contributes nothing.
            if (arrayList2.size()>=numberOfPolylineth || ii==polyline3d0.length-1) {
                polyline3d2 =Polyline3dUtil.systemArraycopy(arrayList2);
                Chk.wrt("Area2Util::getAdd ii = " +ii +" polyline3d1.lenth = " +polyline3d2.length);
                polyline3d1 =getAdd(polyline3d2);
                if (polyline3d1!=null) {
                    Chk.wrt("Area2Util::getAdd ii = " +ii +" polyline3d2.lenth = " +polyline3d1.length);
                    for (int ii2=0; ii2<polyline3d1.length; ii2++)
                        arrayList1.add(polyline3d1[ii2]);
                }
                arrayList2.clear();
            }
        }

        Chk.wrt("Area2Util::getAdd arrayList0.size = " +arrayList1.size());
        polyline3d2    =Polyline3dUtil.systemArraycopy(arrayList1);
        if (polyline3d2==null)
            return null;
        Chk.wrt("Area2Util::getAdd polyline3d3.length = " +polyline3d2.length);
        // A pass that did not leave fewer loops than it received brings the recursion no closer to
        // its end, so those loops go to one full union instead.
        if (polyline3d2.length>=polyline3d0.length)
            return getAdd(polyline3d2);
        // Recursion stops once a pass leaves no more than numberOfPolylineth loops, or no fewer
        // loops than it was given, and those loops then go to getAdd(Polyline3d[]) as one union.
        // With 10 inputs and a batch size of 4 the batches
        // hold 4, 4 and 2; if each batch merges into one loop, the next pass gets 3 loops and ends
        // there.
        polyline3d0    =getAdd(polyline3d2 ,numberOfPolylineth);
        Chk.wrt("Area2Util::getAdd polyline3d4.length = " +(polyline3d0==null ? "null" : "" +polyline3d0.length));
        return polyline3d0;
    }

    
    
    public final static Polyline3d[] getAdd(Polyline3d[] polyline3d0) {
        return getAdd(polyline3d0,null);
    }


    /**
     * Unions every usable closed polyline from both arrays; A and B are handled alike, so the
     * split between them only sets the order of adding. Null entries, open polylines (which are
     * logged) and zero-area loops are skipped.
     */
    public final static Polyline3d[] getAdd(Polyline3d[] polyline3dA ,Polyline3d[] polyline3dB) {
        Area2d    area2d0 =null;

        for (int i=0; polyline3dA!=null && i<polyline3dA.length; i++) {
            Polyline3d polyline3d0 =polyline3dA[i];
            if (polyline3d0==null) 
                continue;
            
            if (polyline3d0.isClosed2D()==false) {
                ErrorLog.println("Area2Util::getAdd polyline3d0 not closed ii=" +i);
                continue;
            }

            // A negative signed area means the opposite winding; such a loop is reversed on a
            // clone, so every loop enters Area2d with positive area and the caller's array entry
            // is not replaced.
            double area =polyline3d0.getArea2D();
            if (area==0.0)
                continue;
            else if (area<0.0) {
                polyline3d0 =(Polyline3d)polyline3d0.clone();
                polyline3d0.reverse();
            }
    
            // The first usable loop, from whichever array it comes, creates the area.
            if (area2d0==null)
                 area2d0    =new Area2d(polyline3d0.size() ,polyline3d0.getX() ,polyline3d0.getY());
            else
                 area2d0.add(polyline3d0.size() ,polyline3d0.getX() ,polyline3d0.getY());
        }


        for (int i=0; polyline3dB!=null && i<polyline3dB.length; i++) {
            Polyline3d polyline3d0 =polyline3dB[i];
            if (polyline3d0==null) 
                continue;
            
            if (polyline3d0.isClosed2D()==false) {
                ErrorLog.println("Area2Util::getAdd polyline3d0 not closed ii=" +i);
                continue;
            }

            double area =polyline3d0.getArea2D();
            if (area==0.0) 
                continue;
            else if (area<0.0) {
                polyline3d0 =(Polyline3d)polyline3d0.clone();
                polyline3d0.reverse();
            }
    
            if (area2d0==null)
                 area2d0    =new Area2d(polyline3d0.size() ,polyline3d0.getX() ,polyline3d0.getY());
            else
                 area2d0.add(polyline3d0.size() ,polyline3d0.getX() ,polyline3d0.getY());
       }

       // no usable closed polyline was given
       if (area2d0==null)
           return null;

       return area2d0.getLoops();
    }


    /**
     * Unions two outlines that may have holes. The outer boundaries are unioned directly, then the
     * parts of the holes that stay uncovered are rebuilt, reversed and appended after the union's
     * loops.
     */
    public final static Polyline3d[] getAdd(PolygonOutside polygonOutsideA ,PolygonOutside polygonOutsideB) {
        polygonOutsideA.getArea();

        polygonOutsideB.getArea();

        Area2d area2d =new Area2d(polygonOutsideA.size() ,polygonOutsideA.getX() ,polygonOutsideA.getY());

        area2d.add(polygonOutsideB.size() ,polygonOutsideB.getX() ,polygonOutsideB.getY());

        Polyline3d[] polyline3dA =area2d.getLoops();
        if (polyline3dA==null) {
            ErrorLog.println("Area2Util::getAdd null polyline3dA");
            return null;
        }

        Polyline3d polyline3dA_i  =null;
        int insideSA              =polygonOutsideA.getInsideSize();
        int insideSB              =polygonOutsideB.getInsideSize();
        
        // With no holes on either side, the union of the outer boundaries is the whole answer.
        if (insideSA==0 && insideSB==0) {
            return   polyline3dA;
        }
        
        ArrayList arrayList1  =new ArrayList(1 +insideSA +insideSB);

        for(int i=0; i<polyline3dA.length; i++) {
            arrayList1.add(polyline3dA[i]);
        }
        
        int i,j;
        Polyline3d []polyline3dI  =null;

        // A's holes, merged together, minus B's outline: the part of A's holes that B does not
        // cover remains a hole.
        if (insideSA>0) {
            polyline3dA_i    =polygonOutsideA.createInsidePolyline3d(0);
            Area2d areaI1    =new Area2d(polyline3dA_i.size(),polyline3dA_i.getX() ,polyline3dA_i.getY());
            
            for (i=1; i<insideSA; i++) {
                polyline3dA_i      =polygonOutsideA.createInsidePolyline3d(i);
                areaI1.add(polyline3dA_i.size() ,polyline3dA_i.getX() ,polyline3dA_i.getY());
            }
            
            areaI1.subtract(polygonOutsideB.size() ,polygonOutsideB.getX() ,polygonOutsideB.getY());
            polyline3dI   =areaI1.getLoops();
            
            // Hole loops are reversed before they are appended, flipping the winding that getLoops
            // gave them.
            if (polyline3dI!=null) 
                for(i=0; i<polyline3dI.length; i++) {
                    polyline3dI[i].reverse();
                    arrayList1.add(polyline3dI[i]);
                }
        }

        // B's holes minus A's outline, built the same way.
        if (insideSB>0) {
            polyline3dA_i   =polygonOutsideB.createInsidePolyline3d(0);
            Area2d   areaI2 =new Area2d(polyline3dA_i.size() ,polyline3dA_i.getX() ,polyline3dA_i.getY());

            for (i=1; i<insideSB; i++) {
                polyline3dA_i      =polygonOutsideB.createInsidePolyline3d(i);
                areaI2.add(polyline3dA_i.size() ,polyline3dA_i.getX() ,polyline3dA_i.getY());
            }
            
            areaI2.subtract(polygonOutsideA.size() ,polygonOutsideA.getX() ,polygonOutsideA.getY());
            polyline3dI =areaI2.getLoops();
            
            if (polyline3dI!=null) 
                for(i=0; i<polyline3dI.length; i++) {
                    polyline3dI[i].reverse();
                    arrayList1.add(polyline3dI[i]);
                }
        }

        // A region inside both an A hole and a B hole lies within both outlines, so both
        // subtractions above removed it and each pairwise intersection adds it back. For hole
        // spans x 0..4 in A and x 2..6 in B, each half outside the other outline, the steps above
        // keep 0..2 and 4..6 and this step adds 2..4.
        if (insideSA>0 && insideSB>0) {
             Area2d  area2d2;
            for (i=0; i<insideSA; i++) {
                polyline3dA_i   =polygonOutsideA.createInsidePolyline3d(i);
                for (j=0; j<insideSB; j++) {
                    Polyline3d polyline3dB =polygonOutsideB.createInsidePolyline3d(j);
                    area2d2=new Area2d(polyline3dA_i.size() ,polyline3dA_i.getX() ,polyline3dA_i.getY());
                    area2d2.intersect(polyline3dB.size() ,polyline3dB.getX() ,polyline3dB.getY());
                    polyline3dI =area2d2.getLoops();
                    if (polyline3dI!=null) 
                        for(int k=0; k<polyline3dI.length; k++) {
                            polyline3dI[k].reverse();
                            arrayList1.add(polyline3dI[k]);
                        }
                }
            }
        }

        // Result order is the union's outer loops, then A-only hole parts, B-only hole parts and
        // shared hole parts.
        int numberOfLoop =arrayList1.size();
        Polyline3d[] polyline3dU =new Polyline3d[numberOfLoop];
        for(i=0; i<numberOfLoop; i++) {
            polyline3dU[i] =(Polyline3d)arrayList1.get(i);
        }
        
        return polyline3dU;
    }


    /**
     * Subtracts B's outlines from A, which is built with its holes, then, where B has holes, adds
     * back the parts of A that lay inside those holes, since subtracting B's outer boundary
     * removed them. Those parts come back as separate loops after the main result rather than
     * merged into it.
     */
    public final static Polyline3d[] getSubtract(PolygonOutside[] polygonOutside0 ,PolygonOutside[] polygonOutside1 ,CheckInfo info) {
        
        if (polygonOutside0==null || polygonOutside0.length==0)  {
            ErrorLog.println("Area2Util::getSubtract null polygonOutsideA");
            return null;
        }

        if (polygonOutside1==null || polygonOutside1.length==0) {
            ErrorLog.println("Area2Util::getSubtract null polygonOutsideB");
            return null;
        }
            
        Area2d area2d =createAreaWithInside(polygonOutside0 ,info);

        int i ,j;
        boolean isWithInside =false;
        // Only B's outer boundaries are subtracted here; isWithInside records whether any B has
        // holes that need the second pass.
        for (i=0; i<polygonOutside1.length; i++) {
            area2d.subtract(polygonOutside1[i].size() ,polygonOutside1[i].getX() ,polygonOutside1[i].getY());
            if (polygonOutside1[i].hasInside())
                isWithInside =true;
        }
        
        Polyline3d []polyline3d0,polyline3d1,polyline3d2;
         
        polyline3d1 =area2d.getLoops();

        if (isWithInside==false) {
            return   polyline3d1;
        }
            
        ArrayList arrayList0 =new ArrayList();

        for (i=0; i<polygonOutside1.length; i++) {
            
            int insideSA =polygonOutside1[i].getInsideSize();
            
            for (j=0; j<insideSA; j++) {
                Polyline3d polyline3dIn =polygonOutside1[i].createInsidePolyline3d(j);
                // Each hole of each B is intersected with its own copy of A, rebuilt with A's holes
                // as the first result was, and the pieces are gathered.
                Area2d area2d2 =createAreaWithInside(polygonOutside0 ,info);
                area2d2.intersect(polyline3dIn.size() ,polyline3dIn.getX() ,polyline3dIn.getY());
                Polyline3d []polyline3dPart =area2d2.getLoops();
                if (polyline3dPart!=null)
                    arrayList0.addAll(Arrays.asList(polyline3dPart));
            }
        }
        
        polyline3d0 =Polyline3dUtil.systemArraycopy(arrayList0);
        // The main result comes first, then the hole pieces; either part alone is returned as it
        // is, and null is returned only when both are null.
        if (polyline3d1!=null && polyline3d0!=null) {
            polyline3d2 =new Polyline3d[polyline3d1.length +polyline3d0.length];
            int m=0;
            for (j=0; j<polyline3d1.length; j++)
                polyline3d2[m++] =polyline3d1[j];
            for (j=0; j<polyline3d0.length; j++)
                polyline3d2[m++] =polyline3d0[j];
            return polyline3d2;
        }
        else if (polyline3d1!=null)
            return polyline3d1;
        else if (polyline3d0!=null)
            return polyline3d0;
        return null;
    }


    /**
     * Builds the area of A. Each outline's holes are subtracted right after that outline is added,
     * so a later outline of A that covers an earlier hole fills it again.
     */
    private static Area2d createAreaWithInside(PolygonOutside[] polygonOutside0 ,CheckInfo info) {
        // Callers have already rejected an empty array, so index 0 exists; it seeds the area,
        // which is why the loop adds outlines only from i>0 but subtracts holes for every outline.
        Area2d area2d =new Area2d(polygonOutside0[0].size() ,polygonOutside0[0].getX() ,polygonOutside0[0].getY());
        // The CheckInfo is attached before any add or subtract, so it is in place for every later
        // operation on this area.
        area2d.setCheckInfo(info);
        for (int i=0; i<polygonOutside0.length; i++) {
            if (i>0)
                area2d.add(polygonOutside0[i].size() ,polygonOutside0[i].getX() ,polygonOutside0[i].getY());
            int insideSA =polygonOutside0[i].getInsideSize();
            for (int j=0; j<insideSA; j++) {
                Polyline3d polyline3dIn =polygonOutside0[i].createInsidePolyline3d(j);
                area2d.subtract(polyline3dIn.size() ,polyline3dIn.getX() ,polyline3dIn.getY());
            }
        }
        return area2d;
    }
}
