/*
 * Holds one point's X, Y and elevation for a JPGIS feature and keeps an optional display object
 * (LinesProxy) in step with it. Deletion, elevation-shift and restore changes each end in one of
 * two calls. If the point is deleted, the proxy gets setDrawOff. Otherwise updateLinesProxy sends
 * it the coordinates plus the combined shift. For undo, storeState puts a clone into a shared
 * Hashtable keyed by this point, and restoreState copies that clone back and adjusts the owning
 * data's edit count. confirmState compares the point against a reference copy. draw2D paints it,
 * and transformBL2XY turns latitude/longitude into plane coordinates in place.
 */
package ixdefen.file.jpgis;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TKY2JGD;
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

import org.jogamp.vecmath.Point3d;

/**
 *  JPGIS ファイルにおける点 (GM_Point)
 */
public class JPGISPoint extends JPGISGeom
		implements Cloneable, Confirmable, StateEditable, GeoStorable {

	/**
	 * Radius passed to DrawUtil.drawPoint by draw2D for the 2D marker.
	 */
	private static final int DRAW_RADIUS = 2;

	/**
	 * X座標値
	 */
	protected double coordX;

	/**
	 * Y座標値
	 */
	protected double coordY;

	/**
	 * Z座標値 (標高値, 未定義の場合は -999.0)
	 */
	protected double coordZ;

	/**
	 * Display object for this point. It is null until setLinesProxy is called and is cleared by
	 * delete, so every method that uses it checks for null first.
	 */
	protected LinesProxy linesProxyTuple;

/**
 *  コンストラクタ
 *  @param	cx			X座標値
 *  @param	cy			Y座標値
 *  @param	cz			標高値 (未定義の場合は -999.0)
 *  @param	finit		削除フラグの初期値
 *	@param	hiddenInit	非表示フラグの初期値
 */
public JPGISPoint(double cx, double cy, double cz,
		boolean finit, boolean hiddenInit,
		JPGISFeature feature) {
	super(finit, hiddenInit, feature);
	coordX = cx;
	coordY = cy;
	coordZ = cz;
}

/**
 *  点のコピーを作成する.
 */
public Object clone() {
	// super.clone carries over the parent's state; the three coordinates are copied explicitly
	// afterwards.
	JPGISPoint newObj = (JPGISPoint) super.clone();
	newObj.coordX = coordX;
	newObj.coordY = coordY;
	newObj.coordZ = coordZ;
	return newObj;
}

/**
 *  データの削除
 */
void delete() {
	super.delete();
	// With the reference dropped, later update calls do nothing until a new proxy is set.
	linesProxyTuple = null;
}

/**
 *  (削除フラグの設定) 
 *  @param isDel		削除フラグ
 */
public void setDeleted(boolean isDel) {
	super.setDeleted(isDel);
	// Deleting only hides the proxy. Undeleting sends the current coordinates again so it is
	// redrawn where the point now is.
	if( isDel ) {
		if( linesProxyTuple != null )
			linesProxyTuple.setDrawOff();
	} else {
		updateLinesProxy();
	}
}

/**
 *  X座標値を取得する. 
 */
public final double getCoordX() {
	return coordX;
}

/**
 *  Y座標値を取得する. 
 */
public final double getCoordY() {
	return coordY;
}

/**
 *  Z座標値 (標高値, 未定義の場合は -999.0) を取得する.
 */
public final double getCoordZ() {
	return coordZ;
}

/**
 *	代表点の作成
 */
public final Point3d createReferPoint() {
	return new Point3d(coordX, coordY, coordZ);
}

/**
 *  データを表示するLINESをセットする.
 */
public void setLinesProxy(LinesProxy lines) {
	linesProxyTuple = lines;
}

/**
 *  表示用のLinesProxyを置き換える.
 */
public void replaceLinesProxy() {
	// Without a scene there is nothing to build a replacement from, so the call returns silently.
	if( jpgisScene == null ) return;
	if( linesProxyTuple == null ) {
		Chk.wrt("JPGISPoint::replaceLinesProxy " +
				"null linesProxyTuple");
		return;
	}
	getSceneType();
	// The scene builds a replacement with dimension 3 or 2, chosen by is3D(). If it returns null,
	// the old proxy stays in use.
	LinesProxy newLines = jpgisScene.replaceLinesProxy(
			linesProxyTuple,
			(is3D()) ? 3 : 2,
			12);
	if( newLines == null ) return;

	// The old proxy is deleted only after a new one exists, so a failed replacement never leaves
	// the point without one.
	linesProxyTuple.delete();
	linesProxyTuple = newLines;
}

/**
 *  標高表示の変更
 */
void setShiftDiplay(double shiftDz) {
	// shiftDz is used in place of getShiftDisplay(). For example, with upShift 0.0 and shiftDz 5.0
	// the proxy is given a shift of 5.0.
	if( isDeleted() ) return;
	if( linesProxyTuple == null ) return;
	linesProxyTuple.setCoordinate(coordX, coordY, coordZ,
			upShift + shiftDz);
}

/**
 *	LinesProxyを描画に合わせている.
 */
protected void updateLinesProxy() {
	// Deleted points stay hidden. Otherwise the proxy gets the stored coordinates with the offset
	// upShift + getShiftDisplay().
	if( isDeleted() ) return;
	if( linesProxyTuple == null ) return;
	linesProxyTuple.setCoordinate(coordX, coordY, coordZ,
			upShift + getShiftDisplay() 	);
}

/**
 *  Java3Dの種別を取得する.
 *  (3次元: 4, 2次元: 5)
 */
public int getSceneType() {
	// restoreState compares this value before and after restoring to detect a change between 3D
	// and 2D.
	if( !is3D() ) return 5;
	else return 4;
}

/**
 *  現在の状態を保存する.
 */
public void storeState(Hashtable h) {
	// Only the first store for this point in a given table records a snapshot. The table therefore
	// keeps the state from before the edit, however often storeState is called.
	if( ! h.containsKey(this) ) {
		h.put(this, clone());
		if( GeoStateEdit.isProcessEdit() ) {
				// 最初に保存したときだけ編集回数を増やす
			jpgisFeature.getJpgisData().incrementEditCount();
		}
	}
}

/**
 *  元に戻す処理
 */
public void restoreState(Object o) {
	// Any object that is not a JPGISPoint is logged and ignored, and the point stays as it is.
	if( o instanceof JPGISPoint )
		restoreState((JPGISPoint) o);
	else {
		Chk.wrt("JPGISPoint::restoreState not JPGISPoint");
	}
}

/**
 *  元に戻す処理
 */
public void restoreState(Hashtable h) {
	// Looks up the snapshot that storeState saved under this point. A missing or wrong-typed entry
	// is logged and leaves the point unchanged.
	Object o = h.get(this);
	if( o == null ) {
		ErrorLog.println("JPGISPoint::restoreState null this object");
		return;
	}
	if( ! (o instanceof JPGISPoint) ) {
		ErrorLog.println("JPGISPoint::restoreState not JPGISPoint");
		return;
	}
	restoreState((JPGISPoint) o);
}

/**
 *  元に戻す処理
 */
private void restoreState(JPGISPoint p) {
	// The scene type is read before super.restoreState because the restored parent state may
	// change is3D(). When it does, the proxy is rebuilt for the new dimension before it is
	// updated.
	int originalTypeJ3d = getSceneType();
	super.restoreState(p);
	coordX = p.coordX;
	coordY = p.coordY;
	coordZ = p.coordZ;
	if( originalTypeJ3d != getSceneType() ) {
		replaceLinesProxy();
	}
	// After restoring, the proxy is hidden or refreshed to match the restored deletion flag and
	// coordinates.
	if( isDeleted() ) {
		if( linesProxyTuple != null )
			linesProxyTuple.setDrawOff();
	} else {
		updateLinesProxy();
	}
	// An undo lowers the count, which cancels the increment that storeState made when the edit was
	// first stored.
	if( GeoUndoManager.isProcessUndo() ) {
			// 元に戻す処理中の場合
		jpgisFeature.getJpgisData().decrementEditCount();
	} else {
			// それ以外の場合
		jpgisFeature.getJpgisData().incrementEditCount();
	}
}

/**
 *  現在の状態と与えられた基準値の比較 (現在の状態: this, 基準: o)
 */
public int confirmState(Object o, CheckInfo checkinfo) {
	// Returns 0 for equal coordinates or an invalid reference. When the coordinates differ, it
	// adds one entry to checkinfo and returns 1.
	if( o == null ) {
		ErrorLog.println("JPGISPoint::confirmState null this object");
		return 0;
	}
	if( ! (o instanceof JPGISPoint) ) {
		ErrorLog.println("JPGISPoint::confirmState not JPGISPoint");
		return 0;
	}
	JPGISPoint p = (JPGISPoint) o;

	if( Geom3d.isSame(coordX, coordY, coordZ,
			p.coordX, p.coordY, p.coordZ) ) {
		return 0;		// 座標値が同じ
	}
	
	// If X and Y match, only Z differs and the message reports a Z-value change. Otherwise it
	// reports a move; either way the current coordinates follow.
	String messageDigest = "";
	if( Geom2d.isSame(coordX, coordY, p.coordX, p.coordY) ) {
		messageDigest = messageDigest + " Ｚ値の変更 ";
	} else {
		messageDigest = messageDigest + " 移動 ";
	}
	checkinfo.addInfo(0,
		messageDigest + Fmt.getCoord(coordX, coordY, coordZ, false),
		this, new Point3d(coordX, coordY, coordZ) );
	return 1;		// 座標値が異なる
}

/**
 *  標高値の表示を下げていたものを戻す.
 */
public void clearUpShift() {
	// When the shift is already zero nothing happens, so the proxy is not updated needlessly.
	if( upShift != 0.0 ) {
		super.clearUpShift();
		if( ! isDeleted() ) updateLinesProxy();
	}
}

/**
 *  標高値の表示を下げる.
 */
void setUpShift(double dz) {
	// Only a changed shift triggers an update, and updateLinesProxy itself skips deleted points.
	if( dz != upShift ) {
		super.setUpShift(dz);
		updateLinesProxy();
	}
}

/**
 *  標高値が未定義か
 */
public boolean isUndefElevation() {
	// Any value at or below -999.0 counts as undefined, not only exactly -999.0.
	if( coordZ <= -999.0 ) return true;
	return false;
}

/**
 *  点か
 */
public static final boolean isJpgisPoint(Object o) {
	if( o == null ) return false;
	if( o instanceof JPGISPoint ) return true;
	return false;
}

/**
 *	データの属性値の取得
 */
public AttrInfo getAttrInfo() {
	AttrInfo att = super.getAttrInfo();

	// Appends an empty row and then the owning feature's file name after the parent's attributes.
	att.addAttribute("", "", null, false, false);
	att.addAttribute("ファイル名", 
			jpgisFeature.getFileName(), null, false, false);

	return att;
}

/**
 *	データの描画
 */
void draw2D(Rect2d area, boolean selected, boolean edit,
						double[][] matrix,
						Graphics g) {
	// Points outside the area are skipped. The selected and edit flags do not change how the point
	// is drawn.
	if( area.isInside(coordX, coordY) ) {
		DrawUtil.drawPoint(
				coordX, coordY, 
				0, DRAW_RADIUS,
				matrix, g);
	}
}

/**
 *  測地座標系 (緯度, 経度) から 直角座標系 (X, Y) (平面直角座標系)
 *  に変換する.
 *  @param  tky2jgd		true: Tokyo97の経緯度から変換する
 *  @param  zoneId      座標系の番号
 */
void transformBL2XY(boolean tky2jgd, int zoneId) {
	// With tky2jgd set, the point is first converted from Tokyo97 to ITRF94 latitude/longitude,
	// passing coordY before coordX. If that fails, the plane conversion still runs on the
	// unconverted values.
	if( tky2jgd ) {
		PointBLH blh = new PointBLH();
		if( TKY2JGD.Tokyo97toITRF94(coordY, coordX, blh) ) {
			coordX = blh.getDegreeX();
			coordY = blh.getDegreeY();
		} else {
			Chk.wrt("JPGISPoint::transformBL2XY fail BL2BL");
		}
	}
	// BL2XY hands back its result through static fields, so they are read right after the call. On
	// failure the point keeps its latitude/longitude values.
	if( BL2XY.calcXYDegree(
			coordX, coordY, zoneId) ) {
		coordX = BL2XY.coordinateX;
		coordY = BL2XY.coordinateY;
	} else {
		Chk.wrt("JPGISPoint::transformBL2XY fail BL2XY");
	}
}
}
