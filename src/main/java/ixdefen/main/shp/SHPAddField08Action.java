/*
 * Adds overlap-area fields to polygon shapefiles. Every polygon shapefile in a reference folder is
 * read and indexed by bounding box in one RectChecker. Each target shapefile (one file, or each
 * file of a folder) is then read, given new numeric columns, and each alive record gets the summed
 * area of its intersections with reference polygons, written as whichever of a 0/1 flag, own area,
 * overlap total and overlap percentage the dialog selects. processDialog must run first, since
 * process02 onward reads every path and field choice from the dialog it creates. Progress goes to
 * measureString0/1 and measureCount*, and measureCanceled is polled to stop early.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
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

public class SHPAddField08Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Also used as the dialog title and as the title of the license warning.
	 */
	private static final String	MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンの重なり面積)" ;

	/**
	 * Decimal places passed on for an area field the dialog does not select; process06 ignores it
	 * because that field's name stays null.
	 */
	private static final int	DECIMAL_PLACE_0 = 0 ;			//	追加するフィールドの小数点以下の桁数
	
	/**
	 * Values of the 0/1 flag field: 0 is written before the search, and 1 only when the summed
	 * overlap area is above zero.
	 */
	private static final int	RECORD_VALUE_0 = 0 ;
	private static final int	RECORD_VALUE_1 = 1 ;

	/**
	 * Created on the first processDialog call and reused afterwards; process02 to process06 read
	 * all their settings from it.
	 */
	private SHPAddField08Dialog	shpAddField08Dialog ;											//	シェープの組み合わせのダイアログ

	/**
	 *	conctructor
	*/
	public SHPAddField08Action(boolean b_edit, AppMediator p_appMediator)
	{
		super(MENU_NAME, b_edit, p_appMediator) ;
	}

	/*----- ダイアログを利用するか public メソッド -----*/

	/**
	 *	ダイアログを利用するか
	 *	@return ダイアログを利用するするなら true
	*/
	@Override
	public boolean processDialog()
	{
		// Either check can set hasLicense to true; neither sets it false, so otherwise it keeps
		// the value it already had.
		if(OptOpt.option_fukken_co_jp_20190201() == true)
		{
			hasLicense = true ;
		}
		if(AppOpt.isLicenseOK() == true)
		{
			hasLicense = true ;
		}

		if(hasLicense == false)
		{
			// Processing still continues; process03 later passes limitedOutput to the writer when
			// there is no license.
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません") ;
		}

		LandFrame landFrame = appMediator.getLandFrame() ;
		// Built, packed and centred only once; later calls just re-initialize it, so its size and
		// position are kept.
		if(shpAddField08Dialog == null)
		{
			shpAddField08Dialog = new SHPAddField08Dialog(MENU_NAME, appMediator) ;
			shpAddField08Dialog.initialize() ;
			shpAddField08Dialog.pack() ;
			shpAddField08Dialog.setLocationToCenter(landFrame) ;
		}
		else
		{
			shpAddField08Dialog.initialize() ;
		}
		shpAddField08Dialog.setVisible(true) ;
		// Returning false keeps the processing from running when the user does not confirm the
		// dialog.
		if(shpAddField08Dialog.isOK() == false)
		{
			return false ;
		}
		return true ;
	}


	/*----- 実処理 メソッド -----*/

	/**
	 *	CheckInfo toBeFixed をfixedへ反映
	 *	@param targetFixed		反映される情報
	 *	@param referenceFixed		読むだけの情報
	 *	@param global		足し算したりするための座標系変換行列など
	 *	@param geoStateEdit		Undo/Redo情報
	 *	@return true基本的に
	*/
	@Override
	public boolean process00(CheckInfo targetFixed, CheckInfo referenceFixed, Rect3d global, GeoStateEdit geoStateEdit)
	{
		// process01 returns nothing, so this always reports success, even when processing stopped
		// on a warning.
		process01(targetFixed, referenceFixed, global) ;
		return true ;
	}

	/**
	 *	メインの実処理
	 *	@param targetFixed 追加される情報
	 *	@param referenceFixed 参照するだけの情報
	 *	@param global		足し算したりするための座標系変換行列など
	*/
	private void process01(CheckInfo targetFixed, CheckInfo referenceFixed, Rect3d global)
	{
		// Z bounds are set to -999 before any target is read; process03 then expands global by
		// each target's bounding box.
		global.minZ = -999 ;										//	set no original coordinate
		global.maxZ = -999 ;

		process02(targetFixed, referenceFixed, global) ;
	}

	/**
	 *	メインの実処理
	 *	@param targetFixed 追加される情報
	 *	@param referenceFixed 参照するだけの情報
	 *	@param global		足し算したりするための座標系変換行列など
	*/
	private void process02(CheckInfo targetFixed, CheckInfo referenceFixed, Rect3d global)
	{
		String inFolderTarget = shpAddField08Dialog.getOpenShpRef() ;
		File inFolderFile = new File(inFolderTarget) ;
		if(inFolderFile.exists() == false)
		{
			landReport.report(Reportable.WARNING, "フォルダ[" + inFolderTarget + "]がありません") ;
			return ;
		}
		// Every shapefile listed here becomes a reference; a null list ends the run without
		// further messages.
		File[] shpInFiles = SHPUtil.listupShpFiles(inFolderFile, landReport) ;
		if(shpInFiles == null)
		{
			return ;
		}
		SHPData[] shpInDatas = new SHPData[shpInFiles.length] ;
		for(int i = 0 ; i < shpInFiles.length ; i++)
		{
			measureString0 = (i + 1) + " / " + shpInFiles.length + " リード " + shpInFiles[i].getAbsolutePath() ;
			// A read failure or a non-polygon reference file aborts the whole run before any
			// target file is touched.
			shpInDatas[i] = SHPReadAction.readShpFile(shpInFiles[i], appMediator) ;
			if(shpInDatas[i] == null)
			{
				return ;
			}
			if(shpInDatas[i].isPolygon() == false)
			{
				landReport.report(Reportable.WARNING, shpInFiles[i].getAbsolutePath() + "はポリゴンのシェープファイルではありません") ;
				return;
			}
			landReport.report(Reportable.REPORT, shpInFiles[i].getName() + " レコード数=" + Fmt.insertComma(shpInDatas[i].getRecordSize())) ;
			appMediator.showReportLastRow() ;
		}
		if(shpAddField08Dialog.isFieldNameSaveZeroOne() == true)
		{
			String fieldNameSaveZeroOne = shpAddField08Dialog.getFieldNameSaveZeroOne() ;
			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameSaveZeroOne + "」") ;
		}
		if(shpAddField08Dialog.isFieldNameSaveAreaOriginal() == true)
		{
			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + shpAddField08Dialog.getFieldNameSaveAreaOriginal() + "」") ;
		}
		if(shpAddField08Dialog.isFieldNameSaveAreaTotal() == true)
		{
			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + shpAddField08Dialog.getFieldNameSaveAreaTotal() + "」") ;
		}
		if(shpAddField08Dialog.isFieldNameSaveAreaPercent() == true)
		{
			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + shpAddField08Dialog.getFieldNameSaveAreaPercent() + "」") ;
		}
		appMediator.showReportLastRow() ;

		// The coordinate system of the references is judged only from the first reference file's
		// rectangle.
		Rect2d shpInRect = shpInDatas[0].getFileRect() ;
		boolean sourceIsBl = DecimalLatitudeAndLongitude.mayBeBl(shpInRect.minX, shpInRect.minY, shpInRect.maxX, shpInRect.maxY) ;
		String dispSourceSystem ;
		if(sourceIsBl == true)
		{
			dispSourceSystem = "十進緯度経度" ;
		}
		else
		{
			dispSourceSystem = "平面直角座標系" ;
		}
		landReport.report(Reportable.REPORT, inFolderFile.getName() + " 参照のシェープファイルのXY座標 " + dispSourceSystem) ;

		// The index is built once and shared by every target file in the loop below.
		RectChecker rectChecker = createRectChecker(shpInDatas, sourceIsBl) ;		//	RectChecker
		if(rectChecker == null)
		{
			return ;
		}

		// Folder mode processes each shapefile of the target folder; file mode processes exactly
		// one file.
		if(shpAddField08Dialog.isFileOrFolderFile() == false)
		{	/*----- フォルダ ＞＞ フォルダ -----*/
			String inFolderTar = shpAddField08Dialog.getOpenShpTar() ;
			File inFolderTarNative = new File(inFolderTar) ;
			if(inFolderTarNative.exists() == false)
			{
				landReport.report(Reportable.WARNING, "フォルダ[" + inFolderTar + "]がありません") ;
				return ;
			}
			File[] shpInTarFiles = SHPUtil.listupShpFiles(inFolderTarNative, landReport) ;
			if(shpInTarFiles == null)
			{
				return ;
			}
			String saveFolder = shpAddField08Dialog.getSaveShpTar() ;
			if(saveFolder == null || saveFolder.length() == 0)
			{
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません") ;
				return ;
			}
			File saveFolderFile = new File(saveFolder) ;
			if(saveFolderFile.exists() == false)
			{
				 landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " + saveFolderFile.getAbsolutePath() + "　がありません") ;
				 return ;
			}

			for(int i_shpInTar = 0 ; i_shpInTar < shpInTarFiles.length ; i_shpInTar++)
			{
				String body = StringUtil.getBodyName(shpInTarFiles[i_shpInTar].getName()) ;
				// Each output keeps its input's base name and is written into the save folder,
				// e.g. roads.shp in becomes saveFolder/roads.shp.
				File saveFile = new File(saveFolderFile, body + ".shp") ;

				// These counters are reset before each target file so no state carries over
				// between files.
				consecutiveChecked = 0 ;
				consecutiveConfirm = 0 ;
				
				process03(shpInTarFiles[i_shpInTar], sourceIsBl, rectChecker, saveFile, targetFixed, global) ;
			}
		}
		else
		{	/*----- ファイル >> ファイル -----*/
			String inFileTar = shpAddField08Dialog.getOpenShpTar() ;
			File inFileTarNative = new File(inFileTar) ;
			if(inFileTarNative.exists() == false)
			{
				landReport.report(Reportable.WARNING, "ファイル[" + inFileTar + "]がありません") ;
				return ;
			}
			String saveFileStr = shpAddField08Dialog.getSaveShpTar() ;
			if(saveFileStr == null || saveFileStr.length() == 0)
			{
				landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません") ;
				return ;
			}
			// A save name without the shp extension gets one, e.g. "out" becomes "out.shp".
			if(StringUtil.isSameExtension(saveFileStr, "shp") == false)
			{	//	拡張子
				saveFileStr += ".shp" ;
			}
			File saveFile = new File(saveFileStr) ;

			consecutiveChecked = 0 ;
			consecutiveConfirm = 0 ;
			
			process03(inFileTarNative, sourceIsBl, rectChecker, saveFile, targetFixed, global) ;
		}
	}


	/**
	 *	対象のシェープファイルに重なりのフィールドを追加して保存する。
	 *	最大値、最小値も更新する
	 *	@param shpInTarFile 対象のシェープファイル
	 *	@param sourceIsBl	参照のシェープファイルが十進緯度経度か
	 *	@param rectChecker 矩形のリスト
	 *	@param saveFile 保存されるシェープファイル
	 *	@param targetFixed 保存されるシェープファイルのCheckInfo
	 *	@param global		足し算したりするための座標系変換行列など
	*/
	private void process03(File shpInTarFile, boolean sourceIsBl, RectChecker rectChecker, File saveFile, CheckInfo targetFixed, Rect3d global)
	{
		measureString0 = "リード " + shpInTarFile.getAbsolutePath() ;
		measureCountCurrent = 0 ;															//	進捗 現在
		measureCountAll = 0 ;																	//	進捗 最大

		SHPData shpTarData = SHPReadAction.readShpFile(shpInTarFile, appMediator) ;
		if(shpTarData == null)
		{
			return ;
		}
		if(shpTarData.isPolygon() == false)
		{
			landReport.report(Reportable.WARNING, shpInTarFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません") ;
			return ;
		}
		landReport.report(Reportable.REPORT, shpInTarFile.getName() + " レコード数=" + Fmt.insertComma(shpTarData.getRecordSize())) ;
		appMediator.showReportLastRow() ;
		// global grows to cover every target file processed in this run.
		global.expand(shpTarData.getBoundingBox()) ;										//	最大値、最小値更新
		Rect2d shpTarRevie1 = shpTarData.getFileRect() ;									//	ファイルの矩形
		// Decided separately for each target, so targets and references may be judged differently.
		boolean isTargetBl = DecimalLatitudeAndLongitude.mayBeBl(shpTarRevie1.minX, shpTarRevie1.minY, shpTarRevie1.maxX, shpTarRevie1.maxY) ;		//	十進緯度経度の矩形か
		String dispTargetSystem ;
		if(isTargetBl == true)
		{
			dispTargetSystem = "十進緯度経度" ;
		}
		else
		{
			dispTargetSystem = "平面直角座標系" ;
		}
		landReport.report
		(
			Reportable.REPORT,
			shpInTarFile.getName() + " 対象のシェープファイルのXY座標 " + dispTargetSystem
		) ;
		
		// A mismatch only raises an attention message; the overlap calculation still runs.
		if(isTargetBl != sourceIsBl)
		{
			landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります") ;
			appMediator.showReportLastRow() ;
		}

		appMediator.showReportLastRow() ;

		int count = process04(shpTarData, rectChecker, isTargetBl, targetFixed) ;									//	ここで計算
		// After a cancel nothing is reported or written for this file.
		if(measureCanceled == true)
		{
			return ;
		}
		String countStr = Fmt.insertComma(count) ;
		landReport.report(Reportable.REPORT, "参照からの値をセットしたレコード数 = " + countStr) ;

		// A file whose shapes are all dead is not written at all.
		if(shpTarData.hasAliveShape() == false)
		{
			return ;
		}
		int num = shpTarData.getRecordCountAlive() ;
		boolean limitedOutput = ( ! hasLicense) ;
		if(SHPWriteUtil.writeShpFile(shpTarData, saveFile, landReport, "レコード数=" + Fmt.insertComma(num), limitedOutput) == true)
		{
			// The projection file is copied only when the shapefile write succeeded.
			PRJWriter.copyPrjFile(shpInTarFile, saveFile, landReport) ;			// シェープの書き出し時にPRJ作成
		}
	}


	/**
	 *	SHPデータの重なりを数える
	 *	@param shpTarData 重なりを数えるSHPデータ
	 *	@param rectChecker 屋外用の重なりの数を数えるもの
	 *	@param isTargetBl	対象のシェープファイルが十進緯度経度か
	 *	@param targetFixed 追加される CheckInfo
	 *	@return 値をセットしたレコード数
	*/
	private int process04(SHPData shpTarData, RectChecker rectChecker, boolean isTargetBl, CheckInfo targetFixed)
	{	
		String fNameSaveZeroOne = null ;
		if(shpAddField08Dialog.isFieldNameSaveZeroOne() == true)
		{	//	0か1かを出力する
			fNameSaveZeroOne = shpAddField08Dialog.getFieldNameSaveZeroOne() ;
			// The flag field is one character wide with no decimals, enough for 0 or 1.
			shpTarData.appendAttribute(fNameSaveZeroOne, 'N', 1, 0, null);
		}

		String fNameSaveAreaOriginal = null ;														//	面積
		int decimalPlaceAreaOriginal = DECIMAL_PLACE_0 ;
		if(shpAddField08Dialog.isFieldNameSaveAreaOriginal() == true)
		{
			fNameSaveAreaOriginal = shpAddField08Dialog.getFieldNameSaveAreaOriginal() ;
			decimalPlaceAreaOriginal = shpAddField08Dialog.getDecimalPlaceSaveAreaOriginal() ;
			// Width is 13 plus the decimal places, e.g. 2 decimals gives a 15-character numeric
			// field.
			int fieldLen = 13 + decimalPlaceAreaOriginal ;
			shpTarData.appendAttribute(fNameSaveAreaOriginal, 'N', fieldLen, decimalPlaceAreaOriginal, null);
		}

		String fNameSaveAreaTotal = null ;														//	重なりの面積合計
		int decimalPlaceAreaTotal = DECIMAL_PLACE_0 ;
		if(shpAddField08Dialog.isFieldNameSaveAreaTotal() == true)
		{
			fNameSaveAreaTotal = shpAddField08Dialog.getFieldNameSaveAreaTotal() ;
			decimalPlaceAreaTotal = shpAddField08Dialog.getDecimalPlaceSaveAreaTotal() ;
			int fieldLen = 13 + decimalPlaceAreaTotal ;
			shpTarData.appendAttribute(fNameSaveAreaTotal, 'N', fieldLen, decimalPlaceAreaTotal, null);
		}

		String fNameSaveAreaPercent = null ;														//	重なりの面積／面積(%)
		int decimalPlaceAreaPercent = DECIMAL_PLACE_0 ;
		if(shpAddField08Dialog.isFieldNameSaveAreaPercent() == true)
		{
			fNameSaveAreaPercent = shpAddField08Dialog.getFieldNameSaveAreaPercent() ;
			decimalPlaceAreaPercent = shpAddField08Dialog.getDecimalPlaceSaveAreaPercent() ;
			int fieldLen = 13 + decimalPlaceAreaPercent ;
			shpTarData.appendAttribute(fNameSaveAreaPercent, 'N', fieldLen, decimalPlaceAreaPercent, null);
		}

		// A null field name tells process06 to skip that field entirely.
		return process05(shpTarData, rectChecker, isTargetBl, fNameSaveZeroOne,
			fNameSaveAreaOriginal, decimalPlaceAreaOriginal,
			fNameSaveAreaTotal, decimalPlaceAreaTotal,
			fNameSaveAreaPercent, decimalPlaceAreaPercent,
			targetFixed) ;
	}


	/**
	 *	同じくSHPデータの重なりを数える
	 *	@param shpTarData 重なりを数えるSHPデータ 
	 *	@param rectChecker 屋外用の重なりの数を数えるもの
	 *	@param isTargetBl	対象のシェープファイルが十進緯度経度か
	 *	@param fNameSaveZeroOne フィールド名　０か１か
	 *	@param 以下同じ
	 *	@return 値をセットしたレコード数
	*/
	private int process05(SHPData shpTarData, RectChecker rectChecker, boolean isTargetBl,
		String fNameSaveZeroOne, String fNameSaveAreaOriginal, int decimalPlaceAreaOriginal,
		String fNameSaveAreaTotal, int decimalPlaceAreaTotal, String fNameSaveAreaPercent, int decimalPlaceAreaPercent, CheckInfo targetFixed)
	{	
		// Only alive records are processed; a null array means zero records were set.
		SHPRecord[] recordsTar = shpTarData.getRecordArrayAlive() ;								//	配列の参照
		if(recordsTar == null)
		{
			return 0 ;
		}

		int count = 0 ;
		measureCountAll = recordsTar.length ;
		for(int i = 0 ; i < recordsTar.length ; i++)
		{
			// The progress index is zero-based while the message shows i + 1.
			measureCountCurrent = i ;
			measureString0 = "重なりを調べる レコード " + Fmt.insertComma(i + 1) + " / " + Fmt.insertComma(recordsTar.length) ;
			measureString1 = null;
			// Records without an alive element are skipped, so none of the new values are written
			// for them.
			if(recordsTar[i].hasAliveElem() == false)
			{
				continue ;
			}
			boolean hit = process06(recordsTar[i], rectChecker, isTargetBl,
				fNameSaveZeroOne, fNameSaveAreaOriginal, decimalPlaceAreaOriginal, fNameSaveAreaTotal, decimalPlaceAreaTotal,
				fNameSaveAreaPercent, decimalPlaceAreaPercent, targetFixed) ;
			if(hit == true)
			{
				count++ ;
			}
			// Cancellation is checked after each record, and the count reached so far is returned.
			if(measureCanceled == true)
			{
				return count ;
			}
		}
		return count ;
	}

	/**
	 *	同じくSHPデータの重なりを数える
	 *	@param recordTar 重なりを数えるSHPレコード
	 *	@param rectChecker 屋外用の重なりの数を数えるもの
	 *	@param isTargetBl	対象のシェープファイルが十進緯度経度か
	 *	@param fNameSaveZeroOne フィールド名　０か１か
	 *	@param 以下同じ
	 *	@return 重なりの候補があれば true、なければ false
	*/
	private boolean process06(SHPRecord recordTar, RectChecker rectChecker, boolean isTargetBl,
		String fNameSaveZeroOne, String fNameSaveAreaOriginal, int decimalPlaceAreaOriginal, String fNameSaveAreaTotal, int decimalPlaceAreaTotal,
		String fNameSaveAreaPercent, int decimalPlaceAreaPercent, CheckInfo targetFixed)
	{
		// Default values are written first, so a record with no candidates still ends with flag 0,
		// its own area, total 0 and percent 0.
		if(fNameSaveZeroOne != null)
		{	//	属性値のセット
			recordTar.setAttributeInt(fNameSaveZeroOne, RECORD_VALUE_0) ;
		}
		// The record's own area is taken in the file's own units and is never scaled.
		double areaOriginal = recordTar.getArea2D() ;
		if(fNameSaveAreaOriginal != null)
		{	//	属性値のセット
			recordTar.setAttributeString(fNameSaveAreaOriginal, Fmt.fmt(areaOriginal, decimalPlaceAreaOriginal)) ;
		}
		if(fNameSaveAreaTotal != null)
		{
			recordTar.setAttributeString(fNameSaveAreaTotal, Fmt.fmt(0.0, decimalPlaceAreaTotal)) ;
		}
		if(fNameSaveAreaPercent != null)
		{
			recordTar.setAttributeString(fNameSaveAreaPercent, Fmt.fmt(0.0, decimalPlaceAreaPercent)) ;
		}

		// A clone is scaled so the record's own bounding box is left unchanged.
		Rect2d rectTar = (Rect2d)(recordTar.getBoundingBox().clone()) ;
		if(isTargetBl == true)
		{
			// Decimal latitude/longitude is multiplied by 100000 to match the units the index was
			// built in.
			rectTar.scale(100000.0) ;
		}

		ArrayList<Rect2s> rectsHit = new ArrayList<Rect2s>(1000) ;
		// Candidates come from bounding-rectangle overlap only; a candidate whose polygons do not
		// actually intersect adds nothing to the total.
		int countHit = rectChecker.getRectByRectangle(rectTar, rectsHit) ;
		if(countHit == 0)
		{	//	重なりがないときは
			return false ;
		}

		// A target polygon that cannot be built is logged and keeps the defaults written above.
		PolygonOutside[] polygonOutsideTar = recordTar.createPolygonOutside() ;		//	可変長多角形のpolygonsの作成
		if(polygonOutsideTar == null)
		{
			ErrorLog.println("SHPAddField08Action::process06 polygonOutsideTar is null") ;
			return false ;
		}
		if(isTargetBl == true)
		{
			PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0) ;
		}
		double areaTotal = 0.0 ;
		measureString1 = "重複の候補のレコード数=" + Fmt.insertComma(countHit) ;
		for(int j = 0 ; j < countHit ; j++)
		{
			Rect2s rect2s = rectsHit.get(j) ;
			SHPRecord recordRef = (SHPRecord)(rect2s.getSource()) ;

			// Reference polygons are built once and cached on the reference record, so later
			// target records and files reuse the already-scaled copy.
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[])recordRef.getTemporary() ;			//	可変長多角形のpolygonsの作成
			if(polygonOutsideRef == null)
			{
				polygonOutsideRef = recordRef.createPolygonOutside() ;
				if(polygonOutsideRef == null)
				{	//	計算エラー
					// A reference polygon that cannot be built is skipped and not cached, so it is
					// tried again for the next target record.
					continue ;
				}
				if(isTargetBl == true)
				{
					PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.0) ;
				}
				recordRef.setTemporary(polygonOutsideRef) ;
			}

			// Only positive intersection areas are summed; a null result or zero area leaves the
			// total unchanged.
			Polyline3d[] intersect = PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef) ;
			if(intersect != null)
			{
				double area = Polyline3dUtil.getArea2D(intersect) ;
				if(area > 0.0)
				{
					areaTotal += area ;		//	合計に
				}
			}
		}
		if(isTargetBl == true)
		{	//	面積に換算
			// Area scales by the square of the factor, so it is divided twice, e.g. 1,000,000
			// scaled units becomes 0.0001 square degrees.
			areaTotal = areaTotal / 100000.0 / 100000.0 ;
		}
		// The flag turns to 1 only for real overlap, not merely because candidate rectangles were
		// found.
		if(fNameSaveZeroOne != null && areaTotal > 0.0)
		{
			recordTar.setAttributeInt(fNameSaveZeroOne, RECORD_VALUE_1) ;
		}
		if(fNameSaveAreaTotal != null)
		{
			recordTar.setAttributeString(fNameSaveAreaTotal, Fmt.fmt(areaTotal, decimalPlaceAreaTotal)) ;
		}
		if(fNameSaveAreaPercent != null)
		{
			// Percent is total × 100 / own area, e.g. overlap 25 over an area of 200 gives 12.5.
			recordTar.setAttributeString(fNameSaveAreaPercent, Fmt.fmt(areaTotal * 100.0 / areaOriginal, decimalPlaceAreaPercent)) ;
		}
		// True means candidate rectangles were found, which process05 counts even when the overlap
		// area stayed zero.
		return true ;
	}

	/**
	 *	SHPファイルの矩形のリストを作成する
	 *	@param shpDatas パラメータの矩形データ
	 *	@param sourceIsBl 矩形チェッカーの座標系は十進緯度経度か
	 *	@return 矩形のリスト
	*/
	private RectChecker createRectChecker(SHPData[] shpDatas, boolean sourceIsBl)
	{
		Chk.wrt("SHPAddField08Action::createRectChecker start") ;

		// Scale factor for the index: 1 for plane coordinates, 100000 for decimal
		// latitude/longitude, the same factor process06 applies to targets.
		double rectMax = 1.0 ;
		if(sourceIsBl == true)
		{
			rectMax = 100000.0 ;
		}

		// The index covers the union of all reference file rectangles and is sized by the total
		// count of alive reference records.
		Rect2d rectAll = new Rect2d();
		int totalRecordSize = 0 ;
		for(int i = 0 ; i < shpDatas.length ; i++)
		{
			Rect2d rectFile = shpDatas[i].getFileRect() ;
			rectAll.expand(rectFile) ;
			totalRecordSize += shpDatas[i].getRecordCountAlive() ;
		}
		rectAll.scale(rectMax) ;																//	十進緯度経度なら 100000 倍
		RectChecker rectChecker = new RectChecker(rectAll, totalRecordSize) ;
		// One rectangle is reused and refilled by getRectangle for each record, so no per-record
		// object is created.
		Rect2d recordBB = new Rect2d() ;															//	使い回しの矩形
		for(int i_shpData = 0 ; i_shpData < shpDatas.length ; i_shpData++)
		{
			SHPRecord[] refRecords = shpDatas[i_shpData].getRecordArrayAlive() ;
			// A reference file without alive records is reported and skipped; the others are still
			// indexed.
			if(refRecords == null)
			{
				landReport.report
				(
					Reportable.WARNING,
					"参照のレコードがありません " + shpDatas[i_shpData].getFullName()
				) ;
				continue ;
			}
			for(int i_refRecord = 0 ; i_refRecord < refRecords.length ; i_refRecord++)
			{
				refRecords[i_refRecord].getRectangle(recordBB) ;
				// Each record is stored with its scaled box and itself as source, which process06
				// recovers through getSource.
				rectChecker.addRect
				(
					recordBB.minX * rectMax,
					recordBB.minY * rectMax,
					recordBB.maxX * rectMax,
					recordBB.maxY * rectMax,
					refRecords[i_refRecord]
				) ;
			}
		}
		Chk.wrt("SHPAddField08Action::createRectChecker end") ;
		return rectChecker ;
	}
}
