package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import ixdefen.main.common.CommonConvertDmAction;
import ixdefen.main.common.CommonNewFileAction;
import ixdefen.main.common.CommonReadErrorAction;
import ixdefen.main.common.CommonReadImageAction;
import ixdefen.main.csv.CSVOpenVerifiedResult0Action;
import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM1ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dem.DEMCalcLackAction;
import ixdefen.main.dem.DEMDiffElevFromDemAction;
import ixdefen.main.dem.DEMFloodedAnalyze0Action;
import ixdefen.main.dem.DEMFloodedUmlCsv2XyCsvAction;
import ixdefen.main.dem.DEMGridTxt2GridLemAction;
import ixdefen.main.dem.DEMGroundToGridAction;
import ixdefen.main.dem.DEMLemToFeature0Action;
import ixdefen.main.dem.DEMLemToImageAction;
import ixdefen.main.dem.DEMRecoverPulseNumberAction;
import ixdefen.main.dem.DEMToBoundaryPolygonAction;
import ixdefen.main.dem.DEMTsunamiBdh2CsvAction;
import ixdefen.main.dem.DEMTsunamiBld2CsvAction;
import ixdefen.main.dem.DEMTsunamiCsv2CsvAction;
import ixdefen.main.dem.DEMTsunamiCsv2CsvReverseAction;
import ixdefen.main.dem.DEMTsunamiDat2CsvAction;
import ixdefen.main.dem.DEMTsunamiDep2CsvAction;
import ixdefen.main.dem.DEMTsunamiMag2CsvAction;
import ixdefen.main.dem.DEMTsunamiPnt2CsvAction;
import ixdefen.main.dm.DMCsvToCheckedListAction;
import ixdefen.main.dm.DMIndexAction;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dm.DMReadRectAction;
import ixdefen.main.dm.DMReadSheetAction;
import ixdefen.main.dm.DMSaveAnnotation1Action;
import ixdefen.main.dxf.DXF2NIFNagoyaAction;
import ixdefen.main.dxf.DXF3DAction;
import ixdefen.main.dxf.DXF3DFaceFromCsv0Action;
import ixdefen.main.dxf.DXFCreateSheetDxfAction;
import ixdefen.main.dxf.DXFNewDxfData0Action;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFReadRectAction;
import ixdefen.main.dxf.DXFRegion2RectTextAction;
import ixdefen.main.dxf.DXFToDiffCsvAction;
import ixdefen.main.fgd.FGDDem2DldXmlAction;
import ixdefen.main.gc5.GC5OpenGc5Action;
import ixdefen.main.gik.GIKReadAction;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageReadGeoTiffAction;
import ixdefen.main.image.ImageReadJpegAction;
import ixdefen.main.image.ImageReadPictureCsvAction;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadPictureTxtAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.image.Satellite2SheetAction;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.jpgis.JPGISReadMeshAction;
import ixdefen.main.kml.KMLReadTest0Action;
import ixdefen.main.ktx.KTXConvertToCsvAction;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.laser.LaserReadMeshAction;
import ixdefen.main.laser.LaserReadPolygonAction;
import ixdefen.main.laser.LaserReadRectAction;
import ixdefen.main.lem.LEMConvertFromCsvGridAction;
import ixdefen.main.lem.LEMConvertFromCsvRandomAction;
import ixdefen.main.lem.LEMConvertFromLodAction;
import ixdefen.main.lem.LEMConvertToCsvAction;
import ixdefen.main.lem.LEMConvertToDxfAction;
import ixdefen.main.lem.LEMDiffFromLemAction;
import ixdefen.main.lem.LEMLOD0OpenAction;
import ixdefen.main.lem.LEMReadAction;
import ixdefen.main.lem.LEMReadToImageAction;
import ixdefen.main.lem.LEMToBoundaryPolygonAction;
import ixdefen.main.lf2.LF2ChangeDataAction;
import ixdefen.main.lf2.LF2ConvertSimAction;
import ixdefen.main.lf2.LF2ReadAction;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.main.mem.MEMReadAction;
import ixdefen.main.nif.NIFConvertShpAction;
import ixdefen.main.nif.NIFInsidePolygonNifAction;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.main.nif.NIFToRoadShpAction;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.section.SectionCreateAction;
import ixdefen.main.section.SectionReadAction;
import ixdefen.main.section.SectionWriteAction;
import ixdefen.main.shp.Point2DemAction;
import ixdefen.main.shp.SHPApproximatePoly0Action;
import ixdefen.main.shp.SHPBoolIntersection0Action;
import ixdefen.main.shp.SHPConvertCsv2SheetShpAction;
import ixdefen.main.shp.SHPCreateTinInsideSheetAction;
import ixdefen.main.shp.SHPGeoSpaceContourTo3DAction;
import ixdefen.main.shp.SHPPolygonFromPlgCsvAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPShpToShp0Action;
import ixdefen.main.shp.SHPToSheetShpAction;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.sim.SIMReadSheetAction;
import ixdefen.main.slm.SLM2DXFAction;
import ixdefen.main.tin.TINLayeredConfirmAction;
import ixdefen.main.tin.TINLayeredSaveAction;
import ixdefen.main.tin.TINOpenDxf1Action;
import ixdefen.main.tin.TINReadAction;
import ixdefen.main.tin.TINReadSheetAction;
import ixdefen.main.tin.TINTxt2Shp1Action;
import ixdefen.main.tin.TINTxtToShp2Action;
import ixdefen.util.AppInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

/**
 * Menu bar of the application. The File menu's contents depend on AppOpt.getOptKeyType() and on
 * the OptOpt flags read while it is built.
 */
public class LandMenuBar extends JMenuBar {
	/**
	 * Builds the File menu for the current key type. AppOpt.getOptKeyType() is read again by each
	 * switch below, and the switches run in a fixed order, each adding one group. The groups are:
	 * open and import items, the TIN reference submenu, the checklist submenu, index and
	 * annotation items, option-specific tools, photo Exif, snapshot, mid-size DEM, and last a
	 * separator with the exit item. Moving a switch moves its group within the menu. A key type
	 * with no case in any switch gets only the separator and the exit item. bDeveloping adds
	 * development-only entries and is also handed to every SHPReadAction.
	 */
	protected JMenu createFileMenu(boolean bDeveloping, AppMediator appMediator) {
		// Only labels passed through Lang.select have an English alternative. Every other label is
		// a fixed Japanese string.
		JMenu jmenu = new JMenu(Lang.select("ファイル", "File"));
		switch (AppOpt.getOptKeyType()) {
		case 3:
			// The numbered entries differ only in their label. Each is a separate action instance,
			// so three items appear.
			jmenu.add(new DEM2ReadAction("開く DEMファイル 1", appMediator));
			jmenu.add(new DEM2ReadAction("開く DEMファイル 2", appMediator));
			jmenu.add(new DEM2ReadAction("開く DEMファイル 3", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			jmenu.add(new SIMReadAction(appMediator));
			jmenu.add(new TINReadAction("開く TIN(.txt)", appMediator));
			break;
		case 4:
			jmenu.add(new SIMReadAction(appMediator));
			jmenu.add(new DMReadAction("開く DM・拡張DM", appMediator));
			jmenu.add(new DMReadAction("インポート DXF", appMediator));
			break;
		case 5:
			jmenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
			jmenu.add(new SIMReadAction(appMediator));
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			// Each option block below adds its own action instances. When more than one of these
			// flags is on, entries such as the shapefile open and the grid conversions appear
			// several times, once per block, in block order.
			if (OptOpt.optionToaCt() || OptOpt.optionDaiichiKogyo() || OptOpt.optionKkAtecJp() || OptOpt.optionCic21Jp()) {
				jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
				jmenu.add(new DEMGroundToGridAction(true, appMediator));
				jmenu.add(new DEMGridTxt2GridLemAction(false, appMediator));
				jmenu.add(new DEMCalcLackAction(true, appMediator));
			}
			if (OptOpt.optionHokkaiJp()) {
				jmenu.addSeparator();
				jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
				jmenu.add(new DEMGroundToGridAction(true, appMediator));
				jmenu.add(new DEMGridTxt2GridLemAction(false, appMediator));
				jmenu.add(new SHPPolygonFromPlgCsvAction(false, appMediator));
				jmenu.add(new DEMCalcLackAction(true, appMediator));
				jmenu.addSeparator();
				jmenu.add(new FGDDem2DldXmlAction(true, appMediator));
				jmenu.add(new DEMLemToImageAction(true, appMediator));
				jmenu.add(new DEMDiffElevFromDemAction(appMediator));
				jmenu.add(new DEMRecoverPulseNumberAction(appMediator));
				jmenu.addSeparator();
			}
			if (OptOpt.optionAjikoCoJp()) {
				jmenu.add(new DEMLemToImageAction(true, appMediator));
			}
			if (OptOpt.optionGsiGoJp()) {
				jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
				jmenu.add(new DEMGroundToGridAction(true, appMediator));
				jmenu.add(new DEMGridTxt2GridLemAction(false, appMediator));
				jmenu.add(new DEMCalcLackAction(true, appMediator));
				jmenu.add(new DEMLemToImageAction(true, appMediator));
			}
			if (OptOpt.optionSairsCoJp()) {
				jmenu.add(new DEMLemToImageAction(true, appMediator));
			}
			if (OptOpt.optionFukkenCoJp()) {
				jmenu.addSeparator();
				jmenu.add(new DEMTsunamiMag2CsvAction(appMediator));
				jmenu.add(new DEMTsunamiDep2CsvAction(appMediator));
				jmenu.add(new DEMTsunamiBdh2CsvAction(appMediator));
				jmenu.add(new DEMTsunamiBld2CsvAction(appMediator));
				jmenu.add(new DEMTsunamiPnt2CsvAction(appMediator));
				jmenu.add(new DEMTsunamiCsv2CsvAction(appMediator));
				jmenu.add(new DEMTsunamiCsv2CsvReverseAction(appMediator));
				jmenu.addSeparator();
				jmenu.add(new DEMTsunamiDat2CsvAction(appMediator));
				jmenu.add(new KTXConvertToCsvAction(appMediator));
				jmenu.addSeparator();
				jmenu.add(new DEMFloodedUmlCsv2XyCsvAction(appMediator));
				jmenu.add(new DEMFloodedAnalyze0Action(appMediator));
				jmenu.addSeparator();
			}
			if (OptOpt.optionCecnetCoJp()) {
				jmenu.add(new ImageExif2CsvAction(true, appMediator));
			}
			if (OptOpt.option_nais21_co_jp()) {
				jmenu.add(new FGDDem2DldXmlAction(true, appMediator));
			}
			if (OptOpt.option_tanakaconsul_co_jp()) {
				jmenu.addSeparator();
				jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
				jmenu.add(new DEMGroundToGridAction(true, appMediator));
				jmenu.add(new DEMGridTxt2GridLemAction(false, appMediator));
				jmenu.add(new SHPPolygonFromPlgCsvAction(false, appMediator));
				jmenu.add(new DEMCalcLackAction(true, appMediator));
				jmenu.addSeparator();
			}
			break;
		case 6:
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			// Without bDeveloping, key 6 has only the DXF reference.
			if (bDeveloping) {
				jmenu.add(new Satellite2SheetAction(appMediator));
				jmenu.add(new SLM2DXFAction(appMediator));
				jmenu.add(new DXF3DAction(appMediator));
			}
			break;
		case 7:
			jmenu.add(new LODReadLodAction("開く LOD(.lod)1", appMediator));
			jmenu.add(new LODReadLodAction("開く LOD(.lod)2", appMediator));
			jmenu.add(new LODReadLodAction("開く LOD(.lod)3", appMediator));
			jmenu.addSeparator();
			jmenu.add(new ImageReadPictureExifAction("開く 写真Exif", appMediator));
			jmenu.add(new ImageReadPictureCsvAction(appMediator));
			jmenu.addSeparator();
			jmenu.add(new DMReadAction("開く DM・拡張DM", appMediator));
			jmenu.add(new SIMReadAction(appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			if (OptOpt.optionHokkaiJp()) {
				jmenu.addSeparator();
				jmenu.add(new TINReadAction("参照 DXF(3DFACE,SOLID)", appMediator));
				jmenu.add(new TINReadAction("参照 VRML(.wrl)", appMediator));
			}
			if (bDeveloping) {
				// Development-only additions are logged through Chk.wrt as they are added. The
				// message carries the action class name, so the log shows which item came in.
				Chk.wrt("LandMenuBar::createFileMenu develop add LASOpenPart0Action");
				jmenu.addSeparator();
				jmenu.add(new LASOpenPart0Action("開く LAS(.las)", appMediator));
			}
			// This trailing separator sets the open items apart from the checklist submenu that
			// key 7 gets further down.
			jmenu.addSeparator();
			break;
		case 8:
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			jmenu.add(new OBJReadAction("参照 Wavefront(.obj)", appMediator));
			jmenu.add(new JPGISReadMeshAction("開く JPGIS-XML DEM", appMediator));
			break;
		case 9:
			jmenu.add(new DMReadAction("開く DM・拡張DM 1", appMediator));
			jmenu.add(new DMReadAction("開く DM・拡張DM 2", appMediator));
			jmenu.add(new DMReadAction("開く DM・拡張DM 3", appMediator));
			if (OptOpt.hasOption(9, 256)) {
				jmenu.add(new DMReadAction("インポート DXF", appMediator));
			} else {
				jmenu.add(new DMReadAction("インポート DXF", appMediator));
			}
			// The DXF reference appears if either option bit is set.
			if(OptOpt.hasOption(9, 64) || OptOpt.hasOption(9, 128)) {
				jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			}
			break;
		case 10:
			jmenu.add(new DMReadAction("開く DM・拡張DM", appMediator));
			break;
		case 11:
			jmenu.add(new DMReadAction("開く DM 1", appMediator));
			jmenu.add(new DMReadAction("開く DM 2", appMediator));
			jmenu.add(new DMReadAction("開く DM 3", appMediator));
			// Key 11 gets the DXF import only with this option bit, whereas key 9 above adds it on
			// both branches.
			if (OptOpt.hasOption(11, 256)) {
				jmenu.add(new DMReadAction("インポート DXF", appMediator));
			}
			if(OptOpt.hasOption(11, 64) || OptOpt.hasOption(11, 128)) {
				jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			}
			break;
		case 12:
			jmenu.add(new DMReadAction("開く DM・拡張DM", appMediator));
			break;
		case 13:
			jmenu.add(new DMReadAction("開く DM・拡張DM", appMediator));
			jmenu.add(new DMReadAction("インポート DXF", appMediator));
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			jmenu.add(new SHPReadAction("参照 シェープファイル", appMediator, bDeveloping));
			jmenu.add(new MEMReadAction(appMediator));
			break;
		case 14:
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			jmenu.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
			// The diff-CSV and sheet-DXF tools are framed by separators so they stand apart from
			// the plain opens.
			if (OptOpt.optionFukkenCoJp()) {
				jmenu.addSeparator();
				jmenu.add(new DXFToDiffCsvAction(true, appMediator));
				jmenu.add(new DXFCreateSheetDxfAction(true, appMediator));
				jmenu.addSeparator();
			}
			break;
		case 15:
			jmenu.add(new DXFNewDxfData0Action(appMediator));
			{
				JMenu jmenuChild = new JMenu("開く DXF");
				jmenuChild.add(new DXFReadAction("開く DXF 1", appMediator));
				jmenuChild.add(new DXFReadAction("開く DXF 2", appMediator));
				jmenuChild.add(new DXFReadAction("開く DXF 3", appMediator));
				jmenuChild.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
				jmenu.add(jmenuChild);
			}
			{
				JMenu jmenuChild = new JMenu("開く DEM(.csv,.txt)");
				jmenuChild.add(new DEM0ReadAction("開く DEM(中規模データ) 1", appMediator));
				jmenuChild.add(new DEM0ReadAction("開く DEM(中規模データ) 2", appMediator));
				jmenuChild.add(new DEM0ReadAction("開く DEM(中規模データ) 3", appMediator));
				jmenuChild.add(new DEM2ReadAction("開く DEMファイル", appMediator));
				jmenuChild.add(new DEM1ReadAction(appMediator));
				jmenu.add(jmenuChild);
			}
			jmenu.add(new SIMReadAction(appMediator));
			{
				JMenu jmenuChild = new JMenu("開く LAS(.las)");
				jmenuChild.add(new LASOpenPart0Action("開く LAS(.las) 1", appMediator));
				jmenuChild.add(new LASOpenPart0Action("開く LAS(.las) 2", appMediator));
				jmenu.add(jmenuChild);
			}
			{
				JMenu jmenuChild = new JMenu("開く SHP(.shp)");
				jmenuChild.add(new SHPReadAction("開く シェープファイル 1", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("開く シェープファイル 2", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("開く シェープファイル 3", appMediator, bDeveloping));
				jmenu.add(jmenuChild);
			}
			jmenu.add(new TINReadAction("開く TIN(.txt)", appMediator));
			jmenu.add(new ImageReadTiffAction("開く オルソ(2D表示)", appMediator));
			break;
		case 16:
			jmenu.add(new DXFNewDxfData0Action(appMediator));
			jmenu.addSeparator();
			jmenu.add(new DXFReadAction("開く DXF 1", appMediator));
			jmenu.add(new DXFReadAction("開く DXF 2", appMediator));
			jmenu.add(new DXFReadAction("開く DXF 3", appMediator));
			jmenu.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
			// In development builds this key also gets DEM, JPGIS and shapefile opens, each logged
			// as it is added.
			if(bDeveloping) {
				jmenu.addSeparator();
				Chk.wrt("LandMenuBar::createFileMenu OPT_KEY_DXF_T add DEM2ReadAction");
				jmenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
				Chk.wrt("LandMenuBar::createFileMenu OPT_KEY_DXF_T add JPGISReadAction");
				jmenu.add(new JPGISReadAction("開く JPGIS-XML", appMediator));
				Chk.wrt("LandMenuBar::createFileMenu OPT_KEY_DXF_T add SHPReadAction");
				jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
				jmenu.addSeparator();
			}
			break;
		case 17:
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
			jmenu.add(new JPGISReadMeshAction("開く JPGIS-XML DEM", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new DMReadAction("開く DM", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 18:
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
			jmenu.add(new JPGISReadMeshAction("開く JPGIS-XML DEM", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, bDeveloping));
			jmenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
			jmenu.add(new SIMReadAction(appMediator));
			jmenu.add(new SIMReadSheetAction("開く SIMA共通フォーマット(矩形範囲内の図郭)", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 21:
			jmenu.add(new JPGISReadAction("開く GML-XML 1", appMediator));
			jmenu.add(new JPGISReadAction("開く GML-XML 2", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		case 22:
			jmenu.add(new ImageReadTiffAction("開く TIFF 2", appMediator));
			break;
		case 24:
			jmenu.add(new ImageReadJpegAction("開く JPEG 2", appMediator));
			break;
		case 25:
			jmenu.add(new LEMReadToImageAction("開く LEM(画像表示) 1", appMediator));
			jmenu.add(new LEMReadToImageAction("開く LEM(画像表示) 2", appMediator));
			jmenu.add(new ImageReadTiffAction("開く TIFF 1", appMediator));
			jmenu.add(new ImageReadTiffAction("開く TIFF 2", appMediator));
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		case 26:
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
			jmenu.add(new DMReadAction("開く DM", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 27:
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
			jmenu.add(new JPGISReadMeshAction("開く JPGIS-XML DEM", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("開く TIFF", "Ref TIFF"), appMediator));
			break;
		case 28:
			{
				JMenu jmenuChild = new JMenu("開く JPGIS-XML");
				jmenuChild.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
				jmenuChild.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
				jmenuChild.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
				jmenu.add(jmenuChild);
			}
			{
				JMenu jmenuChild = new JMenu("開く シェープファイル");
				jmenuChild.add(new SHPReadAction("開く シェープファイル 1", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("開く シェープファイル 2", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("開く シェープファイル 3", appMediator, bDeveloping));
				jmenu.add(jmenuChild);
			}
			break;
		case 29:
			jmenu.add(new JPGISReadAction("開く JPGIS-XML", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		case 30:
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			jmenu.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
			jmenu.add(new JPGISReadMeshAction("開く JPGIS-XML DEM", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			// The DM open is the only optional item for key 30.
			if (OptOpt.hasOption(30, 4)) {
				jmenu.add(new DMReadAction("開く DM", appMediator));
			}
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 31:
			jmenu.add(new LASOpenPart0Action("開く LAS(.las) 1", appMediator));
			jmenu.add(new LASOpenPart0Action("開く LAS(.las) 2", appMediator));
			jmenu.add(new LASOpenPart0Action("開く LAS(.las) 3", appMediator));
			break;
		case 32:
			jmenu.add(new LEMReadAction("開く LEM", appMediator));
			jmenu.add(new LEMLOD0OpenAction("開く LEM(TIN-LOD)", appMediator));
			if (OptOpt.optionNitaCoJp()) {
				jmenu.add(new LEMConvertToCsvAction(true, false, appMediator));
			}
			// Either option adds the boundary-polygon pair, framed by separators.
			if (OptOpt.optionHokkaiJp() || OptOpt.option_kk_grp_west_third()) {
				jmenu.addSeparator();
				jmenu.add(new LEMToBoundaryPolygonAction(false, appMediator));
				jmenu.add(new DEMToBoundaryPolygonAction(true, appMediator));
				jmenu.addSeparator();
			}
			if (OptOpt.optionCecnetCoJp()) {
				jmenu.add(new SHPReadAction("参照 シェープファイル", appMediator, bDeveloping));
				jmenu.add(new LEMConvertFromCsvGridAction(false, appMediator));
				jmenu.add(new DEMLemToFeature0Action(appMediator));
				jmenu.addSeparator();
				jmenu.add(new SHPToSheetShpAction(true, appMediator));
				// This block is nested inside the option block, so a development build without
				// that option gets none of these items.
				if (bDeveloping) {
					jmenu.addSeparator();
					Chk.wrt("LandMenuBar::createFileMenu develop menu LEMConvertToDxfAction LEMからDXFへ変換");
					jmenu.add(new LEMConvertToDxfAction(appMediator));
					Chk.wrt("LandMenuBar::createFileMenu develop menu LEMConvertFromCsvRandomAction CSVをLEMへ変換(ランダム)");
					jmenu.add(new LEMConvertFromCsvRandomAction(appMediator));
					Chk.wrt("LandMenuBar::createFileMenu develop menu LEMConvertFromLodAction LODをLEMへ変換");
					jmenu.add(new LEMConvertFromLodAction(appMediator));
					Chk.wrt("LandMenuBar::createFileMenu develop menu LEMDiffFromLemAction LEMとLEMの標高差");
					jmenu.add(new LEMDiffFromLemAction(appMediator));
					Chk.wrt("LandMenuBar::createFileMenu develop menu DXF3DFaceFromCsv0Action CSVから3DFACEのDXFへ変換");
					jmenu.add(new DXF3DFaceFromCsv0Action(appMediator));
					Chk.wrt("LandMenuBar::createFileMenu develop menu LEMToBoundaryPolygonAction LEMから境界ポリゴンファイル作成");
				}
			}
			break;
		case 33:
			jmenu.add(new LEMReadAction("開く LEM 1", appMediator));
			jmenu.add(new LEMReadAction("開く LEM 2", appMediator));
			jmenu.add(new LEMReadAction("開く LEM 3", appMediator));
			jmenu.add(new LEMLOD0OpenAction("開く LEM(TIN-LOD)1", appMediator));
			jmenu.add(new LEMLOD0OpenAction("開く LEM(TIN-LOD)2", appMediator));
			jmenu.add(new LEMLOD0OpenAction("開く LEM(TIN-LOD)3", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			{
				JMenu jmenuChild = new JMenu("開く CSV(検査結果)");
				jmenuChild.add(new CSVOpenVerifiedResult0Action("開く CSV(検査結果) 1", appMediator));
				jmenuChild.add(new CSVOpenVerifiedResult0Action("開く CSV(検査結果) 2", appMediator));
				jmenuChild.add(new CSVOpenVerifiedResult0Action("開く CSV(検査結果) 3", appMediator));
				jmenu.add(jmenuChild);
			}
			break;
		case 34:
		// Keys 34 and 37 share the single Chiseki open item.
		case 37:
			jmenu.add(new LF2ReadAction(Lang.select("開く 地籍フォーマット2000", "Open Chiseki Format 2000"), appMediator));
			break;
		case 35:
			jmenu.add(new LF2ReadAction(Lang.select("開く 地籍フォーマット2000", "Open Chiseki Format 2000"), appMediator));
			jmenu.add(new GIKReadAction(Lang.select("参照 街区点CSV", "Ref Point(csv)"), appMediator));
			jmenu.add(new LF2ChangeDataAction(Lang.select("参照 一括変更CSV", "Ref BatchChange(csv)"), appMediator));
			jmenu.add(new DMReadAction(Lang.select("参照 DM", "Ref DM"), appMediator));
			jmenu.add(new DXFReadAction(Lang.select("参照 DXF", "Ref DXF"), appMediator));
			jmenu.add(new ImageReadGeoTiffAction(Lang.select("参照 GeoTIFF", "Ref GeoTIFF"), appMediator));
			break;
		case 36:
			jmenu.add(new LF2ReadAction(Lang.select("開く 地籍フォーマット2000", "Open Chiseki Format 2000"), appMediator));
			jmenu.add(new LF2ReadAction("開く 地籍フォーマット2000(.slk)", appMediator));
			jmenu.add(new LF2FilesAction(appMediator));
			break;
		case 38:
			jmenu.add(new LODReadLodAction("開く LOD(.lod)1", appMediator));
			jmenu.add(new LODReadLodAction("開く LOD(.lod)2", appMediator));
			jmenu.add(new LODReadLodAction("開く LOD(.lod)3", appMediator));
			jmenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
			jmenu.add(new SIMReadAction(appMediator));
			jmenu.add(new LaserReadMeshAction(appMediator));
			jmenu.add(new LaserReadRectAction(appMediator));
			jmenu.add(new LaserReadPolygonAction(appMediator));
			jmenu.addSeparator();
			jmenu.add(new DMReadAction("参照 DM", appMediator));
			jmenu.add(new DMReadSheetAction("開く DM(矩形範囲の図郭)", appMediator));
			{
				JMenu jmenuChild = new JMenu("開く SHP");
				jmenuChild.add(new SHPReadAction("開く シェープファイル 1", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("開く シェープファイル 2", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("開く シェープファイル 3", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープ(範囲指定) 1", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープ(範囲指定) 2", appMediator, bDeveloping));
				jmenu.add(jmenuChild);
			}
			{
				JMenu jmenuChild = new JMenu("開く DXF");
				jmenuChild.add(new DXFReadAction("開く DXF 1", appMediator));
				jmenuChild.add(new DXFReadAction("開く DXF 2", appMediator));
				jmenuChild.add(new DXFReadAction("開く DXF 3", appMediator));
				jmenuChild.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
				jmenu.add(jmenuChild);
			}
			jmenu.add(new KMLReadTest0Action(appMediator));
			jmenu.add(new SLMReadAction(appMediator));
			jmenu.add(new LASOpenPart0Action("開く LAS(.las)", appMediator));
			jmenu.addSeparator();
			jmenu.add(new ImageReadPictureExifAction("開く 写真Exif", appMediator));
			jmenu.add(new ImageReadPictureCsvAction(appMediator));
			jmenu.add(new ImageReadPictureTxtAction(appMediator));
			break;
		case 39:
			// The first entries of this menu come from LandMenuBarLSR_S. The separator and the
			// optional references are appended after them.
			LandMenuBarLSR_S.initialize(jmenu, appMediator);
			jmenu.addSeparator();
			// compareTo(...) == 0 is exact string equality. Any other application name skips the
			// DM and DXF references.
			if(AppInfo.getApplicationName().compareTo("航空３Ｄ・写真システム") == 0){
				jmenu.add(new DMReadAction("参照 DM", appMediator));
				jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			}
			break;
		case 40:
			jmenu.add(new NIFReadAction(appMediator));
			break;
		case 41:
			jmenu.add(new NIFReadAction(appMediator));
			jmenu.add(new LF2ReadAction(Lang.select("開く 地籍フォーマット2000", "Open Chiseki Format 2000"), appMediator));
			break;
		case 42:
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		case 43:
			// This item is fetched from the mediator by this key instead of being constructed
			// here.
			jmenu.add(appMediator.getAction("S57ReadAction"));
			jmenu.add(new SLMReadAction(appMediator));
			jmenu.add(new POIReadAction(appMediator));
			break;
		case 46:
		// Keys 46 and 49 share the SIMA open. Key 46 may get a TIN submenu later under its option.
		case 49:
			jmenu.add(new SIMReadAction(appMediator));
			break;
		case 47:
			jmenu.add(new SIMReadAction(appMediator));
			if (OptOpt.optionSetouchi()) {
				jmenu.add(new DMReadAction("開く DM", appMediator));
			}
			// The DEM creation item is shown for any of three options. The third of them also adds
			// the DM open just above.
			if (OptOpt.optionKSO() || OptOpt.optionAkiken() || OptOpt.optionSetouchi()) {
				jmenu.add(new DEMMake1Action(appMediator));
			}
			break;
		case 48:
			jmenu.add(new SIMReadAction(appMediator));
			break;
		case 50:
			jmenu.add(new SIMReadAction(appMediator));
			break;
		case 51:
			jmenu.add(new SectionCreateAction(appMediator));
			jmenu.add(new SectionReadAction(appMediator));
			jmenu.add(new SectionWriteAction(appMediator));
			{
				JMenu jmenuChild = new JMenu("参照 シェープファイル");
				jmenuChild.add(new SHPReadAction("参照 シェープファイル 1", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープファイル 2", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープ(範囲指定) 1", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープ(範囲指定) 2", appMediator, bDeveloping));
				jmenu.add(jmenuChild);
			}
			break;
		case 52:
			jmenu.add(new SectionCreateAction(appMediator));
			jmenu.add(new SectionReadAction(appMediator));
			jmenu.add(new SectionWriteAction(appMediator));
			{
				JMenu jmenuChild = new JMenu("参照 シェープファイル");
				jmenuChild.add(new SHPReadAction("参照 シェープファイル", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープ(範囲指定)", appMediator, bDeveloping));
				jmenu.add(jmenuChild);
			}
			break;
		case 53:
			jmenu.add(new CommonNewFileAction(appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new CommonReadErrorAction(appMediator));
			jmenu.add(new DMReadAction("参照 DM", appMediator));
			jmenu.add(new DMReadRectAction("参照(表示範囲) DM", appMediator));
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			jmenu.add(new DXFReadRectAction(appMediator));
			jmenu.add(new CommonReadImageAction("参照 画像", appMediator));
			break;
		case 54:
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new CommonReadImageAction("参照 画像", appMediator));
			break;
		case 55:
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		case 56:
			{
				JMenu jmenuChild = new JMenu("参照 シェープファイル");
				jmenuChild.add(new SHPReadAction("参照 シェープファイル", appMediator, bDeveloping));
				jmenuChild.add(new SHPReadAction("参照 シェープ(範囲指定)", appMediator, bDeveloping));
				jmenu.add(jmenuChild);
			}
			break;
		case 59:
			jmenu.add(new SHPReadAction("開く シェープファイル 1", appMediator, bDeveloping));
			jmenu.add(new SHPReadAction("開く シェープファイル 2", appMediator, bDeveloping));
			jmenu.add(new SHPReadAction("開く シェープファイル 3", appMediator, bDeveloping));
			jmenu.add(new TINReadAction("開く TIN(.txt)", appMediator));
			jmenu.add(new TINReadAction("開く TIN(.dxf)", appMediator));
			jmenu.add(new OBJReadAction("開く TIN(.obj)", appMediator));
			break;
		case 61:
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		case 62:
			jmenu.add(new SHPReadAction("開く シェープファイル 1", appMediator, bDeveloping));
			jmenu.add(new SHPReadAction("開く シェープファイル 2", appMediator, bDeveloping));
			jmenu.add(new SHPReadAction("開く シェープファイル 3", appMediator, bDeveloping));
			jmenu.add(new TINReadAction("開く TIN(.txt)", appMediator));
			break;
		case 63:
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			break;
		case 64:
			jmenu.add(new LEMReadToImageAction("開く LEM(画像表示) 1", appMediator));
			jmenu.add(new LEMReadToImageAction("開く LEM(画像表示) 2", appMediator));
			jmenu.add(new ImageReadTiffAction("開く TIFF 1", appMediator));
			jmenu.add(new ImageReadTiffAction("開く TIFF 2", appMediator));
			jmenu.add(new DXFReadAction("開く DXF", appMediator));
			jmenu.add(new SHPReadAction("開く シェープファイル", appMediator, bDeveloping));
			break;
		default:
			break;
		}
		{
			// This submenu is built for every key type but only reaches the File menu where a case
			// below calls jmenu.add(jmenuChild). In every other case it is dropped unused. Keys 17
			// and 43 add their TXT reference straight to jmenu, so for them no submenu appears at
			// all.
			JMenu jmenuChild = new JMenu("参照 TIN");
			switch (AppOpt.getOptKeyType()) {
			case 4:
				jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenu.add(jmenuChild);
				break;
			case 5:
				jmenuChild.add(new TINReadAction("参照 DXF(.dxf)", appMediator));
				jmenu.add(jmenuChild);
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				// Of keys 9 to 13, only 12 leaves out the TXT entry. All five then get the DXF,
				// VRML and Wavefront entries below.
				switch (AppOpt.getOptKeyType()) {
				case 9:
				case 10:
				case 11:
				case 13:
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					break;
				default:
					break;
				}
				jmenuChild.add(new TINReadAction("参照 DXF(.dxf)", appMediator));
				jmenuChild.add(new TINReadAction("参照 VRML(.wrl)", appMediator));
				jmenuChild.add(new TINReadAction("参照 Wavefront(.obj)", appMediator));
				// Only 9, 10 and 13 get the extended-DM reference, and only 9 gets the layer-wise
				// DXF open. Keys 11 and 12 stop at the shared formats.
				switch (AppOpt.getOptKeyType()) {
				case 3:
					jmenuChild.add(new TINReadAction("参照 DXF(.dxf)", appMediator));
					jmenu.add(jmenuChild);
					break;
				case 9:
					jmenuChild.add(new TINReadAction("参照 拡張DM(.dm)", appMediator));
					jmenuChild.add(new TINOpenDxf1Action("開く TIN(.dxf) レイヤ別表示", appMediator));
					break;
				case 10:
				case 13:
					jmenuChild.add(new TINReadAction("参照 拡張DM(.dm)", appMediator));
					break;
				default:
					break;
				}
				jmenu.add(jmenuChild);
				break;
			// Key 17 adds its TXT reference directly, without the submenu.
			case 17:
				jmenu.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				break;
			case 18:
				jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenuChild.add(new TINReadSheetAction("参照 TXT(矩形範囲内の図郭)", appMediator));
				jmenuChild.add(new TINReadAction("参照 VRML(.wrl)", appMediator));
				jmenuChild.add(new TINReadAction("参照 DXF(.dxf)", appMediator));
				jmenuChild.add(new TINReadAction("参照 Wavefront(.obj)", appMediator));
				jmenu.add(jmenuChild);
				// The GC5 open follows the TIN submenu for key 18 and sits outside it.
				jmenu.add(new GC5OpenGc5Action(appMediator));
				break;
			case 38:
				jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenuChild.add(new TINReadSheetAction("参照 TXT(矩形範囲内の図郭) 1", appMediator));
				jmenuChild.add(new TINReadSheetAction("参照 TXT(矩形範囲内の図郭) 2", appMediator));
				jmenuChild.add(new TINReadAction("参照 DXF(.dxf)", appMediator));
				jmenuChild.add(new TINReadAction("参照 VRML(.wrl)", appMediator));
				jmenuChild.add(new OBJReadAction("開く TIN(.obj)", appMediator));
				jmenu.add(jmenuChild);
				break;
			case 43:
				// Key 43 gets the TXT TIN reference only under its option, added straight to the
				// File menu.
				if (OptOpt.optionS57Develop()) {
					jmenu.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				}
				break;
			case 46:
				// Key 46 gets the TIN submenu only under this option. Without it the submenu is
				// dropped.
				if (OptOpt.optionTakasaki()) {
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					jmenu.add(jmenuChild);
				}
				break;
			case 47:
				if (OptOpt.optionTakasaki()) {
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					jmenu.add(jmenuChild);
				}
				// When the option tested just above is also on, jmenuChild is passed to jmenu.add
				// a second time. Swing takes a component out of its old parent before adding it
				// again, so the submenu still shows once, in its last position, but it then holds
				// the TXT reference twice.
				if (OptOpt.optionKSO() || OptOpt.optionAkiken() || OptOpt.optionSetouchi()) {
					jmenuChild.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					jmenu.add(jmenuChild);
				}
				break;
			// Key 51 always gets the TIN submenu, with shapefile and TXT references.
			case 51:
				jmenuChild.add(new TINReadAction("参照 TINシェープファイル", appMediator));
				jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenu.add(jmenuChild);
				break;
			default:
				break;
			}
		}
		// In every call here the first CheckedWriteAction argument goes with the same label: 1
		// text, 2 CSV, 3 DXF, 4 NIF2, 5 JSP・SIMA-DM, 6 SHP. Keep the number and the label together
		// when editing an entry.
		switch (AppOpt.getOptKeyType()) {
		case 7:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(6, "チェックリスト保存(SHP)", appMediator));
			}
			break;
		case 9:
		case 11:
		case 12:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(1, "チェックリスト保存(テキスト)", appMediator));
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
				// In development builds an extra DXF writer sits between the DXF and SHP entries.
				if (bDeveloping) {
					jmenuChild.add(new CheckedWriteDxf1Action(false, appMediator));
				}
				jmenuChild.add(new CheckedWriteAction(6, "チェックリスト保存(SHP)", appMediator));
				jmenuChild.add(new CheckedWriteAction(4, "チェックリスト保存(NIF2)", appMediator));
				// Only key 11 gets format 5. Keys 9 and 12 stop at NIF2.
				switch (AppOpt.getOptKeyType()) {
				case 11:
					jmenuChild.add(new CheckedWriteAction(5, "チェックリスト保存(JSP・SIMA-DM)", appMediator));
					break;
				default:
					break;
				}
				// Reading a checklist back and converting a DM CSV into one are kept below a
				// separator, apart from the save formats.
				jmenuChild.addSeparator();
				jmenuChild.add(new CheckedReadAction(appMediator));
				jmenuChild.add(new DMCsvToCheckedListAction(appMediator));
			}
			break;
		case 16:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
			}
			break;
		case 17:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
			}
			break;
		case 21:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 26:
		case 28:
		case 29:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 27:
			// Key 27 gets the checklist submenu only under this option, otherwise none.
			if (OptOpt.optionHdn()) {
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 30:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 36:
		case 41:
		case 48:
		case 49:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(1, "チェックリスト保存(テキスト)", appMediator));
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
				jmenuChild.add(new CheckedWriteAction(4, "チェックリスト保存(NIF2)", appMediator));
			}
			break;
		case 38:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(1, "チェックリスト保存(テキスト)", appMediator));
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
				jmenuChild.addSeparator();
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 40:
			// Key 40 gets the checklist submenu only under this option, otherwise none.
			if (OptOpt.optionSurveyCoJp()) {
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(1, "チェックリスト保存(テキスト)", appMediator));
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
			}
			break;
		case 42:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 53:
		case 54:
		case 55:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(1, "チェックリスト保存(テキスト)", appMediator));
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 59:
			{
				// Adding jmenuChild to jmenu before or after filling it makes no difference. It is
				// the same object either way, so the items added later still show.
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenuChild.add(new CheckedWriteAction(6, "チェックリスト保存(SHP)", appMediator));
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 62:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenuChild.add(new CheckedWriteAction(6, "チェックリスト保存(SHP)", appMediator));
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		case 64:
			{
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				jmenu.add(jmenuChild);
				jmenuChild.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
				jmenuChild.add(new CheckedReadAction(appMediator));
			}
			break;
		default:
			break;
		}
		// Keys 9, 11 and 12 get the same two items. Only the case grouping differs.
		switch (AppOpt.getOptKeyType()) {
		case 9:
			jmenu.add(new DMIndexAction("インデックスファイル", appMediator));
			jmenu.add(new DMSaveAnnotation1Action(appMediator));
			break;
		case 11:
		case 12:
			jmenu.add(new DMIndexAction("インデックスファイル", appMediator));
			jmenu.add(new DMSaveAnnotation1Action(appMediator));
			break;
		default:
			break;
		}
		// Each block here tests its own flags, so several can add items for one key. Some items
		// then appear twice: the NIF-to-shape conversion for key 40, DEM1 and point-to-DEM for key
		// 56, and the TXT TIN reference for key 56.
		switch (AppOpt.getOptKeyType()) {
		case 9:
			if (OptOpt.optionTaiseik()) {
				jmenu.add(new TINLayeredSaveAction(appMediator));
				jmenu.add(new TINLayeredConfirmAction("レイヤ別TIN確認", appMediator));
			}
			break;
		case 34:
			if (OptOpt.option_xbgty367_ybb_ne_jp()) {
				jmenu.add(new LF2ConvertSimAction(true, appMediator));
			}
			break;
		case 40:
			if (OptOpt.optionSurveyCoJp()) {
				jmenu.add(new NIFConvertShpAction(true, appMediator));
				jmenu.add(new NIFInsidePolygonNifAction(appMediator));
				jmenu.add(new NIFToRoadShpAction(appMediator));
			}
			if (OptOpt.optionNKWorks()) {
				jmenu.add(new DXF2NIFNagoyaAction(appMediator));
			}
			if (OptOpt.optionTgeCoJp()) {
				jmenu.add(new NIFConvertShpAction(true, appMediator));
			}
			break;
		case 51:
			// For keys 51 and 52 the DXF, DM and TIFF references land here, after the TIN submenu,
			// rather than with the section items at the top.
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			jmenu.add(new DMReadAction("参照 DM", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 52:
			jmenu.add(new DMReadAction("参照 DM", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 56:
			if (OptOpt.optionTouSokuCoJp()) {
				jmenu.add(new DEM1ReadAction(appMediator));
				jmenu.add(new Point2DemAction(true, appMediator));
			}
			if (OptOpt.optionYuicomCoJp()) {
				jmenu.add(new SHPGeoSpaceContourTo3DAction(appMediator));
			}
			if (OptOpt.optionAerotech()) {
				jmenu.addSeparator();
				jmenu.add(new SHPConvertCsv2SheetShpAction(true, appMediator));
				jmenu.add(new SHPCreateTinInsideSheetAction(true, appMediator));
				jmenu.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenu.add(new DEM2ReadAction("開く DEMファイル", appMediator));
				jmenu.addSeparator();
			}
			if (OptOpt.optionTaiseisk()) {
				jmenu.addSeparator();
				jmenu.add(new TINTxt2Shp1Action(true, appMediator));
				jmenu.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenu.addSeparator();
			}
			if (OptOpt.option_ritsumei_20140918()) {
				jmenu.add(new DEM1ReadAction(appMediator));
				jmenu.add(new Point2DemAction(true, appMediator));
			}
			if (OptOpt.option_fukken_co_jp_20150910()) {
				jmenu.addSeparator();
				jmenu.add(new TINTxtToShp2Action(true, appMediator));
				jmenu.add(new SHPApproximatePoly0Action(true, appMediator));
				jmenu.add(new SHPBoolIntersection0Action(appMediator));
				jmenu.add(new SHPShpToShp0Action(appMediator));
				jmenu.addSeparator();
			}
			break;
		case 62:
			if (OptOpt.option_fukken_co_jp_20150910()) {
				jmenu.addSeparator();
				jmenu.add(new TINTxtToShp2Action(true, appMediator));
				jmenu.add(new SHPApproximatePoly0Action(true, appMediator));
				jmenu.add(new SHPBoolIntersection0Action(appMediator));
				jmenu.add(new SHPShpToShp0Action(appMediator));
				jmenu.addSeparator();
			}
			break;
		default:
			break;
		}
		// Keys 7 and 38 already add the Exif item in the first switch and are left out of this
		// list, so it does not appear twice for them.
		switch (AppOpt.getOptKeyType()) {
		case 3:
		case 9:
		case 10:
		case 11:
		case 15:
		case 16:
		case 19:
		case 20:
		case 27:
		case 32:
		case 33:
		case 44:
		case 45:
		case 47:
		case 56:
		case 62:
			jmenu.add(new ImageReadPictureExifAction("開く 写真Exif", appMediator));
			break;
		default:
			break;
		}
		// Keys 6 and 8 get a second SnapshotAction, labelled for 3D print, before the usual one.
		// Keys missing from both lists get no snapshot entry.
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
		case 34:
		case 36:
		case 37:
		case 38:
		case 40:
		case 41:
		case 42:
		case 43:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 56:
			jmenu.add(new SnapshotAction("スナップショット", appMediator));
			break;
		case 6:
		case 8:
			jmenu.add(new SnapshotAction("３Ｄ表示印刷", appMediator));
			jmenu.add(new SnapshotAction("スナップショット", appMediator));
			break;
		default:
			break;
		}
		// A separator comes first so the mid-size DEM item stands apart from the snapshot entry
		// above it.
		switch (AppOpt.getOptKeyType()) {
		case 9:
			// Key 9 shows the mid-size DEM open if its own option bit is set or the other flag is
			// on.
			if (OptOpt.hasOption(9, 1024) || OptOpt.optionToaCt()) {
				jmenu.addSeparator();
				jmenu.add(new DEM0ReadAction("開く DEM(中規模データ)", appMediator));
			}
			break;
		case 11:
			if (OptOpt.hasOption(11, 1024) || OptOpt.optionToaCt()) {
				jmenu.addSeparator();
				jmenu.add(new DEM0ReadAction("開く DEM(中規模データ)", appMediator));
			}
			break;
		case 14:
			// The region-to-rect-text tool for key 14 depends on this option alone.
			if (OptOpt.optionAym()) {
				jmenu.add(new DXFRegion2RectTextAction(appMediator));
			}
			break;
		case 53:
			// The DM conversion for key 53 depends on this option bit alone.
			if (OptOpt.hasOption(53, 4)) {
				jmenu.add(new CommonConvertDmAction(appMediator));
			}
			break;
		default:
			break;
		}
		// Whatever the key type, the menu always ends with a separator and the exit item.
		jmenu.addSeparator();
		JMenuItem jmenuitem = new JMenuItem(Lang.select("終了", "End"));
		// The anonymous listener captures appMediator, so that parameter must stay effectively
		// final. Assigning to it anywhere in this method stops the class from compiling.
		jmenuitem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				appMediator.exitApplication();
			}
		});
		jmenu.add(jmenuitem);
		return jmenu;
	}

}
