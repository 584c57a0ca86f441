/*
 * Builds a constrained triangulated irregular network. Callers feed in points, polylines and
 * segments, which become apexes in a tile-indexed apex container; when option 1 is on, input lines
 * also become fixed sides in a side container. createTIN then grows triangles one side face at a
 * time and hands them to a TINContainer. Each side carries a done status that says which faces
 * still need a triangle, and processSide fills one face by finding a third apex, first among
 * connected neighbours and then through the apex container. Optional helpers take over triangles
 * for flat rework, route marking and vertical walls. The restriction rectangle and onLand are read
 * only by the add methods, so they must be set before data is added.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.check.VertSegTile;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.laser.LaserPoint;
import ixdefen.net.NetWork;
import ixdefen.route.RouteCenterNet;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Performance;

import org.jogamp.vecmath.Point3d;

/**
 * Implements the point and polyline feeding interfaces so readers can stream geometry straight in.
 * It also implements Measurable, so a progress display can poll getProgress and getActivity and
 * call stopTask while createTIN runs.
 */
public class TINCreator implements PointProcessable,PolylineProcessable,Measurable{
    /**
     * The constructor sizes tiles so that each holds about this many points on average.
     */
    private static final int POINTS_PER_TILE = 10; //1 mesh avarage
    /**
     * Caps the number of tiles per axis, giving at most 256*256 = 65536 tiles; above the cap,
     * tiles hold more points than POINTS_PER_TILE.
     */
    private static final int TILE_COUNT_ROOT_MAX = 256; //tile count root max
    /**
     * Added to both extents so a region with zero width or height, such as all points on one line,
     * still gives a non-zero area and tile size.
     */
    private static final double RECT_OFFSET = 1.0;
    private static final boolean errorCheck = false;

    /**
     * Elevation given to the boundary-circle apexes. Off-land triangles need every apex strictly
     * above it, so any triangle touching the circle is dropped.
     */
    private static final double DUMMY_ELEVATION = -99999.0;

    //option
    private TINCreateInfo tinCreateInfo;
    private boolean ignoreZero = false;
    /**
     * When true, an input z at or below -999 marks a point as having no elevation, and addApex
     * drops it. setOnLandFalse turns this off; off-land triangles are then filtered against
     * DUMMY_ELEVATION instead.
     */
    private boolean onLand = true;

    /**
     * The apex, side and outskirts containers are always built. The other helpers stay null unless
     * their option enables them, and the null checks on them select the processing paths in
     * processMain, processSide and addPolygon.
     */
    private TriApexContainer apexContainer;
    private TriSideContainer sideContainer;
    private TriVertTile triVertTile;
    private VertSegTile vertSegTile;
    private TriPolyList triPolyList;
    private FlatTile flatTile; //apex neighboring test for flat TIN
    private TriPolyRoute triPolyRoute;
    private OutskirtsTile outskirtsTile;

    //create
    private boolean segmentToSide = true;
    /**
     * Set from option bit 8. It defers triangles with multi-elevation apexes to triVertTile and
     * lets points sit on existing sides.
     */
    private boolean doVertical;
    private boolean doFlatRidge = false;
    private boolean doFlatApprox = false;
    private boolean addBoundary = true;
    private boolean hasOutskirts = false;
    /**
     * Tile edge length worked out in the constructor; setBoundaryCircle also uses it for the
     * circle's margin and apex spacing.
     */
    private double tileSize;
    /**
     * Selects the tile-backed containers; the casts to TriApexTile and TriSideTile throughout this
     * class depend on it being true.
     */
    private boolean useFastContainer = true;

    //restrict TIN creation
    private Rect2d restrictRect;

    //report
    private int apexCount = 0;
    private int polygonCount = 0;
    /**
     * Counts triangles whose third apex came from the neighbour search rather than the
     * container-wide search.
     */
    private int nextSearchCount = 0;
    /**
     * Counts line steps where both ends resolved to the same apex object, so no side was added.
     */
    private int samePointCount = 0;
    private int removedSideCount = 0;
    /**
     * Counts sides refused in addSide because their two apexes were already joined.
     */
    private int sameSegmentCount = 0;
    /**
     * Phase flags read by getActivity; while one is set, a phase message replaces the percentage.
     */
    private boolean nowFlat = false;
    private boolean nowVertical = false;

    /**
     * Set by createTIN whether it succeeds or fails, which makes getProgress report 100.
     */
    private boolean isFinished = false;
    /**
     * Set by stopTask; processSub checks it before each side and stops, so createTIN returns
     * false.
     */
    private boolean doCancel = false;
    private Performance performance;

    /**
     * Reads most option bits from info once, and they decide which helper containers exist. The
     * same info object is passed on later to the flat and route passes.
     */
    public TINCreator(Rect2d rect,int pointCount,TINCreateInfo info){
        // A count below three is logged and raised to 3, which keeps the tile-size division below
        // away from zero.
        if(pointCount < 3){
            ErrorLog.println("TINCreator::TINCreator pointCount=" + pointCount);
            pointCount = 3;
        }

        performance = new Performance();
        this.tinCreateInfo = info;

        // Option bit 1 turns input lines into fixed sides, bits 2 and 4 enable the flat passes,
        // and bit 16 adds the boundary circle.
        segmentToSide = info.getOption(1);

        doFlatRidge = info.getOption(2);
        doFlatApprox = info.getOption(4);

        addBoundary = info.getOption(16);

        if(!segmentToSide) Chk.wrt("!!!!!!!!!!TINCreator::TINCreator segmentToSide = false");
        if(ignoreZero) Chk.wrt("!!!!!!!!!!TINCreator::TINCreator ignoreZero = true");

        if(useFastContainer){
            double xLength = rect.maxX - rect.minX;
            double yLength = rect.maxY - rect.minY;

            xLength += RECT_OFFSET;
            yLength += RECT_OFFSET;

            // Derives the tile size from the padded area and the point count. For a 99 by 99 rect
            // padded to 100 by 100 with pointCount 1000: area = 100*100*10 = 100000 and width =
            // sqrt(100000/1000) = 10.
            double area = xLength * yLength * (double)POINTS_PER_TILE;
            double width = Math.sqrt(area / pointCount);

            tileSize = width;

            int tileCount = (int)(xLength*yLength/(tileSize*tileSize));
            int tileCountRoot = 0;
            // Tiles per axis follow the longer extent plus one, so a square grid covers the whole
            // region. In the example above, 100/10+1 = 11 per axis and tileCount = 121.
            if(xLength > yLength) tileCountRoot = (int)(xLength / tileSize) + 1;
            else tileCountRoot = (int)(yLength / tileSize) + 1;

            if(tileCountRoot > TILE_COUNT_ROOT_MAX){
                Chk.wrt("TINCreator::TINCreator tileCount=" + tileCountRoot + " -> " + TILE_COUNT_ROOT_MAX);
                tileCountRoot = TILE_COUNT_ROOT_MAX;
            }
            tileCount = tileCountRoot * tileCountRoot;

            this.doVertical = info.getOption(8);

            double decimalPlace = info.getDecimalPlace();
            // Option 256 turns noise on in the apex tile, which also receives the decimal place
            // from info.
            boolean useNoise = info.getOption(256);

            sideContainer = new TriSideTile(tileSize,tileCount,POINTS_PER_TILE);
            // The apex tile is given the side tile and the same tileSize and tileCount, so apex
            // and side lookups share one grid.
            apexContainer = new TriApexTile(tileSize,tileCount,POINTS_PER_TILE,sideContainer,segmentToSide,doVertical,decimalPlace,useNoise);

            // Vertical handling needs fixed sides, so these helpers exist only when both options
            // are on. vertSegTile sizes itself from the rect and point count rather than tileSize.
            if(doVertical && segmentToSide){
                triVertTile = new TriVertTile(tileSize,tileCount,POINTS_PER_TILE);

                vertSegTile = new VertSegTile(rect,pointCount,POINTS_PER_TILE);
            }

            if(doFlatRidge || doFlatApprox){
                // Flat rework stores the first-pass triangles, so the list is sized at twice the
                // point count; the progress estimate uses the same two-triangles-per-apex scale.
                triPolyList = new TriPolyList(pointCount * 2);
                flatTile = new FlatTile(rect,pointCount,POINTS_PER_TILE);
            }else{
                triPolyList = null;
                flatTile = null;
            }

            // Option bit 32 enables route collection, which takes precedence over every other
            // triangle destination in processSide.
            if(info.getOption(32)){
                triPolyRoute = new TriPolyRoute(pointCount * 2);
            }
        }else{
            apexContainer = new TriApexList();
            sideContainer = new TriSideList();
        }

        // Built regardless of options because addPolyline1 always queries it for crossings with
        // outskirts lines.
        outskirtsTile = new OutskirtsTile(rect,pointCount,POINTS_PER_TILE);
    }

    /**
     * Calls delete on both tile containers and returns null, so a caller can clear its reference
     * with creator = creator.delete().
     */
    public TINCreator delete(){
        if(useFastContainer){
            ((TriApexTile)apexContainer).delete();
            ((TriSideTile)sideContainer).delete();
        }
        return null;
    }

    ////////////setter////////////
    public void setOnLandFalse(){
        // Must be called before data is added, since addApex reads onLand for each apex. It must
        // also precede createTIN, which picks the triangle filter from this flag.
        onLand = false;
    }

    ///////////////////////////////////////////////////////////////
    //add data
    public final void addPoint(double x,double y,double z){
        // Points outside the restriction rectangle are dropped before they become apexes.
        if(restrictRect != null){
            if(restrictRect.isOutside(x,y)) return;
        }
        // Plain points carry no source and zero height, and they go through the dummy-z and
        // on-side checks in addApex.
        Object source = null;
        addApex(x,y,z,source,0.0,true);
    }

    public final void addPoint(double x,double y,double z,Object source){
        if(restrictRect != null){
            if(restrictRect.isOutside(x,y)) return;
        }
        addApex(x,y,z,source,0.0,true);
    }

    /**
     * Stores the point at z = -999 with checkDummyZ false, so addApex keeps it even on land and
     * skips the side test. On land, any triangle touching it is later dropped because its z is not
     * above -999.
     */
    public final void addDummyPoint(double x,double y){
        if(restrictRect != null){
            if(restrictRect.isOutside(x,y)) return;
        }
        double z = -999.0;
        Object source = null;
        addApex(x,y,z,source,0.0,false);
    }

    /**
     * Passes height to the apex container and, like dummy points, skips the dummy-z and on-side
     * checks.
     */
    public final void addRidgePoint(double x,double y,double z,double height){
        if(restrictRect != null){
            if(restrictRect.isOutside(x,y)) return;
        }
        Object source = null;
        addApex(x,y,z,source,height,false);
    }

    @Override
    public final void addPoint(Point3d point,Object source){
        if(restrictRect != null){
            if(restrictRect.isOutside(point.x,point.y)) return;
        }
        addApex(point.x,point.y,point.z,source,0.0,true);
    }

    //add using polyline
    public void addPolyline0(
        int arraySize,
        double x[],
        double y[],
        double z[],
        int doneStatus,
        Object source){

        //clear same point
        if(arraySize < 1) return;

        // Near means a squared planar distance below 1.0e-6, that is, closer than 0.001; z is
        // ignored. This scan only decides whether cleaning is needed, so clean input is passed on
        // without copying.
        boolean hasNear = false;

        for(int ii = 1,jj = 0;ii < arraySize;ii++,jj++){
            double deltaX = x[ii] - x[jj];
            double deltaY = y[ii] - y[jj];
            double distSq = deltaX*deltaX + deltaY*deltaY;
            if(distSq < 1.0e-6){
                hasNear = true;
                break;
            }
        }

        if(hasNear){
            Chk.wrt("TINCreator::addPolyline0 find near");
            // Copies first so that removeSamePoint and the tail merge do not change the caller's
            // arrays.
            double x1[] = new double[arraySize];
            double y1[] = new double[arraySize];
            double z1[] = new double[arraySize];

            for(int ii = 0;ii < arraySize;ii++){
                x1[ii] = x[ii];
                y1[ii] = y[ii];
                z1[ii] = z[ii];
            }

            // removeSamePoint returns the new count n1; the loops below work only on the first n1
            // entries.
            int n1 = Geom3d.removeSamePoint(arraySize,x1,y1,z1);

            // Merges trailing near points into the last one, keeping the last coordinates, so a
            // closed line still ends exactly on its end point. For example, with the tail at x =
            // 5.0 and x = 5.0004, the last point is copied over the one before it and n1 drops by
            // one. The loop stops at the first pair that is far enough apart.
            for(int ii = 0;ii < (n1 - 1);ii++){
                int jj = n1 - 1; //the last
                int kk = n1 - 2; //the second from the last

                double deltaX = x1[kk] - x1[jj];
                double deltaY = y1[kk] - y1[jj];
                double distSq = deltaX*deltaX + deltaY*deltaY;
                if(distSq < 1.0e-6){
                    x1[kk] = x1[jj];
                    y1[kk] = y1[jj];
                    z1[kk] = z1[jj];
                    n1--;
                    Chk.wrt("TINCreator::addPolyline0 remove the second from the last ii=" + 
                        ii + " jj=" + jj + " kk=" + kk);
                }else{
                    break;
                }
            }

            if(n1 < 1){
                ErrorLog.println("TINCreator::addPolyline0 error n1 = " + n1);
                return;
            }

            double x2[] = new double[n1];
            double y2[] = new double[n1];
            double z2[] = new double[n1];

            // The first point is always kept, and each later point is kept only if it is not near
            // its predecessor in x1. So for x = 0, 0.0006, 0.0012 both later points are dropped,
            // though 0.0012 is 0.0012 from the kept point. nn counts the survivors and is at least
            // 1.
            x2[0] = x1[0]; //first
            y2[0] = y1[0];
            z2[0] = z1[0];

            int nn = 1;
            for(int ii = 1,jj = 0;ii < n1;ii++,jj++){
                double deltaX = x1[ii] - x1[jj];
                double deltaY = y1[ii] - y1[jj];
                double distSq = deltaX*deltaX + deltaY*deltaY;
                if(distSq < 1.0e-6){
                    //skip near point
                }else{
                    x2[nn] = x1[ii];
                    y2[nn] = y1[ii];
                    z2[nn] = z1[ii];
                    nn++;
                }
            }

            // Only logs when a closed input has lost its closure; the cleaned line is still added.
            if(Geom3d.isSame(x[0],y[0],z[0],x[arraySize-1],y[arraySize-1],z[arraySize-1])){
                if(!Geom3d.isSame(x2[0],y2[0],z2[0],x2[nn-1],y2[nn-1],z2[nn-1])){
                    ErrorLog.println("TINCreator::addPolyline0 n2 x2 y2 z2 is not closed");
                }
            }

            addPolyline1(nn,x2,y2,z2,doneStatus,source);
        }else{
            addPolyline1(arraySize,x,y,z,doneStatus,source);
        }
    }

    /**
     * Adds each vertex as an apex and, when segmentToSide is on, each consecutive pair as a fixed
     * side with doneStatus. A dropped vertex breaks the chain, so neither of its two sides is
     * made.
     */
    public void addPolyline1(
        int arraySize,
        double x[],
        double y[],
        double z[],
        int doneStatus,
        Object source){
        if(arraySize < 1) return;

        // The vertical tile receives the raw line, before restriction or outskirts filtering.
        if(vertSegTile != null) vertSegTile.addPolyline(arraySize,x,y,z);

        boolean isOutskirts = false;
        boolean isDummy = false;

        // Status 1 and 2 mark outskirts lines, which are stored in outskirtsTile and bypass the
        // restriction rectangle. Status 3 makes every vertex a dummy at z = -999 without a source.
        // Other values are logged and treated as 0.
        switch(doneStatus){
        case 0:
            break;
        case 1:
        case 2:
            outskirtsTile.addOutskirts(arraySize,x,y,z,source);
            hasOutskirts = true;
            isOutskirts = true;
            break;
        case 3:
            isDummy = true;
            break;
        default:
            ErrorLog.println("TINCreator::addPolyline doneStatus=" + doneStatus);
            doneStatus = 0;
            break;
        }

        int ii = 0;
        TriApex apex0;
        // The first vertex is dropped if it lies outside the restriction or, for status 0 lines,
        // if the first segment crosses an outskirts line.
        if(!isOutskirts && restrictRect != null && restrictRect.isOutside(x[ii],y[ii])){
            apex0 = null;
        }else if(arraySize > 1 && doneStatus == 0 && outskirtsTile.isIntersect(x[0],y[0],x[1],y[1])){
            apex0 = null;
        }else{
            apex0 = addApex(x[ii],y[ii],isDummy ? -999.0 : z[ii],isDummy ? null : source,0.0,!isDummy);
        }
        for(ii = 1;ii < arraySize;ii++){ //1..
            TriApex apex1;
            if(!isOutskirts && restrictRect != null && restrictRect.isOutside(x[ii],y[ii])){
                apex1 = null;
            }else if(doneStatus == 0 && outskirtsTile.isIntersect(x[ii-1],y[ii-1],x[ii],y[ii])){
                apex1 = null;
            }else{
                apex1 = addApex(x[ii],y[ii],isDummy ? -999.0 : z[ii],isDummy ? null : source,0.0,!isDummy);
            }

            // A side needs both ends. When the apex container returns the same apex for both ends,
            // the step only counts toward samePointCount.
            if(segmentToSide){
                if(apex0 == null || apex1 == null){
                }else{
                    if(apex0 != apex1){ //noize
                        addSide(apex0,apex1,doneStatus,source,true);
                    }else{
                        samePointCount++;
                    }
                }
            }

            apex0 = apex1;
        }
    }

    @Override
    public final void addPolyline(Polyline3d polyline,Object source){
        // Empty polylines are logged and ignored; everything else goes through the near-point
        // cleanup with status 0.
        int arraySize = polyline.size();
        if(arraySize == 0){
            ErrorLog.println("TINCreator::addPolyline size=0");
            return;
        }
        addPolyline0(
            arraySize,
            polyline.getX(),
            polyline.getY(),
            polyline.getZ(),
            0,
            source);
    }

    public final void addPolyline(Polyline3d polyline,int doneStatus,Object source){
        // An out-of-range status is logged and reset to 0 here before cleanup, as addPolyline1
        // also does.
        if(doneStatus < 0 || 3 < doneStatus){
            ErrorLog.println("TINCreator::addPolyline doneStatus=" + doneStatus);
            doneStatus = 0;
        }

        int arraySize = polyline.size();
        if(arraySize == 0){
            ErrorLog.println("TINCreator::addPolyline size=0");
            return;
        }
        addPolyline0(
            arraySize,
            polyline.getX(),
            polyline.getY(),
            polyline.getZ(),
            doneStatus,
            source);
    }

    //add using 2section
    public final void addSegment(double x0,double y0,double z0,double x1,double y1,double z1,Object source){
        // Unlike lines added through addPolyline1, segments are not tested against outskirts
        // lines.
        if(vertSegTile != null) vertSegTile.addSegment(x0,y0,z0,x1,y1,z1);

        TriApex apex0;
        if(restrictRect != null && restrictRect.isOutside(x0,y0)){
            apex0 = null;
        }else{
            apex0 = addApex(x0,y0,z0,source,0.0,true);
        }

        TriApex apex1;
        if(restrictRect != null && restrictRect.isOutside(x1,y1)){
            apex1 = null;
        }else{
            apex1 = addApex(x1,y1,z1,source,0.0,true);
        }

        if(segmentToSide){
            if(apex0 == null || apex1 == null){

            }else{
                if(apex0 != apex1){ //not noize
                    addSide(apex0,apex1,0,source,true);
                }else{
                    samePointCount++;
                }
            }
        }
    }

    /**
     * Same as the other addSegment, but doneStatus goes to addSide as given. processSub starts
     * triangles only from sides with status 0, 1 or 2.
     */
    public final void addSegment(
        double x0,double y0,double z0,
        double x1,double y1,double z1,
        int doneStatus,
        Object source){
        if(vertSegTile != null) vertSegTile.addSegment(x0,y0,z0,x1,y1,z1);

        TriApex apex0;
        if(restrictRect != null && restrictRect.isOutside(x0,y0)){
            apex0 = null;
        }else{
            apex0 = addApex(x0,y0,z0,source,0.0,true);
        }

        TriApex apex1;
        if(restrictRect != null && restrictRect.isOutside(x1,y1)){
            apex1 = null;
        }else{
            apex1 = addApex(x1,y1,z1,source,0.0,true);
        }

        if(segmentToSide){
            if(apex0 == null || apex1 == null){
            }else{
                if(apex0 != apex1){
                    addSide(apex0,apex1,doneStatus,source,true);
                }else{
                    samePointCount++;
                }
            }
        }
    }

    //add triangle
    private final TriApex addApex(double x,double y,double z,Object source,double height,boolean checkDummyZ){
        // On land, an input z at or below -999 means no elevation, so such points never become
        // apexes. Dummy, ridge and boundary apexes pass checkDummyZ false to bypass this.
        if(checkDummyZ && onLand && z <= -999.0){
            return null;
        }
        // Outside vertical mode, a real point that hits an existing fixed side (a count above 0)
        // is refused. The result therefore depends on the order of adds: points added after a line
        // cannot sit on it.
        if(doVertical || !checkDummyZ || !segmentToSide || !useFastContainer){
            //no intersection check
        }else{
            if(((TriSideTile)sideContainer).intersectedByPoint(x,y,null) > 0){
                return null;
            }
        }
        // Callers treat a null result as a dropped vertex and compare returned apexes by identity,
        // so two positions that map to one apex produce no side.
        TriApex apex = apexContainer.addApex(x,y,z,source,height);

        // In vertical mode, points are kept even when they lie on a side; the stored apex is then
        // handed to the side tile's point check.
        if(doVertical && checkDummyZ){
            if(apex != null){
                if(segmentToSide){
                    if(useFastContainer){
                        ((TriSideTile)sideContainer).intersectedByPoint(x,y,apex);
                    }
                }
            }
        }

       return apex;
    }

    /**
     * checkCanAdd is true for input lines. It is false for sides created by updateSide and by the
     * boundary circle, which skip all the tests below.
     */
    private final TriSide addSide(TriApex apex0,TriApex apex1,int doneStatus,Object source,boolean checkCanAdd){
        boolean isOnPoint = false;

        if(apex0 == null) Chk.wrt("TINCreator::addSide null init");
        if(apex1 == null) Chk.wrt("TINCreator::addSide null term");

        if(checkCanAdd){
            // Apexes already joined by a side are not joined twice.
            if(apex0.hasApex(apex1)){
                sameSegmentCount++;
                return null;
            }
            if(useFastContainer){ //for delaunay
                // A segment that passes over another apex is refused, except in vertical mode,
                // where it is kept and flagged as intersected once created.
                if(((TriApexTile)apexContainer).checkOnPoint(apex0.x,apex0.y,apex0.z,apex1.x,apex1.y,apex1.z,false)){
                    Chk.wrt("TINCreator::addSide segment is on a apex");
                    if(!doVertical){
                        return null;
                    }else{
                        isOnPoint = true;
                    }
                }

                // A fixed side may not cross a side already stored, so the line added first wins.
                if(((TriSideTile)sideContainer).intersectedBySegment(apex0.x,apex0.y,apex1.x,apex1.y,source)){
                    Chk.wrt("TINCreator::addSide segment is intersected");
                    return null;
                }
            }
        }

        // The container may return null, which callers treat as no side.
        TriSide side = sideContainer.addSide(apex0,apex1,doneStatus,source);
        if(side != null){
            if(isOnPoint && side != null) side.setIntersected();
        }

        return side;
    }

    /**
     * Puts an existing side object straight into the side tile; without tile containers it only
     * logs.
     */
    public final void addSideBeforeSecondCreate(TriSide side){
        if(useFastContainer){
            ((TriSideTile)sideContainer).addSideForSide(side);
        }else{
            Chk.wrt("TinCreator::removeSideBeforeSecondCreate not yet");
        }
    }

    //restrict triangulation
    public final void setRestrictRectangle(Rect2d rect){
        if(rect == null){ //may be used
            restrictRect = null;
            return;
        }
        if(!rect.isValid()){
            restrictRect = null;
            ErrorLog.println("TINCreator::setRestrictRect invalid rect2d");
            return;
        }
        // Stored as a clone, so later changes to the caller's rect have no effect. The rectangle
        // only filters data added after this call.
        restrictRect = (Rect2d)rect.clone();
    }

    //create tin
    public final void setUp(){
        // createTIN does not call this. removedSideCount is set only here, from the side tile's
        // removal of intersected sides, and triVertTile is passed even when null.
        if(useFastContainer){
            removedSideCount = ((TriSideTile)sideContainer).removeIntersectedSide(triVertTile);
        }
    }

    /**
     * Returns true only when processMain completes without cancel or exception. In every case
     * isFinished is set afterwards.
     */
    public final boolean createTIN(TINContainer tinContainer){
        boolean retValue = false;
        try{
            try{
                retValue = processMain(tinContainer);
            }catch(Exception ex){
                ErrorLog.println("TinCreator::createTIN exception...");
                ex.printStackTrace();
            }
        }catch(Throwable th){
            //any other error is ignored so that the task is always marked finished
        }
        isFinished = true;
        return retValue;
    }

    private final boolean processMain(TINContainer tinContainer){
        // The circle is added before apexContainer.setUp, so its apexes take part in setUp and are
        // counted in apexCount.
        if(addBoundary) setBoundaryCircle();

        apexContainer.setUp();

        // Fixed here for the progress estimate, which assumes about two triangles per apex.
        apexCount = apexContainer.size();

        // With flat rework, the first pass stores triangles in triPolyList instead of writing them
        // out. processFlat then reworks them and sends the undeleted ones to the container, and a
        // second pass with firstFlat false writes its triangles directly.
        if(triPolyList != null){
            if(!processSub(tinContainer,true)) return false;
            nowFlat = true;
            triPolyList.processFlat(this,tinCreateInfo,flatTile,onLand);

            Object objArray[] = triPolyList.getTriPolyArray();
            if(objArray != null){
                for(int ii = 0,length = objArray.length;ii < length;ii++){
                    TriPoly poly = (TriPoly)objArray[ii];
                    if(poly.isDeleted()) continue;
                    addPolygon(poly.getApex0(),poly.getApex1(),poly.getApex2(),tinContainer);
                }
            }
            if(!processSub(tinContainer,false)) return false;
        }else{
            if(!processSub(tinContainer,false)) return false;
        }

        // In route mode every triangle is held in triPolyRoute. Only those that markSide leaves
        // inside the route reach the container, and they bypass the vertical split in addPolygon.
        if(triPolyRoute != null){
            triPolyRoute.markSide(tinCreateInfo);
            Object objArray[] = triPolyRoute.getTriPolyArray();
            for(int ii = 0,length = objArray.length;ii < length;ii++){
                TriPoly poly = (TriPoly)objArray[ii];
                if(poly.isRouteInside()){
                    tinContainer.addTriangle(poly.getApex0(),poly.getApex1(),poly.getApex2());
                }
            }
        }

        // Triangles that addPolygon deferred are checked against the recorded vertical segments
        // and then sent to the container last.
        if(triVertTile != null){
            nowVertical = true;
            vertSegTile.processCheckOverlap(triVertTile);
            triVertTile.sendToTinContainer(tinContainer);
        }

        return true;
    }

    private final boolean processSub(TINContainer tinContainer,boolean firstFlat){
        TriSide side;
        while((side = sideContainer.getNext()) != null){
            if(doCancel) return false;

            // Status 0 sides get a triangle on both faces, status 1 only on the right and status 2
            // only on the left. A side with any other status never starts a triangle, but it can
            // still bound one found from a neighbour.
            switch(side.getDoneStatus()){
                case 0:
                    processSide(side,true,tinContainer,firstFlat);
                    processSide(side,false,tinContainer,firstFlat);
                    break;
                case 1:
                    processSide(side,false,tinContainer,firstFlat);
                    break;
                case 2:
                    processSide(side,true,tinContainer,firstFlat);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Returns true only when a triangle passed the filters and was handed on. False covers no
     * third apex, a triangle refused by updateSide, or one removed by a filter.
     */
    private final boolean processSide(TriSide side,boolean doneLeft,TINContainer tinContainer,boolean firstFlat){
        TriApex apex0;
        TriApex apex1;
        TriApex apex2;

        // For the right face, init and term are swapped so the same left-side search serves both
        // faces; the triangle always lies left of apex0 to apex1.
        if(doneLeft){
            side.doneLeft();
            apex0 = side.getInitApex();
            apex1 = side.getTermApex();
        }else{
            side.doneRight();
            apex0 = side.getTermApex();
            apex1 = side.getInitApex();
        }

        TriPoly polygon = null;

        //iterate
        apex2 = search3rdApex(apex0,apex1,side);
        if(apex2 != null){
            nextSearchCount++;
        }else{
            //final
            apex2 = apexContainer.search3rdApex(apex0,apex1);
            if(apex2 == null){
                return false;
            }
        }

        // Counted before validation, so refused triangles still advance the progress figure.
        polygonCount++;

        polygon = updateSide(side,doneLeft,apex0,apex1,apex2);

        // On land the z test uses -999, so both input dummies and boundary apexes exclude a
        // triangle. Off land only the circle's DUMMY_ELEVATION does: an apex at z = -1500 is
        // dropped on land but kept off land.
        if(onLand){
        if(polygon != null && apex0.z > -999.0 && apex1.z > -999.0 && apex2.z > -999.0){
            // For the current key type, a triangle counts as DEM-backed when any apex's source is
            // one of the point kinds listed for that key group. Key types not listed never set it.
            boolean isDem = false;
            switch(AppOpt.getOptKeyType()){
            case 3:
            case 5:
            case 7:
            case 31:
                if(SHPPoint.isShpPoint(polygon.getApex0().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex1().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex2().getSource())
                    || (polygon.getApex0().getSource() instanceof Point3d)
                    || (polygon.getApex1().getSource() instanceof Point3d)
                    || (polygon.getApex2().getSource() instanceof Point3d)
                    ){
                    isDem = true;
                }
                break;
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
                if(DMPoint.isDmPoint(polygon.getApex0().getSource())
                    || DMPoint.isDmPoint(polygon.getApex1().getSource())
                    || DMPoint.isDmPoint(polygon.getApex2().getSource())
                    || (polygon.getApex0().getSource() instanceof Point3d)
                    || (polygon.getApex1().getSource() instanceof Point3d)
                    || (polygon.getApex2().getSource() instanceof Point3d)
                ){
                    isDem = true;
                }
                break;
            case 6:
            case 8:
            case 23:
            case 38:
            case 39:
                if(LaserPoint.isLaserPoint(polygon.getApex0().getSource())
                    || LaserPoint.isLaserPoint(polygon.getApex1().getSource())
                    || LaserPoint.isLaserPoint(polygon.getApex2().getSource())
                    ){
                    isDem = true;
                }
                if(SIMPoint.isSimPoint(polygon.getApex0().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex1().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex2().getSource())
                    ){
                    isDem = true;
                }
                if(    (polygon.getApex0().getSource() instanceof Point3d)
                    || (polygon.getApex1().getSource() instanceof Point3d)
                    || (polygon.getApex2().getSource() instanceof Point3d)
                ){
                    isDem = true;
                }
                break;
            case 13:
                if(DMPoint.isDmPoint(polygon.getApex0().getSource())
                    || DMPoint.isDmPoint(polygon.getApex1().getSource())
                    || DMPoint.isDmPoint(polygon.getApex2().getSource())
                    || SLMData.isSlmPoint(polygon.getApex0().getSource())
                    || SLMData.isSlmPoint(polygon.getApex1().getSource())
                    || SLMData.isSlmPoint(polygon.getApex2().getSource())
                ){
                    isDem = true;
                }
                if(DXFTuple.isDxfTuple(polygon.getApex0().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex1().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex2().getSource())
                ){
                    isDem = true;
                }
                break;
            case 14:
            case 15:
            case 16:
                if(DXFTuple.isDxfTuple(polygon.getApex0().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex1().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex2().getSource())
                ){
                    isDem = true;
                }
                if((polygon.getApex0().getSource() instanceof Point3d)
                    || (polygon.getApex1().getSource() instanceof Point3d)
                    || (polygon.getApex2().getSource() instanceof Point3d)
                ){
                    isDem = true;
                }
                break;
            case 17:
            case 18:
            case 21:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
                if(JPGISPoint.isJpgisPoint(polygon.getApex0().getSource())
                    || JPGISPoint.isJpgisPoint(polygon.getApex1().getSource())
                    || JPGISPoint.isJpgisPoint(polygon.getApex2().getSource())
                    || JPGISDem.isJpgisDem(polygon.getApex0().getSource())
                    || JPGISDem.isJpgisDem(polygon.getApex1().getSource())
                    || JPGISDem.isJpgisDem(polygon.getApex2().getSource())
                    || (polygon.getApex0().getSource() instanceof Point3d)
                    || (polygon.getApex1().getSource() instanceof Point3d)
                    || (polygon.getApex2().getSource() instanceof Point3d)
                ){
                    isDem = true;
                }
                break;
            case 19:
            case 20:
            case 44:
            case 45:
                if(DMPoint.isDmPoint(polygon.getApex0().getSource())
                    || DMPoint.isDmPoint(polygon.getApex1().getSource())
                    || DMPoint.isDmPoint(polygon.getApex2().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex0().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex1().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex2().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex0().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex1().getSource())
                    || DXFTuple.isDxfTuple(polygon.getApex2().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex0().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex1().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex2().getSource())
                    || LaserPoint.isLaserPoint(polygon.getApex0().getSource())
                    || LaserPoint.isLaserPoint(polygon.getApex1().getSource())
                    || LaserPoint.isLaserPoint(polygon.getApex2().getSource())
                    || JPGISPoint.isJpgisPoint(polygon.getApex0().getSource())
                    || JPGISPoint.isJpgisPoint(polygon.getApex1().getSource())
                    || JPGISPoint.isJpgisPoint(polygon.getApex2().getSource())
                    || JPGISDem.isJpgisDem(polygon.getApex0().getSource())
                    || JPGISDem.isJpgisDem(polygon.getApex1().getSource())
                    || JPGISDem.isJpgisDem(polygon.getApex2().getSource())
                    || (polygon.getApex0().getSource() instanceof Point3d)
                    || (polygon.getApex1().getSource() instanceof Point3d)
                    || (polygon.getApex2().getSource() instanceof Point3d)
                    || (polygon.getApex0().getSource() instanceof Polyline3d)
                    || (polygon.getApex1().getSource() instanceof Polyline3d)
                    || (polygon.getApex2().getSource() instanceof Polyline3d)
                ){
                    isDem = true;
                }
                break;
            case 42:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 61:
            case 62:
            case 63:
                if(SHPPoint.isShpPoint(polygon.getApex0().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex1().getSource())
                    || SHPPoint.isShpPoint(polygon.getApex2().getSource())
                ){
                    isDem = true;
                }
                break;
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                if(SIMPoint.isSimPoint(polygon.getApex0().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex1().getSource())
                    || SIMPoint.isSimPoint(polygon.getApex2().getSource())
                ){
                    isDem = true;
                }
                break;
            default:
                break;
            }
            // A triangle whose three sides were all made dummy by updateSide is dropped unless it
            // is DEM-backed.
            if(!isDem && polygon.getSide01().isDummy() && polygon.getSide12().isDummy()
                && polygon.getSide20().isDummy()){
                return false;
            }
            // The flag is initialised false and never changed in this class, so this test does not
            // drop anything unless that changes.
            if(ignoreZero && apex0.z == 0.0 && apex1.z == 0.0 && apex2.z == 0.0){
                return false;
            }

            // Route collection comes first, then flat collection during the first pass; only
            // otherwise is the triangle written now.
            if(triPolyRoute != null){
                triPolyRoute.addPolygon(polygon);
            }else if(firstFlat && triPolyList != null){
                triPolyList.addPolygon(polygon);
            }else{
                addPolygon(apex0,apex1,apex2,tinContainer);
            }
            return true;
        }
        }else{
        // Off land, triangles with any apex at DUMMY_ELEVATION or below are dropped. The all-dummy
        // side test is not applied here.
        if(polygon != null && apex0.z > DUMMY_ELEVATION && apex1.z > DUMMY_ELEVATION && apex2.z > DUMMY_ELEVATION){
            if(ignoreZero && apex0.z == 0.0 && apex1.z == 0.0 && apex2.z == 0.0){
                return false;
            }

            if(triPolyRoute != null){
                triPolyRoute.addPolygon(polygon);
            }else if(firstFlat && triPolyList != null){
                triPolyList.addPolygon(polygon);
            }else{
                addPolygon(apex0,apex1,apex2,tinContainer);
            }
            return true;
        }
        }

        return false;
    }

    //addPolygon
    private void addPolygon(TriApex apex0,TriApex apex1,TriApex apex2,TINContainer tinContainer){
        // In vertical mode, a triangle touching any apex with several elevations is deferred to
        // triVertTile; all other triangles go to the container at once.
        if(triVertTile != null){
            if(apex0.hasMultiElevation() || apex1.hasMultiElevation()
                || apex2.hasMultiElevation()){
                triVertTile.addTriPolygon(apex0,apex1,apex2);
            }else{
                tinContainer.addTriangle(apex0,apex1,apex2);
            }
        }else{
            tinContainer.addTriangle(apex0,apex1,apex2);
        }
    }

    /**
     * Surrounds all apexes with a ring of dummy apexes and fixed sides, so triangulation is
     * bounded and the outer faces can close.
     */
    private final void setBoundaryCircle(){
        Rect2d rect = apexContainer.getRegion();
        if(rect == null){
            ErrorLog.println("TINCreator::setBoundaryCircle null rect2d");
            return;
        }

        double xc = (rect.minX + rect.maxX) / 2.0;
        double yc = (rect.minY + rect.maxY) / 2.0;
        double dx = rect.minX - xc;
        double dy = rect.minY - yc;
        // The radius is the half diagonal plus one tile. For a region of 0..60 by 0..80 with
        // tileSize 10, the centre is (30, 40), the half diagonal is 50 and the radius is 60. That
        // gives (int)(2*PI*60/10) = 37 apexes, and never fewer than 6 since radius is at least
        // tileSize.
        double radius = Math.sqrt(dx*dx + dy*dy) + tileSize;
        int arraySize = (int)(2.0 * Math.PI * radius / tileSize);
        // Angles increase counterclockwise, so the left of each side faces the centre.
        double delta = 2.0 * Math.PI / (double)arraySize;

        double x[] = new double[arraySize + 1];
        double y[] = new double[arraySize + 1];
        double z[] = new double[arraySize + 1];
        for(int ii = 0;ii < arraySize;ii++){
            x[ii] = xc + radius * Math.cos(delta * (double)ii);
            y[ii] = yc + radius * Math.sin(delta * (double)ii);
            z[ii] = DUMMY_ELEVATION;
        }
        // The extra entry repeats the first point to close the ring.
        x[arraySize] = x[0];
        y[arraySize] = y[0];
        z[arraySize] = z[0];

        // checkDummyZ is false, so these apexes are accepted even on land and without the side
        // test.
        TriApex apex0 = addApex(x[0],y[0],z[0],null,0.0,false);
        apex0.setDummy();

        for(int ii = 1;ii <= arraySize;ii++){
            TriApex apex1 = addApex(x[ii],y[ii],z[ii],null,0.0,false);
            apex1.setDummy();
            // Sides are added without the addSide tests. Marking the right face done leaves only
            // the inward face to triangulate, so no triangles form outside the circle.
            TriSide side = addSide(apex0,apex1,0,null,false);
            if(side != null){
                side.doneRight();
            }
            apex0 = apex1;
        }
    }

    /**
     * Returns null unless vertical handling is on.
     */
    public final ArrayList getUndefApexList(){
        if(triVertTile != null){
            return triVertTile.getUndefApexList();
        }else{
            return null;
        }
    }

    public final boolean isCanceled(){
        return doCancel;
    }

    public final int getIntersectionCount(){
        if(useFastContainer){
            return ((TriSideTile)sideContainer).getIntersectionCount();
        }else{
            ErrorLog.println("TINCreator::getIntersectonCount not yet");
            return 0;
        }
    }

    public final int getRemovedSideCount(){
        return removedSideCount;
    }

    /**
     * Reads the container directly, unlike apexCount, which is fixed when processMain starts.
     */
    public final int getPointCount(){
        return apexContainer.size();
    }

    //getter
    public final int getSideCount(){
        return sideContainer.size();
    }

    /**
     * Returns null when the apex container is not tile-backed.
     */
    public final ArrayList getApexList(){
        if(apexContainer instanceof TriApexTile)
            return ((TriApexTile)apexContainer).getApexList();
        else return null;
    }

    ///////////////////////////////////////////////////////////////////////////////
    private void dumpReport(){
        if(doCancel) Chk.wrt("TINCreator::dumpReport canceled");
        Chk.wrt("TINCreator::dumpReport polygonCount=" + polygonCount);
        Chk.wrt("TINCreator::dumpReport nextSearchCount=" + nextSearchCount);
        Chk.wrt("TINCreator::dumpReport samePointCount=" + samePointCount);
        Chk.wrt("TINCreator::dumpReport removedSideCount=" + removedSideCount);
        Chk.wrt("TINCreator::dumpReport sameSegmentCount=" + sameSegmentCount);

        if(useFastContainer){
            ((TriApexTile)apexContainer).dumpReport();
            ((TriSideTile)sideContainer).dumpReport();
        }
        if(triVertTile != null) triVertTile.dumpReport();
        if(triPolyList != null) triPolyList.dumpReport();
        if(triPolyRoute != null) triPolyRoute.dumpReport();
    }

    //gauge
    @Override
    public final int getProgress(){
        // Example: apexCount 500 and polygonCount 300 give 30000/1000 = 30. Any figure at or above
        // 100 shows as 99 until isFinished is set.
        if(isFinished) return 100;

        // apexCount stays 0 until processMain counts apexes, which also avoids a division by zero
        // before then.
        if(apexCount == 0) return 0;

        int progress = polygonCount * 100 / (apexCount * 2);
        if(progress >= 100) progress = 99;
        return progress;
    }

    @Override
    public final String getActivity(){
        // Once finished, the fixed completion text wins. During the vertical and flat phases, a
        // phase message replaces the percentage.
        int progress = getProgress();
        if(progress == 100) return "TIN作成終了";
        if(nowVertical) return "垂直な三角形の処理中...";
        else if(nowFlat) return "水平な三角形の処理中...";
        else{
            StringBuffer buf = new StringBuffer(progress + "%");
            if(progress > 0 && apexCount > 0){
                // Recomputed as a double so the estimate is not rounded. With 60000 ms elapsed at
                // 25 percent, the remainder is 60000*75/25 = 180000 ms.
                double percent = polygonCount * 100.0 / (apexCount * 2.0);
                long startTime = performance.getRecordTime();
                long current = System.currentTimeMillis();
                buf.append(" 経過: " + Performance.getMessageTime(current - startTime));
                buf.append(" 残り: " + Performance.getMessageTime(
                    (long)((current - startTime) * (100.0 - percent) / percent)));
            }
            return buf.toString();
        }
    }

    @Override
    public final void stopTask(){
        // Only sets the flag, which processSub reads before the next side, so the side being
        // processed is finished first.
        Chk.wrt("TINCreator::stopTask invoked");
        doCancel = true;
    }

    /**
     * Looks for an apex1 joined to termApex by a side whose left face is open and joined back to
     * initApex by another open side, so the triangle's other two sides already exist. The first
     * candidate that lies left of initApex to termApex and encloses no other point wins; otherwise
     * it returns null.
     */
    private final TriApex search3rdApex(TriApex initApex,TriApex termApex,TriSide side){
        TriSide[] sideArray = termApex.getSideArray();
        for(int ii = 0,sideNum = termApex.getSideCount();ii < sideNum;ii++){
            TriSide side1 = sideArray[ii];
            if(side1 != side){
                TriApex apex1 = side1.getOppositeApex(termApex);
                // apex1 must differ from initApex, and the face of side1 from termApex toward
                // apex1 must still be open.
                if(apex1 != null && apex1 != initApex && side1.isYetLeft(termApex,apex1)){
                    TriSide[] sideArray1 = apex1.getSideArray();
                    for(int jj = 0,snum = apex1.getSideCount();jj < snum;jj++){
                        TriSide side2 = sideArray1[jj];
                        if(side2 == side1){
                            continue;
                        }
                        TriApex apex2 = side2.getOppositeApex(apex1);
                        if(apex2 == initApex && side2.isYetLeft(apex1,apex2)){
                            //twice the signed area of the triangle init-term-apex1
                            double deltaX = (initApex.y + termApex.y) * (initApex.x - termApex.x)
                                + (termApex.y + apex1.y) * (termApex.x - apex1.x)
                                + (apex1.y + initApex.y) * (apex1.x - initApex.x);
                            // A positive value means counterclockwise order, so apex1 lies left of
                            // initApex to termApex. For init (0,0), term (1,0) and apex1 (0,1): 0
                            // + 1*1 + 0 = 1, twice the area 0.5.
                            if(deltaX > 0){
                                // With tile containers, the candidate is also refused when
                                // hasPoint reports a point inside that triangle.
                                if(!useFastContainer 
                                || !((TriApexTile)apexContainer).hasPoint(initApex.x,initApex.y,termApex.x,termApex.y,apex1.x,apex1.y)){
                                    return apex1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Links the new triangle apex0, apex1, apex2 to its three sides, creating any that do not
     * exist yet. Returns null when the triangle cannot be placed.
     */
    private final TriPoly updateSide(
        TriSide side,boolean doneLeft,
        TriApex apex0,TriApex apex1,TriApex apex2){
        boolean hasLeft = (doneLeft ? true : false);

        TriSide side23;
        TriSide side31;

        boolean isDone23 = true;
        boolean isDone31 = true;

        boolean isLeft23 = true;
        boolean isLeft31 = true;

        // Looks up sides that already join the new apexes; null means the side must be created
        // below.
        side23 = apex1.getSide(apex2);
        side31 = apex0.getSide(apex2);

        // The triangle lies on the left of the side from apex1 to apex2 and on its right when the
        // side runs the other way; apex2 to apex0 works likewise, and the matching done flag is
        // set. A side starting at neither apex is logged and the triangle refused.
        if(side23 != null){
            TriApex side23init = side23.getInitApex();
            if(side23init == apex1){
                isDone23 = side23.doneLeft();
                isLeft23 = true;
            }else if(side23init == apex2){
                isDone23 = side23.doneRight();
                isLeft23 = false;
            }else{
                ErrorLog.println("TINCreator::updateSide 2-3");
                return null;
            }
        }
        if(side31 != null){
            TriApex side31init = side31.getInitApex();
            if(side31init == apex2){
                isDone31 = side31.doneLeft();
                isLeft31 = true;
            }else if(side31init == apex0){
                isDone31 = side31.doneRight();
                isLeft31 = false;
            }else{
                ErrorLog.println("TINCreator::updateSide 3-1");
                return null;
            }
        }
        // A false result from either done call refuses the triangle. Sides without a source are
        // marked dummy before returning: all three if an apex or the base side is dummy, otherwise
        // only when a neighbouring side already is.
        if(isDone23 && isDone31){
            //safe
        }else{
            if(segmentToSide){
                if(!apex0.isDummy() && !apex1.isDummy() && !apex2.isDummy()
                    && !side.isDummy()){
                    if(side23 != null && side23.isDummy()){
                        if(side.getSource() == null){
                            side.setDummy();
                        }
                        if(side31 != null && side31.getSource() == null){
                            side31.setDummy();
                        }
                    }else if(side31 != null && side31.isDummy()){
                        if(side.getSource() == null){
                            side.setDummy();
                        }
                        if(side23 != null && side23.getSource() == null){
                            side23.setDummy();
                        }
                    }
                }else{
                    if(side.getSource() == null){
                        side.setDummy();
                    }
                    if(side23 != null && side23.getSource() == null){
                        side23.setDummy();
                    }
                    if(side31 != null && side31.getSource() == null){
                        side31.setDummy();
                    }
                }
            }
            return null;
        }

        // New sides run apex1 to apex2 and apex2 to apex0, which puts the triangle on their left,
        // so their left face is marked done.
        if(side23 == null){
            side23 = addSide(apex1,apex2,0,null,false);
            if(side23 == null){
                ErrorLog.println("TINCreator::updateSide null side23");
                return null;
            }
            side23.doneLeft();
            isLeft23 = true;
        }
        if(side31 == null){
            side31 = addSide(apex2,apex0,0,null,false);
            if(side31 == null){
                ErrorLog.println("TINCreator::updateSide null side31");
                return null;
            }
            side31.doneLeft();
            isLeft31 = true;
        }
        // Any dummy apex or side makes the triangle's sourceless sides dummy, while sides from
        // input lines keep their state. processSide relies on this to drop triangles whose three
        // sides are all dummy.
        if(segmentToSide){
            if(apex0.isDummy()
                 || apex1.isDummy() 
                 || apex2.isDummy()
                 || side.isDummy()
                 || side23.isDummy()
                 || side31.isDummy()){
                if(side.getSource() == null){
                    side.setDummy();
                }
                if(side23.getSource() == null){
                    side23.setDummy();
                }
                if(side31.getSource() == null){
                    side31.setDummy();
                }
            }
        }
        // The triangle is attached to the face of each side it was built on, left or right as
        // worked out above.
        TriPoly poly = new TriPoly(apex0,apex1,apex2,side,side23,side31);
        if(hasLeft) side.setPolygonL(poly);
        else side.setPolygonR(poly);
        if(isLeft23) side23.setPolygonL(poly);
        else side23.setPolygonR(poly);
        if(isLeft31) side31.setPolygonL(poly);
        else side31.setPolygonR(poly);
        return poly;
    }

    /**
     * Package-level counterpart of addSideBeforeSecondCreate that takes a side out of the side
     * tile; without tile containers it only logs.
     */
    void removeSideBeforeSecondCreate(TriSide side){
        if(useFastContainer){
            ((TriSideTile)sideContainer).removeTriSide(side,false);
        }else{
            Chk.wrt("TinCreator::removeSideBeforeSecondCreate not yet");
        }
    }

    public FlatTile getFlatTile(){
        return flatTile;
    }

    public void sendLinkToRouteCenterNet(RouteCenterNet net){
        // Does nothing unless route collection was enabled by option 32.
        if(triPolyRoute != null) triPolyRoute.sendLinkToRouteCenterNet(net);
    }

    /**
     * Delegates to the apex tile; without tile containers it logs and returns false.
     */
    public final boolean isSharpCone(double x0,double y0,double deltaX,double deltaY){
        if(useFastContainer){
            return ((TriApexTile)apexContainer).isSharpCone(x0,y0,deltaX,deltaY);
        }
        Chk.wrt("TINCreator::isSharpCone not yet");
        return false;
    }

    /**
     * Turns each stored side into one network link, in side-array order. A first pass sizes the
     * network's rect from all side ends, including sides later skipped for lacking a source.
     * Returns null when there is no side tile or side array.
     */
    public NetWork createNetWork(boolean requireSource){
        Chk.wrt("TINCreator::createNetWork called");
        if(sideContainer == null){
            ErrorLog.println("TINCreator::createNetWork null sideContainer");
            return null;
        }
        if(!(sideContainer instanceof TriSideTile)){
            ErrorLog.println("TINCreator::createNetWork sideContainer is not TriSideTile");
            return null;
        }
        TriSide[] sideArray = ((TriSideTile)sideContainer).getTriSideArray();
        if(sideArray == null){
            ErrorLog.println("TINCreator::createNetWork triSide is null");
            return null;
        }
        Rect2d rect = new Rect2d();
        TriApex initApex,termApex;
        for(int ii = 0;ii < sideArray.length;ii++){
            initApex = sideArray[ii].getInitApex();
            termApex = sideArray[ii].getTermApex();
            rect.expand(initApex.getCoordX(),initApex.getCoordY());
            rect.expand(termApex.getCoordX(),termApex.getCoordY());
        }

        NetWork net = new NetWork(rect,sideArray.length);

        int lineCount = 0;
        for(int ii = 0;ii < sideArray.length;ii++){
            initApex = sideArray[ii].getInitApex();
            termApex = sideArray[ii].getTermApex();

            Object initObj = initApex.getSource();
            Object termObj = termApex.getSource();

            //only sides whose both apexes have a source when required
            if(requireSource && (initObj == null || termObj == null)){
                continue;
            }

            lineCount++;
            net.addLink(
                initApex.getCoordX(),
                initApex.getCoordY(),
                initApex.getCoordZ(),
                initObj,
                termApex.getCoordX(),
                termApex.getCoordY(),
                termApex.getCoordZ(),
                termObj,
                null,
                true);
        }
        Chk.wrt("TINCreator::createNetWork count = " + Fmt.insertComma(lineCount));
        return net;
    }

    /**
     * Same as createNetWork(requireSource), but maps each coordinate to value*factor + origin per
     * axis: factor 0.001 with originX 1000 turns x = 5000 into 1005. The rect corners are mapped
     * the same way.
     */
    public NetWork createNetWork(double factor,double originX,double originY,double originZ,boolean requireSource){
        Chk.wrt("TINCreator::createNetWork called");
        if(sideContainer == null){
            ErrorLog.println("TINCreator::createNetWork null sideContainer");
            return null;
        }
        if(!(sideContainer instanceof TriSideTile)){
            ErrorLog.println("TINCreator::createNetWork sideContainer is not TriSideTile");
            return null;
        }
        TriSide[] sideArray = ((TriSideTile)sideContainer).getTriSideArray();
        if(sideArray == null){
            ErrorLog.println("TINCreator::createNetWork triSide is null");
            return null;
        }
        Rect2d rect = new Rect2d();
        TriApex initApex,termApex;
        for(int ii = 0;ii < sideArray.length;ii++){
            initApex = sideArray[ii].getInitApex();
            termApex = sideArray[ii].getTermApex();
            rect.expand(initApex.getCoordX(),initApex.getCoordY());
            rect.expand(termApex.getCoordX(),termApex.getCoordY());
        }
        Rect2d actualRect = new Rect2d(
            rect.minX * factor + originX,
            rect.minY * factor + originY,
            rect.maxX * factor + originX,
            rect.maxY * factor + originY);

        NetWork net = new NetWork(actualRect,sideArray.length);

        int lineCount = 0;
        for(int ii = 0;ii < sideArray.length;ii++){
            initApex = sideArray[ii].getInitApex();
            termApex = sideArray[ii].getTermApex();

            Object initObj = initApex.getSource();
            Object termObj = termApex.getSource();

            //only sides whose both apexes have a source when required
            if(requireSource && (initObj == null || termObj == null)){
                continue;
            }

            lineCount++;
            net.addLink(
                initApex.getCoordX() * factor + originX,
                initApex.getCoordY() * factor + originY,
                initApex.getCoordZ() * factor + originZ,
                initObj,
                termApex.getCoordX() * factor + originX,
                termApex.getCoordY() * factor + originY,
                termApex.getCoordZ() * factor + originZ,
                termObj,
                null,
                true);
        }
        Chk.wrt("TINCreator::createNetWork count = " + Fmt.insertComma(lineCount));
        return net;
    }
}
