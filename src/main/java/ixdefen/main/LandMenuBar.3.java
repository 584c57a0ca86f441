package ixdefen.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.cross.CrossMediator;
import ixdefen.main.dm.DMVerticalShiftAction;
import ixdefen.main.kml.KMLSaveReferPointKmlAction;
import ixdefen.main.lod.LODAltiDiffColorAction;
import ixdefen.main.lod.LODAltiDiffFlagAction;
import ixdefen.main.section.SectionMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;

/**
 * Each switch in createViewMenu tests the same AppOpt.getOptKeyType() value. A key type's View
 * menu is therefore made of the items from every switch that lists it, in switch order, and moving
 * a switch moves its items.
 */
public class LandMenuBar extends JMenuBar {

  /**
   * 「表示」メニューを作成する
   */
  protected JMenu createViewMenu(boolean matrixInfo, boolean demo, final AppMediator appMediator) {
    JMenu menuView = new JMenu(Lang.select("表示", "View"));
    // For key types 13 and 15 the coordinate-system item is the first entry.
    switch (AppOpt.getOptKeyType()) {
      case 13:
      case 15:
        menuView.add(new CoordSystemXYAction(appMediator));
        break;
    }

    // 鉛直表示メニューを作成するかどうか
    boolean flagRotationMenu = false;
    // Every key type gets the 鉛直表示 item except those listed here, which leave the flag false.
    switch (AppOpt.getOptKeyType()) {
      case 2:
      case 22:
      case 23:
      case 24:
      case 25:
      case 35:
      case 44:
      case 45:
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
        break;
      default:
        flagRotationMenu = true;
        break;
    }

    // 垂直シフト表示メニュー
    switch (AppOpt.getOptKeyType()) {
      case 4:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 17:
      case 18:
      case 21:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 42:
      case 44:
      case 45:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 62: {
        // Only key types 9 to 13 get the DM vertical-shift item, placed between -1m and 全解除.
        boolean flagDMCAM = false;
        switch (AppOpt.getOptKeyType()) {
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
            flagDMCAM = true;
            break;
        }

        {
          JMenu menuVerticalShift = new JMenu("垂直シフト表示");

          // Shifts are in metres. Each item adds its step to the current shift rather than setting
          // it, so repeated clicks accumulate.
          JMenuItem mnVS1cmUp = new JMenuItem("+1cm");
          mnVS1cmUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(0.01);  // 1cm
            }
          });
          menuVerticalShift.add(mnVS1cmUp);

          JMenuItem mnVS1cmDn = new JMenuItem("-1cm");
          mnVS1cmDn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(-0.01);  // -1cm
            }
          });
          menuVerticalShift.add(mnVS1cmDn);

          JMenuItem mnVS10cmUp = new JMenuItem("+10cm");
          mnVS10cmUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(0.1);  // 10cm
            }
          });
          menuVerticalShift.add(mnVS10cmUp);

          JMenuItem mnVS10cmDn = new JMenuItem("-10cm");
          mnVS10cmDn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(-0.1);  // -10cm
            }
          });
          menuVerticalShift.add(mnVS10cmDn);

          JMenuItem mnVS1mUp = new JMenuItem("+1m");
          mnVS1mUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(1.0);  // 1m
            }
          });
          menuVerticalShift.add(mnVS1mUp);

          JMenuItem mnVS1mDn = new JMenuItem("-1m");
          mnVS1mDn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(-1.0);  // -1m
            }
          });
          menuVerticalShift.add(mnVS1mDn);

          if (flagDMCAM == true) {
            menuVerticalShift.add(new DMVerticalShiftAction(appMediator));
          }

          JMenuItem mnVSClear = new JMenuItem("全解除");
          mnVSClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              // Clearing comes before updateInfo so the redraw shows the shift already removed.
              appMediator.clearUpShift();  // 垂直シフトデータの解除初期化
              appMediator.getSelectManager().updateInfo();  // 3D画面の再表示
            }
          });
          menuVerticalShift.add(mnVSClear);

          menuView.add(menuVerticalShift);
        }
        break;
      }
    }

    // Default View is left out only for these key types.
    switch (AppOpt.getOptKeyType()) {
      case 22:
      case 24:
      case 25:
      case 35:
      case 64:
        break;
      default: {
        JMenuItem mnDefaultView = new JMenuItem(
            Lang.select("デフォルト表示", "Default View"));
        mnDefaultView.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
            appMediator.resetViewDefault(0);
          }
        });
        menuView.add(mnDefaultView);
        break;
      }
    }

    if (flagRotationMenu == true) {
      JMenuItem mnRotation = new JMenuItem("鉛直表示");
      mnRotation.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          appMediator.resetRotation();  // 地山回転角度リセット
        }
      });
      menuView.add(mnRotation);
    }

    // Kept for the listeners, where this would refer to the anonymous listener, to parent the
    // colour dialogs.
    final LandMenuBar bar = this;
    JMenuItem mnBackgroundColor = new JMenuItem(
        Lang.select("背景色...", "Background Color..."));
    mnBackgroundColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        TrunkScene trunkScene = appMediator.getTrunkScene();
        int idxWindow = appMediator.getPanelIndex(-1);
        Map2DPanel map2DPanel = appMediator.getMap2DPanel(idxWindow);

        // The 3D background is edited only when a scene exists and the 3D view is showing.
        // Otherwise the current window's 2D panel is used, and if neither applies the item does
        // nothing.
        if (trunkScene != null && appMediator.isView3D()) {
          Background background = trunkScene.getBackgroundNode();
          Color3f color3f = new Color3f();
          background.getColor(color3f);
          // color3f is read from the background, handed to chooseColor and then written back, so
          // the background takes whatever value chooseColor leaves in it.
          LandMenuBar.chooseColor(color3f, bar);
          background.setColor(color3f);

          // The cross view always gets the new colour; the section view gets it only for key types
          // 51 and 52.
          CrossMediator.setBackground(color3f.get());

          switch (AppOpt.getOptKeyType()) {
            case 51:
            case 52:
              SectionMediator.setBackground(color3f.get());
              break;
          }
        } else if (map2DPanel != null) {
          Color color = map2DPanel.getBackgroundColor();
          color = JColorChooser.showDialog(
              LandMenuBar.this, "Color Chooser", color);
          // showDialog returns null when the dialog is cancelled, and the panel then keeps its
          // colour.
          if (color != null) {
            map2DPanel.setBackgroundColor(color);
          }
        }
      }
    });
    menuView.add(mnBackgroundColor);

    boolean flagLightEnableExec = false;
    switch (AppOpt.getOptKeyType()) {
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 10:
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
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 38:
      case 39:
      case 40:
      case 43:
      case 46:
      case 47:
      case 49:
      case 51:
      case 52:
      case 56:
        flagLightEnableExec = true;
        break;
      // Key type 6 switches the directional light off while the menu is built and gets no light
      // items, so this menu cannot turn it back on. getTrunkScene() must already return a scene
      // here; a null would throw.
      case 6: {
        TrunkScene trunkScene = appMediator.getTrunkScene();
        DirectionalLight directionalLight = trunkScene.getDirectionalLight();
        directionalLight.setEnable(false);
        break;
      }
      default:
        flagLightEnableExec = false;
        break;
    }
    if (flagLightEnableExec == true) {
      // For these key types the scene must exist when the menu is built; a null scene throws here.
      TrunkScene trunkScene = appMediator.getTrunkScene();
      // These listeners keep the light objects fetched now and do not look up the scene again on
      // each click. The direction and elevation items, by contrast, call getTrunkScene() at click
      // time.
      final AmbientLight ambientLight = trunkScene.getAmbientLight();

      // Both checkboxes start ticked, and each click sets the light from the box's new state. The
      // ticks match the lights only if the lights begin enabled.
      JCheckBoxMenuItem mnAmbientLightEnable = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
      mnAmbientLightEnable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) ev.getSource();
          ambientLight.setEnable(menuItem.getState());
        }
      });
      menuView.add(mnAmbientLightEnable);

      JMenuItem mnAmbientLightColor = new JMenuItem("環境光色...");
      mnAmbientLightColor.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          Color3f color3f = new Color3f();
          ambientLight.getColor(color3f);

          chooseColor(color3f, bar);

          ambientLight.setColor(color3f);
        }
      });
      menuView.add(mnAmbientLightColor);

      TrunkScene trunkScene1 = appMediator.getTrunkScene();
      final DirectionalLight directionalLight = trunkScene1.getDirectionalLight();

      JCheckBoxMenuItem mnDirectionalLightEnable = new JCheckBoxMenuItem("平行光(ON/OFF)", true);
      mnDirectionalLightEnable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) ev.getSource();
          directionalLight.setEnable(menuItem.getState());
        }
      });
      menuView.add(mnDirectionalLightEnable);

      JMenuItem mnDirectionalLightColor = new JMenuItem("平行光色...");
      mnDirectionalLightColor.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          Color3f color3f = new Color3f();
          directionalLight.getColor(color3f);

          chooseColor(color3f, bar);

          directionalLight.setColor(color3f);
        }
      });
      menuView.add(mnDirectionalLightColor);

      JMenu mnDirectionalLightDirection = createDirectionalLightDirectionMain(appMediator);
      menuView.add(mnDirectionalLightDirection);

      JMenu mnDirectionalLightElevation = createDirectionalLightElevationMain(appMediator);
      menuView.add(mnDirectionalLightElevation);
    }

    // Key types in the first group get both point-size submenus (argument true and false). The
    // second group gets only the one built with true.
    switch (AppOpt.getOptKeyType()) {
      case 3:
      case 7:
      case 9:
      case 11:
      case 36:
      case 42:
      case 48:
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
      case 63: {
        JMenu mnPointsSize1 = createCheckedPointsSizeMain(true, appMediator);
        menuView.add(mnPointsSize1);
        JMenu mnPointsSize2 = createCheckedPointsSizeMain(false, appMediator);
        menuView.add(mnPointsSize2);
        break;
      }
      case 4:
      case 10:
      case 12:
      case 13:
      case 34:
      case 37:
      case 41:
      case 46:
      case 49:
        JMenu mnPointsSize1 = createCheckedPointsSizeMain(true, appMediator);
        menuView.add(mnPointsSize1);
        break;
    }

    // Most cases add the same save and open pair. Type 18 adds them only when matrixInfo is true,
    // and types 9 and 11 put a separator first and then add the KML and sheet items. Type 38 adds
    // the scale bar first and the KML item after.
    switch (AppOpt.getOptKeyType()) {
      case 3: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 5:
      case 7: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 6: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 8: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 9:
      case 11: {
        menuView.addSeparator();
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        menuView.add(new KMLSaveReferPointKmlAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;
      }
      case 15: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 16:
      case 31:
      case 32:
      case 33: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 18: {
        if (matrixInfo == true) {
          MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
          menuView.add(action1);
          MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
          menuView.add(action2);
        }
        break;
      }
      case 38: {
        menuView.add(appMediator.getAction("ScaleBarAction"));

        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        menuView.add(new KMLSaveReferPointKmlAction(appMediator));
        break;
      }
      case 59: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 62: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
    }

    // ViewSettingAction is added for every key type except those in the empty case below, since
    // default adds it too.
    switch (AppOpt.getOptKeyType()) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 34:
      case 36:
      case 37:
      case 41:
      case 43:
      case 46:
      case 47:
      case 48:
      case 49: {
        menuView.add(new ViewSettingAction(appMediator));
        break;
      }
      case 6:
      case 22:
      case 23:
      case 24:
      case 25:
      case 35:
      case 39:
      case 61:
      case 64:
        break;

      case 7:
      case 38:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.addSeparator();
        menuView.add(new LODAltiDiffColorAction(appMediator));
        menuView.add(new LODAltiDiffFlagAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;

      case 15: {
        menuView.add(new ViewSettingAction(appMediator));
        break;
      }
      case 16:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;

      case 33:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;

      case 51:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.add(new MapLevelSettingAction(appMediator));
        break;

      default:
        menuView.add(new ViewSettingAction(appMediator));
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 15: {
        // TIN傾斜色表示変更(全点)
        menuView.add(new TINSlopeType2Action(appMediator));
        break;
      }
      case 43: {
        BLViewAction action = new BLViewAction(appMediator);
        menuView.add(action);
        break;
      }
      case 59: {
        // TIN傾斜色表示変更(全点)
        menuView.add(new TINSlopeType2Action(appMediator));
        break;
      }
      case 64: {
        DisplayRectInfoAction action = new DisplayRectInfoAction(appMediator);
        menuView.add(action);
        break;
      }
    } // switch (AppOpt.getOptKeyType())

    // The demo item is always the last entry.
    if (demo == true) {
      Chk.wrt("LandMenuBar::createViewMenu demo AutoViewAction");
      AutoViewAction action = new AutoViewAction(appMediator);
      menuView.add(action);
    }

    return menuView;
  }

  /**
   * 「平行光方向」メニューを作成する
   */
  static JMenu createDirectionalLightDirectionMain(
      final AppMediator appMediator) {
    // Eight compass points 45° apart, listed clockwise from north-west, with 0° as east and 90° as
    // north. The button group keeps only one selected.
    JMenu menuMain = new JMenu("平行光方向");
    ButtonGroup buttonGroup = new ButtonGroup();

    double degree;
    // Passing true only shows north-west as selected. Building the item runs no listener, so the
    // light direction stays as the scene has it until a choice is clicked.
    degree = 135.0;
    createDirectionalLightDirectionSub(
        "北西", degree, true, menuMain, buttonGroup, appMediator);

    degree = 90.0;
    createDirectionalLightDirectionSub(
        "北", degree, false, menuMain, buttonGroup, appMediator);

    degree = 45.0;
    createDirectionalLightDirectionSub(
        "北東", degree, false, menuMain, buttonGroup, appMediator);

    degree = 0.0;
    createDirectionalLightDirectionSub(
        "東", degree, false, menuMain, buttonGroup, appMediator);

    degree = -45.0;
    createDirectionalLightDirectionSub(
        "南東", degree, false, menuMain, buttonGroup, appMediator);

    degree = -90.0;
    createDirectionalLightDirectionSub(
        "南", degree, false, menuMain, buttonGroup, appMediator);

    degree = -135.0;
    createDirectionalLightDirectionSub(
        "南西", degree, false, menuMain, buttonGroup, appMediator);

    // West is given as -180 rather than 180. After the +180 shift it becomes 0°, which cosine and
    // sine treat the same as 360°.
    degree = -180.0;
    createDirectionalLightDirectionSub(
        "西", degree, false, menuMain, buttonGroup, appMediator);

    return menuMain;
  }

  /** 「平行光方向」メニュー子を作成する */
  private static void createDirectionalLightDirectionSub(
      String title, final double degree, boolean f,
      JMenu menuMain, ButtonGroup buttonGroup,
      final AppMediator appMediator) {
    final JRadioButtonMenuItem radioButton
        = new JRadioButtonMenuItem(title, f);
    radioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Adding 180° turns the labelled side into the direction the light travels, away from that
        // side. North-west (135°) becomes 315°, so x = √2·cos 315° = 1 and y = √2·sin 315° = -1,
        // giving (1, -1). North (90°) gives about (0, -1.414). Angles count anticlockwise from
        // east.
        double radian = (degree + 180.0) * Math.PI / 180.0;
        // The √2 radius makes each axis of a diagonal choice exactly ±1. Every choice has the same
        // horizontal length √2.
        double r = Math.sqrt(2.0);
        double x = r * Math.cos(radian);
        double y = r * Math.sin(radian);
        appMediator.getTrunkScene().setDirectionalLightDirection(x, y);
      }
    });
    buttonGroup.add(radioButton);
    menuMain.add(radioButton);
  }

  /**
   * 「平行光仰角」メニューを作成する
   */
  static JMenu createDirectionalLightElevationMain(
      final AppMediator appMediator) {
    // Six elevations from 80° down to 30° in 10° steps, with the button group allowing one at a
    // time.
    JMenu menuMain = new JMenu("平行光仰角");
    ButtonGroup buttonGroup = new ButtonGroup();

    double degree;
    degree = 80.0;
    createDirectionalLightElevationSub(
        "80度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 70.0;
    createDirectionalLightElevationSub(
        "70度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 60.0;
    // As with direction, marking 60° selected does not call setDirectionalLightElevation.
    createDirectionalLightElevationSub(
        "60度", degree, true, menuMain, buttonGroup, appMediator);

    degree = 50.0;
    createDirectionalLightElevationSub(
        "50度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 40.0;
    createDirectionalLightElevationSub(
        "40度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 30.0;
    createDirectionalLightElevationSub(
        "30度", degree, false, menuMain, buttonGroup, appMediator);

    return menuMain;
  }

    /** 「平行光仰角」メニュー子を作成する */
  private static void createDirectionalLightElevationSub(
      String title, final double degree, boolean f,
      JMenu menuMain, ButtonGroup buttonGroup, 
      final AppMediator appMediator) {
    final JRadioButtonMenuItem radioButton
        = new JRadioButtonMenuItem(title, f);
    radioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // The elevation is passed on in degrees, unconverted. Direction, by contrast, is turned
        // into an x, y vector.
        appMediator.getTrunkScene().setDirectionalLightElevation(degree);
      }
    });
    buttonGroup.add(radioButton);
    menuMain.add(radioButton);
  }

}
