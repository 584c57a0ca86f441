/*
 * Converts shapefile polygons in plane rectangular coordinates into CityGML Building objects,
 * written with citygml4j either as LOD 0 roof-edge surfaces or as LOD 1 solids, without
 * attributes. process00 is the run entry: it reports licensing and the dialog settings, then
 * processInput resolves one input file or every shapefile in a folder, processShpFile reads and
 * checks each one, writeCityGml opens the writer, and buildBuildings fills the CityModel. All
 * settings come from the single CityGmlFromShp1Dialog instance. processDialog or
 * processDialogForBatch must create that instance before process00 runs, because the reporting and
 * building steps read it without a null check. Progress is published through the inherited measure
 * fields.
 */
package jp.co.welratro.application.citygml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.factory.DimensionMismatchException;
import org.citygml4j.factory.GMLGeometryFactory;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.DirectPositionList;
import org.citygml4j.model.gml.geometry.primitives.Interior;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.model.gml.geometry.primitives.SolidProperty;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;
import org.citygml4j.model.module.citygml.CityGMLVersion;
import org.citygml4j.util.bbox.BoundingBoxOptions;
import org.citygml4j.util.gmlid.DefaultGMLIdManager;
import org.citygml4j.util.gmlid.GMLIdManager;
import org.citygml4j.xml.io.CityGMLOutputFactory;
import org.citygml4j.xml.io.writer.CityGMLWriteException;
import org.citygml4j.xml.io.writer.CityGMLWriter;

/**
 * 平面直角座標のshpからcitygmlのLOD 0, LOD 1を作成する。属性は含めない。
 *
 */
public class CityGmlFromShp1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Menu label passed to the base class. The batch dialog is also titled with it, while the
	 * interactive dialog uses the inherited menuName.
	 */
	private static final String MENU_NAME = "SHPからCityGML(Building)";

	/** ダイアログ */
	private	CityGmlFromShp1Dialog	cityGmlFromShp1Dialog;


	/**
	 * The batch flag and mediator go straight to the base action. The dialog is not built here but
	 * on the first processDialog or processDialogForBatch call.
	 */
	public CityGmlFromShp1Action(boolean batch, AppMediator appMediator){
		super(MENU_NAME, batch, appMediator);
	}

	/**
	 * プログラムのライセンスを確認
	 */
	private void processCheckLicense(){

		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		// ライセンスの有無にかかわらず常にライセンスありとする
		hasLicense = true;

	}

	/**
	 * インタラクティブ時のダイアログ
	 */
	@Override
	public boolean processDialog(){

		processCheckLicense();
		if(!hasLicense){
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")){
				return false;
			}
		}

		String datFolderName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once. Later calls reuse the same instance
		// and only rerun initialize on it.
		if(cityGmlFromShp1Dialog == null){
			cityGmlFromShp1Dialog = new CityGmlFromShp1Dialog(menuName, datFolderName, null, appMediator);
			cityGmlFromShp1Dialog.initialize();
			cityGmlFromShp1Dialog.pack();
			cityGmlFromShp1Dialog.setLocationToCenter(landFrame);
		}
		else{
			cityGmlFromShp1Dialog.initialize();
		}
		cityGmlFromShp1Dialog.setVisible(true);

		// isOK is read after setVisible returns, so this returns true only when the dialog was
		// confirmed.
		if(!cityGmlFromShp1Dialog.isOK()){
			return false;
		}

		return true;
	}

	/**
	 * バッチ時のダイアログ
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable){

		// The batch path shows nothing and asks for no confirmation. It only prepares the dialog
		// object, built from iniFile, as the settings source for process00.
		processCheckLicense();

		String datFolderName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(cityGmlFromShp1Dialog == null){
			cityGmlFromShp1Dialog = new CityGmlFromShp1Dialog(MENU_NAME, datFolderName, iniFile, appMediator);
			cityGmlFromShp1Dialog.initialize();
			cityGmlFromShp1Dialog.pack();
			cityGmlFromShp1Dialog.setLocationToCenter(landFrame);
		}
		else{
			// When the dialog already exists, updateIni loads the given ini file into it before
			// initialize, so batch runs with different ini files share one dialog instance.
			cityGmlFromShp1Dialog.updateIni(true, iniFile);
			cityGmlFromShp1Dialog.initialize();
		}

	}

	/**
	 * Each step below reports or shows its own problems, so this returns true on every path, even
	 * when no file was written.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOut, Rect3d rect3d){

		reportLicense(checkInfo, checkInfoOut, rect3d);

		return true;
	}

	/**
	 * 有効無効の判断はここでは行わないで、エラー出力のみ行う。
	 *
	 * @param checkInfo
	 * @param checkInfoOut
	 * @param rect3d
	 */
	private void reportLicense(CheckInfo checkInfo, CheckInfo checkInfoOut, Rect3d rect3d){

		// Only reports here; processing goes on whether or not hasLicense is set.
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		reportParameters(checkInfo, checkInfoOut, rect3d);

	}

	/**
	 * 入力用のパラメータをレポート
	 */
	private void reportParameters(CheckInfo checkInfo, CheckInfo checkInfoOut, Rect3d rect3d){

		// Every setting is echoed to the report before any file is touched. The value or
		// field-name lines appear only for the mode whose flag is on.
		int coordNumber = cityGmlFromShp1Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordNumber);

		boolean isCreateLod0 = cityGmlFromShp1Dialog.isLodNumber0();
		boolean isCreateLod1 = cityGmlFromShp1Dialog.isLodNumber1();
		landReport.report(Reportable.REPORT, "出力するCityGMLのLOD 0 = " + isCreateLod0);
		landReport.report(Reportable.REPORT, "出力するCityGMLのLOD 1 = " + isCreateLod1);

		boolean isElevationUpperValue = cityGmlFromShp1Dialog.isElevationUpperValue();
		landReport.report(Reportable.REPORT, "ビルの上面のZ値 Z値指定= " + isElevationUpperValue);
		if(isElevationUpperValue){
			double elevationUpperValue = cityGmlFromShp1Dialog.getElevationUpperValue();
			landReport.report(Reportable.REPORT, "ビルの上面のZ値 Z値指定= " + elevationUpperValue);
		}

		boolean isElevationUpperField = cityGmlFromShp1Dialog.isElevationUpperField();
		landReport.report(Reportable.REPORT, "ビルの上面のZ値 フィールド名指定= " + isElevationUpperField);
		if(isElevationUpperField){
			String fieldName = cityGmlFromShp1Dialog.getElevationUpperField();
			landReport.report(Reportable.REPORT, "ビルの上面のZ値 フィールド名指定= " + fieldName);
		}

		boolean isElevationLowerValue = cityGmlFromShp1Dialog.isElevationLowerValue();
		landReport.report(Reportable.REPORT, "ビルの下面のZ値 Z値指定= " + isElevationLowerValue);
		if(isElevationLowerValue){
			double elevationLowerValue = cityGmlFromShp1Dialog.getElevationLowerValue();
			landReport.report(Reportable.REPORT, "ビルの下面のZ値 Z値指定= " + elevationLowerValue);
		}

		boolean isElevationLowerField = cityGmlFromShp1Dialog.isElevationLowerField();
		landReport.report(Reportable.REPORT, "ビルの下面のZ値 フィールド名指定= " + isElevationLowerField);
		if(isElevationLowerField){
			String fieldName = cityGmlFromShp1Dialog.getElevationLowerField();
			landReport.report(Reportable.REPORT, "ビルの下面のZ値 フィールド名指定= " + fieldName);
		}

		// 入出力フォルダ・ファイルのチェック
		processInput(checkInfo, checkInfoOut, rect3d);

	}

	/**
	 * 入力のチェック
	 */
	private void processInput(CheckInfo checkInfo, CheckInfo checkInfoOut, Rect3d rect3d){

		// In file mode both paths name files. Otherwise they name folders, and each shapefile in
		// the input folder becomes one .gml in the output folder.
		if(cityGmlFromShp1Dialog.isFileOrFolderFile()){
			// 入力のファイルの指定のときは、ファイルの作成

			String openShp = cityGmlFromShp1Dialog.getOpenShp();
			// In file mode a missing or empty input path raises a warning dialog and stops. In
			// folder mode the same cases return silently or go to the report instead.
			if(openShp == null || openShp.length() == 0){
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File openFile = new File(openShp);
			if(!openFile.exists()){
				appMediator.showWarningDialog("ファイル[" + openShp + "]がありません");
				return;
			}
			if(!openFile.isFile()){
				appMediator.showWarningDialog("ファイル[" + openShp + "]はファイルではありません");
				return;
			}
			String saveGmlPath = cityGmlFromShp1Dialog.getSaveGml();
			// An empty output path ends the run without any message.
			if(saveGmlPath == null || saveGmlPath.length() == 0){
				return;
			}
			// .gml is appended only when StringUtil.isSameExtension reports that the path does not
			// end in it, so an output named out becomes out.gml.
			if(!StringUtil.isSameExtension(saveGmlPath, "gml")){
				saveGmlPath = saveGmlPath + ".gml";
			}
			File saveGmlFile = new File(saveGmlPath);

			// measureString0 carries the progress text; in file mode it is just the input file
			// name.
			measureString0 = openFile.getName();
			processShpFile(openFile, saveGmlFile, checkInfo, checkInfoOut, rect3d);

		}
		else{
			// 入力のフォルダの指定のときは、SHAPEファイルのファイル名を列挙
			// Shape ファイルのフォルダを処理して出力を作成する

			String strShpFolder = cityGmlFromShp1Dialog.getOpenShp();
			if(strShpFolder == null || strShpFolder.length() == 0){
				return;
			}

			File fileShpFolder = new File(strShpFolder);
			if(!fileShpFolder.exists()){
				landReport.report(Reportable.WARNING, fileShpFolder.getAbsolutePath() + "がありません");
				return;
			}

			// A null result means there is nothing to process. An empty array simply skips the
			// loop below.
			File[] shpFiles = SHPUtil.listupShpFiles(fileShpFolder, landReport);
			if(shpFiles == null){
				return;
			}

			String strGmlFolder = cityGmlFromShp1Dialog.getSaveGml();
			if(strGmlFolder == null || strGmlFolder.length() == 0){
				return;
			}
			File fileGmlFolder = new File(strGmlFolder);
			// The output folder must already exist; it is not created here.
			if(!fileGmlFolder.exists()){
				landReport.report(Reportable.WARNING, fileGmlFolder.getAbsolutePath() + "がありません");
				return;
			}

			for(int ii=0; ii<shpFiles.length; ii++){

				// 経過表示
				measureString0 = (ii+1) + " / " + shpFiles.length + " " + shpFiles[ii].getName();

				// For the second of three files the progress text reads 2 / 3 followed by the
				// name. The body name from StringUtil.getBodyName, plus .gml, names the output
				// file inside the output folder.
				final String shpBodyName = StringUtil.getBodyName(shpFiles[ii].getName());

				// 平面直角座標のShape から CityGMLファイルを作成

				File cityGmlFile = new File(fileGmlFolder, shpBodyName + ".gml");

				processShpFile(shpFiles[ii], cityGmlFile, checkInfo, checkInfoOut, rect3d);

			}

		}

	}

	/**
	 * Shapeファイルを読み込んでCityGMLファイルを作成
	 */
	private void processShpFile(File shpFile
		, File saveGmlFile
		, CheckInfo checkInfo
		, CheckInfo checkInfoOut
		, Rect3d rect3d){

		// ShapeファイルからSHPDataを作成

		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		// A null read skips this file; in folder mode the loop continues with the next shapefile.
		if(shpData == null){
			return;
		}

		// 上面のZ値フィールド指定なら対象のフィールドチェック
		if(cityGmlFromShp1Dialog.isElevationUpperField()) {
			final String fieldName = cityGmlFromShp1Dialog.getElevationUpperField();
			// Both elevation fields are checked before any writer is opened, so a shapefile
			// lacking a named field yields no .gml at all.
			if(!shpData.hasFieldName(fieldName)) {
				landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　フィールド「" + fieldName + "」がありません");
				return;
			}
		}
		// 下面のZ値フィールド指定なら対象のフィールドチェック
		if(cityGmlFromShp1Dialog.isElevationLowerField()) {
			final String fieldName = cityGmlFromShp1Dialog.getElevationLowerField();
			if(!shpData.hasFieldName(fieldName)) {
				landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　フィールド「" + fieldName + "」がありません");
				return;
			}
		}
		SHPRecord[] shpRecordAlive = shpData.getRecordArrayAlive();
		// Only a null array stops here. A zero-length array goes on and writes a CityModel with no
		// buildings.
		if(shpRecordAlive == null){
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "　レコードがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "レコード数 = " + Fmt.insertComma(shpRecordAlive.length));

		writeCityGml(shpRecordAlive, saveGmlFile);

	}

	/**
	 * citygml4jを使用してCityGMLファイルを出力
	 */
	private void writeCityGml(SHPRecord[] shpRecordAlive, File saveGmlFile){

		// Each output file gets its own builder, output factory and writer. A failure while
		// setting any of them up prints the stack trace and returns without writing.
		CityGMLContext ctx = CityGMLContext.getInstance();
		CityGMLBuilder builder;
		try {
			builder = ctx.createCityGMLBuilder();
		} catch (CityGMLBuilderException e) {
			e.printStackTrace();
			return;
		}
		CityGMLOutputFactory out = builder.createCityGMLOutputFactory(CityGMLVersion.DEFAULT);
		CityGMLWriter writer;
		try {
			// The writer is opened on saveGmlFile before any building geometry is built.
			writer = out.createCityGMLWriter(saveGmlFile, "UTF-8");
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
			return;
		}
		CityModel cityModel = new CityModel();

		final int buildingCount = buildBuildings(shpRecordAlive, cityModel);
		// A negative count signals a geometry or LOD error inside buildBuildings, and nothing is
		// written then.
		if(buildingCount < 0) {
			return;
		}

		// Prefixes and schema locations must be set before write so that the root element declares
		// them.
		writer.setPrefixes(CityGMLVersion.DEFAULT);
		writer.setSchemaLocations(CityGMLVersion.DEFAULT);
		writer.setSchemaLocation("https://www.geospatial.jp/iur/uro/2.0", "../../schemas/iur/uro/2.0/urbanObject.xsd");
		writer.setSchemaLocation("http://www.opengis.net/citygml/2.0", "http://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd");
		writer.setSchemaLocation("http://www.opengis.net/gml", "http://schemas.opengis.net/gml/3.1.1/base/gml.xsd");

		writer.setIndentString("  ");
		try {
			// A write failure is only printed; close still runs afterwards.
			writer.write(cityModel);
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
		}

		try {
			writer.close();
			// The save report with the building count is issued only when close returns without an
			// exception.
			landReport.reportSave(saveGmlFile, "建物の数=" + Fmt.insertComma(buildingCount));
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * CityModelの内容を建物で作成
	 */
	private int buildBuildings(SHPRecord[] shpRecordAlive, CityModel cityModel){

		// ダイアログの値をコピー

		final int coordNumber1 = cityGmlFromShp1Dialog.getCoordSystemNumber();

		// All dialog values are read once before the loop. With neither value nor field chosen a
		// height stays 0. If both flags are set, the per-record field value wins because it is
		// assigned second.
		final boolean isElevationUpperValue = cityGmlFromShp1Dialog.isElevationUpperValue();
		double elevationUpperValue = 0;
		if(isElevationUpperValue) {
			elevationUpperValue = cityGmlFromShp1Dialog.getElevationUpperValue();
		}
		final boolean isElevationUpperField = cityGmlFromShp1Dialog.isElevationUpperField();
		String elevationUpperField = null;
		if(isElevationUpperField) {
			elevationUpperField = cityGmlFromShp1Dialog.getElevationUpperField();
		}

		final boolean isElevationLowerValue = cityGmlFromShp1Dialog.isElevationLowerValue();
		double elevationLowerValue = 0;
		if(isElevationLowerValue) {
			elevationLowerValue = cityGmlFromShp1Dialog.getElevationLowerValue();
		}
		final boolean isElevationLowerField = cityGmlFromShp1Dialog.isElevationLowerField();
		String elevationLowerField = null;
		if(isElevationLowerField) {
			elevationLowerField = cityGmlFromShp1Dialog.getElevationLowerField();
		}

		// One geometry factory and the shared default id manager serve every building. The id
		// manager supplies the gml:id values for wall and floor polygons.
		GMLGeometryFactory gf = new GMLGeometryFactory();
		GMLIdManager idManager = DefaultGMLIdManager.getInstance();

		int cityObjectCount = 0; // 建物の数

		// measureCountCurrent runs from 0 to length-1 against measureCountAll for the progress
		// display.
		measureCountAll = shpRecordAlive.length;

		// 建物・土地1個ずつ処理
		for(int i1=0; i1<shpRecordAlive.length; i1++){
			measureCountCurrent = i1;

			// 線情報がないのなら次のレコードへ
			if( shpRecordAlive[i1].getShpPolylineAlive() == null ){
				continue;
			}

			// ポリゴン作成
			PolygonOutside[] polygonOutside = shpRecordAlive[i1].createPolygonOutside();
			// Records without polyline data or without a buildable outline produce no Building and
			// are not counted.
			if(polygonOutside == null){
				continue;
			}

			// More than one outside polygon means a multipart record. Each part is still processed
			// below and merged into the same Building.
			if(polygonOutside.length != 1){
				// とりあえず集合ポリゴンの検出のため出力
				Chk.wrt("CityGmlFromShp1Action::process06 polygonOutside.length = " + polygonOutside.length);
			}

			// ポリゴンをBL座標に変換
			PolygonOutsideUtil.transformXY2BL(polygonOutside, coordNumber1, landReport);

			// transformXY2BL, just above, returns nothing, so the polygons are converted in place.
			// From here on their X and Y arrays hold the converted coordinates. One Building is
			// made per record.
			Building building = new Building();

			// 屋根の高さ
			double zc1 = 0;
			if(isElevationUpperValue) {
				// 上面のZ値すべてを指定値にする
				zc1 = elevationUpperValue;
			}
			// getAttributeDouble reads this record's value. The field's existence was already
			// checked once per file in processShpFile.
			if(isElevationUpperField) {
				// フィールド値を各対象物の上面のZ値にする
				zc1 = shpRecordAlive[i1].getAttributeDouble(elevationUpperField);
			}

			// 床の高さ
			double zc2 = 0;
			if(isElevationLowerValue) {
				// 下面のZ値すべてを指定値にする
				zc2 = elevationLowerValue;
			}
			if(isElevationLowerField) {
				// フィールド値を各対象物の下面のZ値にする
				zc2 = shpRecordAlive[i1].getAttributeDouble(elevationLowerField);
			}

			// Any DimensionMismatchException from a roof, hole or floor polygon aborts the whole
			// build with -1, so nothing is written for this file.
			try{
				// すべてのポリゴンで建物を形作るようにする

				for(int ii=0; ii<polygonOutside.length; ii++){
				/*
				★　作成するポリゴン順

				LOD 0
					- 屋根
				LOD 1
					- 屋根
					- 壁（四角ポリゴンの連結）
					- 床
				*/
					final boolean isLodNumber0 = cityGmlFromShp1Dialog.isLodNumber0();
					// LOD 0 and LOD 1 are exclusive. When LOD 0 is selected only the roof edge is
					// built, and LOD 1 is checked only otherwise; with neither flag set the build
					// fails with -1.
					if(isLodNumber0) {
						// LOD 0 ポリゴンを生成

						// 屋根Polyline3d 屋根ポリゴン作成用に変換
						Polyline3d polyline3d = polygonOutside[ii].createPolyline3d();
						// The LOD 0 roof outline is reversed before use, while its inner rings
						// keep the order createInsidePolyline3d gives.
						polyline3d.reverse();

						int count = polyline3d.size();
						double[] xArr = polyline3d.getX();
						double[] yArr = polyline3d.getY();
						polyline3d.getZ();

						// 屋根をPolygonに変換
						int length1 = count * 3;
						// Each vertex takes three doubles, so a ring of 5 points fills 15 entries,
						// each triple being Y, X, then the roof height zc1.
						double posList[] = new double[length1];
						int count1 = 0;
						for(int j2=0; j2<count; j2++){
							posList[count1] = yArr[j2]; // 「Y」「X」の順であることに注意
							count1++;
							posList[count1] = xArr[j2]; // 「Y」「X」の順であることに注意
							count1++;
							posList[count1] = zc1;
							count1++;
						}
						// PositionListによる面ポリゴンの界設定(外面)
						Polygon polygon3D = gf.createLinearPolygon(posList, 3);

						// 内面のエントリーを付加して内面を設定
						{
							// Inner rings reuse xArr and yArr, since the outer arrays are no
							// longer needed once posList is filled.
							int insideSize = polygonOutside[ii].getInsideSize();
							if(insideSize > 0){
								// 内面があるときのみPolygonに内面の情報を登録する
								// 通常はあまり内面は来ないがCADデータでたま～にあるのでその時向けの対応

								for(int k1=0; k1<insideSize; k1++){
									LinearRing innerRing = new LinearRing();
									Polyline3d pInside = polygonOutside[ii].createInsidePolyline3d(k1);
									int countK = pInside.size();
									xArr = pInside.getX();
									yArr = pInside.getY();
									int length2 = countK * 3;
									double posList2[] = new double[length2];
									int count21 = 0;

									for(int k2=0; k2<countK; k2++){
										posList2[count21] = yArr[k2]; // 「Y」「X」の順であることに注意
										count21++;
										posList2[count21] = xArr[k2]; // 「Y」「X」の順であることに注意
										count21++;
										posList2[count21] = zc1;
										count21++;
									}

									// Hole vertices also get zc1, so every ring of the roof lies
									// in one horizontal plane.
									DirectPositionList dplInside = gf.createDirectPositionList(posList2, 3);
									innerRing.setPosList(dplInside);
									Interior interiorIn = new Interior(innerRing);

									// 内面のエントリー作成を追加
									polygon3D.addInterior(interiorIn);
								}
							}
						}

						// LoD0モデルのMultiSurfacePropertyを設定
						MultiSurface multiSurface = new MultiSurface(polygon3D); // Polygon3Dを設定
						// The LOD 0 result is a MultiSurface holding one polygon per part with the
						// roof Z on every vertex, holes included.
						MultiSurfaceProperty multiSurfaceProperty = new MultiSurfaceProperty(multiSurface);
						// For the second and later parts of a multipart record, the polygon is
						// added as another member of the existing MultiSurface instead of
						// replacing the roof edge.
						if(building.isSetLod0RoofEdge()) {
							building.getLod0RoofEdge().getMultiSurface().addSurfaceMember(new SurfaceProperty(polygon3D));
						}
						else {
							building.setLod0RoofEdge(multiSurfaceProperty);
						}

					}
					else
					if(cityGmlFromShp1Dialog.isLodNumber1()) {

						// LOD 1 の面のリスト
						List<SurfaceProperty> surfaceMembers = new ArrayList<>();

						{

							// LOD 1 生成 (1/6)
							// 屋根

							// 屋根Polyline3d
							Polyline3d polyline3d = polygonOutside[ii].createPolyline3d();

							// The LOD 1 roof keeps the outline in its given order, the opposite of
							// the floor below.
							int count = polyline3d.size();
							double[] xArr = polyline3d.getX();
							double[] yArr = polyline3d.getY();

							// 屋根をPolygonに変換
							int length1 = count * 3;
							double posListRoof[] = new double[length1];
							int count1 = 0;
							for(int j2=0; j2<count; j2++){
								posListRoof[count1] = yArr[j2]; // 「Y」「X」の順であることに注意
								count1++;
								posListRoof[count1] = xArr[j2]; // 「Y」「X」の順であることに注意
								count1++;
								posListRoof[count1] = zc1;
								count1++;
							}
							// PositionListによる面ポリゴンの界設定(外面)
							Polygon polygon3D = gf.createLinearPolygon(posListRoof, 3);

							// 内面のエントリーを付加して内面を設定
							{
								int insideSize = polygonOutside[ii].getInsideSize();
								if(insideSize > 0){
									// 内面があるときのみPolygonに内面の情報を登録する
									// 通常はあまり内面は来ないがCADデータでたま～にあるのでその時向けの対応

									for(int k1=0; k1<insideSize; k1++){
										LinearRing innerRing = new LinearRing();
										Polyline3d pInside = polygonOutside[ii].createInsidePolyline3d(k1);
										// Roof holes are reversed, so they run opposite to the
										// roof outline. The floor does the mirror image: it
										// reverses its outline but not its holes.
										pInside.reverse();
										int countK = pInside.size();
										xArr = pInside.getX();
										yArr = pInside.getY();
										int length2 = countK * 3;
										double posListFaceIn[] = new double[length2];
										int count21 = 0;

										for(int k2=0; k2<countK; k2++){
											posListFaceIn[count21] = yArr[k2]; // 「Y」「X」の順であることに注意
											count21++;
											posListFaceIn[count21] = xArr[k2]; // 「Y」「X」の順であることに注意
											count21++;
											posListFaceIn[count21] = zc1;
											count21++;
										}

										DirectPositionList dplInside = gf.createDirectPositionList(posListFaceIn, 3);
										innerRing.setPosList(dplInside);
										Interior interiorIn = new Interior(innerRing);

										// 内面のエントリー作成を追加
										polygon3D.addInterior(interiorIn);
									}
								}
							}


							// The roof polygon gets no gml:id here, unlike the walls and the
							// floor.
							SurfaceProperty surfaceMember = new SurfaceProperty();
	                        surfaceMember.setGeometry(polygon3D);
	                        surfaceMembers.add(surfaceMember);
						}

						{

							// LOD 1 生成 (2/6)
							// 屋根の外周の辺（四角ポリゴン）

							// 屋根Polyline3d 壁ポリゴン作成用
							Polyline3d polyline3d = polygonOutside[ii].createPolyline3d();

							int count = polyline3d.size();
							double[] xArr = polyline3d.getX();
							double[] yArr = polyline3d.getY();

					        // Walls pair each vertex with the next one, so n points give n-1
					        // quads. A ring of 5 points whose last point repeats the first gives 4
					        // walls, one per side.
					        for(int k1=0, k2=1; k2<count; k1++, k2++) {

								// Each wall is 4 vertices of 3 doubles. For an edge from x=10,y=0
								// to x=10,y=5 with floor 0 and roof 12 the list is (0,10,0),
								// (5,10,0), (5,10,12), (0,10,12): bottom start, bottom end, top
								// end, top start.
								int length1 = 12;
								double posList3D[] = new double[length1];
								int count1 = 0;

								// 下面の2点、上面の2点の順の組み

								posList3D[count1] = yArr[k1]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = xArr[k1]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = zc2;
								count1++;

								posList3D[count1] = yArr[k2]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = xArr[k2]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = zc2;
								count1++;

								posList3D[count1] = yArr[k2]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = xArr[k2]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = zc1;
								count1++;

								posList3D[count1] = yArr[k1]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = xArr[k1]; // 「Y」「X」の順であることに注意
								count1++;
								posList3D[count1] = zc1;
								count1++;

								try{
									Polygon polygon3D = gf.createLinearPolygon(posList3D, 3);
									// Each wall polygon gets a fresh UUID as its gml:id.
									polygon3D.setId(idManager.generateUUID()); // これで gml:idを設定

									// 壁の面をリストに格納
									SurfaceProperty surfaceMember = new SurfaceProperty();
			                        surfaceMember.setGeometry(polygon3D);
			                        surfaceMembers.add(surfaceMember);
								}
								catch(DimensionMismatchException e){
									e.printStackTrace();
									// This catch returns -1 at once instead of reaching the outer
									// catch; either way the whole file is dropped.
									return -1;
								}
					        }

					        // 内面のある場合、内面の壁を作成

							int insideSize = polygonOutside[ii].getInsideSize();
							if(insideSize > 0){
								// 内面があるときのみ内面の壁を作成する
								// 通常はあまり内面は来ないがCADデータでたま～にあるのでその時向けの対応

								LinearRing innerRing = new LinearRing();
								// Hole walls follow the reversed hole order, the same direction as
								// the roof holes, and use the same bottom, bottom, top, top vertex
								// order per edge.
								for(int k1=0; k1<insideSize; k1++){
									Polyline3d pInside = polygonOutside[ii].createInsidePolyline3d(k1);
									pInside.reverse();
									int countK = pInside.size();
									xArr = pInside.getX();
									yArr = pInside.getY();

									// 内面の各辺をポリゴンで作成。

									int count21 = 0; // 辺の始点
									int count22 = 1; // 辺の終点

									// count21 and count22 advance together, so a hole of countK
									// points gives countK-1 wall quads.
									while(count22 < countK){
										// 内面の1辺分のポリゴン

										int length1 = 12;
										double posList3D[] = new double[length1];
										int count1 = 0;

										// 内面の組み
										posList3D[count1] = yArr[count21]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = xArr[count21]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = zc2;
										count1++;

										posList3D[count1] = yArr[count22]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = xArr[count22]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = zc2;
										count1++;

										posList3D[count1] = yArr[count22]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = xArr[count22]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = zc1;
										count1++;

										posList3D[count1] = yArr[count21]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = xArr[count21]; // 「Y」「X」の順であることに注意
										count1++;
										posList3D[count1] = zc1;
										count1++;

										try{
											Polygon polygon3D = gf.createLinearPolygon(posList3D, 3);
											polygon3D.setId(idManager.generateUUID()); // これで gml:idを設定

											// 壁の面をリストに格納
											SurfaceProperty surfaceMember = new SurfaceProperty();
					                        surfaceMember.setGeometry(polygon3D);
					                        surfaceMembers.add(surfaceMember);

											// 次の組みへ
											count21++;
											// The indices advance only after the polygon is
											// stored; on an exception the method has already
											// returned.
											count22++;
										}
										catch(DimensionMismatchException e){
											e.printStackTrace();
											return -1;
										}
									}

								}
							}

						}

						{
							// LOD 1 生成 (5/6)
							// 床

							// 床のPolyline3d 向きを反転
							Polyline3d polyline3d = polygonOutside[ii].createPolyline3d();
							// The floor outline is reversed so the floor runs opposite to the
							// roof, and all of its vertices take the floor height zc2.
							polyline3d.reverse();

							int count = polyline3d.size();
							double[] xArr = polyline3d.getX();
							double[] yArr = polyline3d.getY();

							// 床をPolygonに変換
							int length1 = count * 3;
							double posListFloor[] = new double[length1];
							int count1 = 0;
							for(int j2=0; j2<count; j2++){
								posListFloor[count1] = yArr[j2]; // 「Y」「X」の順であることに注意
								count1++;
								posListFloor[count1] = xArr[j2]; // 「Y」「X」の順であることに注意
								count1++;
								posListFloor[count1] = zc2;
								count1++;
							}

							// PositionListによる面ポリゴンの界設定(外面)
							Polygon polygon3D = gf.createLinearPolygon(posListFloor, 3);

							// 内面のエントリーを付加して内面を設定
							{
								int insideSize = polygonOutside[ii].getInsideSize();
								if(insideSize > 0){
									// 内面があるときのみPolygonに内面の情報を登録する
									// 通常はあまり内面は来ないがCADデータでたま～にあるのでその時向けの対応

									for(int k1=0; k1<insideSize; k1++){
										LinearRing innerRing = new LinearRing();
										Polyline3d pInside = polygonOutside[ii].createInsidePolyline3d(k1);

										int countK = pInside.size();
										xArr = pInside.getX();
										yArr = pInside.getY();

										int length2 = countK * 3;
										double posListFloorInside[] = new double[length2];
										int count21 = 0;

										for(int k2=0; k2<countK; k2++){
											posListFloorInside[count21] = yArr[k2]; // 「Y」「X」の順であることに注意
											count21++;
											posListFloorInside[count21] = xArr[k2]; // 「Y」「X」の順であることに注意
											count21++;
											posListFloorInside[count21] = zc2;
											count21++;
										}

										// 配列のデータを内面のリングに設定
										DirectPositionList dplInside = gf.createDirectPositionList(posListFloorInside, 3);
										innerRing.setPosList(dplInside);
										Interior interiorIn = new Interior(innerRing);

										polygon3D.addInterior(interiorIn);
									}
								}
							}

							// The floor's gml:id is set after its holes are attached.
							polygon3D.setId(idManager.generateUUID()); // これで gml:idを設定

							SurfaceProperty surfaceMember = new SurfaceProperty();
	                        surfaceMember.setGeometry(polygon3D);
	                        surfaceMembers.add(surfaceMember);

						}

						{
							// LOD 1 生成 (6/6)
							// コンポジットサーフェース

							// surfaceMembersは、CompositeSurface.setSurfaceMember に渡す SurfaceProperty のリスト
			                CompositeSurface compositeSurface = new CompositeSurface();
			                // The member list holds the roof, outer walls, hole walls and floor in
			                // that order, and it becomes the Solid's exterior shell.
			                compositeSurface.setSurfaceMember(surfaceMembers);
			                SurfaceProperty surfaceProperty = new SurfaceProperty(compositeSurface);

			                // LoD1モデルのSolidを設定
			                Solid solid = new Solid();
			                solid.setExterior(surfaceProperty);
			                SolidProperty solidProperty = new SolidProperty(solid);

				        	// For a multipart record the later parts' faces are appended to the
				        	// first part's composite shell. The Building thus holds one Solid
				        	// whose shell contains all parts, and the Solid built just above is
				        	// used only for the first part.
				        	if(building.isSetLod1Solid()) {
				        		// 2つ目以降の部分の面は、最初の部分のSolidの外面に加える (CityGmlFromShp0Actionと同じ)
				        		Solid lod1Solid = (Solid)building.getLod1Solid().getSolid();
				        		((CompositeSurface)lod1Solid.getExterior().getSurface()).getSurfaceMember().addAll(surfaceMembers);
				        	}
				        	else {
				        		building.setLod1Solid(solidProperty);
				        	}

						}

					}
					else{
						// Reached when neither LOD flag is set, at the first record with a usable
						// outline, so the build fails and nothing is written.
						ErrorLog.println("CityGmlFromShp1Action::process06 unknown lod number");
						return -1;
					}

				} // 外面ループ[ii]の終わり

			}
			catch(DimensionMismatchException e){
				e.printStackTrace();
				return -1;
			}

			// A Building is still added when polygonOutside is empty; it then carries no geometry.
			cityModel.addCityObjectMember(new CityObjectMember(building));
			cityObjectCount++;

		} // end of for i1【建物・土地1個ずつ処理】

		// モデルの範囲は、加えた全部の建物の範囲
		if(cityObjectCount > 0) {
			// The envelope spans all added buildings and is set only when at least one exists, so
			// an empty model is written without boundedBy.
			cityModel.setBoundedBy(cityModel.calcBoundedBy(BoundingBoxOptions.defaults()));
		}

		// The count covers every record that reached this point, including any Building left
		// without geometry.
		return cityObjectCount;
	}

}
