package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import ixdefen.main.csv.CSVToSheetInfo0Action;
import ixdefen.main.fgd.FGDDem2XyGc5Action;
import ixdefen.main.gc5.GC5CreateFromCsv2Action;
import ixdefen.main.gc5.GC5CreateFromEsriAscii2Action;
import ixdefen.main.gc5.GC5CreateFromTif2Action;
import ixdefen.main.gc5.GC5CreateFromTinTxtAction;
import ixdefen.main.gc6.GC6ConvertFromCsv0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv1Action;
import ixdefen.main.gc6.GC6ConvertFromTinTxt0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToSimAction;
import ixdefen.main.lem.LEMConvertFromEsriAsciiAction;
import ixdefen.main.sim.SIMFromMinjiXml0Action;
import ixdefen.main.zip.ZIPDecode0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

public class LandMenuBarSE_0 {

    private AppMediator appMediator;

    /** メニューに追加。GC5作成 */
    private void add0080CreateCg5(JMenuBar jMenuBar, boolean isWelraTroSystems20041022) {
        // Only the caller's flag sets useWelraTro here. Unlike add0090CreateCg6, no OptOpt option
        // is consulted.
        boolean useWelraTro = false;
        if (isWelraTroSystems20041022) {
            useWelraTro = true;
        }
        JMenu ret;
        // The leading mark in the title shows which mode the menu was built in: "＋" when
        // useWelraTro is set, "￤" otherwise.
        String headMoji = "";
        if (useWelraTro) {
            headMoji = "＋";
        } else {
            headMoji = "￤";
        }
        ret = new JMenu(headMoji + "TIN(.gc5)作成");

        // Every action except FGDDem2XyGc5Action receives the same useWelraTro value as the title
        // mark.
        ret.add(new GC5CreateFromEsriAscii2Action(useWelraTro, appMediator));
        ret.add(new GC5CreateFromTif2Action(useWelraTro, appMediator));
        ret.add(new GC5CreateFromCsv2Action(useWelraTro, appMediator));
        ret.add(new GC5CreateFromTinTxtAction(useWelraTro, appMediator)); // TIN
        ret.add(new FGDDem2XyGc5Action("基盤地図情報の数値標高モデルからGC5作成", appMediator));
        // The separator splits the GC5-creating actions from the CSV and LEM conversions.
        ret.addSeparator();
        ret.add(new CSVToSheetInfo0Action(useWelraTro, appMediator)); // CSV #0
        ret.add(new LEMConvertFromEsriAsciiAction(useWelraTro, appMediator)); // LEM

        jMenuBar.add(ret);
    }


    /** メニューに追加。GC6作成 */
    private void add0090CreateCg6(JMenuBar jMenuBar, boolean isWelraTroSystems20041022) {
        // Either OptOpt option (44, 256) or the caller's flag turns on useWelraTro. The flag can
        // only force it on, never off.
        boolean useWelraTro = OptOpt.hasOption(44, 256);
        if (isWelraTroSystems20041022) {
            useWelraTro = true;
        }
        JMenu ret;
        String headMoji = "";
        if (useWelraTro) {
            headMoji = "＋";
        } else {
            headMoji = "￤";
        }
        ret = new JMenu(headMoji + "TIN(.gc6)作成");
        ret.add(new GC6ConvertFromCsv0Action(useWelraTro, appMediator)); // CSV
        ret.add(new GC6ConvertFromCsv1Action(useWelraTro, appMediator)); // CSV #1
        ret.add(new GC6ConvertFromTinTxt0Action(useWelraTro, appMediator)); // #0

        jMenuBar.add(ret);
    }


    /**
     * Hands the rebuild to a new thread, so this method returns before the menus change. Each call
     * starts its own thread.
     */
    private void processMenuChanged0(String menuName, JMenuBar jMenuBar, final boolean isDevelop, final boolean geocoachsystems20041022) {
        // 別スレッドでメニューを再構成
        final String menuName2 = menuName;
        // The parameters are copied into final locals so the anonymous Runnable can capture them.
        final JMenuBar jMenuBar2 = jMenuBar;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                processMenuChanged1(menuName2, jMenuBar2, isDevelop, geocoachsystems20041022);
            }
        };

        Thread thread = new Thread(task);
        thread.start();
    }


    /**
     * メインのメニューのうち、処理する範囲（の最後の方）をクリアして再構成
     */
    private void processMenuChanged1(String menuName, JMenuBar jMenuBar, boolean isDevelop, boolean geocoachsystems20041022) {
        // Rebuilds the bar by keeping the first seven menus (indices 0 to 6) and replacing
        // everything after them. For "ビューア", or for a name that matches none of the cases below,
        // nothing is added back, so the bar is only trimmed.
        int menuCount = jMenuBar.getMenuCount();
        if (menuCount > 7) {
            // Removes from the last index downward so the menus still waiting to be removed keep
            // their indices. With a count of 7 or less, nothing is removed.
            for (int i = menuCount - 1; i > 6; i--) {
                jMenuBar.remove(jMenuBar.getMenu(i));
            }
        }

        // 以下でメニューを追加する。
        if (menuName.compareTo("ビューア") != 0) {
            if (menuName.compareTo("テスト・試用") == 0) {
                add0020_Test(jMenuBar, isDevelop);
            } else if (menuName.compareTo("各種処理") == 0) {
                add0030_Misc(jMenuBar);
            } else if (menuName.compareTo("シェープファイル") == 0) {
                add0032_Shp(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("DXF") == 0) {
                add0033_Dxf(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("SIMA共通フォーマット") == 0) {
                add0034_Sim(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("地籍フォーマット2000") == 0) {
                add0035_Lf2(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("NIF2(.dat)") == 0) {
                add0037_Nif2(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("LAS(.las)") == 0) {
                add0038_Las(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("EsriASCIIラスター(.asc)") == 0) { // ラスター
                add0038_EsriAsciiRaster(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("PLY(.ply)") == 0) {
                add0038_Ply(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("CSV,TXT") == 0) {
                add0039_Csv(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("CityGML") == 0) { // CityGML
                add0039_CityGML(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("DM") == 0) {
                add0039_Dm(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("KML・KMZ") == 0) { // KML
                add0039_Kml(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("XML") == 0) { // XML
                add0039_Xml(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("TIN") == 0) { // TIN
                add0040_Tin(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("画像") == 0) {
                add0045_Image(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("E-DEM") == 0) {
                add0049_EDEM(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("地形のLandXML作成") == 0) {
                add0050_LandXML(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("等高線作成") == 0) {
                add0051_CreateContour(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("標高差・ヒートマップ") == 0) {
                add0052_HeatMap(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("TIFF(標高)") == 0) {
                add0053_TiffElev(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("BL-XY") == 0) {
                add0054BlXy(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("法務局の地図XML") == 0) {
                add0056_MinjiXml(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("基盤地図情報メッシュ変換") == 0) {
                add0058_FGD_M(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("PatchJGD HV") == 0) {
                add0058_PatchJGD_HV(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("グラウンドからグリッド作成") == 0) {
                add0059_Ground2Grid(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("傾斜区分") == 0) {
                add0059_SlopeDivision(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("LASから縦横断取得") == 0) {
                add0055(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("航空レーザからのデータ処理(差分)") == 0) {
                add0060_LaserDifference(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("送電線") == 0) { // 送電線
                add0065_PowerLine(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("平面図(dxf)を3次元化") == 0) {
                add0070(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("TIN(.gc5)作成") == 0) {
                add0080CreateCg5(jMenuBar, geocoachsystems20041022);
            } else if (menuName.compareTo("TIN(.gc6)作成") == 0) {
                add0090CreateCg6(jMenuBar, geocoachsystems20041022);
            }
        }

        // メインのメニューを変更した際の画面処理
        jMenuBar.validate();
        // Called after validate() so the bar is laid out again and redrawn once menus have been
        // removed and added.
        jMenuBar.repaint();
    }


    /** メニュー用<br> 法務局の地図XMLを扱うメニュー項目を追加。 */
    private void append_minji_xml_to_sima(JMenuBar jMenuBar, JMenu ret) {
        // Always true here, whatever mode the rest of the bar uses, so these actions ignore the
        // caller's setting.
        boolean geocoachsystems20041022 = true;
        ret.add(new ZIPDecode0Action(geocoachsystems20041022, appMediator));
        ret.add(new JPGISMinjiXmlToKml0Action(geocoachsystems20041022, appMediator));
        // The separators split the bar into three groups: ZIP/KML actions, SIMA conversions, then
        // the help item.
        ret.addSeparator();
        ret.add(new SIMFromMinjiXml0Action(geocoachsystems20041022, appMediator));
        ret.add(new JPGISMinjiXmlToSimAction(geocoachsystems20041022, appMediator));
        ret.addSeparator();
        append_WelraTro_process_011_map_xml(ret); // 内容ヘルプ
        // The menu is attached to the bar before the 2D tab is selected.
        jMenuBar.add(ret);
        appMediator.selectTab2D();
    }


    /** メニュー用 <br> 法務局の地図XML, append_minji_xml_to_sima中に使用 */
    private void append_WelraTro_process_011_map_xml(JMenu ret) {
        // Lang.select receives the Japanese label first and the alternative text second.
        JMenuItem jmenuItem = new JMenuItem(Lang.select("法務局の地図XMLへの対応のpdf表示", "update..."));
        jmenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ev) {
                // The help key is passed as a string to DialogHelp.processHelp, so it must stay
                // unchanged for the item to open the same help content.
                DialogHelp.processHelp("WelraTro_process_011_map_xml");
            }
        });
        ret.add(jmenuItem);
    }
}
