/*
 * Works over all the DM files listed in one folder in one of two modes. One mode counts elements
 * per classification code into a CSV. The other reads a CSV of codes to keep and writes each DM to
 * an output folder with every other element flagged deleted. processDialog checks the license and
 * shows a reused dialog, then process00 hands off to process01, which validates the input folder,
 * lists .dm/.kih files and branches on the dialog's mode. Listing runs through process10 and
 * process11, and retaining runs through readCsvFile, then process21 per file and process22 per
 * element. Both modes only handle codes 0 to 9999, and progress goes out through the inherited
 * measure fields.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
  * フォルダ DM→DM (9)
  */
public class DMFromFolderToFolder9Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	//メニュー名称
	private static final String MENU_NAME="指定した分類コードのみ残す";

	/**ダイアログ*/
	private DMFromFolderToFolder9Dialog dmFromFolderToFolder9Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator
	 */
	public DMFromFolderToFolder9Action(AppMediator appMediator){
		super(MENU_NAME,appMediator);
	}
	/**
	 * ダイアログを出して取り込む
	 * @return trueでOK
	 */
	@Override
	public boolean processDialog(){
		// Without a license the feature stops here, before any dialog is built.
		if(!AppOpt.isLicenseOK()){
			appMediator.showWarningDialog(MENU_NAME,
						"ライセンスが設定されていないので、この機能は使えません");
			return false;
		}

		LandFrame lf=appMediator.getLandFrame();
		// The dialog is built, packed and centred only once, then re-initialized on later runs;
		// process01 and its helpers read all paths and options from it, so processDialog must run
		// first.
		if(dmFromFolderToFolder9Dialog==null){
			dmFromFolderToFolder9Dialog=
					new DMFromFolderToFolder9Dialog(MENU_NAME,appMediator);
			dmFromFolderToFolder9Dialog.initialize();
			dmFromFolderToFolder9Dialog.pack();
			DialogUtil.setLocationToCenter(dmFromFolderToFolder9Dialog,lf);
		}else{
			dmFromFolderToFolder9Dialog.initialize();
		}
		dmFromFolderToFolder9Dialog.setVisible(true);
		// A cancelled dialog returns false so process00 is not reached.
		if(!dmFromFolderToFolder9Dialog.isOK()){
			return false;
		}
		return true;
	}
	/**
	 * 処理
	 * @param informationTableSelected 情報ファイル
	 * @param dmSelected DM
	 * @param geoStateEdit 元に戻す用
	 * @return true 続きの処理を継続する
	 */
	@Override
	public boolean process00(CheckInfo informationTableSelected,
				CheckInfo dmSelected,GeoStateEdit geoStateEdit){
		// The parameters are unused, and true is returned even when process01 stopped early on a
		// warning.
		process01();
		return true;
	}
	/**
	 * 処理
	 */
	private void process01(){
		String strOpenDm=dmFromFolderToFolder9Dialog.getOpenDm();
		if(strOpenDm==null||strOpenDm.length()==0){
			appMediator.showWarningDialog(
						"入力ファイルが指定されていません");
			return;
		}
		File targetFolder=new File(strOpenDm);
		if(!targetFolder.exists()){
			appMediator.showWarningDialog("ファイル["
							+strOpenDm+"]がありません");
			return;
		}
		// A null result means no .dm or .kih file was found, and both modes are skipped.
		File[] dmFileArray=DMFileUtil.listupDmFiles(targetFolder,landReport);
		if(dmFileArray==null)
		{
			landReport.report(Reportable.WARNING,
					targetFolder.getAbsolutePath()
					+"に.dmあるいは.kihがありません");
			return;
		}
		landReport.report(Reportable.REPORT,
				"入力フォルダ "+targetFolder.getAbsolutePath());
		// If both mode flags were set, listing wins; if neither is set, only the report refresh
		// below runs.
		if(dmFromFolderToFolder9Dialog.isProcessListupCode()){
			process10(dmFileArray);
		}else if(dmFromFolderToFolder9Dialog.isProcessRetainElement()){
			process20(dmFileArray);
		}
		appMediator.showReportLastRow();
	}
	/**
	 * リストアップ
	 * @param dmFileArray 対象ファイル配列
	 */
	private void process10(File[] dmFileArray){
		String strSaveCsv=dmFromFolderToFolder9Dialog.getSaveCsv();
		if(strSaveCsv==null||strSaveCsv.length()==0){
			landReport.report(Reportable.WARNING,
				"保存するCSVファイルが指定されていません");
			return;
		}
		File saveCsvFile=new File(strSaveCsv);

		// The index is the classification code, so codes below 0 or from 10000 up are silently
		// left uncounted.
		int[] count=new int[10000];

		// The measure fields publish progress as "current / total name" for each file.
		measureCountAll=dmFileArray.length;
		for(int n=0;n<dmFileArray.length;n++){
			measureCountCurrent=n;
			measureString0=(n+1)+" / "+dmFileArray.length
						+" "+dmFileArray[n].getName();
			DMData dmData=DMReadAction.createDmData(dmFileArray[n],appMediator);
			// A file that cannot be read is skipped and does not count toward the totals.
			if(dmData==null)continue;

			DMElem[] dmElemArray=dmData.getDmElemArray();
			if(dmElemArray==null)return;

			// Example: three elements with code 2101 and one with code 5 leave count[2101]=3 and
			// count[5]=1.
			for(int m=0;m<dmElemArray.length;m++){
				int k=dmElemArray[m].getClassCode();
				if(k>=0&&k<count.length){
					count[k]++;
				}
			}
		}
		try{
			FileOutputStream fos=new FileOutputStream(saveCsvFile);
			PrintStream ps=new PrintStream(fos);
			// The stream is closed only after process11 has written every row, and the returned
			// number of distinct codes goes into the save report.
			int countClass=process11(count,ps);
			ps.close();
			landReport.reportSave(saveCsvFile,"分類コード数="+countClass);
		}catch(FileNotFoundException ex){
			landReport.report(Reportable.WARNING,
				"ファイル"+saveCsvFile.getAbsolutePath()
				+"を開くことができません");
		}catch(IOException ex){
			landReport.report(Reportable.WARNING,
				"ファイル"+saveCsvFile.getAbsolutePath()
				+"の保存で何らかの問題が発生しました");
		}
	}
	/**
	 * CSVファイルを出力する
	 * @param count コードごとの数
	 * @param ps PrintStream
	 * @return コード数
	 */
	private int process11(int[] count,PrintStream ps){

		// Each row leaves the flag column empty; readCsvFile keeps a row only when that column is
		// filled, so marking it turns this listing into the retain list.
		ps.println("フラグ,分類コード,要素数,名称");
		int countClass=0;
		// Codes come out in ascending order and zero counts are skipped, so count[5]=1 gives the
		// row ",5,1," followed by the code name.
		for(int n=0;n<count.length;n++){
			if(count[n]>0){
				String codeName=DMInfo.getCodeName(n,true,true);
				ps.println(","+n
					+","+count[n]
					+","+codeName);
				countClass++;
			}
		}
		return countClass;
	}
	/**
	 * 残すべき要素を残すそのほかの要素は削除フラグをつける
	 * @param dmFileArray 対象ファイル配列
	 */
	private void process20(File[] dmFileArray){
		// readCsvFile returns null when the CSV is missing, unreadable or holds no valid code, and
		// then no file is touched.
		boolean[] retainElementArray=readCsvFile();
		if(retainElementArray==null)return;

		File saveFolder=null;
		String strSaveFolder=dmFromFolderToFolder9Dialog.getSaveDm();
		if(strSaveFolder!=null&&strSaveFolder.length()>0){
			saveFolder=new File(strSaveFolder);
			if(!saveFolder.exists()){
				appMediator.showWarningDialog("フォルダ["+saveFolder
						+"]がありません");
				return;
			}
		}
		// An empty path leaves saveFolder null, which is reported the same way as a missing
		// setting.
		if(saveFolder==null){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		landReport.report(Reportable.REPORT,
			"出力フォルダ "+saveFolder.getAbsolutePath());
		DMWriterOption writerOption
			=dmFromFolderToFolder9Dialog. getDmWriterOption();
		measureCountAll=dmFileArray.length;
		// Each file is read, filtered and written on its own, so a file that fails does not stop
		// the others.
		for(int n=0;n<dmFileArray.length;n++){
			measureCountCurrent=n;
			measureString0=(n+1)+" / "+dmFileArray[n].getName();
			process21(retainElementArray,
						dmFileArray[n],writerOption,saveFolder);
		}
	}
	/**
	 * 残すべき要素を残すそのほかの要素は削除フラグをつける
	 * 一つのファイル
	 * @param retainElementArray 残す要素を示す
	 * @param dmFile 対象DMファイル
	 * @param writerOption 書き込みオプション
	 * @param saveFolder 保存フォルダ
	 */
	private void process21(boolean[] retainElementArray,
				File dmFile,DMWriterOption writerOption,File saveFolder){
		DMData dmData=DMReadAction.createDmData(dmFile,appMediator);
		if(dmData==null)return;

		// process22 flags elements on the in-memory DMData, and the writer below then works from
		// that same object.
		int countSave=process22(retainElementArray,dmData);
		// When no element is kept, no output file is written for this DM.
		if(countSave<=0){
			landReport.report(Reportable.WARNING,
				dmData.getFileName()+"には残すべき要素がありません");
			return;
		}
		// The output keeps the input's file name, placed in the save folder.
		File saveDm=new File(saveFolder,dmFile.getName());
		// These four format flags are copied from the source so the rewritten file follows the
		// input's record layout.
		boolean contourIs3DRecord=dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord=dmData.getPointHasCoordRecord();
		boolean typicalPointZero=dmData.getTypicalPointZero();
		boolean attributeValueSpace=dmData.getAttributeValueSpace();
		DMWriter dmWriter=new DMWriter(dmData,
			contourIs3DRecord,pointHasCoordRecord,typicalPointZero,attributeValueSpace);
		dmWriter.setUp();
		try{
			// Extended DM input passes 1, and everything else passes 0.
			int version_1_or_2=(dmData.isFromExtendDm())?1:0;
			if(!dmWriter.writeDmFile(saveDm.getAbsolutePath(),
							version_1_or_2,writerOption,landReport,false)){
				return;
			}
			landReport.reportSave(saveDm,"保存した要素数="+countSave);
			//編集回数をリセットする
			dmData.resetEditCount();
			//編集状態を更新する
			appMediator.updateEditStatus();
		}catch(IncorrectFormatException ex){
			// Format and parsing errors are only printed to the console and leave no report entry.
			ex.printStackTrace();
		}catch(ParsingErrorException ex){
			ex.printStackTrace();
		}
		catch(OutOfMemoryError er){
			// On running out of memory, the code frees what it can, logs and shows a warning, and
			// stops this file.
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog(
					"メモリ不足で処理を中断しました");
			return;
		}
	}
	/**
	 * 残すべき要素を残すそのほかの要素は削除フラグをつけ残す要素の
	 * 数を返す
	 * @param retainElementArray 残す要素を示す
	 * @param dmData DMData
	 * @return 要素数
	 */
	private int process22(boolean[] retainElementArray,DMData dmData){
		DMElem[] dmElemArray=dmData.getDmElemArray();
		if(dmElemArray==null)return 0;

		int countRetain=0;
		for(int n=0;n<dmElemArray.length;n++){
			int classCode=dmElemArray[n].getClassCode();
			// Example: with retain[2101] true, a 2101 element is kept, while code 5 (unmarked), -1
			// or 10000 is flagged deleted.
			if(classCode>=0&&classCode<retainElementArray.length
					&&retainElementArray[classCode]){
				countRetain++;
			}else{
				dmElemArray[n].setDeleted(true);
			}
		}
		return countRetain;
	}
	/**
	 * CSVファイルを読み込み残すべき要素を取得する
	 * コードが存在したらtrue
	 * @return true 残すべき要素
	 */
	private boolean[] readCsvFile(){
		String strOpenCsv=dmFromFolderToFolder9Dialog.getOpenCsv();
		if(strOpenCsv==null||strOpenCsv.length()==0){
			landReport.report(Reportable.WARNING,
				"分類コードを指定するCSVファイルが指定されていません");
			return null;
		}
		File openCsvFile=new File(strOpenCsv);
		if(!openCsvFile.exists()){
			landReport.report(Reportable.WARNING,
				"分類コードを指定するCSVファイル「"
				+openCsvFile.getAbsolutePath()+"」がありません");
			return null;
		}
		CSVData csvData=CSVData.readCsvFile(openCsvFile,appMediator.getLandReport());
		if(csvData==null){
			ErrorLog.println("DMFromFolderToFolder9Action::readCsvFile"
				+" null csvData "+openCsvFile.getAbsolutePath());
			return null;
		}
		int rowCount=csvData.getRowCount();
		boolean[] retainElementArray=new boolean[10000];
		boolean foundCode=false;
		for(int n=0;n<rowCount;n++){
			String[] line=csvData.getString(n);
			// A row needs at least a flag column and a code column, both non-empty, to count.
			if(line==null||line.length<2)continue;

			String code0=line[0];
			if(code0==null||code0.length()==0)continue;

			String code1=line[1];
			if(code1==null||code1.length()==0)continue;

			// Example: the row "x,2101,3,name" marks code 2101, while "x,abc" or "x,12000" is
			// ignored.
			if(StringUtil.isIntegerNumber(code1)){
				int code=StringUtil.parseInt(code1);
				if(code>=0&&code<10000){
					retainElementArray[code]=true;
					foundCode=true;
				}
			}
		}
		// A file with rows but no usable code is treated like a missing file.
		if(!foundCode){
			landReport.report(Reportable.WARNING,
				"分類コードを指定するCSVファイル「"
				+openCsvFile.getAbsolutePath()+"」に有効な分類コードが"
				+"指定されていません");
			return null;
		}
		// First the total number of marked codes is reported, then each marked code with its name.
		int countCode=0;
		for(int n=0;n<retainElementArray.length;n++){
			if(retainElementArray[n])countCode++;
		}
		landReport.report(Reportable.REPORT,
				"保存する要素の分類コード コード数="+countCode);
		for(int n=0;n<retainElementArray.length;n++){
			if(retainElementArray[n]){
				landReport.report(Reportable.REPORT,
					" "+n+" "+DMInfo.getCodeName(n,true,true));
			}
		}
		return retainElementArray;
	}
}
