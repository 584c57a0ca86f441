/*
 * Runs a list of saved settings files one after another, each naming the action class that should
 * process it. processDialog settles the license flag and shows a reused dialog. process00 then
 * goes through process01, which restores the default cursor afterwards, into process02, which
 * loops over the files chosen in the dialog. process03 checks each file, hands .gc3 files to
 * MatrixInfoAction, reads the class name, confirms that it loads and passes it to process04, which
 * builds and runs the matching action. The loop stops on the first failure or cancellation and,
 * unless a cancel occurred, reports the elapsed time of each finished entry.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.geometry.Rect3d;
import ixdefen.swing.DialogInitUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;
import jp.co.welratro.application.citygml.CityGmlFromShp1Action;
import jp.co.welratro.application.citygml.dm.CityGmlFromDm1Action;
import jp.co.welratro.application.citygml.dm.CityGmlFromDm2Action;
import jp.co.welratro.application.citygml.dm.CityGmlToDm0Action;
import jp.co.welratro.application.geojson.GeoJsonFromShp0Action;
import jp.co.welratro.application.geojson.GeoJsonRead0Action;
import ixdefen.main.bmp.BMPPhotoClipping0Action;
import ixdefen.main.csv.CSVAddRgbFromOrtho0Action;
import ixdefen.main.csv.CSVAddTinTxtFileName0Action;
import ixdefen.main.csv.CSVCatenaryFromDxf0Action;
import ixdefen.main.csv.CSVCatenaryToIsolation0Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats0Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats1Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats2Action;
import ixdefen.main.csv.CSVCheckInOnOut0Action;
import ixdefen.main.csv.CSVCompareToCsv0Action;
import ixdefen.main.csv.CSVConvertToTiffElev0Action;
import ixdefen.main.csv.CSVCsvToCsv1Action;
import ixdefen.main.csv.CSVCsvToCsv2Action;
import ixdefen.main.csv.CSVCsvToCsv3Action;
import ixdefen.main.csv.CSVCsvToCsvOrder0Action;
import ixdefen.main.csv.CSVCsvToDxf0Action;
import ixdefen.main.csv.CSVCsvToPartCsv2Action;
import ixdefen.main.csv.CSVCsvToPointShp2Action;
import ixdefen.main.csv.CSVCsvToPointShp3Action;
import ixdefen.main.csv.CSVCsvToPolygonShp2Action;
import ixdefen.main.csv.CSVDeleteSameXyzAction;
import ixdefen.main.csv.CSVFilteringNoise0Action;
import ixdefen.main.csv.CSVFilteringNoise1Action;
import ixdefen.main.csv.CSVGridToEsriAscii0Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVOpenVerifiedResult0Action;
import ixdefen.main.csv.CSVOpenVerticalLine0Action;
import ixdefen.main.csv.CSVSheetUpdateElev0Action;
import ixdefen.main.csv.CSVToFilteringCsv0Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToImage01Action;
import ixdefen.main.csv.CSVToPowerLineCsv0Action;
import ixdefen.main.csv.CSVToPowerLineCsv2Action;
import ixdefen.main.csv.CSVToSheetCsv0Action;
import ixdefen.main.csv.CSVToSheetCsv1Action;
import ixdefen.main.csv.CSVToSheetInfo0Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVTransformFromBl0Action;
import ixdefen.main.csv.CSVTransformToBl0Action;
import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dem.DEMGroundToGridTxt0Action;
import ixdefen.main.dem.DEMGroundToGridTxt1Action;
import ixdefen.main.dem.DEMGroundToGridTxt2Action;
import ixdefen.main.dm.DMAddContourFromDxf0Action;
import ixdefen.main.dm.DMAddElemFromShp0Action;
import ixdefen.main.dm.DMAddGridFromTiffElev0Action;
import ixdefen.main.dm.DMAndErrorCsvToShp0Action;
import ixdefen.main.dm.DMFromFolderToFolder26Action;
import ixdefen.main.dm.DMFromFolderToTin0Action;
import ixdefen.main.dm.DMFromFolderToTin1Action;
import ixdefen.main.dm.DMFromFolderToTin2Action;
import ixdefen.main.dm.DMListupInformation0Action;
import ixdefen.main.dm.DMListupInformation1Action;
import ixdefen.main.dm.DMListupInformation2Action;
import ixdefen.main.dm.DMListupInformation3Action;
import ixdefen.main.dm.DMListupInformation4Action;
import ixdefen.main.dm.DMListupInformation5Action;
import ixdefen.main.dm.DMListupInformationE6Action;
import ixdefen.main.dm.DMNetworkCheckAction;
import ixdefen.main.dm.DMOldNewSaveDiff2Action;
import ixdefen.main.dm.DMOldNewSaveDiff3Action;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dm.DMReadSheetAction;
import ixdefen.main.dm.DMRoadCheck2Action;
import ixdefen.main.dm.DMSheetCheckAction;
import ixdefen.main.dm.DMToLandUse0Action;
import ixdefen.main.dm.DMToShp5Action;
import ixdefen.main.dm.DMToShpLXTtatemono0Action;
import ixdefen.main.dm.DMToShpPlateau0Action;
import ixdefen.main.dxf.DXFAddHachure0Action;
import ixdefen.main.dxf.DXFApproximatePolyline2Action;
import ixdefen.main.dxf.DXFFromFolderToFolder03Action;
import ixdefen.main.dxf.DXFFromFolderToFolder04Action;
import ixdefen.main.dxf.DXFInsidePolygon0Action;
import ixdefen.main.dxf.DXFLayeringContour0Action;
import ixdefen.main.dxf.DXFPolygonUnion0Action;
import ixdefen.main.dxf.DXFPolylineToSheetShp0Action;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFSectionFromLas0Action;
import ixdefen.main.dxf.DXFSectionFromLas1Action;
import ixdefen.main.dxf.DXFTo3DContour0Action;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.dxf.DXFToImage0Action;
import ixdefen.main.dxf.DXFToImage1Action;
import ixdefen.main.dxf.DXFToSheetDxf1Action;
import ixdefen.main.dxf.DXFToSheetInfo0Action;
import ixdefen.main.dxf.DXFUnifyOneFile0Action;
import ixdefen.main.edem.EDEMConvertFromLem0Action;
import ixdefen.main.edem.EDEMConvertFromTxt0Action;
import ixdefen.main.edem.EDEMConvertToShp0Action;
import ixdefen.main.edem.EDEMConvertToShp1Action;
import ixdefen.main.edem.EDEMConvertToShp2Action;
import ixdefen.main.edem.EDEMConvertToXml0Action;
import ixdefen.main.edem.EDEMOpenToDem0Action;
import ixdefen.main.edem.EDEMOpenToShp0Action;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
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
import ixdefen.main.gml.city.CityGmlOpen0Action;
import ixdefen.main.gml.city.CityGmlOpen1Action;
import ixdefen.main.gml.city.CityGmlToCsvDem0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding1Action;
import ixdefen.main.gml.city.CityGmlToObjDem0Action;
import ixdefen.main.gml.city.CityGmlToShpBuilding0Action;
import ixdefen.main.gsi.tile.GSITileElevOpen0Action;
import ixdefen.main.gsi.tile.GSITileElevToTinTxt0Action;
import ixdefen.main.image.ImageExifAddBl0Action;
import ixdefen.main.image.ImageExifAddBl1Action;
import ixdefen.main.image.ImageFromMp4Action;
import ixdefen.main.image.ImageOrthoAndPolygon0Action;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageSplitToSheetAction;
import ixdefen.main.image.ImageToOneFile0Action;
import ixdefen.main.image.ImageToPowerLineImage0Action;
import ixdefen.main.image.ImageToPowerLineImage1Action;
import ixdefen.main.image.ImageToPowerLineImage2Action;
import ixdefen.main.image.ImageToPowerLineImageAction;
import ixdefen.main.image.ImageToVideo0Action;
import ixdefen.main.image.ImageTransformBlToXy0Action;
import ixdefen.main.image.ImageTransformXyToBl0Action;
import ixdefen.main.jpg.JPGExifListupInformation0Action;
import ixdefen.main.jpg.JPGExifToJpg0Action;
import ixdefen.main.jpg.JPGExifToKml0Action;
import ixdefen.main.jpg.JPGExifToKml1Action;
import ixdefen.main.jpg.JPGExifToLas0Action;
import ixdefen.main.jpg.JPGPhotoClipping0Action;
import ixdefen.main.jpg.JPGToTagXml0Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.jpgis.JPGISReadMeshAction;
import ixdefen.main.kml.KMLFromKmz0Action;
import ixdefen.main.kml.KMLFromWorldFile0Action;
import ixdefen.main.kml.KMLRead0Action;
import ixdefen.main.kml.KMLToKml3D0Action;
import ixdefen.main.kml.KMLToKmlOneFile0Action;
import ixdefen.main.kml.KMLToKmz0Action;
import ixdefen.main.las.LASChangeElevationOnTin0Action;
import ixdefen.main.las.LASChangePointRecord0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsvAttr0Action;
import ixdefen.main.las.LASConvertToCsvAttr1Action;
import ixdefen.main.las.LASConvertToDxf0Action;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASConvertToTxtIdXyzPlus0Action;
import ixdefen.main.las.LASDeleteSameXyz0Action;
import ixdefen.main.las.LASDeleteSameXyz1Action;
import ixdefen.main.las.LASDivideByClassification0Action;
import ixdefen.main.las.LASDivideByGpsTime0Action;
import ixdefen.main.las.LASDivideByGpsTime1Action;
import ixdefen.main.las.LASDivideByGpsTime2Action;
import ixdefen.main.las.LASDivideByIntensity0Action;
import ixdefen.main.las.LASDivideByRecord0Action;
import ixdefen.main.las.LASDivideByReturnNumber0Action;
import ixdefen.main.las.LASDivideByReturnNumber1Action;
import ixdefen.main.las.LASDivideByReturnNumber2Action;
import ixdefen.main.las.LASDivideIntoEqualParts0Action;
import ixdefen.main.las.LASExchangeCoordinate0Action;
import ixdefen.main.las.LASFilteringNoise0Action;
import ixdefen.main.las.LASFilteringNoise1Action;
import ixdefen.main.las.LASFilteringNoise2Action;
import ixdefen.main.las.LASFilteringNoise3Action;
import ixdefen.main.las.LASFilteringNoise4Action;
import ixdefen.main.las.LASFilteringNoise5Action;
import ixdefen.main.las.LASFilteringToSurface0Action;
import ixdefen.main.las.LASFilteringToSurface1Action;
import ixdefen.main.las.LASGetAltitudeDifference0Action;
import ixdefen.main.las.LASGetAltitudeDifference10Action;
import ixdefen.main.las.LASGetAltitudeDifference11Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASGetAltitudeDifference3Action;
import ixdefen.main.las.LASGetAltitudeDifference4Action;
import ixdefen.main.las.LASGetCylinderCenter0Action;
import ixdefen.main.las.LASGetDifferenceFromTin0Action;
import ixdefen.main.las.LASGetDifferenceFromTin1Action;
import ixdefen.main.las.LASGetDifferenceFromTin2Action;
import ixdefen.main.las.LASGetHighestPoint0Action;
import ixdefen.main.las.LASGetHorizontalDifference0Action;
import ixdefen.main.las.LASGetJustUnder0Action;
import ixdefen.main.las.LASGetJustUnder1Action;
import ixdefen.main.las.LASGetNearistPoint0Action;
import ixdefen.main.las.LASGetPointOnSegment0Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASGetSphereCenter0Action;
import ixdefen.main.las.LASInsidePolygon0Action;
import ixdefen.main.las.LASIsolationFromPowerLine2Action;
import ixdefen.main.las.LASListupInformation0Action;
import ixdefen.main.las.LASListupInformation1Action;
import ixdefen.main.las.LASListupInformation2Action;
import ixdefen.main.las.LASMergeLasToLas0Action;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.las.LASOriginalGroundOther0Action;
import ixdefen.main.las.LASOriginalGroundOther1Action;
import ixdefen.main.las.LASSetClassification0Action;
import ixdefen.main.las.LASSetColorFromOrtho0Action;
import ixdefen.main.las.LASToDensityShp1Action;
import ixdefen.main.las.LASToDensityShp2Action;
import ixdefen.main.las.LASToDensityShpAction;
import ixdefen.main.las.LASToGeometryNet0Action;
import ixdefen.main.las.LASToImage01Action;
import ixdefen.main.las.LASToImage04Action;
import ixdefen.main.las.LASToMissingData0Action;
import ixdefen.main.las.LASToOneFile0Action;
import ixdefen.main.las.LASToPowerLineLas0Action;
import ixdefen.main.las.LASToSheetLas0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToSheetTin1Action;
import ixdefen.main.las.LASToSheetTin2Action;
import ixdefen.main.las.LASToThirdMesh0Action;
import ixdefen.main.las.LASToVisibleRange0Action;
import ixdefen.main.las.LASToVisibleRange1Action;
import ixdefen.main.las.LASToVisibleRange2Action;
import ixdefen.main.las.LASTranslate1Action;
import ixdefen.main.las.LASTranslate2Action;
import ixdefen.main.laser.LaserSaveTinAction;
import ixdefen.main.lem.LEMConvertToTifElev0Action;
import ixdefen.main.lem.LEMGridTxtToLem2Action;
import ixdefen.main.lem.LEMReadAction;
import ixdefen.main.lem.LEMTinTxt2Lem3Action;
import ixdefen.main.lf2.LF2ReadAction;
import ixdefen.main.lod.LODConvertPnt2LodAction;
import ixdefen.main.lod.LODConvertPoint2SimAction;
import ixdefen.main.lod.LODConvertSheet2PntAction;
import ixdefen.main.mem.MEMOpen1Action;
import ixdefen.main.nif.NIFConvertFromDm0Action;
import ixdefen.main.nif.NIFConvertFromDxf0Action;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.main.nmea0183.NMEA0183OpenToShp0Action;
import ixdefen.main.ply.PLYConvertToLas0Action;
import ixdefen.main.ply.PLYOpenVertex0Action;
import ixdefen.main.rnd.RNDFilteringNoise0Action;
import ixdefen.main.rnd.RNDOpenToDem0Action;
import ixdefen.main.rnd.RNDOpenToShp0Action;
import ixdefen.main.shp.SHPAddField01Action;
import ixdefen.main.shp.SHPAddField12Action;
import ixdefen.main.shp.SHPAddField14Action;
import ixdefen.main.shp.SHPAddField15Action;
import ixdefen.main.shp.SHPAddField16Action;
import ixdefen.main.shp.SHPAddField18Action;
import ixdefen.main.shp.SHPAddField19Action;
import ixdefen.main.shp.SHPAddField20Action;
import ixdefen.main.shp.SHPAddField21Action;
import ixdefen.main.shp.SHPAddField22Action;
import ixdefen.main.shp.SHPAddFieldPlateau0Action;
import ixdefen.main.shp.SHPBoolIntersection2Action;
import ixdefen.main.shp.SHPChangeFieldValue1Action;
import ixdefen.main.shp.SHPCharacterSet0Action;
import ixdefen.main.shp.SHPDeleteRecord1Action;
import ixdefen.main.shp.SHPDeleteRecord2Action;
import ixdefen.main.shp.SHPDividePolygonByPolyline0Action;
import ixdefen.main.shp.SHPFieldValueToCsv0Action;
import ixdefen.main.shp.SHPFieldValueToImage0Action;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPSeparateByRecordValue0Action;
import ixdefen.main.shp.SHPSetField00Action;
import ixdefen.main.shp.SHPSheetToSheetTin0Action;
import ixdefen.main.shp.SHPShpToTin1Action;
import ixdefen.main.shp.SHPShpToTinAction;
import ixdefen.main.shp.SHPTo3DFile1Action;
import ixdefen.main.shp.SHPToOutlineShp1Action;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.sl2.SL2Open0Action;
import ixdefen.main.sl2.SL2OpenToShp0Action;
import ixdefen.main.stl.STLReadAsTinTxt0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference1Action;
import ixdefen.main.tif.TIFFElevCheckRange0Action;
import ixdefen.main.tif.TIFFElevFallenRocks0Action;
import ixdefen.main.tif.TIFFElevFallenRocks1Action;
import ixdefen.main.tif.TIFFElevFromShpToCsv0Action;
import ixdefen.main.tif.TIFFElevIntegrateToSheet0Action;
import ixdefen.main.tif.TIFFElevToContour0Action;
import ixdefen.main.tif.TIFFElevToDebrisFlow0Action;
import ixdefen.main.tif.TIFFElevToDmGrid0Action;
import ixdefen.main.tif.TIFFElevToLas0Action;
import ixdefen.main.tif.TIFFElevToOneFile0Action;
import ixdefen.main.tif.TIFFElevToSection1Action;
import ixdefen.main.tif.TIFFElevToSection2Action;
import ixdefen.main.tif.TIFFElevToSection3Action;
import ixdefen.main.tif.TIFFElevToSection4Action;
import ixdefen.main.tif.TIFFElevToSection5Action;
import ixdefen.main.tif.TIFFElevToShp0Action;
import ixdefen.main.tif.TIFFElevToTiffElev0Action;
import ixdefen.main.tif.TIFFElevToTiltAngle0Action;
import ixdefen.main.tif.TIFFElevToTin0Action;
import ixdefen.main.tif.TIFOpenElevation0Action;
import ixdefen.main.tin.TINFormatConversion0Action;
import ixdefen.main.tin.TINFormatConversion1Action;
import ixdefen.main.tin.TINFormatConversion2Action;
import ixdefen.main.tin.TINOpenDm0Action;
import ixdefen.main.tin.TINOpenDxf0Action;
import ixdefen.main.tin.TINOpenDxf1Action;
import ixdefen.main.tin.TINOpenObj0Action;
import ixdefen.main.tin.TINOpenTxt0Action;
import ixdefen.main.tin.TINOpenWrl0Action;
import ixdefen.main.tin.TINToImage0Action;
import ixdefen.main.tin.TINTxtDivideInto0Action;
import ixdefen.main.tin.TINTxtInsidePolygon0Action;
import ixdefen.main.tin.TINTxtInsidePolygon1Action;
import ixdefen.main.tin.TINTxtListupInformation0Action;
import ixdefen.main.tin.TINTxtListupInformation1Action;
import ixdefen.main.tin.TINTxtListupInformation2Action;
import ixdefen.main.tin.TINTxtToContour2Action;
import ixdefen.main.tin.TINTxtToCorrect0Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToInclineInfo0Action;
import ixdefen.main.tin.TINTxtToOneFile0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.tin.TINTxtToTinTxt2Action;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.main.txt.TXTListupInformation0Action;
import ixdefen.main.txt.TXTListupInformation1Action;
import ixdefen.main.txt.TXTOpenEsriAsciiRaster0Action;
import ixdefen.main.txt.TXTQualityControlTable00Action;
import ixdefen.main.txt.TXTQualityControlTable02Action;
import ixdefen.main.txt.TXTQualityControlTable03Action;
import ixdefen.main.txt.TXTQualityControlTable04Action;
import ixdefen.main.txt.TXTQualityControlTable05Action;
import ixdefen.main.txt.TXTToCsv00Action;
import ixdefen.main.txt.TXTToMissingData0Action;
import ixdefen.main.txt.TXTToOneFile0Action;
import ixdefen.main.xml.LandXmlOpenPart0Action;
import ixdefen.main.xml.XMLCheckCodeSpace0Action;
import ixdefen.main.xml.XMLCheckSecondRow0Action;
import ixdefen.main.xml.XMLListupFileSize0Action;
import ixdefen.main.zip.ZIPDecode0Action;
import ixdefen.util.Reportable;

/**
 * バッチ処理(複数メニュー指定)を行うダイアログのメニューアクションです。
 * ダイアログで指定された複数の設定ファイルの処理を逐次実行します。<br>
 * Runs batch steps by mapping a class name read from a batch file to a new action of that class.
 * Every action built here gets appMediator, and most also get hasLicense. Cancellation reported by
 * any action is folded into this instance's measureCanceled.
 */
public class BatchProcess0Action extends WelraTroAction {

	/////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------
	/**
	 * バージョン番号です。
	 */
	private static final long serialVersionUID = 1L;

	// ------------------------------------------------------------------
	/**
	 * メニューアクションの名称「バッチ処理(複数メニュー指定)」を表します。<br>
	 */
	public static final String MENU_NAME_0 = "バッチ処理(複数メニュー指定)";
	/**
	 * processDialog skips its license warning only for these open-variant names. MENU_NAME_OPEN_0
	 * is built from MENU_NAME_0, so renaming MENU_NAME_0 changes it too. The numbered variants
	 * below are separate literals, so they keep their text when MENU_NAME_0 changes.
	 */
	public static final String MENU_NAME_OPEN_0 = "開く " + MENU_NAME_0;
	/**
	 * These three literals repeat the text of MENU_NAME_0 instead of concatenating it, so they
	 * have to be kept in step with it by hand. processDialog compares menuName with each of them
	 * exactly, so any difference in spacing or brackets makes that menu name count as an ordinary
	 * one.
	 */
	public static final String MENU_NAME_OPEN_1 = "開く バッチ処理(複数メニュー指定) 1";
	public static final String MENU_NAME_OPEN_2 = "開く バッチ処理(複数メニュー指定) 2";
	public static final String MENU_NAME_OPEN_3 = "開く バッチ処理(複数メニュー指定) 3";

	// ////////////////////////////////////
	// フィールド
	// ////////////////////////////////////

	// 処理ごとの開始時刻と終了時刻を格納するクラスです。
	private class DataSet {
		/**
		 * 処理対象の設定ファイル名
		 */
		String stringOpenCsv;

		/**
		 * 開始計測時刻
		 */
		long timeInit;

		/**
		 * 終了計測時刻
		 */
		long timeTerm;

		/**
		 * The constructor stores the path and the start time together. The end time is set
		 * separately by recordEndTime, so a DataSet holds a meaningful span only after that second
		 * call.
		 */
		DataSet(String stringOpenCsv) {
			this.stringOpenCsv = stringOpenCsv;
			// Only the difference between this value and timeTerm is used, in report. The absolute
			// clock value never appears in any output.
			timeInit = System.currentTimeMillis();
		}

		/**
		 * 実行終了後の時刻
		 */
		void recordEndTime() {
			// Called only for an entry that finished without failure or cancellation. An entry
			// that stops the loop never gets an end time and is never added to the list, so report
			// never sees a DataSet whose timeTerm is still zero.
			timeTerm = System.currentTimeMillis();
		}

		/**
		 * 処理時間のレポート出力
		 */
		void report() {
			// The line starts with the settings file path as the dialog returned it, then one
			// space, then the formatted duration. For example, an entry that started at 10000 ms
			// and ended at 12500 ms passes 2500 to Performance.getMessageTime2.
			String str = stringOpenCsv + " ";
			str += Performance.getMessageTime2(timeTerm - timeInit);
			// landReport belongs to the enclosing action, which is why DataSet is an inner class
			// and not a static one. Each timing line goes out at REPORT level, not WARNING, so it
			// is kept apart from the failure messages written by process03 and process04.
			landReport.report(Reportable.REPORT, str);
		}
	}

	/**
	 * バッチ処理(複数メニュー指定)用のダイアログです。
	 */
	private BatchProcess0Dialog BatchProcess0Dialog;

	// ////////////////////////////////////
	// コンストラクタ
	// ////////////////////////////////////
	/**
	 * アクションを初期化する。
	 * 
	 * @param name
	 *            アクションのメニューに表示する名前です。
	 * @param isDialog
	 *            スーパークラスに渡すフラグ
	 * @param menuMediator
	 *            メニューのメディエーター
	 */
	public BatchProcess0Action(String name, boolean isDialog,
			AppMediator menuMediator) {
		// Only forwards its arguments. The dialog is not built here but on the first processDialog
		// call, so an action that is never opened never creates one.
		super(name, isDialog, menuMediator);
	}

	// ////////////////////////////////////
	// メソッド
	// ////////////////////////////////////

	/**
	 * ダイアログを表示し、OK が押されたかどうかを返します。<br>
	 */
	@Override
	public boolean processDialog() {

		// This method only ever sets hasLicense to true and never back to false. Once a check has
		// passed, the flag therefore stays true for later calls on this instance, and every action
		// that process04 builds with hasLicense receives that value.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// Names are compared with compareTo, so the match is exact and case-sensitive. For
		// example, when menuName equals MENU_NAME_OPEN_2, the third test yields zero and the whole
		// condition is false, so no warning appears even without a license. Any other menu name
		// without a license gets the warning and still goes on to the dialog; the warning blocks
		// nothing.
		if (!hasLicense
				&& menuName.compareTo(MENU_NAME_OPEN_0) != 0
				&& menuName.compareTo(MENU_NAME_OPEN_1) != 0
				&& menuName.compareTo(MENU_NAME_OPEN_2) != 0
				&& menuName.compareTo(MENU_NAME_OPEN_3) != 0) {
			// ライセンス登録されていない場合でも一部は実行できます。
			appMediator.showWarningDialog(menuName,
					"ライセンスが設定されていないので、一部制限があります");
		}

		// The frame is fetched on every call, but it is used only to centre the dialog when the
		// dialog is first created.
		LandFrame frame = appMediator.getLandFrame();

		// ダイアログを呼び出します。
		if (BatchProcess0Dialog == null) {
			// The field has the same name as its class. In this new expression Java reads the name
			// as the class; elsewhere in the method it refers to the field. The dialog is kept and
			// reused across calls, so it is built only while the field is still null.
			BatchProcess0Dialog = new BatchProcess0Dialog(menuName,
					appMediator);
			// initialize runs before pack, so the dialog's size is computed from its contents
			// after initialisation.
			BatchProcess0Dialog.initialize();
			BatchProcess0Dialog.pack();
			// Centring happens only when the dialog is first created. On later calls the dialog
			// keeps the position it was last left at.
			BatchProcess0Dialog.setLocationToCenter(frame);
		} else {
			// A reused dialog runs initialize again on each opening, but without pack or centring.
			// Its size and position therefore carry over from the earlier showing.
			BatchProcess0Dialog.initialize();
		}
		// setVisible comes after initialize on both paths, so a new dialog and a reused one are
		// both set up before they are shown.
		BatchProcess0Dialog.setVisible(true);

		// A false return tells the caller that the user did not confirm. The same dialog object
		// later supplies the file list to process02 through getOpenCsv, so the list used is the
		// one chosen here.
		if (!BatchProcess0Dialog.isOK()) {
			return false;
		}

		// Reached only when isOK is true. The license state settled above is already stored in
		// hasLicense for process04 to pass on.
		return true;
	}

	/**
	 * process00 ignores the outcome of the batch. It returns true even when the dialog list is
	 * empty, when an entry fails or when the run is cancelled, so callers learn about problems
	 * only through landReport.
	 */
	@Override
	public boolean process00(CheckInfo startCheckInfo,
			CheckInfo centerCheckInfo, Rect3d measureRect3d) {

		// The three arguments are passed along unchanged to process02 and process03. process03
		// does not hand them to process04, so none of the actions the batch starts receives them.
		process01(startCheckInfo, centerCheckInfo, measureRect3d);
		return true;
	}

	/**
	 * 処理を行い、終了後にカーソルを元に戻します。<br>
	 * 
	 * @param endCheckInfo
	 *            位置情報
	 * @param intermediateCheckInfo
	 *            位置情報
	 * @param outputRect3d
	 *            範囲情報
	 */
	private void process01(CheckInfo endCheckInfo,
			CheckInfo intermediateCheckInfo, Rect3d outputRect3d) {

		// The finally block restores the cursor even when process02 throws, for example an
		// exception raised inside an action's processBatch. Cursor type 0 is
		// Cursor.DEFAULT_CURSOR, so the frame returns to the default pointer whatever cursor an
		// action set.
		try {
			// //////////////////////////////////////////////
			// 実処理を行います。
			// //////////////////////////////////////////////
			process02(endCheckInfo, intermediateCheckInfo, outputRect3d);
		} finally {
			// 処理終了後にカーソルを既定に戻します。
			appMediator.getLandFrame().setCursor(new Cursor(0));
		}
	}

	/**
	 * ダイアログで指定された処理を順に実行します。<br>
	 * 
	 * @param startCheckInfo
	 *            位置情報
	 * @param centerCheckInfo
	 *            位置情報
	 * @param measureRect3d
	 *            範囲情報
	 */
	private void process02(CheckInfo startCheckInfo,
			CheckInfo centerCheckInfo, Rect3d measureRect3d) {

		// The array comes from the dialog object that processDialog keeps in its field. process00
		// therefore relies on processDialog having run first; before that the field is still null.
		String [] openCsv = BatchProcess0Dialog.getOpenCsv();
		// A null array and an empty one are treated alike: one warning and no work. Because the
		// timing list is never built, nothing else is reported.
		if (openCsv == null || openCsv.length == 0) {
			// ダイヤログで、処理が指定されていません。
			landReport.report(
					Reportable.WARNING,
					"ダイアログで、処理が指定されていません");
			return;
		}

		// 続けて実行します。
		landReport.report(
				Reportable.REPORT,
				"処理の数 = " + openCsv.length);
		appMediator.showReportLastRow();

		// The list is sized for every entry but ends up shorter when the loop stops early. With 4
		// entries and a failure on the third, it holds only the first two.
		List<DataSet> listhString = new ArrayList<DataSet>(openCsv.length);

		// Entries run strictly in the dialog's order, one at a time. Each process03 call returns
		// before the next one begins, so a later entry starts only after the earlier one's action
		// has returned.
		for(int ii=0; ii<openCsv.length; ii++) {
			// The timer starts before process03. The file checks, the class lookup and the
			// one-second pause after success all count toward this entry's time.
			DataSet dataSet = new DataSet(openCsv[ii]);

			// 処理を実行します。
			boolean result = process03(openCsv[ii], startCheckInfo,
					centerCheckInfo, measureRect3d);
			// A false result stops the batch at the first failing entry. The cause may be a
			// missing file, a class name that could not be read, a class that cannot be loaded, or
			// a name that process04 does not support. Entries after it are not run, but entries
			// before it still have their times reported below.
			if (!result) {
				break;
			}
			// measureCanceled is this instance's flag, which process04 sets when the action just
			// run reported cancellation. Breaking here skips recording the cancelled entry's end
			// time.
			if (measureCanceled) {
				break;
			}

			// 終了計測時刻を格納します。
			dataSet.recordEndTime();
			// Only entries that ran to completion without cancellation are added, so the report
			// lists exactly the entries that finished.
			listhString.add(dataSet);
		}

		// A cancellation anywhere in the loop suppresses the whole timing report, including times
		// already recorded for earlier entries. For example, with entries A, B and C where B is
		// cancelled, A's time is not reported. If B fails instead, A's time is reported.
		if (measureCanceled) {
			// 処理がキャンセルされた場合は、処理を中断します。
			return;
		}

		// 処理時間のレポートを出力します。
		if (!listhString.isEmpty()) {
			// Times are reported in run order, one line per finished entry, and only after the
			// whole batch has ended, not as each entry completes.
			int size = listhString.size();
			for (int ii=0; ii<size; ii++) {
			listhString.get(ii).report();
			}
		}

		return;
	}
	
		

	/**
	 * 指定された設定ファイル 1 件の処理を実行します。<br>
	 * 
	 * @param openCsv
	 *            ダイヤログで指定されたデータファイル
	 * @param startCheckInfo
	 *            位置情報
	 * @param centerCheckInfo
	 *            位置情報
	 * @param measureRect3d
	 *            範囲情報
	 * @return 失敗した場合は false。成功した場合は true
	 */
	private boolean process03(String openCsv, CheckInfo startCheckInfo,
			CheckInfo centerCheckInfo, Rect3d measureRect3d) {

		// The path is used exactly as the dialog gave it. A relative path resolves against the
		// process's working directory, and getAbsolutePath in the message below shows the resolved
		// form.
		File fileOpen = new File(openCsv);

		// A missing settings file is reported and returns false, which makes process02 stop the
		// whole batch at this entry.
		if (!fileOpen.exists()) {
			// ファイルが存在しません。
			landReport.report(
					Reportable.WARNING,
					"ダイアログの設定ファイル「"
							+ fileOpen.getAbsolutePath()
							+ "」がありません");
			return false;
		}

		// gc3 拡張子のファイルは専用の処理で開きます。
		if (StringUtil.isSameExtension(fileOpen.getName(), "gc3")) {
			// A .gc3 file is passed to MatrixInfoAction.processInit with its absolute path. On
			// success the entry ends here, skipping the class lookup, process04 and the one-second
			// pause.
			boolean result = MatrixInfoAction.processInit(fileOpen.getAbsolutePath(),
					appMediator);
			// When processInit returns false, the file is not rejected. Control falls through to
			// read a class name from it like any other settings file, so a .gc3 file can still
			// reach process04 by that route.
			if (result) {
				// 終了します。
				return true;
			}
		}

		// The class name comes from DialogInitUtil, which also receives landReport. A null result
		// means no name was obtained from the file.
		String classNameAction = DialogInitUtil.getClassNameAction(fileOpen,
				landReport);
		// No message is added here when the name is null, so any explanation has to come from
		// getClassNameAction. Returning false makes process02 stop the batch.
		if (classNameAction == null) {
			// クラス名がわかりません。
			return false;
		}

		// The Class object is loaded only to prove that the name resolves and to log it. process04
		// works from the string, not from this object.
		Class<?> classAction = null;
		try {
			// Class.forName with one argument also initialises the class, so any static
			// initialiser of the named class runs here, before process04 decides whether the name
			// is supported. A name that loads but has no branch in process04 still gets past this
			// check.
			classAction = Class.forName(classNameAction);
		} catch (ClassNotFoundException e) {
			// The stack trace goes to standard error, while the warning meant for the user goes to
			// landReport in the next statement.
			e.printStackTrace();

			landReport.report(
					Reportable.WARNING,
					"クラス名「"
							+ classNameAction
							+ "」からクラスを取得できません");
			// Returning false here stops the batch in process02, so later entries never run.
			return false;
		}
		
		// Chk.wrt traces the loaded class. It runs for every name that loads, whether or not
		// process04 supports it.
		Chk.wrt("BatchProcess0Action::process03 classAction = " + classAction.toString());


		boolean result = false;

		// The key type is read from AppOpt on every entry, but the switch below has only a default
		// label, so every value takes the same path.
		int keyMeasureType = AppOpt.getOptKeyType();
		switch (keyMeasureType) {
		default:
			// process04 receives the class name as read from the file and the settings file
			// itself. It does not receive the CheckInfo or Rect3d arguments.
			result = process04(classNameAction, fileOpen);
			// The pause follows only an action that was matched and run. An unsupported name
			// returns false at once, without waiting.
			if (result) {
				// 次の処理の前に一時停止します。
				try {
					// The calling thread pauses for 1000 ms between entries. Because the entry's
					// DataSet timer is still running, each successful entry's reported time
					// includes about one second of this pause. For example, an action that takes
					// 2.3 s is reported as about 3.3 s.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the pause early. It is caught and printed, and the entry's
					// result is returned as if the pause had finished.
					e.printStackTrace();
				}
			}
			// result is true whenever process04 matched a branch, however the action itself fared.
			return result;

		}
	}

	
	/**
	 * 指定された BatchからProcessを呼び出す。
	 * @param string 実行クラス名、「バッチメニュー」クラス名
	 * @param fileBatch バッチファイル
	 * @return 処理したら true、未対応のクラス名なら false
	 */
	private boolean process04(String string, File fileBatch) {
		// A branch matches when the name equals, ignoring case, the fully qualified name that
		// Class.getName returns. "IXDEFEN.MAIN.TIF.TIFOPENELEVATION0ACTION" selects this branch.
		// A bare "TIFOpenElevation0Action" without the package does not, and neither does a name
		// with a trailing space, since the whole string is compared and not a prefix. A null
		// string throws NullPointerException here before any branch runs. Each branch tests a
		// different name, so at most one runs and the order of the tests does not change the
		// result. The order only sets how many comparisons an entry costs; a name that matches
		// nothing is compared against every branch before the report at the end.
		if (string.compareToIgnoreCase(TIFOpenElevation0Action.class.getName()) == 0) {
			// The actions in this first run of branches, down to NMEA0183OpenToShp0Action, receive
			// a fixed label or only appMediator, never hasLicense, so the license state settled in
			// processDialog cannot reach them through construction.
			TIFOpenElevation0Action action = new TIFOpenElevation0Action("開く TIFF(標高)", appMediator);
			// Each action is set up from the same batch file that process03 read the class name
			// from. It also gets this instance's landReport, so its messages go to the same report
			// object as the batch's own.
			action.processDialogForBatch(fileBatch, landReport);
			// processBatch follows the setup call in every branch. No return value is read from
			// it.
			action.processBatch();
			// The action's own measureCanceled field is read after processBatch returns. A false
			// value never clears this instance's flag, so copying it can only raise the flag.
			if (action.measureCanceled)
				measureCanceled = true;
			// true here means the name was supported and the action ran. process03 then pauses one
			// second, and process02 goes on to the next entry unless the cancel flag was raised.
			return true;
		}
		if (string.compareToIgnoreCase(SHPReadAction.class.getName()) == 0) {
			// This is the only constructor call in the dispatch that passes a trailing boolean
			// literal, false, after the mediator. What that value selects is decided inside
			// SHPReadAction.
			SHPReadAction action = new SHPReadAction("開く シェープファイル", appMediator, false);
			// The extra constructor argument changes nothing in how this dispatcher drives the
			// action: the same two calls follow, in the same order as in every other branch.
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASOpenPart0Action.class.getName()) == 0) {
			// An entry for this branch has to read ixdefen.main.las.LASOpenPart0Action, because
			// the comparison uses the package of the imported class, not just the simple name.
			LASOpenPart0Action action = new LASOpenPart0Action("開く LAS(.las)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFReadAction.class.getName()) == 0) {
			// The label given to each action is a fixed literal, not this action's menuName. Batch
			// runs started from different menu entries therefore build identical actions for the
			// same settings file.
			DXFReadAction action = new DXFReadAction("開く DXF", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DEM0ReadAction.class.getName()) == 0) {
			// Each branch builds a new action object, so nothing set on an earlier entry's action
			// carries over. Only this instance's measureCanceled and hasLicense persist from one
			// entry to the next.
			DEM0ReadAction action = new DEM0ReadAction("開く DEM(中規模データ)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DEM2ReadAction.class.getName()) == 0) {
			DEM2ReadAction action = new DEM2ReadAction("開く DEMファイル", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LandXmlOpenPart0Action.class.getName()) == 0) {
			// LandXmlOpenPart0Action is built from appMediator alone, with neither label nor
			// license flag. SIMReadAction is also built that way, and both are still set up
			// through processDialogForBatch.
			LandXmlOpenPart0Action action = new LandXmlOpenPart0Action(appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGISReadAction.class.getName()) == 0) {
			// JPGISReadAction and JPGISReadMeshAction further down share the stem JPGISRead, yet
			// an entry naming one never selects the other, because each test compares the complete
			// name.
			JPGISReadAction action = new JPGISReadAction("開く JPGIS-XML", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SIMReadAction.class.getName()) == 0) {
			SIMReadAction action = new SIMReadAction(appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(KMLRead0Action.class.getName()) == 0) {
			KMLRead0Action action = new KMLRead0Action("開く KML(.kml .kmz)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LEMReadAction.class.getName()) == 0) {
			// An entry for this branch reads ixdefen.main.lem.LEMReadAction. The lem package also
			// holds the LEM conversion actions matched much further down, and those take
			// hasLicense.
			LEMReadAction action = new LEMReadAction("開く LEM", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LF2ReadAction.class.getName()) == 0) {
			LF2ReadAction action = new LF2ReadAction("開く 地籍フォーマット2000", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(NIFReadAction.class.getName()) == 0) {
			// NIFReadAction gets only a label, while the NIF conversions later in the chain, from
			// the same package, receive hasLicense as well.
			NIFReadAction action = new NIFReadAction("開く NIF2(.dat)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(PLYOpenVertex0Action.class.getName()) == 0) {
			PLYOpenVertex0Action action = new PLYOpenVertex0Action("開く PLY(.ply)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTOpenEsriAsciiRaster0Action.class.getName()) == 0) {
			TXTOpenEsriAsciiRaster0Action action = new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMReadAction.class.getName()) == 0) {	// 開くDMファイル
			DMReadAction action = new DMReadAction("開く DM・拡張DM", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINOpenTxt0Action.class.getName()) == 0) {	// TINファイルを開く
			// This branch and the five TIN open branches after it each pass their own label. The
			// class name in the entry picks exactly one of them.
			TINOpenTxt0Action action = new TINOpenTxt0Action("開く TIN(.txt)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINOpenWrl0Action.class.getName()) == 0) {	// TINファイルを開く
			TINOpenWrl0Action action = new TINOpenWrl0Action("開く TIN(.wrl)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINOpenDm0Action.class.getName()) == 0) {	// TINファイルを開く
			TINOpenDm0Action action = new TINOpenDm0Action("開く TIN(.dm)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINOpenObj0Action.class.getName()) == 0) {	// TINファイルを開く
			TINOpenObj0Action action = new TINOpenObj0Action("開く TIN(.obj)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINOpenDxf0Action.class.getName()) == 0) {	// TINファイルを開く
			TINOpenDxf0Action action = new TINOpenDxf0Action("開く TIN(.dxf)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINOpenDxf1Action.class.getName()) == 0) {	// TINファイルを開く
			// TINOpenDxf0Action and TINOpenDxf1Action differ only in the digit. The digit in the
			// entry alone decides which action and which label are used.
			TINOpenDxf1Action action = new TINOpenDxf1Action("開く TIN(.dxf) レイヤ別表示", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(STLReadAsTinTxt0Action.class.getName()) == 0) {
			// STLReadAsTinTxt0Action is imported from the stl package, although its label mentions
			// TIN. Its entry must name ixdefen.main.stl.
			STLReadAsTinTxt0Action action = new STLReadAsTinTxt0Action("開く TIN(.stl)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGISReadMeshAction.class.getName()) == 0) {
			JPGISReadMeshAction action = new JPGISReadMeshAction("開く 基盤地図情報 数値標高モデル", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(MEMOpen1Action.class.getName()) == 0) {
			// The label ends in 1 like the class name, but it is fixed text and is not derived
			// from the entry.
			MEMOpen1Action action = new MEMOpen1Action("開く 数値地図50mメッシュ(標高)(.mem) 1", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMReadSheetAction.class.getName()) == 0) {
			DMReadSheetAction action = new DMReadSheetAction("開く DM(矩形範囲の図郭)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageReadPictureExifAction.class.getName()) == 0) {
			ImageReadPictureExifAction action = new ImageReadPictureExifAction("開く 写真Exif", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CityGmlOpen0Action.class.getName()) == 0) {
			// CityGmlOpen0Action and CityGmlOpen1Action receive the same label text, so only the
			// class name in the entry tells which of the two ran. These two tests use getName, so
			// their entries use ixdefen.main.gml.city, unlike the CityGML check and conversion
			// branches further down.
			CityGmlOpen0Action action = new CityGmlOpen0Action("開く CityGML(.gml)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CityGmlOpen1Action.class.getName()) == 0) {
			CityGmlOpen1Action action = new CityGmlOpen1Action("開く CityGML(.gml)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(GSITileElevOpen0Action.class.getName()) == 0) {
			// GSITileElevOpen0Action is matched here. GSITileElevToTinTxt0Action from the same
			// package is one of the last branches and also takes hasLicense.
			GSITileElevOpen0Action action = new GSITileElevOpen0Action("開く 地理院標高タイル", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVOpenVerifiedResult0Action.class.getName()) == 0) {
			CSVOpenVerifiedResult0Action action = new CSVOpenVerifiedResult0Action("開く CSV(検査結果)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(RNDOpenToDem0Action.class.getName()) == 0) {
			RNDOpenToDem0Action action = new RNDOpenToDem0Action("開く RND(.rnd)dem", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(RNDOpenToShp0Action.class.getName()) == 0) {
			RNDOpenToShp0Action action = new RNDOpenToShp0Action("開く RND(.rnd)shp", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		// This class is under jp.co.welratro.application.geojson, so a batch entry has to spell
		// that package and not ixdefen.main.
		if (string.compareToIgnoreCase(GeoJsonRead0Action.class.getName()) == 0) {
			GeoJsonRead0Action action = new GeoJsonRead0Action("開く GeoJSON(.geojson)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVOpenVerticalLine0Action.class.getName()) == 0) {
			CSVOpenVerticalLine0Action action = new CSVOpenVerticalLine0Action("開く CSV(複数のZ)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMOpenToShp0Action.class.getName()) == 0) {
			// The two E-DEM open actions get labels that differ only in their dem or shp suffix.
			// The E-DEM conversions later in the chain are built with hasLicense.
			EDEMOpenToShp0Action action = new EDEMOpenToShp0Action("開く E-DEM(.edem)shp", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMOpenToDem0Action.class.getName()) == 0) {
			EDEMOpenToDem0Action action = new EDEMOpenToDem0Action("開く E-DEM(.edem)dem", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SL2Open0Action.class.getName()) == 0) {
			// SL2Open0Action and SL2OpenToShp0Action, next, receive identical label text. As with
			// the CityGML open pair, the class name is the only input that tells them apart.
			SL2Open0Action action = new SL2Open0Action("開く SL2(.sl2)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SL2OpenToShp0Action.class.getName()) == 0) {
			SL2OpenToShp0Action action = new SL2OpenToShp0Action("開く SL2(.sl2)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(NMEA0183OpenToShp0Action.class.getName()) == 0) {
			// This is the last branch of the leading group that gets no license flag. From the
			// next branch on, the license flag is passed to the action's constructor.
			NMEA0183OpenToShp0Action action = new NMEA0183OpenToShp0Action("開く NMEA0183(GGA)", appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToSheetTin0Action.class.getName()) == 0) {
			// hasLicense is a boolean, so its current value is copied into the action at
			// construction, and a later change to this instance's flag does not reach an action
			// already built. processDialog sets it to true when AppOpt.isLicenseOK passes and
			// otherwise leaves it as it was.
			CSVToSheetTin0Action action = new CSVToSheetTin0Action(hasLicense, appMediator);
			// Setup and run follow the same two calls as in the unlicensed branches. The license
			// flag is the only added input.
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			// Once any entry raises this instance's flag, process02 stops the loop right after
			// process03 returns and skips the timing report for the whole batch.
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToTinDxf0Action.class.getName()) == 0) {
			TINTxtToTinDxf0Action action = new TINTxtToTinDxf0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToTinTxt2Action.class.getName()) == 0) {
			TINTxtToTinTxt2Action action = new TINTxtToTinTxt2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINToImage0Action.class.getName()) == 0) {
			TINToImage0Action action = new TINToImage0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LODConvertPoint2SimAction.class.getName()) == 0) {
			// LOD entries use ixdefen.main.lod. LODConvertPoint2SimAction and
			// LODConvertPnt2LodAction look alike, but each test compares the full name, so they
			// cannot be confused.
			LODConvertPoint2SimAction action = new LODConvertPoint2SimAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LaserSaveTinAction.class.getName()) == 0) {
			// LaserSaveTinAction is the only branch for the laser package. Its entry must read
			// ixdefen.main.laser.LaserSaveTinAction.
			LaserSaveTinAction action = new LaserSaveTinAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LODConvertSheet2PntAction.class.getName()) == 0) {
			LODConvertSheet2PntAction action = new LODConvertSheet2PntAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LODConvertPnt2LodAction.class.getName()) == 0) {
			LODConvertPnt2LodAction action = new LODConvertPnt2LodAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToSheetCsv0Action.class.getName()) == 0) {
			CSVToSheetCsv0Action action = new CSVToSheetCsv0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToSheetCsv1Action.class.getName()) == 0) {
			CSVToSheetCsv1Action action = new CSVToSheetCsv1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToSheetInfo0Action.class.getName()) == 0) {
			CSVToSheetInfo0Action action = new CSVToSheetInfo0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPSheetToSheetTin0Action.class.getName()) == 0) {
			SHPSheetToSheetTin0Action action = new SHPSheetToSheetTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtDivideInto0Action.class.getName()) == 0) {
			TINTxtDivideInto0Action action = new TINTxtDivideInto0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtInsidePolygon0Action.class.getName()) == 0) {
			TINTxtInsidePolygon0Action action = new TINTxtInsidePolygon0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtInsidePolygon1Action.class.getName()) == 0) {
			TINTxtInsidePolygon1Action action = new TINTxtInsidePolygon1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtListupInformation0Action.class.getName()) == 0) {
			// The three TINTxtListupInformation branches differ only in the digit before Action.
			// An entry with another digit, such as 3, matches none of them and ends in the
			// unsupported report.
			TINTxtListupInformation0Action action = new TINTxtListupInformation0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtListupInformation1Action.class.getName()) == 0) {
			TINTxtListupInformation1Action action = new TINTxtListupInformation1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtListupInformation2Action.class.getName()) == 0) {
			TINTxtListupInformation2Action action = new TINTxtListupInformation2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToGridTxt0Action.class.getName()) == 0) {
			TINTxtToGridTxt0Action action = new TINTxtToGridTxt0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVSheetUpdateElev0Action.class.getName()) == 0) {
			CSVSheetUpdateElev0Action action = new CSVSheetUpdateElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToFilteringCsv0Action.class.getName()) == 0) {
			// CSVToFilteringCsv0Action is the first action built with a label, hasLicense and
			// appMediator together. CSVToFilteringCsv1Action, much further down, is built without
			// a label.
			CSVToFilteringCsv0Action action = new CSVToFilteringCsv0Action("簡易フィルタリング", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToCsv1Action.class.getName()) == 0) {
			// The three CSV-to-CSV branches each compare a distinct full name, 1, 2 and 3. An
			// entry naming CSVCsvToCsv0Action matches none of them.
			CSVCsvToCsv1Action action = new CSVCsvToCsv1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToCsv2Action.class.getName()) == 0) {
			CSVCsvToCsv2Action action = new CSVCsvToCsv2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToCsv3Action.class.getName()) == 0) {
			CSVCsvToCsv3Action action = new CSVCsvToCsv3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToCsvOrder0Action.class.getName()) == 0) {
			CSVCsvToCsvOrder0Action action = new CSVCsvToCsvOrder0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToDxf0Action.class.getName()) == 0) {
			CSVCsvToDxf0Action action = new CSVCsvToDxf0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToPartCsv2Action.class.getName()) == 0) {
			CSVCsvToPartCsv2Action action = new CSVCsvToPartCsv2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASInsidePolygon0Action.class.getName()) == 0) {
			// LASInsidePolygon0Action sits among the CSV branches, but its entry still needs the
			// ixdefen.main.las package. The comparison follows the imported class, not the
			// branch's position in the chain.
			LASInsidePolygon0Action action = new LASInsidePolygon0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVAddRgbFromOrtho0Action.class.getName()) == 0) {
			CSVAddRgbFromOrtho0Action action = new CSVAddRgbFromOrtho0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVAddTinTxtFileName0Action.class.getName()) == 0) {
			CSVAddTinTxtFileName0Action action = new CSVAddTinTxtFileName0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCatenaryFromDxf0Action.class.getName()) == 0) {
			CSVCatenaryFromDxf0Action action = new CSVCatenaryFromDxf0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCatenaryToVariousFormats0Action.class.getName()) == 0) {
			// The three catenary format branches are told apart only by the digit 0, 1 or 2 in the
			// class name.
			CSVCatenaryToVariousFormats0Action action = new CSVCatenaryToVariousFormats0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCatenaryToVariousFormats1Action.class.getName()) == 0) {
			CSVCatenaryToVariousFormats1Action action = new CSVCatenaryToVariousFormats1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCatenaryToVariousFormats2Action.class.getName()) == 0) {
			CSVCatenaryToVariousFormats2Action action = new CSVCatenaryToVariousFormats2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCheckInOnOut0Action.class.getName()) == 0) {
			CSVCheckInOnOut0Action action = new CSVCheckInOnOut0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCompareToCsv0Action.class.getName()) == 0) {
			CSVCompareToCsv0Action action = new CSVCompareToCsv0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVConvertToTiffElev0Action.class.getName()) == 0) {
			CSVConvertToTiffElev0Action action = new CSVConvertToTiffElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCatenaryToIsolation0Action.class.getName()) == 0) {
			CSVCatenaryToIsolation0Action action = new CSVCatenaryToIsolation0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTCompareToTxtAction.class.getName()) == 0) {
			// TXTCompareToTxtAction has no digit before Action, so an entry such as
			// ixdefen.main.txt.TXTCompareToTxt0Action matches nothing here.
			TXTCompareToTxtAction action = new TXTCompareToTxtAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTListupInformation0Action.class.getName()) == 0) {
			TXTListupInformation0Action action = new TXTListupInformation0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTListupInformation1Action.class.getName()) == 0) {
			TXTListupInformation1Action action = new TXTListupInformation1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTQualityControlTable00Action.class.getName()) == 0) {
			// The quality control table branches cover 00, 02, 03, 04 and 05, each with two
			// digits. An entry naming TXTQualityControlTable01Action has no branch and reaches the
			// unsupported report.
			TXTQualityControlTable00Action action = new TXTQualityControlTable00Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTQualityControlTable02Action.class.getName()) == 0) {
			TXTQualityControlTable02Action action = new TXTQualityControlTable02Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTQualityControlTable03Action.class.getName()) == 0) {
			TXTQualityControlTable03Action action = new TXTQualityControlTable03Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTQualityControlTable04Action.class.getName()) == 0) {
			TXTQualityControlTable04Action action = new TXTQualityControlTable04Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTQualityControlTable05Action.class.getName()) == 0) {
			TXTQualityControlTable05Action action = new TXTQualityControlTable05Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToContour0Action.class.getName()) == 0) {
			TIFFElevToContour0Action action = new TIFFElevToContour0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToTin0Action.class.getName()) == 0) {
			TIFFElevToTin0Action action = new TIFFElevToTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASChangeElevationOnTin0Action.class.getName()) == 0) {
			LASChangeElevationOnTin0Action action = new LASChangeElevationOnTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASChangePointRecord0Action.class.getName()) == 0) {
			LASChangePointRecord0Action action = new LASChangePointRecord0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertFromCsv0Action.class.getName()) == 0) {
			LASConvertFromCsv0Action action = new LASConvertFromCsv0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertFromCsv1Action.class.getName()) == 0) {
			LASConvertFromCsv1Action action = new LASConvertFromCsv1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertToCsvAttr0Action.class.getName()) == 0) {
			LASConvertToCsvAttr0Action action = new LASConvertToCsvAttr0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertToCsvAttr1Action.class.getName()) == 0) {
			LASConvertToCsvAttr1Action action = new LASConvertToCsvAttr1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertToTxtIdXyzPlus0Action.class.getName()) == 0) {
			LASConvertToTxtIdXyzPlus0Action action = new LASConvertToTxtIdXyzPlus0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToMissingData0Action.class.getName()) == 0) {
			LASToMissingData0Action action = new LASToMissingData0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToOneFile0Action.class.getName()) == 0) {
			LASToOneFile0Action action = new LASToOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToPowerLineLas0Action.class.getName()) == 0) {
			LASToPowerLineLas0Action action = new LASToPowerLineLas0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDeleteSameXyz0Action.class.getName()) == 0) {
			LASDeleteSameXyz0Action action = new LASDeleteSameXyz0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDeleteSameXyz1Action.class.getName()) == 0) {
			// LASDeleteSameXyz0Action and LASDeleteSameXyz1Action are separate branches.
			// CSVDeleteSameXyzAction, far below, is a third class without a digit, in the csv
			// package.
			LASDeleteSameXyz1Action action = new LASDeleteSameXyz1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASOriginalGroundOther0Action.class.getName()) == 0) {
			LASOriginalGroundOther0Action action = new LASOriginalGroundOther0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASOriginalGroundOther1Action.class.getName()) == 0) {
			LASOriginalGroundOther1Action action = new LASOriginalGroundOther1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASSetClassification0Action.class.getName()) == 0) {
			LASSetClassification0Action action = new LASSetClassification0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASSetColorFromOrtho0Action.class.getName()) == 0) {
			LASSetColorFromOrtho0Action action = new LASSetColorFromOrtho0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileAppendPostfix0Action.class.getName()) == 0) {
			// No import in this file names CopyFileAppendPostfix0Action or the CopyFile branches
			// after it. Their entries must match whatever Class.getName returns for them, not a
			// package taken from the import list.
			CopyFileAppendPostfix0Action action = new CopyFileAppendPostfix0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileName1Action.class.getName()) == 0) {
			CopyFileName1Action action = new CopyFileName1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileSheet0Action.class.getName()) == 0) {
			CopyFileSheet0Action action = new CopyFileSheet0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileSheet2Action.class.getName()) == 0) {
			CopyFileSheet2Action action = new CopyFileSheet2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileThinOut0Action.class.getName()) == 0) {
			CopyFileThinOut0Action action = new CopyFileThinOut0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileToLowercase0Action.class.getName()) == 0) {
			CopyFileToLowercase0Action action = new CopyFileToLowercase0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileToZeroFive0Action.class.getName()) == 0) {
			CopyFileToZeroFive0Action action = new CopyFileToZeroFive0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CopyFileOverwriteNewer0Action.class.getName()) == 0) {
			// CopyFileOverwriteNewer0Action ends the run of CopyFile branches. Each of them is
			// built with hasLicense and appMediator and no label.
			CopyFileOverwriteNewer0Action action = new CopyFileOverwriteNewer0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringNoise0Action.class.getName()) == 0) {
			// Six noise filter branches, 0 through 5, follow one another. The digit in the entry
			// picks both the class and its construction.
			LASFilteringNoise0Action action = new LASFilteringNoise0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringNoise1Action.class.getName()) == 0) {
			LASFilteringNoise1Action action = new LASFilteringNoise1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringNoise2Action.class.getName()) == 0) {
			LASFilteringNoise2Action action = new LASFilteringNoise2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringNoise3Action.class.getName()) == 0) {
			LASFilteringNoise3Action action = new LASFilteringNoise3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringNoise4Action.class.getName()) == 0) {
			LASFilteringNoise4Action action = new LASFilteringNoise4Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringNoise5Action.class.getName()) == 0) {
			LASFilteringNoise5Action action = new LASFilteringNoise5Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringToSurface0Action.class.getName()) == 0) {
			LASFilteringToSurface0Action action = new LASFilteringToSurface0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASFilteringToSurface1Action.class.getName()) == 0) {
			LASFilteringToSurface1Action action = new LASFilteringToSurface1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevAltitudeDifference0Action.class.getName()) == 0) {
			// TIFF elevation actions are imported from ixdefen.main.tif. The prefix TIFF in the
			// class name does not appear in the package, so an entry must read, for example,
			// ixdefen.main.tif.TIFFElevAltitudeDifference0Action.
			TIFFElevAltitudeDifference0Action action = new TIFFElevAltitudeDifference0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevAltitudeDifference1Action.class.getName()) == 0) {
			TIFFElevAltitudeDifference1Action action = new TIFFElevAltitudeDifference1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToOneFile0Action.class.getName()) == 0) {
			TIFFElevToOneFile0Action action = new TIFFElevToOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToSection1Action.class.getName()) == 0) {
			// TIFFElevToSection1Action is the only section branch given a label. Sections 2 to 5
			// below take only hasLicense and appMediator.
			TIFFElevToSection1Action action = new TIFFElevToSection1Action("TIFF(標高)から任意断面", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToSection2Action.class.getName()) == 0) {
			TIFFElevToSection2Action action = new TIFFElevToSection2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToSection3Action.class.getName()) == 0) {
			TIFFElevToSection3Action action = new TIFFElevToSection3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToSection4Action.class.getName()) == 0) {
			TIFFElevToSection4Action action = new TIFFElevToSection4Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToSection5Action.class.getName()) == 0) {
			TIFFElevToSection5Action action = new TIFFElevToSection5Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToTiffElev0Action.class.getName()) == 0) {
			TIFFElevToTiffElev0Action action = new TIFFElevToTiffElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByRecord0Action.class.getName()) == 0) {
			LASDivideByRecord0Action action = new LASDivideByRecord0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByIntensity0Action.class.getName()) == 0) {
			LASDivideByIntensity0Action action = new LASDivideByIntensity0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByClassification0Action.class.getName()) == 0) {
			LASDivideByClassification0Action action = new LASDivideByClassification0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByGpsTime0Action.class.getName()) == 0) {
			// LASDivideByGpsTime0Action takes no label, while its siblings 1 and 2 further down
			// receive fixed labels. All three are still matched only by full name.
			LASDivideByGpsTime0Action action = new LASDivideByGpsTime0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByReturnNumber0Action.class.getName()) == 0) {
			LASDivideByReturnNumber0Action action = new LASDivideByReturnNumber0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByReturnNumber1Action.class.getName()) == 0) {
			LASDivideByReturnNumber1Action action = new LASDivideByReturnNumber1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByReturnNumber2Action.class.getName()) == 0) {
			LASDivideByReturnNumber2Action action = new LASDivideByReturnNumber2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByGpsTime1Action.class.getName()) == 0) {
			// The label here is fixed text for this class. LASDivideByGpsTime2Action, next, gets a
			// different label even though both share the GpsTime stem.
			LASDivideByGpsTime1Action action = new LASDivideByGpsTime1Action("様式6 UAVレーザ計測記録簿(GPS Time)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideByGpsTime2Action.class.getName()) == 0) {
			LASDivideByGpsTime2Action action = new LASDivideByGpsTime2Action("様式6 UAVレーザ計測記録簿(Point Source ID)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASDivideIntoEqualParts0Action.class.getName()) == 0) {
			LASDivideIntoEqualParts0Action action = new LASDivideIntoEqualParts0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASExchangeCoordinate0Action.class.getName()) == 0) {
			LASExchangeCoordinate0Action action = new LASExchangeCoordinate0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetAltitudeDifference0Action.class.getName()) == 0) {
			LASGetAltitudeDifference0Action action = new LASGetAltitudeDifference0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetHighestPoint0Action.class.getName()) == 0) {
			LASGetHighestPoint0Action action = new LASGetHighestPoint0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetAltitudeDifference10Action.class.getName()) == 0) {
			// LASGetAltitudeDifference10Action and LASGetAltitudeDifference11Action come after the
			// 0 branch and before the 2 branch. Since whole names are compared, an entry ending in
			// 1Action matches neither 10 nor 11, and no branch exists for
			// LASGetAltitudeDifference1Action.
			LASGetAltitudeDifference10Action action = new LASGetAltitudeDifference10Action("様式9 オリジナルデータ均一度検査表", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetAltitudeDifference11Action.class.getName()) == 0) {
			LASGetAltitudeDifference11Action action = new LASGetAltitudeDifference11Action("様式10-1 調整点検証精度管理表(標高)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetAltitudeDifference2Action.class.getName()) == 0) {
			LASGetAltitudeDifference2Action action = new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetHorizontalDifference0Action.class.getName()) == 0) {
			LASGetHorizontalDifference0Action action = new LASGetHorizontalDifference0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetAltitudeDifference3Action.class.getName()) == 0) {
			LASGetAltitudeDifference3Action action = new LASGetAltitudeDifference3Action("その他点検精度管理表(オリジナル・点検測量)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToDensityShp1Action.class.getName()) == 0) {
			// LASToDensityShp1Action gets a label, LASToDensityShpAction below gets none, and
			// LASToDensityShp2Action gets its own label. Each is matched by its complete name.
			LASToDensityShp1Action action = new LASToDensityShp1Action("様式11 点密度検証精度管理表", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetAltitudeDifference4Action.class.getName()) == 0) {
			LASGetAltitudeDifference4Action action = new LASGetAltitudeDifference4Action("様式14-1 点検測量結果精度管理表(検証点・標高)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToDensityShpAction.class.getName()) == 0) {
			LASToDensityShpAction action = new LASToDensityShpAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFSectionFromLas0Action.class.getName()) == 0) {
			// DXFSectionFromLas0Action is built without a label and its sibling 1 with one. Both
			// are imported from ixdefen.main.dxf even though LAS appears in their names, so
			// entries must use the dxf package.
			DXFSectionFromLas0Action action = new DXFSectionFromLas0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFSectionFromLas1Action.class.getName()) == 0) {
			DXFSectionFromLas1Action action = new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToDensityShp2Action.class.getName()) == 0) {
			LASToDensityShp2Action action = new LASToDensityShp2Action("様式13 点検測量結果精度管理表(UAVレーザ再計測)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToSheetTin0Action.class.getName()) == 0) {
			LASToSheetTin0Action action = new LASToSheetTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToSheetTin1Action.class.getName()) == 0) {
			LASToSheetTin1Action action = new LASToSheetTin1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToSheetTin2Action.class.getName()) == 0) {
			LASToSheetTin2Action action = new LASToSheetTin2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToSheetLas0Action.class.getName()) == 0) {
			LASToSheetLas0Action action = new LASToSheetLas0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToThirdMesh0Action.class.getName()) == 0) {
			LASToThirdMesh0Action action = new LASToThirdMesh0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMFromFolderToFolder26Action.class.getName()) == 0) {
			// The DM branches begin here, and their entries use ixdefen.main.dm. DMReadAction and
			// DMReadSheetAction near the top of the chain are the DM actions built without
			// hasLicense.
			DMFromFolderToFolder26Action action = new DMFromFolderToFolder26Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMFromFolderToTin0Action.class.getName()) == 0) {
			DMFromFolderToTin0Action action = new DMFromFolderToTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMFromFolderToTin1Action.class.getName()) == 0) {
			DMFromFolderToTin1Action action = new DMFromFolderToTin1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMFromFolderToTin2Action.class.getName()) == 0) {
			DMFromFolderToTin2Action action = new DMFromFolderToTin2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformation0Action.class.getName()) == 0) {
			// Seven DM listing branches follow: digits 0 to 5 and then E6. An entry for
			// DMListupInformation6Action matches none of them, because the last class has an E
			// before the 6.
			DMListupInformation0Action action = new DMListupInformation0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformation1Action.class.getName()) == 0) {
			DMListupInformation1Action action = new DMListupInformation1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformation2Action.class.getName()) == 0) {
			DMListupInformation2Action action = new DMListupInformation2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformation3Action.class.getName()) == 0) {
			DMListupInformation3Action action = new DMListupInformation3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformation4Action.class.getName()) == 0) {
			DMListupInformation4Action action = new DMListupInformation4Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformation5Action.class.getName()) == 0) {
			DMListupInformation5Action action = new DMListupInformation5Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMListupInformationE6Action.class.getName()) == 0) {
			DMListupInformationE6Action action = new DMListupInformationE6Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMOldNewSaveDiff2Action.class.getName()) == 0) {
			DMOldNewSaveDiff2Action action = new DMOldNewSaveDiff2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMOldNewSaveDiff3Action.class.getName()) == 0) {
			DMOldNewSaveDiff3Action action = new DMOldNewSaveDiff3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMRoadCheck2Action.class.getName()) == 0) {
			DMRoadCheck2Action action = new DMRoadCheck2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMToLandUse0Action.class.getName()) == 0) {
			DMToLandUse0Action action = new DMToLandUse0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMToShp5Action.class.getName()) == 0) {
			DMToShp5Action action = new DMToShp5Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMToShpLXTtatemono0Action.class.getName()) == 0) {
			DMToShpLXTtatemono0Action action = new DMToShpLXTtatemono0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMToShpPlateau0Action.class.getName()) == 0) {
			DMToShpPlateau0Action action = new DMToShpPlateau0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField01Action.class.getName()) == 0) {
			// The SHP field branches cover 01, 12, 14, 15, 16, 18, 19, 20, 21, 22 and Plateau0. Of
			// these, only SHPAddField12Action takes a label.
			SHPAddField01Action action = new SHPAddField01Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField12Action.class.getName()) == 0) {
			SHPAddField12Action action = new SHPAddField12Action("シェープにフィールドを追加(対応表2)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField14Action.class.getName()) == 0) {
			SHPAddField14Action action = new SHPAddField14Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField15Action.class.getName()) == 0) {
			SHPAddField15Action action = new SHPAddField15Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField16Action.class.getName()) == 0) {
			SHPAddField16Action action = new SHPAddField16Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField18Action.class.getName()) == 0) {
			SHPAddField18Action action = new SHPAddField18Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField19Action.class.getName()) == 0) {
			SHPAddField19Action action = new SHPAddField19Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField20Action.class.getName()) == 0) {
			SHPAddField20Action action = new SHPAddField20Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField21Action.class.getName()) == 0) {
			SHPAddField21Action action = new SHPAddField21Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddField22Action.class.getName()) == 0) {
			SHPAddField22Action action = new SHPAddField22Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPAddFieldPlateau0Action.class.getName()) == 0) {
			SHPAddFieldPlateau0Action action = new SHPAddFieldPlateau0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPBoolIntersection2Action.class.getName()) == 0) {
			SHPBoolIntersection2Action action = new SHPBoolIntersection2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPShpToTinAction.class.getName()) == 0) {
			// SHPShpToTinAction and SHPShpToTin1Action differ only by the digit. An entry for
			// SHPShpToTin0Action matches neither.
			SHPShpToTinAction action = new SHPShpToTinAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPShpToTin1Action.class.getName()) == 0) {
			SHPShpToTin1Action action = new SHPShpToTin1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPToOutlineShp1Action.class.getName()) == 0) {
			SHPToOutlineShp1Action action = new SHPToOutlineShp1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		// This class is under jp.co.welratro.application.citygml, and the batch entry must use
		// that package.
		if (string.compareToIgnoreCase(CityGmlFromShp1Action.class.getName()) == 0) {
			CityGmlFromShp1Action action = new CityGmlFromShp1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		// This class is under jp.co.welratro.application.geojson, and the batch entry must use
		// that package.
		if (string.compareToIgnoreCase(GeoJsonFromShp0Action.class.getName()) == 0) {
			GeoJsonFromShp0Action action = new GeoJsonFromShp0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVTransformToBl0Action.class.getName()) == 0) {
			// The coordinate pair CSVTransformToBl0Action and CSVTransformFromBl0Action is told
			// apart only by To and From in the entry.
			CSVTransformToBl0Action action = new CSVTransformToBl0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVTransformFromBl0Action.class.getName()) == 0) {
			CSVTransformFromBl0Action action = new CSVTransformFromBl0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToPointShp2Action.class.getName()) == 0) {
			CSVCsvToPointShp2Action action = new CSVCsvToPointShp2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToPointShp3Action.class.getName()) == 0) {
			CSVCsvToPointShp3Action action = new CSVCsvToPointShp3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVCsvToPolygonShp2Action.class.getName()) == 0) {
			CSVCsvToPolygonShp2Action action = new CSVCsvToPolygonShp2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPChangeFieldValue1Action.class.getName()) == 0) {
			SHPChangeFieldValue1Action action = new SHPChangeFieldValue1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPDeleteRecord1Action.class.getName()) == 0) {
			SHPDeleteRecord1Action action = new SHPDeleteRecord1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPDeleteRecord2Action.class.getName()) == 0) {
			SHPDeleteRecord2Action action = new SHPDeleteRecord2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPDividePolygonByPolyline0Action.class.getName()) == 0) {
			SHPDividePolygonByPolyline0Action action = new SHPDividePolygonByPolyline0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPSeparateByRecordValue0Action.class.getName()) == 0) {
			SHPSeparateByRecordValue0Action action = new SHPSeparateByRecordValue0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPSetField00Action.class.getName()) == 0) {
			SHPSetField00Action action = new SHPSetField00Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPTo3DFile1Action.class.getName()) == 0) {
			SHPTo3DFile1Action action = new SHPTo3DFile1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPCharacterSet0Action.class.getName()) == 0) {
			SHPCharacterSet0Action action = new SHPCharacterSet0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPFieldValueToCsv0Action.class.getName()) == 0) {
			SHPFieldValueToCsv0Action action = new SHPFieldValueToCsv0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(SHPFieldValueToImage0Action.class.getName()) == 0) {
			SHPFieldValueToImage0Action action = new SHPFieldValueToImage0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageToVideo0Action.class.getName()) == 0) {
			ImageToVideo0Action action = new ImageToVideo0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGISCheckValidity1Action.class.getName()) == 0) {
			// JPGISCheckValidity1Action is the last branch before the CityGML group tested by
			// literal text. Every test from the top down to here compares against a getName call.
			JPGISCheckValidity1Action action = new JPGISCheckValidity1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		// CityGML の検査・変換はバッチでは ixdefen.main.xml.city のクラス名で照合する
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckBuilding0Action") == 0) {
			// The tested text is a literal, not CityGmlCheckBuilding0Action.class.getName(), so it
			// stays the same if the class is moved or renamed. The class built here is imported
			// from ixdefen.main.gml.city, and no branch tests that spelling. An entry written
			// with gml.city therefore reaches the unsupported report instead of this action. The
			// same holds for every literal down to CityGmlToObjDem0Action.
			CityGmlCheckBuilding0Action action = new CityGmlCheckBuilding0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			// processBatch runs for the CityGML actions matched by literal text exactly as it does
			// for the others; only the test above them differs.
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckBuilding1Action") == 0) {
			CityGmlCheckBuilding1Action action = new CityGmlCheckBuilding1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckBuilding2Action") == 0) {
			CityGmlCheckBuilding2Action action = new CityGmlCheckBuilding2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckBuilding3Action") == 0) {
			CityGmlCheckBuilding3Action action = new CityGmlCheckBuilding3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckBoundedBy0Action") == 0) {
			CityGmlCheckBoundedBy0Action action = new CityGmlCheckBoundedBy0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckPolygon0Action") == 0) {
			CityGmlCheckPolygon0Action action = new CityGmlCheckPolygon0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckPolygon1Action") == 0) {
			CityGmlCheckPolygon1Action action = new CityGmlCheckPolygon1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckPolygon2Action") == 0) {
			CityGmlCheckPolygon2Action action = new CityGmlCheckPolygon2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckPolygon3Action") == 0) {
			CityGmlCheckPolygon3Action action = new CityGmlCheckPolygon3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckPolygon4Action") == 0) {
			CityGmlCheckPolygon4Action action = new CityGmlCheckPolygon4Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlCheckTriangle0Action") == 0) {
			CityGmlCheckTriangle0Action action = new CityGmlCheckTriangle0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlToCsvDem0Action") == 0) {
			CityGmlToCsvDem0Action action = new CityGmlToCsvDem0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlToShpBuilding0Action") == 0) {
			CityGmlToShpBuilding0Action action = new CityGmlToShpBuilding0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlToObjBuilding0Action") == 0) {
			CityGmlToObjBuilding0Action action = new CityGmlToObjBuilding0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlToObjBuilding1Action") == 0) {
			CityGmlToObjBuilding1Action action = new CityGmlToObjBuilding1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase("ixdefen.main.xml.city.CityGmlToObjDem0Action") == 0) {
			CityGmlToObjDem0Action action = new CityGmlToObjDem0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetCylinderCenter0Action.class.getName()) == 0) {
			// From here the chain returns to comparing against getName of the imported classes,
			// starting with more LAS branches.
			LASGetCylinderCenter0Action action = new LASGetCylinderCenter0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToGeometryNet0Action.class.getName()) == 0) {
			LASToGeometryNet0Action action = new LASToGeometryNet0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToImage01Action.class.getName()) == 0) {
			LASToImage01Action action = new LASToImage01Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToImage04Action.class.getName()) == 0) {
			// LASToImage04Action gets a label, while LASToImage01Action above takes none. There
			// are no branches for image variants 02 or 03.
			LASToImage04Action action = new LASToImage04Action("LASからRGBのオルソ画像作成(ファイル別)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToVisibleRange0Action.class.getName()) == 0) {
			// The three visible range branches, 0, 1 and 2, are each matched by full name.
			LASToVisibleRange0Action action = new LASToVisibleRange0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToVisibleRange1Action.class.getName()) == 0) {
			LASToVisibleRange1Action action = new LASToVisibleRange1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASToVisibleRange2Action.class.getName()) == 0) {
			LASToVisibleRange2Action action = new LASToVisibleRange2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetNearistPoint0Action.class.getName()) == 0) {
			LASGetNearistPoint0Action action = new LASGetNearistPoint0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetSphereCenter0Action.class.getName()) == 0) {
			LASGetSphereCenter0Action action = new LASGetSphereCenter0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetPointOnSegment0Action.class.getName()) == 0) {
			LASGetPointOnSegment0Action action = new LASGetPointOnSegment0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetPointOverTin0Action.class.getName()) == 0) {
			LASGetPointOverTin0Action action = new LASGetPointOverTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetDifferenceFromTin0Action.class.getName()) == 0) {
			// The three TIN difference branches, 0 to 2, follow the point-over-TIN branch. Each
			// builds its own class with hasLicense.
			LASGetDifferenceFromTin0Action action = new LASGetDifferenceFromTin0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetDifferenceFromTin1Action.class.getName()) == 0) {
			LASGetDifferenceFromTin1Action action = new LASGetDifferenceFromTin1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetDifferenceFromTin2Action.class.getName()) == 0) {
			LASGetDifferenceFromTin2Action action = new LASGetDifferenceFromTin2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToDmGrid0Action.class.getName()) == 0) {
			// TIFFElevToDmGrid0Action is imported from ixdefen.main.tif like the earlier TIFF
			// branches, so its entry uses that package wherever the branch sits in the chain.
			TIFFElevToDmGrid0Action action = new TIFFElevToDmGrid0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToLas0Action.class.getName()) == 0) {
			TIFFElevToLas0Action action = new TIFFElevToLas0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToShp0Action.class.getName()) == 0) {
			TIFFElevToShp0Action action = new TIFFElevToShp0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToDebrisFlow0Action.class.getName()) == 0) {
			TIFFElevToDebrisFlow0Action action = new TIFFElevToDebrisFlow0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevCheckRange0Action.class.getName()) == 0) {
			TIFFElevCheckRange0Action action = new TIFFElevCheckRange0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevFallenRocks0Action.class.getName()) == 0) {
			TIFFElevFallenRocks0Action action = new TIFFElevFallenRocks0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevFallenRocks1Action.class.getName()) == 0) {
			TIFFElevFallenRocks1Action action = new TIFFElevFallenRocks1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevFromShpToCsv0Action.class.getName()) == 0) {
			TIFFElevFromShpToCsv0Action action = new TIFFElevFromShpToCsv0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevIntegrateToSheet0Action.class.getName()) == 0) {
			TIFFElevIntegrateToSheet0Action action = new TIFFElevIntegrateToSheet0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TIFFElevToTiltAngle0Action.class.getName()) == 0) {
			TIFFElevToTiltAngle0Action action = new TIFFElevToTiltAngle0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMAddContourFromDxf0Action.class.getName()) == 0) {
			// Although their names mention DXF, SHP and TIFF, these three classes are imported
			// from ixdefen.main.dm, and their entries must name that package.
			DMAddContourFromDxf0Action action = new DMAddContourFromDxf0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMAddElemFromShp0Action.class.getName()) == 0) {
			DMAddElemFromShp0Action action = new DMAddElemFromShp0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMAddGridFromTiffElev0Action.class.getName()) == 0) {
			DMAddGridFromTiffElev0Action action = new DMAddGridFromTiffElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMAndErrorCsvToShp0Action.class.getName()) == 0) {
			DMAndErrorCsvToShp0Action action = new DMAndErrorCsvToShp0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(FGDDem2XyCsvAction.class.getName()) == 0) {
			// FGD entries use ixdefen.main.fgd. Of the three FGD branches, only FGDDem2XyTinAction
			// takes a label, and it is a different class from FGDDem2XyTin2Action below.
			FGDDem2XyCsvAction action = new FGDDem2XyCsvAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(FGDDem2XyTinAction.class.getName()) == 0) {
			FGDDem2XyTinAction action = new FGDDem2XyTinAction("数値標高モデルからTIN作成", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(FGDDem2XyTin2Action.class.getName()) == 0) {
			FGDDem2XyTin2Action action = new FGDDem2XyTin2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToPolygonAction.class.getName()) == 0) {
			// TINTxtToPolygonAction has no digit before Action, unlike most TIN branches around
			// it, so an entry with a digit added matches nothing.
			TINTxtToPolygonAction action = new TINTxtToPolygonAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToInclineInfo0Action.class.getName()) == 0) {
			TINTxtToInclineInfo0Action action = new TINTxtToInclineInfo0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToOneFile0Action.class.getName()) == 0) {
			TINTxtToOneFile0Action action = new TINTxtToOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToContour2Action.class.getName()) == 0) {
			TINTxtToContour2Action action = new TINTxtToContour2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINTxtToCorrect0Action.class.getName()) == 0) {
			TINTxtToCorrect0Action action = new TINTxtToCorrect0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LEMTinTxt2Lem3Action.class.getName()) == 0) {
			// The LEM conversions are in ixdefen.main.lem, like LEMReadAction near the top, but
			// unlike it they receive hasLicense.
			LEMTinTxt2Lem3Action action = new LEMTinTxt2Lem3Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LEMConvertToTifElev0Action.class.getName()) == 0) {
			LEMConvertToTifElev0Action action = new LEMConvertToTifElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LEMGridTxtToLem2Action.class.getName()) == 0) {
			LEMGridTxtToLem2Action action = new LEMGridTxtToLem2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DEMGroundToGridTxt0Action.class.getName()) == 0) {
			// The DEM ground-to-grid branches 0, 1 and 2 use ixdefen.main.dem, the package of the
			// two DEM read branches at the top of the chain.
			DEMGroundToGridTxt0Action action = new DEMGroundToGridTxt0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DEMGroundToGridTxt1Action.class.getName()) == 0) {
			DEMGroundToGridTxt1Action action = new DEMGroundToGridTxt1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DEMGroundToGridTxt2Action.class.getName()) == 0) {
			DEMGroundToGridTxt2Action action = new DEMGroundToGridTxt2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToFilteringCsv1Action.class.getName()) == 0) {
			// CSVToFilteringCsv1Action takes no label, while its sibling 0 near the start of the
			// licensed group does. Apart from that, the two are built the same way.
			CSVToFilteringCsv1Action action = new CSVToFilteringCsv1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToImage01Action.class.getName()) == 0) {
			CSVToImage01Action action = new CSVToImage01Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVFilteringNoise0Action.class.getName()) == 0) {
			CSVFilteringNoise0Action action = new CSVFilteringNoise0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVFilteringNoise1Action.class.getName()) == 0) {
			CSVFilteringNoise1Action action = new CSVFilteringNoise1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVGridToEsriAscii0Action.class.getName()) == 0) {
			CSVGridToEsriAscii0Action action = new CSVGridToEsriAscii0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVGridToTifElev0Action.class.getName()) == 0) {
			CSVGridToTifElev0Action action = new CSVGridToTifElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertToDxf0Action.class.getName()) == 0) {
			LASConvertToDxf0Action action = new LASConvertToDxf0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASConvertToTiffElev0Action.class.getName()) == 0) {
			LASConvertToTiffElev0Action action = new LASConvertToTiffElev0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASTranslate1Action.class.getName()) == 0) {
			// LASTranslate1Action and LASTranslate2Action are the only translate branches; there
			// is none for the digit 0 or 3.
			LASTranslate1Action action = new LASTranslate1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASTranslate2Action.class.getName()) == 0) {
			LASTranslate2Action action = new LASTranslate2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFPolylineToSheetShp0Action.class.getName()) == 0) {
			// DXF entries need ixdefen.main.dxf. DXFReadAction, built without hasLicense at the
			// top of the chain, shares that package.
			DXFPolylineToSheetShp0Action action = new DXFPolylineToSheetShp0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFToSheetDxf1Action.class.getName()) == 0) {
			DXFToSheetDxf1Action action = new DXFToSheetDxf1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFToSheetInfo0Action.class.getName()) == 0) {
			DXFToSheetInfo0Action action = new DXFToSheetInfo0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFUnifyOneFile0Action.class.getName()) == 0) {
			DXFUnifyOneFile0Action action = new DXFUnifyOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageSplitToSheetAction.class.getName()) == 0) {
			// ImageSplitToSheetAction has no digit in its name. Its entry must match
			// ixdefen.main.image.ImageSplitToSheetAction exactly, apart from case.
			ImageSplitToSheetAction action = new ImageSplitToSheetAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASIsolationFromPowerLine2Action.class.getName()) == 0) {
			LASIsolationFromPowerLine2Action action = new LASIsolationFromPowerLine2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASListupInformation0Action.class.getName()) == 0) {
			// The three LAS listing branches, 0 to 2, parallel the TIN and DM listing groups but
			// compare against their own las class names.
			LASListupInformation0Action action = new LASListupInformation0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASListupInformation1Action.class.getName()) == 0) {
			LASListupInformation1Action action = new LASListupInformation1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASListupInformation2Action.class.getName()) == 0) {
			LASListupInformation2Action action = new LASListupInformation2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASMergeLasToLas0Action.class.getName()) == 0) {
			LASMergeLasToLas0Action action = new LASMergeLasToLas0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVDeleteSameXyzAction.class.getName()) == 0) {
			// CSVDeleteSameXyzAction is imported from ixdefen.main.csv and has no digit, unlike
			// the two LAS branches with the same stem.
			CSVDeleteSameXyzAction action = new CSVDeleteSameXyzAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToPowerLineCsv0Action.class.getName()) == 0) {
			// Power-line CSV branches exist for 0 and 2 only;
			// ixdefen.main.csv.CSVToPowerLineCsv1Action has no branch.
			CSVToPowerLineCsv0Action action = new CSVToPowerLineCsv0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CSVToPowerLineCsv2Action.class.getName()) == 0) {
			CSVToPowerLineCsv2Action action = new CSVToPowerLineCsv2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFAddHachure0Action.class.getName()) == 0) {
			DXFAddHachure0Action action = new DXFAddHachure0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFApproximatePolyline2Action.class.getName()) == 0) {
			DXFApproximatePolyline2Action action = new DXFApproximatePolyline2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFFromFolderToFolder03Action.class.getName()) == 0) {
			// DXFFromFolderToFolder03Action and DXFFromFolderToFolder04Action have two-digit
			// suffixes. The entry must include the leading zero, because 3 alone does not equal 03
			// in a string comparison.
			DXFFromFolderToFolder03Action action = new DXFFromFolderToFolder03Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFFromFolderToFolder04Action.class.getName()) == 0) {
			DXFFromFolderToFolder04Action action = new DXFFromFolderToFolder04Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFInsidePolygon0Action.class.getName()) == 0) {
			DXFInsidePolygon0Action action = new DXFInsidePolygon0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFLayeringContour0Action.class.getName()) == 0) {
			DXFLayeringContour0Action action = new DXFLayeringContour0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFPolygonUnion0Action.class.getName()) == 0) {
			DXFPolygonUnion0Action action = new DXFPolygonUnion0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFTo3DContour0Action.class.getName()) == 0) {
			DXFTo3DContour0Action action = new DXFTo3DContour0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFTo3DFile0Action.class.getName()) == 0) {
			DXFTo3DFile0Action action = new DXFTo3DFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFToImage0Action.class.getName()) == 0) {
			DXFToImage0Action action = new DXFToImage0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DXFToImage1Action.class.getName()) == 0) {
			DXFToImage1Action action = new DXFToImage1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageToPowerLineImageAction.class.getName()) == 0) {
			// ImageToPowerLineImageAction, without a digit, is a separate class from
			// ImageToPowerLineImage0Action, 1Action and 2Action below. All four are imported from
			// ixdefen.main.image.
			ImageToPowerLineImageAction action = new ImageToPowerLineImageAction(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageToOneFile0Action.class.getName()) == 0) {
			ImageToOneFile0Action action = new ImageToOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageToPowerLineImage0Action.class.getName()) == 0) {
			ImageToPowerLineImage0Action action = new ImageToPowerLineImage0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageTransformBlToXy0Action.class.getName()) == 0) {
			// The two image transforms have names that differ only in word order, BlToXy against
			// XyToBl, and each matches only its own spelling.
			ImageTransformBlToXy0Action action = new ImageTransformBlToXy0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageTransformXyToBl0Action.class.getName()) == 0) {
			ImageTransformXyToBl0Action action = new ImageTransformXyToBl0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageToPowerLineImage1Action.class.getName()) == 0) {
			ImageToPowerLineImage1Action action = new ImageToPowerLineImage1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageToPowerLineImage2Action.class.getName()) == 0) {
			ImageToPowerLineImage2Action action = new ImageToPowerLineImage2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageExifAddBl0Action.class.getName()) == 0) {
			// ImageExifAddBl0Action and ImageExifAddBl1Action are in the image package, while the
			// JPG EXIF branches further down are in ixdefen.main.jpg.
			ImageExifAddBl0Action action = new ImageExifAddBl0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageExifAddBl1Action.class.getName()) == 0) {
			ImageExifAddBl1Action action = new ImageExifAddBl1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageFromMp4Action.class.getName()) == 0) {
			ImageFromMp4Action action = new ImageFromMp4Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ImageOrthoAndPolygon0Action.class.getName()) == 0) {
			ImageOrthoAndPolygon0Action action = new ImageOrthoAndPolygon0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(NIFConvertFromDm0Action.class.getName()) == 0) {
			// The NIF conversions share ixdefen.main.nif with NIFReadAction at the top, but they
			// take hasLicense, which NIFReadAction does not.
			NIFConvertFromDm0Action action = new NIFConvertFromDm0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(NIFConvertFromDxf0Action.class.getName()) == 0) {
			NIFConvertFromDxf0Action action = new NIFConvertFromDxf0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINFormatConversion0Action.class.getName()) == 0) {
			TINFormatConversion0Action action = new TINFormatConversion0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINFormatConversion1Action.class.getName()) == 0) {
			TINFormatConversion1Action action = new TINFormatConversion1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TINFormatConversion2Action.class.getName()) == 0) {
			TINFormatConversion2Action action = new TINFormatConversion2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetJustUnder0Action.class.getName()) == 0) {
			LASGetJustUnder0Action action = new LASGetJustUnder0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(LASGetJustUnder1Action.class.getName()) == 0) {
			LASGetJustUnder1Action action = new LASGetJustUnder1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMConvertFromLem0Action.class.getName()) == 0) {
			// E-DEM conversion entries need ixdefen.main.edem. EDEMConvertToShp0Action, 1Action
			// and 2Action below are three separate classes, matched by their digit.
			EDEMConvertFromLem0Action action = new EDEMConvertFromLem0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMConvertFromTxt0Action.class.getName()) == 0) {
			EDEMConvertFromTxt0Action action = new EDEMConvertFromTxt0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMConvertToShp0Action.class.getName()) == 0) {
			EDEMConvertToShp0Action action = new EDEMConvertToShp0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMConvertToShp1Action.class.getName()) == 0) {
			EDEMConvertToShp1Action action = new EDEMConvertToShp1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMConvertToShp2Action.class.getName()) == 0) {
			EDEMConvertToShp2Action action = new EDEMConvertToShp2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(EDEMConvertToXml0Action.class.getName()) == 0) {
			EDEMConvertToXml0Action action = new EDEMConvertToXml0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(PLYConvertToLas0Action.class.getName()) == 0) {
			// PLYConvertToLas0Action and PLYOpenVertex0Action near the top share ixdefen.main.ply.
			// Only the conversion receives the license flag.
			PLYConvertToLas0Action action = new PLYConvertToLas0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(RNDFilteringNoise0Action.class.getName()) == 0) {
			// RNDFilteringNoise0Action shares ixdefen.main.rnd with the two RND open branches,
			// which take a label in place of hasLicense.
			RNDFilteringNoise0Action action = new RNDFilteringNoise0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGExifListupInformation0Action.class.getName()) == 0) {
			// Of the JPG branches, Listup, ToJpg, ToKml1 and ToLas pass a fixed label before
			// hasLicense. ToKml0, PhotoClipping and ToTagXml do not.
			JPGExifListupInformation0Action action = new JPGExifListupInformation0Action("JPEGのEXIF情報を調べる(航空機からの斜め写真)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGExifToJpg0Action.class.getName()) == 0) {
			JPGExifToJpg0Action action = new JPGExifToJpg0Action("斜め写真から簡易オルソ作成", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGExifToKml0Action.class.getName()) == 0) {
			JPGExifToKml0Action action = new JPGExifToKml0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGExifToKml1Action.class.getName()) == 0) {
			JPGExifToKml1Action action = new JPGExifToKml1Action("JPEGのEXIF情報からKML(航空機からの斜め写真)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGExifToLas0Action.class.getName()) == 0) {
			JPGExifToLas0Action action = new JPGExifToLas0Action("JPEGのEXIF情報からLAS(航空機からの斜め写真)", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGPhotoClipping0Action.class.getName()) == 0) {
			JPGPhotoClipping0Action action = new JPGPhotoClipping0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(JPGToTagXml0Action.class.getName()) == 0) {
			JPGToTagXml0Action action = new JPGToTagXml0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(KMLFromKmz0Action.class.getName()) == 0) {
			// KML entries use ixdefen.main.kml. KMLRead0Action at the top is the only KML action
			// built without hasLicense.
			KMLFromKmz0Action action = new KMLFromKmz0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(KMLFromWorldFile0Action.class.getName()) == 0) {
			KMLFromWorldFile0Action action = new KMLFromWorldFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(KMLToKml3D0Action.class.getName()) == 0) {
			KMLToKml3D0Action action = new KMLToKml3D0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(KMLToKmlOneFile0Action.class.getName()) == 0) {
			KMLToKmlOneFile0Action action = new KMLToKmlOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(KMLToKmz0Action.class.getName()) == 0) {
			KMLToKmz0Action action = new KMLToKmz0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(BMPPhotoClipping0Action.class.getName()) == 0) {
			// BMPPhotoClipping0Action is the only branch for the bmp package. It is matched
			// separately from JPGPhotoClipping0Action above, although the two share the
			// PhotoClipping stem.
			BMPPhotoClipping0Action action = new BMPPhotoClipping0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(XMLCheckCodeSpace0Action.class.getName()) == 0) {
			// The XML check branches use ixdefen.main.xml, the package of LandXmlOpenPart0Action,
			// not the xml.city spelling tested by the CityGML literals.
			XMLCheckCodeSpace0Action action = new XMLCheckCodeSpace0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(XMLCheckSecondRow0Action.class.getName()) == 0) {
			XMLCheckSecondRow0Action action = new XMLCheckSecondRow0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(XMLListupFileSize0Action.class.getName()) == 0) {
			XMLListupFileSize0Action action = new XMLListupFileSize0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ZIPDecode0Action.class.getName()) == 0) {
			// ZIPDecode0Action is the only branch for the zip package; its entry must read
			// ixdefen.main.zip.ZIPDecode0Action.
			ZIPDecode0Action action = new ZIPDecode0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTToCsv00Action.class.getName()) == 0) {
			// TXTToCsv00Action has a two-digit suffix, so an entry ending in TXTToCsv0Action
			// matches no branch.
			TXTToCsv00Action action = new TXTToCsv00Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTToMissingData0Action.class.getName()) == 0) {
			TXTToMissingData0Action action = new TXTToMissingData0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(TXTToOneFile0Action.class.getName()) == 0) {
			TXTToOneFile0Action action = new TXTToOneFile0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CityGmlFromDm1Action.class.getName()) == 0) {
			// This class and the two below are under jp.co.welratro.application.citygml.dm, so
			// batch entries for them must use that package.
			CityGmlFromDm1Action action = new CityGmlFromDm1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CityGmlFromDm2Action.class.getName()) == 0) {
			CityGmlFromDm2Action action = new CityGmlFromDm2Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CityGmlToDm0Action.class.getName()) == 0) {
			CityGmlToDm0Action action = new CityGmlToDm0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMNetworkCheckAction.class.getName()) == 0) {
			// DMNetworkCheckAction and DMSheetCheckAction, next, are built from appMediator alone.
			// They are the only branches that use initializeDialog in place of
			// processDialogForBatch.
			DMNetworkCheckAction action = new DMNetworkCheckAction(appMediator);
			// initializeDialog receives the same two arguments that the other branches pass to
			// processDialogForBatch, so the batch file and the report reach these actions in the
			// same way.
			action.initializeDialog(fileBatch, landReport);
			// processBatch and the copy of the cancel flag follow as in every other branch, so
			// these two actions end an entry the same way.
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(DMSheetCheckAction.class.getName()) == 0) {
			DMSheetCheckAction action = new DMSheetCheckAction(appMediator);
			action.initializeDialog(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(CheckedWriteDxf1Action.class.getName()) == 0) {
			// CheckedWriteDxf1Action is not named by any import, so its entry must match its
			// Class.getName exactly as the class is declared.
			CheckedWriteDxf1Action action = new CheckedWriteDxf1Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(GSITileElevToTinTxt0Action.class.getName()) == 0) {
			// GSITileElevToTinTxt0Action gets a fixed label as well as hasLicense, unlike
			// GSITileElevOpen0Action, which gets only a label.
			GSITileElevToTinTxt0Action action = new GSITileElevToTinTxt0Action("地理院標高タイルからTIN(.txt)作成", hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		if (string.compareToIgnoreCase(ListupClassAndJar0Action.class.getName()) == 0) {
			// This is the last supported branch. Like the CopyFile branches and
			// CheckedWriteDxf1Action, it names a class that has no import in this file.
			ListupClassAndJar0Action action = new ListupClassAndJar0Action(hasLicense, appMediator);
			action.processDialogForBatch(fileBatch, landReport);
			action.processBatch();
			if (action.measureCanceled)
				measureCanceled = true;
			return true;
		}
		// Reached only when no branch matched. The name is quoted as received, so a misspelt
		// package or class shows in the report. For example,
		// "ixdefen.main.las.LASTranslate3Action" gives
		// クラス名「ixdefen.main.las.LASTranslate3Action」は未対応です. Nothing is built or run, and
		// measureCanceled is left as it was.
		landReport.report(Reportable.WARNING, "クラス名「" + string + "」は未対応です");
		// false makes process03 skip the one-second pause and makes process02 stop the batch. No
		// entry after an unsupported name runs, while entries that finished earlier still get
		// their times reported.
		return false;
	}
}
