/*
 * Builds level-10000 DM sheets from the DM files in an input folder and writes one .dm file per
 * sheet, plus an optional KML of sheet ranges. processDialog collects and checks the folders, then
 * process00 hands off to process01, which rechecks them and runs process02. process02 reads each
 * file with process10, which clones the data once per overlapping level-10000 sheet, clips it and
 * merges it into a map keyed by sheet number. The merged sheets then get their eight neighbours
 * (process20–22), optional contour reclassification, regrouping and sorting, range records, .dm
 * output and KML output. The dialog field, hasLicense and the progress counters inherited from the
 * parent are shared across these steps.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 入力フォルダのDMから地図情報レベル10000のDMを図郭ごとに作る。
 */
public class DM10000From2500Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニューの名前 */
	private static final String MENU_NAME = "地図情報レベル2500から10000";
	
	/** 変換先の地図情報レベル */
	private static final int  MAP_LEVEL_10000 = 10000;
	
	/** Dialog */
	private DM10000From2500Dialog dm10000From2500Dialog;

	/**
	 * コンストラクタ
	 * @param want2ndLogin 親クラスへ渡すフラグ
	 * @param mediator 各クラスの調停を取る。
	 */
	public DM10000From2500Action(boolean want2ndLogin, AppMediator mediator) {
		super(MENU_NAME, want2ndLogin, mediator);
	}

	/**
	 * ダイアログを開く。
	 * @return 動作環境が合えばtrue。
	 */
	@Override
	public boolean processDialog() {
		// ライセンスの確認
		if( AppOpt.isLicenseOK() ){
			// hasLicense is only ever set to true here, so once a licence is found it stays true
			// on later calls; the value is later passed to DMWriteUtil.saveDmfile.
			hasLicense = true;
		}
		if( hasLicense == false ){
			// Without a licence the user may still go on, but only after accepting that some data
			// will not be altered; cancelling ends the action before the dialog opens.
			if( appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変しません") == false ){
				// 確認ダイアログを表示する。OKでなければ戻る。
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// アクションダイアログをつくる
		if( dm10000From2500Dialog == null ){
			dm10000From2500Dialog = new DM10000From2500Dialog(MENU_NAME, appMediator);
			dm10000From2500Dialog.initialize();
			dm10000From2500Dialog.pack();
			dm10000From2500Dialog.setLocationToCenter(landFrame);
		}else{
			dm10000From2500Dialog.initialize();
		}
		
		// ダイアログを開く。
		dm10000From2500Dialog.setVisible(true);

		// ダイアログ終了後の処理
		if( !dm10000From2500Dialog.isOK() ){
			return false;
		}
		
		// フォルダの確認
		String openFolder = dm10000From2500Dialog.getOpenDm();
		if( (openFolder == null) || (openFolder.length() == 0) ){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File dmFolder = new File(openFolder);
		if( !dmFolder.exists() ){
			appMediator.showWarningDialog("入力フォルダ[" + dmFolder + "]がありません");
			return false;
		}

		// フォルダの確認
		String saveFolder = dm10000From2500Dialog.getSaveDm();
		if( (saveFolder == null) || (saveFolder.length() == 0) ){
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File saveFile = new File(saveFolder);
		if( !saveFile.exists() ){
			appMediator.showWarningDialog("出力フォルダ[" + saveFile + "]がありません");
			return false;
		}
		// Returning true lets the caller go on to process00, which reads the same dialog values
		// again.
		return true;
	}

	/**
	 * 処理する。
	 * @param changedInfo 変化図情報
	 * @param confirmInfo 範囲確認図情報
	 * @param inputRect3d 入力データの範囲
	 * @return 自動処理結果
	 */
	public boolean process00(CheckInfo changedInfo, CheckInfo confirmInfo, Rect3d inputRect3d) {		
		// Always reports success; problems inside process01 only go to the report log.
		process01(changedInfo, confirmInfo, inputRect3d);
		return true;
	}

	/**
	 * 処理。
	 * @param changedInfo 変化図情報
	 * @param confirmInfo 範囲確認図情報
	 * @param sumRect3d 入力データの範囲
	 */
	private void process01(CheckInfo changedInfo, CheckInfo confirmInfo, Rect3d sumRect3d) {
		// 入力フォルダ
		String inputFolderName = dm10000From2500Dialog.getOpenDm();
		// The folders are checked again because this path reports through landReport rather than
		// dialogs.
		if( (inputFolderName == null) || (inputFolderName.length() == 0) ){
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File openFolder = new File(inputFolderName);
		if( !openFolder.exists() ){
			landReport.report(Reportable.WARNING, inputFolderName + " 入力フォルダがありません");
			return;
		}
		
		// 出力フォルダ
		String saveFolderName = dm10000From2500Dialog.getSaveDm();
		if( (saveFolderName == null) || (saveFolderName.length() == 0) ){
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveFolderName);
		if( !saveFolder.exists() ){
			landReport.report(Reportable.WARNING, saveFolder + " 出力フォルダがありません");
			return;
		}
		
		// ログ
		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + dm10000From2500Dialog.getCoordSystemNumber());
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
		
		// フォルダ以下の処理
		process02(openFolder, saveFolder, changedInfo, confirmInfo, sumRect3d);
		
		// 数値誤差の調整初期値有効
		Geom2d.setMapToleranceDefault();

		// レポートの最終行を表示する
		appMediator.showReportLastRow();
	}

	/**
	 * .dmが1つもない場合は即返る<br>
	 * @param inputFolder 入力フォルダ
	 * @param saveFolder 出力フォルダ
	 * @param changedInfo 変化図情報
	 * @param confirmInfo 範囲確認図情報
	 * @param sumRect3d 入力区域
	 */
	private void process02(File inputFolder, File saveFolder, CheckInfo changedInfo, CheckInfo confirmInfo, Rect3d sumRect3d) {		
		// フォルダ以下の.dm(kihも)一覧
		File[] dmFiles = DMFileUtil.listupDmFiles(inputFolder, landReport);
		// A null list means no .dm or .kih files were found; nothing is read or written.
		if( dmFiles == null ){
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + " に.dmあるいは.kihがありません");
			return;
		}
		
		// 図郭番号ごとのDMデータを作る（入力区域の情報も取得）
		HashMap dmDataMap = new HashMap();
		consecutiveChecked = 0;
		for(int folderItem=0; folderItem < dmFiles.length; folderItem++){
			measureString0 = (folderItem + 1) + " / " + dmFiles.length + "  " + dmFiles[folderItem].getName();
			
			// ログの表示をしていく。行を空白に。
			landReport.report(Reportable.SEPARATOR, null);		

			
			// 処理
			process10(dmFiles[folderItem], dmDataMap, changedInfo, sumRect3d);
			
			// キャンセル時は終える。
			if( measureCanceled ){
				// On cancel the loop stops, but the sheets already collected are still finished
				// and written below.
				break;
			}
		}
		
		// ログの表示をしていく。行を空白に。
		landReport.report(Reportable.SEPARATOR, null);		

		// An empty map means no file produced any element inside a sheet, so no .dm or KML is
		// written.
		if( dmDataMap.isEmpty() ){
			return;
		}
		
		//
		// データの作成（図郭ごとの）
		//
		
		// 変換結果を配列へ。
		Object[] objects = dmDataMap.values().toArray();
		DMData[] dmDatas = new DMData[objects.length];
		System.arraycopy(objects, 0, dmDatas, 0, objects.length);

		// 隣接図郭の設定
		process20(dmDatas);
		
		// 等高線の処理
		if( dm10000From2500Dialog.isProcessContour() ){
			processContour(dmDatas);
		}
			
		// 要素のグループ移動と並べ替え
		for(int index=0; index<dmDatas.length; index++){
			// Regrouping comes before the two sorts, so the sorts see each element's final group.
			dmDatas[index].moveToProperGroup();
			dmDatas[index].sortByClassCode();
			dmDatas[index].sortByGroupCode();
			
		}
		
		// rangeへ追加
		if( confirmInfo != null ){
			consecutiveConfirm = 0;
			for(int folderItem=0; folderItem<dmDatas.length; folderItem++){
				// DMの範囲を確認用に追加
				Rect3d dmRect3d = (Rect3d)dmDatas[folderItem].getBoundingBox().clone();
				// Z値が無効なら
				if( !dmRect3d.isValidZ() ){
					// When Z is invalid both Z bounds get the same value, so the box built below
					// is flat.
					dmRect3d.minZ = -999.0;
					dmRect3d.maxZ = -999.0;
				}
				Polyline3d islandPolyline = dmRect3d.createPolyline3dBox1();
				Point3d linkPoint3d = dmRect3d.createPoint3d();
				consecutiveConfirm++;
				// The counter runs across all sheets of this run and gives each range record its
				// number.
				confirmInfo.addInfo(consecutiveConfirm, "地図情報レベル10000のDMの範囲 " + dmDatas[folderItem].getSheetNumber(), islandPolyline, linkPoint3d, islandPolyline);
			}
		}

		// DMデータをファイルに出力
		for(int index=0; index<dmDatas.length; index++){
			// 空白を除いた図郭番号
			String justNumber = StringUtil.removeSpace(dmDatas[index].getSheetNumber());
			// The file name is the sheet number with spaces removed, so the 8-character padded
			// number set in process10 becomes a bare name such as the digits followed by .dm.
			File saveFile = new File(saveFolder, justNumber + ".dm");
			DMWriteUtil.saveDmfile(dmDatas[index], saveFile, hasLicense, landReport);
		}

		// KMLファイルに出力
		processSaveKml(dmDatas);
	}

	/**
	 * 1dmファイルを処理する。
	 * @param file 1つのdmファイル
	 * @param dmDataMap 変換後のDMデータ（シート番号単位）
	 * @param changedInfo 変化図
	 * @param sumRect3d 入力範囲
	 */
	private void process10(File file, HashMap dmDataMap, CheckInfo changedInfo, Rect3d sumRect3d) {
		//
		// 1つのdmファイルを読み込む
		//
		DMData dmData = DMReadAction.createDmData(file, appMediator);
		// A file that cannot be read is skipped; the remaining files are still processed.
		if( dmData == null ){
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がリードできません");
			return;
		}
		landReport.reportOpen(file);
		
		int dmLevel = dmData.getMapLevel();
		landReport.report(Reportable.REPORT, dmData.getFileName() + " 地図情報レベル = " + dmLevel);
		
		// 範囲を取得
		Rect2d rect2d = dmData.getBounding2D();
		Rect3d rect3d = dmData.getBoundingBox();
		// The 3D box is widened by the 2D bounds so the sheet search below covers every element in
		// plan, even one outside the stored box.
		rect3d.expand(rect2d);

		landReport.report(Reportable.REPORT, dmData.getFileName() + " 要素の範囲 東西 = " + Fmt.fmt(rect2d.minX, 3) + " , " + Fmt.fmt(rect2d.maxX, 3) + " 幅 " + Fmt.fmt(rect2d.maxX - rect2d.minX, 3));
		landReport.report(Reportable.REPORT, dmData.getFileName() + " 要素の範囲 南北 = " + Fmt.fmt(rect2d.minY, 3) + " , " + Fmt.fmt(rect2d.maxY, 3) + " 高 " + Fmt.fmt(rect2d.maxY - rect2d.minY, 3));

		// rangeへ追加
		if( changedInfo != null ){
			// DMの範囲を確認用に追加
			Rect3d dmRect3d = (Rect3d)rect3d.clone();
			// Z値が無効なら
			if( !dmRect3d.isValidZ() ){
				dmRect3d.minZ = -999.0;
				dmRect3d.maxZ = -999.0;
			}
			Polyline3d islandPolyline = dmRect3d.createPolyline3dBox1();
			Point3d linkPoint3d = dmRect3d.createPoint3d();
			consecutiveChecked++;
			changedInfo.addInfo(consecutiveChecked, "元のDMの範囲 " + dmData.getFileName(), islandPolyline, linkPoint3d, islandPolyline);
		}
		
		// 全体の範囲に追加
		sumRect3d.expand(rect3d);
		
		// シートの設定範囲（配列を受け取る）
		int zone = dm10000From2500Dialog.getCoordSystemNumber();
		ArrayList sheetNumberArray = new ArrayList(10);
		ArrayList dm10000SheetRectArray = new ArrayList(10);
		
		// シートの設定範囲を受け取る。
		int sheetCount = SheetUtil.calcSheetRect(zone, MAP_LEVEL_10000, false, false, rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, sheetNumberArray, dm10000SheetRectArray, landReport);
		
		// 進捗
		measureCountAll = sheetCount;
		for(int dm10000SheetIndex = 0; dm10000SheetIndex < sheetCount; dm10000SheetIndex++){
			// 進捗
			measureCountCurrent = dm10000SheetIndex;
			
			//
			// 2500のデータのクローンを編集
			//

			// 元データを複製して編集する
			boolean isFromExtendDm = dmData.isFromExtendDm();
			// Each sheet gets its own clone, so clipping to one sheet never removes elements
			// needed by another.
			DMData targetDmData = (DMData)dmData.clone();

			// 変更する。
			targetDmData.changeMapLevel(MAP_LEVEL_10000);
			targetDmData.setCoordUnit(10);
			targetDmData.setCoordRatioXY(0.01d);
			targetDmData.setCoordRatioZ(0.01d);
			// The coordinate unit and ratios are set before clipping so the cut works at
			// level-10000 precision; the tolerance stays in force until process01 restores the
			// default.
			Geom2d.setMapTolerance(0.01d, 0.001d);
			
			// 図郭
			Rect2d sheetRect = (Rect2d)dm10000SheetRectArray.get(dm10000SheetIndex);

			// 図郭をそのデータに設定する
			targetDmData.setSheetRect((Rect2d)sheetRect.clone());
			
			// 図郭で切り取る。
			DMClipAction.clipBySheetRect(targetDmData, (Rect2d)sheetRect.clone());
			
			// 使う要素があれば
			if( targetDmData.hasElement() ){
				// The return value is not used.
				targetDmData.getElementCount();
				
				// 図郭番号
				String sheetNumber = (String)sheetNumberArray.get(dm10000SheetIndex);
				
				// すでに生成されている。
				if( dmDataMap.containsKey(sheetNumber) ){
					// 必要な要素を移動する
					DMData dmData0 = (DMData)dmDataMap.get(sheetNumber);
					// For a sheet that already exists from an earlier file, the clipped elements
					// move into that entry and its 3D range is recomputed; this clone is then
					// dropped.
					dmData0.moveAllElement(targetDmData);
					dmData0.setDataRect3d();
				}else{
					// シートナンバーを設定する。
					targetDmData.setSheetNumber(Fmt.pad(8, sheetNumber));
					
					// シート名
					String sheetName = StringUtil.getFullString(sheetNumber, false);
					
					// 長さを合わせる。
					int sheetNameLen = sheetName.length();
					// The name is forced to 10 characters. For example, a 7-character name gets 3
					// full-width spaces, or 6 half-width spaces when the source is extended DM; a
					// 12-character name is cut to its first 10.
					if( sheetNameLen < 10 ){
						// 拡張DMでは不足1文字につき半角2文字で埋める
						if( isFromExtendDm == true){
							for(int index=sheetNameLen; index<10; index++){
								sheetName += " " + " ";
							}
						}else{
							for(int index=sheetNameLen; index<10; index++){
								sheetName += "　";
							}
						}
					}else if( sheetNameLen > 10 ){
						// 長い場合は切り落とす。
						sheetName = sheetName.substring(0, 10);
					}
					// シート名
					targetDmData.setSheetName(sheetName);
					
					// 10000レベルに変更する。
					targetDmData.changeMapLevel(MAP_LEVEL_10000);
					targetDmData.setCoordUnit(10);
					targetDmData.setCoordRatioXY(0.01d);
					targetDmData.setCoordRatioZ(0.01d);
					
					// 図郭をセットする。					
					targetDmData.changeSheetRect(sheetRect);

					// 範囲を設定しなおす。
					targetDmData.setDataRect3d();
					
					// HashMapに登録
					dmDataMap.put(sheetNumber, targetDmData);
				}
			}
		}
	}

	/**
	 * 各図郭の隣接図郭を設定する。
	 * @param dmDatas 各図郭のDMデータ
	 */
	private void process20(DMData[] dmDatas) {
		// RectChecker用の全範囲
		Rect2d totalRange = new Rect2d();
		// The checker needs a range that holds every sheet, so the union of all sheet rectangles
		// is built first.
		for(int index=0; index<dmDatas.length; index++){
			totalRange.expand(dmDatas[index].getSheetRect());
		}			
		RectChecker rectChecker = new RectChecker(totalRange, dmDatas.length);
		for(int index=0; index<dmDatas.length; index++){
			Rect2d sheetRect = dmDatas[index].getSheetRect();
			// Each rectangle carries its DMData as the source, so process22 can read the
			// neighbour's sheet number from a hit.
			rectChecker.addRect(sheetRect.minX, sheetRect.minY, sheetRect.maxX, sheetRect.maxY, dmDatas[index]);
		}			
		for(int index=0; index<dmDatas.length; index++){
			process21(dmDatas[index], rectChecker);
		}		
	}
	
	/**
	 * 1つの図郭の8方向の隣接図郭を設定する。
	 * @param dmData 設定するDMデータ
	 * @param rectChecker 隣接する図郭を見つける。
	 */
	private void process21(DMData dmData, RectChecker rectChecker) {
		// 図郭
		Rect2d rect2d = dmData.getSheetRect();
		// 中心
		double centerX = (rect2d.minX + rect2d.maxX) / 2;
		double centerY = (rect2d.minY + rect2d.maxY) / 2;
		double width = rect2d.maxX - rect2d.minX;
		double height = rect2d.maxY - rect2d.minY;
		
		// ８方向
		process22(1, centerX-width, centerY+height, rectChecker, dmData);
		process22(2, centerX+0.0d, centerY+height, rectChecker, dmData);
		process22(3, centerX+width, centerY+height, rectChecker, dmData);
		process22(4, centerX+width, centerY+0.0d, rectChecker, dmData);
		process22(5, centerX+width, centerY-height, rectChecker, dmData);
		process22(6, centerX+0.0d, centerY-height, rectChecker, dmData);
		process22(7, centerX-width, centerY-height, rectChecker, dmData);
		process22(8, centerX-width, centerY+0.0d, rectChecker, dmData);
	}

	/**
	 * 指定方向の隣接図郭を設定する。
	 * @param directionIndex 方向（1～8）
	 * @param checkX 隣接方向へ移動した先の点のX
	 * @param checkY 隣接方向へ移動した先の点のY
	 * @param rectChecker 隣接する図郭を見つける。
	 * @param dmData 設定するDMデータ
	 */
	private void process22(int directionIndex, double checkX, double checkY, RectChecker rectChecker, DMData dmData) {
		ArrayList resultList = new ArrayList();
		int findCount = rectChecker.getRectByPoint(checkX, checkY, resultList);
		// No sheet at that point means there is no neighbour, so that direction gets eight spaces,
		// the padded width used for sheet numbers.
		if( findCount == 0 ){
			// 見つからない
			String emptyString = "";
			for(int index=0; index<8; index++){
				emptyString += " ";
			}
			dmData.setNextSheet(directionIndex, emptyString);
		}else{
			// 見つかった場合
			Rect2s rect2s = (Rect2s)resultList.get(0);
			DMData neighborDmData = (DMData)rect2s.getSource();
			// 隣接DMから図郭番号を取得
			String sheetNumber = neighborDmData.getSheetNumber();
			
			// 次シートにセットする。
			dmData.setNextSheet(directionIndex, sheetNumber);
		}
	}

	/**
	 * 等高線の処理をする。
	 * @param dmDatas DMデータ配列
	 */
	private void processContour(DMData[] dmDatas) {
		// 各レベルを塗り替え、その他を削除する。
		int contour50Count = 0;
		int contour10Count = 0;
		int deleteCount = 0;
		
		// 配列のループ
		for(int index=0; index<dmDatas.length; index++){
			DMPolyline[] dmPolylines = dmDatas[index].getDmPolylineArray();
			if( dmPolylines == null ){
				continue;
			}
			for(int dmPolylineIndex=0; dmPolylineIndex<dmPolylines.length; dmPolylineIndex++){
				// 等高線
				if( dmPolylines[dmPolylineIndex].isContour() ){
					DMPolyline contour = dmPolylines[dmPolylineIndex];
					// 高さ
					double firstZ = contour.getFirstZ();
					// The height is cut to a whole number, with a small nudge away from zero
					// against rounding error. For example, 149.99995 becomes 150 and -20.0 becomes
					// -20.
					int first0 = 0;
					// 小数点以下は捨てる
					if( firstZ >= 0.0d ){
						first0 = (int)(firstZ + 0.0001d);
					}else{
						first0 = (int)(firstZ - 0.00001d);
					}
					//種別
					int classCode = contour.getClassCode();
					
					// 計曲線
					if( first0 % 50 == 0 ){
						if( DMInfo.isDepression(classCode) ){
							// 計曲線（凹）
							contour.setClassCode(7105);
						}else{
							// 計曲線
							contour.setClassCode(7101);
						}
						contour50Count++;
						
					}else if( first0 % 10 == 0 ){
						// 主曲線
						if( DMInfo.isDepression(classCode) ){
							// 主曲線（凹）
							contour.setClassCode(7106);
						}else{
							// 主曲線
							contour.setClassCode(7102);
						}
						contour10Count++;
					}else{
						// 等高線の削除
						contour.setDeleted(true);
						deleteCount++;
					}
				}
			}
		}
		// ログ
		landReport.report(Reportable.REPORT, "等高線　計曲線 = " + Fmt.insertComma(contour50Count));	
		landReport.report(Reportable.REPORT, "等高線　主曲線 = " + Fmt.insertComma(contour10Count));	
		// The three counts are totals over all sheets in this run.
		landReport.report(Reportable.REPORT, "等高線　削除 = " + Fmt.insertComma(deleteCount));
	}

	/**
	 * KMLファイルへ保存する
	 * @param intermediateDmDatas 中間データ
	 */
	private void processSaveKml(DMData[] intermediateDmDatas) {
		// KMLファイルの保存
		String saveFolderName = dm10000From2500Dialog.getSaveKml();
		// KML output is optional; an empty path skips it.
		if( (saveFolderName == null) || (saveFolderName.length() == 0) ){
			return;
		}
		if( !StringUtil.isSameExtension(saveFolderName, "kml") && !StringUtil.isSameExtension(saveFolderName, "kmz") ){
			// A path without a .kml or .kmz extension gets .kml added, so "out" becomes "out.kml".
			saveFolderName += ".kml";
		}
		
		// KMLのpolygon定義用
		String[] sheetNumbers = new String[intermediateDmDatas.length];
		Rect3d[] dataRangeArray = new Rect3d[intermediateDmDatas.length];
		// 全件
		for(int index=0; index<intermediateDmDatas.length; index++){
			sheetNumbers[index] = intermediateDmDatas[index].getSheetNumber();
			// Uses each sheet's data bounding box, not its sheet rectangle, so the KML shows where
			// data actually lies.
			dataRangeArray[index] = intermediateDmDatas[index].getBoundingBox();
		}
		// ファイルを作成する。
		File saveFile = new File(saveFolderName);
		KMLSaveUtil.saveKmlFile(sheetNumbers, dataRangeArray, dm10000From2500Dialog.getCoordSystemNumber(), saveFile, landReport);
	}


}
