/*
 * Base for the four NIF2 element kinds, holding the fields they share and the deleted flag that
 * the data container filters on instead of removing elements. Subclasses supply the type code that
 * callers switch on and their own file output. clone and restoreState let an editor keep a copy
 * and roll back the shared fields, while the attached scene object is left in place.
 */
package ixdefen.file.nif;

import java.io.PrintStream;

import ixdefen.j3d.loader.NIFScene;
import ixdefen.util.AttrInfo;
import ixdefen.util.ColumnFormat;

/**
 * NIF2の要素(線分・ポリゴン・シンボル・注記)の共通部分。
 * レイヤ、キーコード、ラインタイプ、次元、削除状態と表示の高さシフトを持つ
 */
public abstract class NIFElem implements Cloneable {

	/** レイヤコード */
	protected int layerCode;
	/** キーコード */
	protected long keyCode;
	/** ラインタイプ */
	protected int lineType;
	/** 表示の高さシフト */
	protected double upShift = 0.0;
	/** 3次元表示 */
	protected NIFScene nifScene;

	/** 3次元か */
	private boolean is3D;
	/** 削除されたか */
	private boolean isDeleted = false;

	/**
	 * @param layerCode レイヤコード
	 * @param keyCode キーコード
	 * @param lineType ラインタイプ
	 * @param is3D 3次元か
	 */
	protected NIFElem(int layerCode, long keyCode, int lineType, boolean is3D) {
		this.layerCode = layerCode;
		this.keyCode = keyCode;
		this.lineType = lineType;
		this.is3D = is3D;
	}

	@Override
	public Object clone() {
		// Object.clone copies every field shallowly, so the copy shares nifScene with the
		// original; the class is Cloneable, so the catch only turns the checked exception into an
		// error.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * 要素の種類(NIFInfo.TYPE_LINE, TYPE_POLYGON, TYPE_SYMBOL, TYPE_ANNOTATION)
	 */
	public abstract int getTypeCode();

	/**
	 * NIF2ファイルに書き出す
	 * @param out 出力先
	 * @param intFormat コード、レイヤ、ラインタイプの書式
	 * @param keyFormat キーコードの書式
	 * @param doubleFormat 座標の書式
	 */
	public abstract void writeToFile(PrintStream out, ColumnFormat intFormat, ColumnFormat keyFormat, ColumnFormat doubleFormat);

	public final int getLayerCode() {
		return layerCode;
	}

	public final long getKeyCode() {
		return keyCode;
	}

	public final int getLineType() {
		return lineType;
	}

	public final double getUpShift() {
		return upShift;
	}

	public boolean is3D() {
		return is3D;
	}

	protected void set3D(boolean is3D) {
		this.is3D = is3D;
	}

	/**
	 * 3次元にする
	 */
	public void setTo3D() {
		// There is no public way back to 2D; only subclasses can clear the flag through set3D.
		set3D(true);
	}

	public final boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		// A deleted element stays in every list; readers skip it by this flag.
		this.isDeleted = isDeleted;
	}

	public void setNifScene(NIFScene nifScene) {
		this.nifScene = nifScene;
	}

	/**
	 * 表示の高さシフトを0にする
	 */
	public void clearUpShift() {
		upShift = 0.0;
	}

	/**
	 * 表示の高さシフトを増やす
	 */
	public void incrementUpShift(double delta) {
		// Adds to the current shift, so two calls with 2.0 give 4.0 until clearUpShift.
		upShift += delta;
	}

	/**
	 * 保存しておいた共通部分に戻す(表示は戻さない)
	 */
	protected void restoreState(NIFElem that) {
		// Copies every shared field except nifScene, so the shown scene stays attached after a
		// rollback.
		this.layerCode = that.layerCode;
		this.keyCode = that.keyCode;
		this.lineType = that.lineType;
		this.upShift = that.upShift;
		this.is3D = that.is3D;
		this.isDeleted = that.isDeleted;
	}

	/**
	 * 共通部分の属性情報。種類ごとの行は各要素が加える
	 */
	public AttrInfo getAttrInfo() {
		// Subclasses can add their own lines to the returned object after these three.
		AttrInfo attrInfo = new AttrInfo(10);
		attrInfo.addAttribute("レイヤ", Integer.toString(layerCode), null, true, false);
		attrInfo.addAttribute("キーコード", Long.toString(keyCode), null, true, false);
		attrInfo.addAttribute("ラインタイプ", Integer.toString(lineType), null, true, false);
		return attrInfo;
	}
}
