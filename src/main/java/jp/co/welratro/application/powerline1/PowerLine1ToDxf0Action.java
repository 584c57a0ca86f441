/*
 * Turns a power-line CSV into four DXF drawings: a check drawing, a survey range, a ground range
 * and a tree range. processDialog shows and keeps the settings dialog; process00 then reads the
 * save folder and the input from it, handling either one CSV or every CSV in a folder. Each file's
 * rows become PowerLine1CsvRow objects linked to their previous and next rows. Each span line is
 * recorded in the fence check info and widens the shared Rect3d. After the length report, the four
 * save methods each build their own DXFData from the same rows, with elevationZero as the base
 * height for every figure.
 */
package jp.co.welratro.application.powerline1;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** 送電線のCSVファイルから調査範囲・地盤範囲・樹木範囲のDXFファイルを作成する。 */
public class PowerLine1ToDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used both as the action's menu title and as the title of the confirm dialog and the settings
	 * dialog.
	 */
	private static final String MENU_NAME = "調査範囲・地盤範囲・樹木範囲";
	
	/** 鉄塔中心線のレイヤ名。*/
	private static final String LAYER_NEME_CENTER = "CENTER";
	/** 鉄塔番号の文字列のレイヤ名。*/
	private static final String LAYER_NEME_NAME = "NAME";
	/** 調査範囲DXFの範囲ポリラインのレイヤ名。*/
	private static final String LAYER_NEME_9101000 = "9101000";
	/** 調査範囲DXFの直角線のレイヤ名。*/
	private static final String LAYER_NEME_9102000 = "9102000";
	/** 地盤範囲DXFのレイヤ名。*/
	private static final String LAYER_NEME_9103000 = "9103000";
	/** 樹木範囲DXFのレイヤ名。*/
	private static final String LAYER_NEME_9104000 = "9104000";
	
	//// ファイル保存する図形の標高を指定 ////
	private static final double DISTANCE_SAME     = 1.0;
	/** チェックDXFでレイヤごとに上げる標高の間隔。*/
	private static final double ELEVATION_PITCH   = 5.0;
	/** 原点のZ値。通常時。*/
	private static final double ELEVATION_ZERO_TRUE  = 0.0;
	/** 原点のZ値。開発用設定の時。*/
	private static final double ELEVATION_ZERO_DEBUG = 20.0;
	/** 原点のZ値。 */
	private double elevationZero = ELEVATION_ZERO_TRUE;
	
	/**
	 * Created on the first processDialog call and reused afterwards; every process method reads
	 * its settings, so processDialog must run before process00.
	 */
	private PowerLine1ToDxf0Dialog powerLine1ToDxf0Dialog;
	
	/**
	 * The license flag is kept by the base class; processDialog may turn it on when the option
	 * check returns true.
	 */
	public PowerLine1ToDxf0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/** ダイアログの入力処理。 */
	@Override
	public boolean processDialog() {
		//// オプション指定時は、ライセンスありとする ////
		if ( OptOpt.optionAerotech()==true )
			hasLicense = true;
		
		//// ライセンスがないときは、続けるかどうか確認 ////
		if ( hasLicense==false ) {
			// Without a license the user may still go on, but every writeToFile call then gets
			// isDebugMode true; declining returns false so no processing starts.
			if ( appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")==false ) {
				return false;
			}
		}
		//// ダイアログの作成 ////
		LandFrame landFrame = appMediator.getLandFrame();
		// Built, sized and centred only once; later calls just re-run initialize on the kept
		// instance.
		if ( powerLine1ToDxf0Dialog==null ) {
			powerLine1ToDxf0Dialog = new PowerLine1ToDxf0Dialog(MENU_NAME, appMediator);
			powerLine1ToDxf0Dialog.initialize();
			powerLine1ToDxf0Dialog.pack();
			//// landFrameの中心に表示 ////
			powerLine1ToDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			// Re-initialising the kept dialog resets its fields before it is shown again.
			powerLine1ToDxf0Dialog.initialize();
		}
		//// ダイアログの表示 ////
		powerLine1ToDxf0Dialog.setVisible(true);
		//// OKボタンが押されているかどうか ////
		if ( powerLine1ToDxf0Dialog.isOK()==false ) {
			// Cancel or close without OK returns false, so the caller does not go on to process00.
			return false;
		}
		
		return true;
	}
	
	/** DXFファイルの作成。 */
	@Override
	public boolean process00(CheckInfo fenceCheckInfo, CheckInfo makiCheckInfo, Rect3d rect3d) {
		// Always returns true; missing folders, bad input and failed saves are reported through
		// landReport or warning dialogs, not through this result.
		process01(fenceCheckInfo, makiCheckInfo, rect3d);
		
		return true;
	}
	/**
	 * Sets elevationZero before any geometry is made, because every polyline, text and Rect3d
	 * below uses it; with the develop setting every figure sits at Z 20.0 instead of 0.0.
	 */
	private void process01(CheckInfo fenceCheckInfo, CheckInfo makiCheckInfo, Rect3d rect3d) {
		//// 開発用設定のときは、図形の標高を上げる ////
		if ( powerLine1ToDxf0Dialog.isDevelopSetting()==true )
			elevationZero = ELEVATION_ZERO_DEBUG;
		else
			elevationZero = ELEVATION_ZERO_TRUE;
		
		process02(fenceCheckInfo, makiCheckInfo, rect3d);
	}
	
	/**
	 * The save folder is checked first, then the dialog's file-or-folder choice picks between one
	 * CSV and a batch of CSVs.
	 */
	public void process02(CheckInfo fenceCheckInfo, CheckInfo makiCheckInfo, Rect3d rect3d) {
		//// 保存フォルダの確認 ////
		File saveFolder = new File(powerLine1ToDxf0Dialog.getSaveDxf());
		// A missing save folder only adds a warning to the report, with no dialog, and nothing is
		// read or written.
		if ( saveFolder.exists()==false ) {
			//// saveFolder がないときは、保存なし ////
			landReport.report(Reportable.WARNING, "DXFファイル保存フォルダ"+saveFolder.getAbsolutePath()+"がありません");
			return;
		}
		landReport.report(Reportable.REPORT, "DXF出力フォルダ "+saveFolder.getAbsolutePath());
		//// フォルダの入力と一括処理 ////
		if ( powerLine1ToDxf0Dialog.isFileOrFolderFile()!=true ) {
			//// 一括処理 ////
			String fileName = powerLine1ToDxf0Dialog.getOpenCsv();
			// In batch mode the input path names a folder; an empty path stops with a warning
			// dialog.
			if ( fileName==null || fileName.length()==0 ) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File openFolder = new File(fileName);
			landReport.report(Reportable.REPORT, "入力フォルダ "+openFolder.getAbsolutePath());
			// Each listed CSV is handled on its own, and all of them add to the same
			// fenceCheckInfo and rect3d.
			File[] openCsvFiles = CSVFileUtil.listupCsvFiles(openFolder, landReport);
			for (int ii=0; ii<openCsvFiles.length; ++ii) {
				process03(openCsvFiles[ii], saveFolder, fenceCheckInfo, rect3d);
				//// ファイルごとにメモリを解放し、メモリ状況を更新 ////
				System.gc();
				// Garbage collection and the memory status update run after each file, so a long
				// batch shows current memory use.
				appMediator.updateMemoryStatus();
			}
			return;
		}
		//// 入力ファイルの確認 ////
		String openCsv = powerLine1ToDxf0Dialog.getOpenCsv();
		// An empty path, a path that does not exist, and a path that is a folder each stop with
		// their own warning dialog.
		if ( openCsv==null || openCsv.length()==0 ) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File csvFile = new File(openCsv);
		if ( csvFile.exists()==false ) {
			appMediator.showWarningDialog("ファイル["+openCsv+"]がありません");
			return;
		}if ( csvFile.isFile()==false ) {
			appMediator.showWarningDialog("ファイル["+openCsv+"]はファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力ファイル "+csvFile.getAbsolutePath());
		process03(csvFile, saveFolder, fenceCheckInfo, rect3d);
	}
	
	/**
	 * Reads the rows, links them, fills the check info, reports span lengths, then writes the four
	 * DXF files in that order.
	 */
	private void process03(File csvFile, File saveFolder, CheckInfo fenceCheckInfo, Rect3d rect3d) {
		//// CSVファイルの読み込み ////
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		// A null result from readCsvFile ends the work for this file; nothing is added to the
		// check info.
		if ( csvData==null ) {
			return;
		}
		int csvRowCount = csvData.getRowCount();
		
		//// 読込┄CSV（先頭行は除く、9列未満の行は無視） ////
		ArrayList<PowerLine1CsvRow> pwList = new ArrayList<PowerLine1CsvRow>(csvRowCount);
		// Row 0 is the header and is skipped; rows with fewer than 9 columns are dropped. For
		// example, a 12-row file with two short rows gives 9 PowerLine1CsvRow objects.
		for (int row=1; row<csvRowCount; ++row) {
			String[] strings = csvData.getString(row);
			if ( strings==null || strings.length<9 ) {
				continue;
			}
			//// PowerLine CSV読込 ////
			PowerLine1CsvRow powerLine1CsvRow = new PowerLine1CsvRow(strings);
			pwList.add(powerLine1CsvRow);
			
		}
		// With no usable rows nothing is recorded and no DXF file is written.
		if ( pwList.isEmpty() ) {
			return;
		}
		
		//// 前後の行を関連付ける ////
		Object[] pwObjects = pwList.toArray();
		// toArray() gives Object[], so arraycopy moves the rows into a typed array that the
		// linking loops and the save methods can index.
		PowerLine1CsvRow[] pw = new PowerLine1CsvRow[pwObjects.length];
		System.arraycopy(pwObjects, 0, pw, 0, pwObjects.length);
		
		// dd trails zz by one, so pw[1].powerLine1CsvRowPrev is pw[0] and so on; this loop never
		// sets the first row's previous link.
		int dd=0;
		for (int zz=1; zz<pw.length; ++zz) {
			pw[zz].powerLine1CsvRowPrev = pw[dd];
			++dd;
		}
		dd=0;
		// The same offset sets each row's next link; this loop never sets the last row's next
		// link.
		for (int zz=1; zz<pw.length; ++zz) {
			pw[dd].powerLine1CsvRowNext = pw[zz];
			++dd;
		}
		
		PowerLine1CsvFileUtil.createPowerLine1CsvFile(csvFile, landReport);
		
		//// 鉄塔間の線をチェック情報に追加し、範囲を広げる ////
		for (int ii=0; ii<pw.length; ++ii) {
			// One straight line per span, from the lower-numbered tower to the higher-numbered
			// tower, at base height elevationZero.
			Polyline3d polyline = new Polyline3d(2);
			polyline.add(pw[ii].initX, pw[ii].initY, elevationZero);
			polyline.add(pw[ii].termX, pw[ii].termY, elevationZero);
			//// 若番鉄塔の座標 ////
			Point3d     minPoint= new Point3d(pw[ii].initX, pw[ii].initY, elevationZero);
			//// 情報をチェック情報に保存 ////
			fenceCheckInfo.addInfo(ii+1, csvFile.getName(),
					polyline,
					minPoint,
					polyline);
			// The shared rect3d keeps growing over all spans and, in batch mode, over all files.
			rect3d.expand(polyline);
		}
		
		//// 径間長と計算値の差をレポートに出力 ////
		for (int ii=0; ii<pw.length; ++ii) {
			// Difference between the span length read from the CSV and the computed length; for
			// example 350.0 against 349.876 reports 0.124, to three decimals.
			double zansa = pw[ii].getLengthColumn7() - pw[ii].getLengthReal();
			String str = csvFile.getName()
					   +" "+"若番鉄塔="+pw[ii].getTowerNumberInit()
					   +" 径間長" +pw[ii].getLengthColumn7()
					   +" 計算値=" +Fmt.fmt(pw[ii].getLengthReal(),3)
					   +" 径間長－計算値=" +Fmt.fmt(zansa,3);
			landReport.report(Reportable.REPORT, str);
		}
		
		//// チェックDXF保存 ////
		processSaveDxf0Check(csvFile, saveFolder, pw);
		//// 調査範囲DXF保存 ////
		processSaveDxf1Chousa(csvFile, saveFolder, pw);
		//// 地盤範囲DXF保存 ////
		processSaveDxf2Jiban(csvFile, saveFolder, pw);
		//// 樹木範囲DXF保存 ////
		processSaveDxf3Jumoku(csvFile, saveFolder, pw, fenceCheckInfo);
	}
	
	/** チェックDXFの保存。 */
	private void processSaveDxf0Check(File csvFile, File saveFolder, PowerLine1CsvRow[] pw) {
		//// Rect3d rect3d ////
		Rect3d rect3d = PowerLine1CsvRowUtil.createRect3d(pw, elevationZero);
		
		//// ファイル名称 ////
		String fileName = StringUtil.getBodyName(csvFile.getName())+"-チェック.dxf";
		File saveFile = new File(saveFolder, fileName);
		
		//// DXFファイルの保存クラスを作成 ////
		DXFData dxfData = new DXFData(rect3d, saveFile.getName(), saveFile.getAbsolutePath());
		//// レイヤの作成 ////
		dxfData.addLayer(LAYER_NEME_NAME,   7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);

		//// 鉄塔中心線と鉄塔番号 ////
		processSaveDxfCommon(pw, dxfData);
		
		//// 線形┄若番から老番へ ////
		double elevationWhole = elevationZero+ELEVATION_PITCH+ELEVATION_PITCH;
		//// レイヤ ////
		dxfData.addLayer("若番から老番", 5, 0);
		// Layers in the check drawing are stacked 5.0 apart above the base: the whole line at
		// base+10, span length at +15, survey range at +20, right-angle lines at +25. With base
		// 0.0 that gives 10, 15, 20 and 25.
		for (int ii=0; ii<pw.length; ++ii) {
			Polyline3d  polyline = pw[ii].createPolyline3dWhole(elevationZero);
			if ( polyline!=null ) {
				//// ポリラインの標高を設定 ////
				polyline.setZ(elevationWhole);
				//// レイヤ名の下に追加 ////
				dxfData.addPolyline(polyline, "若番から老番");
			}
		}
		
		//// 線形┄径間長 ////
		double elevationDef = elevationWhole+ELEVATION_PITCH;
		//// レイヤ ////
		dxfData.addLayer("径間長", 2, 0);
		// A row whose polyline is null is left out; the other rows still go onto the layer.
		for (int ii=0; ii<pw.length; ++ii) {
			Polyline3d polyline = pw[ii].createPolyline3dDef(elevationZero);
			if ( polyline!=null ) {
				//// ポリラインの標高を設定 ////
				polyline.setZ(elevationDef);
				//// レイヤ名の下に追加 ////
				dxfData.addPolyline(polyline, "径間長");
			}
		}

		//// 調査範囲 ////
		double elevationInvest = elevationDef+ELEVATION_PITCH;
		//// レイヤ ////
		dxfData.addLayer("調査範囲", 4, 0);
		// Every survey range of every row is drawn, lifted to base+20 after being built at the
		// base height.
		for (int ii=0; ii<pw.length; ++ii) {
			PowerLine1Invest[] pwInvest = pw[ii].powerLine1Invest;
			for (int s=0; s<pwInvest.length; ++s) {
				Polyline3d  polyline = pwInvest[s].createPolyline3d(elevationZero);
				if ( polyline!=null ) {
					//// ポリラインの標高を設定 ////
					polyline.setZ(elevationInvest);
					//// レイヤ名の下に追加 ////
					dxfData.addPolyline(polyline, "調査範囲");
				}
			}
		}
		
		//// 調査範囲の直角線 ////
		Polyline3d[] plArrayOrt = PowerLine1InvestUtil.createPolyline3dOrthogonal(
				PowerLine1CsvRowUtil.createCenterWhole(pw,elevationZero),
				PowerLine1CsvRowUtil.getInvestArray(pw),
				elevationZero);
		// The right-angle lines come from the joined centre lines and all rows' survey ranges, and
		// are lifted to base+25.
		double elevationOrt = elevationInvest+ELEVATION_PITCH;
		dxfData.addLayer("調査範囲_開始", 4, 0);
		dxfData.addLayer("調査範囲_終了", 2, 0);
		// Lines alternate by index, so index 0 goes on the start layer, index 1 on the end layer,
		// index 2 on the start layer again.
		for (int ii=0; ii<plArrayOrt.length; ++ii) {
			//// 偶数番目は開始、奇数番目は終了のレイヤ ////
			String layerName = (ii%2==0) ? "調査範囲_開始" : "調査範囲_終了";
			//// ポリラインの標高を設定 ////
			plArrayOrt[ii].setZ(elevationOrt);
			//// レイヤ名の下に追加 ////
			dxfData.addPolyline(plArrayOrt[ii], layerName);
		}
		
		//// DXFファイルに保存 ////
		ArrayList[][] path3dList = null;
		//// ライセンスがないときは、一部のデータを保存しない ////
		boolean isDebugMode = ! hasLicense;
		// No 3D path list is passed; the saved file is reported only when writeToFile returns
		// true.
		LandReport landReport = appMediator.getLandReport();
		//// チェックＤＸＦ┄保存 ////
		if ( dxfData.writeToFile(saveFile.getAbsolutePath(), path3dList, isDebugMode, landReport)==true )
			landReport.reportSave(saveFile);
	}
	
	/** 調査範囲DXFの保存。 */
	private void processSaveDxf1Chousa(File csvFile, File saveFolder, PowerLine1CsvRow[] pw) {
		//// Rect3d rect3d ////
		Rect3d rect3d = PowerLine1CsvRowUtil.createRect3d(pw, elevationZero);
		
		//// ファイル名称 ////
		String fileName = StringUtil.getBodyName(csvFile.getName())+"-調査範囲.dxf";
		File saveFile = new File(saveFolder, fileName);
		
		//// DXFファイルの保存クラスを作成 ////
		DXFData dxfData = new DXFData(rect3d, saveFile.getName(), saveFile.getAbsolutePath());
		//// レイヤの作成 ////
		dxfData.addLayer(LAYER_NEME_NAME,   7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);

		//// レイヤ9101000と9102000 ////
		if ( powerLine1ToDxf0Dialog.isDevelopSetting()==false ) {	
			// Normal runs use colours 6 and 2 for the range and right-angle layers; the develop
			// setting uses 1 and 3 instead.
			dxfData.addLayer(LAYER_NEME_9101000, 6, 0);
			dxfData.addLayer(LAYER_NEME_9102000, 2, 0);
		} else {
			dxfData.addLayer(LAYER_NEME_9101000, 1, 0);
			dxfData.addLayer(LAYER_NEME_9102000, 3, 0);
		}
		
		//// 鉄塔中心線と鉄塔番号 ////
		processSaveDxfCommon(pw, dxfData);

		//// 調査範囲のポリライン ////
		Polyline3d[] polylineArray = 
				PowerLine1CsvRowUtil.createPolygonChousa0(pw, powerLine1ToDxf0Dialog.getExtendLength(), elevationZero);
		/** レイヤ 9101000  */
		for (int ii=0; ii<polylineArray.length; ++ii)
			dxfData.addPolyline(polylineArray[ii], LAYER_NEME_9101000);
		
		//// 調査範囲の直角線 ////
		Polyline3d[] plArrayOrt = PowerLine1InvestUtil.createPolyline3dOrthogonal(
				PowerLine1CsvRowUtil.createCenterWhole(pw,elevationZero),
				PowerLine1CsvRowUtil.getInvestArray(pw), elevationZero);
		/** レイヤ 9102000  */
		for (int ii=0; ii<plArrayOrt.length; ++ii)
			dxfData.addPolyline(plArrayOrt[ii], LAYER_NEME_9102000);
		
		//// DXFファイルに保存 ////
		ArrayList[][] path3dList = null;
		//// ライセンスがないときは、一部のデータを保存しない ////
		boolean isDebugMode = ! hasLicense;
		// The survey polygons use the dialog's extend length, and the right-angle lines are built
		// the same way as in the check drawing but at the base height.
		LandReport landReport = appMediator.getLandReport();
		//// 調査範囲ＤＸＦ┄保存 ////
		if ( dxfData.writeToFile(saveFile.getAbsolutePath(), path3dList, isDebugMode, landReport)==true )
			landReport.reportSave(saveFile);
	}
	
	/** 地盤範囲DXFの保存。 */
	private void processSaveDxf2Jiban(File csvFile, File saveFolder, PowerLine1CsvRow[] pw) {
		//// Rect3d rect3d ////
		Rect3d rect3d = PowerLine1CsvRowUtil.createRect3d(pw, elevationZero);
		
		//// ファイル名称 ////
		String fileName = StringUtil.getBodyName(csvFile.getName())+"-地盤範囲.dxf";
		// The output name is the CSV's body name plus a fixed suffix, so a second run into the
		// same folder targets the same file.
		File saveFile = new File(saveFolder, fileName);
		
		//// DXFファイルの保存クラスを作成 ////
		DXFData dxfData = new DXFData(rect3d, saveFile.getName(), saveFile.getAbsolutePath());
		//// レイヤの作成 ////
		dxfData.addLayer(LAYER_NEME_NAME,   7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);
		dxfData.addLayer(LAYER_NEME_9103000,6, 0);
		
		//// 鉄塔中心線と鉄塔番号 ////
		processSaveDxfCommon(pw, dxfData);
		
		//// 調査範囲のポリライン ////
		Polyline3d[] polylineArray0 = PowerLine1CsvRowUtil.createPolygonChousa0(pw, powerLine1ToDxf0Dialog.getExtendLength(), elevationZero);
		//// 地盤範囲┄調査範囲をオフセットしたポリライン ////
		double offsetDistance = powerLine1ToDxf0Dialog.getOffsetJiban();
		// The ground range is each survey polygon offset by the dialog's ground offset distance,
		// one result for each input polygon, kept at the input's Z values.
		Polyline3d[] polylineArray = new Polyline3d[polylineArray0.length];
		for (int ii=0; ii<polylineArray0.length; ++ii) {
			polylineArray[ii] = Polyline3d.createOffsetPolyline(polylineArray0[ii].size(),
					polylineArray0[ii].getX(), polylineArray0[ii].getY(), polylineArray0[ii].getZ(),
					false,
					offsetDistance);
		}
		
		/** レイヤ 9103000  */
		for (int ii=0; ii<polylineArray.length; ++ii)
			dxfData.addPolyline(polylineArray[ii], LAYER_NEME_9103000);
		
		//// DXFファイルに保存 ////
		ArrayList[][] path3dList = null;
		//// ライセンスがないときは、一部のデータを保存しない ////
		boolean isDebugMode = ! hasLicense;
		LandReport landReport = appMediator.getLandReport();
		//// 地盤範囲ＤＸＦ┄保存 ////
		if ( dxfData.writeToFile(saveFile.getAbsolutePath(), path3dList, isDebugMode, landReport)==true )
			landReport.reportSave(saveFile);

	}
	
	/** 樹木範囲DXFの保存。 */
	private void processSaveDxf3Jumoku(File csvFile, File saveFolder, PowerLine1CsvRow[] pw, CheckInfo makiCheckInfo) {
		//// Rect3d rect3d ////
		Rect3d rect3d = PowerLine1CsvRowUtil.createRect3d(pw, elevationZero);
		
		//// ファイル名称 ////
		String fileName = StringUtil.getBodyName(csvFile.getName())+"-樹木範囲.dxf";
		File saveFile = new File(saveFolder, fileName);
		
		//// DXFファイルの保存クラスを作成 ////
		DXFData dxfData = new DXFData(rect3d, saveFile.getName(), saveFile.getAbsolutePath());
		//// レイヤの作成 ////
		dxfData.addLayer(LAYER_NEME_NAME,   7, 0);
		dxfData.addLayer(LAYER_NEME_CENTER, 7, 0);
		//// 樹木範囲のレイヤ ////
		if ( powerLine1ToDxf0Dialog.isDevelopSetting()==false ) {
			// Colour 6 is used normally and colour 3 under the develop setting.
			dxfData.addLayer(LAYER_NEME_9104000,6, 0);
		} else {
			dxfData.addLayer(LAYER_NEME_9104000,3, 0);
		}
		
		//// 鉄塔中心線と鉄塔番号 ////
		processSaveDxfCommon(pw, dxfData);
		
		//// 線形作成 ////
		PowerLine1Invest[] pwInvest = PowerLine1CsvRowUtil.getInvestArray(pw);
		//// 調査範囲を連結したポリライン ////
		Polyline3d polyline = PowerLine1InvestUtil.createConnectedPolyline(pwInvest, elevationZero);
		// The tree range is built from the joined survey-range polyline and the dialog's tree
		// offset distance.
		double disFtp = powerLine1ToDxf0Dialog.getOffsetJumoku();
		Polyline3d[] jumokuPolylineArray = PowerLine1InvestUtil.createPolyline3dTrees0(polyline,
					pwInvest, disFtp, elevationZero);
		
		// When no tree polylines are made, the file is still written with only the centre lines
		// and tower numbers.
		if ( jumokuPolylineArray!=null ) {
			/** レイヤ 9104000  */
			for (int ii=0; ii<jumokuPolylineArray.length; ++ii) {
				dxfData.addPolyline(jumokuPolylineArray[ii], LAYER_NEME_9104000);
			}
		}
		
		//// DXFファイルに保存 ////
		ArrayList[][] path3dList = null;
		//// ライセンスがないときは、一部のデータを保存しない ////
		boolean isDebugMode = ! hasLicense;
		LandReport landReport = appMediator.getLandReport();
		//// 樹木範囲ＤＸＦ┄保存 ////
		if ( dxfData.writeToFile(saveFile.getAbsolutePath(), path3dList, isDebugMode, landReport)==true )
			landReport.reportSave(saveFile);
		
	}
	
	/** 鉄塔中心線と鉄塔番号。 */
	private void processSaveDxfCommon(PowerLine1CsvRow[] pw, DXFData dxfData) {
		// Shared by all four drawings: the joined centre lines go on CENTER as polygons and the
		// tower numbers go on NAME, all at the base height.
		Polyline3d[] plArrayOrt = 
				PowerLine1CsvRowUtil.createCenterWhole(pw, elevationZero);
		//// 中心線をCENTERレイヤに追加 ////
		for (int ii=0; ii<plArrayOrt.length; ++ii) {
			dxfData.addPolygon(plArrayOrt[ii], LAYER_NEME_CENTER);
		}
		
		//// 鉄塔番号をNAMEレイヤに追加 ////
		double textHeight = powerLine1ToDxf0Dialog.getDxfTextHeight();
		for (int ii=0; ii<pw.length; ++ii) {
			// Each span labels its starting tower at that tower's point; text height and width
			// both come from the dialog.
			DXFText dxfText = new DXFText(
					pw[ii].getTowerNumberInit(),  "STANDARD", pw[ii].initX,pw[ii].initY, elevationZero,
					textHeight, textHeight,
					0.0, false,
					256);
			
			// No colour table is passed; the colour value 256 is the DXF BYLAYER colour, so the
			// text takes the NAME layer's colour.
			DXFColorTable colorTable = null;
			dxfData.addText(dxfText, LAYER_NEME_NAME, colorTable);
			//// 最後の径間は、老番鉄塔の番号も追加 ////
			if ( PowerLine1CsvRowUtil.isLsstSegment(ii, pw)==true ) {
				// Only the last span also labels its ending tower; for spans 1-2, 2-3 and 3-4 the
				// labels are 1, 2, 3 and then 4.
				dxfText = new DXFText(
						pw[ii].getTowerNumberTerm(), "STANDARD", pw[ii].termX,pw[ii].termY, elevationZero,
						textHeight, textHeight, 0.0, false,
						256);
				dxfData.addText(dxfText, LAYER_NEME_NAME, colorTable);
			}
		}

	}

}
