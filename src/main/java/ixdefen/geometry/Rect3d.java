/*
 * Keeps a mutable axis-aligned 3D bounding box in six public doubles that callers read and write
 * directly. The no-argument constructor and clear() put it in an inverted empty state, so the
 * first point passed to any expand overload becomes both its min and max. Those overloads take
 * points, arrays, polylines, rectangles, triangles and segments, and the skipND variants leave Z
 * alone for no-data heights. The remaining methods test validity, overlap and containment, map
 * corners through coordinate or matrix transforms and rebuild the bounds, or snap the bounds
 * outward to a grid.
 */
package ixdefen.geometry;

import java.io.PrintStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class Rect3d implements Cloneable{

/**
 * X and Y bounds. A box holding at least one point has min ≤ max on each axis.
 */
public double minX,minY,maxX,maxY;
public double minZ,maxZ;


/**
 * Stores the six values as given, without reordering them, so a min larger than its max gives a
 * box that isValid reports as false.
 */
public Rect3d(double minx, double miny,double minz,
				double maxx, double maxy,double maxz){
	minX = minx;
	minY = miny;
	minZ = minz;
	maxX = maxx;
	maxY = maxy;
	maxZ = maxz;
}
/**
 * Empty state: each min is +infinity and each max is -infinity, so every finite value wins both
 * comparisons in expand. For example, expand(3,5,1) then sets X to 3..3, Y to 5..5 and Z to 1..1.
 */
public Rect3d(){
	minX = Double.POSITIVE_INFINITY;
	minY = Double.POSITIVE_INFINITY;
	minZ = Double.POSITIVE_INFINITY;
	maxX = Double.NEGATIVE_INFINITY;
	maxY = Double.NEGATIVE_INFINITY;
	maxZ = Double.NEGATIVE_INFINITY;
}
/**
 * All fields are primitives, so the returned copy shares nothing with this box and changing one
 * leaves the other unchanged.
 */
public Object clone() {
	try {
		Rect3d r = (Rect3d)super.clone();
		r.minX = minX;
		r.minY = minY;
		r.minZ = minZ;
		r.maxX = maxX;
		r.maxY = maxY;
		r.maxZ = maxZ;
		return r;
	} catch (CloneNotSupportedException e) {
		throw new InternalError();
	}
}
/**
 * Overwrites all six bounds from o. A null o is logged and leaves this box as it was.
 */
public final void copy(Rect3d o){
	if(o==null){
		ErrorLog.println("Rect3d::copy null original");
		return;
	}
	minX=o.minX;
	minY=o.minY;
	minZ=o.minZ;
	maxX=o.maxX;
	maxY=o.maxY;
	maxZ=o.maxZ;
}

/**
 * Puts the box back into the empty state of the no-argument constructor so it can be reused for a
 * new accumulation.
 */
public void clear(){
	minX = Double.POSITIVE_INFINITY;
	minY = Double.POSITIVE_INFINITY;
	minZ = Double.POSITIVE_INFINITY;
	maxX = Double.NEGATIVE_INFINITY;
	maxY = Double.NEGATIVE_INFINITY;
	maxZ = Double.NEGATIVE_INFINITY;
}
/**
 * Centre of the box. On an empty box each sum is +infinity plus -infinity, which gives NaN.
 */
public Point3d createPoint3d(){
	return new Point3d((minX+maxX)/2, (minY+maxY)/2,(minZ+maxZ)/2);
}

/**
 * Traces all twelve edges as one 16-vertex path. It walks the minZ rectangle, goes up each
 * vertical edge to maxZ and back down at three corners, climbs the last vertical edge, then closes
 * the maxZ rectangle.
 */
public Polyline3d createPolyline3dBox1(){
	Polyline3d line=new Polyline3d(16);
	line.add(minX, minY, minZ);
	line.add(maxX, minY, minZ);
	line.add(maxX, minY, maxZ);
	line.add(maxX, minY, minZ);
	line.add(maxX, maxY, minZ);
	line.add(maxX, maxY, maxZ);
	line.add(maxX, maxY, minZ);
	line.add(minX, maxY, minZ);
	line.add(minX, maxY, maxZ);
	line.add(minX, maxY, minZ);
	line.add(minX, minY, minZ);
	line.add(minX, minY, maxZ);
	line.add(maxX, minY, maxZ);
	line.add(maxX, maxY, maxZ);
	line.add(minX, maxY, maxZ);
	line.add(minX, minY, maxZ);
	return line;
}

/**
 * Returns six separate lines: a closed 5-vertex ring at minZ, four 2-vertex vertical edges, and a
 * closed ring at maxZ. n indexes the array as each line is filled.
 */
public Polyline3d[] createPolyline3dBox6(){
	Polyline3d[] line= new Polyline3d[6];
	int n=0;
	line[n]=new Polyline3d(5);
	line[n].add(minX, minY, minZ);
	line[n].add(maxX, minY, minZ);
	line[n].add(maxX, maxY, minZ);
	line[n].add(minX, maxY, minZ);
	line[n].add(minX, minY, minZ);
	n++;

	line[n]=new Polyline3d(2);
	line[n].add(minX, minY, minZ);
	line[n].add(minX, minY, maxZ);
	n++;

	line[n]=new Polyline3d(2);
	line[n].add(maxX, minY, minZ);
	line[n].add(maxX, minY, maxZ);
	n++;

	line[n]=new Polyline3d(2);
	line[n].add(maxX, maxY, minZ);
	line[n].add(maxX, maxY, maxZ);
	n++;

	line[n]=new Polyline3d(2);
	line[n].add(minX, maxY, minZ);
	line[n].add(minX, maxY, maxZ);
	n++;

	line[n]=new Polyline3d(5);
	line[n].add(minX, minY, maxZ);
	line[n].add(maxX, minY, maxZ);
	line[n].add(maxX, maxY, maxZ);
	line[n].add(minX, maxY, maxZ);
	line[n].add(minX, minY, maxZ);
	return line;
}

/**
 * Indents by level, then writes the X, Y and Z ranges as min, max pairs.
 */
public final void dump(PrintStream out,int level){
	Util.printIndent(out,level);
	System.out.println("Rect3d::dump X(" +minX +", "+maxX + ") Y(" +minY +", "+maxY + ") Z(" +minZ +", "+maxZ + ")");
}
/**
 * Grows only X and Y. A box filled only through this overload keeps its Z empty, so isValidXY is
 * true while isValid stays false.
 */
public final void expand(double x,double y){
	if(x<minX) minX=x;
	if(x>maxX) maxX=x;
	if(y<minY) minY=y;
	if(y>maxY) maxY=y;
}
/**
 * Each coordinate is checked against both ends on its own, so a single point on an empty box makes
 * min equal max on every axis.
 */
public final void expand(double x,double y, double z){
	if(x<minX) minX=x;
	if(x>maxX) maxX=x;
	if(y<minY) minY=y;
	if(y>maxY) maxY=y;
	if(z<minZ) minZ=z;
	if(z>maxZ) maxZ=z;
}
/**
 * X and Y always grow. With skipND false this behaves like the three-argument overload. With
 * skipND true, z = -999.0 is dropped because it is not greater than -999, while z = -998.5 is
 * kept.
 */
public final void expand(double x,double y, double z, boolean skipND){
	if(x<minX) minX=x;
	if(x>maxX) maxX=x;
	if(y<minY) minY=y;
	if(y>maxY) maxY=y;
	// skipND時は-999以下のZ値を欠測値として除外
	if(skipND==true){
		if(z>-999.0){
			if(z<minZ) minZ=z;
			if(z>maxZ) maxZ=z;
		}
	}
	else{
		if(z<minZ) minZ=z;
		if(z>maxZ) maxZ=z;
	}
}
/**
 * A null point is ignored. All three coordinates are used with no no-data filtering.
 */
public final void expand(Point3d p){
	if(p==null) return;
	if(p.x<minX) minX=p.x; if(p.y<minY) minY=p.y; if(p.z<minZ) minZ=p.z;
	if(p.x>maxX) maxX=p.x; if(p.y>maxY) maxY=p.y; if(p.z>maxZ) maxZ=p.z;
}
/**
 * Applies the same no-data rule as expand(x, y, z, skipND) to the fields of p.
 */
public final void expand(Point3d p, boolean skipND){
	if(p==null) return;
	if(p.x<minX) minX=p.x;
	if(p.x>maxX) maxX=p.x;
	if(p.y<minY) minY=p.y;
	if(p.y>maxY) maxY=p.y;
	if(skipND==true){
		if(p.z>-999.0){ if(p.z<minZ) minZ=p.z; if(p.z>maxZ) maxZ=p.z; }
	}
	else{
		if(p.z<minZ) minZ=p.z; if(p.z>maxZ) maxZ=p.z;
	}
}
/**
 * A null array is ignored. Every element's x, y and z count.
 */
public final void expand(Point3d[]p){
	if(p==null) return;
	for(int n=0; n<p.length; n++){
		 if(p[n].x<minX) minX=p[n].x;
		 if(p[n].x>maxX) maxX=p[n].x;
		 if(p[n].y<minY) minY=p[n].y;
		 if(p[n].y>maxY) maxY=p[n].y;
		 if(p[n].z<minZ) minZ=p[n].z;
		 if(p[n].z>maxZ) maxZ=p[n].z;
	}
}
/**
 * Applies the skipND rule to each element's z on its own, while x and y always grow.
 */
public final void expand(Point3d[]p, boolean skipND){
	if(p==null) return;
	for(int n=0; n<p.length; n++){
		 if(p[n].x<minX) minX=p[n].x;
		 if(p[n].x>maxX) maxX=p[n].x;
		 if(p[n].y<minY) minY=p[n].y;
		 if(p[n].y>maxY) maxY=p[n].y;
		 if(skipND==true){
		 	if(p[n].z>-999.0){ if(p[n].z<minZ) minZ=p[n].z; if(p[n].z>maxZ) maxZ=p[n].z; }
		 }
		 else{
			 if(p[n].z<minZ) minZ=p[n].z; if(p[n].z>maxZ) maxZ=p[n].z;
		 }
	}
}
/**
 * Only x, y and z of the Point4d are read; w plays no part in the bounds.
 */
public final void expand(Point4d p, boolean skipND){
	if(p==null) return;
	if(p.x<minX) minX=p.x;
	if(p.x>maxX) maxX=p.x;
	if(p.y<minY) minY=p.y;
	if(p.y>maxY) maxY=p.y;
	if(skipND==true){
		if(p.z>-999.0){ if(p.z<minZ) minZ=p.z; if(p.z>maxZ) maxZ=p.z; }
	}
	else{
		if(p.z<minZ) minZ=p.z; if(p.z>maxZ) maxZ=p.z;
	}
}
/**
 * No no-data filter: every element's z widens the Z range.
 */
public final void expand(Point4d[]p){
	if(p==null) return;
	for(int n=0; n<p.length; n++){
		 if(p[n].x<minX) minX=p[n].x;
		 if(p[n].x>maxX) maxX=p[n].x;
		 if(p[n].y<minY) minY=p[n].y;
		 if(p[n].y>maxY) maxY=p[n].y;
		 if(p[n].z<minZ) minZ=p[n].z;
		 if(p[n].z>maxZ) maxZ=p[n].z;
	}
}

/**
 * A null array is ignored. Null entries are passed on and ignored by expand(Polyline2d), and Z is
 * never touched.
 */
public final void expand(Polyline2d[] lines){
	if(lines==null) return;
	for(int n=0; n<lines.length; n++){
		expand( lines[n] );
	}
}
/**
 * Reads only the first size() entries of the coordinate arrays and feeds each vertex to the
 * XY-only expand.
 */
public final void expand(Polyline2d line){
	if(line==null) return;
	int nn =line.size();
	double[] x=line.getX();
	double[] y=line.getY();
	for(int n=0; n<nn; n++){
		expand(x[n], y[n]);
	}
}
/**
 * Each vertex goes through the three-argument expand, so all Z values count.
 */
public final void expand(Polyline3d line){
	if(line==null) return;
	int nn =line.size();
	double[] x=line.getX();
	double[] y=line.getY();
	double[] z=line.getZ();
	for(int n=0; n<nn; n++){
		expand(x[n], y[n], z[n]);
	}
}
/**
 * Each vertex goes through the skipND expand, so no-data heights are left out when skipND is true.
 */
public final void expand(Polyline3d line,boolean skipND){
	if(line==null) return;
	int nn =line.size();
	double[] x=line.getX();
	double[] y=line.getY();
	double[] z=line.getZ();
	for(int n=0; n<nn; n++){
		expand(x[n], y[n], z[n], skipND);
	}
}
/**
 * Null faces are skipped. Every vertex of the others widens all three axes.
 */
public final void expand(Polyline3d[] face){
	if(face==null) return;
	for (int m=0; m<face.length; m++){
		if(face[m]!=null){
			 int nn =face[m].size();
			 double[] x=face[m].getX();
			 double[] y=face[m].getY();
			 double[] z=face[m].getZ();
			 for (int n=0; n<nn; n++) expand(x[n], y[n], z[n]);
		}
	}
}
/**
 * Same loop as the overload without skipND, but each vertex is filtered by the no-data rule.
 */
public final void expand(Polyline3d[] face,boolean skipND){
	if(face==null) return;
	for (int m=0; m<face.length; m++){
		if(face[m]!=null){
			 int nn =face[m].size();
			 double[] x=face[m].getX();
			 double[] y=face[m].getY();
			 double[] z=face[m].getZ();
			 for (int n=0; n<nn; n++) expand(x[n], y[n], z[n], skipND);
		}
	}
}
/**
 * Passes skipND as false, so every Z value counts.
 */
public final void expand(Polyline3s[] face){
	expand(face, false);
}
public final void expand(Polyline3s[] face,boolean skipND){
	if(face==null) return;
	for (int m=0; m<face.length; m++){
		if(face[m]!=null){
			 int nn =face[m].size();
			 double[] x=face[m].getX();
			 double[] y=face[m].getY();
			 double[] z=face[m].getZ();
			 for (int n=0; n<nn; n++) expand(x[n], y[n], z[n], skipND);
		}
	}
}
/**
 * num is the count to read, and each array needs at least num entries. A num of zero or less
 * leaves the box unchanged.
 */
public final void expand(int num, double[] x,double[] y){
	for(int n=0; n<num; n++) expand(x[n], y[n]);
}
/**
 * Same as the XY version but also widens Z under the skipND rule.
 */
public final void expand(int num, double[] x,double[] y, double[] z, boolean skipND){
	for(int n=0; n<num; n++) expand(x[n], y[n], z[n], skipND);
}
/**
 * Merges only the X and Y extents of the Rect2d; Z is unchanged.
 */
public final void expand(Rect2d r){
	if(r==null) return;
	if(r.minX<minX) minX=r.minX;
	if(r.minY<minY) minY=r.minY;
	if(r.maxX>maxX) maxX=r.maxX;
	if(r.maxY>maxY) maxY=r.maxY;
}
/**
 * Widens this box to cover r. An empty r changes nothing, because its +infinity mins and -infinity
 * maxes never win a comparison. A null r is ignored without logging.
 */
public final void expand(Rect3d r){
	if(r==null) return;
	if(r.minX<minX) minX=r.minX;
	if(r.minY<minY) minY=r.minY;
	if(r.minZ<minZ) minZ=r.minZ;
	if(r.maxX>maxX) maxX=r.maxX;
	if(r.maxY>maxY) maxY=r.maxY;
	if(r.maxZ>maxZ) maxZ=r.maxZ;
}
/**
 * Each apex goes through a skipND overload with skipND true, so heights at or below -999 are
 * dropped and a null apex is ignored.
 */
public final void expand(TriPoint t){
	expand(t.apex0, true);
	expand(t.apex1, true);
	expand(t.apex2, true);
}
/**
 * A null or empty array returns at once. Otherwise all three apexes of each triangle are added
 * with skipND on.
 */
public final void expand(TriPoint[] t){
	if((t==null)||(t.length==0))   return;
	for(int n=0; n<t.length; n++){
		expand(t[n].apex0, true);
		expand(t[n].apex1, true);
		expand(t[n].apex2, true);
	}
}
/**
 * Adds both endpoints with skipND on, so a no-data endpoint height leaves Z unchanged.
 */
public final void expand(Segment3d seg){
	expand(seg.initX, seg.initY, seg.initZ, true);
	expand(seg.termX, seg.termY, seg.termZ, true);
}

/**
 * Same merge as expand(Rect3d), but a null argument is logged.
 */
public final void union(Rect3d that){
	if(that==null){
		ErrorLog.println("Rect3d::union null that");
		return;
	}
	if(that.minX<minX) minX=that.minX;
	if(that.minY<minY) minY=that.minY;
	if(that.minZ<minZ) minZ=that.minZ;
	if(that.maxX>maxX) maxX=that.maxX;
	if(that.maxY>maxY) maxY=that.maxY;
	if(that.maxZ>maxZ) maxZ=that.maxZ;
}
/**
 * True when min ≤ max on every axis. A single-point box is valid, while the empty state and NaN
 * bounds both give false.
 */
public boolean isValid(){
	if( (maxX>=minX) && (maxY>=minY) && (maxZ>=minZ)){
		return true;
	}
	else{
		return false;
	}
}
/**
 * Like isValid but ignores Z, so boxes filled only through XY expands pass.
 */
public final boolean isValidXY(){
	if( (maxX>=minX) && (maxY>=minY)){
		return true;
	}
	else{
		return false;
	}
}
public final boolean isValidZ(){
	if( maxZ>=minZ){
		return true;
	}
	else{
		return false;
	}
}

/**
 * Overlap in X and Y only, ignoring Z. Touching edges count: minX = 5 against that.maxX = 5 still
 * returns true.
 */
public final boolean isIntersect2D(Rect3d that){
	if(that==null){
		ErrorLog.println("Rect3d::isIntersect2D null that");
		return false;
	}
	if (minX > that.maxX) return false;
	if (minY > that.maxY) return false;
	if (maxX < that.minX) return false;
	if (maxY < that.minY) return false;
	return true;
}
/**
 * Same inclusive XY overlap test against a Rect2d.
 */
public final boolean isIntersect2D(Rect2d that){
	if(that==null){
		ErrorLog.println("Rect3d::isIntersect2D null rect2d");
		return false;
	}
	if (minX > that.maxX) return false;
	if (minY > that.maxY) return false;
	if (maxX < that.minX) return false;
	if (maxY < that.minY) return false;
	return true;
}
/**
 * Same inclusive XY overlap test against bounds given as plain values.
 */
public final boolean isIntersect2D(double minx,double miny,double maxx,double maxy){
	if (minX > maxx) return false;
	if (minY > maxy) return false;
	if (maxX < minx) return false;
	if (maxY < miny) return false;
	return true;
}
/**
 * Hands this box's XY bounds to Geom2d.isIntersectRectangle along with the polyline and skipEqual;
 * Z plays no part.
 */
public final boolean isIntersectPolyline2D(int num, double[] cx, double[] cy, boolean skipEqual){
	return Geom2d.isIntersectRectangle(num, cx, cy, minX, minY, maxX, maxY, skipEqual);
}
/**
 * Projects the segment and the box onto the XY, YZ and ZX planes and returns false at the first
 * projection that misses. It returns true only when all three projections pass, and skipND is
 * forwarded to each test.
 */
public boolean isIntersectForSegment3D(double x0, double y0,double z0, double x1,double y1,double z1, boolean skipND){
	if(Geom2d.isIntersectRectangle(x0,y0,x1,y1, minX,minY,maxX,maxY, skipND)==false) return false;
	if(Geom2d.isIntersectRectangle(y0,z0,y1,z1, minY,minZ,maxY,maxZ, skipND)==false) return false;
	if(Geom2d.isIntersectRectangle(z0,x0,z1,x1, minZ,minX,maxZ,maxX, skipND)==false) return false;
	return true;
}

/**
 * XY footprint area. It is 0 when either extent is zero or the box is empty, so degenerate boxes
 * never give a negative or NaN area.
 */
public double getArea(){
	if( (maxX>minX) && (maxY>minY)){
		return (maxX-minX)*(maxY-minY);
	}
	return 0;
}
/**
 * Converts only the (minX, minY) and (maxX, maxY) corners; Z is not touched.
 */
public void transformToXY(int zoneno){
	// 緯経度->XY変換
	if(isValidXY()==false)	return;

	// On success the result is read from the static BL2XY.coordinateX and coordinateY fields. A
	// failed call leaves that corner as it was.
	if(BL2XY.calcXYDegree(minX,minY, zoneno)==true){
		minX=BL2XY.coordinateX;
		minY=BL2XY.coordinateY;
	}
	if(BL2XY.calcXYDegree(maxX,maxY, zoneno)==true){
		maxX=BL2XY.coordinateX;
		maxY=BL2XY.coordinateY;
	}
}
/**
 * Converts all four XY corners and takes the min and max of the results, so the new box holds each
 * converted corner. Failed corners are skipped; if all four fail, X and Y end up in the empty
 * state.
 */
public void transformToXY4(int zoneno){
	// 緯経度->XY変換
	if(isValidXY()==false)	return;
	// Accumulators start empty so the first converted corner sets both ends.
	double minX2=Double.POSITIVE_INFINITY, minY2=Double.POSITIVE_INFINITY, maxX2=Double.NEGATIVE_INFINITY, maxY2=Double.NEGATIVE_INFINITY;

	if(BL2XY.calcXYDegree(minX,minY, zoneno)==true){
		double x=BL2XY.coordinateX, y=BL2XY.coordinateY;
		if(x<minX2)		minX2=x;
		if(y<minY2)		minY2=y;
		if(x>maxX2)		maxX2=x;
		if(y>maxY2)		maxY2=y;
	}
	if(BL2XY.calcXYDegree(maxX,minY, zoneno)==true){
		double x=BL2XY.coordinateX, y=BL2XY.coordinateY;
		if(x<minX2)		minX2=x;
		if(y<minY2)		minY2=y;
		if(x>maxX2)		maxX2=x;
		if(y>maxY2)		maxY2=y;
	}
	if(BL2XY.calcXYDegree(maxX,maxY, zoneno)==true){
		double x=BL2XY.coordinateX, y=BL2XY.coordinateY;
		if(x<minX2)		minX2=x;
		if(y<minY2)		minY2=y;
		if(x>maxX2)		maxX2=x;
		if(y>maxY2)		maxY2=y;
	}
	if(BL2XY.calcXYDegree(minX,maxY, zoneno)==true){
		double x=BL2XY.coordinateX, y=BL2XY.coordinateY;
		if(x<minX2)		minX2=x;
		if(y<minY2)		minY2=y;
		if(x>maxX2)		maxX2=x;
		if(y>maxY2)		maxY2=y;
	}
	minX=minX2;
	minY=minY2;
	maxX=maxX2;
	maxY=maxY2;
}
/**
 * Converts the two corners through BL2XY.calcBL, taking radianL into X and radianB into Y. A
 * failed call leaves that corner unchanged.
 */
public void transformXY2BL(int zoneno){
	// XY->緯経度変換
	if(isValidXY()==false)	return;

	if(BL2XY.calcBL(minX,minY, zoneno)==true){
		minX=BL2XY.radianL;
		minY=BL2XY.radianB;
	}
	if(BL2XY.calcBL(maxX,maxY, zoneno)==true){
		maxX=BL2XY.radianL;
		maxY=BL2XY.radianB;
	}
}
/**
 * Strict test: a point on an edge is not inside, so x == minX returns false.
 */
public final boolean isInside(double x,double y){
	if( (minX<x && x<maxX) && (minY<y && y<maxY)){
		return true;
	}
	else{
		return false;
	}
}
/**
 * Inclusive on all three axes, so points on faces, edges and corners count.
 */
public final boolean isInsideOn(double x,double y, double z){
	if( (minX<=x && x<=maxX) && (minY<=y && y<=maxY) && (minZ<=z && z<=maxZ)){
		return true;
	}
	else{
		return false;
	}
}
/**
 * XY only. A point exactly on an edge is neither outside here nor inside by isInside: x == minX
 * gives false from both.
 */
public final boolean isOutside(double x,double y){
	if( (x< minX) || (x> maxX) ||  (y< minY) || (y> maxY)){
		return true;
	}
	return false;
}

/**
 * Maps all four XY corners with the first two rows of the affine matrix, x' = m00*x + m01*y + m02,
 * and rebuilds the bounds from them; Z and the third row are not used. For example, rows [0,-1,0]
 * and [1,0,0] turn X 0..2, Y 0..1 into X -1..0, Y 0..2.
 */
public void transformXY(double[][] matrix33){
	if(matrix33==null){
		ErrorLog.println("Rect3d::transformXY null matrix33");
		return;
	}

	// ４点の座標設定
	double minX2=matrix33[0][0]*minX+matrix33[0][1]*minY+matrix33[0][2];
	double minY2=matrix33[1][0]*minX+matrix33[1][1]*minY+matrix33[1][2];
	// Seeded from the first mapped corner, so no infinities are needed.
	double maxX2=minX2, maxY2=minY2;

	double x=matrix33[0][0]*maxX+matrix33[0][1]*minY+matrix33[0][2];
	double y=matrix33[1][0]*maxX+matrix33[1][1]*minY+matrix33[1][2];
	if(x<minX2) minX2=x;
	if(y<minY2) minY2=y;
	if(x>maxX2) maxX2=x;
	if(y>maxY2) maxY2=y;

	x=matrix33[0][0]*maxX+matrix33[0][1]*maxY+matrix33[0][2];
	y=matrix33[1][0]*maxX+matrix33[1][1]*maxY+matrix33[1][2];
	if(x<minX2) minX2=x;
	if(y<minY2) minY2=y;
	if(x>maxX2) maxX2=x;
	if(y>maxY2) maxY2=y;

	x=matrix33[0][0]*minX+matrix33[0][1]*maxY+matrix33[0][2];
	y=matrix33[1][0]*minX+matrix33[1][1]*maxY+matrix33[1][2];
	if(x<minX2) minX2=x;
	if(y<minY2) minY2=y;
	if(x>maxX2) maxX2=x;
	if(y>maxY2) maxY2=y;

	minX=minX2; minY=minY2;
	maxX=maxX2; maxY=maxY2;
}
/**
 * Linear map of each Z bound that is above the no-data level. For example, k=2 and b=10 turn minZ
 * 5 into 20, while minZ -999 stays as it is.
 */
public void transformZ(double k, double b){
	if(minZ>-999.0) minZ=k*minZ+b;
	if(maxZ>-999.0) maxZ=k*maxZ+b;
}
/**
 * Multiplies both ends. A negative factor leaves minX above maxX, and isValid then returns false.
 */
public void scaleX(double s){
	minX*=s;
	maxX*=s;
}
public void scaleY(double t){
	minY*=t;
	maxY*=t;
}
public void scaleZ(double u){
	minZ*=u;
	maxZ*=u;
}
/**
 * Shifts every bound. An empty box stays empty, since infinity plus a finite value is still
 * infinity.
 */
public void translate(double a, double b, double c){
	minX+=a; minY+=b; minZ+=c;
	maxX+=a; maxY+=b; maxZ+=c;
}

@Override
public String toString()
{

    return "lancheck.geometry.Rect3d[minX=" + minX + ",minY=" + minY + ",minZ=" + minZ + ",maxX=" + maxX + ",maxY=" + maxY + ",maxZ=" + maxZ + "]";

}

/**
 * Snaps X and Y outward to multiples of the steps, flooring the mins and ceiling the maxes. With
 * arasaX 10, X 23..47 becomes 20..50. The log lines report any bound that rounding moved inward.
 */
public final void expandRoundXy(double arasaX, double arasaY){
	double minS=Math.floor(minX/arasaX)*arasaX;
	double minT=Math.floor(minY/arasaY)*arasaY;
	double maxS =Math.ceil(maxX/arasaX)*arasaX;
	double maxT =Math.ceil(maxY/arasaY)*arasaY;
	if(minS>minX) ErrorLog.println("Rect3d::expandRound minS="+minS+" > minX="+minX);
	if(minT>minY) ErrorLog.println("Rect3d::expandRound minT="+minT+" > minY="+minY);
	if(maxS<maxX) ErrorLog.println("Rect3d::expandRound maxS="+maxS+" < maxX="+maxX);
	if(maxT<maxY) ErrorLog.println("Rect3d::expandRound maxT="+maxT+" < maxY="+maxY);
	minX=minS; minY=minT;
	maxX=maxS; maxY=maxT;
}
/**
 * Same outward snap for Z: with arasa 0.5, Z 1.2..3.1 becomes 1.0..3.5.
 */
public final void expandRoundZ(double arasa){
	double minS=Math.floor(minZ/arasa)*arasa;
	double maxS =Math.ceil(maxZ/arasa)*arasa;
	if(minS>minZ) ErrorLog.println("Rect3d::expandRound minS="+minS+" > minZ="+minZ);
	if(maxS<maxZ) ErrorLog.println("Rect3d::expandRound maxS="+maxS+" < maxZ="+maxZ);
	minZ=minS;
	maxZ=maxS;
}



/**
 * Inclusive overlap on all three axes, so boxes that only touch at a face count as intersecting.
 */
public final boolean isIntersect(Rect3d that){
	if(that==null){
		ErrorLog.println("Rect3d::isIntersect null that");
		return false;
	}
	if (minX > that.maxX) return false;
	if (minY > that.maxY) return false;
	if (minZ > that.maxZ) return false;
	if (maxX < that.minX) return false;
	if (maxY < that.minY) return false;
	if (maxZ < that.minZ) return false;
	return true;
}
/**
 * Returns a new box for the shared region, for example X 0..10 with X 5..20 gives X 5..10. It
 * returns null when the boxes are disjoint, or when the overlap has zero thickness on any axis,
 * even though isIntersect counts touching boxes.
 */
public Rect3d getIntersection(Rect3d a){
	if(a==null){
		ErrorLog.println("Rect3d::getIntersection null that");
		return null;
	}
	if(isIntersect(a)==false)  return null;

	double minS0=Math.max(minX,a.minX);
	double minS1=Math.max(minY,a.minY);
	double minS2=Math.max(minZ,a.minZ);
	double maxS0=Math.min(maxX,a.maxX);
	double maxS1=Math.min(maxY,a.maxY);
	double maxS2=Math.min(maxZ,a.maxZ);

	if((maxS0<=minS0)||(maxS1<=minS1)||(maxS2<=minS2))   return null;
	Rect3d newrect=new Rect3d(minS0,minS1,minS2, maxS0,maxS1,maxS2);
	return newrect;

}
/**
 * Adds the four corners of the square around (ex, ey) with half-width r at height ez, with skipND
 * on. For example, centre (0,0) with r=2 extends X and Y to cover -2..2.
 */
public final void expandCircle(double ex,double ey, double ez, double r){
	expand(ex-r,ey-r,ez, true);
	expand(ex+r,ey-r,ez, true);
	expand(ex+r,ey+r,ez, true);
	expand(ex-r,ey+r,ez, true);
}
}
