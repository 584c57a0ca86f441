/*
 * Builds the main Swing menu bar and wires each item to an action or listener that works through
 * the shared AppMediator. initialize stores the mediator, appends the file, edit, view, tool, TIN
 * and help menus, then the 目的 radio menu, and selects its 標準 entry. The 変換 menus after 目的 are not
 * built directly. processMenuChanged0 queues processMenuChanged1 on the event dispatch thread,
 * which removes every menu past index MENU_INDEX_HELP and appends the menus for the chosen
 * purpose. Choosing 標準 again repeats that rebuild, so those menus are replaced rather than added a
 * second time.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import ixdefen.main.cross.CrossMediator;
import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM1ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFQueryPolylineAction;
import ixdefen.main.dxf.DXFQueryTextAction;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFReadRectAction;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.gsi.tile.GSITileElevOpen0Action;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.jpg.JPGExifListupInformation0Action;
import ixdefen.main.jpg.JPGExifToJpg0Action;
import ixdefen.main.jpg.JPGExifToKml1Action;
import ixdefen.main.jpg.JPGExifToLas0Action;
import ixdefen.main.kml.KMLFromWorldFile0Action;
import ixdefen.main.kml.KMLRead0Action;
import ixdefen.main.kml.KMLToKmlOneFile0Action;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.las.LASToImage04Action;
import ixdefen.main.section.SectionMediator;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.main.tin.TINReadAction;
import ixdefen.main.tin.TINReadSheetAction;
import ixdefen.main.tin.TINTxtOpen0Action;
import ixdefen.main.tin.TINTxtReadInCircleAction;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Lang;
import ixdefen.util.RunEnvironment;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;

/** メインのメニューバーのクラス。
  *
  */
public class LandMenuBarSE_1{

  // ------------------------------------------------------------------------------

  /** constructor.
   */
  public LandMenuBarSE_1(){
  }

  // ------------------------------------------------------------------------------

  /** 初期化
   */
  public final void initialize(JMenuBar bar, boolean is_developing, AppMediator argMediator){

    // Must be set before any add method runs, because they pass myMediator to every action and
    // add0002Edit and add0003View call it while building.
    myMediator = argMediator;

    //  メインメニュー
    add0001FileMenu(bar, is_developing);
    // The call order fixes each menu's index. On a bar that starts empty, the file to help menus
    // take indexes 0 to 5.
    add0002Edit(bar);
    add0003View(bar);
    add0004Tool(bar);
    add0005Tin(bar);
    add0006Help(bar);

    // Added after the help menu so that, on an empty bar, 目的 sits at index 6, the last index
    // processMenuChanged1 keeps.
    JRadioButtonMenuItem[] item = add0000Select(bar, is_developing);
    // Relies on add0000Select having set purpos_index_00_standard to 0. Before that call it is -1,
    // and indexing with it would throw ArrayIndexOutOfBoundsException.
    item[purpos_index_00_standard].setSelected(true);

    //  サブメニュー
    String menu_name = SELECT_MENU_00_STANDART;
    // Returns at once; the 変換 menus are built on the event dispatch thread and may appear after
    // initialize has returned.
    processMenuChanged0(menu_name, bar, is_developing);

  }

  // ------------------------------------------------------------------------------
  private static final String PREFIX_LICENSE_OK = "＋";
  /**
   * Prefix strings put in front of a purpose label. The 標準 item uses PREFIX_LICENSE_OK.
   */
  private static final String PREFIX_LICENSE_NO = "￤";
  /**
   * Used both as the radio item's label suffix and as the key that processMenuChanged1 compares
   * against to decide which menus to build.
   */
  private static final String SELECT_MENU_00_STANDART  = "標準";

  /**
   * Highest menu index that processMenuChanged1 keeps. If the bar is empty when initialize is
   * called, this is the 目的 menu, so only the purpose-specific menus after it are rebuilt.
   */
  private static final int MENU_INDEX_HELP = 6;

  /**
   * Holds -1 until add0000Select stores the position of the 標準 radio item in the array it returns.
   */
  private  int purpos_index_00_standard = -1;

  private AppMediator myMediator;

  // ------------------------------------------------------------------------------

  //  ファイルメニュー
  private void add0001FileMenu(final JMenuBar bar, final boolean is_developing){

    JMenu subMenu;
    //  ファイル
    subMenu = new JMenu("ファイル");

   JMenu subSubMenu;

    //  開く
    subSubMenu = new JMenu("開く 地理院標高タイル");
    // On runtimes where the version check fails, the tile-open actions are not added at all. The
    // submenu instead holds a single help item.
    if (RunEnvironment.isJavaVersionOver8()){
      subSubMenu.add(new GSITileElevOpen0Action("開く 地理院標高タイル 1", myMediator));
      subSubMenu.add(new GSITileElevOpen0Action("開く 地理院標高タイル 2", myMediator));
      subSubMenu.add(new GSITileElevOpen0Action("開く 地理院標高タイル 3", myMediator));
    } else{
      // Fallback item that opens the help page keyed "GSITileElevOpen0Dialog" in place of the
      // three open entries.
      final JMenuItem m = new JMenuItem("ヘルプ");
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        DialogHelp.processHelp("GSITileElevOpen0Dialog");
    }});
    subSubMenu.add(m);
    }
    subMenu.add(subSubMenu);

    subMenu.addSeparator();

    subSubMenu = new JMenu("開く LAS(.las)");
    subSubMenu.add(new LASOpenPart0Action("開く LAS(.las) 1", myMediator));
    subSubMenu.add(new LASOpenPart0Action("開く LAS(.las) 2", myMediator));
    subSubMenu.add(new LASOpenPart0Action("開く LAS(.las) 3", myMediator));
    subMenu.add(subSubMenu);

    //  中規模データ DEM
    subSubMenu = new JMenu("開く DEM(.csv,.txt)");
    subSubMenu.add(new DEM0ReadAction("開く DEM(中規模データ) 1", myMediator));
    subSubMenu.add(new DEM0ReadAction("開く DEM(中規模データ) 2", myMediator));
    subSubMenu.add(new DEM0ReadAction("開く DEM(中規模データ) 3", myMediator));
    subSubMenu.add(new DEM2ReadAction("開く DEMファイル", myMediator));

    subSubMenu.add(new DEM1ReadAction(myMediator));
    subMenu.add(subSubMenu);

    //  SHPファイル
    subSubMenu = new JMenu("開く シェープファイル");
    // is_developing is passed through to every shapefile reader here; this class does not use it
    // itself.
    subSubMenu.add(new SHPReadAction("開く シェープファイル 1", myMediator, is_developing));
    subSubMenu.add(new SHPReadAction("開く シェープファイル 2", myMediator, is_developing));
    subSubMenu.add(new SHPReadAction("開く シェープファイル 3", myMediator, is_developing));
    subSubMenu.add(new SHPReadAction("開く シェープ(範囲指定)", myMediator, is_developing));
    subMenu.add(subSubMenu);

    //  DXF
    subSubMenu = new JMenu("開く DXF");
    subSubMenu.add(new DXFReadAction("開く DXF", myMediator));
    subSubMenu.add(new DXFReadRectAction(myMediator));
    subSubMenu.add(new TINReadAction("開く DXF(3DFACE,SOLID)", myMediator));
    subMenu.add(subSubMenu);

    //  KMLファイル
    subSubMenu = new JMenu("開く KML(.kml .kmz)");
    subSubMenu.add(new KMLRead0Action("開く KML(.kml .kmz) 1", myMediator));
    subSubMenu.add(new KMLRead0Action("開く KML(.kml .kmz) 2", myMediator));
    subSubMenu.add(new KMLRead0Action("開く KML(.kml .kmz) 3", myMediator));
    subMenu.add(subSubMenu);

    subMenu.addSeparator();

    //  TINの例
    subSubMenu = new JMenu("開く TIN(.txt)");
    subSubMenu.add(new TINReadAction("開く TIN(.txt)", myMediator));
    subSubMenu.add(new TINTxtOpen0Action("開く TIN(.txt) 半透明表示", myMediator));
    subSubMenu.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭", myMediator));
    subSubMenu.add(new TINTxtReadInCircleAction(myMediator));
    subMenu.add(subSubMenu);

    subMenu.addSeparator();

    //  オルソ画像 + EXIF
    subMenu.add(new ImageReadTiffAction("開く オルソ(2D表示)", myMediator));
    subMenu.add(new ImageReadPictureExifAction("開く 写真Exif", myMediator));
    subMenu.add(new SnapshotAction("スナップショット", myMediator));

    subMenu.addSeparator();

    //  終了
    JMenuItem jmi = new JMenuItem(Lang.select("終了", "End"));
    // Leaves shutdown to the mediator; this class keeps no state that needs releasing.
    jmi.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
      myMediator.exitApplication();
    }});
    subMenu.add(jmi);

    bar.add(subMenu);

  }

  //  編集メニュー
  private void add0002Edit(final JMenuBar bar){
    JMenu subMenu = new JMenu("編集");
    // The undo and redo items use actions the mediator looks up by name, not actions created here.
    subMenu.add(myMediator.getAction("UndoLastAction"));
    subMenu.add(myMediator.getAction("RedoLastAction"));
    bar.add(subMenu);
  }

  // ------------------------------------------------------------------------------

  //  表示メニュー
  private void add0003View(final JMenuBar bar){
    JMenu subMenu = new JMenu("表示");
    {
      JMenuItem m = new JMenuItem(Lang.select("デフォルト表示", "Default View"));
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        myMediator.resetViewDefault(0);
      }});
      subMenu.add(m);
    }
    {
      JMenuItem m = new JMenuItem("鉛直表示");
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        myMediator.resetRotation();
      }});
      subMenu.add(m);
    }

    {
      JMenuItem m = new JMenuItem(Lang.select("背景色...", "Background Color..."));
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        Color3f c = new Color3f();
        // The background node is read each time the item is clicked, unlike the lights below,
        // which are fetched once when the menu is built.
        Background b = myMediator.getTrunkScene().getBackgroundNode();
        b.getColor(c);
        // Only when chooseColor returns true is the new colour applied. It then goes to the 3D
        // background, the 2D map panel, and the section and cross views, keeping all views the
        // same colour.
        if (LandMenuBar.chooseColor(c, bar)){
          // Color3f components are passed to the float Color constructor, which accepts values
          // from 0 to 1. For example, (0.5, 0.5, 0.5) gives mid grey.
          Color clr_java = new Color(c.x, c.y, c.z);
          b.setColor(c);
          // The index the mediator returns for -1 selects which 2D map panel receives the colour.
          int map_id = myMediator.getPanelIndex(-1);
          myMediator.getMap2DPanel(map_id).setBackgroundColor(clr_java);
          SectionMediator.setBackground(clr_java);
          CrossMediator.setBackground(clr_java);
        }
      }});
      subMenu.add(m);
    }

    // Fetched once here; the check-box and colour listeners below capture this reference rather
    // than asking the scene again.
    AmbientLight ambient_light = myMediator.getTrunkScene().getAmbientLight();

    {
      // Starts checked. Each toggle sets the light's enable flag to the item's new state, so the
      // check mark and the light stay in step.
      JCheckBoxMenuItem m = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)e.getSource();
        ambient_light.setEnable(jcb.getState());
      }});
      subMenu.add(m);
    }

    {
      JMenuItem m = new JMenuItem("環境光色...");
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        Color3f c = new Color3f();
        ambient_light.getColor(c);
        // The return value is not checked. c is written back to the light after the call, with
        // whatever values it holds once chooseColor returns.
        LandMenuBar.chooseColor(c, bar);
        ambient_light.setColor(c);
      }});
      subMenu.add(m);
    }

    // Captured the same way as the ambient light, for use by the two listeners that follow.
    DirectionalLight directional_light = myMediator.getTrunkScene().getDirectionalLight();
    {
      JCheckBoxMenuItem m = new JCheckBoxMenuItem("平行光(ON/OFF)", true);
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)e.getSource();
        directional_light.setEnable(jcb.getState());
      }});
      subMenu.add(m);
    }

    {
      JMenuItem m = new JMenuItem("平行光色...");
      m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
        Color3f c = new Color3f();
        directional_light.getColor(c);
        LandMenuBar.chooseColor(c, bar);
        directional_light.setColor(c);
      }});
      subMenu.add(m);
    }

    // These four items come from LandMenuBar factory methods. createCheckedPointsSizeMain is
    // called twice, once with true and once with false.
    subMenu.add(LandMenuBar.createDirectionalLightDirectionMain(myMediator));
    subMenu.add(LandMenuBar.createDirectionalLightElevationMain(myMediator));
    subMenu.add(LandMenuBar.createCheckedPointsSizeMain(true, myMediator));
    subMenu.add(LandMenuBar.createCheckedPointsSizeMain(false, myMediator));

    subMenu.add(new ViewSettingAction(myMediator));

    subMenu.addSeparator();
    // The two items share one action class and differ only in their label.
    subMenu.add(new MatrixInfoAction("視線情報保存", myMediator));
    subMenu.add(new MatrixInfoAction("視線情報開く", myMediator));
    bar.add(subMenu);
  }

  // ------------------------------------------------------------------------------

  //  ツールメニュー
  private void add0004Tool(final JMenuBar bar){

    JMenu subMenu;

    //  ツール
    subMenu = new JMenu("ツール");
    subMenu.add(new SHPQueryValueAction("SHP シェープリストアップ", myMediator));
    subMenu.add(new DXFQueryCheckAction("DXF エンティティをリストアップ", myMediator));
    subMenu.add(new DXFQueryPolylineAction("DXF ポリラインをリストアップ", myMediator));
    subMenu.add(new DXFQueryTextAction("DXF テキストをリストアップ", myMediator));
    bar.add(subMenu);

  }

  //  TINメニュー
  private void add0005Tin(final JMenuBar bar){
    JMenu subMenu = new JMenu("TIN");
    subMenu.add(new SHPTinCreateAction(myMediator));
    subMenu.add(new DXFTinCreateAction(myMediator));
    subMenu.addSeparator();
    subMenu.add(new TINCheckAction(myMediator));
    bar.add(subMenu);
  }

  //  ヘルプ
  private void add0006Help(final JMenuBar bar){

    JMenu jm = new JMenu("ヘルプ");
    jm.add(new HelpBrowserSettingAction(myMediator));

    JMenuItem m = new JMenuItem(Lang.select("疑似オルソ変換ツールについて", "About..."));
    m.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
      DialogHelp.processHelp("WelraTro3D-SE-1-manual");
    }});
    jm.add(m);
    bar.add(jm);
  }

  // ------------------------------------------------------------------------------

  /** 選択ボタングループ
   */
  private JRadioButtonMenuItem[] add0000Select(final JMenuBar bar,
             final boolean is_developing){

    //  選択メニュー（最終の目的によって選択する）
    JMenu subMenu = new JMenu("目的");
    // White background and blue text set the purpose menu apart from the ordinary menus.
    subMenu.setBackground(Color.WHITE);
    subMenu.setForeground(Color.BLUE);
    ButtonGroup group = new ButtonGroup();

    // Sized for exactly one purpose. idx starts at -1 and is pre-incremented, so 標準 lands at index
    // 0; adding a purpose means growing this array and repeating the idx++ pattern.
    JRadioButtonMenuItem[] where_radio = new JRadioButtonMenuItem[1];

    int idx = -1;
        //  標準
    idx++; where_radio[idx] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_00_STANDART, true);
    // Choosing this item, even when it is already selected, queues a full rebuild of the menus
    // after 目的.
    where_radio[idx].addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
      processMenuChanged0(SELECT_MENU_00_STANDART, bar, is_developing);
    }});

    // Putting the item in the ButtonGroup makes it mutually exclusive with any other purpose item
    // added to the same group.
    group.add(where_radio[idx]); subMenu.add(where_radio[idx]);

    // Records idx so that initialize can select this item through the returned array.
    purpos_index_00_standard = idx;

    bar.add(subMenu);

    return where_radio;
  }

  // ------------------------------------------------------------------------------

  /** 変換機能のメニュー
   */
  private void add0010Standard(final JMenuBar bar){

    JMenu subMenu;

      // Appends five 変換 menus at the end of the bar. If the bar started empty, they take indexes 7
      // to 11. Every action here receives true as its flag argument.
      subMenu = new JMenu("変換1");
      subMenu.add(new JPGExifToJpg0Action("疑似オルソ作成(DEMなし)", true, myMediator));
      bar.add(subMenu);

      subMenu = new JMenu("変換2");
      subMenu.add(new FGDDem2XyTinAction("DEMデータ作成", true, myMediator));
      subMenu.add(new JPGExifToLas0Action("疑似オルソ作成(DEMあり)", true, myMediator));
      bar.add(subMenu);

      subMenu = new JMenu("変換3");
      subMenu.add(new KMLFromWorldFile0Action(true, myMediator));
      subMenu.add(new JPGExifListupInformation0Action("EXIF情報", true, myMediator));
      subMenu.add(new LASToImage04Action("LAS→画像へ変換", true, myMediator));
      bar.add(subMenu);

      subMenu = new JMenu("変換4");
      subMenu.add(new JPGExifToKml1Action("俯角推定", true, myMediator));
      bar.add(subMenu);

      subMenu = new JMenu("変換5");
      subMenu.add(new KMLToKmlOneFile0Action(true, myMediator));
      bar.add(subMenu);
  }

//---------------------------------------------------------------------------

  //  選択メニュー
  private void processMenuChanged0(final String menu_name, final JMenuBar bar, final boolean is_developing){
    // Each change of purpose queues a rebuild of the menus after 目的 on the event dispatch thread.
    Runnable runThread = new Runnable() {public void run(){ processMenuChanged1(menu_name, bar, is_developing);}};
    SwingUtilities.invokeLater(runThread);
  }

  //  選択メニュー
  private void processMenuChanged1(final String menu_name, final JMenuBar bar, final boolean is_developing) {

    // Counted before any removal, so the loop below starts from the last menu currently present.
    int m_index = bar.getMenuCount();

    //  サブメニュー（ヘルプより後ろのメニューを削除）
    if (m_index > MENU_INDEX_HELP+1){
      // Removes from the highest index downward, so each removal leaves the lower indexes
      // unchanged. With 12 menus, i runs from 11 to 7 and removes five; with exactly 7 the
      // condition above skips the loop.
      for (int i=(m_index-1); i>MENU_INDEX_HELP; i--){
        bar.remove(bar.getMenu(i));
      }
    }

    // A compareTo result of 0 means the strings are equal. Any other name leaves only the menus up
    // to index MENU_INDEX_HELP.
    if (menu_name.compareTo(SELECT_MENU_00_STANDART) == 0){
      add0010Standard(bar);
    }

    // After menus are removed and added, the bar must be laid out and repainted, or the old menus
    // may stay on screen.
    bar.validate();
    bar.repaint();
  }

  // ------------------------------------------------------------------------------

}
