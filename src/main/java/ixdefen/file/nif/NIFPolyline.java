/*
 * Models a line or polygon map element whose vertices, each with its own line type, are held in a
 * Polyline3i, and keeps an optional LinesProxy 3D drawing in step with them. Most geometry and
 * display-shift changes end in updateLinesProxy, which pushes the coordinates and upShift to the
 * proxy unless the element is deleted or has no proxy. Dimension changes and undo restores compare
 * getSceneType before and after and call replaceLinesProxy only on a difference. Undo snapshots
 * are clones held in a Hashtable keyed by the element, and the element can also be compared vertex
 * by vertex, drawn in 2D and written as one record per vertex.
 */
package ixdefen.file.nif;

import java.awt.Graphics;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3i;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColumnFormat;
import ixdefen.util.Confirmable;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
    線分とポリゴンのクラス
*/
public class NIFPolyline extends NIFElem
    implements Cloneable, StateEditable, GeoStorable, Confirmable
{
    ///////////////////////////// フィールド ////////////////////////////

    //////////////////////////// 定数 ////////////////////

    private static final int DRAW_RADIUS = 1; // 描画点半径

    /////////////////////////// 変数 //////////////////////////

    // 形式コード
    private int typeCode;

    // 折れ線
    private Polyline3i polyline3i;

    // 3Dによる描画オブジェクト
    private LinesProxy linesProxy;

    // 地図で編集できるか
    private boolean isEditable = false;

    //////////////////////////// コンストラクタ //////////////////////////

    /*
	定点数とラインタイプを指定する場合、コードタイプと座標配列を指定するコンストラクタ
    */
    NIFPolyline(int nifCode, long keyCode, int lineType, int typeCode,
		int count, double[] x, double[] y, double[] z,
		int[] lineTypeArray, boolean b3d)
    {
	// The caller supplies a line type for each vertex; a type code other than line or polygon is
	// only reported through Chk.wrt and the object is still built.
	super(nifCode, keyCode, lineType, b3d);
	this.typeCode = typeCode;
	polyline3i = new Polyline3i(count, x, y, z, lineTypeArray);
	switch (typeCode){
	case NIFInfo.TYPE_LINE:
	case NIFInfo.TYPE_POLYGON:
	    break;
	default:
	    Chk.wrt("NIFPolyline::NIFPolyline typeCode="+typeCode);
	}
    }

    /*
	定点数を指定する場合、コードタイプと座標配列を指定するコンストラクタ
    */
    NIFPolyline(int nifCode, long keyCode, int lineType, int typeCode,
		int count, double[] x, double[] y, double[] z,
		boolean b3d)
    {
	super(nifCode, keyCode, lineType, b3d);
	this.typeCode = typeCode;
	// createLineTypeArray reads the lineType field set by the super constructor, so it must run
	// after super; every vertex gets the element's own line type.
	polyline3i = new Polyline3i(count, x, y, z, createLineTypeArray(count));
	switch (typeCode){
	case NIFInfo.TYPE_LINE:
	case NIFInfo.TYPE_POLYGON:
	    break;
	default:
	    Chk.wrt("NIFPolyline::NIFPolyline typeCode="+typeCode);
	}
    }

    /*
	線分用のコンストラクタ
    */
    NIFPolyline(int nifCode, long keyCode, int lineType, 
		double xs, double ys, double zs, double xe, double ye, double ze,
		boolean b3d)
    {
	super(nifCode, keyCode, lineType, b3d);
	typeCode = NIFInfo.TYPE_LINE;
	// Capacity two with both endpoints carrying the element's line type; no type-code check is
	// needed because TYPE_LINE is fixed here.
	polyline3i = new Polyline3i(2);
	polyline3i.add(xs, ys, zs, lineType);
	polyline3i.add(xe, ye, ze, lineType);
    }

    /*
	形式コードとPolylineを指定するコンストラクタ
    */
    public NIFPolyline(int nifCode, long keyCode, int lineType, int typeCode,
		       Polyline3d l, boolean b3d)
    {
	super(nifCode, keyCode, lineType, b3d);
	this.typeCode = typeCode;
	// Built from l's coordinate arrays with a uniform line type, since a Polyline3d carries none
	// per vertex.
	polyline3i = new Polyline3i(l.size(), l.getX(), l.getY(), l.getZ(),
				    createLineTypeArray(l.size()));
	switch (typeCode){
	case NIFInfo.TYPE_LINE:
	case NIFInfo.TYPE_POLYGON:
	    break;
	default:
	    Chk.wrt("NIFPolyline::NIFPolyline typeCode="+typeCode);
	}
    }

    ////////////////////////////// メソッド //////////////////////////////

    //////////////////////////// 参照 ////////////////////////////

    /*
	形式コード
    */
    public final int getTypeCode()
    {
	return typeCode;
    }    

    /*
	配列の大きさを取得する
    */
    public final int getCount()
    {
	return polyline3i.size();
    }

    /*
	X座標配列
    */
    public final double[] getX()
    {
	return polyline3i.getX();
    }

    /*
	Y座標配列
    */
    public final double[] getY()
    {
	return polyline3i.getY();
    }

    /*
	Z座標配列
    */
    public final double[] getZ()
    {
	return polyline3i.getZ();
    }

    /*
	XY平面上での面積
    */
    public final double getArea2D()
    {
	return polyline3i.getArea2D();
    }

    /*
	XY平面上での折れ線の長さ
    */
    public final double getLength2D()
    {
	return polyline3i.getLength2D();
    }
    
    //////////////////////////// 位置計算 ////////////////////////////
    /*
	折れ線に点を追加する
    */
    public void addPoint(int position, Point3d p)
    {
	// The new vertex takes the element's lineType, and the proxy is refreshed so the 3D view shows
	// it.
	polyline3i.add(position, p.x, p.y, p.z, lineType);
	updateLinesProxy();
    }

    ////////////////////////////// 更新 /////////////////////////////

    /*
	折れ線を設定する
    */
    public final void setPolyline(Polyline3d l)
    {
	// Replacing the whole polyline drops any per-vertex line types in favour of the element's
	// lineType.
	polyline3i = new Polyline3i(l.size(), l.getX(), l.getY(), l.getZ(),
				    createLineTypeArray(l.size()));
	updateLinesProxy();
    }

    /*
	座標をセットする
    */
    public final void setXYZ(int index, Point3d p)
    {
	polyline3i.setXYZ(index, p.x, p.y, p.z);
	updateLinesProxy();
    }

    /* 
	全Z座標を設定する
    */
    public final void setZ(double z)
    {
	polyline3i.setZ(z);
	updateLinesProxy();
    }

    /* 
	Z座標を設定する
    */
    public final void setZ(int index, double z)
    {
	polyline3i.setZ(index, z);
	updateLinesProxy();
    }
    
    //////////////////////////// コピー ////////////////////////////

    /*
	クローンを返す
    */
    public Object clone()
    {
	NIFPolyline retval = (NIFPolyline)super.clone();
	// The polyline is cloned explicitly so that the copy and this element do not share vertex
	// data.
	retval.polyline3i = (Polyline3i)polyline3i.clone();
	retval.typeCode = typeCode;
	return retval;
    }

    ////////////////////////////// 状態 ///////////////////////////////

    /*
	地図で編集できるかを設定する
    */
    public void setEditable(boolean isEditable)
    {
	this.isEditable = isEditable;
    }

    /*
	地図で編集できるか
    */
    public boolean isEditable()
    {
	return isEditable;
    }

    /*
	削除状態を設定する
    */
    public void setDeleted(boolean isDeleted)
    {
	// The base flag is set first because updateLinesProxy skips deleted elements; deleting only
	// hides the proxy, while undeleting pushes the current coordinates again.
	super.setDeleted(isDeleted);
	if (isDeleted){
	    if (linesProxy != null){
		linesProxy.setDrawOff();
	    }
	}
	else{
	    updateLinesProxy();
	}
    }

    /////////////////////////// PickInfo生成 ///////////////////////////

    /*
	NIFInfo生成
    */
    public final NIFInfo createNifInfo(double dx, double dy, double dz)
    {
	return new NIFInfo(dx, dy, dz, this);
    } 

    /*
	ポリラインを生成する
    */
    public Polyline2d createPolyline2d()
    {
	return polyline3i.createPolyline2d();
    }

    public Polyline3d createPolyline3d()
    {
	return polyline3i.createPolyline3d();
    }

    ////////////////////////// PolylineProcessable ////////////////////////
    /*
	ポリライン探索オブジェクトにこのポリラインを送る
    */
    public final void sendPolylineToProcessor(PolylineProcessable polyProc)
    {
	// The processor gets a Polyline3d built from the vertices, with this element passed alongside
	// it.
	polyProc.addPolyline(polyline3i.createPolyline3d(), this);
    }

    /////////////////////////// NIFElem ///////////////////////////

    /*
	NIFInfo更新
    */
    public final void updateNifInfo(double dx, double dy, double dz, NIFInfo nifInfo)
    {
	nifInfo.update(dx, dy, dz, this);
    }

    /*
	ダンプ
    */
    public final void dump(PrintStream ps, int tabNum)
    {
	Util.printIndent(ps, tabNum);
	ps.println("NIFPolyline::dump code=" + layerCode + " 3D=" + is3D());
	polyline3i.dump(ps, tabNum + 1);
    }

    /////////////////////////// 座標変換 //////////////////////////

    /*
	座標を丸め、重複点を削除する
    */
    public final void roundMapPlace()
    {
	// Rounding can make neighbouring vertices coincide, so duplicates are removed after rounding
	// rather than before.
	polyline3i.roundMapPlace();
	polyline3i.removeSamePoint();
	updateLinesProxy();
    }
 
    /*
	点を削除する
    */
    public final void removePoint(int pos)
    {
	int size = polyline3i.size();
	// Polylines with fewer than two points are logged and left unchanged; pos is passed on without
	// a range check here.
	if (size < 2){
	    ErrorLog.println("NIFPolyline::removePoint size=" + size);
	    return;
	}
	polyline3i.remove(pos);
	updateLinesProxy();
    }

    /*
	重複点を削除する
    */
    public final void removeSamePoint()
    {
	int size = polyline3i.size();
	polyline3i.removeSamePoint();
	// The size is sampled first so the proxy is refreshed only when points were actually removed.
	if (size != polyline3i.size()){
	    updateLinesProxy();
	}
    }

    /////////////////////////// 3Dライン描画 //////////////////////////////
    
    /*
	LinesProxyを登録する
    */
    public void setLinesProxy(LinesProxy linesProxy)
    {
	this.linesProxy = linesProxy;
    }

    /*
	LinesProxyを置き換える(2D->3D, 3D->2Dの場合）
    */
    public void replaceLinesProxy()
    {
	// Needs both a scene and an existing proxy; otherwise it logs and keeps the current proxy.
	if (nifScene == null){
	    ErrorLog.println("NIFPolyline::replaceLinesProxy null nifScene");
	    return;
	}
	if (linesProxy == null){
	    ErrorLog.println("NIFPolyline::replaceLinesProxy null linesProxy");
	    return;
	}
	getSceneType();
	// The scene builds a replacement for this type, layer and dimension (3 or 2); if it returns
	// null the old proxy stays in use.
	LinesProxy newLinesProxy =
	    nifScene.replaceLinesProxy(typeCode, layerCode, 
				       (is3D()?3:2), linesProxy, true);
	if (newLinesProxy == null){ 
	    return; 
	}
	// The old proxy is deleted before the new one receives the coordinates and upShift, so only
	// one drawing remains.
	linesProxy.delete();
	linesProxy = newLinesProxy;
	linesProxy.setCoordinate(polyline3i.size(), polyline3i.getX(), 
				 polyline3i.getY(), polyline3i.getZ(), upShift);
    }

    /*
	LinesProxyを更新する
    */
    private final void updateLinesProxy()
    {
	// Deleted elements keep their proxy hidden, and elements never given a proxy through
	// setLinesProxy have nothing to update.
	if (isDeleted()){ return; }
	if (linesProxy == null){ return; }
	linesProxy.setCoordinate(polyline3i.size(), polyline3i.getX(), 
				 polyline3i.getY(), polyline3i.getZ(), upShift);
    }

    /////////////////////////// 2D-3D変換 ///////////////////////////
   
    /*
	3次元変数をもち、2次元に変換した状態にする
    */
    public final void setTo2D()
    {
	// シーン種別ID
	int beforeSceneType = getSceneType();

	// 実際の処理
	// Z値を-999にする
	polyline3i.setZ(-999.0);
	// The scene type was sampled before these changes so the comparison below can detect a switch;
	// the final update runs in any case and pushes the -999 Z values to the proxy.
	set3D(false);

	// 3DLinesProxyを更新する
	if (beforeSceneType != getSceneType()){
	    replaceLinesProxy();
	}
	updateLinesProxy();
    }

    /*
	2次元変数を3次元に変換した状態にする
    */
    public void setTo3D()
    {
	// シーン種別ID
	int beforeSceneType = getSceneType();
	// The base class performs the conversion; this override only adds the before/after proxy
	// handling.
	super.setTo3D();

	// 3DLinesProxyを更新する
	if (beforeSceneType != getSceneType()){
	    replaceLinesProxy();
	}
	updateLinesProxy();
    }

    /*
	指定番目の点を取得する
    */
    public void getPoint(int index, Point3d p)
    {
	polyline3i.get(index, p);
    }

    // シーン種別IDを取得する
    public int getSceneType()
    {
	// Returns 0 here, so the before/after comparisons in this class differ only if a subclass
	// overrides it.
	return 0;
    }

    ////////////////////////////// StateEditable /////////////////////////////
    
    /*
	状態を保存する
    */
    public void storeState(Hashtable hash)
    {
	// Only the first snapshot per element is kept, so repeated calls during one edit preserve the
	// state from before it.
	if (!hash.containsKey(this)){
	    hash.put(this, this.clone());
	}
    }

    /*
	状態を復元する
    */
    public void restoreState(Hashtable hash)
    {
	// The snapshot is looked up with this element as key, matching storeState.
	Object obj = hash.get(this);
	if (obj == null){
	    ErrorLog.println("NIFPolyline::restoreState null this object");
	    return;
	} 
	else if (!(obj instanceof NIFPolyline)){
	    ErrorLog.println("NIFPolyline::restoreState not NIFPolyline");
	    return;
	}

	// フィールドを取得する
	NIFPolyline org = (NIFPolyline)obj;
	
	// シーン種別ID
	int beforeSceneType = getSceneType();
	
	// 実際の処理
	super.restoreState(org);
	// The snapshot's polyline is cloned again so the same undo entry can be restored repeatedly
	// without later edits altering it.
	polyline3i = (Polyline3i)org.polyline3i.clone();

	// 3DLinesProxyを更新する
	if (beforeSceneType != getSceneType()){
	    replaceLinesProxy();
	}
	updateLinesProxy();
    }

    /*
	状態を復元する
    */
    public void restoreState(Object obj)
    {
	// Same steps as the Hashtable form, but the snapshot is passed directly.
	if (obj == null){
	    ErrorLog.println("NIFPolyline::restoreState null this object");
	    return;
	} 
	else if (!(obj instanceof NIFPolyline)){
	    ErrorLog.println("NIFPolyline::restoreState not NIFPolyline");
	    return;
	}

	// フィールドを取得する
	NIFPolyline org = (NIFPolyline)obj;
	
	// シーン種別ID
	int beforeSceneType = getSceneType();
	
	// 実際の処理
	super.restoreState(org);
	polyline3i = (Polyline3i)org.polyline3i.clone();

	// 3DLinesProxyを更新する
	if (beforeSceneType != getSceneType()){
	    replaceLinesProxy();
	}
	updateLinesProxy();
    }

    ///////////////////////////// Confirmable ///////////////////////////////
    
    /*
	比較対象に含まれない点の数を返す
    */
    public int confirmState(Object obj, CheckInfo chkInfo)
    {
	// Null or wrong-typed input returns 0, the same value as a full match.
	if (obj == null){
	    ErrorLog.println("NIFPolyline::confirmState null this object");
	    return 0;
	} 
	else if (!(obj instanceof NIFPolyline)){
	    ErrorLog.println("NIFPolyline::confirmState not NIFPolyline");
	    return 0;
	}
	
	// フィールドを取得する
	NIFPolyline org = (NIFPolyline)obj;
	
	// チェック開始
	int retval = 0;
	int size = polyline3i.size();
	double[] x = polyline3i.getX();
	double[] y = polyline3i.getY();
	double[] z = polyline3i.getZ();
	for (int i = 0; i < size; i++){
	    // Only this element's vertices are searched for in org, so extra points in org are not
	    // counted; -1 means no match. Example: if index 2 is missing, the message says 3点目 and
	    // retval grows by 1.
	    int samePos = org.polyline3i.hasSamePoint(x[i], y[i], z[i]);
	    if (samePos == -1){
		chkInfo.addInfo(0, NIFInfo.getMessage(this) + 
				" " + (i+1) + "点目 " +
				Fmt.getCoord(x[i], y[i], z[i], false), 
				this, new Point3d(x[i], y[i], z[i]));
		retval++;
	    }
	}
	return retval;
    }

    //////////////////////////// 書き出し /////////////////////////
    
    /*
	ファイルに書き出す
    */
    public void writeToFile(PrintStream ps, ColumnFormat colFmt, 
			    ColumnFormat keyCodeFormat, 
			    ColumnFormat coordFormat)
    {
	// 数値
	int count = polyline3i.size();
	// Fewer than two points are logged and nothing is written.
	if (count < 2){
	    ErrorLog.println("NIFPolyline::writeToFile count=" + count);
	    return;
	}
	double[] x = polyline3i.getX();
	double[] y = polyline3i.getY();
	double[] z = polyline3i.getZ();

	// 文字列
	int line, pts;
	if (typeCode == NIFInfo.TYPE_LINE && is3D()){
	    line = 101;
	    pts = 102;
	}
	else if (typeCode == NIFInfo.TYPE_POLYGON && is3D()){
	    line = 161;
	    pts = 162;
	}
	else if (typeCode == NIFInfo.TYPE_LINE){
	    line = 1;
	    pts = 2;
	}
	else {
	    line = 61;
	    pts = 62;
	}

	String cLine = colFmt.format(line);
	String cPts = colFmt.format(pts);
	String cLayerCode = colFmt.format(layerCode);
	String cKeyCode = keyCodeFormat.format(keyCode);
	String cLinetype = colFmt.format(lineType);

	// 書き出し
	if (is3D()){
	    // Each record repeats layer, key code and line type, and 3D records add a Z column.
	    // Example: a 3-point 2D line writes one code-1 record followed by two code-2 records.
	    ps.println(cLine + cLayerCode + cKeyCode + cLinetype +
		       coordFormat.format(x[0]) +
		       coordFormat.format(y[0]) +
		       coordFormat.format(z[0]));
	    for (int i = 1; i < count; i++){
		ps.println(cPts + cLayerCode + cKeyCode + cLinetype +
			 coordFormat.format(x[i]) +
			 coordFormat.format(y[i]) +
			 coordFormat.format(z[i]));
	    }
	}
	else{
	    ps.println(cLine + cLayerCode + cKeyCode + cLinetype + 
		       coordFormat.format(x[0]) +
		       coordFormat.format(y[0]));
	    for (int i = 1; i < count; i++){
		ps.println(cPts + cLayerCode + cKeyCode + cLinetype +
			 coordFormat.format(x[i]) +
			 coordFormat.format(y[i]));
	    }
	}
    }

    ////////////////////////// 高さ //////////////////////////////

    /*
	表示高度シフトをクリアする
    */
    public void clearUpShift()
    {
	// Nothing happens when the shift is already zero, and a deleted element's proxy is not
	// touched.
	if (upShift != 0.0){
	    super.clearUpShift();
	    if (!isDeleted()){ updateLinesProxy(); }
	}
    }

    /*
	表示高度シフトを増加する
    */
    public void incrementUpShift(double dz)
    {
	// The proxy receives the new upShift together with the unchanged coordinates.
	super.incrementUpShift(dz);
	updateLinesProxy(); 
    }

    /////////////////////////// 点削除--------//////////////////////////

    /*
	XY平面上でこの線分を近似する
    */
    public int approximate2D(double maxDist)
    {
	int size = polyline3i.size();
	boolean[] fixFlag = new boolean[size];
	// Interior flags are true and both endpoint flags keep Java's default false. Example: size 4
	// gives {false, true, true, false}; sizes below 3 stay all false.
	for (int i = 1; i < size-1; i++){
	    fixFlag[i] = true;
	}
	int removeNum = polyline3i.approximate2D(maxDist, fixFlag, true, null);
	if (removeNum > 0){ updateLinesProxy(); }
	return removeNum;
    }

    ///////////////////////////// 丸め込み //////////////////////////////

    /*
	小数点間隔に座標を丸め込む
    */
    public final void roundDecimalPlace(double minInterval)
    {
	// Unlike most coordinate changes in this class, no proxy update follows here.
	polyline3i.roundDecimalPlace(minInterval);
    }

    ////////////////////////////////  描画  //////////////////////////////
    
    /*
	2次元上に描画し、選択時は描画範囲内の点を描画する
    */
    public void draw2D(Rect2d drawArea, boolean isPicked, boolean isDrawDetailInfo,
		       double[][] convMat, Graphics g)
    {
	// With detail drawing, polygons and closed polylines are filled and open ones stroked; without
	// it everything is stroked.
	if (isDrawDetailInfo){
	    if (typeCode == NIFInfo.TYPE_POLYGON){
		DrawUtil.fillPolygon(polyline3i.size(), polyline3i.getX(), polyline3i.getY(),
				     0, convMat, g);
	    }
	    else if (polyline3i.isClosed()){
		DrawUtil.fillPolygon(polyline3i.size(), polyline3i.getX(), polyline3i.getY(),
				     0, convMat, g);
	    }
	    else {
		DrawUtil.drawPolyline(polyline3i.size(), polyline3i.getX(), polyline3i.getY(),
				      0, convMat, g);
	    }
	}
	else{
	    DrawUtil.drawPolyline(polyline3i.size(), polyline3i.getX(), polyline3i.getY(),
				  0, convMat, g);
	}
	// For a picked element, only vertices inside drawArea, bounds inclusive, get a marker of
	// radius DRAW_RADIUS.
	if (drawArea != null && isPicked){
	    int size = polyline3i.size();
	    double[] x = polyline3i.getX();
	    double[] y = polyline3i.getY();
	    for (int i = 0; i < size; i++){
		if (drawArea.minX <= x[i] && x[i] <= drawArea.maxX &&
		    drawArea.minY <= y[i] && y[i] <= drawArea.maxY){
		    DrawUtil.drawPoint(x[i], y[i], 0, DRAW_RADIUS, 0, convMat, g);
		}
	    }
	}
    }

    ///////////////////// 属性情報 //////////////////////////////

    /*
	属性情報を取得する
    */
    public AttrInfo getAttrInfo()
    {
	AttrInfo retval = super.getAttrInfo();
	String dim = (is3D()?"3D":"2D");
	// Winding comes from the sign of the 2D area: positive gives 左回り, negative 右回り, zero adds
	// nothing, and open polylines get no winding at all.
	if (polyline3i.isClosed()){
	    double area = polyline3i.getArea2D();
	    if (area > 0){
		dim += " 左回り";
	    }
	    else if (area < 0){
		dim += " 右回り";
	    }
	}
	// Type codes other than line and polygon add no 型 attribute.
	switch (typeCode){
	case NIFInfo.TYPE_LINE:
	    retval.addAttribute("型", "ポリライン", dim, true, false);
	    break;
	case NIFInfo.TYPE_POLYGON:
	    retval.addAttribute("型", "ポリゴン", dim, true, false);
	    break;
	default:
	    // なにもしない
	}
	return retval;
    }

    /////////////////////////// ユーティリティ //////////////////////////

    /*
	ポリゴンか否かを返す
    */
    public final boolean isPolygon()
    {
	if (typeCode == NIFInfo.TYPE_POLYGON){
	    return true;
	}
	else{
	    return false;
	}
    }

    /*
	ラインタイプ配列を作る
    */
    private int[] createLineTypeArray(int count)
    {
	// Filled with the current lineType; a count of 0 gives an empty array.
	int[] retval = new int[count];
	for (int i = 0; i < count; i++){
	    retval[i] = lineType;
	}
	return retval;
    }


    /*
	線分の中間点を挿入する
    */
    public final boolean insertMiddlePoint(int pos)
    {
	int count = polyline3i.size();
	// At least two points are needed to have a segment; the proxy refreshes only when Polyline3i
	// reports that a point was inserted.
	if (count < 2){
	    ErrorLog.println("NIFPolyline::insertMiddlePoint size=" + count);
	    return false;
	}
	boolean isDone = polyline3i.insertMiddlePoint(pos);
	if (isDone){
	    updateLinesProxy();
	}
	return isDone;
    }

    // 先頭点を取得する
    public Point3d getFirstPoint()
    {
	return polyline3i.getFirstPoint();
    }
}
