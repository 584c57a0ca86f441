/*
 * Adds numeric fields to polygon shapefiles and fills each target polygon with the mean of the
 * chosen field values from the reference polygons it overlaps. The dialog supplies the reference
 * file, the field names, a target file or folder and the output location. process03 reads and
 * checks the reference once, indexes its record boxes in a RectChecker, and then calls process04
 * for each target file. process05 to process07 do the per-record work, sharing state through each
 * SHPRecord's temporary slot: target records hold a DataSet accumulator, and reference records
 * cache their PolygonOutside geometry.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

///////////////////////////////////////////////////
//		class SHPAddField18Action
///////////////////////////////////////////////////
public class SHPAddField18Action extends WelraTroAction {
	private static final long   serialVersionUID = 1L;
	
	private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンのフィールド値平均)";
	
	// 参照ポリゴンの面積に対する重なり面積の比率の下限
	private static final double RATIO_AREA_0_DOT_001 = 0.01;
	
	/**
	 * Created on first use and then reused. Every later step reads its settings from this
	 * instance, so processDialog or processDialogForBatch must run before process01.
	 */
	private SHPAddField18Dialog shpAddField18Dialog;
	
	////////////////////////////////////////////////////////////////////
	public SHPAddField18Action(boolean isDebug, AppMediator appMediator) {
		super(MENU_NAME, isDebug, appMediator);
	}
	
	////////////////////////////////////////////////////////////////////
	private void processCheckLicense(){
		if (OptOpt.option_fukken_co_jp_20190201())
			{hasLicense = true;}
		if (AppOpt.isLicenseOK())
			{hasLicense = true;}
	}
	
	////////////////////////////////////////////////////////////////////
	public boolean processDialog() {
		processCheckLicense();
		// The run still goes ahead after this warning; the missing license later appears as a
		// report line in process01 and as the save option in process04.
		if (hasLicense == false)
			{appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");}
		/////////////////////////////////////////////
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// On the first call the dialog is built, packed and centred on the frame; later calls only
		// reinitialize it.
		if (shpAddField18Dialog == null){
			shpAddField18Dialog = new SHPAddField18Dialog(MENU_NAME, className, null, appMediator);
			shpAddField18Dialog.initialize();
			shpAddField18Dialog.pack();
			shpAddField18Dialog.setLocationToCenter(landFrame);
		}else{
			shpAddField18Dialog.initialize();
		}
		shpAddField18Dialog.setVisible(true);
		// The result tells whether the user confirmed the dialog.
		if (shpAddField18Dialog.isOK() == false)
			{return false;}
		return true;
	}
	
	////////////////////////////////////////////////////////////////////
	public void processDialogForBatch(File file, Reportable reportable) {
		processCheckLicense();
		////////////////////////////////////////////////
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Prepares the dialog for a batch run without showing it. On first use the batch file goes
		// to the constructor; a reused dialog gets it through updateIni before being
		// reinitialized.
		if (shpAddField18Dialog == null){
			//file["バッチの指定ファイル"]を渡すことが可能
			shpAddField18Dialog = new SHPAddField18Dialog(MENU_NAME, className, file, appMediator);
			shpAddField18Dialog.initialize();
			shpAddField18Dialog.pack();
			shpAddField18Dialog.setLocationToCenter(landFrame);
		}else{
			shpAddField18Dialog.updateIni(true, file);
			shpAddField18Dialog.initialize();
		}
	}
	////////////////////////////////////////////////////////////////////
	public boolean process00(CheckInfo fileInfo, CheckInfo landInfo, Rect3d rect, GeoStateEdit geoStateEdit) {
		// Always returns true, because problems found further down are only reported and not
		// passed back.
		process01(fileInfo, landInfo, rect);
		return true;
	}
	
	///////////////////////////////////////////////////
	public void process01(CheckInfo fileInfo, CheckInfo landInfo, Rect3d rect) {
		if (hasLicense == false)
			{landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");}
		process02(fileInfo, landInfo, rect);
	}
	
	///////////////////////////////////////////////////
	// Z は使わないので無効値を設定する
	private void process02(CheckInfo fileInfo, CheckInfo landInfo, Rect3d rect) {
		rect.minZ = -999;
		rect.maxZ = -999;
		process03(fileInfo, landInfo, rect);
	}
	
	///////////////////////////////////////////////////
	private void process03(CheckInfo fileInfo, CheckInfo landInfo, Rect3d rect) {
		// 1.----- 参照のフィールド名を取得
		String[] fieldNameOpenRef = shpAddField18Dialog.getFieldNameOpenRef();
		// A null list stops the whole run before any file is read.
		if (fieldNameOpenRef == null){
			ErrorLog.println("SHPAddField18Action::process03 fieldNameAttention is null");
			return;
		}
		////////////////////////////////////////////////////
		landReport.report(Reportable.REPORT, "参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
		for (int ii = 0; ii < fieldNameOpenRef.length; ii ++)
			{landReport.report(Reportable.REPORT,  " " + fieldNameOpenRef[ii]);}
		
		// 2.----- 読み込みファイル(参照)を選択する
		String openShpRef = shpAddField18Dialog.getOpenShpRef();
		File fileOpenRef = new File(openShpRef);
		if (fileOpenRef.exists() == false){
			landReport.report(Reportable.WARNING, openShpRef + " がありません");
			return;
		}
		measureString0 = "リード " + fileOpenRef.getAbsolutePath();
		SHPData shpDataRef = SHPReadAction.readShpFile(fileOpenRef, appMediator);
		if (shpDataRef == null)
			{return;}
		
		// 3.----- シェープのタイプがPOLYGON のみ
		if (shpDataRef.isPolygon() == false){
			landReport.report(Reportable.WARNING, fileOpenRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT,
			 fileOpenRef.getName() 		
		+  " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();		
		
		// 4.----- 参照ファイルにフィールドがあるかチェック
		boolean result = true;
		// Every missing field is reported before returning, so the user sees all of them at once
		// rather than only the first.
		for (int ii = 0; ii < fieldNameOpenRef.length; ii ++){
			if (shpDataRef.hasFieldName(fieldNameOpenRef[ii]) == false){
				landReport.report(Reportable.WARNING, 
					 fileOpenRef.getAbsolutePath()
								+  " フィールド「" + fieldNameOpenRef[ii] + "」がありません");
				result = false;
			}
		}
		if (result == false)
			{return;}
		

		// 8.-----  参照のシェープファイルの座標系を判定
		Rect2d rect2d = shpDataRef.getFileRect();
		// This guess from the reference's file extent sets the scale used for the index: 100000
		// for decimal latitude and longitude, 1 for plane rectangular coordinates.
		boolean mayBeBl = DecimalLatitudeAndLongitude.mayBeBl(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
		landReport.report(Reportable.REPORT,  fileOpenRef.getName()
								+  " 参照のシェープファイルのXY座標"
								+  " " + ((mayBeBl) ? "十進緯度経度" : "平面直角座標系"));
		appMediator.showReportLastRow();
		
		// 3.----- 参照のポリゴンを RectChecker に登録
		RectChecker rectCheckerRef = createRectChecker(shpDataRef, mayBeBl);
		if (rectCheckerRef == null)
			{return;}
		
		/////////////////////////////////////////////////////
		// 4.----- 追加の対象となるシェープファイル・フォルダの選択
		// フォルダ選択方式
		if (shpAddField18Dialog.isFileOrFolderFile() == false){
			String openShpTar = shpAddField18Dialog.getOpenShpTar();
			File fileOpenTar = new File(openShpTar);
			if (fileOpenTar.exists() == false){
				landReport.report(Reportable.WARNING, "フォルダ[" + openShpTar + "]がありません");
				return;
			}
			File[] fileOpenTarArray = SHPUtil.listupShpFiles(
									fileOpenTar, 
									landReport); 
			if (fileOpenTarArray == null) {
				return;
			}
			
			String saveShpTar = shpAddField18Dialog.getSaveShpTar();
			if ((saveShpTar == null) || (saveShpTar.length() == 0)){
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File fileOut = new File(saveShpTar);
			if (fileOut.exists() == false) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " 
					+ fileOut.getAbsolutePath() + "\u3000がありません");
				return;
			}	
			for (int ii = 0; ii < fileOpenTarArray.length; ii++) {
				// Cancellation is checked between files; the file in progress stops at the
				// cancellation checks inside process04 and process06.
				if (measureCanceled) {
					break;
				}
				File fileIn = fileOpenTarArray[ii];
				// ファイル名を取り出す(拡張子を除く)
				String headShpTar = StringUtil.getBodyName(fileIn.getName());
				File fileSave = new File(fileOut, headShpTar + ".shp");
				// These counters are reset before each target file, in both folder and file mode.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				//////////////////////////////////////////
				process04(fileIn, 
						  fileOpenRef,
						  shpDataRef,
						  mayBeBl,
						  rectCheckerRef,
						  fileSave, 
						  fileInfo, rect);
				//////////////////////////////////////////
			}
			return;
		// ファイル選択方式
		}else {
			// 5.----- 書き出しシェープファイルの保存先を選択する
			String openShpTar = shpAddField18Dialog.getOpenShpTar();
			File fileOpenTar = new File(openShpTar);
			if (fileOpenTar.exists() == false){
				landReport.report(Reportable.WARNING, "ファイル[" + openShpTar + "]がありません");
				return;
			}
			String saveShpTar = shpAddField18Dialog.getSaveShpTar();
			if ((saveShpTar == null) || (saveShpTar.length() == 0)){
				landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
				return;
			}
			// A name without the .shp extension gets it appended, so "result" becomes
			// "result.shp".
			if (StringUtil.isSameExtension(saveShpTar, "shp") == false)
				{saveShpTar += ".shp";}
			File fileSave = new File(saveShpTar);
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			////////////////////////////////////////////////
			process04(fileOpenTar, fileOpenRef, shpDataRef, mayBeBl, rectCheckerRef, fileSave, fileInfo, rect);
		}
	}
	
	///////////////////////////////////////////////////
	private void process04(
						File fileIn, 
						File fileOpenRef,
						SHPData shpDataRef,
						boolean mayBeBl,
						RectChecker rectCheckerRef,
						File fileSave,
						CheckInfo fileInfo, Rect3d rect) {
		// 2.----- 追加の対象となるファイルを読み込む
		measureString0 = "リード " + fileIn.getAbsolutePath();
		SHPData shpDataTar = SHPReadAction.readShpFile(fileIn, appMediator);
		if (shpDataTar == null)
			{return;}
		
		// 3.----- シェープのタイプがPOLYGON のみ
		if (shpDataTar.isPolygon() == false){
			landReport.report(Reportable.WARNING, fileIn.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT,  fileIn.getName() 		
			 							+ " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		// 4.-----  箱が既に存在するので拡張する
		rect.expand(shpDataTar.getBoundingBox());
		
		// 5.----- 座標軸取得
		Rect2d rect2d = shpDataTar.getFileRect();
		// The coordinate type is guessed again for each target. If it differs from the reference,
		// the run continues after an attention message, and the scaling in process07 follows the
		// target's guess.
		boolean mayBeBlTar = DecimalLatitudeAndLongitude.mayBeBl(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
		landReport.report(Reportable.REPORT,
			  fileIn.getName() + " 対象のシェープファイルのXY座標 " + ((mayBeBlTar == true) ? /* true */ "十進緯度経度"
												: /* false */ "平面直角座標系"));
		// 参照(Ref)と対象(Tar)の座標系が違う
		if (mayBeBlTar != mayBeBl){
			landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}
		
		
		appMediator.showReportLastRow();
		//////////////////////////////////////////////////////////////
		boolean result = process05(shpDataTar,
								   shpDataRef,
								   rectCheckerRef,
								   mayBeBlTar,
								   fileInfo);
		//////////////////////////////////////////////////////////////
		
		// 測定が取り消された場合は書き出さない
		if (measureCanceled) {
			// A cancelled run writes nothing, even for records that were already averaged.
			return;}
	
		// 書き出し
		if (result == false) {
			// result is false when a reference field already exists in the target or when no
			// target record received an average, and in either case no output file is produced.
			return;
		}
		
		if (shpDataTar.hasAliveShape()) {
			// 4.----- Shapefile を ファイルに書き出す
			int aliveSize = shpDataTar.getRecordCountAlive();
			// The save option is true exactly when no license was found.
			boolean saveOption = !hasLicense;

			boolean success = SHPWriteUtil.writeShpFile(shpDataTar,
												fileSave,
												landReport, 
												"レコード数=" + Fmt.insertComma(aliveSize),
												saveOption);

			// The projection file is copied from the input target, not from the reference, and
			// only after the write succeeded.
			if (success == true){
				PRJWriter.copyPrjFile(fileIn, fileSave, landReport);
			}
		}
	}

	///////////////////////////////////////////////////
	private boolean process05(SHPData shpDataTar,
				 SHPData shpDataRef,
				 RectChecker rectCheckerRef,
				 boolean mayBeBlTar,
				 CheckInfo fileInfo) {
		// 対象にフィールドがないかチェック
		boolean result = true;
		// If any chosen field name already exists in the target, the whole file is rejected before
		// any field is added, leaving the target data untouched.
		String[] fieldNameOpenRef = shpAddField18Dialog.getFieldNameOpenRef();
		for (int ii = 0; ii < fieldNameOpenRef.length; ii ++){
			if (shpDataTar.hasFieldName(fieldNameOpenRef[ii])){
				landReport.report(Reportable.WARNING, shpDataTar.getFileName() + " 既にフィールド「" + fieldNameOpenRef[ii]
							+ "」があります");
				result = false;
			}
		}
		if (result == false){
			return false;
		}
		// 対象にフィールドを追加し、値を入れる
		return process06(shpDataTar, shpDataRef, rectCheckerRef, mayBeBlTar, fieldNameOpenRef, fileInfo);
	}
	
	///////////////////////////////////////////////////
	private boolean process06(SHPData shpDataTar,
				  SHPData shpDataRef,
				  RectChecker rectCheckerRef,
				  boolean mayBeBlTar,
				  String[] fieldNames,
				  CheckInfo fileInfo
				  ) {
		// Null means there are no alive records, and the file is then skipped without adding
		// fields.
		SHPRecord[] shpRecordTarArray = shpDataTar.getRecordArrayAlive();
		if (shpRecordTarArray == null)
			{return false;}
		
		// 1.----- 各レコードに集計用の DataSet を設定する
		for (int ii = 0; ii < shpRecordTarArray.length; ii ++){
			// Each record gets its own accumulator with one slot per field name, indexed in the
			// same order as fieldNames.
			DataSet dataSet = new DataSet(fieldNames.length);
			shpRecordTarArray[ii].setTemporary(dataSet);
		}
		
		// 2.----- 重なりを調べる
		for (int ii = 0; ii < shpRecordTarArray.length; ii ++){
			measureString0 = "重なりを調べる " + Fmt.insertComma( ii + 1)
						  + " / " + Fmt.insertComma(shpRecordTarArray.length);
			if (shpRecordTarArray[ii].hasAliveElem() == false)
				{continue;}
			// A record with no candidate overlaps keeps an empty DataSet and later gets no value
			// written.
			boolean result = process07(ii, 
									 shpRecordTarArray[ii],
									 rectCheckerRef,
									 mayBeBlTar,
									 fieldNames,
									 fileInfo);
			// After a cancellation the remaining steps still run, but process04 discards the
			// outcome without writing.
			if (measureCanceled)
				{break;}
			// 10回に1回
			if ((ii % 10) == 0){
				appMediator.updateMemoryStatus();
			}
		}
		
		// 3.----- 平均の最大値を調べる
		double[] maxArray = new double[fieldNames.length];
		// maxArray starts at zero, so a field whose averages are all negative or missing keeps a
		// maximum of 0 for sizing.
		for (int ii = 0; ii < shpRecordTarArray.length; ii ++){
			DataSet dataSet = (DataSet) shpRecordTarArray[ii].getTemporary();
			for (int jj = 0; jj < fieldNames.length; jj++){
				double test = dataSet.getValueAverage(jj);
				if (test > maxArray[jj])
					{maxArray[jj] = test;}
			}
		}
		
		// 4.----- maxArray の桁数を取得
		int[] lengthArray = new int[maxArray.length];
		for (int ii = 0; ii < maxArray.length; ii ++)
			{lengthArray[ii] = DBFDataUtil.getIntegerPartLength(maxArray[ii]);}
		
		// 5.----- フィールド値の桁数を確認
		DBFData dbfDataRef = shpDataRef.getDbfData();
		for (int ii = 0; ii < fieldNames.length; ii ++){
			int fieldLengthAvg = dbfDataRef.getFieldLength(fieldNames[ii]);
			int decimalLengthAvg = dbfDataRef.getDecimalLength(fieldNames[ii]);
			// The needed width is the integer digits, plus one for the decimal point, plus the
			// reference's decimal places. For example, if getIntegerPartLength gives 5 for a
			// maximum of 12345.67 and the reference has 2 decimals, checkLength is 8, so a
			// reference length of 7 is widened to 8. The reference length is never reduced.
			int checkLength = lengthArray[ii] + 1 + decimalLengthAvg;
			if (checkLength > fieldLengthAvg){
				landReport.report(Reportable.REPORT, "フィールド「" +  fieldNames[ii] + "」のフィールド長を" 
						+ fieldLengthAvg + "から" + checkLength + "に増やします");
				fieldLengthAvg = checkLength;
			}
			// ※データがなくても作る
			shpDataTar.appendAttribute(fieldNames[ii], 'N', fieldLengthAvg, decimalLengthAvg, null);
		}
		
		// 6.----- 属性「平均」 を設定する
		boolean result = false;
		for (int ii = 0; ii < shpRecordTarArray.length; ii ++){
			DataSet dataSet = (DataSet) shpRecordTarArray[ii].getTemporary();
			if (dataSet == null) {
				continue;}
			for (int jj = 0; jj < fieldNames.length; jj++){
				// Only slots that received at least one contribution are written; the others are
				// left as appendAttribute created them.
				if (dataSet.getCounter(jj) > 0){
					// ※平均値を書き込む
					double avg = dataSet.getValueAverage(jj);
					shpRecordTarArray[ii].setAttributeDouble(fieldNames[jj], avg);
					// result becomes true as soon as any record receives any value, and that is
					// what lets process04 write the file.
					result = true;
				}
			}
		}
		appMediator.updateMemoryStatus();
		return result;
	}
	
	///////////////////////////////////////////////////
	private boolean process07(int index,
						 SHPRecord shpRecordTar,
						 RectChecker rectCheckerRef,
						 boolean mayBeBlTar,
						 String[] fieldNames,
						 CheckInfo fileInfo
						 ) {
		
		// 1.-----
		// 矩形は 後でスケーリングする
		Rect2d rect2dInput = (Rect2d)shpRecordTar.getBoundingBox().clone();		
		
		// 参照線座標系にあわせる
		if (mayBeBlTar)
			{rect2dInput.scale(100000.0);}
		
		// 矩形が重なる参照のリスト
		ArrayList<Rect2s> listRectRef = new ArrayList<Rect2s>(1000);

		// Candidates are the reference records whose scaled bounding boxes intersect the target's
		// box. Returning false here only skips this record.
		int countRef = rectCheckerRef.getRectByRectangle(rect2dInput, listRectRef);
		if (countRef == 0){
			return false;
		}
		// The target outline is built once per record and scaled by 100000 when the target looks
		// like latitude and longitude, so it matches the scaled index and the reference outlines
		// below.
		PolygonOutside[] polygonOutsideTar = shpRecordTar.createPolygonOutside();
		if (polygonOutsideTar == null){
			ErrorLog.println("SHPAddField18Action::process07 index=" + index + " polygonOutsideTar is null");
			return false;
		}
		// ※TARが北緯経度ならREFも 北緯経度, RCのTARとあわせる
		if (mayBeBlTar)
			{PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);}

		int countSame = 0;
		measureCountAll = countRef;
		for (int ii = 0; ii < countRef; ii++){
			measureCountCurrent = ii;
			
			Rect2s rect2sSelected = listRectRef.get(ii);
			// The index stores the reference SHPRecord as the source of each rectangle.
			SHPRecord shpRecordRef = (SHPRecord)rect2sSelected.getSource();
			// シェープを PolygonOutside化 して保存してある
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[])shpRecordRef.getTemporary();
			// Reference geometry is built, scaled and stripped of zero-area parts on first use,
			// then cached in the record's temporary slot. The scaling kept is that of the target
			// which first needed it, and later targets reuse the cached geometry as it is.
			if (polygonOutsideRef == null){
				polygonOutsideRef = shpRecordRef.createPolygonOutside();
				if (polygonOutsideRef != null){
					// ※TARが北緯経度ならREFも 北緯経度, RCのTARとあわせる
					if (mayBeBlTar)
						{PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.0);}
					polygonOutsideRef = PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);	
					if (polygonOutsideRef != null)
						{shpRecordRef.setTemporary(polygonOutsideRef);}
				}
			}
			
			if (polygonOutsideRef == null){
				Chk.wrt("SHPAddField18Action::process07 index=" + index + " polygonOutsideRef is null");
				continue;
			}
			
			// A null intersection means the two outlines do not overlap, so this reference
			// contributes nothing.
			Polyline3d[] intersection = PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef);
			if (intersection == null)
				{continue;}

			// 重複地(＝共通部分)の面積(intersectionArea)
			double areaRef = PolygonOutsideUtil.getArea(polygonOutsideRef);
			double intersectionArea = Polyline3dUtil.getArea2D(intersection);
			// The overlap is measured against the reference polygon's area, not the target's. A
			// reference of area 200 sharing 1 gives 0.005 and is skipped, while sharing 5 gives
			// 0.025 and counts.
			double ratio = intersectionArea / areaRef;
			if (ratio < RATIO_AREA_0_DOT_001){
				Chk.wrt("SHPAddField18Action::process07 ratio = " + ratio);
				continue;
			}
			
			DataSet dataSet = (DataSet) shpRecordTar.getTemporary();
			for (int jj = 0; jj < fieldNames.length; jj++){
				String attrValue = shpRecordRef.getAttributeString(fieldNames[jj]);
				// An empty or non-numeric reference value still counts as a contribution of 0 and
				// lowers the mean; for example, 10, 20 and a blank give (10 + 20 + 0) / 3 = 10.
				if ((attrValue == null) || (attrValue.length() <= 0) || (StringUtil.isNumber(attrValue) == false))
					{dataSet.addValue(jj, 0, intersectionArea);
				}else{
					double value = StringUtil.parseDouble(attrValue);
					dataSet.addValue(jj, value, intersectionArea);
				}
			}
			countSame++;
		}
		Chk.wrt("SHPAddField18Action::process07 count = " + countSame);
		// Returns true whenever candidate rectangles existed, even if none of them passed the
		// overlap tests.
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////
	private RectChecker createRectChecker(SHPData shpDataRef, boolean mayBeBl) {
		// Returns null when the reference has no alive records, which ends the run in process03.
		SHPRecord[] shpRecordArray = shpDataRef.getRecordArrayAlive();
		if (shpRecordArray == null) {
			landReport.report(Reportable.WARNING, "参照のポリゴンがありません");
			return null;
		}		
		// The index extent and every record rectangle are scaled by the same factor, so the
		// queries in process07 must use scaled coordinates too.
		double scale = (mayBeBl == true) ? 100000.0 : 1.0;
		// allocation
		Rect2d rect2d = (Rect2d)shpDataRef.getFileRect().clone();
		rect2d.scale(scale);
		RectChecker rectChecker = new RectChecker(rect2d, shpRecordArray.length);
		Rect2d test = new Rect2d();
		for (int ii = 0; ii < shpRecordArray.length; ii ++){
			// One Rect2d is reused as the output buffer for every record, which works because
			// addRect receives plain coordinates rather than this object.
			shpRecordArray[ii].getRectangle(test);
			rectChecker.addRect(test.minX * scale, test.minY * scale, test.maxX * scale, test.maxY * scale, shpRecordArray[ii]);
		}
		return rectChecker;
	}
	
	//////////////////////////////////////////////////////////////
	private class DataSet {
		private double[] totalValue;
		private int[] counter;
		private double[] totalArea;
		
		DataSet(int count) {
			totalValue = new double[count];
			counter = new int[count];
			totalArea = new double[count];
		}
		void addValue(int index, double value, double area){
			totalValue[index] += value;
			counter[index]++;
			totalArea[index] += area;
		}
		
		/**
		 * The mean is the plain sum divided by the count; for example, a sum of 30 over 3
		 * contributions gives 10. With no contributions it returns 0 instead of dividing by zero.
		 */
		double getValueAverage(int index) {
			if (counter[index] > 0) {
				return totalValue[index] / counter[index];
			}else {
				return 0;
			}
		}
		int getCounter(int index) {
			return counter[index];
		}
	}
	
}
