/*
 * Builds a Swing menu bar in two layers: seven fixed menus made once by initialize, and a tail of
 * purpose-specific menus that is cleared and rebuilt whenever a purpose is chosen. initialize adds
 * the file, edit, view, tool, TIN and help menus, then the radio-button purpose menu, and then
 * uses OptOpt options to select a starting purpose. A choice, whether clicked or made by
 * initialize, goes through processMenuChanged0, which queues processMenuChanged1 on the event
 * thread. That removes every menu after the first seven and calls the add method whose purpose
 * name matches. Nearly every action built receives the shared appMediator.
 */
package ixdefen.main;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.JRadioButtonMenuItem;
import ixdefen.util.OptOpt;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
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
import javax.swing.JCheckBoxMenuItem;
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
import ixdefen.util.Chk;
import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;
import jp.co.welratro.application.geojson.GeoJsonFromShp0Action;
import jp.co.welratro.application.landslide.ShallowLandslideProcess00Action;
import ixdefen.main.csv.CSVConvertToTiffElev0Action;
import ixdefen.main.csv.CSVCsvToCsv2Action;
import ixdefen.main.csv.CSVCsvToDxf0Action;
import ixdefen.main.csv.CSVCsvToPartCsv2Action;
import ixdefen.main.csv.CSVCsvToPointShp0Action;
import ixdefen.main.csv.CSVCsvToPointShp2Action;
import ixdefen.main.csv.CSVCsvToPolygonShp2Action;
import ixdefen.main.csv.CSVCsvToRoughCsv0Action;
import ixdefen.main.csv.CSVFromSimCross0Action;
import ixdefen.main.csv.CSVGridToAltitudeDifference0Action;
import ixdefen.main.csv.CSVGridToContour1Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVGridToTinTxt0Action;
import ixdefen.main.csv.CSVPatchJgdTransform1Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToSheetCsv1Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVToTinTxt0Action;
import ixdefen.main.csv.CSVToTranslateCsv0Action;
import ixdefen.main.csv.CSVTransformFromBl0Action;
import ixdefen.main.csv.CSVTransformToBl0Action;
import ixdefen.main.dem.DEMCalcLackAction;
import ixdefen.main.dem.DEMGridTxt2GridLemAction;
import ixdefen.main.dem.DEMGroundToGridAction;
import ixdefen.main.dem.DEMGroundToGridTxt1Action;
import ixdefen.main.dem.DEMLemToImageAction;
import ixdefen.main.dem.DEMToBoundaryPolygonAction;
import ixdefen.main.dm.DMContourTo3DAction;
import ixdefen.main.dm.DMCorrectTinVertex0Action;
import ixdefen.main.dm.DMDifference0Action;
import ixdefen.main.dm.DMFromFolderToFolder28Action;
import ixdefen.main.dm.DMFromFolderToTin1Action;
import ixdefen.main.dm.DMPatchJgdToSampling0Action;
import ixdefen.main.dm.DMPatchJgdTransform0Action;
import ixdefen.main.dm.DMTo3DOnTin0Action;
import ixdefen.main.dm.DMToLandUse0Action;
import ixdefen.main.dm.DMToShp1Action;
import ixdefen.main.dm.DMToShp5Action;
import ixdefen.main.dm.DMToShpLXTtatemono0Action;
import ixdefen.main.dm.DMToShpPlateau0Action;
import ixdefen.main.dxf.DXFApproximatePolyline2Action;
import ixdefen.main.dxf.DXFCreateTinLayerAction;
import ixdefen.main.dxf.DXFCullContour0Action;
import ixdefen.main.dxf.DXFDeleteOverlapEntityAction;
import ixdefen.main.dxf.DXFFromFolderToFolder00Action;
import ixdefen.main.dxf.DXFFromFolderToFolder01Action;
import ixdefen.main.dxf.DXFLayeringContour0Action;
import ixdefen.main.dxf.DXFTo3DContour0Action;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.dxf.DXFUnifyOneFile0Action;
import ixdefen.main.edem.EDEMConvertFromLem0Action;
import ixdefen.main.edem.EDEMConvertFromTxt0Action;
import ixdefen.main.edem.EDEMConvertToXml0Action;
import ixdefen.main.fgd.FGDDem2BlLasAction;
import ixdefen.main.fgd.FGDDem2BlShpAction;
import ixdefen.main.fgd.FGDDem2BlTiffElevAction;
import ixdefen.main.fgd.FGDDem2DldXmlAction;
import ixdefen.main.fgd.FGDDem2XyContourAction;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.fgd.FGDDem2XyShpAction;
import ixdefen.main.fgd.FGDDem2XySimAction;
import ixdefen.main.fgd.FGDDem2XyTin2Action;
import ixdefen.main.fgd.FGDDem2XyTinAction;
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
import ixdefen.main.gml.city.CityGmlToObjBuilding0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding1Action;
import ixdefen.main.gml.city.CityGmlToObjDem0Action;
import ixdefen.main.gml.city.CityGmlToShpBuilding0Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageGeoTiff2PolygonFileAction;
import ixdefen.main.image.ImageGeoTiffToPolygon2Action;
import ixdefen.main.image.ImageOrthoAndPolygon0Action;
import ixdefen.main.image.ImageTransformXyToBl0Action;
import ixdefen.main.jpgis.JPGISCheckValidity0Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISConvertXml2ShpAction;
import ixdefen.main.jpgis.JPGISMinjiXmlFromShp0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToCsvAction;
import ixdefen.main.jpgis.JPGISMinjiXmlToShp1Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToSimAction;
import ixdefen.main.las.LASChangePointRecord0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsvAction;
import ixdefen.main.las.LASConvertToCsvAttr0Action;
import ixdefen.main.las.LASConvertToCsvAttr1Action;
import ixdefen.main.las.LASConvertToDxf0Action;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASConvertToTxtIdXyzPlus0Action;
import ixdefen.main.las.LASDivideByRecord0Action;
import ixdefen.main.las.LASDivideByReturnNumber1Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASInsidePolygon0Action;
import ixdefen.main.las.LASIsolationFromPowerLine3Action;
import ixdefen.main.las.LASIsolationFromPowerLine4Action;
import ixdefen.main.las.LASPatchJgdTransform1Action;
import ixdefen.main.las.LASToDensityShpAction;
import ixdefen.main.las.LASToSheetLas0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToThirdMesh0Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.lem.LEMConvertToTifElev0Action;
import ixdefen.main.lem.LEMGridTxtToLem2Action;
import ixdefen.main.ply.PLYCorrectCoord0Action;
import ixdefen.main.ply.PLYCorrectCoord1Action;
import ixdefen.main.shp.SHPAddField00Action;
import ixdefen.main.shp.SHPAddField01Action;
import ixdefen.main.shp.SHPAddField02Action;
import ixdefen.main.shp.SHPAddField03Action;
import ixdefen.main.shp.SHPAddField04Action;
import ixdefen.main.shp.SHPAddField05Action;
import ixdefen.main.shp.SHPAddField06Action;
import ixdefen.main.shp.SHPAddField07Action;
import ixdefen.main.shp.SHPAddField08Action;
import ixdefen.main.shp.SHPAddField09Action;
import ixdefen.main.shp.SHPAddField10Action;
import ixdefen.main.shp.SHPAddField11Action;
import ixdefen.main.shp.SHPAddField12Action;
import ixdefen.main.shp.SHPAddField13Action;
import ixdefen.main.shp.SHPAddField14Action;
import ixdefen.main.shp.SHPAddField15Action;
import ixdefen.main.shp.SHPAddField16Action;
import ixdefen.main.shp.SHPAddField19Action;
import ixdefen.main.shp.SHPAddField21Action;
import ixdefen.main.shp.SHPAddField22Action;
import ixdefen.main.shp.SHPAddFieldPlateau0Action;
import ixdefen.main.shp.SHPBoolIntersection2Action;
import ixdefen.main.shp.SHPChangeFieldValue1Action;
import ixdefen.main.shp.SHPDeleteRecord1Action;
import ixdefen.main.shp.SHPDeleteRecord2Action;
import ixdefen.main.shp.SHPPluralToSingle0Action;
import ixdefen.main.shp.SHPSeparateByRecordValue0Action;
import ixdefen.main.shp.SHPSetField00Action;
import ixdefen.main.shp.SHPShpToTin1Action;
import ixdefen.main.shp.SHPShpToTinAction;
import ixdefen.main.shp.SHPSlopePointFromTin2Action;
import ixdefen.main.shp.SHPTo3DFile0Action;
import ixdefen.main.shp.SHPToOutlineShp1Action;
import ixdefen.main.shp.SHPToSheetShp1Action;
import ixdefen.main.sim.SIMFromMinjiXml0Action;
import ixdefen.main.sim.SIMToTin0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference1Action;
import ixdefen.main.tif.TIFFElevFallingWaterLine0Action;
import ixdefen.main.tif.TIFFElevIntegrateToSheet0Action;
import ixdefen.main.tif.TIFFElevToEmbankment0Action;
import ixdefen.main.tif.TIFFElevToLas0Action;
import ixdefen.main.tif.TIFFElevToSection3Action;
import ixdefen.main.tif.TIFFElevToSection4Action;
import ixdefen.main.tif.TIFFElevToSection5Action;
import ixdefen.main.tin.TINFormatConversion0Action;
import ixdefen.main.tin.TINFormatConversion2Action;
import ixdefen.main.tin.TINToImage0Action;
import ixdefen.main.tin.TINTxtDivideInto0Action;
import ixdefen.main.tin.TINTxtFromLandXml0Action;
import ixdefen.main.tin.TINTxtToContour1Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToLandXml0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToShp2Action;
import ixdefen.main.tin.TINTxtToSteepSlope2Action;
import ixdefen.main.tin.TINTxtToSurfaceFailureCsv2Action;
import ixdefen.main.tin.TINTxtToSurfaceFailureCsvAction;
import ixdefen.main.tin.TINTxtToTifElev0Action;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.tin.TINTxtToTinTxt2Action;
import ixdefen.main.tin.TINTxtToWaterVolume0Action;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp0Action;
import ixdefen.main.txt.TXTQualityControlTable02Action;
import ixdefen.main.txt.TXTQualityControlTable03Action;
import ixdefen.main.txt.TXTQualityControlTable04Action;
import ixdefen.main.txt.TXTQualityControlTable05Action;
import ixdefen.main.xml.LandXmlContourFromDxf0Action;
import ixdefen.main.common.CommonUnitePolygonAction;
import ixdefen.main.csv.CSVCsvToCsvPatchJgdAction;
import ixdefen.main.csv.CSVCsvToPointShp1Action;
import ixdefen.main.csv.CSVCsvToPointShp3Action;
import ixdefen.main.csv.CSVCsvToPolygonShp1Action;
import ixdefen.main.csv.CSVMeshCodeToShp0Action;
import ixdefen.main.dm.DMAddElemFromShp0Action;
import ixdefen.main.dm.DMFromFolderToFolder25Action;
import ixdefen.main.dm.DMToShp2Action;
import ixdefen.main.dm.DMToShp3Action;
import ixdefen.main.dm.DMToShp4Action;
import ixdefen.main.dxf.DXFToShp0Action;
import ixdefen.main.fgd.FGDBldADemToShpAction;
import ixdefen.main.flood.FloodDxf2ShpAction;
import ixdefen.main.nif.NIFConvertShpAction;
import ixdefen.main.nif.NIFToShp0Action;
import ixdefen.main.obj.OBJObjToBoundaryAction;
import ixdefen.main.shp.SHPAddField17Action;
import ixdefen.main.shp.SHPAddField18Action;
import ixdefen.main.shp.SHPAddField20Action;
import ixdefen.main.shp.SHPAdjoiningAction;
import ixdefen.main.shp.SHPAdjustPolygonToLas0Action;
import ixdefen.main.shp.SHPAlongPartAction;
import ixdefen.main.shp.SHPApproximatePoly0Action;
import ixdefen.main.shp.SHPBoolIntersection1Action;
import ixdefen.main.shp.SHPByteLengthCheckAction;
import ixdefen.main.shp.SHPCheckFieldDefinition0Action;
import ixdefen.main.shp.SHPCheckFileNameAndType0Action;
import ixdefen.main.shp.SHPCheckShpSetFiles0Action;
import ixdefen.main.shp.SHPConvertCsv2SheetShpAction;
import ixdefen.main.shp.SHPCopyAttributeAction;
import ixdefen.main.shp.SHPCopyFileByPolygon0Action;
import ixdefen.main.shp.SHPCountOverlapElem0Action;
import ixdefen.main.shp.SHPDangleCheckAction;
import ixdefen.main.shp.SHPDeleteAction;
import ixdefen.main.shp.SHPDeleteInPolygonAction;
import ixdefen.main.shp.SHPEquallyDivideRectangleAction;
import ixdefen.main.shp.SHPErosionRangeInfo0Action;
import ixdefen.main.shp.SHPFieldValueToCsv0Action;
import ixdefen.main.shp.SHPFieldValueToImage0Action;
import ixdefen.main.shp.SHPFileBoolSubtractAction;
import ixdefen.main.shp.SHPFileDivideAction;
import ixdefen.main.shp.SHPInsertIntersectAction;
import ixdefen.main.shp.SHPListupFieldInfoAction;
import ixdefen.main.shp.SHPMaxDepthOfImmersionBl0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy1Action;
import ixdefen.main.shp.SHPMoveRegionAction;
import ixdefen.main.shp.SHPNewFile1Action;
import ixdefen.main.shp.SHPNewPolygonAction;
import ixdefen.main.shp.SHPParallelDisplacement0Action;
import ixdefen.main.shp.SHPPatchJgdFromAction;
import ixdefen.main.shp.SHPPatchJgdToAction;
import ixdefen.main.shp.SHPPatchJgdToSampling0Action;
import ixdefen.main.shp.SHPPluralToSingle2Action;
import ixdefen.main.shp.SHPPluralToSingle3Action;
import ixdefen.main.shp.SHPPluralToSingle4Action;
import ixdefen.main.shp.SHPPolygonFromPlgCsvAction;
import ixdefen.main.shp.SHPPolygonPaddingAction;
import ixdefen.main.shp.SHPPolygonSubtract2Action;
import ixdefen.main.shp.SHPPolygonSubtractAction;
import ixdefen.main.shp.SHPPolylineSubtractAction;
import ixdefen.main.shp.SHPPolylineToPolygon0Action;
import ixdefen.main.shp.SHPSheetToSheetTin0Action;
import ixdefen.main.shp.SHPShpToCsv0Action;
import ixdefen.main.shp.SHPShpToCsv1Action;
import ixdefen.main.shp.SHPSlopePointFromTin0Action;
import ixdefen.main.shp.SHPSteepSlopeFromTin0Action;
import ixdefen.main.shp.SHPTo3DFile1Action;
import ixdefen.main.shp.SHPToDxf0Action;
import ixdefen.main.shp.SHPToDxf3DFace0Action;
import ixdefen.main.shp.SHPToOutlineShp0Action;
import ixdefen.main.shp.SHPToSheetShpAction;
import ixdefen.main.shp.SHPTransformBl2XyAction;
import ixdefen.main.shp.SHPUnifyRecordAction;
import ixdefen.main.stl.STLConvertToTinTxt0Action;
import ixdefen.main.tif.TIFFElevFromShpToCsv0Action;
import ixdefen.main.tin.TINTxt2Shp1Action;
import ixdefen.main.tin.TINTxtToContour2Action;
import ixdefen.main.tin.TINTxtToShp3Action;
import ixdefen.main.tin.TINTxtToSteepSlopeAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp1Action;
import ixdefen.main.dxf.DXF3DFaceToTinTxtAction;
import ixdefen.main.dxf.DXFAddHachure0Action;
import ixdefen.main.dxf.DXFApproximatePolylineAction;
import ixdefen.main.dxf.DXFConnectPolylineAction;
import ixdefen.main.dxf.DXFCountEntityAction;
import ixdefen.main.dxf.DXFCreateSheetDxfAction;
import ixdefen.main.dxf.DXFDangleCheck0Action;
import ixdefen.main.dxf.DXFDangleCheck1Action;
import ixdefen.main.dxf.DXFEditLayerPolylineAction;
import ixdefen.main.dxf.DXFFromFolderToFolder02Action;
import ixdefen.main.dxf.DXFFromFolderToFolder03Action;
import ixdefen.main.dxf.DXFFromFolderToFolder04Action;
import ixdefen.main.dxf.DXFGetMinMax0Action;
import ixdefen.main.dxf.DXFInsidePolygon0Action;
import ixdefen.main.dxf.DXFPolygonUnion0Action;
import ixdefen.main.dxf.DXFPolylineToSheetShp0Action;
import ixdefen.main.dxf.DXFProfileToCsvMisc0Action;
import ixdefen.main.dxf.DXFProfileToCsvSilting0Action;
import ixdefen.main.dxf.DXFProfileToMeter0Action;
import ixdefen.main.dxf.DXFProfileToYz0Action;
import ixdefen.main.dxf.DXFSectionFromLas0Action;
import ixdefen.main.dxf.DXFSectionFromLas1Action;
import ixdefen.main.dxf.DXFSectionFromTiffElev0Action;
import ixdefen.main.dxf.DXFSectionFromTin0Action;
import ixdefen.main.dxf.DXFSectionToCsvSilting0Action;
import ixdefen.main.dxf.DXFSectionToMeter0Action;
import ixdefen.main.dxf.DXFSectionToXz0Action;
import ixdefen.main.dxf.DXFShootCheck0Action;
import ixdefen.main.dxf.DXFTo3DBatchAction;
import ixdefen.main.dxf.DXFToDiffCsvAction;
import ixdefen.main.dxf.DXFToImage0Action;
import ixdefen.main.dxf.DXFToImage1Action;
import ixdefen.main.dxf.DXFToImage2Action;
import ixdefen.main.dxf.DXFToLitchiCsv0Action;
import ixdefen.main.dxf.DXFToSheetDxf1Action;
import ixdefen.main.dxf.DXFToSheetInfo0Action;
import ixdefen.main.dxf.DXFTransform2DAction;
import ixdefen.main.dxf.DXFTransformBl2XyAction;
import ixdefen.main.dxf.DXFTransformElevAction;
import ixdefen.main.dxf.DXFTransformHelmert0Action;
import ixdefen.main.dxf.DXFTranslate3DAction;
import ixdefen.main.las.LASGetAltitudeDifference10Action;
import ixdefen.main.las.LASGetAltitudeDifference11Action;
import ixdefen.main.las.LASGetAltitudeDifference3Action;
import ixdefen.main.las.LASGetAltitudeDifference4Action;
import ixdefen.main.las.LASGetHorizontalDifference0Action;
import ixdefen.main.lf2.LF2ConvertNif2Action;
import ixdefen.main.lf2.LF2ConvertSimAction;
import ixdefen.main.lod.LODSectionSaveAction;
import ixdefen.main.nif.NIFConvertFromDm0Action;
import ixdefen.main.nif.NIFConvertFromDxf0Action;
import ixdefen.main.nif.NIFCountToCsv0Action;
import ixdefen.main.nif.NIFInsidePolygonNifAction;
import ixdefen.main.tif.TIFFElevToDebrisFlow0Action;
import ixdefen.main.tif.TIFFElevToSection0Action;
import ixdefen.main.tif.TIFFElevToSection1Action;
import ixdefen.main.tif.TIFFElevToSection2Action;
import ixdefen.main.tin.TINDivideByAltitudeAction;
import ixdefen.main.tin.TINLayeredConfirmAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action;
import ixdefen.main.txt.TXTHalfKatakanaToFullAction;
import ixdefen.main.xml.LandXmlContourToDxf0Action;
import jp.co.welratro.application.common.LineOfSight1Action;
import ixdefen.main.csv.CSVCsvToPolygonShp0Action;
import ixdefen.main.csv.CSVGridToEsriAscii0Action;
import ixdefen.main.csv.CSVKirometerPostToCrossSection0Action;
import ixdefen.main.csv.CSVKirometerPostToCrossSection1Action;
import ixdefen.main.csv.CSVToImage01Action;
import ixdefen.main.fgd.FGDDem2BlEsriAscii0Action;
import ixdefen.main.fgd.FGDDem2XyEsriAscii0Action;
import ixdefen.main.las.LASChangeElevationOnTin0Action;
import ixdefen.main.las.LASConvertToCsv2Action;
import ixdefen.main.las.LASConvertToCsv3Action;
import ixdefen.main.las.LASConvertToCsvGridAction;
import ixdefen.main.las.LASDeleteSameXyz0Action;
import ixdefen.main.las.LASDeleteSameXyz1Action;
import ixdefen.main.las.LASDivideByClassification0Action;
import ixdefen.main.las.LASDivideByGpsTime0Action;
import ixdefen.main.las.LASDivideByGpsTime1Action;
import ixdefen.main.las.LASDivideByGpsTime2Action;
import ixdefen.main.las.LASDivideByIntensity0Action;
import ixdefen.main.las.LASDivideByReturnNumber0Action;
import ixdefen.main.las.LASDivideByReturnNumber2Action;
import ixdefen.main.las.LASDivideIntoEqualParts0Action;
import ixdefen.main.las.LASExchangeCoordinate0Action;
import ixdefen.main.las.LASFilteringNoise0Action;
import ixdefen.main.las.LASFilteringNoise1Action;
import ixdefen.main.las.LASFilteringNoise2Action;
import ixdefen.main.las.LASFilteringNoise3Action;
import ixdefen.main.las.LASFilteringNoise4Action;
import ixdefen.main.las.LASFilteringNoise5Action;
import ixdefen.main.las.LASGetAltitudeDifference0Action;
import ixdefen.main.las.LASGetCylinderCenter0Action;
import ixdefen.main.las.LASGetDifferenceFromTin0Action;
import ixdefen.main.las.LASGetDifferenceFromTin1Action;
import ixdefen.main.las.LASGetDifferenceFromTin2Action;
import ixdefen.main.las.LASGetHighestPoint0Action;
import ixdefen.main.las.LASGetJustUnder0Action;
import ixdefen.main.las.LASGetJustUnder1Action;
import ixdefen.main.las.LASGetNearistPoint0Action;
import ixdefen.main.las.LASGetPointOnSegment0Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASGetSphereCenter0Action;
import ixdefen.main.las.LASIsolationFromPowerLine0Action;
import ixdefen.main.las.LASIsolationFromPowerLine1Action;
import ixdefen.main.las.LASMergeLasToLas0Action;
import ixdefen.main.las.LASOriginalGroundOther0Action;
import ixdefen.main.las.LASOriginalGroundOther1Action;
import ixdefen.main.las.LASRoundCoordinate0Action;
import ixdefen.main.las.LASSetClassification0Action;
import ixdefen.main.las.LASSetColorFromOrtho0Action;
import ixdefen.main.las.LASToDensityShp1Action;
import ixdefen.main.las.LASToDensityShp2Action;
import ixdefen.main.las.LASToGeometryNet0Action;
import ixdefen.main.las.LASToImage00Action;
import ixdefen.main.las.LASToImage01Action;
import ixdefen.main.las.LASToImage02Action;
import ixdefen.main.las.LASToImage03Action;
import ixdefen.main.las.LASToImage04Action;
import ixdefen.main.las.LASToMissingData0Action;
import ixdefen.main.las.LASToOneFile0Action;
import ixdefen.main.las.LASToPowerLineLas0Action;
import ixdefen.main.las.LASToSheetTin1Action;
import ixdefen.main.las.LASToSheetTin2Action;
import ixdefen.main.las.LASToVisibleRange0Action;
import ixdefen.main.las.LASToVisibleRange1Action;
import ixdefen.main.las.LASToVisibleRange2Action;
import ixdefen.main.las.LASTransform0Action;
import ixdefen.main.las.LASTransform1Action;
import ixdefen.main.las.LASTransform2Action;
import ixdefen.main.las.LASTransformXyBlAction;
import ixdefen.main.las.LASTransformXyUtm0Action;
import ixdefen.main.las.LASTranslate0Action;
import ixdefen.main.las.LASTranslate1Action;
import ixdefen.main.las.LASTranslate2Action;
import ixdefen.main.lem.LEMConvertFromEsriAsciiAction;
import ixdefen.main.ply.PLYConvertToLas0Action;
import ixdefen.main.csv.CSVAddRgbFromOrtho0Action;
import ixdefen.main.csv.CSVChangeElevation0Action;
import ixdefen.main.csv.CSVCompareToCsv0Action;
import ixdefen.main.csv.CSVCsvToComplementCsvAction;
import ixdefen.main.csv.CSVCsvToCsv0Action;
import ixdefen.main.csv.CSVCsvToCsv1Action;
import ixdefen.main.csv.CSVCsvToCsv3Action;
import ixdefen.main.csv.CSVCsvToCsv4Action;
import ixdefen.main.csv.CSVCsvToCsv5Action;
import ixdefen.main.csv.CSVCsvToCsvOrder0Action;
import ixdefen.main.csv.CSVCsvToMergeCsv0Action;
import ixdefen.main.csv.CSVCsvToPartCsvAction;
import ixdefen.main.csv.CSVDeleteSameXyzAction;
import ixdefen.main.csv.CSVFilteringNoise0Action;
import ixdefen.main.csv.CSVFilteringNoise1Action;
import ixdefen.main.csv.CSVGridToContour0Action;
import ixdefen.main.csv.CSVGridXyToBl0Action;
import ixdefen.main.csv.CSVPatchJgdFrom0Action;
import ixdefen.main.csv.CSVPatchJgdTo0Action;
import ixdefen.main.csv.CSVPatchJgdToSampling0Action;
import ixdefen.main.csv.CSVPatchJgdTransform0Action;
import ixdefen.main.csv.CSVSheetUpdateElev0Action;
import ixdefen.main.csv.CSVToFilteringCsv0Action;
import ixdefen.main.csv.CSVToImage00Action;
import ixdefen.main.csv.CSVToSheetCsv0Action;
import ixdefen.main.csv.CSVToSheetInfo0Action;
import ixdefen.main.csv.CSVToTinTxt1Action;
import ixdefen.main.csv.CSVTransform0Action;
import ixdefen.main.dem.DEMCalcLack2Action;
import ixdefen.main.dem.DEMDiffElevFromDemAction;
import ixdefen.main.dem.DEMGroundToGridTxt0Action;
import ixdefen.main.dem.DEMRecoverPulseNumberAction;
import ixdefen.main.dem.DEMToFlowingDown1Action;
import ixdefen.main.dem.DEMToFlowingDown2Action;
import ixdefen.main.dem.DEMToFlowingDown3Action;
import ixdefen.main.dem.DEMToFlowingDownPolyline0Action;
import ixdefen.main.dem.DEMToKmlBox0Action;
import ixdefen.main.dem.DEMToMountainRidge0Action;
import ixdefen.main.dem.DEMTsunamiCsv2CsvAction;
import ixdefen.main.dem.DEMTsunamiCsv2CsvReverseAction;
import ixdefen.main.dm.DMElementGroupHeaderRecord0Action;
import ixdefen.main.dm.DMFigureKindCheck0Action;
import ixdefen.main.dm.DMFromFolderToTin2Action;
import ixdefen.main.fgd.FGDDem2XyMountainRidgeAction;
import ixdefen.main.fgd.FGDDemMergeToCsv0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv1Action;
import ixdefen.main.image.ImageExifAddBl0Action;
import ixdefen.main.image.ImageExifAddBl1Action;
import ixdefen.main.laser.LaserDensityAction;
import ixdefen.main.laser.LaserLackRegionAction;
import ixdefen.main.lem.LEMConvertFromCsvGridAction;
import ixdefen.main.lem.LEMConvertToCsvAction;
import ixdefen.main.lod.LODConvertPoint2SimAction;
import ixdefen.main.par.ParToInversePar0Action;
import ixdefen.main.shp.Point2DemAction;
import ixdefen.main.txt.TXTToCsv00Action;
import ixdefen.main.txt.TXTToMissingData0Action;
import ixdefen.main.txt.TXTToOneFile0Action;
import ixdefen.main.dem.DemSaveDemAction;
import ixdefen.main.dxf.DXFGetVolumeFromTinAction;
import ixdefen.main.fgd.FGDDiffXmlAction;
import ixdefen.main.gml.city.CityGmlToCsvDem0Action;
import ixdefen.main.gsi.tile.GSITileElevToTinTxt0Action;
import ixdefen.main.image.ImageTifToTagXmlAction;
import ixdefen.main.jpg.JPGToTagXml0Action;
import ixdefen.main.jpgis.JPGISXmlToZip0Action;
import ixdefen.main.kml.KMLToKml3D0Action;
import ixdefen.main.lem.LEMLemToTinAction;
import ixdefen.main.lem.LEMTinTxt2Lem3Action;
import ixdefen.main.shp.SHPFallenRocksFromTin0Action;
import ixdefen.main.stl.STLConvertFromTinTxt0Action;
import ixdefen.main.tif.TIFFElevToTin0Action;
import ixdefen.main.tin.TINAnticipatedInundation0Action;
import ixdefen.main.tin.TINClassCodeAction;
import ixdefen.main.tin.TINFormatConversion1Action;
import ixdefen.main.tin.TINGetVolumeSimple0Action;
import ixdefen.main.tin.TINSubtract4Action;
import ixdefen.main.tin.TINTxt2PointTxtAction;
import ixdefen.main.tin.TINTxtInsidePolygon0Action;
import ixdefen.main.tin.TINTxtInsidePolygon1Action;
import ixdefen.main.tin.TINTxtPatchJgdToSampling0Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform0Action;
import ixdefen.main.tin.TINTxtRepairGap2Action;
import ixdefen.main.tin.TINTxtToCheckedTxt0Action;
import ixdefen.main.tin.TINTxtToDiffTxt0Action;
import ixdefen.main.tin.TINTxtToDiffTxt2Action;
import ixdefen.main.tin.TINTxtToInclineInfo0Action;
import ixdefen.main.tin.TINTxtToOneFile0Action;
import ixdefen.main.tin.TINTxtToTinTxt0Action;
import ixdefen.main.tin.TINTxtToTinTxt1Action;
import ixdefen.main.tin.TINTxtToTinTxtClipping0Action;
import ixdefen.main.xml.XMLCheckCodeSpace0Action;
import ixdefen.main.xml.XMLCheckSecondRow0Action;
import ixdefen.main.xml.XMLListupFileSize0Action;
import jp.co.welratro.application.common.LineOfSight2Action;
import ixdefen.main.bmp.BMPPhotoClipping0Action;
import ixdefen.main.csv.CSVCsvToLandXmlCgPoint0Action;
import ixdefen.main.csv.CSVCsvToLandXmlGrid0Action;
import ixdefen.main.dem.DEMToSectionTin0Action;
import ixdefen.main.edem.EDEMConvertToShp0Action;
import ixdefen.main.edem.EDEMConvertToShp1Action;
import ixdefen.main.edem.EDEMConvertToShp2Action;
import ixdefen.main.edem.EDEMOpenToDem0Action;
import ixdefen.main.edem.EDEMOpenToShp0Action;
import ixdefen.main.fgd.FGDDem2BlImage0Action;
import ixdefen.main.fgd.FGDDemDiffToTinTxtAction;
import ixdefen.main.image.ImageDetectEdgeAction;
import ixdefen.main.image.ImageFromMp4Action;
import ixdefen.main.image.ImageGeoTiffToPolygon0Action;
import ixdefen.main.image.ImageProcess0Action;
import ixdefen.main.image.ImageSplitToSheetAction;
import ixdefen.main.image.ImageToOneFile0Action;
import ixdefen.main.image.ImageToPowerLineImage0Action;
import ixdefen.main.image.ImageToPowerLineImage1Action;
import ixdefen.main.image.ImageToPowerLineImage2Action;
import ixdefen.main.image.ImageToPowerLineImageAction;
import ixdefen.main.image.ImageToVideo0Action;
import ixdefen.main.image.ImageTransformBlToXy0Action;
import ixdefen.main.image.ImageWorldFile0Action;
import ixdefen.main.jpg.JPGPhotoClipping0Action;
import ixdefen.main.lem.LEMDiffFromLemToImageAction;
import ixdefen.main.tif.TIFFElevToContour0Action;
import ixdefen.main.tif.TIFFElevToTiltAngle0Action;
import ixdefen.main.tin.TINTxtToDiffTxt1Action;
import ixdefen.main.xml.LandXmlCgPointToCsv0Action;
import ixdefen.main.xml.LandXmlGridToCsv0Action;
import ixdefen.main.fgd.FGDDem2BlTiffElev2Action;
import ixdefen.main.fgd.FGDDem2XyFlowingDown1Action;
import ixdefen.main.fgd.FGDDem2XyInfo0Action;
import ixdefen.main.fgd.FGDDem2XyInfo2Action;
import ixdefen.main.fgd.FGDDem2XyTiffElev0Action;
import ixdefen.main.fgd.FGDDem2XyValleyLine0Action;
import ixdefen.main.fgd.FGDDem2XyVisibility0Action;
import ixdefen.main.fgd.FGDGcpToDxf0Action;
import ixdefen.main.gc5.GC5CreateFromTif2Action;
import ixdefen.main.lem.LEMPatchJgdTransform1Action;
import ixdefen.main.mem.MEMToTiffElev0Action;
import ixdefen.main.out.OUTPatchJgdTransform1Action;
import ixdefen.main.tif.TIFFElevCheckRange0Action;
import ixdefen.main.tif.TIFFElevFromDmGrid0Action;
import ixdefen.main.tif.TIFFElevPatchJgdTransform1Action;
import ixdefen.main.tif.TIFFElevToDmGrid0Action;
import ixdefen.main.tif.TIFFElevToDmGrid1Action;
import ixdefen.main.tif.TIFFElevToOneFile0Action;
import ixdefen.main.tif.TIFFElevToShp0Action;
import ixdefen.main.tif.TIFFElevToTiffElev0Action;
import ixdefen.main.tif.TIFFElevToVisibleRange1Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform1Action;
import jp.co.welratro.application.powerline0.PowerLine0ToDxf0Action;
import jp.co.welratro.application.powerline1.PowerLine1ToDxf0Action;
import ixdefen.main.csv.CSVAddTinTxtFileName0Action;
import ixdefen.main.csv.CSVCatenaryFromDxf0Action;
import ixdefen.main.csv.CSVCatenaryToIsolation0Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats0Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats1Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats2Action;
import ixdefen.main.csv.CSVSheetToGridMeh0Action;
import ixdefen.main.csv.CSVToPowerLineCsv0Action;
import ixdefen.main.csv.CSVToPowerLineCsv2Action;
import ixdefen.main.dxf.DXFConnectPolyline2Action;
import ixdefen.main.dxf.DXFRecoverEntityAction;
import ixdefen.main.dxf.DXFRecoverPolylineAction;
import ixdefen.main.las.LASIsolationFromPowerLine2Action;
import ixdefen.main.rnd.RNDFilteringNoise0Action;
import ixdefen.main.shp.SHPCreateTinInsideSheetAction;
import ixdefen.main.fgd.FGDDem2XyGc5Action;
import ixdefen.main.gc5.GC5CreateFromCsv2Action;
import ixdefen.main.gc5.GC5CreateFromEsriAscii2Action;
import ixdefen.main.gc5.GC5CreateFromTinTxtAction;
import ixdefen.main.gc6.GC6ConvertFromTinTxt0Action;

/**
 * メニューバー(SE)
 * <p>
 * ランドチェック使用者タイプ別のメニューを出力するためのクラス
 * <p>
 * Builds the menu bar once in initialize, then picks the starting entry of the process selection
 * from the options that are on.
 * <p>
 * Builds the File menu, adding submenus and separators in display order. Reordering the menu.add
 * calls reorders the menu.
 * <p>
 * Builds the SE menu bar; each add method appends one menu to the bar, so the order in which they
 * run decides the menu order. Every method reads appMediator, and add0003View calls it while
 * building, not only on click, so it must be set before these methods run.
 * <p>
 * Adds the shapefile menus to a JMenuBar. Every menu goes onto the end of the bar, so the nine
 * menus keep the order of the menuBar.add calls below and follow anything already on the bar.
 * <p>
 * Builds the menu bar sections for DXF, SIMA/LF2 and NIF2 data,
 * adding each menu to the bar.
 * <p>
 * Builds groups of top-level menus onto a JMenuBar supplied by the caller. Every method only
 * appends to the bar, so running one twice adds a second copy of each of its menus. The order of
 * the calls sets the left-to-right order of the groups.
 * <p>
 * Fills a menu bar with the tool menus. Every action is built with the same appMediator and, for
 * most actions, with a flag that says whether this is the developing build.
 * <p>
 * Builds the menu bar's tool menus. Each add method appends its menus to the bar in the order it
 * creates them, so the bar's left-to-right order follows the order of the calls and of the
 * add(jmTool) lines inside each method.
 * <p>
 * Builds the menus of the land-check menu bar: image conversion, point CSV,
 * TIN, E-DEM, LandXML, contour creation and heat maps, each with its actions
 * and separators.
 */
public class LandMenuBarSE_0 {

	private final static String PREFIX_LICENSE_OK = "＋";//横線付きプラス
	private final static String PREFIX_LICENSE_NO = "￤";//パイプ付き棒

	private final static String SELECT_MENU_00_VIEWER = "ビューア";
	private final static String SELECT_MENU_02_TEST_AND_TRIAL = "テスト・試用";

	private final static String SELECT_MENU_03_MISC_PROCESS = "各種処理";

	private final static String SELECT_MENU_032_SHP_PROCESS = "シェープファイル";
	private final static String SELECT_MENU_033_DXF_PROCESS = "DXF";
	private final static String SELECT_MENU_034_SIM_PROCESS = "SIMA共通フォーマット";
	private final static String SELECT_MENU_035_LF2_PROCESS = "地籍フォーマット2000";
	private final static String SELECT_MENU_037_NIF2_PROCESS = "NIF2(.dat)";
	private final static String SELECT_MENU_038_LAS_PROCESS = "LAS(.las)";

	private final static String SELECT_MENU_038_ESRI_ASCII_RASTER_PROCESS = "EsriASCIIラスター(.asc)";

	private final static String SELECT_MENU_038_PLY_PROCESS = "PLY(.ply)";
	private final static String SELECT_MENU_039_CSV_PROCESS = "CSV,TXT";

	private final static String SELECT_MENU_039_KML_PROCESS = "KML・KMZ";
	private final static String SELECT_MENU_039_XML_PROCESS = "XML";
	private final static String SELECT_MENU_039_DM_PROCESS = "DM";
	private final static String SELECT_MENU_039_CITY_GML_PROCESS = "CityGML";

	private final static String SELECT_MENU_040_TIN_PROCESS = "TIN";

	private final static String SELECT_MENU_045_IMAGE_PROCESS = "画像";

	private final static String SELECT_MENU_049_EDEM = "E-DEM";

	private final static String SELECT_MENU_050_TO_TIN_LAND_XML = "地形のLandXML作成";

	private final static String SELECT_MENU_051_CREATE_CONTOUR = "等高線作成";
	private final static String SELECT_MENU_052_HEAT_MAP = "標高差・ヒートマップ";
	private final static String SELECT_MENU_053_TIFF_ELEV = "TIFF(標高)";
	private final static String SELECT_MENU_054_BL_XY = "BL-XY";
	private final static String SELECT_MENU_055_SECTION_FROM_LAS = "LASから縦横断取得";
	private final static String SELECT_MENU_056_MINJI_XML = "法務局の地図XML";
	private final static String SELECT_MENU_058_FGD_M = "基盤地図情報メッシュ変換";
	private final static String SELECT_MENU_058_PatchJGD_HV = "PatchJGD HV";
	private final static String SELECT_MENU_059_GROUND2GRID = "グラウンドからグリッド作成";
	private final static String SELECT_MENU_059_SLOPE_DIVISION = "傾斜区分";
	private final static String SELECT_MENU_06_LASER_DIFFERENCE = "航空レーザからのデータ処理(差分)";
	private final static String SELECT_MENU_065_POWER_LINE = "送電線";

	private final static String SELECT_MENU_07_PLAN_VIEW_DXF_TO_3D = "平面図(dxf)を3次元化";

	private final static String SELECT_MENU_080_CREATE_GC5 = "TIN(.gc5)作成";
	private final static String SELECT_MENU_090_CREATE_GC6 = "TIN(.gc6)作成";

	private final static int MENU_INDEX_HELP = 6; //ヘルプ

	//purposeIndex処理方法番号
	private int purpos_index_030_misc_process = -1;
	/**
	 * Every purpose index starts at -1, which no list position can hold. This keeps an unassigned
	 * index apart from a real index 0.
	 * Each purpos_index field stays -1 until add0000Select runs. It then holds that entry's slot
	 * in the returned items array, not its position among the menu's components.
	 */
	private int purpos_index_032_shp_process = -1;//shpファイル
	/**
	 * Ends up as 7. ビューア through 地籍フォーマット2000 fill slots 0 to 6 and NIF2(.dat) takes the next one.
	 * The separator after 各種処理 takes no slot but is a component, so in the menu itself this entry
	 * is component 8, the ninth child.
	 */
	private int purpos_index_037_nif2_process = -1;//NIF2.datファイル
	/**
	 * Ends up as 12, the CSV,TXT entry. It is component 13 of the menu because of the one
	 * separator above it.
	 */
	private int purpos_index_039_csv_process = -1;

	/**
	 * Ends up as 17. DM is slot 16, and the separator between DM and TIN takes no slot.
	 */
	private int purpos_index_040_tin_process = -1;

	/**
	 * Ends up as 18, the slot right after TIN; the separator added in the same block comes after
	 * this entry, not before it.
	 */
	private int purpos_index_045_image_process = -1;//画像

	/**
	 * Ends up as 20, after E-DEM at 19. initialize reads it for the one option that also forces a
	 * ＋ on this entry's label.
	 */
	private int purpos_index_050_to_tin_land_xml = -1;//地形のLandXML作成

	/**
	 * Ends up as 29. It is the only purpose index initialize reads besides the 各種処理, NIF2 and
	 * LandXML ones, and it is read by the first option block.
	 */
	private int purpos_index_060_laser_differcnse = -1;


	/**
	 * 本体クラス
	 * Mediator handed to every menu action.
	 * Every action below gets this reference when it is constructed, so it must be set before
	 * add0001FileMenu runs; assigning it later does not reach actions already built.
	 * Every action built below is constructed with this mediator, and selectTab2D is called on it
	 * directly. It must hold a mediator before add0030_Misc runs with either of those options
	 * enabled, or that call throws NullPointerException.
	 * Every action built here receives this mediator, and four edit actions are looked up on it by
	 * name. It must be non-null before add0032_Shp runs, because getAction is called on it
	 * directly.
	 * Every action built below receives this mediator. The field is read when each action is
	 * constructed, so it has to be assigned before any add method runs. Assigning it later does
	 * not reach actions that were already built.
	 * Handed unchanged to every action constructor below, so each action receives whatever this
	 * field holds when its add0038_ method runs.
	 * Each action gets this value when it is constructed. Whatever the field holds when an
	 * add0039_ method runs is what those items keep, so it has to be set before either method is
	 * called.
	 * Handed unchanged to every action this class builds, so all menu items share this one object.
	 * Passed to every action constructor, so it has to hold its intended value before any add
	 * method is called.
	 */
	private AppMediator appMediator;


	/**
	 * Entry point, meant to run once per bar. The bar should hold no menus on entry:
	 * processMenuChanged1 later keeps exactly the first seven menus and treats everything after
	 * them as the replaceable tail, so one menu already on the bar would shift that boundary and
	 * leave a purpose menu behind after each rebuild. Nothing here guards against a second call,
	 * which would append a second set of fixed menus and a second purpose menu.
	 */
	public final void initialize(JMenuBar bar, boolean isDevelop, boolean extraOption, AppMediator appMediator) {
		// Stored before any add method runs. Building is not lazy: add0002Edit looks up actions on
		// the mediator and add0003View reads the scene's lights at once, so a null argument fails
		// with NullPointerException inside those calls rather than on some later click.
		this.appMediator = appMediator;
		// The file menu goes in at index 0. isDevelop is handed on as the flag that the four
		// shapefile open actions receive; no other item in that menu is given it.
		add0001FileMenu(bar, isDevelop);
		// Index 1. Both edit items are fetched by name from the mediator, so the mediator must
		// already have them registered when initialize runs.
		add0002Edit(bar);
		// Index 2. The view menu fetches the ambient and directional lights from the mediator's
		// scene while it is being built, so that scene has to exist before initialize is called.
		add0003View(bar);
		// Index 3, the tool menu of listing queries and shapefile helpers; it reads nothing from
		// the mediator at build time beyond passing it to constructors.
		add0004Tool(bar);
		// Index 4, the TIN creation and check menu.
		add0005Tin(bar);
		// Index 5. The six fixed menus built so far, plus the purpose menu next, make the seven
		// that survive every later rebuild.
		add0006Help(bar);
		// Built last so the purpose menu lands at index 6, the last of the seven kept menus. This
		// call also fills the purpos_index fields, so it must come before the items[...] lookups
		// below; before it those fields hold -1 and items[-1] would throw
		// ArrayIndexOutOfBoundsException.
		JRadioButtonMenuItem[] items = add0000Select(bar, isDevelop, extraOption);
		// 有効なオプションに応じて処理選択の初期値を決める
		if (OptOpt.optionAerotech()) {
			// setSelected moves the ButtonGroup mark to this entry but, as in Swing generally,
			// fires no ActionEvent, so the entry's own listener does not run. The explicit
			// processMenuChanged0 call that follows is what actually queues the rebuild; dropping
			// it would leave the mark moved but the tail empty.
			items[purpos_index_060_laser_differcnse].setSelected(true);
			// The escaped name must be exactly equal to one of the names processMenuChanged1 tests
			// with compareTo. If it differed by a single character, the rebuild would still clear
			// the tail but add no menus, leaving only the seven fixed ones.
			processMenuChanged0("\u822a\u7a7a\u30ec\u30fc\u30b6\u304b\u3089\u306e\u30c7\u30fc\u30bf\u51e6\u7406(\u5dee\u5206)",
					bar, isDevelop, extraOption);
		}
		// These option blocks are independent ifs, and each queues its own rebuild, which runs
		// only after initialize returns. When the option above and one of these are both on, the
		// laser-difference menus are built first, then cleared and replaced by the 各種処理 menus, and
		// the ButtonGroup ends with 各種処理 marked: the last matching block decides both the mark and
		// the menus.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			// Selects slot 2. Because of the else-if chain at most one of these three options
			// queues a rebuild here, but add0030_Misc tests the same three with separate ifs, so
			// with two of them on it still adds the menus of both.
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_fukken_co_jp_20161212()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_fukken_co_jp_20190201()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Reads the slot from the field instead of writing 7 directly, so inserting purpose
		// entries earlier in add0000Select keeps this selection on the NIF2(.dat) entry. This is
		// the only option that leads to that purpose.
		if (OptOpt.option_ibaraki_prefecture_20151013()) {
			items[purpos_index_037_nif2_process].setSelected(true);
			processMenuChanged0("NIF2(.dat)", bar, isDevelop, extraOption);
		}
		// Slot 20, the LandXML entry. The same option also forces a ＋ on that entry's label in
		// add0000Select, so the entry selected here is shown with that mark.
		if (OptOpt.option_kanko_cityis_co_jp_20161026()) {
			items[purpos_index_050_to_tin_land_xml].setSelected(true);
			processMenuChanged0("\u5730\u5f62\u306eLandXML\u4f5c\u6210", bar, isDevelop, extraOption);
		}
		// From here to the end every block selects slot 2 and queues the 各種処理 rebuild. With
		// several on, each rebuild clears the tail before adding, so the menus never pile up
		// across rebuilds; inside one rebuild, add0030_Misc adds one set of menus per option that
		// is on. This option's set is the single 顧客B menu.
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客C menu, four DXF actions.
		if (OptOpt.optionAym()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Four options share one block joined with ||, so at most one rebuild is queued for them.
		// add0030_Misc still tests the four separately and adds one menu per option that is on,
		// titled 顧客D to 顧客G, each with the same two actions.
		if (OptOpt.option_saitama_pref_20170208a() || OptOpt.option_saitama_pref_20170208b()
				|| OptOpt.option_saitama_pref_20170208c() || OptOpt.option_saitama_pref_20170208d()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Two options under one condition, one queued rebuild. In add0030_Misc each has its own
		// block and both use the title 顧客H, so with both on the bar shows two menus with that same
		// title.
		if (OptOpt.option_visual_systems_20170209() || OptOpt.option_visual_systems_jp_20260319()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客I menu of TIN, landslide and 3D conversion actions.
		if (OptOpt.option_akiyama_20170222()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to one of the several add0030_Misc blocks titled 顧客J; this one holds a single XML
		// action and does not set isSE.
		if (OptOpt.option_kk_grp_jp_20170228()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to two menus in add0030_Misc: 顧客K and a separate TIFF(標高) menu added right after
		// it.
		if (OptOpt.option_tgt_co_jp_20170501()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客L menu with the two map-XML conversions that the 顧客D to 顧客G menus also
		// hold.
		if (OptOpt.option_kanal_co_jp_20170510()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客M menu.
		if (OptOpt.option_ace_1_jp_20170723()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客N menu.
		if (OptOpt.option_c_survey_co_jp_20170809()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客O menu, one of the larger ones, which sets isSE part way through its own
		// block.
		if (OptOpt.option_geo_labo_jp_20170831()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客P menu of DXF and elevation-model conversions.
		if (OptOpt.option_ogura_20171119()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// An else-if pair here, but add0030_Misc tests the two options with separate ifs, so with
		// both on the bar gets both 顧客Q and 顧客Q 拠点1 even though only one rebuild is queued.
		if (OptOpt.option_teikoku_eng_co_jp_20180219()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客R menu of two LandXML conversions.
		if (OptOpt.option_socken_jp_20180511()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Three options in one else-if chain; add0030_Misc tests them separately and can add up to
		// three menus, 顧客S, 顧客S 拠点1 and 顧客S 拠点2.
		if (OptOpt.option_aratani_co_jp_20180520()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_aratani_co_jp_20230601()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_aratani_co_jp_20231106()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客T menu.
		if (OptOpt.option_janus_co_jp_20180529()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Both options in this pair lead to add0030_Misc blocks titled 顧客J, so with both on the
		// bar shows two identical titles.
		if (OptOpt.option_kkc_co_jp_20180723()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_kk_grp_jp_20230127()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// The first option adds two menus, 顧客U and a DEM menu; the second adds another 顧客U. With
		// both on, add0030_Misc adds all three, since it tests them separately.
		if (OptOpt.option_toa_ct_co_jp_20180922()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_toa_ct_co_jp_20220215()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客V menu.
		if (OptOpt.option_wakuni_com_20181111()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客W menu, grouped by separators into DEM, XML, TIN, image and grid steps.
		if (OptOpt.option_hokkai_jp_20181222()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Both options lead to menus titled 顧客X, each with different contents; add0030_Misc adds
		// both when both are on.
		if (OptOpt.option_wesco_co_jp_20190520()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_wesco_co_jp_20230721()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Another option leading to a 顧客J menu, this one with the two map-XML actions.
		if (OptOpt.option_kk_grp_20140821()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客Y menu of TIN, contour and CSV actions.
		if (OptOpt.option_tamaas_20190710()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客Z menu.
		if (OptOpt.option_kamiinashinrin_or_jp_20191017()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客AA menu.
		if (OptOpt.option_hfcnet_co_jp_20191125()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AB menu, whose title ends with a space.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客AC menu.
		if (OptOpt.option_kantey_com_20200205()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Both options in this pair lead to menus titled 顧客AD with different contents.
		if (OptOpt.option_nais21_co_jp_20200206()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_nais21_co_jp_20241219()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// The first of three options leading to menus titled 顧客AE.
		if (OptOpt.option_ajiko_co_jp_20200318()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Unlike the pairs joined by else-if, these three options sit in separate ifs, so all
		// three can queue a rebuild; since they name the same purpose, the end state is the same
		// as with one.
		if (OptOpt.option_ajiko_co_jp_20210421()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_ajiko_co_jp_20251203()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AF menu of SIMA-based actions.
		if (OptOpt.option_takasaki_co_jp_20200430()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Both options lead to menus titled 顧客AG.
		if (OptOpt.option_freescale_biz_20200623()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		} else if (OptOpt.option_freescale_biz_20240118()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客AH menu.
		if (OptOpt.option_angelsv_20200713()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AI menu of two DM actions.
		if (OptOpt.option_shinei2170_co_jp_20200828()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to two menus, 顧客J1 and 顧客J2, built in one add0030_Misc block.
		if (OptOpt.option_kk_grp_jp_20201018()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// The first of five separate option blocks that all lead to menus titled 顧客AJ; with
		// several on, the bar shows that title several times.
		if (OptOpt.option_pasco_20201109_1()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_20201109_2()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_20201109_3()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_20240813()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_pasco_co_jp_20210917()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客AK menu, whose action is built with a literal true.
		if (OptOpt.option_nansei_kankyo_co_jp_20211116()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AL menu.
		if (OptOpt.option_c_aas_co_jp_20220211()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客AM menu.
		if (OptOpt.option_nobelsgroup_com_20220324()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Two options under one condition again; add0030_Misc gives each its own menu, 顧客AN 拠点1
		// and 顧客AN 拠点2.
		if (OptOpt.option_sairs_co_jp_20220519() || OptOpt.option_sairs_co_jp_20250709()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AO menu of LAS and CSV conversions.
		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AP menu. Building that menu also switches the mediator to the 2D tab, so
		// selecting 各種処理 with this option on moves the view as a side effect.
		if (OptOpt.option_survey_5gru_20230216()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AQ menu, which switches to the 2D tab as well.
		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// This and the next three options lead to menus built by append_minji_xml_to_sima, each of
		// which also switches to the 2D tab.
		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AV menu of two LAS actions.
		if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AW menu of two elevation-model TIN actions.
		if (OptOpt.option_aec_inc_jp_20231006()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_kikuchi_con_co_jp_20231222()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客AY menu.
		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_t_upc_com_20240604()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the 顧客BA menu of three TIN and TIFF actions.
		if (OptOpt.option_dme_co_jp_20240718()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_tac_e_co_jp_20241223()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// Leads to the one-item 顧客BC menu, built with a literal true.
		if (OptOpt.option_deepforest_tech_co_jp_20250129()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		if (OptOpt.option_insiek_co_jp_20250228()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
		// The last block. If no option tested in this method is on, nothing is queued, the purpose
		// menu keeps ビューア selected as add0000Select created it, and the bar stays at the seven
		// fixed menus.
		if (OptOpt.option_kyoutou_co_jp_20260219()) {
			items[purpos_index_030_misc_process].setSelected(true);
			processMenuChanged0("\u5404\u7a2e\u51e6\u7406", bar, isDevelop, extraOption);
		}
	}

	// Builds the purpose menu; each label is prefixed with "＋" or "￤" and some entry indices are remembered.
	private JRadioButtonMenuItem[] add0000Select(JMenuBar jMenuBar, boolean isDevelop,
			boolean geocoachsystems20041022
		) {
		
		// Builds the 目的 menu and returns its 34 radio items in slot order. Each label is a
		// one-character mark plus the purpose name, but each listener passes only the bare name,
		// so the mark is for display and never reaches the name matching in processMenuChanged1.
		// The third parameter receives initialize's extraOption and is handed unchanged to every
		// rebuild this menu triggers.
		JMenu toukeiMenu=new JMenu("目的");
		
		toukeiMenu.setBackground( Color.WHITE);
		// Colors the menu's own title on the bar; the radio items inside are separate components
		// and keep their own colors.
		toukeiMenu.setForeground( Color.BLUE);
		// Sized for exactly the 34 entries below, slots 0 to 33, with none left over. Adding an
		// entry without raising this number makes the ++idx0 store throw
		// ArrayIndexOutOfBoundsException while initialize is building the bar.
		JRadioButtonMenuItem[] items=new JRadioButtonMenuItem[34];
		
		// One group for every entry, so exactly one purpose is marked at a time; selecting
		// another, by click or by setSelected in initialize, clears the previous mark.
		ButtonGroup group=new ButtonGroup();
		// Pre-incremented before each store, so starting at -1 puts the first entry at slot 0 and
		// idx0 always equals the slot just filled.
		int idx0=-1;
		{
			int ii=-1;
			// The only entry created selected. Until a click or an option in initialize chooses
			// another, the bar shows the ビューア state: the seven fixed menus and no tail.
			items[++idx0] = new JRadioButtonMenuItem("＋ビューア", true);
			// ii records the slot just filled, and the rest of the block reaches the entry through
			// it. The listener captures jMenuBar, isDevelop and the flag; none of them is
			// reassigned in this method, which is what allows the anonymous class to read them.
			items[ii=idx0].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// ビューア matches no add method in processMenuChanged1, so clicking this entry
					// only removes the tail and leaves the seven fixed menus.
					processMenuChanged0("ビューア",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			// Each entry must join the group, or it could stay marked alongside another; the group
			// only manages the items added to it.
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
	{
			String c;
			if (OptOpt.hasOption(44, 4)) {
				c="＋";
			} else {
				c="￤";
			}
			c="＋";

			int ii=-1;
			// The listener below passes テスト・試用, which processMenuChanged1 maps to add0020_Test;
			// that is the only purpose whose add method is given isDevelop rather than the extra
			// flag.
			items[++idx0] = new JRadioButtonMenuItem(c+"テスト・試用", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processMenuChanged0("テスト・試用",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		{
			String c;
			// An option decides the mark of this 各種処理 entry: ＋ when hasOption(44, 8) is true, ￤
			// otherwise. The mark is its only effect; clicking the entry rebuilds the same menus
			// either way.
			if (OptOpt.hasOption(44, 8)) {
				c="＋";
			} else {
				c="￤";
			}
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"各種処理", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0030_Misc, which takes no flag and adds only the menus of
					// options that are on; with none of them on, choosing this entry just empties
					// the tail.
					processMenuChanged0("各種処理",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
			// Stored as 2, after ビューア and テスト・試用. initialize uses it for nearly all of its option
			// blocks.
			this.purpos_index_030_misc_process = ii;
		}
		// A separator is a menu component but takes no slot in items, so from here on an entry's
		// slot is one less than its component index in this menu; each later separator widens the
		// gap by one.
		toukeiMenu.addSeparator();

		{
			// A fixed ￤ mark: no option changes how this entry is labelled, whatever add0032_Shp
			// later shows for its own menus.
			String c="￤";
			
			int ii=-1;
			// Slot 3, component 4 of the menu because of the separator above.
			items[++idx0] = new JRadioButtonMenuItem(c+"シェープファイル", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// processMenuChanged1 maps this name to add0032_Shp with the flag, which then
					// picks the mark for its own nine menus.
					processMenuChanged0("シェープファイル",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
			// Stored as 3.
			this.purpos_index_032_shp_process = ii;
		}
		
		{
			
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"DXF", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0033_Dxf, which adds seven menus; one of them, 縦横断図, is titled
					// without a mark.
					processMenuChanged0("DXF",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"SIMA共通フォーマット", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0034_Sim, which adds two menus.
					processMenuChanged0("SIMA共通フォーマット",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			

		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"地籍フォーマット2000", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0035_Lf2, which adds three menus.
					processMenuChanged0("地籍フォーマット2000",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}

		{
			String c="￤";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"NIF2(.dat)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0037_Nif2, which adds three menus.
					processMenuChanged0("NIF2(.dat)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			// Stored as 7; initialize selects it through this field when the NIF2 option is on.
			this.purpos_index_037_nif2_process = ii;

			
		}
		// las
		{
			String c="￤";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"LAS(.las)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0038_Las, which adds four menus, so after this choice the bar
					// holds 7 + 4 = 11 menus.
					processMenuChanged0("LAS(.las)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
		// TIFF
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"TIFF(標高)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This entry sits before the .asc raster and PLY entries here, but its name is
					// matched much further down in processMenuChanged1; the menu order and the
					// matching order are independent.
					processMenuChanged0("TIFF(標高)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		// EsriASCIIラスター
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"EsriASCIIラスター(.asc)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to the .asc raster method, which adds three menus.
					processMenuChanged0("EsriASCIIラスター(.asc)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		// PLY(.ply)
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"PLY(.ply)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0038_Ply, which adds two menus.
					processMenuChanged0("PLY(.ply)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
		}
		// CSV,TXT
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"CSV,TXT", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0039_Csv, which adds eleven menus, so the bar grows to 18.
					processMenuChanged0("CSV,TXT",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
			// Stored as 12.
			this.purpos_index_039_csv_process = ii;
			
		}
		{
			String c="￤";

			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"CityGML", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0039_CityGML, which adds four menus.
					processMenuChanged0("CityGML",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"KML・KMZ", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0039_Kml, which adds two menus.
					processMenuChanged0("KML・KMZ",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}		
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"XML", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0039_Xml, which adds three menus.
					processMenuChanged0("XML",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}		
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"DM", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0039_Dm, which adds a single その他 menu.
					processMenuChanged0("DM",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}		
		// Second separator: slot and component index now differ by two.
		toukeiMenu.addSeparator();

		// TIN
	{
		String c="￤";
		
		int ii=-1;
		items[++idx0] = new JRadioButtonMenuItem(c+"TIN", false);
		items[ii=idx0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Leads to add0040_Tin, which adds five menus.
				processMenuChanged0("TIN",jMenuBar,isDevelop,
						geocoachsystems20041022);
			}
		});
		group.add(items[ii]);
		toukeiMenu.add(items[ii]);	
			
			// Stored as 17: DM is slot 16 and the separator takes none.
			this.purpos_index_040_tin_process = ii;
	}
		// 画像
	{
		String c="￤";
		int ii=-1;
		items[++idx0] = new JRadioButtonMenuItem(c+"画像", false);
		items[ii=idx0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Leads to add0045_Image, which adds five menus.
				processMenuChanged0("画像",jMenuBar,isDevelop,
						geocoachsystems20041022);
			}
		});
		group.add(items[ii]);
		toukeiMenu.add(items[ii]);
		
			// Stored as 18.
			this.purpos_index_045_image_process = ii;
		
			// Added inside this entry's block, so it always follows 画像; from E-DEM on, slot and
			// component index differ by three.
			toukeiMenu.addSeparator();
			
	}

		// E - DEM
		{
			
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"E-DEM", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0049_EDEM, which adds two menus.
					processMenuChanged0("E-DEM",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);	
			
		}
			
		{
			String c="￤";
			// Two independent checks can switch the mark to ＋: hasOption(44, 32), or the option
			// that makes initialize select this entry. add0050_LandXML consults hasOption(44, 32)
			// too, so with that option on both the entry and the menu it builds show ＋.
			if (OptOpt.hasOption(44, 32)) {
				c="＋";
			}
			if (OptOpt.option_kanko_cityis_co_jp_20161026())
			{
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"地形のLandXML作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0050_LandXML, a single menu.
					processMenuChanged0("地形のLandXML作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			// Stored as 20.
			this.purpos_index_050_to_tin_land_xml = ii;

		}

		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"等高線作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0051_CreateContour, which adds two menus.
					processMenuChanged0("等高線作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"標高差・ヒートマップ", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0052_HeatMap, a single menu.
					processMenuChanged0("標高差・ヒートマップ",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"BL-XY", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0054BlXy, which adds three menus.
					processMenuChanged0("BL-XY",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"法務局の地図XML", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0056_MinjiXml, which adds four menus.
					processMenuChanged0("法務局の地図XML",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"基盤地図情報メッシュ変換", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0058_FGD_M, a single menu.
					processMenuChanged0("基盤地図情報メッシュ変換",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"PatchJGD HV", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0058_PatchJGD_HV, a single menu.
					processMenuChanged0("PatchJGD HV",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"グラウンドからグリッド作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0059_Ground2Grid, which adds two menus.
					processMenuChanged0("グラウンドからグリッド作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"傾斜区分", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0059_SlopeDivision, a single menu.
					processMenuChanged0("傾斜区分",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		
		{
			String c;
			// Uses the same two conditions that add0060_LaserDifference uses for its own flag,
			// hasOption(44, 64) and then the second OptOpt check, so when either holds the entry
			// and its menus both show ＋. add0060_LaserDifference can also turn ＋ on from its flag
			// argument, which this label does not look at.
			if (OptOpt.hasOption(44, 64)) {
				c="＋";
			} else {
				c="￤";
			}
			if (OptOpt.optionAerotech()) {
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"航空レーザからのデータ処理(差分)", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0060_LaserDifference, which adds nine menus, or eleven when its
					// second OptOpt check is true.
					processMenuChanged0("航空レーザからのデータ処理(差分)",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			// Stored as 29; initialize selects it in its first option block.
			this.purpos_index_060_laser_differcnse = ii;

		}
		
		{
			String c="￤";
			
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"送電線", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0065_PowerLine, which adds three menus.
					processMenuChanged0("送電線",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		
		{
			String c="￤";
			// The same condition add0070 uses for its flag, hasOption(44, 128), so with that
			// option on the entry and its five menus all show ＋.
			if (OptOpt.hasOption(44, 128)) {
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"平面図(dxf)を3次元化", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0070, which adds five menus.
					processMenuChanged0("平面図(dxf)を3次元化",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);
			
		}
		{
			String c="￤";
			// The mark follows hasOption(44, 256), while add0080CreateCg5, which this entry leads
			// to, sets its menu's mark from the flag argument alone; with only that option on, the
			// entry shows ＋ and the menu ￤.
			if (OptOpt.hasOption(44, 256)) {
				c="＋";
			}
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"TIN(.gc5)作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0080CreateCg5, a single menu.
					processMenuChanged0("TIN(.gc5)作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
		{
			String c="￤";
			int ii=-1;
			items[++idx0] = new JRadioButtonMenuItem(c+"TIN(.gc6)作成", false);
			items[ii=idx0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leads to add0090CreateCg6, a single menu. This label always shows ￤, while
					// that method turns its own mark to ＋ when hasOption(44, 256) is true.
					processMenuChanged0("TIN(.gc6)作成",jMenuBar,isDevelop,
							geocoachsystems20041022);
				}
			});
			group.add(items[ii]);
			toukeiMenu.add(items[ii]);

		}
	// Added only once every entry is in place. It goes to the right of whatever the bar already
	// holds, which during initialize is the six fixed menus, so it lands at index 6.
	jMenuBar.add(toukeiMenu);
		// Returned with every slot filled: 34 entries fill 34 slots, so the caller can index any
		// purpos_index value without a null check.
		return items;
	}
	
	/**
	 * ファイルメニュー初期化
	 */
	private void add0001FileMenu(JMenuBar jMenuBar, boolean isExistSinglePoint) {
		
		// メニュー:ファイル
		JMenu menu = new JMenu("ファイル");

		// Checked once while the menu is built; a change in license state afterwards neither adds
		// nor removes this item and its separator.
		if(AppOpt.isLicenseOK()) {
			menu.add(new DXFNewDxfData0Action(appMediator));
			menu.addSeparator();
		}

		// 地理院標高タイル
		JMenu menuGSITileElevOpen = new JMenu("開く 地理院標高タイル");
		{
			// Either branch adds the submenu, so the items after it keep the same positions; only
			// its contents differ. With the newer Java the submenu holds three openers, otherwise
			// a single help item.
			if(RunEnvironment.isJavaVersionOver8()) {
				// Three separate action objects that differ only in their numbered titles; each is
				// its own menu entry.
				menuGSITileElevOpen.add(new GSITileElevOpen0Action("開く 地理院標高タイル 1", appMediator));
				menuGSITileElevOpen.add(new GSITileElevOpen0Action("開く 地理院標高タイル 2", appMediator));
				menuGSITileElevOpen.add(new GSITileElevOpen0Action("開く 地理院標高タイル 3", appMediator));
			}
			else {
				// 古いJavaではヘルプのみ表示
				JMenuItem menuItem = new JMenuItem("ヘルプ");
				// The listener passes a fixed help key to DialogHelp and does not touch
				// appMediator.
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						DialogHelp.processHelp("GSITileElevOpen0Dialog");
					}
				});
				menuGSITileElevOpen.add(menuItem);
			}
		}
		menu.add(menuGSITileElevOpen);
		// Separates the tile openers from the file-format openers that follow.
		menu.addSeparator();

		// 開く CityGML
		JMenu menuCityGmlOpen = new JMenu("開く CityGML(.gml)");
		{
			// The first three entries use CityGmlOpen0Action and the next three
			// CityGmlOpen1Action, a different class; only the titles tell the user which is which.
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
			// Two classes share this submenu: DEM0ReadAction for the first three titles and
			// DEM2ReadAction for the next three, followed by one DEM1ReadAction built without a
			// title.
			menuDEM0ReadAction.add(new DEM0ReadAction("開く DEM(中規模データ) 1", appMediator)); 
			menuDEM0ReadAction.add(new DEM0ReadAction("開く DEM(中規模データ) 2", appMediator));
			menuDEM0ReadAction.add(new DEM0ReadAction("開く DEM(中規模データ) 3", appMediator));
			menuDEM0ReadAction.add(new DEM2ReadAction("開く DEMファイル 1", appMediator));
			menuDEM0ReadAction.add(new DEM2ReadAction("開く DEMファイル 2", appMediator));
			menuDEM0ReadAction.add(new DEM2ReadAction("開く DEMファイル 3", appMediator));
			// Built without a title argument, so the menu shows whatever name the action class
			// gives itself.
			menuDEM0ReadAction.add(new DEM1ReadAction(appMediator));
		}
		menu.add(menuDEM0ReadAction);
		//開く LandXML
		menu.add(new LandXmlOpenPart0Action(appMediator));

		// 開く シェープファイル
		JMenu menuSHPRead = new JMenu("開く シェープファイル");
		{
			// isExistSinglePoint holds the isDevelop value from initialize; these four shapefile
			// openers are the only actions in this method that receive it.
			menuSHPRead.add(new SHPReadAction("開く シェープファイル 1", appMediator, isExistSinglePoint)); 
			menuSHPRead.add(new SHPReadAction("開く シェープファイル 2", appMediator, isExistSinglePoint)); 
			menuSHPRead.add(new SHPReadAction("開く シェープファイル 3", appMediator, isExistSinglePoint));
			// Same class as the three above, told apart only by its title.
			menuSHPRead.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, isExistSinglePoint)); 
		}
		menu.add(menuSHPRead);
		// 開く JPGIS-XML
		JMenu menuJPGISRead = new JMenu("開く JPGIS-XML");
		{
			menuJPGISRead.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator)); 
			menuJPGISRead.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
			menuJPGISRead.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator)); 
			// The second half of this submenu uses JPGISReadMeshAction for the elevation-model
			// titles.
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
			// The fourth DXF opener takes no title argument, so its label is the name the action
			// sets.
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
			// Three kinds of DM opener share one submenu, each a separate class: plain,
			// sheet-range and 2D-display-range.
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
			// Three numbered LEMReadAction entries are followed by two different classes for the
			// TIN-LOD and image variants.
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
			// The SIMA submenu also holds three Laser readers built from the mediator alone, so
			// their labels come from their own classes.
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
		// Closes the group of numbered openers; the SLM reader that follows is added straight to
		// the file menu.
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

		// From here to the next separator the openers all read TINs, from several file types.
		menu.addSeparator();
		
		// 開く TIN(.txt)
		JMenu menuTinTxt = new JMenu("開く TIN(.txt)");
		{
			menuTinTxt.add(new TINOpenTxt0Action("開く TIN(.txt) 1", appMediator));
			menuTinTxt.add(new TINOpenTxt0Action("開く TIN(.txt) 2", appMediator));
			menuTinTxt.add(new TINOpenTxt0Action("開く TIN(.txt) 3", appMediator));
			// Same submenu, different classes: TINTxtOpen0Action for the translucent view and
			// TINReadSheetAction for the three sheet-range titles.
			menuTinTxt.add(new TINTxtOpen0Action("開く TIN(.txt) 半透明表示", appMediator));
			menuTinTxt.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭", appMediator));
			menuTinTxt.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭 1", appMediator));
			menuTinTxt.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭 2", appMediator));
			// Takes no title; its label is the action's own name.
			menuTinTxt.add(new TINTxtReadInCircleAction(appMediator));
		}
		menu.add(menuTinTxt);
		
		// 開く OBJ
		JMenu menuObj = new JMenu("開く TIN(.obj)");
		{
			menuObj.add(new TINOpenObj0Action("開く TIN(.obj) 1",appMediator));
			menuObj.add(new TINOpenObj0Action("開く TIN(.obj) 2",appMediator));
			menuObj.add(new TINOpenObj0Action("開く TIN(.obj) 3",appMediator));
			// A reference opener placed in the TIN(.obj) submenu, using OBJReadAction rather than
			// the TIN opener class.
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
			// Built with a literal false, whereas the misc, E-DEM and laser-difference menus build
			// the same class with their own flag values.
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
			
			// The text and CSV photo readers take no title, so their labels come from their
			// classes.
			menuImageRead.add(new ImageReadPictureTxtAction(appMediator));
			menuImageRead.add(new ImageReadPictureCsvAction(appMediator));
		}
		menu.add(menuImageRead);

		// Separates snapshot and exit from the openers.
		menu.addSeparator();
						
		//スナップショット
		menu.add(new SnapshotAction("スナップショット", appMediator));

		// 終了
		menu.addSeparator();
        // Lang.select picks one of the two titles when this line runs; the text is fixed into the
        // item, so a later language change does not update it.
        JMenuItem fileExit = new JMenuItem(Lang.select("終了","End"));
        // The listener reads the appMediator field when the item is clicked, through the enclosing
        // instance, so it uses the value current at that moment, not the one captured by the
        // actions at build time.
        fileExit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			appMediator.exitApplication();
           }
        });
        // Exit is the last item in the file menu, after its own separator.
        menu.add(fileExit);

		// メニュー:ファイルの追加
        jMenuBar.add(menu);

	}

	/** 0002 「編集」メニュー項目を作成する。 */
	private void add0002Edit(JMenuBar menubar) {

		// Built from two actions that already exist on the mediator, not new ones; what they do
		// and when they are enabled is decided where the mediator registers them under these
		// names.
		JMenu menu0002 = new JMenu("編集");

		menu0002.add(appMediator.getAction("UndoLastAction"));
		menu0002.add(appMediator.getAction("RedoLastAction"));

		// Appended at index 1, right after the file menu.
		menubar.add(menu0002);
	}

	/** 0003 「表示」メニュー項目を作成する。 */
	private void add0003View(JMenuBar jMenuBar) {

		// Building this menu reads the scene's lights, so unlike the other fixed menus it depends
		// on the mediator's scene at build time.
		JMenu menu0003 = new JMenu("表示");

		JMenuItem defaultViewItem = new JMenuItem(Lang.select("デフォルト表示", "Default View"));
		defaultViewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the literal index 0 on every click.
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
				// A fresh Color3f is filled from the current background, so the chooser starts at
				// the color now shown.
				Color3f color = new Color3f();
				// Fetched on each click, so the background node of the scene current at click time
				// is the one edited.
				Background background = appMediator.getTrunkScene().getBackgroundNode();
				background.getColor(color);

				// Nothing changes when chooseColor returns false. On true the same color goes to
				// four places, the 3D background, one 2D panel and the section and cross views,
				// which keeps them matched.
				if (LandMenuBar.chooseColor(color, jMenuBar)) {
					// java.awt.Color's float constructor needs each component between 0 and 1:
					// 1.0f, 1.0f, 1.0f gives white, while a component such as 1.5f makes it throw
					// IllegalArgumentException before any view is updated.
					Color bc = new Color(color.x, color.y, color.z);
					// Runs after the Color is made, so if that constructor throws, the 3D
					// background is left unchanged too.
					background.setColor(color);
					// The panel index comes from the mediator, and only that one 2D panel gets the
					// new background.
					int panelIdx = appMediator.getPanelIndex(-1);
					appMediator.getMap2DPanel(panelIdx).setBackgroundColor(bc);
					// Called as static methods on the two mediator classes, not through
					// appMediator.
					SectionMediator.setBackground(bc);
					CrossMediator.setBackground(bc);
				}
			}
		});
		menu0003.add(backgroundColorItem);

		// Fetched once, at build time, and captured by both listeners below; if the scene later
		// gets a different ambient light object, these items still act on this one.
		AmbientLight ambientLight = appMediator.getTrunkScene().getAmbientLight();
		// Starts checked whatever the light's current state is; nothing reads the light to set the
		// box.
		JCheckBoxMenuItem ambientLightItem = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
		ambientLightItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Swing has already flipped the box when actionPerformed runs, so getState returns
				// the new value and the light follows it.
				JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
				ambientLight.setEnable(item.getState());
			}
		});
		menu0003.add(ambientLightItem);

		JMenuItem ambientLightColorItem = new JMenuItem("環境光色...");
		ambientLightColorItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color3f color = new Color3f();
				ambientLight.getColor(color);

				// The boolean chooseColor returns is not used, so setColor runs with whatever
				// color holds afterwards; the background item, by contrast, applies a color only
				// on true.
				LandMenuBar.chooseColor(color, jMenuBar);
				ambientLight.setColor(color);
			}
		});
		menu0003.add(ambientLightColorItem);

		// Same pattern as the ambient light: fetched once here and captured by the two listeners
		// below.
		DirectionalLight directionalLight = appMediator.getTrunkScene().getDirectionalLight();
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
				// As with the ambient light, the result of chooseColor is not checked and setColor
				// always runs.
				LandMenuBar.chooseColor(color, jMenuBar);
				directionalLight.setColor(color);
			}
		});
		menu0003.add(directionalLightColorItem);

		// These four items come from static helpers on LandMenuBar that are handed the mediator.
		menu0003.add(LandMenuBar.createDirectionalLightDirectionMain(appMediator));
		menu0003.add(LandMenuBar.createDirectionalLightElevationMain(appMediator));

		// The same helper called with true and then false gives two separate items.
		menu0003.add(LandMenuBar.createCheckedPointsSizeMain(true, appMediator));
		menu0003.add(LandMenuBar.createCheckedPointsSizeMain(false, appMediator));

		// ViewSettingAction has no import, so it resolves from this class's own package,
		// ixdefen.main.
		menu0003.add(new ViewSettingAction(appMediator));

		menu0003.addSeparator();

		// 視線情報保存
		menu0003.add(new MatrixInfoAction("視線情報保存", appMediator));

		// 視線情報開く
		menu0003.add(new MatrixInfoAction("視線情報開く", appMediator));

		menu0003.addSeparator();

		// Both refer-point KML savers sit in the view menu and again in the KML tail built by
		// add0039_Kml; the two places hold separate action objects.
		menu0003.add(new KMLSaveReferPointKmlAction(appMediator));

		menu0003.add(new KMLSaveReferPointKml2Action(appMediator));

		// DisplayRectInfoAction and the three info actions after it also resolve from
		// ixdefen.main.
		menu0003.add(new DisplayRectInfoAction(appMediator));

		menu0003.add(new SheetToCheckInfoAction(appMediator));

		menu0003.add(new MeshCodeToCheckInfoAction(appMediator));

		menu0003.add(new MGRSGridToCheckInfoAction(appMediator));

		menu0003.addSeparator();

		menu0003.add(new CoordSystemXYAction(appMediator));

		// Built with a literal true, independent of isDevelop and the extra flag.
		menu0003.add(new DXFElevationScale0Action(true, appMediator));

		menu0003.add(new ScaleBarAction(appMediator));

		// 視準線表示
		menu0003.add(new LineOfSight0Action(true, appMediator));

		// Appended at index 2.
		jMenuBar.add(menu0003);
	}

	/** 0004 「ツール」メニュー項目を作成する。 */
	private void add0004Tool(JMenuBar menubar) {

		// The tool menu groups listing queries for each data type, then shapefile label and
		// outline tools, then text placement.
		JMenu menu0004 = new JMenu("ツール");

		{
			// Each action is built in its own block only to scope the local name item; the blocks
			// have no other effect.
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
			// The NIF, JPGIS and TIN query actions take no title, so their labels come from their
			// own classes.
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

		// Separator before the shapefile group; SHPBillboardAction there gets a literal true.
		menu0004.addSeparator();
		menu0004.add(new SHPBillboardAction(true, "シェープ ラベル表示", appMediator));
		menu0004.add(new SHPCountCombinationAction("シェープ 属性値の組み合わせカウント", appMediator));
		menu0004.add(new SHPCreateOutlinePolygonAction("シェープ ポリゴン全体の輪郭作成", appMediator));

		menu0004.addSeparator();
		// SIMPlaceAction resolves from ixdefen.main; the same class is built with other titles in
		// add0034_Sim and add0035_Lf2.
		menu0004.add(new SIMPlaceAction("地番テキスト配置", appMediator));

		// Appended at index 3.
		menubar.add(menu0004);
	}

	/** 0005 「TIN」メニュー項目を作成する。 */
	private void add0005Tin(JMenuBar menubar) {

		// Index 4: creation actions per source format, then checks, then display options.
		JMenu menu0005 = new JMenu("TIN");

		{
			// TINCreateAction comes from this package and is the only action here given a leading
			// int argument; its title names the DM source.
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

		menu0005.addSeparator();
		{
			TINCheckAction item = new TINCheckAction(appMediator);
			menu0005.add(item);
		}
		{
			// TINSlopeType2Action also resolves from ixdefen.main.
			TINSlopeType2Action item = new TINSlopeType2Action(appMediator);
			menu0005.add(item);
		}

		menu0005.addSeparator();
		// Built with a literal true.
		menu0005.add(new TINDisplayColorBand0Action(true, appMediator));

		// ContourCreateAction, from this package, takes its title as the first argument.
		menu0005.add(new ContourCreateAction("等高線発生",appMediator));

		// Appended at index 4.
		menubar.add(menu0005);
	}

	/** 0006 「ヘルプ」メニュー項目を作成する。 */
	private void add0006Help(JMenuBar menubar) {

		// Index 5, the last fixed menu before the purpose menu.
		JMenu menu0006 = new JMenu("ヘルプ");

		menu0006.add(new HelpBrowserSettingAction(appMediator));

		// Each help item passes a fixed key to DialogHelp.processHelp; the key, not the title,
		// decides what is opened.
		JMenuItem licenseItem = new JMenuItem(Lang.select("WelraTroSEについて", "License..."));
		licenseItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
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

		// Read only for the trace line below; the branch itself uses a separate check.
		String applicationName = RunEnvironment.getApplicationName();
		// The separator and two extra items are added only when this RunEnvironment check is true;
		// otherwise the help menu holds three items.
		if (RunEnvironment.isApplicationNameWelraTroSE25()) {
			// Writes a trace line through Chk.wrt; it has no effect on the menu.
			Chk.wrt("LandMenuBarSE_0::add0006Help applicationName = " + applicationName);

			// SE25専用
			menu0006.addSeparator();

			// Both extra items share the same English fallback text; Lang.select decides which
			// title is shown.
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

		// Appended at index 5.
		menubar.add(menu0006);
	}

	/** 0020 「＋テスト」メニュー項目を作成する。 */
	// for test or trial
	private void add0020_Test(JMenuBar menubar, boolean isTestVersion) {

		// True throughout and handed to most actions below; the two KMLFromShp actions get a
		// literal true, the same value.
		boolean isMenu = true;

		// The title carries a fixed ＋ mark; nothing in this method chooses another.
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

		// Separators split this menu into KML conversions, KMZ handling, Exif tools, file copying,
		// shapefile character sets, SL2 files and listing tools.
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

		// The Copy actions resolve from ixdefen.main; the same classes are also built in the
		// shapefile, CSV and TIN tails, as separate objects.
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

		// The two SL2 openers take a title and no flag; the SL2 converter after them takes the
		// flag.
		menu0020.add(new SL2Open0Action("開く SL2(.sl2)", appMediator));
		menu0020.add(new SL2OpenToShp0Action("開く SL2(.sl2)shp", appMediator));
		menu0020.add(new SL2ConvertToCsv0Action(isMenu, appMediator));

		menu0020.addSeparator();

		// Listing tools for LAS, DM and text files close the menu; DMListupInformationE6Action
		// follows the six numbered DM listers.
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

		// This single menu is the whole tail for this purpose, so the bar ends at 8 menus.
		menubar.add(menu0020);
	}

	/**
	 * Builds one or more menus per OptOpt option that is on, in the fixed order of the blocks
	 * below; an option that is off adds nothing. With no option on, choosing 各種処理 leaves the bar
	 * at its seven fixed menus.
	 */
	private void add0030_Misc(JMenuBar menubar) {
		JMenu miscMenu;
		// Reused for the one plain help item built in this method.
		JMenuItem jmi;
		// isSE starts false and is only ever set to true, never back, so a block that does not set
		// it passes whatever earlier blocks left. Example: with only the 顧客B block's option on,
		// its four actions get false; with the option of the second 顧客A block also on, that block
		// sets isSE first and the 顧客B actions get true.
		boolean isSE=false;
//		有効なオプションごとに専用メニューをメニューバーへ追加
		String se = "＋";
		// The first block runs before any assignment to isSE, so its actions always get false.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			miscMenu = new JMenu(se + "顧客A");
			miscMenu.add(new DXFCullContour0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVToTinTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVToFilteringCsv1Action(isSE, appMediator));
			miscMenu.add(new LASConvertToCsvAttr0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToTifElev0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToEmbankment0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DXFTo3DContour0Action(isSE, appMediator));
			miscMenu.add(new DXFLayeringContour0Action(isSE, appMediator));
			// Each block adds its menu at once, so with several options on the bar shows their
			// menus left to right in the order of these blocks, after the seven fixed menus.
			menubar.add(miscMenu);
		}
		if (OptOpt.option_fukken_co_jp_20161212()) {
			// From this block on, isSE stays true for every later block that runs.
			isSE=true;
			miscMenu = new JMenu(se + "顧客A");
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new TINTxtToShp2Action(isSE, appMediator));
			miscMenu.add(new DXFCreateTinLayerAction(isSE, appMediator));
			miscMenu.add(new CSVCsvToCsv2Action(isSE, appMediator));
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.addSeparator();
			// FGDDem2XyTinAction takes its title first; other blocks give the same class a
			// different title.
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成",isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_fukken_co_jp_20190201()) {
			isSE=true;
			miscMenu = new JMenu(se + "顧客A");
			miscMenu.add(new SHPAddField00Action(isSE, appMediator));
			miscMenu.add(new SHPBoolIntersection2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVCsvToPointShp2Action(isSE, appMediator));
			miscMenu.add(new TXTEsriAsciiRasterToShp0Action(isSE, appMediator));
			miscMenu.add(new SHPDeleteRecord1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SHPAddField03Action(isSE, appMediator));
			miscMenu.add(new SHPAddField07Action(isSE, appMediator));
			menubar.add(miscMenu);
			// This option adds four menus, not one: 顧客A, 液状化, 浸水想定 and a fourth that starts with a
			// help item.
			JMenu miscMenu2 = new JMenu(se + "液状化");
			miscMenu2.add(new ImageGeoTiff2PolygonFileAction(isSE, appMediator));
			// SHPBoolIntersection2Action is built again here; each menu holds its own action
			// object, so the two entries are independent.
			miscMenu2.add(new SHPBoolIntersection2Action(isSE, appMediator));
			miscMenu2.add(new SHPPluralToSingle0Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField01Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new FGDDem2BlLasAction(isSE, appMediator));
			miscMenu2.add(new SHPAddField02Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPAddField04Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField10Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPDeleteRecord2Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField05Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField09Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPAddField06Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField08Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField11Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField13Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField14Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPAddField15Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField16Action(isSE, appMediator));
			menubar.add(miscMenu2);
			JMenu miscMenu4 = new JMenu(se + "浸水想定");
			miscMenu4.add(new CSVTransformFromBl0Action(isSE, appMediator));
			miscMenu4.add(new CSVCsvToPolygonShp2Action(isSE, appMediator));
			miscMenu4.add(new SHPChangeFieldValue1Action(isSE, appMediator));
			miscMenu4.add(new SHPAddField12Action("シェープにフィールドを追加(対応表2)", isSE, appMediator));
			miscMenu4.addSeparator();
			// BatchProcess0Action is built with isSE here, while the file menu builds the same
			// class with false.
			miscMenu4.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", isSE, appMediator));
			menubar.add(miscMenu4);
			JMenu miscMenu6 = new JMenu(se + "iRICからGeoJSON");
			// A plain item rather than an action; its listener opens a help document by fixed key.
			jmi = new JMenuItem(Lang.select("iRICからGeoJSONのpdf表示", "update..."));
			jmi.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ae) {
		            DialogHelp.processHelp("WelraTro_process_000_from_iRIC");
				}
			});
			miscMenu6.add(jmi);
			miscMenu6.addSeparator();
			miscMenu6.add(new CSVCsvToPointShp2Action(isSE, appMediator));
			miscMenu6.add(new SHPDeleteRecord1Action(isSE, appMediator));
			miscMenu6.add(new SHPBoolIntersection2Action(isSE, appMediator));
			miscMenu6.add(new SHPAddField12Action("シェープにフィールドを追加(対応表2)", isSE, appMediator));
			miscMenu6.addSeparator();
			miscMenu6.add(new SHPToOutlineShp1Action(isSE, appMediator));
			miscMenu6.addSeparator();
			miscMenu6.add(new SHPAddField21Action(isSE, appMediator));
			miscMenu6.add(new SHPAddField19Action(isSE, appMediator));
			miscMenu6.add(new SHPAddField22Action(isSE, appMediator));
			miscMenu6.add(new SHPSeparateByRecordValue0Action(isSE, appMediator));
			miscMenu6.addSeparator();
			miscMenu6.add(new GeoJsonFromShp0Action(isSE, appMediator));
			// Added after the three menus above, so they appear as 顧客A, 液状化, 浸水想定 and then this
			// one.
			menubar.add(miscMenu6);
		}
		// This block does not set isSE, so its actions get false unless an earlier block that ran
		// set it.
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116()) {
			miscMenu = new JMenu(se + "顧客B");
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.optionAym()) {
			miscMenu = new JMenu(se + "顧客C");
			miscMenu.add(new DXFDeleteOverlapEntityAction(isSE, appMediator));
			miscMenu.add(new DXFFromFolderToFolder00Action(isSE, appMediator));
			miscMenu.add(new DXFFromFolderToFolder01Action(isSE, appMediator));
			miscMenu.add(new DXFApproximatePolyline2Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// Four blocks follow that differ only in the option tested and the letter in the title;
		// each adds its own two-item menu, and neither action receives isSE.
		if (OptOpt.option_saitama_pref_20170208a()) {
			miscMenu = new JMenu(se + "顧客D");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208b()) {
			miscMenu = new JMenu(se + "顧客E");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208c()) {
			miscMenu = new JMenu(se + "顧客F");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208d()) {
			miscMenu = new JMenu(se + "顧客G");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_visual_systems_20170209()) {
			miscMenu = new JMenu(se + "顧客H");
			// Set after the menu is created but before the actions, so both actions here get true.
			isSE=true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// Uses the same title as the block above; with both options on, the bar shows two menus
		// titled 顧客H.
		if ((OptOpt.option_visual_systems_jp_20260319())) {
			miscMenu = new JMenu(se + "顧客H");
			isSE=true;
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_akiyama_20170222()) {
			isSE=true;
			miscMenu = new JMenu(se + "顧客I");
			miscMenu.add(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", isSE, appMediator));
			miscMenu.add(new ShallowLandslideProcess00Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToSurfaceFailureCsvAction(isSE, appMediator));
			miscMenu.add(new TINTxtToSurfaceFailureCsv2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.add(new SHPTo3DFile0Action(isSE, appMediator));
			miscMenu.add(new DMTo3DOnTin0Action(isSE, appMediator));
			miscMenu.add(new CopyFileSheet0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// No assignment to isSE here, so FGDDem2DldXmlAction gets whatever earlier blocks left.
		if (OptOpt.option_kk_grp_jp_20170228()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_tgt_co_jp_20170501()) {
			miscMenu = new JMenu(se + "顧客K");
			miscMenu.add(new LASConvertToCsvAction(isSE, appMediator));
			miscMenu.add(new CSVToTranslateCsv0Action(isSE, appMediator));
			miscMenu.add(new CSVCsvToPointShp0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMToBoundaryPolygonAction(isSE, appMediator));
			miscMenu.add(new CSVGridToTinTxt0Action(isSE, appMediator));
			miscMenu.add(new DXFCreateTinLayerAction(isSE, appMediator));
			miscMenu.add(new TINTxtToWaterVolume0Action(isSE, appMediator));
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new TINTxtToContour1Action(isSE, appMediator));
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToAltitudeDifference0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToSteepSlope2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new ImageExif2CsvAction(isSE, appMediator));
			miscMenu.add(new ImageExifToShp0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASToDensityShpAction(isSE, appMediator));
			miscMenu.add(new LASConvertFromCsv0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASInsidePolygon0Action(isSE, appMediator));
			miscMenu.add(new LASToSheetLas0Action(isSE, appMediator));
			menubar.add(miscMenu);
			// A second menu for the same option, added after 顧客K.
			JMenu miscMenu2 = new JMenu(se + "TIFF(標高)");
			miscMenu2.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", isSE, appMediator));
			miscMenu2.add(new ImageGeoTiff2PolygonFileAction(isSE, appMediator));
			menubar.add(miscMenu2);
		}
		if (OptOpt.option_kanal_co_jp_20170510()) {
			miscMenu = new JMenu(se + "顧客L");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_ace_1_jp_20170723()) {
			miscMenu = new JMenu(se + "顧客M");
			miscMenu.add(new CSVTransformToBl0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_c_survey_co_jp_20170809()) {
			miscMenu = new JMenu(se + "顧客N");
			miscMenu.add(new DMContourTo3DAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_geo_labo_jp_20170831()) {
			miscMenu = new JMenu(se + "顧客O");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			// Set after the first item, which takes no flag anyway, so every flagged action in
			// this block gets true.
			isSE = true;
			miscMenu.add(new JPGISMinjiXmlToShp1Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new JPGISMinjiXmlFromShp0Action(isSE, appMediator));
			miscMenu.add(new JPGISCheckValidity0Action("XML妥当性検査", appMediator));
			miscMenu.add(new TXTCompareToTxtAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASInsidePolygon0Action(isSE, appMediator));
			miscMenu.add(new LASConvertToDxf0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SHPShpToTinAction(isSE, appMediator));
			miscMenu.add(new SHPShpToTin1Action(isSE, appMediator));
			miscMenu.add(new TINTxtDivideInto0Action(isSE, appMediator));
			miscMenu.add(new TINFormatConversion0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CityGmlToObjBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjBuilding1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ogura_20171119()) {
			miscMenu = new JMenu(se + "顧客P");
			isSE = true;
			miscMenu.add(new DXFUnifyOneFile0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2BlShpAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyShpAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyCsvAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XySimAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2XyContourAction("基盤地図情報の数値標高モデルから等高線作成", isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CopyFileSheet0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_teikoku_eng_co_jp_20180219()) {
			miscMenu = new JMenu(se + "顧客Q");
			// The assignment inside the argument both passes true and leaves isSE true for the
			// rest of this block and every later one.
			miscMenu.add(new DMDifference0Action(isSE = true, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			// The 拠点 blocks use distinct titles, so each shows as its own menu.
			miscMenu = new JMenu(se + "顧客Q 拠点1");
			isSE = true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASPatchJgdTransform1Action(isSE, appMediator));
			miscMenu.add(new CSVPatchJgdTransform1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SHPSetField00Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_socken_jp_20180511()) {
			miscMenu = new JMenu(se + "顧客R");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aratani_co_jp_20180520()) {
			// This title has a space after the mark, unlike most titles in this method.
			miscMenu = new JMenu(se + " 顧客S");
			isSE = true;
			miscMenu.add(new PLYCorrectCoord0Action(isSE, appMediator));
			miscMenu.add(new PLYCorrectCoord1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aratani_co_jp_20230601()) {
			miscMenu = new JMenu(se + " 顧客S 拠点1");
			isSE = true;
			miscMenu.add(new CSVToSheetCsv1Action(isSE, appMediator));
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new EDEMConvertFromLem0Action(isSE, appMediator));
			miscMenu.add(new EDEMConvertToXml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.add(new DEMGroundToGridTxt1Action(isSE, appMediator));
			miscMenu.add(new CSVGridToContour1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aratani_co_jp_20231106()) {
			miscMenu = new JMenu(se + " 顧客S 拠点2");
			isSE = true;
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevIntegrateToSheet0Action(isSE, appMediator));
			miscMenu.add(new CopyFileSheet2Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToEmbankment0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASDivideByReturnNumber1Action(isSE, appMediator));
			miscMenu.add(new ImageGeoTiffToPolygon2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TIFFElevAltitudeDifference1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TIFFElevToSection3Action(isSE, appMediator));
			miscMenu.add(new SHPSlopePointFromTin2Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToSection4Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToSection5Action(isSE, appMediator));
			miscMenu.add(new CSVCsvToPartCsv2Action(isSE, appMediator));
			miscMenu.add(new CSVConvertToTiffElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_janus_co_jp_20180529()) {
			miscMenu = new JMenu(se + "顧客T");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			menubar.add(miscMenu);
		}

		// The title 顧客J is shared by several blocks; with more than one of those options on, the
		// bar shows several menus with identical titles.
		if (OptOpt.option_kkc_co_jp_20180723()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_grp_jp_20230127()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_toa_ct_co_jp_20180922()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客U");
			miscMenu.add(new LASConvertToTiffElev0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);

			JMenu miscMenu2 = new JMenu(se + " DEM三次元ビューF");
			miscMenu2.add(new DEMGroundToGridAction(isSE, appMediator));
			// Built with a literal false regardless of isSE, as add0059_Ground2Grid also does for
			// this class.
			miscMenu2.add(new DEMGridTxt2GridLemAction(false, appMediator));
			miscMenu2.add(new DEMCalcLackAction(isSE, appMediator));
			menubar.add(miscMenu2);
		}

		if (OptOpt.option_toa_ct_co_jp_20220215()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客U");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.add(new TIFFElevFallingWaterLine0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_wakuni_com_20181111()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客V");
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINFormatConversion2Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_hokkai_jp_20181222()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客W");
			miscMenu.add(new DEMCalcLackAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.add(new DEMLemToImageAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToTinTxt2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new ImageTransformXyToBl0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridTxt1Action(isSE, appMediator));
			miscMenu.add(new LEMGridTxtToLem2Action(isSE, appMediator));
			miscMenu.add(new SHPToSheetShp1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_wesco_co_jp_20190520()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客X");
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", isSE, appMediator));
			miscMenu.add(new FGDDem2XyTin2Action(isSE, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TXTQualityControlTable02Action(isSE, appMediator));
			miscMenu.add(new TXTQualityControlTable03Action(isSE, appMediator));
			miscMenu.add(new CopyFileSheet2Action(isSE, appMediator));
			miscMenu.add(new TXTQualityControlTable04Action(isSE, appMediator));
			miscMenu.add(new TXTQualityControlTable05Action(isSE, appMediator));
			miscMenu.addSeparator();
			// The batch action again takes isSE, which is true by this point in the block.
			miscMenu.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_wesco_co_jp_20230721()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客X");
			miscMenu.add(new DMToShpPlateau0Action(isSE, appMediator));
			miscMenu.add(new SHPAddFieldPlateau0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.add(new EDEMConvertFromLem0Action(isSE, appMediator));
			miscMenu.add(new EDEMConvertToXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_grp_20140821()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_tamaas_20190710()) {
			miscMenu = new JMenu(se + "顧客Y");
			isSE = true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToTinDxf0Action(isSE, appMediator));
			miscMenu.add(new TINToImage0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new CSVGridToContour1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVCsvToPartCsv2Action(isSE, appMediator));
			miscMenu.add(new CSVCsvToDxf0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kamiinashinrin_or_jp_20191017()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客Z");
			miscMenu.add(new LEMConvertToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_hfcnet_co_jp_20191125()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客AA");
			miscMenu.add(new FGDDem2BlTiffElevAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_atec_jp_20191210()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客AB ");
			miscMenu.add(new DEMCalcLackAction(isSE, appMediator));
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMPatchJgdToSampling0Action(isSE, appMediator));
			miscMenu.add(new DMPatchJgdTransform0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMCorrectTinVertex0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevAltitudeDifference0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASToDensityShpAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASChangePointRecord0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMToShp1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new ImageOrthoAndPolygon0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kantey_com_20200205()) {
			miscMenu = new JMenu(se + "顧客AC");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nais21_co_jp_20200206()) {
			miscMenu = new JMenu(se + "顧客AD");
			isSE = true;
			miscMenu.add(new DMToShp5Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVCsvToRoughCsv0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nais21_co_jp_20241219()) {
			miscMenu = new JMenu(se + "顧客AD");
			isSE = true;
			miscMenu.add(new LASToThirdMesh0Action(isSE, appMediator));
			miscMenu.add(new EDEMConvertFromTxt0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2XyCsvAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyShpAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ajiko_co_jp_20200318()) {
			miscMenu = new JMenu(se + "顧客AE");
			isSE = true;
			miscMenu.add(new LandXmlContourFromDxf0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ajiko_co_jp_20210421()) {
			miscMenu = new JMenu(se + "顧客AE");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new LandXmlContourFromDxf0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ajiko_co_jp_20251203()) {
			miscMenu = new JMenu(se + "顧客AE");
			isSE = true;
			miscMenu.add(new FGDDem2XyCsvAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_takasaki_co_jp_20200430()) {
			miscMenu = new JMenu(se + "顧客AF");
			isSE = true;
			miscMenu.add(new CSVFromSimCross0Action(isSE, appMediator));
			miscMenu.add(new SIMToTin0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_freescale_biz_20200623()) {
			miscMenu = new JMenu(se + "顧客AG");
			isSE = true;
			miscMenu.add(new LASIsolationFromPowerLine3Action(isSE, appMediator));
			miscMenu.add(new LASIsolationFromPowerLine4Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_freescale_biz_20240118()) {
			miscMenu = new JMenu(se + "顧客AG");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_angelsv_20200713()) {
			miscMenu = new JMenu(se + "顧客AH");
			isSE = true;
			miscMenu.add(new FGDDem2BlTiffElevAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_shinei2170_co_jp_20200828()) {
			miscMenu = new JMenu(se + "顧客AI");
			isSE = true;
			miscMenu.add(new DMFromFolderToTin1Action(isSE, appMediator));
			miscMenu.add(new DMToLandUse0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_grp_jp_20201018()) {
			isSE = true;
			// Sets isSE before building, then adds two menus: J1 with CityGML checks and
			// conversions, J2 with two TIN actions.
			miscMenu = new JMenu(se + "顧客J1");
			miscMenu.add(new JPGISCheckValidity1Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBoundedBy0Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon3Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon2Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon1Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon0Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon4Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding1Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding2Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding3Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckTriangle0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CityGmlToShpBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjBuilding1Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjDem0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", isSE, appMediator));
			menubar.add(miscMenu);
			// Built after 顧客J1 is already on the bar, so it appears to its right.
			JMenu subMiscMenu = new JMenu(se + "顧客J2");
			subMiscMenu.add(new LASToSheetTin0Action(isSE, appMediator));
			subMiscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(subMiscMenu);
		}

		if (OptOpt.option_pasco_20201109_1()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_20201109_2()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_20201109_3()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_20240813()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToContour1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_co_jp_20210917()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nansei_kankyo_co_jp_20211116()) {
			miscMenu = new JMenu(se + "顧客AK");
			// Built with a literal true instead of isSE.
			miscMenu.add(new FGDDem2BlTiffElevAction(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_c_aas_co_jp_20220211()) {
			miscMenu = new JMenu(se + "顧客AL");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMToShpLXTtatemono0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nobelsgroup_com_20220324()) {
			miscMenu = new JMenu(se + "顧客AM");
			// Literal true again; this block leaves isSE unchanged for the blocks after it.
			miscMenu.add(new LASConvertToCsvAttr0Action(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_sairs_co_jp_20220519()) {
			miscMenu = new JMenu(se + "顧客AN 拠点1");
			// These two blocks pass literal true and do not touch isSE.
			miscMenu.add(new TINTxtToLandXml0Action(true, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_sairs_co_jp_20250709()) {
			miscMenu = new JMenu(se + "顧客AN 拠点2");
			miscMenu.add(new DMFromFolderToFolder28Action(true, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			miscMenu = new JMenu(se + "顧客AO");
			isSE = true;
			miscMenu.add(new LASConvertFromCsv0Action(isSE, appMediator));
			miscMenu.add(new LASConvertFromCsv1Action(isSE, appMediator));
			miscMenu.add(new LASConvertToCsvAction(isSE, appMediator));
			miscMenu.add(new LASConvertToCsvAttr1Action(isSE, appMediator));
			miscMenu.add(new LASConvertToTxtIdXyzPlus0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_survey_5gru_20230216()) {
			miscMenu = new JMenu(se + "顧客AP");
			isSE = true;
			miscMenu.add(new ZIPDecode0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToKml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SIMFromMinjiXml0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToSimAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			// The menu goes on the bar before its last separator and help item are added; items
			// added to a menu already on the bar still appear in it.
			menubar.add(miscMenu);
			miscMenu.addSeparator();
			append_WelraTro_process_011_map_xml(miscMenu);
			// Switching to the 2D tab is a side effect of building, so it happens each time this
			// rebuild runs, not only at startup.
			appMediator.selectTab2D();
		}

		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			miscMenu = new JMenu(se + "顧客AQ");
			isSE = true;
			miscMenu.add(new ZIPDecode0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToKml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SIMFromMinjiXml0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToSimAction(isSE, appMediator));
			miscMenu.addSeparator();
			// Here the help item is added before the menu goes on the bar; the visible result is
			// the same as in the block above.
			append_WelraTro_process_011_map_xml(miscMenu);
			menubar.add(miscMenu);
			appMediator.selectTab2D();
		}

		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			miscMenu = new JMenu(se + "顧客AR");
			// The helper fills the menu with a fixed true flag, adds it to the bar and switches to
			// the 2D tab; the isSE value at this point does not affect these four blocks.
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			miscMenu = new JMenu(se + "顧客AS");
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			miscMenu = new JMenu(se + "顧客AT");
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			miscMenu = new JMenu(se + "顧客AU");
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			miscMenu = new JMenu(se + "顧客AV");
			isSE = true;
			miscMenu.add(new LASDivideByRecord0Action(isSE, appMediator));
			// Built with a title argument; the same class appears with this title in the SIMA and
			// LAS tails.
			miscMenu.add(new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表", isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aec_inc_jp_20231006()) {
			miscMenu = new JMenu(se + "顧客AW");
			isSE = true;
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", isSE, appMediator));
			miscMenu.add(new FGDDem2XyTin2Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kikuchi_con_co_jp_20231222()) {
			miscMenu = new JMenu(se + "顧客AX");
			isSE = true;
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			miscMenu = new JMenu(se + "顧客AY");
			isSE = true;
			miscMenu.add(new LEMConvertToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToLas0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_t_upc_com_20240604()) {
			miscMenu = new JMenu(se + "顧客AZ");
			isSE = true;
			// LF2MiscAction and SIMToLF2Action resolve from ixdefen.main.
			miscMenu.add(new LF2MiscAction("地区別情報ファイル作成", appMediator));
			miscMenu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)"
					, isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_dme_co_jp_20240718()) {
			miscMenu = new JMenu(se + "顧客BA");
			isSE = true;
			miscMenu.add(new LASToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_tac_e_co_jp_20241223()) {
			miscMenu = new JMenu(se + "顧客BB");
			isSE = true;
			miscMenu.add(new SIMToTin0Action(isSE, appMediator));
			miscMenu.add(new DXFTo3DFile0Action(isSE, appMediator));
			miscMenu.add(new DXFCreateTinLayerAction(isSE, appMediator));
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_deepforest_tech_co_jp_20250129()) {
			miscMenu = new JMenu(se + "顧客BC");
			// Literal true; this block does not set isSE.
			miscMenu.add(new LEMGridTxtToLem2Action(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_insiek_co_jp_20250228()) {
			miscMenu = new JMenu(se + "顧客BD");
			isSE = true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		// The last block; it sets isSE, but nothing after it reads the value.
		if (OptOpt.option_kyoutou_co_jp_20260219()) {
			miscMenu = new JMenu(se + "顧客BE");
			isSE = true;
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
	}

    /**
     * シェープ関連のメニューをメニューバーに追加する
     * @param menuBar
     */
    private void add0032_Shp(final JMenuBar menuBar, final boolean isInput){

        // isInputBln is a plain copy of isInput; everything below reads the copy, and it selects
        // both the mark and the flag each action receives.
        boolean isInputBln = false;
        if( isInput ){
            isInputBln = true;
        }

        // メニュー名の頭に付ける記号
        String strSymble = "＋";
        if( isInputBln ){
            strSymble = "＋";
        }
        else{
            strSymble = "￤";
        }

        // ファイル
        JMenu menuFile = new JMenu( strSymble + "ファイル" );
        // The file menu of this tail holds one action, built without a flag.
        menuFile.add( new SHPNewFile1Action(this.appMediator) );
        menuBar.add( menuFile );

        // 編集
        JMenu menuEdit = new JMenu( strSymble + "編集(2D)" );
        // The 2D edit menu mixes actions built here with four looked up on the mediator.
        menuEdit.add( new SHPNewPolygonAction( this.appMediator ) );
        menuEdit.addSeparator();
        menuEdit.add( new SHPUnifyRecordAction( this.appMediator ) );
        // The same class is built twice with different titles, one for the reference layer and one
        // for the input layer.
        menuEdit.add( new SHPDeleteAction( "範囲削除(参照)", this.appMediator ) );
        menuEdit.add( new SHPDeleteAction( "範囲削除(入力)", this.appMediator ) );
        menuEdit.add( new SHPInsertIntersectAction( this.appMediator ) );
        menuEdit.add( new SHPCopyAttributeAction( this.appMediator ) );

        menuEdit.add( new SHPPolylineSubtractAction( this.appMediator ) );
        menuEdit.add( new SHPPolygonSubtractAction( this.appMediator ) );
        menuEdit.add( new SHPPolygonSubtract2Action( this.appMediator ) );

        menuEdit.add( new SHPPolygonPaddingAction( this.appMediator ) );
        // These four are fetched by name rather than built here, so the strings must match the
        // names the mediator registers them under.
        menuEdit.add( appMediator.getAction("SHPDividePolygonActionEach") );
        menuEdit.add( appMediator.getAction("SHPDividePolygonActionSame") );
        menuEdit.add( appMediator.getAction("SHPPolygonUnionAction") );
        menuEdit.add( appMediator.getAction("SHPPolygonUnion2Action") );

        menuEdit.add( new SHPMoveRegionAction( this.appMediator ) );

        menuEdit.add( new SHPDeleteInPolygonAction( this.appMediator ) );
        menuEdit.add(new SHPAlongPartAction(this.appMediator));

        menuBar.add( menuEdit );


        // チェック
        JMenu menuCheck
                = new JMenu( strSymble + "シェープをチェック" );
        // The dangle check takes a title and no flag; the three file checks after the separator
        // take the flag.
        menuCheck.add( new SHPDangleCheckAction( "ダングルチェック",
                this.appMediator ) );
        menuCheck.addSeparator();

        menuCheck.add(new SHPCheckShpSetFiles0Action( 
                isInputBln, this.appMediator ) );
        menuCheck.add(new SHPCheckFileNameAndType0Action( 
                isInputBln, this.appMediator ) );
        menuCheck.add(new SHPCheckFieldDefinition0Action( 
                isInputBln, this.appMediator ) );

        menuCheck.addSeparator();
        menuCheck.add(new SHPListupFieldInfoAction( 
                "シェープ フィールドのリストアップ", this.appMediator ) );

        menuCheck.addSeparator();
        // These five take no flag; CommonUnitePolygonAction comes from the common package.
        menuCheck.add( new SHPByteLengthCheckAction( this.appMediator ) );
        menuCheck.add( new SHPAdjoiningAction( this.appMediator ));
        menuCheck.add( new SHPFileDivideAction( this.appMediator ));
        menuCheck.add( new CommonUnitePolygonAction( this.appMediator ));
        menuCheck.add( new SHPFileBoolSubtractAction( this.appMediator ) );

        menuBar.add( menuCheck );

        // シェープへ変換
        JMenu menuConvertToShp
                = new JMenu( strSymble + "シェープへ変換" );

        //テキストファイルからシェープ
        menuConvertToShp.add( 
                new CSVCsvToPointShp0Action( isInputBln, this.appMediator ));
        // Point and polygon converters from text files, all given the flag.
        menuConvertToShp.add( 
                new CSVCsvToPointShp1Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPointShp2Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPointShp3Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPolygonShp1Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPolygonShp2Action( isInputBln, this.appMediator ));

        menuConvertToShp.add( new DXFToShp0Action( isInputBln, this.appMediator ) );

        menuConvertToShp.add( 
                new TXTEsriAsciiRasterToShp0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( 
                new TXTEsriAsciiRasterToShp1Action( isInputBln, this.appMediator ) );
        // Five numbered DM converters and two named variants follow in a row.
        menuConvertToShp.add( new DMToShp1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp3Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp4Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp5Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShpPlateau0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShpLXTtatemono0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new CSVMeshCodeToShp0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new NIFToShp0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new NIFConvertShpAction( isInputBln, this.appMediator ) );
        menuConvertToShp.add( 
                new ImageGeoTiff2PointFileAction( 
                        "TIFF(標高)から点ファイル作成", isInputBln, this.appMediator ) );
        menuConvertToShp.add( new ImageGeoTiff2PolygonFileAction( isInputBln, this.appMediator ) );
        // Separators split this menu into text and other sources, TIN to new shapefile, TIN to
        // added layer, and images and others.
        menuConvertToShp.addSeparator();

        //TINテキストからシェープ(シェープ新規作成)
        menuConvertToShp.add( new TINTxtToShp3Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new LaserTinToContourAction( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToContour2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToContour1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxt2Shp1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.addSeparator();
        //TINテキストからシェープ(レイヤ追加)
        menuConvertToShp.add( new TINTxtToShp2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToSteepSlopeAction( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToSteepSlope2Action( isInputBln, this.appMediator ) );
        // The first entry after this separator, the PLG CSV converter, is built with a literal
        // true instead of isInputBln.
        menuConvertToShp.addSeparator();
        //画像その他
        menuConvertToShp.add( new SHPPolygonFromPlgCsvAction(true, 
                this.appMediator ) );
        menuConvertToShp.add( new SHPConvertCsv2SheetShpAction( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add(new ImageExifToShp0Action( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add(new ImageExifToShp1Action( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new OBJObjToBoundaryAction( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new FGDBldADemToShpAction( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new STLConvertToTinTxt0Action( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new FloodDxf2ShpAction("塗りつぶしDXFからシェープファイル", 
                this.appMediator ) );

        // Fourth menu of this tail.
        menuBar.add( menuConvertToShp );


        // フィールド情報の追加
        JMenu menuAddField
                = new JMenu( strSymble + "フィールドを追加" );

        // The field-adding actions are listed in a hand-picked order, not by the number in their
        // class names; the menu shows them in the order of these calls.
        menuAddField.add( new SHPAddField01Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField15Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField00Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField02Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField03Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField04Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField10Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField05Action( isInputBln, this.appMediator ) );

        menuAddField.add( new SHPAddField08Action( isInputBln, this.appMediator ) );

        menuAddField.add( new SHPAddField09Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField14Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField16Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField18Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField21Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField20Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField22Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField06Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField11Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField07Action( isInputBln, this.appMediator ) );
        // The only field adder built with a title.
        menuAddField.add( 
                new SHPAddField12Action( "シェープにフィールドを追加(対応表2)", 
                        isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField13Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField19Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField17Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddFieldPlateau0Action( isInputBln, this.appMediator ) );

        menuAddField.addSeparator();
        // After the separator come three actions that derive field values from a TIN.
        menuAddField.add( new SHPSlopePointFromTin0Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPSlopePointFromTin2Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPSteepSlopeFromTin0Action( isInputBln, this.appMediator ) );
        menuBar.add( menuAddField );

        // シェープからシェープ
        JMenu menuShpToShp
                = new JMenu( strSymble + "シェープからシェープ" );

        //測地系・座標系変換
        menuShpToShp.add( new SHPTransformBl2XyAction
                ("シェープ BL-XY,XY-BL変換", isInputBln, this.appMediator ) );

        menuShpToShp.add( new SHPTo3DFile0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPTo3DFile1Action( isInputBln, this.appMediator ) );

        //標高付与計算
        menuShpToShp.add( new TIFFElevFromShpToCsv0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPParallelDisplacement0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPAdjustPolygonToLas0Action
                (isInputBln, this.appMediator ) );

        //範囲カット(積集合)
        menuShpToShp.add( new SHPBoolIntersection1Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPBoolIntersection2Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPToOutlineShp0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPToOutlineShp1Action
                ( isInputBln, this.appMediator ) );

        menuShpToShp.add( new SHPErosionRangeInfo0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPMaxDepthOfImmersionXy0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPMaxDepthOfImmersionBl0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPMaxDepthOfImmersionXy1Action
                ( isInputBln, this.appMediator ) );

        menuShpToShp.add( new SHPEquallyDivideRectangleAction
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPPolylineToPolygon0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //図郭系
        menuShpToShp.add( new SHPToSheetShpAction( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPToSheetShp1Action( isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //修正削除
        menuShpToShp.add( new SHPApproximatePoly0Action( 
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPDeleteRecord1Action(
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPDeleteRecord2Action(
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPChangeFieldValue1Action( 
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPSetField00Action(
                isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //一つにする
        menuShpToShp.add(new SHPPluralToSingle0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPPluralToSingle2Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPPluralToSingle3Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPPluralToSingle4Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //べつべつにする
        menuShpToShp.add( new SHPSeparateByRecordValue0Action
                ( isInputBln, this.appMediator ) );//レコード値
        menuShpToShp.addSeparator();
        
        //シェープと同じ範囲のファイルをコピー
        menuShpToShp.add( new SHPCopyFileByPolygon0Action( isInputBln, this.appMediator ));
        // These Copy* classes have no import, so they resolve from the package ixdefen.main
        // itself. If one moves to another package, it needs an import here.
        menuShpToShp.add( new CopyFileSheet0Action(isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileSheet2Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileName0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileName1Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileToLowercase0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileToZeroFive0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileThinOut0Action( isInputBln, this.appMediator ) );

        // Sixth menu of this tail.
        menuBar.add( menuShpToShp );


        // シェープから変換
        JMenu menuShpToOther
                = new JMenu( strSymble + "シェープから変換" );

        menuShpToOther.add( new SHPToDxf0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPToDxf3DFace0Action( isInputBln, this.appMediator ) );

        //TIN
        menuShpToOther.add( new SHPShpToTinAction( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPShpToTin1Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPSheetToSheetTin0Action( isInputBln, this.appMediator ) );

        menuShpToOther.add( new SHPShpToCsv0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPShpToCsv1Action( isInputBln, this.appMediator ) );
        menuShpToOther.addSeparator();
        menuShpToOther.add( new SHPFieldValueToCsv0Action(
                isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPFieldValueToImage0Action(
                isInputBln, this.appMediator ) );
        menuShpToOther.addSeparator();

        // GeoJsonFromShp0Action is imported from outside ixdefen.main, but it is built with the
        // same flag and mediator as its neighbours.
        menuShpToOther.add( new GeoJsonFromShp0Action( isInputBln, this.appMediator ) );
        // Two KML converters follow the GeoJSON one, all with the same flag.
        menuShpToOther.add( new KMLFromShp0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new KMLFromShp1Action( isInputBln, this.appMediator ) );

        //ポリゴンと重なるシェープをカウント
        menuShpToOther.add( new SHPCountOverlapElem0Action(
                "ポリゴンと重なるシェープをカウント", isInputBln, this.appMediator ) );

        menuBar.add( menuShpToOther );


        // 参照
        JMenu menuReference
                = new JMenu( strSymble + "シェープを参照" );

        // The reference menu holds two DM actions that take a shapefile as input.
        menuReference.add( new DMAddElemFromShp0Action( isInputBln, this.appMediator ) );

        menuReference.add( new DMFromFolderToFolder25Action( isInputBln, this.appMediator ) );

        menuBar.add( menuReference );


        // PatchJGD
        JMenu menuPatchJgd
                = new JMenu( strSymble + "PatchJGD" );

        // Conversions to and from, then sampling and the CSV variant; add0039_Csv builds the last
        // two classes again in its own PatchJGD menu.
        menuPatchJgd.add( new SHPPatchJgdToAction( isInputBln, this.appMediator ) );
        menuPatchJgd.add( new SHPPatchJgdFromAction( isInputBln, this.appMediator ) );
        menuPatchJgd.addSeparator();

        menuPatchJgd.add( new SHPPatchJgdToSampling0Action(
                isInputBln, this.appMediator ) );
        menuPatchJgd.add( new CSVCsvToCsvPatchJgdAction(
                isInputBln, this.appMediator ) );

        // Ninth and last menu, so this purpose leaves the bar with 7 + 9 = 16 menus.
        menuBar.add( menuPatchJgd );

    }

	/** DXF */
	private void add0033_Dxf(JMenuBar mb, boolean plus) {
		// plusFlag copies plus; it sets both the mark on six of the seven titles and the flag most
		// actions receive.
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if ( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

	    // One variable is reused for each of the seven menus; every menu is added to the bar
	    // before the variable is pointed at the next.
	    JMenu menu;

	    menu = new JMenu(str0 + "DXFをチェック");
	    menu.add(new DXFConnectPolylineAction(plusFlag,appMediator));
	    menu.add(new DXFApproximatePolylineAction(plusFlag,appMediator));
	    // DXFEditLayerPolylineAction takes no flag.
	    menu.add(new DXFEditLayerPolylineAction(appMediator));
	    menu.add(new DXFTo3DBatchAction(plusFlag,appMediator));
	    menu.add(new DXFShootCheck0Action(plusFlag,appMediator));
	    menu.add(new DXFDangleCheck0Action(plusFlag,appMediator));
	    menu.add(new DXFDangleCheck1Action(plusFlag,appMediator));
	    mb.add(menu);

	    // The conversion menu gathers DXF outputs from TIN, LAS, CSV, shapefile and raster
	    // sources.
	    menu = new JMenu(str0 + "DXFへ変換");
	    menu.add(new DXFCreateSheetDxfAction(plusFlag,appMediator));
	    menu.add(new LaserTinToContourAction(plusFlag,appMediator));
	    menu.add(new TINTxtToContour2Action(plusFlag,appMediator));
	    menu.add(new TINTxtToContour1Action(plusFlag,appMediator));
	    menu.add(new TINDivideByAltitudeAction(plusFlag,appMediator));
	    menu.add(new LASConvertToDxf0Action(plusFlag,appMediator));
	    menu.add(new CSVCsvToDxf0Action(plusFlag,appMediator));
	    menu.add(new SHPToDxf0Action(plusFlag,appMediator));
	    menu.add(new SHPToDxf3DFace0Action(plusFlag,appMediator));
	    menu.add(new SHPParallelDisplacement0Action(plusFlag,appMediator));
	    menu.add(new FGDBldADemToShpAction(plusFlag,appMediator));
	    menu.add(new STLConvertToTinTxt0Action(plusFlag,appMediator));
	    // Built with a title only; add0040_Tin builds the same class with the same title twice.
	    menu.add(new TINLayeredConfirmAction("コード付きTIN確認",appMediator));
	    menu.add(new LandXmlContourToDxf0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToDebrisFlow0Action(plusFlag,appMediator));
	    mb.add(menu);

	    // Of the coordinate actions only DXFTranslate3DAction takes the flag; the rest take the
	    // mediator alone or a title.
	    menu = new JMenu(str0 + "座標変換");
	    menu.add(new DXFTransformHelmert0Action(appMediator));
	    menu.add(new DXFTransform2DAction(appMediator));
	    menu.add(new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換",appMediator));
	    menu.add(new DXFTranslate3DAction(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new DXFTransformElevAction(appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "DXFからDXF");
	    menu.add(new DXFPolylineToSheetShp0Action(plusFlag,appMediator));
	    menu.add(new DXFToSheetDxf1Action(plusFlag,appMediator));
	    menu.add(new DXFInsidePolygon0Action(plusFlag,appMediator));
	    menu.add(new DXFUnifyOneFile0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new DXFCullContour0Action(plusFlag,appMediator));
	    menu.add(new DXFApproximatePolyline2Action(plusFlag,appMediator));
	    menu.add(new DXFTo3DContour0Action(plusFlag,appMediator));
	    menu.add(new DXFLayeringContour0Action(plusFlag,appMediator));
	    menu.add(new DXFDeleteOverlapEntityAction(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder01Action(plusFlag,appMediator));
	    menu.add(new DXFTo3DFile0Action(plusFlag,appMediator));
	    menu.add(new DXFPolygonUnion0Action(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder03Action(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder04Action(plusFlag,appMediator));
	    menu.add(new DXFAddHachure0Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "DXFから変換");
	    menu.add(new DXFToShp0Action(plusFlag,appMediator));
	    menu.add(new DXFCountEntityAction(appMediator));
	    menu.add(new DXF3DFaceToTinTxtAction(appMediator));
	    menu.add(new DXFGetMinMax0Action(plusFlag,appMediator));
	    menu.add(new DXFToSheetInfo0Action(plusFlag,appMediator));
	    menu.add(new DXFToDiffCsvAction(plusFlag,appMediator));
	    menu.add(new DXFCreateTinLayerAction(plusFlag,appMediator));
	    menu.add(new DXFToImage0Action(plusFlag,appMediator));
	    menu.add(new DXFToImage1Action(plusFlag,appMediator));
	    menu.add(new DXFToImage2Action(plusFlag,appMediator));
	    menu.add(new FloodDxf2ShpAction("塗りつぶしDXFからシェープファイル",appMediator));
	    menu.add(new LandXmlContourFromDxf0Action(plusFlag,appMediator));
	    menu.add(new DXFToLitchiCsv0Action(plusFlag,appMediator));
	    menu.add(new NIFConvertFromDxf0Action(plusFlag,appMediator));
	    mb.add(menu);

	    // A short menu of three actions, one of them a text converter.
	    menu = new JMenu(str0 + "DXF-R12");
	    menu.add(new TXTHalfKatakanaToFullAction(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder00Action(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder02Action(plusFlag,appMediator));
	    mb.add(menu);

	    // The only title here built without str0, so it shows no mark whichever flag is passed.
	    menu = new JMenu("縦横断図");
	    menu.add(new DXFProfileToMeter0Action(plusFlag,appMediator));
	    menu.add(new DXFProfileToCsvMisc0Action(appMediator));
	    menu.add(new DXFProfileToCsvSilting0Action(appMediator));
	    menu.add(new DXFProfileToYz0Action(appMediator));
	    menu.addSeparator();
	    menu.add(new DXFSectionToMeter0Action(appMediator));
	    menu.add(new DXFSectionToCsvSilting0Action(appMediator));
	    menu.add(new DXFSectionToXz0Action(appMediator));
	    menu.addSeparator();
	    menu.add(new DXFSectionFromTin0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromTiffElev0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromLas0Action(plusFlag,appMediator));
	    // This class takes a title before the flag; the LAS reference menu builds it with the same
	    // title.
	    menu.add(new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)",plusFlag,appMediator));
	    menu.add(new TIFFElevToSection0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection1Action("TIFF(標高)から任意断面",plusFlag,appMediator));
	    menu.add(new TIFFElevToSection2Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection3Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection4Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection5Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new TXTEsriAsciiRasterToSection0Action(plusFlag,appMediator));
	    menu.add(new LODSectionSaveAction(plusFlag,appMediator));
	    // Seventh menu, so this purpose leaves 7 + 7 = 14 menus. A later rebuild removes indices
	    // 13 down to 7.
	    mb.add(menu);

	}

	/** SIM */
	private void add0034_Sim(JMenuBar mb, boolean plus) {
		// Same copy-and-mark pattern as add0033_Dxf.
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

		JMenu menu;

		// The section actions here are also in the DXF tail's 縦横断図 menu; each tail builds its own
		// objects.
		menu = new JMenu(str0 + "SIMA共通フォーマットへ変換");
	    menu.add(new DXFSectionFromTin0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromTiffElev0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection1Action("TIFF(標高)から任意断面",plusFlag,appMediator));
	    menu.add(new TIFFElevToSection2Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection3Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new TXTEsriAsciiRasterToSection0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new JPGISMinjiXmlToSimAction(plusFlag,appMediator));
	    menu.add(new SIMFromMinjiXml0Action(plusFlag,appMediator));
	    menu.add(new LF2ConvertSimAction(plusFlag,appMediator));
	    menu.add(new ImageExifToShp1Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "SIMA共通フォーマットから変換");
	    // SIMCheckAction resolves from ixdefen.main and takes the flag.
	    menu.add(new SIMCheckAction(plusFlag,appMediator));
	    menu.add(new LF2MiscAction("地区別情報ファイル作成",appMediator));
	    menu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)",plusFlag,appMediator));
	    menu.addSeparator();
	    // SIMPlaceAction with a title naming DXF output; the tool menu builds the same class with
	    // another title.
	    menu.add(new SIMPlaceAction("SIMA共通フォーマットからDXFへ変換",appMediator));
	    menu.add(new SIMToTin0Action(plusFlag,appMediator));
	    menu.add(new KMLFromSim0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new CSVFromSimCross0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    // The accuracy-table actions take their titles first, then the flag.
	    menu.add(new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表",plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference10Action("様式9 オリジナルデータ均一度検査表",plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference11Action("様式10-1 調整点検証精度管理表(標高)",plusFlag,appMediator));
	    menu.add(new LASGetHorizontalDifference0Action(plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference4Action("様式14-1 点検測量結果精度管理表(検証点・標高)",plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference3Action("その他点検精度管理表(オリジナル・点検測量)",plusFlag,appMediator));
	    // Second and last menu of this tail; 9 in all.
	    mb.add(menu);
	}

	/** LF2 */
	private void add0035_Lf2(JMenuBar mb, boolean plus) {
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

		JMenu menu;

		// The info menu holds two LF2MiscAction objects that differ only in title.
		menu = new JMenu(str0 + "情報表示");
	    menu.add(new LF2MiscAction("地区別情報",appMediator));
	    menu.add(new LF2MiscAction("国土調査登記情報",appMediator));
	    mb.add(menu);

		menu = new JMenu(str0 + "地籍フォーマット2000へ変換");
	    menu.add(new SIMCheckAction(plusFlag,appMediator));
	    menu.add(new LF2MiscAction("地区別情報ファイル作成",appMediator));
	    menu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)",plusFlag,appMediator));
	    // NIFToLF2Action resolves from ixdefen.main and takes a title and the flag.
	    menu.add(new NIFToLF2Action("筆・長狭物図形情報ファイル等作成(NIF2(.dat)から)",plusFlag,appMediator));
	    mb.add(menu);

		menu = new JMenu(str0 + "地籍フォーマット2000から変換");
	    menu.add(new LF2ConvertSimAction(plusFlag,appMediator));
	    menu.add(new LF2ConvertNif2Action(plusFlag,appMediator));
	    menu.add(new SIMPlaceAction("地籍フォーマット2000からDXFへ変換",appMediator));
	    // Third menu; this purpose leaves 10 menus on the bar.
	    mb.add(menu);
	}

	/** NIF2 */
	private void add0037_Nif2(JMenuBar mb, boolean plus) {
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

		JMenu menu;

		// NIF2 tail: conversion into NIF2, NIF2 to NIF2, and conversion from NIF2.
		menu = new JMenu(str0 + "NIF2へ変換");
	    menu.add(new NIFConvertFromDm0Action(plusFlag,appMediator));
	    menu.add(new NIFConvertFromDxf0Action(plusFlag,appMediator));
	    menu.add(new LF2ConvertNif2Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new TINTxtToSteepSlope2Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "NIF2からNIF2");
	    menu.add(new NIFInsidePolygonNifAction(appMediator));
	    // NIFConvertShpAction is built here and again in the next menu; the two entries are
	    // separate objects.
	    menu.add(new NIFConvertShpAction(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "NIF2から変換");
	    menu.add(new KMLFromNif0Action(plusFlag,appMediator));
	    menu.add(new NIFCountToCsv0Action(appMediator));
	    menu.add(new NIFToShp0Action(plusFlag,appMediator));
	    menu.add(new NIFConvertShpAction(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new LF2MiscAction("地区別情報ファイル作成",appMediator));
	    menu.add(new NIFToLF2Action("筆・長狭物図形情報ファイル等作成(NIF2(.dat)から)",plusFlag,appMediator));
	    // Third menu; the bar now holds 10.
	    mb.add(menu);
	}

    //========================================================
    /**
     * LAS
     */
    private void add0038_Las( JMenuBar menuBar, boolean bWelratroSystem ){   

        // Adds four LAS menus in this order: conversion into LAS, LAS to LAS, conversion from LAS,
        // and reference. b always ends equal to bWelratroSystem; the branch exists only to write
        // the Chk.wrt trace, which happens only in the true case. menuBar must be non-null. It is
        // first used when the first menu is added, after that menu's actions have already been
        // built.
        boolean b = false;
        // The trace line is written only when the flag is true and does not affect the menus.
        if(bWelratroSystem) {
            Chk.wrt("LandMenuBarSE_0::add0038_Las examplesystems20041022 is true");
            b = true;
        }
        
        String sCode = "";
        if( b ){
            sCode = "＋";
        }else{
            sCode = "￤";
        }

        JMenu menu = null;
        //-------------------------------------------------
        menu = new JMenu( sCode + "LASへ変換" );
        // Conversions into LAS; after the separator come a CSV filter, a CSV image maker and a PLY
        // coordinate fix.
        menu.add( new LASConvertFromCsv0Action( b, appMediator ) );
        menu.add( new LASConvertFromCsv1Action( b, appMediator ) );
        menu.add( new TIFFElevToLas0Action( b, appMediator ) );
        menu.add( new FGDDem2BlLasAction( b, appMediator ) );
        menu.add( new LineOfSight1Action( b, appMediator ) );
        menu.add( new CSVCsvToPolygonShp0Action( b, appMediator ) );
        menu.add( new PLYConvertToLas0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new CSVToFilteringCsv1Action( b, appMediator ) );
        menu.add( new CSVToImage01Action( b, appMediator ) );
        menu.add( new PLYCorrectCoord0Action( b, appMediator ) );
        menuBar.add( menu );

        //-------------------------------------------------
        menu = new JMenu( sCode + "LASからLAS" );
        // The noise filters are listed in the order 2, 0, 4, 1, 5, 3, not by number; the menu
        // shows them in call order.
        menu.add( new LASFilteringNoise2Action( b, appMediator ) );
        menu.add( new LASFilteringNoise0Action( b, appMediator ) );
        menu.add( new LASFilteringNoise4Action( b, appMediator ) );
        menu.add( new LASFilteringNoise1Action( b, appMediator ) );
        menu.add( new LASFilteringNoise5Action( b, appMediator ) );
        menu.add( new LASFilteringNoise3Action( b, appMediator ) );
        menu.add( new LASGetPointOnSegment0Action( b, appMediator ) );
        menu.add( new LASInsidePolygon0Action( b, appMediator ) );
        menu.add( new LASGetPointOverTin0Action( b, appMediator ) );
        menu.add( new LASGetDifferenceFromTin0Action( b, appMediator ) );
        menu.add( new LASGetDifferenceFromTin1Action( b, appMediator ) );
        menu.add( new LASGetDifferenceFromTin2Action( b, appMediator ) );
        menu.add( new LASDeleteSameXyz0Action( b, appMediator ) );
        menu.add( new LASDeleteSameXyz1Action( b, appMediator ) );
        menu.add( new LASOriginalGroundOther0Action( b, appMediator ) );
        menu.add( new LASOriginalGroundOther1Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASDivideByIntensity0Action( b, appMediator ) );
        menu.add( new LASDivideByReturnNumber0Action( b, appMediator ) );
        menu.add( new LASDivideByReturnNumber1Action( b, appMediator ) );
        menu.add( new LASDivideByReturnNumber2Action( b, appMediator ) );
        menu.add( new LASDivideByClassification0Action( b, appMediator ) );
        menu.add( new LASDivideByRecord0Action( b, appMediator ) );
        menu.add( new LASDivideByGpsTime0Action( b, appMediator ) );
        menu.add( new LASDivideIntoEqualParts0Action( b, appMediator ) );
        menu.add( new LASToOneFile0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASGetJustUnder0Action( b, appMediator ) );
        menu.add( new LASGetJustUnder1Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASToSheetLas0Action( b, appMediator ) );
        menu.add( new LASMergeLasToLas0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASTransformXyBlAction( b, appMediator ) );      //→LAS
        menu.add( new LASTransformXyUtm0Action( b, appMediator ) );
        menu.add( new LASPatchJgdTransform1Action( b, appMediator ) );
        menu.add( new LASTransform0Action( b, appMediator ) );
        menu.add( new LASTranslate0Action( b, appMediator ) );
        menu.add( new LASTranslate1Action( b, appMediator ) );
        menu.add( new LASTranslate2Action( b, appMediator ) );
        menu.add( new LASExchangeCoordinate0Action( b, appMediator ) ); 
        menu.addSeparator();
        menu.add( new LASChangePointRecord0Action( b, appMediator ) );             //→LAS
        menu.add( new LASRoundCoordinate0Action( b, appMediator ) );             //→LAS
        menu.add( new LASChangeElevationOnTin0Action( b, appMediator ) ); //→LAS
        menu.add( new LASSetColorFromOrtho0Action( b, appMediator ) );
        menu.add( new LASSetClassification0Action( b, appMediator ) ); 
        menu.addSeparator();
        menu.add( new LASTransform1Action( b, appMediator ) ); 
        menu.add( new LASTransform2Action( b, appMediator ) ); 
        menu.addSeparator();
        // Power-line isolation actions 0, 3 and 4, then the power-line LAS extractor, then 1.
        menu.add( new LASIsolationFromPowerLine0Action( b, appMediator ) );
        menu.add( new LASIsolationFromPowerLine3Action( b, appMediator ) );
        menu.add( new LASIsolationFromPowerLine4Action( b, appMediator ) );
        menu.add( new LASToPowerLineLas0Action( b, appMediator ) ); 
        menu.add( new LASIsolationFromPowerLine1Action( b, appMediator ) );
        menuBar.add( menu );
        
        //-------------------------------------------------
        menu = new JMenu( sCode + "LASから変換" );
        menu.add( new LASToDensityShpAction( b, appMediator ) );
        menu.add( new LASToMissingData0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASListupInformation0Action( b, appMediator ) );              
        menu.add( new LASListupInformation1Action( b, appMediator ) );
        menu.add( new LASListupInformation2Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASConvertToCsvAction( b, appMediator ) );
        menu.add( new LASConvertToCsvAttr0Action( b, appMediator ) );
        menu.add( new LASConvertToCsvAttr1Action( b, appMediator ) );
        menu.add( new LASConvertToCsv2Action( b, appMediator ) );
        menu.add( new LASConvertToCsv3Action( b, appMediator ) );
        // LASConvertToCsvGridAction takes its title first; add0053_TiffElev builds the same class
        // with a different title.
        menu.add( new LASConvertToCsvGridAction( "LASをCSVに変換(グリッド)", b, appMediator ) );
        menu.add( new LASConvertToTxtIdXyzPlus0Action( b, appMediator ) );
        menu.add( new LASConvertToTiffElev0Action( b, appMediator ) );
        menu.add( new LASConvertToDxf0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASToSheetTin0Action( b, appMediator ) );
        menu.add( new LASToSheetTin1Action( b, appMediator ) );
        menu.add( new LASToSheetTin2Action( b, appMediator ) );
        menu.add( new LASToImage00Action( b, appMediator ) );
        menu.add( new LASToImage01Action( b, appMediator ) );
        // Only LASToImage04Action among the image actions takes a title.
        menu.add( new LASToImage04Action( "LASからRGBのオルソ画像作成(ファイル別)", b, appMediator ) );
        menu.add( new LASToImage02Action( b, appMediator ) );
        menu.add( new LASToImage03Action( b, appMediator ) );
        menuBar.add( menu );  

        //-------------------------------------------------
        menu = new JMenu( sCode + "LASを参照" );
        menu.add( new LASGetNearistPoint0Action( b, appMediator ) );
        menu.add( new LASGetHighestPoint0Action( b, appMediator ) );
        menu.add( new LASGetSphereCenter0Action( b, appMediator ) );
        menu.add( new LASGetCylinderCenter0Action( b, appMediator ) );
        menu.add( new LASToGeometryNet0Action( b, appMediator ) );
        menu.add( new LASToVisibleRange0Action( b, appMediator ) );
        menu.add( new LASToVisibleRange1Action( b, appMediator ) );
        menu.add( new LASToVisibleRange2Action( b, appMediator ) );
        

        menu.add( new DXFSectionFromLas0Action( b, appMediator ) );// LAS→Dxf断面
        menu.add( new LASGetAltitudeDifference0Action( b, appMediator ) ); //標高差を取得するバージョン
        menu.addSeparator();

        // The survey-form actions take their form titles first, then the flag.
        menu.add( new LASDivideByGpsTime1Action( "様式6 UAVレーザ計測記録簿(GPS Time)", b, appMediator ) );
        menu.add( new LASDivideByGpsTime2Action( "様式6 UAVレーザ計測記録簿(Point Source ID)", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference2Action( "様式8 コース間検証精度管理表", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference10Action( "様式9 オリジナルデータ均一度検査表", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference11Action( "様式10-1 調整点検証精度管理表(標高)", b, appMediator ) );
        menu.add( new LASGetHorizontalDifference0Action( b, appMediator ) );
        menu.add( new LASToDensityShp1Action( "様式11 点密度検証精度管理表", b, appMediator ) );
        menu.add( new LASToDensityShp2Action( "様式13 点検測量結果精度管理表(UAVレーザ再計測)", b, appMediator ) );
        menu.add( new DXFSectionFromLas1Action( "様式13 点検測量結果精度管理表(点検断面図)", b, appMediator ) );        
        menu.add( new LASGetAltitudeDifference4Action( "様式14-1 点検測量結果精度管理表(検証点・標高)", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference3Action( "その他点検精度管理表(オリジナル・点検測量)", b, appMediator ) );
        
        menu.addSeparator();//--------------------------------------------------
        // Shapefile actions that use LAS data are kept in this reference menu too.
        menu.add( new SHPAddField02Action( b, appMediator ) );
        menu.add( new SHPAdjustPolygonToLas0Action( b, appMediator ) );
        menu.add( new SHPMaxDepthOfImmersionXy0Action( b, appMediator ) );
        menu.add( new SHPMaxDepthOfImmersionBl0Action( b, appMediator ) );
        menu.add( new SHPMaxDepthOfImmersionXy1Action( b, appMediator ) );
        
        
        menu.addSeparator();//-----------------------------------------------------
        // Two kilometre-post cross-section actions close the menu.
        menu.add( new CSVKirometerPostToCrossSection0Action( b, appMediator ) );
        menu.add( new CSVKirometerPostToCrossSection1Action( b, appMediator ) );
        // Fourth menu; this purpose leaves the bar at 11 menus.
        menuBar.add( menu );  

        
        
    }
    
    
    //========================================================
    /**
     * EsriAsciiラスター
     */
    private void add0038_EsriAsciiRaster( JMenuBar menuBar, boolean bWelratroSystem ){

        // Follows the same pattern as add0038_Las, with three EsriASCII raster menus: conversion
        // into raster, conversion from raster, and reference. b again ends equal to
        // bWelratroSystem and selects the same title prefix. The trace is written only when it is
        // true.
        boolean b = false;
        // The trace is written only when the flag is true; the menus do not depend on it.
        if(bWelratroSystem) {
            Chk.wrt("LandMenuBarSE_0::add0038_EsriAsciiRaster examplesystems20041022 is true");
            b = true;
        }
        
        String sCode = "";
        if( b ){
            sCode = "＋";
        }else{
            sCode = "￤";
        }

        JMenu menu = null;
        //-------------------------------------------------
        menu = new JMenu( sCode + "EsriASCIIラスターへ変換" );
        // Two elevation-model converters and a CSV grid converter produce .asc files.
        menu.add( new FGDDem2BlEsriAscii0Action( b, appMediator ) );
        menu.add( new FGDDem2XyEsriAscii0Action( b, appMediator ) );
        menu.add( new CSVGridToEsriAscii0Action( b, appMediator ) );
        menuBar.add( menu );

        //-------------------------------------------------
        menu = new JMenu( sCode + "EsriASCIIラスターから変換" );
        menu.add( new LEMConvertFromEsriAsciiAction( b, appMediator ) );
        menu.add( new TXTEsriAsciiRasterToShp0Action( b, appMediator ) );
        menuBar.add( menu );
        //-------------------------------------------------
        menu = new JMenu( sCode + "EsriASCIIラスターを参照" );
        menu.add( new TXTEsriAsciiRasterToSection0Action( b, appMediator ) );
        menu.add( new TXTEsriAsciiRasterToShp1Action( b, appMediator ) );    
        // Third menu; this purpose leaves 10 menus.
        menuBar.add( menu );
    

    }
    
    //========================================================
    /**
     * PLY
     */
    private void add0038_Ply( JMenuBar menuBar, boolean bWelratroSystem ){

        // Same pattern as the two methods above: b copies the flag, and the trace is written only
        // when it is true.
        boolean b = false;
        if(bWelratroSystem) {
            Chk.wrt("LandMenuBarSE_0::add0038_Ply examplesystems20041022 is true");
            b = true;
        }
        
        String sCode = "";
        if( b ){
            sCode = "＋";
        }else{
            sCode = "￤";
        }
        JMenu menu = null;
        //-------------------------------------------------
        menu = new JMenu( sCode + "PLYからPLY" );
        menu.add( new PLYCorrectCoord0Action( b, appMediator ) );
        menu.add( new PLYCorrectCoord1Action( b, appMediator ) );
        menuBar.add( menu );
        //-------------------------------------------------
        menu = new JMenu( sCode + "PLYから変換" );
        menu.add( new PLYConvertToLas0Action( b, appMediator ) );
        // Second menu; the bar ends at 9.
        menuBar.add( menu );
        
        
    }
    
    //========================================================

    private void add0039_Csv(JMenuBar menuBar, boolean developing) {
        // bDeveloping is a plain copy of developing and sets both the mark and the flag passed to
        // most actions.
        boolean bDeveloping = false;
        if (developing) {
            bDeveloping = true;
        }
        String markHead;
        if (bDeveloping) {
            markHead = "＋";
        } else {
            markHead = "￤";
        }
        // First of eleven menus, all titled with the same mark.
        JMenu menuCsvHenkan = new JMenu(markHead + "CSVへ変換");
        menuCsvHenkan.add(new TINTxtToGridTxt0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成",
                bDeveloping,appMediator));
        menuCsvHenkan.add(new LEMConvertFromEsriAsciiAction(bDeveloping,appMediator));
        // LEMConvertToCsvAction takes a literal true as a second argument besides the flag.
        menuCsvHenkan.add(new LEMConvertToCsvAction(bDeveloping,true,appMediator));
        menuCsvHenkan.add(new LASConvertToCsvGridAction("LASをCSVに変換(グリッド)",
                bDeveloping,appMediator));
        menuCsvHenkan.add(new SHPShpToCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new SHPShpToCsv1Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new ImageExif2CsvAction(bDeveloping,appMediator));
        menuCsvHenkan.add(new DXFToLitchiCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new LASConvertToTxtIdXyzPlus0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new TXTToCsv00Action(bDeveloping,appMediator));
        menuBar.add(menuCsvHenkan);

        JMenu menuHenkan = new JMenu(markHead + "座標変換");
        menuHenkan.add(new CSVToTranslateCsv0Action(bDeveloping,appMediator));
        menuHenkan.add(new CSVTransform0Action(bDeveloping,appMediator));
        menuHenkan.addSeparator();
        menuHenkan.add(new CSVTransformToBl0Action(bDeveloping,appMediator));
        menuHenkan.add(new CSVTransformFromBl0Action(bDeveloping,appMediator));
        menuHenkan.add(new CSVGridXyToBl0Action(bDeveloping,appMediator));
        menuBar.add(menuHenkan);

        JMenu menuFilter = new JMenu(markHead + "簡易フィルタリング");
        // CSVToFilteringCsv0Action takes its title first; add0060_LaserDifference builds the same
        // class with another title.
        menuFilter.add(new CSVToFilteringCsv0Action("簡易フィルタリング",bDeveloping,appMediator));
        menuFilter.add(new CSVToFilteringCsv1Action(bDeveloping,appMediator));
        menuFilter.add(new CSVFilteringNoise0Action(bDeveloping,appMediator));
        menuFilter.add(new CSVFilteringNoise1Action(bDeveloping,appMediator));
        menuFilter.add(new CSVConvertToTiffElev0Action(bDeveloping,appMediator));
        menuBar.add(menuFilter);

        JMenu menuCalcLack = new JMenu(markHead + "欠測率");
        menuCalcLack.add(new DEMCalcLackAction(bDeveloping,appMediator));
        // These three take no flag.
        menuCalcLack.add(new DEMCalcLack2Action(appMediator));
        menuCalcLack.add(new LaserLackRegionAction(appMediator));
        menuCalcLack.add(new LaserDensityAction(appMediator));
        menuCalcLack.addSeparator();
        menuCalcLack.add(new LODConvertPoint2SimAction(bDeveloping,appMediator));
        menuBar.add(menuCalcLack);

        // This menu and the PatchJGD menu of add0032_Shp both build SHPPatchJgdToSampling0Action
        // and CSVCsvToCsvPatchJgdAction, as separate objects.
        JMenu menuCakeConvert = new JMenu(markHead + "PatchJGD");
        menuCakeConvert.add(new CSVPatchJgdTo0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVPatchJgdFrom0Action(bDeveloping,appMediator));
        menuCakeConvert.addSeparator();
        menuCakeConvert.add(new SHPPatchJgdToSampling0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVCsvToCsvPatchJgdAction(bDeveloping,appMediator));
        menuCakeConvert.addSeparator();
        menuCakeConvert.add(new CSVPatchJgdToSampling0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVPatchJgdTransform0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVPatchJgdTransform1Action(bDeveloping,appMediator));
        menuBar.add(menuCakeConvert);

        JMenu menuUTM = new JMenu(markHead + "UTM");
        // The two tsunami CSV actions take no flag; the UTM LAS transform does.
        menuUTM.add(new DEMTsunamiCsv2CsvAction(appMediator));
        menuUTM.add(new DEMTsunamiCsv2CsvReverseAction(appMediator));
        menuUTM.addSeparator();
        menuUTM.add(new LASTransformXyUtm0Action(bDeveloping,appMediator));
        menuBar.add(menuUTM);

        // The largest menu in this tail, split by separators into grid and sheet tools, merges and
        // cleanup, coordinate rewrites with file copies, and images.
        JMenu menuCsv2Csv = new JMenu(markHead + "CSVからCSV");
        menuCsv2Csv.add(new DEMGroundToGridAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMGroundToGridTxt0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMGroundToGridTxt1Action(bDeveloping,appMediator));
        // DEMRecoverPulseNumberAction and DEMDiffElevFromDemAction in this menu take no flag.
        menuCsv2Csv.add(new DEMRecoverPulseNumberAction(appMediator));
        menuCsv2Csv.add(new CSVToSheetCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVToSheetCsv1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToPartCsvAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToPartCsv2Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new TXTToOneFile0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVGridToAltitudeDifference0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMDiffElevFromDemAction(appMediator));
        menuCsv2Csv.add(new CSVCsvToPolygonShp0Action(bDeveloping,appMediator));
        menuCsv2Csv.addSeparator();
        menuCsv2Csv.add(new CSVCsvToCsv2Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToMergeCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv3Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new FGDDemMergeToCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVDeleteSameXyzAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToComplementCsvAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToRoughCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.addSeparator();
        menuCsv2Csv.add(new CSVCsvToCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv4Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv5Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsvOrder0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVChangeElevation0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVSheetUpdateElev0Action(bDeveloping,appMediator));
        // Copy actions are resolved from ixdefen.main itself, which is why they have no import
        // of their own.
        menuCsv2Csv.add(new CopyFileSheet0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileSheet2Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileName0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileName1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileToLowercase0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileToZeroFive0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileAppendPostfix0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileThinOut0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileOverwriteNewer0Action(bDeveloping,appMediator));
        menuCsv2Csv.addSeparator();
        menuCsv2Csv.add(new CSVToImage01Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVAddRgbFromOrtho0Action(bDeveloping,appMediator));
        // Seventh menu of the eleven.
        menuBar.add(menuCsv2Csv);

        // nopResult is the inverse of bDeveloping: with the flag true these two actions get false,
        // and with it false they get true.
        boolean nopResult = (bDeveloping == false);
        JMenu menuCsvHenkan2 = new JMenu(markHead + "CSVから変換");
        menuCsvHenkan2.add(new CSVToSheetInfo0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTToMissingData0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new DEMToKmlBox0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new DEMToBoundaryPolygonAction(bDeveloping,appMediator));
        menuCsvHenkan2.addSeparator();
        menuCsvHenkan2.add(new CSVGridToTifElev0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToTinTxt0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToContour0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToContour1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToAltitudeDifference0Action(bDeveloping,appMediator));
        // One of the two actions given nopResult instead of bDeveloping.
        menuCsvHenkan2.add(new DEMGridTxt2GridLemAction(nopResult,appMediator));
        menuCsvHenkan2.addSeparator();
        menuCsvHenkan2.add(new CSVToTinTxt0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToSheetTin0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToTinTxt1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new GC6ConvertFromCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new GC6ConvertFromCsv1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToImage00Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToImage01Action(bDeveloping,appMediator));
        menuCsvHenkan2.addSeparator();
        menuCsvHenkan2.add(new LASConvertFromCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new LASConvertFromCsv1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToDxf0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp2Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp3Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPolygonShp1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPolygonShp2Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTEsriAsciiRasterToShp0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTEsriAsciiRasterToShp1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToEsriAscii0Action(bDeveloping,appMediator));
        // The other action given nopResult.
        menuCsvHenkan2.add(new LEMConvertFromCsvGridAction(nopResult,appMediator));
        menuCsvHenkan2.add(new CSVConvertToTiffElev0Action(bDeveloping,appMediator));
        // Built with a literal true, as in add0032_Shp.
        menuCsvHenkan2.add(new SHPPolygonFromPlgCsvAction(true,appMediator));
        menuCsvHenkan2.add(new Point2DemAction(bDeveloping,appMediator));
        menuCsvHenkan2.add(new FGDDem2DldXmlAction(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTListupInformation0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTListupInformation1Action(bDeveloping,appMediator));
        menuBar.add(menuCsvHenkan2);

        JMenu menuHikaku = new JMenu(markHead + "比較");
        menuHikaku.add(new TXTCompareToTxtAction(bDeveloping,appMediator));
        menuHikaku.add(new CSVCompareToCsv0Action(bDeveloping,appMediator));
        menuBar.add(menuHikaku);

        JMenu menuTani = new JMenu(markHead + "谷と流域");
        menuTani.add(new DEMToFlowingDown1Action(bDeveloping,appMediator));
        menuTani.add(new DEMToFlowingDownPolyline0Action(bDeveloping,appMediator));
        menuTani.add(new DEMToFlowingDown2Action(bDeveloping,appMediator));
        menuTani.add(new DEMToFlowingDown3Action(bDeveloping,appMediator));
        menuTani.addSeparator();
        menuTani.add(new DEMToMountainRidge0Action(bDeveloping,appMediator));
        menuTani.add(new FGDDem2XyMountainRidgeAction(bDeveloping,appMediator));
        menuBar.add(menuTani);

        JMenu menuSonota = new JMenu(markHead + "その他");
        menuSonota.add(new TXTEsriAsciiRasterToSection0Action(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new LASGetNearistPoint0Action(bDeveloping,appMediator));
        menuSonota.add(new LASGetHighestPoint0Action(bDeveloping,appMediator));
        menuSonota.add(new LASGetAltitudeDifference0Action(bDeveloping,appMediator));
        menuSonota.add(new ImageExifAddBl0Action(bDeveloping,appMediator));
        menuSonota.add(new ImageExifAddBl1Action(bDeveloping,appMediator));
        // Eleventh menu; this purpose leaves 18 menus on the bar.
        menuBar.add(menuSonota);
    }

    private void add0039_Dm(JMenuBar menuBar, boolean developing) {
        // Same copy-and-mark pattern; this purpose adds one menu only.
        boolean bDeveloping = false;
        if (developing) {
            bDeveloping = true;
        }
        String markHead;
        if (bDeveloping) {
            markHead = "＋";
        } else {
            markHead = "￤";
        }
        // The single その他 menu: DM checks, a parameter file inverter, a text comparer, the DM
        // listers and a folder-to-TIN action.
        JMenu menuSonota = new JMenu(markHead + "その他");
        menuSonota.add(new DMElementGroupHeaderRecord0Action(bDeveloping,appMediator));
        menuSonota.add(new DMFigureKindCheck0Action(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new ParToInversePar0Action(bDeveloping,appMediator));
        menuSonota.add(new TXTCompareToTxtAction(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new DMListupInformation0Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation1Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation2Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation3Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation4Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation5Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformationE6Action(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new DMFromFolderToTin2Action(bDeveloping,appMediator));
        // After this the bar holds 8 menus.
        menuBar.add(menuSonota);
    }

    //================================================================================
    // 00039 CityGML用
    //================================================================================

	private void add0039_CityGML(JMenuBar jmMenuBar, boolean flg実装) {
		// 使用可 copies flg実装 and is passed to every flagged action here; str実装 is its mark.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		// The preprocessing menu holds two actions that the DM and shapefile tails also build.
		JMenu jmTool = new JMenu(str実装 + "前処理");
		jmTool.add(new DMToShpPlateau0Action(使用可, appMediator));
		jmTool.add(new SHPAddFieldPlateau0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		// The checks mirror those in the 顧客J1 menu of add0030_Misc, with XMLCheckCodeSpace0Action
		// added.
		jmTool = new JMenu(str実装 + "検査");
		jmTool.add(new JPGISCheckValidity1Action(使用可, appMediator));
		jmTool.add(new XMLCheckCodeSpace0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new CityGmlCheckBoundedBy0Action(使用可, appMediator));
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
		jmTool.add(new XMLCheckSecondRow0Action(使用可, appMediator));
		// Fourth menu; the bar ends at 11.
		jmMenuBar.add(jmTool);
	}

    //================================================================================
    // 00039 KML用
    //================================================================================

	private void add0039_Kml(JMenuBar jmMenuBar, boolean flg実装) {
		// Same pattern as add0039_CityGML: 使用可 copies the flag and str実装 is its mark.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		JMenu jmTool = new JMenu(str実装 + "KML・KMZへ変換");
		// The two refer-point savers take no flag; the view menu builds its own pair of the same
		// classes.
		jmTool.add(new KMLSaveReferPointKmlAction(appMediator));
		jmTool.add(new KMLSaveReferPointKml2Action(appMediator));
		jmTool.addSeparator();
		jmTool.add(new JPGISMinjiXmlToKml0Action(使用可, appMediator));
		jmTool.add(new KMLFromSim0Action(使用可, appMediator));
		jmTool.add(new KMLFromShp0Action(使用可, appMediator));
		jmTool.add(new KMLFromShp1Action(使用可, appMediator));
		jmTool.add(new KMLFromDxf0Action(使用可, appMediator));
		jmTool.add(new KMLFromDm0Action(使用可, appMediator));
		jmTool.add(new KMLFromNif0Action(使用可, appMediator));
		jmTool.add(new KMLFromTinTxt0Action(使用可, appMediator));
		jmTool.add(new KMLFromWorldFile0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "KML・KMZからKML・KMZ");
		jmTool.add(new KMLFromKmz0Action(使用可, appMediator));
		jmTool.add(new KMLToKmz0Action(使用可, appMediator));
		jmTool.add(new KMLToKmlOneFile0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new KMLToKml3D0Action(使用可, appMediator));
		// Second menu; 9 in all.
		jmMenuBar.add(jmTool);
	}

    //================================================================================
    // 00039 XML用
    //================================================================================

	private void add0039_Xml(JMenuBar jmMenuBar, boolean flg実装) {
		// Same copy-and-mark pattern.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		JMenu jmTool = new JMenu(str実装 + "検査");
		// JPGISCheckValidity0Action takes a title and no flag.
		jmTool.add(new JPGISCheckValidity0Action("XML妥当性検査", appMediator));
		jmTool.add(new JPGISCheckValidity1Action(使用可, appMediator));
		jmTool.add(new XMLCheckCodeSpace0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new XMLCheckSecondRow0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "XMLへ変換");
		jmTool.add(new FGDDem2DldXmlAction(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new EDEMConvertToXml0Action(使用可, appMediator));
		jmTool.addSeparator();
		jmTool.add(new ImageTifToTagXmlAction(使用可, appMediator));
		jmTool.add(new JPGToTagXml0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "XMLから変換");
		// FGDDiffXmlAction and JPGISXmlToZip0Action take no flag.
		jmTool.add(new FGDDiffXmlAction(appMediator));
		jmTool.add(new JPGISXmlToZip0Action(appMediator));
		jmTool.add(new XMLListupFileSize0Action(使用可, appMediator));
		// Third menu; 10 in all.
		jmMenuBar.add(jmTool);
	}
	
    //================================================================================
    // 00040 TIN用
    //================================================================================

	private void add0040_Tin(JMenuBar jmMenuBar, boolean flg実装) {
		// Same copy-and-mark pattern.
		boolean 使用可 = false;
		if (flg実装) {
			使用可 = true;
		}
		String str実装 = (使用可) ? "＋" : "￤";

		JMenu jmTool = new JMenu(str実装 + "TINへ変換");
		// The tile converter and its separator are added only with the newer Java; otherwise the
		// menu starts with the elevation-model converter.
		if (RunEnvironment.isJavaVersionOver8()) {
			jmTool.add(new GSITileElevToTinTxt0Action("地理院標高タイルからTIN(.txt)作成", 使用可, appMediator));
			jmTool.addSeparator();
		}
		jmTool.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", 使用可, appMediator));
		jmTool.add(new FGDDem2XyTin2Action(使用可, appMediator));
		jmTool.add(new DXFCreateTinLayerAction(使用可, appMediator));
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
		// LEMLemToTinAction takes no flag.
		jmTool.add(new LEMLemToTinAction(appMediator));
		jmTool.add(new SIMToTin0Action(使用可, appMediator));
		jmMenuBar.add(jmTool);

		jmTool = new JMenu(str実装 + "TINからTIN");
		// The first TIN-to-TIN action takes no flag; the rest do.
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
		// TINClassCodeAction takes no flag; TINLayeredConfirmAction takes a title.
		jmTool.add(new TINClassCodeAction(appMediator));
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
		// Second menu of five.
		jmMenuBar.add(jmTool);

        // Created with the no-argument constructor and titled by setText; the result is the same
        // as passing the title to the constructor.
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
		// A second TINLayeredConfirmAction in this method, in a different menu; each is its own
		// object.
		jmTool.add(new TINLayeredConfirmAction("コード付きTIN確認", appMediator));
		jmTool.add(new TINTxt2PointTxtAction(appMediator));
		jmTool.addSeparator();
		jmTool.add(new TINAnticipatedInundation0Action(使用可, appMediator));
		// SHPCountOverlapElem0Action takes its title first; add0032_Shp builds the same class with
		// a different title.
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
		// DemSaveDemAction takes no flag.
		jmTool.add(new DemSaveDemAction(appMediator));
		// Fifth menu; the bar ends at 12.
		jmMenuBar.add(jmTool);
	}

  /**
   * Add menu "画像へ変換".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0045_Image(JMenuBar menuBar, boolean controlCode) {
    // f copies controlCode and is passed to every flagged action here.
    boolean f = false;
    String se = "-";
    if (controlCode) {
      f = true;
    }

    // One of two escaped mark characters is chosen from f; the initial "-" never reaches a title
    // because both branches overwrite it.
    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 画像へ変換
    JMenu menu045 = new JMenu(se + "画像へ変換");
    menu045.add(new TINToImage0Action(f, appMediator));
    menu045.add(new TINDivideByAltitudeAction(f, appMediator));
    menu045.add(new FGDDem2BlImage0Action(f, appMediator));
    menu045.add(new DXFToImage0Action(f, appMediator));
    menu045.add(new DXFToImage1Action(f, appMediator));
    menu045.add(new DXFToImage2Action(f, appMediator));
    menu045.add(new LEMDiffFromLemToImageAction(f, appMediator));
    menu045.add(new DEMLemToImageAction(f, appMediator));
    menu045.add(new CSVToImage00Action(f, appMediator));
    menu045.add(new CSVToImage01Action(f, appMediator));
    menu045.add(new LASToImage00Action(f, appMediator));
    menu045.add(new LASToImage01Action(f, appMediator));
    menu045.add(new LASToImage04Action("LASからRGBのオルソ画像作成(ファイル別)", f, appMediator));
    menu045.add(new LASToImage02Action(f, appMediator));
    menu045.add(new LASToImage03Action(f, appMediator));
    menu045.add(new LASToGeometryNet0Action(f, appMediator));
    menu045.add(new LASToVisibleRange0Action(f, appMediator));
    menu045.add(new LASToVisibleRange1Action(f, appMediator));
    menu045.add(new LASToVisibleRange2Action(f, appMediator));
    menu045.add(new TIFFElevToTiltAngle0Action(f, appMediator));
    menu045.addSeparator();
    menu045.add(new DEMToFlowingDown1Action(f, appMediator));
    menu045.add(new DEMToMountainRidge0Action(f, appMediator));
    menu045.addSeparator();
    menu045.add(new LineOfSight2Action(f, appMediator));
    menu045.add(new SHPFieldValueToImage0Action(f, appMediator));
    menu045.add(new ImageFromMp4Action(f, appMediator));
    // First of five menus.
    menuBar.add(menu045);

    // 画像から画像
    JMenu menuImageToImage = new JMenu(se + "画像から画像");
    menuImageToImage.add(new ImageSplitToSheetAction(f, appMediator));
    menuImageToImage.add(new ImageToOneFile0Action(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImageAction(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImage0Action(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImage1Action(f, appMediator));
    menuImageToImage.add(new ImageToPowerLineImage2Action(f, appMediator));
    menuImageToImage.add(new ImageOrthoAndPolygon0Action(f, appMediator));
    menuImageToImage.add(new ImageTransformXyToBl0Action(f, appMediator));
    menuImageToImage.add(new ImageTransformBlToXy0Action(f, appMediator));
    // The edge detector and the image processor take no flag.
    menuImageToImage.add(new ImageDetectEdgeAction(appMediator));
    menuImageToImage.add(new ImageProcess0Action(appMediator));
    menuImageToImage.add(new JPGPhotoClipping0Action(f, appMediator));
    menuImageToImage.add(new BMPPhotoClipping0Action(f, appMediator));
    menuImageToImage.add(new ImageExifAddBl0Action(f, appMediator));
    menuImageToImage.add(new ImageExifAddBl1Action(f, appMediator));
    menuImageToImage.addSeparator();
    menuImageToImage.add(new CopyFileThinOut0Action(f, appMediator));
    menuBar.add(menuImageToImage);

    // 画像から変換
    JMenu menuImageConvert = new JMenu(se + "画像から変換");
    menuImageConvert.add(new ImageExif2CsvAction(f, appMediator));
    menuImageConvert.add(new ImageExifToShp0Action(f, appMediator));
    menuImageConvert.add(new ImageExifToShp1Action(f, appMediator));
    menuImageConvert.add(new LineOfSight1Action(f, appMediator));
    menuImageConvert.add(new ImageTifToTagXmlAction(f, appMediator));
    menuImageConvert.add(new JPGToTagXml0Action(f, appMediator));
    menuImageConvert.add(new JPGExifToKml0Action(f, appMediator));
    menuImageConvert.add(new ImageToVideo0Action(f, appMediator));
    menuImageConvert.addSeparator();
    menuImageConvert.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", f, appMediator));
    menuImageConvert.add(new ImageGeoTiff2PolygonFileAction(f, appMediator));
    menuImageConvert.addSeparator();
    menuImageConvert.add(new ImageGeoTiffToPolygon0Action(f, appMediator));
    menuImageConvert.add(new ImageGeoTiffToPolygon2Action(f, appMediator));
    menuBar.add(menuImageConvert);

    // 画像を参照
    JMenu menuImageRef = new JMenu(se + "画像を参照");
    // The image reference menu includes a LAS-from-CSV converter alongside the ortho colour
    // actions.
    menuImageRef.add(new LASConvertFromCsv0Action(f, appMediator));
    menuImageRef.add(new LASSetColorFromOrtho0Action(f, appMediator));
    menuImageRef.add(new CSVAddRgbFromOrtho0Action(f, appMediator));
    menuImageRef.add(new KMLFromWorldFile0Action(f, appMediator));
    menuBar.add(menuImageRef);

    // その他
    JMenu menuImageOther = new JMenu(se + "その他");
    menuImageOther.add(new ImageWorldFile0Action(f, appMediator));
    // Fifth menu; this purpose leaves 12 menus.
    menuBar.add(menuImageOther);
  }

  /**
   * Add menu "点のCSVへ変換" and the TIN menus.
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0055(JMenuBar menuBar, boolean controlCode) {
    // controlCode only sets f before f is overwritten below, so the flag passed in by
    // processMenuChanged1 does not change these menus.
    boolean f = false;
    String se = "-";
    if (controlCode) {
      f = true;
    }

    // the option alone decides the state of these menus
    f = false;
    // Both branches below replace this "-".
    se = "-";
    // hasOption(44, 16) alone decides: with it true every menu here gets the ＋ escape and every
    // action true, otherwise the other escape and false, whatever controlCode was.
    // processMenuChanged1 reaches this method through the name LASから縦横断取得.
    if (OptOpt.hasOption(44, 16)) {
      f = true;
      se = "\uff0b";
    }
    else {
      f = false;
      se = "\uffe4";
    }

    // 点のCSVへ変換
    JMenu menuCsv = new JMenu(se + "点のCSVへ変換");
    menuCsv.add(new LASConvertToCsvAction(f, appMediator));
    menuCsv.addSeparator();
    menuCsv.add(new CSVToFilteringCsv0Action("簡易フィルタリング", f, appMediator));
    menuCsv.add(new CSVToFilteringCsv1Action(f, appMediator));
    menuCsv.add(new CSVCsvToCsv1Action(f, appMediator));
    menuCsv.addSeparator();
    menuCsv.add(new ImageTransformBlToXy0Action(f, appMediator));
    menuBar.add(menuCsv);

    // TIN作成
    JMenu menuTinCreate = new JMenu(se + "TIN作成");
    // FGDDemDiffToTinTxtAction takes its title first; add0058_FGD_M builds it with the same title.
    menuTinCreate.add(new DEMToSectionTin0Action(f, appMediator));
    menuTinCreate.add(new FGDDemDiffToTinTxtAction("数値標高モデルでTIN(.txt)チェック", f, appMediator));
    menuBar.add(menuTinCreate);

    // 縦横断取得
    JMenu menuSection = new JMenu(se + "縦横断取得");
    menuSection.add(new DXFSectionFromTin0Action(f, appMediator));
    menuBar.add(menuSection);

    // TIN(.txt)から変換
    JMenu menuFromTin = new JMenu(se + "TIN(.txt)から変換");
    menuFromTin.add(new LaserTinToContourAction(f, appMediator));
    menuFromTin.add(new TINTxtToGridTxt0Action(f, appMediator));
    // Fourth menu; this purpose leaves 11 menus.
    menuBar.add(menuFromTin);
  }

  /**
   * Add menu "E-DEM".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0049_EDEM(JMenuBar menuBar, boolean controlCode) {
    // f follows controlCode alone; unlike add0050_LandXML, no option is consulted.
    boolean f = false;
    String se = "-";
    if (controlCode) {
      // A trace line only; it does not change the menus.
      Chk.wrt("LandMenuBarSE_0::add0049_EDEM devuser20041022 is true");
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // E-DEM
    JMenu menuEdem = new JMenu(se + "E-DEM");

    // A help item whose listener opens a document by fixed key; Lang.select picks its title at
    // build time.
    JMenuItem menuItemUserHelp = new JMenuItem(Lang.select("E-DEM等の対応のpdf表示", "update..."));
    menuItemUserHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DialogHelp.processHelp("WelraTro_process_008_E-DEM");
      }
    });
    menuEdem.add(menuItemUserHelp);
    menuEdem.addSeparator();

    // Separators split the E-DEM menu into colouring, ground classification, point cloud to TIN,
    // point cloud to raster, conversions into E-DEM, openers, conversions out and batch.
    menuEdem.add(new LASSetColorFromOrtho0Action(f, appMediator));
    menuEdem.addSeparator();
    menuEdem.add(new LASOriginalGroundOther0Action(f, appMediator));
    menuEdem.addSeparator();
    // 点群からTINへ
    menuEdem.add(new LASToSheetTin0Action(f, appMediator));
    menuEdem.add(new LASChangeElevationOnTin0Action(f, appMediator));
    menuEdem.addSeparator();
    // 点群からラスタデータへ
    menuEdem.add(new LASToThirdMesh0Action(f, appMediator));
    menuEdem.add(new EDEMConvertToShp2Action(f, appMediator));
    menuEdem.addSeparator();
    menuEdem.add(new EDEMConvertFromLem0Action(f, appMediator));
    menuEdem.add(new EDEMConvertFromTxt0Action(f, appMediator));
    menuEdem.addSeparator();
    // The two E-DEM openers take titles and no flag.
    menuEdem.add(new EDEMOpenToShp0Action("開く E-DEM(.edem)shp", appMediator));
    menuEdem.add(new EDEMOpenToDem0Action("開く E-DEM(.edem)dem", appMediator));

    menuEdem.addSeparator();
    menuEdem.add(new EDEMConvertToXml0Action(f, appMediator));
    menuEdem.add(new EDEMConvertToShp0Action(f, appMediator));
    menuEdem.add(new EDEMConvertToShp1Action(f, appMediator));
    menuEdem.addSeparator();
    // BatchProcess0Action takes a title and f.
    menuEdem.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", f, appMediator));
    menuBar.add(menuEdem);

    // 関連
    JMenu menuRelated = new JMenu(se + "関連");
    menuRelated.add(new SHPSeparateByRecordValue0Action(f, appMediator));
    menuRelated.add(new LASChangePointRecord0Action(f, appMediator));
    // Second menu; the bar ends at 9.
    menuBar.add(menuRelated);
  }

  /**
   * Add menu "地形のLandXML作成".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0050_LandXML(JMenuBar menuBar, boolean controlCode) {
    // f turns on when hasOption(44, 32) is true or controlCode is true; either alone is enough.
    // Example: option off and controlCode true gives the ＋ escape and true; both false gives the
    // other escape and false.
    boolean f = false;
    String se = "-";

    if (OptOpt.hasOption(44, 32)) {
      f = true;
    }
    if (controlCode) {
      // A trace line written only when controlCode is true.
      Chk.wrt("LandMenuBarSE_0::add0050_LandXML devuser20041022 is true");
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 地形のLandXML作成
    JMenu menuLandXml = new JMenu(se + "地形のLandXML作成");
    // Pairs of to and from converters for TIN, grid, CgPoints and contours, separated.
    menuLandXml.add(new TINTxtToLandXml0Action(f, appMediator));
    menuLandXml.add(new TINTxtFromLandXml0Action(f, appMediator));
    menuLandXml.addSeparator();
    menuLandXml.add(new CSVCsvToLandXmlGrid0Action(f, appMediator));
    menuLandXml.add(new LandXmlGridToCsv0Action(f, appMediator));
    menuLandXml.addSeparator();
    menuLandXml.add(new CSVCsvToLandXmlCgPoint0Action(f, appMediator));
    menuLandXml.add(new LandXmlCgPointToCsv0Action(f, appMediator));
    menuLandXml.addSeparator();
    menuLandXml.add(new LandXmlContourFromDxf0Action(f, appMediator));
    menuLandXml.add(new LandXmlContourToDxf0Action(f, appMediator));
    // Single menu; the bar ends at 8.
    menuBar.add(menuLandXml);
  }

  /**
   * Add menu "等高線作成".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0051_CreateContour(JMenuBar menuBar, boolean controlCode) {
    // f copies controlCode and picks one of the two escaped marks.
    boolean f = false;
    String se = "-";
    if (controlCode) {
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 等高線作成
    JMenu menuContour = new JMenu(se + "等高線作成");
    menuContour.add(new LaserTinToContourAction(f, appMediator));
    menuContour.add(new TINTxtToContour2Action(f, appMediator));
    menuContour.add(new TINTxtToContour1Action(f, appMediator));
    menuContour.addSeparator();
    menuContour.add(new CSVGridToContour0Action(f, appMediator));
    menuContour.add(new CSVGridToContour1Action(f, appMediator));
    // The title here differs from the one add0058_FGD_M gives the same class.
    menuContour.add(new FGDDem2XyContourAction("基盤地図情報の数値標高モデルから等高線作成", f, appMediator));
    menuContour.add(new TIFFElevToContour0Action(f, appMediator));

    menuBar.add(menuContour);

    JMenu menuContour2 = new JMenu(se + "その他");

    menuContour2.add(new DXFApproximatePolyline2Action(f, appMediator));
    menuContour2.add(new DXFToImage2Action(f, appMediator));

    // Second menu; 9 in all.
    menuBar.add(menuContour2);
  }

  /**
   * Add menu "標高差・ヒートマップ".
   * @param menuBar menu bar
   * @param controlCode control code
   */
  private void add0052_HeatMap(JMenuBar menuBar, boolean controlCode) {
    // Same pattern: f copies controlCode.
    boolean f = false;
    String se = "-";

    if (controlCode) {
      f = true;
    }

    if (f) {
      se = "\uff0b";
    }
    else {
      se = "\uffe4";
    }

    // 標高差・ヒートマップ
    JMenu menu = new JMenu(se + "標高差・ヒートマップ");
    menu.add(new CSVGridToAltitudeDifference0Action(f, appMediator));
    menu.add(new TIFFElevAltitudeDifference0Action(f, appMediator));
    menu.add(new TIFFElevAltitudeDifference1Action(f, appMediator));
    menu.add(new TIFFElevToEmbankment0Action(f, appMediator));
    menu.addSeparator();
    menu.add(new CSVToImage01Action(f, appMediator));
    // DEMDiffElevFromDemAction takes no flag.
    menu.add(new DEMDiffElevFromDemAction(appMediator));
    menu.addSeparator();
    menu.add(new TINAnticipatedInundation0Action(f, appMediator));
    menu.add(new SHPCountOverlapElem0Action("浸水建物をカウント", f, appMediator));
    menu.addSeparator();
    menu.add(new TINTxtToDiffTxt1Action(f, appMediator));
    menu.add(new TINTxtToDiffTxt2Action(f, appMediator));
    menu.add(new TINTxtToDiffTxt0Action(f, appMediator));
    // Single menu; 8 in all.
    menuBar.add(menu);
  }

    //TIFF(標高)へ変換
    private void add0053_TiffElev(JMenuBar menuBar, boolean flagOnly)
    {
        // debugFlag copies flagOnly and sets both the mark and every action's flag.
        boolean debugFlag = false;
        if(flagOnly) debugFlag = true;

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //TIFF(標高)へ変換
        JMenu m = new JMenu(subTitle + "TIFF(標高)へ変換");
        {
            // Each action is wrapped in a JMenuItem before being added. JMenuItem(Action) takes
            // its text, icon and enabled state from the action and follows later changes to them,
            // as JMenu.add(Action) also does; the blocks only scope the local mi.
            JMenuItem mi = new JMenuItem(new CSVGridToTifElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new LEMConvertToTifElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TINTxtToTifElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new FGDDem2BlTiffElevAction(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new FGDDem2BlTiffElev2Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new FGDDem2XyTiffElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            // The same class that add0038_Las and add0039_Csv build with a CSV grid title, here
            // titled for TIFF output.
            JMenuItem mi = new JMenuItem(new LASConvertToCsvGridAction("LASからTIFF(標高)", debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new LASConvertToTiffElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new CSVConvertToTiffElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new MEMToTiffElev0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            // A CSV-to-polygon action also sits in this TIFF menu.
            JMenuItem mi = new JMenuItem(new CSVCsvToPolygonShp0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevFromDmGrid0Action(debugFlag, appMediator));
            m.add(mi);
        }
        // First menu; TIFF-to-TIFF, conversions from TIFF and reference follow in that order,
        // whatever the variable names m3, m4 and m2 suggest.
        menuBar.add(m);

        //TIFF(標高)からTIFF(標高)
        JMenu m3 = new JMenu(subTitle + "TIFF(標高)からTIFF(標高)");
        {
            JMenuItem mi = new JMenuItem(new TIFFElevIntegrateToSheet0Action(debugFlag, appMediator));
            m3.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToOneFile0Action(debugFlag, appMediator));
            m3.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevAltitudeDifference0Action(debugFlag, appMediator));
            m3.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevAltitudeDifference1Action(debugFlag, appMediator));
            m3.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevPatchJgdTransform1Action(debugFlag, appMediator));
            m3.add(mi);
        }
        m3.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToTiffElev0Action(debugFlag, appMediator));
            m3.add(mi);
        }
        menuBar.add(m3);

        //TIFF(標高)から変換
        JMenu m4 = new JMenu(subTitle + "TIFF(標高)から変換");
        {
            JMenuItem mi = new JMenuItem(new TIFFElevCheckRange0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        m4.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageGeoTiff2PolygonFileAction(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToShp0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToLas0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToTin0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToContour0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToDmGrid0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToDmGrid1Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            // A GC5 creator from TIFF; add0080CreateCg5 builds the same class.
            JMenuItem mi = new JMenuItem(new GC5CreateFromTif2Action(debugFlag, appMediator));
            m4.add(mi);
        }
        m4.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToTiltAngle0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToDebrisFlow0Action(debugFlag, appMediator));
            m4.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToVisibleRange1Action(debugFlag, appMediator));
            m4.add(mi);
        }
        m4.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new ImageTifToTagXmlAction(debugFlag, appMediator));
            m4.add(mi);
        }
        menuBar.add(m4);

        //TIFF(標高)を参照
        JMenu m2 = new JMenu(subTitle + "TIFF(標高)を参照");
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToEmbankment0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToSection0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToSection1Action("TIFF(標高)から任意断面", debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToSection2Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevToSection3Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new DXFSectionFromTiffElev0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TIFFElevFallingWaterLine0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        m2.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new TIFFElevFromShpToCsv0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            // A KML-to-3D action; add0039_Kml builds the same class.
            JMenuItem mi = new JMenuItem(new KMLToKml3D0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        m2.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new SHPSlopePointFromTin0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new SHPSlopePointFromTin2Action(debugFlag, appMediator));
            m2.add(mi);
        }
        // Fourth menu; this purpose leaves 11 menus.
        menuBar.add(m2);

        return;
    }

    //BLからXY、XYからBLへ変換する
    private void add0054BlXy(JMenuBar menuBar, boolean flagOnly)
    {
        // Same copy-and-mark pattern as add0053_TiffElev.
        boolean debugFlag = false;
        if(flagOnly) debugFlag = true;

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //BLからXY変換
        JMenu m1 = new JMenu(subTitle + "BLからXY");
        {
            // The BL-to-XY menu holds point, Exif and image transforms.
            JMenuItem mi = new JMenuItem(new CSVCsvToPointShp0Action(debugFlag, appMediator));
            m1.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageExif2CsvAction(debugFlag, appMediator));
            m1.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageExifToShp0Action(debugFlag, appMediator));
            m1.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageExifToShp1Action(debugFlag, appMediator));
            m1.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", debugFlag, appMediator));
            m1.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageTransformXyToBl0Action(debugFlag, appMediator));
            m1.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new ImageTransformBlToXy0Action(debugFlag, appMediator));
            m1.add(mi);
        }
        menuBar.add(m1);

        //XYからBL変換
        JMenu m2 = new JMenu(subTitle + "XYからBL");
        {
            // SHPTransformBl2XyAction is built here and again in the combined menu below, as
            // separate objects.
            JMenuItem mi = new JMenuItem(new SHPTransformBl2XyAction("シェープ BL-XY,XY-BL変換", debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new CSVTransformToBl0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new CSVTransformFromBl0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new CSVGridXyToBl0Action(debugFlag, appMediator));
            m2.add(mi);
        }
        menuBar.add(m2);

        //BL-XY,XY-BL変換
        JMenu m0 = new JMenu(subTitle + "BL-XY,XY-BL変換");
        {
            JMenuItem mi = new JMenuItem(new SHPTransformBl2XyAction("シェープ BL-XY,XY-BL変換", debugFlag, appMediator));
            m0.add(mi);
        }
        {
            // The DXF transform takes only a title.
            JMenuItem mi = new JMenuItem(new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換", appMediator));
            m0.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new LASTransformXyBlAction(debugFlag, appMediator));
            m0.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new LASTransformXyUtm0Action(debugFlag, appMediator));
            m0.add(mi);
        }
        // Third menu; 10 in all.
        menuBar.add(m0);

        return;
    }

    //MinjiXMLへの対応
    private void add0056_MinjiXml(JMenuBar menuBar, boolean flagOnly)
    {
        // Same copy-and-mark pattern.
        boolean debugFlag = false;
        if(flagOnly) debugFlag = true;

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //前処理
        JMenu m0 = new JMenu(subTitle + "前処理");
        {
            // The preprocessing menu holds only the ZIP decoder.
            JMenuItem mi = new JMenuItem(new ZIPDecode0Action(debugFlag, appMediator));
            m0.add(mi);
        }
        menuBar.add(m0);

        //地図XMLから変換
        JMenu m = new JMenu(subTitle + "地図XMLから変換");
        {
            JMenuItem mi = new JMenuItem(new JPGISMinjiXmlToKml0Action(debugFlag, appMediator));
            m.add(mi);
        }
        m.addSeparator();
        {
            JMenuItem mi = new JMenuItem(new SIMFromMinjiXml0Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new JPGISMinjiXmlToSimAction(debugFlag, appMediator));
            m.add(mi);
        }
        {
            // The shapefile converter takes a title and no flag, as the CSV converter below takes
            // no flag either.
            JMenuItem mi = new JMenuItem(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new JPGISMinjiXmlToShp1Action(debugFlag, appMediator));
            m.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new JPGISMinjiXmlToCsvAction(appMediator));
            m.add(mi);
        }
        menuBar.add(m);

        //地図XMLへ変換
        JMenu mE = new JMenu(subTitle + "地図XMへ変換");
        {
            // The one conversion into map XML, from shapefile.
            JMenuItem mi = new JMenuItem(new JPGISMinjiXmlFromShp0Action(debugFlag, appMediator));
            mE.add(mi);
        }
        menuBar.add(mE);

        //ヘルプ
        JMenu m2 = new JMenu(subTitle + "ヘルプ");
        {
            // A help item opening a document by fixed key, the same key the misc helper uses.
            JMenuItem mi = new JMenuItem(Lang.select("法務局の地図XMLへの対応のpdf表示", "update..."));
            mi.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ev)
                {
                    DialogHelp.processHelp("WelraTro_process_011_map_xml");
                }
            });
            m2.add(mi);
        }
        // Fourth menu; 11 in all.
        menuBar.add(m2);

        return;
    }

    //基盤地図情報メッシュ変換
    private void add0058_FGD_M(JMenuBar menuBar, boolean flagOnly)
    {
        // The trace is written inside the same branch that sets debugFlag, so only when flagOnly
        // is true.
        boolean debugFlag = false;
        if(flagOnly){
            debugFlag = true;
            Chk.wrt("LandMenuBarSE_0::add0058_FGD_M examplesystems20041022 is true");
        }

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        {
            // The whole tail is this one menu, split by separators into info, format conversions,
            // terrain analysis, point and polygon creation, file copies, checks and a mesh
            // converter.
            JMenu m2 = new JMenu(subTitle + "基盤地図情報メッシュ変換");

            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyInfo0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyInfo2Action(debugFlag, appMediator));
                m2.add(mi);
            }
            m2.addSeparator();

            {
                //XMLをシェープに変換
                JMenuItem mi = new JMenuItem(new FGDDem2BlShpAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyShpAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyCsvAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XySimAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                // FGDDem2XyTinAction with the same title add0030_Misc uses in two of its blocks.
                JMenuItem mi = new JMenuItem(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyTin2Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2BlLasAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2BlTiffElevAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2BlTiffElev2Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyTiffElev0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2BlEsriAscii0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyEsriAscii0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2BlImage0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            m2.addSeparator();

            {
                // The title differs from the one add0051_CreateContour gives this class.
                JMenuItem mi = new JMenuItem(new FGDDem2XyContourAction("数値標高モデルから等高線作成", debugFlag, appMediator));
                m2.add(mi);
            }
            {
                //標高データを下の強制的に点を落として流量計算
                JMenuItem mi = new JMenuItem(new FGDDem2XyFlowingDown1Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                //山稜線ファイル作成
                JMenuItem mi = new JMenuItem(new FGDDem2XyMountainRidgeAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                //谷線ファイル作成
                JMenuItem mi = new JMenuItem(new FGDDem2XyValleyLine0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new FGDDem2XyVisibility0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            m2.addSeparator();

            {
                //基盤地図情報（数値標高、ＧＭＬ）から基準点を作成
                JMenuItem mi = new JMenuItem(new FGDGcpToDxf0Action(debugFlag, appMediator));
                m2.add(mi);
            }

            {
                //基盤地図情報のＧＭＬからポリゴン(シェープファイル)を作成
                JMenuItem mi = new JMenuItem(new FGDBldADemToShpAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new SHPPolylineToPolygon0Action(debugFlag, appMediator));
                m2.add(mi);
            }

            m2.addSeparator();
            {
                //フォルダをコピーする
                JMenuItem mi = new JMenuItem(new CopyFileSheet0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                //数値標高モデルをコピーする
                JMenuItem mi = new JMenuItem(new CopyFileSheet2Action(debugFlag, appMediator));
                m2.add(mi);
            }
            m2.addSeparator();

            {
                //数値標高モデル2枚 → CSV
                JMenuItem mi = new JMenuItem(new FGDDemMergeToCsv0Action(debugFlag, appMediator));
                m2.add(mi);
            }

            {
                //数値標高モデルで TIN(.txt)ファイルチェック
                JMenuItem mi = new JMenuItem(new FGDDemDiffToTinTxtAction("数値標高モデルでTIN(.txt)チェック", debugFlag, appMediator));
                // Same class and title as in add0055.
                m2.add(mi);
            }
            m2.addSeparator();

            {
                JMenuItem mi = new JMenuItem(new MEMToTiffElev0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            // Single menu; 8 in all.
            menuBar.add(m2);
        }

        return;
    }

    //PatchJGDへの対応
    private void add0058_PatchJGD_HV(JMenuBar menuBar, boolean flagOnly)
    {
        // Same pattern, with the flag named debuFlag.
        boolean debuFlag = false;
        if(flagOnly){
            debuFlag = true;
            Chk.wrt("LandMenuBarSE_0::add0058_PatchJGD_HV examplesystems20041022 is true");
        }

        //メニュー名の接頭辞
        String subTitle;
        if(debuFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //PatchJGDへの対応
        JMenu menuSection = new JMenu(subTitle + "PatchJGD HV");
        {
            //PatchJGD HV について
            JMenuItem mi = new JMenuItem(Lang.select("PatchJGD HV を使った座標変換", "About..."));
            // A help item; its key is passed to DialogHelp at click time.
            mi.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ev)
                {
                    //PatchJGDについて
                    DialogHelp.processHelp("WelraTro_process_014_PatchJGD_HV");
                }
            });
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            // Conversions grouped by data type, CSV, LAS, TIFF, LEM, TIN text and OUT, with a
            // separator between types.
            JMenuItem mi = new JMenuItem(new CSVPatchJgdToSampling0Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new CSVPatchJgdTransform0Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new CSVPatchJgdTransform1Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new JMenuItem(new LASTransform0Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new LASPatchJgdTransform1Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new JMenuItem(new TIFFElevPatchJgdTransform1Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new JMenuItem(new LEMPatchJgdTransform1Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new JMenuItem(new TINTxtPatchJgdToSampling0Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TINTxtPatchJgdTransform0Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new JMenuItem(new TINTxtPatchJgdTransform1Action(debuFlag, appMediator));
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new JMenuItem(new OUTPatchJgdTransform1Action(debuFlag, appMediator));
            menuSection.add(mi);
        }

        // Single menu; 8 in all.
        menuBar.add(menuSection);

        return;
    }

    //グラウンドからグリッド作成
    private void add0059_Ground2Grid(JMenuBar menuBar, boolean flagOnly)
    {
        // Same pattern: the trace is written only when flagOnly is true.
        boolean debugFlag = false;
        if(flagOnly){
            debugFlag = true;
            Chk.wrt("LandMenuBarSE_0::add0059_Ground2Grid examplesystems20041022 is true");
        }

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        {
            JMenu m2 = new JMenu(subTitle + "TIN作成");

            {
                JMenuItem mi = new JMenuItem(new CSVToSheetTin0Action(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new TINTxtToPolygonAction(debugFlag, appMediator));
                m2.add(mi);
            }
            menuBar.add(m2);
        }
        {
            JMenu m2 = new JMenu(subTitle + "グラウンドからグリッド作成");

            {
                JMenuItem mi = new JMenuItem(new DEMGroundToGridAction(debugFlag, appMediator));
                m2.add(mi);
            }
            {
                // This action and the PLG converter below are built with literal false rather than
                // debugFlag.
                JMenuItem mi = new JMenuItem(new DEMGridTxt2GridLemAction(false, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new SHPPolygonFromPlgCsvAction(false, appMediator));
                m2.add(mi);
            }
            {
                JMenuItem mi = new JMenuItem(new DEMCalcLackAction(debugFlag, appMediator));
                m2.add(mi);
            }

            // Second menu; 9 in all.
            menuBar.add(m2);
        }

        return;
    }

	/**
	* 傾斜区分メニューを追加する <br>
	*/
	private void add0059_SlopeDivision(JMenuBar mb, boolean test){

		// 試験時は強制的にtrue
		boolean b00 = false;
		// b00 follows test only; the trace is written in the same branch.
		if(test){
			Chk.wrt("LandMenuBarSE_0::add0059_SlopeDivision samplevendor20041022 is true");
			b00 = true;
		}

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";

		// メニューを作成
		JMenu jm00 = new JMenu(s00 + "傾斜区分");

		// Six TIN slope and image actions, all given b00.
		jm00.add(new TINTxtToTinDxf0Action(b00, appMediator));
		jm00.add(new TINTxtToShp2Action(b00, appMediator));
		jm00.add(new TINTxtToSteepSlopeAction(b00, appMediator));
		jm00.add(new TINTxtToSteepSlope2Action(b00, appMediator));
		jm00.add(new TINTxtToInclineInfo0Action(b00, appMediator));
		jm00.add(new TINToImage0Action(b00, appMediator));

		// Single menu; 8 in all.
		mb.add(jm00);
	}

	/**
	* レーザ差分解析用のメニューを追加する <br>
	*/
	private void add0060_LaserDifference(JMenuBar mb, boolean test){

		// オプション指定またはoptionAerotechで有効
		boolean b00 = false;
		// b00 becomes true from hasOption(44, 64), from the second OptOpt check when the first is
		// false, or from the test argument. Example: option off, second check false, test true
		// gives ＋ and true; all three false gives ￤ and false.
		if(OptOpt.hasOption(44, 64) ) b00 = true;
		if(b00 == false && OptOpt.optionAerotech()) b00 = true;

		// 試験時は強制的にtrue
		if(test) b00 = true;

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";


		// メニューを作成
		JMenu jm00 = new JMenu(s00 + "前処理");

		// The preprocessing menu covers missing data, noise filters, DXF export, clipping, CSV
		// rewrites, colour and merging, grouped by separators.
		jm00.add(new LASToMissingData0Action(b00, appMediator));
		jm00.add(new TXTToMissingData0Action(b00, appMediator));
		jm00.add(new LASFilteringNoise0Action(b00, appMediator));
		jm00.add(new LASFilteringNoise4Action(b00, appMediator));
		jm00.add(new LASFilteringNoise1Action(b00, appMediator));
		jm00.add(new CSVFilteringNoise0Action(b00, appMediator));
		jm00.add(new CSVFilteringNoise1Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASConvertToDxf0Action(b00, appMediator));
		jm00.add(new CSVCsvToDxf0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASTranslate1Action(b00, appMediator));
		jm00.add(new CSVCsvToPartCsv2Action(b00, appMediator));
		jm00.add(new LASInsidePolygon0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new CSVCsvToCsv2Action(b00, appMediator));
		jm00.add(new CSVCsvToCsv3Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new CSVToFilteringCsv1Action(b00, appMediator));
		jm00.add(new LASGetPointOverTin0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASConvertToCsvAttr0Action(b00, appMediator));
		jm00.add(new LASConvertFromCsv0Action(b00, appMediator));
		jm00.add(new LASConvertFromCsv1Action(b00, appMediator));

		jm00.add(new CSVAddRgbFromOrtho0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new CSVCsvToCsv1Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASFilteringNoise2Action(b00, appMediator));
		jm00.add(new LASToOneFile0Action(b00, appMediator));

		// CSVToFilteringCsv0Action with a text-file title here; add0039_Csv gives it a different
		// one.
		jm00.add(new CSVToFilteringCsv0Action("TXTを簡易フィルタリング", b00, appMediator));
		jm00.add(new TXTToOneFile0Action(b00, appMediator));
		jm00.add(new RNDFilteringNoise0Action(b00, appMediator));

		// First of nine menus, or eleven when the second OptOpt check is true.
		mb.add(jm00);

		// メニューを作成
		JMenu jm01 = new JMenu(s00 + "図郭情報");

		jm01.add(new CSVToSheetInfo0Action(b00, appMediator));
		jm01.add(new DXFToSheetInfo0Action(b00, appMediator));
		jm01.add(new CopyFileName1Action(b00, appMediator));

		jm01.addSeparator();

		jm01.add(new ImageWorldFile0Action(b00, appMediator));

		mb.add(jm01);

		// メニューを作成
		JMenu jm02 = new JMenu(s00 + "図郭別に分割");

		jm02.add(new CSVToSheetCsv0Action(b00, appMediator));
		jm02.add(new CSVToSheetCsv1Action(b00, appMediator));
		jm02.add(new DXFPolylineToSheetShp0Action(b00, appMediator));
		jm02.add(new DXFToSheetDxf1Action(b00, appMediator));
		jm02.add(new CSVToImage01Action(b00, appMediator));
		jm02.add(new ImageSplitToSheetAction(b00, appMediator));
		jm02.add(new LASToSheetLas0Action(b00, appMediator));

		jm02.addSeparator();
		jm02.add(new LASToOneFile0Action(b00, appMediator));

		mb.add(jm02);

		// メニューを作成
		JMenu jm03 = new JMenu(s00 + "TIN作成");

		jm03.add(new SHPSheetToSheetTin0Action(b00, appMediator));
		jm03.add(new CSVToSheetTin0Action(b00, appMediator));
		jm03.add(new LASToSheetTin0Action(b00, appMediator));

		jm03.addSeparator();
		jm03.add(new TINToImage0Action(b00, appMediator));
		jm03.add(new TINTxtToInclineInfo0Action(b00, appMediator));

		jm03.addSeparator();
		jm03.add(new TINTxtToCheckedTxt0Action(b00, appMediator));

		mb.add(jm03);

		// A two-action DEM menu.
		JMenu dMenu = new JMenu(s00 + "DEM作成");
		dMenu.add(new TINTxtToGridTxt0Action(b00, appMediator));
		dMenu.add(new CSVSheetUpdateElev0Action(b00, appMediator));
		mb.add(dMenu);

		// 差分解析メニュー
		{
			// A single-action difference menu; the variable's name is only a local label.
			JMenu jm00最終差分を取得する_国プロ = new JMenu(s00 + "差分取得");
			jm00最終差分を取得する_国プロ.add(new CSVSheetToGridMeh0Action(b00, appMediator));
			mb.add(jm00最終差分を取得する_国プロ);
		}

		// 送電線メニュー
		{
			// The 送電線 menu is added only when this OptOpt check is true, so the menu count for
			// this purpose depends on it.
			if(OptOpt.optionAerotech()){
				JMenu tMenu = new JMenu(s00 + "送電線");
				tMenu.add(new CSVCatenaryFromDxf0Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToVariousFormats0Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToVariousFormats1Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToVariousFormats2Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToIsolation0Action(b00, appMediator));
				tMenu.add(new LASIsolationFromPowerLine2Action(b00, appMediator));
				tMenu.addSeparator();

				tMenu.add(new LASIsolationFromPowerLine0Action(b00, appMediator));
				tMenu.add(new LASIsolationFromPowerLine1Action(b00, appMediator));
				tMenu.addSeparator();
				tMenu.add(new CSVAddTinTxtFileName0Action(b00, appMediator));
				mb.add(tMenu);
			}
		}
		{
			// Classification用メニュー
			JMenu jm060 = new JMenu(s00 + "Classification");
			jm060.add(new LASSetClassification0Action(b00, appMediator));
			jm060.add(new LASDivideByClassification0Action(b00, appMediator));

			mb.add(jm060);

		}

		{
			// The largest menu here, mixing duplicate removal, power-line imaging, DXF tools, a
			// CSV converter, batch processing and BL transforms.
			JMenu jm060 = new JMenu(s00 + "その他");

			jm060.add(new CSVDeleteSameXyzAction(b00, appMediator));
			jm060.add(new LASDeleteSameXyz0Action(b00, appMediator));
			jm060.add(new LASDeleteSameXyz1Action(b00, appMediator));

			jm060.add(new LASDivideByReturnNumber2Action(b00, appMediator));

			// 送電線のXYZ座標列をCSVへ
			jm060.add(new CSVToPowerLineCsv0Action(b00, appMediator));
			jm060.add(new CSVToPowerLineCsv2Action(b00, appMediator));

			jm060.add(new SHPCreateTinInsideSheetAction(b00, appMediator));
			jm060.add(new SHPConvertCsv2SheetShpAction(b00, appMediator));

			jm060.add(new DXFToImage0Action(b00, appMediator));
			jm060.add(new DXFToImage1Action(b00, appMediator));
			jm060.add(new DXFPolygonUnion0Action(b00, appMediator));

			jm060.add(new DXFUnifyOneFile0Action(b00, appMediator));
			jm060.add(new DXFInsidePolygon0Action(b00, appMediator));
			jm060.add(new DXFTo3DFile0Action(b00, appMediator));

			// 送電線用画像切り出し
			jm060.add(new ImageToPowerLineImageAction(b00, appMediator));
			jm060.add(new ImageToPowerLineImage0Action(b00, appMediator));
			jm060.add(new LASToPowerLineLas0Action(b00, appMediator));
			jm060.add(new LASToImage01Action(b00, appMediator));
			jm060.add(new ImageToPowerLineImage1Action(b00, appMediator));

			jm060.add(new ImageToPowerLineImage2Action(b00, appMediator));

			jm060.add(new ImageOrthoAndPolygon0Action(b00, appMediator));


			jm060.addSeparator();
			{
				jm060.add(new PowerLine0ToDxf0Action(b00, appMediator));
				jm060.add(new PowerLine1ToDxf0Action(b00, appMediator));
			}

			jm060.addSeparator();
			// FGD DEMからCSV形式に変換
			jm060.add(new FGDDem2XyCsvAction(b00, appMediator));

			jm060.addSeparator();
			// BatchProcess0Action with b00.
			jm060.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", b00, appMediator));

			jm060.addSeparator();
			jm060.add(new LASGetHighestPoint0Action(b00, appMediator));
			jm060.add(new LASGetAltitudeDifference0Action(b00, appMediator));

			jm060.add(new DXFAddHachure0Action(b00, appMediator));

			jm060.addSeparator();
			jm060.add(new CSVTransformToBl0Action(b00, appMediator));
			jm060.add(new CSVTransformFromBl0Action(b00, appMediator));

			mb.add(jm060);
		}

		{
			// SHPメニュー
			JMenu shpMenu = new JMenu(s00 + "SHP");
			// SHPListupFieldInfoAction takes a title and no flag.
			shpMenu.add(new SHPListupFieldInfoAction("シェープ フィールドのリストアップ", appMediator));
			mb.add(shpMenu);
		}

		// A second menu guarded by the same check as 送電線.
		if(OptOpt.optionAerotech()){
			// 応用メニュー
			JMenu appMenu = new JMenu(s00 + "DXF");
			{
				// bb1 holds the same value as b00, so the actions built with either get the same
				// flag.
				boolean bb1 = b00;
				appMenu.add(new DXFApproximatePolyline2Action(bb1, appMediator));
				appMenu.add(new DXFFromFolderToFolder01Action(bb1, appMediator));
				appMenu.addSeparator();

				appMenu.add(new DXFShootCheck0Action(bb1, appMediator));
				appMenu.add(new DXFConnectPolylineAction(b00, appMediator));
				appMenu.add(new DXFDangleCheck0Action(bb1, appMediator));
				appMenu.add(new DXFDangleCheck1Action(b00, appMediator));
			}

			// With both guarded menus this purpose leaves 7 + 11 = 18 menus; without them, 16.
			mb.add(appMenu);
		}
	}

	/**
	 * 送電線メニューを追加する <br>
	 */
	private void add0065_PowerLine(JMenuBar mb, boolean test){

		// 試験時は強制的にtrue
		boolean b00 = false;
		// b00 follows test only, and the trace is written in the same branch.
		if(test){
			Chk.wrt("LandMenuBarSE_0::add0065_PowerLine samplevendor20041022 is true");
			b00 = true;
		}

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";

		{
			JMenu jm = new JMenu(s00 + "カテナリ―係数");

			jm.add(new CSVCatenaryFromDxf0Action(b00, appMediator));
			jm.add(new CSVCatenaryToVariousFormats0Action(b00, appMediator));
			jm.add(new CSVCatenaryToVariousFormats1Action(b00, appMediator));
			jm.add(new CSVCatenaryToVariousFormats2Action(b00, appMediator));

			mb.add(jm);
		}
		{
			// The CSV catenary isolation action first, then isolation actions 0, 3, 4, 1 and 2.
			JMenu jm = new JMenu(s00 + "離隔");

			jm.add(new CSVCatenaryToIsolation0Action(b00, appMediator));

			jm.add(new LASIsolationFromPowerLine0Action(b00, appMediator));
			jm.add(new LASIsolationFromPowerLine3Action(b00, appMediator));
			jm.add(new LASIsolationFromPowerLine4Action(b00, appMediator));

			jm.add(new LASIsolationFromPowerLine1Action(b00, appMediator));

			jm.add(new LASIsolationFromPowerLine2Action(b00, appMediator));

			mb.add(jm);
		}

		{
			// その他メニュー
			JMenu jm = new JMenu(s00 + "その他");
			jm.add(new CSVToPowerLineCsv0Action(b00, appMediator));
			jm.add(new CSVToPowerLineCsv2Action(b00, appMediator));

			jm.add(new ImageToPowerLineImageAction(b00, appMediator));
			jm.add(new ImageToPowerLineImage0Action(b00, appMediator));
			jm.add(new LASToPowerLineLas0Action(b00, appMediator));

			jm.add(new LASGetHighestPoint0Action(b00, appMediator));

			// Third menu; 10 in all.
			mb.add(jm);
		}

	}

	/**
	 * 座標変換・DXF編集などのメニューを追加する <br>
	 */
	private void add0070(JMenuBar mb, boolean test){

		// b00 is true when hasOption(44, 128) is true or test is true.
		boolean b00 = false;
		if(OptOpt.hasOption(44, 128)) b00 = true;

		// 試験時は強制的にtrue
		if(test) b00 = true;

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";


		// 座標変換
		JMenu hMenu = new JMenu(s00 + "座標変換");
		// Only DXFTranslate3DAction in this menu takes b00; add0033_Dxf builds the same coordinate
		// menu with its own flag.
		hMenu.add(new DXFTransformHelmert0Action(appMediator));
		hMenu.add(new DXFTransform2DAction(appMediator));
		hMenu.add(new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換", appMediator));
		hMenu.add(new DXFTranslate3DAction(b00, appMediator));
		hMenu.addSeparator();
		hMenu.add(new DXFTransformElevAction(appMediator));
		mb.add(hMenu);

		JMenu dMenu = new JMenu(s00 + "DXFからDXF");
		// The two recover actions take no flag.
		dMenu.add(new DXFConnectPolyline2Action(b00, appMediator));
		dMenu.add(new DXFRecoverPolylineAction(appMediator));
		dMenu.add(new DXFRecoverEntityAction(appMediator));
		dMenu.add(new DXFTo3DFile0Action(b00, appMediator));
		mb.add(dMenu);

		// DXF編集
		JMenu tMenu = new JMenu(s00+"DXFを編集");
		tMenu.add(new DXFConnectPolylineAction(b00, appMediator));
		tMenu.add(new DXFEditLayerPolylineAction(appMediator));

		mb.add(tMenu);

		// TIN作成
		JMenu kMenu = new JMenu(s00+"TIN作成");
		// The TIN menu includes LandXML to and from converters after the separator.
		kMenu.add(new DXFCreateTinLayerAction(b00, appMediator));
		kMenu.addSeparator();
		kMenu.add(new TINTxtToLandXml0Action(b00, appMediator));
		kMenu.add(new TINTxtFromLandXml0Action(b00, appMediator));
		mb.add(kMenu);


		//	「DXFからKMLへ」
		{
			// Fifth menu; 12 in all.
			JMenu mi = new JMenu(s00 + "DXFから変換");
			mi.add(new KMLFromDxf0Action(b00, appMediator));
			mb.add(mi);
		}
	}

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
        ret.addSeparator();
        ret.add(new CSVToSheetInfo0Action(useWelraTro, appMediator)); // CSV #0
        ret.add(new LEMConvertFromEsriAsciiAction(useWelraTro, appMediator)); // LEM

        // Single menu; 8 in all.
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

        // Single menu; 8 in all.
        jMenuBar.add(ret);
    }


    /**
     * Queues the rebuild on the Swing event dispatch thread, so this method returns before the
     * menus change. Queued rebuilds run one after another in the order they were requested.
     */
    private void processMenuChanged0(String menuName, JMenuBar jMenuBar, final boolean isDevelop, final boolean geocoachsystems20041022) {
        // イベントディスパッチスレッドでメニューを再構成
        final String menuName2 = menuName;
        // Copied into final locals for the anonymous Runnable; isDevelop and the flag are already
        // final parameters.
        final JMenuBar jMenuBar2 = jMenuBar;
        // The task only forwards its captured arguments, so the values at queue time, not at run
        // time, decide which menus the rebuild adds.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                processMenuChanged1(menuName2, jMenuBar2, isDevelop, geocoachsystems20041022);
            }
        };

        SwingUtilities.invokeLater(task);
    }


    /**
     * メインのメニューのうち、処理する範囲（の最後の方）をクリアして再構成
     */
    private void processMenuChanged1(String menuName, JMenuBar jMenuBar, boolean isDevelop, boolean geocoachsystems20041022) {
        // getMenuCount counts every component on the bar, so anything other than a menu added
        // directly to the bar also counts toward the seven kept.
        int menuCount = jMenuBar.getMenuCount();
        // Seven is the number of fixed menus initialize builds: file, edit, view, tool, TIN, help
        // and the purpose menu at index 6. With seven or fewer there is no tail to remove.
        if (menuCount > 7) {
            // Removes from the end toward index 7 so the indices still to visit stay valid.
            // Example: after the DXF purpose the bar has 14 menus; i runs from 13 down to 7,
            // removing seven menus and leaving the fixed seven.
            for (int i = menuCount - 1; i > 6; i--) {
                jMenuBar.remove(jMenuBar.getMenu(i));
            }
        }

        // 以下でメニューを追加する。
        if (menuName.compareTo("ビューア") != 0) {
            // Each name is compared in full with compareTo, so it must match the label text passed
            // by add0000Select's listener exactly, without the mark; a name matching none of these
            // branches adds no menus.
            if (menuName.compareTo("テスト・試用") == 0) {
                // Only this branch passes isDevelop; every other add method gets the extra flag or
                // nothing.
                add0020_Test(jMenuBar, isDevelop);
            } else if (menuName.compareTo("各種処理") == 0) {
                // add0030_Misc takes no flag: its menus depend only on OptOpt options.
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
        // Runs after validate has laid the changed bar out again, so the redraw shows the new set
        // of menus.
        jMenuBar.repaint();
    }


    /** メニュー用<br> 法務局の地図XMLを扱うメニュー項目を追加。 */
    private void append_minji_xml_to_sima(JMenuBar jMenuBar, JMenu ret) {
        // The local flag is always true, so these four actions are built with true no matter which
        // option block called.
        boolean geocoachsystems20041022 = true;
        ret.add(new ZIPDecode0Action(geocoachsystems20041022, appMediator));
        ret.add(new JPGISMinjiXmlToKml0Action(geocoachsystems20041022, appMediator));
        ret.addSeparator();
        ret.add(new SIMFromMinjiXml0Action(geocoachsystems20041022, appMediator));
        ret.add(new JPGISMinjiXmlToSimAction(geocoachsystems20041022, appMediator));
        ret.addSeparator();
        // The help item is added last, after the second separator.
        append_WelraTro_process_011_map_xml(ret); // 内容ヘルプ
        // Adding the menu to the bar is this helper's job; the four calling blocks in add0030_Misc
        // only create the titled menu.
        jMenuBar.add(ret);
        // Switches the mediator to the 2D tab as part of building, so each rebuild that reaches
        // this helper switches it again.
        appMediator.selectTab2D();
    }


    /** メニュー用 <br> 法務局の地図XML, append_minji_xml_to_sima中に使用 */
    private void append_WelraTro_process_011_map_xml(JMenu ret) {
        // Lang.select picks the title once, at build time.
        JMenuItem jmenuItem = new JMenuItem(Lang.select("法務局の地図XMLへの対応のpdf表示", "update..."));
        jmenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ev) {
                // Opens the same help document, by the same key, as the help item in
                // add0056_MinjiXml.
                DialogHelp.processHelp("WelraTro_process_011_map_xml");
            }
        });
        // Added at the end of whatever menu is passed in.
        ret.add(jmenuItem);
    }
}
