/*
 * Builds a NetWork graph from shape-file geometry, either from files, from already loaded SHPData,
 * or from a bare array of SHPPolyline. The file variant reads every file first and gives up on the
 * first failure or cancel, then delegates to the SHPData-array variant. That variant sizes the
 * network from the union of all data rectangles and their total vertex count. It then adds
 * features in three passes over all the data: points as single links, polygons as closed shapes,
 * and polylines as links. An optional TriPointTile limits input to features inside its triangle.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/**
 * All methods are static; the class holds no state between calls.
 */
public class SHPNetworkUtil {

//1個の三角形に含まれるセグメント数
private static final int POINT_PER_TILE = 30;

	
/*******************************************************************************
 * ShapeFile情報からネットワークを生成
 *******************************************************************************/
public static final NetWork createNetWork(File[] files, 
		boolean isCounterclockwise, Reportable reportable) {
	
	// Null or empty input is logged through Chk and yields null instead of an empty network.
	if (files==null || files.length==0) {
		Chk.wrt("SHPNetworkUtil::createNetWork null file");

		return null;
	}
	
	//ファイル読み取り
	SHPData[] shpDatas = new SHPData[files.length];
	for (int ii=0; ii<files.length; ii++) {
		SHPReader shpReader = new SHPReader();

		// Each file gets its own reader, so the cancel state checked below belongs to that file
		// only.
		shpDatas[ii] = shpReader.readShpFile(files[ii].getAbsolutePath(), 
				files[ii].getName(), null, null, reportable, false, null);
		// A cancel stops the whole build, so files later in the array are never read.
		if (shpReader.isCanceled()) {
			return null;
		}
		
		if (shpDatas[ii] == null) {
			return null;
		}
	}
	
	// No triangle filter applies when building from files.
	return createNetWork(shpDatas, isCounterclockwise, null);
}

public static final NetWork createNetWork(SHPData shpData, 
		boolean isCounterclockwise, TriPointTile triPoint) {
	
	// Wraps the single data object so that the array version does all the work.
	SHPData[] shpDatas = new SHPData[1];
	shpDatas[0] = shpData;
	
	return createNetWork(shpDatas, isCounterclockwise, triPoint);
}

public static final NetWork createNetWork(SHPData[] shpDatas, 
		boolean isCounterclockwise, TriPointTile triPoint) {
	
	if (shpDatas==null || shpDatas.length==0) {
		Chk.wrt("SHPNetworkUtil::createNetWork null shpData");
		return null;
	}

	//全体の矩形計算とポイント数計算
	Rect2d rect2d = new Rect2d();
	int count = 0;
	for (int ii=0; ii<shpDatas.length; ii++) {
		// The rectangle and vertex count cover every data object, including features the triangle
		// filter skips later; they only size the network.
		rect2d.expand(shpDatas[ii].getFileRect());
		count+= shpDatas[ii].getVertexCount();
	}

	// Data with no vertices, or whose combined rectangle is invalid, produces null, which callers
	// must handle.
	if (count == 0) {
		Chk.wrt("SHPNetworkUtil::createNetWork zero vertex");
		return null;
	}
	if (!rect2d.isValid()) {
		Chk.wrt("SHPNetworkUtil::createNetWork rect2d not valid");
		return null;
	}
	
	//NetWork生成
	NetWork net = new NetWork(rect2d, count, POINT_PER_TILE);

	//点追加
	for (int mm=0; mm<shpDatas.length; mm++) {
		
		// Points from all data objects go in before any polygon or polyline, so the order in which
		// features are added is by geometry type, not by data order.
		if (!shpDatas[mm].isPoint()) {
			continue;
		}
		
		SHPPoint[] shpPoint = shpDatas[mm].getPointArray();
		if (shpPoint == null) {
			continue;
		}
		
		for (int ii=0; ii<shpPoint.length; ii++) {
			
			//三角形内？
			if (triPoint!=null) {
				// A point outside the triangle is skipped; with a null triPoint, every point is
				// kept.
				if (!triPoint.isInTriangle(
					shpPoint[ii].getCoordX(), shpPoint[ii].getCoordY())) {
					continue;
				}
			}
			
			// Each point is added with itself as the last argument, next to its coordinates.
			net.addLink3D(shpPoint[ii].getCoordX(), 
				shpPoint[ii].getCoordY(), 
				shpPoint[ii].getCoordZ(),
				shpPoint[ii]);
		}

	}

	//Polygon追加
	for (int mm=0; mm<shpDatas.length; mm++) {
		
		if (!shpDatas[mm].isPolygon()) {
			continue;
		}
		
		SHPPolyline[] shpPolylines = shpDatas[mm].getPolylineArray();
		if (shpPolylines == null) {
			continue;
		}

		if (isCounterclockwise) {
			
			for (int ii=0; ii<shpPolylines.length; ii++) {
				//三角形内？
				if (triPoint!=null) {
					// The polygon test uses the whole vertex list rather than a single point.
					if (!triPoint.isInTriangle(shpPolylines[ii].getCount(),
							shpPolylines[ii].getX(), shpPolylines[ii].getY())) {
						continue;
					}
				}
				
				// For counterclockwise input, the vertex order is reversed on the Polyline3d built
				// from the record before it is added. The SHPPolyline is still passed as the
				// object argument.
				Polyline3d polyline = shpPolylines[ii].createPolyline3d();
				polyline.reverse();
				
				net.addPolygon(polyline.size(), polyline.getX(), polyline.getY(), 
					polyline.getZ(), shpPolylines[ii], true);
			}
		} else {
			
			for (int ii=0; ii<shpPolylines.length; ii++) {
				//三角形内？
				if (triPoint!=null) {
					if (!triPoint.isInTriangle(shpPolylines[ii].getCount(),
							shpPolylines[ii].getX(), shpPolylines[ii].getY())) {
						continue;
					}
				}
				
				// Without the flag, the record's own coordinate arrays are passed in stored order.
				net.addPolygon(shpPolylines[ii].getCount(),
					shpPolylines[ii].getX(), shpPolylines[ii].getY(), 
					shpPolylines[ii].getZ(), 
					shpPolylines[ii], true);
			}
		}
		
	}

	//Polyline追加
	for (int mm=0; mm<shpDatas.length; mm++) {
		
		if (!shpDatas[mm].isPolyline()) {
			continue;
		}
		
		SHPPolyline[] shpPolylines = shpDatas[mm].getPolylineArray();
		if (shpPolylines == null) {
			continue;
		}

		for (int ii=0; ii<shpPolylines.length; ii++) {
			//三角形内？
			if (triPoint != null) {
				if (!triPoint.isInTriangle(shpPolylines[ii].getCount(),
						shpPolylines[ii].getX(), shpPolylines[ii].getY())) {
					continue;
				}
			}
			
			// Polylines become multi-vertex links with their Z values.
			net.addLink3D(shpPolylines[ii].getCount(),
					shpPolylines[ii].getX(), 
					shpPolylines[ii].getY(), 
					shpPolylines[ii].getZ(), 
					shpPolylines[ii]);
		}
	}
	
	return net;
}

/*******************************************************************************
 * SHPPolyline配列からネットワークを生成
 *******************************************************************************/
public static final NetWork createNetWork(SHPPolyline[] shpPolylines) {
	
	// Takes no type check and no triangle filter: every polyline in the array becomes a link.
	if (shpPolylines==null || shpPolylines.length==0) {
		Chk.wrt("SHPNetworkUtil::createNetWork null shpPolyline");

		return null;
	}
	
	//全体の矩形計算とポイント数計算
	Rect2d rect2d = new Rect2d();
	int count = 0;
	for (int ii=0; ii<shpPolylines.length; ii++) {
		// The rectangle is grown from raw vertex arrays because bare polylines have no file
		// rectangle; for example, two polylines of 3 and 4 vertices give a count of 7.
		rect2d.expand(shpPolylines[ii].getCount(), 
			shpPolylines[ii].getX(), shpPolylines[ii].getY());
		count+= shpPolylines[ii].getCount();
	}

	if (count == 0) {
		Chk.wrt("SHPNetworkUtil::createNetWork zero vertex");
		return null;
	}
	if (!rect2d.isValid()) {
		Chk.wrt("SHPNetworkUtil::createNetWork rect2d not valid");
		return null;
	}
	
	//NetWork生成
	NetWork net = new NetWork(rect2d, count, POINT_PER_TILE);

	//Link追加(SHAPPolylineをLinkとして登録)
	for (int mm=0; mm<shpPolylines.length; mm++) {
		
		net.addLink3D(shpPolylines[mm].getCount(),
				shpPolylines[mm].getX(), 
				shpPolylines[mm].getY(), 
				shpPolylines[mm].getZ(), 
				shpPolylines[mm]);
	}
	
	return net;
}

}
