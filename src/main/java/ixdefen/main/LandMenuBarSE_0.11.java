package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import ixdefen.main.csv.CSVGridToTinTxt0Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVToTinTxt0Action;
import ixdefen.main.dem.DEMGroundToGridTxt0Action;
import ixdefen.main.dem.DemSaveDemAction;
import ixdefen.main.dm.DMCorrectTinVertex0Action;
import ixdefen.main.dm.DMTo3DOnTin0Action;
import ixdefen.main.dm.DMToShpPlateau0Action;
import ixdefen.main.dxf.DXF3DFaceToTinTxtAction;
import ixdefen.main.dxf.DXFCreateTinLayerAction;
import ixdefen.main.dxf.DXFGetVolumeFromTinAction;
import ixdefen.main.dxf.DXFSectionFromTin0Action;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.edem.EDEMConvertToXml0Action;
import ixdefen.main.fgd.FGDDem2DldXmlAction;
import ixdefen.main.fgd.FGDDem2XyTin2Action;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.fgd.FGDDiffXmlAction;
import ixdefen.main.gml.city.CityGmlCheckBoundedBy0Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding0Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding1Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding2Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding3Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon0Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon1Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon2Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon3Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon4Action;
import ixdefen.main.gml.city.CityGmlCheckTriangle0Action;
import ixdefen.main.gml.city.CityGmlToCsvDem0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding1Action;
import ixdefen.main.gml.city.CityGmlToObjDem0Action;
import ixdefen.main.gml.city.CityGmlToShpBuilding0Action;
import ixdefen.main.gsi.tile.GSITileElevToTinTxt0Action;
import ixdefen.main.image.ImageTifToTagXmlAction;
import ixdefen.main.jpg.JPGToTagXml0Action;
import ixdefen.main.jpgis.JPGISCheckValidity0Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action;
import ixdefen.main.jpgis.JPGISXmlToZip0Action;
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
import ixdefen.main.kml.KMLToKml3D0Action;
import ixdefen.main.kml.KMLToKmlOneFile0Action;
import ixdefen.main.kml.KMLToKmz0Action;
import ixdefen.main.las.LASGetDifferenceFromTin0Action;
import ixdefen.main.las.LASGetDifferenceFromTin1Action;
import ixdefen.main.las.LASGetDifferenceFromTin2Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToSheetTin1Action;
import ixdefen.main.las.LASToSheetTin2Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.lem.LEMLemToTinAction;
import ixdefen.main.lem.LEMTinTxt2Lem3Action;
import ixdefen.main.lod.LODSectionSaveAction;
import ixdefen.main.shp.SHPAddField17Action;
import ixdefen.main.shp.SHPAddFieldPlateau0Action;
import ixdefen.main.shp.SHPCountOverlapElem0Action;
import ixdefen.main.shp.SHPFallenRocksFromTin0Action;
import ixdefen.main.shp.SHPSheetToSheetTin0Action;
import ixdefen.main.shp.SHPShpToTin1Action;
import ixdefen.main.shp.SHPShpToTinAction;
import ixdefen.main.shp.SHPSlopePointFromTin0Action;
import ixdefen.main.shp.SHPSlopePointFromTin2Action;
import ixdefen.main.shp.SHPSteepSlopeFromTin0Action;
import ixdefen.main.shp.SHPTo3DFile0Action;
import ixdefen.main.sim.SIMToTin0Action;
import ixdefen.main.stl.STLConvertFromTinTxt0Action;
import ixdefen.main.stl.STLConvertToTinTxt0Action;
import ixdefen.main.tif.TIFFElevToTin0Action;
import ixdefen.main.tin.TINAnticipatedInundation0Action;
import ixdefen.main.tin.TINClassCodeAction;
import ixdefen.main.tin.TINDivideByAltitudeAction;
import ixdefen.main.tin.TINFormatConversion0Action;
import ixdefen.main.tin.TINFormatConversion1Action;
import ixdefen.main.tin.TINFormatConversion2Action;
import ixdefen.main.tin.TINGetVolumeSimple0Action;
import ixdefen.main.tin.TINLayeredConfirmAction;
import ixdefen.main.tin.TINSubtract4Action;
import ixdefen.main.tin.TINToImage0Action;
import ixdefen.main.tin.TINTxt2PointTxtAction;
import ixdefen.main.tin.TINTxtDivideInto0Action;
import ixdefen.main.tin.TINTxtInsidePolygon0Action;
import ixdefen.main.tin.TINTxtInsidePolygon1Action;
import ixdefen.main.tin.TINTxtPatchJgdToSampling0Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform0Action;
import ixdefen.main.tin.TINTxtRepairGap2Action;
import ixdefen.main.tin.TINTxtToCheckedTxt0Action;
import ixdefen.main.tin.TINTxtToContour1Action;
import ixdefen.main.tin.TINTxtToContour2Action;
import ixdefen.main.tin.TINTxtToDiffTxt0Action;
import ixdefen.main.tin.TINTxtToDiffTxt2Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToInclineInfo0Action;
import ixdefen.main.tin.TINTxtToOneFile0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToShp2Action;
import ixdefen.main.tin.TINTxtToShp3Action;
import ixdefen.main.tin.TINTxtToSteepSlope2Action;
import ixdefen.main.tin.TINTxtToSteepSlopeAction;
import ixdefen.main.tin.TINTxtToTifElev0Action;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.tin.TINTxtToTinTxt0Action;
import ixdefen.main.tin.TINTxtToTinTxt1Action;
import ixdefen.main.tin.TINTxtToTinTxt2Action;
import ixdefen.main.tin.TINTxtToTinTxtClipping0Action;
import ixdefen.main.tin.TINTxtToWaterVolume0Action;
import ixdefen.main.txt.TXTQualityControlTable02Action;
import ixdefen.main.txt.TXTQualityControlTable03Action;
import ixdefen.main.txt.TXTQualityControlTable04Action;
import ixdefen.main.txt.TXTQualityControlTable05Action;
import ixdefen.main.xml.XMLCheckCodeSpace0Action;
import ixdefen.main.xml.XMLCheckSecondRow0Action;
import ixdefen.main.xml.XMLListupFileSize0Action;
import ixdefen.util.RunEnvironment;

/**
 * Builds the menu bar's tool menus. Each add method appends its menus to the bar in the order it
 * creates them, so the bar's left-to-right order follows the order of the calls and of the
 * add(jmTool) lines inside each method.
 */
public class LandMenuBarSE_0 {

	/**
	 * Handed unchanged to every action this class builds, so all menu items share this one object.
	 */
	private AppMediator appMediator;

    //================================================================================
    // 00039 CityGML用
    //================================================================================

	private void add0039_CityGML(JMenuBar jmMenuBar, boolean flg実装) {
		// 使用可 only copies flg実装; the same value goes to every flag-taking action in this method
		// and also picks the title prefix below.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		// Every menu title in this method starts with "＋" when 使用可 is true and "￤" when it is
		// false, so the title alone shows which state the method was called with.
		String str実装 = (使用可) ? "＋" : "￤";

		// The order of add calls is the order the items appear in the menu. The same holds for
		// every menu below.
		JMenu jmTool = new JMenu(str実装 + "前処理");
		jmTool.add(new DMToShpPlateau0Action(使用可, appMediator));
		jmTool.add(new SHPAddFieldPlateau0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "検査");
		// JPGISCheckValidity1Action and XMLCheckCodeSpace0Action are also created in add0039_Xml.
		// Each call makes a separate instance, so the two menus hold different Action objects, and
		// a state change on one does not reach the other.
		jmTool.add(new JPGISCheckValidity1Action(使用可, appMediator));
		jmTool.add(new XMLCheckCodeSpace0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new CityGmlCheckBoundedBy0Action(使用可, appMediator));
		// The Polygon checks are added in the order 3, 2, 1, 0, 4, not by number. Sorting them
		// would change the order users see.
		jmTool.add(new CityGmlCheckPolygon3Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckPolygon2Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckPolygon1Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckPolygon0Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckPolygon4Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckBuilding1Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckBuilding0Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckBuilding2Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckBuilding3Action(使用可, appMediator));
		jmTool.add(new CityGmlCheckTriangle0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "XMLから変換");
		jmTool.add(new CityGmlToShpBuilding0Action(使用可, appMediator));
		jmTool.add(new CityGmlToObjBuilding0Action(使用可, appMediator));
		jmTool.add(new CityGmlToObjBuilding1Action(使用可, appMediator));
		jmTool.add(new CityGmlToObjDem0Action(使用可, appMediator));
		jmTool.add(new CityGmlToCsvDem0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "その他");
		// XMLCheckSecondRow0Action is also placed under 検査 in add0039_Xml, as its own instance
		// there.
		jmTool.add(new XMLCheckSecondRow0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);
	}

    //================================================================================
    // 00039 KML用
    //================================================================================

	private void add0039_Kml(JMenuBar jmMenuBar, boolean flg実装) {
		// Same pattern as add0039_CityGML: 使用可 mirrors flg実装 and sets both the action flags and
		// the "＋"/"￤" title prefix.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		JMenu jmTool = new JMenu(str実装 + "KML・KMZへ変換");
		// The two reference-point actions take no 使用可 argument, so flg実装 does not reach them
		// through this method.
		jmTool.add(new KMLSaveReferPointKmlAction(appMediator));
		jmTool.add(new KMLSaveReferPointKml2Action(appMediator));
		// addSeparator only inserts a divider between the groups. It has no effect on the actions.
		jmTool.addSeparator();
		jmTool.add(new JPGISMinjiXmlToKml0Action(使用可, appMediator));
		jmTool.add(new KMLFromSim0Action(使用可, appMediator));
		jmTool.add(new KMLFromShp0Action(使用可, appMediator));
		jmTool.add(new KMLFromShp1Action(使用可, appMediator));
		jmTool.add(new KMLFromDxf0Action(使用可, appMediator));
		jmTool.add(new KMLFromDm0Action(使用可, appMediator));
		jmTool.add(new KMLFromNif0Action(使用可, appMediator));
		// KMLFromTinTxt0Action is also placed under TINから変換 in add0040_Tin, as a separate
		// instance.
		jmTool.add(new KMLFromTinTxt0Action(使用可, appMediator));
		jmTool.add(new KMLFromWorldFile0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "KML・KMZからKML・KMZ");
		jmTool.add(new KMLFromKmz0Action(使用可, appMediator));
		jmTool.add(new KMLToKmz0Action(使用可, appMediator));
		jmTool.add(new KMLToKmlOneFile0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new KMLToKml3D0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);
	}

    //================================================================================
    // 00039 XML用
    //================================================================================

	private void add0039_Xml(JMenuBar jmMenuBar, boolean flg実装) {
		// Same 使用可 and title-prefix pattern as the other add methods.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		JMenu jmTool = new JMenu(str実装 + "検査");
		// This action gets a fixed label instead of 使用可, so flg実装 does not reach it through this
		// call.
		jmTool.add(new JPGISCheckValidity0Action("XML妥当性検査", appMediator));
		jmTool.add(new JPGISCheckValidity1Action(使用可, appMediator));
		jmTool.add(new XMLCheckCodeSpace0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new XMLCheckSecondRow0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "XMLへ変換");
		// FGDDem2DldXmlAction also appears under TINから変換 in add0040_Tin, as its own instance.
		jmTool.add(new FGDDem2DldXmlAction(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new EDEMConvertToXml0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new ImageTifToTagXmlAction(使用可, appMediator));
		jmTool.add(new JPGToTagXml0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "XMLから変換");
		// FGDDiffXmlAction and JPGISXmlToZip0Action take only appMediator. The 使用可 flag is passed
		// only to the third item in this menu.
		jmTool.add(new FGDDiffXmlAction(appMediator));
		jmTool.add(new JPGISXmlToZip0Action(appMediator));
		jmTool.add(new XMLListupFileSize0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);
	}
	
    //================================================================================
    // 00040 TIN用
    //================================================================================

	private void add0040_Tin(JMenuBar jmMenuBar, boolean flg実装) {
		// Same 使用可 and title-prefix pattern as the other add methods.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		JMenu jmTool = new JMenu(str実装 + "TINへ変換");
		// The tile action and the separator after it are added only when isJavaVersionOver8()
		// returns true. Both sit inside the branch, so when the check fails the menu starts
		// directly with the FGD item and has no leading divider.
		if (RunEnvironment.isJavaVersionOver8()) {
			// This action gets a fixed label as well as 使用可.
			jmTool.add(new GSITileElevToTinTxt0Action("地理院標高タイルからTIN(.txt)作成", 使用可, appMediator));
			jmTool.addSeparator();
		}
		jmTool.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", 使用可, appMediator));
		jmTool.add(new FGDDem2XyTin2Action(使用可, appMediator));
		jmTool.add(new DXFCreateTinLayerAction(使用可, appMediator));
		// DXF3DFaceToTinTxtAction and LEMLemToTinAction are built without 使用可, unlike the rest of
		// this menu.
		jmTool.add(new DXF3DFaceToTinTxtAction(appMediator));
		jmTool.add(new CSVGridToTinTxt0Action(使用可, appMediator));
		jmTool.add(new CSVToTinTxt0Action(使用可, appMediator));
		jmTool.add(new CSVToSheetTin0Action(使用可, appMediator));
		jmTool.add(new LASToSheetTin0Action(使用可, appMediator));
		jmTool.add(new LASToSheetTin1Action(使用可, appMediator));
		jmTool.add(new LASToSheetTin2Action(使用可, appMediator));
		jmTool.add(new TIFFElevToTin0Action(使用可, appMediator));
		jmTool.add(new SHPShpToTinAction(使用可, appMediator));
		jmTool.add(new SHPShpToTin1Action(使用可, appMediator));
		jmTool.add(new SHPSheetToSheetTin0Action(使用可, appMediator));
		jmTool.add(new STLConvertToTinTxt0Action(使用可, appMediator));
		jmTool.add(new LEMLemToTinAction(appMediator));
		jmTool.add(new SIMToTin0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "TINからTIN");
		// TINTxtToTinTxt0Action and TINClassCodeAction are built without 使用可, unlike their
		// neighbours.
		jmTool.add(new TINTxtToTinTxt0Action(appMediator));
		jmTool.add(new TINTxtToTinTxt1Action(使用可, appMediator));
		jmTool.add(new TINTxtToTinTxt2Action(使用可, appMediator));
		jmTool.add(new TINTxtToTinTxtClipping0Action(使用可, appMediator));
		jmTool.add(new TINTxtToOneFile0Action(使用可, appMediator));
		jmTool.add(new TINTxtRepairGap2Action(使用可, appMediator));
		jmTool.add(new DMCorrectTinVertex0Action(使用可, appMediator));
		jmTool.add(new TINTxtToCheckedTxt0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINTxtPatchJgdToSampling0Action(使用可, appMediator));
		jmTool.add(new TINTxtPatchJgdTransform0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINTxtToDiffTxt2Action(使用可, appMediator));
		jmTool.add(new TINTxtToDiffTxt0Action(使用可, appMediator));
		jmTool.add(new TINSubtract4Action(使用可, appMediator));
		jmTool.add(new TINTxtInsidePolygon0Action(使用可, appMediator));
		jmTool.add(new TINTxtInsidePolygon1Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINClassCodeAction(appMediator));
		// A TINLayeredConfirmAction with the same label is added again under TINから変換 as a separate
		// instance, so the item shows in both menus.
		jmTool.add(new TINLayeredConfirmAction("コード付きTIN確認", appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINFormatConversion0Action(使用可, appMediator));
		jmTool.add(new TINFormatConversion1Action(使用可, appMediator));
		jmTool.add(new TINFormatConversion2Action(使用可, appMediator));
		jmTool.add(new TINTxtDivideInto0Action(使用可, appMediator));
		jmTool.addSeparator();
		// The CopyFileSheet actions have no import, so they resolve to classes in this package,
		// ixdefen.main.
		jmTool.add(new CopyFileSheet0Action(使用可, appMediator));
		jmTool.add(new CopyFileSheet2Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

        // This is the same as new JMenu(text). The text is set right after construction, before
        // any item is added.
        jmTool = new javax.swing.JMenu();
        jmTool.setText(str実装 + "TINから変換");
        
		jmTool.add(new LaserTinToContourAction(使用可, appMediator));
		jmTool.add(new TINTxtToContour2Action(使用可, appMediator));
		jmTool.add(new TINTxtToContour1Action(使用可, appMediator));
		jmTool.add(new TINTxtToGridTxt0Action(使用可, appMediator));
		jmTool.add(new TINTxtToTifElev0Action(使用可, appMediator));
		jmTool.add(new TINTxtToTinDxf0Action(使用可, appMediator));
		jmTool.add(new TINTxtToShp2Action(使用可, appMediator));
		jmTool.add(new TINTxtToSteepSlopeAction(使用可, appMediator));
		jmTool.add(new TINTxtToSteepSlope2Action(使用可, appMediator));
		jmTool.add(new TINTxtToPolygonAction(使用可, appMediator));
		jmTool.add(new STLConvertFromTinTxt0Action(使用可, appMediator));
		jmTool.add(new TINTxtToShp3Action(使用可, appMediator));
		jmTool.add(new KMLFromTinTxt0Action(使用可, appMediator));
		jmTool.add(new LEMTinTxt2Lem3Action(使用可, appMediator));
		jmTool.addSeparator();
		// This is a second FGDDem2DldXmlAction instance. Another one sits in add0039_Xml's XMLへ変換
		// menu.
		jmTool.add(new FGDDem2DldXmlAction(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINToImage0Action(使用可, appMediator));
		jmTool.add(new TINTxtToInclineInfo0Action(使用可, appMediator));
		jmTool.add(new TINDivideByAltitudeAction(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new DXFGetVolumeFromTinAction(使用可, appMediator));
		jmTool.add(new TINGetVolumeSimple0Action(使用可, appMediator));
		jmTool.add(new TINTxtToWaterVolume0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new LODSectionSaveAction(使用可, appMediator));
		jmTool.addSeparator();
		// This is the second instance with the label "コード付きTIN確認". The first is in TINからTIN.
		jmTool.add(new TINLayeredConfirmAction("コード付きTIN確認", appMediator));
		// TINTxt2PointTxtAction takes no 使用可 argument.
		jmTool.add(new TINTxt2PointTxtAction(appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINAnticipatedInundation0Action(使用可, appMediator));
		// This action gets a fixed label as well as 使用可.
		jmTool.add(new SHPCountOverlapElem0Action("浸水建物をカウント", 使用可, appMediator));
		jmMenuBar.add(jmTool);
        
		jmTool = new JMenu(str実装 + "TINを参照");
		jmTool.add(new DXFSectionFromTin0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new DXFTo3DFile0Action(使用可, appMediator));
		jmTool.add(new SHPTo3DFile0Action(使用可, appMediator));
		jmTool.add(new DMTo3DOnTin0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new DEMGroundToGridTxt0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new SHPAddField17Action(使用可, appMediator));
		jmTool.add(new SHPSlopePointFromTin0Action(使用可, appMediator));
		jmTool.add(new SHPSlopePointFromTin2Action(使用可, appMediator));
		jmTool.add(new SHPSteepSlopeFromTin0Action(使用可, appMediator));
		jmTool.add(new SHPFallenRocksFromTin0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new LASGetPointOverTin0Action(使用可, appMediator));
		jmTool.add(new LASGetDifferenceFromTin0Action(使用可, appMediator));
		jmTool.add(new LASGetDifferenceFromTin1Action(使用可, appMediator));
		jmTool.add(new LASGetDifferenceFromTin2Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new TXTQualityControlTable02Action(使用可, appMediator));
		jmTool.add(new TXTQualityControlTable03Action(使用可, appMediator));
		jmTool.add(new TXTQualityControlTable04Action(使用可, appMediator));
		jmTool.add(new TXTQualityControlTable05Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "その他");
		// DemSaveDemAction takes only appMediator, so flg実装 reaches this menu only through its
		// "＋"/"￤" title prefix.
		jmTool.add(new DemSaveDemAction(appMediator));
		jmMenuBar.add(jmTool);
	}

} // end_of_class
