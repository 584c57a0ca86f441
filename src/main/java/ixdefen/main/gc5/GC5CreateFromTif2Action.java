/*
 * Turns a folder of elevation TIFFs into a GC5 zip archive, built one sheet at a time, with
 * optional ortho-image textures and a KML index of the saved sheets. processDialog collects the
 * inputs. process01 checks them and hands them to process02, which finds the combined extent and
 * cell size of all TIFs and lets GC5Creater0 split that extent into sheets. For each sheet,
 * process03 reads every overlapping TIF with this object as the point receiver, then builds the
 * TIN. processXyz relies on gc5Creater1Current, rect2dCurrent and rect3dPrivate, which are set
 * only while process02 and process03 run.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.PointProcessor;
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
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 TIFF(標高)からGC5作成アクション
 */
public class GC5CreateFromTif2Action extends WelraTroAction implements PointProcessor
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIFF(標高)からGC5作成";
	
	/**
	 * Created on the first processDialog call and reused afterwards; process01 and processSaveKml
	 * read their paths from it, so processDialog must have run first.
	 */
	private GC5CreateFromTif2Dialog gc5CreateFromTif2Dialog; // ダイアログ
	/** 現在処理中のGC5作成用シート */
	private GC5Creater1 gc5Creater1Current;
	/** 現在処理中のシートの２Ｄの範囲 */
	private Rect2d rect2dCurrent;
	/**
	 * Grows with every point read, including points outside the current sheet; created in
	 * process02, written as GC5/whole.box, then set back to null.
	 */
	private Rect3d rect3dPrivate; // 読み込んだ標高点全体の範囲
	
	
	/**
	 @param flg ライセンスの有効フラグ
	 */
	public GC5CreateFromTif2Action( boolean flg, AppMediator appMediator ){
		super( MENU_NAME, appMediator );
		// processDialog may later switch this to true; step2CreateTin0 receives it for every
		// sheet.
		hasLicense = flg;
	}
	
	/**
	 ダイアログ処理。
	 @return プロセス実行するか否か
	 */
	public boolean processDialog(){
		// When AppOpt reports a license, the flag stays true for later runs; otherwise the user
		// must confirm going on without one, and declining returns false.
		if( !hasLicense ){
			// ライセンス情報が無い
			if( AppOpt.isLicenseOK() ){
				hasLicense = true;
			}
			else{
				// ライセンス無しで続行するか確認
				if( !appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので一部のデータ欠けます" ) )return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイアログの生成
		if( gc5CreateFromTif2Dialog == null ){
			gc5CreateFromTif2Dialog = new GC5CreateFromTif2Dialog( MENU_NAME, appMediator );
			gc5CreateFromTif2Dialog.initialize();
			gc5CreateFromTif2Dialog.pack();
			gc5CreateFromTif2Dialog.setLocationToCenter( landFrame );
		}
		else gc5CreateFromTif2Dialog.initialize();
		
		// ダイアログの表示
		gc5CreateFromTif2Dialog.setVisible( true );
		
		// キャンセルの場合
		if( !gc5CreateFromTif2Dialog.isOK() )return false;
		
		// Returns true only when the dialog was closed with OK.
		return true;
	}
	
	/**
	 処理の実行。
	 */
	public boolean process00( CheckInfo indexInfo, CheckInfo arrayInfo, Rect3d rect3d ){
		// process01 returns nothing, so this always reports true, even when a check failed and
		// nothing was processed.
		process01( indexInfo, arrayInfo, rect3d );
		return true;
	}
	
	/**
	 入力内容を確認してTIFF(標高)からGC5作成
	 */
	public void process01( CheckInfo indexInfo, CheckInfo arrayInfo, Rect3d rect3dWth ){
		// 地形の地域を含むフォルダ名
		String openTxt = gc5CreateFromTif2Dialog.getOpenTif0();
		// The elevation folder is required; each failed check shows a warning and returns before
		// any output file is opened.
		if( openTxt == null || openTxt.length() == 0 ){
			appMediator.showWarningDialog( "地形のTIFの入力フォルダが指定されていません" );
			return;
		}
		File folderOpen = new File( openTxt );
		if( !folderOpen.exists() ){
			appMediator.showWarningDialog(
				"地形のTIFのフォルダ[" + folderOpen.getAbsolutePath() + "]がありません" );
			return;
		}

		// 地形対象の範囲・地域に含まれる複数のＴＩＦのリストアップ
		File[] filesTif = TIFFileUtil.listupTifFiles( folderOpen, landReport );
		// Only null counts as "no tif"; an empty array passes, and process02 then stops because no
		// cell size can be found.
		if( filesTif == null ){
			appMediator.showWarningDialog(
				"地形のTIFのフォルダ[" + folderOpen.getAbsolutePath() + "]に.tifがありません" );
			return;
		}
		
		// オルソ画像
		File[] filesOrig = null;
		// The ortho folder is optional; empty text leaves filesOrig null, and null is passed on to
		// the TIN step.
		openTxt = gc5CreateFromTif2Dialog.getOpenTif1();
		if( openTxt != null && openTxt.length() > 0 ){
			File folderOpen0 = new File( openTxt );
			if( !folderOpen0.exists() ){
				appMediator.showWarningDialog(
					"オルソ画像のフォルダ[" + folderOpen0.getAbsolutePath() + "]がありません" );
				return;
			}
			// オルソ画像のTIF
			filesOrig = TIFFileUtil.listupTifFiles( folderOpen0, landReport );
			if( filesOrig == null ){
				appMediator.showWarningDialog(
					"オルソ画像のフォルダ[" + folderOpen0.getAbsolutePath() + "]に.tifがありません" );
				return;
			}
		}
		
		// テクスチャ画像を保存するフォルダ
		File folderSave0 = null;
		// Both texture folders are optional, but when given they must exist and be directories.
		openTxt = gc5CreateFromTif2Dialog.getSaveTxt0();
		if( openTxt != null && openTxt.length() > 0 ){
			folderSave0 = new File( openTxt );
			if( !folderSave0.exists() ){
				appMediator.showWarningDialog( "フォルダ[" + openTxt + "]がありません" );
				return;
			}
			if( !folderSave0.isDirectory() ){
				appMediator.showWarningDialog(
					"フォルダ[" + openTxt + "]はフォルダではありません" );
				return;
			}
		}

		// テクスチャ画像の入出力フォルダ
		File folderSave1 = null;
		openTxt = gc5CreateFromTif2Dialog.getSaveTxt1();
		if( openTxt != null && openTxt.length() > 0 ){
			folderSave1 = new File( openTxt );
			if( !folderSave1.exists() ){
				appMediator.showWarningDialog( "フォルダ[" + openTxt + "]がありません" );
				return;
			}
			if( !folderSave1.isDirectory() ){
				appMediator.showWarningDialog(
					"フォルダ[" + openTxt + "]はフォルダではありません" );
				return;
			}
		}
		
		// 保存する地形GC5ファイル
		File fileSaveGc5 = null;
		openTxt = gc5CreateFromTif2Dialog.getSaveGc5();
		if( openTxt != null && openTxt.length() > 0 ){
			// 拡張子がない場合補充
			if( openTxt.indexOf( GC5FileFilter.EXTENSION_GC5 ) < 0 ){
				openTxt += GC5FileFilter.EXTENSION_GC5;
			}
			// With no GC5 path, fileSaveGc5 stays null: sheets are still built and indexed, but no
			// archive is written.
			fileSaveGc5 = new File( openTxt );
		}
		
		// ＴＩＦファイルをGC5に変換
		process02( filesTif, filesOrig, folderSave0, folderSave1, fileSaveGc5,
			indexInfo, arrayInfo, rect3dWth );
	}
	
	/**
	 複数TIFの地形から作成
	 */
	private void process02(
		File[] filesTif,
		File[] filesOrig,
		File folderSave0,
		File folderSave1,
		File fileSaveGc5,
		CheckInfo indexInfo,
		CheckInfo arrayInfo,
		Rect3d rect3dWth
	){
		// 全TIFの範囲と１Ｄメッシュ長さを求める
		consecutiveConfirm = 0;
		// Each TIF with a readable size overwrites this, so the last such TIF sets the cell size;
		// for example, 500 m across 1000 pixels gives 0.5.
		double meshLength1d = 0;
		
		// Becomes the union of every TIF rectangle; GC5Creater0 splits this extent into sheets.
		Rect2d rect2dWhole = new Rect2d();
		
		for( int ii = 0; ii < filesTif.length; ii ++ ){
			File fileTif = filesTif[ii];
			Rect2d rect2dTif = TIFUtil.getWorldRectangle( fileTif );
			if( rect2dTif!= null ){
				rect2dWhole.expand( rect2dTif );
				landReport.report( Reportable.REPORT, fileTif.getAbsolutePath()
					+ " 西 " + Fmt.fmt( rect2dTif.minX, 3 )
					+ " 東 " + Fmt.fmt( rect2dTif.maxX, 3 )
					+ " 幅 " + Fmt.fmt( rect2dTif.maxX - rect2dTif.minX, 3 ) );
				landReport.report( Reportable.REPORT, fileTif.getAbsolutePath()
					+ " 南 " + Fmt.fmt( rect2dTif.minY, 3 )
					+ " 北 " + Fmt.fmt( rect2dTif.maxY, 3 )
					+ " 幅 " + Fmt.fmt( rect2dTif.maxY - rect2dTif.minY, 3 ) );
				
				Dimension dimension = TIFUtil.getImageSize( fileTif );
				if( dimension != null ){
					meshLength1d = ( rect2dTif.maxX - rect2dTif.minX ) / dimension.getWidth();
					landReport.report(
						Reportable.REPORT, fileTif.getAbsolutePath() + " 1ピクセル当たりの幅 " + meshLength1d + "m" );
				}
				else{
					ErrorLog.println(
						"GC5CreateFromTif2Action::process02 no dimension " + fileTif.getName() );
				}
				
				// Each TIF footprint is added at z 0 with its centre point and numbered from 1 by
				// consecutiveConfirm.
				if( indexInfo != null ){
					Polyline3d polyline3d = rect2dTif.createPolyline3d(); // 矩形を作成
					polyline3d.setZ( 0 );
					Point3d pt3d = new Point3d(
						( rect2dTif.minX + rect2dTif.maxX ) / 2, ( rect2dTif.minY + rect2dTif.maxY ) / 2, 0 );
					consecutiveConfirm ++;
					arrayInfo.addInfo( consecutiveConfirm, fileTif.getName(), polyline3d, pt3d, polyline3d );
				}
			}
			else{
				ErrorLog.println(
					"GC5CreateFromTif2Action::process02 no rect2dTif " + fileTif.getName() );
			}
			appMediator.showReportLastRow();
		}
		// If no TIF reported a size, this returns before any archive is created.
		if( meshLength1d <= 0 ){
			ErrorLog.println(
				"GC5CreateFromTif2Action::process02 cellSize = " + meshLength1d );
			return;
		}
		Chk.wrt( "GC5CreateFromTif2Action::process02 cellSize = " + meshLength1d );
		Chk.wrt( "GC5CreateFromTif2Action::process02 rect2dWhole " + rect2dWhole.toString() );
		
		// メッシュ長はｙ方向もｘ方向と同じとしている
		double meshLength2d = meshLength1d;
		
		// ＧＣ５作成ファイルの作成
		GC5Creater0 gc5Creater0 = new GC5Creater0(
			true, meshLength1d, meshLength2d, rect2dWhole, true, 0, false );
		
		ZIPMultiOutput zipMultiOutput = null;
		// The archive is opened only when a path was given, and the version integer 0 is its first
		// entry.
		if( fileSaveGc5 != null )zipMultiOutput = new ZIPMultiOutput( fileSaveGc5 );
		
		// バージョン番号をzipMultiOutputに出力
		if( zipMultiOutput != null )ZIPUtil.writeIntToMultiZip(
			0,
			"GC5/version.int",
			zipMultiOutput,
			landReport );
		
		// Reset before the sheet loop because processXyz expands it for every point read.
		rect3dPrivate = new Rect3d();
		ArrayList<DataSet> dataSetAl = new ArrayList( filesTif.length );
		
		// TINを１シートずつ作成
		GC5Creater1[] gc5Creater1Ary = gc5Creater0.getGC5Creater1();
		
		if( gc5Creater1Ary == null )return;
		consecutiveChecked = 0;
		// Restarted so that sheet entries in arrayInfo are numbered from 1 again after the TIF
		// entries.
		consecutiveConfirm = 0;
		long sttTime = System.currentTimeMillis();
		measureCountAll = gc5Creater1Ary.length;
		
		for( int ii = 0; ii < gc5Creater1Ary.length; ii ++ ){
			// 経過表示
			String textStt = ( ii + 1 ) + " / " + gc5Creater1Ary.length;
			String textCont = null;
			// The remaining-time estimate starts once three sheets are done: the average time per
			// sheet times the sheet count, minus elapsed time. For example, ii=4 and 8000 ms
			// elapsed give 2000 ms per sheet; with 10 sheets that is 20000-8000=12000 ms.
			if( ii > 2 ){
				long curTime = System.currentTimeMillis();
				long diffTime = curTime - sttTime;
				long lastTime = ( ( diffTime / ii ) * gc5Creater1Ary.length ) - diffTime;
				
				textCont = textStt + " 経過: " + Performance.getMessageTime2( diffTime );
				textCont += " 残り: " + Performance.getMessageTime2( lastTime );
			}
			else{
				textCont = textStt + " 処理時間の計算の準備中";
			}
			measureCountCurrent = ii;
			measureString0 = textCont;
			
			// 処理
			process03(
				gc5Creater1Ary[ii],
				filesTif,
				filesOrig,
				folderSave0,
				folderSave1,
				meshLength1d,
				meshLength2d,
				zipMultiOutput,
				dataSetAl,
				indexInfo,
				arrayInfo );
			
			// The sheet is torn down before the cancel check, so a cancelled run still releases
			// the sheet it just processed.
			gc5Creater1Ary[ii].tearDown();
			if( measureCanceled )break;
		}
		// Cleared so that no later point can reach a finished sheet.
		gc5Creater1Current = null;
		rect2dCurrent = null;
		
		// 全体の範囲を保存
		if( zipMultiOutput != null && rect3dPrivate.isValid() ){
			ZIPUtil.writeRect3dToMultiZip(
				rect3dPrivate,
				"GC5/whole.box",
				zipMultiOutput,
				landReport );
		}
		
		// zipMultiOutputをクローズ
		if( zipMultiOutput != null )zipMultiOutput.close( landReport );
		
		// 保存したシートのリストがあればkmlに保存
		if( !dataSetAl.isEmpty() ){
			// The list is copied into a typed array and sorted by sheet file name, which sets the
			// KML order.
			Object[] objAry = dataSetAl.toArray();
			DataSet[] dataSetAry = new DataSet[objAry.length];
			System.arraycopy( objAry, 0, dataSetAry, 0, objAry.length );
			Arrays.sort( dataSetAry );
			processSaveKml( dataSetAry );
		}
		
		// checkWrite runs after the archive is closed; rect3dPrivate is then dropped so it is not
		// kept between runs.
		gc5Creater0.checkWrite();
		rect3dPrivate = null;
	}
	
	/**
	 シートの範囲と交差するTIFの標高を読み込み、TINを作成して保存する
	 */
	private void process03(
		GC5Creater1 gc5Creater1,
		File[] filesTif,
		File[] filesOrig,
		File folderSave0,
		File folderSave1,
		double meshLength1d,
		double meshLength2d,
		ZIPMultiOutput zipMultiOutput,
		ArrayList<DataSet> dataSetAl,
		CheckInfo indexInfo,
		CheckInfo arrayINfo
	){
		// The current sheet and a clone of its expanded rectangle must be set before any TIF is
		// read, because processXyz filters points against them.
		Rect2d rect2dExpand = gc5Creater1.getRect2dExpand();
		gc5Creater1Current = gc5Creater1;
		rect2dCurrent = (Rect2d) rect2dExpand.clone();
		
		// processXyzに標高データから各シートにデータを入力
		for( int ii = 0; ii < filesTif.length; ii ++ ){
			File fileTif = filesTif[ii];
			
			// Ｄ２でのTIFの範囲と指定された範囲が交差するか否か
			Rect2d rect2dTif = TIFUtil.getWorldRectangle( fileTif );
			// Only TIFs that overlap the expanded sheet rectangle are read; points outside the
			// sheet are filtered one by one in processXyz.
			if( rect2dTif != null && rect2dTif.isIntersect( rect2dExpand ) ){
				Rect2d rect2dTifReadArea = new Rect2d();
				Rect3d rect3dTifReadArea = new Rect3d();
				double[] rateAllDefault = new double[2];
				// A null result stops reading the remaining TIFs, but the TIN is still built from
				// the points gathered so far; a cancel returns without building it.
				if( TIFElevReadUtil.readElevation(
					fileTif,
					0,
					this,
					this,
					rect2dTifReadArea,
					rect3dTifReadArea,
					rateAllDefault,
					landReport,
					true ) == null )break;
				if( measureCanceled )return;
			}
		}
		
		// TIN作成
		if( gc5Creater1Current.step2CreateTin0(
			meshLength1d,
			meshLength2d,
			false,
			0.0,
			true,
			false,
			filesOrig,
			folderSave0,
			folderSave1,
			zipMultiOutput,
			hasLicense,
			indexInfo,
			landReport ) ){
			
			// 確定したポリゴン数と範囲を取得
			int countDetermin = gc5Creater1Current.getCountDetermin();
			// A sheet is recorded only when the TIN step succeeded and its determined extent is
			// valid.
			Rect3d rect3dSheet = gc5Creater1Current.getRect3dDetermin();
			
			// 指定範囲の保存
			String fileNameWoExten = gc5Creater1Current.getFileName();
			
			if( rect3dSheet != null && rect3dSheet.isValid() ){
				// インデックス情報の登録
				if( arrayINfo != null ){
					Point3d pt3dCenter = new Point3d(
						( rect3dSheet.minX + rect3dSheet.maxX ) / 2,
						( rect3dSheet.minY + rect3dSheet.maxY ) / 2,
						( rect3dSheet.minZ + rect3dSheet.maxZ ) / 2 );
					
					// The sheet box is numbered after the previous sheet entries, and its label
					// shows the comma-formatted polygon count.
					Polyline3d polyline3d = rect3dSheet.createPolyline3dBox1(); // 矩形を作成
					consecutiveConfirm ++;
					arrayINfo.addInfo(
						consecutiveConfirm,
						fileNameWoExten + " ポリゴン数=" + Fmt.insertComma( countDetermin ),
						polyline3d,
						pt3dCenter,
						polyline3d );
				}
				// 保存した範囲をリストに保存
				if( dataSetAl != null ){
					dataSetAl.add( new DataSet(
						fileNameWoExten, countDetermin, (Rect3d)rect3dSheet.clone() ) );
				}
			}
		}
		
		// A collection is requested after each sheet, before the memory display is refreshed.
		System.gc();
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();
	}
	
	/**
	 TIFの読み込みの時のメッシュ毎の標高
	 */
	public void processXyz( double x, double y, double z ){
		
		// 現在のシートの範囲内の点のみ追加
		if( rect2dCurrent.isInsideOn( x, y ) ){
			gc5Creater1Current.step1AddPoint( x, y, z );
		}
		rect3dPrivate.expand( x, y, z );
	}
	
	/**
	 kmlの保存
	 */
	private void processSaveKml( DataSet[] dataSetAry ){
		String saveTxt = gc5CreateFromTif2Dialog.getSaveKml();
		// With no KML path given, the sorted sheet list is not saved.
		if( saveTxt == null || saveTxt.length() == 0 )return;
		landReport.report( Reportable.SEPARATOR, "" );
		
		// A kml or kmz extension is kept; anything else gets .kml appended, so "out" becomes
		// "out.kml" while "out.kmz" stays as it is.
		if( !StringUtil.isSameExtension( saveTxt, "kml" )
			&& !StringUtil.isSameExtension( saveTxt, "kmz" ) ){
			saveTxt += ".kml";
		}
		
		String[] namePartAry = new String[dataSetAry.length];
		Rect3d[] rect3dAry = new Rect3d[dataSetAry.length];
		for( int ii = 0; ii < dataSetAry.length; ii ++ ){
			
			// Each KML entry is named by its comma-formatted polygon count and uses a new box
			// built from the sheet extent.
			namePartAry[ii] = Fmt.insertComma( dataSetAry[ii].countDetermin );
			rect3dAry[ii] = new Rect3d(
				dataSetAry[ii].rect3dSheet.minX,
				dataSetAry[ii].rect3dSheet.minY,
				dataSetAry[ii].rect3dSheet.minZ,
				dataSetAry[ii].rect3dSheet.maxX,
				dataSetAry[ii].rect3dSheet.maxY,
				dataSetAry[ii].rect3dSheet.maxZ );
		}
		
		File fileKml = new File( saveTxt );
		Kml kml = new Kml();
		kml.createAndSetFolder();
		
		// 保存ファイルの書き込み
		KMLSaveUtil.saveKmlFile(
			namePartAry, rect3dAry, gc5CreateFromTif2Dialog.getCoordSystemNumber(), fileKml, landReport );
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 作成したシートのデータ
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 作成したシートのデータ
	 */
	private class DataSet implements Comparable
	{
		/**
		 * The file name is the only sort key used by compareTo.
		 */
		String fileName;
		/** シートのポリゴン数 */
		int countDetermin;
		/** 範囲 */
		Rect3d rect3dSheet;
		
		DataSet( String fileName, int countDetermin, Rect3d rect3dSheet ){
			this.fileName = fileName;
			this.countDetermin = countDetermin;
			this.rect3dSheet = rect3dSheet;
		}
		
		/**
		 * Sheets are ordered by case-sensitive String comparison of their file names.
		 */
		public int compareTo( Object obj ){
			DataSet dataSet = (DataSet)obj; // ファイル名順
			return fileName.compareTo( dataSet.fileName );
		}
	}
}
