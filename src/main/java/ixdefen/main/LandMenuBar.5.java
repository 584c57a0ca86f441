package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import ixdefen.main.common.CommonQueryAction;
import ixdefen.main.dem.DemCutBankAction;
import ixdefen.main.dem.DemSaveDemAction;
import ixdefen.main.dem.DemSaveTinAction;
import ixdefen.main.dm.DMCreateSubFigureAction;
import ixdefen.main.dm.DMDiffContour2LemAction;
import ixdefen.main.dm.DMDiffPoint2LemAction;
import ixdefen.main.dm.DMLengthInPolygonAction;
import ixdefen.main.dm.DMPreciseManageTableAction;
import ixdefen.main.dm.DMQueryCheckAction;
import ixdefen.main.dm.DMRoadPolygonAction;
import ixdefen.main.dm.DMToShp1Action;
import ixdefen.main.dm.DMToShp2Action;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFQueryPolylineAction;
import ixdefen.main.dxf.DXFQueryTextAction;
import ixdefen.main.helmert.HelmertCheckCsvAction;
import ixdefen.main.helmert.HelmertCsv2DxfAction;
import ixdefen.main.helmert.HelmertRecoverAction;
import ixdefen.main.helmert.HelmertRoadLf2Action;
import ixdefen.main.image.ImageExtractGrass0Action;
import ixdefen.main.image.ImageExtractGrass1Action;
import ixdefen.main.image.ImageExtractGrass2Action;
import ixdefen.main.image.ImageExtractGrass3Action;
import ixdefen.main.image.ImageExtractGrass4Action;
import ixdefen.main.image.ImageExtractGrass5Action;
import ixdefen.main.image.ImageExtractGrass6Action;
import ixdefen.main.jpgis.JPGISBillboardAction;
import ixdefen.main.jpgis.JPGISQueryValueAction;
import ixdefen.main.laser.LaserDiffTinTinAction;
import ixdefen.main.laser.LaserSimDiffTinAction;
import ixdefen.main.lf2.LF2ConvertNif2Action;
import ixdefen.main.lf2.LF2PartDataAction;
import ixdefen.main.shp.SHPBillboardAction;
import ixdefen.main.shp.SHPChangeFieldInfo3Action;
import ixdefen.main.shp.SHPCountCombinationAction;
import ixdefen.main.shp.SHPCreateOutlinePolygonAction;
import ixdefen.main.shp.SHPLeaveSelectedRecordAction;
import ixdefen.main.shp.SHPListupFieldInfoAction;
import ixdefen.main.shp.SHPMatchNameAction;
import ixdefen.main.shp.SHPPolygonPartAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.sim.SIMListupAction;
import ixdefen.main.tin.TINQueryCheck0Action;
import ixdefen.main.tin.TINQueryCheck1Action;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

/**
 * Menu bar whose Tool menu contents are chosen by the application's option key type, so each key
 * type sees its own set of tools.
 */
public class LandMenuBar extends JMenuBar {

  /**
   * Builds the Tool menu for the current option key type. The extended flag is read only for key
   * types 15, 28 and 38, where it appends extra items. The menu is always returned, even when no
   * case adds anything to it.
   */
  protected JMenu createToolMenu(boolean extended, AppMediator mediator) {
    JMenu menu = new JMenu(Lang.select("ツール", "Tool"));
    // Each case lists its items in display order. Cases that share a body (10/12, 51/52, 57/58)
    // show identical menus.
    switch (AppOpt.getOptKeyType()) {
      case 4:
        menu.add(new DemCutBankAction(mediator));
        menu.add(new DemSaveTinAction(mediator));
        menu.add(new DemSaveDemAction(mediator));
        break;
      case 9:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        menu.add(new TINQueryCheck0Action(mediator));
        menu.add(new TINQueryCheck1Action(mediator));
        menu.add(new TXTCompareToTxtAction(true, mediator));
        // The first argument of hasOption matches this case's key type. A block copied into
        // another case, as in case 11, must have that argument changed too.
        if (OptOpt.hasOption(9, 32768)) {
          menu.add(new DMCreateSubFigureAction(mediator));
        }
        if (OptOpt.hasOption(9, 65536)) {
          menu.add(new DMPreciseManageTableAction(mediator));
        }
        if (OptOpt.hasOption(9, 64)) {
          menu.add(new DMLengthInPolygonAction(mediator));
        }
        if (OptOpt.hasOption(9, 131072)) {
          // The separator is added only together with the shape conversion group, so without this
          // option the menu ends with no trailing separator.
          menu.addSeparator();
          menu.add(new DMToShp1Action(true, mediator));
          menu.add(new DMToShp2Action(true, mediator));
          menu.add(new SHPChangeFieldInfo3Action(true, mediator));
        }
        if (OptOpt.optionAym()) {
          menu.add(new ContourCreateAction("等高線補間", mediator));
        }
        if (OptOpt.option_kyowakogyo()) {
          menu.add(new ContourCreateAction("等高線補間", mediator));
        }
        break;
      // Key types 10 and 12 fall through to the same single item.
      case 10:
      case 12:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        break;
      case 11:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        menu.add(new TINQueryCheck0Action(mediator));
        menu.add(new TINQueryCheck1Action(mediator));
        menu.add(new TXTCompareToTxtAction(true, mediator));
        // In case 11 the contour item depends on any one of four options. In case 9 it depends on
        // separate checks.
        if (OptOpt.optionMind() || OptOpt.optionNikkoct() || OptOpt.optionTaiseik() || OptOpt.option_kyowakogyo()) {
          menu.add(new ContourCreateAction("等高線補間", mediator));
        }
        if (OptOpt.hasOption(11, 32768)) {
          menu.add(new DMCreateSubFigureAction(mediator));
        }
        if (OptOpt.hasOption(11, 65536)) {
          menu.add(new DMPreciseManageTableAction(mediator));
        }
        if (OptOpt.hasOption(11, 64)) {
          menu.add(new DMLengthInPolygonAction(mediator));
        }
        if (OptOpt.hasOption(11, 131072)) {
          menu.addSeparator();
          menu.add(new DMToShp1Action(true, mediator));
          menu.add(new DMToShp2Action(true, mediator));
          menu.add(new SHPChangeFieldInfo3Action(true, mediator));
        }
        break;
      case 13:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        menu.add(new DMRoadPolygonAction("道路ポリゴン作成", mediator));
        break;
      case 14:
        menu.add(new DXFQueryCheckAction("エンティティをリストアップ", mediator));
        menu.add(new DXFQueryPolylineAction("ポリラインをリストアップ", mediator));
        menu.add(new DXFQueryTextAction("テキストをリストアップ", mediator));
        break;
      case 15:
        menu.add(new DXFQueryCheckAction("エンティティをリストアップ", mediator));
        menu.add(new DXFQueryPolylineAction("ポリラインをリストアップ", mediator));
        menu.add(new DXFQueryTextAction("テキストをリストアップ", mediator));
        // For key type 15, distance measurement is offered only in extended mode. Without it the
        // menu matches key types 14 and 16.
        if (extended) {
          // Writes a trace line whenever the extended item is added.
          Chk.wrt("LandMenuBar::createToolMenu add MeasureDistanceAction");
          menu.addSeparator();
          menu.add(new MeasureDistanceAction("距離計算", mediator));
        }
        break;
      case 16:
        menu.add(new DXFQueryCheckAction("エンティティをリストアップ", mediator));
        menu.add(new DXFQueryPolylineAction("ポリラインをリストアップ", mediator));
        menu.add(new DXFQueryTextAction("テキストをリストアップ", mediator));
        break;
      case 17:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.addSeparator();
        menu.add(new DMDiffPoint2LemAction(mediator));
        menu.add(new DMDiffContour2LemAction(mediator));
        break;
      case 18:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 21:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 26:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 27:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        if (OptOpt.optionHdn()) {
          menu.add(new SHPMatchNameAction(mediator));
        }
        break;
      case 28:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new SHPListupFieldInfoAction("シェープ フィールドのリストアップ", mediator));
        // For key type 28, the record-leaving action appears only in extended mode, behind its own
        // separator.
        if (extended) {
          Chk.wrt("LandMenuBar::createToolMenu test SHPLeaveSelectedRecordAction 2013/05/09");
          menu.addSeparator();
          menu.add(new SHPLeaveSelectedRecordAction(mediator));
        }
        break;
      case 29:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 30:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 33:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 34:
        // This action is fetched by name from the mediator instead of being constructed here. A
        // misspelled key is therefore not caught at compile time, unlike the directly created
        // actions.
        menu.add(mediator.getAction("SIMPlaceAction"));
        if (OptOpt.optionSurveyCoJp()) {
        menu.add(new LF2ConvertNif2Action(true, mediator));
        }
        break;
      case 35:
        menu.add(mediator.getAction("SIMPlaceAction"));
        // Unlike most cases, key type 35 uses Lang.select, so its labels follow the language
        // setting instead of staying Japanese.
        menu.add(new MeasureDistanceAction(Lang.select("距離計算", "Measure Distance"), mediator));
        menu.add(new LF2PartDataAction(Lang.select("公図切り出し", "Part CF2"), mediator));
        menu.add(new HelmertCheckCsvAction(Lang.select("残差表CSVチェック", "Check Result Csv"), mediator));
        menu.add(new HelmertCsv2DxfAction(Lang.select("成果図用DXF作成", "Result Dxf"), mediator));
        menu.add(new HelmertRecoverAction(Lang.select("一括修正", "Recover"), mediator));
        menu.add(new HelmertRoadLf2Action(Lang.select("道路の地籍フォーマット2000作成", "Save Road"), mediator));
        break;
      case 36:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new LF2OptionAction(mediator));
        break;
      case 37:
        menu.add(mediator.getAction("SIMPlaceAction"));
        break;
      case 38:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new DXFQueryCheckAction("DXF エンティティをリストアップ", mediator));
        // For key type 38, contour generation and the laser TIN difference tools appear only in
        // extended mode, after the two listing items.
        if (extended) {
          menu.add(new ContourCreateAction("等高線発生", mediator));
          menu.add(new LaserSimDiffTinAction(mediator));
          menu.add(new LaserDiffTinTinAction(mediator));
        }
        break;
      case 41:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new LF2MiscAction("地区別情報ファイル作成", mediator));
        menu.add(new NIFToLF2Action("筆・長狭物図形情報ファイル等作成", false, mediator));
        break;
      case 42:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 43:
        menu.add(mediator.getAction("TINCreateAction"));
        break;
      case 46:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new SIMListupAction("データリストアップ", mediator));
        break;
      case 47:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new SIMListupAction("データリストアップ", mediator));
        break;
      case 48:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new LF2MiscAction("地区別情報ファイル作成", mediator));
        menu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成", false, mediator));
        break;
      case 49:
        // The horizontal check is created here, while the vertical check and TIN creation come
        // from the mediator by name.
        menu.add(new HoriCheckAction(mediator));
        menu.add(mediator.getAction("VertCheckAction"));
        menu.add(mediator.getAction("TINCreateAction"));
        break;
      case 50:
        menu.add(mediator.getAction("SIMPlaceAction"));
        break;
      case 51:
      case 52:
        menu.add(new ContourCreateAction("等高線発生", mediator));
        break;
      case 54:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new SHPBillboardAction(false, "シェープ ラベル表示", mediator));
        menu.add(new SHPCountCombinationAction("シェープ 属性値の組み合わせカウント", mediator));
        menu.addSeparator();
        menu.add(new SHPCreateOutlinePolygonAction("ポリゴン全体の輪郭作成", mediator));
        break;
      case 56:
        menu.add(new SHPQueryValueAction("地物リストアップ", mediator));
        break;
      case 57:
      case 58:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new SHPBillboardAction(false, "シェープ ラベル表示", mediator));
        menu.addSeparator();
        menu.add(new JPGISQueryValueAction(mediator));
        break;
      case 59:
        menu.add(new SHPQueryValueAction("地物リストアップ", mediator));
        menu.add(new SHPBillboardAction(true, "ラベル表示", mediator));
        menu.add(new SHPCountCombinationAction("属性値の組み合わせカウント", mediator));
        break;
      case 61:
        menu.add(new SHPPolygonPartAction(mediator));
        break;
      case 62:
        menu.add(new SHPQueryValueAction("地物リストアップ", mediator));
        menu.add(new CommonQueryAction("パートリストアップ", mediator));
        menu.add(new SHPBillboardAction(true, "ラベル表示", mediator));
        menu.add(new SHPCountCombinationAction("属性値の組み合わせカウント", mediator));
        break;
      case 64:
        // The grass extraction actions are listed in the order 0, 3, 5, 4, 2, 6, not in numeric
        // order. Action 1 is set apart after a separator, so reordering these lines changes the
        // visible menu.
        menu.add(new ImageExtractGrass0Action(mediator));
        menu.add(new ImageExtractGrass3Action(mediator));
        menu.add(new ImageExtractGrass5Action(mediator));
        menu.add(new ImageExtractGrass4Action(mediator));
        menu.add(new ImageExtractGrass2Action(mediator));
        menu.add(new ImageExtractGrass6Action(mediator));
        menu.addSeparator();
        menu.add(new ImageExtractGrass1Action(mediator));
        break;
      // Key types without a case get an empty Tool menu, not null.
      default:
        break;
    }
    return menu;
  }

}
