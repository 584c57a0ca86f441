/*
 * Represents a DXF POINT entity built on DXFTuple. It restores undo states while keeping the
 * owning DXF data's edit count in step, draws itself as a small cross in its own colour, lists its
 * attributes, and converts itself to a NIF symbol.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.ErrorLog;

/**
 * ポイントのデータを保持する
 */
public class DXFPoint extends DXFTuple implements Cloneable, StateEditable, GeoStorable {

	/** 描画の大きさ(ピクセル) */
	private static final int DRAW_SIZE = 3;

	public DXFPoint(double x, double y, double z, int colorNumber, DXFLayer dxfLayer) {
		super(x, y, z, colorNumber, dxfLayer);
	}

	public void restoreState(Hashtable table) {
		// The undo table is keyed by this object, and the saved state is passed to the Object
		// overload, which rejects anything that is not a DXFPoint.
		restoreState(table.get(this));
	}

	public void restoreState(Object object) {
		if (!(object instanceof DXFPoint)) {
			ErrorLog.println("DXFPoint::restoreState not DXFPoint");
			return;
		}
		super.restoreState((DXFTuple)object);
		// A restore made while undoing lowers the owning DXF data's edit count and any other
		// restore raises it, so the count follows the net number of edits.
		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	/**
	 * 3Dにする　標高未定義(-999以下)なら0にする
	 */
	public void setTo3D() {
		// Only a point that is not yet 3D gets Z 0.0; an existing Z value is kept.
		if (!is3D()) {
			setZ(0.0);
		}
	}

	void draw2D(Rect2d viewRect, boolean printing, double[][] matrix, Graphics2D g2d) {
		Color colorOrig = null;
		// Colour 256 keeps the colour g2d already has. Any other number sets that DXF colour for
		// this point, and the old colour is put back afterwards so later drawing is unaffected.
		if (colorNumber != 256) {
			colorOrig = g2d.getColor();
			g2d.setColor(DXFColor.getColor(colorNumber));
		}
		DrawUtil.drawPoint(coordX, coordY, DrawUtil.POINT_CROSS, DRAW_SIZE, upShift, matrix, g2d);
		if (colorOrig != null) {
			g2d.setColor(colorOrig);
		}
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "POINT", "ポイント", true, false);
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}

	/**
	 * NIFの記号にする　pointZがtrueならZ値が0.0のものは2次元の記号にする
	 */
	final void convertToNif(int layerCode, long keyCode, int lineType, boolean pointZ, NIFData nifData) {
		// The 3D flag holds only when is3D() is true and the point is not a zero-Z point under
		// pointZ. For example, with pointZ true, Z 0.0 gives a 2D symbol while Z 12.5 gives a 3D
		// one.
		nifData.addSymbol(layerCode, keyCode, lineType, coordX, coordY, coordZ, is3D() && !(pointZ && coordZ == 0.0));
	}
}
