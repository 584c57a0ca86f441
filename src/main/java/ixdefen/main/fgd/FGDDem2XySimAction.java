/*
 * Converts elevation-grid data read from a chosen input folder into SIMA common format text files,
 * one `.sim` file per map sheet that covers the data's extent in the selected plane coordinate
 * system. `actionPerformed` shows a reused dialog and starts a background thread. That thread runs
 * `process0` through `process2`, which loads the data through an `FGDDem2Mediator`, splits the
 * extent into sheets and calls `process3` for each sheet. `process3` writes the file body with
 * either `process4Trans` (converted source points) or `process4Grid` (regular grid samples). The
 * `pointName` field is shared across these calls as a running point-name counter, and progress is
 * published through the inherited measure fields.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 基盤地図情報数値標高モデルをSIMA共通フォーマットファイルへ変換する
 */
public class FGDDem2XySimAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "XMLをSIMA共通フォーマットファイルへ変換";
	private FGDDem2XySimDialog fgdDem2XySimDialog;
	private AppMediator appMediator;
	/**
	 * Starts from the constructor argument but can be switched on in `actionPerformed`, and stays
	 * true for later runs once set.
	 */
	private boolean hasLicense;

	/**
	 * The Constructor
	 * @param hasLicense  ライセンスの有無
	 * @param appMediator 
	 */
	public FGDDem2XySimAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME + "...");  // Measureable
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	/**
	 * アクション実行
	 * @param e   ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		measureInitialize(); // Measureable
		if (AppOpt.isLicenseOK()) { // ライセンスオプションがoffでも有効にする
			hasLicense = true;
		}
		if (OptOpt.option_ogura_20171119()) {
			hasLicense = true;
		}
		// Without a license the user may still continue after confirming, but the writers then
		// skip the points that `AppOpt.hide` selects.
		if (!hasLicense) {
			// ライセンス無しのとき
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません"))
				return;
		}
		final boolean noLicense = !hasLicense;

		// ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only once; later runs just reinitialize it, so the same
		// instance also supplies every option read by the worker thread.
		if (fgdDem2XySimDialog == null) {
			fgdDem2XySimDialog = new FGDDem2XySimDialog(MENU_NAME, appMediator);
			fgdDem2XySimDialog.initialize();
			fgdDem2XySimDialog.pack();
			fgdDem2XySimDialog.setLocationToCenter(landFrame);
		} else {
			fgdDem2XySimDialog.initialize();
		}
		fgdDem2XySimDialog.setVisible(true);
		if (!fgdDem2XySimDialog.isOK())
			return;

		// 実行
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The conversion runs off the event thread so the monitor and frame stay responsive.
		spawn(noLicense);
	}

	private void spawn(final boolean noLicense) {
		Runnable doRun = new Runnable() {
			public void run() {
				process0(noLicense);
			}
		};
		new Thread(doRun).start();
	}

	/**
	 * Sets a wait cursor for the whole run and restores it in `finally`. Setting
	 * `measureProcessDone` there as well means the progress monitor sees completion even after an
	 * error.
	 */
	private void process0(boolean noLicense) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);  // Measureable
			monitor.spawn(appMediator.getLandFrame());  // Measureable
			process1(noLicense, monitor);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(oldCursor);
			measureProcessDone = true;  // Measureable
		}
	}

	private void process1(boolean noLicense, MonitorMulti monitor) {
		Performance perf = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// Passes a new `CheckInfo(1000)` that is not used further inside `process2`. After the
		// run, cancellation is detected only through `measureCanceled`.
		process2(new CheckInfo(1000), noLicense, monitor);
		if (measureCanceled) { // Measureable
			report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		appMediator.updateDraw();
		appMediator.draw2D();
		perf.report(report); // 実行時間をレポート
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	private static final int PLACE_XY = 3, PLACE_Z = 2;

	/**
	 * Running counter for the name column of A01 records. It is incremented only for points
	 * actually written, so hidden points consume no name.
	 */
	private long pointName;

	/**
	 * Stops early with a warning if the output folder does not exist. It also returns without
	 * output when no mesh type is selected, when mediator initialization fails or is cancelled,
	 * when no extent is found, or when no sheets result.
	 */
	private void process2(CheckInfo checkInfo, boolean noLicense, MonitorMulti monitor) {
		LandReport report = appMediator.getLandReport();

		// 保存フォルダ
		File saveFolderFl = new File(fgdDem2XySimDialog.getOutputFolderName());
		if (!saveFolderFl.exists()) {
			report.report(Reportable.WARNING, "SIMA共通フォーマットファイル保存フォルダ" + saveFolderFl.getAbsolutePath() + "がありません");
			return;
		}

		// 標高値ファイルフォルダー
		File sourceFolderFl = new File(fgdDem2XySimDialog.getInputFolderName());

		// メッシュのタイプ
		if (fgdDem2XySimDialog.isMeshType001()) {
			report.report(Reportable.REPORT, "入力メッシュ = 1mメッシュ(標高)");
		} else if (fgdDem2XySimDialog.isMeshType005()) {
			report.report(Reportable.REPORT, "入力メッシュ = 5mメッシュ(標高)");
		} else if (fgdDem2XySimDialog.isMeshType010()) {
			report.report(Reportable.REPORT, "入力メッシュ = 10mメッシュ(標高)");
		} else {
			ErrorLog.println("FGDDem2XySimAction::process2 meshType");
			return;
		}

		// テキストデータ独自形式のとき(メッシュサイズで判斷)
		boolean bDatParse = true;
		// The 1 m and 5 m mesh types turn `bDatParse` off. Only the 10 m type is passed to the
		// mediator with it on.
		if (fgdDem2XySimDialog.isMeshType001() || fgdDem2XySimDialog.isMeshType005()) {
			bDatParse = false;
		}

		FGDDem2Mediator mediator = new FGDDem2Mediator(appMediator);
		try {
			// 該当するXMLファイルを読み込む
			if (!mediator.initialize(sourceFolderFl, bDatParse, fgdDem2XySimDialog.isTransformToTokyo97(),
					saveFolderFl, MENU_NAME, true, monitor)) {
				monitor.changeMeasureable(this);  // Measureable
				return; // プログレスバーでキャンセルされたときなど
			}
			// Monitoring is handed back to this action after loading, on both the cancel path and
			// the success path.
			monitor.changeMeasureable(this); // Measureable

			// 座標系
			int coordNo = fgdDem2XySimDialog.getCoordNumber();

			// 公共座標系内での範囲を決定
			Rect2d coord = mediator.getRect2dXY(coordNo);
			if (coord == null)
				return;

			// 公共座標系内での指定したメッシュレベルのメッシュ矩形を作成→SIMAの矩形にする
			int meshLevel = fgdDem2XySimDialog.getMapLevel();
			// `calcSheetRect` fills these two parallel lists, so index `count` gives a sheet's
			// name and its rectangle.
			ArrayList<String> sheetNameAr = new ArrayList<String>(1000); // シート名の配列
			ArrayList<Rect2d> sheetRectAr = new ArrayList<Rect2d>(1000); // シート範囲の配列(セーブ先座標系内)
			int sheetCount = SheetUtil.calcSheetRect(coordNo, meshLevel, false, false, coord.minX, coord.minY,
					coord.maxX, coord.maxY, sheetNameAr, sheetRectAr, report);
			if (sheetCount == 0) {
				Chk.wrt("FGDDem2XySimAction::process2 zero size");
				return;
			}

			// 確認結果
			SHPData shpData = FGDDem2Util.createShpDataConfirm(saveFolderFl);
			DXFData dxfData = FGDDem2Util.createDxfDataConfirm(saveFolderFl);

			// SIMAファイル保存
			pointName = 0;
			for (int count = 0; count < sheetCount; count++) {
				if (fgdDem2XySimDialog.isPointNameFile()) {
					pointName = 0;
				}

				// シート範囲
				String sheetName = sheetNameAr.get(count);
				Rect2d rect = sheetRectAr.get(count);

				// ファイル保存
				Rect3d rect3d = new Rect3d(); // シート範囲が決まらないときinvalid
				measureString0 = (count + 1) + "/" + sheetCount + " " + sheetName; // Measureable
				process3(sheetName, rect, mediator, saveFolderFl, rect3d, noLicense);

				// 確認の追加
				if (rect3d.isValid()) {
					FGDDem2Util.addConfirmToData(sheetName, rect, rect3d, shpData, dxfData, coordNo, null, report);
				}
			}
			report.report(Reportable.REPORT, "全点数=" + pointName);

			// 確認の保存
			FGDDem2Util.showConfirm(shpData, dxfData, MENU_NAME, appMediator);
		} finally {
			// The mediator is torn down even if a sheet fails.
			mediator.tearDown();
		}
	}

	private void process3(String sheetName, Rect2d rect, FGDDem2Mediator mediator, File saveFolderFl, Rect3d rect3d,
			boolean noLicense) {
		LandReport report = appMediator.getLandReport();

		// The file name is the sheet name, so an existing file of that name in the output folder
		// is overwritten.
		File outFile = new File(saveFolderFl, sheetName + ".sim");
		try {
			FileOutputStream fos = new FileOutputStream(outFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			// ヘッダー
			int formType = 1;
			SIMWriteUtil.writeHeader(formType, null, ps);

			// The point records are framed by the `A00,` and `A99,` lines written around them.
			ps.println("A00,");

			int count;
			if (fgdDem2XySimDialog.isPointMain0()) {
				// 変換後点配置
				count = process4Trans(rect, mediator, ps, rect3d, noLicense);
			} else {
				// グリッド状に配置
				count = process4Grid(rect, mediator, ps, rect3d, noLicense);
			}

			ps.println("A99,");

			ps.close();
			// A sheet that produced no points leaves no file: the empty file is closed and then
			// deleted. Open failures are reported and the loop moves on to the next sheet.
			if (count > 0) {
				report.report(Reportable.GOODNEWS, outFile.getAbsolutePath() + " 保存 点数=" + count);
			} else {
				outFile.delete();
			}
		} catch (FileNotFoundException e) {
			report.report(Reportable.REPORT, outFile.getAbsolutePath() + "を開くことができませんでした");
			ErrorLog.println("FGDDem2XySimAction::process3 FileNotFoundException");
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 読み込んだ点群のデータを使う
	 * @param rect        シート範囲(保存先座標系内)
	 * @param mediator
	 * @param ps
	 * @param rect3d  読み込み範囲(同座標系) 計算結果
	 * @param noLicense
	 */
	private int process4Trans(Rect2d rect, FGDDem2Mediator mediator, PrintStream ps, Rect3d rect3d, boolean noLicense) {
		LandReport report = appMediator.getLandReport();
		// Progress is set to 0/1 until the point array is known, so the monitor has a nonzero
		// total during grid building.
		measureCountAll = 1; // Measureable
		measureCountCurrent = 0; // Measureable

		// 座標系
		int coordNo = fgdDem2XySimDialog.getCoordNumber();

		// 標高値をセットしたグリッドを作成
		RectGridBL rectGridBL = mediator.getRectGridBL(coordNo, rect);
		if (rectGridBL == null)
			return 0;

		// 標高値グリッドから指定内の3D点群データを取得
		Point3s[] points3 = rectGridBL.getPoint3sXY(coordNo, rect, true, true);
		if (points3 == null)
			return 0;

		boolean bNull0 = fgdDem2XySimDialog.isSeaIgnore();
		boolean bNull00 = fgdDem2XySimDialog.isSeaZero();
		boolean bNull9999 = fgdDem2XySimDialog.isSea9999();
		fgdDem2XySimDialog.isEtc9999Output();
		boolean bNullEtc9999_9 = fgdDem2XySimDialog.isEtc9999Zero();
		boolean bNullEtc9999_10 = fgdDem2XySimDialog.isEtc9999Ignore();

		int countNull = 0;
		int countNull2 = 0, countNull4 = 0, countNull10 = 0;

		boolean pointNon = fgdDem2XySimDialog.isPointNameNon();

		int count = 0;

		measureCountAll = points3.length; // Measureable
		for (int i = 0; i < points3.length; i++) {
			measureCountCurrent = i; // Measureable
			if (!rect.isInside(points3[i].x, points3[i].y))
				continue;

			double z = points3[i].z;
			// The point's source label selects the rule. Ground-surface (地表面) and inland-water
			// (内水面) points at or below -9999 are dropped and counted. Sea-surface (海水面) points are
			// dropped, set to 0 or set to -9999 depending on the option. "Other" (その他) points at
			// or below -9999 become 0 or are dropped by option, and are otherwise written
			// unchanged. Points with no label are always written.
			String mess = (String) points3[i].getSource();
			if (mess != null) {
				if (mess.compareTo("地表面") == 0) {
					if (z <= -9999) {
						countNull++;
						continue;
					}
				} else if (mess.compareTo("海水面") == 0) {
					if (bNull0)
						continue;
					if (bNull00)
						z = 0;
					else if (bNull9999)
						z = -9999;
				} else if (mess.contains("内水面")) {
					if (z <= -9999) {
						countNull2++;
						continue;
					}
				} else if (mess.compareTo("その他") == 0) {
					if (z <= -9999) {
						if (bNullEtc9999_9) {
							z = 0;
							countNull4++;
						} else if (bNullEtc9999_10) {
							countNull10++;
							continue;
						}
					}
				}
			}

			// `count` includes hidden points, so record numbers keep their gaps while the names
			// stay consecutive.
			count++;
			if (!noLicense || !AppOpt.hide(count)) {
				pointName++;
				// Writes the y value before x, each with three decimals, and then z as plain
				// `double` text. When names are off, the name column is left empty.
				ps.println("A01," + count + "," + (pointNon ? "," : (pointName + ",")) + Fmt.fmt(points3[i].y, 3) + ","
						+ Fmt.fmt(points3[i].x, 3) + "," + z + ",");
			}

			rect3d.expand(points3[i].x, points3[i].y, points3[i].z, true);
		}
		// The drop and replace summaries are reported only when the sheet produced at least one
		// point.
		if (count > 0) {
			if (countNull != 0)
				report.report(Reportable.ATTENTION, "DEM構成点種別が[地表面]かつ標高値が-9999m以下で出力しなかった点数=" + countNull);
			if (countNull2 != 0)
				report.report(Reportable.REPORT,
						"DEM構成点種別が[内水面]かつ標高値が-9999m以下で出力しなかった点数=" + countNull2);
			if (bNullEtc9999_9)
				report.report(Reportable.REPORT,
						"DEM構成点種別が[その他]かつ標高値が-9999m以下で、[0.00]で出力した点数=" + countNull4);
			if (bNullEtc9999_10)
				report.report(Reportable.REPORT,
						"DEM構成点種別が[その他]かつ標高値が-9999m以下で出力しなかった点数=" + countNull10);
		}

		// Releases the grid and clears each point and its source label before returning.
		rectGridBL.tearDown();
		for (int i = 0; i < points3.length; i++) {
			points3[i].setSource(null);
			points3[i] = null;
		}

		return count;
	}

	/**
	 * グリッド状の点群を作成する
	 * @param rect        シート範囲(保存先座標系内)
	 * @param mediator
	 * @param ps
	 * @param rect3d  読み込み範囲(同座標系) 計算結果
	 * @param noLicense
	 */
	private int process4Grid(Rect2d rect, FGDDem2Mediator mediator, PrintStream ps, Rect3d rect3d, boolean noLicense) {
		LandReport report = appMediator.getLandReport();

		// 座標系
		int coordNo = fgdDem2XySimDialog.getCoordNumber();

		// 標高値をセットしたグリッドを作成
		RectGridBL rectGridBL = mediator.getRectGridBL(coordNo, rect);
		if (rectGridBL == null)
			return 0;

		// 作業変数
		double gridPitch = fgdDem2XySimDialog.getPitch();
		double gridPitch2 = gridPitch / 2;
		int countXX = (int) ((rect.maxX - rect.minX + 0.00001) / gridPitch);
		int countYY = (int) ((rect.maxY - rect.minY + 0.00001) / gridPitch);
		double y, x, z;
		Point3d point_degree = new Point3d();
		String[] altName = new String[1];

		// 開始
		boolean pointNon = fgdDem2XySimDialog.isPointNameNon();
		int count = 0;

		measureCountAll = countXX * countYY; // Measureable
		measureCountCurrent = 0; // Measureable
		// Rows start at the top edge and move downward. The `<=` bounds allow one extra step that
		// the edge tests then stop.
		for (int countY = 0; countY <= countYY; countY++) {
			y = rect.maxY - gridPitch * countY - gridPitch2;
			if (y < rect.minY)
				break;
			for (int countX = 0; countX <= countXX; countX++) {
				measureCountCurrent++; // Measureable
				x = rect.minX + gridPitch * countX + gridPitch2;
				if (x > rect.maxX)
					break;

				// Each sample is converted from plane coordinates to latitude and longitude. The
				// result is read from `BL2XY`'s static `radianB` and `radianL` right after a
				// successful call. Points that fail are skipped.
				if (!BL2XY.calcBL(x, y, coordNo))
					continue;
				point_degree.y = Math.toDegrees(BL2XY.radianB);
				point_degree.x = Math.toDegrees(BL2XY.radianL);

				// `getAltitude` leaves the elevation in `point_degree.z`, and samples with no
				// altitude are skipped. The `altName` it is given is not read here.
				if (!rectGridBL.getAltitude(point_degree, altName))
					continue;
				z = point_degree.z;

				count++;
				if (!noLicense || !AppOpt.hide(count)) {
					pointName++;
					// Unlike `process4Trans`, x and y are written unformatted here and z is
					// written with two decimals.
					ps.println("A01," + count + "," + (pointNon ? "," : (pointName + ",")) + y + "," + x + ","
							+ Fmt.fmt(z, 2) + ",");
				}

				rect3d.expand(x, y, z, true);
			}
		}

		rectGridBL.tearDown();

		return count;
	}

}
