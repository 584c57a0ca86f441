/*
 * Represents one map-number record: the map number, old/new kind, four frame corners, city name,
 * scale, datum kind and paired survey dates. It also keeps a closed five-point outline that is
 * rebuilt from the corners. Every change to the corners goes through createPolyline3d, which also
 * pushes the new outline to the attached LinesProxy unless the record is marked deleted. Undo uses
 * StateEditable: storeState keeps a clone taken the first time the record is stored, and
 * restoreState copies the fields back and rebuilds the outline. getColumns builds the single
 * column list shared by the CSV and SYLK writers.
 */
package ixdefen.file.lf2;

import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * LF2の地図番号レコード。地図番号、新旧区分、図郭の4隅、市区町村名、縮尺、測地系区分と、
 * 調査年月日・測図年月日の組を持つ
 */
public class LF2MapRec implements Cloneable, Comparable, StateEditable, GeoStorable {

	/** 削除フラグ */
	private static final byte FLAGS_IS_DELETED = 1;
	/** 座標の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;

	/** 地図番号 */
	private String mapNumber;
	/** 地図番号の新旧区分 */
	private int mapKind;
	/** 図郭の4隅のX */
	private double[] coordX = new double[4];
	/** 図郭の4隅のY */
	private double[] coordY = new double[4];
	/** 市区町村名 */
	private String cityName;
	/** 縮尺 */
	private int mapScale;
	/** 測地系区分 */
	private int doKind;
	/** 調査年月日 */
	private ArrayList investDateList = new ArrayList(2);
	/** 測図年月日 */
	private ArrayList surveyDateList = new ArrayList(2);
	/** 所属するデータ */
	private LF2Data lf2Data;
	/** フラグ */
	private byte flags;

	/** 図郭の閉じた折れ線 */
	private Polyline3d polyline3d;
	private LF2Scene lf2Scene;
	/**
	 * Display proxy for the frame. When set, outline changes and the deleted flag are mirrored to
	 * it; while it is null only the data changes.
	 */
	private LinesProxy linesProxy;

	/**
	 * 空の地図番号レコード。図郭はすべて原点
	 */
	public LF2MapRec(LF2Data lf2Data) {
		this.lf2Data = lf2Data;
		// The outline is built even from all-zero corners, so polyline3d is never null for
		// drawing, cloning or comparison.
		createPolyline3d();
	}

	/**
	 * 地図番号情報ファイルの1行から生成する
	 * @param mapNumber 地図番号
	 * @param mapKind 新旧区分
	 * @param rectY 4隅のY
	 * @param rectX 4隅のX
	 * @param cityName 市区町村名
	 * @param mapScale 縮尺
	 * @param doKind 測地系区分
	 * @param investDates 調査年月日の並び
	 * @param surveyDates 測図年月日の並び
	 * @param lf2Data 所属するデータ
	 */
	public LF2MapRec(String mapNumber, int mapKind, double[] rectY, double[] rectX, String cityName,
			int mapScale, int doKind, ArrayList investDates, ArrayList surveyDates, LF2Data lf2Data) {
		this.mapNumber = mapNumber;
		this.mapKind = mapKind;
		// The corners are copied, so later changes to the caller's arrays do not reach the record;
		// both arrays need at least four values. Note that rectY comes before rectX in the
		// parameter list.
		System.arraycopy(rectX, 0, coordX, 0, 4);
		System.arraycopy(rectY, 0, coordY, 0, 4);
		this.cityName = cityName;
		this.mapScale = mapScale;
		this.doKind = doKind;
		// A null date list leaves that side empty, so a record built with both null has no date
		// pairs.
		if (investDates != null) {
			investDateList.addAll(investDates);
		}
		if (surveyDates != null) {
			surveyDateList.addAll(surveyDates);
		}
		this.lf2Data = lf2Data;
		createPolyline3d();
	}

	/**
	 * 4隅から閉じた折れ線を作る
	 */
	private void createPolyline3d() {
		// Five points: the four corners plus the first corner again to close the ring. This is why
		// the comparison, inside and drawing methods pass a count of 5.
		polyline3d = new Polyline3d(5);
		for (int i = 0; i < 4; i++) {
			polyline3d.add(coordX[i], coordY[i], 0.0);
		}
		polyline3d.add(coordX[0], coordY[0], 0.0);
		// A deleted record keeps its display off; setDeleted(false) or restoreState pushes the
		// outline later.
		if (linesProxy != null && isDeleted() == false) {
			linesProxy.setCoordinate(polyline3d, 0.0);
		}
	}

	/**
	 * 複製を返す。表示は共有する
	 */
	@Override
	public Object clone() {
		try {
			LF2MapRec copy = (LF2MapRec)super.clone();
			// The arrays, date lists and outline are duplicated so an undo snapshot does not
			// change with the live record; lf2Data, lf2Scene and linesProxy stay shared
			// references.
			copy.coordX = coordX.clone();
			copy.coordY = coordY.clone();
			copy.investDateList = new ArrayList(investDateList);
			copy.surveyDateList = new ArrayList(surveyDateList);
			copy.polyline3d = (Polyline3d)polyline3d.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot occur in practice, because the class implements Cloneable.
			throw new InternalError();
		}
	}

	//////////////////////////////////////////////////////////////// 取得・設定

	public String getMapNumber() { return mapNumber; }
	public void setMapNumber(String mapNumber) { this.mapNumber = mapNumber; }
	public int getMapKind() { return mapKind; }
	public void setMapKind(int mapKind) { this.mapKind = mapKind; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public void setMapScale(int mapScale) { this.mapScale = mapScale; }
	public void setDoKind(int doKind) { this.doKind = doKind; }
	public void setLf2Data(LF2Data lf2Data) { this.lf2Data = lf2Data; }
	public void setLf2Scene(LF2Scene lf2Scene) { this.lf2Scene = lf2Scene; }
	public void setLinesProxy(LinesProxy linesProxy) { this.linesProxy = linesProxy; }

	/** 4隅のX */
	public double[] getCoordX() { return coordX; }
	/** 4隅のY */
	public double[] getCoordY() { return coordY; }
	public Polyline3d getPolyline3d() { return polyline3d; }

	/**
	 * 参照する点(最初の隅)
	 */
	public Point3d getRefPoint() {
		// A new point is returned each call, so changing it does not move the corner.
		return new Point3d(coordX[0], coordY[0], 0.0);
	}

	/**
	 * 図郭を矩形の4隅(左下から左回り)にする
	 */
	public void setCoord(Rect2d rect) {
		// Example: a rect from 0 to 10 in x and 0 to 5 in y gives corners (0,0), (10,0), (10,5),
		// (0,5). The outline is then rebuilt and the display updated.
		coordX[0] = rect.minX; coordY[0] = rect.minY;
		coordX[1] = rect.maxX; coordY[1] = rect.minY;
		coordX[2] = rect.maxX; coordY[2] = rect.maxY;
		coordX[3] = rect.minX; coordY[3] = rect.maxY;
		createPolyline3d();
	}

	/**
	 * 調査年月日と測図年月日の組を加える
	 */
	public void addDate(String investDate, String surveyDate) {
		// Both lists grow together, which keeps investigation and survey dates paired by index.
		investDateList.add(investDate);
		surveyDateList.add(surveyDate);
	}

	/**
	 * index番目の調査年月日を設定する。組が足りなければ空の組を加える
	 */
	public void setInvestDate(int index, String investDate) {
		ensureDate(index);
		investDateList.set(index, investDate);
	}

	/**
	 * index番目の測図年月日を設定する。組が足りなければ空の組を加える
	 */
	public void setSurveyDate(int index, String surveyDate) {
		ensureDate(index);
		surveyDateList.set(index, surveyDate);
	}

	private void ensureDate(int index) {
		// Pads whichever list is short with null until both have index+1 entries. For example,
		// sizes 1 and 0 with index 2 both grow to 3, leaving nulls that getColumns writes as
		// empty.
		while (investDateList.size() <= index || surveyDateList.size() <= index) {
			if (investDateList.size() <= index) {
				investDateList.add(null);
			}
			if (surveyDateList.size() <= index) {
				surveyDateList.add(null);
			}
		}
	}

	/**
	 * 年月日の組を最初の1組だけにする
	 * @return 組を減らしたらtrue
	 */
	public boolean setDateOne() {
		// Removes from the end, so the first pair is kept; an empty list stays empty and does not
		// count as a change.
		boolean changed = false;
		while (investDateList.size() > 1) {
			investDateList.remove(investDateList.size() - 1);
			changed = true;
		}
		while (surveyDateList.size() > 1) {
			surveyDateList.remove(surveyDateList.size() - 1);
			changed = true;
		}
		return changed;
	}

	public final boolean isDeleted() {
		return (flags & FLAGS_IS_DELETED) != 0;
	}

	public void setDeleted(boolean isDeleted) {
		if (isDeleted) {
			// Deleting hides the drawing. Undeleting draws it again from the current outline, so
			// corner edits made while deleted show up then.
			flags |= FLAGS_IS_DELETED;
			if (linesProxy != null) {
				linesProxy.setDrawOff();
			}
		} else {
			flags &= ~FLAGS_IS_DELETED;
			if (linesProxy != null) {
				linesProxy.setCoordinate(polyline3d, 0.0);
			}
		}
	}

	//////////////////////////////////////////////////////////////// 図形の判定

	/**
	 * 図郭が同じ形か(隅の順・向きによらない)
	 */
	public boolean isSameRect(double[] rectX, double[] rectY) {
		// The caller's four corners are closed into a five-point ring to match polyline3d before
		// comparison; the comparison uses the non-map tolerance.
		double[] x = {rectX[0], rectX[1], rectX[2], rectX[3], rectX[0]};
		double[] y = {rectY[0], rectY[1], rectY[2], rectY[3], rectY[0]};
		return Geom2d.isSameFull(5, polyline3d.getX(), polyline3d.getY(), 5, x, y, false);
	}

	/**
	 * 図郭が同じ形か(隅の順・向きによらない)
	 * @param useMapTolerance 図上の許容誤差で比べるか
	 */
	public boolean isSameRect(LF2MapRec mapRec, boolean useMapTolerance) {
		Polyline3d that = mapRec.polyline3d;
		return Geom2d.isSameFull(5, polyline3d.getX(), polyline3d.getY(), 5, that.getX(), that.getY(), useMapTolerance);
	}

	/**
	 * 多角形(筆)がこの図郭に掛かるか。境界で接するだけのものは掛からない
	 * @param n 点数
	 * @param x X
	 * @param y Y
	 * @param rect 多角形の範囲
	 */
	public boolean isInside(int n, double[] x, double[] y, Rect2d rect) {
		// Cheap bounding-box rejection first; rect must already be the polygon's extent for this
		// shortcut to be correct.
		Rect2d mapRect = new Rect2d();
		mapRect.expand(4, coordX, coordY);
		if (mapRect.isIntersect(rect) == false) {
			return false;
		}
		double[] mx = polyline3d.getX();
		double[] my = polyline3d.getY();
		// 多角形の頂点と辺の中点が図郭の内側にあるか
		for (int i = 0; i < n; i++) {
			// Edge midpoints are tested as well as vertices, which catches a polygon whose
			// vertices all lie outside the frame or on its boundary while one of its edges crosses
			// the inside.
			if (Geom2d.isInsideCross(x[i], y[i], 5, mx, my, false)) {
				return true;
			}
			if (i + 1 < n && Geom2d.isInsideCross((x[i] + x[i + 1]) / 2.0, (y[i] + y[i + 1]) / 2.0, 5, mx, my, false)) {
				return true;
			}
		}
		// 図郭の隅が多角形の内側にあるか(多角形が図郭を覆う場合)
		for (int i = 0; i < 4; i++) {
			if (Geom2d.isInsideCross(coordX[i], coordY[i], n, x, y, false)) {
				return true;
			}
		}
		return false;
	}

	//////////////////////////////////////////////////////////////// 描画・変換・Undo

	public void draw2D(Rect2d r, double[][] matrix, Graphics2D g2) {
		// With a null clip rectangle the frame is always drawn.
		if (r != null && r.isIntersectPolyline(5, polyline3d.getX(), polyline3d.getY(), false) == false) {
			return;
		}
		DrawUtil.drawPolyline(5, polyline3d.getX(), polyline3d.getY(), matrix, g2);
	}

	/**
	 * 4隅を座標変換する
	 * @param matrix matrix[i][j] (iはX/Y、jは係数0/1/2)
	 */
	public void transform(double[][] matrix) {
		// Affine transform: x' = m00*x + m01*y + m02 and y' = m10*x + m11*y + m12. The old x and y
		// are saved first so y' uses the untransformed x. Example: {{1,0,5},{0,1,-2}} moves (1,1)
		// to (6,-1).
		for (int i = 0; i < 4; i++) {
			double x = coordX[i];
			double y = coordY[i];
			coordX[i] = matrix[0][0] * x + matrix[0][1] * y + matrix[0][2];
			coordY[i] = matrix[1][0] * x + matrix[1][1] * y + matrix[1][2];
		}
		createPolyline3d();
	}

	@Override
	public void storeState(Hashtable hashtable) {
		// 最初の状態だけを保存する
		if (hashtable.containsKey(this) == false) {
			// Later calls during the same edit keep the earlier snapshot, so undo goes back to the
			// state before the whole edit.
			hashtable.put(this, clone());
		}
	}

	@Override
	public void restoreState(Hashtable hashtable) {
		// A missing key gives null, which the next method logs and then ignores.
		restoreState(hashtable.get(this));
	}

	@Override
	public void restoreState(Object state) {
		if (state instanceof LF2MapRec == false) {
			ErrorLog.println("LF2MapRec::restoreState not LF2MapRec");
			return;
		}
		LF2MapRec m = (LF2MapRec)state;
		mapNumber = m.mapNumber;
		mapKind = m.mapKind;
		// The snapshot's arrays and lists are copied rather than shared, so the same stored state
		// can be restored again.
		coordX = m.coordX.clone();
		coordY = m.coordY.clone();
		cityName = m.cityName;
		mapScale = m.mapScale;
		doKind = m.doKind;
		investDateList = new ArrayList(m.investDateList);
		surveyDateList = new ArrayList(m.surveyDateList);
		lf2Data = m.lf2Data;
		flags = m.flags;
		// createPolyline3d updates the proxy only when the record is not deleted, so a restored
		// deleted record has to be hidden here.
		createPolyline3d();
		if (isDeleted() && linesProxy != null) {
			linesProxy.setDrawOff();
		}
	}

	/**
	 * 地図番号の順(nullは先)
	 */
	@Override
	public int compareTo(Object object) {
		// Any other argument type throws ClassCastException. Example: a null map number against
		// "A" gives -1, and two nulls give 0.
		LF2MapRec mapRec = (LF2MapRec)object;
		if (mapNumber == null || mapRec.mapNumber == null) {
			if (mapNumber == mapRec.mapNumber) {
				return 0;
			}
			return mapNumber == null ? -1 : 1;
		}
		return mapNumber.compareTo(mapRec.mapNumber);
	}

	//////////////////////////////////////////////////////////////// 書き出し

	/**
	 * 地図番号情報ファイルの1行を書く。
	 * 地図番号,新旧区分,X1,Y1,..,X4,Y4,市区町村名,縮尺,測地系区分,調査年月日,測図年月日,..
	 */
	void writeToFile(PrintWriter writer) {
		String[] columns = getColumns();
		StringBuffer buffer = new StringBuffer();
		// The columns are joined with commas and nothing else added. Null values were already
		// turned into empty strings, so every column keeps its position.
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(columns[i]);
		}
		writer.println(buffer.toString());
	}

	/**
	 * SYLKファイルの1行を書く。列はwriteToFileと同じ
	 * @param isRealString 座標を文字列で書くか
	 */
	void writeToSYLK(boolean isRealString, int row, PrintWriter writer) {
		String[] columns = getColumns();
		for (int col = 0; col < columns.length; col++) {
			// Column 1 is the map kind, 11 the scale, 12 the datum kind, and 2 to 9 the eight
			// corner values. These are written as numbers, except the corners when isRealString is
			// set; the rest, including dates, are written as text.
			boolean isNumber = (col == 1 || col == 11 || col == 12) || (2 <= col && col <= 9 && isRealString == false);
			if (isNumber) {
				SLKWriteUtil.writeNumber(writer, row, col, columns[col]);
			} else {
				SLKWriteUtil.writeCell(writer, row, col, columns[col]);
			}
		}
	}

	private String[] getColumns() {
		// The longer list decides the pair count, and missing entries are written empty. Example:
		// 2 investigation dates and 1 survey date give 13 + 2*2 = 17 columns.
		int dateCount = Math.max(investDateList.size(), surveyDateList.size());
		String[] columns = new String[13 + dateCount * 2];
		int p = 0;
		columns[p++] = mapNumber != null ? mapNumber : "";
		columns[p++] = Integer.toString(mapKind);
		for (int i = 0; i < 4; i++) {
			// Each corner is written X then Y, both with three decimal places.
			columns[p++] = Fmt.fmt(coordX[i], DECIMAL_PLACE);
			columns[p++] = Fmt.fmt(coordY[i], DECIMAL_PLACE);
		}
		columns[p++] = cityName != null ? cityName : "";
		columns[p++] = Integer.toString(mapScale);
		columns[p++] = Integer.toString(doKind);
		for (int i = 0; i < dateCount; i++) {
			String invest = (i < investDateList.size()) ? (String)investDateList.get(i) : null;
			String survey = (i < surveyDateList.size()) ? (String)surveyDateList.get(i) : null;
			columns[p++] = invest != null ? invest : "";
			columns[p++] = survey != null ? survey : "";
		}
		return columns;
	}
}
