/*
 * Holds a DXF ARC: the centre kept by DXFTuple, plus a radius and start and end angles in degrees.
 * Undo follows the same pattern as the other entities, copying the three fields in clone and
 * restoreState and adjusting the edit count. Scaling and affine transforms resize the radius and
 * turn the angles, swapping start and end under a mirror. Coordinate-system conversions reuse
 * DXFCircle.transformRadius. For drawing, the sweep is cut into a polyline with the same angular
 * step as a circle.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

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
 * 円弧のデータを保持する　座標は中心、角度は度で開始角から反時計回り
 */
public class DXFArc extends DXFTuple implements Cloneable, StateEditable, GeoStorable {

	/** 半径 */
	private double radius;
	/** 開始角(度) */
	private double initAngle;
	/** 終了角(度) */
	private double termAngle;

	public DXFArc(double x, double y, double z, double radius, double initAngle, double termAngle,
			int colorNumber, DXFLayer dxfLayer) {
		super(x, y, z, colorNumber, dxfLayer);
		this.radius = radius;
		this.initAngle = initAngle;
		this.termAngle = termAngle;
	}

	public Object clone() {
		DXFArc c = (DXFArc)super.clone();
		c.radius = radius;
		c.initAngle = initAngle;
		c.termAngle = termAngle;
		return c;
	}

	public void restoreState(Hashtable table) {
		restoreState(table.get(this));
	}

	public void restoreState(Object object) {
		if (!(object instanceof DXFArc)) {
			ErrorLog.println("DXFArc::restoreState not DXFArc");
			return;
		}
		DXFArc arc = (DXFArc)object;
		// The superclass restores the centre and shared fields; this method restores only the
		// arc's own three.
		super.restoreState(arc);
		this.radius = arc.radius;
		this.initAngle = arc.initAngle;
		this.termAngle = arc.termAngle;
		// Undo decrements the owning data's edit count; any other restore increments it.
		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	public final double getRadius() {
		return radius;
	}

	public final double getInitAngle() {
		return initAngle;
	}

	public final double getTermAngle() {
		return termAngle;
	}

	public void scaleX(double ratio) {
		super.scaleX(ratio);
		// Within this class only scaleX changes the radius, and abs keeps it positive; ratio -2
		// turns radius 5 into 10. The angles are left as they are.
		radius *= Math.abs(ratio);
	}

	/**
	 * XYの変換では中心を移し、半径と開始角・終了角も変換する　裏返しでは開始角と終了角が入れ替わる
	 */
	public void transform(double[][] transformMatrix) {
		super.transform(transformMatrix);
		radius = Geom2d.transformLength(transformMatrix, radius);
		double init = Math.toDegrees(Geom2d.transformAngle(transformMatrix, Math.toRadians(initAngle)));
		double term = Math.toDegrees(Geom2d.transformAngle(transformMatrix, Math.toRadians(termAngle)));
		// A negative determinant of the 2x2 part means a mirror, which reverses the direction of
		// travel. Example: m = {{-1,0,0},{0,1,0}} has determinant -1. An arc from 0 to 90 has its
		// ends at (r,0) and (0,r); these map to (-r,0) and (0,r), so the arc now runs
		// counterclockwise from 90 to 180, which requires the swap.
		boolean isMirror = transformMatrix[0][0] * transformMatrix[1][1] - transformMatrix[0][1] * transformMatrix[1][0] < 0.0;
		initAngle = isMirror ? term : init;
		termAngle = isMirror ? init : term;
	}

	/**
	 * 経緯度を平面直角座標系に変換する　半径も変換する
	 */
	final void transformToXY(int zone) {
		// The old centre is saved before super converts it, because transformRadius needs both the
		// old and the new centre.
		double oldX = coordX;
		double oldY = coordY;
		super.transformToXY(zone);
		radius = DXFCircle.transformRadius(oldX, oldY, radius, coordX, coordY, false, zone, null);
	}

	/**
	 * 平面直角座標系から経緯度に変換する　半径も度に変換する
	 */
	public boolean transformXY2BL(int zone, Reportable log) {
		double oldX = coordX;
		double oldY = coordY;
		// If the centre fails, the method returns before the radius is touched.
		if (!super.transformXY2BL(zone, log)) {
			return false;
		}
		double r = DXFCircle.transformRadius(oldX, oldY, radius, coordX, coordY, true, zone, log);
		// A negative result signals failure. The centre is already in degrees at that point while
		// the radius keeps its plane value.
		if (r < 0.0) {
			return false;
		}
		radius = r;
		return true;
	}

	/**
	 * 開始角から終了角までの反時計回りの角度(度)　0より大きく360以下
	 */
	final double getSweepAngle() {
		// Java's % keeps the dividend's sign. For example, start 350 and end 10 give -340, then
		// 20. Equal angles give 0, then 360, a full circle.
		double sweep = (termAngle - initAngle) % 360.0;
		if (sweep <= 0.0) {
			sweep += 360.0;
		}
		return sweep;
	}

	/**
	 * 円弧を近似するポリライン　分割数は円と同じ角度間隔
	 */
	public Polyline3d getApproxPolyline() {
		double sweep = getSweepAngle();
		// For example, a 90-degree sweep gives ceil(36*90/360) = 9 segments and 10 points. A
		// 1-degree sweep gives 1 segment.
		int count = Math.max(1, (int)Math.ceil(DXFCircle.APPROX_COUNT * sweep / 360.0));
		// The arc is open, so its last point is computed at the end angle rather than copied from
		// the start.
		return DXFCircle.createArcPolyline(coordX, coordY, coordZ, radius,
				Math.toRadians(initAngle), Math.toRadians(sweep), count, false);
	}

	void draw2D(Rect2d viewRect, boolean printing, double[][] matrix, Graphics2D g2d) {
		Color colorOrig = null;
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
		// The angles are written in degrees exactly as held, without normalising.
		DXFWriteUtil.writeArc(coordX, coordY, coordZ, radius, initAngle, termAngle, layerName, colorNumber, decimals, ps);
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "ARC", "円弧", true, false);
		attrInfo.addAttribute("半径", Fmt.fmt(radius, 3), null, false, false);
		attrInfo.addAttribute("開始角", Fmt.fmt(initAngle, 3), "度", false, false);
		attrInfo.addAttribute("終了角", Fmt.fmt(termAngle, 3), "度", false, false);
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}
}
