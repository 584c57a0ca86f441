/*
 * Adds per-polygon elevation statistics taken from LAS point clouds to polygon shapefiles as new
 * numeric attribute fields. processDialog collects the settings, then process00 through process05
 * narrow them step by step: field names are checked, LAS files are listed, one shapefile or every
 * .shp in a folder is chosen, each is read, fields are appended, and the LAS files that overlap
 * its extent are read. Each LAS point reaches processLasPoint through the LASContainer callback,
 * which finds the containing polygons and adds the z value to a DataSet attached to each record.
 * The instance fields mayBeBl_private, isIncludeOnTrue_privte and polygonChecker_private carry
 * state from process04 and process05 into that callback, so they must be set before any LAS file
 * is read. After all LAS files, the totals are written into the attributes, the shapefile is saved
 * and its .prj is copied.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
* シェープにフィールドを追加(LAS)
*/
public class SHPAddField02Action extends WelraTroAction
 implements LASContainer
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "シェープにフィールドを追加(LAS)";

	/**
	 * Created on the first processDialog call and reused; process02 onward read every setting from
	 * it, so processing assumes processDialog has returned true first.
	 */
	private SHPAddField02Dialog shpAddField02Dialog;

	/**
	 * Maximum byte length of a field name, and also the width given to every appended numeric
	 * field.
	 */
	private static final int FIELD_LENGTH_10 = 10;
	/**
	 * Decimal places: 0 for the point count field, 3 for the elevation fields and for the
	 * formatted values written into them.
	 */
	private static final int DECIMAL_PLACE_0 = 0;
	private static final int DECIMAL_PLACE_3 = 3;

// ---- 複数メソッドで利用 ---->> メソッドを跨ぐ時は、インスタンス変数経由でデータを受け渡し
	private boolean mayBeBl_private;
	/**
	 * Copied from the dialog in process05 before LAS reading, so processLasPoint does not query
	 * the dialog for every point; mayBeBl_private above is set per shapefile in process04.
	 */
	private boolean isIncludeOnTrue_privte;
	/**
	 * Built in process05 for the current shapefile and cleared in finally blocks there and in
	 * process01; processLasPoint dereferences it, so LAS points must only arrive while it is set.
	 */
	private PolygonChecker polygonChecker_private = null;
// ----<<

	/**
	* @param hasLicense_val ライセンス有無
	* @param appMediator_val AppMediator
	*/
	public SHPAddField02Action(
		boolean hasLicense_val,
		AppMediator appMediator_val)
	{
		super(MENU_NAME, appMediator_val);
		// Starting license flag; processDialog may later raise it to true but never lowers it.
		hasLicense = hasLicense_val;
	}//end of SHPAddField02Action(boolean,AppMediator)

	/**
	* 各アクションクラス固有のダイアログを処理します。
	* @return false=中止
	*/
	public boolean processDialog()
	{
		// 毎回、チェック
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		if(!hasLicense){
			// Without a license the user may still continue after confirming; hasLicense stays
			// false and process04 then passes limited=true to the writer.
			boolean ret = appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません");
			if(!ret){
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls just re-initialize it, so
		// it keeps its window position.
		if(shpAddField02Dialog == null){
			shpAddField02Dialog = new SHPAddField02Dialog(
				MENU_NAME,
				appMediator);
			shpAddField02Dialog.initialize();
			shpAddField02Dialog.pack();
			shpAddField02Dialog.setLocationToCenter(landFrame);
		}else{
			shpAddField02Dialog.initialize();
		}
		shpAddField02Dialog.setVisible(true);

		if(!shpAddField02Dialog.isOK()){
			return false;
		}
		return true;
	}//end of processDialog()

	/**
	* 実処理をします。
	* @param info_val CheckInfo
	* @param info2_val CheckInfo
	* @param checkArea_val チェック領域
	* @return 常にtrue
	*/
	public boolean process00(
		CheckInfo info_val,
		CheckInfo info2_val,
		Rect3d checkArea_val)
	{
		// Always returns true; cancellations and input problems are reported to landReport instead
		// of through the return value.
		process01(info_val,info2_val,checkArea_val);
		return true;
	}//end of process00(CheckInfo,CheckInfo,Rect3d)

	public void process01(
		CheckInfo info_val,
		CheckInfo info2_val,
		Rect3d checkArea_val)
	{
		try{
			// The finally clears the checker even when process02 throws, so a later run never sees
			// a checker left over from an earlier shapefile.
			process02(info_val,info2_val,checkArea_val);
		}finally{
			polygonChecker_private = null;
		}
	}//end of process01()

	public void process02(
		CheckInfo info_val,
		CheckInfo info2_val,
		Rect3d checkArea_val)
	{
		// Logs both inclusion choices; only isIncludeOnTrue is used later, copied into
		// isIncludeOnTrue_privte.
		landReport.report(
			Reportable.REPORT,
			"ポリゴンの内側のみ = " + shpAddField02Dialog.isIncludeOnFalse());
		landReport.report(
			Reportable.REPORT,
			"ポリゴンの線上も対象 = " + shpAddField02Dialog.isIncludeOnTrue());

		// Each of the five statistics follows the same pattern: a null name means the field is not
		// wanted, and a selected field with an empty name or a name over FIELD_LENGTH_10 bytes
		// aborts the whole run before any file is touched.
		String fieldNamePointCount = null;
		if(shpAddField02Dialog.isAddPointCount()){
			fieldNamePointCount = shpAddField02Dialog.getFieldNamePointCount();
			if(fieldNamePointCount == null || fieldNamePointCount.length()==0){
				landReport.report(
					Reportable.WARNING,
					"ダイアログでポイント数のフィールド名が指定されていません");
				return;
			}
			// Length is counted in bytes of the platform default charset, not characters: a
			// five-kanji name is 15 bytes in UTF-8 and rejected, but 10 bytes in Shift_JIS and
			// accepted.
			byte[] fieldNamePointCount_bytes = fieldNamePointCount.getBytes();
			if(fieldNamePointCount_bytes.length > FIELD_LENGTH_10){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで指定されたフィールド名=「" + fieldNamePointCount
					+ "」のバイト数=" + fieldNamePointCount_bytes.length
					+ "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}

		String fieldNameAverageHeight = null;
		if(shpAddField02Dialog.isAddAverageElevation()){
			fieldNameAverageHeight = shpAddField02Dialog.getFieldNameAverageElevation();
			if(fieldNameAverageHeight == null || fieldNameAverageHeight.length()==0){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで平均値のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameAverageHeight_bytes = fieldNameAverageHeight.getBytes();
			if(fieldNameAverageHeight_bytes.length > FIELD_LENGTH_10){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで指定されたフィールド名=「" + fieldNameAverageHeight
					+ "」のバイト数=" + fieldNameAverageHeight_bytes.length
					+ "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}

		String fieldNameMaxHeight = null;
		if(shpAddField02Dialog.isAddMaxElevation()){
			fieldNameMaxHeight = shpAddField02Dialog.getFieldNameMaxElevation();
			if(fieldNameMaxHeight == null || fieldNameMaxHeight.length()==0){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで最高値のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameMaxHeight_bytes = fieldNameMaxHeight.getBytes();
			if(fieldNameMaxHeight_bytes.length > FIELD_LENGTH_10){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで指定されたフィールド名=「" + fieldNameMaxHeight
					+ "」のバイト数=" + fieldNameMaxHeight_bytes.length
					+ "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}

		String fieldNameMinHeight = null;
		if(shpAddField02Dialog.isAddMinElevation()){
			fieldNameMinHeight = shpAddField02Dialog.getFieldNameMinElevation();
			if(fieldNameMinHeight == null || fieldNameMinHeight.length()==0){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで最低値のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameMinHeight_bytes = fieldNameMinHeight.getBytes();
			if(fieldNameMinHeight_bytes.length > FIELD_LENGTH_10){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで指定されたフィールド名=「" + fieldNameMinHeight
					+ "」のバイト数=" + fieldNameMinHeight_bytes.length
					+ "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}

		String fieldNameDiffElevation = null;
		if(shpAddField02Dialog.isAddDiffElevation()){
			fieldNameDiffElevation = shpAddField02Dialog.getFieldNameDiffElevation();
			if(fieldNameDiffElevation == null || fieldNameDiffElevation.length()==0){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで高低差のフィールド名が指定されていません");
				return;
			}
			byte[] fieldNameDiffElevation_bytes = fieldNameDiffElevation.getBytes();
			if(fieldNameDiffElevation_bytes.length > FIELD_LENGTH_10){
				landReport.report(
					Reportable.WARNING,
					"ダイアログで指定されたフィールド名=「" + fieldNameDiffElevation
					+ "」のバイト数=" + fieldNameDiffElevation_bytes.length
					+ "は" + FIELD_LENGTH_10 + "バイトをこえています");
				return;
			}
		}

		String openLas = shpAddField02Dialog.getOpenLas();
		if(openLas == null || openLas.length()==0){
			landReport.report(
				Reportable.WARNING,
				"ダイアログでLASのフォルダが指定されていません");
			return;
		}
		// A null result ends the run; the listing utility receives landReport for its own
		// messages.
		File[] lasFiles = LASFileUtil.listupLasFiles(
			new File(openLas),
			landReport);
		if(lasFiles == null){
			return;
		}

		// Only fields whose name is non-null at this point are appended and filled later.
		process03(
			fieldNamePointCount,
			fieldNameAverageHeight,
			fieldNameMaxHeight,
			fieldNameMinHeight,
			fieldNameDiffElevation,
			lasFiles,
			info_val,
			info2_val,
			checkArea_val);
	}//end of process02(CheckInfo,CheckInfo,Rect3d)

	public void process03(
		String fieldNamePointCount_val,
		String fieldNameAverageHeight_val,
		String fieldNameMaxHeight_val,
		String fieldNameMinHeight_val,
		String fieldNameDiffElevation_val,
		File[] lasFiles_val,
		CheckInfo info_val,
		CheckInfo info2_val,
		Rect3d checkArea_val)
	{
		// Folder mode processes every .shp file in the input folder; file mode processes the
		// single named file.
		if(!shpAddField02Dialog.isFileOrFolderFile()){
			String openShp = shpAddField02Dialog.getOpenShp();
			if(openShp == null || openShp.length()==0){
				landReport.report(
					Reportable.WARNING,
					"入力フォルダが指定されていません");
				return;
			}
			File shpFolder = new File(openShp);
			if(!shpFolder.exists()) {
				landReport.report(
					Reportable.WARNING,
					"フォルダ[" + openShp + "]がありません");
				return;
			}
			if(!shpFolder.isDirectory()){
				landReport.report(
					Reportable.WARNING,
					"フォルダ[" + openShp + "]はフォルダではありません");
				return;
			}
			File[] children = shpFolder.listFiles();
			// listFiles returns null when the folder cannot be listed, which is handled the same
			// as an empty folder.
			if(children == null || children.length == 0){
				landReport.report(
					Reportable.WARNING,
					"フォルダ[" + openShp + "]にファイルがありません");
				return;
			}
			// 入力フォルダ
			landReport.report(
				Reportable.REPORT,
				"入力フォルダ " + shpFolder.getAbsolutePath());
			ArrayList list = new ArrayList(children.length);
			for(int i=0;i<children.length;i++){
				// Only the extension is checked; the other shapefile member files are left to the
				// reader.
				boolean ss = StringUtil.isSameExtension(
					children[i].getName(),
					"shp");
				if(ss){
					list.add(children[i]);
				}
			}
			if(list.isEmpty()){
				landReport.report(
					Reportable.WARNING,
					"フォルダ[" + openShp + "]には拡張子「.shp」のファイルがありません");
				return;
			}
			// Copies the raw list into a typed File array for the loop below.
			Object[] objects = list.toArray();
			File[] shpFiles = new File[objects.length];
			System.arraycopy(
				objects,
				0,
				shpFiles,
				0,
				objects.length);

			// 出力フォルダ
			File outFolder = null;
			String saveShp = shpAddField02Dialog.getSaveShp();
			if(saveShp != null && saveShp.length() > 0){
				outFolder = new File(saveShp);
				if(!outFolder.exists()){
					appMediator.showWarningDialog(
						"SHP出力のフォルダ[" + outFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}
			// Catches both an empty output setting and an absent one, reporting through a dialog
			// rather than landReport.
			if(outFolder == null){
				appMediator.showWarningDialog(
					"SHP出力のフォルダが指定されていません");
				return;
			}
			// Each output keeps its input file name inside outFolder; cancellation is checked
			// before each shapefile, and a cancel during process05 stops that file without saving
			// it.
			for(int i=0;i<shpFiles.length;i++){
				if(measureCanceled){
					break;
				}
				File output = new File(outFolder,shpFiles[i].getName());
				process04(
					fieldNamePointCount_val,
					fieldNameAverageHeight_val,
					fieldNameMaxHeight_val,
					fieldNameMinHeight_val,
					fieldNameDiffElevation_val,
					shpFiles[i],
					lasFiles_val,
					output,
					info_val,
					info2_val,
					checkArea_val);
			}
			if(measureCanceled ){
				return;
			}
		}else{
			// シェープファイル
			String openShp = shpAddField02Dialog.getOpenShp();
			if(openShp == null || openShp.length()==0){
				landReport.report(
					Reportable.WARNING,
					"入力ファイルが指定されていません");
				return;
			}
			File shpFile = new File(openShp);
			if(!shpFile.exists()) {
				landReport.report(
					Reportable.WARNING,
					"ファイル[" + openShp + "]がありません");
				return;
			}
			if(!shpFile.isFile()){
				landReport.report(
					Reportable.WARNING,
					"ファイル[" + openShp + "]はファイルではありません");
				return;
			}
			// 入力ファイル
			landReport.report(
				Reportable.REPORT,
				"入力ファイル " + shpFile.getAbsolutePath());

			// 出力ファイル
			File outFile = null;
			String saveShp = shpAddField02Dialog.getSaveShp();
			if(saveShp != null && saveShp.length() > 0){
				// A missing .shp extension is appended, so "out" becomes "out.shp".
				if(!StringUtil.isSameExtension(
					saveShp,
					"shp")){
					saveShp += ".shp";
				}
				outFile = new File(saveShp);
			}
			process04(
				fieldNamePointCount_val,
				fieldNameAverageHeight_val,
				fieldNameMaxHeight_val,
				fieldNameMinHeight_val,
				fieldNameDiffElevation_val,
				shpFile,
				lasFiles_val,
				outFile,
				info_val,
				info2_val,
				checkArea_val);
		}
	}//end of process03()

	private void process04(
		String fieldNamePointCount_val,
		String fieldNameAverageHeight_val,
		String fieldNameMaxHeight_val,
		String fieldNameMinHeight_val,
		String fieldNameDiffElevation_val,
		File shpFile_val,
		File[] lasFiles_val,
		File outFile_val,
		CheckInfo info_val,
		CheckInfo info2_val,
		Rect3d checkArea_val)
	{
// ---- リード ---->>
		measureString1 = "リード " + shpFile_val.getAbsolutePath();

		// A null result means reading was stopped or failed, and it has already been reported.
		SHPData shpData = SHPReadUtil.readShapeFile(
			shpFile_val,
			landReport,
			appMediator.getLandFrame());
		// 中断
		if(shpData == null){
			return;
		}

		// 種別整合性チェック
		if(!shpData.isPolygon()){
			landReport.report(
				Reportable.WARNING,
				shpFile_val.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}

		Rect3d lrrt = shpData.getBoundingBox();
		// Decides from the bounding box whether the coordinates look like latitude/longitude; this
		// per-file flag drives the scaling in process05 and processLasPoint, so it must be set
		// before process05 runs.
		mayBeBl_private = DecimalLatitudeAndLongitude.mayBeBl(
			lrrt.minX,
			lrrt.minY,
			lrrt.maxX,
			lrrt.maxY);
		Chk.wrt("SHPAddField02Action::process04 mayBeBl_private = " + mayBeBl_private);

		landReport.report(
			Reportable.REPORT,
			shpFile_val.getName()
				+ " XY座標は" + (mayBeBl_private ? "緯度経度":"平面直角座標系"));
		appMediator.showReportLastRow();

		// The argument order here is min before max, which matches process05's parameter order
		// rather than process03's.
		if(!process05(
			fieldNamePointCount_val,
			fieldNameAverageHeight_val,
			fieldNameMinHeight_val,
			fieldNameMaxHeight_val,
			fieldNameDiffElevation_val,
			shpFile_val,
			new Rect2d(
				lrrt.minX,
				lrrt.minY,
				lrrt.maxX,
				lrrt.maxY),
			lasFiles_val,
			shpData)){
			return;
		}

		measureString1 = "保存 " + shpFile_val.getAbsolutePath();

		// レコード数
		int count = shpData.getRecordCountAlive();
		// テスト版
		boolean limited = hasLicense ? false : true;

		// Unlicensed runs pass limited=true, which per the license confirmation saves only part of
		// the data; count is the number of alive records, shown in the message.
		boolean ret = SHPWriteUtil.writeShpFile(
			shpData,
			outFile_val,
			landReport,
			"レコード数=" +
			Fmt.insertComma(count),
			limited);
		// 中断
		if(!ret){
			// Returning here also skips the .prj copy below, so a failed write produces no
			// projection file.
			return;
		}

		// 元シェープのprjファイルを出力先へコピーする
		PRJWriter.copyPrjFile(
			shpFile_val,
			outFile_val,
			landReport);
	}//end of process04()

	/**
	* @param fieldNamePointCount_val ポイント数のフィールド名
	* @param fieldNameAverageHeight_val 平均値のフィールド名
	* @param fieldNameMinHeight_val 最低値のフィールド名
	* @param fieldNameMaxHeight_val 最高値のフィールド名
	* @param fieldNameDiffElevation_val 高低差のフィールド名
	* @param shpFile_val 入力シェープファイル
	* @param clipRect_val 切取り矩形
	* @param lasFiles_val 入力LAS
	* @param shpData_val 出力シェープデータ
	* @return boolean false=中断
	*/
	private boolean process05(
		String fieldNamePointCount_val,
		String fieldNameAverageHeight_val,
		String fieldNameMinHeight_val,
		String fieldNameMaxHeight_val,
		String fieldNameDiffElevation_val,
		File shpFile_val,
		Rect2d clipRect_val,
		File[] lasFiles_val,
		SHPData shpData_val)
	{
		// Only records still alive are processed; a null array aborts without writing, while an
		// empty array continues.
		SHPRecord[] shpRecords = shpData_val.getRecordArrayAlive();
		if(shpRecords == null){
			landReport.report(
				Reportable.WARNING,
				shpData_val.getFullName() + "にレコードがありません");
			return false;
		}
		Chk.wrt("SHPAddField02Action::process05 shpRecord.length = "
			+ shpRecords.length);

		// 対象シェープファイルのレコード数
		landReport.report(
			Reportable.REPORT,
			shpFile_val.getName()
				+ " レコード数=" + Fmt.insertComma(shpRecords.length));

// ---- フィールド追加 ---->>
		if(fieldNamePointCount_val != null){
			// An existing field of the same name is reused with its existing definition, and its
			// values are overwritten below.
			if(!shpData_val.hasFieldName(fieldNamePointCount_val)){
				// The point count field is numeric, 10 wide, with 0 decimals.
				shpData_val.appendAttribute(
					fieldNamePointCount_val,
					'N',
					FIELD_LENGTH_10,
					DECIMAL_PLACE_0,
					null);
			}
		}
		if(fieldNameAverageHeight_val != null){
			if(!shpData_val.hasFieldName(fieldNameAverageHeight_val)){
				// Each elevation field is numeric, 10 wide, with 3 decimals.
				shpData_val.appendAttribute(
					fieldNameAverageHeight_val,
					'N',
					FIELD_LENGTH_10,
					DECIMAL_PLACE_3,
					null);
			}
		}
		if(fieldNameMaxHeight_val != null){
			if(!shpData_val.hasFieldName(fieldNameMaxHeight_val)){
				shpData_val.appendAttribute(
					fieldNameMaxHeight_val,
					'N',
					FIELD_LENGTH_10,
					DECIMAL_PLACE_3,
					null);
			}
		}
		if(fieldNameMinHeight_val != null){
			if(!shpData_val.hasFieldName(fieldNameMinHeight_val)){
				shpData_val.appendAttribute(
					fieldNameMinHeight_val,
					'N',
					FIELD_LENGTH_10,
					DECIMAL_PLACE_3,
					null);
			}
		}
		if(fieldNameDiffElevation_val != null){
			if(!shpData_val.hasFieldName(fieldNameDiffElevation_val)){
				shpData_val.appendAttribute(
					fieldNameDiffElevation_val,
					'N',
					FIELD_LENGTH_10,
					DECIMAL_PLACE_3,
					null);
			}
		}

// ---- SHPレコードの一時属性 ---->>
		for(int i=0;i<shpRecords.length;i++){
			// A fresh DataSet is attached to each record on every call, so totals from an earlier
			// shapefile never carry over; processLasPoint finds it through the record.
			DataSet data = new DataSet();
			shpRecords[i].setTemporary(data);
		}
// ----<<

// ---- チェック器作成 ---->>
		// 緯度経度の時は、PolygonCheckerに渡す座標を
		// 100000倍して処理

		double vertexScrambleFactor = mayBeBl_private ? 100000 : 1;
		// Latitude/longitude vertices are multiplied by 100000, so 35.12345 becomes 3512345;
		// processLasPoint applies the same factor to each LAS point, so both sides share one
		// coordinate scale.
		polygonChecker_private = SHPDataUtil.createPolygonChecker(
			shpData_val,
			vertexScrambleFactor);
		// Without a checker no point can be classified, so the shapefile is not saved.
		if(polygonChecker_private == null){
			ErrorLog.println("SHPAddField02Action::process05 null polygonChecker_private");
			return false;
		}
// ----<<

		try{
// ---- LAS読込み ---->>

			isIncludeOnTrue_privte = shpAddField02Dialog.isIncludeOnTrue();

			// Progress shows the file number out of the total; for example, while i is 1 of 5
			// files, it reads "2 / 5 name.las".
			measureCountAll = lasFiles_val.length;
			for(int i=0;i<lasFiles_val.length;i++){
				measureString0 = (i+1) + " / "
					+ lasFiles_val.length + " "
					+ lasFiles_val[i].getName();
				measureString1 = null;
				measureCountCurrent = i;

				// Files whose extent misses the shapefile's bounding box are skipped without
				// reading any points; this test uses unscaled coordinates.
				boolean ret = LASReaderUtil.isOverlapRectangle(
					lasFiles_val[i],
					clipRect_val,
					landReport);
// ---- 範囲外もログに出す ->>
				if(!ret){
					landReport.report(
						Reportable.REPORT,
						"　　　 " + lasFiles_val[i].getAbsolutePath()
							+ " シェープの範囲外");
					continue;
				}
// ----<<

				LASReader lasReader = new LASReader();

				LandFrame landFrame = appMediator.getLandFrame();
				// Passing this as the LASContainer makes the reader hand each point to
				// processLasPoint, which updates the DataSets.
				lasReader.readLasFile(
					lasFiles_val[i],
					this,
					landReport,
					false,
					landFrame);
				appMediator.showReportLastRow();

				// Cancel returns false, so process04 skips the save.
				if(measureCanceled ){
					return false;
				}
			}
		}finally{
			// 処理終了時に、チェック器を解放
			polygonChecker_private = null;
		}
// ----<<

// ---- 結果を出力 ---->>
		for(int i=0;i<shpRecords.length;i++){
			// Reads the DataSet attached above; every alive record received one, so the cast never
			// yields null.
			DataSet data = (DataSet)shpRecords[i].getTemporary();
			// 点数を設定
			if(fieldNamePointCount_val != null){
				// Records with no points get 0 here, while the elevation fields below get an empty
				// string.
				shpRecords[i].setAttributeInt(
					fieldNamePointCount_val,
					data.pointCount);
			}
			if(fieldNameAverageHeight_val != null){
				if(data.pointCount > 0){
					// Example: elevations 10.0, 12.5 and 11.0 give pointCount 3, elevationSum
					// 33.5, an average of 11.1666…, a max of 12.5, a min of 10.0 and a difference
					// of 2.5.
					double ave = data.elevationSum
							/ data.pointCount;
					String fmt = Fmt.fmt(ave,DECIMAL_PLACE_3);
					shpRecords[i].setAttributeString(
						fieldNameAverageHeight_val,
						fmt);
				}else{
					// An empty value for zero points keeps the infinite starting max and min, and
					// a division by zero, out of the file.
					shpRecords[i].setAttributeString(
						fieldNameAverageHeight_val,
						"");
				}
			}
			if(fieldNameMaxHeight_val != null){
				if(data.pointCount > 0){
					String fmt = Fmt.fmt(data.elevationMax,DECIMAL_PLACE_3);
					shpRecords[i].setAttributeString(
						fieldNameMaxHeight_val,
						fmt);
				}else{
					shpRecords[i].setAttributeString(
						fieldNameMaxHeight_val,
						"");
				}
			}
			if(fieldNameMinHeight_val != null){
				if(data.pointCount > 0){
					String fmt = Fmt.fmt(data.elevationMin,DECIMAL_PLACE_3);
					shpRecords[i].setAttributeString(
						fieldNameMinHeight_val,
						fmt);
				}else{
					shpRecords[i].setAttributeString(
						fieldNameMinHeight_val,
						"");
				}
			}
			if(fieldNameDiffElevation_val != null){
				if(data.pointCount > 0){
					double diff = data.elevationMax - data.elevationMin;
					String fmt = Fmt.fmt(diff,DECIMAL_PLACE_3);
					shpRecords[i].setAttributeString(
						fieldNameDiffElevation_val,
						fmt);
				}else{
					shpRecords[i].setAttributeString(
						fieldNameDiffElevation_val,
						"");
				}
			}
		}
// ----<<

		return true;
	}//end of process05(String,String,String,String,String,File,Rect2d,File[],SHPData)

	/**
	* {@link LASContainer LASContainer}の機能を実装
	*/
	public void processLasPoint(
		LASHeader lasHeader_val,
		double x_val, double y_val, double z_val,
		int intensity_val,
		byte returnNumber_val,
		byte numberOfReturns_val,
		byte scanDirection_val,
		byte edgeOfFlightLine_val,
		byte classification_val,
		short scanAngle_val,
		int userData_val,
		double gpsTime_val,
		int pointSourceId_val,
		int red_val, int green_val, int blue_val,
		byte[] overByte_val)
	{
		// 緯度経度の時は100000倍しておく
		double vertexScrambleFactor = mayBeBl_private ? 100000 : 1;

		// ダイアログで指定された、線上を対象に含めるか
		boolean isIncludeOnLine = isIncludeOnTrue_privte;
		// Returns the polygons that contain the point, or null when it lies outside all of them; a
		// point on a boundary counts only when isIncludeOnLine is true, and each polygon in the
		// array receives the z value.
		PolygonOutside[] polygons = polygonChecker_private.getPolygonByPoint(
			x_val * vertexScrambleFactor,
			y_val * vertexScrambleFactor,
			isIncludeOnLine);
		// 外側なのでNull
		if(polygons == null){
			return;
		}

		for(int i=0;i<polygons.length;i++){
			// The cast relies on the checker built by SHPDataUtil carrying each source SHPRecord
			// as the polygon's temporary object.
			SHPRecord shpRecord = (SHPRecord)polygons[i].getTemporary();
			DataSet data = (DataSet)shpRecord.getTemporary();
			data.addElevation(z_val);
		}
	}//end of processLasPoint

	/**
	 * Running statistics for one record; process05 reads the fields directly after all LAS files
	 * are done.
	 */
	private class DataSet{
		int pointCount = 0;
		double elevationSum = 0;
		/**
		 * Infinite starting values make the first elevation become both the max and the min.
		 */
		double elevationMax = Double.NEGATIVE_INFINITY;
		double elevationMin = Double.POSITIVE_INFINITY;

		/**
		 * Only z is used here; x and y have already decided which polygons receive the point.
		 */
		void addElevation(double elevation_val){
			pointCount++;
			elevationSum += elevation_val;
			if(elevation_val > elevationMax){
				elevationMax = elevation_val;
			}
			if(elevation_val < elevationMin){
				elevationMin = elevation_val;
			}
		}//end of addElevation()
	}//end of DataSet
}
