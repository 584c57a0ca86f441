/*
 * Converts elevation DEM XML from a chosen input folder into point shapefiles in plane XY
 * coordinates, one file per map sheet, and reports progress and results in the report panel.
 * actionPerformed checks the license and shows a reusable settings dialog; on OK it hands off to a
 * new thread that runs process0, process1 and process2 in turn. process2 initializes an
 * FGDDem2Mediator, derives the overall XY extent, splits it into sheets with SheetUtil and calls
 * process3 for each sheet. process3 fills a point SHPData, using either process4Trans (the DEM
 * points inside the sheet) or process4Grid (samples at a fixed pitch with interpolated heights),
 * and writes it. The background thread reads the dialog field throughout and reports progress and
 * cancel through the inherited measure fields.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 基盤地図情報DEM(XML)からシェープファイル(標高点)へ変換Actionクラス
 */
public class FGDDem2XyShpAction extends MeasurableAction {
	/** シリアルID */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	public static final String MENU_NAME = "XMLをシェープファイル(XY)へ変換";
	/** 基盤地図情報DEM(XML)からシェープファイル(標高点)へ変換ダイアログ */
	private FGDDem2XyShpDialog fgdDem2XyShpDialog;

	/** ライセンス有無 */
	private boolean hasLicense;
	/** アプリメディエータ */
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense
	 *            ライセンス有無
	 * @param appMediator
	 *            アプリメディエータ
	 */
	public FGDDem2XyShpAction(boolean hasLicense, AppMediator appMediator) {
		/* スーパークラスのコンストラクタ */
		super("XMLをシェープファイル(XY)へ変換...");

		/* ライセンス有無 */
		this.hasLicense = hasLicense;
		/* アプリメディエータ */
		this.appMediator = appMediator;
	}

	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {
		// Either of these two option flags grants the license for this run, whatever the
		// constructor passed. hasLicense is only ever set to true in this method, so once it is
		// granted it stays granted for later invocations of this same action.
		if (OptOpt.option_ogura_20171119()) {
			hasLicense = true;
		}
		if (OptOpt.option_nais21_co_jp_20241219()) {
			hasLicense = true;
		}
		// ライセンスの確認
		if (AppOpt.isLicenseOK()) {
			// A valid application license also sets the flag. None of the three checks can clear
			// it, so false survives only when the constructor passed false and no check succeeds.
			hasLicense = true;
		}
	}

	/**
	 * ActionEvent処理<br>
	 * 基盤地図情報DEM(XML)からシェープファイル(標高点)へ変換ダイアログを表示する<br>
	 * OKの場合は処理を実施する
	 * 
	 * @see ixdefen.swing.MeasurableAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		/* 計測 */
		super.measureInitialize();

		/* ライセンス確認 */
		processCheckLicense();

		/* ライセンスが無い時 */
		if (!hasLicense) {
			/* 確認ダイアログを表示して応答 */
			boolean answer = appMediator
					.showConfirmDialog(
							MENU_NAME,
							"ライセンスが設定されていないので、一部のデータが保存されません");
			/* 確認ダイアログNoの時 */
			if (!answer) {
				/* 処理しない */
				return;
			}
		}

		/* ライセンスが無い時 */
		boolean noLicense = false;
		// noLicense is fixed here and handed by value through spawn down to the shape writer, so a
		// later change to the hasLicense field cannot affect a conversion already under way.
		if (!hasLicense) {
			/* ライセンスが無い */
			noLicense = true;
		}

		// The frame is needed only to center the dialog when it is first created. Later calls
		// reuse the same dialog and just reinitialize it, so it keeps its position.
		LandFrame landFrame = appMediator.getLandFrame();

		/* 基盤地図情報DEM(XML)からシェープファイル(標高点)へ変換ダイアログが無い時 */
		if (fgdDem2XyShpDialog == null) {
			/*
			 * 基盤地図情報DEM(XML)からシェープファイル(標高点)へ変換ダイアログ
			 * を作成する
			 */
			fgdDem2XyShpDialog = new FGDDem2XyShpDialog(MENU_NAME, appMediator);
			/* 画面を初期化する */
			fgdDem2XyShpDialog.initialize();
			/* サイズを決める */
			fgdDem2XyShpDialog.pack();
			/* ダイアログをフレームの中央に配置する */
			fgdDem2XyShpDialog.setLocationToCenter(landFrame);
		} else {
			/* 画面を初期化する */
			fgdDem2XyShpDialog.initialize();
		}

		/* 基盤地図情報DEM(XML)からシェープファイル(標高点)へ変換ダイアログを表示して応答を得る */
		fgdDem2XyShpDialog.setVisible(true);

		/* OKで無い時 */
		if (!fgdDem2XyShpDialog.isOK()) {
			/* 処理しない */
			return;
		}

		/* レポートパネルを最前面にする */
		appMediator.popReportPanel();
		/* ステータスバーにメッセージ表示する */
		appMediator.messageToStatusbar(null);

		/* 後続処理 */
		spawn(noLicense);

	}

	/**
	 * 後続処理
	 * 
	 * @param noLicense
	 */
	private void spawn(final boolean noLicense) {
		// The conversion runs off the event thread, so actionPerformed returns at once and the
		// monitor and report panel stay responsive. The worker keeps reading fgdDem2XyShpDialog
		// while it runs.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				/* 処理0 */
				process0(noLicense);
			}
		};
		// The thread is started and never joined, so actionPerformed returns before any conversion
		// work begins.
		new Thread(r).start();
	}

	/**
	 * 処理0
	 * 
	 * @param noLicense
	 */
	private void process0(boolean noLicense) {
		LandFrame landFrame = appMediator.getLandFrame();

		/* カーソルを保存して変更する */
		Cursor saveCursor = landFrame.getCursor();
		// The wait cursor is set before the monitor starts and is restored in finally. The finally
		// block also sets the inherited measureProcessDone flag in every outcome, including errors
		// other than OutOfMemoryError that propagate out.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			/* 進捗監視マルチスレッドクラス */
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			/* 進捗監視マルチスレッドクラスを開始する */
			monitorMulti.spawn(appMediator.getLandFrame());

			/* 処理をする */
			process1(noLicense, monitorMulti);

		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is caught here. It is printed, a garbage collection is
			// requested, and the failure is shown both in the report panel and in a warning
			// dialog.
			e.printStackTrace();

			/* ガベージコレクションを実行する */
			System.gc();

			/* レポートパネルに報告する */
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			/* カーソルを戻す */
			landFrame.setCursor(saveCursor);
			/* 計測完了を設定する */
			measureProcessDone = true;
		}
	}

	/**
	 * 処理1
	 * 
	 * @param noLicense
	 * @param monitorMulti
	 */
	private void process1(boolean noLicense, MonitorMulti monitorMulti) {
		/* 性能計測 */
		Performance performance = new Performance();

		/* レポートを取得する */
		LandReport landReport = appMediator.getLandReport();

		/* 開始メッセージをレポートに報告する */
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		/* ステータスバーにメッセージ表示する */
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		/* 位置確認情報を新規作成する */
		CheckInfo checkInfo = new CheckInfo(1000);

		/* 処理2 */
		process2(checkInfo, noLicense, monitorMulti);

		/* キャンセルの時 */
		if (measureCanceled) {
			/* レポートに報告する */
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		/* 位置確認情報を確定する */
		if (checkInfo.size() > 0) {
			// The check list holds the overall extent plus one entry per processed sheet. Early
			// returns in process2, such as a missing output folder, leave it empty, and then
			// nothing is registered.
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		}

		/* 描画更新 */
		appMediator.updateDraw();
		/* ダブルバッファ間画像コピー */
		appMediator.draw2D();

		/* 性能報告 */
		performance.report(landReport);

		/* 処理終了をレポートに報告する */
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		/* メモリ情報表示 */
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		/* ステータスバーにメッセージ表示する */
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		/* レポートを最終行に表示する */
		appMediator.showReportLastRow();
	}

	/**
	 * 処理2
	 * 
	 * @param checkInfo
	 * @param noLicense
	 * @param monitorMulti
	 */
	private void process2(CheckInfo checkInfo, boolean noLicense,
			MonitorMulti monitorMulti) {
		/* レポートを取得する */
		LandReport landReport = appMediator.getLandReport();

		/* シェープファイル保存フォルダ */
		File shpFolder = new File(fgdDem2XyShpDialog.getOutputFolderName());
		/* シェープファイル保存フォルダが無い時 */
		if (!shpFolder.exists()) {
			// A missing output folder ends the run before any mediator is created, so there is
			// nothing to tear down.
			landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"
					+ shpFolder.getAbsolutePath() + "がありません");
			return;
		}

		/* 基盤地図情報DEM(XML)データフォルダ */
		File xmlFolder = new File(fgdDem2XyShpDialog.getInputFolderName());

		/* メッシュタイプ */
		boolean meshTypeCoarse = false;
		/* メッシュタイプが1mの時 */
		if (fgdDem2XyShpDialog.isMeshType001()) {
			/* レポートに記録する */
			landReport.report(Reportable.REPORT, "入力メッシュ = 1mメッシュ(標高)");
		}
		/* メッシュタイプが5mの時 */
		else if (fgdDem2XyShpDialog.isMeshType005()) {
			/* レポートに記録する */
			landReport.report(Reportable.REPORT, "入力メッシュ = 5mメッシュ(標高)");
		}
		/* メッシュタイプが10mの時 */
		else if (fgdDem2XyShpDialog.isMeshType010()) {
			/* レポートに記録する */
			landReport.report(Reportable.REPORT, "入力メッシュ = 10mメッシュ(標高)");
			/* 粗なメッシュ */
			meshTypeCoarse = true;
		} else {
			// No mesh type was selected. The message goes only to the error log, not to the
			// report, and the run ends with an empty check list.
			ErrorLog.println("FGDDem2XyShpAction::process2 meshType");
			return;
		}

		/* 基盤地図情報DEM(XML)メディエータ */
		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);
		// Every return inside this try still reaches tearDown in finally, so the mediator is
		// released on early exits and after a cancel. meshTypeCoarse ends up true only for the 10m
		// mesh.
		try {
			/* メッシュタイプが1mの時 または メッシュタイプが5mの時 */
			if (fgdDem2XyShpDialog.isMeshType001()
					|| fgdDem2XyShpDialog.isMeshType005()) {
				/* 粗なメッシュでない */
				meshTypeCoarse = false;
			}

			/* 基盤地図情報DEM(XML)メディエータを初期化する */
			boolean isInitialize = fgdDem2Mediator.initialize(xmlFolder,
					meshTypeCoarse, fgdDem2XyShpDialog.isTransformToTokyo97(),
					shpFolder, MENU_NAME, true,
					monitorMulti);

			/* 初期化OKで無い時 */
			if (!isInitialize) {
				/* 計測にもどす */
				monitorMulti.changeMeasureable(this);
				// The monitor is switched back to this action on both outcomes of initialize. From
				// here on it reads this object's measure counters.
				return;
			}

			/* 計測にもどす */
			monitorMulti.changeMeasureable(this);

			/* 座標系データ番号を取得する */
			int coordNumber = fgdDem2XyShpDialog.getCoordNumber();
			/* XY座標の全体の範囲を取得する */
			Rect2d allRect = fgdDem2Mediator.getRect2dXY(coordNumber);
			/* 全体の範囲が無い時 */
			if (allRect == null) {
				// A null extent means no usable data for this coordinate system. The check list
				// then holds nothing, and no confirm dialog is shown.
				return;
			}

			/* 全体の矩形からポリライン3dを作成する */
			Polyline3d allPolyline = allRect.createPolyline3d();

			/* 位置確認情報を追加する */
			checkInfo.addInfo(0,
					/* 説明 */"全体の範囲",
					/* オブジェクト */allPolyline,
					/* 選択対象座標 */allPolyline.getFirstPoint(),
					/* 線選択対象ライン */allPolyline);

			/* 地図レベルを取得する */
			int mapLevel = fgdDem2XyShpDialog.getMapLevel();

			/* 図郭名リスト */
			ArrayList sheetNames = new ArrayList(1000);
			/* 図郭Rectリスト */
			ArrayList sheetRects = new ArrayList(1000);
			/* 図郭の数を計算する */
			int sheetNo = SheetUtil.calcSheetRect(
					/* 座標系データ番号 */coordNumber,
					/* 地図レベル */mapLevel,
					false,
					false,
					/* 全体の範囲 */allRect.minX, allRect.minY, allRect.maxX,
					allRect.maxY,
					/* 図郭名リスト */sheetNames,
					/* 図郭Rectリスト */sheetRects, landReport);

			/* 図郭の数が0の時 */
			if (sheetNo == 0) {
				// With zero sheets the method returns before the confirm data is created, so no
				// confirm dialog appears.
				return;
			}

			/* 基盤地図DEMデータを確認その1データを新規作成する */
			SHPData fgdDemShpData1 = FGDDem2Util
					.createShpDataConfirm(shpFolder);
			/* DXFデータ */
			DXFData dxfData1 = FGDDem2Util.createDxfDataConfirm(shpFolder);

			/* 図郭数分のループ */
			for (int i = 0; i < sheetNo; i++) {
				/* キャンセルの時 */
				if (measureCanceled) {
					// Cancel is checked once per sheet, so a sheet already started is finished
					// first. After the break, the confirm dialog is still shown for the sheets
					// completed so far.
					break;
				}
				/* 図郭名を取得する */
				String sheetName = (String) sheetNames.get(i);
				/* 図郭の範囲(XY座標)を取得する */
				Rect2d sheetRect = (Rect2d) sheetRects.get(i);

				/* 長方形の範囲からポリライン3dを作成する */
				Polyline3d polyline = sheetRect.createPolyline3d();
				/* ポリラインの先頭の点を取得する */
				Point3d point3d = polyline.getFirstPoint();

				/* 位置確認情報を追加する */
				checkInfo.addInfo(
						/* 位置確認情報タイプ */0,
						/* 説明 */"矩形の範囲　" + (i + 1) + " / " + sheetNo + " "
								+ sheetName,
						/* オブジェクト */polyline,
						/* 選択対象座標 */point3d,
						/* 線選択対象ライン */polyline);

				/* 計測文字列 */
				this.measureString0 = (i + 1) + "/" + sheetNo + " " + sheetName;

				/* 処理3 */
				process3(sheetName, sheetRect, fgdDem2Mediator, shpFolder,
						fgdDemShpData1, dxfData1, noLicense);

			}

			/* 基盤地図情報DEM確認ダイアログを表示する */
			FGDDem2Util.showConfirm(
					/* 基盤地図DEMデータを確認データ1 */fgdDemShpData1,
					/* DXFデータ1 */dxfData1, MENU_NAME, appMediator);

		} finally {
			/* 基盤地図情報DEM(XML)メディエータ後始末をする */
			fgdDem2Mediator.tearDown();
		}
	}

	/**
	 * 処理3
	 * 
	 * @param sheetName
	 * @param sheetRect
	 * @param fgdDem2Mediator
	 * @param shpFolder
	 * @param fgdDemShpData1
	 * @param dxfData1
	 * @param noLicense
	 */
	private void process3(String sheetName, Rect2d sheetRect,
			FGDDem2Mediator fgdDem2Mediator, File shpFolder,
			SHPData fgdDemShpData1, DXFData dxfData1, boolean noLicense) {
		/* レポートを取得する */
		LandReport landReport = appMediator.getLandReport();

		/* 基盤地図DEMシェープ点データを新規作成する */
		SHPData demXyShpData = FGDDem2Util.createShpDataPoint(sheetName,
				shpFolder, fgdDem2XyShpDialog.isShpType3(),
				fgdDem2XyShpDialog.isAttrType(),
				fgdDem2XyShpDialog.getAttrType(),
				fgdDem2XyShpDialog.isAttrAlti(),
				fgdDem2XyShpDialog.getAttrAlti());

		/* 基盤地図DEMシェープ点データが無い時 */
		if (demXyShpData == null) {
			// A null point data skips only this sheet: nothing is written or added to the confirm
			// data, and process2 carries on with the next sheet.
			return;
		}

		/* 定義点指定時 */
		if (fgdDem2XyShpDialog.isPointMain0()) {
			/* 処理4 変換する */
			process4Trans(sheetRect, fgdDem2Mediator, demXyShpData);
		} else {
			/* 処理4 グリッド */
			process4Grid(sheetRect, fgdDem2Mediator, demXyShpData);
		}

		/* 基盤地図DEMシェープ点データが生きている時 */
		if (demXyShpData.hasAliveShape()) {
			/* 基盤地図DEMシェープ点データ(XY)をシェープファイルに書き出す */
			SHPWriteUtil.writeShpPoint(demXyShpData.getFullName(),
					demXyShpData, /* 座標系データ番号 */0,
					/* EPSGデータ番号 */-1, /* Z座標オプション */false, landReport,
					noLicense);

			/* 基盤地図DEMデータを確認その1データに追加する */
			FGDDem2Util.addConfirmToData(sheetName, sheetRect,
					demXyShpData.getBoundingBox(),
					/* 基盤地図DEMデータを確認その1データ */fgdDemShpData1,
					/* DXFデータ1 */dxfData1, 0, null,
					landReport);
		}

		/* レポートを最終行に表示する */
		appMediator.showReportLastRow();
	}

	/**
	 * 処理4 変換する
	 * 
	 * @param mainRect
	 * @param fgdDem2Mediator
	 * @param demXyShpData
	 */
	private void process4Trans(Rect2d mainRect,
			FGDDem2Mediator fgdDem2Mediator, SHPData demXyShpData) {
		/* レポートのインスタンスを取得する */
		LandReport landReport = appMediator.getLandReport();
		/* 計測数 */
		measureCountAll = 1;
		// Progress is set to 0 of 1 while the grid is fetched. The real total is set once the
		// point array length is known.
		measureCountCurrent = 0;

		/* 座標系データ番号を取得する */
		int coordNumber = fgdDem2XyShpDialog.getCoordNumber();

		/* 指定矩形のXY座標に変換したグリッドBLを取得する */
		RectGridBL rectGridBL = fgdDem2Mediator
				/* 座標系データ番号 */
				.getRectGridBL(coordNumber,
						/* メインの範囲 */mainRect);
		/* グリッドBLが無い時 */
		if (rectGridBL == null) {
			// With no grid for this sheet, nothing is added to demXyShpData by this method.
			return;
		}

		/* グリッドXY点配列を取得する */
		Point3s vertex2dListXY[] = rectGridBL
		/* 座標系番号 */.getPoint3sXY(coordNumber,
				/* 指定矩形 */mainRect,
				true,
				true);

		/* グリッドXY点配列が無い時 */
		if (vertex2dListXY == null) {
			return;
		}

		/* 海水面を無視する */
		boolean seaIgnore = fgdDem2XyShpDialog.isSeaIgnore();
		/* 海水面を0.00にする */
		boolean seaIs0 = fgdDem2XyShpDialog.isSeaZero();
		/* 海水面を-9999にする */
		boolean sea9999 = fgdDem2XyShpDialog.isSea9999();

		fgdDem2XyShpDialog.isEtc9999Output();
		/* 0.00の時 */
		boolean etc9999_Is0 = fgdDem2XyShpDialog.isEtc9999Zero();
		/* 無視の時 */
		boolean etc9999_Is_Ignore = fgdDem2XyShpDialog.isEtc9999Ignore();

		/* 基盤地図DEMデータの点数 */
		int demPointNo = 0;
		/* 基盤地図DEM構成点種別が地表面かつ標高値-9999mの点数 */
		int demGroundSurfaceNO_VALUE_no = 0;
		/* 基盤地図DEM構成点種別が内水面かつ標高値-9999mの点数 */
		int demWaterSurfaceNO_VALUE_no = 0;

		/* 構成点種別がその他かつ標高値-9999mで0.00にした点数 */
		int demStringPointEtc0 = 0;
		/* 構成点種別がその他かつ標高値-9999mで無視した点数 */
		int demStringPointEtcNO = 0;

		/* 計測数 */
		measureCountAll = vertex2dListXY.length;

		/* グリッドXY点配列数分のループ */
		for (int i = 0; i < vertex2dListXY.length; i++) {
			/* 計測数 */
			measureCountCurrent = i;

			/* 点のXY座標値が矩形の中にある時 */
			if (mainRect.isInside(vertex2dListXY[i].x, vertex2dListXY[i].y)) {
				/* 点のZ座標(標高値)値を取得する */
				double z = vertex2dListXY[i].z;

				/* 構成点種別を取得する */
				String demType = (String) vertex2dListXY[i].getSource();
				// Points without a type string skip all the rules below and are written with their
				// z unchanged.
				if (demType != null) {
					// Ground points at or below -9999 are counted and dropped. Ground points above
					// that are written as they are.
					if (demType.compareTo("地表面") == 0) {
						if (z <= -9999) {
							/* 基盤地図DEM構成点種別が地表面かつ標高値-9999mの点数 */
							demGroundSurfaceNO_VALUE_no++;
							continue;
						}
					} else if (demType
							.compareTo("海水面") == 0) {
						/* 海水面を無視する時 */
						if (seaIgnore) {
							// Sea points follow the dialog. Ignore drops them; otherwise zero
							// takes precedence over -9999 if both are set, and with neither option
							// set the original z is kept.
							continue;
						}
						/* 海水面を0.00にする時 */
						if (seaIs0) {
							z = 0.0;
						} else if (sea9999) {
							/* 海水面を-9999にする時 */
							z = -9999.0;
						}
					} else if (demType
							.contains("内水面")) {
						// Matching uses contains, so any type string that includes the
						// inland-water text is treated this way. Such points at or below -9999 are
						// counted and dropped.
						if (z <= -9999) {
							demWaterSurfaceNO_VALUE_no++;
							continue;
						}
					} else {
						// Only an exact match on the "other" type gets special handling. Any
						// further type falls through and is written unchanged.
						if (demType
								.compareTo("その他") == 0) {
							if (z <= -9999) {
								// For "other" at or below -9999, the zero option writes the point
								// at 0.0 and counts it; otherwise the ignore option drops it and
								// counts it; with neither option it keeps its original z. Example:
								// z = -9999 with zero set writes z 0.0 and raises
								// demStringPointEtc0 by one.
								if (etc9999_Is0) {
									z = 0.0;
									demStringPointEtc0++;
								} else {
									if (etc9999_Is_Ignore) {
										demStringPointEtcNO++;
										continue;
									}
								}
							}
						}
					}

				}

				/* 基盤地図DEMシェープ点データに地点、ポイントを追加する */
				FGDDem2Util.addPointToShpData(
						/* 点のX座標(x:東経) */vertex2dListXY[i].x,
						/* 点のY座標(y:北緯) */vertex2dListXY[i].y,
						/* 標高値 */z,
						/* 構成点種別を設定する */fgdDem2XyShpDialog.isAttrType(),
						/* 構成点種別fgdXmlDem */(String) vertex2dListXY[i]
								.getSource(),
						/* 属性標高値を設定する */fgdDem2XyShpDialog.isAttrAlti(),
						/* 基盤地図DEMシェープ点データ */demXyShpData,
						/* レポート */landReport);
				/* 基盤地図DEMデータの点数 */
				demPointNo++;

			}
		}

		/* 基盤地図DEMデータの点数がある時 */
		if (demPointNo > 0) {
			/* 基盤地図構成点種別が地表面かつ標高値がNO_VALUEの点数がある時 */
			if (demGroundSurfaceNO_VALUE_no > 0) {
				/* レポートに記録する */
				landReport
						.report(
								Reportable.ATTENTION,
								"DEM構成点種別が["
										+ "地表面"
										+ "]かつ標高値が-9999m以下で出力しなかった点数="
										+ demGroundSurfaceNO_VALUE_no);
			}

			/* 基盤地図構成点種別が内水面かつ標高値がNO_VALUEの点数がある時 */
			if (demWaterSurfaceNO_VALUE_no > 0) {
				/* レポートに記録する */
				landReport
						.report(
								Reportable.REPORT,
								"DEM構成点種別が["
										+ "内水面"
										+ "]かつ標高値が-9999m以下で出力しなかった点数="
										+ demWaterSurfaceNO_VALUE_no);
			}

			/* 0.00の時 */
			if (etc9999_Is0) {
				/* レポート出力をする */
				landReport.report(Reportable.REPORT, "DEM構成点種別が["
						+ "その他"
						+ "]かつ標高値が-9999m以下で、["
						+ "0.00" + "]で出力した点数="
						+ demStringPointEtc0);
			}
			/* 出力が無視の時 */
			if (etc9999_Is_Ignore) {
				/* レポート出力をする */
				landReport.report(Reportable.REPORT, "DEM構成点種別が["
						+ "その他" + "]かつ標高値が-9999m以下で出力しなかった点数="
						+ demStringPointEtcNO);
			}
		}

		/* グリッドBL点配列を後始末する */
		rectGridBL.tearDown();

		/* グリッドXY点配列数分のループ */
		for (int i = 0; i < vertex2dListXY.length; i++) {
			/* 構成点種別を解除する */
			vertex2dListXY[i].setSource(null);
			/* グリッドXY点配列の後始末をする */
			vertex2dListXY[i] = null;
		}

	}

	/**
	 * 処理4 グリッド
	 * 
	 * @param sheetRect
	 * @param fgdDem2Mediator
	 * @param demXyShpData
	 */
	private void process4Grid(Rect2d sheetRect,
			FGDDem2Mediator fgdDem2Mediator, SHPData demXyShpData) {
		/* レポートを取得する */
		LandReport landReport = appMediator.getLandReport();
		/*******************************************************************************
		 * グリッドBLを取得する
		 ******************************************************************************/
		/* 座標系データ番号を取得する */
		int coordNumber = fgdDem2XyShpDialog.getCoordNumber();
		/**
		 * 矩形のXY座標に変換したグリッドBLを取得する、XY座標ではなく世界測地系であることに注意
		 */
		RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(
				/* 座標系データ番号 */coordNumber, /* XY座標の矩形 */sheetRect);
		/* グリッドBLが無い時 */
		if (rectGridBL == null) {
			// A null grid means no data covers this sheet, so no sample is taken.
			return;
		}

		/*******************************************************************************
		 * 矩形の範囲にXY座標で標高値を設定する
		 ******************************************************************************/
		/* ピッチを取得する */
		double pitch = fgdDem2XyShpDialog.getPitch();
		/* ピッチの1/2を計算する */
		double pitch1_2 = pitch / 2;

		/* 矩形幅でのピッチの数 */
		int widthMeshN = (int) (((sheetRect.maxX - sheetRect.minX) + 0.00001) / pitch);
		/* 矩形高さでのピッチの数 */
		int heightMeshN = (int) (((sheetRect.maxY - sheetRect.minY) + 0.00001) / pitch);

		/* 標高値ポイント */
		Point3d altiPoint = new Point3d();

		/* 構成点種別配列を1つ分確保する */
		String sourceName[] = new String[1];

		/* 計測数 */
		measureCountAll = widthMeshN * heightMeshN;
		/* 計測数 */
		measureCountCurrent = 0;
		/* メッシュ高さループ(Y方向) */
		for (int yi = 0; yi <= heightMeshN; yi++) {
			/* Y座標(北緯)を計算する */
			double y = sheetRect.maxY - pitch * yi - pitch1_2;
			/* 図郭矩形を超えたら止める */
			if (y < sheetRect.minY) {
				// Rows start half a pitch below maxY, at cell centres, and stop once y falls below
				// minY. The +0.00001 in the counts keeps an extent that is an exact multiple of
				// the pitch from rounding down one short.
				break;
			}

			/* メッシュ幅ループ(X方向) */
			for (int xi = 0; xi <= widthMeshN; xi++) {
				/* 計測数 */
				measureCountCurrent++;

				/* X座標(東経)を計算する */
				double x = sheetRect.minX + pitch * xi + pitch1_2;
				/* 図郭矩形を超えたら止める */
				if (x > sheetRect.maxX) {
					// Example: minX 0, maxX 10 and pitch 5 give widthMeshN = 2. Then x = 2.5 and
					// 7.5 are sampled, and at xi = 2 the value x = 12.5 exceeds maxX, so the row
					// ends.
					break;
				}

				/* XY座標から世界測地系に変換する */
				boolean convertOK = BL2XY.calcBL(x, y, coordNumber);

				/* 世界測地系に変換が失敗した場合 */
				if (!convertOK) {
					// Samples whose XY cannot be converted are skipped without any report entry.
					// On success, the result is read from the static radianB and radianL fields
					// right after the call.
					continue;
				}

				/* Y座標(北緯) */
				altiPoint.y = Math.toDegrees(BL2XY.radianB);
				/* X座標(東経) */
				altiPoint.x = Math.toDegrees(BL2XY.radianL);

				/* グリッドBLから標高値を補間で取得する */
				boolean hasAltitude = rectGridBL.getAltitude(/* 緯度経度 */
						altiPoint, /* 構成点種別配列 */
						sourceName);

				// The point is written at its sheet XY, not at the latitude and longitude used for
				// lookup. Its height and type are those getAltitude left in altiPoint.z and
				// sourceName[0]. Both holders are reused for every sample, so they always reflect
				// the latest lookup.
				if (hasAltitude) {
					/* 基盤地図DEMシェープ点データに地点、ポイントを追加する */
					FGDDem2Util.addPointToShpData(
							/* 点のX座標(x:東経) */x,
							/* 点のY座標(y:北緯) */y,
							/* 点のZ座標(標高値) */altiPoint.z,
							/* 構成点種別を設定する */fgdDem2XyShpDialog.isAttrType(),
							/* 構成点種別 */sourceName[0],
							/* 属性標高値を設定する */fgdDem2XyShpDialog.isAttrAlti(),
							/* 基盤地図DEMシェープ点データ */demXyShpData,
							/* レポート */landReport);

				}

			}
		}

		/* グリッドBLを後始末する */
		rectGridBL.tearDown();
	}

}
