/*
 * Builds a layer-tinted DXF from the TIN: a CSV lists elevation thresholds with DXF color numbers,
 * and the triangles are split into elevation bands, each written to its own layer and color.
 * actionPerformed checks that triangles exist, shows the dialog and hands off to a background
 * thread. That thread runs process1, process2, process3 in turn, updating the inherited measure
 * fields that drive the progress monitor and checking measureCanceled between steps. readCsv turns
 * the CSV into DataSet entries sorted by ascending elevation, and process2 uses them to cut the
 * triangles one threshold at a time.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class TINLayerTintsAction extends MeasurableAction {
	public static final String MENU_NAME = "保存 段彩DXF";

	/** ＸＹの小数点桁数 */						private static final int DECIMAL_XY = 3;
	/** Ｚの小数点桁数 */						private static final int DECIMAL_Z = 3;

	/** 面データ */							private TriPointTile triPointTile;

	/** 段彩ＤＸＦ作成ダイアログ */				private TINLayerTintsDialog floodTinDialog;

	/** メイン仲介 */							private AppMediator appMediator;
/*
 *		コンストラクター
 */
	/**
	 *		コンストラクター
	 */
	public TINLayerTintsAction(TriPointTile aTriPointTile, AppMediator aAppMediator) {
		super(MENU_NAME + "...");

		triPointTile = aTriPointTile;			// 面データ
		appMediator = aAppMediator;
	}
/*
 *		アクションイベント
 */
	/**
	 *		アクション発生時のイベント処理
	 */
	public void actionPerformed(ActionEvent ev) {
		super.measureInitialize();

		// An empty TIN stops here, before the dialog is shown.
		if (triPointTile.size() <= 0) {
			appMediator.showWarningDialog(MENU_NAME,"三角ポリゴンがありません");
			return;
		}
		// The license flag is read on the event thread before the dialog, then carried through
		// spawn and every process step to writeToFile.
		boolean  bLicense80 = TINWriteAction.getLicense80(triPointTile, MENU_NAME, appMediator, null);
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only on first use; later runs reuse it and only
		// call initialize again.
		if (floodTinDialog == null) {
			floodTinDialog = new TINLayerTintsDialog(MENU_NAME, appMediator);
			floodTinDialog.initialize();
			floodTinDialog.pack();
			floodTinDialog.setLocationToCenter(landFrame);
		} else {
			floodTinDialog.initialize();
		}
		floodTinDialog.show();
		if (!floodTinDialog.isOK()) {
			return;
		}
		appMediator.popReportPanel();

		appMediator.messageToStatusbar(null);

		// The splitting and saving run on a new thread so the modal dialog and the UI stay
		// responsive while the progress monitor is shown.
		spawn(bLicense80);
	}
	/*
	 *		別スレッドに処理させる, コール先はrun()
	 */
	private void spawn(final boolean bLicense80) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(bLicense80);
			}
		};

		(new Thread(runnable)).start();
	}
	/*
	 *		別スレッドから処理している
	 */
	private void process0(final boolean bLicense80) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor    cursorBak = landFrame.getCursor();

		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			(new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());

			process1(bLicense80);

		} catch (java.lang.OutOfMemoryError err) {
			err.printStackTrace();

			System.gc();

			LandReport landReport = appMediator.getLandReport();

			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursorBak);
			// Done is set on every exit path, including cancel, early return and out-of-memory, so
			// the progress monitor stops in each case.
			measureProcessDone = true;
		}
	}
	/*
	 *		段彩ＤＸＦ作成処理
	 */
	private void process1(boolean bLicense80) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		process2(new CheckInfo(1000), new CheckInfo(1000), bLicense80);

		appMediator.updateDraw();

		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
}
	/*
	 *		段彩ＤＸＦ作成処理
	 */
	private void process2(CheckInfo checkInfoH, CheckInfo checkIntervalH, boolean bLicense80) {
		LandReport landReport = appMediator.getLandReport();

		String  csvInName = floodTinDialog.getCsvInName();
		floodTinDialog.getDxfOutName();

		DataSet[] dataSetArray = readCsv();
		if (dataSetArray == null) {
			return;
		}
		Rect3d rect3d = new Rect3d();
		triPointTile.getRect3d(rect3d);

		// Thresholds outside the TIN's Z range are marked invalid. Because the array is sorted,
		// the valid ones form one contiguous run from iStartIndex to iEndIndex.
		for (int i1 = 0; i1 < dataSetArray.length; i1++) {
			if ((dataSetArray[i1].elevation > rect3d.maxZ)
			||  (dataSetArray[i1].elevation < rect3d.minZ)) {
				dataSetArray[i1].valid = false;
			}
		}
		landReport.report(Reportable.REPORT, "TINの範囲 X " + Fmt.fmt(rect3d.minY, 3) + " ～ " + Fmt.fmt(rect3d.maxY, 3));
		landReport.report(Reportable.REPORT, "TINの範囲 Y " + Fmt.fmt(rect3d.minX, 3) + " ～ " + Fmt.fmt(rect3d.maxX, 3));
		landReport.report(Reportable.REPORT, "TINの範囲 Z " + Fmt.fmt(rect3d.minZ, 3) + " ～ " + Fmt.fmt(rect3d.maxZ, 3));
		landReport.report(Reportable.REPORT, "有効な区切り " + csvInName);

		int iStartIndex = -1;
		int iEndIndex   = -1;
		int iCount      = 0;

		// Walks from highest to lowest elevation, so the first valid entry found sets iEndIndex
		// and the last one sets iStartIndex.
		for (int i1 = dataSetArray.length - 1; i1 >= 0; i1--) {
			if (dataSetArray[i1].valid) {
				landReport.report(Reportable.REPORT, dataSetArray[i1].layerString + "m以上 レイヤ名=[" + dataSetArray[i1].layerName + "] 色番号=" + dataSetArray[i1].colorNumber);

				if (iEndIndex == -1) {
					iEndIndex = i1;
				}
				iStartIndex = i1;
				iCount++;
			}
		}
		// The entry just below the lowest valid threshold is also reported, because its layer
		// receives the triangles below that threshold.
		if (iStartIndex > 0) {
			landReport.report(Reportable.REPORT, dataSetArray[iStartIndex - 1].layerString + "m以上 レイヤ名=[" + dataSetArray[iStartIndex - 1].layerName + "] 色番号=" + dataSetArray[iStartIndex - 1].colorNumber);
		}
		if (iStartIndex == -1) {
			appMediator.showWarningDialog(MENU_NAME, "TINのZ値の範囲と" + csvInName + "の設定がずれています");
			return;
		}
		ArrayList innerTriPoints = triPointTile.getTriPointList();
		int iSize = innerTriPoints.size();
		ArrayList[] trianglesArray = new ArrayList[dataSetArray.length];

		measureString0 = "TIN分割";
		measureString1 = null;
		measureCountAll = (long) iCount;
		measureCountCurrent = 0;

		// Example: thresholds 10, 20, 30 and a TIN with Z from 15 to 35. Entry 10 is invalid, so
		// the cut at 20 sends the part below it to band 0 (layer 10) and the cut at 30 sends
		// 20..30 to band 1. The part above 30 goes to band 2.
		for (int i1 = iStartIndex; i1 <= iEndIndex; i1++) {
			if (dataSetArray[i1].valid) {
				measureString1 = "標高値 " + dataSetArray[i1].layerString + "m ";

				ArrayList aboveArray = new ArrayList(iSize);
				ArrayList belowArray = new ArrayList(iSize);

				TINUtil.divideByElevation(innerTriPoints, dataSetArray[i1].elevation, aboveArray, belowArray);

				// Band i1-1 gets the triangles between the previous threshold and this one. At
				// index 0 there is no lower layer, so that part is dropped.
				if (i1 > 0) {
					trianglesArray[i1 - 1] = belowArray;
				}
				if (i1 == iEndIndex) {
					trianglesArray[i1] = aboveArray;
				} else {
					// Only the part above the cut is split again by the next threshold. This keeps
					// each triangle piece in exactly one band.
					innerTriPoints = aboveArray;
				}
				measureCountCurrent++;

				// A cancel leaves the loop before process3, so nothing is written.
				if (measureCanceled) {
					return;
				}
			}
		}
		process3(dataSetArray, trianglesArray, bLicense80);
	}
	/*
	 *		段彩ＤＸＦ作成処理, 結果表示
	 */
	private void process3(DataSet[] dataSetArray, ArrayList[] trianglesArray, boolean bLicense80) {
		String dxfOutName = floodTinDialog.getDxfOutName();
		File   dxfOutFile = new File(dxfOutName);

		Rect3d rect3d = new Rect3d();
		triPointTile.getRect3d(rect3d);

		DXFData dxfData = new DXFData(rect3d, dxfOutFile.getName(), dxfOutFile.getAbsolutePath());

		dxfData.setDecimals(DECIMAL_XY, DECIMAL_XY, DECIMAL_Z);

		// Layers are added only for bands that received a list. Bands below iStartIndex-1 or above
		// iEndIndex stay null and get no layer.
		for (int i1 = 0; i1 < dataSetArray.length; i1++) {
			if (trianglesArray[i1] != null) {
				dxfData.addLayer(dataSetArray[i1].layerName, dataSetArray[i1].colorNumber, 0);
			}
		}
		boolean bEntity3DFACE = floodTinDialog.isEntity3DFACE();
		DXFColorTable dxfColorTable = null;

		measureString0 = "DXFデータ構造へ変換";
		measureString1 = null;
		measureCountAll = 0L;
		measureCountCurrent = 0L;

		// Progress counts one step per non-empty band, matching the increments in the loop below.
		for (int i1 = 0; i1 < trianglesArray.length; i1++) {
			if ((trianglesArray[i1] != null)
			&&  (trianglesArray[i1].size() > 0)) {
				measureCountAll++;
			}
		}
		for (int i1 = 0; i1 < dataSetArray.length; i1++) {
			if ((trianglesArray[i1] == null)
			||  (trianglesArray[i1].size() == 0)) {
				continue;
			}
			Object[] triPointArray = trianglesArray[i1].toArray();

     		for (int i2 = 0; i2 < triPointArray.length; i2++) {
				TriPoint triPoint = (TriPoint) triPointArray[i2];
				if (bEntity3DFACE) {
					// The fourth vertex repeats apex2, so each 3DFACE or SOLID is a triangle.
					dxfData.add3DFace(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
									  triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
									  triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
									  triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
									  dataSetArray[i1].layerName, dataSetArray[i1].colorNumber, dxfColorTable);
				} else {
					dxfData.addSolid(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
									 triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
									 triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
									 triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z,
									 dataSetArray[i1].layerName, dataSetArray[i1].colorNumber, dxfColorTable);
				}
			}
			measureCountCurrent++;

			if (measureCanceled) {
				return;
			}
		}
		// Conversion progress is marked done before the file write, which then reports through its
		// own Monitor on dxfData.
		measureProcessDone = true;

		Monitor monitor = null;

		try {
			monitor = new Monitor(dxfData, "保存 " + dxfOutName);
			(monitor).spawn(appMediator.getLandFrame());

			LandReport landReport = appMediator.getLandReport();
			// Only a successful write is reported here.
			boolean bSaved = dxfData.writeToFile(dxfOutName, null, bLicense80, landReport);
			if (bSaved) {
				landReport.report(Reportable.REPORT, dxfOutName + "を保存しました");
			}
		} finally {
			monitor = null;
		}
	}
	/*
	 *		CSVILEの読み込み
	 */
	private DataSet[] readCsv() {
		LandReport landReport = appMediator.getLandReport();

		String csvFileName = floodTinDialog.getCsvInName();
		File   csvFile = new File(csvFileName);
		if (!csvFile.exists()) {
			appMediator.showWarningDialog(MENU_NAME, csvFileName + "がありません");
			return null;
		}
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFileName, csvFile.getName(), landReport)) {
			return null;
		}
		int rows = csvData.getRowCount();
		// A single row counts as empty because the first row is a header and is always skipped.
		if (rows <= 1) {
			appMediator.showWarningDialog(MENU_NAME, csvFileName + "に標高値と色番号データがありません");
			return null;
		}
		ArrayList dataSetTree = new ArrayList(rows - 1);

		for (int i1 = 1; i1 < rows; i1++) {				// 先頭行は読み飛ばす
			// Rows with fewer than two columns, or an empty elevation or color, are skipped
			// silently. Non-numeric values are skipped with a warning showing the one-based row
			// number.
			if (csvData.getColumnCount(i1) < 2) {
				continue;
			}
			String elevationString = csvData.getString(i1, 0);
			String colorNumber = csvData.getString(i1, 1);
			if ((elevationString == null)
			||  (elevationString.length() == 0)
			||  (colorNumber == null)
			||  (colorNumber.length() == 0)) {
				continue;
			}
			if (!StringUtil.isNumber(elevationString)) {
				landReport.report(Reportable.WARNING, csvFileName + "の" + (i1 + 1) + "行の標高値が数値ではありません");
				continue;
			}
			double elevation = StringUtil.parseDouble(elevationString);
			if (!StringUtil.isIntegerNumber(colorNumber)) {
				landReport.report(Reportable.WARNING, csvFileName + "の" + (i1 + 1) + "行の色番号が数値ではありません");
				continue;
			}
			int iColorNumber = StringUtil.parseInt(colorNumber);
			// Color numbers must lie in 1..255. Values such as 0 or 256 are rejected.
			if ((iColorNumber <= 0) || (256 <= iColorNumber)) {
				landReport.report(Reportable.WARNING, csvFileName + "の" + (i1 + 1) + "行の色番号が" + iColorNumber + "で、範囲外です");
				continue;
			}
			int iSize = dataSetTree.size();
			boolean bFound = false;
			// For a repeated elevation the first row wins, and later rows with the same value are
			// only warned about.
			for (int i2 = 0; i2 < iSize; i2++) {
				if (((DataSet) dataSetTree.get(i2)).elevation == elevation) {
					landReport.report(Reportable.WARNING, csvFileName + "の" + (i1 + 1) + "行の標高値が既に設定されています");
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				DataSet dataSet = new DataSet(elevation, iColorNumber, elevationString);
				dataSetTree.add(dataSet);
			}
		}
		if (dataSetTree.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, csvFileName + "に標高値と色番号データがありません");
			return null;
		}
		Object[] objects = dataSetTree.toArray();
		// Sorting uses DataSet.compareTo, so the array is ordered by ascending elevation, which
		// process2 relies on for its banding.
		Arrays.sort(objects);
		DataSet[] dataSets = new DataSet[objects.length];
		for (int i1 = 0; i1 < objects.length; i1++) {
			dataSets[i1] = (DataSet) objects[i1];
		}
		for (int i1 = 0; i1 < dataSets.length; i1++) {
			StringBuffer buffer = new StringBuffer(dataSets[i1].layerString);
			int iLength = buffer.length();
			// The layer name is the elevation text as written in the CSV, with dots replaced, e.g.
			// "12.5" becomes "12_5".
			for (int i2 = 0; i2 < iLength; i2++) {				// レイヤ名では.を_に置き換える
				if (buffer.charAt(i2) == '.') {
					buffer.setCharAt(i2, '_');
				}
			}
			dataSets[i1].layerName = buffer.toString();
		}
		return dataSets;
	}
/*
 *		内部クラス
 */
	/**
	 *		内部クラス
	 */
	private class DataSet implements Comparable {
		double elevation;
		int    colorNumber;
		String layerString;			// 標高値を文字列で保存
		String layerName;
		/**
		 * Starts true and is cleared in process2 when the elevation falls outside the TIN's Z
		 * range.
		 */
		boolean valid;

		DataSet(double aElevation, int aColorNumber, String aLayerString) {

			elevation = aElevation;
			colorNumber = aColorNumber;
			layerString = aLayerString;
			valid = true;
		}
		/**
		 * 	Zの値の大小で順位を決める
		 */
		public int compareTo(Object aObject) {
			DataSet dataSet = (DataSet) aObject;
			if (elevation == dataSet.elevation) {
				return 0;
			} else if (elevation < dataSet.elevation) {
				return -1;
			} else {
				return 1;
			}
		}
	}
}
