/*
 * Checks CityGML Building elements, from one GML file or every GML file in a folder, for overlaps
 * in plan view and reports the overlapping pairs. A dialog step, interactive or batch, must run
 * first, because every later step reads its inputs from the dialog field. process00 goes through
 * process01 and process02 to process03, which reads each file, wraps each Building and its chosen
 * polygons in a DataSetBuilding, and hands them to process04. process04 and process05 use a
 * RectChecker to find pairs whose bounding boxes meet, and process06 intersects their non-vertical
 * polygons. The resulting DataSetIntersection list is written to a shapefile and then to the check
 * lists, with parts masked when hasLicense is false.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.RectChecker;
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
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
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
 * CityGMLのBuildingのチェック(2D)処理
 */
public class CityGmlCheckBuilding0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the base constructor as the menu label, and used directly as the title of the
	 * license prompt and of the batch dialog.
	 */
	private static final String MENU_NAME = "CityGMLのBuildingチェック(2D)";
	
	// 鉛直でないポリゴンの選択に使う値
	private static final double AREA_THRESHOLD_1m_1m = 1.0;
	
	// shpファイルのフィールド名
	private static final String FIELD_NAME_FILE_1 = "FILE_1";
	/**
	 * These names define the shapefile's attribute columns in processSaveShp and are also the keys
	 * used to fill each record, so the two uses must stay the same. FILE_1 and ID_1 describe the
	 * first Building of a pair, and FILE_2 and ID_2 describe the second.
	 */
	private static final String FIELD_NAME_FILE_2 = "FILE_2";
	private static final String FIELD_NAME_ID_1 = "ID_1";
	private static final String FIELD_NAME_ID_2 = "ID_2";
	private static final String FIELD_NAME_AREA = "AREA";
	
	// shpファイルのAREAフィールドの小数点以下桁数
	private static int DECIMAL_LENGTH_3 = 3;
	
	// ダイアログ
	private CityGmlCheckBuilding0Dialog cityGmlCheckBuilding0Dialog;
	
	/**
	 * コンストラクタ
	 */
	public CityGmlCheckBuilding0Action(boolean enable, AppMediator appMediator) {
		// 基底クラスのコンストラクタ
		super(MENU_NAME, enable, appMediator);
	}	// CityGmlCheckBuilding0Action(boolean enable, AppMediator appMediator)
	
	/**
	 * ライセンスの処理
	 */
	private void processCheckLicense() {
		// オプションによる処理
		if ( OptOpt.option_kk_grp_jp_20201018() ) {
			// Either the option flag or a valid license sets hasLicense; this method only ever
			// sets it to true, never to false.
			hasLicense = true;
		}
		
		// ライセンスに基づく処理
		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}	// processCheckLicense()
	
	/**
	 * ダイアログを表示する
	 * @return 実行するボタンが押されたらtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンスの処理
		processCheckLicense();
		
		// Without a license the user must accept that part of the output will be altered;
		// declining cancels before the dialog is built or shown.
		if ( ! hasLicense ) {
			// ライセンスが無いとき
			if ( ! appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、出力の一部を改変します" ) ) {
				// キャンセルされたとき
				return false;
			}
		}
		
		// タイトル
		String title = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built once and kept in a field, and later calls only re-initialize it.
		// Every process step reads its inputs from this field, so one of the dialog methods must
		// have run before process00.
		if ( cityGmlCheckBuilding0Dialog == null ) {
			// 未生成の場合
			cityGmlCheckBuilding0Dialog = new CityGmlCheckBuilding0Dialog(
				menuName, title, null, appMediator );
			
			// 初期化
			cityGmlCheckBuilding0Dialog.initialize();
			cityGmlCheckBuilding0Dialog.pack();
			// Centering happens only on first creation, so a reused dialog keeps wherever it was
			// last placed.
			cityGmlCheckBuilding0Dialog.setLocationToCenter(landFrame);
		} else {
			// 既に生成済みの場合
			cityGmlCheckBuilding0Dialog.initialize();
		}
		
		cityGmlCheckBuilding0Dialog.setVisible(true);
		
		// process00 is reached only when this returns true, and it then uses the settings the user
		// left in the dialog.
		if ( ! cityGmlCheckBuilding0Dialog.isOK() ) {
			// 次の処理に進めない場合
			return false;
		}
		
		return true;
	}	// processDialog()
	
	/**
	 * ダイアログを処理する(手動ではなくバッチ処理用)
	 * @param folder 入力
	 * @param landReport 出力オブジェクト
	 */
	public void processDialogForBatch(File folder, Reportable landReport) {
		// ライセンスの処理
		processCheckLicense();
		
		// タイトル
		String title = Util.getClassName();
		
		// Batch mode builds or refreshes the dialog but never calls setVisible, so the run uses
		// its stored settings with the given folder as input.
		LandFrame landFrame = appMediator.getLandFrame();
		
		// On first use the folder goes to the constructor; on reuse updateIni hands it in before
		// initialize. Both paths leave the dialog holding this folder.
		if ( cityGmlCheckBuilding0Dialog == null ) {
			// 未生成の場合
			cityGmlCheckBuilding0Dialog = new CityGmlCheckBuilding0Dialog(
				MENU_NAME, title, folder, appMediator );
			
			// 初期化
			cityGmlCheckBuilding0Dialog.initialize();
			cityGmlCheckBuilding0Dialog.pack();
			cityGmlCheckBuilding0Dialog.setLocationToCenter(landFrame);
		} else {
			// 既に生成済みの場合
			// 今回の入力を設定する
			cityGmlCheckBuilding0Dialog.updateIni( true, folder );
			
			// 初期化
			cityGmlCheckBuilding0Dialog.initialize();
		}
	}	// processDialogForBatch(File folder, Reportable landReport)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理
	 * @return 成功したらtrue
	 */
	@Override
	public boolean process00(CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult) {
		// GO
		process01(selectCheckInfo, warnCheckInfo, rect3dResult);
		
		// Always returns true: problems below are shown as warnings or reported, and they end the
		// run early instead of changing this result.
		return true;
	}	// process00(CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理
	 */
	private void process01(CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult) {
		// ライセンスの確認
		if ( ! hasLicense ) {
			// ライセンスが無いとき
			String shortMessage = menuName + " - ライセンスが設定されていません";
			// The run continues without a license; this warning only records that parts of the
			// output will be altered.
			landReport.report(Reportable.WARNING, shortMessage);
		}
		
		// 処理02
		process02(selectCheckInfo, warnCheckInfo, rect3dResult);
	}	// process01(CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理
	 */
	private void process02(CheckInfo selectCheckInfo,
			CheckInfo warnCheckInfo, Rect3d rect3dResult) {
		
		// 報告ダイアログ
		cityGmlCheckBuilding0Dialog.processReport(landReport);
		
		// Both branches take their path from getOpenGml; isFileOrFolderFile decides whether it
		// names one GML file or a folder to search.
		if ( cityGmlCheckBuilding0Dialog.isFileOrFolderFile() ) {
			// 選択GMLファイルのとき
			// 入力ファイル
			String openName = cityGmlCheckBuilding0Dialog.getOpenGml();
			
			// Problems with a single file are shown as warning dialogs, while folder problems
			// below go to the report or end the run silently.
			if ( openName == null || openName.length() == 0 ) {
				// 入力が設定されていないとき
				appMediator.showWarningDialog( "入力のファイルが指定されていません");
				
				return;
			}
			
			File fileOpenGml = new File(openName);
			
			if ( ! fileOpenGml.exists() ) {
				// 無いとき
				appMediator.showWarningDialog( "ファイル[" + openName + "]がありません");
				
				return;
			}
			
			if ( ! fileOpenGml.isFile() ) {
				// ファイルでないとき
				appMediator.showWarningDialog( "ファイル[" + openName + "]はファイルではありません");
				
				return;
			}
			
			// 処理名
			measureString0 = fileOpenGml.getName();
			
			// 対象ファイル数
			File[] files = new File[1];
			// A one-element array lets a single file follow the same process03 path as a folder's
			// file list.
			files[0] = fileOpenGml;
			
			// GO
			process03(files, selectCheckInfo, warnCheckInfo, rect3dResult);
		} else {
			// 入力フォルダのとき
			// 入力フォルダ
			String openFolder = cityGmlCheckBuilding0Dialog.getOpenGml();
			
			// An empty folder setting ends the run with no message at all.
			if ( openFolder == null || openFolder.length() == 0 ) {
				// 入力が設定されていないとき
				return;
			}
			
			File fileOpenFolder = new File(openFolder);
			
			if ( ! fileOpenFolder.exists() ) {
				// 無いとき
				landReport.report(Reportable.WARNING, fileOpenFolder.getAbsolutePath() + "がありません");
				
				return;
			}
			
			// 対象ファイル数
			File[] files = GMLFileUtil.listupGmlFiles(fileOpenFolder, landReport);
			
			// listupGmlFiles receives landReport, and a null result ends the run here.
			if ( files == null ) {
				return;
			}
			
			// GO
			process03(files, selectCheckInfo, warnCheckInfo, rect3dResult);
		}
	}	// process02(CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理(2)
	 */
	private void process03(File[] files, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult) {
		// 座標系番号
		int coordSystemNumber = cityGmlCheckBuilding0Dialog.getCoordSystemNumber();
		
		// 対象Buildingの参照する要素
		
		// LOD0
		boolean targetLod0Whole = cityGmlCheckBuilding0Dialog.isTargetLod0Whole();
		
		// LOD1
		boolean targetLod1Whole = cityGmlCheckBuilding0Dialog.isTargetLod1Whole();
		
		// LOD2 全体
		boolean targetLod2Whole = cityGmlCheckBuilding0Dialog.isTargetLod2Whole();
		// LOD2 GroundSurface
		boolean targetLod2GroundSurface = cityGmlCheckBuilding0Dialog.isTargetLod2GroundSurface();
		// LOD2 RoofSurface
		boolean targetLod2RoofSurface = cityGmlCheckBuilding0Dialog.isTargetLod2RoofSurface();
		
		// 参照する要素
		String elementName[] = null;
		
		// 要素の種類
		String surfaceType = null;
		
		// The first true flag in this order decides the elements, so LOD0 wins over LOD1 and LOD1
		// over any LOD2 choice. For example, with LOD1 and LOD2 GroundSurface both set, lod1Solid
		// and lod1MultiSurface are read and surfaceType stays null. All three LOD2 choices read
		// lod2Solid, and only surfaceType narrows them to ground or roof surfaces.
		if ( targetLod0Whole ) {
			// LOD0 Whole
			elementName = new String[] { "lod0FootPrint", "lod0RoofEdge" };
		} else if ( targetLod1Whole ) {
			// LOD1 Whole
			elementName = new String[] { "lod1Solid", "lod1MultiSurface" };
		} else if ( targetLod2Whole ) {
			// LOD2 Whole
			elementName = new String[] { "lod2Solid" };
		} else if ( targetLod2GroundSurface ) {
			// LOD2 GroundSurface
			elementName = new String[] { "lod2Solid" };
			surfaceType = "GroundSurface";
		} else if ( targetLod2RoofSurface ) {
			// LOD2 RoofSurface
			elementName = new String[] { "lod2Solid" };
			surfaceType = "RoofSurface";
		} else {
			// 想定外
			ErrorLog.println("CityGmlCheckBuilding0Action::process03 not yet elementName");
			
			// With no flag set, the run ends after the error-log line, with nothing read or
			// reported.
			return;
		}
		
		landReport.report( Reportable.REPORT, "参照する要素...");
		
		// Lists each chosen element name on its own indented report line.
		for ( int i = 0; i < elementName.length; ++i ) {
			landReport.report( Reportable.REPORT, " " + elementName[i]);
		}
		
		// ListBuilding
		ArrayList listBuilding = new ArrayList();
		
		// Bulding全体の外接矩形
		Rect3d rect3dBuildings = new Rect3d();
		
		// 全Buildingの数
		int allBuildingCount = 0;
		
		// チェック対象のポリゴンの数
		int allBuildingPoints = 0;
		
		// 全ファイル数
		measureCountAll = files.length;

		// 処理法
		// 1.入力するすべてのgmlファイルのBuildingを読み込む
		// 2.ファイル、Buildingの単位でリストに格納する
		// 3.外接矩形が重なるBuildingのペアをRectCheckerで選ぶ
		// 4.選択されたBuildingのペアから交差部があるかをチェックする
		// 5.交差部があったら、そのfile、buildingをreport、checkInfoに出力する
		for ( int i = 0; i < files.length; ++i ) {
			// 処理カウンタ
			measureCountCurrent = i;
			// Progress is counted per file, with a 1-based label such as "リード 2 / 5 name.gml" for
			// the second of five files.
			measureString0 = "リード " + (i+1) + " / " + files.length + " " + files[i].getName();
			
			// gmlファイルを生成する
			CityGmlFile cityGmlFile = CityGmlFileUtil.
				createCityGmlFile(files[i], coordSystemNumber, landReport);
			
			// A file that cannot be turned into a CityGmlFile is skipped, and the remaining files
			// are still read.
			if ( cityGmlFile == null ) {
				continue;
			}
			
			// CityGmlFileからBuildingを取得する
			CityGmlBuilding[] cityGmlBuilding = cityGmlFile.getCityGmlBuilding();
			
			if ( cityGmlBuilding == null ) {
				// Buildingが無い場合
				continue;
			}
			
			// Buildingの数
			allBuildingCount += cityGmlBuilding.length;
			
			// A Building with no polygon for the chosen elements is still counted in
			// allBuildingCount, but it is never stored or checked.
			for ( int j = 0; j < cityGmlBuilding.length; ++j ) {
				// 要素から参照するポリゴンを取得する
				PolygonOutside[] polygonOutside = cityGmlFile.
					getPolygonOutsideBuilding(cityGmlBuilding[j], elementName, surfaceType, null);
				
				if ( polygonOutside == null ) {
					// ポリゴンが無いとき
					continue;
				}
				
				DataSetBuilding dataSetBuilding;
				// The wrapper computes its bounding box once here; process04 and process05 reuse
				// it for both the index and the queries.
				dataSetBuilding = new DataSetBuilding( files[i], cityGmlBuilding[j], polygonOutside);
				
				// リストに格納する
				listBuilding.add(dataSetBuilding);
				
				// 外接矩形を拡張する
				Rect3d rect3dPolygon = PolygonOutsideUtil.getRect3d(polygonOutside);
				// The union of all Building boxes is used only when no intersection is found, as
				// the displayed extent.
				rect3dBuildings.expand(rect3dPolygon);
				
				// チェック対象のポリゴンの数
				allBuildingPoints += polygonOutside.length;
			}	// for
			
			// キャンセルされたか
			if ( measureCanceled ) {
				// Cancellation is checked once per file here, and returns before any pair check or
				// output.
				return;
			}
		}
		
		landReport.report( Reportable.REPORT, "要素Buildingの総数 = " + Fmt.insertComma(allBuildingCount));
		// Despite its name, allBuildingPoints sums polygon counts, not vertex counts.
		landReport.report( Reportable.REPORT, "要素Buildingのチェック対象のポリゴンの総数 = " + Fmt.insertComma(allBuildingPoints));
		
		// This covers both no readable files and no Building with the chosen elements.
		if ( listBuilding.isEmpty() ) {
			// Buildingが含まれていない場合
			landReport.report(Reportable.WARNING, "参照したgmlのBuildingに参照する要素が含まれていません");
			
			return;
		}
		
		// 報告の最終行を表示する
		appMediator.showReportLastRow();
		
		// dataSetBuildingの生成
		Object[] a = listBuilding.toArray();
		
		// リストの大きさにコピーする
		DataSetBuilding[] dataSetBuilding = new DataSetBuilding[a.length];
		// System.arraycopy checks each element's type while copying the raw list into a typed
		// DataSetBuilding array.
		System.arraycopy(a, 0, dataSetBuilding, 0, a.length);
		
		// リスト ペアの交差
		ArrayList listIntersection = new ArrayList();
		
		// 処理 04
		process04(dataSetBuilding, listIntersection, selectCheckInfo, warnCheckInfo);
		
		// With no intersection, nothing is written to the shapefile; only the overall extent is
		// added to selectCheckInfo.
		if ( listIntersection.isEmpty() ) {
			// 交差しない場合
			landReport.report(Reportable.GOODNEWS, "Buildingの交差はありません");
			
			if ( rect3dBuildings.isValid() ) {
				// 有効な場合
				// 参照したBuilding全体の範囲を設定する
				Polyline3d boxPolyline3d = rect3dBuildings.createPolyline3dBox1();
				String textStatus = "参照したBuilding全体の範囲";
				
				// Number 1 in selectCheckInfo marks the whole extent, using the box outline for
				// both shapes and its center as the point.
				selectCheckInfo.addInfo( 1, textStatus, boxPolyline3d,
					rect3dBuildings.createPoint3d(), boxPolyline3d);
			}
			
			return;
		}
		
		// 交差
		Object[] b = listIntersection.toArray();
		
		// リストの大きさにコピーする
		DataSetIntersection[] dataSetIntersection = new DataSetIntersection[b.length];
		// The same typed copy as above, for the intersection entries.
		System.arraycopy(b, 0, dataSetIntersection, 0, b.length);
		
		
		// The count is of polygon-pair entries, so one Building pair with several overlapping
		// polygon pairs adds several.
		landReport.report(Reportable.WARNING,
			"交差するBuildingの組数=" + Fmt.insertComma(dataSetIntersection.length));
		
		// 報告の最終行を表示する
		appMediator.showReportLastRow();
		
		
		// shpファイル出力
		processSaveShp(files, dataSetIntersection);
		
		// チェック結果の格納
		processCheckInfo( dataSetIntersection, selectCheckInfo, warnCheckInfo);
	}	// process03(File[] files, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo, Rect3d rect3dResult)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理(3)
	 * ぺアの検索
	 */
	private void process04(DataSetBuilding[] dataSetBuilding, ArrayList listIntersection,
			CheckInfo selectCheckInfo, CheckInfo warnCheckInfo) {
		// Debug output of how many Buildings are checked.
		Chk.wrt("CityGmlCheckBuilding0Action::process04 dataSetBuilding.length = " + Fmt.insertComma(dataSetBuilding.length));
		// 外接矩形チェック
		
		// 外部領域
		Rect2d rect2dOut = new Rect2d();

		// rect2dOut spans every Building box; together with the Building count, it sizes the
		// RectChecker.
		for ( int i = 0; i < dataSetBuilding.length; ++i ) {
			// 全Buildingの外接矩形を求める
			rect2dOut.expand( dataSetBuilding[i].getRect3d());
		}
		
		RectChecker rectChecker = new RectChecker( rect2dOut, dataSetBuilding.length);
		
		// 外接矩形をrectChecker(含ソース)に追加する
		for ( int i = 0; i < dataSetBuilding.length; ++i ) {
			// Only X and Y of each box are indexed, and the DataSetBuilding is stored as the
			// source so that query hits lead back to it.
			Rect3d rect3d = dataSetBuilding[i].getRect3d();
			
			// 外接矩形(Rect3d)からRect2sを生成してrectCheckerに追加する
			rectChecker.addRect( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, dataSetBuilding[i]);
		}
		
		// ペア判定済のキーを登録する
		// キーは両方向の順で登録する
		HashSet listKeyChecked = new HashSet();
		
		// 処理数
		measureCountAll = dataSetBuilding.length;
		
		// ぺアの検索
		for ( int i = 0; i < dataSetBuilding.length; ++i ) {
			// 処理数
			measureCountCurrent = i;
			// Progress now counts Buildings checked rather than files read, replacing the totals
			// set in process03.
			measureString0 = "チェック " + (i+1) + " / "
					+ Fmt.insertComma(dataSetBuilding.length);
			
			// 処理 05
			process05(dataSetBuilding[i], rectChecker, listKeyChecked,
				listIntersection, selectCheckInfo, warnCheckInfo);
		}
	}	// process04(DataSetBuilding[] dataSetBuilding, ArrayList listIntersection, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理(4)
	 * ぺアの検索
	 */
	private void process05(DataSetBuilding oneDataSetBuilding,
		RectChecker rectChecker, HashSet listKeyChecked,
		ArrayList listIntersection, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo) {
		
		// 外接矩形が重なるRect2sを取り出す
		Rect3d targetRect3d = oneDataSetBuilding.getRect3d();
		
		// Returns the indexed boxes that overlap this Building's box in X and Y, including the
		// Building's own box.
		Rect2s[] rect2sTarget = rectChecker.getRect2sByRectangle(
				targetRect3d.minX, targetRect3d.minY,
				targetRect3d.maxX, targetRect3d.maxY);
		
		Chk.wrt("CityGmlCheckBuilding0Action::process05 rect2s.length = " + Fmt.insertComma(rect2sTarget.length));
		
		// rect2sは自身を含むので、1個のときは相手が無い
		if ( rect2sTarget.length == 1 ) {
			// A single hit can only be the Building itself, so there is no partner to check.
			return;
		}
		
		// The label is the identity-hash string fixed when the DataSetBuilding was built.
		String labelTarget = oneDataSetBuilding.getHashString();
		
		for ( int i = 0; i < rect2sTarget.length; ++i ) {
			// 相手のデータセットを取得する
			DataSetBuilding checkDataSetBuilding = 
				(DataSetBuilding)rect2sTarget[i].getSource();
			
			// Compared by reference, which skips the Building's own entry among the hits.
			if ( checkDataSetBuilding == oneDataSetBuilding ) {
				// 同一のものであるとき
				continue;
			}
			
			// 検索相手のラベルを取得する
			String labelCheck = checkDataSetBuilding.getHashString();
			
			// ペア判定キーを作成する
			String keyBuilding = labelTarget + "_" + labelCheck;
			// With labels "111" and "222", the first visit stores both "111_222" and "222_111".
			// When the other Building later finds this one, its key is already present, so each
			// unordered pair reaches process06 at most once.
			String reverseKey = labelCheck + "_" + labelTarget;
			
			if ( listKeyChecked.contains(keyBuilding)
					|| listKeyChecked.contains(reverseKey)) {
				// 既にペア判定されている場合
				continue;
			}
			
			// ペア判定済キーを登録する
			listKeyChecked.add(keyBuilding);
			listKeyChecked.add(reverseKey);
			
			// 処理 06
			process06(oneDataSetBuilding, checkDataSetBuilding, listIntersection,
				selectCheckInfo, warnCheckInfo);
		}
	}	// process05(DataSetBuilding oneDataSetBuilding, RectChecker rectChecker, HashSet listKeyChecked, ArrayList listIntersection, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理(5)
	 * ぺアの交差部の検出
	 */
	private void process06(DataSetBuilding oneDataSetBuilding,
		DataSetBuilding checkDataSetBuilding, ArrayList listIntersection,
		CheckInfo selectCheckInfo, CheckInfo warnCheckInfo) {
		
		// 鉛直でないポリゴンを選択する
		PolygonOutside[] oneNotVertical = oneDataSetBuilding.getPolygonOutsideNotVertical();
		// Non-vertical polygons are selected again on each call, once for every pair a Building
		// takes part in.
		PolygonOutside[] checkNotVertical = checkDataSetBuilding.getPolygonOutsideNotVertical();
		
		// If either side has no non-vertical polygon, the pair is skipped after a debug note.
		if ( oneNotVertical == null || checkNotVertical == null ) {
			Chk.wrt("CityGmlCheckBuilding0Action::process06 polygonOutside0 = " + oneNotVertical);
			Chk.wrt("CityGmlCheckBuilding0Action::process06 polygonOutside1 = " + checkNotVertical);
			
			// 想定外
			return;
		}
		
		// Every non-vertical polygon of one Building is intersected with every non-vertical
		// polygon of the other, so 3 and 4 polygons give 12 tests.
		for ( int ii = 0; ii < oneNotVertical.length; ++ii ) {
			for ( int jj = 0; jj < checkNotVertical.length; ++jj ) {
				Polyline3d intersect[];
				boolean needInside = false;
				
				PolygonOutside polygonOutside0 = oneNotVertical[ii];
				PolygonOutside polygonOutside1 = checkNotVertical[jj];
				intersect = PolygonOutsideUtil.getIntersectionSingle0(
					polygonOutside0, polygonOutside1, needInside );
				
				if ( intersect == null || intersect.length == 0 ) {
					// 交差ない
					continue;
				}
				
				// 面積のチェック
				double area2D = Polyline3dUtil.getArea2D(intersect);
				// The dialog's area limit drops small overlaps; with a limit of 0.5, an overlap of
				// 0.3 is skipped and one of 2.0 is kept. Because the test is strictly less than,
				// an area equal to the limit is kept.
				if ( area2D < cityGmlCheckBuilding0Dialog.getListupArea2D() ) {
					// 面積が基準より小さい
					continue;
				}
				
				// 上面と下面対応
				Polyline3d[] multPolyline3dLower = new Polyline3d[intersect.length];
				
				for ( int m = 0; m < intersect.length; ++m ) {
					// The clones give the lower outline its own objects, so setting heights on one
					// array does not touch the other.
					multPolyline3dLower[m] = (Polyline3d)intersect[m].clone();
				}
				
				// 外接矩形の設定
				Rect3d rect3d0 = polygonOutside0.getRect3d();
				Rect3d rect3d1 = polygonOutside1.getRect3d();
				
				Rect3d multRect3d = new Rect3d();
				multRect3d.expand(rect3d0);
				// The heights span both polygons' boxes, not just the overlap area.
				multRect3d.expand(rect3d1);
				
				// 上面と下面の高さを設定する
				Polyline3dUtil.setZ( intersect, multRect3d.maxZ);
				// For example, polygon Z ranges of 10 to 20 and 15 to 30 put the upper outline at
				// 30 and the lower at 10, giving a vertical prism for display.
				Polyline3dUtil.setZ( multPolyline3dLower, multRect3d.minZ);
				
				// 交差ペアの追加
				listIntersection.add(new DataSetIntersection(
						oneDataSetBuilding, checkDataSetBuilding,
						polygonOutside0, polygonOutside1,
						intersect, multPolyline3dLower, area2D));
			}
		}	// for
	}	// process06(DataSetBuilding oneDataSetBuilding, DataSetBuilding checkDataSetBuilding, ArrayList listIntersection, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理(6)
	 * チェック結果の格納
	 */
	private void processCheckInfo(
		DataSetIntersection[] dataSetIntersection,
		CheckInfo selectCheckInfo, CheckInfo warnCheckInfo) {
		
		// 連番
		consecutiveChecked = 0;
		// Both counters restart at zero for each run, and each intersection entry takes the next
		// number in each.
		consecutiveConfirm = 0;
		
		for ( int i = 0; i < dataSetIntersection.length; ++i ) {
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[i].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[i].getDataSetBuilding1();
			
			// Buildingオブジェクト
			CityGmlBuilding building0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding building1 = dataSetBuilding1.getCityGmlBuilding();
			
			// GMLからIdを取得する
			String buildingId0 = building0.getGmlId();
			String buildingId1 = building1.getGmlId();
			
			// GMLから名前を取得する
			String buildingName0 = building0.getGmlName();
			String buildingName1 = building1.getGmlName();
			
			// 検査中(ID)の割り当て 選択候補CheckInfoに登録する
			++consecutiveChecked;
			
			// ポリゴン
			PolygonOutside polygonOutside0 = dataSetIntersection[i].getPolygonOutside0();
			PolygonOutside polygonOutside1 = dataSetIntersection[i].getPolygonOutside1();
			
			// 表示文字列
			String detailString0 = "Building";
			String detailString1 = "Building";
			
			// ファイル名を付加する
			detailString0 +=  " " + dataSetBuilding0.getFileOpenGml().getName();
			detailString1 +=  " " + dataSetBuilding1.getFileOpenGml().getName();
			
			// ID
			if ( buildingId0 != null ) {
				detailString0 += " ID=[" + buildingId0 + "]";
			}
			
			if ( buildingName0 != null ) {
				detailString0 += " name=[" + buildingName0 + "]";
			}
			
			if ( buildingId1 != null ) {
				detailString1 += " ID=[" + buildingId1 + "]";
			}
			
			if ( buildingName1 != null ) {
				detailString1 += " name=[" + buildingName1 + "]";
			}
			
			// 検査中の追加
			PolygonOutsideUtil.processToCheckInfo(
				polygonOutside0, consecutiveChecked, detailString0, selectCheckInfo);
			
			// Both polygons of a pair are registered under the same number, so they appear as one
			// group in selectCheckInfo.
			PolygonOutsideUtil.processToCheckInfo(
				polygonOutside1, consecutiveChecked, detailString1, selectCheckInfo);
			
			// 確認が必要なエラー
			++consecutiveConfirm;
			
			// 交差部の上面と下面
			Polyline3d[] polyline3dUpper = dataSetIntersection[i].getPolyline3dUpper();
			// Lower was built as element-by-element clones of upper, so both arrays have the same
			// length and matching indices.
			Polyline3d[] polyline3dLower = dataSetIntersection[i].getPolyline3dLower();
			
			// Each overlap outline becomes its own warn entry, all sharing this pair's
			// consecutiveConfirm number.
			for ( int jj = 0; jj < polyline3dUpper.length; ++jj ) {
				// 上面と下面を連結した確認表示データ
				Polyline3d polyline3dForCheck = Polyline3dUtil.
					getConnectFroCheck(polyline3dUpper[jj], polyline3dLower[jj]);
				
				// 検査対象外接矩形取得
				Rect3d rect3dForCheck = new Rect3d();
				// The point given with each entry is the center of the box around the joined upper
				// and lower outlines.
				rect3dForCheck.expand(polyline3dForCheck);
				
				// 検査対象矩形中心点
				Point3d point3dCenterRect = rect3dForCheck.createPoint3d();
				
				// 交差の面積(2D)の表示
				double area2D = polyline3dLower[jj].getArea2D();
				
				// The area is taken from the lower outline in 2D, so its height does not matter,
				// and it is shown with three decimals.
				String textStatus = "交差" + "面積(2D)=" + Fmt.fmt(area2D, 3) + "m2";
				
				// ファイル名:ID:名前
				textStatus += " " + dataSetBuilding0.getFileOpenGml().getName();
				
				if ( buildingId0 != null ) {
					textStatus += " ID=[" + buildingId0 + "]";
				}
				
				if ( buildingName0 != null ) {
					textStatus += " name=[" + buildingName0 + "]";
				}
				
				textStatus += " " + dataSetBuilding1.getFileOpenGml().getName();
				
				if ( buildingId1 != null ) {
					// Without a license, only the second Building's ID is replaced by "***"; the
					// first ID and both names are shown as they are.
					textStatus += " ID=[" + (hasLicense ? buildingId1 : "***") + "]";
				}
				
				if ( buildingName1 != null ) {
					textStatus += " name=[" + buildingName1 + "]";
				}
				
				// 確認が必要なエラーのCheckInfoへの割り当て
				warnCheckInfo.addInfo( consecutiveConfirm, textStatus,
						polyline3dForCheck, point3dCenterRect, polyline3dForCheck, hasLicense);
			}
		}
	}	// processCheckInfo(DataSetIntersection[] dataSetIntersection, CheckInfo selectCheckInfo, CheckInfo warnCheckInfo)
	
	/**
	 * CityGMLのBuildingのチェック(2D)処理(7)
	 * shpファイル出力
	 * @param files 入力gmlファイル
	 * @param dataSetIntersection 交差部
	 */
	private void processSaveShp(
		File[] files, DataSetIntersection[] dataSetIntersection) {
		
		// 出力Shpファイル
		String saveShp = cityGmlCheckBuilding0Dialog.getSaveShp();
		
		// With no output name set, the shapefile step is skipped, and processCheckInfo still runs.
		if ( saveShp == null || saveShp.length() == 0 ) {
			// 出力設定が無いとき
			return;
		}
		
		// A name without a .shp extension gets ".shp" appended, so "out" becomes "out.shp" and
		// "out.txt" becomes "out.txt.shp".
		if ( ! StringUtil.isSameExtension(saveShp, "shp")) {
			// 拡張子が一致しないとき
			saveShp += ".shp";
		}
		
		File fileSaveShp = new File(saveShp);
		
		// 座標系番号
		int coordSystemNumber = cityGmlCheckBuilding0Dialog.getCoordSystemNumber();
		
		boolean saveXyOrBl_bl = cityGmlCheckBuilding0Dialog.isSaveXyOrBl_bl();
		boolean saveXyOrBl_xy = cityGmlCheckBuilding0Dialog.isSaveXyOrBl_xy();
		// This flag sets the shapefile type below: 5, the Polygon type of the ESRI shapefile
		// format, for 2D, and otherwise 15, PolygonZ.
		boolean save2DOr3D_2D = cityGmlCheckBuilding0Dialog.isSave2DOr3D_2D();
		cityGmlCheckBuilding0Dialog.isSave2DOr3D_3D();
		
		// フィールドの設定
		int shpType = (save2DOr3D_2D? 5: 15);
		String name = fileSaveShp.getName();
		String path = fileSaveShp.getAbsolutePath();
		String fieldName[] = new String[5];
		char  fieldType[] = new char[fieldName.length];
		int   fieldLength[] = new int[fieldName.length];
		int   fieldDecimalLength[] = new int[fieldName.length];
		int   geographicFieldLength[] = null;
		int   geographicFieldDecimalLength[] = null;
		
		// フィールドファイル名
		// 最大ファイル名長
		int maxFileNameLength = 1;
		
		// The file-name column is as wide as the longest name among all input files, not just
		// those with overlaps, and at least 1.
		for ( int i = 0; i < files.length; ++i ) {
			int nameLength = files[i].getName().length();
			
			if ( nameLength > maxFileNameLength ) {
				maxFileNameLength = nameLength;
			}
		}
		
		// フィールドID
		// 最大要素IDの長さ
		int maxIdLength = 1;
		
		// The ID columns are as wide as the longest non-null gml:id among overlapping Buildings,
		// and at least 1.
		for ( int i = 0; i < dataSetIntersection.length; ++i ) {
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[i].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[i].getDataSetBuilding1();
			
			// Buildingオブジェクト
			CityGmlBuilding building0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding building1 = dataSetBuilding1.getCityGmlBuilding();
			
			// GMLからIDを取得する
			String id0 = building0.getGmlId();
			String id1 = building1.getGmlId();
			
			if ( id0 != null ) {
				// IDが有る場合
				int nameLength = id0.length();
				
				if ( nameLength > maxIdLength ) {
					maxIdLength = nameLength;
				}
			}
			
			if ( id1 != null ) {
				// IDが有る場合
				int nameLength = id1.length();
				
				if ( nameLength > maxIdLength ) {
					maxIdLength = nameLength;
				}
			}
		}
		
		fieldName[0] = FIELD_NAME_FILE_1;
		fieldType[0] = 'C';
		fieldLength[0] = maxFileNameLength;
		
		fieldName[1] = FIELD_NAME_FILE_2;
		fieldType[1] = 'C';
		fieldLength[1] = maxFileNameLength;
		
		fieldName[2] = FIELD_NAME_ID_1;
		fieldType[2] = 'C';
		fieldLength[2] = maxIdLength;
		
		fieldName[3] = FIELD_NAME_ID_2;
		fieldType[3] = 'C';
		fieldLength[3] = maxIdLength;
		
		fieldName[4] = FIELD_NAME_AREA;
		fieldType[4] = 'N';
		// AREA is a numeric column 13 characters wide with DECIMAL_LENGTH_3 decimals, matching the
		// formatting used when each record is filled.
		fieldLength[4] = 13;
		fieldDecimalLength[4] = DECIMAL_LENGTH_3;
		
		// SHPDataの生成
		SHPData shpData = new SHPData( shpType, name, path,
			fieldName, fieldType, fieldLength, fieldDecimalLength,
			geographicFieldLength, geographicFieldDecimalLength, landReport);
		// The data is made editable before createNewRecord and addRecord are used.
		shpData.setEditable();
		
		// SHPRecordの設定
		for ( int i = 0; i < dataSetIntersection.length; ++i ) {
			DataSetBuilding dataSetBuilding0 = dataSetIntersection[i].getDataSetBuilding0();
			DataSetBuilding dataSetBuilding1 = dataSetIntersection[i].getDataSetBuilding1();
			
			// gmlファイル名
			File fileOpenGml0 = dataSetBuilding0.getFileOpenGml();
			File fileOpenGml1 = dataSetBuilding1.getFileOpenGml();
			
			// Buildingオブジェクト
			CityGmlBuilding building0 = dataSetBuilding0.getCityGmlBuilding();
			CityGmlBuilding building1 = dataSetBuilding1.getCityGmlBuilding();
			
			// GMLからIDを取得する
			String id0 = building0.getGmlId();
			String id1 = building1.getGmlId();
			
			// This is the area measured in process06, which passed the dialog's minimum-area test.
			double area2D = dataSetIntersection[i].getArea2D();
			
			// 新しいレコードを作成して内容を追加する
			SHPRecord oneRecord = shpData.createNewRecord();
			
			// 属性を設定する
			oneRecord.setAttributeString(FIELD_NAME_FILE_1, fileOpenGml0.getName());
			oneRecord.setAttributeString(FIELD_NAME_FILE_2, fileOpenGml1.getName());
			oneRecord.setAttributeString(FIELD_NAME_ID_1, id0);
			oneRecord.setAttributeString(FIELD_NAME_ID_2, id1);
			// Formatted with the same decimal count as the AREA column definition.
			oneRecord.setAttributeString(FIELD_NAME_AREA, Fmt.fmt(area2D, DECIMAL_LENGTH_3));
			
			// 図形データとして交差部の下面を出力する
			Polyline3d[] polygon3d = dataSetIntersection[i].getPolyline3dLower();
			
			// Each lower outline is copied before it is reversed and possibly converted, because
			// processCheckInfo runs after this method and reads the same lower outlines.
			for ( int j = 0; j < polygon3d.length; ++j ) {
				// クローンする
				Polyline3d p = (Polyline3d)polygon3d[j].clone();
				
				// 向きを反転する
				p.reverse();
				
				// Converts the copy to latitude and longitude using the same coordinate system
				// number the GML was read with.
				if ( saveXyOrBl_bl ) {
					// 緯度経度(BL)に変換する
					p.transformToBL(coordSystemNumber);
				}
				
				SHPPolyline shpPolyline = new SHPPolyline(
					p, true, false, oneRecord);
				
				// レコードに追加する
				oneRecord.addElement(shpPolyline);
			}	// for
			
			// SHPDataに追加する
			shpData.addRecord(oneRecord);
		}	// SHPRecordの設定
		
		// 出力数
		int recordCount = shpData.getRecordCountAlive();
		
		// Nothing is written when no record is alive, which also skips the prj file.
		if ( recordCount > 0 ) {
			// ファイルの書き出し
			// ライセンスが無いときは出力の一部を改変する
			boolean writeVariousDataSpace = ( ! hasLicense );
			// Without a license the writer is asked to alter part of the output, as the confirm
			// prompt in processDialog warns.
			boolean writeShpFile = SHPWriteUtil.writeShpFile(
				shpData, fileSaveShp, landReport,
				"レコード数=" + Fmt.insertComma(recordCount), writeVariousDataSpace);
			
			if ( writeShpFile ) {
				// The prj file is written only after the shapefile succeeds, and it names the
				// plane coordinate system for XY output or JGD2011 latitude and longitude
				// otherwise.
				if ( saveXyOrBl_xy ) {
					// 座標系番号の記述されたprjファイルの出力
					PRJWriter.writePrjFile(fileSaveShp.getAbsolutePath(), coordSystemNumber, landReport);
				} else {
					// 緯度経度(BL)のprjファイルの出力
					PRJWriter.writePrjFileJgd2011(fileSaveShp.getAbsolutePath(), landReport);
				}
			}
		}
	}	// processSaveShp(File[] files, DataSetIntersection[] dataSetIntersection)
	
	/**
	 * Buildingのデータセットである。
	 */
	private class DataSetBuilding {
		/** 入力Gmlファイル */
		private File fileOpenGml;
		
		/** CityGML中のBuildingノード */
		private CityGmlBuilding cityGmlBuilding;
		
		/** 要素PolygonOutside */
		private PolygonOutside[] polygonOutside;
		
		/** 外接矩形 */
		private Rect3d rect3d;
		
		/** ハッシュコード文字 */
		private String hashString;
		
		/**
		 * コンストラクタ
		 * @param fileOpenGml 入力Gmlファイル
		 * @param cityGmlBuilding Buildingノード
		 * @param polygonOutside 構成要素であるPolygonOutsideオブジェクト
		 */
		DataSetBuilding(File fileOpenGml, CityGmlBuilding cityGmlBuilding,
			PolygonOutside[] polygonOutside) {
			
			this.fileOpenGml = fileOpenGml;
			this.cityGmlBuilding = cityGmlBuilding;
			// The box and the label are fixed at construction. The label is the decimal form of
			// this object's hashCode, which this class does not override, and process05 builds its
			// pair keys from it.
			this.polygonOutside = polygonOutside;
			
			// 外接矩形の設定
			rect3d = PolygonOutsideUtil.getRect3d(polygonOutside);
			
			// ハッシュ文字列を取り込む
			hashString = Integer.toString(hashCode());
		}	// DataSetBuilding(File fileOpenGml, CityGmlBuilding cityGmlBuilding, PolygonOutside[] polygonOutside)
		
		/**
		 * 入力Gmlファイルを返す
		 * @return 入力Gmlファイル
		 */
		File getFileOpenGml() {
			return fileOpenGml;
		}	// getFileOpenGml()
		
		/**
		 * Buildingノードを返す
		 * @return Buildingノード
		 */
		CityGmlBuilding getCityGmlBuilding() {
			return cityGmlBuilding;
		}	// getCityGmlBuilding()
		
		/**
		 * 要素であるPolygonOutsideの鉛直でないポリゴンを選択して返す
		 * @return 選択されたポリゴン
		 */
		PolygonOutside[] getPolygonOutsideNotVertical() {
			// Selection runs again on every call, with the 1.0 value from AREA_THRESHOLD_1m_1m,
			// and it may return null, which process06 treats as no usable polygons.
			return PolygonOutsideUtil.selectNotVertical( polygonOutside, AREA_THRESHOLD_1m_1m);
		}	// getPolygonOutsideNotVertical()
		
		/**
		 * 外接矩形を返す
		 * @return 外接矩形
		 */
		Rect3d getRect3d() {
			// Returns the stored box itself, which process04 indexes and process05 queries.
			return rect3d;
		}	// getRect3d()
		
		/**
		 * ハッシュコードの文字列を返す
		 * @return ハッシュコードの文字列
		 */
		String getHashString() {
			return hashString;
		}	// getHashString()
	}	// DataSetBuilding
	
	/**
	 * 交差部のデータセットである。
	 */
	private class DataSetIntersection {
		/** Buildingのデータセット */
		private DataSetBuilding dataSetBuilding0;
		
		/** Buildingのデータセット */
		private DataSetBuilding dataSetBuilding1;
		
		/** 交差を構成する第1PolygonOutsideオブジェクト */
		private PolygonOutside polygonOutside0;
		
		/** 交差を構成する第2PolygonOutsideオブジェクト */
		private PolygonOutside polygonOutside1;
		
		/** 交差部の上面(最大Z)の境界線 */
		private Polyline3d[] polyline3dUpper;
		
		/** 交差部の下面(最小Z)の境界線 */
		private Polyline3d[] polyline3dLower;
		
		/** 2D面積 */
		private double area2D;
		
		/**
		 * コンストラクタ
		 * @param dataSetBuilding0 Buildingのデータセット
		 * @param dataSetBuilding1 Buildingのデータセット
		 * @param polygonOutside0 交差を構成するPolygonOutsideオブジェクト
		 * @param polygonOutside1 交差を構成するPolygonOutsideオブジェクト
		 * @param polyline3dUpper 交差部の上面の境界線
		 * @param polyline3dLower 交差部の下面の境界線
		 * @param area2D 交差部の2D面積
		 */
		DataSetIntersection(DataSetBuilding dataSetBuilding0, DataSetBuilding dataSetBuilding1,
				PolygonOutside polygonOutside0, PolygonOutside polygonOutside1,
				Polyline3d[] polyline3dUpper, Polyline3d[] polyline3dLower, double area2D) {
			
			// Stores the outline arrays without copying them; processCheckInfo pairs upper and
			// lower by index.
			this.dataSetBuilding0 = dataSetBuilding0;
			this.dataSetBuilding1 = dataSetBuilding1;
			this.polygonOutside0 = polygonOutside0;
			this.polygonOutside1 = polygonOutside1;
			this.polyline3dUpper = polyline3dUpper;
			this.polyline3dLower = polyline3dLower;
			this.area2D = area2D;
		}	// DataSetIntersection(DataSetBuilding dataSetBuilding0, DataSetBuilding dataSetBuilding1, PolygonOutside polygonOutside0, PolygonOutside polygonOutside1, Polyline3d[] polyline3dUpper, Polyline3d[] polyline3dLower, double area2D)
		
		/**
		 * Buildingのデータセットを返す。
		 * @return Buildingのデータセット
		 */
		DataSetBuilding getDataSetBuilding0() {
			return dataSetBuilding0;
		}	// getDataSetBuilding0()
		
		/**
		 * Buildingのデータセットを返す。
		 * @return Buildingのデータセット
		 */
		DataSetBuilding getDataSetBuilding1() {
			return dataSetBuilding1;
		}	// getDataSetBuilding1()
		
		/**
		 * PolygonOutsideを返す。
		 * @return 索引 0のPolygonOutsideオブジェクト
		 */
		PolygonOutside getPolygonOutside0() {
			return polygonOutside0;
		}	// getPolygonOutside0()
		
		/**
		 * PolygonOutsideを返す。
		 * @return 索引 1のPolygonOutsideオブジェクト
		 */
		PolygonOutside getPolygonOutside1() {
			return polygonOutside1;
		}	// getPolygonOutside1()
		
		/**
		 * 交差部の上面の境界線を返す。
		 * @return 交差部の上面の境界線
		 */
		Polyline3d[] getPolyline3dUpper() {
			return polyline3dUpper;
		}	// getPolyline3dUpper()
		
		/**
		 * 交差部の下面の境界線を返す。
		 * @return 交差部の下面の境界線
		 */
		Polyline3d[] getPolyline3dLower() {
			return polyline3dLower;
		}	// getPolyline3dLower()
		
		/**
		 * 2D面積を返す。
		 * @return 2D面積
		 */
		double getArea2D() {
			// This is the 2D area of all overlap outlines of this polygon pair, measured before
			// their heights were set.
			return area2D;
		}
	}	// DataSetIntersection
}	// CityGmlCheckBuilding0Action
