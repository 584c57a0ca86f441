/*
 * Loads a SIMA-style point file by thinning it on a regular mesh and adds the result to the map
 * scene. After the dialog confirms, a new thread reads the file twice. On the first pass,
 * readRegion finds the coordinate bounds. On the second, meshPoints re-reads every A01 record,
 * optionally drops points lying too far above an existing TIN, and putMeshPoint keeps the lowest
 * point in each mesh cell. toSimData turns the surviving cells into a SIMData, which loadPath
 * reports, loads into the scene and registers with a new SIMMediator. Progress is shared with a
 * MonitorMulti through the inherited measure fields.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SIMLoader;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** レーザデータ読み込み メッシュでサンプリングして読み込み
 */
public class LaserReadMeshAction extends MeasurableAction
{

	/** SeriarVersionUID */
	private static final long serialVersionUID = 1;

	/** メニュー名 */
	private static final String MENU_NAME = "開く SIMA共通フォーマット(メッシュによるサンプリング)";

	/** Appメディエータ */
	private AppMediator appMediator;

	/** 読み込みダイアログ */
	private LaserReadMeshDialog laserReadMeshDialog;


   /** コンストラクタ
    *  @param appMediator Appメディエータ
    */
   public LaserReadMeshAction( AppMediator appMediator )
   {
		// メニュー名をアクションに登録のみ
		super( MENU_NAME + "..." );

		this.appMediator = appMediator;
   }

 	/** 実際の読み込みアクションのトリガー
	 * 
	 *  @param evt アクション
 	 */
	public void actionPerformed( ActionEvent evt )
	{
		super.measureInitialize();

		// This is read on every trigger and passed to initialize, for both a new and a reused
		// dialog.
		boolean hasTin = appMediator.hasMapTin( 0 );

		// 読み込みダイアログ
     		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later runs only reinitialize it.
		if ( laserReadMeshDialog == null )
		{
			this.laserReadMeshDialog = new LaserReadMeshDialog( MENU_NAME, appMediator );
			laserReadMeshDialog.initialize( hasTin );
			laserReadMeshDialog.pack();
			laserReadMeshDialog.setLocationToCenter( landFrame );
		}
		else
		{
			laserReadMeshDialog.initialize( hasTin );
		}
		laserReadMeshDialog.setVisible( true );

		// Nothing is read, shown or loaded unless the dialog reports OK.
		if ( !laserReadMeshDialog.isOK() )
		{
			return;
		}

		// レポートビューを出す
		appMediator.popReportPanel();
		// メッセージ表示用ステータスバーをクリア
		appMediator.messageToStatusbar( null );

		spawn();
	}

	/** スレッド起動
	 *  1スレッドで処理を開始させるのみ
	 *
	 */
	private void spawn()
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				loadInBackground();
			}
		};
		// The boolean result of loadInBackground is discarded, so success or failure shows only
		// through the report, the dialogs and the scene.
		new Thread( runner ).start();
	}

	/** 別スレッドでの呼び出し用の読み込み処理メソッド
	 *
	 */
	private boolean loadInBackground()
	{
		// レポートの出力
		LandReport landReport = appMediator.getLandReport();
		// The path is read from the dialog on the worker thread, after actionPerformed has
		// returned.
		String path = laserReadMeshDialog.getFullName();

		// ステータス表示変更
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message( MENU_NAME + " " + path + "..." );
		// カーソルを変更
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		Cursor cursorWait = new Cursor( Cursor.WAIT_CURSOR );
		landFrame.setCursor( cursorWait );

		// Whatever the outcome, the finally block restores the cursor and sets measureProcessDone
		// to end the monitor.
		try
		{
			// モニタスレッドを起動
			new MonitorMulti( this, MENU_NAME ).spawn( appMediator.getLandFrame() );

			// The monitor is started before loading so that it can follow the measure strings and
			// counts that readRegion and meshPoints update.
			return loadPath( path );
		}
		catch ( OutOfMemoryError e )
		{
			// Collecting garbage after running out of memory frees what the aborted load held, so
			// the warnings and the dialog can still be created.
			System.gc();
			landReport.report( Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
			return false;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// カーソルを戻す
			landFrame.setCursor( cursorOld );
			// レポートの出力
			appMediator.showReportLastRow();

			// ダイアログを消す
			this.measureProcessDone = true;
		}
	}

	/** 別スレッドでの呼び出し用の読み込み処理メソッドその2
	 *
	 */
	private boolean loadPath( String path )
	{
		// フレーム
		appMediator.getLandFrame();
		// レポートの出力
		LandReport landReport = appMediator.getLandReport();

		// ファイルから読み込み
		File file = new File( path );
		// 読み込みに失敗した時
		SIMData simData = readMeshFile( file );
		// readMeshFile returns null on a read error or when no point survived sampling, and then
		// nothing is added to the scene.
		if ( simData == null )
		{
			return false;
		}

		simData.report( landReport );

		// 地図グループにオブジェクトグループを追加
		TrunkScene trunkScene = appMediator.getTrunkScene();

		trunkScene.addMapRectangle( simData.getBoundingBox(), false );

		// マップシーンに追加
		SIMScene simScene;
		Vector3d offsetVector = trunkScene.getOffsetVector();
		try
		{
			// Geometry is built relative to the scene's offset vector. Running out of memory here
			// is handled locally and returns false.
			simScene = new SIMLoader().load( simData, true, offsetVector );
			trunkScene.addMapGroup( simScene.getSceneGroup() );
		}
		catch ( OutOfMemoryError e )
		{
			System.gc();
			landReport.report( Reportable.WARNING, "メモリ不足で処理を中断しました" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
			return false;
		}

		// SIMファイル1つにつき1メディエータ保持し続ける
		SIMMediator simMediator = new SIMMediator( simData, simScene );
		// Each loaded file gets its own SIMMediator, held by appMediator and by a data manager
		// node named after the file.
		appMediator.addSimMediator( simMediator );

		appMediator.getDataManager().addSimaNode( file.getName(), simMediator, true );

		// 座標変換のリフレッシュ
		Point3d refCoord = trunkScene.getCenter();
		// The reference coordinate is reset to the scene centre after each successful load.
		appMediator.updateRefCoord( refCoord, 0, 0 );

		return true;
	}

	/** メッシュファイルを読み込んでレーザデータを返す
	 *
	 *  @param file 読み込むファイル
	 *  @return 読み込んだレーザデータ
	 */
	private SIMData readMeshFile( File file )
	{
		Rect3d rect3d = readRegion( file );
		if ( rect3d == null )
		{
			return null;
		}

		double meshSize = laserReadMeshDialog.getMeshSize();
		// Subtracting one mesh size before truncating keeps the offset below the minimum whenever
		// the mesh size is at least 1. Every dX - xOffset is then positive, so the integer
		// division in putMeshPoint acts as a floor. Example: minX -71525.7 with mesh 2.0 gives
		// -71527.7, truncated to -71527.
		int xOffset    = (int)( rect3d.minX - meshSize );
		int yOffset    = (int)( rect3d.minY - meshSize );

		return meshPoints( file, xOffset, yOffset );
	}

	/** 計測領域所得
	 *
	 */
	private Rect3d readRegion( File file )
	{
		LandReport landReport = appMediator.getLandReport();

		// 最大最小
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;

		// 全ての計測点数
		int countAll = 0;

		// プログレスバー
		measureString0 = file.getName() + " 範囲取得";
		measureString1 = null;
		measureCountAll = file.length();
		measureCountCurrent = 0;

		// ファイルから読み込み
		try
		{
			// ファイルを開く
			FileReader     fileReader     = new FileReader( file );
			BufferedReader bufferedReader = new BufferedReader( fileReader );

			// 読み込み処理
			String line;
			while ( ( line = bufferedReader.readLine() ) != null )
			{
				// Progress counts characters, adding each line's length plus 2 for a two-character
				// line end. This is compared with the file's byte length, so the bar is an
				// estimate.
				measureCountCurrent += line.length() + 2;

				// Only records starting with A01 are points, and they need at least six comma
				// fields. Y is taken from field 3, X from field 4 and Z from field 5, the swapped
				// mathematical order the report names.
				if ( line.regionMatches( 0, "A01", 0, 3 ) )
				{
					ArrayList stringList = StringUtil.parseComma( line );
					if ( stringList.size() > 5 )
					{
						String strX = (String)stringList.get( 4 );
						String strY = (String)stringList.get( 3 );
						String strZ = (String)stringList.get( 5 );

						double dX = StringUtil.parseDouble( strX );
						double dY = StringUtil.parseDouble( strY );
						double dZ = StringUtil.parseDouble( strZ );

						// 領域座標
						if ( dX < minX ) { minX = dX; }
						if ( dY < minY ) { minY = dY; }
						if ( dZ < minZ ) { minZ = dZ; }
						if ( dX > maxX ) { maxX = dX; }
						if ( dY > maxY ) { maxY = dY; }
						if ( dZ > maxZ ) { maxZ = dZ; }

						countAll++;
					}
				}
			}
			// ファイルを閉じる
			bufferedReader.close();
		}
		// 読み込み中にエラーが発生
		catch ( IOException e )
		{
			// Any read error fails the whole load; the range lines below are reported only after a
			// complete pass.
			return null;
		}

		landReport.report( Reportable.REPORT, "すべての座標データの範囲(数学座標)" );
		landReport.report( Reportable.REPORT, "X " + minX + "," + maxX + " : " + (maxX-minX) );
		landReport.report( Reportable.REPORT, "Y " + minY + "," + maxY + " : " + (maxY-minY) );
		landReport.report( Reportable.REPORT, "Z " + minZ + "," + maxZ + " : " + (maxZ-minZ) );
		landReport.report( Reportable.REPORT, "すべての座標データの数 = " + countAll );

		// If no A01 record was found, the bounds stay infinite; the second pass then registers no
		// points and toSimData returns null.
		return new Rect3d( minX, minY, minZ, maxX, maxY, maxZ );
	}

	/** メッシュサンプリング
	 *
	 */
	private SIMData meshPoints( File file, int xOffset, int yOffset )
	{
		LandReport landReport = appMediator.getLandReport();

		// TIN
		TriPointTile tin = null;
		// Z座標と比較するための座標
		Point3d coord = new Point3d();
		// 雲との差分チェック閾値
		double difference = 0;

		// 雲とみなすか
		if ( laserReadMeshDialog.isCloud() )
		{
			// TINを取得
			tin = appMediator.getTriPointTile( 0 );
			// The cloud test is switched on by the dialog and uses TIN 0 with the dialog's
			// threshold. Without it, tin stays null and every point goes to the mesh.
			difference = laserReadMeshDialog.getDifference();
		}

		int countCloud = 0;
		// HashMap( Xキー, HashMap( Yキー, 座標 ) )
		HashMap hashMapX = new HashMap( 1000 );

		// プログレスバー
		measureString0 = file.getName() + " メッシュサンプリング";
		measureString1 = null;
		measureCountAll = file.length();
		measureCountCurrent = 0;

		// ファイルから読み込み
		try
		{
			// ファイルを開く
			FileReader     fileReader     = new FileReader( file );
			BufferedReader bufferedReader = new BufferedReader( fileReader );

			// 読み込み処理
			String line;
			while ( ( line = bufferedReader.readLine() ) != null )
			{
				measureCountCurrent += line.length() + 2;

				if ( line.regionMatches( 0, "A01", 0, 3 ) )
				{
					ArrayList stringList = StringUtil.parseComma( line );
					if ( stringList.size() > 5 )
					{
						String strX = (String)stringList.get( 4 );
						String strY = (String)stringList.get( 3 );
						String strZ = (String)stringList.get( 5 );

						double dX = StringUtil.parseDouble( strX );
						double dY = StringUtil.parseDouble( strY );
						double dZ = StringUtil.parseDouble( strZ );

						// 雲とみなすか
						if ( tin != null )
						{
							// coord is reused for every point; the comparison below reads coord.z
							// as getElevationOnTin leaves it.
							coord.x = dX;
							coord.y = dY;

							if ( tin.getElevationOnTin( coord ) )
							{
								// A point is dropped only where the TIN gives an elevation and the
								// point is strictly higher than that elevation plus the threshold.
								// Example: a TIN height of 950.0 with threshold 5.0 drops 955.1
								// but keeps 955.0. Points for which the TIN lookup returns false
								// are kept.
								if ( dZ > coord.z + difference )
								{
						    			// 雲なのでパス
									countCloud++;
									continue;
								}
							}
						}

						// ハッシュマップに登録
						putMeshPoint( hashMapX, xOffset, yOffset, dX, dY, dZ );
					}
				}
			}
			// ファイルを閉じる
			bufferedReader.close();
		}
		// 読み込み中にエラーが発生
		catch ( IOException e )
		{
			return null;
		}

		if ( tin != null )
		{
			landReport.report( Reportable.REPORT, "雲とみなした点の数=" + countCloud );
		}

		// ハッシュマップからレーザデータを作成
		SIMData simData = toSimData( hashMapX, file.getName(), file.getAbsolutePath() );

		return simData;
	}

	/** ハッシュマップに登録
	 *
	 */
	private void putMeshPoint( HashMap hashMapX, int xOffset, int yOffset, double dX, double dY, double dZ )
	{
		// メッシュ間隔 (デシメートル単位)
		int interval = (int)( laserReadMeshDialog.getMeshSize() * 10 + 0.1 );

		// interval is the mesh size in decimetres, and the added 0.1 lets a product a hair below a
		// whole number still truncate to that number. Offsets are in decimetres too: dX 26.75 m
		// above xOffset gives xMesh 267, and a 2.0 mesh (interval 20) gives key 13, the cell
		// holding 260 to 279 dm.
		int xMesh = (int)( (dX - xOffset) * 10 );
		int yMesh = (int)( (dY - yOffset) * 10 );
		Integer key_x = new Integer( xMesh / interval );
		Integer key_y = new Integer( yMesh / interval );

		// Xをもとに
		HashMap hashMapY = (HashMap)hashMapX.get( key_x );
		// The outer map is keyed by the X cell index and each inner map by the Y cell index, with
		// each value being the point kept for that cell.
		if ( hashMapY == null )
		{
			// 登録
			hashMapY = new HashMap( 1000 );
			hashMapX.put( key_x, hashMapY );
			// Yをもとに
			hashMapY.put( key_y, new Point3d( dX, dY, dZ ) );
		}
		else
		{
			// Yをもとに
			Point3d coord = (Point3d)hashMapY.get( key_y );
			// 未登録の場合
			if ( coord == null )
			{
				// 登録
				hashMapY.put( key_y, new Point3d( dX, dY, dZ ) );
			}
			// すでに登録の場合
			else
			{
				// When a cell is hit again, the stored point is changed in place only if the new Z
				// is strictly lower, so each cell keeps its lowest point and the first one read
				// wins ties.
				if ( dZ < coord.z )
				{
					// 今読み込んだZの方が低い場合のみ修正
					coord.x = dX;
					coord.y = dY;
					coord.z = dZ;
				}
			}
		}
	}

	/** ハッシュマップからレーザデータを作成
	 *
	 */
	private SIMData toSimData( HashMap hashMapX, String name, String fullPath )
	{
		// An empty map, from a file with no usable records or with every point judged cloud,
		// yields null.
		if ( hashMapX.isEmpty() )
		{
			Chk.wrt( "LaserReadMeshAction::readMesh2 empty hashMapX" );
			return null;
		}

		SIMData simData = new SIMData( name, fullPath );

		int number = 0;
		Object[] objectX = hashMapX.values().toArray();
		Chk.wrt( "LaserReadMeshAction::readMesh2 hashMapX.length=" + objectX.length );
		// Points come out in HashMap iteration order, not spatial order, and are numbered
		// consecutively from 1 across all cells.
		for ( int i = 0; i < objectX.length; i++ )
		{
			HashMap hashMapY = (HashMap)objectX[i];
			Object[] objectY = hashMapY.values().toArray();
			Chk.wrt( "LaserReadMeshAction::readMesh2 hashMapY.length=" + objectY.length );
			for ( int j = 0; j < objectY.length; j++ )
			{
				int num = 3;
				Point3d point3d = (Point3d)objectY[j];
				number++;
				// Coordinates are formatted to num = 3 decimals for the text fields and also
				// passed as raw doubles. The running number is supplied twice.
				simData.addPoint( new SIMPoint(
						number, null,
						Fmt.fmt( point3d.x, num ), Fmt.fmt( point3d.y, num ), Fmt.fmt( point3d.z, num ),
						point3d.x, point3d.y, point3d.z, simData, number ) );
			}
		}
		Chk.wrt( "LaserReadMeshAction::readMesh2 count=" + number );

		return simData;
	}
}
