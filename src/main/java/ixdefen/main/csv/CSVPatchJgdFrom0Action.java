/*
 * Rewrites the X and Y columns of delimited text point files using corrected coordinates read from
 * space-separated .out files, saving each result under a chosen output path. The dialog gathers
 * the paths, column indexes and header count; process00 hands off through process01 to process02,
 * which decides whether one .out file serves every input or a folder supplies one per input.
 * process03 picks the input files, process04 loads points and the matching lookup table, process05
 * opens the output and process06 writes each line. Sample displacements and per-file bounding
 * boxes are added to the two CheckInfo objects, numbered by the shared counters consecutiveChecked
 * and consecutiveConfirm.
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
import ixdefen.file.csv.CSVData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVにPatchJGDからのoutファイルを反映
 */
public class CSVPatchJgdFrom0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the menu label passed to the superclass and as the dialog title.
	 */
	private static final String MENU_NAME="CSVにPatchJGDからのoutファイルを反映";

	/**
	 * パッチjgd補正を反映
	 */
	private CSVPatchJgdFrom0Dialog csvPatchJgdFrom0Dialog;

	/**
	 * 拡張子
	 */
	private static final String EXTENSION_OUT="out";

	/**
	 * 変換失敗時文字
	 */
	private static final String UN_TRANSOFORM_STRING="-9999.";

	/**
	 * 数えるチェック図形の数
	 */
	 private static final int COUNT_CHECK_INFO=8;

	private static final int DECIMAL_PLACE_5=5;


	/** コンストラクタ
	 * @param mayConfigChanged  設定の変更ができるメニューの場合 true
	 * @param appMediator アプリケーション仲介
	*/
	public CSVPatchJgdFrom0Action(boolean mayConfigChanged,AppMediator appMediator ){
		super( MENU_NAME,mayConfigChanged, appMediator);
	}

	/** ダイアログ表示
	 * @return デキタらtrue キャンセルはfalse
	*/
	@Override
	public boolean processDialog(){
		// The frame is only needed to centre the dialog on its first creation.
		LandFrame landFrame =appMediator.getLandFrame();
		//ダイアログの初期処理
		if (csvPatchJgdFrom0Dialog==null){
			csvPatchJgdFrom0Dialog=new CSVPatchJgdFrom0Dialog(MENU_NAME,appMediator );
			//ダイアログ制作
			csvPatchJgdFrom0Dialog.initialize();
			csvPatchJgdFrom0Dialog.pack();
			csvPatchJgdFrom0Dialog.setLocationToCenter(landFrame);
		} else {
			//ダイアログ前処理
			csvPatchJgdFrom0Dialog.initialize();
		}

		//ダイアログ表示
		csvPatchJgdFrom0Dialog.setVisible(true);
		//自分が知るべき結果
		if (!csvPatchJgdFrom0Dialog.isOK()){
			return false;
		}
		return true;
	}

	/** 本処理
	 * @param checkInfo 点ごとのチェック情報
	 * @param checkInfoWithSource ファイルごとのチェック情報
	 * @param rect3d 経度緯度標高
	 * @return 成功
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,CheckInfo checkInfoWithSource,Rect3d rect3d){
		process01(checkInfo,checkInfoWithSource,rect3d);
		return true;
	}

	/**
	 * @param inout 点ごとのチェック情報
	 * @param source ファイルごとのチェック情報
	 * @param rect3d 経度緯度標高
	 */
	public void process01(CheckInfo inout,CheckInfo source,Rect3d rect3d){
		process02(inout, source,rect3d);
	}

	/** 本処理
	 * @param checkInfo 点ごとのチェック情報
	 * @param checkInfoWithSource ファイルごとのチェック情報
	 * @param pointRect3d 経度緯度標高
	 */
	public void process02(CheckInfo checkInfo,CheckInfo checkInfoWithSource,Rect3d pointRect3d){
		// Both numbering counters restart for each run, so check entries from one run start again
		// at 1.
		consecutiveChecked=0;
		consecutiveConfirm=0;

		//.outファイルが、ファイルなら、それを単独で使うなら予め調査
		//フォルダなら、入力ファイルごとに一致する.outファイルを開く
		String saveTxtValue=csvPatchJgdFrom0Dialog.getOpenOut();
		if (saveTxtValue==null || saveTxtValue.length()==0){
			landReport.report(Reportable.WARNING,"参照する.outが指定されていません");
			return;
		}
		PointChecker pointChecker=null;
		File singleSourceFile=null;
		// The .out path may name either a single file or a folder; the branch below fixes which of
		// pointChecker or singleSourceFile is set.
		File openOutSrc=new File(saveTxtValue);
		if (!openOutSrc.exists()){
			landReport.report(Reportable.WARNING,"参照する.outの"+ openOutSrc.getAbsolutePath()+"がありません");
			return;

		} else if (openOutSrc.isFile()){
			// A single .out file is parsed once here and the same checker is shared by every input
			// file.
			pointChecker=createPointChecker(openOutSrc);
			if (pointChecker==null){
				return;
			}
		} else if (openOutSrc.isDirectory()){
			// For a folder, pointChecker stays null and process04 looks up a per-input .out file
			// inside it. If the path exists but is neither a file nor a folder, both stay null and
			// process04 returns 0 for each input.
			singleSourceFile=openOutSrc;
		}

		process03(pointChecker,singleSourceFile,checkInfo,checkInfoWithSource,pointRect3d);
	}

	/**
	 *  入力ファイルまたはフォルダ内のファイルを補正
	 * @param pointChecker
	 * @param singleSourceFile .outファイルのあるフォルダ
	 * @param checkInfo
	 * @param checkInfoWithSource
	 * @param pointRect3d 経度緯度標高
	 * @return フォルダ処理で補正した点数
	 */
	public int  process03(PointChecker pointChecker,File singleSourceFile,CheckInfo checkInfo,CheckInfo checkInfoWithSource,Rect3d pointRect3d){
		int totalMeasureCount=0;
		// Folder mode batches every matching file in a folder; the else branch handles one input
		// file and one output file.
		if (!csvPatchJgdFrom0Dialog.isFileOrFolderFile()){
			String saveValue=csvPatchJgdFrom0Dialog.getOpenAny();
			if (saveValue==null || saveValue.length()==0){
				landReport.report(Reportable.WARNING,"入力フォルダが指定されていません");
				return totalMeasureCount;
			}
			File folderOpenAny=new File(saveValue );
			if (!folderOpenAny.exists()){
				landReport.report(Reportable.WARNING,folderOpenAny.getAbsolutePath()+" がありません");
				return totalMeasureCount;
			}
			if (!folderOpenAny.isDirectory()){
				landReport.report(Reportable.WARNING,folderOpenAny.getAbsolutePath()+" フォルダではありません");
				return totalMeasureCount;
			}
			File[] files=folderOpenAny.listFiles();
			if (files==null || files.length==0){
				landReport.report(Reportable.WARNING,folderOpenAny.getAbsolutePath()+" 該当するファイルがありません");
				return totalMeasureCount;
			}
			landReport.report(Reportable.REPORT,"入力フォルダ "+folderOpenAny.getAbsolutePath());
			//ファイルの拡張子がなにか読み取る
			String proExt="csv";
			// The checks run in order and each overrides the last, so if several options report
			// true, dat wins over txt and txt over csv; with none set the default is csv.
			if (csvPatchJgdFrom0Dialog.isExtensionCsv()){
				proExt="csv";
			}
			if (csvPatchJgdFrom0Dialog.isExtensionTxt()){
				proExt="txt";
			}
			if (csvPatchJgdFrom0Dialog.isExtensionDat()){
				proExt="dat";
			}

			//ファイル種別を合わせるなら以下
			ArrayList<File> arrayList=new ArrayList<File>(files.length );
			for (int i=0;i<files.length;i++){

				if ( StringUtil.isSameExtension(files[i].getName(), proExt) ){
					arrayList.add(files[i]);
				}
			}
			if (arrayList.isEmpty()){
				landReport.report(Reportable.WARNING,folderOpenAny.getAbsolutePath()+" " + "拡張子"+ proExt+ "のファイルがありません");
				return totalMeasureCount;
			}
			// Copies the list into a typed File array element by element, because toArray with no
			// argument returns Object[].
			Object[] objectArray=arrayList.toArray();
			File[] inputFiles=new File[objectArray.length ];
			System.arraycopy(objectArray, 0, inputFiles, 0, objectArray.length);

			//出力先フォルダ内に入力ファイルと同じ名前で保存する
			File folderSaveAny=null;
			String folderSaveValue=csvPatchJgdFrom0Dialog.getSaveAny();
			if (folderSaveValue!=null && folderSaveValue.length()>0){
				folderSaveAny=new File(folderSaveValue );
				if (!folderSaveAny.exists()){
					landReport.report(Reportable.WARNING,  folderSaveValue + " がありません");
					return totalMeasureCount;
				}
				if (!folderSaveAny.isDirectory()){
					landReport.report(Reportable.WARNING,  folderSaveValue + " はフォルダではありません");
					return totalMeasureCount;
				}
				landReport.report(Reportable.REPORT,".txtファイル出力フォルダ "+folderSaveAny.getAbsolutePath());
			} else {
				landReport.report(Reportable.WARNING,"出力フォルダが指定されていません");
				return totalMeasureCount;
			}

			// These progress fields drive the superclass's measuring display: the total count, the
			// current index and a label such as "3 / 10 a.csv".
			measureCountAll=inputFiles.length;
			for (int i=0;i<inputFiles.length;i++){
				measureCountCurrent=i;
				measureString0=(i+1)+" / "+ inputFiles.length+" "+inputFiles[i].getName();
				String inport=(i+1)+" / "+ inputFiles.length+" "+inputFiles[i].getName()+" ";
				File outFile=null;
				if (folderSaveAny!=null){
					// Each output keeps the input's file name, so output and input folders must
					// differ or inputs are overwritten.
					outFile=new File(folderSaveAny,inputFiles[i].getName() );
				}
				totalMeasureCount+=process04(inport,  inputFiles[i],pointChecker,singleSourceFile,outFile, checkInfo, checkInfoWithSource, pointRect3d );
				System.gc();
				// Cancellation is checked only between files, so the file in progress is finished
				// and saved first.
				if (measureCanceled){
					return totalMeasureCount;
				}
				appMediator.showReportLastRow();
			}
		} else {
			String saveValue=csvPatchJgdFrom0Dialog.getOpenAny();
			if (saveValue==null || saveValue.length()==0){
				landReport.report(Reportable.WARNING,"入力ファイルが指定されていません");
				return totalMeasureCount;
			}
			File inputFile=new File(saveValue );
			if (!inputFile.exists()){
				landReport.report(Reportable.WARNING,inputFile.getAbsolutePath()+"がありません");
				return totalMeasureCount;
			}
			String fileSaveValue=csvPatchJgdFrom0Dialog.getSaveAny();
			if (fileSaveValue==null || fileSaveValue.length()==0){
				landReport.report(Reportable.WARNING,"出力ファイルが指定されていません");
				return totalMeasureCount;
			}
			File outFile=new File(fileSaveValue );
			// In single-file mode the point count from process04 is not added to
			// totalMeasureCount.
			process04(inputFile.getName()+" ",  inputFile,pointChecker,singleSourceFile,outFile, checkInfo, checkInfoWithSource, pointRect3d );
		}

		return totalMeasureCount;

	}

	/**
	 * テキストファイルを補正して別名に保存します
	 *
	 * @param inport
	 * @param inputTxtFile 読み取り元テキストファイル
	 * @param pointChecker outファイルから読み取られたデータ群 nullなら.outのフォルダから読む
	 * @param singleSourceFile .outファイルのあるフォルダ
	 * @param outputTxtFile 保存先テキストファイル
	 * @param checkInfo  点ごとのチェック情報
	 * @param checkInfoWithSource ファイルごとのチェック情報
	 * @param pointRect3d 経度緯度標高
	 * @return 補正した点数
	 */
	private int process04(String inport, File inputTxtFile, PointChecker pointChecker, File singleSourceFile, File outputTxtFile,CheckInfo checkInfo,CheckInfo checkInfoWithSource,Rect3d pointRect3d ){

		//pointChecker がnullの場合、インプットのファイル名から.outを読み取る
		PointChecker pointCheckerLocal=pointChecker;
		if (pointCheckerLocal==null){

			if (singleSourceFile==null){
				ErrorLog.println("CSVPatchJgdFrom0Action::process04 folderOpenOut is null");
				return 0;
			}

			// The .out file is matched by base name, for example input pts.csv pairs with pts.out
			// in the .out folder.
			String bodyName=StringUtil.getBodyName(inputTxtFile.getName());
			File sourceOutFile=new File(singleSourceFile,bodyName+"."+EXTENSION_OUT);
			if (!sourceOutFile.exists()){
				landReport.report(Reportable.WARNING,"「"+inputTxtFile.getName()+"」に対応する「"+sourceOutFile.getAbsolutePath()+"」がありません");
				return 0;
			}
			pointCheckerLocal=createPointChecker(sourceOutFile);
			if (pointCheckerLocal==null){
				return 0;
			}
		}


		landReport.report(Reportable.REPORT, inputTxtFile.getAbsolutePath()+"...");

		//ファイルを開く
		int xIndex=csvPatchJgdFrom0Dialog.getColumnIndexX();
		int yIndex=csvPatchJgdFrom0Dialog.getColumnIndexY();
		int zIndex=csvPatchJgdFrom0Dialog.getColumnIndexZ();
		int headerRow=csvPatchJgdFrom0Dialog.getHeaderRow();
		// Each returned point keeps its original text line as its source, which process06 later
		// splits and rewrites; the true argument and 0 are passed through unchanged to the reader.
		Point3s [] inputPoints=TXTReadPointUtil.readPointFile0(inputTxtFile , xIndex, yIndex, zIndex, true,0,headerRow,this,landReport );

		if (inputPoints==null){
			return 0;
		}


		// pointRect3d is widened by every input file, so across a batch it ends up holding the
		// extent of all files.
		pointRect3d.expand(inputPoints);

		if (measureCanceled){
			return 0;
		}

		//入力ファイルからヘッダを読み出すならここ
		String[] loadHeaderRows=null;
		if (headerRow>0){
			// The header lines are re-read as raw text so they can be copied verbatim to the
			// output ahead of the data.
			loadHeaderRows=TXTFileUtil.readTxtFileHeader(inputTxtFile, headerRow, landReport);
		}

		//区切りを判別
		String delimitor=TXTFileUtil.getDelimitorXyz(inputTxtFile, landReport);
		if (delimitor==null){
			//ここには来ないはず
			ErrorLog.println("CSVPatchJgdFrom0Action::process04 cannot get delimitor");
			return 0;
		}
		//パッチを適用してファイルに保存
		int measureCount=process05(inputTxtFile ,inputPoints,loadHeaderRows,delimitor , pointCheckerLocal ,outputTxtFile,checkInfo);

		//ファイル全体の範囲をチェック情報に追加
		Rect3d fileRect3d=new Rect3d();
		// The box uses the points as read from the input, before correction, and adds one entry
		// per file to checkInfoWithSource.
		fileRect3d.expand(inputPoints);
		Polyline3d boxPolyline3d=fileRect3d.createPolyline3dBox1();
		Point3d centerPoint3d=fileRect3d.createPoint3d();
		consecutiveConfirm++;
		checkInfoWithSource.addInfo(consecutiveConfirm, inputTxtFile.getName()+"点数="+Fmt.insertComma(inputPoints.length), boxPolyline3d, centerPoint3d, boxPolyline3d);

		return measureCount;

	}

	private int process05(File inputTxtFile,Point3s[] inputPoints, String[] loadHeaderRows, String delimitor,PointChecker pointChecker, File outputTxtFile,CheckInfo checkInfo ){
		int measureCount=0;

		FileOutputStream fileOutputStream;
		try {
			// The output file is created or truncated before any line is written; if it cannot be
			// opened, nothing is saved and 0 is returned.
			fileOutputStream = new FileOutputStream(outputTxtFile );
			BufferedOutputStream bufferedOutputStream=new BufferedOutputStream( fileOutputStream);
			PrintStream printStream=new PrintStream(bufferedOutputStream);

			//ヘッダを出力する
			if (loadHeaderRows!=null){
				for (int i=0;i< loadHeaderRows.length;i++ ){
					printStream.println( loadHeaderRows[i]);
				}
			}

			measureCount=process06(inputTxtFile, inputPoints,  delimitor ,pointChecker,printStream,checkInfo);

			// Closing the PrintStream also flushes the buffered and file streams beneath it;
			// without it, buffered lines could be lost.
			printStream.close();

			landReport.reportSave(outputTxtFile,"点数=" + Fmt.insertComma( inputPoints.length));
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING,outputTxtFile.getAbsolutePath()+"を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING,outputTxtFile.getAbsolutePath()+"保存でエラーが発生しました");
		}
		return measureCount;
	}

	private int process06(File inputTxtFile,Point3s[] inputPoints, String delimitor ,PointChecker pointChecker, PrintStream printStream,CheckInfo checkInfo ){
		int measureCount=0;
		int colomnIndexX=csvPatchJgdFrom0Dialog.getColumnIndexX() ;
		int colomnIndexY= csvPatchJgdFrom0Dialog.getColumnIndexY() ;

		// Sampling step, at least 1. For 100 points the step is 100/8 = 12, so indexes 0, 12, … 96
		// are candidates, giving up to 9 entries; for fewer than 8 points the step is 1 and every
		// matched point is sampled.
		int stepSource=inputPoints.length/ COUNT_CHECK_INFO;
		if (stepSource==0){
			stepSource=1;
		}

		consecutiveChecked=0;

		for (int i=0;i<inputPoints.length ;i++ ){
			//点ごとに補正ファイルを使用
			Point3s outPoint3s=pointChecker.searchPoint(inputPoints[i].x, inputPoints[i].y, null, true);
			if (outPoint3s!=null){

				//ファイルからデータセットをっとく
				DataSet dataSet=(DataSet)outPoint3s.getSource();

				//出力の文字配列をパースして
				String inLine=(String)inputPoints[i].getSource();
				// The raw line is re-split, and only the X and Y fields are replaced. Other fields
				// keep their exact text, and the column indexes must fall within the split array.
				String[] answerStringList=StringUtil.parseAnyToString(inLine, delimitor);

				//パッチしていない座標を書き換える
				answerStringList[colomnIndexX]=dataSet.dstX;
				answerStringList[colomnIndexY]=dataSet.dstY;

				//文字にする
				for (int j=0;j<answerStringList.length ;j++ ){
					if (j>0){
						printStream.print(delimitor);
					}
					printStream.print(answerStringList[j]);
				}
				printStream.println();
				measureCount++;

				// Only sampled indexes that also matched produce a check entry, so a file with
				// many misses can yield fewer than the target.
				if (i%stepSource==0){
					double x1= StringUtil.parseDouble(dataSet.dstX);
					double y1= StringUtil.parseDouble(dataSet.dstY);
					double dx= (x1-dataSet.srcX);
					double dy= (y1-dataSet.srcY);

					// Planar displacement between the .out source and corrected X and Y; for
					// example dx 0.3 and dy 0.4 gives 0.5, shown with five decimals.
					double cos1=Math.sqrt(dx*dx + dy*dy);
					String mes=inputTxtFile.getName()+" "+(i+1)+" / "+inputPoints.length+" 移動量="+Fmt.fmt(cos1, DECIMAL_PLACE_5)+"m";
					//チェック座標 Z値
					Point3d point3d=new Point3d(inputPoints[i].x, inputPoints[i].y, inputPoints[i].z);

					//移動前後を結ぶ線をつくる
					Polyline3d polyline3d=new Polyline3d(2);
					polyline3d.add(inputPoints[i].x, inputPoints[i].y, inputPoints[i].z);
					// The line from old to new position keeps the input Z at both ends, so it
					// shows only the horizontal shift.
					polyline3d.add(x1, y1, inputPoints[i].z);

					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, mes, polyline3d, point3d, polyline3d);
				}
			} else {
				Chk.wrt("CSVPatchJgdFrom0Action::process06 not match");
				//一致しない行は元のまま出力する
				printStream.println((String)inputPoints[i].getSource());
			}
		}
		return measureCount;
	}


	/**
	 * outファイルからチェッカー用データセットを作成します
	 * @param sourceOutFile 補正結果のoutファイル
	 * @return チェッカー 有効な行がなければnull
	 */
	private PointChecker createPointChecker(File sourceOutFile){

		//ファイルの文字で配列を作成
		CSVData csv = TXTFileUtil.readTxtOfSpace(sourceOutFile,landReport);
		if (csv==null){
			return null;
		}

		int rowCount=csv.getRowCount();
		landReport.reportOpen(sourceOutFile, " 行数="+rowCount);

		ArrayList<DataSet> arrayList=new ArrayList<DataSet>( rowCount );
		int hitCount=0;
		int missCount=0;

		for (int rowIndex=0;rowIndex<rowCount;rowIndex++){
			int columnCount=csv.getColumnCount(rowIndex);
			//列数が5以上だといけます
			if (columnCount>4){
				String x0= csv.getString(rowIndex,0);
				if (x0!=null && x0.length()!=0 && x0.charAt(0)!='#'){
					String y0= csv.getString(rowIndex,1);
					String x1= csv.getString(rowIndex,2);
					String y1= csv.getString(rowIndex,3);

					DataSet dataSet=new DataSet();
					// The .out columns are read crosswise: column 1 becomes X and column 0 becomes
					// Y, and likewise columns 3 and 2 for the corrected point, so lookups in
					// process06 match the input files' X and Y order.
					dataSet.srcX=StringUtil. parseDouble(y0);
					dataSet.srcY=StringUtil. parseDouble(x0);

					// The failure marker is matched as an exact string, so a value written
					// differently, such as "-9999.0", counts as a success.
					if (x1.compareTo(UN_TRANSOFORM_STRING)!=0 && y1.compareTo(UN_TRANSOFORM_STRING)!=0 ){
						dataSet.status=true;
						dataSet.dstX=y1;
						dataSet.dstY=x1;
						hitCount++;
					} else {
						Chk.wrt("CSVPatchJgdFrom0Action::createPointChecker fail point row="+rowIndex);
						dataSet.status=false;
						//失敗のときは元データをとっとく
						dataSet.dstX=y0;
						dataSet.dstY=x0;
						missCount++;
					}

					arrayList.add(dataSet);
				}
			}
		}

		if (arrayList.isEmpty()){
			landReport.report(Reportable.WARNING,sourceOutFile.getAbsolutePath()+"に有効な行がありません");
			return null;
		}

		Chk.wrt("CSVPatchJgdFrom0Action::createPointChecker arrayList.size = "+arrayList.size());

		Object[] objectArray=arrayList.toArray();
		DataSet[] dataSetArray=new DataSet[objectArray.length ];
		System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);

		landReport.reportOpen(sourceOutFile, " 組数="+objectArray.length );

		//チェッカーを仕込む
		Rect2d rect2d=new Rect2d();
		for (int i=0;i<dataSetArray.length ;i++ ){
			rect2d.expand(dataSetArray[i].srcX, dataSetArray[i].srcY);
		}

		PointChecker pointChecker=new PointChecker(rect2d ,dataSetArray.length);
		for (int i=0;i<dataSetArray.length ;i++ ){
			// Each point is stored with a fixed Z of -999.0 and its DataSet as the attached
			// source, which process06 reads back from the search result.
			pointChecker.addPoint(dataSetArray[i].srcX, dataSetArray[i].srcY, -999.0, dataSetArray[i], true );
		}


		landReport.report(Reportable.REPORT, sourceOutFile.getName()+" 補正OKの点数="+Fmt.insertComma(hitCount) );
		// Any failed transform raises the report level from REPORT to ATTENTION.
		if (missCount==0){
			landReport.report(Reportable.REPORT, sourceOutFile.getName()+" 補正NGの点数="+Fmt.insertComma(missCount) );
		} else {
			landReport.report(Reportable.ATTENTION, sourceOutFile.getName()+" 補正NGの点数="+Fmt.insertComma(missCount) );
		}

		return pointChecker;
	}
	/**
	 * outファイルの1行分のデータ
	 */
	private class DataSet{
		//補正しない元データ
		double srcX,srcY;
		//補正に成功したか
		boolean status;
		//新しい点
		String dstX,dstY;
	}


}
