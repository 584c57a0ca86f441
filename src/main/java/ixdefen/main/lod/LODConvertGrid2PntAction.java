/*
 * Converts elevation point files from an input folder (SIM, ASC, and TXT/CSV in one of four column
 * layouts chosen in the dialog) into per-sheet PNT files in an output folder. actionPerformed
 * checks the dialog's folders on the calling thread, then hands the file list to a new thread,
 * which reports progress through the inherited measure fields and stops early when measureCanceled
 * is set. Each point is sent, by its sheet key, to a DataSet SIM writer kept in a HashMap. Closing
 * the writers appends A99 and, when asked, converts each SIM to PNT and deletes it. When the
 * dialog's mesh level is below 1000, a first pass writes 1000-level SIM files and a second pass
 * splits each one into the finer level.
 */
package ixdefen.main.lod;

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
import java.util.HashMap;

import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LODConvertGrid2PntAction extends MeasurableAction {

	/*
		メニュー名
	*/

	private static final String MENU_NAME = "グリッドからPNTへ変換";

	/*
		Z値UNDEF
	*/

	private static final double UNDEF_ELEVATION = -999.0;

	/*
		1000メートルメッシュ
	*/

	private final static int MAPLEVEL_1000 = 1000;

	/*
		親
	*/

	private AppMediator appMediator;

	/*
		グリッドからPNTへ変換ダイヤログ
	*/

	private LODConvertGrid2PntDialog lodConvertGrid2PntDialog;

	/*
		ワーク用
	*/

	private Rect2d rect2dWork = new Rect2d();

	/*
		コンストラクタ
	*/

	public LODConvertGrid2PntAction( AppMediator appMediator ) {
		// The label shown to the user is the menu name with "..." appended.
		super( MENU_NAME + "..." );
		this.appMediator = appMediator;
	}

	/*
		アクション実行
	*/

	public void actionPerformed( ActionEvent ev ) {
		
		// ベース
		
		super.measureInitialize();
		
		// フレーム

		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイヤログ
		
		if ( lodConvertGrid2PntDialog == null ) {
			// The dialog is built, packed and centred only on first use; later runs just call
			// initialize again on the same instance. The worker thread later reads its folders,
			// mesh level, coordinate number, Z revision and text layout from this instance.
			lodConvertGrid2PntDialog = new LODConvertGrid2PntDialog( MENU_NAME, appMediator );
			lodConvertGrid2PntDialog.initialize();
			lodConvertGrid2PntDialog.pack();
			lodConvertGrid2PntDialog.setLocationToCenter( landFrame );
		}
		else {
			lodConvertGrid2PntDialog.initialize();;
		}
		
		lodConvertGrid2PntDialog.show();
		
		// Only an OK result goes on; otherwise nothing is reported and no file is touched.
		if ( !lodConvertGrid2PntDialog.isOK() ) {
			return;
		}
		
		// ＯＫされたら

		appMediator.popReportPanel();
		
		appMediator.messageToStatusbar( null );

		// 入力フォルダ
		
		String folderOpenGrid = lodConvertGrid2PntDialog.getFolderOpenGrid();
		
		// Each folder check shows a warning and returns, so the worker starts only when both
		// folders exist as directories and the input folder lists at least one entry.
		if ( folderOpenGrid == null || folderOpenGrid.length() == 0 ) {
			appMediator.showWarningDialog( "入力フォルダが指定されていません" );
			return;
		}

		File folderOpenFile = new File( folderOpenGrid );
		if ( !folderOpenFile.exists() ) {
			appMediator.showWarningDialog( "フォルダ[" + folderOpenGrid + "]がありません" );
			return;
		}

		if ( !folderOpenFile.isDirectory() ) {
			appMediator.showWarningDialog( "フォルダ[" + folderOpenGrid + "]はフォルダではありません" );
			return;
		}
		
		// Every listed entry is passed on as is; processSim1 decides per entry by extension
		// whether it can be read.
		File[] folderOpenFiles = folderOpenFile.listFiles();

		if ( folderOpenFiles == null || folderOpenFiles.length == 0 ) {
			appMediator.showWarningDialog( "フォルダ[" + folderOpenGrid + "]にファイルがありません" );
			return;
		}

		// 出力フォルダ

		String folderSavePnt = lodConvertGrid2PntDialog.getFolderSavePnt();

		// The output folder is only checked here; processSim0 and processPnt0 read it again from
		// the dialog.
		if ( folderSavePnt == null || folderSavePnt.length() == 0 ) {
			appMediator.showWarningDialog( "出力フォルダが指定されていません" );
			return;
		}

		File folderSavePntFile = new File( folderSavePnt );
		if ( !folderSavePntFile.exists() ) {
			appMediator.showWarningDialog( "フォルダ[" + folderSavePnt + "]がありません" );
			return;
		}

		if ( !folderSavePntFile.isDirectory() ) {
			appMediator.showWarningDialog( "フォルダ[" + folderSavePnt + "]はフォルダではありません" );
			return;
		}

		// 開始

		spawn( folderOpenFiles );
	}

	/*
		生成
	*/

	private void spawn( final File[] files ) {

		// 別スレッドで処理

		Runnable runnable = new Runnable() {
			// The whole conversion runs on this thread, so the caller returns right away while the
			// monitor shows progress.
			public void run() {
				process0( files );
			}
		};

		Thread thread = new Thread( runnable );
		thread.start();
	}

	/*
		開始
	*/

	private void process0( File[] files ) {

		// 計測

		Performance per = new Performance();

		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// メッセージ

		landReport.report( Reportable.REPORT,
						   "グリッドからPNTへ変換開始..." );

		appMediator.getLandStatusBar().message( "グリッドからPNTへ変換開始..." );
		
		// カーソル
		
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		// The wait cursor is set before any work, and the finally block restores the saved cursor
		// on every exit path.
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
		
		try {
		
			// モニター

			MonitorMulti monitorMulti = new MonitorMulti( this, MENU_NAME );
			// The monitor is given this action so it can follow the inherited measure fields that
			// processSim1 and processPnt1 update.
			monitorMulti.spawn( appMediator.getLandFrame() );

			// 検査

			process1( files );
		}
		catch ( OutOfMemoryError err ) {
			// After running out of memory, the user gets both a report line and a dialog; the
			// finally block below still runs.
			System.gc();
			landReport.report( Reportable.WARNING,
							   "メモリ不足で処理を中断しました" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
		}
		catch ( Exception ex ) {
			// Any other exception is only printed, and the usual end-of-run reporting still
			// follows.
			ex.printStackTrace();
		}
		finally {

			// Marking measureProcessDone in finally means it is set even after an error or after
			// running out of memory.
			landFrame.setCursor( saveCursor );
			
			// 計測
		
			per.report( landReport );
			// The separator line carries the memory figures from the same Performance object that
			// timed the run.
			landReport.report( Reportable.SEPARATOR, per.getMemoryInformation( true ) );

			// メッセージ
			
			landReport.report( Reportable.REPORT,
							   "グリッドからPNTへ変換終了" );
			appMediator.showReportLastRow();

			// 終了

			measureProcessDone = true;
		}
	}

	/*
		メイン
	*/

	private void process1( File[] files ) {

		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// 情報

		CheckInfo checkInfo = new CheckInfo( MAPLEVEL_1000 );
		
		// メッシュレベル
			
		int mapLevelDialog = lodConvertGrid2PntDialog.getMapLevel();

		// メッシュレベル
			
		int mapLevel = ( mapLevelDialog < MAPLEVEL_1000 ? MAPLEVEL_1000 : mapLevelDialog );

		// SIM読み込み

		processSim0( files, mapLevelDialog, mapLevel, checkInfo );

		// PNT読み込み：SIM->1000mメッシュの時だけ読み込む
		
		if ( mapLevel != mapLevelDialog ) {
			// This runs only when the dialog level was raised to 1000 above. For example, at
			// dialog level 500, processSim0 leaves 1000-level SIM files in place, and this pass
			// splits each into 500-level sheets and converts those. At level 1000 or more,
			// processSim0 already produced PNT files and this step is skipped.
			processPnt0( mapLevelDialog, checkInfo );
		}
		
		// 座標チェック実行リストに登録
		
		appMediator.setCheckInfoChecked( checkInfo, MENU_NAME );

		// 表示
					
		appMediator.popCoordListPanelChecked();

		// 中断

		if ( measureCanceled ) {
			// After a cancel the registered sheet list may be partial, and some output may be
			// missing.
			landReport.report( Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません" );
		}
	}

	/*
		SIM読み込み
	*/

	private void processSim0( File[] files, int mapLevelDialog, int mapLevel, CheckInfo checkInfo ) {

		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// フォルダ

		String folderSavePnt = lodConvertGrid2PntDialog.getFolderSavePnt();

		File folderSavePntFile = new File( folderSavePnt );

		// Z値補正
		
		double adjustZ = 0;
		// adjustZ stays 0 when revision is off, so Z values are written unchanged.
		boolean isRevision = lodConvertGrid2PntDialog.isRevision();

		if ( isRevision ) {
			adjustZ = lodConvertGrid2PntDialog.getRevisionZ();
			landReport.report( Reportable.REPORT, "Z値の補正量=" + adjustZ + "m" );
		}
		else {
			landReport.report( Reportable.REPORT, "Z値の補正なし" );
		}

		// データセット

		Point3d point3dWork = new Point3d();

		// メッシュキー毎のデータ

		HashMap hashMapSet = new HashMap();

		// 読み込み
		
		for ( int i = 0; i < files.length; i++ ) {
			// All input files share one map, so a sheet fed by several files ends up in a single
			// SIM. adjustHeight is passed as 0.
			processSim1( files[ i ], mapLevel, hashMapSet, adjustZ, 0, folderSavePntFile, checkInfo );
			// A cancel stops before the next file, but closeFiles still runs, so every writer
			// opened so far gets its A99 line and is closed.
			if ( measureCanceled ) break;
		}

		// ファイルを閉じる

		closeFiles( hashMapSet, ( mapLevel == mapLevelDialog ) );
	}

	/*
		SIM読み込み
	*/

	private void processSim1( File file,
							  int mapLevel,
							  HashMap hashMapSet,
							  double adjustZ,
							  double adjustHeight,
							  File folderSavePntFile,
							  CheckInfo checkInfo ) {

		// フレーム

		LandFrame landFrame = appMediator.getLandFrame();
		
		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// ファイルタイプ

		String fileType = StringUtil.getFileExtension( file.getName() );

		boolean isSim = false;
		boolean isAsc = false;
		boolean isTxtType123Camma = false;
		boolean isTxtType234Camma = false;
		boolean isTxtType345Camma = false;
		boolean isTxtType123Space = false;

		// "sim" is compared case-sensitively, so a name ending in ".SIM" sets no flag. It then
		// reaches the final else after the file has been opened, and only the zero-point line is
		// reported.
		if ( fileType != null ) {

			if ( fileType.compareTo( "sim" ) == 0 ) {
				isSim = true;
			}
			else if ( fileType.compareToIgnoreCase( "asc" ) == 0 ) {
				isAsc = true;
			}
			else if ( fileType.compareToIgnoreCase( "txt" ) == 0 ) {
				// TXT and CSV share the dialog's layout choice. The first one set wins, in the
				// order 1-2-3 comma, 2-3-4 comma, 3-4-5 comma, 1-2-3 space.
				if ( lodConvertGrid2PntDialog.isTxtType123Camma() ) {
					isTxtType123Camma = true;
				}
				else if ( lodConvertGrid2PntDialog.isTxtType234Camma() ) {
					isTxtType234Camma = true;
				}
				else if ( lodConvertGrid2PntDialog.isTxtType345Camma() ) {
					isTxtType345Camma = true;
				}
				else if ( lodConvertGrid2PntDialog.isTxtType123Space() ) {
					isTxtType123Space = true;
				}
				else {
					// With no layout chosen, the method returns before opening the file, so no
					// input report line is written for it.
					ErrorLog.println( "LODConvertGrid2PntAction::processSim1 unknown txt type" );
					return;
				}
			}
			else if ( fileType.compareToIgnoreCase( "csv" ) == 0 ) {
				if ( lodConvertGrid2PntDialog.isTxtType123Camma() ) {
					isTxtType123Camma = true;
				}
				else if ( lodConvertGrid2PntDialog.isTxtType234Camma() ) {
					isTxtType234Camma = true;
				}
				else if ( lodConvertGrid2PntDialog.isTxtType345Camma() ) {
					isTxtType345Camma = true;
				}
				else if ( lodConvertGrid2PntDialog.isTxtType123Space() ) {
					isTxtType123Space = true;
				}
				else {
					ErrorLog.println( "LODConvertGrid2PntAction::processSim1 unknown csv type" );
					return;
				}
			}
		}

		// 作業用

		String strWork1 = null;
		Point3d point3dWork = new Point3d();
		long rows = 0L;

		// モニター

		measureString0 = file.getName();
		// measureCountAll is the file size in bytes, and measureCountCurrent grows toward it as
		// lines are read.
		measureString1 = null;
		measureCountAll = file.length();
		measureCountCurrent = 0L;

		// メイン
		
		try {

			// ファイル

			FileReader fileReader = new FileReader( file );
			// FileReader decodes with the platform's default charset.
			BufferedReader bufferedReader = new BufferedReader( fileReader );

			// SIM

			if ( isSim ) {
				while ( true ) {
					String line = bufferedReader.readLine();
					if ( line == null ) break;
					
					// Two is added per line to estimate the line terminator, so progress only
					// approximates the byte count.
					measureCountCurrent += line.length() + 2; 
					
					// Only A01 records are read. Fields 3, 4 and 5 hold Y, X and Z, the same
					// layout DataSet.writePoint produces, so size must exceed 5 before index 5 is
					// read.
					if ( line.regionMatches( 0, "A01", 0, 3 ) ) {
						ArrayList parse = StringUtil.parseComma( line );
						if ( parse.size() > 5 ) {
							String strX = ( String )parse.get( 4 );
							String strY = ( String )parse.get( 3 );
							String strZ = ( String )parse.get( 5 );
							double x = StringUtil.parseDouble( strX );
							double y = StringUtil.parseDouble( strY );
							double z = StringUtil.parseDouble( strZ );
							// The filter runs on the raw value before adjustZ. For example, z =
							// -999.0 is dropped, while z = -998.5 with adjustZ 1.5 is kept and
							// written as -997.0.
							if ( z > UNDEF_ELEVATION ) {
								processSim2( x, y, z + adjustZ, strWork1, mapLevel, hashMapSet, folderSavePntFile, checkInfo );
								// rows counts every point handed to processSim2, including ones it
								// then drops for a null sheet key.
								rows++;
							}
						}
					}
					
					// A cancel is checked after every line, so it takes effect within a large
					// file.
					if ( measureCanceled ) break;

				}
			}

			// ASCEND

			else if ( isAsc ) {
				while ( true ) {
					String line = bufferedReader.readLine();
					if ( line == null ) break;
					
					measureCountCurrent += line.length() + 2; 
					
					// In ASC lines the first field is Y and the second is X, the reverse of the
					// 1-2-3 layouts.
					ArrayList parse = StringUtil.parseSpace( line );
					if ( parse.size() >= 3 ) {
						String strX = ( String )parse.get( 1 );
						String strY = ( String )parse.get( 0 );
						String strZ = ( String )parse.get( 2 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						if ( z > UNDEF_ELEVATION ) {
							processSim2( x, y, z + adjustZ, strWork1, mapLevel, hashMapSet, folderSavePntFile, checkInfo );
							rows++;
						}
					}

					if ( measureCanceled ) break;

				}
			}

			// TXT:CAMMA-1-2-3

			else if ( isTxtType123Camma ) {
				while ( true ) {
					String line = bufferedReader.readLine();
					if ( line == null ) break;
					
					measureCountCurrent += line.length() + 2; 
					
					ArrayList parse = StringUtil.parseComma( line );
					// Each layout's size check equals its highest index plus one, so shorter lines
					// are skipped silently.
					if ( parse.size() >= 3 ) {
						String strX = ( String )parse.get( 0 );
						String strY = ( String )parse.get( 1 );
						String strZ = ( String )parse.get( 2 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						if ( z > UNDEF_ELEVATION ) {
							processSim2( x, y, z + adjustZ, strWork1, mapLevel, hashMapSet, folderSavePntFile, checkInfo );
							rows++;
						}
					}

					if ( measureCanceled ) break;

				}
			}

			// TXT:CAMMA-2-3-4

			else if ( isTxtType234Camma ) {
				while ( true ) {
					String line = bufferedReader.readLine();
					if ( line == null ) break;
					
					measureCountCurrent += line.length() + 2; 
					
					ArrayList parse = StringUtil.parseComma( line );
					// The 2-3-4 layout skips the first column; X, Y and Z are indexes 1, 2 and 3.
					if ( parse.size() >= 4 ) {
						String strX = ( String )parse.get( 1 );
						String strY = ( String )parse.get( 2 );
						String strZ = ( String )parse.get( 3 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						if ( z > UNDEF_ELEVATION ) {
							processSim2( x, y, z + adjustZ, strWork1, mapLevel, hashMapSet, folderSavePntFile, checkInfo );
							rows++;
						}
					}

					if ( measureCanceled ) break;

				}
			}

			// TXT:CAMMA-3-4-5

			else if ( isTxtType345Camma ) {
				while ( true ) {
					String line = bufferedReader.readLine();
					if ( line == null ) break;
					
					measureCountCurrent += line.length() + 2; 
					
					ArrayList parse = StringUtil.parseComma( line );
					// The 3-4-5 layout skips two leading columns; X, Y and Z are indexes 2, 3 and
					// 4.
					if ( parse.size() >= 5 ) {
						String strX = ( String )parse.get( 2 );
						String strY = ( String )parse.get( 3 );
						String strZ = ( String )parse.get( 4 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						if ( z > UNDEF_ELEVATION ) {
							processSim2( x, y, z + adjustZ, strWork1, mapLevel, hashMapSet, folderSavePntFile, checkInfo );
							rows++;
						}
					}

					if ( measureCanceled ) break;

				}
			}

			// TXT:SPACE-1-2-3

			else if ( isTxtType123Space ) {
				while ( true ) {
					String line = bufferedReader.readLine();
					if ( line == null ) break;
					
					measureCountCurrent += line.length() + 2; 
					
					// The same column order as the 1-2-3 comma layout, but split on spaces.
					ArrayList parse = StringUtil.parseSpace( line );
					if ( parse.size() >= 3 ) {
						String strX = ( String )parse.get( 0 );
						String strY = ( String )parse.get( 1 );
						String strZ = ( String )parse.get( 2 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						if ( z > UNDEF_ELEVATION ) {
							processSim2( x, y, z + adjustZ, strWork1, mapLevel, hashMapSet, folderSavePntFile, checkInfo );
							rows++;
						}
					}

					if ( measureCanceled ) break;

				}
			}

			else {
				// Reached when the extension matched no type, or there was none.
				ErrorLog.println( "LODConvertGrid2PntAction::processSim1 unknown" );
			}

			// 終了

			bufferedReader.close();
		}
		catch ( IOException err ) {
		}

		// メッセージ
		
		landReport.report( Reportable.REPORT, "入力 " + file.getAbsolutePath() + " 点数=" + rows );
	}

	/*
		SIM読み込み
	*/

	private void processSim2( double x, double y, double z,
							  String strWork1,
							  int mapLevel,
							  HashMap hashMapSet,
							  File folderSavePntFile,
							  CheckInfo checkInfo ) {

		// レポート

		LandReport landReport = appMediator.getLandReport();
		
		// メッシュ名

		String key = SheetUtil.calcSheetRectFromPoint( lodConvertGrid2PntDialog.getCoordNumber(),
													   mapLevel,
													   false, false,
													   x, y,
													   rect2dWork,
													   landReport );

		// Nullなら失敗
		
		if ( key == null ) {
			// A point whose sheet can't be found is dropped with only a debug line.
			Chk.wrt( "LODConvertGrid2PntAction::processSim2 null stirng" );
			return;
		}

		// データセット

		DataSet dataSet = ( DataSet )hashMapSet.get( key );

		// 新規作成

		if ( dataSet == null ) {

			// データセット
			
			dataSet = createDataSet( key, folderSavePntFile );
		
			// セットへ登録

			hashMapSet.put( key, dataSet );
			
			// 情報

			Polyline3d sheetPolyline3d = new Polyline3d( 5 );
							
			// rect2dWork was just filled by calcSheetRectFromPoint for this point's sheet. It is a
			// shared field overwritten on every lookup, so it is read here before the next call.
			// The five vertices close the ring, going from lower-left, counter-clockwise, back to
			// lower-left, with Z set to UNDEF_ELEVATION.
			sheetPolyline3d.add( rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.maxX, rect2dWork.minY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.maxX, rect2dWork.maxY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.minX, rect2dWork.maxY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION );
							
			// Each sheet's outline is registered when its writer is first created, with the
			// lower-left corner as its point.
			checkInfo.addInfo( 0,
							   key,
							   sheetPolyline3d,
							   new Point3d( rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION ),
							   sheetPolyline3d );
		}

		// 書き込み
		
		if ( dataSet != null ) {
			dataSet.writePoint( x, y, z, strWork1 );
		}
		else {
			Chk.wrt( "LODConvertGrid2PntAction::processSim2 null dataSet" );
		}
	}

	/*
		作成
	*/

	private DataSet createDataSet( String coreName, File folderSavePntFile ) {

		// ファイル
		
		File dataSetSIMFile = new File( folderSavePntFile, coreName + ".sim" );
		// An existing file is only logged; FileOutputStream then truncates and overwrites it.
		if ( dataSetSIMFile.exists() ) {
			Chk.wrt( "LODConvertGrid2PntAction::createDataSet already" + dataSetSIMFile.getAbsolutePath() );
		}

		// ファイル作成
			
		try {
			// The returned DataSet owns this stream until closeFiles writes A99 and closes it.
			FileOutputStream fileOutputStream = new FileOutputStream( dataSetSIMFile );
			PrintStream printStream = new PrintStream( fileOutputStream );

			// ヘッダを書き込み
			
			SIMWriteUtil.writeHeader( 1, null, printStream );

			// Ａ００を書き込み

			printStream.println( "A00,"  );

			// データセット

			return new DataSet( printStream, dataSetSIMFile );
		}
		catch ( FileNotFoundException ex ) {
			// On failure, null is returned and the caller stores it under the key; closeFiles
			// skips null entries.
			appMediator.getLandReport().report( Reportable.WARNING,
												"ファイル" + dataSetSIMFile.getAbsolutePath() + "を開くことができません" );
		}
		catch ( IOException ex ) {
			appMediator.getLandReport().report( Reportable.WARNING,
												"ファイル" + dataSetSIMFile.getAbsolutePath() + "の書き出しで何らかの問題が発生しました" );
		}
		
		return null;
	}

	/*
		ファイルを閉じる
	*/

	private void closeFiles( HashMap hashMapSet, boolean isConvert ) {

		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// 空なら何もしない

		if ( hashMapSet.isEmpty() ) {
			// An empty map means no point was routed, so no SIM or PNT exists to finish.
			return;
		}

		// 値をセット

		Object[] values = hashMapSet.values().toArray();

		// HashMap values come in no fixed order, so sheets are finished and converted in no fixed
		// order.
		for ( int i = 0; i < values.length; i++ ) {

			// データ

			DataSet dataSet = ( DataSet )values[ i ];

			// 作成に失敗したデータセットは飛ばす

			if ( dataSet == null ) continue;

			// Ａ９９を書き込み

			dataSet.printStream.println( "A99,"  );

			// ファイルを閉じる

			dataSet.printStream.close();

			// 変換

			if ( isConvert ) {

				// 変換
				
				convertSim2Pnt( dataSet.file );
				
				// 削除
				
				dataSet.file.delete();
			}
		}
	}

	/*
		SIMからPNTへ変換
	*/

	private void convertSim2Pnt( File simFile ) {

		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// A missing SIM produces no PNT and no report line.
		if ( !simFile.exists() ) {
			return;
		}
		
		// PNTファイル

		int mapLevel = lodConvertGrid2PntDialog.getMapLevel();
		// The sheet rectangle is looked up from the file's body name at the dialog's level, not
		// the level used to route the points.
		String fileName = simFile.getName();
		String coreName = StringUtil.getBodyName( fileName );
		Rect2d rect2d = SheetUtil.getSheetRect( coreName, mapLevel );
		if ( rect2d == null ) {
			ErrorLog.println( "LODConvertGrid2PntAction::convertSim2Pnt null rect2d" + " fileName=[" + fileName + "]" );
			return;
		}
	
		// SIMファイル読み込み

		Point3d[] point3ds = readSimFile( simFile );
		// readSimFile gives null both when no A01 record is found and on a read error.
		if ( point3ds == null ) {
			ErrorLog.println( "LODConvertGrid2PntAction::convertSim2Pnt null point3d" + " fileName=[" + fileName + "]" );
			return;
		}

		// 保存

		File pntFile = new File( simFile.getParentFile(), coreName + ".pnt" ); 
		// The PNT goes next to the SIM in the output folder. closeFiles deletes the SIM afterwards
		// whether or not this write succeeded.
		if ( Point3dStream.writeBinaryFile( point3ds, rect2d, pntFile, landReport ) ) {
			landReport.report( Reportable.REPORT, "保存 " + pntFile + " 点数=" + point3ds.length );
		}
	}

	/*
		SIMファイル読み込み
	*/

	private Point3d[] readSimFile( File file ) {

		// Points

		try {
			// The list starts with capacity 100000 so typical sheets avoid repeated growth.
			ArrayList points = new ArrayList( 100000 );

			// ファイル

			FileReader fileReader = new FileReader( file );
			BufferedReader bufferedReader = new BufferedReader( fileReader );

			while ( true ) {
				String line = bufferedReader.readLine();
				if ( line == null ) break;
				// No UNDEF filter is applied here, because the writers only ever wrote points that
				// passed it.
				if ( line.regionMatches( 0, "A01", 0, 3 ) ) {
					ArrayList parse = StringUtil.parseComma( line );
					if ( parse.size() > 5 ) {
						String strX = ( String )parse.get( 4 );
						String strY = ( String )parse.get( 3 );
						String strZ = ( String )parse.get( 5 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						points.add( new Point3d( x, y, z ) );
					}
				}
			}
			
			// 終了

			bufferedReader.close();

			// 値なし

			if ( points.isEmpty() ) {
				// An empty file gives null instead of an empty array, so convertSim2Pnt writes no
				// PNT for it.
				return null;
			}
		
			// ポイント3d

			Object[] objs = points.toArray();
			// The list holds only Point3d objects, so arraycopy into a Point3d array succeeds.
			Point3d[] result = new Point3d[ objs.length ];
			System.arraycopy( objs, 0, result, 0, objs.length );

			return result;
		}
		catch ( IOException err ) {
		}

		return null;
	}

	/*
		読み込み
	*/

	private void processPnt0( int mapLevelDialog, CheckInfo checkInfo ) {

		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// フォルダ

		String folderSavePnt = lodConvertGrid2PntDialog.getFolderSavePnt();
		File folderSavePntFile = new File( folderSavePnt );
		// The listing is taken once before the loop. Split files created during it are not
		// revisited, since processPnt1 converts and deletes them itself.
		File[] folderSavePntFiles = folderSavePntFile.listFiles();
		if ( folderSavePntFiles == null || folderSavePntFiles.length == 0 ) {
			return;
		}

		// ファイル数分だけまわす

		for ( int i = 0; i < folderSavePntFiles.length; i++ ) {
			
			// ファイル名をチェック

			if ( StringUtil.isSameExtension( folderSavePntFiles[ i ].getName(), "sim" ) ) {
				// Every .sim file in the output folder is split, including any that were not
				// written by this run.
				processPnt1( folderSavePntFiles[ i ], mapLevelDialog, folderSavePntFile, checkInfo );
			}

			// 中断

			if ( measureCanceled ) break;
		}
	}

	/*
		PNT読み込み
	*/

	private void processPnt1( File simFile,
							  int mapLevel,
							  File folderSavePntFile,
							  CheckInfo checkInfo ) {

		// フレーム

		LandFrame landFrame = appMediator.getLandFrame();
		
		// レポート
		
		LandReport landReport = appMediator.getLandReport();

		// データセット

		HashMap hashMapSet = new HashMap();

		// 作業用

		String coreName = StringUtil.getBodyName( simFile.getName() );
		// strWork1 stays null and point3dWork is never read in this method.
		String strWork1 = null;
		Point3d point3dWork = new Point3d();
		long rows = 0L;

		// モニター

		measureString0 = simFile.getName();
		measureString1 = null;
		measureCountAll = simFile.length();
		measureCountCurrent = 0L;

		// After the read, the finer-sheet writers are closed and converted to PNT, and the source
		// SIM is deleted, even if reading stopped on a cancel or an I/O error.
		try {

			// ファイル

			FileReader fileReader = new FileReader( simFile );
			BufferedReader bufferedReader = new BufferedReader( fileReader );

			// SIM

			while ( true ) {
				String line = bufferedReader.readLine();
				if ( line == null ) break;
					
				measureCountCurrent += line.length() + 2; 
					
				if ( line.regionMatches( 0, "A01", 0, 3 ) ) {
					ArrayList parse = StringUtil.parseComma( line );
					if ( parse.size() > 5 ) {
						String strX = ( String )parse.get( 4 );
						String strY = ( String )parse.get( 3 );
						String strZ = ( String )parse.get( 5 );
						double x = StringUtil.parseDouble( strX );
						double y = StringUtil.parseDouble( strY );
						double z = StringUtil.parseDouble( strZ );
						// adjustZ was already applied in the first pass, so Z is passed on
						// unchanged.
						if ( z > UNDEF_ELEVATION ) {
							processPnt2( x, y, z, strWork1, mapLevel, coreName, hashMapSet, folderSavePntFile, checkInfo );
							rows++;
						}
					}
				}

				// As in processSim1, a cancel is checked after every line.
				if ( measureCanceled ) break;
			}

			// 終了

			bufferedReader.close();
		}
		catch ( IOException err ) {
		}

		// ファイルを閉じる
		
		closeFiles( hashMapSet, true );

		// SIM削除
		
		simFile.delete();

		// メッセージ
		
		landReport.report( Reportable.REPORT, "入力 " + simFile.getAbsolutePath() + " 点数=" + rows );
	}

	/*
		PNT読み込み
	*/

	private void processPnt2( double x, double y, double z,
							  String strWork1,
							  int mapLevel,
							  String coreName,
							  HashMap hashMapSet,
							  File folderSavePntFile,
							  CheckInfo checkInfo ) {

		// レポート

		LandReport landReport = appMediator.getLandReport();
		
		// メッシュ名

		String key = SheetUtil.calcSheetRectFromPoint( lodConvertGrid2PntDialog.getCoordNumber(),
													   mapLevel,
													   false, false,
													   x, y,
													   rect2dWork,
													   landReport );

		// Nullなら失敗
		
		if ( key == null ) {
			// A point with no finer sheet is dropped with only a debug line, but it is still
			// counted in rows.
			Chk.wrt( "LODConvertGrid2PntAction::processPnt2 null stirng" );
			return;
		}

		// データセット

		DataSet dataSet = ( DataSet )hashMapSet.get( key );

		// 新規作成

		if ( dataSet == null ) {

			// データセット
			
			dataSet = createDataSet( coreName + "-" + key, folderSavePntFile );
		
			// セットへ登録

			hashMapSet.put( key, dataSet );
			
			// 情報

			Polyline3d sheetPolyline3d = new Polyline3d( 5 );
							
			// The writer's file is named from the source body name, a hyphen and the key: source
			// A.sim with key K gives A-K.sim and then A-K.pnt, so each source file gets its own
			// output per sheet. The outline below is the finer sheet, added to the same CheckInfo
			// that already holds the 1000-level sheets.
			sheetPolyline3d.add( rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.maxX, rect2dWork.minY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.maxX, rect2dWork.maxY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.minX, rect2dWork.maxY, UNDEF_ELEVATION );
			sheetPolyline3d.add( rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION );
							
			checkInfo.addInfo( 0,
							   key,
							   sheetPolyline3d,
							   new Point3d( rect2dWork.minX, rect2dWork.minY, UNDEF_ELEVATION ),
							   sheetPolyline3d );
		}

		// 書き込み
		
		if ( dataSet != null ) {
			dataSet.writePoint( x, y, z, strWork1 );
		}
		else {
			Chk.wrt( "LODConvertGrid2PntAction::processPnt2 null dataSet" );
		}
	}

	/*
		データセット
	*/

	private class DataSet {

		/**
		 * count numbers A01 records from 1 within each file.
		 */
		int count;
		PrintStream printStream;
		File file;

		DataSet( PrintStream printStream, File file ) {
			this.printStream = printStream;
			this.file = file;
		}

		void writePoint( double x, double y, double z, String text ) {
			count++;
			// Y is written before X. For example, a first call with x 100.0, y 200.0 and z 5.0
			// prints "A01,1,,200.0,100.0,5.0,", which the readers parse back with X at index 4.
			printStream.println( "A01," + count + ",," + y + "," + x + "," + z + "," );
		}
	}
}
