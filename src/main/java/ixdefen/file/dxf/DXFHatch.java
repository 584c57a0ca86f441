/*
 * Hatch entity filled inside an array of Polyline3d boundaries, where index 0 is the outline used
 * by the vertex accessors. Every geometric operation applies to all boundaries in place, and
 * drawing passes all of them to DrawUtil at once. Undo support stores a clone on the first change
 * and copies the boundaries back on restore, adjusting the drawing's edit count each time.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * ハッチング(塗りつぶし)のデータを保持する　境界は閉じたポリラインで、先頭が外周
 */
public class DXFHatch extends DXFEntity implements Cloneable, StateEditable, GeoStorable {

	// 境界
	private Polyline3d[] polyline3ds;

	public DXFHatch(Polyline3d[] polyline3ds, int colorNumber) {
		super(colorNumber);
		this.polyline3ds = polyline3ds;
	}

	public Object clone() {
		DXFHatch hatch = (DXFHatch)super.clone();
		// Gives the clone its own array filled with Polyline3d clones, instead of sharing this
		// hatch's array.
		hatch.polyline3ds = copy(polyline3ds);
		return hatch;
	}

	private static Polyline3d[] copy(Polyline3d[] src) {
		Polyline3d[] dst = new Polyline3d[src.length];
		for (int i = 0; i < src.length; i++) {
			dst[i] = (Polyline3d)src[i].clone();
		}
		return dst;
	}

	public void storeState(Hashtable table) {
		// Only the first snapshot of this hatch in a given table is kept, so an edit that changes
		// it several times restores the state from before the whole edit. The edit count rises
		// only on that first store, and only while an edit is being processed.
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
		if (!(object instanceof DXFHatch)) {
			ErrorLog.println("DXFHatch::restoreState not DXFHatch");
			return;
		}
		super.restoreState((DXFHatch)object);
		// Copying again leaves the stored snapshot untouched, so the same undo entry can be
		// applied more than once. Undo lowers the edit count and redo raises it.
		polyline3ds = copy(((DXFHatch)object).polyline3ds);
		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	/**
	 * 境界の配列(複製しない)
	 */
	public Polyline3d[] getPolyline3d() {
		// Returns the live array, so changes made through it change this hatch directly.
		return polyline3ds;
	}

	// 外周の頂点
	public int getCount() {
		// These accessors need at least one boundary; an empty array throws
		// ArrayIndexOutOfBoundsException.
		return polyline3ds[0].size();
	}

	public double[] getX() {
		return polyline3ds[0].getX();
	}

	public double[] getY() {
		return polyline3ds[0].getY();
	}

	public double[] getZ() {
		return polyline3ds[0].getZ();
	}

	/**
	 * 標高を持たない境界があれば2D
	 */
	public boolean is3D() {
		// One boundary without elevation makes the whole hatch 2D, and an empty array counts as
		// 3D.
		for (int i = 0; i < polyline3ds.length; i++) {
			if (polyline3ds[i].isUndefElevation()) {
				return false;
			}
		}
		return true;
	}

	public void writeToFile(String layerName, Decimals decimals, PrintStream ps) {
		DXFWriteUtil.writeHatch(polyline3ds, layerName, colorNumber, decimals, ps);
	}

	public void transform(double[][] matrix) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].transform(matrix);
		}
	}

	public void transformZ(double scale, double offset) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].transformZ(scale, offset);
		}
	}

	public void translate(double dx, double dy, double dz) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].translate(dx, dy, dz);
		}
	}

	public void scaleX(double ratio) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].scaleX(ratio);
		}
	}

	public void scaleY(double ratio) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].scaleY(ratio);
		}
	}

	public void scaleZ(double ratio) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].scaleZ(ratio);
		}
	}

	public void setZ(double value) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].setZ(value);
		}
	}

	final void transformToXY(int zone, Reportable reportable) {
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline3ds[i].transformToXY(zone, reportable);
		}
	}

	public boolean transformXY2BL(int zone, Reportable reportable) {
		for (int i = 0; i < polyline3ds.length; i++) {
			// Stops at the first boundary that fails. Earlier boundaries are left converted and
			// later ones untouched.
			if (!polyline3ds[i].transformXY2BL(zone, reportable)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 穴を抜いて塗りつぶす
	 */
	void draw2D(Rect2d viewRect, boolean printing, double[][] matrix, Graphics2D g2d) {
		Color colorOrig = null;
		// Color 256 keeps the caller's current color. Any other number is drawn in its DXFColor,
		// and the previous color is restored afterwards.
		if (colorNumber != 256) {
			colorOrig = g2d.getColor();
			g2d.setColor(DXFColor.getColor(colorNumber));
		}
		Polyline2d[] polyline2ds = new Polyline2d[polyline3ds.length];
		for (int i = 0; i < polyline3ds.length; i++) {
			polyline2ds[i] = polyline3ds[i].createPolyline2d();
		}
		// All boundaries go to fillPolygon in one call, so the inner ones can be cut out of the
		// outer one.
		DrawUtil.fillPolygon(polyline2ds, upShift, matrix, g2d);
		if (colorOrig != null) {
			g2d.setColor(colorOrig);
		}
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "HATCH", "ハッチング", true, false);
		attrInfo.addAttribute("境界数", Integer.toString(polyline3ds.length), null, false, false);
		// The hatch's own rows come first, and then the common entity attributes are merged in.
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}
}
