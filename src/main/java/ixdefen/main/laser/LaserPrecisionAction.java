/*
 * Writes a CSV that compares a fixed list of surveyed ground marks with the loaded laser
 * measurement points. actionPerformed checks that points exist, asks for an output file and hands
 * the work to a new thread. On that thread, process0 manages the status bar, wait cursor and
 * report log around saveFile. saveFile opens the stream, and writeRows emits one row per mark
 * through writeRow, which averages the elevations of the points inside a square around the mark
 * and registers that square in a CheckInfo. The consecutive field numbers those rows and is reset
 * at the start of every save.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.geometry.Polyline3d;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** 対空標識位置情報の保存
*/
public class LaserPrecisionAction extends AbstractAction
{
	/** メニュー名 */
	static final String MENU_NAME = "対空標識位置情報保存";

	/** 幅の半分 */
	static final double WIDTH_HALF = 1.0;

	/** 小数部の精度 */
	private final static int DECIMAL_PLACE = 3;

	/** Appメディエータ */
	private AppMediator appMediator;

	/** ファイルチューザ */
	private JFileChooser jFileChooser;

	/** レポートリスト行カウンタ */
	private int consecutive;

   /** コンストラクタ
    *  @param appMediator Appメディエータ
    */
   public LaserPrecisionAction( AppMediator appMediator )
   {
 		// メニュー名をアクションに登録のみ
		super( MENU_NAME + "..." );

		this.appMediator = appMediator;
   }

 	/** 実際の対空標識位置情報保存アクションのトリガー
	 *
	 *  @param evt アクション
 	 */
	public void actionPerformed( ActionEvent evt )
	{
		// レーザデータ
		LaserData laserData = LaserMediator.getLaserDataAll( appMediator );
		// A missing data set and a data set without a point array both end the action with the
		// same warning, before any dialog is shown.
		if ( laserData == null )
		{
			appMediator.showWarningDialog( MENU_NAME, "レーザ計測点データがありません" );
			return;
		}

		// 計測点のチェック
		LaserPoint[] laserPoint = laserData.getPointArray();
		if ( laserPoint == null )
		{
			appMediator.showWarningDialog( MENU_NAME, "レーザ計測点データがありません" );
			return;
		}

		// ファイル選択ダイアログを初期化
		if ( jFileChooser == null )
		{
			// The chooser is built once and reused, so later saves open with the folder and filter
			// left by the previous one.
			this.jFileChooser = new JFileChooser();
			// ファイルチューザのサイズを決められた高さ分だけ伸ばす
			SwingUtil.increaseFileChooserHeight( jFileChooser );
			appMediator.updateCurrentDirectory( jFileChooser, 320 );
			jFileChooser.setFileFilter( new CSVFileFilter() );
		}
		LandFrame landFrame = appMediator.getLandFrame();
		int intRetrun = jFileChooser.showSaveDialog( landFrame );
		// Anything other than approval, including cancel or closing the dialog, ends the action
		// without writing.
		if ( intRetrun != JFileChooser.APPROVE_OPTION )
		{
			return;   // 「ファイルを選択」キャンセルまたは×
		}

		// 出力先ファイルを取得
		File file = jFileChooser.getSelectedFile();
		if ( file == null )
		{
			return;   // ファイル未選択
		}

		// The same 320 value given to updateCurrentDirectory is passed here after a successful
		// choice, storing the chosen folder under that pairing.
		appMediator.setDirectory( file, 320, "csv" );
		// レポートビューを出す
		appMediator.popReportPanel();

		spawn( laserData, file );
	}

	/** スレッド起動
	 *  1スレッドで処理を開始させるのみ
	 *
	 */
	private void spawn( final LaserData laserData, final File file )
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				process0( laserData, file );
			}
		};
		// The thread is started and not joined, so actionPerformed returns at once and the save
		// runs alongside the event thread.
		new Thread( runner ).start();
	}

	/** 別スレッドでの呼び出し用の対空標識保存処理メソッド
	 *
	 */
	public void process0( LaserData laserData, File file )
	{
		// per supplies the memory figures written before the save and the performance and memory
		// lines written in the finally block.
		Performance per = new Performance();

		// レポートの出力
		LandReport landReport = appMediator.getLandReport();
		landReport.report( Reportable.SEPARATOR,
						   per.getMemoryInformation( false ) );
		// ステータス表示変更
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message( MENU_NAME + " " + file.getName() + "..." );
		// カーソルを変更
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		Cursor cursorWait = new Cursor( Cursor.WAIT_CURSOR );
		landFrame.setCursor( cursorWait );

		// saveFile reports its own file errors, so only an OutOfMemoryError or another unexpected
		// exception reaches these handlers.
		try
		{
			// ファイル保存
			saveFile( laserData, file );
		}
		catch ( OutOfMemoryError e )
		{
			// Collecting garbage after running out of memory frees what the aborted save held, so
			// the warnings and the dialog can still be created.
			System.gc();
			landReport.report( Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			// カーソルを戻す
			landFrame.setCursor( cursorOld );
			// ステータス表示変更
			landStatusBar.message( MENU_NAME + " " + file.getName()
								   + " 終了 (" + per.getMemoryInformation(true)
								   + ")" );
			// レポートの出力
			landReport.report( Reportable.SEPARATOR, null );
			// The finally block restores the cursor and writes the closing status, separator and
			// performance lines whether the save succeeded, failed or ran out of memory.
			per.report( landReport );
			landReport.report( Reportable.SEPARATOR, per.getMemoryInformation(true) );
			appMediator.showReportLastRow();
		}
	}

	/** 対空標識保存処理メソッド
	 *
	 */
	private void saveFile( LaserData laserData, File file )
	{
		LandReport landReport = appMediator.getLandReport();

		// A null array here is logged and ends the save with no file written and no CheckInfo
		// handed on.
		LaserPoint[] laserPoint = laserData.getPointArray();
		if ( laserPoint == null )
		{
			ErrorLog.println( "LaserPrecisionAction::process1 null laserPoint" );
			return;
		}

		// 検査情報
		CheckInfo checkInfo = new CheckInfo( 100 );

		// レポートリスト行カウンタ
		consecutive = 0;

		// ファイルに保存
		try
		{
			// FileNotFoundException is caught before the general IOException, so a path that
			// cannot be opened gets its own warning.
			FileOutputStream  fileOutputStream  = new FileOutputStream( file );
			PrintStream       printStream       = new PrintStream( fileOutputStream );
			writeRows( laserPoint, printStream, checkInfo );
			printStream.close();
			// PrintStream never throws on a write failure, so checkError, read after close, turns
			// any failure it recorded into the IOException branch.
			if ( printStream.checkError() )
			{
				throw new IOException( "write error" );
			}
			landReport.report( Reportable.REPORT, file.getAbsolutePath() + "を保存しました" );
		}
		// 適切なファイルが存在しない時
		catch ( FileNotFoundException e )
		{
			// On either failure the method returns before setCheckInfoChecked, so no check
			// information is handed to appMediator and the coordinate list panel is not raised.
			landReport.report( Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "を開くことができません" );
			return;
		}
		// 書き込み中にエラーが発生
		catch ( IOException e )
		{
			landReport.report( Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の保存で何らかの問題が発生しました" );
			return;
		}

		// 検査情報と表示情報のマネージャにセット
		appMediator.setCheckInfoChecked( checkInfo, MENU_NAME );
		// 座標リストパネルをアクティブにして前回の選択をセット
		appMediator.popCoordListPanelChecked();
	}

	/** 見出しと全地点の行を書き込む
	 */
	private void writeRows( LaserPoint[] laserPoint, PrintStream printStream, CheckInfo checkInfo )
	{
		// The header has eight columns and a trailing comma. Each of the eleven writeRow calls
		// below adds one row, and consecutive runs from 1 to 11 in this order.
		printStream.println( "沢,地点名称,X座標,Y座標,標高,平均値,標高差,点数," );

		// 行を出力
		// 一の沢 C-5-1
		writeRow( "一の沢", "C-5-1",
				  -70932.120, -72897.545, 911.778, laserPoint, printStream, checkInfo );
		// 一の沢 C-6-1
		writeRow( "一の沢", "C-6-1",
				  -70916.457, -72906.530, 911.754,
				  laserPoint, printStream, checkInfo );

		// 一の沢 A0
		writeRow( "一の沢", "A0",
				  -70851.921, -72828.969, 935.553,
				  laserPoint, printStream, checkInfo );

		// 一の沢 A4
		writeRow( "一の沢", "A4",
				  -71013.894, -73003.145, 888.165,
				  laserPoint, printStream, checkInfo );

		// 二の沢 C-11-1
		writeRow( "二の沢", "C-11-1",
				  -71219.569, -72354.714, 962.892,
				  laserPoint, printStream, checkInfo );

		// 二の沢 C-11-2
		writeRow( "二の沢", "C-11-2",
				  -71234.546, -72335.138, 963.166,
				  laserPoint, printStream, checkInfo );

		// 二の沢 B4
		writeRow( "二の沢", "B4",
				  -71276.907, -72386.483, 949.886,
				  laserPoint, printStream, checkInfo );

		// 二の沢 B5
		writeRow( "二の沢", "B5",
				  -71104.024, -72277.726, 989.191,
				  laserPoint, printStream, checkInfo );

		// 三の沢 C-20-1
		writeRow( "三の沢", "C-20-1",
				  -71487.111, -71592.023, 968.112,
				  laserPoint, printStream, checkInfo );

		// 三の沢 C-20-2
		writeRow( "三の沢", "C-20-2",
				  -71487.751, -71561.974, 967.937,
				  laserPoint, printStream, checkInfo );

		// 三の沢 T3
		writeRow( "三の沢", "T3",
				  -71525.732, -71574.663, 965.734,
				  laserPoint, printStream, checkInfo );
	}

	/** 1地点の行を書き込み、検査情報へ登録する
	 */
	private void writeRow( String desc1, String desc2, double xIdeal, double yIdeal, double z, 
						   LaserPoint[] laserPoint, PrintStream printStream, CheckInfo checkInfo )
	{
		// 地点の名称、座標、標高を出力
		printStream.print( desc1 + "," + desc2 + "," + Fmt.fmt(xIdeal,DECIMAL_PLACE) + "," + Fmt.fmt(yIdeal,DECIMAL_PLACE)  + "," + Fmt.fmt(z,DECIMAL_PLACE) + "," );
		// 地点周辺の計測点を集める (計測点は数学座標なのでXとYが入れ替わる)
		double minX = yIdeal - WIDTH_HALF;
		// Mark X becomes the point-space Y range and mark Y the point-space X range. For C-5-1 (x
		// -70932.120, y -72897.545) the box is point x in (-72898.545, -72896.545) and point y in
		// (-70933.120, -70931.120), a 2.0 square from WIDTH_HALF.
		double minY = xIdeal - WIDTH_HALF;
		double maxX = yIdeal + WIDTH_HALF;
		double maxY = xIdeal + WIDTH_HALF;
		ArrayList list = new ArrayList( 100 );
		for ( int i = 0; i < laserPoint.length; i++ )
		{
			// The comparisons are strict, so a point lying exactly on the box edge is not counted.
			// Every point is scanned for each mark, so one save makes eleven passes over the whole
			// array.
			if ( minX < laserPoint[i].x && laserPoint[i].x < maxX && minY < laserPoint[i].y && laserPoint[i].y < maxY )
			{
				list.add( laserPoint[i] );
			}
		}

		int length = list.size();
		double difference = 0.0;
		// With no points inside the box, the row ends after the elevation column and difference
		// stays 0.0 for the check entry.
		if ( length > 0 )
		{
			Object[] objs = list.toArray();
			LaserPoint[] laserPointArray = new LaserPoint[length];
			System.arraycopy( objs, 0, laserPointArray, 0, length );

			double sum = 0.0;
			for ( int i = 0; i < length; i++ )
			{
				sum += laserPointArray[i].z;
			}
			// Example: two points at 911.800 and 911.900 give an average of 911.850 and, for C-5-1
			// at 911.778, a difference of 0.072. A positive difference means the laser average
			// lies above the mark.
			double average = sum / (double)length;
			difference = average - z;
			// The average, difference and count are followed by each individual elevation, so rows
			// have a variable number of columns.
			printStream.print( Fmt.fmt(average,DECIMAL_PLACE) + "," + Fmt.fmt(difference,DECIMAL_PLACE) + "," + length );
			for ( int i = 0; i < length; i++ )
			{
				printStream.print( "," + Fmt.fmt(laserPointArray[i].z,DECIMAL_PLACE) );
			}
		}

		// 改行を出力
		printStream.println();

		// レポートリスト行カウンタを増やす
		consecutive++;

		// 検査情報へ登録
		Point3d point = new Point3d( yIdeal, xIdeal, z );
		// The outline repeats its first corner as the fifth vertex to close the square, drawn at
		// the mark elevation. The check point uses the same swapped X/Y order as the laser points,
		// and the difference in its label is unformatted.
		Polyline3d polyline = new Polyline3d( 5 );
		polyline.add( minX, minY, z );
		polyline.add( maxX, minY, z );
		polyline.add( maxX, maxY, z );
		polyline.add( minX, maxY, z );
		polyline.add( minX, minY, z );
		checkInfo.addInfo( consecutive, desc1 + " " + desc2
								+ " 標高差=" + difference + " " + Fmt.getCoord(point,false),
						   polyline, point );
	}
}
