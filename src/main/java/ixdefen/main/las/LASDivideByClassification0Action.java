/*
 * Splits LAS point clouds into one output .las file for each point classification value.
 * processDialog (interactive) or processDialogForBatch (batch) builds or refreshes the shared
 * dialog. process00 then runs process01, which calls process02 to check the dialog's input and
 * output paths and hand each input file to process03. process03 chooses between process10, which
 * loads the whole file once and filters the in-memory array per class, and process20, which reads
 * the file once to count classes and then once more for every class. In process20 the reader calls
 * back processLasPoint for each point, and the three *_private fields tell that callback whether
 * to count, collect or do nothing; finally blocks in process01 and process20 reset them.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LAS点群を点のClassificationで分割して保存する。
 */
public class LASDivideByClassification0Action extends WelraTroAction
	implements LASPointProcessable{

	//------------------------------------------------------------------------
	//staticな属性
	
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass as the menu name, and used as the title of the license confirmation
	 * and of the dialog.
	 */
	private static final String MENU_NAME =
	"LASを点のClassificationで分割";

	//------------------------------------------------------------------------
	//インスタンス属性

	//点読み込み時にClassificationを数えるカウンター。
	private CounterInt counterInt_private = null;
	//点読み込み時に集める点のClassification。
	private int classification_private = Integer.MIN_VALUE;
	//点読み込み時に集めた点。
	private ArrayList arrayListLasPoint_private = null;

	/**
	 * ダイアログ。
	 */
	private LASDivideByClassification0Dialog lasDivideByClassification0Dialog;

	//------------------------------------------------------------------------
	//コンストラクタ

	public LASDivideByClassification0Action(
		boolean measureEnabled, AppMediator appMediator){
		//constructor

		super(MENU_NAME, measureEnabled, appMediator);		
	}

	//------------------------------------------------------------------------
	//protected/privateメソッド

	/**
	 * ライセンスがあるかを確認する。
	 * hasLicenseを設定する。
	 */
	private void processCheckLicense(){
		//ライセンスがあるかを確認する。

		//オプション設定済みなら処理を実行できる。
		if(OptOpt.optionAerotech()) hasLicense = true;

		//ライセンスがある。
		if(AppOpt.isLicenseOK()) hasLicense = true;
	}

	/**
	 * LAS点群の分割処理画面を表示する。
	 *
	 * @return キャンセルの時はfalse、その他はtrue。
	 */	
	@Override
	public boolean processDialog(){
		//LAS点群の分割処理画面を表示する。

		//ライセンスがあるかを確認する。
		processCheckLicense();

		//ライセンスがない場合。
		if(!hasLicense){
			// Without a license the user may still go on with a limited run; declining the
			// confirmation cancels the whole action before any dialog is built.
			if(!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータが保存されません"
			)) return false;
		}

		//LAS点群の分割処理画面のクラス
		String className = Util.getClassName();
		//メインフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built once and kept in the field, with a null open file here, unlike the
		// batch path. Later calls reuse it and only re-run initialize, so pack and centering
		// happen only on first creation.
		if(lasDivideByClassification0Dialog == null){
			lasDivideByClassification0Dialog =
				new LASDivideByClassification0Dialog(MENU_NAME,
					className, null, appMediator);

			//LAS点群の分割処理画面対話を初期化する。
			lasDivideByClassification0Dialog.initialize();

			lasDivideByClassification0Dialog.pack();
			
			//メインフレーム中央にウインドウを配置する。
			lasDivideByClassification0Dialog.setLocationToCenter(landFrame);
		}else{
			//LAS点群の分割処理画面対話を初期化する。
			lasDivideByClassification0Dialog.initialize();
		}

		//ダイアログを表示する。
		lasDivideByClassification0Dialog.setVisible(true);

		//キャンセルの時。
		if(!lasDivideByClassification0Dialog.isOK()) return false;

		return true;
	}

	/**
	 * <PRE>
	 * LAS点群の分割処理画面を準備する。
	 * 本処理をバッチ用とする時は必ず呼び出しが必要。
	 * </PRE>
	 *
	 * @param openFile 元の.lasファイル。
	 * @param reportable バッチ処理ログ。
	 */
	public void processDialogForBatch(File openFile, Reportable reportable){
		//LAS点群の分割処理画面を準備する。

		//ライセンスがあるかを確認する。
		processCheckLicense();

		//LAS点群の分割処理画面のクラス
		String className = Util.getClassName();
		//メインフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		
		// Batch runs never show the dialog, but this call must still come before process00.
		// process02 and its helpers read every option from the dialog field without a null check.
		if(lasDivideByClassification0Dialog == null){
			lasDivideByClassification0Dialog =
				new LASDivideByClassification0Dialog(MENU_NAME,
					className, openFile, appMediator);

			//LAS点群の分割処理画面対話を初期化する。
			lasDivideByClassification0Dialog.initialize();

			lasDivideByClassification0Dialog.pack();
			
			//メインフレーム中央にウインドウを配置する。
			lasDivideByClassification0Dialog.setLocationToCenter(landFrame);
		}else{
			// A reused dialog has its stored settings reloaded for the new input file before
			// initialize, whereas a new one receives openFile through its constructor.
			lasDivideByClassification0Dialog.updateIni(true, openFile);
			
			//LAS点群の分割処理画面対話を初期化する。
			lasDivideByClassification0Dialog.initialize();
		}
	}

	/**
	 * 処理を実行する。
	 * 
	 * @return 常にtrue。
	 */
	@Override
	public boolean process00(CheckInfo checkInfoLas, CheckInfo checkInfoGrc
		, Rect3d boxCheck){

		// The outcome goes only to landReport, so callers cannot tell success, warnings or
		// cancellation apart from this true.
		process01(checkInfoLas, checkInfoGrc
			, boxCheck);

		return true;
	}

	/**
	 * ライセンスを確認して処理を実行し、作業用の属性を開放する。
	 */
	public void process01(CheckInfo checkInfoLas, CheckInfo checkInfoGrc
		, Rect3d boxCheck){

		//ライセンスなし機能限定版で処理を続ける。
		if(!hasLicense){
			// This is only a warning and the run continues; hasLicense is later passed to
			// saveLasFile1 on every write.
			landReport.report(Reportable.WARNING,
				menuName +
				" - ライセンスが設定されていません"
			);
		}

		// The finally block puts the three callback fields back to their idle values even if
		// process02 throws, so a later read neither counts nor collects with leftover state.
		// Integer.MIN_VALUE marks that no classification is selected.
		try{
			process02(checkInfoLas, checkInfoGrc, boxCheck);
		}finally{
			//開放
			counterInt_private = null;
			classification_private = Integer.MIN_VALUE;
			arrayListLasPoint_private = null;
		}
	}

	/**
	 * 処理を実行する。
	 * @param checkInfoLas LAS用CheckInfo。
	 * @param checkInfoGrc GRC(Ground Reference Cloud)用CheckInfo。
	 * @param boxCheck チェック用の枠。
	 */
	public void process02(CheckInfo checkInfoLas, CheckInfo checkInfoGrc,
		Rect3d boxCheck){
		//処理を実行する。

		//メモリ使用量、処理時間の選択。
		boolean memoryLot = lasDivideByClassification0Dialog.isMemoryLot();
		// Both memory flags are only reported here. process03 reads isMemoryLot alone, so when it
		// is false the low-memory path runs whatever isMemoryFew says.
		boolean memoryFew = lasDivideByClassification0Dialog.isMemoryFew();

		//---------------------------------
		//メモリ使用量、処理時間
		//---------------------------------
		landReport.report(Reportable.REPORT,
			"メモリ使用量、処理時間" + " : " +
			"多い、短い" + " = " + memoryLot);
		landReport.report(Reportable.REPORT,
			"メモリ使用量、処理時間" + " : " +
			"少ない、長い" + " = " + memoryFew);
		//---------------------------------
		//LASファイル名
		//---------------------------------
		boolean fileNameNameClassification =
		lasDivideByClassification0Dialog.isFileNameNameClassification();
		// The naming flags are only reported here; they are read from the dialog again for every
		// classification when the file name is built.
		boolean fileNameClassificationName =
		lasDivideByClassification0Dialog.isFileNameClassificationName();
		landReport.report(Reportable.REPORT,
			"元のファイル名とClassificationの値" +			
			" = " + fileNameNameClassification);
		landReport.report(Reportable.REPORT,
			"Classificationの値と元のファイル名" +			
			" = " + fileNameClassificationName);
		//---------------------------------
		//Variable Length Records (VLRs)
		//---------------------------------
		boolean variableLengthRecords =
		lasDivideByClassification0Dialog.isVariableLengthRecords();
		landReport.report(Reportable.REPORT,
			"Variable Length Records (VLRs) をコピーする" + " = " +
			variableLengthRecords);	

		//---------------------------------
		//出力フォルダ
		//---------------------------------
		String saveLas = lasDivideByClassification0Dialog.getSaveLas();
		//出力フォルダが指定もれ。
		if(saveLas == null || saveLas.length() == 0){
			// Each output folder check stops the whole run with a warning before any input is
			// opened.
			landReport.report(Reportable.WARNING,
				"出力フォルダが指定されていません");
			return;
		}
		File folderLas = new File(saveLas);
		//出力フォルダが存在しない。
		if(!folderLas.exists()){
			landReport.report(Reportable.WARNING,
				"フォルダ[" + saveLas + "]がありません");
			return;
		}
		//出力フォルダがディレクトリでない。
		if(!folderLas.isDirectory()){
			landReport.report(Reportable.WARNING,
				"フォルダ[" + saveLas + "]はフォルダではありません");
			return;
		}
		//出力フォルダ
		landReport.report(Reportable.REPORT,
			"LAS出力フォルダ" + " " + folderLas.getAbsolutePath());

		//---------------------------------
		//入力
		//---------------------------------	
		if(lasDivideByClassification0Dialog.isFileOrFolderFile()){
			// In single-file mode only existence is checked, not that the path is a regular file,
			// and the progress counters are not reset before process03.
			String openLas = lasDivideByClassification0Dialog.getOpenLas();
			//入力ファイルが指定もれ。
			if(openLas == null || openLas.length() == 0){
				landReport.report(Reportable.WARNING,
					"入力ファイルが指定されていません");
				return;
			}
			//入力ファイル
			File openFile = new File(openLas);
			if(!openFile.exists()){
				//入力ファイルがありません
				String message;
				message = openFile.getAbsolutePath() +
					"が" +
					"あり" + "ません";

				landReport.report(Reportable.WARNING, message);
				return;
			}

			// The file name plus a trailing space becomes the first progress line.
			process03(openFile.getName() + " ",
				openFile, folderLas, checkInfoLas);
		}else{
			String openLas = lasDivideByClassification0Dialog.getOpenLas();
			//入力フォルダが指定もれ。
			if(openLas == null || openLas.length() == 0){
				landReport.report(Reportable.WARNING,
					"入力フォルダが指定されていません");
				return;
			}
			File dirLas = new File(openLas);
			//入力フォルダが存在しない。
			if(!dirLas.exists()){
				landReport.report(Reportable.WARNING,
					"フォルダ[" + dirLas + "]がありません");
				return;
			}
			//入力フォルダがフォルダでない。
			if(!dirLas.isDirectory()){
				landReport.report(Reportable.WARNING,
					"フォルダ[" + dirLas + "]はフォルダではありません");
				return;
			}
			//入力フォルダに.lasファイルがない。
			File[] files = LASFileUtil.listupLasFiles(dirLas, landReport);
			// A null or empty result from listupLasFiles is treated the same way, as a folder with
			// no .las files.
			if(files == null || files.length == 0){
				landReport.report(Reportable.WARNING,
					"フォルダ[" + dirLas +
						"]に.lasファイルがありません");
				return;
			}
			//入力フォルダ
			landReport.report(Reportable.REPORT,
				"入力" + "フォルダ" + " " + dirLas.getAbsolutePath());

			//---------------------------------
			//.lasファイルを１つずつ処理を繰り返す。
			//---------------------------------
			for(int nn = 0; nn < files.length; nn++){
				//処理中
				measureString0 =
					"" + (nn + 1) + " / " + files.length + " " +
						files[nn].getName();
				// Progress state is reset for each file so the previous file's second line and
				// counts do not carry over; process10 or process20 set them again for each
				// classification.
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				
				//入力ファイル
				process03("" + (nn + 1) + " / " + files.length + " " +
					files[nn].getName() + " ",
						files[nn], folderLas, checkInfoLas);

				//ガーベージコレクション
				System.gc();
						
				//キャンセルの時。
				if(measureCanceled) return;
			}
		}
	}

	/**
	 * .lasファイル１つを処理する。
	 * @param msgtop 先頭メッセージ。
	 * @param tmpFile .lasファイル。
	 * @param folderLas ＬＡＳ出力先フォルダ。
	 */
	private void process03(String msgtop, File tmpFile, File folderLas
		, CheckInfo checkInfoLas){
		//.lasファイル１つを処理する。

		measureString0 = msgtop;
		
		//全部メモリにおいて処理する。
		//メモリ不足になることがある。
		if(lasDivideByClassification0Dialog.isMemoryLot())
			process10(tmpFile, folderLas, checkInfoLas);

		//ファイルを分類ごとに読み直して処理する。
		else process20(tmpFile, folderLas, checkInfoLas);
	}

	/**
	 * .lasファイル１つを全部メモリに読み込んで処理する。
	 * @param lasFile .lasファイル。
	 * @param folderLas ＬＡＳ出力先フォルダ。
	 */
	private void process10(File lasFile, File folderLas
		, CheckInfo checkInfoLas){

		//---------------------------------
		//LASの.lasファイル読み込み
		//---------------------------------
		LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport
			, false, appMediator.getLandFrame() );
		// A failed read is logged only to ErrorLog, not to the user report. The file is skipped
		// and the folder loop goes on with the next one.
		if(lasData == null){
			ErrorLog.println("LASDivideByClassification0Action::process03 null lasData");
			return;
		}

		//点群配列
		LASPoint[] lasPoint = lasData.getLasPoint();
		if(lasPoint == null){
			ErrorLog.println("LASDivideByClassification0Action::process03 null lasPoint");
			return;
		}

		//---------------------------------
		//終了状態表示
		//---------------------------------
		//終了メモリ状態
		appMediator.updateMemoryStatus();
		//メモリ表示が書き換えになるのを避ける
		appMediator.showReportLastRow();
		//キャンセルの時。
		if(measureCanceled) return;

		//---------------------------------
		//点群配列の点をカウント。
		//---------------------------------	
		CounterInt counter = new CounterInt();
		// The first pass counts points per classification. For example, classes 2,2,6,2,6 give a
		// pair for key 2 with value 3 and a pair for key 6 with value 2, and each pair later
		// yields one output file.
		for(int kk = 0; kk < lasPoint.length; kk++)
			//分類(classification)の数を調べる。
			counter.increment(lasPoint[kk].getClassification());

		//分類別の点数
		SetIntInt setIntInt[] = counter.getSetIntInt();
		if(setIntInt == null){
			ErrorLog.println("LASDivideByClassification0Action::process03 null lasPoint");
			return;			
		}
		// Each class count is written both to the user report and to the Chk log.
		for(int nn = 0; nn < setIntInt.length; nn++){
			int intKey = setIntInt[nn].getIntKey();
			int intValue = setIntInt[nn].getIntValue();
			landReport.report(Reportable.REPORT,
				" Classification = " + intKey + " " +
				"点数" + " = " + Fmt.insertComma(intValue) );
			Chk.wrt( "LASDivideByClassification0Action::process10" + " " +
				"Classification = " + intKey + " " +
				"count" + " = " + Fmt.insertComma(intValue) );		
		}

		//ログバー表示
		appMediator.showReportLastRow();

		//---------------------------------
		//処理する。
		//---------------------------------
		int count = 0; //保存したファイル数。

		//進捗バー
		//分類の数
		measureCountAll = setIntInt.length;

		//分類循環。
		for(int ii = 0; ii < setIntInt.length; ii++){
			// The progress bar advances per classification: measureCountCurrent runs from 0 to
			// length-1 against measureCountAll, which is set to the number of classes.
			int intKey = setIntInt[ii].getIntKey();

			//---------------------------------
			//進捗バー
			//---------------------------------
			measureCountCurrent = ii;
			//表示文字列
			measureString1 =
				"" + (ii + 1) + " / " + setIntInt.length +
				" " + "Classification" + " = " + intKey;

			//---------------------------------
			//LAS点群をClassificationで選ぶ。
			//---------------------------------
			ArrayList list = new ArrayList(lasPoint.length);
			// Each class rescans the full array, so the work grows with points times classes. The
			// list is sized to the whole array to avoid regrowth, at the cost of that capacity for
			// every class.
			for(int kk = 0; kk < lasPoint.length; kk++){
				if(lasPoint[kk].getClassification() == intKey)
					list.add(lasPoint[kk]);
			}

			// Keys come from the same array, but an empty selection is still logged and skipped
			// without writing a file.
			if(list.isEmpty()){
				ErrorLog.println("LASDivideByClassification0Action::process03 arrayList is empty for intKey = " +
					intKey);
				continue; //点がない
			}

			// The selected points are copied into a plain array, the form saveLasFile1 takes.
			LASPoint[] lasPointSave = LASPointUtil.systemArraycopy(list);

			//---------------------------------
			//LASファイル名
			//---------------------------------
			boolean fileNameNameClassification =
			lasDivideByClassification0Dialog.isFileNameNameClassification();
			boolean fileNameClassificationName =
			lasDivideByClassification0Dialog.isFileNameClassificationName();
			String nameFile = null;
			String name1 = StringUtil.getBodyName(lasFile.getName());
			String name2 = Fmt.fmtZero(intKey, 3);
			// With source name name1 and the key formatted by Fmt.fmtZero at width 3 as name2, the
			// output is name1_name2.las or name2_name1.las. If the dialog reports neither option,
			// this class is logged and skipped with no file written.
			if(fileNameNameClassification)
				//元の名前＋Classificationの値
				nameFile = name1 + "_" + name2;
			else if(fileNameClassificationName)
				//Classificationの値＋元の名前
				nameFile = name2 + "_" + name1;
			else{
				ErrorLog.println("LASDivideByClassification0Action::process03 unknown fileName");
				continue;
			}

			//出力ＬＡＳファイル。
			File lasFileSave = new File(folderLas, nameFile + ".las");

			//---------------------------------
			//LASファイル書き込み
			//---------------------------------
			//LASヘッダー
			LASHeader lasHeader = lasData.getLasHeader();
			// The output header is the source file's header; generation software bytes are passed
			// only when the dialog option is on, otherwise null.
			byte[] generationSoftware = null;
			//ジェネレーションソフト(Generation Software)の設定
			if(lasDivideByClassification0Dialog.isGenerationSoftwareOpen()){
				generationSoftware = lasHeader.getGenerationSoftware0();
			}

			//ＬＡＳ点群点データレコードフォーマット。
			int formatRecord = lasHeader.getPointDataFormatID1();

			// VLRs are copied only when requested; otherwise the writer gets a count of 0 and null
			// bytes.
			long numberOfVariableLengthRecord = 0L;
			byte[] numberOfVariableLengthRecorda = null;
			//Variable Length Records (VLRs)をコピーする場合。
			if(lasDivideByClassification0Dialog.isVariableLengthRecords()){
				numberOfVariableLengthRecord = lasHeader
					.getNumberOfVariableLengthRecords();
				numberOfVariableLengthRecorda = lasHeader.getValiableLengthRecord();
			}

			LASWriter lasWriter = new LASWriter();

			//ＬＡＳ点群データ出力
			measureString1 =
				"" + "保存" + " " + lasFileSave.getAbsolutePath();
			// A save is reported with its point count and counted only when saveLasFile1 returns a
			// positive value; any other result adds nothing to the report here.
			if(lasWriter.saveLasFile1(
				lasHeader,
				lasPointSave,
				generationSoftware,
				numberOfVariableLengthRecord,
				formatRecord,
				numberOfVariableLengthRecorda,
				lasFileSave,
				hasLicense,
				this
			) > 0){
				String report = "点数=" + Fmt.insertComma(lasPointSave.length);
				landReport.reportSave(lasFileSave, report);
				count++;
			}

			// Cancellation is checked after each class's file, so a cancel stops before the next
			// class and skips the final count report.
			appMediator.updateMemoryStatus();
			//メモリ表示が書き換えになるのを避ける
			appMediator.showReportLastRow();
			//キャンセルの時。
			if(measureCanceled) return;

		}//for

		//報告
		landReport.report(Reportable.REPORT,
			" " +
			"保存した" + "ファイル" + "数" + " = " +
			Fmt.insertComma(count)   );
	}

	/**
	 * .lasファイル１つを、分類ごとに読み直してメモリを少なく処理する。
	 *
	 * @param lasFile .lasファイル。
	 * @param folderLas ＬＡＳ出力先フォルダ。
	 */
	private void process20(File lasFile, File folderLas
		, CheckInfo checkInfoLas){
		
		// ints keeps the class keys after counterInt_private is released in the finally block
		// below. The second phase needs the keys but must not keep counting.
		int[] ints = null;

		try{
			//processLasPointで分類を数える。
			counterInt_private = new CounterInt();
			// Count pass: counterInt_private is set and classification_private is still
			// Integer.MIN_VALUE, so processLasPoint only counts each point the reader delivers and
			// stores none.
			LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);

			LandFrame landFrame = appMediator.getLandFrame();

			//---------------------------------
			//LASの.lasファイル読み込み
			//---------------------------------
			boolean readLasAll = lasReader.readLasFile(lasFile, null, landReport
				, false, landFrame);
			// A failed or cancelled count pass returns from the whole method; the finally block
			// still clears the counter.
			if(!readLasAll){
				ErrorLog.println("LASDivideByClassification0Action::process20 fail readLasFile");
				return;
			}

			//キャンセルの時。
			if(measureCanceled) return;

			//分類別の点数
			SetIntInt[] setIntInts = counterInt_private.getSetIntInt();
			// A file with no points yields no classes, and nothing is written or reported for it.
			if(setIntInts == null || setIntInts.length == 0) return;			
			
			ints = new int[setIntInts.length];
			
			for(int nn = 0; nn < setIntInts.length; nn++){
				int intKey = setIntInts[nn].getIntKey();
				ints[nn] = intKey;
				int intValue = setIntInts[nn].getIntValue();
				landReport.report(Reportable.REPORT,
					" Classification = " + intKey + " " +
					"点数" + " = " + Fmt.insertComma(intValue) );
				Chk.wrt( "LASDivideByClassification0Action::process20" + " " +
					"Classification = " + intKey + " " +
					"count" + " = " + Fmt.insertComma(intValue) );		
			}

			//終了メモリ状態
			appMediator.updateMemoryStatus();
			//ログバー表示
			appMediator.showReportLastRow();
		}finally{
			// Clearing the counter switches processLasPoint out of counting mode before the
			// per-class reads start, so those reads do not add to the counts.
			counterInt_private = null;
		}

		//キャンセルの時。
		if(measureCanceled) return;
	
		// Reaching this point means the count pass succeeded, so ints is non-null; every path that
		// left it null has already returned.
		int count = 0; //保存したファイル数。

		//進捗バー
		//分類の数
		measureCountAll = ints.length;

		//分類循環。
		for(int ii = 0; ii < ints.length; ii++){

			//---------------------------------
			//進捗バー
			//---------------------------------
			measureCountCurrent = ii;
			//表示文字列
			measureString1 =
				"" + (ii + 1) + " / " + ints.length +
				" " + "Classification" + " = " + ints[ii];

			try{
				//---------------------------------
				//LAS点群をClassificationで選ぶ。
				//---------------------------------
				classification_private = ints[ii];
				
				// Collection pass for one class: the file is read again in full, and
				// processLasPoint keeps only points whose classification equals
				// classification_private. The list starts with room for a million points.
				arrayListLasPoint_private = new ArrayList(1000000);

				//processLasPointで点を集める。
				LASReader lasReader = new LASReader();
				lasReader.setLasPointProcessable(this);

				LandFrame landFrame = appMediator.getLandFrame();

				//---------------------------------
				//LASの.lasファイル読み込み
				//---------------------------------
				boolean readLasAll = lasReader.readLasFile(lasFile, null, landReport
					, false, landFrame);
				// A failed re-read ends the whole method rather than skipping to the next class,
				// so later classes of this file get no output and no count report.
				if(!readLasAll){
					ErrorLog.println("LASDivideByClassification0Action::process20 fail readLasFile");
					return;
				}
				// continue still runs the finally block, so the selection and the list are reset
				// before the next class.
				if(arrayListLasPoint_private.isEmpty()){
					ErrorLog.println("LASDivideByClassification0Action::process20 arrayListLasPoint_private is empty");
					continue; //点がない	
				}
				//キャンセルの時。
				if(measureCanceled) return;

				appMediator.updateMemoryStatus();
				//メモリ表示が書き換えになるのを避ける
				appMediator.showReportLastRow();

				LASPoint[] lasPointSave = LASPointUtil.systemArraycopy(arrayListLasPoint_private);

				// The output header comes from this pass's reader.
				LASHeader lasHeader = lasReader.getLasHeader();	

				//---------------------------------
				//LASファイル名
				//---------------------------------
				int classification3 = ints[ii];
				
				boolean fileNameNameClassification =
					lasDivideByClassification0Dialog.isFileNameNameClassification();
				boolean fileNameClassificationName =
					lasDivideByClassification0Dialog.isFileNameClassificationName();
				String nameFile = null;
				String name1 = StringUtil.getBodyName(lasFile.getName());
				String name2 = Fmt.fmtZero(classification3, 3);
				// Same naming rule as in process10; when neither option is set, continue still
				// goes through the finally reset.
				if(fileNameNameClassification)
					//元の名前＋Classificationの値
					nameFile = name1 + "_" + name2;
				else if(fileNameClassificationName)
					//Classificationの値＋元の名前
					nameFile = name2 + "_" + name1;
				else{
					ErrorLog.println("LASDivideByClassification0Action::process03 unknown fileName");
					continue;
				}

				//出力ＬＡＳファイル。
				File lasFileSave = new File(folderLas, nameFile + ".las");

				//---------------------------------
				//LASファイル書き込み
				//---------------------------------
				byte[] generationSoftware = null;
				//ジェネレーションソフト(Generation Software)の設定
				if(lasDivideByClassification0Dialog.isGenerationSoftwareOpen()){
					generationSoftware = lasHeader.getGenerationSoftware0();
				}
				
				//ＬＡＳ点群点データレコードフォーマット。
				int formatRecord = lasHeader.getPointDataFormatID1();
			
				long numberOfVariableLengthRecord = 0L;
				byte[] numberOfVariableLengthRecorda = null;
				//Variable Length Records (VLRs)をコピーする場合。
				if(lasDivideByClassification0Dialog.isVariableLengthRecords()){
					numberOfVariableLengthRecord = lasHeader
						.getNumberOfVariableLengthRecords();
					numberOfVariableLengthRecorda = lasHeader.getValiableLengthRecord();
				}

				//ＬＡＳ点群データ出力
				measureString1 =
					"保存" + " " + lasFileSave.getAbsolutePath();
				
				// Written as in process10; a save is counted only when the return value is
				// positive.
				if(new LASWriter().saveLasFile1(
						lasHeader,
						lasPointSave,
						generationSoftware,
						numberOfVariableLengthRecord, 
						formatRecord,
						numberOfVariableLengthRecorda,
						lasFileSave,
						hasLicense,
						this
					) > 0){
					//点群数を表示する
					String messageFormat =
						"点数=" + Fmt.insertComma(lasPointSave.length);
					landReport.reportSave(lasFileSave, messageFormat);
					count++; 
				}

				appMediator.updateMemoryStatus();
				//メモリ表示が書き換えになるのを避ける
				appMediator.showReportLastRow();
				//キャンセルの時。
				if(measureCanceled) return;
			}finally{
				// Resetting after every class, including on continue and return, releases the
				// collected points and keeps processLasPoint from collecting during any read
				// outside this loop.
				classification_private = Integer.MIN_VALUE;
				arrayListLasPoint_private = null;
			}
		}
		//報告
		landReport.report(Reportable.REPORT,
			" " +
			"保存した" + "ファイル" + "数" + " = " +
			Fmt.insertComma(count)   );
	}

	/**
	 * 読み込んだ点を１点処理する。
	 * 
	 * @param lasPoint 処理する点。
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {

		//分類を数える。
		if(counterInt_private != null){
			// Counting and collecting are separate checks, and in process20 each read has only one
			// of them active. The byte widens to int with its sign both for the counter and in the
			// comparison below, so keys counted in the first pass match the values compared in
			// later passes.
			byte classification =
				lasPoint.getClassification();
			counterInt_private.increment(classification);
		}
		//指定の分類の点を集める。
		if(classification_private != Integer.MIN_VALUE)
			if(lasPoint.getClassification() == classification_private)
				if(arrayListLasPoint_private != null)
			arrayListLasPoint_private.add(lasPoint);
	}
}
