/*
 * Runs an overlap check over the polygons of the loaded DM data. A dialog picks class codes and
 * filters, then a worker thread runs process0 through process5 in order. createRectChecker fills a
 * RectChecker with closed polylines and with open ones closed along the sheet frame, each stored
 * with positive area. process4 walks every stored polygon, and process5 intersects it with each
 * bbox neighbour that is not smaller, recording every overlap region as a numbered CheckInfo entry
 * keyed by a header string. The dialog instance, the counters and the consecutive numbering are
 * fields shared across these calls, reset at the start of process3 and process4.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.dm.DMCodeTypeMain;
import ixdefen.file.dm.DMCodeTypeStatic;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSetUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that owns one reusable dialog and runs the check off the calling thread, timing it
 * through MeasurableAction.
 */
public class DMPolygonOverlapAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ポリゴンの重複チェック";

	private DMPolygonOverlapDialog dmPolygonOverlapDialog;

	// 範囲チェッカーのタイル当たり点数
	private static final int POINT_PER_TILE = 20;

	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator
	 */
	 public
	 DMPolygonOverlapAction(AppMediator appMediator)
	 {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	 }

	/**
	 * メニュー名を返す。
	 */
	 String getMenuName()
	 {
		return MENU_NAME;
	 }

	/**
	 * ダイアログを作る。
	 */
	 void initializeDialog(
							final File _fileInitialDirectory,
							final Reportable _initialAttention)
	 {
		// Without a DM list there is nothing to count, so no dialog is created or refreshed here.
		if(appMediator.getDmMediatorListForCheck() == null)
			return;

		// コード別数
		int[] count2d = new int[10000];
		int[] count3d = new int[10000];
		// Arrays are indexed by class code (0 to 9999) and start at zero because countClassCode
		// only adds to them; fresh arrays are built on every call so counts never carry over.
		countClassCode(count2d, count3d);
		boolean showExtendDm = appMediator.isExtendDm();

		// ダイアログの作成
		if(dmPolygonOverlapDialog == null)
		{
			final LandFrame landFrame = appMediator.getLandFrame();
			final LandReport landReport = appMediator.getLandReport();
			dmPolygonOverlapDialog = new DMPolygonOverlapDialog(
												MENU_NAME,
												count2d, count3d,
												showExtendDm,
												_fileInitialDirectory,
												landFrame, landReport,
												appMediator);
			// initialize runs both when the dialog is created and when it is reused, so the code
			// lists always reflect the data loaded now.
			dmPolygonOverlapDialog.initialize(count2d, count3d,
											showExtendDm);
			dmPolygonOverlapDialog.pack();
			dmPolygonOverlapDialog.setLocationToCenter(landFrame);
		}
		else
		{
			dmPolygonOverlapDialog.initialize(count2d, count3d,
											showExtendDm);

			// Only an already built dialog needs its saved settings reloaded; a new one received
			// the directory through its constructor.
			dmPolygonOverlapDialog.updateIni(true, _fileInitialDirectory);
		}
	 }

	/**
	 * イベントリスナー実装
	 */
	public void
	actionPerformed(ActionEvent e)
	{
		super.measureInitialize();					// 処理時間測定初期化

		final LandFrame landFrame = appMediator.getLandFrame();
		final LandReport landReport = appMediator.getLandReport();

		// チェック対象DMデータ
		final ArrayList dmMediatorListForCheck =
								appMediator.getDmMediatorListForCheck();
		// An empty or missing check list shows a help-linked message and starts nothing.
		if(dmMediatorListForCheck == null || dmMediatorListForCheck.size() <= 0)
		{
			final String t = MENU_NAME;
			final String m = "DMデータがありません";
			OkHelpDialog.showDialog(
							t,						// タイトル
							m,						// メッセージ
							"DMPolygonOverlapDialog",
							landFrame);
			return;
		}

		final int countChecking = dmMediatorListForCheck.size();	// 呼び出し数

		appMediator.popReportPanel();				// pop OUTPUTパネル

		// コード別数
		int[] count2d = new int[10000];
		int[] count3d = new int[10000];
		countClassCode(count2d, count3d);
		boolean showExtendDm = appMediator.isExtendDm();

		// ダイアログの作成
		if(dmPolygonOverlapDialog == null)
		{
			// Created here with a null initial directory, unlike initializeDialog, which passes
			// the caller's directory.
			dmPolygonOverlapDialog = new DMPolygonOverlapDialog(
												MENU_NAME,
												count2d, count3d,
												showExtendDm,
												null,
				 								landFrame, landReport,
												appMediator);
			dmPolygonOverlapDialog.initialize(count2d, count3d,
											showExtendDm);
			dmPolygonOverlapDialog.pack();
			dmPolygonOverlapDialog.setLocationToCenter(landFrame);
		}
		else
		{
			dmPolygonOverlapDialog.initialize(count2d, count3d,
											showExtendDm);
		}

		// ダイアログ表示
		dmPolygonOverlapDialog.setVisible(true);
		// The check starts only when the dialog reports OK after being shown; otherwise the action
		// ends with no report output.
		if(dmPolygonOverlapDialog.isOK() == false)
			return;

		// 処理開始
		appMediator.messageToStatusbar(null);
		// Work continues in spawn so this listener returns at once.
		spawn();
	}

	/**
	 * 独立スレッドとして処理を行う
	 */
	private void
	spawn()
	{
		final Runnable o = new Runnable()
		{
			public void
			run()
			{
				process0();
			}
		};
		// A plain thread with no join, so actionPerformed does not wait for the result.
		final Thread threadMain = new Thread(o);
		threadMain.start();
	}

	/**
	 * 実処理呼び出し
	 */
	private void
	process0()
	{
		final LandReport landReport = appMediator.getLandReport();
		final LandFrame landFrame = appMediator.getLandFrame();

		// 待機カーソル
		final Cursor cursorFormer = landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it on every exit path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// MonitorMultiで測定 measureProcessDoneを制御必要
			final MonitorMulti monitorMulti =
								new MonitorMulti(this, "ポリゴンの重複チェック");
			// The monitor follows this action's measurement, which is why measureProcessDone must
			// be set in finally even when process1 fails.
			monitorMulti.spawn(appMediator.getLandFrame());

			process1();					// 実処理
		}
		catch(final OutOfMemoryError ee)
		{
			// Memory exhaustion is reported in the output panel and in a warning dialog, then the
			// thread ends.
			System.gc();
			landReport.report(Reportable.WARNING,
						"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);			// 空行
			appMediator.showWarningDialog(
								"メモリ不足で処理を中断しました");
			return;
		}
		catch(final Exception e)
		{
			// Other exceptions are only printed to the console; the report panel gets no end
			// message.
			e.printStackTrace();
			return;
		}
		finally
		{
			// カーソル復帰
			landFrame.setCursor(cursorFormer);
			measureProcessDone = true;
		}
	}

	/**
	 * OutOfMemoryErrorを捕捉するためさらにその先を呼び出し
	 */
	void
	process1()
	{
		final Performance performance = new Performance();

		// 先に現時点のメモリー情報を表示しておく
		final LandReport landReport = appMediator.getLandReport();
		// Memory usage is logged before the check so it can be compared with the figure logged at
		// the end.
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		// 開始
		landReport.report(Reportable.REPORT, "ポリゴンの重複チェック開始...");
		final LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("ポリゴンの重複チェック開始...");

		// process2 and everything below it run inside process0's try, so an OutOfMemoryError from
		// any of them reaches the handler there.
		process2();

		// 経過時間
		performance.report(landReport);

		// 終了
		landReport.report(Reportable.REPORT, "ポリゴンの重複チェック終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		landStatusBar.message("ポリゴンの重複チェック終了");
		appMediator.showReportLastRow();
	}

	/**
	 * チェック実行と結果の登録
	 */
	 private void
	process2()
	{
		final LandReport landReport = appMediator.getLandReport();

		// 重複ポイント情報
		final CheckInfo checkInfo = new CheckInfo(1000);
		// Receives the entries that appendStatusOK in process4 marks as status OK; checkInfo keeps
		// every overlap found.
		final CheckInfo checkInfoChecked = new CheckInfo(1000);
		process3(checkInfo, checkInfoChecked);
		// The checked list is registered before the overlap list, and the coordinate panel pops up
		// only when at least one overlap was stored.
		appMediator.setCheckInfoChecked2(checkInfoChecked);

		// 重複あり点群表示
		appMediator.setCheckInfoChecked1(checkInfo,
										MENU_NAME);
		if(checkInfo.size() > 0)
			appMediator.popCoordListPanelChecked1();
	 }

	// 重複文字列の件数（全体・同一文字列・格納）
	private int count0_private, count1_private, count2_private;

	/**
	 * 重複チェックと格納文字列の同一性確認
	 */
	 private void
	process3(
			CheckInfo checkInfo, CheckInfo checkInfoChecked)
	{
		// 先に座標の文字列配列作成
		final ArrayList tList = new ArrayList(10000);
		final HashSet hashSet = new HashSet();

		// Counters for this run: overlap keys examined, keys skipped as already stored, and keys
		// stored; they are only written to the debug log.
		count0_private = 0;
		count1_private = 0;
		count2_private = 0;

		process4(tList, hashSet, checkInfo, checkInfoChecked);

		Chk.wrt("DMPolygonOverlapAction::process3 count0_private = " + count0_private);
		Chk.wrt("DMPolygonOverlapAction::process3 count1_private = " + count1_private);
		Chk.wrt("DMPolygonOverlapAction::process3 count2_private = " + count2_private);

		// 文字列配列作成
		if(tList.isEmpty())
			return;
		// The stored header strings are copied into an array for the pairwise check below.
		final String[] strings = StringUtil.systemArraycopy(tList);
		Chk.wrt("DMPolygonOverlapAction::process3 string length = " +
						Fmt.insertComma(strings.length));
		if(strings.length < 2)
			return;

		// 文字列同一性確認
		for(int ii = 0; ii < strings.length - 1; ii++)
		{
			// Every pair is compared once; for three strings that is (0,1), (0,2) and (1,2). Equal
			// headers are only logged, since storage was already decided by overlapKey, which also
			// holds the inside point.
			for(int jj = ii + 1; jj < strings.length; jj++)
			{
				if(strings[ii].compareTo(strings[jj]) == 0)
					Chk.wrt("DMPolygonOverlapAction::process3 ii=" + ii +
										" jj=" + jj + " " + strings[ii]);
			}
		}
	 }

	/**
	 * 対象コードの決定、範囲チェッカー作成、重複判定
	 */
	 private void
	process4(
			ArrayList tList, HashSet hashSet,
			CheckInfo checkInfo, CheckInfo checkInfoChecked)
	{
		final LandReport landReport = appMediator.getLandReport();

		// One flag per class code; a DMPolyline whose code is not flagged is skipped in
		// createRectChecker.
		final boolean[] tCodeE1 = new boolean[10000];
		// The all-polygons option flags every code with at least one 2D or 3D polyline in the
		// counts the dialog holds.
		if(dmPolygonOverlapDialog.isPolygonAll())
		{
			final int[] count2d = dmPolygonOverlapDialog.getCount2D();
			final int[] count3d = dmPolygonOverlapDialog.getCount3D();
			for(int ii = 0; ii < 10000; ii++)
			{
				if(count2d[ii] > 0 || count3d[ii] > 0)
					tCodeE1[ii] = true;
			}
		}
		else
		{
			dmPolygonOverlapDialog.getSelectedCodePolygon(tCodeE1);
		}
		final boolean showExtendDm = appMediator.isExtendDm();

		landReport.report(Reportable.REPORT, "対象ポリゴンの分類コード...");
		for(int ii = 0; ii < tCodeE1.length; ii++)
		{
			if(tCodeE1[ii])
			{
				landReport.report(Reportable.REPORT, " " + ii + " " +
										DMInfo.getCodeName(ii, true, showExtendDm));
			}
		}

		// 範囲チェッカー作成
		final RectChecker rectChecker = createRectChecker(
										tCodeE1,
										dmPolygonOverlapDialog.isIgnore3135(),
										dmPolygonOverlapDialog.isIgnoreFigureKind99());
		// A null checker means no usable polygon was found; createRectChecker has already warned
		// the user.
		if(rectChecker == null)								// 有効ポリゴンなし
			return;

		// 重複チェック
		final ArrayList arrayList = rectChecker.referAllRecangle();
		// The checker was built with at least one polygon, so an empty or null list is logged and
		// the check stops.
		if(arrayList == null)
		{
			ErrorLog.println(
				"DMPolygonOverlapAction::process4" +
				" null arrayList");
			return;
		}
		if(arrayList.size() == 0)
		{
			ErrorLog.println(
				"DMPolygonOverlapAction::process4" +
				" zero arrayList");
			return;
		}

		final boolean ignoreInclude = dmPolygonOverlapDialog.isIgnoreInclude();
		// Stays 0.0 when the small-area option is off; the area < ignoreArea test in process5 is
		// then left to the computed overlap area.
		double ignoreArea = 0.0;
		if(dmPolygonOverlapDialog.isIgnoreSmall())
			ignoreArea = dmPolygonOverlapDialog.getIgnoreArea();

		// consecutive numbers the CheckInfo entries from 1 within one run, and countSmall counts
		// overlaps dropped for size; both are reset here and grown in process5.
		consecutive = 0;
		countSmall = 0;
		final Object[] objectArray = arrayList.toArray();
		for(int ii = 0; ii < objectArray.length; ii++)
		{
			// Each rectangle's source is the polygon stored by createRectChecker, either a
			// Polyline3s or an outside polygon built from auto-closed lines.
			final Polyline3d polyline3d = (Polyline3d)((Rect2s)objectArray[ii]).getSource();
			process5(
					polyline3d, rectChecker, ignoreInclude, ignoreArea,
					tList, hashSet, checkInfo);
		}

		// ログ出力
		if(dmPolygonOverlapDialog.isIgnoreSmall())
		{
			landReport.report(Reportable.REPORT,
							"面積が" + ignoreArea + "㎡未満のポリゴン数=" + countSmall);
		}
		// The reported count is the number of stored entries, not the number of polygon pairs; one
		// pair can yield several overlap pieces.
		final int checkInfoSize = checkInfo.size();
		if(checkInfoSize == 0)
		{
			landReport.report(Reportable.REPORT, "ポリゴンの重複はありません");
		}
		else
		{
			landReport.report(Reportable.REPORT, "ポリゴンの重複の数=" + checkInfoSize);
		}

		// 重複確認用のTINを表示
		if(dmPolygonOverlapDialog.isShowTin())
		{
			// Builds one merged TIN of all checked polygons for display; when the option is off,
			// the same layer (0, 8) is removed instead so no stale display remains.
			final TriPointTile tinAll = createTriPointTile(rectChecker);
			if(tinAll != null)
			{
				TINMediator.addSceneGraph(0, tinAll,
								8,
								Color.blue,
								"ポリゴン確認",
								appMediator);
			}
		}
		else
		{
			appMediator.deleteTIN(0, null, 8);
		}

		// ステータスOKとする座標
		final String okListCsv = dmPolygonOverlapDialog.getOkListCsv();
		// Entries matching the dialog's OK list are copied into checkInfoChecked, which process2
		// then registers.
		CheckedReadAction.appendStatusOK(checkInfo, okListCsv, checkInfoChecked, appMediator);
	 }

	// 判定
	private int consecutive, countSmall;		// consecutiveはprocess5();内で増え続ける

	/**
	 * 1ポリゴンと範囲内の他ポリゴンとの重なりを判定
	 */
	 private void
	process5(
			final Polyline3d polyline3d,
			final RectChecker rectChecker,
			final boolean ignoreInclude, final double ignoreArea,
			final ArrayList tList, final HashSet hashSet,
			final CheckInfo checkInfo)
	{
		// 範囲検索
		final ArrayList arrayList = new ArrayList(10);
		final Rect2d rect2d = new Rect2d();
		// The query uses the polygon's own bounding box, and the polygon is itself stored in the
		// checker, so the result always includes it when the checker is intact.
		polyline3d.getRectangle(rect2d);
		final int size = rectChecker.getRectByRectangle(
												rect2d.minX, rect2d.minY,
												rect2d.maxX, rect2d.maxY,
												arrayList);
		if(size == 0)
		{
			ErrorLog.println(
				"DMPolygonOverlapAction::process5 zero size");
			return;
		}
		// A single hit is the polygon alone, so there is nothing to intersect.
		if(size == 1)							// 自身のみ
			return;

		// この先はsize >= 2

		// 対象ポリゴンの面積
		final double area0 = polyline3d.getArea2D();

		// 範囲検索リストの各ポリゴン
		for(int ii = 0; ii < size; ii++)
		{
			// The loop walks every rectangle returned by the query; hits are bbox candidates only
			// and may not overlap at all.
			final Polyline3d polyline3d1 =
							(Polyline3d)((Rect2s)arrayList.get(ii)).getSource();

			if(polyline3d1 == polyline3d)		// 同じ物
				continue;
			// Only neighbours at least as large are processed, so a pair with areas 50 and 80 is
			// checked once, from the 50 side; equal areas pass in both directions, and the
			// overlapKey check below drops repeats whose keys match.
			if(area0 > polyline3d1.getArea2D())	// 狭い方
				continue;
			if(ignoreInclude)					// 包含判定
			{
				// With ignoreInclude, a candidate for which Geom2d.isInsideAngle holds is skipped,
				// so that case is not reported as an overlap.
				final boolean isInsideAngle = Geom2d.isInsideAngle(
										polyline3d.size(),
										polyline3d.getX(),
										polyline3d.getY(),
										polyline3d1.size(),
										polyline3d1.getX(),
										polyline3d1.getY(),
										false, true);
				if(isInsideAngle)
					continue;
			}

			// 重複判定
			final PolygonArea polygonArea = new PolygonArea();
			// The overlap is this polygon's area intersected with the neighbour's; a null result
			// means they share no area.
			polygonArea.add(
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY());
			polygonArea.intersect(
						polyline3d1.size(),
						polyline3d1.getX(),
						polyline3d1.getY());

			// 重複部分がある
			final Polyline3d[] polyline3dArray = polygonArea.getPolyline3d();
			if(polyline3dArray == null)
				continue;

			// 対象ポリゴンのファイル名
			String targetIdIncluder = "";
			// The file name is read only when the polygon came straight from a DMPolyline;
			// otherwise the header starts with an empty name.
			if(polyline3d instanceof Polyline3s)
			{
				final Polyline3s polyline3s = (Polyline3s)polyline3d;
				final Object source = polyline3s.getSource();
				if(source != null)
				{
					if(source instanceof DMPolyline)
					{
						final DMPolyline dmPolyline = (DMPolyline)source;
						targetIdIncluder = dmPolyline.getFileName();
					}
				}
			}

			// 重複ポリゴン単位でループ
			for(int jj = 0; jj < polyline3dArray.length; jj++)
			{
				// hide depends on the entry count so far; hidden entries are still stored, but
				// with no geometry or point.
				final boolean hide = AppOpt.hide(consecutive);

				// 内部点
				final Point3d inPoint0 = TextPlacing.getInsidePoint(
												polyline3dArray[jj].size(),
												polyline3dArray[jj].getX(),
												polyline3dArray[jj].getY(),
												polyline3dArray[jj].getZ());
				Point3d insidePoint = null;
				// When no inside point is found, the first vertex of the overlap piece marks it
				// instead.
				if(inPoint0 == null)
					insidePoint = polyline3dArray[jj].getFirstPoint();
				else
					insidePoint = inPoint0;

				// 面積が無視値未満は保留
				final double area = polyline3dArray[jj].getArea2D();
				// Small pieces are counted and dropped before numbering, so they use no
				// consecutive number and take no space in the set.
				if(area < ignoreArea)
				{
					countSmall++;
					continue;
				}

				// 文字列
				String headerMarker = targetIdIncluder + " ポリゴンの重なり";
				headerMarker += " 面積=" + Fmt.fmt(area, 3);
				headerMarker += " " + Fmt.getCoord(insidePoint, hide);
				// The key combines the header text and the inside point; it is also the form used
				// for status-OK matching.
				final String overlapKey = CheckSetUtil.getStringForStatusOk(headerMarker,
																insidePoint);

				// 文字列格納
				count0_private++;
				// A key already stored means the same overlap was reached from the other polygon
				// of the pair or from another piece, so it is skipped.
				if(hashSet.contains(overlapKey))
				{
					Chk.wrt("DMPolygonOverlapAction::process5 same string1 = [" + overlapKey + "]");
					count1_private++;
					continue;
				}

				// この先は有効判定

				// CheckInfo
				consecutive++;
				// Each stored entry gets the next number, so numbers run 1, 2, 3 with no gaps
				// among stored overlaps.
				checkInfo.addInfo(consecutive, headerMarker,
									hide ? null : polyline3dArray[jj],
									hide ? null : insidePoint);

				// 有効判定された文字列格納
				tList.add(headerMarker);
				// The header goes to tList for the pairwise log in process3, and the key goes to
				// the set for the duplicate test above.
				hashSet.add(overlapKey);
				count2_private++;
			}
		}
	 }

	/**
	 * 対象ポリゴンを範囲チェッカーに格納する
	 * @return 範囲チェッカー、ポリゴンがなければnull
	 */
	 private RectChecker
	createRectChecker(
			final boolean[] tCodeE1,
			final boolean ignore3135, final boolean ignoreFigureKind99)
	{
		final LandReport landReport = appMediator.getLandReport();
		// The checker covers only the DMData registered for checking; without it no checker is
		// built.
		final DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if(dmDataArray == null)
			return null;

		// The first pass sums vertex counts and unions the sheet rectangles to size the checker's
		// grid, with POINT_PER_TILE as the target per tile.
		int vertexCount = 0;
		final Rect2d rect2d = new Rect2d();
		for(int ii = 0; ii < dmDataArray.length; ii++)
		{
			vertexCount += dmDataArray[ii].getVertexCount(false);
			rect2d.expand(dmDataArray[ii].getSheetRect());
		}
		final RectChecker rectChecker =
							new RectChecker(rect2d, vertexCount, POINT_PER_TILE);

		// 非閉合ポリゴンの自動閉合可否判定に必要
		final DMCodeTypeMain dmCodeTypeMain = DMCodeTypeStatic.getDmCodeTypeMainSingleton();

		// 非包含指定種別
		final boolean[] notInside = new boolean[10000];
		// Class codes flagged here are never auto-closed, even when isPossibleE1 allows it.
		dmPolygonOverlapDialog.getClassCodeNotClose(notInside);

		final Rect2d rect = new Rect2d();
		int polygonCount = 0;
		for(int ii = 0; ii < dmDataArray.length; ii++)
		{
			final Object[] polylineArray = dmDataArray[ii].getPolylineArray();
			if(polylineArray == null)
				continue;

			final boolean fromExtendDm = dmDataArray[ii].isFromExtendDm();
			final int mapLevel = dmDataArray[ii].getMapLevel();
			final Rect2d sheetRect = dmDataArray[ii].getSheetRect();
			final ArrayList polylineE1ArrayList = new ArrayList(polylineArray.length);
			for(int jj = 0; jj < polylineArray.length; jj++)
			{
				final DMPolyline dmPolyline = (DMPolyline)polylineArray[jj];
				final int classCode = dmPolyline.getClassCode();
				// Class codes index a 10000-entry array, so any code outside 0 to 9999 would throw
				// here.
				if(tCodeE1[classCode] == false)
					continue;
				final int figureKind = dmPolyline.getFigureKind();
				if(ignore3135)
				{
					// With ignore3135, figure kinds 31 to 35 are left out; kind 99 is left out
					// separately when its option is set.
					switch(figureKind)
					{
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
						continue;
					}
				}
				if(ignoreFigureKind99 && figureKind == 99)
					continue;

				// The DMPolyline is kept as the source so process5 can print its file name.
				final Polyline3s polyline3s = new Polyline3s(
													dmPolyline.getCount(),
													dmPolyline.getX(),
													dmPolyline.getY(),
													dmPolyline.getZ(),
													dmPolyline);

				if(dmPolyline.isClosed())
				{
					// Degenerate rings are dropped, and clockwise ones are reversed so every
					// stored polygon has positive signed area, which the area comparison in
					// process5 relies on.
					final double area = polyline3s.getArea2D();
					if(area == 0.0)
						continue;
					if(area < 0.0)
						polyline3s.reverse();

					polyline3s.getRectangle(rect);
					rectChecker.addRect(
						rect.minX, rect.minY, rect.maxX, rect.maxY,
						polyline3s);
					polygonCount++;
					
				}
				else if(
					!notInside[classCode] &&	// 非包含指定種別
					dmCodeTypeMain.isPossibleE1(
										fromExtendDm, mapLevel,
										classCode, figureKind))
				{
					// 自動閉合
					if(createRectChekerSub(
							polyline3s, sheetRect, rectChecker,
							polylineE1ArrayList))
						polygonCount++;
				}
			}

			// 自動閉合したポリゴンから外周ポリゴンを作り格納
			if(polylineE1ArrayList.isEmpty() == false)
			{
				// The lines auto-closed on one sheet are combined into outside polygons, which are
				// then stored with the same zero-area and orientation rules as closed polylines.
				final PolygonOutside[] polylgonOutside =
					PolygonCheckerUtil.createPolylgonOutside(polylineE1ArrayList);
				if(polylgonOutside != null)
				{
					for(int jj = 0; jj < polylgonOutside.length; jj++)
					{
						final Polyline3d polyline3d = polylgonOutside[jj].createPolyline3d();
						final double area = polyline3d.getArea2D();
						if(area == 0.0)
							continue;
						if(area < 0.0)
							polyline3d.reverse();
						polyline3d.getRectangle(rect);
						rectChecker.addRect(
							rect.minX, rect.minY, rect.maxX, rect.maxY,
							polyline3d);
						polygonCount++;

						// Inner parts of an outside polygon are only logged; the outer ring alone
						// is stored.
						final int insideSize = polylgonOutside[jj].getInsideSize();
						if(insideSize > 0)
							Chk.wrt("DMPolygonOverlapAction::createRectChecker" +
								" insideSize=" + insideSize +
								" jj=" + jj + " polylgonOutside.length=" +
								polylgonOutside.length);
					}
				}
			}
		}
		// No polygon passed the filters, so the user is warned and the caller stops.
		if(polygonCount == 0)
		{
			landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
			appMediator.showWarningDialog(MENU_NAME,
								"ポリゴンデータがありません");
			return null;
		}
		return rectChecker;
	 }

	/**
	 * 図郭線に沿って自動閉合する
	 * @param	arrayList	null以外ならRectCheckerへの追加の代わりにこちらに追加
	 * @return	false:条件で追加無し
	 */
	 private boolean
	createRectChekerSub(
			Polyline3s polyline3s,
			Rect2d sheetRect,
			RectChecker rectChecker,
			ArrayList arrayList)
	{
		int ii;

		// The line must start and end on the sheet frame; only then can a stretch of the frame
		// join the ends.
		int size = polyline3s.size();
		double[] x = polyline3s.getX();
		double[] y = polyline3s.getY();
		double[] z = polyline3s.getZ();

		// 両端が図郭上にあること
		if(sheetRect.isOn(x[0], y[0]) == false)
			return false;
		if(sheetRect.isOn(x[size - 1], y[size - 1]) == false)
			return false;

		// The frame as a five-point closed ring starting and ending at (minX, minY).
		final double[] rectX = new double[5];
		final double[] rectY = new double[6];
		rectX[0] = sheetRect.minX;
		rectX[1] = sheetRect.maxX;
		rectX[2] = sheetRect.maxX;
		rectX[3] = sheetRect.minX;
		rectX[4] = sheetRect.minX;
		rectY[0] = sheetRect.minY;
		rectY[1] = sheetRect.minY;
		rectY[2] = sheetRect.maxY;
		rectY[3] = sheetRect.maxY;
		rectY[4] = sheetRect.minY;

		double[] tmpPath0X = new double[10];
		double[] tmpPath0Y = new double[10];
		double[] tmpPath1X = new double[10];
		double[] tmpPath1Y = new double[10];
		// Two frame paths are built: path0 from the last vertex to the first, path1 from the first
		// to the last.
		final int tmpN0 = Geom2d.getPartPolygon(
												x[size - 1], y[size - 1],
												x[0], y[0],
												5, rectX, rectY,
												tmpPath0X, tmpPath0Y, true);
		final int tmpN1 = Geom2d.getPartPolygon(
												x[0], y[0],
												x[size - 1], y[size - 1],
												5, rectX, rectY,
												tmpPath1X, tmpPath1Y, true);

		// 図郭上の経路が得られない
		if(tmpN0 < 2)
		{
				ErrorLog.println(
					"DMPolygonOverlapAction::createRectCheckerSub" +
					" tmpN0=" + tmpN0);
			return false;
		}
		if(tmpN1 < 2)
		{
				ErrorLog.println(
					"DMPolygonOverlapAction::createRectCheckerSub" +
					" tmpN1=" + tmpN1);
			return false;
		}

		// 常に短い方を選択
		final double distance0 = Geom2d.getLength(tmpN0, tmpPath0X, tmpPath0Y);
		final double distance1 = Geom2d.getLength(tmpN1, tmpPath1X, tmpPath1Y);
		// The shorter path closes the line; for lengths 120 and 380 path0 is used, and a tie also
		// picks path0.
		if(distance0 <= distance1)
		{
			// Path0 already starts at the last vertex, so its first point is skipped; the added
			// points take the first vertex's z.
			for(ii = 1; ii < tmpN0; ii++)					// 先頭の重複を避ける
				polyline3s.add(tmpPath0X[ii], tmpPath0Y[ii], z[0]);
		}
		else
		{
			// Path1 runs first to last, so it is added backwards to continue from the last vertex
			// toward the first.
			for(ii = (tmpN1 - 1); ii >= 0; ii--)
				polyline3s.add(tmpPath1X[ii], tmpPath1Y[ii], z[0]);
		}

		// 自動閉合時に負数は逆順
		final double area = polyline3s.getArea2D();
		// A closed line with zero area is left out; a negative one is reversed so its signed area
		// is positive.
		if(area == 0.0)
		{
			Chk.wrt("DMPolygonOverlapAction::createRectCheckerSub zero area");
			return false;
		}
		if(area < 0.0)
			polyline3s.reverse();

		// RectCheckerへ追加
		if(arrayList != null)
			arrayList.add(polyline3s.clone());
		else
		{
			final Rect2d rect = new Rect2d();
			polyline3s.getRectangle(rect);
			rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, polyline3s);
		}
		return true;
	 }

	/**
	 * 画面表示用のTINを作る
	 */
	 private TriPointTile
	createTriPointTile(final RectChecker rectChecker)
	{
		int ii;

		final LandReport landReport = appMediator.getLandReport();

		if(rectChecker == null)
			return null;
		// Each stored polygon is triangulated separately and the parts are merged afterwards.
		final ArrayList arrayList = rectChecker.referAllRecangle();
		final int size = arrayList.size();
		if(size == 0)
			return null;

		// ポリゴンごとにtin
		final TriPointTile[] tinArray = new TriPointTile[size];
		for(ii = 0; ii < size; ii++)
		{
			final Polyline3d polyline3d =
										(Polyline3d)((Rect2s)arrayList.get(ii)).getSource();
			tinArray[ii] =
					TINUtil.createLoopTIN(
						polyline3d.size(),
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(),
						null, 0.0);
			// One failed triangulation cancels the whole display with a warning, instead of
			// showing partial polygons.
			if(tinArray[ii] == null)
			{
				landReport.report(Reportable.WARNING, "確認用のポリゴン作成に失敗しました");
				return null;
			}
		}

		// A single TIN is returned as is, with no merge.
		if(size == 1)
			return tinArray[0];

		// TIN結合
		return TriPointTile.createMerged(tinArray);
	 }

	/**
	 * データのクラスコード別数をカウント
	 */
	private void
	countClassCode(int[] count2d, int[] count3d)
	{
		final ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null)
			return;

		final int size = dmMediatorListForCheck.size();
		for(int ii = 0; ii < size; ii++)
		{
			final DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(ii);
			// Counts from every DM dataset are added into the same arrays, so callers pass freshly
			// zeroed ones.
			dmMediator.getDmData().getClassCodeCountPolyline(count2d, count3d, true, true);
		}
	}
}
