/*
 * Assigns a numeric class code to each triangle in a folder of TIN text files and writes the coded
 * triangles to a save folder. actionPerformed shows the dialog and checks that the input folder,
 * the optional road and dam DXF folders and the save folder exist as directories, then spawn runs
 * process0 on a new thread. process0 wraps process1 with a wait cursor, a monitor dialog,
 * memory-error handling and an end report. process1 merges each DXF folder into one TriPointTile
 * and calls process2 for every .txt file, which tests each triangle's centroid against the road
 * tile first, then the dam tile. Progress and cancellation go through the measure fields inherited
 * from MeasurableAction.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.TINDxfReader;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//******************************************************
// コード付きTINクラス
//******************************************************
public class TINClassCodeAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME =	"コード付きTIN作成";
	
	/**
	 * Digits after the decimal point for every coordinate that process2 writes.
	 */
	private static final int DECIMAL_PLACE = 3; // 小数点以下桁数


	// 参照クラス
	private AppMediator appMediator; // メディエイターパターン
	/**
	 * Created on the first action and reused afterwards; process1 reads its paths again from the
	 * worker thread, so they must still hold the values accepted with OK.
	 */
	private TINClassCodeDialog tinClassCodeDialog = null;

	//******************************************************
	// コンストラクタ
	//******************************************************
	public TINClassCodeAction(AppMediator appMediator){
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	//******************************************************
	// ActionListener インターフェースのメソッド
	//******************************************************
	public void actionPerformed(ActionEvent e){
		super.measureInitialize(); // 測定機能の初期化

		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centres the dialog; later calls only reinitialize it,
		// so it keeps its position.
		if(tinClassCodeDialog == null){
			tinClassCodeDialog = new TINClassCodeDialog(MENU_NAME, appMediator);
			// ダイアログに表示するデータの設定
			tinClassCodeDialog.initialize();
			// ダイアログに表示する文字列やコンポーネントの初期化
			tinClassCodeDialog.pack();

			// ダイアログを画面中央に表示
			tinClassCodeDialog.setLocationToCenter(landFrame);
		}
		else{
			// ダイアログに表示するデータの設定
			tinClassCodeDialog.initialize();
		}

		// ダイアログを表示
		tinClassCodeDialog.setVisible(true);
		// Any answer other than OK ends the action before any folder is checked or any thread is
		// started.
		if(!tinClassCodeDialog.isOK()){
			return;
		}
		
		// 入力された値のチェック
		final String openTxt = tinClassCodeDialog.getOpenTxt();
		File file = new File(openTxt);
		if(!file.exists()){
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return;
		}
		if(!file.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return;
		}
		// listFiles returns null when the path cannot be listed as a directory, so null and an
		// empty folder both end with the same warning.
		File[] files = file.listFiles();
		if(files == null || files.length == 0){
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");	
			return;
		}
		final String openDxfRoad = tinClassCodeDialog.getOpenDxfRoad();
		// The road and dam folders are optional; a null or empty path skips the check, and
		// readTinDxf later returns null for it, so no triangle gets that folder's code.
		if(openDxfRoad != null && openDxfRoad.length() > 0){
			file = new File(openDxfRoad);
			if(!file.exists()){
				appMediator.showWarningDialog("フォルダ[" + openDxfRoad + "]がありません");
				return;
			}
			if(!file.isDirectory()){
				appMediator.showWarningDialog("フォルダ[" + openDxfRoad + "]はフォルダではありません");
				return;
			}
		}

		final String openDxfDam = tinClassCodeDialog.getOpenDxfDam();
		if(openDxfDam != null && openDxfDam.length() > 0){
			file = new File(openDxfDam);
			if(!file.exists()){
				appMediator.showWarningDialog("フォルダ[" + openDxfDam + "]がありません");
				return;
			}
			if(!file.isDirectory()){
				appMediator.showWarningDialog("フォルダ[" + openDxfDam + "]はフォルダではありません");
				return;
			}
			
		}

		// The save folder must already exist, because nothing here creates it.
		final String saveTxt = tinClassCodeDialog.getSaveTxt();
		file = new File(saveTxt);
		if(!file.exists()){
			appMediator.showWarningDialog("フォルダ[" + saveTxt + "]がありません");
			return;
		}
		if(!file.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + saveTxt + "]はフォルダではありません");
			return;
		}

		// 処理スタート
		this.spawn();
		
		return;
	}
	
	//******************************************************
	// コード付きTINクラス作成の実行メソッドの起動
	//******************************************************
    private void spawn(){
		// The work runs on its own thread so that actionPerformed returns to the event thread at
		// once.
		Runnable runnable = new Runnable(){
			public void run(){
				process0();
			}
		};
		new Thread(runnable).start();
	}
	
	//******************************************************
    // コード付きTINクラス作成の実行
	//******************************************************
	private void process0(){
		// 処理時間計測クラス
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		
		// Memory information is recorded before the work so it can be compared with the report
		// written in finally.
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false)); // カレントスレッド

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("コード付きTIN作成開始...");
		
		// 砂時計
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor old = landFrame.getCursor();
		// The old cursor is saved so finally can restore it on every exit path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // 砂時計

		try{
			// モニターダイアログの表示
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
		
			// 本来の処理
			this.process1();
		}catch(OutOfMemoryError outOfMemoryError){
			// The memory error is caught so the user gets a warning instead of a dead thread;
			// finally still restores the cursor and writes the end report.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null); // カレントスレッドのメモリ情報
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}catch(Exception e){
			// Other exceptions are only printed, and the end report in finally still runs.
			e.printStackTrace();
			return;
		}finally{
			//----------------
			// 終了
			//----------------
			landFrame.setCursor(old); // 砂時計終了

			// 処理時間の報告
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true)); // 終了スレッド
				
			landStatusBar.message(MENU_NAME + "終了");
			
			appMediator.showReportLastRow();

			// Set last, after every report, on every exit path including the error returns.
			measureProcessDone = true;
		}
	}
	

	//******************************************************
	// メインの処理メソッド
	//******************************************************
	private void process1(){
		LandReport landReport = appMediator.getLandReport();

		// Each tile is read once and shared by every text file; it is null when its folder is
		// unset or gives no triangles.
		TriPointTile roadTriPointTile = this.readTinDxf(tinClassCodeDialog.getOpenDxfRoad());

		TriPointTile damTriPointTile = this.readTinDxf(tinClassCodeDialog.getOpenDxfDam());
		
		File openTxtPath = new File(tinClassCodeDialog.getOpenTxt());

		File saveTxtPath = new File(tinClassCodeDialog.getSaveTxt());

		// measureCountAll counts every entry in the folder, so progress also advances for files
		// that are not .txt.
		File[] files = openTxtPath.listFiles();

		measureCountAll = files.length;
		for(int i = 0; i < files.length; i++){
			measureCountCurrent = i;

			if(StringUtil.isSameExtension(files[i].getName(), "txt")){
				measureString0 = files[i].getName();

				this.process2(files[i], roadTriPointTile, damTriPointTile, saveTxtPath);
			}
			
			// Cancellation is checked only between files, so the file being written is finished
			// first.
			if(measureCanceled){
				break;
			}
		}
		if(measureCanceled){
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	//******************************************************
	// 三角ポリゴンごとにコードを付けてTxtファイルへ保存
	//******************************************************
	private void process2(File file, TriPointTile roadTriPointTile, TriPointTile damTriPointTile, File saveTxtPath){
		LandReport landReport = appMediator.getLandReport();

		// A null result skips the file, and no output file is created for it.
		TriPoint[] triPoint = this.readTinTxt(file);
		if(triPoint == null){
			return;
		}
		
		// One Point3d is reused for every centroid instead of allocating one per triangle.
		Point3d centroid = new Point3d(); // 個別の処理用点
		
		// The output keeps the input file name inside the save folder; FileOutputStream replaces
		// any existing file of that name.
		File txt = new File(saveTxtPath, file.getName());
		try{
			FileOutputStream fos = new FileOutputStream(txt); // ファイルストリーム
			BufferedOutputStream bos = new BufferedOutputStream(fos); // バッファーストリーム
			PrintStream printStream = new PrintStream(bos);  // プリントストリーム

			for(int j = 0; j < triPoint.length; j++){
				triPoint[j].getCenter(centroid); // 重心点の取得
				
				int classCode = 0;
				// Road is tested before dam, so a centroid inside both tiles gets 2101, one inside
				// only the dam tile gets 6114, and one outside both, or with both tiles null, gets
				// 7521.
				if((roadTriPointTile != null) && (roadTriPointTile.isInTriangle(centroid.x, centroid.y))){
					classCode = 2101;
				}
				else if((damTriPointTile != null) && (damTriPointTile.isInTriangle(centroid.x, centroid.y))){
					classCode = 6114;
				}
				else{
					classCode = 7521;
				}

				// Each line holds the code, then x y z of apex0, apex1 and apex2, separated by
				// single spaces, each coordinate to three decimals.
				printStream.println(
					classCode + " " +
					Fmt.fmt(triPoint[j].apex0.x, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex0.y, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex0.z, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex1.x, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex1.y, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex1.z, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex2.x, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex2.y, DECIMAL_PLACE) + " " +
					Fmt.fmt(triPoint[j].apex2.z, DECIMAL_PLACE));
			}

			// Closing flushes the buffered output and closes the file stream underneath.
			printStream.close();

			landReport.report(Reportable.GOODNEWS, txt.getAbsolutePath() + "を保存しました");
		}catch(FileNotFoundException e){
			// Only a failure to open the file is caught; PrintStream reports later write errors
			// through checkError rather than by throwing.
			Chk.wrt("TINClassCodeAction::process2 FileNotFoundException [" + txt.getAbsolutePath() + "]");
			landReport.report(Reportable.WARNING, txt.getAbsolutePath() + "を保存のため開くことができません");

			return;
		}
		return;
	}

	//******************************************************
	// 三角ポリゴンをTxtファイルから読み込む
	//******************************************************
	final TriPoint[] readTinTxt(File file){
		LandReport landReport = appMediator.getLandReport();
		
		if(!file.exists()){
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			return null;
		}

		TINTxtReader tinTxtReader = new TINTxtReader();
		
		// A false result returns null without an extra warning here.
		if(!tinTxtReader.readTxtFile(file.getAbsolutePath(), true, landReport)){
			return null;
		}

		// A file with no triangles is treated like a read failure, so process2 writes no empty
		// output.
		if(tinTxtReader.getCount() <= 0){
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "には三角ポリゴンがありません");
			return null;
		}
		
		TriPoint[] triPoint = tinTxtReader.getTriPointArray();

		// The array is returned even when null, and process2 then skips the file.
		if(triPoint != null){
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + "をリードしました");
		}
		
		return triPoint;
	}

	//******************************************************
	// 三角ポリゴンをDxfファイルから読み込む
	//******************************************************
	private TriPointTile readTinDxf(String folderPath){
		LandReport landReport = appMediator.getLandReport();
		
		// An empty path means the optional folder was not given.
		if(folderPath == null || folderPath.length() == 0){
			return null;
		}
		File folder = new File(folderPath);
		File[] files = folder.listFiles();

		if(files == null || files.length == 0){
			return null;
		}
		
		ArrayList triPointTileArray = new ArrayList(files.length);
		
		for(int i = 0; i < files.length; i++){
			// Only files with the dxf extension are read; other entries are passed over without a
			// report.
			if(StringUtil.isSameExtension(files[i].getName(), "dxf")){
				TriPointTile triPointTile = this.readTinDxf(files[i]);

				if(triPointTile != null){
					triPointTileArray.add(triPointTile);
				}
			}
		}

		if(triPointTileArray.isEmpty()){
			landReport.report(Reportable.REPORT, folder.getAbsolutePath() + "から三角ポリゴンデータが取得できません");
			return null;
		}

		// The tiles from all files are merged into one, so process2 makes a single lookup per
		// folder for each triangle.
		return TriPointTile.createMerged(triPointTileArray);
	}

	//******************************************************
	// 三角ポリゴンをDxfファイルから読み込む
	//******************************************************
	private TriPointTile readTinDxf(File file){
		LandReport landReport = appMediator.getLandReport();
		
		TINDxfReader tinDxfReader = new TINDxfReader();
		
		// An unreadable file is reported and skipped, and the other files in the folder are still
		// read.
		if(!tinDxfReader.readDxfFile(file.getAbsolutePath(), true, landReport)){
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + "がリードできません");
			return null;
		}

		if(tinDxfReader.getCount() <= 0){
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + "には3DFACEがありません");
			return null;
		}
		
		TriPointTile triPointTile = tinDxfReader.createTriPointTile();

		if(triPointTile != null){
			landReport.report(Reportable.REPORT, file.getAbsolutePath() + "をリードしました");
		}

		return triPointTile;
	}
}
