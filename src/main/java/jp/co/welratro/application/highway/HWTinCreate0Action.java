/*
 * Finds the border_link and compartment_link shapefiles among those loaded and builds a vertex
 * search structure from compartment_link. It turns the border_link network into polylines and
 * orients them against that structure. It then records the start and end of each polyline as check
 * entries. process00 runs process01, process10 and process11 in turn, and each step stops with a
 * warning or error log when its input is missing. The dialog is held in a field and reused on
 * later runs.
 */
package jp.co.welratro.application.highway;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPNetworkUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class HWTinCreate0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN作成";

	/**
	 * Passed to getSideForPoint as its search radius for every border polyline.
	 */
	private static final double SEARCH_RADIUS = 3;

	private HWTinCreate0Dialog hwTinCreate0Dialog;

	public HWTinCreate0Action(boolean lic, AppMediator pAppMediator ) {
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
		// The dialog is built, packed and centred only on first use; later runs only re-initialize
		// it, so its size and position carry over.
		if( hwTinCreate0Dialog == null ){
			hwTinCreate0Dialog = new HWTinCreate0Dialog( MENU_NAME, appMediator );
			hwTinCreate0Dialog.initialize();
			hwTinCreate0Dialog.pack();
			hwTinCreate0Dialog.setLocationToCenter( landFrame );
		}else{
			hwTinCreate0Dialog.initialize();
		}
		hwTinCreate0Dialog.setVisible( true );
		// A cancelled dialog returns false.
		if( !hwTinCreate0Dialog.isOK() )
			return false;

		return true;

	}

	@Override
	public boolean process00( CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d fileRect3d ) {
		// Returns true even when a later step stops early; such stops show up only as warnings or
		// error log lines.
		process01( checkInfo0 );
		return true;
	}

	private void process01( CheckInfo checkInfo0 ) {

		SHPData[] shpData = appMediator.getShpDataArray();
		if( shpData == null ){
			landReport.report( Reportable.WARNING, "シェープファイルがありません" );
			return;
		}
		process10( shpData, checkInfo0 );
	}

	private void process10( SHPData[] shpData, CheckInfo checkInfo0 ) {

		// Matching is by file-name substring, so every loaded file whose name contains border_link
		// is taken.
		SHPData[] shpDataBorderLink = HWUtilShpData.selectShpData( shpData, "border_link" );
		if( shpDataBorderLink == null ){
			landReport.report( Reportable.WARNING,
								"「border_link」のシェープファイルがありません" );
			return;
		}

		SHPData[] shpDataCompartmentLink = HWUtilShpData.selectShpData( shpData, "compartment_link" );
		if( shpDataCompartmentLink == null ){
			landReport.report( Reportable.WARNING,
								"「compartment_link」のシェープファイルがありません" );
			return;
		}

		// Null covers both no compartment_link vertices and an invalid combined extent.
		PointChecker pointChecker = HWUtilShpData.createPointChecker( "compartment_link", shpDataCompartmentLink );
		if( pointChecker == null ){
			landReport.report( Reportable.WARNING,
								"「compartment_link」のシェープファイルの頂点の検索構造が作成できません" );
			return;
		}

		process11( shpDataBorderLink, pointChecker, checkInfo0 );

	}

	private void process11( SHPData[] shpDataBorderLink, PointChecker pointChecker, CheckInfo checkInfo0 ) {

		NetWork netWork = SHPNetworkUtil.createNetWork( shpDataBorderLink, false, null );
		if( netWork == null ){
			ErrorLog.println( "HWTinCreate0Action::process11 netWork is null" );
			return;
		}

		NetPath[] netPath = netWork.getNetPath();
		if( netPath == null ){
			ErrorLog.println( "HWTinCreate0Action::process11 netPath is null" );
			return;
		}

		// There is one polyline per net path at the same index, so the check numbers below follow
		// the path order.
		Polyline3d[] polyline3d = new Polyline3d[netPath.length];
		for( int i = 0; i < netPath.length; i ++ ){
			polyline3d[i] = netPath[i].createPolyline3d();
		}

		//   compartment_link に対する側が 1 のポリラインは反転して向きを揃える
		for( int i = 0; i < polyline3d.length; i ++ ){
			// Side 1 is reversed and side 2 is kept. -1 and any other value are only logged, and
			// that polyline keeps its direction.
			int side = PointCheckerUtil.getSideForPoint( polyline3d[i], pointChecker, SEARCH_RADIUS );
			switch( side ){
				case -1:
					ErrorLog.println( "HWTinCreate0Action::process11 side status is unknwn" );
					break;
				case 1:
					polyline3d[i].reverse();
					break;
				case 2:
					break;
				default:
					ErrorLog.println( "HWTinCreate0Action::process11 side status=" + side );
					break;
			}
		}

		for( int i = 0; i < polyline3d.length; i ++ ){
			// Each entry gets its own clone, taken after the reversal above. With three paths this
			// adds six entries, numbered 1, 1, 2, 2, 3, 3, with a start entry and an end entry for
			// each number.
			Polyline3d polyline3d0 = (Polyline3d)polyline3d[i].clone();
			Polyline3d polyline3d1 = (Polyline3d)polyline3d[i].clone();
			Point3d point3d0 = polyline3d0.getFirstPoint();
			Point3d point3d1 = polyline3d1.getLastPoint();
			checkInfo0.addInfo( i + 1, "border_link" + "からの輪郭" + "(始点)",
								polyline3d0, point3d0, polyline3d0 );
			checkInfo0.addInfo( i + 1, "border_link" + "からの輪郭" + "(終点)",
								polyline3d1, point3d1, polyline3d1 );
		}
	}

}
