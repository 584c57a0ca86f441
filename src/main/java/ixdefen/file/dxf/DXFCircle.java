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
	 * 円周を近似する閉じたポリライン(始点と終点が同じ)
	 */
	public Polyline3d getApproxPolyline() {
		return createArcPolyline(coordX, coordY, coordZ, radius, 0.0, 2.0 * Math.PI, APPROX_COUNT, true);
	}

	/**
	 * 中心・半径・開始角・掃引角(ラジアン)の円弧をcount分割したポリライン
	 */
	static Polyline3d createArcPolyline(double cx, double cy, double cz, double r,
			double initRadian, double sweepRadian, int count, boolean isClosed) {
		Polyline3d polyline3d = new Polyline3d(count + 1);
		for (int i = 0; i <= count; i++) {
			if (isClosed && i == count) {
				polyline3d.add(polyline3d.getX(0), polyline3d.getY(0), cz);
				break;
			}
			double angle = initRadian + sweepRadian * i / count;
			polyline3d.add(cx + r * Math.cos(angle), cy + r * Math.sin(angle), cz);
		}
		return polyline3d;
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
