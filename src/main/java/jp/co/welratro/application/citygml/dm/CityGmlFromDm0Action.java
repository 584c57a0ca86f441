/*
 * Converts a folder of DM files into CityGML files, one file per feature name and map sheet. The
 * dialog methods build or refresh the shared dialog, which holds the input folder, the CSV table,
 * the output folder and the coordinate system number. process00 then runs through process01 to
 * process04, which check the inputs and read the table. process10 and process11 sort every
 * matching element into a feature-to-sheet map, and process20 to process23 write each feature and
 * sheet pair to its own file. process24 to process26 turn the elements into buildings with
 * attributes and an envelope, updating the progress fields as they go.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetSetUtil;
import ixdefen.util.Util;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.factory.DimensionMismatchException;
import org.citygml4j.factory.GMLGeometryFactory;
import org.citygml4j.geometry.BoundingBox;
import org.citygml4j.geometry.Point;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.citygml.generics.DoubleAttribute;
import org.citygml4j.model.citygml.generics.IntAttribute;
import org.citygml4j.model.citygml.generics.StringAttribute;
import org.citygml4j.model.gml.feature.BoundingShape;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.primitives.Envelope;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.module.citygml.CityGMLVersion;
import org.citygml4j.util.gmlid.DefaultGMLIdManager;
import org.citygml4j.xml.io.CityGMLOutputFactory;
import org.citygml4j.xml.io.writer.CityGMLWriteException;
import org.citygml4j.xml.io.writer.CityGMLWriter;

/**
 * DMからCityGML
 */
public class CityGmlFromDm0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMからCityGML";
	
	/**
	 * Used both to choose the map sheet each element falls on and as the value of the uro:mapLevel
	 * attribute written on every object.
	 */
	private static final int MAP_LEVEL_2500 = 2500;
	/**
	 * Used as the envelope's Z bound whenever the swept box still has that bound at or below
	 * -999.0.
	 */
	private static final double ELEVATION_ZERO = 0;
	private static final int INTEGER_VALUE_ZERO	 = 0; 
	
	
	/**
	 * Created on the first call to either dialog method and reused afterwards. Every processing
	 * step reads its paths and coordinate system number from it, so one of those methods must run
	 * before process00.
	 */
	private CityGmlFromDm0Dialog cityGmlFromDm0Dialog;

	/**
	 * コンストラクタ
	 * @param argbBatch バッチモード
	 * @param argAppMediator AppMediator
	 */
	public CityGmlFromDm0Action(boolean argbBatch, AppMediator argAppMediator) {
		super(MENU_NAME, argbBatch, argAppMediator);
	}
	
	/**
	 * ライセンス確認
	 */		
	private void processCheckLicense() {
		// Only ever sets the flag to true; a failed check leaves the flag with whatever value it
		// already had.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
		
	/**
	 * ダイアログ表示
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still continue after agreeing that part of the output
		// will be altered; declining cancels the whole action.
		if (hasLicense == false) {
			 if (appMediator.showConfirmDialog(MENU_NAME, 
			 		"ライセンスが設定されていないので、出力の一部を改変します") == false) {
			 	return false;
			}
		}
		String className = ixdefen.util.Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centers the dialog; later calls only re-run initialize
		// on the existing instance.
		if (cityGmlFromDm0Dialog == null) {
			cityGmlFromDm0Dialog = new CityGmlFromDm0Dialog(menuName, className, null, appMediator);
			cityGmlFromDm0Dialog.initialize();
			cityGmlFromDm0Dialog.pack();
			cityGmlFromDm0Dialog.setLocationToCenter(landFrame);
		}
		else {	
			cityGmlFromDm0Dialog.initialize();
		}

		cityGmlFromDm0Dialog.setVisible(true);

		// The action goes on only when the dialog was closed with OK.
		if (cityGmlFromDm0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}
	/**
	 * ダイアログ表示バッチ
	 * @param argFileIni 設定ファイルini
	 * @param argReportable Reportable
	 */
	public void processDialogForBatch(File argFileIni, Reportable argReportable) {
		// Batch counterpart of processDialog: the ini file is handed to the dialog and the dialog
		// is never shown, so no license confirmation is asked here.
		processCheckLicense();
		
		String className = Util.getClassName();
 
		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlFromDm0Dialog == null) {
			cityGmlFromDm0Dialog = new CityGmlFromDm0Dialog(MENU_NAME, className, argFileIni, appMediator);
			cityGmlFromDm0Dialog.initialize();
			cityGmlFromDm0Dialog.pack();
			cityGmlFromDm0Dialog.setLocationToCenter(landFrame);
		}
		else {	
			// An existing dialog is given the new ini file before initialize runs again.
			cityGmlFromDm0Dialog.updateIni(true, argFileIni);
			cityGmlFromDm0Dialog.initialize();
		}
	}
	/**
	 * 処理
	 */
	@Override
	public boolean process00(CheckInfo argCheckInfo0, CheckInfo argCheckInfo1,
			Rect3d argRectViewArea) {
			
		// Always reports success; problems found along the way are only reported or logged.
		process01(argCheckInfo0, argCheckInfo1, argRectViewArea);
		return true;
	}
	/**
	 * 処理01
	 */
	private void process01(CheckInfo argCheckInfo0, CheckInfo argCheckInfo1,
				Rect3d argRectViewArea) {
			
		// Batch runs skip the confirmation dialog, so a missing license is recorded as a warning
		// in the report instead.
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(argCheckInfo0, argCheckInfo1, argRectViewArea);
	}
	/**
	 * 処理02
	 */
	private void process02(CheckInfo argCheckInfo0, CheckInfo argCheckInfo1,
			Rect3d argRectViewArea) {
		// Only reported here; process11 and process24 read the number from the dialog again when
		// they need it.
		int coordSystemNumber = cityGmlFromDm0Dialog.getCoordSystemNumber();

		landReport.report(
			Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);		
		process04(argCheckInfo0, argCheckInfo1, argRectViewArea);
	}
	/**
	 * 処理04
	 */
	private void process04(CheckInfo argCheckInfo0, CheckInfo argCheckInfo1,
				Rect3d argRectViewArea) {
		// Any missing input ends the run before anything is written. An empty path returns
		// silently, while a path that does not exist is reported as a warning; the DM folder, the
		// CSV table and the output folder are checked in that order.
		String openDm = cityGmlFromDm0Dialog.getOpenDm();
		if ((openDm == null) || (openDm.length() == 0)) {
			return;
		}
		File fileOpenDm = new File(openDm);	//フォルダdm
		if (fileOpenDm.exists() == false) {
			landReport.report(Reportable.WARNING, 
			fileOpenDm.getAbsolutePath() + " がありません");
			return;
		}
		File[] fileOpenDmArray = DMFileUtil.listupDmFiles(fileOpenDm, landReport);
		// A null list from DMFileUtil ends the run without further messages here.
		if (fileOpenDmArray == null) {
			return;
		}

		String openCsv = cityGmlFromDm0Dialog.getOpenCsv();
		if ((openCsv == null) || (openCsv.length() == 0)) {
			return;
		}
		File fileOpenCsv = new File(openCsv);
		if (fileOpenCsv.exists() == false) {
			landReport.report(Reportable.WARNING, 
				fileOpenCsv.getAbsolutePath() + " がありません");
			return;
		}
		// The CSV table maps class codes to feature names; process11 drops any element whose class
		// code has no feature in it.
		CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodeFeature =
			new CityGmlFromDm0TableCodeFeature();
		if (cityGmlFromDm0TableCodeFeature.readCsvFile(fileOpenCsv, landReport) == false) {
			return;
		}
		cityGmlFromDm0TableCodeFeature.reportClassCode(fileOpenCsv, landReport);
		cityGmlFromDm0TableCodeFeature.reportFeatureOrig(fileOpenCsv, landReport);

		String saveGml = cityGmlFromDm0Dialog.getSaveGml();
		if ((saveGml == null) || (saveGml.length() == 0)) {
			return;
		}
		File folderSaveGml0 = new File(saveGml);
		if (folderSaveGml0.exists() == false) {
			landReport.report(Reportable.WARNING, 
				folderSaveGml0.getAbsolutePath() + "がありません");
			return;
		}

		// Filled by process10 with feature name as key and DataSetFeature as value; it is a raw
		// map, so values are cast when read back.
		HashMap hashMapFeature = new HashMap();

		process10(fileOpenDmArray, cityGmlFromDm0TableCodeFeature, 
			hashMapFeature, argCheckInfo0, argCheckInfo1);
	
		// No element matched the table, so no output subfolder or file is created and the case is
		// only logged.
		if (hashMapFeature.isEmpty()) {
			ErrorLog.println("CityGmlFromDm0Action::process04 hashMapFeature is empty");
			return;
		}
		process20(hashMapFeature, folderSaveGml0, argCheckInfo0, argCheckInfo1);
	}
	/**
	 * 処理10
	 * @param argFileDmArray Fileの配列(dm)
	 * @param argCityGmlFromDm0TableCodeFeature テーブルコード-ジオメトリタイプ-feature対応表
	 * @param argHashMapFeature key=feature, val=DataSetFeature
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 */
	private void process10(File[] argFileDmArray, CityGmlFromDm0TableCodeFeature argCityGmlFromDm0TableCodeFeature,
			HashMap argHashMapFeature, CheckInfo argCheckInfo0, CheckInfo argCheckInfo1) {
			
		Chk.wrt("CityGmlFromDm0Action::process10 fileOpenDm.length = " + argFileDmArray.length);
		// A file that fails to load gives a null DMData and is skipped without a report entry;
		// each loaded file is reported before its elements are grouped.
		for (int i = 0; i < argFileDmArray.length; i++) {
			DMData dmData = DMReadAction.createDmData(argFileDmArray[i], appMediator);
			if (dmData != null) {
				landReport.reportOpen(argFileDmArray[i]);
				process11(dmData, argCityGmlFromDm0TableCodeFeature, argHashMapFeature, argCheckInfo0, argCheckInfo1);
			}
		}
	}
	/**
	 * 処理11
	 * @param argDmData DMData
	 * @param argCityGmlFromDm0TableCodeFeature テーブルコード-ジオメトリタイプ-feature対応表
	 * @param argHashMap key=feature, val=DataSetFeature
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 */
	private void process11(DMData argDmData, CityGmlFromDm0TableCodeFeature argCityGmlFromDm0TableCodeFeature,
				HashMap argHashMap, CheckInfo argCheckInfo0, CheckInfo argCheckInfo1) {
				
		DMElem[] dmElemArray = argDmData.getDmElemArray();
		if (dmElemArray == null) {
			return;
		}
		// Each element is placed on a sheet by one point: the center of its bounding rectangle for
		// a polyline, or the point itself for a tuple. For example, a polyline spanning X 100 to
		// 140 and Y 20 to 60 is placed by the point (120, 40).
		int coordSystemNumber = cityGmlFromDm0Dialog.getCoordSystemNumber();
		double coordX;
		double coordY;
		Rect2d rectTemp2d = new Rect2d();
		for (int j = 0; j < dmElemArray.length; j++) {
			// Elements whose class code has no feature in the table are dropped before any
			// geometry work.
			String featureName = argCityGmlFromDm0TableCodeFeature.getFeatureLeft(dmElemArray[j].getClassCode());
			if (featureName == null) {
				continue;
			}

			if (dmElemArray[j] instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline)dmElemArray[j];
				dmPolyline.getRectangle(rectTemp2d);
				coordX = (rectTemp2d.minX + rectTemp2d.maxX) / 2;
				coordY = (rectTemp2d.minY + rectTemp2d.maxY) / 2;
			}
			else if (dmElemArray[j] instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple)dmElemArray[j];
				coordX = dmTuple.getCoordX();
				coordY = dmTuple.getCoordY();
			}
			else {
				// Other element kinds offer no point to place them on a sheet, so they are logged
				// and skipped.
				ErrorLog.println("CityGmlFromDm0Action::process11 not support dmElem = " + 
					dmElemArray[j].toString());
				continue;
			}
			
			// Looks up the sheet at map level 2500 in the dialog's coordinate system; an element
			// whose point yields no sheet is logged and left out.
			SheetSet sheetSet = SheetSetUtil.createSheetSet(coordSystemNumber,
				MAP_LEVEL_2500, false, false,  
				coordX, coordY, landReport);
			if (sheetSet == null) {
				ErrorLog.println("CityGmlFromDm0Action::process11 sheetSet is null");
				continue;
			}
			String sheetNameKey = sheetSet.getSheetName();
			// Feature buckets are created on first use, so each feature name maps to exactly one
			// DataSetFeature, which collects its elements per sheet.
			DataSetFeature dataSetFeature = 
				(DataSetFeature)argHashMap.get(featureName);
			if (dataSetFeature == null) {
				dataSetFeature = new DataSetFeature(featureName);
				argHashMap.put(featureName, dataSetFeature);
			}
			dataSetFeature.addDmElem(sheetNameKey, dmElemArray[j]);
		}
	}
	/**
	 * 処理20
	 * @param argHashMapFeature key=feature, val=DataSetFeature
	 * @param argFolderSaveGml0 フォルダ(gml)
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 */
	private void process20(HashMap argHashMapFeature, File argFolderSaveGml0, CheckInfo argCheckInfo0,
			CheckInfo argCheckInfo1) {
			
		Chk.wrt("CityGmlFromDm0Action::process20 folderSaveGml0 = " + argFolderSaveGml0.getAbsolutePath());
		
		// Feature names are sorted so features are written, and numbered in the progress text, in
		// alphabetical order rather than hash order.
		Object[] objects = argHashMapFeature.keySet().toArray();
		String[] featureName = new String[objects.length];
		System.arraycopy(objects, 0, featureName, 0, objects.length);
		Arrays.sort(featureName);
		
		for (int i = 0; i < featureName.length; i++) {
			// Outer progress text, for example "2 / 5 bldg" for the second of five features.
			measureString0 = (i + 1) + " / " + featureName.length + " " + featureName[i];
			Chk.wrt("CityGmlFromDm0Action::process20 featureName[" + i + "] = " + featureName[i]);
			DataSetFeature dataSetFeature = (DataSetFeature)argHashMapFeature.get(featureName[i]);
			process21(dataSetFeature, argFolderSaveGml0, argCheckInfo0, argCheckInfo1);
		}
	}
	/**
	 *  処理21
	 *  @param argDataSetFeature DataSetFeature
	 *  @param argFolderSaveGml0 フォルダ(gml)
	 *  @param argCheckInfo0 進捗ダイアログ
	 *  @param argCheckInfo1 進捗ダイアログ
	 */
	private void process21(DataSetFeature argDataSetFeature, File argFolderSaveGml0,
			CheckInfo argCheckInfo0, CheckInfo argCheckInfo1) {
			
		String fratureName = argDataSetFeature.getFratureName();

		// Each feature gets its own subfolder under the output folder. If it cannot be created,
		// that feature is skipped with a warning and the remaining features still run.
		File folderSaveGml1 = new File(argFolderSaveGml0, fratureName);
		if (folderSaveGml1.exists() == false) {
			if (folderSaveGml1.mkdir() == false) {
				landReport.report(Reportable.WARNING, "フォルダが作成できません " + 
					folderSaveGml1.getAbsolutePath());
					ErrorLog.println(
						"\"CityGmlFromDm0Action::process21 faile mkdir " + 
					folderSaveGml1.getAbsolutePath());
				return;
			}
			else {
				landReport.report(Reportable.REPORT, "フォルダ作成 " +
					folderSaveGml1.getAbsolutePath());
			}
		}
		DataSetSheet[] dataSetSheet = argDataSetFeature.getDataSetSheet();
		// Inner progress: the total is this feature's sheet count and the current index is
		// zero-based, while the text shows a one-based position.
		measureCountAll = dataSetSheet.length;
		for (int i = 0; i < dataSetSheet.length; i++) {
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + dataSetSheet.length + " " + 
				dataSetSheet[i].getSheetName();
			Chk.wrt("CityGmlFromDm0Action::process20 dataSetSheet[" + i + "] = " + 
				dataSetSheet[i].getSheetName());
			process22(argDataSetFeature, dataSetSheet[i], folderSaveGml1, argCheckInfo0, argCheckInfo1);
		}
	}
	/**
	 * 処理22
	 * @param argDataSetFeature DataSetFeature
	 * @param argDataSetSheet DataSetSheet
	 * @param argFolderSaveGml1 フォルダ(gml)
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 */
	private void process22(DataSetFeature argDataSetFeature, DataSetSheet argDataSetSheet,
			File argFolderSaveGml1, CheckInfo argCheckInfo0, CheckInfo argCheckInfo1) {
			
		Chk.wrt("CityGmlFromDm0Action::process22 folderSaveGml1 = " + argFolderSaveGml1.getAbsolutePath());		
		String sheetName = argDataSetSheet.getSheetName();
		Chk.wrt("CityGmlFromDm0Action::process22 sheetName = " + sheetName);				
		// The file name joins the sheet name and the feature name; for example, sheet S and
		// feature bldg give bldg/S_bldg.gml inside the output folder.
		String saveGmlFileName = sheetName + "_" + argDataSetFeature.getFratureName();

		File fileSaveGml2 = new File(argFolderSaveGml1, saveGmlFileName + ".gml");
		process23(argDataSetFeature, argDataSetSheet, fileSaveGml2, argCheckInfo0, argCheckInfo1);
	}
	/**
	 * 処理23
	 * @param argDataSetFeature DataSetFeature
	 * @param argDataSetSheet DataSetSheet
	 * @param argFileSaveGml2 ファイル(gml)
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 */
	private void process23(DataSetFeature argDataSetFeature, DataSetSheet argDataSetSheet,
			File argFileSaveGml2, CheckInfo argCheckInfo0, CheckInfo argCheckInfo1) {
		
		// Each output file gets its own builder and writer. A failure creating either one is
		// printed and that file is skipped, while the loop in process21 goes on.
		CityGMLContext context = CityGMLContext.getInstance();

		CityGMLBuilder builder = null;
		try {
			builder = context.createCityGMLBuilder();
		} catch (CityGMLBuilderException e) {
			e.printStackTrace();
			return;
		}
		CityGMLOutputFactory out = builder.createCityGMLOutputFactory(CityGMLVersion.DEFAULT);
		
		CityGMLWriter writer = null;
		
		try {
			// Writes UTF-8 XML to the target path.
			writer = out.createCityGMLWriter(argFileSaveGml2, "UTF-8");
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
			return;
		}

		CityModel cityModel = new CityModel();
		BoundingShape boundingShape = new BoundingShape();
		// The extent is only known once every element has been added, so process24 sets the
		// bounding shape after it fills the model.
		cityModel.setBoundedBy(null);	//あとで再設定
		
		int count = process24(argDataSetFeature, argDataSetSheet, cityModel, argCheckInfo0, argCheckInfo1);
		if (count < 0) {
			return;
		}
		// Prefixes and schema locations are set on the writer before write is called. Three
		// namespaces get explicit locations, one of them given as a relative path.
		writer.setPrefixes(CityGMLVersion.DEFAULT);
		writer.setSchemaLocations(CityGMLVersion.DEFAULT);
		writer.setSchemaLocation("https://www.geospatial.jp/iur/uro/2.0", 
			"../../schemas/iur/uro/2.0/urbanObject.xsd");
		writer.setSchemaLocation("http://www.opengis.net/citygml/2.0", 
			"http://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd");	
		writer.setSchemaLocation("http://www.opengis.net/gml", 
			"http://schemas.opengis.net/gml/3.1.1/base/gml.xsd");
		writer.setIndentString("  ");
				
		try {
			// A failed write is only printed; close still runs afterwards.
			writer.write(cityModel);		
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
		}
		
		try {
			// The save entry, with the object count formatted with commas, is reported only when
			// close succeeds.
			writer.close();
			landReport.reportSave(argFileSaveGml2, "地物の数=" + Fmt.insertComma(count));
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 処理24
	 * @param argDataSetFeature DataSetFeature
	 * @param argDataSetSheet DataSetSheet
	 * @param argCityModel CityModel
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 * @return 1つのファイルに含まれる地物の数
	 */
	private int process24(DataSetFeature argDataSetFeature, DataSetSheet argDataSetSheet,
			CityModel argCityModel, CheckInfo argCheckInfo0, CheckInfo argCheckInfo1) {
				
		GMLGeometryFactory factory = new GMLGeometryFactory();
		DefaultGMLIdManager idManager = DefaultGMLIdManager.getInstance();
		int count = 0;
		// Swept by process25_brdg with every polygon that becomes an object; the result is written
		// as the model's envelope.
		Rect3d rectTotal3d = new Rect3d();
		String fratureName = argDataSetFeature.getFratureName();
		String sheetName = argDataSetSheet.getSheetName();
		DMElem[] dmElemArray = argDataSetSheet.getDmElem();
		if (dmElemArray != null) {
			Chk.wrt("CityGmlFromDm0Action::process24"
				+ " sheetName = " + sheetName 
				+ " dmElem.length = " + Fmt.insertComma(dmElemArray.length));	
			
			for (int i = 0; i < dmElemArray.length; i++) {
			
				// Only the feature name bldg produces objects. dem elements are just logged, and
				// any other feature adds nothing, though process23 still writes a file holding
				// only the envelope.
				if (fratureName.compareTo("bldg") == 0) {
					boolean expand = process25_brdg(sheetName, dmElemArray[i], argCityModel, 
						factory, rectTotal3d, argCheckInfo0, argCheckInfo1);
					if (expand == true) {
						count++;
					}
				}
				else if (fratureName.compareTo("dem") == 0) {
					Chk.wrt("CityGmlFromDm0Action::process24 dem");
				}
			}
		}
		// A Z bound left at or below -999.0 is replaced by zero, so the envelope gets a numeric
		// height range.
		if (rectTotal3d.minZ <= -999.0) {
			rectTotal3d.minZ = ELEVATION_ZERO;
		}
		if (rectTotal3d.maxZ <= -999.0) {
			rectTotal3d.maxZ = ELEVATION_ZERO;
		}
		int epsgNumber = Coordinate.getEpsgFromCoordSystemNumberJgd2011(
			cityGmlFromDm0Dialog.getCoordSystemNumber());
		Point point0 = new Point();
		Point point1 = new Point();
		// X and Y are swapped on output: the first axis takes the rectangle's Y values and the
		// second its X values, the same order process25_brdg uses for polygon vertices. For
		// example, a box with X 100 to 200 and Y 10 to 20 gives lower corner (10, 100) and upper
		// corner (20, 200).
		point0.setX(rectTotal3d.minY);
		point0.setY(rectTotal3d.minX);
		point0.setZ(rectTotal3d.minZ);
		point1.setX(rectTotal3d.maxY);
		point1.setY(rectTotal3d.maxX);
		point1.setZ(rectTotal3d.maxZ);
		
		BoundingBox boundingBox = new BoundingBox();
		boundingBox.setLowerCorner(point0);
		boundingBox.setUpperCorner(point1);

		// The envelope is taken from a bounding shape built on the box, given an EPSG srsName from
		// the coordinate system number, and wrapped in a new shape that is set on the model.
		BoundingShape boundingShape = new BoundingShape(boundingBox);	
	
		Envelope envelope = boundingShape.getEnvelope();
		envelope.setSrsName("http://www.opengis.net/def/crs/EPSG/0/" + epsgNumber);
		BoundingShape boundingShape2 = new BoundingShape(envelope);
		
		argCityModel.setBoundedBy(boundingShape2);
		
		return count;
	}
	/**
	 * 処理25_brdg
	 * @param argSheetName シート名
	 * @param argDmElem DMElem
	 * @param argCityModel CityModel
	 * @param argFactory GMLGeometryFactory
	 * @param argRectTotal3d 全体範囲を掃引するRect3d
	 * @param argCheckInfo0 進捗ダイアログ
	 * @param argCheckInfo1 進捗ダイアログ
	 * @return 範囲に拡張する場合はtrue
	 */
	private boolean process25_brdg(String argSheetName, DMElem argDmElem, CityModel argCityModel, 
				GMLGeometryFactory argFactory, Rect3d argRectTotal3d, CheckInfo argCheckInfo0,
				CheckInfo argCheckInfo1) {
				
		// Only closed polylines of polygon record type become objects and return true. Everything
		// else is logged and returns false, so it is neither counted nor allowed to widen the
		// extent.
		if (argDmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)argDmElem;
			Polyline3d polyline3d = dmPolyline.createPolyline3d();
			int recordType = dmPolyline.getRecordType();
			boolean isClosed = polyline3d.isClosed();
			if (recordType == DMElem.RECORD_TYPE_POLYGON) {
				if (isClosed == true) {
					double area2D = polyline3d.getArea2D();
					// A negative signed 2D area marks one winding direction; reversing it gives
					// positive area, so every ring written here winds the same way.
					if (area2D < 0) {
						polyline3d.reverse();
					}
					int dimension;
					// The element's 3D flag decides whether each vertex contributes three values
					// or two.
					if (dmPolyline.is3D() == true) {
						dimension = 3;
					}
					else {
						dimension = 2;
					}
					int size = polyline3d.size();
					double[] x = polyline3d.getX();
					double[] y = polyline3d.getY();
					double[] z = polyline3d.getZ();
					// Vertices are flattened as Y then X, then Z for 3D. For example, a 3D ring of
					// 5 vertices fills 15 values, and vertex (x=100, y=20, z=5) becomes 20, 100,
					// 5.
					double[] doubleArray = new double[size * dimension];
					int index = 0;
					for (int i = 0; i < size; i++) {
						doubleArray[index++] = y[i];
						doubleArray[index++] = x[i];
						if (dimension == 3) {
							doubleArray[index++] = z[i];
						}
					}
					Building building = new Building();
					// Attributes are attached before the geometry, so the building carries them
					// even if polygon creation fails.
					process26_attribute(argSheetName, argDmElem, building);	//属性処理
					// A dimension mismatch is only printed; the building is still added to the
					// model without a roof edge and is still counted.
					try {
						Polygon polygon = argFactory.createLinearPolygon(doubleArray, dimension);
						MultiSurface multiSurface = new MultiSurface(polygon);
						MultiSurfaceProperty multiSurfaceProperty = new MultiSurfaceProperty(multiSurface);
						building.setLod0RoofEdge(multiSurfaceProperty);	
					} catch (DimensionMismatchException e) {
						e.printStackTrace();
					}
					CityObjectMember cityObjectMember = 
						new CityObjectMember(building);
					argCityModel.addCityObjectMember(cityObjectMember);
					// The extent grows by the whole polyline; reversing its order earlier does not
					// change its extent.
					argRectTotal3d.expand(polyline3d);
					return true;
				}
				else {
					Chk.wrt("CityGmlFromDm0Action::process25_brdg isClosed is false");
				}
			}
			else {
				Chk.wrt("CityGmlFromDm0Action::process25_brdg not DMElem.RECORD_TYPE_POLYGON");
			}
		}
		else {
			Chk.wrt("CityGmlFromDm0Action::process25_brdg not yet dmElem = " + 
				argDmElem);
		}
		return false;
	}
	/**
	 * 属性処理
	 * @param argSheetName シート名
	 * @param argDmElem DMElem
	 * @param argModelObject ModelObject
	 */
	private void process26_attribute(String argSheetName, DMElem argDmElem, AbstractCityObject argModelObject) {
			
		// Fixed attributes come first (class code, geometry type, map level, shape type), followed
		// by the ones written only for certain element kinds or values.
		IntAttribute classKartalAttribute = new IntAttribute();
		classKartalAttribute.setName("uro:dmCode");
		int classCode = argDmElem.getClassCode();
		classKartalAttribute.setValue(classCode);
		argModelObject.addGenericAttribute(classKartalAttribute);
		int recordType = argDmElem.getRecordType();
		StringAttribute geometryTypeAttribute = new StringAttribute();
		geometryTypeAttribute.setName("uro:geometryType");
		// Geometry type is the record type prefixed with E; for example, record type 2 gives E2.
		geometryTypeAttribute.setValue("E" + recordType);
		argModelObject.addGenericAttribute(geometryTypeAttribute);
		IntAttribute mapLevelAttribute = new IntAttribute();
		mapLevelAttribute.setName("uro:mapLevel");
		mapLevelAttribute.setValue(MAP_LEVEL_2500);
		argModelObject.addGenericAttribute(mapLevelAttribute);
		int figureKind = argDmElem.getFigureKind();
		IntAttribute shapeTypeAttribute = new IntAttribute();
		shapeTypeAttribute.setName("uro:shapeType");
		shapeTypeAttribute.setValue(figureKind);
		argModelObject.addGenericAttribute(shapeTypeAttribute);
		int hiddenKind = argDmElem.getHiddenKind();
		// The visibility attribute is written only for elements whose hidden kind is non-zero, and
		// within this branch the value written is 0.
		if (hiddenKind != 0) {	//hiddenのときにのみ出力
			IntAttribute visibilityAttribute = new IntAttribute();
			visibilityAttribute.setName("uro:visibility");
			int visivility;
			if (hiddenKind == 0) {
				visivility = 1;
			}
			else {
				visivility = 0;
			}
			visibilityAttribute.setValue(visivility);
			argModelObject.addGenericAttribute(visibilityAttribute);
		}
		boolean is3D = argDmElem.is3D();
		// The is3d attribute is written only for 3D elements, and then with the value 1.
		if (is3D == true) {//is3dのときにのみ出力
			IntAttribute is3dAttribute = new IntAttribute();
			is3dAttribute.setName("uro:is3d");
			int is3d;
			if  (is3D == true) {
				is3d = 1;
			}
			else {
				is3d = 0;
			}
			is3dAttribute.setValue(is3d);
			argModelObject.addGenericAttribute(is3dAttribute);
		}
			
		// Direction elements add their angle in degrees, measured from north toward east.
		if (argDmElem instanceof DMDirection) {
			DMDirection dmDirection = (DMDirection)argDmElem;
			double angle = dmDirection.getAngleDegreeFromNorthToEast();
			DoubleAttribute angleAttribute = new DoubleAttribute();
			angleAttribute.setName("uro:angle");
			angleAttribute.setValue(angle);
			argModelObject.addGenericAttribute(angleAttribute);
		}
	
		// -999.0 marks "no elevation": the attribute is written only if the polyline's first Z or
		// the tuple's Z lies above it. Other element kinds never get one.
		double elevation = -999.0;
		if (argDmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)argDmElem;
			elevation = dmPolyline.getFirstZ();
		}
		else if (argDmElem instanceof DMTuple) {
			DMTuple dmTuple = (DMTuple)argDmElem;
			elevation = dmTuple.getCoordZ();
		}
		if (elevation > -999.0) {
			DoubleAttribute elevationAttribute = new DoubleAttribute();
			elevationAttribute.setName("uro:elevation");
			elevationAttribute.setValue(elevation);
			argModelObject.addGenericAttribute(elevationAttribute);
		}
			
		// Annotation elements add text layout: the label only when non-empty, then the vertical
		// flag as 1 or 0, size, orientation, line width and spacing.
		if (argDmElem instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation)argDmElem;
			String annotation = dmAnnotation.getAnnotation();
			if ((annotation != null) && (annotation.length() > 0)) {
				StringAttribute labelAttribute = new StringAttribute();
				labelAttribute.setName("uro:label");
				labelAttribute.setValue(annotation);
				argModelObject.addGenericAttribute(labelAttribute);
			}
			boolean isTategaki = dmAnnotation.isTategaki();
			IntAttribute isVerticalAttribute = new IntAttribute();
			isVerticalAttribute.setName("uro:isVertical");
			isVerticalAttribute.setValue(isTategaki ? 1 : 0);
			argModelObject.addGenericAttribute(isVerticalAttribute);
			int textHeight = dmAnnotation.getTextHeight();
			IntAttribute sizeAttribute = new IntAttribute();
			sizeAttribute.setName("uro:size");
			sizeAttribute.setValue(textHeight);
			argModelObject.addGenericAttribute(sizeAttribute);
			int directionDegree = dmAnnotation.getDirectionDegree();
			IntAttribute orientationAttribute = new IntAttribute();
			orientationAttribute.setName("uro:orientation");
			orientationAttribute.setValue(directionDegree);
			argModelObject.addGenericAttribute(orientationAttribute);
			int lineSize = dmAnnotation.getLineSize();
			IntAttribute linewidthAttribute = new IntAttribute();
			linewidthAttribute.setName("uro:linewidth");
			linewidthAttribute.setValue(lineSize);
			argModelObject.addGenericAttribute(linewidthAttribute);
			int textSpace = dmAnnotation.getTextSpace();
			IntAttribute spacingAttribute = new IntAttribute();
			spacingAttribute.setName("uro:spacing");
			spacingAttribute.setValue(textSpace);
			argModelObject.addGenericAttribute(spacingAttribute);
		}	
	}
		/**
	 * feature別データ
	 */
	private class DataSetFeature {
		private final String featureName;
		/**
		 * Sheet buckets are created on demand by addDmElem, so each sheet name appears once per
		 * feature.
		 */
		private HashMap hashMapSheet = new HashMap();	//key=sheet, val=DataSetSheet
		
		/**
		 * コンストラクタ
		 * @param argFeatureName feture名
		 */
		DataSetFeature(String argFeatureName) {
			featureName = argFeatureName;
		}
		/**
		 * feature名を返す
		 * @return feature名
		 */
		String getFratureName() {
			return featureName;
		}
		/**
		 * DMElem追加
		 * @param argSheetName シート名
		 * @param argDMElem DMElem
		 */
		void addDmElem(String argSheetName, DMElem argDMElem) {
			DataSetSheet dataSetSheet = 
				(DataSetSheet)hashMapSheet.get(argSheetName);
			if (dataSetSheet == null) {
				dataSetSheet = new DataSetSheet(argSheetName);
				hashMapSheet.put(argSheetName, dataSetSheet);
			}
			dataSetSheet.addDmElem(argDMElem);
		}
		/**
		 * DataSetSheet取得
		 * @return DataSetSheet
		 */
		DataSetSheet[] getDataSetSheet() { 
			// Values are copied into a typed array and sorted through DataSetSheet.compareTo, so
			// process21 walks sheets in name order.
			Object[] objects = hashMapSheet.values().toArray();
			DataSetSheet[] dataSetSheetArray = new DataSetSheet[objects.length];
			System.arraycopy(objects, 0, dataSetSheetArray, 0, objects.length);	
			Arrays.sort(dataSetSheetArray);	
			return dataSetSheetArray;
		}
		/**
		 * compareTo
		 * @param argObject 比較対象
		 * @return 比較結果
		 */
		public int compareTo(Object argObject) {
			// Orders by feature name; casting an object of any other type throws
			// ClassCastException.
			DataSetFeature dataSetFeature = (DataSetFeature)argObject;
			return featureName.compareTo(dataSetFeature.featureName);
		}
	}
		/**
	 * シート別データ
	 */
	private class DataSetSheet implements Comparable {
		private final String sheeName;
		/**
		 * Holds elements in the order they were added: file order first, then element order within
		 * each file.
		 */
		private ArrayList arrayListDmElem = new ArrayList();
		
		/**
		 * コンストラクタ
		 * @param argSheetName シート名
		 */
		DataSetSheet(String argSheetName) {
			Chk.wrt("CityGmlFromDm0Action::DataSetSheet::DataSetSheet sheetName = " + argSheetName);
			sheeName = argSheetName;
		}
		/**
		 * シート名を返す
		 * @return シート名
		 */
		String getSheetName() {
			return sheeName;
		}
		/**
		 * DMElem追加
		 * @param argDMElem DMElem
		 */
		void addDmElem(DMElem argDMElem) {
			arrayListDmElem.add(argDMElem);
		}
		/**
		 * DMElem取得
		 * @return DMElemの配列
		 */
		DMElem[] getDmElem() {
			Object[] objects = arrayListDmElem.toArray();
			// Converted to a typed array through DMElemUtil.
			return DMElemUtil.systemArraycopy(arrayListDmElem);
		}
		/**
		 * compareTo
		 * @param argObject 比較オブジェクト
		 * @return 比較結果
		 */
		@Override
		public int compareTo(Object argObject) {
			// Sheets compare by name with String.compareTo, which gives the alphabetical order
			// used by getDataSetSheet; comparing against another type throws ClassCastException.
			DataSetSheet dataSetSheet = (DataSetSheet)argObject;
			return sheeName.compareTo(dataSetSheet.sheeName);
		}
	}
}
