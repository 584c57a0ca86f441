/*
 * Builds NetWork link networks from the polylines of several DM sheets, picking polylines by class
 * code, hidden kind or a pair of figure kinds. Each builder makes a first pass that merges the
 * sheet rectangles and totals the vertex counts of the chosen polylines, then constructs the
 * NetWork from those values and adds one link per chosen polyline in a second pass with the same
 * filter. The up/down builder adds a middle pass that loads every chosen vertex into a
 * PointChecker, then rebuilds each polyline through it before linking. It can also build polygons
 * and keep only those that contain a marker polyline of the same class.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;

/**************************************************************************
DMデータのネットワーク作成関連のクラス
**************************************************************************/
public class DMNetworkUtil {
/*******************************************************************************
クラスコードを選択し、そのクラスコードのヘッダーの数値に従って、ネットワークを
作成する
*******************************************************************************/
public static final NetWork createNetWorkByClassCode(
		DMData[] dmData, boolean[] classSelected){
	// Returns null when there is no data; it also returns null further down when no chosen
	// polyline has any vertices, so callers must handle a null network.
	if(dmData == null || dmData.length == 0)
		return null;
	// Both passes must apply the same filter, because the rectangle and total built here are what
	// the NetWork is constructed with before the links are added.
	Rect2d rect = new Rect2d();
	int countSumAll = 0;
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		// The sheet rectangle is merged for every sheet that has a polyline array, even if none of
		// its polylines is chosen, so the network extent can be wider than the chosen lines.
		rect.expand(dmData[i].getSheetRect());
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			int classKey = dmPolyline[j].getClassCode();
			// classSelected is indexed directly by class code, so it must have an entry for every
			// class code present among non-deleted polylines; a larger code throws
			// ArrayIndexOutOfBoundsException.
			if(classSelected[classKey]){
				countSumAll += dmPolyline[j].getCount();
			}
		}
	}
	if(countSumAll == 0)
		return null;
	NetWork netWork = new NetWork(rect, countSumAll);
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			int classKey = dmPolyline[j].getClassCode();
			if(classSelected[classKey]){
				// Each chosen polyline becomes one link built from its own vertex arrays, with the
				// DMPolyline passed along with it.
				netWork.addLink(dmPolyline[j].getCount(),
						dmPolyline[j].getX(),
						dmPolyline[j].getY(),
						dmPolyline[j].getZ(),
						dmPolyline[j]);
			}
		}
	}
	return netWork;
}
/*******************************************************************************
隠蔽線種を選択し、そのクラスコードのヘッダーの数値に従って、ネットワークを作成する
*******************************************************************************/
public static final NetWork createNetWorkHiddenKind(
		DMData[] dmData, int classCode, int hiddenKind){
	if(dmData == null || dmData.length == 0)
		return null;
	Rect2d rect = new Rect2d();
	int countSumAll = 0;
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		rect.expand(dmData[i].getSheetRect());
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			if(dmPolyline[j].getClassCode() != classCode)
				continue;
			// Only an exact match of hidden kind within the given class is counted; the second
			// pass below repeats this test so the total matches the links added.
			if(dmPolyline[j].getHiddenKind() == hiddenKind)
				countSumAll += dmPolyline[j].getCount();
		}
	}
	if(countSumAll == 0)
		return null;
	NetWork netWork = new NetWork(rect, countSumAll);
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			if(dmPolyline[j].getClassCode() != classCode)
				continue;
			if(dmPolyline[j].getHiddenKind() == hiddenKind){
				netWork.addLink(dmPolyline[j].getCount(),
						dmPolyline[j].getX(),
						dmPolyline[j].getY(),
						dmPolyline[j].getZ(),
						dmPolyline[j]);
			}
		}
	}
	return netWork;
}
/*******************************************************************************
上端線と下端線から、ネットワークを作成する
点データ入れて、線分以内で点を分離したデータを構築する
*******************************************************************************/
public static final NetWork createNetWorkUpDown(
		DMData[] dmData, 
		int classCode,
		int figureKind0,
		int figureKind1,
		boolean insideTin){
	if(dmData == null || dmData.length == 0)
		return null;
	Rect2d rect = new Rect2d();
	int countSumAll = 0;
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		rect.expand(dmData[i].getSheetRect());
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			if(dmPolyline[j].getClassCode() != classCode)
				continue;
			int figureKind = dmPolyline[j].getFigureKind();
			// A polyline qualifies when its figure kind equals either requested kind; with kinds 1
			// and 2, a polyline of kind 2 is counted and one of kind 3 is not.
			if(figureKind == figureKind0
				|| figureKind == figureKind1)
			countSumAll += dmPolyline[j].getCount();
		}
	}
	if(countSumAll == 0)
		return null;
	// Every vertex of every qualifying polyline is registered first, so that the next pass can
	// rebuild each polyline against the full set of points.
	PointChecker pointChecker = new PointChecker(rect, countSumAll);
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			if(dmPolyline[j].getClassCode() != classCode)
				continue;
			int figureKind = dmPolyline[j].getFigureKind();
			if(figureKind == figureKind0
				|| figureKind == figureKind1){
				pointChecker.addPoint(dmPolyline[j].getCount(),
						dmPolyline[j].getX(),
						dmPolyline[j].getY(),
						dmPolyline[j].getZ(),
						dmPolyline[j],
						false);
			}
		}
	}
	
	NetWork netWork = new NetWork(rect, countSumAll);
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			if(dmPolyline[j].getClassCode() != classCode)
				continue;
			int figureKind = dmPolyline[j].getFigureKind();
			if(figureKind == figureKind0
				|| figureKind == figureKind1){
				// The link uses the size and arrays of the polyline returned by insertOnPoint
				// rather than those of the DMPolyline, while the NetWork was constructed with the
				// original vertex total.
				Polyline3d polyline3d = pointChecker.insertOnPoint(dmPolyline[j].createPolyline3d());
				netWork.addLink(polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY(),
						polyline3d.getZ(),
						dmPolyline[j]);
			}
		}
	}
	// Terminal links are inserted and polygons built before the outside filtering, which reads the
	// polygons created here, so this order must be kept.
	if(insideTin){
		netWork.insertTerminalLink();
		netWork.createPolygon(false, null, null);
		NetPolygon[] netPolygon = netWork.getNetPolygon();
		if(netPolygon == null)
			Chk.wrt("DMNetworkUtil::createNetWorkUpDown netPolygon is null");
		else
			Chk.wrt("DMNetworkUtil::createNetWorkUpDown netPolygo.length = "
			 + netPolygon.length);
		removeNetPolygonOutside(netWork, dmData, classCode);
	}
	
	return netWork;
}
//作成したネットポリゴンの内部の外側のものを除去する
private static void removeNetPolygonOutside(
		NetWork netWork, DMData[] dmData, int classCode){
	// Leaves the network unchanged when createPolygon produced no polygons.
	NetPolygon[] netPolygon = netWork.getNetPolygon();
	if(netPolygon == null){
		Chk.wrt("DMNetworkUtil::removeNetPolygonOutside null netPolygon0");
		return;
	}
	// Counters are reset because they are used below to count how many marker polylines fall
	// inside each polygon.
	for(int i = 0; i < netPolygon.length; ++i)
		netPolygon[i].resetCounter();
	// The TIN is built on the current polygons before the point searches below.
	netWork.makePolygonTIN();
	int countOutside = 0;
	for(int i = 0; i < dmData.length; ++i){
		DMPolyline[] dmPolyline = dmData[i].getDmPolylineArray();
		if(dmPolyline == null)
			continue;
		for(int j = 0; j < dmPolyline.length; ++j){
			if(dmPolyline[j].isDeleted())
				continue;
			if(dmPolyline[j].getClassCode() != classCode)
				continue;
			// Only polylines of this class with figure kind 99 act as markers; countOutside counts
			// them even when they are skipped below for having fewer than two vertices.
			if(dmPolyline[j].getFigureKind() != 99)
				continue;
			++countOutside;
			int count = dmPolyline[j].getCount();
			double[] x = dmPolyline[j].getX();
			double[] y = dmPolyline[j].getY();
			if(count < 2)
				continue;
			// The marker position is the midpoint of its first and last vertex; ends (0,0) and
			// (10,4) give (5,2), and the smallest polygon found there has its counter raised.
			NetPolygon poly = netWork.searchMinPolygon(
					(x[0] + x[count - 1]) / 2.0,
					(y[0] + y[count - 1]) / 2.0);
			if(poly == null)
				continue;
			poly.incrementCounter();
		}
	}
	// With no markers at all, every polygon is kept.
	if(countOutside == 0)
		return;
	int countZero = 0;
	for(int i = 0; i < netPolygon.length; ++i){
		if(netPolygon[i].getCounter() == 0)
			++countZero;
	}
	Chk.wrt("DMNetworkUtil::removeNetPolygonOutside countZero="
		+ countZero);
	// If every polygon holds a marker nothing is removed; otherwise only polygons with a counter
	// above zero survive.
	if(countZero == 0)
		return;
	ArrayList<NetPolygon> list = new ArrayList<NetPolygon>(netPolygon.length);
	for(int i = 0; i < netPolygon.length; ++i){
		if(netPolygon[i].getCounter() > 0)
			list.add(netPolygon[i]);
	}
	// When no polygon survives, both arrays stay null and are passed to replaceNetPolygon as null.
	Polyline3d[] placeToStore = null;
	Object[] objectToStore = null;
	int size = list.size();
	if(size > 0){
		placeToStore = new Polyline3d[size];
		objectToStore = new Object[size];
		// toArray returns Object[], so the elements are copied into a NetPolygon[] with
		// System.arraycopy.
		Object[] object = list.toArray();
		netPolygon = new NetPolygon[object.length];
		System.arraycopy(object, 0, netPolygon, 0, object.length);
		for(int i = 0; i < netPolygon.length; ++i){
			// Each survivor is handed over as a polyline paired with its source object, the form
			// replaceNetPolygon takes.
			placeToStore[i] = netPolygon[i].createPolyline3d();
			objectToStore[i] = netPolygon[i].getSource();
		}
	}
	// After the polygon set is replaced, its polylines and its TIN are rebuilt from the new set.
	netWork.replaceNetPolygon(placeToStore, objectToStore);
	netWork.makePolygonPolyline3d();
	netWork.makePolygonTIN();
}
}
