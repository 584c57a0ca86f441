/*
 * Converts a CSV grid of flood depths into a DXF file and a list of check entries. actionPerformed
 * shows a settings dialog and, on OK, spawn starts a thread that runs process0, then process1,
 * then process2. process2 reads the grid size from the CSV and places it on a longitude/latitude
 * mesh anchored at the dialog's south-west corner. For each cell with a positive depth, process3
 * adds a filled rectangle on one of seven depth-band layers at Z = −depth and records an outline
 * for the check list. The dialog instance and the consecutive counter are kept across runs; the
 * counter is reset at the start of each conversion.
 */
package ixdefen.main.flood;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 水深CSVを読み込みDXFを作成するクラス<br>
 */
public class FloodDepthCsv2DxfAction extends AbstractAction {
	/** メニュー名 */
	public static final String MENU_NAME = "水深CSV⇒DXF";
	
	/**
	 * Width of one mesh cell in degrees of longitude; it is multiplied by the column count to find
	 * the east edge and by a column index to place each cell's sides.
	 */
	private static final double STEP_X = 0.000625;
	/**
	 * Height of one mesh cell in degrees of latitude, used in the same way with the row count and
	 * row index.
	 */
	private static final double STEP_Y = 0.0004166666666666667;
	/** 経度緯度の小数点以下の表示桁数 */
	private static final int DECIMAL_XY = 6;
	/** 標高の小数点以下の表示桁数 */
	private static final int DECIMAL_Z = 3;
	
	/**
	 * Layer names for the seven depth bands; process3 picks one by depth and setDxfLayer registers
	 * the same seven, so renaming one here changes both.
	 */
	private static final String LAYER_NAME_00_05 = "00_05";
	private static final String LAYER_NAME_05_10 = "05_10";
	private static final String LAYER_NAME_10_20 = "10_20";
	private static final String LAYER_NAME_20_30 = "20_30";
	private static final String LAYER_NAME_30_40 = "30_40";
	private static final String LAYER_NAME_40_50 = "40_50";
	private static final String LAYER_NAME_50_99 = "50_99";
	
	/**
	 * DXF color numbers, one per band, passed to addLayer together with the matching layer name.
	 */
	private static final int COLOR_NUMBER_00_05 = 50;
	private static final int COLOR_NUMBER_05_10 = 70;
	private static final int COLOR_NUMBER_10_20 = 121;
	private static final int COLOR_NUMBER_20_30 = 140;
	private static final int COLOR_NUMBER_30_40 = 161;
	private static final int COLOR_NUMBER_40_50 = 211;
	private static final int COLOR_NUMBER_50_99 = 191;
	
	/** AppMediator */
	private AppMediator appMediator;
	/** 水深CSV⇒DXFダイアログ */
	private FloodDepthCsv2DxfDialog floodDepthCsv2DxfDialog;
	/** チェック情報の通し番号 */
	private int consecutive;

	/**
	 * コンストラクタ<br>
	 * @param appMediator AppMediator
	 */
	public FloodDepthCsv2DxfAction(AppMediator appMediator) {
		// The ellipsis marks the menu entry as one that opens a dialog.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/** メニュー選択時の処理 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		LandFrame landFrame = appMediator.getLandFrame();

		//設定ダイアログ
		if (floodDepthCsv2DxfDialog == null) {
			// The dialog is built, packed and centered only on first use; later calls reuse it and
			// only re-run initialize.
			floodDepthCsv2DxfDialog = new FloodDepthCsv2DxfDialog(MENU_NAME, appMediator);
			floodDepthCsv2DxfDialog.initialize();
			floodDepthCsv2DxfDialog.pack();
			floodDepthCsv2DxfDialog.setLocationToCenter(landFrame);
		}
		else {
			floodDepthCsv2DxfDialog.initialize();
		}
		floodDepthCsv2DxfDialog.show();
		// Nothing is converted unless the dialog ended with OK.
		if (!floodDepthCsv2DxfDialog.isOK()) return;
		
		appMediator.popReportPanel();		//帳票パネルへ
		appMediator.messageToStatusbar(null);
		
		//スレッド生成
		spawn();
	}

	/** スレッド生成 */
	private void spawn() {
		Runnable runner = new Runnable() {
			public void run() {
				process0();
			}
		};
		// The conversion runs on its own thread, so actionPerformed returns right after starting
		// it.
		Thread t = new Thread(runner);
		t.start();
	}

	/** 処理開始 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		
		Cursor cursor = landFrame.getCursor();
		Cursor busyCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(busyCursor);
		
		// Only OutOfMemoryError is caught, and it is reported and warned about; any other
		// throwable leaves the thread, but the finally block still restores the cursor saved
		// above.
		try {
			process1();
		}
		catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();
			
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		finally {
			landFrame.setCursor(cursor);
		}
	}

	/** 処理開始 */
	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		//処理前のすべてのデータの2D領域箱
		Rect3d oldDataBox = appMediator.getTotalDataBox();
		
		//チェック情報
		CheckInfo checkInfo = new CheckInfo(1000);
		//処理２（CSV⇒DXF）
		process2(checkInfo);
		// The check list is handed over even when it is empty; the confirm panel is raised only if
		// at least one cell was recorded.
		appMediator.setCheckInfoConfirm(checkInfo);
		if (checkInfo.size() > 0) appMediator.popCoordListPanelConfirm();
		
		//2D領域が0の場合は全データにする
		if (oldDataBox == null) {
			// A null box means there was no data before this run, so the 2D area is updated to
			// cover all data.
			appMediator.update2DArea(true);
		}
		
		appMediator.updateDraw();
		appMediator.draw2D();
		
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}
	
	/**
	 * CSVを読み込みDXFを作成<br>
	 * @param checkInfo チェック情報
	 */
	private void process2(CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		
		//CSVデータ作成
		String csvPathname = StringUtil.appendExtension(floodDepthCsv2DxfDialog.getCsvName(), "csv", true);
		// Null means the file could not be read or has no rows; the run then ends without writing
		// a DXF.
		CSVData csvData = createCsvData(csvPathname);
		if (csvData == null) return;
		
		String dxfPathname = StringUtil.appendExtension(floodDepthCsv2DxfDialog.getDxfName(), "dxf", true);
		File dxfFile = new File(dxfPathname);
		
		csvData.getRowCount();
		
		//１行目の列数を調べて東西方向のメッシュ数を調べる
		int meshCountEW = 0;
		// Row 0 is a header. Its cells from column 1 onward are read as integers, and the largest
		// becomes the east-west count, so a header of 1,2,…,80 gives 80. Blank or non-integer
		// cells are skipped, and if none is valid the count stays 0 and no cell is drawn.
		int columnEnd = csvData.getColumnCount(0);
		for (int j=1; j<columnEnd; j++) {
			String str = csvData.getString(0, j);
			if (str == null || str.length() <= 0) continue;
			if (!StringUtil.isIntegerNumber(str)) continue;
			int col = StringUtil.parseInt(str);
			if (col > meshCountEW) meshCountEW = col;
		}
		//A2セルの文字列で南北方向のメッシュ数を調べる
		int meshCountNS = StringUtil.parseInt(csvData.getString(1, 0));
		
		// The north-south count comes from the first data row's label cell (row 1, column 0), not
		// from counting rows; data rows 1 through meshCountNS are then read.
		landReport.report(Reportable.REPORT, csvPathname + " 東西方向のメッシュ数=" + meshCountEW);
		landReport.report(Reportable.REPORT, csvPathname + " 南北方向のメッシュ数=" + meshCountNS);
		
		//メッシュ領域の算出
		double degreeBS = floodDepthCsv2DxfDialog.getDegreeB();
		// The north-east corner is the south-west corner plus one step per mesh. With 2 rows and a
		// south edge of 35.0, the north edge is 35.0 + 2 × STEP_Y.
		double degreeBN = degreeBS + (STEP_Y * meshCountNS);
		
		double degreeLW = floodDepthCsv2DxfDialog.getDegreeL();
		double degreeLE = degreeLW + (STEP_X * meshCountEW);
		
		landReport.report(Reportable.REPORT, csvPathname + " 南西角の緯度(十進緯度経度)=" + degreeBS);
		landReport.report(Reportable.REPORT, csvPathname + " 北東角の緯度(十進緯度経度)=" + degreeBN);
		landReport.report(Reportable.REPORT, csvPathname + " 南西角の経度(十進緯度経度)=" + degreeLW);
		landReport.report(Reportable.REPORT, csvPathname + " 北東角の経度(十進緯度経度)=" + degreeLE);
		
		// The drawing extent is flat at Z 0, even though the solids lie at negative Z.
		Rect3d meshRect = new Rect3d(degreeLW, degreeBS, 0.0, degreeLE, degreeBN, 0.0);
		
		//＜ＤＸＦの生成＞
		DXFData dxfData = new DXFData(meshRect, dxfFile.getName(), dxfFile.getAbsolutePath());	//生成するＤＸＦ
		// Longitude and latitude are written with 6 decimals and depth with 3.
		dxfData.setDecimals(DECIMAL_XY, DECIMAL_XY, DECIMAL_Z);
		
		//レイヤー
		setDxfLayer(dxfData);
		
		// Restarting the counter means check entries are numbered from 1 on every run.
		consecutive = 0;
		
		for (int row=1; row<=meshCountNS; row++) {
			columnEnd = csvData.getColumnCount(row);
			// A data row needs a label column plus meshCountEW values. A shorter row is skipped
			// whole with a warning, and the row number is shown 1-based (row+1).
			if (columnEnd < meshCountEW+1) {
				landReport.report(Reportable.WARNING,
						csvPathname + "の" + (row+1) + "行の列数が" + columnEnd + "です");
				continue;
			}
			
			for (int col=1; col<=meshCountEW; col++) {
				String str = csvData.getString(row, col);
				if (str == null || !StringUtil.isNumber(str)) {
					landReport.report(Reportable.WARNING,
							csvPathname + "の" + (row+1) + "行" + (col+1) + "列が数値ではありません");
					continue;
				}
				
				double depth = StringUtil.parseDouble(str);
				// Zero or negative depths produce neither a rectangle nor a check entry.
				if (depth <= 0.0) continue;
				
				// CSV row 1 is the northernmost band: row r spans BN − r·STEP_Y to BN −
				// (r−1)·STEP_Y, and column c spans LW + (c−1)·STEP_X to LW + c·STEP_X. For
				// example, row 1, column 1 is the cell touching both the north and west edges.
				double x1 = degreeLW + ((col - 1) * STEP_X);
				double y1 = degreeBN - (row * STEP_Y);
				double x2 = degreeLW + (col * STEP_X);
				double y2 = degreeBN - ((row - 1) * STEP_Y);
	
				//メッシュ矩形の出力
				process3(depth, x1, y1, x2, y2, dxfData, row, col, checkInfo);
			}
		}
		
		// The file is saved even when every cell was dry or skipped.
		saveDxfFile(dxfData, dxfPathname);
	}
	
	/**
	 *  メッシュ矩形の処理<br>
	 * @param depth 水深
	 * @param x1 矩形分割範囲の西端の経度
	 * @param y1 矩形分割範囲の南端の緯度
	 * @param x2 矩形分割範囲の東端の経度
	 * @param y2 矩形分割範囲の北端の緯度
	 * @param dxfData DXFデータ
	 * @param row CSVの行番号
	 * @param col CSVの列番号
	 * @param checkInfo チェック情報
	 */
	private void process3(double depth, double x1, double y1, double x2, double y2,
			DXFData dxfData, int row, int col, CheckInfo checkInfo) {
		//レイヤー
		String layerName = null;
		// Bands include their lower bound: 0.49 → 00_05, 0.5 → 05_10, 1.2 → 10_20, and any depth
		// from 5.0 up → 50_99.
		if (depth < 0.5) {
			layerName = LAYER_NAME_00_05;
		}
		else if (depth < 1.0) {
			layerName = LAYER_NAME_05_10;
		}
		else if (depth < 2.0) {
			layerName = LAYER_NAME_10_20;
		}
		else if (depth < 3.0) {
			layerName = LAYER_NAME_20_30;
		}
		else if (depth < 4.0) {
			layerName = LAYER_NAME_30_40;
		}
		else if (depth < 5.0) {
			layerName = LAYER_NAME_40_50;
		}
		else {
			layerName = LAYER_NAME_50_99;
		}
		
		//ＤＸＦソリッド
		dxfData.addSolid(
				x1, y1, -depth, x2, y1, -depth,
				x1, y2, -depth, x2, y2, -depth, layerName, 7, null);
		
		//３次元ポリライン
		Polyline3d polyline3d = new Polyline3d(5);
		// The solid above lists its corners SW, SE, NW, NE, the crossed order a DXF SOLID needs to
		// fill a rectangle. This outline instead walks the edge and repeats the first corner to
		// close it, and it is used only for the check entry, not written to the DXF.
		polyline3d.add(x1, y1, -depth);
		polyline3d.add(x2, y1, -depth);
		polyline3d.add(x2, y2, -depth);
		polyline3d.add(x1, y2, -depth);
		polyline3d.add(x1, y1, -depth);
		
		//n行m列の中心点
		Point3d textPt = new Point3d((x1 + x2)/2, (y1 + y2)/2, -depth);
		
		//チェック情報
		consecutive++;
		// Each entry shows the run-wide sequence number, the 1-based CSV row and column, the layer
		// and the depth, anchored at the cell center.
		checkInfo.addInfo("(" + consecutive + ") " +
				(row+1) + "行" + (col+1) +
				"列 レイヤ=["+ layerName + "] 水深=" + depth,
				polyline3d, textPt, polyline3d);
	}
	
	/**
	 * CSVファイルからCSVデータを読み込む<br>
	 * @param csvPathname CSVファイルパス名
	 * @return CSVデータ
	 */
	private CSVData createCsvData(String csvPathname) {
		LandReport landReport = appMediator.getLandReport();
		
		File csv2File = new File(csvPathname);
		CSVData csvData = new CSVData();
		// A failed read returns null without a dialog from this method.
		boolean ret = csvData.readCsvFile(csv2File.getAbsolutePath(), csv2File.getName(), landReport);
		if (!ret) return null;
    	
		// A file that reads but has zero rows is rejected with a warning dialog.
		if (csvData.getRowCount() == 0) {
			appMediator.showWarningDialog(MENU_NAME, csvPathname + "にはデータがありません");
			return null;
		}
    	
		return csvData;
	}
	
	/**
	 * DXFファイル保存<br>
	 * @param dxfData DXFデータ
	 * @param dxfPathname DXFファイルパス名
	 */
	private void saveDxfFile(DXFData dxfData, String dxfPathname) {
		LandReport landReport = appMediator.getLandReport();
		
		//DXFファイル保存
		boolean ret = dxfData.writeToFile(dxfPathname, null, false, landReport);
		// Only success is reported here; a false result adds nothing further in this method.
		if (ret) {
			landReport.report(Reportable.REPORT, dxfPathname + "を保存しました");
		}
	}
	
	/**
	 * DXFレイヤー設定<br>
	 * @param dxfData DXFデータ
	 */
	private void setDxfLayer(DXFData dxfData) {
		// Registers the seven band layers, in order 0 to 6, with their colors; these are the names
		// process3 assigns.
		for (int k=0; k<7; k++) {
			String layerName = null;
			int colorNumber = 0;
			switch (k) {
			case 0:
				//０．５ｍ未満
				layerName = LAYER_NAME_00_05;
				colorNumber = COLOR_NUMBER_00_05;
				break;
			case 1:
				//０．５ｍ以上１ｍ未満
				layerName = LAYER_NAME_05_10;
				colorNumber = COLOR_NUMBER_05_10;
				break;
			case 2:
				//１ｍ以上２ｍ未満
				layerName = LAYER_NAME_10_20;
				colorNumber = COLOR_NUMBER_10_20;
				break;
			case 3:
				//２ｍ以上３ｍ未満
				layerName = LAYER_NAME_20_30;
				colorNumber = COLOR_NUMBER_20_30;
				break;
			case 4:
				//３ｍ以上４ｍ未満
				layerName = LAYER_NAME_30_40;
				colorNumber = COLOR_NUMBER_30_40;
				break;
			case 5:
				//４ｍ以上５ｍ未満
				layerName = LAYER_NAME_40_50;
				colorNumber = COLOR_NUMBER_40_50;
				break;
			case 6:
				//５ｍ以上
				layerName = LAYER_NAME_50_99;
				colorNumber = COLOR_NUMBER_50_99;
				break;
			default:
				layerName = "0";
				colorNumber = 7;	//白(黒)
			}
			dxfData.addLayer(layerName, colorNumber, 0);
		}
	}
}
