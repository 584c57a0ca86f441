/*
 * Converts edited shapefiles in one folder into XML feature files with FGDWriter1, comparing each
 * record against the same-named shapefile in a pre-edit folder to decide whether it is added,
 * changed or unchanged. actionPerformed validates the dialog's folders, collects the edited files
 * whose names match the feature list and starts a worker thread. process0 through process4 then
 * run as nested steps: wait cursor and OutOfMemoryError handling, check-list setup and
 * publication, one writer shared across files, per-file index building, and per-record
 * classification, attribute filling, coordinate conversion and writing. The ID counter, the two
 * check serial numbers, the work rectangle and list, and the inherited measure fields are instance
 * state shared by these steps, so one conversion should run at a time.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.fgd.FGDWriter1;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPCheckDiffAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that runs the dialog-driven shapefile-to-XML conversion; it extends MeasurableAction
 * so the progress and cancel fields it sets during a run belong to this object.
 */
public class FGDFromShp2Action extends MeasurableAction {
	
	/**
	 * Used as the menu label (with "..." appended), as the dialog title, and as the prefix of
	 * report and warning messages.
	 */
	private final static String MENU_NAME = "XMLファイルへ変換2" ; 
	
	// 編集前データの四分木 １タイルの長方形の数
	private final static int RECTANGLE_PER_TILE = 30 ;

	// 同じ位置の点の検索用四分木 １タイルの点の数
	private final static int POINT_PER_TILE = 30 ;

	// IDに付加する文字列
	private final static String PRE_FGOID = "fgoid:" ;
	/**
	 * Both prefixes are added only when a value does not already start with them (indexOf(...) !=
	 * 0), so a value that already carries the prefix is not prefixed twice.
	 */
	private final static String PRE_FMDID = "fmdid:" ;


	// 編集モード
	// 追加
	private final static int EDIT_MODE_ADD = 0 ;
	// 変更
	private final static int EDIT_MODE_CHANGED = 1 ;
	// 変更なし
	private final static int EDIT_MODE_SAME = 2 ;

	// 編集実施フラグ
	private final static String EDITED_FLAG_TRUE  = "1" ;
	/**
	 * Added records with an empty edit flag get this "0"; changed records are always given
	 * EDITED_FLAG_TRUE, whatever the shapefile held.
	 */
	private final static String EDITED_FLAG_FALSE = "0" ;

	// 地物番号ごとの実装済みフラグ
	private final static boolean IMPLEMENTATION[] = new boolean[] {
		false, false, false, false,
		true, true, true, true, true, true, true, true,
		true, true, true, true, true, true, true, true,
		true, true, true, true, true, true, true, true,
		false, false, false,
		true, true
	} ;

	// 出力に代理属性があるか
	private final static boolean WRITE_PROXY[] = new boolean[] {
		false, false, false, false, false, false,
		true, true,
		false,
		true,
		false,
		true, true,
		false,
		true, true, true,
		false, false,
		true, true,
		false, false, false,
		true, true,
		false, false, false, false,
		true,
		false, false
	} ;

	// 同一レコードか判別用の主題属性の名前
	final String[] SAME_FIELD_NAME = {
		"情報レベル",
		"可視フラグ",
		"三次元",
		"分類コード",
		"図形区分",
		"種別",
		"管理主体",
		"名称",
		"路線番号",
		"幅員",
		"標高値",
		"行政コード",
		"街区符号"
	} ;

	// アプリケーションの仲介
	private AppMediator appMediator ;

	// ダイアログ
	private FGDFromShp2Dialog fgdFromShp2Dialog ;

	// フィーチャーＩＤの連番
	private int numberAppend ;

	// 既設チェックの通番
	private int consecutiveChecked ;

	// 要確認の通番
	private int consecutiveConfirm ;

	// ワーク変数
	// 作業用矩形
	private Rect2d rect2dWork = new Rect2d() ;
	// 作業用配列
	private ArrayList arrayListWork = new ArrayList(100) ;
	


	// "XMLファイルへ変換2"
	public FGDFromShp2Action(
		AppMediator	appMediator) {
		// The "..." suffix marks that the action opens a dialog; the mediator supplies the frame,
		// dialogs, report window and status bar used throughout.
		super(MENU_NAME + "...") ;
		this.appMediator = appMediator ;
	}

	@Override
	public void actionPerformed(
		ActionEvent e) {
		// Runs first so that each invocation starts its inherited measure state afresh; process0
		// sets measureProcessDone in its finally block at the end.
		super.measureInitialize() ;

		// 部分的な保存
		boolean bPartialSave ;

		// Full output needs the check that matches the option key type to pass; any other key
		// type, or a failed check, leaves bPartialSave true, which process4 applies by dropping
		// every eighth record.
		switch (AppOpt.getOptKeyType()) {
			case 17 :
				// ライセンス
				if (AppOpt.isLicenseOK()) {
					bPartialSave = false ;
				}
				else {
					appMediator.showWarningDialog(
						MENU_NAME,
						"ライセンスが設定されていないので一部のデータしか保存しません") ;
					bPartialSave = true ;

				}
				break ;

			case 30 :
				// 基盤地図情報ＸＭＬ作成オプション
				if (OptOpt.hasOption(30, 4)) {
					bPartialSave = false ;
				}
				else {
					appMediator.showWarningDialog(
						MENU_NAME,
						"基盤地図情報XML作成オプションが設定されていないので、一部のデータしか保存しません") ;
					bPartialSave = true ;
				}
				break ;

			default :
				bPartialSave = true ;
				break ;
		}

		// フレーム
		LandFrame landFrame = appMediator.getLandFrame() ;
		

		// The dialog is built once and kept. Only the first run packs it, centres it on the frame,
		// fills the combo boxes and loads settings; later runs only call initialize, so earlier
		// entries stay in place.
		if (fgdFromShp2Dialog == null) {
			fgdFromShp2Dialog = new FGDFromShp2Dialog(
				MENU_NAME,
				appMediator) ;
			fgdFromShp2Dialog.initialize() ;
			fgdFromShp2Dialog.pack() ;
			fgdFromShp2Dialog.setLocationToCenter(landFrame) ;

			// データ
			fgdFromShp2Dialog.initComboBox() ;
			fgdFromShp2Dialog.updateIni(
				true,
				null) ;
		}
		else {
			fgdFromShp2Dialog.initialize() ;
		}
		// ダイアログ表示
		fgdFromShp2Dialog.show() ;

		// Anything other than OK ends the action before any folder is checked or any report output
		// is cleared.
		if (fgdFromShp2Dialog.isOK() == false) {
			// キャンセル
			return ;
		}

		// 報告ウィンドウの内容をクリア
		appMediator.popReportPanel() ;
		// The status bar message is cleared along with the report panel so that messages from an
		// earlier run do not stay on screen.
		appMediator.messageToStatusbar(null) ;

		// 編集後
		String folderPath = fgdFromShp2Dialog.getFolderInputShpAfter() ;
		// The checks run in order: edited folder, pre-edit folder, feature files, output folder.
		// The first failure shows a warning and returns, so no thread starts unless every check
		// passes.
		if (folderPath == null || folderPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません") ;
			return ;
		}
		File folderAfter = new File(folderPath) ;
		if (folderAfter.exists() == false) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPath + 
				"]がありません") ;
			return ;
		}
		if (folderAfter.isDirectory() == false) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPath + 
				"]はフォルダではありません") ;
			return ;
		}
		// listFiles returns null when the folder cannot be read, and an empty folder is rejected
		// in the same way.
		File[] filesAfter = folderAfter.listFiles() ;
		if (filesAfter == null || filesAfter.length == 0) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPath + 
				"]にファイルがありません") ;
			return ;
		}

		// 編集前
		String folderPathBefore = fgdFromShp2Dialog.getFolderInputShpBefore() ;
		// The pre-edit folder must exist and hold at least one file, even though process3 still
		// converts a feature whose own pre-edit file is missing.
		if (folderPathBefore == null || folderPathBefore.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません") ;
			return ;
		}
		File folderBefore = new File(folderPathBefore) ;
		if (folderBefore.exists() == false) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPathBefore + 
				"]がありません") ;
			return ;
		}
		if (folderBefore.isDirectory() == false) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPathBefore + 
				"]はフォルダではありません") ;
			return ;
		}
		File[] filesBefore = folderBefore.listFiles() ;
		if (filesBefore == null || filesBefore.length == 0) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPathBefore + 
				"]にファイルがありません") ;
			return ;
		}

		// 地物の名称
		String[] featureNameJ = FGDSetup.getFeatureNameJ() ;
		// If the feature name list is unavailable, the action ends without a warning.
		if (featureNameJ == null) {
			return ;
		}


		// 編集後のフォルダから変換対象のファイルを収集
		ArrayList arrayList = new ArrayList(filesAfter.length) ;
	
		int i ;
		// The outer loop walks the feature names, so the collected files follow the feature list's
		// order, not the folder listing. Names compare without regard to case: for a feature name
		// N, "n.SHP" matches "N.shp".
		for (i = 0 ; i < featureNameJ.length ; i ++) {
			// 地物のファイル名
			String featureFilename = featureNameJ[i] + ".shp" ;
			// 編集後のファイルの内で地物のファイルを探す
			int j ;
			for (j = 0 ; j < filesAfter.length ; j ++) {
				if (featureFilename.compareToIgnoreCase(filesAfter[j].getName()) == 0) {
					// ファイルを収納
					arrayList.add(filesAfter[j]) ;
	
				}
			}
	
		}
	
		// ファイル数
		int nFile = arrayList.size() ;
		// A folder that has files but none named after a feature is reported here.
		if (nFile == 0) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPath + 
				"]に変換対象地物名のファイルがありません") ;
			return ;
		}
	
		// The raw list is copied into a File[] so the later steps get a typed array;
		// System.arraycopy checks each element's type as it copies.
		Object[] oo = arrayList.toArray() ;

		File[] files = new File[nFile] ;
		System.arraycopy(
			oo,
			0,
			files,
			0,
			nFile) ;

		// 出力フォルダ
		String folderPathOutput = fgdFromShp2Dialog.getFolderOutput() ;
		// The output folder is only checked for existence and for being a directory; files already
		// in it are not examined.
		if (folderPathOutput == null || folderPathOutput.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません") ;
			return ;
		}
		File folderOutput = new File(folderPathOutput) ;
		if (folderOutput.exists() == false) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPathOutput + 
				"]がありません") ;
			return ;
		}
		
		if (folderOutput.isDirectory() == false) {
			appMediator.showWarningDialog(
				"フォルダ[" + 
				folderPathOutput + 
				"]はフォルダではありません") ;
			return ;
		}



		// スレッドで実行
		spawn(
			files,
			folderAfter,
			folderBefore,
			folderOutput,
			bPartialSave) ;
	}

	// スレッドで実行
	private void spawn(
		final File[]	files,
		final File		folderAfter,
		final File		folderBefore,
		final File		folderOutput,
		final boolean	bPartialSave) {
		// The conversion runs on a new thread so that actionPerformed returns at once; the final
		// parameters are captured by this anonymous Runnable.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(
					files,
					folderAfter,
					folderBefore,
					folderOutput,
					bPartialSave) ;
			}
		} ;
		// スレッド開始
		(new Thread(runnable)).start() ;
	}

	// スレッドで実行
	// ［非インタフェースの処理］
	private void process0(
		File[]		files,
		File		folderAfter,
		File		folderBefore,
		File		folderOutput,
		boolean		bPartialSave) {
		// 報告クラス
		LandReport landReport = appMediator.getLandReport() ;
		// Both the report window and the status bar announce the start; process0's finally block
		// adds the matching end line to the report.
		landReport.report(
			Reportable.REPORT,
			MENU_NAME + "開始...") ;
		appMediator.getLandStatusBar().message( MENU_NAME + "開始...") ;

		// ［ここからウェイトカーソル］
		LandFrame landFrame = appMediator.getLandFrame() ;
		
		// The current cursor is kept so the finally block can restore it, whether the run
		// finishes, is cancelled or fails.
		Cursor cursor = landFrame.getCursor() ;
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)) ;

		try {
			// 処理
			// 進行状況画面
			MonitorMulti monitorMulti = new MonitorMulti(
				this,	// 自スレッド
				MENU_NAME) ;		// 名前
			// The progress monitor is given this action, the object whose measureString0,
			// measureString1 and measureCount fields process2 through process4 update.
			monitorMulti.spawn(appMediator.getLandFrame()) ;

			process1(
				files,
				folderAfter,
				folderBefore,
				folderOutput,
				bPartialSave,
				monitorMulti) ;

		} catch (OutOfMemoryError e) {
			// After an OutOfMemoryError, the collector is requested before the report and dialog
			// calls that follow, to free memory for them. Any other exception is only printed.
			// Both paths still run the finally block.
			System.gc() ;
			
			landReport.report(
				Reportable.WARNING,
				"メモリ不足で処理を中断しました") ;
			
			landReport.report(
				Reportable.SEPARATOR,
				null) ;

			appMediator.showWarningDialog("メモリ不足で処理を中断しました") ;
			
			return ;
		}
		catch (Exception e) {
			e.printStackTrace() ;
			return ;
		}
		finally {
			// ［ここまでデフォルトカーソル］
			landFrame.setCursor(cursor) ;
			
			landReport.report(
				Reportable.REPORT,
				MENU_NAME + "終了") ;

			appMediator.showReportLastRow() ;

			// Set in the finally block, so the measured process counts as done after success,
			// cancellation, out-of-memory or any other exception alike.
			measureProcessDone = true ;
		}
	}


	// 処理一（処理のノードあるいはOutOfMemoryErrorチェックのためのノード）
	private void process1(
		File[]		files,
		File		folderAfter,
		File		folderBefore,
		File		folderOutput,
		boolean		bPartialSave,
		MonitorMulti	monitorMulti) {
		// ストップウォッチ
		Performance performance = new Performance() ;
		// 報告クラス
		LandReport landReport = appMediator.getLandReport() ;
	
		// コンテンツ長
		int arrayListalueLengthContent = 1000 ;
		// 既設チェック
		CheckInfo checkInfoChecked = new CheckInfo(arrayListalueLengthContent) ;
		// 要確認
		CheckInfo checkInfoConfirm = new CheckInfo(arrayListalueLengthContent) ;

		// 既設チェックの通番
		consecutiveChecked = 0 ;
		// 要確認の通番
		consecutiveConfirm = 0 ;
		
		// 処理-二
		process2(
			files,
			folderAfter,
			folderBefore,
			folderOutput,
			checkInfoChecked,
			checkInfoConfirm,
			bPartialSave,
			monitorMulti) ;

		// 既設チェックの報告
		// 表示器に渡す
	
		// チェック２は無し
		appMediator.setCheckInfoChecked2(null) ;
		// チェック１
		appMediator.setCheckInfoChecked1(
			checkInfoChecked,
			MENU_NAME) ;
		
		// 要確認
		appMediator.setCheckInfoConfirm(checkInfoConfirm) ;
	
		// By this point process2 has filled both lists, with serial numbers starting at 1 because
		// both counters were reset just before. The checked list's panel is shown in preference to
		// the confirm list's panel; neither is shown when both are empty.
		if (checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked1() ;
		}
		else if (checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm() ;
		}

		// ストップウォッチの報告
		performance.report(landReport) ;
	}

	// 処理二（処理のノードあるいはOutOfMemoryErrorチェックのためのノード）
	private void process2(
		File[]		files,
		File		folderAfter,
		File		folderBefore,
		File		folderOutput,
		CheckInfo	checkInfoChecked,
		CheckInfo	checkInfoConfirm,
		boolean		bPartialSave,
		MonitorMulti	monitorMulti) {

		// 報告クラス
		LandReport landReport = appMediator.getLandReport() ;
	
		// 出力ファイルサイズの制限[byte]
		int fileSizeLimit = fgdFromShp2Dialog.getFileSize() * 1000 * 1000 ;
	
		// フィーチャーＩＤの開始数
		numberAppend = fgdFromShp2Dialog.getBeginID() ;
	
		// 地区
		String cityName = fgdFromShp2Dialog.getCityName() ;
	
		// 更新コンテンツの指定
		if (fgdFromShp2Dialog.isOutputContentNew()) {
			// 地区名に付加
			cityName += "_更新データ" ;
			
			// Update-content mode changes the area name passed to the writer and lists the
			// comparison fields. In that mode process4 drops records judged unchanged, and
			// isSameAttribute counts differences per field in the order listed here.
			landReport.report(
				Reportable.REPORT,
				"シェープファイルの以下の属性が異なる場合、属性値が修正されていると判定します") ;
	
			// This loop only reports the comparison field names; the comparison itself happens in
			// isSameAttribute.
			int i ;
			for (i = 0 ; i < SAME_FIELD_NAME.length ; i ++) {
				landReport.report(
					Reportable.REPORT,
					" 「" + SAME_FIELD_NAME[i] + "」") ;
			}
	
		}
	
		// ＸＭＬライタ
		FGDWriter1 fgdWriter1 = new FGDWriter1(
			fgdFromShp2Dialog.getSpecification(),
			fgdFromShp2Dialog.getStringGI(),
			fgdFromShp2Dialog.getFundamentalMetaData(),
			fgdFromShp2Dialog.getEditWorkNumber(),
			fgdFromShp2Dialog.getCreateDate(),
			cityName,
			fileSizeLimit,
			landReport) ;

		// One writer serves every file; process3 opens and closes it once per feature. Its size
		// limit is the dialog value times 1000*1000 bytes, so 5 gives 5,000,000; in int
		// arithmetic, values above 2147 wrap around. numberAppend was loaded once from the dialog
		// above, so new IDs keep counting across all files in the run.
		int i ;
		// Progress text reads like "2 / 5 name.shp". Cancellation is checked after each file, so
		// the file that was being processed when cancel was pressed is finished first, in whatever
		// state process4 left it.
		for (i = 0 ; i < files.length ; i ++) {
			// 進行状況
			measureString0 = (i+1) + " / " +
				files.length + " " + 
				files[i].getName() ;

			// 処理三
			process3(
				files[i],
				folderBefore,
				folderOutput,
				fgdWriter1,
				checkInfoChecked,
				checkInfoConfirm,
				bPartialSave) ;

			// 途中キャンセル
			if (measureCanceled) {
				break ;
			}
	
			// 報告ウィンドウの表示
			appMediator.showReportLastRow() ;
		}
		// 途中キャンセル
		if (measureCanceled) {
			// A cancelled run is both announced in a dialog and logged as a warning; files already
			// written stay in the output folder.
			appMediator.showWarningDialog(
				MENU_NAME,
				"処理を途中でキャンセルしました") ;
			landReport.report(
				Reportable.WARNING,
				"処理を途中でキャンセルしました") ;
		}
	}

	// 処理三
	private void process3(
		File			file,
		File			folderBefore,
		File			folderOutput,
		FGDWriter1		fgdWriter1,
		CheckInfo		checkInfoChecked,
		CheckInfo		checkInfoConfirm,
		boolean			bPartialSave) {

		// 報告クラス
		LandReport landReport = appMediator.getLandReport() ;
	
		// 地物の名称
		String[] featureNameJ = FGDSetup.getFeatureNameJ() ;
		// The feature names are fetched again because featureID below is the position in this
		// list, and that position is the index used for IMPLEMENTATION, WRITE_PROXY and
		// FGDConvertAction.THIRD_MESH.
		if (featureNameJ == null) {
			return ;
		}

		// 拡張子を外した名称
		String featureName = StringUtil.getBodyName(file.getName()) ;
	
		// 拡張子を外した名称の地物名
		int featureID = - 1 ;
		// The match here is case-sensitive and the last match wins. A file that actionPerformed
		// collected with different letter case therefore fails here, is logged and is skipped.
		int i ;
		for (i = 0 ; i < featureNameJ.length ; i ++) {
			if (featureName.compareTo(featureNameJ[i]) == 0) {
				featureID = i ;
			}
		}
		if (featureID == - 1) {
			ErrorLog.println(
				"FGDFromShp2Action::process3 not match featureName=[" + 
				featureName + 
				"]") ;
			return ;
		}
	
		// 未実装なら戻る
		if (IMPLEMENTATION[featureID] == false) {
			// A false IMPLEMENTATION entry for this feature index means its conversion is reported
			// as unsupported and no output file is opened.
			landReport.report(
				Reportable.WARNING,
				"地物「" +
				featureName +
				"」のコンバートは未サポートです") ;
			return ;
		}

		// 編集後のＳｈａｐｅファイルの読み込み
		SHPData shpDataAfter = readShpFile(file) ;
		// readShpFile returns null both when reading fails and when the user cancels, in which
		// case it has already set measureCanceled.
		if (shpDataAfter == null) {
			return ;
		}
	
		// 編集後の地物のShape Typeと地物分類が合っているか
		if (FGDUtil.isMatchShapeType(
				shpDataAfter,
				featureID,
				landReport) == false) {
			// The edited file's shape type must fit the feature; FGDUtil reports the mismatch
			// itself.
			return ;
		}
		
		// 編集前のＳｈａｐｅファイルの読み込み
		// 編集前のファイル
		File fileBefore = new File(folderBefore, file.getName()) ;
	
		// 編集前の四分木
		RectChecker rectCheckerBefore = null ;
		// Both indexes stay null when the pre-edit file is missing or unreadable. hasSamePoint and
		// hasSamePoly then return true with the same-shape flag false, so a record with a feature
		// ID is classified unchanged and is also counted as having no matching shape.
		PointChecker pointCheckerBefore = null ;
	
		// 編集前のファイル
		if (fileBefore.exists() && fileBefore.isFile()) {
			SHPData shpDataBefore = readShpFile(fileBefore) ;
			if (shpDataBefore != null) {
				// A rectangle index is built only when both files are polygon or polyline type.
				// The point index branch is taken when the edited data is point type.
				if (shpDataAfter.isPoly() && shpDataBefore.isPoly()) {
					rectCheckerBefore = createRectChecker(shpDataBefore) ;
					if (rectCheckerBefore != null) {
						landReport.report(
							Reportable.REPORT,
							fileBefore.getAbsolutePath() + " 編集前") ;
					}
				}
				else if (shpDataAfter.isPoint() && shpDataAfter.isPoint()) {
					pointCheckerBefore = createPointChecker(shpDataBefore) ;
					if (pointCheckerBefore != null) {
						landReport.report(
							Reportable.REPORT,
							fileBefore.getAbsolutePath() + " 編集前") ;
					}
				}
			}
		}
	
		// ＸＭＬライタがオープンできたか
		measureString1 = featureName ;
		// The writer is opened per feature inside the output folder, and measureString1 shows the
		// feature name in the progress window.
		if (fgdWriter1.open(folderOutput, featureName) == false) {
			return ;
		}

		// 報告用
		// 地物ＩＤ空白の地物数
		int[] countNoID = new int[1] ;
		// The one-element arrays and countSameField act as output parameters that process4 and the
		// hasSame... methods increment.
		countNoID[0] = 0 ;
		// 同じ図形が無い地物数
		int[] countNoShape = new int[1] ;
		countNoShape[0] = 0 ;
		// 主題属性の変更
		int[] countSameField = new int[SAME_FIELD_NAME.length] ;
		for (i = 0 ; i < countSameField.length ; i ++) {
			countSameField[i] = 0 ;
		}
		
		// 処理四
		int nWrite = process4(
				featureName,
				featureID,
				shpDataAfter,
				rectCheckerBefore,
				pointCheckerBefore,
				fgdWriter1,
				countNoID,
				countNoShape,
				countSameField,
				checkInfoChecked,
				checkInfoConfirm,
				bPartialSave) ;

		// The path is read before close because it is needed afterwards to delete an output file
		// that holds no features.
		String absolutePath = fgdWriter1.getAbsolutePath() ;

		// クローズ
		fgdWriter1.close() ;
	
		if (countNoID[0] > 0) {
			landReport.report(
				Reportable.REPORT,
					featureName +
					" フィールド「地物ID」が空白の地物数=" +
					countNoID[0]) ;
		}
	
		if (countNoShape[0] > 0) {
			landReport.report(
				Reportable.REPORT,
				featureName +
					" 同じ形状の図形がない地物数=" +
					countNoShape[0]) ;
		}
		// The combined line repeats the sum of the two counts above, and it is printed whenever
		// either count is non-zero.
		int countSum = countNoID[0] + countNoShape[0] ;
		if (countSum > 0) {
			landReport.report(
				Reportable.REPORT,
				featureName +
					" フィールド「地物ID」が空白、あるいは同じ形状の図形がない地物数=" +
					countSum) ;
		}
	
		// 主題属性の変更
		for (i = 0 ; i < SAME_FIELD_NAME.length ; i ++) {
			if (countSameField[i] > 0) {
				landReport.report(
					Reportable.REPORT,
					featureName + 
					" 主題属性が異なると判定した地物数 「" +
					SAME_FIELD_NAME[i] +
					"」 カウント=" + countSameField[i]) ;
			}
		}

		// nWrite is 0 when the file had no records, every record was filtered or skipped, or
		// cancel came before the first write. Output is then deleted. A negative value means a
		// writer call failed partway, and the partial file is kept.
		if (nWrite == 0) {
			// 何も出力していなければファイルを削除
			File fileXml = new File(absolutePath) ;
			if (fileXml.exists()) {
				fileXml.delete() ;
			}
			
			landReport.report(
				Reportable.REPORT,
				featureName + " 出力した地物がないので削除しました") ;
		}
		else if (nWrite > 0){
			// nWrite counts written geometries, not records. A record with three polyline parts
			// adds 3, so this figure can exceed the live record count shown beside it.
			landReport.report(
				Reportable.REPORT,
				featureName + " 保存した地物の数=" +
				nWrite +
				"(元データのレコード数=" +
				shpDataAfter.getRecordCountAlive() + 
				")") ;
		}
		else {
			landReport.report(
				Reportable.WARNING,
				featureName + 
				"の保存でエラーが発生しました") ;
		}
	}

	// 処理四
	private int process4(
		String			featureName,
		int				featureID,
		SHPData			shpDataAfter,
		RectChecker		rectCheckerBefore,
		PointChecker	pointCheckerBefore,
		FGDWriter1		fgdWriter1,
		int[]			countNoID,
		int[]			countNoShape,
		int[]			countSameField,
		CheckInfo		checkInfoChecked,
		CheckInfo		checkInfoConfirm,
		boolean			bPartialSave) {

		// 報告クラス
		LandReport landReport = appMediator.getLandReport() ;

		// 全レコード
		SHPRecord[] shpRecordAlive = shpDataAfter.getRecordArrayAlive() ;
		// A null record array gives 0, which makes process3 delete the just-opened output file.
		if (shpRecordAlive == null) {
			landReport.report(
				Reportable.WARNING,
				shpDataAfter.getFullName() +
				"にはレコードがありません") ;
			return 0 ;
		}

		// ポイントか
		boolean bPoint = shpDataAfter.isPoint() ;
		// ポリラインか
		boolean bPolyline = shpDataAfter.isPolyline() ;
		// ポリゴンか
		boolean bPolygon = shpDataAfter.isPolygon() ;

		// 平面直角か
		boolean isShapeXY = fgdFromShp2Dialog.isShapeXY() ;

		// 系番号
		int systemNumber = fgdFromShp2Dialog.getSystemNumber() ;
	
		// 代理属性の出力
		boolean bOutputProxy = fgdFromShp2Dialog.isOutputProxy() ;
	
		// 更新コンテンツ作成
		boolean bOutputContentNew = fgdFromShp2Dialog.isOutputContentNew() ;
	
		// Column positions are looked up once per file. -1 means the column is absent, and every
		// later read is guarded by >= 0 except the required 地物ID column.
		DBFData dbfData = shpDataAfter.getDbfData() ;
	
		// 編集後の属性を取得する列位置

		// 地物の主要な属性(固有のID)
		// ＩＤ
		int iStringID = dbfData.getColumnIndex("id") ;
		// 地物ID
		int iStringFeatureID = dbfData.getColumnIndex("地物ID") ;
		// Without a 地物ID column no record can be classified, so the whole file is abandoned with 0
		// written.
		if (iStringFeatureID < 0) {
			landReport.report(
				Reportable.WARNING,
				shpDataAfter.getFullName() +
				"には属性[地物ID」がありません") ;
			return 0 ;
		}
	
		// シェープファイル共通の属性
		// 情報レベル
		int iStringInformationLevel = dbfData.getColumnIndex("情報レベル") ;
		// 編集フラグ
		int iStringEditedFlag = dbfData.getColumnIndex("編集フラグ") ;
		// 可視フラグ
		int iStringVisibleFlag = dbfData.getColumnIndex("可視フラグ") ;
		// 三次元
		int iStringThreeDimension = dbfData.getColumnIndex("三次元") ;
		// メタデータ
		int iStringMetaData = dbfData.getColumnIndex("メタデータ") ;
	
		// 公開区分
		int iStringPublicFlag = dbfData.getColumnIndex("公開区分") ;
		// 存在期間自
		int iStringExistPeriodFrom = dbfData.getColumnIndex("存在期間自") ;
		// 存在期間至
		int iStringExistPeriodTo = dbfData.getColumnIndex("存在期間至") ;
		// 整備完了日
		int iStringCompletedDate = dbfData.getColumnIndex("整備完了日") ;
		// 作業番号
		int iStringWorkNumber = dbfData.getColumnIndex("作業番号") ;
	
		// 出典メタ
		int iStringSourceMetaData = dbfData.getColumnIndex("出典メタ") ;
		// 基盤メタ
		int iStringFundamentalMetaData = dbfData.getColumnIndex("基盤メタ") ;
	
		// 出典元キー
		int iStringSourceKey = dbfData.getColumnIndex("出典元キー") ;
	
		// 地物種別固有の基盤地図情報属性値１
	
		// 分類コード
		int iStringClassKey = dbfData.getColumnIndex("分類コード") ;
		// 図形区分
		int iStringShapeFlag = dbfData.getColumnIndex("図形区分") ;
		// メッシュ
		int iStringMeiMesh = dbfData.getColumnIndex("メッシュ") ;
	
		// 地物種別固有の基盤地図情報属性値２
		// 種別
		int iStringKind = dbfData.getColumnIndex("種別") ;

	
		// 地物種別固有の基盤地図情報属性値３
		// 管理主体
		int iStringManager = dbfData.getColumnIndex("管理主体") ;
	
		// 地物種別固有の基盤地図情報属性値４
		// 名称
		int iStringName = dbfData.getColumnIndex("名称") ;
	
		// 地物種別固有の基盤地図情報属性値５
		// 路線番号
		int iStringLineNumber = dbfData.getColumnIndex("路線番号") ;
	
		// 地物種別固有の基盤地図情報属性値６
		// 幅員
		int iStringWidth = dbfData.getColumnIndex("幅員") ;
		// 標高値
		int iStringHeight = dbfData.getColumnIndex("標高値") ;
		// 行政コード
		int iStringAdministrativeDivisionKey = dbfData.getColumnIndex("行政コード") ;
		// 街区符号
		int iStringBlockNumber = dbfData.getColumnIndex("街区符号") ;

	
		// 地物種別固有の基盤地図情報属性値７
		// 点名
		int iStringPointName = dbfData.getColumnIndex("点名") ;
		// 使用フラグ
		int iStringPointUsableFlag = dbfData.getColumnIndex("使用フラグ") ;
		// 前残差X
		int iStringResidualAX = dbfData.getColumnIndex("前残差X") ;
		// 前残差Y
		int iStringResidualBY = dbfData.getColumnIndex("前残差Y") ;
		// 前残差D
		int iStringResidualBD = dbfData.getColumnIndex("前残差D") ;
		// 後残差X
		int iStringResidualCX = dbfData.getColumnIndex("後残差X") ;
		// 後残差Y
		int iStringResidualCY = dbfData.getColumnIndex("後残差Y") ;
		// 後残差D
		int iStringResidualCD = dbfData.getColumnIndex("後残差D") ;
	
	
		// 位置参照系
		String systemNumberString = SpacialRef.getJdgXxxx(
				fgdFromShp2Dialog.getJgdYearXxxx()) ;

		// 同一のレコードが既設の地物に存在するか
		boolean[] bSamePoint = new boolean[1] ;

		// 出力数
		int nWrite = 0 ;
		
		// measureCountAll and measureCountCurrent drive the progress display per record.
		// measureCountCurrent is set before the partial-save skip, so skipped records still
		// advance it.
		measureCountAll = shpRecordAlive.length ;
		int i ;
		for (i = 0 ; i < shpRecordAlive.length ; i ++) {
			// 進行状況
			measureCountCurrent = i ;
		
			// 部分保存なら８件に１件を飛ばす
			if (bPartialSave) {
				// i % 8 == 7 drops indexes 7, 15, 23, and so on. Of 16 records, 14 are processed.
				if (i % 8 == 7) {
					continue ;
				}
			}

			// 地物の主要な属性(固有のID)
			// ＩＤ
			String stringID = null ;
			// 地物ID
			String stringFeatureID = null ;
		
	
			// シェープファイル共通の属性
			// 情報レベル
			String stringInformationLevel = null ;
			// 編集フラグ
			String stringEditedFlag = null ;
			// 可視フラグ
			String stringVisibleFlag = null ;
			// 三次元
			String stringThreeDimension = null ;
			// メタデータ
			String stringMetaData = null ;
		
			// 公開区分
			String stringPublicFlag = null ;
			// 存在期間自
			String stringExistPeriodFrom = null ;
			// 存在期間至
			String stringExistPeriodTo = null ;
			// 整備完了日
			String stringCompletedDate = null ;
			// 作業番号
			String stringWorkNumber = null ;
		
			// 出典メタ
			String stringSourceMetaData = null ;
			// 基盤メタ
			String stringFundamentalMetaData = null ;
		
			// 出典元キー
			String stringSourceKey = null ;
		
		
			// 地物種別固有の基盤地図情報属性値１
		
			// 分類コード
			String stringClassKey = null ;
			// 図形区分
			String stringShapeFlag = null ;
			// メッシュ
			String stringMeiMesh = null ;
		
		
			// 地物種別固有の基盤地図情報属性値２
			// 種別
			String stringKind = null ;

		
			// 地物種別固有の基盤地図情報属性値３
			// 管理主体
			String stringManager = null ;
		
			// 地物種別固有の基盤地図情報属性値４
			// 名称
			String stringName = null ;
		
		
			// 地物種別固有の基盤地図情報属性値５
			// 路線番号
			String stringLineNumber = null ;
		
			// 地物種別固有の基盤地図情報属性値６
			// 幅員
			String stringWidth = null ;
			// 標高値
			String stringHeight = null ;
			// 行政コード
			String stringAdministrativeDivisionKey = null ;
			// 街区符号
			String stringBlockNumber = null ;
		
			// 地物種別固有の基盤地図情報属性値７
			// 点名
			String stringPointName = null ;
			// 使用フラグ
			String stringPointUsableFlag = null ;
			// 前残差X
			String stringResidualAX = null ;
			// 前残差Y
			String stringResidualBY = null ;
			// 前残差D
			String stringResidualBD = null ;
			// 後残差X
			String stringResidualCX = null ;
			// 後残差Y
			String stringResidualCY = null ;
			// 後残差D
			String stringResidualCD = null ;

			// 編集モード
			int editMode = EDIT_MODE_ADD ;

			// ＩＤ
			if (iStringID >= 0) {
				// The id column is optional; when absent, stringID stays null and the digit
				// consistency check below is skipped.
				stringID = 
					shpRecordAlive[i].getAttributeString(iStringID) ;
			}

			// 地物ID
			stringFeatureID = 
				shpRecordAlive[i].getAttributeString(iStringFeatureID) ;
		
			// 地物ＩＤが無ければ追加
			if (stringFeatureID == null || stringFeatureID.length() == 0) {
				// A record without a feature ID is always treated as added and gets a freshly
				// numbered ID further down.
				editMode = EDIT_MODE_ADD ;
				
				// 地物ＩＤ無し
				countNoID[0] ++ ;
			}
			else {
				// 地物ＩＤあり
				if (bPoint) {
					// iStringKind is passed as the column index that gates attribute comparison.
					// Because the callee compares attributes only when it is > 0, a missing 種別
					// column, or one in the first position, leaves the decision to geometry alone.
					if (hasSamePoint(
							shpRecordAlive[i],	// 編集後
							iStringKind,		// 同じレコードかの判定フィールド
							pointCheckerBefore,	// 編集前
							bSamePoint,
							countSameField)) {
						// 同じ座標がある
						editMode = EDIT_MODE_SAME ;
					}
					else {
						editMode = EDIT_MODE_CHANGED ;
			
					}
				}
				else {
					// Non-point files go through the bounding-rectangle index; a record is
					// unchanged only if every live element finds a geometric and attribute match.
					if (hasSamePoly(
							shpRecordAlive[i],	// 編集後
							iStringKind,		// 同じレコードかの判定フィールド
							rectCheckerBefore,	// 編集前
							bSamePoint,
							countSameField)) {
						// 同じ形状がある
						editMode = EDIT_MODE_SAME ;
					}
					else {
						editMode = EDIT_MODE_CHANGED ;
			
					}
				}
				// The flag is reset at the start of each comparison and set only when a coordinate
				// or shape match is found, so records left unmatched because there is no pre-edit
				// index are counted too.
				if (bSamePoint[0] == false) {
					// 同じ図形が無い地物
					countNoShape[0] ++ ;
				}
			}

			// In update-content mode, unchanged records are dropped before any attributes are read
			// or any serial numbers are used.
			if (bOutputContentNew && editMode == EDIT_MODE_SAME) {
				// 編集実施が無ければ出力しない
				continue ;
			}

			// シェープファイル用属性の読み込み
		
			// シェープファイル共通の属性
			// 情報レベル
			if (iStringInformationLevel >= 0) {
				// For the common attributes from here through 作業番号, an empty string is left as
				// null. The attributes read after them are copied as read, so they may be empty
				// strings.
				String s = shpRecordAlive[i].getAttributeString(
					iStringInformationLevel) ;
				if (s != null) {
					if (s.length() > 0) {
						stringInformationLevel = s ;
					}
				}
			}
		
			// 編集フラグ
			if (iStringEditedFlag >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringEditedFlag) ;
				if (s != null) {
					if (s.length() > 0) {
						stringEditedFlag = s ;
					}
				}
			}
		
			// 可視フラグ
			if (iStringVisibleFlag >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringVisibleFlag) ;
				if (s != null) {
					if (s.length() > 0) {
						stringVisibleFlag = s ;
					}
				}
			}
		
			// 三次元
			if (iStringThreeDimension >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringThreeDimension) ;
				if (s != null) {
					if (s.length() > 0) {
						stringThreeDimension = s ;
					}
				}
			}
		
			// メタデータ
			if (iStringMetaData >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringMetaData) ;
				if (s != null) {
					if (s.length() > 0) {
						stringMetaData = s ;
					}
				}
			}
		
		
			// 公開区分
			if (iStringPublicFlag >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringPublicFlag) ;
				if (s != null) {
					if (s.length() > 0) {
						stringPublicFlag = s ;
					}
				}
			}
			
			// 存在期間自
			if (iStringExistPeriodFrom >= 0) {
				String s = 
					shpRecordAlive[i].getAttributeString(
					iStringExistPeriodFrom) ;
				if (s != null) {
					if (s.length() > 0) {
						stringExistPeriodFrom = s ;
					}
				}
			}

			// 存在期間至
			if (iStringExistPeriodTo >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringExistPeriodTo) ;
				if (s != null) {
					if (s.length() > 0) {
						stringExistPeriodTo = s ;
					}
				}
			}
			
			// 整備完了日
			if (iStringCompletedDate >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringCompletedDate) ;
				if (s != null) {
					if (s.length() > 0) {
						stringCompletedDate = s ;
					}
				}
			}
			
			// 作業番号
			if (iStringWorkNumber >= 0) {
				String s = shpRecordAlive[i].getAttributeString(
					iStringWorkNumber) ;
				if (s != null) {
					if (s.length() > 0) {
						stringWorkNumber = s ;
					}
				}
			}
			
			// 出典メタ
			if (iStringSourceMetaData >= 0) {
				// Source and fundamental metadata and the source key are taken as read. Empty
				// values are handled by the prefix and fill-in rules below.
				stringSourceMetaData = 
					shpRecordAlive[i].getAttributeString(
					iStringSourceMetaData) ;
			}
			// 基盤メタ
			if (iStringFundamentalMetaData >= 0) {
				stringFundamentalMetaData = 
					shpRecordAlive[i].getAttributeString(
					iStringFundamentalMetaData) ;
			}
			
			// 出典元キー
			if (iStringSourceKey >= 0) {
				stringSourceKey = 
					shpRecordAlive[i].getAttributeString(
					iStringSourceKey) ;
			}
			
			// 地物種別固有の基盤地図情報属性値１
		
			// 分類コード
			if (iStringClassKey >= 0) {
				stringClassKey = shpRecordAlive[i].getAttributeString(
					iStringClassKey) ;
			}
		
			// 図形区分
			if (iStringShapeFlag >= 0) {
				stringShapeFlag = shpRecordAlive[i].getAttributeString(
					iStringShapeFlag) ;
			}
		
			// メッシュ
			if (iStringMeiMesh >= 0) {
				stringMeiMesh = shpRecordAlive[i].getAttributeString(
					iStringMeiMesh) ;
			}

			// 地物種別固有の基盤地図情報属性値７
			// 点名
			if (iStringPointName >= 0) {
				stringPointName = 
					shpRecordAlive[i].getAttributeString(
					iStringPointName) ;
			}
			
			// 地物種別固有の基盤地図情報属性値２
			// 種別
			if (iStringKind >= 0) {
				stringKind = shpRecordAlive[i].getAttributeString(
					iStringKind) ;
			}

			
			// 地物種別固有の基盤地図情報属性値３
			// 管理主体
			if (iStringManager >= 0) {
				stringManager = shpRecordAlive[i].getAttributeString(
					iStringManager) ;
			}
			
			// 地物種別固有の基盤地図情報属性値４
			// 名称
			if (iStringName >= 0) {
				stringName = shpRecordAlive[i].getAttributeString(
					iStringName) ;
			}
		
			
			// 地物種別固有の基盤地図情報属性値５
			// 路線番号
			if (iStringLineNumber >= 0) {
				stringLineNumber = 
					shpRecordAlive[i].getAttributeString(
					iStringLineNumber) ;
			}

			
			// 地物種別固有の基盤地図情報属性値６
			// 幅員
			if (iStringWidth >= 0) {
				stringWidth = 
					shpRecordAlive[i].getAttributeString(
					iStringWidth) ;
			}
			// 標高値
			if (iStringHeight >= 0) {
				stringHeight = 
					shpRecordAlive[i].getAttributeString(
					iStringHeight) ;
			}
			// 行政コード
			if (iStringAdministrativeDivisionKey >= 0) {
				stringAdministrativeDivisionKey = 
					shpRecordAlive[i].getAttributeString(
					iStringAdministrativeDivisionKey) ;
			}
			// 街区符号
			if (iStringBlockNumber >= 0) {
				stringBlockNumber = 
					shpRecordAlive[i].getAttributeString(
					iStringBlockNumber) ;
			}
			
			// 使用フラグ
			if (iStringPointUsableFlag >= 0) {
				stringPointUsableFlag = 
					shpRecordAlive[i].getAttributeString(
					iStringPointUsableFlag) ;
			}
			// 前残差X
			if (iStringResidualAX >= 0) {
				stringResidualAX = 
					shpRecordAlive[i].getAttributeString(
					iStringResidualAX) ;
			}
			// 前残差Y
			if (iStringResidualBY >= 0) {
				stringResidualBY = 
					shpRecordAlive[i].getAttributeString(
					iStringResidualBY) ;
			}
			// 前残差D
			if (iStringResidualBD >= 0) {
				stringResidualBD = 
					shpRecordAlive[i].getAttributeString(
					iStringResidualBD) ;
			}
			// 後残差X
			if (iStringResidualCX >= 0) {
				stringResidualCX = 
					shpRecordAlive[i].getAttributeString(
					iStringResidualCX) ;
			}
			// 後残差Y
			if (iStringResidualCY >= 0) {
				stringResidualCY = 
					shpRecordAlive[i].getAttributeString(
					iStringResidualCY) ;
			}
			// 後残差D
			if (iStringResidualCD >= 0) {
				stringResidualCD = 
					shpRecordAlive[i].getAttributeString(
					iStringResidualCD) ;
			}


			// シェープファイル用属性の調整
			SHPElem[] shpElemAlive = shpRecordAlive[i].getShpElemsAlive() ;
			// A record with no live elements is skipped here, after the ID and shape counters
			// above have already counted it.
			if (shpElemAlive == null) {
				continue ;
			}

			// ＦＧＤ用の属性をセット
	
			// 地物ＩＤの調整
			if (stringFeatureID != null &&
				stringFeatureID.length() > 0 &&
				stringFeatureID.indexOf(PRE_FGOID) != 0) {
				// Examples: "123" becomes "fgoid:123", "fgoid:123" is unchanged, and "x-fgoid:1"
				// is prefixed because indexOf returns 2, not 0.
				stringFeatureID = PRE_FGOID + stringFeatureID ;
			}
			// 出典メタ
			if (stringSourceMetaData != null &&
				stringSourceMetaData.length() > 0 &&
				stringSourceMetaData.indexOf(PRE_FMDID) != 0) {
				stringSourceMetaData = PRE_FMDID + stringSourceMetaData ;
			}
			// 基盤メタ
			if (stringFundamentalMetaData != null &&
				stringFundamentalMetaData.length() > 0 &&
				stringFundamentalMetaData.indexOf(PRE_FMDID) != 0) {
				stringFundamentalMetaData = 
					PRE_FMDID + stringFundamentalMetaData ;
			}
	
			// メタデータ
			if (stringMetaData != null &&
				stringMetaData.length() > 0 &&
				stringMetaData.indexOf(PRE_FMDID) != 0) {
				stringMetaData = PRE_FMDID + stringMetaData ;
			}
	
			// 連番の取得
			int currentNumber = 0 ;

			// Only added and changed records get new administrative values and a confirm-list
			// entry. Unchanged records keep their attributes and take their number from the
			// existing ID.
			if (editMode == EDIT_MODE_ADD ||
				editMode == EDIT_MODE_CHANGED) {
				if (editMode == EDIT_MODE_ADD) {
					// A new ID joins the dialog's distinguishing code and control number with the
					// running counter. With codes "A" and "B" and numberAppend 100, the ID is
					// "fgoid:A-B-100" and the next one is 101.
					stringFeatureID = PRE_FGOID +
						fgdFromShp2Dialog.getDistingushCode() + "-" +
						fgdFromShp2Dialog.getControlNumber() + "-" +
						numberAppend ;
					currentNumber = numberAppend ;
					numberAppend ++ ;
				}
				else {
					// 地物ＩＤ
					if (stringFeatureID == null ||
						stringFeatureID.length() == 0) {
						// A changed record with an empty ID is logged and then numbered like an
						// added record, using the same counter.
						Chk.wrt(
							"FGDFromShp2Action::process4 EDIT_MODE_CHANGED " + 
							"featureID=[" +
							stringFeatureID + "]") ;
	
						stringFeatureID = PRE_FGOID +
							fgdFromShp2Dialog.getDistingushCode() + "-" +
							fgdFromShp2Dialog.getControlNumber() + "-" +
							numberAppend ;
						currentNumber = numberAppend ;
						numberAppend ++ ;
					}
					else {
						// For an existing ID, the number is the integer after the last hyphen (see
						// getObjectNumber), or 0 when that part is not an integer.
						currentNumber = getObjectNumber(stringFeatureID) ;
					}
				}
				// 整備完了日
				stringCompletedDate = 
					fgdFromShp2Dialog.getCompleteDate() ;
				// 作業番号
				if (stringWorkNumber == null ||
					stringWorkNumber.length() == 0) {
					// The completion date is always replaced from the dialog, while the work
					// number is filled only when empty. Likewise, source metadata is filled only
					// when empty, and fundamental metadata is always replaced; both get the fmdid
					// prefix.
					stringWorkNumber = fgdFromShp2Dialog.getServiceWorkNumber() ;
				}
				// 出典メタ
				if (stringSourceMetaData == null ||
					stringSourceMetaData.length() == 0) {
					stringSourceMetaData = PRE_FMDID +
						fgdFromShp2Dialog.getSourceMetaData() ;
				}
				// 基盤メタ
				stringFundamentalMetaData = PRE_FMDID +
					fgdFromShp2Dialog.getFundamentalMetaData() ;

				// Added records keep any edit flag they had, defaulting to "0", and take the
				// existence start date from the dialog. Changed records are forced to "1" and keep
				// their own start date.
				if (editMode == EDIT_MODE_ADD) {
					if (stringEditedFlag == null ||
						stringEditedFlag.length() == 0) {
						stringEditedFlag = EDITED_FLAG_FALSE ;
					}
					// 存在期間自
					stringExistPeriodFrom = fgdFromShp2Dialog.getExistDate() ;
				}
				else {
					stringEditedFlag = EDITED_FLAG_TRUE ;
				}
			
				// 要確認
				consecutiveConfirm ++ ;
				// One confirm entry is made per added or changed record, located at the record's
				// reference point, even when several geometries are written for it.
				checkInfoConfirm.addInfo(
					consecutiveConfirm,
					featureName +
					(editMode == EDIT_MODE_ADD ? " 追加" : " 変更") + 
					"\t地物ID=[" +
					stringFeatureID +
					"] 編集実施フラグ=[" +
					stringEditedFlag +
					"] 存在期間_自=[" +
					stringExistPeriodFrom +
					"] 整備完了日=[" +
					stringCompletedDate +
					"] 出典メタデータ=[" +
					stringSourceMetaData +
					"] 基盤地図情報メタデータ=[" +
					stringFundamentalMetaData +
					"]",
					null,
					shpRecordAlive[i].getReferPoint()) ;
			}
			else {
				currentNumber = getObjectNumber(stringFeatureID) ;
			}
	
			// The trailing digit runs of the id column and the feature ID are compared, and a
			// mismatch is only logged. For "12" and "fgoid:A-B-12", both runs are "12", so nothing
			// is logged.
			if (stringID != null && stringFeatureID != null) {
				String s1 = getLastDigitString(stringID) ;
				String s2 = getLastDigitString(stringFeatureID) ;
				if (s1 != null && s2 != null) {
					if (s1.compareTo(s2) != 0) {
						Chk.wrt(
							"FGDFromShp2Action::process4 diff " +
							"featureName=" + featureName + 
							" originalID=" + stringID +
							" featureID=" + stringFeatureID ) ;
					}
				}
			}

			// Each polyline part is written as its own curve under the same feature ID and number,
			// and each one increments nWrite.
			if (bPolyline) {
				for (int j = 0 ; j < shpElemAlive.length ; j ++) {
					SHPPolyline shpPolylineSub = (SHPPolyline)shpElemAlive[j] ;
	
					int nPolyline = shpPolylineSub.getCount() ;
					double[] polylineX = shpPolylineSub.getX() ;
					double[] polylineY = shpPolylineSub.getY() ;
					
					// 座標系の変換
					double[] polylineLat = new double[nPolyline] ;
					double[] polylineLon = new double[nPolyline] ;
					// In plane-rectangular mode each vertex goes through BL2XY with the dialog's
					// system number, and the result is read from its static radian fields. A
					// vertex whose conversion fails is only logged and keeps the array default
					// 0.0.
					if (isShapeXY) {
						int k ;
						for (k = 0 ; k < nPolyline ; k ++) {
							if (BL2XY.calcBL(
								polylineX[k],
								polylineY[k],
								systemNumber)) {
								polylineLat[k] = 
									Math.toDegrees(BL2XY.radianB) ;
								polylineLon[k] = 
									Math.toDegrees(BL2XY.radianL) ;
							}
							else {
								Chk.wrt(
									"FGDFromShp2Action::process4 " + 
									"fail get BL") ;
							}
						}
					}
					else {
						// In geographic mode the shapefile Y is taken as latitude and X as
						// longitude, with no conversion.
						int k ;
						for (k = 0 ; k < nPolyline ; k ++) {
							polylineLat[k] = polylineY[k] ;
							polylineLon[k] = polylineX[k] ;
						}
					}

					// 三次メッシュの処理
					String meshCodeSub ;
					// The mesh code is computed from the geometry only when the dialog asks for
					// third mesh and this feature's THIRD_MESH flag is set; otherwise the record's
					// メッシュ attribute is used. rect2dWork is passed in as scratch space.
					if (fgdFromShp2Dialog.isThirdMesh() && 
						FGDConvertAction.THIRD_MESH[featureID]) {
						// 三次メッシュ判定
						meshCodeSub = FGDConvertAction.getThirdMeshPolyline(
							shpPolylineSub,		// 地物
							systemNumber,		// 系番号
							rect2dWork) ;		// 作業用
					}
					else {
						meshCodeSub = stringMeiMesh ;
					}
					
					// A failed write returns -1 at once, abandoning the rest of the file. Writes
					// made before the failure stay in the output, and process3 reports an error.
					if (fgdWriter1.writeCurve(
						featureName,				// 地物名称
						stringID,					// ＩＤ
						currentNumber,				// 地物番号
						stringFeatureID,			// 地物ID
			
						stringInformationLevel,		// １ 情報レベル
						stringEditedFlag,			// ２ 編集フラグ
						stringVisibleFlag,			// ３ 可視フラグ
						stringThreeDimension,		// ４ 三次元
						stringMetaData,				// ５ メタデータ
		
						stringPublicFlag,			// ６ 公開区分
						stringExistPeriodFrom,		// ７ 存在期間自
						stringExistPeriodTo,		// ８ 存在期間至
						stringCompletedDate,		// ９ 整備完了日
						stringWorkNumber,			// １０ 作業番号
		
						stringSourceMetaData,		// １１ 出典メタ
						stringFundamentalMetaData,	// １２ 基盤メタ
		
						stringSourceKey,			// １３ 出典元キー
		
		
						// 地物種別固有の基盤地図情報属性値１
				
						stringClassKey,				// F1 分類コード
						stringShapeFlag,			// F2 図形区分
						meshCodeSub,				// F3 メッシュ
		
		
						// 位置参照系
						systemNumberString,			// G1 位置参照系
		
		
						// 座標値
						nPolyline,					// 頂点数
						polylineLat,				// G2 緯度
						polylineLon,				// G3 経度

						stringHeight,				// G4 標高値
						stringKind,					// G5 種別
						stringManager,				// G6 管理主体
						stringName,					// G7 名称
						stringLineNumber,			// G8 路線番号
						stringWidth,				// G9 幅員

						bOutputProxy && WRITE_PROXY[featureID]) == false) {
						// 失敗したら-1を返す
						return -1 ;
					}
					// 出力レコード数
					nWrite ++ ;
				}
			}
			else if (bPolygon) {
				// A polygon record with more than one element is only logged; the rings to write
				// come from the polygon tree below.
				boolean skip = false ;
				if (shpElemAlive.length > 1) {
					Chk.wrt(
						"FGDFromShp2Action::process4 polygon shpElem.length=" + 
						shpElemAlive.length) ;
				}

				// 要素がポリラインであることの確認
				for (int j = 0 ; j < shpElemAlive.length; j ++) {
					SHPPolyline shpPolylineSub = (SHPPolyline)shpElemAlive[j] ;
				}
				
				if (skip) {
					continue ;
				}

				// レコードのポリゴンツリーの取得
				ArrayList aLArrayListShape = 
					shpRecordAlive[i].getPolygonTree() ;

				// A record whose polygon tree cannot be built is logged and skipped, and the rest
				// of the file continues.
				if (aLArrayListShape == null) {
					ErrorLog.println(
						"FGDFromShp2Action::process4 null polygon tree") ;
					continue ;
				}

				int ii ;
				// Each entry in the tree is an exterior ring and is written as a separate surface
				// together with its interior rings.
				for (ii = 0 ;ii < aLArrayListShape.size() ; ii ++) {
					SHPPolyline shpPolylineSub = 
						(SHPPolyline)aLArrayListShape.get(ii) ;
		
					// 外周・内周の変換
					Polyline2d[] polyline2ds = getPolygonPolyline2d0(
						shpPolylineSub,
						isShapeXY,
						systemNumber,
						featureName,
						checkInfoChecked) ;
		
					// A null result means some ring had zero area; that polygon is skipped and its
					// entry already sits on the checked list.
					if (polyline2ds == null) {
						continue ;
					}
					
					// 三次メッシュの処理
					String meshCodeSub ;
					if (fgdFromShp2Dialog.isThirdMesh() && 
						FGDConvertAction.THIRD_MESH[featureID]) {
						// 三次メッシュ判定
						meshCodeSub = FGDConvertAction.getThirdMeshPolygon(
							shpPolylineSub,		// 地物
							systemNumber,		// 系番号
							rect2dWork) ;		// 作業用
					}
					else {
						meshCodeSub = stringMeiMesh ;
					}
					
					// Unlike curves, surfaces also get the administrative code and block number;
					// the vertex count comes from each ring.
					if (fgdWriter1.writeSurfaceExteriorInterior(
						featureName,				// 地物名称
						stringID,					// ＩＤ
						currentNumber,				// 地物番号
						stringFeatureID,			// 地物ID
			
						stringInformationLevel,		// １ 情報レベル
						stringEditedFlag,			// ２ 編集フラグ
						stringVisibleFlag,			// ３ 可視フラグ
						stringThreeDimension,		// ４ 三次元
						stringMetaData,				// ５ メタデータ
		
						stringPublicFlag,			// ６ 公開区分
						stringExistPeriodFrom,		// ７ 存在期間自
						stringExistPeriodTo,		// ８ 存在期間至
						stringCompletedDate,		// ９ 整備完了日
						stringWorkNumber,			// １０ 作業番号
		
						stringSourceMetaData,		// １１ 出典メタ
						stringFundamentalMetaData,	// １２ 基盤メタ
		
						stringSourceKey,			// １３ 出典元キー
		
		
						// 地物種別固有の基盤地図情報属性値１
				
						stringClassKey,				// F1 分類コード
						stringShapeFlag,			// F2 図形区分
						meshCodeSub,				// F3 メッシュ
		
		
						// 位置参照系
						systemNumberString,			// G1 位置参照系
		
		
						// 座標値
						polyline2ds,				// G2 外周・内周
						stringKind,					// G4 種別
						stringManager,				// G5 管理主体
						stringName,					// G6 名称
						stringLineNumber,			// G7 路線番号
						stringWidth,				// G8 幅員
						stringAdministrativeDivisionKey,	// G9 行政コード
						stringBlockNumber,					// G10 街区符号
		
						bOutputProxy && WRITE_PROXY[featureID]) == false) {
						// 失敗したら-1を返す
						return -1 ;
					}		
					// 出力レコード数
					nWrite ++ ;
				}
	
			}
			else {
				for (int j = 0; j < shpElemAlive.length; j ++) {
					SHPPoint shpPointSub = (SHPPoint)shpElemAlive[j] ;

					// 都道府県・市区町村
					String[] prefecture = null ;
					// Prefecture and city are always passed as null.
					String[] city = null ;
					
					// 座標変換
					double pointLat ;
					double pointLon ;
					// Unlike polyline vertices, a point whose conversion fails aborts the file
					// with -1.
					if (isShapeXY) {
						if (BL2XY.calcBL(
							shpPointSub.getCoordX(),
							shpPointSub.getCoordY(),
							systemNumber)) {
							pointLat = Math.toDegrees(BL2XY.radianB) ;
							pointLon = Math.toDegrees(BL2XY.radianL) ;
						}
						else {
							Chk.wrt(
								"FGDFromShp2Action::process4 fail get point BL") ;
							return -1 ;
						}
					}
					else {
						pointLat = shpPointSub.getCoordY() ;
						pointLon = shpPointSub.getCoordX() ;
					}

					// 三次メッシュの処理
					String meshCodeSub ;
					if (fgdFromShp2Dialog.isThirdMesh() && 
						FGDConvertAction.THIRD_MESH[featureID]) {
						// 三次メッシュ判定
						meshCodeSub = FGDConvertAction.getThirdMeshPoint(
							shpPointSub,		// 地物
							systemNumber) ;		// 系番号
					}
					else {
						meshCodeSub = stringMeiMesh ;
					}

					// 出力の処理
					if (fgdWriter1.writePoint(
						featureName,				// 地物名称
						stringID,					// ＩＤ
						currentNumber,				// 地物番号
						stringFeatureID,			// 地物ID
			
						stringInformationLevel,		// １ 情報レベル
						stringEditedFlag,			// ２ 編集フラグ
						stringVisibleFlag,			// ３ 可視フラグ
						stringThreeDimension,		// ４ 三次元
						stringMetaData,				// ５ メタデータ
		
						stringPublicFlag,			// ６ 公開区分
						stringExistPeriodFrom,		// ７ 存在期間自
						stringExistPeriodTo,		// ８ 存在期間至
						stringCompletedDate,		// ９ 整備完了日
						stringWorkNumber,			// １０ 作業番号
		
						stringSourceMetaData,		// １１ 出典メタ
						stringFundamentalMetaData,	// １２ 基盤メタ
		
						stringSourceKey,			// １３ 出典元キー
		
		
						// 地物種別固有の基盤地図情報属性値１
				
						stringClassKey,				// F1 分類コード
						stringShapeFlag,			// F2 図形区分
						meshCodeSub,				// F3 メッシュ
		
		
						// 位置参照系
						systemNumberString,			// G1 位置参照系
		
		
						// 座標値
						pointLat,					// G2 緯度
						pointLon,					// G3 経度

						stringHeight,				// G4 標高値
						stringPointName,			// G5 点名
						stringKind,					// G6 種別
						stringName,					// G7 名称
						stringAdministrativeDivisionKey,	// G8 行政コード
						stringBlockNumber,					// G9 街区符号
		
						stringPointUsableFlag,		// G10 使用フラグ
						stringResidualAX,			// G11 前残差X
						stringResidualBY,			// G12 前残差Y
						stringResidualBD,			// G13 前残差D
						stringResidualCX,			// G14 後残差X
						stringResidualCY,			// G15 後残差Y
						stringResidualCD,			// G16 後残差D

						prefecture,					// G17 都道府県
						city						// G18 市区町村
						) == false) {
						// 失敗したら-1を返す
						return -1 ;
					}		
					// 出力レコード数
					nWrite ++ ;
				}
			}
			// 途中キャンセル
			if (measureCanceled) {
				// Cancel is checked after each record, and the count so far is returned. process3
				// then keeps the file if anything was written.
				return nWrite ;
			}
		}
		return nWrite ;
	}

	// SHPファイルの読み込み
	private SHPData readShpFile(
		File			shpFile) {
		// 報告クラス
		LandReport landReport = appMediator.getLandReport() ;

		SHPReader shpReader = new SHPReader() ;
		// Group name and coordinate system are left null.
		SHPData shpData = shpReader.readShpFile(
			shpFile.getAbsolutePath(),
			shpFile.getName(),
			null,		// グループ名
			null,		// 座標系
			landReport,
			false,
			appMediator.getLandFrame()) ;
		
		// ユーザがキャンセルボタンを押したか
		if (shpReader.isCanceled()) {
			// Cancelling inside the reader is copied into measureCanceled, so process2 stops after
			// the current file.
			measureCanceled = true ;
			return null ;
		}
		return shpData ;
	}

	// ポリゴン
	// 外周・内周の変換
	final Polyline2d[] getPolygonPolyline2d0(
		SHPPolyline		shpPolyline,			// 地物
		boolean			isShapeXY,				// 平面直角か
		int				systemNumber,			// 系番号
		String			featureName,			// 地物の名前
		CheckInfo		checkInfoChecked) {		// チェック情報
		// 内周の取得
		ArrayList al = (ArrayList)shpPolyline.getTemporary() ;

		// Interior rings are read from the polyline's temporary slot as an ArrayList of
		// SHPPolyline; a null slot means there are no holes.
		int iInterioerLength = 0 ;
		if (al != null) {
			iInterioerLength = al.size() ;
		}
		
		if (iInterioerLength > 0) {
			Chk.wrt("FGDFromShp2Action::getPolygonPolyline2d0 " +
				"interior size=" + iInterioerLength) ;
		}

		// Index 0 holds the exterior ring and indexes 1..n hold the holes, so two holes give an
		// array of length 3.
		Polyline2d[] polyline2ds = new Polyline2d[1 + iInterioerLength] ;
		polyline2ds[0] = getPolygonPolyline2d1(
			true,	// 外周
			shpPolyline,		// 地物
			isShapeXY,				// 平面直角か
			systemNumber,			// 系番号
			featureName,			// 地物の名前
			checkInfoChecked) ;		// チェック情報
		// If any ring fails, the whole polygon is discarded, so the writer never receives an array
		// with null entries.
		if (polyline2ds[0] == null) {
			return null ;
		}

		int i ;
		for (i = 0 ; i < iInterioerLength ; i ++) {
			polyline2ds[i + 1] = getPolygonPolyline2d1(
				false,	// 内周
				(SHPPolyline)al.get(i),		// 地物
				isShapeXY,				// 平面直角か
				systemNumber,			// 系番号
				featureName,			// 地物の名前
				checkInfoChecked) ;		// チェック情報
			if (polyline2ds[i + 1] == null) {
				return null ;
			}
		}
		return polyline2ds ;
	}

	// 外周・内周の変換
	final Polyline2d getPolygonPolyline2d1(
		boolean			bExterior,				// 外周
		SHPPolyline		shpPolyline,			// 地物
		boolean			isShapeXY,				// 平面直角か
		int				systemNumber,			// 系番号
		String			featureName,			// 地物の名前
		CheckInfo		checkInfoChecked) {		// チェック情報
		
		// ポリゴン用ポリラインの取得
		int nPolyline = shpPolyline.getCount() ;
		// The signed area is computed on the source X/Y before conversion. Its sign decides
		// whether the converted ring is reversed below.
		double[] polylineX = shpPolyline.getX() ;
		double[] polylineY = shpPolyline.getY() ;
		
	
		// 符号付き面積
		double area = Geom2d.getArea(
			nPolyline,	// 要素数
			polylineX,	// 座標配列
			polylineY) ;// 座標配列

		// 面積ゼロのチェック
		if (area == 0) {
			// 既設チェックの通番
			consecutiveChecked ++ ;
	
			// 座標値
			Point3d point3d = shpPolyline.getFirstPoint() ;
	
			// A zero-area ring cannot be oriented, so it is reported on the checked list at its
			// first vertex and rejected.
			checkInfoChecked.addInfo(
				consecutiveChecked,
				featureName +
				"のポリゴンのパートの面積がゼロでコンバートできません" +
				Fmt.getCoord(point3d, false), shpPolyline, point3d) ;
			return null ;
		}
		
		// 配列の作成
		double[] polylineLat = new double[nPolyline] ;
		double[] polylineLon = new double[nPolyline] ;
		// Plane-rectangular vertices are converted one by one; a failed vertex is only logged and
		// keeps 0.0.
		if (isShapeXY) {
			int k ;
			for (k = 0 ; k < nPolyline ;k ++) {
				if (BL2XY.calcBL(
					polylineX[k],
					polylineY[k],
					systemNumber)) {
					polylineLat[k] = Math.toDegrees(BL2XY.radianB) ;
					polylineLon[k] = Math.toDegrees(BL2XY.radianL) ;
				}
				else {
					Chk.wrt(
						"FGDFromShp2Action::getPolygonPolyline2d1 " + 
						"fail get BL") ;
				}
			}
		}
		else {
			int k ;
			for (k = 0 ; k < nPolyline ; k ++) {
				polylineLat[k] = polylineY[k] ;
				polylineLon[k] = polylineX[k] ;
			}
		}

		// 外周
		if (bExterior) {
			// After this step, exterior rings have the orientation of positive source area and
			// interior rings that of negative area. Rings already in that orientation are kept and
			// noted on the checked list; the others are reversed without a note.
			if (area < 0) {
				// 面積が負なら反転
				Geom2d.reverse(
					nPolyline,
					polylineLat,
					polylineLon) ;
			}
			else {
				// 既設チェックの通番
				consecutiveChecked ++ ;
		
				// 座標値
				Point3d point3d = shpPolyline.getFirstPoint() ;
		
				checkInfoChecked.addInfo(
					consecutiveChecked,
					featureName +
					"のポリゴンの外周の左回りに対応しました " +
					Fmt.getCoord(point3d, false), shpPolyline, point3d) ;
			}
		}
		else {
			// 内周
			if (area > 0) {
				// 面積が正なら反転
				Geom2d.reverse(
					nPolyline,
					polylineLat,
					polylineLon) ;
			}
			else {
				// 既設チェックの通番
				consecutiveChecked ++ ;
		
				// 座標値
				Point3d point3d = shpPolyline.getFirstPoint() ;
		
				// Interior ring with non-positive area, already in the required orientation, so it
				// is only logged on the checked list.
				checkInfoChecked.addInfo(
					consecutiveChecked,
					featureName +
					"のポリゴンの内周の右回りに対応しました " +
					Fmt.getCoord(point3d, false), shpPolyline, point3d) ;
			}
		}
		// ポリゴン用ポリラインの生成
		return new Polyline2d(
			nPolyline,
			polylineLon,
			polylineLat) ;
	}


	// フィーチャーＩＤから番号を取得
	private int getObjectNumber(
		String	stringFeatureID) {
		// Examples: "fgoid:A-B-123" gives 123; "fgoid:123" has no hyphen and gives 0; "A-" ends
		// with a hyphen and gives 0; "A-12x" fails the integer check and gives 0. Each fallback is
		// logged.
		if (stringFeatureID == null || stringFeatureID.length() == 0) {
			Chk.wrt(
				"FGDFromShp2Action::getFeatureNumber " +
					"null stringFeatureID") ;
			
			return 0 ;
		}

		// フィーチャーＩＤの文字数
		int nStringLength = stringFeatureID.length() ;

		// フィーチャーＩＤの最後のハイフン
		int nIndexHyphen = stringFeatureID.lastIndexOf("-") ;
		if (nIndexHyphen < 0) {
			Chk.wrt(
				"FGDFromShp2Action::getFeatureNumber " +
					"no hyphen") ;
		
			return 0 ;
		}
		if (nIndexHyphen == nStringLength - 1) {
			Chk.wrt(
				"FGDFromShp2Action::getFeatureNumber " +
					"last hyphen") ;
		
			return 0 ;
		}
		// ハイフン以降の整数チェック
		String stringHyphen = stringFeatureID.substring(nIndexHyphen + 1) ;
		if (StringUtil.isIntegerNumber(stringHyphen) == false) {
			Chk.wrt(
				"FGDFromShp2Action::getFeatureNumber " +
					"not integer [" + stringHyphen + "]") ;
		
			return 0 ;
		}
		return StringUtil.parseInt(stringHyphen) ;
	}



	// 編集前のポリラインの四分木を作成
	private RectChecker createRectChecker(
		SHPData shpDataBefore) {
		// The pre-edit polylines are indexed by bounding rectangle, each with itself as source.
		// hasSamePoly uses those sources for shape and attribute comparison.
		SHPPolyline[] shpPolyline = shpDataBefore.getPolylineArray() ;
		if (shpPolyline == null) {
			return null ;
		}
		// ファイルの外接矩形を取得
		Rect2d rect2d = (Rect2d)shpDataBefore.getFileRect().clone() ;
		
		// ファイルの頂点数を取得
		int vertexSum = shpDataBefore.getVertexCount() ;

		// 四分木を作成
		RectChecker rectChecker = new RectChecker(
			rect2d,
			vertexSum,
			RECTANGLE_PER_TILE) ;

		// 四分木に登録
		int ii ;
		Rect2d rect2dSub = new Rect2d() ;
		for (ii = 0 ; ii < shpPolyline.length ; ii ++) {
			shpPolyline[ii].getRectangle(rect2dSub) ;
			
			// The file rectangle is cloned, so the index does not share the data's own rectangle.
			// Its size comes from the file's vertex count and RECTANGLE_PER_TILE.
			rectChecker.addRect(
				rect2dSub.minX,
				rect2dSub.minY,
				rect2dSub.maxX,
				rect2dSub.maxY,
				shpPolyline[ii]) ;
		}
		return rectChecker ;
	}


	// 編集前の点の四分木を作成
	private PointChecker createPointChecker(
		SHPData shpData) {
		// Same pattern as createRectChecker, for points. Each point is stored with its Z value and
		// with itself as source, for hasSamePoint to read back.
		SHPPoint[] shpPoint = shpData.getPointArray() ;
		if (shpPoint == null) {
			return null ;
		}
		// ファイルの外接矩形を取得
		Rect2d rect2d = (Rect2d)shpData.getFileRect().clone() ;
		
		// ファイルの頂点数を取得
		int vertexSum = shpData.getVertexCount() ;

		// 四分木を作成
		PointChecker pointChecker = new PointChecker(
			rect2d,
			vertexSum,
			POINT_PER_TILE) ;

		// 四分木に登録
		int ii ;
		for (ii = 0 ; ii < shpPoint.length ; ii ++) {
			pointChecker.addPoint(
				shpPoint[ii].getCoordX(),
				shpPoint[ii].getCoordY(),
				shpPoint[ii].getCoordZ(),
				shpPoint[ii],
				true) ;
		}
		return pointChecker ;
	}

	// 編集前の四分木に同じ点があるか
	private boolean hasSamePoint(
		SHPRecord			shpRecord,				// 編集後のレコード
		int					compareColumn,			// 同じレコードかの判定フィールド
		PointChecker		pointChecker,			// 編集前の四分木
		boolean[]			bSamePoint,				// 同じ座標があるか
		int[]				countSameField) {		// 主題属性が異なる数
		// 同じ座標があるか
		bSamePoint[0] = false ;

		// With no pre-edit index the record counts as unchanged, while bSamePoint stays false so
		// the caller counts it as having no matching shape.
		if (pointChecker == null) {
			// 判定無視
			return true ;
		}
		// 全シェープ
		SHPElem[] shpElemAlive = shpRecord.getShpElemsAlive() ;
		// A record with no live elements is treated as changed.
		if (shpElemAlive == null || shpElemAlive.length == 0) {
			ErrorLog.println(
				"FGDFromShp2Action::hasSamePoint " +
				"null shpElem") ;
			return false ;
		}

		int i ;
		// Every element must match; the first mismatch makes the whole record changed.
		for (i = 0 ; i < shpElemAlive.length ; i ++) {
			if (hasSamePoint(
					(SHPPoint)shpElemAlive[i],
					compareColumn,		// 同じレコードかの判定フィールド
					pointChecker,
					bSamePoint,
					countSameField) == false) {
				return false ;
			}
		}
		return true ;
	}

	// 編集前の四分木に点があるか
	private boolean hasSamePoint(
		SHPPoint shpPoint,
		int compareColumn,		// 同じレコードかの判定フィールド
		PointChecker	pointChecker,		// 編集前の四分木
		boolean[] bSamePoint,		// 同じ座標があるか
		int[] countSameField) {		// 主題属性が異なる数

		// 同じ座標値の点があるか
		Point3s point3s = pointChecker.searchPoint(
			shpPoint.getCoordX(),
			shpPoint.getCoordY(),
			null,
			true) ;
		// Lookup is by X and Y only; Z is not compared.
		if (point3s == null) {
			return false ;
		}
		// 同じ座標値があった
		bSamePoint[0] = true ;

		// 同じレコードか主題属性で判定
		if (compareColumn > 0) {
			// Attribute comparison runs only when compareColumn is > 0; otherwise finding a point
			// at the same position is enough.
			if (isSameAttribute(
					(SHPPoint)point3s.getSource(),
					shpPoint,
					countSameField) == false) {
				// 属性が異なる
				return false ;
			}
		}
		return true ;
	}

	// 編集前の四分木に同じポリゴンがあるか
	private boolean hasSamePoly(
		SHPRecord			shpRecord,				// 編集後のレコード
		int					compareColumn,			// 同じレコードかの判定フィールド
		RectChecker		rectChecker,			// 編集前の四分木
		boolean[]			bSamePoly,				// 同じ形状があるか
		int[]				countSameField) {		// 主題属性が異なる数

		// 同じ形状があるか
		bSamePoly[0] = false ;

		// Same rules as the point version: with no index the record counts as unchanged without a
		// shape match, and an empty record counts as changed.
		if (rectChecker == null) {
			// 判定無視
			return true ;
		}
		// 全シェープ
		SHPElem[] shpElemAlive = shpRecord.getShpElemsAlive() ;
		if (shpElemAlive == null || shpElemAlive.length == 0) {
			ErrorLog.println(
				"FGDFromShp2Action::hasSamePoly " +
				"null shpElem") ;
			return false ;
		}

		int i ;
		for (i = 0 ; i < shpElemAlive.length ; i ++) {
			if (hasSamePoly(
					(SHPPolyline)shpElemAlive[i],
					compareColumn,		// 同じレコードかの判定フィールド
					rectChecker,
					bSamePoly,
					countSameField) == false) {
				return false ;
			}
		}
		return true ;
	}

	// 編集前の四分木に同じポリゴンがあるか
	// ［arrayListWork, rect2dWork］
	private boolean hasSamePoly(
		SHPPolyline shpPolyline,
		int compareColumn,		// 同じレコードかの判定フィールド
		RectChecker	rectChecker,		// 編集前の四分木
		boolean[] bSamePoly,		// 同じ形状があるか
		int[] countSameField) {		// 主題属性が異なる数

		// Uses the shared rect2dWork and arrayListWork, whose contents are overwritten on each
		// call. process4 also passes rect2dWork to the mesh calls, between these comparisons.
		bSamePoly[0] = false ;

		// 外接矩形が重なる図形を取得
		shpPolyline.getRectangle(rect2dWork) ;
		
		int nRect = rectChecker.getRectByRectangle(
			rect2dWork.minX,
			rect2dWork.minY,
			rect2dWork.maxX,
			rect2dWork.maxY,
			arrayListWork) ;
		// nRect is the number of candidates that getRectByRectangle put in arrayListWork; zero
		// means no pre-edit polyline overlaps.
		if (nRect == 0) {
			return false ;
		}
		int ii ;
		for (ii = 0 ; ii < nRect ; ii ++) {
			Rect2s rect2s = (Rect2s)arrayListWork.get(ii) ;

			// A candidate must have exactly the same bounding rectangle and pass
			// SHPCheckDiffAction.isSamePoly. The flag is set on a geometric match even if the
			// attributes then differ, and the search goes on to the remaining candidates.
			if (rect2dWork.isSame(rect2s, true)) {
				// 同じ外接矩形がある
				if (SHPCheckDiffAction.isSamePoly(
					shpPolyline,
					rect2s.getSource())) {
					// 同じ座標値があった
					bSamePoly[0] = true ;
					
					// 同じレコードか主題属性で判定
					if (compareColumn <= 0) {
						return true ;
					}
					// The first candidate that matches both geometry and attributes settles it.
					// Each candidate whose attributes differ still adds to the per-field counts.
					if (isSameAttribute(
						(SHPPolyline)rect2s.getSource(),
						shpPolyline,
						countSameField)) {
						return true ;
					}
				}
			}
		}
		return false ;
	}


	// 主題属性が同じレコードとみなせるか
	private boolean isSameAttribute(
		SHPElem existingElem,
		SHPElem updateElem,
		int[] countSameField) {
		// Fields missing from either side are skipped, and null values compare as "". The loop
		// does not stop at the first difference, so every differing field is counted. For example,
		// a change only in 種別 increments countSameField[5] and returns false.
		boolean bSame = true ;
		int i ;
		for (i = 0 ; i < SAME_FIELD_NAME.length ; i ++) {
			// 既存のＤＢＦに登録されているか
			if (existingElem.hasFieldName(SAME_FIELD_NAME[i]) == false) {
				continue ;
			}
			
			// 編集後の主題属性が登録されているか
			if (updateElem.hasFieldName(SAME_FIELD_NAME[i]) == false) {
				continue ;
			}
	
			// 編集前の属性値
			String beforeValue = existingElem.getAttributeString(
				SAME_FIELD_NAME[i]) ;
			// 編集後の属性値
			String afterValue = updateElem.getAttributeString(
				SAME_FIELD_NAME[i]) ;
	
			// nullを空白に変更
			if (beforeValue == null) {
				beforeValue = "" ;
			}
			if (afterValue == null) {
				afterValue = "" ;
			}
			// 文字列比較
			if (beforeValue.compareTo(afterValue) != 0) {
				// 異なる
				countSameField[i] ++ ;
				bSame = false ;
			}
		}
		return bSame ;
	}



	// 最後の数字列の取得
	private String getLastDigitString(
		String string) {
		// Returns the last run of consecutive digits. "fgoid:A-B-0123" gives "0123", while "12ab"
		// gives null because each later non-digit clears the buffer.
		if (string == null) {
			return null ;
		}
		int nLength = string.length() ;
		if (nLength == 0) {
			return null ;
		}
		
		StringBuffer sb = new StringBuffer(nLength) ;

		int i ;
		for (i = 0 ; i < nLength ; i ++) {
			char c = string.charAt(i) ;
			
			if (Character.isDigit(c)) {
				sb.append(c) ;
			}
			else{
				// Any non-digit discards the digits collected so far, so only the final run
				// survives.
				sb = new StringBuffer(nLength) ;
			}
		}
		// An empty result, including a string with no digits or one ending in a non-digit, becomes
		// null, which makes process4 skip its digit comparison.
		if (sb.length() == 0) {
			return null ;
		}

		return sb.toString() ;
	}

}
