package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVShpXmlTable0;
import ixdefen.file.csv.CSVShpXmlTable1;
import ixdefen.file.csv.CSVShpXmlTable2;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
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
import ixdefen.util.StringUtil;

// JPGIS用 指定されたフォルダ内のシェープファイルをxmlに変換
public class JPGISSaboShpToXmlAction extends MeasurableAction {
	/**
	 * Used as the menu label (with "..." appended), as the dialog title, and as the prefix of
	 * report and status-bar messages.
	 */
	private static final String MENU_NAME = "シェープファイルからXMLへ変換";
	
	// 地物の種類
	private static final int FEATURE_TYPE_SaboShiteichi = 0;
	/**
	 * Feature-type codes. Both passes in process04 pick one from a substring of the shapefile
	 * name, and process10 and process20 dispatch on it. Files that match neither type are skipped
	 * with a warning.
	 */
	private static final int FEATURE_TYPE_Hyochu        = 1;
	
	// 地物のId接頭語
	private static final String PREFIX_SaboShiteichi = "SA";
	/**
	 * "SA" plus the record number is both the SaboShiteichi element id and the shiteichi idref
	 * written for Hyochu, and "HY" plus the record number is the Hyochu element id.
	 */
	private static final String PREFIX_Hyochu        = "HY";
	/**
	 * "hypt" plus the record number is the id of a Hyochu's GM_Point in process21_Point_Point and
	 * the pos idref in process11_Hyochu, so both places must use this same prefix.
	 */
	private static final String PREFIX_HYPT          = "hypt";
	
	/**
	 * Source of the frame, the report, the status bar and the warning dialogs used throughout.
	 */
	private AppMediator appMediator;
	
	/**
	 * Created on the first run and reused afterwards. Besides collecting folder paths, it is
	 * queried from the worker thread for the definition CSV, the encoding, the header strings, the
	 * coordinate-system number and the time value.
	 */
	private JPGISSaboShpToXmlDialog jpgisSaboShpToXmlDialog;
	
	/**
	 * Number of SaboShiteichi records written to the current XML file. process03 sets it to zero
	 * and process10 increments it.
	 */
	private int countSaboShiteichi; // 砂防指定地の数
	/**
	 * SaboShiteichi records written so far to the current XML file, in write order.
	 * process11_Hyochu searches it to pick the shiteichi reference, so it is cleared per output
	 * file and never mixes prefixes.
	 */
	private ArrayList<SHPRecord> saboShiteichiList = new ArrayList<SHPRecord>(); // 出力した砂防指定地
	
	// コンストラクタ
	public JPGISSaboShpToXmlAction(AppMediator appMediator) {
		// Registers the menu text as MENU_NAME followed by "...".
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	// 実行
	@Override
	public void actionPerformed(ActionEvent e) {
		// The then-branch is empty on purpose: the run continues when either condition holds.
		// Otherwise a warning is shown and nothing else happens.
		if((AppOpt.getOptKeyType() == 5 && OptOpt.optionHokkaiJp()) || AppOpt.isLicenseOK()) {	
		} else {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので使えません");
			return;
		}
		// Called before the dialog opens, so it runs even when the user then cancels or a folder
		// check fails.
		super.measureInitialize();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイアログ呼び出し
		if(jpgisSaboShpToXmlDialog == null) {
			// On the first run the dialog is built, packed and centred on the frame. Later runs
			// only call initialize() again and keep the existing window and its position.
			jpgisSaboShpToXmlDialog = new JPGISSaboShpToXmlDialog(MENU_NAME, appMediator);
			jpgisSaboShpToXmlDialog.initialize();
			jpgisSaboShpToXmlDialog.pack();
			jpgisSaboShpToXmlDialog.setLocationToCenter(landFrame);
		} else {
			jpgisSaboShpToXmlDialog.initialize();
		}
		jpgisSaboShpToXmlDialog.show();
		// isOK() is read as soon as show() returns. When it is false the run ends without touching
		// any files.
		if(jpgisSaboShpToXmlDialog.isOK() == false) {
			return;
		}
		// The report panel is brought forward and the status bar cleared before validation, so any
		// warnings that follow appear against a clean state.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null); // ステータスバーをクリア
		
		// Shpフォルダのチェック
		String shpFolderPath = jpgisSaboShpToXmlDialog.getFolderShp();
		// Each check below shows a warning and returns before any thread is started, so a bad path
		// never reaches process00.
		if(shpFolderPath == null || shpFolderPath.length() == 0) {
			appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
			return;
		}
		File shpFolder = new File(shpFolderPath);
		if(! shpFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + shpFolder + "]がありません");
			return;
		}
		if(! shpFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + shpFolder + "]はフォルダではありません");
			return;
		}
		// listFiles() yields null when the folder cannot be read. Both null and an empty listing
		// stop the run here, and process02 lists the folder again on the worker thread.
		File[] fileArray01 = shpFolder.listFiles();
		if(fileArray01 == null || fileArray01.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + shpFolder + "]にファイルがありません");
			return;
		}
		
		// Xmlフォルダのチェック
		String xmlFolderPath = jpgisSaboShpToXmlDialog.getFolderXml();
		// The XML folder must already exist as a directory. It is never created, and files inside
		// it are overwritten by name in process03.
		if(xmlFolderPath == null || xmlFolderPath.length() == 0) {
			appMediator.showWarningDialog("XMLフォルダが指定されていません");
			return;
		}
		File xmlFolder = new File(xmlFolderPath);
		if(! xmlFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + xmlFolderPath + "]がありません");
			return;
		}
		if(! xmlFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + xmlFolderPath + "]はフォルダではありません");
			return;
		}
		
		// 処理開始
		spawn(shpFolder, xmlFolder);
	}
	
	// スレッド生成 process00()を起動する
	private void spawn(final File shpFolder, final File xmlFolder) {
		// 無名ルーチン
		Runnable runnable = new Runnable() {
			// Body of the worker thread. All conversion work, including the dialogs it shows, runs
			// there.
			public void run() {
				process00(shpFolder, xmlFolder);
			}
		};
		// A plain new thread is used, so actionPerformed returns at once and the conversion runs
		// off the event-dispatch thread.
		new Thread(runnable).start();
	}
	
	// 処理前後の共通処理
	private void process00(File shpFolder, File xmlFolder) {
		// The start message goes to both the report and the status bar, and the current cursor is
		// saved so the finally block can restore it.
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.getLandStatusBar().message(MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			// The monitor receives this action and is spawned over the frame before the work
			// begins. measureProcessDone is set only in the finally block below.
			MonitorMulti mdlg = new MonitorMulti(this, MENU_NAME);
			mdlg.spawn(appMediator.getLandFrame());
			
			process01(shpFolder, xmlFolder);
			
		} catch(OutOfMemoryError e) {
			// Out of memory: a gc is requested, a warning and a separator are reported and a
			// dialog is shown. The finally block still restores the cursor.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch(Exception e) {
			// Any other exception is printed, reported with its text and shown in a dialog.
			// Exceptions do not propagate out of the thread.
			e.printStackTrace();
			landReport.report(Reportable.WARNING, "処理中にエラーが発生しました " + e);
			appMediator.showWarningDialog(MENU_NAME, "処理中にエラーが発生しました " + e);
			return;
		} finally {
			// Runs on every path, including errors and cancellation, so the cursor is restored,
			// the end message logged and measureProcessDone set to true exactly once per run.
			landFrame.setCursor(cursor);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}
	
	// シェープファイルを一度に読み込む 設定ファイルのフォルダを読む
	private void process01(File shpFolder, File xmlFolder) {
		// Created before the work starts and reported after it finishes, so the figure covers all
		// prefixes processed in this run.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		// The check collection is created for the whole run, passed down through process02 to
		// process04, and handed to the mediator afterwards.
		CheckInfo checkInfo   = new CheckInfo(1000);
		
		// メイン部分
		process02(shpFolder, xmlFolder, checkInfo);
		
		// measureCanceled is read here, after process02 has returned, to report that the run was
		// cancelled.
		if(measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		
		// Checked2 is cleared and Checked1 is set to this run's check results. The coordinate-list
		// tab is brought forward only when the collection is not empty.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if(checkInfo.size() > 0) {
			// メインパネルのタブ切り替え
			appMediator.popCoordListPanelChecked1();
		}
		
		// Reports the performance figure taken since the start of process01.
		performance.report(landReport);
	}
	
	// ソース設定定義ファイルを読み込む
	private void process02(File shpFolder, File xmlFolder, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		
		// The path of the definition CSV comes from the dialog. Its table maps each feature name
		// to a table1, and within that maps XML tag names to shapefile field names.
		String defCsvPath = jpgisSaboShpToXmlDialog.getFileDefCsv();
		File defCsvFile = new File(defCsvPath);
		if(defCsvFile == null) {
			return;
		}
		// Read once per run and shared by every prefix and every record.
		CSVShpXmlTable0 csvShpXmlTable0 = CSVShpXmlTable0.readFromCsv(defCsvFile, landReport);
		
		// fileArray0: フォルダ内のファイル一覧
		File[] fileArray0 = shpFolder.listFiles();
		// The folder is listed again here on the worker thread. A null result is reported and ends
		// the run.
		if(fileArray0 == null) {
			landReport.report(Reportable.WARNING, "フォルダ[" + shpFolder.getAbsolutePath() + "]にファイルがありません");
			return;
		}
		
		// ファイルプレフィクス取得
		HashSet<String> shpFilePrefixSet = new HashSet<String>();
		// The prefix is the text before the first underscore, with any extension. For example,
		// "A01_SaboShiteichi.shp" and "A01_SaboShiteichi.dbf" both add "A01". Names without an
		// underscore, or that start with one (index 0), add no prefix.
		for(int i=0; i < fileArray0.length; i++) {
			String fileName = fileArray0[i].getName();
			int index = fileName.indexOf('_');
			if(index > 0) {
				String prefix = fileName.substring(0, index);
				shpFilePrefixSet.add(prefix);
			}
		}
		
		// Without a single underscore-prefixed name nothing can be grouped, so the run ends with a
		// dialog.
		if(shpFilePrefixSet.isEmpty()) {
			appMediator.showWarningDialog
				("フォルダ[" + shpFolder.getAbsolutePath() + "]にアンダーバーを含むファイル名のファイルがありません");
			return;
		}
		
		// プレフィクスごとの処理
		Object[] objectArray = shpFilePrefixSet.toArray();
		String[] shpFilePrefixArray = new String[objectArray.length];
		System.arraycopy(objectArray, 0, shpFilePrefixArray, 0, objectArray.length);
		
		for(int i=0; i < shpFilePrefixArray.length; i++) {
			// A separator line in the report marks which prefix the following messages belong to.
			landReport.report(Reportable.REPORT, "-----[" + shpFilePrefixArray[i] + "]-----");
			// Only files whose name starts with the prefix plus "_" and whose extension is shp are
			// taken. "A01_x.shp" belongs to "A01", while "A01B_x.shp" does not.
			ArrayList<File> selectedFileList = new ArrayList<File>(fileArray0.length);
			for(int j=0; j < fileArray0.length; j++) {
				String fileName = fileArray0[j].getName();
				if(fileName.indexOf(shpFilePrefixArray[i] + "_") == 0 && StringUtil.isSameExtension(fileName, "shp")) {
					selectedFileList.add(fileArray0[j]);
				}
			}
			// A prefix that has only non-shp files is reported and skipped, and the loop moves on
			// to the next prefix.
			if(selectedFileList.isEmpty()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + shpFolder.getAbsolutePath() +
					"]に「" + shpFilePrefixArray[i] + "」の.shpファイルがありません");
				continue;
			}
			
			// fileList1 : 指定されたシェープファイルの順に並び替え
			String[] shpFileArray = new String[] {
				"SaboShiteichi",
				"Waterway",
				"Hyochu",
				"SaboSetsubi"
			};
			// For each keyword in turn, every selected file whose name contains it
			// (case-sensitive) is appended. [A01_Hyochu.shp, A01_SaboShiteichi.shp, A01_Other.shp]
			// becomes [A01_SaboShiteichi.shp, A01_Hyochu.shp]. Files matching no keyword are
			// dropped, and a file matching two keywords is appended twice. This order puts
			// SaboShiteichi records into saboShiteichiList before any Hyochu record looks them up.
			int listSize = selectedFileList.size();
			ArrayList<File> fileList1 = new ArrayList<File>(listSize);
			for(int j=0; j < shpFileArray.length; j++) {
				// selectedFileListから取り出してく
				for(int k=0; k < listSize; k++) {
					File file2 = selectedFileList.get(k);
					if(file2.getName().indexOf(shpFileArray[j]) >= 0) {
						fileList1.add(file2);
					}
				}
			}
			// Unlike the empty-selection case above, this returns from process02 and ends the
			// whole run, so the remaining prefixes are not processed.
			if(fileList1.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + shpFolder.getAbsolutePath() +
					"]に「SaboShiteichi」「Waterway」「Hyochu」「SaboSetsubi」がつくシェープファイルがありません");
				return;
			}
			int fileListSize = fileList1.size();
			// Parallel arrays indexed like fileList1. A csvDataArray slot stays null when no
			// matching CSV exists or it fails to read, and getValueFromCsv then returns null for
			// that file.
			SHPData[] shpDataArray = new SHPData[fileListSize];
			CSVData[] csvDataArray = new CSVData[fileListSize];
			for(int j=0; j < fileListSize; j++) {
				// fileList1の順に読む
				File file2 = fileList1.get(j);
				// A shapefile that cannot be read, or that has no live records, ends the whole
				// run. No XML is written for the current prefix or for any prefix not yet
				// processed.
				shpDataArray[j] = SHPReadAction.readShpFile(file2, appMediator);
				if(shpDataArray[j] == null) {
					landReport.report(Reportable.WARNING, file2.getAbsolutePath() + "が読み込めません");
					return;
				}
				if(shpDataArray[j].getRecordArrayAlive() == null) {
					landReport.report(Reportable.WARNING, file2.getAbsolutePath() + "にはレコードがありません");
					return;
				}
				// 同名の.csvファイルがあれば属性値として読む
				String csvPath = file2.getAbsolutePath();
				csvPath = StringUtil.getChangedExtension(csvPath, "csv");
				File fileAttr = new File(csvPath);
				if(fileAttr.exists()) {
					Chk.wrt("JPGISSaboShpToXmlAction::process02 fileAttr " + fileAttr.getAbsolutePath());
					CSVData csvData = new CSVData();
					// The CSV is kept only when readCsvFile reports success.
					if(csvData.readCsvFile(fileAttr.getAbsolutePath(), fileAttr.getName(), landReport)) {
						csvDataArray[j] = csvData;
					}
				}
			}
			
			// シェープファイル読み込み完了 xmlに変換する
			process03(shpDataArray, csvDataArray, csvShpXmlTable0, xmlFolder, checkInfo);
		}
	}
	
	// xmlに変換する
	private void process03(SHPData[] shpDataArray, CSVData[] csvDataArray,
	 CSVShpXmlTable0 csvShpXmlTable0, File xmlFolder, CheckInfo checkInfo) {
		
		// Report used for the save and error messages below.
		LandReport landReport = appMediator.getLandReport();
		
		// ファイル出力先指定
		String shapeFileName0 = shpDataArray[0].getFileName();
		// The XML name is the text before the first underscore of the first ordered file plus
		// ".xml". For example, "A01_SaboShiteichi.shp" gives "A01.xml". Because files were
		// selected by prefix plus "_", the else branch is reached only for names without an
		// underscore.
		int index0 = shapeFileName0.indexOf("_");
		String xmlName;
		if(index0 > 0) {
			xmlName = shapeFileName0.substring(0, index0) + ".xml";
		} else {
			xmlName = StringUtil.getBodyName(shapeFileName0) + ".xml";
		}
		File xmlFile = new File(xmlFolder, xmlName);
		// The same dialog encoding drives both the OutputStreamWriter and the XML declaration
		// written in process04.
		String encoding = jpgisSaboShpToXmlDialog.getEncoding();
		
		// 出力ストリームを開く
		countSaboShiteichi = 0;
		// Clearing here keeps Hyochu references in one XML file pointing only at SaboShiteichi
		// elements written to that same file.
		saboShiteichiList.clear();
		try {
			// FileOutputStream truncates an existing file of the same name. An unsupported
			// encoding name throws UnsupportedEncodingException, which lands in the IOException
			// branch. PrintWriter does not throw on write errors, so that branch is reached from
			// this setup.
			FileOutputStream fos = new FileOutputStream(xmlFile);
			DataOutputStream dos = new DataOutputStream(fos);
			OutputStreamWriter osw = new OutputStreamWriter(dos, encoding);
			PrintWriter     writer = new PrintWriter(osw);
			process04(shpDataArray, csvDataArray, csvShpXmlTable0, writer, checkInfo);
			// Closing the writer flushes the buffered text and closes the whole stream chain.
			writer.close();
			// The SaboShiteichi count reported here comes from process10 and covers all
			// SaboShiteichi files in this output.
			landReport.report(Reportable.GOODNEWS, xmlFile.getAbsolutePath() + " 保存しました" +
			 " SaboShiteichi=" + countSaboShiteichi);
			landReport.report(Reportable.GOODNEWS, " 砂防指定地(SaboShiteichi)の数=" + countSaboShiteichi);
		} catch(FileNotFoundException e) {
			// Raised when the file cannot be created, for example for a missing path or no write
			// permission. The warning names the full path.
			landReport.report(Reportable.WARNING, "ファイル" + xmlFile.getAbsolutePath() + "を開くことができません");
			return;
		} catch(IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + xmlFile.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
			return;
		}
	}
	
	// xml変換 シェープファイル単位
	private void process04(SHPData[] shpDataArray, CSVData[] csvDataArray,
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
		
		// Report used for the feature-type warnings in both passes.
		LandReport landReport = appMediator.getLandReport();
		
		// 出力 ヘッダ部分
		String[] giString = jpgisSaboShpToXmlDialog.getStringGI();
		String toolName = jpgisSaboShpToXmlDialog.getToolName();
		String toolVersion = jpgisSaboShpToXmlDialog.getToolVersion();
		// The declared encoding is re-read from the dialog and equals the writer's encoding chosen
		// in process03.
		writer.println("<?xml version=\"1.0\" encoding=\"" + jpgisSaboShpToXmlDialog.getEncoding() + "\"?>");
		writer.println("<sf:GI");
		for(int i=0; i < giString.length; i++) {
			if(giString[i] == null || giString.length <= 0) {
				continue;
			}
			writer.println("\t" + giString[i]);
		}
		// The version attribute ends the sf:GI start tag. Everything written afterwards is element
		// content.
		writer.println("\tversion=\"1.0\">");
		writer.println("\t<!-- 交換メタデータ -->");
		writer.println("\t<exchangeMetadata>");
		
		// The dialog values are inserted into the citation dates and title as they are, without
		// conversion.
		String citationDate0 = jpgisSaboShpToXmlDialog.getCitationDate0();
		writer.println("\t\t<jps:datasetCitation>");
		writer.println("\t\t\t<jps:title>砂防主題データ集合</jps:title>");
		writer.println("\t\t\t<jps:date>");
		writer.println("\t\t\t\t<jps:date>" + citationDate0 + "</jps:date>");
		writer.println("\t\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t\t</jps:date>");
		writer.println("\t\t</jps:datasetCitation>");
		
		String citationTitle1 = jpgisSaboShpToXmlDialog.getCitationTitle1();
		String citationDate1  = jpgisSaboShpToXmlDialog.getCitationDate1();
		writer.println("\t\t<jps:metadataCitation>");
		writer.println("\t\t\t<jps:title>" + citationTitle1 + "</jps:title>");
		writer.println("\t\t\t<jps:date>");
		writer.println("\t\t\t\t<jps:date>" + citationDate1 + "</jps:date>");
		writer.println("\t\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t\t</jps:date>");
		writer.println("\t\t</jps:metadataCitation>");
		
		// The schema citation, encoding rule and code lists below are fixed text. Only the tool
		// name and tool version come from the dialog.
		writer.println("\t\t<jps:applicationSchemaCitation>");
		writer.println("\t\t\t<jps:title>sfAppSchema.xsd</jps:title>");
		writer.println("\t\t\t\t<jps:date>");
		writer.println("\t\t\t\t\t<jps:date>2011-02-28</jps:date>");
		writer.println("\t\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t\t</jps:date>");
		writer.println("\t\t</jps:applicationSchemaCitation>");
		
		writer.println("\t\t<jps:encodingRule>");
		writer.println("\t\t\t<jps:encodingRuleCitation>");
		writer.println("\t\t\t\t<jps:title>砂防台帳記載情報データ作成ガイドライン符号化規則</jps:title>");
		writer.println("\t\t\t\t<jps:date>");
		writer.println("\t\t\t\t\t<jps:date>2011-02-28</jps:date>");
		writer.println("\t\t\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t\t\t</jps:date>");
		writer.println("\t\t\t</jps:encodingRuleCitation>");
		writer.println("\t\t\t<jps:toolName>" + toolName + "</jps:toolName>");
		writer.println("\t\t\t<jps:toolVersion>" + toolVersion + "</jps:toolVersion>");
		writer.println("\t\t</jps:encodingRule>");
		
		// Three fixed code-list entries follow. They name the sources referred to by codeSpace
		// attributes written in process12_1, process12_2 and process12_3.
		writer.println("\t\t<jps:codeLists>");
		writer.println("\t\t\t<jps:name>調査機関コード</jps:name>");
		writer.println("\t\t\t<jps:source>ChosaKikanCd.xml</jps:source>");
		writer.println("\t\t\t<jps:extracted>2011-02-28T00:00:00</jps:extracted>");
		writer.println("\t\t\t<jps:format>code</jps:format>");
		writer.println("\t\t</jps:codeLists>");
		
		writer.println("\t\t<jps:codeLists>");
		writer.println("\t\t\t<jps:name>市区町村コード</jps:name>");
		writer.println("\t\t\t<jps:source>ShichoCd.xml</jps:source>");
		writer.println("\t\t\t<jps:extracted>2011-02-28T00:00:00</jps:extracted>");
		writer.println("\t\t\t<jps:format>code</jps:format>");
		writer.println("\t\t</jps:codeLists>");

		writer.println("\t\t<jps:codeLists>");
		writer.println("\t\t\t<jps:name>告示管轄組織コード</jps:name>");
		writer.println("\t\t\t<jps:source>KokujiKankatsuCd.xml</jps:source>");
		writer.println("\t\t\t<jps:extracted>2011-02-28T00:00:00</jps:extracted>");
		writer.println("\t\t\t<jps:format>code</jps:format>");
		writer.println("\t\t</jps:codeLists>");
		
		writer.println("\t\t</exchangeMetadata>");
		
		// 以下、データ集合 属性定義部分 シェープファイルとの対応をつける
		writer.println("\t\t<!-- データ集合の定義 -->");
		// The dataset element holds, in order: the coordinate system, all attribute elements, the
		// time instant, and all geometry elements.
		writer.println("\t\t<dataset>");
		
		// 座標系定義
		int systemNumber = jpgisSaboShpToXmlDialog.getSystemNumber();
		writer.println("\t\t<!-- 座標参照系定義 -->");
		writer.println("\t\t<jps:RS_CRS id=\"crs01\">");
		writer.println("\t\t<jps:name>");
		writer.println("\t\t<jps:code>JGD2000 / " + systemNumber + "(X,Y)</jps:code>");
		writer.println("\t\t</jps:name>");
		writer.println("\t\t</jps:RS_CRS>");
		
		// 地物の属性を出力する
		for(int i=0; i < shpDataArray.length; i++) {
			String shapeFileName = shpDataArray[i].getFileName();
			int featureType;
			// 地物の種類
			if(shapeFileName.toLowerCase().indexOf("saboshiteichi") >= 0) {
				// 砂防指定地
				featureType = FEATURE_TYPE_SaboShiteichi;
			} else if(shapeFileName.toLowerCase().indexOf("hyochu") >= 0) {
				// 標柱
				featureType = FEATURE_TYPE_Hyochu;
			} else {
				landReport.report(Reportable.WARNING, "シェープファイル名「" + shapeFileName +
				 "」から地物の種類が特定できません");
				continue;
			}
			
			// レコードごとの処理
			SHPRecord[] recordArray = shpDataArray[i].getRecordArrayAlive();
			for(int j=0; j < recordArray.length; j++) {
				// csvDataArray[i] belongs to the same shapefile as shpDataArray[i], because both
				// arrays were filled in fileList1 order.
				process10(featureType, recordArray[j], csvDataArray[i], csvShpXmlTable0, writer, checkInfo);
			}
		}
		
		// 時間属性の定義
		String uniqueTime = jpgisSaboShpToXmlDialog.getTimeAttrDef();
		writer.println("\t\t<!-- 時間属性の定義 -->");
		writer.println("\t\t<jps:TM_Instant id=\"tminst" + uniqueTime + "\">");
		writer.println("\t\t\t<jps:position>");
		writer.println("\t\t\t\t<jps:date8601>" + uniqueTime + "</jps:date8601>");
		writer.println("\t\t\t</jps:position>");
		writer.println("\t\t</jps:TM_Instant>");
		
		// 空間属性の定義
		writer.println("\t\t<!-- 空間属性の定義 -->");
		// Second pass, over geometry, using the same classification and order as the first. Each
		// skipped file is therefore warned about a second time.
		for(int i=0; i < shpDataArray.length; i++) {
			String shapeFileName = shpDataArray[i].getFileName();
			int featureType;
			// 地物の種類
			if(shapeFileName.toLowerCase().indexOf("saboshiteichi") >= 0) {
				// 砂防指定地
				featureType = FEATURE_TYPE_SaboShiteichi;
			} else if(shapeFileName.toLowerCase().indexOf("hyochu") >= 0) {
				// 標柱
				featureType = FEATURE_TYPE_Hyochu;
			} else {
				landReport.report(Reportable.WARNING, "シェープファイル名「" + shapeFileName +
				 "」から地物の種類が特定できません");
				continue;
			}
			
			// レコードごとの処理
			SHPRecord[] recordArray = shpDataArray[i].getRecordArrayAlive();
			for(int j=0; j < recordArray.length; j++) {
				process20(featureType, recordArray[j], csvShpXmlTable0, writer, checkInfo);
			}
		}
		
		// Closes the dataset element and then the root.
		writer.println("\t</dataset>");
		writer.println("</sf:GI>");
	}
	
	// 属性定義部分 シェープファイルとの対応をつける
	// ひとつのレコード 属性値まで定義する
	private void process10(int featureType, SHPRecord shpRecord, CSVData csvData,
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
		
		// ひとつのレコード 属性値まで定義する
		switch(featureType) {
		// The record is counted and added to saboShiteichiList after its element is written, so
		// Hyochu records in later files of this output can find it.
		case FEATURE_TYPE_SaboShiteichi:
			process11_SaboShiteichi(shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
			countSaboShiteichi++;
			saboShiteichiList.add(shpRecord);
			break;
		case FEATURE_TYPE_Hyochu:
			process11_Hyochu(shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
			break;
		default:
			// Reached only for a code other than the two feature-type constants. Nothing is
			// written for that record.
			ErrorLog.println("JPGISSaboShpToXmlAction::process10 unknown featureType=" + featureType);
			return;
		}
	}
	
	// 砂防指定地
	private void process11_SaboShiteichi(SHPRecord shpRecord, CSVData csvData, 
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
	 
	 	int recordNum    = shpRecord.getRecordNumber();
		String recordNumString;
		// Record numbers below 1000 go through Fmt.fmtZero with width 3; larger ones are used as
		// is. The same rule is repeated in process11_Hyochu (twice) and process20, and all must
		// agree or the idrefs stop matching.
		if(recordNum >= 1000) {
			recordNumString = Integer.toString(recordNum);
		} else {
			recordNumString = Fmt.fmtZero(recordNum, 3);
		}
	 	
	 	// The element id is "SA" plus recordNumString. This must equal the idref that
	 	// process11_Hyochu builds for the same record number.
	 	writer.println("\t\t<!-- 砂防指定地 -->");
	 	
	 	writer.println("\t\t<sf:SaboShiteichi id=\"" + PREFIX_SaboShiteichi + recordNumString + "\">");
		
		// Each call writes at most one element or group, and the order of these calls is the order
		// of the child elements in the output. Attributes with no value produce no element.
		process12_1("SaboShiteichi", "chosaKikan", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_2("SaboShiteichi", "jusho", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "kasenName", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "keiryuName", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "shikeiName", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_2("SaboShiteichi", "shiteiGaiyo", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "seiriBango", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "shiteiKubun", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "kuiki", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_2("SaboShiteichi", "gaikyo", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "jufukuKankei", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "shiteiHoho", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("SaboShiteichi", "tekiyo", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		
		// area 幾何は要素がひとつのものだけを出力する
		SHPElem[] shpElemArray = shpRecord.getShpElems();
		// The area reference is written only for a single-polyline record. This is the same
		// condition under which process21_Polygon_Surface writes the GM_Surface with id "sf" plus
		// the number.
		if(shpElemArray != null && shpElemArray.length == 1 && shpElemArray[0] instanceof SHPPolyline) {
			writer.println("\t\t\t<area idref=\"sf" + recordNumString + "\"/>");
		}
		
		// recordNumString becomes part of the meisai id, as "SAM" plus the number.
		process12_3("SaboShiteichi", "meisai", shpRecord, csvData, csvShpXmlTable0, recordNumString, writer, checkInfo);
		
		writer.println("\t\t</sf:SaboShiteichi>");
	 }
	 
	 // 標柱
	private void process11_Hyochu(SHPRecord shpRecord, CSVData csvData, 
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
	 
	 	int recordNum    = shpRecord.getRecordNumber();
		String recordNumString;
		if(recordNum >= 1000) {
			recordNumString = Integer.toString(recordNum);
		} else {
			recordNumString = Fmt.fmtZero(recordNum, 3);
		}
		
		writer.println("\t\t<!-- 標柱 -->");
	 	
	 	// The Hyochu element id is "HY" plus the number, and its pos idref is "hypt" plus the same
	 	// number.
	 	writer.println("\t\t<sf:Hyochu id=\"" + PREFIX_Hyochu + recordNumString + "\">");
	 	
	 	// PointがHyochuに対してぶら下がっている宣言
	 	writer.println("\t\t\t<pos idref=\"" + PREFIX_HYPT + recordNumString + "\"/>");
	
		// posX and posY here are attribute values taken from the CSV or the mapped shapefile
		// fields, not the point geometry written later by process21_Point_Point.
		process12_1("Hyochu", "hyochuBango", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("Hyochu", "posX", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("Hyochu", "posY", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("Hyochu", "setchiUmu", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		process12_1("Hyochu", "zaishitsu", shpRecord, csvData, csvShpXmlTable0, writer, checkInfo);
		
		// shiteichi 標柱を含む砂防指定地、無ければ最初の砂防指定地を参照する
		SHPRecord shiteichiRecord = saboShiteichiList.isEmpty() ? null : saboShiteichiList.get(0);
		SHPElem[] shpElemArray = shpRecord.getShpElems();
		if(shpElemArray != null && shpElemArray.length == 1 && shpElemArray[0] instanceof SHPPoint) {
			SHPPoint shpPoint = (SHPPoint)shpElemArray[0];
			for(int i=0; i < saboShiteichiList.size(); i++) {
				// The first SaboShiteichi record written to this file whose shape contains the
				// point wins. For example, with the list [SA001, SA002] and a point inside only
				// SA002, the idref is SA002. With no containing record the first entry stays, and
				// with an empty list no shiteichi element is written.
				if(saboShiteichiList.get(i).isInsideAngle(shpPoint.getCoordX(), shpPoint.getCoordY(), true)) {
					shiteichiRecord = saboShiteichiList.get(i);
					break;
				}
			}
		}
		if(shiteichiRecord != null) {
			int shiteichiNum = shiteichiRecord.getRecordNumber();
			// The number formatting repeats the rule used for element ids, so the idref names an
			// existing sf:SaboShiteichi id.
			writer.println("\t\t\t<shiteichi idref=\"" + PREFIX_SaboShiteichi +
			 (shiteichiNum >= 1000 ? Integer.toString(shiteichiNum) : Fmt.fmtZero(shiteichiNum, 3)) + "\"/>");
		}
		
		writer.println("\t\t</sf:Hyochu>");
	 }
	
	// 単数の属性
	private void process12_1(String featureName, String tagName, SHPRecord shpRecord, CSVData csvData,
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
		
		// The per-record CSV is tried first, with the bare tag name as the key. The
		// definition-mapped shapefile field is used only if that yields null or empty. If both are
		// empty, no element is written at all.
		String fieldValue = getValueFromCsv(tagName, shpRecord, csvData);
		if(fieldValue == null || fieldValue.length() == 0) {
			fieldValue = getValueFromTagName(featureName, tagName, shpRecord, csvShpXmlTable0);
		}
		if(fieldValue == null || fieldValue.length() == 0) {
			return;
		}
		
		// 固有のtagNameでの処理
		if(featureName.compareTo("SaboShiteichi") == 0) {
			// 砂防指定地
			if(tagName.compareTo("chosaKikan") == 0) {
				writer.println("\t\t\t<chosaKikan codeSpace=\"chosaKikanCd.xml\">" + fieldValue + "</chosaKikan>");
				return;
			}
		}
		
		// 一般的なtagNameでの処理
		writer.println("\t\t\t<" + tagName + ">" + fieldValue + "</" + tagName + ">");
	}
	
	// 複数の属性
	private void process12_2(String featureName, String tagName, SHPRecord shpRecord, CSVData csvData,
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
		
		// csvShpXmlTable1
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
		if(csvShpXmlTable1 == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::process12_2 null csvShpXmlTable1 featureName=[" + featureName + "] ");
			return;
		}
		
		// csvShpXmlTable2
		String tagName0 = tagName + "/";
		CSVShpXmlTable2[] csvShpXmlTable2Array = csvShpXmlTable1.getTable2FromInitTagName(tagName0);
		if(csvShpXmlTable2Array == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::process12_2 null csvShpXmlTable2 featureName=[" + featureName + "] tagName0=[" + tagName0 + "]");
			return;
		}
		
		boolean flagHeaderWritten = false;
		boolean shiteiDateWritten = false;
		for(int i=0; i < csvShpXmlTable2Array.length; i++) {
			
			// For each entry the CSV key is the full tag path, and the fallback is that entry's
			// own shapefile field name from the definition. Entries with neither value are
			// skipped.
			String fieldValue = getValueFromCsv(csvShpXmlTable2Array[i].getTagName(), shpRecord, csvData);
			
			// 設定ファイルの特定のカラムから取得されなかった場合
			// 設定ファイルの fieldNameで指定された名前でシェープファイルから取得
			if(fieldValue == null || fieldValue.length() == 0) {
				fieldValue = shpRecord.getAttributeString(csvShpXmlTable2Array[i].getFieldName());
			}
			if(fieldValue == null || fieldValue.length() == 0) {
				continue;
			}
			String subTagName0 = csvShpXmlTable2Array[i].getTagName();
			// The child tag is the path without the group name and slash. For example,
			// "shiteiGaiyo/kokujiKankatsu" gives "kokujiKankatsu".
			String subTagName  = subTagName0.substring(tagName.length() + 1, subTagName0.length());
			// The opening tag is written lazily, on the first entry that has a value, so a group
			// with no values leaves no empty element behind.
			if(flagHeaderWritten == false) {
				// 共通の最初のタグ記述
				writer.println("\t\t\t<" + tagName + ">");
				flagHeaderWritten = true;
				if(featureName.compareTo("SaboShiteichi") == 0) {
					// 砂防指定地
					if(tagName.compareTo("shiteiGaiyo") == 0) {
						// Inside shiteiGaiyo the first child is always the shiteiDate idref to the
						// time instant. The flag then stops a value-based shiteiDate from being
						// written as a second child.
						writer.println("\t\t\t\t<shiteiDate idref=\"tminst" + jpgisSaboShpToXmlDialog.getTimeAttrDef() + "\"/>");
						shiteiDateWritten = true;
					}
				}
			}
			
			// Only SaboShiteichi has special cases: jusho/shichoCode and
			// shiteiGaiyo/kokujiKankatsu get codeSpace attributes. All other children are written
			// as plain elements.
			if(featureName.compareTo("SaboShiteichi") == 0) {
				// 砂防指定地
				if(tagName.compareTo("jusho") == 0 && subTagName.compareTo("shichoCode") == 0) {
					// <shichoCode codeSpace="SityoCd.xml">01100</shichoCode>
					writer.println("\t\t\t\t<shichoCode codeSpace=\"SityoCd.xml\">" + fieldValue + "</shichoCode>");
				} else if(tagName.compareTo("shiteiGaiyo") == 0 && subTagName.compareTo("kokujiKankatsu") == 0) {
					// <kokujiKankatsu codeSpace="kokujiKankatsuCd.xml">01100</kokujiKankatsu>
					writer.println("\t\t\t\t<kokujiKankatsu codeSpace=\"kokujiKankatsuCd.xml\">" + fieldValue + "</kokujiKankatsu>");
				} else if(tagName.compareTo("shiteiGaiyo") == 0 && subTagName.compareTo("shiteiDate") == 0) {
					// <shiteiDate idref="tminstUUID"> すでに記述されていなければ書き込む
					if(shiteiDateWritten == false) {
						writer.println("\t\t\t\t<" + subTagName + ">" + fieldValue + "</" + subTagName + ">");
					}
				} else {
					writer.println("\t\t\t\t<" + subTagName + ">" + fieldValue + "</" + subTagName + ">");
				}
			} else {
				writer.println("\t\t\t\t<" + subTagName + ">" + fieldValue + "</" + subTagName + ">");
			}
		}
		
		// The closing tag is written only when the opening tag was written.
		if(flagHeaderWritten == true) {
			// 共通の最後タグ
			writer.println("\t\t\t</" + tagName + ">");
		}
	}
	
	// meisai
	private void process12_3(String featureName, String tagName, SHPRecord shpRecord, CSVData csvData,
	 CSVShpXmlTable0 csvShpXmlTable0, String idextend, PrintWriter writer, CheckInfo checkInfo) {
	 	// csvShpXmlTable1
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
		if(csvShpXmlTable1 == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::process12_3 null csvShpXmlTable1 featureName=[" + featureName + "] ");
			return;
		}
		
		// csvShpXmlTable2
		String tagName0 = tagName + "/";
		CSVShpXmlTable2[] csvShpXmlTable2Array = csvShpXmlTable1.getTable2FromInitTagName(tagName0);
		if(csvShpXmlTable2Array == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::process12_3 null csvShpXmlTable2 featureName=[" + featureName + "] tagName0=[" + tagName0 + "]");
			return;
		}
		
		// Only "meisai" is handled. It is written as jusho, then one shiteiMenseki, then gaikyo.
		// The jusho and gaikyo wrappers are written even when none of their entries has a value.
		if(tagName.compareTo("meisai") == 0) {
			writer.println("\t\t\t<meisai id=\"SAM" + idextend + "\">");
			writer.println("\t\t\t\t<jusho>"); // <jusho>
			for(int i=0; i < csvShpXmlTable2Array.length; i++) {
				// Entries under "meisai/jusho/" become jusho children named after the text that
				// follows that prefix. shichoCode gets the same codeSpace attribute as in
				// process12_2.
				if(csvShpXmlTable2Array[i].getTagName().indexOf("meisai/jusho/") == 0) {
					String fieldValue = getValueFromCsv(csvShpXmlTable2Array[i].getTagName(), shpRecord, csvData);
					if(fieldValue == null || fieldValue.length() == 0) {
						fieldValue = shpRecord.getAttributeString(csvShpXmlTable2Array[i].getFieldName());
					}
					if(fieldValue == null || fieldValue.length() == 0) {
						continue;
					}
					String subTagName = csvShpXmlTable2Array[i].getTagName().substring
						("meisai/jusho/".length(), csvShpXmlTable2Array[i].getTagName().length());
					if(subTagName.compareTo("shichoCode") == 0) {
						// <shichoCode codeSpace="SityoCd.xml">01100</shichoCode>
						writer.println("\t\t\t\t\t<shichoCode codeSpace=\"SityoCd.xml\">" + fieldValue + "</shichoCode>");
					} else {
						writer.println("\t\t\t\t\t<" + subTagName + ">" + fieldValue + "</" + subTagName + ">");
					}
				}
			}
			writer.println("\t\t\t\t</jusho>"); // </jusho>
			
			for(int i=0; i < csvShpXmlTable2Array.length; i++) {
				// 最初に値が得られたものだけを書き込む
				if(csvShpXmlTable2Array[i].getTagName().indexOf("meisai/shiteiMenseki") == 0) {
					// Each shiteiMenseki entry tries the CSV first and then the shapefile field.
					// Entries with no value are passed over.
					String fieldValue = getValueFromCsv(csvShpXmlTable2Array[i].getTagName(), shpRecord, csvData);
					if(fieldValue == null || fieldValue.length() == 0) {
						fieldValue = shpRecord.getAttributeString(csvShpXmlTable2Array[i].getFieldName());
					}
					if(fieldValue == null || fieldValue.length() == 0) {
						continue;
					}
					writer.println("\t\t\t\t<shiteiMenseki>" + fieldValue + "</shiteiMenseki>");
					// The loop stops at the first entry with a value, so at most one shiteiMenseki
					// element is written.
					break;
				}
			}
			
			writer.println("\t\t\t\t<gaikyo>"); // <gaikyo>
			for(int i=0; i < csvShpXmlTable2Array.length; i++) {
				// Entries under "meisai/gaikyo/" become gaikyo children with the prefix removed.
				// Each value is looked up the same way as for jusho.
				if(csvShpXmlTable2Array[i].getTagName().indexOf("meisai/gaikyo/") == 0) {
					String fieldValue = getValueFromCsv(csvShpXmlTable2Array[i].getTagName(), shpRecord, csvData);
					if(fieldValue == null || fieldValue.length() == 0) {
						fieldValue = shpRecord.getAttributeString(csvShpXmlTable2Array[i].getFieldName());
					}
					if(fieldValue == null || fieldValue.length() == 0) {
						continue;
					}
					String subTagName = csvShpXmlTable2Array[i].getTagName().substring
						("meisai/gaikyo/".length(), csvShpXmlTable2Array[i].getTagName().length());
					writer.println("\t\t\t\t\t<" + subTagName + ">" + fieldValue + "</" + subTagName + ">");
				}
			}
			writer.println("\t\t\t\t</gaikyo>"); // </gaikyo>
			writer.println("\t\t\t</meisai>");
			return;
		}
		// Reached for any tag name other than meisai. Only the error log records it.
		ErrorLog.println("JPGISSaboShpToXmlAction::process12_3 not yet [" + tagName + "]");
	}
	
	// 実際の座標値
	private void process20(int featureType, SHPRecord shpRecord,
	 CSVShpXmlTable0 csvShpXmlTable0, PrintWriter writer, CheckInfo checkInfo) {
		
		// This uses the same number formatting as process11, so geometry ids line up with the
		// idrefs written by the attribute elements.
		int recordNum    = shpRecord.getRecordNumber();
		String recordNumString;
		if(recordNum >= 1000) {
			recordNumString = Integer.toString(recordNum);
		} else {
			recordNumString = Fmt.fmtZero(recordNum, 3);
		}
		
		switch(featureType) {
		case FEATURE_TYPE_SaboShiteichi:
			// Three elements are written per SaboShiteichi. The surface has id "sf" plus the
			// number, and its exterior generator refers to curve "cv" plus the number. That
			// curve's start and end refer to point "pt" plus the number. Each method checks the
			// record shape on its own and writes nothing if it is not a single polyline.
			process21_Polygon_Surface(shpRecord, csvShpXmlTable0, recordNumString, writer, checkInfo);
			process21_Polygon_Curve(shpRecord, csvShpXmlTable0, recordNumString, writer, checkInfo);
			process21_Polygon_Point(shpRecord, csvShpXmlTable0, recordNumString, writer, checkInfo);
			break;
		case FEATURE_TYPE_Hyochu:
			process21_Point_Point(shpRecord, csvShpXmlTable0, recordNumString, writer, checkInfo);
			break;
		default:
			ErrorLog.println("JPGISSaboShpToXmlAction::process10 unknown featureType=" + featureType);
			return;
		}
	}

	// 実際の座標値 ポリゴンタイプ Surface 
	private void process21_Polygon_Surface(SHPRecord shpRecord,
	 CSVShpXmlTable0 csvShpXmlTable0, String recordNumString, PrintWriter writer, CheckInfo checkInfo) {
		
		SHPElem[] shpElemArray = shpRecord.getShpElems();
		// The condition matches the one in process11_SaboShiteichi, so an area idref is written
		// exactly when this surface exists.
		if(shpElemArray == null || shpElemArray.length != 1 || shpElemArray[0] instanceof SHPPolyline == false) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Surface unsupported shpElem");
			return;
		}
		writer.println("\t\t<!-- GM_Surface -->");
		// The primitive idref points back to this surface's own id, and the ring's generator
		// points to the GM_Curve written next.
		writer.println("\t\t<jps:GM_Surface id=\"sf" + recordNumString + "\">");
		writer.println("\t\t<!-- <jps:CRS idref=\"crs01\"/> -->");
		writer.println("\t\t<jps:orientation>+</jps:orientation>");
		writer.println("\t\t<jps:primitive idref=\"sf" + recordNumString + "\"/>");
		writer.println("\t\t<jps:patch>");
		writer.println("\t\t\t<jps:GM_Polygon>");
		writer.println("\t\t\t\t<jps:interpolation>planar</jps:interpolation>");
		writer.println("\t\t\t\t<jps:boundary id=\"sb" + recordNumString + "\">");
		writer.println("\t\t\t\t\t<jps:element/>");
		writer.println("\t\t\t\t\t<jps:exterior id=\"ring" + recordNumString + "\">");
		writer.println("\t\t\t\t\t\t<jps:orientation>+</jps:orientation>");
		writer.println("\t\t\t\t\t\t<jps:primitive idref=\"ring" + recordNumString + "\"/>");
		writer.println("\t\t\t\t\t\t<jps:generator idref=\"cv" + recordNumString + "\"/>");
		writer.println("\t\t\t\t\t</jps:exterior>");
		writer.println("\t\t\t\t</jps:boundary>");
		writer.println("\t\t\t</jps:GM_Polygon>");
		writer.println("\t\t</jps:patch>");
		writer.println("\t\t</jps:GM_Surface>");
	}
	
	// 実際の座標値 ポリゴンタイプ Curve
	private void process21_Polygon_Curve(SHPRecord shpRecord,
	 CSVShpXmlTable0 csvShpXmlTable0, String recordNumString, PrintWriter writer, CheckInfo checkInfo) {
		
		// The three checks below only log to the error log. A record failing any of them gets no
		// GM_Curve, and its surface's generator idref then has no target.
		SHPElem[] shpElemArray = shpRecord.getShpElems();
		if(shpElemArray == null) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Curve null shpElem");
			return;
		}
		// 要素がひとつのものだけを扱う
		if(shpElemArray.length != 1) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Curve shpElem.length=" +
			 shpElemArray.length);
			return;
		}
		
		// ポリライン
		if(shpElemArray[0] instanceof SHPPolyline == false) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Curve shpElem is not Poly");
			return;
		}
	
		// count is the number of vertices. The x and y arrays are indexed from 0 to count-1.
		SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[0];
		int count = shpPolyline.getCount();
		double[] xArray = shpPolyline.getX();
		double[] yArray = shpPolyline.getY();
		
		writer.println("\t\t<!-- GM_Curve -->");
		writer.println("\t\t<jps:GM_Curve id=\"cv" + recordNumString + "\">");
		writer.println("\t\t\t<jps:orientation>+</jps:orientation>");
		writer.println("\t\t\t<jps:primitive idref=\"cv" + recordNumString + "\"/>");
		writer.println("\t\t\t<jps:segment>");
		writer.println("\t\t\t\t<jps:GM_LineString id=\"ls" + recordNumString + "\">");
		writer.println("\t\t\t\t\t<jps:interpolation>linear</jps:interpolation>");
		writer.println("\t\t\t\t\t<jps:controlPoint>");
		
		// 始点
		writer.println("\t\t\t\t\t\t<jps:column>");
		// The start of the line string is an indirect reference to the GM_Point built from vertex
		// 0 by process21_Polygon_Point.
		writer.println("\t\t\t\t\t\t\t<jps:indirect>");
		writer.println("\t\t\t\t\t\t\t\t<jps:point idref=\"pt" + recordNumString + "\"/>");
		writer.println("\t\t\t\t\t\t\t</jps:indirect>");
		writer.println("\t\t\t\t\t\t</jps:column>");
		
		// 途中経過点
		for(int i=count - 2; i > 0; i--) {
			// Intermediate vertices are written in reverse, from count-2 down to 1. For count 5
			// that is vertices 3, 2, 1. Vertex count-1 is never written, and for count 2 or less
			// no direct coordinates are written.
			String xString = Fmt.fmt(xArray[i], 3);
			String yString = Fmt.fmt(yArray[i], 3);
			writer.println("\t\t\t\t\t\t<jps:column>");
			writer.println("\t\t\t\t\t\t\t<jps:direct>");
			// The coordinate text puts the y value first and x second. The same order is used for
			// every GM_Point.
			writer.println("\t\t\t\t\t\t\t\t<jps:coordinate>" + yString + " " + xString + "</jps:coordinate>");
			writer.println("\t\t\t\t\t\t\t\t<jps:dimension>2</jps:dimension>");
			writer.println("\t\t\t\t\t\t\t</jps:direct>");
			writer.println("\t\t\t\t\t\t</jps:column>");
		}
		
		// 終点
		writer.println("\t\t\t\t\t\t<jps:column>");
		// The end refers to the same point as the start, so the curve closes on vertex 0.
		writer.println("\t\t\t\t\t\t\t<jps:indirect>");
		writer.println("\t\t\t\t\t\t\t\t<jps:point idref=\"pt" + recordNumString + "\"/>");
		writer.println("\t\t\t\t\t\t\t</jps:indirect>");
		writer.println("\t\t\t\t\t\t</jps:column>");
		
		writer.println("\t\t\t\t\t</jps:controlPoint>");
		writer.println("\t\t\t\t</jps:GM_LineString>");
		writer.println("\t\t\t</jps:segment>");
		writer.println("\t\t</jps:GM_Curve>");
	}
	
	// 実際の座標値 ポリゴンタイプ Point
	private void process21_Polygon_Point(SHPRecord shpRecord,
	 CSVShpXmlTable0 csvShpXmlTable0, String recordNumString, PrintWriter writer, CheckInfo checkInfo) {
		
		// These checks repeat those of process21_Polygon_Curve, so the point exists exactly when
		// the curve that refers to it exists.
		SHPElem[] shpElemArray = shpRecord.getShpElems();
		if(shpElemArray == null) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Curve null shpElem");
			return;
		}
		// 要素がひとつのものだけを扱う
		if(shpElemArray.length != 1) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Curve shpElem.length=" +
			 shpElemArray.length);
			return;
		}
		
		// ポリライン
		if(shpElemArray[0] instanceof SHPPolyline == false) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Polygon_Curve shpElem is not Poly");
			return;
		}
	
		SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[0];
		shpPolyline.getCount();
		double[] xArray = shpPolyline.getX();
		double[] yArray = shpPolyline.getY();
		
		// 先頭点
		String xString = Fmt.fmt(xArray[0], 3);
		// Vertex 0 gives the only coordinate. The id "pt" plus the number is the target of both
		// indirect references in the curve.
		String yString = Fmt.fmt(yArray[0], 3);
		
		writer.println("\t\t<!-- GM_Point -->");
		writer.println("\t\t<jps:GM_Point id=\"pt" + recordNumString + "\">");
		// Each point refers to the coordinate system defined as crs01 in process04.
		writer.println("\t\t\t<jps:CRS idref=\"crs01\"/>");
		writer.println("\t\t\t<jps:position>");
		writer.println("\t\t\t\t<jps:coordinate>" + yString + " " + xString + "</jps:coordinate>");
		writer.println("\t\t\t\t<jps:dimension>2</jps:dimension>");
		writer.println("\t\t\t</jps:position>");
		writer.println("\t\t</jps:GM_Point>");
	}
	
	// 実際の座標値 ポイントタイプ
	private void process21_Point_Point(SHPRecord shpRecord,
	 CSVShpXmlTable0 csvShpXmlTable0, String recordNumString, PrintWriter writer, CheckInfo checkInfo) {
		
		// A Hyochu record without exactly one SHPPoint gets no GM_Point, while its pos idref from
		// process11_Hyochu is still written.
		SHPElem[] shpElemArray = shpRecord.getShpElems();
		if(shpElemArray == null) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Point_Curve null shpElem");
			return;
		}
		// 要素がひとつのものだけを扱う
		if(shpElemArray.length != 1) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Point_Curve shpElem.length=" +
			 shpElemArray.length);
			return;
		}
		
		// ポイント
		if(shpElemArray[0] instanceof SHPPoint == false) {
			ErrorLog.println("JPGISSaboShpToXmlAction::process21_Point_Curve shpElem is not Poly");
			return;
		}
	
		SHPPoint shpPoint = (SHPPoint)shpElemArray[0];
		
		// 先頭点
		String xString = Fmt.fmt(shpPoint.getCoordX(), 3);
		String yString = Fmt.fmt(shpPoint.getCoordY(), 3);
		
		writer.println("\t\t<!-- GM_Point -->");
		// The id must be "hypt" plus the same number string that process11_Hyochu writes as the
		// pos idref.
		writer.println("\t\t<jps:GM_Point id=\"" + PREFIX_HYPT + recordNumString + "\">");
		writer.println("\t\t\t<jps:CRS idref=\"crs01\"/>");
		writer.println("\t\t\t<jps:position>");
		// The axis order is the same as for SaboShiteichi points: y first, then x.
		writer.println("\t\t\t\t<jps:coordinate>" + yString + " " + xString + "</jps:coordinate>");
		writer.println("\t\t\t\t<jps:dimension>2</jps:dimension>");
		writer.println("\t\t\t</jps:position>");
		writer.println("\t\t</jps:GM_Point>");
	}
	
	// CSVから属性値を取得する
	private String getValueFromCsv(String fieldValueName, SHPRecord shpRecord, CSVData csvData) {
		String attrValue = null;
		// With no CSV for this shapefile, null is returned and the caller falls back to the
		// shapefile field.
		if(csvData == null) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		if(rowCount <= 0) {
			return null;
		}
		int recordNumber = shpRecord.getRecordNumber();
		
		for(int i=0; i < rowCount; i++) {
			// Only rows with at least four columns are used: column 0 holds the record number,
			// column 1 the tag name or tag path, and column 3 the value. Column 2 is not read. For
			// example, a row with "12" in column 0, "kasenName" in column 1 and a value in column
			// 3 supplies kasenName for record 12.
			if(csvData.getColumnCount(i) < 4) {
				continue;
			}
			String value2 = csvData.getString(i, 1);
			if(value2 == null || value2.compareTo(fieldValueName) != 0) {
				continue;
			}
			
			// 識別コードの確認
			value2 = csvData.getString(i, 0);
			if(value2 == null || value2.length() == 0) {
				continue;
			}
			// Column 0 must be an integer equal to the shapefile record number. Rows for other
			// records, or with non-numeric ids, are passed over.
			if(StringUtil.isIntegerNumber(value2) == false) {
				continue;
			}
			if(StringUtil.parseInt(value2) != recordNumber) {
				continue;
			}
			
			// 属性値 カラム4
			attrValue = csvData.getString(i, 3);
			// The first matching row with a non-empty value wins. A match with an empty value does
			// not stop the scan, so a later row may still supply the value.
			if(attrValue != null && attrValue.length() > 0) {
				Chk.wrt("JPGISSaboShpToXmlAction::getValueFromCsv match");
				return attrValue;
			}
		}
		return null;
	}
	
	// csvShpXmlTable1 & csvShpXmlTable2 から属性値を取得する
	private String getValueFromTagName(String featureName, String tagName, SHPRecord shpRecord, CSVShpXmlTable0 csvShpXmlTable0) {
		String fieldValue = null;
		
		LandReport landReport = appMediator.getLandReport();
		
		// csvShpXmlTable1
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
		if(csvShpXmlTable1 == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::getValueFromName null csvShpXmlTable1 featureName=[" + featureName + "] ");
			landReport.report(Reportable.WARNING, "「" + featureName + "」の変換設定が定義されていません");
			return null;
		}
		
		// csvShpXmlTable2
		CSVShpXmlTable2 csvShpXmlTable2 = csvShpXmlTable1.getTable2FromTagName(tagName);
		if(csvShpXmlTable2 == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::getValueFromName null csvShpXmlTable2 featureName=[" + featureName + "] tagName=[" + tagName + "]");
			landReport.report(Reportable.WARNING, "「" + featureName + "」の「" + tagName + "」の変換設定が定義されていません");
			return null;
		}
		
		String fieldName = csvShpXmlTable2.getFieldName();
		// A definition entry without a field name returns null quietly, with only the debug log
		// recording it.
		if(fieldName == null) {
			Chk.wrt("JPGISSaboShpToXmlAction::getValueFromName null fieldName featureName=[" + featureName + "] tagName=[" + tagName + "]");
			return null;
		}
		
		// shpRecord
		fieldValue = shpRecord.getAttributeString(fieldName);
		if(fieldValue == null || fieldValue.length() == 0) {
			Chk.wrt("JPGISSaboShpToXmlAction::getValueFromName empty fieldValue featureName=[" + featureName + "] tagName=[" + tagName + "]");
			return null;
		}
		return fieldValue;
	}
}
