/*
 * Block insertion entity that adds a block name, scale and rotation to the insertion point held by
 * DXFTuple. It draws only a marker, writes through DXFWriteUtil and restores these fields on undo.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * ブロック挿入のデータを保持する　座標は挿入点、角度は度
 */
public class DXFInsert extends DXFTuple implements Cloneable, StateEditable, GeoStorable {

	/** 描画の大きさ(ピクセル) */
	private static final int DRAW_SIZE = 4;

	/** ブロック名 */
	private String blockName;
	/** 尺度 */
	private double scale;
	/** 回転角(度) */
	private double angle;

	public DXFInsert(String blockName, double x, double y, double z, double scale, double angle,
			int colorNumber, DXFLayer dxfLayer) {
		super(x, y, z, colorNumber, dxfLayer);
		this.blockName = blockName;
		this.scale = scale;
		this.angle = angle;
	}

	public Object clone() {
		DXFInsert c = (DXFInsert)super.clone();
		c.blockName = blockName;
		c.scale = scale;
		c.angle = angle;
		return c;
	}

	public void restoreState(Hashtable table) {
		restoreState(table.get(this));
	}

	public void restoreState(Object object) {
		if (!(object instanceof DXFInsert)) {
			ErrorLog.println("DXFInsert::restoreState not DXFInsert");
			return;
		}
		// A snapshot that is not a DXFInsert is logged and ignored, leaving this insert unchanged.
		DXFInsert insert = (DXFInsert)object;
		super.restoreState(insert);
		this.blockName = insert.blockName;
		this.scale = insert.scale;
		this.angle = insert.angle;
		// Undo lowers the drawing's edit count and redo raises it.
		if (GeoUndoManager.isProcessUndo()) {
			dxfLayer.getDxfData().decrementEditCount();
		} else {
			dxfLayer.getDxfData().incrementEditCount();
		}
	}

	public final String getBlockName() {
		return blockName;
	}

	public final double getScale() {
		return scale;
	}

	public final double getAngle() {
		return angle;
	}

	/**
	 * ブロックの中身は持たないので挿入点を描く
	 */
	void draw2D(Rect2d viewRect, boolean printing, double[][] matrix, Graphics2D g2d) {
		Color colorOrig = null;
		if (colorNumber != 256) {
			colorOrig = g2d.getColor();
			g2d.setColor(DXFColor.getColor(colorNumber));
		}
		// A 4-pixel square marks the insertion point; scale and angle play no part in drawing.
		DrawUtil.drawPoint(coordX, coordY, DrawUtil.POINT_SQUARE, DRAW_SIZE, upShift, matrix, g2d);
		if (colorOrig != null) {
			g2d.setColor(colorOrig);
		}
	}

	public void writeToFile(String layerName, Decimals decimals, PrintStream ps) {
		DXFWriteUtil.writeInsert(blockName, coordX, coordY, coordZ, scale, angle, layerName, colorNumber, decimals, ps);
	}

	public AttrInfo getAttrInfo() {
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("エンティティ", "INSERT", "ブロック挿入", true, false);
		attrInfo.addAttribute("ブロック名", blockName, null, true, false);
		attrInfo.addAttribute("尺度", Fmt.fmt(scale, 3), null, false, false);
		attrInfo.addAttribute("回転角", Fmt.fmt(angle, 3), "度", false, false);
		attrInfo.merge(super.getAttrInfo());
		return attrInfo;
	}

	/**
	 * NIFの記号にする　pointZがtrueならZ値が0.0のものは2次元の記号にする
	 */
	final void convertToNif(int layerCode, long keyCode, int lineType, boolean pointZ, NIFData nifData) {
		// With pointZ true, an insert at Z 0.0 becomes a 2D symbol even when is3D is true, while
		// one at Z 0.5 stays 3D. With pointZ false, is3D alone decides.
		nifData.addSymbol(layerCode, keyCode, lineType, coordX, coordY, coordZ, is3D() && !(pointZ && coordZ == 0.0));
	}
}
