/*
 * Builds a Swing options panel for opening CityGML data, with a coordinate system number picker,
 * building toggles for LOD 0, 1 and 2 plus a three-way choice of LOD 2 surfaces, road, land use
 * and relief toggles, and two TIN display toggles. The constructor lays out the controls, fills
 * the coordinate combo box, then loads stored settings through updateIni. updateIni uses a
 * DialogInit keyed by the panel title and action class name to copy values between INI data and
 * each control, in one direction per call. The save and open buttons pick a file and rerun
 * updateIni in write or read mode. Package-private getters expose the current selections, and
 * updateEnabled lets the LOD 2 radio buttons be used only while the LOD 2 checkbox is ticked.
 */
package ixdefen.main.gml.city;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * CityGML表示パネル１
 */
public class CityGmlOpen0Panel extends JPanel {

  private static final long serialVersionUID = 1L;
  //-----------------------------------------------------------------------
  private String   title;
  /**
   * Passed together with title to every DialogInit that updateIni creates.
   */
  private String   classNameAction;
  /**
   * Its state is read from or written to the settings by updateIniForOpen on each updateIni call.
   */
  private JFileChooser jFileChooser;
  /**
   * Used only to supply getLandReport when settings are read from or saved to a chosen file path.
   */
  private AppMediator  appMediator;
  //-----------------------------------------------------------------------
  /**
   * コンストラクタ
   * @param title タイトル
   * @param classNameAction 対象クラス名
   * @param file INIファイル
   * @param jFileChooser JFileChooser
   * @param appMediator AppMediator
   */
  public CityGmlOpen0Panel(String title, String classNameAction, File file,
      JFileChooser jFileChooser, AppMediator appMediator) {
    this.title           = title;
    this.classNameAction = classNameAction;
    this.jFileChooser    = jFileChooser;
    this.appMediator     = appMediator;
    // Field initializers declared below the constructor have already run by this point, so every
    // component referenced in jbInit exists.
    try {
      jbInit();
    } catch (Exception e) {
      // A layout failure is only printed, and construction goes on to fill the combo box and load
      // settings on a partly built panel.
      e.printStackTrace();
    }
    // 平面直角座標系番号を初期化する。
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
    // INIファイルを設定する。
    updateIni(true, file);
  }
  //-----------------------------------------------------------------------
  /** 平面直角座標系番号：選択肢 */
  private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
  /** 建築物表示有無：LOD0 */
  private final JCheckBox jCheckBoxShowLod0 = new JCheckBox();
  /** 建築物表示有無：LOD2 */
  private final JCheckBox jCheckBoxShowLod2 = new JCheckBox();
  /** メインパネル */
  private final JPanel jPanelMain = new JPanel();
  /** 建築物表示LOD2対象：グループ表示 */
  private final ButtonGroup buttonGroupLod2 = new ButtonGroup();
  /** ヘルプ */
  private final JButton jButtonHelp = new JButton("ヘルプ");
  /** 建築物表示有無：LOD1 */
  private final JCheckBox jCheckBoxShowLod1 = new JCheckBox("表示 建築物 LOD 1");
  /** 平面直角座標系番号：パネル */
  private final JPanel jPanelCoordSystemNumber = new JPanel();
  /** 建築物表示有無：パネルLOD0 */
  private final JPanel jPanelShowLod0 = new JPanel();
  /** 建築物表示有無：パネルLOD1 */
  private final JPanel jPanelShowLod1 = new JPanel();
  /** 建築物表示有無：パネルLOD2 */
  private final JPanel jPanelShowLod2 = new JPanel();
  /** 道路表示有無：パネル */
  private final JPanel jPanelShowRoad = new JPanel();
  /** 道路表示有無：道路 */
  private final JCheckBox jCheckBoxShowRoad = new JCheckBox();
  /** 土地利用表示有無：パネル */
  private final JPanel jPanelShowLandUse = new JPanel();
  /** 土地利用表示有無：土地利用 */
  private final JCheckBox jCheckBoxShowLandUse = new JCheckBox();
  /** 起伏表示有無：パネル */
  private final JPanel jPanelReliefFeature = new JPanel();
  /** 起伏表示有無：起伏 */
  private final JCheckBox jCheckBoxShowReleifFeature = new JCheckBox();
  /** 建築物表示LOD2対象：GroundSurfaceのみ */
  private final JRadioButton jRadioButtonLod2GroundSurface = new JRadioButton("GroundSurfaceのみ");
  /** 建築物表示LOD2対象：全て */
  private final JRadioButton jRadioButtonLod2Whole = new JRadioButton("全て");
  /** TIN表示：ポリゴン内面状にTINを生成（面のみ） */
  private final JPanel jPanelShowTinInsidePolygon = new JPanel();
  /** TIN表示：ポリゴン内面状にTINを生成（面のみ）：使用有無 */
  private final JCheckBox jCheckBoxShowTinInsidePolygon = new JCheckBox("表示　Polygon内にTINを発生、表面のみ表示");
  /** 建築物表示LOD2対象：RoofSurfaceのみ */
  private final JRadioButton jRadioButtonLod2RoofSurface = new JRadioButton("RoofSurfaceのみ");
  /** TIN表示：ポリゴン内面状にTINを生成（テクスチャ定義部分のみ） */
  private final JPanel jPanelShowTinTextureMap = new JPanel();
  /** TIN表示：ポリゴン内面状にTINを生成（テクスチャ定義部分のみ）：使用有無 */
  private final JCheckBox jCheckBoxShowTinTextureMap = new JCheckBox("表示　Polygon内にTINを発生、テクスチャ定義部分のみ表示");

  /**
   * 画面初期化
   * @throws Exception 例外
   */
  private void jbInit() throws Exception {
    //---------------------------------------------------------------------
    // メインパネル
    //---------------------------------------------------------------------
    this.setBorder(BorderFactory.createEtchedBorder());
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    jPanelMain.setBorder(BorderFactory.createEtchedBorder());
    this.add(jPanelMain);
    jPanelMain.setLayout(new BorderLayout(0, 0));
    // -------------------------------------------
    // メインパネル：中央
    // -------------------------------------------
    JPanel panel = new JPanel();
    jPanelMain.add(panel, BorderLayout.CENTER);
    // Nine rows, one per option panel: coordinate system, LOD 0, LOD 1, LOD 2, road, land use,
    // relief and the two TIN panels; with rows fixed at 9, a tenth panel would make GridLayout
    // open a second column.
    panel.setLayout(new GridLayout(9, 0, 0, 0));
    // -------------------------------------------
    // メインパネル：中央、平面直角座標系番号
    // -------------------------------------------
    panel.add(jPanelCoordSystemNumber);
    jPanelCoordSystemNumber.setBorder(
      new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
    // -------------------------------------------
    // メインパネル：中央、建築物表示有無 (LOD 0)
    // -------------------------------------------
    jPanelShowLod0.setBorder(
      new TitledBorder(null, "建築物", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panel.add(jPanelShowLod0);
    jPanelShowLod0.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelShowLod0.add(jCheckBoxShowLod0);
    // Toggling LOD 0 triggers the same refresh, although updateEnabled reads only the LOD 2
    // checkbox.
    jCheckBoxShowLod0.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateEnabled();
        }
      });
    // These defaults hold only until updateIni loads stored values at the end of the constructor.
    jCheckBoxShowLod0.setSelected(true);
    jCheckBoxShowLod0.setText("表示 建築物 LOD 0");
    // -------------------------------------------
    // メインパネル：中央、建築物表示有無 (LOD 1)
    // -------------------------------------------
    jPanelShowLod1.setBorder(
      new TitledBorder(null, "建築物", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panel.add(jPanelShowLod1);
    jPanelShowLod1.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelShowLod1.add(jCheckBoxShowLod1);
    jCheckBoxShowLod1.setSelected(true);
    // -------------------------------------------
    // メインパネル：中央、建築物表示有無 (LOD 2)
    // -------------------------------------------
    jPanelShowLod2.setBorder(
      new TitledBorder(null, "建築物", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panel.add(jPanelShowLod2);
    // Four columns hold the LOD 2 checkbox and its three radio buttons in a single row.
    jPanelShowLod2.setLayout(new GridLayout(0, 4, 0, 0));
    jPanelShowLod2.add(jCheckBoxShowLod2);
    jCheckBoxShowLod2.setSelected(true);
    jCheckBoxShowLod2.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateEnabled();
        }
      });
    jCheckBoxShowLod2.setText("表示 建築物 LOD 2");
    // Grouping makes the three choices exclusive, and selecting one deselects the others; Whole is
    // the default.
    buttonGroupLod2.add(jRadioButtonLod2Whole);
    jRadioButtonLod2Whole.setSelected(true);
    jPanelShowLod2.add(jRadioButtonLod2Whole);
    buttonGroupLod2.add(jRadioButtonLod2GroundSurface);
    jPanelShowLod2.add(jRadioButtonLod2GroundSurface);
    buttonGroupLod2.add(jRadioButtonLod2RoofSurface);
    jPanelShowLod2.add(jRadioButtonLod2RoofSurface);
    // -------------------------------------------
    // メインパネル：中央、道路表示有無
    // -------------------------------------------
    jPanelShowRoad.setBorder(
      new TitledBorder(UIManager.getBorder("TitledBorder.border"), "道路", TitledBorder.LEADING, TitledBorder.TOP, null,
          new Color(0, 0, 0)));
    panel.add(jPanelShowRoad);
    jPanelShowRoad.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxShowRoad.setText("表示 道路 LOD 1");
    jCheckBoxShowRoad.setSelected(true);
    jPanelShowRoad.add(jCheckBoxShowRoad);
    // -------------------------------------------
    // メインパネル：中央、土地利用表示有無
    // -------------------------------------------
    jPanelShowLandUse.setBorder(
      new TitledBorder(UIManager.getBorder("TitledBorder.border"), "土地利用", TitledBorder.LEADING, TitledBorder.TOP,
          null, new Color(0, 0, 0)));
    panel.add(jPanelShowLandUse);
    jPanelShowLandUse.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxShowLandUse.setText("表示 土地利用 LOD 1");
    jCheckBoxShowLandUse.setSelected(true);
    jPanelShowLandUse.add(jCheckBoxShowLandUse);
    // -------------------------------------------
    // メインパネル：中央、起伏表示有無
    // -------------------------------------------
    jPanelReliefFeature.setBorder(
      new TitledBorder(UIManager.getBorder("TitledBorder.border"), "起伏 (TIN表示)", TitledBorder.LEADING, TitledBorder.TOP,
          null, new Color(0, 0, 0)));
    panel.add(jPanelReliefFeature);
    jPanelReliefFeature.setLayout(new GridLayout(1, 0, 0, 0));
    jCheckBoxShowReleifFeature.setText("表示 起伏 LOD 1");
    jCheckBoxShowReleifFeature.setSelected(true);
    jPanelReliefFeature.add(jCheckBoxShowReleifFeature);
    //------------------------------------------------------
    // TIN表示：ポリゴン内面状にTINを生成（面のみ）
    //------------------------------------------------------
    jPanelShowTinInsidePolygon.setBorder(
        new TitledBorder(null,
          "TIN表示（建築物、道路、土地利用）",TitledBorder.LEADING, TitledBorder.TOP,
          null, null));
    panel.add(jPanelShowTinInsidePolygon);
    jPanelShowTinInsidePolygon.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelShowTinInsidePolygon.add(jCheckBoxShowTinInsidePolygon);
    //------------------------------------------------------
    // TIN表示：ポリゴン内面状にTINを生成（テクスチャ定義部分のみ）
    //------------------------------------------------------
    jPanelShowTinTextureMap.setBorder(
        new TitledBorder(UIManager.getBorder("TitledBorder.border"),
          "TIN表示（建築物）テクスチャ画像張り付け", TitledBorder.LEADING, TitledBorder.TOP,
          null, new Color(0, 0, 0)));
    panel.add(jPanelShowTinTextureMap);
    jPanelShowTinTextureMap.setLayout(new GridLayout(1, 0, 0, 0));
    jPanelShowTinTextureMap.add(jCheckBoxShowTinTextureMap);
    // -------------------------------------------
    // メインパネル：ボタン
    // -------------------------------------------
    JPanel panel1 = new JPanel();
    jPanelMain.add(panel1, BorderLayout.SOUTH);
    JButton button = new JButton();
    button.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Writes the current control values to a file the user picks.
          processInitSave();
        }
      });
    button.setText("設定を保存");
    panel1.add(button);
    JButton button1 = new JButton();
    button1.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Replaces the control values with those read from a file the user picks.
          processInitOpen();
        }
      });
    button1.setText("設定を開く");
    panel1.add(button1);
    panel1.add(jButtonHelp);
    jButtonHelp.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The key passed here selects which help content DialogHelp shows.
            DialogHelp.processHelp("CityGmlOpen0Panel");
          }
        });
  }

  /**
   * INIファイルを設定する。
   * @param read 読込・書込区分
   * @param file INIファイル
   */
  public void updateIni(boolean read, File file) {
    // A fresh DialogInit is built on every call, so no settings object is kept between reads and
    // writes.
    DialogInit init = new DialogInit(title,classNameAction);
    if (read) {
      // With no file, the no-argument readFile is used; otherwise the absolute path and the land
      // report from appMediator are passed.
      if (file == null) {
        init.readFile();
      } else {
        init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // In read mode the file is loaded before the controls are synced so they receive the loaded
    // values; in write mode the controls are copied first and the file is saved after.
    init.updateIniForOpen(jFileChooser,read);
    // Each key is the field's name; renaming a key means values stored under the old key are no
    // longer loaded into that control.
    init.updateIni(jComboBoxCoordSystemNumber,"jComboBoxCoordSystemNumber",null,read);
    init.updateIni(jCheckBoxShowLod0,"jCheckBoxShowLod0",read);
    init.updateIni(jCheckBoxShowLod1,"jCheckBoxShowLod1",read);
    init.updateIni(jCheckBoxShowLod2,"jCheckBoxShowLod2",read);
    init.updateIni(jRadioButtonLod2Whole,"jRadioButtonLod2Whole",read);
    init.updateIni(jRadioButtonLod2GroundSurface,"jRadioButtonLod2GroundSurface",read);
    init.updateIni(jRadioButtonLod2RoofSurface,"jRadioButtonLod2RoofSurface",read);
    init.updateIni(jCheckBoxShowRoad,"jCheckBoxShowRoad",read);
    init.updateIni(jCheckBoxShowLandUse,"jCheckBoxShowLandUse",read);
    init.updateIni(jCheckBoxShowReleifFeature,"jCheckBoxShowReleifFeature",read);
    init.updateIni(jCheckBoxShowTinInsidePolygon,"jCheckBoxShowTinInsidePolygon",read);
    init.updateIni(jCheckBoxShowTinTextureMap,"jCheckBoxShowTinTextureMap",read);
    // Only write mode saves, and with a null file the no-argument saveFile is used.
    if (!read) {
      if (file == null) {
        init.saveFile();
      } else {
        init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // Setting a checkbox's selection from code does not fire its ActionListener, so the LOD 2
      // radio buttons' enabled state is refreshed here to match the loaded checkbox value.
      updateEnabled();
    }
  }

  /**
   * 使用可否を設定する。
   */
  void updateEnabled() {
    // For example, unticking LOD 2 disables all three radio buttons but keeps their selection, so
    // isLod2Whole can still return true while isShowLod2 returns false.
    boolean flag = jCheckBoxShowLod2.isSelected();
    jRadioButtonLod2Whole.setEnabled(flag); 
    jRadioButtonLod2GroundSurface.setEnabled(flag); 
    jRadioButtonLod2RoofSurface.setEnabled(flag);
  }

  /**
   * 画面初期化
   */
  public void initialize() {
  }

  /**
   * 入力値検証
   * @return true:正常、false:異常
   */
  public boolean checkValid() {
    // No check is made; every input is reported as valid.
    return true;
  }

  /**
   * 平面直角座標系番号を取得する。
   * @return 平面直角座標系番号
   */
  int getCoordSystemNumber() {
    // Converts the zero-based combo index to a one-based number: the first entry gives 1 and the
    // ninth gives 9; with nothing selected the index is -1 and the result is 0.
    return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
  }

  /** 建築物表示有無：LOD0 */
  boolean isShowLod0() {
    // Callers read these getters at the moment they build the display, so the values reflect the
    // controls at that moment.
    return jCheckBoxShowLod0.isSelected();
  }
  /** 建築物表示有無：LOD1 */
  boolean isShowLod1() {
    return jCheckBoxShowLod1.isSelected();
  }
  /** 建築物表示有無：LOD2 */
  boolean isShowLod2() {
    return jCheckBoxShowLod2.isSelected();
  }
  /** 建築物表示LOD2対象：全て  */
  boolean isLod2Whole() {
    // Only one of the three LOD 2 getters can return true, because the radio buttons share a
    // ButtonGroup.
    return jRadioButtonLod2Whole.isSelected();
  }
  /** 建築物表示LOD2対象：GroundSurfaceのみ  */
  boolean isLod2GroundSurface() {
    return jRadioButtonLod2GroundSurface.isSelected();
  }
  /** 建築物表示LOD2対象：RoofSurfaceのみ  */
  boolean isLod2RoofSurface() {
    return jRadioButtonLod2RoofSurface.isSelected();
  }
  /** 道路表示有無 */
  boolean isShowRoad() {
    return jCheckBoxShowRoad.isSelected();
  }
  /** 土地利用表示有無 */
  boolean isShowLandUse() {
    return jCheckBoxShowLandUse.isSelected();
  }
  /** 起伏表示有無 */
  boolean isShowReleifFeature() {
    // Reflects the relief checkbox, whose field name keeps the spelling used in its INI key.
    return jCheckBoxShowReleifFeature.isSelected();
  }
  /** ポリゴン内面状にTINを生成（面のみ）表示有無 */
  boolean isShowTinInsidePolygon() {
    // Reflects the TIN option that shows only the surface when TINs are generated inside polygons.
    return jCheckBoxShowTinInsidePolygon.isSelected();
  }
  /** ポリゴン内面状にTINを生成（テクスチャ定義部分のみ）表示有無 */
  boolean isShowTinTextureMap() {
    // Reflects the TIN option that shows only the texture-defined parts when TINs are generated
    // inside polygons.
    return jCheckBoxShowTinTextureMap.isSelected();
  }

  /** DMからのJPGISとして表示有無（常にfalse） */
  boolean isShowAsJpgisFromDm() {
    // No control on this panel sets this option, so callers always receive false.
    return false;
  }
  /**
   * INIファイルを保存する。
   */
  private void processInitSave() {
    // A null result leaves both the file and the controls untouched.
    File file = DialogInit.getFileSave(title,this);
    if (file != null) {
      updateIni(false,file);
    }
  }

  /**
   * INIファイルを読込む。
   */
  private void processInitOpen() {
    // A null result keeps the current control values.
    File file = DialogInit.getFileOpen(title,this);
    if (file != null) {
      // Reading reloads every control from the chosen file and then refreshes the LOD 2 radio
      // buttons.
      updateIni(true,file);
    }
  }
}
