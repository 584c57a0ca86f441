/*
 * Turns gridded point text files into Esri ASCII rasters, one per map-level-5000 sheet, at 10, 20,
 * 50 and 100 m pitch. Either processDialog or processDialogForBatch must run first, because the
 * process00 to process05 chain reads every setting from the dialog field they create. process03
 * checks the save folders and reads the optional sheet-boundary file and the optional 10 m ASC
 * folder, then collects the input files. process04 builds one RectGridXY from all inputs through
 * processCreateRectGridXy, settles the sheet list and calls process05 for each sheet. process05
 * averages the grid into 10 m cells, re-averages those into the coarser pitches and writes each
 * result.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.asc.ASCFileUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReaderUtil;
import ixdefen.file.txt.TXTEsriAsciiPointWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * グリッドから地図情報レベル5000の図郭毎にEsri ASCII ラスターを作成
*/
public class CSVGridToEsriAscii0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	// メニューの表示名
	private static final String MENU_NAME = "グリッドからEsriASCIIラスター(RTHM)";
	
	// 地図情報レベル
	private static final int MAP_LEVEL_5000 = 5000;
	
	// 平均化処理ピッチ
	private static final double PITCH_0010 = 10.0;
	/**
	 * Only the 10 m pitch averages the raw grid; these coarser pitches are averaged in process05
	 * from the 10 m result.
	 */
	private static final double PITCH_0020 = 20.0;
	private static final double PITCH_0050 = 50.0;
	private static final double PITCH_0100 = 100.0;
	
	// タイル （ True:グリッドの隅 / False:グリッドの中心 ）
	private static final boolean IS_SAVE_TYPE_CORNEER_TRUR = true;
	
	// 水平位置の小数点以下の桁数
	private static final int DECIMAL_PLACE_HORIZONTAL_1 = 1;
	
	// プレフィクス （ 出力されるファイル名に付与する ）
	private static final String PREFIX_MEAN = "mean";
	
   // 入力設定ダイアログ
	private CSVGridToEsriAscii0Dialog csvGridToEsriAscii0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense ライセンスの有無
	 * @param appMediator アプリメディエータ
	 */
	public CSVGridToEsriAscii0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
		
		return;
	}
	
	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true and never clears it, so once a check passes, this
		// action instance stays licensed.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		
		return;
	}
	
	/**
	 * 入力設定ウィンドウの表示
	 * 
	 * @return true 設定ボタン、false キャンセルボタン
	 */
	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		
		//##### ライセンスチェック
		if (!hasLicense) {
			
			// Without a license, the user must accept a confirmation; declining returns false and
			// nothing is processed.
			boolean result = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
			if (!result) {
				return false;
			}
		}
		
		//##### 入力設定ウィンドウ
		// パラメータ設定
		String className = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls just run initialize on the
		// same instance, so its size and position carry over.
		if (csvGridToEsriAscii0Dialog == null) {
			csvGridToEsriAscii0Dialog =
					new CSVGridToEsriAscii0Dialog(MENU_NAME, className, null, appMediator);
			
			csvGridToEsriAscii0Dialog.initialize();
			csvGridToEsriAscii0Dialog.pack();
			csvGridToEsriAscii0Dialog.setLocationToCenter(mainFrame);
		}
		else {
			csvGridToEsriAscii0Dialog.initialize();
		}
		
		csvGridToEsriAscii0Dialog.setVisible(true);
		
		// Returns false unless the dialog reports OK, and true otherwise.
		if (!csvGridToEsriAscii0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 入力設定ウィンドウの表示
	 * 
	 * @param parentFolder 親フォルダ
	 * @param landReport レポート出力用
	 */
	public void processDialogForBatch(File parentFolder, Reportable landReport) {
		
		// Unlike processDialog, this path never shows the dialog and never asks about a missing
		// license; it only prepares the dialog so the process chain can read its settings.
		processCheckLicense();
		
		//##### 入力設定ウィンドウ
		// パラメータ設定
		String className = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
		if (csvGridToEsriAscii0Dialog == null) {
			csvGridToEsriAscii0Dialog =
					new CSVGridToEsriAscii0Dialog(MENU_NAME, className, parentFolder, appMediator);
			
			csvGridToEsriAscii0Dialog.initialize();
			csvGridToEsriAscii0Dialog.pack();
			csvGridToEsriAscii0Dialog.setLocationToCenter(mainFrame);
		}
		else {
			// A reused dialog receives the new parent folder through updateIni before initialize,
			// because the constructor only takes the folder when the dialog is first created.
			csvGridToEsriAscii0Dialog.updateIni(true, parentFolder);
			csvGridToEsriAscii0Dialog.initialize();
		}
		
		return;
	}
	
	/**
	 * Overwrited
	 * 
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 * @param rect3d 作業区画
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		
		// Returns true even when a later step stops early on a missing folder or a failed read;
		// such failures appear only in the report.
		process01(checkInfo, checkInfo2, rect3d);
		
		return true;
	}
	
	/**
	 * Mainの処理
	 * 
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 * @param rect3d 作業区画
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		
		// ライセンスチェック
		if (!hasLicense) {
			// A missing license is only reported as a warning here; processing continues.
			landReport.report(Reportable.WARNING, (menuName + 
					" - ライセンスが設定されていません"));
		}
		
		process02(checkInfo, checkInfo2, rect3d);
		
		return;
	}
	
	/**
	 * 入力設定をレポートに出力する
	 * 
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 * @param rect3d 作業区画
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		
		// 図郭の範囲を指定するファイル
		String openAny = csvGridToEsriAscii0Dialog.getOpenAny();
		// Only absent inputs are reported here; given paths are checked and reported later in
		// process03.
		if (openAny == null || (openAny.length() == 0)) {
			landReport.report(Reportable.REPORT, "図郭の範囲を指定するファイル = なし");
		}
		
		// 入力のフォルダ
		String openAsc = csvGridToEsriAscii0Dialog.getOpenAsc();
		if (openAsc == null || (openAsc.length() == 0)) {
			landReport.report(Reportable.REPORT, "Esri ASCII ラスター形式 （入力フォルダ）　10mDEM = なし");
		}
		
		int decimalPlaceVertical = csvGridToEsriAscii0Dialog.getDecimalPlaceVertical();
		landReport.report(Reportable.REPORT, ("標高値の小数点以下桁数 = " + decimalPlaceVertical));
		
		//##### 処理
		process03(checkInfo, checkInfo2, rect3d);
		
		return;
	}
	
	/**
	 * 格子点データをCSVファイルから読み込む
	 * 
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 * @param rect3d 作業区画
	 */
	public void process03(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
	
		//##### 保存フォルダのチェック
		File folderSaveAsc0010 = null;
		// Each save folder is optional, and an empty setting means that pitch is not written. A
		// folder that is named but does not exist stops the whole run before any input is read.
		String saveAsc0010 = csvGridToEsriAscii0Dialog.getSaveAsc0010();
		if (saveAsc0010 != null && saveAsc0010.length() > 0) {
			
			folderSaveAsc0010 = new File(saveAsc0010);
			if (!folderSaveAsc0010.exists()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + folderSaveAsc0010.getAbsolutePath() + "]がありません");
				return;
			}
		}
		
		File folderSaveAsc0020 = null;
		String saveAsc0020 = csvGridToEsriAscii0Dialog.getSaveAsc0020();
		if (saveAsc0020 != null && saveAsc0020.length() > 0) {
			
			folderSaveAsc0020 = new File(saveAsc0020);
			if (!folderSaveAsc0020.exists()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + folderSaveAsc0020.getAbsolutePath() + "]がありません");
				return;
			}
		}
		
		File folderSaveAsc0050 = null;
		String saveAsc0050 = csvGridToEsriAscii0Dialog.getSaveAsc0050();
		if (saveAsc0050 != null && saveAsc0050.length() > 0) {
			
			folderSaveAsc0050 = new File(saveAsc0050);
			if (!folderSaveAsc0050.exists()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + folderSaveAsc0050.getAbsolutePath() + "]がありません");
				return;
			}
		}
		
		File folderSaveAsc0100 = null;
		String saveAsc0100 = csvGridToEsriAscii0Dialog.getSaveAsc0100();
		if (saveAsc0100 != null && saveAsc0100.length() > 0) {
			
			folderSaveAsc0100 = new File(saveAsc0100);
			if (!folderSaveAsc0100.exists()) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + folderSaveAsc0100.getAbsolutePath() + "]がありません");
				return;
			}
		}
		
		//##### 地図情報レベルの図郭の順序を取得
		SheetSet[] sheetSetArray = null;
		
		// 指定するファイルの作業区域を読み込み
		String openAny = csvGridToEsriAscii0Dialog.getOpenAny();
		// The optional boundary file fixes which sheets are produced. Without it, process04
		// derives the sheets from the extent of the points.
		if (openAny != null && openAny.length() > 0) {
			
			int coordSystemNumber = csvGridToEsriAscii0Dialog.getCoordSystemNumber();
			
			// 指定したファイルをTriPointTileで読み込み
			TriPointTile indexDataTriPointTile = DifferentExtensions
					.createTriPointTile(2, openAny,
							coordSystemNumber, checkInfo, appMediator);
			
			appMediator.showReportLastRow();
						
			// 図郭の順序を取得
			if (indexDataTriPointTile != null) {
				
				Rect2d rect2d1 = indexDataTriPointTile.getRec2d();
				// Together with the offsets in the call below, each side moves 2.0 inward. For
				// example, minX 1000.0 and maxX 5000.0 reach calcSheetRect as 1002.0 and 4998.0.
				Rect2d rect2d = new Rect2d((rect2d1.minX + 1.0), (rect2d1.minY + 1.0), (rect2d1.maxX - 1.0), (rect2d1.maxY - 1.0));
				sheetSetArray =
				SheetUtil.calcSheetRect(coordSystemNumber, MAP_LEVEL_5000,
						false, false,
						(rect2d.minX + 1.0), (rect2d.minY + 1.0), (rect2d.maxX - 1.0), (rect2d.maxY - 1.0),
						landReport);
				
				if (sheetSetArray == null) {
					ErrorLog.println("CSVGridToEsriAscii0Action::process03 fail get sheet for rect2d1 " + rect2d);
					return;
				}
				
				Chk.wrt("CSVGridToEsriAscii0Action::process03 sheetSet.length = " + sheetSetArray.length);
			}
		}
		
		//##### Esri ASCII ラスター形式 の読み込み
		RectGridXY gridXy10m = null;
		String openAsc = csvGridToEsriAscii0Dialog.getOpenAsc();
		// The ASC folder is optional; when it is absent, gridXy10m stays null and process05 has no
		// fallback for empty cells.
		if (openAsc != null && openAsc.length() > 0) {

			File folderInputAsc = new File(openAsc);
			if (!folderInputAsc.exists()) {
				landReport.report(Reportable.WARNING, (openAsc + " フォルダがありません"));
				return;
			}

			if (!folderInputAsc.isDirectory()) {
				landReport.report(Reportable.WARNING, (openAsc + " はフォルダではありません"));
				return;
			}
			
			// ASCファイルの読み込みと、グリッドデータ構造の作成
			File[] fileArray = ASCFileUtil.listupAcsFile(folderInputAsc, landReport);
			// The ASC files are merged into one grid, which process05 later queries at 10 m cell
			// centres.
			gridXy10m = TXTEsriAsciiPointReaderUtil.createRectGridXy(fileArray, this, landReport);
			if (gridXy10m == null) {
				landReport.report(Reportable.WARNING, (openAsc + " からデータ構造が作成できません"));
				return;
			}
			
			Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m pitch x = " + gridXy10m.getPitchX());
			Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m pitch y = " + gridXy10m.getPitchY());
			Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m number x = " + Fmt.insertComma(gridXy10m.getNumberX()));
			Chk.wrt("CSVGridToEsriAscii0Action::process03 rectGridXy10m number y = " + Fmt.insertComma(gridXy10m.getNumberY()));
		}
		
		//##### 入力フォルダ／入力ファイルの処理
		if (!csvGridToEsriAscii0Dialog.isFileOrFolderFile()) {
			
			String openCsv = csvGridToEsriAscii0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			
			File folderOpenCsv = new File(openCsv);
			if (!folderOpenCsv.exists()) {
				landReport.report(Reportable.WARNING, (openCsv + " フォルダがありません"));
				return;
			}
			
			if (!folderOpenCsv.isDirectory()) {
				landReport.report(Reportable.WARNING, (openCsv + " フォルダではありません"));
				return;
			}
			
			// フォルダから対応ファイルの一覧情報作成
			File[] fileArray = folderOpenCsv.listFiles();
			if (fileArray == null || fileArray.length == 0) {
				landReport.report(Reportable.WARNING, (openCsv + " フォルダにファイルがありません"));
				return;
			}
			landReport.report(Reportable.REPORT, ("入力フォルダ " + folderOpenCsv.getAbsolutePath()));
			
			String extension = "csv";
			// The checks run in order, so a later true flag overrides an earlier one: dat beats
			// txt, which beats csv. csv is the default when no flag is set.
			if (csvGridToEsriAscii0Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (csvGridToEsriAscii0Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (csvGridToEsriAscii0Dialog.isFormatDat()) {
				extension = "dat";
			}
			
			// 指定された拡張子のファイルのみ対象
			List<File> fileList = new ArrayList<File>(fileArray.length);
			// Only the folder's top-level entries are scanned, and the extension comparison goes
			// through StringUtil.isSameExtension.
			for (int i = 0; i < fileArray.length; i++) {
				if (StringUtil.isSameExtension(fileArray[i].getName(), extension)) {
					fileList.add(fileArray[i]);
				}
			}
			if (fileList.isEmpty()) {
				landReport.report(Reportable.WARNING, (openCsv + " フォルダには拡張子" + extension + "のファイルがありません"));
				return;
			}
			// The List is copied through an Object array into a typed File array, the form that
			// process04 takes.
			Object[] objectArray = fileList.toArray();
			File[] fileOpenCsv = new File[objectArray.length];
			System.arraycopy(objectArray, 0, fileOpenCsv, 0, objectArray.length);
			
			//##### 保存 
			process04(fileOpenCsv, sheetSetArray, gridXy10m, 
					folderSaveAsc0010, folderSaveAsc0020, folderSaveAsc0050, folderSaveAsc0100, 
					checkInfo, checkInfo2);
		}
		else {
			
			String openCsv = csvGridToEsriAscii0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			
			File fileOpenCsv = new File(openCsv);
			if (!fileOpenCsv.exists()) {
				landReport.report(Reportable.WARNING, (openCsv + " ファイルがありません"));
				return;
			}
			
			if (!fileOpenCsv.isFile()) {
				landReport.report(Reportable.WARNING, (openCsv + " ファイルではありません"));
				return;
			}
			landReport.report(Reportable.REPORT, ("入力ファイル " + fileOpenCsv.getAbsolutePath()));
			
			//##### 保存 
			File[] fileArray = new File[1];
			fileArray[0] = fileOpenCsv;
			
			process04(fileArray, sheetSetArray, gridXy10m, 
					folderSaveAsc0010, folderSaveAsc0020, folderSaveAsc0050, folderSaveAsc0100, 
					checkInfo, checkInfo2);
		}
		
		return;
	}
	
	/**
	 * 格子点データをCSVファイルから読み込む
	 * 
	 * @param fileOpenCsv 読み込みファイル
	 * @param sheetSetArray 図郭の順序
	 * @param gridXy10m 方眼データ
	 * @param folderSaveAsc0010 保存（形式Esri ASCII ラスターファイル）10m
	 * @param folderSaveAsc0020 保存（形式Esri ASCII ラスターファイル）20m
	 * @param folderSaveAsc0050 保存（形式Esri ASCII ラスターファイル）50m
	 * @param folderSaveAsc0100 保存（形式Esri ASCII ラスターファイル）100m
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 */
	public void process04(
			File[] fileOpenCsv, SheetSet[] sheetSetArray, RectGridXY gridXy10m,
			File folderSaveAsc0010, File folderSaveAsc0020, File folderSaveAsc0050, File folderSaveAsc0100,
			CheckInfo checkInfo, CheckInfo checkInfo2) {
		
		Chk.wrt("CSVGridToEsriAscii0Action::process04 fileOpenCsv.length = " + fileOpenCsv.length);
		
		if (folderSaveAsc0010 != null) {
			Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0010 = " + folderSaveAsc0010.getAbsolutePath());
		}
		if (folderSaveAsc0020 != null) {
			Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0020 = " + folderSaveAsc0020.getAbsolutePath());
		}
		if (folderSaveAsc0050 != null) {
			Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0050 = " + folderSaveAsc0050.getAbsolutePath());
		}
		if (folderSaveAsc0100 != null) {
			Chk.wrt("CSVGridToEsriAscii0Action::process04 folderSaveAsc0100 = " + folderSaveAsc0100.getAbsolutePath());
		}

		//##### 格子点データの読み込み
		// 作成するグリッドデータの対象エリア
		// 読み込んだ格子点データから対象となる範囲を推測する（呼び出すたびに作成する）
		RectGridXY rectGridXy = processCreateRectGridXy(fileOpenCsv, checkInfo, checkInfo2);
		if (rectGridXy == null) {
			return;
		}
		
		// ガベージコレクション
		System.gc();
		appMediator.updateMemoryStatus();
		
		Rect3d rect3d = new Rect3d();
		rect3d.expand(rectGridXy.getRect2d());
		
		// 格子点データの範囲から図郭の順序を取得
		if (sheetSetArray == null) {
			sheetSetArray = 
					SheetUtil.calcSheetRect(csvGridToEsriAscii0Dialog.getCoordSystemNumber(), MAP_LEVEL_5000,
							false, false,
							rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY,
							landReport);
			
			if (sheetSetArray == null) {
				ErrorLog.println("CSVGridToEsriAscii0Action::process04 fail get sheet for rect3d " + rect3d);
				return;
			}
			
			Chk.wrt("CSVGridToEsriAscii0Action::process04 sheetSet.length = " + sheetSetArray.length);
		}
		
		//##### 方眼の分離保存処理
		// 地図毎の処理
		measureString0 = "地図情報レベル5000の図郭毎の処理";
		// The measure fields drive the progress display: the total sheet count, the current index,
		// and a label such as "3 / 12 name".
		measureCountAll = sheetSetArray.length;
		
		for (int i = 0; i < sheetSetArray.length; i++) {
			
			measureCountCurrent = i;
			measureString1 = ((i + 1) + " / " + sheetSetArray.length + " "
					+ sheetSetArray[i].getSheetName());
			
			process05(rectGridXy, sheetSetArray[i], gridXy10m,
					folderSaveAsc0010, folderSaveAsc0020, folderSaveAsc0050, folderSaveAsc0100,
					checkInfo, checkInfo2);
			
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		}
		
		return ;
	}

	/**
	 * 図郭毎に平均化した方眼データを作成し保存する
	 * 
	 * @param rectGridXy 読み込んだ格子点データ
	 * @param sheetSet 図郭データ
	 * @param gridXy10m 10m方眼格子点データ
	 * @param folderSaveAsc0010 保存（形式Esri ASCII ラスターファイル）10m
	 * @param folderSaveAsc0020 保存（形式Esri ASCII ラスターファイル）20m
	 * @param folderSaveAsc0050 保存（形式Esri ASCII ラスターファイル）50m
	 * @param folderSaveAsc0100 保存（形式Esri ASCII ラスターファイル）100m
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 */
	public void process05(
			RectGridXY rectGridXy, SheetSet sheetSet, RectGridXY gridXy10m,
			File folderSaveAsc0010, File folderSaveAsc0020, File folderSaveAsc0050, File folderSaveAsc0100,
			CheckInfo checkInfo, CheckInfo checkInfo2)  {
		
		String sheetName = sheetSet.getSheetName();
		Chk.wrt("CSVGridToEsriAscii0Action::process04 sheetName = " + sheetName);
		
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();
		
		// グリッドの半分の大きさ
		double halfGrid = csvGridToEsriAscii0Dialog.getGridSize() / 2.0;
		
		// 標高値の小数点以下の桁数
		int decimalPlaceVertical = csvGridToEsriAscii0Dialog.getDecimalPlaceVertical();
		
		//##### 10m分
		// 読み込んだ格子点データから10m方眼の平均値を求める
		ArrayList<Point3d> point3dGrid10List = new ArrayList<Point3d>(120000);
		int pointCount = 0;
		
		// Rows run from the top of the sheet downward and columns from the left edge rightward.
		// The output order is therefore row-major from the north-west, which the writer receives
		// unchanged.
		for (int y = 0; true; y++) {
			
			// 方眼の中心（図郭の上端から下へ）
			double y2 = rect2dSheet.maxY - (PITCH_0010 / 2.0) - (PITCH_0010 * y);
			// A row is kept while its centre is not below minY. A 300 m tall sheet yields centres
			// at maxY-5 down to maxY-295, which is 30 rows.
			if (y2 < rect2dSheet.minY) {
				break;
			}
			
			for (int x = 0; true; x++) {
				
				// 方眼の中心（図郭の左端から右へ）
				double x2 = rect2dSheet.minX + (PITCH_0010 / 2.0) + (PITCH_0010 * x);
				if (x2 > rect2dSheet.maxX) {
					break;
				}
				
				double valueLower = rectGridXy.getAltitudeAverate(x2 - 5.0 + halfGrid, y2 - 5.0 + halfGrid, x2 + 5.0 - halfGrid, y2 + 5.0 - halfGrid);
				
				// 値が取れない場合は10m方眼データの値で補う
				if (valueLower <= -999.0 && gridXy10m != null) {
					
					Point3d pointLower = new Point3d();
					pointLower.x = x2;
					pointLower.y = y2;
					boolean isGetLower = gridXy10m.getAltitudeJust(pointLower);
					if (isGetLower) {
						valueLower = pointLower.z;
					}
				}
				
				// Cells without data are added too, so pointCount is rows times columns. It is
				// zero only when the sheet is less than 5 m wide or tall.
				point3dGrid10List.add(new Point3d(x2, y2, valueLower));
				pointCount++;
			}
		}
		
		Chk.wrt("CSVGridToEsriAscii0Action::process04 count = " + Fmt.insertComma(pointCount));
		
		// データが一つもない場合
		if (pointCount == 0) {
			landReport.report(Reportable.ATTENTION, ("図郭 " + sheetName + " には有効なポイントがありません"));
			return;
		}
		
		Point3d[] point3dGrid10Array = Point3dUtil.systemArraycopy(point3dGrid10List);

		// 保存
		if (folderSaveAsc0010 != null) {
			// The file is named mean10m_ followed by the sheet name, and it is written with corner
			// registration and one horizontal decimal.
			File saveFile = new File(folderSaveAsc0010, ("mean10m_" + sheetName + ".asc"));

			TXTEsriAsciiPointWriter efs = new TXTEsriAsciiPointWriter();
			// true: グリッドの「隅」, false: グリッドの「中心」
			boolean isGridCorner = true;
			efs.processSaveXy0(PITCH_0010, point3dGrid10Array, isGridCorner, DECIMAL_PLACE_HORIZONTAL_1, decimalPlaceVertical, saveFile, landReport);						
		}
		
		// 10m方眼
		RectGridXY gridXyMean10m = RectGridXYUtil.createRectGridXy(point3dGrid10Array, PITCH_0010, PITCH_0010);
		
		// 図郭の範囲を作図
		Rect3d rect3d = new Rect3d();
		// The box also spans z, so its centre height is the midpoint of the cell altitudes, which
		// includes any no-data values.
		rect3d.expand(point3dGrid10Array, false);
		
		// consecutiveConfirm numbers each sheet outline added to checkInfo2, which keeps them
		// distinct from the overall extent that processCreateRectGridXy draws in checkInfo.
		consecutiveConfirm++;
		String description = sheetName;
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		
		Point3d point3dCenter = new Point3d(
				(rect3d.minX + rect3d.maxX) / 2.0,
				(rect3d.minY + rect3d.maxY) / 2.0,
				(rect3d.minZ + rect3d.maxZ) / 2.0);
		
		checkInfo2.addInfo(consecutiveConfirm, description, polyline3d, 
				point3dCenter, polyline3d);
		
		// The outline is drawn before this check, so a sheet still appears in checkInfo2 even when
		// the coarser levels are skipped.
		if (gridXyMean10m == null) {
			return;
		}
		
		//##### 20m, 50m, 100m
		for (int index = 0; index < 3; index++) {
			
			double pitchSave = 0.0;
			File folderAscSave = null;
			String prefix = "";
			
			switch (index) {
			case 0: {
				pitchSave = PITCH_0020;
				folderAscSave = folderSaveAsc0020;
				prefix = "mean20m";
				break;
			}
				
			case 1: {
				pitchSave = PITCH_0050;
				folderAscSave = folderSaveAsc0050;
				prefix = "mean50m";
				break;
			}
				
			case 2: {
				pitchSave = PITCH_0100;
				folderAscSave = folderSaveAsc0100;
				prefix = "mean100m";
				break;
			}
				
			default: {
				ErrorLog.println("CSVGridToEsriAscii0Action::process04 unknonw");
				return;
			}
			}
			
			double halfGridSave = pitchSave / 2.0;
			
			ArrayList<Point3d> point3dDstList = new ArrayList<Point3d>(120000);
			pointCount = 0;
			
			// The cell layout follows the same top-down, left-to-right walk as the 10 m pass, but
			// with pitchSave.
			for (int y = 0; true; y++) {
				
				// 方眼の中心（図郭の上端から下へ）
				double y2 = rect2dSheet.maxY - halfGridSave - (pitchSave * y);
				if (y2 < rect2dSheet.minY) {
					break;
				}
				
				for (int x = 0; true; x++) {
					
					// 方眼の中心（図郭の左端から右へ）
					double x2 = rect2dSheet.minX + halfGridSave + (pitchSave * x);
					if (x2 > rect2dSheet.maxX) {
						break;
					}
					
					// 10m方眼の中心が範囲に入るように平均を求める
					double value10m =
							gridXyMean10m.getAltitudeAverate((x2 - halfGridSave + 5.0), (y2 - halfGridSave + 5.0), (x2 + halfGridSave - 5.0), (y2 + halfGridSave - 5.0));
					
					// There is no no-data check or ASC fallback at this level; whatever value the
					// average returns is stored.
					point3dDstList.add(new Point3d(x2, y2, value10m));
					pointCount++;
				}
			}
			
			Chk.wrt("CSVGridToEsriAscii0Action::process04 pitchSave = " + pitchSave 
				+ " count = " + Fmt.insertComma(pointCount));
			// A file is written only when the folder is set, so coarse cells are still computed
			// for a pitch whose folder is empty.
			if (pointCount > 0) {
	
				Point3d[] point3d20Array = Point3dUtil.systemArraycopy(point3dDstList);
				
				// 保存
				if (folderAscSave != null) {
					
					// The file name joins the prefix, an underscore and the sheet name, for
					// example mean50m_ followed by the sheet name and .asc.
					File saveFile = new File(folderAscSave, (prefix + "_" + sheetName + ".asc"));
					
					TXTEsriAsciiPointWriter efs = new TXTEsriAsciiPointWriter();
					// true: グリッドの「隅」, false: グリッドの「中心」
					boolean isGridCorner = true;
					efs.processSaveXy0(pitchSave, point3d20Array, isGridCorner, DECIMAL_PLACE_HORIZONTAL_1, decimalPlaceVertical, saveFile, landReport);						
				}
			}
		}
		
		return ;
	}
	
	/**
	 * 格子点データをCSVファイルから読み込む
	 * 
	 * @param fileOpenCsv 読み込みファイル
	 * @param checkInfo チェック結果をCADに作図するクラス
	 * @param checkInfo2 第2パラメータ
	 * @return 格子点データクラス
	 */
	public RectGridXY processCreateRectGridXy(
			File[] fileOpenCsv, CheckInfo checkInfo, CheckInfo checkInfo2) {
		
		Chk.wrt("CSVGridToEsriAscii0Action::processCreateRectGridXy fileOpenCsv.length = " + fileOpenCsv.length);
		
		//##### 点群ファイルの読み込み
		measureString1 = "リード ";

		// The column indexes say which fields of each row hold X, Y and Z.
		int columnIndexMathX = csvGridToEsriAscii0Dialog.getColumnIndexMathX();
		int columnIndexMathY = csvGridToEsriAscii0Dialog.getColumnIndexMathY();
		int columnIndexMathZ = csvGridToEsriAscii0Dialog.getColumnIndexMathZ();
		double gridSize = csvGridToEsriAscii0Dialog.getGridSize();
				
		// ヘッダがある場合は1行目を読み飛ばす
		int startRowIndex = csvGridToEsriAscii0Dialog.hasHeader() ? 1 : 0;
		// All files are read into one array, using gridSize; a null result ends the run quietly in
		// process04.
		Point3s[] point3sArray =
				TXTReadPointUtil.readPointFile0(fileOpenCsv, columnIndexMathX, columnIndexMathY, columnIndexMathZ,
						true, gridSize, startRowIndex, this, appMediator, landReport);	
		
		if (point3sArray == null) {
			return null;
		}
		
		// メモリ使用状況の更新
		appMediator.updateMemoryStatus();
		
		Chk.wrt("CSVGridToEsriAscii0Action::processCreateRectGridXy point3s.length = " + Fmt.insertComma(point3sArray.length));
		
		//##### 図郭の順序を取得
		// 範囲を取得
		Rect3d rect3d = new Rect3d();
		// The point extent selects the sheets, and those sheets then set the grid area below.
		rect3d.expand(point3sArray);
		
		// 図郭の順序を取得
		SheetSet[] sheetSetArray =
				SheetUtil.calcSheetRect(csvGridToEsriAscii0Dialog.getCoordSystemNumber(), MAP_LEVEL_5000,
						false, false,
						rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY,
						landReport);
		
		if (sheetSetArray == null) {
			ErrorLog.println("CSVGridToEsriAscii0Action::processCreateRectGridXy fail get sheet for rect3d " + rect3d);
			return null;
		}
		
		Chk.wrt("CSVGridToEsriAscii0Action::processCreateRectGridXy sheetSet.length = " + sheetSetArray.length);
		
		//##### 指定した地図情報レベルから、作成する格子点エリアを指定
		Rect2d rect2dDst = new Rect2d();
		// The union of every touched sheet becomes the grid area, so the per-sheet loops in
		// process05 stay inside the grid even where the points stop short of a sheet edge.
		for (int i = 0; i < sheetSetArray.length; i++) {
			rect2dDst.expand(sheetSetArray[i].getRect2dSheet());
		}
		
		//##### 格子点データに変更
		RectGridXY rectGridXy =
				RectGridXY.createRectGridXY(point3sArray, rect2dDst, gridSize);
		
		if (rectGridXy == null) {
			ErrorLog.println("CSVGridToEsriAscii0Action::processCreateRectGridXy fail");
			return null;
		}
		
		//##### 範囲のみ作図
		Rect2d rect2d = rectGridXy.getRect2d();
		Polyline3d polyline3d = rect2d.createPolyline3d();
		Point3d point3dCenter = rect2d.createPoint3d();
		// consecutiveChecked numbers the entries added to checkInfo; this one marks the whole grid
		// area.
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked,
				"地図情報レベル" + MAP_LEVEL_5000 + "の図郭全体を囲む範囲", polyline3d, point3dCenter, polyline3d);
		
		// メモリ使用状況の更新
		appMediator.updateMemoryStatus();
		
		return rectGridXy;
	}
	
}
