package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import ixdefen.main.common.CommonDeleteDualAction;
import ixdefen.main.dem.DEMTinCreateAction;
import ixdefen.main.dm.DMAnnotationChangeAction;
import ixdefen.main.dm.DMAnnotationHideAction;
import ixdefen.main.dm.DMAnnotationToDirectionAction;
import ixdefen.main.dm.DMBottomOverlapAction;
import ixdefen.main.dm.DMClipAction;
import ixdefen.main.dm.DMContourHidden2Action;
import ixdefen.main.dm.DMCreateLineOnSheetAction;
import ixdefen.main.dm.DMDeleteNoiseContourAction;
import ixdefen.main.dm.DMDivideAtIntersectionAction;
import ixdefen.main.dm.DMFromFolderToFolder3Action;
import ixdefen.main.dm.DMFromFolderToTin0Action;
import ixdefen.main.dm.DMHiddenKindPolyline0Action;
import ixdefen.main.dm.DMHiddenKindPolyline1Action;
import ixdefen.main.dm.DMOrderBatch2Action;
import ixdefen.main.dm.DMOrderBatchAction;
import ixdefen.main.dm.DMPointToDirectionAction;
import ixdefen.main.dm.DMRemoveExtraSegmentAction;
import ixdefen.main.dm.DMRemoveOverlapBothAction;
import ixdefen.main.dm.DMRestorePoint2Action;
import ixdefen.main.dm.DMRestorePointAction;
import ixdefen.main.dm.DMSheetChangeAction;
import ixdefen.main.dm.DMShiftElevAction;
import ixdefen.main.dm.DMTo3DNearAction;
import ixdefen.main.dm.DMTo3DVertexOnTinAction;
import ixdefen.main.dm.DMToExtendDmAction;
import ixdefen.main.dxf.DXF3DFaceToTinTxtAction;
import ixdefen.main.dxf.DXFTinCreate2Action;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.fgd.FGDDem2BlShpAction;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.fgd.FGDDem2XyGc5Action;
import ixdefen.main.fgd.FGDDem2XyShpAction;
import ixdefen.main.fgd.FGDDem2XySimAction;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.jpgis.JPGISTinCreateAction;
import ixdefen.main.lf2.LF2CreateFieldTinAction;
import ixdefen.main.lod.LODSectionSaveAction;
import ixdefen.main.mem.MEMTinCreateAction;
import ixdefen.main.shp.SHPDeleteAttrAction;
import ixdefen.main.shp.SHPFileBoolIntersectionAction;
import ixdefen.main.shp.SHPPolygonShaveAction;
import ixdefen.main.shp.SHPRoundCoordAction;
import ixdefen.main.shp.SHPRoundRevise2Action;
import ixdefen.main.shp.SHPRoundRevise3Action;
import ixdefen.main.shp.SHPRoundReviseAction;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.sim.SIM2TinAction;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.main.tin.TINClassCodeAction;
import ixdefen.main.tin.TINLayeredConfirmAction;
import ixdefen.main.tin.TINSubtract2Action;
import ixdefen.main.tin.TINSubtract4Action;
import ixdefen.main.tin.TINSubtractAction;
import ixdefen.main.tin.TINTxtPatchJgdToSampling0Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform0Action;
import ixdefen.main.tin.TINTxtRepairGap2Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.tin.TINTxtToTinTxt0Action;
import ixdefen.main.tin.TINTxtTransformByTky2JgdAction;
import ixdefen.main.tin.TINTxtTransformByTky2JgdParAction;
import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

/**
 * Builds the application's menus. Each factory returns a new JMenu whose items mostly depend on
 * AppOpt.getOptKeyType(). A key type with no case yields a titled but empty menu.
 */
public class LandMenuBar extends JMenuBar {

	/** 一括処理(dm) */
	protected JMenu createBatchMenuDm(AppMediator mediator) {
		JMenu menu = new JMenu("一括処理");
		// menu contents depend on the option key type
		switch (AppOpt.getOptKeyType()) {
		// Key type 9 gets the same list as 11 plus a leading DMToExtendDmAction and separator.
		// Items appear in the order they are added, so a change to one list usually belongs in the
		// other too.
		case 9:
			menu.add(new DMToExtendDmAction(mediator));
			menu.addSeparator();
			menu.add(new DMSheetChangeAction(mediator));
			menu.addSeparator();
			menu.add(new RoundReviseAction(mediator));
			menu.add(new DMSubtractOverlapAction(mediator));
			menu.add(new DMRemoveOverlapBothAction(mediator));
			menu.add(new ContourHiddenAction(mediator));
			menu.add(new DMContourHidden2Action(mediator));
			menu.add(new DMHiddenKindPolyline0Action(mediator));
			menu.add(new DMHiddenKindPolyline1Action(mediator));
			menu.add(new DMHiddenBatchAction(mediator));
			menu.add(new DMOrderBatchAction(mediator));
			menu.add(new DMOrderBatch2Action(mediator));
			menu.add(new DMShiftElevAction(mediator));
			menu.add(new DMAnnotationHideAction(mediator));
			menu.add(new DMPointToDirectionAction(mediator));
			menu.add(new DMAnnotationToDirectionAction(mediator));
			menu.add(new DMRestorePointAction(mediator));
			menu.add(new DMRestorePoint2Action(mediator));
			menu.add(new DMAnnotationChangeAction(mediator));
			menu.add(new DMBottomOverlapAction(mediator));
			menu.add(new DMCreateLineOnSheetAction(mediator));
			menu.add(new DMDivideAtIntersectionAction(mediator));
			menu.add(new DMDeleteNoiseContourAction(mediator));
			break;
		case 11:
			menu.add(new DMSheetChangeAction(mediator));
			menu.addSeparator();
			menu.add(new RoundReviseAction(mediator));
			menu.add(new DMSubtractOverlapAction(mediator));
			menu.add(new DMRemoveOverlapBothAction(mediator));
			menu.add(new ContourHiddenAction(mediator));
			menu.add(new DMContourHidden2Action(mediator));
			menu.add(new DMHiddenKindPolyline0Action(mediator));
			menu.add(new DMHiddenKindPolyline1Action(mediator));
			menu.add(new DMHiddenBatchAction(mediator));
			menu.add(new DMOrderBatchAction(mediator));
			menu.add(new DMOrderBatch2Action(mediator));
			menu.add(new DMShiftElevAction(mediator));
			menu.add(new DMAnnotationHideAction(mediator));
			menu.add(new DMPointToDirectionAction(mediator));
			menu.add(new DMAnnotationToDirectionAction(mediator));
			menu.add(new DMRestorePointAction(mediator));
			menu.add(new DMRestorePoint2Action(mediator));
			menu.add(new DMAnnotationChangeAction(mediator));
			menu.add(new DMBottomOverlapAction(mediator));
			menu.add(new DMCreateLineOnSheetAction(mediator));
			menu.add(new DMDivideAtIntersectionAction(mediator));
			menu.add(new DMDeleteNoiseContourAction(mediator));
			break;
		// Other key types get an empty "一括処理" menu rather than null, so callers can always add the
		// result.
		default:
			break;
		}
		return menu;
	}

	/** 一括処理(lf2) */
	protected JMenu createBatchMenuLf2(AppMediator mediator) {
		JMenu menu = new JMenu("一括処理");
		// The lf2 batch menu is the same for every key type.
		menu.add(new LF2BatchAtrAction(mediator));
		menu.add(new LF2BatchPntAction(mediator));
		menu.add(new LF2BatchTcpAction(mediator));
		menu.add(new LF2BatchTxtAction(mediator));
		menu.add(new LF2LoopAction(mediator));
		menu.add(new LF2BatchMiscAction(mediator));
		return menu;
	}

	/** 一括処理(shp) */
	protected JMenu createBatchMenuShp(boolean useShpEval, AppMediator mediator) {
		JMenu menu = new JMenu("一括処理");
		switch (AppOpt.getOptKeyType()) {
		case 62:
			// Only key type 62 fills this menu. Every other key type gets it empty.
			menu.add(new SHPRoundCoordAction(mediator));
			menu.add(new SHPRoundReviseAction(mediator));
			menu.add(new SHPRoundRevise2Action(mediator));
			menu.add(new SHPRoundRevise3Action(mediator));
			menu.add(new CommonDeleteDualAction(mediator));
			menu.add(new SHPDeleteAttrAction("フィールド削除", mediator));
			menu.add(new SHPPolygonShaveAction(mediator));
			menu.add(new SHPFileBoolIntersectionAction(mediator));
			break;
		default:
			break;
		}
		return menu;
	}

	/** 3次元化 */
	protected JMenu createTo3DMenu(AppMediator mediator) {
		JMenu menu = new JMenu("3次元化");
		switch (AppOpt.getOptKeyType()) {
		case 9:
			// Items fetched by name come from the mediator. Items built with new are fresh
			// instances each time the menu is created.
			menu.add(mediator.getAction("To3DBatchAction"));
			menu.add(mediator.getAction("To3DPointAction"));
			break;
		case 11:
			menu.add(mediator.getAction("To3DRouteAction"));
			menu.add(mediator.getAction("To3DBatchAction"));
			menu.add(new DMTo3DVertexOnTinAction(mediator));
			menu.add(mediator.getAction("To3DPointAction"));
			menu.add(mediator.getAction("To3DSelectAction"));
			menu.add(new DMTo3DNearAction(mediator));
			menu.add(mediator.getAction("To3DPriorityAction"));
			// Key type 11 is the only one that also offers 2D conversion here. Key type 9 gets
			// just the batch and point items.
			menu.add(new To2DBatchAction("２次元化(一括)", mediator));
			menu.add(mediator.getAction("To2DSelectAction"));
			break;
		default:
			break;
		}
		return menu;
	}

	/** tin */
	protected JMenu createTinMenu(boolean useShpEval, AppMediator mediator) {
		JMenu menu = new JMenu("TIN");

		switch (AppOpt.getOptKeyType()) {
		case 3:
			// Key types 3, 5, 40, 47, 49 and 56 all reduce to the single shared TINCreateAction.
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 4:
			// Key type 4 builds two TINCreateAction items instead of the mediator's shared one.
			// They differ only in the leading int and the label.
			menu.add(new TINCreateAction(4,
					"TIN作成 DM", mediator));
			menu.add(new TINCreateAction(47,
					"TIN作成 SIMA共通フォーマット", mediator));
			break;
		case 5:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 6:
			menu.add(mediator.getAction("VectorMappingAction"));
			break;

		// Key types 9, 11 and 12 share this list, but the optional blocks below test option flags
		// only under keys 11 and 9. With key type 12 they show only if one of those flags is set,
		// or for the DEM block optionToaCt.
		case 9:
		case 11:
		case 12:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new DMFromFolderToTin0Action(false, mediator));
			menu.add(new TINCheckAction(mediator));
			menu.add(new TINBorderAction(mediator));
			menu.add(new DMTinCheckAction(mediator));
			menu.add(new DMTinAnnotationAction(mediator));
			menu.add(mediator.getAction("VectorMappingAction"));

			menu.addSeparator();

			menu.add(new TINTxtToTinTxt0Action(mediator));

			menu.addSeparator();

			menu.add(new TINTxtTransformByTky2JgdAction(mediator));
			menu.add(new TINTxtTransformByTky2JgdParAction(mediator));

			menu.addSeparator();

			menu.add(new TINTxtPatchJgdToSampling0Action(false, mediator));
			menu.add(new TINTxtPatchJgdTransform0Action(false, mediator));
			// the following items appear only when the matching option is enabled
			if (OptOpt.hasOption(11, 1024)
					|| OptOpt.hasOption(9, 1024)
					|| OptOpt.optionToaCt()) {
				menu.addSeparator();

				JMenuItem item = new JMenuItem(Lang.select("オプションのpdf表示", "update..."));
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The help target is a relative path handed to DialogHelp.processHelp.
						DialogHelp.processHelp("../download/WelraTro3D-Option-DEM");
					}
				});
				menu.add(item);
				menu.add(new TINTxtToGridTxt0Action(true, mediator));
				menu.add(new DEMMake0Action(mediator));
				menu.add(new DEMMake3Action(mediator));
				menu.add(new DEMMake2Action(mediator));
			}
			// Each optional block adds its own separator first, so separators appear only when the
			// block's items do.
			if (OptOpt.hasOption(11, 2048)
					|| OptOpt.hasOption(9, 2048)) {
				menu.addSeparator();
				menu.add(new SectionMakeAction(mediator));
			}
			if (OptOpt.hasOption(11, 64)
					|| OptOpt.hasOption(9, 64)) {
				menu.addSeparator();
				menu.add(new TINSlopeTypeAction(mediator));
				menu.add(new TINTxtToTinDxf0Action(true, mediator));
			}
			if (OptOpt.hasOption(11, 128)
					|| OptOpt.hasOption(9, 128)) {
				menu.addSeparator();
				menu.add(new LODSectionSaveAction(true, mediator));
			}
			break;
		case 10:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(mediator.getAction("VectorMappingAction"));
			break;
		case 13:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new MEMTinCreateAction(mediator));
			menu.add(mediator.getAction("VectorMappingAction"));
			break;
		case 14:
			menu.add(new DXFTinCreateAction(mediator));
			break;
		case 15:
			menu.add(new DXFTinCreateAction(mediator));
			break;
		case 16:
			menu.add(new DXFTinCreateAction(mediator));
			// The three layer-specific items use one class and differ only in the numbered label.
			menu.add(new DXFTinCreate2Action("TIN作成(レイヤ指定)1", mediator));
			menu.add(new DXFTinCreate2Action("TIN作成(レイヤ指定)2", mediator));
			menu.add(new DXFTinCreate2Action("TIN作成(レイヤ指定)3", mediator));
			break;
		case 17:
			menu.add(new JPGISTinCreateAction("TIN作成", mediator));
			break;
		// Key types 17, 18, 21 and 26 to 30 all get the same single JPGIS item.
		case 18:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			menu.add(new JPGISTinCreateAction("TIN作成", mediator));
			break;
		case 21:
			menu.add(new JPGISTinCreateAction("TIN作成", mediator));
			break;
		case 31:
		case 32:
		case 33:
			// Key types 31 to 33 share one DEM-based TIN item.
			menu.add(new DEMTinCreateAction("TIN作成", mediator));
			break;
		case 34:
			menu.add(new LF2CreateFieldTinAction("TIN作成 筆・長狭物図形内", mediator));
			break;
		case 38:
		case 39:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new TINCreateSlmAction(mediator));
			break;
		case 40:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 43:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(mediator.getAction("VectorMappingAction"));
			break;
		case 46:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new SIM2TinAction(mediator));
			menu.add(new ContourCreateAction("等高線発生", mediator));
			break;
		case 47:
		case 49:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 51:
		case 52:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new TINCheckAction(mediator));
			break;
		case 56:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 59:
			menu.add(new SHPTinCreateAction(mediator));
			break;
		default:
			break;
		}
		return menu;
	}

	/** 砂防基盤地図 */
	protected JMenu createLandSlideMenu(boolean isTec, AppMediator mediator) {
		JMenu menu = new JMenu("砂防基盤地図");

		// DMClipAction appears twice in this menu. The two items differ only in the label passed
		// in.
		menu.add(new DMClipAction("ポリゴン内外削除", mediator));
		menu.add(new DMRemoveExtraSegmentAction(mediator));
		menu.add(new LandSlideContourAction(mediator));

		menu.add(new To3DRouteAction("対の点を挿入", mediator));
		menu.add(new DMClipAction("図郭に分割配置", mediator));
		// This To2DBatchAction item carries a different label from the one in the 3D menu. The
		// label is the only argument that differs.
		menu.add(new To2DBatchAction("標高値-999で３次元化", mediator));
		menu.add(new LandSlideMiscAction(mediator));
		menu.add(new LandSlide2Action(mediator));
		menu.add(new LandSlide3Action(mediator));
		menu.add(new DMFromFolderToFolder3Action(mediator));
		menu.add(new LandSlide4Action(mediator));
		// The separator divides the DM tools above from the TIN tools below.
		menu.addSeparator();

		// -- tin --
		menu.add(new TINSubtractAction(mediator));
		menu.add(new TINSubtract2Action(mediator));
		menu.add(new TINSubtract4Action(false, mediator));
		menu.add(new TINClassCodeAction(mediator));
		menu.add(new TINLayeredConfirmAction("コード付きTIN確認", mediator));
		menu.add(new DXF3DFaceToTinTxtAction(mediator));
		menu.add(new TINTxtRepairGap2Action(false, mediator));
		menu.add(new TINTxtToPolygonAction(false, mediator));
		return menu;
	}

	/** 砂防基盤地図 DM_E */
	protected JMenu createLandSlideMenu_for_DM_E(boolean isTec, AppMediator mediator) {
		// The DM_E variant is titled "その他" and holds only the polygon clip item.
		JMenu menu = new JMenu("その他");
		menu.add(new DMClipAction("ポリゴン内外削除", mediator));
		return menu;
	}

	/** 基盤地図情報メッシュ変換 */
	private JMenu createDemConvertMenu(AppMediator mediator) {
		// This one is private, unlike the other factories, so only this class can build this menu.
		// Its items do not depend on the key type.
		JMenu menu = new JMenu("基盤地図情報メッシュ変換");
		menu.add(new FGDDem2BlShpAction(false, mediator));
		menu.add(new FGDDem2XyShpAction(false, mediator));
		menu.add(new FGDDem2XyCsvAction(false, mediator));
		menu.add(new FGDDem2XySimAction(false, mediator));
		menu.add(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", false, mediator));
		menu.add(new FGDDem2XyGc5Action("XMLをGC5ファイル(XY)へ変換", mediator));
		return menu;
	}

}
