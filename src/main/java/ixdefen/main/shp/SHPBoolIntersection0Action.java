/*
 * Reads a target and a reference polygon shapefile, replaces each target record's shape with its
 * overlap with the reference polygons, and writes the result to a new file. processDialog decides
 * hasLicense and collects three paths from a reusable dialog. The framework entry process00 then
 * runs process01 through process05 in turn, and process01 finally re-centres the map. A
 * RectChecker built from the reference records' bounds limits each target record to candidates
 * whose rectangles meet its own. Each reference outline is built on first use and cached on its
 * record through setTemporary.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** 
 * シェープファイルの傾斜別輪郭線ポリゴンと50mバッファポリゴンの重なり
 * 傾斜別輪郭線ポリゴンと50mバッファポリゴンの重なり部分を出力する。
 {@link #process01}：重なり判定と地図ウィンドウの更新<br>
 ├ {@link #process02}：ファイルの確認<br>
   ├ {@link #process03}：データ読込と保存<br>
     ├ {@link #process04}<br>
       ├ {@link #process05}<br>
 * 
 **/
public class SHPBoolIntersection0Action extends WelraTroAction {
//***********************************************************************
//								定数      							 *
//***********************************************************************
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "傾斜別輪郭線ポリゴンと50mバッファポリゴンの重なり";

	//***********************************************************************
	//								変数      							 *
	//***********************************************************************
	private SHPBoolIntersection0Dialog shpBoolIntersection0Dialog;
	
	//***********************************************************************
	//								メソッド							 *
	//***********************************************************************
	public SHPBoolIntersection0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	/** メインダイアログ
	*/
	public boolean processDialog(){
		// hasLicense is decided before the dialog opens: either check grants full saving.
		// Otherwise a warning is shown but the run still proceeds, and process03 later writes only
		// part of the data.
		if(AppOpt.isLicenseOK() == true){
			//	商品版
			hasLicense = true;
		}
		else if(OptOpt.option_fukken_co_jp_20150910() == true){
			//	オプションによる例外
			hasLicense = true;
		}
		else{
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}
		
		//	制御ダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		//	ListDialog
		if(shpBoolIntersection0Dialog == null){
			// The dialog is created once and reused; later calls only re-initialize it.
			shpBoolIntersection0Dialog = new SHPBoolIntersection0Dialog(MENU_NAME, appMediator);
			shpBoolIntersection0Dialog.initialize();
			shpBoolIntersection0Dialog.pack();
			shpBoolIntersection0Dialog.setLocationToCenter(landFrame);
		}
		else{
			shpBoolIntersection0Dialog.initialize();
		}
		shpBoolIntersection0Dialog.setVisible(true);
		if(shpBoolIntersection0Dialog.isOK() == false){
			return false;
		}

		//	チェックを実行する
		return true;
	}
	
	/** 抽象メソッド実装
	* 実際の重なり判定
	* ctrlRect3d	広がりを計算し、地図ウィンドウの表示範囲を決める
	*/
	public boolean process00(CheckInfo targetInfo, CheckInfo ctrlInfo, Rect3d ctrlRect3d, GeoStateEdit undoableEdit){
		// Always returns true, even when process02 stops early or the run is cancelled; those
		// outcomes surface only through landReport and measureCanceled.
		process01(targetInfo, ctrlInfo, ctrlRect3d);
		return true;
	}

	/** 図形の重なりを判定し、地図ウィンドウを更新する
	*/
	private void process01(CheckInfo targetInfo, CheckInfo ctrlInfo, Rect3d ctrlRect3d){
		//*** 重なり判定
		//	広がりを計算し、地図ウィンドウの表示範囲を決める
		ctrlRect3d.minZ = -999.0;
		// Both Z bounds are set to the same value before process03 widens the rectangle with the
		// target file's bounding box.
		ctrlRect3d.maxZ = -999.0;
		process02(targetInfo, ctrlInfo, ctrlRect3d);
		if(measureCanceled == true){
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
		else{
			//	地図ウィンドウの更新
			//	world座標をリセット
			if(appMediator.getTotalDataBox() == null){
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if(trunkScene != null){
					//	矩形を追加
					trunkScene.addMapRectangle(ctrlRect3d, false);
	
					//	ウィンドウ中心座標を更新する
					Point3d center = trunkScene.getCenter();
					if(center != null){
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}
		}

		//	地図ウィンドウの更新
		//	world座標をリセット
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Re-centres in every outcome, cancelled or not. If the scene has no centre yet, the total
		// data box is added to produce one.
		if(trunkScene != null){
			Point3d center = trunkScene.getCenter();
			if(center == null){
				//	全データの範囲
				Rect3d totalDataBox = appMediator.getTotalDataBox();
				if(totalDataBox != null){
					trunkScene.addMapRectangle(totalDataBox, false);
					center = trunkScene.getCenter();
				}
			}
			if(center != null){
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
	}

	/** ダイアログで指定されたシェープファイルを確認し、重なりを求めて保存
	*/
	private void process02(CheckInfo targetInfo, CheckInfo ctrlInfo, Rect3d ctrlRect3d){
		// Both input files must exist; the output path is not checked here.
		String openShpTar = shpBoolIntersection0Dialog.getOpenShpTar();
		File fileOrigin = new File(openShpTar);
		if(fileOrigin.exists() == false){
			appMediator.showWarningDialog("ファイル[" + openShpTar + "]がありません");
			return;
		}
		
		String openShpRef = shpBoolIntersection0Dialog.getOpenShpRef();
		File fileRef = new File(openShpRef);
		if(fileRef.exists() == false){
			appMediator.showWarningDialog("ファイル[" + openShpRef + "]がありません");
			return;
		}
		
		String saveShpTar = shpBoolIntersection0Dialog.getSaveShpTar();
		File fileNew = new File(saveShpTar);
		
		// The inherited consecutive counters are reset before each run.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		process03(fileOrigin, fileRef, fileNew, targetInfo, ctrlRect3d);
	}

	/**
	* 対象と参照のポリゴンシェープファイルを読み込み、重なりを判定して保存
	* @param fileOrigin				対象ファイル
	* @param fileRef				参照ファイル
	* @param fileNew				生成ファイル
	* @param targetInfo				チェック結果
	* @param rect					図形の範囲
	*/
	private void process03(File fileOrigin, File fileRef, File fileNew, CheckInfo targetInfo, Rect3d rect){
		//	データの読み込み
		SHPData shpDataOrigin = SHPReadAction.readShpFile(fileOrigin, appMediator);
		// A null from readShpFile ends the run here with no further message.
		if(shpDataOrigin == null){
			return;
		}
		if(!shpDataOrigin.isPolygon()){
			landReport.report(Reportable.WARNING, fileOrigin.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		
		SHPData shpDataRef = SHPReadAction.readShpFile(fileRef, appMediator);
		if(shpDataRef == null){
			return;
		}
		if(!shpDataRef.isPolygon()){
			landReport.report(Reportable.WARNING, fileRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		
		//	矩形の広がりを求める
		rect.expand(shpDataOrigin.getBoundingBox());

		//	参照データの矩形チェッカー
		RectChecker rectChecker = createRectChecker(shpDataRef);
		if(rectChecker == null){
			return;
		}

		//	(1)重なり判定
		process04(shpDataOrigin, rectChecker, targetInfo);
		//	キャンセル
		if(measureCanceled == true){
			return;
		}
		
		//	ライセンスがないときは一部データ保持
		boolean partData = (hasLicense == false);

		// The file is written only if at least one shape is still alive after process04, and it is
		// written as partial data when there is no license.
		if(shpDataOrigin.hasAliveShape()){
			//	有効な図形があれば保存
			SHPWriteUtil.writeShpPoly(fileNew.getAbsolutePath(), shpDataOrigin, 0, -1, false, landReport, partData);
		}
	}
	
	/** 各レコードについて参照ポリゴンとの重なりを求める
	* @param shpDataOrigin 対象の図形データ
	* @param rectChecker 参照データの広がり検索
	*/
	private void process04(SHPData shpDataOrigin, RectChecker rectChecker, CheckInfo targetInfo){
		//--- 実データのない行は気にしない
		SHPRecord[] recordArray = shpDataOrigin.getRecordArrayAlive();
		if(recordArray == null)	return;
		
		//	許容誤差
		double toleranceX = Geom2d.getMapTolerance101();
		double toleranceY = Geom2d.getMapTolerance101();

		List<SHPRecord> list = new ArrayList<SHPRecord>(10000);
		
		//	progress
		measureCountAll = recordArray.length;
		// measureCountCurrent is the zero-based index, while the text is one-based: index 0 of 250
		// records shows "レコード 1 / 250".
		for(int i = 0; i < recordArray.length; i++){
			measureCountCurrent = i;	//	処理位置
			measureString0 = "レコード " + (i + 1) + " / " + recordArray.length;
			
			//----------------------------------------------------------------
			//	実データがあるか
			if(!recordArray[i].hasAliveElem())	continue;
			
			//*** 重なり判定
			process05(recordArray[i], rectChecker, targetInfo);
			if(measureCanceled == true){
				return;
			}
		}
	}
	
	/** レコードと参照ポリゴンの重なり部分を求め、レコードの図形を置き換える
	*/
	private void process05(SHPRecord record, RectChecker rectChecker, CheckInfo targetInfo){
		//	点、線、ポリゴン
		record.getShpElems();
		
		//	矩形内に存在する交差する可能性のあるレコード列
		Rect2d cRect = record.getBoundingBox();
		ArrayList<Rect2s> rectList = new ArrayList<Rect2s>(1000);
		// Fills rectList with the reference rectangles that meet the record's bounding box. With
		// no candidates the record gets setDeleted(null), the same as finding no overlap.
		int elemNr = rectChecker.getRectByRectangle(cRect, rectList);
		if(elemNr == 0){
			record.setDeleted(null);
			return;
		}

		double area_a = record.getArea2D();	//	面積
		//	ポリゴンの外形
		PolygonOutside[] outsideA = record.createPolygonOutside();
		
		ArrayList<Polyline3d> elemList = new ArrayList<Polyline3d>(1000);
		for(int j = 0; j < elemNr; j++){
			measureString1 = "干渉計算 " + (j + 1) + "/" + elemNr;

			//*** 参照レコード
			Rect2s cRectJ = rectList.get(j);
			// The source is the SHPRecord that createRectChecker attached to this rectangle.
			SHPRecord cRecordJ = (SHPRecord)cRectJ.getSource();

			//	レコードの図形要素
			cRecordJ.getShpElems();

			//	参照レコードの外形
			PolygonOutside[] outsideJ = (PolygonOutside[])cRecordJ.getTemporary();
			// Reference outlines are built on first use and stored on the record, so a reference
			// polygon met by many target records is built once.
			if(outsideJ == null){
				//	作成
				outsideJ = cRecordJ.createPolygonOutside();
				cRecordJ.setTemporary(outsideJ);	//	再利用
			}
			// A reference record that yields no outline is skipped.
			if(outsideJ == null){
				continue;	//nextJ
			}
			
			//	干渉判定
			Polyline3d[] elemIntersectionArray = PolygonAreaUtil.getIntersection(outsideA, outsideJ);
			// Intersection polylines from every candidate are pooled into elemList before the
			// outlines are rebuilt.
			if(elemIntersectionArray != null){
				//	重なった線分を収集
				for(int k = 0; k < elemIntersectionArray.length; k++){
					elemList.add(elemIntersectionArray[k]);
				}
			}
		}// for j
		
		if(elemList.isEmpty() == true){
			//	重なった線分がない
			record.setDeleted(null);
			return;
		}

		//	重なった座標がある
		record.setDeleted(null);
		
		//	重なった部分をレコードの図形として追加
		PolygonOutside[] openOutsideArray = PolygonCheckerUtil.createPolylgonOutside(elemList);
		// If no outline can be built from the collected polylines, nothing is added to the record.
		if(openOutsideArray != null){
			record.addPolyline(openOutsideArray);
		}
	}

	/** 参照データの矩形チェッカーを作成
	* @param shpDataRef 参照シェープファイル
	*/
	private RectChecker createRectChecker(SHPData shpDataRef){
		// With no live reference records, a warning is shown and null makes process03 stop.
		SHPRecord[] recordArray = shpDataRef.getRecordArrayAlive();
		if(recordArray == null){
			appMediator.showWarningDialog(MENU_NAME, "参照のポリゴンがありません");
			return(null);
		}
		
		//	矩形チェッカー用にfileRectのコピー
		Rect2d fileRect = (Rect2d)shpDataRef.getFileRect().clone();
		RectChecker rectChecker = new RectChecker(fileRect, recordArray.length);
		
		Rect2d shpRect = new Rect2d();
		// One Rect2d is reused and filled for each record; each record is registered as the source
		// of its rectangle, which process05 reads back with getSource.
		for(int i = 0; i < recordArray.length; i++){
			recordArray[i].getRectangle(shpRect);
			rectChecker.addRect(shpRect.minX, shpRect.minY, shpRect.maxX, shpRect.maxY, recordArray[i]);
		}
		
		return(rectChecker);
	}

} //SHPBoolIntersection0Action
