/*
 * Holds a DXF CIRCLE as a centre kept by DXFTuple plus a radius, and provides helpers that DXFArc
 * also uses. transformRadius converts a radius between plane coordinates and degrees. It converts
 * a point one radius east of the old centre and measures that point's distance from the new
 * centre. createArcPolyline builds the polyline that both circle and arc drawing pass to DrawUtil.
 * Undo, scaling and transforms keep the radius in step with the centre, as in DXFArc.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * 円のデータを保持する　座標は中心
 */
public class DXFCircle extends DXFTuple implements Cloneable, StateEditable, GeoStorable {

	/** 近似ポリラインの分割数 */
	static final int APPROX_COUNT = 36;

	/** 半径 */
	private double radius;

	public DXFCircle(double x, double y, double z, double radius, int colorNumber, DXFLayer dxfLayer) {
		super(x, y, z, colorNumber, dxfLayer);
		this.radius = radius;
	}

	public Object clone() {
		DXFCircle c = (DXFCircle)super.clone();
		c.radius = radius;
		return c;
	}

	public void restoreState(Hashtable table) {
		restoreState(table.get(this));
	}

	public void restoreState(Object object) {
		if (!(object instanceof DXFCircle)) {
			ErrorLog.println("DXFCircle::restoreState not DXFCircle");
			return;
		}
		// The superclass restores the centre and shared fields; only the radius is copied here.
		super.restoreState((DXFTuple)object);
		this.radius = ((DXFCircle)object).radius;
		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	public final double getRadius() {
		return radius;
	}

	/**
	 * XYの縮尺では半径もX方向の倍率で変える
	 */
	public void scaleX(double ratio) {
		// Only the X ratio changes the radius, and abs keeps it positive for a negative ratio.
		super.scaleX(ratio);
		radius *= Math.abs(ratio);
	}

	/**
	 * XYの変換では中心を移し、半径も変換する
	 */
	public void transform(double[][] transformMatrix) {
		super.transform(transformMatrix);
		radius = Geom2d.transformLength(transformMatrix, radius);
	}

	/**
	 * 経緯度を平面直角座標系に変換する　半径も変換する
	 */
	final void transformToXY(int zone) {
		// The old centre is saved before conversion because transformRadius needs both centres.
		double oldX = coordX;
		double oldY = coordY;
		super.transformToXY(zone);
		radius = transformRadius(oldX, oldY, radius, coordX, coordY, false, zone, null);
	}

	/**
	 * 平面直角座標系から経緯度に変換する　半径も度に変換する
	 */
	public boolean transformXY2BL(int zone, Reportable log) {
		double oldX = coordX;
		double oldY = coordY;
		if (!super.transformXY2BL(zone, log)) {
			return false;
		}
		double r = transformRadius(oldX, oldY, radius, coordX, coordY, true, zone, log);
		// A negative value means the edge point failed. The centre is already converted at that
		// point, and the radius is left as it was.
		if (r < 0.0) {
			return false;
		}
		radius = r;
		return true;
	}

	/**
	 * 変換前の中心(oldX,oldY)から東西方向に半径rだけ離れた点を変換し、変換後の中心(x,y)からの距離を返す
	 * toBLがtrueなら経緯度(度)に、falseなら平面直角座標に変換する
	 * 経緯度に変換できなければ報告して-1を返す　平面直角座標に変換できなければrのまま
	 */
	static double transformRadius(double oldX, double oldY, double r, double x, double y, boolean toBL,
			int zone, Reportable log) {
		if (!toBL) {
			// For the plane direction, a point that cannot be converted returns r unchanged, so
			// the radius stays in its old units while the centre may already be converted.
			if (!BL2XY.calcXYDegree(oldX + r, oldY, zone)) {
				return r;
			}
			// BL2XY's static results are read right after the call, before any other conversion
			// overwrites them.
			return Math.hypot(BL2XY.coordinateX - x, BL2XY.coordinateY - y);
		}
		if (!BL2XY.calcBL(oldX + r, oldY, zone)) {
			if (log != null) {
				log.report(Reportable.WARNING, "座標 東西=" + (oldX + r) + " 南北=" + oldY + "は変換できません");
			}
			// -1 can never be a real result, since hypot is never negative, so callers test for r
			// < 0. A radius of 0 is still valid.
			return -1.0;
		}
		// radianL becomes x and radianB becomes y in degrees, matching how the centre is
		// converted.
		return Math.hypot(Math.toDegrees(BL2XY.radianL) - x, Math.toDegrees(BL2XY.radianB) - y);
	}

	/**
	 * 円周を近似する閉じたポリライン(始点と終点が同じ)
	 */
	public Polyline3d getApproxPolyline() {
		// Full turn from angle 0 with the closing point copied from the first.
		return createArcPolyline(coordX, coordY, coordZ, radius, 0.0, 2.0 * Math.PI, APPROX_COUNT, true);
	}

	/**
	 * 中心・半径・開始角・掃引角(ラジアン)の円弧をcount分割したポリライン
	 */
	static Polyline3d createArcPolyline(double cx, double cy, double cz, double r,
			double initRadian, double sweepRadian, int count, boolean isClosed) {
		// count segments need count + 1 points.
		Polyline3d polyline3d = new Polyline3d(count + 1);
		for (int i = 0; i <= count; i++) {
			// For a closed curve the last point copies the first exactly instead of recomputing
			// cos and sin at the full turn, so rounding leaves no gap. For example, count 36 gives
			// 36 computed points and a 37th equal to the first. With isClosed, count must be at
			// least 1 so that point 0 exists.
			if (isClosed && i == count) {
				polyline3d.add(polyline3d.getX(0), polyline3d.getY(0), cz);
				break;
			}
			// The angle steps evenly from initRadian to initRadian + sweepRadian, and every point
			// takes the centre's z.
			double angle = initRadian + sweepRadian * i / count;
			polyline3d.add(cx + r * Math.cos(angle), cy + r * Math.sin(angle), cz);
		}
		return polyline3d;
	}

	void draw2D(Rect2d viewRect, boolean printing, double[][] matrix, Graphics2D g2d) {
		Color colorOrig = null;
		// Other numbers set the entity's own colour and restore the previous one after drawing;
		// 256 leaves the current colour in place.
		if (colorNumber != 256) {
			colorOrig = g2d.getColor();
			g2d.setColor(DXFColor.getColor(colorNumber));
		}
		Polyline3d polyline3d = getApproxPolyline();
		DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), upShift, matrix, g2d);
		if (colorOrig != null) {
			g2d.setColor(colorOrig);
		}
	}

	public void writeToFile(String layerName, Decimals decimals, PrintStream ps) {
		DXFWriteUtil.writeCircle(coordX, coordY, coordZ, radius, layerName, colorNumber, decimals, ps);
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "CIRCLE", "円", true, false);
		attrInfo.addAttribute("半径", Fmt.fmt(radius, 3), null, false, false);
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}
}
