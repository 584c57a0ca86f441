/*
 * Static coordinator between an array of image data objects and the rest of the application, with
 * all state held in static fields shared by every method. draw2D paints every image in a normal
 * pass and then a detail pass, freeing memory and retrying once when a draw fails. Picks and
 * Ctrl/Alt arrow keys reach the selected image, and move, scale and rotate are each wrapped in an
 * undoable edit followed by a single-image redraw and a status report. initialize must run before
 * these calls, and processPick, scale and rotate also need setOperatePanel to have supplied the
 * panel.
 */
package ixdefen.main.imgt;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

// 画像ファイルクラス此示媒介外部関係クラス
public class IMGTMediator {
	// 保存必要重要変数（小幅条件影響変化無）
	private static IMGTData[] imgtData = null;
	/**
	 * Supplies the frame, undo support, report log and 2D panels; most methods use it without a
	 * null check, so it must be set by initialize first.
	 */
	private static AppMediator appMediator = null;	// アプリケーション媒介外部関係クラス
	/**
	 * Receives the selected image's scale ratio and angle after picks, undo/redo, scale and
	 * rotate; it must be set before any of those runs while image data is present.
	 */
	private static IMGTOperatePanel imgtOperatePanel = null;	// 画像操作図形ユーザインタフェース

	// 初期化
	static void initialize(IMGTData[] imgtData, AppMediator appMediator) {
		// The array is kept as given; every loop in this class skips null entries, so a sparse
		// array is allowed.
		IMGTMediator.imgtData = imgtData;
		IMGTMediator.appMediator = appMediator;
	}

	// 画像操作図形ユーザインタフェース設定
	public static void setOperatePanel(IMGTOperatePanel imgtOperatePanel) {
		IMGTMediator.imgtOperatePanel = imgtOperatePanel;
	}

	// クリヤ
	static void clear() {
		// Only the image data is dropped; the mediator and panel remain, and every method guarded
		// by imgtData becomes a no-op.
		imgtData = null;
	}

	// ２Ｄ描画
	public static void draw2D(boolean isDrawProp, boolean isDrawAttach, Rect2d world, double[][] matrix33ToView, Graphics2D gr2, ImageObserver observer) {	// 2D描画
		// メインフレーム新規（保持後設定）
		LandFrame landFrame = appMediator.getLandFrame();	// メインフレーム
		// The current cursor is saved so the finally block can restore it even if drawing throws.
		Cursor cursor = landFrame.getCursor();	// カーソル保持
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 待機カーソル設定

		// 処理（場合解放表示）
		try {
			if (imgtData != null) {
				// 通常画像読込
				boolean isFinish = true;	// 終了
				// First pass draws the normal images (last argument false) and stops at the first
				// one that reports failure.
				for (int ii = 0; ii < imgtData.length; ii++) {
					if (imgtData[ii] != null) {
						if (!imgtData[ii].draw2D(isDrawProp, isDrawAttach, world, matrix33ToView, gr2, observer, false)) {
							isFinish = false;
							break;
						}
					}
				}

				// 毛詳細画像読込
				if (isFinish) {
					// The detail pass (last argument true) runs only when every normal draw
					// succeeded.
					for (int ii = 0; ii < imgtData.length; ii++) {
						if (imgtData[ii] != null) {
							if (!imgtData[ii].draw2D(isDrawProp, isDrawAttach, world, matrix33ToView, gr2, observer, true)) {
								isFinish = false;
								break;
							}
						}
					}
				}

				// 未終了場合解放後再
				if (!isFinish) {
					// 解放
					for (int ii = 0; ii < imgtData.length; ii++) {
						// After any failure every image frees its image memory for the current
						// world rectangle, and both passes then run again without breaking early,
						// so each image gets another try.
						if (imgtData[ii] != null) imgtData[ii].freeImage(world);
					}

					// 再（保持結果）
					isFinish = true;

					// 通常画像読込
					for (int ii = 0; ii < imgtData.length; ii++) {
						if (imgtData[ii] != null) {
							if (!imgtData[ii].draw2D(isDrawProp, isDrawAttach, world, matrix33ToView, gr2, observer, false)) {
								isFinish = false;
							}
						}
					}

					// 毛詳細画像手読込
					for (int ii = 0; ii < imgtData.length; ii++) {
						if (imgtData[ii] != null) {
							if (!imgtData[ii].draw2D(isDrawProp, isDrawAttach, world, matrix33ToView, gr2, observer, true)) {
								isFinish = false;
							}
						}
					}

					// 結果オブジェクトメモリ不足知
					if ((!isFinish) && (appMediator != null)) {
						// The warning is issued only when the retry after freeing still fails, and
						// only if a mediator exists.
						appMediator.getLandReport().report(Reportable.WARNING, "画像リード時にメモリ不足を起こしています");
					}
				}
			}
		}
		// 最終（原状復帰）
		finally {
			landFrame.setCursor(cursor);	// カーソル復元
		}
	}

	// ２Ｄ領域実面（無画像、系２座標系）
	public static Rect2d getRect2dReal() {
		// Returns null when no data is loaded; otherwise the rectangle is expanded by the
		// real-space extent of each non-null image.
		if (imgtData != null) {
			Rect2d rect2dReal = new Rect2d();	// ２Ｄ領域実面（無画像、系２座標系）
			for (int ii = 0; ii < imgtData.length; ii++) {
				if (imgtData[ii] != null) {
					rect2dReal.expand(imgtData[ii].getRect2dReal());	// ２Ｄ領域実面（無画像、系２座標系）
				}
			}
			return rect2dReal;	// ２Ｄ領域
		}
		else return null;	// ２Ｄ領域実面（無画像、系２座標系）
	}

	// 回転角度
	double getAngleDegree() {
		// 選択画像
		IMGTImage imgtImage = getSelectedImage();
		// Returns 0 when no image is selected.
		if (imgtImage != null) return imgtImage.getAngleDegree();	// 回転角度
		else return 0;	// 回転角度
	}

	// プロセスピック
	public static void processPick(double worldX, double worldY) {
		if (imgtData != null) {
			// 各画像ファイルクラスプロセスピック実行（再表示不実行）
			for (int ii = 0; ii < imgtData.length; ii++) {
				// Each data object applies the pick to its own images; the panel sync and a full
				// redraw then follow once.
				if (imgtData[ii] != null) imgtData[ii].processPick(worldX, worldY);
			}
			// 選択状態反映（各画像情報選択状態設定）
			processAfterUndoRedo();	// 取消再実施後処理
			appMediator.draw2D();	// ２Ｄ描画
		}
	}

	// 取消再実施後処理
	public static void processAfterUndoRedo() {
		if (imgtData != null) {
			// 選択画像
			IMGTImage imgtImage = getSelectedImage();
			if (imgtImage != null) {
				imgtOperatePanel.setScaleRatio(imgtImage.getScaleRatio());
				imgtOperatePanel.setAngleDegree(imgtImage.getAngleDegree());
			}
			else {
				// 未選択場合（表示無）
				imgtOperatePanel.setScaleRatio(Double.NEGATIVE_INFINITY);
				imgtOperatePanel.setAngleDegree(Double.NEGATIVE_INFINITY);
			}
		}
	}

	// 選択画像
	private static IMGTImage getSelectedImage() {
			if (imgtData == null) return null;	// 選択画像無
			IMGTImage selectedImage = null;	// 選択画像
			// The first selected image found in array order wins; selections in later data objects
			// are ignored.
			for (int ii = 0; ii < imgtData.length; ii++) {
				if (imgtData[ii] != null) {
					// 選択画像
					IMGTImage imgtImage = imgtData[ii].getSelectedImage();
					if (imgtImage != null) {
						selectedImage = imgtImage;	// 選択画像
						break;	// 抜出
					}
				}
			}
			return selectedImage;	// 選択画像
	}

	// ２Ｄキー処理
	public static void processKeyEvent2D(KeyEvent ev) {
		Chk.wrt("IMGTMediator::processKeyEvent2D " + ev);

		// 操作状態
		int ekey = ev.getModifiers();	// 操作状態
		// Modifier flags are read from the legacy mask bits of getModifiers.
		boolean ctrl = (((ekey & InputEvent.CTRL_MASK) == 0) ? false : true);	// コントロール
		boolean alt = (((ekey & InputEvent.ALT_MASK) == 0) ? false : true);	// アルト
		boolean shift = (((ekey & InputEvent.SHIFT_MASK) == 0) ? false : true);	// シフト

		// 処理無（コントロール及AlitKey無）場合他
		if ((ctrl == false) && (alt == false)) return;

		// 移動方向確認
		int dX = 0;	// 移動方向
		int dY = 0;	// 移動方向
		int keyCode = ev.getKeyCode();	// キーコード
		// Up gives dY = 1 and Left gives dX = 1, with Down and Right negative; these signs go
		// unchanged to translate.
		switch (keyCode) {
		case KeyEvent.VK_UP:
			dY = 1;
			break;
		case KeyEvent.VK_DOWN:
			dY = -1;
			break;
		case KeyEvent.VK_LEFT:
			dX = 1;
			break;
		case KeyEvent.VK_RIGHT:
			dX = -1;
			break;
		default:
			break;
		}

		// 移動無場合他
		if (dX == 0 && dY == 0) return;

		// 乗算（Alt及Shift共）
		if ((alt == true) && (shift == true)) {
			// The step is 100 for Alt+Shift, 50 for Shift with Ctrl, 10 for Alt alone and 1 for
			// Ctrl alone; for example, Alt+Shift+Left yields dX = 100, dY = 0.
			dX *= 100;
			dY *= 100;
		}
		// 乗算（Shiftのみ）
		else if (shift == true) {
			dX *= 50;
			dY *= 50;
		}
		// 乗算（Altのみ）
		else if (alt == true) {
			dX *= 10;
			dY *= 10;
		}

		// 移動
		translate(dX, dY);
	}

	// 移動
	static void translate(int moveX, int moveY) {
		// 選択画像
		IMGTImage imgtImage = getSelectedImage();
		// With nothing selected, no undo entry is created and the cursor is left untouched.
		if (imgtImage == null) return;

		// メインフレーム新規（保持後設定）
		LandFrame landFrame = appMediator.getLandFrame();	// メインフレーム
		Cursor cursor = landFrame.getCursor();	// カーソル保持
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 待機カーソル設定

		// 処理（場合解放表示）
		try {
			// アンドウ情報新規
			Vector3d offset = appMediator.getOffsetVector();	// オフセット元位置
			// The pre-state is stored before the change and the edit is ended after it, so undo
			// can restore the image exactly.
			GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
			GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "画像の移動");	// 移動アンドウ情報

			// 移動前保持
			imgtImage.storeState(geoStateEdit.getPreState());

			// 移動
			imgtImage.translate(moveX, moveY);	// 移動

			// アンドウ情報最終
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);	// アンドウサポート追加

			// 再描画（状態変化）
			int viewIndex = appMediator.getPanelIndex(-1);	// 画像ビュー番号
			// Only the selected image is redrawn, on the panel returned for index -1, instead of
			// repainting the whole view.
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(viewIndex);	// ２Ｄパネル

			// ２Ｄ描画
			imgtImage.draw2D(true, true, map2DPanel.getWorldRect(), map2DPanel.getMatrix33ToView(), (Graphics2D)map2DPanel.getGraphics(), map2DPanel, true, true);

			// ステータス報告（移動）
			StringBuilder sb = new StringBuilder();	// 人工的文字列
			sb.append(imgtImage.getFileName() + " 移動");
			sb.append(" 水平方向:" + moveX);
			sb.append(" 垂直方向:" + moveY);
			appMediator.getLandReport().report(Reportable.REPORT, sb.toString());
		}
		// 最終（原状復帰）
		finally {
			landFrame.setCursor(cursor);	// カーソル復元
			// Runs even on exceptions so the latest report row is always shown.
			appMediator.showReportLastRow();	// 最時刻報告表示
		}
	}

	// 比率変換（実数比率変化考量）
	static void scale(double ratio, boolean isChangedRatio) {
		// 選択画像
		IMGTImage imgtImage = getSelectedImage();
		if (imgtImage == null) return;

		// 比率増加及比率直接異常値無場合他（零）
		if (isChangedRatio) {
			// In relative mode the ratio is added to the current one, and a result near zero is
			// refused; for example, a current ratio of 1.0 with ratio -1.0 shows a warning dialog
			// and creates no edit.
			if (Geom2d.isSame(ratio + imgtImage.getScaleRatio(), 0)) {
				// ステータス報告（誤）
				StringBuilder sb = new StringBuilder();	// 人工的文字列
				sb.append(0.0 + "にすることはできません");
				appMediator.showWarningDialog("", "スケールの比率を" + sb.toString());
				return;
			}
		}
		// 比率直接異常値場合
		else if (Geom2d.isSame(ratio, 0)) {
			// In absolute mode a near-zero ratio is only logged and the method returns without
			// changing the image.
			ErrorLog.println("IMGTJoinAction::scale zero ratio");
			return;
		}

		// メインフレーム新規（保持後設定）
		LandFrame landFrame = appMediator.getLandFrame();	// メインフレーム
		Cursor cursor = landFrame.getCursor();	// カーソル保持
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 待機カーソル設定

		// 処理（場合解放表示）
		try {
			// アンドウ情報新規
			Vector3d offset = appMediator.getOffsetVector();	// オフセット元位置
			GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
			GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "画像のスケール");	// 変更アンドウ情報

			// 変更前保持
			imgtImage.storeState(geoStateEdit.getPreState());

			// 変更
			imgtImage.scale(ratio, isChangedRatio);

			// アンドウ情報最終
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);	// アンドウサポート追加

			// 変更後設定
			imgtOperatePanel.setScaleRatio(imgtImage.getScaleRatio());

			// 再描画（状態変化）
			int viewIndex = appMediator.getPanelIndex(-1);	// 画像ビュー番号
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(viewIndex);	// ２Ｄパネル

			// ２Ｄ描画
			imgtImage.draw2D(true, true, map2DPanel.getWorldRect(), map2DPanel.getMatrix33ToView(), (Graphics2D)map2DPanel.getGraphics(), map2DPanel, true, true);

			// ステータス報告（スケール）
			StringBuilder sb = new StringBuilder();	// 人工的文字列
			sb.append(imgtImage.getFileName() + " スケール " + ratio);
			appMediator.getLandReport().report(Reportable.REPORT, sb.toString());
		}
		// 最終（原状復帰）
		finally {
			landFrame.setCursor(cursor);	// カーソル復元
			appMediator.showReportLastRow();	// 最時刻報告表示
		}
	}

	// 回転
	static void rotate(double angleRad, boolean isDegree) {
		// 選択画像
		IMGTImage imgtImage = getSelectedImage();
		if (imgtImage == null) return;

		// メインフレーム新規（保持後設定）
		LandFrame landFrame = appMediator.getLandFrame();	// メインフレーム
		Cursor cursor = landFrame.getCursor();	// カーソル保持
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 待機カーソル設定

		// 処理（場合解放表示）
		try {
			// アンドウ情報新規
			Vector3d offset = appMediator.getOffsetVector();	// オフセット元位置
			GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
			GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "画像の回転");	// 変更アンドウ情報

			// 変更前保持
			imgtImage.storeState(geoStateEdit.getPreState());

			// 変更
			imgtImage.rotate(angleRad, isDegree);

			// アンドウ情報最終
			geoStateEdit.end();
			// The edit is registered only after the rotation and end(), matching the order used by
			// translate and scale.
			appMediator.addUndoableEdit(geoStateEdit, false);	// アンドウサポート追加

			// 変更後設定
			imgtOperatePanel.setAngleDegree(imgtImage.getAngleDegree());

			// 再描画（状態変化）
			int viewIndex = appMediator.getPanelIndex(-1);	// 画像ビュー番号
			Map2DPanel map2DPanel = appMediator.getMap2DPanel(viewIndex);	// ２Ｄパネル

			// ２Ｄ描画
			imgtImage.draw2D(true, true, map2DPanel.getWorldRect(), map2DPanel.getMatrix33ToView(), (Graphics2D)map2DPanel.getGraphics(), map2DPanel, true, true);

			// ステータス報告（回転）
			StringBuilder sb = new StringBuilder();	// 人工的文字列
			sb.append(imgtImage.getFileName() + " 回転 " + angleRad + "度");
			appMediator.getLandReport().report(Reportable.REPORT, sb.toString());
		}
		// 最終（原状復帰）
		finally {
			landFrame.setCursor(cursor);	// カーソル復元
			appMediator.showReportLastRow();	// 最時刻報告表示
		}
	}

	// 枠内ＣＳＶ保存
	static boolean saveClippingCsv(Reportable reportable) {
		// Each non-null data object writes its own clipping CSV, passing the given reportable on
		// for messages.
		boolean status = true;	// 状態
		if (imgtData != null) {
			for (int ii = 0; ii < imgtData.length; ii++) {
				if (imgtData[ii] != null) imgtData[ii].saveClippingCsv(reportable);
			}
		}
		return status;	// 状態
	}
}
