/*
 * Splits LAS point files into several output LAS files wherever two consecutive points differ in
 * GPS Time by at least a gap (in seconds) set in the dialog. processDialog or
 * processDialogForBatch must prepare the dialog first, because process02 reads every setting from
 * it. Control then runs process00, process01, process02 (check folders, loop over inputs),
 * process03, process04 (header checks) and process05. The reader calls processLasPoint for each
 * point, which buffers points and calls processSaveLas at each gap. The working state lives in
 * fields that these steps share, and each level resets them in finally blocks.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASGpsTime;
import ixdefen.file.las.LASGpsTimeUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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

import org.jogamp.vecmath.Point3d;

/*
  LAS分割機能（点のGPS Timeで分割）
  
  LAS分割機能（点のGPS Timeで分割）を実行するクラス
*/
public class LASDivideByGpsTime0Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;
    
    //..... メニュー名
    private static final String MENU_NAME = "LASを点のGPS Timeで分割";
    
    //..... 数字の桁数
    private static final int NUMBER_OF_DIGITS_3 = 3;
    
    //..... 直前の点との GPS Time の差がこの時間（秒）以上なら分割する
    private double gpsTimeGap = 1.0;
    
    //..... 入力LASファイル
    private File fileOpenLas = null;
    
    //..... 入力LASファイルのヘッダ
    private LASHeader lasHeader = null;
    
    //..... LAS点群バッファ（分割単位）
    private ArrayList arrayListLasPoint = null;
    
    //..... LAS出力フォルダ
    private File folderSaveLas;
    
    //..... LASファイル名に付加する通し番号
    private int serialNumber = 0;
    
    //..... 保存したLASファイル内の点群の累積カウンタ（全体）
    private int counterSaveLasPoint = 0;
    
    //..... 直前の点の GPS Time
    private double gpsTimeLast = 0.0;
    
    //..... 現在の分割単位の GPS Time 情報
    private LASGpsTime lasGpsTime = null;
    
    //..... 分割単位ごとのLASGpsTimeのリスト
    private ArrayList arrayListLasGpsTime = null;
    
    //..... 分割ブロック確認情報
    private CheckInfo confirmInfo = null;
    
    //..... GPS Time 分割ダイアログ
    private LASDivideByGpsTime0Dialog lasDivideByGpsTime0Dialog;
        
    //--------------------------------------------------

    /*
      コンストラクタ
      
      親クラスに、メニュー名、メニューの有効フラグ、メディエータをセットする。
    */
    public LASDivideByGpsTime0Action(boolean menuEnabled, AppMediator appMediator) {
	super(MENU_NAME,menuEnabled,appMediator);
    }

    //--------------------------------------------------

    //..... ライセンスを得る
    private void processCheckLicense() {

	//..... ライセンスの設定されている
	if (AppOpt.isLicenseOK()) {
	    // Nothing in this class sets hasLicense back to false, so once a license is found it stays
	    // in effect for later runs on this instance.
	    hasLicense = true;
	}
    }

    /*
      ダイアログを開く

      @return true ダイアログでOKが押された、false ダイアログでCancelが押された
    */
    @Override
    public boolean processDialog() {

	//..... ライセンスを得る
	processCheckLicense();
	
	//..... ライセンスが設定されていない
	if (! hasLicense) {
	    // Without a license the user may still go on with partial saving; declining the
	    // confirmation cancels the action before the dialog is shown.
	    if (! appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません" ) ) {
		return false;
	    }
	}

	//..... クラス名を得る
	String className = Util.getClassName();
    
	LandFrame landFrame = appMediator.getLandFrame();
	
	//..... ダイアログがまだ無い
	if (lasDivideByGpsTime0Dialog == null) {
	    // The dialog is built once and kept; this interactive path passes no preselected file, and
	    // later calls only re-run initialize on the existing instance.
	    lasDivideByGpsTime0Dialog = new LASDivideByGpsTime0Dialog( MENU_NAME, className, null, appMediator );
	    lasDivideByGpsTime0Dialog.initialize();
	    lasDivideByGpsTime0Dialog.pack();
	    lasDivideByGpsTime0Dialog.setLocationToCenter(landFrame);
	}
	//..... ダイアログは作成済み
	else {
	    lasDivideByGpsTime0Dialog.initialize();
	}

	lasDivideByGpsTime0Dialog.setVisible( true );
	
	//..... OKかキャンセルか
	if (! lasDivideByGpsTime0Dialog.isOK()) {
	    return false;
	}

	return true;
    }

    /*
      バッチ実行用のダイアログ準備（ダイアログは表示しない）
      
      @param openFile 選択されたファイルまたはフォルダ
      @param reportable バッチ実行のメッセージ通知オブジェクト
    */
    public void processDialogForBatch(File openFile, Reportable reportable) {

	//..... ライセンスを得る
	processCheckLicense();
	
	//..... クラス名を得る
	String className = Util.getClassName();
    
	LandFrame landFrame = appMediator.getLandFrame();
	
	//..... ダイアログがまだ無い
	if (lasDivideByGpsTime0Dialog == null) {
	    // The batch path never shows the dialog; the selected file or folder is given to the
	    // constructor, or passed to updateIni before initialize when the dialog already exists.
	    lasDivideByGpsTime0Dialog = new LASDivideByGpsTime0Dialog( MENU_NAME, className, openFile,appMediator );
	    lasDivideByGpsTime0Dialog.initialize();
	    lasDivideByGpsTime0Dialog.pack();
	    lasDivideByGpsTime0Dialog.setLocationToCenter(landFrame);
	}
	//..... ダイアログは作成済み
	else {

	    //..... 選択されたファイルまたはフォルダで設定を更新
            lasDivideByGpsTime0Dialog.updateIni(true, openFile);

	    lasDivideByGpsTime0Dialog.initialize();
	}
    }
    
    //--------------------------------------------------
    
    /*
      自動実行用
      
      @param confirmInfo 確認事項記録用オブジェクト
      @param unExpectInfo 確認事項記録用オブジェクト
      @param instruct 範囲（未使用）
      @return 常に true
    */
    @Override
    public boolean process00(CheckInfo confirmInfo, CheckInfo unExpectInfo, Rect3d instruct) {
	// The result of process01 is not used, so true is returned even when process02 stops early
	// after a warning.
	process01(confirmInfo,unExpectInfo,instruct);
	return true;
    }

    /*
      LAS分割の実行と作業状態の後始末
      
      @param confirmInfo 入力ファイルの確認事項記録用オブジェクト
      @param unExpectInfo 保存したファイルの確認事項記録用オブジェクト
      @param instruct 範囲（未使用）
    */
    public void process01(CheckInfo confirmInfo, CheckInfo unExpectInfo, Rect3d instruct) {

	//..... ライセンスが設定されていない
	if (! hasLicense) {
	    landReport.report( Reportable.WARNING, menuName + " - ライセンスが設定されていません" );
	}

	// The second info object is kept in the field so that processSaveLas can record each saved
	// file there, while the first receives one entry per checked input file in process04.
	this.confirmInfo = unExpectInfo;

	try {
	    process02( confirmInfo, unExpectInfo, instruct );
	}
	finally {
	    
	    // Reset in finally so an exception or early return cannot leave a buffer, header or
	    // segment list that the next run would pick up; gpsTimeGap is not reset because process02
	    // reads it again.
	    fileOpenLas = null;
	    lasHeader = null;
	    arrayListLasPoint = null;
	    folderSaveLas = null;
	    serialNumber = 0;
	    counterSaveLasPoint = 0;
	    gpsTimeLast = 0.0;
	    lasGpsTime = null;
	    arrayListLasGpsTime = null;
	    this.confirmInfo = null;
	}
	
    }
    
    //--------------------------------------------------

    /*
      LAS分割
      
      ダイアログの設定に従い、入力ファイルまたは入力フォルダ内の .las ファイルを GPS Time の隙間で分割する
      
      @param confirmInfo 確認事項記録用オブジェクト
      @param unExpectInfo 確認事項記録用オブジェクト
      @param instruct 範囲（未使用）
    */
    public void process02(CheckInfo confirmInfo, CheckInfo unExpectInfo, Rect3d instruct) {

	//..... GPS Time の隙間の時間（秒）
	gpsTimeGap = lasDivideByGpsTime0Dialog.getGpsTimeGap();
	// The gap is read on every run, so changing it in the dialog takes effect on the next
	// execution without recreating the action.
	landReport.report( Reportable.REPORT, "GPS Time の隙間の時間（秒） = " + gpsTimeGap );
	
	//..... Variable Length Records (VLRs) をコピーするか否か
	boolean isVariableLengthRecords = lasDivideByGpsTime0Dialog.isVariableLengthRecords();
	landReport.report( Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords );

	//..... LAS保存フォルダ
	String saveLas = lasDivideByGpsTime0Dialog.getSaveLas();

	//..... 保存フォルダの名称が未設定
	if ((saveLas == null) || (saveLas.length() == 0)) {
	    landReport.report( Reportable.WARNING, "出力フォルダが指定されていません" );
	    return;
	}
	
	// This local shadows the field of the same name; the field is only set in process05, during
	// the reading of one file.
	File folderSaveLas = new File(saveLas);
	
	//..... 保存フォルダが存在しない
	if (! folderSaveLas.exists()) {
	    landReport.report( Reportable.WARNING, "フォルダ[" + saveLas + "]がありません" );
	    return;
	}

	//..... 保存フォルダがフォルダでない
	if (! folderSaveLas.isDirectory()) {
	    landReport.report( Reportable.WARNING, "フォルダ[" + saveLas + "]はフォルダではありません" );
	    return;
	}

	landReport.report( Reportable.REPORT, "LAS出力フォルダ " +  folderSaveLas.getAbsolutePath() );

	//..... 入力がフォルダの場合
	if (! lasDivideByGpsTime0Dialog.isFileOrFolderFile()) {
	    
	    //..... LAS入力フォルダ
	    String openLas = lasDivideByGpsTime0Dialog.getOpenLas();
	    
	    //..... 入力フォルダの名称が未設定
	    if ((openLas == null) || (openLas.length() == 0)) {
		landReport.report( Reportable.WARNING, "入力フォルダが指定されていません" );
		return;
	    }
	    
	    File openFolder = new File(openLas);
	    
	    //..... 入力フォルダが存在しない
	    if (! openFolder.exists()) {
		landReport.report( Reportable.WARNING, "フォルダ[" + openFolder + "]がありません" );
		return;
	    }
	    
	    //..... 入力フォルダがフォルダでない
	    if (! openFolder.isDirectory()) {
		landReport.report( Reportable.WARNING, "フォルダ[" + openFolder + "]はフォルダではありません" );
		return;
	    }
	    
	    // Folder mode: each .las file found is split on its own, and its outputs go into the same
	    // output folder.
	    File[] fileOpenLas = LASFileUtil.listupLasFiles(openFolder,landReport);
	    
	    //..... 入力フォルダに .las ファイルが無い
	    if ((fileOpenLas == null) || (fileOpenLas.length == 0)) {
		landReport.report( Reportable.WARNING, "フォルダ[" + openFolder + "]に.lasファイルがありません" );
		return;
	    }
	    
	    landReport.report( Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath() );
	    
	    //..... GPS Time情報を保存するCSVフォルダ
	    File folderCsv = null;
	    
	    String csv = lasDivideByGpsTime0Dialog.getSaveCsv1();
	    
	    // In folder mode the CSV setting names a folder, and each input gets its own CSV named
	    // after it; for example area1.las gives area1.csv. If the folder is missing, only the CSV
	    // output is dropped and splitting still goes ahead.
	    if ((csv != null) && (csv.length() > 0)) {

		//..... 保存するCSVフォルダ
		folderCsv = new File(csv);

		//..... 出力用のフォルダがない
		if (! folderCsv.exists()) {
		    landReport.report( Reportable.WARNING, folderCsv.getAbsolutePath() + " 出力用のフォルダがありません" );
		    folderCsv = null;
		}
	    }

	    //..... 入力ファイル数分
	    for (int index = 0; index < fileOpenLas.length; ++index) {

		// process03 overwrites measureString0 with the label built below, so the progress text
		// that stays in effect is the one with the trailing space.
		String processText = (index + 1) + " / " + fileOpenLas.length + " " + fileOpenLas[index].getName();

		//..... 計測文字列と計測率を制御する変数の初期化
		measureString0 = processText;
		// Progress counters are cleared per file so the measure display starts from zero for each
		// input.
		measureString1 = null;
		measureCountAll = 0;
		measureCountCurrent = 0;

		//..... ファイルの番号とファイル数 + 入力したファイル名称
		processText = (index + 1) + " / " + fileOpenLas.length + " " + fileOpenLas[index].getName() + " ";

		//..... 入力したファイル名称から拡張子を除去
		String bodyName = StringUtil.getBodyName(fileOpenLas[index].getName());
		
		File fileGpsTimeCsv = null;
		
		if (folderCsv != null) {
		    fileGpsTimeCsv = new File(folderCsv,bodyName + ".csv");
		}
		
		process03(processText, fileOpenLas[index], folderSaveLas, fileGpsTimeCsv, confirmInfo, unExpectInfo);

		// Asks for garbage collection after each file because the point buffer of the finished
		// file has just been released.
		System.gc();
		
		// Cancellation is checked only between files; output already written for earlier files
		// stays in place.
		if (measureCanceled) {
		    return;
		}
	    }
	    
	    return;
	}

	//..... LAS入力ファイル
	String openLas = lasDivideByGpsTime0Dialog.getOpenLas();
	
	//..... 入力ファイルの名称が未設定
	if ((openLas == null) || (openLas.length() == 0)) {
	    landReport.report( Reportable.WARNING, "入力ファイルが指定されていません" );
	    return;
	}
	
	// Single-file mode checks only that the path exists, not that it is a regular file.
	File fileOpenLas = new File(openLas);
	
	//..... 入力ファイルが存在しない
	if (! fileOpenLas.exists()) {
	    landReport.report( Reportable.WARNING, fileOpenLas.getAbsolutePath() + "がありません" );
	    return;
	}

	//..... GPS Time情報を保存するCSVファイル
	File fileGpsTimeCsv = null;
	    
	String csv = lasDivideByGpsTime0Dialog.getSaveCsv1();
	    
	// In single-file mode the CSV setting is a file path; ".csv" is added when the name has
	// another or no extension, so "gps_out" becomes "gps_out.csv".
	if ((csv != null) && (csv.length() > 0)) {

	    if (! StringUtil.isSameExtension(csv,"csv")) {
		csv = csv + ".csv";
	    }
	    
	    //..... 保存するCSVファイル
	    fileGpsTimeCsv = new File(csv);

	}

	process03(fileOpenLas.getName() + " ", fileOpenLas, folderSaveLas, fileGpsTimeCsv, confirmInfo, unExpectInfo);
    }
    
    /*
      一つのファイルに対するLAS分割処理
      
      @param label 計測表示用の文字列
      @param openLas 入力LASファイル
      @param folderSaveLas 出力LASフォルダ
      @param fileGpsTimeCsv GPS Time情報を保存するCSVファイル（オプション）
      @param confirmInfo 確認事項記録用オブジェクト
      @param unExpectInfo 確認事項記録用オブジェクト
      @see process02()
    */
    private void process03(String label, File openLas, File folderSaveLas, File fileGpsTimeCsv, CheckInfo confirmInfo, CheckInfo unExpectInfo) {
	this.measureString0 = label;
	process04(openLas, folderSaveLas, fileGpsTimeCsv, confirmInfo, unExpectInfo);
    }
    
    /*
      一つのファイルに対するLAS分割処理（ヘッダの確認）
      
      @param openLas 入力LASファイル
      @param folderSaveLas 出力LASフォルダ
      @param fileGpsTimeCsv GPS Time情報を保存するCSVファイル（オプション）
      @param confirmInfo 確認事項記録用オブジェクト
      @param unExpectInfo 確認事項記録用オブジェクト
      @see process03()
    */
    private void process04(File openLas, File folderSaveLas, File fileGpsTimeCsv, CheckInfo confirmInfo, CheckInfo unExpectInfo) {

	try {
	
	    // First read of the input: only the header is loaded here, to check the file before any
	    // points are read.
	    LASReader LASReader = new LASReader();

	    //..... 指定ファイルのLASヘッダ情報読み込みに失敗した
	    if (! LASReader.readLasHeader(openLas, landReport, false)) {
		ErrorLog.println("LASDivideByGpsTime0Action::process03 cannot read header " + openLas.getAbsolutePath());
		return;
	    }
	    
	    //..... LASヘッダ
	    LASHeader lasHeader = LASReader.getLasHeader();
	    
	    //..... ヘッダにある点群の境界
	    Rect3d lasRect3d = lasHeader.getRect3dHeader();
	    
	    Chk.wrt( "LASDivideByGpsTime0Action::process04 one x = " + lasRect3d.minX + " " + lasRect3d.maxX );
	    Chk.wrt( "LASDivideByGpsTime0Action::process04 one y = " + lasRect3d.minY + " " + lasRect3d.maxY );
	    Chk.wrt( "LASDivideByGpsTime0Action::process04 one z = " + lasRect3d.minZ + " " + lasRect3d.maxZ );
	    
	    // Files without GPS Time are reported and skipped rather than failing the run, so batch
	    // processing of a folder continues.
	    if (! lasHeader.hasGpsTime()) {
		landReport.report( Reportable.ATTENTION, openLas.getAbsolutePath() + " GPS Time が定義されていないタイプのファイルです" );
		return;
	    }
	    
	    //..... GPS Time Type が GPS Week Time でない（未サポート）
	    if (! lasHeader.isGpsTimeWeek()) {
		// Only GPS Week Time files are handled; files using standard GPS Time are skipped with an
		// attention message.
		landReport.report( Reportable.ATTENTION, "GPS Time Type が standard GPS Time (satellite GPS Time) で未サポートです" );
		return;
	    }
	    
	    long numberOfPointRecords = lasHeader.getNumberOfPointRecords();

	    Polyline3d polyline3dHeader = lasRect3d.createPolyline3dBox1();
	    
	    Point3d pointGeneral3d = lasRect3d.createPoint3d();
	    
	    // Shared counter from the parent, used as the running number of entries in the input-file
	    // info object.
	    consecutiveChecked++;
	    
	    // Records the header bounding box as a polyline plus a point, together with the point
	    // count from the header.
	    confirmInfo.addInfo( consecutiveChecked, openLas.getName() + " ポイント数=" + Fmt.insertComma(numberOfPointRecords), polyline3dHeader, pointGeneral3d, polyline3dHeader );
	    
	    //..... LAS分割処理に必要な設定値
	    this.lasHeader = lasHeader;

	    //..... LAS分割処理
	    process05(openLas, folderSaveLas, fileGpsTimeCsv, confirmInfo);
	}
	finally {
	    lasHeader = null;
	}
    }
    
    /*
      LAS分割処理
      
      @param openLas 入力LASファイル
      @param folderSaveLas 保存用LASフォルダ
      @param fileGpsTimeCsv GPS Time情報を保存するCSVファイル（オプション）
      @param confirmInfo 確認事項記録用オブジェクト
    */
    private void process05(File openLas, File folderSaveLas, File fileGpsTimeCsv, CheckInfo confirmInfo) {

	// The header field set by process04 is required here and again in processSaveLas for each
	// output file.
	long numberOfPointRecords = lasHeader.getNumberOfPointRecords();
	
	this.fileOpenLas = openLas;
	// The buffer is sized from the header count so it can hold a whole file without growing; after
	// each save it is cleared rather than recreated, which keeps that capacity.
	this.arrayListLasPoint = new ArrayList((int)numberOfPointRecords);
	// A null list is the signal that processLasPoint uses to recognise the first point of this
	// file.
	this.arrayListLasGpsTime = null;

	this.folderSaveLas = folderSaveLas;
	// Serial numbers restart for each input file; outputs from different inputs are told apart by
	// the input file name.
	this.serialNumber = 0;
	this.counterSaveLasPoint = 0;

	try {
	 
	    LASReader lasReader = new LASReader();

	    //..... LASファイル読み込み保存で呼び出し用クラス登録
	    lasReader.setLasPointProcessable(this);

	    LandFrame landFrame = appMediator.getLandFrame();

	    //..... LASファイルからヘッダー情報を除く点群読み込み、読み込んだ点群はprocessLasPoint()へ
	    if (! lasReader.readLasFile( openLas, null, landReport, false, landFrame)) {
		ErrorLog.println("LASDivideByGpsTime0Action::process30 fail readLasFile");
		return;
	    }

	    //..... LAS点バッファに残りLAS点がある
	    if (! arrayListLasPoint.isEmpty()) {
		// Saving happens only when a gap is seen, so the last segment is still in the buffer after
		// reading and must be written here.
		processSaveLas();
		arrayListLasPoint.clear();
	    }
	    
	    //..... このファイルで点を読み込んだ
	    if (arrayListLasGpsTime != null) {

		// lasGpsTime points to the last segment created, so these lines log that segment's first
		// and last times.
		Chk.wrt( "LASDivideByGpsTime0Action::process30 " + lasGpsTime.getGpsTimeInit() );

		Chk.wrt( "LASDivideByGpsTime0Action::process30 " + lasGpsTime.getGpsTimeTerm() );
	    }

	    landReport.report( Reportable.REPORT, "保存したLASファイルの全ポイント数 = " + Fmt.insertComma(counterSaveLasPoint) );

	    // The list stays null when no point was read, and then the per-segment report and the CSV
	    // are both skipped.
	    if (arrayListLasGpsTime != null) {
		
		//..... lasGpsTime配列を作成
		LASGpsTime[] arrayLasGpsTime = LASGpsTimeUtil.systemArraycopy(arrayListLasGpsTime);
		
		//..... 分割単位ごとの報告
		for (int index1 = 0; index1 < arrayLasGpsTime.length; ++index1) {
		    
		    int countPoint1 = arrayLasGpsTime[index1].getCountPoint();
		    
		    // One line per segment in creation order, giving its point count;
		    // LASGpsTimeUtil.report adds the segment's time details.
		    landReport.report( Reportable.REPORT, (index1 + 1) + " / " + arrayLasGpsTime.length + " ポイント数=" + Fmt.insertComma(countPoint1) );

		    LASGpsTimeUtil.report(arrayLasGpsTime[index1], " ", landReport);
		}
	
		//..... GPS Time情報をCSVファイルへ保存
		if (fileGpsTimeCsv != null) {
		    
		    //..... GPS TIME情報のCSVファイルへの保存処理
		    LASGpsTimeUtil.saveCsvFile(arrayLasGpsTime, fileGpsTimeCsv, landReport);
		}
	    }
	    
	    appMediator.showReportLastRow();
	}
	finally {
	    // gpsTimeLast and lasGpsTime are left as they are here; the next file sets them again from
	    // its first point, since the segment list is null again.
	    this.fileOpenLas = null;
	    this.arrayListLasPoint = null;
	    this.arrayListLasGpsTime = null;
	    this.folderSaveLas = null;
	    this.serialNumber = 0;
	    this.counterSaveLasPoint = 0;
	}
    }

    //--------------------------------------------------
    
    /*
      LASファイル読み込み中に点ごとに呼び出される処理　LASPointProcessable実装
      
      @param point LASヘッダを除く点
    */
    @Override
    public void processLasPoint(LASPoint point) {

	//..... GPS Time
	double gpsTime = point.getGPSTimes();

	//..... 初回のLASPoint
	if (arrayListLasGpsTime == null) {
	    // The first point of a file always opens segment 0 and never causes a save.
	    arrayListLasGpsTime = new ArrayList();

	    lasGpsTime = new LASGpsTime(0, gpsTime);
	    arrayListLasGpsTime.add(lasGpsTime);
	}
	//..... ２点目以降のLASPoint
	else {

	    //..... GPS Timeの差分
	    double diff = gpsTime - gpsTimeLast;

	    //..... GPS Timeが一定以上に離れている
	    if (Math.abs(diff) >= gpsTimeGap) {

		Chk.wrt( "LASDivideByGpsTime0Action::processLasPoint diff = " + diff );
		
		//..... バッファのLASポイントをLASファイルに保存
		if (! arrayListLasPoint.isEmpty()) {
		    // The buffer is written before the current point is added, so the point that crosses
		    // the gap opens the next output file.
		    processSaveLas();
		    // Clearing after the save is possible because processSaveLas works on an array copy of
		    // the buffer.
		    arrayListLasPoint.clear();

		    //..... ガベージコレクタの処理を依頼
		    System.gc();
		    // Refreshes the memory display after each flush, since a large segment has just been
		    // released.
		    appMediator.updateMemoryStatus();
		}

		//..... 新しいLASGpsTimeインスタンスを作成
		int index = arrayListLasGpsTime.size();
		// The new segment's index equals the current list size, so segment indexes run 0, 1, 2 in
		// the order the segments are created.
		lasGpsTime = new LASGpsTime(index, gpsTime);
		arrayListLasGpsTime.add(lasGpsTime);
	    }

	    //..... GPS Timeが一定以内
	    else {
		//..... 分割単位の最後の GPS Time を更新
		lasGpsTime.setGpsTimeLast(gpsTime);
	    }
	}

	// The count and bounds are updated after any segment switch, so each point is counted in the
	// segment it opens or continues.
	lasGpsTime.incrementCountPoint();

	//..... 境界更新
	lasGpsTime.expandRect3dLas(point);

	// Updated for every point, so the next difference is always measured from the point just read.
	this.gpsTimeLast = gpsTime;

	//..... バッファにポイントを追加
	arrayListLasPoint.add(point);
    }

    //--------------------------------------------------

    /*
      バッファのLASポイントをLASファイルへ保存する処理
    */
    private void processSaveLas() {

	//..... LAS点バッファにポイントが無い
	if (arrayListLasPoint.isEmpty()) {
	    // Empty buffers create no file and use no serial number.
	    return;
	}

	//..... バッファの点数（1LASファイル保存単位の点数）
	int countSaveLasPoint = arrayListLasPoint.size();

	//..... LASファイル出力先のフォルダが未設定
	if (folderSaveLas == null) {
	    // The output folder field is set only inside process05, so calls made outside a file's
	    // reading write nothing.
	    return;
	}
	
	//..... 保存するLASポイントを配列にコピー
	LASPoint[] arrayLasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);

	//..... 入力LASファイルの名称からファイルの拡張子を除去
	String body = StringUtil.getBodyName(fileOpenLas.getName());

	//..... 通し番号をインクリメント
	++serialNumber;
	
	//..... 通し番号を加えたファイル名から保存するLASファイルを指定
	String name = body + "_" + Fmt.fmtZero(serialNumber, NUMBER_OF_DIGITS_3);
		
	// Output name is the input name without its extension, then "_", then the serial number
	// formatted by Fmt.fmtZero with three digits, then ".las"; the third segment of scan.las uses
	// serial number 3.
	File saveLas = new File(folderSaveLas, name + ".las");
	    
	//..... LAS保存で Generating Software を反映させるか否か
	boolean useGenerationSoftware = lasDivideByGpsTime0Dialog.isGenerationSoftwareOpen();
	    
	//..... LAS保存で Generating Software の入力項目
	byte[] generationSoftware = null;
	    
	if (useGenerationSoftware) {
	    // The Generating Software value is taken from the input header only when the dialog option
	    // is on; otherwise null is passed to the writer.
	    generationSoftware = lasHeader.getGenerationSoftware0();
	}
	    
	//..... Variable Length Records (VLRs) をコピーするか否か
	long vlrCount = 0;
	byte[] vlrBytes = null;
	    
	boolean isVariableLengthRecords = lasDivideByGpsTime0Dialog.isVariableLengthRecords();
	    
	// VLRs are copied only when that option is on; otherwise a count of 0 and null bytes are
	// passed.
	if (isVariableLengthRecords) {
	    vlrCount = lasHeader.getNumberOfVariableLengthRecords();
	    vlrBytes = lasHeader.getValiableLengthRecord();
	}

	//..... LAS Point Data Format ID
	int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
		    
	// Progress text shows the file currently being saved.
	measureString1 = "保存 " + saveLas.getAbsolutePath();

	LASWriter LASWriter = new LASWriter();

	//..... LAS出力で必要な情報を追加してファイルへ書き込み処理
	int countSaveLas = LASWriter.saveLasFile1(
	    lasHeader, arrayLasPoint, generationSoftware, vlrCount, pointDataFormatID1, vlrBytes, saveLas, hasLicense, this );
	
	// The total count and the save report grow only when the writer returns a positive value,
	// while the info entry below is added in every case.
	if (countSaveLas > 0) {
	    landReport.reportSave( saveLas, "点数=" + Fmt.insertComma(arrayLasPoint.length) );
	    counterSaveLasPoint += arrayLasPoint.length;
	}

	appMediator.showReportLastRow();

	Rect3d saveRect3d = new Rect3d();
	// The bounding box is computed from the points actually saved, not from the header or from the
	// segment's own bounds.
	saveRect3d.expand(arrayLasPoint);

	Polyline3d polyline3d2 = saveRect3d.createPolyline3dBox1();
	    
	Point3d pointConfirm3d2 = saveRect3d.createPoint3d();
	    
	consecutiveConfirm++;
	    
	// The entry goes into the object stored by process01 (its second argument), numbered by the
	// shared consecutiveConfirm counter across all saved files.
	this.confirmInfo.addInfo( consecutiveConfirm, saveLas.getName() + " ポイント数=" + Fmt.insertComma(arrayLasPoint.length), polyline3d2, pointConfirm3d2, polyline3d2 );
    }
}
