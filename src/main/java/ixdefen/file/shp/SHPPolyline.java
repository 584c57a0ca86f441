/*
 * One part of a shapefile polyline or polygon record. It owns a Polyline3d of vertices and passes
 * geometry queries to it, while edits also reset the owning record's bounding box and refresh the
 * 3D LinesProxy. Clones copy the vertices but drop the display link. Restoring an undo snapshot
 * copies its vertices again, hides or redraws the lines, and moves the data's edit count. The part
 * also reports vertices added or moved since a snapshot, and supplies attribute rows, 2D drawing
 * and coordinate conversion.
 */
package ixdefen.file.shp;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.check.TextPlacing;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Confirmable;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*********************************************************************************************
 * ShapeFileのPolyline、Polygonの1パートを表す
 */
public class SHPPolyline extends SHPElem implements Cloneable, Confirmable, StateEditable, GeoStorable
{
	// 頂点列 (nullにしない)
	private Polyline3d polyline3d;

	// 3D表示用 (未登録ならnull)
	private LinesProxy linesProxy;

	/*********************************************************************************************
	 * 頂点列から生成　頂点列はコピーせずに保持する
	 */
	public SHPPolyline(Polyline3d polyline3d, boolean is3D, boolean isEditable, SHPRecord shpRecord)
	{
		super(is3D, isEditable, shpRecord);

		this.polyline3d = polyline3d;
	}

	/*********************************************************************************************
	 * clone　頂点列は複製し、表示用は複製しない
	 */
	public Object clone()
	{
		SHPPolyline cloned = (SHPPolyline)super.clone();
		cloned.polyline3d = (Polyline3d)polyline3d.clone();
		// The clone has no display link, so edits to it do not reach the drawn lines; storeState
		// relies on this when it keeps a clone as the undo snapshot.
		cloned.linesProxy = null;
		return cloned;
	}

	public Object cloneData()
	{
		// Uses the same rule as clone but starts from the superclass's cloneData.
		SHPPolyline cloned = (SHPPolyline)super.cloneData();
		cloned.polyline3d = (Polyline3d)polyline3d.clone();
		cloned.linesProxy = null;
		return cloned;
	}

	void delete()
	{
		super.delete();

		// Dropping the link after the superclass delete makes later edits skip updateLinesProxy.
		linesProxy = null;
	}

	/*********************************************************************************************
	 * 削除フラグセット
	 */
	public void setDeleted(boolean isDeleted)
	{
		super.setDeleted(isDeleted);

		if (isDeleted) {
			// Hiding only turns drawing off and keeps the link, so undeleting can redraw the same
			// LinesProxy with the current vertices.
			if (linesProxy != null) {
				linesProxy.setDrawOff();
			}
		} else {
			updateLinesProxy();
		}
	}

	/*********************************************************************************************
	 * 頂点の取得
	 */
	public final Polyline3d getPolyline3d() { return polyline3d; }
	public final int getCount() { return polyline3d.size(); }
	public final double[] getX() { return polyline3d.getX(); }
	public final double[] getY() { return polyline3d.getY(); }
	public final double[] getZ() { return polyline3d.getZ(); }
	public final double getZ(int index) { return polyline3d.getZ(index); }
	public final void getPoint(int index, Point3d point) { polyline3d.get(index, point); }
	public final void getFirst(Point3d point) { polyline3d.getFirst(point); }
	public final void getLast(Point3d point) { polyline3d.getLast(point); }
	public final Point3d getFirstPoint() { return polyline3d.getFirstPoint(); }
	public final Point3d getLastPoint() { return polyline3d.getLastPoint(); }
	public final double getFirstZ() { return polyline3d.getFirstZ(); }
	public final double getLastZ() { return polyline3d.getLastZ(); }
	public final Point3d getReferPoint() { return polyline3d.getFirstPoint(); }
	public final Point3d getReferPoint(boolean isFirst) { return polyline3d.getReferPoint(isFirst); }

	/*********************************************************************************************
	 * 中間点　(長さの中央の点)
	 */
	public final Point3d getMiddlePoint() { return polyline3d.getMiddlePoint(); }

	public final Polyline2d createPolyline2d()
	{
		return new Polyline2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
	}

	/*********************************************************************************************
	 * 頂点列のコピーを返す
	 */
	public final Polyline3d createPolyline3d()
	{
		return (Polyline3d)polyline3d.clone();
	}

	public final double getArea2D() { return polyline3d.getArea2D(); }
	public final double getLength2D() { return polyline3d.getLength2D(); }

	public final void getRectangle(Rect2d rect)
	{
		polyline3d.getRectangle(rect);
	}
	public final Rect2d getRectangle()
	{
		Rect2d rect = new Rect2d();
		polyline3d.getRectangle(rect);
		return rect;
	}

	public final void calcBaryCenter(BaryCenter baryCenter)
	{
		polyline3d.calcBaryCenter(baryCenter);
	}

	/*********************************************************************************************
	 * 形状の種類
	 */
	public final boolean isClosed() { return polyline3d.isClosed(); }
	/**
	 * Whether this is a polygon or a polyline comes from the shapefile data, not from whether this
	 * part's ring is closed.
	 */
	public final boolean isPolygon() { return getShpData().isPolygon(); }
	public final boolean isPolyline() { return getShpData().isPolyline(); }
	public final boolean isSameZ() { return polyline3d.isSameZ(); }
	public final boolean isSameXYZ() { return polyline3d.isSameXYZ(); }
	public boolean isUndefElevation() { return polyline3d.isUndefElevation(); }

	public final boolean isFirstPoint(double x, double y) { return polyline3d.isFirstPoint(x, y); }
	public final boolean isLastPoint(double x, double y) { return polyline3d.isLastPoint(x, y); }

	/*********************************************************************************************
	 * 同一点のインデックス　無ければ-1
	 */
	public final int hasSamePoint(double x, double y) { return polyline3d.hasSamePoint(x, y); }
	public final int hasSamePoint(double x, double y, boolean isBorder) { return polyline3d.hasSamePoint(x, y, isBorder); }
	public final int hasSamePoint(double x, double y, double z) { return polyline3d.hasSamePoint(x, y, z); }
	/**
	 * Same lookup as the two-argument hasSamePoint.
	 */
	public final int getIndexPoint(double x, double y) { return polyline3d.hasSamePoint(x, y); }

	/*********************************************************************************************
	 * 点0から点1へ向かう線分のインデックス　無ければ-1
	 */
	public final int getIndexSegment(double x0, double y0, double z0, double x1, double y1, double z1)
	{
		return polyline3d.getIndexSegment(x0, y0, z0, x1, y1, z1);
	}

	public final int searchNeighborPoint(double x, double y, Point3d nearestPoint)
	{
		return polyline3d.searchNeighborPoint(x, y, nearestPoint);
	}

	public final boolean isOnPolyline(double x, double y, boolean include2Point)
	{
		return polyline3d.isOnPolyline(x, y, include2Point);
	}
	/*********************************************************************************************
	 * 点列が線上にあるか　sameDirectionなら同じ向きに重なることも、includeEndsなら点列の始点終点も調べる
	 */
	public final boolean isOnPolyline(int n, double[] x, double[] y, boolean sameDirection, boolean includeEnds)
	{
		return polyline3d.isOnPolyline(n, x, y, sameDirection, includeEnds);
	}

	public final boolean isInsideAngle(double x, double y, boolean isFirstOuterSide, boolean isLastOuterSide)
	{
		return polyline3d.isInsideAngle(x, y, isFirstOuterSide, isLastOuterSide);
	}

	public final boolean hasSelfIntersectionPolygon(ArrayList pointArray)
	{
		return polyline3d.hasSelfIntersectionPolygon(pointArray);
	}

	/*********************************************************************************************
	 * 同じレコード内でこの外周に含まれる穴(面積が正の環)を返す　無ければnull
	 */
	public final SHPPolyline[] getChildHole()
	{
		// Only polygon parts with a negative signed area are treated as outer rings. A part with
		// area 0 or more, or one without a record, gets null.
		if (shpRecord == null || !isPolygon() || getArea2D() >= 0.0) {
			return null;
		}
		SHPPolyline[] alive = shpRecord.getShpPolylineAlive();
		if (alive == null) {
			return null;
		}
		ArrayList list = new ArrayList(alive.length);
		for (int i = 0; i < alive.length; i++) {
			SHPPolyline hole = alive[i];
			// Itself, other outer rings and zero-area parts are skipped; only parts with a
			// positive area can be holes.
			if (hole == this || hole.getArea2D() <= 0.0) {
				continue;
			}
			// A part is listed as a hole when Geom2d.isInsideAngle accepts its vertices against
			// this ring's vertices, with both end flags set.
			if (Geom2d.isInsideAngle(
					hole.getCount(), hole.getX(), hole.getY(),
					getCount(), getX(), getY(),
					true, true)) {
				list.add(hole);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		// Null, not an empty array, means no holes; getInsidePoint takes its simpler path on null.
		return (SHPPolyline[])list.toArray(new SHPPolyline[list.size()]);
	}

	/*********************************************************************************************
	 * ポリゴン内部の点　穴を避ける　求まらなければnull
	 */
	public final Point3d getInsidePoint()
	{
		// An open line has no interior, so the call is logged through Chk and returns null.
		if (!isClosed()) {
			Chk.wrt("SHPPolyline::getInsidePoint not closed");
			return null;
		}
		SHPPolyline[] holes = getChildHole();
		if (holes == null) {
			return TextPlacing.getInsidePoint(getCount(), getX(), getY(), getZ());
		}
		Polyline3d[] insides = new Polyline3d[holes.length];
		for (int i = 0; i < holes.length; i++) {
			// The holes' own vertex lists are passed, not copies.
			insides[i] = holes[i].polyline3d;
		}
		return TextPlacing.getInsidePoint(getCount(), getX(), getY(), getZ(), insides);
	}

	/*********************************************************************************************
	 * 処理へ渡す
	 */
	public final void sendPolylineToProcessor(PolylineProcessable processor)
	{
		processor.addPolyline(polyline3d, this);
	}

	/*********************************************************************************************
	 * 処理へ渡す　標高未定義(-999以下)は-998として渡す
	 */
	public final void sendRoutePolylineToProcessor(PolylineProcessable processor)
	{
		// An empty part sends nothing to the processor.
		int npoints = polyline3d.size();
		if (npoints < 1) {
			return;
		}
		double[] zpoints = polyline3d.getZ();
		double[] zpointsNew = new double[npoints];
		for (int i = 0; i < npoints; i++) {
			// Only the new array is changed; for example, Z values 12.5, -999 and -1200 become
			// 12.5, -998 and -998, and the part's own Z stays as it was.
			zpointsNew[i] = (zpoints[i] > -999) ? zpoints[i] : -998;
		}
		processor.addPolyline(
				new Polyline3d(npoints, polyline3d.getX(), polyline3d.getY(), zpointsNew), this);
	}

	/*********************************************************************************************
	 * ピック情報の更新
	 */
	public final void updateShpInfo(double x, double y, double z, SHPInfo info, boolean insidePolygon)
	{
		info.update(x, y, z, this, insidePolygon);
	}

	/*********************************************************************************************
	 * 編集　頂点が変わったらレコードの範囲と表示を更新する
	 */
	private void updateShape()
	{
		// Vertex edits can change the extent, so the record's bounding box is reset before the
		// redraw; with no record, only the display is refreshed.
		if (shpRecord != null) {
			shpRecord.resetBoundingBox();
		}
		updateLinesProxy();
	}

	public final void setPolyline(Polyline3d polyline3d)
	{
		// Takes the given list by reference, then refreshes the bounding box and the display.
		this.polyline3d = polyline3d;
		updateShape();
	}

	public final boolean addPoint(int index, double x, double y, double z)
	{
		// The bounding box and display are refreshed even when the add is refused.
		boolean isAdded = polyline3d.add(index, x, y, z);
		updateShape();
		return isAdded;
	}

	public final void removePoint(int index)
	{
		// With one vertex or none, removal is logged and skipped, so this method never leaves a
		// part with no vertex.
		if (polyline3d.size() < 2) {
			ErrorLog.println("SHPPolyline::removePoint npoints=" + polyline3d.size());
			return;
		}
		polyline3d.remove(index);
		updateShape();
	}

	public final void setXY(int index, double x, double y)
	{
		polyline3d.setXY(index, x, y);
		updateShape();
	}

	public final void setXYZ(int index, double x, double y, double z)
	{
		polyline3d.setXYZ(index, x, y, z);
		updateShape();
	}

	public final void setXYZ(int index, Point3d point)
	{
		polyline3d.setXYZ(index, point);
		updateShape();
	}

	public final void setZ(double z)
	{
		// Z-only changes skip the bounding-box reset and only refresh the display.
		polyline3d.setZ(z);
		updateLinesProxy();
	}

	public final void setZ(int index, double z)
	{
		polyline3d.setZ(index, z);
		updateLinesProxy();
	}

	public final void translate(double dx, double dy, boolean toUpdateDrawProxy)
	{
		polyline3d.translate(dx, dy);
		// With false, neither the record's bounding box nor the display is updated here.
		if (toUpdateDrawProxy) {
			updateShape();
		}
	}

	public final void reversePolyline()
	{
		// Only the vertex order changes, so nothing is refreshed.
		polyline3d.reverse();
	}

	/*********************************************************************************************
	 * 同一点の削除　点数が変わったら更新
	 */
	public final void removeSamePoint()
	{
		int count = polyline3d.size();
		polyline3d.removeSamePoint();
		// Comparing the counts avoids a refresh when nothing was removed.
		if (count != polyline3d.size()) {
			updateShape();
		}
	}

	/*********************************************************************************************
	 * ヒゲの削除　点数が変わったら更新
	 */
	public final void removeNeedle()
	{
		int count = polyline3d.size();
		polyline3d.removeNeedle();
		if (count != polyline3d.size()) {
			updateShape();
		}
	}

	/*********************************************************************************************
	 * 座標の桁数を丸める
	 */
	public final void roundDecimalPlace(double roundFine)
	{
		// Rounding refreshes only the display, not the record's bounding box.
		polyline3d.roundDecimalPlace(roundFine);
		updateLinesProxy();
	}

	/*********************************************************************************************
	 * 点(x0,y0,z0)を平面で(x1,y1)へ移動する　移動数を返す
	 */
	public final int moveToXY(double x0, double y0, double z0, double x1, double y1)
	{
		int status = polyline3d.moveToXY(x0, y0, z0, x1, y1);
		// A positive count means a vertex moved; any duplicate points the move creates are removed
		// before the refresh.
		if (status > 0) {
			polyline3d.removeSamePoint();
			updateShape();
		}
		return status;
	}

	public final boolean insertMiddlePoint(int index)
	{
		// A segment to split needs at least two vertices; otherwise the call is logged and returns
		// false.
		if (polyline3d.size() < 2) {
			ErrorLog.println("SHPPolyline::insertMiddlePoint npoints=" + polyline3d.size());
			return false;
		}
		boolean isSuccess = polyline3d.insertMiddlePoint(index);
		if (isSuccess) {
			updateShape();
		}
		return isSuccess;
	}

	public final boolean insertOn2D(double x, double y, boolean isFirst, boolean doInsert)
	{
		boolean isSuccess = polyline3d.insertOn2D(x, y, isFirst, doInsert);
		// When doInsert is false, nothing is refreshed even on success.
		if (isSuccess && doInsert) {
			updateShape();
		}
		return isSuccess;
	}

	public final boolean insertOn2D(double x, double y, double z,
			boolean isFirst, boolean useExactElevation, boolean doInsert)
	{
		boolean isSuccess = polyline3d.insertOn2D(x, y, z, isFirst, useExactElevation, doInsert);
		// Unlike the other insert methods, this one refreshes on success whatever doInsert is.
		if (isSuccess) {
			updateShape();
		}
		return isSuccess;
	}

	public final boolean insertOn3D(double x, double y, double z,
			boolean useExactElevation, boolean doInsert)
	{
		boolean isSuccess = polyline3d.insertOn3D(x, y, z, useExactElevation, doInsert);
		if (isSuccess && doInsert) {
			updateShape();
		}
		return isSuccess;
	}

	/*********************************************************************************************
	 * 3D表示
	 */
	public void setLinesProxy(LinesProxy linesProxy)
	{
		this.linesProxy = linesProxy;
	}

	/*********************************************************************************************
	 * シーン種別を返す　2Dは16、3Dは15
	 */
	public int getSceneType()
	{
		return is3D() ? 15 : 16;
	}

	void setShiftDiplay(double shiftZ)
	{
		if (isDeleted() || linesProxy == null) {
			return;
		}
		// The caller's shift is used in place of the record's display shift, and this part's
		// upShift is added to it.
		linesProxy.setCoordinate(polyline3d, upShift + shiftZ);
	}

	private void updateLinesProxy()
	{
		if (isDeleted() || linesProxy == null) {
			return;
		}
		// Reads shpRecord's display shift, so a part with a display link needs an owning record.
		linesProxy.setCoordinate(polyline3d, upShift + shpRecord.getShiftDisplay());
	}

	public void setTo3D()
	{
		super.setTo3D();
		updateLinesProxy();
	}

	@Override
	public void incrementUpShift(double upShift)
	{
		super.incrementUpShift(upShift);
		updateLinesProxy();
	}

	/*********************************************************************************************
	 * 2D描画　isFillなら塗りつぶし
	 */
	@Override
	public void draw2D(Rect2d screenRect, boolean isFill, int drawRadius, double[][] par, Graphics graphics)
	{
		if (isFill) {
			// Both paths pass the X and Y arrays with this part's upShift and the par values; only
			// the fill flag chooses between polygon fill and outline.
			DrawUtil.fillPolygon(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
					upShift, par, graphics);
		} else {
			DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
					upShift, par, graphics);
		}
	}

	/*********************************************************************************************
	 * 座標変換
	 */
	@Override
	void transformBL2XY(boolean isTokyo97, int zoneNo)
	{
		polyline3d.transformBL2XY(isTokyo97, zoneNo);
	}

	@Override
	boolean transformXY2BL(int zoneNo, Reportable reportable)
	{
		return polyline3d.transformXY2BL(zoneNo, reportable);
	}

	/*******************************************************************************
	 * EditableのInterface StateEditable
	 *******************************************************************************/
	public void storeState(Hashtable hashtable)
	{
		if (!hashtable.containsKey(this)) {
			// Only the first snapshot per part is kept in the table, so the state before the edit
			// survives repeated storeState calls.
			hashtable.put(this, clone());

			// The edit count rises only on that first store, and only while GeoStateEdit reports
			// an edit in progress.
			if (GeoStateEdit.isProcessEdit()) {
				this.shpRecord.getShpData().incrementEditCount();
			}
		}
	}
	public void restoreState(Object state)
	{
		if (state instanceof SHPPolyline) {
			restoreState((SHPPolyline)state);
		} else {
			Chk.wrt("SHPPolyline::restoreState not SHPPolyline");
		}
	}
	public void restoreState(Hashtable hashtable)
	{
		Object object = hashtable.get(this);
		// A missing or wrong entry is logged and leaves this part unchanged.
		if (!(object instanceof SHPPolyline)) {
			ErrorLog.println("SHPPolyline::restoreState not SHPPolyline");
			return;
		}
		restoreState((SHPPolyline)object);
	}

	private void restoreState(SHPPolyline polyline)
	{
		super.restoreState(polyline);

		// スナップショットは再度使えるように複製する
		this.polyline3d = (Polyline3d)polyline.polyline3d.clone();
		// The restored vertices may have a different extent, so the record's bounding box is
		// reset; this needs an owning record.
		this.shpRecord.resetBoundingBox();

		// The deleted flag comes from the superclass restore, and the display is hidden or redrawn
		// to match it.
		if (isDeleted()) {
			if (linesProxy != null) {
				linesProxy.setDrawOff();
			}
		} else {
			updateLinesProxy();
		}

		// Undo lowers the data's edit count and any other restore raises it, which balances the
		// rise made in storeState.
		if (GeoUndoManager.isProcessUndo()) {
			this.shpRecord.getShpData().decrementEditCount();
		} else {
			this.shpRecord.getShpData().incrementEditCount();
		}
	}

	/*******************************************************************************
	 * EditableのInterface Confirmable　編集前に無かった頂点を報告する
	 *******************************************************************************/
	public int confirmState(Object state, CheckInfo checkInfo)
	{
		if (!(state instanceof SHPPolyline)) {
			ErrorLog.println("SHPPolyline::confirmState not SHPPolyline");
			return 0;
		}
		Polyline3d old = ((SHPPolyline)state).polyline3d;

		int npoints = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			// A vertex that matches an old one in X, Y and Z counts as unchanged and is skipped.
			if (old.hasSamePoint(x[i], y[i], z[i]) != -1) {
				continue;
			}
			// Vertex numbers in the message start at 1.
			String message = getShpData().getFileName() + " : " + (i + 1) + "点目 ";
			// If only X and Y match an old vertex, the message reports a Z change; otherwise it
			// reports an added or moved vertex. For example, old (0,0,5) against new (0,0,7) gives
			// the Z message.
			if (old.hasSamePoint(x[i], y[i]) >= 0) {
				message += "Ｚ値の変更 ";
			} else {
				message += "追加または移動 ";
			}
			checkInfo.addInfo(0, message + Fmt.getCoord(x[i], y[i], z[i], false),
					this, new Point3d(x[i], y[i], z[i]));
			count++;
		}
		// Counts only reported current vertices; old vertices that were removed are not looked at.
		return count;
	}

	/*******************************************************************************
	 * Shp属性
	 *******************************************************************************/
	@Override
	public AttrInfo getAttrInfo(SHPCode2Name code2Name)
	{
		AttrInfo attr = super.getAttrInfo(code2Name);

		attr.addAttribute(Lang.select("タイプ", "Type"),
				shpRecord.getShapeTypeName(Lang.isJapanese()), null, false, false);
		attr.addAttribute(Lang.select("パート", "Part"),
				(shpRecord.getPartIndex(this) + 1) + " / " + shpRecord.getPartCount(), null, false, false);
		attr.addAttribute(Lang.select("頂点数", "Vertices"), Integer.toString(getCount()), null, false, false);
		if (isPolygon()) {
			// The area is shown as an absolute value because outer rings have a negative signed
			// area, as getChildHole assumes; it is formatted to 3 decimals.
			attr.addAttribute(Lang.select("面積", "Area"), Fmt.fmt(Math.abs(getArea2D()), 3), null, false, false);
			attr.addAttribute(Lang.select("周長", "Perimeter"), Fmt.fmt(getLength2D(), 3), null, false, false);
		} else {
			attr.addAttribute(Lang.select("長さ", "Length"), Fmt.fmt(getLength2D(), 3), null, false, false);
		}
		attr.addAttribute("ファイル名", shpRecord.getFileName(), null, false, false);
		return attr;
	}
}
