/*
 * Builds triangulated irregular networks (TINs) from shapefile data and collects the triangles in
 * a TriPointTile. The polygon entry point walks the live records of one SHPData. Each record goes
 * either to the multipatch path, where strips and outer/inner ring groups are triangulated
 * directly, or to the normal path, which feeds polyline rings into a per-record TINCreator that
 * writes into the shared tile. Other entry points triangulate a single record, optionally with
 * scaled x/y, and createTriPointTile merges lines and points from several SHPData, taking heights
 * from coordinate Z or a dbf field, then drops triangles with long edges. The static counter
 * consecutivePrivate numbers check-info entries and is shared by all calls. Missing elevations are
 * written as -998.0, and line and point vertices at or below -999.0 are left out when heights come
 * from coordinate Z.
 */
package ixdefen.file.shp;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * SHPファイルからTINを作成する<br>
 */
public class SHPTinUtil{

	/** タイルあたりの三角形数 */
	private final static int TRIANGLE_PER_TILE = 30;

	/** 通し番号 */
	private static int consecutivePrivate = 0;

	/**
	 * SHPデータからTINを作成する
	 * @param shpData SHPデータ
	 */
	public final static TriPointTile createPolygonTin(
			SHPData shpData,
			Reportable reportable){

		// Passes null for fieldName and ci, so no check-info entries are recorded.
		return createPolygonTin(shpData, null, null, reportable);
	}



	/**
	 * SHPデータからTINを作成する
	 * @param shpData SHPデータ
	 * @param fieldName フィールド名
	 * @param ci 確認情報
	 */
	public final static TriPointTile createPolygonTin(
			SHPData shpData,
			String fieldName,
			CheckInfo ci,
			Reportable reportable){

		// 通し番号
		consecutivePrivate = 0;

		// SHPタイプ
		if(!shpData.isPolygon()){
			// Non-polygon data yields null before any work; the counter reset above is the only
			// side effect.
			return null;
		}

		// 生きているレコードを取得
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		// Null means no usable records; an empty array instead falls through and ends with null at
		// the size check.
		if(recordArray==null) return null;

		// shp外接矩形
		Rect3d rect3d = shpData.getBoundingBox();
		// The tile covers the whole file's xy extent so triangles from every record fit; the z
		// range of the box is dropped.
		Rect2d rect2d = new Rect2d(
				rect3d.minX, rect3d.minY,
				rect3d.maxX, rect3d.maxY);

		// 仮領域
		int vertexCount = shpData.getVertexCount();
		// Capacity is twice the file's total vertex count, e.g. 500 vertices reserve room for
		// 1000; the record processors then fill this tile in place.
		TriPointTile triPointTile =
			new TriPointTile(rect2d, vertexCount*2, TRIANGLE_PER_TILE);

		// Shape type 31 takes the multipatch path, which ignores fieldName and ci; every other
		// polygon type goes through processRecordNormal.
		if(shpData.getShapeType()==31){
			// マルチパッチ
			for(int i=0; i<recordArray.length; i++){
				SHPTinUtil.processRecordMultiPatch(recordArray[i], triPointTile, reportable);
			}
		}
		else{
			// ポリゴン、ポリライン
			for(int i=0; i<recordArray.length; i++){
				SHPTinUtil.processRecordNormal(recordArray[i], triPointTile, fieldName, ci);
			}
		}
		// If no record produced a triangle, null is returned instead of an empty tile.
		if(triPointTile.size()==0){
			return null;
		}
		// Runs only after all records are added, so it covers triangles from every record.
		triPointTile.shiftUndefElevation();
		return triPointTile;
	}





	/**
	 * レコードからTINを作成する
	 * @param record レコード
	 * @param tile 登録先
	 * @param fieldName フィールド名
	 * @param ci 確認情報
	 */
	private final static void processRecordNormal(
			SHPRecord record,
			TriPointTile tile,
			String fieldName,
			CheckInfo ci){

		// レコードのxy矩形
		Rect2d rectRecord = new Rect2d();
		// The record's own xy rectangle bounds its TINCreator, so each record is triangulated on
		// its own before its triangles reach the shared tile.
		record.getRectangle(rectRecord);

		// シェープ要素
		SHPElem[] shpElemArray = record.getShpElems();

		// 頂点数
		int vertexCount = 0;
		// Every element is cast to SHPPolyline, so a record must hold only polyline elements;
		// deleted ones are skipped here and in each later loop.
		for(int i=0; i<shpElemArray.length; i++){
			if(shpElemArray[i].isDeleted()) continue;

			// ポリライン要素
			vertexCount += ((SHPPolyline)shpElemArray[i]).getCount();
		}
		// A record whose live elements hold no vertices adds nothing.
		if(vertexCount==0){
			return;
		}

		// TIN作成情報
		TINCreateInfo tinCreateInfo = new TINCreateInfo(1);
		// TINクリエーター
		TINCreator creator = new TINCreator(rectRecord, vertexCount, tinCreateInfo);


		// ---------- 線分が交差しているか ----------
		boolean intersected = false;
		// One self-intersecting element is enough to send the whole record down the cleanup path.
		for(int i=0; i<shpElemArray.length; i++){
			if(shpElemArray[i].isDeleted()) continue;

			// ポリライン要素
			SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[i];

			if(Geom2d.isIntersected(
					shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY())){
				intersected = true;
			}
		}


		if(intersected){
			// ---------- ポリゴン外、重複を消す ----------
			Chk.wrt("SHPTinUtil::processRecordNormal intersected number=" + record.getRecordNumber());

			// ポリゴン外
			PolygonOutside[] polygonOutsideArray = record.createPolygonOutside();
			// Without an outside-polygon set or cleaned polylines the record is skipped, logged
			// only through Chk.
			if(polygonOutsideArray==null){
				Chk.wrt("SHPTinUtil::processRecordNormal null polygonOutside");
				return;
			}

			// ポリゴン域
			PolygonArea polyArea = new PolygonArea();
			// PolygonArea turns the outside rings into polylines with the parts outside the
			// polygon and the overlaps removed, as the comment below states.
			polyArea.add(polygonOutsideArray);

			// ポリライン配列（ポリゴン外、重複を消す）
			Polyline3d[] polyline3dArray = polyArea.getPolyline3d();
			if(polyline3dArray==null){
				Chk.wrt("SHPTinUtil::processRecordNormal null polyline3d");
				return;
			}

			// TIN作成
			for(int i=0; i<polyline3dArray.length; i++){
				int coordN3d = polyline3dArray[i].size();
				double x[] = polyline3dArray[i].getX();
				double y[] = polyline3dArray[i].getY();

				// 標高
				double z[] = polyline3dArray[i].getZ();
				// A polyline without elevation gets a fresh array of -998.0 values, so its own z
				// array is left untouched.
				if(polyline3dArray[i].isUndefElevation()){
					// 標高無し
					z = new double[coordN3d];
					for(int j=0; j<coordN3d; j++){
						z[j] = -998.0;
					}
				}

				// TIN作成
				creator.addPolyline0(coordN3d, x, y, z, 2, polyline3dArray[i]);

				if(ci!=null){
					Polyline3d copy = (Polyline3d)polyline3dArray[i].clone();
					Point3d firstPoint = copy.getFirstPoint();

					ci.addInfo(++consecutivePrivate,
							record.getShpData().getFileName() + "のポリゴン " +
								(fieldName!=null? fieldName: "") +
								" 頂点数=" + copy.size(),
							copy, firstPoint,
							copy);
				}
			}
		}
		else{
			// ---------- 重複を消さない ----------
			for(int i=0; i<shpElemArray.length; i++){
				if(shpElemArray[i].isDeleted()) continue;

				// ポリライン要素
				SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[i];

				int coordN3d = shpPolyline.getCount();
				double x[] = shpPolyline.getX();
				double y[] = shpPolyline.getY();

				// 標高
				double z[] = shpPolyline.getZ();
				// Non-3D elements get a -998.0 array so the creator always receives one z per
				// vertex.
				if(!shpPolyline.is3D()){
					// 標高無し
					z = new double[coordN3d];
					for(int j=0; j<coordN3d; j++){
						z[j] = -998.0;
					}
				}

				// TIN作成
				creator.addPolyline0(coordN3d, x, y, z, 1, shpPolyline);

				if(ci!=null){
					// Here the entry is a new Polyline3d made from the element instead of a clone.
					Polyline3d polyline3d = shpPolyline.createPolyline3d();
					Point3d firstPoint = polyline3d.getFirstPoint();

					ci.addInfo(++consecutivePrivate,
							record.getShpData().getFileName() + "のポリゴン " +
								(fieldName!=null? fieldName: "") +
								" 頂点数=" + polyline3d.size(),
							polyline3d, firstPoint,
							polyline3d);
				}
			}
		}


		// ---------- TIN作成 ----------
		if(!creator.createTIN(tile)){
			// Failure is only logged; the caller goes on with the next record.
			Chk.wrt("SHPTinUtil::processRecordNormal createTIN fail");
			return;
		}
	}



	/**
	 * レコードからTINを作成する<br>
	 * @param record レコード
	 * @param tile 登録先
	 * @param reportable 警報
	 */
	private final static void processRecordMultiPatch(
			SHPRecord record,
			TriPointTile tile,
			Reportable reportable){

		// マルチパッチタイプ
		int[] multiPatchType = record.getMultiPatchType();
		// multiPatchType is indexed in step with the element array, one part type per element;
		// without it the record is skipped.
		if(multiPatchType==null){
			Chk.wrt("SHPTinUtil::processRecordMultiPatch null multiPatchType");
			return;
		}

		// SHP要素
		SHPElem[] shpElemArray = record.getShpElems();

		// ポリライン要素
		SHPPolyline shpPolyline;

		// ポリライン
		Polyline3d polyline3d;

		// 外環
		Polyline3d polyline3dOuter = null;

		// 内環
		ArrayList polylinePArray = new ArrayList(10);

		// Parts are read in order: an outer ring (type 2) opens a group, later inner rings (type
		// 3) join it, and the group is triangulated when the next outer ring or the end of the
		// list is reached.
		for(int i=0; i<shpElemArray.length; i++){

			if(shpElemArray[i].isDeleted()) continue;
			// Non-polyline elements are skipped and leave the current group unchanged.
			if(!(shpElemArray[i] instanceof SHPPolyline)) continue;

			// ポリライン要素
			shpPolyline = (SHPPolyline)shpElemArray[i];

			polyline3d = shpPolyline.createPolyline3d();

			switch(multiPatchType[i]){
				// Strips are triangulated at once and do not close the current outer-ring group.
				case 0:
					// トライアングル・ストリップ
					processRecordMultiPatchTriangleStrip(polyline3d, tile);
					break;

				// Fans add no triangles; the warning repeats for each such part.
				case 1:
					// トライアングル・ファン
					Chk.wrt("SHPTinUtil::processRecordMultiPatch　not yet SHP_MULTI_PATCH_1_TRIANGLE_FAN");
					if(reportable!=null){
						reportable.report(Reportable.WARNING,
							"マルチパッチのシェープファイル内の「トライアングル・ファン」には未対応です");
					}
					break;

				case 2:
					// ---------- 外環 ----------
					// 前の外環を処理
					if(polyline3dOuter!=null){
						// Flushes the previous outer ring with the inner rings gathered since it;
						// inner rings seen before the first outer ring stay in the list and are
						// attached to that first ring.
						processRecordMultiPatchOuterRing(polyline3dOuter, polylinePArray, tile);
						polylinePArray.clear();
					}
					polyline3dOuter = polyline3d;

					break;

				// Inner rings are only triangulated when an outer ring is flushed, so inner rings
				// with no outer ring add nothing.
				case 3:
					// 内環
					polylinePArray.add(polyline3d);
					break;

				// Start rings (type 4), like rings (type 5) below, are warned about and dropped.
				case 4:
					// 開始リング
					Chk.wrt("SHPTinUtil::processRecordMultiPatch　not yet SHP_MULTI_PATCH_4_START_RING");
					if(reportable!=null){
						reportable.report(Reportable.WARNING,
								"マルチパッチのシェープファイル内の「開始リング」には未対応です");
					}
					break;

				case 5:
					// リング
					Chk.wrt("SHPTinUtil::processRecordMultiPatch　not yet SHP_MULTI_PATCH_5_RING");
					if(reportable!=null){
						reportable.report(Reportable.WARNING,
								"マルチパッチのシェープファイル内の「リング」には未対応です");
					}
					break;

				// Unknown types are only logged, with no warning to reportable.
				default:
					Chk.wrt("SHPTinUtil::processRecordMultiPatch　unknown multiPatchType=" +
							multiPatchType[i]);
			}
		}

		// 外環を処理
		if(polyline3dOuter!=null){
			// Flushes the last group, since no later outer ring will trigger it.
			processRecordMultiPatchOuterRing(polyline3dOuter, polylinePArray, tile);
			polylinePArray.clear();
		}
	}




	/**
	 * TriangleStrip
	 */
	private final static void processRecordMultiPatchTriangleStrip(
			Polyline3d polyline3d, TriPointTile tile){

		// 頂点数
		int vertexCount = polyline3d.size();
		// Fewer than three vertices cannot form a triangle.
		if(vertexCount<3){
			Chk.wrt("SHPTinUtil::processRecordMultiPatchTriangleStrip few coordN=" +
					vertexCount);
			return;
		}

		// ポリライン
		double x[] = polyline3d.getX();
		double y[] = polyline3d.getY();
		double z[] = polyline3d.getZ();

		int p0 = 0;
		int p1 = 1;
		TriPoint triPoint;

		// Each vertex from the third onward closes one triangle with the two before it, so n
		// vertices give n-2 triangles; 5 vertices give (0,1,2), (1,2,3), (2,3,4).
		for(int p2=2; p2<vertexCount; p2++){
			triPoint = new TriPoint(
				new Point3d(x[p0],y[p0],z[p0]),
				new Point3d(x[p1],y[p1],z[p1]),
				new Point3d(x[p2],y[p2],z[p2]));

			// 向きを揃える
			if(p0%2==0){
				// Consecutive strip triangles alternate winding, so those starting at an even
				// index are reversed: in the 5-vertex example (0,1,2) and (2,3,4) flip while
				// (1,2,3) stays.
				triPoint.reverse();
			}

			tile.addTriPoint(triPoint);

			// p2 advances with the loop, so the three indices always stay consecutive.
			p0++;
			p1++;
		}
	}



	/**
	 * 外環<br>
	 * 内環があれば内環と合わせてTINを作成する
	 */
	private final static void processRecordMultiPatchOuterRing(
			Polyline3d polylineOuter,
			ArrayList polylinePArray,
			TriPointTile tile){

		// 内環が無い場合
		if(polylinePArray.isEmpty()){
			// A ring with negative signed area is reversed in place, so the triangulator gets a
			// non-negative ring; the caller's Polyline3d is changed too.
			double area2d = polylineOuter.getArea2D();
			if(area2d<0) polylineOuter.reverse();

			TriPointTile multiPatchTIN = TINUtil.createLoopTIN(
					polylineOuter.size(),
					polylineOuter.getX(),
					polylineOuter.getY(),
					polylineOuter.getZ(), null, 0);
			if(multiPatchTIN==null){
				return;
			}

			// 逆順
			if(area2d>0d) multiPatchTIN.reverse();

			// The triangles are flipped only when the original area was positive: area 12 is
			// triangulated as is and then flipped, area -12 is reversed first and its triangles
			// kept; area 0 gets neither reversal.
			TriPointTileUtil.addTriPoint(multiPatchTIN, tile);
		}
		// 内環がある場合
		else{
			// 内環
			Object[] objectArray = polylinePArray.toArray();
			// The raw ArrayList is copied into a typed array for createPolygonTIN; each element
			// must be a Polyline3d or arraycopy throws ArrayStoreException.
			Polyline3d[] polyline3dINArray = new Polyline3d[objectArray.length];
			System.arraycopy(objectArray, 0, polyline3dINArray, 0, objectArray.length);

			double area2d = polylineOuter.getArea2D();
			// When the outer ring is reversed, every inner ring is reversed with it, keeping their
			// winding relative to the outer ring.
			if(area2d<0){
				polylineOuter.reverse();
				for(int i=0; i<polyline3dINArray.length; i++){
					polyline3dINArray[i].reverse();
				}
			}

			TriPointTile multiPatchTIN = TINUtil.createPolygonTIN(
					polylineOuter.size(),
					polylineOuter.getX(),
					polylineOuter.getY(),
					polylineOuter.getZ(),
					polyline3dINArray,
					null, 0);
			// A null result drops the group without a log entry.
			if(multiPatchTIN==null){
				return;
			}
			// 逆順
			if(area2d>0d) multiPatchTIN.reverse();

			// 高さを領域に登録
			TriPointTileUtil.addTriPoint(multiPatchTIN, tile);
		}
	}




	/**
	 * レコードからTINを作成する<br/>
	 * @param record レコード
	 * @param useZ Zを使うか
	 */
	public static TriPointTile createPolygonTin(
			SHPRecord record,
			boolean useZ){

		// シェープ要素
		SHPElem[] shpElemArray = record.getShpElemsAlive();
		// Builds and returns a tile sized to one record; the elements are already the live ones,
		// so there is no deleted check.
		if(shpElemArray==null) return null;

		// 頂点数
		int vertexCount = 0;
		// Every element is cast to SHPPolyline.
		for(int i=0; i<shpElemArray.length; i++){
			// ポリライン要素
			vertexCount += ((SHPPolyline)shpElemArray[i]).getCount();
		}

		// このポリゴンの外接矩形
		Rect2d rect2dThis = new Rect2d();
		record.getRectangle(rect2dThis);

		// TIN作成情報
		final TINCreateInfo tinCreateInfo = new TINCreateInfo(1);

		// 直接作成
		TINCreator tinCreator = new TINCreator(rect2dThis, vertexCount, tinCreateInfo);

		// 作成領域
		TriPointTile triPointTile =
			new TriPointTile(rect2dThis, vertexCount*2, TRIANGLE_PER_TILE);

		for(int i=0; i<shpElemArray.length; i++){
			// ポリライン要素
			SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[i];
			int coordN3d = shpPolyline.getCount();
			double x[] = shpPolyline.getX();
			double y[] = shpPolyline.getY();
			double z[] = shpPolyline.getZ();

			// 標高
			double zTemp[] = new double[coordN3d];

			// Zを使う
			if(useZ){
				// With useZ, a 3D element's z values are copied as is and a 2D one gets -998.0
				// everywhere.
				if(shpPolyline.is3D()){
					for(int j=0; j<coordN3d; j++) zTemp[j] = z[j];
				}
				else{
					for(int j=0; j<coordN3d; j++) zTemp[j] = -998.0;
				}
			}
			else{
				// 未定義以下の標高は未定義に揃える
				for(int j=0; j<coordN3d; j++){
					// Without useZ, z is read even for 2D elements, so getZ must supply coordN3d
					// values; anything at or below -998.0 becomes -998.0, e.g. {5, -1000, -998}
					// gives {5, -998, -998}.
					if(z[j] > -998.0){
						zTemp[j] = z[j];
					}
					else{
						zTemp[j] = -998.0;
					}
				}
			}

			// TIN作成
			tinCreator.addPolyline0(coordN3d, x, y, zTemp, 1, shpPolyline);
		}

		// 作成
		if(!tinCreator.createTIN(triPointTile)){
			// Failure and an empty tile both return null, so callers see one outcome for no
			// triangles.
			Chk.wrt("SHPTinUtil::createPolygonTin fail create TIN");
			return null;
		}

		if(triPointTile.isEmpty()){
			return null;
		}

		return triPointTile;
	}



	/**
	 * レコードからTINを作成する（座標をスケール倍した場合）<br/>
	 * @param record レコード
	 * @param scale スケール
	 */
	public static TriPointTile createPolygonTinBl(
			SHPRecord record,
			double scale){

		// シェープ要素
		SHPPolyline[] shpPolyline = record.getShpPolylineAlive();
		// Null or empty live polylines return null before any allocation.
		if(shpPolyline==null || shpPolyline.length==0) return null;

		// 頂点数
		int vertexCount = 0;
		for(int i=0; i<shpPolyline.length; i++){
			// ポリライン要素
			vertexCount += shpPolyline[i].getCount();
		}

		// このポリゴンの外接矩形
		Rect2d rect2dThis = new Rect2d();
		record.getRectangle(rect2dThis);
		// Scaling the record rectangle by the same factor keeps the scaled vertices inside the
		// creator and tile bounds for a positive scale, e.g. scale 2 turns 0..10 into 0..20.
		rect2dThis.minX *= scale;
		rect2dThis.minY *= scale;
		rect2dThis.maxX *= scale;
		rect2dThis.maxY *= scale;

		// TIN作成情報
		final TINCreateInfo tinCreateInfo = new TINCreateInfo(1);

		// 直接作成
		TINCreator tinCreator = new TINCreator(rect2dThis, vertexCount, tinCreateInfo);

		// 作成領域
		TriPointTile triPointTile =
			new TriPointTile(rect2dThis, vertexCount*2, TRIANGLE_PER_TILE);

		for(int i=0; i<shpPolyline.length; i++){
			// ポリライン要素
			int coordN3d = shpPolyline[i].getCount();
			double x[] = shpPolyline[i].getX();
			double y[] = shpPolyline[i].getY();
			double z[] = shpPolyline[i].getZ();

			// 標高
			double xTemp[] = new double[coordN3d];
			double yTemp[] = new double[coordN3d];
			double zTemp[] = new double[coordN3d];

			// 座標換算
			for(int j=0; j<coordN3d; j++){
				// Only x and y are scaled into new arrays, so the element's own arrays stay
				// unchanged; (10, 5, 3) with scale 2 becomes (20, 10, 3).
				xTemp[j] = x[j]*scale;
				yTemp[j] = y[j]*scale;
			}

			// 2D elements get -998.0 in place of elevation.
			if(shpPolyline[i].is3D()){
				for(int j=0; j<coordN3d; j++) zTemp[j] = z[j];
			}
			else{
				// 標高無し
				for(int j=0; j<coordN3d; j++) zTemp[j] = -998.0;
			}

			// TIN作成
			tinCreator.addPolyline0(coordN3d, xTemp, yTemp, zTemp, 1, shpPolyline[i]);
		}

		// 作成
		if(!tinCreator.createTIN(triPointTile)){
			Chk.wrt("SHPTinUtil::createPolygonTinBl fail create TIN");
			return null;
		}

		if(triPointTile.isEmpty()){
			return null;
		}

		return triPointTile;
	}



	/**
	 * SHPデータからTriPointTileを作成
	 * @param shpDataArray SHPデータ配列
	 * @param fieldName フィールド名
	 * @param maxLength 三角形最大辺長
	 * @param reportable 警報
	 * @return TriPointTile
	 */
	public static TriPointTile createTriPointTile(
			SHPData[] shpDataArray,
			String fieldName,
			double maxLength,
			Reportable reportable){

		// 関係するSHPデータから頂点を取得
		Rect2d rect2d = new Rect2d();
		// The extent is the union of all input bounding boxes and vNum their total vertex count;
		// twice vNum sizes both the creator and the first tile.
		int vNum = 0;
		for(int i=0; i<shpDataArray.length; i++){
			rect2d.expand(shpDataArray[i].getBoundingBox());
			vNum += shpDataArray[i].getVertexCount();
		}
		Chk.wrt("SHPTinUtil::createTriPointTile vertex = " + Fmt.insertComma(vNum));

		// TIN作成情報
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);

		// オプション設定
		tinCreateInfo.setOption(1, true);

		// 直接作成
		TINCreator tinCreator = new TINCreator(rect2d, vNum*2, tinCreateInfo);

		// ------------------------------------------------------------
		// 線から高さを取得して 登録
		// ------------------------------------------------------------
		for(int i=0; i<shpDataArray.length; i++){

			// Heights come from the dbf field only when fieldName is non-empty and that file has
			// the field; otherwise coordinate Z is used, so one TIN can mix both sources.
			if(shpDataArray[i].isPoly()){

				if(fieldName==null || fieldName.length()<=0){
					// --------------- 座標のZを使って追加 ---------------
					addPolyToTinCreator(shpDataArray[i], tinCreator);
				}
				else{

					if(shpDataArray[i].hasFieldName(fieldName)){
						// --------------- fieldNameで高さを指定したものを追加 ---------------
						addPolyToTinCreator(shpDataArray[i], fieldName, tinCreator);
					}
					else{
						// --------------- 座標のZを使って追加 ---------------
						addPolyToTinCreator(shpDataArray[i], tinCreator);
					}
				}
			}
			else if(shpDataArray[i].isPoint()){

				if(fieldName==null || fieldName.length()<=0){
					// --------------- 座標のZを使って追加 ---------------
					addPointToTinCreator(shpDataArray[i], tinCreator);
				}
				else{

					if(shpDataArray[i].hasFieldName(fieldName)){
						// --------------- fieldNameで高さを指定したものを追加 ---------------
						addPointToTinCreator(shpDataArray[i], fieldName, tinCreator);
					}
					else{
						// --------------- 座標のZを使って追加 ---------------
						addPointToTinCreator(shpDataArray[i], tinCreator);
					}
				}
			}
		}

		// データが少ない場合は処理しない
		if(tinCreator.getPointCount()<3){
			// A triangle needs three points, so fewer ends with a warning and null.
			if(reportable!=null) reportable.report(Reportable.WARNING, "TINが作成できません");
			return null;
		}

		// 前段階処理
		tinCreator.setUp();

		// 作成
		TriPointTile triPointTile =
			new TriPointTile(rect2d, vNum*2, TRIANGLE_PER_TILE);

		// setUp has already run; createTIN follows it, and endAdd closes the tile before its
		// triangles are read.
		if(reportable!=null) reportable.report(Reportable.REPORT, "TIN作成・・・");
		if(!tinCreator.createTIN(triPointTile)){
			tinCreator.isCanceled();

			return null;
		}

		// 終了処理
		triPointTile.endAdd();

		// 長い三角形を除去しない場合
		if(maxLength<=0d){
			// A maxLength of zero or less keeps every triangle.
			return triPointTile;
		}

		// ------------------------------
		// 長い三角形を除去
		// ------------------------------
		TriPoint[] triPointArray = triPointTile.getTriPointArray();

		if(triPointArray==null || triPointArray.length==0){
			if(reportable!=null) reportable.report(Reportable.WARNING, "TINが作成できません");
			return null;
		}

		// 地形データ範囲
		Rect3d rect3d = triPointTile.getRect3d();
		// The filtering tile uses the triangles' own extent and their count as capacity, which can
		// be tighter than the input box.
		rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TriPointTile tpTile = new TriPointTile(rect2d, triPointArray.length, TRIANGLE_PER_TILE);

		for(int i=0; i<triPointArray.length; i++){
			// Triangles whose longest 2D edge exceeds maxLength are dropped: with maxLength 50,
			// edges 30, 40, 60 go and edges 30, 40, 50 stay.
			if(triPointArray[i].getLengthMax2D() > maxLength) continue;
			tpTile.addTriPoint(triPointArray[i]);
		}
		// If every triangle was too long, null is returned.
		if(tpTile.size()==0) return null;

		return tpTile;
	}



	/**
	 * SHPにTinCreatorにポリライン追加
	 * @param shpData SHPデータ
	 * @param tinCreator TINクリエイタ
	 */
	private static void addPolyToTinCreator(
			SHPData shpData,
			TINCreator tinCreator){

		// ポリライン配列
		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		if(shpPolylineArray==null){
			return;
		}

		for(int i=0; i<shpPolylineArray.length; i++){
			int cnt = shpPolylineArray[i].getCount();
			// A polyline needs two vertices to form a segment.
			if (cnt < 2) continue;

			double[] x = shpPolylineArray[i].getX();
			double[] y = shpPolylineArray[i].getY();
			double[] z = shpPolylineArray[i].getZ();

			// 両端の標高が有効な線分のみ追加
			int s = 0;
			// s trails j by one, so each pass handles the segment from vertex j-1 to vertex j.
			for(int j=1; j<cnt; j++){
				// A segment is added only when both ends have z above -999.0; z = {10, -999, 12,
				// 13} adds only the segment from vertex 2 to 3.
				if (z[s] > -999.0 && z[j] > -999.0) {
					tinCreator.addSegment(x[s], y[s], z[s], x[j], y[j], z[j], shpPolylineArray[i]);
				}

				s++;
			}
		}
	}



	/**
	 * SHPにTinCreatorにポリライン追加
	 * @param shpData SHPデータ
	 * @param fieldName フィールド名（系）
	 * @param tinCreator TINクリエイタ
	 */
	private static void addPolyToTinCreator(
			SHPData shpData,
			String fieldName,
			TINCreator tinCreator){

		// dbfデータ
		int columnIndex = shpData.getDbfData().getColumnIndex(fieldName);
		// A missing column is logged through ErrorLog and nothing from this file is added.
		if(columnIndex<0){
			ErrorLog.println("SHPTinUtil::addPolyToTinCreator no field="+fieldName);
			return;
		}

		// ポリライン配列
		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		if(shpPolylineArray==null){
			return;
		}

		for(int i=0; i<shpPolylineArray.length; i++){

			int cnt = shpPolylineArray[i].getCount();
			if (cnt < 2) continue;

			double x[] = shpPolylineArray[i].getX(), y[] = shpPolylineArray[i].getY();
			// One attribute value is the height of the whole polyline, so every segment lies flat
			// at that z, with no -999.0 check.
			double z = shpPolylineArray[i].getAttributeDouble(columnIndex);
			int s = 0;
			for(int j=1; j<cnt; j++){
				tinCreator.addSegment(x[s], y[s], z, x[j], y[j], z, shpPolylineArray[i]);
				s = j;
			}
		}
	}



	/**
	 * SHPにTinCreatorに点追加
	 * @param shpData SHPデータ
	 * @param tinCreator TINクリエイタ
	 */
	private static void addPointToTinCreator(
			SHPData shpData,
			TINCreator tinCreator){

		// 点
		SHPPoint[] shpPoint = shpData.getPointArray();
		if(shpPoint==null){
			Chk.wrt("SHPTinUtil::addPointToTinCreator null shpPoint");
			return;
		}

		for(int i=0; i<shpPoint.length; i++){

			double x = shpPoint[i].getCoordX();
			double y = shpPoint[i].getCoordY();
			double z = shpPoint[i].getCoordZ();

			// Points with z at or below -999 are skipped, as with line vertices.
			if (z > -999) {
				tinCreator.addPoint(x, y, z, shpPoint[i]);
			}
		}
	}

	/**
	 * SHPにTinCreatorに点追加
	 * @param shpData SHPデータ
	 * @param fieldName フィールド名（系）
	 * @param tinCreator TINクリエイタ
	 */
	private static void addPointToTinCreator(
			SHPData shpData,
			String fieldName,
			TINCreator tinCreator){

		// dbfデータ
		int columnIndex = shpData.getDbfData().getColumnIndex(fieldName);
		// A missing column is logged and no points are added.
		if(columnIndex<0){
			ErrorLog.println("SHPTinUtil::addPointToTinCreator no field="+fieldName);
			return;
		}

		// 点
		SHPPoint[] shpPoint = shpData.getPointArray();
		if(shpPoint==null){
			Chk.wrt("SHPTinUtil::addPointToTinCreator null shpPoint");
			return;
		}

		// Every point is added with its attribute value as height, without the -999 filter used
		// for coordinate Z.
		for(int i=0; i<shpPoint.length; i++){
			tinCreator.addPoint(
					shpPoint[i].getCoordX(),
					shpPoint[i].getCoordY(),
					shpPoint[i].getAttributeDouble(columnIndex),
					shpPoint[i]);
		}
	}
}
