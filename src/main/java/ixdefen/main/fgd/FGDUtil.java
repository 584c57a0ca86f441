/*
 * Maps FGD feature names to expected shapefile shape types through two parallel tables, and builds
 * the Swing submenus for batch shapefile repair and FGD tools. isPolygon looks up a name in the
 * name table and reads the type at the same index. isMatchShapeType takes that index directly and
 * accepts a shapefile whose type matches exactly or falls in the same family; otherwise it reports
 * a warning. The menu builders only create actions that share the given mediator, and the contents
 * of the FGD menu depend on the option key type.
 */
package ixdefen.main.fgd;

import javax.swing.JMenu;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.jpgis.JPGISConvertXml2ShpAction;
import ixdefen.main.shp.SHPCorrectSelfIntersectionAction;
import ixdefen.main.shp.SHPDeleteDualAction;
import ixdefen.main.shp.SHPNearAction;
import ixdefen.main.shp.SHPRemoveSurplusPointAction;
import ixdefen.main.shp.SHPRoundCoordAction;
import ixdefen.main.shp.SHPRoundRevise2Action;
import ixdefen.main.shp.SHPRoundRevise3Action;
import ixdefen.main.shp.SHPRoundReviseAction;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class FGDUtil {
	/**
	 * FGDのSHPファイルのシェープタイプ
	 * 5ならポリゴン、それ以外はポリゴンでないと判定する
	 */
	private static final int [] FEATURE_SHP_TYPE = {
		//基本項目
		1,
		1,
		1,
		5,
		1,
		3,
		5,
		3,
		1,
		3,
		1,
		5,
		3,
		1,
		5,
		3,
		3,
		3,
		3,
		5,
		3,
		3,
		3,
		3,
		5,
		5,
		3,
		3,
		1,
		1,
		5,
		3,
		5,
	};
	/**
	 * FGDのSHPファイルの名称
	 */
	private static final String [] FEATURE_SHP_NAMW = {
		//基本項目
		"測量の基準点",
		"街区点",
		"整備作業用実測点",
		"DEM区画",
		"標高点",
		"等高線",
		"行政区画",
		"行政区画界線",
		"行政区画代表点",
		"町字界線",
		"町字の代表点",
		"街区域",
		"街区線",
		"街区の代表点",
		"水域",
		"水涯線",
		"海岸線",
		"河川堤防表法肩法線",
		"河川区域界線",
		"建築物",
		"建築物の外周線",
		"道路縁",
		"道路構成線",
		"道路域分割線",
		"道路域",
		"道路区分面",
		"道路区域界線",
		"軌道の中心線",
		"検証点",
		"標定点",
		"図葉調整TINポリゴン",
		"水部構造物線",
		"水部構造物面",
	};
	/*************************************************************
	/* 地物名がポリゴンかどうかを FEATURE_SHP_TYPE で判定。
	 */
	public static boolean isPolygon(String featureType) {
		// Entry i of the name table pairs with entry i of the type table, so both must keep the
		// same length and order; each holds 33 entries.
		for(int i = 0; i < FEATURE_SHP_NAMW.length; ++i) {
			if(! featureType.equals(FEATURE_SHP_NAMW[i])) {
				continue;
			}

			// Only a table value of 5 counts as a polygon, so names mapped to 1 or 3 return false.
			if(FEATURE_SHP_TYPE[i] == 5) {
				return true;
			} else {
				return false;
			}
		}
		// Reached when no name matches, such as an unknown feature name; a null featureType
		// instead throws NullPointerException at equals.
		return false;
	}
	/*************************************************************
	 * shapeTypeが、指定されたFEATURE_SHP_TYPEと合うかどうか調べます。
	 */
	static boolean isMatchShapeType(SHPData shpData, int FGDType,
		Reportable report)
	{
		// FGDType is an index into FEATURE_SHP_TYPE, not a shape type, so an index outside 0..32
		// throws ArrayIndexOutOfBoundsException.
		int type = shpData.getShapeType();
		if(type == FEATURE_SHP_TYPE[FGDType]) {
			// An exact match returns without reporting anything.
			return true;
		}
		//種別だけを比較し、同じ種別の型を許容する
		switch(FEATURE_SHP_TYPE[FGDType]) {
		// Each case accepts a fixed set of alternative codes for the expected base type; for
		// example, expected 3 with a file of type 13 returns true.
		case 1:
			switch(type) {
			case 1:
			case 8:
			case 11:
			case 18:
			case 28:
				return true;
			}
			break;
		case 3:
			switch(type) {
			case 3:
			case 13:
			case 23:
				return true;
			}
			break;
		case 5:
			switch(type) {
			case 5:
			case 15:
			case 25:
				return true;
			}
			break;
		// The table holds only 1, 3 and 5, so this branch only logs and then falls through to the
		// warning below.
		default:
			ErrorLog.println("FGDConvertAction::isMatchShapeType unknown "
				+ FEATURE_SHP_TYPE[FGDType]);
			break;
		}
		//エラーとする
		String str = shpData.getFullName() + "は"
			+ SHPInfo.getShapeTypeName(shpData.getShapeType())
			+ "ですが、本来" + SHPInfo.getShapeTypeName(FEATURE_SHP_TYPE[FGDType])
			+ "であるべきです";
		// A mismatch is reported as a warning rather than thrown, so callers decide what to do
		// with the file.
		report.report(Reportable.WARNING, str);
		return false;
	}

	/*****************************************************************
	/* 一括処理のサブメニューの構築
	 */
	public static JMenu createMenuBatch(AppMediator mediator) {
		// Items appear in the menu in the order they are added.
		JMenu menu = new JMenu("一括処理");
		menu.add(new SHPRoundCoordAction(mediator));
		menu.add(new SHPNearAction("連続する同一座標点を削除", mediator));
		menu.add(new SHPRemoveSurplusPointAction(mediator));
		menu.add(new SHPRoundReviseAction(mediator));
		menu.add(new SHPRoundRevise2Action(mediator));
		menu.add(new SHPRoundRevise3Action(mediator));
		menu.add(new SHPCorrectSelfIntersectionAction(mediator));
		menu.add(new SHPDeleteDualAction(mediator));
		menu.add(new FGDBuildingHiddenAction(mediator));
		menu.add(new FGDAddRoadHiddenLineAction(mediator));
		return menu;
	}
	/*****************************************************************
	/* 基盤地図情報のサブメニューの構築
	 */
	public static JMenu createMenuFGD(AppMediator mediator) {
		JMenu menu = new JMenu("基盤地図情報");
		menu.add(new FGDUpShiftAction(mediator));
		// Key types other than those listed leave the menu with only the shift action.
		switch(AppOpt.getOptKeyType()) {
		case 17:
			menu.addSeparator();
			menu.add(new FGDShpInspectAction(mediator));
			menu.add(new FGDConvertAction(mediator));
			menu.add(new FGDInspectAction(mediator));
			menu.add(new FGDNextCheckAction(mediator));
			menu.addSeparator();
			menu.add(new FGDCheckFeatureIdAction(mediator));
			menu.add(new JPGISConvertXml2ShpAction(JPGISConvertXml2ShpAction.MENU_NAME_DEFAULT, mediator));
			menu.add(new FGDFromShpAction(mediator));
			menu.add(new FGDFromShp2Action(mediator));
			menu.add(new FGDDiffXmlAction(mediator));
			menu.add(new FGDListupDeletedAction(mediator));
			menu.addSeparator();
			menu.add(new FGDDem2DldXmlAction(false, mediator));
			break;
		// These key types get only inspect and convert, in the opposite order from the 17 case.
		case 26:
		case 28:
		case 29:
		case 30:
			menu.addSeparator();
			menu.add(new FGDInspectAction(mediator));
			menu.add(new FGDConvertAction(mediator));
			break;
		}
		return menu;
	}
}
