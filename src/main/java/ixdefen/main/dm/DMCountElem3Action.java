/*
 * Counts the elements of every DM file in a chosen folder by class code and by real-data kind (0
 * to 6), using a CSV table of class codes and names, and writes the tallies to CSV files.
 * processDialog must run first, because it creates the modal dialog that later steps read their
 * paths from, and it sets the shared hasLicense flag. process00 then passes control through
 * runProcessing to processDirectory. processDirectory loads the code table with processOpenCsv,
 * then runs processDmFile for each DM file. Each processDmFile call tallies its file into per-code
 * DataSet arrays, optionally writes a per-file CSV and adds its counts into the run totals.
 * processSaveCsv and processSaveCsv7 then write the summaries.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMCountElem3Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the action's name and as the title of the confirmation and main dialogs.
	 */
	static final private String	MENU_NAME			= "要素数CSV保存(実データ区分)";

	public DMCountElem3Action(AppMediator appMediator){
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// hasLicense is only ever set to true here, so once a valid license has been seen, later
		// runs keep counting every element.
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}

		// If the user declines the confirmation, the run is cancelled before the dialog opens;
		// accepting leads to processDmFile skipping every tenth element.
		if (!hasLicense){
			String reason = "一部の情報を改変します";
			if ( ! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、" + reason)) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused, so later runs only re-initialize its fields and
		// keep its position.
		if (dmCountElem3Dialog == null) {
			dmCountElem3Dialog = new DMCountElem3Dialog(MENU_NAME, appMediator);
			dmCountElem3Dialog.initialize();
			dmCountElem3Dialog.pack();
			dmCountElem3Dialog.setLocationToCenter(landFrame);
		} else {
			dmCountElem3Dialog.initialize();
		}
		// setVisible blocks until the modal dialog closes, so isOK below sees the user's final
		// choice.
		dmCountElem3Dialog.setVisible(true);					// モーダル

		if (!dmCountElem3Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00( CheckInfo checkInfo, CheckInfo checkInfoOuter, Rect3d outsideRect) {
		// Always reports success; problems are sent to landReport as warnings instead.
		runProcessing(checkInfo, checkInfoOuter, outsideRect);
		return true;
	}

	private DMCountElem3Dialog dmCountElem3Dialog;

	/**
	 * GeoCoachのメイン処理。主なチェックをコードを呼び出す
	 * @param checkInfo
	 * @param checkInfoOuter
	 * @param outsideRect
	 */
	private void runProcessing(CheckInfo checkInfo, CheckInfo checkInfoOuter, Rect3d outsideRect) {

		processDirectory(checkInfo, checkInfoOuter, outsideRect);
	}
	/**
	 * @param checkInfo
	 * @param checkInfoOuter
	 * @param outsideRect
	 */
	private void processDirectory(CheckInfo checkInfo, CheckInfo checkInfoOuter, Rect3d outsideRect) {
		// DMフォルダ選択フォルダ
		String openDmPath = dmCountElem3Dialog.getOpenDm();
		File dmFolderFile = new File( openDmPath );
		if (!dmFolderFile.exists()){
			// そもそもDMフォルダがない
			landReport.report( Reportable.WARNING, "DMファイルのフォルダ" + dmFolderFile.getAbsolutePath() + "がありません");
			return;
		}
		// A null listing ends the run before the code table is read.
		File[] allDmFiles = DMFileUtil.listupDmFiles( dmFolderFile, landReport);
		if (allDmFiles == null){
			return;
		}

		// (1)の情報収集
		boolean[] exist = new boolean[10000];
		String[]  names = new String [10000];
		if (!processOpenCsv( exist, names )){
			return;
		}

		// CSV保存フォルダ(2)のゲット
		File saveDirectory = null;
		String saveCsv0 = dmCountElem3Dialog.getSaveCsv0();
		// The per-file output folder is optional, but if it is given and missing, the whole run
		// stops before any DM file is read.
		if (saveCsv0 != null && saveCsv0.length() > 0){
			saveDirectory = new File(saveCsv0);
			if (!saveDirectory.exists()){
				// フォルダがない
				landReport.report( Reportable.WARNING, "CSVファイル出力フォルダ" + saveDirectory.getAbsolutePath() + "がありません");
				return;
			}
		}
		// 全ファイルの全要素数を収集器
		DataSet[] allDataSets = new DataSet[10000];
		for( int j = 0; j < allDataSets.length; j++){
			allDataSets[j] = new DataSet();
		}
		// 実データ区分全カウンター
		int[] countsRealDataKindAll = new int[7];
		measureCountAll = allDmFiles.length;
		for (int nFile = 0; nFile < allDmFiles.length; nFile++) {
			measureCountCurrent = nFile;
			// Progress text such as "3/10 <path>", where the number is 1-based while
			// measureCountCurrent stays 0-based.
			measureString0 = (nFile+1) +"/" +allDmFiles.length +" " + allDmFiles[nFile].getAbsolutePath();
			processDmFile(allDmFiles[nFile],
					exist, names,
					saveDirectory,
					allDataSets,
					countsRealDataKindAll,
					checkInfo);
		}

										// すべてのファイルが終わったあと
		String saveCsv1 = dmCountElem3Dialog.getSaveCsv1();
		// The all-files CSV is written only when a path is given; appendExtension supplies the csv
		// extension.
		if (saveCsv1 != null && saveCsv1.length() > 0){
			String fname = StringUtil.appendExtension(saveCsv1, "csv", true);
			// (4)
			File file4 = new File( fname );
			processSaveCsv( exist, names, allDataSets, file4);
		}
		String saveCsv2 = dmCountElem3Dialog.getSaveCsv2();// オプションの
		// The kind summary file is optional and independent of the per-code totals.
		if (saveCsv2 != null && saveCsv2.length() > 0){
			String fname = StringUtil.appendExtension(saveCsv2, "csv", true);
			// (5)
			File file5 = new File( fname );
			processSaveCsv7( countsRealDataKindAll, file5);
		}

	}

	/**
	 * ファイルごとに処理
	 * @param dmFile 入力DMファイル
	 * @param outerExist   (1) csvファイルを読み込んだ結果、存在確認
	 * @param outerNames   (1) csvファイルを読み込んだ結果、名前の配列
	 * @param saveDirectory csvファイルの保存フォルダ
	 * @param allDataSets そのファイルの要素数を追加してゆく
	 * @param countsRealDataKindAll
	 * @param checkInfo
	 */
	private void processDmFile(File dmFile,
			boolean[] outerExist,
			String[]  outerNames,
			File saveDirectory,
			DataSet[] allDataSets,
			int[] countsRealDataKindAll,
			CheckInfo checkInfo) {
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if ( dmData == null){
			landReport.report( Reportable.WARNING,  dmFile.getAbsolutePath() + "がリードできません");
			return;
		}
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if ( dmElemArray == null){
			landReport.report( Reportable.WARNING,  dmFile.getAbsolutePath() + "には要素がありません");
			return;
		}
		// ファイルを無事読み込めた
		landReport.reportOpen(dmFile, "要素数=" + Fmt.insertComma(dmElemArray.length));

		// 集計
		DataSet[] oneFileDataSet = new DataSet[10000];
		for( int j = 0; j < oneFileDataSet.length; j++){
			oneFileDataSet[j] = new DataSet();
		}

		for( int nElem = 0; nElem < dmElemArray.length; nElem++){
			if (!hasLicense){
				// Element indices 0, 10, 20 and so on are skipped; for example, 25 elements give
				// only 22 counted.
				if ( nElem % 10 == 0){					continue;} // ライセンスなしでは10要素に1つを数えない
			}
			// この要素について
			int rightCode = dmElemArray[nElem].getClassCode();
			// Class codes outside 0 to 9999 are dropped without any warning.
			if (rightCode < 0 || oneFileDataSet.length <= rightCode){
				continue;
			}
			// Marking happens before the kind check, so a code missing from the table is flagged
			// even when its element is later rejected for a bad kind.
			if (!outerExist[rightCode]){
				oneFileDataSet[rightCode].noDefInTable = true; // 後で判定
			}
			int realKind = dmElemArray[nElem].getRealDataKindInt();
			// An element with an invalid kind is warned about once and is counted in neither the
			// per-code nor the per-kind totals.
			if (realKind < 0 || realKind >= 7){
				char               realDataKind = dmElemArray[nElem].getRealDataKindChar();
				String msg = "実データ区分=[" + realDataKind + "] " + dmFile.getName() + " 分類コード=" + dmElemArray[nElem].getClassCode();
				landReport.report( Reportable.WARNING, msg);
				continue;// 念の為
			}
			// 数  処理
			oneFileDataSet[rightCode].countElem[ realKind ]++;
			countsRealDataKindAll[realKind]++;
		}
		// (2)1ファイルの個別ファイル保存
		if (saveDirectory != null){
			// The output file takes the DM file's body name with a .csv extension and goes into
			// the chosen folder.
			File file2 = new File( saveDirectory , StringUtil.getBodyName( dmFile.getName() ) + ".csv");
			processSaveCsv( outerExist, outerNames,
					oneFileDataSet, file2);
		}

		// (1)の表に定義されていない分類コードを報告する
		for( int i = 0; i < oneFileDataSet.length; i++){
			if (oneFileDataSet[i].noDefInTable){
				// i はファイルにまざっている分類コード
				landReport.report( Reportable.WARNING,  dmFile.getName() + "の分類コード=" + i + "は「分類コードと名称」表で指定されていません");
			}
		}
		// たし算する
		for( int i = 0; i < oneFileDataSet.length; i++){
			// Merged after the per-file save; sumCount also carries the undefined-code flag into
			// the totals.
			allDataSets[i].sumCount( oneFileDataSet[i]); // トータル
		}
	}

	/**
	 * Counts for one class code, split by real-data kind, plus a flag for a code that is seen in a
	 * file but absent from the table.
	 */
	private class DataSet{
		int[] countElem;// 7

		boolean noDefInTable;
		DataSet() {
			countElem = new int[7];
			noDefInTable = false;
		}
		/**
		 * Sum over all seven kinds; this gives the element-count column.
		 */
		int getTotalCount() {

			int total = 0;
			for( int i = 0; i < countElem.length; i++){
				total += countElem[i];
			}
			return total;
		}
		/**
		 * 別のDataSetの要素数を加算する
		 * @param oneFileDataSet
		 */
		void sumCount(DataSet oneFileDataSet) {

			for( int i = 0; i < countElem.length; i++){
				countElem[i] += oneFileDataSet.countElem[i]; // トータル
			}
			// The flag only turns on, so the totals mark a code if any file had it undefined.
			if (oneFileDataSet.noDefInTable){
				this.noDefInTable = true; // だれかがTrueなら真

			}
		}

	}
	/**
	 * (2)ファイル別出力と(4)全ファイル合計出力の共通処理
	 * @param mainExist    (1)の表に定義されている分類コード
	 * @param mainNames    分類コードごとの名称
	 * @param mainDataSets 分類コードごとの要素数
	 * @param csvFile     指定された保存ファイル
	 */
	private void processSaveCsv(boolean[] mainExist,
			String[] mainNames,
			DataSet[] mainDataSets,
			File csvFile) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream( csvFile );

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			PrintStream p = new PrintStream(bufferedOutputStream);
							// ヘッダ行
							// "NO", "名称", "分類コード","要素数", そのあと実データ区分0～6
			p.print("NO,名称,分類コード,要素数");
			for( int i=0; i<7; i++ ){
				p.print(","+i);	// カンマ区切り
			}
			p.println();
							// データ行
			int row=0;
			for( int name_i=0; name_i<mainNames.length; name_i++ ){

				// Table codes get a row even with zero elements, and codes seen but undefined get
				// one too; row numbers count only the rows written.
				if (mainExist[name_i] || (mainDataSets[name_i].noDefInTable) ){
					// 読み込んだcsvファイルにある分類コード、または表に定義されていない分類コード
					row++;
					String name = mainNames[name_i];
					// With no name, the code number itself fills the name column.
					if (name == null || name.length() == 0){
						name = Integer.toString( name_i );
					}

					p.print( row + "," + name + "," + name_i + ",");	// カンマ区切り
					int total = mainDataSets[name_i].getTotalCount();
					// Zero counts become empty cells; for example, 3 elements all of kind 1 give
					// "1,name,code,3,,3,,,,,".
					if(total>0){p.print( total );}

					for (int nElem = 0; nElem < mainDataSets[name_i].countElem.length; nElem++) {
						// 区切り
						p.print(",");
						// 内容
						if ( mainDataSets[name_i].countElem[nElem] > 0){
							p.print( mainDataSets[name_i].countElem[nElem] );
						}
					}
					p.println();
				}
			}
			// Closing flushes the buffered stream; without it, buffered rows would be lost.
			p.close();
			landReport.reportSave(csvFile, "データの行数=" + Fmt.insertComma(row));
		} catch (FileNotFoundException e) {

			String msg = csvFile.getAbsolutePath() + "を開くことができませんでした。他のアプリケーションで開かれているかもしれません";
			landReport.report( Reportable.WARNING, msg);
		}

		// Runs after both a successful save and a failed open.
		appMediator.showReportLastRow();
	}
	/**
	 * 7区分の要素数の出力
	 * @param countsRealDataKindAll 7区分の要素数
	 * @param file5 出力ファイル
	 */
	private void processSaveCsv7(
			int[] countsRealDataKindAll,
			File file5) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream( file5 );

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			PrintStream p = new PrintStream(bufferedOutputStream);
			// ヘッダ行
			p.println("実データ区分,要素数,内容");
			// One row per kind 0 to 6, printing zeros explicitly, unlike the per-code CSV, which
			// leaves zero cells empty.
			for( int i=0; i<countsRealDataKindAll.length; i++ ){
				p.print(i);
				p.print(",");
				p.print(countsRealDataKindAll[i]);
				p.print(",");
				String name = DMElem.getRealDataKindName(i);
				p.print(name);
				p.println(); 			}
			p.close();
			landReport.reportSave(file5);
		} catch (FileNotFoundException e) {

			String msg = file5.getAbsolutePath() + "を開くことができませんでした。他のアプリケーションで開かれているかもしれません";
			landReport.report( Reportable.WARNING, msg);
		}

		appMediator.showReportLastRow();

	}

	/**
	 * 入力CSV(1)を読み込んで、分類コードと名称を取り出す
	 * @param exist 定義されている分類コード
	 * @param names 分類コードごとの名称
	 * @return 定義が1行以上読めたらtrue
	 */
	private boolean  processOpenCsv(
			boolean[] exist,
			String[]  names) {
		String open = dmCountElem3Dialog.getOpenCsv();
		if (open == null || open.length() == 0){

			landReport.report( Reportable.WARNING, "入力CSVファイルが空白です");
			return false;
		}
		File file1 = new File( open );
		if (!file1.exists()){
			landReport.report( Reportable.WARNING, "入力CSVファイル「" + file1.getAbsolutePath() + "」がありません");
			return false;
		}
		// ファイル読み込み開始
		CSVData csvData = new CSVData();
		boolean readOk = csvData.readCsvFile(file1.getAbsolutePath(), file1.getName(), landReport);
		if (!readOk) {
			return false;
		}
		int rowCount = csvData.getRowCount();
		// A table with only a header row, or none, stops the run without a specific warning.
		if (rowCount <= 1) {
			return false;
		}
		landReport.reportOpen(file1, "行数=" + Fmt.insertComma(rowCount));
								// 1行目分類コード,名称
		landReport.report(Reportable.REPORT, "分類コード,名称");
		int count = 0;
		// Row 0 is the header and is skipped; messages below use 1-based row numbers (nRow+1).
		for (int nRow = 1; nRow < rowCount; nRow++) {
			int jColumnCount = csvData.getColumnCount(nRow);
			if ( jColumnCount < 2){
								// 空白行
				continue;
			}
			String strCode = csvData.getString(nRow, 0);
			String strName = csvData.getString(nRow, 1);
			if (
					(strCode == null || strCode.length() == 0)
					&& (strName == null || strName.length() == 0)){
				continue; // 完全空行の場合はスキップ
			}
			// A row with a name but no code is warned about and skipped.
			if (strCode == null || strCode.length() == 0){
				String msg = file1.getAbsolutePath() + "の" + (nRow+1) + "行1列が空白です";
				landReport.report( Reportable.WARNING, msg);
				continue;
			}
			if (!StringUtil.isIntegerNumber(strCode)){
				String msg = file1.getAbsolutePath() + "の" + (nRow+1) + "行1列が「" + strCode + "」で、数字ではありません";
				landReport.report( Reportable.WARNING, msg);
				continue;
			}
			int classCode = StringUtil.parseInt( strCode);
			// Keeps codes inside the bounds of the arrays sized 10000 in processDirectory.
			if (classCode < 0 || 10000 <= classCode ){
				String msg = file1.getAbsolutePath() + "の" + (nRow+1) + "行1列の" + classCode + "は分類コードでありません";
				landReport.report( Reportable.WARNING, msg);
				continue;
			}
			if (strName == null || strName.length() == 0){
				String msg = file1.getAbsolutePath() + "の" + (nRow+1) + "行2列が空白です";
				landReport.report( Reportable.WARNING, msg);
				continue;
			}
			// A repeated code overwrites the earlier name, and each repeat still adds to count.
			exist[classCode] = true;
			names[classCode] = strName;
			landReport.report( Reportable.REPORT, classCode + "," + strName );
			count++;
		}
		landReport.report(Reportable.REPORT, "定義されている行数=" + Fmt.insertComma(count));
		// If no row yields a valid definition, the caller stops the whole run.
		if (count == 0 ){
			return false;
		}
		return true;
	}

}
