package ixdefen.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dxf.DXFGetDikePolylineAction;
import ixdefen.main.dxf.DXFTextEditAction;
import ixdefen.main.flood.FloodDepthCsv2DxfAction;
import ixdefen.main.flood.FloodDxf2ShpAction;
import ixdefen.main.flood.FloodMeshAction;
import ixdefen.main.flood.FloodTinAction;
import ixdefen.main.image.ImageFractaleTest0Action;
import ixdefen.main.image.ImageFractaleTest1Action;
import ixdefen.main.lem.LEMConvertFromTiffAction;
import ixdefen.main.nti.NTICheck0Action;
import ixdefen.main.nti.NTICheck1Action;
import ixdefen.main.nti.NTICheckDiffNtiAction;
import ixdefen.main.nti.NTICheckDiffShpAction;
import ixdefen.main.nti.NTICheckFromFgdXmlAction;
import ixdefen.main.nti.NTICheckPolygonRotationAction;
import ixdefen.main.nti.NTICheckVirtualLineAction;
import ixdefen.main.nti.NTICorrectCoordTileAction;
import ixdefen.main.nti.NTIDeleteVirtualLineAction;
import ixdefen.main.nti.NTIFromFgdShp0Action;
import ixdefen.main.nti.NTIFromFgdShp1Action;
import ixdefen.main.nti.NTIFromShp0Action;
import ixdefen.main.nti.NTIFromShp1Action;
import ixdefen.main.nti.NTIPreVirtualLineAction;
import ixdefen.main.nti.NTISubtractInsideAction;
import ixdefen.main.nti.NTIToShp0Action;
import ixdefen.main.nti.NTIToShp1Action;
import ixdefen.main.section.SectionDeleteDamAction;
import ixdefen.main.section.SectionNewDamAction;
import ixdefen.main.shp.SHPAlongPartAction;
import ixdefen.main.shp.SHPCopyAttributeAction;
import ixdefen.main.shp.SHPDeleteAction;
import ixdefen.main.shp.SHPDeleteInPolygonAction;
import ixdefen.main.shp.SHPInsertIntersectAction;
import ixdefen.main.shp.SHPLeaveSelectedRecordAction;
import ixdefen.main.shp.SHPMoveRegionAction;
import ixdefen.main.shp.SHPNewPolygonAction;
import ixdefen.main.shp.SHPPolygonPaddingAction;
import ixdefen.main.shp.SHPPolygonSubtract2Action;
import ixdefen.main.shp.SHPPolygonSubtractAction;
import ixdefen.main.shp.SHPPolylineSubtractAction;
import ixdefen.main.shp.SHPRoadCenterAction;
import ixdefen.main.shp.SHPUnifyRecordAction;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.LicenseAddressDialog;
import ixdefen.swing.LicenseDialog;
import ixdefen.swing.LicenseHPDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;
import org.jogamp.vecmath.Color3f;

/**
 * Menu bar whose items depend on AppOpt.getOptKeyType(). Each builder returns its menu even when
 * no key type matches, so callers may get an empty menu. createHelpMenu reads the appMediator
 * field, while the other builders use their appMediator parameter.
 */
public class LandMenuBar extends JMenuBar {
  private AppMediator appMediator;

  protected JMenu createHelpMenu() {

    JMenu helpMenu =
        new JMenu(Lang.select("\u30d8\u30eb\u30d7", "Help"));

    // The key type is read again in each switch rather than cached. Only the key types listed here
    // get the browser-setting entry, ahead of any update or manual entry.
    switch(AppOpt.getOptKeyType()) {
    case 9:
    case 10:
    case 11:
    case 15:
    case 16:
    case 18:
    case 19:
    case 20:
    case 23:
    case 27:
    case 28:
    case 33:
    case 38:
    case 53:
    case 54:
    case 59:
    case 62:
      helpMenu.add(new HelpBrowserSettingAction(appMediator));
      break;
    default:
      break;
    }

    // At most one extra help entry is added per key type. Key type 62 gets an action object, while
    // the others get an item that opens a fixed help topic.
    switch(AppOpt.getOptKeyType()) {
    case 23:
      JMenuItem menuItem =
          new JMenuItem(Lang.select("\u66f4\u65b0\u8a18\u9332", "update..."));
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-IMG-T-update");
        }
      });
      helpMenu.add(menuItem);
      break;
    case 53:
      JMenuItem menuItem2 =
          new JMenuItem(Lang.select("\u66f4\u65b0\u8a18\u9332", "update..."));
      menuItem2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-SHP-C-update");
        }
      });
      helpMenu.add(menuItem2);
      break;
    case 54:
      JMenuItem menuItem3 =
          new JMenuItem(Lang.select("\u66f4\u65b0\u8a18\u9332", "update..."));
      menuItem3.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-SHP-D-update");
        }
      });
      helpMenu.add(menuItem3);
      break;
    case 59:
      JMenuItem menuItem4 =
          new JMenuItem(Lang.select("\u9ad8\u7cbe\u5ea6\u9053\u8defNW\u30c4\u30fc\u30eb\u306b\u3064\u3044\u3066",
              "License..."));
      menuItem4.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-SHP-K-manual");
        }
      });
      helpMenu.add(menuItem4);
      break;
    case 62:
      helpMenu.add(new HelpShpTAction(true, appMediator));
      break;
    default:
      break;
    }

    // The item is always built, but only the key types listed in the switch below add it to the
    // menu. The listener reads the key type when clicked, not when the menu is built.
    JMenuItem licMenuItem =
        new JMenuItem(Lang.select("\u30e9\u30a4\u30bb\u30f3\u30b9...", "License..."));
    licMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        LandFrame landFrame = appMediator.getLandFrame();
        LandReport landReport = appMediator.getLandReport();

        // key types listed here skip the option initialization
        switch(AppOpt.getOptKeyType()) {
        case 3:
        case 9:
        case 10:
        case 11:
        case 13:
        case 15:
        case 16:
        case 17:
        case 19:
        case 20:
        case 21:
        case 22:
        case 25:
        case 26:
        case 28:
        case 29:
        case 30:
        case 33:
        case 35:
        case 36:
        case 38:
        case 42:
        case 48:
        case 53:
        case 54:
        case 55:
        case 62:
        case 64:
          break;
        default:
          AppOpt.initialize(landReport, landFrame);
          break;
        }

        // For key types that reach both switches, such as 39, 12, 41, 18, 37, 46, 49 and 50,
        // AppOpt.initialize runs before the dialog opens. A key type in neither list of this
        // switch opens no dialog.
        switch(AppOpt.getOptKeyType()) {
        case 3:
        case 9:
        case 11:
        case 13:
        case 15:
        case 16:
        case 17:
        case 19:
        case 20:
        case 21:
        case 22:
        case 25:
        case 26:
        case 28:
        case 29:
        case 30:
        case 33:
        case 35:
        case 36:
        case 39:
        case 42:
        case 48:
        case 53:
        case 54:
        case 55:
        case 62:
          LicenseHPDialog dlgClf = new LicenseHPDialog(landFrame,
              Lang.select("\u30e9\u30a4\u30bb\u30f3\u30b9", "License") , true, landReport);
          // The dialog is centred on the frame before it is shown, so it never appears at a
          // default position first.
          dlgClf.setLocationToCenter(landFrame);
          dlgClf.setVisible(true);
          break;
        case 12:
        case 41:
          LicenseDialog dlg = new LicenseDialog(landFrame,
              "\u30e9\u30a4\u30bb\u30f3\u30b9", true, landReport);
          dlg.setLocationToCenter(landFrame);
          dlg.setVisible(true);
          break;
        case 18:
        case 37:
        case 46:
        case 49:
        case 50:
          LicenseAddressDialog dlgAdd = new LicenseAddressDialog(
              landFrame,
              "\u30e9\u30a4\u30bb\u30f3\u30b9", true, landReport);
          dlgAdd.setLocationToCenter(landFrame);
          dlgAdd.setVisible(true);
          break;
        default:
          break;
        }
      }
    });

    // Key types missing from this list, such as 1, 10, 23, 27, 38, 59 and 60, get no license entry
    // in the help menu.
    switch(AppOpt.getOptKeyType()) {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 24:
    case 25:
    case 26:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 39:
    case 40:
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 58:
    case 61:
    case 62:
    case 63:
    case 64:
      helpMenu.add(licMenuItem);
      break;
    default:
      break;
    }

    return helpMenu;
  }

  /**
   * Edits col in place and returns true only when a colour was chosen. On cancel, showDialog
   * returns null, col stays unchanged and the result is false. Components are scaled by 255 and
   * truncated, so 0.5 becomes 127 and comes back as 127/255 ≈ 0.498. A component outside 0..1
   * gives java.awt.Color an out-of-range value, which throws IllegalArgumentException.
   */
  static boolean chooseColor(Color3f col, JMenuBar bar) {
    boolean flag = false;
    Color awtC = JColorChooser.showDialog(
        bar, "Color Chooser",
        new java.awt.Color((int)(col.x * 255),
            (int)(col.y * 255),
            (int)(col.z * 255)));

    if (awtC != null) {
      col.x = awtC.getRed() / 255.0f;
      col.y = awtC.getGreen() / 255.0f;
      col.z = awtC.getBlue() / 255.0f;
      flag = true;
    }
    if (flag == true) {
      return true;
    }
    else {
      return false;
    }
  }

  protected JMenu createEditMenu(boolean forEditor,
      AppMediator appMediator) {
    JMenu editMenu =
        new JMenu(Lang.select("\u7de8\u96c6", "Edit"));

    // Undo and redo come first for the listed key types. The switch below then appends key-type
    // specific items after them.
    switch(AppOpt.getOptKeyType()) {
    case 6:
    case 7:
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
    case 25:
    case 35:
    case 36:
    case 42:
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
      editMenu.add(appMediator.getAction("UndoLastAction"));
      editMenu.add(appMediator.getAction("RedoLastAction"));
      break;
    default:
      break;
    }

    switch(AppOpt.getOptKeyType()) {
    case 6:
    case 7:
      // Key types 6 and 7 share the delete item, but only 6 also gets the DXF text edit action.
      if (AppOpt.getOptKeyType() == 6) {
        DXFTextEditAction textEditAction = new DXFTextEditAction(appMediator);
        editMenu.add(textEditAction);
      }

      JMenuItem delItem = new JMenuItem("\u524a\u9664");
      delItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          SelectManager selMgrObj = appMediator.getSelectManager();

          if (selMgrObj.getSelectedObject() == null) {
            appMediator.showWarningDialog(
                "\u524a\u9664",
                "\u30aa\u30d6\u30b8\u30a7\u30af\u30c8\u304c\u9078\u629e\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
          }

          selMgrObj.deleteElement("\u524a\u9664");
        }
      });
      editMenu.add(delItem);
      break;
    // These key types are listed so they add nothing beyond what the first switch gave them. Key
    // type 41 is not in that switch, so its edit menu stays empty.
    case 9:
    case 11:
    case 12:
      break;
    case 13:
      editMenu.add(appMediator.getAction("DMContourTo3DAction"));

      break;
    case 15:
    case 16:
    case 17:
    case 19:
    case 20:
    case 21:
    case 22:
    case 25:
    case 41:
      break;
    // Both actions are the same class and differ only in the caption passed in.
    case 51:
      editMenu.add(new SectionNewDamAction(
          "\u5830\u5824\u30b7\u30a7\u30fc\u30d7\u4f5c\u6210(2D)", appMediator));

      editMenu.add(new SectionNewDamAction(
          "\u5830\u5824\u30b7\u30a7\u30fc\u30d7\u4f5c\u6210(3D)", appMediator));

      editMenu.add(new SectionDeleteDamAction(appMediator));
      break;
    case 53:
      editMenu.addSeparator();

      editMenu.add(new SHPUnifyRecordAction(appMediator));

      editMenu.add(new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u53c2\u7167)", appMediator));

      editMenu.add(new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u5165\u529b)", appMediator));

      editMenu.add(new SHPInsertIntersectAction(appMediator));

      // For key type 53 the copy-attribute action depends on an extra option, while 54 and 55
      // always add it.
      if (OptOpt.hasOption(53, 8)) {
        editMenu.add(new SHPCopyAttributeAction(appMediator));
      }
      break;
    // Key type 54 differs from 55 by the leading separator, a separator between polyline and
    // polygon subtraction, and SHPPolygonSubtract2Action. Keep the rest of both lists in step when
    // changing either one.
    case 54:
      editMenu.addSeparator();

      editMenu.add(new SHPUnifyRecordAction(
          appMediator));

      editMenu.add(new SHPDeleteAction(
          "\u7bc4\u56f2\u524a\u9664(\u53c2\u7167)", appMediator));

      editMenu.add(new SHPDeleteAction(
          "\u7bc4\u56f2\u524a\u9664(\u5165\u529b)", appMediator));

      editMenu.add(new SHPInsertIntersectAction(
          appMediator));

      editMenu.add(new SHPCopyAttributeAction(appMediator));



      editMenu.addSeparator();

      editMenu.add(new SHPPolylineSubtractAction(appMediator));

      editMenu.addSeparator();
      editMenu.add(new SHPPolygonSubtractAction(appMediator));


      editMenu.add(new SHPPolygonSubtract2Action(appMediator));

      editMenu.add(new SHPPolygonPaddingAction(appMediator));

      editMenu.add(
          new SHPNewPolygonAction(appMediator));

      // These actions are fetched by name from appMediator rather than constructed here, so the
      // names must match what appMediator registers.
      editMenu.add(
          appMediator.getAction(
              "SHPDividePolygonActionEach"));

      editMenu.add(
          appMediator.getAction(
              "SHPDividePolygonActionSame"));

      editMenu.add(
          appMediator.getAction(
              "SHPPolygonUnionAction"));

      editMenu.add(
          appMediator.getAction(
              "SHPPolygonUnion2Action"));

      editMenu.add(new SHPMoveRegionAction(
          appMediator));

      editMenu.add(new SHPDeleteInPolygonAction(
          appMediator));

      editMenu.add(new SHPAlongPartAction(appMediator));

      break;
    case 55:
      editMenu.add(
          new SHPUnifyRecordAction(appMediator));

      editMenu.add(
          new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u53c2\u7167)", appMediator));

      editMenu.add(
          new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u5165\u529b)", appMediator));

      editMenu.add(
          new SHPInsertIntersectAction(appMediator));

      editMenu.add(
          new SHPCopyAttributeAction(appMediator));

      editMenu.addSeparator();

      editMenu.add(
          new SHPPolylineSubtractAction(appMediator));


      editMenu.add(
          new SHPPolygonSubtractAction(appMediator));

      editMenu.add(
          new SHPPolygonPaddingAction(appMediator));

      editMenu.add(
          new SHPNewPolygonAction(appMediator));

      editMenu.add(
          appMediator.getAction("SHPDividePolygonActionEach"));

      editMenu.add(
          appMediator.getAction("SHPDividePolygonActionSame"));

      editMenu.add(
          appMediator.getAction("SHPPolygonUnionAction"));

      editMenu.add(
          appMediator.getAction("SHPPolygonUnion2Action"));

      editMenu.add(
          new SHPMoveRegionAction(appMediator));

      editMenu.add(
          new SHPDeleteInPolygonAction(appMediator));

      editMenu.add(
          new SHPAlongPartAction(appMediator));

      break;
    case 62:
      editMenu.addSeparator();

      editMenu.add(new SHPLeaveSelectedRecordAction(
          appMediator));

      break;
    default:
      break;
    }
    return editMenu;
  }

  /**
   * Builds five point-size radio items in one ButtonGroup, so only one can be checked at a time.
   * 5dot starts checked, but that only marks the menu: no size reaches the scene until an item is
   * clicked. isChkList chooses both the menu caption and which point set the items resize.
   */
  static JMenu createCheckedPointsSizeMain(
      boolean isChkList, AppMediator appMediator) {
    JMenu menuPointsSize = null;
    if (isChkList) {
      menuPointsSize = new JMenu("\u30c1\u30a7\u30c3\u30af\u30ea\u30b9\u30c8\u306e\u70b9\u306e\u30b5\u30a4\u30ba");
    }
    else {
      menuPointsSize = new JMenu("\u78ba\u8a8d\u30ea\u30b9\u30c8\u306e\u70b9\u306e\u30b5\u30a4\u30ba");
    }

    ButtonGroup pointsSizeBGroup = new ButtonGroup();

    createCheckedPointsSizeSub(
        "1dot", 1.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "3dot", 3.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "5dot", 5.0f, true,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "7dot", 7.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "9dot", 9.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    return menuPointsSize;
  }

  /**
   * The listener applies the size to the scene only when a TrunkScene exists. The size is still
   * recorded in appMediator when there is no scene.
   */
  private static void createCheckedPointsSizeSub(
      String caption, final float pointSize, boolean isDefSelected,
      JMenu menuPointsSize, ButtonGroup pointsSizeBGroup, final boolean isChkList,
      final AppMediator appMediator) {
    // Each item is added to the group before it goes into the menu, which keeps the selection
    // exclusive.
    final JRadioButtonMenuItem menuItem =
        new JRadioButtonMenuItem(caption, isDefSelected);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (isChkList) {
          if (trunkScene != null) {
            trunkScene.setCheckedPointsPointSize(pointSize);
          }
        }
        else {
          if (trunkScene != null) {
            trunkScene.setConfirmPointsPointSize(pointSize);
          }
        }
        appMediator.setCheckedConfirmPointSize(isChkList, pointSize);
      }
    });
    pointsSizeBGroup.add(menuItem);
    menuPointsSize.add(menuItem);
  }

  /**
   * Key types 22, 25, 35 and 36 get three information entries, while 34 and 37 get only the first
   * two. Any other key type is logged through Chk.wrt, and an empty menu is returned.
   */
  protected JMenu createFileLf2Menu(final AppMediator appMediator) {
    JMenu infoMenuBar =
        new JMenu("\u60c5\u5831\u30d5\u30a1\u30a4\u30eb");

    switch(AppOpt.getOptKeyType()) {
    case 22:
    case 25:
    case 35:
    case 36:
      LF2MiscAction crzAct = new LF2MiscAction(
          "\u5730\u533a\u5225\u60c5\u5831", appMediator);
      infoMenuBar.add(crzAct);

      LF2MiscAction cntyLfRecAct = new LF2MiscAction(
          "\u56fd\u571f\u8abf\u67fb\u767b\u8a18\u60c5\u5831", appMediator);
      infoMenuBar.add(cntyLfRecAct);

      LF2MiscAction metaAct = new LF2MiscAction(
          "\u30e1\u30bf\u30c7\u30fc\u30bf\u7528\u30ec\u30dd\u30fc\u30c8", appMediator);
      infoMenuBar.add(metaAct);
      break;
    case 34:
    case 37:
      LF2MiscAction crzAct2 = new LF2MiscAction(
          "\u5730\u533a\u5225\u60c5\u5831", appMediator);
      infoMenuBar.add(crzAct2);

      LF2MiscAction cntyLfRecAct2 = new LF2MiscAction(
          "\u56fd\u571f\u8abf\u67fb\u767b\u8a18\u60c5\u5831", appMediator);
      infoMenuBar.add(cntyLfRecAct2);
      break;
    default:
      Chk.wrt("LandMenuBar::createFileLf2Menu unknown");
      break;
    }

    return infoMenuBar;
  }

  /**
   * Key type 13 gets TIN, mesh and DXF-to-shape conversion, while 63 gets mesh and depth CSV
   * conversion. Any other key type returns an empty menu.
   */
  protected JMenu createFloodMenu(final AppMediator appMediator) {
    JMenu toolMenu =
        new JMenu(Lang.select("\u6d78\u6c34\u60f3\u5b9a\u533a\u57df", "Tool"));


    switch(AppOpt.getOptKeyType()) {
    case 13:
      toolMenu.add(new FloodTinAction(appMediator));

      toolMenu.add(new FloodMeshAction(appMediator));

      FloodDxf2ShpAction dxf2ShpAct = new FloodDxf2ShpAction(
          "\u5857\u308a\u3064\u3076\u3057DXF\u21d2\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb", appMediator);
      toolMenu.add(dxf2ShpAct);
      break;
    case 63:
      toolMenu.add(new FloodMeshAction(appMediator));
      toolMenu.add(new FloodDepthCsv2DxfAction(appMediator));
      break;
    default:
      break;
    }
    return toolMenu;
  }

  /**
   * All entries are for key type 17 only, and showRoadCenterMenu has no effect for other key
   * types.
   */
  protected JMenu createNtiShpMenu(boolean showRoadCenterMenu,
      AppMediator appMediator) {
    JMenu infoMenuBar =
        new JMenu("\u96fb\u5b50\u56fd\u571f\u5730\u56f3\u60c5\u5831(NTI)");

    switch(AppOpt.getOptKeyType()) {
    case 17:

      infoMenuBar.add(new NTIToShp0Action(appMediator));
      infoMenuBar.add(new NTIToShp1Action(appMediator));
      infoMenuBar.add(new NTIPreVirtualLineAction(appMediator));
      infoMenuBar.add(new NTISubtractInsideAction(appMediator));

      infoMenuBar.addSeparator();

      
      infoMenuBar.add(new NTIFromFgdShp0Action(appMediator));

      infoMenuBar.add(new NTIFromFgdShp1Action(appMediator));


      infoMenuBar.addSeparator();

      infoMenuBar.add(new NTICheckPolygonRotationAction(appMediator));
      infoMenuBar.add(new NTICheckVirtualLineAction(appMediator));

      infoMenuBar.add(new NTICheck0Action(appMediator));
      infoMenuBar.add(new NTICheck1Action(appMediator));



      infoMenuBar.add(new NTICheckFromFgdXmlAction(appMediator));

      infoMenuBar.addSeparator();

      
      infoMenuBar.add(new NTIFromShp1Action(appMediator));
      
      infoMenuBar.add(new NTICorrectCoordTileAction(appMediator));
      infoMenuBar.add(new NTIDeleteVirtualLineAction(appMediator));
      infoMenuBar.add(new NTIFromShp0Action(appMediator));

      infoMenuBar.addSeparator();

      infoMenuBar.add(new NTICheckDiffNtiAction(appMediator));

      infoMenuBar.add(new NTICheckDiffShpAction(appMediator));

      // The road-centre action gets its own separator so it is only shown when requested.
      if (showRoadCenterMenu) {
        infoMenuBar.addSeparator();
        infoMenuBar.add(new SHPRoadCenterAction(appMediator));
      }
      break;
    default:
      break;
    }

    return infoMenuBar;
  }

  /**
   * Each listed key type gets its own test actions, and any other key type returns an empty menu.
   */
  protected JMenu createTestMenu(final AppMediator appMediator) {
    JMenu testMenu =
        new JMenu(Lang.select("\u30c6\u30b9\u30c8", "Test"));

    switch(AppOpt.getOptKeyType()) {
    case 22:
      LEMConvertFromTiffAction lemConv = new LEMConvertFromTiffAction(appMediator);
      testMenu.add(lemConv);
      break;
    case 24:

      testMenu.add(new ImageFractaleTest0Action(appMediator));

      testMenu.add(new ImageFractaleTest1Action(appMediator));


      break;
    case 38:

      DXFGetDikePolylineAction dikeAction = new DXFGetDikePolylineAction(true, appMediator);
      testMenu.add(dikeAction);
      break;
    default:
      break;
    }

    return testMenu;
  }

}
