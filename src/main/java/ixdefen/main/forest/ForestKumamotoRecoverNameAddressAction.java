/*
 * Restores owner name and address attributes on new-subcompartment polygons from the
 * old-subcompartment polygon that contains them. It acts on polygons whose NAME_CHIBAN value
 * begins with VALUE_ASTERISK and whose NAME_SHIMEI or NAME_JYUSYO value is null, empty or
 * VALUE_FUMEI. actionPerformed checks the data and the dialog choice on the caller's thread, then
 * spawn starts a thread that runs process0, process1, process2, process3 and process5 in turn.
 * process5 finds the old polygon through searchShouhanOld, which uses the RectChecker built by
 * createRectChecker. The count and consecutive fields, together with the inherited measure fields
 * that report progress and cancellation, are shared by these steps; each changed record's prior
 * state goes into one GeoStateEdit that becomes a single undo step.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**熊本県仕様 森林簿 ＜地番＞が＊で始まり＜氏名＞か＜住所＞が空白かフメイの新小班に、旧小班の値を復帰する。
 * 対応する旧小班が無い、または旧小班の値が空白のポリゴンを警告する。
 */
public class ForestKumamotoRecoverNameAddressAction extends MeasurableAction
{
	/** メニュー上の名前*/
	final static String MENU_NAME = "\u6C0F\u540D\u4F4F\u6240\u5909\u66F4";
	/** 矩形検索の分割数*/
	private static final int RECTANGLE_PER_TILE = 30;
	/** ディフォルトのフィールド名[氏名] */
	private static final String NAME_SHIMEI = "\u6C0F\u540D";
	/** ディフォルトのフィールド名[住所] */
	private static final String NAME_JYUSYO = "\u4F4F\u6240";
	/** ディフォルトのフィールド名[地番] */
	private static final String NAME_CHIBAN = "\u5730\u756A";
	/** 地番の値：＊で始まる */
	private static final char VALUE_ASTERISK = '\uFF0A';
	/** ディフォルトの値「フメイ」*/
	private static final String VALUE_FUMEI = "\u30D5\u30E1\u30A4";
	/** アプリケーション */
	private AppMediator appMediator;
	/** 新小班と旧小班のシェープデータを選択するダイアログ */
	private ForestKumamotoRecoverNameAddressDialog forestKumamotoRecoverNameAddressDialog;
	/** (*. *) ログで連続は何個まで表示するかのカウンター*/
	private int consecutiveChecked;
	/** (*, ......)ログで連続は何個まで表示するかのカウンター*/
	private int consecutiveConfirm;
	/** [氏名]を変更したレコード カウンター*/
	private int countShimeiChanged;
	/** [住所]を変更したレコード カウンター*/
	private int countJyusyoChanged;

	/** コンストラクタ
	 * @param applicationMediator アプリケーション
	 */
	public ForestKumamotoRecoverNameAddressAction(AppMediator applicationMediator)
	{
		// The action's label is MENU_NAME with "..." appended.
		super(MENU_NAME + "...");
		appMediator = applicationMediator;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Runs first so the inherited measure fields used by the worker thread start from the base
		// class's initial state.
		measureInitialize();
		//シェープデータの配列を取得
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array means no shape data is loaded, so the run stops here with a warning.
		if (shpDataArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "\u30B7\u30A7\u30FC\u30D7\u30C7\u30FC\u30BF\u304C\u3042\u308A\u307E\u305B\u3093");
			return;
		}
		// One old dataset and at least one new dataset must be chosen, so fewer than two loaded
		// datasets stops the run.
		if (shpDataArray.length < 2)
		{
			appMediator.showWarningDialog(MENU_NAME, "\u65B0\u65B0\u5C0F\u73ED\u3068\u65E7\u5C0F\u73ED\u306E\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u304C\u5FC5\u8981\u3067\u3059");
			return;
		}
		//ダイアログ用にファイル名の配列を取得
		String[] fileNames = new String[shpDataArray.length];
		// Names are kept in the same order as shpDataArray, so the indices the dialog returns map
		// straight back to datasets.
		for (int i = 0; i < shpDataArray.length; i++)
			fileNames[i] = shpDataArray[i].getFileName();
		//レポートパネルを表示
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later runs call initialize again so it
		// lists the datasets loaded at that time.
		if (forestKumamotoRecoverNameAddressDialog == null)
		{
			forestKumamotoRecoverNameAddressDialog = new ForestKumamotoRecoverNameAddressDialog(MENU_NAME, appMediator, landFrame);
			forestKumamotoRecoverNameAddressDialog.initialize(fileNames);
			forestKumamotoRecoverNameAddressDialog.pack();
			forestKumamotoRecoverNameAddressDialog.setLocationToCenter(landFrame);
		}
		else
			forestKumamotoRecoverNameAddressDialog.initialize(fileNames);
		forestKumamotoRecoverNameAddressDialog.show();
		// Cancelling the dialog ends the action before any data is changed.
		if (!forestKumamotoRecoverNameAddressDialog.isOK())
			return;
		//ダイアログで選択された番号→配列
		int[] indexShouhanNew = forestKumamotoRecoverNameAddressDialog.getIndexShouhanNew();
		SHPData[] shpDataShouhanNew = new SHPData[indexShouhanNew.length];
		for (int i = 0; i < indexShouhanNew.length; i++)
			shpDataShouhanNew[i] = shpDataArray[indexShouhanNew[i]];
		//旧小班
		SHPData shpDataShouhanOld = shpDataArray[forestKumamotoRecoverNameAddressDialog.getIndexShouhanOld()];
		//プロパティ名を確認
		for (int i = 0; i < shpDataShouhanNew.length; i++)
		{
			// All three fields are checked in every new dataset before work starts; the first
			// missing field stops the run, so no dataset is half processed.
			if (!shpDataShouhanNew[i].getDbfData().hasFieldName(NAME_CHIBAN))
			{
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhanNew[i].getFileName() + "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u5730\u756A]\u304C\u3042\u308A\u307E\u305B\u3093");
				return;
			}
			if (!shpDataShouhanNew[i].getDbfData().hasFieldName(NAME_SHIMEI))
			{
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhanNew[i].getFileName() + "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u6C0F\u540D]\u304C\u3042\u308A\u307E\u305B\u3093");
				return;
			}
			if (!shpDataShouhanNew[i].getDbfData().hasFieldName(NAME_JYUSYO))
			{
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhanNew[i].getFileName() + "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u4F4F\u6240]\u304C\u3042\u308A\u307E\u305B\u3093");
				return;
			}
		}
		//プロパティ名を確認
		if (!shpDataShouhanOld.getDbfData().hasFieldName(NAME_CHIBAN))
		{
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhanOld.getFileName() + "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u5730\u756A]\u304C\u3042\u308A\u307E\u305B\u3093");
			return;
		}
		if (!shpDataShouhanOld.getDbfData().hasFieldName(NAME_SHIMEI))
		{
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhanOld.getFileName() + "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u6C0F\u540D]\u304C\u3042\u308A\u307E\u305B\u3093");
			return;
		}
		if (!shpDataShouhanOld.getDbfData().hasFieldName(NAME_JYUSYO))
		{
			appMediator.showWarningDialog(MENU_NAME, shpDataShouhanOld.getFileName() + "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u4F4F\u6240]\u304C\u3042\u308A\u307E\u305B\u3093");
			return;
		}
		appMediator.messageToStatusbar(null);
		// Returns at once; the records are processed on the thread that spawn starts.
		spawn(shpDataShouhanNew, shpDataShouhanOld);
		return;
	}

	/** スポーン
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 */
	private void spawn(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld)
	{
		// Final copies let the anonymous Runnable capture the arguments.
		final SHPData[] shpDataShouhanNewX = shpDataShouhanNew;
		final SHPData shpDataShouhanOldX = shpDataShouhanOld;
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0(shpDataShouhanNewX, shpDataShouhanOldX);
			}
		};
		// The thread is not joined, so actionPerformed returns while processing is still running.
		new Thread(runnable).start();
	}

	/** プロセス０
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 */
	private void process0(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor0 = landFrame.getCursor();
		// The wait cursor stays until the finally block puts back the cursor saved above.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The monitor is started before process1, so it is already running while records are
		// processed.
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
		try
		{
			process1(shpDataShouhanNew, shpDataShouhanOld);
		}
		catch (OutOfMemoryError ex)
		{
			// Only OutOfMemoryError is caught here: the run is reported as abandoned and a warning
			// dialog is shown. Any other error passes on after the finally block.
			ex.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "\u30E1\u30E2\u30EA\u4E0D\u8DB3\u306E\u305F\u3081" + MENU_NAME + "\u304C\u5B9F\u884C\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("\u30E1\u30E2\u30EA\u4E0D\u8DB3\u3067\u51E6\u7406\u3092\u4E2D\u65AD\u3057\u307E\u3057\u305F");
		}
		finally
		{
			landFrame.setCursor(cursor0);
			// Set in finally, so it is also set when process1 ends with an error.
			measureProcessDone = true;
		}
	}

	/** プロセス１
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 */
	private void process1(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld)
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "\u958B\u59CB...");
		appMediator.messageToStatusbar(MENU_NAME + "\u958B\u59CB...");
		//(*. *)と、(*. ......)のインフォメーション
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);//編集のインフォ
		// process2 fills both CheckInfo lists and records each matched polygon's prior state in
		// geoStateEdit.
		process2(shpDataShouhanNew, shpDataShouhanOld, checkedInfo, confirmInfo, geoStateEdit);
		// A cancelled run does not publish the lists, but edits made before the cancel are still
		// ended and pushed to the undo stack below.
		if (measureCanceled)
		{
			landReport.report(Reportable.WARNING, "\u51E6\u7406\u304C\u9014\u4E2D\u3067\u30AD\u30E3\u30F3\u30BB\u30EB\u3055\u308C\u307E\u3057\u305F");
		}
		else
		{
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);//(*. *)
			appMediator.setCheckInfoConfirm(confirmInfo);//編集履歴を確認(*,...)
			//警告があればそのリスト、無ければ編集履歴のリストを表示
			if (checkedInfo.size() > 0)
				appMediator.popCoordListPanelChecked1();
			else if (confirmInfo.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}
		// end is called before isEmpty is checked, so the edit is closed whether or not the run
		// was cancelled.
		geoStateEdit.end();
		//編集履歴をUNDOスタックに格納
		if (!geoStateEdit.isEmpty())
		{
			// A redraw happens only when at least one polygon stored its prior state.
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "\u7D42\u4E86");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "\u7D42\u4E86");
		appMediator.showReportLastRow();
	}

	/** プロセス２
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 * @param checkedInfo (*. *)
	 * @param confirmInfo (*, ......)
	 * @param geoStateEdit 編集
	 */
	private void process2(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		LandReport landReport = appMediator.getLandReport();
		//旧小班を使って矩形チェッカーを作る
		RectChecker heap = createRectChecker(shpDataShouhanOld);
		// A null checker means the old data has no live records; createRectChecker has already
		// shown the warning, so the counts are not reported.
		if (heap == null)
			return;
		countShimeiChanged = 0;//[氏名]を変更したレコード カウンター
		countJyusyoChanged = 0;//[住所]を変更したレコード カウンター
		process3(shpDataShouhanNew, heap, checkedInfo, confirmInfo, geoStateEdit);
		landReport.report(Reportable.REPORT, "\u30D5\u30A3\u30FC\u30EB\u30C9[\u6C0F\u540D]\u3092\u5909\u66F4\u3057\u305F\u30EC\u30B3\u30FC\u30C9\u6570=" + countShimeiChanged);
		landReport.report(Reportable.REPORT, "\u30D5\u30A3\u30FC\u30EB\u30C9[\u4F4F\u6240]\u3092\u5909\u66F4\u3057\u305F\u30EC\u30B3\u30FC\u30C9\u6570=" + countJyusyoChanged);
	}

	/** プロセス３
	 * @param shpDataShouhanNew 新小班
	 * @param heap 旧小班の矩形チェッカー
	 * @param checkedInfo (*. *)
	 * @param confirmInfo (*, ......)
	 * @param geoStateEdit 編集状態
	 */
	private void process3(SHPData[] shpDataShouhanNew, RectChecker heap, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		for (int iData = 0; iData < shpDataShouhanNew.length; iData++)
		{
			// The counters restart for each dataset, so log numbering and hiding start again per
			// file.
			consecutiveChecked = 0;//(*. *)ログで連続は何個まで表示するかのカウンター
			consecutiveConfirm = 0;//(*, ......)ログで連続は何個まで表示するかのカウンター
			// Only live records are processed; a null array skips that dataset.
			SHPRecord[] records = shpDataShouhanNew[iData].getRecordArrayAlive();
			if (records == null)
				continue;
			measureString0 = shpDataShouhanNew[iData].getFileName();
			// The progress total is reset for each file, so progress refers to the current
			// dataset.
			measureCountAll = records.length;//処理する全ポリゴン数
			for (int iRecord = 0; iRecord < records.length; iRecord++)
			{
				measureCountCurrent = iRecord;//進行ポリゴンカウンター
				process5(records[iRecord], heap, checkedInfo, confirmInfo, geoStateEdit);
				// Cancellation is checked after each record; the rest of this file and all later
				// files are skipped.
				if (measureCanceled)
					return;
			}
		}
	}

	/** プロセス５
	 * ＜地番＞の最初が＊で始まって＜氏名＞か＜住所＞が空白かフメイなら旧小班の値に変更
	 * @param polygon 新小班のポリゴン
	 * @param heap 旧小班の矩形チェッカー
	 * @param checkedInfo (*. *)
	 * @param confirmInfo (*, ......)
	 * @param geoStateEdit 編集状態
	 */
	private void process5(SHPRecord polygon, RectChecker heap, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		LandReport landReport = appMediator.getLandReport();
		String a_chiban = polygon.getAttributeString(NAME_CHIBAN);//地番
		// Records with a null or empty value, or one not starting with VALUE_ASTERISK, are left
		// unchanged.
		if (a_chiban == null || a_chiban.length() == 0)
			return;
		if (a_chiban.charAt(0) != VALUE_ASTERISK)
			return;
		String a_shimei = polygon.getAttributeString(NAME_SHIMEI);
		String a_jyusyo = polygon.getAttributeString(NAME_JYUSYO);
		// A field needs restoring when it is null, empty or exactly VALUE_FUMEI. If neither field
		// needs it, the record is skipped before any search.
		boolean shimeiNeed = a_shimei == null || a_shimei.length() == 0 || a_shimei.compareTo(VALUE_FUMEI) == 0;
		boolean jyusyoNeed = a_jyusyo == null || a_jyusyo.length() == 0 || a_jyusyo.compareTo(VALUE_FUMEI) == 0;
		if (!shimeiNeed && !jyusyoNeed)
			return;
		//内点を含む旧小班を検索
		Point3d insidePoint = polygon.getInsidePoint();
		// The polygon's inside point is the probe, so the match depends on where getInsidePoint
		// places it, not on the whole shape.
		SHPRecord shouhanOld = searchShouhanOld(insidePoint, heap);
		if (shouhanOld == null)
		{
			// A polygon with no containing old polygon is only warned about and keeps its values.
			boolean hide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, polygon.getFileName() + " \u5BFE\u5FDC\u3059\u308B\u65E7\u5C0F\u73ED\u306E\u30DD\u30EA\u30B4\u30F3\u304C\u3042\u308A\u307E\u305B\u3093" + SHPApplicationUtil.getInfoString(polygon, hide), polygon.getFirstAliveElem(), insidePoint);
			return;
		}
		// The state is stored before any setAttributeMisc call so undo can restore the old values.
		// It is stored for every matched polygon, even when neither field changes in the end.
		polygon.storeState(geoStateEdit.getPreState());
		String changeShimei = "";
		String changeJyusyo = "";
		if (shimeiNeed)
		{
			String shimeiOld = shouhanOld.getAttributeString(NAME_SHIMEI);
			// An empty old value gives a warning and leaves the new value as it was.
			if (shimeiOld == null || shimeiOld.length() == 0)
			{
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkedInfo.addInfo(consecutiveChecked, shouhanOld.getFileName() + " \u65E7\u5C0F\u73ED\u306E[\u6C0F\u540D]\u304C\u7A7A\u767D\u3067\u3059" + SHPApplicationUtil.getInfoString(shouhanOld, hide), shouhanOld.getFirstAliveElem(), insidePoint);
			}
			else
			{
				// Here a_shimei is null, empty or VALUE_FUMEI. If the old value is also
				// VALUE_FUMEI, the comparison finds them equal and nothing is written or counted.
				if (a_shimei == null || a_shimei.length() <= 0 || a_shimei.compareTo(shimeiOld) != 0)
				{
					polygon.setAttributeMisc(NAME_SHIMEI, shimeiOld, landReport);
					// The log shows the previous value, or a placeholder when it was null or
					// empty, followed by the new value.
					changeShimei = " [\u6C0F\u540D]\u3092\u5909\u66F4 " + ((a_shimei != null && a_shimei.length() != 0) ? a_shimei : "\u7A7A\u767D") + " -> " + shimeiOld;
					countShimeiChanged++;
				}
			}
		}
		// Handled on its own, so one field can be restored while the other only produces a
		// warning.
		if (jyusyoNeed)
		{
			String jyusyoOld = shouhanOld.getAttributeString(NAME_JYUSYO);
			if (jyusyoOld == null || jyusyoOld.length() == 0)
			{
				boolean hide = AppOpt.hide(consecutiveChecked++);
				checkedInfo.addInfo(consecutiveChecked, shouhanOld.getFileName() + " \u65E7\u5C0F\u73ED\u306E[\u4F4F\u6240]\u304C\u7A7A\u767D\u3067\u3059" + SHPApplicationUtil.getInfoString(shouhanOld, hide), shouhanOld.getFirstAliveElem(), insidePoint);
			}
			else
			{
				if (a_jyusyo == null || a_jyusyo.length() <= 0 || a_jyusyo.compareTo(jyusyoOld) != 0)
				{
					polygon.setAttributeMisc(NAME_JYUSYO, jyusyoOld, landReport);
					changeJyusyo = " [\u4F4F\u6240]\u3092\u5909\u66F4 " + ((a_jyusyo != null && a_jyusyo.length() != 0) ? a_jyusyo : "\u7A7A\u767D") + " -> " + jyusyoOld;
					countJyusyoChanged++;
				}
			}
		}
		// A change-log entry is added only when at least one field was actually written.
		if (changeShimei.length() > 0 || changeJyusyo.length() > 0)
		{
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo(consecutiveConfirm, polygon.getFileName() + changeShimei + changeJyusyo + SHPApplicationUtil.getInfoString(polygon, hide), polygon.getFirstAliveElem(), insidePoint);
		}
	}

	/** 内点を含む旧小班を検索
	 * @param insidePoint ソース＜内点＞
	 * @param heap 旧小班の矩形チェッカー
	 * @return 旧小班。１件も見つからない場合は<U>null</U>
	 */
	private SHPRecord searchShouhanOld(Point3d insidePoint, RectChecker heap)
	{
		ArrayList result = new ArrayList(10);
		// Returns how many Rect2s entries were placed in result; each one carries the SHPRecord
		// given to addRect as its source.
		int count = heap.getRectByPoint(insidePoint.x, insidePoint.y, result);
		for (int iResult = 0; iResult < count; iResult++)
		{
			SHPRecord rectResult = (SHPRecord)((Rect2s)result.get(iResult)).getSource();
			// A bounding-rectangle hit does not prove the point is inside, so each candidate gets
			// the exact polygon test. The first candidate that passes is returned, so where old
			// polygons overlap, candidate order decides.
			if (rectResult.isInsideAngle(insidePoint.x, insidePoint.y, false))
				return rectResult;
		}
		return null;
	}

	/**
	 * 矩形チェッカーを形成
	 * @param shpDataShouhanOld ソースデータ
	 * @return 矩形チェッカー。ポリゴンが無い場合は<U>null</U>
	 */
	private RectChecker createRectChecker(SHPData shpDataShouhanOld)
	{
		// A null array shows a warning dialog from the worker thread and returns null, which makes
		// process2 stop.
		SHPRecord[] records = shpDataShouhanOld.getRecordArrayAlive();
		if (records == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "\u65E7\u5C0F\u73ED\u306E\u30DD\u30EA\u30B4\u30F3\u304C\u3042\u308A\u307E\u305B\u3093");
			return null;
		}
		Rect2d fileRect = (Rect2d)shpDataShouhanOld.getFileRect().clone();
		// The checker is bounded by the old data's file extent and sized by its live record count.
		RectChecker rectChecker = new RectChecker(fileRect, records.length, RECTANGLE_PER_TILE);
		// One scratch rectangle is reused for every record, since addRect receives its four
		// coordinates as separate values.
		Rect2d rect = new Rect2d();//当座
		for (int i = 0; i < records.length; i++)
		{
			records[i].getRectangle(rect);
			// Each record is stored as the rectangle's source so searchShouhanOld can get it back
			// from a hit.
			rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, records[i]);
		}
		return rectChecker;
	}
}
