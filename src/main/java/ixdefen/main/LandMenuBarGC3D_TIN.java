/*
 * Fills a LandMenuBar with File, Edit, View, Tool, TIN and Help menus, in that order. Most items
 * are action objects built with the mediator. Edit, View and the base Help menu come from the
 * LandMenuBar's own factory methods, and this class only adds its own items around them.
 * initialize stores the mediator first because every add method passes it on.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM1ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dm.DMQueryCheckAction;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dm.DMReadSheetAction;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFQueryPolylineAction;
import ixdefen.main.dxf.DXFQueryTextAction;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFReadRectAction;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.jpgis.JPGISReadMeshAction;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.main.tin.TINDisplayColorBand0Action;
import ixdefen.main.tin.TINQueryCheck0Action;
import ixdefen.main.tin.TINQueryCheck1Action;
import ixdefen.main.tin.TINReadAction;
import ixdefen.main.tin.TINReadSheetAction;
import ixdefen.main.tin.TINTxtOpen0Action;
import ixdefen.main.tin.TINTxtReadInCircleAction;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.Lang;

/**
 * GC3D-TIN (キー種別20) のメニューバー。<br>
 * ファイル・ツール・TIN・ヘルプの各メニューを作る。編集・表示・ヘルプの共通部分は
 * LandMenuBar のキー種別20の項目を使う。
 */
public class LandMenuBarGC3D_TIN {
	/** アプリケーション中枢の受付人 (initialize で設定する) */
	private AppMediator appMediator;

	/**
	 * 初期化 (メニューを左から ファイル, 編集, 表示, ツール, TIN, ヘルプ の順に追加する)
	 * @param bar メニューバー
	 * @param isDevelopVersion 開発者モード
	 * @param appMediator AppMediator
	 */
	public final void initialize(LandMenuBar bar, boolean isDevelopVersion, AppMediator appMediator) {
		// This must be set before the add methods run, because they read the field when they
		// create each action and when the exit item is clicked.
		this.appMediator = appMediator;
		add0001FileMenu(bar, isDevelopVersion);
		// Menus appear left to right in the order they are added, so these two calls must stay
		// between File and Tool.
		bar.add(bar.createEditMenu(isDevelopVersion, appMediator));
		bar.add(bar.createViewMenu(isDevelopVersion, false, appMediator));
		add0004Tool(bar);
		add0005Tin(bar);
		add0006Help(bar);
	}

	/** ファイルメニュー */
	private void add0001FileMenu(LandMenuBar bar, boolean isDevelopVersion) {
		JMenu menu = new JMenu(Lang.select("ファイル", "File"));
		// TIN
		{	JMenu subMenu = new JMenu("開く TIN(.txt)");
			subMenu.add(new TINReadAction("開く TIN(.txt)", appMediator));
			subMenu.add(new TINTxtOpen0Action("開く TIN(.txt) 半透明表示", appMediator));
			subMenu.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭", appMediator));
			subMenu.add(new TINTxtReadInCircleAction(appMediator));
			menu.add(subMenu);
		}
		menu.add(new OBJReadAction("開く TIN(.obj)", appMediator));
		menu.addSeparator();
		// TINの元データ
		{	JMenu subMenu = new JMenu("開く DEM(.csv,.txt)");
			// The three DEM entries differ only in their label text, and the same pattern repeats
			// below for JPGIS, shapefile and DXF.
			subMenu.add(new DEM0ReadAction("開く DEM(中規模データ) 1", appMediator));
			subMenu.add(new DEM0ReadAction("開く DEM(中規模データ) 2", appMediator));
			subMenu.add(new DEM0ReadAction("開く DEM(中規模データ) 3", appMediator));
			subMenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
			subMenu.add(new DEM1ReadAction(appMediator));
			menu.add(subMenu);
		}
		{	JMenu subMenu = new JMenu("開く JPGIS-XML");
			subMenu.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
			subMenu.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			subMenu.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
			subMenu.add(new JPGISReadMeshAction("開く 基盤地図情報 数値標高モデル", appMediator));
			menu.add(subMenu);
		}
		{	JMenu subMenu = new JMenu("開く シェープファイル");
			// Only the shapefile readers also receive the developer-mode flag.
			subMenu.add(new SHPReadAction("開く シェープファイル 1", appMediator, isDevelopVersion));
			subMenu.add(new SHPReadAction("開く シェープファイル 2", appMediator, isDevelopVersion));
			subMenu.add(new SHPReadAction("開く シェープファイル 3", appMediator, isDevelopVersion));
			subMenu.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, isDevelopVersion));
			menu.add(subMenu);
		}
		{	JMenu subMenu = new JMenu("開く DXF");
			subMenu.add(new DXFReadAction("開く DXF 1", appMediator));
			subMenu.add(new DXFReadAction("開く DXF 2", appMediator));
			subMenu.add(new DXFReadAction("開く DXF 3", appMediator));
			subMenu.add(new DXFReadRectAction(appMediator));
			subMenu.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
			menu.add(subMenu);
		}
		{	JMenu subMenu = new JMenu("開く DM");
			subMenu.add(new DMReadAction("開く DM", appMediator));
			subMenu.add(new DMReadSheetAction("開く DM(矩形範囲の図郭)", appMediator));
			menu.add(subMenu);
		}
		menu.add(new SIMReadAction(appMediator));
		menu.addSeparator();
		// 画像
		menu.add(new ImageReadTiffAction("開く オルソ(2D表示)", appMediator));
		menu.add(new ImageReadPictureExifAction("開く 写真Exif", appMediator));
		menu.add(new SnapshotAction("スナップショット", appMediator));
		menu.addSeparator();
		// 終了
		{	JMenuItem menuItem = new JMenuItem(Lang.select("終了", "End"));
			// The listener reads appMediator when the item is clicked, so it uses whatever
			// initialize stored.
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					appMediator.exitApplication();
				}
			});
			menu.add(menuItem);
		}
		bar.add(menu);
	}

	/** ツールメニュー (リストアップ) */
	private void add0004Tool(LandMenuBar bar) {
		// Listing tools; the separator divides the TIN checks from the DM, SHP and DXF listings.
		JMenu menu = new JMenu(Lang.select("ツール", "Tool"));
		menu.add(new TINQueryCheck0Action(appMediator));
		menu.add(new TINQueryCheck1Action(appMediator));
		menu.addSeparator();
		menu.add(new DMQueryCheckAction("DM 要素リストアップ", appMediator));
		menu.add(new SHPQueryValueAction("SHP シェープリストアップ", appMediator));
		menu.add(new DXFQueryCheckAction("DXF エンティティをリストアップ", appMediator));
		menu.add(new DXFQueryPolylineAction("DXF ポリラインをリストアップ", appMediator));
		menu.add(new DXFQueryTextAction("DXF テキストをリストアップ", appMediator));
		bar.add(menu);
	}

	/** TINメニュー (作成・チェック・表示・変換) */
	private void add0005Tin(LandMenuBar bar) {
		// 変換は試用版では制限付きで動く (ライセンスの状態をメニュー作成時に渡す)
		boolean isLicenseOK = AppOpt.isLicenseOK();
		JMenu menu = new JMenu("TIN");
		// The two TINCreateAction entries differ only in the number and the label passed to them.
		menu.add(new TINCreateAction(9, "TIN作成 DM", appMediator));
		menu.add(new TINCreateAction(47, "TIN作成 SIMA共通フォーマット", appMediator));
		menu.add(new SHPTinCreateAction(appMediator));
		menu.add(new DXFTinCreateAction(appMediator));
		menu.addSeparator();
		menu.add(new TINCheckAction(appMediator));
		menu.add(new TINSlopeType2Action(appMediator));
		menu.add(new TINDisplayColorBand0Action(true, appMediator));
		menu.addSeparator();
		// The license flag was read once when this menu was built, so a later change to it does
		// not reach these three conversion actions.
		menu.add(new LaserTinToContourAction(isLicenseOK, appMediator));
		menu.add(new TINTxtToGridTxt0Action(isLicenseOK, appMediator));
		menu.add(new TINTxtToPolygonAction(isLicenseOK, appMediator));
		bar.add(menu);
	}

	/** ヘルプメニュー (キー種別20の共通項目に「GC3D-TINについて」を加える) */
	private void add0006Help(LandMenuBar bar) {
		JMenu menu = bar.createHelpMenu();
		// The item is placed after the first existing item, or first when the shared help menu is
		// empty. Math.min keeps the position within the item count, which insert requires.
		JMenuItem menuItem = new JMenuItem(Lang.select("GC3D-TINについて", "About GC3D-TIN..."));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("WelraTro3D-GC3D-TIN-manual");
			}
		});
		// ブラウザ設定の次に置く
		menu.insert(menuItem, Math.min(1, menu.getItemCount()));
		bar.add(menu);
	}
}
