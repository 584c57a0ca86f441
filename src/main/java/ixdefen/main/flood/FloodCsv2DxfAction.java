/*
 * Converts a CSV of 12-digit mesh codes and elevation values into a DXF file with one point for
 * each valid row. The menu action shows a reusable dialog for the input and output names, then
 * runs the conversion on a new thread so the event thread is not held up. process0 wraps the work
 * in a wait cursor and handles memory failure, process1 adds progress reporting and redraw, and
 * process2 checks each row. process3 turns a mesh code into a plane-rectangular point in the DXF
 * and grows a shared bounding rectangle.
 */
package ixdefen.main.flood;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 標高値zbCsvをDXF変換する
 */
public class FloodCsv2DxfAction extends AbstractAction {
	public static final String MENU_NAME = "標高値CSV⇒DXF";

	private AppMediator appMediator;
	private FloodCsv2DxfDialog floodCsv2DxfDialog;

	public FloodCsv2DxfAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	public void actionPerformed(ActionEvent ev) {
		LandFrame frame = appMediator.getLandFrame();

		// The dialog is built, sized and centered only on first use; later calls just reinitialize
		// it.
		if(floodCsv2DxfDialog == null) {
			floodCsv2DxfDialog = new FloodCsv2DxfDialog(MENU_NAME, appMediator);
			floodCsv2DxfDialog.initialize();
			floodCsv2DxfDialog.pack();
			floodCsv2DxfDialog.setLocationToCenter(frame);
		} else {
			floodCsv2DxfDialog.initialize();
		}
		floodCsv2DxfDialog.show();
		// Cancelling the dialog ends here, without popping the report panel or starting work.
		if(! floodCsv2DxfDialog.isOK()) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		spawn();
	}
	private void spawn() {
		Runnable r = new Runnable() {
			public void run() {
				process0();
			}
		};
		(new Thread(r)).start();
	}
	private void process0() {
		LandFrame frame = appMediator.getLandFrame();
		Cursor old = frame.getCursor();
		//砂時計
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// On OutOfMemoryError the stack trace is printed, a GC is requested, and the user is
		// warned both in the report and by a dialog; the finally block restores the previous
		// cursor in every case.
		try {
			process1();
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();

			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため"
				+ MENU_NAME + "が実行できませんでした");

			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			frame.setCursor(old);
		}
	}
	private void process1() {
		Performance p = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo fs = new CheckInfo(1000);
		CheckInfo con = new CheckInfo(1000);

		process2(fs, con);

		appMediator.updateDraw();
		appMediator.draw2D();
		p.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, p.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}
	private void process2(CheckInfo fs, CheckInfo con) {
		LandReport report = appMediator.getLandReport();
		String csvName = StringUtil.appendExtension(
			floodCsv2DxfDialog.getCsvName(), "csv", true);

		//csvの読み込み
		CSVData csv = createCsvData(csvName);
		// A null result means the read failed or the file had no rows, so no DXF is written.
		if(csv == null) {
			return;
		}
		///////////////////////////////////////////////////////////////////
		//	出力DXF
		///////////////////////////////////////////////////////////////////
		String dxfName = StringUtil.appendExtension(
			floodCsv2DxfDialog.getDxfName(), "dxf", true);
		File dxfFile = new File(dxfName);
		// allRect starts empty and is the same instance handed to DXFData; process3 expands it
		// with every point it adds.
		Rect3d allRect = new Rect3d();

		DXFData dxf = new DXFData(allRect, dxfFile.getName(),
			dxfFile.getAbsolutePath());

		int LOW_COL = 2;
		//csvの行ループ
		//	1行目はスキップ
		for(int row = 1; row < csv.getRowCount(); ++row) {
			int colCount = csv.getColumnCount(row);
			//csvの列チェック
			if(colCount < LOW_COL) {
				String str = csvName + "の" + (row + 1) + "行の列数が"
					+ colCount + "です";
				report.report(Reportable.WARNING, str);
				continue;
			}
			//csvの第１列
			String meshKey = csv.getString(row, 0);

			//csvの第２列
			String zbStr = csv.getString(row, 1);

			//メッシュコードのチェック
			if(meshKey == null || ! StringUtil.isNumber(meshKey)) {
				//エラーとする
				String str = csvName + "の" + (row + 1) + "行１列が"
					+ "メッシュコードではありません";
				report.report(Reportable.WARNING, str);
				continue;
			}
			// Only 12-digit codes are accepted; for example, an 8-digit code passes isNumber but
			// is rejected here.
			if(meshKey.length() != 12) {
				//エラーとする
				String str = csvName + "の" + (row + 1) + "行１列が"
					+ "F12.1" + "のメッシュコードでは"
					+ "ありません";
				report.report(Reportable.WARNING, str);
				continue;
			}
			//標高のチェック
			if(zbStr == null || ! StringUtil.isNumber(zbStr)) {
				//エラーとする
				String str = csvName + "の" + (row + 1) + "行2列が"
					+ "数値ではありません";
				report.report(Reportable.WARNING, str);
				continue;
			}
			// Only rows that pass all three checks reach conversion, and a failure inside process3
			// is logged through Chk rather than the report.
			double zb = StringUtil.parseDouble(zbStr);
			//DXFファイルに出力
			process3(meshKey, zb, dxf, allRect);
		}
		//DXFの保存
		saveDxfFile(dxf, dxfName);
	}
	/************************************************************
	/* DXFファイルに出力
	 */
	private void process3(String meshKey, double zb, DXFData dxf, Rect3d allRect) {
		// A mesh key that cannot be parsed yields null, and the row is dropped with only a Chk
		// log.
		BLMesh blMesh = BLMesh.createMesh(meshKey);
		if(blMesh == null) {
			Chk.wrt("FloodCsv2DxfAction::process3 null blMesh ["
				+ meshKey + "]");
			return;
		}
		//平面直角座標系の番号
		int systemNumber = Coordinate.getSystemNumber();
		//平面直角座標系に変換
		if(BL2XY.calcXYDegree(blMesh.getCenterX(), blMesh.getCenterY(),
			systemNumber) == false)
		{
			//エラーとする
			Chk.wrt("FloodCsv2DxfAction::process3"
				+ " cannot get XY ["
				+ meshKey + "]");
			return;
		}
		//座標変換
		double x = BL2XY.coordinateX;
		double y = BL2XY.coordinateY;

		//DXFに点を追加
		dxf.addPoint(x, y, zb, "0", 7,
			null);

		//領域に加える
		allRect.expand(x, y, zb, true);
	}
	private CSVData createCsvData(String csvName) {
		LandReport report = appMediator.getLandReport();
		File csvFile = new File(csvName);
		CSVData csv = new CSVData();
		if(csv.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(),
			report) == false)
		{
			return null;
		}
		// A file whose only row is the header passes this check and yields a DXF with no points.
		if(csv.getRowCount() == 0) {
			appMediator.showWarningDialog(MENU_NAME,
				csvName + "にはデータがありません");
			return null;
		}
		return csv;
	}
	private void saveDxfFile(DXFData dxf, String dxfName) {
		LandReport report = appMediator.getLandReport();
		boolean isDxfMinus = false;
		// The success message is reported only when writeToFile returns true; on failure nothing
		// more is added here.
		if(dxf.writeToFile(dxfName, null, isDxfMinus, report)) {
			report.report(Reportable.REPORT, dxfName + "を保存しました");
		}
	}
}
