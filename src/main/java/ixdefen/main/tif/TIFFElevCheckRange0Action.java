/*
 * Checks elevation TIFF files and records where they hold valid elevation values, as polygon
 * outlines saved to SHP or KML and added as entries to a check list. processDialog (interactive)
 * or processDialogForBatch (from an ini file) must run first, because they create the dialog field
 * that process02 and the save methods read paths and the coordinate system number from. The flow
 * is process00 → process01 (license warning) → process02, which handles either a single file or
 * every TIFF in a folder. Each input goes through process03, which builds the polygons, saves the
 * per-file outputs and adds them to a shared list. process02 then merges that list into optional
 * combined outputs. The inherited fields hasLicense, landReport, the measure* progress fields and
 * consecutiveConfirm carry state across these calls.
 */
package ixdefen.main.tif;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)の範囲チェックアクションクラス
 */
public class TIFFElevCheckRange0Action extends WelraTroAction {
	
	/** メニュー名 */
	private final static String MENU_NAME = "TIFF(標高)の範囲チェック";

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;
	
	/** フィールド名 ID */
	private final static String FIELD_NAME_ID      = "ID";
	/** フィールド名 AREA */
	private final static String FIELD_NAME_AREA    = "AREA";
	/** フィールド名 PERCENT */
	private final static String FIELD_NAME_PERCENT = "PERCENT";
		
	/** 小数点以下第3位 */
	private final static int DECIMAL_PLACE_3 = 3;
	

	/** TIFF(標高)の範囲チェックダイアログ */
	private TIFFElevCheckRange0Dialog tiffElevCheckRange0Dialog;
	
	/**
	 * コンストラクタ
	 * @param isMeasuresFile 親クラスへ渡すフラグ
	 * @param appMediator アプリケーションのメディエーター
	 */
	public TIFFElevCheckRange0Action(
		boolean isMeasuresFile,
		AppMediator appMediator
	) {
		// MENU_NAME goes to the parent as the menu label, and the parent also keeps the flag and
		// the mediator.
		super(MENU_NAME, isMeasuresFile, appMediator);
	}
	
	/**
	 * ライセンスチェックを実行する
	 */
	private void processCheckLicense() {
		// This method only ever sets hasLicense to true and never clears it, so a true value from
		// an earlier call carries over to later runs of this action.
		if(AppOpt.isLicenseOK()) {
			/*
			 * ライセンスがＯＫの場合
			 */
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示する
	 * @return true ＯＫボタンを押した
	 */
	@Override
	public boolean processDialog() {
		
		/*
		 * ライセンスチェック
		 */
		processCheckLicense();
		
		/*
		 * ライセンス未設定の確認ダイアログの表示を行う
		 */
		if(!hasLicense && !appMediator.showConfirmDialog(MENU_NAME ,"ライセンスが設定されていないので、一部のデータを改変します")) {
			// Without a license the user must agree that some data will be altered; declining
			// returns false here, before any dialog is built or shown.
			return false;
		}
		
		/*
		 * 対象のクラス名を取得
		 */
		String targetName = Util.getClassName();

		/*
		 * ランドフレームの取得を行う
		 */
		LandFrame landFrame = appMediator.getLandFrame();

		/*
		 * 初回のダイアログ表示の場合
		 */
		if(tiffElevCheckRange0Dialog == null) {
			
			/*
			 * ダイアログを生成する
			 */
			tiffElevCheckRange0Dialog =
				new TIFFElevCheckRange0Dialog(
					MENU_NAME, targetName, null, appMediator
				);
			
			/*
			 * 初期化
			 */
			tiffElevCheckRange0Dialog.initialize();
			
			/*
			 * パック
			 */
			tiffElevCheckRange0Dialog.pack();

			/*
			 * ダイアログ設定
			 */
			tiffElevCheckRange0Dialog.setLocationToCenter(landFrame);
		}
		else {
			/*
			 * ２回目以降のダイアログ表示の場合
			 * 初期化を行う
			 */
			tiffElevCheckRange0Dialog.initialize();
		}
		
		/*
		 * ダイアログを表示する
		 */
		tiffElevCheckRange0Dialog.setVisible(true);
		
		/*
		 * ダイアログの返値がOKではない場合
		 */
		if(!tiffElevCheckRange0Dialog.isOK()) {
			// Cancelling or closing the dialog returns false, so the caller does not go on to the
			// processing methods.
			return false;
		}
		
		// OK was pressed; the dialog now holds the input and output paths that process02 reads.
		return true;
	}

	/**
	 * 一括処理用にダイアログを準備する
	 * @param iniFile 初期化ファイル
	 * @param ereport エラーレポート
	 */
	public void processDialogForBatch(
		File iniFile, Reportable ereport
	) {
		/*
		 * ライセンスチェック
		 */
		processCheckLicense();
		
		/*
		 * 対象のクラス名を取得
		 */
		String targetName = Util.getClassName();

		/*
		 * ランドフレームの取得を行う
		 */
		LandFrame landFrame = appMediator.getLandFrame();

		/*
		 * 最初のダイアログ生成かどうかに依存する
		 */
		if(tiffElevCheckRange0Dialog == null) {
			/*
			 * 初回のダイアログ表示の場合
			 */
			
			/*
			 * ダイアログを生成する
			 */
			tiffElevCheckRange0Dialog =
				new TIFFElevCheckRange0Dialog(
					MENU_NAME,
					targetName,
					iniFile,
					appMediator
				);
			
			/*
			 * 初期化
			 */
			tiffElevCheckRange0Dialog.initialize();

			/*
			 * パック
			 */
			tiffElevCheckRange0Dialog.pack();

			/*
			 * ダイアログ設定
			 */
			tiffElevCheckRange0Dialog.setLocationToCenter(landFrame);
		}
		else {
			/*
			 * ２回目以降のダイアログ表示の場合
			 */

			/*
			 * 引数の初期化ファイルを設定し、初期化を行う
			 */
			tiffElevCheckRange0Dialog.updateIni(true, iniFile);
			// On reuse, updateIni is called before initialize so that initialization sees the new
			// batch ini file; the first-time branch passes iniFile to the constructor instead.
			tiffElevCheckRange0Dialog.initialize();
		}
	}
	
	/**
	 * TIFF(標高)の範囲チェックを行う
	 * @param checkInfoBas 範囲の座標情報の作成に使うチェック情報
	 * @param checkInfo チェック結果を追加するチェック情報
	 * @param rect3dBas チェック範囲
	 * @return true
	 */
	@Override
	public boolean process00(CheckInfo checkInfoBas, CheckInfo checkInfo, Rect3d rect3dBas) {
		/*
		 * 範囲のチェックを行う
		 */
		process01(checkInfoBas, checkInfo, rect3dBas);

		// Returns true whether or not any file was actually processed or any warning was raised.
		return true;
	}
	
	/**
	 * ライセンスを確認し、範囲のチェックを行う
	 * @param checkInfoBas 範囲の座標情報の作成に使うチェック情報
	 * @param checkInfo チェック結果を追加するチェック情報
	 * @param rect3dBas チェック範囲
	 */
	public void process01(CheckInfo checkInfoBas, CheckInfo checkInfo, Rect3d rect3dBas) {
		
		/*
		 * ライセンスがＯＫでない場合
		 */
		if(!hasLicense) {
			// A missing license only adds a warning here; the check still runs in full below.
			landReport.report(
				Reportable.WARNING,
				menuName + " - ライセンスが設定されていません"
			);
		}
		process02(checkInfoBas, checkInfo, rect3dBas);
	}
	
	/**
	 * TIFF(標高)の範囲チェック
	 * @param checkInfoBas 範囲の座標情報の作成に使うチェック情報
	 * @param checkInfo チェック結果を追加するチェック情報
	 * @param rect3dBas チェック範囲
	 */
	public void process02(CheckInfo checkInfoBas, CheckInfo checkInfo, Rect3d rect3dBas) {
		
		// Raw list that process03 fills with the PolygonOutside results of every processed file;
		// after the single-file or folder branch it drives the combined outputs.
		ArrayList list = new ArrayList();
		
		/*
		 * 入力形式がフォルダーかどうか
		 */
		if(!tiffElevCheckRange0Dialog.isFileOrFolderFile()) {
			
			/*
			 * 入力フォルダー
			 */
			
			/*
			 * 入力フォルダーの取得を行う
			 */
			String folderPathIn = tiffElevCheckRange0Dialog.getOpenTif();
			// A null or empty input path stops the run with a warning dialog, before anything is
			// reported.
			if(folderPathIn == null || folderPathIn.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			/*
			 * 入力フォルダーの取得
			 */
			File folderIn = new File(folderPathIn);
			if(!folderIn.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderPathIn + "]がありません"
				);
				return;
			}
			if(!folderIn.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderPathIn + "]はフォルダではありません"
				);
				return;
			}
			
			/*
			 * 入力フォルダーのファイルリストの取得
			 */
			File [] cnvFiles = TIFFileUtil.listupTifFiles(folderIn, landReport);
			// A null file list ends the run; no outputs, combined or per file, are written.
			if(cnvFiles == null) {
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + folderIn.getAbsolutePath());
			
			/*
			 * 出力KMLフォルダー
			 */
			
			/*
			 * 出力KMLフォルダーの取得を行う
			 */
			File folderKml = null;
			// In folder mode the KML value is an output folder and is optional; empty means no
			// per-file KML. A set path that does not exist stops the whole run before any file is
			// read.
			String folderPathKml = tiffElevCheckRange0Dialog.getSaveKmlOne();
			if(folderPathKml != null && folderPathKml.length() > 0) {
				/*
				 * 出力KMLフォルダーの取得
				 */
				folderKml = new File(folderPathKml);
				if(!folderKml.exists()) {
					appMediator.showWarningDialog(
						"フォルダ[" +
						folderKml.getAbsolutePath() + "]がありません"
					);
					return;
				}
			}
			
			/*
			 * 出力SHPフォルダー
			 */
			
			/*
			 * 出力SHPフォルダーの取得を行う
			 */
			File folderShp = null;
			// The SHP output folder follows the same rule: empty skips per-file SHP, and a missing
			// folder aborts before the loop starts.
			String folderPathShp = tiffElevCheckRange0Dialog.getSaveShpOne();
			if(folderPathShp != null && folderPathShp.length() > 0) {
				/*
				 * 出力SHPフォルダーの取得
				 */
				folderShp = new File(folderPathShp);
				if(!folderShp.exists()) {
					appMediator.showWarningDialog(
						"フォルダ[" +
						folderShp.getAbsolutePath() + "]がありません"
					);
					return;
				}
			}
			
			/*
			 * プログレス表示の初期化
			 */
			measureCountAll = cnvFiles.length;
			
			// Progress state is updated per file: measureCountAll is the total and
			// measureCountCurrent is zero-based, so with 10 files the third pass shows "3 / 10
			// name.tif".
			for(int i = 0; i < cnvFiles.length; ++i) {

			    /*
			     * プログレス表示用
			     */
				measureCountCurrent = i;
			    measureString0 = (i + 1) + " / " +
			    	cnvFiles.length + " " + cnvFiles[i].getName(); 
			    
				/*
				 * ボディ名を得る
				 */
				String bodyName = StringUtil.getBodyName(cnvFiles[i].getName());

				/*
				 * 出力SHPファイルパス
				 */
				File saveShpFile = null;
				// Each output is named from the input's body name plus ".shp" or ".kml" inside the
				// chosen folder, so every input gets its own pair of files.
				if(folderShp != null) {
					saveShpFile = new File(folderShp, bodyName + ".shp");
				}
				
				/*
				 * 出力KMLファイルパス
				 */
				File saveKmlFile = null;
				if(folderKml != null) {
					saveKmlFile = new File(folderKml, bodyName + ".kml");
				}

				/*
				 * 範囲のチェックを行う
				 */
				process03(
					cnvFiles[i],
					saveShpFile,
					saveKmlFile,
					list,
					checkInfoBas,
					checkInfo,
					rect3dBas
				);

				// The memory status and the last report row are refreshed after each file, so
				// progress stays visible during long folder runs.
				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();
			}
		}
		else {
			/*
			 * 入力ファイル
			 */
			
			/*
			 * 入力ファイルの取得を行う
			 */
			String filePathIn = tiffElevCheckRange0Dialog.getOpenTif();
			// In single-file mode the same dialog field holds a file path rather than a folder
			// path.
			if(filePathIn == null || filePathIn.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			/*
			 * 入力ファイルの取得
			 */
			File fileIn = new File(filePathIn);
			if(!fileIn.exists()) {
				appMediator.showWarningDialog(
					"ファイル[" + filePathIn + "]がありません"
				);
				return;
			}
			// A directory given as the input file is rejected here.
			if(!fileIn.isFile()) {
				appMediator.showWarningDialog(
					"ファイル[" + filePathIn + "]はファイルではありません"
				);
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + fileIn.getAbsolutePath());
			
			/*
			 * 出力KMLファイル
			 */
			
			/*
			 * 出力KMLファイルの取得を行う
			 */
			File fileKml = null;
			String filePathKml = tiffElevCheckRange0Dialog.getSaveKmlOne();
			// Here the KML value is a file path, with no existence check on its folder; a name
			// without a kml or kmz extension gets ".kml" appended, so "out" becomes "out.kml"
			// while "out.kmz" is kept and later saved as KMZ.
			if(filePathKml != null && filePathKml.length() > 0) {
				/*
				 * 出力KMLファイルの拡張子の処理
				 */
				if(
					!StringUtil.isSameExtension(filePathKml, "kml") &&
					!StringUtil.isSameExtension(filePathKml, "kmz")
				) {
					filePathKml += ".kml";
				}

				/*
				 * ファイル取得
				 */
				fileKml = new File(filePathKml);
			}
			
			/*
			 * 出力SHPファイル
			 */
			
			/*
			 * 出力SHPファイルの取得を行う
			 */
			File fileShp = null;
			String filePathShp = tiffElevCheckRange0Dialog.getSaveShpOne();
			// The SHP path gets ".shp" appended when it lacks that extension, so "result" becomes
			// "result.shp".
			if(filePathShp != null && filePathShp.length() > 0) {
				/*
				 * 出力SHPファイルの拡張子の処理
				 */
				if(!StringUtil.isSameExtension(filePathShp, "shp")) {
					filePathShp += ".shp";
				}

				/*
				 * ファイル取得
				 */
				fileShp = new File(filePathShp);
			}
			
			/*
			 * 範囲チェック読込・保存
			 */
			process03(
				fileIn,
				fileShp,
				fileKml,
				list,
				checkInfoBas,
				checkInfo,
				rect3dBas
			);
		}
		
		/*
		 * リストが空ではない場合
		 */
		if(!list.isEmpty()) {
			
			/*
			 * 出力統合SHPファイル
			 */
			
			/*
			 * 出力統合SHPファイルの取得を行う
			 */
			File fileShp = null;
			// Combined outputs are considered only when at least one file produced polygons; their
			// paths get the same extension handling as the single-file outputs.
			String filePathShp = tiffElevCheckRange0Dialog.getSaveShpAll();
			if(filePathShp != null && filePathShp.length() > 0) {
				/*
				 * 出力統合SHPファイルの拡張子の処理
				 */
				if(!StringUtil.isSameExtension(filePathShp, "shp")) {
					filePathShp += ".shp";
				}

				/*
				 * ファイル取得
				 */
				fileShp = new File(filePathShp);
			}
			
			/*
			 * 出力統合KMLファイル
			 */
			
			/*
			 * 出力統合KMLファイルの取得を行う
			 */
			File fileKml = null;
			// The combined KML keeps a kmz extension, which processSaveKml later uses to choose
			// compressed output.
			String filePathKml = tiffElevCheckRange0Dialog.getSaveKmlAll();
			if(filePathKml != null && filePathKml.length() > 0) {
				/*
				 * 出力統合KMLファイルの拡張子の処理
				 */
				if(
					!StringUtil.isSameExtension(filePathKml, "kml") &&
					!StringUtil.isSameExtension(filePathKml, "kmz")
				) {
					filePathKml += ".kml";
				}

				/*
				 * ファイル取得
				 */
				fileKml = new File(filePathKml);
			}
			
			/*
			 * 保存ファイルがあるかどうか
			 */
			if(fileShp != null || fileKml != null) {
				/*
				 * リストのポリゴンを配列にして加算する
				 */
				PolygonOutside [] polygonArray =
					PolygonAreaUtil.getAddition(PolygonOutsideUtil.systemArraycopy(list));

				/*
				 * 出力SHPファイルがある場合
				 */
				if(polygonArray != null && fileShp != null) {
					// The combined SHP is written with no read info, so it has no PERCENT field;
					// false keeps it as plain polygon type 5 rather than PolygonZ. It is skipped
					// when the merged array is null.
					processSaveShp(
						null,
						polygonArray,
						false,
						fileShp
					);
				}

				/*
				 * 出力KMLファイルがある場合
				 */
				if(fileKml != null) {
					/*
					 * ポリゴン情報をKMLへ保存する
					 */
					processSaveKml(
						polygonArray,
						StringUtil.getBodyName(fileKml.getName()),
						fileKml
					);
				}
			}
		}
	}
	
	/**
	 * ファイルの標高値が有効な範囲のチェックを行う
	 * @param maeFile 入力ファイル
	 * @param atoFileShp 出力SHPファイル。ない場合はnull。
	 * @param atoFileKml 出力KMLファイル。ない場合はnull。
	 * @param list ポリゴンリスト
	 * @param checkInfoBas 範囲の座標情報の作成に使うチェック情報
	 * @param checkInfo チェック結果を追加するチェック情報
	 * @param rect3dBas チェック範囲
	 */
	public void process03(
		File maeFile,
		File atoFileShp,
		File atoFileKml,
		ArrayList list,
		CheckInfo checkInfoBas,
		CheckInfo checkInfo,
		Rect3d rect3dBas
	) {
		
		/*
		 * リード表示を行う
		 */
		measureString1 = "リード " + maeFile.getAbsolutePath();
		
		/*
		 * ヘッダ情報の取得
		 */
		TIFElevReadInfo readInfo = 
			TIFElevReadUtil.readOnlyHeader(maeFile, landReport);
		
		/*
		 * ヘッダ情報がない場合
		 */
		if(readInfo == null) {
			// A file whose header cannot be read is skipped with no report of its own here, and
			// nothing is added to the list.
			return;
		}

		/*
		 * 範囲のみの座標情報の作成を行う
		 */
		RectGridXY rectGridXYBas = TIFElevReadUtil.createRectGridXy(
			maeFile, checkInfoBas,
			landReport, false
		);
		
		if(rectGridXYBas == null) {
			// A missing grid is only written to the error log, and the file is skipped.
			ErrorLog.println("TIFFElevCheckRange0Action::process03 null rectGridXyBas");
			return;
		} 
		
		/*
		 * 範囲のみの座標情報の取得
		 */
		Rect2d rect2d = rectGridXYBas.getRect2d();
		
		/*
		 * 範囲が10進の緯度経度の可能性がある場合
		 */
		if(DecimalLatitudeAndLongitude.mayBeBl(
			rect2d.minX, rect2d.minY,
			rect2d.maxX, rect2d.maxY)
		) {
			/*
			 * メッセージを表示する
			 */
			landReport.report(
				Reportable.ATTENTION,
				maeFile.getAbsolutePath() + " 範囲が十進緯度経度のようです、対応していません"
			);
			// Extents that look like decimal latitude and longitude are not supported; the file is
			// reported and skipped, so only files with other planar extents produce output.
			return;
		}
		
		/*
		 * 範囲チェック用のポリゴンを作成する。
		 */
		PolygonOutside [] polygonArray =
			rectGridXYBas.createPolygonOutsideForCheckRange();
			
		// A null polygon array means no point had a valid Z value; the file is reported and
		// contributes nothing.
		if(polygonArray == null) {
			landReport.report(
				Reportable.ATTENTION,
				maeFile.getAbsolutePath() + " Z値が有効な点がありません"
			);
			return;
		}
		
		/*
		 * レポートの最終行を表示する
		 */
		appMediator.showReportLastRow();

		/*
		 * 出力SHPファイルがある場合
		 */
		if(atoFileShp != null) {
			// Per-file SHP is written with the header info, which adds PERCENT relative to the
			// image extent, and true gives PolygonZ, shape type 15.
			processSaveShp(
				readInfo,
				polygonArray,
				true,
				atoFileShp
			);
		}

		/*
		 * 出力KMLファイルがある場合
		 */
		if(atoFileKml != null) {
			/*
			 * ポリゴン情報をKMLへ保存する
			 */
			processSaveKml(
				polygonArray,
				StringUtil.getBodyName(maeFile.getName()),
				atoFileKml
			);
		}
		
		/*
		 * ポリラインをチェック情報に追加する
		 * ポリライン数
		 */
		int polylineCountOutside = 0; 
		// These counters classify the rings of this file only and are reset for each call.
		int polylineCountInside  = 0;

		// Every polyline of every polygon becomes one check entry, so a polygon with one outline
		// and two holes adds three entries.
		for(int i = 0; i < polygonArray.length; ++i) {
			/*
			 * ポリラインの取得
			 */
			Polyline3d [] polylineArray = polygonArray[i].getPolyline3dAll();
			for(int j = 0; j < polylineArray.length; ++j) {

				/*
				 * 南西の座標の取得
				 */
				Point3d p = polylineArray[j].getPoint3dSouthWest();

				/*
				 * 面積の取得
				 */
				double area = polylineArray[j].getArea2D();
				
				String s = "標高値が有効な範囲 " + maeFile.getName();
				// The sign of the 2D area classifies the ring: positive counts as an outer
				// boundary, negative as an inner one. A zero-area ring gets neither label nor
				// count but is still added below.
				if(area > 0) {
					s += " 外周";
					++polylineCountOutside;
				}
				else if(area < 0) {
					s += " 内周";
					++polylineCountInside;
				}

				/*
				 * 面積の文字を追加
				 */
				s += " 面積=" +
					Fmt.fmt(area, DECIMAL_PLACE_3);	
			
				// consecutiveConfirm is shared across files and calls and is incremented before
				// use, so entries are numbered continuously; if the first file adds three entries,
				// the next file continues from the following number.
				++consecutiveConfirm;
				
				// The polyline is passed twice, once as geometry and once as the last argument,
				// and its south-west corner serves as the entry's location point.
				checkInfo.addInfo(
					consecutiveConfirm,
					s,
					polylineArray[j],
					p,
					polylineArray[j]
				);
			}
		}

		/*
		 * ポリラインの統計情報をレポートに表示する
		 */
		if(polylineCountOutside > 1 || polylineCountInside > 0) {
			// Counts are reported only when the result is not a single plain outline: for example
			// 1 outer and 0 inner rings reports nothing, while 2 outer, or 1 outer and 1 inner,
			// reports both counts.
			landReport.report(Reportable.ATTENTION,
				" " + maeFile.getName() +
				" 外周の数 = " + Fmt.insertComma(polylineCountOutside)
			);
			landReport.report(Reportable.ATTENTION,
				" " + maeFile.getName() +
				" 内周の数 = " + Fmt.insertComma(polylineCountInside)
			);
		}

		/*
		 * ポリゴン配列をリストにコピーする
		 */
		for(int i = 0; i < polygonArray.length; ++i) {
			// Polygons are appended after the per-file saves, so process02 can merge the results
			// of every file into the combined outputs.
			list.add(polygonArray[i]);
		}
	}
	
	/**
	 * 情報をＳＨＰ保存する
	 * @param readInfo 地形標高情報読込情報。ない場合はnull。
	 * @param polygonArray ポリゴン配列
	 * @param isMakeZPoint true:ポリゴンZとして保存する
	 * @param fileShp 出力保存ファイル
	 */
	private void processSaveShp(
		TIFElevReadInfo readInfo,
		PolygonOutside [] polygonArray,
		boolean isMakeZPoint,
		File fileShp
	) {
		
		/*
		 * 座標情報の取得
		 */
		Rect2d rect2d = null;
		// readInfo is null for the combined save, which leaves rect2d null and drops the PERCENT
		// field.
		if(readInfo != null) {
			rect2d = readInfo.getRect2dImage();
		}

		/* フィールド数 */
		/* パーセントフィールドが必要の場合 */
		int fieldCount = 2;
		// The field count is 2 (ID and AREA), or 3 when PERCENT is added, and all the field arrays
		// below are sized from it.
		if(rect2d != null) {
			/* フィールド数追加 */
			++fieldCount;
		}

		/* フィールド名 */
		String[] fieldName = new String[fieldCount]; 
		/* フィールドタイプ */
		char[] fieldType = new char[fieldCount];
		/* フィールド全長 */
		int[] fieldLength = new int[fieldCount];
		/* 少数部長 */
		int[] fieldDecimalPlaceLength = new int[fieldCount];
		/* フィールド位置 */
		int[] fieldPosition = new int[fieldCount];
		/* フィールドソート */
		int[] fieldSort = new int[fieldCount]; 

		int i = 0;

		/* ID */
		fieldName[i] = FIELD_NAME_ID;
		// 'N' is the dBase numeric type; the ID is 9 digits wide with no decimals, matching the
		// 1-based index written later.
		fieldType[i] = 'N';
		/* 整数部9桁まで */
		fieldLength[i] = 9;
		/* 少数部0桁まで */
		fieldDecimalPlaceLength[i] = 0;

		/* 次へ */
		++i;

		/* 面積値  */
		fieldName[i] = FIELD_NAME_AREA;
		fieldType[i] = 'N';
		/* 全長13桁 */
		fieldLength[i] = 13;
		/* 少数部3桁まで */
		fieldDecimalPlaceLength[i] = 3;

		// areaMax stays 0 when there is no image rectangle, but it is only used as a divisor
		// inside the rect2d != null branch.
		double areaMax = 0;
		if(rect2d != null) {
			/* 次へ */
			++i;

			/* パーセント値 */
			fieldName[i] = FIELD_NAME_PERCENT;
			fieldType[i] = 'N';
			/* 全長13桁 */
			fieldLength[i] = 13;
			/* 少数部3桁まで */
			fieldDecimalPlaceLength[i] = 3;
		
			/* 画像範囲の面積値 */
			areaMax = rect2d.getArea();
		}
		
		/* 形状タイプ 5:ポリゴン */
		int shpType = 5;
		// Shapefile type 5 is Polygon and adding 10 gives 15, PolygonZ, which also stores Z
		// values.
		if(isMakeZPoint) {
			/* ポリゴンZとする */
			shpType += 10;
		}

		/* SHPデータを生成する */
		SHPData shpData = new SHPData(
			shpType,
			fileShp.getName(),		// 文書名
			fileShp.getAbsolutePath(),			// 最終保存パス
			fieldName,
			fieldType,
			fieldLength,
			fieldDecimalPlaceLength,
			fieldPosition,
			fieldSort,
			null	// 地理空間記述子
		);
		
		/* 面積値 */
		double area = 0;
		
		// One record per polygon; PERCENT is area * 100 / areaMax, so a polygon of area 250 inside
		// an image of area 1000 gets "25.000". The record number is set after addRecord to the
		// data's current size, so it matches the record's position in the data.
		for(i = 0; i < polygonArray.length; ++i) {
			/* 必要なポリゴン数だけＳＨＰレコードを作成する  */
			SHPRecord rec = shpData.createNewRecord();

			/* 面積値の取得 */
			area = polygonArray[i].getArea();
			
			/* 属性を設定する */
			/* ID */
			rec.setAttributeInt(FIELD_NAME_ID, i + 1);
			/* 面積値を設定する */
			rec.setAttributeString(
				FIELD_NAME_AREA,
				Fmt.fmt(area, DECIMAL_PLACE_3)
			);
			
			/* 必要な場合 */
			if(rect2d != null) {
				/* パーセントを設定する */
				rec.setAttributeString(
					FIELD_NAME_PERCENT,
					Fmt.fmt(area * 100 / areaMax, DECIMAL_PLACE_3));
			}

			/* ポリゴンデータを追加する */
			SHPRecordUtil.addPolygonOutside(rec, polygonArray[i]);            
			
			/* 作成したレコードを追加する */
			shpData.addRecord(rec);

			/* レコード番号に現在のレコード数をセットする */
			rec.setRecordNumber(shpData.size());
		}

		/* ライセンスがＯＫでない場合 */
		boolean overRecord = hasLicense ? false : true;
		
		// Without a license overRecord is true and is passed to the writer; the PRJ file is
		// written only when the writer returns true, using the dialog's coordinate system number
		// and the data's full name.
		if(
			SHPWriteUtil.writeShpFile(
				shpData,
				fileShp,
				landReport,
				"ポリゴン数=" + Fmt.insertComma(polygonArray.length),
				overRecord
			)
		) {
			int coordSystemNumber = tiffElevCheckRange0Dialog.getCoordSystemNumber();

			/* 座標系情報のＰＲＪファイルの作成を行う */
			PRJWriter.writePrjFile(
				shpData.getFullName(),
				coordSystemNumber,
				landReport
			);
		}
	}

	/**
	 * ポリゴン情報をKMLへ保存する
	 * @param polygonArray ポリゴン配列
	 * @param nameStr 名前文字列
	 * @param fileKml KMLファイル
	 */
	private void processSaveKml(
		PolygonOutside [] polygonArray,
		String nameStr,
		File fileKml
	) {
		/* KMLの生成 */
		Kml kml = new Kml();
		
		/*  Folderの作成を行う */
		Folder folder = kml.createAndSetFolder();

		/*
		 * ポリゴンをフォルダに追加する
		 */
		KMLSaveUtil.addPlacemarkPolygonToFolder(
			nameStr,
			polygonArray,
			false,
			tiffElevCheckRange0Dialog.getCoordSystemNumber(),
			false,
			Color.RED, Color.CYAN, 0.8f,
			folder
		);
		
		/*
		 * ＫＭＺの場合
		 */
		boolean isKmz = false;
		// The extension alone picks the format: ".kmz" is written with marshalAsKmz, and any other
		// name is written as plain KML.
		if(StringUtil.isSameExtension(fileKml.getName(), "kmz")) {
			isKmz = true;
		}
		
		/* ファイルを保存する  */
		try {
			if(isKmz) {
				kml.marshalAsKmz(fileKml.getAbsolutePath());
			}
			else {
				// A failure in either marshal call is only printed to the console; reportSave
				// follows it inside the try, so a failed save is never reported as saved.
				kml.marshal(fileKml);
			}
			
			/* 保存したファイルをレポートする */
			landReport.reportSave(fileKml);
		} 
		catch (Exception e) {
			/* コンソールに書き込む */
			e.printStackTrace();
		}
	}
}
