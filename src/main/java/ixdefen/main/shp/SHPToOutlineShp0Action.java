/*
 * Converts every polygon shapefile in a chosen input folder, and optionally its subfolders, into
 * an outline shapefile of the same name in a save folder. It can also copy the .prj and write a
 * .kmz. processDialog must run first, because every later step reads its options from the dialog
 * it creates. Control runs through process00, process01 and process02, which checks the folders.
 * Then process03 walks the tree recursively and counts results, process04 filters and reads each
 * file, process05 passes the rings to a NetWork and gets outline polylines back, and process06
 * builds and writes the records. When the bounding box looks like decimal degrees, coordinates are
 * scaled up by 100000 for the outline work and scaled back before saving.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//ポリゴンのシェープファイルから輪郭線のシェープファイルを作成する
public class SHPToOutlineShp0Action extends WelraTroAction {

	//serialversionUID
	private static final long serialVersionUID = 1L;
	
	//メニュー
	private static final String MENU_NAME = "ポリゴンの輪郭線シェープ作成";
	
	//拡張子
	private static final String EXTENSION_SHP = "shp";
	
	//緯度経度に設定されているSHPファイルの緯度経度を度からメートルにするときの倍率
	private static final double RATIO_DEGREE_TO_METER = 100000.0;
	
	//高さ情報
	private static final double ELEVATION_ZERO = 0.0;

	//シェープファイルにIDとしてのフィールドを追加するときのフィールド名
	private static String FIELD_NAME_ID = "ID";
	
	//文字列フィールドのバイト数
	private static final int FIELD_VALUE_BYTE_80 = 80;

	//経過時間を表すフィールド名
	private static final String FIELD_NAME_ELAPSED = "elapsed";

	//オプションダイアログ
	private SHPToOutlineShp0Dialog shpToOutlineShp0Dialog;

	/**
	 * Only passes the menu name, license flag and mediator to the parent; the option dialog is
	 * created later, in processDialog.
	 */
	public SHPToOutlineShp0Action(boolean hasLicense_, AppMediator appMediator_) {
		super(MENU_NAME, hasLicense_, appMediator_);
	}

	/**
	 * Actionを使うために必要なオプションをダイアログで設定する
	 * スレッドの生成するために必要なオプション以外のもの
	 * @return boolean true:オプション設定された false:オプション設定されなかった
	 */
	@Override
	public boolean processDialog() {
		
		//ライセンスなしのとき実行するか問い合わせる
		if ((hasLicense ==false)) {
			// Without a license the run can still go ahead; process06 then passes isLimitedOutput
			// to SHPWriteUtil.
			String message = "ライセンスが設定されていないので、一部のデータが保存されません";
			if (appMediator.showConfirmDialog(MENU_NAME, message) == false) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();

		//オプションダイアログ生成
		if (shpToOutlineShp0Dialog == null) {
			// The dialog is built, packed and centred only on the first call and reused
			// afterwards; initialize runs on both paths.
			shpToOutlineShp0Dialog = new SHPToOutlineShp0Dialog(MENU_NAME, appMediator);
			shpToOutlineShp0Dialog.initialize();
			
			//フレームの中央に配置する
			shpToOutlineShp0Dialog.pack();
			shpToOutlineShp0Dialog.setLocationToCenter(landFrame);

		} else {
			//オプションダイアログを初期化する
			shpToOutlineShp0Dialog.initialize();
		}

		shpToOutlineShp0Dialog.setVisible(true);

		//オプションをキャンセルしたとき
		if (shpToOutlineShp0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}
	
	/**
	 * 処理メニュー開始
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoAll,  Rect3d  boundingRect) {
		
		// Always returns true, whatever happens in process02; failures appear only as warning
		// dialogs and report lines.
		process01(checkInfo,  checkInfoAll, boundingRect);
		
		return true;
	}
	
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d boundingRect) {
		process02(checkInfo,  checkInfoAll, boundingRect);		

	}
	
	/**
	 * 入力フォルダのシェープファイルから輪郭線のシェープファイルを作成する
	 * @param checkInfo
	 * @param checkInfoAll
	 * @param boundingRect
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d boundingRect) {
		//オプション設定
		String inputShp = shpToOutlineShp0Dialog.getOpenShp();
		// getOpenShp holds a folder path here, which is checked below to exist and to be a
		// directory.
		if (inputShp == null || inputShp.length() == 0) {
			String message = "入力フォルダが指定されていません";
			appMediator.showWarningDialog(message);
			return;
		}
		
		//入力フォルダ
		File folder = new File(inputShp);
		if (folder.exists() == false) {
			String message = "フォルダ[" + inputShp + "]がありません";
			appMediator.showWarningDialog(message);
			return;
		}else if (folder.isDirectory() == false) {
			String message = "フォルダ[" + inputShp + "]はフォルダではありません";
			appMediator.showWarningDialog(message);
			return;
		}
		
		String message = "入力フォルダ " + folder.getAbsolutePath();
		landReport.report(Reportable.REPORT, message);
		
		//保存フォルダ
		File saveFolder = new File(shpToOutlineShp0Dialog.getSaveShp());
		// Unlike the input checks, a missing save folder goes to the report with WARNING, not to a
		// dialog; subfolders beneath it are created later with mkdirs in process06.
		if (saveFolder.exists() == false) {
			message = "シェープファイル保存フォルダ";
			message += saveFolder.getAbsolutePath() + "がありません";
			landReport.report(Reportable.WARNING, message);
			return;
		}
		
		//フォルダ名変換
		if (shpToOutlineShp0Dialog.isChangeFolderName()) {
			// src and dst are only reported here; the renaming itself happens per subfolder in
			// changeFolderName.
			String src = shpToOutlineShp0Dialog.getChangeFolderNameSrc();
			String dst = shpToOutlineShp0Dialog.getChangeFolderNameDst();
			
			message = "フォルダ名を変更　「" + src + "」 -> 「" + dst + "」";
			landReport.report(Reportable.REPORT, message);
		}
	
		//フォルダ内のファイルを処理
		int shpCount = process03(folder, saveFolder, checkInfo);
		landReport.report(Reportable.SEPARATOR, null);

		message = "保存したシェープファイルの組数 = " + Fmt.insertComma(shpCount);
		landReport.report(Reportable.REPORT, message);
	
		return;
	}
	
	/**
	 * フォルダ内のシェープファイルを再帰的に処理する
	 * @param inputFolder 入力フォルダ
	 * @param saveFolder 保存フォルダ
	 * @param checkInfo
	 * @return int 保存した組数
	 */
	public int process03(File inputFolder, File saveFolder, CheckInfo checkInfo) {
		int retShpCount = 0;
		
		//フォルダ内のファイルを取得
		File files[] = inputFolder.listFiles();
		// listFiles returns null when the path cannot be listed; that case and an empty folder
		// both give zero.
		if (files == null || files.length == 0) {
			return retShpCount;
		}
			
		//子フォルダも処理するか
		boolean isProcessChildFolder = shpToOutlineShp0Dialog.isProcessChildFolder();
		
		for (int i = 0; i < files.length; i++) {
			// Every regular file goes to process04, which skips files that are not .shp, so only
			// conversions that succeed are counted.
			if (files[i].isFile()) {				
				//ファイル処理
				boolean ret = process04(files[i], saveFolder, checkInfo);
				if (ret) {
					retShpCount++;
				}
				// measureCanceled is inherited state; checking it after each file lets a cancel
				// end the walk early with the partial count.
				if (measureCanceled) {
					return retShpCount;
				}
				
			} else if (files[i].isDirectory() && isProcessChildFolder) {
				//フォルダ処理				
				
				//フォルダ名の変換
				String folderName = changeFolderName(files[i].getName());
				
				// The save tree mirrors the input tree: subfolder "a" writes into saveFolder/a, or
				// its renamed form, which need not exist yet.
				File newSaveFolder = new File(saveFolder, folderName);
				retShpCount += process03(files[i], newSaveFolder, checkInfo);
				// Cancellation is checked after each file and after each subfolder.
				if (measureCanceled) {
					return retShpCount;
				}
			}
		}
		
		return retShpCount;
	}
	
	/**
	 * process04 シェープファイルを処理する
	 * ファイルを読み込む
	 * @param shpFile シェープファイル
	 * @param saveFolder 保存先のフォルダ
	 * @param checkInfo
	 * @return boolean true:読み込み保存できた  false:読み込み、保存できなかった
	 */
	private boolean process04(File shpFile, File saveFolder, CheckInfo checkInfo) {
		// The match ignores case, so "X.SHP" is processed too; any other extension returns false
		// without reading the file.
		String extension = StringUtil.getExtension(shpFile.getName());
		if (extension.compareToIgnoreCase(EXTENSION_SHP) != 0) {
			return false;
		}

		//シェープファイル読み込み
		SHPData shpData = SHPReadUtil.readShapeFile(shpFile, landReport, appMediator.getLandFrame());	
		// A null result counts as not saved, and the walk moves on to the next file.
		if (shpData == null) {
			return false;
		}
		
		//ポリゴンかどうか
		if (shpData.isPolygon() == false) {
			String message = shpFile.getAbsolutePath() + " ポリゴンのシェープファイルではありません";
			landReport.report(Reportable.ATTENTION, message);
			return false;
		}
		
		//処理状態を設定
		measureString0 = shpFile.getAbsolutePath();
		
		//シェープデータ処理
		return process05(shpFile, shpData, saveFolder, checkInfo);
	}
	
	/**
	 * process05 ポリゴンから輪郭線を作成する
	 * @param shpFile 読み込んだシェープファイル
	 * @param shpData
	 * @param saveFolder
	 * @param checkInfo
	 * @return
	 */
	private boolean process05(File shpFile, SHPData shpData, File saveFolder, CheckInfo checkInfo) {

		//シェイプの範囲から緯度経度かどうか判断する
		Rect3d shpRect = shpData.getBoundingBox();
		// The decision rests only on the four bounding-box values; everything below branches on
		// this one flag.
		boolean maybeDecimalLatitudeAndLongitude = 
				DecimalLatitudeAndLongitude.mayBeBl(shpRect.minX, shpRect.minY, shpRect.maxX, shpRect.maxY);

		//ポリライン配列を取り出す
		SHPPolyline[] shpPolyline = shpData.getPolylineArray();
		if (shpPolyline == null || shpPolyline.length == 0) {
			return false;
		}
		
		//SHPのポリラインから範囲矩形を作成
		Rect2d rect = new Rect2d(shpRect.minX, shpRect.minY, shpRect.maxX, shpRect.maxY);
		// 緯度経度のときの処理
		if (maybeDecimalLatitudeAndLongitude) {
			// Example: an x range of 139.5 to 139.8 becomes 13,950,000 to 13,980,000, so one unit
			// is about a metre, as the constant's name says.
			rect.minX *= RATIO_DEGREE_TO_METER;
			rect.minY *= RATIO_DEGREE_TO_METER;
			rect.maxX *= RATIO_DEGREE_TO_METER;
			rect.maxY *= RATIO_DEGREE_TO_METER;
		}
		
		//全ポリゴンの点数	
		int polylineSum = 0;
		// The point count summed over all parts is passed to NetWork together with the scaled box.
		for(int i = 0; i < shpPolyline.length; i++){
			polylineSum += shpPolyline[i].getCount();
		}
	
		//領域を作成
		NetWork drawNetWork = new NetWork(rect, polylineSum);
		
		//領域にポリゴンを登録
		for(int i = 0; i < shpPolyline.length; i++){
			// Each part's Z is forced to zero, and in the degree case it is scaled by the same
			// factor as the box, so points and box share units.
			Polyline3d closePolyline = shpPolyline[i].createPolyline3d();
			//高さ情報を0とする
			closePolyline.setZ(ELEVATION_ZERO);
			
			if (maybeDecimalLatitudeAndLongitude) {
				closePolyline.scaleXY(RATIO_DEGREE_TO_METER);
			}
			drawNetWork.addPolygonForOutline(closePolyline.size(), closePolyline.getX(), closePolyline.getY(), 
					closePolyline.getZ(), closePolyline, false);
		}

		
		/*
		 * 輪郭線を作成
		 */

		//領域から輪郭線ポリラインを取得する
		Polyline3d[] polyline3d1 = drawNetWork.createOutlinePolyline3d();
		
		//ポリライン作成エラーの場合
		if (polyline3d1 == null) {
			ErrorLog.println("SHPToOutlineShp0Action::process05 polyline3d1 is null");
			return false;
		}
		Chk.wrt("SHPToOutlineShp0Action::process05 polyline3d1 length = " + Fmt.insertComma(polyline3d1.length));
		
		//ポリライン配列からポリゴン配列を作成する
		PolygonOutside[] outsideArray = PolygonCheckerUtil.createPolylgonOutside(polyline3d1, true, null);
		if (outsideArray == null || outsideArray.length == 0) {
			ErrorLog.println("SHPToOutlineShp0Action::process05 polygonOutside is null");
			return false;
		}			
		
		//メートルから度に変換する
		if (maybeDecimalLatitudeAndLongitude) {
			for(int i = 0; i < outsideArray.length; i++){
				outsideArray[i].scaleXY(1.0 / RATIO_DEGREE_TO_METER);
			}
		}
		
		//Kmzを保存するか
		Polyline2d[] polyline2d1 = null;
		// The KMZ lines come from the raw outline polylines, not from outsideArray, and they stay
		// null when KMZ is off; process06 checks for that.
		if (shpToOutlineShp0Dialog.isSaveKmz()) {
			//kmz保存用のポリラインを作成
			polyline2d1 = new Polyline2d[polyline3d1.length];			
			for(int i = 0; i < polyline3d1.length; i++){
				polyline2d1[i] = polyline3d1[i].createPolyline2d();
			}		
			
			// In the degree case the lines are scaled back and transformed with the dialog's
			// coordinate system number, which KMLSaveUtil also receives later; otherwise they keep
			// the input units.
			if (maybeDecimalLatitudeAndLongitude) {
				//メートルから度に変換する
				for(int i = 0; i < polyline2d1.length; i++){
					polyline2d1[i].scaleXY(1.0 / RATIO_DEGREE_TO_METER);
				}			
				
				//度から座標系のXYに変換する
				Polyline2dUtil.transformToXY(polyline2d1, shpToOutlineShp0Dialog.getCoordSystemNumber(), landReport);
			}
		}
		
		//保存先フォルダに保存する
		return process06(shpFile, shpData, outsideArray, polyline2d1, saveFolder, checkInfo);
	}
	
	/**
	 * process06 輪郭線をシェープファイルに保存する
	 * @param shpFile
	 * @param shpData
	 * @param outsideArray
	 * @param polyline2d1  kmzファイルに保存するPolyline2d
	 * @param saveFolder
	 * @param checkInfo
	 * @return true:保存した false:保存しなかった
	 */
	private boolean process06(File shpFile, SHPData shpData, PolygonOutside[] outsideArray, Polyline2d[] polyline2d1,
			File saveFolder, CheckInfo checkInfo) {
		
		//保存フォルダがないとき
		if (saveFolder.exists() == false) {
			// mkdirs also creates missing parents, such as nested save folders derived in
			// process03.
			if (saveFolder.mkdirs() == false) {
				String message = "フォルダ「" + saveFolder + "」が作成できません";
				landReport.report(Reportable.WARNING, message);
				return false;
			}
		}
		
		//出力ファイル名
		File outputFile = new File(saveFolder, shpFile.getName());
		
		//保存SHPData
		SHPData saveData = createShpData(outputFile);
		
		//追加フィールドの設定
		boolean isAddFieldID = shpToOutlineShp0Dialog.isAddFieldID();
		boolean isAddFieldName = shpToOutlineShp0Dialog.isAddFieldName();
		
		//trueのとき外周だけ取得する
		boolean isSaveOnlyPeriphery = shpToOutlineShp0Dialog.isSaveOnlyPeriphery();
		
		String addFieldName = null;
		String addFieldValue = null;
		if (isAddFieldName) {
			addFieldName = shpToOutlineShp0Dialog.getAddFieldFileName();
			addFieldValue = StringUtil.getBodyName(shpFile.getName());
			// With the field name "elapsed", a body such as "flood_0030m" keeps only "0030m" after
			// the last underscore, which then goes through removeFirstZero and removeLastCharacter
			// with 'm'; with no underscore the whole body is kept.
			if (addFieldName. compareToIgnoreCase(FIELD_NAME_ELAPSED) == 0) {
				//時間方向のファイル名を経過時間に変更する
				int pos1 = addFieldValue.lastIndexOf("_");
				if (pos1 >= 0) {
					String fieldValue1 = addFieldValue.substring(pos1 + 1, addFieldValue.length());
					Chk.wrt("HPToOutlineShp0Action::process06 fieldValue1=[" + fieldValue1 + "]");
					addFieldValue = StringUtil.removeFirstZero(fieldValue1);
					addFieldValue = StringUtil.removeLastCharacter(addFieldValue, 'm');
					Chk.wrt("HPToOutlineShp0Action::process06 fieldValue1=[" + addFieldValue + "]");
				}
			}
			
			//フィールドの長さを超えるバイト数の時句切る
			byte[] bytes = addFieldValue.getBytes();
			if (bytes.length > FIELD_VALUE_BYTE_80) {
				byte[] diffBytes = new byte[FIELD_VALUE_BYTE_80];
				for (int j = 0; j < FIELD_VALUE_BYTE_80; j++) {
					diffBytes[j] = bytes[j];
				}
				
				String diffString = new String(diffBytes);
				addFieldValue = diffString;
			}
		}

		//ポリライン数を数える
		int polylineCount = 0;
		// One record is written per PolygonOutside, and IDs start at 1, so the third outline gets
		// ID 3.
		for(int i = 0; i < outsideArray .length; i++){
			SHPRecord record = saveData.createNewRecord();
			
			//IDフィールドを追加する
			if (isAddFieldID) {
				record.setAttributeInt(FIELD_NAME_ID, i + 1);
			}
			
			//NAMEフィールドを追加する
			if (isAddFieldName) {
				record.setAttributeString(addFieldName, addFieldValue);
			}

			// When false, the outer ring and every hole go into the same record as separate parts;
			// when true, only the single ring from createPolyline3d is written.
			if (isSaveOnlyPeriphery == false) {
				//外周と穴のすべてのポリラインを登録する
				ArrayList<Polyline3d> polyline3d2 = new ArrayList<Polyline3d>(10);
				outsideArray[i].getPolyline3dAll(polyline3d2);
				int count = polyline3d2.size();
				
				//すべてのポリラインを取得する
				for (int j = 0; j < count; j++) {
					Polyline3d closePolyline = polyline3d2.get(j);
					
					//逆回りに変換
					closePolyline.reverse();

					//レコードにポリラインを追加
					SHPPolyline polygon = new SHPPolyline(closePolyline, false, false, record);
					record.addElement(polygon);
					
					// polylineCount counts rings written, not records, and is used only in the
					// report text.
					polylineCount++;										
				}
			} else {
				//ポリゴンを登録
				Polyline3d closePolyline = outsideArray[i].createPolyline3d();
				//逆回りに変換
				closePolyline.reverse();
				
				//レコードにポリラインを追加
				SHPPolyline polygon = new SHPPolyline(closePolyline, false, false, record);
				record.addElement(polygon);
				
				polylineCount++;
			}

			saveData.addRecord(record);										
		}
	
		//保存
		String report = "レコード数=" + Fmt.insertComma(outsideArray.length);		
		report += " ポリゴン数 = " + Fmt.insertComma(polylineCount);
		boolean isLimitedOutput = false;
		
		// The .prj is copied from the input only when writeShpFile returns true.
		if (hasLicense == false) {
			isLimitedOutput = true;
		}
		if (SHPWriteUtil.writeShpFile(saveData, outputFile, landReport, report, isLimitedOutput)) {
			PRJWriter.copyPrjFile(shpFile, outputFile, landReport);
		}
		
		//kmzの場合
		if (shpToOutlineShp0Dialog.isSaveKmz() && polyline2d1 != null) {
			String body = StringUtil.getBodyName(outputFile.getName());
			File kmzFile = new File(saveFolder, body + ".kmz");
			KMLSaveUtil.saveKmlFile(body, polyline2d1, shpToOutlineShp0Dialog.getCoordSystemNumber(), kmzFile, landReport);
		}
	
		// The method reaches true whatever writeShpFile returned, so process03 counts this file
		// either way.
		appMediator.showReportLastRow();
		
		return true;
	}
	
	/**
	 * シェープデータを作成する
	 * @param shpFile
	 * @return
	 */
	private SHPData createShpData(File shpFile) {
		//選択されたフィールドを処理する
		boolean isAddFieldID = shpToOutlineShp0Dialog.isAddFieldID();
		boolean isAddFieldName = shpToOutlineShp0Dialog.isAddFieldName();
		
		// Columns exist only for the options selected, giving zero, one or two; with both
		// selected, ID is column 0 and the name is column 1.
		int addFieldCount = 0;
		if (isAddFieldID) {
			addFieldCount++;
		}
		if (isAddFieldName) {
			addFieldCount++;
		}
		
		//フィールド名
		String[] fieldNames = new String[addFieldCount];
		
		//フィールド種類 C:文字列 N:数値
		char[] fieldTypes = new char[addFieldCount];
	
		//フィールド長さ
		int[] fieldLength = new int[addFieldCount];
	
		//小数点以下の桁数
		int[] fieldDecimal = new int[addFieldCount];
		
		//時間的変化の位置フィールドのインデックス（使用しない）
		int[] timeLocationFieldIndex = null;
		
		//時間的変化の時間フィールドのインデックス（使用しない）
		int[] timeFieldIndex = null;
		
		int i = 0;
		if (isAddFieldID) {
			fieldNames[i] = FIELD_NAME_ID;
			fieldTypes[i] = 'N';
			// ID is a numeric field, 10 characters wide with no decimals, filled with record
			// numbers from 1.
			fieldLength[i] = 10;
			fieldDecimal[i] = 0;
			i++;
		}
		
		if (isAddFieldName) {
			// The name column uses the dialog's field name, which may be "elapsed". Its 80-byte
			// width matches the cut in process06.
			fieldNames[i] = shpToOutlineShp0Dialog.getAddFieldFileName();
			fieldTypes[i] = 'C';
			
			fieldLength[i] = FIELD_VALUE_BYTE_80;
			
			fieldDecimal[i] = 0;
			i++;
		}
		
		//ポリゴンのシェープデータを作成する
		int shapeType = SHPData.SHAPE_TYPE_POLYGON_0;
		String fileName = shpFile.getName();
		String shpFilePath = shpFile.getAbsolutePath();
		SHPData shpData = new SHPData(shapeType, fileName, shpFilePath, fieldNames, fieldTypes, fieldLength, fieldDecimal, 
				timeLocationFieldIndex, timeFieldIndex, landReport);
		
		//編集可能にする
		shpData.setEditable();
		return shpData;
		
	}
	
	/**
	 * フォルダ名を変換する
	 * @param folderName フォルダ名
	 * @return String 変換後のフォルダ名
	 */
	private String changeFolderName(String folderName) {
		// The name is kept unless renaming is on, src and dst are both non-empty and src occurs in
		// the name.
		if (shpToOutlineShp0Dialog.isChangeFolderName() == false) {
			return folderName;
		}
		
		String src = shpToOutlineShp0Dialog.getChangeFolderNameSrc();
		
		if (src == null || src.length() == 0) {
			return folderName;
		}
		
		if (folderName.indexOf(src) < 0) {
			return folderName;
		}
		
		String dst = shpToOutlineShp0Dialog.getChangeFolderNameDst();

		if (dst == null || dst.length() == 0) {
			return folderName;
		}

		// replace treats src and dst as plain text, matching the indexOf check above.
		String ret = folderName.replace(src, dst);
		Chk.wrt("SHPToOutlineShp0Action::changeFolderName change [" + folderName + "]->[" + ret + "]");
		
		return ret;
	}
	

}
