/*
 * Checks CityGML buildings by comparing each building's bldg:measuredHeight attribute with the
 * vertical extent of its LOD1 or LOD2 solid, then reports the buildings that differ and can save
 * them as vertical line shapes in a shapefile. processDialog, or processDialogForBatch, sets up
 * the dialog that supplies every option. process00 then runs process01, process02, process03 and
 * process04: these resolve the input file or folder, loop over the GML files, and gather buildings
 * that have solids into DataSetBuilding objects. process10 runs process11 on each building and
 * then processSaveShp. process11 writes segment3dVertical on each mismatched building and
 * processSaveShp reads it, so the check must run before the save.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 建築物の属性高さと 立体の高さ が 異なる箇所を検査する。
 * */
public class CityGmlCheckBuilding3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the confirm dialog title in processDialog, as the batch dialog title, and passed to
	 * the base class as the menu name.
	 */
	private static final String MENU_NAME = "CityGMLのBuildingチェック"
    + "(建築物の高さ)";

	/** 建築物の属性の高さの要素名 */
	private static final String ELEMENT_NAME_BLDG_MEAURED_HEIGHT = "bldg:measuredHeight";

	private static final String FIELD_NAME_ID = "ID";

	/** 属性の高さと 立体の高さ の差の値 */
	private static final String FIELD_NAME_DIFFERENCE = "DIFFERENCE";

	/**
	 * Serves both as the DBF precision of the DIFFERENCE field and as the digit count given to
	 * Fmt.fmt, so the written text matches the declared field.
	 */
	private static final int DECIMAL_LENGTH_10 = 10;

	/**
	 * Created on first use and then reused, so the values entered in the dialog carry over between
	 * runs in a session.
	 */
	private CityGmlCheckBuilding3Dialog cityGmlCheckBuilding3Dialog;

	public CityGmlCheckBuilding3Action(boolean packFlag, final AppMediator appMediator) {
		super(MENU_NAME, packFlag, appMediator);
	}

	/**
	 * 読み込んだ建築物図形のデータを保持するためのクラス
	 */
	private class DataSetBuilding {

		private File fileOpenGml;

		private CityGmlBuilding cityGmlBuilding;

		private PolygonOutside[] polygonOutside;

		/**
		 * Stays null unless process11 finds a height difference at or above the threshold.
		 * processSaveShp writes only the buildings where it is non-null.
		 */
		Segment3d segment3dVertical = null;

		/**
		 * コンストラクタ
		 * @param fileOpenGml 建築物本体を読み込んだファイル。
		 * @param cityGmlBuilding 建築物
		 * @param polygonOutside 表示立体用
		 */
		DataSetBuilding(final File fileOpenGml,
				final CityGmlBuilding cityGmlBuilding,
				final PolygonOutside[] polygonOutside){
			this.fileOpenGml = fileOpenGml;
			this.cityGmlBuilding = cityGmlBuilding;
			this.polygonOutside = polygonOutside;

			hashCode();
		}

		/**
		 * 建築物本体を読み込んだファイルを得る。
		 */
		File getFileOpenGml(){
			return fileOpenGml;
		}

		/**
		 * Buildingを得る。
		 */
		CityGmlBuilding getCityGmlBuilding(){
			return cityGmlBuilding;
		}

		/**
		 * 表示立体を得る。
		 */
		PolygonOutside[] getPolygonOutside(){
			return polygonOutside;
		}
	} // DataSetBuilding

	/**
	 * Either the option flag or AppOpt is enough to set hasLicense to true; nothing here sets it
	 * to false.
	 */
	private void processCheckLicense(){

		if(OptOpt.option_kk_grp_jp_20201018()){
			hasLicense = true;
		}

		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを設定する。
	 *
	 * @return true のとき、処理する。
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a license the user must accept altered output. Declining cancels the whole run.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
			        "ライセンスが設定されていないので、"
			                + "出力の一部を改変します")) {
				// 本体処理しない
				return false;
			}
		}

		final String thisClassName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog. Later calls only re-initialize it.
		if (cityGmlCheckBuilding3Dialog == null) {
			cityGmlCheckBuilding3Dialog =
			    new CityGmlCheckBuilding3Dialog(
			            menuName, thisClassName, null,
			            appMediator);

			cityGmlCheckBuilding3Dialog.initialize();
			cityGmlCheckBuilding3Dialog.pack();

			cityGmlCheckBuilding3Dialog.setLocationToCenter(landFrame);
		} else {
			// セッション中はダイアログ表示内容を保持する
			cityGmlCheckBuilding3Dialog.initialize();
		}

		// 表示
		cityGmlCheckBuilding3Dialog.setVisible(true);

		// A cancelled dialog returns false, so the check does not run.
		if (!cityGmlCheckBuilding3Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Prepares the dialog without showing it. The batch directory goes to the constructor on first
	 * use, or to updateIni before initialize on later calls.
	 */
	public void processDialogForBatch(
	    final File fileCurrentDirectory,
	    final Reportable landReport){

		processCheckLicense();

		final String thisClassName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlCheckBuilding3Dialog == null) {
			cityGmlCheckBuilding3Dialog =
			    new CityGmlCheckBuilding3Dialog(
			            MENU_NAME,
			            thisClassName, fileCurrentDirectory,
			            appMediator);

			cityGmlCheckBuilding3Dialog.initialize();
			cityGmlCheckBuilding3Dialog.pack();

			cityGmlCheckBuilding3Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlCheckBuilding3Dialog.updateIni(
			        true, fileCurrentDirectory);

			cityGmlCheckBuilding3Dialog.initialize();
		}
	}

	/**
	 * Always returns true, even when process01 stops early because of missing input.
	 */
	@Override
	public boolean process00(
	    final CheckInfo confirmInfo,
	    final CheckInfo cautionInfo,
	    final Rect3d mapExtent) {

		// 処理
		process01(confirmInfo, cautionInfo, mapExtent);

		// 処理があるとき true または、関係ないとき true
		return true;
	}

	private void process01(
	    final CheckInfo confirmInfo,
	    final CheckInfo cautionInfo,
	    final Rect3d mapExtent){

		if(!hasLicense){
			landReport.report(Reportable.WARNING,
			        menuName + " - ライセンスが設定されていません");
		}

		this.process02(confirmInfo, cautionInfo, mapExtent);

	}

	private void process02(
          final CheckInfo confirmInfo,
          final CheckInfo cautionInfo,
          final Rect3d mapExtent)
	 {

		// The dialog settings are written to the report before any file is read.
		cityGmlCheckBuilding3Dialog.processReport(landReport);

		// shpの保存
		File fileOpenShpEx = null;
		final String pathnameOpenShpEx = cityGmlCheckBuilding3Dialog.getSaveShp();
		// An empty or missing output folder only disables shapefile saving. A missing folder
		// produces a warning, and the height check still runs.
		if(pathnameOpenShpEx != null && 0 < pathnameOpenShpEx.length() ){
			fileOpenShpEx = new File(pathnameOpenShpEx);
			if(!fileOpenShpEx.exists()){
				landReport.report(Reportable.WARNING,
						fileOpenShpEx.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				fileOpenShpEx = null;
			}
		}

		// In file mode, problems are shown as warning dialogs. In folder mode, an empty path
		// returns silently and a missing folder goes to the report.
		if(cityGmlCheckBuilding3Dialog.isFileOrFolderFile()){
			// ファイル選択のとき

			// 入力ファイル1
			final String pathnameOpenGml = cityGmlCheckBuilding3Dialog.getOpenGml();
			if(pathnameOpenGml == null || pathnameOpenGml.length() == 0){
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			final File fileOpenGml = new File(pathnameOpenGml);
			if(!fileOpenGml.exists()){
				appMediator.showWarningDialog("ファイル[" + pathnameOpenGml + "]がありません");
				return;
			}
			if(!fileOpenGml.isFile()){
				appMediator.showWarningDialog("ファイル[" + pathnameOpenGml + "]はファイルではありません");
				return;
			}

			// Progress text for a single file. process03 overwrites it with the "1 / 1 name" form.
			this.measureString0 = fileOpenGml.getName();

			final File[] fileGmlsLayer0 = new File[1];
			fileGmlsLayer0[0] = fileOpenGml;

			process03(fileGmlsLayer0, fileOpenShpEx, confirmInfo, cautionInfo, mapExtent);

		} else {
			// フォルダ選択のとき

			// 入力フォルダ
			final String pathnameOpenGml = cityGmlCheckBuilding3Dialog.getOpenGml();
			if(pathnameOpenGml == null || pathnameOpenGml.length() == 0){
				return;
			}
			final File folderOpenGml = new File(pathnameOpenGml);
			if(!folderOpenGml.exists()){
				landReport.report(Reportable.WARNING, folderOpenGml.getAbsolutePath() + "がありません");
				return;
			}

			// gmlファイルの列挙
			final File[] openFiles = GMLFileUtil.listupGmlFiles(
			        folderOpenGml, landReport);

			if(openFiles == null){
				return;
			}

			process03(openFiles, fileOpenShpEx, confirmInfo, cautionInfo, mapExtent);
		}
	}

	private void process03(
	        final File[] openFiles,
	        final File fileOpenShpEx,
	        final CheckInfo confirmInfo,
	        final CheckInfo cautionInfo,
	        final Rect3d mapExtent){

		// measureCountAll, measureCountCurrent and measureString0 are progress fields that belong
		// to the base class; the current index counts from 0.
		this.measureCountAll = openFiles.length;

		for (int ifile = 0; ifile < openFiles.length; ifile++) {
			this.measureCountCurrent = ifile;
			this.measureString0 = (ifile + 1) + " / " + openFiles.length + " " + openFiles[ifile].getName();

			process04(openFiles[ifile], fileOpenShpEx, confirmInfo, cautionInfo, mapExtent);
		}
	}

	private void process04(
          final File fileOpenGml,
          final File fileOpenShpEx,
          final CheckInfo confirmInfo,
          final CheckInfo cautionInfo,
          final Rect3d mapExtent)
	 {

		final int coordSystemNumber = cityGmlCheckBuilding3Dialog.getCoordSystemNumber();

		final boolean isLod1Whole = cityGmlCheckBuilding3Dialog.isTargetLod1Whole();
		final boolean isLod2Whole = cityGmlCheckBuilding3Dialog.isTargetLod2Whole();

		final String filter = null;
		final String[] elementNames;
		// If both LOD flags are set, LOD1 wins, and only one solid element name is ever used.
		if(isLod1Whole){
			elementNames = new String[1];
			elementNames[0] = "lod1Solid";
		} else if(isLod2Whole){
			elementNames = new String[1];
			elementNames[0] = "lod2Solid";
		} else {
			ErrorLog.println("CityGmlCheckBuilding3Action::process03 not yet elementName");
			return;
		}

		landReport.report(Reportable.REPORT, "参照する要素...");
		for (int iName = 0; iName < elementNames.length; iName++) {
			landReport.report(Reportable.REPORT, " " + elementNames[iName]);
		}

		// The file is parsed with the coordinate system number from the dialog. A null result
		// means the file could not be used, and the file is skipped.
		final CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(
		            fileOpenGml,
		            coordSystemNumber,
		            landReport);

		if (cityGmlFile == null) {
			return;
		}

		final CityGmlBuilding[] cityGmlBuildings = cityGmlFile.getCityGmlBuilding();
		if(cityGmlBuildings == null){
			return;
		}

		final ArrayList list = new ArrayList(cityGmlBuildings.length);
		for(int i=0; i<cityGmlBuildings.length; i++){

			// ソリッド
			final PolygonOutside[] polygonOutside = cityGmlFile.getPolygonOutsideBuilding(
					cityGmlBuildings[i],
					elementNames,
					filter,
					null);

			// Buildings without a matching solid are left out of the list but still counted in the
			// total reported below.
			if(polygonOutside == null){
				// 候補なし
			} else {
				final DataSetBuilding dataSetBuilding = new DataSetBuilding(
						fileOpenGml,
						cityGmlBuildings[i],
						polygonOutside);
				list.add(dataSetBuilding);

				// 領域の拡大
				mapExtent.expand(PolygonOutsideUtil.getRect3d(polygonOutside));
			}
		}

		landReport.report(Reportable.REPORT, "要素Buildingの総数 = " + Fmt.insertComma(cityGmlBuildings.length));

		// The warning names elementNames[0], which is the single LOD element chosen above.
		if(list.isEmpty()){
			landReport.report(Reportable.WARNING, "参照したgmlにBuildingに" + elementNames[0] + "が含まれていません");
			return;
		}

		this.appMediator.showReportLastRow();

		// The raw ArrayList is copied into a typed array for process10.
		final Object[] objs = list.toArray();

		final DataSetBuilding[] dataSetBuilding = new DataSetBuilding[objs.length];

		System.arraycopy(objs, 0, dataSetBuilding, 0, objs.length);

		this.process10(fileOpenGml, dataSetBuilding,
		    fileOpenShpEx, confirmInfo, cautionInfo);
	}

	/**
	 *
	 * @param dataSetBuilding gmlファイルを読み込んだ建築物のデータの集合
	 */
	private void process10(
          final File fileOpenGml,
          final DataSetBuilding[] dataSetBuilding,
          final File fileOpenShpEx,
          final CheckInfo confirmInfo,
          final CheckInfo cautionInfo
          ){

		// 高さの差の閾値
		final double elevationDifference = cityGmlCheckBuilding3Dialog.getElevationDifference();

		boolean isDataShow = false;
		int countCompared = 0;
		// process11 returns true for every building it could measure, whether or not the
		// difference was flagged. So countCompared excludes only buildings with no usable height
		// or Z range.
		for(int i=0; i<dataSetBuilding.length; i++){
			if(process11(
					dataSetBuilding[i],
					// 高さの差の閾値
					elevationDifference,
					confirmInfo, cautionInfo)){
				isDataShow = true;
				countCompared++;
			}
		}

		landReport.report(Reportable.REPORT,
				"比較したBuildingの数 = " + Fmt.insertComma(countCompared));

		// Nothing is saved when no building could be compared or when no output folder survived
		// process02.
		if(!isDataShow){
			return;
		}

		if(fileOpenShpEx == null){
			return;
		}

		// シェープファイルの保存
		this.processSaveShp(fileOpenGml, dataSetBuilding, fileOpenShpEx);
	}

	/**
	 * 属性の高さと、立体の高さを比較し、図形を表示する。
	 *
	 * @param distanceThreshold 高さの差の閾値
	 *
	 * @return true 比較したとき
	 */
	private boolean process11(
            final DataSetBuilding dataSetBuilding,
            // 高さの差の閾値
            final double distanceThreshold,
            final CheckInfo confirmInfo,
            final CheckInfo cautionInfo) {

		boolean isDataShow = false;

		final CityGmlBuilding cityGmlBuilding = dataSetBuilding.getCityGmlBuilding();

		// 属性の高さ: bldg:measuredHeight
		final String stringHeight = cityGmlBuilding.getElementText(ELEMENT_NAME_BLDG_MEAURED_HEIGHT);

		// Buildings without a measuredHeight are skipped silently, but a non-numeric value is
		// reported.
		if(stringHeight == null || stringHeight.length() == 0){
			// 高さの文字列がないとき
			return isDataShow;
		}

		Chk.wrt("CityGmlCheckBuilding3Action::process11 A"
				+ " stringHeight=[" + stringHeight + "]");

		if(!StringUtil.isNumber(stringHeight)){
			landReport.report(Reportable.WARNING,
					ELEMENT_NAME_BLDG_MEAURED_HEIGHT + "の文字列「" + stringHeight + "」は数値ではありません");

			return isDataShow;
		}

		final double heightAttribute = StringUtil.parseDouble(stringHeight);

		// Every polygon is given the same rect3d, and the building height below is taken from its
		// Z range once all polygons are done.
		final Rect3d rect3d = new Rect3d();

		final PolygonOutside[] polygons = dataSetBuilding.getPolygonOutside();
		for(int i=0; i<polygons.length; i++){
			polygons[i].getRect3d(rect3d);
		}

		if(!rect3d.isValidZ()){
			ErrorLog.println("CityGmlCheckBuilding3Action::process11 rect3d is not valid");
			return isDataShow;
		}

		// For example, with minZ 10 and maxZ 35, heightPoly is 25.
		final double heightPoly = rect3d.maxZ - rect3d.minZ;

		Chk.wrt("CityGmlCheckBuilding3Action::process11 B"
				+ " heightPoly = " + heightPoly);

		// A positive value means the solid is taller than the attribute. With heightPoly 25 and
		// measuredHeight 20, heightDiff is 5. With measuredHeight 30, it is -5.
		final double heightDiff = heightPoly - heightAttribute;
		Chk.wrt("CityGmlCheckBuilding3Action::process11 C"
				+ " heightDiff = " + heightDiff);

		// The test is strict, so a difference exactly equal to the threshold is flagged. With
		// threshold 1, a heightDiff of 5 is flagged and 0.4 is not.
		if(Math.abs(heightDiff) < distanceThreshold){
			isDataShow = true;
			return isDataShow;
		}

		// The marker is placed at the centre of the XY bounding box, not on a polygon vertex.
		final double cntX = (rect3d.minX + rect3d.maxX)/2.0;
		final double cntY = (rect3d.minY + rect3d.maxY)/2.0;

		// Runs from the attribute top (minZ + measuredHeight) to the solid top. In the example
		// above it goes from Z 30 to Z 35. processSaveShp later takes termZ - initZ from this
		// segment, which gives back heightDiff.
		dataSetBuilding.segment3dVertical = new Segment3d(
		        cntX, cntY, rect3d.minZ + heightAttribute,
		        cntX, cntY, rect3d.maxZ);

		{
			final String gmlid = cityGmlBuilding.getGmlId();

			// ポリライン
			final Polyline3d polyline3d = new Polyline3d(2);
			// The displayed line spans the full solid height. The annotation point sits at the
			// attribute height.
			polyline3d.add(cntX, cntY, rect3d.maxZ);
			polyline3d.add(cntX, cntY, rect3d.minZ);

			// 注釈位置
			final Point3d point3d = new Point3d(
			        cntX, cntY,
					rect3d.minZ + heightAttribute);

			final String info =
			    "建築物の高さの差"
			            + " "
			            + dataSetBuilding.getFileOpenGml().getName();

			String infoId = info;

			// Without a license, the gml:id is hidden as *** in the confirm text.
			if (hasLicense) {
				infoId     += " ID=" + gmlid;
			} else {
				infoId     += " ID=***";
			}

			final String record = infoId
			        + " 高さの差="
			        + heightDiff;

			// Each flagged building takes the next number in the counter shared with the base
			// class.
			++consecutiveConfirm;

			// Flagged buildings are added to cautionInfo; confirmInfo is not used here.
			cautionInfo.addInfo(consecutiveConfirm,
			        record,
			        polyline3d,
			        point3d,
			        polyline3d,
			        hasLicense);

		}

		isDataShow = true;
		return isDataShow;
	}

	/**
	 * process11() の後に実行する
	 */
	private void processSaveShp(
	        final File fileOpenGml,
		    final DataSetBuilding[] dataSetBuilding,
		    final File fileOpenShpEx){

		// The save is skipped entirely when no building got a segment in process11.
		final boolean isCreateData;
		{
			boolean tmpIsCreateData = false;
			for(int i=0; i<dataSetBuilding.length; i++){
				if(dataSetBuilding[i].segment3dVertical != null){
					tmpIsCreateData = true;
					break;
				}
			}
			isCreateData = tmpIsCreateData;
		}

		if(!isCreateData){
			return;
		}

		// ファイル名から拡張子を削除
		final String fileNameOpenBody = StringUtil.getBodyName(fileOpenGml.getName());

		// The shapefile is named after the input GML, so "a.gml" becomes "a.shp" in the output
		// folder. In folder mode, each GML file gets its own shapefile.
		final File fileSaveShp = new File(fileOpenShpEx, fileNameOpenBody + ".shp");

		// 座標系番号
		final int coordSystemNumber = cityGmlCheckBuilding3Dialog.getCoordSystemNumber();

		// The bl flag controls the conversion to latitude and longitude below. The xy flag chooses
		// which PRJ file is written.
		final boolean saveXyOrBl_bl = cityGmlCheckBuilding3Dialog.isSaveXyOrBl_bl();
		final boolean saveXyOrBl_xy = cityGmlCheckBuilding3Dialog.isSaveXyOrBl_xy();

		final boolean saveOnly2DOr3D;
		{
			// Only the 2D flag decides the shape type; when it is false, the 3D type is used.
			final boolean save2D = cityGmlCheckBuilding3Dialog.isSave2DOr3D_2D();
			cityGmlCheckBuilding3Dialog.isSave2DOr3D_3D();
			saveOnly2DOr3D = save2D;
		}

		// ID値の最大の文字数
		int digitIdMax = 1;
		{
			// The ID field width is the longest gml:id length, with a minimum of 1. For IDs "b1"
			// and "bld_10", the width is 6. Null IDs are ignored.
			for(int i=0; i<dataSetBuilding.length; i++){
				final CityGmlBuilding cityGmlBuilding = dataSetBuilding[i].getCityGmlBuilding();
				final String id = cityGmlBuilding.getGmlId();
				if(id != null){
					final int digit = id.length();
					if(digit > digitIdMax){
						digitIdMax = digit;
					}
				}
			}
		}

		// Two attribute fields are declared: a character ID field and a numeric DIFFERENCE field.
		final String[] fieldName = new String[2];
		final char[] fieldType = new char[2];
		final int[] fieldSize = new int[2];
		final int[] fieldPrecision = new int[2];
		final int[] fieldM1 = null;
		final int[] fieldM2 = null;

		int iField = 0;

		fieldName[iField] = FIELD_NAME_ID;
		// 文字列型
		fieldType[iField] = 'C';
		fieldSize[iField] = digitIdMax;
		iField++;

		// ----------------=
		// 属性高さと立体の高低差
		// ----------------=
		fieldName[iField] = FIELD_NAME_DIFFERENCE;

		// 数値型
		fieldType[iField] = 'N';
		// A width of 13 with 10 decimals leaves two characters for the integer part and the
		// decimal point.
		fieldSize[iField] = 13;
		fieldPrecision[iField] = DECIMAL_LENGTH_10;

		// SHPDataの生成
		final SHPData shpData = new SHPData(
		            (
		            		saveOnly2DOr3D ?
		                3 :
		                // 3D ポリライン PolylineZ
		                13),
		            fileSaveShp.getName(),
		            fileSaveShp.getAbsolutePath(),
		            fieldName,
		            fieldType,
		            fieldSize,
		            fieldPrecision,
		            fieldM1,
		            fieldM2,
		            landReport);

		// The shape data is switched to editable before the records are added below.
		shpData.setEditable();

		for(int k=0; k<dataSetBuilding.length; k++){

			// Only buildings flagged by process11 produce records.
			final Segment3d segment = dataSetBuilding[k].segment3dVertical;

			if(segment == null){
				continue;
			}

			final CityGmlBuilding cityGmlBuilding = dataSetBuilding[k].getCityGmlBuilding();

			final String gmlid = cityGmlBuilding.getGmlId();

			final SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeString(FIELD_NAME_ID, gmlid);

			// The shapefile stores the absolute difference, so a solid 5 lower than the attribute
			// is written as 5, not -5.
			final double difference = segment.termZ - segment.initZ;

			final String stringDifference = Fmt.fmt(Math.abs(difference), DECIMAL_LENGTH_10);

			shpRecord.setAttributeString(FIELD_NAME_DIFFERENCE, stringDifference);

			// ポリライン
			final Polyline3d polyline = segment.createPolyline3d();

			// 世界測地系(ITRF)緯度経度=JGD2011 に変換
			if(saveXyOrBl_bl) {
				// The conversion runs on a new polyline from the segment, after the attribute
				// values are set.
				polyline.transformToBL(coordSystemNumber);
			}

			final SHPPolyline shpPolyline = new SHPPolyline(polyline, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);

			shpData.addRecord(shpRecord);
		}

		// earthShape holds the count of live records and is also printed as the record count in
		// the write message.
		final int earthShape = shpData.getRecordCountAlive();

		if(earthShape > 0) {
			// Without a license, the writer is asked to print asterisks.
			final boolean isPrintAsterisk = !hasLicense;

			if (SHPWriteUtil.writeShpFile(shpData, fileSaveShp, landReport,
					"レコード数=" + Fmt.insertComma(earthShape), isPrintAsterisk)) {
				// The PRJ is written only after a successful write. The xy mode uses the plane
				// coordinate system number; otherwise the JGD2011 latitude and longitude
				// definition is used.
				if (saveXyOrBl_xy) {
					PRJWriter.writePrjFile(
					        fileSaveShp.getAbsolutePath(), coordSystemNumber, landReport);
				} else {
					PRJWriter.writePrjFileJgd2011(
					        fileSaveShp.getAbsolutePath(), landReport);
				}
			}
		}
	}


} // CityGmlCheckBuilding3Action
