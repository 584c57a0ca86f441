/*
 * Converts each shapefile in a chosen folder into a Shift_JIS XML file of GML elements, one output
 * per input whose base name matches a known feature name. actionPerformed checks the license,
 * shows the settings dialog and validates both folders, then spawn runs the work on a new thread
 * through process00 to process03 per file and process04 to process06 per record. A CSV named in
 * the dialog is parsed by readNameTableCsv into a map from feature name to DataSet rows, each
 * pairing an XML tag with a DBF field, which picks the attribute feeding each tag. Geometry is
 * written as curves, surfaces or points, and countElement is shared along the chain to count
 * features per file.
 */
package ixdefen.main.gml;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class GMLToyohashiShpToXmlAction extends MeasurableAction {

	/**
	 * Used as the menu label with a trailing ellipsis, as the warning dialog title and as the
	 * prefix of start and end report lines.
	 */
	private static final String MENU_NAME = "シェープファイルからGMLへ変換";

	private static final String ENCODING_SHIFT_JIS = "Shift_JIS";

	/**
	 * Accepted shapefile base names; process03 uses a name's position here as its feature type, so
	 * the order must stay in step with the FEATURE_TYPE_ constants below.
	 */
	private static final String[] FEATURE_NAME = {
		"prefecturalBoundary",
		"municipalBoundary",
		"boundaryOfMajorSectionAndBlock",
		"parcelBoundary",
		"residentsAssociation",
		"schoolArea",

		"river",
		"lakeAndPond",
		"coastline",
		"road",
		"footpath",
		"separatingBand",
		"railroad",
		"slope",

		"covering",
		"building",
		"cityPlanningDivisionDataType",
		"propertyTaxDivisionDataType",

		"contourLine",
		"spotElevation",

		"aerialPhotograph",

		"addressGazetteer",
		"address"
	};

	/**
	 * Each value equals the index of the matching entry in FEATURE_NAME, e.g. "road" is at index
	 * 9, so FEATURE_TYPE_09_road is 9; process06 switches on these.
	 */
	private static final int FEATURE_TYPE_00_prefecturalBoundary = 0;
	private static final int FEATURE_TYPE_01_municipalBoundary = 1;
	private static final int FEATURE_TYPE_02_boundaryOfMajorSectionAndBlock = 2;
	private static final int FEATURE_TYPE_03_parcelBoundary = 3;
	private static final int FEATURE_TYPE_04_residentsAssociation = 4;
	private static final int FEATURE_TYPE_05_schoolArea = 5;

	private static final int FEATURE_TYPE_06_river = 6;
	private static final int FEATURE_TYPE_07_lakeAndPond = 7;
	private static final int FEATURE_TYPE_08_coastline = 8;
	private static final int FEATURE_TYPE_09_road = 9;
	private static final int FEATURE_TYPE_10_footpath = 10;
	private static final int FEATURE_TYPE_11_separatingBand = 11;
	private static final int FEATURE_TYPE_12_railroad = 12;
	private static final int FEATURE_TYPE_13_slope = 13;

	private static final int FEATURE_TYPE_14_covering = 14;
	private static final int FEATURE_TYPE_15_building = 15;
	private static final int FEATURE_TYPE_16_cityPlanningDivisionDataType = 16;
	private static final int FEATURE_TYPE_17_propertyTaxDivisionDataType = 17;

	private static final int FEATURE_TYPE_18_contourLine = 18;
	private static final int FEATURE_TYPE_19_spotElevation = 19;

	private static final int FEATURE_TYPE_20_aerialPhotograph = 20;

	private static final int FEATURE_TYPE_21_addressGazetteer = 21;
	private static final int FEATURE_TYPE_22_address = 22;




	private AppMediator appMediator;
	/**
	 * Created lazily on the first run and then reused, so its settings are read both here and from
	 * the worker thread later.
	 */
	private GMLToyohashiShpToXmlDialog gmlToyohashiShpToXmlDialog;

	/**
	 * Reset to zero for each shapefile in process03 and incremented once per record in process06,
	 * so the saved report shows that file's feature count.
	 */
	private int countElement;

	public GMLToyohashiShpToXmlAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent ae) {
		// Blocks the action unless the license is OK, or the key type is 5 and the option check
		// passes; either is enough to go on.
		if ((AppOpt.getOptKeyType() != 5 || !OptOpt.optionHokkaiJp()) && !AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので使えません");
			return;
		}

		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first run builds, packs and centers the dialog; later runs just call
		// initialize, so the dialog keeps its last position.
		if (gmlToyohashiShpToXmlDialog == null) {
			gmlToyohashiShpToXmlDialog = new GMLToyohashiShpToXmlDialog(
				MENU_NAME, appMediator);

			gmlToyohashiShpToXmlDialog.initialize();
			gmlToyohashiShpToXmlDialog.pack();
			gmlToyohashiShpToXmlDialog.setLocationToCenter(landFrame);
		}
		else {
			gmlToyohashiShpToXmlDialog.initialize();
		}
		gmlToyohashiShpToXmlDialog.show();
		// Nothing is changed if the user does not confirm; the report panel and status bar are
		// touched only after isOK.
		if (!gmlToyohashiShpToXmlDialog.isOK()) {
			return;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		String folderShp = gmlToyohashiShpToXmlDialog.getFolderShp();
		if ((folderShp == null) || (folderShp.length() == 0)) {
			appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
			return;
		}
		File folderShpFile = new File(folderShp);
		if (!folderShpFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderShpFile + "]がありません");
			return;
		}
		if (!folderShpFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderShpFile + "]はフォルダではありません");
			return;
		}
		// This listing only refuses a missing or empty folder; process02 lists the folder again
		// and filters for .shp files itself.
		File[] files = folderShpFile.listFiles();
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" +
				folderShpFile + "]にファイルがありません");
			return;
		}

		// The output folder must already exist; it is never created here.
		String folderXml = gmlToyohashiShpToXmlDialog.getFolderXml();
		if ((folderXml == null) || (folderXml.length() == 0)) {
			appMediator.showWarningDialog("XMLフォルダが指定されていません");
			return;
		}
		File folderXmlFile = new File(folderXml);
		if (!folderXmlFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderXml + "]がありません");
			return;
		}
		if (!folderXmlFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" +
				folderXml + "]はフォルダではありません");
			return;
		}

		// All checks run on the calling thread so warnings appear before any work starts; the
		// conversion itself moves off to a new thread.
		spawn(folderShpFile, folderXmlFile);
	}

	private void spawn(final File folderShp, final File folderXml) {
		Runnable runnable = new Runnable() {
			public void run() {
				process00(folderShp, folderXml);
			}
		};
		// The thread is started and not joined, so actionPerformed returns at once while the
		// conversion runs.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void process00(File folderShp, File folderXml) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.getLandStatusBar().message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
		// The wait cursor set here is restored in the finally block whatever way process01 ends.
		landFrame.setCursor(cursorWait);
		try {
			// The monitor is given this action; cancellation shows up in the inherited
			// measureCanceled flag, which process01 reads only after every file has been handled.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process01(folderShp, folderXml);
		}
		catch (OutOfMemoryError ex) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			landFrame.setCursor(cursorOld);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set in finally so the measured process is marked done after a normal end, a memory
			// error or an exception alike.
			measureProcessDone = true;
		}
	}

	private void process01(File folderShp, File folderXml) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();

		// Collects check entries for the whole run; it is handed to the mediator afterwards, and
		// its panel is popped only when it holds entries.
		CheckInfo checkInfo = new CheckInfo(1000);

		process02(folderShp, folderXml, checkInfo);

		if (measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}

		// The second check slot is cleared before this run's results go into the first slot.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		performance.report(landReport);
	}

	private void process02(File folderShp, File folderXml,
		CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();
		// readNameTableCsv reports its own warnings, so a null or empty table just ends the run
		// here quietly.
		HashMap nameTable = readNameTableCsv();
		if ((nameTable == null) || (nameTable.size() == 0)) {
			return;
		}

		File[] files = folderShp.listFiles();
		if (files == null) {
			appMediator.showWarningDialog("フォルダ[" +
				folderShp.getAbsolutePath() + "]にファイルがありません");
			return;
		}
		// Files are handled in the order listFiles returns them, which the platform does not fix;
		// each .shp file produces its own XML file.
		for (int i=0; i<files.length; i++) {
			if (StringUtil.isSameExtension(files[i].getName(), "shp")) {
				process03(files[i], nameTable, folderXml, checkInfo);
			}
		}
	}

	private void process03(File shpFile, HashMap nameTable, File folderXml,
		CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		String name = StringUtil.getBodyName(shpFile.getName());

		int featureType = -1;
		// Match is exact and case-sensitive on the name without extension, e.g. "road.shp" gives
		// "road" and feature type 9; "Road.shp" is skipped as not covered.
		for (int i=0; i<FEATURE_NAME.length; i++) {
			if (name.compareTo(FEATURE_NAME[i]) == 0) {
				featureType = i;
				break;
			}
		}
		if (featureType == -1) {
			landReport.report(Reportable.WARNING, shpFile.getName() +
				"からの「" + name + "」は対象外です");
			return;
		}

		// The raw HashMap needs a cast; the key is the same base name, so the CSV must use exactly
		// the shapefile name in its first column.
		DataSet[] dataSet = (DataSet[])nameTable.get(name);
		if (dataSet == null) {
			landReport.report(Reportable.WARNING, "「豊橋市共用空間GMLとシェープファイルの対応.csv" +
				"」に「" + name + "」が定義されていません");
			return;
		}

		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath()
				+ "が読み込めません");
			return;
		}
		// Only records that getRecordArrayAlive returns are converted.
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath()
				+ "にはレコードがありません");
			return;
		}

		// The XML name is the text before the first underscore when one follows at least one
		// character, otherwise the whole base name, e.g. "road.shp" gives "road.xml".
		String nameXml;
		String nameShp = shpFile.getName();
		int index = nameShp.indexOf("_");
		if (index > 0) {
			nameXml = nameShp.substring(0, index) + ".xml";
		}
		else {
			nameXml = StringUtil.getBodyName(nameShp) + ".xml";
		}
		// An existing file of the same name in the output folder is overwritten.
		File output = new File(folderXml, nameXml);

		// Reset before writing so the count in the GOODNEWS report covers this file only.
		countElement = 0;
		try {
			FileOutputStream fos = new FileOutputStream(output);
			DataOutputStream dos = new DataOutputStream(fos);
			// The encoding here must match the encoding declared in the XML header written by
			// process04.
			OutputStreamWriter osw = new OutputStreamWriter(dos, ENCODING_SHIFT_JIS);
			PrintWriter pw = new PrintWriter(osw);

			process04(featureType, name, shpRecords, nameTable, dataSet, pw, checkInfo);

			// Closing flushes the whole chain; the success report follows it. A PrintWriter does
			// not throw on write errors, so the IOException branch mainly covers the writer's
			// constructor rejecting the encoding name.
			pw.close();
			landReport.report(Reportable.GOODNEWS, output.getAbsolutePath() +
				" 保存しました " + "地物の数=" + countElement);
		}
		catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, "ファイル" + output.getAbsolutePath() +
				"を開くことができません");
		}
		catch (IOException ex) {
			landReport.report(Reportable.WARNING, "ファイル" + output.getAbsolutePath() +
				"の書き出しで何らかの問題が発生しました");
		}
	}

	private void process04(int featureType, String name, SHPRecord[] shpRecords,
		HashMap nameTable, DataSet[] dataSet, PrintWriter pw, CheckInfo checkInfo) {

		// Writes the XML declaration, the Dataset root start tag with dialog-supplied attribute
		// lines, the description and name, then one element per record, then the closing root tag.
		pw.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		String[] str = gmlToyohashiShpToXmlDialog.getDataSetString();
		pw.println("<Dataset");
		// Each dialog string goes on its own tab-indented line inside the Dataset start tag; null
		// entries are skipped.
		for (int i=0; i<str.length; i++) {
			if ((str[i] != null) && (str.length > 0)) {
				pw.println("\t" + str[i]);
			}
		}
		// The root id is the same for every output file; it closes the start tag, so it must come
		// after the attribute lines.
		pw.println("\tgml:id=\"Dataset1\">");
		String gmlDescription = gmlToyohashiShpToXmlDialog.getGmlDescription();
		String gmlTitle = gmlToyohashiShpToXmlDialog.getGmlTitle();
		pw.println("\t<gml:description>" + gmlDescription + "</gml:description>");
		pw.println("\t<gml:name>" + gmlTitle + "</gml:name>");

		// Records are written in array order, each as one feature element.
		for (int j=0; j<shpRecords.length; j++) {
			process05(featureType, name, shpRecords[j], nameTable, dataSet,
				pw, checkInfo);
		}
		pw.println("</Dataset>");
	}

	private void process05(int featureType, String name, SHPRecord shpRecord,
		HashMap nameTable, DataSet[] dataSet, PrintWriter pw, CheckInfo checkInfo) {

		// The record number becomes the feature's gml:id, e.g. record 7 of road.shp becomes <road
		// gml:id="7">.
		String id = "" + shpRecord.getRecordNumber();
		pw.println("\t<" + name + " gml:id=\"" + id + "\">");
		process06(featureType, name, shpRecord, nameTable, dataSet, pw, checkInfo);
		pw.println("\t</" + name + ">");
	}

	private void process06(int featureType, String name, SHPRecord shpRecord,
		HashMap nameTable, DataSet[] dataSet, PrintWriter pw, CheckInfo checkInfo) {

		// The coordinate system name is the fixed prefix followed by the dialog's system number
		// formatted by Fmt.fmtZero with width 2; every geometry of the record carries it.
		int systemNumber = gmlToyohashiShpToXmlDialog.getSystemNumber();
		String strSystemNumber = Fmt.fmtZero(systemNumber, 2);
		String srsName = "fguuid:jgd2000.pl" + strSystemNumber;

		// The four switches run in a fixed order, duration, dateOfUpdate, geometry, then
		// type-specific attributes, and that order is the child order in the output; types 0 to 17
		// get duration, types 0 to 19 get dateOfUpdate, and types 20 to 22 get neither.
		switch (featureType) {
			case FEATURE_TYPE_00_prefecturalBoundary:
			case FEATURE_TYPE_01_municipalBoundary:
			case FEATURE_TYPE_02_boundaryOfMajorSectionAndBlock:
			case FEATURE_TYPE_03_parcelBoundary:
			case FEATURE_TYPE_04_residentsAssociation:
			case FEATURE_TYPE_05_schoolArea:
			case FEATURE_TYPE_06_river:
			case FEATURE_TYPE_07_lakeAndPond:
			case FEATURE_TYPE_08_coastline:
			case FEATURE_TYPE_09_road:
			case FEATURE_TYPE_10_footpath:
			case FEATURE_TYPE_11_separatingBand:
			case FEATURE_TYPE_12_railroad:
			case FEATURE_TYPE_13_slope:
			case FEATURE_TYPE_14_covering:
			case FEATURE_TYPE_15_building:
			case FEATURE_TYPE_16_cityPlanningDivisionDataType:
			case FEATURE_TYPE_17_propertyTaxDivisionDataType:
				process07_attr_1(featureType, name, "duration",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
		}
		switch (featureType) {
			case FEATURE_TYPE_00_prefecturalBoundary:
			case FEATURE_TYPE_01_municipalBoundary:
			case FEATURE_TYPE_02_boundaryOfMajorSectionAndBlock:
			case FEATURE_TYPE_03_parcelBoundary:
			case FEATURE_TYPE_04_residentsAssociation:
			case FEATURE_TYPE_05_schoolArea:
			case FEATURE_TYPE_06_river:
			case FEATURE_TYPE_07_lakeAndPond:
			case FEATURE_TYPE_08_coastline:
			case FEATURE_TYPE_09_road:
			case FEATURE_TYPE_10_footpath:
			case FEATURE_TYPE_11_separatingBand:
			case FEATURE_TYPE_12_railroad:
			case FEATURE_TYPE_13_slope:
			case FEATURE_TYPE_14_covering:
			case FEATURE_TYPE_15_building:
			case FEATURE_TYPE_16_cityPlanningDivisionDataType:
			case FEATURE_TYPE_17_propertyTaxDivisionDataType:
			case FEATURE_TYPE_18_contourLine:
			case FEATURE_TYPE_19_spotElevation:
				process07_attr_1(featureType, name, "dateOfUpdate",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
		}

		// Picks the geometry writer and wrapping tag per type: curves for boundaries, lines,
		// contours and types 20 and 21, surfaces for types 2, 3 and 15 to 17, points for spot
		// elevations and addresses.
		switch (featureType) {
			case FEATURE_TYPE_00_prefecturalBoundary:
			case FEATURE_TYPE_01_municipalBoundary:
				process07_curve(featureType, name, "boundaryLine", srsName,
				shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_02_boundaryOfMajorSectionAndBlock:	// 大字・街区
			case FEATURE_TYPE_03_parcelBoundary:					// 筆
				process07_surface(featureType, name, "area", srsName,
				shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_04_residentsAssociation:
			case FEATURE_TYPE_05_schoolArea:
				process07_curve(featureType, name, "boundaryLine", srsName,
				shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_06_river:
			case FEATURE_TYPE_07_lakeAndPond:
			case FEATURE_TYPE_08_coastline:
			case FEATURE_TYPE_09_road:
			case FEATURE_TYPE_10_footpath:
			case FEATURE_TYPE_11_separatingBand:
			case FEATURE_TYPE_12_railroad:
				process07_curve(featureType, name, "boundaryLine", srsName,
				shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_13_slope:
			case FEATURE_TYPE_14_covering:
				process07_curve(featureType, name, "upperEndLine", srsName,
				shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_15_building:		// 建物
			case FEATURE_TYPE_16_cityPlanningDivisionDataType:
			case FEATURE_TYPE_17_propertyTaxDivisionDataType:
				process07_surface(featureType, name, "visibleOutline", srsName,
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_18_contourLine:
				process07_curve(featureType, name, "contourLine", srsName,
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_19_spotElevation:
				process07_point(featureType, name, "position", srsName,
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_20_aerialPhotograph:
			case FEATURE_TYPE_21_addressGazetteer:
				process07_curve(featureType, name, "boundaryLine", srsName,
				shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_22_address:
				process07_point(featureType, name, "representativePoint", srsName,
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
		}

		// Types 6, 7, 8, 12, 14 and 15 add no attributes here; residentsAssociation is the only
		// type whose grouped headman fields go through process07_attr_2.
		switch (featureType) {
			case FEATURE_TYPE_00_prefecturalBoundary:	// 都道府県界線
			case FEATURE_TYPE_01_municipalBoundary:		// 市区町村界線
				process07_attr_1(featureType, name, "name",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_02_boundaryOfMajorSectionAndBlock:	// 大字・街区
				process07_attr_1(featureType, name, "name",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "townSectionCode",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_03_parcelBoundary:				// 筆
				process07_attr_1(featureType, name, "parcelNumber",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "originalDataOfparcelBoundary",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_04_residentsAssociation:
				process07_attr_1(featureType, name, "name",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "residentsAssociationCode",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_2(featureType, name, "headmanOfResidentsAssociation",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_05_schoolArea:
				process07_attr_1(featureType, name, "name",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "schoolType",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_06_river:
				break;
			case FEATURE_TYPE_07_lakeAndPond:
				break;
			case FEATURE_TYPE_08_coastline:
				break;
			case FEATURE_TYPE_09_road:
			case FEATURE_TYPE_10_footpath:
			case FEATURE_TYPE_11_separatingBand:
				process07_attr_1(featureType, name, "visibility",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "administratorType",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_12_railroad:
				break;
			case FEATURE_TYPE_13_slope:
				process07_attr_1(featureType, name, "slopeType",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_14_covering:
			case FEATURE_TYPE_15_building:
				break;

			case FEATURE_TYPE_16_cityPlanningDivisionDataType:
				process07_attr_1(featureType, name, "facilityType",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "buildingAnnotation",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "buildingType",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_17_propertyTaxDivisionDataType:
				process07_attr_1(featureType, name, "originalDataOfBuilding",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;

			case FEATURE_TYPE_18_contourLine:
				process07_attr_1(featureType, name, "altitudeValue",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "contourType",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_19_spotElevation:
				process07_attr_1(featureType, name, "altitudeValue",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_20_aerialPhotograph:
				process07_attr_1(featureType, name, "mapBorderName",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				process07_attr_1(featureType, name, "shootingDate",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_21_addressGazetteer:
				process07_attr_1(featureType, name, "address",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
			case FEATURE_TYPE_22_address:
				process07_attr_1(featureType, name, "parcelNumber",
					shpRecord, nameTable, dataSet, pw, checkInfo);
				break;
		}
		// Counted once per record even when a geometry or attribute writer returned early without
		// output.
		countElement++;
	}

	private void process07_attr_1(int featureType, String name, String tagName,
		SHPRecord shpRecord, HashMap nameTable, DataSet[] dataSet,
		PrintWriter pw, CheckInfo checkInfo) {

		// The first DataSet row whose tag equals tagName supplies the DBF field; if no row
		// matches, fieldName stays null.
		String fieldName = null;
		for (int i=0; i<dataSet.length; i++) {
			if (dataSet[i].tagName.compareTo(tagName) == 0) {
				fieldName = dataSet[i].fieldName;
				break;
			}
		}
		// A missing field is logged through Chk and the tag is left out rather than written empty.
		if (!shpRecord.hasFieldName(fieldName)) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_attr_1 no field for tag name [" +
				tagName + "]");
			return;
		}

		String value = shpRecord.getAttributeString(fieldName);
		// Empty or null attribute values produce no element, so optional tags appear only when the
		// record has data.
		if ((value == null) || (value.length() == 0)) {
			return;
		}
		if ((tagName == null) || (tagName.length() == 0)) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_attr_1 no tagName for [" +
				fieldName + "]");
			return;
		}
		// The value is escaped before it goes between the tags, e.g. "A&B" is written as
		// "A&amp;B".
		pw.println("\t\t<" + tagName + ">" + escapeXml(value) + "</" + tagName + ">");
	}

	private void process07_attr_2(int featureType, String name, String tagPrefix,
		SHPRecord shpRecord, HashMap nameTable, DataSet[] dataSet,
		PrintWriter pw, CheckInfo checkInfo) {

		// The first pass only decides whether any row with this tag prefix has a non-empty value;
		// count ends as 0 or 1, and at 0 the whole group is left out.
		int count = 0;
		for (int i=0; i<dataSet.length; i++) {
			if (dataSet[i].tagName.indexOf(tagPrefix) == 0) {
				String value = shpRecord.getAttributeString(dataSet[i].fieldName);
				if ((value != null) && (value.length() > 0)) {
					count++;
					break;
				}
			}
		}
		if (count == 0) {
			return;
		}
		// Each matching row becomes a child element named by its tag with the prefix and one
		// following character removed, e.g. prefix "abc" and tag "abc_x" give <x>; empty values
		// are skipped.
		pw.println("\t\t<" + tagPrefix + ">");
		for (int i=0; i<dataSet.length; i++) {
			if (dataSet[i].tagName.indexOf(tagPrefix) == 0) {
				String value = shpRecord.getAttributeString(dataSet[i].fieldName);
				if ((value != null) && (value.length() > 0)) {
					int len1 = tagPrefix.length();
					int len2 = dataSet[i].tagName.length();
					String tagName = dataSet[i].tagName.substring(len1 + 1, len2);
					pw.println("\t\t\t<" + tagName + ">" + escapeXml(value) +
						"</" + tagName + ">");
				}
			}
		}
		pw.println("\t\t</" + tagPrefix + ">");
	}

	// Escapes characters that are special in XML element text
	private static String escapeXml(String value) {
		// The ampersand is replaced first so the entities added for the angle brackets are not
		// escaped again, e.g. "a<b&c" gives "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void process07_curve(int featureType, String name, String tagName,
		String srsName, SHPRecord shpRecord, HashMap nameTable, DataSet[] dataSet,
		PrintWriter pw, CheckInfo checkInfo) {

		// Curves are written only for polyline or polygon shapefiles; other shape types log
		// through Chk and write no geometry.
		if (!shpRecord.getShpData().isPoly()) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_curve shape not poly");
			return;
		}
		SHPPolyline[] shpPolyline = shpRecord.getShpPolylineAlive();
		if ((shpPolyline == null) || (shpPolyline.length == 0)) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_curve null shpPolyline");
			return;
		}
		// Each part becomes its own wrapping element and Curve, with id record number, underscore,
		// one-based part index and "-g", e.g. record 12 part 2 gives "12_2-g".
		for (int i=0; i<shpPolyline.length; i++) {
			Polyline3d polyline = shpPolyline[i].createPolyline3d();
			int nPoint = polyline.size();
			double[] x = polyline.getX();
			double[] y = polyline.getY();

			String id = shpRecord.getRecordNumber() + "_" + (i + 1) + "-g";
			pw.println("\t\t<" + tagName + ">");
			pw.println("\t\t\t<gml:Curve gml:id=\"" + id + "\" srsName=\"" + srsName + "\">");
			pw.println("\t\t\t\t<gml:segments>");
			pw.println("\t\t\t\t\t<gml:LineStringSegment>");

			pw.println("\t\t\t\t\t<gml:posList>");
			// One point per line, y value first then x, all points of the part in stored order.
			for (int k = 0; k < nPoint; k++) {
				pw.println("\t\t\t\t\t\t" + Fmt.fmt(y[k], 3) + " " + Fmt.fmt(x[k]));
			}
			pw.println("\t\t\t\t\t</gml:posList>");

			pw.println("\t\t\t\t\t</gml:LineStringSegment>");
			pw.println("\t\t\t\t</gml:segments>");
			pw.println("\t\t\t</gml:Curve>");
			pw.println("\t\t</" + tagName + ">");
		}
	}

	private void process07_surface(int featureType, String name, String tagName,
		String srsName, SHPRecord shpRecord, HashMap nameTable, DataSet[] dataSet,
		PrintWriter pw, CheckInfo checkInfo) {

		if (!shpRecord.getShpData().isPoly()) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_surface shape not poly");
			return;
		}
		SHPPolyline[] shpPolyline = shpRecord.getShpPolylineAlive();
		if ((shpPolyline == null) || (shpPolyline.length == 0)) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_surface null shpPolyline");
			return;
		}

		// One Surface per record, with id record number plus "-g", e.g. "12-g"; every part of the
		// record becomes a ring inside its single PolygonPatch.
		String id = "" + shpRecord.getRecordNumber() + "-g";
		pw.println("\t\t<" + tagName + ">");
		pw.println("\t\t\t<gml:Surface gml:id=\"" + id + "\" srsName=\"" + srsName + "\">");
		pw.println("\t\t\t\t<gml:patches>");
		pw.println("\t\t\t\t\t<gml:PolygonPatch>");

		for (int i=0; i<shpPolyline.length; i++) {
			Polyline3d polyline = shpPolyline[i].createPolyline3d();
			// Each part's point order is reversed before the signed area is taken, so the area
			// sign here refers to the reversed ring.
			polyline.reverse();
			int nPoint = polyline.size();
			double[] x = polyline.getX();
			double[] y = polyline.getY();

			String id2 = "" + shpRecord.getRecordNumber() + "_" + (i + 1) + "-g";
			double area = Geom2d.getArea(nPoint, x, y);
			// A ring whose signed area is zero or positive is written as exterior and a negative
			// one as interior; the order of rings follows the part order.
			boolean isExterior = (area >= 0.0);

			if (isExterior) {
				pw.println("\t\t\t\t\t\t<gml:exterior>");
			}
			else {
				pw.println("\t\t\t\t\t\t<gml:interior>");
			}

			pw.println("\t\t\t\t\t\t\t<gml:Ring>");
			pw.println("\t\t\t\t\t\t\t\t<gml:curveMember>");
			pw.println("\t\t\t\t\t\t\t\t\t<gml:Curve gml:id=\"" + id2 + "\" srsName=\"" + srsName + "\">");
			pw.println("\t\t\t\t\t\t\t\t\t\t<gml:segments>");
			pw.println("\t\t\t\t\t\t\t\t\t\t\t<gml:LineStringSegment>");

			pw.println("\t\t\t\t\t\t\t\t\t\t\t\t<gml:posList>");
			// Coordinates are written y first then x, as in process07_curve.
			for (int k = 0; k < nPoint; k++) {
				pw.println("\t\t\t\t\t\t\t\t\t\t\t\t" +
					Fmt.fmt(y[k], 3) + " " + Fmt.fmt(x[k]));
			}
			pw.println("\t\t\t\t\t\t\t\t\t\t\t\t</gml:posList>");

			pw.println("\t\t\t\t\t\t\t\t\t\t\t</gml:LineStringSegment>");
			pw.println("\t\t\t\t\t\t\t\t\t\t</gml:segments>");
			pw.println("\t\t\t\t\t\t\t\t\t</gml:Curve>");
			pw.println("\t\t\t\t\t\t\t\t</gml:curveMember>");
			pw.println("\t\t\t\t\t\t\t</gml:Ring>");

			if (isExterior) {
				pw.println("\t\t\t\t\t\t</gml:exterior>");
			}
			else {
				pw.println("\t\t\t\t\t\t</gml:interior>");
			}
		}
		pw.println("\t\t\t\t\t</gml:PolygonPatch>");
		pw.println("\t\t\t\t</gml:patches>");
		pw.println("\t\t\t</gml:Surface>");
		pw.println("\t\t</" + tagName + ">");
	}

	private void process07_point(int featureType, String name, String tagName,
		String srsName, SHPRecord shpRecord, HashMap nameTable,	DataSet[] dataSet,
		PrintWriter pw, CheckInfo checkInfo) {

		// Points are written only for point shapefiles; otherwise the geometry is left out and a
		// Chk message is logged.
		if (!shpRecord.getShpData().isPoint()) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_point shape not point");
			return;
		}
		SHPPoint[] shpPoint = shpRecord.getShpPointAlive();
		if ((shpPoint == null) || (shpPoint.length == 0)) {
			Chk.wrt("GMLToyahashiShpToXmlAction:process07_point null shpPoint");
			return;
		}
		// Each point gets its own wrapping element and id, e.g. record 5 point 1 gives "5_1-g";
		// gml:pos holds y then x, each formatted with 3 as Fmt.fmt's second argument.
		for (int i=0; i<shpPoint.length; i++) {

			String id = shpRecord.getRecordNumber() + "_" + (i + 1) + "-g";
			String x = Fmt.fmt(shpPoint[i].getCoordX(), 3);
			String y = Fmt.fmt(shpPoint[i].getCoordY(), 3);

			pw.println("\t\t<" + tagName + ">");
			pw.println("\t\t\t<gml:Point gml:id=\"" + id + "\" srsName=\"" + srsName + "\">");
			pw.println("\t\t\t\t<gml:pos>" + y + " " + x + "</gml:pos>");
			pw.println("\t\t\t</gml:Point>");
			pw.println("\t\t</" + tagName + ">");
		}
	}

	/**
	 * Returns null after a warning when the CSV cannot be read, has fewer than two rows, or yields
	 * no usable rows; otherwise a map from feature name to its DataSet array.
	 */
	private HashMap readNameTableCsv() {
		LandReport landReport = appMediator.getLandReport();

		String csv = gmlToyohashiShpToXmlDialog.getFileDefCsv();
		File file = new File(csv);
		if (file == null) {
			return null;
		}

		Vector vct = CSVData.read(file, landReport);
		if (vct == null) {
			return null;
		}
		int vctSize = vct.size();
		if (vctSize < 2) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() +
				"に設定データがありません");
			return null;
		}

		HashMap nameTable = new HashMap();
		ArrayList dataSetList = new ArrayList(1000);

		String nameCurrentFile = null;
		// The first column names the feature and carries over to following rows where it is blank;
		// rows whose first cell starts with an apostrophe are skipped.
		for (int i=0; i<vctSize; i++) {
			Vector v = (Vector)vct.get(i);
			int vSize = v.size();
			if (vSize == 0) {
				continue;
			}
			String csvName = (String)v.get(0);
			if ((csvName != null) && (csvName.length() > 0) && (csvName.charAt(0) == '\'')) {
				continue;
			}
			if ((csvName != null) && (csvName.length() > 0)) {
				// When the name changes, the rows gathered so far are stored under the previous
				// name; a name that appears again after another group replaces its earlier entry.
				if ((nameCurrentFile != null) && (nameCurrentFile.compareTo(csvName) != 0)) {
					if (!dataSetList.isEmpty()) {
						nameTable.put(nameCurrentFile, getDataSetArray(dataSetList));
						dataSetList.clear();
					}
				}
				nameCurrentFile = csvName;
			}
			// Rows need at least a name, tag and field column; a row with only a name still starts
			// a new group.
			if (vSize < 3) {
				continue;
			}
			if (nameCurrentFile == null) {
				continue;
			}
			String tagName  = (String)v.get(1);
			String fieldName = (String)v.get(2);
			if ((tagName == null) || (tagName.length() == 0)) {
				continue;
			}
			if ((fieldName == null) || (fieldName.length() == 0)) {
				continue;
			}
			// The field name's byte length in the platform encoding must be at most 10, e.g. an
			// 11-character ASCII name is skipped with a warning.
			if (fieldName.getBytes().length > 10) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() +
					"の地物[" + nameCurrentFile + "]" + "のフィールド名[" +
					fieldName + "]" + "のバイト数が10を超えています");
				continue;
			}
			// Type defaults to 'C'; only "N", "F" and "C" are taken, and any other text warns and
			// keeps 'C'.
			char fieldType = 'C';
			if (vSize > 3) {
				String s = (String)v.get(3);
				if ((s != null) && (s.length() > 0)) {
					if (s.compareTo("N") == 0) {
						fieldType = 'N';
					}
					else if (s.compareTo("F") == 0) {
						fieldType = 'F';
					}
					else if (s.compareTo("C") == 0) {
						fieldType = 'C';
					}
					else {
						landReport.report(Reportable.WARNING, file.getAbsolutePath() +
							"の地物[" + nameCurrentFile + "]" + "のフィールド名[" +
							fieldName + "]" + "のフィールド型[" + s + "]には対応していません");
					}
				}
			}
			// Length defaults to 1 and decimals to 0; a non-integer cell warns and keeps the
			// default.
			int fieldLength = 1;
			if (vSize > 4) {
				String s = (String)v.get(4);
				if ((s != null) && (s.length() > 0)) {
					if (StringUtil.isIntegerNumber(s)) {
						fieldLength = StringUtil.parseInt(s);
					}
					else {
						landReport.report(Reportable.WARNING, file.getAbsolutePath() +
							"の地物[" + nameCurrentFile + "]" + "のフィールド名[" +
							fieldName + "]" + "のフィールド長[" + s + "]が整数ではありません");
					}
				}
			}
			int decimalLength = 0;
			if (vSize > 5) {
				String s = (String)v.get(5);
				if ((s != null) && (s.length() > 0)) {
					if (StringUtil.isIntegerNumber(s)) {
						decimalLength = StringUtil.parseInt(s);
					}
					else {
						landReport.report(Reportable.WARNING, file.getAbsolutePath() +
							"の地物[" + nameCurrentFile + "]" + "のフィールド名[" +
							fieldName + "]" + "の小数部の長さ[" + s + "]が整数ではありません");
					}
				}
			}
			dataSetList.add(new DataSet(tagName, fieldName, fieldType,
				fieldLength, decimalLength));
		}
		// The last group has no following name change, so it is stored here after the loop.
		if (nameCurrentFile != null) {
			if (!dataSetList.isEmpty()) {
				nameTable.put(nameCurrentFile, getDataSetArray(dataSetList));
				dataSetList.clear();
			}
		}
		if (nameTable.isEmpty()) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() +
				"に設定データがありません");
			return null;
		}
		landReport.report(Reportable.REPORT, file.getAbsolutePath() +
			"をリードしました");
		return nameTable;
	}

	/**
	 * Copies the list into a typed array because toArray gives Object[], which cannot be cast to
	 * DataSet[]; an empty list gives null, so callers store only non-empty lists.
	 */
	private DataSet[] getDataSetArray(ArrayList dataSetList) {
		int size = dataSetList.size();
		if (size == 0) {
			return null;
		}
		Object[] a = dataSetList.toArray();
		DataSet[] dataSet = new DataSet[size];
		System.arraycopy(a, 0, dataSet, 0, size);
		return dataSet;
	}

	/**
	 * One row of the CSV mapping: the XML tag to write and the DBF field and format it comes from.
	 */
	private class DataSet {

		int shapeType = -1;		// shape file
		String tagName;			// xml file
		String fieldName;		// dbf file
		int fieldLength;		// dbf file
		char fieldType;			// dbf file
		int decimalLength;		// dbf file
		int columnIndex;		// dbf file

		DataSet(String tagName, String fieldName, char fieldType,
			int fieldLength, int decimalLength) {

			this.tagName = tagName;
			this.fieldName = fieldName;
			this.fieldType = fieldType;
			this.fieldLength = fieldLength;
			this.decimalLength = decimalLength;
		}

		/**
		 * Only grows fieldLength to the value's byte length in the platform encoding, e.g. length
		 * 1 and a 4-byte value give 4; null, empty or shorter values leave it unchanged.
		 */
		void updateLength(String value) {
			if ((value != null) && (value.length() > 0)) {
				byte[] b = value.getBytes();
				if (b.length > fieldLength) {
					fieldLength = b.length;
				}
			}
		}
	}
}
