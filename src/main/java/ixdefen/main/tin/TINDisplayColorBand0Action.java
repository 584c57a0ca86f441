/*
 * Builds a display of the terrain TIN currently shown, colour-banded by elevation, and swaps it in
 * for the one from the previous run. processDialog shows the settings dialog, and process00 runs
 * process01, which collects the current triangles from appMediator and measures their Z range. It
 * then picks triangles and texture type from the dialog's whole-range or partial-range option,
 * textures them with LEMLOD0Texture and builds a TINScene. The new scene is attached before the
 * previous scene and mediator are torn down. A TINMediator wrapping a tile of the same triangles
 * is then registered in group 1 and added to the data tree.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.lem.LEMLOD0Texture;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.Texture;

//**************************************************************
// TIN表示(標高で色分け)クラス
//**************************************************************
public class TINDisplayColorBand0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME =	"TIN表示(標高で色分け)";

	/**
	 * The same group id is passed to addTinMediator and addTinNode, so the registered mediator and
	 * its tree node stay paired.
	 */
	private static final int TIN_GROUP_ID_1 = 1;

	/**
	 * Passed to setElevOffset on the new scene and, through getOffsetCode, to the tree node.
	 */
	private static final double TIN_ELEV_OFFSEt = -0.05; // ｚ軸オフセット

	// 処理スレッド間で共有するデータ

	private TINScene tinSceneCurr = null;
	/**
	 * Together with tinSceneCurr, holds what the last run displayed so the next run can tear it
	 * down; only process01 reads or replaces them.
	 */
	private TINMediator tinMediatorCurr = null;

	// ダイアログ
	private TINDisplayColorBand0Dialog tinDisplayColorBand0Dialog;

	//**************************************************************
	// コンストラクタ
	//**************************************************************
	public TINDisplayColorBand0Action(boolean kerb, AppMediator appMediator){
		super(MENU_NAME, kerb, appMediator);
	}

	//**************************************************************
	// ダイアログの表示
	//**************************************************************
	public boolean processDialog(){
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only reinitialize it.
		if(tinDisplayColorBand0Dialog == null){
			tinDisplayColorBand0Dialog = new TINDisplayColorBand0Dialog(MENU_NAME, appMediator);
			
			// ダイアログに表示するデータの設定
			tinDisplayColorBand0Dialog.initialize();
			// ダイアログに表示する文字列やコンポーネントの初期化
			tinDisplayColorBand0Dialog.pack();

			// ダイアログを画面中央に表示
			tinDisplayColorBand0Dialog.setLocationToCenter(landFrame);
		}
		else{
			// ダイアログに表示するデータの設定
			tinDisplayColorBand0Dialog.initialize();
		}

		// ダイアログを表示
		tinDisplayColorBand0Dialog.setVisible(true);
		if(!tinDisplayColorBand0Dialog.isOK()){
			return false;
		}

		return true;
	}
	
	//**************************************************************
	// 処理の実行
	//**************************************************************
	public boolean process00(CheckInfo checkInfo2D, CheckInfo checkInfo3D, Rect3d rect3d){
		// process01 reports its own warnings, so true is returned on every path.
		this.process01();
		
		return true;
	}

	//**************************************************************
	// メインの処理メソッド
	//**************************************************************
	private void process01(){
		final int numberOfDigitDefault = 3;

		// Progress has five steps; process01 advances it after collecting triangles and after
		// banding.
		measureCountAll = 5;
		measureCountCurrent = 0;
		measureString0 = "地形のTINのポリゴンを集めています...";
		
    	// Room for ten million triangles is reserved up front so large TINs do not make the list
    	// grow repeatedly.
    	ArrayList triPointArray = new ArrayList(1000 * 10000);
		int size = appMediator.getTriPoint(triPointArray);
Chk.wrt("TINDisplayColorBand0Action::process01 size=" + size);

		// A count of zero means no terrain TIN is currently displayed.
		if(size == 0){
			landReport.report(Reportable.WARNING, "元のTINの三角ポリゴンがありません、地形のTINが表示されている状態で実行して下さい");
			return;
		}
			
		// The raw list gives an Object array, which is copied into a typed TriPoint array.
		Object[] object = triPointArray.toArray();
		TriPoint[] curr = new TriPoint[size];
		System.arraycopy(object, 0, curr, 0, object.length);

		landReport.report(Reportable.REPORT, "元のTINの三角ポリゴ数 = " + Fmt.insertComma(curr.length));
Chk.wrt("TINDisplayColorBand0Action::process01 triPoint.length=" + curr.length);

		Rect3d checkInformation = new Rect3d();
		// The Z range found here is used for the report, the overlap test and the texture.
		checkInformation.expand(curr);
		
		landReport.report(Reportable.REPORT, "元のTINの三角ポリゴンのZ値　最大値(メートル) = " + Fmt.fmt(checkInformation.maxZ, numberOfDigitDefault));
		landReport.report(Reportable.REPORT, "元のTINの三角ポリゴンのZ値　最小値(メートル) = " + Fmt.fmt(checkInformation.minZ, numberOfDigitDefault));

		measureCountCurrent++;
		measureString0 = "段彩処理...";
		this.appMediator.showReportLastRow();

		int textureType = 0;
		double altitudeMin = 0.0;
		double altitudeMax = 1.0;

		TriPoint[] triPoint = null;

		// For the whole range, textureType is 0 and altitudeMin and altitudeMax keep 0.0 and 1.0.
		if(tinDisplayColorBand0Dialog.isSaturationAltitudeWhole()){
			textureType = 0;
			triPoint = TriPointUtil.cloneTriPoint(curr);
		}
		else if(tinDisplayColorBand0Dialog.isSaturationAltitudePart()){
			textureType = 2;
			altitudeMin = tinDisplayColorBand0Dialog.getAltitudeMin();
			altitudeMax = tinDisplayColorBand0Dialog.getAltitudeMax();

			landReport.report(Reportable.REPORT, "段彩の範囲　最大値(メートル) = " + Fmt.fmt(altitudeMax, numberOfDigitDefault));
			landReport.report(Reportable.REPORT, "段彩の範囲　最小値(メートル) = " + Fmt.fmt(altitudeMin, numberOfDigitDefault));

			// The band must overlap the TIN's Z range: with TIN Z from 100 to 300, a band from 250
			// to 400 continues, while a band from 300 to 400 fails because altitudeMin >= maxZ.
			if(!((altitudeMin >= checkInformation.maxZ) || (altitudeMax <= checkInformation.minZ))){
				// 範囲内のデータだけに絞るか
				if(tinDisplayColorBand0Dialog.isOnlyBetween()){ // 範囲内のみ
					// 段彩の対象となる点群を絞り込む
					triPoint = TriPointUtil.cloneTriPoint(curr, altitudeMin, altitudeMax);

					if(triPoint != null){
						landReport.report(Reportable.REPORT, "段彩の範囲内の三角ポリゴン数 = " + Fmt.insertComma(triPoint.length));
					}
				}
				else{
					triPoint = TriPointUtil.cloneTriPoint(curr);
				}

				if(triPoint == null){
					landReport.report(Reportable.WARNING, "段彩の範囲内にTINの三角ポリゴンがありません");

					return;
				}
			}
			else{
				landReport.report(Reportable.WARNING, "段彩の範囲と、TINの標高値の範囲が重なりません");

				return;
			}
		}
		else{
			// With neither option selected, the run ends without changing the display.
			ErrorLog.println("TINDisplayColorBand0Action::process01 unknown saturationAltitudeType");
			return;
		}
		double saturation = tinDisplayColorBand0Dialog.getSaturation();
		
		// The texture gets the TIN's Z range, the saturation, the type and the band; its
		// coordinates are set on triPoint before the triangles are added to the scene.
		LEMLOD0Texture texture = new LEMLOD0Texture(checkInformation.minZ, checkInformation.maxZ,
			saturation, textureType, altitudeMin, altitudeMax, appMediator.getLandFrame());

		// テクスチャー座標を設定
		texture.setTextureCoordinate(triPoint);
		
		// テクスチャー配列を取得
		Texture[] faceTextureArray = texture.getTexture();

		measureCountCurrent++;
		measureString0 = "表示処理...";
		this.appMediator.showReportLastRow();
		
		// 色
		Color baseColor = Color.LIGHT_GRAY;

		// 一つの色のTIN
		TINScene tinSceneNext = new TINScene(baseColor, faceTextureArray, true, false); // dataOverWrite guideTriangle

		tinSceneNext.addTriPoint(triPoint, 0, 0, appMediator.getOffsetVector());

		//
		// 表示属性の設定
		//
		tinSceneNext.setVisible(true); // 表示
		tinSceneNext.setPickable(true); // ピックの設定
		tinSceneNext.setPolygonMode(2);
		tinSceneNext.setShadeModel(2);
		
		tinSceneNext.setElevOffset(TIN_ELEV_OFFSEt);

		// テクスチャーの表示オン
		tinSceneNext.setTextureEnable(true);

		// The scene group is compiled after every display attribute is set and before it is added
		// to the trunk scene.
		tinSceneNext.getSceneGroup().compile();

		// The previous scene and mediator are kept so they can be removed after the new scene is
		// attached.
		TINScene tinScenePrev = this.tinSceneCurr;
		TINMediator tinMediatorPrev = this.tinMediatorCurr;

		//--------------------------------------------------------
		// 新しいTIN表示をセット
		//--------------------------------------------------------
		this.tinSceneCurr = tinSceneNext;
		appMediator.getTrunkScene().addTinGroup(this.tinSceneCurr.getSceneGroup());

		DataManager dataManager = appMediator.getDataManager();
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		
		// 前のTINを消す
		if(tinScenePrev != null){
			// The old scene is torn down only after the new group has been added, so the new TIN
			// is attached before the old one is removed.
			tinScenePrev.tearDown();
		}
		if(tinMediatorPrev != null){
			tinMediatorPrev.tearDown(treeModel);
		}
	
		// The tile is built from the same triangles that were added to the scene.
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
		// ｚ軸のオフセットを得る
		int zOffset = TINMediator.getOffsetCode(tinSceneCurr.getElevOffset());
		
		//--------------------------------------------------------
		// 新しいTIN表示のクラスを作成
		//--------------------------------------------------------
		int additonalAttributes = 20;
		
		// The mediator links the new tile and scene; it is stored in the field so the next run can
		// tear it down.
		this.tinMediatorCurr  = new TINMediator(triPointTile, tinSceneCurr, additonalAttributes, 
			MENU_NAME, null, appMediator);
				
		// 本来のデータとして、ツリーで扱うデータをコレクションへ格納
		appMediator.addTinMediator(TIN_GROUP_ID_1, this.tinMediatorCurr);
		
		// ツリー表示の構築(TINが未選択状態)
		dataManager.addTinNode(TIN_GROUP_ID_1, this.tinMediatorCurr.createOperatoinTree(TIN_GROUP_ID_1, treeModel, zOffset, false));
	}
}
