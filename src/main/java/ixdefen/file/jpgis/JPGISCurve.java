/*
 * Wraps one or more Polyline3d parts as the curve or surface geometry of a JPGIS feature, and
 * keeps an optional LinesProxy display line in step with those coordinates. Most geometric queries
 * go to the first part only, while drawing, coordinate transform, cloning and undo restore handle
 * every part. The displayed height is the first part's coordinates raised by the inherited upShift
 * plus the display shift, so any change to upShift, the deleted flag or the restored coordinates
 * re-sets the proxy through updateLinesProxy. For undo, storeState saves a deep clone keyed by
 * this object; restoreState copies that clone back, swaps the proxy if the 2D/3D type changed, and
 * moves the data's edit count.
 */
package ixdefen.file.jpgis;

import java.awt.Graphics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

//＜Curve、Surfaceクラス＞（GeographicalCurve、GeographicalSurface）
public class JPGISCurve extends JPGISGeom
		implements Cloneable, StateEditable, GeoStorable{

	/**
	 * True for a Curve (line), false for a Surface, as passed to the constructor; isCurve,
	 * isSurface and getAttrInfo branch on it.
	 */
	private boolean isCurve;

	//＜座標＞
	private Polyline3d[] polyline3d;

	//＜表示用＞
	private         LinesProxy   linesProxy;                  					// 3D線

	/**
	 * Radius passed to DrawUtil.drawPoint for each vertex drawn by draw2D.
	 */
	private static final int    DRAW_RADIUS = 1;

	//======	コンストラクタ			========
	public JPGISCurve(boolean flag,			// true = Curve / false = Surface
			Polyline3d[] polys, boolean p3Shown, boolean p3Selected,
			JPGISFeature parentFeat) {
		super( p3Shown, p3Selected, parentFeat);

		isCurve = flag;								  		// 線(Curve)フラグ
		// The array is stored as given, not copied, so later changes by the caller show through
		// here.
		polyline3d = polys;

		if( polys != null) {
			int   n = polys.length;
		}

	}

	/**
	 * フィールドのコピーをする。        		<br>
	 */
	public Object clone() {
		// super.clone() gives a shallow copy, so the part array and each Polyline3d are cloned
		// again to keep edits to the copy away from this object's coordinates.
		JPGISCurve cur = (JPGISCurve) super.clone();

		cur.polyline3d = new Polyline3d[ polyline3d.length];
		for( int i=0; i < polyline3d.length; i++) {
			cur.polyline3d[i] = (Polyline3d)polyline3d[i].clone();
		}

		// The copy gets no display line because it serves as a saved state; sharing the proxy
		// would let setLinesProxy or replaceLinesProxy delete the one this object still draws.
		cur.linesProxy = null;

		return cur;
	}

	/**
	 * After this, methods that index polyline3d throw NullPointerException, so the object must not
	 * be used again.
	 */
	void delete() {
		super.delete();
		polyline3d   = null;
		linesProxy   = null;
	}

	/**
	 * 削除属性をセットする。          		<br>
	 */
	public void setDeleted(boolean f) {
		super.setDeleted( f);

		// Deleting only hides the line; the coordinates stay so that undeleting can show it again.
		if( f) {									// true(削除)

			if( linesProxy != null) {
				linesProxy.setDrawOff();
			}

		} else {									// false(復活)

			// Undeleting re-sets the line from the current first part and offset.
			updateLinesProxy();
		}
	}

	//	==================================
	//	  Public Methods
	//	==================================
	/**
	 * @return true = Curve / false = Surface
	 */
	final public boolean isCurve() {
		return isCurve;
	}

	/**
	 * @return true = Surface / false = Curve
	 */
	final public boolean isSurface() {
		return !isCurve;
	}

	public int getNumberOfPolyline() {
		return polyline3d.length;
	}

	public Polyline3d  getSegmentPolyline3d(int polyIdx) {
		return polyline3d[polyIdx];
	}

	/**
	 * This and most accessors below use only polyline3d[0]; an empty part array makes them throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Polyline3d  getPolyline3d() {

		return  polyline3d[0];
	}

	public Polyline3d  getPolyline3d(int iPoly) {

		// Unlike getSegmentPolyline3d, a bad index is logged and gives null instead of throwing;
		// with 2 parts, index 2 returns null.
		if( iPoly < 0 || iPoly >= polyline3d.length) {
			ErrorLog.println("JPGISCurve::getPolyline3d index = " + iPoly);
			 return null;
		}

		return  polyline3d[iPoly];
	}

	// ============   Polyline3d   ======================
	public final int size( int i) {
		// The indexed forms read part i directly and throw on a bad index; the forms without an
		// index read part 0.
		return polyline3d[i].size();
	}

	public final int size() {
		return polyline3d[0].size();
	}

	public final double[] getX( int i) {
		return polyline3d[i].getX();
	}

	public final double[] getX() {
		return polyline3d[0].getX();
	}

	public final double[] getY( int i) {
		return polyline3d[i].getY();
	}

	public final double[] getY() {
		return polyline3d[0].getY();
	}

	public final double[] getZ( int i) {
		return polyline3d[i].getZ();
	}

	public final double[] getZ() {
		return polyline3d[0].getZ();
	}

	public final double getArea2D() {
		return polyline3d[0].getArea2D();
	}

	public double getLength2D() {
		return polyline3d[0].getLength2D();
	}

	public double getLength3D() {
		return polyline3d[0].getLength3D();
	}

	public int hasSamePoint( double x1, double y1, double z1) {

		return polyline3d[0].hasSamePoint( x1, y1, z1);
	}

	public int hasSamePoint( double x1, double y1) {

		return polyline3d[0].hasSamePoint( x1, y1);
	}

	public boolean hasSamePolyline( double x1s, double y1s, double z1s,
	                                double x1e, double y1e, double z1e,
	                                double tol1, double tol2, double tol3) {
		return polyline3d[0].hasSamePolyline( x1s, y1s, z1s, x1e, y1e, z1e, tol1, tol2, tol3);
	}

	public final boolean isClosed() {
		// Closure uses the strict test of the first part, not isClosed as getAttrInfo does.
		return polyline3d[0].isClosedStrict();
	}

	//	==================================
	//	  Methods (Processable関係)
	//	==================================
	/**
	 * 処理対象曲線のかたまりに一つずつ実体ポリラインを送る。         			<br>
	 */
	public final void sendPolylineToProcessor( PolylineProcessable polyProc) {

		// Only the first part is sent, with this curve as its owner.
		polyProc.addPolyline( polyline3d[0], this);
	}

	/**
	 * 経路線用に標高未定義の点を -998 に置き換えた実体ポリラインを処理対象曲線のかたまりに送る。         			<br>
	 */
	public final void sendRoutePolylineToProcessor( PolylineProcessable polyProc) {

		// Builds a copy of the first part whose Z values are fit for route use, then sends it
		// instead of the stored part.
		int nRow = polyline3d[0].size();
		// An empty part sends nothing.
		if( nRow < 1) return;

		double xs[] = polyline3d[0].getX();
		double ys[] = polyline3d[0].getY();
		double zs[] = polyline3d[0].getZ();

		double routeZs[] = new double[ nRow];

		for( int i=0; i < nRow; i++) {

			// Heights above -999 are kept; any at or below are treated as undefined and set to
			// -998, so z = -999.0 becomes -998.0 while z = 12.5 stays.
			if( zs[i] > -999.0) {
				routeZs[i] = zs[i];
			} else {
				routeZs[i] = -998.0;
			}
		}

		// Only the Z array is new; X and Y are passed as returned by getX and getY.
		Polyline3d routePoly3d = new Polyline3d( nRow, xs, ys, routeZs);

		polyProc.addPolyline( routePoly3d, this);
	}

	//	==================================
	//	  Methods
	//	==================================
	public final void dump( PrintStream ps, int iLevel) {

		Util.printIndent( ps, iLevel);
		polyline3d[0].dump( ps, iLevel + 1);
	}

	/**
	 * 点形状地物用の参照点を作る                 		 	<br>
	 */
	public Point3d createReferPoint() {
		return polyline3d[0].getFirstPoint();
	}

	/**
	 * 点形状ジオメトリ用の参照点を作る                 		 	<br>
	 *
	 * @param isFirstRef 最初の点を参照点とするなら true。最終点とするなら false。
	 */
	public Point3d createReferPoint( boolean isFirstRef) {
		return polyline3d[0].getReferPoint( isFirstRef);
	}

	/**
	 * Polyline3dを返す
	 */
	public Polyline3d createPolyline3d() {
		// A clone is returned so the caller can change it without touching this curve.
		return ( Polyline3d)polyline3d[0].clone();
	}

	public void  getRectangle( Rect2d boundary) {

		polyline3d[0].getRectangle( boundary);
	}

	/**
	 * 外から LinesProxyをセットする。
	 */
	public void  setLinesProxy( LinesProxy proxy) {

		// The previous proxy is deleted first, so this object holds one proxy at a time.
		if( linesProxy != null)
			linesProxy.delete();

		linesProxy = proxy;
	}

	/**
	 * 既存のLinesProxyを消して、新しくあたらしいちゃんとしたLinesProxyを作る。
	 */
	public void  replaceLinesProxy() {

		// Without a scene nothing is replaced; without a proxy there is nothing to replace and a
		// check message is written.
		if( jpgisScene == null) return;

		if( linesProxy == null) {
			Chk.wrt("JPGISCurve::replaceLinesProxy null linesProxy");
			return;
		}

		// Scene に新しい線を登録
		int sceneType = getSceneType();						// 3D / 2D 判定

		// The scene builds the new proxy from the old one, with dimension 3 or 2 taken from
		// is3D().
		LinesProxy newProxy = jpgisScene.replaceLinesProxy( linesProxy, is3D() ? 3 : 2, 11);

		// If the scene returns none, the old proxy stays in use.
		if( newProxy == null) return;

		// 外から持ってきた古い linesProxyを破棄
		linesProxy.delete();

		// The new proxy gets the first part raised by upShift plus the current display shift, as
		// updateLinesProxy does.
		newProxy.setCoordinate( polyline3d[0], upShift + getShiftDisplay());

		linesProxy = newProxy;
	}

	// ================ upShift ===========================
	/**
	 * リセット表示モードを始動した時にオーバーレイされる
	 */
	void  setShiftDiplay( double shift) {

		// Unlike updateLinesProxy, the given shift is used instead of getShiftDisplay(); deleted
		// or undisplayed curves are skipped.
		if( isDeleted()) return;				// 削除

		if( linesProxy == null) return;

		linesProxy.setCoordinate( polyline3d[0], upShift + shift);
	}

	/**
	 * nearRect用：  浮上のアップデート
	 */
	final private void updateLinesProxy() {

		// Shared refresh for upShift changes, undelete and restore; it does nothing for a deleted
		// curve or one without a proxy.
		if( isDeleted()) return;				// 削除

		if( linesProxy == null) return;

		linesProxy.setCoordinate( polyline3d[0], upShift + getShiftDisplay());
	}

	// ================ End of upShift ===========================

	public final void  getFirst( Point3d p) {
		polyline3d[0].getFirst( p);
	}

	public final Point3d getFirstPoint() {

		return polyline3d[0].getFirstPoint();
	}

	public final double getFirstZ() {
		return polyline3d[0].getFirstZ();
	}


	public final Point3d getLastPoint() {

		return polyline3d[0].getLastPoint();
	}

	public final boolean getNearestPoint( double x, double y, double z,
								boolean isClosed, boolean isClosedStrict,
								boolean is3d, Point4d nearestPt) {

		return polyline3d[0].getNearestPoint( x, y, z,
									isClosed, isClosedStrict,
									is3d, nearestPt);
	}

	public Polyline3d getNearestPolyline( double x, double y, double z) {

		Chk.wrt("JPGISCurve::getNearestPolyline called");

		// A null or empty part array gives null, and a single part is returned without any
		// distance check.
		if( polyline3d == null) return null;
		if( polyline3d.length == 0) return null;

		if( polyline3d.length == 1) {
			return polyline3d[0];
		}

		// 最小の距離を持つパートを deleteIdx に格納
		int deleteIdx = -1;
		// Every part is searched; Geom3d.getNearestPoint leaves the distance in inPt.w, and the
		// part with the smallest w wins, the first one on a tie.
		double minDist = Double.MAX_VALUE;

		for( int i=0; i < polyline3d.length; i++) {

			Point4d inPt = new Point4d();
			if( Geom3d.getNearestPoint( x, y, z,
										polyline3d[i].size(),
										polyline3d[i].getX(),
										polyline3d[i].getY(),
										polyline3d[i].getZ(),
										false, false, false, inPt)) {

				if( inPt.w < minDist) {
					minDist = inPt.w;
					deleteIdx = i;
				}
			}
		}

		Chk.wrt("JPGISCurve::getNearestPolyline index = " + deleteIdx);

		// The index stays -1 only when no part yielded a nearest point.
		if( deleteIdx < 0) {
			ErrorLog.println("JPGISCurve::getNearestPolyline cannot find");
			return null;

		} else {
			return polyline3d[deleteIdx];
		}
	}

	/**
	 * 指定した番号の点を取得する
	 */
	public void getPoint( int n, Point3d p) {
		polyline3d[0].get( n, p);
	}

	// ===================================================
	//   Method
	// ===================================================

	/**
	 * 2D:平面か 3D:立体か を判定する <br>
	 */
	public int getSceneType() {
		// restoreState compares this value before and after copying to detect a 2D/3D switch.
		if( !is3D())
			return 16; 					// 2D
		else
			return 15; 					// 3D
	}


	// ==============================================
	//   Implements StateEditable
	//   Undo前の直前のオブジェクトを保存する。
	// ==============================================
	public void storeState( Hashtable table)	{

		// Only the first store per table is kept, so the table holds the state from before the
		// edit and the edit count rises once per table.
		if( !table.containsKey( this)) {						// この Hashtable にまだ登録されてない
			table.put( this, clone());							// Curve オブジェクトをコピーして、replaceで使われる

			if( GeoStateEdit.isProcessEdit()) {					// Undo データとして保存する指定？
				jpgisFeature.getJpgisData().incrementEditCount();
			}
		}
	}

	// 複雑になるので、場合分けをして別々のメソッドで保存
	public void restoreState( Hashtable table)	{

		// Looks up the clone that storeState saved under this object.
		Object state = table.get( this);

		if( state == null) {
			ErrorLog.println("JPGISCurve::restoreState null this object");
			return;
		}
		if( !(state instanceof JPGISCurve)) {
			ErrorLog.println("JPGISCurve::restoreState not JPGISCurve");
			return;
		}

		// Read before copying so a 2D/3D switch can be detected afterwards.
		int oldSceneType = getSceneType();					// 判断：Undo 前の全体の Scene Type は？

		JPGISCurve originalThis = (JPGISCurve)state;					// これが Undo後のオブジェクトになる

		super.restoreState( originalThis);					// 親クラスのrestoreState (要は、既存のフィールドにoriginalThisをコピーする）

		// 【警告】 以下の部分は、GeographicalGeometry の subclass 毎に書き加える。

		polyline3d = new Polyline3d[originalThis.polyline3d.length];
		// Parts are cloned again so the saved state stays unchanged and can serve a later undo or
		// redo.
		for( int i=0; i < originalThis.polyline3d.length; i++) {
			polyline3d[i] = (Polyline3d)originalThis.polyline3d[i].clone();	// Curve のフィールドを取り替える
		}

		if( oldSceneType != getSceneType()) { 			// 2D <-> 3D 変わる時

			// 新しい形で、描画用の LinesProxy を登録
			replaceLinesProxy();
		}

		if( isDeleted()) {							// 構造復元では形は保存しても公示は Off(削除）のまま

			if( linesProxy != null) {
				linesProxy.setDrawOff();
			}

		} else {
			updateLinesProxy();
	    }

		// Undo lowers the edit count by one and redo raises it, balancing the increment made in
		// storeState.
		if( GeoUndoManager.isProcessUndo()) { 		// Undo / Redo どっちかによって修正カウントをもどす
			jpgisFeature.getJpgisData().decrementEditCount();

		} else {
			jpgisFeature.getJpgisData().incrementEditCount();
		}
	}


	/**
	 * Undo用の復元。
	 */
	public void restoreState( Object	other)	{

		// Same steps as restoreState(Hashtable), taking the saved state directly instead of
		// looking it up.
		if( other == null) {
			ErrorLog.println("JPGISCurve::restoreState null this object");
			return;
		}
		if( !(other instanceof JPGISCurve)) {
			ErrorLog.println("JPGISCurve::restoreState not JPGISCurve");
			return;
		}

		int oldSceneType = getSceneType();					// 判断：Undo 前の全体の Scene Type は？

		JPGISCurve originalThis = (JPGISCurve)other;					// これが Undo後のオブジェクトになる

		super.restoreState( originalThis);					// 親クラスのrestoreState (要は、既存のフィールドにoriginalThisをコピーする）

		// 【警告】 以下の部分は、GeographicalGeometry の subclass 毎に書き加える。

		polyline3d = new Polyline3d[originalThis.polyline3d.length];
		for( int i=0; i < originalThis.polyline3d.length; i++) {
			polyline3d[i] = (Polyline3d)originalThis.polyline3d[i].clone();	// Curve のフィールドを取り替える
		}

		if( oldSceneType != getSceneType()) { 			// 2D <-> 3D 変わる時

			// 新しい形で、描画用の LinesProxy を登録
			replaceLinesProxy();
		}

		if( isDeleted()) {							// 構造復元では形は保存しても公示は Off(削除）のまま

			if( linesProxy != null) {
				linesProxy.setDrawOff();
			}

		} else {
			updateLinesProxy();
	    }

		if( GeoUndoManager.isProcessUndo()) { 		// Undo / Redo どっちかによって修正カウントをもどす
			jpgisFeature.getJpgisData().decrementEditCount();

		} else {
			jpgisFeature.getJpgisData().incrementEditCount();
		}
	}

	// ====================================
	//    オーバーレイ値のセット
	// ====================================
	public void clearUpShift() {

		if( upShift != 0.0) {					// 値が 0 でないときのみ処理
			// The refresh is skipped for a deleted curve, whose line stays hidden.
			super.clearUpShift();

			if( !isDeleted())					// 削除されてないなら
				updateLinesProxy();				// アップデートする
		}
	}

    void setUpShift( double shift) {

		// The same value does nothing; a new one is stored and the line refreshed.
		if( shift != upShift) {
			super.setUpShift( shift);
			updateLinesProxy();
	  }
	}

	public void incrementUpShift( double shift) {
			// Refreshes the line even when shift is 0.
			super.incrementUpShift( shift);
			updateLinesProxy();
	}

	public boolean isUndefElevation() {
		// The answer is taken from the first part only.
		if( !polyline3d[0].isUndefElevation()) return false;
		return true;
	}

	public boolean isZeroElevation() {
		if( !polyline3d[0].isZeroElevation()) return false;
		return true;
	}

	public boolean isSameZ() {
		return polyline3d[0].isSameZ();
	}

	public boolean isSameXYZ() {
		return polyline3d[0].isSameXYZ();
	}

	/**
	 * リンク線と同じ位置にある点属性はあるかを調べる
	 *
	 * @param x ｘ座標
	 * @param y ｙ座標
	 * @param linkPoint 見つかった場合の最も近い点
	 */
	public int searchNeighborPoint( double x, double y, Point3d linkPoint) {
		return polyline3d[0].searchNeighborPoint( x, y, linkPoint);
	}

	public AttrInfo  getAttrInfo( Polyline3d inPoly3d) {

		AttrInfo attrInfo = super.getAttrInfo();

		String pointerType = null;
		double allPartsArea = 0.0;

		// For surfaces the sign of the first part's signed area picks the label: zero or positive
		// gives 左回り(外周), negative such as -3.0 gives 右回り(内周); the whole feature area is read only
		// when it has several parts.
		if( !isCurve) {
			if( polyline3d[0].getArea2D() >= 0.0)
				  pointerType = "左回り(外周)";
			else
				 pointerType = "右回り(内周)";

			if( jpgisFeature.hasMultiPart())
				allPartsArea = jpgisFeature.getArea2D();

		} else {

			// For curves the label is set only when the first part is closed, otherwise it stays
			// null.
			if( polyline3d[0].isClosed())
				pointerType = "閉じている";
		}

		double len = polyline3d[0].getLength2D();

		// 地物内での連結パート
		attrInfo.addAttribute( ""					, "", null, false, false);	// 空行
		// The part number is shown from 1, so index 0 of 3 parts shows "1 / 3".
		attrInfo.addAttribute( "パート(地物)"	, ( jpgisFeature.getPartIndex( this) + 1) + " / " + jpgisFeature.getPartCount(), null, false, false);

		// ポリラインでのパート
		int idx=1;
		// inPoly3d is matched by identity; when it is null or not one of the parts, part 1 is
		// shown.
		for( int i=0; i < polyline3d.length; i++) {

			if( inPoly3d == polyline3d[i]) {
				idx = i + 1;
			}
		}
		attrInfo.addAttribute( "パート(図形)"	, idx + " / " + polyline3d.length, null, false, false);

		attrInfo.addAttribute( "タイプ"		, isCurve ? "線" : "面", pointerType, false, false);

		// A closed first part shows its absolute area and perimeter to 5 digits via Fmt.fmt, plus
		// the whole polygon area only when positive; an open one shows its length.
		if( polyline3d[0].isClosed()) {
			attrInfo.addAttribute( "面積"	, Fmt.fmt( Math.abs( polyline3d[0].getArea2D()), 5), null, false, false);
			attrInfo.addAttribute( "周長"	, Fmt.fmt( len, 5), null, false, false);

			if( allPartsArea > 0.0)
				attrInfo.addAttribute( "ポリゴンの面積"	, Fmt.fmt( allPartsArea, 5), null, false, false);

		} else {
			attrInfo.addAttribute( "長さ", Fmt.fmt( len, 5), null, false, false);
		}

		String fileName = jpgisFeature.getFileName();

		attrInfo.addAttribute( "", "", null, false, false);	// 空行
		attrInfo.addAttribute( "ファイル名", fileName, null, false, false);

		return attrInfo;
	}

	/**
	 * 地物情報を更新する                   <br>
	 */
	public final void updateJpgisInfo( double x, double y, double z, boolean inShowUp,
								JPGISInfo jpgisInfo) {

		jpgisInfo.update( x, y, z, this, inShowUp);
	}

	/**
	 * 点が角度の内側にあるかを調べる
	 *
	 * @param x 座標ｘ
	 * @param y 座標ｙ
	 */
	public boolean isInsideAngle( double x, double y, boolean includeEnds, boolean includeEqual) {
		return polyline3d[0].isInsideAngle( x, y, includeEnds, includeEqual);
	}

	// 点が線上にあるかをチェックする
	public boolean isOnPolyline( double x, double y, boolean includeEnds) {

		return polyline3d[0].isOnPolyline( x, y, includeEnds);
	}

	/**
	 * 点が線上にあるかをチェックする
	 *
	 * @param ign 座標無視
	 * @param excludeStart   開始点を無視する
	 * @param excludeEnd   終了点を無視する
	 * @return true / false
	 */
	public boolean isOnPolyline( int ign, double[] polyX, double[] polyY,
								  boolean excludeStart, boolean excludeEnd) {
		return polyline3d[0].isOnPolyline( ign, polyX, polyY, excludeStart, excludeEnd);
	}

	// =========  2D =============
	/**
	 * 点が線分上にあるかをチェックする (Public Method)
	 */
	public int isOnSegment( double x, double y, boolean includeTermination) {
		return polyline3d[0].isOnSegment( x, y, includeTermination);
	}
	// ====== End of Public Method ======

	// ==========  2D ==========
	public void draw2D( Rect2d disp, boolean isDrawPoints, boolean isOnlyPoints,
	                    double trans[][], Graphics g) {
		if( !isOnlyPoints) {
			for( int p=0; p < polyline3d.length; p++) {
				// Every part is drawn, raised by upShift.
				DrawUtil.drawPolyline( polyline3d[p].size(),polyline3d[p].getX(),polyline3d[p].getY(), upShift, trans, g);
			}
		}

		if( isDrawPoints) {
			int i;
			double x[], y[];

			for( int p=0; p < polyline3d.length; p++) {
				int curSize = polyline3d[p].size();

				x = polyline3d[p].getX();
				y = polyline3d[p].getY();
				for( i=0; i < curSize; i++) {
					// A vertex is drawn only inside the disp rectangle, edges included.
					if( disp.minX <= x[i] &&
							x[i]  <= disp.maxX &&
							disp.minY <= y[i] &&
							y[i]  <= disp.maxY) {

						DrawUtil.drawPoint( x[i], y[i],0, DRAW_RADIUS, upShift, trans, g);
					}
				}
			}
		}
	}

	void transformBL2XY( boolean toXy, int zoneNO) {
		for( int p = 0; p < polyline3d.length; p++) {
			// Every part is converted, with toXy and zoneNO passed on unchanged.
			polyline3d[p].transformBL2XY( toXy, zoneNO);
		}
	}

	public boolean hasSelfIntersectionPolygon( ArrayList collidedParts) {
		return polyline3d[0].hasSelfIntersectionPolygon( collidedParts);
	}

	public boolean isFirstPoint( double px, double py) {
		return polyline3d[0].isFirstPoint( px, py);
	}

	public boolean isLastPoint( double px, double py) {
		return polyline3d[0].isLastPoint( px, py);
	}

}
