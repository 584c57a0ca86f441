/*
 * Menu action that, after a dialog picks new and old shape files, overwrites the 地籍_親番 and 地籍_枝番
 * fields of chosen new records with those of the old record whose polygon contains the new
 * record's inside point. actionPerformed checks the data on the event thread and hands off to
 * spawn, which runs process0 through process4 on a new thread. process2 builds a RectChecker over
 * all old records, process3 walks each new file's alive records while updating the inherited
 * progress fields, and process4 filters, looks up and edits one record. Records with no containing
 * old polygon go to a violation list and changed records to a confirmation list. Every edit is
 * gathered in one GeoStateEdit for undo.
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
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/* ********************************************************************** **
**	Ｃｌａｓｓ	ＦｏｒｅｓｔＫｏｕｃｈｉＵｐｄａｔｅＳｅｇｙｏｕＭｉｓｃ３Ａｃｔｉｏｎ
** ********************************************************************** */
public class ForestKouchiUpdateSegyouMisc3Action
	extends MeasurableAction
{
	/**	メニュー名	*/
	static final	String		MENU_NAME =
		"新施業データ更新3";
	/**	１タイルの登録数	*/
	private static final	int		RECTANGLE_PER_TILE =
		30;

	/**	ユーザーインターフェース	*/
	private	AppMediator							appMediator;
	/**	オプションダイアログ	*/
	private	ForestKouchiUpdateSegyouMisc3Dialog	forestKouchiUpdateSegyouMisc3Dialog;

	/**	連続インデックス（違反）	*/
	private int		consecutiveChecked;
	/**	連続インデックス（確認）	*/
	private int		consecutiveConfirm;

	/* ================================================================== */
	/**
	**	コンストラクター
	*/
	public ForestKouchiUpdateSegyouMisc3Action
		(AppMediator appMediator)
	{
		super("新施業データ更新3...");
		this.appMediator = appMediator;
	}

	/* ================================================================== */
	/**
	**	チェックのスタート
	**
	**	@param		event
	*/
	public void actionPerformed(ActionEvent event)
	{
		// Runs before any check so the inherited measurement state is set up ahead of the worker
		// thread that spawn starts.
		super.measureInitialize();

		//	マップのシェープデータすべて
		SHPData[] shpDataArray =
			appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"シェープデータがありません");
			return;
		}
		// At least two files are needed because the dialog assigns one set as new and another as
		// old; with one file the run stops here.
		if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"新施業と旧施業のシェープファイルが必要です");
			return;
		}

		// File names are listed in shpDataArray order, so the indexes the dialog returns below map
		// straight back into shpDataArray.
		String[] shpFileNames =
			new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++)
			shpFileNames[i] = shpDataArray[i].getFileName();

		//	オプションダイアログ
		appMediator.popReportPanel();
		LandFrame landFrame =
			appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call and then kept in the
		// field; later calls only re-initialize it with the current file names.
		if (forestKouchiUpdateSegyouMisc3Dialog == null) {
			forestKouchiUpdateSegyouMisc3Dialog =
				new ForestKouchiUpdateSegyouMisc3Dialog(
					MENU_NAME,
					appMediator,
					landFrame);
			forestKouchiUpdateSegyouMisc3Dialog.initialize(shpFileNames);
			forestKouchiUpdateSegyouMisc3Dialog.pack();
			forestKouchiUpdateSegyouMisc3Dialog.setLocationToCenter(landFrame);
		}
		else {
			forestKouchiUpdateSegyouMisc3Dialog.initialize(shpFileNames);
		}
		forestKouchiUpdateSegyouMisc3Dialog.show();
		// Cancelling or closing the dialog leaves all data untouched.
		if (!forestKouchiUpdateSegyouMisc3Dialog.isOK())
			return;
		int[] indexSegyouNew =
			forestKouchiUpdateSegyouMisc3Dialog.getIndexSegyouNew();
		SHPData[] shpDataSegyouNew =
			new SHPData[indexSegyouNew.length];
		for (int i = 0; i < indexSegyouNew.length; i++)
			shpDataSegyouNew[i] = shpDataArray[indexSegyouNew[i]];
		int[] indexSegyouOld =
			forestKouchiUpdateSegyouMisc3Dialog.getIndexSegyouOld();
		SHPData[] shpDataSegyouOld =
			new SHPData[indexSegyouOld.length];
		for (int i = 0; i < indexSegyouOld.length; i++)
			shpDataSegyouOld[i] = shpDataArray[indexSegyouOld[i]];
		//
		for (int i = 0; i < shpDataSegyouNew.length; i++) {
			// Both field names are read and written in process4, so every selected new and old
			// file must have them; the first missing one aborts before any thread starts.
			if (!shpDataSegyouNew[i].getDbfData().hasFieldName("地籍_親番")) {
				appMediator.showWarningDialog(
					MENU_NAME,
					shpDataSegyouNew[i].getFileName() + "にはフィールド[地籍_親番]がありません");
				return;
			}
			if (!shpDataSegyouNew[i].getDbfData().hasFieldName("地籍_枝番")) {
				appMediator.showWarningDialog(
					MENU_NAME,
					shpDataSegyouNew[i].getFileName() + "にはフィールド[地籍_枝番]がありません");
				return;
			}
		}
		for (int i = 0; i < shpDataSegyouOld.length; i++) {
			if (!shpDataSegyouOld[i].getDbfData().hasFieldName("地籍_親番")) {
				appMediator.showWarningDialog(
					MENU_NAME,
					shpDataSegyouOld[i].getFileName() + "にはフィールド[地籍_親番]がありません");
				return;
			}
			if (!shpDataSegyouOld[i].getDbfData().hasFieldName("地籍_枝番")) {
				appMediator.showWarningDialog(
					MENU_NAME,
					shpDataSegyouOld[i].getFileName() + "にはフィールド[地籍_枝番]がありません");
				return;
			}
		}

		//	ステータスバーにメッセージ
		appMediator.messageToStatusbar(null);

		//	チェック
		spawn(shpDataSegyouNew, shpDataSegyouOld);
	}

	/* ================================================================== */
	/**
	**	チェックの開始
	*/
	private void spawn(
		final SHPData[] shpDataSegyouNew,
		final SHPData[] shpDataSegyouOld)
	{
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataSegyouNew, shpDataSegyouOld);
			}
		};
		// actionPerformed returns right away while process0 and the later steps run on this new
		// thread.
		new Thread(runnable).start();
	}

	/* ================================================================== */
	/**
	**	新施業データ更新3
	**
	**	@param		shpDataSegyouNew	新施業データ配列
	**	@param		shpDataSegyouOld	旧施業データ配列
	*/
	private void process0(
		SHPData[] shpDataSegyouNew,
		SHPData[] shpDataSegyouOld)
	{
		LandFrame landFrame =
			appMediator.getLandFrame();

		//	カーソルを変更
		Cursor cursor = landFrame.getCursor();
		// The original cursor is saved so the finally block restores it on success, on memory
		// exhaustion and on any other exit.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		//	進行状況表示ダイアログ
		new MonitorMulti(
				this,
				MENU_NAME).spawn(
					appMediator.getLandFrame());
		// The progress monitor opened just above is given this action, whose measure fields
		// process3 writes while this call runs.
		try {
			process1(shpDataSegyouNew, shpDataSegyouOld);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On this path the report gets a warning and separator, but edits already made in
			// process4 are not registered for undo, since process1 never reached geoStateEdit.end.
			System.gc();
			//
			LandReport landReport =
				appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			//
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		finally {
			landFrame.setCursor(cursor);
			// Set in finally so it is raised whether process1 finishes, is cancelled or runs out
			// of memory.
			measureProcessDone = true;
		}
	}

	/* ================================================================== */
	/**
	**	新施業データ更新3
	**
	**	@param		shpDataSegyouNew	新施業データ配列
	**	@param		shpDataSegyouOld	旧施業データ配列
	*/
	private void process1(
		SHPData[] shpDataSegyouNew,
		SHPData[] shpDataSegyouOld)
	{
		Performance performance =
			new Performance();
		LandReport landReport =
			appMediator.getLandReport();
		//	開始
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		//
		CheckInfo checkInfoChecked =
			new CheckInfo(1000);
		// The violation list (checkInfoChecked) and confirmation list (checkInfoConfirm) are
		// filled only by process4.
		CheckInfo checkInfoConfirm =
			new CheckInfo(1000);

		//	地物の変更を undo 可能にするインスタンス
		Vector3d offsetVector =
			appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo =
			new GeoStateInfo(offsetVector);
		// One GeoStateEdit collects the pre-state of every record process4 changes, so all changes
		// of the run are added to undo together.
		GeoStateEdit geoStateEdit =
			new GeoStateEdit(geoStateInfo, MENU_NAME);
		//	更新の実行
		process2(
			shpDataSegyouNew,
			shpDataSegyouOld,
			checkInfoChecked,
			checkInfoConfirm,
			geoStateEdit);
		//
		if (measureCanceled) {
			//	キャンセル
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else {
			//	チェック結果の保存
			appMediator.setCheckInfoChecked2(null);
			// On a run that was not cancelled the second violation list is cleared and these two
			// lists are stored; the violation panel is preferred, and the confirmation panel opens
			// only when there are no violations.
			appMediator.setCheckInfoChecked1(
				checkInfoChecked,
				MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if (checkInfoChecked.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
			else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		//	undo 可能にする
		geoStateEdit.end();
		// This runs even after a cancel, so records rewritten before the cancel stay changed but
		// can be undone; if no record was changed nothing is registered or redrawn.
		if (!geoStateEdit.isEmpty()) {
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		//	完了
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		//	ステータスバーにメッセージ
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/* ================================================================== */
	/**
	**	新施業データ更新3
	**
	**	@param		shpDataSegyouNew	新施業データ配列
	**	@param		shpDataSegyouOld	旧施業データ配列
	**	@param		checkInfoChecked	チェック情報（違反）
	**	@param		checkInfoConfirm	チェック情報（確認）
	**	@param		geoStateEdit		地物の変更を undo 可能にするインスタンス
	*/
	private void process2(
		SHPData[] shpDataSegyouNew,
		SHPData[] shpDataSegyouOld,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit)
	{
		LandReport landReport =
			appMediator.getLandReport();
		//
		RectChecker rectCheckerSegyouOld =
			createRectChecker(shpDataSegyouOld);
		if (rectCheckerSegyouOld == null)
			return;

		//	新施業データの数だけ
		process3(
			shpDataSegyouNew,
			rectCheckerSegyouOld,
			checkInfoChecked,
			checkInfoConfirm,
			geoStateEdit);
	}

	/* ================================================================== */
	/**
	**	新施業データ更新3
	**
	**	@param		shpDataSegyouNew	新施業データ配列
	**	@param		rectCheckerSegyouOld	旧施業データから作ったチェッカ
	**	@param		checkInfoChecked	チェック情報（違反）
	**	@param		checkInfoConfirm	チェック情報（確認）
	**	@param		geoStateEdit		地物の変更を undo 可能にするインスタンス
	*/
	private void process3(
		SHPData[] shpDataSegyouNew,
		RectChecker rectCheckerSegyouOld,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit)
	{
		LandReport landReport =
			appMediator.getLandReport();

		// Nothing is processed unless this dialog option is on; the run then ends with empty lists
		// and the closing reports still appear.
		if (forestKouchiUpdateSegyouMisc3Dialog.isReferOld0()) {
			//	地籍_親番の条件
			String referOld0Condition =
				forestKouchiUpdateSegyouMisc3Dialog.getReferOldCondigion0();
			String[] ss0 =
				StringUtil.parseCommaToString(referOld0Condition);
			// A null or empty result from parsing the condition text aborts before any record is
			// touched.
			if (ss0 == null || ss0.length == 0) {
				appMediator.showWarningDialog(
					MENU_NAME,
					"地籍_親番の条件が不明です");
				return;
			}
			//	地籍_親番の条件
			for (int i = 0; i < ss0.length; i++)
				landReport.report(Reportable.REPORT, " [地籍_親番]の条件 [" + ss0[i] + "]");
			//	新施業データの数だけ
			for (int i = 0; i < shpDataSegyouNew.length; i++) {
				//	情報片付け
				consecutiveChecked = 0;
				// Counters restart for each new file, so entry numbers in both lists count from 1
				// within each file.
				consecutiveConfirm = 0;
				//	レコード配列
				SHPRecord[] shpRecordSegyouNew =
					shpDataSegyouNew[i].getRecordArrayAlive();
				// A null record array skips that file without touching the progress fields.
				if (shpRecordSegyouNew == null)
					continue;
				//	今どの辺かの情報
				measureString0 = shpDataSegyouNew[i].getFileName();
				// measureCountAll and measureCountCurrent give the monitor a position within the
				// current file; the current value is the 0-based index of the record being
				// processed.
				measureCountAll = shpRecordSegyouNew.length;
				//	１レコード
				for (int k = 0; k < shpRecordSegyouNew.length; k++) {
					//	今どの辺かの情報
					measureCountCurrent = k;
					//
					process4(
						shpRecordSegyouNew[k],
						rectCheckerSegyouOld,
						ss0,
						checkInfoChecked,
						checkInfoConfirm,
						geoStateEdit);
					//	キャンセルされていたら
					if (measureCanceled)
						break;
				}
				// Cancel is checked after each record, so the record in progress always completes
				// before both loops stop.
				if (measureCanceled)
					break;
			}
		}
	}

	/* ================================================================== */
	/**
	**	新施業データ更新3
	**
	**	@param		shpRecordSegyouNew		新施業データ（１レコード）
	**	@param		rectCheckerSegyouOld	旧施業データから作ったチェッカ
	**	@param		ss0						地籍_親番の条件
	**	@param		checkInfoChecked		チェック情報（違反）
	**	@param		checkInfoConfirm		チェック情報（確認）
	**	@param		geoStateEdit			地物の変更を undo 可能にするインスタンス
	*/
	private void process4(
		SHPRecord shpRecordSegyouNew,
		RectChecker rectCheckerSegyouOld,
		String[] ss0,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit)
	{
		AppMediator appMediator =
			this.appMediator;
		LandReport landReport =
			appMediator.getLandReport();

		//	地籍_親番のフィールド
		String refNew0 =
			shpRecordSegyouNew.getAttributeString("地籍_親番");
		// Records with a null or empty 地籍_親番 are never changed or listed.
		if (refNew0 == null || refNew0.length() == 0)
			return;
		//	地籍_親番の条件に一致するか
		boolean match = false;
		// Exact string equality via compareTo against each condition; with conditions "12" and
		// "15", a value "12" matches but "012" or " 12" does not.
		for (int i = 0; i < ss0.length; i++) {
			if (refNew0.compareTo(ss0[i]) == 0) {
				match = true;
				break;
			}
		}
		//	対象でない
		if (match == false)
			return;

		//	pin を含む
		SHPRecord shpRecordSegyouOld =
			searchSegyouOld(shpRecordSegyouNew.getInsidePoint(), rectCheckerSegyouOld);
		//
		if (shpRecordSegyouOld == null) {
			// Post-increment: the first miss in a file calls AppOpt.hide(0) and is added as entry
			// 1, the second uses 1 and entry 2, so the color flag follows the count before
			// increment.
			boolean colorIndex = AppOpt.hide(consecutiveChecked++);
			checkInfoChecked.addInfo(consecutiveChecked, "旧施業ポリゴンが特定できません" + "  新施業ポリゴンの[地籍_親番]=[" + refNew0 + "]" + SHPApplicationUtil.getInfoString(shpRecordSegyouNew, colorIndex), shpRecordSegyouNew.getFirstAliveElem(), shpRecordSegyouNew.getInsidePoint());
			return;
		}
		else {
			//
			String refNew1 =
				shpRecordSegyouNew.getAttributeString("地籍_枝番");
			//
			String refOld0 =
				shpRecordSegyouOld.getAttributeString("地籍_親番");
			String refOld1 =
				shpRecordSegyouOld.getAttributeString("地籍_枝番");
			//
			shpRecordSegyouNew.storeState(geoStateEdit.getPreState());
			// storeState must run before the setters so the undo edit holds the values from before
			// the copy; both old values are copied as read, without the empty check used for the
			// report below.
			shpRecordSegyouNew.setAttributeString("地籍_親番", refOld0);
			shpRecordSegyouNew.setAttributeString("地籍_枝番", refOld1);
			//
			String s0 = "";
			// These strings feed only the report; null or empty values show as "(空白)" while the
			// record keeps the raw values. Example: new 枝番 empty, old 親番 "30", old 枝番 "2" reports
			// [地籍_親番]:[x]->[30] [地籍_枝番]:[(空白)]->[2].
			String s1 = "";
			String s2 = "";
			if (refNew1 == null || refNew1.length() == 0)
				s0 = "(空白)";
			else
				s0 = refNew1;
			//
			if (refOld0 == null || refOld0.length() == 0)
				s1 = "(空白)";
			else
				s1 = refOld0;
			//
			if (refOld1 == null || refOld1.length() == 0)
				s2 = "(空白)";
			else
				s2 = refOld1;
			//
			boolean colorIndex = AppOpt.hide(consecutiveConfirm++);
			// Same numbering scheme as the violation list, counted separately by
			// consecutiveConfirm.
			checkInfoConfirm.addInfo(consecutiveConfirm, "新施業 [地籍_親番]:[" + refNew0 + "]->[" + s1 + "] [地籍_枝番]:[" + s0 + "]->[" + s2 + "]" + SHPApplicationUtil.getInfoString(shpRecordSegyouNew, colorIndex), shpRecordSegyouNew.getFirstAliveElem(), shpRecordSegyouNew.getInsidePoint());
		}
	}

	/* ================================================================== */
	/**
	**	旧施業ポリゴンとのチェック
	**
	**	@param		point3d				チェックする点
	**	@param		rectCheckerSegyouOld	旧施業ポリゴンのチェッカ
	*/
	private SHPRecord searchSegyouOld(
		Point3d point3d,
		RectChecker rectCheckerSegyouOld)
	{
		// Candidates come from the index by bounding rectangle; the first whose polygon really
		// contains the point wins, so where old polygons overlap the candidate order decides. A
		// null return means no old polygon holds the point.
		ArrayList al =
			new ArrayList(10);
		// selected is the count of candidates the call reports; only that many entries of al are
		// read.
		int selected =
			rectCheckerSegyouOld.getRectByPoint(point3d.x, point3d.y, al);
		for (int i = 0; i < selected; i++) {
			Rect2s rect =
				(Rect2s)al.get(i);
			SHPRecord shpRecord =
				(SHPRecord)rect.getSource();
			//	シェープデータの内部の点か
			if (shpRecord.isInsideAngle(point3d.x, point3d.y, false))
				return shpRecord;
		}
		return null;
	}

	/* ================================================================== */
	/**
	**	矩形チェッカを作る
	*/
	private RectChecker createRectChecker(SHPData[] shpDataArray)
	{
		// The first file's rectangle is cloned because expand changes fileRect in place; without
		// the clone that file's own bounds would grow.
		Rect2d fileRect =
			(Rect2d)shpDataArray[0].getFileRect().clone();
		// The union of all file bounds and the total alive record count size the index, with
		// RECTANGLE_PER_TILE passed as the per-tile figure.
		int recordCount =
			shpDataArray[0].getRecordCountAlive();
		for (int i = 1; i < shpDataArray.length; i++) {
			fileRect.expand((Rect2d)shpDataArray[i].getFileRect().clone());
			recordCount +=
				shpDataArray[i].getRecordCountAlive();
		}

		//	矩形
		RectChecker rectChecker =
			new RectChecker(fileRect, recordCount, RECTANGLE_PER_TILE);

		//	矩形を登録
		Rect2d rect2d =
			new Rect2d();
		// Each alive record registers its bounding box with the record itself as source, which
		// searchSegyouOld casts back from Rect2s.getSource; rect2d can be reused because addRect
		// receives only its four coordinates.
		for (int i = 0; i < shpDataArray.length; i++) {
			SHPRecord[] shpRecordArray =
				shpDataArray[i].getRecordArrayAlive();
			if (shpRecordArray == null)
				continue;
			for (int j = 0; j < shpRecordArray.length; j++) {
				shpRecordArray[j].getRectangle(rect2d);
				rectChecker.addRect(
					rect2d.minX, rect2d.minY,
					rect2d.maxX, rect2d.maxY,
					shpRecordArray[j]);
			}
		}
		return rectChecker;
	}
}
