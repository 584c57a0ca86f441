/*
 * Cuts elevation profiles out of a folder of elevation TIFF files along polylines read from
 * shapefiles, then writes each profile as CSV, 2D DXF, 3D DXF, SIM and KML. processDialog
 * (interactive) or processDialogForBatch (ini file) must run first, because they create the shared
 * dialog that every later step reads its settings from. process00 then chains process01 to
 * process08 in order: check the key field name, read the shapefiles, list the TIFFs, and pass each
 * polyline shapefile that has the field to process04. Per shapefile, process05 to process08 pick
 * the overlapping TIFFs, build one elevation grid, optionally orient each polyline by its endpoint
 * elevations, and collect a DataSet per profile. process04 then hands the DataSet array to each
 * save method, and each one skips when its output folder is not set.
 */
package ixdefen.main.tif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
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

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)から任意断面(shp指定)
 *
 */
public class TIFFElevToSection2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	//メニュー アクション
	public static final String MENU_NAME = "TIFF(標高)から任意断面(shp指定)";
	
	/** 小数点以下3桁 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** ダイアログ */
	private TIFFElevToSection2Dialog tiffElevToSection2Dialog = null;
	

	//####################################################################
	//コンストラクタ・初期化
	//####################################################################

	/**
	 * コンストラクタです。
	 * @param isICanStand         スーパークラスに渡すフラグ
	 * @param pAppMediator        AppMediatorです。
	 */
	public TIFFElevToSection2Action (boolean isICanStand, AppMediator pAppMediator) {
		super(MENU_NAME, isICanStand, pAppMediator);
	}



	//####################################################################
	//privateメソッド定義
	//####################################################################
	/**
	 * ライセンスチェックです。
	 */
	private void processCheckLicense() {
		// Only raises the inherited hasLicense flag and never clears it. The flag decides the
		// warning in processDialog and the isNoLicense argument passed to SIMWriter.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	
	//####################################################################
	//publicメソッド定義
	//####################################################################
	
	//#########################################################
	//メニュークラス定義子:処理前ダイアログ
	//#########################################################
	
	/**
	 * ダイアログです。
	 * 処理開始ボタンが押された場合、trueを戻り値とします。
	 * @return   処理開始したい場合、trueを戻り値とします。
	 */
	@Override
	public boolean processDialog() {
		//ライセンスチェック
		processCheckLicense();
		//ライセンスが設定されていないなら
		if (!hasLicense) {
		    // A missing license does not stop the run; processing continues after this warning,
		    // and the flag is later passed to the SIM writer.
		    appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します");
		}

		//測量初期化
		super.measureInitialize();

		//このActionを特定するためのクラス名
		String className = Util.getClassName();

		// Used only to centre the dialog when it is first created.
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを生成
		if (tiffElevToSection2Dialog == null) {
			// First interactive call: no ini file is passed. Packing and centring happen only on
			// creation, so later calls keep the window's size and position and just run initialize
			// again.
			tiffElevToSection2Dialog = new TIFFElevToSection2Dialog(menuName, className, null, appMediator);
			tiffElevToSection2Dialog.initialize();
			tiffElevToSection2Dialog.pack();
			tiffElevToSection2Dialog.setLocationToCenter(landFrame);
		}
		else {
			// Reused dialog: settings are re-initialised but the window is not packed or moved.
			tiffElevToSection2Dialog.initialize();
		}

		// The dialog's isOK result, read right after it is shown, decides whether this method
		// returns true.
		tiffElevToSection2Dialog.setVisible(true);
		//処理開始ボタンが押されなかったなら
		if (!tiffElevToSection2Dialog.isOK()) {
		    return false;
		}

		return true;
	}

	
	
	//#########################################################
	//メニュークラス定義子:バッチ処理ダイアログ
	//#########################################################
	
	/**
	 * ダイアログです。
	 * バッチ処理です。
	 * メニューのダイアログを表示しません。
	 * @param iniFile iniファイル
	 * @param pReport Reportインタフェース
	 */
	public void processDialogForBatch(File iniFile, Reportable pReport) {

		//ライセンスチェック
		processCheckLicense();

		//注：測量初期化はしない

		//このActionを特定するためのクラス名
		String className = Util.getClassName();

		// Used only to centre the dialog when it is first created for batch use.
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを生成
		if (tiffElevToSection2Dialog == null) {
			// Batch creation passes the ini file so the dialog takes its settings from it; in
			// batch mode the dialog is never shown.
			tiffElevToSection2Dialog = new TIFFElevToSection2Dialog(menuName, className, iniFile, appMediator);
			tiffElevToSection2Dialog.initialize();
			tiffElevToSection2Dialog.pack();
			tiffElevToSection2Dialog.setLocationToCenter(landFrame);
		}
		else {
			//iniを更新
			tiffElevToSection2Dialog.updateIni(true, iniFile);
			// updateIni runs before initialize, so initialize runs only after the new ini file has
			// been supplied to the reused dialog.
			tiffElevToSection2Dialog.initialize();
		}
	}


	
	//#########################################################
	//メニュークラス定義子:メイン処理
	//#########################################################
	
	
	/**
	 * メイン処理に入ります。
	 * チェック処理のフレームワークを使用する場合、使用します。
	 * @param checkInfo  チェック結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo その他の結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect  全体座標系を拡張する場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @return  常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d totalRect) {
		// Returns true whatever happens downstream; failures are only written to the report or the
		// error log.
		process01(checkInfo, resultInfo, totalRect);
		return true;
	}

	/**
	 * メイン処理に入ります。
	 * @param checkInfo  チェック結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo その他の結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect  全体座標系を拡張する場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 */
	public void process01(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d totalRect) {

		// Forwards to process02 unchanged.
		process02(checkInfo, resultInfo, totalRect);
	}

	/**
	 * ダイアログの情報を取り出します。
	 * @param checkInfo  チェック結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo その他の結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect  全体座標系を拡張する場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 */
	public void process02(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d totalRect) {

		// The key field name is required. Without it the run stops before any file is read. Later
		// steps read it again from the dialog instead of receiving it as an argument.
		String fieldNameOpen = tiffElevToSection2Dialog.getFieldNameOpen();
		//未入力なら
		if (fieldNameOpen == null || fieldNameOpen.length() == 0) {
			landReport.report(Reportable.WARNING, "入力のシェープファイルのフィールド名が指定されていません");
			return;
		}
		//「入力のシェープファイルのフィールド名」
		landReport.report(Reportable.REPORT,
			"入力のシェープファイルのフィールド名 = " +
			fieldNameOpen);

		//折線順序　デフォルト
		boolean polylineOrderDefault = tiffElevToSection2Dialog.isPolylineOrderDefault();
		//低いほうから高いほうの順
		boolean polylineOrderUpward = tiffElevToSection2Dialog.isPolylineOrderUpward();
		//高いほうから低いほうへの順
		boolean polylineOrderDownward = tiffElevToSection2Dialog.isPolylineOrderDownward();

		//「ファイルに記録されている順 」
		landReport.report(Reportable.REPORT,
			"ファイルに記録されている順 = " +
			polylineOrderDefault);

		//「低いほうから高いほうの順 」
		landReport.report(Reportable.REPORT,
			"低いほうから高い方の順 = " +
			polylineOrderUpward);

		//「高いほうから低いほうへの順」
		landReport.report(Reportable.REPORT,
			"高い方から低い方への順 = " +
			polylineOrderDownward);

		// The three order flags are only reported here; process08 reads them again from the dialog
		// when it orients each polyline.
		process03(checkInfo, resultInfo, totalRect);
	}
	
	/**
	 * シェープファイル読み込みに向かいます。
	 * @param checkInfo  チェック結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo その他の結果を書き込む場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect  全体座標系を拡張する場合、使用します。
	 *                   チェック処理のフレームワークを使用しない場合、nullになります
	 */
	public void process03(CheckInfo checkInfo, CheckInfo resultInfo, Rect3d totalRect) {

		//読み込むシェープファイルが複数あるのか1つのみなのか
			boolean isFiles = tiffElevToSection2Dialog.isFileOrFolderFile();
		//シェープファイルかフォルダ名
		String shpFileName = tiffElevToSection2Dialog.getOpenShp();
		//シェープファイル名を読み込みます
		SHPData [] shpData0 = SHPReadUtil.readShpFile(
			isFiles,
			new File(shpFileName),
			landReport,
			appMediator.getLandFrame()
		);
		// A null result ends the whole run without any further message from this method.
		if (shpData0 == null) {
			return;
		}

		//TIF(標高)ファイルのフォルダ
		String  folderTif = tiffElevToSection2Dialog.getOpenTif();
		// The TIFF folder is checked only after the shapefiles were read, so a failing shapefile
		// read stops the run first.
		if (folderTif == null || folderTif.length() == 0) {
			//「TIFF(標高)ファイルのフォルダが指定されていません」
			landReport.report(Reportable.WARNING, "TIFF(標高)ファイルのフォルダが指定されていません");
			return;
		}
		File folderTifF = new File(folderTif);
		// Only existence is checked; the path is not tested for being a directory.
		if (!folderTifF.exists()) {
			//「フォルダがありません」
			landReport.report(Reportable.WARNING, folderTif + " フォルダがありません");
			return;
		}

		//TIF(標高)ファイルのリストを取得
		File[] files = TIFFileUtil.listupTifFiles(folderTifF, landReport);
		// Only a null list stops the run here.
		if (files == null) {
			return;
		}

		//「入力シェープファイルのフィールド名」
		String fieldNameOpen = tiffElevToSection2Dialog.getFieldNameOpen();

		// Each shapefile is handled on its own. A null entry is skipped silently, while a
		// non-polyline file or one without the key field is skipped with a warning. The other
		// files still go on, and each surviving file gets its own grid and its own output files
		// through process04.
		for (int cnt0 = 0; cnt0 < shpData0.length; cnt0++) {
			if (shpData0[cnt0] == null) {
				continue;
			}
			//走行シェープファイルがポリライン型ではないなら
			if (!shpData0[cnt0].isPolyline()) {
				//「ポリラインのシェープファイルではありません」
				landReport.report(Reportable.WARNING,
					shpData0[cnt0].getFullName() +
					" ポリラインのシェープファイルではありません");
				continue;
			}

			//入力シェープファイルがフィールド名を持っていないなら
			if (!shpData0[cnt0].hasFieldName(fieldNameOpen)) {
				//「フィールド がありません」
				landReport.report(Reportable.WARNING,
					shpData0[cnt0].getFullName() +
					" フィールド " +
					fieldNameOpen +
					" がありません");
				continue;
			}
			process04(shpData0[cnt0], files, checkInfo, resultInfo, totalRect);
		}
	}
	
	/**
	 * 保存処理に向かいます。
	 * @param shpData          shp data
	 * @param files            TIFFファイル配列
	 * @param checkInfo        チェック結果を書き込む場合、使用します。
	 *                        チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo 　        その他の結果を書き込む場合、使用します。
	 *                        チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect 　        全体座標系を拡張する場合、使用します。
	 *                        チェック処理のフレームワークを使用しない場合、nullになります
	 */
	private void process04(
		SHPData  shpData,
		File     []files,
		CheckInfo checkInfo,
		CheckInfo resultInfo,
		Rect3d totalRect
	) {
		// A null result means this shapefile produced no profile; nothing is saved for it.
		DataSet [] set = process05(shpData, files, checkInfo, resultInfo, totalRect);
		if (set == null) {
			return;
		}

		// The five save steps run in this fixed order. Each checks its own output folder
		// independently, so any subset of formats can be produced.
		processSaveCsv0(set);
		processSaveDxf2D0(set);
		processSaveDxf3D0(set);
		processSaveSim0(set);
		processSaveKml0(set);
	}

	/**
	 * shpDataとtifから切り出します。
	 * @param shpData          shp data
	 * @param files            tifデータ
	 * @param checkInfo        チェック結果を書き込む場合、使用します。
	 *                       チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo　     その他の結果を書き込む場合、使用します。
 　　　　　　                チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect 　     全体座標系を拡張する場合、使用します。
	 *                       チェック処理のフレームワークを使用しない場合、nullになります
	 * @return                 走行断面  DataSet配列
	 */
	public DataSet [] process05(
		SHPData  shpData,
		File     []files,
		CheckInfo checkInfo,
		CheckInfo resultInfo,
		Rect3d totalRect
	) {
		//生きている走行シェープレコード配列を取得
		SHPRecord [] shpRecord0 = shpData.getRecordArrayAlive();
		// A null record array is written to the error log only, not to the report.
		if (shpRecord0 == null) {
			ErrorLog.println("TIFFElevToSection2Action::process05 null shpRecord0");
			return null;
		}

		//走行ポリライン座標系
		Rect2d shpRect0 = new Rect2d();
		// Records without an alive element are dropped here. Only the kept ones widen the bounding
		// rectangle. For example, with 3 records of which 1 has no alive element, the rectangle
		// covers 2 records and shpRecord holds 2.
		ArrayList<SHPRecord> shpRecord1 = new ArrayList<SHPRecord>(shpRecord0.length);
		for (int cnt0 = 0; cnt0 < shpRecord0.length; cnt0++) {
			//生きている構成要素があるなら
			if (shpRecord0[cnt0].hasAliveElem()) {
				shpRect0.expand(shpRecord0[cnt0].getBoundingBox());
				shpRecord1.add(shpRecord0[cnt0]);
			}
		}
		// An invalid combined rectangle ends this shapefile with a warning before any TIFF is
		// examined.
		if (!shpRect0.isValid()) {
			//「有効なポリラインがありません」
			landReport.report(Reportable.WARNING, shpData.getFullName() + "\u3000有効なポリラインがありません");
			return null;
		}
		// Turns the kept records into an array for process06.
		SHPRecord [] shpRecord = SHPRecordUtil.systemArraycopy(shpRecord1);

		//フォルダのなかにあるTIFFファイルのうちポリラインと重なるTIFFファイルを選択します
		File[] selectFiles0 = TIFElevReadUtil.selectTifFileRect(
			files,
			shpRect0,
			tiffElevToSection2Dialog.getCoordSystemNumber(),
			landReport,
			false
		);
		// TIFFs are chosen against the combined rectangle of all kept polylines, using the
		// coordinate system number from the dialog. A null result means none overlap.
		if (selectFiles0 == null) {
			//「シェープのポリラインに重なるTIFF(標高)がありません」
			landReport.report(Reportable.WARNING, shpData.getFullName() + "\u3000シェープのポリラインに重なるTIFF(標高)がありません");
			return null;
		}

		return process06(shpData, shpRecord, selectFiles0, checkInfo, resultInfo, totalRect);
	}
	
	/**
	 * RectGridXYを作成し、それを使い、shpRecordとshpDataからDataSetを作成します。
	 * @param shpData          shp data
	 * @param shpRecord        shp record data array
	 * @param files            tifデータ array
	 * @param checkInfo        チェック結果を書き込む場合、使用します。
	 *                       チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo　     その他の結果を書き込む場合、使用します。
 　　　　　　                チェック処理のフレームワークを使用しない場合、nullになります
	 * @param totalRect 　     全体座標系を拡張する場合、使用します。
	 *                       チェック処理のフレームワークを使用しない場合、nullになります
	 * @return                 走行断面  DataSet配列
	 */
	public DataSet [] process06(
		SHPData    shpData,
		SHPRecord []shpRecord,
		File       []files,
		CheckInfo checkInfo,
		CheckInfo resultInfo,
		Rect3d totalRect
	) {
		Chk.wrt("TIFFElevToSection2Action::process06 start");

		//RectGridXYを作成
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(
			files, checkInfo, landReport, false
		);
		// One grid is built from all selected TIFFs and serves every record of this shapefile. A
		// null grid is written to the error log only, and no DataSet is made.
		if (rectGridXyBas == null) {
			ErrorLog.println("TIFFElevToSection2Action::process06 null rectGridXyBas");
			return null;
		}
		//レポートの最終行を表示
		appMediator.showReportLastRow();

		//結果　RectGridXYを囲む3次元矩形
		Rect3d rect3d0 = rectGridXyBas.getRect3d();
		// The outline polyline and centre point are derived from the grid's 3D extent and are used
		// only for the result entry below.
		Polyline3d  polyline3dBox 			= rect3d0.createPolyline3dBox1();
		Point3d 	polyline3dBoxCenterPnt 	= rect3d0.createPoint3d();		
		// The inherited counter is incremented before use, so each shapefile's extent entry gets a
		// new number that continues across shapefiles.
		consecutiveConfirm++;
		//「TIFF(標高)を囲む矩形範囲」
		resultInfo.addInfo(
			consecutiveConfirm,
			"TIFF(標高)を囲む矩形範囲 : " +
			shpData.getFileName(),
			polyline3dBox,
			polyline3dBoxCenterPnt,
			polyline3dBox
		);

		//結果に全体矩形を追加
		totalRect.expand(rect3d0);
		
		// totalRect is widened by the grid extent before any profile is cut, so it grows even when
		// no profile is obtained later.
		return process07(shpData, shpRecord, rectGridXyBas, checkInfo, resultInfo);
	}
	
	/**
	 * shpDataとshpRecordから断面を抽出してDataSet配列を作成します。
	 * @param shpData          shp data
	 * @param shpRecord        shp record
	 * @param rectGridXyBas    RectGridXY
	 * @param checkInfo        チェック結果を書き込む場合、使用します。
	 *                       チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo　     その他の結果を書き込む場合、使用します。
 　　　　　　                チェック処理のフレームワークを使用しない場合、nullになります
	 * @return            　   a DataSet array
	 */
	public DataSet [] process07(
		SHPData shpData,
		SHPRecord []shpRecord,
		RectGridXY rectGridXyBas,
		CheckInfo checkInfo,
		CheckInfo resultInfo
	) {
		// Filled in place by process08.
		ArrayList<DataSet> shpDataSet = new ArrayList<DataSet>();

		process08(shpData, shpRecord, rectGridXyBas, shpDataSet, checkInfo, resultInfo);

		//走行断面がない場合
		if (shpDataSet.isEmpty()) {
			//「断面が取得できません」
			landReport.report(
				Reportable.ATTENTION, shpData.getFileName() + " 断面が取得できません");
			// No usable profile: an attention message is reported and null is returned, so
			// process04 saves nothing for this shapefile.
			return null;
		}

		// toArray without an argument yields Object[], so the elements are copied into a DataSet[]
		// of the same length.
		Object [] dataObj = shpDataSet.toArray();
		DataSet [] data = new DataSet[dataObj.length];
		System.arraycopy(dataObj, 0, data, 0, dataObj.length);

		return data;
	}
	
	/**
	 * shpDataとshpRecordから断面を抽出します。
	 * @param shpData          shp data
	 * @param shpRecord        shp record
	 * @param rectGridXyBas    RectGridXY
	 * @param shpDataSet       DataSet　List
	 * @param checkInfo        チェック結果を書き込む場合、使用します。
	 *                       チェック処理のフレームワークを使用しない場合、nullになります
	 * @param resultInfo　     その他の結果を書き込む場合、使用します。
 　　　　　　                チェック処理のフレームワークを使用しない場合、nullになります
	 */
	public void process08(
		SHPData shpData,
		SHPRecord []shpRecord,
		RectGridXY rectGridXyBas,
		ArrayList<DataSet> shpDataSet,
		CheckInfo checkInfo,
		CheckInfo resultInfo
	) {

		//入力シェープファイルのフィールド名
		String fieldNameOpen = tiffElevToSection2Dialog.getFieldNameOpen();
		//折線順序　デフォルト
		boolean polylineOrderDefault = tiffElevToSection2Dialog.isPolylineOrderDefault();
		//低いほうから高いほうの順
		boolean polylineOrderUpward = tiffElevToSection2Dialog.isPolylineOrderUpward();
		//高いほうから低いほうへの順
		boolean polylineOrderDownward = tiffElevToSection2Dialog.isPolylineOrderDownward();
		
		//走行線ごとに 
		for( int cnt = 0; cnt < shpRecord.length; cnt++) {

			//2次元ポリラインを作成
			Polyline2d [] polyline2d = shpRecord[cnt].createPolyline2dAlive();
			// A record without an alive polyline is skipped, with an error log entry only.
			if (polyline2d == null) {
				ErrorLog.println("TIFFElevToSection2Action::process08 null polyline2d");
				continue;
			}
			// Only records with exactly one alive part produce a profile. Records with zero parts
			// or with several parts are skipped.
			if (polyline2d.length != 1) {
				ErrorLog.println("TIFFElevToSection2Action::process08 polyline2d length is not one");
				continue;
			}

			//「ファイルに記録されている順」 以外の場合
			if (polylineOrderUpward || polylineOrderDownward) {
				Point2d firstPoint = polyline2d[0].getFirstPoint();
				Point2d lastPoint  = polyline2d[0].getLastPoint();
				// Only the endpoint x and y are used for the lookup. The z values are compared
				// only when both lookups report success.
				Point3d firstPoint3d = new Point3d(firstPoint.x, firstPoint.y, -999.0d);
				Point3d lastPoint3d  = new Point3d(lastPoint.x,  lastPoint.y,  -999.0d);
				//高さを取得します
				boolean result0 = rectGridXyBas.getAltitude(firstPoint3d);
				boolean result1 = rectGridXyBas.getAltitude(lastPoint3d);
				if (result0 && result1) {
					//低いほうから高いほうの順
					if (polylineOrderUpward) {
						// Upward example: first z 120.5 and last z 80.2 gives 120.5 > 80.2, so the
						// line is reversed and now starts at the lower end. Equal elevations are
						// never reversed in either mode.
						if (firstPoint3d.z > lastPoint3d.z) {
							// Reversal changes polyline2d[0] in place, and the profile below is
							// cut along that reversed order.
							polyline2d[0].reverse();
						}
					}
					//高いほうから低いほうへの順
					else {
						// Downward example: first z 80.2 and last z 120.5 gives a reversal, so the
						// line starts at the higher end.
						if (firstPoint3d.z < lastPoint3d.z) {
							polyline2d[0].reverse();
						}
					}
					
				}
				else {
					//「レコード番号」
					landReport.report(Reportable.WARNING,
						shpData.getFileName() +
						" レコード番号=" +
						(cnt+1) +
						" 低い方と高い方が判定できません"
					);
				}
			}
			
			// The profile follows the vertex order of the possibly reversed polyline. A null
			// profile drops the record without any message.
			Polyline3d section3d = RectGridXYProfile.getProfile0(rectGridXyBas, polyline2d[0]);

			if (section3d != null) {
				// The key field value later becomes the output file name. Two records with the
				// same value in one shapefile therefore map to the same output file name.
				String stringFieldValue =
					shpRecord[cnt].getAttributeString(fieldNameOpen);

				// The DataSet keeps section3d itself; DataSet.getPolyline3dSection hands out
				// clones.
				shpDataSet.add(new DataSet(
					shpData.getFileName(),
					stringFieldValue,
					section3d
				));

				// resultInfo receives a clone rather than the object held by the DataSet. The
				// clone's first point serves as the entry's marker point.
				Polyline3d      polyline3dSection3d             = (Polyline3d) section3d.clone();
				Point3d 		polyline3dSection3dCenterPnt 	= polyline3dSection3d.getFirstPoint();
				
				// Profile entries are numbered by the 1-based record index, not by
				// consecutiveConfirm as in process06.
				resultInfo.addInfo(
					(cnt+1),
					"断面" +
					shpData.getFileName() +
					" フィールド値=" +
					"「" + stringFieldValue + "」" +
					" 頂点数=" +
					Fmt.insertComma(polyline3dSection3d.size()),
					polyline3dSection3d,
					polyline3dSection3dCenterPnt,
					polyline3dSection3d
				);
			}
		}
	}


	/**
	 * シェープファイル単位でデータセットデータをcsvファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 */
	private void processSaveCsv0(DataSet shpSectionData[]) {

		//CSV保存のフォルダ
		String saveCsv = tiffElevToSection2Dialog.getSaveCsv();
		// An empty folder setting means CSV output was not requested, and it is skipped without a
		// message.
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		File saveCsvFolder = new File(saveCsv);
		// The folder must already exist; it is not created.
		if (!saveCsvFolder.exists()) {
			//「CSV保存のフォルダ」
			//「がありません」
			landReport.report(Reportable.WARNING,
				"CSV保存のフォルダ「" +
				saveCsvFolder.getAbsolutePath() +
				"」がありませ"
			);
			return;
		}

		// One CSV file per DataSet.
		for (int cnt = 0; cnt < shpSectionData.length; cnt++) {
			processSaveCsv1(shpSectionData[cnt], saveCsvFolder);
		}
	}

	/**
	 * 一つのshpSectionDataについて、csvのpolyline2dデータを保存します。
	 * @param shpSectionData   shpSectionData
	 * @param saveCsvFolder    cvs files folder
	 */
	private void processSaveCsv1(
		DataSet shpSectionData,
		File    saveCsvFolder
	) {

		// The base name comes from DataSet.getFileNameForSave, and the other formats use the same
		// base with their own extension.
		String saveFileName = shpSectionData.getFileNameForSave();
		File saveFile = new File(saveCsvFolder, saveFileName + ".csv");

		Polyline3d polyline3dSection = shpSectionData.getPolyline3dSection();
		// The 3D profile is turned into a 2D section whose two coordinates are written as distance
		// and elevation, matching the CSV header. A null section skips this file with an error log
		// entry only.
		Polyline2d polyline2d = Polyline3dUtil.createPolyline2dSection(polyline3dSection);
		if (polyline2d == null) {
			ErrorLog.println("TIFFElevToSection2Action::processSaveCsv1 null polyline2d");
			return;
		}
		// Both forms of the same profile are passed, so each CSV row can pair section values with
		// map coordinates.
		processSaveCsv2(polyline3dSection, polyline2d, saveFile);
	}

	/**
	 * Polyline3dデータをcsvに保存します。
	 * @param polyline3d       polyline3d
	 * @param polyline2d       polyline2d
	 * @param outPutFile       output csv file
	 */
	private void processSaveCsv2(
		Polyline3d polyline3d,
		Polyline2d polyline2d,
		File outPutFile
	) {
		//保存点数
		int saveNum = polyline3d.size();
		//出力データ　Polyline3d
		double xyz[][] = new double[2][];
		// Row count is the 3D vertex count, and the 2D arrays are indexed with the same counter,
		// so the 2D section needs at least as many points as the 3D profile.
		xyz[0] = polyline3d.getX();
		xyz[1] = polyline3d.getY();
		//出力データ　PolyLine2d
		double uv[][] = new double[2][];
		uv[0] = polyline2d.getX();
		uv[1] = polyline2d.getY();

		// FileNotFoundException must be caught before IOException because it is a subclass of it;
		// the reverse order would not compile.
		try {
			//ファイルを作りながら
			FileOutputStream   outFile0   = new FileOutputStream(outPutFile);
			BufferedOutputStream outChar0 = new BufferedOutputStream(outFile0);
			PrintStream           out0      = new PrintStream(outChar0);
			//ヘッダ "距離,標高,東西,南北"
			out0.println("距離,標高,東西,南北");

			//保存
			for (int cnt0 = 0; cnt0 < saveNum; cnt0++) {
				//距離
				out0.print(Fmt.fmt(uv[0][cnt0], DECIMAL_PLACE_3));	
				// Each row is distance and elevation from the 2D section, then X and Y of the same
				// vertex from the 3D profile, each formatted with 3 decimals.
				out0.print(",");
				//標高
				out0.print(Fmt.fmt(uv[1][cnt0], DECIMAL_PLACE_3));	
				out0.print(",");
				//東西
				out0.print(Fmt.fmt(xyz[0][cnt0], DECIMAL_PLACE_3));	
				out0.print(",");
				//南北
				out0.print(Fmt.fmt(xyz[1][cnt0], DECIMAL_PLACE_3));	
				out0.println();
			}
			// Closing flushes the buffered data through the stream chain. The save is reported
			// only after that, together with the point count.
			out0.close();
			//infoレポートに表示
			//「点数」
			landReport.reportSave(outPutFile, "点数=" + Fmt.insertComma(saveNum));
		}
		catch (FileNotFoundException exx) {
			//「ファイルが開けません」
			landReport.report(
				Reportable.WARNING,
				outPutFile.getAbsolutePath() +
				"を保存のため開くことができません");
		}
		catch (IOException ex) {
			//「保存でエラーが発生しました」
			landReport.report(
				Reportable.WARNING,
				outPutFile.getAbsolutePath() +
				"保存でエラーが発生しました");
		}
	}

	/**
	 * フォルダ単位でデータセットデータを2DDxfファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 */
	private void processSaveDxf2D0(DataSet shpSectionData[]) {

		//DXF(2次元)保存のフォルダ
		String saveDxf2DFolder = tiffElevToSection2Dialog.getSaveDxf2D();
		// An empty setting means 2D DXF output was not requested.
		if (saveDxf2DFolder == null || saveDxf2DFolder.length() == 0) {
			return;
		}
		File saveDxf2DFolderF = new File(saveDxf2DFolder);
		// The folder must already exist; it is not created.
		if (!saveDxf2DFolderF.exists()) {
			//「DXF(2D)保存のフォルダ」
			//「がありません」
			landReport.report(Reportable.WARNING,
				"DXF(2D)保存のフォルダ「" +
				saveDxf2DFolderF.getAbsolutePath() +
				"」がありませ"
			);
			return;
		}

		for (int cnt = 0; cnt < shpSectionData.length; cnt++) {
			processSaveDxf2D1(shpSectionData[cnt], saveDxf2DFolderF);
		}
	}

	/**
	 * 1つのデータセットデータを1つの2DDxfファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 * @param saveDxf2DFolderF DXF files folder
	 */
	private void processSaveDxf2D1(
		DataSet shpSectionData,
		File    saveDxf2DFolderF
	) {
		// The file name is the same as the 3D DXF name. If both folders are the same, the 3D save
		// in process04 runs later and targets the same file.
		String saveFileName = shpSectionData.getFileNameForSave();
		File saveFile = new File(saveDxf2DFolderF, saveFileName + ".dxf");

		Polyline3d polyline3dSection = shpSectionData.getPolyline3dSection();
		// The full 3D profile is handed over, and the 2D writer works from it.
		DXFSaveUtil.saveDxfFile2D(
			polyline3dSection, saveFile, landReport
		);
	}

	/**
	 * フォルダ単位でデータセットデータを3DDxfファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 */
	private void processSaveDxf3D0 (DataSet shpSectionData[]) {

		//DXF(3D)保存のフォルダ
		String saveDxf3DFolder = tiffElevToSection2Dialog.getSaveDxf3D();
		// An empty setting means 3D DXF output was not requested.
		if (saveDxf3DFolder == null || saveDxf3DFolder.length() == 0) {
			return;
		}
		File saveDxf3DFolderF = new File(saveDxf3DFolder);
		// The folder must already exist; it is not created.
		if (!saveDxf3DFolderF.exists()) {
			//「DXF(3D)保存のフォルダ」
			//「がありません」
			landReport.report(Reportable.WARNING,
				"DXF(3D)保存のフォルダ「" +
				saveDxf3DFolderF.getAbsolutePath() +
				"」がありませ"
			);
			return;
		}

		for (int cnt = 0; cnt < shpSectionData.length; cnt++) {
			processSaveDxf3D1(shpSectionData[cnt], saveDxf3DFolderF);
		}
	}

	/**
	 * 1つのデータセットデータを1つの3DDxfファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 * @param saveDxf3DFolderF DXF files folder
	 */
	private void processSaveDxf3D1(
		DataSet shpSectionData,
		File    saveDxf3DFolderF
	) {

		String saveFileName = shpSectionData.getFileNameForSave();
		File saveFile = new File(saveDxf3DFolderF, saveFileName + ".dxf");

		Polyline3d polyline3dSection = shpSectionData.getPolyline3dSection();
		// Writes the profile with its 3D coordinates.
		DXFSaveUtil.saveDxfFile(
			polyline3dSection, saveFile, landReport
		);
	}

	
	/**
	 * シェープファイル単位でデータセットデータをSIMファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 */
	private void processSaveSim0(DataSet shpSectionData[]) {

		//SIM保存のフォルダ
		String saveSimFolder = tiffElevToSection2Dialog.getSaveSim();
		// An empty setting means SIM output was not requested.
		if (saveSimFolder == null || saveSimFolder.length() == 0) {
			return;
		}
		File saveSimFolderF = new File(saveSimFolder);
		// The folder must already exist; it is not created.
		if (!saveSimFolderF.exists()) {
			//「SIM保存のフォルダ」
			//「がありません」
			landReport.report(Reportable.WARNING,
				"SIM保存のフォルダ「" +
				saveSimFolderF.getAbsolutePath() +
				"」がありませ"
			);
			return;
		}

		for (int cnt = 0; cnt < shpSectionData.length; cnt++) {
			processSaveSim1(shpSectionData[cnt], saveSimFolderF);
		}
	}

	/**
	 * 一つのshpSectionDataについて、SIMにpolyline2dデータを保存します。
	 * @param shpSectionData   shpSectionData
	 * @param saveSimFolderF   sim files folder
	 */
	private void processSaveSim1(
		DataSet shpSectionData,
		File    saveSimFolderF
	) {
		// The same base name as the other formats, with a .sim extension.
		String saveFileName = shpSectionData.getFileNameForSave();
		File saveFile = new File(saveSimFolderF, saveFileName + ".sim");

		Polyline3d polyline3dSection = shpSectionData.getPolyline3dSection();

		// The SIM container is named after the output file and takes its full path.
		SIMData  simData = new SIMData (saveFile.getName(), saveFile.getAbsolutePath());

		//「厚さ0の縦断断面」を作ります。
		Polyline2d polyline2d = Polyline3dUtil.createPolyline2dSection(polyline3dSection);
		// A null section skips this SIM file with an error log entry only.
		if (polyline2d == null) {
			ErrorLog.println("TIFFElevToSection2Action::processSaveSim1 null polyline2d");
			return;
		}
		int vertexNum = polyline2d.size();
		double x[] = polyline2d.getX();
		double y[] = polyline2d.getY();
		// Each section point is stored with 0.0 first and its two section values after it. For
		// example, section point (15.0, 32.4) becomes (0.0, 15.0, 32.4).
		Polyline3d pointArray = new Polyline3d(vertexNum);
		for (int cnt = 0; cnt < vertexNum; cnt++) {
			pointArray.add(0.0d, x[cnt], y[cnt]);
		}
		// Every vertex gets the same type code 2.
		int iType[] = new int[polyline2d.size()];
		for (int cnt = 0; cnt < iType.length; cnt++) {
			iType[cnt] = 2;
		}
		//0番目の部品です
		SIMVertical simVertical0 = new SIMVertical(
			"1", saveFileName,
			polyline2d,
			pointArray,
			null,
			iType,
			simData,
			0
		);
		// The container holds this single vertical part.
		simData.addVertical(simVertical0);

		SIMWriter simWriter = new SIMWriter();
		// The writer receives the inverted license flag.
		boolean isNoLicense = !hasLicense;
		simWriter.writeSimFile(
			saveFile.getAbsolutePath(),
			simData,
			landReport,
			isNoLicense
		);
		//保存ファイルを報告
		landReport.reportSave(saveFile);
	}

	/**
	 * フォルダ単位でデータセットデータをkmlファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 */
	private void processSaveKml0(DataSet shpSectionData[]) {

		//KML保存のフォルダ
		String  saveKmlFolder = tiffElevToSection2Dialog.getSaveKml();
		// An empty setting means KML output was not requested.
		if (saveKmlFolder == null || saveKmlFolder.length() == 0) {
			return;
		}
		File saveKmlFolderF = new File(saveKmlFolder);
		// The folder must already exist; it is not created.
		if (!saveKmlFolderF.exists()) {
			//「KML保存のフォルダ」
			//「がありません」
			landReport.report(Reportable.WARNING,
				"kml保存のフォルダ「" +
				saveKmlFolderF.getAbsolutePath() +
				"」がありませ"
			);
			return;
		}

		for (int cnt = 0; cnt < shpSectionData.length; cnt++) {
			processSaveKml1(shpSectionData[cnt], saveKmlFolderF);
		}
	}

	/**
	 * 1つのデータセットデータを1つのkmlファイルに保存します。
	 * @param shpSectionData   shpSectionData
	 * @param saveKmlFolderF   kml files folder
	 */
	private void processSaveKml1(
		DataSet shpSectionData,
		File    saveKmlFolderF
		) {
		String saveFileName = shpSectionData.getFileNameForSave();
		// The same base name as the other formats, with a .kml extension.
		File saveKmlFile = new File(saveKmlFolderF, saveFileName + ".kml");
		Polyline3d polyline3dSection = shpSectionData.getPolyline3dSection();

		//座標系
		int coordSystemNumber = tiffElevToSection2Dialog.getCoordSystemNumber();
		KMLSaveUtil.saveKmlFile (
			saveFileName, polyline3dSection, coordSystemNumber, saveKmlFile, landReport
		);
	}

	/**
	 * 走行断面データです
	 */
	private class DataSet {
		
		/** 読み取りshpファイル **/
		String fileNameOpenShp;
		/** ポリラインキーのフィールド値 **/
		String stringFieldValue;
		/** 縦断3Dポリライン **/
		Polyline3d polyline3dSection;

		/**
		 * コンストラクタです
		 * @param fileNameOpenShp 読み取りshpファイル
		 * @param stringFieldValue ポリラインキーのフィールド値
		 * @param polyline3dSection 走行断面データ
		 */
		DataSet(
			String fileNameOpenShp,
			String stringFieldValue,
			Polyline3d polyline3dSection
		) {
			// Holds the source shapefile name, the key field value and the profile; the save
			// methods derive the file name and output data from these.
			this.fileNameOpenShp = fileNameOpenShp;
			this.stringFieldValue = stringFieldValue;
			this.polyline3dSection = polyline3dSection;
		}
		
		/**
		 * 保存に適したファイル名です。
		 */
		String getFileNameForSave() {

			// Single-file mode uses the field value alone. Folder mode prefixes the shapefile body
			// name and an underscore, so value "A1" becomes "<body>_A1" and outputs from different
			// shapefiles stay apart. The mode is read from the dialog when a file is saved.
			if (tiffElevToSection2Dialog.isFileOrFolderFile()) {
				return stringFieldValue;
			}
			else {
				return
					StringUtil.getBodyName(fileNameOpenShp)
					+ "_"
					+ stringFieldValue;
			}
		}
		
		/**
		 * 縦断3Dデータを取得します。
		 * @return 縦断3Dデータ
		 */
		Polyline3d getPolyline3dSection() {
			// Returns a clone, so a save step works on its own copy and does not touch the stored
			// profile.
			return (Polyline3d)polyline3dSection.clone();
		}
	}

}
