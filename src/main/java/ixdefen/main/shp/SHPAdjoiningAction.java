/*
 * Snaps the geometry of one shape dataset, the target, onto a second one, the reference, within a
 * distance chosen in a dialog. actionPerformed checks that at least two datasets are loaded, reads
 * the chosen pair from the dialog, and hands off to spawn, which runs process0 on a new thread.
 * process0 sets a wait cursor and starts the progress monitor around process1. process1 builds the
 * check lists and an undoable edit, then calls process2, which runs three passes in fixed order:
 * target vertices onto reference vertices, target vertices onto reference segments, then reference
 * points inserted into target segments. The inherited measure fields carry progress and
 * cancellation between the worker thread and the monitor, and every vertex change stores the prior
 * state into one GeoStateEdit first.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 *	SHPデータのポリライン，ポイントを近くのポリラインに隣接させるアクション.
 *
 */
public class SHPAdjoiningAction extends MeasurableAction {
	/** UID */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	static final String MENU_NAME= "近くのシェープに隣接";
	/** タイル当たりの平均ポイント数(ポイントチェッカ)の目標値. */
	private static final int POINT_PER_TILE = 30;
	/** タイル当たりの平均セグメント数(線分チェッカ)の目標値. */
	private static final int SEGMENT_PER_TILE= 30;
	/** 距離の小数桁数. */
	private static final int DECIMAL_DISTANCE= 3;
	/** 全体をまとめるアプリケーション中央司令塔. */
	private AppMediator appMediator;
	/** SHP重畳隣接ダイアログ. */
	private SHPAdjoiningDialog shpAdjoiningDialog= null;

	/**
	 *	SHPデータのポリライン，ポイントを近くのポリラインに隣接させるアクション.
	 *	@param			appMediator
	 *						全体をまとめるアプリケーション中央司令塔
	 */
	public SHPAdjoiningAction(AppMediator appMediator) {
		super(SHPAdjoiningAction.MENU_NAME+"...");
		this.appMediator= appMediator;
	}
	/**
	 *	アクションのハンドラ.
	 *	@param		e
	 *					アクションイベント
	 */
	public void actionPerformed(ActionEvent e) {
		//	処理進度計測開始
		super.measureInitialize();
		//	すべてのSHPデータを得る.
		SHPData[]		shpDataArray= appMediator.getShpDataArray(false);
		// A null array means no shape data is loaded, so the action stops after a message.
		if (shpDataArray == null) {
			OkHelpDialog.showDialog(SHPAdjoiningAction.MENU_NAME,
					"シェープデータがありません",
					"SHPAdjoiningDialog",
					this.appMediator.getLandFrame());
			return;
		} else if (2 > shpDataArray.length) {
			// The tool needs a distinct target and reference, so a single loaded dataset is
			// refused as well.
			OkHelpDialog.showDialog(SHPAdjoiningAction.MENU_NAME,
					"複数のシェープデータ(対象と参照)が必要です",
					"SHPAdjoiningDialog",
					this.appMediator.getLandFrame());
			return;
		}
		//	すべてのSHPデータのラベルを得る.
		String[] ss= new String[shpDataArray.length];
		// Labels are built in array order, so the target and reference indices returned by the
		// dialog index shpDataArray directly.
		for (int i= 0; i < shpDataArray.length; i++)
			ss[i]= shpDataArray[i].getFileName();
		//	メインフレームを得る.
		LandFrame landFrame= this.appMediator.getLandFrame();
		//	SHP重畳隣接ダイアログ
		if (this.shpAdjoiningDialog == null) {
			// The dialog is created once and kept; pack and centering happen only on first use.
			this.shpAdjoiningDialog= new SHPAdjoiningDialog(
					SHPAdjoiningAction.MENU_NAME, this.appMediator);
			this.shpAdjoiningDialog.initialize(ss);
			this.shpAdjoiningDialog.pack();
			this.shpAdjoiningDialog.setLocationToCenter(landFrame);
		} else {
			// On later uses only the labels are refreshed, because the set of loaded datasets may
			// have changed since the last call.
			this.shpAdjoiningDialog.initialize(ss);
		}
		//	SHP重畳隣接ダイアログを表示
		this.shpAdjoiningDialog.setVisible(true);
		// Any close other than OK ends the action here, before any thread is started or data is
		// touched.
		if (!this.shpAdjoiningDialog.isOK()) return;
		//	対象のSHPデータを得る．
		final SHPData	shpDataTarget= shpDataArray[this.shpAdjoiningDialog.getIndexTarget()];
		//	参照のSHPデータを得る．
		final SHPData	shpDataRefer= shpDataArray[this.shpAdjoiningDialog.getIndexRefer()];
		//	ステータスバーをクリアしてレポートパネルを表示
		this.appMediator.messageToStatusbar(null);
		// The report panel is shown before the work starts, so the report lines written by the
		// worker thread appear as they are added.
		this.appMediator.popReportPanel();
		//	非同期にSHP重畳隣接
		spawn(shpDataTarget, shpDataRefer);
	}
	/**
	 *	非同期にSHP重畳隣接を求める.
	 *	@param			shpDataTarget
	 *						対象のSHPデータ
	 *	@param			shpDataRefer
	 *						参照のSHPデータ
	 */
	private void spawn(final SHPData shpDataTarget, final SHPData shpDataRefer) {
		// The work runs on its own thread, so actionPerformed returns at once while the monitor
		// polls the measure fields that this thread updates.
		Runnable runnable= new Runnable() {
			public void run() {
				//	SHP重畳隣接を求める.
				process0(shpDataTarget, shpDataRefer);
			}
		};
		(new Thread(runnable)).start();
	}
	/**
	 *	SHP重畳隣接を求める.
	 *	@param			shpDataTarget
	 *						対象のSHPデータ
	 *	@param			shpDataRefer
	 *						参照のSHPデータ
	 */
	private void process0(SHPData shpDataTarget, SHPData shpDataRefer) {
		//	メインフレームを得る.
		LandFrame landFrame= this.appMediator.getLandFrame();
		//	カーソルを待機に変更
		Cursor cursor= landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it whether the work
		// ends normally, by cancel, or by running out of memory.
		landFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		// measureProcessDone is set in finally so the progress monitor is told to stop even after
		// an OutOfMemoryError, when process1 never finishes.
		try {
			//	処理進度計測
			(new MonitorMulti(this, SHPAdjoiningAction.MENU_NAME)).spawn(this.appMediator.getLandFrame());
			//	SHP重畳隣接を求める.
			process1(shpDataTarget, shpDataRefer);
		} catch (OutOfMemoryError e) {
			//	メモリ不足
			System.gc();
			//	レポートパネルを得る．
			LandReport	landReport= this.appMediator.getLandReport();
			//	メモリ足らずの処理を中断
			landReport.report(Reportable.WARNING,
					"メモリ不足のため近くのシェープに隣接が実行できませんでした");
			// A separator closes the report block, since the normal closing lines in process1 are
			// skipped on this path.
			landReport.report(Reportable.SEPARATOR, null);
			//	ユーザへメモリ不足汎用メッセージを出す
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			//	結果は何も返さない．（例外処理）
			return;
		} finally {
			//	カーソルを元に戻す．
			landFrame.setCursor(cursor);
			//	処理進度計測完了
			measureProcessDone= true;
		}
	}
	/**
	 *	SHP重畳隣接を求める.
	 */
	private void process1(SHPData shpDataTarget, SHPData shpDataRefer) {
		//	監視時計
		Performance	performance= new Performance();
		//	レポートパネルを得る．
		LandReport	landReport= this.appMediator.getLandReport();
		// The start line and the closing lines below frame the report output of all three passes.
		landReport.report(Reportable.REPORT, SHPAdjoiningAction.MENU_NAME+"開始...");
		this.appMediator.messageToStatusbar("近くのシェープに隣接開始...");
		//	チェック情報：チェック
		CheckInfo	checkInfoChecked= new CheckInfo(1000);
		//	チェック情報：要確認
		CheckInfo	checkInfoConfirm= new CheckInfo(1000);
		//	オフセットベクトルを得る．
		Vector3d	offsetVector= this.appMediator.getOffsetVector();
		//	変更状態の記憶装置
		GeoStateInfo	geoStateInfo= new GeoStateInfo(offsetVector);
		//	変更編集
		GeoStateEdit	geoStateEdit= new GeoStateEdit(geoStateInfo, SHPAdjoiningAction.MENU_NAME);
		//	処理実行
		process2(shpDataTarget, shpDataRefer, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		// A cancel only adds a note; the views are still refreshed and any moves made before the
		// cancel stay in the data.
		if (this.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		// The edit status and both views are refreshed after the passes, because the passes change
		// vertex arrays without redrawing.
		this.appMediator.updateEditStatus();
		this.appMediator.draw2D();
		this.appMediator.updateDraw();
		//	レポートと異常系の処理ステータス更新
		performance.report(landReport);
		landReport.report(Reportable.REPORT, SHPAdjoiningAction.MENU_NAME+"終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		this.appMediator.messageToStatusbar("近くのシェープに隣接終了");
		//	キャンセルはチェック情報を設定しない．
		if (!this.measureCanceled) {
			//	レポートパネルにチェック情報
			this.appMediator.setCheckInfoChecked(checkInfoChecked, SHPAdjoiningAction.MENU_NAME);
			//	2D描画にチェック情報
			this.appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// The confirm list is shown in preference to the checked list; the checked list is
			// shown only when nothing needs confirming.
			if (0 < checkInfoConfirm.size())
				this.appMediator.popCoordListPanelConfirm();
			else if (0 < checkInfoChecked.size())
				this.appMediator.popCoordListPanelChecked();
		}
		// This runs whether or not the work was cancelled.
		this.appMediator.showReportLastRow();
		//	変更編集を追加する．
		if (!geoStateEdit.isEmpty()) {
			// end() closes the edit before it is registered; an empty edit is never registered, so
			// a run with no moves adds no undo step. Moves made before a cancel are still
			// registered.
			geoStateEdit.end();
			this.appMediator.addUndoableEdit(geoStateEdit, false);
		}
	}
	/**
	 *	SHP重畳隣接：処理実行.
	 *	@param			shpDataTarget
	 *						対象のSHPデータ
	 *	@param			shpDataRefer
	 *						参照のSHPデータ
	 *	@param			checkInfoChecked
	 *						チェック情報：チェック
	 *	@param			checkInfoConfirm
	 *						チェック情報：要確認
	 *	@param			geoStateEdit
	 *						変更状態の記憶装置
	 */
	private void process2(SHPData shpDataTarget,
			SHPData shpDataRefer,
			CheckInfo checkInfoChecked,
			CheckInfo checkInfoConfirm,
			GeoStateEdit geoStateEdit) {
		//	チェック距離
		double distance= this.shpAdjoiningDialog.getDistance();
		//	対象のポリライン又は点を参照の点上に移動する.
		processPointPoint(shpDataTarget, shpDataRefer,
				distance, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		// Each pass works on the geometry left by the one before it, and a cancel stops before the
		// next pass starts.
		if (this.measureCanceled) return;
		//	対象のポイントを参照のセグメント上に移動する.
		processPointSegment(shpDataTarget, shpDataRefer,
				distance, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		if (this.measureCanceled) return;
		//	対象のセグメント上に参照のポイントを挿入する.
		processSegmentPoint(shpDataTarget, shpDataRefer,
				distance, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		if (this.measureCanceled) return;
		//	2D・レポート書き込み準備処理
		this.measureString0= "表示処理";
		//	全数設定
		this.measureCountAll= 1;
		//	処理数
		this.measureCountCurrent= 0;
	}
	/**
	 *	対象のポリライン又は点を参照の点上に移動する.
	 *	@param			shpDataTarget
	 *						対象のSHPデータ
	 *	@param			shpDataRefer
	 *						参照のSHPデータ
	 *	@param			distance
	 *						チェック距離
	 *	@param			checkInfoChecked
	 *						チェック情報：チェック
	 *	@param			checkInfoConfirm
	 *						チェック情報：要確認
	 *	@param			geoStateEdit
	 *						変更状態の記憶装置
	 */
	private void processPointPoint(SHPData shpDataTarget,
			SHPData shpDataRefer,
			double distance,
			CheckInfo checkInfoChecked,
			CheckInfo checkInfoConfirm,
			GeoStateEdit geoStateEdit) {
		//	レポートパネルを得る．
		LandReport	landReport= this.appMediator.getLandReport();
		//	参照の点チェッカ
		PointChecker	pointChecker= createPointChecker(shpDataRefer);
		// The checker is null when the reference has no array or is of neither kind; the pass then
		// returns without writing a report line.
		if (pointChecker == null) return;
		//	対象のシェーフ・ファイル名
		String	fileNameTarget= shpDataTarget.getFileName();
		//	参照のシェーフ・ファイル名
		String	fileNameRefer= shpDataRefer.getFileName();
		//	点の移動数
		int	count= 0;
		boolean b;
		//	ポリライン上の点を参照の点へ移動する
		if (shpDataTarget.isPoly()) {
			//	対象のシェープ・ポリライン配列
			SHPPolyline[] shpPolyline= shpDataTarget.getPolylineArray();
			// A null polyline array also ends the pass without a report line.
			if (shpPolyline == null) return;
			// Progress is counted in polylines, not in vertices.
			this.measureString0= "対象の点を参照の点上に移動する";
			this.measureCountAll= shpPolyline.length;
			for (int i= 0; i < shpPolyline.length; i++) {
				this.measureCountCurrent= i;
				// count0 is read once, and no vertex is added inside this loop, so the index j
				// stays in range while setXY rewrites vertices.
				int	count0= shpPolyline[i].getCount();
				double[] xs= shpPolyline[i].getX();
				double[] ys= shpPolyline[i].getY();
				double[] zs= shpPolyline[i].getZ();
				//	ポリライン上の点を参照の点上に移動したか.
				boolean moved= false;
				for (int j= 0; j < count0; j++) {
					//	参照の点を検索
					Point3s point3s= pointChecker.searchNearPoint2D(
							xs[j], ys[j], distance, null);
					// The search returns a reference point within distance of the vertex, or null
					// when there is none.
					if (point3s != null) {
						//	自身は除外
						if (!Geom2d.isSame(xs[j], ys[j], point3s.x, point3s.y)) {
							// A hit at the same position as the vertex, as when the vertex already
							// lies on the reference point, is not a move, so it is neither counted
							// nor stored.
							double	dx= xs[j] - point3s.x;
							double	dy= ys[j] - point3s.y;
							// The reported move length is the plain 2D distance; for example dx
							// 0.3 and dy 0.4 give 0.5, written with three decimals.
							double	length= Math.sqrt(dx*dx + dy*dy);
							// Post-increment passes the old count to hide and the new count to
							// addInfo, so the first move is hide(0) and entry 1. When b is true
							// the record number shows as ### and no shape or point is attached to
							// the entry.
							b= AppOpt.hide(count++);
							// Only X and Y come from the reference point; the target vertex keeps
							// its own Z.
							Point3d	point3d= new Point3d(point3s.x, point3s.y, zs[j]);
							checkInfoConfirm.addInfo(count,
								fileNameTarget+"の点を"+fileNameRefer+"の点上に移動"+
								" 移動距離="+ Fmt.fmt(length, DECIMAL_DISTANCE)+"m"+
								" レコード番号="+(b ? "###" : Integer.toString(shpPolyline[i].getRecordNumber()))+
								" 点番号="+ (j + 1)+
								" "+Fmt.getCoord(point3d, b),
								(b ? null : shpPolyline[i]),
								(b ? null : point3d));
							//	点の上書き前に変更状態を記憶する．
							shpPolyline[i].storeState(geoStateEdit.getPreState());
							// storeState runs before setXY so the undo record holds the
							// coordinates from before the move.
							shpPolyline[i].setXY(j, point3s.x, point3s.y);
							//	ポリライン上の点を参照の点上に移動した．
							moved= true;
						}
					}
					//	キャンセルされた？
					if (this.measureCanceled) return;
				}
				// Snapping two neighbouring vertices onto one reference point leaves a zero-length
				// segment, so cleanup runs only for polylines that changed.
				if (moved) {
					//	重複点削除(線分の長さがゼロ付近)
					shpPolyline[i].removeSamePoint();
					//	針削除(鋭すぎる折れ線)
					shpPolyline[i].removeNeedle();
				}
			}
		//	点上の点を参照の点へ移動
		} else if (shpDataTarget.isPoint()) {
			//	対象のシェープ・ポイント配列
			SHPPoint[] shpPoint= shpDataTarget.getPointArray();
			// This branch handles a point target in the same way: each point searches for one
			// reference point and moves onto it.
			if (shpPoint == null) return;
			this.measureString0= "対象の点を参照の点上に移動する";
			this.measureCountAll= shpPoint.length;
			for (int i= 0; i < shpPoint.length; i++) {
				this.measureCountCurrent= i;
				//	参照の点を検索
				Point3s	point3s= pointChecker.searchNearPoint2D(
						shpPoint[i].getCoordX(), shpPoint[i].getCoordY(), distance, null);
				// A point whose search returns null is left untouched.
				if (point3s != null) {
					//	自身は除外
					if (!Geom2d.isSame(shpPoint[i].getCoordX(),
							shpPoint[i].getCoordY(),
							point3s.x, point3s.y)) {
						// The move length is the distance from the point's old position to the
						// reference point.
						double	dx= shpPoint[i].getCoordX() - point3s.x;
						double	dy= shpPoint[i].getCoordY() - point3s.y;
						double	length= Math.sqrt(dx*dx + dy*dy);
						// Same numbering and hiding rule as in the polyline branch.
						b= AppOpt.hide(count++);
						Point3d	point3d= new Point3d(
								point3s.x, point3s.y, shpPoint[i].getCoordZ());
						checkInfoConfirm.addInfo(count,
							fileNameTarget+"の点を"+fileNameRefer+"の点上に移動"+
							" 移動距離="+ Fmt.fmt(length, DECIMAL_DISTANCE)+"m"+
							" レコード番号="+(b ? "###" : Integer.toString(shpPoint[i].getRecordNumber()))+
							" "+Fmt.getCoord(point3d, b),
							(b ? null : shpPoint[i]),
							(b ? null : point3d));
						//	点の上書き前に変更状態を記憶する．
						shpPoint[i].storeState(geoStateEdit.getPreState());
						// The state is stored on the line before this one, so the move can be
						// undone.
						shpPoint[i].setXY(point3s.x, point3s.y, true);					}
				}
				//	キャンセルされた？
				if (this.measureCanceled) return;
			}
		}
		//	点上の点を参照の点へ移動した数をレポートに記憶する．
		landReport.report(Reportable.REPORT,
				fileNameRefer +"の点上に移動した"+
				fileNameTarget+"の点数="+count);
	}
	/**
	 *	対象のポリライン又は点を参照のセグメント上に移動する.
	 *	@param			shpDataTarget
	 *						対象のSHPデータ
	 *	@param			shpDataRefer
	 *						参照のSHPデータ
	 *	@param			distance
	 *						チェック距離
	 *	@param			checkInfoChecked
	 *						チェック情報：チェック
	 *	@param			checkInfoConfirm
	 *						チェック情報：要確認
	 *	@param			geoStateEdit
	 *						変更状態の記憶装置
	 */
	private void processPointSegment(SHPData shpDataTarget, SHPData shpDataRefer,
			double distance,
			CheckInfo checkInfoChecked,
			CheckInfo checkInfoConfirm,
			GeoStateEdit geoStateEdit) {
		//	レポートパネルを得る．
		LandReport	landReport= this.appMediator.getLandReport();
		//	参照の折れ線以外は何もしない．
		if (!shpDataRefer.isPoly()) return;
		//	タイル化デフォルト線分格子のオブジェクトを生成する．
		CheckSegmentTile checkSegmentTile= createCheckSegmentTile(shpDataRefer);
		// The tile is null only when the reference has no polyline array; the pass is then skipped
		// with no report.
		if (checkSegmentTile == null) return;
		//	対象のシェーフ・ファイル名
		String	fileNameTarget= shpDataTarget.getFileName();
		//	参照のシェーフ・ファイル名
		String	fileNameRefer= shpDataRefer.getFileName();
		//	チェック距離2乗
		double dist2= distance * distance;
		//	線分候補点
		Point3d point3d= new Point3d();
		//	対象を参照の線分上に移動した数。
		int count= 0;
		//	座標を非表示にするか
		boolean b;
		//	ポリライン上の点を参照の線分上に移動する
		if (shpDataTarget.isPoly()) {
			//	対象のシェープ・ポリライン配列
			SHPPolyline[] shpPolyline= shpDataTarget.getPolylineArray();
			if (shpPolyline == null) return;
			this.measureString0= "対象の点を参照の線分上に移動する";
			this.measureCountAll= shpPolyline.length;
			for (int i= 0; i < shpPolyline.length; i++) {
				this.measureCountCurrent= i;
				int	count0= shpPolyline[i].getCount();
				double[] xs= shpPolyline[i].getX();
				double[] ys= shpPolyline[i].getY();
				double[] zs= shpPolyline[i].getZ();
				//	ポリライン上の点を参照の線分上に移動したか.
				boolean moved= false;
				for (int j= 0; j < count0; j++) {
					// The search box is a square of half-width distance around the vertex;
					// pickNearest writes the nearest candidate into point3d and returns non-null
					// on a hit.
					double	x= xs[j];
					double	y= ys[j];
					//	近傍探索範囲
					Object segment2d= checkSegmentTile.pickNearest(
							(x - distance), (y - distance),
							(x + distance), (y + distance), point3d);
					//	見つからなければ次のループへ
					if (segment2d != null) {
						//	線分候補点との距離
						double	dx= x - point3d.x;
						double	dy= y - point3d.y;
						// The box admits points up to distance×√2 away, so the squared distance is
						// checked again against dist2. For distance 1, an offset of (0.9, 0.9)
						// gives length2 1.62, which is rejected. A length2 near zero means the
						// vertex already lies on the segment.
						double	length2= dx*dx + dy*dy;
						//	自身及びチェック距離より大きいものは除外
						if (!Geom2d.isSame(length2, 0) && length2 < dist2) {
							// Same numbering and hiding rule as in processPointPoint.
							b= AppOpt.hide(count++);
							// The new position takes X and Y from the segment candidate and keeps
							// the vertex's own Z.
							Point3d po= new Point3d(point3d.x, point3d.y, zs[j]);
							checkInfoConfirm.addInfo(count,
								fileNameTarget+"の点を"+fileNameRefer+"の線分上に移動"+
								" 移動距離="+ Fmt.fmt(Math.sqrt(length2), DECIMAL_DISTANCE)+"m"+
								" レコード番号="+(b ? "###" : Integer.toString(shpPolyline[i].getRecordNumber()))+
								" 点番号="+ (j + 1)+
								" "+Fmt.getCoord(po, b),
								(b ? null : shpPolyline[i]),
								(b ? null : po));
							//	点の上書き前に変更状態を記憶する．
							shpPolyline[i].storeState(geoStateEdit.getPreState());
							// Written only after storeState, so the move can be undone.
							shpPolyline[i].setXY(j, point3d.x, point3d.y);
							//	ポリライン上の点を参照の線分上に移動した．
							moved= true;
						}
					}
					//	キャンセルされた？
					if (this.measureCanceled) return;
				}
				// Several vertices moved onto one segment can meet or fold back, so duplicate
				// points and needles are removed.
				if (moved) {
					//	重複点削除(線分の長さがゼロ付近)
					shpPolyline[i].removeSamePoint();
					//	針削除(鋭すぎる折れ線)
					shpPolyline[i].removeNeedle();
				}
			}
		//	点上のポイントを参照の線分上に移動
		} else if (shpDataTarget.isPoint()) {
			//	対象のシェープ・ポイント配列
			SHPPoint[] shpPoint= shpDataTarget.getPointArray();
			// Each target point runs the same box search and squared-distance test as a polyline
			// vertex.
			if (shpPoint == null) return;
			this.measureString0= "対象の点を参照の線分上に移動する";
			this.measureCountAll= shpPoint.length;
			for (int i= 0; i < shpPoint.length; i++) {
				this.measureCountCurrent= i;
				// The coordinates are read before the move, so dx and dy measure from the old
				// position.
				double x= shpPoint[i].getCoordX();
				double y= shpPoint[i].getCoordY();
				//	近傍探索範囲
				Object segment2d= checkSegmentTile.pickNearest(
						(x - distance), (y - distance),
						(x + distance), (y + distance), point3d);
				//	見つからなければ次のループへ
				if (segment2d != null) {
					//	線分候補点との距離
					double	dx= x - point3d.x;
					double	dy= y - point3d.y;
					double	length2= dx*dx + dy*dy;
					//	自身及びチェック距離より大きいものは除外
					if (!Geom2d.isSame(length2, 0) && length2 < dist2) {
						b= AppOpt.hide(count++);
						Point3d po= new Point3d(point3d.x, point3d.y, shpPoint[i].getCoordZ());
						checkInfoConfirm.addInfo(count,
							fileNameTarget+"の点を"+fileNameRefer+"の線分上に移動"+
							" 移動距離="+ Fmt.fmt(Math.sqrt(length2), DECIMAL_DISTANCE)+"m"+
							" レコード番号="+(b ? "###" : Integer.toString(shpPoint[i].getRecordNumber()))+
							" "+Fmt.getCoord(po, b),
							(b ? null : shpPoint[i]),
							(b ? null : po));
						//	点の上書き前に変更状態を記憶する．
						shpPoint[i].storeState(geoStateEdit.getPreState());
						// point3d still holds the candidate written by pickNearest for this point.
						shpPoint[i].setXY(point3d.x, point3d.y, true);
					}
				}
				//	キャンセルされた？
				if (this.measureCanceled) return;
			}
		}
		//	点上の点を参照の線分上に移動した数をレポートに記憶する．
		landReport.report(Reportable.REPORT,
				fileNameRefer +"の線分上に移動した"+
				fileNameTarget+"の点数="+count);
	}
	/**
	 *	対象のセグメント上に参照のポイントを挿入する. 
	 *	@param			shpDataTarget
	 *						対象のSHPデータ
	 *	@param			shpDataRefer
	 *						参照のSHPデータ
	 *	@param			distance
	 *						チェック距離
	 *	@param			checkInfoChecked
	 *						チェック情報：チェック
	 *	@param			checkInfoConfirm
	 *						チェック情報：要確認
	 *	@param			geoStateEdit
	 *						変更状態の記憶装置
	 */
	private void processSegmentPoint(SHPData shpDataTarget,
			SHPData shpDataRefer,
			double distance,
			CheckInfo checkInfoChecked,
			CheckInfo checkInfoConfirm,
			GeoStateEdit geoStateEdit) {
		//	レポートパネルを得る．
		LandReport	landReport= this.appMediator.getLandReport();
		//	対象の折れ線以外は何もしない．
		if (!shpDataTarget.isPoly()) return;
		//	参照の点チェッカ
		PointChecker	pointChecker= createPointChecker(shpDataRefer);
		// Both the checker test and the poly check above return before any report line is written.
		if (pointChecker == null) return;
		//	対象のシェーフ・ファイル名
		String	fileNameTarget= shpDataTarget.getFileName();
		//	参照のシェーフ・ファイル名
		String	fileNameRefer= shpDataRefer.getFileName();
		//	挿入した数
		int	count= 0;
		boolean b;
		//	対象のポリライン配列
		SHPPolyline[] ps= shpDataTarget.getPolylineArray();
		// point3d and arrayList below are shared buffers reused by every searchNearestRefer call.
		if (ps == null) return;
		//	参照の候補点
		Point3d point3d= new Point3d();
		//	中間点が挿入された時に対象のポリラインのi番目だけはやり直しのフラグ
		boolean again= false;
		//	線分上の目的の参照のポイントのリスト(参照点へ置換する)
		ArrayList arrayList= new ArrayList(1000);
		//	対象のポリラインに中間点が挿入できなくなるまで以下を繰り返す．
		this.measureString1= "対象の線分にを参照の点を挿入する";
		// When a polyline is repeated after an insertion, measureCountCurrent reports the same
		// index again.
		this.measureCountAll= ps.length;
		// A polyline is scanned segment by segment until the first successful insertion; after
		// cleanup, i is decremented so the same polyline is scanned again with its new vertices.
		// It moves to the next polyline only after a full scan inserts nothing.
		for (int i= 0; i < ps.length; i++) {
			this.measureCountCurrent= i;
			// again is reset for every scan, including repeated scans of the same polyline.
			again= false;
			//	対象のi番目のポリラインの頂点の数
			int	count0= ps[i].getCount();
			//	対象のi番目のポリラインの頂点のXY
			double[] x0s= ps[i].getX();
			double[] y0s= ps[i].getY();
			double[] z0s= ps[i].getZ();
			//	頂点の番号
			int i0= 0;
			//	線分を処理
			for (int i1= 1; i1 < count0; i1++) {
				//	線分の端
				double x0= x0s[i0];
				// i0 always trails i1 by one, so x0,y0 to x1,y1 is the segment between vertices i0
				// and i1.
				double y0= y0s[i0];
				//	もう片端
				double x1= x0s[i1];
				double y1= y0s[i1];
				//	次の参照の近くの線分の点を検索
				//	参照が複数ある場合はこの段階ではどれに接するか決定しないが近くにあれば全部listに入る.
				Point3s refer= searchNearestRefer(x0, y0, x1, y1, distance,
						ps[i], pointChecker, point3d, arrayList);
				//	見つからなければ次のループへ
				if (refer != null) {
					// point3d holds the foot of the perpendicular set by searchNearestRefer, so
					// length is the distance from the reference point to the segment, not a vertex
					// move.
					double	dx= point3d.x - refer.x;
					double	dy= point3d.y - refer.y;
					double	length= Math.sqrt(dx*dx + dy*dy);
					// Same numbering and hiding rule as in the other passes.
					b= AppOpt.hide(count++);
					// The inserted vertex takes its Z from the segment's start vertex; Z is not
					// interpolated.
					Point3d po= new Point3d(refer.x, refer.y, z0s[i0]);
					checkInfoConfirm.addInfo(count,
						fileNameTarget+"の線分に"+fileNameRefer+"の点を挿入"+
						" 移動距離="+ Fmt.fmt(length, DECIMAL_DISTANCE)+"m"+
						" レコード番号="+(b ? "###" : Integer.toString(ps[i].getRecordNumber()))+
						" 線分番号="+ (i0 + 1)+
						" "+Fmt.getCoord(po, b),
						(b ? null : ps[i]),
						(b ? null : po));
					//	点の上書き前に変更状態を記憶する．
					ps[i].storeState(geoStateEdit.getPreState());
					// Inserting at index i1 places the reference point between vertices i0 and i1.
					// For example A-B becomes A-P-B.
					if (ps[i].addPoint(i1, refer.x, refer.y, z0s[i0])) {
						//	追加成功
						again= true;
						// The arrays and count0 are stale after an insertion, so the scan stops
						// here and the polyline is rescanned.
						break;
					} else {
						//	追加失敗
						Chk.wrt("SHPAdjoiningAction::processSegmentPoint fail add");
					}
				}
				//	キャンセルされた？
				if (this.measureCanceled) return;
				//	次の線分へ
				i0++;
			}
			// If the insertion failed, again stays false and the scan went on to the next segment.
			// The entry and stored state for that attempt remain recorded.
			if (again) {
				//	重複点削除(線分の長さがゼロ付近)
				ps[i].removeSamePoint();
				//	針削除(鋭すぎる折れ線)
				ps[i].removeNeedle();
				//	このポリラインからやり直し
				i--;
			}
		}
		//	参照の点を挿入した数をレポートに記憶する．
		landReport.report(Reportable.REPORT,
				fileNameRefer +"の点座標を挿入した"+
				fileNameTarget+"の線分数="+count);
	}
	/**
	 *	対象の線分x0y0-x1y1の近くの参照のない最近傍の点を得る.
	 *	@param			x0
	 *						ポリラインX座標
	 *	@param			y0
	 *						ポリラインY座標
	 *	@param			x1
	 *						ポリラインX座標
	 *	@param			y1
	 *						ポリラインY座標
	 *	@param			distance
	 *						距離基準
	 *	@param			shpPolylineRefer
	 *						対象のSHPポリライン
	 *	@param			pointChecker
	 *						点チェッカ
	 *	@return			対象の線分x0y0-x1y1の近くの点
	 */
	private Point3s searchNearestRefer(final double x0, final double y0,
			final double x1, final double y1,
			final double distance,
			final SHPPolyline shpPolylineRefer,
			final PointChecker pointChecker,
			final Point3d point3d, final ArrayList list) {
		//	距離2乗
		final double	dist2= distance * distance;
		//	近傍探索範囲：線分を範囲に含む
		final double	dx= x1 - x0;
		// dx and dy are the segment's direction vector, and its squared length is compared with
		// squared distances below.
		final double	dy= y1 - y0;
		//	線分の長さ2乗
		final double	distlen2= dx*dx + dy*dy;
		//	最小値
		double minimum= Double.POSITIVE_INFINITY;
		{
			//	線分が小さい場合は隣接処理を行わない.
			if (distlen2 <= dist2)
				return null;
		}
		//	参照のポイントリストを線分の長方形範囲に制限する．
		int count;
		{
			// Segments no longer than distance were already rejected above; for example distance 1
			// and length 0.8 give 0.64 ≤ 1, which returns null. The box below is the segment's
			// bounding box grown by distance on every side.
			final double	minX= (x0 < x1 ? x0 : x1);
			final double	minY= (y0 < y1 ? y0 : y1);
			final double	maxX= (x0 > x1 ? x0 : x1);
			final double	maxY= (y0 > y1 ? y0 : y1);
			// Reference points inside the grown box are gathered into list, and count is the
			// number returned; with none, there is nothing to insert.
			count= pointChecker.listInRectangle((minX - distance), (minY - distance),
					(maxX + distance), (maxY + distance), list);
			if (count == 0) return null;
		}
		// The list is turned into an array for indexed access over the first count entries.
		Object[] os= list.toArray();
		
		int count0= shpPolylineRefer.getCount();
		double[] xs= shpPolylineRefer.getX();
		double[] ys= shpPolylineRefer.getY();
		// p is the best candidate so far, and minimum is its squared distance to its foot point.
		Point3s	p= null;
		for (int i= 0; i < count; i++) {
			Point3s	p3s= (Point3s) os[i];
			//	参照の候補点から線分x0y0-x1y1へ垂線の脚を得る．
			//	脚が端点上に乗ると面倒なので内部１点だけの処理とする．
			if (Geom2d.getFootSegment(p3s.x, p3s.y, x0, y0, x1, y1)) {
				// The foot and parameter come from static fields of Geom2d, so they are read right
				// after getFootSegment sets them.
				double xf= Geom2d.intersectionX;
				double yf= Geom2d.intersectionY;
				// S is the foot's position along the segment, from 0 at the start to 1 at the end;
				// only strictly interior feet are kept, for example S 0.5 is the midpoint.
				double S=Geom2d.parameterS;
				//	脚が線分上に乗らないときは処理しない．
				if (S <= 0.0 || 1.0 <= S) continue;
				//	脚との距離及び線分の端点との距離で候補を絞る．
				{
					//	参照の候補点と脚点との長さ2乗
					double	dx0= p3s.x - xf;
					// A point whose squared distance to its foot is at least dist2 is not close
					// enough to the segment.
					double	dy0= p3s.y - yf;
					double	l2_0= dx0*dx0 + dy0*dy0;
					//	脚点との距離が距離基準以上のときは除外
					if (dist2 <= l2_0) continue;
					//	参照の候補点と線分の始点との距離2乗
					double	dx1= p3s.x - x0;
					double	dy1= p3s.y - y0;
					// A point at least the segment length from either end is dropped; for a
					// segment of length 10, a point 10.5 from the start is rejected.
					double	l2_1= dx1*dx1 + dy1*dy1;
					//	ポリラインの線分より1辺が大きい(長い)ときは脚点は除外
					if (distlen2 <= l2_1) continue;
					//	参照の候補点と線分の終点との距離2乗が線分より大きい(長い)ときは脚点は除外
					double	dx2= p3s.x - x1;
					double	dy2= p3s.y - y1;
					double	l2_2= dx2*dx2 + dy2*dy2;
					// This is the same test against the end vertex.
					if (distlen2 <= l2_2) continue;
				}
				// Feet or points that coincide with an end vertex are dropped. This also stops a
				// point inserted in an earlier scan from being found again on the segments next to
				// it.
				if (Geom2d.isSame(xf, yf, x0, y0, true)) continue;
				if (Geom2d.isSame(xf, yf, x1, y1, true)) continue;
				if (Geom2d.isSame(p3s.x, p3s.y, x0, y0, true)) continue;
				if (Geom2d.isSame(p3s.x, p3s.y, x1, y1, true)) continue;
				//	参照の候補点との距離を得る．
				double	dx2= p3s.x - xf;
				double	dy2= p3s.y - yf;
				// This is the same squared foot distance that was tested as l2_0.
				double	length2= dx2*dx2 + dy2*dy2;
				//	情報を得る．
				if (length2 < minimum) {
					minimum= length2;
					p= p3s;
					// The output point gets the foot's X and Y and the reference point's Z; the
					// caller reads it only when p is not null.
					point3d.x= xf;
					point3d.y= yf;
					point3d.z= p3s.z;
				}
			}
		}
		if (p != null) {
			// Writes a diagnostic line for the chosen reference point.
			Chk.wrt("SHPAdjoinningAction::searchNearestRefer x="+p.x+" y="+p.y);
		}
		// The result is the reference point itself, which the caller inserts, or null when no
		// candidate passed.
		return p;
	}
	/**
	 *	SHPファイルの点チェッカを作る．
	 *	@param			shpData
	 *						SHPファイル
	 *	@return			SHPファイルの点チェッカ
	 */
	private PointChecker createPointChecker(SHPData shpData) {
		//	SHPファイルの範囲をファイルのデータのものを厳密に採る．
		Rect2d	rect2d= (Rect2d) shpData.getFileRect().clone();
		//	ポリラインの頂点を登録する
		if (shpData.isPoly()) {
			//	シェープ・ポリライン配列
			SHPPolyline[] ps= shpData.getPolylineArray();
			// A null polyline array gives no checker, and the calling pass is then skipped.
			if (ps == null) return null;
			//	点チェッカを生成する．
			int	count= ps.length;
			// The checker is sized with the number of polylines as its count and a target of 30
			// points per tile.
			PointChecker	pointChecker= new PointChecker(rect2d, count, POINT_PER_TILE);
			for (int i= 0; i < ps.length; i++) {
				int	count0= ps[i].getCount();
				double[] xs= ps[i].getX();
				double[] ys= ps[i].getY();
				double[] zs= ps[i].getZ();
				for (int j= 0; j < count0; j++) {
					// Every vertex is added with its polyline as owner, so a vertex shared by two
					// polylines is registered twice.
					pointChecker.addPoint(xs[j], ys[j], zs[j], ps[i], true);
				}
			}
			return pointChecker;
		//	ポイントを登録する
		} else if (shpData.isPoint()) {
			//	シェープ・ポイント配列
			SHPPoint[] shpPoint= shpData.getPointArray();
			if (shpPoint == null) return null;
			//	点チェッカを生成する．
			PointChecker	pointChecker= new PointChecker(rect2d, shpPoint.length, POINT_PER_TILE);
			for (int i= 0; i < shpPoint.length; i++)
				pointChecker.addPoint(shpPoint[i].getCoordX(),
						shpPoint[i].getCoordY(),
						shpPoint[i].getCoordZ(),
						shpPoint[i], true);
			return pointChecker;
		} else {
			// A dataset that is neither poly nor point is logged, and null is returned.
			ErrorLog.println("SHPAdjoiningAction::createPointChecker unknown");
		}
		return null;
	}
	/**
	 *	タイル化デフォルト線分格子のオブジェクトを生成する．
	 *	@param			shpData
	 *						SHPファイル
	 *	@return			SHPファイルのタイル化デフォルト線分格子のオブジェクト
	 */
	private CheckSegmentTile createCheckSegmentTile(SHPData shpData) {
		//	レポートパネルを得る．
		this.appMediator.getLandReport();
		//	SHPファイルのポリライン上を得る．
		SHPPolyline[] polylines= shpData.getPolylineArray();
		// Without a polyline array there are no segments to index.
		if (polylines == null) return null;
		//	SHPファイルの全ポイント数
		int	count= shpData.getVertexCount();
		//	SHPファイルの範囲をファイルのデータのものを厳密に採る．
		Rect2d	rect2d= (Rect2d) shpData.getFileRect().clone();
		//	タイル化デフォルト線分格子のオブジェクトを生成する．
		CheckSegmentTile checkSegmentTile= new CheckSegmentTile(rect2d, count, SEGMENT_PER_TILE);
		for (int i= 0; i < polylines.length; i++) {
			int	count0= polylines[i].getCount();
			// Polylines with fewer than two vertices add no segment.
			if (2 <= count0) {
				double[] xs= polylines[i].getX();
				double[] ys= polylines[i].getY();
				double[] zs= polylines[i].getZ();
				// Consecutive vertex pairs form the segments, so n vertices give n−1 segments; for
				// example 4 vertices give 0-1, 1-2 and 2-3.
				for (int i0= 0, i1= 1; i1 < count0; i0++, i1++) {
					checkSegmentTile.addSegment(
							xs[i0], ys[i0], zs[i0],
							xs[i1], ys[i1], zs[i1],
							polylines[i]);
				}
			}
		}
		// Every segment was added with its polyline as owner.
		return checkSegmentTile;
	}
}
