/*
 * Builds a simple ortho image from oblique JPG photos that carry Exif GPS data, with no elevation
 * model, by casting each pixel's line of sight onto one flat horizontal plane. The dialog methods
 * create or reuse a single JPGExifToJpg0Dialog, and every later step reads its settings from it.
 * process00 through process03 run in a fixed chain: license warning, parameter report and range
 * checks, output folder checks, then one call of process04 per input JPG. process04 checks the
 * Exif tags and derives the camera position, direction and angles of view, then loops over
 * depression angles. For each angle it calls process05 per sampled pixel or per image corner and
 * writes LAS, raster and KML outputs from the collected points. The BL2XY and Geom3d results are
 * read from static fields right after each call, and the progress and cancel fields of the
 * superclass are shared with the progress dialog.
 */
package ixdefen.main.jpg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.exif.ExifAngleFile;
import ixdefen.file.exif.ExifAngleRow;
import ixdefen.file.exif.ExifAngleUtil;
import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * Exif情報付きJPG画像から簡易オルソを作成する
 *
 */
public class JPGExifToJpg0Action extends WelraTroAction
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L ;

	/**
	 * メニュー名
	 */
	public static final String MENU_NAME_0 = "斜め写真から簡易オルソ作成";

	/**
	 * メニュー名
	 */
	public static final String MENU_NAME_1 = "疑似オルソ作成(DEMなし)" ;

	/**
	 * ダイアログ
	 */
	private JPGExifToJpg0Dialog jpgExifToJpg0Dialog ;

	/**
	 * 小数点以下の桁数
	 */
	private static final int DECIMAL_PLACE_1 = 1 ;

	/**
	 * 開発中か
	 */
	final boolean IS_DEVELOP = false ;

	/**
	 * JPGExifToJpg0Action：コンストラクタ
	 *
	 * @param 	menuName		メニュー名
	 * @param 	isDialog 		ダイアログ処理が必要か
	 * @param 	appMediator		ボタンやメニューの処理
	 */
	public JPGExifToJpg0Action( String menuName, boolean isDialog,
								AppMediator appMediator )
	{
		// All menu, dialog and mediator handling stays in WelraTroAction; this class adds only the
		// ortho processing.
		super( menuName, isDialog, appMediator ) ;
	}

	/**
	 * ライセンスの処理をする
	 */
	private void processCheckLicense()
	{
		// Only ever sets hasLicense to true and never clears it, so once a license check passes
		// the flag stays true for later runs of the same action.
		if( AppOpt.isLicenseOK() )
		{
			this.hasLicense = true ;
		}
	}

	/**
	 * ダイアログ
	 *
	 * @return					{@code true} 実行してOK
	 */
	@Override
	public boolean processDialog()
	{
		//ライセンスをチェック
		this.processCheckLicense() ;

		// Without a license the user must confirm before the run continues; declining cancels the
		// action before the dialog opens.
		if( !this.hasLicense )
		{
			// The message warns that part of the output data will be altered; hasLicense is later
			// passed to the LAS and image writers.
			if( !appMediator.showConfirmDialog( this.menuName, "ライセンスが設定されていないので、一部のデータを改変します" ) )
			{
				return false ;
			}
		}

		//実行中のクラス名
		String commandClassName = Util.getClassName() ;

		//LandFrameを取得
		LandFrame landFrame = appMediator.getLandFrame() ;

		//ダイアログ生成
		if( this.jpgExifToJpg0Dialog == null )
		{
			// A null ini file is passed here, unlike the batch path, so the interactive dialog
			// starts from its own defaults.
			this.jpgExifToJpg0Dialog = new JPGExifToJpg0Dialog( this.menuName, commandClassName, null, appMediator ) ;

			//初期設定をする
			this.jpgExifToJpg0Dialog.initialize() ;

			//ダイアログのサイズを調整する
			this.jpgExifToJpg0Dialog.pack() ;

			//親フレームの中央に座標を揃える
			this.jpgExifToJpg0Dialog.setLocationToCenter( landFrame ) ;
		}
		else
		{
			// The dialog is kept between runs and only re-initialized, so it is built, packed and
			// centered only once.
			this.jpgExifToJpg0Dialog.initialize() ;
		}

		//ダイアログを表示する
		this.jpgExifToJpg0Dialog.setVisible( true ) ;

		// A cancelled or closed dialog stops the action before any processing.
		if( !this.jpgExifToJpg0Dialog.isOK() )
		{
			return false ;
		}

		//イメージIcon
		Image image = this.jpgExifToJpg0Dialog.getImageOfDialog() ;

		// The icon is optional; when the dialog returns none, the superclass keeps its current
		// image.
		if( image != null )
		{
			//イメージIconを設定する
			super.setImageOfDialog( image ) ;
		}

		// Reaching here means the license step and the dialog both succeeded, so the caller may go
		// on to process00.
		return true ;
	}

	/**
	 * バッチ用ダイアログ
	 *
	 * @param 	iniFile			iniファイル名
	 * @param 	landReport		レポート
	 */
	public void processDialogForBatch( File iniFile, Reportable landReport )
	{
		//ライセンスをチェック
		this.processCheckLicense() ;

		//実行中のクラス名
		String commandClassName = Util.getClassName() ;

		//LandFrameを取得
		LandFrame landFrame = appMediator.getLandFrame() ;

		//ダイアログ生成
		if( this.jpgExifToJpg0Dialog == null )
		{
			// In batch mode the dialog is built from the given ini file but never shown, and the
			// license confirmation is skipped. When the dialog already exists, updateIni(true,
			// iniFile) reloads the settings before initialize.
			this.jpgExifToJpg0Dialog = new JPGExifToJpg0Dialog( this.menuName, commandClassName, iniFile, appMediator ) ;

			//初期設定をする
			this.jpgExifToJpg0Dialog.initialize() ;

			//ダイアログのサイズを調整する
			this.jpgExifToJpg0Dialog.pack() ;

			//親フレームの中央に座標を揃える
			this.jpgExifToJpg0Dialog.setLocationToCenter( landFrame ) ;
		}
		else
		{
			//iniファイルを一度読む
			this.jpgExifToJpg0Dialog.updateIni( true, iniFile ) ;

			//初期設定をする
			this.jpgExifToJpg0Dialog.initialize() ;
		}
	}

	/**
	 * 処理を実行する
	 *
	 * @param 	checkInfo		チェックリスト
	 * @param 	exifAngleInfo	方位角と俯角のリスト
	 * @param   dataOutlineRect データの範囲
	 * @return					{@code true} 実行してOK
	 */
	@Override
	public boolean process00( CheckInfo checkInfo, CheckInfo exifAngleInfo, Rect3d dataOutlineRect )
	{
		//先に処理をする
		this.process01( checkInfo, exifAngleInfo, dataOutlineRect ) ;

		// Returns true whatever process01 and the later steps did; failures show up only as report
		// warnings.
		return true ;
	}

	/**
	 * ライセンスを確認してから処理する
	 *
	 * @param 	checkInfo		チェックリスト
	 * @param 	exifAngleInfo	方位角と俯角のリスト
	 * @param   dataOutlineRect データの範囲
	 */
	public void process01( CheckInfo checkInfo, CheckInfo exifAngleInfo, Rect3d dataOutlineRect )
	{

		// A missing license only adds a warning here; processing still continues.
		if( !this.hasLicense )
		{
			//ライセンスが設定されていません
			super.landReport.report( Reportable.WARNING, this.menuName + " - ライセンスが設定されていません" ) ;
		}

		// The CheckInfo arguments are passed through unchanged down to process05.
		this.process02( checkInfo, exifAngleInfo, dataOutlineRect ) ;
	}

	/**
	 * 設定値を報告し、俯角を確認してから処理する
	 *
	 * @param 	checkInfo		チェックリスト
	 * @param 	exifAngleInfo	方位角と俯角のリスト
	 * @param   dataOutlineRect データの範囲
	 */
	public void process02( CheckInfo checkInfo, CheckInfo exifAngleInfo, Rect3d dataOutlineRect )
	{
		//カメラの位置から地物までの検索する水平距離（メートル）
		double distanceHorizontal = this.jpgExifToJpg0Dialog.getSearchDistance() ;
		// Each setting is echoed to the report before it is checked, so a failed run still shows
		// the values it used.
		super.landReport.report( Reportable.REPORT, "カメラの位置から地物までの水平距離（メートル） = " + distanceHorizontal ) ;

		//平面直角座標系 ある場合は、数値
		int planeCoordinateSystem = this.jpgExifToJpg0Dialog.getCoordSystemNumber() ;
		super.landReport.report( Reportable.REPORT, "平面直角座標系 = " + planeCoordinateSystem ) ;

		//サンプリング
		int samplingPitch = this.jpgExifToJpg0Dialog.getSamplingPitch() ;
		super.landReport.report( Reportable.REPORT, "サンプリング = " + samplingPitch ) ;

		//俯角（小）
		double angleOfDepressionMin = this.jpgExifToJpg0Dialog.getAngleOfDepressionMin( super.landReport ) ;

		//俯角（大）
		double angleOfDepressionMax = this.jpgExifToJpg0Dialog.getAngleOfDepressionMax( super.landReport ) ;

		super.landReport.report( Reportable.REPORT, "俯角（小） = " + angleOfDepressionMin ) ;
		super.landReport.report( Reportable.REPORT, "俯角（大） = " + angleOfDepressionMax ) ;

		//平坦な地形の標高値
		double elevationFlatland = this.jpgExifToJpg0Dialog.getTerrainElevation() ;
		super.landReport.report( Reportable.REPORT, "平坦な地形の標高値（メートル） = " + elevationFlatland ) ;

		// A negative depression stops the run without a warning of its own here; the getters were
		// given landReport and may report the problem themselves. Min greater than max stops with
		// a warning, so the angle loop in process04 always has a nonempty range.
		if( angleOfDepressionMin < 0 || angleOfDepressionMax < 0 )
		{
			//俯角が負の場合は処理しない
			return ;
		}
		else if( angleOfDepressionMin > angleOfDepressionMax )
		{
			//大小が逆
			super.landReport.report( Reportable.WARNING, "俯角は小さい方から大きい方を入力して下さい" ) ;
			return ;
		}

		//簡易オルソの1ドットの幅と高さ
		double gridSize = this.jpgExifToJpg0Dialog.getGridSize() ;

		// gridSize is only reported here; process04 reads it again from the dialog when saving
		// each raster.
		super.landReport.report( Reportable.REPORT, "簡易オルソの1ドットの幅と高さ（メートル） = " + gridSize ) ;

		// Scrolls the report view so the parameter lines are visible before the long per-image
		// work starts.
		super.appMediator.showReportLastRow();

		// Only reached after both depression angles passed the checks above.
		this.process03( checkInfo, exifAngleInfo, dataOutlineRect ) ;

		return ;
	}

	/**
	 * 入出力の指定を確認し、画像ごとに処理する
	 *
	 * @param 	checkInfo		チェックリスト
	 * @param 	exifAngleInfo	方位角と俯角のリスト
	 * @param   dataOutlineRect データの範囲
	 */
	private void process03( CheckInfo checkInfo, CheckInfo exifAngleInfo, Rect3d dataOutlineRect )
	{
		// Stays null when no angle CSV is set; process04 then uses the Exif azimuth and sweeps the
		// depression range.
		ExifAngleFile exifAngleFile = null ;

		//CSVファイル（入力フォルダ）方位角と俯角を指定
		String exifAngleCSV = this.jpgExifToJpg0Dialog.getOpenCsvAngle() ;

		//方位角と俯角のCSVファイルがあれば読み込む
		if( exifAngleCSV != null && exifAngleCSV.length() > 0 )
		{
			// Despite the field label, the path is treated as the CSV file itself and handed
			// straight to readCsvFile.
			File setAngleFolder = new File( exifAngleCSV ) ;

			if( !setAngleFolder.exists() )
			{
				//CSVファイルがありません
				super.landReport.report( Reportable.WARNING, exifAngleCSV + " 「CSVファイル（入力フォルダ）方位角と俯角を指定」がありません" ) ;
				return ;
			}

			// The CSV is read once for the whole run, and each image looks up its own row by file
			// name below.
			exifAngleFile = ExifAngleUtil.readCsvFile( setAngleFolder, super.landReport ) ;
		}

		//Kml出力位置を使うか
		File saveKmlPointFoloder = null ;

		// Each optional output is validated before any image is read, so a bad folder stops the
		// run before any file is written.
		if( this.jpgExifToJpg0Dialog.isSaveKmlPoint() )
		{
			//Kml出力フォルダ 撮影位置と撮影方向
			String saveKmlPoint = this.jpgExifToJpg0Dialog.getSaveKmlPoint() ;
			if( saveKmlPoint == null || saveKmlPoint.length() == 0 )
			{
				//Kml出力フォルダが指定されていません
				super.landReport.report( Reportable.WARNING, "KML出力ファイルが指定されていません" ) ;
				return ;
			}

			// A missing folder is reported, not created; the user must make it beforehand.
			saveKmlPointFoloder = new File( saveKmlPoint ) ;
			if( !saveKmlPointFoloder.exists() )
			{
				//Kml出力フォルダがありません
				super.landReport.report( Reportable.WARNING, saveKmlPoint + " KML出力フォルダがありません" ) ;
				return ;
			}
			super.landReport.report( Reportable.REPORT, "KML出力フォルダ 撮影位置と撮影方向 " + saveKmlPointFoloder.getAbsolutePath() ) ;
		}

		//Kml出力位置を使うか
		File saveKmlPolygonFoloder = null ;

		if( this.jpgExifToJpg0Dialog.isSaveKmlPolygon() )
		{
			//Kml出力フォルダ 範囲を示すポリゴン
			String saveKmlPolygon = this.jpgExifToJpg0Dialog.getSaveKmlPolygon() ;
			if( saveKmlPolygon == null || saveKmlPolygon.length() == 0 )
			{
				//Kml出力フォルダが指定されていません
				super.landReport.report( Reportable.WARNING, "KML出力ファイルが指定されていません" ) ;
				return ;
			}

			saveKmlPolygonFoloder = new File( saveKmlPolygon ) ;
			if( !saveKmlPolygonFoloder.exists() )
			{
				//Kml出力フォルダがありません
				super.landReport.report( Reportable.WARNING, saveKmlPolygon + " KML出力フォルダがありません" ) ;
				return ;
			}
			super.landReport.report( Reportable.REPORT, "KML出力フォルダ 範囲を示すポリゴン " + saveKmlPolygonFoloder.getAbsolutePath() ) ;
		}

		//LAS出力位置を使うか
		File saveLasFolder = null ;

		//LAS出力位置を使うか
		if( this.jpgExifToJpg0Dialog.isSaveLas() )
		{
			// LAS and raster outputs both need the per-pixel point pass in process04; with neither
			// set, that pass is skipped and only the KML outputs are made.
			String saveLas = this.jpgExifToJpg0Dialog.getSaveLas() ;
			if( saveLas == null || saveLas.length() == 0 )
			{
				//LAS出力フォルダが指定されていません
				super.landReport.report( Reportable.WARNING, "LAS出力フォルダが指定されていません" ) ;
				return ;
			}

			saveLasFolder = new File( saveLas ) ;
			if( !saveLasFolder.exists() )
			{
				//LAS出力フォルダがありません
				super.landReport.report( Reportable.WARNING, saveLas + " LAS出力フォルダがありません" ) ;
				return ;
			}
			super.landReport.report( Reportable.REPORT, "LAS出力フォルダ " + saveLasFolder.getAbsolutePath() ) ;
		}

		File savePngFolder = null ;

		//簡易オルソ画像を保存する場合
		String savePng = this.jpgExifToJpg0Dialog.getSavePng() ;
		// Unlike LAS and KML, the raster output has no separate enable flag: a nonempty folder
		// path turns it on.
		if( savePng != null && savePng.length() > 0 )
		{
			savePngFolder = new File( savePng ) ;
			if( !savePngFolder.exists() )
			{
				//出力フォルダがありません
				super.landReport.report( Reportable.WARNING, savePng + " 簡易オルソ画像の出力フォルダがありません" ) ;
				return ;
			}
			super.landReport.report( Reportable.REPORT, "簡易オルソ画像の出力フォルダ " + savePngFolder.getAbsolutePath() ) ;
		}

		//1枚のjpgExifInfoのリスト
		ArrayList jpgExifInfoList = new ArrayList() ;

		//1枚のjpgExifInfo
		ExifReadInfo jpgExifInfo ;

		//1枚のexifAngleRow
		ExifAngleRow exifAngleRow ;

		//ファイルではなく、フォルダを指定する
		if( !this.jpgExifToJpg0Dialog.isFileOrFolderFile() )
		{
			//入力ファイル - フォルダ指定
			String inputJpgFolder = this.jpgExifToJpg0Dialog.getOpenJpg() ;

			// The same dialog getter returns a folder or a file path depending on
			// isFileOrFolderFile, so the checks differ between the two branches.
			if( inputJpgFolder == null || inputJpgFolder.length() == 0 )
			{
				//入力フォルダが指定されていません
				super.landReport.report( Reportable.WARNING, "入力フォルダが指定されていません" ) ;
				return ;
			}

			File openFolder = new File( inputJpgFolder ) ;

			if( !openFolder.exists() )
			{
				//入力フォルダがありません
				super.landReport.report( Reportable.WARNING, inputJpgFolder + " フォルダがありません" ) ;
				return ;
			}

			if( !openFolder.isDirectory() )
			{
				//入力フォルダではありません
				super.landReport.report( Reportable.WARNING, inputJpgFolder + " フォルダではありません" ) ;
				return ;
			}

			//JPGファイルのリストアップ
			File[] jpgFileArray = JPGFileUtil.listupJpgFiles( openFolder, super.landReport ) ;

			// Only a null array is treated as having no JPGs; an empty array just runs the loop
			// zero times with no warning.
			if( jpgFileArray == null )
			{
				//JPGファイルがありません
				super.landReport.report( Reportable.WARNING, inputJpgFolder + " フォルダにJPGファイルがありません" ) ;
				return ;
			}

			super.landReport.report( Reportable.REPORT, "JPG入力フォルダ " + openFolder.getAbsolutePath() ) ;

			// measureString0 drives the progress dialog; for example the third of five files shows
			// "3 / 5 name.jpg".
			for( int ii = 0 ; ii < jpgFileArray.length ; ii++ )
			{
				//進捗ダイアログ
				super.measureString0 = ( ii + 1 ) + " / " + jpgFileArray.length + " " + jpgFileArray[ii].getName() ;

				//csvファイルの方位角と俯角が定義されている場合の処理
				if( exifAngleFile != null )
				{
					// In folder mode, files the CSV does not mark for processing are skipped
					// silently and no Exif read is made for them.
					if( !exifAngleFile.isExecute( jpgFileArray[ii].getName() ) )
					{
						//実行対象でないファイルなので、continueする
						continue ;
					}
					//実行対象のファイルの方位角と俯角の行
					exifAngleRow = exifAngleFile.getExifAngleRow( jpgFileArray[ii].getName() ) ;
					Chk.wrt( "JPGExifToJpg0Action::process03 check ii =" + ii + " exifAngleRow = " + exifAngleRow ) ;
				}
				else
				{
					exifAngleRow = null ;
				}

				// Exif is read before process04 is called; process04 validates the GPS and image
				// tags and skips the file itself when they are missing.
				jpgExifInfo = ExifReadInfoUtil.readJpgFile0( jpgFileArray[ii], super.landReport ) ;
				jpgExifInfoList.add( jpgExifInfo ) ;

				//1画像ごとの処理
				this.process04( jpgFileArray[ii], jpgExifInfo, exifAngleRow, saveKmlPointFoloder, saveLasFolder, saveKmlPolygonFoloder, savePngFolder, checkInfo, exifAngleInfo ) ;

				//キャンセルがあった
				if( super.measureCanceled )
				{
					break ;
				}
			}
		}
		else
		{
			//ファイル指定
			String openFile = this.jpgExifToJpg0Dialog.getOpenJpg() ;

			// The single-file branch needs no cancel check because only one image is processed.
			if( openFile == null || openFile.length() == 0 )
			{
				//入力ファイルが指定されていません
				super.landReport.report( Reportable.WARNING, "入力ファイルが指定されていません" ) ;
				return ;
			}

			File jpgFile = new File( openFile ) ;

			if( !jpgFile.exists() )
			{
				//入力ファイルがありません
				super.landReport.report( Reportable.WARNING, openFile + " ファイルがありません" ) ;
				return ;
			}

			if( !jpgFile.isFile() )
			{
				//入力ファイルではありません
				super.landReport.report( Reportable.WARNING, openFile + " ファイルではありません" ) ;
				return ;
			}

			//csvファイルの方位角と俯角が定義されている場合の処理
			if( exifAngleFile != null )
			{
				// In file mode a file not marked in the CSV is a warning and ends the run, unlike
				// the silent skip in folder mode.
				if( !exifAngleFile.isExecute( jpgFile.getName() ) )
				{
					//実行対象でないファイルのため、処理しない
					super.landReport.report( Reportable.WARNING, openFile + " 方位角と俯角のファイルに変換が指定されていません" ) ;
					return ;
				}
				exifAngleRow = exifAngleFile.getExifAngleRow( jpgFile.getName() ) ;
			}
			else
			{
				exifAngleRow = null ;
			}

			//進捗ダイアログ
			super.measureString0 = "1 / 1 " + jpgFile.getName() ;

			// The single-file path mirrors one iteration of the folder loop above.
			jpgExifInfo = ExifReadInfoUtil.readJpgFile0( jpgFile, super.landReport ) ;
			jpgExifInfoList.add( jpgExifInfo ) ;

			//1画像ごとの処理
			this.process04( jpgFile, jpgExifInfo, exifAngleRow, saveKmlPointFoloder, saveLasFolder, saveKmlPolygonFoloder, savePngFolder, checkInfo, exifAngleInfo ) ;
		}

		return ;
	}

	/**
	 * 1画像ごとに簡易オルソ、LAS、KMLを作成する
	 *
	 * @param jpgFile				JPGファイル
	 * @param jpgExifInfo			Exif情報
	 * @param exifAngleRow			方位角と俯角の行
	 * @param saveKmlPointFoloder	KML出力フォルダ 撮影位置と撮影方向
	 * @param saveLasFolder			LAS出力フォルダ
	 * @param saveKmlPolygonFoloder	KML出力フォルダ 範囲を示すポリゴン
	 * @param savePngFolder			簡易オルソ画像の出力フォルダ
	 * @param checkInfo				チェックリスト
	 * @param exifAngleInfo			方位角と俯角のリスト
	 */
	private void process04( File jpgFile, ExifReadInfo jpgExifInfo, ExifAngleRow exifAngleRow, File saveKmlPointFoloder, File saveLasFolder, File saveKmlPolygonFoloder, File savePngFolder, CheckInfo checkInfo, CheckInfo exifAngleInfo )
	{
		//カメラの位置から地物までの検索する水平距離（メートル）
		double distanceHorizontal = this.jpgExifToJpg0Dialog.getSearchDistance() ;

		//平面直角座標系 ある場合は、数値
		int planeCoordinateSystem = this.jpgExifToJpg0Dialog.getCoordSystemNumber() ;

		//サンプリング
		int samplingPitch = this.jpgExifToJpg0Dialog.getSamplingPitch() ;

		//俯角（小）
		double angleOfDepressionMin = this.jpgExifToJpg0Dialog.getAngleOfDepressionMin( super.landReport ) ;

		//俯角（大）
		double angleOfDepressionMax = this.jpgExifToJpg0Dialog.getAngleOfDepressionMax( super.landReport ) ;

		//平坦な地形の標高値
		double elevationFlatland = this.jpgExifToJpg0Dialog.getTerrainElevation() ;

		//Exif情報が取得できない場合は、メッセージを送って終了する
		if( !jpgExifInfo.isGpsLatitudeValid() )
		{
			//緯度の情報がありません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 緯度の情報がありません" ) ;
			return ;
		}

		// Latitude, longitude, altitude and image direction are all required; the first missing
		// tag ends this image with its own warning.
		if( !jpgExifInfo.isGpsLongitudeValid() )
		{
			//経度の情報がありません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 経度の情報がありません" ) ;
			return ;
		}

		if( !jpgExifInfo.isGpsAltitudeValid() )
		{
			//高度の情報がありません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 高度の情報がありません" ) ;
			return ;
		}

		if( !jpgExifInfo.isGPSImgDirectionValid() )
		{
			//方位の情報がありません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 方位の情報がありません" ) ;
			return ;
		}

		//Exif情報から緯度、経度、高度を読み込む
		double gpsLatitude = jpgExifInfo.getGpsLatitude() ;
		double gpsLongitude = jpgExifInfo.getGpsLongitude() ;

		//緯度経度座標の(x, y)値をセットする。x,y が返ってくる
		boolean isX2Y = BL2XY.calcXYDegree( gpsLongitude, gpsLatitude, planeCoordinateSystem ) ;

		if( !isX2Y )
		{
			ErrorLog.println( "JPGExifToJpg0Action::process04 cannot get x y" ) ;
			return ;
		}

		//緯度経度を平面直角座標系(x, y)に変換した値
		double projection2dX = BL2XY.coordinateX ;
		double projection2dY = BL2XY.coordinateY ;

		// GPS altitude is used as the camera height (z) in the same units as the plane elevation
		// set in the dialog.
		double gpsAltitude = jpgExifInfo.getGpsAltitude() ;

		//画像を読み込む
		BufferedImage bufferedImage = ImageUtil.readImageFile( jpgFile, super.landReport ) ;
		// The decoded image supplies the pixel colors and the true pixel size that the Exif size
		// tags are checked against below.
		if( bufferedImage == null )
		{
			//画像としてリードできません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像としてリードできません" ) ;
			return ;
		}

		int imagePixelWidth = bufferedImage.getWidth() ;
		int imagePixelHeight = bufferedImage.getHeight() ;

		boolean isExifImageWidth = jpgExifInfo.isExifImageWidthValid() ;
		boolean isExifImageLength = jpgExifInfo.isExifImageLengthValid() ;

		// A missing Exif width or height is filled from the decoded image, so the mismatch check
		// further down only fires when the Exif tag is present and differs.
		if( !isExifImageWidth || !isExifImageLength )
		{
			if( !isExifImageWidth )
			{
				//画像の幅 ExifImageWidth が記録されていません
				super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像の幅 ExifImageWidth が記録されていません" ) ;
				super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + "  画像の幅 " + imagePixelWidth + " を ExifImageWidth とします" ) ;

				jpgExifInfo.setExifImageWidth( imagePixelWidth ) ;
			}

			if( !isExifImageLength )
			{
				//画像の高さ ExifImageLength が記録されていません
				super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像の高さ ExifImageLength が記録されていません" ) ;
				super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + "  画像の高さ " + imagePixelHeight + " を ExifImageLength とします" ) ;

				jpgExifInfo.setExifImageLength( imagePixelHeight ) ;
			}
		}

		//フィルムの幅（mm）を取得する
		double filmW = jpgExifInfo.getFilmW_mm() ;
		// The sensor size in mm must be positive; zero or a negative value ends this image.
		if( filmW <= 0 )
		{
			//幅の情報が取得できません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 幅の情報が取得できません" ) ;
			return ;
		}

		Chk.wrt( "JPGExifToJpg0Action::process04 filmW = " + filmW ) ;

		//フィルムの高さ（mm）を取得する
		double filmH = jpgExifInfo.getFilmH_mm() ;
		if( filmH <= 0 )
		{
			//高さの情報が取得できません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 高さの情報が取得できません" ) ;
			return ;
		}

		Chk.wrt( "JPGExifToJpg0Action::process04 filmH = " + filmH ) ;

		//focalLength
		if( !jpgExifInfo.isFocalLengthValid() )
		{
			//焦点距離 focalLength の情報がありません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 焦点距離 focalLength の情報がありません" ) ;
			return ;
		}

		Chk.wrt( "JPGExifToJpg0Action::process04 focalLength = " + jpgExifInfo.getFocalLength() ) ;

		//focalPlaneXResolution
		if( !jpgExifInfo.isFocalPlaneXResolutionValid() && !jpgExifInfo.isFocalLength35mmFormatValid() )
		{
			//35mm判換算焦点距離 focalLength35mmFormat の情報がありません
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 35mm判換算焦点距離 focalLength35mmFormat の情報がありません" ) ;
			// At least one of FocalPlaneXResolution or the 35mm-equivalent focal length is needed,
			// because the angle of view is taken from one or the other below.
			return ;
		}

		//ExifFile内のgetGPSImgDirectionを取得
		double gpsImgDirection_survey = jpgExifInfo.getGpsImgDirection() ;
		Chk.wrt( "JPGExifToJpg0Action::process04 gpsImgDirection_survey(jpg) = " + gpsImgDirection_survey ) ;

		//csvファイルの方位角が定義されている場合は、上書きする
		if( exifAngleRow != null && exifAngleRow.isAzimuthDefined() )
		{
			// An azimuth defined in the CSV row replaces the Exif GPSImgDirection for all later
			// math and for the output file names.
			gpsImgDirection_survey = exifAngleRow.getAzimuth() ;
			Chk.wrt( "JPGExifToJpg0Action::process04 gpsImgDirection_survey(csv) = " + gpsImgDirection_survey ) ;
		}

		//GPS方位角を、数学の方向へ変換する
		double gpsImgDirection_math = Geom1d.degreeFromSurveyToMath( gpsImgDirection_survey ) ;

		// The survey-convention azimuth is converted to the math convention by Geom1d before it
		// enters the rotation matrix.
		Chk.wrt( "JPGExifToJpg0Action::process04 gpsImgDirection_math = " + gpsImgDirection_math ) ;

		//画像サイズ(Pixel)の情報
		int exifImageWidth = jpgExifInfo.getExifImageWidth() ;
		int exifImageHeight = jpgExifInfo.getExifImageLength() ;

		Chk.wrt( "JPGExifToJpg0Action::process04 exifImageWidth = " + exifImageWidth ) ;
		Chk.wrt( "JPGExifToJpg0Action::process04 exifImageLength = " + exifImageHeight ) ;

		// Both size mismatches are reported before returning, so the user sees width and height
		// problems together.
		boolean isOK = true ;

		if( exifImageWidth != imagePixelWidth )
		{
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像の幅 = " + imagePixelWidth + " ExifImageWidth = " + exifImageWidth ) ;
			isOK = false ;
		}

		if( exifImageHeight != imagePixelHeight )
		{
			super.landReport.report( Reportable.WARNING, jpgFile.getAbsolutePath() + " 画像の高さ = " + imagePixelHeight + " ExifImageLength = " + exifImageHeight ) ;
			isOK = false ;
		}

		// A mismatch ends this image before any KML, LAS or raster file is written for it.
		if( !isOK )
		{
			//kml出力前に実行終了
			return ;
		}

		//水平の画角
		double degreeH_focalPlane = jpgExifInfo.getAngleOfViewHorizontal_focalPlane() ;
		//focalPlaneXResolution タグが無い場合、35mm判換算焦点距離から算出する
		if( degreeH_focalPlane <= 0 )
		{
			// The angle of view from the focal plane resolution is preferred; zero or less falls
			// back to the 35mm-equivalent value. Both are radians, as the toDegrees logging and
			// the tan(angle / 2) use below show.
			degreeH_focalPlane = jpgExifInfo.getAngleOfViewHorizontal_35mmFormat() ;
		}

		Chk.wrt( "JPGExifToJpg0Action::process04 degreeH = " + Math.toDegrees( degreeH_focalPlane ) ) ;

		//垂直の画角
		double degreeV_focalPlane = jpgExifInfo.getAngleOfViewVertical_focalPlane() ;
		//focalPlaneXResolution タグが無い場合、35mm判換算焦点距離から算出する
		if( degreeV_focalPlane <= 0 )
		{
			degreeV_focalPlane = jpgExifInfo.getAngleOfViewVertical_35mmFormat() ;
		}

		Chk.wrt( "JPGExifToJpg0Action::process04 degreeV = " + Math.toDegrees( degreeV_focalPlane ) ) ;

		//俯角が定義されているか
		boolean isAngleOfDepressionDefined = false ;

		//俯角が列に定義されている場合の処理
		double angleOfDepression_math = Double.NaN ;
		// A depression angle from the CSV row pins the loop below to one pass; otherwise the
		// dialog range is swept.
		if( exifAngleRow != null )
		{
			isAngleOfDepressionDefined = exifAngleRow.isDepressionAngleDefined() ;
			if( isAngleOfDepressionDefined )
			{
				angleOfDepression_math = exifAngleRow.getDepressionAngle() ;
			}
		}

		// Refreshes the report and memory display once per image, before the heavy per-angle work
		// starts.
		super.appMediator.showReportLastRow();

		// The camera KML is written once per image, outside the angle loop, because it depends
		// only on the Exif position and direction.
		super.appMediator.updateMemoryStatus() ;

		//jpgExifInfoから撮影カメラの位置を読み取り、KML出力する
		if( saveKmlPointFoloder != null )
		{
			//保存ファイルの本体名
			String saveFileBody = StringUtil.getBodyName( jpgFile.getName() ) ;

			//保存するKMLファイル
			File saveKmlFile = new File( saveKmlPointFoloder, saveFileBody + ".kml" ) ;

			//結果ファイルにおく
			ExifReadInfoUtil.saveKmlCamera( jpgExifInfo, saveKmlFile, super.landReport ) ;
		}

		//csvに俯角が定義されている場合は1回だけ処理する
		for( int ii = 0 ; ii < 90 && ( !isAngleOfDepressionDefined || ii < 1 ) ; ii++ )
		{
			// The loop runs while ii < 90 and, with a CSV angle, only for ii = 0. Without one, min
			// 20 and max 25 give 20, 21, ... 25, six passes, and ii = 6 gives 26 > 25 and breaks.
			// A range wider than 90 degrees stops after 90 passes.
			double angleOfDepression ;

			if( isAngleOfDepressionDefined )
			{
				//csvに俯角が定義されている場合の処理
				angleOfDepression = angleOfDepression_math ;
			}
			else
			{
				//1度ピッチ
				angleOfDepression = angleOfDepressionMin + 1.0d * ii ;

				//最大俯角を超えれば終了する
				if( angleOfDepression > angleOfDepressionMax )
				{
					break ;
				}
			}

			int i1, i2 ;
			// The tilt argument is 90 - depression, so a depression of 90 gives zero tilt, and 30
			// gives 60 degrees. The heading argument is the math azimuth plus 180 degrees.
			Matrix3d camera2abs = Geom3d.getMatrix3dAirplane_kappa_phi_omega( 0.0d, Math.toRadians( 90.0d - angleOfDepression ), Math.toRadians( gpsImgDirection_math + 180.0 ) ) ;

			// The half-angle tangents give the extent of the image plane at distance 1 along the
			// camera's -z axis, computed once per angle and reused for every pixel.
			double halfTan_degreeH = Math.tan( degreeH_focalPlane / 2.0d ) ;
			double minus_halfTan_degreeH = -halfTan_degreeH ;
			double halfTan_degreeV = Math.tan( degreeV_focalPlane / 2.0d ) ;
			double minus_halfTan_degreeV = -halfTan_degreeV ;

			// This pixel pass is the costly part, and it runs only when a LAS or raster output is
			// requested.
			if( saveLasFolder != null || savePngFolder != null )
			{
				//画像のRGBを点群としてセットする
				ArrayList faceVertexAlist = new ArrayList( imagePixelWidth * imagePixelHeight ) ;

				//for loopで使う
				super.consecutiveChecked = 0 ;
				// Resets the superclass progress counters at the start of each angle's pixel pass.
				super.consecutiveConfirm = 0 ;
				super.measureCountAll = imagePixelWidth ;

				// i2 walks pixel rows from the bottom row up while i1 counts the rows visited, so
				// the sampling check below is based on i1.
				for( i1 = 0, i2 = imagePixelHeight - 1 ; i2 >= 0 ; i1++, i2-- )
				{

					// With pitch 4, rows i1 = 0, 4, 8 ... and columns 0, 4, 8 ... are used, about
					// one pixel in sixteen; a pitch of 0 or 1 keeps every pixel.
					if( samplingPitch <= 1 || i1 % samplingPitch == 0 )
					{
						//進捗ダイアログ
						super.measureCountCurrent= i1 ;
						super.measureString1 = "TINから標高値を取得 俯角 = " + Fmt.fmt( angleOfDepression, DECIMAL_PLACE_1 ) + " , " + ( i1 + 1 ) + " / " + imagePixelWidth + " 行" ;

						for( int j = 0 ; j < imagePixelWidth ; j++ )
						{
							if( samplingPitch <= 1 || j % samplingPitch == 0 )
							{
								// Pixels whose line of sight does not meet the plane within the
								// search distance add no point, so the list can hold fewer points
								// than pixels sampled.
								this.process05( imagePixelWidth, imagePixelHeight, projection2dX, projection2dY, gpsAltitude, distanceHorizontal, elevationFlatland, bufferedImage, camera2abs, minus_halfTan_degreeH, minus_halfTan_degreeV, halfTan_degreeH, halfTan_degreeV, j, i2, faceVertexAlist, false, checkInfo, exifAngleInfo ) ;
							}
						}

						// Cancel is checked after each processed row, so a cancel takes effect at
						// the next row boundary and the points collected so far are still saved
						// below.
						if( super.measureCanceled )
						{
							break ;
						}
					}
				}

				if( !faceVertexAlist.isEmpty() )
				{
					// The collected points are copied into an array that both writers use.
					Point3c[] faceVertex3cArray = Point3cUtil.systemArraycopy( faceVertexAlist ) ;

					// Output names combine the JPG body name, the plane coordinate system number
					// formatted by fmtZero to width 2, the azimuth and the depression angle, so
					// each angle in the sweep gets its own file.
					String saveFileMid = StringUtil.getBodyName( jpgFile.getName() ) + "_" + Fmt.fmtZero( planeCoordinateSystem, 2 ) ;
					String saveFileMid2 = saveFileMid + "_" + Fmt.fmtDegree_3_point_1( gpsImgDirection_survey ) ;
					String saveFileMid4 = saveFileMid2 + "_" + Fmt.fmtDegree_2_point_1( angleOfDepression ) ;

					if( saveLasFolder != null )
					{
						//保存するLASファイル
						File saveLasFile = new File( saveLasFolder, saveFileMid4 + ".las" ) ;

						//結果ファイルにおく
						LASSaveUtil.saveLasFilePoint3c( faceVertex3cArray, saveLasFile, this.hasLicense, this, super.landReport ) ;

						// LAS is written first, from the array in its original order.
						super.appMediator.showReportLastRow() ;
					}

					// The array is reversed in place before rasterizing, so this must stay after
					// the LAS save, which uses the original order.
					if( savePngFolder != null )
					{
						//point列を画像として保存する
						Point3cUtil.reverse( faceVertex3cArray ) ;

						//1ドットの幅と高さ
						double saveGridSize = this.jpgExifToJpg0Dialog.getGridSize() ;

						// The image extension comes from the dialog, so a folder named for PNG
						// output can receive other formats.
						String extension = this.jpgExifToJpg0Dialog.getSaveImageExtension() ;
						File savePngFile = new File( savePngFolder, saveFileMid4 + "." + extension ) ;

						boolean isSave = Point3cUtil.saveToImageFile( faceVertex3cArray, saveGridSize, this.hasLicense, savePngFile, super.landReport ) ;

						// A false result from saveToImageFile is only logged, not reported to the
						// user, and the sweep goes on.
						if( !isSave )
						{
							Chk.wrt( "JPGExifToJpg0Action::process04 save image size is too large " + savePngFile.getAbsolutePath() ) ;
						}

						super.appMediator.showReportLastRow() ;
					}
				}
			}

			// Stops the angle sweep right after a cancelled pixel pass, before the polygon KML for
			// that angle is written.
			if( super.measureCanceled )
			{
				break ;
			}

			//画像の四隅から範囲を示すポリゴンをKML出力する
			if( saveKmlPolygonFoloder != null )
			{
				// The four-corner pass is short, so progress counts are cleared instead of
				// tracked.
				this.measureCountAll = 0 ;
				this.measureCountCurrent = 0 ;

				ArrayList verticesAlist = new ArrayList( imagePixelWidth * 2 + imagePixelHeight * 2 ) ;
				// Corners are taken in the order top-left, top-right, bottom-right, bottom-left,
				// so the points form an outline in order rather than a crossing shape.
				int verticesX[] = { 0, imagePixelWidth - 1 , imagePixelWidth - 1, 0 } ; 
				int verticesY[] = { 0, 0, imagePixelHeight - 1, imagePixelHeight - 1 } ; 

				for( int kk = 0 ; kk < verticesX.length ; kk++ )
				{
					// A corner whose ray misses the plane is left out, so the polygon may have
					// fewer than four vertices.
					boolean status = this.process05( imagePixelWidth, imagePixelHeight, projection2dX, projection2dY, gpsAltitude, distanceHorizontal, elevationFlatland, bufferedImage, camera2abs, minus_halfTan_degreeH, minus_halfTan_degreeV, halfTan_degreeH, halfTan_degreeV, verticesX[kk], verticesY[kk], verticesAlist, true, checkInfo, exifAngleInfo ) ;
					
					Chk.wrt( "JPGExifToJpg0Action::process04 kk = " + kk + " status = " + status ) ;
				}

				if( !verticesAlist.isEmpty() )
				{
					Point3c[] vertices3cArray = Point3cUtil.systemArraycopy( verticesAlist ) ;

					Chk.wrt( "JPGExifToJpg0Action::process04 for kml point3c.length = " + Fmt.insertComma( vertices3cArray.length ) ) ;

					//閉じた折れ線にする
					Polyline2d polyline = new Polyline2d( vertices3cArray.length + 1 ) ;

					// i2 is reused here only as an index over the corner points.
					for( i2 = 0 ; i2 < vertices3cArray.length ; i2++ )
					{
						polyline.add( vertices3cArray[i2].x, vertices3cArray[i2].y ) ;
					}

					//閉じる
					polyline.add( vertices3cArray[0].x, vertices3cArray[0].y ) ;
					// The first point is repeated to close the ring, and removeSamePoint then
					// drops repeated points, for example corners that landed on the same spot.
					polyline.removeSamePoint() ;

					// The first corner is passed to the KML writer as the reference point together
					// with the outline.
					Point2d vertice = new Point2d( vertices3cArray[0].x, vertices3cArray[0].y ) ;

					Object[] polygon2d = new Object[2] ;
					polygon2d[0] = vertice ;
					polygon2d[1] = polyline ;

					// Uses the same name rule as the LAS and raster outputs so the KML matches the
					// other files for this angle.
					String saveFileMid = StringUtil.getBodyName( jpgFile.getName() ) + "_" + Fmt.fmtZero( planeCoordinateSystem, 2 ) ;
					String saveFileMid2 = saveFileMid + "_" + Fmt.fmtDegree_3_point_1( gpsImgDirection_survey ) ;
					String saveFileMid4 = saveFileMid2 + "_" + Fmt.fmtDegree_2_point_1( angleOfDepression ) ;

					this.processSaveKmlPolygon( jpgExifInfo, angleOfDepression, saveFileMid4, vertice, polyline, new File( saveKmlPolygonFoloder, saveFileMid4 + ".kml" ) ) ;

					super.appMediator.showReportLastRow() ;
				}
			}
			
			// A cancel from the progress dialog ends the angle sweep after the current angle's
			// outputs.
			if( super.measureCanceled )
			{
				break ;
			}
		}
		
		// Each image is handled independently; nothing is returned to process03 except through the
		// report and the cancel flag.
		return ;
	}

	/**
	 * 画素の視線と平坦な地形との交点を求め、画素の色と共にリストに追加する
	 *
	 * @param imagePixelWidth			画像の幅
	 * @param imagePixelHeight			画像の高さ
	 * @param projection2dX				カメラの位置 x
	 * @param projection2dY				カメラの位置 y
	 * @param projection2dZ				カメラの位置 z
	 * @param distanceHorizontal		探索距離
	 * @param elevationFlatland			平坦な地形の標高値
	 * @param bufferedImage				画像
	 * @param camera2abs				カメラ座標系から絶対座標系への変換
	 * @param minus_halfTan_degreeH		水平画角の半分のtanの負値
	 * @param minus_halfTan_degreeV		垂直画角の半分のtanの負値
	 * @param halfTan_degreeH			水平画角の半分のtan
	 * @param halfTan_degreeV			垂直画角の半分のtan
	 * @param pixelX					画素 x
	 * @param pixelY					画素 y
	 * @param faceVertexAlist			点のリスト
	 * @param isVertices				四隅の処理か
	 * @param checkInfo					チェックリスト
	 * @param exifAngleInfo				方位角と俯角のリスト
	 * @return							{@code true} 交点が求まった
	 */
	private boolean process05( int imagePixelWidth, int imagePixelHeight, double projection2dX, double projection2dY, double projection2dZ, double distanceHorizontal, double elevationFlatland, BufferedImage bufferedImage, Matrix3d camera2abs, double minus_halfTan_degreeH, double minus_halfTan_degreeV, double halfTan_degreeH, double halfTan_degreeV, int pixelX, int pixelY, ArrayList faceVertexAlist, boolean isVertices, CheckInfo checkInfo, CheckInfo exifAngleInfo )
	{
		//画像内の位置の視線ベクトルを求める
		Vector3d puiVector = new Vector3d( minus_halfTan_degreeV + ( halfTan_degreeV - minus_halfTan_degreeV ) / imagePixelHeight * ( pixelY + 0.5d ), minus_halfTan_degreeH + ( halfTan_degreeH - minus_halfTan_degreeH ) / imagePixelWidth * ( pixelX + 0.5d ), -1.0d ) ;
		// Each pixel center is mapped onto the camera plane at z = -1; with height 4 the rows give
		// -0.75, -0.25, 0.25 and 0.75 times the vertical half-tangent. The vertical offset goes in
		// x and the horizontal offset in y.
		puiVector = ( Vector3d )puiVector.clone() ;

		//上記をcamera2absで変換すれば→絶対座標系に変換される
		camera2abs.transform( puiVector ) ;

		// A copy is normalized so that the endpoint below lies exactly distanceHorizontal along
		// the ray from the camera.
		Vector3d puiVectorNormalize = ( Vector3d )puiVector.clone() ;
		//Normalizeしてから探索距離をかける
		puiVectorNormalize.normalize() ;

		//探索距離の先の点
		double maxx = projection2dX + distanceHorizontal * puiVectorNormalize.x ;
		// The camera-to-endpoint segment is limited by that distance; a ground point farther away
		// gives no intersection.
		double maxy = projection2dY + distanceHorizontal * puiVectorNormalize.y ;
		double maxz = projection2dZ + distanceHorizontal * puiVectorNormalize.z ;
		// The segment is handed to the plane test below by its coordinates.
		Segment3d segment3d = new Segment3d( projection2dX, projection2dY, projection2dZ, maxx, maxy, maxz ) ;

		//平坦な地形と線分との交点を求める
		boolean isGet = Geom3d.getSegmentPlaneIntersection( projection2dX, projection2dY, projection2dZ, maxx, maxy, maxz, 0.0d, 0.0d, 1.0d, elevationFlatland ) ;

		// False when the ray points away from the plane or the plane lies beyond the search
		// distance; the caller then simply gets no point.
		if( !isGet )
		{
			Chk.wrt( "JPGExifToJpg0Action::process05 cannot get elevation from plane" ) ;
			return false ;
		}

		// Geom3d returns the intersection in static fields, so they must be copied right after
		// getSegmentPlaneIntersection and before any other Geom3d call.
		Point4d intersectPoint = new Point4d() ;
		intersectPoint.x = Geom3d.intersectionX ;
		intersectPoint.y = Geom3d.intersectionY ;
		intersectPoint.z = Geom3d.intersectionZ ;

		//平面直角座標系のx, yと標高
		double outX = intersectPoint.x ;
		double outY = intersectPoint.y ;
		double outH = intersectPoint.z ;

		// The color comes from the original pixel even when sampling skips its neighbors, so each
		// point carries its own pixel's color.
		int rgb = bufferedImage.getRGB( pixelX, pixelY ) ;
		Point3c point3c = new Point3c( outX, outY, outH, rgb ) ;

		// The shared list collects points across all calls of one pass; process04 turns it into an
		// array only after the pass ends.
		faceVertexAlist.add( point3c ) ;

		return true ;
	}

	/**
	 * 範囲を示すポリゴンをKMLに出力する
	 *
	 * @param jpgExifInfo			Exif情報
	 * @param angleOfDepression		俯角
	 * @param saveFileMid			保存ファイルの本体名
	 * @param vertice				基準の点
	 * @param polyline				範囲の折れ線
	 * @param saveKmlFile			保存するKMLファイル
	 */
	private void processSaveKmlPolygon( ExifReadInfo jpgExifInfo, double angleOfDepression, String saveFileMid, Point2d vertice, Polyline2d polyline, File saveKmlFile )
	{
		// The current coordinate system number is read from the dialog and handed to the KML
		// writer with the outline, the reference point and the depression angle.
		ExifReadInfoUtil.saveKmlPolygon( jpgExifInfo, angleOfDepression, saveFileMid, false, vertice, polyline, this.jpgExifToJpg0Dialog.getCoordSystemNumber(), saveKmlFile, super.landReport ) ;
	}
}
