/*
 * Represents one closed boundary figure, either a parcel or a small or big district built from
 * parcels, as a 3D polyline plus the boundary point records it came from, a per-segment kind
 * array, and links to its attribute and co-owner records. The polyline drives drawing, area,
 * centroid and text placement, while boundary points and segment kinds drive file and SYLK output;
 * setBoundaryPoint and transform keep the two in step. Text placement state (textPlacing,
 * textline, doneShowText) is built lazily by placingText or getPlaceNamePosition and is cleared by
 * transform, so it must be computed again afterwards. storeState and restoreState snapshot and
 * restore the figure for undo, including a copy of the co-owner list.
 */
package ixdefen.file.lf2;

import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.check.TextPlacing;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.swing.DrawUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * LF2の筆・長狭物図形(型0)と、筆から作った小字(型1)・大字(型2)の図形。
 * 筆界点の並びと線分種別、筆属性・共有者情報を持つ
 */
public class LF2Field implements Cloneable, Comparable, StateEditable, GeoStorable {

	/** 筆・長狭物 */
	public static final int FIELD_TYPE_FIELD = 0;
	/** 小字 */
	public static final int FIELD_TYPE_SMALL = 1;
	/** 大字 */
	public static final int FIELD_TYPE_BIG = 2;

	/** 線分種別 未定(座標を変換して境界の種別が定まらない) */
	public static final int SEGMENT_KIND_UNDEF = 9;

	/** 削除フラグ */
	private static final byte FLAGS_IS_DELETED = 1;

	/** 図形の型 0:筆・長狭物 1:小字 2:大字 */
	private int fieldType;
	/** 大字コード */
	private int bigCode;
	/** 小字コード */
	private int smallCode;
	/** 大字名 */
	private String bigName;
	/** 小字名 */
	private String smallName;
	/** 地番 */
	private String placeName;
	/** 筆界点 */
	private LF2PntRec[] boundaryPoints;
	/** 筆界点ごとの線分種別(その点から次の点への線分) */
	private int[] segmentKind;
	/** 図形の先頭行の行番号 */
	private int lineNumber;
	/** 3次元折れ線 */
	private Polyline3d polyline3d;
	/** 所属するデータ */
	private LF2Data lf2Data;
	/** 筆属性 */
	private LF2AtrRec atrRec;
	/** 共有者情報(LF2CosRec) */
	private ArrayList cosRecList;
	/** フラグ */
	private byte flags;

	/** 地番の配置 */
	private TextPlacing textPlacing;
	/** 地番の配置枠 */
	private Polyline3d textline;
	/** 地番を表示済みか */
	private boolean doneShowText = false;
	/** 3次元表示 */
	private LF2Scene lf2Scene;
	/** オプションデータ */
	private Object option;

	/**
	 * @param fieldType 型 0:筆・長狭物 1:小字 2:大字
	 * @param bigCode 大字コード
	 * @param smallCode 小字コード
	 * @param bigName 大字名
	 * @param smallName 小字名
	 * @param placeName 地番
	 * @param boundaryPoints 筆界点
	 * @param segmentKind 線分種別(nullなら0)
	 * @param lineNumber 行番号
	 * @param polyline3d 3次元折れ線
	 * @param lf2Data 所属するデータ
	 */
	public LF2Field(int fieldType, int bigCode, int smallCode, String bigName, String smallName, String placeName,
			LF2PntRec[] boundaryPoints, int[] segmentKind, int lineNumber, Polyline3d polyline3d, LF2Data lf2Data) {
		// Arrays and polyline are kept by reference, not copied; segmentKind may be null and then
		// reads as 0 until setSegmentKind or setSegmentKindUnDef allocates it.
		this.fieldType = fieldType;
		this.bigCode = bigCode;
		this.smallCode = smallCode;
		this.bigName = bigName;
		this.smallName = smallName;
		this.placeName = placeName;
		this.boundaryPoints = boundaryPoints;
		this.segmentKind = segmentKind;
		this.lineNumber = lineNumber;
		this.polyline3d = polyline3d;
		this.lf2Data = lf2Data;
	}

	/**
	 * 複製を返す。筆界点の配列と折れ線は別に持ち、共有者情報は持たない
	 */
	@Override
	public Object clone() {
		try {
			LF2Field copy = (LF2Field)super.clone();
			// Arrays are copied shallowly: the copy has its own array slots but shares the
			// LF2PntRec objects, and atrRec, lf2Data, textPlacing, lf2Scene and option stay shared
			// as well.
			copy.boundaryPoints = (boundaryPoints != null) ? boundaryPoints.clone() : null;
			copy.segmentKind = (segmentKind != null) ? segmentKind.clone() : null;
			copy.polyline3d = (polyline3d != null) ? (Polyline3d)polyline3d.clone() : null;
			copy.textline = (textline != null) ? (Polyline3d)textline.clone() : null;
			// The copy starts with no co-owners, so getCosCount on it is 0; storeState puts a copy
			// of the list back when the clone is an undo snapshot.
			copy.cosRecList = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	//////////////////////////////////////////////////////////////// 名称・コード

	public int getFieldType() {
		return fieldType;
	}

	public int getBigCode() {
		return bigCode;
	}

	public int getSmallCode() {
		return smallCode;
	}

	public String getBigName() {
		return bigName;
	}

	public void setBigName(String bigName) {
		this.bigName = bigName;
	}

	public String getSmallName() {
		return smallName;
	}

	public void setSmallName(String smallName) {
		this.smallName = smallName;
	}

	public String getPlaceName() {
		return placeName;
	}

	/**
	 * 地番の先頭の数字でない部分(仮地番の印など)。ない場合は空文字列、地番がなければnull
	 */
	public String getPlacePre() {
		// Scans from the start up to the first digit: "A12-3" gives "A", "12" gives "", and a name
		// without digits is returned whole.
		if (placeName == null) {
			return null;
		}
		int i = 0;
		while (i < placeName.length() && Character.isDigit(placeName.charAt(i)) == false) {
			i++;
		}
		return placeName.substring(0, i);
	}

	/**
	 * 地番の先頭の数字でない部分に続く最初の番号(全角数字も可)。番号がなければ0
	 */
	public int getPlaceNumber0() {
		if (placeName == null) {
			return 0;
		}
		// Starts after the non-digit prefix and accumulates consecutive digits: for "A12-3" it
		// reads 1, then 2, returns 12 and stops at the hyphen. Character.digit also gives
		// full-width digits their value.
		int i = getPlacePre().length();
		int number = 0;
		for (; i < placeName.length() && Character.isDigit(placeName.charAt(i)); i++) {
			number = number * 10 + Character.digit(placeName.charAt(i), 10);
		}
		return number;
	}

	/**
	 * 数字で始まる通常の地番か
	 */
	public boolean isNormalPlaceName() {
		// An empty name, or one with any non-digit prefix, is not normal.
		return placeName != null && placeName.length() > 0 && Character.isDigit(placeName.charAt(0));
	}

	/**
	 * 配置する文字。筆・長狭物は地番、小字は小字名、大字は大字名
	 */
	private String getPlaceText() {
		// Types other than 1 and 2, including 0, use the place name.
		switch (fieldType) {
		case FIELD_TYPE_SMALL:
			return smallName;
		case FIELD_TYPE_BIG:
			return bigName;
		default:
			return placeName;
		}
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public LF2Data getLf2Data() {
		return lf2Data;
	}

	public void setLf2Data(LF2Data lf2Data) {
		this.lf2Data = lf2Data;
	}

	public void setLf2Scene(LF2Scene lf2Scene) {
		this.lf2Scene = lf2Scene;
	}

	public void setOptionObject(Object option) {
		this.option = option;
	}

	public Object getOptionObject() {
		return option;
	}

	//////////////////////////////////////////////////////////////// 属性・共有者

	public LF2AtrRec getAtrRec() {
		return atrRec;
	}

	public void setAttRec(LF2AtrRec atrRec) {
		this.atrRec = atrRec;
	}

	public void addCosRec(LF2CosRec cosRec) {
		// The list is created on first add, so a figure without co-owners keeps a null list.
		if (cosRecList == null) {
			cosRecList = new ArrayList(2);
		}
		cosRecList.add(cosRec);
	}

	/**
	 * 削除されていない共有者情報の配列。ない場合はnull
	 */
	public LF2CosRec[] getCosRec() {
		// Counts first to size the array exactly, then fills it in list order while skipping
		// deleted records; returns null rather than an empty array when none are left.
		int count = getCosCount();
		if (count == 0) {
			return null;
		}
		LF2CosRec[] array = new LF2CosRec[count];
		int index = 0;
		for (int i = 0; i < cosRecList.size(); i++) {
			LF2CosRec cosRec = (LF2CosRec)cosRecList.get(i);
			if (cosRec.isDeleted() == false) {
				array[index++] = cosRec;
			}
		}
		return array;
	}

	/**
	 * 削除されていない共有者情報の数
	 */
	public int getCosCount() {
		// Deleted records stay in the list and are only skipped here, so the count can be lower
		// than the list size.
		if (cosRecList == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < cosRecList.size(); i++) {
			if (((LF2CosRec)cosRecList.get(i)).isDeleted() == false) {
				count++;
			}
		}
		return count;
	}

	public boolean hasCosRec() {
		return getCosCount() > 0;
	}

	//////////////////////////////////////////////////////////////// 図形

	public Polyline3d getPolyline3d() {
		return polyline3d;
	}

	/**
	 * 折れ線の点数
	 */
	public int getCount() {
		return polyline3d.size();
	}

	public double[] getX() {
		return polyline3d.getX();
	}

	public double[] getY() {
		return polyline3d.getY();
	}

	public double[] getZ() {
		return polyline3d.getZ();
	}

	/**
	 * 座標を x,y,z の順に並べた配列
	 */
	public double[] getPointCoord() {
		int size = polyline3d.size();
		// Interleaves the coordinates, so point i lands at indexes 3i, 3i+1 and 3i+2.
		double[] out = new double[size * 3];
		for (int i = 0, j = 0; i < size; i++) {
			out[j++] = polyline3d.xpoints[i];
			out[j++] = polyline3d.ypoints[i];
			out[j++] = polyline3d.zpoints[i];
		}
		return out;
	}

	/**
	 * 筆界点の数(筆界点がない場合は折れ線の点数)
	 */
	public int getPointCount() {
		// With boundary points the count is their number; without them it falls back to the
		// polyline's size, and writeToFile then writes empty point names.
		if (boundaryPoints != null) {
			return boundaryPoints.length;
		}
		return polyline3d.size();
	}

	public LF2PntRec[] getBoundaryPoints() {
		return boundaryPoints;
	}

	public LF2PntRec getBoundaryPoint(int index) {
		if (boundaryPoints == null || index < 0 || boundaryPoints.length <= index) {
			ErrorLog.println("LF2Field::getBoundaryPoint index=" + index);
			return null;
		}
		return boundaryPoints[index];
	}

	/**
	 * 筆界点を置き換え、折れ線の頂点もその点に合わせる
	 */
	public void setBoundaryPoint(int index, LF2PntRec pntRec) {
		if (boundaryPoints == null || index < 0 || boundaryPoints.length <= index) {
			ErrorLog.println("LF2Field::setBoundaryPoint index=" + index);
			return;
		}
		boundaryPoints[index] = pntRec;
		// The polyline vertex is updated only when one exists at the same index, so boundary index
		// and vertex index must match one to one.
		if (index < polyline3d.size()) {
			polyline3d.setXYZ(index, pntRec.getCoordX(), pntRec.getCoordY(), pntRec.getCoordZ());
		}
	}

	/**
	 * 点から次の点への線分種別。設定がない場合は0
	 */
	public int getSegmentKind(int index) {
		// A missing array or an out-of-range index reads as 0 instead of being logged.
		if (segmentKind == null || index < 0 || segmentKind.length <= index) {
			return 0;
		}
		return segmentKind[index];
	}

	public void setSegmentKind(int index, int kind) {
		if (segmentKind == null) {
			// Allocated on first use with getPointCount entries, all 0, so setting one kind leaves
			// the others at 0.
			segmentKind = new int[getPointCount()];
		}
		if (index < 0 || segmentKind.length <= index) {
			ErrorLog.println("LF2Field::setSegmentKind index=" + index);
			return;
		}
		segmentKind[index] = kind;
	}

	/**
	 * すべての線分種別を未定にする
	 */
	public void setSegmentKindUnDef() {
		if (segmentKind == null) {
			// Same lazy allocation as setSegmentKind, after which every entry becomes 9
			// (SEGMENT_KIND_UNDEF).
			segmentKind = new int[getPointCount()];
		}
		for (int i = 0; i < segmentKind.length; i++) {
			segmentKind[i] = SEGMENT_KIND_UNDEF;
		}
	}

	/**
	 * 面積(正の値)
	 */
	public double getArea() {
		// Math.abs drops any negative sign that Geom2d.getArea returns, so the result is never
		// negative.
		return Math.abs(Geom2d.getArea(polyline3d.size(), polyline3d.getX(), polyline3d.getY()));
	}

	/**
	 * 標高のある点があるか(-999.0以下は標高なし)
	 */
	public boolean is3D() {
		for (int i = 0; i < polyline3d.npoints; i++) {
			// A single vertex above -999.0 makes the figure 3D; values at or below it count as
			// having no elevation.
			if (polyline3d.zpoints[i] > -999.0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 参照する点。地番の配置枠があればその左下、なければ折れ線の始点か終点
	 */
	public Point3d getReferPoint(boolean isFirst) {
		// Once placement has produced a frame, its first point (the lower-left corner) is used
		// instead of the polyline ends, so the result changes after getPlaceNamePosition and
		// changes back after transform.
		if (textline != null) {
			Point3d point = new Point3d();
			textline.getFirst(point);
			return point;
		}
		return polyline3d.getReferPoint(isFirst);
	}

	public final boolean isDeleted() {
		return (flags & FLAGS_IS_DELETED) != 0;
	}

	public void setDeleted(boolean isDeleted) {
		if (isDeleted) {
			flags |= FLAGS_IS_DELETED;
		} else {
			flags &= ~FLAGS_IS_DELETED;
		}
	}

	//////////////////////////////////////////////////////////////// 地番の配置

	/**
	 * 配置する文字があるか
	 */
	public boolean canPlacing() {
		String text = getPlaceText();
		return text != null && text.length() > 0;
	}

	public TextPlacing getTextPlacing() {
		return textPlacing;
	}

	public Polyline3d getTextline() {
		return textline;
	}

	/**
	 * 地番の配置枠の左下の点を返す
	 * @return 配置枠がなければfalse
	 */
	public boolean getTextPoint(Point3d point) {
		if (textline == null) {
			return false;
		}
		textline.getFirst(point);
		return true;
	}

	/**
	 * 図形の中に地番を配置する
	 * @param textVerticalSize 文字縦サイズ
	 * @param textHorizontalSize 文字横サイズ
	 */
	public boolean placingText(double textVerticalSize, double textHorizontalSize) {
		if (canPlacing() == false) {
			return false;
		}
		// Each call builds a fresh TextPlacing from the current vertices, replacing any earlier
		// one, and returns whether the placement succeeded.
		textPlacing = new TextPlacing(getPlaceText(), textVerticalSize, textHorizontalSize,
				polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints, polyline3d.zpoints, is3D());
		return textPlacing.processPlacing();
	}

	/**
	 * 地番の位置を求め、配置枠(5点)の座標を x,y,z の順に返す。
	 * 配置済みならその位置、でなければ重心を使う。ptには配置枠の左下が入る
	 */
	public double[] getPlaceNamePosition(double textVerticalSize, double textHorizontalSize, Point3d pt) {
		// pt is zeroed first, so callers see the origin whenever null is returned.
		pt.x = 0.0;
		pt.y = 0.0;
		pt.z = 0.0;
		String text = getPlaceText();
		// At least two vertices are needed because the closing vertex is dropped below.
		if (text == null || text.length() == 0 || polyline3d.npoints < 2) {
			return null;
		}
		// 最終点は始点と重複しているので除いて重心を求める
		int n2 = polyline3d.npoints - 1;
		// Averages the first npoints-1 vertices: the square (0,0),(10,0),(10,10),(0,10),(0,0)
		// gives n2=4 and the centroid (5,5).
		for (int i = 0; i < n2; i++) {
			pt.x += polyline3d.xpoints[i];
			pt.y += polyline3d.ypoints[i];
			pt.z += polyline3d.zpoints[i];
		}
		pt.x /= n2;
		pt.y /= n2;
		pt.z /= n2;

		// A TextPlacing left by placingText or by an earlier call is reused as is, so its text
		// sizes are those from when it was built.
		if (textPlacing == null) {
			textPlacing = new TextPlacing(text, textVerticalSize, textHorizontalSize,
					polyline3d.npoints, polyline3d.xpoints, polyline3d.ypoints, polyline3d.zpoints, is3D());
			textPlacing.processPlacing();
		}
		// When placement succeeded, only x and y move to the placed position and z keeps the
		// centroid's average elevation; when it failed, the centroid itself is used.
		if (textPlacing.isDone()) {
			pt.x = textPlacing.getResultX();
			pt.y = textPlacing.getResultY();
		}

		// 文字数と文字横サイズから枠の幅を求める
		double wx = textHorizontalSize * text.length();
		double wy = textVerticalSize;
		double[] px = {pt.x, pt.x + wx, pt.x + wx, pt.x, pt.x};
		double[] py = {pt.y, pt.y, pt.y + wy, pt.y + wy, pt.y};
		double[] pz = {pt.z, pt.z, pt.z, pt.z, pt.z};
		// Stored so that getReferPoint, getTextPoint and draw2D can use the frame later.
		textline = new Polyline3d(5, px, py, pz);

		double[] out = new double[15];
		for (int i = 0, j = 0; i < 5; i++) {
			out[j++] = px[i];
			out[j++] = py[i];
			out[j++] = pz[i];
		}
		return out;
	}

	/**
	 * 地番の表示済フラグを設定する
	 */
	public final void doneTextShow(boolean flag) {
		doneShowText = flag;
	}

	/**
	 * 配置した地番を3次元表示する。表示済みなら何もしない
	 */
	public final void showPlaceText(double textVerticalSize, double textHorizontalSize, Vector3d vectorZ) {
		// Needs a prior placingText or getPlaceNamePosition call and a scene; the shown flag
		// blocks repeats until doneTextShow(false) or transform clears it.
		if (textPlacing == null || doneShowText || lf2Scene == null) {
			return;
		}
		// Set before the text is added, so a figure whose position comes back null is not tried
		// again.
		doneShowText = true;
		Point3d pt = new Point3d();
		if (getPlaceNamePosition(textVerticalSize, textHorizontalSize, pt) != null) {
			lf2Scene.addText(getPlaceText(), pt.x, pt.y, pt.z, 0.0, textVerticalSize, vectorZ);
		}
	}

	/**
	 * 2次元の描画。isPlacingなら地番の配置枠も描く
	 */
	public void draw2D(Rect2d r, boolean isFill, boolean isPlacing, double[][] matrix, Graphics2D g2) {
		int n = polyline3d.size();
		// A null rectangle skips the visibility test; otherwise figures that do not intersect it
		// are not drawn at all.
		if (r != null && r.isIntersectPolyline(n, polyline3d.getX(), polyline3d.getY(), false) == false) {
			return;
		}
		if (isFill) {
			DrawUtil.fillPolygon(n, polyline3d.getX(), polyline3d.getY(), 0.0, matrix, g2);
		} else {
			DrawUtil.drawPolyline(n, polyline3d.getX(), polyline3d.getY(), matrix, g2);
		}
		if (isPlacing && textline != null) {
			DrawUtil.drawPolyline(textline.size(), textline.getX(), textline.getY(), matrix, g2);
		}
	}

	//////////////////////////////////////////////////////////////// 変換・Undo

	/**
	 * 座標変換。筆界点は先に変換されているので、筆界点から折れ線を作り直す。
	 * 筆界点がない図形は折れ線を行列で変換する。地番の配置はやり直しになる
	 * @param matrix matrix[i][j] (iはX/Y、jは係数0/1/2)
	 */
	public void transform(double[][] matrix) {
		int n = polyline3d.size();
		for (int i = 0; i < n; i++) {
			// A vertex with a matching non-null boundary point copies that point's x, y and z, so
			// z changes too; every other vertex goes through matrix, which leaves z untouched.
			if (boundaryPoints != null && i < boundaryPoints.length && boundaryPoints[i] != null) {
				polyline3d.setXYZ(i, boundaryPoints[i].getCoordX(), boundaryPoints[i].getCoordY(), boundaryPoints[i].getCoordZ());
			} else {
				double x = polyline3d.xpoints[i];
				double y = polyline3d.ypoints[i];
				// Both old coordinates are read before setXY, so the new y uses the original x:
				// the matrix {{1,0,5},{0,1,-2}} moves (3,4) to (8,2).
				polyline3d.setXY(i, matrix[0][0] * x + matrix[0][1] * y + matrix[0][2], matrix[1][0] * x + matrix[1][1] * y + matrix[1][2]);
			}
		}
		// The old placement refers to the untransformed coordinates, so it is dropped, and
		// doneShowText is cleared so the text can be placed and shown again.
		textPlacing = null;
		textline = null;
		doneShowText = false;
	}

	@Override
	public void storeState(Hashtable hashtable) {
		// 最初の状態だけを保存する
		if (hashtable.containsKey(this)) {
			return;
		}
		LF2Field copy = (LF2Field)clone();
		// clone leaves the co-owner list null, so the snapshot gets its own copy of the list; the
		// LF2CosRec objects in it are shared, so their own state is not captured here.
		copy.cosRecList = (cosRecList != null) ? new ArrayList(cosRecList) : null;
		hashtable.put(this, copy);
	}

	@Override
	public void restoreState(Hashtable hashtable) {
		restoreState(hashtable.get(this));
	}

	@Override
	public void restoreState(Object state) {
		if (state instanceof LF2Field == false) {
			ErrorLog.println("LF2Field::restoreState not LF2Field");
			return;
		}
		LF2Field copy = (LF2Field)state;
		this.fieldType = copy.fieldType;
		this.bigCode = copy.bigCode;
		this.smallCode = copy.smallCode;
		this.bigName = copy.bigName;
		this.smallName = copy.smallName;
		this.placeName = copy.placeName;
		// Arrays and polylines are copied again so that this figure and the snapshot never share
		// them and the snapshot can be restored repeatedly; lf2Scene and option are left as they
		// are.
		this.boundaryPoints = (copy.boundaryPoints != null) ? copy.boundaryPoints.clone() : null;
		this.segmentKind = (copy.segmentKind != null) ? copy.segmentKind.clone() : null;
		this.lineNumber = copy.lineNumber;
		this.polyline3d = (Polyline3d)copy.polyline3d.clone();
		this.lf2Data = copy.lf2Data;
		this.atrRec = copy.atrRec;
		this.cosRecList = (copy.cosRecList != null) ? new ArrayList(copy.cosRecList) : null;
		this.flags = copy.flags;
		this.textPlacing = copy.textPlacing;
		this.textline = (copy.textline != null) ? (Polyline3d)copy.textline.clone() : null;
		this.doneShowText = copy.doneShowText;
	}

	/**
	 * 大字コード、小字コード、地番、型の順に並べる
	 */
	@Override
	public int compareTo(Object object) {
		LF2Field field = (LF2Field)object;
		// Same order as LF2AtrRec.compareTo, with null place names first; figures whose codes and
		// names are equal fall through to the type.
		if (bigCode != field.bigCode) {
			return bigCode < field.bigCode ? -1 : 1;
		}
		if (smallCode != field.smallCode) {
			return smallCode < field.smallCode ? -1 : 1;
		}
		if (placeName == null || field.placeName == null) {
			if (placeName != field.placeName) {
				return placeName == null ? -1 : 1;
			}
		} else {
			int c = placeName.compareTo(field.placeName);
			if (c != 0) {
				return c;
			}
		}
		// Ties are broken by type, so a parcel (0) sorts before small (1) and big (2) district
		// figures with the same codes and name.
		return fieldType - field.fieldType;
	}

	//////////////////////////////////////////////////////////////// 書き出し

	/**
	 * 筆・長狭物図形情報ファイルに書き出す。
	 * 大字コード,小字コード,大字名,小字名,地番,筆界点数 の行のあとに、筆界点ごとに 点名称,線分種別 の行
	 */
	void writeToFile(boolean fullWidth, PrintWriter writer) {
		// Writes one header line, then one line per point: 4 boundary points give 5 lines.
		// fullWidth decides whether names pass through StringUtil.getFullString.
		int count = getPointCount();
		writer.println(bigCode + "," + smallCode + "," + toColumn(bigName, fullWidth) + "," + toColumn(smallName, fullWidth) + ","
				+ toColumn(placeName, fullWidth) + "," + count);
		for (int i = 0; i < count; i++) {
			writer.println(toColumn(getBoundaryPointName(i), fullWidth) + "," + getSegmentKind(i));
		}
	}

	/**
	 * SYLKファイルに書き出す。列はwriteToFileと同じ
	 * @return 使った行数
	 */
	int writeToSYLK(int row, PrintWriter writer) {
		// Same layout as writeToFile, with names always passed through StringUtil.getFullString;
		// the returned row count lets the caller step past the header and point rows.
		int count = getPointCount();
		int col = 0;
		SLKWriteUtil.writeCell(writer, row, col++, bigCode);
		SLKWriteUtil.writeCell(writer, row, col++, smallCode);
		SLKWriteUtil.writeCell(writer, row, col++, toColumn(bigName, true));
		SLKWriteUtil.writeCell(writer, row, col++, toColumn(smallName, true));
		SLKWriteUtil.writeCell(writer, row, col++, toColumn(placeName, true));
		SLKWriteUtil.writeCell(writer, row, col++, count);
		for (int i = 0; i < count; i++) {
			SLKWriteUtil.writeCell(writer, row + 1 + i, 0, toColumn(getBoundaryPointName(i), true));
			SLKWriteUtil.writeCell(writer, row + 1 + i, 1, getSegmentKind(i));
		}
		return 1 + count;
	}

	private String getBoundaryPointName(int index) {
		// A null array, null point or null name all give an empty column; index stays in range
		// because callers loop up to getPointCount, which equals the array length whenever the
		// array exists.
		if (boundaryPoints == null || boundaryPoints[index] == null || boundaryPoints[index].getPointName() == null) {
			return "";
		}
		return boundaryPoints[index].getPointName();
	}

	private static String toColumn(String s, boolean fullWidth) {
		// null becomes an empty column.
		if (s == null) {
			return "";
		}
		return fullWidth ? StringUtil.getFullString(s) : s;
	}
}
