/*
 * Promotes non-DEM laser points to DEM points over several passes, each driven by a TIN rebuilt
 * from the current DEM points. actionPerformed checks the data and shows the dialog, then starts a
 * thread that runs processAll under a progress monitor. Each pass classifies every non-DEM point
 * inside the TIN: U if it lies at or below the TIN, S if it lies above by at most the dialog
 * distance, or T if a slope-extension profile across its long triangle passes above it. The
 * instance counters are shared between runIteration and addTriangleTypeT. process3 reads the
 * dialog, so initializeDialog or actionPerformed must have created it first.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * レーザフィルタTINアクション
 *
 */
public class LaserFilterTinAction extends MeasurableAction
{
	//アクション名
	private static final String
		MENU_NAME = "test TINによるDEM点追加";

	//アプリ調停クラス
	private AppMediator appMediator;

	//レーザフィルタTINダイアログ
	private LaserFilterTinDialog laserFilterTinDialog;

	//連続した点番
	private int consecutiveChecked;
	/**
	 * Reset only in processAll, so entry numbers keep rising across all passes of one run.
	 */
	private int consecutiveConfirm;

	//長い辺をふたつ以上持つ三角形の数
	private int countLong;
	//三角形の全ての辺が長い区分の数
	private int countBig;
	//追加したDEM点の数
	private int countElevation;
	//追加したDEM点の区分の数(TIN以下の点)
	private int countTypeU;
	//追加したDEM点の区分の数(TINからの距離が閾値以内の点)
	private int countTypeS;
	//追加したDEM点の区分の数(長い三角形の中の点)
	private int countTypeT;
/**
 * コンストラクタ
 * @param appMediator アプリ調停クラス
 */
public LaserFilterTinAction(AppMediator appMediator)
{
	super(MENU_NAME + "...");

	this.appMediator = appMediator;
}
/**
 * ダイアログを生成する (test)
 * @param also 報告先
 */
void initializeDialog(Reportable also)
{
	//計測開始時初期化
	super.measureInitialize();

	// The dialog is built once and reused; unlike actionPerformed, this path does not call
	// initialize again on an existing dialog.
	if (laserFilterTinDialog == null)
		{
		LandFrame landFrame = appMediator.getLandFrame();

		laserFilterTinDialog = new LaserFilterTinDialog(MENU_NAME);
		laserFilterTinDialog.initialize();
		laserFilterTinDialog.pack();
		//ダイアログを親の中央に配置する
		laserFilterTinDialog.setLocationToCenter(landFrame);
		}

	laserFilterTinDialog.report(also);
}
/**
 * アクションイベントの処理
 * @param e イベント
 */
public void actionPerformed(ActionEvent e)
{
	//計測開始時初期化
	super.measureInitialize();
	//レポートパネルをポップする
	appMediator.popReportPanel();

	//レポートを得る
	LandReport landReport = appMediator.getLandReport();
	landReport.report(Reportable.REPORT, MENU_NAME + "...");
	landReport.report(Reportable.REPORT, "DEM点をスキャンラインに沿って追加します");

	//レーザ計測点データを得る
	LaserData laserData = LaserMediator.getLaserData(appMediator);
	// Each guard warns and stops before the dialog opens, so the worker thread never sees absent,
	// empty or DEM-less data.
	if (laserData == null)
		{
		appMediator.showWarningDialog(MENU_NAME, "レーザ計測点データがありません");
		return;
		}

	if (laserData.size() == 0)
		{
		appMediator.showWarningDialog(MENU_NAME, "レーザ計測点の数がゼロです");
		return;
		}

	if (!laserData.hasLayerElevation())
		{
		appMediator.showWarningDialog(MENU_NAME, "DEM点がありません");
		return;
		}

	LandFrame landFrame = appMediator.getLandFrame();
	//ダイアログを用意する
	if (laserFilterTinDialog == null)
		{
		laserFilterTinDialog = new LaserFilterTinDialog(MENU_NAME);
		laserFilterTinDialog.initialize();
		laserFilterTinDialog.pack();
		//ダイアログを親の中央に配置する
		laserFilterTinDialog.setLocationToCenter(landFrame);
		}
		else
		{
		laserFilterTinDialog.initialize();
		}

	//ダイアログに入力させる
	laserFilterTinDialog.show();
	// isOK is read right after show, so this relies on show returning only once the user has
	// closed the dialog.
	if (!laserFilterTinDialog.isOK())
		{
		//キャンセルされた
		return;
		}

	//ステータスバーをクリーンアップする
	appMediator.messageToStatusbar(null);

	//別スレッドを立ち上げる
	spawn(laserData);
}
/**
 * 別スレッドを立ち上げる
 */
private void spawn(final LaserData laserData)
{
	Runnable runnable = new Runnable()
		{
		public void run()
			{runWithMonitor(laserData);}
		};

	// The passes run off the event thread so the window and the progress monitor stay live during
	// the long TIN builds.
	new Thread(runnable).start();
}
/**
 * 別スレッドで走る
 */
private void runWithMonitor(LaserData laserData)
{
	//レポートを得る
	LandReport landReport = appMediator.getLandReport();
	LandFrame landFrame = appMediator.getLandFrame();

	//カーソルを砂時計にする
	Cursor cursorWas = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	// The finally block restores the cursor and sets measureProcessDone on every exit path,
	// including the early returns in the catch blocks.
	try {
		//進行状況モニタを用意する
		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
		//動作開始
		monitorMulti.spawn(appMediator.getLandFrame());

		//本体処理
		processAll(laserData);
		
	} catch(OutOfMemoryError e) {
		// After a memory failure the run is abandoned, and a warning goes both to the report and
		// to a dialog.
		System.gc();
		//レポートする
		landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return;

	} catch(Exception e) {
		// Other exceptions are only printed; the report gets no message for them.
		e.printStackTrace();
		return;

	} finally {
		//カーソルを戻す
		landFrame.setCursor(cursorWas);
		//レポートの最終行を表示する
		appMediator.showReportLastRow();
		//計測を終了する
		measureProcessDone = true;
	}
}
/**
 * 処理の実行
 */
private void processAll(LaserData laserData)
{
	//レポートを得る
	LandReport landReport = appMediator.getLandReport();

	landReport.report(Reportable.REPORT, MENU_NAME + " 開始");

	//最大件数
	final int maxVirtual = 10000;

	//未確認点の情報
	CheckInfo checkInfoChecked = new CheckInfo(maxVirtual);
	//確認点の情報
	CheckInfo checkInfoConfirm = new CheckInfo(maxVirtual);

	//連続した点番の初期化
	consecutiveChecked = 0;
	// Both lists are fresh per run, so numbering restarts here.
	consecutiveConfirm = 0;

	//本体処理
	processLoops(laserData, checkInfoChecked, checkInfoConfirm);

	// This counts list entries, one per promoted point, not the sum of the values returned by
	// setCurveElevation.
	landReport.report(Reportable.REPORT, (consecutiveConfirm) + "個のDEM点を追加しました");

	//確認点・未確認点を登録する
	appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
	// When both lists have entries, the confirmed list is the one brought forward.
	appMediator.setCheckInfoConfirm(checkInfoConfirm);

	//未確認点ウィンドウをポップする
	if (checkInfoConfirm.size() > 0)
		{appMediator.popCoordListPanelConfirm();}
	else if (checkInfoChecked.size() > 0)
		{appMediator.popCoordListPanelChecked();}

	landReport.report(Reportable.REPORT, MENU_NAME + " 終了");
}
/**
 * 1パス相当の処理
 * @param laserData レーザ計測点データ
 * @param checkInfoChecked 未確認点の情報
 * @param checkInfoConfirm 確認点の情報
 */
private void processLoops(LaserData laserData, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm)
{
	//ループを走る
	process3(laserData, checkInfoChecked, checkInfoConfirm, appMediator.getLandReport(), null);

	//レーザデータをレーザ表示スレッドへ送る
	LaserMediator.showLaserData(laserData, MENU_NAME, appMediator);
	//TINを表示スレッドへ送る
	if (laserFilterTinDialog.isShowTin())
		{
		try {
			// This display TIN is built after all passes, so it includes every point promoted in
			// this run.
			TriPointTile tile = LaserMediator.createTin(laserData, false, true, false, MENU_NAME + " " + "DEMのTIN作成", false, 0.0, appMediator);
			LaserMediator.showTin(tile, true, appMediator);
		} catch(CanceledException e) {
			measureCanceled = true;
		}
	}
}
/**
 * ループを走る
 * @param laserData レーザ計測点データ
 * @param checkInfoChecked 未確認点の情報
 * @param checkInfoConfirm 確認点の情報
 * @param landReport レポート
 * @param measureString0 計測用文字列または空または無し
 */
void process3(LaserData laserData, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, LandReport landReport, String measureString0)
{
	// Stored in a field for the progress monitor's text; it may be null when called from
	// processLoops.
	this.measureString0 = measureString0;

	//点列
	LaserPoint[] points = laserData.getPointArray();

	//ループ回数
	int loopCount = laserFilterTinDialog.getLoopCount();
Chk.wrt("LaserFilterTinAction::process4 loopCount=" + loopCount);

	//ループ処理
	for (int loop = 0; loop < loopCount; loop++)
		{
		//1回ぶんの処理
		boolean valid = runIteration(points, laserData, loop, loopCount, checkInfoChecked, checkInfoConfirm, landReport, measureString0);
		// A pass that is cancelled, yields no TIN, or adds no DEM point ends the remaining passes.
		if (!valid) break;
		}
}
/**
 * 1ループぶんの処理
 * @param points 点列
 * @param laserData レーザ計測点データ
 * @param loop ループ回数インデックス(0〜)
 * @param loopCount ループ回数
 * @param checkInfoChecked 未確認点の情報
 * @param checkInfoConfirm 確認点の情報
 * @param landReport レポート
 * @param measureString0 計測用文字列または空または無し
 * @return 有効な処理をしたか
 */
private boolean runIteration(LaserPoint[] points, LaserData laserData, int loop, int loopCount
					, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, LandReport landReport, String measureString0)
{
	//TIN作成のための点
	Point3d pointTin = new Point3d();

	//対象点からTINまでの距離
	double distanceTin = laserFilterTinDialog.getDistFromTin();

	//メッセージ文字列
	String message = ((measureString0 != null) ? measureString0 : "") + " " + "DEMのTIN作成" + " " + (loop + 1) + "/" + loopCount;

	//長い辺をふたつ以上持つ三角形の数
	countLong = 0;
	//三角形の全ての辺が長い区分の数
	countBig = 0;
	//追加したDEM点の数
	countElevation = 0;
	//追加したDEM点の区分の数(TIN以下の点)
	countTypeU = 0;
	//追加したDEM点の区分の数(TINからの距離が閾値以内の点)
	countTypeS = 0;
	//追加したDEM点の区分の数(長い三角形の中の点)
	countTypeT = 0;

	//DEM点のTIN
	TriPointTile tTIN = null;
	//利用者による中断の可能性あり
	try {
		tTIN = LaserMediator.createTin(laserData, false, true, false, message, false, 0.0, appMediator);
	} catch(CanceledException e) {
		measureCanceled = true;
		return false;
	}
	// No TIN leaves nothing to classify against. The threshold computed next shrinks linearly from
	// 10 m on the first pass to 1 m on the last; with four passes it is 10, 7, 4, 1.
	if (tTIN == null) return false;

	//三角形の辺が長い基準の長さ(ループごとに10mから1mへ縮める)
	double sideLong = 10.0 - 9.0 * loop / (loopCount - 1);

	//デバッグ
Chk.wrt("LaserFilterTinAction::process4 loopIndex=" + loop + " sideLength=" + sideLong);

	//計測用
	measureString1 = "DEM点追加" + " " + (loop + 1) + "/" + loopCount;

	//点列を先頭から最後まで走査する
	measureCountAll = points.length;
	// measureCountCurrent lets the monitor show progress through the points of this pass.
	for (int nth = 0; nth < points.length; nth++)
		{
		//処理済み
		measureCountCurrent = nth;

		//DEM点は処理の対象外とする
		if (points[nth].isLayerElevation()) continue;

		//TIN作成のための点
		pointTin.x = points[nth].getCoordX();
		// Only x and y are set; the z read after getTriangle is taken as the TIN height here, and
		// nothing in this method assigns it.
		pointTin.y = points[nth].getCoordY();

		//点を含む三角形を得る
		TriPoint triPoint = tTIN.getTriangle(pointTin, false);
		// Points outside every triangle of the TIN are skipped.
		if (triPoint == null) continue;

		//差
		double dz = points[nth].getCoordZ() - pointTin.z;

		// U is tested first, so the following branch effectively means 0 < dz <= distance. With a
		// distance of 0.3, dz 0.2 falls in S and dz 0.5 falls in T.
		if (dz <= 0.0)
			{
			//区分U

			//標高値をセットする
			int added = points[nth].setCurveElevation();
			// setCurveElevation returns how many DEM points it added, so countElevation can differ
			// from the sum of the type counts.
			countElevation += added;
			countTypeU++;

			//リストへ登録する
			if (checkInfoConfirm != null)
				{
				consecutiveConfirm++;
				checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") "+ (loop+1) + " U 追加DEM点=" + added, points[nth], points[nth]);
				}
			}
		else if (dz >= 0.0 && dz <= distanceTin)
			{
			//区分S

			//標高値をセットする
			int added = points[nth].setCurveElevation();
			countElevation += added;
			countTypeS++;

			//リストへ登録する
			if (checkInfoConfirm != null)
				{
				consecutiveConfirm++;
				checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") "+ (loop+1) + " S 追加DEM点=" + added, points[nth], points[nth]);
				}
			}
		else	{
			//区分T
			addTriangleTypeT(points[nth], triPoint, tTIN, sideLong, (loop+1), checkInfoChecked, checkInfoConfirm);
		}
		}

	// landReport may be null for callers that do not want per-pass lines.
	if (landReport != null)
		{
		landReport.report(Reportable.REPORT, (loop+1) + "回目 追加したDEM点の数=" + countElevation);
		}

	// Cancellation is checked only after the whole pass has run.
	if (measureCanceled) return false;

//debug
Chk.wrt("LaserFilterTin::process4 loop=" + loop
	+ " countLong=" + countLong + " countBig=" + countBig
	+ " countElevation=" + countElevation);

//debug
Chk.wrt("LaserFilterTin::process4 loop=" + loop
	+ " countTypeU=" + countTypeU
	+ " countTypeS=" + countTypeS
	+ " countTypeT=" + countTypeT);

	//1つも追加されなかった場合、残りの処理を行わない
	if (countElevation == 0) return false;

	// True means at least one point was added, so the next pass can rebuild the TIN with those
	// points.
	return true;
}
/**
 * 区分Tの点を追加する
 * @param laserPoint 対象点を指定する
 * @param triPoint 現在の三角形
 * @param tTIN TINを指定する
 * @param sideLong 三角形の辺が長い基準の長さ (m)
 * @param loop ループ回数インデックス+1
 * @param checkInfoChecked 未確認点の情報
 * @param checkInfoConfirm 確認点の情報
 */
private void addTriangleTypeT(LaserPoint laserPoint, TriPoint triPoint, TriPointTile tTIN, double sideLong, int loop, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm)
{
	//基準の距離の自乗
	double distSquareLong = sideLong * sideLong;

	//頂点の配列
	Point3d[] arrayPoint =
		{ triPoint.apex0, triPoint.apex1, triPoint.apex2 };

	//辺の長さの自乗を得る
	double[] arraySide = new double[3];

	//条件を満たした辺の数
	int countSide = 0;

	// Edge sp runs from apex sp to apex se, with se wrapping to 0, giving edges 0-1, 1-2 and 2-0.
	// Squared lengths are compared with the squared threshold, so no sqrt is needed.
	for (int sp = 0, se = 1; sp < 3; sp++, se++)
		{
		if (se == 3) se = 0;

		double dx = arrayPoint[se].x - arrayPoint[sp].x;
		double dy = arrayPoint[se].y - arrayPoint[sp].y;

		arraySide[sp] = dx * dx + dy * dy;

		//辺が長いかどうか
		if (arraySide[sp] > distSquareLong) countSide++;

		// A degenerate triangle stops the method before it reaches the countLong or countBig
		// tallies.
		if (arraySide[sp] == 0.0)
			{
			//おかしいね
			ErrorLog.println("LaserFilterTinAction::process5 zero length side");
			return;
			}
		}

	//長い辺がふたつ以上あること
	if (countSide < 2) return;

	//デバッグ用カウント
	countLong++;

	//すべての辺が長い場合は対象外
	if (countSide == 3)
		{
		// Triangles whose three sides are all long are counted but left alone.
		countBig++;
		return;
		}

	//一番短い辺に対する頂点を対角線の先端にする
	//頂点指標(対角線の先端)
	int pDiagonal = 0;
	//対角線の辺指標
	int sDiagonalLeft = 1;
	int sDiagonalRight = 2;

	// Edge 1 (apex 1 to 2) lies opposite apex 0, edge 2 lies opposite apex 1, and edge 0 lies
	// opposite apex 2. The two apex indices held in sDiagonalLeft and sDiagonalRight are the
	// endpoints of the shortest edge.
	double lengthShortest = arraySide[1];

	if (arraySide[2] < lengthShortest)
		{
		pDiagonal = 1;
		sDiagonalLeft = 2;
		sDiagonalRight = 0;
		lengthShortest = arraySide[2];
		}

	if (arraySide[0] < lengthShortest)
		{
		pDiagonal = 2;
		sDiagonalLeft = 0;
		sDiagonalRight = 1;
		lengthShortest = arraySide[0];
		}

	//対角線の向き
	double dx = arrayPoint[pDiagonal].x - laserPoint.x;
	double dy = arrayPoint[pDiagonal].y - laserPoint.y;

	// The factor (d+1)/d places the virtual point 1 m beyond the apex. For example, with d = 4 the
	// factor is 1.25, which puts the point 5 m from the laser point along the same line.
	double rate = Math.sqrt(dx*dx + dy*dy);
	if (rate == 0.0) return;

	//延長率(頂点の1m先まで延ばす)
	rate = (rate + 1.0) / rate;

	//仮想点を得る
	Point3d virtualPoint = new Point3d();
	virtualPoint.x = laserPoint.x + dx * rate;
	virtualPoint.y = laserPoint.y + dy * rate;

	//TINから標高値を得る
	if (!tTIN.getElevationOnTin(virtualPoint)) return;

	//対角線の判断を行う

	//TINのZが対角線の先端の下にある
	if (virtualPoint.z >= arrayPoint[pDiagonal].z) return;

	//対象点と対角線の先端を結ぶ線と、対辺との交点P3を得る
	if (!Geom2d.getLineIntersection(
		laserPoint.x, laserPoint.y,
		arrayPoint[pDiagonal].x, arrayPoint[pDiagonal].y,
		arrayPoint[sDiagonalLeft].x, arrayPoint[sDiagonalLeft].y,
		arrayPoint[sDiagonalRight].x, arrayPoint[sDiagonalRight].y))
		{
		// Geom2d returns its result in static fields, so they are read immediately after each
		// successful call.
		ErrorLog.println("LaserFilterTinAction::process5 fail line intersection");
		return;
		}

	//P3
	Point3d point3 = new Point3d();
	point3.x = Geom2d.intersectionX;
	point3.y = Geom2d.intersectionY;

	//P3の標高値を得る
	if (!triPoint.getElevation(point3, false, true)) //サイド
		{
		// P3's height is taken from the current triangle's plane along its shortest side.
		ErrorLog.println("LaserFilterTinAction::process5 fail side elevation");
		return;
		}

	//P3の向き
	dx = point3.x - laserPoint.x;
	// T1 lies 1 m past P3, outside the triangle, and the ground there must drop below P3 for the
	// point to qualify.
	dy = point3.y - laserPoint.y;

	rate = Math.sqrt(dx*dx + dy*dy);
	if (rate == 0.0) return;

	//延長率(P3の1m先まで延ばす)
	rate = (rate + 1.0) / rate;

	//点t1を得る
	Point3d pointT1 = new Point3d();
	pointT1.x = laserPoint.x + dx * rate;
	pointT1.y = laserPoint.y + dy * rate;

	//TINから標高値を得る
	if (!tTIN.getElevationOnTin(pointT1)) return;

	//TINのZがP3の下にある
	if (pointT1.z >= point3.z) return;

	//断面の折れ線(横軸は距離、縦軸は標高値)
	double[] dblX = new double[5];
	double[] dblY = new double[5];

	//点t1
	dblX[0] = 0.0;
	// The profile runs along the line through T1, P3 and the apex, with x measured from T1. Index
	// 2 is left free for the crossing of the two slope extensions.
	dblY[0] = pointT1.z;

	//P3
	dblX[1] = dblX[0] + 1.0;
	dblY[1] = point3.z;

	//対角線の先端
	dx = arrayPoint[pDiagonal].x - point3.x;
	dy = arrayPoint[pDiagonal].y - point3.y;

	// The apex sits at 1 plus the horizontal distance from P3 to the apex, and the virtual point
	// sits 1 m after it.
	dblX[3] = dblX[1] + Math.sqrt(dx*dx + dy*dy);
	dblY[3] = arrayPoint[pDiagonal].z;

	//仮想点
	dblX[4] = dblX[3] + 1.0;
	dblY[4] = virtualPoint.z;

	//両側の傾きの延長線の交点を得る
	if (!Geom2d.getLineIntersection(
		dblX[0], dblY[0],
		dblX[1], dblY[1],
		dblX[3], dblY[3],
		dblX[4], dblY[4]))
		{
		ErrorLog.println("LaserFilterTinAction::process5 fail poly intersection");
		return;
		}

	//交点
	dblX[2] = Geom2d.intersectionX;
	// Example: T1 (0,9), P3 (1,10), apex (5,10) and virtual (6,9) give the lines y = 9 + x and y =
	// 15 - x. These cross at (3,12), the top of the bridge.
	dblY[2] = Geom2d.intersectionY;

	//全座標を含む四角
	Rect2d rect2d = new Rect2d();
	// The bounds let the vertical probe span every profile height, with a 1 m margin on each side.
	rect2d.expand(dblX.length, dblX, dblY);

	//対象点の横軸座標を得る
	dx = point3.x - laserPoint.x;
	dy = point3.y - laserPoint.y;

	// The laser point lies between P3 and the apex, so its profile x is 1 plus its distance from
	// P3. In the example above, a distance of 2 gives x = 3 and a bridge height of 12.
	double diagonalLong = dblX[1] + Math.sqrt(dx*dx + dy*dy);

	//対象点の位置での縦線と折れ線の交点
	if (!Geom2d.getIntersection(
		diagonalLong, rect2d.minY-1.0,
		diagonalLong, rect2d.maxY+1.0,
		dblX.length, dblX, dblY))
		{
		ErrorLog.println("LaserFilterTinAction::process5 fail vertical intersection");
		return;
		}

	//橋の標高値
	double bridge = Geom2d.intersectionY;

	//対象点が橋を上回った
	if (laserPoint.z > bridge) return;

	//標高値をセットする
	int added = laserPoint.setCurveElevation();

	//デバッグ用カウント
	countElevation += added;
	// A point at or under the bridge, such as one at z = 11 in the example, is promoted as type T.
	countTypeT++;

	//リストへ登録する
	if (checkInfoConfirm != null)
		{
		consecutiveConfirm++;
		// Here loop already holds the pass index plus one.
		checkInfoConfirm.addInfo("(" + consecutiveConfirm + ") " + loop + " T 追加DEM点=" + added, laserPoint, laserPoint);
		}
}
}
