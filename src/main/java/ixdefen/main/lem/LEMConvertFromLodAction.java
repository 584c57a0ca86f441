/*
 * Converts a LOD surface into LEM grid files, one for each 1:2500 sheet that overlaps the extent
 * of the LOD's points. The menu action shows a reused dialog, checks the input file and output
 * folder, then starts a worker thread so the event thread is not blocked. On that thread the LOD
 * is read once, the sheet list is computed, and each sheet is sampled at grid-cell centres and
 * saved. Grid size, coordinate number and dates are read from the dialog during the run. The
 * inherited measure fields carry progress text, and measureCanceled is checked after each row and
 * each sheet.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
*  LOD をＬＥＭへ変換
*/
public class LEMConvertFromLodAction
	extends MeasurableAction
{
	private static final String MENU_NAME = "LODをLEMへ変換";
	private AppMediator appMediator;
	/**
	 * Map level passed to SheetUtil.calcSheetRect to choose how the LOD extent is divided into
	 * sheets.
	 */
	private static final int MAP_LEVEL_2500 = 2500;

	/**
	 * Created on first use and kept; later runs only call initialize again, so position and size
	 * stay from the first pack.
	 */
	private LEMConvertFromLodDialog lemConvertFromLodDialog;

	public LEMConvertFromLodAction( AppMediator appMediator )
	{
		super( MENU_NAME + "..." );
		this.appMediator = appMediator;
	}

	public void actionPerformed( ActionEvent e ){

		super.measureInitialize();
		LandFrame lf = appMediator.getLandFrame();

		if( lemConvertFromLodDialog == null ){
			lemConvertFromLodDialog = new LEMConvertFromLodDialog( MENU_NAME, appMediator );
			lemConvertFromLodDialog.initialize();
			lemConvertFromLodDialog.pack();
			lemConvertFromLodDialog.setLocationToCenter( lf );
		}
		else {
			lemConvertFromLodDialog.initialize();
		}

		// ダイアログ呼び出し
		lemConvertFromLodDialog.show();
		if( !lemConvertFromLodDialog.isOK() ) return;	// ダイアログでキャンセルされた場合、中断

		appMediator.popReportPanel();
		appMediator.messageToStatusbar( null );

		// ＬＯＤ入力
		String fileOpenLod = lemConvertFromLodDialog.getFolderOpenLod();
		if( fileOpenLod == null || fileOpenLod.length() == 0 ) {
			appMediator.showWarningDialog( "入力ファイルが指定されていません" );
			return;
		}
		File fileIn = new File( fileOpenLod );
		if( !fileIn.exists() ) {
			appMediator.showWarningDialog( "ファイル[" + fileOpenLod + "]がありません" );
			return;
		}

		// ＬＥＭ出力フォルダ
		String folderSaveLem = lemConvertFromLodDialog.getFolderSaveLem();
		if( folderSaveLem == null || folderSaveLem.length() == 0 ) {
			appMediator.showWarningDialog( "出力フォルダが指定されていません" );
			return;
		}
		File folderOut = new File( folderSaveLem );
		if( !folderOut.exists() ) {
			appMediator.showWarningDialog( "フォルダ[" + folderSaveLem + "]がありません" );
			return;
		}
		if( !folderOut.isDirectory() ){
			appMediator.showWarningDialog( "フォルダ[" + folderSaveLem + "]はフォルダではありません" );
			return;
		}

		// actionPerformed returns right after starting the thread; all reporting after this point
		// happens off the event thread.
		spawn( fileIn, folderOut );

	}//actionPerformed

	/**
	*  スレッド起動
	*  @param fileOpenLod ＬＯＤファイル
	*  @param folderSaveLem 出力ＬＥＭフォルダ
	*/
	private void spawn( final File fileOpenLod, final File folderSaveLem ){
		Runnable r = new Runnable(){
			public void run(){
				process0( fileOpenLod, folderSaveLem );
			}
		};
		Thread t = new Thread( r );
		t.start();

	}

	private void process0( File fileOpenLod, File folderSaveLem ){

		Performance per = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report( Reportable.REPORT, "LODをLEMへ変換開始..." );
		appMediator.getLandStatusBar().message( "LODをLEMへ変換開始..." );
		LandFrame landFrame =  appMediator.getLandFrame();
		Cursor prevCursor = landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it on every path.
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );	//処理中カーソル
		try {

			MonitorMulti mon = new MonitorMulti( this, "LODをLEMへ変換" );
			mon.spawn( appMediator.getLandFrame() );

			process1( fileOpenLod, folderSaveLem );

		}catch( OutOfMemoryError e ){
			System.gc();
			report.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
			report.report( Reportable.SEPARATOR, null );// 統計情報
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
		}catch ( Exception e ){
			e.printStackTrace();
		}finally {
			// Runs whether the conversion finished, was cancelled or failed; measureProcessDone is
			// set last, after the report is complete.
			landFrame.setCursor( prevCursor );				//処理完了でカーソル戻す
			per.report( report ); 							//処理時間表示
			report.report( Reportable.SEPARATOR, per.getMemoryInformation( true) );// 統計情報
			report.report( Reportable.REPORT, "LODをLEMへ変換終了" );
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
			measureProcessDone = true;
		}
	}

	/**
	*  LDA配列図葉範囲のループ
	*/
	private void process1( File fileOpenLod, File folderSaveLem ){

		LandReport report = appMediator.getLandReport();
		CheckInfo lch = new CheckInfo( 1000 );

		// ＬＯＤ,ＬＥⅯループ
		boolean rc = process2( fileOpenLod, folderSaveLem, lch );
		// rc is false when the LOD read fails, no sheet is found, or the run is cancelled between
		// sheets.
		if( !rc ) report.report( Reportable.WARNING, "エラーが発生したので、全てのデータがファイルに保存されていません" );
		if( lch.size() > 0 ){
			appMediator.popCoordListPanelChecked1();
		}
		if( measureCanceled ) report.report( Reportable.WARNING,
				"処理を中断したので、全てのデータがファイルに保存されていません" );
	}

	/**
	*  ＬＯＤ,ＬＥⅯループ
	*/
	private boolean process2( File fileOpenLod, File folderSaveLem, CheckInfo lch ){

		LandReport report = appMediator.getLandReport();

		// ＬＯＤリード
		LODReadLodAction lodReadLodAction = new LODReadLodAction( "開く LOD(.lod)3", appMediator );
		// A null result means the read failed; no sheet is processed in that case.
		LODDataNode lodDataNode = lodReadLodAction.process2( fileOpenLod, false );
		if( lodDataNode == null ){
			appMediator.showWarningDialog( "LODをLEMへ変換", fileOpenLod.getName() + "のリードで問題が発生しました" );
			return false;
		}
		Rect3d rect3d = lodDataNode.getRect3dPoint();

		// ＬＥＭ作成図葉範囲のリスト
		int coordNumber = lemConvertFromLodDialog.getCoordNumber();
		ArrayList v_um = new ArrayList( 1000 );
		ArrayList v_rect = new ArrayList( 1000 );
		// Fills v_um with sheet names and v_rect with matching Rect2d bounds at the same index,
		// and returns how many there are; with zero sheets nothing is written.
		int sheetCount = SheetUtil.calcSheetRect( coordNumber, MAP_LEVEL_2500, false, false,
				rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, v_um, v_rect, report );
		if( sheetCount == 0 ) return false;

		for( int i = 0; i < sheetCount; i++ ){
			measureString0 = (i+1) + " / " + sheetCount + " " + (String)v_um.get( i );
			String ldaName = (String)v_um.get( i );
			Rect2d rect2d = (Rect2d)v_rect.get( i );

			// ＬＥＭ作成
			process3( lodDataNode, rect2d, ldaName, folderSaveLem, lch );

			// Cancellation is checked only after a sheet returns; process3 stops mid-sheet on its
			// own, and this check then ends the loop.
			System.gc();
			if( measureCanceled ) return false;

		}
		return true;
	}

	/**
	*  ＬＥＭ作成
	*  @return false...処理中断
	*/
	private boolean process3( LODDataNode lodDataNode, Rect2d rect2d, String ldaName,
			File folderSaveLem, CheckInfo lch ){

		appMediator.getLandReport();

		// グリッド設定
		int gridSize = lemConvertFromLodDialog.getGridSize();
		// Samples sit at cell centres: with minX=0, maxX=100 and gridSize=10, the x values are 5,
		// 15, …, 95, and 105 > 100 ends the row, giving 10 columns.
		double halfGridSize = gridSize / 2.0;
		RectGridXY rectGridXY = new RectGridXY( rect2d.minX + halfGridSize, rect2d.minY + halfGridSize,
											rect2d.maxX - halfGridSize, rect2d.maxY - halfGridSize, gridSize, false );
		Point3d p3 = new Point3d();
		int pointCount = 0;

		// Ｙループ setMeasureCount の準備
		long gridY = (int)(rect2d.maxY - rect2d.minY) / gridSize;
		measureCountAll = (int)gridY;
		measureCountCurrent = 0;

		int lemY = 0;
		for( ;; ){
			measureCountCurrent++;
			// Rows run from the top edge downward, so lemY=0 is the row nearest maxY.
			double pnY = rect2d.maxY - halfGridSize - lemY * gridSize;
			if( pnY < rect2d.minY ) break;
			p3.y = pnY;
			// Ｘループ
			int lemX = 0;
			for( ;; ){
				double pnX = rect2d.minX + halfGridSize + lemX * gridSize;
				if( pnX > rect2d.maxX ) break;
				p3.x = pnX;
				// ＬＯＤから標高取得
				if( lodDataNode.getAltitude( p3, true ) ){
					boolean rrc = rectGridXY.addPoint( pnX, pnY, p3.z, null );
					if( rrc ) pointCount++;
				}
				lemX++;
			}//for
			// Returning here skips the cache release and the save, so a cancelled sheet writes no
			// file.
			if( measureCanceled ) return false;
			lemY++;
		}//for( ;; )

		// The triangle cache is released after each sheet so memory does not build up across
		// sheets.
		lodDataNode.freeTriPointCache();		// メモリ解放
		// A sheet whose cells all lacked altitude or were refused by addPoint writes no LEM file.
		if( pointCount > 0 ){
			lemConvertFromLodDialog.getCoordNumber();
			LEMSaveUtil.saveLem0( ldaName, rect2d,
						gridSize,
						lemConvertFromLodDialog.getSurveyDate(),
						lemConvertFromLodDialog.getModifyDate(),
						null, null, null, rectGridXY, false, null, null, 0.0,
						folderSaveLem, appMediator.getLandReport() );
		}
		appMediator.showReportLastRow();
		return true;
	}

}//class
