/*
 * Converts elevation TIFF files into one DM grid file per map sheet by reading the input twice. In
 * the first pass, each TIFF is read once with this object receiving every elevation point. That
 * pass records each file's extent and counts the points falling on each sheet. In the second pass,
 * run sheet by sheet in name order, only the TIFFs overlapping the sheet's expanded rectangle are
 * reread, and the points inside it are turned into a TIN, clipped to the sheet, resampled to a
 * regular grid and written out. The fields dataSetSaveDestination and dataSetOpenDestination
 * decide on each processXyz call which pass a point belongs to, and sheet outlines are then
 * optionally saved as SHP, DXF and KML and added as check entries.
 */
package ixdefen.main.tif;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)からDM(グリッド)
 */
public class TIFFElevToDmGrid0Action extends WelraTroAction implements PointProcessor
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "TIFF(標高)からDM(グリッド)";
	/** TIFFファイル TIFFからDMのダイアログ */
	private TIFFElevToDmGrid0Dialog tiffElevToDmGrid0Dialog;
	/** 図郭フィールド名　図郭 */
	private static final String FIELD_NAME_SHEET = "図郭";
	/** 点数フィールド名　ポイント数 */
	private static final String FIELD_NAME_COUNT = "ポイント数";
	/** 図郭名を表示する文字の高さ(m) */
	private static final double DXF_TEXT_HEIGHT = 10.0;
	
	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/** 読み込み中のTIFFファイルの情報 */
	private DataSetOpen dataSetOpenDestination = null;
	/** 処理中の図郭の保存データ */
	private DataSetSave dataSetSaveDestination = null;
	
	/** 
		コンストラクタ
		@param exec 親クラスに渡すフラグ
		@param appMediator	AppMediator
	*/
	public TIFFElevToDmGrid0Action( final boolean exec, final AppMediator appMediator )
	{
		// Only forwards the menu name, flag and mediator; the dialog itself is created later, on
		// the first processDialog or processDialogForBatch call.
		super( MENU_NAME , exec , appMediator );
	}
	
	/** ライセンスの有無を点検する */
	private void processCheckLicense()
	{
		// This method only ever sets hasLicense to true and never sets it to false.
		if( AppOpt.isLicenseOK() )
		{
			// 評価期間か、ライセンス設定済みならtrue
			hasLicense = true;
		}
	}
	
	/**  
		ダイアログを開く
		@return true OKボタンが押された false=キャンセル
	*/
	@Override
	public boolean processDialog()
	{
		// 評価期間か、ライセンス設定済みならtrue
		processCheckLicense();
		if( ! hasLicense )
		{
			// Without a license the user may still continue; declining the confirmation cancels
			// before any dialog is shown. The same unlicensed state is later passed to the DM, SHP
			// and DXF writers as boolKensyo.
			if( ! appMediator.showConfirmDialog( MENU_NAME 
				, "ライセンスが設定されていないので、一部のデータしか保存しません" ) )
			{
				return false;
			}
		}
		// クラス名の末尾の部分を取得する ○○○○Dialog ⇒ ○○○○
		final String classNameAction = Util.getClassName();
		Chk.wrt( "TIFFElevToDmGrid0Action::processDialog classNameAction=[" + classNameAction + "」" );
		
		final LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイアログ インスタンスがなければ作成する
		if( null == tiffElevToDmGrid0Dialog )
		{
			// Created once and kept in the field, so entered settings persist between runs; a null
			// batch file marks interactive use, and later calls only reinitialize it.
			tiffElevToDmGrid0Dialog = new TIFFElevToDmGrid0Dialog( 
				MENU_NAME 
				, classNameAction 
				, null
				, appMediator );
			tiffElevToDmGrid0Dialog.initialize();
			tiffElevToDmGrid0Dialog.pack();
			tiffElevToDmGrid0Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			tiffElevToDmGrid0Dialog.initialize();
		}
		tiffElevToDmGrid0Dialog.setVisible( true );
		// Returns true only when the dialog reports isOK; every setting read from process02 onward
		// comes from this dialog.
		if( ! tiffElevToDmGrid0Dialog.isOK() )
		{
			// OK以外のボタンで閉じられた場合 キャンセルボタンを押した場合
			return false;
		}
		return true;
	}
	
	/**
		TIFF(標高)からDM(グリッド)  ダイアログを開く 
		コマンド処理用 表示はしない　上書き保存する入力値を変更するだけ
		@param batchTxtFile バッチファイル
		@param followReportable バッチファイルのテキスト出力に処理している処理を表示する
	*/
	public void processDialogForBatch( final File batchTxtFile, final Reportable followReportable )
	{
		// 評価期間か、ライセンス設定済みならtrue
		processCheckLicense();
		
		// クラス名の末尾の部分を取得する ○○○○Dialog ⇒ ○○○○
		final String classNameAction = Util.getClassName();
		
		final LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイアログ インスタンスがなければ作成する
		if( null == tiffElevToDmGrid0Dialog )
		{
			// On first use the batch file goes to the constructor; on reuse the else branch passes
			// it through updateIni before initialize, so both paths load the batch file's values
			// without showing the dialog.
			tiffElevToDmGrid0Dialog = new TIFFElevToDmGrid0Dialog( 
				MENU_NAME 
				, classNameAction 
				, batchTxtFile 	// バッチ処理
				, appMediator );
			tiffElevToDmGrid0Dialog.initialize();
			tiffElevToDmGrid0Dialog.pack();
			tiffElevToDmGrid0Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			tiffElevToDmGrid0Dialog.updateIni( true, batchTxtFile );
			tiffElevToDmGrid0Dialog.initialize();	// ここで設定値を読み込む
		}
		// コマンド処理用 表示はしない 
	}
	
	/** 
		 変換処理の入口
	*/
	@Override
	public boolean process00( 
		final CheckInfo checkInfo0
		, final CheckInfo checkInfo1
		, final Rect3d selectRect3dTarget 
		)
	{
		// Returns true whenever process01 returns normally; problems are reported through
		// landReport or warning dialogs instead.
		process01( checkInfo0, checkInfo1, selectRect3dTarget );
		return true;
	}
	
	/** 
		 処理の始め
		 @param checkInfo0 点検用のチェック情報の型
		 @param checkInfo1 面
		 @param selectRect3dTarget 選択範囲の矩形枠
	*/
	public void process01( 
		final CheckInfo checkInfo0
		, final CheckInfo checkInfo1
		, final Rect3d selectRect3dTarget 
		)
	{
		// 評価版でなく、無効なライセンスなら
		if( ! hasLicense  )
		{
			// Processing still continues without a license; only this warning is added.
			landReport.report( Reportable.WARNING, menuName + " - "
				+ "ライセンスが設定されていません" );
		}
		
		// The finally block drops the per-run state even when an exception escapes, so the next
		// run starts from empty fields and the point lists can be garbage collected.
		try
		{
			process02( checkInfo0	, checkInfo1	, selectRect3dTarget );
		}
		finally // 正常に処理が完了した場合とエラーが発生した場合を問わずに実行される
		{
			// TIFF読み込みデータ
			dataSetOpenDestination = null;
			// TIFF書き込みデータ
			dataSetSaveDestination = null;
			
			// 保存する座標データ
			hashMapDataSetSave = null;
		}//finally
		
	}
	
	/**
		 設定値を報告して処理を続ける
		@param checkInfo0 点検用のチェック情報の型
		@param checkInfo1 面
		@param selectRect3dTarget 選択範囲の矩形枠
	*/
	public void process02( 
		final CheckInfo checkInfo0
		, final CheckInfo checkInfo1
		, final Rect3d selectRect3dTarget 
		)
	{
		// 平面直角座標系番号
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " 
			+ tiffElevToDmGrid0Dialog.getCoordSystemNumber() );
		
		// 地図情報レベル
		landReport.report(Reportable.REPORT, " 図郭別に保存するファイルの地図情報レベル = " 
			+ tiffElevToDmGrid0Dialog.getMapLevel() );
		
		// TINの作成方法
		if( tiffElevToDmGrid0Dialog.isProcessTinGrid() )
		{
			// TINの作成方法 グリッド
			landReport.report(Reportable.REPORT, " TINの作成方法 = グリッド" );
		}
		else
		{
			// TINの作成方法 ランダム
			landReport.report(Reportable.REPORT, " TINの作成方法 = ランダム" );
			
			// 図郭線からのオフセット(メートル)
			landReport.report( Reportable.REPORT, " 図郭線からのオフセット（メートル） = " 
				+ tiffElevToDmGrid0Dialog.getOffsetDistance() );
			// 三角ポリゴンの最大辺長を指定する
			if( tiffElevToDmGrid0Dialog.isMaxSideLength() )
			{
				landReport.report( Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = ON" );
			}
			else
			{
				landReport.report( Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = OFF" );
			}
		}
		
		// 保存するDMのグリッドの間隔
		landReport.report( Reportable.REPORT, " 保存するDMのグリッドの間隔 = " 
			+ tiffElevToDmGrid0Dialog.getGridSizeDouble() + "m" );
		
		// The settings reported here are read from the dialog again at each place they are used.
		process03( checkInfo0, checkInfo1, selectRect3dTarget );
	}
	
	/**
		 図郭ごとの処理の中心
		@param checkInfo0 点検用のチェック情報の型
		@param checkInfo1 面
		@param selectRect3dTarget 選択範囲の矩形枠
	*/
	public void process03( 
		final CheckInfo checkInfo0
		, final CheckInfo checkInfo1
		, final Rect3d selectRect3dTarget 
		)
	{
		// Both fields must be null before the first pass, because processXyz treats a null
		// dataSetSaveDestination as the signal to collect file extents and sheet counts rather
		// than sheet points.
		dataSetOpenDestination = null;
		dataSetSaveDestination = null;
		
		// 図郭ごとに範囲を保存するマップ
		hashMapDataSetSave = new HashMap();
		
		measureString0 = "TIFF(標高)の範囲等の情報収集";
		dataSetSaveDestination = null;
		// TIFFの範囲取得
		final DataSetOpen[] dataSetOpens = process10( checkInfo0, checkInfo1, selectRect3dTarget );
		System.gc();	// 読み込み後に　以前の要素が使っていた領域を返す
		
		// 何もない時終了
		if( hashMapDataSetSave.isEmpty() )
		{
			return;
		}
		
		// 図郭名の順に並べる
		final Object[] objects = hashMapDataSetSave.values().toArray();
		final DataSetSave[] dataSetSaves = new DataSetSave[ objects.length ];
		System.arraycopy( objects, 0, dataSetSaves, 0, objects.length );
		// Sheets are processed and written in ascending sheet-name order, using
		// DataSetSave.compareTo.
		Arrays.sort( dataSetSaves );
		hashMapDataSetSave = null;
		
		// 全点数を数える
		int countPointSum = 0;
		// Sums the first-pass counts, i.e. every point that was assigned to some sheet, before any
		// expansion or clipping.
		for( int i=0; i<dataSetSaves.length; i++ )
		{
			countPointSum += dataSetSaves[i].countPointIn;
		}
		// The average reported next uses integer division, e.g. 10 points over 3 sheets reports 3;
		// the sheet count is at least 1 here because an empty map returned earlier.
		landReport.report( Reportable.REPORT, "全点数 = " + Fmt.insertComma( countPointSum ) );
		// 図郭数
		landReport.report( Reportable.REPORT, "図郭数 = " + dataSetSaves.length );
		// 点数
		landReport.report( Reportable.REPORT, "図郭当たりの平均点数 = " 
			+ Fmt.insertComma( countPointSum / dataSetSaves.length ) );
		appMediator.showReportLastRow();
		
		// DMファイル保存用のフォルダ
		File folderSaveDm = null;
		// A blank setting, or a path that does not exist (with a warning), leaves folderSaveDm
		// null; sheets are then still triangulated and gridded, but no DM file is written.
		final String saveDm = tiffElevToDmGrid0Dialog.getSaveDm();
		if( null != saveDm && 0 < saveDm.length() )
		{
			folderSaveDm = new File( saveDm );
			if( ! folderSaveDm.exists() )
			{
				landReport.report( Reportable.WARNING, "DMファイル保存のフォルダがありません " 
					+ folderSaveDm.getAbsolutePath() );
				folderSaveDm = null;
				// 処理を続行する
			}
		}
		
		for( int i=0; i<dataSetSaves.length; i++ )
		{
			measureString0 = "図郭別ファイル保存 " + (1+i)+" / " + dataSetSaves.length
				+ " " + dataSetSaves[i].sheetName;
			
			// Marks the sheet being handled; process20 sets it again and resets it to null once
			// its TIFF rereads are done.
			dataSetSaveDestination = dataSetSaves[i];
			
			process20( dataSetOpens, dataSetSaves[i], folderSaveDm	
				, checkInfo0, checkInfo1 );
			
			// Cancellation is checked only between sheets, so the current sheet always finishes; a
			// cancelled run also skips the SHP, DXF, KML and check output after the loop.
			if( measureCanceled )
			{
				break;	// 中断する
			}
		}
		
		// 中断キーが押された時終了
		if( measureCanceled )	{	return;	}
		
		// 図郭SHPファイル保存
		processSaveShpSheet( dataSetSaves );
		
		// 図郭DXFファイル保存
		processSaveDxfSheet( dataSetSaves );
		
		// KMLファイル保存
		processSaveKml( dataSetSaves );
		
		// 点検の表示
		processConfirm0( dataSetSaves, checkInfo1 );
		
		// Runs only after every output is written; the mediator then refreshes its memory display.
		System.gc();	// 読み込み後に　以前の要素が使っていた領域を返す
		appMediator.updateMemoryStatus();
	}
	
	/**
		 処理１０
		@param checkInfo0 点検用のチェック情報の型
		@param checkInfo1 面
		@param selectRect3dTarget 選択範囲の矩形枠
		@return  全部のTIFFファイルの情報 
	*/
	public DataSetOpen[] process10( 
		final CheckInfo checkInfo0
		, final CheckInfo checkInfo1
		, final Rect3d selectRect3dTarget 
		)
	{
		// Holds only files whose read succeeded and produced points.
		final ArrayList arrayListDataSetOpen = new ArrayList( 100 );
		
		// ファイルまたはフォルダ
		if( ! tiffElevToDmGrid0Dialog.isFileOrFolderFile() )
		{
			// 読み込み元がフォルダの時
			final String openTif = tiffElevToDmGrid0Dialog.getOpenTif();
			// Folder mode: a blank path, a missing path, a non-directory or a folder without TIFFs
			// each shows a warning and returns null before any point is read, so
			// hashMapDataSetSave stays empty and process03 stops.
			if( null == openTif || 0 == openTif.length() )
			{
				appMediator.showWarningDialog( "入力フォルダが指定されていません" );
				return null;
			}
			// フォルダがない エラー
			final File folderOpenTif = new File( openTif );
			if( ! folderOpenTif.exists() )
			{
				appMediator.showWarningDialog( "フォルダ[" + openTif + "]がありません" );
				return null;
			}
			// フォルダでない エラー
			if( ! folderOpenTif.isDirectory() )
			{
				appMediator.showWarningDialog( "フォルダ[" + openTif 
					+ "]はフォルダではありません" );
				return null;
			}
			final File[] fileTifs = TIFFileUtil.listupTifFiles( folderOpenTif, landReport );
			if( null == fileTifs || 0 == fileTifs.length )
			{
				appMediator.showWarningDialog( "フォルダ[" + openTif + "]にファイルがありません" );
				return null;
			}
			
			landReport.report( Reportable.REPORT, "入力フォルダ " + folderOpenTif.getAbsolutePath() );
			
			// Each file is read in full here, counting every point into its sheet; the same files
			// are read again sheet by sheet in the second pass.
			for ( int i=0; i<fileTifs.length; ++i )
			{
				// 一つのTIFFを読み込む
				final DataSetOpen dataSetOpen = processOpen10( fileTifs[i]
					, checkInfo1	, selectRect3dTarget );
				if( null != dataSetOpen )
				{
					arrayListDataSetOpen.add( dataSetOpen );
				}
			}// i
		}
		else
		{
			// 読み込み元がファイルの時
			final String openTif = tiffElevToDmGrid0Dialog.getOpenTif();
			// Single-file mode applies the same checks, using isFile instead of isDirectory.
			if( null == openTif || 0 == openTif.length() )
			{
				appMediator.showWarningDialog( "入力ファイルが指定されていません" );
				return null;
			}
			// ファイルがない エラー
			final File fileOpenTif = new File( openTif );
			if( ! fileOpenTif.exists() )
			{
				appMediator.showWarningDialog( "ファイル[" + openTif + "]がありません" );
				return null;
			}
			// ファイルでない エラー
			if( ! fileOpenTif.isFile() )
			{
				appMediator.showWarningDialog( "ファイル[" + openTif 
					+ "]はファイルではありません" );
				return null;
			}
			landReport.report( Reportable.REPORT, "入力ファイル " + fileOpenTif.getAbsolutePath() );
			
			// 一つのTIFFを読み込む
			final DataSetOpen dataSetOpen = processOpen10( fileOpenTif
				, checkInfo1	, selectRect3dTarget );
			if( null != dataSetOpen )
			{
				arrayListDataSetOpen.add( dataSetOpen );
			}
		}// end if
		// 読み込めたTIFFがない
		if( arrayListDataSetOpen.isEmpty() )
		{
			return null;
		}
		final Object[] objects = arrayListDataSetOpen.toArray();
		final DataSetOpen[] dataSetOpens = new DataSetOpen[ objects.length ];
		System.arraycopy( objects, 0, dataSetOpens, 0, objects.length );
		// Sorted by file name alone, without the folder, so the first entry supplies the pixel
		// pitch used in process20.
		Arrays.sort( dataSetOpens );
		
		return dataSetOpens;
	}
	
	/**
		 保存図郭ごとの処理
		@param dataSetOpens 全部のTIFFファイルの情報
		@param dataSetSave 処理対象の図郭ごとの座標の範囲等
		@param folderSaveDm DM保存のフォルダ
		@param checkInfo0 点検用のチェック情報の型
		@param checkInfo1 面
	*/
	private void process20( 
		final DataSetOpen[] dataSetOpens
		, final DataSetSave dataSetSave
		, final File folderSaveDm	
		, final CheckInfo checkInfo0
		, final CheckInfo checkInfo1 
		)
	{
		
		// TINをグリッドで作成するか
		final boolean processTinGrid = tiffElevToDmGrid0Dialog.isProcessTinGrid();
		
		// TIFFの1ピクセルの大きさ(メートル)
		final double pitchX = dataSetOpens[0].pitchX;
		// The pixel size of the first TIFF in file-name order is applied to every sheet, both for
		// the grid-mode margin and for building the raster TIN.
		final double pitchY = dataSetOpens[0].pitchY;
		
		double offsetDistance;
		// 図郭を凖備する時の外枠
		if( processTinGrid )
		{
			double pitchXy = pitchX;
			if( pitchXy < pitchY )
			{
				pitchXy = pitchY;
			}
			// Grid mode widens the sheet by 1.1 pixels on every side, so the pixels just beyond
			// each sheet edge are gathered and the TIN reaches the edge; e.g. pitches 0.5 and 1.0
			// give 1.1 m. Random mode uses the offset from the dialog instead.
			offsetDistance = 1.1 * pitchXy;
		}
		else
		{
			// 図郭線からのオフセット（メートル）
			offsetDistance = tiffElevToDmGrid0Dialog.getOffsetDistance();
		}
		
		// オフセットで外側に広げる
		final Rect2d rect2dExpand = new Rect2d( 
			  dataSetSave.rect2dSheet.minX - offsetDistance
			, dataSetSave.rect2dSheet.minY - offsetDistance
			, dataSetSave.rect2dSheet.maxX + offsetDistance
			, dataSetSave.rect2dSheet.maxY + offsetDistance
			);
		// Stored on the sheet because processOpen21 tests every streamed point against it.
		dataSetSave.rect2dExpand = rect2dExpand;
		
		dataSetSaveDestination = dataSetSave;
		
		// The extents gathered in the first pass let TIFFs that cannot touch this sheet be skipped
		// instead of reread.
		for( int i=0; i<dataSetOpens.length; i++ )
		{
			// TIFFファイルの座標範囲が重なっている場合だけ処理する
			if( dataSetOpens[i].rect3dOpenTxt.isIntersect2D( rect2dExpand ) )
			{
				processOpen20( dataSetOpens[i].fileOpenTif );
			}
		}
		// countPoint3s counts points inside the expanded rectangle, so it includes points beyond
		// the sheet edge and can differ from countPointIn. Resetting the field to null ends the
		// second-pass routing in processXyz for this sheet.
		dataSetSaveDestination.countPoint3s = dataSetSaveDestination.arrayListPoint3d.size();
		dataSetSaveDestination = null;
		Chk.wrt( "TIFFElevToDmGrid0Action::process20 " + dataSetSave.sheetName 
			+ " " + Fmt.insertComma( dataSetSave.arrayListPoint3d.size() ) );
		// 点がなければ終了
		if( dataSetSave.arrayListPoint3d.isEmpty() )
		{
			return;
		}
		
		final Object[] objects = dataSetSave.arrayListPoint3d.toArray();
		final Point3d[] point3ds = new Point3d[ objects.length ];
		System.arraycopy( objects, 0, point3ds, 0, objects.length );
		
		// TINを作成するには3点以上必要
		if( point3ds.length < 3 )
		{
			// Fewer than three points cannot form a triangle, so such a sheet, like an empty one
			// above, gets no DM file.
			return;
		}
		landReport.report( Reportable.REPORT, dataSetSave.sheetName 
			+ " TIN作成に使うポイントの総数 = " + Fmt.insertComma( point3ds.length ) );
		appMediator.showReportLastRow();
		
		TriPointTile triPointTile1 = null;
		if( processTinGrid )
		{
			// Grid mode treats the points as a raster with the TIFF pixel pitch and triangulates
			// its cells; a null grid or triangle array ends processing of this sheet.
			final RectGridXY rectGridXY = RectGridXYUtil.createRectGridXy( 
				point3ds, pitchX, pitchY );
			if( null == rectGridXY )
			{
				ErrorLog.println( 
					"TIFFElevToDmGrid0Action::process20 rectGridXy is null" );
				return;
			}
			final TriPoint[] triPoint = rectGridXY.createTriPoint();
			if( null == triPoint )
			{
				Chk.wrt( 
					"TIFFElevToDmGrid0Action::process20 triPoint is null" );
				return;
			}
			// グリッドからTINを作成
			triPointTile1 = TriPointTileUtil.createTriPointTile( triPoint );
		}
		else
		{
			// TINの作成
			final TriPointTile triPointTile0 
				= TINUtil.createTriPointTile( (Polyline3d[])null, point3ds
				, false	// boolean isInsideBorder
				, false // boolean isClipOutside
				, (Component)null // Component component 
				);
			// Random mode triangulates the scattered points without breaklines, border handling or
			// clipping; a null result ends this sheet.
			if( null == triPointTile0 )
			{
				Chk.wrt( "TIFFElevToDmGrid0Action::process20 null triPointTile0" );
				return;
			}
			Chk.wrt( "TIFFElevToDmGrid0Action::process20 tri count = " 
				+ triPointTile0.size() );
			
			// 長辺三角形を削除する処理 
			if( tiffElevToDmGrid0Dialog.isMaxSideLength() )
			{
				final double maxSideLength = tiffElevToDmGrid0Dialog.getMaxSideLength();
				// If the option is on but the length is zero or less, triPointTile1 stays null and
				// the sheet is dropped at the null check below.
				if( 0 < maxSideLength )
				{
					// Removes triangles having an edge longer than the limit, e.g. with a 10 m
					// limit any triangle with a 15 m edge is dropped.
					triPointTile1 
						= TriPointTileUtil.removeLongEdgeTriangle(	triPointTile0, maxSideLength );
					if( null == triPointTile1 )
					{
						Chk.wrt( "TIFFElevToDmGrid0Action::process20 null triPointTile1" );
						return;
					}
				}// end if
			}// end if
			else
			{
				triPointTile1 = triPointTile0;
			}//end if
		}
		if( null == triPointTile1 )
		{
			ErrorLog.println( "TIFFElevToDmGrid0Action::process20 null triPointTile1" );
			return;
		}
		
		// 座標の小数点以下の桁数
		final RoundNumber roundNumber = new RoundNumber( 
			DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3 );
		
		// 図郭の範囲で三角ポリゴンを切り取る
		final TriPoint[] clippedTriPoint = TINUtil.getClippedTriPoint( triPointTile1
			, dataSetSave.rect2dSheet.minX, dataSetSave.rect2dSheet.minY
			, dataSetSave.rect2dSheet.maxX, dataSetSave.rect2dSheet.maxY
			, roundNumber );
		
		// Triangles are cut to the exact sheet rectangle with coordinates rounded to three
		// decimals, discarding the margin added by the expansion; a null result means nothing lies
		// inside the sheet.
		if( null == clippedTriPoint )
		{
			landReport.report( Reportable.WARNING, dataSetSave.sheetName 
				+ "について、図郭内の三角ポリゴンはありません" );
			return;
		}
		// 図郭内の三角ポリゴンの総数
		dataSetSave.countTriPolygon = clippedTriPoint.length;
		
		// TriPointTileに直す
		final TriPointTile triPointTileClip = TriPointTileUtil.createTriPointTile( clippedTriPoint );
		
		// The point list is released after the DM file is written, before the next sheet's points
		// are gathered.
		process21( dataSetSave, triPointTileClip, folderSaveDm, checkInfo0 );
		
		// 領域の解除
		dataSetSave.arrayListPoint3d = null;
		System.gc();	// 読み込み後に　以前の要素が使っていた領域を返す
		
		appMediator.showReportLastRow();
	}
	
	/**
		 保存図郭ごとのDM保存
		@param dataSetSave 処理対象の図郭ごとの座標の範囲等
		@param triPointTileClip 処理対象点群のTIN
		@param folderSaveDm DM保存のフォルダ
		@param checkInfo0 点検
	*/
	private void process21( 
		final DataSetSave dataSetSave
		, final TriPointTile triPointTileClip
		, final File folderSaveDm
		, final CheckInfo checkInfo0 
		)
	{
		final double gridSize = tiffElevToDmGrid0Dialog.getGridSizeDouble();
		
		final Rect2d rect2dSheet = dataSetSave.rect2dSheet;
		
		// 図郭に合わせてグリッドを切る
		final double spaceMeter = gridSize * 0.5;	// 長方形グリッドの外側を図郭からどれぐらい離すか
		// The grid rectangle is inset by half a grid cell from the sheet, e.g. a sheet spanning 0
		// to 1000 m with a 5 m grid gives a rectangle from 2.5 to 997.5 m; heights come from the
		// clipped TIN.
		final RectGridXY rectGridXy 
			= RectGridXYUtil.createRectGridXyFromTin( 
				triPointTileClip
				, new Rect2d( 
					  rect2dSheet.minX + spaceMeter
					, rect2dSheet.minY + spaceMeter
					, rect2dSheet.maxX - spaceMeter
					, rect2dSheet.maxY - spaceMeter
					), gridSize );

		// DMファイル保存用のフォルダ
		if( null != folderSaveDm )
		{
			// One DM file per sheet, named after the sheet, in the chosen folder; boolKensyo is
			// true when no license is set.
			final File dmFile = new File( folderSaveDm	
				, dataSetSave.sheetName + ".dm" );
			
			final boolean boolKensyo = ( ! hasLicense );
			DMWriteUtil.saveDmFileGrid( 
				rectGridXy, tiffElevToDmGrid0Dialog.getMapLevel()
				, dataSetSave.sheetName	
				, dataSetSave.rect2dSheet
				, dmFile
				, landReport, boolKensyo, checkInfo0 );
			
		}
		
		return;
	}
	
	/**
		 TIFFファイルを一つ読み込み、座標範囲と図郭を集める
		@param fileOpenTif 入力TIFFファイル
		@param checkInfo1 点検
		@param selectRect3dTarget 選択範囲の矩形枠
		@return TIFFファイルの情報ファイル名と座標範囲 
	*/
	private DataSetOpen processOpen10( 
		final File fileOpenTif
		, final CheckInfo checkInfo1 
		, final Rect3d selectRect3dTarget 
		)
	{
		measureString1 = "リード " + fileOpenTif.getAbsolutePath();
		
		// 処理中の図郭がないか
		final boolean isSheetRect = ( null == dataSetSaveDestination );
		
		// Called only from process10 while dataSetSaveDestination is null, so isSheetRect is true
		// and the reader receives this object in both receiver positions.
		final TIFFElevToDmGrid0Action landTextFileActionDestination 
			= this;
		final TIFFElevToDmGrid0Action landTextFileActionSelect 
			= isSheetRect ? this : null;
		
		final DataSetOpen dataSetOpen = new DataSetOpen( fileOpenTif );
		
		try
		{
			// processXyz expands this object's rect3dOpenTxt for every point, so the field must be
			// set before the read; the finally block clears it so no later point can reach this
			// file's data.
			dataSetOpenDestination = dataSetOpen;
			final Rect2d rect2dResult = new Rect2d();
			final Rect3d rect3dResult = new Rect3d();
			final double pitch[] = new double[2];
			
			final boolean processAllPointBoolean = true;
			// The bounds and pitch arrays are filled by the reader; only pitch is kept, its two
			// entries becoming the X and Y pixel sizes.
			final TIFElevReadInfo tifElevReadInfo	
				= TIFElevReadUtil.readElevation(
					  fileOpenTif
					, 0
					, landTextFileActionDestination 
					, landTextFileActionSelect 
					, rect2dResult	
					, rect3dResult	
					, pitch			// 戻り値 1ピクセルの大きさ(メートル)
					, landReport	// 表示用
					, processAllPointBoolean	// boolean processAllPointBoolean
					);
			if( null == tifElevReadInfo )	{	return null; }
			// 1ピクセルの大きさ(メートル)
			dataSetOpen.pitchX = pitch[0];
			dataSetOpen.pitchY = pitch[1];
			final int count	= tifElevReadInfo.getCountPoint();
			// A read that returns null or counts no points leaves this file out of the list, and
			// so out of the second pass.
			if( count <= 0 )
			{
				return null;
			}
			Chk.wrt( "TIFFElevToDmGrid0Action::processOpen10="	+ Fmt.insertComma( count ) );
		}
		finally
		{
			dataSetOpenDestination = null;
		}
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		return dataSetOpen;
	}
	
	/**
		 処理中の図郭の点を集めるためにTIFFファイルを読み込む
		@param fileOpenTif 入力TIFFファイル
	*/
	private void processOpen20( 
		final File fileOpenTif
		)
	{
		measureString1 = "リード " + fileOpenTif.getAbsolutePath();
		
		final TIFFElevToDmGrid0Action landTextFileActionDestination 
			= this;
		final TIFFElevToDmGrid0Action landTextFileActionSelect 
			= this;
		
		final Rect2d rect2dResult = new Rect2d();
		final Rect3d rect3dResult = new Rect3d();
		final double pitch[] = new double[2];
		
		final boolean processAllPointBoolean = true;
		// Second-pass read: process20 has set dataSetSaveDestination, so each point processXyz
		// receives goes to processOpen21 for the current sheet; the bounds and pitch filled here
		// are not used.
		final TIFElevReadInfo tifElevReadInfo	
			= TIFElevReadUtil.readElevation(
				  fileOpenTif
				, 0
				, landTextFileActionDestination 
				, landTextFileActionSelect 
				, rect2dResult	// 	Rect2d rect2dResult	
				, rect3dResult	
				, pitch			// 戻り値 1ピクセルの大きさ(メートル)
				, landReport	// 表示用
				, processAllPointBoolean	// boolean processAllPointBoolean
				);
		if( null == tifElevReadInfo )	{	return; }
		
		final int count	= tifElevReadInfo.getCountPoint();
		if( count <= 0 )
		{
			return;
		}
		Chk.wrt( "TIFFElevToDmGrid0Action::processOpen20="	+ Fmt.insertComma( count ) );
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}
	
	/**
		 処理インターフェイスTIFファイルを読み込むメソッドから呼び出される
		@param originX 原点からの座標値X(メートル)
		@param originY 原点からの座標値Y(メートル)
		@param originZ 原点からの座標値Z(メートル)
	*/
	@Override
	public void processXyz( final double originX, final double originY, final double originZ )
	{
		// Every point from the reader arrives here, and the pass is chosen per call from
		// dataSetSaveDestination, so the order in which callers set and clear the fields decides
		// where points go.
		final Point3d point3d = new Point3d( originX, originY, originZ );
		
		// 処理中の図郭がないか
		final boolean isSheetRect = ( null == dataSetSaveDestination );
		if( isSheetRect )
		{
			// 座標範囲
			dataSetOpenDestination.rect3dOpenTxt.expand( point3d );
			
			processOpen11( originX, originY, originZ );
		}
		else	// 図郭ごとのデータセットの処理
		{
			processOpen21( originX, originY, originZ );
		}
	}
	
	/**
		点の属する図郭を求め、図郭ごとの座標範囲と点数を記録する
		@param originX 原点からの座標値X(メートル)
		@param originY 原点からの座標値Y(メートル)
		@param originZ 原点からの座標値Z(メートル)
	*/
	private void processOpen11( 
		final double originX, final double originY, final double originZ )
	{
		// 座標系番号(1～19)
		final int coordSystemNumber = tiffElevToDmGrid0Dialog.getCoordSystemNumber();
		// 地図情報レベル
		final int mapLevel = tiffElevToDmGrid0Dialog.getMapLevel();
		// 地図情報レベル2500に４字区画を使うか
		final boolean mapLevel2500Four = tiffElevToDmGrid0Dialog.isMapLevel2500Four();
		
		final Rect2d result = new Rect2d();
		// Maps the point to the name of its sheet for the dialog's coordinate system, map level
		// and 2500 subdivision setting, and writes that sheet's bounds into result; a null name
		// skips the point, which is then counted nowhere.
		final String strSheetRect = SheetUtil.calcSheetRectFromPoint(
			  coordSystemNumber
			, mapLevel
			, mapLevel2500Four
			, false
			, originX, originY
			, result				// 図郭範囲の座標値(メートル)
			, landReport
			);
		// 図郭名
		if( null == strSheetRect )
		{
			Chk.wrt( "TIFFElevToDmGrid0Action::process10 null stirng" );
			return;
		}
		
		// 登録済みでなければ登録する
		DataSetSave dataSetSave = (DataSetSave)hashMapDataSetSave.get( strSheetRect );
		
		// First point of a new sheet: its point range starts as a zero-size box at that point, and
		// result becomes the sheet rectangle used for clipping, gridding and outlines.
		if( null == dataSetSave )
		{
			final Rect3d rect3dPoint = new Rect3d( originX, originY, originZ
				, originX, originY, originZ );
			
			dataSetSave = new DataSetSave( strSheetRect, result, rect3dPoint );	
			hashMapDataSetSave.put( strSheetRect, dataSetSave );
		}
		// 座標範囲の拡大
		dataSetSave.rect3dPoint.expand( originX, originY, originZ );
		// Expanding by the same first point leaves the new box unchanged, and the count then reads
		// 1.
		dataSetSave.countPointIn ++;
	}
	
	/**
		処理中の図郭の拡大範囲内にある点を保存する
		@param originX 原点からの座標値X(メートル)
		@param originY 原点からの座標値Y(メートル)
		@param originZ 原点からの座標値Z(メートル)
	*/
	private void processOpen21( 
		final double originX, final double originY, final double originZ )
	{
		// 拡大範囲の内側か
		if ( dataSetSaveDestination.rect2dExpand.isInsideOn( 
			originX, originY, false ) )
		{
			// Only points inside the expanded rectangle are kept; this can include points lying in
			// neighbouring sheets' area.
			final Point3d point3d = new Point3d( originX, originY, originZ );
			
			dataSetSaveDestination.arrayListPoint3d.add( point3d );
		}
	}
	
	/**
		 図郭SHPファイル保存 
		@param dataSetSaves 図郭毎の保存データ
	*/
	private void processSaveShpSheet( final DataSetSave[] dataSetSaves )
	{
		// 図郭SHPファイル保存
		String saveShpSheet = tiffElevToDmGrid0Dialog.getSaveShpSheet();
		// Output is optional: a blank path skips it, and a missing .shp extension is appended,
		// e.g. sheets becomes sheets.shp.
		if ( null != saveShpSheet && 0 != saveShpSheet.length() )
		{
			if( ! StringUtil.isSameExtension( saveShpSheet, "shp" ) )
			{
				saveShpSheet += ".shp";
			}
			final File shpFileSheet = new File( saveShpSheet );
			
			final String[] fieldNames = new String[2];
			final char[] fieldTypes = new char[2];
			final int[] fieldLengths = new int[2];
			final int[] fieldDecimalCounts = new int[2];
			final int[] record = null;
			
			int indexField = 0;
			// 文字列
			int indexField0 = 0;
			fieldNames[indexField0]	= FIELD_NAME_SHEET;
			fieldTypes[indexField0] = 'C';
			// The text field width is the length of the first sheet name in sorted order.
			fieldLengths[indexField0] = dataSetSaves[0].sheetName.length();	// 図郭番号の文字数
			
			indexField ++;
			indexField0 = indexField;
			fieldNames[indexField0]	= FIELD_NAME_COUNT;
			fieldTypes[indexField0] = 'N';
			fieldLengths[indexField0] = 10;
			
			// Shape type 5 is the shapefile polygon type; each record holds one sheet's name, its
			// point count and its outline.
			final SHPData shpSheetData = new SHPData( 5
				, shpFileSheet.getName(), shpFileSheet.getAbsolutePath()
				, fieldNames
				, fieldTypes
				, fieldLengths
				, fieldDecimalCounts
				, (int[])null
				, record
				, landReport
				);
			shpSheetData.setEditable();
			
			for ( int i=0; i<dataSetSaves.length; ++i )
			{
				// 1つの図郭
				final SHPRecord shpRecordSheet = shpSheetData.createNewRecord();
				
				shpRecordSheet.setAttributeString(
					FIELD_NAME_SHEET
					, dataSetSaves[i].sheetName );
				
				// This field receives the number of points gathered for the sheet, the same number
				// shown in the KML and check output.
				shpRecordSheet.setAttributeInt( FIELD_NAME_COUNT, dataSetSaves[i].countPoint3s );
				
				final Rect2d rect2dSheet = dataSetSaves[i].rect2dSheet;
				// A closed five-vertex ring around the sheet rectangle at zero height, whose
				// vertex order is reversed before it becomes the record's shape.
				final Polyline3d polyline3d = new Polyline3d( 5 );	// 4隅+閉じるための1点
				polyline3d.add( rect2dSheet.minX, rect2dSheet.minY, 0.0 );
				polyline3d.add( rect2dSheet.maxX, rect2dSheet.minY, 0.0 );
				polyline3d.add( rect2dSheet.maxX, rect2dSheet.maxY, 0.0 );
				polyline3d.add( rect2dSheet.minX, rect2dSheet.maxY, 0.0 );
				polyline3d.add( rect2dSheet.minX, rect2dSheet.minY, 0.0 );
				polyline3d.reverse();	// 頂点の順序を反転する
				final SHPPolyline shpPolyline 
					= new SHPPolyline( polyline3d, true, false, shpRecordSheet );
				
				shpRecordSheet.addElement( shpPolyline );
				
				shpSheetData.addRecord( shpRecordSheet );
				
			}// i
			
			// Unlicensed runs pass true as boolKensyo, as for the DM and DXF writers.
			final boolean boolKensyo = ( ! hasLicense );
			SHPWriteUtil.writeShpFile( shpSheetData, shpFileSheet, landReport
				, "図郭の数=" + Fmt.insertComma( dataSetSaves.length )
				, boolKensyo );
			
		}// end if
	}
	
	/** 
		 図郭DXFファイル保存 
		@param dataSetSaves 図郭毎の保存データ
	*/
	private void processSaveDxfSheet( final DataSetSave[] dataSetSaves )
	{
		// 図郭DXFファイル保存
		final String saveDxfSheet = tiffElevToDmGrid0Dialog.getSaveDxfSheet();
		if ( null != saveDxfSheet && 0 != saveDxfSheet.length() )
		{
			String path = saveDxfSheet;
			// Extension handling as for the SHP output: .dxf is appended when missing.
			if( ! StringUtil.isSameExtension( saveDxfSheet, "dxf" ) )
			{
				path += ".dxf";
			}
			final File file = new File( path );
			
			// 全図郭の座標境界を作る
			final Rect3d rect3dSaveDxfSheet = new Rect3d();
			// The drawing extent is the union of the sheets' point ranges, not of their sheet
			// rectangles.
			for ( int i=0; i<dataSetSaves.length; ++i )
			{
				rect3dSaveDxfSheet.expand( dataSetSaves[i].rect3dPoint );
			}
			
			final DXFData dxfData = new DXFData( 
				  rect3dSaveDxfSheet
				, file.getName(), file.getAbsolutePath()
				);
			
			// レイヤー
			for ( int i=0; i<dataSetSaves.length; ++i )
			{
				// レイヤー追加
				dxfData.addLayer( dataSetSaves[i].sheetName, 7, 0 );	// 白
			}
			
			// Each sheet has its own layer, color 7, holding its outline at the highest point
			// elevation of that sheet and its name as 10 m text placed 1 m inside the lower-left
			// corner.
			for ( int i=0; i<dataSetSaves.length; ++i )
			{
				// 1つの図郭
				// 図郭の外枠
				final Rect2d rect2dSheet = dataSetSaves[i].rect2dSheet;
				final double maxZ = dataSetSaves[i].rect3dPoint.maxZ;
				final Polyline3d polyline3d = new Polyline3d( 5 );		// 閉じるから5
				polyline3d.add( rect2dSheet.minX, rect2dSheet.minY, maxZ );
				polyline3d.add( rect2dSheet.maxX, rect2dSheet.minY, maxZ );
				polyline3d.add( rect2dSheet.maxX, rect2dSheet.maxY, maxZ );
				polyline3d.add( rect2dSheet.minX, rect2dSheet.maxY, maxZ );
				polyline3d.add( rect2dSheet.minX, rect2dSheet.minY, maxZ );
				
				final String layerName = dataSetSaves[i].sheetName;
				dxfData.addPolyline( polyline3d, layerName );
				
				// 図郭名の文字
				final DXFText dxfText = new DXFText( 
					  dataSetSaves[i].sheetName, "STANDARD"	// スタイル
					, rect2dSheet.minX + 1.0
					, rect2dSheet.minY + 1.0
					, maxZ
					, DXF_TEXT_HEIGHT, DXF_TEXT_HEIGHT
					, 0.0
					, false	// boolean isVertical	// 縦書き・横書き
					, 256	// int color カラーナンバー ByBlockBylayer
					);
				
				dxfData.addText( dxfText, layerName, null );
			}// i
			
			final ArrayList[][] lookupList = null;
			final boolean boolKensyo = ( ! hasLicense );
			final boolean success = dxfData.writeToFile( file.getAbsolutePath()
				, lookupList
				, boolKensyo
				, landReport
				);
			
			// The save is reported only when writeToFile returns true.
			if( success )
			{
				landReport.reportSave( file, "図郭の数=" + dataSetSaves.length );
			}
			
		}// end if
		
	}
	
	/** 
		 KMLファイル保存 
		@param dataSetSaves 図郭毎の保存データ
	*/
	private void processSaveKml( final DataSetSave[] dataSetSaves )
	{
		// 図郭KMLファイル保存
		String saveKmlSheet = tiffElevToDmGrid0Dialog.getSaveKmlSheet();
		if ( null != saveKmlSheet && 0 != saveKmlSheet.length() )
		{
			// 拡張子の確認
			if( ( ! StringUtil.isSameExtension( saveKmlSheet, "kml" ) ) 
				&& ( ! StringUtil.isSameExtension( saveKmlSheet, "kmz" ) ) )
			{
				// Both .kml and .kmz names are kept as given; any other name gets .kml appended.
				saveKmlSheet += ".kml";
			}
			
			final String[] stringPlacemark3d = new String[ dataSetSaves.length ];
			final Rect3d[] rect3dPlacemark = new Rect3d[ dataSetSaves.length ];
			for ( int i=0; i<dataSetSaves.length; ++i )
			{
				// Each placemark is labelled with the sheet name and its second-pass point count,
				// and spans the sheet's point range rather than its sheet rectangle.
				stringPlacemark3d[i] = dataSetSaves[i].sheetName
					+ " 点数=" + Fmt.insertComma( dataSetSaves[i].countPoint3s );
				
				rect3dPlacemark[i] = dataSetSaves[i].rect3dPoint;
			}
			
			final File fileKml = new File( saveKmlSheet );
			KMLSaveUtil.saveKmlFile( 
				  stringPlacemark3d
				, rect3dPlacemark
				, tiffElevToDmGrid0Dialog.getCoordSystemNumber()
				, fileKml
				, landReport
				);
			
		}// end if
	}
	
	/**
		 * 点検を表示する
		@param dataSetSave 処理対象の図郭ごとの座標の範囲等
		@param checkInfo1 面
	*/
	private void processConfirm0( 
		final DataSetSave[] dataSetSave
		, final CheckInfo checkInfo1
		)
	{
		// Numbering restarts at 1 on each run and increases by one per sheet in sorted order.
		consecutiveConfirm = 0;
		for( int i=0; i<dataSetSave.length; i++ )
		{
			// 座標境界を作る
			final Rect3d rect3dSheet = (Rect3d)dataSetSave[i].rect3dPoint.clone();
			// 四辺形状の境界
			final Polyline3d polyline3dConfirm0 = rect3dSheet.createPolyline3dBox1();
			
			// 番号の点に表示する
			final Point3d	point3dConfirm0 = new Point3d(
				( rect3dSheet.minX + rect3dSheet.maxX ) / 2.0
				, ( rect3dSheet.minY + rect3dSheet.maxY ) / 2.0
				, ( rect3dSheet.minZ + rect3dSheet.maxZ ) / 2.0
				);
			
			// The label point is the centre of the range, e.g. X from 100 to 300 gives 200; the
			// same box is passed as both check polylines.
			consecutiveConfirm ++;
			checkInfo1.addInfo(
				consecutiveConfirm	// int serialNumberGlobal
				, dataSetSave[i].sheetName + " 点数=" + Fmt.insertComma( dataSetSave[i].countPoint3s ) // String strCheck
				, polyline3dConfirm0	// Polyline3d polyline3dConfirm0
				, point3dConfirm0		// Point3d point3dConfirm0
				, polyline3dConfirm0	// Polyline3d polyline3dConfirm1
				) ;
		}
	}
	
	/** 図郭名ごとの保存データのマップ */
	private HashMap hashMapDataSetSave;
	
	/** 図郭ごとの保存データ */
	private class DataSetSave implements Comparable
	{
		/** 図郭番号 */
		String sheetName;
		/** 図郭範囲の座標値(メートル) */
		Rect2d rect2dSheet;
		/** 図郭範囲 TINを作る時に外側少し広げる */
		Rect2d rect2dExpand;
		/** 点群の座標範囲 */
		Rect3d rect3dPoint;
		
		/** 入力総点数 */
		int countPointIn = 0;
		/** 拡大した図郭範囲内の点群 */
		ArrayList arrayListPoint3d;
		/** 点群総数 */
		int countPoint3s;
		
		/** 三角ポリゴン数 */
		int countTriPolygon;
		
		/**
			 コンストラクタ  
			@param sheetName 図郭名(4611-562-3940-2など)
			@param rect2dSheet 座標範囲(メートル)
			@param rect3dPoint  点群の座標範囲
		*/
		DataSetSave( 
			 final String sheetName
			 , final Rect2d rect2dSheet
			 , final Rect3d rect3dPoint 
			 )
		{
			// The sheet name is both the sort key and the key under which processOpen11 stores
			// this object.
			this.sheetName = sheetName;
			this.rect2dSheet = rect2dSheet;
			this.rect3dPoint = rect3dPoint;
			// Each sheet reserves room for a million point references when it is created in the
			// first pass, before any point is stored in it.
			this.arrayListPoint3d = new ArrayList( 1000000 );
		}
		
		/** 
			 比較する図郭名だけを見る  
			@param object ソートのパーツ
			@return 0=0 +=大きい-=小さい
		*/
		@Override
		public int compareTo( final Object object ) 
		{
			final DataSetSave dataSetSave = (DataSetSave)object;
			// Plain String order on the name alone; processOpen11 keeps one entry per name, so no
			// two sorted entries share a name.
			return sheetName.compareTo( dataSetSave.sheetName );
		}
	}//class
	
	/** TIFFファイルの情報 */
	private class DataSetOpen implements Comparable
	{
		/** 入力TIFF TIFFファイル */
		File fileOpenTif;
		/** 読み込んだTIFFの座標範囲 */
		Rect3d rect3dOpenTxt	= new Rect3d();
		/** TIFF X方向のピッチ(メートル) */
		double pitchX;
		/** TIFF Y方向のピッチ(メートル) */
		double pitchY;
		
		/** 
			 コンストラクタ
			@param fileOpenTif 入力ファイル 
		*/
		DataSetOpen( final File fileOpenTif)
		{
			this.fileOpenTif= fileOpenTif;
		}
		
		/** 
			 ファイル名だけを比較する  
			@param object ソートのパーツ
			@return 0=0 +=大きい-=小さい
		*/
		@Override
		public int compareTo( final Object object ) 
		{
			final DataSetOpen dataSetOpen = (DataSetOpen)object;
			
			// Compares file names without their folders, so the folder path never affects the
			// order.
			return fileOpenTif.getName().compareTo(
				dataSetOpen.fileOpenTif.getName());
		}
	}//class
	
}// class TIFFElevToDmGrid0Action
