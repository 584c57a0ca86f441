/*
 * Builds a laser point density grid from the "sim" files in a chosen folder and saves the cells
 * that hold points as square polygons with count, density and colour attributes. actionPerformed
 * shows the dialog and checks the folder on the EDT, then spawn starts a worker thread that runs
 * runInBackground, runMonitored and process2. process2 sends each file through process3, which
 * takes the sheet rectangle from the file name and scale, loads points through createLaserData and
 * readSimFile, and counts them per cell in countPointsInMesh. Progress goes into the inherited
 * measure fields, and measureCanceled is checked after each stage. Cells with points from every
 * file collect in one shared list that saveShpFile writes once at the end.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * レーザの密度分布
 * 内部クラスに抜き出したデータをもつ
 */
public class LaserDensityAction extends MeasurableAction
{
	private static final long serialVersionUID = 1;

	/**
	 * Used as the dialog title, the prefix of report and status messages, and the check method
	 * name handed to the mediator.
	 */
	private static final String MENU_NAME = "レーザ計測点の密度分布";

	// ***********************************************************************************
	//	ixdefen.main.laser.LaserDensityAction.DataSet
	// ***********************************************************************************

	private class DataSet extends Rect2d
	{
		/**
		 * Number of laser points that fell in this cell; cells still at zero are never added to
		 * the output list.
		 */
		int count;

		DataSet( double minx, double miny, double maxx, double maxy )
		{
			super( minx, miny, maxx, maxy );
		}
	}

	// ***********************************************************************************

	/** ダイアログ */
	private LaserDensityDialog laserDensityDialog;

	/** メディエータ */
	private AppMediator appMediator;

	/** 処理している国土基本図数 */
	private int countSheetCurrent;

	/** 全国土基本図数 */
	private int countSheetAll;

	/**
	 * コンストラクタ
	 * @param appMediator
	 */
	public LaserDensityAction( AppMediator appMediator )
	{
		// The action label is the menu name with "..." appended.
		super( MENU_NAME + "..." );

		this.appMediator = appMediator;
	}

	/**
	 * メニュー選択時
	 *
	 * EDT
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and reused; pack and centering happen only the first time,
		// and later runs only re-initialize it.
		if( laserDensityDialog == null )
		{
			laserDensityDialog = new LaserDensityDialog( MENU_NAME, appMediator );
			laserDensityDialog.initialize();
			laserDensityDialog.pack();
			laserDensityDialog.setLocationToCenter( landFrame );
		}
		else
		{
			laserDensityDialog.initialize();
		}

		///////////////////////////////////
		laserDensityDialog.setVisible( true );
		///////////////////////////////////

		if( laserDensityDialog.isOK() == false ) return;

		// process2 reads this same folder from the dialog again on the worker thread, so the
		// dialog must keep its values after closing.
		String openSim = laserDensityDialog.getOpenSim();	// sim 開くフォルダ

		if( openSim == null || openSim.length() == 0 )
		{
			appMediator.showWarningDialog( "入力フォルダが指定されていません" );
			return;
		}

		File in = new File( openSim );
		if( in.exists() == false )
		{
			appMediator.showWarningDialog( "フォルダ[" + openSim + "]がありません" );
			return;
		}

		if( in.isDirectory() == false )
		{
			appMediator.showWarningDialog( "フォルダ[" + openSim + "]はフォルダではありません" );
			return;
		}

		// listFiles returns null when the path cannot be listed; that case and an empty folder
		// both stop here with a warning.
		File[] fileArray = in.listFiles();
		if( fileArray == null || fileArray.length == 0 )
		{
			appMediator.showWarningDialog( "フォルダ[" + openSim + "]にファイルがありません" );
			return;
		}

		// The report panel is opened on the EDT before the worker thread starts writing to it.
		appMediator.popReportPanel();	// Report Panel を開く

		spawn();
	}

	/**
	 * スレッド開始
	 *
	 * EDT
	 */
	private void spawn()
	{
		// The reading and counting run on a new thread so the EDT is not blocked; each menu
		// selection starts its own thread.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				runInBackground();
			}
		};

		(new Thread( r )).start();
	}

	/**
	 * メインルーチン
	 *
	 * 新スレッド
	 */
	private void runInBackground()
	{
		// Created first so that the timing reported in the finally block covers the whole run.
		Performance perform = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report( Reportable.SEPARATOR, perform.getMemoryInformation( false ) );
		landReport.report( Reportable.REPORT, MENU_NAME + "..." );

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message( MENU_NAME + "開始..." );

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The cursor saved just above is restored in the finally block on every exit path.
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

		try
		{
			MonitorMulti monitorMulti = new MonitorMulti( this, MENU_NAME );
			monitorMulti.spawn( appMediator.getLandFrame() );

			///////////////////////
			runMonitored( monitorMulti );
			///////////////////////
		}
		catch( OutOfMemoryError e )
		{
			// After an out-of-memory error, collection is requested before the warning is reported
			// and shown.
			System.gc();

			landReport.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
			landReport.report( Reportable.SEPARATOR, null );

			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );

			return;
		}
		catch( Exception e )
		{
			// Other exceptions are only printed; the finally block still restores the cursor and
			// closes the report.
			e.printStackTrace();
			return;
		}
		finally
		{
			// The finally block also runs after the catch blocks return, so measureProcessDone is
			// set in every case.
			landFrame.setCursor( cursor );

			perform.report( landReport );
			landReport.report( Reportable.REPORT, MENU_NAME + "終了" );
			landReport.report( Reportable.SEPARATOR, perform.getMemoryInformation( true ) );
			landStatusBar.message( MENU_NAME + "終了" );

			appMediator.showReportLastRow();

			measureProcessDone = true;
		}
	}

	/**
	 * 全ての国土基本図処理
	 * @param monitorMulti 監視
	 *
	 * 新スレッド
	 */
	private void runMonitored( MonitorMulti monitorMulti )
	{
		LandReport landReport = appMediator.getLandReport();

		// checkInfo collects one sheet outline per processed file in process3; confirmInfo is
		// passed down, but no code in this class adds to it.
		CheckInfo checkInfo = new CheckInfo( 1000 );
		CheckInfo confirmInfo = new CheckInfo( 1000 );

		/////////////////////////
		process2( checkInfo, confirmInfo, monitorMulti );
		/////////////////////////

		if( measureCanceled == true )
		{
			// After a cancel, the collected outlines are not handed to the mediator and no
			// coordinate panel is shown.
			landReport.report( Reportable.REPORT, "処理が途中でキャンセルされました" );
			return;
		}

		String checkMethodName = MENU_NAME;
		appMediator.setCheckInfoChecked( checkInfo, checkMethodName );
		appMediator.setCheckInfoConfirm( confirmInfo );
		appMediator.popCoordListPanelChecked();
	}

	/**
	 * 
	 * @param checkInfo
	 * @param confirmInfo
	 * @param monitorMulti
	 */
	private void process2( CheckInfo checkInfo, CheckInfo confirmInfo, MonitorMulti monitorMulti )
	{
		LandReport landReport = appMediator.getLandReport();

		// The folder is listed again here, so its contents may differ from the check made in
		// actionPerformed.
		String openSim = laserDensityDialog.getOpenSim();	// sim 開くフォルダ
		File in = new File( openSim );
		File[] fileArray = in.listFiles();

		int scale;
		// The dialog's scale choice is 500 or 1000, and anything else falls back to 2500;
		// SheetUtil uses it with the file name to find the sheet rectangle.
		if( laserDensityDialog.isScale500() ) scale = 500;
		else if( laserDensityDialog.isScale1000() ) scale = 1000;
		else scale = 2500;

		// 密度メッシュの集まり
		ArrayList<DataSet> meshArrayList = new ArrayList<>( 1000 );

		// Both counters feed the "current / all" progress label. countSheetAll counts every folder
		// entry, but countSheetCurrent only increases for files whose rectangle resolves, so
		// non-sim files make the total larger than the final current value.
		this.countSheetCurrent = 0;		// 処理している国土基本図数
		this.countSheetAll = fileArray.length;	// 全ての国土基本図数

		// A cancel breaks this loop, but the cells gathered so far still reach saveShpFile below.
		for( int i = 0 ; i < fileArray.length ; i++ )
		{
			/////////////////////////////////////////////
			process3( fileArray[ i ], scale, meshArrayList, checkInfo, confirmInfo, monitorMulti );
			/////////////////////////////////////////////

			if( measureCanceled == true ) break;	// キャンセル
		}

		int nMesh = meshArrayList.size();
		Chk.wrt( "LaserDensityAction::process2 size=" + nMesh );

		// With no occupied cells, nothing is written.
		if( nMesh == 0 )
		{
			landReport.report( Reportable.REPORT, "有効なメッシュはありません" );
			return;
		}

		/////////////////////////////////
		saveShpFile( meshArrayList );
		/////////////////////////////////
	}

	/**
	 * 1つの国土基本図を処理
	 * @param fileIn sim ファイル
	 * @param scale 縮尺
	 * @param meshArrayList 密度メッシュの集まり 追加
	 * @param checkInfo
	 * @param confirmInfo
	 * @param monitorMulti
	 */
	private void process3( File fileIn, int scale, ArrayList<DataSet> meshArrayList, 
			CheckInfo checkInfo, CheckInfo confirmInfo, MonitorMulti monitorMulti )
	{
		// 国土基本図矩形

		Rect2d rect2dSheet = getSheetRect( fileIn, scale, appMediator.getLandReport() );
		// Files that are not "sim" and names that do not give a rectangle are skipped here; only
		// the unresolved name case gets a report warning.
		if( rect2dSheet == null )
		{
			Chk.wrt( "LaserDensityAction::process3 null rect2dSheet for " + fileIn.getAbsolutePath() );
			return;
		}

		// 国土基本図描画

		this.countSheetCurrent++;

		// A closed outline of five vertices that repeats the first corner, all with z fixed at
		// -999.
		Polyline3d rect3d = new Polyline3d( 5 );
		rect3d.add( rect2dSheet.minX, rect2dSheet.minY, -999 );
		rect3d.add( rect2dSheet.maxX, rect2dSheet.minY, -999 );
		rect3d.add( rect2dSheet.maxX, rect2dSheet.maxY, -999 );
		rect3d.add( rect2dSheet.minX, rect2dSheet.maxY, -999 );
		rect3d.add( rect2dSheet.minX, rect2dSheet.minY, -999 );

		Point3d pt3d = new Point3d();
		// The outline's label is placed at the sheet's lower-left corner.
		pt3d.set( rect2dSheet.minX, rect2dSheet.minY, -999 );

		String label = "図郭 " + fileIn.getName();

		//////////////////////////////////////////////
		checkInfo.addInfo( label, rect3d, pt3d, rect3d );
		//////////////////////////////////////////////

		label = countSheetCurrent + " / " + countSheetAll + " " + fileIn.getName();

		//////////////////////////////////////////////
		LaserData laserData = createLaserData( fileIn, label );	// レーザデータを作成
		//////////////////////////////////////////////
		if( measureCanceled == true ) return;	// キャンセル

		// A null result means the file gave no points.
		if( laserData == null )
		{
			Chk.wrt( "LaserDensityAction::process3 null laserData for " + fileIn.getAbsolutePath() );
			return;
		}

		///////////////////////////////////////////////////////////////////////
		countPointsInMesh( laserData, rect2dSheet, meshArrayList, label, monitorMulti );
		///////////////////////////////////////////////////////////////////////
		if( measureCanceled == true ) return;	// キャンセル

		appMediator.showReportLastRow();
	}

	/**
	 * メッシュの中の点数計数
	 * @param laserData
	 * @param rect2dSheet
	 * @param meshArrayList 密度メッシュの集まり 追加
	 * @param label
	 * @param monitorMulti
	 */
	private void countPointsInMesh( LaserData laserData, Rect2d rect2dSheet,
			 ArrayList<DataSet> meshArrayList, String label, MonitorMulti monitorMulti  )
	{
		LaserPoint[] laserPointArray = laserData.getPointArray();
		if( laserPointArray == null ) return;

		// The same mesh size is read again in saveShpFile to compute cell area, so both reads must
		// return the same value.
		double meshSize = laserDensityDialog.getMeshSize();

		double dx = rect2dSheet.maxX - rect2dSheet.minX;
		double dy = rect2dSheet.maxY - rect2dSheet.minY;

		// The +0.1 absorbs floating error before truncation: 299.9999 / 2 gives 149.99995 and
		// becomes 150. A sheet width that is not a multiple of the mesh drops the remainder strip:
		// 300 / 7 gives 42.857 and becomes 42 cells covering 294, so points in the last 6 count as
		// outside.
		int meshX = (int)( dx / meshSize + 0.1 );
		int meshY = (int)( dy / meshSize + 0.1 );

		// メッシュ配列

		DataSet[] meshArray = new DataSet[ meshX * meshY ];

		int count = 0;

		// Cells are stored column by column, so cell (i, j) sits at index i * meshY + j.
		for( int i = 0 ; i < meshX ; i++ )
		{
			double x1 = rect2dSheet.minX + ( meshSize * (double)i );
			double x2 = x1 + meshSize;

			for( int j = 0 ; j < meshY ; j++ )
			{
				double y1 = rect2dSheet.minY + ( meshSize * (double)j );
				double y2 = y1 + meshSize;

				meshArray[ count ] = new DataSet( x1, y1, x2, y2 );
				count++;
			}
		}

		// 計測点配列

		count = 0;

		// Counts points that match no cell, such as points outside the sheet or in the dropped
		// remainder strip.
		int excess = 0;

		// The progress label and total switch from reading to counting for this sheet.
		this.measureString0 = label + " カウント";
		this.measureCountAll = laserPointArray.length;

		for( int i = 0 ; i < laserPointArray.length ; i++ )
		{
			this.measureString1 = ( i + 1 ) + "/" + laserPointArray.length;
			this.measureCountCurrent = i;

			double x = laserPointArray[ i ].getCoordX();
			double y = laserPointArray[ i ].getCoordY();

			boolean onArea = false;

			// A linear scan stops at the first cell whose isInsideOn test passes, so each point
			// adds to at most one cell; the cost is up to points × cells tests.
			for( int j = 0 ; j < meshArray.length ; j++ )
			{
				if( meshArray[ j ].isInsideOn( x, y ) == true )
				{
					meshArray[ j ].count++;
					onArea = true;
					break;
				}
			}

			if( onArea == false )
			{
				excess++;
			}
		}

		// The outside count is only logged and does not reach the report.
		Chk.wrt( "LaserDensityAction::proces4 outside=" + excess );

		// Only cells with at least one point are appended, so the shared list grows across every
		// sheet processed.
		for( int i = 0 ; i < meshArray.length ; i++ )
		{
			if( meshArray[ i ].count > 0 )
			{
				meshArrayList.add( meshArray[ i ] );
			}
		}
	}

	/**
	 * レーザデータを作成
	 * @param fileIn sim ファイル
	 * @param label
	 * @return
	 */
	private LaserData createLaserData( File fileIn, String label )
	{
		LaserData laserData = new LaserData();

		///////////////////////////////////////////////////////
		readSimFile( fileIn, laserData, label );
		///////////////////////////////////////////////////////
		if( measureCanceled == true ) return null;	// キャンセル

		// An empty file returns null so that process3 skips counting.
		int nLaserPoint = laserData.size();
		if( nLaserPoint == 0 ) return null;

		///////////////////////////////////////////////////////
		laserData.setUp();						//	ixdefen.laser.LaserData.setUp()
		///////////////////////////////////////////////////////

		return laserData;
	}

	/**
	 * sim ファイル読み込み
	 * @param fileIn
	 * @param laserData 追加
	 * @param label
	 */
	private void readSimFile( File fileIn, LaserData laserData, String label )
	{
		LandReport landReport = this.appMediator.getLandReport();

		// Progress is measured in bytes: the total is the file length, and each line adds its
		// length plus 2 for a two-character line end, so the figure is approximate for multibyte
		// text or other line endings.
		this.measureString0 = label + " リード " + fileIn.getAbsolutePath();	// 表示
		this.measureString1 = null;
		this.measureCountAll = fileIn.length();
		this.measureCountCurrent = 0L;

		double Xs;	// 実東距
		double Ys;	// 実北距
		double Zs;	// 実標高
		long lSindex;	// INS index

		try
		{
			FileReader filein = new FileReader( fileIn );
			BufferedReader br = new BufferedReader( filein );

			String str;

			ArrayList<String> orderArray;

			while( ( str = br.readLine() ) != null )
			{
				this.measureCountCurrent += str.length() + 2;	// 表示

				// Only lines that begin with "A01" are point records; all other lines are ignored.
				if( str.regionMatches( 0, "A01", 0, 3 ) )
				{
					orderArray = StringUtil.parseComma( str );
					// More than 5 fields are needed because index 5 is read. Field 4 gives X and
					// field 3 gives Y (note the swapped order), field 2 gives the index and field
					// 5 gives Z.
					if( orderArray.size() > 5 )
					{
						String sX = orderArray.get( 4 );
						String sY = orderArray.get( 3 );
						Xs = StringUtil.parseDouble( sX );
						Ys = StringUtil.parseDouble( sY );

						lSindex = 0;
						String sIndex = orderArray.get( 2 );
						// An index that is missing or not an integer is stored as 0.
						if( sIndex != null && StringUtil.isIntegerNumber( sIndex ) )
						{
							lSindex = Long.parseLong( sIndex );
						}

						String sZ = orderArray.get( 5 );
						Zs = StringUtil.parseDouble( sZ );

						////////////////////
						laserData.addPoint( Xs, Ys, Zs, lSindex );
						////////////////////
					}
				}
			}

			br.close();
		}
		catch( IOException e )
		{
			// On a read error the method returns quietly, and any points already added stay in
			// laserData.
			return;
		}
	}

	/**
	 * 国土基本図ファイルの外枠の座標形状を求める
	 * @param file 対象ファイル
	 * @param scale 縮尺
	 * @param report
	 * @return 外枠の座標形状
	 */
	private Rect2d getSheetRect( File file, int scale, LandReport report )
	{
		String sheetName = file.getName();

		// 拡張子をチェックして、処理振り分け

		String ext = StringUtil.getFileExtension( sheetName );

		if( ext == null ) return null;

		// The extension check is case-sensitive, so a file ending in "SIM" is rejected.
		if( ext.compareTo( "sim" ) != 0 ) return null;

		// The file name without its extension is the sheet name that SheetUtil turns into a
		// rectangle for the chosen scale.
		String body = StringUtil.getBodyName( sheetName );
		Rect2d rect2d = SheetUtil.getSheetRect( body, scale );
		if( rect2d == null )
		{
			if( report != null )
			{
				report.report( Reportable.WARNING, "図郭名から範囲が計算できません " + file.getAbsolutePath() );
			}
			return null;
		}

		return rect2d;
	}

	/**
	 * 計測点数ごとの色の情報付きのポリゴンを出力
	 * @param meshArrayList 密度メッシュの集まり
	 */
	private void saveShpFile( ArrayList<DataSet> meshArrayList )
	{
		LandReport landReport = appMediator.getLandReport();

		// With no output path, nothing is written and nothing is reported.
		String saveShp = laserDensityDialog.getSaveShp();
		if( saveShp == null || saveShp.length() == 0 ) return;

		File fileOut = new File( saveShp );	// 出力SHPファイル

		// Three attribute fields: COUNT as an integer, DENSITY as a number with 3 decimals, and
		// COLOR as 10 characters.
		String[] fieldNameArray = new String[ 3 ];
		char[] fieldTypeArray = new char[ 3 ];
		int[] lengthArray = new int[ 3 ];
		int[] decimalArray = new int[ 3 ];

		fieldNameArray[ 0 ] = "COUNT";
		fieldTypeArray[ 0 ] = 'N';
		lengthArray[ 0 ] = 10;
		decimalArray[ 0 ] = 0;

		fieldNameArray[ 1 ] = "DENSITY";
		fieldTypeArray[ 1 ] = 'N';
		lengthArray[ 1 ] = 10;
		decimalArray[ 1 ] = 3;

		fieldNameArray[ 2 ] = "COLOR";
		fieldTypeArray[ 2 ] = 'C';
		lengthArray[ 2 ] = 10;
		decimalArray[ 2 ] = 0;

		SHPData shpData = new SHPData( 5, fileOut.getName(), fileOut.getAbsolutePath(),
						fieldNameArray, fieldTypeArray, lengthArray, decimalArray, null, null, landReport );

		shpData.setEditable();

		double meshSize = laserDensityDialog.getMeshSize();
		// The cell area is in the squared units of the mesh size, so density is points per unit
		// area.
		double area = meshSize * meshSize;	// メッシュ面積

		SHPRecord record;
		Polyline3d poly;
		SHPPolyline shp;

		int n = meshArrayList.size();

		for( int i = 0 ; i < n ; i++ )
		{
			DataSet dataSet = meshArrayList.get( i );

			poly = new Polyline3d( 5 );
			poly.add( dataSet.minX, dataSet.minY, -999.0 );
			poly.add( dataSet.maxX, dataSet.minY, -999.0 );
			poly.add( dataSet.maxX, dataSet.maxY, -999.0 );
			poly.add( dataSet.minX, dataSet.maxY, -999.0 );
			poly.add( dataSet.minX, dataSet.minY, -999.0 );
			// The corners are added counterclockwise, and reversing them gives the clockwise ring
			// that the comment asks for.
			poly.reverse();		// 時計回り

			record = shpData.createNewRecord();

			// Example: mesh 2 gives area 4, and a count of 10 gives density 2.5, which falls in
			// the yellow band.
			double density = (double)dataSet.count / area;

			String color = null;
			// Bands run from red below 1 point per unit area up to blue at 5 or more, each one
			// unit wide.
			if( density < 1.0 ) color = "red";
			else if( density < 2.0 ) color = "magenta";
			else if( density < 3.0 ) color = "yellow";
			else if( density < 4.0 ) color = "green";
			else if( density < 5.0 ) color = "cyan";
			else color = "blue";

			record.setAttributeInt( 0, dataSet.count );
			record.setAttributeDouble( 1, density );
			record.setAttributeMisc( 2, color, landReport );

			shp = new SHPPolyline( poly, false, false, record );
			record.addElement( shp );
			shpData.addRecord( record );
		}

		// The file is written once, after every record has been added.
		SHPWriteUtil.writeShpPoly( shpData.getFullName(), shpData,
								0, -1, false, landReport, false );

		landReport.report( Reportable.REPORT, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize() );
	}
}
