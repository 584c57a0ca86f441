/*
 * Splits a 2D extent into square partitions, each run by a GC5Creater1 with a wider "broad"
 * rectangle, and indexes those broad rectangles in a RectChecker. The expected call order is the
 * constructor, step0SetBoundaryTrue for each source rectangle, step1AddPoint for each point,
 * step2CreateTin, and checkWrite. A point goes to every partition whose broad rectangle holds it,
 * so neighbouring partitions share the points in their overlap. rect3dWhole grows to the bounds of
 * every point added.
 */
package ixdefen.main.gc5;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;

//Constructor   GC5Creater0
//Method        initialize0()
//Method        initialize1()
//Method        getGC5Creater1()
//Method        step0SetBoundaryTrue()
//Method        step1AddPoint()
//Method        step2CreateTin()
//Method        checkWrite()
//Method        getRect3dWhole()

public class GC5Creater0{
	private double cellSize;
	private double pixelWidth;
	private Rect2d rect2dWhole;
	private GC5Creater1[] gc5Creater1A;
	private boolean coordIsCenter;
	private Rect3d rect3dWhole = new Rect3d();
	private RectChecker rectChecker;
	/**
	 * After construction this holds the expansion width worked out in initialize0, not the value
	 * passed to the constructor.
	 */
	private double broadAreaWidth;
	private boolean isTexturePriority;

	/**
	 * Reused on every step1AddPoint call as the list that getRectByPoint fills.
	 */
	private ArrayList arrayList = new ArrayList(10);

	public GC5Creater0(boolean useEdgeWall, double cellSize, double pixelWidth, Rect2d rect2dWhole0, boolean coordIsCenter, double broadAreaWidth, boolean isTexturePriority) {
		this.cellSize = cellSize;
		this.pixelWidth = pixelWidth;
		this.rect2dWhole = (Rect2d)rect2dWhole0.clone();
		this.coordIsCenter = coordIsCenter;
		this.isTexturePriority = isTexturePriority;
		initialize0(useEdgeWall, broadAreaWidth);
	}
	private void initialize0(boolean useEdgeWall, double broadAreaWidth){
		// Half a cell when coordinates are cell centres; e.g. cellSize 0.5 gives halfSize 0.25 and
		// margin 0.05.
		double halfSize = (! coordIsCenter) ? 0 : cellSize / 2;
		double margin = cellSize / 10;
		int trinagleCount0 = GC5Define.TRIANGLE_COUNT[0];
		int trinagleCountA = GC5Define.TRIANGLE_COUNT[GC5Define.TRIANGLE_COUNT.length -1];
		// Integer division comes before sqrt, so an odd count such as 3 becomes 1. If the counts
		// were 2 and 8, the roots would be 1 and 2 and the width 4 cells.
		double trinagleCountE = Math.sqrt(trinagleCount0 / 2);
		double trinagleCountE0 = Math.sqrt(trinagleCountA / 2);
		double broadAreaWidth0 = ((cellSize * trinagleCountE0 / trinagleCountE) * 2);
		double expandWidth;
		// A caller's width is used only when it is positive and larger than the derived one.
		if(broadAreaWidth > 0 && broadAreaWidth > broadAreaWidth0){
			expandWidth = broadAreaWidth;
		}
		else{
			expandWidth = broadAreaWidth0;
		}

		// Partitions are 512 cells on a side, e.g. 256 m for 0.5 m cells, doubled with texture
		// priority.
		double maxLength = cellSize * 512;
		if(isTexturePriority){
			maxLength *= 2;
		}

		//全体範囲を一辺 maxLength の区画に分割
		ArrayList arrayList0 = new ArrayList(10000);
		// Columns and rows stop once their start reaches the max or comes within 1e-5 of it, so
		// the last partition may overrun. For example, a width of 600 with a side of 256 gives
		// starts 0, 256 and 512, and the last column ends at 768.
		for(int j = 0; ; j++){
			double minX = rect2dWhole.minX + maxLength * j;
			if(minX < rect2dWhole.maxX && Math.abs(minX - rect2dWhole.maxX) >= 1e-05){
			}
			else{
				break;
			}
			double maxX = minX + maxLength;
			for(int k = 0; ; k++){
				double minY = rect2dWhole.minY + maxLength * k;
				if(minY < rect2dWhole.maxY && Math.abs(minY - rect2dWhole.maxY) >= 1e-05){
				}
				else{
					break;
				}
				Rect2d rect2dPart = new Rect2d(
					minX, minY,
					maxX, minY + maxLength
				);
				// The part grown on every side by halfSize, margin and expandWidth.
				Rect2d rect2dBroad = new Rect2d(
					rect2dPart.minX - halfSize - margin - expandWidth, rect2dPart.minY - halfSize - margin - expandWidth,
					rect2dPart.maxX + halfSize + margin + expandWidth, rect2dPart.maxY + halfSize + margin + expandWidth
				);
				GC5Creater1 gc5Creater1 = new GC5Creater1(useEdgeWall, rect2dPart, rect2dBroad);
				arrayList0.add(gc5Creater1);
			}
		}
		// An empty result happens when the extent has no width or height, and it leaves
		// gc5Creater1A and rectChecker unset.
		if(!arrayList0.isEmpty()){
		}
		else{
			ErrorLog.println("GC5Creater0::initialize0 empty arrayList");
			return;
		}
		Object[] objA = arrayList0.toArray();
		gc5Creater1A = new GC5Creater1[objA.length];
		System.arraycopy(objA, 0, gc5Creater1A, 0, objA.length);
		initialize1(broadAreaWidth, halfSize, margin, expandWidth);
	}
	private void initialize1(double broadAreaWidth, double halfSize, double margin, double expandWidth){
		// Indexes the same extents as each part's broad rectangle, with the creator as source, so
		// lookups in step1AddPoint return the partition itself.
		rectChecker = new RectChecker((Rect2d)rect2dWhole.clone(), gc5Creater1A.length);
		for(int j = 0; j < gc5Creater1A.length; j++){
			Rect2d rect2d0 = gc5Creater1A[j].getRect2dPart();
			rectChecker.addRect(
				rect2d0.minX - halfSize - margin - expandWidth, rect2d0.minY - halfSize - margin - expandWidth,
				rect2d0.maxX + halfSize + margin + expandWidth, rect2d0.maxY + halfSize + margin + expandWidth, gc5Creater1A[j]
			);
		}
		this.broadAreaWidth = expandWidth;
	}

	public GC5Creater1[] getGC5Creater1(){
		return gc5Creater1A;
	}

	/**
	 * Flags the partitions that isIntersectPolyline reports against the tif outline, then those
	 * reported against that outline inset by broadAreaWidth.
	 */
	void step0SetBoundaryTrue(Rect2d rect2dTif){
		Polyline2d pl2dBox1 = rect2dTif.createPolyline2d();
		for(int j = 0; j < gc5Creater1A.length; j++){
			Rect2d rect2dPart = gc5Creater1A[j].getRect2dPart();
			if(rect2dPart.isIntersectPolyline(pl2dBox1.size(), pl2dBox1.getX(), pl2dBox1.getY(), true)){
				gc5Creater1A[j].step0SetBoundaryTrue();
			}
		}
		if(broadAreaWidth > 0){
			Rect2d rect2dBoundary = new Rect2d(
				rect2dTif.minX + broadAreaWidth, rect2dTif.minY + broadAreaWidth,
				rect2dTif.maxX - broadAreaWidth, rect2dTif.maxY - broadAreaWidth
			);
			Polyline2d pl2dBox2 = rect2dBoundary.createPolyline2d();
			for(int j = 0; j < gc5Creater1A.length; j++){
				Rect2d rect2dPart = gc5Creater1A[j].getRect2dPart();
				if(rect2dPart.isIntersectPolyline(pl2dBox2.size(), pl2dBox2.getX(), pl2dBox2.getY(), true)){
					gc5Creater1A[j].step0SetBoundaryTrue();
				}
			}
		}
	}
	/**
	 * Points that fall in no broad rectangle are logged but still widen rect3dWhole.
	 */
	void step1AddPoint(double cX, double cY, double cZ){
		int checkRect = rectChecker.getRectByPoint(cX, cY, arrayList);
		if(checkRect > 0){
			for(int j = 0; j < checkRect; j++){
				Rect2s rect2s = (Rect2s)arrayList.get(j);
				GC5Creater1 gc5Creater1 = (GC5Creater1)rect2s.getSource();
				gc5Creater1.step1AddPoint(cX, cY, cZ);
			}
		}
		else{
			ErrorLog.println("GC5Creater0::step1AddPoint outside coordX=" + cX + " coordY=" + cY);
		}
		rect3dWhole.expand(cX, cY, cZ);
	}
	/**
	 * The first loop, with the sixth argument true, counts the partitions that report true to get
	 * the progress total. The second loop, with false, advances the progress for each true result
	 * and returns right after a cancel, which skips the GC and status update.
	 */
	void step2CreateTin(double coordMaxWhole, boolean needCount, File[] fileA, File saveDir0, File saveDir1, ZIPMultiOutput zipMulti, MeasurableAction measurableAction, boolean hasLicense, CheckInfo checkInfoDisp, AppMediator appMediator){
		LandReport landReport = appMediator.getLandReport();
		int count0 = 0;
		for(int j = 0; j < gc5Creater1A.length; j++){
			boolean boolean0 = gc5Creater1A[j].step2CreateTin0(cellSize, pixelWidth, isTexturePriority, coordMaxWhole, needCount, true,
				fileA, saveDir0, saveDir1, zipMulti, hasLicense, checkInfoDisp, landReport
			);
			if(boolean0){
				count0++;
			}
		}
		measurableAction.measureCountAll = count0;
		measurableAction.measureCountCurrent = 0;
		for(int j = 0; j < gc5Creater1A.length; j++){
			boolean boolean0 = gc5Creater1A[j].step2CreateTin0(cellSize, pixelWidth, isTexturePriority, coordMaxWhole, needCount, false,
				fileA, saveDir0, saveDir1, zipMulti, hasLicense, checkInfoDisp, landReport
			);
			if(boolean0){
				measurableAction.measureCountCurrent++;
				measurableAction.measureString1 = measurableAction.measureCountCurrent + " / " + measurableAction.measureCountAll;
			}
			if(measurableAction.isCanceled()){
				return;
			}
		}
		System.gc();
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
	}
	/**
	 * gc5Creater1A is null when initialize0 found no partitions.
	 */
	void checkWrite(){
		if(gc5Creater1A != null){
		}
		else{
			return;
		}
		for(int j = 0; j < gc5Creater1A.length; j++){
			gc5Creater1A[j].checkWrite();
		}
	}

	/**
	 * Returns null until a point has been added; a clone is returned so callers cannot change the
	 * running bounds.
	 */
	Rect3d getRect3dWhole(){
		if(rect3dWhole.isValid()){
		}
		else{
			ErrorLog.println("GC5Creater0::getRect3dWhole not yet");
			return null;
		}
		return (Rect3d)rect3dWhole.clone();
	}
}
