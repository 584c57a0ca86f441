/*
 * Lists parcels of an old forest shapefile whose 林班/小班 pair no longer appears among the 旧林班/旧小班番号
 * values of a new shapefile. actionPerformed requires at least two shape datasets, lets the dialog
 * pick the old and new ones, and starts a worker thread that runs process0, process1 and process2
 * in turn. process2 first builds a lookup map and a rectangle index from the new data. It then
 * collects one sorted DataSet per vanished parcel, with the new parcels its polygon intersects,
 * writes them to a CSV file and optionally adds them to the check list. Progress goes through the
 * inherited measure fields, and measureProcessDone is set when the worker ends.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 消えた旧小班リストアップ。
 */
public class ForestListupDeletedAction extends MeasurableAction {

	private static final String MENU_NAME = "消えた旧小班リストアップ";

	/**
	 * Passed to the RectChecker constructor for the new-parcel index, together with the record
	 * count and the file rectangle.
	 */
	private static final int RECTANGLE_PER_TILE= 30;

	private static final String NAME_RINPAN = "林班";

	private static final String NAME_SHOUHAN = "小班";

	private static final String NAME_EDABAN = "枝番";

	private static final String NAME_KYU_RINPAN = "旧林班";

	/**
	 * Both 旧 field names are read from the new shapefile and matched against 林班 and 小班 of the old
	 * one.
	 */
	private static final String NAME_KYU_SHOUHAN = "旧小班番号";

	/**
	 * 中枢クラス
	 */
	private AppMediator appMediator;

	/**
	 * 消えた旧小班リストアップダイアログ。
	 */
	private ForestListupDeletedDialog forestListupDeletedDialog;

	/**
	 * コンストラクタ。
	 * @param appMediator 中枢クラス。
	 */
	public ForestListupDeletedAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * この動作が実行する処理です。
	 * @param e アクションイベント。
	 */
	public void actionPerformed(ActionEvent e) {

		// Called before any of the checks below, so it runs even when the action stops early with
		// a warning.
		super.measureInitialize();

		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		
		// The old and new datasets are both chosen from this array, so fewer than two datasets
		// cannot yield a pair.
		if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "旧小班と新小班のシェープファイルが必要です");
			return;
		}

	    String[] fileNames = new String[shpDataArray.length];
	    for (int i = 0; i < shpDataArray.length; i++) {
	    	fileNames[i] = shpDataArray[i].getFileName();
	    }

		LandFrame landFrame  = appMediator.getLandFrame();

		// The dialog is built and centered only once and then reused. Each run re-initializes it
		// with the current file names, so its selected indexes map directly onto shpDataArray.
		if (forestListupDeletedDialog == null) {
			
			forestListupDeletedDialog = new ForestListupDeletedDialog(MENU_NAME, appMediator);
			forestListupDeletedDialog.initialize(fileNames);
			forestListupDeletedDialog.pack();
			forestListupDeletedDialog.setLocationToCenter(landFrame);
		} else
			forestListupDeletedDialog.initialize(fileNames);

		forestListupDeletedDialog.show();
		// Cancelling leaves everything unchanged, because the dialog indexes below are read only
		// after OK.
		if (!forestListupDeletedDialog.isOK())
			return;
		
		final SHPData shpDataOld = shpDataArray[forestListupDeletedDialog.getIndexOld()];
		final SHPData shpDataNew = shpDataArray[forestListupDeletedDialog.getIndexNew()];

		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();			// 画面をレポートに切り替え
		// The work runs on a separate thread, so the report panel and the monitor can update while
		// it proceeds.
		spawn(shpDataOld, shpDataNew);
	}

	/**
	 * スレッドを起動します。
	 * @param shpDataOld シェープデータ(旧)。
	 * @param shpDataNew シェープデータ(新)。
	 */
	private void spawn(final SHPData shpDataOld, final SHPData shpDataNew) {

	    Runnable runnable = new Runnable() {
		    public void run() { process0(shpDataOld, shpDataNew); }
		};
		new Thread(runnable).start();
	}

	/**
	 * 処理。
	 */
	private void process0(final SHPData shpDataOld, final SHPData shpDataNew) {

		LandFrame landFrame  = appMediator.getLandFrame(); 
	    Cursor cursor = landFrame.getCursor();
	    // The previous cursor is kept so that the finally block can restore it, whether processing
	    // finishes or runs out of memory.
	    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    try {
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());
			process1(shpDataOld, shpDataNew);

		} catch (OutOfMemoryError exception) {
			// Requests a collection before reporting, so the warning and the dialog have memory to
			// work with. Only OutOfMemoryError is caught here; other errors leave the thread after
			// the finally block runs.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally, so the end flag is raised even after an out-of-memory failure.
			measureProcessDone = true;			// 終了の印。
		}
	}

	/**
	 * 処理その１。
	 */
	private void process1(final SHPData shpDataOld, final SHPData shpDataNew) {

		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfo = new CheckInfo(10000);
		process2(shpDataOld, shpDataNew, checkInfo);

		appMediator.draw2D();		// 再度2D描画。
		appMediator.updateDraw();	// 3D描画を予約します。

		performance.report(landReport);	        // 処理時間と、メモリを報告

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// チェック情報の設定。
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		// チェック情報があるなら、座標リストを開きます。
		if (checkInfo.size() > 0)
			appMediator.popCoordListPanelChecked();
		// 画面右のレポートウィンドウを最終行が見えるようにします。
		appMediator.showReportLastRow();
	}

	/**
	 * 処理その２。
	 */
	private void process2(SHPData shpDataOld, SHPData shpDataNew, CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		SHPRecord[] shpRecordsAlive = shpDataOld.getRecordArrayAlive();		// 旧小班データ。
		if (shpRecordsAlive == null) {
			appMediator.showWarningDialog(MENU_NAME, "旧小班のポリゴンがありません");
			return;
		}

		DBFData dbfData = shpDataOld.getDbfData();
		if (!dbfData.hasFieldName(NAME_RINPAN)) {
			appMediator.showWarningDialog(MENU_NAME, "旧小班シェープファイルに属性[" + NAME_RINPAN + "]がありません");
			return;
		}
		if (!dbfData.hasFieldName(NAME_SHOUHAN)) {
			appMediator.showWarningDialog(MENU_NAME, "旧小班シェープファイルに属性[" + NAME_SHOUHAN + "]がありません");
			return;
		}

		int columnIndexRinpan = dbfData.getColumnIndex(NAME_RINPAN);
		int columnIndexShouhan = dbfData.getColumnIndex(NAME_SHOUHAN);

		// Returns null with a warning when the new data has no records or lacks a 旧 field. It
		// returns null silently when the map comes out empty. Because this check runs first,
		// createRectChecker always receives a non-null record array.
		HashMap rinpanShouhanMap = createHashMap(shpDataNew);		// 新小班の林班と小班の配列。
		if (rinpanShouhanMap == null)
			return;
		// Indexes every new record by its bounding box, so each vanished old parcel is tested only
		// against nearby new polygons.
		RectChecker rectChecker = createRectChecker(shpDataNew);	// 新小班のチェッカーを作成。
		
		int countAlive = 0;			// 残った旧小班数。
		int countDeleted = 0;		// 消えた旧小班数。

		ArrayList dataSets = new ArrayList(shpRecordsAlive.length);

		// レコード単位でループします。
		this.measureString0 = "旧小班のチェック";
		measureCountAll = shpRecordsAlive.length;
		// Each old record is classified by its 林班 and 小班 alone; 枝番 plays no part in deciding
		// whether it vanished.
		for (int i = 0; i < shpRecordsAlive.length; i++) {

			measureCountCurrent = i;

			int rinpan  = shpRecordsAlive[i].getAttributeInt(columnIndexRinpan);	// 旧林班を取得。
			int shouhan = shpRecordsAlive[i].getAttributeInt(columnIndexShouhan);	// 旧小班を取得。

			// Example: if the new data holds 旧林班=12 with 旧小班番号 3 and 5, then an old record with 林班
			// 12 and 小班 5 counts as alive. An old record with 林班 12 and 小班 4, or with 林班 13,
			// counts as deleted.
			if (isSameRinpanShouhan(rinpan, shouhan, rinpanShouhanMap))				// 旧小班は、健在か？
				countAlive += 1;
			else  {																	// 消えているなら。
				countDeleted += 1;
				// May be null when no new polygon intersects the old one. DataSet keeps the null,
				// and saveCsvFile then writes no overlap columns for that row.
				ArrayList arrayListStr = getOverlapRinpanShouhan(shpRecordsAlive[i], rectChecker);
				dataSets.add(new DataSet(shpRecordsAlive[i], rinpan, shouhan, arrayListStr));	// リストに登録。
			}
		}

		landReport.report(Reportable.REPORT, "消えていない旧小班の数=" + countAlive);
		landReport.report(Reportable.REPORT, "消えた旧小班の数=" + countDeleted);

		// With nothing deleted, no CSV is written and the check info stays empty.
		if (countDeleted == 0)
			return;

		// 旧小班リストを取得。
		Object[] objects = dataSets.toArray();
		DataSet[] datasetArray = new DataSet[objects.length];		// 消えた旧小班のレコード配列。
		System.arraycopy(objects, 0, datasetArray, 0, objects.length);
		// Orders by 林班, then 小班, then 枝番 through DataSet.compareTo, so CSV rows and check-list
		// numbers follow the same order.
		Arrays.sort(datasetArray);			// ソート

		saveCsvFile(datasetArray);			// csvファイルを出力。

		// The CSV has already been written at this point; the check list is an extra output
		// switched on in the dialog.
		if (forestListupDeletedDialog.isCheckList()) {		// 画面リストに表示なら、

			// 旧小班リストをチェック情報へ。
			this.measureString0 = "チェックリストへリストアップ";
			measureCountAll = datasetArray.length;
			for (int i = 0; i < datasetArray.length; i++) {

				measureCountCurrent = i;
				SHPPolyline shpPolylineOuter = datasetArray[i].shpRecordOld.getOuterPolygonMax(false);	// 旧小班ポリゴンの外郭ポリライン取得。
				Point3d pointCentroid = datasetArray[i].shpRecordOld.getInsidePoint();					// ポリゴンの領域内の１点のポイントを取得。
				// Numbers start at 1 and follow the sorted order, so entry n matches the nth data
				// row of the CSV.
				checkInfo.addInfo(i + 1, "消えた旧小班 " + "林班=" + datasetArray[i].rinpan + " 小班=" + datasetArray[i].shouhan + " 枝番=" + datasetArray[i].edaban,
					shpPolylineOuter, pointCentroid);
			}
		}
	}

	/**
	 * 新小班の重なる林班小班を文字列配列にして返します。
	 * @param shpRecordOld 古いポリゴンのレコード。
	 * @param rectChecker 新小班の矩形領域のチェッカー。
	 * @return 林班小班文字列。
	 */
	private ArrayList getOverlapRinpanShouhan(SHPRecord shpRecordOld, RectChecker rectChecker) {

		Rect2d rectOld = shpRecordOld.getBoundingBox();

		// 旧小班が重なる新小班を絞込みます。
		final int LIST_SIZE = 100;			// リストの初期容量。
		ArrayList arrayListTarget = new ArrayList(LIST_SIZE);		// 対象データを入れるリスト。
		// Candidates are found by bounding-box overlap only. The checker fills arrayListTarget,
		// and countArea is the number of candidates it added.
		int countArea = rectChecker.getRectByRectangle(rectOld.minX, rectOld.minY, rectOld.maxX, rectOld.maxY, arrayListTarget);
		if (countArea == 0)
			return null;

		// 旧小班ポリゴンの外郭ラインを作成。
		PolygonOutside[] outsideOld = shpRecordOld.createPolygonOutside();
		ArrayList arrayListName = new ArrayList(countArea);			// 重なる新小班の名前

		// 絞込みした新小班を対象にループ。
		for (int i = 0; i < countArea; i++) {

			Rect2s rect2s = (Rect2s)arrayListTarget.get(i);
			SHPRecord shpRecordTarget = (SHPRecord)rect2s.getSource();		// 絞込みした、新小班の１つポリゴン。

			// 旧小班ポリゴンの各外郭との交点を取得。
			PolygonOutside[] outsideTarget = shpRecordTarget.createPolygonOutside();	// 新小班ポリゴンの外郭ライン
			// This is the actual overlap test. A candidate counts only when the two polygon
			// outlines produce at least one intersection polyline, so boxes that overlap while the
			// polygons do not are dropped.
			Polyline3d[] polylineInner = PolygonAreaUtil.getIntersection(outsideOld, outsideTarget);

			if (polylineInner == null || polylineInner.length == 0)
				continue;
			
			// Each entry starts with a comma, as in ",12,5,1". Printing the entries right after
			// the 字 column therefore adds three CSV columns per overlapping new parcel.
			arrayListName.add("," + shpRecordTarget.getAttributeInt(NAME_RINPAN) +  "," + shpRecordTarget.getAttributeInt(NAME_SHOUHAN) + "," + shpRecordTarget.getAttributeInt(NAME_EDABAN));
		}

		// Returns null rather than an empty list, so callers need only a null test.
		if (arrayListName.size() == 0)
			return null;
		return arrayListName;
	}

	/**
	 * 新旧小班で同じ林班、小班が存在するかチェック。
	 * @param rinpan 林班。
	 * @param shouhan 小班。
	 * @param rinpanShouhanMap 新小班の林班小班リスト。
	 * @return true=同じ小班が存在、false=同じ小班なし。
	 */
	private boolean isSameRinpanShouhan(int rinpan, int shouhan, HashMap rinpanShouhanMap) {

		// A 林班 missing from the map means none of its 小班 survive. Otherwise the HashSet lookup
		// decides.
		HashSet hashSet = (HashSet)rinpanShouhanMap.get(new Integer(rinpan));
		if (hashSet == null)
			return false;
		if (hashSet.contains(new Integer(shouhan)))
			return true;
		else
			return false;
	}

	/**
	 * 林班をキー、小班を値とした１対多のハッシュマップを作成します。
	 * @param shpDataNew 対象となる、シェープデータ。
	 * @return 作成されたハッシュマップ。
	 */
	private HashMap createHashMap(SHPData shpDataNew) {

		appMediator.getLandReport();

		SHPRecord[] shpRecordsAlive = shpDataNew.getRecordArrayAlive();		// 新小班データ。
		if (shpRecordsAlive == null) {
			appMediator.showWarningDialog(MENU_NAME, "新小班のポリゴンがありません");
			return null;
		}

		DBFData dbfData = shpDataNew.getDbfData();
		if (!dbfData.hasFieldName(NAME_KYU_RINPAN)) {
			appMediator.showWarningDialog(MENU_NAME, "新小班シェープファイルに属性[" + NAME_KYU_RINPAN + "]がありません");
			return null;
		}
		if (!dbfData.hasFieldName(NAME_KYU_SHOUHAN)) {
			appMediator.showWarningDialog(MENU_NAME, "新小班シェープファイルに属性[" + NAME_KYU_SHOUHAN + "]がありません");
			return null;
		}

		int columnIndexKyuRinpan = dbfData.getColumnIndex(NAME_KYU_RINPAN);			// 旧林班
		int columnIndexKyuShouhan = dbfData.getColumnIndex(NAME_KYU_SHOUHAN);		// 旧小班

		// Keys are boxed 林班 values and values are HashSets of 小班. New records that share a 旧林班 and
		// 旧小班番号 therefore collapse into a single entry.
		HashMap rinpanShouhanMap = new HashMap(100);		// 林班がキーで、小班リストが値。
		this.measureString0 = "新小班の検索テーブル作成";
		measureCountAll = shpRecordsAlive.length;
		// レコード単位でループ。
		for (int i = 0; i < shpRecordsAlive.length; i++) {

			measureCountCurrent = i;

			// 新小班の旧林班、旧小班番号を取得。
			int newRinpan  = shpRecordsAlive[i].getAttributeInt(columnIndexKyuRinpan);	
			int newShouhan = shpRecordsAlive[i].getAttributeInt(columnIndexKyuShouhan);	

			Integer keyRinpan = new Integer(newRinpan);

			// 指定の林班が無いなら、作成。
			HashSet hashSet = (HashSet)rinpanShouhanMap.get(keyRinpan);
			if (hashSet == null) {
				hashSet = new HashSet(1000);
				rinpanShouhanMap.put(keyRinpan, hashSet);
			}
			// リストに小班を加える。
			hashSet.add(new Integer(newShouhan));
		}

		// Happens when the new record array is empty. process2 then stops without a warning and
		// without reporting counts.
		if (rinpanShouhanMap.isEmpty())
			return null;

		return rinpanShouhanMap;
	}

	/**
	 * 新小班のRectCheckerを作成します。
	 * @param shpDataNew 新小班のシェープデータ。
	 * @return RectCheckerクラス。
	 */
	private RectChecker createRectChecker(SHPData shpDataNew) {

		SHPRecord[] shpRecordsAlive = shpDataNew.getRecordArrayAlive();
		if (shpRecordsAlive == null) {
			appMediator.showWarningDialog(MENU_NAME, shpDataNew.getFileName() +"にレコードがありません");
			return null;
		}

		Rect2d rect2dTarget = (Rect2d)shpDataNew.getFileRect().clone();		// 対象ファイルの外郭矩形
		RectChecker rectChecker = new RectChecker(rect2dTarget, shpRecordsAlive.length, RECTANGLE_PER_TILE);

		// レコード単位でループします。
		for (int i = 0; i < shpRecordsAlive.length; i++) {

			Rect2d rect2d = shpRecordsAlive[i].getBoundingBox();
			// Each record is stored as the source of its rectangle, which getOverlapRinpanShouhan
			// reads back through Rect2s.getSource.
			rectChecker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, shpRecordsAlive[i]);
		}

		return rectChecker;
	}

	/**
	 * 旧小班リストをCSVファイルで保存します。
	 * @param datasetArray 旧小班リスト。
	 */
	private void saveCsvFile(DataSet[] datasetArray) {

		LandReport landReport = appMediator.getLandReport();

		// Only the city code from the dialog is supplied. ForestCode is used here only to turn
		// each record's 市町村 value into a name.
		ForestCode forestCode = new ForestCode(null, forestListupDeletedDialog.getCityCode(), null, null, null, null, null, null, null, null, null, landReport);
		// Adds the "csv" extension to the name from the dialog. FileOutputStream then truncates
		// any existing file of that name.
		String strFileName = StringUtil.appendExtension(forestListupDeletedDialog.getSaveCsv(), "csv", true);

		try {
			FileOutputStream fos = new FileOutputStream(strFileName);		// FileOutputStreamの作成
			BufferedOutputStream bos = new BufferedOutputStream(fos);		// BufferedOutputStreamの作成
			PrintStream ps = new PrintStream(bos);		// PrintStreamの作成

			// 見出しの出力。
			ps.println("市町村コード,市町村名,旧林班,旧小班,旧枝番,大字,字,新小班の林班,新小班の小班,新小班の枝番,以下新小班の林班・小班・枝番の繰り返し");

			// レコード単位でループ。
			for (int i = 0; i < datasetArray.length; i++) {

				SHPRecord shpRecordOld = datasetArray[i].shpRecordOld;
				int cityCode = shpRecordOld.getAttributeInt("市町村");
				String city = forestCode.getCityPrefString(cityCode);				// 市町村名を取得。

				ps.print(cityCode + ",");
				// A city code with no known name leaves the column empty instead of printing
				// "null".
				ps.print((city != null ? city : "") + ",");
				ps.print(datasetArray[i].rinpan + ",");
				ps.print(datasetArray[i].shouhan + ",");
				ps.print(datasetArray[i].edaban + ",");
				ps.print(shpRecordOld.getAttributeString("大字") + ",");
				ps.print(shpRecordOld.getAttributeString("字"));

				// 重なる新小班をCSVに出力。
				if (datasetArray[i].arrayListStr != null) {
					Object[] objects = datasetArray[i].arrayListStr.toArray();
					// The entries are sorted as strings, compared character by character, so
					// ",12,5,1" comes before ",3,1,1".
					Arrays.sort(objects);			// ソート
					for (int j = 0; j < objects.length; j++)
						ps.print(objects[j]);
				}

				ps.println();

			}

			// Closing flushes the buffered output. If the file cannot be opened, the catch reports
			// a warning and the success message is skipped.
			ps.close();
			landReport.report(Reportable.REPORT, strFileName + "を保存しました");

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, strFileName + "を開くことができません");
		}
	}

	/**
	 * 消えた旧小班の情報。
	 */
	private class DataSet implements Comparable {

		int rinpan;		// 旧林班。
		int shouhan;	// 旧小班番号。
		int edaban;		// 旧枝番。
		SHPRecord shpRecordOld;
		ArrayList arrayListStr;

		DataSet(SHPRecord shpRecordOld, int rinpan, int shouhan, ArrayList arrayListStr) {
			this.rinpan = rinpan;
			this.shouhan = shouhan;
			// 枝番 is read from the old record here rather than passed in, so a deleted parcel's
			// branch number comes from the old shapefile.
			this.edaban = shpRecordOld.getAttributeInt(NAME_EDABAN);
			this.shpRecordOld = shpRecordOld;
			this.arrayListStr = arrayListStr;
		}

		/**
		 * 比較。
		 * @param obj 比較対象。
		 * @return -1,0,+1
		 */
		public int compareTo(Object obj) {

			// Comparing with anything other than a DataSet throws ClassCastException. Equal 林班, 小班
			// and 枝番 compare as 0, and Arrays.sort on objects is stable, so such records keep
			// their collection order.
			DataSet dataSet = (DataSet)obj;

			if (this.rinpan < dataSet.rinpan)
				return -1;
			else if (this.rinpan > dataSet.rinpan)
				return 1;

			if (this.shouhan < dataSet.shouhan)
				return -1;
			else if (this.shouhan > dataSet.shouhan)
				return 1;

			if (this.edaban < dataSet.edaban)
				return -1;
			else if (this.edaban > dataSet.edaban)
				return 1;

			return 0;
		}
	}
}
