/*
 * A point element of DM data: a position from DMTuple plus an optional point symbol shape, stored
 * as 2D polylines whose vertices are offsets from that position. Whenever class, figure kind, kind
 * code, dimension or coordinates change, the code compares the symbol type before and after,
 * replaces the scene SymbolProxy when the type changed, and then moves the proxy to the symbol
 * outline at the current coordinates. Undo and redo work through clone: storeState saves a deep
 * copy once per edit, and restoreState copies it back, rebuilds the proxy and adjusts the sheet's
 * edit count. The class also writes point records, draws the point in 2D, tests it against
 * rectangles and delegates coordinate transforms to DMTuple.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.SymbolProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.ColumnFormat;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/*****************************************************************************
点シンボル
*****************************************************************************/
public class DMPoint extends DMTuple implements Cloneable,
		StateEditable, GeoStorable{
/***点シンボルの描画サイズ***/
static final private int DRAW_RADIUS = 2;
/***点シンボルの形状***/
protected Polyline2d[] symbolPolyline;
/***点シンボルのProxy***/
protected SymbolProxy symbolProxy;
/******************************************************************************
コンストラクタ
******************************************************************************/
public DMPoint(String elementRecord, int classCode,
		double x, double y, double z, boolean is3D,
		Polyline2d[] symbolPolyline, DMData dmData){
	// The record text and coordinates go to DMTuple, and the given symbol shape is kept as the
	// same array, without copying; with a null shape the point draws as a plain dot.
	super(elementRecord, classCode, x, y, z, is3D, dmData);
	this.symbolPolyline = symbolPolyline;
	if(symbolPolyline != null)
		return;
	switch(classCode){
	default:
	}
}
/******************************************************************************
コンストラクタ
******************************************************************************/
public DMPoint(int classCode, int elementId, int colorModId,
		int lineType, String elementName, double x, double y, double z,
		boolean is3D, Polyline2d[] symbolPolyline, DMData dmData){
	// The record is assembled from separate values; the argument after elementId is 3 when is3D is
	// true and 2 otherwise.
	super(null, classCode, x, y, z, is3D, dmData);
	this.symbolPolyline = symbolPolyline;
	setElementRecord(5,
			classCode, elementId, is3D ? 3 : 2, colorModId,
			lineType, 0, 0, 1, 1, x, y, null, elementName);
}
/******************************************************************************
DMファイルから読み込まずに作成するときのコンストラクタ
******************************************************************************/
public DMPoint(int classCode, double x, double y, double z,
		boolean is3D, DMData dmData){
	// This constructor leaves symbolPolyline unset, so the point has no symbol shape until one is
	// assigned.
	super(null, classCode, x, y, z, is3D, dmData);
	ColumnFormat keyCodeFormat = new ColumnFormat(4);
	ColumnFormat count = new ColumnFormat(7);
	// Fields are appended strictly in column order, with runs of blanks holding the place of empty
	// fields; changing the width of any piece shifts every field after it. Only the class code and
	// the two zero values are formatted, through the four-column keyCodeFormat.
	StringBuffer stringBuffer = new StringBuffer("E5");
	//キーコード
	stringBuffer.append(keyCodeFormat.format(classCode));
	//要素名
	for(int i = 0; i < 6; ++i)
		stringBuffer.append(" ");
	//属性タイプ
	for(int i = 0; i < 4; ++i)
		stringBuffer.append(" ");
	//要素の種類
	stringBuffer.append(" 2");
	//色および線の重なり
	stringBuffer.append("  ");
	//予約
	stringBuffer.append("0");
	//線種
	stringBuffer.append(" 0");
	//線の太さ
	stringBuffer.append(" ");
	//線の大きさ
	stringBuffer.append(" 0");
	stringBuffer.append("0");//レベル
	stringBuffer.append(keyCodeFormat.format(0));
	stringBuffer.append(keyCodeFormat.format(0));
	//図形の長さ
	for(int i = 0; i < 7; ++i)	
		stringBuffer.append(" ");
	//面積
	for(int i = 0; i < 7; ++i)	
		stringBuffer.append(" ");
	//図形の傾き
	for(int i = 0; i < 7; ++i)	
		stringBuffer.append(" ");
	//要素名の長さ
	for(int i = 0; i < 2; ++i)	
		stringBuffer.append(" ");
	//角類
	for(int i = 0; i < 7; ++i)	
		stringBuffer.append(" ");
	//予約
	for(int i = 0; i < 4; ++i)
		stringBuffer.append(" ");
	//作成プログラムID
	for(int i = 0; i < 14; ++i)
		stringBuffer.append(" ");
	//更新プログラムID
	stringBuffer.append(" ");
	// The finished text is assigned to elementRecord after the superclass constructor has run with
	// a null record.
	elementRecord = stringBuffer.toString();
}
/******************************************************************************
図形の複製
******************************************************************************/
public Object clone(){
	// The symbol polylines are cloned one by one, so a copy such as the one storeState keeps for
	// undo shares no shape with this point.
	DMPoint newDmPoint = (DMPoint)super.clone();
	if(symbolPolyline == null)
		return newDmPoint;
	int size = symbolPolyline.length;
	newDmPoint.symbolPolyline = new Polyline2d[size];
	for(int i = 0; i < size; ++i){
		newDmPoint.symbolPolyline[i] =
			(Polyline2d)symbolPolyline[i].clone();
	}
	return newDmPoint;
}
/******************************************************************************
削除
******************************************************************************/
void delete(){
	// The array entries are cleared before the array reference is dropped.
	super.delete();
	if(symbolPolyline != null){
		for(int i = 0; i < symbolPolyline.length; ++i)
			symbolPolyline[i] = null;
	}
	symbolPolyline = null;
}
/******************************************************************************
削除フラグを設定する
******************************************************************************/
public void setDeleted(boolean deleted){
	super.setDeleted(deleted);
	// Deleting only hides the proxy; undeleting moves it back to the current coordinates.
	if(deleted){
		if(symbolProxy != null)
			symbolProxy.setDrawOff();
	}
	else
		updateSymbolProxy();
}
/******************************************************************************
図形のクラスを変更
******************************************************************************/
public void changeClassCode(int classCode,
		Polyline2d[] symbolPolyline, boolean replaceSymbolProxy){
	// Returns early when the class is unchanged, and the given symbolPolyline is then ignored.
	if(this.classCode == classCode)
		return;
	super.changeClassCode(classCode, replaceSymbolProxy);
	this.symbolPolyline = symbolPolyline;
	// The new shape is stored first because replaceSymbolProxy reads symbolPolyline to decide
	// whether a proxy is kept at all.
	if(replaceSymbolProxy){
		replaceSymbolProxy();
		updateSymbolProxy();
	}
}
/*****************************************************************************
属性を変更する。
*****************************************************************************/
public void changeFigureKind(int figureKind,
		Polyline2d[] symbolPolyline, boolean replaceSymbolProxy){
	int figureKind0 = getFigureKind();
	// As with the class code, an unchanged figure kind returns at once and the given shape is not
	// stored.
	if(figureKind0 == figureKind)
		return;
	super.changeFigureKind(figureKind, replaceSymbolProxy);
	this.symbolPolyline = symbolPolyline;
	if(replaceSymbolProxy){
		replaceSymbolProxy();
		updateSymbolProxy();
	}
}
/*****************************************************************************
種別を種別コードにより変更する
*****************************************************************************/
public void changeRealDataKind(int realDataKind,
		Polyline2d[] symbolPolyline, boolean replaceSymbolProxy){
	int realDataKind0 = getRealDataKindInt();
	// An unchanged kind code returns at once and leaves the current shape and proxy as they are.
	if(realDataKind0 == realDataKind)
		return;
	super.changeRealDataKind(realDataKind, replaceSymbolProxy);
	this.symbolPolyline = symbolPolyline;
	if(replaceSymbolProxy){
		replaceSymbolProxy();
		updateSymbolProxy();
	}
}
/**************************************************************************
図形を２次元化
**************************************************************************/
public void setTo2D(){
	// getSymbolType depends only on is3D(), giving 7 for 3D and 8 for 2D; a 3D point set to 2D
	// goes from 7 to 8 and gets a new proxy, while the coordinates are refreshed in every case.
	int symbolType = getSymbolType();
	super.setTo2D();
	int symbolType1 = getSymbolType();
	if(symbolType != symbolType1)
		replaceSymbolProxy();
	updateSymbolProxy();
}
/**************************************************************************
図形を３次元化
**************************************************************************/
public void setTo3D(){
	int symbolType = getSymbolType();
	super.setTo3D();
	int symbolType1 = getSymbolType();
	if(symbolType != symbolType1)
		replaceSymbolProxy();
	updateSymbolProxy();
}
/**************************************************************************
Z値を指定する
**************************************************************************/
public void setZ(double z){
	// The proxy is replaced only if super.setZ changes is3D(); otherwise only its coordinates are
	// refreshed.
	int symbolType = getSymbolType();
	super.setZ(z);
	int symbolType1 = getSymbolType();
	if(symbolType != symbolType1)
		replaceSymbolProxy();
	updateSymbolProxy();
}
/**************************************************************************
X、Y、Z値を指定する
**************************************************************************/
public void setXYZ(double x, double y, double z, boolean is3D){
	int symbolType = getSymbolType();
	super.setXYZ(x, y, z, is3D);
	// For a 2D call neither replacement nor coordinate update happens, so the proxy stays where it
	// was.
	if(is3D){
		int symbolType1 = getSymbolType();
		if(symbolType != symbolType1)
			replaceSymbolProxy();
		updateSymbolProxy();
	}
}
/******************************************************************************
点シンボルの形状を設定する
******************************************************************************/
public void setSymbolPolyline(DMPoint dmPoint){
	// Deep-copies the other point's shapes, so afterwards the two points share no Polyline2d.
	if(dmPoint.symbolPolyline == null)
		symbolPolyline = null;
	else{
		int size = dmPoint.symbolPolyline.length;
		symbolPolyline = new Polyline2d[size];
		for(int i = 0; i < size; ++i)
			symbolPolyline[i] = (Polyline2d)dmPoint.symbolPolyline[i].clone();
	}
}
/******************************************************************************
点シンボルをポリライン形状(2次元)で取得する
******************************************************************************/
public Polyline2d[] getSymbolPolyline2D(){
	// Returns the live array, not a copy; its vertices are offsets from the point's coordinates.
	return symbolPolyline;
}

/******************************************************************************
点シンボルをポリライン形状(3次元)で取得する
******************************************************************************/
public Polyline3d[] getSymbolPolyline3D(){
	if(symbolPolyline == null || symbolPolyline.length == 0)
		return null;
	// A 2D point gets a Z of -999.0 on every vertex.
	double z;
	if(is3D())
		z = coordZ;
	else
		z = -999.0;
	int size = symbolPolyline.length;
	Polyline3d[] polyline3d = new Polyline3d[size];
	for(int i = 0; i < size; ++i){
		int count = symbolPolyline[i].npoints;
		double[] x = symbolPolyline[i].xpoints;
		double[] y = symbolPolyline[i].ypoints;
		polyline3d[i] = new Polyline3d(count);
		for(int j = 0; j < count; ++j){
			// Each vertex is shifted by the point's X and Y; vertex (1,-1) on a 3D point at
			// (100,200,5) becomes (101,199,5).
			polyline3d[i].add(x[j] + coordX, y[j] + coordY, z);
		}
	}
	return polyline3d;
}
/******************************************************************************
DMDataで使われているDMInfoを生成する
******************************************************************************/
public DMInfo createDmInfo(){
	return new DMInfo(coordX, coordY, coordZ, this);
}
/*******************************************************************************
DMInfoを更新する
*******************************************************************************/
public void updateDmInfo(DMInfo dmInfo){
	dmInfo.update(coordX, coordY, coordZ, this);
}
/**************************************************************************
座標行、手入力行、補助点行、作成プログラムID行の集計を行う
**************************************************************************/
public int getRecordCount(int coordKind, 
		boolean isReadOnlyCoord,
		boolean networkLine,
		DMWriterOption dmWriterOption,
		boolean isHiddenClasses){
	// Coordinate kinds 1 and 2 give one record; any other kind gives two when networkLine is set
	// and one otherwise, and the remaining parameters do not affect the result.
	switch(coordKind){
	case 1:
		return 1;
	case 2:
		return 1;
	default:
		break;
	};
	return networkLine ? 2 : 1;
}
/******************************************************************************
オブジェクトが点要素インスタンスかどうかを判定する
******************************************************************************/
public final static boolean isDmPoint(Object obj){
	// instanceof is already false for null, so the first test does not change the result.
	if(obj == null)
		return false;
	if(obj instanceof DMPoint)
		return true;
	return false;
}
/******************************************************************************
Proxyを設定する
******************************************************************************/
public void setSymbolProxy(SymbolProxy proxy){
	// Stores the proxy as given, without deleting any previous proxy or moving the new one.
	symbolProxy = proxy;
}
/******************************************************************************
シンボルProxyを置き換える
******************************************************************************/
public void replaceSymbolProxy(){
	// Without a shape, any existing proxy is deleted and cleared; the following updateSymbolProxy
	// then returns at once because the proxy is null.
	if(symbolPolyline == null){
		if(symbolProxy != null){
			symbolProxy.delete();
			symbolProxy = null;
			updateSymbolProxy();
		}
		return;
	}
	SymbolProxy symbolProxy0 = symbolProxy;
	// Without a scene nothing is replaced, and the current proxy stays.
	if(dmScene == null)
		return;
	int symbolType = getSymbolType();
	DMColorTable dmColorTable = dmData.getDmColorTable();
	// The scene is given the old proxy, the class code, 3 or 2 according to is3D(), and the
	// sheet's color table.
	SymbolProxy newProxy = dmScene.replaceSymbolProxy(symbolProxy0,
			classCode,
			is3D() ? 3 : 2,
			dmColorTable);
	//置き換えに失敗したときは現在のProxyを残す
	if(newProxy == null)
		return;
	// The old proxy is deleted only after a new one exists; the new one is then placed at the
	// current coordinates.
	if(symbolProxy0 != null)
		symbolProxy0.delete();
	symbolProxy = newProxy;
	updateSymbolProxy();
}
/******************************************************************************
シンボルProxyを更新する
******************************************************************************/
protected void updateSymbolProxy(){
	// Nothing is moved for a deleted point, for one without a proxy, or for one without a shape,
	// where getSymbolPolyline3D returns null.
	if(isDeleted())
		return;
	if(symbolProxy == null)
		return;
	Polyline3d[] p3d = getSymbolPolyline3D();
	if(p3d != null)
		symbolProxy.setCoordinate(p3d);
}
/******************************************************************************
シンボルのタイプを取得する
******************************************************************************/
public int getSymbolType(){
	if(! is3D())
		return 8;
	return 7;
}
/******************************************************************************
アンドゥー/やり直しの編集状態を格納
******************************************************************************/
public void storeState(Hashtable hashtable){
	// Only the first call for a given hashtable stores a clone, so the saved state is the one from
	// before the first change in an edit; the edit count rises only while GeoStateEdit reports an
	// edit in progress.
	if(! hashtable.containsKey(this)){
		hashtable.put(this, this.clone());
		if(GeoStateEdit.isProcessEdit())
			dmData.incrementEditCount();
	}
}
/******************************************************************************
アンドゥー/やり直しの編集状態を戻す
******************************************************************************/
public void restoreState(Hashtable hashtable){
	// Looks up the clone that storeState saved, and logs through ErrorLog instead of throwing when
	// it is missing or of another type.
	Object source = hashtable.get(this);
	if(source == null){
		ErrorLog.println("DMPoint::restoreState null this object");
		return;
	}
	if(! (source instanceof DMPoint)){
		ErrorLog.println("DMPoint::restoreState not DMPoint");
		return;
	}
	restoreState((DMPoint)source);
}
/******************************************************************************
アンドゥー/やり直しの編集状態を戻す
******************************************************************************/
public void restoreState(Object obj){
	if(obj == null){
		ErrorLog.println("DMPoint::restoreState null this object");
		return;
	}
	if(! (obj instanceof DMPoint)){
		ErrorLog.println("DMPoint::restoreState not DMPoint");
		return;
	}
	// The cast makes the call resolve to the DMPoint overload rather than back into this one.
	restoreState((DMPoint)obj);
}
/******************************************************************************
アンドゥー/やり直しの編集状態を戻す
******************************************************************************/
public void restoreState(DMPoint dmPoint){
	int symbolType = getSymbolType();
	// The superclass state and the shape are restored before replaceSymbolProxy, which reads both
	// the restored shape and the restored dimension.
	super.restoreState(dmPoint);
	setSymbolPolyline(dmPoint);
	replaceSymbolProxy();
	// A restored point that is deleted keeps its proxy hidden; otherwise the proxy moves to the
	// restored coordinates.
	if(isDeleted()){
		if(symbolProxy  != null)
			symbolProxy.setDrawOff();
	}
	else
		updateSymbolProxy();
	// During undo the sheet's edit count goes down; any other restore, such as a redo, raises it
	// again.
	if(GeoUndoManager.isProcessUndo()){
		dmData.decrementEditCount();
	}
	else{
		dmData.incrementEditCount();
	}
}
/******************************************************************************
NIFFileDataに加える
******************************************************************************/
void convertToNif(NIFData nifData, Reportable rep){
	// Only the class code, the coordinates and the 3D flag are passed, with 0L and 0 as fixed
	// values; the symbol shape is not sent.
	nifData.addSymbol(classCode,
			0L,
			0,
			coordX, coordY, coordZ, is3D());

}
/**************************************************************************
画面クラスからの描画呼び出し
symbolPolylineから座標変換して、直接描画する
**************************************************************************/
void draw2D(Rect2d sheetRect, boolean inCircle,
		double[][] trb, Graphics g){
	// The point is drawn only when it lies inside the sheet rectangle, edges included.
	if((sheetRect.minX <= coordX) && (coordX <= sheetRect.maxX)
			&& (sheetRect.minY <= coordY) && (coordY <= sheetRect.maxY)){
		if(symbolPolyline != null){
			// Each shape is drawn with the point's coordinates as origin, together with upShift
			// from the superclass.
			for(int k = 0; k < symbolPolyline.length; ++k)
				DrawUtil.drawPolyline(symbolPolyline[k].size(),
						symbolPolyline[k].getX(),
						symbolPolyline[k].getY(),
						coordX, coordY, upShift, trb, g);
		}
		else
			DrawUtil.drawPoint(coordX, coordY, 0,
				DMPoint.DRAW_RADIUS, trb, g);
	}
}
/******************************************************************************
点要素がクリッピング領域の内部に存在するかを判定する,
******************************************************************************/
public boolean isInsideRectangle(double xMin, double yMin,
		double xMax, double yMax, boolean includeOnLine){
	// With includeOnLine a point on an edge counts as inside; X 10 with xMax 10 passes there,
	// while the strict branch rejects it.
	if(includeOnLine){
		if(xMin <= coordX && coordX <= xMax
			&& yMin <= coordY && coordY <= yMax)
			return true;
	}
	else{
		if(xMin < coordX && coordX < xMax
			&& yMin < coordY && coordY < yMax)
			return true;
	}
	return false;
}
/*********************************************************************************
座標値を変換する
*********************************************************************************/
void transformByTky2Jgd(Tky2JgdPar tky2JgdPar, boolean converterIsAvailableClip,
		int mode, Reportable rep){
	// Delegates unchanged; unlike setZ and setXYZ, none of these transform or rounding overrides
	// refreshes the symbol proxy.
	super.transformByTky2Jgd(tky2JgdPar,
			converterIsAvailableClip, mode, rep);
}
/***********************************************************************************
セットした補正パラメータのXY座標を補正する
************************************************************************************/
boolean transoformByPatchJGD_xy(RectGridXY rectGridXY, boolean usingXYZ_BL){
	return super.transoformByPatchJGD_xy(rectGridXY, usingXYZ_BL);
}
/*****************************************************************************************
セットした補正パラメータの標高値を補正する
*****************************************************************************************/
public boolean transoformByPatchJGD_z(RectGridXY rectGridXY,
		boolean usingXYZ_BL){
	return super.transoformByPatchJGD_z(rectGridXY, usingXYZ_BL);
}
/*****************************************************************************************
セットした補正パラメータの標高値を補正する
*****************************************************************************************/
public boolean transoformByPatchJGD_z(int zone, RectGridBL rectGridBL,
		boolean usingXYZ_BL){

	return super.transoformByPatchJGD_z(zone, rectGridBL, usingXYZ_BL);
}
/*****************************************************************************************
小数点以下の桁数、補正値が設定された場合、補正後点を丸める
*****************************************************************************************/
void roundDecimalPlaceXy(double magnification){
	super.roundDecimalPlaceXy(magnification);
}
/*****************************************************************************************
小数点以下の桁数、補正値が設定された場合、補正後点を丸める
*****************************************************************************************/
void roundDecimalPlaceZ(double magnification){
	super.roundDecimalPlaceZ(magnification);
}
}
