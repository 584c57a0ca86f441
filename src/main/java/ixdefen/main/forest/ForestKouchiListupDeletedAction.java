/*
 * Lists old forest-operation polygons that no longer appear in a newer shapefile, writes them to a
 * CSV file and can also add them to the check list. The menu handler validates the loaded shape
 * data, reuses one dialog to pick the old and new datasets, and then starts a worker thread. On
 * that thread, process0 handles the wait cursor and memory errors, process1 handles reporting and
 * redraw, and process2 does the matching. Each new record is stored in a three-level integer map
 * under its old-unit attributes, so an old record whose own rinpan, shouhan and segyou numbers
 * find no entry counts as deleted. For each deleted record, a bounding-box index over the new
 * records narrows the candidates before a polygon intersection names the new units it overlaps.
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
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 新施業で消えた旧施業をリストアップするアクション。
 */
public class ForestKouchiListupDeletedAction extends MeasurableAction
{
	/**
	 * メニューフィールド。
	 */
	static private final String MENU_NAME = "消えた旧施業リストアップ";

	/**
	 * 矩形checkのタイルあたりの矩形数。
	 */
	static private final int RECTANGLE_PER_TILE = 30;

	/**
	 * シェープファイル属性フィールド(市町村番号)。
	 */
	static private final String NAME_CITY = "市町村番号";

	/**
	 * シェープファイル属性フィールド(林班番号)。
	 */
	static private final String NAME_RINPAN = "林班番号";

	/**
	 * シェープファイル属性フィールド(小班番号)。
	 */
	static private final String NAME_SHOUHAN = "小班番号";

	/**
	 * シェープファイル属性フィールド(施業本番)。
	 */
	static private final String NAME_SEGYOU = "施業本番";

	/**
	 * シェープファイル属性フィールド(施業枝番)。
	 */
	static private final String NAME_EDABAN = "施業枝番";

	/**
	 * シェープファイル属性フィールド(地籍大字)。
	 */
	static private final String NAME_MAJOR = "地籍_大字";

	/**
	 * シェープファイル属性フィールド(地籍字)。
	 */
	static private final String NAME_MINOR = "地籍_字";

	/**
	 * シェープファイル属性フィールド(旧林班)。
	 */
	static private final String NAME_KYU_RINPAN = "旧林班";

	/**
	 * シェープファイル属性フィールド(旧小班)。
	 */
	static private final String NAME_KYU_SHOUHAN = "旧小班";

	/**
	 * シェープファイル属性フィールド(旧施業)。
	 */
	static private final String NAME_KYU_SEGYOU = "旧施業";

	/**
	 * シェープファイル属性フィールド(旧施業枝番)。
	 */
	static private final String NAME_KYU_EDABAN = "旧施業枝番";

	/**
	 * アプリケーションのcontroller参照。
	 */
	private AppMediator	appMediator;

	/**
	 * ダイアログ参照。
	 */
	private ForestKouchiListupDeletedDialog forestKouchiListupDeletedDialog;

	/**
	 * コンストラクタ。
	 */
	public ForestKouchiListupDeletedAction(AppMediator appMediator)
	{
		// The visible label is the menu name plus an ellipsis; MENU_NAME alone serves as the title
		// of every warning dialog and report line.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニュー項目選択の処理。
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();

		SHPData[] shpDataArray = appMediator.getShpDataArray(false);					// すべてのシェープデータ

		if (shpDataArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// At least two shapefiles must be loaded, because the old and new data are both picked
		// from this one list.
		if (shpDataArray.length < 2)
		{
			appMediator.showWarningDialog(MENU_NAME, "旧小班と新小班のシェープファイルが必要です");
			return;
		}
		// File names are gathered in the same order as shpDataArray, so the indexes the dialog
		// returns map straight back into that array.
		String[] shpList = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; ++i)
		{
			shpList[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs reuse it and only
		// refresh its file list.
		if (forestKouchiListupDeletedDialog == null)
		{
			forestKouchiListupDeletedDialog = new ForestKouchiListupDeletedDialog(MENU_NAME, appMediator);
			forestKouchiListupDeletedDialog.initialize(shpList);
			forestKouchiListupDeletedDialog.pack();
			forestKouchiListupDeletedDialog.setLocationToCenter(landFrame);
		}
		else
		{
			forestKouchiListupDeletedDialog.initialize(shpList);
		}
		forestKouchiListupDeletedDialog.show();
		if (!forestKouchiListupDeletedDialog.isOK()) return;							// cancelか×で閉じた

		SHPData shpDataOld = shpDataArray[forestKouchiListupDeletedDialog.getIndexOld()];
		SHPData shpDataNew = shpDataArray[forestKouchiListupDeletedDialog.getIndexNew()];

		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// The heavy work goes to a separate thread, so this handler returns at once and the Swing
		// event thread stays free.
		spawn(shpDataOld, shpDataNew);
	}

	/**
	 * 重い処理をスレッドで起動。
	 */
	private void spawn(SHPData shpDataOld, SHPData shpDataNew)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				process0(shpDataOld, shpDataNew);
			}
		};
		new Thread(r).start();
	}

	/**
	 * 重い処理の起動。
	 */
	private void process0(SHPData shpDataOld, SHPData shpDataNew)
	{
		final LandFrame landFrame = appMediator.getLandFrame();
		final Cursor originalCursor = landFrame.getCursor();
		// The cursor is restored in finally, so it returns to the saved one whether process1 ends
		// normally, runs out of memory or throws anything else.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// The monitor is given this action; process2 updates measureString0, measureCountAll
			// and measureCountCurrent, which are fields inherited from MeasurableAction.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(shpDataOld, shpDataNew);
		}
		catch (OutOfMemoryError ooe)
		{
			// Only OutOfMemoryError is caught here: a collection is requested and the failure is
			// shown in the report and in a dialog; other throwables pass on after the finally
			// block.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" +  MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		finally
		{
			landFrame.setCursor(originalCursor);
			// Set in finally so the done flag is raised on every exit, including the memory-error
			// return.
			measureProcessDone = true;
		}
	}

	/**
	 * メイン処理。
	 */
	private void process1(SHPData shpDataOld, SHPData shpDataNew)
	{
		Performance performance = new Performance();									// 経過時間計測開始
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// process2 fills checkInfo only when the dialog's list option is on, but it is handed to
		// the mediator below even when empty.
		final CheckInfo checkInfo = new CheckInfo(10000);

		process2(shpDataOld, shpDataNew, checkInfo);

		appMediator.draw2D();
		appMediator.updateDraw();

		performance.report(landReport);													// 経過時間報告表示
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));	// メモリ情報報告表示
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// The second check list is cleared and this run's list is installed as the first; its
		// panel pops up only when at least one entry was added.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0)
		{
			appMediator.popCoordListPanelChecked1();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 主処理。
	 */
	private void process2(SHPData shpDataOld, SHPData shpDataNew, CheckInfo checkInfo)
	{
		LandReport landReport = appMediator.getLandReport();

		// Only alive records are taken; a null array means there are none, and the run stops with
		// a warning.
		SHPRecord[] shpRecordArray = shpDataOld.getRecordArrayAlive();					// 旧施業データ
		if (shpRecordArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "旧施業のポリゴンがありません");
			return;
		}

		DBFData dbfDataOld = shpDataOld.getDbfData();
		// All three key fields must exist in the old data's DBF; each missing one stops the run
		// with its own warning, checked in the order rinpan, shouhan, segyou.
		if (!dbfDataOld.hasFieldName(NAME_RINPAN))
		{
			appMediator.showWarningDialog(MENU_NAME, "旧施業シェープファイルに属性[" + NAME_RINPAN + "]がありません");
			return;
		}
		if (!dbfDataOld.hasFieldName(NAME_SHOUHAN))
		{
			appMediator.showWarningDialog(MENU_NAME, "旧施業シェープファイルに属性[" + NAME_SHOUHAN + "]がありません");
			return;
		}
		if (!dbfDataOld.hasFieldName(NAME_SEGYOU))
		{
			appMediator.showWarningDialog(MENU_NAME, "旧施業シェープファイルに属性[" + NAME_SEGYOU + "]がありません");
			return;
		}
		// Column indexes are looked up once and reused for every record in the loop below.
		int fieldRinpan = dbfDataOld.getColumnIndex(NAME_RINPAN);
		int fieldShouhan = dbfDataOld.getColumnIndex(NAME_SHOUHAN);
		int fieldSegyou = dbfDataOld.getColumnIndex(NAME_SEGYOU);

		// A null table means createLayeredMapInt has already shown its warning, so this method
		// just stops.
		LayeredMapInt layeredMapInt = createLayeredMapInt(shpDataNew);						// 新施業の検索テーブル
		if (layeredMapInt == null) return;

		RectChecker rectChecker = createRectChecker(shpDataNew);							// 矩形check用

		int aliveCount = 0;
		int deleteCount = 0;
		ArrayList arrayList = new ArrayList(shpRecordArray.length);
		measureString0 = "旧施業のチェック";
		measureCountAll = shpRecordArray.length;
		// A key found in the table means some new record still names this old one. For example,
		// old 12/3/1 is alive if any new record has 旧林班=12, 旧小班=3 and 旧施業=1. Edaban is not part of
		// the key.
		for (int i = 0; i < shpRecordArray.length; ++i)
		{
			measureCountCurrent = i;
			int rinpan = shpRecordArray[i].getAttributeInt(fieldRinpan);
			int shouhan = shpRecordArray[i].getAttributeInt(fieldShouhan);
			int segyou = shpRecordArray[i].getAttributeInt(fieldSegyou);
			Object shpRecordNew = layeredMapInt.get(rinpan, shouhan, segyou);
			if (shpRecordNew != null)
			{
				++aliveCount;	// 残っている
			}
			else
			{												// 消えている
				++deleteCount;
				// The overlap search runs only for deleted records; it returns null when no new
				// polygon intersects this one.
				ArrayList arrayListStr = getOverlapRinpanShouhan(shpRecordArray[i], rectChecker);
				arrayList.add(new DataSet(shpRecordArray[i], rinpan, shouhan, segyou, arrayListStr));
			}
		}
		landReport.report(Reportable.REPORT, "消えていない旧施業の数=" + aliveCount);
		landReport.report(Reportable.REPORT, "消えた旧施業の数=" + deleteCount);
		// With no deleted records, neither the CSV file nor the check list is written.
		if (deleteCount == 0) return;

		// The list is copied into a typed array so that Arrays.sort uses DataSet.compareTo, which
		// orders rows by rinpan, shouhan, segyou and edaban.
		Object[] objectArray = arrayList.toArray();
		DataSet[] dataSet = new DataSet[objectArray.length];
		System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);
		Arrays.sort(dataSet);
		saveCsvFile(dataSet);

		// Entries are numbered from 1 in sorted order, matching the CSV row order; each one uses
		// the largest outer ring of the old polygon and an interior point as its location.
		if (forestKouchiListupDeletedDialog.isCheckList())					// CheckInfoへリストアップ
		{
			measureString0 = "チェックリストへリストアップ";
			measureCountAll = dataSet.length;
			for (int i = 0; i < dataSet.length; ++i)
			{
				measureCountCurrent = i;
				SHPPolyline shpPolylineOld = dataSet[i].shpRecordOld.getOuterPolygonMax(false);	// 面積最大の外周ポリゴン
				Point3d p = dataSet[i].shpRecordOld.getInsidePoint();
				checkInfo.addInfo(i + 1, "消えた旧施業 林班=" + dataSet[i].rinpan + " 小班=" + dataSet[i].shouhan + " 施業=" + dataSet[i].segyou + " 枝番=" + dataSet[i].edaban, shpPolylineOld, p);
			}
		}
	}

	/**
	 * 指定シェープレコードと交差する新施業ポリゴンの林班・小班・施業・枝番のリストを返す。
	 */
	private ArrayList getOverlapRinpanShouhan(SHPRecord shpRecord, RectChecker rectChecker)
	{
		// The old record's bounding box queries the index for new records whose boxes overlap it;
		// size counts the candidates placed in arrayList.
		Rect2d r = shpRecord.getBoundingBox();
		ArrayList arrayList = new ArrayList(100);
		int size = rectChecker.getRectByRectangle(r.minX, r.minY, r.maxX, r.maxY, arrayList);
		// No candidate boxes means no overlap, and this is returned as null rather than as an
		// empty list.
		if (size == 0) return null;

		// The old polygon's outside form is built once and reused against each candidate.
		PolygonOutside polyOut1[] = shpRecord.createPolygonOutside();
		ArrayList	lines = new ArrayList(size);
		for (int i = 0; i < size; ++i)
		{
			Rect2s rect2s = (Rect2s)arrayList.get(i);
			SHPRecord shpRecordHit = (SHPRecord)rect2s.getSource();						// 新施業のシェープレコード
			PolygonOutside polyOut2[] = shpRecordHit.createPolygonOutside();
			// A box hit is only a candidate; the new record is kept only when the polygon
			// intersection yields at least one polyline.
			Polyline3d polyline3d[] = PolygonAreaUtil.getIntersection(polyOut1, polyOut2);
			if ((polyline3d != null) && (polyline3d.length != 0))
			{
				// Each hit becomes a string starting with a comma, e.g. ",15,2,1,0" for rinpan 15,
				// shouhan 2, segyou 1, edaban 0, so saveCsvFile can print it straight after the
				// last fixed column.
				lines.add("," + shpRecordHit.getAttributeInt(NAME_RINPAN)
						+ "," + shpRecordHit.getAttributeInt(NAME_SHOUHAN)
						+ "," + shpRecordHit.getAttributeInt(NAME_SEGYOU)
						+ "," + shpRecordHit.getAttributeInt(NAME_EDABAN)) ;
			}
		}
		// When every candidate fails the intersection, null is returned, the same as when there
		// are no candidates.
		if (lines.size() == 0) return null;
		return lines;
	}

	/**
	 * Holds one deleted old record with its key numbers and overlap strings. The natural order
	 * compares rinpan, then shouhan, segyou and edaban. For example, (3,5,1,0) sorts before
	 * (3,7,0,0) because shouhan 5 < 7.
	 */
	private class DataSet implements Comparable
	{
		SHPRecord shpRecordOld;
		ArrayList arrayListStr;
		int	rinpan;
		int	shouhan;
		int	segyou;
		int	edaban;

		DataSet(SHPRecord shpRecord, int rinpan, int shouhan, int segyou, ArrayList arrayListStr)
		{
			this.rinpan = rinpan;
			this.shouhan = shouhan;
			this.segyou = segyou;
			// Edaban is read from the old record by field name; it plays no part in matching, only
			// in sorting and output.
			this.edaban = shpRecord.getAttributeInt(NAME_EDABAN);
			this.shpRecordOld = shpRecord;
			this.arrayListStr = arrayListStr;
		}

		public int compareTo(Object object)												// Comparable
		{
			DataSet otherDataSet = (DataSet)object;
			if (this.rinpan < otherDataSet.rinpan) return -1;
			if (this.rinpan > otherDataSet.rinpan) return 1;
			if (this.shouhan < otherDataSet.shouhan) return -1;
			if (this.shouhan > otherDataSet.shouhan) return 1;
			if (this.segyou < otherDataSet.segyou) return -1;
			if (this.segyou > otherDataSet.segyou) return 1;
			if (this.edaban < otherDataSet.edaban) return -1;
			if (this.edaban > otherDataSet.edaban) return 1;
			return 0;
		}
	}

	/**
	 * 高速テーブルを作成。
	 */
	private LayeredMapInt createLayeredMapInt(SHPData shpDataNew)
	{
		LandReport landReport = appMediator.getLandReport();

		// The same alive-record rule applies as for the old data; a null array makes process2
		// stop.
		SHPRecord[] shpRecordArray = shpDataNew.getRecordArrayAlive();					// 新施業データ
		if (shpRecordArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "新施業のポリゴンがありません");
			return null;
		}

		DBFData dbfDataNew = shpDataNew.getDbfData();
		// The new data must carry the three old-unit fields that link it back to the old data; a
		// missing one stops the run with its own warning.
		if (!dbfDataNew.hasFieldName(NAME_KYU_RINPAN))
		{
			appMediator.showWarningDialog(MENU_NAME, "新施業シェープファイルに属性[" + NAME_KYU_RINPAN + "]がありません");
			return null;
		}
		if (!dbfDataNew.hasFieldName(NAME_KYU_SHOUHAN))
		{
			appMediator.showWarningDialog(MENU_NAME, "新施業シェープファイルに属性[" + NAME_KYU_SHOUHAN + "]がありません");
			return null;
		}
		if (!dbfDataNew.hasFieldName(NAME_KYU_SEGYOU))
		{
			appMediator.showWarningDialog(MENU_NAME, "新施業シェープファイルに属性[" + NAME_KYU_SEGYOU + "]がありません");
			return null;
		}
		int fieldOldRinpan = dbfDataNew.getColumnIndex(NAME_KYU_RINPAN);
		int fieldOldShouhan = dbfDataNew.getColumnIndex(NAME_KYU_SHOUHAN);
		int fieldOldSegyou = dbfDataNew.getColumnIndex(NAME_KYU_SEGYOU);

		// process2 only tests whether a key is present, so if several new records share one
		// triple, which record the map keeps does not change the counts.
		LayeredMapInt layeredMapInt = new LayeredMapInt();
		measureString0 = "新施業の検索テーブル作成";
		measureCountAll = shpRecordArray.length;
		for (int i = 0; i < shpRecordArray.length; ++i)
		{
			measureCountCurrent = i;
			int oldRinpan = shpRecordArray[i].getAttributeInt(fieldOldRinpan);
			int oldShouhan = shpRecordArray[i].getAttributeInt(fieldOldShouhan);
			int oldSegyou = shpRecordArray[i].getAttributeInt(fieldOldSegyou);
			layeredMapInt.put(oldRinpan, oldShouhan, oldSegyou, shpRecordArray[i]);
		}

		return layeredMapInt;
	}

	/**
	 * 矩形checkを作成。
	 */
	private RectChecker createRectChecker(SHPData shpDataNew)
	{
		SHPRecord[] shpRecordArray = shpDataNew.getRecordArrayAlive();					// 新施業データ
		if (shpRecordArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, shpDataNew.getFileName() + "にレコードがありません");
			return null;
		}
		// A clone of the file extent, rather than the extent object itself, is given to
		// RectChecker as the area to tile.
		Rect2d rect2 = (Rect2d)shpDataNew.getFileRect().clone();
		// The index is sized from the record count and RECTANGLE_PER_TILE, which is 30 boxes per
		// tile.
		RectChecker rectChecker = new RectChecker(rect2, shpRecordArray.length, RECTANGLE_PER_TILE);
		for (int i = 0; i < shpRecordArray.length; ++i)
		{
			Rect2d r = shpRecordArray[i].getBoundingBox();
			// Each box carries its new record as its source, which getOverlapRinpanShouhan reads
			// back through getSource.
			rectChecker.addRect(r.minX, r.minY, r.maxX, r.maxY, shpRecordArray[i]);
		}
		return rectChecker;
	}

	/**
	 * CSVファイルに保存。
	 */
	private void saveCsvFile(DataSet[] dataSet)
	{
		LandReport landReport = appMediator.getLandReport();

		// Only the city code from the dialog is passed to ForestCode; it supplies the names for
		// the city numbers read from each old record.
		ForestCode forestCode = new ForestCode(null, forestKouchiListupDeletedDialog.getCityCode(), null, null, null, null, null, null, null, null, null, landReport);
		String csvPath = forestKouchiListupDeletedDialog.getSaveCsv();
		csvPath = StringUtil.appendExtension(csvPath, "csv", true);						// 指定がなければ拡張子csvを付加
		try
		{
			FileOutputStream fos = new FileOutputStream(csvPath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			ps.println("市町村番号,市町村名,旧林班,旧小班,旧施業,旧枝番,大字,字,新施業の林班,新施業の小班,新施業の施業,新施業の枝番,以下新施業の林班・小班・枝番の繰り返し");	// ヘッダ
			for (int i = 0; i < dataSet.length; ++i)
			{
				SHPRecord shpRecordOld = dataSet[i].shpRecordOld;
				// The city number, 大字 and 字 come from the old record by field name; a missing city
				// name prints as an empty column.
				int cityNo = shpRecordOld.getAttributeInt(NAME_CITY);
				String cityName = forestCode.getCityPrefString(cityNo);
				ps.print(cityNo + ",");
				ps.print((cityName != null ? cityName : "") + ",");
				ps.print(dataSet[i].rinpan + ",");
				ps.print(dataSet[i].shouhan + ",");
				ps.print(dataSet[i].segyou + ",");
				ps.print(dataSet[i].edaban + ",");
				ps.print(shpRecordOld.getAttributeString(NAME_MAJOR) + ",");
				ps.print(shpRecordOld.getAttributeString(NAME_MINOR));
				if (dataSet[i].arrayListStr != null)
				{
					// Overlap strings are sorted as text, so ",10,1,1,0" comes before ",9,1,1,0";
					// each one extends the row by four columns for one overlapping new record.
					Object[] objects = dataSet[i].arrayListStr.toArray();
					Arrays.sort(objects);
					for (int j = 0; j < objects.length; ++j)
					{
						ps.print(objects[j]);
					}
				}
				ps.println();
			}
			// Closing flushes the buffered stream before the success line is reported.
			ps.close();
			landReport.report(Reportable.REPORT, csvPath + "を保存しました");
		}
		catch (FileNotFoundException fnfe)
		{
			// If the file cannot be opened, only a warning is reported; process2 still fills the
			// check list afterwards.
			landReport.report(Reportable.WARNING, csvPath + "を開くことができません");
		}
	}
}
