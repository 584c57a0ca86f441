/*
 * Converts every .bld structure crest-height grid file in a chosen folder into CSV point files,
 * one per part of each file. actionPerformed shows the cached dialog and checks both folders on
 * the calling thread, then spawn starts a thread that runs process0, which wraps process1 with
 * reporting, cursor and error handling. process1 calls process2 to walk the folder, process3 reads
 * each file through readBldFile and splits it into parts, and process4 rebuilds one part's height
 * grid and writes its points. The worker reads all settings from the dialog field, and the
 * inherited measure fields carry progress and cancellation.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 構造物天端高データ(.bld)をCSVに変換するアクション
 * <p>
 * 入力：対象フォルダ内の(ファイル名).bld <br/>
 * 出力：(ファイル名)_(拡張子)_(パート番号).csv <br/>
 * </p>
  */
public class DEMTsunamiBld2CsvAction extends MeasurableAction {
	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "構造物天端高データ(.bld)をCSVに変換";
	
	/**
	 * 天端高csv出力ダイアログ
	 */
	private DEMTsunamiBld2CsvDialog demTsunamiBld2CsvDialog;

	/**
	 * アプリケーション介在者
	 */
	private AppMediator appMediator;
	
	/**
	 * コンストラクタ
	 * @param appMediator アプリケーション介在者
	 */
	public DEMTsunamiBld2CsvAction(AppMediator appMediator){
		// The action label is the menu name plus an ellipsis, while the bare MENU_NAME serves as
		// the dialog title and as the prefix of report and status messages.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションイベント
	 * @param ae アクションイベント
	 */
	public void actionPerformed(ActionEvent ae){
		// Resets the inherited measurement state for a new run; process0 sets measureProcessDone
		// in its finally block when the worker ends.
		super.measureInitialize();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only on first use and then kept in the field, so
		// later runs just re-initialize it; the worker methods read their settings from that
		// field, not from this local.
		DEMTsunamiBld2CsvDialog bld2CsvDialog = demTsunamiBld2CsvDialog;

		// ダイアログ作成と表示
		if(bld2CsvDialog == null){
			bld2CsvDialog = new DEMTsunamiBld2CsvDialog(MENU_NAME, appMediator);
			bld2CsvDialog.initialize();
			bld2CsvDialog.pack();
			bld2CsvDialog.setLocationToCenter(landFrame);
			demTsunamiBld2CsvDialog = bld2CsvDialog;
		}else{
			bld2CsvDialog.initialize();
		}
		bld2CsvDialog.show();
		// Any result other than OK ends the action here, before any check or file work.
		if(!bld2CsvDialog.isOK()){
			return; // キャンセル
		}

		// 入力チェック
		String folderTarget = bld2CsvDialog.getFolderTarget();
		// Folder checks run here, before the worker starts, so each problem ends the action with a
		// warning dialog and nothing written.
		if(folderTarget == null || folderTarget.length() == 0){
			appMediator.showWarningDialog("対象フォルダが指定されていません");
			return;
		}
		File folderTargetFile = new File(folderTarget);
		if(!folderTargetFile.exists()){
			appMediator.showWarningDialog("対象フォルダ["+folderTarget+"]がありません");
			return;
		}
		if(!folderTargetFile.isDirectory()){
			appMediator.showWarningDialog("対象フォルダ["+folderTarget+"]はフォルダではありません");
			return;
		}
		// listFiles gives null when the path cannot be listed, so that case and an empty folder
		// end with the same warning.
		File[] fileTarget = folderTargetFile.listFiles();
		if(fileTarget == null || fileTarget.length == 0){
			appMediator.showWarningDialog("対象フォルダ["+folderTarget+"]にファイルがありません");
			return;
		}
		String folderOutput = bld2CsvDialog.getFolderOutput();
		if(folderOutput == null || folderOutput.length() == 0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File folderOutputFile = new File(folderOutput);
		if(!folderOutputFile.exists()){
			appMediator.showWarningDialog("出力フォルダ["+folderOutput+"]がありません");
			return;
		}
		if(!folderOutputFile.isDirectory()){
			appMediator.showWarningDialog("出力フォルダ["+folderOutput+"]はフォルダではありません");
			return;
		}

		// タブ変更
		appMediator.popReportPanel();

		// 実行スレッド
		spawn();
	}

	/**
	 * 実行スレッド
	 */
	private void spawn(){
		// The conversion runs on a new thread that is never joined, so actionPerformed returns at
		// once while process0 works.
		Runnable target = new Runnable(){
			public void run(){
				process0(); 
			}
		};
		Thread thread = new Thread(target);
		thread.start();
	}

	/**
	 * 変換処理（別スレッド）
	 */
	private void process0(){
		// パフォーマンス
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME+"開始…");

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved so the finally block can restore it however the run ends.
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			// The progress monitor is tied to this action; process3 and process4 update
			// measureString0 and the measure counts as they go.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			
			process1(monitorMulti);
			
		}catch(OutOfMemoryError t){
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}catch(Exception e){
			e.printStackTrace();
			landReport.report(Reportable.WARNING, "エラーが発生したため処理を中断しました " + e);
			appMediator.showWarningDialog("エラーが発生したため処理を中断しました");
		}finally{
			landFrame.setCursor(oldCursor);
			
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");

			appMediator.showReportLastRow();

			// Set in finally, so the run is marked done after success, cancel or failure alike.
			super.measureProcessDone = true;
		}
	}

	/**
	 * 変換処理と表示範囲の更新
	 * @param monitorMulti モニタ
	 */
	private void process1(MonitorMulti monitorMulti){
		LandReport landReport = appMediator.getLandReport();

		// Both collections are passed down through process2 to process4 and then handed to the
		// mediator; the coordinate list panel opens for whichever is non-empty, the checked one
		// first.
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		// 矩形
		Rect3d mapRect3d = new Rect3d();
		// The rectangle starts with both Z bounds at -999 and is added to the scene, with its
		// centre becoming the reference coordinate, only when the mediator has no total data box
		// yet.
		mapRect3d.minZ = -999.0d;
		mapRect3d.maxZ = -999.0d;

		// 処理
		process2(checkInfoChecked, checkInfoConfirm, mapRect3d);
		if(super.measureCanceled){
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}else{
			if(appMediator.getTotalDataBox() == null){
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if(trunkScene != null){
					trunkScene.addMapRectangle(mapRect3d, false);
					Point3d pCenter = trunkScene.getCenter();
					if(pCenter != null){
						appMediator.updateRefCoord(pCenter, 0, 0); // 基準座標更新ずみでない場合
					}
				}
			}

			// チェックINFO
			appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if(checkInfoChecked.size() > 0){
				appMediator.popCoordListPanelChecked();
			}else if(checkInfoConfirm.size() > 0){
				appMediator.popCoordListPanelConfirm();
			}
		}
		
		// This runs after a cancel too: if the scene has no centre yet, the total data box
		// supplies the view range before the reference coordinate is updated.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene != null){
			Point3d pCenter = trunkScene.getCenter();
			if(pCenter == null){
				Rect3d totalDataBox = appMediator.getTotalDataBox();
				if(totalDataBox != null){
					// 表示範囲指定がない場合、新たに登録したデータのみで表示範囲指定
					trunkScene.addMapRectangle(totalDataBox, false);
					pCenter = trunkScene.getCenter();
				}
			}
			if(pCenter != null){
				appMediator.updateRefCoord(pCenter, 0, 0); // 基準座標更新ずみでない場合
			}
		}
		
	}

	/**
	 * 対象フォルダ内のbldファイルを処理
	 * @param checkInfoChecked チェックOKINFO
	 * @param checkInfoConfirm チェック要確認INFO
	 * @param mapRect3d Rect3d メインscene矩形拡張
	 */
	private void process2(
		CheckInfo checkInfoChecked, 
		CheckInfo checkInfoConfirm,
		Rect3d mapRect3d
	){
		appMediator.getLandReport();
		
		// 対象フォルダ
		String folderTarget = this.demTsunamiBld2CsvDialog.getFolderTarget();
		File folderTargetFile = new File(folderTarget);
		// The folder is listed again on the worker thread, since its contents may have changed
		// after the check in actionPerformed; null or empty now only logs and returns.
		File[] fileTarget = folderTargetFile.listFiles();
		if(fileTarget == null || fileTarget.length == 0){
			ErrorLog.println("DEMTsunamiBld2CsvAction::process2 null fileTarget");
			return;
		}
		// 出力フォルダ
		String folderOutput = this.demTsunamiBld2CsvDialog.getFolderOutput();
		File folderOutputFile = new File(folderOutput);

		// ファイルループ
		for(int fileNo = 0; fileNo < fileTarget.length && !measureCanceled; fileNo++){
			if(!fileTarget[fileNo].isFile()){
				continue;
			}
			String name = fileTarget[fileNo].getName();
			String extension = StringUtil.getFileExtension(name);
			// Only regular files matching the bld extension are converted; the extension string
			// also goes into the output names.
			if(StringUtil.isSameExtension(name, "bld")){
				process3(fileTarget[fileNo], extension, folderOutputFile, 
					checkInfoChecked, checkInfoConfirm);
			}
		}// ファイルループ
	}

	/**
	 * bldファイル1つをパートごとにCSV出力
	 * @param bld bldファイル
	 * @param extBld bldファイル拡張子
	 * @param outputFolder 出力フォルダ
	 * @param chkInfoChecked チェックOKINFO
	 * @param chkInfoConfirm チェック要確認INFO
	 */
	private void process3(File bld, String extBld, File outputFolder,
		CheckInfo chkInfoChecked, CheckInfo chkInfoConfirm
	){
		appMediator.getLandReport();

		// bldファイル読込
		measureString0 = "リード " + bld.getName();
		// A null result means the file was empty, could not be read or gave no rows, and the file
		// is skipped with no CSV written.
		CSVData csvDataBld = readBldFile(bld);
		if(csvDataBld == null){
			return;
		}
		
		// bldページチェック
		int rows = csvDataBld.getRowCount();
		Chk.wrt("DEMTsunamiBld2CsvAction::process3"
			+ " rowCount=" + rows
			+ " " + bld.getAbsolutePath()
		);
		
		// 行ループ
		int rowNext = 0;
		// Parts are read one after another from row 0, each starting where the previous one ended;
		// at most 100 parts are written per file.
		int rowMax = 100;
		
		for(int rowLoop = 0; rowLoop < rowMax; rowLoop++){
			// CSV出力ファイル
			String outputName = StringUtil.getBodyName(bld.getName())
				+ "_" + extBld
				+ "_" + Fmt.fmtZero(rowLoop + 1, 2)
				+ ".csv";
			// The output name joins the body name, the extension and the part number rowLoop+1
			// formatted by Fmt.fmtZero with width 2 by underscores, ending in .csv.
			File outputFile = new File(outputFolder, outputName);
			measureString0 = "保存 " + outputFile.getAbsolutePath();

			// CSV出力メイン処理
			int pageAdd = process4(csvDataBld, rowLoop + 1, rowNext, 
				outputFile, chkInfoChecked, chkInfoConfirm);
			// process4 returns at least 2 for the two header rows, so rowNext always moves
			// forward; the loop ends once it reaches the row count.
			rowNext += pageAdd;
			if(rowNext >= rows){
				break;
			}
		}

	}

	/**
	 * 1パートをCSV出力
	 * @param csvDataBld bldデータ
	 * @param pageNo ページ番号
	 * @param rowBeginPg ページ開始行
	 * @param outputFile csv出力ファイル
	 * @param chkInfoChecked チェックOKINFO
	 * @param chkInfoConfirm チェック要確認INFO
	 * @return int このパートで読み込んだ行数
	 */
	private int process4(
		CSVData csvDataBld,
		int pageNo,
		int rowBeginPg,
		File outputFile,
		CheckInfo chkInfoChecked, CheckInfo chkInfoConfirm
	){
		LandReport landReport = appMediator.getLandReport();
		Chk.wrt("DEMTsunamiBld2CsvAction::process4 rowInit=" + rowBeginPg);

		// ダイアログ
		boolean checkNone = demTsunamiBld2CsvDialog.isTransformNone();
		boolean checkBL = demTsunamiBld2CsvDialog.isTransformBl();
		demTsunamiBld2CsvDialog.isTransformXy();
		int zone = demTsunamiBld2CsvDialog.getCoordNumber();

		// ファイル確認
		String pageTxt = "パート" + pageNo;

		// x,y ダブル値取得
		String stringDataCountX = csvDataBld.getString(rowBeginPg, 0);
		String stringDataCountY = csvDataBld.getString(rowBeginPg, 1);
		int dataCountX = StringUtil.parseInt(stringDataCountX);
		int dataCountY = StringUtil.parseInt(stringDataCountY);
		Chk.wrt("DEMTsunamiBld2CsvAction::process4"
			+ " sizeX=" + dataCountX + " sizeY=" + dataCountY
		);
		landReport.report(Reportable.REPORT, 
			pageTxt + " 東西方向の点数=" + dataCountX 
			+ " 南北方向の点数=" + dataCountY
		);

		// x*y（点数）
		int xy = dataCountX * dataCountY;
		int bLen = xy / 10;
		int rowsRead = 1; // x,y
		rowBeginPg++; // x,y
		Chk.wrt("DEMTsunamiBld2CsvAction::process4 sizeA=" + xy + " sizeB=" + bLen);

		// 基準の座標＆間隔
		String xSyoki = csvDataBld.getString(rowBeginPg, 0);
		String ySyoki = csvDataBld.getString(rowBeginPg, 1);
		double xSyoki0 = StringUtil.parseDouble(xSyoki);
		double ySyoki0 = StringUtil.parseDouble(ySyoki);
		String pitch = csvDataBld.getString(rowBeginPg, 2);
		double pitch0 = StringUtil.parseDouble(pitch);
		rowBeginPg++; // 座標＆間隔
		rowsRead++; // 座標＆間隔
		Chk.wrt("DEMTsunamiBld2CsvAction::process4"
			+ " pitch0=" + pitch0 + " stringPitch=" + pitch
		);
		landReport.report(Reportable.REPORT, 
			pageTxt + " 基準の座標 x=" + xSyoki0 + " Y=" + ySyoki0
		);
		landReport.report(Reportable.REPORT, 
			pageTxt + " 点の間隔=" + pitch0
		);

		// 10列飛びの仕掛け
		double z[][] = new double[dataCountX][];
		boolean cellf[][] = new boolean[dataCountX][];
		for (int i = 0; i < dataCountX; i++) {
			z[i] = new double[dataCountY];
			cellf[i] = new boolean[dataCountY];
		}

		// ループ、行切替
		int row = rowBeginPg;
		int row10 = 0;
		int x10 = 0;
		// Each data row holds ten x columns: a block of ten x values shares dataCountY rows, one
		// per y, and after every tenth x the row moves down by dataCountY. For 25 x 4 points, x
		// 0-9 use rows r..r+3, x 10-19 rows r+4..r+7 and x 20-24 columns 0-4 of rows r+8..r+11,
		// giving rowsRead 2+4+4+4 = 14.
		for (int x = 0; x < dataCountX; x++) {
			x10 = x % 10;
			for (int y = 0; y < dataCountY; y++){
				String stringZ = csvDataBld.getString(row + y, x10);
				z[x][y] = StringUtil.parseDouble(stringZ);
				cellf[x][y] = true;
			}
			row10++;
			// The last x adds its block whether full or not and leaves before the row10 branch, so
			// a count that is a multiple of ten is not added twice: 20 x 4 gives 2+4+4 = 10.
			if(x == dataCountX - 1){
				rowsRead += dataCountY;
				break;
			}else{
				if(row10 >= 10){
					row10 = 0;
					row += dataCountY;
					rowsRead += dataCountY;
				}
			}
		}/* end X */

		// 基準の座標
		int countOut = 0;
		int countVoid = 0;
		double leftTopX = xSyoki0; // 左端
		// Rows run north to south, y counting down from origin y plus pitch times dataCountY; with
		// origin y 1000, pitch 10 and 4 rows the written y values are 1040, 1030, 1020 and 1010.
		double rightTopY = ySyoki0 + pitch0 * dataCountY; // 上端

		// 出力
		try{
			// Opening the file is where the IOException caught below can arise, since
			// PrintStream.println does not throw on write errors.
			FileOutputStream outStream = new FileOutputStream(outputFile);
			PrintStream out = new PrintStream(outStream);

			// 北面（y）
			measureCountAll = dataCountY;
			for (int y = 0; y < dataCountY; y++) {
				measureCountCurrent = y;
				double yp0 = pitch0 * (double)y;

				// 東西面（x）
				for (int x = 0; x < dataCountX; x++) {

					// 欠損値確認
					if (!cellf[x][y]){
						Chk.wrt("DEMTsunamiBld2CsvAction process4 cellFlag is false"
							+ " xx=" + x + " yy=" + y
						);
						continue;
					}
					// Cells matching -9999 by Geom3d.isSameZ are voids, counted for the report and
					// not written.
					if (Geom3d.isSameZ(z[x][y], -9999)){
						countVoid++;
						continue;
					}

					// 座標
					double xp0 = pitch0 * (double)x;
					// Stored heights are divided by 100, so a stored 1234 is written as 12.34.
					double height = z[x][y] / 100d;
					double xTokyo = leftTopX + xp0;
					xTokyo += 500000d; // UTMの偽東距
					double yTokyo = rightTopY - yp0; // yは上→下

					// チェンジなき場合
					if(checkNone){
						// Without a transform each line is y, then x with the 500000 offset, then
						// height.
						out.println(yTokyo + "," + xTokyo + "," + height);
						countOut++;
						continue;
					}

					// UTM（東京測地系）→BL（東京測地系）
					boolean convUTM = BL2UTMTokyoDatum.utm2BlRadian(xTokyo, yTokyo, 53);
					if(!convUTM){
						Chk.wrt("DEMTsunamiBld2CsvAction process4 fail BL2UTMTokyoDatum.utm2BlRadian");
						continue;
					}
					double blradianB = BL2UTMTokyoDatum.radianB;
					double blradianL = BL2UTMTokyoDatum.radianL;
					double blDegreeB = Math.toDegrees(blradianB);
					double blDegreeL = Math.toDegrees(blradianL);

					// BL（東京測地系）→BL（JGD2000系）
					PointBLH bl = new PointBLH();
					// The Tokyo datum latitude and longitude in degrees are converted into bl; on
					// failure the point is skipped.
					boolean convBLJGD = TKY2JGD.Tokyo97toITRF94(blDegreeB, blDegreeL, bl);
					if(!convBLJGD){
						Chk.wrt("DEMTsunamiBld2CsvAction process4 fail Tokyo97toITRF94 BL");
						continue;
					}
					double JGDBlB = bl.getDegreeB(); 
					double JGDBlL = bl.getDegreeL();

					// BL（JGD2000系）→BL・XY（JGD2000系）
					if(checkBL){
						// BL output is latitude, longitude, height, with both angles formatted by
						// Fmt.fmt to 9 places.
						out.println(
							Fmt.fmt(JGDBlB, 9) + "," + Fmt.fmt(JGDBlL, 9) + "," + height);
						countOut++;
					}else{ 
						// calcXYDegree takes longitude before latitude and leaves its result in
						// static fields; lines are written as Y, X, height with 3 places.
						boolean convxy = BL2XY.calcXYDegree(JGDBlL, JGDBlB, zone);
						if(!convxy){
							Chk.wrt("DEMTsunamiBld2CsvAction process4 fail BL2XY.calcXYDegree BL");
							continue;
						}
						double resultX = BL2XY.coordinateX;
						double resultY = BL2XY.coordinateY;

						// 出力
						String stringResultX = Fmt.fmt(resultX, 3);
						out.println(Fmt.fmt(resultY, 3) + "," + stringResultX + "," + height);
						countOut++;
					}
				}
			}/* end Y */

			out.close();

			// The void count is reported only when non-zero, while the saved-point count is always
			// reported.
			if(countVoid > 0){
				landReport.report(Reportable.REPORT, 
					pageTxt + " 値が「-9999」なので変換しなかった点数=" + countVoid
				);
			}
			landReport.report(Reportable.REPORT, 
				pageTxt + " 保存 " + outputFile.getAbsolutePath() + " 点数=" + countOut
			);
			landReport.report(Reportable.SEPARATOR, "");
			appMediator.showReportLastRow();

		}catch(IOException e){
			// A failure to save is reported and the part's row count is still returned, so
			// process3 moves on to the next part.
			landReport.report(Reportable.WARNING, 
				pageTxt + " ファイル[" + outputFile.getAbsolutePath() + "]の保存でエラーが発生しました");
		}

		return rowsRead;

	}
	/**
	 * bldファイル読込
	 * @param inputFile 入力ファイル
	 * @return CSVData
	 */
	public CSVData readBldFile(File inputFile){
		LandReport landReport = appMediator.getLandReport();
		// Each input line becomes exactly one entry of dataList, null included, so CSVData row
		// numbers match line numbers in the file; the 100000 sizes are only initial capacities.
		ArrayList<String[]> dataList = new ArrayList<String[]>(100000);
		try{
			ArrayList<String> szStringList = new ArrayList<String>(100000);
			FileReader fileReader = new FileReader(inputFile);
			BufferedReader in = new BufferedReader(fileReader);
			// The whole file is read before any line is parsed, because classifying a line needs
			// the lengths of its neighbours.
			while(true){
				String szx = in.readLine();
				if(szx == null){
					break;
				}
				szStringList.add(szx);
			}
			in.close();

			// リストがないなら、これで終わり
			if(szStringList.isEmpty()){
				return null;
			}

			// 最低限のフォーマットチェック
			Object[] szStringArray = szStringList.toArray();
			for(int line = 0; line < szStringArray.length; line++){
				String csvLinePrev = "";
				// Appending an empty string turns the array's Object elements back into String.
				String csvLineCurr = szStringArray[line] + "";
				String csvLineNext = "";
				if(line - 1 >= 0){
					csvLinePrev = szStringArray[line - 1] + "";
				}
				if(line + 1 < szStringArray.length){
					csvLineNext = szStringArray[line + 1] + "";
				}

				int lengthPrev = csvLinePrev.length();
				int lengthCurr = csvLineCurr.length();
				int lengthNext = csvLineNext.length();

				// 20-50バイト形式の対応
				if(lengthCurr == 20 && lengthNext == 50){
					String[] bldData = new String[2];
					for(int ii = 0; ii < bldData.length; ii++){
						bldData[ii] = csvLineCurr.substring(ii * 10, (ii + 1) * 10);
					}
					dataList.add(bldData);
					continue;
				}
				if(lengthCurr == 50 && lengthPrev == 20){
					String[] bldData = new String[5];
					for(int ii = 0; ii < bldData.length; ii++){
						bldData[ii] = csvLineCurr.substring(ii * 10, (ii + 1) * 10);
					}
					dataList.add(bldData);
					continue;
				}

				// 8-8バイト形式の対応
				if(lengthCurr%8 == 0){
					String[] bldData = new String[lengthCurr/8];
					for(int ii = 0; ii < bldData.length; ii++){
						bldData[ii] = csvLineCurr.substring(ii * 8, ii * 8 + 8);
						bldData[ii] = StringUtil.removeFirstSpace(bldData[ii]);
					}
					dataList.add(bldData);
					continue;
				}

				// デバッグ
				Chk.wrt("DEMTsunamiBld2CsvAction::readBldFile unknown"
					+" lengthCurr=" + lengthCurr
				);
				// Lines of any other length fall back to splitting on spaces; if that yields
				// nothing, a null row is added to keep the line count.
				ArrayList<String> bldSpace = StringUtil.parseSpace(csvLineCurr);
				if(bldSpace == null || bldSpace.isEmpty()){
					// Do nothing
				}else{
					Object[] bldSpaceObject = bldSpace.toArray();
					String[] bldData = new String[bldSpaceObject.length];
					System.arraycopy(bldSpaceObject, 0, bldData, 0, bldSpaceObject.length);
					dataList.add(bldData);
					continue;
				}

				// 変換できずの場合
				String[] bldData = null;
				dataList.add(bldData);
			}
		}catch(FileNotFoundException e){
			// FileNotFoundException is caught before IOException because it is a subclass; either
			// failure returns null so the file is skipped.
			landReport.report(Reportable.WARNING, 
				"ファイル[" + inputFile.getAbsolutePath() + "]が見つかりません");
			return null;
		}catch(IOException e){
			landReport.report(Reportable.WARNING, 
				"ファイル[" + inputFile.getAbsolutePath() + "]のリードでエラーが発生しました");
			return null;
		}

		// ここまでで戻る
		if(dataList.isEmpty()){
			return null;
		}

		return new CSVData(inputFile, dataList);
	}

}
