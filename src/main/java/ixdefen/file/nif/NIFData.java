/*
 * Holds every element read from one NIF2 file in reading order in elemList, and also files each
 * one in a per-kind list (lines and polygons together, symbols, annotations) so loops over one
 * kind need not test types. Every add goes through an addElem overload, which also widens the
 * shared bounding box. Elements are never removed one by one but marked deleted, so the getters,
 * counters, senders, search and drawing all skip deleted ones while the lists keep them. The sheet
 * rect, scales and bounding box feed writeNifHeader, and the drawable flag gates both
 * searchNearestPoint and draw2D.
 */
package ixdefen.file.nif;

import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.ColumnFormat;

import org.jogamp.vecmath.Point3d;

/**
 * NIF2ファイル1つ分のデータ。要素(線分・ポリゴン・シンボル・注記)を読んだ順に持つ。
 * 折れ線を受け取ると線分として加える
 */
public class NIFData implements PolylineProcessable {

	/** レイヤコードの数 */
	private static final int LAYER_COUNT = NIFInfo.LAYER_ARRAY;
	/** 描画する点の大きさ */
	private static final int DRAW_RADIUS = 1;

	/** フルパス */
	private String fullName;
	/** ファイル名 */
	private String fileName;

	/** すべての要素(読んだ順) */
	private ArrayList elemList = new ArrayList(10000);
	/** 線分とポリゴン */
	private ArrayList polylineList = new ArrayList(10000);
	/** シンボル */
	private ArrayList symbolList = new ArrayList(1000);
	/** 注記 */
	private ArrayList annotationList = new ArrayList(1000);

	/** 図郭 */
	private Rect2d sheetRect;
	/** X方向の縮尺 */
	private double scaleX = 0.0;
	/** Y方向の縮尺 */
	private double scaleY = 0.0;
	/** 要素の範囲 */
	private Rect3d boundingBox = new Rect3d();
	/** 描画するか */
	private boolean isDrawable = true;

	/**
	 * @param fullName フルパス
	 * @param fileName ファイル名
	 */
	public NIFData(String fullName, String fileName) {
		// Both names are stored as given; the elements arrive later through the add methods.
		this.fullName = fullName;
		this.fileName = fileName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFileName() {
		return fileName;
	}

	//////////////////////////////////////////////////////////////// 図郭・縮尺

	public Rect2d getSheetRect() {
		// Null until setSheetRect is called; writeNifHeader then falls back to the bounding box.
		return sheetRect;
	}

	public void setSheetRect(Rect2d sheetRect) {
		// Passing null makes writeNifHeader use the bounding box again.
		this.sheetRect = sheetRect;
	}

	public void setScale(double scaleX, double scaleY) {
		// Both start at 0.0, and writeNifHeader writes the scale line only if at least one is
		// positive, so leaving them at zero drops that line.
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	/**
	 * 縮尺の分母(X方向)
	 */
	public int getScale() {
		// Only the X value is used, rounded to the nearest integer; for example 2500.4 gives 2500
		// and 2500.5 gives 2501.
		return (int)Math.round(scaleX);
	}

	public Rect3d getBoundingBox() {
		// Returns the live box rather than a new one, so a caller that changes it also changes
		// what writeNifHeader writes when no sheet rect is set.
		return boundingBox;
	}

	public void setDrawable(boolean isDrawable) {
		// When false, searchNearestPoint returns null and draw2D draws nothing; the elements and
		// the counts are not affected.
		this.isDrawable = isDrawable;
	}

	//////////////////////////////////////////////////////////////// 追加

	public void addElem(NIFPolyline polyline) {
		// Every line and polygon lands in both the full list and polylineList, and the box is
		// widened over all of its vertices.
		elemList.add(polyline);
		polylineList.add(polyline);
		boundingBox.expand(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), true);
	}

	public void addElem(NIFSymbol symbol) {
		// Symbols and annotations widen the box by their single position only.
		elemList.add(symbol);
		symbolList.add(symbol);
		boundingBox.expand(symbol.getCoordX(), symbol.getCoordY(), symbol.getCoordZ(), true);
	}

	public void addElem(NIFAnnotation annotation) {
		elemList.add(annotation);
		annotationList.add(annotation);
		boundingBox.expand(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ(), true);
	}

	/**
	 * 2点の線分を加える
	 */
	public void addPolyline(int layerCode, long keyCode, int lineType, double xs, double ys, double zs,
			double xe, double ye, double ze, boolean is3D) {
		// Going through addElem keeps the lists and the box in step; adding to a list directly
		// would leave elemList and the box out of sync.
		addElem(new NIFPolyline(layerCode, keyCode, lineType, xs, ys, zs, xe, ye, ze, is3D));
	}

	/**
	 * 折れ線を線分として加える
	 * @return 加えた線分
	 */
	public NIFPolyline addPolyline(int layerCode, long keyCode, int lineType, int count, double[] x, double[] y, double[] z, boolean is3D) {
		// The returned object is the one stored, so later changes the caller makes to it show in
		// this data.
		NIFPolyline polyline = new NIFPolyline(layerCode, keyCode, lineType, NIFInfo.TYPE_LINE, count, x, y, z, is3D);
		addElem(polyline);
		return polyline;
	}

	/**
	 * ポリゴンを加える
	 * @param lineTypeArray 点ごとのラインタイプ
	 */
	public void addPolygon(int layerCode, long keyCode, int lineType, int count, double[] x, double[] y, double[] z,
			int[] lineTypeArray, boolean is3D) {
		// Stored as TYPE_POLYGON, so deleteShort2D never removes it and searchNearestPoint checks
		// it against type61Layer rather than type1Layer.
		addElem(new NIFPolyline(layerCode, keyCode, lineType, NIFInfo.TYPE_POLYGON, count, x, y, z, lineTypeArray, is3D));
	}

	/**
	 * ポリゴンを加える。すべての点のラインタイプは要素のラインタイプ
	 */
	public void addPolygon(int layerCode, long keyCode, int lineType, int count, double[] x, double[] y, double[] z, boolean is3D) {
		addElem(new NIFPolyline(layerCode, keyCode, lineType, NIFInfo.TYPE_POLYGON, count, x, y, z, is3D));
	}

	/**
	 * シンボルを加える
	 * @return 加えたシンボル
	 */
	public NIFSymbol addSymbol(int layerCode, long keyCode, int lineType, double x, double y, double z, boolean is3D) {
		// Returns the stored symbol, which has already widened the box, so the caller can set
		// further fields on it.
		NIFSymbol symbol = new NIFSymbol(layerCode, keyCode, lineType, x, y, z, is3D, null);
		addElem(symbol);
		return symbol;
	}

	/**
	 * 注記を加える
	 * @param direction 向き(ラジアン)
	 */
	public void addAnnotation(int layerCode, long keyCode, int lineType, double x, double y, String annotation,
			boolean isVertical, double direction) {
		// No z is passed here; whatever z the annotation reports is what widens the box.
		addElem(new NIFAnnotation(layerCode, keyCode, lineType, x, y, annotation, isVertical, direction));
	}

	/**
	 * 折れ線をレイヤ0の線分として加える。標高のある点があれば3次元
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		boolean is3D = false;
		for (int i = 0; i < polyline3d.size(); i++) {
			if (polyline3d.zpoints[i] > -999.0) {
				is3D = true;
				break;
			}
		}
		// Layer, key code and line type are always 0, and obj is not used.
		addElem(new NIFPolyline(0, 0L, 0, NIFInfo.TYPE_LINE, polyline3d, is3D));
	}

	//////////////////////////////////////////////////////////////// 取得

	/**
	 * すべての要素(削除されたものも含む)の数
	 */
	public int countElem() {
		// Counts deleted elements too, unlike getElementCount.
		return elemList.size();
	}

	/**
	 * 削除されていない要素の数
	 */
	public int getElementCount() {
		// Walks the whole list on every call, so the cost grows with every element ever added,
		// deleted or not.
		int count = 0;
		for (int i = 0; i < elemList.size(); i++) {
			if (((NIFElem)elemList.get(i)).isDeleted() == false) {
				count++;
			}
		}
		return count;
	}

	/**
	 * すべての要素(削除されたものも含む)の配列。ない場合はnull
	 */
	public Object[] getElementArray() {
		// Returns null rather than an empty array, so callers must check; the array holds the
		// deleted elements as well.
		if (elemList.isEmpty()) {
			return null;
		}
		return elemList.toArray();
	}

	/**
	 * 削除されていない要素の配列。ない場合はnull
	 */
	public NIFElem[] getNifElem() {
		// Passing -1 selects every layer.
		return (NIFElem[])select(elemList, -1, new NIFElem[0]);
	}

	public ArrayList getPolylineList() {
		// Returns the live list, deleted entries included; adding to it directly bypasses addElem
		// and the bounding box.
		return polylineList;
	}

	/**
	 * 削除されていない線分・ポリゴンの配列。ない場合はnull
	 */
	public NIFPolyline[] getPolylineArray() {
		return getNifPolyline();
	}

	public NIFPolyline[] getNifPolyline() {
		return (NIFPolyline[])select(polylineList, -1, new NIFPolyline[0]);
	}

	/**
	 * レイヤの削除されていない線分・ポリゴン。ない場合はnull
	 */
	public NIFPolyline[] getNifPolyline(int layerCode) {
		// Any negative layer code selects all layers, since select filters by layer only when the
		// code is 0 or more.
		return (NIFPolyline[])select(polylineList, layerCode, new NIFPolyline[0]);
	}

	public NIFSymbol[] getNifSymbol() {
		return (NIFSymbol[])select(symbolList, -1, new NIFSymbol[0]);
	}

	public NIFSymbol[] getNifSymbol(int layerCode) {
		return (NIFSymbol[])select(symbolList, layerCode, new NIFSymbol[0]);
	}

	/**
	 * 削除されていない注記の配列。ない場合はnull
	 */
	public NIFAnnotation[] getAnnotationArray() {
		return getNifAnnotation();
	}

	public NIFAnnotation[] getNifAnnotation() {
		return (NIFAnnotation[])select(annotationList, -1, new NIFAnnotation[0]);
	}

	public NIFAnnotation[] getNifAnnotation(int layerCode) {
		return (NIFAnnotation[])select(annotationList, layerCode, new NIFAnnotation[0]);
	}

	/**
	 * 削除されていない要素(layerCodeが0以上ならそのレイヤだけ)を配列にする。ない場合はnull
	 */
	private static Object[] select(ArrayList list, int layerCode, Object[] type) {
		// Sized to the source list so it never has to grow. For example layerCode 3 over layers 1,
		// 3, 3 with the second one deleted yields only the third.
		ArrayList selected = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			NIFElem elem = (NIFElem)list.get(i);
			if (elem.isDeleted() || (layerCode >= 0 && elem.getLayerCode() != layerCode)) {
				continue;
			}
			selected.add(elem);
		}
		// An empty selection gives null, not a zero-length array.
		if (selected.isEmpty()) {
			return null;
		}
		// toArray with a zero-length typed array allocates a new array of that runtime type, which
		// is why the callers' casts to NIFPolyline[] and the others succeed; a plain Object[]
		// would fail the cast.
		return selected.toArray(type);
	}

	//////////////////////////////////////////////////////////////// 数える

	/**
	 * レイヤごとの削除されていない要素の数を加える
	 * @param count レイヤコードを添字とする配列
	 */
	public void getLayerCount(int[] count) {
		// Adds to whatever count already holds without clearing it, so several files can be summed
		// into one array; count must have an entry for every layer code present or the index
		// throws.
		for (int i = 0; i < elemList.size(); i++) {
			NIFElem elem = (NIFElem)elemList.get(i);
			if (elem.isDeleted() == false) {
				count[elem.getLayerCode()]++;
			}
		}
	}

	/**
	 * 種類と次元を指定して、レイヤごとの削除されていない要素の数を加える
	 * @param typeCode 要素の種類
	 * @param is3D 3次元の要素を数えるか
	 * @param count レイヤコードを添字とする配列
	 */
	public void getLayerCount(int typeCode, boolean is3D, int[] count) {
		// All three tests must hold, so TYPE_LINE with is3D false counts only 2D lines, and 2D and
		// 3D need separate calls.
		for (int i = 0; i < elemList.size(); i++) {
			NIFElem elem = (NIFElem)elemList.get(i);
			if (elem.isDeleted() == false && elem.getTypeCode() == typeCode && elem.is3D() == is3D) {
				count[elem.getLayerCode()]++;
			}
		}
	}

	/**
	 * レイヤごとの削除されていない3次元の要素の数を加える
	 */
	public void countElement3D(int[] count) {
		// Every kind is counted here, unlike the overload that takes a type.
		for (int i = 0; i < elemList.size(); i++) {
			NIFElem elem = (NIFElem)elemList.get(i);
			if (elem.isDeleted() == false && elem.is3D()) {
				count[elem.getLayerCode()]++;
			}
		}
	}

	/**
	 * 削除されていない3次元の要素の点の数
	 */
	public int countPoint3D() {
		// A line or polygon adds all of its vertices and a symbol adds one; annotations are not
		// counted. For example one 3D line of 5 points and two 3D symbols give 7.
		int count = 0;
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.isDeleted() == false && polyline.is3D()) {
				count += polyline.getCount();
			}
		}
		for (int i = 0; i < symbolList.size(); i++) {
			NIFSymbol symbol = (NIFSymbol)symbolList.get(i);
			if (symbol.isDeleted() == false && symbol.is3D()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 削除されていない線分・ポリゴンの頂点の数
	 * @param only3D 3次元の線分・ポリゴンだけを数えるか
	 */
	public int getVertexCount(boolean only3D) {
		// For example a 2D line of 4 points and a 3D polygon of 6 give 10, or 6 when only3D is
		// true.
		int count = 0;
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.isDeleted() == false && (only3D == false || polyline.is3D())) {
				count += polyline.getCount();
			}
		}
		return count;
	}

	//////////////////////////////////////////////////////////////// 編集

	/**
	 * レイヤの線分・ポリゴンをすべて削除する
	 */
	public void setPolylineDeleted(int layerCode) {
		// Matches on layer only, so polygons on that layer are marked deleted as well as lines,
		// and an element already deleted just stays deleted.
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.getLayerCode() == layerCode) {
				polyline.setDeleted(true);
			}
		}
	}

	/**
	 * XY平面上の長さが指定より短い線分を削除する(ポリゴンは残す)
	 */
	public void deleteShort2D(double length) {
		// The test is strict, so a line exactly length long is kept; polygons are never touched,
		// whatever their size.
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.isPolygon() == false && polyline.getLength2D() < length) {
				polyline.setDeleted(true);
			}
		}
	}

	/**
	 * 削除されていない線分・ポリゴンをXY平面上で近似する
	 * @return 除いた点の数
	 */
	public int approximate2D(double maxDistance) {
		// Each polyline reports how many points it removed and the counts are summed; deleted ones
		// are left as they are.
		int count = 0;
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.isDeleted() == false) {
				count += polyline.approximate2D(maxDistance);
			}
		}
		return count;
	}

	/**
	 * 線分・ポリゴンの座標を間隔に丸める
	 */
	public void roundDecimalPlace(double minInterval) {
		// Applies to every line and polygon, deleted ones included, and never to symbols or
		// annotations.
		for (int i = 0; i < polylineList.size(); i++) {
			((NIFPolyline)polylineList.get(i)).roundDecimalPlace(minInterval);
		}
	}

	/**
	 * すべての要素の表示の高さシフトを0にする
	 */
	public void clearUpShift() {
		// Resets every element, deleted ones included.
		for (int i = 0; i < elemList.size(); i++) {
			((NIFElem)elemList.get(i)).clearUpShift();
		}
	}

	/**
	 * 要素をすべて手放す
	 */
	public void delete() {
		// All four lists are cleared together so none keeps elements the others have dropped; the
		// bounding box, sheet rect and scales keep their values.
		elemList.clear();
		polylineList.clear();
		symbolList.clear();
		annotationList.clear();
	}

	//////////////////////////////////////////////////////////////// 処理へ送る

	/**
	 * 指定レイヤの削除されていない線分・ポリゴンを送る
	 * @param layers レイヤコードを添字とする対象の印
	 * @param only3D 3次元のものだけを送るか
	 */
	public void sendPolylineToProcessor(boolean[] layers, boolean only3D, PolylineProcessable processor) {
		// layers is indexed by layer code and must cover every layer present. Each kept polyline
		// sends itself, so the processor receives whatever form NIFPolyline hands over.
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.isDeleted() || layers[polyline.getLayerCode()] == false || (only3D && polyline.is3D() == false)) {
				continue;
			}
			polyline.sendPolylineToProcessor(processor);
		}
	}

	/**
	 * 指定レイヤの削除されていないシンボルの点を送る
	 * @param layers レイヤコードを添字とする対象の印
	 * @param only3D 3次元のものだけを送るか
	 */
	public void sendPointToProcessor(boolean[] layers, boolean only3D, PointProcessable processor) {
		for (int i = 0; i < symbolList.size(); i++) {
			NIFSymbol symbol = (NIFSymbol)symbolList.get(i);
			if (symbol.isDeleted() || layers[symbol.getLayerCode()] == false || (only3D && symbol.is3D() == false)) {
				continue;
			}
			// Each symbol becomes a new Point3d of its coordinates, with the symbol itself passed
			// along so the processor can trace the point back to it.
			processor.addPoint(new Point3d(symbol.getCoordX(), symbol.getCoordY(), symbol.getCoordZ()), symbol);
		}
	}

	//////////////////////////////////////////////////////////////// 検索・描画

	/**
	 * 表示中のレイヤの要素から、XY平面上で最も近い点(頂点、辺上の足、シンボル・注記の位置)を探す
	 * @param point 探す点
	 * @param type1Layer 表示中の線分のレイヤ
	 * @param type20Layer 表示中の注記のレイヤ
	 * @param type27Layer 表示中のシンボルのレイヤ
	 * @param type61Layer 表示中のポリゴンのレイヤ
	 * @return 見つからなければnull
	 */
	public NIFInfo searchNearestPoint(Point3d point, boolean[] type1Layer, boolean[] type20Layer,
			boolean[] type27Layer, boolean[] type61Layer) {
		// Hidden data never gives a hit, so a caller searching several files can pass every one
		// without checking first.
		if (isDrawable == false) {
			return null;
		}
		NIFInfo nifInfo = null;
		// Candidates are ranked by squared XY distance, which keeps the order of true distances
		// without a square root; the query point's z is passed to the foot test but never affects
		// the ranking.
		double minDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < elemList.size(); i++) {
			NIFElem elem = (NIFElem)elemList.get(i);
			if (elem.isDeleted()) {
				continue;
			}
			int layer = elem.getLayerCode();
			switch (elem.getTypeCode()) {
			case NIFInfo.TYPE_LINE:
			case NIFInfo.TYPE_POLYGON: {
				// Lines and polygons use separate layer arrays, so a layer can be searchable for
				// one kind but not the other.
				boolean[] shown = (elem.getTypeCode() == NIFInfo.TYPE_LINE) ? type1Layer : type61Layer;
				if (shown[layer] == false) {
					continue;
				}
				NIFPolyline polyline = (NIFPolyline)elem;
				int n = polyline.getCount();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				// Each vertex is tested, then the foot on the segment to the next vertex; the last
				// vertex has no next one, which is what j + 1 < n guards.
				for (int j = 0; j < n; j++) {
					double d = distance2(point, x[j], y[j]);
					// The strict comparison keeps the first point found when two are equally near.
					if (d < minDistance) {
						minDistance = d;
						// After the first hit the same NIFInfo is updated in place instead of a
						// new one being made for each better point.
						nifInfo = update(nifInfo, x[j], y[j], z[j], elem);
					}
					// The foot is left in static fields of Geom3d, so it is copied out at once,
					// before any other call could overwrite them, and only when the call returns
					// true.
					if (j + 1 < n && Geom3d.getFootSegment(point.x, point.y, point.z, x[j], y[j], z[j], x[j + 1], y[j + 1], z[j + 1])) {
						double footX = Geom3d.intersectionX;
						double footY = Geom3d.intersectionY;
						double footZ = Geom3d.intersectionZ;
						d = distance2(point, footX, footY);
						if (d < minDistance) {
							minDistance = d;
							nifInfo = update(nifInfo, footX, footY, footZ, elem);
						}
					}
				}
				break;
			}
			case NIFInfo.TYPE_SYMBOL:
			case NIFInfo.TYPE_ANNOTATION: {
				boolean[] shown = (elem.getTypeCode() == NIFInfo.TYPE_SYMBOL) ? type27Layer : type20Layer;
				if (shown[layer] == false) {
					continue;
				}
				NIFTuple tuple = (NIFTuple)elem;
				// Symbols and annotations offer only their own position as a candidate.
				double d = distance2(point, tuple.getCoordX(), tuple.getCoordY());
				if (d < minDistance) {
					minDistance = d;
					nifInfo = update(nifInfo, tuple.getCoordX(), tuple.getCoordY(), tuple.getCoordZ(), elem);
				}
				break;
			}
			default:
				break;
			}
		}
		// Null when no live element lies on a shown layer.
		return nifInfo;
	}

	/**
	 * Squared XY distance; for example point (0,0) and (3,4) give 25.
	 */
	private static double distance2(Point3d point, double x, double y) {
		double dx = x - point.x;
		double dy = y - point.y;
		return dx * dx + dy * dy;
	}

	private static NIFInfo update(NIFInfo nifInfo, double x, double y, double z, NIFElem elem) {
		// The first hit creates the result and later hits overwrite it.
		if (nifInfo == null) {
			return new NIFInfo(x, y, z, elem);
		}
		nifInfo.update(x, y, z, elem);
		return nifInfo;
	}

	/**
	 * 2次元の描画。縮小表示では塗りつぶしをしない
	 */
	public void draw2D(Rect2d r, boolean isSmallView, double[][] matrix, Graphics2D g2) {
		if (isDrawable == false) {
			return;
		}
		// Lines and polygons are drawn first and then symbols and annotations, so the points end
		// up on top; a null r draws everything without range tests.
		for (int i = 0; i < polylineList.size(); i++) {
			NIFPolyline polyline = (NIFPolyline)polylineList.get(i);
			if (polyline.isDeleted()) {
				continue;
			}
			// Polylines that do not meet r are skipped before any drawing work.
			if (r != null && r.isIntersectPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), false) == false) {
				continue;
			}
			// The third argument is true only outside small view.
			polyline.draw2D(r, false, isSmallView == false, matrix, g2);
		}
		for (int i = 0; i < symbolList.size(); i++) {
			drawTuple(r, (NIFTuple)symbolList.get(i), matrix, g2);
		}
		for (int i = 0; i < annotationList.size(); i++) {
			drawTuple(r, (NIFTuple)annotationList.get(i), matrix, g2);
		}
	}

	private static void drawTuple(Rect2d r, NIFTuple tuple, double[][] matrix, Graphics2D g2) {
		// Deleted tuples are skipped, and so are tuples outside r when r is given.
		if (tuple.isDeleted() || (r != null && r.isInsideOn(tuple.getCoordX(), tuple.getCoordY()) == false)) {
			return;
		}
		// Drawn as a point of radius DRAW_RADIUS with z 0, whatever the element's height.
		DrawUtil.drawPoint(tuple.getCoordX(), tuple.getCoordY(), 0, DRAW_RADIUS, matrix, g2);
	}

	//////////////////////////////////////////////////////////////// 書き出し

	/**
	 * ヘッダ(コード10:図郭、コード14:縮尺)を書く。図郭がなければ要素の範囲、縮尺がなければコード14は書かない
	 */
	public void writeNifHeader(PrintStream out, ColumnFormat intFormat, ColumnFormat keyFormat, ColumnFormat doubleFormat) {
		// The fallback is the XY extent of every element ever added, deleted ones included, since
		// the box only grows.
		Rect2d rect = sheetRect;
		if (rect == null) {
			rect = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
		}
		// コード10のレイヤ欄はキーコードの桁数(6桁)
		out.println(intFormat.format(10) + intFormat.format(6) + keyFormat.format(0) + intFormat.format(0)
				+ doubleFormat.format(rect.minX) + doubleFormat.format(rect.minY)
				+ doubleFormat.format(rect.maxX) + doubleFormat.format(rect.maxY));
		// Either positive value writes the line with both values; for example scales 500 and 0
		// write 500 and 0.
		if (scaleX > 0.0 || scaleY > 0.0) {
			out.println(intFormat.format(14) + intFormat.format(0) + keyFormat.format(0) + intFormat.format(0)
					+ doubleFormat.format(scaleX) + doubleFormat.format(scaleY));
		}
	}
}
