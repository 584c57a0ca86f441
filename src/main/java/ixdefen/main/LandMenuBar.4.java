package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jp.co.welratro.application.citygml.dm.CityGmlFromDm2Action;
import jp.co.welratro.application.citygml.dm.CityGmlToDm0Action;
import ixdefen.main.common.CommonInsideAction;
import ixdefen.main.common.CommonNearAction;
import ixdefen.main.common.CommonPolygonOverlapAction;
import ixdefen.main.common.CommonShortAction;
import ixdefen.main.dm.DMAnnotationToCsv1Action;
import ixdefen.main.dm.DMContourCheckAction;
import ixdefen.main.dm.DMFromFolderToFolder26Action;
import ixdefen.main.dm.DMNetworkCheckAction;
import ixdefen.main.dm.DMOldNewGetDateAction;
import ixdefen.main.dm.DMOldNewMerge1Action;
import ixdefen.main.dm.DMOldNewMergeOldAction;
import ixdefen.main.dm.DMOldNewSaveDiff2Action;
import ixdefen.main.dm.DMOldNewSaveDiff3Action;
import ixdefen.main.dm.DMOldNewSaveDiffAction;
import ixdefen.main.dm.DMRelBatchAction;
import ixdefen.main.dm.DMRelDangleAction;
import ixdefen.main.dm.DMRelLabel2Action;
import ixdefen.main.dm.DMRelLabelAction;
import ixdefen.main.dm.DMRelNetworkAction;
import ixdefen.main.dm.DMRelRelationAction;
import ixdefen.main.dm.DMRoadCheckAction;
import ixdefen.main.dm.DMRouteNetworkAction;
import ixdefen.main.dm.DMRouteNextAction;
import ixdefen.main.dm.DMRouteOneAction;
import ixdefen.main.dm.DMSaveAnnotationAction;
import ixdefen.main.dm.DMToShp4Action;
import ixdefen.main.gml.city.CityGmlOpen1Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISIntersectionCheckAction;
import ixdefen.main.jpgis.JPGISNetworkCheckAction;
import ixdefen.main.jpgis.JPGISQueryValueAction;
import ixdefen.main.jpgis.JPGISSegmentCorrespondAction;
import ixdefen.main.shp.SHPAbsorpNeighborAction;
import ixdefen.main.shp.SHPAltitudeCheckAction;
import ixdefen.main.shp.SHPCheckContainment0Action;
import ixdefen.main.shp.SHPCheckDiffAction;
import ixdefen.main.shp.SHPCheckPolygonAction;
import ixdefen.main.shp.SHPCheckSpecAction;
import ixdefen.main.shp.SHPDangleCheckAction;
import ixdefen.main.shp.SHPIntersectionCheckAction;
import ixdefen.main.shp.SHPKyotoRoadCheckAction;
import ixdefen.main.shp.SHPMatchAttributeAction;
import ixdefen.main.shp.SHPNearAction;
import ixdefen.main.shp.SHPNetworkCheckAction;
import ixdefen.main.shp.SHPOverlapCheckAction;
import ixdefen.main.shp.SHPPointOutPolygonCheckAction;
import ixdefen.main.shp.SHPPolygonChinkAction;
import ixdefen.main.shp.SHPPolygonInterspace0Action;
import ixdefen.main.shp.SHPPolygonRotateAction;
import ixdefen.main.shp.SHPQualityCheckAction;
import ixdefen.main.shp.SHPSaveTerminalPointAction;
import ixdefen.main.shp.SHPSegmentCorrespondAction;
import ixdefen.main.shp.SHPSegmentOnCheckAction;
import ixdefen.main.shp.SHPShootCheckAction;
import ixdefen.main.xml.XMLCheckCodeSpace0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

/**
 * Each create method builds new action instances on every call, so menus built by separate calls
 * never share an action object.
 */
public class LandMenuBar extends JMenuBar
{
	/**
	 * チェックメニューを作る。
	 */
	protected JMenu createCheckMenu( boolean isNext, AppMediator ap )
	{
		JMenu	menu;

		menu = new JMenu( "チェック" );
		// メニュー内容はオプションキーの種別で決まる
		switch ( AppOpt.getOptKeyType() )
		{
		// Every branch adds items in display order. A separator added inside a branch splits that
		// branch's items into groups.
		case 13:
			menu.add( new DMContourCheckAction( ap ) );
			menu.add( new DMNetworkCheckAction( ap ) );
			menu.add( new DMRoadCheckAction( ap ) );
			break;
		case 17:
			menu.add( new SHPQualityCheckAction( 0, ap ) );
			menu.add( new SHPCheckPolygonAction( "シェープ ポリゴンチェック", ap ) );
			menu.add( new SHPNetworkCheckAction( "シェープ ネットワークチェック", ap ) );
			menu.add( new SHPDangleCheckAction( "シェープ ダングルチェック", ap ) );
			menu.add( new SHPShootCheckAction( "シェープ オーバーシュート", ap ) );
			menu.add( new SHPSegmentCorrespondAction( "シェープ 線分一致", ap ) );
			menu.add( new SHPIntersectionCheckAction( "シェープ 交差チェック", ap ) );
			menu.add( new SHPOverlapCheckAction( "シェープ 重複チェック", ap ) );
			menu.add( new SHPAltitudeCheckAction( "シェープ 標高値チェック", ap ) );
			menu.add( new SHPCheckDiffAction( "シェープ 変更チェック", ap ) );
			menu.add( new SHPSaveTerminalPointAction( "シェープ ポリラインの端点を保存", ap ) );
			menu.addSeparator();
			menu.add( new JPGISNetworkCheckAction( ap ) );
			menu.add( new JPGISSegmentCorrespondAction( ap ) );
			menu.add( new JPGISIntersectionCheckAction( ap ) );

			// The second quality check (argument 1) and the road check are added only when
			// OptOpt.optionMakigusa() is true. Otherwise the menu ends with the JPGIS group.
			if ( OptOpt.optionMakigusa() )
			{
				menu.addSeparator();
				menu.add( new SHPQualityCheckAction( 1, ap ) );
				menu.add( new SHPKyotoRoadCheckAction( ap ) );
			}
			break;
		case 21:
			menu.add( new SHPNearAction( "シェープ 連続する同一座標点", ap ) );
			break;

		// These six key types fall through to one shared item. Dropping a label here sends that
		// type to the empty menu.
		case 22:
		case 25:
		case 34:
		case 35:
		case 36:
		case 37:
			menu.add( new LF2CheckAction( ap ) );
			break;

		// These three key types get the key type 17 list without the quality, polygon and
		// end-point items, and without the optional group.
		case 26:
		case 28:
		case 29:
			menu.add( new SHPNetworkCheckAction( "シェープ ネットワークチェック", ap ) );
			menu.add( new SHPDangleCheckAction( "シェープ ダングルチェック", ap ) );
			menu.add( new SHPShootCheckAction( "シェープ オーバーシュート", ap ) );
			menu.add( new SHPSegmentCorrespondAction( "シェープ 線分一致", ap ) );
			menu.add( new SHPIntersectionCheckAction( "シェープ 交差チェック", ap ) );
			menu.add( new SHPOverlapCheckAction( "シェープ 重複チェック", ap ) );
			menu.add( new SHPAltitudeCheckAction( "シェープ 標高値チェック", ap ) );
			menu.add( new SHPCheckDiffAction( "シェープ 変更チェック", ap ) );
			menu.addSeparator();
			menu.add( new JPGISNetworkCheckAction( ap ) );
			menu.add( new JPGISSegmentCorrespondAction( ap ) );
			menu.add( new JPGISIntersectionCheckAction( ap ) );
			break;


		case 30:
			menu.add( new JPGISNetworkCheckAction( ap ) );
			break;
		case 48:
			menu.add( new SIMCheckAction( false, ap ) );
			break;

		case 49:
			menu.add( new HoriCheckAction( ap ) );
			// This item is looked up in ap by name instead of being built here, so it shows
			// whatever action ap holds under "VertCheckAction".
			menu.add( ap.getAction( "VertCheckAction" ) );
			break;

		case 55:
			menu.add( new SHPCheckSpecAction( ap ) );
			break;

		case 59:
			menu.add( new CommonNearAction( ap ) );
			menu.add( new SHPDangleCheckAction( "ダングルチェック", ap ) );
			break;

		case 62:
			menu.add( new CommonNearAction( ap ) );
			menu.add( new CommonShortAction( ap ) );
			menu.add( new SHPShootCheckAction( "オーバーシュート・アンダーシュート", ap ) );
			menu.add( new SHPSegmentCorrespondAction( "線分一致", ap ) );
			menu.add( new SHPIntersectionCheckAction( "交差チェック", ap ) );
			menu.add( new SHPOverlapCheckAction( "重複チェック", ap ) );
			menu.add( new SHPAltitudeCheckAction( "標高値チェック", ap ) );
			menu.add( new SHPCheckDiffAction( "変更チェック", ap ) );
			menu.add( new SHPNetworkCheckAction( "ネットワークチェック", ap ) );
			menu.add( new SHPDangleCheckAction( "ダングルチェック", ap ) );
			menu.add( new SHPCheckContainment0Action( "包含関係チェック", false, ap ) );
			menu.addSeparator();
			menu.add( new SHPCheckPolygonAction( "ポリゴンチェック", ap ) );
			menu.add( new SHPPolygonRotateAction( null, ap ) );
			menu.add( new CommonPolygonOverlapAction( ap ) );
			menu.add( new CommonInsideAction( ap ) );
			menu.add( new SHPMatchAttributeAction( ap ) );
			menu.addSeparator();
			menu.add( new SHPPolygonChinkAction( ap ) );
			menu.add( new SHPPolygonInterspace0Action( ap ) );
			menu.add( new SHPAbsorpNeighborAction( ap ) );
			menu.addSeparator();
			menu.add( new SHPPointOutPolygonCheckAction( ap ) );
			menu.add( new SHPSegmentOnCheckAction( ap ) );
			break;
		}
		// A key type that matches no case leaves the switch with an empty チェック menu, which is
		// still returned rather than null.
		return menu;
	}


	/**
	 * 路線チェックメニューを作る。
	 */
	protected JMenu createRouteCheckMenu( AppMediator ap )
	{
		DMRouteNextAction	routeNextAction;
		DMRouteNetworkAction		routeNetworkAction;
		DMRouteOneAction	routeOneAction;
		JMenu				routeMenu;


		routeNextAction = new DMRouteNextAction( ap );
		routeNetworkAction = new DMRouteNetworkAction( ap );
		routeOneAction = new DMRouteOneAction( ap );

		routeMenu = new JMenu( "路線チェック" );
		routeMenu.add( routeNextAction );
		routeMenu.add( routeNetworkAction );
		routeMenu.add( routeOneAction );


		return routeMenu;
	}


	/**
	 * 共有地図チェックメニューを作る。
	 */
	protected JMenu createRelCheckMenu( AppMediator ap )
	{
		DMRelDangleAction			relDangleAction;
		DMRelNetworkAction		relNetworkAction;
		DMRelLabelAction			relLabelAction2;
		DMRelLabel2Action			relLabelAction;
		DMRelRelationAction		relRelationAction;
		DMRelBatchAction			relBatchAction;
		JMenu					relMenu;
		JMenuItem				jmi;

		relDangleAction = new DMRelDangleAction( ap );
		relNetworkAction = new DMRelNetworkAction( ap );
		relLabelAction2 = new DMRelLabelAction( ap );
		relLabelAction = new DMRelLabel2Action( ap );
		relRelationAction = new DMRelRelationAction( ap );
		// The batch takes the same instances that are added to the menu below, so it must be built
		// after them. It receives the DMRelLabelAction held in relLabelAction2, not the
		// DMRelLabel2Action held in relLabelAction.
		relBatchAction = new DMRelBatchAction(
								relDangleAction,
								relNetworkAction,
								relLabelAction2,
								relRelationAction, ap );

		relMenu = new JMenu( "共有デジタル地図検査" );

		// Lang.select chooses the label by the current language. The help item always comes first
		// and is kept apart from the checks by the separator.
		jmi = new JMenuItem( Lang.select( "オプションのpdf表示", "update..." ) );
		jmi.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					// This runs only when the item is chosen, on the Swing event thread, and
					// passes the relative help name unchanged.
					DialogHelp.processHelp( "../download/WelraTro3D-Option-RelationCheck" );
				}
			} );
		relMenu.add( jmi );
		relMenu.addSeparator();

		relMenu.add( relDangleAction );
		relMenu.add( relNetworkAction );
		relMenu.add( relLabelAction2 );
		relMenu.add( relLabelAction );
		relMenu.add( relRelationAction );
		relMenu.add( relBatchAction );
		relMenu.addSeparator();
		relMenu.add( new DMSaveAnnotationAction( ap ) );
		relMenu.add( new DMAnnotationToCsv1Action( ap ) );
		relMenu.add( new DMToShp4Action( true, ap ) );


		return relMenu;
	}

	/**
	 * Builds the old/new DM comparison menu: a help item, then two groups of actions, all
	 * constructed with true.
	 */
	protected JMenu createDmOldNewMenu( AppMediator ap )
	{
		JMenu				dmMenu;
		JMenuItem				jmi;

		dmMenu = new JMenu( "新旧DM比較" );

		jmi = new JMenuItem( Lang.select( "オプションのpdf表示", "update..." ) );
		jmi.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					DialogHelp.processHelp( "../dm_e/WelraTro3D-option-DmOldNew" );
				}
			} );
		dmMenu.add( jmi );
		dmMenu.addSeparator();


		dmMenu.add( new DMOldNewSaveDiffAction( true, ap ) );
		dmMenu.add( new DMOldNewGetDateAction( true, ap ) );
		dmMenu.add( new DMOldNewMergeOldAction( true, ap ) );
		dmMenu.addSeparator();
		dmMenu.add( new DMOldNewSaveDiff2Action( true, ap ) );
		dmMenu.add( new DMOldNewMerge1Action( true, ap ) );
		return dmMenu;
	}



	/**
	 * Builds the DM and CityGML menu: a help item, then the conversion, validation and open, and
	 * reverse-conversion groups, each group set apart by a separator.
	 */
	protected JMenu createDmCityGmlwMenu( AppMediator ap )
	{
		JMenu				dmMenu;
		JMenuItem				jmi;

		dmMenu = new JMenu( "DM-CityGML" );

		jmi = new JMenuItem( Lang.select( "オプションのpdf表示", "update..." ) );
		jmi.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					DialogHelp.processHelp( "WelraTro_process_013_dm_citygml" );
				}
			} );
		dmMenu.add( jmi );
		dmMenu.addSeparator();


		dmMenu.add( new DMFromFolderToFolder26Action( true, ap ) );
		dmMenu.add( new CityGmlFromDm2Action( true, ap ) );
		dmMenu.addSeparator();
		dmMenu.add( new JPGISCheckValidity1Action( true, ap ) );
		dmMenu.add( new XMLCheckCodeSpace0Action( true, ap ) );
		// These three open items differ only in their label. Each one is a separate instance.
		dmMenu.add( new CityGmlOpen1Action( "開く CityGML(.gml)DM 1", ap ) );
		dmMenu.add( new CityGmlOpen1Action( "開く CityGML(.gml)DM 2", ap ) );
		dmMenu.add( new CityGmlOpen1Action( "開く CityGML(.gml)DM 3", ap ) );
		dmMenu.add( new JPGISQueryValueAction( ap ) );

		dmMenu.addSeparator();
		dmMenu.add( new CityGmlToDm0Action( true, ap ) );
		dmMenu.add( new DMOldNewSaveDiff3Action( true, ap ) );

		return dmMenu;
	}

}
