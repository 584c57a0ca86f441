/*
 * Holds one JPGIS annotation: a 3D anchor point with an angle in degrees, the annotation text, a
 * local name and an ID, owned by a JPGISFeature. The position is mirrored into a LinesProxy for
 * the top-down view; the proxy is hidden while the annotation is deleted and otherwise placed at
 * upShift plus the display shift. For undo, storeState keeps a clone keyed by this object, and
 * restoreState copies the saved fields back, rebuilds the proxy if the 2D/3D scene type changed,
 * and moves the edit count down during undo or up otherwise. confirmState reports a move or a
 * Z-only change against an earlier copy. draw2D draws the text at the anchor, and transformBL2XY
 * converts latitude/longitude to plane coordinates in place.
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
 * <h3>JPGISの注記</h3>
 *
 */
public class JPGISAnnotation extends JPGISGeom implements Cloneable, Confirmable, StateEditable, GeoStorable {
	/** ＸＹＺ座標値 */
	protected double coordX, coordY, coordZ;
	/**
	 * Degrees; listed by getAttrInfo when nonzero and compared by nothing else here, and draw2D
	 * does not rotate by it.
	 */
	private double angleDegree;
	private String annotationString;
	private String annotationLocalName;
	private String annotationID;
	/** 真上から表示するための線分情報 */
	protected LinesProxy linesProxyTuple;

	private static final int DRAW_RADIUS = 2;

	/**
	 * コンストラクタ
	 * @param coordX
	 * @param coordY
	 * @param coordZ
	 * @param angle
	 * @param annotationString
	 * @param annotationLocalName
	 * @param annotationID
	 * @param edited
	 * @param deleted
	 * @param parent
	 */
	public JPGISAnnotation(double coordX, double coordY, double coordZ,
			double angle,String annotationString,String annotationLocalName,String annotationID, boolean edited, boolean deleted,
			JPGISFeature parent) {
		super(edited, deleted, parent);
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;
		this.angleDegree = angle;
		this.annotationString=annotationString;
		this.annotationLocalName=annotationLocalName;
		this.annotationID=annotationID;
	}

	/**
	 * Copies the same fields that the private restoreState reads back, so the snapshot stored by
	 * storeState can rebuild them.
	 */
	public Object clone() {
		JPGISAnnotation cloned = (JPGISAnnotation) super.clone();
		cloned.coordX = this.coordX;
		cloned.coordY = this.coordY;
		cloned.coordZ = this.coordZ;
		cloned.angleDegree=this.angleDegree;
		cloned.annotationString=this.annotationString;
		return cloned;
	}

	/**
	 * 削除しても要素は消さず，その後の状態が不正にならないような作業
	 */
	void delete() {
		super.delete();
		// With the proxy reference cleared, setShiftDiplay and updateLinesProxy return early for
		// this annotation.
		linesProxyTuple = null;
	}

	/**
	 * 削除を切り替え．描画を再表示の理由の一つ．
	 *
	 * @param deleted
	 */
	public void setDeleted(boolean deleted) {
		// The base flag must be set first, because updateLinesProxy returns at once while
		// isDeleted() is true. Deleting only hides the proxy, so undeleting can reposition and
		// show it again.
		super.setDeleted(deleted);
		if (deleted) {
			if (linesProxyTuple != null)
				linesProxyTuple.setDrawOff();
		} else
			updateLinesProxy();
	}

	public final double getCoordX() {
		return coordX;
	}

	public final double getCoordY() {
		return coordY;
	}

	public final double getCoordZ() {
		return coordZ;
	}

	/**
	 *
	 * @return angle
	 */
	public final double getAngleDegree() {
		return angleDegree;
	}
	/**
	 *
	 * @return annotationString
	 */
	public final String getAnnotationString(){
		return annotationString;
	}
	/**
	 * @return annotationLocalName
	 */
	public final String getAnnotationLocalName(){
		return annotationLocalName;
	}
	/**
	 * @return annotationID
	 */
	public final String getAnnotationID(){
		return annotationID;
	}

	/**
	 * ・視点変換での中心位置を求めるもの
	 * ・マクロな平面位置
	 * @return
	 */
	public final Point3d createReferPoint() {
		return new Point3d(coordX, coordY, coordZ);
	}

	/**
	 * 真上から可視化クラスの設定
	 *
	 * @param proxy
	 */
	public void setLinesProxy(LinesProxy proxy) {
		linesProxyTuple = proxy;
	}

	/**
	 * 折れ線クラスを作り直す．2D/3Dの変更に伴う処理
	 */
	public void replaceLinesProxy() {
		// Without a scene there is nothing to rebuild, and the current proxy is kept.
		if (jpgisScene == null)
			return;
		if (linesProxyTuple == null) {
			Chk.wrt("JPGISAnnotation::replaceLinesProxy null linesProxyTuple");
			return;
		}
		getSceneType();
		// The scene gets the old proxy and a dimension of 3 or 2 from is3D().
		LinesProxy proxy = jpgisScene.replaceLinesProxy(linesProxyTuple,
				is3D() ? 3 : 2, 12);
		// The old proxy is deleted only once a replacement exists; on a null result the old one
		// stays in use.
		if (proxy != null) {
			linesProxyTuple.delete();
			linesProxyTuple = proxy;
		}
	}

	/**
	 *
	 * @param deltaUpShift
	 */
	void setShiftDiplay(double deltaUpShift) {
		if (isDeleted())
			return;
		if (linesProxyTuple == null)
			return;
		// Same as updateLinesProxy, but the caller's delta takes the place of getShiftDisplay().
		linesProxyTuple.setCoordinate(coordX, coordY, coordZ, upShift + deltaUpShift);
	}

	/**
	 * 表示のオフセット表示の一つの方法
	 */
	protected void updateLinesProxy(){
		if (isDeleted())
			return;
		if (linesProxyTuple == null)
			return;
		linesProxyTuple.setCoordinate(coordX, coordY, coordZ, upShift + getShiftDisplay());
	}

	/**
	 * 2Dと3Dのノード切り替え
	 *
	 * @return
	 */
	public int getSceneType() {
		// Returns 4 in 3D and 5 in 2D; restoreState compares this value before and after restoring
		// to spot a dimension switch.
		if (!is3D())
			return 5;
		else
			return 4;
	}

	// -----------------------------------
	// StateEditable
	// -----------------------------------
	public void storeState(Hashtable hashtable) {
		// Only the first snapshot per table is kept, so repeated calls within one edit still hold
		// the state from before the edit. The edit count rises only while GeoStateEdit reports an
		// edit in progress.
		if (!hashtable.containsKey(this)) {
			hashtable.put(this, clone());
			if (GeoStateEdit.isProcessEdit())
				jpgisFeature.getJpgisData().incrementEditCount();
		}
	}

	public void restoreState(Object obj) {
		// 自分自身に対するUndo処理の準備
		if (obj instanceof JPGISAnnotation) {
			this.restoreState((JPGISAnnotation) obj);
		} else {
			Chk.wrt("JPGISAnnotation::restoreState not JPGISAnnotation");
		}
	}

	public void restoreState(Hashtable hashtable) {
		// 自分自身に対するUndo処理の準備
		Object obj = hashtable.get(this);
		if (obj == null) {
			ErrorLog.println("JPGISAnnotation::restoreState null this object");
			return;
		}
		if (obj instanceof JPGISAnnotation) {
			this.restoreState((JPGISAnnotation) obj);
		} else {
			ErrorLog.println("JPGISAnnotation::restoreState not JPGISAnnotation");
		}
	}

	/**
	 * @param writeData
	 */
	private void restoreState(JPGISAnnotation writeData) {
		// The scene type is read before super.restoreState, so a 2D/3D change caused by the
		// restore is detected and the proxy rebuilt.
		int type = getSceneType();
		super.restoreState(writeData);
		this.coordX = writeData.coordX;
		this.coordY = writeData.coordY;
		this.coordZ = writeData.coordZ;
		this.angleDegree = writeData.angleDegree;
		this.annotationString = writeData.annotationString;
		if (type != getSceneType())
			replaceLinesProxy();
		// The same hide-or-reposition rule as setDeleted is applied after the fields are restored.
		if (isDeleted()) {
			if (linesProxyTuple != null)
				linesProxyTuple.setDrawOff();
		} else
			updateLinesProxy();
		// Undo lowers the edit count; any other restore, such as a redo, raises it.
		if (GeoUndoManager.isProcessUndo())
			jpgisFeature.getJpgisData().decrementEditCount();
		else
			jpgisFeature.getJpgisData().incrementEditCount();
	}

	// -----------------------------------
	// Confirmable
	// -----------------------------------
	public int confirmState(Object obj, CheckInfo checkInfo) {
		// Returns 1 when a change was recorded in checkInfo and 0 for no change or an unusable
		// object.
		if (obj == null) {
			ErrorLog.println("JPGISAnnotation::confirmState null this object");
			return 0;
		}
		if (!(obj instanceof JPGISAnnotation)) {
			ErrorLog.println("JPGISAnnotation::confirmState not JPGISAnnotation");
			return 0;
		}
		JPGISAnnotation checkData = (JPGISAnnotation) obj;
		// Only the coordinates are compared, so a change of angle or text alone reports no change.
		if (Geom3d.isSame(coordX, coordY, coordZ, checkData.coordX,
				checkData.coordY, checkData.coordZ))
			return 0;

		String infoString = "";
		// Example: an old point (10, 20, 5) now at (10, 20, 7) keeps X and Y, so " Ｚ値の変更 " is
		// written followed by the current coordinates.
		if (Geom2d.isSame(coordX, coordY, checkData.coordX, checkData.coordY))
			infoString += " Ｚ値の変更 ";
		else
			infoString += " 移動 ";
		infoString += Fmt.getCoord(coordX, coordY, coordZ, false);
		checkInfo.addInfo(0, infoString, this, new Point3d(coordX, coordY,
				coordZ));
		return 1;
	}

	public void clearUpShift() {
		// Already zero means no proxy update is needed.
		if (upShift == 0.0)
			return;
		super.clearUpShift();
		if (!isDeleted())
			updateLinesProxy();
	}

	/**
	 * 高さ方向の表示用の変更
	 */
	void setUpShift(double z) {
		// An equal value is skipped so the proxy is not repositioned for nothing.
		if (z == upShift)
			return;
		super.setUpShift(z);
		updateLinesProxy();
	}

	// -----------------------------------
	// class specific
	// -----------------------------------
	public boolean isUndefElevation() {
		// Any Z at or below -999.0 counts as undefined: -999.0 and -1200 return true, -998.5
		// returns false.
		if (coordZ <= -999.0)
			return true;
		return false;
	}

	/**
	 * JPGISAnnotationかの調査
	 * 
	 * @param obj
	 * @return
	 */
	public static final boolean isJpgisPoint(Object obj) {
		// Also true for subclasses of JPGISAnnotation.
		if (obj == null)
			return false;
		if (obj instanceof JPGISAnnotation)
			return true;
		return false;
	}

	/**
	 * 属性情報の作成
	 * @return
	 */

	public AttrInfo getAttrInfo() {
		// Angle, name, ID and text rows are added only when nonzero or non-empty; a blank row then
		// separates them from the file name.
		AttrInfo attrInfo = super.getAttrInfo();
		if (angleDegree != 0)
			attrInfo.addAttribute("角度(度)", Fmt.fmt(angleDegree, 0), null, false, false);
		if (annotationLocalName != null && annotationLocalName.length() > 0)
			attrInfo.addAttribute("地物の名称", annotationLocalName, null, false, false);
		if (annotationID != null && annotationID.length() > 0)
			attrInfo.addAttribute("地物のID", annotationID, null, false, false);
		if (annotationString != null && annotationString.length() > 0)
			attrInfo.addAttribute("地物の文字列", annotationString, null, false, false);
		attrInfo.addAttribute("", "", null, false, false);	// 空行の挿入
		attrInfo.addAttribute("ファイル名", jpgisFeature.getFileName(), null, false, false);
		return attrInfo;
	}

	// 回転は実装しない
	void draw2D(Rect2d currentRect, boolean back, boolean select, double matrix[][], Graphics g) {
		// Only the anchor is tested against the view, so text anchored just outside is skipped
		// even if it would reach into the view.
		if (currentRect.isInside(coordX, coordY))
			DrawUtil.drawString(annotationString, coordX, coordY, matrix, g);
	}

	/**
	 * 座標の変換
	 */
	void transformBL2XY(boolean transform, int zoneNo) {
		// When transform is set, the datum is converted first; the call takes latitude (coordY)
		// before longitude (coordX).
		if (transform) {
			PointBLH pointBLH = new PointBLH();
			if (TKY2JGD.Tokyo97toITRF94(coordY, coordX, pointBLH)) {
				coordX = pointBLH.getDegreeX();
				coordY = pointBLH.getDegreeY();
			} else
				Chk.wrt("JPGISAnnotation::transformBL2XY fail BL2BL");
		}
		// The plane result is read from static fields of BL2XY right after the call. On failure a
		// message is logged and the coordinates keep their previous values.
		if (BL2XY.calcXYDegree(coordX, coordY, zoneNo)) {
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		} else
			Chk.wrt("JPGISAnnotation::transformBL2XY fail BL2XY");
	}
}
