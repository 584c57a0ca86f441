/*
 * Drives the menu actions and the dialog callbacks for a DM index file: loading one, building or
 * refreshing an index record from DM data and saving it, writing a per-file class-code count CSV,
 * and checking DM data against the index. Chooser dialogs are created lazily and kept in fields,
 * so folder and filter choices persist between calls. The record being edited lives in
 * dmIndexRecCurrent, and DMIndexDialog reads and replaces it through the package-private methods.
 * DM data comes either from files picked in fileChooserOpenDm and parsed by readDmFile, or from
 * the DMMediator list already loaded in the application.
 */
package ixdefen.main.dm;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMIFileFilter;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMSavePanelIndex;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.TextAreaDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.BufferReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

public class DMIndexAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_EDIT = "インデックスファイル";
	static final String MENU_NAME_OPEN = "開く "+MENU_NAME_EDIT;

	/**
	 * Created on the first edit and then reused; openIndexFile, saveIndexFile and checkDmData1/2
	 * all dereference it, so they may only be called after processEdit has run.
	 */
	private DMIndexDialog dmIndexDialog;
	private String menuName;

	/**
	 * Stays null until the first edit creates an empty record; openIndexFile replaces it with the
	 * record it reads, and saveIndexFile updates it in place before writing.
	 */
	private DMIndexRec dmIndexRecCurrent = null; // 現在編集中のインデックスレコード

	static final String INDEX_FILE_CHECK = MENU_NAME_EDIT+"チェック";
	private AppMediator appMediator;

	/**
	 * Shared by processOpen and openIndexFile; whichever runs first decides its filter and
	 * starting folder, because the other only reuses the instance.
	 */
	private JFileChooser fileChooserIndexOpen = null;  //JFileChooserインスタンスを使い回す
	private JFileChooser fileChooserIndexSave = null;  //JFileChooserインスタンスを使い回す
	private JFileChooser fileChooserOpenDm    = null;  //JFileChooserインスタンスを使い回す
	private JFileChooser fileChooserCsv       = null;  //JFileChooserインスタンスを使い回す

	/**
	 * Only created when the save chooser is built under option key type 9, so it can stay null and
	 * isTypeExtend then defaults to false.
	 */
	private DMSavePanelIndex dmSavePanelIndex = null;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param appMediator アプリケーション全体のメディエータ
	 */
	public DMIndexAction(String menuName, AppMediator appMediator) {
		// The visible action label gets a trailing ellipsis, but menuName keeps the bare name that
		// actionPerformed compares against.
		super(menuName+"...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * ACTION処理<br>
	 * インデックスファイルを開く<br>
	 * インデックスファイルの編集<br>
	 */
	public void actionPerformed(ActionEvent e) {
		// compareTo(...)==0 acts as string equality, so the label must match one of the two
		// constants exactly or only an error-log line is written.
		if (this.menuName.compareTo(MENU_NAME_OPEN)==0) {
			processOpen();
		}
		else if (this.menuName.compareTo(MENU_NAME_EDIT)==0) {
			processEdit();
		}
		else {
			ErrorLog.println("DMIndexAction::actionPerformed menuName="+menuName);
		}
	}

	/**
	 * ・メニュー「開く インデックスファイル...」実行時の処理<br>
	 * ・インデックスファイルのデータを読み込む
	 */
	private void processOpen() {
		if (fileChooserIndexOpen == null){
			fileChooserIndexOpen = new JFileChooser();
			// The DMI filter and the remembered folder are applied only for the key types listed;
			// any other type gets an unfiltered chooser.
			switch (AppOpt.getOptKeyType()){
			case 4:
			case 9:
			case 10:
			case 13:
				//「開く ファイル」のファイルフィルタをDMIFileFilterに限定する
				fileChooserIndexOpen.setFileFilter(new DMIFileFilter());
				LastFolder.updateCurrentDirectory(fileChooserIndexOpen, 260);
				break;
			default:
				break;
			}
			SwingUtil.increaseFileChooserHeight(fileChooserIndexOpen);
		}

		// root frame
		LandFrame landFrame = appMediator.getLandFrame();
		if (fileChooserIndexOpen.showOpenDialog(landFrame) !=
			JFileChooser.APPROVE_OPTION){
			return;
		}
		File file = fileChooserIndexOpen.getSelectedFile();
		if (file == null){
			return;
		}
		// Records the chosen file's folder under the same key that updateCurrentDirectory read, so
		// the next session starts there.
		LastFolder.setFolderName(file, 260, "dmi");

		appMediator.popReportPanel();
		LandReport landReport = appMediator.getLandReport();
		try {
			DMIndexRec dmIndexRec = new DMReader().readIndexFile(file.getAbsolutePath(), landReport);
			// A null record means the reader gave up without throwing, and nothing is installed in
			// that case.
			if (dmIndexRec == null){
				return;
			}
			// This path installs the read record as the shared singleton rather than as
			// dmIndexRecCurrent, so the edit dialog's record stays unchanged.
			DMIndexRec.setSingleton(dmIndexRec);
			landReport.report(Reportable.REPORT, file.getAbsolutePath()+"をリードしました");
		}
		catch (DMFormatException ex){
			landReport.report(Reportable.WARNING, ex.getMessage());
			landReport.report(Reportable.WARNING, "ファイルリードを中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(ex.getMessage()+"\nファイルリードを中断しました");
			return;
		}
	}

	/**
	 * 「インデックスファイル...」メニュー実行時の処理
	 */
	private void processEdit(){
		// The number of loaded DM data sets is passed to the dialog on every show, so the dialog
		// sees the current count even when it is reused.
		int dmListSize = appMediator.getDmMediatorList().size();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmIndexRecCurrent == null){
			dmIndexRecCurrent = new DMIndexRec();
		}
		// The dialog is built, packed and centred only once; later calls just re-initialize it
		// with the current record and count.
		if (dmIndexDialog == null){
			dmIndexDialog = new DMIndexDialog(menuName, this);
			dmIndexDialog.initialize(dmIndexRecCurrent, dmListSize, appMediator);
			dmIndexDialog.pack();
			dmIndexDialog.setLocationToCenter(landFrame);
		}
		else{
			dmIndexDialog.initialize(dmIndexRecCurrent, dmListSize, appMediator);
		}
		dmIndexDialog.setVisible(true);
	}

	DMIndexRec getDmIndexRec(){
		return dmIndexRecCurrent;
	}

	/**
	 * インデックスファイルを開く
	 * @return 正常終了ならtrue
	 */
	boolean openIndexFile(){
		// This lazy setup differs from processOpen: it also sets the general current directory and
		// filters only for key type 9, yet the same field is shared, so whichever method runs
		// first fixes the configuration.
		if (fileChooserIndexOpen == null){
			fileChooserIndexOpen = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserIndexOpen);

			appMediator.updateCurrentDirectory(fileChooserIndexOpen, 0); //常用ディレクトリ設定
			switch (AppOpt.getOptKeyType()){
			case 9:
				//「開く ファイル」のファイルフィルタをDMIFileFilterに限定する
				fileChooserIndexOpen.setFileFilter(new DMIFileFilter());
				LastFolder.updateCurrentDirectory(fileChooserIndexOpen, 260);
				break;
			default:
				break;
			}
		}

		// root frame
		LandFrame landFrame = appMediator.getLandFrame();
		if (fileChooserIndexOpen.showOpenDialog(landFrame) !=
			JFileChooser.APPROVE_OPTION){
			return false;
		}
		File file = fileChooserIndexOpen.getSelectedFile();
		if (file == null){
			return false;
		}
		LastFolder.setFolderName(file, 260, "dmi");

		// Depends on dmIndexDialog already existing, which processEdit guarantees before the
		// dialog can call back here.
		this.dmIndexDialog.updateIni(false, null);

		LandReport landReport = appMediator.getLandReport();
		try {
			DMIndexRec dmIndexRec = new DMReader().readIndexFile(file.getAbsolutePath(), landReport);
			if (dmIndexRec == null){
				return false;
			}
			// Only a successful read replaces the record being edited; on cancel, null or format
			// error the previous record is kept and false is returned.
			this.dmIndexRecCurrent = dmIndexRec;
			landReport.report(Reportable.REPORT, file.getAbsolutePath()+"をリードしました");
		}
		catch (DMFormatException ex){
			landReport.report(Reportable.WARNING, ex.getMessage());
			landReport.report(Reportable.WARNING, "ファイルリードを中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(ex.getMessage()+"\nファイルリードを中断しました");
			return false;
		}
		return true;
	}

	/**
	 * インデックスファイルを保存する
	 */
	boolean saveIndexFile(){
		// Both license checks come before any dialog, so an unlicensed or check-only license never
		// reaches the choosers.
		if (!AppOpt.isLicenseOK()){
			appMediator.showWarningDialog(this.menuName, "ライセンスが設定されていないので、この機能は使えません");
			return false;
		}
		if (AppOpt.isOptCheck()){
			appMediator.showWarningDialog(this.menuName, "ライセンスはチェック版ですのでこの機能は使えません");
			return false;
		}
		if (dmIndexRecCurrent == null){
			ErrorLog.println("DMIndexAction::saveIndexFile null dmIndexRec");
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();
		File[] fa = null;
		// In the save-files mode a first chooser picks the DM files to scan, which is why the
		// titles read step 1/2 and 2/2.
		if (dmIndexDialog.isSaveFiles()){
			createFileChooserDm(true);
			if (fileChooserOpenDm.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION){
				return false;
			}
			File file = fileChooserOpenDm.getSelectedFile();
			if (file == null){
				return false;
			}
			// Multi-selection is on, so all picked files are used; the single selected-file test
			// above only rejects an empty pick.
			fa = fileChooserOpenDm.getSelectedFiles();
			if (fa == null || fa.length == 0){
				return false;
			}
			LastFolder.updateCurrentDirectory(fileChooserOpenDm, 350);
		}

		if (fileChooserIndexSave == null) {
			fileChooserIndexSave = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserIndexSave);
			appMediator.updateCurrentDirectory(fileChooserIndexSave, 0);
			switch (AppOpt.getOptKeyType()) {
			case 9:
				fileChooserIndexSave.setFileFilter(new DMIFileFilter());
				this.dmSavePanelIndex = new DMSavePanelIndex(menuName+"保存");
				fileChooserIndexSave.setAccessory(this.dmSavePanelIndex);
				LastFolder.updateCurrentDirectory(fileChooserIndexSave, 261);
				break;
			default:
				break;
			}
		}
		if (dmIndexDialog.isSaveFiles()){
			fileChooserIndexSave.setDialogTitle("保存するインデックスファイル (2/2)");
		}
		else{
			fileChooserIndexSave.setDialogTitle("保存するインデックスファイル");
		}
		if (fileChooserIndexSave.showSaveDialog(landFrame) !=
			JFileChooser.APPROVE_OPTION){
			return false;
		}
		File file = fileChooserIndexSave.getSelectedFile();
		if (file == null){
			return false;
		}
		LastFolder.setFolderName(file, 261, "dmi");

		// Persists the settings of the save accessory and the dialog only after a target file has
		// been chosen, so cancelling leaves them untouched.
		if (this.dmSavePanelIndex != null){
			this.dmSavePanelIndex.updateIni(false);
		}
		this.dmIndexDialog.updateIni(false, null);

		/*
		 * DMIndexRecを現在のDMデータ状態に合わせて更新し、ファイルを保存する
		 */
		StringBuffer sbCsv = new StringBuffer("ファイル名,図郭識別番号,ファイルサイズ(KB)");
		boolean isTypeExtend = false;
		if (this.dmSavePanelIndex != null){
			isTypeExtend = this.dmSavePanelIndex.isTypeExtend();
		}
		// Three mutually exclusive modes: rescan the chosen files, rescan the loaded data, or
		// write the record as it is; the boolean passed to writeIndexFile is true only in the last
		// case.
		if (dmIndexDialog.isSaveFiles()){
			updateFromDmData(dmIndexRecCurrent, fa, sbCsv);
			DMWriter.writeIndexFile(file.getAbsolutePath(), dmIndexRecCurrent, false, isTypeExtend, landReport);
		}
		else if (dmIndexDialog.isSaveOpend()){
			updateFromDmData(dmIndexRecCurrent, null, sbCsv);
			DMWriter.writeIndexFile(file.getAbsolutePath(), dmIndexRecCurrent, false, isTypeExtend, landReport);
		}
		else if (dmIndexDialog.isSaveOrg()){
			DMWriter.writeIndexFile(file.getAbsolutePath(), dmIndexRecCurrent, true, isTypeExtend, landReport);
		}
		else{
			ErrorLog.println("DMIndexAction::saveIndexFile unknown option");
			return false;
		}
		landReport.report(Reportable.REPORT, file.getAbsolutePath()+"を保存しました");
		landReport.report(Reportable.SEPARATOR, null);
		landReport.report(Reportable.REPORT, sbCsv.toString());
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.popReportPanel();
		appMediator.showReportLastRow();
		return true;
	}

	/**
	 * 引用するDMデータファイルのリストを元に、DMIndexRecの状態を更新する<br>
	 * @param dmIndexRec DMインデックスファイル設定
	 * @param files 上記を更新するためにリードするDMファイル一覧
	 * @param sbCsv CSV形式のファイルリスト（リード結果）
	 */
	private void updateFromDmData(DMIndexRec dmIndexRec, File[] files, StringBuffer sbCsv){
		// root frame
		LandReport landReport = appMediator.getLandReport();
		// Only used when files is null, meaning the loaded DMMediator list is the data source
		// instead of files on disk.
		ArrayList<DMMediator> al = null;

		int size = 0;
		if (files != null){
			size = files.length;
		}
		else{
			al = appMediator.getDmMediatorList();
			size = al.size();
		}
		// With nothing to scan the record is left exactly as it was, and its flags are not reset.
		if (size <= 0){
			return;
		}

		// Use-type flags and dimension kinds are cleared first so the record reflects only the
		// data scanned now and not what was read from the old index file.
		dmIndexRec.initUseDataTypeFlag();
		dmIndexRec.initCoordDimensionKind();
		String[] sheetNumbers = new String[size]; //リードしたDMデータ図郭識別一覧
		boolean hasShift = false;
		boolean hasHidden = false;
		DMData dmData = null;
		String fname = null;
		long fileSize = 0;
		int version = -1;
		for (int i=0; i<size; i++){
			if (files != null){
				dmData = readDmFile(files[i]);

				// A file that fails to read still takes its slot as an eight-space sheet number,
				// so the array keeps one entry per file and the failure gets no CSV row.
				if (dmData == null){
					StringBuffer sb = new StringBuffer(8);
					for (int j=0; j<8; j++){
						sb.append(" "); //スペースで8文字埋める
					}
					sheetNumbers[i] = sb.toString();
					continue;
				}
				landReport.report(Reportable.REPORT, files[i].getAbsolutePath()+"を参照");
				fname = files[i].getName();
				fileSize = files[i].length();
			}
			else {
				DMMediator dmMediator = al.get(i);
				dmData = dmMediator.getDmData();
				File file = dmMediator.getOpenFile();
				fname = file.getName();
				fileSize = file.length();
			}
			// Overwritten on each scanned data set, so the version stored in the record is that of
			// the last one read; it stays -1 if none could be read.
			version = dmData.getVersionInt();
			sheetNumbers[i] = dmData.getSheetNumber();
			Object[] elems = dmData.getElementArray();
			for (int j=0, n=elems.length; j<n; j++) {
				DMElem elem = (DMElem)elems[j];
				int fileClassCode = elem.getClassCode();
				int recordType = elem.getRecordType();
				dmIndexRec.setUseDataTypeFlag(fileClassCode, recordType);
				// hasShift and hasHidden latch to true on the first element with a nonzero value
				// and never go back to false.
				if (!hasShift && elem.getShiftKindValue()!=0) {
					hasShift = true;
				}
				if (!hasHidden && elem.getHiddenKind()!=0) {
					hasHidden = true;
				}
				// Real data kinds 2 and 3/6 set 2D and 3D directly; kinds 0 and 1 set a dimension
				// only for DMPoint, using the point's own 3D flag; other kinds leave the code's
				// dimension untouched.
				switch (elem.getRealDataKindInt()){
				case 0:
				case 1:
					if (elem instanceof DMPoint){
						if (elem.is3D()){
							dmIndexRec.setCoordDimensionKind(fileClassCode, 3);
						}
						else {
							dmIndexRec.setCoordDimensionKind(fileClassCode, 2);
						}
					}
					break;
				case 2:
					dmIndexRec.setCoordDimensionKind(fileClassCode, 2);
					break;
				case 3:
				case 6:
					dmIndexRec.setCoordDimensionKind(fileClassCode, 3);
					break;
				default:
					break;
				}
			}
			// The size is rounded to the nearest kilobyte: 1535 bytes gives (1535+512)/1024 = 1,
			// while 1536 bytes gives 2048/1024 = 2.
			sbCsv.append("\n"+fname+","+sheetNumbers[i]+","+((fileSize+512)/1024));
		}
		// Sorting happens only after every CSV row is built, because the rows index sheetNumbers
		// by file position; padded entries from failed reads sort before the others.
		Arrays.sort(sheetNumbers);
		dmIndexRec.setDmVersionNumber(version);
		dmIndexRec.setSheetNumber(sheetNumbers);
		dmIndexRec.setHasShift(hasShift);
		dmIndexRec.setHasHidden(hasHidden);
	}

	/**
	 * 1つのファイルパスを指定してデータを読み込む
	 * @param file 読み込むDMデータファイル
	 * @return  リードしたDMデータファイル
	 */
	private DMData readDmFile(File file) {
		// root frame
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		DMReader dmReader = new DMReader();
		try {
			// Symbol lists for the three scales are passed to the reader on each call.
			ArrayList[][] symbolList500  = appMediator.getSymbolList(500);
			ArrayList[][] symbolList1000 = appMediator.getSymbolList(1000);
			ArrayList[][] symbolList2500 = appMediator.getSymbolList(2500);
			DMData dmData = dmReader.readDmFile0
				(file.getAbsolutePath(), file.getName(), true,
				 symbolList500, symbolList1000, symbolList2500, null,
				 landReport, false, true, landFrame);
			return dmData;
		}
		catch (DMFormatException ex){
			landReport.report(Reportable.WARNING, ex.getMessage());
			landReport.report(Reportable.WARNING, "ファイルリードを中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(ex.getMessage()+"\nファイルリードを中断しました");
			return null;
		}
		catch (IncorrectFormatException ex){
			ex.printStackTrace();
			return null;
		}
		catch (ParsingErrorException ex){
			ex.printStackTrace();
			return null;
		}
		catch (java.lang.OutOfMemoryError ex) {
			// Asks for a collection after running out of memory so the report and dialog that
			// follow have room to run.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return null;
		}
	}

	/**
	 * 「分類コード集計リスト保存...」
	 */
	void saveCodeTable0(){
		if (!AppOpt.isLicenseOK()){
			appMediator.showWarningDialog(this.menuName, "ライセンスが設定されていないので、この機能は使えません");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The returned report is not used here; saveCountTable1 fetches it again.
		appMediator.getLandReport();
		createFileChooserDm(true);
		if (fileChooserOpenDm.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION){
			return;
		}
		File file = fileChooserOpenDm.getSelectedFile();
		if (file == null){
			return;
		}
		File[] fa = fileChooserOpenDm.getSelectedFiles();
		if (fa == null || fa.length == 0){
			return;
		}

		if (fileChooserCsv == null) {
			fileChooserCsv = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserCsv);
			appMediator.updateCurrentDirectory(fileChooserCsv, 0);
			fileChooserCsv.setFileFilter(new CSVFileFilter());
		}
		fileChooserCsv.setDialogTitle("保存するCSVファイル (2/2)");
		if (fileChooserCsv.showSaveDialog(landFrame) !=
			JFileChooser.APPROVE_OPTION){
			return;
		}
		File fileCsv = fileChooserCsv.getSelectedFile();
		if (fileCsv == null){
			return;
		}
		// The report panel is brought forward before the read loop so per-file messages are
		// visible as they are written.
		this.appMediator.popReportPanel();

		//csvファイルに保存
		saveCountTable1(fa, fileCsv);
	}

	/**
	 * 分類コード集計リスト(csvファイル)を出力する
	 * @param aFiles DMデータファイル一覧
	 * @param aCsvFile 出力する分類コード集計リスト(csvファイル)
	 */
	private void saveCountTable1(File[] aFiles, File aCsvFile){
		LandReport landReport = appMediator.getLandReport();
		int files =  aFiles.length;
		if (files <= 0) return;

		// One row of 10000 counters per file, indexed by class code; codes outside 0 to 9999 are
		// not counted.
		int[][] countAry = new int[files][];
		for (int i=0; i<files; i++){
			DMData dmData = readDmFile(aFiles[i]);
			// The counter row is allocated before the null check so a failed file still has an
			// all-zero row and shows as empty cells in its column.
			countAry[i] = new int[10000];
			if (dmData != null){
				landReport.report(Reportable.REPORT, aFiles[i].getAbsolutePath()+"を参照");
			}
			else{
				landReport.report(Reportable.WARNING, aFiles[i].getAbsolutePath()+"が参照できませんでした");
				continue;
			}
			Object[] elems = dmData.getElementArray();
			for (Object obj : elems){
				DMElem elem = (DMElem)obj;
				int code = elem.getClassCode();
				if (code>=0 && code<10000){
					countAry[i][code]++;
				}
			}
		}
		boolean csv = appMediator.isExtendDm();
		FileOutputStream fo;
		try {
			fo = new FileOutputStream(aCsvFile);
			BufferedOutputStream bo = new BufferedOutputStream(fo);
			PrintStream ps = new PrintStream(bo);
			// The header row starts with an empty cell for the code column, then one file name
			// body per column.
			for (int i = 0; i<files; i++) {
				ps.print(","+StringUtil.getBodyName(aFiles[i].getName()));
			}
			ps.println();
			// A code gets a line only if at least one file used it; for example code 1101 counted
			// 3 times in the first file and not in the second prints as 1101,3,, followed by the
			// code name.
			for (int i = 0; i<10000; i++){
				boolean dataExist = false;
				for (int j = 0; j<files; j++) {
					if (countAry[j][i]>0){
						dataExist = true;
						break;
					}
				}
				if (!dataExist){
					continue;
				}
				ps.print(i);
				for (int j = 0; j<files; j++) {
					if (countAry[j][i]>0){
						ps.print(","+countAry[j][i]);
					}
					else {
						ps.print(",");
					}
				}
				// Whether the extended DM setting is on is passed through to how the code name is
				// looked up.
				ps.println(","+DMInfo.getCodeName(i, false, csv));
			}
			ps.close();
		} catch (FileNotFoundException e) {
			return;
		}
		landReport.report(Reportable.REPORT, aCsvFile.getAbsolutePath()+"を保存しました");
	}

	/**
	 * 参照するDMファイルを選択する
	 * @param multiStep 処理が２段階のとき true
	 */
	private void createFileChooserDm(boolean multiStep){
		// Built only once; multi-selection is enabled so saveIndexFile, saveCodeTable0 and
		// checkDmData0 all receive arrays of files.
		if (fileChooserOpenDm == null){
			fileChooserOpenDm = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserOpenDm);
			String optDm = appMediator.updateCurrentDirectory(fileChooserOpenDm, 350);
			//DM用デフォルトフィルター設定
			if (optDm!=null && optDm.compareTo("kih")==0){
				fileChooserOpenDm.setFileFilter(new DMFFileFilter());
				fileChooserOpenDm.setFileFilter(new DMFileFilter());
				fileChooserOpenDm.setFileFilter(new KIHFileFilter());
			}
			else if (optDm!=null && optDm.compareTo("dmf")==0){
				fileChooserOpenDm.setFileFilter(new KIHFileFilter());
				fileChooserOpenDm.setFileFilter(new DMFileFilter());
				fileChooserOpenDm.setFileFilter(new DMFFileFilter());
			}
			else {
				fileChooserOpenDm.setFileFilter(new DMFFileFilter());
				fileChooserOpenDm.setFileFilter(new KIHFileFilter());
				fileChooserOpenDm.setFileFilter(new DMFileFilter());
			}
			fileChooserOpenDm.setMultiSelectionEnabled(true);
		}
		// Only the title changes per call, so one chooser serves both the one-step and two-step
		// flows.
		if (multiStep){
			fileChooserOpenDm.setDialogTitle("参照するDMデータファイル (1/2)");
		}
		else {
			fileChooserOpenDm.setDialogTitle("参照するDMデータファイル");
		}

	}

	/**
	 * DMデータの「ファイルチェック」メニュー処理
	 */
	void checkDmData0(){

		File[] fa = null;
		// When the dialog is not in file-check mode fa stays null and checkDmData1 checks the data
		// already loaded in the application.
		if (dmIndexDialog.isCheckFiles()){
			createFileChooserDm(false);
			File file;
			if (fileChooserOpenDm.showOpenDialog(appMediator.getLandFrame())
				!= JFileChooser.APPROVE_OPTION){
				return;
			}
			file = fileChooserOpenDm.getSelectedFile();
			if (file == null){
				return;
			}
			fa = fileChooserOpenDm.getSelectedFiles();
			if (fa == null || fa.length == 0){
				return;
			}
		}
		checkDmData1(fa);
	}

	/**
	 * ファイル一覧で利用されているコード一覧を調査し、インデックスファイルに登録されているかを判定する。<br>
	 *
	 * ＜チェック対象＞<br>
	 *  1.[未登録の図郭識別番号が使用されている]<br>
	 *   DM・SXF変換処理とインデックスファイルに定義されている「図郭識別番号」一覧の比較<br>
	 *  2.[未登録の使用データタイプが利用されている]<br>
	 *   DM・SXF変換処理とインデックスファイルに定義されている各コードの「使用データタイプ」の比較<br>
	 *  3.[固有の図郭識別番号を持つDM・SXF変換ファイルがない]<br>
	 *   インデックスファイルに定義されている「図郭識別番号」一覧とDM・SXF変換処理に含まれる「図郭識別番号」の一覧比較<br>
	 *  4.[使用されていない使用データタイプが登録されている]<br>
	 *   インデックスファイルに定義されている各コードの「使用データタイプ」とDM・SXF変換処理に含まれる各コードの「使用データタイプ」の一覧比較<br>
	 *  5.[実データ区分に対しインデックスファイルに登録されている座標次元区分が異なる]<br>
	 *   DM・SXF変換処理に含まれる各コードの「実データ区分」とインデックスファイルに定義されている各コードの「座標次元」の比較<br>
	 * @param aFiles インデックスファイルを修正するためにリードする DMデータファイル一覧
	 */
	void checkDmData1(File[] aFiles){

		LandReport landReport = appMediator.getLandReport();
		ArrayList<DMMediator> listDmMediator = appMediator.getDmMediatorList(); // アプリ内のデータリスト
		int count = 0;
		// A non-null array, even an empty one, selects file mode; only the loaded-data mode
		// returns early when there is nothing to check.
		if (aFiles != null){
			count = aFiles.length;
		}
		else {
			count = listDmMediator.size();
			if (count <= 0){
				return;
			}
		}

		landReport.report(Reportable.REPORT, INDEX_FILE_CHECK+" 開始...");
		ArrayList<String> alSheetNumber = new ArrayList<String>(); //対象DMファイル一覧
		// Built fresh for each check from the scanned data only, and compared with
		// dmIndexRecCurrent by check 4.
		DMIndexRec dmIndexRec = new DMIndexRec(); //対象ファイルの座標次元、コードの使用データタイプ等

		CheckInfo checkInfo = null; // ファイル指定以外の場合のエラーデータ情報
		BufferReport reportable = new BufferReport();
		// CheckInfo, which can locate each finding on the map, is collected only for loaded data,
		// because elements read from files are not part of the open application data.
		if (aFiles == null){
			checkInfo = new CheckInfo(100);
		}

		for (int i=0; i<count; i++){
			DMData dmData = null;
			if (aFiles != null){

				dmData = readDmFile(aFiles[i]);

				if (dmData == null){
					continue;
				}
				reportable.report(Reportable.REPORT, aFiles[i].getAbsolutePath()+"...");
			}
			else {
				dmData = listDmMediator.get(i).getDmData();
				landReport.report(Reportable.REPORT, dmData.getFileName()+"...");
			}
			// Checks 1, 2 and 5 run per data set inside checkDmData2, which also fills dmIndexRec
			// and alSheetNumber for checks 3 and 4 below.
			checkDmData2(this.dmIndexRecCurrent, dmData, dmIndexRec, alSheetNumber,
					checkInfo, reportable, landReport);
		}

		// Checks 3 and 4 need the totals from every data set, so they run only after the loop.
		if (reportable != null){
			if (this.dmIndexDialog.isCheck3()){
				this.checkSheetNumber(
						this.dmIndexRecCurrent, alSheetNumber, reportable);
			}
			if (this.dmIndexDialog.isCheck4()){
				this.checkUseDataType(
						this.dmIndexRecCurrent, dmIndexRec, reportable);
			}
		}
		else {
			if (this.dmIndexDialog.isCheck3()){
				this.checkSheetNumber(
						this.dmIndexRecCurrent, alSheetNumber, landReport);
			}
			if (this.dmIndexDialog.isCheck4()){
				this.checkUseDataType(
						this.dmIndexRecCurrent, dmIndexRec, landReport);
			}
		}

		// Findings are handed to the application even when there are none; the coordinate list
		// panel is raised only if at least one exists.
		if (checkInfo != null){
			appMediator.setCheckInfoChecked(checkInfo, this.menuName);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}

		//Reportable の内容を表示
		if (reportable != null){
			// Warnings gathered in the buffer are shown together in a text dialog once all checks
			// have run.
			TextAreaDialog textAreaDlg = new TextAreaDialog(INDEX_FILE_CHECK);
			textAreaDlg.initialize(reportable.toString());
			textAreaDlg.pack();
			textAreaDlg.setLocationToCenter(appMediator.getLandFrame());
			textAreaDlg.setVisible(true);
		}
		landReport.report(Reportable.REPORT, INDEX_FILE_CHECK+" 終了");
	}

	/**
	 * 引数のDMデータファイル一覧のコード、座標次元、図郭識別番号をdmIndexRecCurrentにセットされた内容と比較を行う<br>
	 * ＜チェック対象＞
	 *   1.[未登録の図郭識別番号が使用されている]<br>
	 *     DM・SXF変換処理とインデックスファイルに定義されている「図郭識別番号」一覧の比較<br>
	 *   2.[未登録の使用データタイプが利用されている]<br>
	 *     DM・SXF変換処理とインデックスファイルに定義されている各コードの「使用データタイプ」の比較<br>
	 *   3.[固有の図郭識別番号を持つDM・SXF変換ファイルがない](処理単位が複数ファイルの場合)<br>
	 *     インデックスファイルに定義されている「図郭識別番号」一覧とDM・SXF変換処理に含まれる「図郭識別番号」の一覧比較<br>
	 *   4.[使用されていない使用データタイプが登録されている](処理単位が複数ファイルの場合)<br>
	 *     インデックスファイルに定義されている各コードの「使用データタイプ」とDM・SXF変換処理に含まれる各コードの「使用データタイプ」の一覧比較<br>
	 *   5.[実データ区分に対しインデックスファイルに登録されている座標次元区分が異なる]<br>
	 *     DM・SXF変換処理に含まれる各コードの「実データ区分」とインデックスファイルに定義されている各コードの「座標次元」の比較<br>
	 * @param dmIndexRec DMインデックスファイル設定
	 * @param dmData チェック対象のDMデータオブジェクト
	 * @param dmIndexRecForCheck チェック対象DMデータオブジェクトの内容から作成されたDMインデックスファイル設定
	 * @param alSheetNumber チェック対象ファイル一覧の図郭識別番号一覧（3.チェック用）
	 * @param checkInfo 出力情報
	 * @param reportable このメソッドのレポート
	 * @param landReport アプリのレポート（メイン画面下部）
	 */
	private void checkDmData2(
			DMIndexRec dmIndexRec,
			DMData dmData,
			DMIndexRec dmIndexRecForCheck,
			ArrayList alSheetNumber,
			CheckInfo checkInfo,
			Reportable reportable,
			LandReport landReport) {

		String fname = dmData.getFileName();
		String sheetNumber = dmData.getSheetNumber();
		// Each sheet number is added before any check runs, so check 3 sees every data set that
		// reached this method even if checks 1 and 2 are off.
		alSheetNumber.add(sheetNumber);

		if (this.dmIndexDialog.isCheck1()){
			if (!dmIndexRec.hasSheetNumber(sheetNumber)){
				String message = fname+"の図郭識別番号["+sheetNumber+"]は、インデックスファイルに記録されていません";
				if (reportable != null){
					reportable.report(Reportable.WARNING, message);
				}
				else {
					landReport.report(Reportable.WARNING, message);
				}
			}
		}
		if (this.dmIndexDialog.isCheck2()){
			int countInfo = 0;
			Object[] elems = dmData.getElementArray();
			for (int i=0, n=elems.length; i<n; i++) {
				DMElem elem = (DMElem)elems[i];
				int fileClassCode = elem.getClassCode();
				int fileRecordType = elem.getRecordType();
				//#2 dmIndexRecForCheckにチェック対象のDMデータが使用しているコードと使用データタイプの情報を記録
				dmIndexRecForCheck.setUseDataTypeFlag(fileClassCode, fileRecordType);
				//#2 dmIndexRecCurrentにDMデータが使用しているコードと使用データタイプが記録されているかをチェック
				if (!dmIndexRec.hasUseDataTypeFlag(fileClassCode, fileRecordType)){
					// countInfo is incremented before the message is built, so findings are
					// numbered from 1 within each data set, and the hide result decides whether
					// the element and point go to CheckInfo and how the coordinate is printed.
					boolean hiddenMode = AppOpt.hide(countInfo++);
					Point3d pt3 = null;
					// Polylines and tuples supply a reference point; other element types leave pt3
					// null.
					if (elem instanceof DMPolyline){
						pt3 = ((DMPolyline)elem).getReferPoint(true);
					}
					else if (elem instanceof DMTuple){
						pt3 = ((DMTuple)elem).getReferPoint();
					}
					String message = "("+countInfo+") "+fname+
						" インデックスファイルに使用データタイプ["+DMElem.getRecordTypeName(fileRecordType)+
						"]なし "+DMInfo.getMessage(elem, false)+" "+Fmt.getCoord(pt3, hiddenMode);
					if (checkInfo != null){
						checkInfo.addInfo(message, (hiddenMode ? null : elem),
								(hiddenMode ? null : pt3));
					}
					if (reportable != null) {
						reportable.report(Reportable.WARNING, message);
					}
				}
			}
		}

		//#5
		if (this.dmIndexDialog.isCheck5()) {
			Chk.wrt("DMIndexAction::checkDmData2 test 2013/04/04");
			int countInfo = 0;
			Object[] elems = dmData.getElementArray();
			for (int i=0, n=elems.length; i<n; i++) {
				String message = null;
				DMElem elem = (DMElem)elems[i];
				int fileClassCode = elem.getClassCode();
				int fileRealDataKind = elem.getRealDataKindInt(); //実データ区分
				int indexTwoThreeDimensionKind = //座標次元区分
					dmIndexRec.getCoordDimensionKindDmi(fileClassCode);

				// Kinds 0, 1, 4 and 5 are never compared; kind 2 must match dimension 2 and kinds
				// 3/6 dimension 3, for example kind 3 against an index value of 2 produces a
				// message.
				switch (fileRealDataKind) {
				case 0:
				case 1:
				case 4:
				case 5:
					break;
				case 2:
					if (indexTwoThreeDimensionKind != 2){
						// An index dimension of 0 never produces a message, so codes that have no
						// dimension in the index are not treated as mismatches.
						if (indexTwoThreeDimensionKind != 0){
							message = "実データ区分=2ですが、インデックスファイルの座標次元区分="+indexTwoThreeDimensionKind+"です";
						}
					}
					break;
				case 3:
				case 6:
					if (indexTwoThreeDimensionKind != 3){
						if (indexTwoThreeDimensionKind != 0){
							message = "実データ区分=3ですが、インデックスファイルの座標次元区分="+indexTwoThreeDimensionKind+"です";
						}
					}
					break;
				default:
					ErrorLog.println("DMIndexAction::checkDmData2 not yet realDataKind="+fileRealDataKind);
					break;
				}

				// Mismatch messages use their own counter, separate from check 2's, but are
				// reported and collected in the same way.
				if (message != null){
					boolean hiddenMode = AppOpt.hide(countInfo++);
					Point3d pt3 = null;
					if (elem instanceof DMPolyline){
						pt3 = ((DMPolyline)elem).getReferPoint(true);
					}
					else if (elem instanceof DMTuple){
						pt3 = ((DMTuple)elem).getReferPoint();
					}
					message = "("+countInfo+") "+fname+" "+message+" "+
						DMInfo.getMessage(elem, false)+" "+Fmt.getCoord(pt3, hiddenMode);
					if (checkInfo != null){
						checkInfo.addInfo(message, (hiddenMode ? null : elem),
								(hiddenMode ? null : pt3));
					}
					if (reportable != null){
						reportable.report(Reportable.WARNING, message);
					}
				}
			}

		}
	}

	/**
	 * 3.[固有の図郭識別番号を持つDM・SXF変換ファイルがない]<br>
	 * インデックスファイルに登録されている図郭識別番号に対し対応するファイルの有無を調べる
	 * @param dmIndexRec インデックスファイルの内容
	 * @param alSheetNumber 図郭識別番号のリスト
	 * @param reportable この内部処理のレポート
	 */
	private void checkSheetNumber(DMIndexRec dmIndexRec, ArrayList alSheetNumber, Reportable reportable){
		String[] sheetNumbers = dmIndexRec.getSheetNumber();
		// Without index sheet numbers or read data there is nothing to compare, so no warnings are
		// produced.
		if (sheetNumbers == null || sheetNumbers.length == 0){
			return;
		}
		int count = alSheetNumber.size();
		if (count == 0) {
			return;
		}
		Object[] objs = alSheetNumber.toArray();
		// Each non-empty index sheet number is searched linearly among the collected ones; empty
		// entries on either side are skipped, so a padded or empty number never counts as a match.
		for (int i=0, n=sheetNumbers.length; i<n; i++){
			String sheetNumberIndex = sheetNumbers[i]; //#3 インデックスファイルに登録されているシート番号
			if (sheetNumberIndex == null || sheetNumberIndex.length() == 0){
				continue;
			}
			boolean getNo = false;
			for (int j=0; j<count; j++){
				String sheetNumberDm = (String)objs[j]; //#3 引数のDMファイル一覧のシート番号
				if (sheetNumberDm == null || sheetNumberDm.length() == 0){
					continue;
				}
				if (sheetNumberIndex.compareTo(sheetNumberDm)==0){
					getNo = true;
					break;
				}
			}
			if (!getNo){
				reportable.report(Reportable.WARNING,
						"インデックファイルの図郭識別番号["+sheetNumberIndex+"]をもつDMデータがありません");
			}
		}
	}

	/**
	 * 4.[使用されていない使用データタイプが登録されている]<br>
	 * インデックスファイルの使用データタイプが対応するファイルに使用されているかを調べる
	 * @param dmIndexRec インデックスファイルの内容
	 * @param dmIndexRecForCheck 整合性チェックのために作成したDMインデックス
	 * @param reportable この内部処理のレポート
	 */
	private void checkUseDataType(DMIndexRec dmIndexRec, DMIndexRec dmIndexRecForCheck, Reportable reportable){
		boolean[][] dmiArray    = dmIndexRec.getUseDataTypeFlag();          // DMインデックスリード結果
		// Walks every class code and record type flagged in the index, skipping null rows, and
		// warns for each pair that no checked element used.
		for (int classCode=0; classCode<dmiArray.length; classCode++){
			if (dmiArray[classCode] == null){
				continue;
			}
			for (int recordType=0, n=dmiArray[classCode].length; recordType<n; recordType++){
				if (dmiArray[classCode][recordType] && !dmIndexRecForCheck.hasUseDataTypeFlag(classCode, recordType)){
					reportable.report(Reportable.WARNING,
						"インデックスファイルの分類コード["+classCode+
						"]使用データタイプ["+DMElem.getRecordTypeName(recordType)+
						"]の要素がありません");
				}
			}
		}
	}
}
