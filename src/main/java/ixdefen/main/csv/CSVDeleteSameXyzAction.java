/*
 * Removes rows from target point files whose XYZ coordinates match a reference point exactly, or
 * optionally lie within a sphere around a reference point. Kept rows go to an output folder and
 * removed rows optionally go to a second folder. Control runs from the dialog setup through
 * process00 → process01 → process02, which reads the options, then process03, which validates
 * inputs, then process04, which builds the reference checker and loops over the targets, then
 * process05, which handles each target file. Each file is parsed by TXTReadPointUtil, which calls
 * back addPoint for every point. Because addPoint behaves according to currentProcess, that mode
 * and the shared fields (bounds, counters, checker, print streams) must be set before each read
 * pass. The passes run in this order: reference bounds, then reference registration, then target
 * filtering.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Implements PointProcessable so the same instance receives points from every read pass; state
 * carried between passes lives in fields rather than locals.
 */
public class CSVDeleteSameXyzAction extends WelraTroAction implements PointProcessable{

	private static final long serialVersionUID = 1L;
	
/** 起動メニュー名 */	
	private static final String MENU_NAME = "CSVの同じXYZ行を削除";
	
/** ダイアログ */
	private CSVDeleteSameXyzDialog csvDeleteSameXyzDialog;
	
/** PointProcessableの処理のプロセス 0:Rect3dの取得 1:PointCheckerの構築　2:CSVの同じ行を削除 */
	private static final int PROCESS_0_RECTANGLE = 0;
	/**
	 * Mode for the second pass over the reference files, where each point is registered in
	 * pointCheckerRefer, which must already exist.
	 */
	private static final int PROCESS_1_POINT_CHECKER = 1;
	/**
	 * Mode for reading a target file, where each row is tested against the reference and written
	 * to the kept or removed stream.
	 */
	private static final int PROCESS_2_DELETE_SAME = 2;
	/**
	 * Selects the branch taken in addPoint; it is assigned just before each group of
	 * readPointFileToPointProcessable calls.
	 */
	private int currentProcess;
	
/** 同じXYZ座標のポイントを削除 */
	private boolean isProcessDeleteSame = false;
	
/** 球内のポイントを削除 */
	private boolean isProcessDeleteSphere = false;
	
/** 球の半径 */
	private double sphereRadius = 0.0;
	
/** 参照の全点数 */ 
	private int countRefer;

/** 対象の範囲,参照の範囲 */
	private Rect3d rect3dTarget, rect3dRefer;	
	
/** ポイントチェッカー 参照の点群の近くの点 */ 
	private PointChecker pointCheckerRefer;  
	
/** 対象の点群 PrintStream */
	private PrintStream printStreamTarget0,printStreamTarget1;

/** 対象の点数 */ 
	private int countTargetSame, countTargetSphere, countTargetSave0, countTargetSave1;

/** コンストラクタ
 * @param hasLicense ライセンスの有無
 * @param mediator メディエータ
 */
	public CSVDeleteSameXyzAction(boolean hasLicense, AppMediator mediator) {
		// The licence flag given here can later be raised to true by processCheckLicense but is
		// never lowered by this class.
		super(MENU_NAME,mediator);
		this.hasLicense = hasLicense;
	}

/** ライセンスの確認
 * 
 */
	private void processCheckLicense() {
		// Either the option check or the licence check is enough to set the flag; neither can
		// clear a flag that is already true.
		if(OptOpt.optionAerotech()) {
			this.hasLicense = true;
		}// if
		if(AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}// if
	}// method
	
/** 処理前にダイアログ1
 * @return true:OK
 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a licence the user must confirm before continuing; declining ends the action
		// before the dialog is shown.
		if(this.hasLicense==false) {
			if(appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")!=true) {
				return false;
			}// if
		}// if
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame(); 
		// The dialog is built, sized and centred only on first use; later runs reuse it and only
		// re-initialize its contents, so its position is kept.
		if(csvDeleteSameXyzDialog==null) {
			csvDeleteSameXyzDialog = 
					new CSVDeleteSameXyzDialog(MENU_NAME, className, null, appMediator);
			csvDeleteSameXyzDialog.initialize();
			csvDeleteSameXyzDialog.pack();
			csvDeleteSameXyzDialog.setLocationToCenter(landFrame);	
		}else {
			csvDeleteSameXyzDialog.initialize();
		}// if
		
//		ダイアログの起動
		csvDeleteSameXyzDialog.setVisible(true);
		
//		ダイアログのOKチェック
		if(csvDeleteSameXyzDialog.isOK()!=true) {
			// Cancelling the dialog stops the action, and no file is read.
			return false;
		}// if
		
		// Reaching here means the dialog was confirmed; its settings are read later in process02
		// to process05.
		return true;
	}//method
	
/** 処理前にダイアログ2
 * @param domainFolder ダイアログに渡すファイル
 * @param reportableParent レポート
 */
	public void processDialogForBatch(
			File domainFolder, Reportable reportableParent) {
		
		// The batch variant never shows the dialog or asks about the licence; it only prepares the
		// dialog so that the process methods can read settings from it.
		processCheckLicense();
		String className = Util.getClassName();
		
		
		LandFrame landFrame = appMediator.getLandFrame(); 
		if(csvDeleteSameXyzDialog==null) {
			csvDeleteSameXyzDialog = 
					new CSVDeleteSameXyzDialog(
							MENU_NAME, className, domainFolder, appMediator);
			csvDeleteSameXyzDialog.initialize();
			csvDeleteSameXyzDialog.pack();
			csvDeleteSameXyzDialog.setLocationToCenter(landFrame);	
		}else {
			// A reused dialog is first given the new domain folder through updateIni and then
			// re-initialized, while a new one receives the folder through its constructor.
			csvDeleteSameXyzDialog.updateIni(true, domainFolder);
			csvDeleteSameXyzDialog.initialize();
		}// if
	}//method
	
	
/** 処理（継承用）
 * @param info 参照
 * @param infoTarget 対象
 * @param rect3d 点群の範囲
 * @return 常にtrue
 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo infoTarget, Rect3d rect3d) {
		// The outcome of process01 is not examined, so the caller always sees success; problems
		// are reported only through landReport.
		process01(info, infoTarget, rect3d);
		return true;
	}//method

/** 処理
 * @param infoRefer 参照
 * @param infoTarget 対象
 * @param rect3d 点群の範囲
 */
	public void process01(
			CheckInfo infoRefer, CheckInfo infoTarget, Rect3d rect3d) {
		if(hasLicense==false) {
			landReport.report(Reportable.WARNING,this.menuName+" - ライセンスが設定されていません");
		}// if
		
		// The finally block clears per-run bounds and stream references even if processing throws,
		// so a later run starts without stale targets.
		try {
			process02(infoRefer, infoTarget, rect3d);
		}finally {
			rect3dRefer = null;
			rect3dTarget = null;
			printStreamTarget0 = null;
			printStreamTarget1 = null;
		}// try
		
	
	}// method
	
	
/** 処理
 * @param infoRefer 参照
 * @param infoTarget 対象
 * @param rect3d 点群の範囲
 */
	public void process02(
			CheckInfo infoRefer, CheckInfo infoTarget, Rect3d rect3d) {
//		パラメータの確認 完全に同じ座標を削除するか
		this.isProcessDeleteSame = csvDeleteSameXyzDialog.isProcessDeleteSame();
		// Both modes are read from the dialog at the start of each run; addPoint checks the
		// exact-match mode first, so when both are on the sphere test never runs.
		this.isProcessDeleteSphere = csvDeleteSameXyzDialog.isProcessDeleteSphere();
		landReport.report(
				Reportable.REPORT, 
				"同一XYZ座標のポイントを削除 = "+this.isProcessDeleteSame);
		landReport.report(
				Reportable.REPORT, 
				"球内のポイントを削除 = "+this.isProcessDeleteSphere);
		// The radius is needed only in sphere mode. A value such as 0.0 or -1.0 reports a warning
		// and ends the run before any file is opened.
		if(this.isProcessDeleteSphere==true) {
			this.sphereRadius = csvDeleteSameXyzDialog.getSphereRadius();
			if(this.sphereRadius<=0.0) {
				landReport.report(
						Reportable.WARNING, 
						"ダイアログで指定されている半径が"+this.sphereRadius+"です");
				
				return;				
			}else {
				landReport.report(
						Reportable.REPORT, 
						"球の半径 = "+this.sphereRadius);				
			}// if
		}// if
		

		
		// Reached only when the options are usable; in exact-match-only mode, sphereRadius keeps
		// whatever value it held before.
		process03(infoRefer, infoTarget, rect3d);
		
	}// method

/** 処理(ファイルの処理)
 * @param infoRefer 参照
 * @param infoTarget 対象
 * @param rect3d 点群の範囲
 */
	public void process03(
			CheckInfo infoRefer, CheckInfo infoTarget, Rect3d rect3d) {
		
//		対象と参照のフォルダまたはファイルのチェック ここから
		if(csvDeleteSameXyzDialog.isFileOrFolderFile()==false) {
//			フォルダの場合
			String csvExtension="csv";
			// The default is csv and each later check overrides the earlier ones, so if several
			// formats were set, dat wins over txt and txt wins over csv.
			if(csvDeleteSameXyzDialog.isFormatCsv()==true) {
				csvExtension="csv";
			}// if
			if(csvDeleteSameXyzDialog.isFormatTxt()==true) {
				csvExtension="txt";
			}// if
			if(csvDeleteSameXyzDialog.isFormatDat()==true) {
				csvExtension="dat";
			}// if
			
			
//			対象のフォルダの処理 ここから
			String openCsvTarget = csvDeleteSameXyzDialog.getOpenCsvTarget();
			// Every failed check in this method reports a warning and returns, so process04 runs
			// only with at least one target file and one reference file.
			if(openCsvTarget==null || openCsvTarget.length()==0) {
				landReport.report(
						Reportable.WARNING, 
						"対象の入力フォルダが指定されていません");
				return;				
			}//if

//			対象の入力フォルダが存在するか
			File targetFile = new File(openCsvTarget);
			if(targetFile.exists()==false) {
				landReport.report(
						Reportable.WARNING, 
						openCsvTarget+" 対象のフォルダがありません");
				return;
			}//if

			
//			対象のフォルダはフォルダか
			if(targetFile.isDirectory()==false) {
				landReport.report(
						Reportable.WARNING, 
						openCsvTarget+" 対象のフォルダはフォルダではありません");
				return;					
			}//if
			
//			対象のフォルダ内のファイルの取得
			File[] targetFiles = targetFile.listFiles();
			if(targetFiles==null || targetFiles.length==0) {
				landReport.report(
					Reportable.WARNING,
					openCsvTarget+" フォルダにファイルがありません");
				return;
			}// if
			landReport.report(
					Reportable.REPORT, 
					"対象の入力フォルダ "+targetFile.getAbsolutePath());			
			
//			対象のフォルダ内の指定した拡張子のファイルのみの取得
			ArrayList<File> targetArrayList = new ArrayList<File>(targetFiles.length); 
			// Only names with the chosen extension are kept, and the same extension applies to the
			// reference folder below.
			for(int i=0;i<targetFiles.length;i++) {
				if(StringUtil.isSameExtension(targetFiles[i].getName(),csvExtension)==false) {
					continue;
				}//if
				targetArrayList.add(targetFiles[i]);
			}//for
			if(targetArrayList.isEmpty()) {
				landReport.report(
						Reportable.WARNING,
						openCsvTarget+" 対象のフォルダには拡張子"+csvExtension+"のファイルがありません");
				return;
			}//if
			

			// The list is copied into a File[] so that folder mode and single-file mode hand
			// process04 the same kind of argument.
			Object[] targetObjects = targetArrayList.toArray();
			targetFiles = new File[targetObjects.length];
			System.arraycopy(targetObjects, 0, targetFiles, 0, targetObjects.length);
//			対象の処理 ここまで
			
//			参照の処理 ここから
			String openCsvRefer = csvDeleteSameXyzDialog.getOpenCsvRefer();
			// The reference folder goes through the same checks as the target; all matching
			// reference files are pooled into one checker later.
			if(openCsvRefer==null || openCsvRefer.length()==0) {
				landReport.report(
						Reportable.WARNING, 
						"参照の入力フォルダが指定されていません");
				return;				
			}//if

//			参照の入力フォルダが存在するか
			File referFile = new File(openCsvRefer);
			if(referFile.exists()==false) {
				landReport.report(
						Reportable.WARNING, 
						openCsvRefer+" 参照のフォルダがありません");
				return;
			}//if
			
//			参照のフォルダはフォルダか
			if(referFile.isDirectory()==false) {
				landReport.report(
						Reportable.WARNING, 
						openCsvRefer+" 参照のフォルダはフォルダではありません");
				return;					
			}//if
			
//			参照のフォルダ内のファイルの取得
			File[] referFiles = referFile.listFiles();
			if(referFiles==null || referFiles.length==0) {
				landReport.report(
					Reportable.WARNING,
					openCsvRefer+" フォルダにファイルがありません");
				return;
			}// if
			landReport.report(
					Reportable.REPORT, 
					"参照の入力フォルダ "+referFile.getAbsolutePath());			
			
//			参照のフォルダ内の指定した拡張子のファイルのみの取得
			ArrayList<File> referArrayList = new ArrayList<File>(referFiles.length); 
			for(int i=0;i<referFiles.length;i++) {
				if(StringUtil.isSameExtension(referFiles[i].getName(),csvExtension)==false) {
					continue;
				}//if
				referArrayList.add(referFiles[i]);
			}//for
			if(referArrayList.isEmpty()) {
				landReport.report(
						Reportable.WARNING,
						openCsvRefer+" 参照のフォルダには拡張子"+csvExtension+"のファイルがありません");
				return;
			}//if
			

			Object[] referObjects = referArrayList.toArray();
			referFiles = new File[referObjects.length];
			System.arraycopy(referObjects, 0, referFiles, 0, referObjects.length);
//			参照の処理 ここまで
			
			process04(targetFiles, referFiles, infoRefer, infoTarget, rect3d);
	
		}else {
//		ファイルの場合		

//			対象の処理 ここから
			String openCsvTarget = csvDeleteSameXyzDialog.getOpenCsvTarget();
			// In file mode the target and reference paths must each name an existing regular file,
			// not a folder.
			if(openCsvTarget==null || openCsvTarget.length()==0) {
				landReport.report(
						Reportable.WARNING,
						"対象の入力ファイルが指定されていません");
				return;				
			}//if
			
//			対象の入力ファイルが存在するか
			File targetFile = new File(openCsvTarget);
			if(targetFile.exists()==false) {
				landReport.report(
						Reportable.WARNING,
						openCsvTarget+" 対象のファイルありません");
				return;
			}//if
			
//			対象のファイルはファイルか
			if(targetFile.isFile()==false) {
					landReport.report(
							Reportable.WARNING,
							openCsvTarget+" 対象のファイルはファイルではありません");
				return;					
			}//if
			landReport.report(
					Reportable.REPORT, 
					"入力ファイル "+targetFile.getAbsolutePath());

//			参照の処理 ここから
			String openCsvRefer = csvDeleteSameXyzDialog.getOpenCsvRefer();
			if(openCsvRefer==null || openCsvRefer.length()==0) {
				landReport.report(
						Reportable.WARNING,
						"参照の入力ファイルが指定されていません");
				return;				
			}//if	
			
//			参照の入力ファイルが存在するか
			File referFile = new File(openCsvRefer);
			if(referFile.exists()==false) {
				landReport.report(
						Reportable.WARNING,
						openCsvRefer+" 参照のファイルがありません");
				return;
			}//if
			
//			参照のファイルはファイルか
			if(referFile.isFile()==false) {
					landReport.report(
							Reportable.WARNING,
							openCsvRefer+" 参照のファイルはファイルではありません");
				return;					
			}//if
			landReport.report(
					Reportable.REPORT, 
					"入力ファイル "+referFile.getAbsolutePath());

			// Single files are wrapped in one-element arrays so that process04 handles both modes
			// the same way.
			File[] targetFiles = new File[1];  
			targetFiles[0] = targetFile;

			File[] referFiles = new File[1];
			referFiles[0] = referFile;
			
			process04(targetFiles, referFiles, infoRefer, infoTarget, rect3d);	
		}// if
//		対象と参照のフォルダまたはファイルのチェック ここまで
		
		return;		
	}// method
	
/** 処理(ファイルの処理 2)
 * @param targetFiles 対象の複数ファイル
 * @param referFiles 参照の複数ファイル
 * @param infoRefer 参照
 * @param infoTarget 対象
 * @param rect3d 点群の範囲
 */
	private void process04(
			File[] targetFiles, File[] referFiles, 
			CheckInfo infoRefer, CheckInfo infoTarget, Rect3d rect3d) {
		
		// The output folder is only checked for existence; it is not created, and a missing folder
		// stops the run.
		String saveCsv = csvDeleteSameXyzDialog.getSaveCsv();
		File saveFolder = new File(saveCsv);
		if(saveFolder.exists()==false) {
			landReport.report(
					Reportable.WARNING, 
					saveFolder.getAbsolutePath()+" 出力フォルダがありません");
			return;
		}// if
		
		// The removed-rows folder is optional: an empty path disables it, and a path that does not
		// exist only warns and disables it, so the run continues.
		File saveCsvDeleteFolder=null;
		String saveCsvDeleted = csvDeleteSameXyzDialog.getSaveCsvDeleted();
		if(saveCsvDeleted!=null && saveCsvDeleted.length()>0) {		
			saveCsvDeleteFolder = new File(saveCsvDeleted);
			if(saveCsvDeleteFolder.exists()==false) {
				landReport.report(
						Reportable.WARNING, 
						saveCsvDeleteFolder.getAbsolutePath()+" 出力フォルダがありません");
				saveCsvDeleteFolder = null;

			}// if	
		}//if

		
		// The reference checker is built once from all reference files and reused for every target
		// file; null means the reference had no usable points.
		PointChecker poincChecker = createPointChecker(referFiles,infoRefer);

		if(poincChecker==null) {
			return;
		}//if
		
		// The counter restarts, so range entries for target files are numbered 1, 2, … within this
		// run; only files with valid bounds take a number.
		this.consecutiveConfirm=0;
		for(int i=0;i<targetFiles.length;i++) {	
			// This is the progress text for the current target, e.g. the second of five files
			// shows "2 / 5".
			this.measureString0 = 
					"同一座標の判定と保存 "+(i+1)+" / "+targetFiles.length;		
			process05(
					targetFiles[i],
					saveFolder,
					saveCsvDeleteFolder,
					infoTarget, rect3d);			
		}//for
		// The checker is released after every target has been filtered.
		this.pointCheckerRefer = null;
	}// method
	
/** 処理(ファイルの処理 3)
 * @param targetFile 対象のファイル名
 * @param saveFolder 保存するフォルダ名
 * @param saveDeletedFolder 削除された点群を保存するフォルダ
 * @param infoTarget 対象
 * @param rect3d 点群の範囲
 */
	private void process05(			
			File targetFile, File saveFolder, File saveDeletedFolder, 
			CheckInfo infoTarget, Rect3d rect3d) {
		
		// The same column indices are used for reading the reference and target files, so both
		// must share the column layout.
		int indexX = csvDeleteSameXyzDialog.getColumnIndexMathX();
		int indexY = csvDeleteSameXyzDialog.getColumnIndexMathY();
		int indexZ = csvDeleteSameXyzDialog.getColumnIndexMathZ();

		// Each output keeps the input file name, placed in the chosen output folder.
		File saveFile = new File(saveFolder, targetFile.getName());
		
		File saveDeleteFile = null;
		if(saveDeletedFolder!=null) {
			saveDeleteFile = 
					new File(saveDeletedFolder, targetFile.getName());
		}//if
		
		// Fresh bounds for each file let process05 report this file's own extent and still merge
		// it into the caller's rect3d.
		this.rect3dTarget = new Rect3d();
		
		try {		
			FileOutputStream fileOutput = 
					new FileOutputStream(saveFile);
			BufferedOutputStream bufferedOutput = 
					new BufferedOutputStream(fileOutput);
			PrintStream printStreamTarget = 
					new PrintStream(bufferedOutput);
			PrintStream printStreamDeleted = null;
			if(saveDeleteFile!=null) {
				FileOutputStream fileOutput2 = 
						new FileOutputStream(saveDeleteFile);
				BufferedOutputStream bufferedOutput2 = 
						new BufferedOutputStream(fileOutput2);
				printStreamDeleted = 
						new PrintStream(bufferedOutput2);
			}// if		
			// Mode, streams and counters must be set before reading, because addPoint reads and
			// writes them for every point of this file.
			this.currentProcess = PROCESS_2_DELETE_SAME;
			this.printStreamTarget0 = printStreamTarget;
			this.printStreamTarget1 = printStreamDeleted;
			this.countTargetSame = 0;	
			this.countTargetSphere = 0;	
			this.countTargetSave0 = 0;
			this.countTargetSave1 = 0;
			
			// The reader hands each parsed point and its row to addPoint; the filtering and
			// writing all happen inside that callback.
			TXTReadPointUtil.readPointFileToPointProcessable(
					targetFile,indexX,indexY,indexZ, 
					true,0.0, 0,
					this,this,
					landReport);
			
			// The fields are cleared before closing so that no later callback can write to a
			// closed stream.
			this.printStreamTarget0 = null;	
			this.printStreamTarget1 = null;	
			
			// Closing flushes the buffered output to disk.
			printStreamTarget.close();
			if(printStreamDeleted!=null) {
				printStreamDeleted.close();
			}//if
			
			
			
			// The original count is rebuilt from the outcome counters, e.g. 3 exact matches + 2 in
			// sphere + 5 kept = 10 rows.
			landReport.report(
				Reportable.REPORT,
				saveFile.getName()+" 元の点数 = "+
						Fmt.insertComma(countTargetSame+countTargetSphere+countTargetSave0));
			landReport.report(
					Reportable.REPORT, 
					saveFile.getName()+" 同じ座標の点数 = "+Fmt.insertComma(countTargetSame));	
			if(this.isProcessDeleteSphere==true) {
				landReport.report(
						Reportable.REPORT, 
						saveFile.getName()+" 球内の点数 = "+Fmt.insertComma(countTargetSphere));
			}// if
			landReport.report(
					Reportable.REPORT, 
				saveFile.getName()+" 異なる座標の点数 = "+Fmt.insertComma(countTargetSave0));
			// The kept file is reported with its row count; the removed file is reported only when
			// one was written.
			landReport.reportSave(
					saveFile,"点数="+Fmt.insertComma(countTargetSave0));
			if(saveDeleteFile!=null) {
				landReport.reportSave(
						saveDeleteFile,
						"点数="+Fmt.insertComma(countTargetSave1));
			}//if
		}catch(FileNotFoundException ex3) {
			// Opening an output file failed, so this target gets no counts; its bounds are still
			// merged below if any were collected.
			landReport.report(
					Reportable.WARNING,
					saveFile.getAbsolutePath()+"を保存のため開くことができません" );						
		}catch(IOException ex4) {
			landReport.report(
					Reportable.WARNING,
					saveFile.getAbsolutePath()+"保存でエラーが発生しました" );					
		}//try		
		
		// Bounds are valid only when the file yielded points. They are merged into the caller's
		// rect3d, which therefore grows to cover every target file.
		if(this.rect3dTarget.isValid()==true) {
			rect3d.expand(this.rect3dTarget);
			
			Polyline3d rectangle=rect3dTarget.createPolyline3dBox1();
			Point3d centerPoint=rect3dTarget.createPoint3d();
			// The entry number increases only here, giving each target file with points its own
			// box and centre entry in infoTarget.
			consecutiveConfirm++;
			infoTarget.addInfo(
					consecutiveConfirm,targetFile.getName()+"の点の範囲", 
					rectangle, centerPoint, rectangle);

		}// if

	}// method
	
/** 処理(ファイルの処理 4)ポイントチェッカの作成
 * @param referFiles 参照の複数ファイル
 * @param infoRefer 参照
 * @return ポイントチェッカ 範囲が取得できないときはnull
 */
	private PointChecker createPointChecker(File[] referFiles, CheckInfo infoRefer) {
		// Column indices come from the dialog and are the same ones process05 uses.
		int indexX = csvDeleteSameXyzDialog.getColumnIndexMathX();
		int indexY = csvDeleteSameXyzDialog.getColumnIndexMathY();
		int indexZ = csvDeleteSameXyzDialog.getColumnIndexMathZ();
		// The count and bounds are reset and the mode set before the first pass, which only
		// measures the reference data.
		this.countRefer=0;
		this.rect3dRefer = new Rect3d();
		this.currentProcess=PROCESS_0_RECTANGLE;
		// First pass: each reference file is read only to count its points and grow rect3dRefer.
		for(int i=0;i<referFiles.length;i++) {
			this.measureString0 = 
					"参照データの範囲取得 "+(i+1)+" / "+referFiles.length+" "+referFiles[i].getName();
			TXTReadPointUtil.readPointFileToPointProcessable(
					referFiles[i],indexX,indexY,indexZ, 
					true,0.0, 0,
					this,this,
					landReport);		
		}// for
		// A zero count or invalid bounds means no point could be read, so no checker is built and
		// process04 stops.
		if(countRefer==0 || rect3dRefer.isValid()!=true) {
			landReport.report(Reportable.WARNING, "参照のファイルから点全体の範囲が取得できません");
			return null;
		}//if
		landReport.report(
				Reportable.REPORT, 
				"参照のポイントの全点数 = "+countRefer);		
		landReport.report(
				Reportable.REPORT, 
				"参照のポイントの範囲 東西 "+
						Fmt.fmt(this.rect3dRefer.minX,1)+" "+Fmt.fmt(this.rect3dRefer.maxX,1));
		landReport.report(
				Reportable.REPORT, 
				"参照のポイントの範囲 南北 "+
						Fmt.fmt(this.rect3dRefer.minY,1)+" "+Fmt.fmt(this.rect3dRefer.maxY,1));
		landReport.report(
				Reportable.REPORT, 
				"参照のポイントの範囲 標高 "+
						Fmt.fmt(this.rect3dRefer.minZ,1)+" "+Fmt.fmt(this.rect3dRefer.maxZ,1));
		
		// infoRefer may be null; when present it receives the reference bounding box as entry
		// number 1.
		if(infoRefer!=null) {
			Polyline3d rectangle=this.rect3dRefer.createPolyline3dBox1();
			Point3d centerPoint=rect3dRefer.createPoint3d();
			this.consecutiveChecked=1;
			infoRefer.addInfo(
					consecutiveChecked,"参照のポイントの範囲", 
					rectangle, centerPoint, rectangle);
		}//if
		
//		ポイントチェッカを作成 ここから third
		Rect2d rect2dRanginBig = new Rect2d(
				this.rect3dRefer.minX, 
				this.rect3dRefer.minY,
				this.rect3dRefer.maxX, 
				this.rect3dRefer.maxY);
		// The checker covers the XY extent from the first pass and is given the total point count
		// from that pass.
		PointChecker pointChecker = 
				new PointChecker(
						rect2dRanginBig,this.countRefer);
		// Stored in the field before the second pass, because addPoint registers points through
		// pointCheckerRefer.
		this.pointCheckerRefer = pointChecker;		
//		ポイントチェッカを作成 ここまで third
		
		
//		ポイントチェッカーに登録 ここから fourth
		this.currentProcess=PROCESS_1_POINT_CHECKER;
		// Second pass: every reference file is read again to register its points, so each
		// reference file is parsed twice. For example, 3 reference files and 5 targets mean 11
		// reads.
		for(int i=0;i<referFiles.length;i++) {	
			this.measureString0 = 
					"参照データの点座標を取得 "+(i+1)+" / "+referFiles.length+" "+referFiles[i].getName();
			TXTReadPointUtil.readPointFileToPointProcessable(
					referFiles[i],indexX,indexY,indexZ, 
					true,0.0, 0,
					this,this,
					landReport);			
		}//for	
		
//		ファイルの読込が終わったら最終行に移動する
		appMediator.showReportLastRow();		
//		ポイントチェッカーに登録 ここまで fourth		
		
	
		return pointChecker;
	}// method

/** ポイント登録
 * @param pointXYZ 登録するポイント
 * @param obj 付随データ CSVの場合 行の文字列
 */
	@Override
	public void addPoint(Point3d pointXYZ, Object obj) {
		// The branch is chosen by currentProcess, which the calling method set before starting the
		// reader.
		switch (this.currentProcess) {
			case PROCESS_0_RECTANGLE:
				// Pass one only counts and bounds; nothing is stored per point.
				this.countRefer++;
				this.rect3dRefer.expand(pointXYZ);
				break;
			case PROCESS_1_POINT_CHECKER:
				// Points are registered with a null payload, so matching below depends only on
				// searchPoint returning a non-null value.
				this.pointCheckerRefer.addPoint(pointXYZ,null);
				break;
			case PROCESS_2_DELETE_SAME:
				boolean isSave=false;
				// Target bounds grow with every point, whether it is kept or removed.
				rect3dTarget.expand(pointXYZ);
				Object obj1 = pointCheckerRefer.searchPoint(pointXYZ.x, pointXYZ.y, pointXYZ.z);
				if(obj1!=null) {
					// A point with an exact reference match is counted and is not written to the
					// kept output.
					countTargetSame++;
					
				}else {
					// Exact-match mode keeps every point without an exact match and never applies
					// the sphere test.
					if(isProcessDeleteSame==true) {
						String lineForPrintTarget = (String)obj;
						this.printStreamTarget0.println(lineForPrintTarget);
						this.countTargetSave0++;
						isSave = true;
										
					}else if(isProcessDeleteSphere==true) {
//						同じ座標でないが、一定の座標以内にさらに近いのポイントがあるか
						boolean isSphere = pointCheckerRefer.isInSphere(
								pointXYZ.x, pointXYZ.y, pointXYZ.z, 
								this.sphereRadius,true);
						// In sphere mode a point within sphereRadius of a reference point is
						// counted as removed; otherwise its row is kept.
						if(isSphere==true) {
							this.countTargetSphere++;
						}else {
							String lineForPrintTarget = (String)obj;
							this.printStreamTarget0.println(lineForPrintTarget);
							this.countTargetSave0++;
							isSave = true;							
														
						}//if
					}else {

						// With neither mode set, the row is not written to the kept output.
						Chk.wrt("CSVDeleteSameXyzAction::addPoint unknown");
					}//if
				}// if

//				保存しなかった行は削除された点群として出力する
				if(isSave==false && this.printStreamTarget1!=null) {
					// Any row not kept, such as an exact match or a sphere hit, goes to the
					// removed file when one is open. For example, 3 matches + 2 sphere hits give 5
					// rows there.
					String lineForPrintTarget = (String)obj;
					this.printStreamTarget1.println(lineForPrintTarget);
					this.countTargetSave1++;
				}// if
				break;
			// Any other mode value ignores the point.
			default:
				break;
		}// switch
	}// method
	
}// class
