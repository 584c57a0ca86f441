/*
 * Holds every entity of one DXF layer in ten per-kind lists: polylines, points, lines, arcs,
 * circles, texts, inserts, solids, 3D faces and hatches. Each whole-layer operation walks those
 * lists one kind after another. Entities arrive through the add methods, addTuple or addEntity,
 * and most are tied back to this layer either by setDxfLayer or by receiving `this` in their
 * constructor. Deletion is a flag on each entity, so the lists never shrink, and each reader
 * decides for itself whether deleted or negative-colour entities count. Geometry edits, bounds,
 * barycentre, drawing, DXF and GXML output and NIF conversion are all delegated to the entity
 * classes, with the layer name passed along wherever the output needs it.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFLayer;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 
 * ■DXFデータのエンティティが登録される単位
 * ポリライン
 * ポイント
 * ライン
 * 円弧
 * 円
 * テキスト
 * 挿入
 * ソリッド
 * 3Dフェイス
 * ハッチング
 *
 */
public class DXFLayer implements Comparable, PolylineProcessable, PointProcessable {
	/** 既定のレイヤ名. */
	public static final String DEFAULT_LAYER_NAME = "0";
	/**
	 * The default maximum text length for the layer name is 31 characters.
	 */
	public static final int LAYER_NAME_MAX_TEXT_LENGTH_31 = 31;
	/** レイヤ名 */
	private String layerName;
	/** レイヤのカラー番号 */
	private int colorNumber;
	/** レイヤを構成するテーブルの整数値 defaultValue=0 GroupCode=70 */
	private int standardFlag70 = 0;
	/**
	 * AWT colour for this layer, filled lazily by draw2D and fill2D from
	 * DXFColor.getColor(colorNumber) the first time either is called with it null. setColorNumber
	 * does not clear it, so a colour change made after the first draw does not reach this cached
	 * value.
	 */
	private Color color2d;
	/** 線幅 default=-3 GroupCode=370 */
	private int lineWidth = -3;
	/** 線種 */
	private String lineKind;
	/** ポリラインのリスト. */
	private ArrayList polylineList = new ArrayList(1000);
	/** ポイントのリスト. */
	private ArrayList pointList = new ArrayList(1000);
	/** ラインのリスト. */
	private ArrayList lineList = new ArrayList(100);
	/** 円弧のリスト. */
	private ArrayList arcList = new ArrayList(10);
	/** 円のリスト. */
	private ArrayList circleList = new ArrayList(10);
	/** テキストのリスト. */
	private ArrayList textList = new ArrayList(100);
	/** 挿入のリスト. */
	private ArrayList insertList = new ArrayList(10);
	/** ソリッドのリスト. */
	private ArrayList solidList = new ArrayList(10);
	/**
	 * 3D faces of the layer; getCount3DFace, get3DFace and getTriPoint read this list directly,
	 * with no deleted-flag filter.
	 */
	private ArrayList faceList = new ArrayList(10); // 3d
	/**
	 * Hatches of the layer; each contributes several boundary polylines to bounds, barycentre and
	 * vertex counts rather than a single point.
	 */
	private ArrayList hatchList = new ArrayList(10);
	/** 参照データ。 */
	private DXFData dxfData;
	/**
	 * コンストラクタ
	 * @param layerName String
	 * @param colorNumber int
	 * @param standardFlag int
	 * @param dxfData DXFData
	 */
	public DXFLayer(String layerName, int colorNumber, int standardFlag, DXFData dxfData) {
		// Every argument is stored as given; the layer does not validate the name or flag here.
		this.layerName = layerName;
		this.colorNumber = colorNumber;
		standardFlag70 = standardFlag;
		this.dxfData = dxfData;
		// Colour 0 is still accepted and stored, but it is passed to Chk.wrt with the layer
		// context so such layers can be noticed.
		if (colorNumber == 0) {
			Chk.wrt("DXFLayer::DXFLayer colorNumber=" + colorNumber);
		}
	}

	/**
	 * レイヤ名で比較する.
	 */
	@Override
	public int compareTo(Object obj) {
		// A null argument makes the result 0, so such a layer sorts as equal to anything rather
		// than throwing; the case is only logged.
		if (obj == null) {
			ErrorLog.println("DXFLayer::compareTo null object");
			return 0;
		}

		// The cast throws ClassCastException if a non-DXFLayer is compared, because Comparable is
		// used raw here.
		DXFLayer that = (DXFLayer)obj;
		// A null name on either side also yields 0, so layers with null names compare equal to
		// every other layer.
		if (layerName == null) {
			ErrorLog.println("DXFLayer::compareTo null this layerName");
			return 0;
		} else if (that.layerName == null) {
			ErrorLog.println("DXFLayer::compareTo null that layerName");
			return 0;
		}

		// Plain String ordering: it is case-sensitive and compares UTF-16 code units, so "Z" sorts
		// before "a" and "10" before "9".
		return this.layerName.compareTo(that.layerName);
	}

	/**
	 * 
	 * @return String
	 */
	public String getLayerName() {
		return layerName;
	}

	/**
	 * 
	 * @return int
	 */
	public int getColorNumber() {
		return colorNumber;
	}

	/**
	 * 非表示レイヤ
	 * @return true. 非表示ならfalse
	 */
	public final boolean isDisplayLayer() {
		// A negative layer colour hides the layer outright, whatever standardFlag70 says.
		if (colorNumber < 0) {
			return false; // 非表示レイヤ
		} else if (standardFlag70 > 0) {
			// Any odd flag value hides the layer, for example 1, 3 or 5. An even value such as 4
			// or 6 falls through and the layer is shown.
			if (standardFlag70 % 2 == 1) {
				return false;
			}
			// Every case in this switch only breaks, so the decision for positive flags rests
			// entirely on the odd/even test above.
			switch (standardFlag70) {
				case 4:
				case 5:
				case 6:
				case 7:
					break;

			}
		}
		return true; // 表示する.
	}

	/**
	 * ポリラインの有無.
	 *  平面ポリライン＋３次元ポリラインの数.
	 * @return
	 */
	public boolean hasPolyline() {
		// An empty list short-circuits to false without touching any entity.
		int count = polylineList.size();
		if (count == 0) {
			return false;
		}
		// 非表示ポリラインを除外する.
		for (int i = 0; i < count; i++) {
			DXFPolyline polyline = (DXFPolyline)polylineList.get(i);
			if (polyline.isDisplayEntity()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ポイントの有無.
	 *  平面＋３次点の数.
	 * @return
	 */
	public boolean hasPoint() {
		int count = pointList.size();
		if (count == 0) {
			return false;
		}

		// 非表示ポイントを除外する.
		for (int i = 0; i < count; i++) {
			DXFPoint point = (DXFPoint)pointList.get(i);
			if (point.isDisplayEntity()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ポリラインのオブジェクト. 表示カラー. 削除済みを除く.
	 * @return int
	 */
	public int getCountPolyline() {
		// A polyline counts only when it is not deleted and its colour number is 0 or more. For
		// example, three polylines where one is deleted and one has colour -1 give 1.
		if (polylineList.size() == 0) {
			return 0;
		} else {
			Object[] polylines = polylineList.toArray();
			int count = 0;
			for (int i = 0; i < polylines.length; i++) {
				DXFPolyline polyline = (DXFPolyline)polylines[i];
				if (!polyline.isDeleted()) {
					if (polyline.getColorNumber() >= 0) {
						count++;
					}
				}
			}
			return count;
		}
	}

	/**
	 * 削除済みを除いて数える.その何番目のポリラインか
	 * @param index int
	 * @return DXFPolyline
	 */
	public DXFPolyline getPolyline(int index) {
		// The bound check uses the raw list size, which includes deleted entries. An index that
		// passes it can still miss once deleted entries are skipped, and then the null at the end
		// is returned.
		if (index < 0 || polylineList.size() <= index) {
			ErrorLog.println("DXFLayer::getPolyline index=" + index);
			return null;
		} else {
			Object[] polylines = polylineList.toArray();
			int count = 0;
			// The index counts only non-deleted polylines; negative-colour ones are counted here,
			// unlike in getCountPolyline. Trace for [A deleted, B, C] with index 1: A is skipped,
			// B leaves count at 0 and raises it to 1, and C matches with count 1, so C is
			// returned.
			for (int i = 0; i < polylines.length; i++) {
				DXFPolyline polyline = (DXFPolyline)polylines[i];
				if (polyline.isDeleted()) {
					continue;
				} else if (count == index) {
					return polyline;
				} else {
					count++;
				}
			}
			ErrorLog.println("DXFLayer::getPolyline not index=" + index);
			return null;
		}
	}

	/**
	 * 削除済みを除く.
	 * @param list ArrayList
	 */
	void getPolyline(ArrayList list) {
		// Appends the non-deleted polylines to the caller's list in stored order. The caller's
		// list is never cleared, so repeated calls accumulate.
		int count = polylineList.size();
		if (count > 0) {
			Object[] polylines = polylineList.toArray();
			for (int i = 0; i < count; i++) {
				DXFPolyline polyline = (DXFPolyline)polylines[i];
				if (!polyline.isDeleted()) {
					list.add(polyline);
				}
			}
		}
	}

	/**
	 * 削除済みを除く.
	 */
	public DXFPolyline[] getPolylineArray() {
		// Returns null, not an empty array, both when the list is empty and when every polyline is
		// filtered out. Callers such as isOverlapComplete check for null.
		if (polylineList.size() == 0) {
			return null;
		}

		Object[] objs = polylineList.toArray();
		ArrayList array = new ArrayList(objs.length);
		for (int i = 0; i < objs.length; i++) {
			DXFPolyline polyline = (DXFPolyline)objs[i];
			if (!polyline.isDeleted()) {
				// This is the same filter as getCountPolyline, so the array length equals that
				// count.
				if (polyline.getColorNumber() >= 0) {
					array.add(polyline);
				}
			}
		}
		if (array.isEmpty()) {
			return null;
		}

		// toArray on a raw list gives Object[], and arraycopy moves the references into a typed
		// DXFPolyline[] so callers need no casts.
		Object[] arrays = array.toArray();
		DXFPolyline[] polylines = new DXFPolyline[arrays.length];
		System.arraycopy(arrays, 0, polylines, 0, arrays.length);
		return polylines;
	}

	/**
	 * ポリゴンの数.
	 *  終点と始点が同じポリライン.
	 */
	public int getPolygon(ArrayList list) {
		// Adds each closed, visible polyline to the caller's list and returns how many were added
		// by this call, not the list's total size.
		int countPolygon = 0;
		if (polylineList.size() == 0) {
			return countPolygon;
		}

		Object[] objs = polylineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			DXFPolyline polyline = (DXFPolyline)objs[i];
			if (polyline.isDeleted() || polyline.getColorNumber() < 0) {
				continue;
			}

			// At least four vertices are required, so a closed figure needs three distinct corners
			// plus a repeat of the first. For example, a triangle stored as 4 points whose last
			// equals the first qualifies, while 3 points never do.
			int n = polyline.getCount();
			if (n >= 4) {
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				// Closure is an exact floating-point equality on x, y and z of the first and last
				// vertices. A last vertex that differs from the first by 1e-12 is not treated as
				// closed, and the polyline's own isClosed flag is not consulted.
				if (x[n - 1] == x[0] && y[n - 1] == y[0] && z[n - 1] == z[0]) {
					list.add(polyline);
					countPolygon++;
				}
			}
		}
		return countPolygon;
	}

	/**
	 * 削除済みを除く.
	 */
	public DXFPolyline[] getPolygonArray() {
		// This applies the same tests as getPolygon but collects the results into a typed array.
		// The result is null rather than empty when no polygon qualifies.
		if (polylineList.size() == 0) {
			return null;
		}

		Object[] objs = polylineList.toArray();
		ArrayList array = new ArrayList(objs.length);
		for (int i = 0; i < objs.length; i++) {
			DXFPolyline polyline = (DXFPolyline)objs[i];
			if (polyline.isDeleted() || polyline.getColorNumber() < 0) {
				continue;
			}
			int n = polyline.getCount();
			if (n >= 4) {
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				if (x[n - 1] == x[0] && y[n - 1] == y[0] && z[n - 1] == z[0]) {
					array.add(polyline);
				}
			}
		}
		if (array.isEmpty()) {
			return null;
		}

		Object[] arrays = array.toArray();
		DXFPolyline[] polylines = new DXFPolyline[arrays.length];
		System.arraycopy(arrays, 0, polylines, 0, arrays.length);
		return polylines;
	}

	/**
	 * 直線データが存在するか. 非表示カラーを除く.
	 */
	public boolean hasLine() {
		// Returns true at the first line for which isDisplayEntity holds. Deleted lines are not
		// filtered separately here.
		int count = lineList.size();
		if (count == 0) {
			return false;
		}
		// 非表示ラインを除外する.
		for (int i = 0; i < count; i++) {
			DXFLine line = (DXFLine)lineList.get(i);
			if (line.isDisplayEntity()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ラインするオブジェクトの数.
	 * @return
	 */
	public int getCountLine() {
		// Counts lines that are not deleted and have a colour of 0 or more; this count matches the
		// length of getLineArray.
		if (lineList.size() == 0) {
			return 0;
		} else {
			Object[] lines = lineList.toArray();
			int count = 0;
			for (int i = 0; i < lines.length; i++) {
				DXFLine line = (DXFLine)lines[i];
				if (!line.isDeleted()) {
					if (line.getColorNumber() >= 0) {
						count++;
					}
				}
			}
			return count;
		}
	}

	/**
	 * @param i int
	 * @return DXFLine
	 */
	public DXFLine getLine(int i) {
		// The index is a raw list position that includes deleted lines. An index outside 0..size-1
		// throws IndexOutOfBoundsException.
		return (DXFLine)lineList.get(i);
	}

	/**
	 * @param list ArrayList
	 */
	void getLine(ArrayList list) {
		// Copies non-deleted lines into the caller's list; negative-colour lines are kept, unlike
		// in getLineArray.
		int count = lineList.size();
		if (count > 0) {
			Object[] lines = lineList.toArray();
			for (int i = 0; i < count; i++) {
				DXFLine line = (DXFLine)lines[i];
				if (!line.isDeleted()) {
					list.add(line);
				}
			}
		}
	}

	/**
	 * 削除済み.非表示データを除く.
	 */
	public DXFLine[] getLineArray() {
		// The result is null for an empty list and also when every line is deleted or has a
		// negative colour.
		if (lineList.isEmpty()) {
			return null;
		}
		Object[] objs = lineList.toArray();
		ArrayList array = new ArrayList(objs.length);
		for (int i = 0; i < objs.length; i++) {
			DXFLine line = (DXFLine)objs[i];
			if (!line.isDeleted()) {
				if (line.getColorNumber() >= 0) {
					array.add(line);
				}
			}
		}
		if (array.isEmpty()) {
			return null;
		}

		Object[] arrays = array.toArray();
		DXFLine[] lines = new DXFLine[arrays.length];
		System.arraycopy(arrays, 0, lines, 0, arrays.length);
		return lines;
	}

	/**
	 * 削除済みを除く.
	 */
	public DXFText[] getTextArray() {
		// Only the deleted flag filters texts here, so negative-colour texts stay in the array,
		// unlike in getCountText.
		if (textList.isEmpty()) {
			return null;
		}

		Object[] objs = textList.toArray();
		ArrayList array = new ArrayList(objs.length);
		for (int i = 0; i < objs.length; i++) {
			DXFText text = (DXFText)objs[i];
			if (!text.isDeleted()) {
				array.add(objs[i]);
			}
		}

		if (array.isEmpty()) {
			return null;
		}

		Object[] arrays = array.toArray();
		DXFText[] texts = new DXFText[arrays.length];
		System.arraycopy(arrays, 0, texts, 0, arrays.length);
		return texts;
	}

	/**
	 *
	 * @return int
	 */
	public int getCountPoint() {
		// Counts points that are not deleted and have a colour of 0 or more; this count matches
		// the length of getPointArray.
		if (pointList.size() == 0) {
			return 0;
		} else {
			Object[] points = pointList.toArray();
			int count = 0;
			for (int i = 0; i < points.length; i++) {
				DXFPoint point = (DXFPoint)points[i];
				if (!point.isDeleted()) {
					if (point.getColorNumber() >= 0) {
						count++;
					}
				}
			}
			return count;
		}
	}

	/**
	 * @param i int
	 * @return DXFPoint
	 */
	DXFPoint getPoint(int i) {
		// The index is a raw list position that includes deleted points.
		return (DXFPoint)pointList.get(i);
	}

	/**
	 *
	 * @param list ArrayList
	 */
	void getPoint(ArrayList list) {
		// Every point is copied, including deleted ones; no flag is checked.
		int count = pointList.size();
		if (count > 0) {
			Object[] points = pointList.toArray();
			for (int i = 0; i < count; i++) {
				list.add(points[i]);
			}
		}
	}

	/**
	 */
	public DXFPoint[] getPointArray() {
		// The result is null when the list is empty or when no point passes both the deleted and
		// the colour test.
		if (pointList.size() == 0) {
			return null;
		}

		Object[] objs = pointList.toArray();
		ArrayList array = new ArrayList(objs.length);
		for (int i = 0; i < objs.length; i++) {
			DXFPoint point = (DXFPoint)objs[i];
			if (!point.isDeleted()) {
				if (point.getColorNumber() >= 0) {
					array.add(point);
				}
			}
		}
		if (array.isEmpty()) {
			return null;
		}

		Object[] arrays = array.toArray();
		DXFPoint[] points = new DXFPoint[arrays.length];
		System.arraycopy(arrays, 0, points, 0, arrays.length);
		return points;
	}

	/**
	 * 円のオブジェクトの数.
	 * @return
	 */
	int getCountCircle() {
		// This is the raw list size, so deleted and negative-colour circles are included.
		return circleList.size();
	}

	/**
	 * @param i int
	 * @return DXFCircle
	 */
	DXFCircle getCircle(int i) {
		return (DXFCircle)circleList.get(i);
	}

	/**
	 * 削除済みを除く.
	 * @param list ArrayList
	 */
	void getCircle(ArrayList list) {
		// Only the deleted flag is checked here; colour is not.
		int count = circleList.size();
		if (count > 0) {
			Object[] circles = circleList.toArray();
			for (int i = 0; i < circles.length; i++) {
				DXFCircle circle = (DXFCircle)circles[i];
				if (!circle.isDeleted()) {
					list.add(circle);
				}
			}
		}
	}

	/**
	 */
	public DXFCircle[] getCircleArray() {
		// Keeps circles that are not deleted and have a colour of 0 or more; the result is null if
		// none remain.
		if (circleList.size() == 0) {
			return null;
		}

		Object[] objs = circleList.toArray();
		ArrayList array = new ArrayList(objs.length);
		for (int i = 0; i < objs.length; i++) {
			DXFCircle circle = (DXFCircle)objs[i];
			if (!circle.isDeleted()) {
				if (circle.getColorNumber() >= 0) {
					array.add(circle);
				}
			}
		}
		if (array.isEmpty()) {
			return null;
		}

		Object[] arrays = array.toArray();
		DXFCircle[] circles = new DXFCircle[arrays.length];
		System.arraycopy(arrays, 0, circles, 0, arrays.length);
		return circles;
	}

	/**
	 * 円弧のオブジェクトの数.
	 *  削除されたたものも数に入る.
	 * @return
	 */
	int getCountArc() {
		// The raw size is used, so it matches the index range of getArc(int).
		return arcList.size();
	}

	/**
	 * @param i int
	 * @return DXFArc
	 */
	DXFArc getArc(int i) {
		return (DXFArc)arcList.get(i);
	}

	/**
	 * 削除されたものも配列に入る.
	 */
	public DXFArc[] getArcArray() {
		// The whole list is copied unfiltered into a typed array. The result is null only when the
		// list is empty.
		if (arcList.isEmpty()) {
			return null;
		}

		Object[] objs = arcList.toArray();
		DXFArc[] arcs = new DXFArc[objs.length];
		System.arraycopy(objs, 0, arcs, 0, objs.length);
		return arcs;
	}

	/**
	 * 削除済みを除く.
	 * @param list ArrayList
	 */
	void getArc(ArrayList list) {
		// Unlike getArcArray, this skips deleted arcs.
		int count = arcList.size();
		if (count > 0) {
			Object[] objs = arcList.toArray();
			for (int i = 0; i < objs.length; i++) {
				DXFArc arc = (DXFArc)objs[i];
				if (!arc.isDeleted()) {
					list.add(arc);
				}
			}
		}
	}

	/**
	 * テキストのオブジェクトの数 削除済み、非表示カラーを除く.
	 * @return int
	 */
	public int getCountText() {
		// This count feeds countEntity and the report lines. Negative-colour and deleted texts are
		// therefore left out of those totals, while every other kind there uses its raw list size.
		if (textList.size() == 0) {
			return 0;
		} else {
			Object[] objs = textList.toArray();
			int count = 0;
			for (int i = 0; i < objs.length; i++) {
				DXFText text = (DXFText)objs[i];
				if (!text.isDeleted()) {
					if (text.getColorNumber() >= 0) {
						count++;
					}
				}
			}
			return count;
		}
	}

	/**
	 * @param index
	 * @return DXFText
	 */
	DXFText getText(int index) {
		// Works like getPolyline(int): the index counts only non-deleted texts. A negative or
		// too-large index falls through to the log and returns null instead of throwing.
		Object[] objs = textList.toArray();
		int count = 0;
		for (int i = 0; i < objs.length; i++) {
			DXFText text = (DXFText)objs[i];
			if (text.isDeleted()) {
				continue;
			} else if (count == index) {
				return text;
			} else {
				count++;
			}
		}
		ErrorLog.println("DXFLayer::getText index=" + index);
		return null;
	}

	/**
	 * @param list ArrayList
	 */
	void getText(ArrayList list) {
		// Copies non-deleted texts whatever their colour.
		int count = textList.size();
		if (count > 0) {
			Object[] objs = textList.toArray();
			for (int i = 0; i < objs.length; i++) {
				DXFText text = (DXFText)objs[i];
				if (!text.isDeleted()) {
					list.add(text);
				}
			}
		}
	}

	/**
	 * @param list ArrayList
	 */
	void getTextVisible(ArrayList list) {
		// カラーがマイナスは除く.
		if (colorNumber < 0) {
			// When the layer colour is negative, none of its texts are returned, even visible
			// ones.
			return;
		}

		// The remaining texts must be non-deleted and have a colour of 0 or more to be added to
		// the caller's list.
		int count = textList.size();
		if (count > 0) {
			Object[] objs = textList.toArray();
			for (int i = 0; i < objs.length; i++) {
				DXFText text = (DXFText)objs[i];
				if (!text.isDeleted()) {
					if (text.getColorNumber() >= 0) {
						list.add(text);
					}
				}
			}
		}
	}

	/**
	 * @return int
	 */
	int getCountInsert() {
		// Raw size, deleted inserts included; it matches the index range of getInsert(int).
		return insertList.size();
	}

	/**
	 * @param i int
	 * @return DXFInsert
	 */
	DXFInsert getInsert(int i) {
		return (DXFInsert)insertList.get(i);
	}

	/**
	 * @param list ArrayList
	 */
	void getSolid(ArrayList list) {
		// Every solid is copied, including deleted ones.
		int count = solidList.size();
		if (count > 0) {
			Object[] solids = solidList.toArray();
			for (int i = 0; i < count; i++) {
				list.add(solids[i]);
			}
		}
	}

	/**
	 * @param list ArrayList
	 */
	void get3DFace(ArrayList list) {
		// Every 3D face is copied, including deleted ones.
		int count = faceList.size();
		if (count > 0) {
			Object[] faces = faceList.toArray();
			for (int i = 0; i < count; i++) {
				list.add(faces[i]);
			}
		}
	}

	/**
	 */
	public DXF3DFace[] get3DFace() {
		// Unfiltered typed copy of the faces; null only when there are none, which getTriPoint
		// relies on.
		if (faceList.isEmpty()) {
			return null;
		}

		Object[] faces = faceList.toArray();
		DXF3DFace[] array = new DXF3DFace[faces.length];
		System.arraycopy(faces, 0, array, 0, faces.length);
		return array;
	}

	/**
	 * @param list ArrayList
	 */
	void getHatch(ArrayList list) {
		// Every hatch is copied, including deleted ones.
		int count = hatchList.size();
		if (count > 0) {
			Object[] objs = hatchList.toArray();
			for (int i = 0; i < count; i++) {
				list.add(objs[i]);
			}
		}
	}

	/**
	 * @param colorNumber int
	 */
	public void setColorNumber(int colorNumber) {
		// Only the number changes. An already cached color2d keeps the colour of the old number.
		this.colorNumber = colorNumber;
	}

	/**
	 * @param polyline DXFPolyline
	 */
	public void addPolyline(DXFPolyline polyline) {
		// The polyline is bound to this layer before it is stored, so it can reach the layer from
		// then on.
		polyline.setDxfLayer(this);
		polylineList.add(polyline);
	}

	/**
	 * @param polyline3d Polyline3d
	 * @return DXFPolyline
	 */
	public DXFPolyline addPolyline(Polyline3d polyline3d) {
		// A polyline counts as 3D when its elevation is defined, and it stays closed exactly when
		// the source is closed. The value 256 is passed in the slot that the colour parameter
		// takes in addPolygon(Polyline3d, int).
		boolean is3d = !polyline3d.isUndefElevation();
		boolean isClosed = polyline3d.isClosed();
		DXFPolyline dxfPolyline = new DXFPolyline(polyline3d, is3d, isClosed,
				256, 0.0);
		dxfPolyline.setDxfLayer(this);
		polylineList.add(dxfPolyline);
		return dxfPolyline;
	}

	/**
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		// Same construction as addPolyline(Polyline3d), used as the PolylineProcessable callback.
		// The obj argument is not used.
		boolean is3d = !polyline3d.isUndefElevation();
		boolean isClosed = polyline3d.isClosed();
		DXFPolyline dxfPolyline = new DXFPolyline(polyline3d, is3d, isClosed,
				256, 0.0);
		dxfPolyline.setDxfLayer(this);
		polylineList.add(dxfPolyline);
	}

	/**
	 * @param polyline3d Polyline3d
	 * @param lineKindFlag String
	 * @param set70 int
	 * @return DXFPolyline
	 */
	public DXFPolyline addPolyline(Polyline3d polyline3d, String lineKindFlag, int set70) {
		boolean is3d = !polyline3d.isUndefElevation();
		boolean isClosed = polyline3d.isClosed();
		// set70 goes into the position that the other overloads fill with 256.
		DXFPolyline dxfPolyline = new DXFPolyline(polyline3d, is3d, isClosed, set70, 0.0);
		dxfPolyline.setDxfLayer(this);
		polylineList.add(dxfPolyline);
		return dxfPolyline;
	}

	/**
	 * @param polyline3d Polyline3d
	 * @param is3d boolean
	 * @param obj Object
	 */
	public void addPolyline(Polyline3d polyline3d, boolean is3d, Object obj) {
		// The caller decides is3d here instead of it being derived from the elevation.
		boolean isClosed = polyline3d.isClosed();
		DXFPolyline dxfPolyline = new DXFPolyline(polyline3d, is3d, isClosed,
				256, 0.0);
		dxfPolyline.setDxfLayer(this);
		polylineList.add(dxfPolyline);
	}

	/**
	 * @param polyline3d Polyline3d
	 */
	public void addPolygon(Polyline3d polyline3d) {
		boolean is3d = !polyline3d.isUndefElevation();
		// The polygon is forced closed (true) even if the source polyline3d is not closed.
		DXFPolyline dxfPolygon = new DXFPolyline(polyline3d, is3d, true, 256, 0.0);
		dxfPolygon.setDxfLayer(this);
		polylineList.add(dxfPolygon);
	}

	/**
	 * 非表示カラーでも作る.
	 * @param polyline3d Polyline3d
	 * @param colorNumber int
	 */
	public void addPolygon(Polyline3d polyline3d, int colorNumber) {
		boolean is3d = !polyline3d.isUndefElevation();
		// The given colour is used unchanged. A negative value makes the polygon invisible to the
		// count and array methods that filter on colour, yet it is still stored.
		DXFPolyline dxfPolygon = new DXFPolyline(polyline3d, is3d, true, colorNumber, 0.0);
		dxfPolygon.setDxfLayer(this);
		polylineList.add(dxfPolygon);
	}

	/**
	 * @param point DXFPoint
	 * @param obj Object
	 */
	public void addPoint(DXFPoint point, Object obj) {
		// The point is stored as given. Unlike the coordinate overloads, nothing here ties it to
		// this layer.
		pointList.add(point);
	}

	/**
	 * @param x double
	 * @param y double
	 * @param z double
	 * @param obj Object
	 */
	public void addPoint(double x, double y, double z, Object obj) {
		// A new point is built with the value 256 and this layer; obj is not used.
		pointList.add(new DXFPoint(x, y, z, 256, this));
	}

	/**
	 * @param point3d Point3d
	 * @param obj Object
	 */
	@Override
	public void addPoint(Point3d point3d, Object obj) {
		// Implements PointProcessable by copying the Point3d coordinates into a new DXFPoint, so
		// later changes to point3d do not reach the layer.
		pointList.add(new DXFPoint(point3d.x, point3d.y, point3d.z, 256, this));
	}

	/**
	 * @param text DXFText
	 */
	public void addText(DXFText text) {
		// It is stored first and then linked to this layer.
		textList.add(text);
		text.setDxfLayer(this);
	}

	/**
	 * @param tuple DXFTuple
	 */
	public void addTuple(DXFTuple tuple) {
		// The instanceof tests run in this order and the first match decides the list, so an
		// object matching several tests goes into the earliest matching list.
		if (tuple instanceof DXFArc) {
			arcList.add((DXFArc)tuple);
		} else if (tuple instanceof DXFCircle) {
			circleList.add((DXFCircle)tuple);
		} else if (tuple instanceof DXFInsert) {
			insertList.add((DXFInsert)tuple);
		} else if (tuple instanceof DXFPoint) {
			pointList.add((DXFPoint)tuple);
		} else if (tuple instanceof DXFText) {
			textList.add((DXFText)tuple);
		} else {
			// An unrecognised tuple is logged, and the early return keeps it out of every list and
			// unlinked from this layer.
			ErrorLog.println("DXFLayer::addTuple unknown " + tuple);
			return;
		}
		// Reached only after the tuple was stored, so every stored tuple is linked to this layer.
		tuple.setDxfLayer(this);
	}

	/**
	 * @param initX double
	 * @param initY double
	 * @param initZ double
	 * @param radius double
	 * @param angleP double
	 * @param angleQ double
	 * @param keyColor int
	 */
	public void addArc(double initX, double initY, double initZ, double radius, double angleP,
			double angleQ, int keyColor) {
		// The arc gets this layer through its constructor, so no setDxfLayer call follows.
		arcList.add(new DXFArc(initX, initY, initZ, radius, angleP, angleQ, keyColor, this));
	}

	/**
	 * @param coordX double
	 * @param coordY double
	 * @param elevation double
	 * @param radius double
	 * @param keyColor int
	 * @return DXFCircle
	 */
	public DXFCircle addCircle(double coordX, double coordY, double elevation, double radius,
			int keyColor) {
		// The new circle is returned so the caller can go on configuring it.
		DXFCircle circle = new DXFCircle(coordX, coordY, elevation, radius, keyColor, this);
		circleList.add(circle);
		return circle;
	}

	/**
	 * @param text String
	 * @param coordX double
	 * @param coordY double
	 * @param elevation double
	 * @param scaleX double
	 * @param scaleY double
	 * @param keyColor int
	 */
	public void addInsert(String text, double coordX, double coordY, double elevation,
			double scaleX, double scaleY, int keyColor) {
		// The first argument is the insert's text and the last is this layer.
		DXFInsert insert = new DXFInsert(text, coordX, coordY, elevation, scaleX, scaleY, keyColor,
				this);
		insertList.add(insert);
	}


	/**
	 * @param initX double
	 * @param initY double
	 * @param initZ double
	 * @param termX double
	 * @param termY double
	 * @param termZ double
	 */
	public void addLine(double initX, double initY, double initZ, double termX, double termY,
			double termZ) {
		// This overload uses 256 as the colour argument; the seven-argument overload takes it from
		// the caller.
		lineList.add(new DXFLine(initX, initY, initZ, termX, termY, termZ,
				256, this));
	}

	/**
	 * @param initX double
	 * @param initY double
	 * @param initZ double
	 * @param termX double
	 * @param termY double
	 * @param termZ double
	 * @param keyColor int
	 * @return DXFLine
	 */
	public DXFLine addLine(double initX, double initY, double initZ, double termX, double termY,
			double termZ, int keyColor) {
		// The created line is returned so the caller can adjust it further.
		DXFLine line = new DXFLine(initX, initY, initZ, termX, termY, termZ, keyColor, this);
		lineList.add(line);
		return line;
	}

	/**
	 * 4点のソリッドを追加する.
	 * @param colorNumber int
	 */
	public void addSolid(double p1X, double p1Y, double p1Z, double p2X, double p2Y, double p2Z,
			double p3X, double p3Y, double p3Z, double p4X, double p4Y, double p4Z, int colorNumber) {
		// Four corners are stored in the order given together with the caller's colour.
		solidList.add(new DXFSolid(p1X, p1Y, p1Z, p2X, p2Y, p2Z, p3X, p3Y, p3Z, p4X, p4Y, p4Z,
				colorNumber, this));
	}

	/**
	 * 4頂点の3Dフェイスを追加する.
	 * @param colorNumber int
	 */
	public void add3DFace(double corner1X, double corner1Y, double corner1Z, double corner2X,
			double corner2Y, double corner2Z, double corner3X, double corner3Y, double corner3Z,
			double corner4X, double corner4Y, double corner4Z, int colorNumber) {
		// Four corners are stored in argument order; getTriPoint later reads them through the
		// face.
		faceList.add(new DXF3DFace(corner1X, corner1Y, corner1Z, corner2X, corner2Y, corner2Z,
				corner3X, corner3Y, corner3Z, corner4X, corner4Y, corner4Z, colorNumber, this));
	}

	/**
	 * @param hatch DXFHatch.
	 */
	void addHatch(DXFHatch hatch) {
		// The hatch is stored, then linked to this layer.
		hatchList.add(hatch);
		hatch.setDxfLayer(this);
	}

	/**
	 * 書き込むときのエンティティの総数を返す.
	 * @param graceFlag
	 * @return
	 */
	public int countEntity(boolean graceFlag) {
		// Each kind's size is passed through Util.getCount80 with graceFlag. writeToFile applies
		// the same call to the same list sizes, except for texts, where this total uses
		// getCountText rather than the raw list size.
		int count = 0;
		// Deleted entities are included in these raw sizes, even though writeToFile skips them.
		count += Util.getCount80(polylineList.size(), graceFlag);
		count += Util.getCount80(pointList.size(), graceFlag);
		count += Util.getCount80(lineList.size(), graceFlag);
		count += Util.getCount80(arcList.size(), graceFlag);
		count += Util.getCount80(circleList.size(), graceFlag);
		count += Util.getCount80(insertList.size(), graceFlag);
		count += Util.getCount80(getCountText(), graceFlag);
		count += Util.getCount80(solidList.size(), graceFlag);
		count += Util.getCount80(faceList.size(), graceFlag);
		count += Util.getCount80(hatchList.size(), graceFlag);
		return count;
	}

	/**
	 * レイヤ毎のエンティティを吐き出す.
	 * @param pout PrintStream
	 * @param dxfData DXFData
	 * @param decimal Decimals
	 * @param writeInsert true. 挿入を書き出す.
	 * @param graceFlag
	 */
	public void writeToFile(PrintStream pout, DXFData dxfData, Decimals decimal,
			boolean writeInsert, boolean graceFlag) {
		// Kinds are written in a fixed order: polylines, points, lines, arcs, circles, solids,
		// faces, hatches, inserts, then texts. Only the first Util.getCount80(length, graceFlag)
		// entries of each list are visited.
		Object[] polylineArr = this.polylineList.toArray();
		int countPolyline = Util.getCount80(polylineArr.length, graceFlag);
		for (int i = 0; i < countPolyline; i++) {
			DXFPolyline polyline = (DXFPolyline)polylineArr[i];
			// Deleted entities are skipped without touching the write counter, so dxfData's count
			// reflects only what was actually printed.
			if (!polyline.isDeleted()) {
				polyline.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] pointArr = this.pointList.toArray();
		int countPoint = Util.getCount80(pointArr.length, graceFlag);
		for (int i = 0; i < countPoint; i++) {
			DXFPoint point = (DXFPoint)pointArr[i];
			if (!point.isDeleted()) {
				// Points are written through DXFWriteUtil with this layer's name and the point's
				// own colour, instead of by a method on the point.
				DXFWriteUtil.writePoint(point.getCoordX(), point.getCoordY(), point.getCoordZ(),
						layerName, point.getColorNumber(), decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] lineArr = this.lineList.toArray();
		int countLine = Util.getCount80(lineArr.length, graceFlag);
		for (int i = 0; i < countLine; i++) {
			DXFLine line = (DXFLine)lineArr[i];
			if (!line.isDeleted()) {
				line.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] arcArr = this.arcList.toArray();
		int countArc = Util.getCount80(arcArr.length, graceFlag);
		for (int i = 0; i < countArc; i++) {
			DXFArc arc = (DXFArc)arcArr[i];
			if (!arc.isDeleted()) {
				arc.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] circleArr = this.circleList.toArray();
		int countCircle = Util.getCount80(circleArr.length, graceFlag);
		for (int i = 0; i < countCircle; i++) {
			DXFCircle circle = (DXFCircle)circleArr[i];
			if (!circle.isDeleted()) {
				circle.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] solidArr = this.solidList.toArray();
		int countSolid = Util.getCount80(solidArr.length, graceFlag);
		for (int i = 0; i < countSolid; i++) {
			DXFSolid solid = (DXFSolid)solidArr[i];
			if (!solid.isDeleted()) {
				solid.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] faceArr = this.faceList.toArray();
		int countFace = Util.getCount80(faceArr.length, graceFlag);
		for (int i = 0; i < countFace; i++) {
			DXF3DFace face = (DXF3DFace)faceArr[i];
			if (!face.isDeleted()) {
				face.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		Object[] hatchArr = this.hatchList.toArray();
		int countHatch = Util.getCount80(hatchArr.length, graceFlag);
		for (int i = 0; i < countHatch; i++) {
			DXFHatch hatch = (DXFHatch)hatchArr[i];
			if (!hatch.isDeleted()) {
				hatch.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}

		// Inserts are written only when writeInsert is true. Otherwise they are left out of the
		// file and only a Chk.wrt note is made if the layer had any.
		if (writeInsert) {
			Object[] insertArr = insertList.toArray();
			int countInsert = Util.getCount80(insertArr.length, graceFlag);
			for (int i = 0; i < countInsert; i++) {
				DXFInsert insert = (DXFInsert)insertArr[i];
				if (!insert.isDeleted()) {
					insert.writeToFile(layerName, decimal, pout);
					dxfData.incrementWriteCount();
				}
			}
		} else {
			Object[] insertArr = insertList.toArray();
			// toArray never returns null, so the length test is what matters here.
			if (insertArr != null && insertArr.length > 0) {
				Chk.wrt("DXFLayer::writeToFile skip write insert layerName=" + layerName);
			}
		}

		Object[] textArr = this.textList.toArray();
		int countText = Util.getCount80(textArr.length, graceFlag);
		for (int i = 0; i < countText; i++) {
			DXFText text = (DXFText)textArr[i];
			if (!text.isDeleted()) {
				text.writeToFile(layerName, decimal, pout);
				dxfData.incrementWriteCount();
			}
		}
	}

	/**
	 * ポリラインをGXMLに書き出す.
	 * @param out PrintStream
	 * @param indent int
	 * @param dxfData DXFData
	 * @param graceFlag boolean
	 */
	public void writeToGxml(PrintStream out, int indent, DXFData dxfData, boolean graceFlag) {
		// Only polylines are exported to GXML; other kinds are ignored. Each one is written one
		// indent level deeper than the given indent.
		Object[] polylineArr = this.polylineList.toArray();
		int countPolyline = Util.getCount80(polylineArr.length, graceFlag);
		for (int i = 0; i < countPolyline; i++) {
			DXFPolyline polyline = (DXFPolyline)polylineArr[i];
			if (!polyline.isDeleted()) {
				polyline.getPolyline3d().writeToGxml(out, indent + 1);
				dxfData.incrementWriteCount();
			}
		}
	}

	/**
	 * @param reportable Reportable
	 */
	public void reportCount(Reportable reportable) {
		// Builds one comma-separated line: name, colour, then counts of polylines, points, lines,
		// arcs, circles, texts, inserts, solids, faces and hatches. For example, layer "0" with
		// colour 7 and three lines gives "0,7,0,0,3,0,0,0,0,0,0,0".
		StringBuffer buffer = new StringBuffer();
		buffer.append(layerName);
		buffer.append(',');
		buffer.append(colorNumber);
		buffer.append(',');
		buffer.append(polylineList.size());
		buffer.append(',');
		buffer.append(pointList.size());
		buffer.append(',');
		buffer.append(lineList.size());
		buffer.append(',');
		buffer.append(arcList.size());
		buffer.append(',');
		buffer.append(circleList.size());
		buffer.append(',');
		// The text count excludes deleted and negative-colour texts, while the other counts are
		// raw list sizes that include deleted entities.
		buffer.append(getCountText());
		buffer.append(',');
		buffer.append(insertList.size());
		buffer.append(',');
		buffer.append(solidList.size());
		buffer.append(',');
		buffer.append(faceList.size());
		buffer.append(',');
		buffer.append(hatchList.size());
		reportable.report(Reportable.REPORT, buffer.toString());
	}

	/**
	 * @param pout PrintStream
	 */
	public void printCount(PrintStream pout) {
		// Same field order and counting rules as reportCount, but printed straight to the stream.
		StringBuffer buffer = new StringBuffer();
		buffer.append(layerName);
		buffer.append(',');
		buffer.append(colorNumber);
		buffer.append(',');
		buffer.append(polylineList.size());
		buffer.append(',');
		buffer.append(pointList.size());
		buffer.append(',');
		buffer.append(lineList.size());
		buffer.append(',');
		buffer.append(arcList.size());
		buffer.append(',');
		buffer.append(circleList.size());
		buffer.append(',');
		buffer.append(getCountText());
		buffer.append(',');
		buffer.append(insertList.size());
		buffer.append(',');
		buffer.append(solidList.size());
		buffer.append(',');
		buffer.append(faceList.size());
		buffer.append(',');
		buffer.append(hatchList.size());
		pout.println(buffer.toString());
	}

	/**
	 * 重心を計算する.
	 * @param barycenter BaryCenter
	 */
	void calcBaryCenter(BaryCenter barycenter) {
		// Every entity, deleted or not, feeds the barycentre, except texts. Polylines and hatch
		// boundaries add their own vertices through Polyline3d.calcBaryCenter.
		Object[] polylines = polylineList.toArray();
		for (int i = 0; i < polylines.length; i++) {
			Polyline3d polyline3d = ((DXFPolyline)polylines[i]).getPolyline3d();
			polyline3d.calcBaryCenter(barycenter);
		}

		Object[] points = pointList.toArray();
		int pointCount = points.length;
		for (int i = 0; i < pointCount; i++) {
			DXFPoint point = (DXFPoint)points[i];
			barycenter.addPoint(point.getCoordX(), point.getCoordY(), point.getCoordZ());
		}

		Object[] lines = lineList.toArray();
		int lineCount = lines.length;
		for (int i = 0; i < lineCount; i++) {
			DXFLine line = (DXFLine)lines[i];
			// Both end points of each line are added, so a line weighs twice as much as a point.
			barycenter.addPoint(line.getInitX(), line.getInitY(), line.getInitZ());
			barycenter.addPoint(line.getTermX(), line.getTermY(), line.getTermZ());
		}

		Object[] arcs = arcList.toArray();
		int arcCount = arcs.length;
		for (int i = 0; i < arcCount; i++) {
			DXFArc arc = (DXFArc)arcs[i];
			// Arcs, circles and inserts contribute only their centre or insertion point, not
			// points along their shape.
			barycenter.addPoint(arc.getCoordX(), arc.getCoordY(), arc.getCoordZ());
		}

		Object[] circles = circleList.toArray();
		int circleCount = circles.length;
		for (int i = 0; i < circleCount; i++) {
			DXFCircle circle = (DXFCircle)circles[i];
			barycenter.addPoint(circle.getCoordX(), circle.getCoordY(), circle.getCoordZ());
		}

		Object[] inserts = insertList.toArray();
		int insertCount = inserts.length;
		for (int i = 0; i < insertCount; i++) {
			DXFInsert insert = (DXFInsert)inserts[i];
			barycenter.addPoint(insert.getCoordX(), insert.getCoordY(), insert.getCoordZ());
		}

		Object[] texts = textList.toArray();
		int textCount = texts.length;
		for (int i = 0; i < textCount; i++) {
			DXFText text = (DXFText)texts[i];
			// Deleted texts are the only deleted entities left out of the barycentre.
			if (text.isDeleted()) {
				continue;
			}
			barycenter.addPoint(text.getCoordX(), text.getCoordY(), text.getCoordZ());
		}

		Object[] solids = solidList.toArray();
		int countSolid = solids.length;
		for (int i = 0; i < countSolid; i++) {
			DXFSolid solid = (DXFSolid)solids[i];
			// Four corners per solid are added, read with the true argument to getX, getY and
			// getZ.
			barycenter.addPoint(solid.getX(0, true), solid.getY(0, true), solid.getZ(0, true));
			barycenter.addPoint(solid.getX(1, true), solid.getY(1, true), solid.getZ(1, true));
			barycenter.addPoint(solid.getX(2, true), solid.getY(2, true), solid.getZ(2, true));
			barycenter.addPoint(solid.getX(3, true), solid.getY(3, true), solid.getZ(3, true));
		}

		Object[] faces = faceList.toArray();
		int countFace = faces.length;
		for (int i = 0; i < countFace; i++) {
			DXF3DFace face = (DXF3DFace)faces[i];
			barycenter.addPoint(face.getX(0), face.getY(0), face.getZ(0));
			barycenter.addPoint(face.getX(1), face.getY(1), face.getZ(1));
			barycenter.addPoint(face.getX(2), face.getY(2), face.getZ(2));
			barycenter.addPoint(face.getX(3), face.getY(3), face.getZ(3));
		}

		Object[] hathes = hatchList.toArray();
		for (int i = 0; i < hathes.length; i++) {
			DXFHatch hatch = (DXFHatch)hathes[i];
			Polyline3d[] polyline3ds = hatch.getPolyline3d();
			// A hatch adds the vertices of each of its boundary polylines.
			for (int j = 0; j < polyline3ds.length; j++) {
				Polyline3d polyline = polyline3ds[j];
				polyline.calcBaryCenter(barycenter);
			}
		}
	}

	/**
	 * 削除済みを除いた文字高の平均.
	 * @return double
	 */
	double getTextHeightAvarage() {
		// An empty list returns 0 before the division is reached.
		if (textList.size() == 0) {
			return 0;
		}
		double sum = 0;
		int countValid = 0;
		Object[] objs = textList.toArray();
		int count = objs.length;
		for (int i = 0; i < count; i++) {
			DXFText text = (DXFText)objs[i];
			if (!text.isDeleted()) {
				sum += text.getHeight();
				countValid++;
			}
		}

		// Mean height of the non-deleted texts. For example, heights 2.5 and 3.5 with one deleted
		// text of height 10 give 6.0 / 2 = 3.0.
		return sum / countValid;
	}

	/**
	 * 移動させる.
	 * @param mat double[][]
	 */
	void transform(double[][] mat) {
		// The same matrix is applied to every entity of every kind, deleted or not. Kinds are
		// visited in the order polylines, points, lines, arcs, circles, solids, faces, hatches,
		// inserts, texts.
		Object[] polylines = this.polylineList.toArray();
		for (int i = 0; i < polylines.length; i++) {
			DXFPolyline polyline = (DXFPolyline)polylines[i];
			polyline.transform(mat);
		}

		Object[] points = this.pointList.toArray();
		for (int i = 0; i < points.length; i++) {
			DXFPoint point = (DXFPoint)points[i];
			point.transform(mat);
		}

		Object[] lines = this.lineList.toArray();
		for (int i = 0; i < lines.length; i++) {
			DXFLine line = (DXFLine)lines[i];
			line.transform(mat);
		}

		Object[] arcs = this.arcList.toArray();
		for (int i = 0; i < arcs.length; i++) {
			DXFArc arc = (DXFArc)arcs[i];
			arc.transform(mat);
		}

		Object[] circles = this.circleList.toArray();
		for (int i = 0; i < circles.length; i++) {
			DXFCircle circle = (DXFCircle)circles[i];
			circle.transform(mat);
		}

		Object[] solids = this.solidList.toArray();
		for (int i = 0; i < solids.length; i++) {
			DXFSolid solid = (DXFSolid)solids[i];
			solid.transform(mat);
		}

		Object[] faces = this.faceList.toArray();
		for (int i = 0; i < faces.length; i++) {
			DXF3DFace face = (DXF3DFace)faces[i];
			face.transform(mat);
		}

		Object[] hathes = this.hatchList.toArray();
		for (int i = 0; i < hathes.length; i++) {
			DXFHatch hatch = (DXFHatch)hathes[i];
			hatch.transform(mat);
		}

		Object[] inserts = this.insertList.toArray();
		for (int i = 0; i < inserts.length; i++) {
			DXFInsert insert = (DXFInsert)inserts[i];
			insert.transform(mat);
		}

		Object[] texts = this.textList.toArray();
		for (int i = 0; i < texts.length; i++) {
			DXFText text = (DXFText)texts[i];
			text.transform(mat);
		}
	}

	/**
	 * 変形する.
	 */
	public void transformZ(double ratio, double distance) {
		// ratio and distance are handed to each entity's transformZ unchanged, for every kind and
		// regardless of the deleted flag.
		Object[] polylines = polylineList.toArray();
		for (int i = 0; i < polylines.length; i++) {
			((DXFPolyline)polylines[i]).transformZ(ratio, distance);
		}

		Object[] points = pointList.toArray();
		for (int i = 0; i < points.length; i++) {
			((DXFPoint)points[i]).transformZ(ratio, distance);
		}

		Object[] lines = lineList.toArray();
		for (int i = 0; i < lines.length; i++) {
			((DXFLine)lines[i]).transformZ(ratio, distance);
		}

		Object[] arcs = arcList.toArray();
		for (int i = 0; i < arcs.length; i++) {
			((DXFArc)arcs[i]).transformZ(ratio, distance);
		}

		Object[] circles = circleList.toArray();
		for (int i = 0; i < circles.length; i++) {
			((DXFCircle)circles[i]).transformZ(ratio, distance);
		}

		Object[] solids = solidList.toArray();
		for (int i = 0; i < solids.length; i++) {
			((DXFSolid)solids[i]).transformZ(ratio, distance);
		}

		Object[] faces = faceList.toArray();
		for (int i = 0; i < faces.length; i++) {
			((DXF3DFace)faces[i]).transformZ(ratio, distance);
		}

		Object[] hathes = hatchList.toArray();
		for (int i = 0; i < hathes.length; i++) {
			((DXFHatch)hathes[i]).transformZ(ratio, distance);
		}

		Object[] inserts = insertList.toArray();
		for (int i = 0; i < inserts.length; i++) {
			((DXFInsert)inserts[i]).transformZ(ratio, distance);
		}

		Object[] texts = textList.toArray();
		for (int i = 0; i < texts.length; i++) {
			((DXFText)texts[i]).transformZ(ratio, distance);
		}
	}

	/**
	 * X方向に拡大縮小する.
	 * @param scalex double
	 */
	void scaleX(double scalex) {
		// Only the X scale changes, and it is applied to every entity including deleted ones.
		// scaleY and scaleZ follow the same pattern with the same kind order.
		Object[] objs = this.polylineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFPolyline)objs[i]).scaleX(scalex);
		}

		objs = this.pointList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFPoint)objs[i]).scaleX(scalex);
		}

		objs = this.lineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFLine)objs[i]).scaleX(scalex);
		}

		objs = this.arcList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFArc)objs[i]).scaleX(scalex);
		}

		objs = this.circleList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFCircle)objs[i]).scaleX(scalex);
		}

		objs = this.solidList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFSolid)objs[i]).scaleX(scalex);
		}

		objs = this.faceList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXF3DFace)objs[i]).scaleX(scalex);
		}

		objs = this.hatchList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFHatch)objs[i]).scaleX(scalex);
		}

		objs = this.insertList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFInsert)objs[i]).scaleX(scalex);
		}

		objs = this.textList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFText)objs[i]).scaleX(scalex);
		}
	}

	/**
	 * Y方向に拡大縮小する.
	 * @param scaley double
	 */
	void scaleY(double scaley) {
		// Y-axis counterpart of scaleX, visiting the same lists in the same order.
		Object[] objs = this.polylineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFPolyline)objs[i]).scaleY(scaley);
		}

		objs = this.pointList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFPoint)objs[i]).scaleY(scaley);
		}

		objs = this.lineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFLine)objs[i]).scaleY(scaley);
		}

		objs = this.arcList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFArc)objs[i]).scaleY(scaley);
		}

		objs = this.circleList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFCircle)objs[i]).scaleY(scaley);
		}

		objs = this.solidList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFSolid)objs[i]).scaleY(scaley);
		}

		objs = this.faceList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXF3DFace)objs[i]).scaleY(scaley);
		}

		objs = this.hatchList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFHatch)objs[i]).scaleY(scaley);
		}

		objs = this.insertList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFInsert)objs[i]).scaleY(scaley);
		}

		objs = this.textList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFText)objs[i]).scaleY(scaley);
		}
	}

	/**
	 * Z方向に拡大縮小する.
	 * @param scalez double
	 */
	void scaleZ(double scalez) {
		// Z-axis counterpart of scaleX, visiting the same lists in the same order.
		Object[] objs = this.polylineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFPolyline)objs[i]).scaleZ(scalez);
		}

		objs = this.pointList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFPoint)objs[i]).scaleZ(scalez);
		}

		objs = this.lineList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFLine)objs[i]).scaleZ(scalez);
		}

		objs = this.arcList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFArc)objs[i]).scaleZ(scalez);
		}

		objs = this.circleList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFCircle)objs[i]).scaleZ(scalez);
		}

		objs = this.solidList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFSolid)objs[i]).scaleZ(scalez);
		}

		objs = this.faceList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXF3DFace)objs[i]).scaleZ(scalez);
		}

		objs = this.hatchList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFHatch)objs[i]).scaleZ(scalez);
		}

		objs = this.insertList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFInsert)objs[i]).scaleZ(scalez);
		}

		objs = this.textList.toArray();
		for (int i = 0; i < objs.length; i++) {
			((DXFText)objs[i]).scaleZ(scalez);
		}
	}

	/**
	 * 座標系を変換する.
	 * @param type int
	 * @param reportable Reportable
	 */
	void transformToXY(int type, Reportable reportable) {
		// Polylines and hatches also receive the reportable; every other kind gets only the type.
		Object[] obj = this.polylineList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFPolyline)obj[i]).transformToXY(type, reportable);
		}

		obj = pointList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFPoint)obj[i]).transformToXY(type);
		}

		obj = lineList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFLine)obj[i]).transformToXY(type);
		}

		obj = arcList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFArc)obj[i]).transformToXY(type);
		}

		obj = circleList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFCircle)obj[i]).transformToXY(type);
		}

		obj = solidList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFSolid)obj[i]).transformToXY(type);
		}

		obj = faceList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXF3DFace)obj[i]).transformToXY(type);
		}

		obj = hatchList.toArray();
		for (int i = 0; i < obj.length; i++) { // 何本ものポリラインの集りなので
			((DXFHatch)obj[i]).transformToXY(type, reportable);
		}

		obj = insertList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFInsert)obj[i]).transformToXY(type);
		}

		obj = textList.toArray();
		for (int i = 0; i < obj.length; i++) {
			((DXFText)obj[i]).transformToXY(type);
		}
	}

	/**
	 * @param type int
	 * @param reportable Reportable
	 * @return false. 変換エラー
	 */
	boolean transformXY2BL(int type, Reportable reportable) {
		// Conversion stops at the first entity that reports false and returns false at once, so
		// later entities in this list and all later kinds are not converted.
		Object[] obj = this.polylineList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFPolyline)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = pointList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFPoint)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = lineList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFLine)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = arcList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFArc)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = circleList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFCircle)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = solidList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFSolid)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = faceList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXF3DFace)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = hatchList.toArray();
		for (int i = 0; i < obj.length; i++) { // 何本ものポリラインの集りなので
			if (!((DXFHatch)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = insertList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFInsert)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}

		obj = textList.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (!((DXFText)obj[i]).transformXY2BL(type, reportable)) {
				return false;
			}
		}
		// Reached only when every entity of every kind returned true.
		return true; // 変換エラーなし.
	}

	/**
	 * 削除済みを除いて表示エンティティを描画する.
	 * @param eyeRect2d
	 * @param bDrawAngleCenter
	 * @param mat
	 * @param info0
	 * @param g2
	 */
	void draw2D(Rect2d eyeRect2d, boolean bDrawAngleCenter, double[][] mat,
							DXFDrawInfo0 info0, Graphics2D g2) {
		// The lazily cached layer colour is computed once and reused on later draws.
		if (color2d == null) {
			color2d = DXFColor.getColor(colorNumber);
		}
		// The local copy shadows the field so the black override below changes only this draw, not
		// the cached layer colour.
		Color color2d = this.color2d;
		g2.setColor(color2d);
		// Colour 7 is drawn black only when info0 is supplied and its isColorSevenToBlace flag is
		// set. Any other number keeps the cached colour.
		if (info0 != null && colorNumber == 7) {
			if (info0.isColorSevenToBlace()) {
				color2d = java.awt.Color.black;
				g2.setColor(color2d);
			}
		}
		DXFDrawInfo1 dxfDrawInfo1 = null;
		if (info0 != null) {
			// Per-layer draw information is looked up by layer name and passed only to polylines
			// and lines.
			dxfDrawInfo1 = info0.getDxfDrawInfo1(layerName);
		}

		Object[] objs = this.polylineList.toArray();
		int n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFPolyline polyline = (DXFPolyline)objs[i];
			// Polylines must be not deleted and pass isDisplayEntity to be drawn.
			if (polyline.isDeleted()) {
				continue;
			} else if (polyline.isDisplayEntity()) {
				polyline.draw2D(eyeRect2d, bDrawAngleCenter, mat, info0, dxfDrawInfo1, g2);
			}
		}

		// The layer colour is reset before each kind is drawn, so every group starts from the
		// layer colour whatever the previous group left set on g2.
		g2.setColor(color2d);
		objs = this.pointList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFPoint point = (DXFPoint)objs[i];
			if (!point.isDeleted() && point.isDisplayEntity()) {
				point.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.lineList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFLine line = (DXFLine)objs[i];
			if (!line.isDeleted() && line.isDisplayEntity()) {
				line.draw2D(eyeRect2d, bDrawAngleCenter, mat, info0, dxfDrawInfo1, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.arcList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFArc arc = (DXFArc)objs[i];
			if (!arc.isDeleted() && arc.isDisplayEntity()) {
				arc.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.circleList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFCircle circle = (DXFCircle)objs[i];
			if (!circle.isDeleted() && circle.isDisplayEntity()) {
				circle.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.solidList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFSolid solid = (DXFSolid)objs[i];
			if (!solid.isDeleted() && solid.isDisplayEntity()) {
				solid.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.faceList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXF3DFace face = (DXF3DFace)objs[i];
			if (!face.isDeleted() && face.isDisplayEntity()) {
				face.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.hatchList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFHatch hatch = (DXFHatch)objs[i];
			if (!hatch.isDeleted() && hatch.isDisplayEntity()) {
				hatch.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.insertList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFInsert insert = (DXFInsert)objs[i];
			if (!insert.isDeleted() && insert.isDisplayEntity()) {
				insert.draw2D(eyeRect2d, bDrawAngleCenter, mat, g2);
			}
		}

		g2.setColor(color2d);
		objs = this.textList.toArray();
		n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFText text = (DXFText)objs[i];
			if (!text.isDeleted() && text.isDisplayEntity()) {
				// Texts also receive info0; points, arcs, circles, solids, faces, hatches and
				// inserts do not.
				text.draw2D(eyeRect2d, bDrawAngleCenter, mat, info0, g2);
			}
		}

		// The layer colour is left set on g2 when the method returns.
		g2.setColor(color2d);
	}

	/**
	 * ソリッドを塗りつぶす.
	 * @param eyeRect2d
	 * @param mat
	 * @param info0
	 * @param g2
	 */
	void fill2D(Rect2d eyeRect2d, double[][] mat, DXFDrawInfo0 info0, Graphics2D g2) {
		// Uses the same lazy colour cache and colour-7 rule as draw2D, but only solids are filled.
		if (color2d == null) {
			color2d = DXFColor.getColor(colorNumber);
		}
		Color color2d = this.color2d;
		g2.setColor(color2d);
		if (info0 != null && colorNumber == 7) {
			if (info0.isColorSevenToBlace()) {
				color2d = java.awt.Color.black;
				g2.setColor(color2d);
			}
		}
		if (info0 != null) {
			info0.getDxfDrawInfo1(layerName);
		}

		Object[] objs = this.solidList.toArray();
		int n = objs.length;
		for (int i = 0; i < n; i++) {
			DXFSolid solid = (DXFSolid)objs[i];
			// Only solids that are not deleted and pass isDisplayEntity are filled.
			if (!solid.isDeleted() && solid.isDisplayEntity()) {
				solid.fill2D(eyeRect2d, mat, g2); //面
			}
		}
		g2.setColor(color2d);
	}

	/**
	 * 削除済みを除いた全エンティティを取得する.
	 * @param list ArrayList
	 */
	void getEntities(ArrayList list) {
		// Non-deleted entities are appended in kind order: polylines, points, lines, arcs,
		// circles, solids, faces, hatches, inserts, texts. The loops cast each entry to DXFEntity,
		// so every list is expected to hold DXFEntity objects.
		int count = polylineList.size();
		if (count > 0) {
			Object[] entities = polylineList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = pointList.size();
		if (count > 0) {
			Object[] entities = pointList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = lineList.size();
		if (count > 0) {
			Object[] entities = lineList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}
		count = arcList.size();
		if (count > 0) {
			Object[] entities = arcList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = circleList.size();
		if (count > 0) {
			Object[] entities = circleList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = solidList.size();
		if (count > 0) {
			Object[] entities = solidList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		// 3D
		count = faceList.size();
		if (count > 0) {
			Object[] entities = faceList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = hatchList.size();
		if (count > 0) {
			Object[] entities = hatchList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = insertList.size();
		if (count > 0) {
			Object[] entities = insertList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}

		count = textList.size();
		if (count > 0) {
			Object[] entities = textList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFEntity)entities[i]).isDeleted()) {
					list.add(entities[i]);
				}
			}
		}
	}

	/**
	 * 全エンティティのclearUpShiftを呼ぶ.
	 */
	void clearUpShift() {
		// clearUpShift is called on every entity, deleted ones included, in the same kind order as
		// getEntities.
		int count = polylineList.size();
		if (count > 0) {
			Object[] entities = polylineList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)entities[i]).clearUpShift();
			}
		}

		count = pointList.size();
		if (count > 0) {
			Object[] entities = pointList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)entities[i]).clearUpShift();
			}
		}

		count = lineList.size();
		if (count > 0) {
			Object[] objs = lineList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = arcList.size();
		if (count > 0) {
			Object[] objs = arcList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = circleList.size();
		if (count > 0) {
			Object[] objs = circleList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = solidList.size();
		if (count > 0) {
			Object[] objs = solidList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = faceList.size();
		if (count > 0) {
			Object[] objs = faceList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = hatchList.size();
		if (count > 0) {
			Object[] objs = hatchList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = insertList.size();
		if (count > 0) {
			Object[] objs = insertList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}

		count = textList.size();
		if (count > 0) {
			Object[] objs = textList.toArray();
			for (int i = 0; i < count; i++) {
				((DXFEntity)objs[i]).clearUpShift();
			}
		}
	}

	/**
	 * 頂点の数. ポリラインは削除済みを除く.
	 * @return
	 */
	int getVertexCount() {
		int countPolygon = 0;
		int count = polylineList.size();
		if (count > 0) {
			Object[] entities = polylineList.toArray();
			for (int i = 0; i < count; i++) {
				if (!((DXFPolyline)entities[i]).isDeleted()) {
					countPolygon += ((DXFPolyline)entities[i]).getCount();
				}
			}
		}

		countPolygon += pointList.size();
		countPolygon += lineList.size() * 2;
		countPolygon += arcList.size();
		countPolygon += circleList.size();
		countPolygon += solidList.size() * 3;
		countPolygon += faceList.size() * 3;
		count = hatchList.size();
		if (count > 0) {
			Object[] objs = hatchList.toArray();
			for (int i = 0; i < count; i++) {
				countPolygon += ((DXFHatch)objs[i]).getCount();
			}
		}

		countPolygon += insertList.size();

		return countPolygon;
	}

	/**
	 * @param processable PolylineProcessable
	 */
	void send3DPolylineToProcessor(PolylineProcessable processable) {
		// Only non-deleted polylines with is3D true are sent, each paired with the DXFPolyline
		// that owns it.
		int count = polylineList.size();
		if (count > 0) {
			Object[] objs = polylineList.toArray();
			for (int i = 0; i < count; i++) {
				DXFPolyline polyline = (DXFPolyline)objs[i];
				if (!polyline.isDeleted() && polyline.is3D()) {
					processable.addPolyline(polyline.getPolyline3d(), polyline);
				}
			}
		}
	}

	/**
	 * @param processable PolylineProcessable
	 */
	void send3DLineToProcessor(PolylineProcessable processable) {
		int count = lineList.size();
		if (count > 0) {
			Object[] objs = lineList.toArray();
			for (int i = 0; i < count; i++) {
				DXFLine line = (DXFLine)objs[i];
				if (!line.isDeleted() && line.is3D()) {
					// Each 3D line becomes a new two-vertex Polyline3d running from its start to
					// its end, with the DXFLine passed as the owner object.
					Polyline3d polyline3d = new Polyline3d(2);
					polyline3d.add(line.getInitX(), line.getInitY(), line.getInitZ());
					polyline3d.add(line.getTermX(), line.getTermY(), line.getTermZ());
					processable.addPolyline(polyline3d, line);
				}
			}
		}
	}

	/**
	 * @param processable PointProcessable
	 */
	void send3DPointToProcessor(PointProcessable processable) {
		int count = pointList.size();
		if (count > 0) {
			Object[] objs = pointList.toArray();
			for (int i = 0; i < count; i++) {
				DXFPoint point = (DXFPoint)objs[i];
				// Only is3D is checked here; the deleted flag is not consulted for points.
				if (point.is3D()) {
					processable.addPoint(new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ()), point);
				}
			}
		}
	}

	/**
	 * レイヤ.
	 * @return AttrInfo
	 */
	AttrInfo getAttrInfo() {
		String colorSign = null;
		// Colour numbers 1 to 7 get a Japanese colour name. Any other number, including 0 and
		// negatives, leaves the label null.
		switch (colorNumber) {
		case 1:
			colorSign = "赤";
			break;
		case 2:
			colorSign = "黄色";
			break;
		case 3:
			colorSign = "緑";
			break;
		case 4:
			colorSign = "水色";
			break;
		case 5:
			colorSign = "青";
			break;
		case 6:
			colorSign = "紫";
			break;
		case 7:
			colorSign = "白";
			break;
		}

		// Attributes are added in the order name, colour, optional line type, optional line width,
		// then file name.
		AttrInfo attrInfo = new AttrInfo(4);
		attrInfo.addAttribute("レイヤ名", layerName, null, true, false);
		attrInfo.addAttribute("レイヤの色番号", Integer.toString(colorNumber), colorSign, true, false);
		if (lineKind != null) {
			attrInfo.addAttribute("レイヤの線種名", lineKind, null, true, false);
		}
		// The width attribute appears only for values of 0 or more, so the default of -3 is never
		// shown. The label is DXFInfo.getLineWidthMM(lineWidth) followed by "mm".
		if (lineWidth >= 0) {
			attrInfo.addAttribute("レイヤの線の太さ", Integer.toString(lineWidth), DXFInfo
					.getLineWidthMM(lineWidth)
					+ "mm", true, false);
		}
		attrInfo.addAttribute("ファイル名", dxfData.getFileName(), null, true, false);
		return attrInfo;
	}

	/**
	 * ポリラインまたはラインが1つだけのとき、その形状を返す.
	 */
	public Polyline3d createPolylineFirst() {
		Polyline3d polyline3d;
		// A single polyline takes precedence over lines; when present it is returned as its
		// clone() rather than the stored object.
		if (polylineList.size() == 1) {
			polyline3d = ((DXFPolyline)polylineList.get(0)).getPolyline3d();
			return (Polyline3d)polyline3d.clone();
		} else if (lineList.size() == 1) {
			DXFLine line = ((DXFLine)lineList.get(0));
			polyline3d = new Polyline3d(2);
			polyline3d.add(line.getInitX(), line.getInitY(), line.getInitZ());
			polyline3d.add(line.getTermX(), line.getTermY(), line.getTermZ());
		} else {
			// Any other combination logs and returns null, for example no polylines and two lines.
			ErrorLog.println("DXFLayer::createPolylineFirst not yet");
			return null;
		}
		return polyline3d;
	}

	/**
	 * @param nifLayerMap HashMap
	 * @return 変換したエンティティの数
	 */
	int convertToNif(HashMap nifLayerMap, boolean isReport, boolean inclPoint, NIFData nifData, Reportable reportable) {
		// A missing map or missing entry leaves layerCode, keyCode and lineType at 0, so entities
		// are still converted with those defaults.
		NIFLayer nifLayer = (nifLayerMap != null) ? (NIFLayer)nifLayerMap.get(layerName) : null;
		int layerCode = (nifLayer != null) ? nifLayer.getLayerCode() : 0;
		long keyCode = (nifLayer != null) ? nifLayer.getKeyCode() : 0L;
		int lineType = (nifLayer != null) ? nifLayer.getLineType() : 0;
		if (nifLayer != null) {
			Chk.wrt("DXFLayer::convertToNif layerCode=" + layerCode);
		}
		int countValid = 0;
		int n = polylineList.size();
		if (n > 0) {
			Object[] polylines = polylineList.toArray();
			// Every polyline, line, point and insert is passed to convertToNif and counted,
			// including deleted ones; only texts below are filtered on the deleted flag.
			for (int i = 0; i < n; i++) {
				((DXFPolyline)polylines[i]).convertToNif(layerCode, keyCode, lineType, nifData);
				countValid++;
			}
		}

		n = lineList.size();
		if (n > 0) {
			Object[] lines = lineList.toArray();
			for (int i = 0; i < n; i++) {
				((DXFLine)lines[i]).convertToNif(layerCode, keyCode, lineType, isReport, nifData);
				countValid++;
			}
		}

		n = pointList.size();
		if (n > 0) {
			Object[] points = pointList.toArray();
			for (int i = 0; i < n; i++) {
				((DXFPoint)points[i]).convertToNif(layerCode, keyCode, lineType, inclPoint, nifData);
				countValid++;
			}
		}

		n = insertList.size();
		if (n > 0) {
			Object[] inserts = insertList.toArray();
			for (int i = 0; i < n; i++) {
				((DXFInsert)inserts[i]).convertToNif(layerCode, keyCode, lineType, inclPoint, nifData);
				countValid++;
			}
		}

		n = textList.size();
		if (n > 0) {
			Object[] texts = textList.toArray();
			for (int i = 0; i < n; i++) {
				DXFText text = (DXFText)texts[i];
				if (!text.isDeleted()) {
					text.convertToNif(layerCode, keyCode, lineType, nifData);
					countValid++;
				}
			}
		}

		// Arcs, circles, solids, faces and hatches are not converted. When a reportable is given,
		// each non-empty kind produces one warning with its raw count. None of them adds to the
		// returned total.
		n = arcList.size();
		if (n > 0 && reportable != null) {
			reportable.report(Reportable.WARNING, "変換対象外 レイヤ=[" + layerName + "] エンティティ=[ARC] 個数=" + n);
		}

		n = circleList.size();
		if (n > 0 && reportable != null) {
			reportable.report(Reportable.WARNING, "変換対象外 レイヤ=[" + layerName + "] エンティティ=[CIRCLE] 個数=" + n);
		}

		n = solidList.size();
		if (n > 0 && reportable != null) {
			reportable.report(Reportable.WARNING, "変換対象外 レイヤ=[" + layerName + "] エンティティ=[SOLID] 個数=" + n);
		}

		n = faceList.size();
		if (n > 0 && reportable != null) {
			reportable.report(Reportable.WARNING, "変換対象外 レイヤ=[" + layerName + "] エンティティ=[3DFACE] 個数=" + n);
		}

		n = hatchList.size();
		if (n > 0 && reportable != null) {
			reportable.report(Reportable.WARNING, "変換対象外 レイヤ=[" + layerName + "] エンティティ=[HATCH] 個数=" + n);
		}
		return countValid;
	}

	/**
	 * レイヤに線の太さ情報を設定.
	 * @param lineWidth int default=-3
	 */
	public void setLineWidth(int lineWidth) {
		// The listed values are the accepted widths, including -3. Any other value is still
		// stored; it is only reported through Chk.wrt together with the layer name.
		switch (lineWidth) {
		case -3:
		case 0:
		case 5:
		case 9:
		case 13:
		case 15:
		case 18:
		case 20:
		case 25:
		case 30:
		case 35:
		case 40:
		case 50:
		case 53:
		case 60:
		case 70:
		case 80:
		case 90:
		case 100:
		case 106:
		case 120:
		case 140:
		case 158:
		case 200:
		case 211:
			break;
		default:
			Chk.wrt("DXFLayer::setLineWidth lineWidth=" + lineWidth + " layerName=[" + layerName + "]");
		}
		this.lineWidth = lineWidth;
	}

	/**
	 * レイヤの線の太さ情報を取得.
	 * @return lineWidth int default=-3
	 */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * レイヤに線種の情報を設定します.
	 * @param lineKind String
	 */
	public void setLineKind(String lineKind) {
		this.lineKind = lineKind;
	}

	/**
	 * レイヤに設定してある線種情報を取得します.
	 * @return String
	 */
	public String getLineKind() {
		return this.lineKind;
	}

	/**
	 * @return DXFData
	 */
	public DXFData getDxfData() {
		return dxfData;
	}

	/**
	 * @return Rect3d
	 */
	Rect3d getDataRect3d() {
		// The box is grown from the same points that calcBaryCenter uses. Polylines and hatch
		// boundaries are passed whole with the true flag, and deleted texts are the only deleted
		// entities skipped.
		Rect3d rect3d = new Rect3d();
		Object[] polylines = polylineList.toArray();
		for (int i = 0; i < polylines.length; i++) {
			rect3d.expand(((DXFPolyline)polylines[i]).getPolyline3d(), true);
		}

		Object[] points = pointList.toArray();
		int pointCount = points.length;
		for (int i = 0; i < pointCount; i++) {
			DXFPoint point = (DXFPoint)points[i];
			rect3d.expand(point.getCoordX(), point.getCoordY(), point.getCoordZ());
		}

		Object[] lines = lineList.toArray();
		int lineCount = lines.length;
		for (int i = 0; i < lineCount; i++) {
			DXFLine line = (DXFLine)lines[i];
			rect3d.expand(line.getInitX(), line.getInitY(), line.getInitZ());
			rect3d.expand(line.getTermX(), line.getTermY(), line.getTermZ());
		}

		Object[] arcs = arcList.toArray();
		int arcCount = arcs.length;
		for (int i = 0; i < arcCount; i++) {
			DXFArc arc = (DXFArc)arcs[i];
			rect3d.expand(arc.getCoordX(), arc.getCoordY(), arc.getCoordZ());
		}

		Object[] circles = circleList.toArray();
		int circleCount = circles.length;
		for (int i = 0; i < circleCount; i++) {
			DXFCircle circle = (DXFCircle)circles[i];
			rect3d.expand(circle.getCoordX(), circle.getCoordY(), circle.getCoordZ());
		}

		Object[] inserts = insertList.toArray();
		int insertCount = inserts.length;
		for (int i = 0; i < insertCount; i++) {
			DXFInsert insert = (DXFInsert)inserts[i];
			rect3d.expand(insert.getCoordX(), insert.getCoordY(), insert.getCoordZ());
		}

		Object[] texts = textList.toArray();
		int textCount = texts.length;
		for (int i = 0; i < textCount; i++) {
			DXFText text = (DXFText)texts[i];
			if (text.isDeleted()) {
				continue;
			}
			rect3d.expand(text.getCoordX(), text.getCoordY(), text.getCoordZ());
		}

		Object[] solids = solidList.toArray();
		int solidCount = solids.length;
		for (int i = 0; i < solidCount; i++) {
			DXFSolid solid = (DXFSolid)solids[i];
			rect3d.expand(solid.getX(0, true), solid.getY(0, true), solid.getZ(0, true));
			rect3d.expand(solid.getX(1, true), solid.getY(1, true), solid.getZ(1, true));
			rect3d.expand(solid.getX(2, true), solid.getY(2, true), solid.getZ(2, true));
			rect3d.expand(solid.getX(3, true), solid.getY(3, true), solid.getZ(3, true));
		}

		Object[] faces = faceList.toArray();
		int faceCount = faces.length;
		for (int i = 0; i < faceCount; i++) {
			DXF3DFace face = (DXF3DFace)faces[i];
			rect3d.expand(face.getX(0), face.getY(0), face.getZ(0));
			rect3d.expand(face.getX(1), face.getY(1), face.getZ(1));
			rect3d.expand(face.getX(2), face.getY(2), face.getZ(2));
			rect3d.expand(face.getX(3), face.getY(3), face.getZ(3));
		}

		Object[] hathes = hatchList.toArray();
		for (int i = 0; i < hathes.length; i++) {
			DXFHatch hatch = (DXFHatch)hathes[i];
			Polyline3d[] polyline3ds = hatch.getPolyline3d();
			for (int j = 0; j < polyline3ds.length; j++) {
				Polyline3d polyline = polyline3ds[j];
				rect3d.expand(polyline, true);
			}
		}
		return rect3d;
	}

	/**
	 * 全エンティティのZ座標を設定する.
	 *
	 */
	public void setZ(double z) {
		// The same z is set on every entity of every kind, deleted or not.
		Object[] entities = polylineList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFPolyline)entities[i]).setZ(z);
		}

		entities = pointList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFPoint)entities[i]).setZ(z);
		}

		entities = lineList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFLine)entities[i]).setZ(z);
		}

		entities = arcList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFArc)entities[i]).setZ(z);
		}

		entities = circleList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFCircle)entities[i]).setZ(z);
		}

		entities = solidList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFSolid)entities[i]).setZ(z);
		}

		entities = faceList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXF3DFace)entities[i]).setZ(z);
		}

		entities = hatchList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFHatch)entities[i]).setZ(z);
		}

		entities = insertList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFInsert)entities[i]).setZ(z);
		}

		entities = textList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFText)entities[i]).setZ(z);
		}
	}

	/**
	 * エンティティの有無.
	 * @return boolean
	 */
	public boolean hasEntity() {
		// Deleted entities still count as present, so a layer whose entities are all deleted
		// returns true.
		if (!polylineList.isEmpty()) {
			return true;
		}
		if (!pointList.isEmpty()) {
			return true;
		}
		if (!lineList.isEmpty()) {
			return true;
		}
		if (!arcList.isEmpty()) {
			return true;
		}
		if (!circleList.isEmpty()) {
			return true;
		}
		if (!textList.isEmpty()) {
			return true;
		}
		if (!insertList.isEmpty()) {
			return true;
		}
		if (!solidList.isEmpty()) {
			return true;
		}
		if (!faceList.isEmpty()) {
			return true;
		}
		if (!hatchList.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * オブジェクトを移動する.
	 *
	 */
	public void translate(double x, double y, double z) {
		Object[] entities = polylineList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFPolyline)entities[i]).translate(x, y, z);
		}

		entities = pointList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFPoint)entities[i]).translate(x, y, z);
		}

		entities = lineList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFLine)entities[i]).translate(x, y, z);
		}

		entities = arcList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFArc)entities[i]).translate(x, y, z);
		}

		entities = circleList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFCircle)entities[i]).translate(x, y, z);
		}

		entities = solidList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFSolid)entities[i]).translate(x, y, z);
		}

		entities = faceList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXF3DFace)entities[i]).translate(x, y, z);
		}

		entities = hatchList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFHatch)entities[i]).translate(x, y, z);
		}

		entities = insertList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFInsert)entities[i]).translate(x, y, z);
		}

		entities = textList.toArray();
		for (int i = 0; i < entities.length; i++) {
			((DXFText)entities[i]).translate(x, y, z);
		}
	}

	/**
	 * 表示する文字の有無.
	 * @return boolean
	 */
	public boolean hasText() {
		// Relies only on isDisplayEntity; the deleted flag is not checked here.
		int count = textList.size();
		if (count == 0) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			DXFText text = (DXFText)textList.get(i);
			if (text.isDisplayEntity()) {
				return true; //表示する文字のみ
			}
		}
		return false;
	}

	/**
	 * エンティティを種類ごとのリストに追加する.
	 *
	 */
	public void addEntity(DXFEntity pico) {
		// Only polylines, lines, points, texts and 3D faces are accepted. Other kinds are logged
		// and dropped. Unlike addTuple, the entity is not linked to this layer.
		if (pico instanceof DXFPolyline) {
			polylineList.add(pico);

		} else if (pico instanceof DXFLine) {
			lineList.add(pico);
		} else if (pico instanceof DXFPoint) {
			pointList.add(pico);
		} else if (pico instanceof DXFText) {
			textList.add(pico);
		} else if (pico instanceof DXF3DFace) {
			faceList.add(pico);
		} else {
			ErrorLog.println("DXFLayer::addEntity not yet support " + pico.toString());
		}
	}

	public int getStandardFlag70() {
		// A nonzero flag is reported through Chk.wrt on every call, and then returned unchanged.
		if (standardFlag70 != 0) {
			Chk.wrt("DXFLayer::getStandardFlag70 return " + standardFlag70);
		}
		return standardFlag70;
	}

	/**
	 * 完全に重複するポリラインの数.
	 * @return int
	 */
	public int isOverlapComplete() {
		// Counts over getPolylineArray, so deleted and negative-colour polylines are never tested.
		// A null array gives 0.
		DXFPolyline[] polylines = getPolylineArray();
		if (polylines == null) {
			return 0;
		}

		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			if (polylines[i].isOverlapComplete()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * レイヤ名のスペースを削除する.
	 * @param reportable 結果表示用
	 */
	void removeSpaceFromLayerName(Reportable reportable) {
		// Only a space after the first character triggers the change. A name whose first space is
		// at position 0, such as " A B", is left unchanged. The new name comes from
		// StringUtil.removeSpace and is reported as ATTENTION when a reportable is given.
		if (layerName.indexOf(' ') > 0) {
			String before = layerName;
			layerName = StringUtil.removeSpace(layerName);
			Chk.wrt("DXFLayer::)removeSpaceFromLayerName [" + before + "] -> [" + layerName + "]");
			if (reportable != null) {
				reportable.report(Reportable.ATTENTION, "  レイヤ名のスペースを削除 「" + before + "」 ⇒ 「" + layerName + "」");
			}
		}
	}

	/**
	 * レイヤ名のスペースをアンダーバーに変更する.
	 * @param reportable Reportable
	 */
	void changeSpaceUnderbarFromLayerName(Reportable reportable) {
		// The same position rule applies as in removeSpaceFromLayerName. Every space is then
		// replaced, so "A B C" becomes "A_B_C".
		if (layerName.indexOf(' ') > 0) {
			String before = layerName;
			layerName = layerName.replace(' ', '_');
			Chk.wrt("DXFLayer::)changeSpaceUnderbarFromLayerName [" + before + "] -> [" + layerName + "]");
			if (reportable != null) {
				reportable.report(Reportable.ATTENTION, "  レイヤ名のスペースをアンダーバーに変更 「" + before + "」 ⇒ 「" + layerName + "」");
			}
		}
	}

	/**
	 * レイヤ名の丸括弧を削除する.
	 * @param reportable Reportable
	 */
	void removeParenthesisFromLayerName(Reportable reportable) {
		int i = layerName.indexOf('(');
		int j = layerName.indexOf(')');
		// A name with neither '(' nor ')' returns at once with no report.
		if (i < 0 && j < 0) {
			return;
		}

		int n = layerName.length();
		StringBuffer newLayerName = new StringBuffer(n);
		// Both parenthesis characters are dropped wherever they appear, so "Road(1)" becomes
		// "Road1".
		for (int k = 0; k < n; k++) {
			char c = layerName.charAt(k);
			switch (c) {
			case '(':
			case ')':
				continue;
			default:
				newLayerName.append(c);
				break;
			}
		}
		String s = newLayerName.toString();
		// If nothing is left, as for "()", a warning naming the file is reported and the layer
		// keeps its old name.
		if (s == null || s.length() == 0) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, dxfData.getFileName() + "のレイヤ名「" + layerName + "」から丸括弧が削除できません");
			}
			return;
		}
		if (reportable != null) {
			reportable.report(Reportable.ATTENTION, "  レイヤ名の丸括弧を削除 「" + layerName + "」 ⇒ 「" + s + "」");
		}
		this.layerName = s;
	}

	/**
	 * @param newLayerName String
	 */
	void changeLayerName(String newLayerName) {
		// The new name is set without any check, so it may be null or empty.
		layerName = newLayerName;
	}

	/**
	 * from DXFData.
	 *
	 */
	public final String getFileName() {
		// Returns null for a layer created without a DXFData.
		if (dxfData != null) {
			return dxfData.getFileName();
		} else {
			return null;
		}
	}

	/**
	 * レイヤーに関連する挿入情報のリストを取得.
	 * @param list ArrayList
	 */
	void getInsert(ArrayList list) {
		// Every insert is copied, including deleted ones.
		int count = insertList.size();
		if (count > 0) {
			Object[] objs = insertList.toArray();
			for (int i = 0; i < count; i++) {
				list.add(objs[i]);
			}
		}
	}

	/**
	 * 3Dフェイスの数.
	 * @return
	 */
	public int getCount3DFace() {
		// Raw size, so deleted faces are included.
		return faceList.size();
	}

	/**
	 * @param i int
	 * @return DXF3DFace
	 */
	DXF3DFace get3DFace(int i) {
		return (DXF3DFace)faceList.get(i);
	}

	/**
	 */
	public void getTriPoint(ArrayList list) {
		// Each face appends its own points to the caller's list. A layer with no faces leaves the
		// list untouched.
		DXF3DFace[] faces = get3DFace();
		if (faces == null || faces.length == 0) {
			return;
		}

		for (int i = 0; i < faces.length; i++) {
			faces[i].getTriPoint(list);
		}
	}
}
