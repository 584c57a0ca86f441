/*
 * Turns LAS point clouds into one grayscale intensity image per input file, plus a world file for
 * each saved image. processDialog must run first, because every later step reads its parameters
 * from the dialog it creates. process00 then runs a fixed chain: process01 resets the shared
 * intensity range, process02 reports the inputs, and process03 resolves the files, fixes the range
 * and calls process20 for each file. When the range comes from the data, process10 and process11
 * first pass over every file to widen intensity_min_private and intensity_max_private before any
 * image is drawn. process20 reads each file again and fills an inner DataSet, which keeps one
 * point per pixel and maps its intensity to a gray level using that shared range.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**<pre>
 * LASファイルを読み込み、ファイルごとにintensityの白黒画像を作成し、ワールドファイルも作成する。
 *
 * 1. intensityの範囲を決定する（0-65535、記録されている範囲、ユーザーが指定する）
 * 2. 画像のピクセルサイズを決定する
 * 3. LASファイルを読み込み、intensityからRGB画像に変換して保存する
 * 4. ワールドファイルを作成する
 * </pre>
 */
public class LASToImage03Action extends WelraTroAction{

	/** UID */
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "LAS\u304b\u3089Intensity\u306e\u767d\u9ed2\u753b\u50cf\u4f5c\u6210(\u30d5\u30a1\u30a4\u30eb\u5225)";

	/** 小数点以下3桁まで表示する */
	private static final int DECIMAL_PLACE_3 = 3;

	/** ダイアログ */
	private LASToImage03Dialog lasToImage03Dialog;

	/** intensityの最小値。Integer.MAX_VALUEで初期化する */
	private int intensity_min_private = Integer.MAX_VALUE;

	/** intensityの最大値。-1で初期化する */
	private int intensity_max_private = -1;


	/**
	 * コンストラクタ
	 *
	 * WelraTroAction(String, boolean, AppMediator)
	 *
	 * @param hasLicense ライセンスが設定されている場合はtrue
	 * @param appMediator アプリケーションを管理するクラス
	 */
	public LASToImage03Action( boolean hasLicense, AppMediator appMediator ){
		super( MENU_NAME, hasLicense, appMediator );
	}



	/**
	 * LAS画像作成のダイアログを開き、入力されたパラメータを読み取る
	 *
	 * @return ダイアログで「OK」を選択した場合はtrue
	 */
	@Override
	public boolean processDialog(){

		// Without a license the user must confirm a prompt first; declining cancels the action
		// before the dialog is shown.
		if( !this.hasLicense ){
			if( !this.appMediator.showConfirmDialog( MENU_NAME,"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u60c5\u5831\u3092\u6539\u5909\u3057\u307e\u3059" ) ){
				return false;
			}
		}

		LandFrame landFrame = this.appMediator.getLandFrame();

		// The dialog is built, sized and centred on the main frame only once and reused
		// afterwards; later calls just re-run initialize before showing the same window again.
		if( this.lasToImage03Dialog == null ){
			this.lasToImage03Dialog = new LASToImage03Dialog( MENU_NAME, this.appMediator );
			this.lasToImage03Dialog.initialize();
			this.lasToImage03Dialog.pack();
			this.lasToImage03Dialog.setLocationToCenter( landFrame );
		}else{
			this.lasToImage03Dialog.initialize();
		}

		// isOK is read right after this call, so the code relies on setVisible returning only once
		// the user has closed the dialog.
		this.lasToImage03Dialog.setVisible( true );

		// ダイアログで「OK」を選択しなかった場合は、false
		if( !this.lasToImage03Dialog.isOK() ){
			return false;
		}

		return true;
	}



	/**
	 * LAS画像作成のダイアログに入力したパラメータを元に、LASファイルを読み込み、画像ファイルを作成する
	 *
	 * process01()が最初に呼ばれる
	 *
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 * @param nm 範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00( CheckInfo ch, CheckInfo to_ll, Rect3d nm ){

		// The result is true even when a later step stops early on a bad path or a flat intensity
		// range; such problems are only reported.
		this.process01( ch, to_ll, nm );

		return true;
	}



	/**
	 * ライセンスを確認し、intensityの範囲を初期化する
	 *
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 * @param nm 範囲
	 */
	private void process01( CheckInfo ch, CheckInfo to_ll, Rect3d nm ){

		// A missing license is only reported as a warning here; processing continues.
		if( !this.hasLicense ){
			// コンソール ＆ レポート出力
			this.landReport.report(
					Reportable.WARNING,
					this.menuName + " - " + "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"
					);
		}

		// intensityの最小値。Integer.MAX_VALUEで初期化する
		this.intensity_min_private = Integer.MAX_VALUE;

		// intensityの最大値。-1で初期化する
		this.intensity_max_private = -1;

		// The reset above must happen before process03, because the recorded-range mode only
		// widens these bounds; without it, bounds from an earlier run would carry into this one.
		this.process02( ch, to_ll, nm );
	}



	/**
	 * 入力パラメータをレポートに出力
	 *
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 * @param nm 範囲
	 */
	private void process02( CheckInfo ch, CheckInfo to_ll, Rect3d nm ){

		// intensityの範囲は、決まり打ちにする（0-65535）
		boolean intensityRange_0_65535		= this.lasToImage03Dialog.isIntensityRange_0_65535();
		// intensityの範囲は、LASファイルに記録されているのを使う
		boolean intensityRangeRecord			= this.lasToImage03Dialog.isIntensityRangeRecord();
		// intensityの範囲は、ユーザーが指定する
		boolean intensityRangeSpecify			= this.lasToImage03Dialog.isIntensityRangeSpecify();


		// The three mode flags are reported as read; process03 acts on the first true one in the
		// order fixed, recorded, specified.
		this.landReport.report( Reportable.REPORT, "intensity\u306e\u7bc4\u56f2 0 \u304b\u3089 65535 = " + intensityRange_0_65535 );
		this.landReport.report( Reportable.REPORT, "intensity\u306e\u7bc4\u56f2 LAS\u30d5\u30a1\u30a4\u30eb\u306b\u8a18\u9332\u3055\u308c\u3066\u3044\u308b\u7bc4\u56f2 = " + intensityRangeRecord );
		this.landReport.report( Reportable.REPORT, "intensity\u306e\u7bc4\u56f2 \u6307\u5b9a\u3059\u308b = " + intensityRangeSpecify );

		// Min and max are reported only for the specified mode, the only mode where they come from
		// the dialog.
		if( intensityRangeSpecify ){
			int min = this.lasToImage03Dialog.getIntensityRangeMin();
			int max = this.lasToImage03Dialog.getIntensityRangeMax();
			this.landReport.report( Reportable.REPORT, "  " + min + " \uff5e " + max );
		}


		// 画像の１ドットの幅と高さ
		double samplingPitch = this.lasToImage03Dialog.getSamplingPitch();
		this.landReport.report(
				Reportable.REPORT,
				"\u4fdd\u5b58\u3059\u308b\u753b\u50cf\u306e\uff11\u30c9\u30c3\u30c8\u306e\u5e45\u3068\u9ad8\u3055 = " + samplingPitch + " \u30e1\u30fc\u30c8\u30eb"
				);

		this.process03( ch, to_ll, nm );
	}



	/**
	 * 入力・出力ファイルの確認と、intensityの範囲の決定
	 *
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 * @param nm 範囲
	 */
	private void process03( CheckInfo ch, CheckInfo to_ll, Rect3d nm ){

		// LASファイルのリスト。１つしかない時もあるが、１つの場合も配列
		File[] lasFiles;
		// 保存する画像のファイルのリスト
		File[] imageFiles = null;

		// In file mode both arrays hold a single entry, so the per-file loop at the end runs once;
		// in folder mode the image names are derived from the LAS names.
		if( this.lasToImage03Dialog.isFileOrFolderFile() ){
			// ファイル指定の場合

			// 入力ＬＡＳファイル
			String openLas = this.lasToImage03Dialog.getOpenLas();

			// A null or empty path stops the action with a warning, and nothing is read.
			if( ( openLas == null ) || ( openLas.length() == 0 ) ){
				// ファイルが指定されていない場合はエラー
				this.landReport.report( Reportable.WARNING, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"  );
				return;
			}

			lasFiles = new File[1]; // ファイルが１つだけ
			lasFiles[0] = new File( openLas );

			if( !lasFiles[0].exists() ){
				this.landReport.report( Reportable.WARNING, lasFiles[0].getAbsolutePath() + " \u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093"  );
				return;
			}

			if( !lasFiles[0].isFile() ){
				this.landReport.report( Reportable.WARNING, lasFiles[0].getAbsolutePath() + " \u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093"  );
				return;
			}

			// 保存入力ファイル
			String saveImg = this.lasToImage03Dialog.getSaveImg();

			// An empty save path leaves imageFiles null; process20 then still builds the image in
			// memory but writes no file, no world file and no confirmation entry.
			if( ( saveImg != null ) && ( saveImg.length() > 0 ) ){
				imageFiles = new File[1]; // ファイルが１つだけ
				imageFiles[0] = new File( saveImg );
			}

		}else{
			// フォルダー指定の場合

			// 入力ＬＡＳフォルダ
			String openLas = this.lasToImage03Dialog.getOpenLas();

			if( ( openLas == null ) || ( openLas.length() == 0 ) ){
				// フォルダが指定されていない場合はエラー
				this.landReport.report( Reportable.WARNING, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"  );
				return;
			}

			File lasFile = new File( openLas );

			if( !lasFile.exists() ){
				this.landReport.report( Reportable.WARNING, openLas + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093"  );
				return;
			}

			if( !lasFile.isDirectory() ){
				this.landReport.report( Reportable.WARNING, openLas + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093"  );
				return;
			}

			// フォルダの場合はlasリストを作成

			// 入力ＬＡＳフォルダ内の点群ファイルのリスト
			lasFiles = LASFileUtil.listupLasFiles( lasFile, this.landReport );

			// A null list ends the action here without a message of its own; listupLasFiles
			// receives the report and handles any message itself.
			if( lasFiles == null ){
				// LASファイルがひとつもない場合は処理しない
				return;
			}


			// 保存入力ファイル
			String saveImg = this.lasToImage03Dialog.getSaveImg();

			if( ( saveImg != null ) && ( saveImg.length() > 0 ) ){
				// 保存入力フォルダ
				File imageFolder = new File( saveImg );

				if( !imageFolder.exists() ){
					this.landReport.report( Reportable.WARNING, saveImg + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093"  );
					return;
				}

				if( !imageFolder.isDirectory() ){
					this.landReport.report( Reportable.WARNING, saveImg + " \u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093"  );
					return;
				}

				// LASのファイル名から、画像ファイルのリストを作成

				// 画像ファイルの拡張子
				String imageFormat = this.lasToImage03Dialog.getImageFormat();
				// 画像ファイルのリスト
				imageFiles = new File[ lasFiles.length ];

				// Image file i is named from LAS file i with the chosen format as its extension,
				// e.g. a.las with format png becomes a.png in the save folder; the two arrays stay
				// index-aligned for the loop at the end.
				for( int i=0; i<lasFiles.length; ++i ){
					// 点群ファイルのファイル名から拡張子を除いた部分
					String bodyName = StringUtil.getBodyName( lasFiles[i].getName() );
					// ファイル名に拡張子を付けた画像ファイル
					imageFiles[i] = new File( imageFolder, bodyName + "." + imageFormat );
				}
			}

		}

		// 以下が共用部分


		// intensityの範囲は、決まり打ちにする（0-65535）
		boolean intensityRange_0_65535		= this.lasToImage03Dialog.isIntensityRange_0_65535();
		// intensityの範囲は、LASファイルに記録されているのを使う
		boolean intensityRangeRecord			= this.lasToImage03Dialog.isIntensityRangeRecord();
		// intensityの範囲は、ユーザーが指定する
		boolean intensityRangeSpecify			= this.lasToImage03Dialog.isIntensityRangeSpecify();

		// The first true flag wins. The fixed mode spans the full unsigned 16-bit intensity range
		// of the LAS format, so intensity 32768 maps to gray 128.
		if( intensityRange_0_65535 ){
			// intensityの範囲は、決まり打ちにする（0-65535）
			this.intensity_min_private = 0;
			this.intensity_max_private = 65535;

		}else if( intensityRangeRecord ){
			// intensityの範囲は、LASファイルに記録されているのを使う

			this.process10( lasFiles, ch, to_ll, nm );
			// If no file could be read, the bounds remain Integer.MAX_VALUE and -1, which also
			// fails this test; passing it keeps the divisor in DataSet.setIntensity positive for
			// this mode.
			if( this.intensity_max_private <= this.intensity_min_private ){
				this.landReport.report( Reportable.WARNING, "LAS\u306eintensity\u306e\u5024\u304c\u5168\u3066\u540c\u3058\u3067\u3059"  );
				return;
			}

			this.landReport.report(
					Reportable.REPORT,
					"LAS\u5168\u4f53\u306eintensity\u306e\u6700\u5927\u5024 = " + this.intensity_max_private
					);
			this.landReport.report(
					Reportable.REPORT,
					"LAS\u5168\u4f53\u306eintensity\u306e\u6700\u5c0f\u5024 = " + this.intensity_min_private
					);

		}else if( intensityRangeSpecify ){
			// intensityの範囲は、ユーザーが指定する

			int min = this.lasToImage03Dialog.getIntensityRangeMin();
			int max = this.lasToImage03Dialog.getIntensityRangeMax();
			// The user's values are stored as given and become the scale used by setIntensity.
			this.intensity_min_private = min;
			this.intensity_max_private = max;
		}else{
			// 通常とおらない
			ErrorLog.println( "LASToImage03Action::process03 unknown" );
			// Reached only if none of the three flags is set; the message goes to the error log
			// and no image is made.
			return;
		}


		// Each LAS file is read again here, after the range is final, so every image uses the same
		// gray scale.
		for( int i=0; i<lasFiles.length; ++i ){
			this.measureString0 = ( ( i + 1 ) + " / " + lasFiles.length + " " + lasFiles[i].getName() );

			// imageFile stays null when no save path was given.
			File imageFile = null;
			if( imageFiles != null ){
				imageFile = imageFiles[i];
			}

			this.process20( lasFiles[i], imageFile, ch, to_ll );

			// レポートの表示を最終行に
			this.appMediator.showReportLastRow();

			this.appMediator.updateMemoryStatus();
		}
	}



	/**
	 * 複数のLASファイルを読み込み、intensityの範囲を調べる
	 *
	 * @param lasFiles LASファイルのリスト
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 * @param nm 範囲
	 */
	private void process10(
			File[] lasFiles,
			CheckInfo ch, CheckInfo to_ll, Rect3d nm
			){

		// 現在進行状況を計測するためのフィールドに値をセット
		try{ // finallyで必ずメンバ変数リセットさせる

			// ファイル数
			super.measureCountAll = lasFiles.length;

			// メッセージ
			super.measureString0 = "Intennsity\u306e\u7bc4\u56f2\u3092\u8abf\u3079\u308b";


			// measureCountCurrent is zero-based while the text is one-based, e.g. the first of 3
			// files shows "1 / 3" and its name; the finally block resets the progress fields even
			// if reading throws.
			for( int i=0; i<lasFiles.length; ++i ){
				// 進行状況の数字
				super.measureCountCurrent = i;
				// 進行状況の文字
				super.measureString1 = ( ( i + 1 ) + " / " + lasFiles.length + " " + lasFiles[i].getName() );

				// LASを読み込む
				this.process11( lasFiles[i], ch, to_ll, nm );

				// Each file's points are no longer referenced once process11 returns, so a
				// collection is requested before the next file is read.
				System.gc();
				// メモリの状況表示を更新
				this.appMediator.updateMemoryStatus();

			}// for( int i=0; i<lasFiles.length; ++i )


		}finally{

			// 計測用のメンバ変数を初期化
			super.measureInitialize();
		}
	}



	/**
	 * 1つのLASファイルを読み込み、intensityの範囲を調べる
	 *
	 * @param lasFile LASファイル
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 * @param nm 範囲
	 */
	private void process11(
			File lasFile,
			CheckInfo ch, CheckInfo to_ll, Rect3d nm
			){

		// LASファイルを読み込む
		LASData lasData = LASReaderUtil.readLasFile( lasFile, null, this.landReport, false, this.appMediator.getLandFrame() );
		// A file that cannot be read is skipped with an error log entry and does not change the
		// range.
		if( lasData == null ){
			ErrorLog.println( "LASToImage03Action::process11 null lasData" );
			return;
		}

		// ＬＡＳの点列
		LASPoint[] lasPoint = lasData.getLasPoint();
		if( lasPoint == null ){
			ErrorLog.println( "LASToImage03Action::process11 null lasPoint0" );
			return;
		}

		// メモリの状況表示を更新
		this.appMediator.updateMemoryStatus();


		// intensityの最大値
		int maxIntensity = -1;
		// intensityの最小値
		int minIntensity = Integer.MAX_VALUE;

		// The local extremes start at -1 and Integer.MAX_VALUE so the first point sets both; an
		// empty point array leaves them there, and the merge below then changes nothing.
		for( int i=0; i<lasPoint.length; ++i ){
			// 点のintensityを取得
			int intensity = lasPoint[i].getIntensity();

			if( intensity > maxIntensity ){
				maxIntensity = intensity;
			}

			if( intensity < minIntensity ){
				minIntensity = intensity;
			}
		}

		// Merging per file keeps the shared range as the union over all files, e.g. files spanning
		// 10..200 and 50..900 give 10..900.
		if( maxIntensity > this.intensity_max_private ){
			this.intensity_max_private = maxIntensity;
		}

		if( minIntensity < this.intensity_min_private ){
			this.intensity_min_private = minIntensity;
		}


		// These 3D bounds are used only for the east-west and north-south extents reported and
		// logged below.
		Rect3d rect3d = new Rect3d();
		rect3d.expand( lasPoint );

		this.landReport.report(
				Reportable.REPORT,
				"\u3000\u6771\u897f " + rect3d.minX + " " + rect3d.maxX
				+ " \u5e45=" + ( rect3d.maxX - rect3d.minX )
				);
		this.landReport.report(
				Reportable.REPORT,
				"\u3000\u5357\u5317 " + rect3d.minY + " " + rect3d.maxY
				+ " \u9ad8\u3055=" + ( rect3d.maxY - rect3d.minY )
				);


		this.landReport.report(
				Reportable.REPORT,
				"\u3000intensity\u306e\u6700\u5927\u5024 " + maxIntensity
				);
		this.landReport.report(
				Reportable.REPORT,
				"\u3000intensity\u306e\u6700\u5c0f\u5024 " + minIntensity
				);

		this.appMediator.showReportLastRow();


		Chk.wrt( "LASToImage03Action::process11 width = " + ( rect3d.maxX - rect3d.minX ) );
		Chk.wrt( "LASToImage03Action::process11 height = " + ( rect3d.maxY - rect3d.minY ) );

	}



	/**
	 * 1つのLASファイルを読み込み、画像ファイルを作成して保存する。
	 *
	 * @param lasFile LASファイル
	 * @param imageFile 画像ファイル
	 * @param ch チェック情報
	 * @param to_ll 確認情報の追加先
	 */
	private void process20(
			File lasFile,
			File imageFile,
			CheckInfo ch, CheckInfo to_ll
			){

		// LASファイルを読み込む
		LASData lasData = LASReaderUtil.readLasFile( lasFile, null, this.landReport, false, this.appMediator.getLandFrame() );
		// The file is read again as in process11; if reading fails, this file gets no image.
		if( lasData == null ){
			ErrorLog.println( "LASToImage03Action::process11 null lasData" );
			return;
		}


		// ＬＡＳの点列
		LASPoint[] lasPoint = lasData.getLasPoint();
		if( lasPoint == null ){
			ErrorLog.println( "LASToImage03Action::process20 null lasPoint0" );
			return;
		}


		// メモリの状況表示を更新
		this.appMediator.updateMemoryStatus();


		// 画像の１ドットの幅と高さ
		double samplingPitch = this.lasToImage03Dialog.getSamplingPitch();

		// 画像の範囲
		Rect2d rect2dImage = new Rect2d();
		// The image rectangle starts as the XY bounds of the points and is then widened by
		// expandRoundXy with the same pitch on both axes, so pixels are square.
		rect2dImage.expand( lasPoint );

		// samplingPitch の倍数に近い範囲に広げる
		rect2dImage.expandRoundXy( samplingPitch, samplingPitch );

		Chk.wrt( "\"LASToImage03Action::process20 rect2dImage.minX = " + rect2dImage.minX );
		Chk.wrt( "\"LASToImage03Action::process20 rect2dImage.maxX = " + rect2dImage.maxX );
		Chk.wrt( "\"LASToImage03Action::process20 rect2dImage.minY = " + rect2dImage.minY );
		Chk.wrt( "\"LASToImage03Action::process20 rect2dImage.maxY = " + rect2dImage.maxY );

		// 画像の横サイズと縦サイズ
		int imageSizeX	= (int)( ( rect2dImage.maxX - rect2dImage.minX ) / samplingPitch + 0.001 );
		// Both sizes truncate the extent divided by the pitch, adding 0.001 so that a quotient
		// such as 19.9999999 from rounding still gives 20; e.g. an extent of 10 m at pitch 0.5
		// gives 20 pixels.
		int imageSizeY	= (int)( ( rect2dImage.maxY - rect2dImage.minY ) / samplingPitch + 0.001 );

		// DataSet reads isHoldUnder from the dialog when it is constructed, and allocates its
		// buffers only when the first point inside the rectangle arrives.
		DataSet dataSet = new DataSet( rect2dImage, imageSizeX, imageSizeY );


		// メモリの状況表示を更新
		this.appMediator.updateMemoryStatus();

		// 点の数
		super.measureCountAll = lasPoint.length;

		// Points are fed in file order; which point ends up in a pixel depends on elevation, not
		// on order, except that a tie keeps the earlier point.
		for( int i=0; i<lasPoint.length; ++i ){

			// 進行状況の数字。処理した点の数
			super.measureCountCurrent = i;

			// 進行状況の文字
			super.measureString1 = (
					Fmt.insertComma( i ) + " / " + Fmt.insertComma( lasPoint.length )
					);

			// 点のintensityを取得
			int intensity = lasPoint[i].getIntensity();

			// 画像のバッファに、点のintensityに応じた白黒のデータをセット
			dataSet.setIntensity( lasPoint[i].x, lasPoint[i].y, lasPoint[i].z, intensity );
		}

		// メモリの状況表示を更新
		this.appMediator.updateMemoryStatus();

		// 出力する画像ファイルのサイズの文字列
		String sizeText;


		// Only when a save target was given is anything written or added to the confirmation list;
		// otherwise the filled buffer is dropped.
		if( imageFile != null ){
			// 画像ファイルに保存する

			sizeText = imageSizeX + "x" + imageSizeY;


			// This draws onto the buffer before it is written, so whatever it adds appears in the
			// saved image.
			ImageTrial.drawStringTrial( dataSet.bufferedImage, this.hasLicense );


			// 保存する画像ファイルの拡張子
			String imageFormat = this.lasToImage03Dialog.getImageFormat();

			// On a write failure the stack trace is printed, and the report entry, world file and
			// confirmation entry are all skipped for this file.
			try {
				ImageIO.write( dataSet.bufferedImage, imageFormat, imageFile );
			} catch ( IOException e ) {
				e.printStackTrace();
				return;
			}

			this.landReport.reportSave( imageFile, sizeText );


			// The world file is written after the image with the same rectangle and pixel counts,
			// so its georeference describes the same grid the points were mapped to.
			TFWDataUtil.writeWorldFile(
					imageFile,
					dataSet.rect2dImage,
					dataSet.imageSizeX,
					dataSet.imageSizeY,
					this.landReport
					);


			// The rectangle outline and a point built from it go to the confirmation list; outer3d
			// is passed in two argument positions.
			Polyline3d outer3d = rect2dImage.createPolyline3d();
			Point3d py_a = rect2dImage.createPoint3d();

			// 小数点以下を指定桁にする
			String width = Fmt.fmt(
					rect2dImage.maxX - rect2dImage.minX,
					DECIMAL_PLACE_3
					);
			// 小数点以下を指定桁にする
			String height = Fmt.fmt(
					rect2dImage.maxY - rect2dImage.minY,
					DECIMAL_PLACE_3
					);

			// Width and height are those of the rounded-out rectangle in metres with three
			// decimals, followed by the pixel size, e.g. a 10.000 x 8.000 m rectangle becomes 20 x
			// 16 dot at pitch 0.5.
			String textForCoachPanel = (
					imageFile.getName()
					+ " \u70b9\u306e\u7bc4\u56f2 = "
					+ width
					+ " x "
					+ height
					+ " m"
					);

			// The shared consecutiveConfirm counter is incremented before each entry, so entries
			// from successive files get successive numbers.
			textForCoachPanel += (
					" \u51fa\u529b\u753b\u50cf = "
					+ imageSizeX
					+ " x "
					+ imageSizeY
					+ " dot"
					);


			// 確認番号
			super.consecutiveConfirm++;

			// 確認点の座標、大まかな場所、ヘッダー情報
			to_ll.addInfo(
					super.consecutiveConfirm,
					( textForCoachPanel ),
					outer3d, py_a, outer3d
					);

		}
	}// process20 終わり




	/** LASから画像に変換するデータ領域 */
	private class DataSet{

		/** 画像として保存する範囲（ワールド座標系）　*/
		final Rect2d rect2dImage;

		/** 作成する画像の横サイズと縦サイズ */
		final int imageSizeX;
		/**
		 * These pixel counts are fixed at construction; setIntensity maps coordinates only onto
		 * 0..imageSizeX-1 and 0..imageSizeY-1.
		 */
		final int imageSizeY;

		/** 画像に反映した点の３次元の範囲 */
		Rect3d rect3dPoint = new Rect3d();

		/** trueの場合は、下にあるもの。falseの場合は、上にあるもの */
		boolean isHoldUnder;

		/** 画像に反映した点の数／ドット数 */
		int countDot = 0;

		/** 画像データを格納するバッファ */
		BufferedImage bufferedImage = null;

		/** 各ドットを占めている点のＺ座標 */
		private float[][] elevation;

		/** 濃淡ごとの反映した点の数 */
		private
		int[] counter = new int[ 256 ];

		/**
		 * The constructor only stores the grid geometry and the hold-under choice; the image and
		 * the elevation grid wait for initialize.
		 */
		DataSet(
				Rect2d rect2dImage,
				int imageSizeX,
				int imageSizeY
				){
			this.rect2dImage	= rect2dImage;
			this.imageSizeX		= imageSizeX;
			this.imageSizeY		= imageSizeY;

			this.isHoldUnder =
					LASToImage03Action.this.lasToImage03Dialog.isHoldUnder();
		}



		/**
		 * イメージファイル用のイメージデータバッファをクリアする
		 */
		private void initialize(){
			// The null check makes the allocation happen once per DataSet, even if initialize is
			// called again.
			if( this.bufferedImage != null ){
				return;
			}

			// ファイルに保存する画像
			this.bufferedImage = new BufferedImage(
					this.imageSizeX, this.imageSizeY,
					BufferedImage.TYPE_INT_RGB
					);


			// Every pixel starts in the dialog's background color, so pixels that no point reaches
			// keep it in the saved image.
			int background = LASToImage03Action.this.lasToImage03Dialog.getColorBackground().getRGB();


			// 背景色で塗りつぶす
			for( int y=0; y<this.imageSizeY; ++y ){
				for( int x=0; x<this.imageSizeX; ++x ){
					this.bufferedImage.setRGB( x, y, background );
				}
			}


			// elevation is indexed [x][y] to match the setRGB arguments; every cell starts at
			// Float.MAX_VALUE, the marker setIntensity uses for a pixel no point has claimed yet.
			this.elevation = new float [ this.imageSizeX ] [];
			for( int x=0; x<this.imageSizeX; ++x ){
				this.elevation[x] = new float [ this.imageSizeY ];
				for( int y=0; y<this.imageSizeY; ++y ){
					this.elevation[x][y] = Float.MAX_VALUE;
				}
			}
		}



		/**
		 * 点の色をセット。
		 *
		 * isHoldUnder が true の場合は、下の方の点で更新する
		 * isHoldUnder が false の場合は、上の方の点で更新する
		 *
		 * @param x 点のＸ座標（メートル）
		 * @param y 点のＹ座標（メートル）
		 * @param z 点のＺ座標（メートル）
		 * @param colorValue 色の値（intensityの数値）
		 */
		void setIntensity(
				double x, double y, double z,
				int colorValue
				){

			// Points outside the rectangle are ignored before any buffer is allocated; points
			// exactly on an edge count as inside.
			if( x < this.rect2dImage.minX ){
				return;
			}

			if( y < this.rect2dImage.minY ){
				return;
			}

			if( x > this.rect2dImage.maxX ){
				return;
			}

			if( y > this.rect2dImage.maxY ){
				return;
			}



			// Because allocation is lazy, the image buffer is created only once a point falls
			// inside the rectangle.
			if( this.bufferedImage == null ){
				// イメージデータバッファをクリアする
				this.initialize();
			}




			// 画像全体に対する横の位置（0～1）
			double xRate = ( x - this.rect2dImage.minX ) / ( this.rect2dImage.maxX - this.rect2dImage.minX );

			// 画像全体に対する縦の位置（0～1）
			// 座標系が逆な点に注意
			double yRate = ( y - this.rect2dImage.minY ) / ( this.rect2dImage.maxY - this.rect2dImage.minY );


			// 画像の横の座標は、座標系がそのまま
			int imageX = (int)( this.imageSizeX * xRate + 0.5 );
			// 画像の縦の座標は、座標系が逆になる点に注意
			int imageY = (int)( this.imageSizeY * ( 1.0 - yRate ) - 0.5 );


			// 念のため、0未満にならないようにする
			if( imageX < 0 ){
				// Example: with minX 100, maxX 110 and 20 columns, x 105 gives column (int)(10 +
				// 0.5) = 10, and x 110 gives 20, which is clamped to 19. Y is flipped so the north
				// edge is row 0: with minY 200, maxY 210 and 20 rows, y 210 gives (int)(-0.5) = 0,
				// y 205 gives 9 and y 200 gives 19.
				imageX = 0;
			}
			if( imageY < 0 ){
				imageY = 0;
			}

			// 念のため、横サイズを超えないようにする
			if( imageX >= this.imageSizeX ){
				imageX = this.imageSizeX - 1;
			}
			// 念のため、縦サイズを超えないようにする
			if( imageY >= this.imageSizeY ){
				imageY = this.imageSizeY - 1;
			}



			// trueの場合は、このドットを今回の点で更新する
			boolean isNearest = false;

			// まだ未設定の場合
			if( this.elevation[imageX][imageY] == Float.MAX_VALUE ){

				// 今まで１度も更新されていない場合は、強制的に 更新[=true] にする
				isNearest = true;
				// An unclaimed pixel always takes the current point, and countDot counts it once;
				// a claimed pixel is replaced only by a strictly lower point when isHoldUnder is
				// true, or a strictly higher one when it is false.
				this.countDot++;


			}else{
				// 更新されている場合

				if( this.isHoldUnder ){
					// trueの場合は、下にあるものを反映する
					if( z < this.elevation[imageX][imageY] ){
						// 今回の点が下の場合は、 更新[=true]
						isNearest = true;
					}
				}else{
					// falseの場合は、上にあるものを反映する
					if( z > this.elevation[imageX][imageY] ){
						// 今回の点が上の場合は、 更新[=true]
						isNearest = true;
					}
				}


			}// 更新されている場合


			if( isNearest ){

				// colorRate places the intensity within the shared range and is then clamped, so
				// values outside a user-specified range become black or white; e.g. with 0..65535,
				// intensity 32768 gives about 0.50001.
				double colorRate;
				colorRate = (double)( colorValue - LASToImage03Action.this.intensity_min_private )
									/ (double)( LASToImage03Action.this.intensity_max_private - LASToImage03Action.this.intensity_min_private );

				// 念のため範囲外の数値にならないようにする
				if( colorRate < 0.0 ){
					colorRate = 0.0;
				}else if( colorRate > 1.0 ){
					colorRate = 1.0;
				}

				// 0～255の256段階の濃淡
				int shade = (int)( 256.0 * colorRate );

				// 念のため範囲外の数値にならないようにする
				if( shade < 0 ){
					shade = 0;
				}else if( shade > 255 ){
					// Multiplying by 256 gives each of the 256 levels an equal share of the range:
					// 0.50001 gives 128, and only a rate of exactly 1.0 yields 256, which this
					// clamp turns into 255.
					shade = 255;
				}

				// The new z is stored with the color, so later points at this pixel are compared
				// against the point actually drawn; it is narrowed to float, so very close
				// elevations may compare equal.
				this.elevation[imageX][imageY] = (float)z;

				// 濃淡のRGB
				int color0 = ColorUtil.calcRGB( shade, shade, shade );

				// 画像のバッファに点のRGBを入れる
				this.bufferedImage.setRGB( imageX, imageY, color0 );

				this.rect3dPoint.expand( x, y, z );


				// counter tallies how many times each gray level was written, including repeated
				// writes to the same pixel.
				this.counter[ shade ]++;

			}
		}



		/**
		 * Writes all 256 tallies through Chk.wrt, one line per gray level.
		 */
		void reportCounter(){
			for( int i=0; i<this.counter.length; ++i ){
				Chk.wrt( "LASToImage03Action::DataSet::reportCounter counter[" + i + "] = " + this.counter[i] );
			}
		}

	}// private class DataSet

}// public class LASToImage03Action end
