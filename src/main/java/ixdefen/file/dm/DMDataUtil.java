/*
 * Static helpers work over an array of DMData layers and combine what each layer holds. The gather
 * methods collect polylines, points or elements that pass a filter into one typed array, or into a
 * caller's list. The count methods hand one caller array, indexed by class code, to each layer in
 * turn. The checker builders make two passes: the first sums the bounding boxes and vertex counts
 * of all layers to size a PointChecker, PolygonChecker or LineSubtract, and the second adds the
 * filtered geometry. Most array results are null, not empty, when the input is null or empty or
 * nothing matches.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
	ＤＭデータの便利な静的メソッドを類似させてるだけ
*/
public class DMDataUtil{
	
	
	/**		ＤＭデータの配列から、ワークが無視されたＤＭポリラインを集める	*/
	public static DMPolyline[] gatherDmPolyline(DMData[] data, boolean is3D){
		if(data == null || data.length == 0)
			return null;
		// The initial capacity only presizes the list; it grows past 1000 entries as needed.
		ArrayList sub = new ArrayList(1000);
		
		for(int i=0; i<data.length; i++){
			
			// Layers hand back Object[], and each entry is cast to DMPolyline below, so any other
			// element type in that array would throw ClassCastException.
			Object[] obj = data[i].getPolylineArray();
			if(obj == null)
				continue;
			
			for(int i2=0; i2<obj.length; i2++){
				
				DMPolyline dmPolyline = (DMPolyline)obj[i2];
				
				if(dmPolyline.isDeleted())
					continue;
				// With is3D false both 2D and 3D polylines pass; with is3D true only 3D ones are
				// kept. Deleted polylines are dropped in both cases.
				if(is3D && !dmPolyline.is3D())
					continue;
				
				sub.add(dmPolyline);
			}
		}
		
		if(sub.isEmpty())
			return null;
		
		
		// toArray() gives Object[], so the entries are copied into a typed array; System.arraycopy
		// checks each element's type while copying.
		Object[] obj = sub.toArray();
		DMPolyline[] dmPolyline = new DMPolyline[obj.length];
		System.arraycopy(obj, 0, dmPolyline, 0, obj.length);
		
		return dmPolyline;
	}

	
	/**		ＤＭデータの配列から、ワークが無視されたＤＭポリラインを集める	*/
	public static DMPolyline[] gatherDmPolyline(boolean[] use, DMData[] data){
		// Only data is checked for null; use must be non-null as soon as any undeleted polyline is
		// found.
		if(data == null || data.length == 0)
			return null;
		ArrayList sub = new ArrayList(1000);
		
		for(int i=0; i<data.length; i++){
			
			Object[] obj = data[i].getPolylineArray();
			if(obj == null)
				continue;
			
			for(int i2=0; i2<obj.length; i2++){
				
				DMPolyline dmPolyline = (DMPolyline)obj[i2];
				
				if(dmPolyline.isDeleted())
					continue;
				
				int classification = dmPolyline.getClassCode();
				// Class code 0, negative codes and codes at or past use.length are skipped, so
				// use[0] is never read. For example, with use.length 10 only codes 1 to 9 can
				// pass, and only where use[code] is true.
				if(classification <= 0 || classification >= use.length)
					continue;
				if(!use[classification])
					continue;
				
				sub.add(dmPolyline);
			}
		}
		
		if(sub.isEmpty())
			return null;
		
		
		Object[] obj = sub.toArray();
		DMPolyline[] dmPolyline = new DMPolyline[obj.length];
		System.arraycopy(obj, 0, dmPolyline, 0, obj.length);
		
		return dmPolyline;
	}

	/**		ＤＭデータの配列から、ワークが無視されたＤＭポリラインを集める	*/
	public static DMPolyline[] gatherDmPolyline(DMData[] data, int classification, int figureKind){
		if(data == null || data.length == 0)
			return null;
		ArrayList sub = new ArrayList(1000);
		for(int i=0; i<data.length; i++){
			Object[] obj = data[i].getPolylineArray();
			if(obj == null)
				continue;
			
			for(int i2=0; i2<obj.length; i2++){
				
				DMPolyline dmPolyline = (DMPolyline)obj[i2];
				if(dmPolyline.isDeleted())
					continue;
				
				// A polyline is kept only when both its class code and its figure kind match
				// exactly.
				if(dmPolyline.getClassCode() != classification)
					continue;
				if(dmPolyline.getFigureKind() != figureKind)
					continue;
				
				sub.add(dmPolyline);
			}
		}
		
		if(sub.isEmpty())
			return null;
		
		Object[] obj = sub.toArray();
		DMPolyline[] dmPolyline = new DMPolyline[obj.length];
		System.arraycopy(obj, 0, dmPolyline, 0, obj.length);
		
		// The log line reports the filter values and the size of the result, formatted by
		// Fmt.insertComma.
		Chk.wrt("DMDataUtil::gatherDmPolyline classCode="+classification+" figureKind="+figureKind+" dmPolyline.length = "+Fmt.insertComma(dmPolyline.length));
		
		return dmPolyline;
	}
	
 	
 	
 	
	/**		ＤＭデータの配列から、指定分類コードのＤＭ点を集める		*/
	public static DMPoint[] gatherE5(int classification, DMData[] data){
		if(data == null || data.length == 0)
			return null;
		ArrayList sub = new ArrayList(1000);
		
		for(int i=0; i<data.length; i++){
			
			Object[] obj = data[i].getPointArray();
			if(obj == null)
				continue;
			
			
			for(int i2=0; i2<obj.length; i2++){
				
				// Unlike the polyline gatherers, this one does not check isDeleted, so deleted
				// points with a matching code are still returned.
				if(((DMPoint)obj[i2]).getClassCode() != classification)
					continue;
				
				sub.add(obj[i2]);
			}
		}
		if(sub.isEmpty())
			return null;
		
		Object[] obj = sub.toArray();
		DMPoint[] dmPoint = new DMPoint[obj.length];
		System.arraycopy(obj, 0, dmPoint, 0, obj.length);
		
		return dmPoint;
	}
	
	
	/**
	 * Each layer is asked for elements by elemCode, and each result is checked again against its
	 * class code, so returned elements with any other class code are dropped. The result is null
	 * when nothing matches.
	 */
	public static DMElem[] gatherElement(int elemCode, DMData[] data){
		
		if(data == null || data.length == 0)
			return null;
		
		ArrayList sub = new ArrayList(1000);
		for(int i=0; i<data.length; i++){
			DMElem[] dmElem = data[i].getDmElemArray(elemCode);
			if(dmElem == null)
				continue;
			
			for(int i2=0; i2<dmElem.length; i2++){
				if(dmElem[i2].getClassCode() != elemCode)
					continue;
				sub.add(dmElem[i2]);
			}
		}
		if(sub.isEmpty())
			return null;
		
		Object[] obj = sub.toArray();
		DMElem[] dmPoint = new DMElem[obj.length];
		System.arraycopy(obj, 0, dmPoint, 0, obj.length);
		
		return dmPoint;
	}
	
	
	/**
	 * This works like the array version but appends to the caller's list and returns how many it
	 * added. The list is not cleared, so repeated calls add up in it. Null or empty data gives 0
	 * and leaves the list as it was.
	 */
	public static int gatherElement(int elemCode, DMData[] data, ArrayList sub){
		
		if(data == null || data.length == 0)
			return 0;
		
		int count = 0;
		
		for(int i=0; i<data.length; i++){
			DMElem[] dmElem = data[i].getDmElemArray(elemCode);
			if(dmElem == null)
				continue;
			
			for(int i2=0; i2<dmElem.length; i2++){
				if(dmElem[i2].getClassCode() != elemCode)
					continue;
				sub.add(dmElem[i2]);
				
				count++;
			}
		}
		
		return count;
	}
	
 	
 	/**
 		分類コードごとに、ポリゴンの数を求める。<br>
 		再帰処理しない<br>
 	*/
 	public static void getClassCodeCountPolygon(DMData[] data, int[] classCodeCount){
 		
		// data is not null-checked here, so a null array throws NullPointerException. The one
		// classCodeCount array goes to every layer in order, so whatever each layer records ends
		// up in that single array.
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountPolygon(classCodeCount);
	}
	    
    
    /**		分類コードごとに、E2の数を求める<br>	再帰処理しない	*/
 	public static void getClassCodeCountE2(DMData[] data, int[] classCodeCount){
 		
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountE2(classCodeCount);
	}
	
	
	/**		ライン数をカウントする	再帰処理しない	*/
 	public static void getClassCodeCountPolyline(DMData[] data, int[] classCodeCount){
 		
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountPolyline(classCodeCount);
	}
	
	/**		ライン数をカウントする	再帰処理しない	*/
 	public static void getClassCodeCountPolyline(DMData[] data, int[] classCodeCount, int[] countPoint){
 		
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountPolyline(classCodeCount, countPoint, true, true);
	}
	

	/**		ＤＭ点数をカウントする	再帰処理しない	*/
 	public static void getClassCodeCountPoint(DMData[] data, int[] classCodeCount){
 		
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountPoint(classCodeCount);
	}

	/**		注記数をカウントする	再帰処理しない	*/
 	public static void getClassCodeCountAnnotation(DMData[] data, int[] classCodeCount){
 		
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountAnnotation(classCodeCount);
	}
	
	
	/**		ＴＩＮデータの曲面数をカウントする	再帰処理しない	*/
	public static void getClassCodeCountFigureKind1112(DMData[] data, int[] classCodeCount){
 		
		for(int i=0; i<data.length; i++)
			data[i].getClassCodeCountFigureKind1112(classCodeCount);
	}
	
	
	
	
	/**
	 * Finds the known elevation nearest in XY to (sx, sy), using tuples and 3D polylines across
	 * all layers. The result's w is the plain XY distance, and the result is null when no usable
	 * elevation is found.
	 */
	public static Point4d getAltitudeFromVector(double sx, double sy, DMData[] data){
		
		if(data == null || data.length == 0)
			return null;
		
		// During the search, w holds the squared XY distance and starts at infinity so the first
		// candidate always wins. A z of -999 marks that no elevation has been found yet.
		Point4d nearest = new Point4d(sx, sy, -999, Double.POSITIVE_INFINITY);
		
		for(int i=0; i<data.length; i++){
			
			DMElem[] dmElem = data[i].getDmElemArray();
			if(dmElem == null || dmElem.length == 0)
				continue;
			
			for(int i2=0; i2<dmElem.length; i2++){
				
				if(dmElem[i2].isDeleted())
					continue;
				
				if(dmElem[i2] instanceof DMTuple){
					DMTuple dmTuple = (DMTuple)dmElem[i2];
					// A z of -999 or lower is treated as undefined, so such tuples never become
					// the answer.
					if(dmTuple.coordZ <= -999)
						continue;
					
					double dx = dmTuple.coordX - sx;
					double dy = dmTuple.coordY - sy;
					double distance2d = dx*dx + dy*dy;
					// The negated strict comparison also rejects a NaN distance. On a tie, the
					// candidate found first is kept.
					if(!(distance2d < nearest.w))
						continue;
					
					nearest.x = dmTuple.coordX;
					nearest.y = dmTuple.coordY;
					nearest.z = dmTuple.coordZ;
					nearest.w = distance2d;
					
				}else if(dmElem[i2] instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)dmElem[i2];
					
					// 2D polylines carry no usable Z, so they are skipped.
					if(!dmPolyline.is3D())
						continue;
					
					int count = dmPolyline.getCount();
					double[] dmX = dmPolyline.getX();
					double[] dmY = dmPolyline.getY();
					double[] dmZ = dmPolyline.getZ();
					
					for(int cnt=1; cnt<count; cnt++){
						
						if(!Geom3d.getNearestPoint(sx, sy, count, dmX, dmY, dmZ))
							continue;
						
						// The nearest point is read from static fields of Geom3d that the call
						// just set, so these reads must directly follow the call.
						double x = Geom3d.intersectionX;
						double y = Geom3d.intersectionY;
						double z = Geom3d.intersectionZ;
						double dx = x - sx;
						double dy = y - sy;
						double distance2d = dx*dx + dy*dy;
						if(!(distance2d < nearest.w))
							continue;
						
						nearest.x = x;
						nearest.y = y;
						nearest.z = z;
						nearest.w = distance2d;
					}
				}
			}
		}
		
		// Only a winner with z above -999 counts as a hit. The stored squared distance is turned
		// into a real distance; for example, a best value of 25 returns w = 5.
		if(nearest.z > -999){
			nearest.w = Math.sqrt(nearest.w);
			return nearest;
		}
	
		return null;
	}
		
		
	/**
	 * Builds the outline of the sheets covered by the layers, as 2D polylines.
	 */
	public static Polyline2d[] createOutline(DMData[] data){
		
		if(data == null || data.length == 0)
			return null;
		
		// With one layer, its sheet rectangle alone becomes the outline, and Area2Util is not
		// called.
		if(data.length == 1){
			Rect2d rect = data[0].getSheetRect();
			Polyline2d[] polygon2d = new Polyline2d[1];
			polygon2d[0] = rect.createPolyline2d();
			return polygon2d;
		}
		
		Rect2d[] sheetRect = new Rect2d[data.length];
		for(int cnt=0; cnt<data.length; cnt++)
			sheetRect[cnt] = data[cnt].getSheetRect();
		
		// With several layers, all sheet rectangles go to Area2Util.getRectPolygon. Each 3D
		// polygon it returns is reduced to its X and Y; a null or empty result gives null.
		Polyline3d[] polygon = Area2Util.getRectPolygon(sheetRect);
		if(polygon == null || polygon.length == 0)
			return null;
		
		int np = polygon.length;
		Polyline2d[] polygon2d = new Polyline2d[np];
		for(int cnt=0; cnt<np; cnt++)
			polygon2d[cnt] = new Polyline2d(polygon[cnt].size(), polygon[cnt].getX(), polygon[cnt].getY());
		
		return polygon2d;
	}
	
	
	/**		注記の基準点（または領域の点）のリストを作る	*/
	public static PointChecker createPointCheckerAnnotation(DMData[] data, boolean[] codeFilter, boolean useReferPoint){
		
		// First pass: the union of the layer bounding boxes and the total vertex count size the
		// checker before anything is added. data must be non-null here.
		Rect3d rect = new Rect3d();
		int countPoint = 0;
		for(int cnt=0; cnt<data.length; cnt++){
			rect.union(data[cnt].getBoundingBox());
			countPoint += data[cnt].getVertexCount(false);
		}
		
		// The checker works in 2D, so Z is dropped from the combined box.
		Rect2d boundingBox = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		
		PointChecker pointChecker = new PointChecker(boundingBox, countPoint);
		
		for(int cntLayer=0; cntLayer<data.length; cntLayer++){
			
			DMAnnotation[] dmAnnotation = data[cntLayer].getDmAnnotationArray();
			if(dmAnnotation == null)
				continue;
			
			for(int cntDM=0; cntDM<dmAnnotation.length; cntDM++){
				int code = dmAnnotation[cntDM].getClassCode();
				// codeFilter is indexed directly by class code with no range check, so it must be
				// longer than every code present.
				if(!codeFilter[code])
					continue;
				
				// With useReferPoint false, the region vertices are added except the last one;
				// with it true, only the single reference point is added. In both cases the
				// annotation is passed along with each point.
				if(!useReferPoint){
					Polyline3d region = dmAnnotation[cntDM].getRegionPolyline();
					int size = region.size();
					double[] x = region.getX();
					double[] y = region.getY();
					double[] z = region.getZ();
					for(int i=0; i<size-1; i++)
						pointChecker.addPoint(x[i], y[i], z[i], dmAnnotation[cntDM], true);
				}else{
					Point3d pt = dmAnnotation[cntDM].getReferPoint();
					pointChecker.addPoint(pt.x, pt.y, pt.z, dmAnnotation[cntDM], true);
				}
			}
		}
		
		Chk.wrt("DMDataUtil::createPointCheckerAnnotation point count = "+pointChecker.getPointCount());
		return pointChecker;
	}

	public static PolygonChecker createPolygonCheckerAnnotation(DMData[] data, boolean[] codeFilter){
		
		Rect3d rect = new Rect3d();
		int countPoint = 0;
		for(int cnt=0; cnt<data.length; cnt++){
			rect.union(data[cnt].getBoundingBox());
			countPoint += data[cnt].getVertexCount(false);
		}
		
		Rect2d boundingBox = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		
		PolygonChecker polygonChecker = new PolygonChecker(boundingBox, countPoint);
		
		for(int cntLayer=0; cntLayer<data.length; cntLayer++){
			
			DMAnnotation[] dmAnnotation = data[cntLayer].getDmAnnotationArray();
			if(dmAnnotation == null)
				continue;
			
			for(int cntDM=0; cntDM<dmAnnotation.length; cntDM++){
				int code = dmAnnotation[cntDM].getClassCode();
				if(!codeFilter[code])
					continue;
				
				PolygonOutside poly = dmAnnotation[cntDM].createPolygonOutside();
				if(poly == null)
					continue;
				
				// Ties each polygon to the annotation object it was built from.
				poly.setTemporary(dmAnnotation[cntDM]);
				polygonChecker.addPolygon(poly);
			}
		}
		
		Chk.wrt("DMDataUtil::createPolygonCheckerAnnotation polygon count = "+polygonChecker.size());
		return polygonChecker;
	}
	

	public static PolygonChecker createPolygonCheckerE1(DMData[] data, boolean[] codeFilter){
		
		Rect3d rect = new Rect3d();
		int countPoint = 0;
		for(int cnt=0; cnt<data.length; cnt++){
			rect.union(data[cnt].getBoundingBox());
			countPoint += data[cnt].getVertexCount(false);
		}
		
		Rect2d boundingBox = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		
		PolygonChecker polygonChecker = new PolygonChecker(boundingBox, countPoint);
		
		for(int cntLayer=0; cntLayer<data.length; cntLayer++){
			
			DMPolyline[] dmPolyline = data[cntLayer].getDmPolylineArray();
			if(dmPolyline == null)
				continue;
			
			for(int cntDM=0; cntDM<dmPolyline.length; cntDM++){
				
				// As in the other builders, codeFilter is indexed by class code without a range
				// check.
				int code = dmPolyline[cntDM].getClassCode();
				if(!codeFilter[code])
					continue;
				
				// Only polygon-type records go into the checker; other record types are skipped
				// even when their code passes the filter.
				if(dmPolyline[cntDM].getRecordType() != DMElem.RECORD_TYPE_POLYGON)
					continue;
				
				PolygonOutside poly = new PolygonOutside(dmPolyline[cntDM].getCount(), dmPolyline[cntDM].getX(), dmPolyline[cntDM].getY(), dmPolyline[cntDM].getZ());
				poly.setTemporary(dmPolyline[cntDM]);
				
				polygonChecker.addPolygon(poly);
			}
		}
		
		Chk.wrt("DMDataUtil::createPolygonCheckerE1 polygon count = "+polygonChecker.size());
		return polygonChecker;
	}
	
	
	public static LineSubtract createLineSubtract(DMData[] data, boolean[] codeFilter){
		
		Rect3d rect = new Rect3d();
		int countPoint = 0;
		for(int cnt=0; cnt<data.length; cnt++){
			rect.union(data[cnt].getBoundingBox());
			countPoint += data[cnt].getVertexCount(false);
		}
		Chk.wrt("DMDataUtil::createLineSubtract countPoint = "+countPoint);
		
		Rect2d boundingBox = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		
		LineSubtract lineSub = new LineSubtract(boundingBox, countPoint, true);
		
		int countPoly = 0;
		for(int cntLayer=0; cntLayer<data.length; cntLayer++){
			
			DMPolyline[] dmPolyline = data[cntLayer].getDmPolylineArray();
			if(dmPolyline == null)
				continue;
			
			for(int cntDM=0; cntDM<dmPolyline.length; cntDM++){
				
				int code = dmPolyline[cntDM].getClassCode();
				if(!codeFilter[code])
					continue;
				
				// This overload adds every polyline whose code passes, whatever its record type or
				// figure kind, and passes the polyline along as the source object.
				lineSub.addPolyline(dmPolyline[cntDM].getCount(), dmPolyline[cntDM].getX(), dmPolyline[cntDM].getY(), dmPolyline[cntDM].getZ(), dmPolyline[cntDM]);
				countPoly++;
			}
		}
		Chk.wrt("DMDataUtil::createLineSubtract countPoly = "+countPoly);
		// The checker was built and sized, but it is thrown away and null returned when no
		// polyline passed the filter.
		if(countPoly == 0)
			return null;
		
		return lineSub;
	}
	
	public static LineSubtract createLineSubtract(DMData[] data, boolean[] codeFilter, int figureKind){
		
		Rect3d rect = new Rect3d();
		int countPoint = 0;
		for(int cnt=0; cnt<data.length; cnt++){
			rect.union(data[cnt].getBoundingBox());
			countPoint += data[cnt].getVertexCount(false);
		}
		Chk.wrt("DMDataUtil::createLineSubtract countPoint = "+countPoint);
		
		Rect2d boundingBox = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		
		LineSubtract lineSub = new LineSubtract(boundingBox, countPoint, true);
		
		int countPoly = 0;
		for(int cntLayer=0; cntLayer<data.length; cntLayer++){
			
			DMPolyline[] dmPolyline = data[cntLayer].getDmPolylineArray();
			if(dmPolyline == null)
				continue;
			
			for(int cntDM=0; cntDM<dmPolyline.length; cntDM++){
					
				int code = dmPolyline[cntDM].getClassCode();
				if(!codeFilter[code])
					continue;
				
				// Unlike the overload above, this one also requires an exact figure kind and a
				// record type of RECORD_TYPE_POLYLINE.
				if(dmPolyline[cntDM].getFigureKind() != figureKind)
					continue;
				
				if(dmPolyline[cntDM].getRecordType() != DMElem.RECORD_TYPE_POLYLINE)
					continue;
				
				lineSub.addPolyline(dmPolyline[cntDM].getCount(), dmPolyline[cntDM].getX(), dmPolyline[cntDM].getY(), dmPolyline[cntDM].getZ(), dmPolyline[cntDM]);
				countPoly++;
			}
		}
		Chk.wrt("DMDataUtil::createLineSubtract countPoly = "+countPoly);
		if(countPoly == 0)
			return null;
		
		return lineSub;
	}
	
	
	public static boolean hasElement(DMData[] data, int elemCode){
		
		// Null data gives false. The loop stops at the first layer that reports the element.
		if(data == null)
			return false;
		
		for(int i=0; i<data.length; i++){
			if(data[i].hasElement(elemCode))
				return true;
		}
		
		return false;
	}
	
	
	/**		Ｓ４などのエレメント数をカウント	*/
	public static void getClassCodeCountElem(DMData[] data, int[] classCount){
		
		// The result array is zeroed first, so it reads all zeros even when data is null.
		for(int i=0; i<classCount.length; i++)
			classCount[i] = 0;
		
		if(data == null)
			return;
		
		for(int cnt=0; cnt<data.length; cnt++){
			// Each layer fills a fresh array of the same length, which is then added in, so no
			// layer sees the others' totals. For example, layer counts {0,2,1} and {0,3,0} add up
			// to {0,5,1}.
			int[] sub = new int[classCount.length];
			data[cnt].getClassCodeCountElem(sub);
			for(int i=0; i<sub.length; i++)
				classCount[i] += sub[i];
		}
	}
	
 	
	
	/**
	 * Builds a PointChecker from one layer. Points are de-duplicated by XY: the first point at a
	 * given XY keeps its Z, and any later point at that XY with a different Z is only reported to
	 * checkInfo, when one is given.
	 */
	public static PointChecker createPointChecker3D(DMData data, boolean ignoreUndefZ, boolean isTIN, boolean isTerrainModel, CheckInfo checkInfo){
		
		Rect3d rect3d = data.getBoundingBox();
		int countPoint = data.getVertexCount(true);
		
		Rect2d boundingBox = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		PointChecker pointChecker = new PointChecker(boundingBox, countPoint);
		
		Point3d point3d = new Point3d();
		int warningCount = 0;
		int countAdd = 0;
		
		// The polyline vertices are always loaded first, so at a shared XY their Z values take
		// precedence over tuples or points.
		DMPolyline[] dmPolyline = data.getDmPolylineArray(true);
		if(dmPolyline != null){
			
			for(int cnt=0; cnt<dmPolyline.length; cnt++){
				
				int size = dmPolyline[cnt].getCount();
				double[] x = dmPolyline[cnt].getX();
				double[] y = dmPolyline[cnt].getY();
				double[] z = dmPolyline[cnt].getZ();
				
				for(int cntPoint=0; cntPoint<size; cntPoint++){
					// With ignoreUndefZ set, vertices whose Z is -999 or lower are left out.
					// Otherwise they are added like any other point.
					if(ignoreUndefZ && z[cntPoint] <= -999)
						continue;
					
					point3d.x = x[cntPoint];
					point3d.y = y[cntPoint];
					
					// getElevation returns true when a point already exists at this XY and writes
					// that point's Z into point3d.z, which the next line compares.
					if(pointChecker.getElevation(point3d)){
						if(point3d.z != z[cntPoint] && checkInfo != null){
							Point3d pt = new Point3d(x[cntPoint], y[cntPoint], z[cntPoint]);
							// warningCount numbers the reports in order across all three sources.
							warningCount++;
							checkInfo.addInfo(warningCount, data.getFileName()+" 同じXYで、Z値が異なります "+z[cntPoint]+" "+point3d.z, pt, pt);
						}
					}else{
						pointChecker.addPoint(x[cntPoint], y[cntPoint], z[cntPoint], dmPolyline[cnt], false);
						countAdd++;
					}
				}
			}
		}
		
		// isTIN takes priority: tuples are added and points are ignored. Points are used only when
		// isTIN is false and isTerrainModel is true. With neither set, only polyline vertices are
		// loaded.
		if(isTIN){
			DMTuple[] dmTuple = data.getDmTupleArray();
			if(dmTuple != null){
				
				for(int cnt=0; cnt<dmTuple.length; cnt++){
					
					double x = dmTuple[cnt].getCoordX();
					double y = dmTuple[cnt].getCoordY();
					double z = dmTuple[cnt].getCoordZ();
					
					if(ignoreUndefZ && z <= -999)
						continue;
					
					point3d.x = x;
					point3d.y = y;
					
					if(pointChecker.getElevation(point3d)){
						if(point3d.z != z && checkInfo != null){
							Point3d pt = new Point3d(x, y, z);
							warningCount++;
							checkInfo.addInfo(warningCount, data.getFileName()+" 同じXYで、Z値が異なります "+z+" "+point3d.z, pt, pt);
						}
					}else{
						pointChecker.addPoint(x, y, z, dmTuple[cnt], false);
						countAdd++;
					}
				}
			}
		}else if(isTerrainModel){
			
			DMPoint[] dmPoint = data.getDmPointArray();
			if(dmPoint != null){
				for(int cnt=0; cnt<dmPoint.length; cnt++){
					
					double x = dmPoint[cnt].getCoordX();
					double y = dmPoint[cnt].getCoordY();
					double z = dmPoint[cnt].getCoordZ();
					
					if(ignoreUndefZ && z <= -999)
						continue;
					
					point3d.x = x;
					point3d.y = y;
					
					if(pointChecker.getElevation(point3d)){
						if(point3d.z != z && checkInfo != null){
							Point3d pt = new Point3d(x, y, z);
							warningCount++;
							checkInfo.addInfo(warningCount, data.getFileName()+" 同じXYで、Z値が異なります "+z+" "+point3d.z, pt, pt);
						}
					}else{
						pointChecker.addPoint(x, y, z, dmPoint[cnt], false);
						countAdd++;
					}
				}
			}
		}
		
		Chk.wrt("DMDataUtil::createPointChecker3D countAdd = "+Fmt.insertComma(countAdd));
		
		
		return pointChecker;
	}
 	
	
	/**
	 * An empty list gives null, and a null list throws. Any element that is not a DMData makes
	 * System.arraycopy throw ArrayStoreException.
	 */
	public static DMData[] systemArraycopy(ArrayList list){
		if(list.isEmpty())
			return null;
		
		Object[] obj = list.toArray();
		DMData[] dmData = new DMData[obj.length];
		System.arraycopy(obj, 0, dmData, 0, obj.length);
		
		return dmData;
	}
 	
 	
 	
 	
 	/**		ＤＭポリラインの配列を作成する	*/
	public static DMPolyline[] getDmPolylineArray(DMData[] data){
		
		if(data == null || data.length == 0)
			return null;
		
		// Every polyline of every layer is collected, with no filtering by deletion, code or
		// dimension.
		ArrayList list = new ArrayList(100000);
		for(int cnt=0; cnt<data.length; cnt++){
			DMPolyline[] dmPolyline = data[cnt].getDmPolylineArray();
			if(dmPolyline == null)
				continue;
			for(int i=0; i<dmPolyline.length; i++)
				list.add(dmPolyline[i]);
		}
		
		// Unlike the contour method below, this one does not check for an empty list before
		// calling DMPolylineUtil.systemArraycopy.
		return DMPolylineUtil.systemArraycopy(list);
	}

	
	public static DMPoint[] getDmPointArray(DMData[] data){
		
		if(data == null || data.length == 0)
			return null;
		
		ArrayList list = new ArrayList(100000);
		for(int cnt=0; cnt<data.length; cnt++){
			DMPoint[] dmPoint = data[cnt].getDmPointArray();
			if(dmPoint == null)
				continue;
			for(int i=0; i<dmPoint.length; i++)
				list.add(dmPoint[i]);
		}
		
		return DMPointUtil.systemArraycopy(list);
	}
	
	/**
	 * Returns the polylines whose class code DMInfo.isContour accepts, collected across all
	 * layers, or null when there are none.
	 */
	public static DMPolyline[] getDmPointArrayContour(DMData[] data){
		
		if(data == null || data.length == 0)
			return null;
		
		ArrayList list = new ArrayList(100000);
		for(int cnt=0; cnt<data.length; cnt++){
			DMPolyline[] dmPoly = data[cnt].getDmPolylineArray();
			if(dmPoly == null)
				continue;
			for(int i=0; i<dmPoly.length; i++){
				if(!DMInfo.isContour(dmPoly[i].getClassCode()))
					continue;
				list.add(dmPoly[i]);
			}
		}
		
		if(list.isEmpty())
			return null;
		
		return DMPolylineUtil.systemArraycopy(list);
	}
	
	
	
	
	

}
