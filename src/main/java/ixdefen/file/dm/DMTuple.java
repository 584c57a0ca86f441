/*
 * Abstract DM element that holds one reference point and keeps an optional LinesProxy display
 * object in step with it. X is east-west or longitude, Y is north-south or latitude, and Z is
 * height. Each coordinate change either calls updateLinesProxy, which pushes the coordinates plus
 * upShift to the proxy, or leaves the redraw to the caller through an isRedraw flag. Changes that
 * can switch the scene type between 4 (3D) and 5 (2D) first swap the proxy through
 * replaceLinesProxy. Package-private datum and grid transforms rewrite the coordinates in place,
 * and confirmState compares against a saved copy to report moves.
 */
package ixdefen.file.dm;

import ixdefen.file.out.OUTFileUtil;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYTokyoDatum;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TKY2JGD;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Confirmable;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * linesProxyTuple stays null until setLinesProxy is called and is set back to null by delete;
 * every display method checks for null first, so a tuple without a proxy still accepts every
 * coordinate change.
 */
public abstract class DMTuple extends DMElem implements Cloneable , Confirmable {
	
	/** X値（東西方向、 経度、X方向、東(+)西(-)） */
	protected double coordX;
	/** Y値（南北方向、 緯度、Y方向、北(+)南(-)） */
	protected double coordY;
	/** Z値（上下方向、 Z方向、 ） */
	protected double coordZ;
	/** 表示用のLinesProxy */
	protected LinesProxy linesProxyTuple;
	
	/////////////////////////////////////////////////////////////////////
	// 変数ここまで
	// 以下メソッド
	/////////////////////////////////////////////////////////////////////
	
	public DMTuple(String inTitle, int inClassCode,
			 	   double inX, double inY, double inZ,
			 	   boolean is3D, DMData inDmData ){
		// The coordinates are stored as given and no proxy is attached, so nothing is drawn until
		// setLinesProxy.
		super(inTitle, inClassCode, is3D, inDmData );
		
		coordX = inX;
		coordY = inY;
		coordZ = inZ;
		return;
	}
	
	/**
	 * オブジェクトを複製する
	 */
	@Override
	public Object clone() {
		// The three coordinates are assigned explicitly on the copy; linesProxyTuple is not
		// assigned here.
		DMTuple tuple2 = (DMTuple)super.clone();
		tuple2.coordX = coordX ;
		tuple2.coordY = coordY ;
		tuple2.coordZ = coordZ ;
		return tuple2 ;
	}

	/**
	 * 削除状態をセットする
	 */
	@Override
	void delete(){
		// Dropping the proxy reference after super.delete makes later updateLinesProxy and
		// replaceLinesProxy calls stop at their null checks.
		super.delete();
		// j3D情報への参照を外す
		linesProxyTuple =  null ;
		return ;
	}
	
	/**
	 * ステータスを変更
	 */
	@Override
	public void setDeleted( boolean setDel ){
		// super.setDeleted runs first because updateLinesProxy returns early while isDeleted() is
		// true; on undelete, the proxy hidden earlier by setDrawOff receives the current
		// coordinates again.
		super.setDeleted( setDel );
		if( setDel ){
			// 削除状態のとき
			if( linesProxyTuple != null ){
				linesProxyTuple.setDrawOff();
			}
		}else{
			// 非削除のとき
			updateLinesProxy();
		}
		return ;
	}

	///////////////////////////////////
	// getterここから
	
	public final double getCoordX(){
		return coordX ;
	}
	public final double getCoordY(){
		return coordY ;
	}
	public final double getCoordZ(){
		return coordZ ;
	}
	
	/**
	 * 基準点を取得する
	 */
	public final Point3d getReferPoint(){
		// A new Point3d is returned on each call, so the caller may change it without moving the
		// tuple.
		return new Point3d( coordX, coordY, coordZ );
	} 
	
	/**
	 * 分類コードを変更する
	 */
	public void changeClassCode(int inClassCode,boolean isRedraw){
		// The cast keeps only the low 16 bits: 40000 becomes -25536, while values up to 32767 pass
		// unchanged. On redraw the proxy is replaced first, because replaceLinesProxy passes
		// classCode to the scene, and is then positioned.
		classCode = (short)inClassCode ;
		if( isRedraw ){
			replaceLinesProxy();
			updateLinesProxy();
		}
		return ;
	}

	
	/**
	 * 図形種別を変更する
	 */
	public void changeFigureKind(int inFigureKind,boolean isRedraw){
		// This uses the same replace-then-update order as changeClassCode; without isRedraw only
		// the stored kind changes and the display keeps its old proxy.
		setFigureKind( inFigureKind );
		if( isRedraw ){
			replaceLinesProxy();
			updateLinesProxy();
		}
		return ;
	}

	/**
	 * 実測データ種別を変更する
	 */
	public void changeRealDataKind(int inRealDataKind,boolean isRedraw){
		setRealDataKind( inRealDataKind );
		if( isRedraw ){
			replaceLinesProxy();
			updateLinesProxy();
		}
		return ;
	}

	/**
	 * 2Dに変更 （Zなし）
	 */
	public void setTo2D(){
		// The scene type is read before set3D(false), so the proxy is replaced only on a real
		// switch from 4 to 5; a tuple that is already 2D just gets its coordinates refreshed.
		int currentSceneType = getSceneType();
		// The -999.0 written here is the value that isUndefElevation reports as undefined.
		coordZ = -999.0 ;
		set3D( false );
		if( currentSceneType != getSceneType() ){
			replaceLinesProxy();
		}
		updateLinesProxy();
		return ;
	}

	/**
	 * 3Dに変更する
	 */
	@Override
	public void setTo3D(){
		// This mirrors setTo2D: a 2D tuple (type 5) that becomes 3D (type 4) gets a new proxy, and
		// the value Z takes is left to super.setTo3D.
		int currentSceneType = getSceneType();
		super.setTo3D();
		if( currentSceneType != getSceneType() ){
			replaceLinesProxy();
		}
		updateLinesProxy();
		return ;
	}

	/**
	 * Z値を設定し、表示を更新する
	 */
	public void setZ(double inZ){
		// This form always redraws; the two-argument form can skip the redraw.
		coordZ = inZ ;
		updateLinesProxy();
		return ;
	}

	/**
	 * Z値を設定する
	 */
	public void setZ( double inZ,boolean isRedraw){
		coordZ = inZ ;
		if( isRedraw ){
			updateLinesProxy();
		}
		return ;
	}

	/**
	 * XYZを設定する
	 */
	public void setXYZ( double inX, double inY, double inZ,boolean isRedraw){
		coordX = inX ;
		coordY = inY ;
		coordZ = inZ ;
		if( isRedraw ){
			updateLinesProxy();
		}
		return ;
	}

	/**
	 * HiddenKindを変更する
	 */
	public void setHiddenKind( int inHiddenKind, boolean isRedraw ){
		
		// An unchanged value returns before the superclass setter is reached.
		if( inHiddenKind == getHiddenKind() ){
			return ;
		}
		super.setHiddenKind( inHiddenKind );
		return ;
	}

	/**
	 * 座標値を地図上の桁に丸める
	 */
	public void roundMapPlace(boolean isRedraw){
		// X and Y are rounded with the 2D rule and Z with the 3D rule.
		coordX = Geom2d.roundMapPlace( coordX );
		coordY = Geom2d.roundMapPlace( coordY );
		coordZ = Geom3d.roundMapPlace( coordZ );
		if( isRedraw ){
			updateLinesProxy();
		}
		return ;
	}

	/**
	 * dmInfoを取得する
	 */
	public DMInfo createDmInfo(){
		return new DMInfo( coordX, coordY, coordZ, this );
	}

	/**
	 * dmInfoを更新する
	 */
	public void updateDmInfo( DMInfo currentDmInfo ){
		currentDmInfo.update( coordX, coordY, coordZ, this );
		return ;
	}
	
	/**
	 * LinesProxyをセットする
	 */
	public void setLinesProxy( LinesProxy inProxy ){
		linesProxyTuple = inProxy ;
		return ;
	}
	
	/**
	 * LinesProxyを入れ替える
	 */
	public void replaceLinesProxy(){
		
		// Without a scene or an existing proxy there is nothing to swap, so a tuple that is not
		// shown stays without a proxy.
		if( dmScene == null ){
			return ;
		}
		
		if( linesProxyTuple == null ){
			return ;
		}
		
		int newSceneType = getSceneType();
		
		// The scene builds a proxy for the current class code and dimension (3 when is3D,
		// otherwise 2) using the data's color table.
		DMColorTable dmColorTable = dmData.getDmColorTable();
		LinesProxy replacedProxy =
			dmScene.replaceLinesProxy( linesProxyTuple, classCode, is3D()?3:2, 12, false,dmColorTable );
		// A null result keeps the old proxy in place, unchanged.
		if( replacedProxy == null ){
			return ;
		}
		// The old proxy is deleted before the reference is overwritten, and the new one receives
		// the coordinates plus upShift right away.
		linesProxyTuple.delete();
		linesProxyTuple = replacedProxy ;
		linesProxyTuple.setCoordinate( coordX, coordY, coordZ, upShift );
		return ;
	}
	
	/**
	 * j3D更新　インスタンス入替え無し
	 */
	protected void updateLinesProxy(){

		// Deleted tuples and tuples without a proxy are skipped; the proxy is moved in place, so
		// its class code and dimension stay as they were.
		if( isDeleted() ){
			return ;
		}

		if( linesProxyTuple == null ){
			return ;
		} 

		linesProxyTuple.setCoordinate( coordX, coordY, coordZ, upShift );
		return ;
	}
	
	/**
	 * 使用するj3D_sceneIDを取得する
	 * @return 2Dのとき5、3Dのとき4
	 */
	public int getSceneType(){
		// Callers compare this value before and after a change of the 3D flag to decide whether
		// replaceLinesProxy is needed.
		if( !is3D() ){
			// 2Dのとき
			return 5;
		}else{
			return 4;
		}
	}
	// getterここまで
	///////////////////////////////////
	
	///////////////////////////////////
	// setterここから

	/**
	 * 状態を復元する
	 */
	public void restoreState( DMTuple inState ){
		
		// The scene type is captured before super.restoreState, which may restore the 3D flag, so
		// a 2D/3D change can trigger a proxy swap.
		int currentSceneID = getSceneType();
		
		super.restoreState( inState );

		// The coordinates are copied before the swap and the update below, so both use the
		// restored values.
		coordX = inState.coordX ;
		coordY = inState.coordY ;
		coordZ = inState.coordZ ;
		
		if( currentSceneID != getSceneType() ){
			replaceLinesProxy();
		}
		// The deleted case matches setDeleted: a deleted tuple hides its proxy, and any other
		// tuple pushes the restored coordinates.
		if( isDeleted() ){
			// 削除状態のとき
			if( linesProxyTuple != null ){
				linesProxyTuple.setDrawOff();
			}
		}else{
			// 削除状態でないとき
			updateLinesProxy();
		}

		return ;
	}

	/**
	 * 状態をテストする
	 */
	@Override
	public  int confirmState( Object inSource, CheckInfo inInfo ){
		// Returns the number of differences found, 0 or 1; a null or non-DMTuple source is logged
		// and counts as 0, as does an unchanged position.
		if( inSource == null ){
			ErrorLog.println("DMTuple::confirmState null this object");
			return 0 ;
		}
		
		if( (inSource instanceof DMTuple) ==false ){
			ErrorLog.println("DMTuple::confirmState not DMTuple");
			return 0 ;
		}
		DMTuple inState = (DMTuple)inSource ;
		
		// inSource holds the earlier state, and Geom3d.isSame decides whether the position counts
		// as changed.
		if( Geom3d.isSame( coordX, coordY, coordZ,
						inState.coordX, inState.coordY, inState.coordZ )){
			return 0 ;
		}
		
		String message = dmData.getFileName() + " : " ;
		
		message += DMInfo.getCodeName(this);

		// When X and Y match but the 3D test failed, only Z differs and the message says so;
		// otherwise the point is reported as moved, at this tuple's current position.
		if( Geom2d.isSame( coordX, coordY,
						inState.coordX, inState.coordY )){
			message += " Ｚ値の変更 ";
		}else{
			message += " 移動 ";
		}
			
		message += Fmt.getCoord( coordX, coordY, coordZ, false );
		inInfo.addInfo( 0, message, this, new Point3d( coordX, coordY, coordZ ));
		return 1 ;
	}
	
	/**
	 * 上乗せ量を０にする
	 */
	@Override
	public void clearUpShift(){
		// An exact 0.0 means there is nothing to clear and no redraw; a deleted tuple takes the
		// cleared value but gets no proxy update.
		if( upShift == 0.0 ){
			return ;
		}else{
			super.clearUpShift();
			if( isDeleted() ){
				return ;
			}else{
				updateLinesProxy();
			}
		}
		return ;
	}
	
	/**
	 * 指定レベル数だけ、上乗せ量を増加する
	 */
	@Override
	public void incrementUpShift(double upLevel){
		
		// The proxy is moved at once, and updateLinesProxy skips deleted tuples.
		super.incrementUpShift( upLevel );
		updateLinesProxy();
		return ;
	}
	
	/**
	 * Z値が未定義の場合
	 * @return　trueのとき未定義
	 */
	public boolean isUndefElevation(){
		// Anything at or below -999.0, such as -1000.0, counts as undefined, while -998.9 is a
		// real elevation.
		if( coordZ <= -999.0 ){
			return true;
		}
		return false;
	} 
	
	///////////////////////////////////////////
	// 座標変換のメソッド
	// 各派生クラスで適切に呼び出す
	///////////////////////////////////////////
		
	/**
	 * 指定の平面直角座標系からBL（緯度経度）を計算する
	 * 東西方向入力値、南北方向引数入力値、座標系指定
	 */
	void transformToBL( int inOutZa ){
		
		// The result comes back through BL2XY's static radianL and radianB fields, which are read
		// right after a successful call; X receives longitude and Y latitude, in degrees. On
		// failure the plane coordinates stay as they were and nothing is reported.
		if( BL2XY.calcBL( coordX, coordY, inOutZa )){
			coordX = Math.toDegrees( BL2XY.radianL );
			coordY = Math.toDegrees( BL2XY.radianB );
		}
		return ;
	}
	
	/**
	 * 指定の平面直角座標系からBL（緯度経度）を計算する
	 * 東西方向入力値、南北方向引数入力値、座標系指定
	 * 旧日本測地系
	 */
	void transformToBL_TokyoDatum( int inOutZa ){
		
		// This works like transformToBL but uses the Tokyo Datum conversion and its static result
		// fields.
		if( BL2XYTokyoDatum.calcBL( coordX, coordY, inOutZa )){
			coordX = Math.toDegrees( BL2XYTokyoDatum.radianL );
			coordY = Math.toDegrees( BL2XYTokyoDatum.radianB );
		}
		return ;
	}
	
	/**
	 * 指定のBL（緯度経度）から平面直角座標系を計算する
	 * 東西方向入力値、南北方向引数入力値、座標系指定（）
	 * 世界測地系
	 */
	void transformToXY( int inOutZa, Reportable reportable ){
		
		// The input is in degrees, with X as longitude and Y as latitude; on success the plane
		// coordinates for zone inOutZa are read from BL2XY's static fields. On failure the degrees
		// are kept, and a warning names them if a reportable was given.
		if( BL2XY.calcXYDegree( coordX, coordY, inOutZa  )){
			coordX = BL2XY.coordinateX ;
			coordY = BL2XY.coordinateY ;
		}else{
			if(reportable != null ){
				reportable.report(
						Reportable.WARNING,
						"座標　東西="+coordX+" 南北="+coordY+"　は平面直角座標に変換できません" );
			}
		}
		return ;
	}
	
	/**
	 * 指定のBL（緯度経度）から平面直角座標系を計算する
	 * 東西方向入力値、南北方向引数入力値、座標系指定（）
	 * 旧日本測地系
	 */
	void transformToXY_TokyoDatum( int inOutZa, Reportable reportable ){
		
		// This is the Tokyo Datum counterpart of transformToXY, with the same failure handling.
		if( BL2XYTokyoDatum.calcXYDegree( coordX, coordY, inOutZa  )){
			coordX = BL2XYTokyoDatum.coordinateX ;
			coordY = BL2XYTokyoDatum.coordinateY ;
		}else{
			if(reportable != null ){
				reportable.report(
						Reportable.WARNING,
						"座標　東西="+coordX+" 南北="+coordY+"　は平面直角座標に変換できません" );
			}
		}
		return ;
	}
	
	/**
	 * BL座標値を変換する
	 */
	void transformByTky2Jgd( Tky2JgdPar inFcile, boolean isTokyo2Jgd, int inOutZa, Reportable reportable ){
		
		// いったん、現在の座標系からBLに逆関数で変換する
		if( isTokyo2Jgd ){
			
			// The first step turns plane coordinates into degrees in the source datum, the Tokyo
			// Datum when converting from Tokyo and the world datum otherwise; the last step uses
			// the other datum as the target.
			transformToBL_TokyoDatum( inOutZa );

		}else{

			transformToBL( inOutZa );

		}
		
		// パラメータファイルによる変換計算
		if( inFcile != null && inFcile.calculateShift( coordY, coordX, isTokyo2Jgd ) ){

			// calculateShift takes latitude (Y) first, then longitude (X); its degree differences
			// are added when going to the world datum and subtracted when going back, so one table
			// serves both directions.
			double diff_b_deg = inFcile.getDifferenceDegreeB();
			double diff_l_deg = inFcile.getDifferenceDegreeL();
										
			// BLで座標値（経度緯度）を上書きする
			if( isTokyo2Jgd ){
				coordX += diff_l_deg ;
				coordY += diff_b_deg ;
			}else{
				coordX -= diff_l_deg ;
				coordY -= diff_b_deg ;
			}
			
		}else{
			// Without a parameter table, or when the table gives no shift for this point, the
			// TKY2JGD formulas are used; if those fail too, only a debug line is written and the
			// unshifted degrees go on to the final step.
			PointBLH pointBLH = new PointBLH();

			if( isTokyo2Jgd ){
				// 日本測地系から世界測地系への変換
				if(TKY2JGD.Tokyo97toITRF94(coordY, coordX, pointBLH )){
					coordX = pointBLH.getDegreeX();
					coordY = pointBLH.getDegreeY();
				}else{
					Chk.wrt("DMTuple::transformTky2JGD fail Tokyo97toITRF94");
				}
			}else{
				// 世界測地系から日本測地系への変換
				// 日本測地系の座標値が得られる
				if(TKY2JGD.ITRF94toTokyo97(coordY, coordX, pointBLH )){
					coordX = pointBLH.getDegreeX();
					coordY = pointBLH.getDegreeY();
				}else{
					Chk.wrt("DMTuple::transformTky2JGD fail ITRF94toTokyo97");
				}
			}
		}

		// The last step converts the shifted degrees back to plane coordinates in the target datum
		// and zone inOutZa.
		if( isTokyo2Jgd ){
			// BLから平面直角座標系（世界測地系）に変換する
			transformToXY( inOutZa, reportable );
		}else{
			// BLから旧日本測地系に変換する
			transformToXY_TokyoDatum( inOutZa, reportable );
		}
		
		return ;
	}
	
	
	/**
	 * 格子に対して座標を変換する
	 */
	boolean transoformByPatchJGD_xy(
			RectGridXY  inGrid, boolean isGradientReverse ){
		
		// Only X and Y change; a null result from OUTFileUtil leaves the point untouched and
		// returns false.
		Point2d  transformedPoint2d =
			OUTFileUtil.transoformByPatchJGD_xy( coordX, coordY, inGrid, isGradientReverse );

		if( transformedPoint2d != null ){
			coordX = transformedPoint2d.x ; 
			coordY = transformedPoint2d.y ; 

			return true ;
		}
		return false ;
	}

	/**
	 * 格子に対して座標を変換する
	 */
	public boolean transoformByPatchJGD_z(
			RectGridXY  inGrid, boolean isGradientReverse ){
		
		// Only Z is taken from the returned point; its X and Y are ignored.
		Point3d transformedPoint3d =
			OUTFileUtil.transoformByPatchJGD_z( 
					coordX, coordY, coordZ,
					inGrid, isGradientReverse);
		
		if( transformedPoint3d != null ){

			coordZ = transformedPoint3d.z ; 

			return true ;
		}
		return false ;
	}

	
	/**
	 * 格子に対して座標を変換する
	 */
	public boolean transoformByPatchJGD_z(
			int zone, RectGridBL  inGrid, boolean isGradientReverse ){
		
		// The zone is passed along with the geographic grid; as in the other overload, only Z
		// changes and false means no change.
		Point3d  transformedPoint3d = 
			PARFileUtil.transoform_z(
					coordX,
					coordY, coordZ,
					zone, inGrid, isGradientReverse );
		
		if( transformedPoint3d != null ){

			coordZ = transformedPoint3d.z ; 

			return true ;
		}
		return false ;
	}

	
	/**
	 * 座標値を丸める
	 */
	void roundDecimalPlaceXy( double decimalPlace ){

		// Only X and Y are rounded here; roundDecimalPlaceZ handles Z.
		coordX = Geom1d.roundDecimal( coordX, decimalPlace );
		coordY = Geom1d.roundDecimal( coordY, decimalPlace );
		return ;
	}
	
	/**
	 * 座標値を丸める
	 */
	void roundDecimalPlaceZ( double decimalPlace ){

		coordZ = Geom1d.roundDecimal( coordZ, decimalPlace );
		return ;
	}
	
	
	/**
	 * 座標値を取得する
	 */
	public Point3d createPoint3d(){
		return new Point3d( coordX, coordY, coordZ );
	}
	
}
