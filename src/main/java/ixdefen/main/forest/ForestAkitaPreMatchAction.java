package ixdefen.main.forest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 地籍と小班の面積差率判定
 */
public class ForestAkitaPreMatchAction extends MeasurableAction {
	// メニュー名
	// Menu name
	private static final String MENU_NAME             = "地籍と小班の面積差率判定";
	
	// 地目・小班のフィールド名
	// Field name of landuse and district
	private static final String FILED_NAME_CHIMOKU_MEISYOU    = "地目名称";
	private static final String FIELD_NAME_CHISEKI_CHIBAN     = "地番";
	private static final String FIELD_NAME_CHISEKI_MAJOR_NAME = "大字名称";
	private static final String FIELD_NAME_CHISEKI_MINOR_NAME = "小字名称";
	private static final String FIELD_NAME_SHOUHAN_CITY_CODE   = "uCityCode";
	private static final String FIELD_NAME_SHOUHAN_MAJOR_CODE  = "所在地大字";
	private static final String FIELD_NAME_SHOUHAN_MINOR_CODE  = "所在地字";
	private static final String FIELD_NAME_SHOUHAN_CHIBAN_PARENT   = "地番親番";
	private static final String FIELD_NAME_SHOUHAN_CHIBAN_BRANCH   = "地番枝番";

	// セットするフィールド名
	// Field name to set
	private static final String FIELD_NAME_CODESET   = "CODESET";
	private static final String FIELD_NAME_REASON    = "REASON";
	private static final String FIELD_NAME_COLOR     = "COLOR";
	/**
	 * These are widths for newly appended fields. CODESET holds the seven-part code written by
	 * process3Match.
	 */
	private static final int FIELD_LENGTH_REASON  = 21;
	private static final int FIELD_LENGTH_CODESET = 34;
	private static final int FIELD_LENGTH_COLOR   = 9;

	// セットする色
	// Color to set
	static final String COLOR_1_A0 = "blue";
	/**
	 * Suffixes 0 to 3 are the bands from the lowest ratio upward. 1_ colors are for a single
	 * candidate and N_ colors for several. A colors mark attribute-code matches; B colors mark
	 * overlap-only matches.
	 */
	private static final String COLOR_1_A1 = "cyan";
	private static final String COLOR_1_A2 = "lime";
	private static final String COLOR_1_A3 = "yellow";
	private static final String COLOR_N_A0 = "green";
	private static final String COLOR_N_A1 = "darkgray";
	private static final String COLOR_N_A2 = "white";
	private static final String COLOR_N_A3 = "white";

	static final String COLOR_1_B0 = "red";
	private static final String COLOR_1_B1 = "orange";
	private static final String COLOR_1_B2 = "pink";
	private static final String COLOR_1_B3 = "magenta";
	private static final String COLOR_N_B0 = "purple";
	private static final String COLOR_N_B1 = "lightgray";
	private static final String COLOR_N_B2 = "lightgray";
	private static final String COLOR_N_B3 = "lightgray";

	/**
	 * This color is given to cadastres that neither pass linked.
	 */
	private static final String COLOR_ELSE = "gray";

	// 重複チェック領域の分割数
	// Number of divisions of duplicate check area
	private static final int RECTANGLE_PER_TILE = 30;

	// 当アクションを発動させたAppMediator
	// AppMediator causing the action
	private AppMediator appMediator;
	private ForestAkitaPreMatchDialog forestAkitaPreMatchDialog;

	// 処理カウント
	// Number of processing count
	private int consecutive;
	
	/**
	 * コンストラクタ
	 * @param  appMediator        AppMediator
	 */
	// constructor
	public ForestAkitaPreMatchAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション
	 * @param  e          イベント
	 */
	// action
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "地籍と小班のシェープデータが必要です");
			return;
		}

		// Names are in the same order as shpDataArray, so the indices the dialog returns index
		// shpDataArray directly.
		String[] fileNameArray = new String[shpDataArray.length];
		int count=0;
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNameArray[count++] = shpDataArray[i].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused. initialize runs every time, so its lists match the
		// current shapefiles.
		if (forestAkitaPreMatchDialog == null) {
			forestAkitaPreMatchDialog = new ForestAkitaPreMatchDialog(MENU_NAME, appMediator);
			forestAkitaPreMatchDialog.initialize(fileNameArray);
			forestAkitaPreMatchDialog.pack();
			forestAkitaPreMatchDialog.setLocationToCenter(landFrame);

		} else {
			forestAkitaPreMatchDialog.initialize(fileNameArray);
		}
		forestAkitaPreMatchDialog.show();

		if (!forestAkitaPreMatchDialog.isOK()) {
			return;
		}

		SHPData shpDataChiseki = shpDataArray[forestAkitaPreMatchDialog.getIndexChiseki()];
		SHPData shpDataShouhan = shpDataArray[forestAkitaPreMatchDialog.getIndexShouhan()];

		DBFData dbfDataChiseki = shpDataChiseki.getDbfData();
		DBFData dbfDataShouhan = shpDataShouhan.getDbfData();

		// 必要なフィールド名のチェック
		// Check require field name
		// Chiseki
		if (dbfDataChiseki.hasFieldName(FIELD_NAME_CHISEKI_MAJOR_NAME) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド「"+FIELD_NAME_CHISEKI_MAJOR_NAME+"」がありません");
			return;
		}

		if (dbfDataChiseki.hasFieldName(FIELD_NAME_CHISEKI_MINOR_NAME) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド「"+FIELD_NAME_CHISEKI_MINOR_NAME+"」がありません");
			return;
		}

		if (dbfDataChiseki.hasFieldName(FIELD_NAME_CHISEKI_CHIBAN) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド「"+FIELD_NAME_CHISEKI_CHIBAN+"」がありません");
			return;
		}

		// Shouhan
		if (dbfDataShouhan.hasFieldName(FIELD_NAME_SHOUHAN_CITY_CODE) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「"+FIELD_NAME_SHOUHAN_CITY_CODE+"」がありません");
			return;
		}

		if (dbfDataShouhan.hasFieldName(FIELD_NAME_SHOUHAN_MAJOR_CODE) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「"+FIELD_NAME_SHOUHAN_MAJOR_CODE+"」がありません");
			return;
		}

		if (dbfDataShouhan.hasFieldName(FIELD_NAME_SHOUHAN_MINOR_CODE) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「"+FIELD_NAME_SHOUHAN_MINOR_CODE+"」がありません");
			return;
		}

		if (dbfDataShouhan.hasFieldName(FIELD_NAME_SHOUHAN_CHIBAN_PARENT) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「"+FIELD_NAME_SHOUHAN_CHIBAN_PARENT+"」がありません");
			return;
		}

		if (dbfDataShouhan.hasFieldName(FIELD_NAME_SHOUHAN_CHIBAN_BRANCH) == false) {
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「"+FIELD_NAME_SHOUHAN_CHIBAN_BRANCH+"」がありません");
			return;
		}

		// The user is asked before any change because the fields written later cannot be undone
		// from the Edit menu.
		if (appMediator.showConfirmDialog(MENU_NAME, "地籍シェープファイルデータに以下のフィールドをセットします\n "+
				FIELD_NAME_CODESET + "\n " +
				FIELD_NAME_REASON + "\n " +
				FIELD_NAME_COLOR + "\n" +
				"この処理は[編集]-[元に戻す]で元に戻すことはできません") == false) {
			return;
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		spawn(shpDataChiseki, shpDataShouhan);
	}

	
	/**
	 * 別スレッドで起動
	 * @param  shpDataChiseki        地籍のシェープデータ Shapefile data of cadastre
	 * @param  shpDataShouhan        小班のシェープデータ Shapefile data of district
	 */
	// run as another thread
	private void spawn(final SHPData shpDataChiseki, final SHPData shpDataShouhan) {
		// The work runs on a new thread, so actionPerformed returns while MonitorMulti follows the
		// measure fields.
		Runnable runner = new Runnable() {
			public void run() {
				process0(shpDataChiseki, shpDataShouhan);
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}
	

	/**
	 * 大元メソッド(実処理はprocess1を呼んでいる)
	 * @param  shpDataChiseki        地籍のシェープデータ Shapefile data of cadastre
	 * @param  shpDataShouhan        小班のシェープデータ Shapefile data of district
	 */
	// main method
	private void process0(SHPData shpDataChiseki, SHPData shpDataShouhan) {
		LandFrame landFrame = appMediator.getLandFrame();
		final Cursor cursor = landFrame.getCursor();
		Cursor cursorCurrent = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursorCurrent);

		try {
			// モニタ起動
			// Run monitor
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());

			// 実処理
			// Main processing
			process1(shpDataChiseki, shpDataShouhan);

		} catch (OutOfMemoryError error) {
			// Memory is released before reporting so the report and dialog have room to run.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			// This runs on every exit, including other exceptions. The cursor is restored and
			// measureProcessDone is set either way.
			landFrame.setCursor(cursor);
			super.measureProcessDone = true;
		}
	}


	/**
	 * 実処理メソッド。process2を呼んでいる
	 * Main process. Call process2
	 * @param  shpDataChiseki        地籍のシェープデータ Shapefile data of cadastre
	 * @param  shpDataShouhan        小班のシェープデータ Shapefile data of district
	 */
	// main process
	private void process1(SHPData shpDataChiseki, SHPData shpDataShouhan) {
		// 開始メッセージ表示
		// Display starting message
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");

		// 形状チェック用リスト(1枚目)
		// Check list(1st page)
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		CheckInfo checkInfoConfirm  = new CheckInfo(1000);

		// オフセットベクタ
		// Offset vector
		appMediator.getOffsetVector();

		process2(shpDataChiseki, shpDataShouhan, checkInfoChecked1, checkInfoConfirm);
		
		// 途中で停止されたのかのチェック
		// Check whether it was suspended
		if (measureCanceled == true) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// 編集後処理
		// After–edit processing
		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();

		// 終了メッセージ表示
		// Display ending message
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME+"終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME+"終了");

		// 形状チェックリストの表示
		// Display check list
		if (measureCanceled == false) {
			appMediator.setCheckInfoChecked2(null);
			// 片側だけ位置座標リストによる点表示(新たな点ファイルが追加される)
			// List display of position coordinates on one side only (a new point file is added)
			appMediator.setCheckInfoChecked1(checkInfoChecked1, "地籍と小班の面積差率判定");
			
			// 確認データを座標リストで表示するためセット
			// Set confirm data for display on coordinate list
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// Problem entries take precedence; the confirm list is shown only when there are none.
			if (checkInfoChecked1.size() > 0) {
				appMediator.popCoordListPanelChecked1();

			} else {
				if (checkInfoConfirm.size() > 0) {
					appMediator.popCoordListPanelConfirm();
				}
			}
		}
		appMediator.showReportLastRow();
	}


	/**
	 * 実処理
	 * Main process
	 * @param  shpDataChiseki        地籍のシェープデータ Shapefile data of cadastre
	 * @param  shpDataShouhan        小班のシェープデータ Shapefile data of district
	 * @param  checkInfoChecked1     形状チェック用リスト Check list
	 * @param  checkInfoConfirm      確認データ Confirm data
	 */
	// main process
	private void process2(SHPData shpDataChiseki,
			              SHPData shpDataShouhan,
			              CheckInfo checkInfoChecked1,
			              CheckInfo checkInfoConfirm) {

		LandReport landReport = appMediator.getLandReport();

		// 小班データをHashMapに格納
		// Store sub–field data to HashMap
		LayeredMapInt lmi = createHashMapShouhan(shpDataShouhan, checkInfoChecked1, appMediator);
		// Every early return before the temporary data is cleared leaves both shapefiles
		// unchanged.
		if (lmi == null) {
			return;
		}

		// 地籍データの取得
		// Get cadastre data
		SHPRecord[] shpRecordArrayChiseki = shpDataChiseki.getRecordArrayAlive();
		if (shpRecordArrayChiseki == null) {
			landReport.report(Reportable.WARNING, shpDataChiseki.getFileName()+"にはレコードがありません");
			return;
		}

		// 市コードの取得
		// Get city code
		SHPRecord shpRecordFirst = shpDataShouhan.getFirstAliveRecord();
		if (shpRecordFirst == null) {
			landReport.report(Reportable.WARNING, shpDataShouhan.getFileName()+"にはレコードがありません");
			return;
		}
		// The city code is read from the first alive sub-field only, and CSV rows for other cities
		// are dropped. All sub-fields are therefore taken to share that city.
		int cityCode = shpRecordFirst.getAttributeInt(FIELD_NAME_SHOUHAN_CITY_CODE);

		// 大字・小字コードのリスト
		// List of major field and minor field codes
		DataSetCode[] arrayCode = readNameCodeCsv(cityCode);
		if (arrayCode == null) {
			return;
		}

		// 森林管理用コード
		// Forest management code
		ForestCode forestCode = new ForestCode(forestAkitaPreMatchDialog.getNameGroup(), landReport);

		// 使用する一時データをクリア
		// Clear temporary data to be used
		shpDataChiseki.clearTemporary();
		shpDataShouhan.clearTemporary();

		// フィールドがない場合は追加
		// Add if no fields
		DBFData dbfDataChiseki = shpDataChiseki.getDbfData();

		// A field is appended only when missing. An existing field keeps its own width, so the
		// widths here apply only to new fields.
		if (dbfDataChiseki.hasFieldName(FIELD_NAME_CODESET) == false) {
			shpDataChiseki.appendAttribute(FIELD_NAME_CODESET, 'C', FIELD_LENGTH_CODESET, 0, null);
		}
		if (dbfDataChiseki.hasFieldName(FIELD_NAME_REASON) == false) {
			shpDataChiseki.appendAttribute(FIELD_NAME_REASON,  'C', FIELD_LENGTH_REASON, 0, null);
		}
		if (dbfDataChiseki.hasFieldName(FIELD_NAME_COLOR) == false) {
			shpDataChiseki.appendAttribute(FIELD_NAME_COLOR,   'C', FIELD_LENGTH_COLOR, 0, null);
		}

		// 地籍データのCOLOR,REASON,CODESETをクリア
		// Clear COLOR,REASON,CODESET of cadastre data
		for (int i = 0; i < shpRecordArrayChiseki.length; i++) {
			// Clearing all three fields lets a rerun start blank. The gray step at the end treats
			// an empty COLOR as not judged, so stale colors would hide unjudged records.
			shpRecordArrayChiseki[i].setAttributeMisc(FIELD_NAME_COLOR,   null, landReport);
			shpRecordArrayChiseki[i].setAttributeMisc(FIELD_NAME_REASON,  null, landReport);
			shpRecordArrayChiseki[i].setAttributeMisc(FIELD_NAME_CODESET, null, landReport);
		}

		// aパーセント(0-1)
		// a percent(0-1)
		double rateA0=forestAkitaPreMatchDialog.getPercentA0()/100.0;
		double rateA1=forestAkitaPreMatchDialog.getPercentA1()/100.0;
		double rateA2=forestAkitaPreMatchDialog.getPercentA2()/100.0;

		ArrayList list = new ArrayList(10000);

		// 判定できた地籍数
		// Number of cadastre that could be judged
		int cnt = 0;

		// 判定(地籍コードと小班データ紐づけ)
		// Judgment(link cadastre code with sub–field data)
		consecutive=0;
		super.measureString0="大字・小字・地番照合による判定";
		super.measureCountAll = shpRecordArrayChiseki.length;
		for (int i = 0; i < shpRecordArrayChiseki.length; i++) {
			super.measureCountCurrent = i;

			boolean result = process3Match(shpRecordArrayChiseki[i],
					                       cityCode,
					                       arrayCode,
					                       lmi,
					                       rateA0,
					                       rateA1,
					                       rateA2,
					                       list,
					                       checkInfoChecked1);
			if (result == true) {
				cnt++;
			}
		}

		if (list.isEmpty() == false) {
			Object[] obj = list.toArray();
			Arrays.sort(obj);
			for (int i = 0; i < obj.length; i++) {
				DataSetRecord record = (DataSetRecord) obj[i];
				String info = "地番照合 "+
				              "地籍と小班の中心間の距離="+(int)record.length     +"m" +
				              "面積差率="     +(int)record.percent    +"%" +
				              SHPApplicationUtil.getInfoString(record.shpRecordChiseki, false);
				// Numbering restarts at 1 for each pass's block of confirm entries.
				checkInfoConfirm.addInfo(i+1, info, record.shpRecordChiseki.getFirstAliveElem(), record.point3dChiseki, record.polyline3d);
			}
		}

		// 重なりのみ判定
		// Only overlap check

		RectChecker rectChecker = createRectChecker(shpDataShouhan, appMediator);
		if (rectChecker == null) {
			return;
		}

		// bパーセント(0-1)
		// b percent(0-1)
		double rateB0=forestAkitaPreMatchDialog.getPercentB0()/100.0;
		double rateB1=forestAkitaPreMatchDialog.getPercentB1()/100.0;
		double rateB2=forestAkitaPreMatchDialog.getPercentB2()/100.0;

		list.clear();

		// 繰り返し回数
		// Consecutive number
		consecutive=0;
		int cnt1 = 0;

		super.measureString0="重なりのみよる判定";
		super.measureCountAll = shpRecordArrayChiseki.length;
		for (int i = 0; i < shpRecordArrayChiseki.length; i++) {
			super.measureCountCurrent = i;

			// Records linked by attribute codes are finished; only unlinked ones are tried by
			// overlap.
			if (shpRecordArrayChiseki[i].getTemporary() != null) {//1:1地番照合した地籍は除く
				continue;
			}

			// Only cadastres with a non-null land category that ForestCode accepts as kind A are
			// tried. All others end up gray unless already linked.
			String chimokuMeisyou = shpRecordArrayChiseki[i].getAttributeString(FILED_NAME_CHIMOKU_MEISYOU);

			// 地目が種別Aの地籍のみ対象
			// Only cadastres whose land category is kind A
			if (chimokuMeisyou == null) {
				continue;
			}
			if (forestCode.isNameKindA(chimokuMeisyou) == false) {
				continue;
			}

			boolean result = process3Overlap0(shpRecordArrayChiseki[i],
					                          rectChecker,
					                          rateB0,
					                          rateB1,
					                          rateB2,
					                          list,
					                          checkInfoChecked1);
			if (result == true) {
				cnt1++;
			}
		}

		if (list.isEmpty() == false) {
			Object[] obj = list.toArray();
			Arrays.sort(obj);
			for (int i = 0; i < obj.length; i++) {
				DataSetRecord record = (DataSetRecord) obj[i];
				String info = "重なり "+
				              "地籍と小班の中心間の距離="+(int)record.length     +"m" +
				              "面積差率="     +(int)record.percent    +"%" +
				              SHPApplicationUtil.getInfoString(record.shpRecordChiseki, false);
				checkInfoConfirm.addInfo(i+1, info, record.shpRecordChiseki.getFirstAliveElem(), record.point3dChiseki, record.polyline3d);
			}
		}


		// 残った地籍を灰色とする
		// Remaining cadastres are set to gray
		int cnt2 = 0;
		int index = dbfDataChiseki.getColumnIndex(FIELD_NAME_COLOR);
		for (int i = 0; i < shpRecordArrayChiseki.length; i++) {
			// COLOR is set only when a pass links the record. This step catches everything else,
			// including records that got a three-part CODESET but no match.
			if (shpRecordArrayChiseki[i].hasAttributeValue(index) == false) {
				shpRecordArrayChiseki[i].setAttributeMisc(index, COLOR_ELSE, landReport);
				setColor(shpRecordArrayChiseki[i], COLOR_ELSE);
				cnt2++;
			}
		}

		landReport.report(Reportable.REPORT, "大字・小字・地番と重なりで判定できた地籍の数="+cnt);
		landReport.report(Reportable.REPORT, "重なりのみで判定できた地籍の数="+cnt1);
		landReport.report(Reportable.REPORT, "判定できなかった地籍の数="+cnt2);

		// This marks the cadastre shapefile as edited. The temporary links are cleared because
		// they are needed only during this run.
		shpDataChiseki.incrementEditCount();
		shpDataChiseki.clearTemporary();
		shpDataShouhan.clearTemporary();
	}

	/**
	 * 小班と地籍を大字、小字、地番により紐づけ
	 * @param  shpRecordChiseki        地籍レコード  Cadastre record
	 * @param  cityCode                市コード City code
	 * @param  arrayCode                   大字・小字コードの配列 Array of major field and minor field codes
	 * @param  lmi                         大字,小字,地番をキーにした小班のHashMap HashMap of sub–field using major field name, minor field name, chiban as keys
	 * @param  rateA0                   1対1判定の色彩第一段階閾値 0-1 Color first step threshold of 1 to 1 judgment 0-1
	 * @param  rateA1                   1対1判定の色彩第二段階閾値 0-1 Color second step threshold of 1 to 1 judgment 0-1
	 * @param  rateA2                   1対1判定の色彩第三段階閾値 0-1 Color third step threshold of 1 to 1 judgment 0-1
	 * @param  checkInfoChecked1        形状チェック用リスト Check list
	 * @return                          true-セットできた  true-can set
	 */
	// match sub–field with cadastre using major field name, minor field name and chiban
	private boolean process3Match(SHPRecord  shpRecordChiseki,
			                      int        cityCode,
			                      DataSetCode[] arrayCode,
			                      LayeredMapInt   lmi,
			                      double     rateA0,
			                      double     rateA1,
			                      double     rateA2,
			                      ArrayList  list,
			                      CheckInfo  checkInfoChecked1) {

		LandReport landReport = appMediator.getLandReport();

		String info;


		// 大字名称
		// major field name
		String majorName = shpRecordChiseki.getAttributeString(FIELD_NAME_CHISEKI_MAJOR_NAME);

		if (majorName == null || majorName.length() == 0) {
			// 大字名称が存在しない
			// Major field name not exist
			consecutive++;
			info = shpRecordChiseki.getFileName() +
			       "の"+FIELD_NAME_CHISEKI_MAJOR_NAME+"が空白" +
			       SHPApplicationUtil.getInfoString(shpRecordChiseki, false);
			checkInfoChecked1.addInfo(consecutive, info, shpRecordChiseki.getFirstAliveElem(), shpRecordChiseki.getInsidePoint());
			return false;
		}

		// 小字名称
		// minor field name
		String minorName = shpRecordChiseki.getAttributeString(FIELD_NAME_CHISEKI_MINOR_NAME);

		if (minorName == null || minorName.length() == 0) {
			// 小字名称が存在しない
			// Minor field name not exist
			consecutive++;
			info = shpRecordChiseki.getFileName() +
			       "の"+FIELD_NAME_CHISEKI_MINOR_NAME+"が空白" +
			       SHPApplicationUtil.getInfoString(shpRecordChiseki, false);
			checkInfoChecked1.addInfo(consecutive, info, shpRecordChiseki.getFirstAliveElem(), shpRecordChiseki.getInsidePoint());
			return false;
		}

		// 小字コード、大字コードの取得
		// Getting minor field code and major field code
		int iMajorCode = -1;
		int iMinorCode = -1;
		// The first CSV row with both names equal wins; later rows with the same pair are never
		// used.
		for (int i = 0; i < arrayCode.length; i++) {
			if (arrayCode[i].minorName.compareTo(minorName) == 0 &&
				arrayCode[i].majorName.compareTo(majorName) == 0) {

				iMajorCode = arrayCode[i].majorCode;
				iMinorCode = arrayCode[i].minorCode;
				break;
			}
		}

		// 先頭の「字」を除いて再検索
		// Search again without the leading "字"
		if (iMajorCode == -1 && iMinorCode == -1 && minorName.length() > 0 && minorName.indexOf("字") == 0) {
			String minorNameWithoutPrefix = minorName.substring(1, minorName.length());
			for (int i = 0; i < arrayCode.length; i++) {
				if (arrayCode[i].minorName.compareTo(minorNameWithoutPrefix) == 0 &&
					arrayCode[i].majorName.compareTo(majorName) == 0) {

					iMajorCode = arrayCode[i].majorCode;
					iMinorCode = arrayCode[i].minorCode;
					break;
				}
			}
		}


		if (iMajorCode == -1 && iMinorCode == -1) {
			consecutive++;
			info = shpRecordChiseki.getFileName() + "の"+FIELD_NAME_CHISEKI_MAJOR_NAME+"=["+majorName+"] "
					+FIELD_NAME_CHISEKI_MINOR_NAME+"=["+minorName+"]に該当するコードが対応表にありません" +
					SHPApplicationUtil.getInfoString(shpRecordChiseki, false);
			checkInfoChecked1.addInfo(consecutive, info, shpRecordChiseki.getFirstAliveElem(), shpRecordChiseki.getInsidePoint());
			return false;
		}

		// コードセットのセット
		// Set codeset
		shpRecordChiseki.setAttributeMisc(FIELD_NAME_CODESET, cityCode+"-"+iMajorCode+"-"+iMinorCode, landReport);

		// チバンの取得
		// Get chiban
		String chiban = shpRecordChiseki.getAttributeString(FIELD_NAME_CHISEKI_CHIBAN);

		if (chiban == null || chiban.length() == 0) {
			consecutive++;
			info = shpRecordChiseki.getFileName() +
			       "の"+FIELD_NAME_CHISEKI_CHIBAN+"が空白" +
			       SHPApplicationUtil.getInfoString(shpRecordChiseki, false);
			checkInfoChecked1.addInfo(consecutive, info, shpRecordChiseki.getFirstAliveElem(), shpRecordChiseki.getInsidePoint());
			return false;
		}

		// 地番を半角文字列に変換
		// Convert chiban to half-width string
		String hanKakuChiban = StringUtil.getHalfString(chiban);

		int iChibanParent = 0;
		int iChibanBranch = 0;
		// A hyphen at index 0 is not treated as a separator. "12-3" gives parent 12 and branch 3;
		// "12" gives parent 12 and branch 0. "12-3-4" fails because "3-4" is not an integer.
		int index = hanKakuChiban.indexOf('-');
		if (index > 0) {
			String strChibanParent = hanKakuChiban.substring(0, index);
			String strChibanBranch = hanKakuChiban.substring(index+1, hanKakuChiban.length());
			// These early returns add no check entry and leave the record unlinked, so it is tried
			// again in the overlap pass if its land category is kind A.
			if (StringUtil.isIntegerNumber(strChibanParent) == false) {
				return false;
			}
			iChibanParent = StringUtil.parseInt(strChibanParent);
			if (StringUtil.isIntegerNumber(strChibanBranch) == false) {
				return false;
			}
			iChibanBranch = StringUtil.parseInt(strChibanBranch);
		} else {

			if (StringUtil.isIntegerNumber(hanKakuChiban) == false) {
				return false;
			}
			iChibanParent = StringUtil.parseInt(hanKakuChiban);
		}

		// 小班マップから複数の小班傘下レコード群を取得(１つとは限らない)
		// Get multiple records from sub–branch map(sometime not 1)
		ArrayList alShpRecordShouhan = (ArrayList) lmi.get(iMajorCode, iMinorCode, iChibanParent, iChibanBranch);

		if (alShpRecordShouhan == null) {
			return false;
		}

		// 地籍の面積
		// Area of cadastre
		double areaA = Math.abs(shpRecordChiseki.getArea2D());

		// 面積差率
		// Area difference ratio
		double minRate = Double.MAX_VALUE;
		SHPRecord shpRecordMatch = null;
		int size = alShpRecordShouhan.size();
		for (int j = 0; j < size; j++) {
			SHPRecord shpRecordShouhan = (SHPRecord) alShpRecordShouhan.get(j);

			// Each sub-field links to at most one cadastre. One that is already taken is skipped,
			// but it is still counted in size.
			if (shpRecordShouhan.getTemporary() != null) {//既に地籍にセット済み
				Chk.wrt("ForesetAkitaPreMatchAction::process3Match already chiseki");
				continue;
			}

			double areaB = Math.abs(shpRecordShouhan.getArea2D());

			// The ratio is relative to the cadastre area: areaA 1000 and areaB 1150 give 0.15,
			// reported later as 15%. A zero cadastre area makes the ratio NaN or infinite, which
			// never beats Double.MAX_VALUE, so such a cadastre gets no match.
			double rate = Math.abs(areaA - areaB) / areaA;
			if (rate < minRate) {
				minRate = rate;
				shpRecordMatch = shpRecordShouhan;
			}
		}
		if (shpRecordMatch == null) {
			return false;
		}

		// minRateによって色をセット
		// Set color by minRate
		String color;
		// Bands are tested in order, so they split as intended only when rateA0 <= rateA1 <=
		// rateA2. With a 15% ratio and thresholds of 10, 20 and 30, the A1 color is chosen.
		if (minRate < rateA0) {
			// size counts every sub-field under the key, including any skipped as already linked.
			// So a single remaining candidate out of two still gets the 1:N color.
			if (size == 1) {
				color=COLOR_1_A0;
			}else{
				color=COLOR_N_A0;
			}
		} else if (minRate < rateA1) {
			if (size == 1) {
				color=COLOR_1_A1;
			}else{
				color=COLOR_N_A1;
			}
		} else if (minRate < rateA2) {
			if (size == 1) {
				color=COLOR_1_A2;
			}else{
				color=COLOR_N_A2;
			}
		} else {
			if (size == 1) {
				color=COLOR_1_A3;
			}else{
				color=COLOR_N_A3;
			}
		}

		setColor(shpRecordChiseki, color);

		shpRecordChiseki.setAttributeMisc(FIELD_NAME_COLOR, color, landReport);

		// 面積差率を理由にセット
		// Area difference ratio
		double percent = minRate*100;
		// From 1000% upward the text is fixed, so the written integer part is at most three
		// digits. (int) truncates, so 15.8 becomes 15.
		if (percent >= 1000.0) {
			shpRecordChiseki.setAttributeMisc(FIELD_NAME_REASON, "A" + (size==1? "1:1":"1:N") +"面積差率1000%以上", landReport);
		} else {
			shpRecordChiseki.setAttributeMisc(FIELD_NAME_REASON, "A" + (size==1? "1:1":"1:N") +"面積差率="+Fmt.fmtZero((int)percent, 3)+"%", landReport);
		}

		// 一時データとして小班レコードを紐づけ
		// Link sub–field record as temporary data
		shpRecordMatch.setTemporary(shpRecordChiseki);
		shpRecordChiseki.setTemporary(shpRecordMatch);

		// 地籍のアトリビュートに情報を付加する(紐づけた小班の代表点も含む)
		// Add information to attribute of cadastre(also include representative point of linked sub–field)
		Point3d point3d = shpRecordMatch.getInsidePoint();
		// Example: city 5201, major 3, minor 12, chiban 45-2 and a sub-field inside point
		// y=123456.7, x=7890.1 give "5201-3-12-45-2-123456-7890". The int cast truncates toward
		// zero, and y comes before x.
		shpRecordChiseki.setAttributeMisc(FIELD_NAME_CODESET, cityCode+"-"+iMajorCode+"-"+iMinorCode+"-"+iChibanParent+"-"+iChibanBranch+"-"+(int)point3d.y+"-"+(int)point3d.x, landReport);

		// 地籍と小班の中心間の距離によりソート
		// Sort key identified with distance between cadastre and sub–field
		list.add(new DataSetRecord(shpRecordChiseki, point3d, percent));

		return true;
	}

	/**
	 * 重なりのみでのチェック
	 * @param  shpRecordChiseki    地籍レコード Cadastre record
	 * @param  rectChecker         重なり領域チェッカー Overlap area checker
	 * @param  rateB0              重なりの色彩第一段階閾値 0-1 Color first step threshold of overlap 0-1
	 * @param  rateB1              重なりの色彩第二段階閾値 0-1 Color second step threshold of overlap 0-1
	 * @param  rateB2              重なりの色彩第三段階閾値 0-1 Color third step threshold of overlap 0-1
	 * @param  list                地籍と小班の中心間の距離でソートするリスト(出力) List to be sorted by distance between cadastre and sub–field (output)
	 * @param  checkInfoChecked1   形状チェック用リスト(1枚目) First check list
	 * @return                     true-セットできた true-can set
	 */
	// check using only overlap
	private boolean process3Overlap0(SHPRecord   shpRecordChiseki,
			                         RectChecker rectChecker,
			                         double      rateB0,
			                         double      rateB1,
			                         double      rateB2,
			                         ArrayList   list,
			                         CheckInfo   checkInfoChecked1) {

		LandReport landReport = appMediator.getLandReport();


		double rate[] = new double[1];
		int countOverrlap[] = new int[1];
		SHPRecord shpRecordMatch = process3Overlap1(shpRecordChiseki,
				                                    rectChecker,
				                                    rate,
				                                    countOverrlap);
		if (shpRecordMatch == null) {
			return false;
		}


		// minRateによって色をセット
		// Color set by minRate
		String color;
		if (rate[0] < rateB0) {
			if (countOverrlap[0] == 1) {
				color=COLOR_1_B0;
			} else {
				color=COLOR_N_B0;
			}
		} else if (rate[0] < rateB1) {
			if (countOverrlap[0] == 1) {
				color=COLOR_1_B1;
			} else {
				color=COLOR_N_B1;
			}
		} else if (rate[0] < rateB2) {
			if (countOverrlap[0] == 1) {
				color=COLOR_1_B2;
			}else{
				color=COLOR_N_B2;
			}
		} else {
			if (countOverrlap[0] == 1) {
				color=COLOR_1_B3;
			} else {
				color=COLOR_N_B3;
			}
		}

		setColor(shpRecordChiseki, color);

		shpRecordChiseki.setAttributeMisc(FIELD_NAME_COLOR, color, landReport);


		// 面積差率を理由にセット
		// Area difference ratio
		double percent = rate[0]*100;
		if (percent >= 1000) {
			shpRecordChiseki.setAttributeMisc(FIELD_NAME_REASON, "B"+ (countOverrlap[0]==1? "1:1":"1:N") +"面積差率1000%以上", landReport);
		} else {
			shpRecordChiseki.setAttributeMisc(FIELD_NAME_REASON, "B"+ (countOverrlap[0]==1? "1:1":"1:N") +"面積差率="+Fmt.fmtZero((int)percent, 3)+"%", landReport);
		}


		// 一時データとして小班レコードを紐づけ
		// Link sub–field record as temporary data
		shpRecordMatch.setTemporary(shpRecordChiseki);
		shpRecordChiseki.setTemporary(shpRecordMatch);

		// 地籍と小班の中心間の距離によりソート
		// Sort key identified with distance between cadastre and sub–field
		Point3d point3d = shpRecordMatch.getInsidePoint();
		list.add(new DataSetRecord(shpRecordChiseki, point3d, percent));

		return true;
	}

	/**
	 * 重なりのみでのチェック
	 * @param  shpRecordChiseki    地籍レコード Cadastre record
	 * @param  rectChecker         重なり領域チェッカー Overlap area checker
	 * @param   rate                       面積差率(出力) Area difference ratio (output)
	 * @param   countOverrlap              重なり数(出力) Number of overlap (output)
	 * @return                     重なる未紐づけ小班のうち最小面積差率の小班レコード Unlinked overlapping sub–field record of minimum area difference ratio
	 */
	// check using only overlap
	static SHPRecord process3Overlap1(SHPRecord   shpRecordChiseki,
			                          RectChecker rectChecker,
			                          double      rate[],
			                          int         countOverrlap[]) {

		// rate and countOverrlap are one-element arrays used as outputs. They are written only
		// when at least one bounding box is hit.
		Rect2d rectBnd = shpRecordChiseki.getBoundingBox();

		// 候補リスト
		// Candidate list
		ArrayList list = new ArrayList(100);

		// 重なりそうな小班リスト
		// List of sub–branch that seems to overapping
		int ret = rectChecker.getRectByRectangle(rectBnd, list);

		// Candidates come from bounding boxes only. The polygon intersection below decides whether
		// they actually overlap, and a null or empty result counts as no overlap.
		if (ret == 0) {
			return null;
		}

		double areaA = Math.abs(shpRecordChiseki.getArea2D());
		PolygonOutside[] polygonOutsideA = shpRecordChiseki.createPolygonOutside();

		// 重なり数
		// Overlap number
		int cOverlap = 0;

		// 面積差率
		// Area difference ratio
		double minRate = Double.MAX_VALUE;
		SHPRecord shpRecordMatch = null;
		for (int j = 0; j < ret; j++) {
			Rect2s rectItem = (Rect2s) list.get(j);
			SHPRecord shpRecordShouhan = (SHPRecord) rectItem.getSource();

			if (shpRecordShouhan.getTemporary() != null) {
				continue;
			}

			Polyline3d[] resultPolyline = PolygonAreaUtil.getIntersection(polygonOutsideA, shpRecordShouhan.createPolygonOutside());

			if (resultPolyline == null) {
				continue;
			}

			if (resultPolyline.length == 0) {
				continue;
			}


			// This counts every unlinked sub-field that really intersects, not only the chosen
			// one. A count of 1 selects the 1:1 colors.
			cOverlap++;

			double areaB = Math.abs(shpRecordShouhan.getArea2D());
			// The score is still the area difference against the cadastre, not the size of the
			// overlap. The overlapping sub-field closest in area wins.
			double rateTmp   = Math.abs(areaA - areaB) / areaA;

			if (rateTmp < minRate) {
				minRate = rateTmp;
				shpRecordMatch = shpRecordShouhan;
			}
		}

		// With no intersecting sub-field, the rate stays Double.MAX_VALUE, the count stays 0 and
		// the method returns null.
		rate[0] = minRate;
		countOverrlap[0] = cOverlap;

		return shpRecordMatch;
	}

	/**
	 * HashMap化
	 * @param  shpData          小班シェープデータ Sub–field shape data
	 * @param  checkInfo        形状チェック用リスト Check list
	 * @return                  大字、小字、地番整理番号レイヤHashMap Layered HashMap of major field name, minor field name, chiban Identification number
	 */

	static LayeredMapInt createHashMapShouhan(SHPData shpData, CheckInfo checkInfo, AppMediator appMediator) {
		// 小班レコードの取得
		// Get sub–field records
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			appMediator.showWarningDialog(MENU_NAME, shpData.getFileName()+"にはレコードがありません");
			return null;
		}

		DBFData dbfData = shpData.getDbfData();
		int indexMajorCode = dbfData.getColumnIndex(FIELD_NAME_SHOUHAN_MAJOR_CODE);
		if (indexMajorCode < 0) {
			ErrorLog.println("ForestAkitaPreMatchAction::createHashMapShouhan no FIELD_NAME_SHOUHAN_MAJOR_CODE");
			return null;
		}

		int indexMinorCode = dbfData.getColumnIndex(FIELD_NAME_SHOUHAN_MINOR_CODE);
		if (indexMinorCode < 0) {
			ErrorLog.println("ForestAkitaPreMatchAction::createHashMapShouhan no FIELD_NAME_SHOUHAN_MINOR_CODE");
			return null;
		}

		int indexChibanParent = dbfData.getColumnIndex(FIELD_NAME_SHOUHAN_CHIBAN_PARENT);
		if (indexChibanParent < 0) {
			ErrorLog.println("ForestAkitaPreMatchAction::createHashMapShouhan no FIELD_NAME_SHOUHAN_CHIBAN_PARENT");
			return null;
		}

		int indexChibanBranch = dbfData.getColumnIndex(FIELD_NAME_SHOUHAN_CHIBAN_BRANCH);
		if (indexChibanBranch < 0) {
			ErrorLog.println("ForestAkitaPreMatchAction::createHashMapShouhan no FIELD_NAME_SHOUHAN_CHIBAN_BRANCH");
			return null;
		}

		// 小班をHashMapに入れる
		// Put sub–field into HashMap
		LayeredMapInt lmi = new LayeredMapInt();
		int count = 0;
		for (int i = 0; i < shpRecordArray.length; i++) {
			// Sub-fields with an empty parent number are reported and left out of the map, so they
			// can match only through overlap.
			if (shpRecordArray[i].hasAttributeValue(indexChibanParent) == false) {
				count++;
				String info = shpData.getFileName() +
				       "の地番親番が空白" +
				       SHPApplicationUtil.getInfoString(shpRecordArray[i], false);
				checkInfo.addInfo(count, info, shpRecordArray[i].getFirstAliveElem(), shpRecordArray[i].getInsidePoint());
				continue;
			}

			// 大字コード、小字コード、地番キーを取得
			// Get major field code, minor field code and chiban key
			int majorCode   = shpRecordArray[i].getAttributeInt(indexMajorCode);
			int minorCode   = shpRecordArray[i].getAttributeInt(indexMinorCode);
			int chibanParent = shpRecordArray[i].getAttributeInt(indexChibanParent);
			int chibanBranch = shpRecordArray[i].getAttributeInt(indexChibanBranch);

			// Several sub-fields can share one major/minor/parent/branch key. They are kept
			// together in one list, and process3Match chooses among them.
			ArrayList list = (ArrayList) lmi.get(majorCode, minorCode, chibanParent, chibanBranch);
			if (list == null) {
				// HashMap内に該当リストがない場合は新たに作成
				// If there is no list corresponding to HashMap, create a new list
				list = new ArrayList(10);
				lmi.put(majorCode, minorCode, chibanParent, chibanBranch, list);
			}
			list.add(shpRecordArray[i]);
		}

		return lmi;
	}

	/**
	 * 大字・小字の名称とコードの対応表CSVを読み込む
	 * Read csv file mapping major field and minor field names to codes
	 * @param  cityCode         市町村コード City code
	 * @return                  大字・小字コードの配列 Array of major field and minor field codes
	 */
	// read file containing mapping of major field name, code of major field and minor field name, code of minor field from csv
	private DataSetCode[] readNameCodeCsv(int cityCode) {
		LandReport landReport = appMediator.getLandReport();

		// 大字・小字対応付けCSVファイル
		// csv file related with major field name and minor field name
		String strFileNameCsv = forestAkitaPreMatchDialog.getNameCode();

		File file = new File(strFileNameCsv);
		if (file.exists() == false) {
			landReport.report(Reportable.WARNING, strFileNameCsv+"がありません");
			return null;
		}
		CSVData csvData = new CSVData();
		boolean bRet = csvData.readCsvFile(file.getAbsolutePath(), file.getName(),  landReport);
		if (bRet == false) {
			return null;
		}

		int rowCount = csvData.getRowCount();
		ArrayList list = new ArrayList(rowCount);
		// Row 0 is skipped as a header. A row needs at least 7 columns because the names are read
		// from columns 5 and 6; columns 3 and 4 are not read.
		for (int i = 1; i < rowCount; i++) {
			// 列数チェック
			// Column number check
			if (csvData.getColumnCount(i) < 7) {
				continue;
			}
			//0,所在地コード
			//1,所在地大字コード
			//2,所在地小字コード
			//5,所在地大字名
			//6,所在地小字名
			String strCityCode = csvData.getString(i, 0);

			// 所在地コードの空白とのチェック
			// Blank check with the location code
			if (strCityCode == null || strCityCode.length() == 0) {
				continue;
			}
			// 数字かどうかのチェック
			// Number check
			boolean blnInteger = StringUtil.isIntegerNumber(strCityCode);
			if (blnInteger == false) {
				continue;
			}
			// 市コードのチェック
			// City code check
			int iCityCode = StringUtil.parseInt(strCityCode);
			if (iCityCode != cityCode) {
				continue;
			}

			String strMajorCode = csvData.getString(i, 1);
			String strMinorCode = csvData.getString(i, 2);
			String majorName  = csvData.getString(i, 5);  //大字名称
			String minorName  = csvData.getString(i, 6);  //小字名称
			if (strMajorCode == null || strMajorCode.length() == 0 ||
				strMinorCode == null || strMinorCode.length() == 0 ||
				majorName  == null || majorName.length()  == 0 ||
				minorName  == null || minorName.length()  == 0) {
				continue;
			}

			if (StringUtil.isIntegerNumber(strMajorCode) == false) {
				continue;
			}
			if (StringUtil.isIntegerNumber(strMinorCode) == false) {
				continue;
			}

			DataSetCode code = new DataSetCode(StringUtil.parseInt(strMajorCode),
					                           StringUtil.parseInt(strMinorCode),
					                           majorName,
					                           minorName);
			list.add(code);
		}

		// If no row matches this city, there is nothing to match against, and process2 returns
		// before any cadastre field is touched.
		if (list.isEmpty() == true) {
			landReport.report(Reportable.WARNING, strFileNameCsv+"に有効なデータがありません");
			return null;
		}

		Object[] oArray = list.toArray();

		DataSetCode[] arrayCode = new DataSetCode[oArray.length];
		// Copying into a typed array works because the list holds only DataSetCode objects.
		System.arraycopy(oArray, 0, arrayCode, 0, oArray.length);
		landReport.report(Reportable.REPORT, strFileNameCsv+"をリードしました");
		landReport.report(Reportable.REPORT, "市町村コード="+cityCode+"のデータ行数="+arrayCode.length);

		landReport.report(Reportable.REPORT, "大字名,大字コード,小字名,小字コード");
		for (int i = 0; i < arrayCode.length; i++) {
			landReport.report(Reportable.REPORT, new String(arrayCode[i].majorName + "," + arrayCode[i].majorCode + "," +
			                                arrayCode[i].minorName + "," + arrayCode[i].minorCode));
		}
		return arrayCode;
	}

	/**
	 * 重複判定のためのRectCheckerの作成
	 * Create RectChecker for duplicate judgment
	 * @param  shpData         SHPデータ Shapefile data
	 * @return                 重複判定のためのRectChecker RectChecker for duplicate judgment
	 */
	// create RectChecker for duplicate judgment
	static RectChecker createRectChecker(SHPData shpData, AppMediator appMediator) {
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			appMediator.showWarningDialog(MENU_NAME,shpData.getFileName()+"にレコードがありません");
			return null;
		}

		Rect2d rectItem = (Rect2d) shpData.getFileRect().clone();

		// チェック領域の設定
		// Settings of check region
		final int PER_Z = RECTANGLE_PER_TILE;
		RectChecker rectChecker = new RectChecker(rectItem, shpRecordArray.length, PER_Z);

		// チェッカーに登録
		// Register to checker
		for (int index = 0; index < shpRecordArray.length; index++) {

			// 既にチェックされているのを除く
			// Except those already checked
			if (shpRecordArray[index].getTemporary() != null) {
				continue;
			}
			Rect2d rectBnd = shpRecordArray[index].getBoundingBox();

			rectChecker.addRect(rectBnd.minX, rectBnd.minY, rectBnd.maxX, rectBnd.maxY, shpRecordArray[index]);
		}
		return rectChecker;
	}

	/**
	 * セット色を設定
	 * Set color
	 * @param  shpRecord      SHPレコード Shapefile record
	 * @param  strColor       セットする色 Color to set
	 */
	// set color
	private void setColor(SHPRecord shpRecord, String strColor) {

		// An unknown color name is logged and leaves the drawing color unchanged, while the caller
		// still writes the name to COLOR.
		Color color =  FileColor.decideColor(strColor);
		if (color != null) {
			shpRecord.setColorDraw(color);

		} else {
			ErrorLog.println("ForestAkitaPreMatchAction::setColor ["+strColor+"]");
		}
	}

	/**
	 * コードセットを分解する
	 * Decompose codeset
	 * @param  strCode         コード文字列 Code string
	 * @return                 コード配列 Code array
	 */
	// decompose codeset
	static int[] decodeCodeSet(String strCode) {
		// Null or empty input gives null. Otherwise there is one int per hyphen-separated token:
		// three or seven for codes written by process3Match.
		if (strCode == null || strCode.length() == 0) {
			return null;
		}
		// An empty part between two hyphens is the minus sign of the following value.
		String[] part = strCode.split("-", -1);
		int[] code = new int[part.length];
		int index = 0;
		String sign = "";
		for (int i = 0; i < part.length; i++) {
			if (part[i].length() == 0) {
				sign = "-";
				continue;
			}
			code[index++] = StringUtil.parseInt(sign + part[i]);
			sign = "";
		}
		return Arrays.copyOf(code, index);
	}

	/**
	 * データレコード
	 * Data record
	 */
	// data record
	private class DataSetRecord implements Comparable {
		SHPRecord shpRecordChiseki;  // 地籍レコード Cadastre record
		Point3d   point3dChiseki;    // 地籍の代表点 Representative point of cadastre
		Polyline3d polyline3d;       // 地籍と小班の代表点を結んだ線 Line connecting representative points of cadastre and sub–field
		double    percent;           // 面積差率 area difference ratio
		double    length;            // 距離 distance

		DataSetRecord(SHPRecord shpRecordChiseki, Point3d point3d, double percent) {
			this.shpRecordChiseki = shpRecordChiseki;
			this.percent    = percent;

			// This is the cadastre's own inside point; point3d is the linked sub-field's point.
			this.point3dChiseki = shpRecordChiseki.getInsidePoint();

			// 地籍と小班の距離を算出
			// Calculate distance between cadastre and sub–field
			double dx = point3d.x - this.point3dChiseki.x;
			double dy = point3d.y - this.point3dChiseki.y;

			// This is the planar distance between the two inside points in map units. dx 30 and dy
			// 40 give 50, logged as 50m.
			this.length = Math.sqrt(dx*dx + dy*dy);
			this.polyline3d = new Polyline3d(2);
			this.polyline3d.add(this.point3dChiseki.x, this.point3dChiseki.y, this.point3dChiseki.z);
			this.polyline3d.add(point3d.x, point3d.y, point3d.z);
		}

		// 距離の降順
		// Descending order of distance
		public int compareTo(Object obj) {
			// Sorts by distance in descending order, so the farthest cadastre/sub-field pair is
			// numbered 1 in the confirm list. Equal lengths, or a NaN length, compare as 0.
			DataSetRecord other = (DataSetRecord) obj;
			if (length > other.length) {
				return -1;
			} else if (length < other.length) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * 大字・小字コードデータ
	 * Major field, minor field code data
	 */
	// major field, minor field code data
	private class DataSetCode {
		int majorCode;   // 大字コード major field code
		int minorCode;   // 小字コード minor field code

		String majorName;  // 大字名 major field name
		String minorName;  // 小字名 minor field name

		DataSetCode(int majorCode, int minorCode, String majorName, String minorName) {
			this.majorCode = majorCode;
			this.minorCode = minorCode;

			this.majorName = majorName;
			this.minorName = minorName;
		}
	}
}
