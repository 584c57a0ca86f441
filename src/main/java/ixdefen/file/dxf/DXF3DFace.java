/*
 * Holds a DXF 3DFACE entity as four corner coordinates in parallel arrays; a triangle repeats a
 * corner as its fourth point. Undo works through storeState and restoreState, which keep a deep
 * copy and adjust the owning data's edit count. The face becomes a closed outline for drawing and
 * one or two TriPoint triangles for other uses. Geometry methods change the arrays in place:
 * affine transform, translation, scaling, elevation changes that skip vertices at -999 or below,
 * and conversion between degrees and plane coordinates through BL2XY.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 3Dフェイスのデータを保持する　4頂点は外周の順　3点目と4点目が同じなら三角形
 */
public class DXF3DFace extends DXFEntity implements Cloneable, StateEditable, GeoStorable {

	// 頂点の座標 [頂点番号]
	private double[] x = new double[4];
	/**
	 * The same index in x, y and z is one vertex, numbered 0 to 3.
	 */
	private double[] y = new double[4];
	private double[] z = new double[4];

	public DXF3DFace(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, double x3, double y3, double z3,
			int colorNumber, DXFLayer dxfLayer) {
		super(colorNumber, dxfLayer);
		x[0] = x0; y[0] = y0; z[0] = z0;
		x[1] = x1; y[1] = y1; z[1] = z1;
		x[2] = x2; y[2] = y2; z[2] = z2;
		x[3] = x3; y[3] = y3; z[3] = z3;
	}

	public Object clone() {
		DXF3DFace face = (DXF3DFace)super.clone();
		// The arrays are cloned so the copy gets its own vertex storage and stays fixed while this
		// face is edited.
		face.x = x.clone();
		face.y = y.clone();
		face.z = z.clone();
		return face;
	}

	public void storeState(Hashtable table) {
		// Only the first store for a table is kept, so repeated calls during one edit keep the
		// state from before the edit and count it once.
		if (!table.containsKey(this)) {
			table.put(this, clone());
			if (GeoStateEdit.isProcessEdit()) {
				dxfLayer.getDxfData().incrementEditCount();
			}
		}
	}

	public void restoreState(Hashtable table) {
		restoreState(table.get(this));
	}

	public void restoreState(Object object) {
		// An object of the wrong type is logged and ignored, and this face stays unchanged.
		if (!(object instanceof DXF3DFace)) {
			ErrorLog.println("DXF3DFace::restoreState not DXF3DFace");
			return;
		}
		DXF3DFace face = (DXF3DFace)object;
		super.restoreState(face);
		// Copied again so later edits to this face cannot alter the stored state, which may be
		// restored again.
		x = face.x.clone();
		y = face.y.clone();
		z = face.z.clone();
		// Undo decrements the owning data's edit count; any other restore increments it.
		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	public final double getX(int index) {
		return x[index];
	}

	public final double getY(int index) {
		return y[index];
	}

	public final double getZ(int index) {
		return z[index];
	}

	/**
	 * 4点目が3点目か1点目と同じなら三角形
	 */
	public final boolean isTriangle() {
		// Uses exact double equality. For example, corners (0,0,0),(1,0,0),(1,1,0),(1,1,0) match
		// in the first clause and give a triangle, while corners that differ only by rounding
		// count as a quadrilateral.
		return (x[2] == x[3] && y[2] == y[3] && z[2] == z[3]) || (x[0] == x[3] && y[0] == y[3] && z[0] == z[3]);
	}

	/**
	 * 標高(-999より大きい)を持つ頂点があれば3D
	 */
	public final boolean is3D() {
		for (int i = 0; i < 4; i++) {
			// For example, z values of -999 at all four corners give false, and a single corner at
			// 0 gives true.
			if (z[i] > -999.0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 外周を閉じたポリライン(始点を最後に繰り返す)
	 */
	public Polyline3d createPolyline3dClosed() {
		// A triangle gives 3 corners plus the repeated start, 4 points; a quadrilateral gives 5.
		int n = isTriangle() ? 3 : 4;
		Polyline3d polyline3d = new Polyline3d(n + 1);
		for (int i = 0; i < n; i++) {
			polyline3d.add(x[i], y[i], z[i]);
		}
		polyline3d.add(x[0], y[0], z[0]);
		return polyline3d;
	}

	/**
	 * 三角形をlistへ追加する　四角形は0-1-2と0-2-3の2つ
	 */
	public void getTriPoint(ArrayList list) {
		// When isTriangle is true only corners 0 to 2 are used, which also covers a fourth corner
		// equal to the first.
		list.add(new TriPoint(new Point3d(x[0], y[0], z[0]), new Point3d(x[1], y[1], z[1]),
				new Point3d(x[2], y[2], z[2])));
		if (!isTriangle()) {
			list.add(new TriPoint(new Point3d(x[0], y[0], z[0]), new Point3d(x[2], y[2], z[2]),
					new Point3d(x[3], y[3], z[3])));
		}
	}

	public void writeToFile(String layerName, Decimals decimals, PrintStream ps) {
		DXFWriteUtil.write3DFace(x, y, z, layerName, colorNumber, decimals, ps);
	}

	/**
	 * XYのアフィン変換　mは2行3列
	 */
	public final void transform(double[][] m) {
		for (int i = 0; i < 4; i++) {
			// newX and newY are both computed from the old x[i] and y[i] before either is stored;
			// storing x[i] first would feed the new x into newY. Example: m = {{0,-1,0},{1,0,0}}
			// takes (2,3) to (-3,2). z is left unchanged.
			double newX = m[0][0] * x[i] + m[0][1] * y[i] + m[0][2];
			double newY = m[1][0] * x[i] + m[1][1] * y[i] + m[1][2];
			x[i] = newX;
			y[i] = newY;
		}
	}

	/**
	 * 標高のある頂点だけ z*scale+offset
	 */
	public void transformZ(double scale, double offset) {
		for (int i = 0; i < 4; i++) {
			// For example, scale 1 and offset 10 take z 5 to 15, while a z of -999 stays -999.
			if (z[i] > -999.0) {
				z[i] = scale * z[i] + offset;
			}
		}
	}

	public void translate(double dx, double dy, double dz) {
		for (int i = 0; i < 4; i++) {
			x[i] += dx;
			y[i] += dy;
			// Unlike transformZ, dz is added to every vertex, including those at -999 or below.
			z[i] += dz;
		}
	}

	public void scaleX(double ratio) {
		for (int i = 0; i < 4; i++) {
			x[i] *= ratio;
		}
	}

	public void scaleY(double ratio) {
		for (int i = 0; i < 4; i++) {
			y[i] *= ratio;
		}
	}

	public void scaleZ(double ratio) {
		for (int i = 0; i < 4; i++) {
			z[i] *= ratio;
		}
	}

	public void setZ(double value) {
		for (int i = 0; i < 4; i++) {
			z[i] = value;
		}
	}

	void draw2D(Rect2d viewRect, boolean printing, double[][] matrix, Graphics2D g2d) {
		Color colorOrig = null;
		// Other numbers set the entity's own colour and restore the previous one after drawing, so
		// later drawing is unaffected; 256 leaves the current colour in place.
		if (colorNumber != 256) {
			colorOrig = g2d.getColor();
			g2d.setColor(DXFColor.getColor(colorNumber));
		}
		Polyline3d polyline3d = createPolyline3dClosed();
		DrawUtil.drawPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), upShift, matrix, g2d);
		if (colorOrig != null) {
			g2d.setColor(colorOrig);
		}
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "3DFACE", "3D面", true, false);
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}

	/**
	 * 緯度経度(度)を平面直角座標にする　変換できない頂点はそのまま
	 */
	final void transformToXY(int zone) {
		for (int i = 0; i < 4; i++) {
			// A vertex BL2XY cannot convert keeps its values while the other vertices are
			// converted.
			if (BL2XY.calcXYDegree(x[i], y[i], zone)) {
				// The result is read from BL2XY's static fields right after each call, before the
				// next call overwrites them.
				x[i] = BL2XY.coordinateX;
				y[i] = BL2XY.coordinateY;
			}
		}
	}

	/**
	 * 平面直角座標を緯度経度(度)にする　変換できない頂点で止めてfalse
	 */
	public boolean transformXY2BL(int zone, Reportable reportable) {
		for (int i = 0; i < 4; i++) {
			// Stops at the first failure without reverting, so vertices before it are already in
			// degrees and the rest keep plane coordinates.
			if (!BL2XY.calcBL(x[i], y[i], zone)) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "座標 東西=" + x[i] + " 南北=" + y[i] + "は変換できません");
				}
				return false;
			}
			// radianL becomes x and radianB becomes y, each turned from radians into degrees.
			x[i] = Math.toDegrees(BL2XY.radianL);
			y[i] = Math.toDegrees(BL2XY.radianB);
		}
		return true;
	}
}
