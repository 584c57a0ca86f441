/*
 * One XY position shared by vertices of one or more polylines, with one height record per distinct
 * Z, each listing the sources that have a vertex there. It sums link counts from every merged
 * vertex, takes a class code from its first source, and keeps two flag bits: on a sheet edge and
 * already handled by the XY pass. moveToXY and moveToZ pass the actual vertex edits to DM or SHP
 * polylines, storing prior state into GeoStateEdit and adding a CheckInfo entry per change.
 * compareTo gives the order RoundChecker uses to choose snap centres.
 */
package ixdefen.check;

import java.util.ArrayList;

import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

class RoundPoint implements Comparable {

	/**
	 * Assigned only in the constructor; RoundChecker reads these fields directly.
	 */
	double x;
	double y;
	/**
	 * One VertPoint per distinct height; starts with the constructor's height, so it is not empty
	 * before delete.
	 */
	private ArrayList vertList = new ArrayList(1);
	/**
	 * Sum over merged vertices, e.g. a polyline end (1) plus a middle vertex of another polyline
	 * (2) gives 3.
	 */
	private int linkCount;
	/**
	 * Taken from the first source only; stays 0 when that source is null or neither DM nor SHP.
	 */
	private int classCode;

	private final static byte FLAGS_ON_SHEET =      0x01; // シートエッジ上の点
	private final static byte FLAGS_XY_DONE =       0x02; // XY移動済み
	
	private byte flags;

//--------------------------------------------------

	RoundPoint(double x, double y, double z, int linkCount, Object source) {
		this.x = x;
		this.y = y;
		this.vertList.add(new VertPoint(z, source));
		this.linkCount = linkCount;

		// An SHP source gets 0 when its data file name contains the fixed text and 1 otherwise, so
		// at equal link count it sorts ahead.
		if (source != null) {
			if (source instanceof DMElem) {
				classCode = ((DMElem)source).getClassCode();
			}
			else if (source instanceof SHPElem) {
				SHPElem shpElem = (SHPElem)source;
				if (shpElem.getShpData().getFileName().indexOf("道路") >= 0) {
					classCode = 0;
				}
				else {
					classCode = 1;
				}
			}
		}
	}

	//----------

	void delete() {
		// Nulls every source list and the height list, so the point must not be used afterwards.
		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			vertPoint.sourceList.clear();
			vertPoint.sourceList = null;
		}
		vertList.clear();
		vertList = null;
	}

	//----------

	final
	void addPoint(double coordZ, int addLinkCount, Object source) {
		// The link count grows even when the height already exists.
		this.linkCount += addLinkCount;

		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			// The first height within Geom3d.isSameZ tolerance takes the source, so several close
			// heights collapse into the earliest record.
			if (Geom3d.isSameZ(coordZ, vertPoint.coordZ)) {
				vertPoint.addSource(source);
				return;
			}
		}

		vertList.add(new VertPoint(coordZ, source));
	}

	//----------

	final
	int moveToXY(double baseX, double baseY, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
		int cntMove = 0;
		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			cntMove += vertPoint.moveToXY(this.x, this.y, baseX, baseY, checkInfo, geoStateEdit);
		}
		return cntMove;
	}

	final
	int moveToZ(CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
		int cntMove = 0;
		int vertListNum = vertList.size();
		// With one height there is nothing to align.
		if (vertListNum <= 1) {
			return cntMove;
		}

		VertPoint basePoint = findBasePoint();
		if (basePoint == null) {
			return cntMove;
		}

		// Only heights strictly closer than this to the base height move onto it; others are left
		// alone.
		double tolerance = Geom3d.getElevTolerance101();

		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			if (vertPoint == basePoint) {
				continue;
			}
			if (Math.abs(vertPoint.coordZ - basePoint.coordZ) < tolerance) {
				cntMove += vertPoint.moveToZ(this.x, this.y, basePoint.coordZ, checkInfo, geoStateEdit);
			}
		}

		return cntMove;
	}

	private
	VertPoint findBasePoint() {
		int vertListNum = vertList.size();

		// 等高線 1st priority
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			if (vertPoint.hasContour()) {
				return vertPoint;
			}
		}

		// sourceCount 2nd priority
		int maxTimes = 0;
		VertPoint multiPoint = null;
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			// Strictly greater, so on a tie the earlier record stays; source counts 2, 3, 3 pick
			// the second.
			if (vertPoint.getSourceCount() > maxTimes) {
				multiPoint = vertPoint;
				maxTimes = vertPoint.getSourceCount();
			}
		}

		return multiPoint;
	}

	final
	int getLinkCount() {
		return this.linkCount;
	}

	final
	int getClassCode() {
		return this.classCode;
	}

	void setOnSheet() {
		flags |= FLAGS_ON_SHEET;
	}

	boolean isOnSheet() {
		return ((flags & FLAGS_ON_SHEET) != 0);
	}

	void setDoneXY() {
		flags |= FLAGS_XY_DONE;
	}

	boolean isDoneXY() {
		return ((flags & FLAGS_XY_DONE) != 0);
	}

	//=================================================================
	/**
	 * 単独の点を抽出(Z不一致の場合も)
	 */

	void listupSinglePoint(String caption, CheckInfo checkInfo) {
		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			// Each height with exactly one source gives its own entry, so one point can report
			// several.
			if (vertPoint.getSourceCount() == 1) {
				int index = checkInfo.size() + 1;
				Point3d p3d = new Point3d(x, y, vertPoint.coordZ);
				checkInfo.addInfo(index, caption + " " + Fmt.getCoord(p3d, false), vertPoint.sourceList.get(0), p3d);
			}
		}
	}

	boolean isSinglePoint() {
		int cntSource = 0;
		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			cntSource += vertPoint.getSourceCount();
			// Stops once two sources are seen; a total of zero also gives false.
			if (cntSource > 1) {
				return false;
			}
		}
		if (cntSource == 1) {
			return true;
		}
		return false;
	}

	boolean isSinglePoint(double z) {
		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			// Only the first height matching z is checked; no match is logged and gives false.
			if (Geom3d.isSameZ(z, vertPoint.coordZ)) {
				if (vertPoint.getSourceCount() == 1) {
					return true;
				}
				return false;
			}
		}
		Chk.wrt("RoundPoint::isSinglePoint not match z=" + z);
		return false;
	}

	//=================================================================
	/**
	 * 指定点の座標を持つソース要素を取得
	 */

	int getPointSource(Object source, boolean useZ, ArrayList sourceList) {
		// The caller's list is cleared and refilled; the return value equals its new size.
		sourceList.clear();

		// 先頭の高さの点のみを対象とする
		int vertListNum = vertList.size();
		if (vertListNum > 0) {
			VertPoint vertPoint = (VertPoint)vertList.get(0);
			int innerSourceListNum = vertPoint.sourceList.size();
			for (int j = 0; j < innerSourceListNum; j++) {
				Object o = vertPoint.sourceList.get(j);
				// Nulls and the caller's own source are left out of the result.
				if (o != null && o != source) {
					sourceList.add(o);
				}
			}
			return sourceList.size();
		}
		return 0;
	}

	int getPointSource(double z, Object source, boolean useZ, ArrayList sourceList) {
		sourceList.clear();

		int vertListNum = vertList.size();
		for (int i = 0; i < vertListNum; i++) {
			VertPoint vertPoint = (VertPoint)vertList.get(i);
			// The first height matching z under the useZ rule is used; later ones are not read.
			if (Geom3d.isSameZ(z, vertPoint.coordZ, useZ)) {
				int innerSourceListNum = vertPoint.sourceList.size();
				for (int j = 0; j < innerSourceListNum; j++) {
					Object o = vertPoint.sourceList.get(j);
					if (o != null && o != source) {
						sourceList.add(o);
					}
				}
				return sourceList.size();
			}
		}
		return 0;
	}

	//=========================================================
	/**
	 * シートエッジ点→リンク数大→classCode小の順
	 */

	public
	int compareTo(Object o) {
		RoundPoint roundPoint = (RoundPoint)o;

		// With equal sheet flags, more links come first, then lower class code; otherwise the
		// sheet-edge point comes first. Non-edge A with 4 links against non-edge B with 2 returns
		// -1.
		if ((flags & FLAGS_ON_SHEET) == 0 && (roundPoint.flags & FLAGS_ON_SHEET) == 0
				|| (flags & FLAGS_ON_SHEET) != 0 && (roundPoint.flags & FLAGS_ON_SHEET) != 0) {
			if (this.linkCount > roundPoint.linkCount) {
				return -1;
			}
			if (this.linkCount < roundPoint.linkCount) {
				return 1;
			}
			
			// 同一リンク数の場合。
			
			// classCodeの値の小さい方が前
			if (this.classCode < roundPoint.classCode) {
				return -1;
			}
			if (this.classCode > roundPoint.classCode) {
				return 1;
			}
			return 0;
		}

		// 以下は一方のみがシートエッジ点
		if ((flags & FLAGS_ON_SHEET) != 0) {
			return -1;
		}
		
		return 1;
	}

//=============================================================================

	private class VertPoint implements Comparable {
		double coordZ;
		/**
		 * Sources are appended without checking, so one polyline can appear twice at a height.
		 */
		ArrayList sourceList = new ArrayList(2);

		VertPoint(double coordZ, Object source) {
			this.coordZ = coordZ;
			sourceList.add(source);
		}

		void addSource(Object source) {
			this.sourceList.add(source);
		}

		int getSourceCount() {
			return this.sourceList.size();
		}

		final
		int moveToXY(double roundX, double roundY, double baseX, double baseY, 
				CheckInfo checkInfo, GeoStateEdit geoStateEdit) {

			// distance is used only in the SHP entry, multiplied by 1000 and labelled mm; offset
			// (0.003, 0.004) gives 0.005, shown as 5.0mm.
			double dx = baseX - roundX;
			double dy = baseY - roundY;
			double distance = Math.sqrt(dx * dx + dy * dy);

			int cntMove = 0;
			int sourceListNum = this.sourceList.size();
			for (int i = 0; i < sourceListNum; i++) {
				Object sourceObj = this.sourceList.get(i);
				if (sourceObj == null) {
					continue;
				}
				if (sourceObj instanceof DMPolyline) {
					DMPolyline polyline = (DMPolyline)sourceObj;

					// A source without a vertex at this position and height is logged and skipped
					// before any state is stored.
					int index = polyline.hasSamePoint(roundX, roundY, this.coordZ);
					if (index == -1) {
						Chk.wrt("RoundPoint::moveToXY no same point");
						continue;
					}

					// Prior state is stored before the edit, so GeoStateEdit holds the geometry as
					// it was.
					polyline.storeState(geoStateEdit.getPreState());

					int cntPointNow = polyline.moveToXY(roundX, roundY, this.coordZ, baseX, baseY);
					if (cntPointNow > 0) {
						polyline.removeSamePoint();
						
						Point3d p3d = new Point3d(roundX, roundY, this.coordZ);
						checkInfo.addInfo(checkInfo.size() + 1
								, polyline.getFileName() + " : 点を移動(XY) " 
												+ DMInfo.getCodeName(polyline, true)
												+ " " 
												+ Fmt.getCoord(p3d, false), polyline, p3d);
						cntMove += cntPointNow;
					}
					else {
						ErrorLog.println("RoundPoint::moveToXY no move");
					}
				}
				//======================
				else if (sourceObj instanceof SHPPolyline) {
					SHPPolyline shpPolyline = (SHPPolyline)sourceObj;

					int index = shpPolyline.hasSamePoint(roundX, roundY, this.coordZ);
					if (index == -1) {
						Chk.wrt("RoundPoint::moveToXY shpPolyline no same point");
						continue;
					}

					shpPolyline.storeState(geoStateEdit.getPreState());
					
					int cntPointNow = shpPolyline.moveToXY(roundX, roundY, this.coordZ, baseX, baseY);
					if (cntPointNow > 0) {
						shpPolyline.removeSamePoint();
						
						Point3d p3d = new Point3d(roundX, roundY, this.coordZ);
						int index2 = checkInfo.size() + 1;
						// The result of AppOpt.hide chooses how Fmt formats the coordinate in this
						// entry.
						boolean hide = AppOpt.hide(index2 - 1);
						checkInfo.addInfo(index2
								, shpPolyline.getFileName() + " : 点を移動 距離=" + distance * 1000.0 + "mm " + Fmt.getCoord(p3d, hide)
								, shpPolyline, p3d);
						cntMove += cntPointNow;
					}
					else {
						ErrorLog.println("RoundPoint::moveToXY shpPolyline no move");
					}
				}
				else {
					// Only DM and SHP polylines are edited; any other source is logged.
					Chk.wrt("RoundPoint::moveToXY unknown object");
				}
			}
			
			return cntMove;
		}

		final
		int moveToZ(double coordX, double coordY, double baseZ, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
			int cntMove = 0;
			int sourceListNum = this.sourceList.size();
			for (int i = 0; i < sourceListNum; i++) {
				Object sourceObj = this.sourceList.get(i);
				if (sourceObj == null) {
					continue;
				}
				
				if (sourceObj instanceof DMPolyline) {
					DMPolyline polyline = (DMPolyline)sourceObj;
					// Contour and 2D DM polylines are not moved in Z, and SHP sources are skipped
					// altogether.
					if (polyline.isContour()) {
						continue;
					}
					if (!polyline.is3D()) {
						continue;
					}
					
					int index = polyline.hasSamePoint(coordX, coordY, this.coordZ);
					if (index == -1) {
						ErrorLog.println("RoundPoint::moveToZ no same point");
						continue;
					}

					polyline.storeState(geoStateEdit.getPreState());
					
					int cntPointNow = polyline.moveToZ(coordX, coordY, this.coordZ, baseZ);
					if (cntPointNow > 0) {
						polyline.removeSamePoint();
						
						Point3d p3d = new Point3d(coordX, coordY, this.coordZ);
						checkInfo.addInfo(checkInfo.size() + 1
								, polyline.getFileName() + " : 点を移動(Z) " 
												+ DMInfo.getCodeName(polyline, true)
												+ " " 
												+ Fmt.getCoord(p3d, false), polyline, p3d);
						cntMove += cntPointNow;
					}
					else {
						ErrorLog.println("RoundPoint::moveToZ no move");
					}
				}// instanceof DMPolyline
			}
			
			return cntMove;
		}

//==============================

		final
		boolean hasContour() {
			// True when any DM source is a contour; nulls and SHP sources don't count.
			int sourceListNum = this.sourceList.size();
			for (int i = 0; i < sourceListNum; i++) {
				Object sourceObj = this.sourceList.get(i);
				if (sourceObj == null) {
					continue;
				}
				if (sourceObj instanceof DMPolyline) {
					DMPolyline polyline = (DMPolyline)sourceObj;
					if (polyline.isContour()) {
						return true;
					}
				}
			}
			return false;
		}

		public
		int compareTo(Object o) {
			VertPoint vertPoint = (VertPoint)o;
			// Descending by source count: 3 sources against 1 gives 1 - 3 = -2, so the busier
			// height sorts first.
			return (vertPoint.sourceList.size() - sourceList.size());
		}
		
	}// VertPoint
}
