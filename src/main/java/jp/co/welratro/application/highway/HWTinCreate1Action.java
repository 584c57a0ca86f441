/*
 * Builds a TIN from every polyline shapefile currently loaded and adds it to the 3D scene and the
 * data tree. process01 picks the polyline data. process02 counts vertices, feeds each polyline to
 * a TINCreator and runs triangulation under a progress monitor. process03 turns the resulting
 * triangles into a TINScene and a TINMediator and registers both with the mediator. The vertex
 * count sizes both the creator and the triangle tile, so the counting pass must stay in step with
 * the adding pass.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

public class HWTinCreate1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN作成";

	private HWTinCreate1Dialog hwTinCreate1Dialog;

	public HWTinCreate1Action( boolean lic, AppMediator pAppMediator ) {
		super(MENU_NAME, lic, pAppMediator );
		hasLicense = true;
	}

	@Override
	public boolean processDialog() {

		//   ライセンスの無い場合
		if( !hasLicense ){
			if( !hasLicense ){
				if( !appMediator.showConfirmDialog( MENU_NAME,
													"ライセンスが設定されていないので、一部のデータしか保存しません" ) )
					return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred once; later runs only re-initialize it.
		if( hwTinCreate1Dialog == null ){
			hwTinCreate1Dialog = new HWTinCreate1Dialog( MENU_NAME, appMediator );
			hwTinCreate1Dialog.initialize();
			hwTinCreate1Dialog.pack();
			hwTinCreate1Dialog.setLocationToCenter( landFrame );
		}else{
			hwTinCreate1Dialog.initialize();
		}
		hwTinCreate1Dialog.setVisible( true );
		if( !hwTinCreate1Dialog.isOK() )
			return false;

		return true;

	}

	@Override
	public boolean process00( CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d fileRect3d ) {
		process01( checkInfo0 );
		return true;
	}

	private void process01( CheckInfo checkInfo0 ) {

		SHPData[] shpData = appMediator.getShpDataArray();
		if( shpData == null ){
			landReport.report( Reportable.WARNING, "シェープファイルがありません" );
			return;
		}

		SHPData[] shpDataPolyline = SHPDataUtil.getShpDataPolyline( shpData );
		if( shpDataPolyline == null ){
			landReport.report( Reportable.WARNING, "ポリラインのシェープファイルがありません" );
			return;
		}

		for( int i = 0; i < shpDataPolyline.length; i ++ )
			landReport.report( Reportable.REPORT, "対象　" + shpDataPolyline[i].getFileName() );

		process02( shpDataPolyline, checkInfo0 );
	}

	private void process02( SHPData[] shpData, CheckInfo checkInfo0 ) {

		Rect3d rect3d = SHPDataUtil.getBoundingBox( shpData );
		// Z is dropped, and the 2D extent is shared by the creator and the triangle tile.
		Rect2d rect2d = new Rect2d( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY );

		//   要素数カウント
		int count = 0;
		// Polylines with 4 and 6 points give count 10, and files with a null polyline array add
		// nothing.
		for( int j = 0; j < shpData.length; j ++ ){
			SHPPolyline[] shpPolyline = shpData[j].getPolylineArray();
			if( shpPolyline != null ){
				for( int k = 0; k < shpPolyline.length; k ++ ){
					count += shpPolyline[k].getCount();
				}
			}
		}
		Chk.wrt( "HWTinCreate1Action::process02 count=" + count );
		// Stopping here keeps a zero-sized creator from being built.
		if( count == 0 ){
			landReport.report( Reportable.WARNING, "ポリラインのシェープファイルにポリラインがありません" );
			return;
		}

		TINCreateInfo tinCreateInfo = new TINCreateInfo( 1 );

		TINCreator tinCreator = new TINCreator( rect2d, count, tinCreateInfo );

		int polylineTotal = 0;
		int segment2Total = 0;
		for( int j = 0; j < shpData.length; j ++ ){
			SHPPolyline[] shpPolyline = shpData[j].getPolylineArray();
			if( shpPolyline != null ){
				for( int k = 0; k < shpPolyline.length; k ++ ){
					// Each polyline is passed with its coordinate arrays and the source
					// SHPPolyline object.
					tinCreator.addPolyline0( shpPolyline[k].getCount(),
											 shpPolyline[k].getX(), shpPolyline[k].getY(), shpPolyline[k].getZ(), 0, shpPolyline[k] );
					polylineTotal ++;
					// A polyline with n points has n - 1 segments, so 4 and 6 points give 3 + 5 =
					// 8.
					segment2Total += shpPolyline[k].getCount() - 1;
				}
			}
		}

		//   ポリラインの情報を表示
		landReport.report( Reportable.REPORT, "ポリラインの総数 = " + Fmt.insertComma( polylineTotal ) );
		landReport.report( Reportable.REPORT, "ポリラインの線分の総数 = " + Fmt.insertComma( segment2Total ) );
		appMediator.showReportLastRow();

		LandFrame landFrame = appMediator.getLandFrame();
		// The monitor is attached to the creator before createTIN starts. isCanceled below tells a
		// user cancel apart from a failure.
		Monitor mon = new Monitor( tinCreator, menuName );
		mon.spawn( landFrame );

		TriPointTile unionTriPoint = new TriPointTile( rect2d, count );

		if( !tinCreator.createTIN( unionTriPoint ) ){
			if( tinCreator.isCanceled() )
				landReport.report( Reportable.WARNING, "TIN作成がキャンセルされました" );
			else
				landReport.report( Reportable.WARNING, "TIN作成に失敗しました" );
			// The TIN result is cleared on cancel or failure, so nothing from this run stays set.
			appMediator.setTinResult( null, null, null, null );
			return;
		}

		// Only the success path reaches delete. endAdd follows the triangulation and comes before
		// size() is read.
		tinCreator.delete();

		unionTriPoint.endAdd();

		//   三角ポリゴンの情報を表示
		landReport.report( Reportable.REPORT, "三角ポリゴンの総数 = " + Fmt.insertComma( unionTriPoint.size() ) );
		appMediator.showReportLastRow();

		process03( unionTriPoint );
	}

	private void process03( TriPointTile unionTriPoint ) {

		//   区画ごとの三角形リストをシーンへ追加する
		Vector3d vector3d = appMediator.getOffsetVector();
		TINScene tinScene = new TINScene();
		// Each of the 36 list indexes is read. A null or empty list is skipped, so only indexes
		// with triangles reach the scene, each shifted by the mediator's offset vector.
		for( int g = 0; g < 36; g ++ ){
			ArrayList list = unionTriPoint.getTriPointList( g );
			if( list == null || list.size() == 0 )
				continue;
			tinScene.addTriPoint( list, g, 0, vector3d );
		}

		tinScene.setVisible( true );
		// The group is compiled before it is attached to the trunk scene.
		tinScene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup( tinScene.getSceneGroup() );

		// The code comes from the scene's elevation offset and is passed to the operation tree
		// built below.
		int offsetCode = TINMediator.getOffsetCode( tinScene.getElevOffset() );

		TINMediator tinMediator = new TINMediator( unionTriPoint,
												   tinScene,
												   1,
												   "ポリラインのシェープから作成", null,
												   appMediator );
		// The mediator and its operation tree are both registered under index 0.
		appMediator.addTinMediator( 0, tinMediator );

		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode( 0,
								tinMediator.createOperatoinTree( 0,
																 dataManager.getDefaultTreeModel(),
																 offsetCode, false, true ) );

	}

}
