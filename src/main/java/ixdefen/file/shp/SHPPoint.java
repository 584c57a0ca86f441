/*
 * A single shape-file point element holding x, y, z and a measure. Every coordinate change is
 * mirrored onto an attached LinesProxy, so the 3D display follows the data. Undo works through
 * StateEditable: storeState puts a clone into the edit hashtable, and restoreState copies a saved
 * clone back, refreshes the record's bounding box and display, and adjusts the data's edit count.
 * confirmState compares the point with a saved clone to describe a change. The class also supplies
 * attribute rows, 2D drawing, and conversion between latitude/longitude and plane coordinates.
 */
package ixdefen.file.shp;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import jp.co.welratro.application.highway.HWDefine;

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
import ixdefen.util.Lang;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*********************************************************************************************
 * ShapeFileのPointを表す
 */
public class SHPPoint extends SHPElem implements Cloneable, Confirmable, StateEditable, GeoStorable
{
	//描画の半径ピクセル
	private static final int DRAW_RADIUS = 2;

/**
 * X holds longitude and Y latitude whenever the point is in degrees; see the transform methods.
 */
protected double coordX;        /* x coordinate */
protected double coordY;        /* y coordinate */
protected double coordZ;        /* z coordinate */
/**
 * Keeps this initial value when the constructor without a measure is used.
 */
protected double coordM = -1E64;/* measure */

//LinesProxyTuple
protected LinesProxy linesProxyTuple;

/*********************************************************************************************
 * 2d,3dの座標から生成
 */
public SHPPoint(double coordX, double coordY, double coordZ, boolean visible, boolean is3D,
			SHPRecord shpRecord)
{
	// Visibility, 3D flag and owning record are handled by SHPElem.
	super(visible, is3D, shpRecord);

	this.coordX = coordX;
	this.coordY = coordY;
	this.coordZ = coordZ;
}

/*********************************************************************************************
 * 3dの座標＋メジャーから生成
 */
public SHPPoint(double coordX, double coordY, double coordZ, double coordM, boolean visible,
			boolean is3D, SHPRecord shpRecord)
{
	super(visible, is3D, shpRecord);

	this.coordX = coordX;
	this.coordY = coordY;
	this.coordZ = coordZ;
	this.coordM = coordM;
}

/*********************************************************************************************
 * clone
 */
public Object clone()
{
	// The display proxy is not copied here; only the four coordinates are set explicitly on the
	// clone.
	SHPPoint cloned = (SHPPoint)super.clone();
	
	cloned.coordX = this.coordX;
	cloned.coordY = this.coordY;
	cloned.coordZ = this.coordZ;
	cloned.coordM = this.coordM;

	return cloned;
}

public Object cloneData()
{
	SHPPoint cloned = (SHPPoint)super.cloneData();
	
	cloned.coordX = this.coordX;
	cloned.coordY = this.coordY;
	cloned.coordZ = this.coordZ;
	cloned.coordM = this.coordM;

	return cloned;
}


/*********************************************************************************************
 * LinesProxyTupleを削除
 */
void delete()
{
	// Dropping the proxy reference means later coordinate updates no longer reach any display.
	super.delete();
	
	linesProxyTuple = null;
}

/*********************************************************************************************
 * 削除フラグセット
 */
public void setDeleted(boolean isDeleted)
{
	// Deleting only hides the proxy rather than detaching it, so undeleting can redraw it at the
	// current coordinates.
	super.setDeleted(isDeleted);
	
	//描画を消す
	if (isDeleted) {
		if (linesProxyTuple!=null) {
			linesProxyTuple.setDrawOff();
		}
		
	} else {
	//描画を戻す
		updateLinesProxy();
	}
}

/**
 * Plain accessors; none of them triggers a display update.
 */
final public double getCoordX() { return this.coordX; }
final public double getCoordY() { return this.coordY; }
final public double getCoordZ() { return this.coordZ; }
final public double getCoordM() { return this.coordM; }

/**
 * Returns a new Point3d on each call, so callers can change it without moving this point.
 */
public final Point3d getReferPoint() { return new Point3d(coordX, coordY, coordZ); }

/*********************************************************************************************
 * Point3dを返す
 */
public final Point3d createPoint3d()
{
	return new Point3d(coordX, coordY, coordZ);
}

/*********************************************************************************************
 * 2Dにする
 */
public void setTo2D()
{
	// The scene type is captured before the change so that a move between scenes can be detected
	// afterwards.
	int sceneType = getSceneType();
	
	// -999 is the value isUndefElevation treats as having no elevation, so a 2D point reports
	// undefined Z.
	coordZ = -999;
	
	set3D(false);
	
	//シーン間移動
	if (sceneType != this.getSceneType()) {
		this.replaceLinesProxy();
	}

	// Runs even without a scene change, because Z has changed.
	updateLinesProxy();
}

/*********************************************************************************************
 * 3Dにする
 */
public void setTo3D()
{
	int sceneType = getSceneType();
	
	// SHPElem does the 3D switch; this class only follows up with proxy handling.
	super.setTo3D();
	
	if (sceneType != this.getSceneType()) {
		this.replaceLinesProxy();
	}
	
	updateLinesProxy();
}

/*********************************************************************************************
 * zのセット
 */
public void setZ(double coordZ)
{
	this.coordZ = coordZ;

	// Only Z changes, so the bounding box is not reset; contrast translate.
	updateLinesProxy();
}

/*********************************************************************************************
 * 座標セット
 */
public void setXY(double coordX, double coordY, boolean toUpdateDrawProxy)
{
	this.coordX = coordX;
	this.coordY = coordY;
	
	// Pass false to batch many edits and refresh the display once at the end.
	if (toUpdateDrawProxy) {
		updateLinesProxy();
	}
}

/*********************************************************************************************
 * 座標セット
 */
public void setXYZ(double coordX, double coordY, double coordZ, boolean toUpdateDrawProxy)
{
	this.coordX = coordX;
	this.coordY = coordY;
	this.coordZ = coordZ;

	if (toUpdateDrawProxy) {
		updateLinesProxy();
	}
}

/*********************************************************************************************
 * translate
 */
public final void translate(double addX, double addY, boolean toUpdateDrawProxy)
{
	// Unlike setXY, a translate with the update flag also resets the record's bounding box. With
	// false, neither the box nor the display is refreshed.
	this.coordX += addX;
	this.coordY += addY;

	if (toUpdateDrawProxy) {
		this.shpRecord.resetBoundingBox();
		updateLinesProxy();
	}
}

/*********************************************************************************************
 * LinesProxyTupleをセット
 */
public void setLinesProxy(LinesProxy linesProxy)
{
	linesProxyTuple = linesProxy;
}

/*********************************************************************************************
 * LinesProxyTupleの付け替え
 */
public void replaceLinesProxy()
{
	// A point not attached to a scene has nothing to move.
	if (this.shpScene==null) {
		return;
	}
	
	if (linesProxyTuple==null) {
		Chk.wrt("SHPPoint::replaceLinesProxy null linesProxyTuple");
		return;
	}
	
	this.getSceneType();
}

/*********************************************************************************************
 * ZのシフトをViewに適用
 *********************************************************************************************/
void setShiftDiplay(double shiftZ)
{
	// Uses the caller's shiftZ instead of the record's current shift, so a preview shift can be
	// shown before it is stored.
	if (isDeleted()) {
		return;
	}

	if (linesProxyTuple==null) {
		return;
	}
	
	// The inherited upShift is always added to the supplied shift.
	linesProxyTuple.setCoordinate(coordX, coordY, coordZ, upShift+shiftZ);
}

/*********************************************************************************************
 * 2Dのときもupdate
 */
protected void updateLinesProxy()
{
	// Deleted points keep their proxy hidden; updating it here would make them visible again.
	if (isDeleted()) {
		return;
	}
	
	if (linesProxyTuple==null) {
		return;
	}
	
	// Display height offset is the element's own upShift plus the record-wide display shift.
	linesProxyTuple.setCoordinate(coordX, coordY, coordZ, 
			upShift + this.shpRecord.getShiftDisplay());
}

/*********************************************************************************************
 * シーン種別を返す
 */
public int getSceneType()
{
	return 0;
}


/*******************************************************************************
 * EditableのInterface StateEditable
 *******************************************************************************/
public void storeState(Hashtable hashtable)
{
	// Only the first snapshot per edit hashtable is kept, so several changes within one edit all
	// undo back to the state before the edit.
	if (!hashtable.containsKey(this)) {
		hashtable.put(this, clone());
		
		// The edit count rises only while a GeoStateEdit is in progress, not for snapshots taken
		// at other times.
		if (GeoStateEdit.isProcessEdit()) {
			this.shpRecord.getShpData().incrementEditCount();
		}
	}
}
public void restoreState(Object state)
{
	// Anything other than an SHPPoint is logged through Chk and ignored.
	if (state instanceof SHPPoint) {
		restoreState((SHPPoint)state);
	} else {
		Chk.wrt("SHPPoint::restoreState not SHPPoint");
	}
}
public void restoreState(Hashtable hashtable)
{
	// Looks up the snapshot stored under this point by storeState.
	Object object = hashtable.get(this);
	if (object == null) {
		ErrorLog.println("SHPPoint::restoreState null this object");
		return;
	}
	
	if (!(object instanceof SHPPoint)) {
		ErrorLog.println("SHPPoint::restoreState not SHPPoint");
		return;
	}
	
	restoreState((SHPPoint)object);
}

private void restoreState(SHPPoint point)
{
	// Captured before the restore, because the restore may change the 3D flag and with it the
	// scene.
	int sceneType = getSceneType();
	
	super.restoreState(point);
	
	this.coordX = point.coordX;
	this.coordY = point.coordY;
	this.coordZ = point.coordZ;
	this.coordM = point.coordM;
	
	// The record's box may have been computed with the old position.
	this.shpRecord.resetBoundingBox();

	//シーン間移動
	if (sceneType != getSceneType()) {
		replaceLinesProxy();
	}
	
	// The restored deleted flag decides whether the proxy is hidden or redrawn at the restored
	// coordinates.
	if (isDeleted()) {
		if (linesProxyTuple!=null) {
			linesProxyTuple.setDrawOff();
		}
		
	} else {
		updateLinesProxy();
	}
	
	//変更数カウント
	if (GeoUndoManager.isProcessUndo()) {
		this.shpRecord.getShpData().decrementEditCount();
	} else {
		this.shpRecord.getShpData().incrementEditCount();
	}
}

/*******************************************************************************
 * EditableのInterface Confirmable
 *******************************************************************************/
public int confirmState(Object state, CheckInfo checkInfo)
{
	// Returns the number of change entries added to checkInfo: 0 when the state is bad or the
	// position is unchanged, and 1 otherwise.
	if (state==null) {
		ErrorLog.println("SHPPoint::confirmState null this object");
		return 0;
	}
	
	if (!(state instanceof SHPPoint)) {
		ErrorLog.println("SHPPoint::confirmState not SHPPoint");
		return 0;
	}
	
	SHPPoint point = (SHPPoint)state;
	
	// The measure is ignored, so a change only in M is not reported.
	if (Geom3d.isSame(coordX,coordY,coordZ, point.coordX,point.coordY,point.coordZ)) {
		return 0;
	}
	
	String message = shpRecord.getShpData().getFileName() + " : ";

	// If X and Y match, only Z can differ, so the entry is labelled as a Z-value change; otherwise
	// it is labelled as a move.
	if (Geom2d.isSame(coordX,coordY, point.coordX,point.coordY)) {
		message = message + " Ｚ値の変更 ";
	} else {
		message = message + " 移動 ";
	}

	// The entry shows the new coordinates and points back at this point.
	checkInfo.addInfo(0, 
			message + Fmt.getCoord(coordX,coordY,coordZ,false),
			this, new Point3d(coordX, coordY, coordZ));
	
	return 1;
}

public boolean isUndefElevation() {
	// Any Z at or below -999 counts as undefined; for example, -1000 is undefined and -998.5 is
	// not.
	if (this.coordZ <= -999) {
		return true;
	} else {
		return false;
	}
}

/*******************************************************************************
 * static
 *******************************************************************************/
public static final boolean isShpPoint(Object object)
{
	// Null gives false, the same as instanceof would.
	if (object==null) {
		return false;
	}
	
	if (object instanceof SHPPoint) {
		return true;
	} else {
		return false;
	}
}

//Shp属性
@Override
public AttrInfo getAttrInfo(SHPCode2Name code2Name) 
{
	AttrInfo attr = super.getAttrInfo(code2Name);
	
	attr.addAttribute(Lang.select("タイプ", "Type"), 
			shpRecord.getShapeTypeName(Lang.isJapanese()), null, false, false);
	// Multipoint types show a one-based part position and the part count, e.g. "2 / 5".
	switch (getShpData().getShapeType()) {
	//MultiPoint, MultiPointZ, MultiPointM
	case 8:
	case 18:
	case 28:
		attr.addAttribute(Lang.select("パート", "Part"), 
		(shpRecord.getPartIndex(this)+1) + " / " + shpRecord.getPartCount(), null, false, false);
		break;
	}

	//shpRecordの場合、ファイル名表示と地物型コードを表示
	String fileName = shpRecord.getFileName();
	String japanese = null;
	// The Japanese name from HWDefine is added as the third argument only when the file name maps
	// to a known type other than -1 and the name is non-null.
	int type = HWDefine.getCsvDataTypeShp(fileName);
	if (type != -1) {
		String str = HWDefine.getCsvDataNameJapanese(type);
		if (str != null) {
			japanese = str;
		}
	}
	// An empty row separates the shape attributes from the file rows.
	attr.addAttribute("", "", null, false, false);
	attr.addAttribute("ファイル名", fileName, japanese, false, false);
	int featureTypeCode = shpRecord.getFeatureTypeCode();
	// A feature type code is listed only when it is positive.
	if (featureTypeCode > 0) {
		attr.addAttribute("地物型コード", Integer.toString(featureTypeCode), 
				null, false, false);
	}
	
	return attr;
}
/*******************************************************************************
 * 描画処理
 *******************************************************************************/
@Override
void draw2D(Rect2d screenRect, boolean replace, int drawRadius, 
	double[][] par, Graphics graphics) 
{
	// Y is raised by upShift so the 2D view matches the shifted display. A non-positive drawRadius
	// falls back to DRAW_RADIUS.
	DrawUtil.drawPoint(coordX, coordY+upShift, 
			0, (drawRadius>0)?drawRadius:DRAW_RADIUS, par, graphics);
}

/*******************************************************************************
 * BLをXYに変換する
 *******************************************************************************/
@Override
void transformBL2XY(boolean isTokyo97, int zoneNo) 
{
	if (isTokyo97) {
		
		PointBLH p = new PointBLH();
		// The datum conversion takes latitude first, hence coordY before coordX.
		boolean result = TKY2JGD.Tokyo97toITRF94(coordY, coordX, p);

		if (result) {
			this.coordX = p.getDegreeX();
			this.coordY = p.getDegreeY();
			
		} else {
			// If the datum conversion fails, the projection below still runs on the unconverted
			// degrees.
			Chk.wrt("SHPPoint::transformBL2XY fail BL2BL");
		}
	}
	
	// BL2XY returns its results through static fields, which are read right after the call.
	boolean result = BL2XY.calcXYDegree(coordX, coordY, zoneNo);
	if (result) {
		this.coordX = BL2XY.coordinateX;
		this.coordY = BL2XY.coordinateY;
	} else {
		Chk.wrt("SHPPoint::transformBL2XY fail BL2XY");
	}
}

@Override
boolean transformXY2BL(int zoneNo, Reportable reportable) 
{
	// On failure the coordinates are left as they were, and a warning names them if a reportable
	// is given.
	boolean result = BL2XY.calcBL(coordX, coordY, zoneNo);
	
	if (result) {
		// Longitude goes back into X and latitude into Y, in degrees.
		this.coordX = Math.toDegrees(BL2XY.radianL);
		this.coordY = Math.toDegrees(BL2XY.radianB);
		
		return true;
		
	} else {
		Chk.wrt("SHPPoint::transformXY2BL fail BL2XY");
		
		if (reportable!=null) {
			reportable.report(Reportable.WARNING,
					"座標 東西=" + coordX + " 南北=" + coordY + "は変換できません");
		}
		return false;
	}
}

/*******************************************************************************
 * 上方向シフトを加算して描画を更新する
 *******************************************************************************/
@Override
public void incrementUpShift(double upShift) {
	super.incrementUpShift(upShift);
	
	// Redraws so the new shift shows at once.
	updateLinesProxy();
}

}
