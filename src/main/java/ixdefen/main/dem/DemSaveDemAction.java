/*
 * Builds a grid of elevations sampled from the first open TIN and writes it as an ESRI ASCII grid
 * text file positioned in UTM. actionPerformed checks that a TIN with points exists and shows the
 * settings dialog. On OK it starts a worker thread that runs process0, process1 and process2 in
 * turn: process0 handles the cursor and memory failure, process1 the start and end reports, and
 * process2 the grid math and file output. The counters and flags written by process2 and read by
 * the Measurable methods let the progress monitor follow the run and request cancellation between
 * rows.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** UTM座標のDEMファイル(格子点の標高値)の作成を行うスレッド起動用アクションクラス。
 * 開かれているTINから格子点の標高値を取得して保存する。
 * @see DemSaveDemDialog
 */
public class DemSaveDemAction extends AbstractAction
						 implements Measurable{

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;
	
	/** メニューに表示する保存名 */
	public static final String MENU_NAME = "UTMのDEMファイル作成";

	/** 小数点以下の桁数 */
	private static final int DIGIT_PLACE = 3;


	/** アプリケーション中枢の受付人 */
	private AppMediator appMediator;
		
	/** 設定ダイアログ */
	private DemSaveDemDialog demSaveDemDialog;

	/** 進捗状況モニタ用の総ポイント数 */
	private long rectCount;
	
	/** 進捗状況モニタ用の現在ポイント数 */
	private long currentCount;
	
	/** 処理をキャンセルされたか */
	private boolean isCanceled = false;
	
	/** 処理が完了したか */
	private boolean isProcessDone = false;

	/** コンストラクタ
	 * @param argAppMediator アプリケーション中枢の受付人 
	 */
	public DemSaveDemAction(AppMediator argAppMediator){
		// The menu label is MENU_NAME plus an ellipsis, while the report and status bar messages
		// use MENU_NAME alone.
		super(MENU_NAME+"...");
		this.appMediator = argAppMediator;	
	}
	
	/** アクションリスナーイベント処理*/
	public void actionPerformed(ActionEvent e){
		
		//開かれてデータのあるTINの取得(モデルが無ければ処理終了)
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		// A missing TIN and an empty TIN both end the action with the same message dialog, before
		// any dialog or thread is created.
		if (triPointTile == null) {
			OkHelpDialog.showDialog(
					 MENU_NAME
					,"開いて表示されているTINデータがありません"
					,"DemSaveDemDialog"
					,appMediator.getLandFrame()
			);
			return;
		}
		if (triPointTile.size() == 0) {
			OkHelpDialog.showDialog(
					MENU_NAME
					,"開いて表示されているTINデータがありません"
					,"DemSaveDemDialog"
					,appMediator.getLandFrame()
			);
			return;
		}
		
		//TINのデータ範囲の矩形座標を取得する
		final Rect3d rect3d = new Rect3d();
		// The TIN's bounding rectangle is computed once here and handed both to the dialog and to
		// the worker thread, so the grid covers the extent the TIN has at this moment.
		triPointTile.getRect3d(rect3d);
		
		//報告書面を前面
		appMediator.popReportPanel();


		//設定ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
  		// The dialog is created, packed and centred only on first use; later runs reuse it and
  		// just refill it with the current rectangle.
  		if (demSaveDemDialog == null) {
  			demSaveDemDialog = new DemSaveDemDialog(MENU_NAME, appMediator);
  			demSaveDemDialog.initialize(rect3d);
			demSaveDemDialog.pack();
			demSaveDemDialog.setLocationToCenter(landFrame);
  		}
  		else{
  			demSaveDemDialog.initialize(rect3d);
  		}
		demSaveDemDialog.setVisible(true);
		
		//ダイアログで「OK」が押されなかった場合は終了
		if (demSaveDemDialog.isOK() == false) return;

		// メッセージクリア
		appMediator.messageToStatusbar(null);
		
		//スレッド開始
		Runnable run = new Runnable() {
			public void run() {
				process0(rect3d);
			}
		};
		// The export runs on its own thread so the Swing event thread stays free while the rows
		// are sampled and written.
		new Thread(run).start();

	}

	/** 処理0 
	 * @param argRect3d	データ範囲の矩形座標
	 */
	private void process0(final Rect3d argRect3d) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor defaultCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		//初期化
		isProcessDone = false;
		// Flags and counters are reset before each run because the action object is reused;
		// without this, a previous run's done or cancel state would make getProgress report 100 at
		// once or stop the new run after its first row.
		isCanceled = false;
		rectCount = 0L;
		currentCount = 0L;

		try {
			process1(argRect3d);

		} catch (OutOfMemoryError e) {
			// Memory failure is caught here so that the finally block still restores the cursor
			// and sets isProcessDone, which lets the monitor see the end.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(
					Reportable.WARNING
					,"メモリ不足のためUTMのDEMファイル作成が実行できませんでした"
			);
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(
					"メモリ不足で処理を中断しました");

		} finally {
			landFrame.setCursor(defaultCursor);
			isProcessDone = true;
		}

	}
	
	/** 処理1 
	 * @param argRect3d	データ範囲の矩形座標
	 */
	private void process1(final Rect3d argRect3d) {
		Performance perform = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");
		
		//処理2 メイン処理
		process2(argRect3d);
		
		// perform was created before process2 ran, so its report covers the whole sampling and
		// writing time; process2's boolean result is ignored, so these end reports and the redraw
		// follow cancellation or failure as well.
		perform.report(report);
		report.report(
				Reportable.REPORT
				,MENU_NAME+"終了"
		);
		report.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME+"終了");
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	/** 処理2 
	 * @param argRect3d	データ範囲の矩形座標
	 * @return	実行のステータス(エラー無し=<code>true</code>,エラー=<code>false</code>)
	 */
	private boolean process2(final Rect3d argRect3d) {
		LandReport report = appMediator.getLandReport();
		TriPointTile triPointTile = appMediator.getTriPointTile(0);

		// The pitch is truncated to whole metres after adding a small epsilon, so a value stored
		// just below an integer is not lost: 9.999995 + 0.00001 = 10.000005 gives 10, while 10.7
		// gives 10.
		int pitch = (int)(demSaveDemDialog.getPitch() + 0.00001);
		double pitchHalf = pitch / 2.0;
		
		//矩形座標 (測量座標だが同じことなのでy軸をx軸とみなす)
		double minX = argRect3d.minX;
		double minY = argRect3d.minY;
		double maxX = argRect3d.maxX;
		double maxY = argRect3d.maxY;

		double utmLeftUnderX  = demSaveDemDialog.getUTMLeftUnderX();
		double utmLeftUnderY  = demSaveDemDialog.getUTMLeftUnderY();
		double utmRightUnderX = demSaveDemDialog.getUTMRightUnderX();
		double utmRightUnderY = demSaveDemDialog.getUTMRightUnderY();
		double utmLeftOverX   = demSaveDemDialog.getUTMLeftOverX();
		double utmLeftOverY   = demSaveDemDialog.getUTMLeftOverY();
		
		//点座標開始  (測量座標だが同じことなのでy軸をx軸とみなす)
		double startX = argRect3d.minX + pitch / 2.0; 
		// Sample points sit at cell centres, half a pitch inside the rectangle's minimum corner.
		double startY = argRect3d.minY + pitch / 2.0; 

		int pointXCount = 0;		//x軸(測量座標)方向の点数
		int loop = 0;
		// Counts the centres that stay within the rectangle: with minX 0, maxX 25 and pitch 10 the
		// centres are 5, 15 and 25, so pointXCount is 3, and 35 exceeds maxX and ends the loop.
		while(true){
			//求める点
			double x = startX + pitch * loop;
			if (x > maxX) break;
			pointXCount++;
			loop++;
		}
		
		int pointYCount = 0;		//y軸(測量座標)方向の点数
		loop = 0;
		while(true){
			//求める点
			double y = startY + pitch * loop;
			if (y > maxY) break;
			pointYCount++;
			loop++;
		}

		int pointCount = pointXCount * pointYCount;	//点数

		//進捗状況モニタ用の総ポイント数
		this.rectCount = pointXCount * pointYCount;

		report.report(Reportable.REPORT, "ピッチ=" + pitch + "m");		
		// The report labels swap X and Y relative to the variables, following the surveying
		// convention noted above in which the survey X axis is the code's y.
		report.report(Reportable.REPORT, "矩形 Xの範囲(測量座標) " + minY + " , " + maxY );		
		report.report(Reportable.REPORT, "矩形 Yの範囲(測量座標) " + minX + " , " + maxX );		
		report.report(Reportable.REPORT, "点 Xの範囲(測量座標) " + startY + " , " +  
				(startY + pitch * (pointYCount - 1)));		
		report.report(Reportable.REPORT, "点 Yの範囲(測量座標) " + startX + " , " + 
				(startX + pitch * (pointXCount - 1)) );		
		report.report(Reportable.REPORT, "X軸(測量座標)方向の点数=" + pointYCount );
		report.report(Reportable.REPORT, "Y軸(測量座標)方向の点数=" + pointXCount );
		report.report(Reportable.REPORT, "点数=" + pointCount);		

		Chk.wrt("DemSaveDemAction::process2 utmLeftUnderX=" + utmLeftUnderX);
		Chk.wrt("DemSaveDemAction::process2 utmLeftUnderY=" + utmLeftUnderY);
		Chk.wrt("DemSaveDemAction::process2 utmRightUnderX=" + utmRightUnderX);
		Chk.wrt("DemSaveDemAction::process2 utmRightUnderY=" + utmRightUnderY);
		Chk.wrt("DemSaveDemAction::process2 utmLeftOverX=" + utmLeftOverX);
		Chk.wrt("DemSaveDemAction::process2 utmLeftOverY=" + utmLeftOverY);

		//アフィン変換オブジェクト取得
		AffineTransform at = Geom2d.getAffineTransform(
				 utmLeftUnderX, utmLeftUnderY
				,utmRightUnderX, utmRightUnderY
				,utmLeftOverX, utmLeftOverY
				, minX, minY
				, maxX, minY
				, minX, maxY
		);

		//測量座標の左下点をUTM座標に逆変換する
		Point2D.Double pointBefore = new Point2D.Double();
		Point2D.Double pointAfter = new Point2D.Double();
		double utmLeftUnderXcl = 0.0; 
		double utmLeftUnderYcl = 0.0;

		pointBefore.x = minX;
		pointBefore.y = minY;
		// The transform is applied below in the UTM-to-rectangle direction, so its inverse turns
		// the rectangle's lower-left corner into the UTM origin used for xllcorner and for every
		// sample point.
		try {
			at.inverseTransform(pointBefore, pointAfter);
			utmLeftUnderXcl = pointAfter.x;
			utmLeftUnderYcl = pointAfter.y;
		
		} catch (NoninvertibleTransformException e) {
			// inverseTransform throws this when the transform has a zero determinant; the method
			// then returns before the monitor starts or the file is opened.
			ErrorLog.println("DemSaveDemAction::process2 NoninvertibleTransformException");
			appMediator.showWarningDialog(MENU_NAME, "測量座標とUTMの変換に問題があります。座標を再確認してください");
			return false;
		}
		
		Point3d point3d = new Point3d();

		//進捗状況モニタ
		new Monitor(this, "TINから標高値取得").spawn(appMediator.getLandFrame());
		
		//保存ファイルオープン
		String fileName = demSaveDemDialog.getFileName();
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			PrintStream pstream = new PrintStream(bos);	

			//ヘッダ出力
			pstream.println("ncols         "+ pointXCount); 
			pstream.println("nrows         "+ pointYCount); 
			pstream.println("xllcorner     "+ Fmt.fmt(utmLeftUnderXcl, DIGIT_PLACE)); 
			pstream.println("yllcorner     "+ Fmt.fmt(utmLeftUnderYcl, DIGIT_PLACE)); 
			pstream.println("cellsize      "+ pitch); 
			pstream.println("NODATA_value  "+ "-9999"); 
			
			//標高値格納行列
			long onTin = 0L;
			long offTin = 0L;
			// Rows are written from the highest y index down, so the first data line is the
			// northern edge as the grid format expects; each centre is the UTM origin plus index
			// times pitch plus half a pitch.
			for (int y = pointYCount - 1; y >= 0; y--) {
				pointBefore.y = utmLeftUnderYcl + (double)y * pitch + pitchHalf; 
				for (int x = 0; x < pointXCount; x++) {
					currentCount++;
					pointBefore.x = utmLeftUnderXcl + (double)x * pitch + pitchHalf;
		    		
					//UTM座標を測量座標に変換
		    		at.transform(pointBefore, pointAfter);			
		    		point3d.x = pointAfter.x;
		    		point3d.y = pointAfter.y;
		    		
		    		// When this returns true, point3d.z is written as the elevation; otherwise the
		    		// NODATA value is written and the point is counted in offTin.
		    		if (triPointTile.getElevationOnTin(point3d)) {
						// ファイル出力(標高値が定義されている点)
						pstream.print(Fmt.fmt(point3d.z, DIGIT_PLACE) + " ");
		    			onTin++;
					}
					else {
						// ファイル出力(標高値が未定義の点)
						pstream.print("-9999" + " ");
		    			offTin++;
					}
				}
				// Cancellation is checked only after a whole row, so a cancelled file still ends
				// on a complete line; the stream is closed, but the partial file stays on disk.
				pstream.println();
				
				//キャンセルチェック
				if (isCanceled) {
					report.report(Reportable.REPORT, "キャンセルされました");
					pstream.close();
					return false;
				}
			}
				
			//保存したファイルをメインウインドウへ記憶させる
			// close flushes the stream, and a failed write or flush leaves checkError true.
			pstream.close();
			if (pstream.checkError()) {
				report.report(Reportable.WARNING
						,"ファイル["+fileName+"]の書き込みに失敗しました");
				return false;
			}
			File file = new File(fileName);
			appMediator.setDirectory(file, 289, null);
			report.report(Reportable.GOODNEWS
					,"ファイル["+fileName+"]を保存しました");

			// A file with no sampled elevation has already been kept and reported as saved; the
			// warning only changes the return value.
			if (onTin == 0) {
				appMediator.showWarningDialog(MENU_NAME, "標高値が１点も取得できませんでした");
				return false;
			}
			report.report(Reportable.REPORT
					,""+onTin+"個の点の標高値を取得しました");

			if (offTin == 0) {
				appMediator.showWarningDialog(MENU_NAME, "未定義の標高値は１点もありませんでした");
				return false;
			}
			report.report(Reportable.REPORT
					,""+offTin+"個の点の標高値をが未定義でした");

				return true;
		} catch (FileNotFoundException e) {
			report.report(Reportable.WARNING
					,"ファイル["+fileName+"]を開くことができません");
			return false;

		} finally {
			// isProcessDone is set here as well as in process0, so getProgress reaches 100 as soon
			// as the file work ends.
			this.isProcessDone = true;
		}
	}
	
	
	

	// Measurableインターフェイスメソッドの実装
	/** 進捗状況 */
	public int getProgress() {
		//処理完了
		if (isProcessDone) return 100;

		//総ポイント数未定義
		if (rectCount == 0L) return 0;
		
		//進捗値算出
		long value = currentCount * 100L / rectCount;
		// Progress is capped at 99 until isProcessDone is set, because counting the last point
		// does not mean the file has been closed; for example, 150 of 200 points gives 75.
		if (value >= 100L) value =  99L;
		return (int)value;
	}
	
	/** 現在の活動状態を示す文字列を返す */
	public String getActivity() {
		// Once every point has been counted (value 100), the text switches to the saving message,
		// which covers the close and the reporting still in progress.
		if (rectCount == 0L) return "0%";
		long value = currentCount * 100L / rectCount;
		if (value >= 100L) return "標高値取得終了　ファイル保存中...";
		return  value + "%";
	}
	
	/** 処理をキャンセルする */
	public void stopTask() {
		//キャンセルされた
		isCanceled = true;
	}
	
}
