/*
 * Converts LAS point clouds into a grid of elevation points for each map sheet, and writes each
 * sheet as a CSV file and an elevation TIF. Work runs in two passes over the LAS files, and
 * LASReader calls back processLasPoint for every point. In the first pass (processIsConvert
 * false), process11 finds each point's sheet and builds up per-sheet extents and counts in
 * hashMapDataSetSheet, along with each file's extent. In the second pass, process21 re-reads, for
 * each sheet, only the files that overlap it, and process22 keeps at each grid node the elevation
 * of the nearest point within the search radius. The current file, sheet, grid and squared radius
 * are fields that must be set before each read starts.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
  LASを図郭ごとのグリッド点に変換する。
  <PRE>
 出力するファイル
   図郭ごとのヘッダ付CSV
                               
                               数学X(東西),数学Y(南北),標高
                               X0,Y0,Z0
                               X1,Y1,Z1
                               
   図郭ごとの標高TIF画像
   </PRE>
*/
public class LASConvertToCsvGridAction extends WelraTroAction implements LASContainer {

	
	/** このクラスのバージョンID */
	private static final long serialVersionUID = 1L;
	
	/** メニュー項目名 */
	static public final String MENU_NAME_0 = "LASをCSVに変換(グリッド)";
	/** メニュー項目名 */
	static public final String MENU_NAME_1 = "LASからTIFF(標高)";
	
	/** コンバートを行うダイアログ */
	private LASConvertToCsvGridDialog lasConvertToCsvGridDialog;
	
	/** ＣＳＶ出力の桁数 */
	static private final int DECIMAL_PLACE = 3;
	
	
	/** コンバート中のとき  true ならコンバート、 false なら図郭特定中 */
	private boolean processIsConvert;
	
	/** 平面直角座標系に変換するならtrue */
	private boolean isTransformBlToXy = false;
	
	/** 平面直角座標系の番号 */
	private int coordSystemNumber = 0;
	
	/** 現在処理中のLASファイル */
	private DataSetLas dataSetLasCurrent;
	
	/** LASから図郭を検出する場合のhashmap */
	private HashMap hashMapDataSetSheet;
	
	/** グリッド点を求める場合の、現在処理中の図郭 */
	private DataSetSheet dataSetSheetCurrent;
	
	/** グリッドから点を検索する場合の、最大距離の2乗 */
	private double searchRadius2;
	
	/** グリッドから点を検索する場合の、現在のxyグリッド */
	private RectGridXY rectGridXyCurrent;
	
	
	/** ワーク用Point */
	private Point3d point3dTemporary = new Point3d();  
			
			
	/**
	  コンストラクタ
	 */
	public LASConvertToCsvGridAction(String menuName, 
		boolean isToolBar, AppMediator appMediator) {
		
		super(menuName, isToolBar, appMediator);
	}

	
	
	
	/**
	  ダイアログを表示して、パラメータ設定ができたらtrueを返す。
	 */
	@Override
	public boolean processDialog() {
		
		// ライセンスがなければ、コンファームダイアログを表示する
		if (hasLicense == false) {
			// Without a license the user must confirm before the dialog appears, and declining
			// cancels the whole action. hasLicense is also passed to the TIF writer.
			if (appMediator.showConfirmDialog(menuName,
				"ライセンスが設定されていないので、一部のデータを改変します") == false) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// コンバートを行うダイアログがまだなければ作る
		if (lasConvertToCsvGridDialog == null) {
			// The dialog is built and centred only once and then reused. initialize runs on every
			// call, so each run starts from freshly initialised fields.
			lasConvertToCsvGridDialog = new LASConvertToCsvGridDialog(menuName, appMediator);
			lasConvertToCsvGridDialog.initialize();
		
			lasConvertToCsvGridDialog.pack();
			lasConvertToCsvGridDialog.setLocationToCenter(landFrame);
		}
		else {
			// ２回目以降は初期化のみ行う
			lasConvertToCsvGridDialog.initialize();
		}
		
		// ダイアログを表示し、OKならtrueを返す
		lasConvertToCsvGridDialog.setVisible(true);
		// A dialog closed without OK returns false, so no conversion starts.
		if (lasConvertToCsvGridDialog.isOK() == false) {
			return false;
		}
		
		return true;
	}
	
	

	
	
	/**
	  メイン処理
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo infoGrid, Rect3d rect3d) {
		
		// Returns true even when process01 stops early on a warning, a read error or cancellation.
		process01(info, infoGrid, rect3d);
		return true;
	}
	
	
	/**
	  ファイルを特定する
	 */
	private void process01(CheckInfo info, CheckInfo infoGrid, Rect3d rect3d) {
		
		// 地図情報レベル
		int mapLevel = lasConvertToCsvGridDialog.getMapLevel();
		// The map level is only reported here; process11 reads it again from the dialog for every
		// point.
		landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
		
		// グリッドの線の間隔
		double gridInterval = lasConvertToCsvGridDialog.getGridInterval();
		landReport.report(Reportable.REPORT, "グリッドのサイズ(m) = " +
			Fmt.fmt(gridInterval, DECIMAL_PLACE));
		
		// グリッドからLASの点の検索範囲
		double searchRadiusRatio = lasConvertToCsvGridDialog.getSearchRadiusRatio();
		landReport.report(Reportable.REPORT, "グリッドからLASのポイントの検索範囲 = " +
			searchRadiusRatio);
		
		// ファイルモードか
		if (lasConvertToCsvGridDialog.isFileOrFolderFile() == true) {
			String openLas = lasConvertToCsvGridDialog.getOpenLas();
			// In file mode the path must be non-empty, must exist and must be a regular file. Each
			// failure shows a warning and returns without reading anything.
			if (openLas == null || openLas.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			File file = new File(openLas);
			if (file.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + openLas +  "]がありません");
				return;
			}
			
			if (file.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + openLas +  "]はファイルではありません");
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力LASファイル " + file.getAbsolutePath());
			// A single file is wrapped in an array so that both modes share process02.
			File[] files = new File[1];
			files[0] = file;
			
			process02(files, info, infoGrid, rect3d);
		}
		
		// フォルダモードのとき
		else {
			File directory = new File(lasConvertToCsvGridDialog.getOpenLas());
			// A null listing ends the run here without any further message from this method.
			File[] files = LASFileFilter.listLasFiles(directory, landReport);
			if (files == null) {
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ= " + directory.getAbsolutePath());
			
			process02(files, info, infoGrid, rect3d);
		}
	}
	
	
	/**
	  保存フォルダを特定する
	 */
	private void process02(File[] files, CheckInfo info, CheckInfo infoGrid, Rect3d rect3d) {
		
		// CSV保存フォルダの指定がある
		File folderCsv = null;
		// An empty or null CSV folder turns CSV output off (folderCsv stays null, so
		// processSaveCsv skips). A folder that is given but missing aborts the run before any LAS
		// file is read.
		String outputFolderCsv = lasConvertToCsvGridDialog.getSaveCsv();
		if (outputFolderCsv != null && outputFolderCsv.length() > 0) {
			folderCsv = new File(outputFolderCsv);
			if (folderCsv.exists() == false) {
				landReport.report(Reportable.WARNING, 
					"出力フォルダ「" + folderCsv.getAbsolutePath() + "」がありません");
				return;
			}
		}
		
		// TIF保存フォルダの指定がある
		File folderTif = null;
		String outputFolderTif = lasConvertToCsvGridDialog.getSaveTif();
		if (outputFolderTif != null && outputFolderTif.length() > 0) {
			folderTif = new File(outputFolderTif);
			if (folderTif.exists() == false) {
				landReport.report(Reportable.WARNING, 
					"出力フォルダ「" + folderTif.getAbsolutePath() + "」がありません");
				return;
			}
		}
		
		// 図郭を特定するためのhashmapを作る
		hashMapDataSetSheet = new HashMap();
		
		// The sheet map exists only while process03 runs. It is dropped afterwards, early returns
		// included, so no sheet data carries over into the next run.
		process03(files, folderCsv, folderTif, info, infoGrid, rect3d);
		
		hashMapDataSetSheet = null;
	}
	
	
	/**
	  コンバートを行う
	 */
	private void process03(File[] files, File folderCsv, File folderTif, 
		CheckInfo info, CheckInfo infoGrid, Rect3d rect3d) {
		
		// Both values must be set before process10, because processLasPoint reads them for every
		// point in both passes.
		isTransformBlToXy = lasConvertToCsvGridDialog.isTransformBlToXy();
		coordSystemNumber = lasConvertToCsvGridDialog.getCoordSystemNumber();
		
		if (isTransformBlToXy == true) {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
		}
		else {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		
		// LASファイルを読んで図郭を特定する
		DataSetLas[] dataSetLases = process10(files, info);
		// Cancellation is checked first, since process10 returns null for both cancellation and
		// read errors.
		if (measureCanceled == true) {
			return;
		}
		if (dataSetLases == null) {
			return;
		}
		
		// 図郭がひとつもなければ終了する
		if (hashMapDataSetSheet.isEmpty() == true) {
			return;
		}
		
		// LASの矩形から全体の矩形を作る
		for (int i=0; i<dataSetLases.length; i++) {
			// The caller's rect3d grows to cover every file's extent. An extent only includes
			// points that were assigned a sheet.
			rect3d.expand(dataSetLases[i].rect3dLas);
		}
		
		// hashMapDataSetSheet から DataSetSheet[] に変換する
		Object[] datasetObject = hashMapDataSetSheet.values().toArray();
		DataSetSheet[] dataSetSheets = new DataSetSheet[datasetObject.length];
		
		System.arraycopy(datasetObject, 0, dataSetSheets, 0, datasetObject.length);
			
		// 出力フレームの linesInfo に図郭の枠を設定する
		for (int i=0; i<dataSetSheets.length; i++) {
			
			// The outline comes from the actual point extent of the sheet, not from the sheet
			// rectangle. The same polyline serves as both capX and capZ.
			Polyline3d capX = dataSetSheets[i].rect3dPoint.createPolyline3dBox1();
			Point3d capY = dataSetSheets[i].rect3dPoint.createPoint3d();
			Polyline3d capZ = capX;
			
			// Entries are numbered from 1 in map order.
			consecutiveChecked = i + 1;
			
			// プロパティ情報の名称は 図郭名＋LASの点数
			info.addInfo(consecutiveChecked, 
				dataSetSheets[i].sheetName + "　lasの点数=" + 
				Fmt.insertComma(dataSetSheets[i].countPointIn), capX, capY, capZ);
			
			landReport.report(Reportable.REPORT, 
				"図郭 " + (i + 1) + " " + dataSetSheets[i].sheetName);
		}
		
		appMediator.showReportLastRow();
		
		// 図郭ごとにグリッド点を求めて保存する
		// グリッドの枠を出力フレームの linesInfo に設定する
		process20(dataSetLases, dataSetSheets, folderCsv, folderTif, infoGrid);
	}
	
	
	/**
	  LASファイルを読んで図郭を特定する
	  @return LASの一覧、エラーまたはキャンセルのときnull
	 */
	private DataSetLas[] process10(File[] files, CheckInfo info) {
		
		// Puts processLasPoint in sheet-detection mode for the whole first pass.
		processIsConvert = false;
		
		// 各ファイルを読み、その矩形を調べる
		DataSetLas[] dataSetLases = new DataSetLas[files.length];
		for (int i=0; i<files.length; i++) {
			// Every DataSetLas is created before any read, so rect3dLas is ready when process11
			// expands it.
			dataSetLases[i] = new DataSetLas(files[i]);
		}
		measureString0 = "1/2 図郭を特定";
		measureCountAll = files.length;
		
		for (int i=0; i<files.length; i++) {
			
			measureCountCurrent = i;
			measureString1 = (i + 1)+ " / " + files.length + " " + files[i].getName();
			
			dataSetLasCurrent = dataSetLases[i];
			
			LASReader lasReader = new LASReader();
			LandFrame landFrame = appMediator.getLandFrame();
			// Passing this as the container makes the reader call processLasPoint for each point.
			// dataSetLasCurrent, set just above, tells process11 which file extent to grow.
			boolean result = lasReader.readLasFile(files[i], this, landReport, true, landFrame);
			
			// A read failure on any file aborts the whole run with null, whatever state the other
			// files are in.
			if (result == false) {
				landReport.report(Reportable.WARNING, 
					files[i].getAbsolutePath() + " リードエラー");
				return null;
			}
			if (measureCanceled == true) {
				return null;
			}
		}
		
		dataSetLasCurrent = null;
		
		return dataSetLases;
	}
	
	
	/**
	  LASの点から図郭を特定する
	 */
	private void process11(double coordX, double coordY, double coordZ) {
		
		// 地図情報レベル
		int mapLevel = lasConvertToCsvGridDialog.getMapLevel();
		
		// 図郭を特定する
		Rect2d rect2dSheet = new Rect2d();
		// Returns the sheet name and fills rect2dSheet with that sheet's rectangle for the given
		// map level and coordinate system.
		String sheetName = 
			SheetUtil.calcSheetRectFromPoint(
				coordSystemNumber, mapLevel, false, false, 
				coordX, coordY, rect2dSheet, landReport);  
		
		// A point with no sheet is dropped, so it counts toward neither a sheet nor its file's
		// extent.
		if (sheetName == null) {
			Chk.wrt("LASConvertToCsvGridAction::process11 null stirng");
			return;
		}
		
		// 図郭の集合から、点の図郭を取得する
		DataSetSheet obj = (DataSetSheet)
			hashMapDataSetSheet.get(sheetName);
		
		// The first point of a sheet creates a degenerate box at that point. A new Rect2d is made
		// on every call, so each stored sheet keeps its own rectangle.
		if (obj == null) {
			Rect3d rect3dPoint = new Rect3d(coordX, coordY, coordZ, coordX, coordY, coordZ);
			obj = new DataSetSheet(sheetName, rect2dSheet, rect3dPoint);
			hashMapDataSetSheet.put(sheetName, obj);
		}
		
		// 図郭内の点の矩形に点を追加する
		obj.rect3dPoint.expand(coordX, coordY, coordZ);
		
		// 図郭の点数に追加する
		obj.countPointIn++;
		
		// dataSetLASの矩形に加算する
		dataSetLasCurrent.rect3dLas.expand(coordX, coordY, coordZ);
	}
	
	
	
	
	/**
	  図郭ごとにグリッド点を求めて保存する
	 */
	private void process20(
		DataSetLas[] dataSetLases, DataSetSheet[] dataSetSheets, 
		File folderCsv, File folderTif, CheckInfo infoGrid) {
		
		// Reset here and incremented only in process21 once a grid has been produced, so sheets
		// without grid points leave no gap in the numbering.
		consecutiveConfirm = 0;
		
		measureString0 = "2/2 図郭別グリッド点取得、保存";
		measureCountAll = dataSetSheets.length;
		
		for (int i=0; i<dataSetSheets.length; i++) {
			
			measureCountCurrent = i;
			measureString1 = (i + 1)+ " / " + dataSetSheets.length + " " + dataSetSheets[i].sheetName;
			
			// 1枚の図郭のグリッド点を求める
			process21(dataSetLases, dataSetSheets[i], folderCsv, folderTif, infoGrid);
			
			// Only cancellation stops the loop. A read error inside process21 skips that sheet's
			// output, and the loop goes on to the next sheet.
			if (measureCanceled == true) {
				break;
			}
			
			appMediator.showReportLastRow();
		}
	}
	
	
	/**
	  グリッド点を取得し、保存する
	 */
	private void process21(DataSetLas[] dataSetLases, 
		DataSetSheet dataSetSheetCurrent, File folderCsv, File folderTif, CheckInfo infoGrid) {
		
		double gridInterval = lasConvertToCsvGridDialog.getGridInterval();
		// Grid bounds sit half an interval inside the sheet edges. For example, a sheet from X=0
		// to X=100 with a 10 m interval passes bounds 5 to 95, at the centres of the 10 m cells.
		double halfGridInterval = gridInterval / 2.0;
		
		// 図郭の端からグリッド間隔の半分だけ内側に格子点を置く
		RectGridXY rectGridXy = new RectGridXY(
			dataSetSheetCurrent.rect2dSheet.minX + halfGridInterval, 
			dataSetSheetCurrent.rect2dSheet.minY + halfGridInterval, 
			dataSetSheetCurrent.rect2dSheet.maxX - halfGridInterval,
			dataSetSheetCurrent.rect2dSheet.maxY - halfGridInterval, gridInterval, false);
		
		// Each node's best squared distance starts at Double.MAX_VALUE, so the first point within
		// the radius is always accepted.
		rectGridXy.initializeTemporaryDouble(Double.MAX_VALUE);
		
		// 以降のLASの点はグリッド点の検索に使う
		processIsConvert = true;
		
		// 点の検索中に利用する現在の図郭
		this.dataSetSheetCurrent = dataSetSheetCurrent;
		
		// 検索半径の2乗
		double searchRadius = gridInterval * lasConvertToCsvGridDialog.getSearchRadiusRatio();
		// The radius scales with the interval. For example, interval 1.0 and ratio 0.5 give radius
		// 0.5 and searchRadius2 0.25.
		searchRadius2 = searchRadius * searchRadius;
		
		// グリッドから点を検索する場合に利用する
		this.rectGridXyCurrent = rectGridXy;
		
		for (int i=0; i<dataSetLases.length; i++) {
			
			// LASの範囲と 図郭 との重なりを調べる
			if (dataSetLases[i].rect3dLas.isIntersect2D(dataSetSheetCurrent.rect2dSheet) == false) {
				continue;
			}
			
			LASReader lasReader = new LASReader();
			LandFrame landFrame = appMediator.getLandFrame();
			boolean result = lasReader.readLasFile(
				dataSetLases[i].fileOpenLas, this, landReport, false, landFrame);
			
			if (result == false) {
				landReport.report(Reportable.WARNING, 
					dataSetLases[i].fileOpenLas.getAbsolutePath() + " リードエラー");
				// A read error drops this sheet's output: no grid entry and no files are written.
				return;
			}
			if (measureCanceled == true) {
				return;
			}
		}
		// Cleared once all overlapping files have been read for this sheet.
		this.dataSetSheetCurrent = null;
		this.rectGridXyCurrent = null;
		
		// グリッド点を取得する
		Point3s[] point3s = rectGridXy.getPoint3s();
		
		// A null result leaves no grid entry and writes no files for this sheet.
		if (point3s == null) {
			Chk.wrt("LASConvertToCsvGridAction::process21 null point3s");
			return;
		}
		Chk.wrt("LASConvertToCsvGridAction::process21 point3s length = " + point3s.length);
		
		// The box combines the full sheet rectangle in XY with the Z range of the points found on
		// the sheet in the first pass.
		Rect3d rect3d = new Rect3d(
			dataSetSheetCurrent.rect2dSheet.minX, 
			dataSetSheetCurrent.rect2dSheet.minY, 
			dataSetSheetCurrent.rect3dPoint.minZ,
			dataSetSheetCurrent.rect2dSheet.maxX, 
			dataSetSheetCurrent.rect2dSheet.maxY, 
			dataSetSheetCurrent.rect3dPoint.maxZ);

		// 出力フレームの linesInfo に図郭の枠を設定する
		Polyline3d capX = rect3d.createPolyline3dBox1();
		Point3d capY = rect3d.createPoint3d();
		Polyline3d capZ = capX;
			
		consecutiveConfirm++;
			
		// プロパティ情報の名称は 図郭名＋グリッドの点数
		infoGrid.addInfo(consecutiveConfirm, 
			dataSetSheetCurrent.sheetName + "　グリッドの点数=" + 
			Fmt.insertComma(point3s.length), capX, capY, capZ);
			
		// CSVとTIFに保存する
		processSaveCsv(point3s, dataSetSheetCurrent, folderCsv);
		// Each save returns at once if its output folder was not given.
		processSaveTif(point3s, dataSetSheetCurrent, folderTif);   
		
	}
	
	
	/**
	   グリッドからLASの点を検索する
	   @param coordX 点のX座標
	   @param coordY 点のY座標
	   @param coordZ 点のZ座標
	*/
	private void process22(double coordX, double coordY, double coordZ) {
		
		// 点が所属する図郭か、点とグリッドの格子点は別の図郭に属することもある
		if (dataSetSheetCurrent.rect2dSheet.isInsideOn(coordX, coordY) == false) {
			return;
		}
		
		// Gets the index of the nearest node on each axis. A negative index is logged and the
		// point is ignored.
		int indexX = rectGridXyCurrent.getNearIndexX(coordX);
		int indexY = rectGridXyCurrent.getNearIndexY(coordY);
		
		if (indexX < 0) {
			Chk.wrt("LASConvertToCsvGridAction::process22 indexX=" + indexX);
			return;
		}
		if (indexY < 0) {
			Chk.wrt("LASConvertToCsvGridAction::process22 indexY=" + indexY);
			return;
		}
	   
		// グリッドの位置座標を取得する
		double gridX = rectGridXyCurrent.getCoordX(indexX);
		double gridY = rectGridXyCurrent.getCoordY(indexY);
		
		double diffX = coordX - gridX;
		double diffY = coordY - gridY;
		// Squared distance avoids a square root and is compared directly with searchRadius2.
		double diffDistance2 = (diffX * diffX) + (diffY * diffY);
			
		// 検索範囲外のときなにもしない
		if (diffDistance2 > searchRadius2) {
			return;
		}
		
		// 格子点に記録済みの距離の2乗を取得する
		point3dTemporary.x = gridX;
		point3dTemporary.y = gridY;
		
		// The node's recorded squared distance is read back into point3dTemporary.z, which the
		// next comparison uses.
		boolean result = rectGridXyCurrent.getTemporaryDouble(point3dTemporary);
		if (result == false) {
			Chk.wrt("LASConvertToCsvGridAction::process22 fail getTemporaryDouble");
			return;
		}
		
		// Strictly less, so on a tie the point read first stays. For example, a stored 0.09 and a
		// new 0.04 replace the node's elevation with the new point's Z.
		if (diffDistance2 < point3dTemporary.z) {
			// より近い点なら距離の2乗を記録し、その標高を格子点に設定する
			rectGridXyCurrent.setTemporaryDouble(gridX, gridY, diffDistance2);
			// The stored XY are the node's own coordinates, so the output lies on the regular grid
			// while Z comes from the nearest LAS point.
			rectGridXyCurrent.addPoint(gridX, gridY, coordZ, null);
		}
	}
	
	
	
	
	
	
	/**
	   LASファイルの点ごとのイベント処理
	 */
	@Override
	public void processLasPoint(LASHeader header, 
		double coordX, double coordY, double coordZ, 
		int intensity, byte returnNumber, byte numberOfReturns, 	        
		byte scanDirectionFlag, byte edgeOfFlightLine, byte classification, 
		short scanAngle, int userData, double gpsTime, int red, int green, int blue, int nir, byte extraBytes[]) {
		
		// 緯度経度を平面直角座標系に変換する
		if (isTransformBlToXy == true) {
			// The results come back through the static fields BL2XY.coordinateX and coordinateY. A
			// failed conversion is logged, and the point is dropped in both passes.
			boolean result = BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber);
			if (result == false) {
				ErrorLog.println("LASConvertToCsvGridAction::processLasPoint " + 
					"fail coordSystemNumber=" + coordSystemNumber + " " + 
					"coordX=" + coordX + " " + 
					"coordY=" + coordY);
				return;
			}
			coordX = BL2XY.coordinateX;
			coordY = BL2XY.coordinateY;
		}
		
		// 図郭の特定中のとき
		if (processIsConvert == false) {
			process11(coordX, coordY, coordZ);
		}
		
		// コンバート中のとき
		else {
			process22(coordX, coordY, coordZ);
		}
	}
	
	
	
	
	
	/**
	  CSVファイルを保存する。
	* @param folderCsv 保存フォルダ、nullなら保存しない
	 */
	private void processSaveCsv(Point3s[] point3s, DataSetSheet dataSetSheetCurrent, File folderCsv) {
		
		// 保存フォルダ未設定の場合、保存しない
		if (folderCsv == null) {
			return;
		}
		
		// 図郭名をファイル名にする
		File fileCsv;
		// The sheet name becomes the file name. FileOutputStream replaces any existing file of
		// that name.
		fileCsv = new File(folderCsv, dataSetSheetCurrent.sheetName + ".csv");
		
		try {
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			
			// A header row is followed by one row per grid point, each value written with
			// DECIMAL_PLACE (3) decimals.
			ps.println("数学X(東西),数学Y(南北),標高");
			for (int i=0; i<point3s.length; i++) {
				ps.println(
					Fmt.fmt(point3s[i].x, DECIMAL_PLACE) + "," +
					Fmt.fmt(point3s[i].y, DECIMAL_PLACE) + "," + 
					Fmt.fmt(point3s[i].z, DECIMAL_PLACE));
			}
			
			// Closing flushes the buffered stream. The save is reported only after the close.
			ps.close();
			
			// 保存した点数を報告する
			landReport.reportSave(fileCsv, "点数=" + Fmt.insertComma(point3s.length));
			
		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, 
				fileCsv.getAbsolutePath() + "を保存のため開くことができません");
		}
	}
	
	
	/**
	  TIF地図を保存する
	 */
	private void processSaveTif(Point3s[] point3s, DataSetSheet dataSetSheetCurrent, File folderTif) {
		
		// 保存フォルダ未設定の場合、保存しない
		if (folderTif == null) {
			return;
		}
		
		// 図郭名をファイル名にする
		File fileTif = new File(folderTif, dataSetSheetCurrent.sheetName + ".tif");
		
		// 平面直角座標系num
		int coordSystemNumber = lasConvertToCsvGridDialog.getCoordSystemNumber();
		
		// 出来た座標点群をTIFファイルに出力する
		double gridInterval = lasConvertToCsvGridDialog.getGridInterval();
		
		// ライセンスの有無も渡す
		TIFElevSaveUtil.saveTifElev(coordSystemNumber, 
			gridInterval, gridInterval, point3s, 
			-3.4028230607370965E38, fileTif, null, hasLicense, landReport);
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	  LASファイルごとのデータを表すクラス
	*/
	private class DataSetLas implements Comparable {
		
		/**
		 * The file to read in both passes.
		 */
		File fileOpenLas;
		
		/**
		 * Starts empty and is expanded in process11 by the sheet-assigned points of this file.
		 */
		Rect3d rect3dLas = new Rect3d();
		
		DataSetLas(File fileOpenLas) {
			this.fileOpenLas = fileOpenLas;
		}
		
		@Override
		public int compareTo(Object obj) {
			
			DataSetLas stl = (DataSetLas)obj;
			
			// Orders by file name only, ignoring the directory.
			return fileOpenLas.getName().compareTo(stl.fileOpenLas.getName());
		}
	}
	
	
	/**
	  図郭ごとのデータを表すクラス、hashmapの値
	 */
	private class DataSetSheet implements Comparable {
		
		/** 図郭名 */
		String sheetName;
		
		/** 図郭矩形 */
		Rect2d rect2dSheet;
		
		/** 点群が実際にある範囲 */
		Rect3d rect3dPoint;
		
		/** 図郭内のLASの点数 */
		int countPointIn = 0;
		
		/**
		  コンストラクタ
		  @param sheetName          図郭名
		  @param rect2dSheet   図郭矩形
		  @param rect3dPoint  点群が実際にある範囲
		 */
		DataSetSheet(String sheetName, Rect2d rect2dSheet, Rect3d rect3dPoint) {
			this.sheetName = sheetName;
			this.rect2dSheet = rect2dSheet;
			this.rect3dPoint = rect3dPoint;
		}
		
		@Override
		public int compareTo(Object obj) {
			DataSetSheet riv = (DataSetSheet)obj;
			
			// Orders sheets by name.
			return sheetName.compareTo(riv.sheetName);
		}
	}
}
