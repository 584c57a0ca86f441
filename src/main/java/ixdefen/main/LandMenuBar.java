package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import jp.co.welratro.application.highway.HWMenu;
import ixdefen.main.common.CommonUtil;
import ixdefen.main.csv.CSVUtilMenu;
import ixdefen.main.dxf.DXFApplicationUtil;
import ixdefen.main.fgd.FGDUtil;
import ixdefen.main.forest.ForestUtil;
import ixdefen.main.imgt.IMGTUtil;
import ixdefen.main.jpgis.JPGISUtil;
import ixdefen.main.laser.LaserMediator;
import ixdefen.main.lem.LEMApplicationUtil;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.section.SectionMiscAction;
import ixdefen.main.shp.SHPUtilMenu;
import ixdefen.util.AppOpt;
import ixdefen.util.OptOpt;

/** Menu Bar */
public class LandMenuBar extends JMenuBar {
  private static final long serialVersionUID = 1L;
  private AppMediator appMediator;

  /**
   * constructor
   */
  public LandMenuBar(boolean enabled, boolean extended, boolean advanced,
      AppMediator appMediator
      ) {
    // This must be set before initialize runs, because the builders there read the field rather
    // than a parameter.
    this.appMediator = appMediator;

    // Popups are made heavyweight for all of Swing, not just this bar, so menus still draw above
    // any heavyweight components in the window. Lightweight popups would be hidden behind them.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    // some key types build their menus with a dedicated menu bar class
    switch (AppOpt.getOptKeyType()) {
      case 19:
        new LandMenuBarGC3D_PRO().initialize(this, enabled, appMediator);
        break;

      case 38:
        new LandMenuBarLSR_D().initialize(this, enabled, appMediator);
        break;

      case 44:
        new LandMenuBarSE_0().initialize(this, enabled, extended, appMediator);
        break;

      case 45:
        new LandMenuBarSE_1().initialize(this, extended, appMediator);
        break;

      case 20:
        new LandMenuBarGC3D_TIN().initialize(this, enabled, appMediator);
        break;

      default:
        initialize(enabled, advanced);
        break;

    }
  }

  /**
   * 他の子メニューがない場合
   */
  private void initialize(boolean enabled, boolean advanced) {
    // The license state is read once here and passed to the menu factories. Some later checks call
    // AppOpt.isLicenseOK again instead of using this value.
    boolean licensed;
    if (AppOpt.isLicenseOK())
      licensed = true;
    else
      licensed = false;

    // Each switch below adds its menus in turn, so the order of the switches is the left-to-right
    // order on the bar. Moving a switch moves its menus.
    add(createFileMenu(enabled, appMediator));

    switch (AppOpt.getOptKeyType()) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 35:
      case 36:
      case 42:
      case 44:
      case 45:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 57:
      case 58:
      case 59:
      case 61:
      case 62:
      case 63:
      case 64:
        add(createEditMenu(enabled, appMediator));
        break;
      default:
        break;
    }
    // The File and View menus are added for every key that reaches this method. The Edit menu
    // between them is added only for the listed keys.
    add(createViewMenu(enabled, advanced, appMediator));

    switch (AppOpt.getOptKeyType()) {
      case 51:
        add(SectionMiscAction.createSectionMenu(appMediator));
        add(SectionMiscAction.createDmMenu(appMediator));
        add(SectionMiscAction.createDxfMenu(appMediator));
        break;

      case 52:
        add(SectionMiscAction.createSectionMenu(appMediator));
        break;

      case 53:
        add(CommonUtil.createMenuCheckSelect(appMediator));
        add(CommonUtil.createMenuCheckBatch(appMediator));
        add(CommonUtil.createMenuCheckModify(appMediator));
        add(CommonUtil.createMenuModifyBatch(appMediator));
        add(CommonUtil.createMenuModifySelect(appMediator));
        add(CommonUtil.createMenuRoadCenter(appMediator));
        // Option values in this method are powers of two, one per feature. For key 53, the
        // Syouhanzu menu needs option 8 or option 16.
        if (OptOpt.hasOption(53, 8)
            || OptOpt.hasOption(53, 16))
          add(ForestUtil.createMenuSyouhanzu(appMediator));
        break;

      case 54:
        add(ForestUtil.createMenuCheck(appMediator));
        // For key 54, option 8 hides the batch menu. It also cancels the per-prefecture options
        // below.
        if (!(OptOpt.hasOption(54, 8)))
          add(ForestUtil.createMenuBatch(appMediator));
        add(ForestUtil.createMenuCommon(appMediator));

        // prefecture menus: shown with option 4, or with their own option unless option 8 is set
        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 32) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu05Akita(appMediator));

        // && binds tighter than ||, so option 4 alone shows this menu even when option 8 is set.
        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 64) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu06Yamagata(appMediator));

        // Ehime, Nagasaki and Miyazaki have no option of their own and appear only with option 4.
        if (OptOpt.hasOption(54, 4))
          add(ForestUtil.createMenu38Ehime(appMediator));

        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 256) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu39Kouchi(appMediator));

        if (OptOpt.hasOption(54, 4))
          add(ForestUtil.createMenu42Nagasaki(appMediator));

        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 512) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu43Kumamoto(appMediator));

        if (OptOpt.hasOption(54, 4))
          add(ForestUtil.createMenu45Miyazaki(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
      case 11:
        // Keys 9 and 11 get several menus at once, added in the order of the returned array.
        JMenu[] menus = createDmCheckMenu(enabled, appMediator);
        for (int i = 0; i < menus.length; i++)
          add(menus[i]);
        break;

      case 12:
      case 13:
      case 17:
      case 21:
      case 30:
      case 36:
      case 42:
      case 48:
      case 49:
      case 55:
      case 59:
      case 62:
          add(createCheckMenu(enabled, appMediator));
          break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {      // 整合性チェック※ルート, 歩行者系リレーション, 新旧作業フォルダ比較
      case 9: //
      case 11: //
        // Each bit is tested under both key 9 and key 11. A bit held under either key adds the
        // menu, whichever of the two is running.
        if (OptOpt.hasOption(11, 16384)
            || OptOpt.hasOption(9, 16384))
          add(createRouteCheckMenu(appMediator));

        if (OptOpt.hasOption(11, 8192)
            || OptOpt.hasOption(9, 8192))
          add(createRelCheckMenu(appMediator));

        if (OptOpt.hasOption(11, 262144)
            || OptOpt.hasOption(9, 262144))
          add(createDmOldNewMenu(appMediator));

        if (OptOpt.hasOption(11, 524288)
            || OptOpt.hasOption(9, 524288))
          add(createDmCityGmlwMenu(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
      case 11:
        add(createTo3DMenu(appMediator));
        break;
      default:
      break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
      case 11:
        add(createBatchMenuDm(appMediator));
        break;

      case 62:
        add(createBatchMenuShp(enabled, appMediator));
        break;
      default:
        break;
    }

    // Keys 9 and 11 add the same two conversion menus.
    switch (AppOpt.getOptKeyType()) {
      case 9:
        add(createFromDmToDm(appMediator));
        add(createFromDmToMisc(enabled, appMediator));
        break;
      case 11:
        add(createFromDmToDm(appMediator));
        add(createFromDmToMisc(enabled, appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 34:
      case 37:
        add(createFileLf2Menu(appMediator));
        break;

      case 36:
        add(createFileLf2Menu(appMediator));
        // For key 36, the batch menu appears when there is no license or when option 4 is set.
        if (!AppOpt.isLicenseOK() || OptOpt.hasOption(36, 4))
          add(createBatchMenuLf2(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 38:
        add(LaserMediator.createMenu0Las(enabled, appMediator));
        add(LaserMediator.createMenu0Pre(enabled, appMediator));
        add(LaserMediator.createMenu1Section(enabled, appMediator));
        add(LaserMediator.createMenu2Diff(enabled, appMediator));
        add(LaserMediator.createMenu3Lod(enabled, appMediator));
        add(LaserMediator.createMenu4Printer(true, enabled, appMediator));
        add(LaserMediator.createMenu5PatchJgd(true, enabled, appMediator));
        add(LaserMediator.createMenu6Misc(true, enabled, appMediator));
        break;

      default:
        break;
    }

    // ツールメニュー
    switch (AppOpt.getOptKeyType()) {
      case 4: //
      case 9: //
      case 10: //
      case 11: //
      case 12: //
      case 13: //
      case 14: //
      case 15: //
      case 16: //
      case 17: //
      case 18: //
      case 19: //
      case 20: //
      case 21: //
      case 26: //
      case 27: //
      case 28: //
      case 29: //
      case 30: //
      case 33: //
      case 34: //
      case 35: //
      case 36: //
      case 37: //
      case 41: //
      case 42: //
      case 44: //
      case 45: //
      case 46: //
      case 47: //
      case 48: //
      case 49: //
      case 50: //
      case 51: //
      case 52: //
      case 54: //
      case 56: //
      case 57: //
      case 58: //
      case 59: //
      case 61: //
      case 62: //
        add(createToolMenu(enabled, appMediator));
        break;

      case 38:
        add(createToolMenu(enabled, appMediator));
        break;

      case 64:
        add(createToolMenu(enabled, appMediator));
      break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
        add(createLandSlideMenu_for_DM_E(enabled, appMediator));
        break;

      case 11:
        // For key 11, the landslide menu needs no license, the option check, or option 16. Key 9
        // always gets its own variant from a different builder.
        if (!AppOpt.isLicenseOK() || AppOpt.isOptCheck()
            || OptOpt.hasOption(11, 16))
          add(createLandSlideMenu(enabled, appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 13:
      case 63:
        add(createFloodMenu(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) { //
      case 3:
        add(CSVUtilMenu.createMenuFromMiscToCsv(licensed, enabled, appMediator));
        add(CSVUtilMenu.createMenuFromCsvToCsv(enabled, appMediator));
        add(CSVUtilMenu.createMenuFromCsvToMisc(enabled, appMediator));
        if (OptOpt.hasOption(3, 4))
          add(CSVUtilMenu.createMenuFlowingDown(enabled, appMediator));
        break;
      case 7:
        add(LODMediator0.createMenuTool(licensed, appMediator, enabled));
        // Key 7 always gets the tool menu. The create, analyze and 3D file menus need a license
        // plus option 4, 8 or 16 respectively.
        if (AppOpt.isLicenseOK()) {
          if (OptOpt.hasOption(7, 4))
            add(LODMediator0.createMenuCreate(appMediator));
          if (OptOpt.hasOption(7, 8))
            add(LODMediator0.createMenuAnalyze(appMediator));
          if (OptOpt.hasOption(7, 16))
            add(LODMediator0.createMenuFile3D(appMediator));
        }
        break;
      case 15:
        add(DXFApplicationUtil.createMenuPriProcess(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection0(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection1(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection2(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection3(licensed, appMediator, enabled));
        break;
      case 16:
        add(DXFApplicationUtil.createMenuProcessDxf(appMediator, enabled));
        add(DXFApplicationUtil.createMenuMiscToDxf(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuDxfToDxf(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuDxfToMisc(licensed, appMediator, enabled));
        if (OptOpt.hasOption(16, 4))
          add(DXFApplicationUtil.createMenuProfileSection(appMediator, enabled));
        break;
      case 17:
        add(FGDUtil.createMenuBatch(appMediator));
        add(FGDUtil.createMenuFGD(appMediator));
        if (OptOpt.hasOption(17, 4))
          add(createNtiShpMenu(enabled, appMediator));
        break;
      case 18:
        add(FGDUtil.createMenuFGD(appMediator));
        add(createDemConvertMenu(appMediator));
        break;
      case 21:
        add(JPGISUtil.createMenuConvert_GML_T(appMediator, enabled));
        break;
      case 23:
          add(IMGTUtil.createMenu(appMediator));
          add(IMGTUtil.createMenu2(appMediator));
          add(IMGTUtil.createMenu3(appMediator));
          break;
      case 26:
        add(JPGISUtil.createMenuConvert(appMediator, enabled));
        break;
      case 27:
        add(FGDUtil.createMenuFGD(appMediator));
        break;
      case 28:
          add(JPGISUtil.createMenuConvert_JPGIS_M(appMediator, enabled));
        break;
      case 29:
        add(JPGISUtil.createMenuConvert_JPGIS_S(appMediator, enabled));
        break;
      case 30:
        add(FGDUtil.createMenuFGD(appMediator));
        break;
      case 33:
        add(LEMApplicationUtil.createMenuToLem(appMediator));
        add(LEMApplicationUtil.createMenuLemLem(enabled, appMediator));
        add(LEMApplicationUtil.createMenuFromLem(appMediator));
        add(LEMApplicationUtil.createMenuFromMisc(appMediator));
        break;
      case 38:
        // For key 38, the file-processing and filtering menus are added only when the bar is
        // enabled.
        if (enabled) {
          add(LaserMediator.createMenuFileProcess(true, enabled, appMediator));
          add(LaserMediator.createMenuFiltering(appMediator));
        }
        break;
      case 42:
        add(createNtsShpMenu(enabled, appMediator));
        break;
      case 62:
        add(SHPUtilMenu.createMenuExtract(appMediator));
        add(SHPUtilMenu.createMenuInspection(appMediator));
        add(SHPUtilMenu.createMenuCoordinateTransformation(licensed, appMediator));
        add(SHPUtilMenu.createMenuFromMiscToShp(licensed, enabled,  appMediator));
        add(SHPUtilMenu.createMenuFromShpToShp(appMediator));
        add(SHPUtilMenu.createMenuFromShpToMisc(licensed, appMediator));
        add(createShpPatchJGD(appMediator)); // SHP座標補正
        add(SHPUtilMenu.createMenuFromMiscToMisc(appMediator));
        // Key 62 shows the water piping menu only with option 4.
        if (OptOpt.hasOption(62, 4))
          add(SHPUtilMenu.createMenuWaterPiping(appMediator));
        break;
      case 64:
        add(createMenuFromTifToTif(appMediator));
        add(createMenuFromTifToMisc(appMediator));

        break;
      default:
        break;
    }

    // TIN処理メニュー
    switch (AppOpt.getOptKeyType()) {
      case 3:
      case 4:
      case 5:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      case 21:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 40:
      case 43:
      case 46:
      case 47:
      case 49:
      case 51:
      case 52:
      case 56:
      case 59:
        add(createTinMenu(enabled, appMediator));
        break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 22:
      case 24:
        add(createTestMenu(appMediator));
        break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
          add(createDmForDesign(appMediator));
          add(createDmForGrid(appMediator));
          add(createDmForLas(appMediator));
        break;

      case 27:
        add(createMinjiMenu(appMediator));
        break;

      default:
        break;
    }

    // ヘルプメニュー
    switch (AppOpt.getOptKeyType()) {
      // The Help menu comes after all feature menus. Only key 59 adds anything after it.
      case  3:
      case  9:
      case  10:
      case  11:
      case  12:
      case  13:
      case  15:
      case  16:
      case  17:
      case  18:
      case  19:
      case  20:
      case  21:
      case  22:
      case  23:
      case  25:
      case  26:
      case  27:
      case  28:
      case  29:
      case  30:
      case  33:
      case  35:
      case  36:
      case  37:
      case  38:
      case  39:
      case  41:
      case  42:
      case  44:
      case  45:
      case  46:
      case  48:
      case  49:
      case  50:
      case  53:
      case  54:
      case  55:
      case  59:
      case  62:
        add(createHelpMenu());
        break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 59: //
	// This bar itself is passed in, so HWMenu adds its menus directly to it. They end up to the
	// right of the Help menu.
	HWMenu.addMenuToMenubar(this, appMediator);
	break;
      default:
	break;
    }
  }

}
