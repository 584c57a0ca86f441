/*
 * Builds the application's top-level menu bar by switching on AppOpt.getOptKeyType(). The
 * constructor either hands the bar to a dedicated builder class for a few key types or runs
 * initialize. initialize appends top-level menus in a fixed order, from File, Edit and View
 * through the domain, Tool, TIN and Help menus, each gated by its own switch on the key type and
 * often by OptOpt option values or the licence state read at build time. Each create method
 * returns a newly built JMenu holding actions bound to the shared AppMediator, so a click forwards
 * the work to the mediator or to an action that holds it. Some builders pass the same action
 * instances to a batch action, so the batch runs the very objects shown as single items.
 */
package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import jp.co.welratro.application.highway.HWMenu;
import ixdefen.main.common.CommonUtil;
import ixdefen.main.csv.CSVUtilMenu;
import ixdefen.main.dxf.DXFApplicationUtil;
import ixdefen.main.fgd.FGDUtil;
import ixdefen.main.forest.ForestUtil;
import ixdefen.main.imgt.IMGTUtil;
import ixdefen.main.jpgis.JPGISUtil;
import ixdefen.main.laser.LaserMediator;
import ixdefen.main.lem.LEMApplicationUtil;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.section.SectionMiscAction;
import ixdefen.main.shp.SHPUtilMenu;
import ixdefen.util.AppOpt;
import ixdefen.util.OptOpt;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import java.awt.Color;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JRadioButtonMenuItem;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.cross.CrossMediator;
import ixdefen.main.dm.DMVerticalShiftAction;
import ixdefen.main.kml.KMLSaveReferPointKmlAction;
import ixdefen.main.lod.LODAltiDiffColorAction;
import ixdefen.main.lod.LODAltiDiffFlagAction;
import ixdefen.main.section.SectionMediator;
import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;
import jp.co.welratro.application.citygml.dm.CityGmlFromDm2Action;
import jp.co.welratro.application.citygml.dm.CityGmlToDm0Action;
import ixdefen.main.common.CommonInsideAction;
import ixdefen.main.common.CommonNearAction;
import ixdefen.main.common.CommonPolygonOverlapAction;
import ixdefen.main.common.CommonShortAction;
import ixdefen.main.dm.DMAnnotationToCsv1Action;
import ixdefen.main.dm.DMContourCheckAction;
import ixdefen.main.dm.DMFromFolderToFolder26Action;
import ixdefen.main.dm.DMNetworkCheckAction;
import ixdefen.main.dm.DMOldNewGetDateAction;
import ixdefen.main.dm.DMOldNewMerge1Action;
import ixdefen.main.dm.DMOldNewMergeOldAction;
import ixdefen.main.dm.DMOldNewSaveDiff2Action;
import ixdefen.main.dm.DMOldNewSaveDiff3Action;
import ixdefen.main.dm.DMOldNewSaveDiffAction;
import ixdefen.main.dm.DMRelBatchAction;
import ixdefen.main.dm.DMRelDangleAction;
import ixdefen.main.dm.DMRelLabel2Action;
import ixdefen.main.dm.DMRelLabelAction;
import ixdefen.main.dm.DMRelNetworkAction;
import ixdefen.main.dm.DMRelRelationAction;
import ixdefen.main.dm.DMRoadCheckAction;
import ixdefen.main.dm.DMRouteNetworkAction;
import ixdefen.main.dm.DMRouteNextAction;
import ixdefen.main.dm.DMRouteOneAction;
import ixdefen.main.dm.DMSaveAnnotationAction;
import ixdefen.main.dm.DMToShp4Action;
import ixdefen.main.gml.city.CityGmlOpen1Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISIntersectionCheckAction;
import ixdefen.main.jpgis.JPGISNetworkCheckAction;
import ixdefen.main.jpgis.JPGISQueryValueAction;
import ixdefen.main.jpgis.JPGISSegmentCorrespondAction;
import ixdefen.main.shp.SHPAbsorpNeighborAction;
import ixdefen.main.shp.SHPAltitudeCheckAction;
import ixdefen.main.shp.SHPCheckContainment0Action;
import ixdefen.main.shp.SHPCheckDiffAction;
import ixdefen.main.shp.SHPCheckPolygonAction;
import ixdefen.main.shp.SHPCheckSpecAction;
import ixdefen.main.shp.SHPDangleCheckAction;
import ixdefen.main.shp.SHPIntersectionCheckAction;
import ixdefen.main.shp.SHPKyotoRoadCheckAction;
import ixdefen.main.shp.SHPMatchAttributeAction;
import ixdefen.main.shp.SHPNearAction;
import ixdefen.main.shp.SHPNetworkCheckAction;
import ixdefen.main.shp.SHPOverlapCheckAction;
import ixdefen.main.shp.SHPPointOutPolygonCheckAction;
import ixdefen.main.shp.SHPPolygonChinkAction;
import ixdefen.main.shp.SHPPolygonInterspace0Action;
import ixdefen.main.shp.SHPPolygonRotateAction;
import ixdefen.main.shp.SHPQualityCheckAction;
import ixdefen.main.shp.SHPSaveTerminalPointAction;
import ixdefen.main.shp.SHPSegmentCorrespondAction;
import ixdefen.main.shp.SHPSegmentOnCheckAction;
import ixdefen.main.shp.SHPShootCheckAction;
import ixdefen.main.xml.XMLCheckCodeSpace0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.main.common.CommonQueryAction;
import ixdefen.main.dem.DemCutBankAction;
import ixdefen.main.dem.DemSaveDemAction;
import ixdefen.main.dem.DemSaveTinAction;
import ixdefen.main.dm.DMCreateSubFigureAction;
import ixdefen.main.dm.DMDiffContour2LemAction;
import ixdefen.main.dm.DMDiffPoint2LemAction;
import ixdefen.main.dm.DMLengthInPolygonAction;
import ixdefen.main.dm.DMPreciseManageTableAction;
import ixdefen.main.dm.DMQueryCheckAction;
import ixdefen.main.dm.DMRoadPolygonAction;
import ixdefen.main.dm.DMToShp1Action;
import ixdefen.main.dm.DMToShp2Action;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFQueryPolylineAction;
import ixdefen.main.dxf.DXFQueryTextAction;
import ixdefen.main.helmert.HelmertCheckCsvAction;
import ixdefen.main.helmert.HelmertCsv2DxfAction;
import ixdefen.main.helmert.HelmertRecoverAction;
import ixdefen.main.helmert.HelmertRoadLf2Action;
import ixdefen.main.image.ImageExtractGrass0Action;
import ixdefen.main.image.ImageExtractGrass1Action;
import ixdefen.main.image.ImageExtractGrass2Action;
import ixdefen.main.image.ImageExtractGrass3Action;
import ixdefen.main.image.ImageExtractGrass4Action;
import ixdefen.main.image.ImageExtractGrass5Action;
import ixdefen.main.image.ImageExtractGrass6Action;
import ixdefen.main.jpgis.JPGISBillboardAction;
import ixdefen.main.laser.LaserDiffTinTinAction;
import ixdefen.main.laser.LaserSimDiffTinAction;
import ixdefen.main.lf2.LF2ConvertNif2Action;
import ixdefen.main.lf2.LF2PartDataAction;
import ixdefen.main.shp.SHPBillboardAction;
import ixdefen.main.shp.SHPChangeFieldInfo3Action;
import ixdefen.main.shp.SHPCountCombinationAction;
import ixdefen.main.shp.SHPCreateOutlinePolygonAction;
import ixdefen.main.shp.SHPLeaveSelectedRecordAction;
import ixdefen.main.shp.SHPListupFieldInfoAction;
import ixdefen.main.shp.SHPMatchNameAction;
import ixdefen.main.shp.SHPPolygonPartAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.sim.SIMListupAction;
import ixdefen.main.tin.TINQueryCheck0Action;
import ixdefen.main.tin.TINQueryCheck1Action;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.main.shp.SHPDeleteDualAction;
import ixdefen.main.dem.DEMTinCreateAction;
import ixdefen.main.dm.DMAnnotationChangeAction;
import ixdefen.main.dm.DMAnnotationHideAction;
import ixdefen.main.dm.DMAnnotationToDirectionAction;
import ixdefen.main.dm.DMBottomOverlapAction;
import ixdefen.main.dm.DMClipAction;
import ixdefen.main.dm.DMContourHidden2Action;
import ixdefen.main.dm.DMCreateLineOnSheetAction;
import ixdefen.main.dm.DMDeleteNoiseContourAction;
import ixdefen.main.dm.DMDivideAtIntersectionAction;
import ixdefen.main.dm.DMFromFolderToFolder3Action;
import ixdefen.main.dm.DMFromFolderToTin0Action;
import ixdefen.main.dm.DMHiddenKindPolyline0Action;
import ixdefen.main.dm.DMHiddenKindPolyline1Action;
import ixdefen.main.dm.DMOrderBatch2Action;
import ixdefen.main.dm.DMOrderBatchAction;
import ixdefen.main.dm.DMPointToDirectionAction;
import ixdefen.main.dm.DMRemoveExtraSegmentAction;
import ixdefen.main.dm.DMRemoveOverlapBothAction;
import ixdefen.main.dm.DMRestorePoint2Action;
import ixdefen.main.dm.DMRestorePointAction;
import ixdefen.main.dm.DMSheetChangeAction;
import ixdefen.main.dm.DMShiftElevAction;
import ixdefen.main.dm.DMTo3DNearAction;
import ixdefen.main.dm.DMTo3DVertexOnTinAction;
import ixdefen.main.dm.DMToExtendDmAction;
import ixdefen.main.dxf.DXF3DFaceToTinTxtAction;
import ixdefen.main.dxf.DXFTinCreate2Action;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.fgd.FGDDem2BlShpAction;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.fgd.FGDDem2XyGc5Action;
import ixdefen.main.fgd.FGDDem2XyShpAction;
import ixdefen.main.fgd.FGDDem2XySimAction;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.jpgis.JPGISTinCreateAction;
import ixdefen.main.lf2.LF2CreateFieldTinAction;
import ixdefen.main.lod.LODSectionSaveAction;
import ixdefen.main.mem.MEMTinCreateAction;
import ixdefen.main.shp.SHPDeleteAttrAction;
import ixdefen.main.shp.SHPFileBoolIntersectionAction;
import ixdefen.main.shp.SHPPolygonShaveAction;
import ixdefen.main.shp.SHPRoundCoordAction;
import ixdefen.main.shp.SHPRoundRevise2Action;
import ixdefen.main.shp.SHPRoundRevise3Action;
import ixdefen.main.shp.SHPRoundReviseAction;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.sim.SIMToTin0Action;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.main.tin.TINClassCodeAction;
import ixdefen.main.tin.TINSubtract2Action;
import ixdefen.main.tin.TINSubtract4Action;
import ixdefen.main.tin.TINSubtractAction;
import ixdefen.main.tin.TINTxtPatchJgdToSampling0Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform0Action;
import ixdefen.main.tin.TINTxtRepairGap2Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.tin.TINTxtToTinTxt0Action;
import ixdefen.main.tin.TINTxtTransformByTky2JgdAction;
import ixdefen.main.tin.TINTxtTransformByTky2JgdParAction;
import ixdefen.main.dxf.DXFGetDikePolylineAction;
import ixdefen.main.dxf.DXFTextEditAction;
import ixdefen.main.flood.FloodDepthCsv2DxfAction;
import ixdefen.main.flood.FloodDxf2ShpAction;
import ixdefen.main.flood.FloodMeshAction;
import ixdefen.main.flood.FloodTinAction;
import ixdefen.main.image.ImageFractaleTest0Action;
import ixdefen.main.image.ImageFractaleTest1Action;
import ixdefen.main.lem.LEMConvertFromTiffAction;
import ixdefen.main.nti.NTICheck0Action;
import ixdefen.main.nti.NTICheck1Action;
import ixdefen.main.nti.NTICheckDiffNtiAction;
import ixdefen.main.nti.NTICheckDiffShpAction;
import ixdefen.main.nti.NTICheckFromFgdXmlAction;
import ixdefen.main.nti.NTICheckPolygonRotationAction;
import ixdefen.main.nti.NTICheckVirtualLineAction;
import ixdefen.main.nti.NTICorrectCoordTileAction;
import ixdefen.main.nti.NTIDeleteVirtualLineAction;
import ixdefen.main.nti.NTIFromFgdShp0Action;
import ixdefen.main.nti.NTIFromFgdShp1Action;
import ixdefen.main.nti.NTIFromShp0Action;
import ixdefen.main.nti.NTIFromShp1Action;
import ixdefen.main.nti.NTIAddVirtualLineAction;
import ixdefen.main.nti.NTISubtractInsideAction;
import ixdefen.main.nti.NTIToShp0Action;
import ixdefen.main.nti.NTIToShp1Action;
import ixdefen.main.section.SectionDeleteDamAction;
import ixdefen.main.section.SectionNewDamAction;
import ixdefen.main.shp.SHPAlongPartAction;
import ixdefen.main.shp.SHPCopyAttributeAction;
import ixdefen.main.shp.SHPDeleteAction;
import ixdefen.main.shp.SHPDeleteInPolygonAction;
import ixdefen.main.shp.SHPInsertIntersectAction;
import ixdefen.main.shp.SHPMoveRegionAction;
import ixdefen.main.shp.SHPNewPolygonAction;
import ixdefen.main.shp.SHPPolygonPaddingAction;
import ixdefen.main.shp.SHPPolygonSubtract2Action;
import ixdefen.main.shp.SHPPolygonSubtractAction;
import ixdefen.main.shp.SHPPolylineSubtractAction;
import ixdefen.main.shp.SHPRoadCenterAction;
import ixdefen.main.shp.SHPUnifyRecordAction;
import ixdefen.swing.LicenseAddressDialog;
import ixdefen.swing.LicenseHPDialog;
import ixdefen.main.dm.DM10000From2500Action;
import ixdefen.main.dm.DM3DCheck2Action;
import ixdefen.main.dm.DM3DCheckAction;
import ixdefen.main.dm.DMAddGridFromTiffElev0Action;
import ixdefen.main.dm.DMAndErrorCsvToShp0Action;
import ixdefen.main.dm.DMAnnotationCheck2Action;
import ixdefen.main.dm.DMAnnotationCheck3Action;
import ixdefen.main.dm.DMAnnotationCheckAction;
import ixdefen.main.dm.DMAnnotationDensityAction;
import ixdefen.main.dm.DMAnnotationPointAction;
import ixdefen.main.dm.DMAnnotationToCsv0Action;
import ixdefen.main.dm.DMBatchCheckAction;
import ixdefen.main.dm.DMBreaklineAction;
import ixdefen.main.dm.DMCheckHiddenKindAction;
import ixdefen.main.dm.DMCheckSubjectAction;
import ixdefen.main.dm.DMCodeAction;
import ixdefen.main.dm.DMContour3DCheckAction;
import ixdefen.main.dm.DMContourCheck2Action;
import ixdefen.main.dm.DMContourCheckTinAction;
import ixdefen.main.dm.DMCountElem2Action;
import ixdefen.main.dm.DMCountElem3Action;
import ixdefen.main.dm.DMCountElemAction;
import ixdefen.main.dm.DMDirectionCheckAction;
import ixdefen.main.dm.DMElementGroupHeaderRecord0Action;
import ixdefen.main.dm.DMFigureKindCheck0Action;
import ixdefen.main.dm.DMFromFolderToFolder0Action;
import ixdefen.main.dm.DMFromFolderToFolder10Action;
import ixdefen.main.dm.DMFromFolderToFolder11Action;
import ixdefen.main.dm.DMFromFolderToFolder12Action;
import ixdefen.main.dm.DMFromFolderToFolder13Action;
import ixdefen.main.dm.DMFromFolderToFolder14Action;
import ixdefen.main.dm.DMFromFolderToFolder15Action;
import ixdefen.main.dm.DMFromFolderToFolder16Action;
import ixdefen.main.dm.DMFromFolderToFolder17Action;
import ixdefen.main.dm.DMFromFolderToFolder18Action;
import ixdefen.main.dm.DMFromFolderToFolder19Action;
import ixdefen.main.dm.DMFromFolderToFolder1Action;
import ixdefen.main.dm.DMFromFolderToFolder20Action;
import ixdefen.main.dm.DMFromFolderToFolder21Action;
import ixdefen.main.dm.DMFromFolderToFolder24Action;
import ixdefen.main.dm.DMFromFolderToFolder29Action;
import ixdefen.main.dm.DMFromFolderToFolder2Action;
import ixdefen.main.dm.DMFromFolderToFolder4Action;
import ixdefen.main.dm.DMFromFolderToFolder5Action;
import ixdefen.main.dm.DMFromFolderToFolder6Action;
import ixdefen.main.dm.DMFromFolderToFolder7Action;
import ixdefen.main.dm.DMFromFolderToFolder8Action;
import ixdefen.main.dm.DMFromFolderToFolder9Action;
import ixdefen.main.dm.DMFromFolderToFolderUtf8Action;
import ixdefen.main.dm.DMFromFolderToTin1Action;
import ixdefen.main.dm.DMGroupCheckAction;
import ixdefen.main.dm.DMHachuresCheckAction;
import ixdefen.main.dm.DMHouseCheckAction;
import ixdefen.main.dm.DMIncludeOverlapAction;
import ixdefen.main.dm.DMIndexFile1Action;
import ixdefen.main.dm.DMIndexFile2Action;
import ixdefen.main.dm.DMIntersectionAction;
import ixdefen.main.dm.DMLengthAction;
import ixdefen.main.dm.DMMiscCheckAction;
import ixdefen.main.dm.DMNearCheckAction;
import ixdefen.main.dm.DMNetworkCheck2Action;
import ixdefen.main.dm.DMNodeCheck0Action;
import ixdefen.main.dm.DMNodeCheck1Action;
import ixdefen.main.dm.DMOldNewGetDate2Action;
import ixdefen.main.dm.DMOverlapCheck2Action;
import ixdefen.main.dm.DMOverlapCheckAction;
import ixdefen.main.dm.DMOverlapHiddenAction;
import ixdefen.main.dm.DMParallelAction;
import ixdefen.main.dm.DMPatchJgdToSampling0Action;
import ixdefen.main.dm.DMPatchJgdTransform0Action;
import ixdefen.main.dm.DMPointAnnotationCheckAction;
import ixdefen.main.dm.DMPointCheckAction;
import ixdefen.main.dm.DMPolygonAnnotationCheckAction;
import ixdefen.main.dm.DMPolygonOverlapAction;
import ixdefen.main.dm.DMProjectionCheckAction;
import ixdefen.main.dm.DMRiverCheckAction;
import ixdefen.main.dm.DMRoadCheck2Action;
import ixdefen.main.dm.DMSameTermAction;
import ixdefen.main.dm.DMSheet2DxfAction;
import ixdefen.main.dm.DMSheetCheck2Action;
import ixdefen.main.dm.DMSheetCheckAction;
import ixdefen.main.dm.DMSheetToHorizontalAction;
import ixdefen.main.dm.DMShootCheck0Action;
import ixdefen.main.dm.DMShootCheck1Action;
import ixdefen.main.dm.DMSlopeCheckAction;
import ixdefen.main.dm.DMStandardCheckAction;
import ixdefen.main.dm.DMTinFromBuilding0Action;
import ixdefen.main.dm.DMTinFromRiver0Action;
import ixdefen.main.dm.DMToLandUse0Action;
import ixdefen.main.image.ImageAppendTifTagAction;
import ixdefen.main.image.ImageCompressTifAction;
import ixdefen.main.image.ImageTifToTagXmlAction;
import ixdefen.main.jpgis.JPGISConvertXml2ShpAction;
import ixdefen.main.jpgis.JPGISMinjiXmlToCsvAction;
import ixdefen.main.kml.KMLFromDm0Action;
import ixdefen.main.las.LASToSheetTin1Action;
import ixdefen.main.nts.NTSCheckDiffNtsAction;
import ixdefen.main.nts.NTSFromShp0Action;
import ixdefen.main.nts.NTSToShp0Action;
import ixdefen.main.shp.SHPPatchJgdFromAction;
import ixdefen.main.shp.SHPPatchJgdToAction;
import ixdefen.main.tif.TIFFElevFromDmGrid0Action;
import ixdefen.main.tif.TIFFElevToDmGrid0Action;
import ixdefen.main.tif.TIFFElevToDmGrid1Action;

/**
 * Menu Bar
 * <p>
 * Main menu bar; builds the menus, each menu holding the actions for one group of tasks.
 * <p>
 * Builds the application's menus. Each factory returns a new JMenu whose items mostly depend on
 * AppOpt.getOptKeyType(). A key type with no case yields a titled but empty menu.
 * <p>
 * Menu bar of the application. The File menu's contents depend on AppOpt.getOptKeyType() and on
 * the OptOpt flags read while it is built.
 * <p>
 * Each switch in createViewMenu tests the same AppOpt.getOptKeyType() value. A key type's View
 * menu is therefore made of the items from every switch that lists it, in switch order, and moving
 * a switch moves its items.
 * <p>
 * Each create method builds new action instances on every call, so menus built by separate calls
 * never share an action object.
 * <p>
 * Menu bar whose Tool menu contents are chosen by the application's option key type, so each key
 * type sees its own set of tools.
 * <p>
 * Menu bar whose items depend on AppOpt.getOptKeyType(). Each builder returns its menu even when
 * no key type matches, so callers may get an empty menu. createHelpMenu reads the appMediator
 * field, while the other builders use their appMediator parameter.
 */
public class LandMenuBar extends JMenuBar {
  private static final long serialVersionUID = 1L;
  /**
   * Mediator given to the constructor. initialize and createHelpMenu read this field instead of a
   * parameter, and the license item listener built in createHelpMenu reads it again each time it
   * is clicked, long after construction.
   */
  private AppMediator appMediator;

  /**
   * constructor
   */
  public LandMenuBar(boolean enabled, boolean extended, boolean advanced,
      AppMediator appMediator
      ) {
    // Store the mediator before any builder runs, because the default path reaches createHelpMenu,
    // which reads the field and not a parameter; assigning it later would leave the help menu's
    // license listener with null.
    this.appMediator = appMediator;

    // Tells Swing to use heavyweight popups from now on, so menus opened from this bar get their
    // own native window instead of being painted beneath a heavyweight component such as a 3D
    // canvas. It is a static default applied to popups created afterwards, so it has to be set
    // before the builders below create any menus.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    // some key types build their menus with a dedicated menu bar class
    switch (AppOpt.getOptKeyType()) {
      // Key types 19, 20, 38, 44 and 45 are filled by separate builder classes that receive this
      // bar. The flags they get differ: 19, 20 and 38 get only enabled, 44 gets enabled and
      // extended, 45 gets only extended. advanced is used only on the default path.
      case 19:
        new LandMenuBarGC3D_PRO().initialize(this, enabled, appMediator);
        break;

      case 38:
        new LandMenuBarLSR_D().initialize(this, enabled, appMediator);
        break;

      case 44:
        new LandMenuBarSE_0().initialize(this, enabled, extended, appMediator);
        break;

      case 45:
        new LandMenuBarSE_1().initialize(this, extended, appMediator);
        break;

      case 20:
        new LandMenuBarGC3D_TIN().initialize(this, enabled, appMediator);
        break;

      // Every other key type, including values no switch lists, goes through initialize, which
      // receives enabled and advanced but not extended. An unlisted key type still ends up with at
      // least the File and View menus, because those two are added unconditionally.
      default:
        initialize(enabled, advanced);
        break;

    }
  }

  /**
   * 他の子メニューがない場合
   */
  private void initialize(boolean enabled, boolean advanced) {
    // Snapshot of the licence state taken once, then passed as the licensed argument to the
    // utility menu builders further down. A few later tests call AppOpt.isLicenseOK() again
    // directly rather than using this value.
    boolean licensed;
    if (AppOpt.isLicenseOK())
      licensed = true;
    else
      licensed = false;

    // File is added first for every key type that reaches initialize. enabled is passed as
    // createFileMenu's bDeveloping flag, which adds developer-only readers, forwards to each
    // SHPReadAction, and logs through Chk.wrt.
    add(createFileMenu(enabled, appMediator));

    switch (AppOpt.getOptKeyType()) {
      // Key types listed here get an Edit menu. createEditMenu has its own key type lists, so for
      // 8 and 24, which appear here but in neither of its switches, the Edit menu is added with no
      // items.
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 35:
      case 36:
      case 42:
      case 44:
      case 45:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 57:
      case 58:
      case 59:
      case 61:
      case 62:
      case 63:
      case 64:
        add(createEditMenu(enabled, appMediator));
        break;
      default:
        break;
    }
    // View is added for every key type that reaches here. enabled becomes createViewMenu's
    // matrixInfo flag, which only key type 18 reads, and advanced becomes its demo flag. This is
    // the only place initialize uses advanced.
    add(createViewMenu(enabled, advanced, appMediator));

    switch (AppOpt.getOptKeyType()) {
      // Key types 51 and 52 both add the section menu from SectionMiscAction right after View; 51
      // also adds its DM and DXF menus in that order.
      case 51:
        add(SectionMiscAction.createSectionMenu(appMediator));
        add(SectionMiscAction.createDmMenu(appMediator));
        add(SectionMiscAction.createDxfMenu(appMediator));
        break;

      case 52:
        add(SectionMiscAction.createSectionMenu(appMediator));
        break;

      // For key type 53 the six common check, modify and road-centre menus are added in a fixed
      // order. The extra menu from ForestUtil needs option 8 or option 16 of key 53, and comes
      // after the six.
      case 53:
        add(CommonUtil.createMenuCheckSelect(appMediator));
        add(CommonUtil.createMenuCheckBatch(appMediator));
        add(CommonUtil.createMenuCheckModify(appMediator));
        add(CommonUtil.createMenuModifyBatch(appMediator));
        add(CommonUtil.createMenuModifySelect(appMediator));
        add(CommonUtil.createMenuRoadCenter(appMediator));
        if (OptOpt.hasOption(53, 8)
            || OptOpt.hasOption(53, 16))
          add(ForestUtil.createMenuSyouhanzu(appMediator));
        break;

      // For key type 54, option 8 removes the batch menu and, in the prefecture tests below,
      // cancels each prefecture's own option. Option 4 brings all seven prefecture menus back
      // regardless of option 8.
      case 54:
        add(ForestUtil.createMenuCheck(appMediator));
        if (!(OptOpt.hasOption(54, 8)))
          add(ForestUtil.createMenuBatch(appMediator));
        add(ForestUtil.createMenuCommon(appMediator));

        // prefecture menus: shown with option 4, or with their own option unless option 8 is set
        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 32) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu05Akita(appMediator));

        // Java binds && tighter than ||, so each of these tests reads option 4 OR (own option AND
        // NOT option 8). Example: with options 64 and 8 set but not 4, the first half is false and
        // the second is true AND false, so the Yamagata menu is skipped; with option 4 alone it is
        // shown.
        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 64) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu06Yamagata(appMediator));

        // Ehime, Nagasaki and Miyazaki have no option of their own here and appear only when
        // option 4 of key 54 is set.
        if (OptOpt.hasOption(54, 4))
          add(ForestUtil.createMenu38Ehime(appMediator));

        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 256) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu39Kouchi(appMediator));

        if (OptOpt.hasOption(54, 4))
          add(ForestUtil.createMenu42Nagasaki(appMediator));

        if (OptOpt.hasOption(54, 4)
            || OptOpt.hasOption(54, 512) && !OptOpt.hasOption(54, 8))
          add(ForestUtil.createMenu43Kumamoto(appMediator));

        if (OptOpt.hasOption(54, 4))
          add(ForestUtil.createMenu45Miyazaki(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      // Key types 9 and 11 get three check menus from createDmCheckMenu, added in array order.
      // enabled becomes that method's pro flag, which appends the multi-menu batch item to the
      // second menu.
      case 9:
      case 11:
        JMenu[] menus = createDmCheckMenu(enabled, appMediator);
        for (int i = 0; i < menus.length; i++)
          add(menus[i]);
        break;

      // These key types get one Check menu filled by createCheckMenu's own switch. That switch has
      // no case for 12 or 42, so for those two the Check menu is added with no items.
      case 12:
      case 13:
      case 17:
      case 21:
      case 30:
      case 36:
      case 42:
      case 48:
      case 49:
      case 55:
      case 59:
      case 62:
          add(createCheckMenu(enabled, appMediator));
          break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {      // 整合性チェック※ルート, 歩行者系リレーション, 新旧作業フォルダ比較
      // Each optional DM menu accepts the option value set under either key 9 or key 11. The order
      // of the four tests fixes the menu order: route check, shared-map relation check, old/new DM
      // comparison, then DM-CityGML.
      case 9: //
      case 11: //
        if (OptOpt.hasOption(11, 16384)
            || OptOpt.hasOption(9, 16384))
          add(createRouteCheckMenu(appMediator));

        if (OptOpt.hasOption(11, 8192)
            || OptOpt.hasOption(9, 8192))
          add(createRelCheckMenu(appMediator));

        if (OptOpt.hasOption(11, 262144)
            || OptOpt.hasOption(9, 262144))
          add(createDmOldNewMenu(appMediator));

        if (OptOpt.hasOption(11, 524288)
            || OptOpt.hasOption(9, 524288))
          add(createDmCityGmlwMenu(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
      case 11:
        // Both DM key types get the 3D menu. createTo3DMenu picks a different set of actions for 9
        // and for 11, so moving a key type here without adding a case there would add an empty
        // menu.
        add(createTo3DMenu(appMediator));
        break;
      default:
      break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
      case 11:
        // DM key types get the DM batch menu; key 62 gets the shapefile batch menu, which receives
        // enabled as its useShpEval flag.
        add(createBatchMenuDm(appMediator));
        break;

      case 62:
        add(createBatchMenuShp(enabled, appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
        // Key types 9 and 11 add the same two DM conversion menus. The differences between them
        // live inside createFromDmToDm and createFromDmToMisc, which switch on the key type again.
        add(createFromDmToDm(appMediator));
        add(createFromDmToMisc(enabled, appMediator));
        break;
      case 11:
        add(createFromDmToDm(appMediator));
        add(createFromDmToMisc(enabled, appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 34:
      case 37:
        // The LF2 information menu. createFileLf2Menu gives 34 and 37 two items and 36 three.
        add(createFileLf2Menu(appMediator));
        break;

      case 36:
        add(createFileLf2Menu(appMediator));
        // Key 36's LF2 batch menu appears when the licence check fails or when option 4 of key 36
        // is set. A licensed copy without that option does not get it.
        if (!AppOpt.isLicenseOK() || OptOpt.hasOption(36, 4))
          add(createBatchMenuLf2(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 38:
        // Eight laser menus from LaserMediator in a fixed order. The printer, PatchJGD and misc
        // builders take true as their first flag, in addition to enabled.
        add(LaserMediator.createMenu0Las(enabled, appMediator));
        add(LaserMediator.createMenu0Pre(enabled, appMediator));
        add(LaserMediator.createMenu1Section(enabled, appMediator));
        add(LaserMediator.createMenu2Diff(enabled, appMediator));
        add(LaserMediator.createMenu3Lod(enabled, appMediator));
        add(LaserMediator.createMenu4Printer(true, enabled, appMediator));
        add(LaserMediator.createMenu5PatchJgd(true, enabled, appMediator));
        add(LaserMediator.createMenu6Misc(true, enabled, appMediator));
        break;

      default:
        break;
    }

    // ツールメニュー
    switch (AppOpt.getOptKeyType()) {
      // The Tool menu for most key types. 38 and 64 sit in their own cases but do the same as this
      // group. Key types listed nowhere in this switch, such as 3, 5 to 8, 22 to 25, 31, 32, 39,
      // 40, 43, 53, 55 and 63, get no Tool menu.
      case 4: //
      case 9: //
      case 10: //
      case 11: //
      case 12: //
      case 13: //
      case 14: //
      case 15: //
      case 16: //
      case 17: //
      case 18: //
      case 19: //
      case 20: //
      case 21: //
      case 26: //
      case 27: //
      case 28: //
      case 29: //
      case 30: //
      case 33: //
      case 34: //
      case 35: //
      case 36: //
      case 37: //
      case 41: //
      case 42: //
      case 44: //
      case 45: //
      case 46: //
      case 47: //
      case 48: //
      case 49: //
      case 50: //
      case 51: //
      case 52: //
      case 54: //
      case 56: //
      case 57: //
      case 58: //
      case 59: //
      case 61: //
      case 62: //
        add(createToolMenu(enabled, appMediator));
        break;

      case 38:
        add(createToolMenu(enabled, appMediator));
        break;

      case 64:
        add(createToolMenu(enabled, appMediator));
      break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 9:
        // Key 9 gets a small menu holding a single clip item. Key 11 gets the full menu from
        // createLandSlideMenu only when the licence check fails, when AppOpt.isOptCheck() is true,
        // or when option 16 of key 11 is set.
        add(createLandSlideMenu_for_DM_E(enabled, appMediator));
        break;

      case 11:
        if (!AppOpt.isLicenseOK() || AppOpt.isOptCheck()
            || OptOpt.hasOption(11, 16))
          add(createLandSlideMenu(enabled, appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 13:
      // Key types 13 and 63 get the flood menu; createFloodMenu chooses different items for each.
      case 63:
        add(createFloodMenu(appMediator));
        break;
      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) { //
      // Key 3 gets three CSV conversion menus. Only the first receives licensed. The flowing-down
      // menu needs option 4 of key 3.
      case 3:
        add(CSVUtilMenu.createMenuFromMiscToCsv(licensed, enabled, appMediator));
        add(CSVUtilMenu.createMenuFromCsvToCsv(enabled, appMediator));
        add(CSVUtilMenu.createMenuFromCsvToMisc(enabled, appMediator));
        if (OptOpt.hasOption(3, 4))
          add(CSVUtilMenu.createMenuFlowingDown(enabled, appMediator));
        break;
      // Key 7 gets the LOD tool menu unconditionally. The create, analyze and 3D file menus
      // additionally need a valid licence, then options 4, 8 and 16 of key 7 respectively.
      case 7:
        add(LODMediator0.createMenuTool(licensed, appMediator, enabled));
        if (AppOpt.isLicenseOK()) {
          if (OptOpt.hasOption(7, 4))
            add(LODMediator0.createMenuCreate(appMediator));
          if (OptOpt.hasOption(7, 8))
            add(LODMediator0.createMenuAnalyze(appMediator));
          if (OptOpt.hasOption(7, 16))
            add(LODMediator0.createMenuFile3D(appMediator));
        }
        break;
      // Key 15 gets five DXF menus in order; each receives licensed and enabled.
      case 15:
        add(DXFApplicationUtil.createMenuPriProcess(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection0(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection1(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection2(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuSection3(licensed, appMediator, enabled));
        break;
      // Key 16 gets four DXF conversion menus. The profile-section menu needs option 4 of key 16.
      case 16:
        add(DXFApplicationUtil.createMenuProcessDxf(appMediator, enabled));
        add(DXFApplicationUtil.createMenuMiscToDxf(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuDxfToDxf(licensed, appMediator, enabled));
        add(DXFApplicationUtil.createMenuDxfToMisc(licensed, appMediator, enabled));
        if (OptOpt.hasOption(16, 4))
          add(DXFApplicationUtil.createMenuProfileSection(appMediator, enabled));
        break;
      // Key 17 gets the FGD batch and FGD menus. The NTI menu needs option 4 of key 17, and
      // enabled is passed as its showRoadCenterMenu flag.
      case 17:
        add(FGDUtil.createMenuBatch(appMediator));
        add(FGDUtil.createMenuFGD(appMediator));
        if (OptOpt.hasOption(17, 4))
          add(createNtiShpMenu(enabled, appMediator));
        break;
      // Key 18 gets the FGD menu followed by the DEM mesh conversion menu.
      case 18:
        add(FGDUtil.createMenuFGD(appMediator));
        add(createDemConvertMenu(appMediator));
        break;
      case 21:
        add(JPGISUtil.createMenuConvert_GML_T(appMediator, enabled));
        break;
      case 23:
          add(IMGTUtil.createMenu(appMediator));
          add(IMGTUtil.createMenu2(appMediator));
          add(IMGTUtil.createMenu3(appMediator));
          break;
      case 26:
        add(JPGISUtil.createMenuConvert(appMediator, enabled));
        break;
      case 27:
        add(FGDUtil.createMenuFGD(appMediator));
        break;
      case 28:
          add(JPGISUtil.createMenuConvert_JPGIS_M(appMediator, enabled));
        break;
      case 29:
        add(JPGISUtil.createMenuConvert_JPGIS_S(appMediator, enabled));
        break;
      case 30:
        add(FGDUtil.createMenuFGD(appMediator));
        break;
      case 33:
        add(LEMApplicationUtil.createMenuToLem(appMediator));
        add(LEMApplicationUtil.createMenuLemLem(enabled, appMediator));
        add(LEMApplicationUtil.createMenuFromLem(appMediator));
        add(LEMApplicationUtil.createMenuFromMisc(appMediator));
        break;
      // For key 38 the file-process and filtering menus are added only when enabled is true.
      case 38:
        if (enabled) {
          add(LaserMediator.createMenuFileProcess(true, enabled, appMediator));
          add(LaserMediator.createMenuFiltering(appMediator));
        }
        break;
      case 42:
        add(createNtsShpMenu(enabled, appMediator));
        break;
      // Key 62 gets eight shapefile menus. The PatchJGD menu between them is built here rather
      // than in SHPUtilMenu. The water piping menu needs option 4 of key 62.
      case 62:
        add(SHPUtilMenu.createMenuExtract(appMediator));
        add(SHPUtilMenu.createMenuInspection(appMediator));
        add(SHPUtilMenu.createMenuCoordinateTransformation(licensed, appMediator));
        add(SHPUtilMenu.createMenuFromMiscToShp(licensed, enabled,  appMediator));
        add(SHPUtilMenu.createMenuFromShpToShp(appMediator));
        add(SHPUtilMenu.createMenuFromShpToMisc(licensed, appMediator));
        add(createShpPatchJGD(appMediator)); // SHP座標補正
        add(SHPUtilMenu.createMenuFromMiscToMisc(appMediator));
        if (OptOpt.hasOption(62, 4))
          add(SHPUtilMenu.createMenuWaterPiping(appMediator));
        break;
      // Key 64 gets the two TIF menus built by the static methods of this class.
      case 64:
        add(createMenuFromTifToTif(appMediator));
        add(createMenuFromTifToMisc(appMediator));

        break;
      default:
        break;
    }

    // TIN処理メニュー
    switch (AppOpt.getOptKeyType()) {
      // The TIN menu for these key types. createTinMenu has a case for each of them, so none of
      // these gets a TIN menu without items.
      case 3:
      case 4:
      case 5:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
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
      case 40:
      case 43:
      case 46:
      case 47:
      case 49:
      case 51:
      case 52:
      case 56:
      case 59:
        add(createTinMenu(enabled, appMediator));
        break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      // Key types 22 and 24 get a Test menu whose items createTestMenu chooses per key type.
      case 22:
      case 24:
        add(createTestMenu(appMediator));
        break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      // Key 9 gets three extra menus: design, grid and point cloud. Key 27 gets the XML map
      // conversion menu.
      case 9:
          add(createDmForDesign(appMediator));
          add(createDmForGrid(appMediator));
          add(createDmForLas(appMediator));
        break;

      case 27:
        add(createMinjiMenu(appMediator));
        break;

      default:
        break;
    }

    // ヘルプメニュー
    switch (AppOpt.getOptKeyType()) {
      // The Help menu for the listed key types. Unlisted ones, such as 4 to 8, 14, 24, 31, 32, 34,
      // 40, 43, 47, 51, 52, 56 to 58, 61, 63 and 64, get no Help menu and therefore no license
      // item.
      case  3:
      case  9:
      case  10:
      case  11:
      case  12:
      case  13:
      case  15:
      case  16:
      case  17:
      case  18:
      case  19:
      case  20:
      case  21:
      case  22:
      case  23:
      case  25:
      case  26:
      case  27:
      case  28:
      case  29:
      case  30:
      case  33:
      case  35:
      case  36:
      case  37:
      case  38:
      case  39:
      case  41:
      case  42:
      case  44:
      case  45:
      case  46:
      case  48:
      case  49:
      case  50:
      case  53:
      case  54:
      case  55:
      case  59:
      case  62:
        add(createHelpMenu());
        break;

      default:
        break;
    }

    switch (AppOpt.getOptKeyType()) {
      case 59: //
	// Key 59's extra menus are appended by HWMenu after Help, so they are the last entries on the
	// bar for that key type.
	HWMenu.addMenuToMenubar(this, appMediator);
	break;
      default:
	break;
    }
  }

	/**
	 * Builds the File menu from a chain of switches over the key type: open and reference readers,
	 * a reference TIN submenu, a checklist submenu, DM index items, per-key extras, photo Exif,
	 * snapshot items and late extras. It always ends with a separator and the exit item.
	 * bDeveloping is the caller's enabled flag; it adds developer-only readers, logging each
	 * through Chk.wrt, and is forwarded to every SHPReadAction.
	 */
	protected JMenu createFileMenu(boolean bDeveloping, AppMediator appMediator) {
		JMenu jmenu = new JMenu(Lang.select("ファイル", "File"));
		// First pass: the open and reference readers for each key type. Titles ending in 1, 2 and
		// 3 create separate instances of the same reader class, so the menu shows several distinct
		// items for one format. An unlisted key type adds nothing here.
		switch (AppOpt.getOptKeyType()) {
		case 3:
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
			// For key 5 the extra readers depend on a series of OptOpt flags checked one after
			// another. Every flag that holds adds its own instances, so a reader such as
			// SHPReadAction or DEMCalcLackAction appears once per matching flag when several flags
			// are set.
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
			// Key 6 adds the satellite, SLM and 3D DXF items only in developer mode.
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
			// Key 7's LAS reader is developer-only and is logged before being added. The separator
			// at the end of this case separates key 7's readers from the items added by later
			// passes.
			if (bDeveloping) {
				Chk.wrt("LandMenuBar::createFileMenu develop add LASOpenPart0Action");
				jmenu.addSeparator();
				jmenu.add(new LASOpenPart0Action("開く LAS(.las)", appMediator));
			}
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
			// The reference DXF reader for key 9 needs option 64 or option 128 of key 9.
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
			// Unlike key 9 above, key 11 adds the DXF import item only when option 256 of key 11
			// is set.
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
				// Each braced block declares its own jmenuChild, so the same name can be reused
				// for the next submenu. The child is filled and then attached, and it appears in
				// File at the position of that add call.
				JMenu jmenuChild = new JMenu("開く DXF");
				jmenuChild.add(new DXFReadAction("開く DXF 1", appMediator));
				jmenuChild.add(new DXFReadAction("開く DXF 2", appMediator));
				jmenuChild.add(new DXFReadAction("開く DXF 3", appMediator));
				jmenuChild.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
				jmenu.add(jmenuChild);
			}
			{
				// The DEM submenu mixes three numbered DEM0 readers with one DEM2 and one DEM1
				// reader.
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
			// Key 32 opens LEM files directly or as TIN-LOD. The conversion and boundary items
			// below depend on OptOpt flags, and the last group also needs developer mode.
			jmenu.add(new LEMLOD0OpenAction("開く LEM(TIN-LOD)", appMediator));
			if (OptOpt.optionNitaCoJp()) {
				jmenu.add(new LEMConvertToCsvAction(true, false, appMediator));
			}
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
				// Developer-only conversions for key 32, each logged with its purpose before being
				// added. They are reached only when the flag above holds and bDeveloping is true.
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
		case 37:
			// Key types 34 and 37 share one case, so both get the same single LF2 reader with a
			// language-dependent title.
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
			// Key 36 gets two LF2 readers, the second for the .slk variant, plus LF2FilesAction.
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
			// Key 39's file items come from LandMenuBarLSR_S, which fills this same jmenu. The two
			// reference readers below are added only when the application name compares equal to
			// this exact string; compareTo returns 0 only for equal content.
			LandMenuBarLSR_S.initialize(jmenu, appMediator);
			jmenu.addSeparator();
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
			// Key 43 takes its S57 reader from the mediator's registry by name instead of
			// constructing it.
			jmenu.add(appMediator.getAction("S57ReadAction"));
			jmenu.add(new SLMReadAction(appMediator));
			jmenu.add(new POIReadAction(appMediator));
			break;
		case 46:
		case 49:
			jmenu.add(new SIMReadAction(appMediator));
			break;
		case 47:
			jmenu.add(new SIMReadAction(appMediator));
			if (OptOpt.optionSetouchi()) {
				jmenu.add(new DMReadAction("開く DM", appMediator));
			}
			// Key 47's DEM builder appears when any of three OptOpt flags holds, independently of
			// the DM reader above.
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
			// Key types 51 and 52 start with section create, read and write. 51 has two numbered
			// shapefile references plus two range-limited ones; 52 has one of each.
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
			// Key 53 opens with new-file and error-list items alongside shapefile, DM, DXF and
			// image references. Each of DM and DXF also has a variant limited to the displayed
			// range.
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
			// The reference TIN submenu is built for every key type but attached only by cases
			// that call jmenu.add(jmenuChild). For any other key type the child is simply
			// discarded. Keys 17 and 43 add their TXT reader straight into File instead.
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
				// Inner switches refine the 9 to 13 group. The TXT reader is left out for 12. DXF,
				// VRML and OBJ readers go to all five. The extended-DM reader goes to 9, 10 and
				// 13, and 9 also gets the layered DXF opener.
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
				// Attached after both inner switches, so all five key types of this group show the
				// child with the items chosen above.
				jmenu.add(jmenuChild);
				break;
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
				if (OptOpt.optionS57Develop()) {
					jmenu.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				}
				break;
			case 46:
				if (OptOpt.optionTakasaki()) {
					// Key 46 gets the submenu only with this flag; without it the child stays
					// unattached.
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					jmenu.add(jmenuChild);
				}
				break;
			case 47:
				if (OptOpt.optionTakasaki()) {
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					jmenu.add(jmenuChild);
				}
				// For key 47 the two flag tests fill the same child independently. With only the
				// second flag set the submenu holds the 3DFACE/SOLID reader and a TXT reader.
				if (OptOpt.optionKSO() || OptOpt.optionAkiken() || OptOpt.optionSetouchi()) {
					jmenuChild.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
					jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
					jmenu.add(jmenuChild);
				}
				break;
			case 51:
				// Key 51's submenu lists a TIN shapefile reader before the TXT reader.
				jmenuChild.add(new TINReadAction("参照 TINシェープファイル", appMediator));
				jmenuChild.add(new TINReadAction("参照 TXT(.txt)", appMediator));
				jmenu.add(jmenuChild);
				break;
			default:
				break;
			}
		}
		// Third pass: a checklist-save submenu. The first CheckedWriteAction argument matches the
		// format named in its label in every call here: 1 テキスト, 2 CSV, 3 DXF, 4 NIF2, 5
		// JSP・SIMA-DM, 6 SHP.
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
				// A developer-only DXF writer variant placed between the DXF and SHP writers.
				if (bDeveloping) {
					jmenuChild.add(new CheckedWriteDxf1Action(false, appMediator));
				}
				jmenuChild.add(new CheckedWriteAction(6, "チェックリスト保存(SHP)", appMediator));
				jmenuChild.add(new CheckedWriteAction(4, "チェックリスト保存(NIF2)", appMediator));
				// Only key 11 of this group gets the JSP・SIMA-DM writer, format 5.
				switch (AppOpt.getOptKeyType()) {
				case 11:
					jmenuChild.add(new CheckedWriteAction(5, "チェックリスト保存(JSP・SIMA-DM)", appMediator));
					break;
				default:
					break;
				}
				// After a separator come the checklist reader and the converter that loads a CSV
				// into the checked list.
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
			// Key 27 gets the checklist submenu only when OptOpt.optionHdn() is true.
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
				// Key types 36, 41, 48 and 49 get text, DXF and NIF2 writers and no reader.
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
			// Key 40 gets text and CSV writers only when this OptOpt flag holds.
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
				JMenu jmenuChild = new JMenu("チェックリスト保存");
				// For 59 and 62 the child is attached after its first item. Items added afterwards
				// still show, since they are added to the same JMenu object that File already
				// holds.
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
		// DM key types 9, 11 and 12 get the index file item and the annotation save item. Both
		// cases add the same two actions.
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
		// Per-key extras that depend on OptOpt flags, apart from 51 and 52. Those two
		// unconditionally append reference readers after their section items.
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
			jmenu.add(new DXFReadAction("参照 DXF", appMediator));
			jmenu.add(new DMReadAction("参照 DM", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		case 52:
			jmenu.add(new DMReadAction("参照 DM", appMediator));
			jmenu.add(new ImageReadTiffAction(Lang.select("参照 TIFF", "Ref TIFF"), appMediator));
			break;
		// Key 56's extras come in blocks, one per flag. DEM1ReadAction and Point2DemAction appear
		// once for each of the two flags that add them, and the TXT TIN reader likewise for two
		// others.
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
			// The same four-item block as the last one for key 56, here for key 62.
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
		// The photo Exif reader for the listed key types. Key 7 already added its own instance in
		// the first pass and is not listed here.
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
		// The snapshot item for the listed key types. Key types 6 and 8 instead get two
		// SnapshotAction instances, one titled for 3D print and one titled as snapshot.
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
		switch (AppOpt.getOptKeyType()) {
		case 9:
			// Key types 9 and 11 add the mid-size DEM reader after a separator when their own
			// option 1024 or another OptOpt flag holds. Key 14 adds a DXF region item with its
			// flag, and key 53 adds the DM conversion with option 4.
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
			if (OptOpt.optionAym()) {
				jmenu.add(new DXFRegion2RectTextAction(appMediator));
			}
			break;
		case 53:
			if (OptOpt.hasOption(53, 4)) {
				jmenu.add(new CommonConvertDmAction(appMediator));
			}
			break;
		default:
			break;
		}
		// A separator and the exit item close every File menu. The listener calls exitApplication
		// on the appMediator parameter, which is effectively final and so can be captured by the
		// anonymous class.
		jmenu.addSeparator();
		JMenuItem jmenuitem = new JMenuItem(Lang.select("終了", "End"));
		jmenuitem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				appMediator.exitApplication();
			}
		});
		jmenu.add(jmenuitem);
		return jmenu;
	}

  /**
   * 「表示」メニューを作成する
   */
  protected JMenu createViewMenu(boolean matrixInfo, boolean demo, final AppMediator appMediator) {
    // The key type is read again by each switch below. matrixInfo matters only to key 18's
    // sight-line items, and demo adds the auto-view item at the end. The appMediator parameter is
    // final so the many anonymous listeners can capture it.
    JMenu menuView = new JMenu(Lang.select("表示", "View"));
    // The XY coordinate system item, first in the menu, only for 13 and 15.
    switch (AppOpt.getOptKeyType()) {
      case 13:
      case 15:
        menuView.add(new CoordSystemXYAction(appMediator));
        break;
    }

    // 鉛直表示メニューを作成するかどうか
    boolean flagRotationMenu = false;
    // Only records whether the vertical rotation reset item is wanted. The item itself is added
    // after the default view item, so the two switches together fix that order.
    switch (AppOpt.getOptKeyType()) {
      case 2:
      case 22:
      case 23:
      case 24:
      case 25:
      case 35:
      case 44:
      case 45:
      case 53:
      case 54:
      case 55:
      case 57:
      case 58:
      case 59:
      case 61:
      case 62:
      case 63:
      case 64:
        break;
      default:
        flagRotationMenu = true;
        break;
    }

    // 垂直シフト表示メニュー
    switch (AppOpt.getOptKeyType()) {
      // The vertical shift submenu for these key types. Each step item passes a signed shift to
      // the select manager, in metres according to the inline comments: "+10cm" passes 0.1 and
      // "-1m" passes -1.0.
      case 4:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 17:
      case 18:
      case 21:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 42:
      case 44:
      case 45:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 62: {
        // Limits the DM vertical shift action to DM key types 9 to 13, although the submenu itself
        // is built for the whole group above.
        boolean flagDMCAM = false;
        switch (AppOpt.getOptKeyType()) {
          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
            flagDMCAM = true;
            break;
        }

        {
          JMenu menuVerticalShift = new JMenu("垂直シフト表示");

          JMenuItem mnVS1cmUp = new JMenuItem("+1cm");
          mnVS1cmUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(0.01);  // 1cm
            }
          });
          menuVerticalShift.add(mnVS1cmUp);

          JMenuItem mnVS1cmDn = new JMenuItem("-1cm");
          mnVS1cmDn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(-0.01);  // -1cm
            }
          });
          menuVerticalShift.add(mnVS1cmDn);

          JMenuItem mnVS10cmUp = new JMenuItem("+10cm");
          mnVS10cmUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(0.1);  // 10cm
            }
          });
          menuVerticalShift.add(mnVS10cmUp);

          JMenuItem mnVS10cmDn = new JMenuItem("-10cm");
          mnVS10cmDn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(-0.1);  // -10cm
            }
          });
          menuVerticalShift.add(mnVS10cmDn);

          JMenuItem mnVS1mUp = new JMenuItem("+1m");
          mnVS1mUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(1.0);  // 1m
            }
          });
          menuVerticalShift.add(mnVS1mUp);

          JMenuItem mnVS1mDn = new JMenuItem("-1m");
          mnVS1mDn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              appMediator.getSelectManager().incrementUpShift(-1.0);  // -1m
            }
          });
          menuVerticalShift.add(mnVS1mDn);

          // The DM action sits between the six step items and the clear item, so the clear item
          // stays last.
          if (flagDMCAM == true) {
            menuVerticalShift.add(new DMVerticalShiftAction(appMediator));
          }

          JMenuItem mnVSClear = new JMenuItem("全解除");
          mnVSClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              // Clears the shift data first and then asks for a redraw, so the redraw already sees
              // the cleared state; the reverse order would redraw with the old shifts.
              appMediator.clearUpShift();  // 垂直シフトデータの解除初期化
              appMediator.getSelectManager().updateInfo();  // 3D画面の再表示
            }
          });
          menuVerticalShift.add(mnVSClear);

          menuView.add(menuVerticalShift);
        }
        break;
      }
    }

    // A default view item for every key type except 22, 24, 25, 35 and 64. Unknown key types fall
    // into default and get it too.
    switch (AppOpt.getOptKeyType()) {
      case 22:
      case 24:
      case 25:
      case 35:
      case 64:
        break;
      default: {
        JMenuItem mnDefaultView = new JMenuItem(
            Lang.select("デフォルト表示", "Default View"));
        mnDefaultView.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
            // The argument 0 is passed unchanged to the mediator.
            appMediator.resetViewDefault(0);
          }
        });
        menuView.add(mnDefaultView);
        break;
      }
    }

    // Added right after the default view item when the earlier switch set the flag, that is, for
    // every key type not in its list.
    if (flagRotationMenu == true) {
      JMenuItem mnRotation = new JMenuItem("鉛直表示");
      mnRotation.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          appMediator.resetRotation();  // 地山回転角度リセット
        }
      });
      menuView.add(mnRotation);
    }

    // bar is the parent for the colour dialogs opened by chooseColor. The 2D branch below uses
    // LandMenuBar.this, which is the same object.
    final LandMenuBar bar = this;
    JMenuItem mnBackgroundColor = new JMenuItem(
        Lang.select("背景色...", "Background Color..."));
    mnBackgroundColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // The scene, panel index and 2D panel are read at click time, not when the menu is built,
        // so they reflect the current windows.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        int idxWindow = appMediator.getPanelIndex(-1);
        Map2DPanel map2DPanel = appMediator.getMap2DPanel(idxWindow);

        // The 3D scene wins when it exists and the 3D view is active; the && stops before isView3D
        // when there is no scene. Otherwise the 2D panel is used, and if there is none the click
        // does nothing.
        if (trunkScene != null && appMediator.isView3D()) {
          Background background = trunkScene.getBackgroundNode();
          Color3f color3f = new Color3f();
          // chooseColor edits color3f in place and leaves it untouched when the dialog is
          // cancelled. On cancel the lines below simply reapply the current colour to the
          // background and the other views.
          background.getColor(color3f);
          LandMenuBar.chooseColor(color3f, bar);
          background.setColor(color3f);

          // java.awt.Color's float constructor expects components in 0.0 to 1.0, the range
          // chooseColor writes into color3f, so the 3D colour is copied to the cross-section view
          // without scaling.
          CrossMediator.setBackground(new Color(color3f.x, color3f.y, color3f.z));

          // For key types 51 and 52 the section view receives the same colour as well.
          switch (AppOpt.getOptKeyType()) {
            case 51:
            case 52:
              SectionMediator.setBackground(new Color(color3f.x, color3f.y, color3f.z));
              break;
          }
        } else if (map2DPanel != null) {
          // The 2D panel holds an AWT Color, so the chooser is opened directly with it. A null
          // result means the dialog was cancelled, and the panel keeps its colour.
          Color color = map2DPanel.getBackgroundColor();
          color = JColorChooser.showDialog(
              LandMenuBar.this, "Color Chooser", color);
          if (color != null) {
            map2DPanel.setBackgroundColor(color);
          }
        }
      }
    });
    menuView.add(mnBackgroundColor);

    // Decides whether the light items are added. Key 6 instead switches the directional light off
    // at build time and adds no light items, so its scene must already exist when this menu is
    // built.
    boolean flagLightEnableExec = false;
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
      case 38:
      case 39:
      case 40:
      case 43:
      case 46:
      case 47:
      case 49:
      case 51:
      case 52:
      case 56:
        flagLightEnableExec = true;
        break;
      case 6: {
        TrunkScene trunkScene = appMediator.getTrunkScene();
        DirectionalLight directionalLight = trunkScene.getDirectionalLight();
        directionalLight.setEnable(false);
        break;
      }
      default:
        flagLightEnableExec = false;
        break;
    }
    if (flagLightEnableExec == true) {
      // The scene and its lights are fetched once, while the menu is built, and the listeners keep
      // those light instances. For these key types getTrunkScene must return a scene at this
      // point, since it is dereferenced without a null check.
      TrunkScene trunkScene = appMediator.getTrunkScene();
      final AmbientLight ambientLight = trunkScene.getAmbientLight();

      // The check box starts checked. Each click passes its new state straight to setEnable.
      JCheckBoxMenuItem mnAmbientLightEnable = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
      mnAmbientLightEnable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) ev.getSource();
          ambientLight.setEnable(menuItem.getState());
        }
      });
      menuView.add(mnAmbientLightEnable);

      JMenuItem mnAmbientLightColor = new JMenuItem("環境光色...");
      mnAmbientLightColor.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          Color3f color3f = new Color3f();
          ambientLight.getColor(color3f);

          // If the dialog is cancelled, color3f keeps the colour just read, and setColor writes
          // that same value back.
          chooseColor(color3f, bar);

          ambientLight.setColor(color3f);
        }
      });
      menuView.add(mnAmbientLightColor);

      // The scene is fetched a second time for the directional light; both lookups happen during
      // the same build.
      TrunkScene trunkScene1 = appMediator.getTrunkScene();
      final DirectionalLight directionalLight = trunkScene1.getDirectionalLight();

      JCheckBoxMenuItem mnDirectionalLightEnable = new JCheckBoxMenuItem("平行光(ON/OFF)", true);
      mnDirectionalLightEnable.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) ev.getSource();
          directionalLight.setEnable(menuItem.getState());
        }
      });
      menuView.add(mnDirectionalLightEnable);

      JMenuItem mnDirectionalLightColor = new JMenuItem("平行光色...");
      mnDirectionalLightColor.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          Color3f color3f = new Color3f();
          directionalLight.getColor(color3f);

          chooseColor(color3f, bar);

          directionalLight.setColor(color3f);
        }
      });
      menuView.add(mnDirectionalLightColor);

      // Direction and elevation radio submenus come last in the light group, built by the static
      // helpers below.
      JMenu mnDirectionalLightDirection = createDirectionalLightDirectionMain(appMediator);
      menuView.add(mnDirectionalLightDirection);

      JMenu mnDirectionalLightElevation = createDirectionalLightElevationMain(appMediator);
      menuView.add(mnDirectionalLightElevation);
    }

    // Point size menus. The first group gets both the checklist and the confirmation list menus;
    // the second group gets only the checklist menu. Other key types get neither.
    switch (AppOpt.getOptKeyType()) {
      case 3:
      case 7:
      case 9:
      case 11:
      case 36:
      case 42:
      case 48:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 57:
      case 58:
      case 59:
      case 61:
      case 62:
      case 63: {
        JMenu mnPointsSize1 = createCheckedPointsSizeMain(true, appMediator);
        menuView.add(mnPointsSize1);
        JMenu mnPointsSize2 = createCheckedPointsSizeMain(false, appMediator);
        menuView.add(mnPointsSize2);
        break;
      }
      case 4:
      case 10:
      case 12:
      case 13:
      case 34:
      case 37:
      case 41:
      case 46:
      case 49:
        JMenu mnPointsSize1 = createCheckedPointsSizeMain(true, appMediator);
        menuView.add(mnPointsSize1);
        break;
    }

    // Sight-line save and open items. Several cases add the identical pair. 9 and 11 put a
    // separator first and add a KML reference point item and SheetToCheckInfoAction; 18 adds the
    // pair only when matrixInfo is true; 38 adds the registry's scale bar first.
    switch (AppOpt.getOptKeyType()) {
      case 3: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 5:
      case 7: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 6: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 8: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 9:
      case 11: {
        menuView.addSeparator();
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        menuView.add(new KMLSaveReferPointKmlAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;
      }
      case 15: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 16:
      case 31:
      case 32:
      case 33: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 18: {
        if (matrixInfo == true) {
          MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
          menuView.add(action1);
          MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
          menuView.add(action2);
        }
        break;
      }
      case 38: {
        menuView.add(appMediator.getAction("ScaleBarAction"));

        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        menuView.add(new KMLSaveReferPointKmlAction(appMediator));
        break;
      }
      case 59: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
      case 62: {
        MatrixInfoAction action1 = new MatrixInfoAction("視線情報保存", appMediator);
        menuView.add(action1);
        MatrixInfoAction action2 = new MatrixInfoAction("視線情報開く", appMediator);
        menuView.add(action2);
        break;
      }
    }

    // View settings. Every key type except 6, 22 to 25, 35, 39, 61 and 64 gets ViewSettingAction,
    // either from a case or from default. 7 and 38 add LOD height colour items after a separator,
    // 16 and 33 add SheetToCheckInfoAction, and 51 adds the map level setting.
    switch (AppOpt.getOptKeyType()) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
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
      case 34:
      case 36:
      case 37:
      case 41:
      case 43:
      case 46:
      case 47:
      case 48:
      case 49: {
        menuView.add(new ViewSettingAction(appMediator));
        break;
      }
      case 6:
      case 22:
      case 23:
      case 24:
      case 25:
      case 35:
      case 39:
      case 61:
      case 64:
        break;

      case 7:
      case 38:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.addSeparator();
        menuView.add(new LODAltiDiffColorAction(appMediator));
        menuView.add(new LODAltiDiffFlagAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;

      case 15: {
        menuView.add(new ViewSettingAction(appMediator));
        break;
      }
      case 16:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;

      case 33:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.add(new SheetToCheckInfoAction(appMediator));
        break;

      case 51:
        menuView.add(new ViewSettingAction(appMediator));
        menuView.add(new MapLevelSettingAction(appMediator));
        break;

      default:
        menuView.add(new ViewSettingAction(appMediator));
        break;
    }

    // One last key-specific item each: the TIN slope colour for 15 and 59, the BL view for 43, and
    // rectangle info for 64.
    switch (AppOpt.getOptKeyType()) {
      case 15: {
        // TIN傾斜色表示変更(全点)
        menuView.add(new TINSlopeType2Action(appMediator));
        break;
      }
      case 43: {
        BLViewAction action = new BLViewAction(appMediator);
        menuView.add(action);
        break;
      }
      case 59: {
        // TIN傾斜色表示変更(全点)
        menuView.add(new TINSlopeType2Action(appMediator));
        break;
      }
      case 64: {
        DisplayRectInfoAction action = new DisplayRectInfoAction(appMediator);
        menuView.add(action);
        break;
      }
    } // switch (AppOpt.getOptKeyType())

    // demo is the advanced flag from the constructor. When set, the auto-view item is added last
    // and the choice is logged.
    if (demo == true) {
      Chk.wrt("LandMenuBar::createViewMenu demo AutoViewAction");
      AutoViewAction action = new AutoViewAction(appMediator);
      menuView.add(action);
    }

    return menuView;
  }

  /**
   * 「平行光方向」メニューを作成する
   */
  static JMenu createDirectionalLightDirectionMain(
      final AppMediator appMediator) {
    // Eight radio items in one ButtonGroup, so at most one is selected at a time. The angle runs
    // counter-clockwise from east: east 0, north 90, west -180. North-west starts selected, but
    // that only marks the item; nothing is sent to the scene until an item is clicked.
    JMenu menuMain = new JMenu("平行光方向");
    ButtonGroup buttonGroup = new ButtonGroup();

    double degree;
    degree = 135.0;
    createDirectionalLightDirectionSub(
        "北西", degree, true, menuMain, buttonGroup, appMediator);

    degree = 90.0;
    createDirectionalLightDirectionSub(
        "北", degree, false, menuMain, buttonGroup, appMediator);

    degree = 45.0;
    createDirectionalLightDirectionSub(
        "北東", degree, false, menuMain, buttonGroup, appMediator);

    degree = 0.0;
    createDirectionalLightDirectionSub(
        "東", degree, false, menuMain, buttonGroup, appMediator);

    degree = -45.0;
    createDirectionalLightDirectionSub(
        "南東", degree, false, menuMain, buttonGroup, appMediator);

    degree = -90.0;
    createDirectionalLightDirectionSub(
        "南", degree, false, menuMain, buttonGroup, appMediator);

    degree = -135.0;
    createDirectionalLightDirectionSub(
        "南西", degree, false, menuMain, buttonGroup, appMediator);

    degree = -180.0;
    createDirectionalLightDirectionSub(
        "西", degree, false, menuMain, buttonGroup, appMediator);

    return menuMain;
  }

  /** 「平行光方向」メニュー子を作成する */
  private static void createDirectionalLightDirectionSub(
      String title, final double degree, boolean f,
      JMenu menuMain, ButtonGroup buttonGroup,
      final AppMediator appMediator) {
    final JRadioButtonMenuItem radioButton
        = new JRadioButtonMenuItem(title, f);
    radioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Adding 180 degrees turns the vector to the opposite side, and its length is always √2.
        // Example: north-west 135 gives 315 degrees, so x = √2·cos 315° = 1 and y = √2·sin 315° =
        // -1; north 90 gives 270 degrees, so (0, -√2).
        double radian = (degree + 180.0) * Math.PI / 180.0;
        double r = Math.sqrt(2.0);
        double x = r * Math.cos(radian);
        double y = r * Math.sin(radian);
        appMediator.getTrunkScene().setDirectionalLightDirection(x, y);
      }
    });
    // Added to the group before the menu, so Swing keeps exactly one item selected once the user
    // picks one.
    buttonGroup.add(radioButton);
    menuMain.add(radioButton);
  }

  /**
   * 「平行光仰角」メニューを作成する
   */
  static JMenu createDirectionalLightElevationMain(
      final AppMediator appMediator) {
    // Six elevation items from 80 down to 30 degrees in steps of 10; the 60 degree item starts
    // selected without being applied to the scene.
    JMenu menuMain = new JMenu("平行光仰角");
    ButtonGroup buttonGroup = new ButtonGroup();

    double degree;
    degree = 80.0;
    createDirectionalLightElevationSub(
        "80度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 70.0;
    createDirectionalLightElevationSub(
        "70度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 60.0;
    createDirectionalLightElevationSub(
        "60度", degree, true, menuMain, buttonGroup, appMediator);

    degree = 50.0;
    createDirectionalLightElevationSub(
        "50度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 40.0;
    createDirectionalLightElevationSub(
        "40度", degree, false, menuMain, buttonGroup, appMediator);

    degree = 30.0;
    createDirectionalLightElevationSub(
        "30度", degree, false, menuMain, buttonGroup, appMediator);

    return menuMain;
  }

    /** 「平行光仰角」メニュー子を作成する */
  private static void createDirectionalLightElevationSub(
      String title, final double degree, boolean f,
      JMenu menuMain, ButtonGroup buttonGroup, 
      final AppMediator appMediator) {
    final JRadioButtonMenuItem radioButton
        = new JRadioButtonMenuItem(title, f);
    radioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // The elevation angle is passed on in degrees unchanged; unlike the direction items, no
        // conversion is done here.
        appMediator.getTrunkScene().setDirectionalLightElevation(degree);
      }
    });
    buttonGroup.add(radioButton);
    menuMain.add(radioButton);
  }

	/**
	 * チェックメニューを作る。
	 */
	protected JMenu createCheckMenu( boolean isNext, AppMediator ap )
	{
		JMenu	menu;

		// Key types without a case below return the titled Check menu with no items.
		menu = new JMenu( "チェック" );
		// メニュー内容はオプションキーの種別で決まる
		switch ( AppOpt.getOptKeyType() )
		{
		case 13:
			menu.add( new DMContourCheckAction( ap ) );
			menu.add( new DMNetworkCheckAction( ap ) );
			menu.add( new DMRoadCheckAction( ap ) );
			break;
		case 17:
			menu.add( new SHPQualityCheckAction( 0, ap ) );
			menu.add( new SHPCheckPolygonAction( "シェープ ポリゴンチェック", ap ) );
			menu.add( new SHPNetworkCheckAction( "シェープ ネットワークチェック", ap ) );
			menu.add( new SHPDangleCheckAction( "シェープ ダングルチェック", ap ) );
			menu.add( new SHPShootCheckAction( "シェープ オーバーシュート", ap ) );
			menu.add( new SHPSegmentCorrespondAction( "シェープ 線分一致", ap ) );
			menu.add( new SHPIntersectionCheckAction( "シェープ 交差チェック", ap ) );
			menu.add( new SHPOverlapCheckAction( "シェープ 重複チェック", ap ) );
			menu.add( new SHPAltitudeCheckAction( "シェープ 標高値チェック", ap ) );
			menu.add( new SHPCheckDiffAction( "シェープ 変更チェック", ap ) );
			menu.add( new SHPSaveTerminalPointAction( "シェープ ポリラインの端点を保存", ap ) );
			menu.addSeparator();
			menu.add( new JPGISNetworkCheckAction( ap ) );
			menu.add( new JPGISSegmentCorrespondAction( ap ) );
			menu.add( new JPGISIntersectionCheckAction( ap ) );

			// Key 17 adds a second quality check, built with 1 instead of 0, and a road check only
			// when this OptOpt flag holds, after a separator.
			if ( OptOpt.optionMakigusa() )
			{
				menu.addSeparator();
				menu.add( new SHPQualityCheckAction( 1, ap ) );
				menu.add( new SHPKyotoRoadCheckAction( ap ) );
			}
			break;
		case 21:
			menu.add( new SHPNearAction( "シェープ 連続する同一座標点", ap ) );
			break;

		case 22:
		case 25:
		case 34:
		case 35:
		case 36:
		case 37:
			// Key types 22, 25 and 34 to 37 share the LF2 check item.
			menu.add( new LF2CheckAction( ap ) );
			break;

		case 26:
		case 28:
		case 29:
			menu.add( new SHPNetworkCheckAction( "シェープ ネットワークチェック", ap ) );
			menu.add( new SHPDangleCheckAction( "シェープ ダングルチェック", ap ) );
			menu.add( new SHPShootCheckAction( "シェープ オーバーシュート", ap ) );
			menu.add( new SHPSegmentCorrespondAction( "シェープ 線分一致", ap ) );
			menu.add( new SHPIntersectionCheckAction( "シェープ 交差チェック", ap ) );
			menu.add( new SHPOverlapCheckAction( "シェープ 重複チェック", ap ) );
			menu.add( new SHPAltitudeCheckAction( "シェープ 標高値チェック", ap ) );
			menu.add( new SHPCheckDiffAction( "シェープ 変更チェック", ap ) );
			menu.addSeparator();
			menu.add( new JPGISNetworkCheckAction( ap ) );
			menu.add( new JPGISSegmentCorrespondAction( ap ) );
			menu.add( new JPGISIntersectionCheckAction( ap ) );
			break;


		case 30:
			menu.add( new JPGISNetworkCheckAction( ap ) );
			break;
		case 48:
			menu.add( new SIMCheckAction( false, ap ) );
			break;

		case 49:
			menu.add( new HoriCheckAction( ap ) );
			// Key 49 pairs a new horizontal check with the vertical check taken from the
			// mediator's registry by name.
			menu.add( ap.getAction( "VertCheckAction" ) );
			break;

		case 55:
			menu.add( new SHPCheckSpecAction( ap ) );
			break;

		case 59:
			menu.add( new CommonNearAction( ap ) );
			menu.add( new SHPDangleCheckAction( "ダングルチェック", ap ) );
			break;

		case 62:
			menu.add( new CommonNearAction( ap ) );
			menu.add( new CommonShortAction( ap ) );
			menu.add( new SHPShootCheckAction( "オーバーシュート・アンダーシュート", ap ) );
			menu.add( new SHPSegmentCorrespondAction( "線分一致", ap ) );
			menu.add( new SHPIntersectionCheckAction( "交差チェック", ap ) );
			menu.add( new SHPOverlapCheckAction( "重複チェック", ap ) );
			menu.add( new SHPAltitudeCheckAction( "標高値チェック", ap ) );
			menu.add( new SHPCheckDiffAction( "変更チェック", ap ) );
			menu.add( new SHPNetworkCheckAction( "ネットワークチェック", ap ) );
			menu.add( new SHPDangleCheckAction( "ダングルチェック", ap ) );
			// Key 62's list is split by separators into segment checks, polygon checks, gap and
			// neighbour handling, and point and segment placement checks.
			menu.add( new SHPCheckContainment0Action( "包含関係チェック", false, ap ) );
			menu.addSeparator();
			menu.add( new SHPCheckPolygonAction( "ポリゴンチェック", ap ) );
			menu.add( new SHPPolygonRotateAction( null, ap ) );
			menu.add( new CommonPolygonOverlapAction( ap ) );
			menu.add( new CommonInsideAction( ap ) );
			menu.add( new SHPMatchAttributeAction( ap ) );
			menu.addSeparator();
			menu.add( new SHPPolygonChinkAction( ap ) );
			menu.add( new SHPPolygonInterspace0Action( ap ) );
			menu.add( new SHPAbsorpNeighborAction( ap ) );
			menu.addSeparator();
			menu.add( new SHPPointOutPolygonCheckAction( ap ) );
			menu.add( new SHPSegmentOnCheckAction( ap ) );
			break;
		}
		return menu;
	}


	/**
	 * 路線チェックメニューを作る。
	 */
	protected JMenu createRouteCheckMenu( AppMediator ap )
	{
		DMRouteNextAction	routeNextAction;
		DMRouteNetworkAction		routeNetworkAction;
		DMRouteOneAction	routeOneAction;
		JMenu				routeMenu;


		// Three route checks created and added in a fixed order. initialize adds this menu only
		// when option 16384 of key 9 or key 11 is set.
		routeNextAction = new DMRouteNextAction( ap );
		routeNetworkAction = new DMRouteNetworkAction( ap );
		routeOneAction = new DMRouteOneAction( ap );

		routeMenu = new JMenu( "路線チェック" );
		routeMenu.add( routeNextAction );
		routeMenu.add( routeNetworkAction );
		routeMenu.add( routeOneAction );


		return routeMenu;
	}


	/**
	 * 共有地図チェックメニューを作る。
	 */
	protected JMenu createRelCheckMenu( AppMediator ap )
	{
		DMRelDangleAction			relDangleAction;
		DMRelNetworkAction		relNetworkAction;
		DMRelLabelAction			relLabelAction2;
		DMRelLabel2Action			relLabelAction;
		DMRelRelationAction		relRelationAction;
		DMRelBatchAction			relBatchAction;
		JMenu					relMenu;
		JMenuItem				jmi;

		relDangleAction = new DMRelDangleAction( ap );
		relNetworkAction = new DMRelNetworkAction( ap );
		relLabelAction2 = new DMRelLabelAction( ap );
		relLabelAction = new DMRelLabel2Action( ap );
		relRelationAction = new DMRelRelationAction( ap );
		// The batch receives the same dangle, network, label and relation instances that are added
		// below as single items. The label instance it gets is the DMRelLabelAction held in
		// relLabelAction2; the DMRelLabel2Action in relLabelAction is shown as an item but is not
		// part of the batch.
		relBatchAction = new DMRelBatchAction(
								relDangleAction,
								relNetworkAction,
								relLabelAction2,
								relRelationAction, ap );

		relMenu = new JMenu( "共有デジタル地図検査" );

		// A help item that opens option documentation leads the menu, followed by a separator.
		jmi = new JMenuItem( Lang.select( "オプションのpdf表示", "update..." ) );
		jmi.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					// The help name is passed as a relative path to DialogHelp.processHelp.
					DialogHelp.processHelp( "../download/WelraTro3D-Option-RelationCheck" );
				}
			} );
		relMenu.add( jmi );
		relMenu.addSeparator();

		// Single checks first, then the batch after them, then annotation and shapefile exports
		// after a separator.
		relMenu.add( relDangleAction );
		relMenu.add( relNetworkAction );
		relMenu.add( relLabelAction2 );
		relMenu.add( relLabelAction );
		relMenu.add( relRelationAction );
		relMenu.add( relBatchAction );
		relMenu.addSeparator();
		relMenu.add( new DMSaveAnnotationAction( ap ) );
		relMenu.add( new DMAnnotationToCsv1Action( ap ) );
		relMenu.add( new DMToShp4Action( true, ap ) );


		return relMenu;
	}

	/**
	 * Builds the old/new DM comparison menu: a documentation item, then two groups of diff, date
	 * and merge actions separated by a separator. initialize adds it only with option 262144 of
	 * key 9 or key 11.
	 */
	protected JMenu createDmOldNewMenu( AppMediator ap )
	{
		JMenu				dmMenu;
		JMenuItem				jmi;

		dmMenu = new JMenu( "新旧DM比較" );

		jmi = new JMenuItem( Lang.select( "オプションのpdf表示", "update..." ) );
		jmi.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					DialogHelp.processHelp( "../dm_e/WelraTro3D-option-DmOldNew" );
				}
			} );
		dmMenu.add( jmi );
		dmMenu.addSeparator();


		// Every action here is constructed with true as its first argument.
		dmMenu.add( new DMOldNewSaveDiffAction( true, ap ) );
		dmMenu.add( new DMOldNewGetDateAction( true, ap ) );
		dmMenu.add( new DMOldNewMergeOldAction( true, ap ) );
		dmMenu.addSeparator();
		dmMenu.add( new DMOldNewSaveDiff2Action( true, ap ) );
		dmMenu.add( new DMOldNewMerge1Action( true, ap ) );
		return dmMenu;
	}



	/**
	 * Builds the DM-CityGML menu: a documentation item, then conversion, validation and CityGML
	 * reader items. initialize adds it only with option 524288 of key 9 or key 11.
	 */
	protected JMenu createDmCityGmlwMenu( AppMediator ap )
	{
		JMenu				dmMenu;
		JMenuItem				jmi;

		dmMenu = new JMenu( "DM-CityGML" );

		jmi = new JMenuItem( Lang.select( "オプションのpdf表示", "update..." ) );
		jmi.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e )
				{
					DialogHelp.processHelp( "WelraTro_process_013_dm_citygml" );
				}
			} );
		dmMenu.add( jmi );
		dmMenu.addSeparator();


		dmMenu.add( new DMFromFolderToFolder26Action( true, ap ) );
		dmMenu.add( new CityGmlFromDm2Action( true, ap ) );
		dmMenu.addSeparator();
		dmMenu.add( new JPGISCheckValidity1Action( true, ap ) );
		dmMenu.add( new XMLCheckCodeSpace0Action( true, ap ) );
		// Three CityGML readers differing only in their numbered titles, like the numbered readers
		// in the File menu.
		dmMenu.add( new CityGmlOpen1Action( "開く CityGML(.gml)DM 1", ap ) );
		dmMenu.add( new CityGmlOpen1Action( "開く CityGML(.gml)DM 2", ap ) );
		dmMenu.add( new CityGmlOpen1Action( "開く CityGML(.gml)DM 3", ap ) );
		dmMenu.add( new JPGISQueryValueAction( ap ) );

		dmMenu.addSeparator();
		dmMenu.add( new CityGmlToDm0Action( true, ap ) );
		dmMenu.add( new DMOldNewSaveDiff3Action( true, ap ) );

		return dmMenu;
	}

  /**
   * Builds the Tool menu. extended is the caller's enabled flag; only keys 15, 28 and 38 read it,
   * each to add extra tools. Key types without a case get the titled menu with no items.
   */
  protected JMenu createToolMenu(boolean extended, AppMediator mediator) {
    JMenu menu = new JMenu(Lang.select("ツール", "Tool"));
    switch (AppOpt.getOptKeyType()) {
      case 4:
        menu.add(new DemCutBankAction(mediator));
        menu.add(new DemSaveTinAction(mediator));
        menu.add(new DemSaveDemAction(mediator));
        break;
      case 9:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        menu.add(new TINQueryCheck0Action(mediator));
        menu.add(new TINQueryCheck1Action(mediator));
        menu.add(new TXTCompareToTxtAction(true, mediator));
        // Key 9's optional tools, each gated by its own option value under key 9: sub-figure,
        // precision table, length in polygon, and a separated group of shapefile conversions.
        if (OptOpt.hasOption(9, 32768)) {
          menu.add(new DMCreateSubFigureAction(mediator));
        }
        if (OptOpt.hasOption(9, 65536)) {
          menu.add(new DMPreciseManageTableAction(mediator));
        }
        if (OptOpt.hasOption(9, 64)) {
          menu.add(new DMLengthInPolygonAction(mediator));
        }
        if (OptOpt.hasOption(9, 131072)) {
          menu.addSeparator();
          menu.add(new DMToShp1Action(true, mediator));
          menu.add(new DMToShp2Action(true, mediator));
          menu.add(new SHPChangeFieldInfo3Action(true, mediator));
        }
        // Each of these two flags adds its own contour interpolation item.
        if (OptOpt.optionAym()) {
          menu.add(new ContourCreateAction("等高線補間", mediator));
        }
        if (OptOpt.option_kyowakogyo()) {
          menu.add(new ContourCreateAction("等高線補間", mediator));
        }
        break;
      case 10:
      case 12:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        break;
      case 11:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        menu.add(new TINQueryCheck0Action(mediator));
        menu.add(new TINQueryCheck1Action(mediator));
        menu.add(new TXTCompareToTxtAction(true, mediator));
        // Key 11 adds contour interpolation when any one of four OptOpt flags holds, then checks
        // the same option values as key 9, but under key 11.
        if (OptOpt.optionMind() || OptOpt.optionNikkoct() || OptOpt.optionTaiseik() || OptOpt.option_kyowakogyo()) {
          menu.add(new ContourCreateAction("等高線補間", mediator));
        }
        if (OptOpt.hasOption(11, 32768)) {
          menu.add(new DMCreateSubFigureAction(mediator));
        }
        if (OptOpt.hasOption(11, 65536)) {
          menu.add(new DMPreciseManageTableAction(mediator));
        }
        if (OptOpt.hasOption(11, 64)) {
          menu.add(new DMLengthInPolygonAction(mediator));
        }
        if (OptOpt.hasOption(11, 131072)) {
          menu.addSeparator();
          menu.add(new DMToShp1Action(true, mediator));
          menu.add(new DMToShp2Action(true, mediator));
          menu.add(new SHPChangeFieldInfo3Action(true, mediator));
        }
        break;
      case 13:
        menu.add(new DMQueryCheckAction("要素リストアップ", mediator));
        menu.add(new DMRoadPolygonAction("道路ポリゴン作成", mediator));
        break;
      case 14:
        menu.add(new DXFQueryCheckAction("エンティティをリストアップ", mediator));
        menu.add(new DXFQueryPolylineAction("ポリラインをリストアップ", mediator));
        menu.add(new DXFQueryTextAction("テキストをリストアップ", mediator));
        break;
      case 15:
        menu.add(new DXFQueryCheckAction("エンティティをリストアップ", mediator));
        menu.add(new DXFQueryPolylineAction("ポリラインをリストアップ", mediator));
        menu.add(new DXFQueryTextAction("テキストをリストアップ", mediator));
        // Key 15 gets the distance measure only when extended is true, after a separator, and logs
        // it.
        if (extended) {
          Chk.wrt("LandMenuBar::createToolMenu add MeasureDistanceAction");
          menu.addSeparator();
          menu.add(new MeasureDistanceAction("距離計算", mediator));
        }
        break;
      case 16:
        menu.add(new DXFQueryCheckAction("エンティティをリストアップ", mediator));
        menu.add(new DXFQueryPolylineAction("ポリラインをリストアップ", mediator));
        menu.add(new DXFQueryTextAction("テキストをリストアップ", mediator));
        break;
      case 17:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.addSeparator();
        menu.add(new DMDiffPoint2LemAction(mediator));
        menu.add(new DMDiffContour2LemAction(mediator));
        break;
      case 18:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 21:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 26:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 27:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        if (OptOpt.optionHdn()) {
          menu.add(new SHPMatchNameAction(mediator));
        }
        break;
      case 28:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new SHPListupFieldInfoAction("シェープ フィールドのリストアップ", mediator));
        // Key 28's extended mode adds the keep-selected-records item after a separator and logs
        // it.
        if (extended) {
          Chk.wrt("LandMenuBar::createToolMenu test SHPLeaveSelectedRecordAction 2013/05/09");
          menu.addSeparator();
          menu.add(new SHPLeaveSelectedRecordAction(mediator));
        }
        break;
      case 29:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 30:
        menu.add(new JPGISQueryValueAction(mediator));
        menu.add(new JPGISBillboardAction(mediator));
        menu.addSeparator();
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 33:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 34:
        // Several LF2 and SIM key types take SIMPlaceAction from the mediator's registry by name
        // rather than constructing one.
        menu.add(mediator.getAction("SIMPlaceAction"));
        if (OptOpt.optionSurveyCoJp()) {
        menu.add(new LF2ConvertNif2Action(true, mediator));
        }
        break;
      case 35:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new MeasureDistanceAction(Lang.select("距離計算", "Measure Distance"), mediator));
        menu.add(new LF2PartDataAction(Lang.select("公図切り出し", "Part CF2"), mediator));
        menu.add(new HelmertCheckCsvAction(Lang.select("残差表CSVチェック", "Check Result Csv"), mediator));
        menu.add(new HelmertCsv2DxfAction(Lang.select("成果図用DXF作成", "Result Dxf"), mediator));
        menu.add(new HelmertRecoverAction(Lang.select("一括修正", "Recover"), mediator));
        menu.add(new HelmertRoadLf2Action(Lang.select("道路の地籍フォーマット2000作成", "Save Road"), mediator));
        break;
      case 36:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new LF2OptionAction(mediator));
        break;
      case 37:
        menu.add(mediator.getAction("SIMPlaceAction"));
        break;
      case 38:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new DXFQueryCheckAction("DXF エンティティをリストアップ", mediator));
        // Key 38's contour and TIN difference tools appear only when extended is true.
        if (extended) {
          menu.add(new ContourCreateAction("等高線発生", mediator));
          menu.add(new LaserSimDiffTinAction(mediator));
          menu.add(new LaserDiffTinTinAction(mediator));
        }
        break;
      case 41:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new LF2MiscAction("地区別情報ファイル作成", mediator));
        menu.add(new NIFToLF2Action("筆・長狭物図形情報ファイル等作成", false, mediator));
        break;
      case 42:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        break;
      case 43:
        menu.add(mediator.getAction("TINCreateAction"));
        break;
      case 46:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new SIMListupAction("データリストアップ", mediator));
        break;
      case 47:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new SIMListupAction("データリストアップ", mediator));
        break;
      case 48:
        menu.add(mediator.getAction("SIMPlaceAction"));
        menu.add(new LF2MiscAction("地区別情報ファイル作成", mediator));
        menu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成", false, mediator));
        break;
      case 49:
        menu.add(new HoriCheckAction(mediator));
        menu.add(mediator.getAction("VertCheckAction"));
        menu.add(mediator.getAction("TINCreateAction"));
        break;
      case 50:
        menu.add(mediator.getAction("SIMPlaceAction"));
        break;
      case 51:
      case 52:
        menu.add(new ContourCreateAction("等高線発生", mediator));
        break;
      case 54:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        // The first argument of SHPBillboardAction is false for 54, 57 and 58 and true for 59 and
        // 62.
        menu.add(new SHPBillboardAction(false, "シェープ ラベル表示", mediator));
        menu.add(new SHPCountCombinationAction("シェープ 属性値の組み合わせカウント", mediator));
        menu.addSeparator();
        menu.add(new SHPCreateOutlinePolygonAction("ポリゴン全体の輪郭作成", mediator));
        break;
      case 56:
        menu.add(new SHPQueryValueAction("地物リストアップ", mediator));
        break;
      case 57:
      case 58:
        menu.add(new SHPQueryValueAction("シェープ 地物リストアップ", mediator));
        menu.add(new SHPBillboardAction(false, "シェープ ラベル表示", mediator));
        menu.addSeparator();
        menu.add(new JPGISQueryValueAction(mediator));
        break;
      case 59:
        menu.add(new SHPQueryValueAction("地物リストアップ", mediator));
        menu.add(new SHPBillboardAction(true, "ラベル表示", mediator));
        menu.add(new SHPCountCombinationAction("属性値の組み合わせカウント", mediator));
        break;
      case 61:
        menu.add(new SHPPolygonPartAction(mediator));
        break;
      case 62:
        menu.add(new SHPQueryValueAction("地物リストアップ", mediator));
        menu.add(new CommonQueryAction("パートリストアップ", mediator));
        menu.add(new SHPBillboardAction(true, "ラベル表示", mediator));
        menu.add(new SHPCountCombinationAction("属性値の組み合わせカウント", mediator));
        break;
      case 64:
        // Key 64's grass extraction items are added in the order 0, 3, 5, 4, 2, 6, with 1 after a
        // separator.
        menu.add(new ImageExtractGrass0Action(mediator));
        menu.add(new ImageExtractGrass3Action(mediator));
        menu.add(new ImageExtractGrass5Action(mediator));
        menu.add(new ImageExtractGrass4Action(mediator));
        menu.add(new ImageExtractGrass2Action(mediator));
        menu.add(new ImageExtractGrass6Action(mediator));
        menu.addSeparator();
        menu.add(new ImageExtractGrass1Action(mediator));
        break;
      default:
        break;
    }
    return menu;
  }

	/** 一括処理(dm) */
	protected JMenu createBatchMenuDm(AppMediator mediator) {
		JMenu menu = new JMenu("一括処理");
		// menu contents depend on the option key type
		switch (AppOpt.getOptKeyType()) {
		// Key 9's DM batch menu starts with the extended DM conversion and a separator; after that
		// its items are the same as key 11's, in the same order.
		case 9:
			menu.add(new DMToExtendDmAction(mediator));
			menu.addSeparator();
			menu.add(new DMSheetChangeAction(mediator));
			menu.addSeparator();
			menu.add(new RoundReviseAction(mediator));
			menu.add(new DMSubtractOverlapAction(mediator));
			menu.add(new DMRemoveOverlapBothAction(mediator));
			menu.add(new ContourHiddenAction(mediator));
			menu.add(new DMContourHidden2Action(mediator));
			menu.add(new DMHiddenKindPolyline0Action(mediator));
			menu.add(new DMHiddenKindPolyline1Action(mediator));
			menu.add(new DMHiddenBatchAction(mediator));
			menu.add(new DMOrderBatchAction(mediator));
			menu.add(new DMOrderBatch2Action(mediator));
			menu.add(new DMShiftElevAction(mediator));
			menu.add(new DMAnnotationHideAction(mediator));
			menu.add(new DMPointToDirectionAction(mediator));
			menu.add(new DMAnnotationToDirectionAction(mediator));
			menu.add(new DMRestorePointAction(mediator));
			menu.add(new DMRestorePoint2Action(mediator));
			menu.add(new DMAnnotationChangeAction(mediator));
			menu.add(new DMBottomOverlapAction(mediator));
			menu.add(new DMCreateLineOnSheetAction(mediator));
			menu.add(new DMDivideAtIntersectionAction(mediator));
			menu.add(new DMDeleteNoiseContourAction(mediator));
			break;
		case 11:
			menu.add(new DMSheetChangeAction(mediator));
			menu.addSeparator();
			menu.add(new RoundReviseAction(mediator));
			menu.add(new DMSubtractOverlapAction(mediator));
			menu.add(new DMRemoveOverlapBothAction(mediator));
			menu.add(new ContourHiddenAction(mediator));
			menu.add(new DMContourHidden2Action(mediator));
			menu.add(new DMHiddenKindPolyline0Action(mediator));
			menu.add(new DMHiddenKindPolyline1Action(mediator));
			menu.add(new DMHiddenBatchAction(mediator));
			menu.add(new DMOrderBatchAction(mediator));
			menu.add(new DMOrderBatch2Action(mediator));
			menu.add(new DMShiftElevAction(mediator));
			menu.add(new DMAnnotationHideAction(mediator));
			menu.add(new DMPointToDirectionAction(mediator));
			menu.add(new DMAnnotationToDirectionAction(mediator));
			menu.add(new DMRestorePointAction(mediator));
			menu.add(new DMRestorePoint2Action(mediator));
			menu.add(new DMAnnotationChangeAction(mediator));
			menu.add(new DMBottomOverlapAction(mediator));
			menu.add(new DMCreateLineOnSheetAction(mediator));
			menu.add(new DMDivideAtIntersectionAction(mediator));
			menu.add(new DMDeleteNoiseContourAction(mediator));
			break;
		default:
			break;
		}
		return menu;
	}

	/** 一括処理(lf2) */
	protected JMenu createBatchMenuLf2(AppMediator mediator) {
		// A fixed list of six LF2 batch actions, not switched on the key type. initialize adds it
		// only for key 36.
		JMenu menu = new JMenu("一括処理");
		menu.add(new LF2BatchAtrAction(mediator));
		menu.add(new LF2BatchPntAction(mediator));
		menu.add(new LF2BatchTcpAction(mediator));
		menu.add(new LF2BatchTxtAction(mediator));
		menu.add(new LF2LoopAction(mediator));
		menu.add(new LF2BatchMiscAction(mediator));
		return menu;
	}

	/** 一括処理(shp) */
	protected JMenu createBatchMenuShp(boolean useShpEval, AppMediator mediator) {
		// Only key 62 gets items; any other key type returns the titled menu with no items.
		JMenu menu = new JMenu("一括処理");
		switch (AppOpt.getOptKeyType()) {
		case 62:
			menu.add(new SHPRoundCoordAction(mediator));
			menu.add(new SHPRoundReviseAction(mediator));
			menu.add(new SHPRoundRevise2Action(mediator));
			menu.add(new SHPRoundRevise3Action(mediator));
			menu.add(new SHPDeleteDualAction(mediator));
			menu.add(new SHPDeleteAttrAction("フィールド削除", mediator));
			menu.add(new SHPPolygonShaveAction(mediator));
			menu.add(new SHPFileBoolIntersectionAction(mediator));
			break;
		default:
			break;
		}
		return menu;
	}

	/** 3次元化 */
	protected JMenu createTo3DMenu(AppMediator mediator) {
		// Mixes actions taken from the mediator's registry by name with newly built ones. Key 11
		// also gets route, vertex-on-TIN, near, priority and 2D conversion items.
		JMenu menu = new JMenu("3次元化");
		switch (AppOpt.getOptKeyType()) {
		case 9:
			menu.add(mediator.getAction("To3DBatchAction"));
			menu.add(mediator.getAction("To3DPointAction"));
			break;
		case 11:
			menu.add(mediator.getAction("To3DRouteAction"));
			menu.add(mediator.getAction("To3DBatchAction"));
			menu.add(new DMTo3DVertexOnTinAction(mediator));
			menu.add(mediator.getAction("To3DPointAction"));
			menu.add(mediator.getAction("To3DSelectAction"));
			menu.add(new DMTo3DNearAction(mediator));
			menu.add(mediator.getAction("To3DPriorityAction"));
			menu.add(new To2DBatchAction("２次元化(一括)", mediator));
			menu.add(mediator.getAction("To2DSelectAction"));
			break;
		default:
			break;
		}
		return menu;
	}

	/** tin */
	protected JMenu createTinMenu(boolean useShpEval, AppMediator mediator) {
		JMenu menu = new JMenu("TIN");

		switch (AppOpt.getOptKeyType()) {
		case 3:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 4:
			// Key 4 builds two TINCreateAction instances with different first arguments and
			// titles.
			menu.add(new TINCreateAction(4,
					"TIN作成 DM", mediator));
			menu.add(new TINCreateAction(47,
					"TIN作成 SIMA共通フォーマット", mediator));
			break;
		case 5:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 6:
			menu.add(mediator.getAction("VectorMappingAction"));
			break;

		// The DM key types 9, 11 and 12 share a long TIN menu. Its groups are split by separators:
		// creation and checks, TIN text conversion, coordinate transforms, and patch corrections.
		case 9:
		case 11:
		case 12:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new DMFromFolderToTin0Action(false, mediator));
			menu.add(new TINCheckAction(mediator));
			menu.add(new TINBorderAction(mediator));
			menu.add(new DMTinCheckAction(mediator));
			menu.add(new DMTinAnnotationAction(mediator));
			menu.add(mediator.getAction("VectorMappingAction"));

			menu.addSeparator();

			menu.add(new TINTxtToTinTxt0Action(mediator));

			menu.addSeparator();

			menu.add(new TINTxtTransformByTky2JgdAction(mediator));
			menu.add(new TINTxtTransformByTky2JgdParAction(mediator));

			menu.addSeparator();

			menu.add(new TINTxtPatchJgdToSampling0Action(false, mediator));
			menu.add(new TINTxtPatchJgdTransform0Action(false, mediator));
			// the following items appear only when the matching option is enabled
			if (OptOpt.hasOption(11, 1024)
					|| OptOpt.hasOption(9, 1024)
					|| OptOpt.optionToaCt()) {
				// A help item leads the DEM tools. Each of the four option groups, DEM, section,
				// slope and LOD, is checked on its own, so any combination of them can appear.
				menu.addSeparator();

				JMenuItem item = new JMenuItem(Lang.select("オプションのpdf表示", "update..."));
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogHelp.processHelp("../download/WelraTro3D-Option-DEM");
					}
				});
				menu.add(item);
				menu.add(new TINTxtToGridTxt0Action(true, mediator));
				menu.add(new DEMMake0Action(mediator));
				menu.add(new DEMMake3Action(mediator));
				menu.add(new DEMMake2Action(mediator));
			}
			// Option 2048 under either DM key adds the section maker.
			if (OptOpt.hasOption(11, 2048)
					|| OptOpt.hasOption(9, 2048)) {
				menu.addSeparator();
				menu.add(new SectionMakeAction(mediator));
			}
			if (OptOpt.hasOption(11, 64)
					|| OptOpt.hasOption(9, 64)) {
				menu.addSeparator();
				menu.add(new TINSlopeType2Action(mediator));
				menu.add(new TINTxtToTinDxf0Action(true, mediator));
			}
			// Option 128 under either DM key adds the LOD section save item.
			if (OptOpt.hasOption(11, 128)
					|| OptOpt.hasOption(9, 128)) {
				menu.addSeparator();
				menu.add(new LODSectionSaveAction(true, mediator));
			}
			break;
		case 10:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(mediator.getAction("VectorMappingAction"));
			break;
		case 13:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new MEMTinCreateAction(mediator));
			menu.add(mediator.getAction("VectorMappingAction"));
			break;
		case 14:
			menu.add(new DXFTinCreateAction(mediator));
			break;
		case 15:
			menu.add(new DXFTinCreateAction(mediator));
			break;
		case 16:
			menu.add(new DXFTinCreateAction(mediator));
			menu.add(new DXFTinCreate2Action("TIN作成(レイヤ指定)1", mediator));
			menu.add(new DXFTinCreate2Action("TIN作成(レイヤ指定)2", mediator));
			menu.add(new DXFTinCreate2Action("TIN作成(レイヤ指定)3", mediator));
			break;
		case 17:
			menu.add(new JPGISTinCreateAction("TIN作成", mediator));
			break;
		case 18:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			menu.add(new JPGISTinCreateAction("TIN作成", mediator));
			break;
		case 21:
			menu.add(new JPGISTinCreateAction("TIN作成", mediator));
			break;
		case 31:
		case 32:
		case 33:
			menu.add(new DEMTinCreateAction("TIN作成", mediator));
			break;
		case 34:
			menu.add(new LF2CreateFieldTinAction("TIN作成 筆・長狭物図形内", mediator));
			break;
		case 38:
		case 39:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new TINCreateSlmAction(mediator));
			break;
		case 40:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 43:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(mediator.getAction("VectorMappingAction"));
			break;
		case 46:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new SIMToTin0Action(false, mediator));
			menu.add(new ContourCreateAction("等高線発生", mediator));
			break;
		case 47:
		case 49:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 51:
		case 52:
			menu.add(mediator.getAction("TINCreateAction"));
			menu.add(new TINCheckAction(mediator));
			break;
		case 56:
			menu.add(mediator.getAction("TINCreateAction"));
			break;
		case 59:
			menu.add(new SHPTinCreateAction(mediator));
			break;
		default:
			break;
		}
		return menu;
	}

	/** 砂防基盤地図 */
	protected JMenu createLandSlideMenu(boolean isTec, AppMediator mediator) {
		// The landslide menu has no key switch; isTec is not read. initialize adds it only for key
		// 11 under its licence or option test.
		JMenu menu = new JMenu("砂防基盤地図");

		menu.add(new DMClipAction("ポリゴン内外削除", mediator));
		menu.add(new DMRemoveExtraSegmentAction(mediator));
		menu.add(new LandSlideContourAction(mediator));

		// DMClipAction and To2DBatchAction are reused here with different titles from their other
		// uses.
		menu.add(new To3DRouteAction("対の点を挿入", mediator));
		menu.add(new DMClipAction("図郭に分割配置", mediator));
		menu.add(new To2DBatchAction("標高値-999で３次元化", mediator));
		menu.add(new LandSlideMiscAction(mediator));
		menu.add(new LandSlide2Action(mediator));
		menu.add(new LandSlide3Action(mediator));
		menu.add(new DMFromFolderToFolder3Action(mediator));
		menu.add(new LandSlide4Action(mediator));
		menu.addSeparator();

		// -- tin --
		menu.add(new TINSubtractAction(mediator));
		// The TIN tools follow the separator after the first group.
		menu.add(new TINSubtract2Action(mediator));
		menu.add(new TINSubtract4Action(false, mediator));
		menu.add(new TINClassCodeAction(mediator));
		menu.add(new TINLayeredConfirmAction("コード付きTIN確認", mediator));
		menu.add(new DXF3DFaceToTinTxtAction(mediator));
		menu.add(new TINTxtRepairGap2Action(false, mediator));
		menu.add(new TINTxtToPolygonAction(false, mediator));
		return menu;
	}

	/** 砂防基盤地図 DM_E */
	protected JMenu createLandSlideMenu_for_DM_E(boolean isTec, AppMediator mediator) {
		// A single clip item, under a different title from the full landslide menu; initialize
		// adds it for key 9.
		JMenu menu = new JMenu("その他");
		menu.add(new DMClipAction("ポリゴン内外削除", mediator));
		return menu;
	}

	/** 基盤地図情報メッシュ変換 */
	private JMenu createDemConvertMenu(AppMediator mediator) {
		// Six FGD DEM converters with no key switch; initialize adds this menu only for key 18.
		JMenu menu = new JMenu("基盤地図情報メッシュ変換");
		menu.add(new FGDDem2BlShpAction(false, mediator));
		menu.add(new FGDDem2XyShpAction(false, mediator));
		menu.add(new FGDDem2XyCsvAction(false, mediator));
		menu.add(new FGDDem2XySimAction(false, mediator));
		menu.add(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", false, mediator));
		menu.add(new FGDDem2XyGc5Action("XMLをGC5ファイル(XY)へ変換", mediator));
		return menu;
	}

  /**
   * Builds the Help menu from three switches: a browser setting item, a key-specific help item,
   * and the license item. The license item's listener decides at click time whether to
   * reinitialise options and which dialog to show.
   */
  protected JMenu createHelpMenu() {

    JMenu helpMenu =
        new JMenu(Lang.select("\u30d8\u30eb\u30d7", "Help"));

    // The browser setting item for the listed key types.
    switch(AppOpt.getOptKeyType()) {
    case 9:
    case 10:
    case 11:
    case 15:
    case 16:
    case 18:
    case 19:
    case 20:
    case 23:
    case 27:
    case 28:
    case 33:
    case 38:
    case 53:
    case 54:
    case 59:
    case 62:
      helpMenu.add(new HelpBrowserSettingAction(appMediator));
      break;
    default:
      break;
    }

    // Key-specific help items. 23, 53 and 54 open their own update histories, 59 opens a manual,
    // and 62 adds HelpShpTAction.
    switch(AppOpt.getOptKeyType()) {
    case 23:
      JMenuItem menuItem =
          new JMenuItem(Lang.select("\u66f4\u65b0\u8a18\u9332", "update..."));
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-IMG-T-update");
        }
      });
      helpMenu.add(menuItem);
      break;
    case 53:
      JMenuItem menuItem2 =
          new JMenuItem(Lang.select("\u66f4\u65b0\u8a18\u9332", "update..."));
      menuItem2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-SHP-C-update");
        }
      });
      helpMenu.add(menuItem2);
      break;
    case 54:
      JMenuItem menuItem3 =
          new JMenuItem(Lang.select("\u66f4\u65b0\u8a18\u9332", "update..."));
      menuItem3.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-SHP-D-update");
        }
      });
      helpMenu.add(menuItem3);
      break;
    case 59:
      JMenuItem menuItem4 =
          new JMenuItem(Lang.select("\u9ad8\u7cbe\u5ea6\u9053\u8defNW\u30c4\u30fc\u30eb\u306b\u3064\u3044\u3066",
              "License..."));
      menuItem4.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          DialogHelp.processHelp("WelraTro3D-SHP-K-manual");
        }
      });
      helpMenu.add(menuItem4);
      break;
    case 62:
      helpMenu.add(new HelpShpTAction(true, appMediator));
      break;
    default:
      break;
    }

    // The license item is built for every key type but attached only by the last switch below.
    JMenuItem licMenuItem =
        new JMenuItem(Lang.select("\u30e9\u30a4\u30bb\u30f3\u30b9...", "License..."));
    licMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The frame and report are read from the mediator field when the item is clicked, so they
        // are current at that time.
        LandFrame landFrame = appMediator.getLandFrame();
        LandReport landReport = appMediator.getLandReport();

        // key types listed here skip the option initialization
        switch(AppOpt.getOptKeyType()) {
        // Example: key 3 is listed here, so it skips AppOpt.initialize and then shows
        // LicenseHPDialog. Key 18 is not listed, so initialize runs first and then
        // LicenseAddressDialog is shown.
        case 3:
        case 9:
        case 10:
        case 11:
        case 13:
        case 15:
        case 16:
        case 17:
        case 19:
        case 20:
        case 21:
        case 22:
        case 25:
        case 26:
        case 28:
        case 29:
        case 30:
        case 33:
        case 35:
        case 36:
        case 38:
        case 42:
        case 48:
        case 53:
        case 54:
        case 55:
        case 62:
        case 64:
          break;
        default:
          AppOpt.initialize(landReport, landFrame);
          break;
        }

        // Chooses the dialog. 12 and 41 get LicenseHPDialog with a fixed title instead of a
        // language-selected one. 18, 37, 46, 49 and 50 get LicenseAddressDialog. Any other key
        // type, for example 4, shows no dialog, and may only run AppOpt.initialize above.
        switch(AppOpt.getOptKeyType()) {
        case 3:
        case 9:
        case 11:
        case 13:
        case 15:
        case 16:
        case 17:
        case 19:
        case 20:
        case 21:
        case 22:
        case 25:
        case 26:
        case 28:
        case 29:
        case 30:
        case 33:
        case 35:
        case 36:
        case 39:
        case 42:
        case 48:
        case 53:
        case 54:
        case 55:
        case 62:
          LicenseHPDialog dlgClf = new LicenseHPDialog(landFrame,
              Lang.select("\u30e9\u30a4\u30bb\u30f3\u30b9", "License") , true, landReport);
          // Each dialog is centred on the frame before it is shown.
          dlgClf.setLocationToCenter(landFrame);
          dlgClf.setVisible(true);
          break;
        case 12:
        case 41:
          LicenseHPDialog dlg = new LicenseHPDialog(landFrame,
              "\u30e9\u30a4\u30bb\u30f3\u30b9", true, landReport);
          dlg.setLocationToCenter(landFrame);
          dlg.setVisible(true);
          break;
        case 18:
        case 37:
        case 46:
        case 49:
        case 50:
          LicenseAddressDialog dlgAdd = new LicenseAddressDialog(
              landFrame,
              "\u30e9\u30a4\u30bb\u30f3\u30b9", true, landReport);
          dlgAdd.setLocationToCenter(landFrame);
          dlgAdd.setVisible(true);
          break;
        default:
          break;
        }
      }
    });

    // Attaches the license item. Among key types that get a Help menu, 10, 23, 27, 38 and 59 are
    // missing here, so their Help menu has no license item.
    switch(AppOpt.getOptKeyType()) {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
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
    case 22:
    case 24:
    case 25:
    case 26:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 39:
    case 40:
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 56:
    case 57:
    case 58:
    case 61:
    case 62:
    case 63:
    case 64:
      helpMenu.add(licMenuItem);
      break;
    default:
      break;
    }

    return helpMenu;
  }

  /**
   * Opens a colour dialog seeded from col and writes the choice back into col, scaled to 0.0 to
   * 1.0. Components must lie in 0.0 to 1.0, because values outside make the int Color constructor
   * throw IllegalArgumentException. Example: 0.5 becomes (int) 127.5 = 127, and on OK comes back
   * as 127 / 255 ≈ 0.498.
   */
  static boolean chooseColor(Color3f col, JMenuBar bar) {
    boolean flag = false;
    Color awtC = JColorChooser.showDialog(
        bar, "Color Chooser",
        new java.awt.Color((int)(col.x * 255),
            (int)(col.y * 255),
            (int)(col.z * 255)));

    // A null result means the dialog was cancelled; col then keeps its old values and the method
    // returns false.
    if (awtC != null) {
      col.x = awtC.getRed() / 255.0f;
      col.y = awtC.getGreen() / 255.0f;
      col.z = awtC.getBlue() / 255.0f;
      flag = true;
    }
    if (flag == true) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Builds the Edit menu in two switches: undo and redo, then key-specific editing tools.
   * forEditor is the caller's enabled flag.
   */
  protected JMenu createEditMenu(boolean forEditor,
      AppMediator appMediator) {
    JMenu editMenu =
        new JMenu(Lang.select("\u7de8\u96c6", "Edit"));

    // Undo and redo come from the mediator's registry by name for the listed key types.
    switch(AppOpt.getOptKeyType()) {
    case 6:
    case 7:
    case 9:
    case 11:
    case 12:
    case 13:
    case 15:
    case 16:
    case 17:
    case 19:
    case 20:
    case 21:
    case 22:
    case 25:
    case 35:
    case 36:
    case 42:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    case 57:
    case 58:
    case 59:
    case 61:
    case 62:
    case 63:
    case 64:
      editMenu.add(appMediator.getAction("UndoLastAction"));
      editMenu.add(appMediator.getAction("RedoLastAction"));
      break;
    default:
      break;
    }

    switch(AppOpt.getOptKeyType()) {
    case 6:
    case 7:
      // Keys 6 and 7 share a case; only 6 adds the DXF text editor before the delete item.
      if (AppOpt.getOptKeyType() == 6) {
        DXFTextEditAction textEditAction = new DXFTextEditAction(appMediator);
        editMenu.add(textEditAction);
      }

      JMenuItem delItem = new JMenuItem("\u524a\u9664");
      delItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // The warning is shown only when nothing is selected. deleteElement is called afterwards
          // in both cases, so what happens with an empty selection is up to that method.
          SelectManager selMgrObj = appMediator.getSelectManager();

          if (selMgrObj.getSelectedObject() == null) {
            appMediator.showWarningDialog(
                "\u524a\u9664",
                "\u30aa\u30d6\u30b8\u30a7\u30af\u30c8\u304c\u9078\u629e\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
          }

          selMgrObj.deleteElement("\u524a\u9664");
        }
      });
      editMenu.add(delItem);
      break;
    // Explicit empty cases; these key types keep only undo and redo, or, for 41, nothing.
    case 9:
    case 11:
    case 12:
      break;
    case 13:
      editMenu.add(appMediator.getAction("DMContourTo3DAction"));

      break;
    case 15:
    case 16:
    case 17:
    case 19:
    case 20:
    case 21:
    case 22:
    case 25:
    case 41:
      break;
    // Two SectionNewDamAction items that differ only in their title, with suffix (2D) or (3D),
    // followed by the delete item.
    case 51:
      editMenu.add(new SectionNewDamAction(
          "\u5830\u5824\u30b7\u30a7\u30fc\u30d7\u4f5c\u6210(2D)", appMediator));

      editMenu.add(new SectionNewDamAction(
          "\u5830\u5824\u30b7\u30a7\u30fc\u30d7\u4f5c\u6210(3D)", appMediator));

      editMenu.add(new SectionDeleteDamAction(appMediator));
      break;
    case 53:
      editMenu.addSeparator();

      editMenu.add(new SHPUnifyRecordAction(appMediator));

      editMenu.add(new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u53c2\u7167)", appMediator));

      editMenu.add(new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u5165\u529b)", appMediator));

      editMenu.add(new SHPInsertIntersectAction(appMediator));

      // For 53 the copy-attribute item needs option 8 of key 53; 54 and 55 always add it.
      if (OptOpt.hasOption(53, 8)) {
        editMenu.add(new SHPCopyAttributeAction(appMediator));
      }
      break;
    case 54:
      editMenu.addSeparator();

      editMenu.add(new SHPUnifyRecordAction(
          appMediator));

      editMenu.add(new SHPDeleteAction(
          "\u7bc4\u56f2\u524a\u9664(\u53c2\u7167)", appMediator));

      editMenu.add(new SHPDeleteAction(
          "\u7bc4\u56f2\u524a\u9664(\u5165\u529b)", appMediator));

      editMenu.add(new SHPInsertIntersectAction(
          appMediator));

      editMenu.add(new SHPCopyAttributeAction(appMediator));



      editMenu.addSeparator();

      editMenu.add(new SHPPolylineSubtractAction(appMediator));

      editMenu.addSeparator();
      editMenu.add(new SHPPolygonSubtractAction(appMediator));


      editMenu.add(new SHPPolygonSubtract2Action(appMediator));

      editMenu.add(new SHPPolygonPaddingAction(appMediator));

      editMenu.add(
          new SHPNewPolygonAction(appMediator));

      // The polygon divide and union actions are taken from the mediator's registry by name,
      // unlike the actions built around them.
      editMenu.add(
          appMediator.getAction(
              "SHPDividePolygonActionEach"));

      editMenu.add(
          appMediator.getAction(
              "SHPDividePolygonActionSame"));

      editMenu.add(
          appMediator.getAction(
              "SHPPolygonUnionAction"));

      editMenu.add(
          appMediator.getAction(
              "SHPPolygonUnion2Action"));

      editMenu.add(new SHPMoveRegionAction(
          appMediator));

      editMenu.add(new SHPDeleteInPolygonAction(
          appMediator));

      editMenu.add(new SHPAlongPartAction(appMediator));

      break;
    case 55:
      editMenu.add(
          new SHPUnifyRecordAction(appMediator));

      editMenu.add(
          new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u53c2\u7167)", appMediator));

      editMenu.add(
          new SHPDeleteAction("\u7bc4\u56f2\u524a\u9664(\u5165\u529b)", appMediator));

      editMenu.add(
          new SHPInsertIntersectAction(appMediator));

      editMenu.add(
          new SHPCopyAttributeAction(appMediator));

      editMenu.addSeparator();

      editMenu.add(
          new SHPPolylineSubtractAction(appMediator));


      editMenu.add(
          new SHPPolygonSubtractAction(appMediator));

      editMenu.add(
          new SHPPolygonPaddingAction(appMediator));

      editMenu.add(
          new SHPNewPolygonAction(appMediator));

      editMenu.add(
          appMediator.getAction("SHPDividePolygonActionEach"));

      editMenu.add(
          appMediator.getAction("SHPDividePolygonActionSame"));

      editMenu.add(
          appMediator.getAction("SHPPolygonUnionAction"));

      editMenu.add(
          appMediator.getAction("SHPPolygonUnion2Action"));

      editMenu.add(
          new SHPMoveRegionAction(appMediator));

      editMenu.add(
          new SHPDeleteInPolygonAction(appMediator));

      editMenu.add(
          new SHPAlongPartAction(appMediator));

      break;
    // Key 62 adds only the keep-selected-records item after a separator.
    case 62:
      editMenu.addSeparator();

      editMenu.add(new SHPLeaveSelectedRecordAction(
          appMediator));

      break;
    default:
      break;
    }
    return editMenu;
  }

  /**
   * Builds one point size submenu. isChkList picks one of two titles and, in the listeners, which
   * scene setter runs. The five sizes sit in one ButtonGroup, and 5 starts selected without being
   * applied.
   */
  static JMenu createCheckedPointsSizeMain(
      boolean isChkList, AppMediator appMediator) {
    JMenu menuPointsSize = null;
    if (isChkList) {
      menuPointsSize = new JMenu("\u30c1\u30a7\u30c3\u30af\u30ea\u30b9\u30c8\u306e\u70b9\u306e\u30b5\u30a4\u30ba");
    }
    else {
      menuPointsSize = new JMenu("\u78ba\u8a8d\u30ea\u30b9\u30c8\u306e\u70b9\u306e\u30b5\u30a4\u30ba");
    }

    ButtonGroup pointsSizeBGroup = new ButtonGroup();

    createCheckedPointsSizeSub(
        "1dot", 1.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "3dot", 3.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "5dot", 5.0f, true,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "7dot", 7.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    createCheckedPointsSizeSub(
        "9dot", 9.0f, false,
        menuPointsSize, pointsSizeBGroup, isChkList, appMediator);

    return menuPointsSize;
  }

  /**
   * Builds one point size radio item. Its listener applies the size to the scene when one exists
   * and then records it in the mediator with the same isChkList flag.
   */
  private static void createCheckedPointsSizeSub(
      String caption, final float pointSize, boolean isDefSelected,
      JMenu menuPointsSize, ButtonGroup pointsSizeBGroup, final boolean isChkList,
      final AppMediator appMediator) {
    final JRadioButtonMenuItem menuItem =
        new JRadioButtonMenuItem(caption, isDefSelected);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // getTrunkScene may return null here, so the scene update is skipped then, but the size is
        // still recorded in the mediator below.
        if (isChkList) {
          if (trunkScene != null) {
            trunkScene.setCheckedPointsPointSize(pointSize);
          }
        }
        else {
          if (trunkScene != null) {
            trunkScene.setConfirmPointsPointSize(pointSize);
          }
        }
        // Recorded even when no scene exists, so the mediator keeps the last size chosen.
        appMediator.setCheckedConfirmPointSize(isChkList, pointSize);
      }
    });
    // Added to the group first so that selecting this item clears the previous selection.
    pointsSizeBGroup.add(menuItem);
    menuPointsSize.add(menuItem);
  }

  protected JMenu createFileLf2Menu(final AppMediator appMediator) {
    JMenu infoMenuBar =
        new JMenu("\u60c5\u5831\u30d5\u30a1\u30a4\u30eb");

    // 22, 25, 35 and 36 get three information items; 34 and 37 get the first two. Any other key
    // type logs a message and returns the menu with no items.
    switch(AppOpt.getOptKeyType()) {
    case 22:
    case 25:
    case 35:
    case 36:
      LF2MiscAction crzAct = new LF2MiscAction(
          "\u5730\u533a\u5225\u60c5\u5831", appMediator);
      infoMenuBar.add(crzAct);

      LF2MiscAction cntyLfRecAct = new LF2MiscAction(
          "\u56fd\u571f\u8abf\u67fb\u767b\u8a18\u60c5\u5831", appMediator);
      infoMenuBar.add(cntyLfRecAct);

      LF2MiscAction metaAct = new LF2MiscAction(
          "\u30e1\u30bf\u30c7\u30fc\u30bf\u7528\u30ec\u30dd\u30fc\u30c8", appMediator);
      infoMenuBar.add(metaAct);
      break;
    case 34:
    case 37:
      LF2MiscAction crzAct2 = new LF2MiscAction(
          "\u5730\u533a\u5225\u60c5\u5831", appMediator);
      infoMenuBar.add(crzAct2);

      LF2MiscAction cntyLfRecAct2 = new LF2MiscAction(
          "\u56fd\u571f\u8abf\u67fb\u767b\u8a18\u60c5\u5831", appMediator);
      infoMenuBar.add(cntyLfRecAct2);
      break;
    default:
      Chk.wrt("LandMenuBar::createFileLf2Menu unknown");
      break;
    }

    return infoMenuBar;
  }

  protected JMenu createFloodMenu(final AppMediator appMediator) {
    JMenu toolMenu =
        new JMenu(Lang.select("\u6d78\u6c34\u60f3\u5b9a\u533a\u57df", "Tool"));


    // Key 13 gets TIN, mesh and fill-DXF conversion items; 63 gets mesh and depth CSV conversion.
    // Other key types return the menu with no items.
    switch(AppOpt.getOptKeyType()) {
    case 13:
      toolMenu.add(new FloodTinAction(appMediator));

      toolMenu.add(new FloodMeshAction(appMediator));

      FloodDxf2ShpAction dxf2ShpAct = new FloodDxf2ShpAction(
          "\u5857\u308a\u3064\u3076\u3057DXF\u21d2\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb", appMediator);
      toolMenu.add(dxf2ShpAct);
      break;
    case 63:
      toolMenu.add(new FloodMeshAction(appMediator));
      toolMenu.add(new FloodDepthCsv2DxfAction(appMediator));
      break;
    default:
      break;
    }
    return toolMenu;
  }

  protected JMenu createNtiShpMenu(boolean showRoadCenterMenu,
      AppMediator appMediator) {
    JMenu infoMenuBar =
        new JMenu("\u96fb\u5b50\u56fd\u571f\u5730\u56f3\u60c5\u5831(NTI)");

    // Only key 17 gets items: conversions, checks, shapefile imports and diffs, each group ended
    // by a separator.
    switch(AppOpt.getOptKeyType()) {
    case 17:

      infoMenuBar.add(new NTIToShp0Action(appMediator));
      infoMenuBar.add(new NTIToShp1Action(appMediator));
      infoMenuBar.add(new NTIAddVirtualLineAction(appMediator));
      infoMenuBar.add(new NTISubtractInsideAction(appMediator));

      infoMenuBar.addSeparator();

      
      infoMenuBar.add(new NTIFromFgdShp0Action(appMediator));

      infoMenuBar.add(new NTIFromFgdShp1Action(appMediator));


      infoMenuBar.addSeparator();

      infoMenuBar.add(new NTICheckPolygonRotationAction(appMediator));
      infoMenuBar.add(new NTICheckVirtualLineAction(appMediator));

      infoMenuBar.add(new NTICheck0Action(appMediator));
      infoMenuBar.add(new NTICheck1Action(appMediator));



      infoMenuBar.add(new NTICheckFromFgdXmlAction(appMediator));

      infoMenuBar.addSeparator();

      
      infoMenuBar.add(new NTIFromShp1Action(appMediator));
      
      infoMenuBar.add(new NTICorrectCoordTileAction(appMediator));
      infoMenuBar.add(new NTIDeleteVirtualLineAction(appMediator));
      infoMenuBar.add(new NTIFromShp0Action(appMediator));

      infoMenuBar.addSeparator();

      infoMenuBar.add(new NTICheckDiffNtiAction(appMediator));

      infoMenuBar.add(new NTICheckDiffShpAction(appMediator));

      // showRoadCenterMenu is the caller's enabled flag; when true, the road-centre tool is added
      // last after a separator.
      if (showRoadCenterMenu) {
        infoMenuBar.addSeparator();
        infoMenuBar.add(new SHPRoadCenterAction(appMediator));
      }
      break;
    default:
      break;
    }

    return infoMenuBar;
  }

  protected JMenu createTestMenu(final AppMediator appMediator) {
    JMenu testMenu =
        new JMenu(Lang.select("\u30c6\u30b9\u30c8", "Test"));

    // 22 gets a LEM-from-TIFF converter, 24 two image test items, and 38 a dike polyline item. Any
    // other key type returns the menu with no items.
    switch(AppOpt.getOptKeyType()) {
    case 22:
      LEMConvertFromTiffAction lemConv = new LEMConvertFromTiffAction(appMediator);
      testMenu.add(lemConv);
      break;
    case 24:

      testMenu.add(new ImageFractaleTest0Action(appMediator));

      testMenu.add(new ImageFractaleTest1Action(appMediator));


      break;
    case 38:

      DXFGetDikePolylineAction dikeAction = new DXFGetDikePolylineAction(true, appMediator);
      testMenu.add(dikeAction);
      break;
    default:
      break;
    }

    return testMenu;
  }

	/**
	 * NTS-SHP交換メニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createNtsShpMenu(boolean pro, AppMediator mediator) {
		// Only key 42 gets the three NTS conversion and diff items; pro is not read.
		JMenu menu = new JMenu("NTS-SHP");
		switch (AppOpt.getOptKeyType()) {
		case 42:
			menu.add(new NTSToShp0Action(mediator));
			menu.add(new NTSFromShp0Action(mediator));
			menu.add(new NTSCheckDiffNtsAction(mediator));
			break;
		default:
			break;
		}

		return menu;
	}
	
	/**
	 * DMからDMへメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu createFromDmToDm(AppMediator mediator) {
		JMenu menu = new JMenu("DMからDM");
		switch (AppOpt.getOptKeyType()) {
		// Key 9's list adds more folder conversions than 11's and ends, like 11's, with the same
		// two PatchJGD DM items after a separator.
		case 9:
			menu.add(new DMFromFolderToFolder21Action(false, mediator));
			menu.add(new DMFromFolderToFolder3Action(mediator));
			menu.add(new DMFromFolderToFolder0Action(mediator));
			menu.addSeparator();
			menu.add(new DMSheetToHorizontalAction(mediator));				// シートを横にくっつける
			menu.add(new DMFromFolderToFolder1Action(mediator));
			menu.add(new DMFromFolderToFolder4Action(mediator));
			menu.add(new DMFromFolderToFolder5Action(mediator));
			menu.add(new DMFromFolderToFolder19Action(false, mediator));
			menu.add(new DMFromFolderToFolder8Action(mediator));
			menu.add(new DMFromFolderToFolder11Action(false, mediator));
			menu.add(new DMFromFolderToFolder24Action(false, mediator));
			menu.add(new DMFromFolderToFolder9Action(mediator));
			menu.add(new DMFromFolderToFolder12Action(mediator));
			menu.add(new DMFromFolderToFolder14Action(mediator));
			menu.add(new DMFromFolderToFolder20Action(mediator));
			menu.add(new DMOldNewGetDate2Action(false, mediator));
			menu.add(new DM10000From2500Action(false, mediator));			// 1/2500地図 -> 1/10000地図
			menu.add(new DMFromFolderToFolder29Action(mediator));
			menu.addSeparator();
			menu.add(new DMFromFolderToFolder15Action(mediator));
			menu.add(new DMFromFolderToFolderUtf8Action(false, mediator));	// DMの文字コードを変換
			menu.addSeparator();
			menu.add(new DMFromFolderToFolder16Action(mediator));
			menu.add(new DMFromFolderToFolder17Action(mediator));
			menu.addSeparator();
			menu.add(new DMPatchJgdToSampling0Action(false, mediator));
			menu.add(new DMPatchJgdTransform0Action(false, mediator));
			break;
		// Key 11's list starts with the horizontal sheet join and shares the numbered items 5, 16,
		// 17, 19, 20 and 29 with key 9.
		case 11:
			menu.add(new DMSheetToHorizontalAction(mediator));				// シートを横にくっつける
			menu.add(new DMFromFolderToFolder6Action(mediator));
			menu.add(new DMFromFolderToFolder7Action(mediator));
			menu.add(new DMFromFolderToFolder10Action(mediator));
			menu.add(new DMFromFolderToFolder5Action(mediator));
			menu.add(new DMFromFolderToFolder20Action(mediator));
			menu.add(new DMFromFolderToFolder19Action(false, mediator));
			menu.add(new DMFromFolderToFolder18Action(false, mediator));

			menu.add(new DMFromFolderToFolder29Action(mediator));
			menu.addSeparator();
			menu.add(new DMFromFolderToFolder16Action(mediator));
			menu.add(new DMFromFolderToFolder17Action(mediator));
			menu.addSeparator();
			menu.add(new DMPatchJgdToSampling0Action(false, mediator));
			menu.add(new DMPatchJgdTransform0Action(false, mediator));
			break;
		}
		return menu;
	}

	/**
	 * DMから変換メニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu createFromDmToMisc(boolean pro, AppMediator mediator) {
		JMenu menu = new JMenu("DMから変換");
		// enable mirrors the licence state at build time and goes only to the error CSV and KML
		// converters.
		boolean enable = false;
		
		if (AppOpt.isLicenseOK()) {
			enable = true;
		}

		// Keys 9 and 11 differ only by DMFromFolderToFolder2Action, which key 9 adds after the DXF
		// converter.
		switch (AppOpt.getOptKeyType()) {
		case 9:
			menu.add(new DMCountElemAction(mediator));							// 個数集計
			menu.add(new DMCountElem2Action(mediator));							// 個数集計2
			menu.add(new DMCountElem3Action(mediator));
			menu.add(new DMSheet2DxfAction(mediator));							// DMをDXFに変換
			menu.add(new DMFromFolderToFolder2Action(mediator));
			menu.add(new DMFromFolderToFolder13Action(mediator));
			menu.add(new DMIndexFile2Action(mediator));							// インデックスファイル作成2
			menu.add(new DMIndexFile1Action(mediator));							// インデックスファイル作成1
			menu.addSeparator();
			menu.add(new DMAndErrorCsvToShp0Action(enable, mediator));			// エラーCSVをSHPに変換
			menu.addSeparator();
			menu.add(new DMAnnotationToCsv0Action(mediator));					// 注記をCSVファイルに変換
			menu.add(new KMLFromDm0Action(enable, mediator));					// DMからKMLファイルを作る
			break;
		case 11:
			menu.add(new DMCountElemAction(mediator));							// 個数集計
			menu.add(new DMCountElem2Action(mediator));							// 個数集計2
			menu.add(new DMCountElem3Action(mediator));
			menu.add(new DMSheet2DxfAction(mediator));							// DMをDXFに変換
			menu.add(new DMFromFolderToFolder13Action(mediator));
			menu.add(new DMIndexFile2Action(mediator));							// インデックスファイル作成2
			menu.add(new DMIndexFile1Action(mediator));							// インデックスファイル作成1
			menu.addSeparator();
			menu.add(new DMAndErrorCsvToShp0Action(enable, mediator));			// エラーCSVをSHPに変換
			menu.addSeparator();
			menu.add(new DMAnnotationToCsv0Action(mediator));					// 注記をCSVファイルに変換
			menu.add(new KMLFromDm0Action(enable, mediator));					// DMからKMLファイルを作る
			break;
		}
		return menu;
	}

	/**
	 * SHP Patch JGDメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu createShpPatchJGD(AppMediator mediator) {
		// No key switch; initialize adds this menu only for key 62.
		JMenu menu = new JMenu("PatchJGD");

		menu.add(new SHPPatchJgdToAction(false, mediator));
		menu.add(new SHPPatchJgdFromAction(false, mediator));

		return menu;
	}

	/**
	 * TIF to TIFメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	public static JMenu createMenuFromTifToTif(AppMediator mediator) {
		// Static, so it can be built without a bar instance; initialize adds it for key 64.
		JMenu menu = new JMenu("TIFからTIF");

		menu.add(new ImageCompressTifAction(mediator));				// tif圧縮
		menu.add(new ImageAppendTifTagAction(mediator));			// TAG追加
		
		return menu;
	}

	/**
	 * TIF to Miscメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	public static JMenu createMenuFromTifToMisc(AppMediator mediator) {
		// Static, like the TIF-to-TIF builder; it holds only the tag XML export.
		JMenu menu = new JMenu("TIFから変換");

		menu.add(new ImageTifToTagXmlAction(true, mediator));	// TIFに付与されたTAG情報を取得
		
		return menu;
	}

	/**
	 * 新しいトップレベルメニューの追加
	 * 
	 * @param menu 新しいメニュー
	 */
	public void appendMainManu(JMenu menu) {
		this.add(menu);
		// The new menu is added last, after any Help menu, and updateUI then reapplies the
		// look-and-feel to the bar.
		this.updateUI();
	}
	
	/**
	 * DM チェックメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu[] createDmCheckMenu(boolean pro, AppMediator mediator) {
		// Fills three menus. The single checks are added to the first two, and the second also
		// gets one batch that receives those same instances. Key 9 has one more check than key 11.
		JMenu[] menuArray = new JMenu[3];

		menuArray[0] = new JMenu("チェック1");
		menuArray[1] = new JMenu("チェック2");
		menuArray[2] = new JMenu("チェック3");
		// menu is reassigned to each array slot in turn, so the adds below fill the first, then
		// the second, then the third menu.
		JMenu menu = menuArray[0];

		menu.add(new DMCheckSubjectAction(mediator));
		menu.addSeparator();
		
		// Stays null for key 11 and is passed as null to the batch action below; only key 9
		// creates and shows the standard check.
		DMStandardCheckAction standardCheckAction = null;
		switch (AppOpt.getOptKeyType()) {
		case 9:
			standardCheckAction = new DMStandardCheckAction(mediator);
			menu.add(standardCheckAction);
			break;
		case 11:
			break;
		}
		// Each check is kept in a local variable because the same instance is added as an item and
		// then handed to the batch.
		DMCodeAction codeCheckAction = new DMCodeAction(mediator);
		menu.add(codeCheckAction);										// コードチェック
		DMNearCheckAction nearCheckAction = new DMNearCheckAction(mediator);
		menu.add(nearCheckAction);
		DMSheetCheckAction sheetCheckAction = new DMSheetCheckAction(mediator);
		menu.add(sheetCheckAction);
		DMSheetCheck2Action sheetCheck2Action = new DMSheetCheck2Action(mediator);
		menu.add(sheetCheck2Action);
		DMContourCheckAction contourCheckAction = new DMContourCheckAction(mediator);
		menu.add(contourCheckAction);									// 等高線チェック
		DMContourCheckTinAction contourCheckTinAction = new DMContourCheckTinAction(mediator);
		menu.add(contourCheckTinAction);								// 等高線・TINチェック
		DMContourCheck2Action contourCheck2Action = new DMContourCheck2Action(mediator);
		menu.add(contourCheck2Action);									// 等高線チェック2
		DMContour3DCheckAction contour3DCheckAction = new DMContour3DCheckAction(mediator);
		menu.add(contour3DCheckAction);									// 等高線点列３次元チェック
		DMShootCheck0Action shootCheck0Action = new DMShootCheck0Action(mediator);
		menu.add(shootCheck0Action);
		DMShootCheck1Action shootCheck1Action = new DMShootCheck1Action(mediator);
		menu.add(shootCheck1Action);
		DMNodeCheck0Action nodeCheck0Action = new DMNodeCheck0Action(mediator);
		menu.add(nodeCheck0Action);
		DMNodeCheck1Action nodeCheck1Action = new DMNodeCheck1Action(mediator);
		menu.add(nodeCheck1Action);
		DMNetworkCheckAction networkCheckAction = new DMNetworkCheckAction(mediator);
		menu.add(networkCheckAction);
		DMNetworkCheck2Action networkCheck2Action = new DMNetworkCheck2Action(mediator);
		menu.add(networkCheck2Action);
		DMIncludeOverlapAction includeOverlapAction = new DMIncludeOverlapAction(mediator);
		menu.add(includeOverlapAction);									// 包含・重複チェック
		DMOverlapCheckAction overlapCheckAction = new DMOverlapCheckAction(mediator);
		menu.add(overlapCheckAction);
		DMOverlapCheck2Action overlapCheck2Action = new DMOverlapCheck2Action(mediator);
		menu.add(overlapCheck2Action);
		DMOverlapHiddenAction overlapHiddenAction = new DMOverlapHiddenAction(mediator);
		menu.add(overlapHiddenAction);
		DMPolygonOverlapAction polygonOverlapAction = new DMPolygonOverlapAction(mediator);
		menu.add(polygonOverlapAction);									// 面の重なりチェック
		DMIntersectionAction intersectionAction = new DMIntersectionAction(mediator);
		menu.add(intersectionAction);									// 線のクロスチェック
		DMParallelAction parallelAction = new DMParallelAction(mediator);
		menu.add(parallelAction);
		DM3DCheckAction DMCheck3DAction = new DM3DCheckAction(mediator);
		menu.add(DMCheck3DAction);
		DM3DCheck2Action DMCheck3D2Action = new DM3DCheck2Action(mediator);
		menu.add(DMCheck3D2Action);
		
		// The second menu takes the road, river, annotation and other checks, followed by the
		// batch.
		menu = menuArray[1];

		DMRoadCheckAction roadCheckAction = new DMRoadCheckAction(mediator);
		menu.add(roadCheckAction);										// 道路チェック
		DMRoadCheck2Action roadCheck2Action = new DMRoadCheck2Action(false, mediator);
		menu.add(roadCheck2Action);										// 道路チェック2
		DMRiverCheckAction riverCheckAction = new DMRiverCheckAction(mediator);
		menu.add(riverCheckAction);										// 河川・水路チェック
		DMBreaklineAction breaklineAction = new DMBreaklineAction(mediator);
		menu.add(breaklineAction);										// 地形補助線チェック
		DMHouseCheckAction houseCheckAction = new DMHouseCheckAction(mediator);
		menu.add(houseCheckAction);										// 家屋チェック
		DMPointCheckAction pointCheckAction = new DMPointCheckAction(mediator);
		menu.add(pointCheckAction);
		DMDirectionCheckAction directionCheckAction = new DMDirectionCheckAction(mediator);
		menu.add(directionCheckAction);
		DMSameTermAction sameTermAction = new DMSameTermAction(mediator);
		menu.add(sameTermAction);										// 同一語チェック
		DMProjectionCheckAction projectionCheckAction = new DMProjectionCheckAction(mediator);
		menu.add(projectionCheckAction);
		DMCheckHiddenKindAction checkHiddenKindAction = new DMCheckHiddenKindAction(mediator);
		menu.add(checkHiddenKindAction);
		DMHachuresCheckAction hachuresCheckAction = new DMHachuresCheckAction(mediator);
		menu.add(hachuresCheckAction);
		DMLengthAction lengthAction = new DMLengthAction(mediator);
		menu.add(lengthAction);											// 線長チェック
		DMSlopeCheckAction slopeCheckAction = new DMSlopeCheckAction(mediator);
		menu.add(slopeCheckAction);
		DMAnnotationCheckAction annotationCheckAction = new DMAnnotationCheckAction(mediator);
		menu.add(annotationCheckAction);								// 注記チェック
		DMAnnotationCheck2Action annotationCheck2Action = new DMAnnotationCheck2Action(mediator);
		menu.add(annotationCheck2Action);								// 注記チェック2
		DMAnnotationCheck3Action annotationCheck3Action = new DMAnnotationCheck3Action(mediator);
		menu.add(annotationCheck3Action);								// 注記チェック3
		DMAnnotationPointAction annotationPointAction = new DMAnnotationPointAction(mediator);
		menu.add(annotationPointAction);
		DMPolygonAnnotationCheckAction polygonAnnotationCheckAction = new DMPolygonAnnotationCheckAction(mediator);
		menu.add(polygonAnnotationCheckAction);
		DMPointAnnotationCheckAction pointAnnotationCheckAction = new DMPointAnnotationCheckAction(mediator);
		menu.add(pointAnnotationCheckAction);							// 点上の注記チェック
		DMGroupCheckAction groupCheckAction = new DMGroupCheckAction(mediator);
		menu.add(groupCheckAction);
		DMAnnotationDensityAction annotationDensityAction = new DMAnnotationDensityAction(mediator);
		menu.add(annotationDensityAction);								// 注記の密度チェック
		DMMiscCheckAction miscCheckAction = new DMMiscCheckAction(mediator);
		menu.add(miscCheckAction);										// その他チェック
		menu.addSeparator();
		// The batch receives every check built above in the order they were added,
		// standardCheckAction first, with the mediator last.
		DMBatchCheckAction dmBatchCheckAction = new DMBatchCheckAction(
				standardCheckAction, codeCheckAction, nearCheckAction, sheetCheckAction, sheetCheck2Action, 
				contourCheckAction, contourCheck2Action, contour3DCheckAction, shootCheck0Action, shootCheck1Action, 
				nodeCheck0Action, nodeCheck1Action, networkCheckAction, networkCheck2Action, 
				includeOverlapAction, overlapCheckAction, overlapCheck2Action, overlapHiddenAction, 
				polygonOverlapAction, intersectionAction, parallelAction, DMCheck3DAction, DMCheck3D2Action, 
				roadCheckAction, roadCheck2Action, riverCheckAction, breaklineAction, houseCheckAction, 
				pointCheckAction, directionCheckAction, sameTermAction, projectionCheckAction, checkHiddenKindAction, 
				hachuresCheckAction, lengthAction, slopeCheckAction, annotationCheckAction, annotationCheck2Action, 
				annotationCheck3Action, annotationPointAction, polygonAnnotationCheckAction, pointAnnotationCheckAction, 
				groupCheckAction, annotationDensityAction, miscCheckAction,
				mediator);

		menu.add(dmBatchCheckAction);
		// pro is the caller's enabled flag; when true, a multi-menu batch item follows the batch
		// check.
		if (pro) {
			menu.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", false, mediator));
														// バッチ処理
		}

		// The third menu gets the element/group/header record item and the figure kind check.
		menu = menuArray[2];
		menu.add(new DMElementGroupHeaderRecord0Action(false, mediator));
														// 要素・グループ・ヘッダーレコード
		menu.add(new DMFigureKindCheck0Action(false, mediator));

		return menuArray;
	}

	/**
	 * 法務局XMLメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createMinjiMenu(AppMediator mediator) {
		// Two XML map converters with no key switch; initialize adds this menu only for key 27.
		JMenu minjiMenu = new JMenu("法務局の地図XML");

		minjiMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", mediator));	// 法務局の地図XMLをシェープに変換
		minjiMenu.add(new JPGISMinjiXmlToCsvAction(mediator));	// 法務局の地図XMLをcsvに変換
		
		return minjiMenu;
	}

	/**
	 * 設計用数値地形図用のメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createDmForDesign(AppMediator mediator) {
		// TIN builders for rivers, roads and buildings, then after a separator a folder-to-TIN
		// converter and a land-use converter; initialize adds it for key 9.
		JMenu designMenu = new JMenu("設計用数値地形図");

		designMenu.add(new DMTinFromRiver0Action(mediator));			// 河川からTINを作成
		designMenu.add(new DMRoadPolygonAction("TIN表示(道路)", mediator));
																		// 道路からTINを作成
		designMenu.add(new DMTinFromBuilding0Action(mediator));			// 建物からTINを作成

		designMenu.addSeparator();
		designMenu.add(new DMFromFolderToTin1Action(false, mediator));
		designMenu.add(new DMToLandUse0Action(false, mediator));
		
		return designMenu;
	}

	/**
	 * グリッド用のメニュー作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createDmForGrid(AppMediator mediator) {
		// Three TIFF elevation grid converters and, after a separator, a DM grid item; added for
		// key 9.
		JMenu gridMenu = new JMenu("グリッド");

		gridMenu.add(new TIFFElevToDmGrid0Action(false, mediator));
		gridMenu.add(new TIFFElevToDmGrid1Action(false, mediator));
		gridMenu.add(new TIFFElevFromDmGrid0Action(false, mediator));
		
		gridMenu.addSeparator();
		gridMenu.add(new DMAddGridFromTiffElev0Action(false, mediator));
		
		return gridMenu;
	}

	/**
	 * 三次元点群用のメニュー作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createDmForLas(AppMediator mediator) {
		// A single point cloud to sheet TIN item; added for key 9.
		JMenu lasMenu = new JMenu("三次元点群");

		lasMenu.add(new LASToSheetTin1Action(false, mediator));

		return lasMenu;
	}
}
