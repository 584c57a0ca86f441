/*
 * Keeps only the polygons of a target shapefile that overlap polygons of a reference shapefile,
 * and writes the kept records to a new shapefile. processDialog or processDialogForBatch prepares
 * the dialog, and process00 then runs runBoolIntersection. runFileCheck reads the reference once
 * and indexes its records by rectangle through createRectChecker. It then calls checkShpFile for
 * one target file, or for each shapefile in a folder. checkRecords and checkRecord mark
 * non-overlapping target records deleted, and the remaining live records are written.
 * Triangulations of reference records are cached on the records and reused across all target
 * files.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point4d;

public class SHPBoolIntersection2Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME ="シェープのポリゴンとポリゴンの重なり2";

	/**
	 * Created lazily on first use and then reused; runFileCheck and createRectChecker read every
	 * file name, mode and field setting from it.
	 */
	private SHPBoolIntersection2Dialog shpBoolIntersection2Dialog;

	public SHPBoolIntersection2Action(boolean forBuild, AppMediator appMediator)
	{
		super(MENU_NAME, forBuild, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once one check passes the flag
	 * stays set for this action instance.
	 */
	private void processCheckLicense(){
		if(OptOpt.option_fukken_co_jp_20190201()){
			hasLicense = true;
		}

		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if(!hasLicense){
			// Processing still continues; a false hasLicense later adds a report warning and sets
			// the watermark flag when writing.
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}

		//method
		String methodClassName = Util.getClassName();

		//land frame
		LandFrame landFrame = appMediator.getLandFrame();

		//alloc
		if(this.shpBoolIntersection2Dialog == null){
			// The interactive path passes no ini file, while the batch path passes one.
			shpBoolIntersection2Dialog = new SHPBoolIntersection2Dialog(MENU_NAME, methodClassName, null, appMediator);
			shpBoolIntersection2Dialog.initialize();			//ini
			shpBoolIntersection2Dialog.pack();
			shpBoolIntersection2Dialog.setLocationToCenter(landFrame);
		}else{
			shpBoolIntersection2Dialog.initialize();			//ini
		}

		// Modal, so this call blocks until the user closes the dialog, and isOK then tells whether
		// to proceed.
		shpBoolIntersection2Dialog.setVisible(true);		//show modal
		if(!shpBoolIntersection2Dialog.isOK()){
			return	false;
		}
		return true;
	}

	/**
	 * Prepares the same dialog from an ini file without showing it or checking isOK, so a batch
	 * run continues with whatever settings the file supplies.
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport)
	{
		//license
		processCheckLicense();

		//method
		String methodClassName = Util.getClassName();

		//land frame
		LandFrame landFrame = appMediator.getLandFrame();

		//alloc >> batch
		if(this.shpBoolIntersection2Dialog == null){
			shpBoolIntersection2Dialog = new SHPBoolIntersection2Dialog(MENU_NAME, methodClassName, iniFile, appMediator);
			shpBoolIntersection2Dialog.initialize();			//ini
			shpBoolIntersection2Dialog.pack();
			shpBoolIntersection2Dialog.setLocationToCenter(landFrame);
		}else{
			// updateIni must run before initialize so that initialize picks up the values of the
			// new ini file.
			shpBoolIntersection2Dialog.updateIni(true, iniFile);
			shpBoolIntersection2Dialog.initialize();			//ini
		}
	}

	//return isOK()
	@Override
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo otherChkInfo,
		Rect3d measureRect,
		GeoStateEdit geoStateEdit)
	{
		// run
		runBoolIntersection(checkInfo, otherChkInfo, measureRect);
		
		//return
		return	true;
	}
	
	//********************* Real work *************************
	private void runBoolIntersection(
		CheckInfo checkInfo,
		CheckInfo otherChkInfo,
		Rect3d measureRect)
	{
		//report
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		//Z切り替え
		measureRect.minZ = -999.0;
		measureRect.maxZ = -999.0;
		
		runFileCheck(checkInfo, otherChkInfo, measureRect);
	}

	// *************************************************************************
	// ファイル処理 >> 参照ファイルは１つ
	private void runFileCheck(CheckInfo checkInfo, CheckInfo otherChkInfo, Rect3d measureRect)
	{
		//唯一の参照
		String refName = shpBoolIntersection2Dialog.getOpenShpRef();
		// The reference is read and indexed only once, so its cached triangulations carry over to
		// every target file in a folder run.
		File refFile = new File(refName);
		if(!refFile.exists()){
			landReport.report(Reportable.WARNING, "ファイル[" + refName + "]がありません");
			return;
		}
		measureString0 = "リード " + refFile.getAbsolutePath();

		//read
		SHPData refSHPData = SHPReadAction.readShpFile(refFile, appMediator);
		if(refSHPData == null){
			// A null result is treated as a cancelled read, so nothing more is reported here.
			return;	//cancel
		}

		//基本チェック
		if(!refSHPData.isPolygon()){
			landReport.report(Reportable.WARNING, refFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}

		// >> report
		landReport.report(Reportable.REPORT, refFile.getName() + " レコード数=" + Fmt.insertComma(refSHPData.getRecordSize()));

		//alloc ref checker
		RectChecker refChecker = createRectChecker(refSHPData);
		// createRectChecker has already reported why it returned null.
		if(refChecker == null){
			//report済
			return;		// null
		}

		// >> check file name
		if(!shpBoolIntersection2Dialog.isFileOrFolderFile()){	//ディレクトリ
			// Folder mode: each listed shapefile is written into the save folder under its own
			// base name, e.g. "roads.shp" becomes saveDir/roads.shp, so existing files there may
			// be overwritten.
			String dirName = shpBoolIntersection2Dialog.getOpenShpTar();
			File dirFile = new File(dirName);
			if(!dirFile.exists()){
				landReport.report(Reportable.WARNING, "フォルダ[" + dirName + "]がありません");
				return;
			}

			//ファイルリスト
			File[] files = SHPUtil.listupShpFiles(dirFile, landReport);
			if(files == null){
				//report済
				return;		// null
			}

			//保存
			String saveDirName = shpBoolIntersection2Dialog.getSaveShpTar();
			if(saveDirName == null || saveDirName.length() == 0){
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File saveDir = new File(saveDirName);
			if(!saveDir.exists()){
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " + saveDir.getAbsolutePath() + "　がありません");
				return;
			}

			//各ファイルリード
			for(int ii=0; ii < files.length; ii++){
				//保存のファイル名
				String saveBodyName = StringUtil.getBodyName(files[ii].getName());	//tail抜く
				String saveName = saveBodyName + ".shp";
				File saveShpFile = new File(saveDir, saveName);
				// The consecutive counters are reset for every file so that state from one file
				// does not carry into the next.
				consecutiveChecked = 0;	//restart
				consecutiveConfirm = 0;	//restart
				//process
				checkShpFile(files[ii], refFile, refSHPData, refChecker, saveShpFile, checkInfo, measureRect);
			}
			return;
		}

		//シェープファイル指定
		// >>> read from, 対象 shpfile
		String srcFileName = shpBoolIntersection2Dialog.getOpenShpTar();
		File srcFile = new File(srcFileName);
		if(!srcFile.exists()){
			landReport.report(Reportable.WARNING, "ファイル[" + srcFileName + "]がありません");
			return;
		}

		// >> write to, save name, 保存名
		String saveFileName = shpBoolIntersection2Dialog.getSaveShpTar();
		if(saveFileName == null || saveFileName.length() == 0){
			landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
			return;
		}
		if(!StringUtil.isSameExtension(saveFileName, "shp")){
			// The extension is appended only when missing, e.g. "out" becomes "out.shp", while
			// "out.shp" is left as is.
			saveFileName += ".shp";
		}
		File saveShpFile = new File(saveFileName);

		consecutiveChecked = 0;	//restart
		consecutiveConfirm = 0;	//restart

		//process
		checkShpFile(srcFile, refFile, refSHPData, refChecker, saveShpFile, checkInfo, measureRect);
	}

	// >> 内部で　キャンセルも捕らえないといけない
	private void checkShpFile(
		File srcShpFile,
		File refFile,
		SHPData refSHPData,
		RectChecker refRectChecker,
		File saveShpFile,
		CheckInfo checkInfo,
		Rect3d measureRect)
	{
		measureString0 = "リード " + srcShpFile.getAbsolutePath();
		
		//read
		SHPData srcSHPData = SHPReadAction.readShpFile(srcShpFile, appMediator);
		if(srcSHPData == null){
			return;	//cancel
		}

		//基本チェック
		if(!srcSHPData.isPolygon()){
			landReport.report(Reportable.WARNING, srcShpFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}

		// >> report
		landReport.report(Reportable.REPORT, srcShpFile.getName() + " レコード数=" + Fmt.insertComma(srcSHPData.getRecordSize()));

		// 3D Rect
		measureRect.expand(srcSHPData.getBoundingBox());
		
		// 両ファイルが十進緯度経度かどうかの判断
		Rect2d srcShpFileRect = srcSHPData.getFileRect();
		Rect2d refShpFileRect = refSHPData.getFileRect();
		boolean isSrcXYBl = DecimalLatitudeAndLongitude.mayBeBl(srcShpFileRect.minX, srcShpFileRect.minY, srcShpFileRect.maxX, srcShpFileRect.maxY);
		boolean isRefXYBl = DecimalLatitudeAndLongitude.mayBeBl(refShpFileRect.minX, refShpFileRect.minY, refShpFileRect.maxX, refShpFileRect.maxY);
		// Coordinates are treated as decimal latitude and longitude only when both files look like
		// it; if either looks planar, both use raw coordinates.
		boolean isColBl = isSrcXYBl && isRefXYBl;
		
		// >> report
		landReport.report(Reportable.REPORT,"シェープファイルのXY座標 " + (isColBl ? "十進緯度経度" : "平面直角座標系"));
		appMediator.showReportLastRow();	//for detail
		
		// Mutates srcSHPData in place by marking non-overlapping records deleted, which the write
		// below relies on.
		checkRecords(srcSHPData, refRectChecker, isColBl, checkInfo);
		
		if(measureCanceled){		// cancel とき
			return;
		}
		
		// write
		if(srcSHPData.hasAliveShape()){
			//alive
			int srcRecordCount = srcSHPData.getRecordCountAlive();
				
			//write
			boolean forWaterMark = !hasLicense;
			boolean isWritten = SHPWriteUtil.writeShpFile(srcSHPData, saveShpFile, landReport, "レコード数=" + Fmt.insertComma(srcRecordCount), forWaterMark);
			if(isWritten){
				// The projection file is copied only after a successful write, so a failed write
				// leaves no stray .prj file.
				PRJWriter.copyPrjFile(srcShpFile, saveShpFile, landReport);
			}
		}
	}


	// >> 内部で　キャンセルも捕らえないといけない
	// 参照と重ならないレコードは削除される
	private void checkRecords(
		SHPData srcSHPData,
		RectChecker refRectChecker,		//check record
		boolean isColBl,
		CheckInfo checkInfo)
	{
		//record array >> remove deleted records
		SHPRecord[] srcRecords = srcSHPData.getRecordArrayAlive();
		// A null array ends the check early, leaving measureCountAll unchanged.
		if(srcRecords == null){
			return;
		}
		
		measureCountAll = srcRecords.length;
		
		//各レコードで
		for(int ii=0; ii < srcRecords.length; ii++){
			// measureCountCurrent is zero-based, while the text is one-based; e.g. the third of
			// 1200 records shows "3 / 1,200".
			measureCountCurrent = ii;
			measureString0 = "重なりを調べる" + " レコード " + Fmt.insertComma(ii+1) + " / " + Fmt.insertComma(srcRecords.length);

			//check
			if(srcRecords[ii].hasAliveElem()){
				//重なりを探す
				checkRecord(srcRecords[ii], refRectChecker, isColBl, checkInfo);
				
				if(measureCanceled){		// cancel とき
					return;
				}
			}
		}
	}

	// *******************************************************************************
	// 参照のレコードに対する TINの作成
	// srcのポリゴンの頂点またはセグメントが、参照とかぶっているかどうか >> かぶっていなければ削除
	private void checkRecord(
		SHPRecord srcRecord,
		RectChecker refRectChecker,		//check record
		boolean isColBl,
		CheckInfo checkInfo)
	{
		srcRecord.getShpElems();

		//src
		Rect2d srcRect = srcRecord.getBoundingBox();
		//矩形が重なる参照を取得
		ArrayList<Rect2s> near = new ArrayList<Rect2s>(1000);
		// Collects reference records whose rectangles intersect this record's box; with none, the
		// record is deleted at once without building any triangulation.
		int surroundCount = refRectChecker.getRectByRectangle(srcRect, near);
		if(surroundCount == 0){
			srcRecord.setDeleted(null);
			return;
		}
		SHPPolyline[] srcPolys = srcRecord.getShpPolylineAlive(); //Alive
		
		//point
		Point4d intPoint = new Point4d();	//x,y
		
		//フラグ
		boolean isOv = false;
		
		for(int jj=0; jj < surroundCount; jj++){
			//参照のTINを取得
			SHPRecord refRecord = (SHPRecord)near.get(jj).getSource();
			// The reference record's temporary slot caches its triangulation, built on first need
			// and reused by later source records and files.
			TriPointTile refTriTile = (TriPointTile)refRecord.getTemporary();
			//alloc
			if(refTriTile == null){
				if(isColBl){
					// Latitude and longitude values are scaled by 100000 for triangulation, so the
					// tests below scale source points by the same factor; e.g. 139.12345 becomes
					// 13912345.0.
					refTriTile = SHPTinUtil.createPolygonTinBl(refRecord, 100000.0);
				}else{
					refTriTile = SHPTinUtil.createPolygonTin(refRecord, true);	// 頂点セットが重なってもＯＫ
				}
				refRecord.setTemporary(refTriTile);
				if(refTriTile == null){
					// When triangulation fails, the method returns before the deletion step, so
					// this source record is kept; the null stored in the cache means a later
					// record retries the build.
					return;
				}
			}

			//ポリゴン始点から
			for(int ii=0; ii < srcPolys.length; ii++){
				//get coords
				int count = srcPolys[ii].getCount();
				double[] xx =srcPolys[ii].getX();
				double[] yy =srcPolys[ii].getY();

				//頂点が参照の内部にあるか
				for(int kk=0; kk < count; kk++){
					if(isColBl){
						if(refTriTile.isInTriangle(xx[kk] * 100000.0, yy[kk] * 100000.0)){
							isOv = true;
						}
					}else if(refTriTile.isInTriangle(xx[kk], yy[kk])){
						isOv = true;
					}
					if(isOv){
						break;
					}
				}
				if(isOv){
					break;
				}
			
				//セグメントが参照と交わるか
				for(int kk=0,ll=1; ll < count; kk++,ll++){
					double x1 = xx[kk];
					double y1 = yy[kk];
					double x2 = xx[ll];
					double y2 = yy[ll];

					//TINの座標系にあわせること
					if(isColBl){
						x1 *= 100000.0;
						y1 *= 100000.0;
						x2 *= 100000.0;
						y2 *= 100000.0;
					}

					// intPoint receives the crossing point, but only the boolean result decides
					// overlap.
					if(refTriTile.getIntersectionNear2D(x1, y1, x2, y2, intPoint)){
						Chk.wrt("SHPBoolIntersection2Action::process05 segment intersection");
						isOv = true;
						break;
					}
					if(isOv){
						break;
					}
				}
			}
		}
		
		if(!isOv){	// 重ならないとき
			// Reached only when no candidate reference had a source vertex inside it or a source
			// segment crossing it.
			srcRecord.setDeleted(null);
		}
	}

	// 参照のポリゴンの矩形チェッカを作成
	// >> 属性の指定があれば、一致するものだけ
	private RectChecker createRectChecker(SHPData shpData)
	{
		//record array >> remove deleted records
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if(shpRecords == null){
			landReport.report(Reportable.WARNING, "参照のポリゴンがありません");
			return	null;
		}

		//field
		boolean isRefFd = shpBoolIntersection2Dialog.isReferField();
		String refFdName = null;
		String refFdValue = null;
		if(isRefFd){
			refFdName = shpBoolIntersection2Dialog.getReferFieldName();
			refFdValue = shpBoolIntersection2Dialog.getReferFieldValue();
		}
		
		//ダイアログの項目チェック
		if(isRefFd){
			// Field existence is checked before the empty-name and empty-value checks, so an empty
			// name is reported as a missing field.
			if(!shpData.hasFieldName(refFdName)){
				landReport.report(Reportable.WARNING, "参照のシェープファイル「" + shpData.getFullName() + "」にフィールド「" + refFdName + "」がありません");
				return null;
			}

			//名前
			if(refFdName.length() == 0){
				landReport.report(Reportable.WARNING, "ダイアログでの参照のフィールド「" + refFdName + "」が指定されていません");
				return null;
			}

			//値
			if(refFdValue.length() == 0){
				landReport.report(Reportable.WARNING, "ダイアログでの参照のフィールド「" + refFdValue + "」が指定されていません");
				return null;
			}

			//report
			landReport.report(Reportable.REPORT, "参照のフィールド名 = 「" + refFdName + "」");
			landReport.report(Reportable.REPORT, "参照のフィールド値 = 「" + refFdValue + "」");
		}
		
		//alloc space
		Rect2d allRect = (Rect2d)shpData.getFileRect().clone();
		RectChecker rectChecker = new RectChecker(
			allRect,
			shpRecords.length);

		//各レコード
		Rect2d recRect = new Rect2d();
		for(int ii=0; ii < shpRecords.length; ii++){
			//field check, 値が異なるものは対象外 (属性がないものは対象)
			if(isRefFd){
				//get attribute
				String attrData = shpRecords[ii].getAttributeString(refFdName);
				// Matching ignores case, e.g. value "abc" accepts "ABC", and a record with no
				// value for the field (null) is still indexed.
				if(attrData != null && attrData.compareToIgnoreCase(refFdValue) != 0){
					continue;
				}
			}

			//get box
			shpRecords[ii].getRectangle(recRect);
			// The record itself is stored as the rectangle's source, which checkRecord reads back
			// to reach the record and its cached triangulation.
			rectChecker.addRect(recRect.minX, recRect.minY, recRect.maxX, recRect.maxY, shpRecords[ii]);
		}

		//return
		return rectChecker;

	}

}
