/*
 * Splits LAS point clouds into one LAS file per third-order mesh cell, and can also write a KML
 * file of the cell bounds. Each point's plane rectangular X/Y is converted to latitude and
 * longitude in degrees, grouped by mesh, and saved under a file name built from the mesh code. In
 * fast mode every input file is read once, and points are bucketed in hashMapDataSet, which is
 * keyed by mesh code string. In slow mode the meshes covering the union of all header rectangles
 * are enumerated, and for each mesh the overlapping files are reread, keeping only points inside
 * it via dataSet_private and rect2d_bl_private. LASReader calls back processLasPoint, which picks
 * its mode by which of these fields is non-null. processDialog or processDialogForBatch must run
 * before process00, because every later step reads its settings from the dialog.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
 * LASから三次メッシュ別LAS <BR>
 *
 */
public class LASToThirdMesh0Action extends WelraTroAction implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "LASから三次メッシュ別LAS";

	/** ダイアログ */
	private LASToThirdMesh0Dialog lasToThirdMesh0Dialog;

	/** 三次メッシュの次数 */
	private static final int DEGREE_NUMBER_3 = 3;

	/** 平面直角座標系番号 */
	private int coordSystemNumber;

	/** キーを三次メッシュコードの文字列とした DataSet のハッシュマップ */
	private HashMap hashMapDataSet;

	/** データ、私専用 */
	private DataSet dataSet_private;

	/** BL矩形、私用 */
	private Rect2d rect2d_bl_private;


	/**
	 * コンストラクター <BR>
	 *
	 */
	public LASToThirdMesh0Action( boolean checkUsable, AppMediator appMediator )
	{
		super( MENU_NAME, checkUsable, appMediator);
	}


	/**
	 * ライセンスを許可するか確認 <BR>
	 *
	 */
	private void processCheckLicense( )
	{
		// This method only ever sets hasLicense to true, never back to false, so a value already
		// true stays true whatever these two checks return.
		if( OptOpt.option_nais21_co_jp_20241219() )
		{
			hasLicense = true;
		}

		if( AppOpt.isLicenseOK() )
		{
			hasLicense = true;
		}
	}


	/**
	 * ダイアログ用意 <BR>
	 *
	 */
	public boolean processDialog()
	{
		// ライセンスを許可するか
		processCheckLicense();

		// Without a license the user must accept that some output information is altered;
		// hasLicense is later passed to the LAS writer. Declining returns false, so the action
		// does not run.
		if( !hasLicense )
		{
			boolean confirm_result = appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します" );
			if( !confirm_result )
			{
				return false;
			}
		}

		String classNameLastName = Util.getClassName( );

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once. Later calls reuse it and only
		// re-initialize it, so it keeps its position.
		if( this.lasToThirdMesh0Dialog == null )
		{
			this.lasToThirdMesh0Dialog = new LASToThirdMesh0Dialog( MENU_NAME, classNameLastName, null, appMediator );
			this.lasToThirdMesh0Dialog.initialize( );
			this.lasToThirdMesh0Dialog.pack( );
			this.lasToThirdMesh0Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			this.lasToThirdMesh0Dialog.initialize( );
		}

		this.lasToThirdMesh0Dialog.setVisible( true );

		// Only an OK close lets the action go on; cancelling or closing the dialog returns false.
		if( !this.lasToThirdMesh0Dialog.isOK() )
		{
			return false;
		}

		return true;
	}


	/**
	 * バッチ処理のダイアログ用意 <BR>
	 *
	 */
	public void processDialogForBatch( File folderBatch, Reportable reportable )
	{
		// ライセンスを許可するか
		processCheckLicense();

		String classNameLastName = Util.getClassName( );

		LandFrame landFrame = appMediator.getLandFrame();

		if( this.lasToThirdMesh0Dialog == null )
		{
			this.lasToThirdMesh0Dialog = new LASToThirdMesh0Dialog( MENU_NAME, classNameLastName, folderBatch, appMediator );
			this.lasToThirdMesh0Dialog.initialize( );
			this.lasToThirdMesh0Dialog.pack( );
			this.lasToThirdMesh0Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			// In batch mode an existing dialog is reloaded for the batch folder before initialize,
			// and it is never shown here.
			this.lasToThirdMesh0Dialog.updateIni( true, folderBatch );
			this.lasToThirdMesh0Dialog.initialize( );
		}
	}


	/**
	 * 処理 <BR>
	 *
	 */
	public boolean process00( CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		// Always returns true, whatever happened; problems are only reported through landReport or
		// ErrorLog.
		process01( checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );

		return true;
	}


	/**
	 * 処置 <BR>
	 *
	 */
	private void process01( CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		if( !hasLicense )
		{
			landReport.report( Reportable.WARNING, menuName + " - ライセンスが設定されていません" );
		}

		try
		{
			process02( checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );
		}
		finally
		{
			// processLasPoint picks its mode by which of these fields is non-null. If a fast run
			// left hashMapDataSet set, a later slow run would send its points down the fast
			// branch, so the fields are cleared even when processing throws.
			this.hashMapDataSet = null;
			this.dataSet_private = null;
			this.rect2d_bl_private = null;
		}
	}


	/**
	 * 処置 <BR>
	 *
	 */
	private void process02( CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		// 平面直角座標系番号を取得
		this.coordSystemNumber = this.lasToThirdMesh0Dialog.getCoordSystemNumber( );
		// Kept in a field because processLasPoint, process20, process21 and processSaveLas all
		// convert with this coordinate system.
		this.landReport.report( Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber );

		// メモリ使用量の設定
		boolean processFast = this.lasToThirdMesh0Dialog.isProcessFast( );
		// These flags are only reported here; process04 reads them again to choose the mode.
		boolean processSlow = this.lasToThirdMesh0Dialog.isProcessSlow( );

		this.landReport.report( Reportable.REPORT, "高速、メモリ使用量は大 = " + processFast );
		this.landReport.report( Reportable.REPORT, "低速、メモリ使用量は小 = " + processSlow );

		process03( checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );
	}


	/**
	 * 処置 <BR>
	 *
	 */
	private void process03( CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		// 入力LASを取得
		String openFileLastPathString = this.lasToThirdMesh0Dialog.getOpenLas( );

		// 入力LASが指定されているか
		if( openFileLastPathString == null || openFileLastPathString.length( ) == 0 )
		{
			// A null or empty input path stops the run with a warning and produces no output.
			this.landReport.report( Reportable.WARNING, "入力のLASが指定されていません" );
			return;
		}

		// A single file is wrapped in a one-element array, so file and folder input both go
		// through process04.
		if( this.lasToThirdMesh0Dialog.isFileOrFolderFile( ) )
		{
			// 入力LASが存在するか
			File lasFile = new File( openFileLastPathString );
			if( !lasFile.exists( ) )
			{
				this.landReport.report( Reportable.WARNING, openFileLastPathString + " ファイルがありません" );
				return;
			}

			// 入力LASがファイルか
			if( !lasFile.isFile( ) )
			{
				this.landReport.report( Reportable.WARNING, openFileLastPathString + " ファイルではありません" );
				return;
			}

			File[] lasFileArray = new File[ 1 ];
			lasFileArray[ 0 ] = lasFile;

			process04( lasFileArray, checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );
		}
		else
		{
			File folderFile = new File( openFileLastPathString );
			File[] lasFileArray = LASFileFilter.listLasFiles( folderFile, this.landReport );
			// A null listing ends the run here without further output.
			if( lasFileArray == null )
			{
				return;
			}

			process04( lasFileArray, checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );
		}
	}


	/**
	 * 処置 <BR>
	 *
	 */
	private void process04( File[] lasFileArray, CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		String outputLasFolderPathString = this.lasToThirdMesh0Dialog.getSaveLas( );

		// 出力LASが指定されているか
		if( outputLasFolderPathString == null || outputLasFolderPathString.length( ) == 0 )
		{
			this.landReport.report( Reportable.WARNING, "LSAの出力フォルダが指定されていません" );
			return;
		}

		File outputLasFolder = new File( outputLasFolderPathString );

		// 出力LASのフォルダが存在するか
		if( !outputLasFolder.exists( ) )
		{
			// The output folder must already exist; it is never created.
			this.landReport.report( Reportable.WARNING, outputLasFolder.getAbsolutePath( ) + " LASの出力フォルダがありません" );
			return;
		}

		this.landReport.report( Reportable.REPORT, "LASの出力フォルダ = " + outputLasFolder.getAbsolutePath( ));

		// メモリ使用量の設定
		boolean processFast = this.lasToThirdMesh0Dialog.isProcessFast( );
		boolean processSlow = this.lasToThirdMesh0Dialog.isProcessSlow( );

		// Fast mode wins if both flags are set. If neither is set, only an error is logged and
		// nothing is written.
		if( processFast )
		{
			// 高速、メモリ使用量は大
			process10( lasFileArray, outputLasFolder, checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );
		}
		else if( processSlow )
		{
			// 低速、メモリ使用量は小
			process20( lasFileArray, outputLasFolder, checkInfo_WelraTro, checkInfo_Confirm, rect3d_Marker );
		}
		else
		{
			ErrorLog.println( "LASToThirdMesh0Action::process04 unknown" );
		}
	}


	/**
	 * 高速、メモリ使用量は大 <BR>
	 *
	 */
	private void process10( File[] lasFileArray, File outputLasFolder, CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		// Creating the map before reading is what switches processLasPoint to the fast branch;
		// each callback adds its point to the map.
		this.hashMapDataSet = new HashMap( );

		super.measureCountAll = lasFileArray.length;

		// 全部読み込む
		for( int ii = 0; ii < lasFileArray.length; ii++ )
		{
			super.measureCountCurrent = ii;
			super.measureString0 = "リード " + ( ii + 1 ) + " / " + lasFileArray.length + " " + lasFileArray[ ii ].getName( );

			LASReader lasReader = new LASReader( );
			lasReader.setLasPointProcessable( this );

			LandFrame landFrame = appMediator.getLandFrame();

			// readLasFile feeds every point to processLasPoint. A failed read aborts the whole run
			// before any saving, so points already bucketed from earlier files are never written.
			boolean readLasFile_result = lasReader.readLasFile( lasFileArray[ ii ], null, this.landReport, false, landFrame );
			if( !readLasFile_result )
			{
				ErrorLog.println( "LASConvertToCsvAttr1Action::process10 fail readLasFile" );
				return;
			}

			// LASのヘーダーを取得
			LASHeader hasHeader = LASReaderUtil.readLasHeader( lasFileArray[ ii ], this.landReport );

			// Each input file's header box is added to the check info, numbered from 1 in input
			// order.
			Rect3d rect3dLas = hasHeader.getRect3dHeader( );

			Polyline3d polyline3dBox1 = rect3dLas.createPolyline3dBox1( );

			Point3d point3dAverage = rect3dLas.createPoint3d( );

			checkInfo_WelraTro.addInfo( ( ii + 1 ), lasFileArray[ ii ].getName( ), polyline3dBox1, point3dAverage, polyline3dBox1 );

			// メモリ使用
			appMediator.updateMemoryStatus( );
		}

		// The map stays empty when no point could be converted, and then nothing is saved.
		if( this.hashMapDataSet.isEmpty( ) )
		{
			ErrorLog.println( "LASConvertToCsvAttr1Action::process10 this.hashMapDataSet is Empty" );
			return;
		}

		// DataSetの配列にする
		Collection collectionDataSet = this.hashMapDataSet.values( );

		Object[ ] objectDataSetArray = collectionDataSet.toArray( );
		DataSet[] dataSetArray = new DataSet[ objectDataSetArray.length ];
		// The values are copied into a typed array so that Arrays.sort can order them by
		// DataSet.compareTo. LAS files are therefore saved, and KML entries listed, in ascending
		// mesh code string order.
		System.arraycopy( objectDataSetArray, 0, dataSetArray, 0, objectDataSetArray.length );

		// メッシュコード順にソート
		Arrays.sort( dataSetArray );

		// for 確認用
		for( int ii = 0; ii < dataSetArray.length; ii++ )
		{
			// Diagnostic output of the point count held by each mesh.
			Chk.wrt( "LASConvertToCsvAttr1Action::process10 ii=" + ii + " size=" + Fmt.insertComma( dataSetArray[ ii ].arrayListLasPoint.size( )  ) );
		}

		// LASヘーダーの読み込み
		LASReaderUtil.readLasHeader( lasFileArray[ 0 ], this.landReport  );

		// The progress total is reset from the number of input files to the number of meshes for
		// the save phase.
		super.measureCountAll = dataSetArray.length;

		// 保存
		for( int ii = 0; ii < dataSetArray.length; ii++ )
		{
			super.measureCountCurrent = ii;
			super.measureString1 = ( ii + 1 ) + " / " + dataSetArray.length + " 保存 " + dataSetArray[ ii ].getMeshCodeStringWithHyphen( );

			// Every mesh is saved with the header of the first input file as its template.
			processSaveLas( lasFileArray, dataSetArray[ ii ], outputLasFolder, checkInfo_WelraTro, checkInfo_Confirm );
		}

		// The KML is written only after all LAS files, using each DataSet's count and degree
		// rectangle.
		processSaveKml( dataSetArray );
	}


	/**
	 * 低速、メモリ使用量は小 <BR>
	 *
	 */
	private void process20( File[] lasFileArray, File outputLasFolder, CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm, Rect3d rect3d_Marker )
	{
		// LASの全体を囲う矩形
		Rect3d rect3d_BLM = new Rect3d( );

		// LASを囲う矩形を求める
		for( int ii = 0; ii < lasFileArray.length; ii++ )
		{
			// LASのヘーダーを読み込む
			LASHeader hasHeader = LASReaderUtil.readLasHeader( lasFileArray[ ii ], this.landReport );
			// A missing header for any file aborts the whole slow run before any mesh is
			// processed.
			if( hasHeader == null )
			{
				ErrorLog.println( "LASToThirdMesh0Action::process20 hasHeader is null for " + lasFileArray[ ii ].getAbsolutePath( ) );
				return;
			}


			Rect3d rect3dLas = hasHeader.getRect3dHeader( );

			if( rect3dLas == null )
			{
				ErrorLog.println( "LASToThirdMesh0Action::process20 rect3dLas is null for " + lasFileArray[ ii ].getAbsolutePath( ) );
				return;
			}

			// The union of all header rectangles, in plane coordinates, decides which meshes are
			// enumerated.
			rect3d_BLM.expand( rect3dLas );
		}

		// LAS全体を囲う矩形
		Polyline3d polyline3dBox1 = rect3d_BLM.createPolyline3dBox1( );
		Point3d point3dAverage = rect3d_BLM.createPoint3d( );
		// Index 0 marks this union box, apart from per-file entries.
		checkInfo_WelraTro.addInfo( 0, "入力のLAS全体を囲む矩形", polyline3dBox1, point3dAverage, polyline3dBox1 );

		// LASの全体を囲う三次メッシュ
		BLMeshCode[ ] blMeshCodeArray = BLMeshCodeUtil.createBlMeshCode( rect3d_BLM.minX, rect3d_BLM.minY, rect3d_BLM.maxX, rect3d_BLM.maxY, this.coordSystemNumber, DEGREE_NUMBER_3, false );
		// One loop pass per enumerated mesh. For example, if the union covers six cells, files are
		// reread in six passes, each keeping only the points of its own cell.
		ArrayList arrayListDataSet = new ArrayList( blMeshCodeArray.length );

		super.measureCountAll = blMeshCodeArray.length;

		for( int ii = 0; ii < blMeshCodeArray.length; ii++ )
		{
			super.measureCountCurrent = ii;
			super.measureString0 = ( ii + 1 ) + " / " + Fmt.insertComma( blMeshCodeArray.length ) + " " + blMeshCodeArray[ ii ].getMeshCodeStringWithHyphen( );

			try
			{
				// データ
				this.dataSet_private = new DataSet( blMeshCodeArray[ ii ] );

				// Both fields must be set before process21, because the reader callback reads
				// them. hashMapDataSet is null on this path, so processLasPoint takes the slow
				// branch and tests each point against this BL rectangle.
				this.rect2d_bl_private = blMeshCodeArray[ ii ].createRect2dBl( );

				// After process21 reads and saves this mesh, its point list is dropped, but
				// countLasPoint and rect3dBl stay. The DataSet kept for the KML therefore holds
				// only what the KML needs.
				process21( lasFileArray, outputLasFolder, checkInfo_WelraTro, checkInfo_Confirm );

				// 後始末
				this.dataSet_private.chearArrayListLasPoint( );

				// 追加
				arrayListDataSet.add( this.dataSet_private );

				// メモリ使用
				System.gc( );
				appMediator.updateMemoryStatus( );
			}
			finally
			{
				// Cleared even when a pass throws, so no stale mesh state reaches later callbacks.
				this.dataSet_private = null;
				this.rect2d_bl_private = null;
			}
		}

		// Every enumerated mesh is added, including meshes whose count is 0, and the KML keeps
		// enumeration order instead of sorting.
		if( !arrayListDataSet.isEmpty( ) )
		{
			Object[ ] objectDataSetArray = arrayListDataSet.toArray( );
			DataSet[] dataSetArray = new DataSet[ objectDataSetArray.length ];
			System.arraycopy( objectDataSetArray, 0, dataSetArray, 0, objectDataSetArray.length );

			// KMLの保存
			processSaveKml( dataSetArray );
		}
	}


	/**
	 * 処置 <BR>
	 *
	 */
	private void process21( File[] lasFileArray, File outputLasFolder, CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm )
	{
		// The mesh rectangle is in plane coordinates so it can be compared with header boxes,
		// letting files that cannot touch this mesh be skipped without reading their points.
		Rect2d rect2d_BlMeshCode = this.dataSet_private.blMeshCode.createRect2dXy( this.coordSystemNumber );

		// 三次メッシュ内の点
		for( int jj = 0; jj < lasFileArray.length; jj++ )
		{
			// LASのヘーダーを読み込む
			LASHeader hasHeader = LASReaderUtil.readLasHeader( lasFileArray[ jj ], landReport );
			Rect3d rect3d_LAS = hasHeader.getRect3dHeader( );

			// 交差しているかのテスト
			if( !rect3d_LAS.isIntersect2D( rect2d_BlMeshCode ) )
			{
				continue;
			}

			LASReader lasReader = new LASReader( );
			lasReader.setLasPointProcessable( this );
			LandFrame landFrame = appMediator.getLandFrame();
			// The read feeds processLasPoint, which keeps only points inside rect2d_bl_private. A
			// failure returns without saving this mesh, and process20 moves on to the next mesh.
			boolean readLasFile_result = lasReader.readLasFile( lasFileArray[ jj ], null, this.landReport, false, landFrame );
			if( !readLasFile_result )
			{
				ErrorLog.println( "LASConvertToCsvAttr1Action::process21 fail readLasFile" );
				return;
			}
		}

		// 点数のテスト
		LASPoint[] lasPointArray = this.dataSet_private.getLasPoint( );
		// null means no point fell inside this mesh, so no LAS file is written for it.
		if( lasPointArray == null )
		{
			Chk.wrt( "LASConvertToCsvAttr1Action::process21 meshCode = " + dataSet_private.getMeshCodeStringWithHyphen( ) + " las point is zero" );
			return ;
		}
		else
		{
			Chk.wrt( "LASConvertToCsvAttr1Action::process21 meshCode = " + dataSet_private.getMeshCodeStringWithHyphen( ) + " las point = " + Fmt.insertComma( lasPointArray.length ) );
		}

		processSaveLas( lasFileArray, this.dataSet_private, outputLasFolder, checkInfo_WelraTro, checkInfo_Confirm );
	}


	/**
	 * 処理
	 *
	 */
	public void processLasPoint( LASPoint lasPoint )
	{
		// 経度、緯度を求める
		boolean calc_result = BL2XY.calcBL( lasPoint.x, lasPoint.y, this.coordSystemNumber );
		// calcBL leaves its result in the static fields radianB and radianL, read right after the
		// call. A point that cannot be converted is skipped.
		if( !calc_result )
		{
			ErrorLog.println( "LASToThirdMesh0Action::processLasPoint cannot get bl" );
			return;
		}

		double radianB = BL2XY.radianB;
		double radianL = BL2XY.radianL;

		double degreeB = Math.toDegrees( radianB );
		double degreeL = Math.toDegrees( radianL );

		// 高速、メモリ使用量は大
		if( this.hashMapDataSet != null )
		{
			// 三次メッシュ文字列
			String thirdMeshString = BLMeshCodeUtil.getThirdMeshCode( degreeB, degreeL, false );

			// The first point falling in a mesh creates its DataSet, built from the mesh code
			// string; later points of that mesh reuse the same entry.
			DataSet dataSet = (DataSet)this.hashMapDataSet.get( thirdMeshString );

			if( dataSet == null )
			{
				// 三次メッシュからのセルの情報
				BLMeshCode blMeshCode = BLMeshCodeUtil.createMesh( thirdMeshString );

				// 新規作成
				dataSet = new DataSet( blMeshCode );

				// ハッシュマップに保存
				this.hashMapDataSet.put( thirdMeshString, dataSet );
			}

			// 経度、緯度を登録
			lasPoint.setX( degreeL );
			lasPoint.setY( degreeB );

			// The point has just been overwritten with longitude as X and latitude as Y.
			// addLasPoint therefore widens the mesh rectangle in degrees, and the saved LAS holds
			// geographic coordinates.
			dataSet.addLasPoint( lasPoint );
		}
		// 低速、メモリ使用量は小
		else if( dataSet_private != null )
		{
			// 条件を満たすか
			boolean isInside = this.rect2d_bl_private.isInsideOnSpecial( degreeL, degreeB );

			// Points outside this mesh are dropped in this pass and are picked up in the pass for
			// their own mesh.
			if( isInside )
			{
				// 平面直角座標系を経度・緯度に変換済みを登録
				lasPoint.setX( degreeL );
				lasPoint.setY( degreeB );

				this.dataSet_private.addLasPoint( lasPoint );
			}
		}
		else
		{
			// Reached when neither mode's fields are set, for example when a read runs outside
			// process10 or process20.
			ErrorLog.println( "LASConvertToCsvAttr1Action::processLasPoint unknown" );
			return;
		}
	}


	/**
	 * 処理
	 *
	 */
	private void processSaveLas( File[] lasFileArray, DataSet dataSet, File outputLasFolder, CheckInfo checkInfo_WelraTro, CheckInfo checkInfo_Confirm )
	{
		// ファイル名の種別文字列
		String fileNameKindString = this.lasToThirdMesh0Dialog.getSaveLasFileStringKind( );

		// 出力簡易ファイル名の年月日文字列
		String fileNameYMDString = this.lasToThirdMesh0Dialog.getSaveLasStringYearMonthDay( );

		// 出力LASのファイル名を作成
		String outputPointFileNameString = "" + dataSet.getMeshCodeStringWithHyphen( );

		// ファイル名の種別文字列
		if( fileNameKindString != null && fileNameKindString.length( ) > 0 )
		{
			// The name is the hyphenated mesh code, then "-" and the kind string, then "-" and the
			// date string, each added only when non-empty. With both empty it is just the mesh
			// code plus ".las".
			outputPointFileNameString += "-";
			outputPointFileNameString += fileNameKindString;
		}

		// 年月日文字列
		if( fileNameYMDString != null && fileNameYMDString.length( ) > 0 )
		{
			outputPointFileNameString += "-";
			outputPointFileNameString += fileNameYMDString;
		}

		outputPointFileNameString += ".las";

		// 出力LASファイル
		File outputPointFilePassFile = new File( outputLasFolder, outputPointFileNameString );

		// LASの出力
		LASWriter lasWriter = new LASWriter( );

		// LASのヘーダーを読み込む
		LASHeader hasHeader = LASReaderUtil.readLasHeader( lasFileArray[ 0 ], this.landReport );


		//
		// Generation Software の保存
		//
		byte[] generationSoftware_open = null;
		// Generation software bytes are copied from the first input header only when the option is
		// on; otherwise null is passed.
		if( this.lasToThirdMesh0Dialog.isGenerationSoftwareOpen( )  )
		{
			generationSoftware_open = hasHeader.getGenerationSoftware0( );
		}


		//
		// Valiable Length Recordsの保存
		//
		long numberOfValiableLengthRecords = 0L;
		byte[] valiableLengthRecord_openArray = null;

		// The variable length record count and bytes are also carried over only on request;
		// otherwise the count is 0 and the bytes are null.
		if( this.lasToThirdMesh0Dialog.isVariableLengthRecords( ) )
		{
			numberOfValiableLengthRecords = hasHeader.getNumberOfVariableLengthRecords( );

			valiableLengthRecord_openArray = hasHeader.getValiableLengthRecord( );
		}

		// Point_Data_Format_ID 保存
		int pointDataFormatID1_save = hasHeader.getPointDataFormatID1( );

		// LAS の Point 配列
		LASPoint[] lasPointArray = dataSet.getLasPoint( );

		// A result of zero or less is treated as a failed save.
		int saveRow = lasWriter.saveLasFile1( hasHeader, lasPointArray, generationSoftware_open, numberOfValiableLengthRecords, pointDataFormatID1_save, valiableLengthRecord_openArray, outputPointFilePassFile, this.hasLicense, null );

		// On failure nothing is reported and no check info is added.
		if( saveRow <= 0 )
		{
			return;
		}

		this.landReport.reportSave( outputPointFilePassFile, "点数=" + Fmt.insertComma( lasPointArray.length ) );
		this.appMediator.showReportLastRow( );

		// LASのヘーダーを読み込む
		hasHeader = LASReaderUtil.readLasHeader( outputPointFilePassFile, this.landReport );
		// The saved header's box is in degrees. It is converted back to plane coordinates so the
		// check box lines up with the input boxes.
		Rect3d rect3d_LAS = hasHeader.getRect3dHeader( );


		rect3d_LAS.transformToXY4( this.coordSystemNumber );

		Polyline3d polyline3dBox1 = rect3d_LAS.createPolyline3dBox1( );

		Point3d point3dAverage = rect3d_LAS.createPoint3d( );

		// consecutiveConfirm numbers each saved file in the confirm check info across all meshes.
		this.consecutiveConfirm++;
		checkInfo_Confirm.addInfo( this.consecutiveConfirm, outputPointFilePassFile.getName( ), polyline3dBox1, point3dAverage, polyline3dBox1 );
	}


	/**
	 * KMLの保存
	 *
	 * @param dataSet
	 */
	private void processSaveKml( DataSet dataSet[ ] )
	{
		String kmlSavePathString = this.lasToThirdMesh0Dialog.getSaveKml( );

		// 出力KMLが指定されているか
		if( kmlSavePathString == null || kmlSavePathString.length( ) == 0 )
		{
			// No KML path means no KML is written.
			return;
		}

		// A path ending in neither kml nor kmz gets ".kml" appended. For example, "out" becomes
		// "out.kml", while "out.kmz" is kept as it is.
		if( !StringUtil.isSameExtension( kmlSavePathString, "kml" ) && !StringUtil.isSameExtension( kmlSavePathString, "kmz" )  )
		{
			kmlSavePathString = kmlSavePathString + ".kml";
		}

		// 名前のアレー
		String[] nameArray = new String[ dataSet.length ];

		// 経度緯度世界測地系
		Rect3d[] rect3dBl_Array = new Rect3d[ dataSet.length ];
		for( int ii = 0; ii < dataSet.length; ii++ )
		{
			// Each label is the hyphenated mesh code plus its point count with digit grouping.
			nameArray[ ii ] = dataSet[ ii ].getMeshCodeStringWithHyphen( ) + " 点数=" + Fmt.insertComma( dataSet[ ii ].getLasPointCount( ));

			rect3dBl_Array[ ii ] = dataSet[ ii ].getRect3dBl( );
		}

		// KMLを保存
		File saveFile = new File( kmlSavePathString );
		KMLSaveUtil.saveKmlFile( nameArray, rect3dBl_Array, 0, saveFile, landReport );
	}


	/**
	 * 内部クラス <BR>
	 *
	 */
	private class DataSet implements Comparable
	{
		/** 三次メッシュ */
		final BLMeshCode blMeshCode;

		/** ポイント配列 */
		private ArrayList arrayListLasPoint;

		/** ポイント数 */
		private int countLasPoint;

		/** 矩形 */
		private Rect3d rect3dBl;


		/**
		 * コンストラクター <BR>
		 *
		 */
		DataSet( BLMeshCode blMeshCode )
		{
			// Starts with no points and an empty rectangle, which each added point widens through
			// expand.
			this.arrayListLasPoint = new ArrayList( );

			this.countLasPoint = 0;

			this.rect3dBl = new Rect3d( );

			this.blMeshCode = blMeshCode;
		}


		/**
		 * BLメッシュコードを返す <BR>
		 *
		 */
		String getMeshCodeStringWithHyphen( )
		{
			return blMeshCode.getMeshCodeStringWithHyphen( );
		}


		/**
		 * LASのポイント数を返す <BR>
		 *
		 */
		int getLasPointCount( )
		{
			return this.countLasPoint;
		}


		/**
		 * ポイントの追加 <BR>
		 *
		 */
		void addLasPoint( LASPoint lasPoint )
		{
			this.arrayListLasPoint.add( lasPoint );
			// The count is kept apart from the list so it survives chearArrayListLasPoint and can
			// still feed the KML labels.
			this.countLasPoint++;


			this.rect3dBl.expand( lasPoint );
		}


		/**
		 * ポイントの取得 <BR>
		 *
		 */
		LASPoint[] getLasPoint( )
		{
			// Returns null instead of an empty array; callers treat null as a mesh with no points.
			if( this.arrayListLasPoint.isEmpty( ) )
			{
				return null;
			}

			// Returns the points as an array built from the list for the writer.
			return LASPointUtil.systemArraycopy( this.arrayListLasPoint );
		}


		/**
		 * ポイントの削除 <BR>
		 *
		 */
		void chearArrayListLasPoint( )
		{
			this.arrayListLasPoint.clear( );

			// After this the list is null, so addLasPoint and getLasPoint must not be called on
			// this DataSet again; only the count and the rectangle remain usable.
			this.arrayListLasPoint = null;
		}


		/**
		 * LASの矩形の取得(世界測地系)
		 *
		 */
		Rect3d getRect3dBl( )
		{
			return this.rect3dBl;
		}


		/**
		 * 比較 <BR>
		 *
		 */
		public int compareTo( Object other )
		{
			DataSet o = (DataSet)other;

			// Orders by the mesh code string without hyphens, using plain string comparison.
			return blMeshCode.getMeshCodeString( ).compareTo( o.blMeshCode.getMeshCodeString( ) );
		}
	}


}
