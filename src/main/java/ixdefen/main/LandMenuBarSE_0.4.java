package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import jp.co.welratro.application.geojson.GeoJsonRead0Action;
import ixdefen.main.common.CommonReadImageAction;
import ixdefen.main.csv.CSVOpenVerifiedResult0Action;
import ixdefen.main.csv.CSVOpenVerticalLine0Action;
import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM1ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dm.DMReadRectAction;
import ixdefen.main.dm.DMReadSheetAction;
import ixdefen.main.dxf.DXFNewDxfData0Action;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFReadRectAction;
import ixdefen.main.gc5.GC5OpenGc5Action;
import ixdefen.main.gc6.GC6OpenGc6Action;
import ixdefen.main.gml.city.CityGmlOpen0Action;
import ixdefen.main.gml.city.CityGmlOpen1Action;
import ixdefen.main.gsi.tile.GSITileElevOpen0Action;
import ixdefen.main.image.ImageReadPictureCsvAction;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadPictureTxtAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.jpgis.JPGISReadMeshAction;
import ixdefen.main.kml.KMLRead0Action;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.laser.LaserReadMeshAction;
import ixdefen.main.laser.LaserReadPolygonAction;
import ixdefen.main.laser.LaserReadRectAction;
import ixdefen.main.lem.LEMLOD0OpenAction;
import ixdefen.main.lem.LEMReadAction;
import ixdefen.main.lem.LEMReadToImageAction;
import ixdefen.main.lf2.LF2ReadAction;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.main.mem.MEMOpen1Action;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.main.nmea0183.NMEA0183OpenToShp0Action;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.ply.PLYOpenVertex0Action;
import ixdefen.main.rnd.RNDOpenToDem0Action;
import ixdefen.main.rnd.RNDOpenToShp0Action;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.stl.STLReadAsTinTxt0Action;
import ixdefen.main.tif.TIFOpenElevation0Action;
import ixdefen.main.tin.TINOpenDm0Action;
import ixdefen.main.tin.TINOpenDxf0Action;
import ixdefen.main.tin.TINOpenDxf1Action;
import ixdefen.main.tin.TINOpenObj0Action;
import ixdefen.main.tin.TINOpenTxt0Action;
import ixdefen.main.tin.TINOpenWrl0Action;
import ixdefen.main.tin.TINReadSheetAction;
import ixdefen.main.tin.TINTxtOpen0Action;
import ixdefen.main.tin.TINTxtReadInCircleAction;
import ixdefen.main.txt.TXTOpenEsriAsciiRaster0Action;
import ixdefen.main.xml.LandXmlOpenPart0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.Lang;
import ixdefen.util.RunEnvironment;

/**
 * Builds the File menu, adding submenus and separators in display order. Reordering the menu.add
 * calls reorders the menu.
 */
public class LandMenuBarSE_0 {	
	
	/**
	 * Every action below gets this reference when it is constructed, so it must be set before
	 * add0001FileMenu runs; assigning it later does not reach actions already built.
	 */
	private AppMediator appMediator;
	
	/**
	 * ファイルメニュー初期化
	 */
	private void add0001FileMenu(JMenuBar jMenuBar, boolean isExistSinglePoint) {
		
		// メニュー:ファイル
		JMenu menu = new JMenu("ファイル");

		// The license check runs once, while the menu is built. The new-DXF item and its separator
		// appear only if it passes then, and a later change in license state shows only after the
		// menu is rebuilt.
		if(AppOpt.isLicenseOK()) {
			menu.add(new DXFNewDxfData0Action(appMediator));
			// This separator belongs to the licensed item and is skipped with it, so an unlicensed
			// menu does not start with a separator.
			menu.addSeparator();
		}

		// 地理院標高タイル
		JMenu menuGSITileElevOpen = new JMenu("開く 地理院標高タイル");
		{
			// The Java version is checked once, at build time. On a passing runtime the submenu
			// gets the three tile actions; otherwise it gets only a help item, so the submenu
			// always exists.
			if(RunEnvironment.isJavaVersionOver8()) {
				menuGSITileElevOpen.add(new GSITileElevOpen0Action("開く 地理院標高タイル 1", appMediator));
				menuGSITileElevOpen.add(new GSITileElevOpen0Action("開く 地理院標高タイル 2", appMediator));
				menuGSITileElevOpen.add(new GSITileElevOpen0Action("開く 地理院標高タイル 3", appMediator));
			}
			else {
				// 古いJavaではヘルプのみ表示
				JMenuItem menuItem = new JMenuItem("ヘルプ");
				// The anonymous listener only opens help under the given key and carries no state
				// of its own.
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						DialogHelp.processHelp("GSITileElevOpen0Dialog");
					}
				});
				menuGSITileElevOpen.add(menuItem);
			}
		}
		// Added in both branches, so the entry is visible even on a runtime that cannot use the
		// tile actions.
		menu.add(menuGSITileElevOpen);
		// Separates the tile submenu from the file-format openers that follow.
		menu.addSeparator();

		// 開く CityGML
		JMenu menuCityGmlOpen = new JMenu("開く CityGML(.gml)");
		{
			// Each line builds a separate action instance. Within a group the entries differ only
			// by the label passed, which is the only thing that tells them apart in the menu.
			menuCityGmlOpen.add(new CityGmlOpen0Action("開く CityGML(.gml) 1", appMediator)); 
			menuCityGmlOpen.add(new CityGmlOpen0Action("開く CityGML(.gml) 2", appMediator));
			menuCityGmlOpen.add(new CityGmlOpen0Action("開く CityGML(.gml) 3", appMediator));
			menuCityGmlOpen.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 1", appMediator));
			menuCityGmlOpen.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 2", appMediator));
			menuCityGmlOpen.add(new CityGmlOpen1Action("開く CityGML(.gml)DM 3", appMediator));
		}
		menu.add(menuCityGmlOpen);

		// TIFF(標高)
		JMenu menuTIF = new JMenu("開く TIFF(標高)");
		{
			menuTIF.add(new TIFOpenElevation0Action("開く TIFF(標高) 1", appMediator));
			menuTIF.add(new TIFOpenElevation0Action("開く TIFF(標高) 2", appMediator));
			menuTIF.add(new TIFOpenElevation0Action("開く TIFF(標高) 3", appMediator));
		}
		menu.add(menuTIF);
		// LAS(.las)
		JMenu menuLasOpen = new JMenu("開く LAS(.las)");
		{
			menuLasOpen.add(new LASOpenPart0Action("開く LAS(.las) 1", appMediator));
			menuLasOpen.add(new LASOpenPart0Action("開く LAS(.las) 2", appMediator));
			menuLasOpen.add(new LASOpenPart0Action("開く LAS(.las) 3", appMediator));
		}
		menu.add(menuLasOpen);
		// DEM(.csv,.txt)
		JMenu menuDEM0ReadAction = new JMenu("開く DEM(.csv,.txt)");	
		{
			// The first six entries share one label pattern across two action classes.
			// DEM1ReadAction takes no label, so its menu text comes from the action itself.
			menuDEM0ReadAction.add(new DEM0ReadAction("開く DEM(中規模データ) 1", appMediator)); 
			menuDEM0ReadAction.add(new DEM0ReadAction("開く DEM(中規模データ) 2", appMediator));
			menuDEM0ReadAction.add(new DEM0ReadAction("開く DEM(中規模データ) 3", appMediator));
			menuDEM0ReadAction.add(new DEM2ReadAction("開く DEMファイル 1", appMediator));
			menuDEM0ReadAction.add(new DEM2ReadAction("開く DEMファイル 2", appMediator));
			menuDEM0ReadAction.add(new DEM2ReadAction("開く DEMファイル 3", appMediator));
			// Added last, after the six labelled DEM entries.
			menuDEM0ReadAction.add(new DEM1ReadAction(appMediator));
		}
		menu.add(menuDEM0ReadAction);
		//開く LandXML
		menu.add(new LandXmlOpenPart0Action(appMediator));

		// 開く シェープファイル
		JMenu menuSHPRead = new JMenu("開く シェープファイル");
		{
			// isExistSinglePoint is read when the menu is built and passed to all four shapefile
			// actions, the range entry included. A later change to the caller's value does not
			// reach these actions.
			menuSHPRead.add(new SHPReadAction("開く シェープファイル 1", appMediator, isExistSinglePoint)); 
			menuSHPRead.add(new SHPReadAction("開く シェープファイル 2", appMediator, isExistSinglePoint)); 
			menuSHPRead.add(new SHPReadAction("開く シェープファイル 3", appMediator, isExistSinglePoint));
			menuSHPRead.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, isExistSinglePoint)); 
		}
		menu.add(menuSHPRead);
		// 開く JPGIS-XML
		JMenu menuJPGISRead = new JMenu("開く JPGIS-XML");
		{
			menuJPGISRead.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator)); 
			menuJPGISRead.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			menuJPGISRead.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator)); 
			menuJPGISRead.add(new JPGISReadMeshAction("開く 基盤地図情報 数値標高モデル 1", appMediator)); 
			menuJPGISRead.add(new JPGISReadMeshAction("開く 基盤地図情報 数値標高モデル 2", appMediator)); 
			menuJPGISRead.add(new JPGISReadMeshAction("開く 基盤地図情報 数値標高モデル 3", appMediator)); 
		}
		menu.add(menuJPGISRead);
		// 開く DXF
		JMenu menuDXFRead = new JMenu("開く DXF");
		{
			menuDXFRead.add(new DXFReadAction("開く DXF 1", appMediator)); 
			menuDXFRead.add(new DXFReadAction("開く DXF 2", appMediator));
			menuDXFRead.add(new DXFReadAction("開く DXF 3", appMediator));
			// Like DXFReadRectAction, this entry gets its text from the action, since no label is
			// passed.
			menuDXFRead.add(new DXFReadRectAction(appMediator));
		}
		menu.add(menuDXFRead); 
		// 開く DM
		JMenu menuDMRead = new JMenu("開く DM");
		{
			menuDMRead.add(new DMReadAction("開く DM 1", appMediator)); 
			menuDMRead.add(new DMReadAction("開く DM 2", appMediator));
			menuDMRead.add(new DMReadAction("開く DM 3", appMediator));
			menuDMRead.add(new DMReadSheetAction("開く DM(矩形範囲の図郭) 1", appMediator));
			menuDMRead.add(new DMReadSheetAction("開く DM(矩形範囲の図郭) 2", appMediator));
			menuDMRead.add(new DMReadSheetAction("開く DM(矩形範囲の図郭) 3", appMediator));
			menuDMRead.add(new DMReadRectAction("開く DM(2D表示範囲)", appMediator));
		}
		menu.add(menuDMRead); 
		// 開く　LEM
		JMenu menuLEMRead = new JMenu("開く LEM");
		{
			menuLEMRead.add(new LEMReadAction("開く LEM 1", appMediator));
			menuLEMRead.add(new LEMReadAction("開く LEM 2", appMediator)); 
			menuLEMRead.add(new LEMReadAction("開く LEM 3", appMediator)); 
			menuLEMRead.add(new LEMLOD0OpenAction("開く LEM(TIN-LOD)", appMediator)); 
			menuLEMRead.add(new LEMReadToImageAction("開く LEM(画像表示)", appMediator)); 
		}
		menu.add(menuLEMRead);
		// 開く　DEM(ESRI ASCII Grid)
		JMenu menuEsriAsciiRasterOpen = new JMenu("開く EsriASCIIラスター");
		{
			menuEsriAsciiRasterOpen.add(new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター 1", appMediator)); 
			menuEsriAsciiRasterOpen.add(new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター 2", appMediator)); 
			menuEsriAsciiRasterOpen.add(new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター 3", appMediator)); 
		}
		menu.add(menuEsriAsciiRasterOpen);
		//開く　SIMA
		JMenu menuSimaOpen = new JMenu("開く SIMA共通フォーマット");
		{
			// This submenu also holds the three Laser actions, which take no label, next to the
			// SIMA reader.
			menuSimaOpen.add(new SIMReadAction(appMediator));
			menuSimaOpen.add(new LaserReadPolygonAction(appMediator));
			menuSimaOpen.add(new LaserReadRectAction(appMediator));
			menuSimaOpen.add(new LaserReadMeshAction(appMediator));
		}
		menu.add(menuSimaOpen);
		//開く　地籍フォーマット2000
		menu.add(new LF2ReadAction("開く 地籍フォーマット2000",appMediator));
		//開く NIF2
		menu.add(new NIFReadAction("開く NIF2(.dat)",appMediator));
		//開く kml
		JMenu menuKML0 = new JMenu("開く KML(.kml .kmz)");
		{
			menuKML0.add(new KMLRead0Action("開く KML(.kml .kmz) 1",appMediator));
			menuKML0.add(new KMLRead0Action("開く KML(.kml .kmz) 2",appMediator));
			menuKML0.add(new KMLRead0Action("開く KML(.kml .kmz) 3",appMediator));
		}
		menu.add(menuKML0);
		//開く GeoJson
		JMenu menuGeoJson0 = new JMenu("開く GeoJSON(.geojson)");
		{
			menuGeoJson0.add(new GeoJsonRead0Action("開く GeoJSON(.geojson) 1",appMediator));
			menuGeoJson0.add(new GeoJsonRead0Action("開く GeoJSON(.geojson) 2",appMediator));
			menuGeoJson0.add(new GeoJsonRead0Action("開く GeoJSON(.geojson) 3",appMediator));
		}
		menu.add(menuGeoJson0);
		//開く PLY
		JMenu menuPLY0 = new JMenu("開く PLY(.ply)");
		{
			menuPLY0.add(new PLYOpenVertex0Action("開く PLY(.ply) 1",appMediator));
			menuPLY0.add(new PLYOpenVertex0Action("開く PLY(.ply) 2",appMediator));
			menuPLY0.add(new PLYOpenVertex0Action("開く PLY(.ply) 3",appMediator));
		}
		menu.add(menuPLY0);
		//開く RND
		JMenu menuRNDRead0 = new JMenu("開く RND(.rnd)");
		{
			menuRNDRead0.add(new RNDOpenToDem0Action("開く RND(.rnd)dem 1", appMediator)); 
			menuRNDRead0.add(new RNDOpenToDem0Action("開く RND(.rnd)dem 2", appMediator));
			menuRNDRead0.add(new RNDOpenToDem0Action("開く RND(.rnd)dem 3", appMediator));
			menuRNDRead0.add(new RNDOpenToShp0Action("開く RND(.rnd)shp 1",appMediator)); 
			menuRNDRead0.add(new RNDOpenToShp0Action("開く RND(.rnd)shp 2",appMediator)); 
			menuRNDRead0.add(new RNDOpenToShp0Action("開く RND(.rnd)shp 3",appMediator)); 
		}
		menu.add(menuRNDRead0);
		
		// 開く　MEM
		JMenu menuMemOpen = new JMenu("開く 数値地図50mメッシュ(標高)(.mem)");
		{
			menuMemOpen.add(new MEMOpen1Action("開く 数値地図50mメッシュ(標高)(.mem) 1", appMediator)); 
			menuMemOpen.add(new MEMOpen1Action("開く 数値地図50mメッシュ(標高)(.mem) 2", appMediator)); 
			menuMemOpen.add(new MEMOpen1Action("開く 数値地図50mメッシュ(標高)(.mem) 3", appMediator)); 
		}
		menu.add(menuMemOpen);

		// SLMReadAction, BatchProcess0Action and SnapshotAction have no import and resolve from
		// ixdefen.main; moving this class to another package needs imports for them.
		menu.add(new SLMReadAction(appMediator));
		// 開く　CSV, TXT(複数のZ)
		JMenu menuRead0 =new JMenu("開く CSV(複数のZ)");
		{
			menuRead0.add(new CSVOpenVerticalLine0Action("開く CSV(複数のZ) 1", appMediator));
			menuRead0.add(new CSVOpenVerticalLine0Action("開く CSV(複数のZ) 2", appMediator));
			menuRead0.add(new CSVOpenVerticalLine0Action("開く CSV(複数のZ) 3", appMediator));
		}
		menu.add(menuRead0);
		//開く CSV(検査結果)
		JMenu menuCSVOpenVerifiedResultAction = new JMenu("開く CSV(検査結果)");
		{
			menuCSVOpenVerifiedResultAction.add(new CSVOpenVerifiedResult0Action("開く CSV(検査結果) 1",appMediator));
			menuCSVOpenVerifiedResultAction.add(new CSVOpenVerifiedResult0Action("開く CSV(検査結果) 2",appMediator));
			menuCSVOpenVerifiedResultAction.add(new CSVOpenVerifiedResult0Action("開く CSV(検査結果) 3",appMediator));
		}
		menu.add(menuCSVOpenVerifiedResultAction);
		//開く　NMEA0183
		JMenu menuNmearead = new JMenu("開く NMEA0183");
		{
			menuNmearead.add(new NMEA0183OpenToShp0Action("開く NMEA0183(GGA) 1",appMediator)); 
			menuNmearead.add(new NMEA0183OpenToShp0Action("開く NMEA0183(GGA) 2",appMediator));
			menuNmearead.add(new NMEA0183OpenToShp0Action("開く NMEA0183(GGA) 3",appMediator)); 
		}
		menu.add(menuNmearead);

		// Separates the single-format openers above from the TIN openers below.
		menu.addSeparator();
		
		// 開く TIN(.txt)
		JMenu menuTinTxt = new JMenu("開く TIN(.txt)");
		{
			menuTinTxt.add(new TINOpenTxt0Action("開く TIN(.txt) 1", appMediator));
			menuTinTxt.add(new TINOpenTxt0Action("開く TIN(.txt) 2", appMediator));
			menuTinTxt.add(new TINOpenTxt0Action("開く TIN(.txt) 3", appMediator));
			menuTinTxt.add(new TINTxtOpen0Action("開く TIN(.txt) 半透明表示", appMediator));
			// Three instances of the same action; the first label has no number suffix, the other
			// two end in 1 and 2.
			menuTinTxt.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭", appMediator));
			menuTinTxt.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭 1", appMediator));
			menuTinTxt.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭 2", appMediator));
			menuTinTxt.add(new TINTxtReadInCircleAction(appMediator));
		}
		menu.add(menuTinTxt);
		
		// 開く OBJ
		JMenu menuObj = new JMenu("開く TIN(.obj)");
		{
			menuObj.add(new TINOpenObj0Action("開く TIN(.obj) 1",appMediator));
			menuObj.add(new TINOpenObj0Action("開く TIN(.obj) 2",appMediator));
			menuObj.add(new TINOpenObj0Action("開く TIN(.obj) 3",appMediator));
			// This entry uses a different action class from the three TIN(.obj) entries above it
			// and is labelled as a reference.
			menuObj.add(new OBJReadAction("参照 Wavefront(.obj)",appMediator));

		}
		menu.add(menuObj);

		// 開く VRML
		// wrl
		JMenu menuWrl = new JMenu("開く TIN(.wrl)");
		{
			menuWrl.add(new TINOpenWrl0Action("開く TIN(.wrl) 1",appMediator));
			menuWrl.add(new TINOpenWrl0Action("開く TIN(.wrl) 2",appMediator));
			menuWrl.add(new TINOpenWrl0Action("開く TIN(.wrl) 3",appMediator));
		}
		menu.add(menuWrl);

		// 開く Dxf
		JMenu menuDxf = new JMenu("開く TIN(.dxf)");
		{
			menuDxf.add(new TINOpenDxf0Action("開く TIN(.dxf) 1",appMediator));
			menuDxf.add(new TINOpenDxf0Action("開く TIN(.dxf) 2",appMediator));
			menuDxf.add(new TINOpenDxf0Action("開く TIN(.dxf) 3",appMediator));
			menuDxf.add(new TINOpenDxf1Action("開く TIN(.dxf) レイヤ別表示 1",appMediator));
			menuDxf.add(new TINOpenDxf1Action("開く TIN(.dxf) レイヤ別表示 2",appMediator));
			menuDxf.add(new TINOpenDxf1Action("開く TIN(.dxf) レイヤ別表示 3",appMediator));
		}
		menu.add(menuDxf);

		// 開く Stl
		JMenu menuStl = new JMenu("開く TIN(.stl)");
		{
			menuStl.add(new STLReadAsTinTxt0Action("開く TIN(.stl) 1",appMediator));
			menuStl.add(new STLReadAsTinTxt0Action("開く TIN(.stl) 2",appMediator));
			menuStl.add(new STLReadAsTinTxt0Action("開く TIN(.stl) 3",appMediator));
		}
		menu.add(menuStl);
		
		// 開く Dm
		JMenu menuDm = new JMenu("開く TIN(.dm)");
		{
			menuDm.add(new TINOpenDm0Action("開く TIN(.dm) 1",appMediator));
			menuDm.add(new TINOpenDm0Action("開く TIN(.dm) 2",appMediator));
			menuDm.add(new TINOpenDm0Action("開く TIN(.dm) 3",appMediator));
		}
		menu.add(menuDm);
		
		//--------------------------------------------------
		// バッチ
		//--------------------------------------------------
		menu.addSeparator(); 
		
		// 開く バッチ処理(複数メニュー指定)
		JMenu menuBat = new JMenu("開く バッチ処理(複数メニュー指定)");	 
		{
			// All three batch entries pass the same false flag and differ only by label.
			menuBat.add(new BatchProcess0Action("開く バッチ処理(複数メニュー指定) 1",false,appMediator));
			menuBat.add(new BatchProcess0Action("開く バッチ処理(複数メニュー指定) 2",false,appMediator));
			menuBat.add(new BatchProcess0Action("開く バッチ処理(複数メニュー指定) 3",false,appMediator));
		}
		menu.add(menuBat);
				
		//--------------------------------------------------
		// その他
		//--------------------------------------------------
		menu.addSeparator(); 
		// 開く TIN（.0000.lod）
		JMenu menuLod = new JMenu("開く TIN(.0000.lod)");
		{
			menuLod.add(new LODReadLodAction("開く TIN(.0000.lod) 1",appMediator));
			menuLod.add(new LODReadLodAction("開く TIN(.0000.lod) 2",appMediator));
			menuLod.add(new LODReadLodAction("開く TIN(.0000.lod) 3",appMediator));

		}
		menu.add(menuLod);
		
		// 開く TIN（.gc5）
		menu.add(new GC5OpenGc5Action(appMediator));
		
		// 開く TIN（.gc6）
		JMenu menuGc6 = new JMenu("開く TIN(.gc6)");
		{
			menuGc6.add(new GC6OpenGc6Action("開く TIN(.gc6) 1",appMediator));
			menuGc6.add(new GC6OpenGc6Action("開く TIN(.gc6) 2",appMediator));
			menuGc6.add(new GC6OpenGc6Action("開く TIN(.gc6) 3",appMediator));
		}
		menu.add(menuGc6);
		
		//--------------------------------------------------
		// 2D表示 
		//--------------------------------------------------
		menu.addSeparator(); 
		// 開く オルソ(2D表示)
		menu.add(new ImageReadTiffAction("開く オルソ(2D表示)", appMediator));
		// 開く オルソ(2D表示範囲)
		menu.add(new CommonReadImageAction("開く オルソ(2D表示範囲)", appMediator));
		
		// 開く 写真
		JMenu menuImageRead= new JMenu("開く 写真");
		{
			menuImageRead.add(new ImageReadPictureExifAction("開く 写真Exif 1", appMediator));
			menuImageRead.add(new ImageReadPictureExifAction("開く 写真Exif 2", appMediator));
			menuImageRead.add(new ImageReadPictureExifAction("開く 写真Exif 3", appMediator));
			
			// The text and CSV photo readers take no label, unlike the three Exif entries.
			menuImageRead.add(new ImageReadPictureTxtAction(appMediator));
			menuImageRead.add(new ImageReadPictureCsvAction(appMediator));
		}
		menu.add(menuImageRead);

		// Separates the image entries from the snapshot item. Exit gets its own separator after
		// that.
		menu.addSeparator();
						
		//スナップショット
		menu.add(new SnapshotAction("スナップショット", appMediator));

		// 終了
		menu.addSeparator();
        // Only this label goes through Lang.select; every other label in this menu is a fixed
        // Japanese string.
        JMenuItem fileExit = new JMenuItem(Lang.select("終了","End"));
        fileExit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The listener reads appMediator when the item is clicked, not when the menu is built,
			// so unlike the actions it sees whatever the field holds at that moment.
			appMediator.exitApplication();
           }
        });
        // Exit is the last item, so it stays at the bottom of the menu. The finished menu is
        // attached to the bar only after all items are in place.
        menu.add(fileExit);

		// メニュー:ファイルの追加
        jMenuBar.add(menu);

	}
	
}
