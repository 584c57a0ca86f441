/*
 * Checks medium road centerlines against medium road edge polygons. It picks the two shape layers
 * by feature code, asks for options in a dialog, then does the work on a new thread. For each
 * centerline with VFLAG 0 it finds the 2D midpoint, looks up candidate edges in a rectangle index,
 * and runs a point-in-polygon test. Each edge records its hits in its temporary slot. Afterwards,
 * edges with no hit or several hits, and centerlines whose midpoint lies in no edge, become
 * CheckInfo entries. Excluded edges are set to null inside the shared edge array, so every later
 * loop skips null slots.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class CommonRoadCheckAction extends MeasurableAction {
	static final String MENU_NAME = "道路中心線（中）チェック";
	private AppMediator appMediator;
	private CommonRoadCheckDialog commonRoadCheckDialog;

	/**
	 * Numbers the "centerline not inside any edge" entries across the process03 loop. process02
	 * resets it to zero at the start of each run.
	 */
	private int consecutiveCenterNon = 0;
	private int consecutiveCenterDup = 0;

	/**
	 * コンストラクタ
	 * @param appMediator メディエイター
	 */
	public CommonRoadCheckAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションが実行された。
	 * @param e イベントオブジェクト
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		SHPData[] shp_array = this.appMediator.getShpDataArray();
		if (shp_array == null) {
			this.appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		//道路縁及び道路中心線データを抽出
		SHPData shpData03 = null; //道路中心線（中）
		SHPData shpData20 = null; //道路縁（中）
		// If several layers share a feature code, the last one in the array is used.
		for (int i = 0; i < shp_array.length; i++) {
			if (shp_array[i].getFeatureTypeCode() == 10121) {
				shpData03 = shp_array[i];
			} else if (shp_array[i].getFeatureTypeCode() == 10120) {
				shpData20 = shp_array[i];
			}
		}

		// The centerline layer is checked first, so when both layers are missing only its warning
		// is shown.
		if (shpData03 == null) {
			this.appMediator.showWarningDialog(MENU_NAME, "道路中心線（中）がありません");
			return;
		} else if (shpData20 == null) {
			this.appMediator.showWarningDialog(MENU_NAME, "道路縁（中）がありません");
			return;
		}

		//ダイアログ生成
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, sized and centered once and then reused. Later runs only call
		// initialize, so the dialog keeps its size and position.
		if (this.commonRoadCheckDialog == null) {
			this.commonRoadCheckDialog = new CommonRoadCheckDialog(MENU_NAME);
			this.commonRoadCheckDialog.initialize();
			this.commonRoadCheckDialog.pack();
			this.commonRoadCheckDialog.setLocationToCenter(landFrame);
		} else {
			this.commonRoadCheckDialog.initialize();
		}

		//ダイアログ表示
		this.commonRoadCheckDialog.show();
		// Closing or cancelling the dialog ends the action before any report or thread is started.
		if (!this.commonRoadCheckDialog.isOK()) {
			return;
		}

		//ステータスバーを消去し、帳票パネルを表示する。
		this.appMediator.messageToStatusbar(null);
		this.appMediator.popReportPanel();

		//マルチスレッドで処理。
		this.spawn(shpData03, shpData20);
	}

	/**
	 * マルチスレッドで処理する。
	 */
	private void spawn(final SHPData shpDataCenter, final SHPData shpDataEdge) {
		//処理本体を起動。
		Runnable runnable01 = new Runnable() {
			public void run() {
				process00(shpDataCenter, shpDataEdge);
			}
		};
		// Each run gets a new thread, so actionPerformed returns right away after starting it.
		new Thread(runnable01).start();
	}

	/**
	 * 処理本体(1)
	 */
	private void process00(SHPData shpDataCenter, SHPData shpDataEdge) {
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor defaultCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); //ウエイティングカーソルに変更

		try {
			//モニタースレッドを開始    start monitor thread.
			new MonitorMulti(this, MENU_NAME).spawn(this.appMediator.getLandFrame());
			process01(shpDataCenter, shpDataEdge); //処理本体を起動する。 check process.
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = this.appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(defaultCursor); //元のカーソルに戻す。
			// Set in finally, so it is raised after both a normal end and an out-of-memory stop,
			// and the cursor is always restored.
			this.measureProcessDone = true;
		}
	}

	/**
	  * 処理本体(2)
	*/
	private void process01(SHPData shpDataCenter, SHPData shpDataEdge) {
		//残量・使用メモリが表示される。
		Performance p = new Performance();

		//タイトル表示
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		this.appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfoCenter = new CheckInfo(100);
		CheckInfo checkInfoEdgeNon = new CheckInfo(100);
		CheckInfo checkInfoEdgeDup = new CheckInfo(100);

		//チェック本体   main process
		this.process02(shpDataCenter, shpDataEdge, checkInfoCenter, checkInfoEdgeNon, checkInfoEdgeDup);

		//モニタースレッドからキャンセルされたかどうかで報告を分ける
		if (this.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		} else {
			// measureCountAll holds the number of centerline polylines and measureCountCurrent
			// holds the last loop index reached in process03. It is zero-based, so with 50
			// centerlines a full run leaves 49.
			landReport.report(Reportable.REPORT, "対象となる道路縁の数=" + this.measureCountAll);
			landReport.report(Reportable.REPORT, "発生した道路中心線の数=" + this.measureCountCurrent);
		}

		//再描画とパフォーマンス出力
		this.appMediator.draw2D();
		this.appMediator.updateDraw();
		p.report(landReport);

		//終了メッセージ
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
		this.appMediator.messageToStatusbar(MENU_NAME + "終了");

		//チェックリスト
		if (this.measureCanceled == false) {
			// Everything is merged into the edge-non list in this order: edge-non entries, then
			// edge-dup entries, then centerline entries. This happens only when the run was not
			// cancelled.
			checkInfoEdgeNon.merge(checkInfoEdgeDup);
			checkInfoEdgeNon.merge(checkInfoCenter);
			this.appMediator.setCheckInfoChecked(checkInfoEdgeNon, MENU_NAME);
			if (checkInfoEdgeNon.size() > 0) {
				this.appMediator.popCoordListPanelChecked();
			}
		}

		//レポートの最終行を全て表示する。
		this.appMediator.showReportLastRow();
	}

	/**
	 * 処理本体
	 * @param shpDataCenter 道中のシェープ。
	 * @param shpDataEdge 道縁のシェープ。
	 * @param checkInfoCenter 道中の情報アキュムレータ。
	 * @param checkInfoEdgeNon 道縁の情報アキュムレータ。
	 * @param checkInfoEdgeDup 道縁の情報アキュムレータ。
	 */
	private void process02(SHPData shpDataCenter, SHPData shpDataEdge, CheckInfo checkInfoCenter,
			CheckInfo checkInfoEdgeNon, CheckInfo checkInfoEdgeDup) {

		this.appMediator.getLandReport();

		//道縁（中）ポリラインを取得。
		SHPPolyline[] plShpEdge = shpDataEdge.getPolylineArray();
		// Returning here leaves all three CheckInfo lists empty, but process01 still writes its
		// closing report.
		if (plShpEdge == null) {
			this.appMediator.showWarningDialog(MENU_NAME, "道路縁ポリゴンがありません");
			return;
		}

		//テンポラリ初期化（ヒットした道中ポリラインを格納する）
		for (int i = 0; i < plShpEdge.length; i++) {
			plShpEdge[i].setTemporary(null);
		}

		//3d道路縁を作成する。配列要素自身を条件により書き換えている。
		this.createPolyline3d(plShpEdge);

		this.consecutiveCenterNon = 0; //道縁に含まれない道中を数える
		this.consecutiveCenterDup = 0;

		//道中と道縁をチェックする。
		RectChecker rectChk = this.createRectChecker(shpDataEdge, plShpEdge); //道縁を登録して道中をチェックする。
		this.process03(shpDataCenter, rectChk, checkInfoCenter, checkInfoEdgeDup); //道中を道縁リストとチェックする。

		boolean isEdgeNon = this.commonRoadCheckDialog.isEdgeNon();
		boolean isEdgeDup = this.commonRoadCheckDialog.isEdgeDup();

		//結果を集計する。format the result.
		int consecutiveEdgeNon = 0;
		int consecutiveEdgeDup = 0;
		// A temporary of null means no centerline midpoint hit this edge. An SHPPolyline means
		// exactly one hit, which is not reported. An ArrayList means two or more hits.
		for (int i = 0; i < plShpEdge.length; i++) {
			if (plShpEdge[i] == null) {
				continue;
			}

			Object obj = plShpEdge[i].getTemporary();
			if (obj != null) { //道中のhitがあった場合(one or plural)
				if (isEdgeDup && obj instanceof ArrayList) {
					int count = ((ArrayList) obj).size(); //何本の道中がhitしたのか。
					// AppOpt.hide receives the count before it is incremented, while the message
					// uses the incremented value, so the first entry is numbered (1). A hidden
					// entry is added without shape or point.
					boolean hidden = AppOpt.hide(consecutiveEdgeDup++);

					Point3d pt3b = plShpEdge[i].getReferPoint(true);
					checkInfoEdgeDup.addInfo("("+consecutiveEdgeDup+") 複数の道路中心線の中点を含む道路縁 中心線の本数="+count+" "+Fmt.getCoord(pt3b, hidden),
							hidden? null : plShpEdge[i], hidden? null : pt3b);
				}
			} else { //道中のhitがなかった場合（道縁-道中アンマッチ）    not detected. candidate error.
				if (isEdgeNon) {
					boolean hidden = AppOpt.hide(consecutiveEdgeNon++);
					Point3d pt3b = plShpEdge[i].getReferPoint(true);
					checkInfoEdgeNon.addInfo("("+consecutiveEdgeNon+") 道路中心線の中点を含まない道路縁 "+Fmt.getCoord(pt3b, hidden),
							hidden? null : plShpEdge[i], hidden? null : pt3b);
				}
			}

			//テンポラリをクリア always set null.
			plShpEdge[i].setTemporary(null);
		}
	}

	/**
	 * @param shpDataCenter 道中のシェープ。
	 * @param rectChk 道縁リスト用のアルゴリズム
	 * @param checkInfoCenter 道中の情報アキュムレータ。
	 * @param checkInfoEdgeDup 道縁の情報アキュムレータ。
	 */
	private void process03(/* in */SHPData shpDataCenter, /* in */RectChecker rectChk, /* out */CheckInfo checkInfoCenter,
			/* out */CheckInfo checkInfoEdgeDup) {

		//道中ポリラインを取得。
		SHPPolyline[] plShpCenter = shpDataCenter.getPolylineArray();
		if (plShpCenter == null) {
			this.appMediator.showWarningDialog(MENU_NAME, "道路中心線ポリラインがありません");
			return;
		}

		//VFLAGフィールドを取得する。
		int fldVflagIndex = shpDataCenter.getDbfData().getColumnIndex("VFLAG");
		if (fldVflagIndex == -1) {
			this.appMediator.showWarningDialog(MENU_NAME, "属性[VFLAGがありません");
			return;
		}

		this.commonRoadCheckDialog.isEdgeDup();
		//道縁に一度も含まれない道中がないかチェックする。 detect orphan road center.
		boolean isCenterNon = this.commonRoadCheckDialog.isCenterNon();

		ArrayList rectGotList = new ArrayList(1000); //道縁の矩形をもらうためのArrayList（再利用）
		// The total includes centerlines that are later skipped for VFLAG or zero length.
		this.measureCountAll = plShpCenter.length; //すべての数。
		for (int i = 0; i < plShpCenter.length; i++) {
			this.measureCountCurrent = i; //現在処理中の数。道中ポリライン

			//道中の性質（VFLAG=0のみ）
			int vflag = plShpCenter[i].getAttributeInt(fldVflagIndex);
			// Only centerlines with VFLAG 0 are tested; all others count toward progress but
			// produce no entries.
			if (vflag != 0) {
				continue;
			}

			Polyline3d currCenter = plShpCenter[i].getPolyline3d();
			double totLen2D = currCenter.getLength2D();
			// A zero-length line has no usable midpoint, so it is logged and skipped.
			if (totLen2D == 0) {
				Chk.wrt("CommonRoadCheckAction::process03 zero length");
				continue;
			}

			//道中の中点（全長÷２）を得る。ここはZ値を区別しない。
			if (Geom2d.getPointDistance(currCenter.size(), currCenter.getX(), currCenter.getY(), totLen2D / 2)) {
				double px = Geom2d.intersectionX;
				double py = Geom2d.intersectionY;

				//マッチしたかどうか。
				boolean isMatchedPoint = false;

				//同じ矩形範囲にある型Rect2sのリストを得る。
				int count = rectChk.getRectByPoint(px, py, rectGotList); //レコードを取得する。
				for (int j = 0; j < count; j++) {
					Rect2s currRect = (Rect2s) rectGotList.get(j); //道縁-レコード
					SHPPolyline currEdge = (SHPPolyline) currRect.getSource(); //道縁

					//中点が道縁の内側にあるとき。
					if (Geom2d.isInsideAngle(px, py, currEdge.getCount(), currEdge.getX(), currEdge.getY(), false, false)) {
						isMatchedPoint = true;

						//複数道中のため、getTemporary()にリストを保持。
						Object tempObj = currEdge.getTemporary();
						// The first hit stores the centerline itself. The second hit replaces it
						// with an ArrayList holding both lines, and further hits are appended. A
						// midpoint inside two overlapping edges marks both edges.
						if (tempObj != null) {
							ArrayList tempArray;
							if (tempObj instanceof SHPPolyline) {
								tempArray = new ArrayList(2);
								tempArray.add(tempObj);
								currEdge.setTemporary(tempArray);
							} else {
								tempArray = (ArrayList) tempObj;
							}
							tempArray.add(plShpCenter[i]);
						} else {
							currEdge.setTemporary(plShpCenter[i]);
						}
					}
				}

				if (!isMatchedPoint && isCenterNon) {
					boolean hidden = AppOpt.hide(this.consecutiveCenterNon++);
					// The midpoint is computed in 2D only, so Z is given the fixed value -999.
					Point3d pt3b = new Point3d(px, py, -999);
					checkInfoCenter.addInfo("("+this.consecutiveCenterNon+") 道路縁に含まれない道路中心線の中点 "+Fmt.getCoord(pt3b, hidden),
							hidden? null : plShpCenter[i], hidden? null : pt3b);
				}
			} else {
				Chk.wrt("CommonRoadCheckAction::process03 fail mid point");
			}
		}
	}

	/**
	 * 3d道路縁を作成する。ちょっとやばいコード。配列要素自身を条件により書き換え、nullも入れる。
	 */
	private Polyline3d[] createPolyline3d(SHPPolyline[] plShpEdge) {
		// With no edges there is nothing to build; the caller ignores the return value anyway.
		if (plShpEdge == null || plShpEdge.length == 0) {
			return null;
		}

		//nullを含みうる3d道縁の配列。
		Polyline3d[] plEdge3dArray = new Polyline3d[plShpEdge.length];

		for (int i = 0; i < plShpEdge.length; i++) {
			//道縁より種別を取得する。
			int cdKubun = plShpEdge[i].getAttributeInt("CD_KUBUN");

			//種別が2の道縁は除外する。
			if (cdKubun == 2) {
				plShpEdge[i] = null;
				continue;
			}

			//道縁の閉合をチェック。  check
			if (plShpEdge[i].isClosed() == false) {
				Chk.wrt("CommonRoadCheckAction::createPolyline3d not closed");
				plShpEdge[i] = null;
				continue;
			}

			//道縁の面積を算出。
			double currEdgeS2D = plShpEdge[i].getArea2D();
			// Only negative signed areas are kept, and their size must reach AREA_MIN. For
			// example, -0.5 is rejected as too small, +4.0 is rejected for its sign, and -3.2 is
			// kept.
			if (currEdgeS2D >= 0) {
				Chk.wrt("CommonRoadCheckAction::createPolyline3d positive area="+currEdgeS2D);
				plShpEdge[i] = null;
				continue;
			} else if (-currEdgeS2D < AREA_MIN) {
				Chk.wrt("CommonRoadCheckAction::createPolyline3d small area="+currEdgeS2D);
				plShpEdge[i] = null;
				continue;
			}

			//道縁のポリライン作成
			plEdge3dArray[i] = (Polyline3d) plShpEdge[i].getPolyline3d().clone();
			//ポリライン内の同一点を除去する。
			plEdge3dArray[i].removeSamePoint();
		}

		return plEdge3dArray;
	}

	/**
	 * 道縁リスト用のアルゴリズムをセットアップする。
	 */
	private RectChecker createRectChecker(SHPData shpDataEdge, SHPPolyline[] plShpEdge) {
		Rect2d exRect = new Rect2d();

		//道縁ファイルの範囲を得る。
		Rect2d rangeEdge = (Rect2d) shpDataEdge.getFileRect().clone();
		// The index covers the extent of the whole edge file and is sized by the full array
		// length, including slots already set to null.
		RectChecker rectChk = new RectChecker(rangeEdge, plShpEdge.length, RECT_PER_TILE); //アルゴリズムの初期化。
		for (int i = 0; i < plShpEdge.length; i++) {
			if (plShpEdge[i] == null) {
				continue;
			}
			plShpEdge[i].getRectangle(exRect); //道縁の外接矩形をexRectに設定。
			// The SHPPolyline is attached as the source of its rectangle, which process03 gets
			// back through getSource.
			rectChk.addRect(exRect.minX, exRect.minY, exRect.maxX, exRect.maxY, plShpEdge[i]); //アルゴリズムに道縁を登録
		}
		return rectChk;
	}

	/**
	 * RECT_PER_TILE is passed to the RectChecker constructor. AREA_MIN is compared with the
	 * magnitude of getArea2D, in that method's area units.
	 */
	private static final int RECT_PER_TILE = 10;
	private static final double AREA_MIN = 1.0;

} //end of class
