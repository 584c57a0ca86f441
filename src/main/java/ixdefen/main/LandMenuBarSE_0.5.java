package ixdefen.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jp.co.welratro.application.common.LineOfSight0Action;
import ixdefen.main.common.CommonQueryAction;
import ixdefen.main.cross.CrossMediator;
import ixdefen.main.dem.DEMTinCreate2Action;
import ixdefen.main.dm.DMListupInformation0Action;
import ixdefen.main.dm.DMListupInformation1Action;
import ixdefen.main.dm.DMListupInformation2Action;
import ixdefen.main.dm.DMListupInformation3Action;
import ixdefen.main.dm.DMListupInformation4Action;
import ixdefen.main.dm.DMListupInformation5Action;
import ixdefen.main.dm.DMListupInformationE6Action;
import ixdefen.main.dm.DMQueryCheckAction;
import ixdefen.main.dxf.DXFElevationScale0Action;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFQueryPolylineAction;
import ixdefen.main.dxf.DXFQueryTextAction;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.jpg.JPGExifToKml0Action;
import ixdefen.main.jpgis.JPGISBillboardAction;
import ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action;
import ixdefen.main.jpgis.JPGISQueryValueAction;
import ixdefen.main.jpgis.JPGISTinCreateAction;
import ixdefen.main.kml.KMLFromDm0Action;
import ixdefen.main.kml.KMLFromDxf0Action;
import ixdefen.main.kml.KMLFromKmz0Action;
import ixdefen.main.kml.KMLFromNif0Action;
import ixdefen.main.kml.KMLFromShp0Action;
import ixdefen.main.kml.KMLFromShp1Action;
import ixdefen.main.kml.KMLFromSim0Action;
import ixdefen.main.kml.KMLFromTinTxt0Action;
import ixdefen.main.kml.KMLFromWorldFile0Action;
import ixdefen.main.kml.KMLSaveReferPointKml2Action;
import ixdefen.main.kml.KMLSaveReferPointKmlAction;
import ixdefen.main.kml.KMLToKmlOneFile0Action;
import ixdefen.main.kml.KMLToKmz0Action;
import ixdefen.main.las.LASListupInformation0Action;
import ixdefen.main.las.LASListupInformation1Action;
import ixdefen.main.las.LASListupInformation2Action;
import ixdefen.main.lf2.LF2CreateFieldTinAction;
import ixdefen.main.nif.NIFQueryValueAction;
import ixdefen.main.nif.NIFTinCreate0Action;
import ixdefen.main.section.SectionMediator;
import ixdefen.main.shp.SHPBillboardAction;
import ixdefen.main.shp.SHPChangeCharacterCode0Action;
import ixdefen.main.shp.SHPCharacterSet0Action;
import ixdefen.main.shp.SHPCountCombinationAction;
import ixdefen.main.shp.SHPCreateOutlinePolygonAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.sim.SIMListupAction;
import ixdefen.main.sim.SIMTinCreateAction;
import ixdefen.main.sl2.SL2ConvertToCsv0Action;
import ixdefen.main.sl2.SL2Open0Action;
import ixdefen.main.sl2.SL2OpenToShp0Action;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.main.tin.TINDisplayColorBand0Action;
import ixdefen.main.tin.TINQueryCheck0Action;
import ixdefen.main.tin.TINQueryCheck1Action;
import ixdefen.main.txt.TXTListupInformation0Action;
import ixdefen.main.txt.TXTListupInformation1Action;
import ixdefen.main.zip.ZIPDecode0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.RunEnvironment;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;

/**
 * Builds the SE menu bar; each add method appends one menu to the bar, so the order in which they
 * run decides the menu order. Every method reads appMediator, and add0003View calls it while
 * building, not only on click, so it must be set before these methods run.
 */
public class LandMenuBarSE_0 {

	private AppMediator appMediator;

	/** 0002 「編集」メニュー項目を作成する。 */
	private void add0002Edit(JMenuBar menubar) {

		JMenu menu0002 = new JMenu("編集");

		// These actions are looked up by name in appMediator rather than built here. The strings
		// must match the names they are registered under.
		menu0002.add(appMediator.getAction("UndoLastAction"));
		menu0002.add(appMediator.getAction("RedoLastAction"));

		menubar.add(menu0002);
	}

	/** 0003 「表示」メニュー項目を作成する。 */
	private void add0003View(JMenuBar jMenuBar) {

		JMenu menu0003 = new JMenu("表示");

		// Labels passed through Lang.select carry a Japanese and an English form. The other labels
		// in this class are Japanese only.
		JMenuItem defaultViewItem = new JMenuItem(Lang.select("デフォルト表示", "Default View"));
		defaultViewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appMediator.resetViewDefault(0); // defaultViewIdx = 0
			}
		});
		menu0003.add(defaultViewItem);

		JMenuItem rotationItem = new JMenuItem("鉛直表示");
		rotationItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				appMediator.resetRotation();
			}
		});
		menu0003.add(rotationItem);

		JMenuItem backgroundColorItem = new JMenuItem(Lang.select("背景色...", "Background Color..."));
		backgroundColorItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color3f color = new Color3f();
				Background background = appMediator.getTrunkScene().getBackgroundNode();
				background.getColor(color);

				// The new color is applied only when chooseColor returns true. The 3D background,
				// the 2D panel, and the section and cross views all get the same color, so they
				// stay in step.
				if (LandMenuBar.chooseColor(color, jMenuBar)) {
					// The vecmath Color3f is turned into an AWT Color for the Swing-side views.
					// The Java 3D background takes the Color3f directly.
					Color bc = color.get();
					background.setColor(color);
					// Only the 2D panel whose index getPanelIndex(-1) returns is recolored.
					int panelIdx = appMediator.getPanelIndex(-1);
					appMediator.getMap2DPanel(panelIdx).setBackgroundColor(bc);
					// These are static calls on the mediator classes, not calls on appMediator.
					SectionMediator.setBackground(bc);
					CrossMediator.setBackground(bc);
				}
			}
		});
		menu0003.add(backgroundColorItem);

		// The light node is fetched once, when the menu is built, and the listeners below keep
		// acting on this instance. A light that later replaces it in the scene is not reached from
		// this menu.
		AmbientLight ambientLight = appMediator.getTrunkScene().getAmbientLight();
		// The check starts ticked and is never read from the light, so it matches the light only
		// while the light starts enabled.
		JCheckBoxMenuItem ambientLightItem = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
		ambientLightItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This cast holds because this listener is attached only to this check box item.
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
				// Swing flips the check state before actionPerformed fires, so getState gives the
				// new on/off value to apply.
				ambientLight.setEnable(item.getState());
			}
		});
		menu0003.add(ambientLightItem);

		JMenuItem ambientLightColorItem = new JMenuItem("環境光色...");
		ambientLightColorItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color3f color = new Color3f();
				// The current light color is read first, so the chooser opens on it.
				ambientLight.getColor(color);

				LandMenuBar.chooseColor(color, jMenuBar);
				ambientLight.setColor(color);
			}
		});
		menu0003.add(ambientLightColorItem);

		DirectionalLight directionalLight = appMediator.getTrunkScene().getDirectionalLight();
		// This works like the ambient light toggle above and has the same start-ticked rule.
		JCheckBoxMenuItem directionalLightItem = new JCheckBoxMenuItem("平行光(ON/OFF)", true);
		directionalLightItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
				directionalLight.setEnable(item.getState());
			}
		});
		menu0003.add(directionalLightItem);

		JMenuItem directionalLightColorItem = new JMenuItem("平行光色...");
		directionalLightColorItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color3f color = new Color3f();
				directionalLight.getColor(color);
				LandMenuBar.chooseColor(color, jMenuBar);
				directionalLight.setColor(color);
			}
		});
		menu0003.add(directionalLightColorItem);

		// These entries are built by static helpers in LandMenuBar that share appMediator.
		menu0003.add(LandMenuBar.createDirectionalLightDirectionMain(appMediator));
		menu0003.add(LandMenuBar.createDirectionalLightElevationMain(appMediator));

		// The same helper is used twice, and the boolean picks which entry is built.
		menu0003.add(LandMenuBar.createCheckedPointsSizeMain(true, appMediator));
		menu0003.add(LandMenuBar.createCheckedPointsSizeMain(false, appMediator));

		menu0003.add(new ViewSettingAction(appMediator));

		menu0003.addSeparator();

		// 視線情報保存
		menu0003.add(new MatrixInfoAction("視線情報保存", appMediator));

		// 視線情報開く
		menu0003.add(new MatrixInfoAction("視線情報開く", appMediator));

		menu0003.addSeparator();

		menu0003.add(new KMLSaveReferPointKmlAction(appMediator));

		menu0003.add(new KMLSaveReferPointKml2Action(appMediator));

		menu0003.add(new DisplayRectInfoAction(appMediator));

		menu0003.add(new SheetToCheckInfoAction(appMediator));

		menu0003.add(new MeshCodeToCheckInfoAction(appMediator));

		menu0003.add(new MGRSGridToCheckInfoAction(appMediator));

		menu0003.addSeparator();

		menu0003.add(new CoordSystemXYAction(appMediator));

		menu0003.add(new DXFElevationScale0Action(true, appMediator));

		menu0003.add(new ScaleBarAction(appMediator));

		// 視準線表示
		menu0003.add(new LineOfSight0Action(true, appMediator));

		jMenuBar.add(menu0003);
	}

	/** 0004 「ツール」メニュー項目を作成する。 */
	private void add0004Tool(JMenuBar menubar) {

		JMenu menu0004 = new JMenu("ツール");

		{
			DMQueryCheckAction item = new DMQueryCheckAction("DM 要素リストアップ", appMediator);
			menu0004.add(item);
		}

		{
			SHPQueryValueAction item = new SHPQueryValueAction("SHP シェープリストアップ", appMediator);
			menu0004.add(item);
		}

		{
			CommonQueryAction item = new CommonQueryAction("SHP パートリストアップ", appMediator);
			menu0004.add(item);
		}

		{
			DXFQueryCheckAction item = new DXFQueryCheckAction("DXF エンティティをリストアップ", appMediator);
			menu0004.add(item);
		}

		{
			DXFQueryPolylineAction item = new DXFQueryPolylineAction("DXF ポリラインをリストアップ", appMediator);
			menu0004.add(item);
		}

		{
			DXFQueryTextAction item = new DXFQueryTextAction("DXF テキストをリストアップ", appMediator);
			menu0004.add(item);
		}

		{
			SIMListupAction item = new SIMListupAction("SIM データリストアップ", appMediator);
			menu0004.add(item);
		}

		{
			NIFQueryValueAction item = new NIFQueryValueAction(appMediator);
			menu0004.add(item);
		}

		{
			JPGISQueryValueAction item = new JPGISQueryValueAction(appMediator);
			menu0004.add(item);
		}
		{
			JPGISBillboardAction item = new JPGISBillboardAction(appMediator);
			menu0004.add(item);
		}

		{
			TINQueryCheck0Action item = new TINQueryCheck0Action(appMediator);
			menu0004.add(item);
		}
		{
			TINQueryCheck1Action item = new TINQueryCheck1Action(appMediator);
			menu0004.add(item);
		}

		// The separator splits the list-up entries above from the shape tools below.
		menu0004.addSeparator();
		menu0004.add(new SHPBillboardAction(true, "シェープ ラベル表示", appMediator));
		menu0004.add(new SHPCountCombinationAction("シェープ 属性値の組み合わせカウント", appMediator));
		menu0004.add(new SHPCreateOutlinePolygonAction("シェープ ポリゴン全体の輪郭作成", appMediator));

		menu0004.addSeparator();
		menu0004.add(new SIMPlaceAction("地番テキスト配置", appMediator));

		menubar.add(menu0004);
	}

	/** 0005 「TIN」メニュー項目を作成する。 */
	private void add0005Tin(JMenuBar menubar) {

		JMenu menu0005 = new JMenu("TIN");

		{
			TINCreateAction item = new TINCreateAction(9, "TIN作成 DM", appMediator);
			menu0005.add(item);
		}
		{
			SHPTinCreateAction item = new SHPTinCreateAction(appMediator);
			menu0005.add(item);
		}
		{
			DXFTinCreateAction item = new DXFTinCreateAction(appMediator);
			menu0005.add(item);
		}
		{
			SIMTinCreateAction item = new SIMTinCreateAction(appMediator);
			menu0005.add(item);
		}
		{
			LF2CreateFieldTinAction item = new LF2CreateFieldTinAction("TIN作成 地籍フォーマット2000", appMediator);
			menu0005.add(item);
		}
		{
			DEMTinCreate2Action item = new DEMTinCreate2Action(appMediator);
			menu0005.add(item);
		}
		{
			JPGISTinCreateAction item = new JPGISTinCreateAction("TIN作成 JPGIS-XML", appMediator);
			menu0005.add(item);
		}
		{
			NIFTinCreate0Action item = new NIFTinCreate0Action(appMediator);
			menu0005.add(item);
		}

		// The separator splits the TIN creation entries above from the TIN check entries below.
		menu0005.addSeparator();
		{
			TINCheckAction item = new TINCheckAction(appMediator);
			menu0005.add(item);
		}
		{
			TINSlopeType2Action item = new TINSlopeType2Action(appMediator);
			menu0005.add(item);
		}

		menu0005.addSeparator();
		menu0005.add(new TINDisplayColorBand0Action(true, appMediator));

		menu0005.add(new ContourCreateAction("等高線発生",appMediator));

		menubar.add(menu0005);
	}

	/** 0006 「ヘルプ」メニュー項目を作成する。 */
	private void add0006Help(JMenuBar menubar) {

		JMenu menu0006 = new JMenu("ヘルプ");

		menu0006.add(new HelpBrowserSettingAction(appMediator));

		JMenuItem licenseItem = new JMenuItem(Lang.select("WelraTroSEについて", "License..."));
		licenseItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help pages are chosen by these key strings. Each key opens its own page, so
				// a change of key changes the page shown.
				DialogHelp.processHelp("WelraTro3D-SE-0-manual");
			}
		});
		menu0006.add(licenseItem);

		JMenuItem updateItem = new JMenuItem(Lang.select("更新記録", "update..."));
		updateItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("WelraTro3D-SE-0-update");
			}
		});
		menu0006.add(updateItem);

		String applicationName = RunEnvironment.getApplicationName();
		// The install guide and SE25 update log are added only when the running application is
		// SE25. Other builds end this menu at the general update log.
		if (RunEnvironment.isApplicationNameWelraTroSE25()) {
			// This records the application name that matched, to trace which help menu was built.
			Chk.wrt("LandMenuBarSE_0::add0006Help applicationName = " + applicationName);

			// SE25専用
			menu0006.addSeparator();

			JMenuItem installGuideItem = new JMenuItem(Lang.select("WelraTroSE25 インストール説明書", "update..."));
			installGuideItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("WelraTro3D-SE-25-install");
				}
			});
			menu0006.add(installGuideItem);

			JMenuItem updateSE25Item = new JMenuItem(Lang.select("WelraTroSE25 更新記録", "update..."));
			updateSE25Item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("WelraTro3D-SE-25-update");
				}
			});
			menu0006.add(updateSE25Item);
		}

		menubar.add(menu0006);
	}

	/** 0020 「＋テスト」メニュー項目を作成する。 */
	// for test or trial
	private void add0020_Test(JMenuBar menubar, boolean isTestVersion) {

		// A single flag is passed to every action in this menu. The literal true further down has
		// the same value.
		boolean isMenu = true;

		// The menu label marks these entries as test and trial items, apart from the regular
		// menus.
		JMenu menu0020 = new JMenu("＋テスト・試用");

		menu0020.add(new ZIPDecode0Action(isMenu, appMediator));

		menu0020.addSeparator();

		menu0020.add(new JPGISMinjiXmlToKml0Action(isMenu, appMediator));

		menu0020.add(new KMLFromSim0Action(isMenu, appMediator));

		menu0020.add(new KMLFromShp0Action(true, appMediator));
		menu0020.add(new KMLFromShp1Action(true, appMediator));

		menu0020.add(new KMLFromDxf0Action(isMenu, appMediator));

		menu0020.add(new KMLFromDm0Action(isMenu, appMediator));

		menu0020.add(new KMLFromNif0Action(isMenu, appMediator));

		menu0020.add(new KMLFromTinTxt0Action(isMenu, appMediator));

		menu0020.add(new KMLFromWorldFile0Action(isMenu, appMediator));

		menu0020.addSeparator();

		menu0020.add(new KMLFromKmz0Action(isMenu, appMediator));
		menu0020.add(new KMLToKmz0Action(isMenu, appMediator));
		menu0020.add(new KMLToKmlOneFile0Action(isMenu, appMediator));

		menu0020.addSeparator();

		menu0020.add(new ImageExif2CsvAction(isMenu, appMediator));
		menu0020.add(new ImageExifToShp0Action(isMenu, appMediator));
		menu0020.add(new ImageExifToShp1Action(isMenu, appMediator));
		menu0020.add(new JPGExifToKml0Action(isMenu, appMediator));

		menu0020.addSeparator();

		menu0020.add(new CopyFileSheet0Action(isMenu, appMediator));
		menu0020.add(new CopyFileSheet2Action(isMenu, appMediator));

		menu0020.add(new CopyFileName0Action(isMenu, appMediator));
		menu0020.add(new CopyFileName1Action(isMenu, appMediator));
		menu0020.add(new CopyFileToLowercase0Action(isMenu, appMediator));
		menu0020.add(new CopyFileToZeroFive0Action(isMenu, appMediator));
		menu0020.add(new CopyFileAppendPostfix0Action(isMenu, appMediator));

		menu0020.add(new CopyFileThinOut0Action(isMenu, appMediator));
		menu0020.add(new CopyFileOverwriteNewer0Action(isMenu, appMediator));

		menu0020.addSeparator();

		menu0020.add(new SHPCharacterSet0Action(isMenu, appMediator));
		menu0020.add(new SHPChangeCharacterCode0Action(isMenu, appMediator));

		menu0020.addSeparator();

		// The two SL2 open entries take a label string instead of the isMenu flag.
		menu0020.add(new SL2Open0Action("開く SL2(.sl2)", appMediator));
		menu0020.add(new SL2OpenToShp0Action("開く SL2(.sl2)shp", appMediator));
		menu0020.add(new SL2ConvertToCsv0Action(isMenu, appMediator));

		menu0020.addSeparator();

		menu0020.add(new LASListupInformation0Action(isMenu, appMediator));
		menu0020.add(new LASListupInformation1Action(isMenu, appMediator));
		menu0020.add(new LASListupInformation2Action(isMenu, appMediator));

		menu0020.add(new DMListupInformation0Action(isMenu, appMediator));
		menu0020.add(new DMListupInformation1Action(isMenu, appMediator));
		menu0020.add(new DMListupInformation2Action(isMenu, appMediator));
		menu0020.add(new DMListupInformation3Action(isMenu, appMediator));
		menu0020.add(new DMListupInformation4Action(isMenu, appMediator));
		menu0020.add(new DMListupInformation5Action(isMenu, appMediator));
		menu0020.add(new DMListupInformationE6Action(isMenu, appMediator));
		menu0020.add(new TXTListupInformation0Action(isMenu, appMediator));
		menu0020.add(new TXTListupInformation1Action(isMenu, appMediator));

		menubar.add(menu0020);
	}


}
