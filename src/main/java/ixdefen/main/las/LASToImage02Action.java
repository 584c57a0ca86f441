/*
 * Builds grayscale intensity images from LAS point clouds, one image per map sheet that covers the
 * points. After the dialog collects settings, process00 to process03 reset the shared intensity
 * range and report the settings. process10 and process11 then load one file, or every LAS file
 * found under a folder, into a single point list while widening the global intensity min/max held
 * in the instance fields. process20 and process21 split the points among per-sheet DataSet objects
 * through a RectChecker, and process30 and process31 write images, world files, an optional KML of
 * point extents and checkInfo records. DataSet reads the shared intensity fields when coloring
 * pixels, so the range must be settled before process20 runs.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LASからIntensityの白黒画像を図郭別に作成するメニューの動作
 */
public class LASToImage02Action extends WelraTroAction {
	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;
	/** メニューの表示文字列 */
	private static final String MENU_NAME = "LASからIntensityの白黒画像作成(図郭別)";
	/** LAS在点のINTENSITYの最小値 */
	private int intensity_min_private = Integer.MAX_VALUE;
	/** LAS在点のINTENSITYの最大値 */
	private int intensity_max_private = -1;
	/** ダイアログ */
	private LASToImage02Dialog lasToImage02Dialog;

	/**
	 * 構造器
	 * @param hasLicense ライセンスサポートの有無
	 * @param appMediator アプリケーション用の関数がまとめて登録されているインターフェイス
	 */
	public LASToImage02Action( final boolean hasLicense, final AppMediator appMediator )
	{
		super( MENU_NAME, hasLicense, appMediator );
	}

	/**
	 * 設定ダイアログ
	 * @return 次へ進む場合はtrue 親classの継承です。
	 */
	@Override
	public boolean processDialog()
	{
		// Without a license the user must confirm that part of the output will be altered;
		// declining returns false before the dialog is shown.
		if( !hasLicense )
		{
			if( appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します" ) == false )
				return false;
		}

		//****************************************************************
		// ダイアログの設定
		//****************************************************************
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs reuse the same
		// object and only call initialize on it again.
		if( this.lasToImage02Dialog == null )
		{
			this.lasToImage02Dialog = new LASToImage02Dialog( MENU_NAME, appMediator );
			this.lasToImage02Dialog.initialize();
			this.lasToImage02Dialog.pack();
			this.lasToImage02Dialog.setLocationToCenter( landFrame );
		}
		else
		{
			this.lasToImage02Dialog.initialize();
		}
		this.lasToImage02Dialog.setVisible( true );
		// isOK is read after setVisible returns; only a confirmed dialog returns true, which per
		// the inherited contract lets processing continue.
		if( this.lasToImage02Dialog.isOK() == false )
			return false;

		return true;
	}

	//********************************************************************
	//
	// 処理本体
	//
	//********************************************************************
	/**
	 * 本体0.
	 * @param checkInfo 座標値を計算して検査する情報
	 * @param errorInfo エラー座標値を保持する情報
	 * @param rect 頂点座標値の最大値、最小値
	 * @return true 計算に成功
	 */
	@Override
	public boolean process00( final CheckInfo checkInfo, final CheckInfo errorInfo, final Rect3d rect )
	{
		//****************************************************************
		// ここからが処理本体　処理はツリー構造になっている
		//****************************************************************
		this.process01( checkInfo, errorInfo, rect );

		//****************************************************************
		// 終わり
		//****************************************************************
		return true;
	}

	/**
	 * 本体1.
	 *
	 * @param checkInfo 座標値を計算して検査する情報
	 * @param errorInfo エラー座標値を保持する情報
	 * @param rect 頂点座標値の最大値、最小値
	 */
	private void process01( final CheckInfo checkInfo, final CheckInfo errorInfo, final Rect3d rect )
	{
		//****************************************************************
		// ライセンスが設定されているか確認
		//****************************************************************
		if( this.hasLicense == false )
		{
			// A missing license is only reported as a warning here; processing still continues.
			this.landReport.report( Reportable.WARNING, this.menuName + " - ライセンスが設定されていません" );
		}

		//****************************************************************
		// 計測を初期化
		//****************************************************************
		this.intensity_min_private = Integer.MAX_VALUE; 
		// Resets the shared range to sentinels before loading, so a previous run of this reused
		// action cannot leak its min/max into this one; process11 only ever widens these values.
		this.intensity_max_private = -1;

		//****************************************************************
		// ここからが処理本体　処理はツリー構造になっている
		//****************************************************************
		process02( checkInfo, errorInfo, rect );
	}

	/**
	 * 本体2.
	 *
	 * @param checkInfo 座標値を計算して検査する情報
	 * @param errorInfo エラー座標値を保持する情報
	 * @param rect 頂点座標値の最大値、最小値
	 */
	private void process02( final CheckInfo checkInfo, final CheckInfo errorInfo, final Rect3d rect )
	{
		//****************************************************************
		// ダイアログの情報を読み込む
		//****************************************************************
		final boolean is0_65535 = this.lasToImage02Dialog.isIntensityRange_0_65535();
		// This method only reports the dialog settings; each value is read again where it is used,
		// so nothing here changes state.
		final boolean isRecord = this.lasToImage02Dialog.isIntensityRangeRecord();
		final boolean isSpecify = this.lasToImage02Dialog.isIntensityRangeSpecify();
		this.landReport.report( Reportable.REPORT, "intensityの範囲 0 から 65535 = " + is0_65535 );
		this.landReport.report( Reportable.REPORT, "intensityの範囲 LASファイルに記録されている範囲 = " + isRecord );
		this.landReport.report( Reportable.REPORT, "intensityの範囲 指定する = " + isSpecify );
		// The specified min and max are only echoed here; process03 applies them.
		if( isSpecify )
		{
			final int intensityRange_min = this.lasToImage02Dialog.getIntensityRangeMin();
			final int intensityRange_max = this.lasToImage02Dialog.getIntensityRangeMax();
			this.landReport.report( Reportable.REPORT, "  " + intensityRange_min + " ～ " + intensityRange_max );
		}

		final int coordSystemNumber = this.lasToImage02Dialog.getCoordSystemNumber();
		this.landReport.report( Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber );

		final int mapLevel = this.lasToImage02Dialog.getMapLevel();
		final boolean is2500Four = this.lasToImage02Dialog.isMapLevel2500Four();
		// With the 2500 four-way split selected, the report shows that mode instead of the numeric
		// map level.
		if( is2500Four )
			this.landReport.report( Reportable.REPORT, "地図情報レベル = " + "2500の4分割");
		else
			this.landReport.report( Reportable.REPORT, "地図情報レベル = " + mapLevel );

		final int imageSizeX = this.lasToImage02Dialog.getImageSizeX();
		final int imageSizeY = this.lasToImage02Dialog.getImageSizeY();
		this.landReport.report( Reportable.REPORT, "保存する画像サイズ 幅 = " + imageSizeX );
		this.landReport.report( Reportable.REPORT, "保存する画像サイズ 高さ = " + imageSizeY );

		process03( checkInfo, errorInfo, rect );
	}

	/**
	 * 本体3.
	 *
	 * @param checkInfo 座標値を計算して検査する情報
	 * @param errorInfo エラー座標値を保持する情報
	 * @param rect 頂点座標値の最大値、最小値
	 */
	private void process03( final CheckInfo checkInfo, final CheckInfo errorInfo, final Rect3d rect )
	{
		//****************************************************************
		// 画像の保存先ディレクトリの確認
		//****************************************************************
		File fileImage = null;
		// A missing or empty save folder leaves fileImage null; process31 then skips image and
		// world files, while KML output and checkInfo records are still produced.
		final String saveImg = this.lasToImage02Dialog.getSaveImg();
		if( saveImg != null && saveImg.length() > 0 )
		{
			fileImage = new File( saveImg );
			// A folder path that does not exist is reported and dropped rather than ending the
			// run, with the same effect as leaving it empty.
			if( fileImage.exists() == false )
			{
				this.landReport.report( Reportable.WARNING, fileImage.getAbsolutePath() + "　画像ファイルの保存フォルダがありません" );
				appMediator.showReportLastRow();
				fileImage = null;
			}
		}

		//****************************************************************
		// LASデータを準備
		//****************************************************************
		LASPoint[] lasPoint = process10( checkInfo, errorInfo, rect );
		// null means no input, a bad path or no points at all; the reasons were already reported
		// by process10.
		if( lasPoint == null )
			return;
		// Checked on the measured range before any mode is applied, so data whose points all share
		// one intensity stops here even in the 0-65535 or specify modes; in record mode it also
		// keeps the divisor in setIntensity from being zero.
		if( this.intensity_max_private <= this.intensity_min_private )
		{
			this.landReport.report( Reportable.WARNING, "LASのintensityの値が全て同じです" );
			return;
		}

		//****************************************************************
		// 色を決めるintensityの範囲を決める
		//****************************************************************
		final boolean is0_65535 = this.lasToImage02Dialog.isIntensityRange_0_65535();
		final boolean isRecord = this.lasToImage02Dialog.isIntensityRangeRecord();
		final boolean isSpecify = this.lasToImage02Dialog.isIntensityRangeSpecify();
		// The modes set the range used for coloring: fixed 0..65535, the measured range left as
		// is, or the dialog values; DataSet.setIntensity reads these fields, so they must be set
		// before process20.
		if( is0_65535 )
		{
			this.intensity_min_private = 0; 
			this.intensity_max_private = 65535;
		}
		else if( isRecord )
		{
			this.landReport.report( Reportable.REPORT, "LAS全体のintensityの最大値 = " + this.intensity_max_private );
			this.landReport.report( Reportable.REPORT, "LAS全体のintensityの最小値 = " + this.intensity_min_private );
		}
		else if( isSpecify )
		{
			final int intensityRange_min = this.lasToImage02Dialog.getIntensityRangeMin();
			final int intensityRange_max = this.lasToImage02Dialog.getIntensityRangeMax();
			this.intensity_min_private = intensityRange_min; 
			this.intensity_max_private = intensityRange_max;
		}
		else
		{
			// If none of the three options is selected, nothing is drawn or saved; only an error
			// log line is written.
			ErrorLog.println( "LASToImage02Action::process03 unknown" );
			return;
		}

		this.appMediator.showReportLastRow();

		//****************************************************************
		// 画像生成
		//****************************************************************
		DataSet[] dataSet = this.process20( lasPoint );

		//****************************************************************
		// 画像ファイルに保存　KMLファイルに保存　KMZファイルに保存
		//****************************************************************
		this.process30( dataSet, fileImage, checkInfo );
	}

	//********************************************************************
	//
	// LASデータを読み込む
	//
	//********************************************************************
	/**
	 * LASデータを読み込む
	 *  
	 * @param checkInfo 座標値を計算して検査する情報
	 * @param errorInfo エラー座標値を保持する情報
	 * @param rect 頂点座標値の最大値、最小値
	 * @return LASデータ
	 */
	private LASPoint[] process10( final CheckInfo checkInfo, final CheckInfo errorInfo, final Rect3d rect )
	{
		//****************************************************************
		// LASデータを準備
		//****************************************************************
		ArrayList<LASPoint> list = new ArrayList<LASPoint>( 10000000 );
		// Points from every file go into one list, created just above with room for ten million
		// entries to limit regrowth; the dialog chooses between one file and a recursive folder
		// scan.
		if( this.lasToImage02Dialog.isFileOrFolderFile() )
		{
			//****************************************************************
			// 入力するファイルの確認
			//****************************************************************
			String openLas = this.lasToImage02Dialog.getOpenLas();
			// Each failed check reports a warning and returns null, which process03 treats as
			// nothing to do.
			if( openLas == null || openLas.length() == 0 )
			{
				this.landReport.report( Reportable.WARNING, "入力ファイルが指定されていません" );
				return null;
			}

			//****************************************************************
			// 入力ファイル
			//****************************************************************
			File fileOpen = new File( openLas );	
			if( fileOpen.exists() == false )
			{
				this.landReport.report( Reportable.WARNING, "ファイル[" + openLas + "]がありません" );
				return null;
			}
			// exists alone would accept a directory, so isFile is checked separately.
			if( fileOpen.isFile() == false )
			{
				this.landReport.report( Reportable.WARNING, "ファイル[" + openLas + "]はファイルではありません" );
				return null;
			}
			this.landReport.report( Reportable.REPORT, "入力ファイル " + fileOpen.getAbsolutePath() );

			// Appends this file's points to the list and widens the shared intensity range.
			process11( fileOpen, list, checkInfo, errorInfo, rect );
			this.appMediator.updateMemoryStatus();
		}
		else
		{
			//****************************************************************
			// ユーザーが入力したフォルダが存在するか確認
			//****************************************************************
			String openLas = this.lasToImage02Dialog.getOpenLas();
			if( openLas == null || openLas.length() == 0 )
			{
				this.landReport.report( Reportable.WARNING, "入力フォルダが指定されていません" );
				return null;
			}
			File folderOpen = new File( openLas );
			if( folderOpen.exists() == false )
			{
				this.landReport.report( Reportable.WARNING, "フォルダ[" + openLas + "]がありません" );
				return null;
			}
			// isDirectory rejects a path that exists but is a plain file.
			if( folderOpen.isDirectory() == false )
			{
				this.landReport.report( Reportable.WARNING, "フォルダ[" + openLas + "]はフォルダではありません" );
				return null;
			}

			//****************************************************************
			// フォルダを再帰検索して検索条件に合致するLASファイルをリストアップ
			//****************************************************************
			File[] fileLasArray = LASFileUtil.listupLasFiles( folderOpen, this.landReport );
			// A null result ends the run; a zero-length array instead runs no loop and falls
			// through to the empty-list check below.
			if( fileLasArray == null )
			{
				return null;
			}

			//****************************************************************
			// LASファイルごとに処理に入る
			//****************************************************************
			try
			{
				// measureCountAll, measureCountCurrent and measureString1 feed the progress
				// display; ii is zero-based, so the text shows ii + 1 of the total, e.g. "1 / 3
				// a.las" for the first of three files.
				this.measureCountAll = fileLasArray.length;
				for( int ii = 0; ii < fileLasArray.length; ii++ )
				{
					//****************************************************************
					// 時間計測
					//****************************************************************
					this.measureCountCurrent = ii;
					this.measureString1 = "" + (ii + 1) + " / " + fileLasArray.length + " " + fileLasArray[ii].getName();

					//****************************************************************
					// LASファイルごとに処理
					//****************************************************************
					process11( fileLasArray[ii], list, checkInfo, errorInfo, rect );

					//****************************************************************
					// GCを実行
					//****************************************************************
					System.gc();
					// GC is requested after each file and the memory display is refreshed, since
					// every file's points stay held in the shared list.
					this.appMediator.updateMemoryStatus();
				}
			}
			finally
			{
				// measureInitialize runs in finally, so the progress fields are reset even if
				// reading a file throws.
				super.measureInitialize();
			}
		}
		// No points from any file gives null, so process03 stops before its intensity check.
		if( list.isEmpty() )
			return null;

		//****************************************************************
		// リストから配列に変換
		//****************************************************************
		return LASPointUtil.systemArraycopy( list );
	}

	/**
	 * 1ファイルぶんのLASデータを読み込む
	 * ここで再帰検索したＬＡＳファイルごとに処理
	 *
	 * @param fileLas LASファイル
	 * @param list LASデータの読み込み結果を追加するリスト
	 * @param checkInfo 座標値を計算して検査する情報
	 * @param errorInfo エラー座標値を保持する情報
	 * @param rect 頂点座標値の最大値、最小値
	 */
	private void process11( final File fileLas, final ArrayList<LASPoint> list, final CheckInfo checkInfo, final CheckInfo errorInfo, final Rect3d rect )
	{
		//****************************************************************
		// LASファイルを読み込む
		//****************************************************************
		final LASData lasData = LASReaderUtil.readLasFile( fileLas, null, this.landReport, false, this.appMediator.getLandFrame() );
		// A file that cannot be read is only logged; in folder mode the loop goes on with the next
		// file.
		if( lasData == null )
		{
			ErrorLog.println( "LASToImage02Action::process11 null lasData" );
			return;
		}
		final LASPoint[] lasPoint = lasData.getLasPoint();
		if( lasPoint == null )
		{
			ErrorLog.println( "LASToImage02Action::process11 null lasPoint0" );
			return;
		}

		//****************************************************************
		// リストに追加、計測
		//****************************************************************
		int intensity_max_current = -1;
		// The per-file range starts from sentinels; e.g. a file with intensities 10, 200 and 40
		// ends with min 10 and max 200.
		int intensity_min_current = Integer.MAX_VALUE; 
		for( int ii = 0; ii < lasPoint.length; ii++ )
		{
			list.add( lasPoint[ii] );

			final int intensity = lasPoint[ii].getIntensity();
			if( intensity > intensity_max_current )
				intensity_max_current = intensity;
			if( intensity < intensity_min_current )
				intensity_min_current = intensity;
		}
		// Merges the per-file range into the fields: if earlier files gave 5..150 and this one
		// 10..200, the fields become 5..200.
		if( intensity_max_current > this.intensity_max_private )
			this.intensity_max_private = intensity_max_current;
		if( intensity_min_current < this.intensity_min_private )
			this.intensity_min_private = intensity_min_current;

		//****************************************************************
		// レポート
		//****************************************************************
		Rect3d rectLAS = new Rect3d();
		// The extent of this file alone, used only for the report and debug output below.
		rectLAS.expand( lasPoint );
		
		this.landReport.report( Reportable.REPORT, "　東西 " + rectLAS.minX + " " + rectLAS.maxX + " 幅=" + (rectLAS.maxX - rectLAS.minX ) );
		this.landReport.report( Reportable.REPORT, "　南北 " + rectLAS.minY + " " + rectLAS.maxY + " 高さ=" + (rectLAS.maxY - rectLAS.minY ) );
		this.landReport.report( Reportable.REPORT, "　intensityの最大値 " + intensity_max_current );
		this.landReport.report( Reportable.REPORT, "　intensityの最小値 " + intensity_min_current );
		this.appMediator.showReportLastRow();

		double width = rectLAS.maxX - rectLAS.minX;
		Chk.wrt( "LASToImage02Action::process11 width = " + width );
		double height = rectLAS.maxY - rectLAS.minY;
		Chk.wrt( "LASToImage02Action::process11 height = " + height );
	}

	//********************************************************************
	//
	// LASデータを画像にする
	//
	//********************************************************************
	/**
	 * LASデータを画像にする
	 *  
	 * @param lasPoint LASデータ
	 * @return LASデータを画像化したもの
	 */
	private DataSet[] process20( final LASPoint[] lasPoint )
	{
		Chk.wrt( "LASToImage02Action::process20 lasPoint.length = " + Fmt.insertComma( lasPoint.length ) );

		// Bounding box of all loaded points; its XY extent decides which sheets are produced and
		// bounds the RectChecker.
		Rect3d rect3dPoint = new Rect3d();
		rect3dPoint.expand( lasPoint );

		final int coordSystemNumber = this.lasToImage02Dialog.getCoordSystemNumber();
		int mapLevel = this.lasToImage02Dialog.getMapLevel();
		final boolean is2500Four = this.lasToImage02Dialog.isMapLevel2500Four();

		//****************************************************************
		// dataSetを準備
		//****************************************************************
		ArrayList<String> arraySheet = new ArrayList<String>( 100 );
		ArrayList<Rect2d> arrayRect2d = new ArrayList<Rect2d>( 100 );
		// calcSheetRect fills the name list and rectangle list in parallel for the chosen
		// coordinate system and map level and returns how many sheets it produced; index ii of
		// both lists refers to the same sheet.
		int sheetSize = SheetUtil.calcSheetRect( coordSystemNumber, mapLevel, is2500Four, false, rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY, arraySheet, arrayRect2d, this.landReport );
		Chk.wrt( "LASToImage02Action::process20 sheet size=" + sheetSize );

		//点の範囲でチェッカーを作成
		Rect2d rectPoly = new Rect2d( rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY );
		// The checker is sized for sheetSize rectangles over the point extent; each sheet
		// rectangle is registered with its DataSet as source, so lookups lead straight to the
		// DataSet.
		final RectChecker rectChecker = new RectChecker( rectPoly, sheetSize );

		//画像に図郭を設定
		final DataSet[] dataSet = new DataSet[sheetSize];
		for( int ii = 0; ii < sheetSize; ii++ )
		{
			final String stringSheet = arraySheet.get( ii );
			final Rect2d rect2dSheet = arrayRect2d.get( ii );
			// Construction only stores the sheet and dialog settings; the image is allocated
			// later, and only for sheets that receive a point.
			dataSet[ii] = new DataSet( stringSheet, rect2dSheet );
			rectChecker.addRect( rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY, dataSet[ii] );
			this.appMediator.updateMemoryStatus();
		}

		//****************************************************************
		// LASを図郭の画像ごとに分類
		//****************************************************************
		process21( lasPoint, rectChecker );

		return dataSet;
	}

	/**
	 * LASを図郭の画像ごとに分類
	 * @param lasPoint LASデータ
	 * @param rectChecker 範囲のチェッカー
	 */
	private void process21( final LASPoint[] lasPoint, final RectChecker rectChecker )
	{
		// Reused for every point; getRectByPoint returns how many entries are valid, and only that
		// many are read.
		final ArrayList<Rect2s> arrayRect2s = new ArrayList<Rect2s>( 4 );

		//****************************************************************
		// 点ごとに、該当する図郭の画像のピクセルを設定
		//****************************************************************
		this.measureString0 = "画像のピクセルを分割";
		this.measureCountAll = lasPoint.length;
		for( int ii = 0; ii < lasPoint.length; ii++ )
		{
			this.measureCountCurrent = ii;
			this.measureString1 = Fmt.insertComma( ii ) + " / " + Fmt.insertComma( lasPoint.length );

			final int intensity = lasPoint[ii].getIntensity();

			// A point on an edge shared by sheets can match more than one rectangle; each matching
			// DataSet then gets the point, and setIntensity repeats its own bounds check.
			final int sizeGet = rectChecker.getRectByPoint( lasPoint[ii].x, lasPoint[ii].y, arrayRect2s );
			for( int jj = 0; jj < sizeGet; jj++ )
			{
				// The cast holds because process20 registered each rectangle with its DataSet as
				// source.
				final DataSet dataSet = (DataSet)arrayRect2s.get( jj ).getSource();
				dataSet.setIntensity( lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z, intensity );
			}
		}
	}

	//********************************************************************
	//
	// 画像をファイル保存
	//
	//********************************************************************
	/**
	 * 画像をファイル保存
	 *
	 * @param dataSet 図郭ごとの画像データ
	 * @param fileImage 画像の保存先ディレクトリ
	 * @param checkInfo 座標値を計算して検査する情報
	 */
	private void process30( final DataSet[] dataSet, final File fileImage, final CheckInfo checkInfo )
	{
		// consecutiveChecked numbers the checkInfo entries of this run; it starts from zero here
		// and process31 advances it for each recorded sheet.
		consecutiveChecked = 0;
		for( int ii = 0; ii < dataSet.length; ii++ )
		{
			Chk.wrt( "LASToImage02Action::process30 ii=" + ii + " dataSet.countDot = " + Fmt.insertComma( dataSet[ii].countDot ) );
			// A sheet that received no point has no image and is skipped, but its color counters
			// are still reported below.
			if( dataSet[ii].countDot <= 0 )
			{
			}
			else
				this.process31( dataSet[ii], fileImage, checkInfo );

			dataSet[ii].reportCounter();
		}

		//****************************************************************
		// 利用者がKMLファイルを要求しているか
		//****************************************************************
		final String saveKml = this.lasToImage02Dialog.getSaveKml();
		// KML output is optional; a null or empty path disables it.
		if( saveKml != null && saveKml.length() > 0 )
		{
			//****************************************************************
			// 点があるデータの数を数える
			//****************************************************************
			int aliveSize = 0;
			// The first pass counts sheets with points so the arrays below are sized exactly; the
			// second pass fills them in the same order.
			for( int ii = 0; ii < dataSet.length; ii++ )
			{
				if( dataSet[ii].countDot <= 0 )
				{
				}
				else
					aliveSize++;
			}

			//****************************************************************
			// KMLファイルに保存
			//****************************************************************
			if( aliveSize <= 0 )
			{
			}
			else
			{
				String strKML = saveKml;
				// A path without a kml or kmz extension gets .kml appended; e.g. "area" becomes
				// "area.kml", while "area.kmz" is kept.
				if( StringUtil.isSameExtension( strKML, "kml" ) || StringUtil.isSameExtension( strKML, "kmz" ) )
				{
				}
				else
					strKML += ".kml";
				final File fileKML = new File( strKML );

				//****************************************************************
				// 数えたデータの数ぶん、元データからKML用データを複製
				//****************************************************************
				String[] stringSheet = new String[aliveSize];
				Rect3d[] rect3dPoint = new Rect3d[aliveSize];
				int jjj = 0;
				for( int ii = 0; ii < dataSet.length; ii++ )
				{
					if( dataSet[ii].countDot <= 0 )
					{
					}
					else
					{
						//元データからの複製
						stringSheet[jjj] = dataSet[ii].stringSheet;
						// The extent is cloned so the KML writer gets its own Rect3d; this box
						// covers only accepted points, not the whole sheet.
						rect3dPoint[jjj] = (Rect3d)dataSet[ii].rect3dPoint.clone();
						jjj++;
					}
				}
				//ファイル保存
				final int coordSystemNumber = this.lasToImage02Dialog.getCoordSystemNumber();
				// Sheet names and point extents go out as parallel arrays, together with the
				// coordinate system number the sheets were computed in.
				KMLSaveUtil.saveKmlFile( stringSheet, rect3dPoint, coordSystemNumber, fileKML, this.landReport );
			}
		}
	}

	/**
	 * 画像を画像ファイルで保存
	 *
	 * @param dataSet 画像を生成したデータ。
	 * @param fileImage 画像の保存先ディレクトリ
	 * @param checkInfo 座標値を計算して検査する情報
	 */
	private void process31( final DataSet dataSet, final File fileImage, final CheckInfo checkInfo )
	{
		Chk.wrt( "LASToImage02Action::process31 dataSet.countDot = " + Fmt.insertComma( dataSet.countDot ) );

		//****************************************************************
		// 保存
		//****************************************************************
		final String strSize = dataSet.imageSizeX + "x" + dataSet.imageSizeY;
		// Only sheets with countDot above zero reach here, and countDot only grows after
		// initialize, so the image exists; the fileImage test skips saving when no folder was
		// found.
		if( fileImage != null && dataSet.bufferedImage != null )
		{
			final String suffix = this.lasToImage02Dialog.getImageFormat();
			// The dialog's format string is used both as file extension and as the ImageIO format
			// name; e.g. format "png" gives the sheet name plus ".png".
			final File fileSave = new File( fileImage, dataSet.stringSheet + "." + suffix );

			//****************************************************************
			// 画像に試用版の注記を追加
			//****************************************************************
			ImageTrial.drawStringTrial( dataSet.bufferedImage, this.hasLicense );

			//****************************************************************
			// 画像をファイルに保存
			//****************************************************************
			try
			{
				ImageIO.write( dataSet.bufferedImage, suffix, fileSave );
			}
			catch( final IOException ee )
			{
				// A failed write prints the trace and returns early, so no save report, world file
				// or checkInfo entry is made for this sheet and consecutiveChecked is not
				// advanced.
				ee.printStackTrace();
				return;
			}
			// The reported size is the configured width by height, e.g. "1000x1000".
			this.landReport.reportSave( fileSave, strSize );

			//****************************************************************
			// ワールドファイルを保存
			//****************************************************************
			TFWDataUtil.writeWorldFile( fileSave, dataSet.rect2dSheet, dataSet.imageSizeX, dataSet.imageSizeY, this.landReport );
		}

		//点の範囲の枠線と代表点を作成
		Polyline3d currentDam = dataSet.rect3dPoint.createPolyline3dBox1();
		// The outline box and representative point come from the accepted points' extent, not the
		// sheet rectangle; the same outline is also passed as the covered area.
		Point3d attribute = dataSet.rect3dPoint.createPoint3d();
		//被覆範囲を作成
		Polyline3d cover = currentDam;

		// Incremented before recording, so entries are numbered from 1 in the order sheets are
		// saved.
		consecutiveChecked++;

		//****************************************************************
		//checkInfoに記録する
		//****************************************************************
		checkInfo.addInfo( consecutiveChecked, dataSet.stringSheet + " " + strSize, currentDam, attribute, cover );
	}

	//********************************************************************
	//
	// 集計に利用
	//
	//********************************************************************
	private class DataSet
	{
		/** 図郭の名称 */
		String stringSheet;
		/** 図郭の座標値 */
		Rect2d rect2dSheet;
		/** 実際に計測した座標値の最大値･最小値 */
		Rect3d rect3dPoint = new Rect3d();

		/** 画像幅 */
		final int imageSizeX;
		/** 画像高さ */
		final int imageSizeY;

		/** 標高がより低い点を採用する場合はtrue、falseならより高い点を採用する */
		boolean isHoldUnder;
		/** 有効にしたピクセルの数 */
		int countDot;

		/** 二次元画像の実体 */
		BufferedImage bufferedImage;
		/** ピクセルごとに採用した標高値 */
		private float[][] elevation;
		/** 二次元画像が保持する色ごとの数 */
		private int[] counter = new int[256];

		/**
		 * 構造器
		 * @param stringSheet 図郭の名称
		 * @param rect2dSheet 図郭の座標値
		 */
		DataSet( final String stringSheet, final Rect2d rect2dSheet )
		{
			// Image size and the low/high choice are copied from the dialog at construction, so
			// all sheets of one run share them.
			this.imageSizeX = LASToImage02Action.this.lasToImage02Dialog.getImageSizeX();
			this.imageSizeY = LASToImage02Action.this.lasToImage02Dialog.getImageSizeY();
			this.isHoldUnder = LASToImage02Action.this.lasToImage02Dialog.isHoldUnder();
			this.countDot = 0;
			// bufferedImage stays null until the first point inside the sheet arrives; initialize
			// keys on that null to allocate only once.
			this.bufferedImage = null;

			this.stringSheet = stringSheet;
			this.rect2dSheet = rect2dSheet;
		}

		/**
		 * ピクセル配列を初期化
		 */
		private void initialize()
		{
			//****************************************************************
			// 既に画像が作成済みなら何もしない
			//****************************************************************
			if( this.bufferedImage != null )
				return;

			//****************************************************************
			// 画像を作成して背景色で塗りつぶす
			//****************************************************************
			this.bufferedImage = new BufferedImage( this.imageSizeX, this.imageSizeY, BufferedImage.TYPE_INT_RGB );
			// Every pixel first gets the dialog's background color, so pixels that receive no
			// point keep it in the saved image.
			final int colorBackground = LASToImage02Action.this.lasToImage02Dialog.getColorBackground().getRGB();
			for( int yy = 0; yy < this.imageSizeY; yy++ )
				for( int xx = 0; xx < this.imageSizeX; xx++ )
					this.bufferedImage.setRGB( xx, yy, colorBackground );

			//****************************************************************
			// ピクセルごとの標高値を未設定で初期化
			//****************************************************************
			this.elevation = new float[this.imageSizeX][];
			// elevation is indexed [x][y]; Float.MAX_VALUE marks a pixel with no point yet, which
			// setIntensity tests to count newly filled pixels.
			for( int xx = 0; xx < this.imageSizeX; xx++ )
			{
				this.elevation[xx] = new float[this.imageSizeY];
				for( int yy = 0; yy < this.imageSizeY; yy++ )
					this.elevation[xx][yy] = Float.MAX_VALUE;
			}
		}

		/**
		 * 与えられた座標値とIntensityの値から、画像のピクセルの色を決める
		 * 同じピクセルに複数の点がある場合は、isHoldUnderに従ってより低いか高い点の色を設定する
		 *
		 * @param xx 東
		 * @param yy 北
		 * @param zz 上
		 * @param intensity 白黒で割り当てられるIntensity
		 */
		void setIntensity( final double xx, final double yy, final double zz, final int intensity )
		{
			//****************************************************************
			// 自分の範囲に入っているか
			//****************************************************************
			if( xx < this.rect2dSheet.minX )
				return;
			// These four bounds checks are inclusive on every side, so a point exactly on an edge
			// shared by two sheets is drawn in both.
			if( yy < this.rect2dSheet.minY )
				return;
			if( xx > this.rect2dSheet.maxX )
				return;
			if( yy > this.rect2dSheet.maxY )
				return;

			//****************************************************************
			// 初期化
			//****************************************************************
			if( this.bufferedImage == null )
				this.initialize();

			//****************************************************************
			// 座標値を画像のピクセル位置に変換
			// 画像の範囲と図郭が同一である前提で計算
			//****************************************************************
			final double ratioX = ( xx - this.rect2dSheet.minX ) / ( this.rect2dSheet.maxX - this.rect2dSheet.minX );
			// Position as a fraction of the sheet: 0 at min and 1 at max on each axis, assuming
			// the image exactly spans the sheet.
			final double ratioY = ( yy - this.rect2dSheet.minY ) / ( this.rect2dSheet.maxY - this.rect2dSheet.minY );
			// Rounds to the nearest column; e.g. a sheet from 0 to 100 with width 1000 puts x = 50
			// at ratio 0.5 and (int)500.5 = 500.
			int ix = (int)( this.imageSizeX * ratioX + 0.5 );
			// Rows count downward from the top, so y is flipped; e.g. height 1000 and ratioY 0.75
			// give 1000 * 0.25 - 0.5 = 249.5, truncated to row 249.
			int iy = (int)( this.imageSizeY * (1.0 - ratioY) - 0.5 );	//画像のyは上から下方向
			// Clamping catches the edges: x at maxX gives 1000.5, truncated to 1000 and clamped to
			// 999; y at maxY gives -0.5, which int truncation already turns into 0.
			if( ix < 0 )
				ix = 0;
			if( iy < 0 )
				iy = 0;
			if( ix >= this.imageSizeX )
				ix =  this.imageSizeX - 1 ;
			if( iy >= this.imageSizeY )
				iy =  this.imageSizeY - 1 ;

			//****************************************************************
			// ピクセルに採用するかどうかのチェック
			//****************************************************************
			boolean accept = false;
			// The first point in a pixel is always accepted and counted, so countDot counts filled
			// pixels rather than points.
			if( this.elevation[ix][iy] == Float.MAX_VALUE )
			{
				accept = true;
				this.countDot += 1;
			}
			else if( this.isHoldUnder )
			{
				// The strict comparison keeps the earlier point when two elevations are equal; the
				// same holds in the higher-point branch.
				if( zz < this.elevation[ix][iy] )
					accept = true;
			}
			else
			{
				if( zz > this.elevation[ix][iy] )
					accept = true;
			}
			if( accept )
			{
				//****************************************************************
				// 白黒で割り当てて、0～255の値で設定されていく
				//****************************************************************
				final double ratio = (double)( intensity - LASToImage02Action.this.intensity_min_private ) / (double)( LASToImage02Action.this.intensity_max_private - LASToImage02Action.this.intensity_min_private );
				// Intensities outside the chosen range, possible in the fixed or specified modes,
				// only produce a debug line; the value is clamped below.
				if( ratio < 0 || 1 < ratio )
					Chk.wrt( "LASToImage02Action::DataSet::setIntensity ratio = " + Fmt.fmt( ratio, 6 ) );
				// Linear map onto 0..255: with range 0..65535, intensity 32768 gives ratio about
				// 0.50001 and 256 * ratio truncates to 128, while 65535 gives 256, clamped to 255.
				int rr = (int)( 256 * ratio );
				if( rr < 0 )
						rr = 0;
				else if( rr > 255 )
					rr = 255;
				// Equal red, green and blue values produce a gray pixel.
				int gg = rr;
				int bb = rr;

				//****************************************************************
				// ピクセルの標高値と色を更新
				//****************************************************************
				this.elevation[ix][iy] = (float)zz;

				// The pixel's stored elevation was updated above, so later points are compared
				// against this one; its gray replaces any earlier color.
				final int rgb = ColorUtil.calcRGB( rr, gg, bb );
				// rect3dPoint grows only from accepted points, and counter[rr] counts each
				// accepted write, so a pixel overwritten several times is counted each time.
				this.bufferedImage.setRGB( ix, iy, rgb );

				//****************************************************************
				// ここでLASの座標範囲を計算　3次元だけどＫＭＺ用に利用
				//****************************************************************
				this.rect3dPoint.expand( xx, yy, zz );

				//****************************************************************
				// 色のカウント
				//****************************************************************
				this.counter[rr]++;
			}
		}

		/**
		 * 色ごとの数を報告する
		 */
		void reportCounter()
		{
			// Writes all 256 gray-level counts through Chk.wrt, zeros included.
			for( int ii = 0; ii < this.counter.length; ii++ )
				Chk.wrt( "LASToImage02Action::DataSet::reportCounter counter[" + ii + "] = " + this.counter[ii] );
		}
	}
}
